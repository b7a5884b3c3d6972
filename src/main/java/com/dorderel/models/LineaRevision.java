/*
 * Maps one inspection result of a device to a database row, holding its date, free-text result and
 * a dirty flag, with an id generated by ORMLite. codigoAparato and fechaTraspaso have setters but
 * no getters here.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Inspection (IIM) line of a device, sent while fechaTraspaso is null.
 */
public class LineaRevision {

    @DatabaseField(generatedId = true) int id;
    @DatabaseField String codigoAparato;
    @DatabaseField String descripcion;
    @DatabaseField Date fecha;
    @DatabaseField String resultado;
    /**
     * sucio is a plain flag stored with the row, and nothing in this class sets or clears it on
     * its own.
     */
    @DatabaseField boolean sucio;
    @DatabaseField Date fechaTraspaso;

    public LineaRevision() {
    }

    public int getId() { return id; }
    public void setCodigoAparato(String codigoAparato) { this.codigoAparato = codigoAparato; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public Date getFecha() { return fecha; }
    public void setFecha(Date fecha) { this.fecha = fecha; }
    public String getResultado() { return resultado; }
    public void setResultado(String resultado) { this.resultado = resultado; }
    public boolean isSucio() { return sucio; }
    public void setSucio(boolean sucio) { this.sucio = sucio; }
    /**
     * Storing a non-null date here changes the condition the class comment gives for sending the
     * line.
     */
    public void setFechaTraspaso(Date fechaTraspaso) { this.fechaTraspaso = fechaTraspaso; }
}
