/*
 * Persists one device record through ORMLite, with A_COD as the id column and the other columns
 * mostly Strings, plus two doubles, two Dates and a boolean. Plain getters and setters copy values
 * straight in and out of the fields with no checks. Three pairs of text accessors translate
 * between short codes kept in A_MOD, A_TIP and A_SEG and the Spanish descriptions shown for them.
 * Each such getter maps a stored code to its description, and each such setter maps a description
 * back to its code before storing it. These text accessors and the plain A_MOD, A_TIP and A_SEG
 * accessors read and write the same three fields.
 */
package com.dorderel.models;

import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * The fields have no access modifier, so other classes in com.dorderel.models can read and write
 * them directly, skipping both the plain setters and the code translation done by the text
 * setters. No constructor is declared, so the implicit no-argument one is what ORMLite uses to
 * build instances when it reads rows.
 */
public class AparatoTecLazaro {

	/**
	 * Id column of the table: ORMLite's id-based lookups, updates and deletes locate the row by
	 * this value. Nothing here generates it, so the caller supplies it. Changing it after the row
	 * exists makes a later update target whatever row carries the new value.
	 */
	@DatabaseField(id = true)
	String	A_COD;
	@DatabaseField
	String	A_INSTAL;
	/**
	 * Holds a short type code read and written by getTipoText and setTipoText, while getA_TIP and
	 * setA_TIP pass values through untranslated, so either a code or free text can end up stored
	 * here.
	 */
	@DatabaseField
	String	A_TIP;
	/**
	 * Holds a short model code used by getModeloText and setModeloText; getA_MOD and setA_MOD
	 * bypass the translation and see exactly what is stored.
	 */
	@DatabaseField
	String	A_MOD;
	@DatabaseField
	String	A_NIV;
	@DatabaseField
	String	A_LITACE;
	@DatabaseField
	String	A_POLCAB;
	@DatabaseField
	String	A_TIPPUL;
	@DatabaseField
	String	A_VELNOM;
	/**
	 * Primitive double: a new object holds 0.0 until set, so an amount that was never filled in
	 * cannot be told apart from a real zero, unlike the String columns, which can be null.
	 */
	@DatabaseField
	double	A_IMPLLA;
	@DatabaseField
	double	A_IMPMAN;
	/**
	 * java.util.Date is mutable, and both the getter and setter hand over the same reference, so
	 * changing a returned or passed-in Date alters this object's value too.
	 */
	@DatabaseField
	Date	A_FECCC;
	/**
	 * Like A_FECCC, this Date may be null, which the two double columns cannot represent.
	 */
	@DatabaseField
	Date	A_FECCCL;
	@DatabaseField
	String	A_ACAPC;
	@DatabaseField
	String	A_ACAPR;
	@DatabaseField
	String	A_ACCDES;
	@DatabaseField
	String	A_ALUDES;
	@DatabaseField
	String	A_CAB;
	@DatabaseField
	String	A_CARGA;
	@DatabaseField
	String	A_CER;
	@DatabaseField
	String	A_CERPUE;
	@DatabaseField
	String	A_CUAPUE;
	@DatabaseField
	String	A_DIAPIS;
	@DatabaseField
	String	A_DMH;
	@DatabaseField
	String	A_EMB;
	@DatabaseField
	String	A_ENC;
	@DatabaseField
	String	A_ENCCAB;
	@DatabaseField
	String	A_FABPC;
	@DatabaseField
	String	A_FABPR;
	@DatabaseField
	String	A_FREDES;
	@DatabaseField
	String	A_GRUIMP;
	@DatabaseField
	String	A_GRUTRA;
	@DatabaseField
	String	A_GUICAB;
	@DatabaseField
	String	A_GUICON;
	@DatabaseField
	String	A_HOMCER;
	@DatabaseField
	String	A_HOMENC;
	@DatabaseField
	String	A_HOMENCCAB;
	@DatabaseField
	String	A_HOMLVCA;
	@DatabaseField
	String	A_HOMLVCO;
	@DatabaseField
	String	A_HOMNIV;
	@DatabaseField
	String	A_HOMPCA;
	@DatabaseField
	String	A_HOMPCO;
	@DatabaseField
	String	A_HOMVP;
	@DatabaseField
	String	A_LIMVCA;
	@DatabaseField
	String	A_LLA;
	@DatabaseField
	String	A_LLA2;
	@DatabaseField
	String	A_LLAPUE;
	@DatabaseField
	String	A_LONCAB;
	@DatabaseField
	String	A_LONPIS;
	@DatabaseField
	String	A_MAN;
	@DatabaseField
	String	A_MANPUE;
	@DatabaseField
	String	A_MCLIM;
	@DatabaseField
	String	A_MEDCAB;
	@DatabaseField
	String	A_MEDMOC;
	@DatabaseField
	String	A_MEDPC;
	@DatabaseField
	String	A_MEDPR;
	@DatabaseField
	String	A_MEDPUE;
	@DatabaseField
	String	A_MMH;
	@DatabaseField
	String	A_MODAPA;
	@DatabaseField
	String	A_MODCAB;
	@DatabaseField
	String	A_MODGI;
	@DatabaseField
	String	A_MODGT;
	@DatabaseField
	String	A_MOTPUE;
	@DatabaseField
	String	A_NUEREF;
	@DatabaseField
	String	A_NUMPAR;
	@DatabaseField
	String	A_NUMPER;
	@DatabaseField
	String	A_NUMRAE;
	@DatabaseField
	String	A_OBSPUE;
	@DatabaseField
	String	A_OPEPUE;
	@DatabaseField
	String	A_POLCON;
	@DatabaseField
	String	A_POLDES;
	@DatabaseField
	String	A_POLTRA;
	@DatabaseField
	String	A_POTMOT;
	@DatabaseField
	String	A_PRORAE;
	@DatabaseField
	String	A_PUECAB;
	@DatabaseField
	String	A_PUEREL;
	@DatabaseField
	String	A_PUFCAB;
	@DatabaseField
	String	A_PUFCON;
	@DatabaseField
	String	A_REC;
	@DatabaseField
	String	A_RECPUE;
	/**
	 * Safety device code used by getSeguridadText and setSeguridadText. The code BM here maps to a
	 * different description than BM in A_MOD, so a code must always be read against its own field.
	 */
	@DatabaseField
	String	A_SEG;
	@DatabaseField
	String	A_SITMAQ;
	@DatabaseField
	String	A_SUECAB;
	@DatabaseField
	String	A_SUREF;
	@DatabaseField
	String	A_TIPACE;
	@DatabaseField
	String	A_TIPBC;
	@DatabaseField
	String	A_TIPBR;
	@DatabaseField
	String	A_TIPMAN;
	@DatabaseField
	String	A_TIPPES;
	@DatabaseField
	String	A_TIPPR;
	@DatabaseField
	String	A_TIPRED;
	@DatabaseField
	String	A_TIPSUS;
	@DatabaseField
	String	A_VALPAR;
	@DatabaseField
	String	A_VOLFRE;

