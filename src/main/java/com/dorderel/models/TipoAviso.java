/*
 * ORMLite row for a notice type tied to a device code. The id is generated, so codigo is not the
 * key, and the same codigo can appear once per device.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Notice type available for a device (codigoAparato).
 */
public class TipoAviso {

    @DatabaseField(generatedId = true) int id;
    @DatabaseField String codigoAparato;
    @DatabaseField String codigo;
    @DatabaseField String descripcion;

    public TipoAviso() {
    }

    public String getCodigoAparato() { return codigoAparato; }
    public void setCodigoAparato(String codigoAparato) { this.codigoAparato = codigoAparato; }
    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
}
