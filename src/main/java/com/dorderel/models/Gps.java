/*
 * Records an operator's position as a float latitude and longitude with a timestamp, persisted
 * through ORMLite.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Gps {

	@DatabaseField(generatedId = true)
	int id;

	@DatabaseField
	String codigoOperario;

	@DatabaseField
	float latitude;

	@DatabaseField
	float longitude;

	@DatabaseField
	Date fecha;
	
	@DatabaseField
	Date fechaTraspaso;
	
	@DatabaseField
	String tipo;

	@DatabaseField
	int idRel;

	/**
	 * No-argument constructor that ORMLite uses to build objects on a query; it leaves fecha null.
	 */
	public Gps() {
	}

	/**
	 * Stamps fecha with the current time when the object is built.
	 */
	public Gps(String codigoOperario, float lat, float lon) {
		this.codigoOperario = codigoOperario;
		this.latitude = lat;
		this.longitude = lon;
		this.fecha = new Date();
	}
	
	/**
	 * Narrows each coordinate to float. Near 40 degrees, float values are about 4e-6 degrees
	 * apart, so digits beyond that are lost.
	 */
	public Gps(String codigoOperario, double lat, double lon) {
		this(codigoOperario, (float)lat, (float)lon);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCodigoOperario() {
		return codigoOperario;
	}

	public void setCodigoOperario(String codigoOperario) {
		this.codigoOperario = codigoOperario;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public Date getFechaTraspaso() {
		return fechaTraspaso;
	}

	public void setFechaTraspaso(Date fechaTraspaso) {
		this.fechaTraspaso = fechaTraspaso;
	}
	
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public int getIdRel() {
		return idRel;
	}

	public void setIdRel(int id) {
		this.idRel = id;
	}

	/**
	 * An exact 0 in either coordinate counts as invalid: (0.0, 2.5) returns false, as does a Gps
	 * built with the no-argument constructor.
	 */
	public boolean isValid() {
		return latitude != 0 && longitude != 0;
	}
}
