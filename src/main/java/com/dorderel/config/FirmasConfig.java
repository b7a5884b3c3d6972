/*
 * Lazily created singleton that decides, per company, what a signature needs and which
 * string-array resource lists the signature incidents. The two requiere... methods are negated AND
 * chains, so every company must fill the field unless it is listed. getStringsIncidenciasFirma
 * picks one R.array id from a chain of company checks. getStringsIncidenciasFirmaAgrupada
 * overrides that choice for one company and otherwise falls back to it.
 */
package com.dorderel.config;

import com.dorderel.app.Company;
import com.dorderel.app.R;

public class FirmasConfig {
    private static FirmasConfig instance = null;

    private FirmasConfig() {
    }

    public static FirmasConfig firmasConfig() {
        if (instance == null)
            instance = new FirmasConfig();

        return instance;
    }

    public boolean requiereFirmaOperario() {
        return  !Company.isFramidasa();
    }

    /**
     * True unless the current company is in the list; each company added here stops being asked
     * for the signer's name.
     */
    public boolean requiereRellenarFirmante() {
        return  !Company.isFramidasa() &&
                !Company.isAscensoresMarin() &&
                !Company.isMalift() &&
                !Company.isPrincipat() &&
                !Company.isMitopu() &&
                !Company.isBaseRetec() &&
                !Company.isAlapontSL() &&
                !Company.isABA() &&
                !Company.isCiasur() &&
                !Company.isMeleva() &&
                !Company.isReco() &&
                !Company.isEbyp() &&
                !Company.isMaberCat() &&
                !Company.isCORCAN() &&
                !Company.isJaDelCampo();
    }

    /**
     * Same shape as requiereRellenarFirmante but with its own list, so the two can differ for a
     * company. A company must be removed from both lists to stop requiring either field.
     */
    public boolean requiereRellenarPiso() {
        return  !Company.isFramidasa() &&
                !Company.isAscensoresMarin() &&
                !Company.isMalift() &&
                !Company.isPrincipat() &&
                !Company.isCCMedico() &&
                !Company.isMitopu() &&
                !Company.isPuertas() &&
                !Company.isBaseRetec() &&
                !Company.isAlapontSL() &&
                !Company.isNexoted() &&
                !Company.isIMCA() &&
                !Company.isAL2Gruas() &&
                !Company.isABA() &&
                !Company.isCiasur() &&
                !Company.isMeleva() &&
                !Company.isReco() &&
                !Company.isJaDelCampo() &&
                !Company.isEbyp() &&
                !Company.isMaberCat() &&
                !Company.isCORCAN();
    }

    /**
     * Returns a resource id rather than strings, and the caller loads the array. Checks run top to
     * bottom and the first match wins, so a company matching two branches gets the earlier array.
     * Two companies share one branch, and every unmatched company gets the default array.
     */
    public int getStringsIncidenciasFirma()
    {
        if(Company.isFramidasa()){
            return R.array.incidencia_firma_array_sin_justificante;
        }else if(Company.isAPM()){
            return R.array.incidencia_firma_array_apm;
        }else if(Company.isCamprubiDorderelE()){
            return R.array.incidencia_firma_array_camprubi;
        }else if(Company.isAlapont()){
            return R.array.incidencia_firma_array_Alapont;
        }else if(Company.isGta()){
            return R.array.incidencia_firma_array_gta;
        }else if(Company.isMelco()){
            return R.array.incidencia_firma_array_melco;
        }else if(Company.isAndes() || Company.isPlenoVivir()){
            return R.array.incidencia_firma_array_andes;
        }else if(Company.isRpaAutmatismos()){
            return R.array.incidencia_firma_array_puertasSap;
        }
        else if(Company.isBaseRetec()){
            return R.array.incidencia_firma_array_retec;
        }
        else if(Company.isAlapontSL()){
            return R.array.incidencia_firma_array_extintores;
        }
        else{
            return R.array.incidencia_firma_array;
        }

    }

    /**
     * Grouped variant: one company gets a different array here than from
     * getStringsIncidenciasFirma, and every other company gets the same id that method returns.
     */
    public int getStringsIncidenciasFirmaAgrupada()
    {
        if(Company.isAlapontSL()){
            return R.array.incidencia_firma_array_retec;
        }else{
            return getStringsIncidenciasFirma();
        }

    }
}
