/*
 * Lazily created singleton that answers per-company yes/no questions for the avisos screens. Each
 * answer is an OR over Company flags, so only the listed companies get true and every other
 * company gets false. Callers get the instance through avisosConfig() and then ask the flag they
 * need.
 */
package com.dorderel.config;

import com.dorderel.app.Company;

public class AvisosConfig {
    private static AvisosConfig instance = null;

    private AvisosConfig() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards; the private
     * constructor makes this the only way to get one.
     */
    public static AvisosConfig avisosConfig() {
        if (instance == null)
            instance = new AvisosConfig();

        return instance;
    }

    public boolean showAlertWithObservacionesPDA() {
        return  Company.isTeide() ||
                Company.isSalou() ||
                Company.isIbasa() ||
                Company.isElevalia();
    }

    /**
     * True hides the acción tab. This list is kept apart from the other two methods, so a company
     * can be in one list without being in the others.
     */
    public boolean hideTabAccion() {
        return  Company.isFramidasa() ||
                Company.isMalift() ||
                Company.isOmegaTarraco() ||
                Company.isAisdel() ||
                Company.isBaseAisdel() ||
                Company.isCCMedico() ||
                Company.isNexoted() ||
                Company.isAutomatismosHuelva() ||
                Company.isSoren() ||
                Company.isBaseRetec() ||
                Company.isAlapontSL() ||
                Company.isManinter() ||
                Company.isElevabal() ||
                Company.isIMCA() ||
                Company.isAscensoresMarin();
    }

    public boolean showObservacionesPDAPrimeraPantalla() {
        return  Company.isFramidasa() ||
                Company.isAscensoresMarin() ||
                Company.isNexoted() ||
                Company.isOmegaTarraco() ||
                Company.isOmegaCanarias() ||
                Company.isServiates();
    }
}
