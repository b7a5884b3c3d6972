/*
 * Builds the text of one incidence-line ticket through the inherited append helpers and picks one
 * of two layouts by the isBosa flag. The line comes from the constructor or is loaded by id on the
 * first printTicket call. From the line the method loads the parent incidence, device, operator,
 * materials and any external signature through DataContext. Device fields fall back to the copies
 * kept on the incidence when no device matches the code. Section order, separators and signature
 * images depend on the Company checks and on the inherited config, which may be null.
 */
package com.dorderel.printing;

import android.app.Activity;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.FirmaExterna;
import com.dorderel.models.Incidencia;
import com.dorderel.models.LineaIncidencia;
import com.dorderel.models.Material;
import com.dorderel.models.User;
import com.dorderel.utils.StringUtils;
import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;
import java.util.List;

public class PrintTicketIncidencia extends PrintTicket {

	/**
	 * Read only when linea is null, to load the line lazily.
	 */
	private int id;
	private LineaIncidencia linea;

	/**
	 * Stores only the id. The line is fetched in printTicket, so an unknown id shows up there and
	 * not here.
	 */
	public PrintTicketIncidencia(Activity owner, int id) {
		super(owner);
		this.id = id;
		this.linea = null;
	}

	/**
	 * Uses the given line directly. id stays 0 and is never read while linea is non-null.
	 */
	public PrintTicketIncidencia(Activity owner, LineaIncidencia linea) {
		super(owner);
		this.linea = linea;
	}

