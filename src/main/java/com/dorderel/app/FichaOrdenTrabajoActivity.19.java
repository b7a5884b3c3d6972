package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.service.SyncData;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FichaOrdenTrabajoActivity extends Activity implements ICodigoAparato, OnEditTrabajoOperarioListener, OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener{
    private OrdenTrabajo orden = null;
    private Aparato aparato = null;
    private LineaOT linea = null;

    private Uri photoFileUri = null;

    /**
     * The click handlers go on before the images load, so every slot can start a capture even when
     * it has no photo yet.
     */
    private void loadFotosInstalacionDaber() {
        FichaOrdenTrabajoActivity.this.showCameraFotoDaber(R.id.ivFoto1, "EGE_");
        FichaOrdenTrabajoActivity.this.showCameraFotoDaber(R.id.ivFoto2, "EGI_");
        FichaOrdenTrabajoActivity.this.showCameraFotoDaber(R.id.ivFoto3, "EEM_");
        FichaOrdenTrabajoActivity.this.showCameraFotoDaber(R.id.ivFoto4, "EEC_");
        FichaOrdenTrabajoActivity.this.showCameraFotoDaber(R.id.ivFoto5, "EMP_");
        FichaOrdenTrabajoActivity.this.showCameraFotoDaber(R.id.ivFoto6, "EMR_");
        FichaOrdenTrabajoActivity.this.showCameraFotoDaber(R.id.ivFoto7, "EFI_");
        FichaOrdenTrabajoActivity.this.showCameraFotoDaber(R.id.ivFoto8, "EFE_");

        final ImageView viewFoto1 = (ImageView) this.findViewById(R.id.ivFoto1);
        final ImageView viewFoto2 = (ImageView) this.findViewById(R.id.ivFoto2);
        final ImageView viewFoto3 = (ImageView) this.findViewById(R.id.ivFoto3);
        final ImageView viewFoto4 = (ImageView) this.findViewById(R.id.ivFoto4);

        final ImageView viewFoto5 = (ImageView) this.findViewById(R.id.ivFoto5);
        final ImageView viewFoto6 = (ImageView) this.findViewById(R.id.ivFoto6);
        final ImageView viewFoto7 = (ImageView) this.findViewById(R.id.ivFoto7);
        final ImageView viewFoto8 = (ImageView) this.findViewById(R.id.ivFoto8);

        // Photos are read from the database only when the line has none cached. The result is
        // stored back on the line for later checks.
        List<Foto> fotos = linea.getFotos();
        if (fotos == null || fotos.isEmpty()) {
            fotos = DataContext.getFotos().getByIdLineaOT(linea.getId());
            linea.setFotos(fotos);
        }

        Bitmap bitmap;
        boolean finded1 = false, finded2 = false, finded3 = false, finded4 = false;
        boolean finded5 = false, finded6 = false, finded7 = false, finded8 = false;
        // Each type maps to one image view by its prefix. If several photos share a type, the last
        // one in the list stays on screen.
        for (final Foto foto: fotos) {
            if (StringUtils.isEquals("EGE",foto.getTipo())) {
                if (viewFoto1 != null) {
                    // Decoding uses the view's current size. Before layout that size can be 0, and
                    // a null bitmap leaves the view unchanged.
                    bitmap = Storage.decodeFile(new File(foto.getNombre()), viewFoto1.getWidth(), viewFoto1.getHeight());
                    if (bitmap != null) {
                        viewFoto1.setImageBitmap(bitmap);
                    }
                }
                finded1 = true;
            } else if (StringUtils.isEquals("EGI",foto.getTipo())) {
                if (viewFoto2 != null) {
                    bitmap = Storage.decodeFile(new File(foto.getNombre()), viewFoto2.getWidth(), viewFoto2.getHeight());
                    if (bitmap != null) {
                        viewFoto2.setImageBitmap(bitmap);
                    }
                }
                finded2 = true;
            } else if (StringUtils.isEquals("EEM",foto.getTipo())) {
                if (viewFoto3 != null) {
                    bitmap = Storage.decodeFile(new File(foto.getNombre()), viewFoto3.getWidth(), viewFoto3.getHeight());
                    if (bitmap != null) {
                        viewFoto3.setImageBitmap(bitmap);
                    }
                }
                finded3 = true;
            } else if (StringUtils.isEquals("EEC",foto.getTipo())) {
                if (viewFoto4 != null) {
                    bitmap = Storage.decodeFile(new File(foto.getNombre()), viewFoto4.getWidth(), viewFoto4.getHeight());
                    if (bitmap != null) {
                        viewFoto4.setImageBitmap(bitmap);
                    }
                }
                finded4 = true;
            } else if (StringUtils.isEquals("EMP",foto.getTipo())) {
                if (viewFoto5 != null) {
                    bitmap = Storage.decodeFile(new File(foto.getNombre()), viewFoto5.getWidth(), viewFoto5.getHeight());
                    if (bitmap != null) {
                        viewFoto5.setImageBitmap(bitmap);
                    }
                }
                finded5 = true;
            } else if (StringUtils.isEquals("EMR",foto.getTipo())) {
                if (viewFoto6 != null) {
                    bitmap = Storage.decodeFile(new File(foto.getNombre()), viewFoto6.getWidth(), viewFoto6.getHeight());
                    if (bitmap != null) {
                        viewFoto6.setImageBitmap(bitmap);
                    }
                }
                finded6 = true;
            } else if (StringUtils.isEquals("EFI",foto.getTipo())) {
                if (viewFoto7 != null) {
                    bitmap = Storage.decodeFile(new File(foto.getNombre()), viewFoto7.getWidth(), viewFoto7.getHeight());
                    if (bitmap != null) {
                        viewFoto7.setImageBitmap(bitmap);
                    }
                }
                finded7 = true;
            } else if (StringUtils.isEquals("EFE",foto.getTipo())) {
                if (viewFoto8 != null) {
                    bitmap = Storage.decodeFile(new File(foto.getNombre()), viewFoto8.getWidth(), viewFoto8.getHeight());
                    if (bitmap != null) {
                        viewFoto8.setImageBitmap(bitmap);
                    }
                }
                finded8 = true;
            }
        }
        // Views with no photo of their type get the camera icon, so a slot left from an earlier
        // load is reset.
        if (!finded1 && viewFoto1 != null) {
            viewFoto1.setImageResource(R.drawable.ic_menu_camera);
        }
        if (!finded2 && viewFoto2 != null) {
            viewFoto2.setImageResource(R.drawable.ic_menu_camera);
        }
        if (!finded3 && viewFoto3 != null) {
            viewFoto3.setImageResource(R.drawable.ic_menu_camera);
        }
        if (!finded4 && viewFoto4 != null) {
            viewFoto4.setImageResource(R.drawable.ic_menu_camera);
        }
        if (!finded5 && viewFoto5 != null) {
            viewFoto5.setImageResource(R.drawable.ic_menu_camera);
        }
        if (!finded6 && viewFoto6 != null) {
            viewFoto6.setImageResource(R.drawable.ic_menu_camera);
        }
        if (!finded7 && viewFoto7 != null) {
            viewFoto7.setImageResource(R.drawable.ic_menu_camera);
        }
        if (!finded8 && viewFoto8 != null) {
            viewFoto8.setImageResource(R.drawable.ic_menu_camera);
        }
    }

    /**
     * True only when all eight photo types are present at least once. Types outside the eight are
     * ignored.
     */
    private boolean hasFotosObligatoriasDaber() {
        List<Foto> fotos = linea.getFotos();
        // Only a null list triggers the lookup here. An empty list is kept and gives false.
        if (fotos == null) {
            fotos = DataContext.getFotos().getByIdLineaAviso(linea.getId());
            linea.setFotos(fotos);
        }

        boolean hasEGE = false, hasEGI = false, hasEEM = false, hasEEC = false;
        boolean hasEMP = false, hasEMR = false, hasEFI = false, hasEFE = false;
        for (final Foto f : fotos) {
            if (StringUtils.isEquals("EGE",f.getTipo())) {
                hasEGE = true;
            } else if (StringUtils.isEquals("EGI",f.getTipo())) {
                hasEGI = true;
            } else if (StringUtils.isEquals("EEM",f.getTipo())) {
                hasEEM = true;
            } else if (StringUtils.isEquals("EEC",f.getTipo())) {
                hasEEC = true;
            } else if (StringUtils.isEquals("EMP",f.getTipo())) {
                hasEMP = true;
            } else if (StringUtils.isEquals("EMR",f.getTipo())) {
                hasEMR = true;
            } else if (StringUtils.isEquals("EFI",f.getTipo())) {
                hasEFI = true;
            } else if (StringUtils.isEquals("EFE",f.getTipo())) {
                hasEFE = true;
            }
        }
        return hasEGE && hasEGI && hasEEM && hasEEC && hasEMP && hasEMR && hasEFI && hasEFE;
    }

    /**
     * Each capture overwrites photoFileUri, so only the most recent tap's file is known when the
     * result arrives. Request code 110 keeps these captures apart from the 102 used by
     * showCameraFoto.
     */
    private void showCameraFotoDaber(int id, final String pre) {
        ImageView cameraFoto = (ImageView)FichaOrdenTrabajoActivity.this.findViewById(id);
        if (cameraFoto == null)
            return;

        cameraFoto.setOnClickListener(v -> {
            // A null URI means no file could be prepared, and the camera is not launched.
            photoFileUri = Storage.getImageFileUri(pre);
            if (photoFileUri != null) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                // Definir donde queremos guardar la imagen capturada
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
                // Ejecutar la acción de capturar foto
                startActivityForResult(intent, 110);
            }
        });
    }
    /**
     * Same flow as the other capture method, but the result comes back under request code 102.
     */
    private void showCameraFoto(int id, final String pre) {
        ImageView cameraFoto = (ImageView)FichaOrdenTrabajoActivity.this.findViewById(id);
        if (cameraFoto == null)
            return;

        cameraFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoFileUri = Storage.getImageFileUri(pre);
                if (photoFileUri != null) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                    // Definir donde queremos guardar la imagen capturada
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
                    // Ejecutar la acción de capturar foto
                    startActivityForResult(intent, 102);
                }
            }
        });
    }

    private void changeAparato(final String codigoAparato, final String codBarras, String message) {
        // An unknown code ends the method silently, with no dialog and no change.
        final Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
        if (aparato == null) {
            return;
        }
        String preguntar = getString(R.string.msg_cambiar_aparato);
        // An empty or null message falls back to the standard change-device question.
        if (StringUtils.isEmpty(message))
            message = preguntar;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    //Cambio el aparato de la orden
                    FichaOrdenTrabajoActivity.this.aparato = aparato;
                    // Only the first replaced device code is kept as the previous one. Changing
                    // the device again does not overwrite it.
                    if (orden.getCodigoAparatoAnterior() == null) {
                        orden.setCodigoAparatoAnterior(orden.getCodigoAparato());
                    }
                    orden.setCodigoAparato(FichaOrdenTrabajoActivity.this.aparato.getCodigoAparato());
                    orden.setNombreAparato(FichaOrdenTrabajoActivity.this.aparato.getNombreAparato());
                    orden.setDomicilioAparato(FichaOrdenTrabajoActivity.this.aparato.getDomicilioAparato());
                    orden.setCodigoPostalAparato(FichaOrdenTrabajoActivity.this.aparato.getCodigoPostalAparato());
                    orden.setPoblacionAparato(FichaOrdenTrabajoActivity.this.aparato.getPoblacionAparato());
                    orden.setReferenciaAparato(FichaOrdenTrabajoActivity.this.aparato.getReferenciaAparato());

                    // borrar marcajes si van con otro QR
                    linea.setMarcaje(null);
                    linea.setTipoMarcaje(null);
                    linea.setMarcaje2(null);
                    linea.setTipoMarcaje2(null);
                    if (!StringUtils.isEmpty(codBarras)) {
                        BarcodeInfo codInfo = new BarcodeInfo(codBarras);
                        if (codInfo.isValid()) {
                            linea.setMarcaje(new Date());
                            linea.setTipoMarcaje(codInfo.getSufix());
                        }
                    }

                    // Reloads the screen so it shows the new device data and the reset marks.
                    loadModel();
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }


    private void updateModelBertan() {
        CheckBox cbLocation = (CheckBox) findViewById(R.id.cb_modificar_geo);
        if (cbLocation != null) {
            // Coordinates are saved only while the checkbox is ticked. Empty fields are stored as
            // 0.0, and the device is marked for sending on the next sync.
            if (cbLocation.isChecked() && aparato != null) {
                aparato.setLatitud(ViewUtils.getDoubleView(this,R.id.lat, 0.0));
                aparato.setLongitud(ViewUtils.getDoubleView(this,R.id.lon, 0.0));
                aparato.setPendienteTraspaso(true);
                DataContext.getAparatos().update(aparato);
            }
        }
    }

    private void loadModelImca() {
        // Hides the floor fields and shows the ID frame.
        ViewUtils.setVisibility(this, R.id.piso_label, View.GONE);
        ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
        ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
    }


    private void loadModelBertan() {
        ViewUtils.setVisibility(this, R.id.cb_modificar_geo, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.frame_geo, View.VISIBLE);

        final ImageButton btnLocalizacion = (ImageButton) findViewById(R.id.btnLocalizacion);
        CheckBox cbLocation = (CheckBox) findViewById(R.id.cb_modificar_geo);
        if (cbLocation != null ) {
            // The locate button and the lat/lon fields follow the checkbox state.
            cbLocation.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (btnLocalizacion != null) {
                    btnLocalizacion.setEnabled(isChecked);
                }
                // Poner editables los campos de lat y lon
                ViewUtils.setEnabled(FichaOrdenTrabajoActivity.this,R.id.lat, isChecked);
                ViewUtils.setEnabled(FichaOrdenTrabajoActivity.this,R.id.lon, isChecked);
            });
            if (btnLocalizacion != null) {
                // Poner el boton localizar con el estado adecuado
                btnLocalizacion.setEnabled(cbLocation.isChecked());
            }
        }

        if (aparato != null) {
            ViewUtils.fillDouble(this,R.id.lat, aparato.getLatitud(), true);
            ViewUtils.fillDouble(this,R.id.lon, aparato.getLongitud(), true);
        }

        // Asignamos el evento al botón localizar
        if (btnLocalizacion != null) {
            btnLocalizacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
                    builder.setMessage("Quieres obtener la posición actual?\n")
                            .setCancelable(true)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setNegativeButton(R.string.cancel,
                                    (dialog, id) -> {
                                    })
                            .setPositiveButton(getString(R.string.accept), (dialog, id) -> {
                                double latitude = 0;
                                double longitude = 0;

                                final UserTracker userTracker = new UserTracker(FichaOrdenTrabajoActivity.this);
                                // check if GPS enabled
                                if (userTracker.canGetLocation()) {
                                    latitude = userTracker.getLatitude();
                                    longitude = userTracker.getLongitude();
                                }

                                // A coordinate of exactly 0 is treated as no fix, so nothing is
                                // filled or saved.
                                if (orden.getCodigoAparato() != null && latitude != 0 && longitude != 0) {
                                    // The device is reloaded from its stored code, so this update
                                    // does not touch the device field held by the activity.
                                    final Aparato aparato = DataContext.getAparatos().getByCodigoAparato(orden.getCodigoAparato());
                                    if (aparato != null) {
                                        ViewUtils.fillDouble(FichaOrdenTrabajoActivity.this,R.id.lat, latitude, true);
                                        ViewUtils.fillDouble(FichaOrdenTrabajoActivity.this,R.id.lon, longitude, true);
                                        aparato.setLatitud(latitude);
                                        aparato.setLongitud(longitude);
                                        //Este aparato debe ser actualizado en servidor la proxima vez que sincronice
                                        aparato.setPendienteTraspaso(true);
                                        DataContext.getAparatos().update(aparato);
                                    }
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
    }

    private String parseDateToHour(Date date) {
        if (date != null) {
            // 24-hour format. A null date gives an empty string rather than an exception.
            return new SimpleDateFormat("HH:mm").format(date);
        }
        return "";
    }

    private void calculateNumHoras(Date dateInicio, Date dateFin, int tipoHora ) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(dateInicio);
        // Seconds and milliseconds are cleared on both ends, so the difference counts whole clock
        // minutes. For example, 10:00:59 to 10:01:00 counts as one minute, not one second.
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(dateFin);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MILLISECOND, 0);

        long milliseconds1 = c1.getTimeInMillis();
        long milliseconds2 = c2.getTimeInMillis();
        long diff = milliseconds2 - milliseconds1;
        double diffMinutes = diff / (60 * 1000.0);

        // Horas enteras más los minutos restantes como parte decimal (h.mm)
        double diffHoras =  Math.floor((diffMinutes / 60)) + (diffMinutes % 60)/100;
        // Only tipoHora 0, 1 and 2 store and show the result. Any other value computes the hours
        // and drops them.
        switch (tipoHora) {
            case 0:
                linea.setHorasFuncionamiento(diffHoras);
                ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.horasCC, String.format("%.2f",linea.getHorasFuncionamiento()));
                break;

            case 1:
                linea.setHorasFacturableDesplazamiento(diffHoras);
                ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.txt_num_horas_desplazamiento_CC, String.format("%.2f",linea.getHorasFacturableDesplazamiento()));
                break;

            case 2:
                linea.setHorasFacturableDesplazamiento2(diffHoras);
                ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.txt_num_horas_desplazamiento_CC_2, String.format("%.2f",linea.getHorasFacturableDesplazamiento2()));
                break;
        }

    }

    /**
     * All payment fields are cleared together and the screen is reloaded to show it.
     */
    private void resetPagos() {
        orden.setFormaCobro(null);
        orden.setPagoFijo(false);
        orden.setImportePagoFijo(0.0);
        loadModel();
    }

    private void showAlertFinalizado() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
        builder.setTitle(R.string.atencion_alert)
                .setMessage(R.string.finalizar_ot_alert_message_1)
                .setCancelable(false)
                .setPositiveButton(R.string.si, (dialog, id) -> {
                    showConfirmAlertFinalizado();
                    dialog.cancel();
                })
                .setNegativeButton(R.string.no, (dialog, id) -> {
                    // Si ha tomado fotos pero no está finalizado, avisar para que las traspase
                    if (orden != null && orden.isFotoReparacion()) {
                        FichaOrdenTrabajoActivity.this.showConfirmAlertNoFinalizado();
                    }
                    dialog.cancel();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showConfirmAlertFinalizado() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
        builder.setTitle(R.string.atencion_alert)
                .setMessage(R.string.finalizar_ot_alert_message_2)
                .setCancelable(false)
                .setPositiveButton(R.string.si, (dialog, id) -> {
                    // Without a line, confirming does nothing except close the dialog.
                    if (linea != null) {
                        linea.setFinalizado(true);
                        ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, true);
                        loadModel();
                    }
                    dialog.cancel();
                })
                .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void fetchNumOtReserves() {
        // The count is fetched off the UI thread. The dialog is shown from onPostExecute because
        // that runs on the UI thread.
        AsyncTask<Void, Void, Long> task = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {
                SyncData syncData = new SyncData(FichaOrdenTrabajoActivity.this);

                return syncData.fetchNumGESDO(orden.getCodigoAparato());
            }

            @Override
            protected void onPostExecute(Long value) {
                // The notice appears only for a positive count.
                if (value > 0) {
                    FichaOrdenTrabajoActivity.this.notificarGesdo();
                }
            }
        };
        task.execute();
    }

    private void notificarGesdo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
        builder.setMessage(R.string.msg_gesdoc_existente)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showConfirmAlertNoFinalizado() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
        builder.setTitle(R.string.atencion_alert)
                .setMessage(R.string.finalizar_ot_alert_message_3)
                .setCancelable(false)
                .setPositiveButton(R.string.correcto, (dialog, id) -> {
                    // Continuar
                    dialog.cancel();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Hyphens are removed, the text is trimmed and made upper case, so "sd-b " becomes "SDB". Null
     * becomes "" and matches no type.
     */
    private String norm(String s) {
        if (s == null) return "";
        return s.replace("-", "").trim().toUpperCase();
    }

    private boolean esMontaje(String tipoAviso) {
        String t = norm(tipoAviso);
        return t.equals("FURE") || t.equals("EBULI") || t.equals("NEB");
    }

    private boolean esReparacion(String tipoAviso) {
        String t = norm(tipoAviso);
        return t.equals("MOD") || t.equals("SC") || t.equals("ORVA") || t.equals("SDB");
    }

    // 0 = NO exigir QR, 1 = al menos 1 QR
    private int qrRequeridos(String tipoAviso) {
        if (esMontaje(tipoAviso)) return 0;        // FURE / EBULI / NEB
        if (esReparacion(tipoAviso)) return 1;     // MOD / SC / ORVA / SDB

        // Resto de tipos: no se exige QR
        return 0;
    }

    // true si hay que pedir CÓDIGO DE SEGURIDAD por QR
    private boolean requireCodigoSeguridad(String tipoAviso) {
        // The code is asked for only when the company check passes, the type needs a QR, and fewer
        // QR clock-ins have been made than required.
        return Company.isSerkiERP() && qrRequeridos(tipoAviso) > 0 && getNumFichajesQR() < qrRequeridos(tipoAviso);
    }

    private void loadHistoricoPartes(){
        final WebView webView = (WebView) findViewById(R.id.webView_hispar);
        if (webView == null)
            return;

        // "0" is sent when there is no device or it has no code, so the page is still requested.
        final String codigoAparato = (aparato != null && aparato.getCodigoAparato() != null) ? aparato.getCodigoAparato() : "0";
        final String baseUrlWeb = DorderelApplication.getServiceUrl() + "/Mobile/HistoricoPartesSarek";
        final String url = baseUrlWeb + "?codigoAparato=" + codigoAparato;
        final Map headers = new HashMap<>();
        final String accessToken = DorderelApplication.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            headers.put("Authorization", "Bearer" + accessToken);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow links to other origins on its own, and
                // those loads carry no Authorization header. Only same-origin links are reloaded
                // here with the headers.
                if (!isSameOrigin(Uri.parse(url), Uri.parse(baseUrlWeb))) {
                    return false;
                }
                // loadUrl with headers applies them only to this request. That is why every
                // same-origin navigation passes through this override again.
                view.loadUrl(url, headers); //headers inserted here
                return true;
            }
        });
        // Las descargas se abren con el visor del sistema
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Si hay conexión a Internet, hacemos llamada al servicio
        if (DorderelApplication.isOnline()) {
            webView.loadUrl(url, headers);
        } else {
            Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible consultar Articulos Predeterminados!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Host and scheme are compared ignoring case, and the ports must match exactly. Uri.getPort()
     * gives -1 when no port is written, so an explicit default port such as :443 does not match a
     * base URL that omits it.
     */
    private static boolean isSameOrigin(Uri target, Uri base) {
        return target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getPort() == base.getPort();
    }

    private void loadModelDurango() {}

}
