/*
 * Maps one item line of a warehouse material movement to a database row through ORMLite
 * annotations, grouped under a movement code, codMov. Each persisted field is a column and the id
 * is filled in by ORMLite on insert. The accessors are plain get/set, except setStock, which turns
 * a missing value into zero.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Item line of a warehouse material request (codMov) with its requested, available, pending and issued quantities.
 */
public class LineaMaterialAlmacen {

    /**
     * ORMLite generates the id on insert and there is no setter, so a new object reads 0 until it
     * is created.
     */
    @DatabaseField(generatedId = true) int id;
    @DatabaseField String codMov;
    @DatabaseField String codigoArticulo;
    @DatabaseField String descripcionArticulo;
    /**
     * The three numbered quantities and the two named ones are primitive doubles, so unset values
     * read 0.0, never null.
     */
    @DatabaseField double cantidad;
    @DatabaseField double cantidad2;
    @DatabaseField double cantidad3;
    @DatabaseField double cantidadSalida;
    @DatabaseField double cantidadTraspaso;
    @DatabaseField double stock;
    /**
     * modificado has a setter but no getter in this class, so the flag is only written from here.
     */
    @DatabaseField int modificado;

    public LineaMaterialAlmacen() {
    }

    /**
     * Takes a boxed Double so a missing value can be passed without unboxing failing;
     * setStock(null) stores 0.0, setStock(4.5) stores 4.5.
     */
    public void setStock(Double stock) { this.stock = stock == null ? 0 : stock; }

    public int getId() { return id; }
    public String getCodMov() { return codMov; }
    public void setCodMov(String codMov) { this.codMov = codMov; }
    public String getCodigoArticulo() { return codigoArticulo; }
    public void setCodigoArticulo(String codigoArticulo) { this.codigoArticulo = codigoArticulo; }
    public String getDescripcionArticulo() { return descripcionArticulo; }
    public void setDescripcionArticulo(String descripcionArticulo) { this.descripcionArticulo = descripcionArticulo; }
    public double getCantidad() { return cantidad; }
    public void setCantidad(double cantidad) { this.cantidad = cantidad; }
    public double getCantidad2() { return cantidad2; }
    public void setCantidad2(double cantidad2) { this.cantidad2 = cantidad2; }
    public double getCantidad3() { return cantidad3; }
    public void setCantidad3(double cantidad3) { this.cantidad3 = cantidad3; }
    public double getCantidadSalida() { return cantidadSalida; }
    public void setCantidadSalida(double cantidadSalida) { this.cantidadSalida = cantidadSalida; }
    public double getCantidadTraspaso() { return cantidadTraspaso; }
    public void setCantidadTraspaso(double cantidadTraspaso) { this.cantidadTraspaso = cantidadTraspaso; }
    public double getStock() { return stock; }
    public void setModificado(int modificado) { this.modificado = modificado; }
}
