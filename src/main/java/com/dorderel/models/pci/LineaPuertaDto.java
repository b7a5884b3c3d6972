/*
 * Holds three string values with plain accessors. It has no ORMLite annotations, so nothing here
 * is persisted through that mapping.
 */
package com.dorderel.models.pci;

public class LineaPuertaDto {

	String L_CODPUE;
	String L_DES;
	String L_DOM;
	
	public String getL_CODPUE() {
		return L_CODPUE;
	}
	public void setL_CODPUE(String l_CODPUE) {
		L_CODPUE = l_CODPUE;
	}
	public String getL_DES() {
		return L_DES;
	}
	public void setL_DES(String l_DES) {
		L_DES = l_DES;
	}
	public String getL_DOM() {
		return L_DOM;
	}
	public void setL_DOM(String l_DOM) {
		L_DOM = l_DOM;
	}
	
}
