package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Fault tree node: nivel and codigoPadre place it in the tree, tipo marks the leaf kind.
 */
public class Averia {

    /**
     * codigo is the primary key.
     */
    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;
    @DatabaseField String descripcionAveria;
    @DatabaseField int nivel;
    /**
     * codigoPadre holds the parent's codigo as plain text, not as a foreign field, so nothing
     * checks that the parent exists.
     */
    @DatabaseField String codigoPadre;
    @DatabaseField String tipo;

    public Averia() {
    }

    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
    public String getDescripcionAveria() { return descripcionAveria; }
    public String getTipo() { return tipo; }
}
