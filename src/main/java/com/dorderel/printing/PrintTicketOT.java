/*
 * Builds the printed ticket for a work-order line. printTicket sends its lines, images and QR code
 * through PrintTicket's append helpers, and printGenericTicket sends its lines through the
 * generic* helpers and printAble. getTituloTicket and both print methods first load the LineaOT
 * from id if it is not set, caching it in linea. Each then looks up the line's OrdenTrabajo, and
 * the two print methods also look up the Aparato by the order's appliance code and the operator's
 * User through DataContext. Company flags decide which blocks print and in what form, and when
 * isVertitec or isBidea holds, each print method hands off to a shorter layout and returns. The
 * config settings decide whether hours and signature images appear.
 */
package com.dorderel.printing;

import android.app.Activity;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.ChecklistOT;
import com.dorderel.models.FirmaExterna;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.Material;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.User;
import com.dorderel.utils.StringUtils;
import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

public class PrintTicketOT extends PrintTicket {

	/**
	 * Line id, used only when linea is null, to load the line on first use.
	 */
	private int id;
	private String msg;
	/**
	 * Cached work-order line, either passed to a constructor or loaded from id by the first of
	 * getTituloTicket, printTicket or printGenericTicket to run, then reused by the others.
	 */
	private LineaOT linea;
	/**
	 * Read only by the short layouts: 1 adds the checklist block, 0 prints the materials-delivery
	 * text, and any value other than 0 prints the installation text.
	 */
	private int tipo;
	
	/**
	 * Leaves linea null so the line is fetched by id when a ticket is built.
	 */
	public PrintTicketOT(Activity context, int id, int tipo) {
		super(context);
		this.id = id;
		this.linea = null;
		this.tipo = tipo;
	}
	
	/**
	 * Sets only msg; id and tipo keep Java's default of 0 and linea stays null.
	 */
	public PrintTicketOT(Activity context, String msg) {
		super(context);
		this.msg = msg;
	}
	
	/**
	 * Supplies the line directly, so no lookup by id happens; tipo stays 0, which selects the
	 * delivery text and skips the checklist in the short layouts.
	 */
	public PrintTicketOT(Activity context, LineaOT linea) {
		super(context);
		this.linea = linea;
	}

	/**
	 * Only when isAsvall holds can the title change: the line leads to its work order and then its
	 * appliance, and an appliance whose getCodigoDel equals "2" gets a fixed combined title; every
	 * other case, including a missing order or appliance, keeps the parent's title.
	 */
	@Override
	protected String getTituloTicket() {
		
		if ( !Company.isAsvall() ) return super.getTituloTicket();
		
		if ( this.linea == null ) {
			// Storing the loaded line in the field means the later print call reuses it instead of
			// fetching it again.
			this.linea = DataContext.getOrdenesTrabajo().getLineaById(this.id);
		}
		
		OrdenTrabajo ot = DataContext.getOrdenesTrabajo().getByIdOrdenTrabajo(this.linea.getIdOT());
		// With no work order found, the appliance lookup runs with an empty code.
		Aparato aparato = DataContext.getAparatos().getByCodigoAparato(ot != null ? ot.getCodigoAparato() : "");
		
		if (aparato != null && StringUtils.isEquals(aparato.getCodigoDel(), "2"))
			return "ASVALL / IGGA";
		

		return super.getTituloTicket();
	}
	