	public String getA_COD() {
		return A_COD;
	}

	public void setA_COD(String a_COD) {
		A_COD = a_COD;
	}

	public String getA_INSTAL() {
		return A_INSTAL;
	}

	public void setA_INSTAL(String a_INSTAL) {
		A_INSTAL = a_INSTAL;
	}

	public String getA_TIP() {
		return A_TIP;
	}

	/**
	 * Stores its argument untouched: passing a description such as "Puerta" keeps that text rather
	 * than "PUE", and getTipoText then returns it unchanged because no code equals it.
	 */
	public void setA_TIP(String a_TIP) {
		A_TIP = a_TIP;
	}

	public String getA_MOD() {
		return A_MOD;
	}

	/**
	 * Stores its argument untouched, so a description passed here stays as text instead of
	 * becoming its two-letter code.
	 */
	public void setA_MOD(String a_MOD) {
		A_MOD = a_MOD;
	}

	// Maps the model code to its description; unknown codes are returned as they are
	public String getModeloText() {
		// The checks run in sequence and the first code that matches returns at once; each code is
		// compared against the whole stored value. For example "GE" yields "Guillotina
		// Telescópica", while a value matching none of them, such as "XX", falls through to the
		// last line.
		if (StringUtils.isEquals(A_MOD, "BM")) {
			return "Basculante de Muelles";
		}
		if (StringUtils.isEquals(A_MOD, "B1")) {
			return "Basculante 1 hoja";
		}
		if (StringUtils.isEquals(A_MOD, "B2")) {
			return "Basculante 2 hojas";
		}
		if (StringUtils.isEquals(A_MOD, "T1")) {
			return "Batiente 1 hoja";
		}
		if (StringUtils.isEquals(A_MOD, "T2")) {
			return "Batiente 2 hojas";
		}
		if (StringUtils.isEquals(A_MOD, "C1")) {
			return "Corredera 2 hoja";
		}
		if (StringUtils.isEquals(A_MOD, "C2")) {
			return "Corredera 2 hojas";
		}
		if (StringUtils.isEquals(A_MOD, "CV")) {
			return "Corredera Telesco. Varias Hojas";
		}
		if (StringUtils.isEquals(A_MOD, "SE")) {
			return "Seccional";
		}
		if (StringUtils.isEquals(A_MOD, "CE")) {
			return "Cierre Enrollable";
		}
		if (StringUtils.isEquals(A_MOD, "GU")) {
			return "Guillotina";
		}
		if (StringUtils.isEquals(A_MOD, "GE")) {
			return "Guillotina Telesc\u00f3pica";
		}
		if (StringUtils.isEquals(A_MOD, "LE")) {
			return "Lona Enrollable";
		}
		if (StringUtils.isEquals(A_MOD, "LF")) {
			return "Lona de Fuelle";
		}
		if (StringUtils.isEquals(A_MOD, "RP")) {
			return "R\u00e1pida de PVC";
		}
		if (StringUtils.isEquals(A_MOD, "RL")) {
			return "R\u00e1pida de Lona";
		}
		if (StringUtils.isEquals(A_MOD, "P1")) {
			return "Peatonal Cristal Corredera 1 Hoja";
		}
		if (StringUtils.isEquals(A_MOD, "P2")) {
			return "Peatonal Cristal Corredera 2 Hojas";
		}
		if (StringUtils.isEquals(A_MOD, "PT")) {
			return "Peatonal Cristal Telesc\u00f3pica";
		}
		if (StringUtils.isEquals(A_MOD, "P3")) {
			return "Peatonal Cristal 1 Hoja";
		}
		if (StringUtils.isEquals(A_MOD, "P4")) {
			return "Peatonal Cristal 2 Hojas";
		}
		if (StringUtils.isEquals(A_MOD, "PF")) {
			return "Peatonal Chapa Corta Fuegos";
		}
		if (StringUtils.isEquals(A_MOD, "AE")) {
			return "El\u00e9ctrico";
		}
		if (StringUtils.isEquals(A_MOD, "AH")) {
			return "Hidr\u00e1ulico";
		}
		// Reached for any value matching none of the listed codes, including free text that
		// setModeloText stored because it found no matching description.
		return A_MOD;
	}

