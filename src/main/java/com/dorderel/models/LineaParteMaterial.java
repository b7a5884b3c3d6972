/*
 * Maps one work line of a material report to a database row, with a nullable foreign key to its
 * ParteMaterial parent. Only numParte and fechaFin can be set from Java here, while the other
 * fields are read back from the database or left at their defaults.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Work line of a material report (parteMaterial).
 */
public class LineaParteMaterial {

    @DatabaseField(generatedId = true) int id;
    /**
     * As an ORMLite foreign field it stores only the parent's id column, and without auto-refresh
     * a loaded line holds a parent object with just its id set.
     */
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true, canBeNull = true)
    ParteMaterial parteMaterial;
    @DatabaseField String numParte;
    @DatabaseField String codigoOperario;
    @DatabaseField String codigoAparato;
    @DatabaseField Date fechaInicio;
    @DatabaseField Date fechaFin;
    @DatabaseField String observaciones;
    /**
     * finalizado and fechaTraspaso have no accessors in this class.
     */
    @DatabaseField boolean finalizado;
    @DatabaseField Date fechaTraspaso;

    public LineaParteMaterial() {
    }

    public int getId() { return id; }
    public ParteMaterial getParteMaterial() { return parteMaterial; }
    public String getNumParte() { return numParte; }
    public void setNumParte(String numParte) { this.numParte = numParte; }
    public Date getFechaInicio() { return fechaInicio; }
    public Date getFechaFin() { return fechaFin; }
    public void setFechaFin(Date fechaFin) { this.fechaFin = fechaFin; }
    public String getObservaciones() { return observaciones; }
}
