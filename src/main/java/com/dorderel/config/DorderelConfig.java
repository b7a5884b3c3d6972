/*
 * Lazily created singleton holding general per-company feature switches, each a boolean built from
 * Company flags. Most methods list the companies that get a feature. hasPartesInternos works the
 * other way round and gives the feature to every company except those listed. MenuConfig reads
 * hasRecordatoriosOnline and hasSesiones, so those menu entries follow these lists.
 */
package com.dorderel.config;

import com.dorderel.app.Company;

public class DorderelConfig {
    private static DorderelConfig instance = null;

    private DorderelConfig() {
    }

    public static DorderelConfig dorderelConfig() {
        if (instance == null)
            instance = new DorderelConfig();

        return instance;
    }

    /**
     * Negated AND chain: true by default and false as soon as any listed company matches. Adding a
     * company here removes internal partes for that company.
     */
    public boolean hasPartesInternos() {
        return  !Company.isFramidasa() &&
                !Company.isAscensoresMarin() &&
                !Company.isMalift() &&
                !Company.isFersa() &&
                !Company.isCiasur() &&
                !Company.isSerkiERP() &&
                !Company.isNeuliftInmape() &&
                !Company.isEbyp() &&
                !Company.isLevelMurcia();
    }

    public boolean showTabModificacion() {
        return  Company.isFramidasa();
    }

    public boolean showTabObservacionesInternas() {
        return  Company.isFramidasa() ||
                Company.isIbasa() ||
                Company.isMalift() ||
                Company.isSerkiERP() ||
                Company.isNeuliftInmape() ||
                Company.isAscentec();
    }

    public boolean hideMarcajesQr() {
        return  Company.isFramidasa();
    }

    public boolean hasRecordatoriosOnline() {
        return  Company.isYelamos();
    }

    /**
     * OR over the listed companies; any company not listed gets false, and MenuConfig.showSesiones
     * reports the same value.
     */
    public boolean hasSesiones() {
        return  Company.isMalift() ||
                Company.isLaplana() ||
                Company.isToplevel() ||
                Company.isOmegaCanarias() ||
                Company.isABA() ||
                Company.isEverest() ||
                Company.isUtebo() ||
                Company.isAitana() ||
                Company.isElevabal() ||
                Company.isJaDelCampo() ||
                Company.isSarek() ||
                Company.isGyH() ||
                Company.isPortesPac() ||
                Company.isMansergas();
    }
}
