/*
 * ORMLite entity for a company keyed by codigo. It carries two amounts, importeDesp and precioMO,
 * read through getters with no setters.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Company of the installation, with its travel and labour prices.
 */
public class Empresa {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String nombre;
    @DatabaseField double importeDesp;
    @DatabaseField double precioMO;

    public Empresa() {
    }

    public String getCodigo() { return codigo; }
    public String getNombre() { return nombre; }
    public double getImporteDesp() { return importeDesp; }
    public double getPrecioMO() { return precioMO; }
}
