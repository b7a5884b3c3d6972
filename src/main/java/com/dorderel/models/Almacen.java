package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Warehouse; the prioritario one is the operator's default.
 */
public class Almacen {

    /**
     * codigo is the primary key, so each warehouse code appears once.
     */
    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;
    @DatabaseField boolean prioritario;

    public Almacen() {
    }

    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
}
