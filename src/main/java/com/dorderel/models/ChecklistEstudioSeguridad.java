/*
 * Maps one checklist line of a safety study to an ORMLite table. Each row holds a generated local
 * id, codes and a text, three boolean flags, a required link to its EstudioSeguridad and an
 * optional link to a ChecklistDefSeguridad. The class only carries state, and each accessor reads
 * or writes one field directly.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

public class ChecklistEstudioSeguridad {

    /**
     * The database assigns id on insert; idDorderel is a separate stored int that nothing here
     * derives from id.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    int idDorderel;

    @DatabaseField
    String codigo;

    @DatabaseField
    String tipo;

    @DatabaseField
    String descripcion;

    /**
     * checked, correcto and concerne are separate columns, each false on a new object until set.
     */
    @DatabaseField
    boolean checked;

    @DatabaseField
    boolean correcto;

    @DatabaseField
    boolean concerne;

    /**
     * foreign = true stores only the referenced row's id, and without foreignAutoRefresh a queried
     * line gets a ChecklistDefSeguridad with just that id filled. Marked with
     * GsonHelper.GSonExclude, as is estudio.
     */
    @GsonHelper.GSonExclude
    @DatabaseField(canBeNull = true, foreign = true)
    private ChecklistDefSeguridad checklistDefSeguridad;

    /**
     * canBeNull = false makes this column NOT NULL, so a line must be attached to its study before
     * it is created.
     */
    @GsonHelper.GSonExclude
    @DatabaseField(canBeNull = false, foreign = true)
    private EstudioSeguridad estudio;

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

    public EstudioSeguridad getEstudio() {
        return estudio;
    }

    public void setEstudio(EstudioSeguridad estudio) {
        this.estudio = estudio;
    }

    public boolean isConcerne() {
        return concerne;
    }

    public void setConcerne(boolean concerne) {
        this.concerne = concerne;
    }
}
