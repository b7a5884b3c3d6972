package com.dorderel.models.pci;

import com.j256.ormlite.field.DatabaseField;

/**
 * PCI hose length, a catalogue row keyed by its id.
 */
public class Longitud {

    @DatabaseField(id = true) String id;
    @DatabaseField String nombre;

    /**
     * No-argument constructor that ORMLite needs to build the rows it reads from the database.
     */
    public Longitud() {
    }
}
