/*
 * Holds one stored row for ORMLite. Each field marked @DatabaseField becomes a column, and when no
 * columnName is given the column name is the Java field name. A_COD is the primary key. A DAO
 * built for this class creates instances through the implicit public no-argument constructor,
 * fills the fields by reflection when reading, and reads them back when inserting or updating. The
 * accessor pairs only copy values in and out, with no checks or conversion, so callers must
 * enforce any rule on the values. Most columns are strings, many are primitive booleans, one is a
 * double, and a final boolean flag follows the A_ block.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

public class AparatoTecAPA {

    /**
     * id = true makes A_COD the primary key. DAO calls such as queryForId, update, delete and
     * refresh find the row by this value, so two objects with equal A_COD refer to the same row,
     * and creating a second one with the same value breaks the key constraint. Because this is a
     * plain id and not generatedId, ORMLite does not assign it, and the caller must set it before
     * create.
     */
    @DatabaseField(id = true)
    String  A_COD;
    /**
     * Every String column uses default mapping settings. An unset field stays null and is written
     * as SQL NULL, and no non-null or width constraint is declared here. Any empty string or long
     * text therefore goes to the database exactly as the caller set it.
     */
    @DatabaseField
    String A_MODTEL;
    /**
     * Primitive boolean columns can't hold null. Each starts as false on a new object, so a flag
     * the caller never sets is stored as false, not left empty.
     */
    @DatabaseField
    boolean A_ADERD;
    @DatabaseField
    String A_OBS1;
    @DatabaseField
    String A_MODMAQ;
    @DatabaseField
    String A_GUICAB;
    @DatabaseField
    String A_GUICON;
    @DatabaseField
    String A_MODCHA;
    @DatabaseField
    String A_PORGUI;
    @DatabaseField
    String A_GUDCAB;
    @DatabaseField
    String A_GUDCON;
    @DatabaseField
    String A_SITACU;
    @DatabaseField
    String A_MODACU;
    @DatabaseField
    String A_DET;
    @DatabaseField
    String A_FINCAR;
    @DatabaseField
    boolean A_ESCFOS;
    @DatabaseField
    String A_POLTEN;
    @DatabaseField
    String A_OBS2;
    @DatabaseField
    String A_TIPBOT;
    @DatabaseField
    String A_MODPUL;
    @DatabaseField
    String A_TENPUL;
    @DatabaseField
    String A_COLPUL;
    @DatabaseField
    boolean A_REGPUL;
    @DatabaseField
    String A_MODDIS;
    @DatabaseField
    String A_SEC;
    @DatabaseField
    String A_MODPLA;
    @DatabaseField
    boolean A_PRETEL;
    @DatabaseField
    String A_MODILU;
    @DatabaseField
    String A_TIP;
    @DatabaseField
    String A_TIPILU;
    /**
     * A_NUMHAL is the only double in the class. As a primitive it starts at 0.0 and is stored as
     * 0.0 when never set, so a stored zero can't be told apart from a value never entered.
     */
    @DatabaseField
    double A_NUMHAL;
    @DatabaseField
    String A_TIPSUE;
    @DatabaseField
    boolean A_LEVROD;
    @DatabaseField
    boolean A_PAS;
    @DatabaseField
    boolean A_CRIESP;
    @DatabaseField
    String A_OBS3;
    @DatabaseField
    String A_MODOPE;
    @DatabaseField
    String A_APECAB;
    @DatabaseField
    String A_PLOPE;
    @DatabaseField
    boolean A_LEVMIR;
    @DatabaseField
    String A_MODPIS;
    @DatabaseField
    String A_TIPARR;
    @DatabaseField
    String A_TIPLEV;
    @DatabaseField
    String A_OBS4;
    @DatabaseField
    String A_MODPR;
    @DatabaseField
    String A_APEPR;
    @DatabaseField
    String A_REFPR;
    @DatabaseField
    String A_PLPR;
    @DatabaseField
    String A_COLPR;
    @DatabaseField
    String A_CERPL;
    @DatabaseField
    boolean A_FRO;
    @DatabaseField
    String A_APEEME;
    @DatabaseField
    String A_BOTREL;
    @DatabaseField
    String A_PULREL;
    @DatabaseField
    String A_COLPULREL;
    @DatabaseField
    String A_TENPULREL;
    @DatabaseField
    String A_DISPULREL;
    @DatabaseField
    String A_LLAPULREL;
    @DatabaseField
    boolean A_FLE;
    @DatabaseField
    boolean A_PA;
    @DatabaseField
    boolean A_OCU;
    @DatabaseField
    boolean A_DISPLA;
    @DatabaseField
    String A_OBS5;
    @DatabaseField
    String A_MODGT;
    @DatabaseField
    String A_MAN;
    @DatabaseField
    String A_POLTRA;
    @DatabaseField
    String A_POT;
    @DatabaseField
    String A_BAN;
    @DatabaseField
    String A_FRE;
    @DatabaseField
    boolean A_VENFOR;
    @DatabaseField
    String A_OBS6;
    @DatabaseField
    String A_MODCUA;
    @DatabaseField
    String A_REFCUA;
    @DatabaseField
    String A_TIPPLA;
    @DatabaseField
    String A_CONCUA;
    @DatabaseField
    String A_OBS7;
    @DatabaseField
    String A_CERPR;
    @DatabaseField
    boolean A_CERMAE;
    @DatabaseField
    String A_MODCER;
    @DatabaseField
    String A_COLLLA;
    @DatabaseField
    boolean A_ACCDIR;
    @DatabaseField
    String A_NUMLLACAB;
    @DatabaseField
    String A_ANCPIS;
    @DatabaseField
    String A_NUMLLAPR;
    @DatabaseField
    String A_SITLLAV;
    @DatabaseField
    boolean A_GANCHO;
    @DatabaseField
    String A_VVVF;
    @DatabaseField
    String A_TENCON;
    @DatabaseField
    String A_AMPCON;
    @DatabaseField
    boolean A_RELFF;
    @DatabaseField
    String A_MODRFF;
    @DatabaseField
    boolean A_CONELE;
    @DatabaseField
    String A_MODCH;
    @DatabaseField
    String A_GV;
    @DatabaseField
    String A_TIPAR2;
    @DatabaseField
    String A_POTMOT;
    @DatabaseField
    String A_ENT;
    @DatabaseField
    boolean A_ESTA;
    @DatabaseField
    String A_DES;
    @DatabaseField
    String A_REC;
    @DatabaseField
    String A_SUPPLAT1;
    @DatabaseField
    String A_SUPPLAT2;
    @DatabaseField
    String A_CAB1;
    @DatabaseField
    String A_CAB2;

    /**
     * pendienteTraspaso is stored like the other columns but is the only field without the A_
     * prefix, so its column name differs in style from the rest. It is false on a new object, so
     * an instance saved without a call to setPendienteTraspaso(true) is stored with the flag off.
     */
    @DatabaseField
    boolean pendienteTraspaso;


    /**
     * Getters hand back the field as held. String values are immutable, so a caller can't change
     * this object's state through a returned value, only through the setters or by direct field
     * access from the same package.
     */
    public String getA_COD() {
        return A_COD;
    }

    /**
     * Changing the key of an object that is already saved and then calling update makes ORMLite
     * look up the row by the new value, not the old one. ORMLite's updateId is the DAO call that
     * moves an existing row to a new key.
     */
    public void setA_COD(String a_COD) {
        A_COD = a_COD;
    }

    public String getA_MODTEL() {
        return A_MODTEL;
    }

    /**
     * Setters take a lowercase a_ parameter whose name differs from the field, so the plain
     * assignment reaches the field without needing this.
     */
    public void setA_MODTEL(String a_MODTEL) {
        A_MODTEL = a_MODTEL;
    }

    /**
     * Boolean accessors use the is prefix while the others use get, following the JavaBeans
     * convention. Any tool that binds properties by that convention finds the flags under these
     * names.
     */
    public boolean isA_ADERD() {
        return A_ADERD;
    }

    /**
     * Boolean setters store the value exactly as given. No setter reads or changes another field,
     * so combinations of flags are never checked against each other here.
     */
    public void setA_ADERD(boolean a_ADERD) {
        A_ADERD = a_ADERD;
    }

    public String getA_OBS1() {
        return A_OBS1;
    }

    public void setA_OBS1(String a_OBS1) {
        A_OBS1 = a_OBS1;
    }

    public String getA_MODMAQ() {
        return A_MODMAQ;
    }

    public void setA_MODMAQ(String a_MODMAQ) {
        A_MODMAQ = a_MODMAQ;
    }

    public String getA_GUICAB() {
        return A_GUICAB;
    }

    public void setA_GUICAB(String a_GUICAB) {
        A_GUICAB = a_GUICAB;
    }

    public String getA_GUICON() {
        return A_GUICON;
    }

    public void setA_GUICON(String a_GUICON) {
        A_GUICON = a_GUICON;
    }

    public String getA_MODCHA() {
        return A_MODCHA;
    }

    public void setA_MODCHA(String a_MODCHA) {
        A_MODCHA = a_MODCHA;
    }

    public String getA_PORGUI() {
        return A_PORGUI;
    }

    public void setA_PORGUI(String a_PORGUI) {
        A_PORGUI = a_PORGUI;
    }

    public String getA_GUDCAB() {
        return A_GUDCAB;
    }

    public void setA_GUDCAB(String a_GUDCAB) {
        A_GUDCAB = a_GUDCAB;
    }

    public String getA_GUDCON() {
        return A_GUDCON;
    }

    public void setA_GUDCON(String a_GUDCON) {
        A_GUDCON = a_GUDCON;
    }

    public String getA_SITACU() {
        return A_SITACU;
    }

    public void setA_SITACU(String a_SITACU) {
        A_SITACU = a_SITACU;
    }

    public String getA_MODACU() {
        return A_MODACU;
    }

    public void setA_MODACU(String a_MODACU) {
        A_MODACU = a_MODACU;
    }

    public String getA_DET() {
        return A_DET;
    }

    public void setA_DET(String a_DET) {
        A_DET = a_DET;
    }

    public String getA_FINCAR() {
        return A_FINCAR;
    }

    public void setA_FINCAR(String a_FINCAR) {
        A_FINCAR = a_FINCAR;
    }

    public boolean isA_ESCFOS() {
        return A_ESCFOS;
    }

    public void setA_ESCFOS(boolean a_ESCFOS) {
        A_ESCFOS = a_ESCFOS;
    }

    public String getA_POLTEN() {
        return A_POLTEN;
    }

    public void setA_POLTEN(String a_POLTEN) {
        A_POLTEN = a_POLTEN;
    }

    public String getA_OBS2() {
        return A_OBS2;
    }

    public void setA_OBS2(String a_OBS2) {
        A_OBS2 = a_OBS2;
    }

    public String getA_TIPBOT() {
        return A_TIPBOT;
    }

    public void setA_TIPBOT(String a_TIPBOT) {
        A_TIPBOT = a_TIPBOT;
    }

    public String getA_MODPUL() {
        return A_MODPUL;
    }

    public void setA_MODPUL(String a_MODPUL) {
        A_MODPUL = a_MODPUL;
    }

    public String getA_TENPUL() {
        return A_TENPUL;
    }

    public void setA_TENPUL(String a_TENPUL) {
        A_TENPUL = a_TENPUL;
    }

    public String getA_COLPUL() {
        return A_COLPUL;
    }

    public void setA_COLPUL(String a_COLPUL) {
        A_COLPUL = a_COLPUL;
    }

    public boolean isA_REGPUL() {
        return A_REGPUL;
    }

    public void setA_REGPUL(boolean a_REGPUL) {
        A_REGPUL = a_REGPUL;
    }

    public String getA_MODDIS() {
        return A_MODDIS;
    }

    public void setA_MODDIS(String a_MODDIS) {
        A_MODDIS = a_MODDIS;
    }

    public String getA_SEC() {
        return A_SEC;
    }

    public void setA_SEC(String a_SEC) {
        A_SEC = a_SEC;
    }

    public String getA_MODPLA() {
        return A_MODPLA;
    }

    public void setA_MODPLA(String a_MODPLA) {
        A_MODPLA = a_MODPLA;
    }

    public boolean isA_PRETEL() {
        return A_PRETEL;
    }

    public void setA_PRETEL(boolean a_PRETEL) {
        A_PRETEL = a_PRETEL;
    }

    public String getA_MODILU() {
        return A_MODILU;
    }

    public void setA_MODILU(String a_MODILU) {
        A_MODILU = a_MODILU;
    }

    public String getA_TIP() {
        return A_TIP;
    }

    public void setA_TIP(String a_TIP) {
        A_TIP = a_TIP;
    }

    public String getA_TIPILU() {
        return A_TIPILU;
    }

    public void setA_TIPILU(String a_TIPILU) {
        A_TIPILU = a_TIPILU;
    }

    public double getA_NUMHAL() {
        return A_NUMHAL;
    }

    /**
     * Accepts any double, including negatives, NaN and infinities. Nothing here limits the range
     * before the value is stored.
     */
    public void setA_NUMHAL(double a_NUMHAL) {
        A_NUMHAL = a_NUMHAL;
    }

    public String getA_TIPSUE() {
        return A_TIPSUE;
    }

    public void setA_TIPSUE(String a_TIPSUE) {
        A_TIPSUE = a_TIPSUE;
    }

    public boolean isA_LEVROD() {
        return A_LEVROD;
    }

    public void setA_LEVROD(boolean a_LEVROD) {
        A_LEVROD = a_LEVROD;
    }

    public boolean isA_PAS() {
        return A_PAS;
    }

    public void setA_PAS(boolean a_PAS) {
        A_PAS = a_PAS;
    }

    public boolean isA_CRIESP() {
        return A_CRIESP;
    }

    public void setA_CRIESP(boolean a_CRIESP) {
        A_CRIESP = a_CRIESP;
    }

    public String getA_OBS3() {
        return A_OBS3;
    }

    public void setA_OBS3(String a_OBS3) {
        A_OBS3 = a_OBS3;
    }

    public String getA_MODOPE() {
        return A_MODOPE;
    }

    public void setA_MODOPE(String a_MODOPE) {
        A_MODOPE = a_MODOPE;
    }

    public String getA_APECAB() {
        return A_APECAB;
    }

    public void setA_APECAB(String a_APECAB) {
        A_APECAB = a_APECAB;
    }

    public String getA_PLOPE() {
        return A_PLOPE;
    }

    public void setA_PLOPE(String a_PLOPE) {
        A_PLOPE = a_PLOPE;
    }

    public boolean isA_LEVMIR() {
        return A_LEVMIR;
    }

    public void setA_LEVMIR(boolean a_LEVMIR) {
        A_LEVMIR = a_LEVMIR;
    }

    public String getA_MODPIS() {
        return A_MODPIS;
    }

    public void setA_MODPIS(String a_MODPIS) {
        A_MODPIS = a_MODPIS;
    }

    public String getA_TIPARR() {
        return A_TIPARR;
    }

    public void setA_TIPARR(String a_TIPARR) {
        A_TIPARR = a_TIPARR;
    }

    public String getA_TIPLEV() {
        return A_TIPLEV;
    }

    public void setA_TIPLEV(String a_TIPLEV) {
        A_TIPLEV = a_TIPLEV;
    }

    public String getA_OBS4() {
        return A_OBS4;
    }

    public void setA_OBS4(String a_OBS4) {
        A_OBS4 = a_OBS4;
    }

    public String getA_MODPR() {
        return A_MODPR;
    }

    public void setA_MODPR(String a_MODPR) {
        A_MODPR = a_MODPR;
    }

    public String getA_APEPR() {
        return A_APEPR;
    }

    public void setA_APEPR(String a_APEPR) {
        A_APEPR = a_APEPR;
    }

    public String getA_REFPR() {
        return A_REFPR;
    }

    public void setA_REFPR(String a_REFPR) {
        A_REFPR = a_REFPR;
    }

    public String getA_PLPR() {
        return A_PLPR;
    }

    public void setA_PLPR(String a_PLPR) {
        A_PLPR = a_PLPR;
    }

    public String getA_COLPR() {
        return A_COLPR;
    }

    public void setA_COLPR(String a_COLPR) {
        A_COLPR = a_COLPR;
    }

    public String getA_CERPL() {
        return A_CERPL;
    }

    public void setA_CERPL(String a_CERPL) {
        A_CERPL = a_CERPL;
    }

    public boolean isA_FRO() {
        return A_FRO;
    }

    public void setA_FRO(boolean a_FRO) {
        A_FRO = a_FRO;
    }

    public String getA_APEEME() {
        return A_APEEME;
    }

    public void setA_APEEME(String a_APEEME) {
        A_APEEME = a_APEEME;
    }

    public String getA_BOTREL() {
        return A_BOTREL;
    }

    public void setA_BOTREL(String a_BOTREL) {
        A_BOTREL = a_BOTREL;
    }

    public String getA_PULREL() {
        return A_PULREL;
    }

    public void setA_PULREL(String a_PULREL) {
        A_PULREL = a_PULREL;
    }

    public String getA_COLPULREL() {
        return A_COLPULREL;
    }

    public void setA_COLPULREL(String a_COLPULREL) {
        A_COLPULREL = a_COLPULREL;
    }

    public String getA_TENPULREL() {
        return A_TENPULREL;
    }

    public void setA_TENPULREL(String a_TENPULREL) {
        A_TENPULREL = a_TENPULREL;
    }

    public String getA_DISPULREL() {
        return A_DISPULREL;
    }

    public void setA_DISPULREL(String a_DISPULREL) {
        A_DISPULREL = a_DISPULREL;
    }

    public String getA_LLAPULREL() {
        return A_LLAPULREL;
    }

    public void setA_LLAPULREL(String a_LLAPULREL) {
        A_LLAPULREL = a_LLAPULREL;
    }

    public boolean isA_FLE() {
        return A_FLE;
    }

    public void setA_FLE(boolean a_FLE) {
        A_FLE = a_FLE;
    }

    public boolean isA_PA() {
        return A_PA;
    }

    public void setA_PA(boolean a_PA) {
        A_PA = a_PA;
    }

    public boolean isA_OCU() {
        return A_OCU;
    }

    public void setA_OCU(boolean a_OCU) {
        A_OCU = a_OCU;
    }

    public boolean isA_DISPLA() {
        return A_DISPLA;
    }

    public void setA_DISPLA(boolean a_DISPLA) {
        A_DISPLA = a_DISPLA;
    }

    public String getA_OBS5() {
        return A_OBS5;
    }

    public void setA_OBS5(String a_OBS5) {
        A_OBS5 = a_OBS5;
    }

    public String getA_MODGT() {
        return A_MODGT;
    }

    public void setA_MODGT(String a_MODGT) {
        A_MODGT = a_MODGT;
    }

    public String getA_MAN() {
        return A_MAN;
    }

    public void setA_MAN(String a_MAN) {
        A_MAN = a_MAN;
    }

    public String getA_POLTRA() {
        return A_POLTRA;
    }

    public void setA_POLTRA(String a_POLTRA) {
        A_POLTRA = a_POLTRA;
    }

    public String getA_POT() {
        return A_POT;
    }

    public void setA_POT(String a_POT) {
        A_POT = a_POT;
    }

    public String getA_BAN() {
        return A_BAN;
    }

    public void setA_BAN(String a_BAN) {
        A_BAN = a_BAN;
    }

    public String getA_FRE() {
        return A_FRE;
    }

    public void setA_FRE(String a_FRE) {
        A_FRE = a_FRE;
    }

    public boolean isA_VENFOR() {
        return A_VENFOR;
    }

    public void setA_VENFOR(boolean a_VENFOR) {
        A_VENFOR = a_VENFOR;
    }

    public String getA_OBS6() {
        return A_OBS6;
    }

    public void setA_OBS6(String a_OBS6) {
        A_OBS6 = a_OBS6;
    }

    public String getA_MODCUA() {
        return A_MODCUA;
    }

    public void setA_MODCUA(String a_MODCUA) {
        A_MODCUA = a_MODCUA;
    }

    public String getA_REFCUA() {
        return A_REFCUA;
    }

    public void setA_REFCUA(String a_REFCUA) {
        A_REFCUA = a_REFCUA;
    }

    public String getA_TIPPLA() {
        return A_TIPPLA;
    }

    public void setA_TIPPLA(String a_TIPPLA) {
        A_TIPPLA = a_TIPPLA;
    }

    public String getA_CONCUA() {
        return A_CONCUA;
    }

    public void setA_CONCUA(String a_CONCUA) {
        A_CONCUA = a_CONCUA;
    }

    public String getA_OBS7() {
        return A_OBS7;
    }

    public void setA_OBS7(String a_OBS7) {
        A_OBS7 = a_OBS7;
    }

    public String getA_CERPR() {
        return A_CERPR;
    }

    public void setA_CERPR(String a_CERPR) {
        A_CERPR = a_CERPR;
    }

    public boolean isA_CERMAE() {
        return A_CERMAE;
    }

    public void setA_CERMAE(boolean a_CERMAE) {
        A_CERMAE = a_CERMAE;
    }

    public String getA_MODCER() {
        return A_MODCER;
    }

    public void setA_MODCER(String a_MODCER) {
        A_MODCER = a_MODCER;
    }

    public String getA_COLLLA() {
        return A_COLLLA;
    }

    public void setA_COLLLA(String a_COLLLA) {
        A_COLLLA = a_COLLLA;
    }

    public boolean isA_ACCDIR() {
        return A_ACCDIR;
    }

    public void setA_ACCDIR(boolean a_ACCDIR) {
        A_ACCDIR = a_ACCDIR;
    }

    public String getA_NUMLLACAB() {
        return A_NUMLLACAB;
    }

    public void setA_NUMLLACAB(String a_NUMLLACAB) {
        A_NUMLLACAB = a_NUMLLACAB;
    }

    public String getA_ANCPIS() {
        return A_ANCPIS;
    }

    public void setA_ANCPIS(String a_ANCPIS) {
        A_ANCPIS = a_ANCPIS;
    }

    public String getA_NUMLLAPR() {
        return A_NUMLLAPR;
    }

    public void setA_NUMLLAPR(String a_NUMLLAPR) {
        A_NUMLLAPR = a_NUMLLAPR;
    }

    public String getA_SITLLAV() {
        return A_SITLLAV;
    }

    public void setA_SITLLAV(String a_SITLLAV) {
        A_SITLLAV = a_SITLLAV;
    }

    public boolean isA_GANCHO() {
        return A_GANCHO;
    }

    public void setA_GANCHO(boolean a_GANCHO) {
        A_GANCHO = a_GANCHO;
    }

    public String getA_VVVF() {
        return A_VVVF;
    }

    public void setA_VVVF(String a_VVVF) {
        A_VVVF = a_VVVF;
    }

    public String getA_TENCON() {
        return A_TENCON;
    }

    public void setA_TENCON(String a_TENCON) {
        A_TENCON = a_TENCON;
    }

    public String getA_AMPCON() {
        return A_AMPCON;
    }

    public void setA_AMPCON(String a_AMPCON) {
        A_AMPCON = a_AMPCON;
    }

    public boolean isA_RELFF() {
        return A_RELFF;
    }

    public void setA_RELFF(boolean a_RELFF) {
        A_RELFF = a_RELFF;
    }

    public String getA_MODRFF() {
        return A_MODRFF;
    }

    public void setA_MODRFF(String a_MODRFF) {
        A_MODRFF = a_MODRFF;
    }

    public boolean isA_CONELE() {
        return A_CONELE;
    }

    public void setA_CONELE(boolean a_CONELE) {
        A_CONELE = a_CONELE;
    }

    public String getA_MODCH() {
        return A_MODCH;
    }

    public void setA_MODCH(String a_MODCH) {
        A_MODCH = a_MODCH;
    }

    public String getA_GV() {
        return A_GV;
    }

    public void setA_GV(String a_GV) {
        A_GV = a_GV;
    }

    public String getA_TIPAR2() {
        return A_TIPAR2;
    }

    public void setA_TIPAR2(String a_TIPAR2) {
        A_TIPAR2 = a_TIPAR2;
    }

    public String getA_POTMOT() {
        return A_POTMOT;
    }

    public void setA_POTMOT(String a_POTMOT) {
        A_POTMOT = a_POTMOT;
    }

    public String getA_ENT() {
        return A_ENT;
    }

    public void setA_ENT(String a_ENT) {
        A_ENT = a_ENT;
    }

    public boolean isA_ESTA() {
        return A_ESTA;
    }

    public void setA_ESTA(boolean a_ESTA) {
        A_ESTA = a_ESTA;
    }

    public String getA_DES() {
        return A_DES;
    }

    public void setA_DES(String a_DES) {
        A_DES = a_DES;
    }

    public String getA_REC() {
        return A_REC;
    }

    public void setA_REC(String a_REC) {
        A_REC = a_REC;
    }

    /**
     * A_SUPPLAT1 and A_SUPPLAT2 are separate columns with separate accessors. Setting one never
     * copies to, clears or checks the other.
     */
    public String getA_SUPPLAT1() {
        return A_SUPPLAT1;
    }

    public void setA_SUPPLAT1(String a_SUPPLAT1) {
        A_SUPPLAT1 = a_SUPPLAT1;
    }

    public String getA_SUPPLAT2() {
        return A_SUPPLAT2;
    }

    public void setA_SUPPLAT2(String a_SUPPLAT2) {
        A_SUPPLAT2 = a_SUPPLAT2;
    }

    public String getA_CAB1() {
        return A_CAB1;
    }

    public void setA_CAB1(String a_CAB1) {
        A_CAB1 = a_CAB1;
    }

    public String getA_CAB2() {
        return A_CAB2;
    }

    /**
     * Like every setter here, this one neither writes to the database nor marks the object as
     * changed. The new value reaches the table only through a later DAO create, update or
     * createOrUpdate on this instance.
     */
    public void setA_CAB2(String a_CAB2) {
        A_CAB2 = a_CAB2;
    }

    /**
     * Returns the flag as last set or as loaded by ORMLite. No other setter touches it, so
     * changing A_ fields leaves it as it was, and callers must set or clear it themselves.
     */
    public boolean isPendienteTraspaso() {
        return pendienteTraspaso;
    }

    /**
     * The parameter has the same name as the field, so this. is required. A bare pendienteTraspaso
     * = pendienteTraspaso would assign the parameter to itself and leave the stored flag
     * unchanged.
     */
    public void setPendienteTraspaso(boolean pendienteTraspaso) {
        this.pendienteTraspaso = pendienteTraspaso;
    }
}
