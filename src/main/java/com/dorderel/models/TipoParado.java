/*
 * ORMLite catalogue row keyed by codigo, with no getters or setters.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Stop type catalogue row.
 */
public class TipoParado {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;

    public TipoParado() {
    }
}
