/*
 * Holds one apparatus entry for external signing. It carries an id, the apparatus code, a date, a
 * type and a relation id, plus display data such as reference, RAE number, address, town, client
 * and administrator. Most of the display fields and the seleccionado flag carry the
 * GsonHelper.GSonExclude annotation, but idRel does not. Lists of these entries sort by
 * administrator code through compareTo.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;

public class ElementoFirmaExterna implements Comparable<ElementoFirmaExterna>{ 
	
	int id;

	String codigoAparato;

   	/**
   	 * Kept as a plain String, so nothing here parses or checks its format.
   	 */
   	String fecha;

	String tipo;

	/**
	 * Selection flag with no default other than false; only setSeleccionado changes it.
	 */
	@GsonHelper.GSonExclude
	boolean seleccionado;
	
    @GsonHelper.GSonExclude
    String referenciaAparato;
    
    @GsonHelper.GSonExclude
    String numRAE;
    
    @GsonHelper.GSonExclude
    String codigoAdmin;
    
    @GsonHelper.GSonExclude
    String codigoCliente;
    
    @GsonHelper.GSonExclude
    String nombreAdministrador;
   
    @GsonHelper.GSonExclude
    String domicilioAparato;
   
    @GsonHelper.GSonExclude
    String poblacionAparato;
   
    /**
     * Unlike the annotated fields above it, this one has no GSonExclude mark.
     */
    int idRel;
    
    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCodigoAparato() {
		return codigoAparato;
	}

	public void setCodigoAparato(String codigoAparato) {
		this.codigoAparato = codigoAparato;
	}

	public String getDomicilioAparato() {
		return domicilioAparato;
	}

	public void setDomicilioAparato(String domicilioAparato) {
		this.domicilioAparato = domicilioAparato;
	}

	public String getPoblacionAparato() {
		return poblacionAparato;
	}

	public void setPoblacionAparato(String poblacionAparato) {
		this.poblacionAparato = poblacionAparato;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public boolean isSeleccionado() {
		return seleccionado;
	}

	public void setSeleccionado(boolean seleccionado) {
		this.seleccionado = seleccionado;
	}

	public String getReferenciaAparato() {
		return referenciaAparato;
	}

	public void setReferenciaAparato(String referenciaAparato) {
		this.referenciaAparato = referenciaAparato;
	}

	public String getNumRAE() {
		return numRAE;
	}

	public void setNumRAE(String numRAE) {
		this.numRAE = numRAE;
	}

	public String getCodigoAdmin() {
		return codigoAdmin;
	}

	public void setCodigoAdmin(String codigoAdmin) {
		this.codigoAdmin = codigoAdmin;
	}

	public int getIdRel() {
		return idRel;
	}

	public void setIdRel(int idRel) {
		this.idRel = idRel;
	}
  

	public String getCodigoCliente() {
		return codigoCliente;
	}

	public void setCodigoCliente(String codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public String getNombreAdministrador() {
		return nombreAdministrador;
	}

	public void setNombreAdministrador(String nombreAdministrador) {
		this.nombreAdministrador = nombreAdministrador;
	}
	 
	
	/**
	 * Orders entries by codigoAdmin in String natural order, which is case-sensitive, so "A1"
	 * sorts before "a1". A null codigoAdmin on either side throws NullPointerException. Two
	 * entries with the same admin code compare as 0 even when their other fields differ.
	 */
	@Override
	public int compareTo(ElementoFirmaExterna elemento)
	{
		return this.getCodigoAdmin().compareTo(elemento.getCodigoAdmin());
	}

}
