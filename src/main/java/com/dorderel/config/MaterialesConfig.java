/*
 * Lazily created singleton with a single per-company switch, stockDesmarcadoPorDefecto, which is
 * an OR over a long list of Company flags. Companies in the list get true and every company not
 * listed gets false. The instance keeps no state of its own.
 */
package com.dorderel.config;

import com.dorderel.app.Company;

public class MaterialesConfig {
    private static MaterialesConfig instance = null;

    private MaterialesConfig() {
    }

    public static MaterialesConfig materialesConfig() {
        if (instance == null)
            instance = new MaterialesConfig();

        return instance;
    }

    /**
     * Adding or removing a company here changes only this default. Because the list is a plain OR,
     * the order of the checks does not matter and a duplicate entry would not change the result.
     */
    public boolean stockDesmarcadoPorDefecto() {
        return  Company.isFramidasa() ||
                Company.isIngesor() ||
                Company.isJohima() ||
                Company.isCume24() ||
                Company.isAsgonza() ||
                Company.isJarama() ||
                Company.isAlandalus() ||
                Company.isBaseRetec() ||
                Company.isAlapontSL() ||
                Company.isNexoted() ||
                Company.isAsmen() ||
                Company.isQascensores() ||
                Company.isAisdel() ||
                Company.isBaseAisdel() ||
                Company.isCCMedico() ||
                Company.isABA() ||
                Company.isMeleva() ||
                Company.isReco() ||
                Company.isSerkiERP() ||
                Company.isPadilla() ||
                Company.isKarbar() ||
                Company.isHerclem() ||
                Company.isManinter() ||
                Company.isReincar() ||
                Company.isElevador() ||
                Company.isCamprubi() ||
                Company.isBosa() ||
                Company.isBosaWB() ||
                Company.isServel() ||
                Company.isLazaro() ||
                Company.isAbelift() ||
                Company.isDurango() ||
                Company.isBSE() ||
                Company.isEbyp() ||
                Company.isLevelMurcia();
    }
}
