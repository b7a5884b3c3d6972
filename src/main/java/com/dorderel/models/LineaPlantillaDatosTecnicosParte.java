/*
 * Stores one entered result as an ORMLite row. The row repeats the definition columns of
 * LineaPlantillaDatosTecnicos (variable, type, length, allowed values, required flag, varRelId)
 * and adds resultado, observaciones and numOT. idRel, tipoParte, plantillaId and lineaId tie it to
 * other records as plain values only. The matching template line can be attached in memory through
 * lineaPlantilla, which is never stored.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

public class LineaPlantillaDatosTecnicosParte {
    /**
     * Generated by the database on insert, unlike the caller-supplied id of
     * LineaPlantillaDatosTecnicos.
     */
    @DatabaseField(generatedId = true)
    int id;
    /**
     * idRel and tipoParte are plain columns with no foreign constraint.
     */
    @DatabaseField
    int idRel;
    @DatabaseField
    String tipoParte;
    @DatabaseField
    String plantillaId;
    /**
     * An int like LineaPlantillaDatosTecnicos.id, but it is a plain column: loading this row does
     * not load any template line.
     */
    @DatabaseField
    int lineaId;
    @DatabaseField
    String variableId;
    @DatabaseField
    String tipo;
    @DatabaseField
    String descripcion;
    /**
     * These definition fields are separate columns on this row, so editing a
     * LineaPlantillaDatosTecnicos row later does not change results already saved.
     */
    @DatabaseField
    String tipoVariable;
    @DatabaseField
    int longitud;
    @DatabaseField
    String valores;
    @DatabaseField
    boolean obligatorio;
    /**
     * Kept as a string whatever tipoVariable is; nothing here converts it or checks it against
     * longitud or valores.
     */
    @DatabaseField
    String resultado;
    @DatabaseField
    String varRelId;
    @DatabaseField
    String observaciones;
    @DatabaseField
    String numOT;

    //campos que no se mantienen en la BD
    @GsonHelper.GSonExclude
    LineaPlantillaDatosTecnicos lineaPlantilla;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdRel() {
        return idRel;
    }

    public void setIdRel(int idRel) {
        this.idRel = idRel;
    }

    public String getTipoParte() {
        return tipoParte;
    }

    public void setTipoParte(String tipoParte) {
        this.tipoParte = tipoParte;
    }

    public String getPlantillaId() {
        return plantillaId;
    }

    public void setPlantillaId(String plantillaId) {
        this.plantillaId = plantillaId;
    }

    public int getLineaId() {
        return lineaId;
    }

    public void setLineaId(int lineaId) {
        this.lineaId = lineaId;
    }

    public String getVariableId() {
        return variableId;
    }

    public void setVariableId(String variableId) {
        this.variableId = variableId;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getTipoVariable() {
        return tipoVariable;
    }

    public void setTipoVariable(String tipoVariable) {
        this.tipoVariable = tipoVariable;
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

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public String getVarRelId() {
        return varRelId;
    }

    public void setVarRelId(String varRelId) {
        this.varRelId = varRelId;
    }

    /**
     * Null on any row read from the database until something sets it. Nothing here keeps it in
     * step with lineaId or plantillaId.
     */
    public LineaPlantillaDatosTecnicos getLineaPlantilla() {
        return lineaPlantilla;
    }

    public void setLineaPlantilla(LineaPlantillaDatosTecnicos lineaPlantilla) {
        this.lineaPlantilla = lineaPlantilla;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getNumOT() {
        return numOT;
    }

    public void setNumOT(String numOT) {
        this.numOT = numOT;
    }
}
