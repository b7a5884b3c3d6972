/*
 * ORMLite catalogue entity holding a codigo key and a name.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Inspection body (OCA) catalogue row.
 */
public class Enicre {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String nombre;

    public Enicre() {
    }

    public String getCodigo() { return codigo; }
    public String getNombre() { return nombre; }
}