	@Override
	protected void printTicket() throws ConnectionException, IOException {
		// The fetched line is kept in the field, so a later print reuses it instead of reading it
		// again.
		if (linea == null) {
			linea = DataContext.getIncidencias().getLineaById(this.id);
		}
		// Bosa companies use their own ticket layout
		boolean isBosa = Company.isBosa() || Company.isBosaWB();
		// The incidence is read again by the id of the one the line references, so the ticket
		// shows the stored record and not the object attached to the line.
		Incidencia incidencia = DataContext.getIncidencias().getById(linea.getIncidencia().getId());
		Aparato aparato = DataContext.getAparatos().getByCodigoAparato(incidencia.getCodigoAparato());
		User operario = DataContext.getUsers().getByUsername(linea.getCodigoOperario());
		if (!isBosa) {
			appendLine("Incidencia");
		}
		appendLine(R.string.ticket_aparato);
		// Each address field comes from the device when one was found, and otherwise from the
		// incidence. The contract type defaults to "N", and the RAE number and reference default
		// to empty strings.
		String nombre = aparato != null ? aparato.getNombreAparato() : incidencia.getNombreAparato();
		String domicilio = aparato != null ? aparato.getDomicilioAparato() : incidencia.getDomicilioAparato();
		String poblacion = aparato != null ? aparato.getPoblacionAparato() : incidencia.getPoblacionAparato();
		String cp = aparato != null ? aparato.getCodigoPostalAparato() : incidencia.getCodigoPostalAparato();
		String tipoContrato = aparato != null ? aparato.getTipoContrato() : "N";
		String numRAE = "";
		String ref = "";
		if (aparato != null) {
			ref = aparato.getReferenciaAparato();
			numRAE = aparato.getNumRAE();
		}
		appendLine(nombre);
		appendLine(domicilio);
		if (isBosa) {
			appendLine(cp + " " + poblacion);
		} else {
			appendLine(poblacion);
		}
		if (isBosa) {
			appendLine("Cod: %s  R.A.E.: %s   Ref.: %s", incidencia.getCodigoAparato(), numRAE, ref);
		}
		// Contract codes S and T print as SR and TR. Any other value, including the "N" default,
		// prints unchanged.
		if ("S".equals(tipoContrato)) {
			tipoContrato = "SR";
		} else if ("T".equals(tipoContrato)) {
			tipoContrato = "TR";
		}
		if (!isBosa) {
			appendLine(R.string.ticket_info_aparato, incidencia.getCodigoAparato(), numRAE, tipoContrato);
		}
		appendLine("_______________________________________________");
		// Company.isAsvall() prints the line's PDA part number. Otherwise, outside the isBosa
		// layout, it prints the incidence number, or the unassigned text when that number is null.
		// The isBosa layout prints no number here and shows the PDA number later as Albarán.
		if (Company.isAsvall()) {
			appendLine(R.string.ticket_incidencia, linea.getNumPartePDA());
		} else {
			if (!isBosa) {
				if (incidencia.getNumIncidencia() != null) {
					appendLine(R.string.ticket_incidencia, incidencia.getNumIncidencia());
				} else {
					appendLine(R.string.ticket_incidencia_sinasignar);
				}
			}
		}
		if (!isBosa) {
			appendLine(R.string.ticket_info_operario, linea.getCodigoOperario(), operario.getName());
			appendLine("_______________________________________________");
		}
		if (isBosa) {
			appendLine("INCIDENCIA:");
		}
		appendLine(incidencia.getMotivo());
		if (!isBosa) {
			appendLine("_______________________________________________");
		} else {
			appendLine();
		}
		appendLine(R.string.ticket_resolucion);
		appendMultiLine(linea.getResolucion());
		appendLine("_______________________________________________");
		// Both branches print the entry date. The isBosa layout also puts the albarán number on
		// the same line.
		if (!isBosa) {
			append(R.string.ticket_fecha);
			appendDate(linea.getFechaEntrada());
			appendLine();
		} else {
			append(R.string.ticket_fecha);
			appendDate(linea.getFechaEntrada());
			append("   ");
			append("Albarán: ");
			append(linea.getNumPartePDA());
			appendLine();
		}
		if (isBosa) {
			appendLine(R.string.ticket_info_operario, linea.getCodigoOperario(), operario.getName());
		}
		// A null config counts as showing the hours, so start and end times print by default. They
		// are taken from the line's entry and exit dates.
		if (config == null || config.isMostrarHorasTicket()) {
			append(R.string.ticket_hora_inicio);
			appendHour(linea.getFechaEntrada());
			append(" ");
			append(R.string.ticket_hora_fin);
			appendHour(linea.getFechaSalida());
			appendLine();
			if (!isBosa) {
				appendLine("_______________________________________________");
			}
		}
		if (isBosa) {
			String subPath = "/mnt/sdcard/" + Company.getRootPath() + "/incidencias/I" + linea.getCodigoOperario();
			String path = String.valueOf(linea.getId()) + ".png";
			// The operator signature images print only when a config is set.
			if (config != null) {
				printImage("Firma Operario:", subPath + "_OP1_" + path, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
			}
			appendLine();
			// The second operator block, separator included, prints only when that username
			// resolves to a user.
			User operario2 = DataContext.getUsers().getByUsername(linea.getCodigoOperario2());
			if (operario2 != null) {
				appendLine("_______________________________________________");
				appendLine(R.string.ticket_info_operario, linea.getCodigoOperario2(), operario2.getName());
				if (config != null) {
					printImage("Firma Operario:", subPath + "_OP2_" + path, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
				}
			}
		}
		// Materials attached to the line take priority, and only a null list triggers the lookup
		// by line id. An empty attached list therefore prints no materials section.
		List<Material> materiales = linea.getMateriales();
		if (materiales == null) {
			materiales = DataContext.getMateriales().getByIdLineaIncidencia(linea.getId());
		}
		if (materiales.size() > 0) {
			if (isBosa) {
				appendLine("_______________________________________________");
			}
			appendLine(R.string.ticket_materiales);
			if (!isBosa) {
				appendLine("_______________________________________________");
			}
			for(Material material : materiales) {
				appendLine(R.string.ticket_info_material, formatNumber(material.getQty()), material.getDescripcionArticulo());
			}
		}
		// An external signature is loaded only when its id is positive. It then supplies the floor
		// and signer instead of the line's own values.
		FirmaExterna firma = null;
		if (linea.getFirmaExterna() != null && linea.getFirmaExterna().getId() > 0) {
			firma = DataContext.getFirmasExternas().getById(linea.getFirmaExterna().getId());
		}
		appendLine("_______________________________________________");
		append(R.string.ticket_piso);
		appendLine(firma == null ? linea.getPisoFirmante() : firma.getPisoFirmante());
		// Code 1 prints the absent text. Code 6 prints the no-signature text only when
		// Company.isMelco(). Every other code prints the signer name.
		if (linea.getIncidenciaFirma() == 1) {
			appendLine(R.string.ticket_ausente);
		} else if (Company.isMelco() && linea.getIncidenciaFirma() == 6) {
			appendLine(R.string.ticket_sin_firma);
		} else {
			appendLine(R.string.ticket_firmante, firma == null ? linea.getFirmante() : firma.getFirmante());
		}
		if (!isBosa) {
			appendLine("_______________________________________________");
			appendLine();
		}
		// The client image is the external signature file when one was loaded: operator X with
		// signature id 5 gives .../firmas/FX_5.png. Otherwise it is the line's own
		// .../incidencias/I<operator>_<line id>.png. The isBosa layout prints it with no caption.
		if (config != null && config.isMostrarFirmasTicket()) {
			appendLine();
			String subPath = "/mnt/sdcard/" + Company.getRootPath() + "/incidencias/I" + linea.getCodigoOperario();
			String path = String.valueOf(linea.getId()) + ".png";
			if (firma != null) {
				// External signature paths are built like the line signature paths.
				String firmaSubPath = "/mnt/sdcard/" + Company.getRootPath() + "/firmas/F" + firma.getCodigoOperario();
				String firmaPath = String.valueOf(firma.getId()) + ".png";
				if (!isBosa) {
					printImage("Firma Cliente:", firmaSubPath + "_" + firmaPath, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
				} else {
					printImage(null, firmaSubPath + "_" + firmaPath, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
				}
			} else {
				if (!isBosa) {
					printImage("Firma Cliente:", subPath + "_" + path, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
				} else {
					printImage(null, subPath + "_" + path, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
				}
			}
			// Outside the isBosa layout the first operator's signature prints here unless
			// Company.isAsvall(). The isBosa layout printed it earlier, after the hours.
			if (!isBosa && !Company.isAsvall()) {
				printImage("Firma Operario:", subPath + "_OP1_" + path, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
			}
		}
		if (!isBosa) {
			appendLine();
			appendLine();
		}
		// The observations heading always prints in the isBosa layout, and the text follows only
		// when it is not empty.
		if (isBosa) {
			appendLine("_______________________________________________");
			appendLine("Observaciones:");
			if (!StringUtils.isEmpty(linea.getObservaciones())) {
				appendLine(linea.getObservaciones());
			}
			appendLine();
		}
	}

	/**
	 * Left empty, so the generic print path adds no content for this ticket.
	 */
	@Override
	protected void printGenericTicket() throws IOException {
	}
}
