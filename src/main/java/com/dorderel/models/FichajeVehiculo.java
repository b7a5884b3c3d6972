/*
 * ORMLite entity for an operator's vehicle clock-in. It stores a start code and time, an end code
 * and time, notes, and two separate transfer timestamps, fechaTraspaso and fechaTraspasoFin. Each
 * field has its own getter and setter, so the start and end halves can be filled and marked
 * independently.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Vehicle clock-in: the vehicle codes read at start and at end.
 */
public class FichajeVehiculo {

    /**
     * The database assigns this key on insert, so it has a getter but no setter.
     */
    @DatabaseField(generatedId = true) int id;
    @DatabaseField String codigoOperario;
    @DatabaseField String codigoEntrada;
    @DatabaseField String codigoSalida;
    @DatabaseField Date fechaInicio;
    @DatabaseField Date fechaFin;
    @DatabaseField String observaciones;
    /**
     * Transfer date for the record as a whole.
     */
    @DatabaseField Date fechaTraspaso;
    /**
     * Second transfer date, kept apart from fechaTraspaso so the end half can be marked on its
     * own.
     */
    @DatabaseField Date fechaTraspasoFin;

    public FichajeVehiculo() {
    }

    public int getId() { return id; }
    public String getCodigoOperario() { return codigoOperario; }
    public void setCodigoOperario(String codigoOperario) { this.codigoOperario = codigoOperario; }
    public String getCodigoEntrada() { return codigoEntrada; }
    public void setCodigoEntrada(String codigoEntrada) { this.codigoEntrada = codigoEntrada; }
    public String getCodigoSalida() { return codigoSalida; }
    public void setCodigoSalida(String codigoSalida) { this.codigoSalida = codigoSalida; }
    public Date getFechaInicio() { return fechaInicio; }
    public void setFechaInicio(Date fechaInicio) { this.fechaInicio = fechaInicio; }
    public Date getFechaFin() { return fechaFin; }
    public void setFechaFin(Date fechaFin) { this.fechaFin = fechaFin; }
    public String getObservaciones() { return observaciones; }
    public void setObservaciones(String observaciones) { this.observaciones = observaciones; }
    public Date getFechaTraspaso() { return fechaTraspaso; }
    public void setFechaTraspaso(Date fechaTraspaso) { this.fechaTraspaso = fechaTraspaso; }
    public Date getFechaTraspasoFin() { return fechaTraspasoFin; }
    public void setFechaTraspasoFin(Date fechaTraspasoFin) { this.fechaTraspasoFin = fechaTraspasoFin; }
}
