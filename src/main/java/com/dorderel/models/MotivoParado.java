package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Reason why a device is stopped; the id is the numeric code.
 */
public class MotivoParado {

    /**
     * Assigned key, as in MotivoConflictivo. Nothing generates it, so setId must run before
     * create.
     */
    @DatabaseField(id = true) int id;
    @DatabaseField String codigo;
    @DatabaseField String descripcion;
    /**
     * Boolean column, false on a new row until loaded otherwise.
     */
    @DatabaseField boolean hotelFueraTemporada;

    public MotivoParado() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
    public boolean isHotelFueraTemporada() { return hotelFueraTemporada; }
}
