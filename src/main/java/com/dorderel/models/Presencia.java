/*
 * Records one presence entry, with a date and two codes, in a table that ORMLite maps, along with
 * a separate transfer date.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Presencia {
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    Date P_FECHA;
    @DatabaseField
    String P_CODAPA;
    @DatabaseField
    String P_CODOPE;
    @DatabaseField
    Date fechaTraspaso;

    /**
     * There is no setter, so only ORMLite writes this field when it loads a row or creates a new
     * one.
     */
    public int getId() {
        return id;
    }

    public Date getP_FECHA() {
        return P_FECHA;
    }

    public void setP_FECHA(Date p_FECHA) {
        this.P_FECHA = p_FECHA;
    }

    public String getP_CODAPA() {
        return P_CODAPA;
    }

    public void setP_CODAPA(String p_CODAPA) {
        this.P_CODAPA = p_CODAPA;
    }

    public String getP_CODOPE() {
        return P_CODOPE;
    }

    public void setP_CODOPE(String p_CODOPE) {
        this.P_CODOPE = p_CODOPE;
    }

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }
}
