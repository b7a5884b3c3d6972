package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Work session type; the id is the type code.
 */
public class TipoSesion {

    /**
     * String key holding the type code, unlike the int ids of other catalogues.
     */
    @DatabaseField(id = true) String id;
    @DatabaseField String descripcion;

    public TipoSesion() {
    }

    public String getId() { return id; }
    public String getDescripcion() { return descripcion; }
}
