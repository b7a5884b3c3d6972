/*
 * ORMLite catalogue entity for a department: a codigo key and a description.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Department catalogue row.
 */
public class Departamento {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;

    public Departamento() {
    }

    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
}
