package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Three-level parameter tree: nivel, with the codes of its level 1 and level 2 parents.
 */
public class Parametro {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;
    @DatabaseField int nivel;
    /**
     * Ancestor codes at levels 1 and 2, so a row names its ancestors without walking the tree.
     */
    @DatabaseField String codigoNivel1;
    @DatabaseField String codigoNivel2;

    public Parametro() {
    }

    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
    public int getNivel() { return nivel; }
    public String getCodigoNivel1() { return codigoNivel1; }
    public String getCodigoNivel2() { return codigoNivel2; }
}
