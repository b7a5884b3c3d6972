/*
 * Lazily created singleton deciding which main menu entries appear for the current company. The
 * hide... and show... methods are separate switches rather than inverses. Several hide methods
 * return false for every company, and some show methods are fixed at false. Two show methods
 * delegate to DorderelConfig and two to Company helpers, so those entries follow rules kept
 * outside this class.
 */
package com.dorderel.config;

import com.dorderel.app.Company;

public class MenuConfig {
    private static MenuConfig instance = null;

    private MenuConfig() {
    }

    public static MenuConfig menuConfig() {
        if (instance == null)
            instance = new MenuConfig();

        return instance;
    }

    /**
     * Hides avisos for one company only; every other company keeps the entry.
     */
    public boolean hideAvisos() {
        return Company.isJaDelCampo();
    }

    public boolean hidePartes() {
        return Company.isOmegaCanarias();
    }

    /**
     * Fixed at false, so contacts are hidden for no company, whatever Company reports.
     */
    public boolean hideContactos() {
        return false;
    }

    public boolean hideCronologia() {
        return false;
    }

    public boolean hideFichajes() {
        return false;
    }

    public boolean hideFichajesVehiculo() {
        return false;
    }

    public boolean hideFotos() {
        return false;
    }

    public boolean hideRecordatorios() {
        return false;
    }

    public boolean hideServiciosOnline() {
        return false;
    }

    /**
     * hideSesiones is fixed at false while showSesiones follows DorderelConfig.hasSesiones, so the
     * two are not inverses of each other.
     */
    public boolean hideSesiones() {
        return false;
    }

    public boolean hideStock() {
        return false;
    }

    public boolean hideTareas() {
        return false;
    }

    public boolean showGestionDocumental() {
        return  Company.isFramidasa() ||
                Company.isAscensoresMarin() ||
                Company.isMagar();
    }

    public boolean showRecordatorios() {
        return  Company.isMalift() ||
                Company.isServiates() ||
                Company.isKronolift();
    }

    public boolean showFichajes() {
        return  Company.isMalift() ||
                Company.isOmegaCanarias() ||
                Company.isAitana() ||
                Company.isServiates() ||
                Company.isSarek() ||
                Company.isJaDelCampo() ||
                Company.isMansergas();
    }

    public boolean showFichajesVehiculo() {
        return  Company.isOmegaCanarias();
    }

    public boolean showServiciosOnline() {
        return  Company.isMalift() ||
                Company.isJaca() ||
                Company.isFersa() ||
                Company.isSerki() ||
                Company.isLevelMurcia() ||
                Company.isValls() ||
                Company.isServiates();
    }

    public boolean showStock() {
        return  Company.isElevabal() ||
                Company.isIlles() ||
                Company.isNeuliftInmape();
    }

    public boolean showContactos() {
        return  Company.isOmegaCanarias();
    }

    /**
     * Fixed at false, so this entry never shows for any company.
     */
    public boolean showEntregaHerramientas() {
        return  false;
    }

    public boolean showFirmaExterna() {
        return Company.isImeleva();
    }

    /**
     * Also fixed at false for every company.
     */
    public boolean showMovientoArticulos() {
        return  false;
    }

    public boolean showIncidencia() {
        return  Company.isDepablos();
    }

    public boolean showRecordatoriosOnline() {
        // Delegates to DorderelConfig so the menu entry and the feature stay in step.
        return  DorderelConfig.dorderelConfig().hasRecordatoriosOnline();
    }

    public boolean showSesiones() {
        // Delegates to DorderelConfig.hasSesiones, the single list of companies with sesiones.
        return  DorderelConfig.dorderelConfig().hasSesiones();
    }

    /**
     * Planning visibility comes from Company.hasPlanning rather than from a list kept here;
     * showPresupuestos below works the same way with Company.hasCrearPresupuestos.
     */
    public boolean showPlanning() {
        return  Company.hasPlanning();
    }

    public boolean showPresupuestos() {
        return  Company.hasCrearPresupuestos();
    }
}
