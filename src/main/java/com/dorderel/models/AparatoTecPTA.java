/*
 * Maps one device record, keyed by L_CODAPA, to an ORMLite table. The record mixes text, boolean,
 * Date and double columns with a pendienteTraspaso flag. ORMLite accesses the fields directly by
 * default, so each getter and setter just mirrors one field. Primitive columns start at false or
 * 0.0 on a new instance, while Strings and Dates start null, so only the object columns can show
 * that nothing was recorded.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class AparatoTecPTA {
    
    /**
     * Primary key; ORMLite finds the row by it on update and delete, so set it before persisting.
     */
    @DatabaseField(id = true)
    String L_CODAPA; //CODIGO APARATO
    
    @DatabaseField
    String L_MOD; //Modelo ascensor
    
    /**
     * L_ENT, L_EXT and L_PEA are primitive booleans: an unsaved instance reports false for each,
     * the same as an explicit false.
     */
    @DatabaseField
    boolean L_ENT;
    
    @DatabaseField
    boolean L_EXT;
    
    @DatabaseField
    boolean L_PEA;
    
    /**
     * Free-text columns with no length or content check; a null value is passed through to storage
     * as is.
     */
    @DatabaseField
    String L_IMP;
    
    @DatabaseField
    String L_MM;
    
    @DatabaseField
    String L_ORI;
    
    @DatabaseField
    String L_TIP;
    
    @DatabaseField
    String L_USO;
    
    @DatabaseField
    String L_VIE;
    
    @DatabaseField
    String L_OBS;
    
    /**
     * Dates use ORMLite's default handling for java.util.Date, and a null date stays null. The
     * getter returns the held reference itself, so mutating the returned object also changes this
     * instance.
     */
    @DatabaseField
    Date L_FECPRE; //Fecha prevista ascensor
    
    @DatabaseField
    Date L_FECFAB; //Fecha fabricación
    
    @DatabaseField
    Date L_FECTOP; //Fecha sin freno
    
    /**
     * Fourth date column; like the others it has no ordering rule relative to L_FECFAB or
     * L_FECPRE.
     */
    @DatabaseField
    Date L_FECINS;
    
    /**
     * Dimensions and weight are plain doubles with no unit conversion; 0.0 is both the default and
     * a possible measured value, so it cannot mark a missing reading.
     */
    @DatabaseField
    double L_ALT; //Altura
    
    @DatabaseField
    double L_ANC; //Ancho
    
    @DatabaseField
    double L_PES; //Peso
    
    @DatabaseField
    String L_NUMSER; //Número de serie
    
    @DatabaseField
    String L_CER; //CERCO
    
    /**
     * Persisted flag that starts false on every new instance; only an explicit
     * setPendienteTraspaso(true) stores true.
     */
    @DatabaseField
    boolean pendienteTraspaso;
    
    public String getL_CODAPA() {
        return L_CODAPA;
    }

    public void setL_CODAPA(String L_CODAPA) {
        this.L_CODAPA = L_CODAPA;
    }

    public String getL_MOD() {
        return L_MOD;
    }

    public void setL_MOD(String L_MOD) {
        this.L_MOD = L_MOD;
    }

    public String getL_CER() {
        return L_CER;
    }

    public void setL_CER(String L_CER) {
        this.L_CER = L_CER;
    }
    
    public boolean isL_ENT() {
        return L_ENT;
    }

    public void setL_ENT(boolean L_ENT) {
        this.L_ENT = L_ENT;
    }

    public boolean isL_EXT() {
        return L_EXT;
    }

    public void setL_EXT(boolean L_EXT) {
        this.L_EXT = L_EXT;
    }

    public boolean isL_PEA() {
        return L_PEA;
    }

    public void setL_PEA(boolean L_PEA) {
        this.L_PEA = L_PEA;
    }

    public String getL_IMP() {
        return L_IMP;
    }

    public void setL_IMP(String L_IMP) {
        this.L_IMP = L_IMP;
    }

    public String getL_MM() {
        return L_MM;
    }

    public void setL_MM(String L_MM) {
        this.L_MM = L_MM;
    }

    public String getL_ORI() {
        return L_ORI;
    }

    public void setL_ORI(String L_ORI) {
        this.L_ORI = L_ORI;
    }

    public String getL_TIP() {
        return L_TIP;
    }

    public void setL_TIP(String L_TIP) {
        this.L_TIP = L_TIP;
    }

    public String getL_USO() {
        return L_USO;
    }

    public void setL_USO(String L_USO) {
        this.L_USO = L_USO;
    }

    public String getL_VIE() {
        return L_VIE;
    }

    public void setL_VIE(String L_VIE) {
        this.L_VIE = L_VIE;
    }

    public String getL_OBS() {
        return L_OBS;
    }

    public void setL_OBS(String L_OBS) {
        this.L_OBS = L_OBS;
    }

    public Date getL_FECPRE() {
        return L_FECPRE;
    }

    public void setL_FECPRE(Date L_FECPRE) {
        this.L_FECPRE = L_FECPRE;
    }

    public Date getL_FECFAB() {
        return L_FECFAB;
    }

    public void setL_FECFAB(Date L_FECFAB) {
        this.L_FECFAB = L_FECFAB;
    }

    public Date getL_FECTOP() {
        return L_FECTOP;
    }

    public void setL_FECTOP(Date L_FECTOP) {
        this.L_FECTOP = L_FECTOP;
    }

    public Date getL_FECINS() {
        return L_FECINS;
    }

    public void setL_FECINS(Date L_FECINS) {
        this.L_FECINS = L_FECINS;
    }

    /**
     * Numeric accessors copy the primitive, so callers get an independent value, unlike the Date
     * getters above.
     */
    public double getL_ALT() {
        return L_ALT;
    }

    public void setL_ALT(double L_ALT) {
        this.L_ALT = L_ALT;
    }

    public double getL_ANC() {
        return L_ANC;
    }

    public void setL_ANC(double L_ANC) {
        this.L_ANC = L_ANC;
    }

    public double getL_PES() {
        return L_PES;
    }

    public void setL_PES(double L_PES) {
        this.L_PES = L_PES;
    }

    public String getL_NUMSER() {
        return L_NUMSER;
    }

    public void setL_NUMSER(String L_NUMSER) {
        this.L_NUMSER = L_NUMSER;
    }

    public boolean isPendienteTraspaso() {
        return pendienteTraspaso;
    }

    public void setPendienteTraspaso(boolean pendienteTraspaso) {
        this.pendienteTraspaso = pendienteTraspaso;
    }
    
    
    
    
    
    
    
    
}
