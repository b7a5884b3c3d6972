/*
 * Holds one database row per instance through ORMLite @DatabaseField columns: a generated id,
 * several codes and identifiers, and a set of timestamps. The class has only accessors and no
 * logic of its own.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class RegistroOperario {

    /**
     * The database assigns this value on insert; it stays 0 until the object is saved.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    int idDorderel;

    @DatabaseField
    int idElemento;

    @DatabaseField
    String codigoOperario;

    @DatabaseField
    String codigoAparato;

    @DatabaseField
    Date fechaInicio;

    @DatabaseField
    Date fechaFin;

    @DatabaseField
    Date fechaNotificacion;

    /**
     * ORMLite derives the column name from the field name by default, so renaming this capitalised
     * field would also change the column it maps to. It is a String here, while Recordatorio's
     * idRel is an int.
     */
    @DatabaseField
    String IdRel;

    @DatabaseField
    String tipo;

    @DatabaseField
    Date fechaTraspaso;

    /**
     * This field is private, unlike the other package-visible fields, so code in the same package
     * must use its accessors.
     */
    @DatabaseField
    private Date fechaInicioTrabajo;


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

    public String getCodigoAparato() {
        return codigoAparato;
    }

    public void setCodigoAparato(String codigoAparato) {
        this.codigoAparato = codigoAparato;
    }

    public Date getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(Date fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public Date getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getIdRel() {
        return IdRel;
    }

    public void setIdRel(String idRel) {
        IdRel = idRel;
    }

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }

    public Date getFechaNotificacion() {
        return fechaNotificacion;
    }

    public void setFechaNotificacion(Date fechaNotificacion) {
        this.fechaNotificacion = fechaNotificacion;
    }

    public int getIdElemento() {
        return idElemento;
    }

    public void setIdElemento(int idElemento) {
        this.idElemento = idElemento;
    }

    public void setFechaInicioTrabajo(Date fechaInicioTrabajo) {
        this.fechaInicioTrabajo = fechaInicioTrabajo;
    }

    public Date getFechaInicioTrabajo() {
        return fechaInicioTrabajo;
    }

}
