package com.dorderel.models.pci;

import com.j256.ormlite.field.DatabaseField;

/**
 * PCI extinguisher charge, a catalogue row keyed by its id.
 */
public class Carga {

    @DatabaseField(id = true) String id;
    @DatabaseField String nombre;

    /**
     * No-argument constructor that ORMLite needs to build the rows it reads from the database.
     */
    public Carga() {
    }

    public String getNombre() { return nombre; }
}
