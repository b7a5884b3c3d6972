/*
 * ORMLite entity for one log entry, filled only through setters.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Application log entry; rows with no fechaTraspaso are still to be sent.
 */
public class AppLog {

    /**
     * generatedId makes the database assign the key on insert, and there is no setter for it.
     */
    @DatabaseField(generatedId = true) int id;
    @DatabaseField Date fecha;
    @DatabaseField String nivel;
    @DatabaseField String tipo;
    @DatabaseField String descripcion;
    /**
     * The operator code is stored as plain text rather than as a foreign reference.
     */
    @DatabaseField String operarioId;
    @DatabaseField Date fechaTraspaso;

    public AppLog() {
    }

    public void setFecha(Date fecha) { this.fecha = fecha; }
    public void setNivel(String nivel) { this.nivel = nivel; }
    public void setTipo(String tipo) { this.tipo = tipo; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public void setOperarioId(String operarioId) { this.operarioId = operarioId; }
    public void setFechaTraspaso(Date fechaTraspaso) { this.fechaTraspaso = fechaTraspaso; }
}
