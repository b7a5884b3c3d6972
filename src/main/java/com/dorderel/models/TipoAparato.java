package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Device type of a device (codigoAparato), its codTipo and description; the id comes from the server.
 */
public class TipoAparato {

    /**
     * Assigned by the caller through setId, per the class note from the server; not generated.
     */
    @DatabaseField(id = true) int id;
    @DatabaseField String codigoAparato;
    @DatabaseField String codTipo;
    @DatabaseField String descripcion;

    public TipoAparato() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getDescripcion() { return descripcion; }
}
