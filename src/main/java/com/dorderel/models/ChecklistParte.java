/*
 * ORMLite entity for a checklist answer on a work report, with checked, correcto and revision. The
 * report is referenced by the plain integer parteId, which RepoChecklist.getByIdParte filters on,
 * while the template is a foreign ChecklistDef.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Checklist item filled on a work report (parteId).
 */
public class ChecklistParte {

    @DatabaseField(generatedId = true) int id;
    @DatabaseField int parteId;
    /**
     * Stored as the template's id in a checklistDef_id column. A queried row has only that id
     * filled in the referenced object.
     */
    @DatabaseField(foreign = true, canBeNull = true) ChecklistDef checklistDef;
    @DatabaseField String descripcion;
    @DatabaseField String ubicacion;
    @DatabaseField boolean checked;
    @DatabaseField boolean correcto;
    @DatabaseField int revision;

    public ChecklistParte() {
    }

    /**
     * revision, ubicacion and parteId have setters but no getters in this class.
     */
    public void setParteId(int parteId) { this.parteId = parteId; }
    public ChecklistDef getChecklistDef() { return checklistDef; }
    public void setChecklistDef(ChecklistDef checklistDef) { this.checklistDef = checklistDef; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public void setUbicacion(String ubicacion) { this.ubicacion = ubicacion; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isCorrecto() { return correcto; }
    public void setCorrecto(boolean correcto) { this.correcto = correcto; }
    public void setRevision(int revision) { this.revision = revision; }
}