	// Stores the code for a known description, otherwise the text itself
	public void setModeloText(String modeloText) {
		// Assigning the raw text first makes it the fallback: if no description below matches, the
		// field keeps exactly what was passed. "Seccional" ends as "SE", while "BM" matches no
		// description and is stored as "BM" unchanged.
		A_MOD = modeloText;
		// Every check compares the parameter rather than A_MOD, and the listed descriptions are
		// all distinct, so at most one branch overwrites the field even though the ifs have no
		// else. A description listed both here and in getModeloText round-trips: "Lona de Fuelle"
		// is stored as "LF" and reads back as "Lona de Fuelle". Adding a model needs the same code
		// and description pair added to both methods.
		if (StringUtils.isEquals(modeloText, "Basculante de Muelles")) {
			A_MOD = "BM";
		}
		if (StringUtils.isEquals(modeloText, "Basculante 1 hoja")) {
			A_MOD = "B1";
		}
		if (StringUtils.isEquals(modeloText, "Basculante 2 hojas")) {
			A_MOD = "B2";
		}
		if (StringUtils.isEquals(modeloText, "Batiente 1 hoja")) {
			A_MOD = "T1";
		}
		if (StringUtils.isEquals(modeloText, "Batiente 2 hojas")) {
			A_MOD = "T2";
		}
		if (StringUtils.isEquals(modeloText, "Corredera 2 hoja")) {
			A_MOD = "C1";
		}
		if (StringUtils.isEquals(modeloText, "Corredera 2 hojas")) {
			A_MOD = "C2";
		}
		if (StringUtils.isEquals(modeloText, "Corredera Telesco. Varias Hojas")) {
			A_MOD = "CV";
		}
		if (StringUtils.isEquals(modeloText, "Seccional")) {
			A_MOD = "SE";
		}
		if (StringUtils.isEquals(modeloText, "Cierre Enrollable")) {
			A_MOD = "CE";
		}
		if (StringUtils.isEquals(modeloText, "Guillotina")) {
			A_MOD = "GU";
		}
		if (StringUtils.isEquals(modeloText, "Guillotina Telesc\u00f3pica")) {
			A_MOD = "GE";
		}
		if (StringUtils.isEquals(modeloText, "Lona Enrollable")) {
			A_MOD = "LE";
		}
		if (StringUtils.isEquals(modeloText, "Lona de Fuelle")) {
			A_MOD = "LF";
		}
		if (StringUtils.isEquals(modeloText, "R\u00e1pida de PVC")) {
			A_MOD = "RP";
		}
		if (StringUtils.isEquals(modeloText, "R\u00e1pida de Lona")) {
			A_MOD = "RL";
		}
		if (StringUtils.isEquals(modeloText, "Peatonal Cristal Corredera 1 Hoja")) {
			A_MOD = "P1";
		}
		if (StringUtils.isEquals(modeloText, "Peatonal Cristal Corredera 2 Hojas")) {
			A_MOD = "P2";
		}
		if (StringUtils.isEquals(modeloText, "Peatonal Cristal Telesc\u00f3pica")) {
			A_MOD = "PT";
		}
		if (StringUtils.isEquals(modeloText, "Peatonal Cristal 1 Hoja")) {
			A_MOD = "P3";
		}
		if (StringUtils.isEquals(modeloText, "Peatonal Cristal 2 Hojas")) {
			A_MOD = "P4";
		}
		if (StringUtils.isEquals(modeloText, "Peatonal Chapa Corta Fuegos")) {
			A_MOD = "PF";
		}
		if (StringUtils.isEquals(modeloText, "El\u00e9ctrico")) {
			A_MOD = "AE";
		}
		if (StringUtils.isEquals(modeloText, "Hidr\u00e1ulico")) {
			A_MOD = "AH";
		}
	}

