/*
 * ORMLite entity for a vehicle keyed by the string codigo. It holds model and chassis data,
 * insurer and policy, two assigned operators, odometer and oil-change kilometres, ITV and
 * insurance dates, and a card number with its expiry. kms is the only field with a setter.
 * codigoOperario, codigoOperario2, fechaInicioSeguro and fechaTraspaso have no accessor.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Company vehicle, keyed by its code (plate), with its insurance and ITV data.
 */
public class Vehiculo {

    @DatabaseField(id = true) String codigo;
    @DatabaseField String descripcion;
    @DatabaseField String modelo;
    @DatabaseField String bastidor;
    @DatabaseField String poliza;
    @DatabaseField String aseguradora;
    @DatabaseField String codigoOperario;
    @DatabaseField String codigoOperario2;
    @DatabaseField double kms;
    @DatabaseField double kmsAceite;
    @DatabaseField double kmsUltAceite;
    /**
     * anosITV is an int stored beside fechaITV and fechaProxITV. This class does not derive either
     * date from it.
     */
    @DatabaseField int anosITV;
    @DatabaseField Date fechaITV;
    @DatabaseField Date fechaProxITV;
    @DatabaseField Date fechaInicioSeguro;
    @DatabaseField Date fechaFinSeguro;
    @DatabaseField Date fechaCadudicadSolRED;
    @DatabaseField String numTarjetaSolRED;
    @DatabaseField Date fechaTraspaso;

    public Vehiculo() {
    }

    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
    public String getModelo() { return modelo; }
    public String getBastidor() { return bastidor; }
    public String getPoliza() { return poliza; }
    public String getAseguradora() { return aseguradora; }
    public double getKms() { return kms; }
    public void setKms(double kms) { this.kms = kms; }
    public double getKmsAceite() { return kmsAceite; }
    public double getKmsUltAceite() { return kmsUltAceite; }
    public int getAnosITV() { return anosITV; }
    public Date getFechaITV() { return fechaITV; }
    public Date getFechaProxITV() { return fechaProxITV; }
    public Date getFechaFinSeguro() { return fechaFinSeguro; }
    public Date getFechaCadudicadSolRED() { return fechaCadudicadSolRED; }
    public String getNumTarjetaSolRED() { return numTarjetaSolRED; }
}
