/*
 * ORMLite row for one PTI movement of an operator, with a generated id, a start and an end date,
 * and two separate transfer dates.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Lone worker (PTI) movement of an operator: open while fechaFin is null.
 */
public class PTI {

    @DatabaseField(generatedId = true) int id;
    @DatabaseField String codigoOperario;
    @DatabaseField String tipo;
    @DatabaseField String codigo;
    @DatabaseField String codigoMotivo;
    @DatabaseField Date fechaInicio;
    @DatabaseField Date fechaFin;
    @DatabaseField Date fechaTraspaso;
    /**
     * This is kept apart from fechaTraspaso, so the end of the movement carries its own transfer
     * mark.
     */
    @DatabaseField Date fechaTraspasoFin;

    public PTI() {
    }

    public void setCodigoOperario(String codigoOperario) { this.codigoOperario = codigoOperario; }
    public void setFechaInicio(Date fechaInicio) { this.fechaInicio = fechaInicio; }
    public Date getFechaFin() { return fechaFin; }
}
