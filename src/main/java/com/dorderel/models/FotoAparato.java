/*
 * Holds an ORMLite row that groups photos of one aparato, with start and end dates, operator and
 * aparato codes, observations, a photo count, descriptive text fields and two boolean aviso flags.
 * Foto.create(FotoAparato) copies codigoOperario and codigoAparato from this record into each
 * photo it links here, so both should be set before photos are created.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class FotoAparato {

	/**
	 * ORMLite generates this on insert; it is 0 before the row is created.
	 */
	@DatabaseField(generatedId = true)
	int id;

	@DatabaseField
	Date fechaInicio;

	@DatabaseField
	Date fechaFin;

	@DatabaseField
	String codigoOperario;

	@DatabaseField
	String codigoAparato;

	@DatabaseField
	String observaciones;

	/**
	 * Stored as its own column; nothing in this class keeps it equal to the size of fotos.
	 */
	@DatabaseField
	int numFotos;
	
	/**
	 * Stays null until setFechaTraspaso is called.
	 */
	@DatabaseField
	Date fechaTraspaso;
	
	/**
	 * Has no DatabaseField, so ORMLite neither stores nor loads it; on rows read from the database
	 * it stays null until setFotos is called. It is also marked for exclusion through GsonHelper.
	 */
	@GsonHelper.GSonExclude
	List<Foto> fotos;

	@DatabaseField
	String nombreAparato;

	@DatabaseField
	String domicilioAparato;

	@DatabaseField
	String poblacionAparato;

	@DatabaseField
	String numRAE;

	@DatabaseField
	String referenciaAparato;
	
	@DatabaseField
	boolean avisoComercial;
	
	@DatabaseField
	boolean avisoOficina;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getFechaInicio() {
		return fechaInicio;
	}

	public void setFechaInicio(Date fechai) {
		this.fechaInicio = fechai;
	}

	public Date getFechaFin() {
		return fechaFin;
	}

	public void setFechaFin(Date fechaf) {
		this.fechaFin = fechaf;
	}

	public String getCodigoOperario() {
		return codigoOperario;
	}

	public void setCodigoOperario(String codigoOperario) {
		this.codigoOperario = codigoOperario;
	}

	public String getCodigoAparato() {
		return codigoAparato;
	}

	public void setCodigoAparato(String codigoAparato) {
		this.codigoAparato = codigoAparato;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public int getNumFotos() {
		return numFotos;
	}

	public void setNumFotos(int numFotos) {
		this.numFotos = numFotos;
	}

	public Date getFechaTraspaso() {
		return fechaTraspaso;
	}

	public void setFechaTraspaso(Date fechaTraspaso) {
		this.fechaTraspaso = fechaTraspaso;
	}
	
	public List<Foto> getFotos() {
		return fotos;
	}

	public void setFotos(List<Foto> fotos) {
		this.fotos = fotos;
	}

	public String getNombreAparato() {
		return nombreAparato;
	}

	public void setNombreAparato(String nombreAparato) {
		this.nombreAparato = nombreAparato;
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

	public String getNumRAE() {
		return numRAE;
	}

	public void setNumRAE(String numRAE) {
		this.numRAE = numRAE;
	}

	public String getReferenciaAparato() {
		return referenciaAparato;
	}

	public void setReferenciaAparato(String referenciaAparato) {
		this.referenciaAparato = referenciaAparato;
	}

	public boolean isAvisoComercial() {
		return avisoComercial;
	}

	public void setAvisoComercial(boolean avisoComercial) {
		this.avisoComercial = avisoComercial;
	}

	public boolean isAvisoOficina() {
		return avisoOficina;
	}

	public void setAvisoOficina(boolean avisoOficina) {
		this.avisoOficina = avisoOficina;
	}	
}
