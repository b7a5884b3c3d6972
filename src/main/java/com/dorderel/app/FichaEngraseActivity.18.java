package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Engrase;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.Recordatorio;
import com.dorderel.service.TrackerService;
import com.dorderel.sharedViews.TabRecordatoriosOnline;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.ParteUtils;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.UIPlantillaTecnicaHelper;
import com.dorderel.utils.ViewUtils;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FichaEngraseActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

    private Engrase engrase;
    private Aparato aparato;
    private LineaEngrase linea;
    private boolean isNewLine;
    private boolean isAlapont;
    private boolean isIntegral;
    private ViewsAdapter viewsAdapter;

    private UIPlantillaTecnicaHelper plantillaHelper;
    private UIPlantillaTecnicaHelper plantillaHelper2;
    private UIPlantillaTecnicaHelper plantillaHelper3;
    private UIPlantillaTecnicaHelper plantillaHelper4;
    private UIPlantillaTecnicaHelper plantillaHelper5;

    private TabRecordatoriosOnline tabRecordatoriosOnline;

    private boolean saveModel1() {
        // Obtener la hora correcta desde la red
        if (Company.isTeide()) {
            // Runs only for Teide. onPostExecute fires on the UI thread after this method has
            // already saved and possibly finished the activity, so the network time then
            // overwrites fechaFin and the line is updated a second time. With no network time, the
            // locally saved fechaFin stays and only a toast is shown.
            new AsyncTask<Void, Void, Date>() {
                @Override
                protected Date doInBackground(Void... params) {
                    return NetworkTime.getInternetTimeSync();
                }

                @Override
                protected void onPostExecute(Date result) {
                    Date fecha = result;
                    if (fecha != null) {
                        linea.setFechaFin(fecha);
                        DataContext.getEngrases().update(linea);
                    } else {
                        Toast.makeText(FichaEngraseActivity.this, "No tienes conexión a Internet", Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }

        // Cume24 and Octavio always get the current local time when fechaFin is missing. For every
        // other company except Tsi the result is the same. Tsi keeps a null fechaFin. A fechaFin
        // that is already set is never replaced here.
        if (Company.isCume24() || Company.isOctavio()) {
            if (linea.getFechaFin() == null) {
                linea.setFechaFin(new Date());
            }
        } else {
            if (linea.getFechaFin() == null && !Company.isTsi()) {
                linea.setFechaFin(new Date());
            }
        }
            // The operator's time record for this line is closed before the save, whether or not
            // the update below succeeds.
            DataContext.getRegistroOperarios().finaliza("E", linea.getId());
            // Only a positive row count counts as success. The device, template and tracking work
            // below runs only then, and a failed save just shows a toast and returns false.
            if (DataContext.getEngrases().update(linea) > 0) {
                if (aparato != null) {

                    if (Company.isAscensoresMarin()) {
                        ParteUtils.saveActualizacion(this, aparato, true);
                    }

                    if (aparato.isPendienteTraspaso()) {
                        DataContext.getAparatos().update(aparato);
                    }
                    // For Alapont, the last-lubrication date of the device moves forward only for
                    // finished lines, using this line's fechaFin.
                    if (isAlapont) {
                        // Actualizar la fecha de ultimo engrase del aparato
                        if (linea.isFinalizado()) {
                            aparato.setFechaUltimoEngrase(linea.getFechaFin());
                            DataContext.getAparatos().update(aparato);
                        }
                    }
                    // Salvar los contactos del aparato
                    DataContext.getContactos().update(aparato.getContactos());


                    // The device's state always follows the state chosen on this line.
                    DataContext.getAparatos().updateEstado(aparato.getCodigoAparato(), linea.getEstadoAparato());

                    if (Company.isInel()) {
                        DataContext.getChecklist().update(linea.getChecklist());
                    }

                    if (isIntegral) {
                        if (aparato.isAtencionPreferente() != linea.isCheck1()) {
                            DataContext.getAparatos().updateField(aparato.getCodigoAparato(), "atencionPreferente", linea.getEstadoAparato());
                        }
                    }

                    if (Company.isEC()) {

                        // Applies only to EC devices with a previous lubrication date. A
                        // late-maintenance notice is created when the current 1-based month is
                        // greater than the planned month of the lubrication. The year is not
                        // compared.
                        if (aparato.getFechaUltimoEngrase() != null) {
                            Calendar c = Calendar.getInstance();
                            int mes = engrase.getMes();
                            if (c.get(Calendar.MONTH) + 1 > mes) {
                                // Crear aviso por retraso mantenimiento
                                Aviso aviso = Aviso.create(aparato);
                                aviso.setFechaAviso(linea.getFechaInicio());
                                aviso.setFechaFin(linea.getFechaFin());
                                aviso.setCodigoOperario(linea.getCodigoOperario());
                                aviso.setMotivo("RETRASO MANTENIMIENTO");
                                // The notice is stored before its line is created, so the line is
                                // attached to a persisted notice.
                                DataContext.getAvisos().update(aviso);

                                // The notice line copies this line's operator and times and is
                                // already finished and non-billable, so it records the late visit
                                // without opening new work.
                                LineaAviso lineaAviso = aviso.createLinea();
                                lineaAviso.setCodigoOperario(linea.getCodigoOperario());
                                lineaAviso.setCuestionarioId("EMAIL");
                                lineaAviso.setFacturable(false);
                                lineaAviso.setEstadoAparato(0);
                                lineaAviso.setFechaEntrada(linea.getFechaInicio());
                                lineaAviso.setFechaInicio(linea.getFechaInicio());
                                lineaAviso.setFechaFin(linea.getFechaFin());
                                lineaAviso.setFechaSalida(linea.getFechaFin());
                                lineaAviso.setFinalizado(true);
                                lineaAviso.setImprimirFotos(true);
                                lineaAviso.setResolucion("SE HA REALIZADO EL MANTEMIMIENTO CON RETRASO");

                                DataContext.getAvisos().update(lineaAviso);
                            }
                        }

                    }

                }


                // Each template helper saves its own model, and only after the lubrication line
                // has been stored successfully. Helpers that were never created stay null and are
                // skipped.
                if (plantillaHelper != null) {
                    plantillaHelper.saveModel();
                }
                if (plantillaHelper2 != null) {
                    plantillaHelper2.saveModel();
                }
                if (plantillaHelper3 != null) {
                    plantillaHelper3.saveModel();
                }
                if (plantillaHelper4 != null) {
                    plantillaHelper4.saveModel();
                }
                if (plantillaHelper5 != null) {
                    plantillaHelper5.saveModel();
                }


                    // The E2 tracking event is sent for every successful save.
                    TrackerService.Track(this, "E2", linea.getId());



                // For Levagalia, closing waits until the information dialog is accepted. The
                // method still returns true at once.
                if (Company.isLevagalia()) {
                    // Mostrar un mensaje informativo antes de cerrar
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.engrase_text_info_levagalia).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.accept, (dialog, id) -> {
                        dialog.cancel();
                        setResult(Activity.RESULT_OK);
                        finish();
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else{
                    setResult(Activity.RESULT_OK);
                    // Magg replaces RESULT_OK with result code 50, so the calling screen receives
                    // 50.
                    if (Company.isMagg()){
                        setResult(50);
                    }
                    finish();
                }
                return true;
        }else {
                Toast.makeText(this, R.string.msg_err_grabar_engrase, Toast.LENGTH_LONG).show();
            }

        return false;
    }

    /**
     * The operator's time record is always closed. The line is deleted only when it was created in
     * this session; an existing line is kept unchanged.
     */
    private void discardModel() {
        // Borrar o cerrar la linea
        DataContext.getRegistroOperarios().finaliza("E", linea.getId());
        if (isNewLine) {
            DataContext.getEngrases().deleteLinea(linea);
        }
    }

    private void doMapView() {

        if (aparato == null) {
            return;
        }
        Intent intent = new Intent(this, MapViewActivity.class);
        intent.putExtra("codigoAparato", aparato.getCodigoAparato());
        startActivity(intent);
    }

    private boolean checkPassword(String pass) {
        Calendar c = Calendar.getInstance();

        // The operator code must be numeric. parseInt throws NumberFormatException here and
        // nothing in this method catches it.
        int codOperario = Integer.parseInt(linea.getCodigoOperario());

        // Day of month times 1-based month (Calendar.MONTH starts at 0) times operator code. For
        // example, 15 March with operator 7 gives 15 * 3 * 7 = 315. keyAparato is then "315"
        // followed by the device code and "E".
        String key = Integer.toString(c.get(Calendar.DAY_OF_MONTH) * (c.get(Calendar.MONTH) + 1) * codOperario);
        String keyAparato = key + engrase.getCodigoAparato() + "E";
        // Tambien se aceptan los 4 primeros caracteres del hash SHA256 de la clave con el aparato
        if ((!StringUtils.isEmpty(key) && (StringUtils.isEquals(pass, key) || StringUtils.isEquals(pass, keyAparato)))
                || StringUtils.isEquals(pass, StringUtils.left(StringUtils.getSHA256(keyAparato), 4))) {
            linea.setPassPda(pass);
            return true;
        }
        return false;
    }

    private boolean checkPasswordMecano(String pass) {
        boolean result = false;
        try {

            if (StringUtils.isEmpty(pass)) {
                return false;
            }

            Calendar c = Calendar.getInstance();
            int codOperario = Integer.parseInt(linea.getCodigoOperario());

            // The accepted code is the same daily product plus a time of day in minutes. For
            // example, base 315 plus 14:30 (870 minutes) gives 1185, which decodes to hora 14, min
            // 30. A non-numeric pass falls to the catch and returns false.
            int Key1 = Integer.parseInt(pass);

            int Key = Key1 - (c.get(Calendar.DAY_OF_MONTH) * (c.get(Calendar.MONTH) + 1) * codOperario);
            // When pass is below the daily base, Key is negative. Java's / and % keep the
            // dividend's sign, so hora or min comes out negative and the range check rejects it.
            int hora = Key / 60;
            int min = Key % 60;

            Calendar c2 = Calendar.getInstance();
            // The decoded time is placed on today's date with seconds set to 0.
            c2.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hora, min, 00);

            // hora 24 still passes this check. The lenient Calendar then rolls it to 00:xx of the
            // next day.
            if ((hora > 24) || (hora < 00) || (min < 00)) {
                return false;
            }

            // The code is accepted only while the encoded time is still in the future. Once that
            // time passes, the same code is refused.
            if (c.getTime().before(c2.getTime())) {
                linea.setPassPda(pass);
                result = true;
            }
        } catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }

    /**
     * Saving happens only on "yes". Cancel leaves the line unsaved and the screen open.
     */
    private void ConfirmSaveModel() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_confirm_grabar_engrase).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes, (dialog, id) -> saveModel()).setNegativeButton(R.string.cancel, (dialog, id) -> {
            dialog.cancel();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void askForRecordatorios() {

        ListView listView = findViewById(R.id.list_recordatorios);
        if (listView == null) {
            return;
        }

        // A reminder without fechaFin counts as pending. An empty list or a missing adapter means
        // nothing is pending and the save goes ahead directly.
        boolean pendienteFirma = false;
        RecordatoriosAdapter adapter = (RecordatoriosAdapter) listView.getAdapter();
        if (adapter != null && adapter.getItems() != null && !adapter.getItems().isEmpty()) {
            for (Recordatorio recordatorio : adapter.getItems()) {
                if (recordatorio.getFechaFin() == null) {
                    pendienteFirma = true;
                    break;
                }
            }
        }

        if (pendienteFirma) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(Company.isBataller() ? "Hay algún recordatorio pendiente, ¿desea continuar?" : "Existen recordatorios pendientes sin finalizar. ¿Desea continuar?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes, (dialog, id) -> {
                // Bataller uses saveModel1 after confirming pending reminders and saveModel0 when
                // none are pending. Other companies always go through saveModel.
                if (Company.isBataller()){
                    saveModel1();
                }else {
                    saveModel();
                }
            }).setNegativeButton(R.string.cancel, (dialog, id) -> {
                dialog.cancel();
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            if (Company.isBataller()){
                saveModel0();
            }else {
                saveModel();
            }
        }
    }

    /**
     * Each branch ends in exactly one saveModel call, after up to two questions. The
     * reduced-holiday answer sets selecFacturar. When the device has preferential attention, the
     * reduced-pit answer sets reforma. Both flags are set before the save.
     */
    private void ConfirmSaveModelLezama() {

        if (aparato.isFestivoReducido()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.lezama_save_engrase_huida_reducida).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes, (dialog, id) -> {
                linea.setSelecFacturar(true);

                if (aparato.isAtencionPreferente()) {
                    // Preguntar si además el foso estaba reducido
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                    builder2.setMessage(R.string.lezama_save_engrase_foso_reducido).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes, (dialog2, id2) -> {
                        linea.setReforma(true);
                        saveModel();
                    }).setNegativeButton(R.string.no, (dialog2, id2) -> {
                        linea.setReforma(false);
                        saveModel();
                    });
                    AlertDialog alert2 = builder2.create();
                    alert2.show();
                } else {
                    saveModel();
                }


            }).setNegativeButton(R.string.no, (dialog, id) -> {
                linea.setSelecFacturar(false);

                if (aparato.isAtencionPreferente()) {
                    // Preguntar si además el foso estaba reducido
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                    builder2.setMessage(R.string.lezama_save_engrase_foso_reducido).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes, (dialog2, id2) -> {
                        linea.setReforma(true);
                        saveModel();
                    }).setNegativeButton(R.string.no, (dialog2, id2) -> {
                        linea.setReforma(false);
                        saveModel();
                    });
                    AlertDialog alert2 = builder2.create();
                    alert2.show();
                } else {
                    saveModel();
                }

            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (aparato.isAtencionPreferente()) {

            // Preguntar si el foso estaba reducido
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setMessage(R.string.lezama_save_engrase_foso_reducido).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes, (dialog2, id2) -> {
                linea.setReforma(true);
                saveModel();
            }).setNegativeButton(R.string.no, (dialog2, id2) -> {
                linea.setReforma(false);
                saveModel();
            });
            AlertDialog alert2 = builder2.create();
            alert2.show();
        } else {
            saveModel();
        }
    }

    /**
     * For Excel, only state 1 enables the phone-state spinner. For other companies, states above 2
     * disable it. A disabled spinner is always reset to item 0, so it cannot keep a value that is
     * invalid for that state.
     */
    private void disableEnableEstadoTelefono(int estado) {
        if (Company.isExcel()) {
            // Solo el estado 1 permite seleccionar el estado del telefono
            if (estado == 1) {
                ViewUtils.setEnabled(this, R.id.select_estado_telefono, true);
            } else {
                ViewUtils.setEnabled(this, R.id.select_estado_telefono, false);
                ViewUtils.setSpinnerItem(this, R.id.select_estado_telefono, 0);
            }
        } else {
            if (estado > 2) {
                ViewUtils.setEnabled(this, R.id.select_estado_telefono, false);
                ViewUtils.setSpinnerItem(this, R.id.select_estado_telefono, 0);
            } else {
                ViewUtils.setEnabled(this, R.id.select_estado_telefono, true);
            }
        }
    }

    /**
     * The incoming value is a page index that the adapter maps to a layout. A layout without a
     * branch here loads nothing.
     */
    private void loadPageLayout(int layoutId) {
        // Cargar el contenido de la pagina segun su layout
        layoutId = viewsAdapter.getPageLayoutId(layoutId);
        if (layoutId == R.layout.contactos_edit_full) {
            loadContactos(false, false);
        } else if (layoutId == R.layout.contactos) {
            loadContactos(true, false);
        } else if (layoutId == R.layout.checklist) {
            loadChecklist(false);
        } else if (layoutId == R.layout.recordatorios) {
            loadRecordatorios();
        } else if (layoutId == R.layout.recordatorios_elevamon) {
            loadRecordatoriosElevamon();
        } else if (layoutId == R.layout.online_recordatorios) {
            loadRecordatoriosOnline();
        } else if (layoutId == R.layout.fotos_list) {
            loadFotos();
        } else if (layoutId == R.layout.fotos_list2) {
            loadFotosCampana();
        } else if (layoutId == R.layout.fotos_instalacion) {
            loadFotosInstalacion();
        } else if (layoutId == R.layout.fotos_instalacion_daber) {
            loadFotosInstalacionDaber();
        } else if (layoutId == R.layout.fotos_bcn) {
            loadFotosBCN();
        } else if (layoutId == R.layout.fotos_sello) {
            loadFotosSello();
        } else if (layoutId == R.layout.engrases_reparacion_duplex) {
            loadFotosReparacion();
        } else if (layoutId == R.layout.operarios_multiple) {
            loadOperarios();
        } else if (layoutId == R.layout.materiales) {
            loadMateriales();
        } else if (layoutId == R.layout.tipo_equipo) {
            loadEquiposMedicion();
        } else if (layoutId == R.layout.verifylist) {
            loadVerifylist();
        } else if (layoutId == R.layout.checklist_seguridad) {
            loadChecklistSeguridad(false);
        } else if (layoutId == R.layout.online_historial_partes) {
            loadHistoricoPartes();
        } else if (layoutId == R.layout.online_materiales_preparados) {
            loadMaterialesPreparados();
        } else if (layoutId == R.layout.online_gesdoc) {
            // Teams loads documents by the lubrication's device code from the GesDocsPres source.
            // Other companies pass the device object.
            if (Company.isTeams()) {
                ViewUtils.loadGesDoc(this, engrase.getCodigoAparato(), "GesDocsPres");
            } else {
                ViewUtils.loadGesDoc(this, aparato);
            }
        } else if (layoutId == R.layout.online_fotosllaves) {
            ViewUtils.loadShowFotosLlaves(this, aparato.getCodigoAparato());
        }else if (layoutId == R.layout.modificacion) {
            loadModificacion();
        }
    }

    private void loadRecordatoriosOnline() {
        tabRecordatoriosOnline = new TabRecordatoriosOnline(this, aparato);
        // Load the controls
        tabRecordatoriosOnline.loadRecordatoriosOnline();
    }

    /**
     * Without a device there is nothing to prefill, and no listener is attached.
     */
    private void loadModificacion() {
        if (aparato == null) {
            return;
        }

        ViewUtils.fillString(this, R.id.edt_nombre_equipo, aparato.getNombreAparato());
        ViewUtils.fillString(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato());
        ViewUtils.fillString(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato());
        ViewUtils.fillString(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato());
        ViewUtils.fillString(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato());
        ViewUtils.fillSpinner(this, R.id.spinner_tipo_equipo, DataContext.getTipoAparato().getAllText());
        ViewUtils.setSpinnerItem(this, R.id.spinner_tipo_equipo, aparato.getTipoAparato2());

        ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.spinner_tipo_equipo, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen type is written straight into the device. It is stored with the
                // device on the next save.
                aparato.setTipoAparato2((String) ViewUtils.getSpinnerSelectionItem(FichaEngraseActivity.this, R.id.spinner_tipo_equipo));
                ViewUtils.setSpinnerItem(FichaEngraseActivity.this, R.id.spinner_tipo_equipo, aparato.getTipoAparato2());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    private void loadMaterialesPreparados() {
        final WebView webView = findViewById(R.id.webView_materiales_prep);
        if (webView == null) {
            return;
        }
        String url;

        // The month is zero-padded to two digits, so month 3 is sent as "03".
        url = DorderelApplication.getServiceUrl() + "/Mobile/MaterialesEngrase?codigoAparato=" + aparato.getCodigoAparato() + "&mes=" + String.format("%02d", engrase.getMes()) + "&ejercicio=" + engrase.getEjercicio();

        final Map<String, String> headers = new HashMap<>();
        String token = DorderelApplication.getAccessToken();
        if (!StringUtils.isEmpty(token)) {
            headers.put("Authorization", "Bearer" + token);
        }

        // Links stay inside the WebView. The authorization headers are attached only when the link
        // points to the service host and scheme; any other URL is loaded without them.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isServiceUrl(url)) {
                    view.loadUrl(url, headers);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        // Downloads are not handled in the WebView. They are passed to whichever app handles
        // ACTION_VIEW for that URL.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // Without a connection nothing is loaded and only a toast is shown, although the client
        // and listener have already been set up.
        if (DorderelApplication.isOnline()) {
            webView.loadUrl(url, headers);
        } else {
            Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible consultar Materiales Preparados Engrase!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the scheme and host are compared, case-insensitively. Port and path are ignored, and a
     * null URL, null service URL or missing host or scheme returns false.
     */
    private static boolean isServiceUrl(String url) {
        String serviceUrl = DorderelApplication.getServiceUrl();
        if (url == null || serviceUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri service = Uri.parse(serviceUrl);
        return target.getHost() != null && target.getHost().equalsIgnoreCase(service.getHost())
                && target.getScheme() != null && target.getScheme().equalsIgnoreCase(service.getScheme());
    }
}
