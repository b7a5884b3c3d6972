/*
 * ORMLite row keyed by the string codigo. Only its description has a getter.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Location of items in the warehouse.
 */
public class UbicacionArticulo {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;

    public UbicacionArticulo() {
    }

    public String getDescripcion() { return descripcion; }
}
