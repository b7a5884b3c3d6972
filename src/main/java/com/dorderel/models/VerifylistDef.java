/*
 * ORMLite row defining one verification item, with a code and description. It is tied to a device
 * code and a period (ejercicio, mes), and has a line number and an inicio–fin date range.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Verification list item for a device (aparato) in a period (ejercicio, mes).
 */
public class VerifylistDef {

    /**
     * This id is not generated. The caller supplies it with setId, and creating a second row with
     * the same id fails on the duplicate key.
     */
    @DatabaseField(id = true) int id;
    @DatabaseField String codigo;
    @DatabaseField String descripcion;
    /**
     * aparato has a setter but no getter. ejercicio, mes and numLinea have no accessor in this
     * class.
     */
    @DatabaseField String aparato;
    @DatabaseField int ejercicio;
    @DatabaseField int mes;
    @DatabaseField int numLinea;
    @DatabaseField Date inicio;
    @DatabaseField Date fin;

    public VerifylistDef() {
    }

    public void setId(int id) { this.id = id; }
    public String getCodigo() { return codigo; }
    public void setCodigo(String codigo) { this.codigo = codigo; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public void setAparato(String aparato) { this.aparato = aparato; }
    public Date getInicio() { return inicio; }
    public void setInicio(Date inicio) { this.inicio = inicio; }
    public Date getFin() { return fin; }
    public void setFin(Date fin) { this.fin = fin; }
}
