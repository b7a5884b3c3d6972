/*
 * Persists one question definition of a questionnaire through ORMLite, with its variable,
 * description, type, length, allowed values, required flag and a related variable id.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

public class LineaCuestionario {

    /**
     * Uses id = true, not generatedId, so the caller must supply the key before inserting.
     * Inserting a row whose id is already stored fails on the primary key.
     */
    @DatabaseField(id = true)
    int id;
    @DatabaseField
    String cuestionarioId;
    @DatabaseField
    String variableId;
    @DatabaseField
    String descripcion;
    @DatabaseField
    String tipo;
    /**
     * Stored as an int, so an unset length reads as 0.
     */
    @DatabaseField
    int longitud;
    /**
     * Allowed values are held as one string; this class neither splits nor checks them.
     */
    @DatabaseField
    String valores;
    @DatabaseField
    boolean obligatorio;
    @DatabaseField
    String varRelId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCuestionarioId() {
        return cuestionarioId;
    }

    public void setCuestionarioId(String cuestionarioId) {
        this.cuestionarioId = cuestionarioId;
    }

    public String getVariableId() {
        return variableId;
    }

    public void setVariableId(String variableId) {
        this.variableId = variableId;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public int getLongitud() {
        return longitud;
    }

    public void setLongitud(int longitud) {
        this.longitud = longitud;
    }

    public String getValores() {
        return valores;
    }

    public void setValores(String valores) {
        this.valores = valores;
    }

    public boolean isObligatorio() {
        return obligatorio;
    }

    public void setObligatorio(boolean obligatorio) {
        this.obligatorio = obligatorio;
    }

    public String getVarRelId() {
        return varRelId;
    }

    public void setVarRelId(String varRelId) {
        this.varRelId = varRelId;
    }
}
