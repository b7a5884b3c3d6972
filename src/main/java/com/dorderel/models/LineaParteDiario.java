/*
 * Persists one timed line of a report identified by parteId as a flat ORMLite row. The row holds
 * hour and kilometre readings, a concept, a work order reference and copied client and device
 * names. Every reference is a plain value column rather than a foreign link. The class only stores
 * and returns values; it computes and checks none of them.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

public class LineaParteDiario {
    /**
     * The database assigns this id on insert; it is 0 on a new object until it is stored.
     */
    @DatabaseField(generatedId = true)
    int id;
    /**
     * Plain int holding the owning report's id with no foreign constraint, so the database accepts
     * an id that matches no report.
     */
    @DatabaseField
    int parteId;
    /**
     * Hours are doubles, not Date. numHoras is its own column and is not derived from horaInicio
     * and horaFin here, so changing either bound leaves it as it was.
     */
    @DatabaseField
    double horaInicio;
    @DatabaseField
    double horaFin;
    @DatabaseField
    double numHoras;
    @DatabaseField
    String conceptoId;
    /**
     * The work order reference is split over three string columns (ejercicioOT, negocioOT, numOT)
     * with no link to any other table.
     */
    @DatabaseField
    String ejercicioOT;
    @DatabaseField
    String negocioOT;
    @DatabaseField
    String numOT;
    @DatabaseField
    String aparatoId;
    /**
     * kms readings are stored as given; no distance is computed and kmsFin is not checked against
     * kmsInicio.
     */
    @DatabaseField
    double kmsInicio;
    @DatabaseField
    double kmsFin;
    @DatabaseField
    String concepto;
    /**
     * The client and device texts are stored copies, so later changes to those records elsewhere
     * do not reach rows already saved.
     */
    @DatabaseField
    String nombreClienteOT;
    @DatabaseField
    String domicilioClienteOT;
    @DatabaseField
    String poblacionClienteOT;
    @DatabaseField
    String nombreAparato;
    @DatabaseField
    String observaciones;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParteId() {
        return parteId;
    }

    public void setParteId(int parteId) {
        this.parteId = parteId;
    }

    public double getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(double horaInicio) {
        this.horaInicio = horaInicio;
    }

    public double getHoraFin() {
        return horaFin;
    }

    public void setHoraFin(double horaFin) {
        this.horaFin = horaFin;
    }

    public double getNumHoras() {
        return numHoras;
    }

    public void setNumHoras(double numHoras) {
        this.numHoras = numHoras;
    }

    public String getConceptoId() {
        return conceptoId;
    }

    public void setConceptoId(String conceptoId) {
        this.conceptoId = conceptoId;
    }

    public String getEjercicioOT() {
        return ejercicioOT;
    }

    public void setEjercicioOT(String ejercicioOT) {
        this.ejercicioOT = ejercicioOT;
    }

    public String getNegocioOT() {
        return negocioOT;
    }

    public void setNegocioOT(String negocioOT) {
        this.negocioOT = negocioOT;
    }

    public String getNumOT() {
        return numOT;
    }

    public void setNumOT(String numOT) {
        this.numOT = numOT;
    }

    public String getAparatoId() {
        return aparatoId;
    }

    public void setAparatoId(String aparatoId) {
        this.aparatoId = aparatoId;
    }

    public double getKmsInicio() {
        return kmsInicio;
    }

    public void setKmsInicio(double kmsInicio) {
        this.kmsInicio = kmsInicio;
    }

    public double getKmsFin() {
        return kmsFin;
    }

    public void setKmsFin(double kmsFin) {
        this.kmsFin = kmsFin;
    }

    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
    }

    public String getNombreClienteOT() {
        return nombreClienteOT;
    }

    public void setNombreClienteOT(String nombreClienteOT) {
        this.nombreClienteOT = nombreClienteOT;
    }

    public String getDomicilioClienteOT() {
        return domicilioClienteOT;
    }

    public void setDomicilioClienteOT(String domicilioClienteOT) {
        this.domicilioClienteOT = domicilioClienteOT;
    }

    public String getPoblacionClienteOT() {
        return poblacionClienteOT;
    }

    public void setPoblacionClienteOT(String poblacionClienteOT) {
        this.poblacionClienteOT = poblacionClienteOT;
    }

    public String getNombreAparato() {
        return nombreAparato;
    }

    public void setNombreAparato(String nombreAparato) {
        this.nombreAparato = nombreAparato;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }
}
