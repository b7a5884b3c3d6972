/*
 * Builds the printed ticket for a work report (Parte). It combines the report with its device,
 * operator, materials, invoice, reminders and signatures, all looked up through DataContext. Two
 * layouts are produced: printTicket writes the wide layout through the PrintTicket append helpers,
 * and printGenericTicket writes a narrower one through the generic* helpers. Company.isX() checks
 * decide which sections and formats each layout prints. After printing, afterPrint reports the
 * printed ticket on a background task.
 */
package com.dorderel.printing;

import android.app.Activity;
import android.os.AsyncTask;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Factura;
import com.dorderel.models.FirmaExterna;
import com.dorderel.models.Material;
import com.dorderel.models.Parte;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.dorderel.utils.StringUtils;
import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Holds the report either directly or as an id to load on first use, so printTicket,
 * printGenericTicket and getTituloTicket all share one cached Parte.
 */
public class PrintTicketParte extends PrintTicket {
	
	/**
	 * Database id of the report; it is only read when parte is still null and must be loaded
	 * through DataContext.getPartes().getById.
	 */
	private int id;
	private String msg;
	/**
	 * Cached report; null until a constructor supplies it or the first lazy load fills it, after
	 * which every method reuses the same instance.
	 */
	private Parte parte;
	
	/**
	 * Only the Company.isAsvall() branch can change the title. It loads the report if needed and
	 * then looks up its device. The title becomes "ASVALL / IGGA" only when the device exists and
	 * its getCodigoDel() equals "2". In every other case the base title is returned.
	 */
	protected String getTituloTicket() {

		if (!Company.isAsvall())
			return super.getTituloTicket();
				
		if (this.parte==null)
			this.parte = DataContext.getPartes().getById(id);	
		Aparato aparato = DataContext.getAparatos().getByCodigoAparato(this.parte.getCodigoAparato());
		// StringUtils.isEquals does the comparison, so a device without a code falls back to the
		// base title like any other non-matching value.
		if (aparato!=null && StringUtils.isEquals(aparato.getCodigoDel(), "2"))
			return "ASVALL / IGGA";
		else
			return super.getTituloTicket();
	}	
	
		
	/**
	 * Defers loading, so the report is read from DataContext only when a title or ticket is first
	 * built.
	 */
	public PrintTicketParte(Activity activity ,int id) {

		super(activity);
		
		this.id = id;
		this.parte = null;
	
	}
	
	/**
	 * Stores only the message; neither id nor parte is set here.
	 */
	public PrintTicketParte(Activity activity, String msg) {
		super(activity);
		
		this.msg = msg;
	}

