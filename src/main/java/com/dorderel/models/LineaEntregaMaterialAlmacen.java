/*
 * Maps one delivered-material row through ORMLite: the item, its quantity and date, a
 * received-on-device flag and a modification marker.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Delivery of a warehouse material request line (codMov), confirmed on the device with recibidoPDA.
 */
public class LineaEntregaMaterialAlmacen {

    /**
     * ORMLite generates this on insert, so it stays 0 until the row is created.
     */
    @DatabaseField(generatedId = true) int id;
    /**
     * Links the row to its request by a string key rather than a foreign object. It can be written
     * through setCodMov but has no getter here.
     */
    @DatabaseField String codMov;
    @DatabaseField String codigoArticulo;
    @DatabaseField String descripcionArticulo;
    /**
     * Kept as a double, so fractional quantities survive the round trip.
     */
    @DatabaseField double cantidad;
    @DatabaseField Date fecha;
    @DatabaseField boolean recibidoPDA;
    /**
     * An int rather than a boolean. Callers write it through setModificado, and this class never
     * reads it.
     */
    @DatabaseField int modificado;

    public LineaEntregaMaterialAlmacen() {
    }

    public void setCodMov(String codMov) { this.codMov = codMov; }
    public String getCodigoArticulo() { return codigoArticulo; }
    public void setCodigoArticulo(String codigoArticulo) { this.codigoArticulo = codigoArticulo; }
    public String getDescripcionArticulo() { return descripcionArticulo; }
    public void setDescripcionArticulo(String descripcionArticulo) { this.descripcionArticulo = descripcionArticulo; }
    public double getCantidad() { return cantidad; }
    public void setCantidad(double cantidad) { this.cantidad = cantidad; }
    public Date getFecha() { return fecha; }
    public void setFecha(Date fecha) { this.fecha = fecha; }
    public boolean isRecibidoPDA() { return recibidoPDA; }
    public void setRecibidoPDA(boolean recibidoPDA) { this.recibidoPDA = recibidoPDA; }
    public void setModificado(int modificado) { this.modificado = modificado; }
}
