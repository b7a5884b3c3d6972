/*
 * Stores one device's technical sheet as an ORMLite row keyed by the text code A_COD. Every
 * attribute is held as a String, including counts such as stops, persons and doors. Because
 * nothing is numeric, the database sorts and compares these values as text, and callers must parse
 * them. No setter validates or converts. Each accessor pair reads or writes the field of the same
 * name, and ORMLite reaches the fields directly, so renaming a field changes its column.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

public class AparatoTecInapelsa 
{
    /**
     * Primary key; must be set before create or update, since ORMLite locates the row by it.
     */
    @DatabaseField(id = true)
    String A_COD; //Codigo aparato
    
    @DatabaseField
    String A_NOM; //Nombre aparato
    
    @DatabaseField
    String A_MOD; //Modelo ascensor
    
    @DatabaseField
    String A_NUMRAE; //Número RAE
    
    /**
     * Stop count kept as text: in a string ORDER BY "10" sorts before "9", so numeric ordering or
     * arithmetic needs parsing in Java first.
     */
    @DatabaseField
    String A_NUMPAR; // Número paradas
    
    /**
     * Like A_NUMPAR this is unchecked text: a blank or non-numeric value is stored exactly as
     * passed in.
     */
    @DatabaseField
    String A_NUMPER; //Número personas
    
    @DatabaseField
    String A_CARGA; //Carga
    
    @DatabaseField
    String A_EMB;
    
    @DatabaseField
    String A_CAB; //Cables
    
    /**
     * Cabin and landing door counts are Strings; A_ACAPC and A_ACAPR sit after their counts but
     * none of these values is derived from another.
     */
    @DatabaseField
    String A_PUECAB; //Nº puertas cabina
    
    @DatabaseField
    String A_ACAPC;
    
    @DatabaseField
    String A_PUEREL; //Nº puertas rellanos
    
    @DatabaseField
    String A_ACAPR;
    
    @DatabaseField
    String A_TIPBC; //Tipo botonera cabina
    
    @DatabaseField
    String A_TIPPUL; //Tipo pulsador cabina
    
    @DatabaseField
    String A_TIPBR; //Tipo botones rellano
    
    @DatabaseField
    String A_LLA2; //Llavin rescate
    
    @DatabaseField
    String A_CER; //Cerraduras
    
    @DatabaseField
    String A_TIPPES; // tipo de pesacarga
    
    /**
     * A_INSTAL, A_VELNOM and A_TIPMAN are persisted like the rest, though their accessors are
     * spread through the class; ORMLite maps by field, so accessor order has no effect.
     */
    @DatabaseField
    String A_INSTAL;
    
    @DatabaseField
    String A_VELNOM;
    
    @DatabaseField
    String A_TIPMAN;
    
    @DatabaseField
    String A_SUECAB; //Suelo cabina
    
    /**
     * Accessors are plain pass-throughs: null goes in and comes back out unchanged, and no default
     * value is ever applied.
     */
    public String getA_COD() {
        return A_COD;
    }

    public void setA_COD(String A_COD) {
        this.A_COD = A_COD;
    }

    public String getA_NOM() {
        return A_NOM;
    }

    public void setA_NOM(String A_NOM) {
        this.A_NOM = A_NOM;
    }

    public String getA_MOD() {
        return A_MOD;
    }

    public void setA_MOD(String A_MOD) {
        this.A_MOD = A_MOD;
    }

    public String getA_NUMRAE() {
        return A_NUMRAE;
    }

    public void setA_NUMRAE(String A_NUMRAE) {
        this.A_NUMRAE = A_NUMRAE;
    }

    public String getA_INSTAL() {
        return A_INSTAL;
    }

    public void setA_INSTAL(String A_INSTAL) {
        this.A_INSTAL = A_INSTAL;
    }

    public String getA_NUMPAR() {
        return A_NUMPAR;
    }

    public void setA_NUMPAR(String A_NUMPAR) {
        this.A_NUMPAR = A_NUMPAR;
    }

    public String getA_NUMPER() {
        return A_NUMPER;
    }

    public void setA_NUMPER(String A_NUMPER) {
        this.A_NUMPER = A_NUMPER;
    }

    public String getA_CARGA() {
        return A_CARGA;
    }

    public void setA_CARGA(String A_CARGA) {
        this.A_CARGA = A_CARGA;
    }

    public String getA_EMB() {
        return A_EMB;
    }

    public void setA_EMB(String A_EMB) {
        this.A_EMB = A_EMB;
    }

    public String getA_PUECAB() {
        return A_PUECAB;
    }

    public void setA_PUECAB(String A_PUECAB) {
        this.A_PUECAB = A_PUECAB;
    }

    public String getA_ACAPC() {
        return A_ACAPC;
    }

    public void setA_ACAPC(String A_ACAPC) {
        this.A_ACAPC = A_ACAPC;
    }

    public String getA_PUEREL() {
        return A_PUEREL;
    }

    public void setA_PUEREL(String A_PUEREL) {
        this.A_PUEREL = A_PUEREL;
    }

    public String getA_ACAPR() {
        return A_ACAPR;
    }

    public void setA_ACAPR(String A_ACAPR) {
        this.A_ACAPR = A_ACAPR;
    }

    public String getA_TIPBC() {
        return A_TIPBC;
    }

    public void setA_TIPBC(String A_TIPBC) {
        this.A_TIPBC = A_TIPBC;
    }

    public String getA_TIPPUL() {
        return A_TIPPUL;
    }

    public void setA_TIPPUL(String A_TIPPUL) {
        this.A_TIPPUL = A_TIPPUL;
    }

    public String getA_TIPBR() {
        return A_TIPBR;
    }

    public void setA_TIPBR(String A_TIPBR) {
        this.A_TIPBR = A_TIPBR;
    }

    public String getA_LLA2() {
        return A_LLA2;
    }

    public void setA_LLA2(String A_LLA2) {
        this.A_LLA2 = A_LLA2;
    }

    public String getA_CER() {
        return A_CER;
    }

    public void setA_CER(String A_CER) {
        this.A_CER = A_CER;
    }

    public String getA_TIPPES() {
        return A_TIPPES;
    }

    public void setA_TIPPES(String A_TIPPES) {
        this.A_TIPPES = A_TIPPES;
    }

    public String getA_SUECAB() {
        return A_SUECAB;
    }

    public void setA_SUECAB(String A_SUECAB) {
        this.A_SUECAB = A_SUECAB;
    }

    /**
     * The A_CAB and A_TIPMAN accessor pairs come last but behave like the others; a String column
     * with no setter call stays null.
     */
    public String getA_CAB() {
        return A_CAB;
    }

    public void setA_CAB(String A_CAB) {
        this.A_CAB = A_CAB;
    }

    public String getA_TIPMAN() {
        return A_TIPMAN;
    }

    public void setA_TIPMAN(String A_TIPMAN) {
        this.A_TIPMAN = A_TIPMAN;
    }

    public String getA_VELNOM() {
        return A_VELNOM;
    }

    public void setA_VELNOM(String A_VELNOM) {
        this.A_VELNOM = A_VELNOM;
    }

        
}
