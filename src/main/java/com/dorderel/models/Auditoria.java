/*
 * Describes one audit row stored through ORMLite: a generated key, a date, four text columns, a
 * nullable Boolean and a transfer date, exposed only through plain getters and setters.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Auditoria  {
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    Date A_FECHA;

    @DatabaseField
    String A_CODAPA;

    @DatabaseField
    String A_RESUL;

    /**
     * Boxed Boolean, so the column can hold null as a third state beside true and false, and
     * getA_ASCSUC can return null. Unboxing it into a boolean without a check throws
     * NullPointerException.
     */
    @DatabaseField
    Boolean A_ASCSUC;

    @DatabaseField
    String A_CODOPE;

    @DatabaseField
    String A_OBS;

    @DatabaseField
    Date fechaTraspaso;

    public Auditoria() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getA_FECHA() {
        return A_FECHA;
    }

    /**
     * The parameter differs from the field only by case, so the plain assignment reaches the field
     * without this.
     */
    public void setA_FECHA(Date a_FECHA) {
        A_FECHA = a_FECHA;
    }

    public String getA_CODAPA() {
        return A_CODAPA;
    }

    public void setA_CODAPA(String a_CODAPA) {
        A_CODAPA = a_CODAPA;
    }

    public String getA_RESUL() {
        return A_RESUL;
    }

    public void setA_RESUL(String a_RESUL) {
        A_RESUL = a_RESUL;
    }

    public Boolean getA_ASCSUC() {
        return A_ASCSUC;
    }

    public void setA_ASCSUC(Boolean a_ASCSUC) {
        A_ASCSUC = a_ASCSUC;
    }

    public String getA_CODOPE() {
        return A_CODOPE;
    }

    public void setA_CODOPE(String a_CODOPE) {
        A_CODOPE = a_CODOPE;
    }

    public String getA_OBS() {
        return A_OBS;
    }

    public void setA_OBS(String a_OBS) {
        A_OBS = a_OBS;
    }

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }
}