	/**
	 * Supplies the report up front, so the later lazy-load checks find it non-null and skip the
	 * database lookup.
	 */
	public PrintTicketParte(Activity activity, Parte parte) {
		super(activity);
		
		this.parte = parte;
	}

		
	/**
	 * Writes the wide ticket body section by section in a fixed order: device, operators,
	 * resolution, dates, materials, an optional invoice block, signer, observations and signature
	 * images. Company checks decide which sections appear and how they are formatted. For the
	 * Company.isAsvall() case with check1 set, it also raises the inherited copy count.
	 */
	protected void printTicket() throws ConnectionException, IOException {

		if (this.parte==null)
			this.parte = DataContext.getPartes().getById(id);		
			
		boolean isSamar = Company.isSamar();
				
		Aparato aparato = DataContext.getAparatos().getByCodigoAparato(this.parte.getCodigoAparato());
		User operario = DataContext.getUsers().getByUsername(this.parte.getCodigoOperario());
		
		
		// The currency suffix is "eur" for the Company.isVertitec() and Company.isBidea() cases
		// and "€" otherwise; it is appended after every amount in the invoice block.
		String simbolo = "€";
		if (Company.isVertitec() || Company.isBidea())
			simbolo = "eur";	
		
		if (isSamar)
			appendLine("NOTA PENDIENTE");
		
		appendLine(R.string.ticket_aparato);		
					
		// When the device code is not found, each text field becomes empty and the contract type
		// defaults to "N", so the lines below still print without a device.
		String nombre = aparato!=null ? aparato.getNombreAparato() : ""; 
		String direccion = aparato!=null ? aparato.getDomicilioAparato() : "";
		String localidad = aparato!=null ? aparato.getPoblacionAparato() : "";
		String codPostal = aparato!=null ? aparato.getCodigoPostalAparato() : "";
		String tipoContrato = aparato!=null ? aparato.getTipoContrato() : "N";			
		String raeCode = aparato!=null ? aparato.getNumRAE() : "";
		String referencia = aparato!=null ? aparato.getReferenciaAparato() : "";
		boolean isMelco = Company.isMelco();
		boolean isVertitec = Company.isVertitec();
		boolean bosaFormat =  Company.isBosa() || Company.isBosaWB();

		// The device code is printed as its own line only for these two companies; the others
		// print it inside the formatted info line further down.
		if (isVertitec || Company.isOnLevel()){
			appendLine(this.parte.getCodigoAparato());
		}
				
		// The Company.isSamar() layout omits the device name but still prints address and
		// locality; the Bosa formats prefix the locality with the postal code.
		if (!isSamar)
			appendLine(nombre);
		appendLine(direccion);
		if (bosaFormat)
			appendLine(codPostal +" "+ localidad);
		else
			appendLine(localidad);

		// Exactly one device-info format is chosen. Samar gets RAE and contract, followed by
		// pending notes of type "P" for this report. Bosa gets code, RAE and reference. Melco and
		// Inyman get a resource line without a contract. Everyone else gets code, RAE and the
		// remapped contract type.
		if (!isVertitec && !Company.isOnLevel()){
			if (isSamar){
				appendLine("R.A.E.: %s   Cont.: %s", raeCode, tipoContrato);
				List<Recordatorio> notas = DataContext.getRecordatorios().getByTipo("P", this.parte.getId());
				if (notas!=null && notas.size()>0){
					appendLine("Nota Pendiente:");
					for (Recordatorio nota: notas){
						appendLine(nota.getRecordatorio());
					}
				}	
			}
			else{
				if (bosaFormat)
					appendLine("Cod: %s  R.A.E.: %s   Ref.: %s", this.parte.getCodigoAparato() , raeCode, referencia);
				else{
					if (isMelco || Company.isInyman())
						appendLine(R.string.ticket_info_aparato_sin_contrato, this.parte.getCodigoAparato() , raeCode);
					else{
						// Only the values "S" and "T" are rewritten, to "SR" and "TR"; any other
						// contract type, including the default "N", is printed unchanged.
						if ("S".equals(tipoContrato))
							tipoContrato = "SR";
						else if ("T".equals(tipoContrato))
							tipoContrato = "TR";			
						appendLine(R.string.ticket_info_aparato, this.parte.getCodigoAparato() , raeCode, tipoContrato);
					}
				}
			}
		}
		
		if (Company.isAsvall())
			appendLine(R.string.ticket_parte, this.parte.getNumPartePDA());
		
		appendLine("_______________________________________________");
		// For non-Inyman, non-Melco companies, an unknown operator code prints an empty name.
		// Vertitec cuts the name to 20 characters.
		if (Company.isInyman())
			appendLine(R.string.ticket_info_operario_sin_nombre, this.parte.getCodigoOperario());
		else
			appendLine(R.string.ticket_info_operario, this.parte.getCodigoOperario(), 
					(isMelco || operario==null) ? "" : (isVertitec ? StringUtils.left(operario.getName(), 20) : operario.getName()));

		
		// Beyond the main operator, this layout lists the second operator and each operator with a
		// work entry on this report. Each code is printed only when its user is found, so unknown
		// codes are silently skipped. A null work list prints nothing.
		if (Company.isAsvall()){
			
			if (!StringUtils.isEmpty(this.parte.getCodigoOperario2())){
				User operario2 = DataContext.getUsers().getByUsername(this.parte.getCodigoOperario2());
				if (operario2!=null)
					appendLine(R.string.ticket_info_operario, this.parte.getCodigoOperario2(), operario2.getName());
			}
			
			List<TrabajoOperario> trabajosOperario = DataContext.getTrabajosOperario().getByIdParte(this.parte.getId());
			if (trabajosOperario!=null){
				for (TrabajoOperario trabajo: trabajosOperario){
					User operarioTrabajo = DataContext.getUsers().getByUsername(trabajo.getCodigoOperario());
					if (operarioTrabajo!=null)
						appendLine(R.string.ticket_info_operario, trabajo.getCodigoOperario(), operarioTrabajo.getName());
				}
			}		
		}
		appendLine("_______________________________________________");
		appendLine(R.string.ticket_resolucion);
		// The resolution text goes through appendMultiLine, unlike the single-line fields above.
		appendMultiLine(this.parte.getResolucion());
		appendLine("_______________________________________________");
		
		append(R.string.ticket_fecha);
		appendDate(this.parte.getFechaEntrada());
		appendLine();		
		
		// Start and end hours print when no config is loaded as well as when the config asks for
		// them, so the default is to show hours.
		if (this.config==null || config.isMostrarHorasTicket()){
			append(R.string.ticket_hora_inicio);
			appendHour(this.parte.getFechaEntrada());
			append(" ");
			append(R.string.ticket_hora_fin);
			appendHour(this.parte.getFechaSalida());
			appendLine();
		}

		
		// Materials already attached to the report object take priority; only when that list is
		// null are they fetched from DataContext by report id.
		List<Material> materiales = this.parte.getMateriales();
		if (materiales==null){
			materiales = DataContext.getMateriales().getByIdParte(this.parte.getId());	
		}
		
		
		if (materiales.size() > 0){
			appendLine(R.string.ticket_materiales);
			for (Material material : materiales){
				String qty = formatNumber(material.getQty());				
				// Vertitec lines also carry the unit price. Inyman and Autesa replace the
				// material's own description with the client description of the article found by
				// getCodigoArticulo().
				if (isVertitec){
					appendLine(R.string.ticket_info_material_precio, qty, material.getDescripcionArticulo(), material.getPrecio());
				}
				else if (Company.isInyman() || Company.isAutesa())
					appendLine(R.string.ticket_info_material, qty, DataContext.getArticulos().getById(material.getCodigoArticulo()).getDescripcionCliente());							
				else
					appendLine(R.string.ticket_info_material, qty, material.getDescripcionArticulo());
			}
		}
		
		
	
	
		// The invoice block is limited to these companies and prints only when an invoice exists
		// for the report and its total is non-zero. A separator is added first only if the
		// materials section was printed above it.
		if (isVertitec || Company.isBidea() || Company.isOnLevel()){
			
			Factura factura = DataContext.getFacturas().getByIdParte(this.parte.getId());
						
			if (factura!=null && factura.getImporteTotal()!=0){
				
				if (materiales.size() > 0){
					appendLine("_______________________________________________");
				}	
				
				// Each charge line needs both its billing flag and a non-zero amount. The
				// Company.isOnLevel() case never prints the materials charge.
				if (!Company.isOnLevel() && factura.isFacturarMaterial() && factura.getTotalMateriales()!=0)
					appendLine("Materiales:       %8.2f %s", factura.getTotalMateriales(), simbolo);
				
				if (factura.isFacturarHoras() && factura.getImporteManoObra()!=0){
					// Vertitec prints the stored labour amount. The other companies recompute it
					// with StringUtils.procesaFacturaBidea from the report's start and end dates,
					// passing 1 as the last argument.
					double importeManoObra = isVertitec ? factura.getImporteManoObra() : StringUtils.procesaFacturaBidea(factura, this.parte.getFechaInicio(), this.parte.getFechaFin(), 1);
					appendLine("Mano de Obra:     %8.2f %s", importeManoObra , simbolo);										
				}
					
				// The line is gated on getPrecioDesplazamiento() being non-zero, but the amount
				// printed is getImporteDesplazamiento().
				if (factura.isFacturarDesplazamiento() && factura.getPrecioDesplazamiento()!=0)
					appendLine("Desplazamiento:   %8.2f %s", factura.getImporteDesplazamiento() , simbolo);

				// The four free concepts each print only when they have both a non-zero amount and
				// a non-empty description. The description is passed as a format argument.
				if (factura.getImpCon1()!=0 && !StringUtils.isEmpty(factura.getDesCon1()))
					appendLine("%s:   %8.2f %s", factura.getDesCon1(), factura.getImpCon1() , simbolo);
				if (factura.getImpCon2()!=0 && !StringUtils.isEmpty(factura.getDesCon2()))
					appendLine("%s:   %8.2f %s", factura.getDesCon2(), factura.getImpCon2() , simbolo);
				if (factura.getImpCon3()!=0 && !StringUtils.isEmpty(factura.getDesCon3()))
					appendLine("%s:   %8.2f %s", factura.getDesCon3(), factura.getImpCon3() , simbolo);
				if (factura.getImpCon4()!=0 && !StringUtils.isEmpty(factura.getDesCon4()))
					appendLine("%s:   %8.2f %s", factura.getDesCon4(), factura.getImpCon4() , simbolo);
				
				
				appendLine("_________________________");
				// The base amount follows the same split as labour: the stored total for Vertitec,
				// otherwise procesaFacturaBidea with -1 as the last argument.
				double importeTotal = isVertitec ? factura.getImporteTotal() : StringUtils.procesaFacturaBidea(factura, this.parte.getFechaInicio(), this.parte.getFechaFin(), -1);					

				// VAT is a fixed 21% of the base. For example, a base of 100.00 gives IVA 21.00
				// and TOTAL 121.00.
				double iva = 0.21 * importeTotal;
				
				
				// With %8.2f, each amount is right-aligned in eight characters with two decimals,
				// so 1234.5 prints as " 1234.50" and lines up under the labels.
				appendLine("BASE:             %8.2f %s", importeTotal, simbolo);
				append("IVA 21%:");
				appendLine("          %8.2f %s", iva, simbolo);
				appendLine("TOTAL:            %8.2f %s", importeTotal+iva, simbolo);
				if (!Company.isOnLevel())
					appendLine("Forma de Pago: %s", DataContext.getRemesas().getDescripcion(factura.getFormaPago()));
				
				// The warranty banner needs a non-empty warranty date that parses with
				// "dd/MM/yyyy" and is not earlier than the current time. An unparseable date
				// yields null and prints nothing.
				if (aparato!=null && !StringUtils.isEmpty(aparato.getFechaGarantia())){
					Date fechaGarantia = StringUtils.parseDate(aparato.getFechaGarantia(), "dd/MM/yyyy");
					if (fechaGarantia!=null && fechaGarantia.getTime()>=(new Date()).getTime()){
						appendLine();
						appendLine("*** Aparato en Garantía ***");
					}
				}				 
							
			}
		}
		
		
		appendLine("_______________________________________________");

		// An external signature record is loaded only when the report references one with an id
		// above zero. When it is loaded, the floor and signer below come from that record instead
		// of the report.
		FirmaExterna firmaExterna = null;
		if (this.parte.getFirmaExterna()!=null && this.parte.getFirmaExterna().getId()>0)
			firmaExterna = DataContext.getFirmasExternas().getById(this.parte.getFirmaExterna().getId());

	
		if (!isVertitec && !Company.isOnLevel()){
			append(R.string.ticket_piso);
			appendLine( firmaExterna==null ? this.parte.getPisoFirmante() : firmaExterna.getPisoFirmante());
		}
				
		// Incidence code 1 replaces the signer with the ticket_ausente text, and in the
		// Company.isMelco() case code 6 prints ticket_sin_firma. Otherwise the signer is printed,
		// plus the DNI for Vertitec and OnLevel when one is present.
		if (this.parte.getIncidenciaFirma()==1)
			appendLine(R.string.ticket_ausente);			
		else if (isMelco && this.parte.getIncidenciaFirma()==6)
			appendLine(R.string.ticket_sin_firma);
		else{
			appendLine(R.string.ticket_firmante, firmaExterna==null ? this.parte.getFirmante() : firmaExterna.getFirmante() );
			if ((isVertitec || Company.isOnLevel()) && !StringUtils.isEmpty(this.parte.getDni()))
				appendLine("DNI: " + this.parte.getDni());
		}
		appendLine("_______________________________________________");
		appendLine();
		
		// Samar prints observations and their closing separator only when the text is non-empty;
		// the flag simply ties the separator to that same condition.
		if (isSamar)
		{
			boolean mostrarLineaObservaciones = false;
			if (!StringUtils.isEmpty(this.parte.getObservaciones())){
				appendLine("Observaciones:");
				appendLine(parte.getObservaciones());
				mostrarLineaObservaciones = true;
			}
			if (mostrarLineaObservaciones){
				appendLine("_______________________________________________");
				appendLine();
			}
		}
		// The Bosa formats print the same observations block, also only when the text is
		// non-empty.
		if (bosaFormat && !StringUtils.isEmpty(this.parte.getObservaciones())){
			appendLine("Observaciones:");
			appendLine(parte.getObservaciones());
			appendLine("_______________________________________________");
			appendLine();
		}
		
		// Signature images print only when a config exists and enables them. Their size comes from
		// the config's width and height.
		if (config!=null && config.isMostrarFirmasTicket()){

			appendLine();	
			
			// Image paths join the root path, operator code and report id. For example, operator
			// "12" and report 345 give .../partes/P12_345.png for the client and
			// .../partes/P12_OP1_345.png for the operator.
			String path = "/mnt/sdcard/"+Company.getRootPath()+"/partes/P" +  parte.getCodigoOperario();
			String file = String.valueOf(parte.getId()) + ".png";
			if (firmaExterna!=null){									
				String firmaPath = "/mnt/sdcard/"+Company.getRootPath()+"/firmas/F" +  firmaExterna.getCodigoOperario();
				String firmaFile = String.valueOf(firmaExterna.getId()) + ".png";
				printImage("Firma Cliente:", firmaPath+"_"+firmaFile, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
			}
			else
				printImage("Firma Cliente:", path+"_"+file, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());

			
			// The Company.isAsvall() case prints only the client signature, never the operator
			// one.
			if (!Company.isAsvall())
				printImage("Firma Operario:", path + "_OP1_" + file, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
		}		
		// This sets the inherited numCopies to 2 after the whole body is built; no other code here
		// changes it.
		if (Company.isAsvall() && this.parte.isCheck1()){
			this.numCopies = 2;
		}
		
	}
	
	/**
	 * Narrow variant of printTicket, written through the generic* helpers with a shorter
	 * separator. It omits the Company.isOnLevel() branches, the extra operators, the article
	 * lookup for materials and the code-6 signature case. Signatures also print for
	 * Company.isExcelsior(), and six blank lines end the ticket.
	 */
	protected void printGenericTicket() throws IOException {

		if (this.parte==null){
			this.parte = DataContext.getPartes().getById(id);
		}	
			
		boolean isSamar = Company.isSamar();
				
		Aparato aparato = DataContext.getAparatos().getByCodigoAparato(this.parte.getCodigoAparato());
		User operario = DataContext.getUsers().getByUsername(this.parte.getCodigoOperario());
		
		if (isSamar)
			genericAppendLine("NOTA PENDIENTE");
		
		genericAppendLine(R.string.ticket_aparato);		
		
		String empty = "";
		String nombre = aparato!=null ? aparato.getNombreAparato() : ""; 
		String direccion = aparato!=null ? aparato.getDomicilioAparato() : "";
		String localidad = aparato!=null ? aparato.getPoblacionAparato() : "";
		String codPostal = aparato!=null ? aparato.getCodigoPostalAparato() : "";
		String tipoContrato = aparato!=null ? aparato.getTipoContrato() : "N";			
		String raeCode = aparato!=null ? aparato.getNumRAE() : "";
		String referencia = aparato!=null ? aparato.getReferenciaAparato() : "";	 
		boolean isMelco = Company.isMelco();
		boolean isVertitec = Company.isVertitec();
		boolean bosaFormat =  Company.isBosa() || Company.isBosaWB();
		
		// Unlike the wide layout, only the Company.isVertitec() case switches to "eur" here; Bidea
		// keeps "€".
		String simbolo = "€";
		if (Company.isVertitec())
			simbolo = "eur";
		
		if (isVertitec){
			genericAppendLine(this.parte.getCodigoAparato());
		}
				
		if (!isSamar)
			genericAppendLine(nombre);
		genericAppendLine(direccion);
		if (bosaFormat)
			genericAppendLine(codPostal +" "+ localidad);
		else
			genericAppendLine(localidad);
		
		if (!isVertitec){
			if (isSamar){
				genericAppendLine("R.A.E.: %s   Cont.: %s", raeCode, tipoContrato);
				List<Recordatorio> notas = DataContext.getRecordatorios().getByTipo("P", this.parte.getId());
				if (notas!=null && notas.size()>0){
					genericAppendLine("Nota Pendiente:");
					for (Recordatorio nota: notas){
						genericAppendLine(nota.getRecordatorio());
					}
				}	
			}	
			else{
				if (bosaFormat)
					genericAppendLine("Cod: %s  R.A.E.: %s   Ref.: %s", this.parte.getCodigoAparato() , raeCode, referencia);
				else{
					if (isMelco || Company.isInyman())
						genericAppendLine(R.string.ticket_info_aparato_sin_contrato, this.parte.getCodigoAparato() , raeCode);
					else{
						if ("S".equals(tipoContrato))
							tipoContrato = "SR";
						else if ("T".equals(tipoContrato))
							tipoContrato = "TR";			
						genericAppendLine(R.string.ticket_info_aparato, this.parte.getCodigoAparato() , raeCode, tipoContrato);
					}
				}
			}
		}
		
		if (Company.isAsvall())
			genericAppendLine(R.string.ticket_parte, this.parte.getNumPartePDA());
		
		// The operator line handles an unknown operator code the same way as the wide
		// layout.
		genericAppendLine("________________________________");
		if (Company.isInyman())
			genericAppendLine(R.string.ticket_info_operario_sin_nombre, this.parte.getCodigoOperario());
		else
			genericAppendLine(R.string.ticket_info_operario, this.parte.getCodigoOperario(), 
					(isMelco || operario==null) ? empty : (isVertitec ? StringUtils.left(operario.getName(), 20) : operario.getName()));	
						
		genericAppendLine("________________________________");
		genericAppendLine(R.string.ticket_resolucion);
		genericAppendMultiLine(this.parte.getResolucion());
		genericAppendLine("________________________________");
		
		// The date label is ended with its own line here, so the date starts on the next line
		// instead of beside the label as in the wide layout.
		genericAppendLine(R.string.ticket_fecha);
		genericAppendDate(this.parte.getFechaEntrada());
		genericAppendLine();		
		
		if (this.config==null || config.isMostrarHorasTicket()){
			genericAppend(R.string.ticket_hora_inicio);
			genericAppendHour(this.parte.getFechaEntrada());
			genericAppend(" ");
			genericAppend(R.string.ticket_hora_fin);
			genericAppendHour(this.parte.getFechaSalida());
			genericAppendLine();
		}
		
		List<Material> materiales = this.parte.getMateriales();
		if (materiales==null){
			materiales = DataContext.getMateriales().getByIdParte(this.parte.getId());	
		}

		// Every company except Vertitec prints the material's own description; no article lookup
		// is made in this layout.
		if (materiales.size() > 0){
			genericAppendLine(R.string.ticket_materiales);
			for (Material material : materiales){
				String qty = formatNumber(material.getQty());				
				if (isVertitec)
					genericAppendLine(R.string.ticket_info_material_precio, qty, material.getDescripcionArticulo(), material.getPrecio());
				else
					genericAppendLine(R.string.ticket_info_material, qty, material.getDescripcionArticulo());
			}
		}		
		
		// The invoice block follows the wide layout's rules, except that OnLevel is excluded and
		// the materials charge and payment method are always eligible.
		if (isVertitec || Company.isBidea()){
			
			Factura factura = DataContext.getFacturas().getByIdParte(this.parte.getId());
						
			if (factura!=null && factura.getImporteTotal()!=0){
				
				if (materiales.size() > 0){
					genericAppendLine("________________________________");
				}	
	
				if (factura.isFacturarMaterial() && factura.getTotalMateriales()!=0)
					genericAppendLine("Materiales:       %8.2f %s", factura.getTotalMateriales(), simbolo);				
				if (factura.isFacturarHoras() && factura.getImporteManoObra()!=0){
					double importeManoObra = isVertitec ? factura.getImporteManoObra() : StringUtils.procesaFacturaBidea(factura, this.parte.getFechaInicio(), this.parte.getFechaFin(), 1);
					genericAppendLine("Mano de Obra:     %8.2f %s", importeManoObra , simbolo);	
				}
				if (factura.isFacturarDesplazamiento() && factura.getPrecioDesplazamiento()!=0)
					genericAppendLine("Desplazamiento:   %8.2f %s", factura.getImporteDesplazamiento() , simbolo);

				if (factura.getImpCon1()!=0 && !StringUtils.isEmpty(factura.getDesCon1()))
					genericAppendLine("%s:   %8.2f %s", factura.getDesCon1(), factura.getImpCon1() , simbolo);
				if (factura.getImpCon2()!=0 && !StringUtils.isEmpty(factura.getDesCon2()))
					genericAppendLine("%s:   %8.2f %s", factura.getDesCon2(), factura.getImpCon2() , simbolo);
				if (factura.getImpCon3()!=0 && !StringUtils.isEmpty(factura.getDesCon3()))
					genericAppendLine("%s:   %8.2f %s", factura.getDesCon3(), factura.getImpCon3() , simbolo);
				if (factura.getImpCon4()!=0 && !StringUtils.isEmpty(factura.getDesCon4()))
					genericAppendLine("%s:   %8.2f %s", factura.getDesCon4(), factura.getImpCon4() , simbolo);
									
				genericAppendLine("________________________________");
				double importeTotal = isVertitec ? factura.getImporteTotal() : StringUtils.procesaFacturaBidea(factura, this.parte.getFechaInicio(), this.parte.getFechaFin(), -1);								

				double iva = 0.21 * importeTotal;
				
				
				genericAppendLine("BASE:             %8.2f %s", importeTotal, simbolo);
				genericAppend("IVA 21%:");
				genericAppendLine("          %8.2f %s", iva, simbolo);
				genericAppendLine("TOTAL:            %8.2f %s", importeTotal+iva, simbolo);
				genericAppendLine("Forma de Pago: %s", DataContext.getRemesas().getDescripcion(factura.getFormaPago()));
				
				if (aparato!=null && !StringUtils.isEmpty(aparato.getFechaGarantia())){
					Date fechaGarantia = StringUtils.parseDate(aparato.getFechaGarantia(), "dd/MM/yyyy");
					if (fechaGarantia!=null && fechaGarantia.getTime()>=(new Date()).getTime()){
						genericAppendLine();
						genericAppendLine("*** Aparato en Garantía ***");
					}
				}								
			}
		}
		
		genericAppendLine("________________________________");
		
		FirmaExterna firmaExterna = null;
		if (this.parte.getFirmaExterna()!=null && this.parte.getFirmaExterna().getId()>0)
			firmaExterna = DataContext.getFirmasExternas().getById(this.parte.getFirmaExterna().getId());

		if (!isVertitec){
			genericAppend(R.string.ticket_piso);
			genericAppendLine( firmaExterna==null ? this.parte.getPisoFirmante() : firmaExterna.getPisoFirmante());
		}
		// Only incidence code 1 is special-cased here; every other code prints the signer.
		if (this.parte.getIncidenciaFirma()==1)
			genericAppendLine(R.string.ticket_ausente);		
		else{
			genericAppendLine(R.string.ticket_firmante, firmaExterna==null ? this.parte.getFirmante() : firmaExterna.getFirmante() );
			if (isVertitec && !StringUtils.isEmpty(this.parte.getDni()))
				genericAppendLine("DNI: " + this.parte.getDni());
		}
		genericAppendLine("________________________________");
		genericAppendLine();
	
		if (isSamar)
		{
			boolean mostrarLineaObservaciones = false;
			if (!StringUtils.isEmpty(this.parte.getObservaciones())){
				genericAppendLine("Observaciones:");
				genericAppendLine(parte.getObservaciones());
				mostrarLineaObservaciones = true;
			}
			if (mostrarLineaObservaciones){
				genericAppendLine("________________________________");
				genericAppendLine();
			}
		}
		
		if (bosaFormat && !StringUtils.isEmpty(this.parte.getObservaciones())){
			genericAppendLine("Observaciones:");
			genericAppendLine(parte.getObservaciones());
			genericAppendLine("________________________________");
			genericAppendLine();
		}
		
		// Excelsior prints signatures even without a config or when the config disables them.
		if ((config!=null && config.isMostrarFirmasTicket()) 
				|| Company.isExcelsior()){

			genericAppendLine();	
			
			String path = "/mnt/sdcard/"+Company.getRootPath()+"/partes/P" +  parte.getCodigoOperario();
			String file = String.valueOf(parte.getId()) + ".png";
			if (firmaExterna!=null){									
				// The external-signature path matches the local path and the wide layout.
				// printAble receives these strings as built.
				String firmaPath = "/mnt/sdcard/"+Company.getRootPath()+"/firmas/F" +  firmaExterna.getCodigoOperario();
				String firmaFile = String.valueOf(firmaExterna.getId()) + ".png";
				// printAble receives null as its last argument, where the wide layout passes the
				// configured width and height.
				printAble("Firma Cliente:", firmaPath+"_"+firmaFile, null);
			}
			else
				printAble("Firma Cliente:", path+"_"+file, null);
			
			if (!Company.isAsvall())
				printAble("Firma Operario:", path + "_OP1_" + file,  null);
		}
						
		// Six empty lines end the narrow ticket.
		genericAppendLine();
		genericAppendLine();
		genericAppendLine();
		genericAppendLine();
		genericAppendLine();
		genericAppendLine();
		
	}

	/**
	 * Runs after printing on a background AsyncTask. It reads the cached parte, so a report must
	 * already be loaded by the print methods.
	 */
	@Override
	protected void afterPrint() {
		
		// Usamos el AsyncTask para no retrasar el proceso de impresión
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				SyncData syncData = new SyncData(DorderelApplication.getAppContext());
				// A full sync runs first only when the report has no transfer date, and it always
				// comes before the printed-ticket notice.
				if (parte.getFechaTraspaso() == null)
					syncData.sync(false);
				// Records the printed ticket with the operator, report id, current time and the
				// fixed code "A"; the result is discarded and onPostExecute does nothing.
				syncData.sendTicketPrinted(parte.getCodigoOperario(), parte.getId(), new Date(), "A");
				return null;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute();

	}
}
