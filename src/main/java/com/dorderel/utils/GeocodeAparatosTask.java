/*
 * Fills in missing coordinates for a list of Aparato on a background thread, showing each name in
 * an optional ProgressDialog. Only the first list passed to execute is used, and the results are
 * written into the Aparato objects themselves.
 */
package com.dorderel.utils;

import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.dorderel.app.DorderelApplication;
import com.dorderel.models.Aparato;

import java.io.IOException;
import java.util.List;

/**
 *
 * Clase para geocodificar los aparatos obteniendo su Latitud y Longitud
 *
 */
public class GeocodeAparatosTask extends AsyncTask<List<Aparato>, String, Void> {
    private final String TAG = "GeocodeAparatosTask";
    /**
     * Optional; every callback checks for null, so the task also runs without any UI feedback.
     */
    ProgressDialog progressDialog = null;
    public GeocodeAparatosTask() {


    }

    public GeocodeAparatosTask(ProgressDialog progressDialog){
        this.progressDialog = progressDialog;
    }
    @Override
    protected void onPreExecute(){
        if (progressDialog != null) {
            progressDialog.setMessage("Iniciando geolocalización...");
            progressDialog.show();
        }
    }

    /**
     * Runs on the UI thread with the name published from doInBackground.
     */
    protected void onProgressUpdate(String... progress) {
        // receive progress updates from doInBackground
        if (progressDialog != null) {
            progressDialog.setMessage("Geocodificando: " + progress[0]);
        }
    }

    protected Void doInBackground(List<Aparato>... aparatos) {

        Geocoder geocoder = new Geocoder(DorderelApplication.getAppContext());
        // Null or empty input ends the task without geocoding anything.
        if (aparatos == null || aparatos[0] == null || aparatos[0].isEmpty()) {
            return null;
        }

        for(Aparato aparato : aparatos[0]) {

            this.publishProgress(aparato.getNombreAparato());

            // An exact 0 in either coordinate counts as missing, so an apparatus lying at latitude
            // or longitude 0 is geocoded again.
            if (aparato.getLatitud() == 0 || aparato.getLongitud() == 0) {
                try {
                    // Asks for one match and takes its coordinates; no match leaves the apparatus
                    // unchanged.
                    List<Address> addresses = geocoder.getFromLocationName(aparato.getLocationName(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        aparato.setLatitud(address.getLatitude());
                        aparato.setLongitud(address.getLongitude());
                        Log.d(TAG, "Geocoded Address: " + aparato.getNombreAparato() + " " + address);
                    }
                } catch (IOException e) {
                    // A network or service failure is logged, and the loop moves on to the next
                    // apparatus.
                    Log.e(TAG, e);
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.progressDialog != null) {
            this.progressDialog.hide();
        }

    }
}
