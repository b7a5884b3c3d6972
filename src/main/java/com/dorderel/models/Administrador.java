/*
 * ORMLite entity for an administrator, keyed by codigo, with contact fields and a method that
 * formats them into one text block.
 */
package com.dorderel.models;

import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

/**
 * Building administrator, keyed by its code; getInfo is the block shown on the visit screens.
 */
public class Administrador {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String nombre;
    @DatabaseField String direccion;
    @DatabaseField String codigoPostal;
    @DatabaseField String poblacion;
    @DatabaseField String telefono;
    @DatabaseField String email;
    @DatabaseField String contacto;

    public Administrador() {
    }

    /**
     * Builds seven lines, except that codigoPostal and poblacion share one line separated by a
     * space. Each field first passes through StringUtils.noNull.
     */
    public String getInfo() {
        return String.format("%s\n%s\n%s %s\n%s\n%s\n%s", StringUtils.noNull(nombre), StringUtils.noNull(direccion),
                StringUtils.noNull(codigoPostal), StringUtils.noNull(poblacion), StringUtils.noNull(telefono),
                StringUtils.noNull(email), StringUtils.noNull(contacto));
    }

    public String getNombre() { return nombre; }
}
