/*
 * ORMLite catalogue entity for a reminder state; only the description has a getter.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Reminder state catalogue row.
 */
public class EstadoRecordatorio {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;

    public EstadoRecordatorio() {
    }

    public String getDescripcion() { return descripcion; }
}
