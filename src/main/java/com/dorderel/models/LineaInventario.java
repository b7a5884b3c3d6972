/*
 * Plain data holder whose annotated fields ORMLite maps to columns, with paired getters and
 * setters and no logic.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

/**
 * Inventory line for one article, persisted through ORMLite, with a local generated id alongside
 * idDorderel.
 */
public class LineaInventario {

    /**
     * Filled in by ORMLite on insert; it is separate from idDorderel, which only the caller sets.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    int idDorderel;

    @DatabaseField
    String codigoInventario;

    @DatabaseField
    String codigoArticulo;

    @DatabaseField
    String descripcionArticulo;

    /**
     * A double, so fractional stock quantities can be stored.
     */
    @DatabaseField
    double stock;

    /**
     * Stored as a database column but marked with GsonHelper's exclusion annotation, unlike the
     * other fields.
     */
    @GsonHelper.GSonExclude
    @DatabaseField
    String statusSincronizacion;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getIdDorderel() { return idDorderel; }
    public void setIdDorderel(int idDorderel) { this.idDorderel = idDorderel; }

    public String getCodigoInventario() { return codigoInventario; }
    public void setCodigoInventario(String codigoInventario) { this.codigoInventario = codigoInventario; }

    public String getCodigoArticulo() {
        return codigoArticulo;
    }
    public void setCodigoArticulo(String codigoArticulo) {
        this.codigoArticulo = codigoArticulo;
    }

    public String getDescripcionArticulo() {
        return descripcionArticulo;
    }
    public void setDescripcionArticulo(String descripcionArticulo) {
        this.descripcionArticulo = descripcionArticulo;
    }

    public double getStock() { return stock; }
    public void setStock(double stock) { this.stock = stock; }

    /**
     * Simple accessor pair; no values are checked or normalised.
     */
    public String getStatusSincronizacion() { return statusSincronizacion; }
    public void setStatusSincronizacion(String statusSincronizacion) { this.statusSincronizacion = statusSincronizacion; }
}
