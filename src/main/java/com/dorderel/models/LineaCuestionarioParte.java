/*
 * Persists through ORMLite a row that carries the same eight definition fields as
 * LineaCuestionario. It adds resultado, idRel, tipoParte, lineaId and tipoDestinatario. Ids here
 * are generated rather than taken from LineaCuestionario, so the same question definition can
 * appear in many rows.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

public class LineaCuestionarioParte {

    /**
     * Generated on insert and unrelated to the LineaCuestionario id, so the two values need not
     * match.
     */
    @DatabaseField(generatedId = true)
    int id;
    /**
     * idRel and lineaId are plain int columns, not ORMLite foreign fields. Nothing checks that
     * they point to an existing row, and both read as 0 when unset.
     */
    @DatabaseField
    int idRel;
    @DatabaseField
    String tipoParte;
    @DatabaseField
    String cuestionarioId;
    @DatabaseField
    int lineaId;
    @DatabaseField
    String variableId;
    @DatabaseField
    String descripcion;
    @DatabaseField
    String tipo;
    @DatabaseField
    int longitud;
    @DatabaseField
    String valores;
    /**
     * Has no counterpart in LineaCuestionario and stays null until set.
     */
    @DatabaseField
    String resultado;
    @DatabaseField
    boolean obligatorio;
    @DatabaseField
    String varRelId;
    @DatabaseField
    String tipoDestinatario;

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

    public String getCuestionarioId() {
        return cuestionarioId;
    }

    public void setCuestionarioId(String cuestionarioId) {
        this.cuestionarioId = cuestionarioId;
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

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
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

    public String getTipoDestinatario() {
        return tipoDestinatario;
    }

    public void setTipoDestinatario(String tipoDestinatario) {
        this.tipoDestinatario = tipoDestinatario;
    }
}
