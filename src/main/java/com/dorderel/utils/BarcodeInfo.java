/*
 * Splits a scanned code into an apparatus code and a location suffix, then answers which kind of
 * place or object it names. Both constructors run decode once, which tries the suffix rules in a
 * fixed order; some rules look the apparatus up in DataContext. The is* and get* accessors read
 * the decoded fields, several of them changed by Company flags. createPresencia records an
 * attendance for the current operator using the resolved code.
 */
package com.dorderel.utils;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Presencia;
import com.google.zxing.integration.android.IntentResult;

import java.util.Date;
import java.util.Locale;

public class BarcodeInfo  {
    public static final String CB_CABINA = "CB";
    public static final String CB_CABINA2 = "CD";
    public static final String CB_FOSO = "HO";
    public static final String CB_VEHICULO = ".VH";
    public static final String CB_OT = ".OT";
    public static final String CB_INTERIOR_CABINA = "IC";
    public static final String CB_SALA_MAQUINAS = "CM";
    public static final String CB_POLEAS = "CP";

    /**
     * Raw scanned text; null when the IntentResult constructor gets null, which leaves every field
     * unset.
     */
    private String barcode;
    private String sufix;
    private String codigoAparato;

    public BarcodeInfo(String code) {
        this.barcode = code;
        this.decode();
    }


    /**
     * A null scan result skips decode, so isValid returns false.
     */
    public BarcodeInfo(IntentResult scanResult){
        if (scanResult != null) {
            barcode = scanResult.getContents();
            this.decode();
        }
    }

    private void decode() {

        // Codes under two characters keep sufix and codigoAparato null.
        if (barcode == null || barcode.length() < 2) {
            return;
        }

        // Two-letter suffix: "12345HO" gives sufix "HO" and codigoAparato "12345". These endsWith
        // tests run before the URL tests, so a URL ending in one of these suffixes is split the
        // same way.
        if (this.barcode.endsWith(CB_FOSO)){

            int pos = this.barcode.length() - 2;
            sufix = this.barcode.substring(pos);
            codigoAparato = this.barcode.substring(0,pos);

        }
        else if (this.barcode.endsWith(CB_CABINA) || this.barcode.endsWith(CB_CABINA2) || this.barcode.endsWith(CB_SALA_MAQUINAS)){

            int pos = this.barcode.length() - 2;
            sufix = this.barcode.substring(pos);
            codigoAparato = this.barcode.substring(0,pos);

        }
        else if (this.barcode.endsWith("CONTRAINCENDIOS")){
            sufix = "CI";
            // Takes the first eight characters as the apparatus code, whatever comes before the
            // marker.
            codigoAparato = this.barcode.substring(0,8);
        }
        else if (this.barcode.toLowerCase().startsWith("http:")){
            // Under one Company flag, a path containing "/a/" uses its last segment directly as
            // the code. Otherwise the segment is zero-filled to 12 characters and looked up by RAE
            // number, and the fields stay unset when no apparatus matches.
            if (Company.isAlapont()) {
                boolean isPruebas = this.barcode.lastIndexOf("/a/") > 0;
                int pos = this.barcode.lastIndexOf('/');
                if (pos > 0) {
                    String codigo = this.barcode.substring(pos + 1);
                    if (!isPruebas) {
                        String codigoQR = StringUtils.zeroFill(codigo, 12);
                        Aparato aparato = DataContext.getAparatos().getByNumRAE(codigoQR);
                        if (aparato != null) {
                            codigoAparato = aparato.getCodigoAparato();
                            sufix = "HO";
                        }
                    } else {
                        codigoAparato = codigo;
                        sufix = "HO";
                    }
                }
            }
        }
        else if ((Company.isAndes() || Company.isPlenoVivir()) && this.barcode.toLowerCase(Locale.ROOT).startsWith("https:")){
            // Uses the last path segment as a QR code; sufix stays null here, and for these
            // companies getSufix and isFoso supply "HO" and true instead.
            int pos = this.barcode.lastIndexOf("/");
            String codigoQR = this.barcode.substring(pos + 1);
            Aparato aparato = DataContext.getAparatos().getByCodigoQR(codigoQR);
            if (aparato != null) {
                codigoAparato = aparato.getCodigoAparato();
            }
        }
        else if (this.barcode.length() > 2 &&
                (this.barcode.endsWith(CB_VEHICULO) || this.barcode.endsWith(CB_OT))){

            // Three-character suffixes: "1234.VH" gives sufix ".VH" and codigoAparato "1234".
            int pos = this.barcode.length() - 3;
            sufix = this.barcode.substring(pos);
            codigoAparato = this.barcode.substring(0,pos);

        }
        else {

            // Fallback where the suffix starts at the first letter. "1234AB5" gives sufix "AB5"
            // and code "1234". "123456" has no letter, so the whole text is the code and sufix
            // becomes "HO". "ABC" starts with a letter, so pos is 0 and no code is set.
            char[] chars = barcode.toCharArray();
            int pos = chars.length;
            for(int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if(Character.isLetter(c)) {
                    sufix = this.barcode.substring(i);
                    pos = i;
                    break;
                }
            }

            if(pos > 0) {

                // Under one Company flag the code is cut to eight characters while sufix keeps its
                // original start: "1234567890X" gives "12345678" and "X".
                if (pos > 8 && Company.isPolo()){
                    pos = 8;
                }

                codigoAparato = this.barcode.substring(0,pos);
                if (StringUtils.isEmpty(sufix)){
                    sufix = "HO";
                }
            }

        }

    }

