/*
 * Static rules for when GPS must be checked, by company and by kind of parte, plus a working-hours
 * check. The requirement methods return true only for the listed companies, with separate lists
 * for opening, editing and saving. The no-argument forms pass TipoParte.NULL, which falls to the
 * default branch. teideCheckDistanceGPS fetches network time on a background thread and reports on
 * the main thread whether the hour is inside the window; GPSUtils.checksGPSDistance uses that
 * result to decide whether a distance check is needed.
 */
package com.dorderel.config;

import android.os.Handler;
import android.os.Looper;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.TipoParte;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GPSConfig {

    /**
     * ENGRASE and AVISO share one list. Every other value, including NULL, uses the default list,
     * which is not the same list.
     */
    public static boolean isRequerirGpsOnStart(TipoParte tipoParte) {
        switch (tipoParte){
            case ENGRASE:
                return  Company.isJansana() ||
                        Company.isMelco() ||
                        Company.isIntegra() ||
                        Company.isAsmon() ||
                        Company.isAsmen() ||
                        Company.isOmegaCanarias();
            case AVISO:
                return  Company.isJansana() ||
                        Company.isMelco() ||
                        Company.isIntegra() ||
                        Company.isAsmon() ||
                        Company.isAsmen() ||
                        Company.isOmegaCanarias();
            default:
                return  Company.isJansana() ||
                        Company.isMelco() ||
                        Company.isIntegra() ||
                        Company.isTeide() ||
                        Company.isOmegaCanarias();
        }
    }

    public static boolean isRequerirGpsOnStart() {
        return isRequerirGpsOnStart(TipoParte.NULL);
    }

    public static boolean isRequerirGpsOnEdit() {
        // The first company requires GPS on edit for every operator except the one whose operator
        // code equals the literal. The other listed companies require it for all operators.
        return  (Company.isUrbil() && (!DorderelApplication.getCodigoOperario().equals("0016"))) ||
                Company.isTsi() ||
                Company.isJansana() ||
                Company.isOmegaCanarias() ||
                Company.isMelco() ||
                Company.isIntegra() ||
                Company.isAsmen();
    }

    /**
     * ENGRASE and AVISO share one list; any other value, including NULL, falls to a shorter
     * default list.
     */
    public static boolean isRequerirGpsOnSave(TipoParte tipoParte) {
        switch (tipoParte){
            case ENGRASE:
                return  Company.isJansana() ||
                        Company.isAsmon() ||
                        Company.isTeide() ||
                        Company.isAsmen() ||
                        Company.isOmegaCanarias();
            case AVISO:
                return  Company.isJansana() ||
                        Company.isAsmon() ||
                        Company.isTeide() ||
                        Company.isAsmen() ||
                        Company.isOmegaCanarias();
            default:
                return  Company.isJansana() ||
                        Company.isOmegaCanarias();

        }
    }

    public static boolean isRequerirGpsOnSave() {
        return isRequerirGpsOnSave(TipoParte.NULL);
    }

    public static void teideCheckDistanceGPS(HoraCheckCallback callback) {
        // A new single-thread executor per call keeps the network time lookup off the caller's
        // thread. The handler brings the result back to the main looper, so the callback can touch
        // the UI.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            Date date = NetworkTime.getInternetTimeSync();
            // Falls back to the device clock when network time cannot be fetched, so a result is
            // still reported.
            if(date == null) {
                date = new Date();
            }
            Date finalDate = date;
            handler.post(() -> {
                Calendar instance = Calendar.getInstance();
                instance.setTime(finalDate);

                int hora = instance.get(Calendar.HOUR_OF_DAY);

                // The window runs from 08:00 inclusive to 16:00 exclusive in the device's default
                // time zone: 15:59 gives true and 16:00 gives false.
                callback.onResult(hora >= 8 && hora < 16);
            });
        });
    }

    public enum VALIDATION {
        BEFORE_EDIT,
        AFTER_EDIT
    }
}
