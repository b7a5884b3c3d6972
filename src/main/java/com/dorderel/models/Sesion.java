/*
 * ORMLite entity for one work session. It records one or two operators, the session type and
 * concept, the vehicle and its odometer readings, start, end and sign-off dates, morning and
 * afternoon hour ranges, and per-activity hour totals. Hours are doubles, and the M and T ranges
 * give a day two separate spans. fechaTraspaso and fechaTraspasoFin give the start and the end of
 * the session each its own transfer mark. codigoOperario2, idRel, fechaFirmaOperario,
 * fechaTraspasoFin and nfcReaded have setters but no getters.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Work session (shift) of an operator with its morning and afternoon hours, sent at start and at end.
 */
public class Sesion {

    /**
     * ORMLite generates this value on insert. It is 0 until the row is created, and with no setter
     * code cannot assign it.
     */
    @DatabaseField(generatedId = true) int id;
    @DatabaseField String codigoOperario;
    /**
     * This is the second operator on the same session. It is a plain string, null unless
     * setCodigoOperario2 is called.
     */
    @DatabaseField String codigoOperario2;
    @DatabaseField String tipoSesion;
    @DatabaseField String codigoConcepto;
    @DatabaseField String codigoVehiculo;
    /**
     * Both a vehicle code and a separate vehiculo string are stored. They are set independently,
     * and nothing here keeps them consistent.
     */
    @DatabaseField String vehiculo;
    /**
     * This is a plain int column, not an ORMLite foreign field, so no link is checked. It holds 0
     * until setIdRel is called.
     */
    @DatabaseField int idRel;
    @DatabaseField Date fechaInicio;
    @DatabaseField Date fechaFin;
    @DatabaseField Date fechaFirmaOperario;
    @DatabaseField Date fechaTraspaso;
    @DatabaseField Date fechaTraspasoFin;
    /**
     * The morning (M) and afternoon (T) ranges are four separate doubles. Nothing in this class
     * checks that a start precedes its end or that the two ranges do not overlap.
     */
    @DatabaseField double horaInicioM;
    @DatabaseField double horaFinM;
    @DatabaseField double horaInicioT;
    @DatabaseField double horaFinT;
    /**
     * numHoras and numHorasExtras are stored values, not computed from the ranges. A caller that
     * changes a range must update them too, or the totals go stale.
     */
    @DatabaseField double numHoras;
    @DatabaseField double numHorasExtras;
    /**
     * Each per-activity hour total has its own getter and setter. None of them is added into
     * numHoras by this class.
     */
    @DatabaseField double horaAbsent;
    @DatabaseField double horaAviso;
    @DatabaseField double horaDiver;
    @DatabaseField double horaGuardia;
    @DatabaseField double horaMant;
    @DatabaseField double horaRFac;
    @DatabaseField double horaRnoFac;
    /**
     * These reason codes are stored as plain strings, not as foreign rows, so any code can be
     * written.
     */
    @DatabaseField String motivoAbsent;
    @DatabaseField String motivoDiver;
    /**
     * These are odometer readings for the session. The distance, kmsFin minus kmsInicio, is not
     * computed here. For example, 12500 and 12620 would give 120.
     */
    @DatabaseField double kmsInicio;
    @DatabaseField double kmsFin;
    /**
     * These boolean flags are false on a new Sesion until their setters are called.
     */
    @DatabaseField boolean es24h;
    @DatabaseField boolean guardia;
    @DatabaseField boolean horaManual;
    @DatabaseField boolean validado;
    /**
     * setNfcReaded has no matching getter, so code in this class can write this flag but not read
     * it.
     */
    @DatabaseField boolean nfcReaded;
    @DatabaseField String observaciones;

    public Sesion() {
    }