	// Maps the type code to its description; unknown codes are returned as they are
	public String getTipoText() {
		// Same first-match lookup as getModeloText, over three-letter type codes: "PUE" returns
		// "Puerta", and "AH2" returns "As. Hidraulico Cuar. Maqui.".
		if (StringUtils.isEquals(A_TIP, "AE1")) {
			return "As. Electrico sin Cuar. Maqui.";
		}
		if (StringUtils.isEquals(A_TIP, "AE2")) {
			return "As. Electrico con Cuar. Maqui.";
		}
		if (StringUtils.isEquals(A_TIP, "AH1")) {
			return "As. Hidraulico sin Cuar. Maqui.";
		}
		if (StringUtils.isEquals(A_TIP, "AH2")) {
			return "As. Hidraulico Cuar. Maqui.";
		}
		if (StringUtils.isEquals(A_TIP, "CLI")) {
			return "CLINIC PROTOCOLO 103493";
		}
		if (StringUtils.isEquals(A_TIP, "DHM")) {
			return "Plataformas DHM Unifamiliares";
		}
		if (StringUtils.isEquals(A_TIP, "MCH")) {
			return "Ascensores Montacoches";
		}
		if (StringUtils.isEquals(A_TIP, "MRG")) {
			return "Ascensores Montacargas";
		}
		if (StringUtils.isEquals(A_TIP, "PDH")) {
			return "Plataforma Deslizante Horizontal";
		}
		if (StringUtils.isEquals(A_TIP, "PMG")) {
			return "Platafo. Montacargas";
		}
		if (StringUtils.isEquals(A_TIP, "PMH")) {
			return "Platafo. Montacoches";
		}
		if (StringUtils.isEquals(A_TIP, "PMM")) {
			return "Plat. Mont. Mixta Hidr\u00e1ulica";
		}
		if (StringUtils.isEquals(A_TIP, "PMP")) {
			return "Platafo. Montaplatos";
		}
		if (StringUtils.isEquals(A_TIP, "PUE")) {
			return "Puerta";
		}
		if (StringUtils.isEquals(A_TIP, "SEP")) {
			return "Salvaesc. Plataforma";
		}
		if (StringUtils.isEquals(A_TIP, "SES")) {
			return "Salvaesc. Silla";
		}
		if (StringUtils.isEquals(A_TIP, "UNI")) {
			return "Ascensores Unifamiliar";
		}
		// Reached for any unlisted code and for free text left by setTipoText, which comes back
		// exactly as stored.
		return A_TIP;
	}

	// Stores the code for a known description, otherwise the text itself
	public void setTipoText(String tipoText) {
		// The raw text is the fallback value: "Salvaesc. Silla" ends as "SES", while "Ascensor"
		// matches nothing and is stored as given.
		A_TIP = tipoText;
		// Descriptions are matched as whole strings, so the abbreviations and dots in texts such
		// as "As. Electrico sin Cuar. Maqui." must be passed exactly as listed. Each one also has
		// to equal the text returned by getTipoText for the round trip to hold.
		if (StringUtils.isEquals(tipoText, "As. Electrico sin Cuar. Maqui.")) {
			A_TIP = "AE1";
		}
		if (StringUtils.isEquals(tipoText, "As. Electrico con Cuar. Maqui.")) {
			A_TIP = "AE2";
		}
		if (StringUtils.isEquals(tipoText, "As. Hidraulico sin Cuar. Maqui.")) {
			A_TIP = "AH1";
		}
		if (StringUtils.isEquals(tipoText, "As. Hidraulico Cuar. Maqui.")) {
			A_TIP = "AH2";
		}
		if (StringUtils.isEquals(tipoText, "CLINIC PROTOCOLO 103493")) {
			A_TIP = "CLI";
		}
		if (StringUtils.isEquals(tipoText, "Plataformas DHM Unifamiliares")) {
			A_TIP = "DHM";
		}
		if (StringUtils.isEquals(tipoText, "Ascensores Montacoches")) {
			A_TIP = "MCH";
		}
		if (StringUtils.isEquals(tipoText, "Ascensores Montacargas")) {
			A_TIP = "MRG";
		}
		if (StringUtils.isEquals(tipoText, "Plataforma Deslizante Horizontal")) {
			A_TIP = "PDH";
		}
		if (StringUtils.isEquals(tipoText, "Platafo. Montacargas")) {
			A_TIP = "PMG";
		}
		if (StringUtils.isEquals(tipoText, "Platafo. Montacoches")) {
			A_TIP = "PMH";
		}
		if (StringUtils.isEquals(tipoText, "Plat. Mont. Mixta Hidr\u00e1ulica")) {
			A_TIP = "PMM";
		}
		if (StringUtils.isEquals(tipoText, "Platafo. Montaplatos")) {
			A_TIP = "PMP";
		}
		if (StringUtils.isEquals(tipoText, "Puerta")) {
			A_TIP = "PUE";
		}
		if (StringUtils.isEquals(tipoText, "Salvaesc. Plataforma")) {
			A_TIP = "SEP";
		}
		if (StringUtils.isEquals(tipoText, "Salvaesc. Silla")) {
			A_TIP = "SES";
		}
		if (StringUtils.isEquals(tipoText, "Ascensores Unifamiliar")) {
			A_TIP = "UNI";
		}
	}

