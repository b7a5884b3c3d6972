package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Catalogue of notice effects; the id is the numeric code.
 */
public class EfectosAviso {

    /**
     * The int id is the key createOrUpdate matches on. Set it with setId before saving, since
     * codigo is only a separate column.
     */
    @DatabaseField(id = true) int id;
    @DatabaseField String codigo;
    @DatabaseField String descripcion;

    public EfectosAviso() {
    }

    public void setId(int id) { this.id = id; }
    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
}
