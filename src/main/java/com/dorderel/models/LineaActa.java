/*
 * Persists one line of an Acta through ORMLite, holding a point's code, description, severity,
 * correction period and a solved flag.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

public class LineaActa {
    /**
     * Generated by the database when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    int id;
    /**
     * Nullable foreign key, so a line can be saved without an Acta. ORMLite stores only the Acta's
     * id in this column, and a loaded line's acta carries just that id unless it is refreshed.
     */
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true, canBeNull=true)
    private Acta acta;

    @DatabaseField
    String punto;
    @DatabaseField
    String descripcion;
    @DatabaseField
    String tipoGravedad;
    @DatabaseField
    String codigoPunto;
    /**
     * Stored as text rather than a number, so the column holds whatever string is set, unchecked.
     */
    @DatabaseField
    String mesesSubsanacion;
    @DatabaseField
    boolean solucionado;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPunto() {
        return punto;
    }

    public void setPunto(String punto) {
        this.punto = punto;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getTipoGravedad() {
        return tipoGravedad;
    }

    public void setTipoGravedad(String tipoGravedad) {
        this.tipoGravedad = tipoGravedad;
    }

    public Acta getActa() {
        return acta;
    }

    public void setActa(Acta acta) {
        this.acta = acta;
    }

    public String getCodigoPunto() {
        return codigoPunto;
    }

    public void setCodigoPunto(String codigoPunto) {
        this.codigoPunto = codigoPunto;
    }

    public String getMesesSubsanacion() {
        return mesesSubsanacion;
    }

    public void setMesesSubsanacion(String mesesSubsanacion) {
        this.mesesSubsanacion = mesesSubsanacion;
    }

    /**
     * Reads as false for rows where the flag was never set.
     */
    public boolean getSolucionado() {
        return solucionado;
    }

    public void setSolucionado(boolean solucionado) {
        this.solucionado = solucionado;
    }
}
