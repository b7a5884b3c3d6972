package com.dorderel.models.pci;

import com.j256.ormlite.field.DatabaseField;

/**
 * PCI equipment model, a catalogue row keyed by its id.
 */
public class Modelo {

    @DatabaseField(id = true) String id;
    @DatabaseField String nombre;

    /**
     * No-argument constructor that ORMLite needs to build the rows it reads from the database.
     */
    public Modelo() {
    }
}
