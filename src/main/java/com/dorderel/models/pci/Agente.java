package com.dorderel.models.pci;

import com.j256.ormlite.field.DatabaseField;

/**
 * PCI extinguishing agent, a catalogue row keyed by its id.
 */
public class Agente {

    /**
     * Text primary key supplied by the caller; only nombre has a getter.
     */
    @DatabaseField(id = true) String id;
    @DatabaseField String nombre;

    public Agente() {
    }

    public String getNombre() { return nombre; }
}
