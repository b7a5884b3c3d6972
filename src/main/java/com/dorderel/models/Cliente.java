/*
 * ORMLite entity for a customer keyed by codigo. It holds contact data, two remittance codes,
 * discount and VAT figures, and a blocked flag. Every field has a getter except codigoPostal, iva
 * and bloqueado, and there are no setters.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Customer, keyed by its code.
 */
public class Cliente {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String nombre;
    @DatabaseField String direccion;
    @DatabaseField String poblacion;
    @DatabaseField String codigoPostal;
    @DatabaseField String telefono;
    @DatabaseField String contacto;
    @DatabaseField String codigoRemesaMto;
    @DatabaseField String codigoRemesaRep;
    @DatabaseField double dtoMat;
    @DatabaseField double dtoRep;
    @DatabaseField double porIva;
    @DatabaseField String iva;
    @DatabaseField boolean bloqueado;

    public Cliente() {
    }

    public String getCodigo() { return codigo; }
    public String getNombre() { return nombre; }
    public String getDireccion() { return direccion; }
    public String getPoblacion() { return poblacion; }
    public String getTelefono() { return telefono; }
    public String getContacto() { return contacto; }
    public String getCodigoRemesaMto() { return codigoRemesaMto; }
    public String getCodigoRemesaRep() { return codigoRemesaRep; }
    public double getDtoMat() { return dtoMat; }
    public double getDtoRep() { return dtoRep; }
    public double getPorIva() { return porIva; }
}
