/*
 * ORMLite entity holding one date per row, with a database-generated id; setFecha replaces the
 * stored date.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Date of the last notice sync.
 */
public class DateSyncAvisos {

    @DatabaseField(generatedId = true) int id;
    @DatabaseField Date fecha;

    public DateSyncAvisos() {
    }

    public Date getFecha() { return fecha; }
    public void setFecha(Date fecha) { this.fecha = fecha; }
}
