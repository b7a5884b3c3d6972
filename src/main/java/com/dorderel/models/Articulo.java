/*
 * ORMLite entity for a catalogue item keyed by codigo, with descriptions, price, stock figures,
 * family, brand and business codes, and flags. Most fields are exposed only through getters;
 * codigo, descripcion and precio also have setters. getStockAlmacen does not read the stored stock
 * column. It asks the stock repository from DataContext for a per-warehouse figure, so the two
 * values can differ.
 */
package com.dorderel.models;

import com.dorderel.data.DataContext;
import com.j256.ormlite.field.DatabaseField;

/**
 * Catalogue item (material, tool or text), keyed by its code.
 */
public class Articulo {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;
    @DatabaseField String descripcionCliente;
    @DatabaseField String tipo;
    @DatabaseField double precio;
    /**
     * Stock stored on the item row itself, returned as is by getStock and unrelated to
     * getStockAlmacen.
     */
    @DatabaseField double stock;
    @DatabaseField double stockMax;
    @DatabaseField String ubicacion;
    @DatabaseField String texto;
    @DatabaseField String codigoFamilia;
    @DatabaseField String familia;
    @DatabaseField String codigoSubfamilia;
    @DatabaseField String subFamilia;
    @DatabaseField String codigoMarca;
    @DatabaseField String codigoModelo;
    @DatabaseField String negocio;
    @DatabaseField String subNegocio;
    @DatabaseField String referenciaFabricante;
    @DatabaseField String codigoAlmacen;
    @DatabaseField String almacenes;
    /**
     * ORMLite names the column after the field, so this column is isHerramienta; renaming the
     * field would change the column name.
     */
    @DatabaseField boolean isHerramienta;
    @DatabaseField boolean isOT;
    @DatabaseField boolean requiereLote;

    public Articulo() {
    }

    /**
     * The getter is spelled getSubnegocio with a lowercase n, unlike the field subNegocio.
     */
    public String getSubnegocio() { return subNegocio; }
    public boolean isHerramienta() { return isHerramienta; }

    /**
     * Stock of this item in the given warehouse, 0 when there is no stock row.
     */
    public double getStockAlmacen(String codigoAlmacen) {
        // Passes the warehouse code and this item's codigo to the shared stock repository and
        // returns its result.
        return DataContext.getStock().getStockActual(codigoAlmacen, codigo);
    }

    public String getCodigo() { return codigo; }
    public void setCodigo(String codigo) { this.codigo = codigo; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public String getDescripcionCliente() { return descripcionCliente; }
    public String getTipo() { return tipo; }
    public double getPrecio() { return precio; }
    public void setPrecio(double precio) { this.precio = precio; }
    public double getStock() { return stock; }
    public double getStockMax() { return stockMax; }
    public String getUbicacion() { return ubicacion; }
    public String getTexto() { return texto; }
    public String getFamilia() { return familia; }
    public String getSubFamilia() { return subFamilia; }
    public String getNegocio() { return negocio; }
    public String getReferenciaFabricante() { return referenciaFabricante; }
    public boolean isRequiereLote() { return requiereLote; }
}
