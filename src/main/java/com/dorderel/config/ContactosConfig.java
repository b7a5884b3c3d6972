/*
 * Lazily created singleton whose one question, hasMobilePhone, is true only for the companies
 * OR-ed in its list and false for every other company.
 */
package com.dorderel.config;

import com.dorderel.app.Company;

public class ContactosConfig {
    private static ContactosConfig instance = null;

    private ContactosConfig() {
    }

    public static ContactosConfig contactosConfig() {
        if (instance == null)
            instance = new ContactosConfig();

        return instance;
    }

    public boolean hasMobilePhone() {
        return  Company.isBeltran() ||
                Company.isAsvall() ||
                Company.isFersa() ||
                Company.isOmegaVitoria() ||
                Company.isSetel() ||
                Company.isBidea();
    }
}