	// Maps the safety device code to its description; unknown codes are returned as they are
	public String getSeguridadText() {
		// Same first-match lookup over the safety codes: "LM" returns "Lazo Magnético", and an
		// unlisted value is returned as stored.
		if (StringUtils.isEquals(A_SEG, "CFS")) {
			return "C\u00e9dula FotoEl\u00e9ctrica Sencilla";
		}
		if (StringUtils.isEquals(A_SEG, "CFD")) {
			return "C\u00e9dula FotoEl\u00e9ctrica Doble Cabezal";
		}
		if (StringUtils.isEquals(A_SEG, "BM")) {
			return "Banda Magn\u00e9tica";
		}
		if (StringUtils.isEquals(A_SEG, "BS")) {
			return "Banda Supervisado";
		}
		if (StringUtils.isEquals(A_SEG, "LM")) {
			return "Lazo Magn\u00e9tico";
		}
		if (StringUtils.isEquals(A_SEG, "AA")) {
			return "Anti-Aplastamiento";
		}
		return A_SEG;
	}

	// Stores the code for a known description, otherwise the text itself
	public void setSeguridadText(String seguridadText) {
		// The raw text is the fallback value: "Anti-Aplastamiento" is stored as "AA", and any
		// unlisted text is kept as given. Because every check reads the parameter, at most one of
		// the distinct descriptions below can overwrite the field.
		A_SEG = seguridadText;
		if (StringUtils.isEquals(seguridadText, "C\u00e9dula FotoEl\u00e9ctrica Sencilla")) {
			A_SEG = "CFS";
		}
		if (StringUtils.isEquals(seguridadText, "C\u00e9dula FotoEl\u00e9ctrica Doble Cabezal")) {
			A_SEG = "CFD";
		}
		if (StringUtils.isEquals(seguridadText, "Banda Magn\u00e9tica")) {
			A_SEG = "BM";
		}
		if (StringUtils.isEquals(seguridadText, "Banda Supervisado")) {
			A_SEG = "BS";
		}
		if (StringUtils.isEquals(seguridadText, "Lazo Magn\u00e9tico")) {
			A_SEG = "LM";
		}
		if (StringUtils.isEquals(seguridadText, "Anti-Aplastamiento")) {
			A_SEG = "AA";
		}
	}

	public String getA_NIV() {
		return A_NIV;
	}

	public void setA_NIV(String a_NIV) {
		A_NIV = a_NIV;
	}

	public String getA_LITACE() {
		return A_LITACE;
	}

	public void setA_LITACE(String a_LITACE) {
		A_LITACE = a_LITACE;
	}

	public String getA_POLCAB() {
		return A_POLCAB;
	}

	public void setA_POLCAB(String a_POLCAB) {
		A_POLCAB = a_POLCAB;
	}

	public String getA_TIPPUL() {
		return A_TIPPUL;
	}

	public void setA_TIPPUL(String a_TIPPUL) {
		A_TIPPUL = a_TIPPUL;
	}

	public String getA_VELNOM() {
		return A_VELNOM;
	}

	public void setA_VELNOM(String a_VELNOM) {
		A_VELNOM = a_VELNOM;
	}

	public double getA_IMPLLA() {
		return A_IMPLLA;
	}

	/**
	 * Accepts any double, including negative values or NaN, with no range check.
	 */
	public void setA_IMPLLA(double a_IMPLLA) {
		A_IMPLLA = a_IMPLLA;
	}

	public double getA_IMPMAN() {
		return A_IMPMAN;
	}

	public void setA_IMPMAN(double a_IMPMAN) {
		A_IMPMAN = a_IMPMAN;
	}

	public Date getA_FECCC() {
		return A_FECCC;
	}

	/**
	 * Keeps the caller's Date reference rather than a copy, so later changes the caller makes to
	 * that Date show up here.
	 */
	public void setA_FECCC(Date a_FECCC) {
		A_FECCC = a_FECCC;
	}

	public Date getA_FECCCL() {
		return A_FECCCL;
	}

	public void setA_FECCCL(Date a_FECCCL) {
		A_FECCCL = a_FECCCL;
	}

	public String getA_MEDPUE() {
		return A_MEDPUE;
	}

	public void setA_MEDPUE(String a_MEDPUE) {
		A_MEDPUE = a_MEDPUE;
	}

	public String getA_CUAPUE() {
		return A_CUAPUE;
	}

	public void setA_CUAPUE(String a_CUAPUE) {
		A_CUAPUE = a_CUAPUE;
	}

