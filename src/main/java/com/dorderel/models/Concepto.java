/*
 * ORMLite entity for a work or expense concept keyed by codigo. It exposes its two prices and text
 * fields through getters; km has no getter.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Work or expense concept (tipo "G" for expenses), with its prices.
 */
public class Concepto {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;
    @DatabaseField String tipo;
    @DatabaseField double precio;
    @DatabaseField double precioMO;
    @DatabaseField String libre1;
    @DatabaseField int km;

    public Concepto() {
    }

    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
    public String getTipo() { return tipo; }
    public double getPrecio() { return precio; }
    public double getPrecioMO() { return precioMO; }
    public String getLibre1() { return libre1; }
}
