/*
 * Lazily created singleton with per-company switches for the engrases screens. One company hides
 * the phone fields, and a list of companies gets a zone filter.
 */
package com.dorderel.config;

import com.dorderel.app.Company;

public class EngrasesConfig {
    private static EngrasesConfig instance = null;

    private EngrasesConfig() {
    }

    public static EngrasesConfig engrasesConfig() {
        if (instance == null)
            instance = new EngrasesConfig();

        return instance;
    }

    public boolean hideFieldsTelefono() {
        return  Company.isFramidasa();
    }

    /**
     * OR over the listed companies; any company not in the list gets false, so the zone filter
     * stays hidden for it.
     */
    public boolean showFiltroZona() {
        return  Company.isVilber() ||
                Company.isAPM() ||
                Company.isRekalde() ||
                Company.isZaragoza() ||
                Company.isElectricidadAragon() ||
                Company.isKronolift() ||
                Company.isDepablosERP() ||
                Company.isSigma() ||
                Company.isBaseRetec() ||
                Company.isAndes() ||
                Company.isPlenoVivir() ||
                Company.isSalou() ||
                Company.isAutomatismosHuelva() ||
                Company.isAscensoresMarin() ||
                Company.isCardener();
    }
}
