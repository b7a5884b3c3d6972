/*
 * ORMLite entity for one checklist answer, optionally linked to a LineaEngrase or a LineaOT and to
 * the ChecklistDef template it came from. mapFromChecklistDef builds a new, unsaved answer from a
 * template, and the caller then sets the owning line and the answer flags. The two line links
 * carry GsonHelper.GSonExclude, and editando has no DatabaseField annotation.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

/**
 * Checklist item filled on a visit line (engrase) or a work order line (lineaOT).
 */
public class Checklist {

    /**
     * Local key assigned by the database. idDorderel is a separate identifier that
     * mapFromChecklistDef copies from the template.
     */
    @DatabaseField(generatedId = true) int id;
    @DatabaseField int idDorderel;
    /**
     * ORMLite stores a foreign field as the parent's id in a column named after the field plus
     * _id, which is why RepoChecklist filters on engrase_id. canBeNull lets an answer exist
     * without this parent.
     */
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true, canBeNull = true)
    LineaEngrase engrase;
    /**
     * Work order line link, stored in the lineaOT_id column and also marked GSonExclude.
     */
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true, canBeNull = true)
    LineaOT lineaOT;
    /**
     * Only the template's id is stored. Without foreignAutoRefresh, a queried answer's
     * checklistDef has just its id filled, and its other fields are empty until refreshed.
     */
    @DatabaseField(foreign = true, canBeNull = true) ChecklistDef checklistDef;
    @DatabaseField String descripcion;
    @DatabaseField String ubicacion;
    @DatabaseField String subUbicacion;
    @DatabaseField boolean checked;
    @DatabaseField boolean correcto;
    @DatabaseField boolean inexistente;
    @DatabaseField int revision;
    @DatabaseField int valor;
    @DatabaseField String observaciones;
    @DatabaseField boolean lubricado;
    @DatabaseField boolean necRep;
    @DatabaseField boolean noExis;
    @DatabaseField boolean observar;
    @DatabaseField boolean reparado;
    /**
     * Not persisted, so every row loaded from the database starts with false here; the flag lives
     * only in memory.
     */
    boolean editando;

    public Checklist() {
    }

    /**
     * A null template throws NullPointerException on the first getter call.
     */
    public static Checklist mapFromChecklistDef(ChecklistDef checklistDef) {
        // The new answer has every flag false, revision and valor 0, and no engrase or lineaOT.
        // Only the four fields below are copied from the template.
        Checklist checklist = new Checklist();
        checklist.setDescripcion(checklistDef.getDescripcion());
        checklist.setChecklistDef(checklistDef);
        checklist.setUbicacion(checklistDef.getUbicacion());
        checklist.setIdDorderel(checklistDef.getIdDorderel());
        return checklist;
    }

    public int getIdDorderel() { return idDorderel; }
    public void setIdDorderel(int idDorderel) { this.idDorderel = idDorderel; }
    public void setEngrase(LineaEngrase engrase) { this.engrase = engrase; }
    public void setLineaOT(LineaOT lineaOT) { this.lineaOT = lineaOT; }
    public ChecklistDef getChecklistDef() { return checklistDef; }
    public void setChecklistDef(ChecklistDef checklistDef) { this.checklistDef = checklistDef; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public String getUbicacion() { return ubicacion; }
    public void setUbicacion(String ubicacion) { this.ubicacion = ubicacion; }
    public String getSubUbicacion() { return subUbicacion; }
    public void setSubUbicacion(String subUbicacion) { this.subUbicacion = subUbicacion; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isCorrecto() { return correcto; }
    public void setCorrecto(boolean correcto) { this.correcto = correcto; }
    public boolean isInexistente() { return inexistente; }
    public void setInexistente(boolean inexistente) { this.inexistente = inexistente; }
    public int getRevision() { return revision; }
    public void setRevision(int revision) { this.revision = revision; }
    public int getValor() { return valor; }
    public void setValor(int valor) { this.valor = valor; }
    public String getObservaciones() { return observaciones; }
    public void setObservaciones(String observaciones) { this.observaciones = observaciones; }
    public boolean isLubricado() { return lubricado; }
    public void setLubricado(boolean lubricado) { this.lubricado = lubricado; }
    public boolean isNecRep() { return necRep; }
    public void setNecRep(boolean necRep) { this.necRep = necRep; }
    public boolean isNoExis() { return noExis; }
    public void setNoExis(boolean noExis) { this.noExis = noExis; }
    public boolean isObservar() { return observar; }
    public void setObservar(boolean observar) { this.observar = observar; }
    public boolean isReparado() { return reparado; }
    public void setReparado(boolean reparado) { this.reparado = reparado; }
    public boolean isEditando() { return editando; }
    public void setEditando(boolean editando) { this.editando = editando; }
}
