package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Resolution catalogue for notices, filtered by tipo and procedencia; the id is the numeric code.
 */
public class ResolucionAviso {

    /**
     * Assigned numeric key. tipo and procedencia only filter rows and are not part of the key.
     */
    @DatabaseField(id = true) int id;
    @DatabaseField String codigo;
    @DatabaseField String descripcion;
    @DatabaseField String tipo;
    @DatabaseField String procedencia;

    public ResolucionAviso() {
    }

    public void setId(int id) { this.id = id; }
    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
}
