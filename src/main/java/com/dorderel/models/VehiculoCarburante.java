/*
 * ORMLite entity for one fuel or upkeep entry of a vehicle. It records the period as int ejercicio
 * and mes, a date, quantity, amount and kilometres, check flags, a finalizado flag, notes and
 * upcoming ITV and review dates. Its own id is generated, while idManVehDorderel is a separate int
 * set by code. fechaRevisionVehiculo, fechaTraspaso and codigoOperario can be set but not read
 * through this class. codigoOperario2 has no accessor.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Fuel and upkeep record of a vehicle in a period (ejercicio, mes).
 */
public class VehiculoCarburante {

    @DatabaseField(generatedId = true) int id;
    /**
     * This is a plain int, not an ORMLite foreign field. It stays 0 until setIdManVehDorderel is
     * called.
     */
    @DatabaseField int idManVehDorderel;
    @DatabaseField String codigoVehiculo;
    @DatabaseField String codigoOperario;
    @DatabaseField String codigoOperario2;
    /**
     * The period is two ints, unlike the string ejercicio in ParteDiario. Nothing here checks that
     * mes is within a valid range.
     */
    @DatabaseField int ejercicio;
    @DatabaseField int mes;
    @DatabaseField Date fecha;
    /**
     * cantidad and importe are separate doubles, and no unit price is computed here. importe 60.0
     * over cantidad 40.0 would give 1.5, and a cantidad of 0 would make that division infinite.
     */
    @DatabaseField double cantidad;
    @DatabaseField double importe;
    @DatabaseField double kms;
    /**
     * These check flags are false on a new object and are set one by one through their setters.
     */
    @DatabaseField boolean aceite;
    @DatabaseField boolean agua;
    @DatabaseField boolean aspirado;
    @DatabaseField boolean finalizado;
    @DatabaseField String observaciones;
    @DatabaseField Date fechaProxItv;
    @DatabaseField Date fechaRevisionVehiculo;
    @DatabaseField Date fechaTraspaso;

    public VehiculoCarburante() {
    }

    public int getId() { return id; }
    public void setIdManVehDorderel(int idManVehDorderel) { this.idManVehDorderel = idManVehDorderel; }
    public String getCodigoVehiculo() { return codigoVehiculo; }
    public void setCodigoVehiculo(String codigoVehiculo) { this.codigoVehiculo = codigoVehiculo; }
    public void setCodigoOperario(String codigoOperario) { this.codigoOperario = codigoOperario; }
    public void setEjercicio(int ejercicio) { this.ejercicio = ejercicio; }
    public void setMes(int mes) { this.mes = mes; }
    public Date getFecha() { return fecha; }
    public void setFecha(Date fecha) { this.fecha = fecha; }
    public double getCantidad() { return cantidad; }
    public void setCantidad(double cantidad) { this.cantidad = cantidad; }
    public double getImporte() { return importe; }
    public void setImporte(double importe) { this.importe = importe; }
    public double getKms() { return kms; }
    public void setKms(double kms) { this.kms = kms; }
    public boolean isAceite() { return aceite; }
    public void setAceite(boolean aceite) { this.aceite = aceite; }
    public boolean isAgua() { return agua; }
    public void setAgua(boolean agua) { this.agua = agua; }
    public boolean isAspirado() { return aspirado; }
    public void setAspirado(boolean aspirado) { this.aspirado = aspirado; }
    public boolean isFinalizado() { return finalizado; }
    public void setFinalizado(boolean finalizado) { this.finalizado = finalizado; }
    public String getObservaciones() { return observaciones; }
    public void setObservaciones(String observaciones) { this.observaciones = observaciones; }
    public Date getFechaProxItv() { return fechaProxItv; }
    public void setFechaProxItv(Date fechaProxItv) { this.fechaProxItv = fechaProxItv; }
    public void setFechaRevisionVehiculo(Date fechaRevisionVehiculo) { this.fechaRevisionVehiculo = fechaRevisionVehiculo; }
    public void setFechaTraspaso(Date fechaTraspaso) { this.fechaTraspaso = fechaTraspaso; }
}
