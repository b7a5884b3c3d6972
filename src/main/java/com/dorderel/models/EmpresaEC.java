/*
 * ORMLite catalogue entity holding a company codigo key and its name.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Maintenance company list used on certificates.
 */
public class EmpresaEC {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String nombre;

    public EmpresaEC() {
    }

    public String getCodigo() { return codigo; }
    public String getNombre() { return nombre; }
}
