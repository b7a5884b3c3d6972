package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import com.dorderel.config.GPSConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Articulo;
import com.dorderel.models.Engrase;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.Material;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class FichaEngraseActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

    private ViewPager pager;
    private int page;
    private Engrase engrase;
    private GrupoEngrase grupo;
    private LineaEngrase linea;
    private User usuario;
    private boolean trabajoIniciado = false;

    private void loadPage() {
        // Only Inel persists the line when the page is loaded; for other companies this does
        // nothing.
        if (Company.isInel()) {
            updateModel();
            DataContext.getEngrases().update(linea);
        }
    }

    private boolean isTrabajoIniciado() {
        return trabajoIniciado;
    }

    private void pedirQR() {
        // Once the line has an end date no QR prompt is shown, so a finished line is never
        // re-marked.
        if (linea.getFechaFin() != null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_qr_engrase)
               .setCancelable(false)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton(getString(R.string.si), (dialog, id) -> ViewUtils.promptCode(this, engrase.getCodigoAparato(), "E", "S", false))
                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());

        AlertDialog alerta = builder.create();
        alerta.show();

    }

    private void pedirQRSerki() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_qr_engrase)
               .setCancelable(false)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton(getString(R.string.si), (dialog, id) -> ViewUtils.promptCode(this, engrase.getCodigoAparato(), "E", "S", false))
                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        AlertDialog alerta = builder.create();
        alerta.show();

    }

    private void pedirQR2() {
        // The model is stored before launching the scanner, since the result comes back through a
        // separate activity callback using request code 14.
        updateModel();
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setRequestCode(14);
        integrator.initiateScan();
    }

    private void addArticulosBase() {
        // A null materials list is replaced with an empty one so the loop and the addMaterial
        // calls below can run on a new line.
        if (linea.getMateriales() == null)
            linea.setMateriales(new ArrayList<>());
        // Removes any existing oil and grease lines before re-adding them, so repeated calls leave
        // exactly one of each instead of duplicating them; removal goes through the iterator to
        // avoid a ConcurrentModificationException.
        for (Iterator<Material> it = linea.getMateriales().iterator(); it.hasNext(); ) {
            Material material = it.next();
            if (StringUtils.isEquals(material.getCodigoArticulo(),"01160015") || StringUtils.isEquals(material.getCodigoArticulo(),"01160016")) {
                it.remove();
            }
        }
        Articulo artAceite = DataContext.getArticulos().getById("01160015");
        Articulo artGrasa = DataContext.getArticulos().getById("01160016");

        // The warehouse for both materials comes from the logged-in operator's user record; a
        // missing user here ends in a NullPointerException on getCodigoAlmacen.
        usuario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());

        linea.addMaterial(artAceite, usuario.getCodigoAlmacen(), false, false, true, -1, false, false, null, null, null);
        linea.addMaterial(artGrasa, usuario.getCodigoAlmacen(), false, false, true, -1, false, false, null, null, null);

    }

    private boolean requerirLecturaInmape = false;

    private void checkHorarioLaboral() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return new SyncData(FichaEngraseActivity.this).checkCalendarioLaboral();
            }

            @Override
            protected void onPostExecute(String result) {
                // Only the exact string "1" sets the flag; null, an empty reply or any other value
                // leaves it false.
                if (StringUtils.isEquals(result,"1")) {
                    requerirLecturaInmape = true;
                }

            }
        }.execute();

    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // The model is refreshed before saving so the on-screen edits reach the line; the line is
        // written only while the group is still open (no end date), so closed groups are never
        // rewritten on rotation.
        updateModel();
        if (grupo!=null && grupo.getFechaFin()==null) {
            DataContext.getEngrases().update(linea);
        }
        // These keys must match what the restore path reads back; grupo is dereferenced here even
        // though the update above guards against it being null.
        b.putInt("tab", pager.getCurrentItem());
        b.putInt("ID_ENGRASE", engrase.getId());
        b.putInt("ID_GRUPO", grupo.getId());
        b.putInt("ID_LINEA", linea.getId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadModel();
        loadPageLayout(page);

        // QR
        int lecturaManual = DorderelApplication.getModoFichajesRevisiones();
        // Counts as read only when the machine room mark and at least one of shaft or cabin marks
        // exist; qrObligatorio is true if any single mark exists.
        boolean leido = linea.getMarcajeMaquinas() != null && (linea.getMarcajeHueco() != null || linea.getMarcajeCabina() != null);
        boolean qrObligatorio = (linea.getMarcajeMaquinas() != null || linea.getMarcajeHueco() != null || linea.getMarcajeCabina() != null);
        // On every resume the scanner opens again until the required marks are present, so
        // returning from the scanner without a read prompts once more.
        if ((Company.isAso() && !qrObligatorio) || (Company.isOmegaVitoria() && !leido && lecturaManual==2)) {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.initiateScan();
        }
    }

    private void doAccept() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_grabar_engrase)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(R.string.si), (dialog, id) -> {
                    if (Company.isAlandalus()) {
                        askForRecordatorios();
                    } else if (Company.isCysa()) {
                        ConfirmSaveModel();
                    } else if (Company.isBeltran() || Company.isBataller()) {
                        // Estado 1 is treated as a stopped unit; the extra confirmation appears
                        // only when the unit is stopped or flagged as vandalism, otherwise the
                        // normal per-company save path runs.
                        if (linea.getEstadoAparato() == 1 || linea.isVandalismo()) {
                            updateModel();
                            // Stays empty only if neither condition holds, which the enclosing
                            // check rules out.
                            String mensaje = "";
                            if (linea.getEstadoAparato() == 1 && linea.isVandalismo()) {
                                mensaje = "El aparato está parado y está marcado como Vandalismo, Desea continuar?";
                            } else if (linea.getEstadoAparato() == 1) {
                                if (Company.isBeltran()) {
                                    mensaje = "El aparato está parado, Desea continuar?";
                                } else {
                                    mensaje = "Va a dejar parado este aparato, ¿Esta seguro?";
                                }
                            } else if (linea.isVandalismo()) {
                                mensaje = "El aparato está marcado como Vandalismo, Desea Continuar?";
                            }
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                            builder2.setMessage(mensaje)
                                    .setCancelable(false)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(R.string.si, (dialog2, id2) -> {
                                        dialog2.cancel();
                                        // Saving happens only after this second confirmation; "no"
                                        // closes the dialog and leaves the line unsaved.
                                        saveModel();
                                    })
                                    .setNegativeButton(R.string.no, (dialog2, id2) -> dialog2.cancel());
                            AlertDialog alerta2 = builder2.create();
                            alerta2.show();
                        } else {
                            // This chain repeats the non-Beltran/Bataller branch below; a change
                            // to one usually needs the same change in the other.
                            if (Company.isInmape() || Company.isHerco() || Company.isDaber()) {
                                ViewUtils.promptCode(this, engrase.getCodigoAparato(), "E", "S", false);
                            } else {
                                if (Company.isSalou()) {
                                    // Salou saves straight away when the line already has a
                                    // clock-in, otherwise it requires a QR scan first.
                                    if (linea.hayFichaje()) {
                                        saveModel();
                                    } else {
                                        pedirQR2();
                                    }
                                } else if (Company.isOmegaVitoria()) {
                                    pedirQR2();
                                } else {
                                    if (Company.isLezama()) {
                                        ConfirmSaveModelLezama();
                                    } else {
                                        if (Company.isTsi()) {
                                            preSaveModelTsi();
                                        } else {
                                            saveModel();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (Company.isInmape() || Company.isHerco() || Company.isDaber()) {
                            ViewUtils.promptCode(this, engrase.getCodigoAparato(), "E", "S", false);
                        } else {
                            if (Company.isSalou()) {
                                if (linea.hayFichaje()) {
                                    saveModel();
                                } else {
                                    pedirQR2();
                                }
                            } else if (Company.isOmegaVitoria()) {
                                pedirQR2();
                            } else {
                                if (Company.isLezama()) {
                                    ConfirmSaveModelLezama();
                                } else {
                                    if (Company.isTsi()) {
                                        preSaveModelTsi();
                                    } else {
                                        saveModel();
                                    }
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void preSaveModelTsi() {
        // With GPS required on edit and switched off, nothing is saved and the end time is not
        // set.
        if (GPSConfig.isRequerirGpsOnEdit() && !ViewUtils.checkGpsEnabled(this)) return;
        new AsyncTask<Void, Void, Date>() {
            @Override
            protected Date doInBackground(Void... Params) {
                // The end time comes from network time, not the device clock, so a wrong phone
                // clock cannot shift it.
                return NetworkTime.getInternetTimeSync();
            }

            @Override
            protected void onPostExecute(Date result) {
                // A null result means no network time; the line keeps its previous end date and is
                // not saved.
                if (result!=null) {
                    // The end date is persisted before saveModel so the saved record carries the
                    // network timestamp.
                    linea.setFechaFin(result);
                    DataContext.getEngrases().update(linea);
                    saveModel();
                } else {
                    Toast.makeText(FichaEngraseActivity.this,"No tienes conexión a Internet", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void doCancel() {
        // An open group asks before discarding changes; a group that already has an end date
        // simply closes with RESULT_CANCELED and nothing is discarded.
        if (grupo.getFechaFin() == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msg_cancelar_engrase)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getString(R.string.si), (dialog, id) -> {
                        // The discard runs before finish so the unsaved edits are dropped before
                        // the caller receives the cancel result.
                        discardModel();
                        setResult(RESULT_CANCELED);
                        finish();
                    })
                    .setNegativeButton(getString(R.string.no), (dialog, id) -> dialog.cancel());

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

}
