/*
 * Maps a site to an ORMLite table with its name, keyed by its code; it is Serializable.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Emplazamiento implements Serializable {

    /**
     * Primary key supplied by the caller rather than generated, so it must be set before the row
     * is stored.
     */
    @DatabaseField (id=true)
    String codigoEmplazamiento;
    
    @DatabaseField
    String nombre;

    public String getCodigoEmplazamiento() {
        return codigoEmplazamiento;
    }

    public void setCodigoEmplazamiento(String codigoEmplazamiento) {
        this.codigoEmplazamiento = codigoEmplazamiento;
    }
    

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) { this.nombre = nombre; }

    
}
