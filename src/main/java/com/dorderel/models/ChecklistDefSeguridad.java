/*
 * ORMLite entity for a safety checklist template line, read through getters only.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Safety checklist template item.
 */
public class ChecklistDefSeguridad {

    /**
     * Declared with id = true rather than generatedId, so each row must carry its own id before it
     * is saved.
     */
    @DatabaseField(id = true) int id;
    @DatabaseField String codigo;
    @DatabaseField String descripcion;
    @DatabaseField String tipo;
    @DatabaseField int numLinea;

    public ChecklistDefSeguridad() {
    }

    public int getId() { return id; }
    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
    public String getTipo() { return tipo; }
}
