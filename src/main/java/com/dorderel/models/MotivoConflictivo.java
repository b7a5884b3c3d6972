package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Reason why a device is marked as conflictive; the id is the numeric code.
 */
public class MotivoConflictivo {

    /**
     * Assigned key, not generated, so setId must run before create. codigo is stored apart.
     */
    @DatabaseField(id = true) int id;
    @DatabaseField String codigo;
    @DatabaseField String descripcion;

    public MotivoConflictivo() {
    }

    public void setId(int id) { this.id = id; }
    public String getCodigo() { return codigo; }
}
