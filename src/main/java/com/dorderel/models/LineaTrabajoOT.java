/*
 * Maps one task of a work order to a database row. The primary key is assigned by the caller
 * rather than generated, so the id must be set before the row is inserted. The link to the order
 * is held twice, as a foreign ordenTrabajo and as the plain int idOT, and the two are set
 * separately. The checked flag is not a column and lives only on the object, while the second
 * constructor builds a list header instead of a real task.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Task of a work order (ordenTrabajo, idOT); ids come from the server, new local tasks get negative ones.
 */
public class LineaTrabajoOT {

    /**
     * With id = true ORMLite uses this value as the key without generating one, so a repeated id
     * refers to the same row.
     */
    @DatabaseField(id = true) int id;
    /**
     * As an ORMLite foreign field it stores only the order's id, and a loaded task holds an order
     * object with just that id set.
     */
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true, canBeNull = true)
    OrdenTrabajo ordenTrabajo;
    /**
     * idOT is not kept in step with ordenTrabajo: setting one leaves the other unchanged, so
     * callers must set both.
     */
    @DatabaseField int idOT;
    @DatabaseField String numLinea;
    @DatabaseField String descripcion;
    /**
     * cantidad is stored as text, not a number, so it is not checked or converted here.
     */
    @DatabaseField String cantidad;
    @DatabaseField String tipoFase;
    @DatabaseField String fase;
    @DatabaseField String verificacion;
    /**
     * estado also carries the header marker set by the second constructor, so a real task must
     * never use that value.
     */
    @DatabaseField int estado;
    @DatabaseField String codigoOperario;
    @DatabaseField Date fechaInicio;
    @DatabaseField Date fechaFin;
    @DatabaseField boolean finalizado;
    /**
     * finalizado and finalizadoenServicio are separate flags, and setting one does not change the
     * other.
     */
    @DatabaseField boolean finalizadoenServicio;
    @DatabaseField boolean control;
    @DatabaseField double tiempoPrevisto;
    @DatabaseField String observaciones;
    boolean checked;

    public LineaTrabajoOT() {
    }

    /**
     * Group header shown in the task lists; estado -99 marks it as a header.
     */
    public LineaTrabajoOT(String descripcion) {
        // Only the description and the marker are set, so the header keeps id 0, idOT 0 and no
        // order link.
        this.descripcion = descripcion;
        this.estado = -99;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    /**
     * There is no getter for the order, so the link is written from here but read back only
     * through idOT.
     */
    public void setOrdenTrabajo(OrdenTrabajo ordenTrabajo) { this.ordenTrabajo = ordenTrabajo; }
    public int getIdOT() { return idOT; }
    public void setIdOT(int idOT) { this.idOT = idOT; }
    public String getNumLinea() { return numLinea; }
    public void setNumLinea(String numLinea) { this.numLinea = numLinea; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public String getCantidad() { return cantidad; }
    public void setCantidad(String cantidad) { this.cantidad = cantidad; }
    public String getTipoFase() { return tipoFase; }
    public void setTipoFase(String tipoFase) { this.tipoFase = tipoFase; }
    public String getFase() { return fase; }
    public void setFase(String fase) { this.fase = fase; }
    public String getVerificacion() { return verificacion; }
    public void setVerificacion(String verificacion) { this.verificacion = verificacion; }
    public int getEstado() { return estado; }
    public void setEstado(int estado) { this.estado = estado; }
    public String getCodigoOperario() { return codigoOperario; }
    public void setCodigoOperario(String codigoOperario) { this.codigoOperario = codigoOperario; }
    /**
     * fechaInicio has a getter but no setter in this class, so it is filled only when the row is
     * read.
     */
    public Date getFechaInicio() { return fechaInicio; }
    public Date getFechaFin() { return fechaFin; }
    public void setFechaFin(Date fechaFin) { this.fechaFin = fechaFin; }
    public boolean isFinalizado() { return finalizado; }
    public void setFinalizado(boolean finalizado) { this.finalizado = finalizado; }
    public boolean isFinalizadoenServicio() { return finalizadoenServicio; }
    public void setFinalizadoenServicio(boolean finalizadoenServicio) { this.finalizadoenServicio = finalizadoenServicio; }
    public boolean isControl() { return control; }
    public void setControl(boolean control) { this.control = control; }
    public double getTiempoPrevisto() { return tiempoPrevisto; }
    public void setTiempoPrevisto(double tiempoPrevisto) { this.tiempoPrevisto = tiempoPrevisto; }
    public String getObservaciones() { return observaciones; }
    public void setObservaciones(String observaciones) { this.observaciones = observaciones; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
