/*
 * Holds one record that ORMLite maps to a table, with each field marked @DatabaseField becoming a
 * column. The getter and setter pairs are how other code reaches these package-private fields. The
 * row key id is generated by the database, while idLineaEngrase is a plain indexed integer that
 * ties the record to another row by value alone. Flags, numbers, text and one date are kept
 * exactly as set, with no checks or conversions. The cilindros list carries no annotation, so it
 * lives only in memory and must be filled and read apart from loading or saving the record.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

/**
 * No constructor is declared, so Java supplies the public no-argument one, which ORMLite uses to
 * create an object for every row it reads before filling the fields by reflection.
 */
public class Extintor {

	/**
	 * generatedId makes the database assign this value on insert, and ORMLite writes it back into
	 * the object after create. Until then a new object holds the int default 0, which is not a
	 * real key.
	 */
	@DatabaseField(generatedId = true)
	int id;

	/**
	 * Only this column carries an index, so queries that filter by idLineaEngrase can use it. No
	 * foreign relation is declared, so nothing checks that the referenced row exists, and deleting
	 * that row leaves this value unchanged.
	 */
	@DatabaseField(index = true)
	int idLineaEngrase;

	/**
	 * Boolean columns start as false, and a row saved without setting a flag stores false. When
	 * read back, an unset flag and one set to false look the same.
	 */
	@DatabaseField
	boolean L_ACC;

	@DatabaseField
	boolean L_ALIRED;

	@DatabaseField
	boolean L_ALT;

	@DatabaseField
	boolean L_BAT;

	@DatabaseField
	boolean L_CAD;

	/**
	 * This column holds text, unlike the double columns L_CAUJOC and L_CAUPCI that follow.
	 * Whatever string is set is stored without parsing, and the default is null rather than 0.
	 */
	@DatabaseField
	String L_CAUBA;

	/**
	 * Double columns default to 0.0, so a value never filled in reads back as 0.0 and not as null.
	 */
	@DatabaseField
	double L_CAUJOC;
	@DatabaseField
	double L_CAUPCI;

	/**
	 * Text columns default to null and accept any string, including an empty one. Callers reading
	 * them must allow for null.
	 */
	@DatabaseField
	String L_CEN;

	@DatabaseField
	String L_CODAPA;

    @DatabaseField
    boolean L_COLPLABAT;

    @DatabaseField
    boolean L_COLPLABAT2;

    @DatabaseField
    boolean L_COLPLASEN;

    @DatabaseField
	boolean L_CONELE;

	@DatabaseField
	boolean L_CONTUB;

	@DatabaseField
	boolean L_DESEXT;

	@DatabaseField
	boolean L_DESPOL;

    @DatabaseField
	boolean L_DESZON;

	@DatabaseField
	String L_DETTEM;

	@DatabaseField
	boolean L_ELEOBS;

	@DatabaseField
	boolean L_ENCPIL;

	@DatabaseField
	boolean L_ESTBAT;

	@DatabaseField
	boolean L_ESTCEN;

	@DatabaseField
	boolean L_ESTCONS;

	@DatabaseField
	boolean L_ESTHUS;

	@DatabaseField
	boolean L_ESTINS;

	@DatabaseField
	boolean L_ESTVAL;

	@DatabaseField
	String L_FABANO;

	@DatabaseField
	String L_FABMES;

	/**
	 * This is the only date column. It is null until set, and the whole Date value, time of day
	 * included, is what gets persisted.
	 */
	@DatabaseField
	Date L_FECPRU;

	@DatabaseField
	boolean L_FUEALI;

    @DatabaseField
	boolean L_FUN;

	@DatabaseField
	boolean L_FUNMOT;

    /**
     * L_HMBA is text, while L_HMJOC and L_HMPCI below are doubles. The three are separate columns
     * and are never converted into one another.
     */
    @DatabaseField
	String L_HMBA;

	@DatabaseField
	double L_HMJOC;

	@DatabaseField
	double L_HMPCI;

	@DatabaseField
	String L_INC;

	@DatabaseField
	String L_IND;

