/*
 * ORMLite catalogue row keyed by codigo, with a description, a tipoRecordatorio category string
 * and a seleccionable flag. All four fields have getters and none has a setter.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Reminder type; only the seleccionable ones are offered to the user.
 */
public class TipoRecordatorio {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;
    @DatabaseField String tipoRecordatorio;
    @DatabaseField boolean seleccionable;

    public TipoRecordatorio() {
    }

    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
    public String getTipoRecordatorio() { return tipoRecordatorio; }
    public boolean isSeleccionable() { return seleccionable; }
}
