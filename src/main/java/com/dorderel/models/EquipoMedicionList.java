/*
 * Persists, through ORMLite, a measuring-equipment code and description as a row that can point to
 * a parent LineaEngrase and/or a LineaOT; both links carry GsonHelper's GSonExclude annotation.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

public class EquipoMedicionList {

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * ORMLite assigns this key when the row is created, so a new object should not set it by hand.
     */
    @DatabaseField(generatedId = true)
    int id;

    public String getCodigoEquipoMedicion() {
        return codigoEquipoMedicion;
    }

    public void setCodigoEquipoMedicion(String codigoEquipoMedicion) {
        this.codigoEquipoMedicion = codigoEquipoMedicion;
    }

    public String getDescripcionEquipoMedicion() {
        return descripcionEquipoMedicion;
    }

    public void setDescripcionEquipoMedicion(String descripcionEquipoMedicion) {
        this.descripcionEquipoMedicion = descripcionEquipoMedicion;
    }

    public LineaEngrase getEngrase() {
        return engrase;
    }

    public void setEngrase(LineaEngrase engrase) {
        this.engrase = engrase;
    }

    public LineaOT getOt() {
        return ot;
    }

    public void setOt(LineaOT ot) {
        this.ot = ot;
    }

    @DatabaseField
    String codigoEquipoMedicion;

    @DatabaseField
    String descripcionEquipoMedicion;

    /**
     * Stored as the parent's id column; when queried, ORMLite fills in only that id unless the
     * parent is refreshed.
     */
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true, canBeNull = true)
    private LineaEngrase engrase;

    /**
     * Nullable like engrase, so nothing here requires exactly one parent to be set.
     */
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true, canBeNull = true)
    private LineaOT ot;
}
