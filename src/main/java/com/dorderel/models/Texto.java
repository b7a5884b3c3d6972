/*
 * Maps one catalogue row whose columns use uppercase T_ names, and the public accessors expose
 * those columns under readable names.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

public class Texto{

    /**
     * ORMLite treats this code as the primary key and the caller supplies it rather than having it
     * generated, so equal codes address the same record.
     */
    @DatabaseField(id = true) String T_COD;
    @DatabaseField String T_DES;
    @DatabaseField double T_PREVEN;
    @DatabaseField double T_PREMAT;
    @DatabaseField String T_TIP;

    public Texto(){

    }

    public String getCodigo() {
        return T_COD;
    }

    public void setCodigo(String codigo) {
        this.T_COD = codigo;
    }

    public String getDescripcion() {
        return T_DES;
    }

    public void setDescripcion(String descripcion) {
        this.T_DES = descripcion;
    }

    public double getPrecioVenta() {
        return T_PREVEN;
    }

    public void setPrecioVenta(double precioVenta) {
        this.T_PREVEN = precioVenta;
    }

    public double getPrecioMaterial() {
        return T_PREMAT;
    }

    public void setPrecioMaterial(double precioMaterial) {
        this.T_PREMAT = precioMaterial;
    }

    public String getTipo() {
        return T_TIP;
    }

    public void setTipo(String tipo) {
        this.T_TIP = tipo;
    }
}