	public String getA_MOTPUE() {
		return A_MOTPUE;
	}

	public void setA_MOTPUE(String a_MOTPUE) {
		A_MOTPUE = a_MOTPUE;
	}

	public String getA_RECPUE() {
		return A_RECPUE;
	}

	public void setA_RECPUE(String a_RECPUE) {
		A_RECPUE = a_RECPUE;
	}

	public String getA_MANPUE() {
		return A_MANPUE;
	}

	public void setA_MANPUE(String a_MANPUE) {
		A_MANPUE = a_MANPUE;
	}

	public String getA_CERPUE() {
		return A_CERPUE;
	}

	public void setA_CERPUE(String a_CERPUE) {
		A_CERPUE = a_CERPUE;
	}

	public String getA_SEG() {
		return A_SEG;
	}

	/**
	 * Bypasses setSeguridadText: a description passed here is stored as text, not as its code, and
	 * getSeguridadText returns it unchanged.
	 */
	public void setA_SEG(String a_SEG) {
		A_SEG = a_SEG;
	}

	public String getA_LLAPUE() {
		return A_LLAPUE;
	}

	public void setA_LLAPUE(String a_LLAPUE) {
		A_LLAPUE = a_LLAPUE;
	}

	public String getA_OBSPUE() {
		return A_OBSPUE;
	}

	public void setA_OBSPUE(String a_OBSPUE) {
		A_OBSPUE = a_OBSPUE;
	}

	public String getA_NUMRAE() {
		return A_NUMRAE;
	}

	public void setA_NUMRAE(String a_NUMRAE) {
		A_NUMRAE = a_NUMRAE;
	}

	public String getA_NUMPAR() {
		return A_NUMPAR;
	}

	public void setA_NUMPAR(String a_NUMPAR) {
		A_NUMPAR = a_NUMPAR;
	}

	public String getA_NUMPER() {
		return A_NUMPER;
	}

	public void setA_NUMPER(String a_NUMPER) {
		A_NUMPER = a_NUMPER;
	}

	public String getA_MEDCAB() {
		return A_MEDCAB;
	}

	public void setA_MEDCAB(String a_MEDCAB) {
		A_MEDCAB = a_MEDCAB;
	}

	public String getA_MODCAB() {
		return A_MODCAB;
	}

	public void setA_MODCAB(String a_MODCAB) {
		A_MODCAB = a_MODCAB;
	}

	public String getA_PUECAB() {
		return A_PUECAB;
	}

	public void setA_PUECAB(String a_PUECAB) {
		A_PUECAB = a_PUECAB;
	}

	public String getA_ACAPC() {
		return A_ACAPC;
	}

	public void setA_ACAPC(String a_ACAPC) {
		A_ACAPC = a_ACAPC;
	}

	public String getA_OPEPUE() {
		return A_OPEPUE;
	}

	public void setA_OPEPUE(String a_OPEPUE) {
		A_OPEPUE = a_OPEPUE;
	}

	public String getA_TIPBC() {
		return A_TIPBC;
	}

	public void setA_TIPBC(String a_TIPBC) {
		A_TIPBC = a_TIPBC;
	}

	public String getA_TIPPES() {
		return A_TIPPES;
	}

	public void setA_TIPPES(String a_TIPPES) {
		A_TIPPES = a_TIPPES;
	}

	public String getA_MODAPA() {
		return A_MODAPA;
	}

	public void setA_MODAPA(String a_MODAPA) {
		A_MODAPA = a_MODAPA;
	}

	public String getA_NUEREF() {
		return A_NUEREF;
	}

	public void setA_NUEREF(String a_NUEREF) {
		A_NUEREF = a_NUEREF;
	}

	public String getA_SUREF() {
		return A_SUREF;
	}

	public void setA_SUREF(String a_SUREF) {
		A_SUREF = a_SUREF;
	}

	public String getA_ACCDES() {
		return A_ACCDES;
	}

	public void setA_ACCDES(String a_ACCDES) {
		A_ACCDES = a_ACCDES;
	}

	public String getA_REC() {
		return A_REC;
	}

	public void setA_REC(String a_REC) {
		A_REC = a_REC;
	}

	public String getA_CARGA() {
		return A_CARGA;
	}

	public void setA_CARGA(String a_CARGA) {
		A_CARGA = a_CARGA;
	}

	public String getA_TIPSUS() {
		return A_TIPSUS;
	}

	public void setA_TIPSUS(String a_TIPSUS) {
		A_TIPSUS = a_TIPSUS;
	}

	public String getA_EMB() {
		return A_EMB;
	}

	public void setA_EMB(String a_EMB) {
		A_EMB = a_EMB;
	}

	public String getA_SUECAB() {
		return A_SUECAB;
	}

	public void setA_SUECAB(String a_SUECAB) {
		A_SUECAB = a_SUECAB;
	}

	public String getA_MEDPC() {
		return A_MEDPC;
	}

	public void setA_MEDPC(String a_MEDPC) {
		A_MEDPC = a_MEDPC;
	}