	@DatabaseField
	boolean L_INTNIV;

    @DatabaseField
    boolean L_JUN;

    @DatabaseField
	boolean L_LIM;

	@DatabaseField
	boolean L_LIMCAR;

    @DatabaseField
	boolean L_MAN;

	@DatabaseField
	String L_MAR;

	@DatabaseField
	String L_MARCEN;

	@DatabaseField
	String L_MARJOC;


	@DatabaseField
	String L_MARPCI;

	@DatabaseField
	boolean L_MNM;

	@DatabaseField
	String L_MOD;

	@DatabaseField
	String L_MODCEN;

	@DatabaseField
	String L_MODJOC;

	@DatabaseField
	String L_MODPCI;

	@DatabaseField
	boolean L_MOT;

	@DatabaseField
	String L_NUM;

	/**
	 * Int columns default to 0, and any int is accepted, including negative ones. A record that
	 * was never filled in reads back 0 here.
	 */
	@DatabaseField
	int L_NUMELE;

	@DatabaseField
	String L_NUMSER;

	/**
	 * L_NUMZON is text, while L_NUMZONEA further down is an int. They are distinct columns, and
	 * setting one never touches the other.
	 */
	@DatabaseField
	String L_NUMZON;

	@DatabaseField
	int L_NUMZONEA;

    @DatabaseField
	String L_OBS;

	@DatabaseField
	String L_OBSBA;

	@DatabaseField
	String L_OBSEA;

	@DatabaseField
	boolean L_PARACU;

	@DatabaseField
	boolean L_PES;

    /**
     * L_PESEXT and L_PREEXT are ints, separate from the boolean columns L_PES and L_PRE. A record
     * can hold both a flag and a number for similar names.
     */
    @DatabaseField
	int L_PESEXT;

    @DatabaseField
	boolean L_PLASEN;
	@DatabaseField
	boolean L_PRE;

    @DatabaseField
	double L_PREACO;
	@DatabaseField
	double L_PREBIE;
	@DatabaseField
	double L_PRECAM;

    @DatabaseField
	int L_PREEXT;

    @DatabaseField
	boolean L_PRUALA;

    @DatabaseField
	boolean L_PRUAVE;

    @DatabaseField
	boolean L_PRUGON;

    @DatabaseField
	String L_PULDIS;

    @DatabaseField
	String L_PULPAR;

    @DatabaseField
	boolean L_PUNPRU;

    @DatabaseField
	boolean L_RAC;

    @DatabaseField
	String L_REF;

    @DatabaseField
	boolean L_RESALA;

    @DatabaseField
	boolean L_RESAVE;

    @DatabaseField
	String L_RETANO;

    @DatabaseField
	String L_RETMES;

    @DatabaseField
	String L_ROTEXT;

    /**
     * ORMLite takes each column name from the field name when none is given, so the three fields
     * with Ñ produce columns whose names contain that character. The database and any hand-written
     * SQL must use exactly those names.
     */
    @DatabaseField
	boolean L_SEÑCEN;

    @DatabaseField
	boolean L_SEÑDET;

    @DatabaseField
	boolean L_SEÑPRE;

    @DatabaseField
	String L_SIR;

    @DatabaseField
	boolean L_SISARR;

    @DatabaseField
	String L_SIT;

    @DatabaseField
	boolean L_TENCAR;

    @DatabaseField
	String L_TIP;

    @DatabaseField
	String L_TIPBOT;

    @DatabaseField
	boolean L_TOMTIE;

    @DatabaseField
	String L_TRAB;

    @DatabaseField
	boolean L_TRATEL;

    @DatabaseField
	boolean L_TUB;

    @DatabaseField
	String L_UBI;

    @DatabaseField
	boolean L_VAL;

	List<Cilindro> cilindros;

	/**
	 * Persisted like the other flags and false by default. Within this class, only
	 * setPendienteTraspaso changes it.
	 */
	@DatabaseField
	boolean pendienteTraspaso;

