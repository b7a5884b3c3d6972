/*
 * ORMLite catalogue entity for a maintenance cycle: a codigo key and a description, with no
 * setters.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Maintenance cycle catalogue row.
 */
public class CicloMantenimiento {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;

    public CicloMantenimiento() {
    }

    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
}
