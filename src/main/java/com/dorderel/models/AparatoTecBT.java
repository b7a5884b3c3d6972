/*
 * Persisted ORMLite record of electrical supply data for one device keyed by L_CODAPA: active or
 * inactive status, file number, distributing company, maximum and contracted power for two
 * periods, voltage, protection-box and distribution-line situation, and observations. Each column
 * has a plain getter and setter with no conversion or checks.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

public class AparatoTecBT {
    /**
     * ORMLite id column, so this code is the row's primary key.
     */
    @DatabaseField(id = true)
    String L_CODAPA;
    @DatabaseField
    String L_ACT; //Activa/Baja
    @DatabaseField
    String L_NUMEXP; //Número de Expediente
    @DatabaseField
    String L_EMPDIS; // Empresa Distribuidora
    /**
     * Primitive doubles default to 0.0 when never set, so a zero reading cannot be told apart from
     * a missing one.
     */
    @DatabaseField
    double L_POTMAX1; //Potencia Máxima P1
    @DatabaseField
    double L_POTMAX2; //Potencia Máxima P2
    @DatabaseField
    double L_POTCON1; //Potencia Contratada P1
    @DatabaseField
    double L_POTCON2; //Potencia Contratada P2
    @DatabaseField
    double L_TEN; //Tensión
    @DatabaseField
    double L_RES;
    @DatabaseField
    String L_SITCAJ; //Situación Caja Generales de Protección
    @DatabaseField
    String L_SITLIN; //Situación Línea Repartidora
    @DatabaseField
    String L_OBS; //Observaciones
    @DatabaseField
    boolean pendienteTraspaso;

    public String getL_CODAPA() {
        return L_CODAPA;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the
     * unqualified assignment targets the field.
     */
    public void setL_CODAPA(String l_CODAPA) {
        L_CODAPA = l_CODAPA;
    }

    public String getL_ACT() {
        return L_ACT;
    }

    public void setL_ACT(String l_ACT) {
        L_ACT = l_ACT;
    }

    public String getL_NUMEXP() {
        return L_NUMEXP;
    }

    public void setL_NUMEXP(String l_NUMEXP) {
        L_NUMEXP = l_NUMEXP;
    }

    public String getL_EMPDIS() {
        return L_EMPDIS;
    }

    public void setL_EMPDIS(String l_EMPDIS) {
        L_EMPDIS = l_EMPDIS;
    }

    public double getL_POTMAX1() {
        return L_POTMAX1;
    }

    public void setL_POTMAX1(double l_POTMAX1) {
        L_POTMAX1 = l_POTMAX1;
    }

    public double getL_POTMAX2() {
        return L_POTMAX2;
    }

    public void setL_POTMAX2(double l_POTMAX2) {
        L_POTMAX2 = l_POTMAX2;
    }

    public double getL_POTCON1() {
        return L_POTCON1;
    }

    public void setL_POTCON1(double l_POTCON1) {
        L_POTCON1 = l_POTCON1;
    }

    public double getL_POTCON2() {
        return L_POTCON2;
    }

    public void setL_POTCON2(double l_POTCON2) {
        L_POTCON2 = l_POTCON2;
    }

    public double getL_TEN() {
        return L_TEN;
    }

    public void setL_TEN(double l_TEN) {
        L_TEN = l_TEN;
    }

    public double getL_RES() {
        return L_RES;
    }

    public void setL_RES(double l_RES) {
        L_RES = l_RES;
    }

    public String getL_SITCAJ() {
        return L_SITCAJ;
    }

    public void setL_SITCAJ(String l_SITCAJ) {
        L_SITCAJ = l_SITCAJ;
    }

    public String getL_SITLIN() {
        return L_SITLIN;
    }

    public void setL_SITLIN(String l_SITLIN) {
        L_SITLIN = l_SITLIN;
    }

    public String getL_OBS() {
        return L_OBS;
    }

    public void setL_OBS(String l_OBS) {
        L_OBS = l_OBS;
    }

    public boolean isPendienteTraspaso() {
        return pendienteTraspaso;
    }

    public void setPendienteTraspaso(boolean pendienteTraspaso) {
        this.pendienteTraspaso = pendienteTraspaso;
    }
}
