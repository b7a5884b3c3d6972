/*
 * Holds one record per device code, keyed by L_CODAPA, which ORMLite maps to a table with one
 * column per annotated field. Most equipment entries come as a boolean flag followed by an int
 * count. L_NUMGAS stands alone, and a pendienteTraspaso flag closes the set. ORMLite reads and
 * writes the fields directly under its default field access, so the getters and setters are not
 * needed for storage.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

public class AparatoTecCT
{
    /**
     * Primary key: ORMLite finds the row by this value for id-based lookups, updates and deletes,
     * so it must be set before create or update.
     */
    @DatabaseField(id = true)
    String L_CODAPA; //CODIGO APARATO
    
    /**
     * Primitive boolean: a new instance starts false, so an item never set reads the same as one
     * explicitly marked absent.
     */
    @DatabaseField
    boolean L_EXT; //extintor
    
    /**
     * Count paired with L_EXT; nothing here keeps the two consistent, so a count of 3 with L_EXT
     * false is stored as given.
     */
    @DatabaseField
    int L_NUMEXT;
    
    @DatabaseField
    boolean L_BIE; //bie
    
    @DatabaseField
    int L_NUMBIE;
    
    @DatabaseField    
    boolean L_DETINC; //Detector de incendios
    
    @DatabaseField
    int L_NUMDETINC; 
    
    @DatabaseField    
    boolean L_DETMON; //Detector de monoxido
    
    @DatabaseField
    int L_NUMDETMON; 
    
    //protección

    @DatabaseField
    int L_NUMGAS; //Numero extintores gas
    
    @DatabaseField    
    boolean L_BOM; //Bombas sumergibles
    
    @DatabaseField
    int L_NUMBOM; 
    
    @DatabaseField    
    boolean L_ROC; //rociadores
    
    @DatabaseField
    int L_NUMROC; 
    
    @DatabaseField    
    boolean L_EXTAUT; //extintor automatico
    
    @DatabaseField
    int L_NUMEXTAUT; 
    
    
    @DatabaseField    
    boolean L_CAJ; //Caja de combustible
    
    /**
     * Count stored right after L_CAJ; like every int here it starts at 0 and takes any value,
     * negatives included.
     */
    @DatabaseField
    int L_NUMBA; 
    
    /**
     * Persisted flag that every new instance starts with false; callers must set it explicitly to
     * store true.
     */
    @DatabaseField
    boolean pendienteTraspaso;

    public String getL_CODAPA() {
        return L_CODAPA;
    }

    public void setL_CODAPA(String L_CODAPA) {
        this.L_CODAPA = L_CODAPA;
    }

    public boolean isL_EXT() {
        return L_EXT;
    }

    public void setL_EXT(boolean L_EXT) {
        this.L_EXT = L_EXT;
    }

    public boolean isL_BIE() {
        return L_BIE;
    }

    public void setL_BIE(boolean L_BIE) {
        this.L_BIE = L_BIE;
    }

    public boolean isL_DETINC() {
        return L_DETINC;
    }

    public void setL_DETINC(boolean L_DETINC) {
        this.L_DETINC = L_DETINC;
    }

    public boolean isL_DETMON() {
        return L_DETMON;
    }

    public void setL_DETMON(boolean L_DETMON) {
        this.L_DETMON = L_DETMON;
    }

    public boolean isL_BOM() {
        return L_BOM;
    }

    public void setL_BOM(boolean L_BOM) {
        this.L_BOM = L_BOM;
    }


    public boolean isL_ROC() {
        return L_ROC;
    }

    public void setL_ROC(boolean L_ROC) {
        this.L_ROC = L_ROC;
    }

    public boolean isL_EXTAUT() {
        return L_EXTAUT;
    }

    public void setL_EXTAUT(boolean L_EXTAUT) {
        this.L_EXTAUT = L_EXTAUT;
    }

    public boolean isL_CAJ() {
        return L_CAJ;
    }

    public void setL_CAJ(boolean L_CAJ) {
        this.L_CAJ = L_CAJ;
    }

    public boolean isPendienteTraspaso() {
        return pendienteTraspaso;
    }

    public void setPendienteTraspaso(boolean pendienteTraspaso) {
        this.pendienteTraspaso = pendienteTraspaso;
    }

    /**
     * Count accessors are grouped apart from their flags; each only reads or writes its own field,
     * with no range check.
     */
    public int getL_NUMEXT() {
        return L_NUMEXT;
    }

    public void setL_NUMEXT(int L_NUMEXT) {
        this.L_NUMEXT = L_NUMEXT;
    }

    public int getL_NUMBIE() {
        return L_NUMBIE;
    }

    public void setL_NUMBIE(int L_NUMBIE) {
        this.L_NUMBIE = L_NUMBIE;
    }

    public int getL_NUMDETINC() {
        return L_NUMDETINC;
    }

    public void setL_NUMDETINC(int L_NUMDETINC) {
        this.L_NUMDETINC = L_NUMDETINC;
    }

    public int getL_NUMDETMON() {
        return L_NUMDETMON;
    }

    public void setL_NUMDETMON(int L_NUMDETMON) {
        this.L_NUMDETMON = L_NUMDETMON;
    }

    public int getL_NUMGAS() {
        return L_NUMGAS;
    }

    public void setL_NUMGAS(int L_NUMGAS) {
        this.L_NUMGAS = L_NUMGAS;
    }

    public int getL_NUMBOM() {
        return L_NUMBOM;
    }

    public void setL_NUMBOM(int L_NUMBOM) {
        this.L_NUMBOM = L_NUMBOM;
    }

    public int getL_NUMROC() {
        return L_NUMROC;
    }

    public void setL_NUMROC(int L_NUMROC) {
        this.L_NUMROC = L_NUMROC;
    }

    public int getL_NUMEXTAUT() {
        return L_NUMEXTAUT;
    }

    public void setL_NUMEXTAUT(int L_NUMEXTAUT) {
        this.L_NUMEXTAUT = L_NUMEXTAUT;
    }

    public int getL_NUMBA() {
        return L_NUMBA;
    }

    public void setL_NUMBA(int L_NUMBA) {
        this.L_NUMBA = L_NUMBA;
    }

    
    
    
}