	/**
	 * Returns 0 for an object not yet created in the database, and the generated key afterwards.
	 */
	public int getId() {
		return id;
	}
	/**
	 * Lets an object built by hand carry an existing key. ORMLite matches update and delete by id,
	 * so those calls then affect the row with that key.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public int getIdLineaEngrase() {
		return idLineaEngrase;
	}
	/**
	 * Stores the link value as given, with no check that a matching row exists.
	 */
	public void setIdLineaEngrase(int idLineaEngrase) {
		this.idLineaEngrase = idLineaEngrase;
	}
	/**
	 * ORMLite reads and writes the fields directly unless useGetSet is set, which these
	 * annotations do not set. These accessors therefore add no behaviour that persistence depends
	 * on, and changing them does not change what is stored.
	 */
	public String getL_NUM() {
		return L_NUM;
	}
	/**
	 * Each setter here stores its argument unchanged, with no validation. Text setters accept
	 * null, and numeric setters accept any value of their type.
	 */
	public void setL_NUM(String l_NUM) {
		L_NUM = l_NUM;
	}
	public String getL_CODAPA() {
		return L_CODAPA;
	}
	public void setL_CODAPA(String l_CODAPA) {
		L_CODAPA = l_CODAPA;
	}
	public String getL_FABANO() {
		return L_FABANO;
	}
	public void setL_FABANO(String l_FABANO) {
		L_FABANO = l_FABANO;
	}
	public String getL_FABMES() {
		return L_FABMES;
	}
	public void setL_FABMES(String l_FABMES) {
		L_FABMES = l_FABMES;
	}
	public String getL_RETANO() {
		return L_RETANO;
	}
	public void setL_RETANO(String l_RETANO) {
		L_RETANO = l_RETANO;
	}
	public String getL_RETMES() {
		return L_RETMES;
	}
	public void setL_RETMES(String l_RETMES) {
		L_RETMES = l_RETMES;
	}
	public String getL_TIPBOT() {
		return L_TIPBOT;
	}
	public void setL_TIPBOT(String l_TIPBOT) {
		L_TIPBOT = l_TIPBOT;
	}
	public String getL_TRAB() {
		return L_TRAB;
	}
	public void setL_TRAB(String l_TRAB) {
		L_TRAB = l_TRAB;
	}
	public boolean isL_PLASEN() {
		return L_PLASEN;
	}
	public void setL_PLASEN(boolean l_PLASEN) {
		L_PLASEN = l_PLASEN;
	}
	public boolean isL_ALT() {
		return L_ALT;
	}
	public void setL_ALT(boolean l_ALT) {
		L_ALT = l_ALT;
	}
	public boolean isL_ACC() {
		return L_ACC;
	}
	public void setL_ACC(boolean l_ACC) {
		L_ACC = l_ACC;
	}
	public boolean isL_ESTCONS() {
		return L_ESTCONS;
	}
	public void setL_ESTCONS(boolean l_ESTCONS) {
		L_ESTCONS = l_ESTCONS;
	}
	public boolean isL_VAL() {
		return L_VAL;
	}
	public void setL_VAL(boolean l_VAL) {
		L_VAL = l_VAL;
	}
	public boolean isL_MAN() {
		return L_MAN;
	}
	public void setL_MAN(boolean l_MAN) {
		L_MAN = l_MAN;
	}
	public boolean isL_DESPOL() {
		return L_DESPOL;
	}
	public void setL_DESPOL(boolean l_DESPOL) {
		L_DESPOL = l_DESPOL;
	}
	public String getL_OBS() {
		return L_OBS;
	}
	public void setL_OBS(String l_OBS) {
		L_OBS = l_OBS;
	}
	/**
	 * Returns the stored flag as is. A newly built object reports false until the setter is
	 * called.
	 */
	public boolean isPendienteTraspaso() {
		return pendienteTraspaso;
	}
	public void setPendienteTraspaso(boolean pendienteTraspaso) {
		this.pendienteTraspaso = pendienteTraspaso;
	}
	public String getL_SIT() {
		return L_SIT;
	}
	public void setL_SIT(String l_SIT) {
		L_SIT = l_SIT;
	}
	public boolean isL_PES() {
		return L_PES;
	}
	public void setL_PES(boolean l_PES) {
		L_PES = l_PES;
	}
	public boolean isL_PRE() {
		return L_PRE;
	}
	public void setL_PRE(boolean l_PRE) {
		L_PRE = l_PRE;
	}
	public boolean isL_CAD() {
		return L_CAD;
	}
	public void setL_CAD(boolean l_CAD) {
		L_CAD = l_CAD;
	}
	public String getL_NUMSER() {
		return L_NUMSER;
	}
	public void setL_NUMSER(String l_NUMSER) {
		L_NUMSER = l_NUMSER;
	}
	public String getL_TIP() {
		return L_TIP;
	}
	public void setL_TIP(String l_TIP) {
		L_TIP = l_TIP;
	}
	public boolean isL_JUN() {
		return L_JUN;
	}
	public void setL_JUN(boolean l_JUN) {
		L_JUN = l_JUN;
	}
	public boolean isL_RAC() {
		return L_RAC;
	}
	public void setL_RAC(boolean l_RAC) {
		L_RAC = l_RAC;
	}
	public boolean isL_MNM() {
		return L_MNM;
	}
	public void setL_MNM(boolean l_MNM) {
		L_MNM = l_MNM;
	}
	public String getL_MOD() {
		return L_MOD;
	}
	public void setL_MOD(String l_MOD) {
		L_MOD = l_MOD;
	}
	public String getL_NUMZON() {
		return L_NUMZON;
	}
	public void setL_NUMZON(String l_NUMZON) {
		L_NUMZON = l_NUMZON;
	}
	public boolean isL_BAT() {
		return L_BAT;
	}
	public void setL_BAT(boolean l_BAT) {
		L_BAT = l_BAT;
	}
	public boolean isL_FUN() {
		return L_FUN;
	}
	public void setL_FUN(boolean l_FUN) {
		L_FUN = l_FUN;
	}
	public String getL_MAR() {
		return L_MAR;
	}
	public void setL_MAR(String l_MAR) {
		L_MAR = l_MAR;
	}
	public double getL_PREACO() {
		return L_PREACO;
	}
	public void setL_PREACO(double l_PREACO) {
		L_PREACO = l_PREACO;
	}
	public double getL_PRECAM() {
		return L_PRECAM;
	}
	public void setL_PRECAM(double l_PRECAM) {
		L_PRECAM = l_PRECAM;
	}
	public boolean isL_ESTVAL() {
		return L_ESTVAL;
	}
	public void setL_ESTVAL(boolean l_ESTVAL) {
		L_ESTVAL = l_ESTVAL;
	}
	public boolean isL_ESTHUS() {
		return L_ESTHUS;
	}
	public void setL_ESTHUS(boolean l_ESTHUS) {
		L_ESTHUS = l_ESTHUS;
	}
	public boolean isL_LIM() {
		return L_LIM;
	}
	public void setL_LIM(boolean l_LIM) {
		L_LIM = l_LIM;
	}
	public boolean isL_ESTINS() {
		return L_ESTINS;
	}
	public void setL_ESTINS(boolean l_ESTINS) {
		L_ESTINS = l_ESTINS;
	}
	public boolean isL_PUNPRU() {
		return L_PUNPRU;
	}
	public void setL_PUNPRU(boolean l_PUNPRU) {
		L_PUNPRU = l_PUNPRU;
	}
	public boolean isL_PRUGON() {
		return L_PRUGON;
	}
	public void setL_PRUGON(boolean l_PRUGON) {
		L_PRUGON = l_PRUGON;
	}
	public boolean isL_SEÑDET() {
		return L_SEÑDET;
	}
	public void setL_SEÑDET(boolean l_SEÑDET) {
		L_SEÑDET = l_SEÑDET;
	}
	public boolean isL_SEÑPRE() {
		return L_SEÑPRE;
	}
	public void setL_SEÑPRE(boolean l_SEÑPRE) {
		L_SEÑPRE = l_SEÑPRE;
	}
	public String getL_INC() {
		return L_INC;
	}
	public void setL_INC(String l_INC) {
		L_INC = l_INC;
	}
	public String getL_MARPCI() {
		return L_MARPCI;
	}
	public void setL_MARPCI(String l_MARPCI) {
		L_MARPCI = l_MARPCI;
	}
	public String getL_MODPCI() {
		return L_MODPCI;
	}
	public void setL_MODPCI(String l_MODPCI) {
		L_MODPCI = l_MODPCI;
	}
	public double getL_CAUPCI() {
		return L_CAUPCI;
	}
	public void setL_CAUPCI(double l_CAUPCI) {
		L_CAUPCI = l_CAUPCI;
	}
	public double getL_HMPCI() {
		return L_HMPCI;
	}
	public void setL_HMPCI(double l_HMPCI) {
		L_HMPCI = l_HMPCI;
	}
	public String getL_MARJOC() {
		return L_MARJOC;
	}
	public void setL_MARJOC(String l_MARJOC) {
		L_MARJOC = l_MARJOC;
	}
	public String getL_MODJOC() {
		return L_MODJOC;
	}
	public void setL_MODJOC(String l_MODJOC) {
		L_MODJOC = l_MODJOC;
	}
	public double getL_CAUJOC() {
		return L_CAUJOC;
	}
	public void setL_CAUJOC(double l_CAUJOC) {
		L_CAUJOC = l_CAUJOC;
	}
	public double getL_HMJOC() {
		return L_HMJOC;
	}
	public void setL_HMJOC(double l_HMJOC) {
		L_HMJOC = l_HMJOC;
	}
	public boolean isL_CONELE() {
		return L_CONELE;
	}
	public void setL_CONELE(boolean l_CONELE) {
		L_CONELE = l_CONELE;
	}
	public boolean isL_SISARR() {
		return L_SISARR;
	}
	public void setL_SISARR(boolean l_SISARR) {
		L_SISARR = l_SISARR;
	}
	public boolean isL_TUB() {
		return L_TUB;
	}
	public void setL_TUB(boolean l_TUB) {
		L_TUB = l_TUB;
	}
	public boolean isL_MOT() {
		return L_MOT;
	}
	public void setL_MOT(boolean l_MOT) {
		L_MOT = l_MOT;
	}
	/**
	 * Returns the Date object held by this record, not a copy. Changing it through the returned
	 * reference changes what is saved next.
	 */
	public Date getL_FECPRU() {
		return L_FECPRU;
	}
	/**
	 * Keeps the caller's Date reference, so later changes the caller makes to that object show up
	 * in this record. Passing null clears the column when the record is saved.
	 */
	public void setL_FECPRU(Date l_FECPRU) {
		L_FECPRU = l_FECPRU;
	}
	public double getL_PREBIE() {
		return L_PREBIE;
	}
	public void setL_PREBIE(double l_PREBIE) {
		L_PREBIE = l_PREBIE;
	}
	public String getL_MARCEN() {
		return L_MARCEN;
	}
	public void setL_MARCEN(String l_MARCEN) {
		L_MARCEN = l_MARCEN;
	}
	public String getL_MODCEN() {
		return L_MODCEN;
	}
	public void setL_MODCEN(String l_MODCEN) {
		L_MODCEN = l_MODCEN;
	}
	public String getL_REF() {
		return L_REF;
	}
	public void setL_REF(String l_REF) {
		L_REF = l_REF;
	}
	public String getL_UBI() {
		return L_UBI;
	}
	public void setL_UBI(String l_UBI) {
		L_UBI = l_UBI;
	}
	public String getL_CEN() {
		return L_CEN;
	}
	public void setL_CEN(String l_CEN) {
		L_CEN = l_CEN;
	}
	public String getL_DETTEM() {
		return L_DETTEM;
	}
	public void setL_DETTEM(String l_DETTEM) {
		L_DETTEM = l_DETTEM;
	}
	public String getL_PULDIS() {
		return L_PULDIS;
	}
	public void setL_PULDIS(String l_PULDIS) {
		L_PULDIS = l_PULDIS;
	}
	public String getL_PULPAR() {
		return L_PULPAR;
	}
	public void setL_PULPAR(String l_PULPAR) {
		L_PULPAR = l_PULPAR;
	}
	public String getL_SIR() {
		return L_SIR;
	}
	public void setL_SIR(String l_SIR) {
		L_SIR = l_SIR;
	}
	public String getL_IND() {
		return L_IND;
	}
	public void setL_IND(String l_IND) {
		L_IND = l_IND;
	}
	public String getL_ROTEXT() {
		return L_ROTEXT;
	}
	public void setL_ROTEXT(String l_ROTEXT) {
		L_ROTEXT = l_ROTEXT;
	}
	public boolean isL_ESTCEN() {
		return L_ESTCEN;
	}
	public void setL_ESTCEN(boolean l_ESTCEN) {
		L_ESTCEN = l_ESTCEN;
	}
	public boolean isL_ESTBAT() {
		return L_ESTBAT;
	}
	public void setL_ESTBAT(boolean l_ESTBAT) {
		L_ESTBAT = l_ESTBAT;
	}
	public boolean isL_TENCAR() {
		return L_TENCAR;
	}
	public void setL_TENCAR(boolean l_TENCAR) {
		L_TENCAR = l_TENCAR;
	}
	public boolean isL_ALIRED() {
		return L_ALIRED;
	}
	public void setL_ALIRED(boolean l_ALIRED) {
		L_ALIRED = l_ALIRED;
	}
	public boolean isL_TOMTIE() {
		return L_TOMTIE;
	}
	public void setL_TOMTIE(boolean l_TOMTIE) {
		L_TOMTIE = l_TOMTIE;
	}
	public boolean isL_ENCPIL() {
		return L_ENCPIL;
	}
	public void setL_ENCPIL(boolean l_ENCPIL) {
		L_ENCPIL = l_ENCPIL;
	}
	public boolean isL_PRUAVE() {
		return L_PRUAVE;
	}
	public void setL_PRUAVE(boolean l_PRUAVE) {
		L_PRUAVE = l_PRUAVE;
	}
	public boolean isL_RESAVE() {
		return L_RESAVE;
	}
	public void setL_RESAVE(boolean l_RESAVE) {
		L_RESAVE = l_RESAVE;
	}
	public boolean isL_PARACU() {
		return L_PARACU;
	}
	public void setL_PARACU(boolean l_PARACU) {
		L_PARACU = l_PARACU;
	}
	public boolean isL_PRUALA() {
		return L_PRUALA;
	}
	public void setL_PRUALA(boolean l_PRUALA) {
		L_PRUALA = l_PRUALA;
	}
	public boolean isL_RESALA() {
		return L_RESALA;
	}
	public void setL_RESALA(boolean l_RESALA) {
		L_RESALA = l_RESALA;
	}
	public boolean isL_DESZON() {
		return L_DESZON;
	}
	public void setL_DESZON(boolean l_DESZON) {
		L_DESZON = l_DESZON;
	}
	public boolean isL_TRATEL() {
		return L_TRATEL;
	}
	public void setL_TRATEL(boolean l_TRATEL) {
		L_TRATEL = l_TRATEL;
	}
	public boolean isL_SEÑCEN() {
		return L_SEÑCEN;
	}
	public void setL_SEÑCEN(boolean l_SEÑCEN) {
		L_SEÑCEN = l_SEÑCEN;
	}
	public boolean isL_FUEALI() {
		return L_FUEALI;
	}
	public void setL_FUEALI(boolean l_FUEALI) {
		L_FUEALI = l_FUEALI;
	}
	/**
	 * The count is a plain int, with no lower or upper bound enforced.
	 */
	public int getL_NUMELE() {
		return L_NUMELE;
	}
	public void setL_NUMELE(int l_NUMELE) {
		L_NUMELE = l_NUMELE;
	}
	public boolean isL_FUNMOT() {
		return L_FUNMOT;
	}
	public void setL_FUNMOT(boolean l_FUNMOT) {
		L_FUNMOT = l_FUNMOT;
	}
	public boolean isL_INTNIV() {
		return L_INTNIV;
	}
	public void setL_INTNIV(boolean l_INTNIV) {
		L_INTNIV = l_INTNIV;
	}
	public boolean isL_CONTUB() {
		return L_CONTUB;
	}
	public void setL_CONTUB(boolean l_CONTUB) {
		L_CONTUB = l_CONTUB;
	}
	public boolean isL_LIMCAR() {
		return L_LIMCAR;
	}
	public void setL_LIMCAR(boolean l_LIMCAR) {
		L_LIMCAR = l_LIMCAR;
	}
	public boolean isL_ELEOBS() {
		return L_ELEOBS;
	}
	public void setL_ELEOBS(boolean l_ELEOBS) {
		L_ELEOBS = l_ELEOBS;
	}
	public String getL_OBSBA() {
		return L_OBSBA;
	}
	public void setL_OBSBA(String l_OBSBA) {
		L_OBSBA = l_OBSBA;
	}
	public String getL_OBSEA() {
		return L_OBSEA;
	}
	public void setL_OBSEA(String l_OBSEA) {
		L_OBSEA = l_OBSEA;
	}
	/**
	 * Returns the held list itself, which is null if it was never set. Additions or removals by
	 * the caller change this record's list directly.
	 */
	public List<Cilindro> getCilindros() {
		return cilindros;
	}
	/**
	 * Keeps the given reference without copying. The list is not saved with the record, so
	 * whatever it holds must be stored through other means.
	 */
	public void setCilindros(List<Cilindro> cilindros) {
		this.cilindros = cilindros;
	}
	/**
	 * Reads the int column, not the boolean returned by isL_PRE.
	 */
	public int getL_PREEXT() {
		return L_PREEXT;
	}
	public void setL_PREEXT(int l_PREEXT) {
		L_PREEXT = l_PREEXT;
	}
	/**
	 * Reads the int column, not the boolean returned by isL_PES.
	 */
	public int getL_PESEXT() {
		return L_PESEXT;
	}
	public void setL_PESEXT(int l_PESEXT) {
		L_PESEXT = l_PESEXT;
	}
    /**
     * Returns the int form of the zone value, independent of the text form returned by
     * getL_NUMZON.
     */
    public int getL_NUMZONEA() {
        return L_NUMZONEA;
    }
    public void setL_NUMZONEA(int l_NUMZONEA) {
        L_NUMZONEA = l_NUMZONEA;
    }
	public boolean isL_DESEXT() {
		return L_DESEXT;
	}
	public void setL_DESEXT(boolean l_DESEXT) {
		L_DESEXT = l_DESEXT;
	}

