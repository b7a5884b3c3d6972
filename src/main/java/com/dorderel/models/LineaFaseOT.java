/*
 * Maps one work order phase through ORMLite, with its identifiers, text, end date and state, and
 * the time spent and lost on it.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Phase of a work order (idOT).
 */
public class LineaFaseOT {

    /**
     * This key is not generated. The caller must set it through setId before the row is created,
     * and the value must be unique in the table.
     */
    @DatabaseField(id = true) int id;
    /**
     * Ties the phase to its work order by number only; there is no foreign object here.
     */
    @DatabaseField int idOT;
    @DatabaseField String faseId;
    @DatabaseField String fase;
    @DatabaseField String descripcion;
    @DatabaseField String observaciones;
    @DatabaseField Date fechaFin;
    @DatabaseField boolean finalizado;
    /**
     * An int state kept apart from the finalizado flag; nothing in this class keeps the two
     * consistent.
     */
    @DatabaseField int estado;
    @DatabaseField String dia;
    /**
     * Both times are doubles set by callers, and this class does no arithmetic on them.
     */
    @DatabaseField double tiempoEmpleado;
    @DatabaseField double tiempoPerdido;

    public LineaFaseOT() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setIdOT(int idOT) { this.idOT = idOT; }
    public String getFaseId() { return faseId; }
    public void setFaseId(String faseId) { this.faseId = faseId; }
    public String getFase() { return fase; }
    public void setFase(String fase) { this.fase = fase; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public void setObservaciones(String observaciones) { this.observaciones = observaciones; }
    public Date getFechaFin() { return fechaFin; }
    public void setFechaFin(Date fechaFin) { this.fechaFin = fechaFin; }
    public boolean isFinalizado() { return finalizado; }
    public void setFinalizado(boolean finalizado) { this.finalizado = finalizado; }
    public void setEstado(int estado) { this.estado = estado; }
    public void setDia(String dia) { this.dia = dia; }
    public void setTiempoEmpleado(double tiempoEmpleado) { this.tiempoEmpleado = tiempoEmpleado; }
    public void setTiempoPerdido(double tiempoPerdido) { this.tiempoPerdido = tiempoPerdido; }
}
