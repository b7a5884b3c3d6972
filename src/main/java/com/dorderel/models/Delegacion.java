/*
 * ORMLite catalogue entity for a branch office: a codigo key and a description.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Branch office catalogue row.
 */
public class Delegacion {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;

    public Delegacion() {
    }

    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
}