    /**
     * True for any non-empty scan, even when decode found no code.
     */
    public boolean isValid(){return !StringUtils.isEmpty(barcode); }

    public boolean isFoso(){
        if ((Company.isAndes() || Company.isPlenoVivir()) && isValid()) {
            return true;
        }
        return sufix != null && sufix.equals(CB_FOSO);
    }

    public boolean isCabina(){
        // The second cabin suffix is tested on the raw barcode rather than on sufix.
        return sufix != null && (sufix.equals(CB_CABINA) || barcode.endsWith(CB_CABINA2));
    }

    public boolean isInteriorCabina(){
        return sufix != null && sufix.equals(CB_INTERIOR_CABINA);
    }

    public boolean isSalaMaquinas(){
        return sufix != null && sufix.equals(CB_SALA_MAQUINAS);
    }

    public boolean isPoleas(){
        return sufix != null && sufix.equals(CB_POLEAS);
    }

    public boolean isVehiculo() {
        if (Company.isDepablos() || Company.isAswen()) {
            // Under these flags, any barcode longer than three characters counts as a vehicle,
            // whatever its suffix.
            return StringUtils.length(barcode) > 3;
        }
        return sufix != null && sufix.equals(CB_VEHICULO);
    }

    public boolean isOT(){
        return sufix != null && sufix.equals(CB_OT);
    }

    public String getBarcode(){
        return this.barcode;
    }

    public String getCodigoAparato(){
        // For these flags the decoded code is a QR key. It is looked up alone, then with the
        // suffix appended, and an empty string is returned when neither matches.
        if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco() || Company.isBaseBertako()) {
            Aparato aparato = DataContext.getAparatos().getByCodigoQRAparato(this.codigoAparato);
            if (aparato != null) {
                return aparato.getCodigoAparato();
            }
            aparato = DataContext.getAparatos().getByCodigoQRAparato(this.codigoAparato + this.sufix);
            if (aparato != null) {
                return aparato.getCodigoAparato();
            }
            return "";
        }
        return this.codigoAparato;
    }
    public String getCodigoVehiculo(){
        if (Company.isDepablos() || Company.isAswen()) {
            return this.barcode;
        }
        return this.codigoAparato;
    }
    /**
     * Returns the decoded code without the QR lookup that getCodigoAparato does.
     */
    public String getCodigo() {return this.codigoAparato;}

    public String getSufix(){
        if ((Company.isAndes() || Company.isPlenoVivir()) && isValid()) {
            return "HO";
        }
        if (Company.isEbyp() && isValid()) {
            return "CM";
        }
        return sufix;
    }

    /**
     * Stores a Presencia with the resolved apparatus code, the current operator and the current
     * time; the code may be empty or null when the scan did not resolve.
     */
    public void createPresencia() {
        Presencia presencia = new Presencia();
        presencia.setP_CODAPA(getCodigoAparato());
        presencia.setP_CODOPE(DorderelApplication.getCodigoOperario());
        presencia.setP_FECHA(new Date());
        DataContext.getPresencias().create(presencia);


    }
}
