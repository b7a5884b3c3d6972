/*
 * Builds the printed ticket for one repair line (LineaAviso) of a service notice. It has two
 * outputs: printTicket writes through append/appendLine/printImage/printQR, and printGenericTicket
 * writes through the genericAppend* and printAble calls. Both get the line from the constructor or
 * by loading it from id on first use, then load its Aviso, the matching Aparato and the operator's
 * User from DataContext. Company flags then pick which sections appear and how they are laid out;
 * several flags hand off to their own fixed-label layouts. getTituloTicket may fill the aviso and
 * aparato fields, which printGenericTicket reuses. afterPrint then reports the printed ticket from
 * a background task.
 */
package com.dorderel.printing;

import android.app.Activity;
import android.os.AsyncTask;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Factura;
import com.dorderel.models.FirmaExterna;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.Material;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.dorderel.utils.StringUtils;
import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class PrintTicketAviso extends PrintTicket {
	
	/**
	 * Filled by getTituloTicket only when Company.isAsvall() holds, and by printGenericTicket when
	 * still null. printTicket loads its own local copies and ignores these fields.
	 */
	private Aviso aviso;
	private Aparato aparato;
	
	/**
	 * Either passed in or loaded lazily from id by whichever of getTituloTicket, printTicket or
	 * printGenericTicket runs first; afterPrint reads it directly and never loads it.
	 */
	private LineaAviso linea;
	/**
	 * Only consulted while linea is null; the LineaAviso constructor leaves it at 0 and never
	 * needs it.
	 */
	private int id;

	/**
	 * Stores only the id; the line is looked up later, at print time, so construction does no
	 * DataContext access.
	 */
	public PrintTicketAviso(Activity activity, int id) {
		super(activity);
		this.id = id;
		this.linea = null;
	}

	/**
	 * Takes an already loaded line, so later lazy loads by id are skipped.
	 */
	public PrintTicketAviso(Activity activity, LineaAviso linea) {
		super(activity);
		this.linea = linea;
	}
	
	/**
	 * Title override that only differs when Company.isAsvall() holds; every other company gets the
	 * base title without any lookups. For that company it resolves the line, notice and apparatus
	 * and returns the combined title when the apparatus's getCodigoDel() equals "2".
	 */
	@Override
	protected String getTituloTicket() {
		if (!Company.isAsvall()) {
			return super.getTituloTicket();
		}
		
		// The title can be requested before any print method runs, so the line may have to be
		// loaded here; the lookups below assume the line has an Aviso.
		if (linea == null) this.linea = DataContext.getAvisos().getLineaById(id);
		
		this.aviso = DataContext.getAvisos().getById(linea.getAviso().getId());
		this.aparato = DataContext.getAparatos().getByCodigoAparato(aviso.getCodigoAparato());
		
		// With no apparatus record for the notice's code there is no getCodigoDel() to test, so
		// the base title is used.
		if (aparato == null) return super.getTituloTicket();

		if (StringUtils.isEquals(aparato.getCodigoDel(), "2")) {
			return "ASVALL / IGGA";
		}
		else {
			return super.getTituloTicket();
		}
	}
	
	/**
	 * Main printer layout. It resolves line, notice, apparatus and operator, sends two company
	 * flags to dedicated layouts, and otherwise prints one shared layout whose sections are
	 * switched by company flags: apparatus data, notice and operators, fault and resolution, date
	 * and hours, materials, an invoice block, signer, observations, signature images and a QR
	 * code. It may finally raise numCopies.
	 */
	@Override
	protected void printTicket() throws ConnectionException, IOException {
		if (linea == null) this.linea = DataContext.getAvisos().getLineaById(id);
		// Local variables shadow the fields of the same name, so this method always reloads notice
		// and apparatus instead of using what getTituloTicket cached.
		Aviso aviso = DataContext.getAvisos().getById(linea.getAviso().getId());
		Aparato aparato = DataContext.getAparatos().getByCodigoAparato(aviso.getCodigoAparato());
		
		// The operator's name comes from the User whose username equals the line's operator code;
		// several branches below read operario.getName().
		User operario = DataContext.getUsers().getByUsername(linea.getCodigoOperario());
		// Each of these two layouts prints everything itself, so returning keeps the shared layout
		// below from being appended after it.
		if (Company.isVertitec()) {
			printTicketVeritec(aviso, aparato, operario);
			return;
		}
		else if (Company.isOnLevel()) {
			printTicketTecnivalles(aviso, aparato, operario);
			return;
		}		
		
		boolean bosa = Company.isBosa();
		
		if (!bosa) appendLine("AVISO");
		appendLine(R.string.ticket_aparato);

		
		// Each apparatus field prefers the Aparato record and falls back to the copy stored on the
		// Aviso; with no record, contract type defaults to "N" and reference and RAE number print
		// as empty.
		String nombre = aparato != null ? aparato.getNombreAparato() : aviso.getNombreAparato();
		String domicilio = aparato != null ? aparato.getDomicilioAparato() : aviso.getDomicilioAparato();
		String poblacion = aparato != null ? aparato.getPoblacionAparato() : aviso.getPoblacionAparato();
		String codigoPostal = aparato != null ? aparato.getCodigoPostalAparato() : aviso.getCodigoPostalAparato();
		String tipoContrato = aparato != null ? aparato.getTipoContrato() : "N";
		String referenciaAparato = aparato != null ? aparato.getReferenciaAparato() : "";
		
		String numRAE = aparato != null ? aparato.getNumRAE() : "";
		
		boolean melco = Company.isMelco();
		boolean vertitec = Company.isVertitec();
		boolean samar = Company.isSamar();
		
		String moneda = Company.isVertitec() ? "eur" : "€"; 
		
		if (vertitec) appendLine(aviso.getCodigoAparato());
		if (!samar) appendLine(nombre);
		appendLine(domicilio);
		if (bosa) appendLine(codigoPostal + " " + poblacion);
		else appendLine(poblacion);
		
		// The apparatus detail line has four formats, tried in order: R.A.E. plus reference for
		// Company.isSamar(), code plus R.A.E. plus reference for Company.isBosa(), code plus
		// R.A.E. without contract for melco or Company.isInyman(), and otherwise code, R.A.E. and
		// contract.
		if (!vertitec) {
			if (samar) {
				appendLine("R.A.E.: %s   Ref.: %s", numRAE, referenciaAparato);
			}
			else if (bosa) {
				appendLine("Cod: %s  R.A.E.: %s   Ref.: %s", aviso.getCodigoAparato(), numRAE, referenciaAparato);
			}
			else if (melco || Company.isInyman()) {
				appendLine(R.string.ticket_info_aparato_sin_contrato, aviso.getCodigoAparato(), numRAE);
			}
			else {
				// Only the contract codes "S" and "T" are widened to "SR" and "TR"; any other
				// value, such as the "N" default, prints unchanged.
				if ("S".equals(tipoContrato)) tipoContrato = "SR";
				else if ("T".equals(tipoContrato)) tipoContrato = "TR";
				appendLine(R.string.ticket_info_aparato, aviso.getCodigoAparato(), numRAE, tipoContrato);
			}
		}
		
		appendLine("_______________________________________________");
		// Company.isAsvall() shows the line's PDA part number as the notice number. Others show
		// getNumAviso() or the "not assigned" text when it is null. The bosa layout prints no
		// notice line here.
		if (Company.isAsvall())
			appendLine(R.string.ticket_aviso, linea.getNumPartePDA());
		else if (!bosa) {
			if (aviso.getNumAviso() != null) appendLine(R.string.ticket_aviso, aviso.getNumAviso());
			else appendLine(R.string.ticket_aviso_sinasignar);
		}
		if (!bosa) {
			// Company.isInyman() prints only the operator code; melco prints an empty name,
			// vertitec cuts the name to its first 20 characters, and the rest print the full name.
			if (Company.isInyman())
				appendLine(R.string.ticket_info_operario_sin_nombre, linea.getCodigoOperario());
			else
				appendLine(R.string.ticket_info_operario, 
						linea.getCodigoOperario(), 
						melco ? "" : (vertitec ? StringUtils.left(operario.getName(), 20) : operario.getName()) );
			
			// Besides the main operator, Company.isAsvall() lists the second operator and the
			// operator of every TrabajoOperario on the line; codes with no matching User are
			// skipped rather than printed without a name.
			if (Company.isAsvall()) {
				if (!StringUtils.isEmpty(linea.getCodigoOperario2())) {
					User operario2 = DataContext.getUsers().getByUsername(linea.getCodigoOperario2());
					if (operario2 != null)
						appendLine(R.string.ticket_info_operario, 
								linea.getCodigoOperario2(), 
								operario2.getName() );
				}
				List<TrabajoOperario> trabajos = DataContext.getTrabajosOperario().getByIdLineaAviso(linea.getId());
				if (trabajos != null) {
					for (TrabajoOperario trabajo : trabajos) {
						operario = DataContext.getUsers().getByUsername(trabajo.getCodigoOperario());
						if (operario != null)
							appendLine(R.string.ticket_info_operario, 
									trabajo.getCodigoOperario(), 
									operario.getName());
					}
				}
			}
			
			appendLine("________________________________");
		}
		// The fault description is looked up from the line's fault code; a missing code or
		// description leaves it empty, so only the heading is printed. Company.isAsvall() prints
		// neither.
		if (!Company.isAsvall()) {
			String textoaveria = "";
			if (linea.getCodigoAveria() != null) {
				textoaveria = DataContext.getAverias().getDescripcion(linea.getCodigoAveria());
				if (textoaveria == null) textoaveria = "";
			}
			
			appendLine(R.string.ticket_averia);
			if (!StringUtils.isEmpty(textoaveria)) appendLine(textoaveria);
		}
		appendLine(aviso.getMotivo());
		if (!bosa) appendLine("_________________________");
		else appendLine();
		appendLine(R.string.ticket_resolucion);
		// The resolution goes through appendMultiLine here, while printGenericTicket prints it
		// with a single genericAppendLine.
		appendMultiLine(linea.getResolucion());
		
		// The vandalism note appears only in the bosa layout; Company.isInyman() instead flags
		// vandalism per material below.
		if (bosa && linea.isVandalismo()) {
			appendLine();
			appendLine(R.string.vandalismo);
		}
		
		appendLine("_________________________");
		
		
		// Both branches print the entry date; bosa continues the same line with the PDA part
		// number as the delivery note, and the appendLine after the branch ends the line for both.
		if (!bosa) {
			append(R.string.ticket_fecha);
			appendDate(linea.getFechaEntrada());
		}
		else {
			append(R.string.ticket_fecha);
			appendDate(linea.getFechaEntrada());
			append("  ");
			append("Albarán: ");
			append(linea.getNumPartePDA());
		}
		appendLine();
		
		// In the bosa layout the operator line comes after the date rather than in the operator
		// block above, which that layout skips.
		if (bosa) {
			appendLine(R.string.ticket_info_operario, linea.getCodigoOperario(), operario.getName());
		}
		
		// Start and end hours print when there is no config or when the config allows them, so a
		// missing config shows them by default.
		if (this.config == null || this.config.isMostrarHorasTicket()) {
			append(R.string.ticket_hora_inicio);
			appendHour(linea.getFechaEntrada());
			append(" ");
			append(R.string.ticket_hora_fin);
			appendHour(linea.getFechaSalida());
			appendLine();
		}
		
		// Operator signatures for bosa are printed here, before materials, instead of in the
		// signature block near the end. Image paths follow "/mnt/sdcard/" + root + "/avisos/A" +
		// operator code + "_OP1_" + line id + ".png"; for operator code 123 and line id 45 the
		// file name ends "A123_OP1_45.png".
		if (bosa && config != null && config.isMostrarFirmasTicket()) {
			String filePathAN = "/mnt/sdcard/" + Company.getRootPath() + "/avisos/A" + linea.getCodigoOperario();
			String fileNameAN = String.valueOf(linea.getId()) + ".png";
			
			printImage("Firma Operario:", filePathAN + "_OP1_" + fileNameAN, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
			
			// The second operator's line and signature (suffix "_OP2_") print only when that code
			// resolves to a User.
			User otherOperario = DataContext.getUsers().getByUsername(linea.getCodigoOperario2());
			if (otherOperario != null) {
				appendLine("_______________________________________________");
				appendLine(R.string.ticket_info_operario, linea.getCodigoOperario2(), otherOperario.getName());
				
				printImage("Firma Operario:", filePathAN + "_OP2_" + fileNameAN, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
			}
		}
		
		// Materials already attached to the line take precedence; otherwise they are loaded by
		// line id, and the size check below uses that result directly.
		List<Material> materiales = linea.getMateriales();
		if (materiales == null) materiales = DataContext.getMateriales().getByIdLineaAviso(linea.getId());
		if (materiales.size() > 0) {
			if (bosa) appendLine("_______________________________________________");
			appendLine(R.string.ticket_materiales);
			if (!bosa) appendLine("_________________________");
			for (Material material : materiales) {
				// formatNumber turns the quantity into its printed text before it is placed in the
				// material line.
				String qty = formatNumber(material.getQty());
				if (vertitec)
					appendLine(R.string.ticket_info_material_precio, qty, material.getDescripcionArticulo(), material.getPrecio());
				else {
					if (Company.isInyman() && material.isVandalismo()) appendLine("***VANDALISMO***");
					appendLine(R.string.ticket_info_material, qty, material.getDescripcionArticulo());
				}
			}
		}
		
		// The invoice block needs an invoice for this line with a non-zero total; each detail row
		// prints only when its flag is set and its amount is non-zero, and each concept row also
		// needs a description.
		if (vertitec || Company.isBidea()) {
			Factura factura = DataContext.getFacturas().getByIdLineaAviso(linea.getId());
			if (factura != null && factura.getImporteTotal() != 0) {
				if (materiales.size() > 0)
					appendLine("_______________________________________________");
	
				if (factura.isFacturarMaterial() && factura.getTotalMateriales() != 0)
					appendLine("Materiales:         %8.2f " + moneda, factura.getTotalMateriales());
				if (factura.isFacturarHoras() && factura.getImporteManoObra() != 0) {
					double impManoObra = factura.getImporteManoObra();
					if (!vertitec) {
						// For the non-vertitec case, labour is not taken from the invoice but
						// recomputed by StringUtils.procesaFacturaBidea from the line's start and
						// end times with mode 1; the base total below uses the same call with mode
						// -1.
						impManoObra = StringUtils.procesaFacturaBidea(factura, linea.getFechaInicio(), linea.getFechaFin(), 1);
					}
					appendLine("Mano de Obra:     %8.2f " + moneda, impManoObra);
				}
				if (factura.isFacturarDesplazamiento() && factura.getPrecioDesplazamiento() != 0)
					appendLine("Desplazamiento:   %8.2f " + moneda, factura.getImporteDesplazamiento());
				if (   factura.getImpCon1() != 0 && !StringUtils.isEmpty(factura.getDesCon1()))
					appendLine("%s:   %8.2f " + moneda, factura.getDesCon1(), factura.getImpCon1());
				if (   factura.getImpCon2() != 0 && !StringUtils.isEmpty(factura.getDesCon2()))
					appendLine("%s:   %8.2f " + moneda, factura.getDesCon2(), factura.getImpCon2());
				if (   factura.getImpCon3() != 0 && !StringUtils.isEmpty(factura.getDesCon3()))
					appendLine("%s:   %8.2f " + moneda, factura.getDesCon3(), factura.getImpCon3());
				if (   factura.getImpCon4() != 0 && !StringUtils.isEmpty(factura.getDesCon4()))
					appendLine("%s:   %8.2f " + moneda, factura.getDesCon4(), factura.getImpCon4());
				
				appendLine("_________________________");
				double total = vertitec ? factura.getImporteTotal() : StringUtils.procesaFacturaBidea(factura, linea.getFechaInicio(), linea.getFechaFin(), -1);
				// VAT is a fixed 21% of the base regardless of the invoice's own rate: a base of
				// 100.00 gives IVA 21.00 and TOTAL 121.00.
				double iva = 0.21 * total;
				appendLine("BASE:             %8.2f " + moneda, total);
				append("IVA 21%:");
				appendLine("          %8.2f " + moneda, iva);
				appendLine("TOTAL:            %8.2f " + moneda, total+iva);
				
				appendLine("Forma de Pago: %s", DataContext.getRemesas().getDescripcion(factura.getFormaPago()));
				
				// The warranty notice needs a fecha de garantía that parses with the dd/MM/yyyy
				// pattern and is not earlier than the current time; an unparsable date gives null
				// and prints nothing.
				if (aparato != null && !StringUtils.isEmpty(aparato.getFechaGarantia())) {
					Date garantia = StringUtils.parseDate(aparato.getFechaGarantia(), "dd/MM/yyyy");
					if (garantia != null && garantia.getTime() >= new Date().getTime()) {
						appendLine();
						appendLine("*** Aparato en Garantía ***");
					}
				}
			}
		}
		
		// An external signature is used only when the line references one with a positive id; it
		// then supplies the floor and signer name in place of the line's own values.
		FirmaExterna firmaExterna = null;
		if (linea.getFirmaExterna() != null && linea.getFirmaExterna().getId() > 0) {
			firmaExterna = DataContext.getFirmasExternas().getById(linea.getFirmaExterna().getId());
		}
		
		
		appendLine("_________________________");
		if (!vertitec) {
			append(R.string.ticket_piso);
			appendLine(firmaExterna == null ? linea.getPisoFirmante() : firmaExterna.getPisoFirmante());
		}
		// Signature incident 1 prints the "absent" text and skips the signer and DNI lines.
		if (linea.getIncidenciaFirma() == 1) {
			appendLine(R.string.ticket_ausente);
		}
		else {
			appendLine(R.string.ticket_firmante, firmaExterna == null ? linea.getFirmante() : firmaExterna.getFirmante());
			
			if (vertitec && !StringUtils.isEmpty(linea.getDni()))
				appendLine("DNI: " + linea.getDni());
		}
		
		if (!bosa) {
			appendLine("_________________________");
			appendLine();
		}
		
		
		// Tracks whether the "Observaciones:" heading was already printed, so the reminder list
		// below adds the heading only when the line had no observations of its own.
		boolean observaciones = false;
		if (samar) {
			if (!StringUtils.isEmpty(linea.getObservaciones())) {
				appendLine("Observaciones:");
				appendLine(linea.getObservaciones());
				observaciones = true;
			}
			
			// Reminders are fetched with type "A" for this line id and printed one per line under
			// the same heading.
			List<Recordatorio> recordatoriosCliente = DataContext.getRecordatorios().getByTipo("A", linea.getId());
			if (recordatoriosCliente != null && recordatoriosCliente.size() > 0) {
				if (observaciones == false) appendLine("Observaciones:");
				for(Recordatorio recordatorioCliente : recordatoriosCliente) {
					appendLine(recordatorioCliente.getRecordatorio());
				}
			}
		}
		
		// Signature images need a config that allows them. The client signature comes from the
		// "/firmas/F" path built from the external signature's operator and id when one exists,
		// otherwise from the line's "/avisos/A" path; bosa prints it without a caption.
		if (config != null && config.isMostrarFirmasTicket()) {
			if (!bosa) appendLine();
			
			String filePathAN = "/mnt/sdcard/" + Company.getRootPath() + "/avisos/A" + linea.getCodigoOperario();
			String fileNameAN = String.valueOf(linea.getId()) + ".png";
			
			if (firmaExterna != null) {
				String filePathAH = "/mnt/sdcard/" + Company.getRootPath() + "/firmas/F" + firmaExterna.getCodigoOperario();
				String fileNameAH = firmaExterna.getId() + ".png";
				
				if (!bosa) printImage("Firma Cliente:", filePathAH + "_" + fileNameAH, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
				else printImage(null, filePathAH + "_" + fileNameAH, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
			}
			else {
				if (!bosa) printImage("Firma Cliente:", filePathAN + "_" + fileNameAN, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
				else printImage(null, filePathAN + "_" + fileNameAN, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
			}
			// The operator signature is skipped for bosa, which printed it earlier, and for
			// Company.isAsvall().
			if (!bosa && !Company.isAsvall()) printImage("Firma Operario:", filePathAN + "_OP1_" + fileNameAN, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
		}
		
		if (!bosa) {
			appendLine();
			appendLine();
		}
		// Bosa always prints an observations section at the end, with the heading shown even when
		// the line has none.
		if (bosa) {
			appendLine("_______________________________________________");
			appendLine("Observaciones:");
			if (!StringUtils.isEmpty(linea.getObservaciones())) {
				appendLine(linea.getObservaciones());
			}
			appendLine();
		}		
		
		// The QR content is the start date's four-digit year, since Date.getYear() counts from
		// 1900, then "/" and the PDA part number; it is printed only for Company.isAsvall() and
		// when that number is present.
		if (!StringUtils.isEmpty(linea.getNumPartePDA()) && Company.isAsvall()) {
			String codigoParte = String.format("%d/%s", linea.getFechaInicio().getYear() + 1900, linea.getNumPartePDA());
			printQR(codigoParte);
		}
		
		// En ASVALL se imprimen 2 copias si la línea tiene marcado check1
		if (Company.isAsvall() && linea.isCheck1()) numCopies = 2;
	}

	
	/**
	 * Fixed-label layout used by printTicket when Company.isVertitec() holds. It prints notice,
	 * apparatus, fault, operator, date and work done. For an invoice not in "Garantía" it adds
	 * priced materials, concepts and a discount/base/VAT/total summary, then signer, DNI and both
	 * signature images.
	 */
	protected void printTicketVeritec(Aviso aviso, Aparato aparato, User operario) throws ConnectionException, IOException {
		String nombre = aparato != null ? aparato.getNombreAparato() : aviso.getNombreAparato();
		String domicilio = aparato != null ? aparato.getDomicilioAparato() : aviso.getDomicilioAparato();
		String poblacion = aparato != null ? aparato.getPoblacionAparato() : aviso.getPoblacionAparato();
		String moneda = Company.isVertitec() ? "eur" : "€"; 
		
		// StringUtils.noNull keeps a notice without a number from failing or printing a null value
		// in the "AVISO Nº" line.
		appendLine("AVISO Nº: %s", StringUtils.noNull(aviso.getNumAviso()));
		appendLine("APARATO: %s", aviso.getCodigoAparato());
		appendLine(nombre);
		appendLine(domicilio);
		appendLine(poblacion);
		
		appendLine("_______________________________________________");
		appendLine("AVERÍA");
		// The fault prints as "code - description", and only when the code has a description.
		if (linea.getCodigoAveria() != null) {
			String textoaveria = DataContext.getAverias().getDescripcion(linea.getCodigoAveria());
			if (textoaveria != null)
				appendLine("%s - %s", linea.getCodigoAveria(), textoaveria);
		}
		
		appendLine("_______________________________________________");
		
		// The operator name is cut to 25 characters.
		appendLine("OPERARIO: %s", StringUtils.left(operario.getName(), 25));
		appendLine("FECHA ASISTENCIA: %s", StringUtils.getStringDate(linea.getFechaEntrada()));
		appendLine("TRABAJOS REALIZADOS:");
		appendLine(linea.getResolucion());
		appendLine("_______________________________________________");
		
		// No mostrar datos de las reparaciones por garantía.
		Factura factura = DataContext.getFacturas().getByIdLineaAviso(linea.getId());
		if (factura != null && !StringUtils.isEquals(factura.getSituacion(), "Garantía")) {
		
			// Sum of price times quantity over all materials: 2 units at 15.50 add 31.00. It feeds
			// both the MATERIALES total and the subtotal.
			double impMateriales = 0; 
			List<Material> materiales = linea.getMateriales();
			if (materiales == null) materiales = DataContext.getMateriales().getByIdLineaAviso(linea.getId());
			if (materiales.size() > 0) {
				appendLine("MATERIALES:");
				for (Material material : materiales) {
					// %.0f prints the quantity rounded to a whole number, while the unit price
					// keeps two decimals.
					appendLine("%.0f x %s - %.2f " + moneda, material.getQty(), material.getDescripcionArticulo(), material.getPrecio());
					impMateriales += (material.getPrecio() * material.getQty());
				}
				appendLine("_______________________________________________");
			}
			
			appendLine("CONCEPTOS:");
			if (factura.getImpCon1() != 0 && !StringUtils.isEmpty(factura.getDesCon1()))
				appendLine("%s: %8.2f " + moneda, factura.getDesCon1(), factura.getImpCon1());
			if (factura.getImpCon2() != 0 && !StringUtils.isEmpty(factura.getDesCon2()))
				appendLine("%s: %8.2f " + moneda, factura.getDesCon2(), factura.getImpCon2());
			if (factura.getImpCon3() != 0 && !StringUtils.isEmpty(factura.getDesCon3()))
				appendLine("%s: %8.2f " + moneda, factura.getDesCon3(), factura.getImpCon3());
			if (factura.getImpCon4() != 0 && !StringUtils.isEmpty(factura.getDesCon4()))
				appendLine("%s: %8.2f " + moneda, factura.getDesCon4(), factura.getImpCon4());
			
			if (impMateriales > 0) {
				appendLine("MATERIALES: %8.2f " + moneda, impMateriales);
			}
			
			appendLine("_______________________________________________");
			// The subtotal adds the four concept amounts and the material sum even when a concept
			// was not printed for lack of a description. The DTO line is the invoice total minus
			// this subtotal: concepts of 80.00 plus materials of 31.00 against a total of 100.00
			// prints -11.00.
			double subtotal =   factura.getImpCon1() + factura.getImpCon2() + factura.getImpCon3() + factura.getImpCon4() + impMateriales;
			// VAT uses the invoice's own percentage on its total: 100.00 at getPorIva() 21 gives
			// 21.00, shown as "IVA (21%): ".
			double iva = (factura.getImporteTotal() * factura.getPorIva()) / 100;
			appendRightLine("SUBTOTAL:", "%8.2f " + moneda, subtotal);
			appendRightLine("DTO.PROG.MANTENIMIENTO:", "%8.2f " + moneda, factura.getImporteTotal() - subtotal);
			appendRightLine("BASE:", "%8.2f " + moneda, factura.getImporteTotal());
			appendRightLine(String.format("IVA (%2.0f%%): ", factura.getPorIva()), "%8.2f " + moneda, iva);
			appendLine("_______________________________________________");
			appendRightLine("TOTAL:", "%8.2f " + moneda, factura.getImporteTotal()+iva);
			appendLine("FORMA DE PAGO: %s", DataContext.getRemesas().getDescripcion(factura.getFormaPago()));
			appendLine("_______________________________________________");
		} 
		
		if (linea.getIncidenciaFirma() == 1) {
			appendLine("FIRMANTE: Ausente");
		}
		else {
			appendLine("FIRMANTE: %s", linea.getFirmante());
		}
		// DNI is printed whether or not the signer was absent, and even when empty.
		appendLine("DNI: %s", linea.getDni());
		
		
		// Both signature images need only a config for their size; unlike printTicket, they are
		// not gated by isMostrarFirmasTicket().
		String filePathAN = "/mnt/sdcard/" + Company.getRootPath() + "/avisos/A" + linea.getCodigoOperario();
		String fileNameAN = String.valueOf(linea.getId()) + ".png";
		if (config != null) printImage("FIRMA CLIENTE:", filePathAN + "_" + fileNameAN, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
		
		if (config != null) printImage("FIRMA OPERARIO:", filePathAN + "_OP1_" + fileNameAN, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
		
	}

	/**
	 * Same layout and figures as printTicketVeritec, written through the generic output calls; it
	 * declares only IOException. Signatures always go through printAble with null as the third
	 * argument, so they do not depend on config.
	 */
	protected void printTicketGenericVeritec(Aviso aviso, Aparato aparato, User operario) throws IOException {
		String nombre = aparato != null ? aparato.getNombreAparato() : aviso.getNombreAparato();
		String domicilio = aparato != null ? aparato.getDomicilioAparato() : aviso.getDomicilioAparato();
		String poblacion = aparato != null ? aparato.getPoblacionAparato() : aviso.getPoblacionAparato();
		String moneda = Company.isVertitec() ? "eur" : "€"; 
		
		genericAppendLine("AVISO Nº: %s", StringUtils.noNull(aviso.getNumAviso()));
		genericAppendLine("APARATO: %s", aviso.getCodigoAparato());
		genericAppendLine(nombre);
		genericAppendLine(domicilio);
		genericAppendLine(poblacion);
		
		genericAppendLine("_______________________________________________");
		genericAppendLine("AVERÍA");
		if (linea.getCodigoAveria() != null) {
			String textoaveria = DataContext.getAverias().getDescripcion(linea.getCodigoAveria());
			if (textoaveria != null)
				genericAppendLine("%s - %s", linea.getCodigoAveria(), textoaveria);
		}
		
		genericAppendLine("_______________________________________________");
		
		genericAppendLine("OPERARIO: %s", StringUtils.left(operario.getName(), 25));
		genericAppendLine("FECHA ASISTENCIA: %s", StringUtils.getStringDate(linea.getFechaEntrada()));
		genericAppendLine("TRABAJOS REALIZADOS:");
		genericAppendLine(linea.getResolucion());
		genericAppendLine("_______________________________________________");
		
		// No mostrar datos de las reparaciones por garantía.
		Factura factura = DataContext.getFacturas().getByIdLineaAviso(linea.getId());
		if (factura != null && !StringUtils.isEquals(factura.getSituacion(), "Garantía")) {
		
			double impMateriales = 0; 
			List<Material> materiales = linea.getMateriales();
			if (materiales == null) materiales = DataContext.getMateriales().getByIdLineaAviso(linea.getId());
			if (materiales.size() > 0) {
				genericAppendLine("MATERIALES:");
				for (Material material : materiales) {
					genericAppendLine("%.0f x %s - %.2f " + moneda, material.getQty(), material.getDescripcionArticulo(), material.getPrecio());
					impMateriales += (material.getPrecio() * material.getQty());
				}
				genericAppendLine("_______________________________________________");
			}
			
			genericAppendLine("CONCEPTOS:");
			if (factura.getImpCon1() != 0 && !StringUtils.isEmpty(factura.getDesCon1()))
				genericAppendLine("%s: %8.2f " + moneda, factura.getDesCon1(), factura.getImpCon1());
			if (factura.getImpCon2() != 0 && !StringUtils.isEmpty(factura.getDesCon2()))
				genericAppendLine("%s: %8.2f " + moneda, factura.getDesCon2(), factura.getImpCon2());
			if (factura.getImpCon3() != 0 && !StringUtils.isEmpty(factura.getDesCon3()))
				genericAppendLine("%s: %8.2f " + moneda, factura.getDesCon3(), factura.getImpCon3());
			if (factura.getImpCon4() != 0 && !StringUtils.isEmpty(factura.getDesCon4()))
				genericAppendLine("%s: %8.2f " + moneda, factura.getDesCon4(), factura.getImpCon4());
			
			if (impMateriales > 0) {
				genericAppendLine("MATERIALES: %8.2f " + moneda, impMateriales);
			}
			
			genericAppendLine("_______________________________________________");
			double subtotal =   factura.getImpCon1() + factura.getImpCon2() + factura.getImpCon3() + factura.getImpCon4() + impMateriales;
			double iva = (factura.getImporteTotal() * factura.getPorIva()) / 100;
			genericAppendRightLine("SUBTOTAL:", "%8.2f " + moneda, subtotal);
			genericAppendRightLine("DTO.PROG.MANTENIMIENTO:", "%8.2f " + moneda, factura.getImporteTotal() - subtotal);
			genericAppendRightLine("BASE:", "%8.2f " + moneda, factura.getImporteTotal());
			genericAppendRightLine(String.format("IVA (%2.0f%%): ", factura.getPorIva()), "%8.2f " + moneda, iva);
			genericAppendLine("_______________________________________________");
			genericAppendRightLine("TOTAL:", "%8.2f " + moneda, factura.getImporteTotal()+iva);
			genericAppendLine("FORMA DE PAGO: %s", DataContext.getRemesas().getDescripcion(factura.getFormaPago()));
			genericAppendLine("_______________________________________________");
		} 
		
		if (linea.getIncidenciaFirma() == 1) {
			genericAppendLine("FIRMANTE: Ausente");
		}
		else {
			genericAppendLine("FIRMANTE: %s", linea.getFirmante());
		}
		genericAppendLine("DNI: %s", linea.getDni());
		
		String filePathAN = "/mnt/sdcard/" + Company.getRootPath() + "/avisos/A" + linea.getCodigoOperario();
		String fileNameAN = String.valueOf(linea.getId()) + ".png";
		printAble("FIRMA CLIENTE:", filePathAN + "_" + fileNameAN, null);
		printAble("FIRMA OPERARIO:", filePathAN + "_OP1_" + fileNameAN, null);
		
	}

	
	/**
	 * Layout used by printTicket when Company.isOnLevel() holds, close to printTicketVeritec.
	 * Materials print as quantity and description without prices, so the subtotal holds only the
	 * four concepts. It has no discount or payment-method line.
	 */
	protected void printTicketTecnivalles(Aviso aviso, Aparato aparato, User operario) throws ConnectionException, IOException {
		String nombre = aparato != null ? aparato.getNombreAparato() : aviso.getNombreAparato();
		String domicilio = aparato != null ? aparato.getDomicilioAparato() : aviso.getDomicilioAparato();
		String poblacion = aparato != null ? aparato.getPoblacionAparato() : aviso.getPoblacionAparato();
		String moneda = Company.isVertitec() ? "eur" : "€"; 
		
		appendLine("AVISO Nº: %s", StringUtils.noNull(aviso.getNumAviso()));
		appendLine("APARATO: %s", aviso.getCodigoAparato());
		appendLine(nombre);
		appendLine(domicilio);
		appendLine(poblacion);
		
		appendLine("_______________________________________________");
		appendLine("AVERÍA");
		if (linea.getCodigoAveria() != null) {
			String textoaveria = DataContext.getAverias().getDescripcion(linea.getCodigoAveria());
			if (textoaveria != null)
				appendLine("%s - %s", linea.getCodigoAveria(), textoaveria);
		}
		
		appendLine("_______________________________________________");
		
		appendLine("OPERARIO: %s", StringUtils.left(operario.getName(), 25));
		appendLine("FECHA ASISTENCIA: %s", StringUtils.getStringDate(linea.getFechaEntrada()));
		appendLine("TRABAJOS REALIZADOS:");
		appendLine(linea.getResolucion());
		appendLine("_______________________________________________");
		
		// No mostrar datos de las reparaciones por garantía.
		Factura factura = DataContext.getFacturas().getByIdLineaAviso(linea.getId());
		if (factura != null && !StringUtils.isEquals(factura.getSituacion(), "Garantía")) {
		
			List<Material> materiales = linea.getMateriales();
			if (materiales == null) materiales = DataContext.getMateriales().getByIdLineaAviso(linea.getId());
			if (materiales.size() > 0) {
				appendLine("MATERIALES:");
				for (Material material : materiales) {
					appendLine("%.0f x %s", material.getQty(), material.getDescripcionArticulo());
				}
				appendLine("_______________________________________________");
			}
			
			appendLine("CONCEPTOS:");
			if (factura.getImpCon1() != 0 && !StringUtils.isEmpty(factura.getDesCon1()))
				appendLine("%s: %8.2f " + moneda, factura.getDesCon1(), factura.getImpCon1());
			if (factura.getImpCon2() != 0 && !StringUtils.isEmpty(factura.getDesCon2()))
				appendLine("%s: %8.2f " + moneda, factura.getDesCon2(), factura.getImpCon2());
			if (factura.getImpCon3() != 0 && !StringUtils.isEmpty(factura.getDesCon3()))
				appendLine("%s: %8.2f " + moneda, factura.getDesCon3(), factura.getImpCon3());
			if (factura.getImpCon4() != 0 && !StringUtils.isEmpty(factura.getDesCon4()))
				appendLine("%s: %8.2f " + moneda, factura.getDesCon4(), factura.getImpCon4());
			
			appendLine("_______________________________________________");
			double subtotal =   factura.getImpCon1() + factura.getImpCon2() + factura.getImpCon3() + factura.getImpCon4() + 0;
			// VAT is the invoice total times its percentage over 100, as in the other fixed-label
			// layouts.
			double iva = (factura.getImporteTotal() * factura.getPorIva()) / 100;
			appendRightLine("SUBTOTAL:", "%8.2f " + moneda, subtotal);
			appendRightLine("BASE:", "%8.2f " + moneda, factura.getImporteTotal());
			appendRightLine(String.format("IVA (%2.0f%%): ", factura.getPorIva()), "%8.2f " + moneda, iva);
			appendLine("_______________________________________________");
			appendRightLine("TOTAL:", "%8.2f " + moneda, factura.getImporteTotal()+iva);
			appendLine("_______________________________________________");
		}
		
		if (linea.getIncidenciaFirma() == 1) {
			appendLine("FIRMANTE: Ausente");
		}
		else {
			appendLine("FIRMANTE: %s", linea.getFirmante());
		}
		appendLine("DNI: %s", linea.getDni());
		
		
		// Signatures use the same "/avisos/A" path pattern as the other layouts and are printed
		// only when a config exists.
		String filePathAN = "/mnt/sdcard/" + Company.getRootPath() + "/avisos/A" + linea.getCodigoOperario();
		String fileNameAN = String.valueOf(linea.getId()) + ".png";
		if (config != null) printImage("FIRMA CLIENTE:", filePathAN + "_" + fileNameAN, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
		
		if (config != null) printImage("FIRMA OPERARIO:", filePathAN + "_OP1_" + fileNameAN, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
		
	}
	
	/**
	 * Generic-output version of the shared layout. It follows printTicket's section order with a
	 * few differences: bosa also covers Company.isBosaWB(), there is a part-number line for
	 * Company.isRuiz(), and a no-signature text for melco with incident 6. The generic layout has
	 * no operator-by-work listing, no QR code and no copy count, and signatures also print for
	 * Company.isExcelsior().
	 */
	@Override
	protected void printGenericTicket() throws IOException {

		// The currency is "eur" for Company.isVertitec() or Company.isBidea() and the euro sign
		// otherwise.
		String moneda = Company.isVertitec() ? "eur" : "€"; 
		if (Company.isVertitec() || Company.isBidea()) moneda = "eur"; 
		
		// Unlike printTicket, this reuses the notice and apparatus fields when getTituloTicket
		// already loaded them, and loads only what is still null.
		if (linea == null) this.linea = DataContext.getAvisos().getLineaById(id);
		if (aviso == null) aviso = DataContext.getAvisos().getById(linea.getAviso().getId());
		if (aparato == null) aparato = DataContext.getAparatos().getByCodigoAparato(aviso.getCodigoAparato());
		
		User operario = DataContext.getUsers().getByUsername(linea.getCodigoOperario());
		if (Company.isVertitec()) {
			printTicketGenericVeritec(aviso, aparato, operario);
			return;
		}
		
		// Both bosa flags share one layout here, while printTicket checks only Company.isBosa().
		boolean bosa = Company.isBosa() || Company.isBosaWB();

		if (!bosa) genericAppendLine("AVISO");
		genericAppendLine(R.string.ticket_aparato);

		
		String nombre = aparato != null ? aparato.getNombreAparato() : aviso.getNombreAparato();
		String domicilio = aparato != null ? aparato.getDomicilioAparato() : aviso.getDomicilioAparato();
		String poblacion = aparato != null ? aparato.getPoblacionAparato() : aviso.getPoblacionAparato();
		String codigoPostal = aparato != null ? aparato.getCodigoPostalAparato() : aviso.getCodigoPostalAparato();
		String tipoContrato = aparato != null ? aparato.getTipoContrato() : "N";
		String referenciaAparato = aparato != null ? aparato.getReferenciaAparato() : "";
		
		String numRAE = aparato != null ? aparato.getNumRAE() : "";
		
		boolean melco = Company.isMelco();
		boolean vertitec = Company.isVertitec();
		boolean samar = Company.isSamar();
		
		if (vertitec) genericAppendLine(aviso.getCodigoAparato());
		if (!samar) genericAppendLine(nombre);
		genericAppendLine(domicilio);
		if (bosa) genericAppendLine(codigoPostal + " " + poblacion);
		else genericAppendLine(poblacion);
		
		if (!vertitec) {
			if (samar) {
				genericAppendLine("R.A.E.: %s   Ref.: %s", numRAE, referenciaAparato);
			}
			else if (bosa) {
				genericAppendLine("Cod: %s  R.A.E.: %s   Ref.: %s", aviso.getCodigoAparato(), numRAE, referenciaAparato);
			}
			else if (melco || Company.isInyman()) {
				genericAppendLine(R.string.ticket_info_aparato_sin_contrato, aviso.getCodigoAparato(), numRAE);
			}
			else {
				if ("S".equals(tipoContrato)) tipoContrato = "SR";
				else if ("T".equals(tipoContrato)) tipoContrato = "TR";
				genericAppendLine(R.string.ticket_info_aparato, aviso.getCodigoAparato(), numRAE, tipoContrato);
			}
		}
		
		genericAppendLine("________________________________");
		if (Company.isAsvall()) {
			genericAppendLine(R.string.ticket_aviso, linea.getNumPartePDA());
		}
		else if (!bosa) {
			if (aviso.getNumAviso() != null) genericAppendLine(R.string.ticket_aviso, aviso.getNumAviso());
			else genericAppendLine(R.string.ticket_aviso_sinasignar);
		}
		
		// The part-number line prints only for Company.isRuiz() and only when
		// getNumParteDorderel() is not empty.
		if (Company.isRuiz() && !StringUtils.isEmpty(linea.getNumParteDorderel())) {
			genericAppendLine("PARTE Nº: %s", linea.getNumParteDorderel());
		}
		
		if (!bosa) {
			if (Company.isInyman())
				genericAppendLine(R.string.ticket_info_operario_sin_nombre, linea.getCodigoOperario());
			else
				genericAppendLine(R.string.ticket_info_operario, 
						linea.getCodigoOperario(), 
						melco ? "" : (vertitec ? StringUtils.left(operario.getName(), 20) : operario.getName()) );
			
			genericAppendLine("________________________________");
		}
		if (!Company.isAsvall()) {
			String textoaveria = "";
			if (linea.getCodigoAveria() != null) {
				textoaveria = DataContext.getAverias().getDescripcion(linea.getCodigoAveria());
				if (textoaveria == null) textoaveria = "";
			}
			
			genericAppendLine(R.string.ticket_averia);
			if (!StringUtils.isEmpty(textoaveria)) genericAppendLine(textoaveria);
		}
		genericAppendLine(aviso.getMotivo());
		if (!bosa) genericAppendLine("________________________________");
		else genericAppendLine();
		genericAppendLine(R.string.ticket_resolucion);
		// The resolution is passed whole to a single genericAppendLine call.
		genericAppendLine(linea.getResolucion());

		if (bosa && linea.isVandalismo()) {
			genericAppendLine();
			genericAppendLine(R.string.vandalismo);
		}
		
		genericAppendLine("________________________________");
		
		
		if (!bosa) {
			genericAppend(R.string.ticket_fecha);
			genericAppendDate(linea.getFechaEntrada());

			// For Company.isAsvall() the start and end times are also written here, each label and
			// value through separate genericAppendLine and genericAppendHour calls, in addition to
			// the config-controlled hours block below.
			if (Company.isAsvall()) {
				genericAppendLine(R.string.ticket_hora_inicio);
				genericAppendHour(linea.getFechaEntrada());
				genericAppendLine(" ");
				genericAppendLine(R.string.ticket_hora_fin);
				genericAppendHour(linea.getFechaSalida());
				genericAppendLine();
			}
		}
		else {
			genericAppend(R.string.ticket_fecha);
			genericAppendDate(linea.getFechaEntrada());
			genericAppend("  ");
			genericAppend("Albarán: ");
			genericAppend(linea.getNumPartePDA());
		}
		genericAppendLine();
		
		if (bosa) {
			genericAppendLine(R.string.ticket_info_operario, linea.getCodigoOperario(), operario.getName());
		}
		
		// Same rule as printTicket: hours print when there is no config or the config allows them.
		if (this.config == null || this.config.isMostrarHorasTicket()) {
			genericAppend(R.string.ticket_hora_inicio);
			genericAppendHour(linea.getFechaEntrada());
			genericAppend(" ");
			genericAppend(R.string.ticket_hora_fin);
			genericAppendHour(linea.getFechaSalida());
			genericAppendLine();
		}
		
		// Bosa operator signatures go through printAble with no size argument, using the same
		// "_OP1_" and "_OP2_" file names as printTicket.
		if (bosa && config != null && config.isMostrarFirmasTicket()) {
			String filePathAN = "/mnt/sdcard/" + Company.getRootPath() + "/avisos/A" + linea.getCodigoOperario();
			String fileNameAN = String.valueOf(linea.getId()) + ".png";
			
			printAble("Firma Operario:", filePathAN + "_OP1_" + fileNameAN, null);
			
			User otherOperario = DataContext.getUsers().getByUsername(linea.getCodigoOperario2());
			if (otherOperario != null) {
				genericAppendLine("________________________________");
				genericAppendLine(R.string.ticket_info_operario, linea.getCodigoOperario2(), otherOperario.getName());
				
				printAble("Firma Operario:", filePathAN + "_OP2_" + fileNameAN, null);
			}
		}
		
		List<Material> materiales = linea.getMateriales();
		if (materiales == null) materiales = DataContext.getMateriales().getByIdLineaAviso(linea.getId());
		if (materiales.size() > 0) {
			if (bosa) genericAppendLine("________________________________");
			genericAppendLine(R.string.ticket_materiales);
			if (!bosa) genericAppendLine("________________________________");
			for (Material material : materiales) {
				String qty = formatNumber(material.getQty());
				if (vertitec)
					genericAppendLine(R.string.ticket_info_material_precio, qty, material.getDescripcionArticulo(), material.getPrecio());
				else {
					if (Company.isInyman() && material.isVandalismo()) genericAppendLine("***VANDALISMO***");
					genericAppendLine(R.string.ticket_info_material, qty, material.getDescripcionArticulo());
				}
			}
		}
		
		// Invoice rows, the procesaFacturaBidea recomputation and the fixed 21% VAT match
		// printTicket, written through the generic calls.
		if (vertitec || Company.isBidea()) {
			Factura factura = DataContext.getFacturas().getByIdLineaAviso(linea.getId());
			if (factura != null && factura.getImporteTotal() != 0) {
				if (materiales.size() > 0)
					genericAppendLine("________________________________");
	
				if (factura.isFacturarMaterial() && factura.getTotalMateriales() != 0)
					genericAppendLine("Materiales:         %8.2f " + moneda, factura.getTotalMateriales());
				if (factura.isFacturarHoras() && factura.getImporteManoObra() != 0) {
					double impManoObra = factura.getImporteManoObra();
					if (!vertitec) {
						impManoObra = StringUtils.procesaFacturaBidea(factura, linea.getFechaInicio(), linea.getFechaFin(), 1);
					}
					genericAppendLine("Mano de Obra:     %8.2f " + moneda, impManoObra);
				}
				if (factura.isFacturarDesplazamiento() && factura.getPrecioDesplazamiento() != 0)
					genericAppendLine("Desplazamiento:   %8.2f " + moneda, factura.getImporteDesplazamiento());
				if (   factura.getImpCon1() != 0 && !StringUtils.isEmpty(factura.getDesCon1()))
					genericAppendLine("%s:   %8.2f " + moneda, factura.getDesCon1(), factura.getImpCon1());
				if (   factura.getImpCon2() != 0 && !StringUtils.isEmpty(factura.getDesCon2()))
					genericAppendLine("%s:   %8.2f " + moneda, factura.getDesCon2(), factura.getImpCon2());
				if (   factura.getImpCon3() != 0 && !StringUtils.isEmpty(factura.getDesCon3()))
					genericAppendLine("%s:   %8.2f " + moneda, factura.getDesCon3(), factura.getImpCon3());
				if (   factura.getImpCon4() != 0 && !StringUtils.isEmpty(factura.getDesCon4()))
					genericAppendLine("%s:   %8.2f " + moneda, factura.getDesCon4(), factura.getImpCon4());
				
				genericAppendLine("________________________________");
				
				double total = vertitec ? factura.getImporteTotal() : StringUtils.procesaFacturaBidea(factura, linea.getFechaInicio(), linea.getFechaFin(), -1);
				double iva = 0.21 * total;

				genericAppendLine("BASE:             %8.2f " + moneda, total);
				genericAppend("IVA 21%:");
				genericAppendLine("          %8.2f " + moneda, iva);
				genericAppendLine("TOTAL:            %8.2f " + moneda, total+iva);
				
				genericAppendLine("Forma de Pago: %s", DataContext.getRemesas().getDescripcion(factura.getFormaPago()));
				
				if (aparato != null && !StringUtils.isEmpty(aparato.getFechaGarantia())) {
					Date garantia = StringUtils.parseDate(aparato.getFechaGarantia(), "dd/MM/yyyy");
					if (garantia != null && garantia.getTime() >= new Date().getTime()) {
						genericAppendLine();
						genericAppendLine("*** Aparato en Garantía ***");
					}
				}
			}
		}
		
		FirmaExterna firmaExterna = null;
		if (linea.getFirmaExterna() != null && linea.getFirmaExterna().getId() > 0) {
			firmaExterna = DataContext.getFirmasExternas().getById(linea.getFirmaExterna().getId());
		}
		
		
		genericAppendLine("________________________________");
		if (!vertitec) {
			genericAppend(R.string.ticket_piso);
			genericAppendLine(firmaExterna == null ? linea.getPisoFirmante() : firmaExterna.getPisoFirmante());
		}
		// Incident 1 prints "absent"; melco with incident 6 prints the no-signature text; every
		// other case prints the signer, plus the DNI for vertitec when present.
		if (linea.getIncidenciaFirma() == 1) {
			genericAppendLine(R.string.ticket_ausente);
		}
		// En Melco, la incidencia 6 imprime el texto de sin firma en lugar del firmante.
		else if (!(Company.isMelco() && linea.getIncidenciaFirma() == 6)) {
			genericAppendLine(R.string.ticket_firmante, firmaExterna == null ? linea.getFirmante() : firmaExterna.getFirmante());
			if (vertitec && !StringUtils.isEmpty(linea.getDni()))
				genericAppendLine("DNI: " + linea.getDni());
		}
		else {
			genericAppendLine(R.string.ticket_sin_firma);
		}
		
		if (!bosa) {
			genericAppendLine("________________________________");
			genericAppendLine();
		}
		
		boolean observaciones = false;
		if (samar) {
			if (!StringUtils.isEmpty(linea.getObservaciones())) {
				genericAppendLine("Observaciones:");
				genericAppendLine(linea.getObservaciones());
				observaciones = true;
			}
			
			List<Recordatorio> recordatoriosCliente = DataContext.getRecordatorios().getByTipo("A", linea.getId());
			if (recordatoriosCliente != null && recordatoriosCliente.size() > 0) {
				if (observaciones == false) genericAppendLine("Observaciones:");
				for(Recordatorio recordatorioCliente : recordatoriosCliente) {
					genericAppendLine(recordatorioCliente.getRecordatorio());
				}
			}
		}
		
		// Signature images print when the config allows them, and always for
		// Company.isExcelsior(), even with no config. Captions and file paths follow printTicket.
		if ((config != null && config.isMostrarFirmasTicket()) || Company.isExcelsior()) {
			if (bosa == false) genericAppendLine();
			
			String filePathAN = "/mnt/sdcard/" + Company.getRootPath() + "/avisos/A" + linea.getCodigoOperario();
			String fileNameAN = String.valueOf(linea.getId()) + ".png";
			
			if (firmaExterna != null) {
				String filePathAH = "/mnt/sdcard/" + Company.getRootPath() + "/firmas/F" + firmaExterna.getCodigoOperario();
				String fileNameAH = firmaExterna.getId() + ".png";
				
				if (bosa == false) printAble("Firma Cliente:", filePathAH + "_" + fileNameAH, null);
				else printAble(null, filePathAH + "_" + fileNameAH, null);
			}
			else {
				if (bosa == false) printAble("Firma Cliente:", filePathAN + "_" + fileNameAN, null);
				else printAble(null, filePathAN + "_" + fileNameAN, null);
			}
			if (bosa == false && Company.isAsvall() == false) printAble("Firma Operario:", filePathAN + "_OP1_" + fileNameAN, null);
			
		}
		
		// As in printTicket, bosa closes with an observations section whose heading appears even
		// when the line has none.
		if (bosa) {
			genericAppendLine("________________________________");
			genericAppendLine("Observaciones:");
			if (!StringUtils.isEmpty(linea.getObservaciones())) {
				genericAppendLine(linea.getObservaciones());
			}
			genericAppendLine();
		}		
	}
	
	/**
	 * Runs after printing, off the main thread. It first syncs when the line has no transfer date,
	 * then reports the printed ticket with the operator code, line id, current time and type "A".
	 * It reads linea directly, so a print method or getTituloTicket must already have resolved it.
	 */
	@Override
	protected void afterPrint() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// SyncData is built from the application context, not the activity, so the task
				// does not depend on the activity that started it.
				SyncData syncData = new SyncData(DorderelApplication.getAppContext());
				
				// Sincroniza antes de notificar la impresión si la línea aún no se ha traspasado
				if (linea.getFechaTraspaso() == null) {
					syncData.sync(false);
				}
				// This report is sent after any sync has finished, because both calls run in
				// sequence on the same background thread.
				syncData.sendTicketPrinted(linea.getCodigoOperario(), linea.getId(), new Date(), "A");
				
				return null;
			}
			
			// The task returns null and nothing is done with the result on the main thread.
			@Override
			protected void onPostExecute(String result) {
			}
		}.execute();
	}
}
