package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Measuring equipment; the id is the equipment code.
 */
public class EquipoMedicion {

    /**
     * The text id is the key and is not generated.
     */
    @DatabaseField(id = true) String id;
    @DatabaseField String descripcion;

    public EquipoMedicion() {
    }

    public String getId() { return id; }
    public String getDescripcion() { return descripcion; }
}
