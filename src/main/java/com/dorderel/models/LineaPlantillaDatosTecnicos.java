/*
 * Holds one line of a template as an ORMLite row. The line records its position (parentId, orden,
 * nivel, ordenPath) and the variable it describes, along with type, length, allowed values,
 * default and a required flag. There is no logic in the class, only columns with plain accessors,
 * and every reference to another row is a plain value rather than a foreign link.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

public class LineaPlantillaDatosTecnicos {
    /**
     * Declared with id = true rather than generatedId, so the caller must supply the id. A second
     * line with the same id collides on the primary key.
     */
    @DatabaseField(id = true)
    int id;
    /**
     * plantillaId and parentId are plain values; ORMLite resolves neither one into an object, and
     * the database checks neither one.
     */
    @DatabaseField
    String plantillaId;
    @DatabaseField
    int parentId;
    @DatabaseField
    int orden;
    @DatabaseField
    int nivel;
    @DatabaseField
    String variableId;
    @DatabaseField
    String tipo;
    @DatabaseField
    String nombre;
    @DatabaseField
    String tipoVariable;
    /**
     * longitud, valores and obligatorio are only stored here; nothing in this class applies them
     * to any entered value.
     */
    @DatabaseField
    int longitud;
    @DatabaseField
    String valores;
    @DatabaseField
    boolean obligatorio;
    @DatabaseField
    String varRelId;
    @DatabaseField
    String ordenPath;
    /**
     * The default is a string, like valores, whatever tipoVariable says.
     */
    @DatabaseField
    String defecto;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlantillaId() {
        return plantillaId;
    }

    public void setPlantillaId(String plantillaId) {
        this.plantillaId = plantillaId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public int getNivel() {
        return nivel;
    }

    public void setNivel(int nivel) {
        this.nivel = nivel;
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

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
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

    public String getVarRelId() {
        return varRelId;
    }

    public void setVarRelId(String varRelId) {
        this.varRelId = varRelId;
    }

    public String getOrdenPath() {
        return ordenPath;
    }

    public void setOrdenPath(String ordenPath) {
        this.ordenPath = ordenPath;
    }

    public String getDefecto() {
        return defecto;
    }

    public void setDefecto(String defecto) {
        this.defecto = defecto;
    }
}
