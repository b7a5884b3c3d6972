/*
 * ORMLite catalogue row keyed by the string codigo, with a description, both exposed through
 * getters only.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Payment remittance catalogue row.
 */
public class Remesa {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;

    public Remesa() {
    }

    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
}
