/*
 * ORMLite catalogue row keyed by the string codigo, with a description and a tipo column. Only
 * codigo and descripcion have getters, and nothing here sets any field.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Business line catalogue row, filtered by tipo.
 */
public class Negocio {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;
    @DatabaseField String tipo;

    public Negocio() {
    }

    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
}
