/*
 * Stores one record as an ORMLite row. It holds a type, start and end dates, up to two operator
 * codes each with its own signature date, a travel date, an optional Concepto link with a
 * separately stored description, a work-order reference kept both as an int and as a string, an
 * integer quantity, and a second start/end range. The class only stores and returns values. It
 * checks no ordering between any of the dates and keeps no two fields consistent with each other.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Fichaje {
	
	/**
	 * The database generates id on first insert, so it stays 0 until the row is saved.
	 */
	@DatabaseField(generatedId = true)
	int id;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	@DatabaseField
	String tipo;

	@DatabaseField
	Date fechaInicio;
	
	@DatabaseField
	Date fechaFin;
	
	@DatabaseField
	String codigoOperario;

	@DatabaseField
	String observaciones;

	@DatabaseField
	Date fechaTraspaso;

	@DatabaseField
	Date fechaFirmaOperario;
	
	@DatabaseField
	String codigoOperario2;
	
	@DatabaseField
	Date fechaFirmaOperario2;
	
	@DatabaseField
	Date fechaDesplazamiento;
	
	/**
	 * This nullable foreign field keeps only the Concepto's id in the row. After a load, the
	 * Concepto object has just that id until it is refreshed through its DAO.
	 */
	@DatabaseField(canBeNull = true, foreign = true)
	private Concepto concepto;

	/**
	 * Kept in its own column, so the text can be read without loading the Concepto. Nothing here
	 * updates it when the linked Concepto changes.
	 */
	@DatabaseField
	String descripcionConcepto;
	
	/**
	 * idOt and numOT are stored independently, so a caller that changes one must keep the other in
	 * step.
	 */
	@DatabaseField
	int idOt;

	@DatabaseField
	String numOT;
	
	@DatabaseField
	int cantidad;
	
	/**
	 * This range is separate from fechaInicio and fechaFin. Neither pair is checked for start
	 * before end.
	 */
	@DatabaseField
	Date fechaInicioRango;
	
	@DatabaseField
	Date fechaFinRango;
	
	/**
	 * @return the fechaInicio
	 */
	public Date getFechaInicio() {
		// Returns the stored Date instance itself. A caller that mutates it changes this entity's
		// value, and the change is saved on the next update.
		return fechaInicio;
	}

	/**
	 * @param fechaInicio the fechaInicio to set
	 */
	public void setFechaInicio(Date fechaInicio) {
		this.fechaInicio = fechaInicio;
	}

	/**
	 * @return the fechaFin
	 */
	public Date getFechaFin() {
		return fechaFin;
	}

	/**
	 * @param fechaFin the fechaFin to set
	 */
	public void setFechaFin(Date fechaFin) {
		this.fechaFin = fechaFin;
	}

	/**
	 * @return the codigoOperario
	 */
	public String getCodigoOperario() {
		return codigoOperario;
	}
	/**
	 * @param codigoOperario the codigoOperario to set
	 */
	public void setCodigoOperario(String codigoOperario) {
		this.codigoOperario = codigoOperario;
	}

	/**
	 * @return the observaciones
	 */
	public String getObservaciones() {
		return observaciones;
	}

	/**
	 * @param observaciones the observaciones to set
	 */
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	/**
	 * @return the fechaTraspaso
	 */
	public Date getFechaTraspaso() {
		return fechaTraspaso;
	}

	/**
	 * @param fechaTraspaso the fechaTraspaso to set
	 */
	public void setFechaTraspaso(Date fechaTraspaso) {
		this.fechaTraspaso = fechaTraspaso;
	}

	/**
	 * @return the concepto
	 */
	public Concepto getConcepto() {
		return concepto;
	}

	/**
	 * @param concepto the concepto to set
	 */
	public void setConcepto(Concepto concepto) {
		this.concepto = concepto;
	}

	/**
	 * @return the descripcionConcepto
	 */
	public String getDescripcionConcepto() {
		return descripcionConcepto;
	}

	/**
	 * @param descripcionConcepto the descripcionConcepto to set
	 */
	public void setDescripcionConcepto(String descripcionConcepto) {
		this.descripcionConcepto = descripcionConcepto;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Date getFechaFirmaOperario() {
		return fechaFirmaOperario;
	}

	/**
	 * The argument is stored as fechaFirmaOperario, the first operator's signature date.
	 */
	public void setFechaFirmaOperario(Date fechaPDAFincron) {
		this.fechaFirmaOperario = fechaPDAFincron;
	}

	public String getCodigoOperario2() {
		return codigoOperario2;
	}

	public void setCodigoOperario2(String codigoOperario2) {
		this.codigoOperario2 = codigoOperario2;
	}

	public Date getFechaFirmaOperario2() {
		return fechaFirmaOperario2;
	}

	public void setFechaFirmaOperario2(Date fechaPDAFincron2) {
		// Stores the second operator's signature date, which is independent of the first
		// operator's date.
		this.fechaFirmaOperario2 = fechaPDAFincron2;
	}

	public Date getFechaDesplazamiento() {
		return fechaDesplazamiento;
	}

	public void setFechaDesplazamiento(Date fechaDesplazamiento) {
		this.fechaDesplazamiento = fechaDesplazamiento;
	}

	public int getIdOt() {
		return idOt;
	}

	public void setIdOt(int idOt) {
		this.idOt = idOt;
	}

	public String getNumOT() {
		return numOT;
	}

	public void setNumOT(String numOT) {
		this.numOT = numOT;
	}

	public int getCantidad() {
		return cantidad;
	}

	/**
	 * cantidad is an int, so fractional quantities are truncated by the caller before they reach
	 * this field.
	 */
	public void setCantidad(int cantidad) {
		this.cantidad = cantidad;
	}

	public Date getFechaInicioRango() {
		return fechaInicioRango;
	}

	public void setFechaInicioRango(Date fechaInicioRango) {
		this.fechaInicioRango = fechaInicioRango;
	}

	public Date getFechaFinRango() {
		return fechaFinRango;
	}

	public void setFechaFinRango(Date fechaFinRango) {
		this.fechaFinRango = fechaFinRango;
	}
	
}
