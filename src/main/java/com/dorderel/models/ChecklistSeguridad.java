/*
 * Models one ORMLite row for a safety checklist item: checked and correcto flags, descriptive
 * text, codes and an int parteId. The row can point to a ChecklistDefSeguridad, a LineaEngrase or
 * a LineaAviso through nullable foreign fields, each also marked with GsonHelper.GSonExclude.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

public class ChecklistSeguridad {
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    boolean checked;

    @DatabaseField
    String descripcion;

    /**
     * A separate number from the generated id, stored as given and 0 when unset.
     */
    @DatabaseField
    int idDorderel;

    @DatabaseField
    boolean correcto;

    @DatabaseField
    String codigo;

    @DatabaseField
    String tipo;

    /**
     * A plain int column rather than a foreign field, so ORMLite neither resolves nor validates
     * it.
     */
    @DatabaseField
    private int parteId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public int getIdDorderel() {
        return idDorderel;
    }

    public void setIdDorderel(int idDorderel) {
        this.idDorderel = idDorderel;
    }

    public boolean isCorrecto() {
        return correcto;
    }

    public void setCorrecto(boolean correcto) {
        this.correcto = correcto;
    }

    /**
     * For a foreign field ORMLite stores only the referenced object's id, and because no auto
     * refresh is set, a queried row returns an object with just that id filled in. canBeNull lets
     * the row exist without a definition; engrase and aviso below follow the same rules.
     */
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true, canBeNull = true)
    private ChecklistDefSeguridad checklistDefSeguridad;

    public ChecklistDefSeguridad getChecklistDefSeguridad() {
        return checklistDefSeguridad;
    }

    public void setChecklistDefSeguridad(ChecklistDefSeguridad checklistDefSeguridad) {
        this.checklistDefSeguridad = checklistDefSeguridad;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true, canBeNull = true)
    private LineaEngrase engrase;

    public LineaEngrase getEngrase() {
        return engrase;
    }

    public void setEngrase(LineaEngrase engrase) {
        this.engrase = engrase;
    }

    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true, canBeNull = true)
    private LineaAviso aviso;

    public LineaAviso getAviso() {
        return aviso;
    }

    public void setAviso(LineaAviso aviso) {
        this.aviso = aviso;
    }

    public int getParteId() {
        return parteId;
    }

    public void setParteId(int parteId) {
        this.parteId = parteId;
    }

}
