/*
 * Singleton holder whose two switches are static, so they can be called without getting the
 * instance. Both are true only for the same single company, so stock location and stock transfer
 * are enabled together.
 */
package com.dorderel.config;

import com.dorderel.app.Company;

public class MovimientoStockConfig {
    private static MovimientoStockConfig instance = null;

    private MovimientoStockConfig() {
    }

    public static MovimientoStockConfig movimientoStockConfig() {
        if (instance == null)
            instance = new MovimientoStockConfig();

        return instance;
    }

    public static boolean hasUbicacionArticulo() {
        return  Company.isAsvall();
    }

    public static boolean hasTraspasarStock() {
        return  Company.isAsvall();
    }
}
