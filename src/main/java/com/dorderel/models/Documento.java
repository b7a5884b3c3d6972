package com.dorderel.models;

import com.dorderel.app.Company;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.util.Date;

public class Documento {

	/**
	 * ORMLite fills this in when the row is created; until then it keeps the int default 0.
	 */
	@DatabaseField (generatedId=true)
	private int id;
	
	@DatabaseField
	private String filePath;
	
	@DatabaseField
	private String descripcion;
	
	@DatabaseField
	private String codigoAparato;
	
	@DatabaseField
	private boolean pendienteTraspaso;
	
	
	public Documento(String codigoAparato, String filePath) {
		this.codigoAparato = codigoAparato;
		this.filePath = filePath;
		
	}
	
	public Documento(String filePath) {
		this.filePath 	 = filePath;		
	}
	
	/**
	 * ORMLite needs this no-argument constructor to build instances when it reads rows.
	 */
	public Documento() { }
	
	
	public String getCodigoAparato() {
		return codigoAparato;
	}
	public void setCodigoAparato(String codigoAparato) {
		this.codigoAparato = codigoAparato;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public boolean isPendienteTraspaso() {
		return pendienteTraspaso;
	}
	public void setPendienteTraspaso(boolean pendienteTraspaso) {
		this.pendienteTraspaso = pendienteTraspaso;
	}
	/**
	 * Returns only the last element of the path, so "/a/b/report.pdf" gives "report.pdf"; a null
	 * path returns null rather than reaching the File constructor.
	 */
	public String getFileName() {
		if (filePath==null)
			return null;
		return new File(filePath).getName();
	}   

	/**
	 * Checks the disk on every call, so the answer can change between calls; a null path counts as
	 * missing.
	 */
	public boolean exists() { 
		if (filePath == null)
			return false; 
		return new File(filePath).exists();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	/**
	 * Builds a path under the company root from the tag and the current epoch milliseconds: tag
	 * "foto" gives root + "/gesdoc-foto-" + millis. Two calls with the same tag in the same
	 * millisecond return the same path.
	 */
	public static String buildGesDocPath(String tag) {
		return Company.getRootPath() + "/gesdoc-" + tag + "-" + new Date().getTime();
	}
	
}
