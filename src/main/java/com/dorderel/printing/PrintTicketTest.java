/*
 * Prints a test ticket showing the current date and, when the current operator has archived work,
 * one signature image, so text and image printing can be checked. The page settings, logo, header
 * and footer hooks are overridden empty, leaving only the body. printTicket appends printer
 * command lines and text, then the image sized from config. printGenericTicket uses the generic
 * helpers and printAble instead. Both bodies look for an archived notice line first and fall back
 * to an archived part.
 */
package com.dorderel.printing;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.Parte;
import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class PrintTicketTest extends PrintTicket {

	@Override
	protected void printPageSettings() {
	}

	@Override
	protected void printLogo() {
	}

	@Override
	protected void printHeader() {
	}

	@Override
	protected void printFooter() {
	}

	/**
	 * Takes the first archived notice row for the current operator, whose column 1 holds the line
	 * id. Returns null when nothing is archived, and Integer.valueOf throws if that column is not
	 * a number.
	 */
	private LineaAviso getLinea() {
		List<String[]> archivo = DataContext.getAvisos().getAllArchived(DorderelApplication.getCodigoOperario(), false, null, null);
		if (archivo.size() > 0) {
			String[] firstRow = archivo.get(0);
			int id = Integer.valueOf(firstRow[1]);
			return DataContext.getAvisos().getLineaById(id);
		}
		return null;
	}

	/**
	 * Works like getLinea, but for parts, whose column 0 holds the part id.
	 */
	private Parte getParte() {
		List<String[]> archivo = DataContext.getPartes().getAllArchived(DorderelApplication.getCodigoOperario(), false, false);
		if (archivo.size() > 0) {
			String[] firstRow = archivo.get(0);
			int id = Integer.valueOf(firstRow[0]);
			return DataContext.getPartes().getById(id);
		}
		return null;
	}

	@Override
	protected void printGenericTicket() throws IOException {
		genericAppendLine("TEST TICKET");
		genericAppendLine("________________________________");
		genericAppend(R.string.ticket_fecha);
		genericAppendDate(new Date());
		genericAppendLine();
		LineaAviso linea = getLinea();
		if (linea != null) {
			String subPath = "/mnt/sdcard/" + Company.getRootPath() + "/avisos/A" + linea.getCodigoOperario();
			String path = String.valueOf(linea.getId()) + ".png";
			printAble("Firma Operario:", subPath + "_OP2_" + path, null);
		} else {
			Parte parte = getParte();
			if (parte != null) {
				String subPath = "/mnt/sdcard/" + Company.getRootPath() + "/partes/P" + parte.getCodigoOperario();
				String path = String.valueOf(parte.getId()) + ".png";
				printAble("Firma Operario:", subPath + "_OP1_" + path, null);
			}
		}
	}

	@Override
	protected void printTicket() throws ConnectionException, IOException {
		// The "! U1" command lines go out through the same appendLine as the text. flush() is
		// called after the date so this text part is pushed before any image call.
		appendLine("! U1 JOURNAL");
		appendLine("! U1 SETLP 5 2 46");
		appendLine("! U1 SETFF 50 2");
		appendLine("! U1 ENCODING ASCII");
		appendLine("! U1 COUNTRY SPAIN");
		appendLine("TEST TICKET");
		appendLine("________________________________");
		append(R.string.ticket_fecha);
		appendDate(new Date());
		appendLine();
		flush();

		LineaAviso linea = getLinea();
		if (linea != null) {
			String subPath = "/mnt/sdcard/" + Company.getRootPath() + "/avisos/A" + linea.getCodigoOperario();
			String path = String.valueOf(linea.getId()) + ".png";
			// With a null config no image prints, leaving only the text and the end marker.
			if (config != null) printImage("Firma Operario:", subPath + "_OP2_" + path, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
		} else {
			Parte parte = getParte();
			if (parte != null) {
				String subPath = "/mnt/sdcard/" + Company.getRootPath() + "/partes/P" + parte.getCodigoOperario();
				String path = String.valueOf(parte.getId()) + ".png";
				if (config != null) printImage("Firma Operario:", subPath + "_OP1_" + path, config.getAnchoFirmaTicket(), config.getAltoFirmaTicket());
			}
		}
		appendLine("TEST END ***");
	}
}
