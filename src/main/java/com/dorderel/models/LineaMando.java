/*
 * Maps one remote control line through ORMLite: the control number, the item and warehouse it
 * comes from, a contact and notes.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Line of a remote control delivery (mandoId).
 */
public class LineaMando {

    /**
     * ORMLite generates this on insert, so it stays 0 until the row is created.
     */
    @DatabaseField(generatedId = true) int id;
    /**
     * Groups the lines of one delivery by a string key rather than a foreign object. It is written
     * only through setMandoId and has no getter here.
     */
    @DatabaseField String mandoId;
    @DatabaseField String numMando;
    @DatabaseField String codigoArticulo;
    @DatabaseField String codigoAlmacen;
    @DatabaseField String contacto;
    @DatabaseField String observaciones;

    public LineaMando() {
    }

    public int getId() { return id; }
    public void setMandoId(String mandoId) { this.mandoId = mandoId; }
    public String getNumMando() { return numMando; }
    public void setNumMando(String numMando) { this.numMando = numMando; }
    public String getCodigoArticulo() { return codigoArticulo; }
    public void setCodigoArticulo(String codigoArticulo) { this.codigoArticulo = codigoArticulo; }
    public String getCodigoAlmacen() { return codigoAlmacen; }
    public void setCodigoAlmacen(String codigoAlmacen) { this.codigoAlmacen = codigoAlmacen; }
    public String getContacto() { return contacto; }
    public void setContacto(String contacto) { this.contacto = contacto; }
    public String getObservaciones() { return observaciones; }
    public void setObservaciones(String observaciones) { this.observaciones = observaciones; }
}
