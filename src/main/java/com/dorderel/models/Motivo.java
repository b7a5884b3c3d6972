/*
 * ORMLite catalogue row keyed by the string codigo. nivel and codigoPadre place each node in a
 * tree, linking a child to its parent by the parent's code string.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Reason tree node, the same shape as Averia.
 */
public class Motivo {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;
    @DatabaseField int nivel;
    @DatabaseField String codigoPadre;
    @DatabaseField String tipo;

    public Motivo() {
    }

    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
}
