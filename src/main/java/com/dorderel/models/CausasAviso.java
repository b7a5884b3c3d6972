package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Catalogue of notice causes; the id is the numeric code.
 */
public class CausasAviso {

    /**
     * The int id is the key that createOrUpdate matches on. The text codigo is a separate column,
     * looked up by RepoCausaAviso.getCausaAvisoByCodigo.
     */
    @DatabaseField(id = true) int id;
    @DatabaseField String codigo;
    @DatabaseField String descripcion;

    public CausasAviso() {
    }

    public void setId(int id) { this.id = id; }
    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
}