    public int getId() { return id; }
    public String getCodigoOperario() { return codigoOperario; }
    public void setCodigoOperario(String codigoOperario) { this.codigoOperario = codigoOperario; }
    public void setCodigoOperario2(String codigoOperario2) { this.codigoOperario2 = codigoOperario2; }
    public String getTipoSesion() { return tipoSesion; }
    public void setTipoSesion(String tipoSesion) { this.tipoSesion = tipoSesion; }
    public String getCodigoConcepto() { return codigoConcepto; }
    public void setCodigoConcepto(String codigoConcepto) { this.codigoConcepto = codigoConcepto; }
    public String getCodigoVehiculo() { return codigoVehiculo; }
    public void setCodigoVehiculo(String codigoVehiculo) { this.codigoVehiculo = codigoVehiculo; }
    public String getVehiculo() { return vehiculo; }
    public void setVehiculo(String vehiculo) { this.vehiculo = vehiculo; }
    public void setIdRel(int idRel) { this.idRel = idRel; }
    public Date getFechaInicio() { return fechaInicio; }
    public void setFechaInicio(Date fechaInicio) { this.fechaInicio = fechaInicio; }
    public Date getFechaFin() { return fechaFin; }
    public void setFechaFin(Date fechaFin) { this.fechaFin = fechaFin; }
    public void setFechaFirmaOperario(Date fechaFirmaOperario) { this.fechaFirmaOperario = fechaFirmaOperario; }
    public Date getFechaTraspaso() { return fechaTraspaso; }
    public void setFechaTraspaso(Date fechaTraspaso) { this.fechaTraspaso = fechaTraspaso; }
    public void setFechaTraspasoFin(Date fechaTraspasoFin) { this.fechaTraspasoFin = fechaTraspasoFin; }
    public double getHoraInicioM() { return horaInicioM; }
    public void setHoraInicioM(double horaInicioM) { this.horaInicioM = horaInicioM; }
    public double getHoraFinM() { return horaFinM; }
    public void setHoraFinM(double horaFinM) { this.horaFinM = horaFinM; }
    public double getHoraInicioT() { return horaInicioT; }
    public void setHoraInicioT(double horaInicioT) { this.horaInicioT = horaInicioT; }
    public double getHoraFinT() { return horaFinT; }
    public void setHoraFinT(double horaFinT) { this.horaFinT = horaFinT; }
    public double getNumHoras() { return numHoras; }
    public void setNumHoras(double numHoras) { this.numHoras = numHoras; }
    public double getNumHorasExtras() { return numHorasExtras; }
    public void setNumHorasExtras(double numHorasExtras) { this.numHorasExtras = numHorasExtras; }
    public double getHoraAbsent() { return horaAbsent; }
    public void setHoraAbsent(double horaAbsent) { this.horaAbsent = horaAbsent; }
    public double getHoraAviso() { return horaAviso; }
    public void setHoraAviso(double horaAviso) { this.horaAviso = horaAviso; }
    public double getHoraDiver() { return horaDiver; }
    public void setHoraDiver(double horaDiver) { this.horaDiver = horaDiver; }
    public double getHoraGuardia() { return horaGuardia; }
    public void setHoraGuardia(double horaGuardia) { this.horaGuardia = horaGuardia; }
    public double getHoraMant() { return horaMant; }
    public void setHoraMant(double horaMant) { this.horaMant = horaMant; }
    public double getHoraRFac() { return horaRFac; }
    public void setHoraRFac(double horaRFac) { this.horaRFac = horaRFac; }
    public double getHoraRnoFac() { return horaRnoFac; }
    public void setHoraRnoFac(double horaRnoFac) { this.horaRnoFac = horaRnoFac; }
    public String getMotivoAbsent() { return motivoAbsent; }
    public void setMotivoAbsent(String motivoAbsent) { this.motivoAbsent = motivoAbsent; }
    public String getMotivoDiver() { return motivoDiver; }
    public void setMotivoDiver(String motivoDiver) { this.motivoDiver = motivoDiver; }
    public double getKmsInicio() { return kmsInicio; }
    public void setKmsInicio(double kmsInicio) { this.kmsInicio = kmsInicio; }
    public double getKmsFin() { return kmsFin; }
    public void setKmsFin(double kmsFin) { this.kmsFin = kmsFin; }
    public boolean isEs24h() { return es24h; }
    public void setEs24h(boolean es24h) { this.es24h = es24h; }
    public boolean isGuardia() { return guardia; }
    public void setGuardia(boolean guardia) { this.guardia = guardia; }
    public boolean isHoraManual() { return horaManual; }
    public void setHoraManual(boolean horaManual) { this.horaManual = horaManual; }
    public boolean isValidado() { return validado; }
    public void setValidado(boolean validado) { this.validado = validado; }
    public void setNfcReaded(boolean nfcReaded) { this.nfcReaded = nfcReaded; }
    public String getObservaciones() { return observaciones; }
    public void setObservaciones(String observaciones) { this.observaciones = observaciones; }
}
