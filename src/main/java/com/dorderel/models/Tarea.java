package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Task sent from one operator to another, persisted through ORMLite.
 */
public class Tarea {

    /*
        CONF	id	int, ID Main, Autonumerico, no nulo, único
        CONF	fecha	Date, Fecha de inicio
        CONF	fechaFin	Date, Fecha fin
        CONF	tarea	Varchar, descripción de la tarea
        CONF	codigoOperario	Varchar, Código del operario
        CONF	codigoOperarioDestino	Varchar, Código del operario destino
        CONF	idDorderel	int, ID generado en Dorderel, indexado
        CONF	finalizado	boolean, si ya está finalizada o no
        CONF	codigoOperarioSolucion	Varchar, Código de operario que lo ha resuelto
        CONF	fechaTraspaso	Date, Fecha de traspaso de los datos
    */

    @DatabaseField(generatedId = true) int id;
    @DatabaseField String tarea;
    @DatabaseField Date fecha;
    @DatabaseField Date fechaFin;
    /**
     * Indexed because local rows are looked up by the id assigned on the server side.
     */
    @DatabaseField (index = true) int idDorderel;
    @DatabaseField String codigoOperario;
    @DatabaseField String codigoOperarioDestino;
    @DatabaseField Date fechaTraspaso;
    /**
     * finalizado is kept separately from fechaFin, so a task can carry an end date and still not
     * be marked finished.
     */
    @DatabaseField boolean finalizado;
    /**
     * This may differ from both the source and the destination operator, since it records who
     * actually resolved the task.
     */
    @DatabaseField String codigoOperarioSolucion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdDorderel() {
        return idDorderel;
    }

    public void setIdDorderel(int idDorderel) {
        this.idDorderel = idDorderel;
    }

    public String getCodigoOperario() {
        return codigoOperario;
    }

    public void setCodigoOperario(String codigoOperario) {
        this.codigoOperario = codigoOperario;
    }

    public String getTarea() {
        return tarea;
    }

    public void setTarea(String tarea) {
        this.tarea = tarea;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Date getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public String getCodigoOperarioDestino() {
        return codigoOperarioDestino;
    }

    public void setCodigoOperarioDestino(String codigoOperarioDestino) {
        this.codigoOperarioDestino = codigoOperarioDestino;
    }

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }

    public boolean isFinalizado() {
        return finalizado;
    }

    public void setFinalizado(boolean finalizado) {
        this.finalizado = finalizado;
    }

    public String getCodigoOperarioSolucion() {
        return codigoOperarioSolucion;
    }

    public void setCodigoOperarioSolucion(String codigoOperarioSolucion) {
        this.codigoOperarioSolucion = codigoOperarioSolucion;
    }
}