    /**
     * Returns the stored text as is. Numeric use requires parsing by the caller, which fails for
     * null or non-numeric text.
     */
    public String getL_CAUBA() {
        return L_CAUBA;
    }
    public void setL_CAUBA(String l_CAUBA) {
        L_CAUBA = l_CAUBA;
    }
    /**
     * Like getL_CAUBA, this returns text, unlike the double getters for the JOC and PCI values.
     */
    public String getL_HMBA() {
        return L_HMBA;
    }
    public void setL_HMBA(String l_HMBA) {
        L_HMBA = l_HMBA;
    }


    /**
     * L_COLPLASEN, L_COLPLABAT and L_COLPLABAT2 are three independent columns. Each setter changes
     * only its own flag.
     */
    public boolean isL_COLPLASEN() {
        return L_COLPLASEN;
    }
    public void setL_COLPLASEN(boolean l_COLPLASEN) {
        L_COLPLASEN = l_COLPLASEN;
    }
    public boolean isL_COLPLABAT() {
        return L_COLPLABAT;
    }
    public void setL_COLPLABAT(boolean l_COLPLABAT) {
        L_COLPLABAT = l_COLPLABAT;
    }
    public boolean isL_COLPLABAT2() {
        return L_COLPLABAT2;
    }
    /**
     * Sets only the second of the two COLPLABAT flags and leaves L_COLPLABAT as it was.
     */
    public void setL_COLPLABAT2(boolean l_COLPLABAT2) {
        L_COLPLABAT2 = l_COLPLABAT2;
    }
}
