/*
 * ORMLite supplier row keyed by codigo, whose getInfo builds a multi-line text block from its
 * contact fields.
 */
package com.dorderel.models;

import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

/**
 * Supplier of orders.
 */
public class Proveedor {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String nombre;
    @DatabaseField String direccion;
    @DatabaseField String poblacion;
    @DatabaseField String telefono;

    public Proveedor() {
    }

    /**
     * The output is five pieces on four lines: "codigo - nombre", then address, town and phone.
     * noNull wraps every field except codigo, and String.format prints a null codigo as "null".
     */
    public String getInfo() {
        return String.format("%s - %s\n%s\n%s\n%s", codigo, StringUtils.noNull(nombre), StringUtils.noNull(direccion), StringUtils.noNull(poblacion), StringUtils.noNull(telefono));
    }

    public String getCodigo() { return codigo; }
}
