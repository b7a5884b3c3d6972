/*
 * Maps an ORMLite table whose columns take the field names by default, with plain getters and
 * setters and no logic.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

public class FrecuenciaMantenimiento {

	/**
	 * id=true makes F_ID the primary key without generating it. The caller must therefore supply
	 * it: an unset value is 0, and inserting two rows with the same F_ID collides.
	 */
	@DatabaseField(id=true)
	int F_ID;
	
	@DatabaseField
	String F_COD;
	
	@DatabaseField
	String F_DES;
	
	@DatabaseField
	int F_DIAREV;
	
	@DatabaseField
	int F_NUMVIS;
	
	@DatabaseField
	boolean F_MENSUAL;

	@DatabaseField
	String F_TIPMAN;

	@DatabaseField
	int F_SEMREV;

	public int getF_ID() {
		return F_ID;
	}

	public void setF_ID(int f_ID) {
		this.F_ID = f_ID;
	}

	public String getF_COD() {
		return F_COD;
	}

	public void setF_COD(String f_COD) {
		this.F_COD = f_COD;
	}

	public String getF_DES() {
		return F_DES;
	}

	public void setF_DES(String f_DES) {
		this.F_DES = f_DES;
	}

	public int getF_DIAREV() {
		return F_DIAREV;
	}

	public void setF_DIAREV(int f_DIAREV) {
		this.F_DIAREV = f_DIAREV;
	}

	public int getF_NUMVIS() {
		return F_NUMVIS;
	}

	public void setF_NUMVIS(int f_NUMVIS) {
		this.F_NUMVIS = f_NUMVIS;
	}

	public boolean isF_MENSUAL() {
		return F_MENSUAL;
	}

	public void setF_MENSUAL(boolean f_MENSUAL) {
		this.F_MENSUAL = f_MENSUAL;
	}

	public String getF_TIPMAN() {
		return F_TIPMAN;
	}

	public void setF_TIPMAN(String f_TIPMAN) {
		this.F_TIPMAN = f_TIPMAN;
	}

	public int getF_SEMREV() {
		return F_SEMREV;
	}

	public void setF_SEMREV(int f_SEMREV) {
		this.F_SEMREV = f_SEMREV;
	}
}
