/*
 * ORMLite row holding the quantity of one item in one warehouse and a minimum level. The id is
 * generated, so nothing here prevents two rows for the same item and warehouse.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Stock of one item (codigoArticulo) in one warehouse (codigoAlmacen).
 */
public class Stock {

    @DatabaseField(generatedId = true) int id;
    @DatabaseField String codigoArticulo;
    @DatabaseField String codigoAlmacen;
    @DatabaseField double qty;
    /**
     * This field has a getter but no setter. Comparing qty against it is left to callers.
     */
    @DatabaseField double stockmin;

    public Stock() {
    }

    public void setCodigoArticulo(String codigoArticulo) { this.codigoArticulo = codigoArticulo; }
    public void setCodigoAlmacen(String codigoAlmacen) { this.codigoAlmacen = codigoAlmacen; }
    public double getQty() { return qty; }
    public void setQty(double qty) { this.qty = qty; }
    public double getStockmin() { return stockmin; }
}
