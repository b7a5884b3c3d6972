/*
 * Builds the printed ticket for one GrupoEngrase. It loads the group, its lines, each line's
 * Engrase and Aparato, the checklists, materials, external signature and invoice from DataContext,
 * then writes them out as text lines and signature images. printTicket writes through the append,
 * appendLine and printImage helpers, and printGenericTicket writes through the genericAppend and
 * printAble helpers. Both branch on Company flags to pick which blocks appear and in what order,
 * and each hands the whole job to its own detailed variant when Company.isVertitec holds. The
 * group is loaded lazily from id by whichever method runs first and is then shared through the
 * grupo field, which afterPrint also reads.
 */
package com.dorderel.printing;

import android.app.Activity;
import android.os.AsyncTask;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Checklist;
import com.dorderel.models.Engrase;
import com.dorderel.models.Factura;
import com.dorderel.models.FirmaExterna;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.Material;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.dorderel.utils.StringUtils;
import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PrintTicketEngrase extends PrintTicket {

	/**
	 * Database id of the group; it is read only while grupo is still null, so it matters only for
	 * the id constructor.
	 */
	private int id;
	/**
	 * Group being printed, cached once loaded. getTituloTicket, printTicket, printGenericTicket
	 * and afterPrint all read it, and the first three fill it on demand.
	 */
	private GrupoEngrase grupo;
	
    /**
     * Defers the database load: grupo stays null until a title or print method first needs it, so
     * constructing the object does no DataContext access.
     */
    public PrintTicketEngrase(Activity activity, int id) {
    	super(activity);
    	this.id = id;
    	this.grupo = null;
    }    
    /**
     * Uses the given group directly; id keeps its default of 0, which is harmless because every
     * lazy load checks grupo for null first.
     */
    public PrintTicketEngrase(Activity activity, GrupoEngrase grupo) {
    	super(activity);
    	this.grupo = grupo;
    }    
    
    @Override
    protected String getTituloTicket() {
    	// Only the Company.isAsvall case can change the title; every other company gets the base
    	// class title unchanged.
    	if(!Company.isAsvall()) return super.getTituloTicket();
    	// The title may be requested before any print method, so it performs the same lazy load of
    	// grupo that the print methods do.
    	if (grupo == null) grupo = DataContext.getGrupoEngrases().getById(id);
    	List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
    	// A group with no lines has no device to inspect, so the base title is used instead of
    	// calling get(0) on an empty list.
    	if(lineas.isEmpty()) return super.getTituloTicket();
    	LineaEngrase linea = lineas.get(0);
    	// The Engrase on the line is re-read by id to get the full record, whose device code then
    	// finds the Aparato. Only the first line's device decides the title.
    	Engrase engrase  = DataContext.getEngrases().getById(linea.getEngrase().getId());
    	Aparato aparato  = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
    	// The combined header is used only when an Aparato was found and its getCodigoDel equals
    	// "2"; a missing Aparato falls back to the base title.
    	if(aparato != null && StringUtils.isEquals(aparato.getCodigoDel(),"2")) {
    		return "EMPRESA UNO / EMPRESA DOS";
    	} else {
    		return super.getTituloTicket();
    	}
    }

    /* Sacamos el ticket mediante la impresora por el SDK de Zebra */
    @Override
    protected void printTicket() throws ConnectionException, IOException {
    	// Same lazy load as in getTituloTicket. The id constructor depends on this before the
    	// group's lines and operator can be read.
    	if (grupo == null) grupo = DataContext.getGrupoEngrases().getById(id);
        // User record of the group's main operator, whose name goes into the operator line later.
        User u = DataContext.getUsers().getByUsername(grupo.getCodigoOperario());
    	List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);  
    	// The detailed layout builds the whole ticket itself, so returning here skips every block
    	// below.
    	if(Company.isVertitec()) {
    		printTicketVeritec(lineas, u);
    		return;
    	}
        // Localised month names. e.getMes() is taken as 1-based, so month 3 reads index 2, the
        // third entry.
        String[] listaMeses = getResources().getStringArray(R.array.meses_array);
    	String mes = null;
    	int anyo = 0;
    	Engrase e;
    	Aparato a;
    	// Company checks are read once into locals. bosa is true for either of its two Company
    	// variants and switches the layout to a single device header with a footer block.
    	boolean melco = Company.isMelco(), vertitec = Company.isVertitec(), samar = Company.isSamar();
    	boolean primerApar = true, bosa = Company.isBosa() || Company.isBosaWB();
    	String referenciaAparato, contratoAparato, tipoAparato = "";
    	// External signature record, if any line has one. When set, it replaces the group's own
    	// signer name, floor and client signature image.
    	FirmaExterna firma = null;
    	if(samar) {
    		appendLine("MANTENIMIENTO PREVENTIVO");  // Cabecera
    	}
        // recorremos las líneas del parte de engrases
        for (LineaEngrase linea : lineas) {
        	// Reloads the line's Engrase by id to get all its fields, then looks up the Aparato by
        	// that Engrase's device code; the lookup may return null.
        	e= DataContext.getEngrases().getById(linea.getEngrase().getId());
        	a = DataContext.getAparatos().getByCodigoAparato(e.getCodigoAparato());
        	linea.setEngrase(e);	// sustituimos el engrase de la línea por un engrase con más datos
        	if(!bosa) appendLine(R.string.ticket_aparato);

        	// Every device field prefers the Aparato record and falls back to the Engrase's own
        	// copy when no Aparato matched.
        	String nombre = a != null ? a.getNombreAparato() : e.getNombreAparato();
        	String domicilio = a != null ? a.getDomicilioAparato() : e.getDomicilioAparato();
        	String poblacion = a != null ? a.getPoblacionAparato() : e.getPoblacionAparato();
        	String cp = a != null ? a.getCodigoPostalAparato() : e.getCodigoPostalAparato();
        	// With no Aparato, the contract type prints as "N" and the reference and RAE as empty
        	// strings.
        	contratoAparato = a != null ? a.getTipoContrato() : "N";
        	referenciaAparato = a != null ? a.getReferenciaAparato() : "";
        	String rae = a != null ? a.getNumRAE() : "";
        	// tipoAparato is set only under bosa and only when an Aparato exists. It keeps the
        	// value of the last such line, which the checklist heading after the loop uses.
        	if(bosa && a != null) tipoAparato = a.getTipoAparato2() != null ? a.getTipoAparato2() : "";
        	if(vertitec || Company.isOnLevel()) appendLine(e.getCodigoAparato());
        	if (!samar && !bosa) appendLine(nombre);
        	if(!bosa) appendLine(domicilio);
        	// Under bosa the device block, including postcode and town on one line, prints only
        	// for the first line. primerApar then stays false for the remaining lines.
        	if(bosa && primerApar) {
        		appendLine(R.string.ticket_aparato);
        		appendLine(nombre);
            	appendLine(domicilio);
            	appendLine(cp + " " + poblacion);
            	primerApar = false;
        	}
        	if(!bosa) appendLine(poblacion);
        	// Exactly one device-info line is chosen here: samar prints RAE and reference, bosa
        	// adds the device code, melco and Inyman omit the contract, and all others include it.
        	if(!vertitec && !Company.isOnLevel()) {
	        	if(samar) {
	        		appendLine("R.A.E.: %s   Ref.: %s",rae,referenciaAparato);        		
	        	} else {
	        		if(bosa) {
	        			// append leaves the line open, so the following appendLine() ends it.
	        			append("Cod: %s  R.A.E.: %s   Ref.: %s", e.getCodigoAparato(), rae, referenciaAparato);
	        			appendLine();
	        		} else {
	        			if (melco || Company.isInyman()) {
	            			appendLine(R.string.ticket_info_aparato_sin_contrato, 
	        					e.getCodigoAparato(), rae);
	        			} else {
	        				appendLine(R.string.ticket_info_aparato, 
	        					e.getCodigoAparato(), rae, contratoAparato);
	        			}
	        		}
	        	}
        	}
            // The part number prints only for Company.isRuiz and only when the line carries a
            // non-empty value.
            if(Company.isRuiz() && !StringUtils.isEmpty(linea.getNumParteDorderel()))
    			appendLine("PARTE Nº: %s", linea.getNumParteDorderel());
        	// Month and year come from the first line only; later lines never change them. For
        	// example, getMes() 5 and year 2023 from line one are used for the whole ticket.
        	if (mes == null) {
        		mes = listaMeses[e.getMes()-1];
        		anyo = e.getEjercicio();
        	}

        	// revisamos checklist 
        	if(( !bosa || Company.isBosaWB() ) && ((config != null && config.isMostrarChecklistTicket()) || Company.isBosaWB()) ) {
	           	// first makes the heading print once, just before the first checked item, so lines
	           	// with no checked items print nothing.
	           	boolean first = true;
	           	for (Checklist check : DataContext.getChecklist().getByIdLineaEngrase(linea.getId())) {
		           	if(check.isChecked()) {
			           	if(first) {
			           		appendLine("Puntos de revisión: ");
			           		if(vertitec || Company.isOnLevel()) appendLine("_______________________________________________");
			           		first = false;
			           	}
			           	appendLine(" - %s",check.getDescripcion());
		           	}
	           	}
	           	// A blank separator follows only if at least one item was printed.
	           	if(!first) appendLine();
        	}
        	// Only the first line with an external signature id above 0 is used; the full
        	// FirmaExterna is then loaded once and later lines are ignored.
        	if (firma == null && linea.getFirmaExterna() != null && linea.getFirmaExterna().getId()>0) {
        		firma = DataContext.getFirmasExternas().getById(linea.getFirmaExterna().getId());
        	}
        }
        
        // Footer for bosa: part number and date, start and end times, the operators, the checklist
        // for the first line, and the signatures of the signer and both operators.
        if(bosa) {
        	appendLine("_______________________________________________");
            append("Num. Parte: ");
            append(grupo.getNumPartePDAGrupo());
            append("  ");
	    	append(R.string.ticket_fecha);  appendDate(grupo.getFechaEntrada()); 
	    	appendLine();
            append(R.string.ticket_hora_inicio); appendHour(grupo.getFechaEntrada());
            append("  ");
            append(R.string.ticket_hora_fin); 	 appendHour(grupo.getFechaSalida());
            appendLine();
        	// The second operator line is written only when a User exists for getCodigoOperario2;
        	// the same u2 later gates the second operator signature.
        	appendLine(R.string.ticket_info_operario, grupo.getCodigoOperario(), u.getName());
        	User u2 = DataContext.getUsers().getByUsername(grupo.getCodigoOperario2());
        	if(u2 != null) appendLine(R.string.ticket_info_operario2, grupo.getCodigoOperario2(), u2.getName()); 

			if (config!=null && config.isMostrarChecklistTicket()) {
				// Under bosa the checklist shown is that of the first line only, and it is shown
				// only when the config flag is set. lines.get(0) is reached after the loop above
				// has run over the lines.
				List<Checklist> listado =DataContext.getChecklist().getByIdLineaEngrase(lineas.get(0).getId());
				appendLine("_______________________________________________");
				appendLine("Revisión " + mes + "/" + anyo);
				// tipoAparato is the value kept from the device loop, or "" if no line had an
				// Aparato.
				appendLine("realizada acorde al plan de mantenimiento  de " + tipoAparato);				
	           	boolean first = true;
	           	for (Checklist check : listado) {
		           	if(check.isChecked()) {
			           	if(first) {
			           		appendLine("Puntos de revisión: ");
			           		first = false;
			           	}
			           	appendLine(" - %s",check.getDescripcion());
		           	}
	           	}
			}        	
            // Signature images are named from the operator code and group id. For operator 7 and
            // group 42 the operator file is .../engrases/E7_OP1_42.png and the client file is
            // .../engrases/E7_42.png.
            String path = "/mnt/sdcard/" + Company.getRootPath() + "/engrases/E" + grupo.getCodigoOperario();
            String nombreFichero = grupo.getId() + ".png";
            // The signature images take their size from config, so they are skipped when no
            // configuration is loaded.
            if (config != null) printImage("Firma Operario:", path +"_OP1_" + nombreFichero, 
            		config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
            appendLine("_______________________________________________");
			// The floor and signer come from the external signature when one was found, otherwise
			// from the group itself.
			append(R.string.ticket_piso); appendLine(firma == null ? grupo.getPisoFirmante() : firma.getPisoFirmante());
			// incidenciaFirma 1 replaces the signer name with the ticket_ausente text.
			if (grupo.getIncidenciaFirma() == 1) {
				appendLine(R.string.ticket_ausente);
			} else {
				appendLine(R.string.ticket_firmante, firma == null ? grupo.getFirmante() : firma.getFirmante());
			}
			// The client signature prints with no caption, just under the signer line.
			if (config != null) printImage(null, path + "_" + nombreFichero, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
        	if(u2 != null && config != null) {
        		printImage("Firma Operario2:", path + "_OP2_" + nombreFichero, 
        				config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());                    	
        	}
        }
		// The month/year line is left out under samar and bosa.
		if (!samar && !bosa) {
	    	appendLine("________________________________");
			appendLine(R.string.ticket_engrase, mes, anyo);
		}
		// Operator, date and hours block for every layout except bosa.
		if (!bosa) {
	    	appendLine("________________________________");
	    	if(Company.isInyman()) {
		    	appendLine(R.string.ticket_info_operario_sin_nombre, grupo.getCodigoOperario());
	    	} else {
		    	// melco passes an empty string in place of the operator's name.
		    	appendLine(R.string.ticket_info_operario, grupo.getCodigoOperario(), melco?"":u.getName());
	    	}
			// Company.isAsvall also lists, per line, the second operator and every operator of the
			// line's TrabajoOperario records. Only codes that resolve to a User print, so the same
			// person can appear more than once.
			if(Company.isAsvall()) {
				for (LineaEngrase linea : lineas) {
					if(!StringUtils.isEmpty(linea.getCodigoOperario2())) {
						User usr = DataContext.getUsers().getByUsername(linea.getCodigoOperario2());
						if(usr != null) appendLine(R.string.ticket_info_operario, linea.getCodigoOperario2(), usr.getName());
					}
					List<TrabajoOperario> lista = DataContext.getTrabajosOperario().getByIdLineaOT(linea.getId());
					if(lista!=null) {
						for(TrabajoOperario in: lista) {
							User usr = DataContext.getUsers().getByUsername(in.getCodigoOperario());
							if(usr != null) appendLine(R.string.ticket_info_operario, in.getCodigoOperario(), usr.getName());
						}
					}
				}						
			}
	    	appendLine("________________________________");
	    	append(R.string.ticket_fecha);  appendDate(grupo.getFechaEntrada()); appendLine();
	    	// Hours print when no config is loaded or when the config enables them.
	    	if (config == null || config.isMostrarHorasTicket()) {
		    	append(R.string.ticket_hora_inicio); appendHour(grupo.getFechaEntrada());
	    		append(" ");
	    		append(R.string.ticket_hora_fin); 	 appendHour(grupo.getFechaSalida());
	    		appendLine();
	    	}
		}
		if(!bosa) {
			// The floor line is left out for vertitec and OnLevel.
			if(!vertitec && !Company.isOnLevel()) {
				append(R.string.ticket_piso); appendLine(firma == null ? grupo.getPisoFirmante() : firma.getPisoFirmante());
			}
			if (grupo.getIncidenciaFirma() == 1) {
				appendLine(R.string.ticket_ausente);
			} else if(melco && grupo.getIncidenciaFirma() == 6){
				appendLine(R.string.ticket_sin_firma);
			} else {
				appendLine(R.string.ticket_firmante, firma == null ? grupo.getFirmante() : firma.getFirmante());
				if(vertitec && !StringUtils.isEmpty(grupo.getDni()))
					appendLine("DNI: " + grupo.getDni());
			}
		}
		// observaciones
		boolean hayMateriales = false;
		// This loop prints observations except under bosa, and it also loads each line's materials
		// into the line when they are missing. The materials block below relies on those lists
		// having been loaded here.
		for (LineaEngrase linea : lineas) {
			if (linea.getObservaciones() != null) {
				if(!bosa) {
					appendLine(R.string.ticket_observaciones, linea.getEngrase().getCodigoAparato());
					appendLine(linea.getObservaciones());
					appendLine("________________________________");
				}
			}
			if (linea.getMateriales() == null)
				linea.setMateriales(DataContext.getMateriales().getByIdLineaEngrase(linea.getId()));
			// hayMateriales becomes true as soon as any line has a non-empty list and then stays
			// true.
			hayMateriales = hayMateriales ||
					(linea.getMateriales() != null && !linea.getMateriales().isEmpty());
		}
		if(!bosa) appendLine();
		// materiales
		if (hayMateriales) {
			appendLine(R.string.ticket_materiales);
			if(!bosa) appendLine("________________________________");
			for (LineaEngrase linea : lineas) {
				for(Material m : linea.getMateriales()) {
					// Quantities go through formatNumber; only vertitec adds the unit price to
					// each material line.
					String qty = formatNumber(m.getQty()); 
					if(vertitec) {
						appendLine(R.string.ticket_info_material_precio, qty, m.getDescripcionArticulo(), m.getPrecio());
					} else {
						appendLine(R.string.ticket_info_material, qty, m.getDescripcionArticulo());
					}
				}
			}
		}
		// facturación
		if(vertitec || Company.isBidea() || Company.isOnLevel()) {
			String simbolo = "€";
			// The symbol "€" is swapped for the text "eur" when Company.isVertitec holds.
			if(Company.isVertitec()) simbolo = "eur";
			Factura factura = DataContext.getFacturas().getByIdGrupoEngrase(grupo.getId());
			// No invoice, or one whose total is exactly 0, prints no billing lines at all.
			if(factura != null && factura.getImporteTotal() != 0d) {
				if(hayMateriales)
					appendLine("_______________________________________________");
				if(factura.isFacturarMto())
					appendLine("Imp. Mto.:        %8.2f " + simbolo, factura.getImporteMto());
				// OnLevel never prints the materials amount, even when the invoice bills
				// materials.
				if(!Company.isOnLevel() && factura.isFacturarMaterial() && factura.getTotalMateriales() != 0) {
					appendLine("Materiales:       %8.2f " + simbolo, factura.getTotalMateriales());
				}
				// Labour is the stored amount for vertitec; otherwise it is worked out by
				// StringUtils.procesaFacturaBidea with the group's start and end dates and mode 1.
				if(factura.isFacturarHoras() && factura.getImporteManoObra() != 0d)
					appendLine("Mano de Obra:     %8.2f " + simbolo, vertitec ? factura.getImporteManoObra() :
								StringUtils.procesaFacturaBidea(factura, grupo.getFechaInicio(), grupo.getFechaFin(), 1));

				if(factura.isFacturarDesplazamiento() && factura.getPrecioDesplazamiento() != 0d  && !vertitec )
					appendLine("Desplazamiento:   %8.2f " + simbolo, factura.getImporteDesplazamiento());

				if (factura.getImpCon1()!=0 && !StringUtils.isEmpty(factura.getDesCon1())) 
					appendLine("%s:   %8.2f " + simbolo, factura.getDesCon1(), factura.getImpCon1());
				if (factura.getImpCon2()!=0 && !StringUtils.isEmpty(factura.getDesCon2())) 
					appendLine("%s:   %8.2f " + simbolo, factura.getDesCon2(), factura.getImpCon2());
				if (factura.getImpCon3()!=0 && !StringUtils.isEmpty(factura.getDesCon3())) 
					appendLine("%s:   %8.2f " + simbolo, factura.getDesCon3(), factura.getImpCon3());
				if (factura.getImpCon4()!=0 && !StringUtils.isEmpty(factura.getDesCon4())) 
					appendLine("%s:   %8.2f " + simbolo, factura.getDesCon4(), factura.getImpCon4());
				appendLine("_________________________");
				// The base is the stored total for vertitec and procesaFacturaBidea with mode -1
				// otherwise. Tax is a fixed 21% of it: a base of 100.00 prints IVA 21.00 and TOTAL
				// 121.00.
				Double importeBase = vertitec ? factura.getImporteTotal() :
							StringUtils.procesaFacturaBidea(factura, grupo.getFechaInicio(), grupo.getFechaFin(), -1);
				Double importeIva = importeBase * 0.21;
				appendLine("BASE:             %8.2f " + simbolo, importeBase);
				
				append("IVA 21%:");
				appendLine("          %8.2f " + simbolo, importeIva);
				appendLine("TOTAL:            %8.2f " + simbolo, (importeBase + importeIva));
			}
		}
		// impresa records whether any reminders were printed, so the closing rule is drawn only
		// after a non-empty list.
		boolean impresa = false;
		if(samar) {
	    	// imprimimos los recordatorios del parte
			List<Recordatorio> recordatorios = DataContext.getRecordatorios().getByTipo("E", grupo.getId());
			if(recordatorios != null && !recordatorios.isEmpty()) {
		    	appendLine("Observaciones:");
		    	for(Recordatorio r: recordatorios) {
		    		appendLine(r.getRecordatorio());
		    	}
		    	impresa = true;
			}
			if(impresa) {
		    	appendLine("_______________________________________________");
		    	appendLine();
			}
		}
	    // The signatures block needs a loaded config that enables signatures, because the image
	    // size is taken from that config.
	    if (config != null && config.isMostrarFirmasTicket()) {
	    	appendLine();
	        String path = "/mnt/sdcard/" + Company.getRootPath() + "/engrases/E" + grupo.getCodigoOperario();
	        String nombreFichero = grupo.getId() + ".png";
	        // An external signature uses its own file under firmas/F<operator>_<id>.png; otherwise
	        // the group's client signature file is used. bosa already printed its signatures in
	        // the footer, so it skips both here.
	        if (firma != null) {
	            String pathFirma = "/mnt/sdcard/" + Company.getRootPath() + "/firmas/F" + firma.getCodigoOperario();
	            String nombreFicheroFirma = firma.getId() + ".png";
	            if(!bosa)printImage("Firma Cliente:", pathFirma + "_" + nombreFicheroFirma, 
	            		config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
	        } else {
	            if(!bosa)printImage("Firma Cliente:", path + "_" + nombreFichero, 
	            		config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
	        }
	        if(!bosa) {
	        	// Company.isAsvall prints only the client signature here, without the operator's.
	        	if(!Company.isAsvall()) {
	            	printImage("Firma Operario:", path +"_OP1_" + nombreFichero,
	            		config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
	        	}
	        }
	    }

	    // Closing block for bosa: every non-empty line observation under one heading, then the
	    // copy notice.
	    if(bosa) {
	    	appendLine("_______________________________________________");
	    	appendLine("Otras actuaciones:");
	        for (LineaEngrase linea : lineas) {
	        	if(!StringUtils.isEmpty(linea.getObservaciones())) appendLine(linea.getObservaciones());
	        }
	    	append("Copia del parte original entregado al cliente.");
	    	appendLine("_______________________________________________");
			appendLine(); 
	    }
        
		// For Company.isAsvall a checked check1 on the group sets the inherited numCopies to 2;
		// otherwise the value is left as it was.
		if(Company.isAsvall()) {
			if(grupo.isCheck1()) numCopies = 2;
		}
    }

    
	@Override
	protected void printGenericTicket() throws IOException {
    	// Same lazy load and lookups as printTicket. This layout writes through the genericAppend
    	// helpers and printAble instead of the Zebra SDK methods, which is why it throws only
    	// IOException.
    	if (grupo == null) grupo = DataContext.getGrupoEngrases().getById(id);
        User u = DataContext.getUsers().getByUsername(grupo.getCodigoOperario());
    	List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);  
    	if(Company.isVertitec()) {
    		printTicketGenericVeritec(lineas, u);
    		return;
    	}
        String[] listaMeses = getResources().getStringArray(R.array.meses_array);
    	String mes = null;
    	int anyo = 0;
    	Engrase e;
    	Aparato a;
    	// Same company flags as printTicket. OnLevel gets no special handling here, so it follows
    	// the default branches.
    	boolean melco = Company.isMelco(), vertitec = Company.isVertitec(), samar = Company.isSamar();
    	boolean primerApar = true, bosa = Company.isBosa() || Company.isBosaWB();
    	String referenciaAparato, contratoAparato;
    	FirmaExterna firma = null;
    	String rae = "";
    	boolean impresa = false;
    	if(samar) {
    		genericAppendLine("MANTENIMIENTO PREVENTIVO");  // Cabecera
    	}
    	// Company.isExcelsior gets its own header line. It is also the only company that forces
    	// the signatures block further down.
    	if(Company.isExcelsior()) {
    		genericAppendLine("MANTENIMIENTO");  // Cabecera
    	}
        for (LineaEngrase linea : lineas) {
        	e= DataContext.getEngrases().getById(linea.getEngrase().getId());
        	a = DataContext.getAparatos().getByCodigoAparato(e.getCodigoAparato());
        	linea.setEngrase(e);	// sustituimos el engrase de la línea por un engrase con más datos
        	if(!bosa) genericAppendLine(R.string.ticket_aparato);
        	String nombre = a != null ? a.getNombreAparato() : e.getNombreAparato();
        	String domicilio = a != null ? a.getDomicilioAparato() : e.getDomicilioAparato();
        	String poblacion = a != null ? a.getPoblacionAparato() : e.getPoblacionAparato();
        	String cp = a != null ? a.getCodigoPostalAparato() : e.getCodigoPostalAparato();
        	contratoAparato = a != null ? a.getTipoContrato() : "N";
        	referenciaAparato = a != null ? a.getReferenciaAparato() : "";
        	rae = a != null ? a.getNumRAE() : "";
        	// Only vertitec prints the bare device code here; OnLevel is not included in this
        	// layout.
        	if(vertitec) genericAppendLine(e.getCodigoAparato());
        	if (!samar && !bosa) genericAppendLine(nombre);
        	if(!bosa) genericAppendLine(domicilio);
        	if(bosa && primerApar) {
        		genericAppendLine(R.string.ticket_aparato);
        		genericAppendLine(nombre);
            	genericAppendLine(domicilio);
            	genericAppendLine(cp + " " + poblacion);
            	primerApar = false;
        	}
        	if(!bosa) genericAppendLine(poblacion);
        	if(!vertitec) {
	        	if(samar) {
	        		genericAppendLine("R.A.E.: %s   Ref.: %s", rae, referenciaAparato);   		
	        	} else {
	        		if(bosa) {
	        			genericAppendLine("Cod: %s  R.A.E.: %s   Ref.: %s", e.getCodigoAparato(), rae, referenciaAparato);
	        	    	// Unlike printTicket, bosa prints a revision line for each device, using
	        	    	// the numeric month and year of that line's Engrase rather than the month
	        	    	// name.
	        	    	genericAppendLine("Revisión %s/%s  realizada acorde al plan de mantenimiento", e.getMes(), e.getEjercicio() );
	        		} else {
	        			if (melco || Company.isInyman()) {        				
	        		    	genericAppendLine(R.string.ticket_info_aparato_sin_contrato, e.getCodigoAparato(), rae);
	        			} else {
	        		    	genericAppendLine(R.string.ticket_info_aparato, e.getCodigoAparato(), rae,
	        				contratoAparato);  				
	        			}
	        		}
	        	}
        	}
        	// Month and year come from the first line only, indexed 1-based into listaMeses as in
        	// printTicket.
        	if (mes == null) {
        		mes = listaMeses[e.getMes()-1];
        		anyo = e.getEjercicio();
        	}
			// The per-line checklist here depends only on the config flag, and bosa never gets it;
			// bosa gets a single checklist in its footer instead.
			if(!bosa && config!=null&&config.isMostrarChecklistTicket()) {
		    	// listado de preguntas de checklist 
	           	boolean first = true;
		    	List<Checklist> listado = DataContext.getChecklist().getByIdLineaEngrase(linea.getId());
	           	for (Checklist check : listado) {
	           		if(check.isChecked()) {
		           		if(first) {
		           			genericAppendLine("Puntos de revisión: ");
		           			if(vertitec) genericAppendLine("________________________________");
		           			first = false;
		           		}
		           		genericAppendLine(" - %s",check.getDescripcion());
	           		}
	           	}
	           	if(!first) genericAppendLine();
	        }
        	// As in printTicket, the first line with a positive external signature id provides the
        	// FirmaExterna for the whole ticket.
        	if (firma == null 
        		&& linea.getFirmaExterna() != null 
        		&& linea.getFirmaExterna().getId()>0) {
        		firma = DataContext.getFirmasExternas().getById(linea.getFirmaExterna().getId());
        	}        	
        	// After the first device, primerApar is false, so under bosa every line ends with a
        	// blank line, including the first.
        	if(bosa && !primerApar) {
        		genericAppendLine();
        	}
        }
        
        // The bosa footer here prints operators and their signatures before the checklist. The
        // signer block comes later, after the reminders.
        if(bosa) {
	    	genericAppendLine("________________________________"); 
	    	genericAppend("Num. Parte: "); genericAppend(grupo.getNumPartePDAGrupo()); genericAppend("  "); genericAppend(R.string.ticket_fecha);  genericAppendDate(grupo.getFechaEntrada()); genericAppendLine();
        	genericAppendLine(R.string.ticket_info_operario, grupo.getCodigoOperario(), u.getName()); 
  	    	DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
  	    	// Hours are formatted in the device's default locale, unlike appendHour in the other
  	    	// layout. The two labels are resolved to text before formatting.
  	    	genericAppendLine("%s%s %s%s", getResources().getString(R.string.ticket_hora_inicio), dateFormat.format(grupo.getFechaEntrada()), getResources().getString(R.string.ticket_hora_fin), dateFormat.format(grupo.getFechaSalida()));
            String path = "/mnt/sdcard/" + Company.getRootPath() + "/engrases/E" + grupo.getCodigoOperario();
            String nombreFichero = grupo.getId() + ".png";
            // printAble takes no size, so these operator signatures print even when config is
            // null.
            printAble("Firma Operario:", path +"_OP1_" + nombreFichero, null);
        	User u2 = DataContext.getUsers().getByUsername(grupo.getCodigoOperario2());
        	if(u2 != null) {
        		genericAppendLine("________________________________");
        		genericAppendLine(R.string.ticket_info_operario, grupo.getCodigoOperario2(), u2.getName());
                printAble("Firma Operario:", path +"_OP2_" + nombreFichero, null);
        	}
        	// Checklist of the first line only, headed by a sentence built from the month name and
        	// year taken in the loop.
        	if (config!=null && config.isMostrarChecklistTicket()) {
				List<Checklist> listado =DataContext.getChecklist().getByIdLineaEngrase(lineas.get(0).getId());
		    	genericAppendLine("________________________________"); 
				genericAppendLine("Revisión y mantenimiento realizado de acuerdo al ");
				genericAppendLine("programa correspondiente al mes de " + mes + " de " + anyo);
				genericAppendLine();
	           	boolean first = true;
	           	for (Checklist check : listado) {
		           	if(check.isChecked()) {
			           	if(first) {
			           		genericAppendLine("Puntos de revisión: ");
			           		first = false;
			           	}
			           	genericAppendLine(" - %s",check.getDescripcion());
		           	}
	           	}
			}        	
        }
		if (!samar && !bosa) {
	    	genericAppendLine("________________________________"); 
			genericAppendLine(R.string.ticket_engrase, mes, anyo);
		}
		
		if (!bosa) {
	    	genericAppendLine("________________________________"); 
	    	if(Company.isInyman()) {
	    		genericAppendLine(R.string.ticket_info_operario_sin_nombre, grupo.getCodigoOperario());
	    	} else {
	    		genericAppendLine(R.string.ticket_info_operario, grupo.getCodigoOperario(), melco?"":u.getName());    		
	    	}
	    	genericAppendLine("________________________________");
	    	genericAppend(R.string.ticket_fecha);  genericAppendDate(grupo.getFechaEntrada());  genericAppendLine();
	    	// Hours print when no config is loaded or when the config enables them.
	    	if (config == null || config.isMostrarHorasTicket()) {
		    	genericAppend(R.string.ticket_hora_inicio); genericAppendHour(grupo.getFechaEntrada());
	    		genericAppend(" ");
	    		genericAppend(R.string.ticket_hora_fin); 	 genericAppendHour(grupo.getFechaSalida());
	    		genericAppendLine();
	    	}
	    }
		
		if(!bosa) {
			if(!vertitec) {
				genericAppend(R.string.ticket_piso); genericAppendLine(firma == null ? grupo.getPisoFirmante() : firma.getPisoFirmante());
			}
			if (grupo.getIncidenciaFirma() == 1) {
				genericAppendLine(R.string.ticket_ausente);
			} else {
				genericAppendLine(R.string.ticket_firmante, firma == null ? grupo.getFirmante() : firma.getFirmante());
				if(vertitec && !StringUtils.isEmpty(grupo.getDni())) 
					genericAppendLine("DNI: " + grupo.getDni());
			}
		}
		// observaciones
		boolean hayMateriales = false;
		// Same observation loop as printTicket, which also caches each line's materials for the
		// materials block.
		for (LineaEngrase linea : lineas) {
			if (linea.getObservaciones() != null) {
				if(!bosa) {
					genericAppendLine(R.string.ticket_observaciones, linea.getEngrase().getCodigoAparato() );
					genericAppendLine(linea.getObservaciones());
					genericAppendLine("________________________________");
				}
			}
			if (linea.getMateriales() == null)
				linea.setMateriales(DataContext.getMateriales().getByIdLineaEngrase(linea.getId()));
			hayMateriales = hayMateriales ||
					(linea.getMateriales() != null && !linea.getMateriales().isEmpty());
		}
        if (!bosa) genericAppendLine();
		// materiales
		if (hayMateriales) {
			genericAppendLine(R.string.ticket_materiales);
			if(!bosa) genericAppendLine("________________________________");
			for (LineaEngrase linea : lineas) {
				for(Material m : linea.getMateriales()) {
					String qty = formatNumber(m.getQty()); 
					if(vertitec) {
						genericAppendLine(R.string.ticket_info_material_precio, qty, m.getDescripcionArticulo(), m.getPrecio());
					} else {
						genericAppendLine(R.string.ticket_info_material, qty, m.getDescripcionArticulo());
					}
				}
			}
		}
		
		// facturación
		if(vertitec || Company.isBidea()) {
			Factura factura = DataContext.getFacturas().getByIdGrupoEngrase(grupo.getId());
			// As in printTicket, an invoice total of exactly 0 suppresses the whole block.
			if(factura != null && factura.getImporteTotal() != 0d) {
				if(hayMateriales)
			    	genericAppendLine("________________________________"); 
				if(factura.isFacturarMto())
					genericAppendLine("Imp. Mto.:        %8.2f €", factura.getImporteMto());
				if(factura.isFacturarMaterial() && factura.getTotalMateriales() != 0)
					genericAppendLine("Materiales:       %8.2f €", factura.getTotalMateriales());
				if(factura.isFacturarHoras() && factura.getImporteManoObra() != 0d)
					genericAppendLine("Mano de Obra:     %8.2f €", vertitec ? factura.getImporteManoObra() :
							StringUtils.procesaFacturaBidea(factura, grupo.getFechaInicio(), grupo.getFechaFin(), 1));
				if(factura.isFacturarDesplazamiento() && factura.getPrecioDesplazamiento() != 0d)
					genericAppendLine("Desplazamiento:   %8.2f €", factura.getImporteDesplazamiento());
				if (factura.getImpCon1()!=0 && !StringUtils.isEmpty(factura.getDesCon1())) 
					genericAppendLine("%s:   %8.2f €", factura.getDesCon1(), factura.getImpCon1());
				if (factura.getImpCon2()!=0 && !StringUtils.isEmpty(factura.getDesCon2())) 
					genericAppendLine("%s:   %8.2f €", factura.getDesCon2(), factura.getImpCon2());
				if (factura.getImpCon3()!=0 && !StringUtils.isEmpty(factura.getDesCon3())) 
					genericAppendLine("%s:   %8.2f €", factura.getDesCon3(), factura.getImpCon3());
				if (factura.getImpCon4()!=0 && !StringUtils.isEmpty(factura.getDesCon4())) 
					genericAppendLine("%s:   %8.2f €", factura.getDesCon4(), factura.getImpCon4());
		    	genericAppendLine("________________________________"); 
				Double importeBase = vertitec ? factura.getImporteTotal() :
						StringUtils.procesaFacturaBidea(factura, grupo.getFechaInicio(), grupo.getFechaFin(), -1);
				// Tax is a fixed 21% of the base: a base of 50.00 gives 10.50 and a total of
				// 60.50.
				Double importeIva = importeBase * 0.21;
				genericAppendLine("BASE:             %8.2f €", importeBase);
				genericAppend("IVA 21%:"); genericAppendLine("          %8.2f €", importeIva);
				genericAppendLine("TOTAL:            %8.2f €", (importeBase + importeIva));
				// forma de pago:
				genericAppendLine("Forma de Pago: %s", DataContext.getRemesas().getDescripcion(factura.getFormaPago()));
			}
		}
		
		if(samar) {
	    	// imprimimos los recordatorios del parte
			List<Recordatorio> recordatorios = DataContext.getRecordatorios().getByTipo("E", grupo.getId());
			if(recordatorios != null && !recordatorios.isEmpty()) {
		    	genericAppendLine("Observaciones:");
		    	for(Recordatorio r: recordatorios) {
		    		genericAppendLine(r.getRecordatorio());
		    	}
		    	impresa = true;
			}
			if(impresa) {
		    	genericAppendLine("________________________________");
		    	genericAppendLine();
			}
		}
		
		// Under bosa, the floor and signer block comes here, after the reminders. The floor and
		// name come from the external signature when one exists.
		if(bosa) {
			// Si es firmante exterior, entonces pondremos el nombre del firmante
	    	genericAppendLine("________________________________"); 
			genericAppend(R.string.ticket_piso); genericAppendLine(firma == null ? grupo.getPisoFirmante() : firma.getPisoFirmante());
			if (grupo.getIncidenciaFirma() == 1) {
				genericAppendLine(R.string.ticket_ausente);
			} else {
				genericAppendLine(R.string.ticket_firmante, firma == null ? grupo.getFirmante() : firma.getFirmante());
			}
			
		}
	    // Company.isExcelsior prints signatures even without a config, because printAble needs no
	    // size from it.
	    if ((config != null && config.isMostrarFirmasTicket()) || Company.isExcelsior()) {
	    	genericAppendLine();
	        String path = "/mnt/sdcard/" + Company.getRootPath() + "/engrases/E" + grupo.getCodigoOperario();
	        String nombreFichero = grupo.getId() + ".png";
	        if (firma != null) {
	            String pathFirma = "/mnt/sdcard/" + Company.getRootPath() + "/firmas/F" + firma.getCodigoOperario();
	            String nombreFicheroFirma = firma.getId() + ".png";
	            // bosa prints the client signature without a caption; the others label it.
	            if(!bosa )printAble("Firma Cliente:", pathFirma + "_" + nombreFicheroFirma, null);
	            else printAble(null, pathFirma + "_" + nombreFicheroFirma, null);
	        } else {
	            if(!bosa)printAble("Firma Cliente:", path + "_" + nombreFichero, null);
	            else printAble(null, path + "_" + nombreFichero, null);
	        }
	        if(!bosa) {
	        	if(!Company.isAsvall()) {
	            	printAble("Firma Operario:", path +"_OP1_" + nombreFichero, null);
	        	}
	        }
	    }
	    // Six blank lines end every layout except bosa.
	    if(!bosa) {
		    genericAppendLine();
		    genericAppendLine();
		    genericAppendLine();
		    genericAppendLine();
		    genericAppendLine();
		    genericAppendLine();
	    }
	    if(bosa) {
		    genericAppendLine("________________________________");
		    genericAppendLine("Otras Actuaciones:");
	        for (LineaEngrase linea : lineas) {
	        	if(!StringUtils.isEmpty(linea.getObservaciones())) genericAppendLine(linea.getObservaciones());
	        }
			genericAppendLine(); 
	    }
	}

    /* Formato de ticket detallado con puntos de revisión y facturación */
    protected void printTicketVeritec(List<LineaEngrase> lineas, User u) throws ConnectionException, IOException {
        String[] listaMeses = getResources().getStringArray(R.array.meses_array);
    	// Inside this method Company.isVertitec already holds, so the symbol is always "eur" here.
    	String simbolo = Company.isVertitec() ? "eur" : "€";
        double impMat = 0;
    	for (LineaEngrase linea : lineas) {
        	Engrase e= DataContext.getEngrases().getById(linea.getEngrase().getId());
        	Aparato a = DataContext.getAparatos().getByCodigoAparato(e.getCodigoAparato());
        	linea.setEngrase(e);	// sustituimos el engrase de la línea por un engrase con más datos

        	String nombre = a != null ? a.getNombreAparato() : e.getNombreAparato();
        	String domicilio = a != null ? a.getDomicilioAparato() : e.getDomicilioAparato();
        	String poblacion = a != null ? a.getPoblacionAparato() : e.getPoblacionAparato();
	    	// The part number comes from the reloaded Engrase and prints only when non-empty.
	    	if(!StringUtils.isEmpty(e.getNumParDorderel()))
	    		appendLine("PARTE Nº: %s", e.getNumParDorderel());
	    	appendLine("APARATO: %s", e.getCodigoAparato());
	    	appendLine(nombre);
			appendLine(domicilio);
			appendLine(poblacion);
	    	appendLine("_______________________________________________");
	    	appendLine("PUNTOS DE REVISIÓN:");
		   	// Every checklist item is listed: checked and correct shows "OK", checked but not
		   	// correct shows "NO OK", and unchecked shows nothing after the dash.
		   	for (Checklist check : DataContext.getChecklist().getByIdLineaEngrase(linea.getId())) {
		   		appendLine("%s - %s", check.getDescripcion(), check.isChecked() && check.isCorrecto() ? "OK" : 
		   			(check.isChecked() && !check.isCorrecto() ? "NO OK" : ""));
		   	}
	    	appendLine("_______________________________________________");
	    	// The operator name is passed through StringUtils.left with 25 before printing.
	    	appendLine("OPERARIO: %s", StringUtils.left(u.getName(), 25));
	    	appendLine("FECHA ASISTENCIA: %s", StringUtils.getStringDate(grupo.getFechaEntrada()));
        	// The month name is uppercased for the heading. For example, getMes() 2 reads the
        	// second entry of listaMeses.
        	String mes = listaMeses[e.getMes()-1].toUpperCase();
	    	appendLine("TRABAJOS REALIZADOS:");
	    	appendLine("**MANTENIMIENTO PREVENTIVO %s %d**", mes, e.getEjercicio());
	        
    		/* Incluimos observaciones */
			appendLine("OBSERVACIONES:");
			if (!StringUtils.isEmpty(linea.getObservaciones())) {
				// Bare \n in the observations becomes \r\n before printing.
				appendLine(linea.getObservaciones().replace("\n","\r\n"));
			}
	    	appendLine("_______________________________________________");
		    // Materials are loaded when missing. The emptiness test that follows expects the
		    // loaded list to be non-null.
		    if (linea.getMateriales()==null)
    			linea.setMateriales(DataContext.getMateriales().getByIdLineaEngrase(linea.getId()));
		    if(!linea.getMateriales().isEmpty()) {
			    appendLine("MATERIALES:");
		    	for (Material m : linea.getMateriales()) {
		    		// Quantity prints with no decimals and price with two. A quantity of 2.0 at
		    		// 15.0 prints "2 x <article> - 15.00 eur" and adds 30.0 to impMat.
		    		appendLine("%.0f x %s - %.2f " + simbolo, m.getQty(), m.getDescripcionArticulo(), m.getPrecio());
		    		impMat += (m.getQty() * m.getPrecio());
		    	}
		    	appendLine("_______________________________________________");
		    }
        }
    	
    	Factura factura = DataContext.getFacturas().getByIdGrupoEngrase(grupo.getId());
    	// The invoice block prints only when an invoice exists; unlike the other layouts, a zero
    	// total does not hide it.
    	if(factura != null) {
	    	appendLine("CONCEPTOS:");
			if (factura.getImpCon1()!=0 && (!StringUtils.isEmpty(factura.getDesCon1()))) 
				appendLine("%s: %8.2f " + simbolo, factura.getDesCon1(), factura.getImpCon1());
			if (factura.getImpCon2()!=0 && (!StringUtils.isEmpty(factura.getDesCon2()))) 
				appendLine("%s: %8.2f " + simbolo, factura.getDesCon2(), factura.getImpCon2());
			if (factura.getImpCon3()!=0 && (!StringUtils.isEmpty(factura.getDesCon3()))) 
				appendLine("%s: %8.2f " + simbolo, factura.getDesCon3(), factura.getImpCon3());
			if (factura.getImpCon4()!=0 && (!StringUtils.isEmpty(factura.getDesCon4()))) 
				appendLine("%s: %8.2f " + simbolo, factura.getDesCon4(), factura.getImpCon4());
			appendLine("MANTENIMIENTO: %8.2f " + simbolo, factura.getImporteMto());
			if(impMat > 0) 
				appendLine("MATERIALES:   %8.2f " + simbolo, impMat);
			
	    	appendLine("_______________________________________________");
	    	
	    	// The subtotal is the four concepts plus the materials and maintenance amounts. With
	    	// concepts 10, materials 30 and maintenance 60 it is 100.
	    	double totalGeneral = factura.getImpCon1() + factura.getImpCon2() + factura.getImpCon3() + factura.getImpCon4() + impMat + factura.getImporteMto();
	    	// Tax uses the invoice's own rate on the stored total. A total of 90 at 21 gives
	    	// 18.90.
	    	double importeIva = factura.getImporteTotal() * factura.getPorIva() / 100;
	    	
			appendRightLine("SUBTOTAL:", "%8.2f " + simbolo, totalGeneral);
			// Any gap between the stored total and the computed subtotal prints as a discount
			// line. In the example, 90 - 100 prints -10.00.
			if(factura.getImporteTotal() != totalGeneral) {
				appendRightLine("DTO.PROG.MANTENIMIENTO:", "%8.2f " + simbolo, factura.getImporteTotal() - totalGeneral);
			}
			appendRightLine("BASE:", "%8.2f " + simbolo, factura.getImporteTotal());
			appendRightLine(String.format("IVA (%2.0f%%): ", factura.getPorIva()), "%8.2f " + simbolo, importeIva);
			appendLine("_______________________________________________");
			// TOTAL is the invoice's stored getImporteTotalIva, not the sum of the base and the
			// tax computed above.
			appendRightLine("TOTAL:", "%8.2f " + simbolo, factura.getImporteTotalIva());
			appendLine("FORMA DE PAGO: %s", DataContext.getRemesas().getDescripcion(factura.getFormaPago()));
			
			appendLine("_______________________________________________");
    	}
    	// Only code 1 replaces the signer with "Ausente"; this layout ignores any external
    	// signature and always uses the group's own signer.
    	if(grupo.getIncidenciaFirma() == 1) {
    		appendLine("FIRMANTE: Ausente");
    	} else {
	    	appendLine("FIRMANTE: %s", grupo.getFirmante());
    	}
    	// The DNI line prints even when the value is empty.
    	appendLine("DNI: %s", grupo.getDni());
        String path = "/mnt/sdcard/" + Company.getRootPath() + "/engrases/E" + grupo.getCodigoOperario();
        String nombreFichero = grupo.getId() + ".png";
        // The signature images take their size from config, so they are skipped when no
        // configuration is loaded.
        if (config != null) printImage("FIRMA CLIENTE:", path+ "_" + nombreFichero, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
        if (config != null) printImage("FIRMA OPERARIO:", path +"_OP1_" + nombreFichero, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
    }
    
    /* Formato de ticket genérico detallado con puntos de revisión y facturación */
    protected void printTicketGenericVeritec(List<LineaEngrase> lineas, User u) throws IOException  {
        String[] listaMeses = getResources().getStringArray(R.array.meses_array);
    	String simbolo = Company.isVertitec() ? "eur" : "€";
        double impMat = 0;
    	for (LineaEngrase linea : lineas) {
        	// Reloads the full Engrase and looks up its Aparato, falling back to the Engrase's own
        	// copy of each field as in the other layouts.
        	Engrase e= DataContext.getEngrases().getById(linea.getEngrase().getId());
        	Aparato a = DataContext.getAparatos().getByCodigoAparato(e.getCodigoAparato());
        	linea.setEngrase(e);	// sustituimos el engrase de la línea por un engrase con más datos

        	String nombre = a != null ? a.getNombreAparato() : e.getNombreAparato();
        	String domicilio = a != null ? a.getDomicilioAparato() : e.getDomicilioAparato();
        	String poblacion = a != null ? a.getPoblacionAparato() : e.getPoblacionAparato();
	    	if(!StringUtils.isEmpty(e.getNumParDorderel()))
	    		genericAppendLine("PARTE Nº: %s", e.getNumParDorderel());
	    	genericAppendLine("APARATO: %s", e.getCodigoAparato());
	    	genericAppendLine(nombre);
			genericAppendLine(domicilio);
			genericAppendLine(poblacion);
	    	genericAppendLine("_______________________________________________");
	    	genericAppendLine("PUNTOS DE REVISIÓN:");
		   	// Checked and correct shows "OK", checked but not correct shows "NO OK", and unchecked
		   	// items print with nothing after the dash.
		   	for (Checklist check : DataContext.getChecklist().getByIdLineaEngrase(linea.getId())) {
		   		genericAppendLine("%s - %s", check.getDescripcion(), check.isChecked() && check.isCorrecto() ? "OK" : 
		   			(check.isChecked() && !check.isCorrecto() ? "NO OK" : ""));
		   	}
	    	genericAppendLine("_______________________________________________");
	    	genericAppendLine("OPERARIO: %s", StringUtils.left(u.getName(), 25));
	    	genericAppendLine("FECHA ASISTENCIA: %s", StringUtils.getStringDate(grupo.getFechaEntrada()));
        	String mes = listaMeses[e.getMes()-1].toUpperCase();
	    	genericAppendLine("TRABAJOS REALIZADOS:");
	    	genericAppendLine("**MANTENIMIENTO PREVENTIVO %s %d**", mes, e.getEjercicio());
	        
    		/* Incluimos observaciones */
			genericAppendLine("OBSERVACIONES:");
			if (!StringUtils.isEmpty(linea.getObservaciones())) {
				genericAppendLine(linea.getObservaciones().replace("\n","\r\n"));
			}
	    	genericAppendLine("_______________________________________________");
		    // Materials are loaded when missing, then priced and added to impMat in the same way
		    // as in printTicketVeritec.
		    if (linea.getMateriales()==null)
    			linea.setMateriales(DataContext.getMateriales().getByIdLineaEngrase(linea.getId()));
		    if(!linea.getMateriales().isEmpty()) {
			    genericAppendLine("MATERIALES:");
		    	for (Material m : linea.getMateriales()) {
		    		genericAppendLine("%.0f x %s - %.2f " + simbolo, m.getQty(), m.getDescripcionArticulo(), m.getPrecio());
		    		impMat += (m.getQty() * m.getPrecio());
		    	}
		    	genericAppendLine("_______________________________________________");
		    }
        }
    	
    	Factura factura = DataContext.getFacturas().getByIdGrupoEngrase(grupo.getId());
    	// The invoice block prints whenever an invoice exists, whatever its total.
    	if(factura != null) {
	    	genericAppendLine("CONCEPTOS:");
			if (factura.getImpCon1()!=0 && (!StringUtils.isEmpty(factura.getDesCon1()))) 
				genericAppendLine("%s: %8.2f " + simbolo, factura.getDesCon1(), factura.getImpCon1());
			if (factura.getImpCon2()!=0 && (!StringUtils.isEmpty(factura.getDesCon2()))) 
				genericAppendLine("%s: %8.2f " + simbolo, factura.getDesCon2(), factura.getImpCon2());
			if (factura.getImpCon3()!=0 && (!StringUtils.isEmpty(factura.getDesCon3()))) 
				genericAppendLine("%s: %8.2f " + simbolo, factura.getDesCon3(), factura.getImpCon3());
			if (factura.getImpCon4()!=0 && (!StringUtils.isEmpty(factura.getDesCon4()))) 
				genericAppendLine("%s: %8.2f " + simbolo, factura.getDesCon4(), factura.getImpCon4());
			genericAppendLine("MANTENIMIENTO: %8.2f " + simbolo, factura.getImporteMto());
			if(impMat > 0) 
				genericAppendLine("MATERIALES:   %8.2f " + simbolo, impMat);
			
	    	genericAppendLine("_______________________________________________");
	    	
	    	// The subtotal is the four concepts plus materials and maintenance. A stored total
	    	// that differs from it prints the difference as a discount line.
	    	double totalGeneral = factura.getImpCon1() + factura.getImpCon2() + factura.getImpCon3() + factura.getImpCon4() + impMat + factura.getImporteMto();
	    	// Tax is the stored total times the invoice rate divided by 100. For example, 200 at
	    	// 21 gives 42.
	    	double importeIva = factura.getImporteTotal() * factura.getPorIva() / 100;
	    	
			genericAppendRightLine("SUBTOTAL:", "%8.2f " + simbolo, totalGeneral);
			if(factura.getImporteTotal() != totalGeneral) {
				genericAppendRightLine("DTO.PROG.MANTENIMIENTO:", "%8.2f " + simbolo, factura.getImporteTotal() - totalGeneral);
			}
			genericAppendRightLine("BASE:", "%8.2f " + simbolo, factura.getImporteTotal());
			genericAppendRightLine(String.format("IVA (%2.0f%%): ", factura.getPorIva()), "%8.2f " + simbolo, importeIva);
			genericAppendLine("_______________________________________________");
			// TOTAL prints the invoice's stored amount including tax.
			genericAppendRightLine("TOTAL:", "%8.2f " + simbolo, factura.getImporteTotalIva());
			genericAppendLine("FORMA DE PAGO: %s", DataContext.getRemesas().getDescripcion(factura.getFormaPago()));
			
			genericAppendLine("_______________________________________________");
    	}
    	// incidenciaFirma 1 prints "Ausente" in place of the group's signer name.
    	if(grupo.getIncidenciaFirma() == 1) {
    		genericAppendLine("FIRMANTE: Ausente");
    	} else {
    		genericAppendLine("FIRMANTE: %s", grupo.getFirmante());
    	}
    	genericAppendLine("DNI: %s", grupo.getDni());
        String path = "/mnt/sdcard/" + Company.getRootPath() + "/engrases/E" + grupo.getCodigoOperario();
        String nombreFichero = grupo.getId() + ".png";
        // Both signature files are named from the group's operator code and id; no external
        // signature is considered here.
        printAble("FIRMA CLIENTE:", path+ "_" + nombreFichero, null);
        printAble("FIRMA OPERARIO:", path +"_OP1_" + nombreFichero, null);
    }
    
    @Override
    protected void afterPrint() {
    	new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... param) {
				SyncData sync = new SyncData(DorderelApplication.getAppContext());
				// sincronizamos la info del partes de engrases:
				if(grupo.getFechaTraspaso() == null)
					sync.sync(false);
				// The timestamp is taken on the background thread when the record is sent, not
				// when printing started.
				sync.sendTicketPrinted(grupo.getCodigoOperario(), grupo.getId(), new Date(), "A");
				return null;
			}
			@Override
			protected void onPostExecute(String error) {
			}
    	}.execute(new Void[0]);
    }
}