	public String getA_FABPC() {
		return A_FABPC;
	}

	public void setA_FABPC(String a_FABPC) {
		A_FABPC = a_FABPC;
	}

	public String getA_LLA() {
		return A_LLA;
	}

	public void setA_LLA(String a_LLA) {
		A_LLA = a_LLA;
	}

	public String getA_PUEREL() {
		return A_PUEREL;
	}

	public void setA_PUEREL(String a_PUEREL) {
		A_PUEREL = a_PUEREL;
	}

	public String getA_ACAPR() {
		return A_ACAPR;
	}

	public void setA_ACAPR(String a_ACAPR) {
		A_ACAPR = a_ACAPR;
	}

	public String getA_TIPBR() {
		return A_TIPBR;
	}

	public void setA_TIPBR(String a_TIPBR) {
		A_TIPBR = a_TIPBR;
	}

	public String getA_CER() {
		return A_CER;
	}

	public void setA_CER(String a_CER) {
		A_CER = a_CER;
	}

	public String getA_LLA2() {
		return A_LLA2;
	}

	public void setA_LLA2(String a_LLA2) {
		A_LLA2 = a_LLA2;
	}

	public String getA_CAB() {
		return A_CAB;
	}

	public void setA_CAB(String a_CAB) {
		A_CAB = a_CAB;
	}

	public String getA_MAN() {
		return A_MAN;
	}

	public void setA_MAN(String a_MAN) {
		A_MAN = a_MAN;
	}

	public String getA_SITMAQ() {
		return A_SITMAQ;
	}

	public void setA_SITMAQ(String a_SITMAQ) {
		A_SITMAQ = a_SITMAQ;
	}

	public String getA_FREDES() {
		return A_FREDES;
	}

	public void setA_FREDES(String a_FREDES) {
		A_FREDES = a_FREDES;
	}

	public String getA_MEDPR() {
		return A_MEDPR;
	}

	public void setA_MEDPR(String a_MEDPR) {
		A_MEDPR = a_MEDPR;
	}

	public String getA_FABPR() {
		return A_FABPR;
	}

	public void setA_FABPR(String a_FABPR) {
		A_FABPR = a_FABPR;
	}

	public String getA_TIPPR() {
		return A_TIPPR;
	}

	public void setA_TIPPR(String a_TIPPR) {
		A_TIPPR = a_TIPPR;
	}

	public String getA_HOMCER() {
		return A_HOMCER;
	}

	public void setA_HOMCER(String a_HOMCER) {
		A_HOMCER = a_HOMCER;
	}

	public String getA_LONCAB() {
		return A_LONCAB;
	}

	public void setA_LONCAB(String a_LONCAB) {
		A_LONCAB = a_LONCAB;
	}

	public String getA_HOMNIV() {
		return A_HOMNIV;
	}

	public void setA_HOMNIV(String a_HOMNIV) {
		A_HOMNIV = a_HOMNIV;
	}

	public String getA_TIPMAN() {
		return A_TIPMAN;
	}

	public void setA_TIPMAN(String a_TIPMAN) {
		A_TIPMAN = a_TIPMAN;
	}

	public String getA_TIPRED() {
		return A_TIPRED;
	}

	public void setA_TIPRED(String a_TIPRED) {
		A_TIPRED = a_TIPRED;
	}

	public String getA_ALUDES() {
		return A_ALUDES;
	}

	public void setA_ALUDES(String a_ALUDES) {
		A_ALUDES = a_ALUDES;
	}

	public String getA_GRUIMP() {
		return A_GRUIMP;
	}

	public void setA_GRUIMP(String a_GRUIMP) {
		A_GRUIMP = a_GRUIMP;
	}

	public String getA_POTMOT() {
		return A_POTMOT;
	}

	public void setA_POTMOT(String a_POTMOT) {
		A_POTMOT = a_POTMOT;
	}

	public String getA_GUICAB() {
		return A_GUICAB;
	}

	public void setA_GUICAB(String a_GUICAB) {
		A_GUICAB = a_GUICAB;
	}

	public String getA_LONPIS() {
		return A_LONPIS;
	}

	public void setA_LONPIS(String a_LONPIS) {
		A_LONPIS = a_LONPIS;
	}

	public String getA_MMH() {
		return A_MMH;
	}

	public void setA_MMH(String a_MMH) {
		A_MMH = a_MMH;
	}

	public String getA_ENC() {
		return A_ENC;
	}

	public void setA_ENC(String a_ENC) {
		A_ENC = a_ENC;
	}

	public String getA_VALPAR() {
		return A_VALPAR;
	}

	public void setA_VALPAR(String a_VALPAR) {
		A_VALPAR = a_VALPAR;
	}

	public String getA_PUFCAB() {
		return A_PUFCAB;
	}

	public void setA_PUFCAB(String a_PUFCAB) {
		A_PUFCAB = a_PUFCAB;
	}

	public String getA_MODGI() {
		return A_MODGI;
	}

