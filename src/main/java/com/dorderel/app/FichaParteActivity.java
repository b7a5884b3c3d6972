package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Administrador;
import com.dorderel.models.Anomalia;
import com.dorderel.models.Aparato;
import com.dorderel.models.Foto;
import com.dorderel.models.Parte;
import com.dorderel.models.User;
import com.dorderel.sharedViews.TabRecordatoriosOnline;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.Storage;
import com.dorderel.utils.UIAdminHelper;
import com.dorderel.utils.UIClientHelper;
import com.dorderel.utils.ViewUtils;

/**
 * The pager layout and the title arrays below are parallel. For each company, the views array and
 * its titles array must have the same length and order, because index i of one labels index i of
 * the other.
 */
@SuppressWarnings("deprecation")
public class FichaParteActivity extends Activity implements
        OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

    public static final String PARAM_ID_PARTE = "ID_PARTE";
    public static final String PARAM_ID_ANOMALIA = "PARAM_ID_ANOMALIA";
    public static final String PARAM_ID_CARD = "ID_CARD";
    public static final String PARAM_BARCODE = "BARCODE";
    public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
    public static final String PARAM_ID_RECORDATORIO = "ID_RECORDATORIO";
    public static final String PARAM_NUMPARTE_PDA = "PARAM_NUMPARTE_PDA";
    public static final String PARAM_TIPO_PARTE = "TIPO_PARTE";
    public static final String RESULT_ID = "RESULT_ID";
    private static final String PARAM_IS_NEW_PARTE = "ISNEWPARTE";
    private static final String TAG = "FichaParteActivity";

    private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
    private static final int RECORDATORIO_MARK_AS_NOT_SENDED = 2;
    private static final int RECORDATORIO_EDIT = 3;
    private static final int ARTICULOS_ACTIVITY = 4;
    private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;
    private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;
    private static final int TIME_DIALOG_INICIO_ID = 998;
    private static final int TIME_DIALOG_FIN_ID = 999;
    private static final int TIME_DIALOG_DESPLAZAMIENTO_ID = 997;
    private static final int RECORDATORIOS_ACTIVITY = 6;
    private static final int TRABAJOS_OPERARIO_ACTIVITY = 7;
    private static final int OBSERVACIONES_FOTO_ACTIVITY = 8;
    private static final int DESCRIPCIONES_ACTIVITY = 9;
    private static final int CONTACTOS_ACTIVITY = 10;
    private static final int RECORDATORIOS_ACTIVITY_EDIT = 13;
    private static final int CONCEPTOS1_ACTIVITY = 14;
    private static final int CONCEPTOS2_ACTIVITY = 15;
    private static final int CONCEPTOS3_ACTIVITY = 16;
    private static final int CONCEPTOS4_ACTIVITY = 17;

    private static final int GASTOS_ACTIVITY = 18;
    private static final int TIME_DIALOG_DESPLAZAMIENTO_ID2 = 993;
    private static final int TIME_DIALOG_INICIO_ID2 = 994;
    private static final int TIME_DIALOG_FIN_ID2 = 995;
    private static final int TIPOS_ACTIVITY = 996;
    private static final int CAPTURE_IMAGE_ACTIVITY = 100;
    private static final int CAPTURE_IMAGE_ACTIVITY2 = 107;
    private static final int TIME_DIALOG_FECHA_INICIO = 900;
    private static final int TIME_DIALOG_FECHA_FIN = 901;
    private static final int VER_FOTOS = 20;
    private static final int COTIZACIONES_LIST = 21;
    private static final int SELECT_IMAGE_ACTIVITY = 99;
    private static final int SELECT_IMAGE_ACTIVITY2 = 106;
    private static final int TIPO_INCIDENCIA_ACTIVITY = 22;
    private static final int RESOLUCIONAVISO_ACTIVITY = 23;
    private static final int CONCEPTOS_ACTIVITY = 11;
    private static final int ARTICULOS_EPSILON_ACTIVITY = 12;
    private static final int CB_END_REQUEST_CODE = 49375;
    /**
     * This is a multiplier, not a rate: a net amount of 100.00 becomes 121.00 with tax included.
     */
    public static final double IVA_21_PERCENT = 1.21;

    // Páginas y títulos del visor según la empresa
    private static final int[] CONTENT_VIEWS = {R.layout.partes_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.partes_edit_page3, R.layout.avisos_edit_page4, R.layout.materiales,
            R.layout.partes_edit_firmas, R.layout.fotos_list};
    /**
     * Same eight entries, in the same order, as CONTENT_VIEWS. Reordering one array without the
     * other mislabels the pages.
     */
    private static final int[] CONTENT_TITLES = {R.string.parte, R.string.recordatorio, R.string.contactos,
            R.string.accion, R.string.resolucion, R.string.materiales, R.string.firmas, R.string.fotos};
    private static final int[] CONTENT_VIEWS_RETEC = {R.layout.partes_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.fotos_list, R.layout.materiales, R.layout.avisos_edit_page4,
            R.layout.partes_edit_firmas};
    private static final int[] CONTENT_TITLES_RETEC = {R.string.parte, R.string.recordatorio, R.string.contactos,
            R.string.fotos, R.string.materiales, R.string.resolucion, R.string.firmas};
    /**
     * This array has no views array of its own. It has eight titles, so it can only pair with an
     * eight-page views array such as CONTENT_VIEWS, where the fourth page is the one titled
     * "observaciones" here.
     */
    private static final int[] CONTENT_TITLES_TECVALIFT = {R.string.parte, R.string.recordatorio, R.string.contactos,
            R.string.observaciones, R.string.resolucion, R.string.materiales, R.string.firmas, R.string.fotos};
    private static final int[] CONTENT_VIEWS_APM = {R.layout.partes_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.partes_edit_page3, R.layout.avisos_edit_page4, R.layout.materiales,
            R.layout.fotos_list, R.layout.partes_edit_firmas};
    private static final int[] CONTENT_TITLES_APM = {R.string.parte, R.string.recordatorio, R.string.contactos,
            R.string.accion, R.string.resolucion, R.string.materiales, R.string.fotos, R.string.firmas};
    private static final int[] CONTENT_VIEWS_RAMASE_GAVA = {R.layout.partes_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.partes_edit_page3, R.layout.avisos_edit_page4,
            R.layout.observaciones_internas, R.layout.avisos_edit_page_calidad, R.layout.materiales,
            R.layout.partes_edit_firmas, R.layout.fotos_list};
    private static final int[] CONTENT_TITLES_RAMASE_GAVA = {R.string.parte, R.string.recordatorio, R.string.contactos,
            R.string.accion, R.string.resolucion, R.string.observaciones_interes, R.string.horas_calidad,
            R.string.materiales, R.string.firmas, R.string.fotos};
    /**
     * This array differs from CONTENT_TITLES only in its first title. It relies on the same
     * eight-page layout order.
     */
    private static final int[] CONTENT_TITLES_SOREN = {R.string.parte_soren, R.string.recordatorio, R.string.contactos,
            R.string.accion, R.string.resolucion, R.string.materiales, R.string.firmas, R.string.fotos};
    private static final int[] CONTENT_VIEWS_JOHIMA = {R.layout.partes_edit_page1, R.layout.recordatorios,
            R.layout.partes_edit_page3, R.layout.avisos_edit_page4, R.layout.partes_edit_firmas, R.layout.materiales,
            R.layout.contactos_edit_full, R.layout.fotos_list};
    private static final int[] CONTENT_TITLES_JOHIMA = {R.string.parte, R.string.recordatorio, R.string.accion,
            R.string.resolucion, R.string.firmas, R.string.materiales, R.string.contactos, R.string.fotos};
    private static final int[] CONTENT_VIEWS_GyH = {R.layout.partes_edit_page1, R.layout.avisos_edit_page4,
            R.layout.materiales, R.layout.partes_edit_firmas, R.layout.fotos_list};
    private static final int[] CONTENT_TITLES_GyH = {R.string.parte, R.string.resolucion, R.string.materiales,
            R.string.firmas, R.string.fotos};
    private static final int[] CONTENT_VIEWS_ELALUZA = {R.layout.partes_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.partes_edit_page3, R.layout.avisos_edit_page4, R.layout.materiales,
            R.layout.observaciones_edit, R.layout.partes_edit_firmas, R.layout.fotos_list};
    private static final int[] CONTENT_TITLES_ELALUZA = {R.string.parte, R.string.recordatorio, R.string.contactos,
            R.string.accion, R.string.resolucion, R.string.materiales, R.string.observaciones_interes, R.string.firmas,
            R.string.fotos};
    /**
     * Here the reminders page comes first and the main parte page second. Code that addresses
     * pages by index has to account for this swap.
     */
    private static final int[] CONTENT_VIEWS_LEVAGALIA = {R.layout.recordatorios, R.layout.partes_edit_page1,
            R.layout.contactos_edit_full, R.layout.partes_edit_page3, R.layout.avisos_edit_page4, R.layout.materiales,
            R.layout.partes_edit_firmas, R.layout.fotos_list};
    private static final int[] CONTENT_TITLES_LEVAGALIA = {R.string.recordatorio, R.string.parte, R.string.contactos,
            R.string.accion, R.string.resolucion, R.string.materiales, R.string.firmas, R.string.fotos};
    private static final int[] CONTENT_VIEWS_EVEREST = {R.layout.partes_edit_page1, R.layout.partes_edit_fichaje,
            R.layout.checklist, R.layout.avisos_edit_page4, R.layout.fotos_list, R.layout.partes_edit_firmas};
    private static final int[] CONTENT_TITLES_EVEREST = {R.string.instalacion, R.string.fichaje, R.string.checklist,
            R.string.observaciones, R.string.fotos, R.string.firmas};
    private static final int[] CONTENT_VIEWS_RPAAUTOMATISMOS = {R.layout.partes_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.fotos_list, R.layout.materiales, R.layout.avisos_edit_page4,
            R.layout.presupuesto, R.layout.partes_edit_firmas};
    private static final int[] CONTENT_TITLES_RPAAUTOMATISMOS = {R.string.parte, R.string.recordatorio,
            R.string.contactos, R.string.fotos, R.string.materiales, R.string.resolucion, R.string.presupuesto,
            R.string.firmas};
    /**
     * Here the signatures page is first, which shifts every other page one position to the right
     * compared with CONTENT_VIEWS.
     */
    private static final int[] CONTENT_VIEWS_JADELCAMPO = {R.layout.partes_edit_firmas, R.layout.partes_edit_page1,
            R.layout.recordatorios, R.layout.contactos_edit_full, R.layout.partes_edit_page3,
            R.layout.avisos_edit_page4, R.layout.materiales, R.layout.fotos_list};
    private static final int[] CONTENT_TITLES_JADELCAMPO = {R.string.firmas, R.string.parte, R.string.recordatorio,
            R.string.contactos, R.string.accion, R.string.resolucion, R.string.materiales, R.string.fotos};


    private User usuario;
    private Parte parte;
    private Anomalia anomalia;
    private UIAdminHelper adminHelper;
    private UIClientHelper clientHelper;
    private Aparato aparato;
    private TabRecordatoriosOnline tabRecordatoriosOnline;

    private boolean isNewParte;
    private int idRecordatorio;
    private EditText filterText;
    private int page;

    private Uri photoFileUri;

    private String observacionesFoto = null;
    private Administrador admin;

    private ViewPager pager;
    private ViewsAdapter viewsAdapter;
    private boolean isJohima;
    private boolean isAlapont;
    private boolean isInyman;
    private boolean isDepablos;
    private boolean isMecano;
    private boolean isSoren;
    private boolean isRamaseGava;
    /**
     * This stays at -1 until an anomaly id is assigned.
     */
    private int idAnomalia = -1;
    private String tipoParte = "";    // Tipo de parte
    /**
     * This is a one-element array, so lambdas and anonymous listeners can update the current page
     * even though the reference is final.
     */
    final int[] currentPage = {0};
    /**
     * This is evaluated once when the activity is constructed, so Company must already be
     * configured by then.
     */
    private final boolean allowModificarFechasFirmas = Company.isCORCAN() ||
            Company.isABA() || Company.isDurango() || Company.isMeleva() || Company.isReco() ||
            Company.isInel() || Company.isExcelsior() || Company.isPuertasJurado();
    /**
     * This is set to true whenever the finalizado checkbox is toggled by the user or by its
     * mirror. It is never reset in this listener.
     */
    private boolean finalizadoman = false;

    private boolean requerirLecturaInmape = false;
    private boolean imprimirFoto = false;
    private boolean trabajoIniciado = false;
    private boolean isPolo;
    private boolean verDatosTecnicos;
    private boolean isVertitec;
    private boolean isIntegral;
    private boolean isPuertas;

    private View.OnClickListener navigatorClicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Without an installation there is no address or coordinates, so the click does
            // nothing.
            if (aparato == null) {
                return;
            }
            String query = String.format("%s,%s",
                    aparato.getDomicilioAparato(), aparato.getPoblacionAparato());
            double lat = aparato.getLatitud();
            double lon = aparato.getLongitud();
            // A latitude or longitude of exactly 0 is treated as "no coordinates", and the address
            // query is kept. A real point on the equator or the prime meridian would also fall
            // back to the address.
            if (lat != 0 && lon != 0) {
                query = lat + "," + lon;
            }

            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + query);

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

            // This restricts the intent to the Google Maps app. If that package is not installed,
            // startActivity has no handler for the intent.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }
    };

    private final View.OnClickListener callClicklistener = view -> {
        if (view.getId() == R.id.btnCallPresidente) {
            ViewUtils.callContact(FichaParteActivity.this,
                    R.id.telefono_presidente);
        } else if (view.getId() == R.id.btnCallSecretario) {
            ViewUtils.callContact(FichaParteActivity.this,
                    R.id.telefono_secretario);
        } else if (view.getId() == R.id.btnCallPortero) {
            ViewUtils.callContact(FichaParteActivity.this,
                    R.id.telefono_portero);
        } else if (view.getId() == R.id.btnCallContacto) {
            ViewUtils.callContact(FichaParteActivity.this,
                    R.id.telefono_contacto);
        } else if (view.getId() == R.id.btnCallCom) {
            // The commercial contact is dialed through its own method instead of reading a phone
            // field from the layout.
            callComercialAsvall();
        } else if (view.getId() == R.id.btnCallCabina) {
            ViewUtils.callContact(FichaParteActivity.this,
                    R.id.telefono_cabina);
        }
    };

    /**
     * Listener para cambiar el estado de firma del cliente cuando cambia la incidencia asociada.
     * Si el parte no tenía incidencia de firma y se selecciona una (posición superior a 0), se quita la
     * fecha de firma del cliente y se borra su firma.
     */
    private class IncidenciaItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The signature is discarded only on the transition from "no signature incidence" (0)
            // to a selected incidence (position > 0). This only happens if the customer had
            // already signed. Selecting position 0 never restores the signature.
            if (parte.getIncidenciaFirma() == 0 && position > 0 &&
                    parte.getFechaFirmaCliente() != null) {
                parte.setFechaFirmaCliente(null);
                // The signature path is built from the operator code and the parte id. For
                // example, operator 12 and parte 345 give "<root>/partes/P12_345".
                String path = Company.getRootPath() + "/partes/"
                        + "P" + parte.getCodigoOperario() + "_" + parte.getId();
                Storage.deleteFirma(path);
                // The image view is refilled from the same path so it stops showing the deleted
                // signature.
                ViewUtils.fillImage(FichaParteActivity.this, R.id.sign_customer, path);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private final IncidenciaItemSelectedListener incidenciaFirmaListener = new IncidenciaItemSelectedListener();
    CompoundButton.OnCheckedChangeListener finalizadoListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag holds a second checkbox that mirrors this one. Its listener is detached
            // while it is updated so that setChecked does not fire this listener again and loop
            // between the two boxes.
            CheckBox myCheckBox = (CheckBox) buttonView.getTag();
            if (myCheckBox != null) {
                myCheckBox.setOnCheckedChangeListener(null);
                myCheckBox.setChecked(isChecked);
                myCheckBox.setOnCheckedChangeListener(this);
            }
            finalizadoman = true;
        }

    };


    TextWatcher watcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Every text change recomputes the billing model, so this watcher fires on each
            // keystroke in any field it is attached to.
            updateModelFacturacion();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
    };

    private final View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Only views tagged with a Foto open the menu. Returning false lets the long click
            // pass on to other handlers.
            if (v.getTag() == null) {
                return false;
            }
            final Foto foto = (Foto) v.getTag();

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    FichaParteActivity.this);
            // The menu items depend on whether the parte is finished (fechaFin set). While it is
            // open, the items are 0 edit notes, 1 view, 2 delete. Once it is finished, they are 0
            // view, 1 mark as not sent, 2 edit notes. The branch order below relies on this
            // mapping.
            builder.setTitle(R.string.opciones_foto)
                    .setItems(parte.getFechaFin() == null ? R.array.opciones_foto_array : R.array.opciones_foto_2_array, (dialog, which) -> {
                        // This check must match the array choice above. Both read fechaFin, so the
                        // selected index is interpreted against the array that was actually shown.
                        final boolean editable = parte.getFechaFin() == null;
                        if (which == 0 && editable) {
                            // Editar observaciones
                            Intent intent = new Intent(
                                    FichaParteActivity.this,
                                    FichaObservacionesActivity.class);
                            intent.putExtra("PARAM_TITLE",
                                    getString(R.string.obs_foto));
                            intent.putExtra("PARAM_ID", foto.getId());
                            intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                            startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
                        } else if ((which == 1 && editable) || (which == 0)) {
                            ViewUtils.openImageWithDefaultViewer(FichaParteActivity.this, foto.getNombre());
                        } else if (which == 2 && editable) {
                            // Eliminar foto del parte
                            parte.getFotos().remove(foto);
                            // Only photos that are already stored (id > 0) are removed from the
                            // database. New, unsaved photos are only dropped from the parte's
                            // list.
                            if (foto.getId() > 0) {
                                DataContext.getFotos()
                                        .delete(foto);
                            }
                            // The photo list is reloaded so the removed photo disappears from the
                            // page.
                            loadFotos();
                        } else if (which == 1) {
                            // This flags the stored photo so it is sent again. For a photo with no
                            // stored id, this marks nothing useful.
                            DataContext.getFotos().markAsNotSended("id", foto.getId());
                        } else if (which == 2) {
                            // Editar observaciones
                            Intent intent = new Intent(
                                    FichaParteActivity.this,
                                    FichaObservacionesActivity.class);
                            intent.putExtra("PARAM_TITLE",
                                    getString(R.string.obs_foto));
                            intent.putExtra("PARAM_ID", foto.getId());
                            intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                            // On a finished parte, notes can still be edited through this index
                            // even though delete is not offered.
                            startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
                        }
                    })
                    .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }
    };


}