	/**
	 * Sections print top to bottom in this fixed order: appliance, operators, resolution or
	 * budget, date and hours, materials, observations, floor and signer, order tasks, signature
	 * images, footer and QR code. Each section is guarded by company flags, so moving a block
	 * changes every layout that shares it.
	 */
	@Override
	protected void printTicket() throws ConnectionException, IOException {
		
		if ( this.linea == null ) {
			this.linea = DataContext.getOrdenesTrabajo().getLineaById(this.id);
		}
		
		OrdenTrabajo ot = DataContext.getOrdenesTrabajo().getByIdOrdenTrabajo(this.linea.getIdOT());
		
		// These companies get a separate layout; the return keeps the generic sections below from
		// also printing.
		if ( Company.isVertitec() || Company.isBidea() ) {
			printTicketVertitec(ot);
			return;
		}
		
		boolean isSamar = Company.isSamar();
		
		// The appliance is looked up through the order's appliance code, so a line whose order is
		// missing gets no appliance data either.
		Aparato a = DataContext.getAparatos().getByCodigoAparato(ot != null ? ot.getCodigoAparato() : "");
		User u = DataContext.getUsers().getByUsername(linea.getCodigoOperario());

		appendLine(R.string.ticket_aparato);
		String nombre = a != null ? a.getNombreAparato() : "";
		String domicilio = a != null ? a.getDomicilioAparato() : "";
		// Postal code and town are joined by four spaces on one line; with no appliance, the
		// address lines print empty.
		String poblacion = a != null ? a.getCodigoPostalAparato() + "    " + a.getPoblacionAparato() : "";
		
		// "N" is the contract type used when there is no appliance; it passes through the mapping
		// below unchanged.
		String tipoContrato = a != null ? a.getTipoContrato() : "N";
		String num2Apa = a != null ? a.getNumRAE() : "";
		boolean isMelco = Company.isMelco();
		
		if (!isSamar) appendLine(nombre);
		appendLine(domicilio);
		appendLine(poblacion);
		// Only "S" and "T" are expanded, to "SR" and "TR"; any other value prints as stored.
		if ("S".equals(tipoContrato))
			tipoContrato = "SR";
		else if ("T".equals(tipoContrato))
			tipoContrato = "TR";
		
		// This appliance line appears only when an appliance was found, with its reference
		// upper-cased, or empty when the reference is null.
		if (Company.isBosa() || Company.isBosaWB()) {
			if (a != null) {
				// a != null does not ensure ot != null. If no work order was found,
				// ot.getCodigoAparato throws here; the else branch prints an empty code instead.
				appendLine(R.string.ticket_info_aparato_bosa, ot.getCodigoAparato(), num2Apa, a.getReferenciaAparato() == null ? "" : a.getReferenciaAparato().toUpperCase() );
			}
		} else {
			appendLine(R.string.ticket_info_aparato, ot != null ? ot.getCodigoAparato() : "", num2Apa, tipoContrato);
		}
		
		
		// The order reference joins ejercicio, negocio and number with slashes, so E, N and 7
		// print as "E/N/7"; it is left out when no order was found.
		if (Company.isAsvall()) {
			appendLine(R.string.ticket_parte, linea.getNumPartePDA());
			
			if (ot != null) {
				appendLine(R.string.ticket_ot, String.format("%s/%s/%s", ot.getEjercicio(), ot.getNegocio(), ot.getNumOT()));
			}
		}
		
		appendLine("_______________________________________________");
		
		if (Company.isBosa() || Company.isBosaWB()) {
			if (ot != null) {
				// Null negocio or number print as empty, and the business code is upper-cased.
				appendLine(R.string.ticket_orden_trabajo, ot.getNegocio() == null ? "" : ot.getNegocio().toUpperCase(), ot.getNumOT() == null ? "" : ot.getNumOT());
			}
		}
		
		// The isBosa/isBosaWB layout prints the operator under the date instead; for isMelco the
		// name column is left blank.
		if (!Company.isBosa() && !Company.isBosaWB()) {
			appendLine(R.string.ticket_info_operario, linea.getCodigoOperario(), isMelco ? "" : u.getName());
		}

		if (Company.isAsvall()) {
			// The second operator is listed only when the code is non-empty and resolves to a
			// user.
			if (!StringUtils.isEmpty(linea.getCodigoOperario2())) {
				User us = DataContext.getUsers().getByUsername(linea.getCodigoOperario2());
				if (us != null) {
					appendLine(R.string.ticket_info_operario, linea.getCodigoOperario2(), us.getName());
				}
			}
			
			// Every TrabajoOperario of this line whose operator code resolves to a user gets its
			// own operator line; a null list adds nothing.
			List<TrabajoOperario> lTO = DataContext.getTrabajosOperario().getByIdLineaOT(linea.getId());
			if ( lTO != null) {
				for (TrabajoOperario to : lTO) {
					User us = DataContext.getUsers().getByUsername(to.getCodigoOperario());
					if (us != null) {
						appendLine(R.string.ticket_info_operario, to.getCodigoOperario(), us.getName());
					}	
				}
			}
		}
		
		if (Company.isAsvall()) {
			
			// The accepted-budget sentence needs both an order and a non-empty budget number;
			// noNull keeps null parts from printing as text.
			if ( ot != null && !StringUtils.isEmpty(ot.getNumeroPresupuesto()) ) {
				appendLine("_______________________________________________");
				String line = String.format("Treballs realitzats segons pressupost acceptat %s/%s/%s", 
						StringUtils.noNull(ot.getNumeroPresupuesto()), 
						StringUtils.noNull(ot.getNegocioPresupuesto()), 
						StringUtils.noNull(ot.getEjercicioPresupuesto()));
				appendMultiLine(line);	
			}
			
		} else {
			// The other companies print the line's resolution text, while isBosa/isBosaWB prints
			// the order's budget number, or empty when there is none.
			if (!Company.isBosa() && !Company.isBosaWB()) {
				appendLine(R.string.ticket_resolucion);
				appendMultiLine(linea.getResolucion());				
			} else {
				appendLine(R.string.ticket_trabajos_presupuesto, ot != null && ot.getNumeroPresupuesto() != null ? ot.getNumeroPresupuesto() : "");
			}
		}
		
		appendLine("_______________________________________________");

		if ((Company.isInyman() || Company.isAutesa()) && ot != null) {
			// The budget is shown as business, number and revision: A, 12 and 1 become
			// "Pressupuesto: A 12.1".
			String s = String.format("Pressupuesto: %s %s.%s", ot.getNegocioPresupuesto(), ot.getNumeroPresupuesto(), ot.getRevisionPresupuesto());
			
			appendMultiLine(s);
			appendLine("_______________________________________________");
		}

		
		// The date label is followed by the start date on its own line, or, for isBosa/isBosaWB,
		// on the same line.
		append(R.string.ticket_fecha);
		
		if (!Company.isBosa() && !Company.isBosaWB()) {
			appendLine();
			appendDate(linea.getFechaInicio());
		} else {
			// The date prints as dd/MM/yyyy, followed on the same line by a delivery-note key that
			// StringUtils derives from the same start date.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			append("  "  + sdf.format(linea.getFechaInicio()) + "     Albarán: " + StringUtils.getKeyFromDate(linea.getFechaInicio()));
			appendLine();
			if (u != null) {
				// This is the only operator line in the isBosa/isBosaWB layout, and it prints only
				// when the user was found.
				appendLine(R.string.ticket_info_operario, linea.getCodigoOperario(), u.getName());
			}
		}
		
		
		// Start and end hours print when there is no config or it enables hours; the isAsvall and
		// isBosa/isBosaWB layouts never print them.
		if ( (config == null || config.isMostrarHorasTicket()) && !Company.isAsvall() && !Company.isBosa() && !Company.isBosaWB()) {
			append(R.string.ticket_hora_inicio);
			appendHour(linea.getFechaInicio());
			append(" ");
			append(R.string.ticket_hora_fin);
			appendHour(linea.getFechaFin());
			appendLine();
		}
		
		if ( !Company.isAsvall() && !Company.isBosa() && !Company.isBosaWB()) {
			// Materials already attached to the line are used first; otherwise they are fetched by
			// line id.
			List<Material> materiales = linea.getMateriales();
			if (materiales == null) {
				materiales = DataContext.getMateriales().getByIdLineaOT(linea.getId());
			}
			// An empty list prints nothing, not even the materials header.
			if (materiales.size() > 0) {
				appendLine(R.string.ticket_materiales);
				for (Material material : materiales) {
					appendLine(R.string.ticket_info_material, formatNumber(material.getQty()), material.getDescripcionArticulo());
				}
			}			
		}

		
		if (!Company.isBosa() && !Company.isBosaWB()) {
			appendLine("_______________________________________________");
		}
		
		
		if (Company.isAsvall()) { 
			// Observations are formatted into the label on a single line here, while
			// isBosa/isBosaWB prints them on their own line at the end.
			appendLine("Observaciones: %s", linea.getObservaciones());
			appendLine("_______________________________________________");
		}
		
		FirmaExterna firma = null;
		// An external signature is used only when the line references one with a positive id; its
		// floor and signer then replace the line's own values.
		if ( linea.getFirmaExterna() != null && linea.getFirmaExterna().getId() > 0 ) {
			firma = DataContext.getFirmasExternas().getById(linea.getFirmaExterna().getId());
		}
		
		if (!Company.isBosa() && !Company.isBosaWB()) {
			append(R.string.ticket_piso);
			appendLine(firma == null ? linea.getPisoFirmante() : firma.getPisoFirmante());			
		}
		
		if (!Company.isBosa() && !Company.isBosaWB()) {
			// An incidence of 1 prints the absent notice; for isMelco, 6 prints the no-signature
			// notice; any other value prints the signer.
			if (linea.getIncidenciaFirma() == 1) {
				appendLine(R.string.ticket_ausente);
				appendLine("_______________________________________________");
				appendLine();
			} else {
				if (Company.isMelco() && linea.getIncidenciaFirma() == 6) {
					appendLine(R.string.ticket_sin_firma);
					appendLine("_______________________________________________");
					appendLine();
				} else {
					appendLine(R.string.ticket_firmante, firma == null ? linea.getFirmante() : firma.getFirmante());	
				}
				
			}			
		}
		
		
		// As with the budget block above, the work-order tasks print only when ot was found.
		if ((Company.isInyman() || Company.isAutesa()) && ot != null) {
			appendLine("Trabajos Ot:");
			appendLine();
			
			for (LineaTrabajoOT ltot : ot.getTrabajos()) {
				appendMultiLine(ltot.getDescripcion());	
			}
			
			appendLine();
			appendLine("_______________________________________________");
		}
		
		
		// Signature images print only when a config exists and enables them.
		if (config != null && config.isMostrarFirmasTicket()) {
			
			appendLine();
			String ruta = "/mnt/sdcard/" + Company.getRootPath() + "/ots/O" + linea.getCodigoOperario();
			String fichero = linea.getId() + ".png";
			String text;
			
			// The client-signature caption is a fixed label, except for isBosa/isBosaWB, which
			// print the signer's name, taken from the external signature when there is one.
			if (!Company.isBosa() && !Company.isBosaWB()) {
				text = "Firma Cliente:";
			} else {
				text = "Firmante: " + (firma == null ? linea.getFirmante() : firma.getFirmante());
			}
			
			// In the isBosa/isBosaWB layout, the operator and optional second-operator images come
			// before the client image; the second operator is looked up without an empty-code
			// check, so an unknown code simply skips that block.
			if (Company.isBosa() || Company.isBosaWB()) {
				printImage("Firma Operario:", ruta + "_OP1_" + fichero, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
				appendLine("_______________________________________________");

				User us = DataContext.getUsers().getByUsername(linea.getCodigoOperario2());
				if (us != null) {
					appendLine("Segundo Operario : %s     %s", linea.getCodigoOperario2(), us.getName());
					printImage("Firma Segundo Operario:", ruta + "_OP2_" + fichero, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
					appendLine("_______________________________________________");
				}
				
				appendLine("Piso: %s", firma == null ? linea.getPisoFirmante() : firma.getPisoFirmante());
			}
			
			if (firma != null) {
				// External signatures sit under <root>/firmas/F<operator>_<firmaId>.png, like the
				// work-order path.
				String rutaFirma = "/mnt/sdcard/" + Company.getRootPath() + "/firmas/F" + firma.getCodigoOperario();
				printImage(text, rutaFirma + "_" + firma.getId() + ".png", config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
			} else {
				printImage(text, ruta + "_" + fichero, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
			}	

			// The other companies print the operator image after the client image; the isAsvall
			// layout has no operator image.
			if (!Company.isAsvall() && !Company.isBosa() && !Company.isBosaWB()) {
				printImage("Firma Operario:", ruta + "_OP1_" + fichero, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
			}
		}
		
		// The isBosa/isBosaWB layout ends with the observations and a note that this is a copy of
		// the delivered work order.
		if (Company.isBosa() || Company.isBosaWB()) {
			appendLine("_______________________________________________");
			appendLine("Observaciones:");
			appendLine(linea.getObservaciones());
			appendLine();
			appendLine();
			appendLine("Copia impresión digital del parte original entregado al cliente:");
		}
		
		appendLine();
		appendLine();

		// An isAsvall line with a part number ends with a QR code of "<year>/<part>"; Date.getYear
		// counts years from 1900, so adding 1900 gives the full year.
		if (!StringUtils.isEmpty(linea.getNumPartePDA()) && Company.isAsvall() ) {
			
			String s = String.format("%d/%s", linea.getFechaInicio().getYear() + 1900, linea.getNumPartePDA()); 
			printQR(s);
		}
	}
	
	/**
	 * Follows the same section order as printTicket, but uses the generic helpers, prints images
	 * through printAble and can throw only IOException. It has no isBosa/isBosaWB layout and no
	 * isMelco no-signature case.
	 */
	@Override
	protected void printGenericTicket() throws IOException {
		
		if ( this.linea == null ) {
			this.linea = DataContext.getOrdenesTrabajo().getLineaById(this.id);
		}
		
		OrdenTrabajo ot = DataContext.getOrdenesTrabajo().getByIdOrdenTrabajo(this.linea.getIdOT());
		
		if ( Company.isVertitec() || Company.isBidea() ) {
			printGenericTicketVertitec(ot);
			return;
		}
		
		boolean isSamar = Company.isSamar();
		
		Aparato a = DataContext.getAparatos().getByCodigoAparato(ot != null ? ot.getCodigoAparato() : "");
		User u = DataContext.getUsers().getByUsername(linea.getCodigoOperario());

		genericAppendLine(R.string.ticket_aparato);
		String nombre = a != null ? a.getNombreAparato() : "";
		String domicilio = a != null ? a.getDomicilioAparato() : "";
		// Only the town is printed here, without the postal code that printTicket prepends.
		String poblacion = a != null ? a.getPoblacionAparato() : "";
		
		String tipoContrato = a != null ? a.getTipoContrato() : "N";
		String num2Apa = a != null ? a.getNumRAE() : "";
		boolean isMelco = Company.isMelco();
		
		if (!isSamar) genericAppendLine(nombre);
		genericAppendLine(domicilio);
		genericAppendLine(poblacion);
		if ("S".equals(tipoContrato))
			tipoContrato = "SR";
		else if ("T".equals(tipoContrato))
			tipoContrato = "TR";
		
		// The generic path has no Bosa layout; with no work order the appliance code prints empty.
		genericAppendLine(R.string.ticket_info_aparato, ot != null ? ot.getCodigoAparato() : "", num2Apa, tipoContrato);
		
		if (Company.isAsvall()) {
			genericAppendLine(R.string.ticket_parte, linea.getNumPartePDA());
			
			if (ot != null) {
				genericAppendLine(R.string.ticket_ot, String.format("%s/%s/%s", ot.getEjercicio(), ot.getNegocio(), ot.getNumOT()));
			}
		}
		
		genericAppendLine("_______________________________________________");
		// Every company gets this operator line here; isMelco still leaves the name blank.
		genericAppendLine(R.string.ticket_info_operario, linea.getCodigoOperario(), isMelco ? "" : u.getName());

		if (Company.isAsvall()) {
			if (!StringUtils.isEmpty(linea.getCodigoOperario2())) {
				User us = DataContext.getUsers().getByUsername(linea.getCodigoOperario2());
				if (us != null) {
					genericAppendLine(R.string.ticket_info_operario, linea.getCodigoOperario2(), us.getName());
				}
			}
			
			List<TrabajoOperario> lTO = DataContext.getTrabajosOperario().getByIdLineaOT(linea.getId());
			if ( lTO != null) {
				for (TrabajoOperario to : lTO) {
					User us = DataContext.getUsers().getByUsername(to.getCodigoOperario());
					if (us != null) {
						genericAppendLine(R.string.ticket_info_operario, to.getCodigoOperario(), us.getName());
					}	
				}
			}
		}
			
		genericAppendLine("_______________________________________________");
		
		if (Company.isAsvall()) {
			if ( ot != null && !StringUtils.isEmpty(ot.getNumeroPresupuesto()) ) {
				// As in printTicket, this prints only when a budget number is present, and null
				// parts print as empty text.
				String line = String.format("Treballs realitzats segons pressupost acceptat %s/%s/%s", 
						StringUtils.noNull(ot.getNumeroPresupuesto()), StringUtils.noNull(ot.getNegocioPresupuesto()), StringUtils.noNull(ot.getEjercicioPresupuesto()));
				genericAppendMultiLine(line);	
			}
			
		} else {
			// Non-isAsvall companies always print the resolution in this version.
			genericAppendLine(R.string.ticket_resolucion);
			genericAppendMultiLine(linea.getResolucion());
		}
		
		genericAppendLine("_______________________________________________");

		if ((Company.isInyman() || Company.isAutesa()) && ot != null) {
			String s = String.format("Pressupuesto: %s %s.%s", ot.getNegocioPresupuesto(), ot.getNumeroPresupuesto(), ot.getRevisionPresupuesto());
			
			genericAppendMultiLine(s);
			genericAppendLine("_______________________________________________");
		}

		// Label and date share one line here.
		genericAppend(R.string.ticket_fecha);
		genericAppendDate(linea.getFechaInicio());
		genericAppendLine();
		
		// Hours print when there is no config or it enables hours; only isAsvall skips them.
		if ( (config == null || config.isMostrarHorasTicket()) && !Company.isAsvall() ) {
			genericAppend(R.string.ticket_hora_inicio);
			genericAppendHour(linea.getFechaInicio());
			genericAppend(" ");
			genericAppend(R.string.ticket_hora_fin);
			genericAppendHour(linea.getFechaFin());
			genericAppendLine();
		}
		
		if ( !Company.isAsvall() ) {
			List<Material> materiales = linea.getMateriales();
			if (materiales == null) {
				materiales = DataContext.getMateriales().getByIdLineaOT(linea.getId());
			}
			// As in printTicket, an empty materials list prints no header.
			if (materiales.size() > 0) {
				genericAppendLine(R.string.ticket_materiales);
				for (Material material : materiales) {
					genericAppendLine(R.string.ticket_info_material, formatNumber(material.getQty()), material.getDescripcionArticulo());
				}
			}					
		}	

		genericAppendLine("_______________________________________________");
		
		FirmaExterna firma = null;
		if ( linea.getFirmaExterna() != null && linea.getFirmaExterna().getId() > 0 ) {
			firma = DataContext.getFirmasExternas().getById(linea.getFirmaExterna().getId());
		}
		
		genericAppend(R.string.ticket_piso);
		genericAppendLine(firma == null ? linea.getPisoFirmante() : firma.getPisoFirmante());
		
		// Only an incidence of 1 is treated specially; every other value prints the signer.
		if (linea.getIncidenciaFirma() == 1) {
			genericAppendLine(R.string.ticket_ausente);
		} else {
			genericAppendLine(R.string.ticket_firmante, firma == null ? linea.getFirmante() : firma.getFirmante());
		}
		
		// This separator and blank line follow the signer or absent line for every company.
		genericAppendLine("_______________________________________________");
		
		genericAppendLine();
		
		
		if ((Company.isInyman() || Company.isAutesa()) && ot != null) {
			genericAppendLine("Trabajos Ot:");
			genericAppendLine();
			
			for (LineaTrabajoOT ltot : ot.getTrabajos()) {
				genericAppendMultiLine(ltot.getDescripcion());	
			}
			
			genericAppendLine();
			genericAppendLine("_______________________________________________");
		}
		
		// Same image paths and order as printTicket, without the isBosa/isBosaWB images, passing
		// null as printAble's third argument.
		if (config != null && config.isMostrarFirmasTicket()) {
			
			genericAppendLine();
			String ruta = "/mnt/sdcard/" + Company.getRootPath() + "/ots/O" + linea.getCodigoOperario();
			String fichero = linea.getId() + ".png";
			String text = "Firma Cliente:";
			
			if (firma != null) {
				String rutaFirma = "/mnt/sdcard/" + Company.getRootPath() + "/firmas/F" + firma.getCodigoOperario();
				printAble(text, rutaFirma + "_" + firma.getId() + ".png", null);
			} else {
				printAble(text, ruta + "_" + fichero, null);
			}	

			if (!Company.isAsvall()) {				
				printAble("Firma Operario:", ruta + "_OP1_" + fichero, null);
			}
		}
		
	}
	
	/**
	 * Uses the order's own name, address and town instead of the appliance lookup; ot is the order
	 * found by printTicket.
	 */
	protected void printTicketVertitec(OrdenTrabajo ot) throws ConnectionException, IOException {
		
		User u = DataContext.getUsers().getByUsername(linea.getCodigoOperario());
		
		appendLine("Nº OT: %s", ot.getNumOT());
		appendLine("Nº PRESUPUESTO: %s", StringUtils.noNull(ot.getNumeroPresupuesto()));
		appendLine(ot.getNombreAparato());
		appendLine(ot.getDomicilioAparato());
		appendLine(ot.getPoblacionAparato());
		appendLine("_______________________________________________");
		// The model is taken from the order's info text through StringUtils.getServicio, using the
		// "Modelo:" key and a newline.
		appendLine("MODELO: %s", StringUtils.getServicio(ot.getInfo(), "Modelo:", true, "\n"));

		// The finish-test checklist is listed only when tipo is 1, with each item shown as SÍ or
		// NO from isVerificado.
		if (this.tipo == 1) {
			List<ChecklistOT> lcklTot = DataContext.getChecklistOT().getByIdOT(ot.getIdOT());
			if (lcklTot != null) {
				appendLine("PRUEBAS FINALIZACIÓN:");
				for (ChecklistOT o : lcklTot) {
					appendLine("- %s: %s", o.getDescripcion(), (o.isVerificado() ? "SÍ" : "NO"));
				}
			}
		}
		
		appendLine("_______________________________________________");
		
		appendLine("OPERARIO: %s", u.getName());
		append("FECHA: ");
		appendDate(linea.getFechaInicio());
		appendLine();
 
		appendLine("TRABAJOS REALIZADOS");
		// tipo 0 prints the delivery text, and any other value prints the installation text.
		appendLine(tipo == 0 ? "ENTREGA DE MATERIALES" : "INSTALACIÓN Y PUESTA EN MARCHA");
		appendLine("Nº SERIE MÁQUINA: %s", ot.getNum2Apa());
		appendLine("OBSERVACIONES: %s", linea.getObservaciones());
		appendLine("_______________________________________________");
		// The signer comes from the line itself; external signatures are not consulted in this
		// layout.
		if (linea.getIncidenciaFirma() == 1) {
			appendLine("FIRMANTE: Ausente");
		} else {
			appendLine("FIRMANTE: %s", linea.getFirmante());
		}
		appendLine("DNI: %s", StringUtils.noNull(linea.getDni()));
		
		// Same image naming as the main layout: the client image is O<operator>_<line>.png and the
		// operator image adds _OP1_.
		String ruta = "/mnt/sdcard/" + Company.getRootPath() + "/ots/O" + linea.getCodigoOperario();
		String fichero = linea.getId() + ".png";
		String text = "FIRMA CLIENTE:";
		
		// Without a config the signature images are left out. With one, the Vertitec layout always
		// prints both signature images, whatever isMostrarFirmasTicket says.
		if (config != null) printImage(text, ruta + "_" + fichero, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
		// The operator name prints again between the two images, so it appears both before the
		// date and before the operator signature.
		appendLine("OPERARIO: %s", u.getName());
		if (config != null) printImage("FIRMA OPERARIO:", ruta + "_OP1_" + fichero, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
		

	}
	
	/**
	 * Same content as printTicketVertitec, written through the generic helpers.
	 */
	protected void printGenericTicketVertitec(OrdenTrabajo ot) throws IOException {
		
		User u = DataContext.getUsers().getByUsername(linea.getCodigoOperario());
		
		genericAppendLine("Nº OT: %s", ot.getNumOT());
		genericAppendLine("Nº PRESUPUESTO: %s", StringUtils.noNull(ot.getNumeroPresupuesto()));
		genericAppendLine(ot.getNombreAparato());
		genericAppendLine(ot.getDomicilioAparato());
		genericAppendLine(ot.getPoblacionAparato());
		genericAppendLine("_______________________________________________");
		genericAppendLine("MODELO: %s", StringUtils.getServicio(ot.getInfo(), "Modelo:", true, "\n"));
		
		if (this.tipo == 1) {
			List<ChecklistOT> lcklTot = DataContext.getChecklistOT().getByIdOT(ot.getIdOT());
			if (lcklTot != null) {
				genericAppendLine("PRUEBAS FINALIZACIÓN:");
				for (ChecklistOT o : lcklTot) {
					genericAppendLine("- %s: %s", o.getDescripcion(), (o.isVerificado() ? "SÍ" : "NO"));
				}
			}
		}
		
		genericAppendLine("_______________________________________________");
		
		genericAppendLine("OPERARIO: %s", u.getName());
		genericAppend("FECHA: ");
		genericAppendDate(linea.getFechaInicio());
		genericAppendLine();

		genericAppendLine("TRABAJOS REALIZADOS");
		genericAppendLine(tipo == 0 ? "ENTREGA DE MATERIALES" : "INSTALACIÓN Y PUESTA EN MARCHA");
		genericAppendLine("Nº SERIE MÁQUINA: %s", ot.getNum2Apa());
		genericAppendLine("OBSERVACIONES: %s", linea.getObservaciones());
		genericAppendLine("_______________________________________________");
		if (linea.getIncidenciaFirma() == 1) {
			genericAppendLine("FIRMANTE: Ausente");
		} else {
			genericAppendLine("FIRMANTE: %s", linea.getFirmante());
		}
		genericAppendLine("DNI: %s", StringUtils.noNull(linea.getDni()));
		
		String ruta = "/mnt/sdcard/" + Company.getRootPath() + "/ots/O" + linea.getCodigoOperario();
		String fichero = linea.getId() + ".png";
		String text = "FIRMA CLIENTE:";
		
		// printAble runs here whether or not a config exists, unlike the config-guarded images in
		// printTicketVertitec.
		printAble(text, ruta + "_" + fichero, null);
		genericAppendLine("OPERARIO: %s", u.getName());
		printAble("FIRMA OPERARIO:", ruta + "_OP1_" + fichero, null);

	}
	
	
}
