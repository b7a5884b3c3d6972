/*
 * Maps material moved to an operator to a database row, keyed by an id the caller assigns. It
 * holds the amount moved and the amount used, and links to either a notice or a work order.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Material moved to an operator for a notice (numAviso) or work order (idOT); modificado above 0 means still to be sent.
 */
public class MaterialTraspasado {

    /**
     * With id = true ORMLite does not generate the key, so setId must be called before insert, and
     * a repeated id refers to the same row.
     */
    @DatabaseField(id = true) int id;
    @DatabaseField String codigoOperario;
    @DatabaseField String tipo;
    /**
     * numAviso and idOT can both be set, and nothing here enforces that only one of them applies.
     */
    @DatabaseField String numAviso;
    @DatabaseField int idOT;
    @DatabaseField String codigoArticulo;
    @DatabaseField String descripcionArticulo;
    @DatabaseField double cantidad;
    /**
     * The used amount is not bounded by cantidad, so setting 7 used against 5 moved is accepted as
     * is.
     */
    @DatabaseField double cantidadUsada;
    /**
     * modificado is an int and is stored exactly as set.
     */
    @DatabaseField int modificado;

    public MaterialTraspasado() {
    }

    public void setId(int id) { this.id = id; }
    public void setCodigoOperario(String codigoOperario) { this.codigoOperario = codigoOperario; }
    public void setTipo(String tipo) { this.tipo = tipo; }
    public void setNumAviso(String numAviso) { this.numAviso = numAviso; }
    public void setIdOT(int idOT) { this.idOT = idOT; }
    public String getCodigoArticulo() { return codigoArticulo; }
    public void setCodigoArticulo(String codigoArticulo) { this.codigoArticulo = codigoArticulo; }
    public String getDescripcionArticulo() { return descripcionArticulo; }
    public void setDescripcionArticulo(String descripcionArticulo) { this.descripcionArticulo = descripcionArticulo; }
    public double getCantidad() { return cantidad; }
    public void setCantidad(double cantidad) { this.cantidad = cantidad; }
    public double getCantidadUsada() { return cantidadUsada; }
    public void setCantidadUsada(double cantidadUsada) { this.cantidadUsada = cantidadUsada; }
    public int getModificado() { return modificado; }
    public void setModificado(int modificado) { this.modificado = modificado; }
}
