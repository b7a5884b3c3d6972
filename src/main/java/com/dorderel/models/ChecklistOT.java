/*
 * ORMLite entity for a checklist item of a work order. It holds description, location, hours and a
 * verification flag with its date. It points to the order through the plain integer idOT rather
 * than a foreign object. idDorderel is kept alongside the database-generated local id.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Checklist item of a work order (idOT), matched by idDorderel on sync.
 */
public class ChecklistOT {

    @DatabaseField(generatedId = true) int id;
    @DatabaseField int idDorderel;
    @DatabaseField int idOT;
    /**
     * Stored as text, so any ordering on this column is lexicographic: "10" sorts before "9".
     */
    @DatabaseField String numLinea;
    @DatabaseField String codigo;
    @DatabaseField String descripcion;
    @DatabaseField String ubicacion;
    @DatabaseField String tipo;
    @DatabaseField double horas;
    @DatabaseField String observaciones;
    /**
     * setVerificado and setFechaVerificado are independent. Nothing here keeps the date consistent
     * with the flag, and the date has no getter.
     */
    @DatabaseField boolean verificado;
    @DatabaseField Date fechaVerificado;

    public ChecklistOT() {
    }

    public int getId() { return id; }
    public void setIdDorderel(int idDorderel) { this.idDorderel = idDorderel; }
    public void setIdOT(int idOT) { this.idOT = idOT; }
    public void setNumLinea(String numLinea) { this.numLinea = numLinea; }
    public void setCodigo(String codigo) { this.codigo = codigo; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public String getUbicacion() { return ubicacion; }
    public void setUbicacion(String ubicacion) { this.ubicacion = ubicacion; }
    public String getTipo() { return tipo; }
    public void setTipo(String tipo) { this.tipo = tipo; }
    public double getHoras() { return horas; }
    public void setHoras(double horas) { this.horas = horas; }
    public boolean isVerificado() { return verificado; }
    public void setVerificado(boolean verificado) { this.verificado = verificado; }
    public void setFechaVerificado(Date fechaVerificado) { this.fechaVerificado = fechaVerificado; }
}