	public void setA_MODGI(String a_MODGI) {
		A_MODGI = a_MODGI;
	}

	public String getA_TIPACE() {
		return A_TIPACE;
	}

	public void setA_TIPACE(String a_TIPACE) {
		A_TIPACE = a_TIPACE;
	}

	public String getA_MEDMOC() {
		return A_MEDMOC;
	}

	public void setA_MEDMOC(String a_MEDMOC) {
		A_MEDMOC = a_MEDMOC;
	}

	public String getA_DIAPIS() {
		return A_DIAPIS;
	}

	public void setA_DIAPIS(String a_DIAPIS) {
		A_DIAPIS = a_DIAPIS;
	}

	public String getA_DMH() {
		return A_DMH;
	}

	public void setA_DMH(String a_DMH) {
		A_DMH = a_DMH;
	}

	public String getA_HOMENC() {
		return A_HOMENC;
	}

	public void setA_HOMENC(String a_HOMENC) {
		A_HOMENC = a_HOMENC;
	}

	public String getA_HOMVP() {
		return A_HOMVP;
	}

	public void setA_HOMVP(String a_HOMVP) {
		A_HOMVP = a_HOMVP;
	}

	public String getA_HOMPCA() {
		return A_HOMPCA;
	}

	public void setA_HOMPCA(String a_HOMPCA) {
		A_HOMPCA = a_HOMPCA;
	}

	public String getA_GRUTRA() {
		return A_GRUTRA;
	}

	public void setA_GRUTRA(String a_GRUTRA) {
		A_GRUTRA = a_GRUTRA;
	}

	public String getA_POLTRA() {
		return A_POLTRA;
	}

	public void setA_POLTRA(String a_POLTRA) {
		A_POLTRA = a_POLTRA;
	}

	public String getA_LIMVCA() {
		return A_LIMVCA;
	}

	public void setA_LIMVCA(String a_LIMVCA) {
		A_LIMVCA = a_LIMVCA;
	}

	public String getA_ENCCAB() {
		return A_ENCCAB;
	}

	public void setA_ENCCAB(String a_ENCCAB) {
		A_ENCCAB = a_ENCCAB;
	}

	public String getA_MCLIM() {
		return A_MCLIM;
	}

	public void setA_MCLIM(String a_MCLIM) {
		A_MCLIM = a_MCLIM;
	}

	public String getA_PUFCON() {
		return A_PUFCON;
	}

	public void setA_PUFCON(String a_PUFCON) {
		A_PUFCON = a_PUFCON;
	}

	public String getA_MODGT() {
		return A_MODGT;
	}

	public void setA_MODGT(String a_MODGT) {
		A_MODGT = a_MODGT;
	}

	public String getA_VOLFRE() {
		return A_VOLFRE;
	}

	public void setA_VOLFRE(String a_VOLFRE) {
		A_VOLFRE = a_VOLFRE;
	}

	public String getA_POLDES() {
		return A_POLDES;
	}

	public void setA_POLDES(String a_POLDES) {
		A_POLDES = a_POLDES;
	}

	public String getA_POLCON() {
		return A_POLCON;
	}

	public void setA_POLCON(String a_POLCON) {
		A_POLCON = a_POLCON;
	}

	public String getA_GUICON() {
		return A_GUICON;
	}

	public void setA_GUICON(String a_GUICON) {
		A_GUICON = a_GUICON;
	}

	public String getA_HOMLVCA() {
		return A_HOMLVCA;
	}

	public void setA_HOMLVCA(String a_HOMLVCA) {
		A_HOMLVCA = a_HOMLVCA;
	}

	public String getA_HOMLVCO() {
		return A_HOMLVCO;
	}

	public void setA_HOMLVCO(String a_HOMLVCO) {
		A_HOMLVCO = a_HOMLVCO;
	}

	public String getA_HOMENCCAB() {
		return A_HOMENCCAB;
	}

	public void setA_HOMENCCAB(String a_HOMENCCAB) {
		A_HOMENCCAB = a_HOMENCCAB;
	}

	public String getA_HOMPCO() {
		return A_HOMPCO;
	}

	public void setA_HOMPCO(String a_HOMPCO) {
		A_HOMPCO = a_HOMPCO;
	}

	public String getA_PRORAE() {
		return A_PRORAE;
	}

	public void setA_PRORAE(String a_PRORAE) {
		A_PRORAE = a_PRORAE;
	}


	/**
	 * Persisted flag column; a new object starts with false, and ORMLite fills it from the row
	 * when loading.
	 */
	@DatabaseField
	boolean				pendienteTraspaso;

	public boolean isPendienteTraspaso() {
		return pendienteTraspaso;
	}

	/**
	 * Only changes the field in memory; the new value reaches the table once the object is saved
	 * again through ORMLite, like every other setter in this class.
	 */
	public void setPendienteTraspaso(boolean pendienteTraspaso) {
		this.pendienteTraspaso = pendienteTraspaso;

	}

}
