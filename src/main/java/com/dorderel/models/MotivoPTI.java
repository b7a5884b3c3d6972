package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Reason catalogue for PTI (lone worker) alerts, filtered by tipo.
 */
public class MotivoPTI {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;
    /**
     * codigo alone is the key, so a code must be unique across every tipo.
     */
    @DatabaseField String tipo;

    public MotivoPTI() {
    }

    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
}
