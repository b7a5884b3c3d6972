/*
 * ORMLite entity for an operator's daily report: header codes, start and end dates, the operator's
 * sign-off date, vehicle and delegation data, notes and a finalizado flag. The lineas list has no
 * @DatabaseField, so ORMLite neither stores nor loads it. It stays null until a caller fills it
 * with setLineas. Every persisted field has a getter and a setter, with two exceptions: id has
 * only a getter and fechaTraspaso only a setter.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

/**
 * Daily report of an operator (operarioId); its lines are LineaParteDiario rows named by parteId.
 */
public class ParteDiario {

    /**
     * ORMLite generates this value on insert. It is 0 on a new object until the row is created,
     * and it has no setter.
     */
    @DatabaseField(generatedId = true) int id;
    @DatabaseField String operarioId;
    /**
     * ejercicio and numParte are strings, so any comparison or ordering on them is textual. For
     * example, "10" sorts before "9".
     */
    @DatabaseField String ejercicio;
    @DatabaseField String numParte;
    @DatabaseField String tipo;
    @DatabaseField Date fecha;
    @DatabaseField Date fechaFin;
    @DatabaseField Date fechaFirmaOperario;
    @DatabaseField Date fechaTraspaso;
    @DatabaseField String vehiculoId;
    @DatabaseField String delegacionId;
    @DatabaseField String estadoVehiculo;
    @DatabaseField String observaciones;
    @DatabaseField boolean finalizado;
    /**
     * This is not a column. Saving a ParteDiario does not save its lines, and loading one leaves
     * this field null.
     */
    List<LineaParteDiario> lineas;

    public ParteDiario() {
    }

    public int getId() { return id; }
    public String getOperarioId() { return operarioId; }
    public void setOperarioId(String operarioId) { this.operarioId = operarioId; }
    public String getEjercicio() { return ejercicio; }
    public void setEjercicio(String ejercicio) { this.ejercicio = ejercicio; }
    public String getNumParte() { return numParte; }
    public void setNumParte(String numParte) { this.numParte = numParte; }
    public String getTipo() { return tipo; }
    public void setTipo(String tipo) { this.tipo = tipo; }
    public Date getFecha() { return fecha; }
    public void setFecha(Date fecha) { this.fecha = fecha; }
    public Date getFechaFin() { return fechaFin; }
    public void setFechaFin(Date fechaFin) { this.fechaFin = fechaFin; }
    public Date getFechaFirmaOperario() { return fechaFirmaOperario; }
    public void setFechaFirmaOperario(Date fechaFirmaOperario) { this.fechaFirmaOperario = fechaFirmaOperario; }
    public void setFechaTraspaso(Date fechaTraspaso) { this.fechaTraspaso = fechaTraspaso; }
    public String getVehiculoId() { return vehiculoId; }
    public void setVehiculoId(String vehiculoId) { this.vehiculoId = vehiculoId; }
    public String getDelegacionId() { return delegacionId; }
    public void setDelegacionId(String delegacionId) { this.delegacionId = delegacionId; }
    public String getEstadoVehiculo() { return estadoVehiculo; }
    public void setEstadoVehiculo(String estadoVehiculo) { this.estadoVehiculo = estadoVehiculo; }
    public String getObservaciones() { return observaciones; }
    public void setObservaciones(String observaciones) { this.observaciones = observaciones; }
    public boolean isFinalizado() { return finalizado; }
    public void setFinalizado(boolean finalizado) { this.finalizado = finalizado; }
    public List<LineaParteDiario> getLineas() { return lineas; }
    public void setLineas(List<LineaParteDiario> lineas) { this.lineas = lineas; }
}
