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
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TimePicker;
import java.util.Date;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.pageHandlers.GesDocAparatoPageHandler;
import com.dorderel.config.DorderelConfig;
import com.dorderel.models.Card;
import com.dorderel.models.Recordatorio;
import com.dorderel.service.SyncData;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.ShowHistoricoPartesAction;
import com.dorderel.utils.ShowOTsPendientesAction;
import com.dorderel.utils.ShowPedidosAction;
import com.dorderel.utils.StringUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;
import java.util.Calendar;
import android.text.InputType;
import com.dorderel.config.FirmasConfig;
import com.dorderel.models.Articulo;
import com.dorderel.models.Material;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import com.dorderel.appExtintores.LineasPuertaActivity;
import com.dorderel.models.Contacto;
import com.dorderel.models.TipoAviso;
import com.dorderel.models.Zona;
import com.google.zxing.integration.android.IntentIntegrator;
import java.text.DateFormat;
import java.util.Objects;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.dorderel.utils.ParteUtils;
import java.util.HashMap;
import java.util.Map;
import android.database.DataSetObserver;
import android.widget.ListView;
import com.dorderel.app.adapters.ChecklistSeguridadAdapter;
import com.dorderel.app.adapters.GastosAdapter;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.app.adapters.TrabajosOperarioAdapter;
import com.dorderel.models.ChecklistSeguridad;
import com.dorderel.models.Gasto;
import com.dorderel.models.TrabajoOperario;
import java.math.BigDecimal;
import java.math.RoundingMode;
import com.dorderel.models.Cliente;
import com.dorderel.models.Empresa;
import com.dorderel.models.Factura;
import com.dorderel.utils.TPVHelper;
import android.view.ContextMenu;
import android.view.MenuItem;
import com.dorderel.app.adapters.ContactosAdapter;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.app.adapters.UserSpinAdapter;
import android.app.Dialog;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.widget.GridView;
import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.models.Concepto;
import com.google.zxing.integration.android.IntentResult;
import android.widget.RadioGroup;
import com.dorderel.config.GPSConfig;
import com.dorderel.config.GPSUtils;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.MailValidator;
import com.dorderel.utils.PermissionsChecker;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import com.dorderel.models.MotivoParado;
import android.content.res.Configuration;
import android.widget.ListAdapter;
import com.dorderel.app.adapters.AdapterManager;
import com.dorderel.app.adapters.ChecklistParteAdapter;
import com.dorderel.models.ChecklistParte;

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
    /**
     * Each layout array here is read together with the title array of the same variant by index,
     * so both must keep the same length and order.
     */
    private static final int[] CONTENT_VIEWS = new int[] {
            R.layout.partes_edit_page1,
            R.layout.recordatorios,
            R.layout.contactos_edit_full,
            R.layout.partes_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.partes_edit_firmas,
            R.layout.fotos_list
    };
    /**
     * Same eight entries, in the same order, as CONTENT_VIEWS. Reordering one array without the
     * other mislabels the pages.
     */
    private static final int[] CONTENT_TITLES = {R.string.parte, R.string.recordatorio, R.string.contactos,
            R.string.accion, R.string.resolucion, R.string.materiales, R.string.firmas, R.string.fotos};
    private static final int[] CONTENT_VIEWS_RETEC = new int[] {
            R.layout.partes_edit_page1,
            R.layout.recordatorios,
            R.layout.contactos_edit_full,
            R.layout.fotos_list,
            R.layout.materiales,
            R.layout.avisos_edit_page4,
            R.layout.partes_edit_firmas
    };
    private static final int[] CONTENT_TITLES_RETEC = new int[] {
            R.string.parte,
            R.string.recordatorio,
            R.string.contactos,
            R.string.fotos,
            R.string.materiales,
            R.string.resolucion,
            R.string.firmas,
    };
    /**
     * This array has no views array of its own. It has eight titles, so it can only pair with an
     * eight-page views array such as CONTENT_VIEWS, where the fourth page is the one titled
     * "observaciones" here.
     */
    private static final int[] CONTENT_TITLES_TECVALIFT = {R.string.parte, R.string.recordatorio, R.string.contactos,
            R.string.observaciones, R.string.resolucion, R.string.materiales, R.string.firmas, R.string.fotos};
    private static final int[] CONTENT_VIEWS_APM = new int[] {
            R.layout.partes_edit_page1,
            R.layout.recordatorios,
            R.layout.contactos_edit_full,
            R.layout.partes_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.fotos_list,
            R.layout.partes_edit_firmas,
    };
    private static final int[] CONTENT_TITLES_APM = new int[] {
            R.string.parte,
            R.string.recordatorio,
            R.string.contactos,
            R.string.accion,
            R.string.resolucion,
            R.string.materiales,
            R.string.fotos,
            R.string.firmas
    };
    private static final int[] CONTENT_VIEWS_RAMASE_GAVA = {R.layout.partes_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.partes_edit_page3, R.layout.avisos_edit_page4,
            R.layout.observaciones_internas, R.layout.avisos_edit_page_calidad, R.layout.materiales,
            R.layout.partes_edit_firmas, R.layout.fotos_list};
    private static final int[] CONTENT_TITLES_RAMASE_GAVA = new int[] {
            R.string.parte,
            R.string.recordatorio,
            R.string.contactos,
            R.string.accion,
            R.string.resolucion,
            R.string.observaciones_interes,
            R.string.horas_calidad,
            R.string.materiales,
            R.string.firmas,
            R.string.fotos
    };
    /**
     * This array differs from CONTENT_TITLES only in its first title. It relies on the same
     * eight-page layout order.
     */
    private static final int[] CONTENT_TITLES_SOREN = {R.string.parte_soren, R.string.recordatorio, R.string.contactos,
            R.string.accion, R.string.resolucion, R.string.materiales, R.string.firmas, R.string.fotos};
    private static final int[] CONTENT_VIEWS_JOHIMA = new int[] {
            R.layout.partes_edit_page1,
            R.layout.recordatorios,
            R.layout.partes_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.partes_edit_firmas,
            R.layout.materiales,
            R.layout.contactos_edit_full,
            R.layout.fotos_list
    };
    private static final int[] CONTENT_TITLES_JOHIMA = new int[] {
            R.string.parte,
            R.string.recordatorio,
            R.string.accion,
            R.string.resolucion,
            R.string.firmas,
            R.string.materiales,
            R.string.contactos,
            R.string.fotos
    };
    /**
     * This reduced variant has five pages, with no reminders, contacts or action tab.
     */
    private static final int[] CONTENT_VIEWS_GyH = new int[] {
            R.layout.partes_edit_page1,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.partes_edit_firmas,
            R.layout.fotos_list
    };
    private static final int[] CONTENT_TITLES_GyH = new int[] {
            R.string.parte,
            R.string.resolucion,
            R.string.materiales,
            R.string.firmas,
            R.string.fotos,
    };
    private static final int[] CONTENT_VIEWS_ELALUZA = new int[] {
            R.layout.partes_edit_page1,
            R.layout.recordatorios,
            R.layout.contactos_edit_full,
            R.layout.partes_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.observaciones_edit,
            R.layout.partes_edit_firmas,
            R.layout.fotos_list
    };
    private static final int[] CONTENT_TITLES_ELALUZA = new int[] {
            R.string.parte,
            R.string.recordatorio,
            R.string.contactos,
            R.string.accion,
            R.string.resolucion,
            R.string.materiales,
            R.string.observaciones_interes,
            R.string.firmas,
            R.string.fotos
    };
    /**
     * Here the reminders page comes first and the main parte page second. Code that addresses
     * pages by index has to account for this swap.
     */
    private static final int[] CONTENT_VIEWS_LEVAGALIA = {R.layout.recordatorios, R.layout.partes_edit_page1,
            R.layout.contactos_edit_full, R.layout.partes_edit_page3, R.layout.avisos_edit_page4, R.layout.materiales,
            R.layout.partes_edit_firmas, R.layout.fotos_list};
    private static final int[] CONTENT_TITLES_LEVAGALIA = new int[] {
            R.string.recordatorio,
            R.string.parte,
            R.string.contactos,
            R.string.accion,
            R.string.resolucion,
            R.string.materiales,
            R.string.firmas,
            R.string.fotos
    };
    private static final int[] CONTENT_VIEWS_EVEREST = new int[] {
            R.layout.partes_edit_page1,
            R.layout.partes_edit_fichaje,
            R.layout.checklist,
            R.layout.avisos_edit_page4,
            R.layout.fotos_list,
            R.layout.partes_edit_firmas,
    };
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

    /**
     * Holds the camera target set before the camera is launched. For results 100 and 107 the photo
     * path is read from here, not from the returned Intent, so this must be set before starting
     * the camera.
     */
    private Uri photoFileUri;

	/**
	 * Filled in by the photo dialog before capture or selection, so the result handler can attach
	 * these values to the new photo.
	 */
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

	/**
	 * Only ever switched to true here, once the working-calendar check answers "1". Nothing in
	 * this code resets it.
	 */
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

    private View.OnLongClickListener deleteFotoListener2 = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            // A tagless view is not a photo: returning false leaves the long click unconsumed.
            if (v.getTag() == null) return false;
            final Foto foto = (Foto) v.getTag();
            AlertDialog.Builder builder = new AlertDialog.Builder(FichaParteActivity.this);
            builder.setTitle(R.string.opciones_foto)
                    .setItems(parte.getFechaFin() == null ? R.array.opciones_foto_array:R.array.opciones_foto_2_array, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Recomputed at click time, so the branch taken matches the end date
                            // as it is when the item is picked.
                            boolean editable = parte.getFechaFin()==null;
                            if (which == 0 && editable) {
                                Intent mIntent = new Intent(FichaParteActivity.this, FichaObservacionesActivity.class);
                                mIntent.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
                                mIntent.putExtra("PARAM_ID", foto.getId());
                                mIntent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                                // Request code 8 is shared with the closed-parte observations
                                // branch, so both results arrive through the same code.
                                startActivityForResult(mIntent, OBSERVACIONES_FOTO_ACTIVITY);
                            } else if ((which == 1 && editable) || which == 0) {
                                ViewUtils.openImageWithDefaultViewer(FichaParteActivity.this, foto.getNombre());
                            } else if (which == 2  && editable) {
                                parte.getFotos2().remove(foto);
                                // Only photos with a positive id are removed from storage; the
                                // rest exist only in the parte's list.
                                if (foto.getId() > 0) DataContext.getFotos().delete(foto);
                                loadFotosCampana();
                            } else if (which == 1) {
                                // On a closed parte, item 1 flags the photo to be sent again
                                // instead of deleting it.
                                DataContext.getFotos().markAsNotSended ("id", foto.getId());
                            } else if (which == 2) { // agregar observaciones
                                Intent mIntent = new Intent(FichaParteActivity.this, FichaObservacionesActivity.class);
                                mIntent.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
                                mIntent.putExtra("PARAM_ID", foto.getId());
                                mIntent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                                startActivityForResult(mIntent, OBSERVACIONES_FOTO_ACTIVITY);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();

            return  true;
        }
    };

    private final TimePickerDialog.OnTimeSetListener timePickerListener
            = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            // The deprecated Date constructor and getters work in local time, so the stored value
            // follows the device's time zone.
            Date d = new Date();
            // Keeps today's date and replaces only hour and minute; seconds become zero. Picking
            // 9:30 on any day stores today at 09:30:00 local time.
            parte.setFechaEntrada(new Date(d.getYear(), d.getMonth(), d.getDate(),selectedHour,selectedMinute));
            loadModel();
        }
    };

    private final TimePickerDialog.OnTimeSetListener timePickerListener2
            = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            Date d = new Date();
            parte.setFechaSalida(new Date(d.getYear(), d.getMonth(), d.getDate(),selectedHour,selectedMinute));
            loadModel();
        }
    };

    /**
     * Same pattern as the two listeners above, but it sets the displacement time.
     */
    private final TimePickerDialog.OnTimeSetListener timePickerListener3
            = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            Date d = new Date();
            parte.setFechaDesplazamiento(new Date(d.getYear(), d.getMonth(), d.getDate(),selectedHour,selectedMinute));
            loadModel();
        }
    };

    /**
     * Shows the fixed parts-ownership notice; it cannot be dismissed by back or outside touch, and
     * accepting only closes it.
     */
    private final View.OnClickListener cesionClicklistener = view -> {
        AlertDialog.Builder builder = new AlertDialog.Builder(FichaParteActivity.this);
        builder.setMessage(  "En el día de hoy se ha producido una avería en el ascensor que impide su normal funcionamiento." +
                " Con el fin de que se pueda dar servicio de manera inmediata nuestro técnico ha procedido a la sustitución de las piezas necesarias para ello ," +
                " si bien , se hace constar , que hasta que la Comunidad no suscriba el correspondiente presupuesto de reparación y se haya producido el efectivo pago de la factura que se emita con cargo a dicho presupuesto," +
                " dichas piezas serán propiedad ,única y exclusivamente, de la empresa mantenedora. " +
                "\nY en prueba de conformidad firma la presente:\n\n")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(R.string.accept),(dialog, which) -> {});
        builder.create().show();
    };

    private final View.OnClickListener FotosAparatosClicklistener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no aparato loaded, the click does nothing.
            if (aparato != null) {
                String codigo =aparato.getCodigoAparato();
                Intent intent= new Intent(FichaParteActivity.this,FichaFotoActivity.class);
                intent.putExtra("CODIGO_APARATO", codigo);
                startActivity(intent);
            }
        }
    };

    private final View.OnClickListener searchDescripcionListener = view -> selectTipoAviso();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_tabs);
        ActionBar bar = (ActionBar) findViewById(R.id.actionbar);

        isVertitec = Company.isVertitec() || Company.isBidea();
        isDepablos = Company.isDepablos() || Company.isAswen();
        isPolo = Company.isPolo();
        isMecano = Company.isMecano();
        isIntegral = Company.isIntegral();
        verDatosTecnicos = Company.isEuroascensores()||Company.isSerki()||Company.isMagar()||isPolo||
                Company.isTeams()||Company.isAsgonza()||Company.isJarama()||Company.isInel();
        isSoren = Company.isSoren();
        isInyman=Company.isInyman();
        isAlapont=Company.isAlapont();
        isJohima = Company.isJohima();
        isPuertas = Company.isPuertas();
        isRamaseGava = Company.isRamaseGa();
        if (isSoren){
            bar.setTitle(getString(R.string.nota));
        }else if (Company.isEverest()||Company.isUtebo()||Company.isQualityLimp()) {
            bar.setTitle(R.string.trabajo);
        }else{
            bar.setTitle(R.string.parte);
        }
        if (isJohima){
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_JOHIMA, CONTENT_TITLES_JOHIMA);
        }else if (isSoren){
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES_SOREN);
        }else if (isPuertas){
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_GyH, CONTENT_TITLES_GyH);
        } else if (isRamaseGava) {
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_RAMASE_GAVA, CONTENT_TITLES_RAMASE_GAVA);
        }else if (Company.isElevan()) {
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ELALUZA, CONTENT_TITLES_ELALUZA);
        }else if (Company.isLevagalia()){
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_LEVAGALIA, CONTENT_TITLES_LEVAGALIA);
        }else if (Company.isAPM()) {
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_APM, CONTENT_TITLES_APM);
        }else if (Company.isTecvalift()) {
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES_TECVALIFT);
        }else if (Company.isEverest()||Company.isUtebo()||Company.isQualityLimp()){
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_EVEREST, CONTENT_TITLES_EVEREST);
        }else if (Company.isRpaAutmatismos()){
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_RPAAUTOMATISMOS, CONTENT_TITLES_RPAAUTOMATISMOS);
        }else if (Company.isBaseRetec() || Company.isAlapontSL()) {
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_RETEC, CONTENT_TITLES_RETEC);
        }else if (Company.isJaDelCampo()){
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_JADELCAMPO, CONTENT_TITLES_JADELCAMPO);
        }else{
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
        }
        if (Company.isYelamos()){
            DorderelApplication.isInFicha = true;
        }else if (Company.isOctavio()){
            // The reminders tab is inserted at index 2.
            this.viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 2);
        }

        // Elimina los contactos del parte
        if  (Company.isCentral() ||
                Company.isIberGruas()   ||
                Company.isBataller()    ||
                Company.isElevaris()    ||
                Company.isAscensoresMarin() ||
                Company.isAitana()      ||
                Company.isSesElevacion() ||
                Company.isBadescu()     ||
                Company.isElevador()    ||
                Company.isPortesFernandez()    ||
                Company.isIntegramatic()||
                Company.isDasan()||
                Company.isEMSI()||
                Company.isAscel()||
                Company.isCatalanaGrup()||
                Company.isPuertasSap()||
                Company.isAlfonsoCirera()||
                Company.isPortesPac()||
                Company.isPuertasJurado()||
                Company.isSarek()||
                Company.isMansergas()||
                Company.isPaneBianco()||
                Company.isGeval()||
                Company.isABA()||
                Company.isToplevel()||
                Company.isServiates()||
                Company.isMeleva()||
                Company.isElevabal()||
                Company.isHeras()||
                Company.isAisdel()||
                Company.isBaseAisdel()||
                Company.isCCMedico()||
                Company.isAso()||
                Company.isCiasur()||
                Company.isRpaAutmatismos()||
                Company.isAltair()||
                Company.isReco()||
                Company.isSerkiERP()||
                Company.isNeuliftInmape()||
                Company.isTarazona()||
                Company.isBSE()||
                Company.isAlcala()||
                Company.isMoovintec()||
                Company.isHerclem()||
                Company.isElevatex()||
                Company.isZaragoza()||
                Company.isElectricidadAragon()||
                Company.isEbyp()||
                Company.isKronolift()||
                Company.isDepablosERP()||
                Company.isDurango()||
                Company.isArtel()||
                Company.isOELCUN()||
                Company.isServoValles()||
                Company.isXipdor()
                ){
            this.viewsAdapter.removePage(R.layout.contactos_edit_full);
        }
        if (Company.isAlcala() || Company.isLevelMurcia()){
            this.viewsAdapter.removePage(R.layout.contactos);
        }

        // Elimina accion del PARTE
        if (Company.isElevabal()||
                Company.isHeras()||
                Company.isAisdel()||
                Company.isBaseAisdel()||
                Company.isCCMedico()||
                Company.isCiasur()||
                Company.isSerkiERP()||
                Company.isNeuliftInmape()||
                Company.isEbyp()||
                Company.isLevelMurcia()){
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
        }

        // Elimina recordatorios del parte
        if (Company.isAitana()||
                Company.isSesElevacion()||
                Company.isBadescu()||
                Company.isElevador()||
                Company.isAltair()||
                Company.isIberGruas()||
                Company.isTarazona()||
                Company.isBSE()||
                Company.isMoovintec()||
                Company.isHerclem()||
                Company.isEMSI()||
                Company.isArtel()){
            this.viewsAdapter.removePage(R.layout.recordatorios);
        }

        if  (Company.isPhilbert()){
            this.viewsAdapter.removePage(R.layout.contactos_edit_full);
            // Removing the contacts page and adding it again after materials moves the tab to that
            // position.
            this.viewsAdapter.addPageAfterId(this,R.layout.contactos_edit_full,R.string.contactos,R.layout.materiales);
        }

        if (DorderelApplication.getConfig().isMostrarChecklistSeguridad()) {
            // The safety checklist is inserted at index 5, so its position depends on the pages
            // that were kept or removed before this line.
            this.viewsAdapter.addPage(this, R.layout.checklist_seguridad, isInyman? R.string.checklist_seguridad_inyman:R.string.checklist_seguridad, 5);
        }
        if (isVertitec) {
            this.viewsAdapter.addPage(this, R.layout.factura_edit, R.string.facturacion);
        }else if (DorderelApplication.isOperarioMultiple()){
            this.viewsAdapter.addPage(this, R.layout.operarios_multiple, R.string.operarios);
        }
        if (Company.isInapelsa() || Company.isABA() || Company.isMeleva() || Company.isReco()){
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
        }
        else if (Company.isPaneBianco()){
            this.viewsAdapter.removePage(R.layout.checklist_seguridad);
        }else if (Company.isVilber()||
                  Company.isOnLevel()){
            this.viewsAdapter.addPage(this, R.layout.factura_edit, R.string.facturacion);
        }

        // Eliminar pestaña de contactos
        if (Company.isNoMostrarParteContactosView()){
            this.viewsAdapter.removePage(R.layout.contactos_edit_full);
        }
        // Parte simplificado: sin acciones ni contactos
        if (Company.isBaseRetec() || Company.isAlapontSL()){
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
            this.viewsAdapter.removePage(R.layout.contactos_edit_full);
        }
        if (Company.isMaquinas()){
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
            this.viewsAdapter.changeLayout(R.layout.avisos_edit_page4,R.layout.ot_edit_page4_maquinas);
        }
        else if (Company.isElevador()){
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
        }
        if (DorderelApplication.isVerTodosContactos()||Company.isEpsilon()||Company.isRamasest()||Company.isAkasha()||Company.isValls()||Company.isAPM()||Company.isDuplex()||Company.isSalou()){
            // After this swap the contacts tab uses the contactos layout, so later
            // removePage(R.layout.contactos) calls remove it, while removals of
            // contactos_edit_full no longer do.
            this.viewsAdapter.changeLayout(R.layout.contactos_edit_full, R.layout.contactos);
        }
        if (Company.isSoren()) {
            this.viewsAdapter.changeLayout(R.layout.avisos_edit_page4, R.layout.partes_edit_page3_soren);
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
        }else if (Company.isSigma()){
            this.viewsAdapter.addPageAfterId(R.layout.observaciones_libre,"Observaciones",R.layout.recordatorios);
        }else if (Company.isElevamon() || Company.isAlcala()){
            this.viewsAdapter.changeLayout(R.layout.recordatorios, R.layout.recordatorios_elevamon);
        }else if (Company.isAsmen()){
            this.viewsAdapter.removePage(R.layout.contactos);
        }else if (Company.isScoteclift() || Company.isHoistEngineering()){
            this.viewsAdapter.removePage(R.layout.contactos_edit_full);
        }else if (Company.isMitopu()){
            this.viewsAdapter.removePage(R.layout.contactos);
        } else if (Company.isCisan()) {
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
        }else if (Company.isOmegaTarraco()){
            this.viewsAdapter.removePage(R.layout.contactos_edit_full);
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
        }

        if (Company.hasGesDocPreview()){
            this.viewsAdapter.addPageAfterId(this, R.layout.online_gesdoc_aparato, R.string.menu_info_tecnico,R.layout.materiales);
        }
        // Restaura el estado
        if (savedInstanceState != null && savedInstanceState.containsKey("ID_PARTE")){
            parte = DataContext.getPartes().getById(savedInstanceState.getInt("ID_PARTE"));
            idRecordatorio = savedInstanceState.getInt("ID_RECORDATORIO", -1);
            isNewParte = savedInstanceState.getBoolean("ISNEWPARTE", isNewParte);
            photoFileUri = savedInstanceState.getParcelable("photoFileUri");
        }

        // Carga si parte de la ficha del aparato
        String codigoAparato = null;
        String barcode = null;
        String numPartePda=null;
        int idCard = -1;
        Intent intent = getIntent();
        String restoricted="";
        if(intent!=null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The saved state is read first, so a parte restored from it takes priority and
                // the intent's ID_PARTE is only used when nothing was restored.
                if (parte == null && extras.containsKey("ID_PARTE")) {
                    parte = DataContext.getPartes().getById(extras.getInt("ID_PARTE"));
                }
                // The aparato is looked up from the code only when creating a new parte; for an
                // existing parte it is loaded later from the parte's own code.
                if (parte == null && extras.containsKey("CODIGO_APARATO")) {
                    codigoAparato = extras.getString("CODIGO_APARATO");
                    aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
                }
                if (extras.containsKey("TIPO_PARTE")) {
                    tipoParte = extras.getString("TIPO_PARTE", "");
                }
                barcode = extras.getString("BARCODE");
                idRecordatorio = extras.getInt("ID_RECORDATORIO", -1);
                idCard = extras.getInt("ID_CARD", -1);
                idAnomalia=extras.getInt("PARAM_ID_ANOMALIA", -1);
                numPartePda=extras.getString("PARAM_NUMPARTE_PDA");
            }
        }
        if (Company.isCume24() && tipoParte!=null && tipoParte.equals("R")){
            bar.setTitle("Reparacion");
        }
        // When a card id is present for these companies, the parte is built from the card, so the
        // detail pages are dropped and the first remaining tab is renamed.
        if ((Company.isPadilla() || Company.isKarbar() || Company.isReincar()) && (idCard!=-1)) {
            this.viewsAdapter.removePage(R.layout.partes_edit_page1);
            this.viewsAdapter.removePage(R.layout.observaciones_internas);
            this.viewsAdapter.removePage(R.layout.observaciones_libre);
            this.viewsAdapter.removePage(R.layout.cliente_edit);
            this.viewsAdapter.removePage(R.layout.admin_edit);
            this.viewsAdapter.removePage(R.layout.materiales);
            this.viewsAdapter.setPageTitle(0,"Descripción");
        }
        if (Company.hasGastos()) {
            this.viewsAdapter.addPage(R.layout.gastos_list, "Gastos", 5);
        }

        if (Company.isEbyp()){
            this.viewsAdapter.removePage(R.layout.avisos_edit_page4);
            this.viewsAdapter.addPageAfterId(R.layout.materiales_textos,"Textos",R.layout.recordatorios);
        }
        // GesDoc is added for every company with it enabled, except those three companies when a
        // card id was passed.
        if (Company.verGesDoc() && (!(Company.isPadilla() || Company.isKarbar() || Company.isReincar()) || idCard==-1)){
            if (Company.isPadilla() || Company.isManinter() || Company.isKarbar()|| Company.isReincar()){
                this.viewsAdapter.addPage(R.layout.online_gesdoc, "Ges.Doc.", 5);
            }else if (Company.isTeams()){
                this.viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Presupuestos", R.layout.recordatorios);
            }else if (Company.isPlenoVivir()){
                this.viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Ges.Doc.", R.layout.fotos_list);
            }else if (Company.isIbasa()){
                this.viewsAdapter.addPage(R.layout.online_gesdoc, "Ges.Doc.Aparato");
            }else{
                this.viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Ges.Doc.", Company.isMalift()?R.layout.materiales:R.layout.recordatorios);
            }
        }

        if (Company.isMagar()){
            this.viewsAdapter.addPageAfterId(R.layout.online_fotosllaves,"Fotos Llaves",R.layout.partes_edit_page1);
        }else if (Company.isDictator()){
            this.viewsAdapter.addPage(R.layout.observaciones_libre,"Sol.Presupuesto");
        }
        else if (Company.isBataller()){
            this.viewsAdapter.setPageTitle(3,getString(R.string.resolucion));
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
            this.viewsAdapter.addPage(R.layout.engrases_accion_bataller,"Acción",1);
        }
        else if (Company.isOBL() || Company.isMecano()){
            this.viewsAdapter.removePage(R.layout.contactos);
        }else if (Company.isAutomatismosHuelva()){
            this.viewsAdapter.removePage(R.layout.contactos);
        }else if (Company.isNexoted()){
            this.viewsAdapter.removePage(R.layout.contactos);
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
            this.viewsAdapter.removePage(R.layout.recordatorios);
        }else if (Company.isMaberCat()){
            this.viewsAdapter.addPageAfterId(R.layout.online_historial_partes,"Histórico Partes",R.layout.partes_edit_page1);
        }else if (Company.isMalift()){
            this.viewsAdapter.removePage(R.layout.contactos_edit_full);
        }
        if (DorderelConfig.dorderelConfig().showTabModificacion()){
            this.viewsAdapter.addPage(R.layout.modificacion, "Modificación", 1);
        }
        if (DorderelConfig.dorderelConfig().showTabObservacionesInternas()){
            this.viewsAdapter.addPageAfterId(R.layout.observaciones_libre, "Obs. Internas", R.layout.avisos_edit_page4);
        }
        if (Company.isCatalanaGrup()){
            this.viewsAdapter.removePage(R.layout.online_gesdoc);
        }else if (Company.isAcsa()){
            this.viewsAdapter.addPageAfterId(this, R.layout.contactos, R.string.contactos, R.layout.materiales);
        }else if (Company.isCamprubiDorderelE()){
            ViewUtils.fillSpinner(this,R.id.incidencia_firma,R.array.incidencia_firma_array_camprubi);
        }
        if (DorderelConfig.dorderelConfig().hasRecordatoriosOnline()){
            this.viewsAdapter.changeLayout(R.layout.recordatorios, R.layout.online_recordatorios);
        }
        if (Company.isLaplana()||Company.isMagar()){
           this.viewsAdapter.addPage(R.layout.fotos_list2, "Fotos llaves");
        }
        this.viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
            @Override
            public void onViewsLoaded() {
                updateModelFacturacion();
                loadModel();
            }
            @Override
            public void onInstatiateItem(View layout, int position)  {
                // Deshabilita el layout si el parte ya está firmado ( fechaFin != null )
                if (parte!=null && parte.getFechaFin()!=null && (!(Company.isEverest()||Company.isUtebo()||Company.isQualityLimp())
                        || parte.getValSer1() != 99 && parte.getValSer1() != 0)) {
                    ViewUtils.enableControls(layout, false);
                }else if (Company.isExtinsa()){
                    // For this company the parte is saved whenever a page past index 1 is built.
                    if (position>1 && parte!=null)
                        DataContext.getPartes().update(parte);
                }
                // The page layout is read by position, because earlier additions, removals and
                // swaps change which layout sits at each index.
                int layoutId = viewsAdapter.getPageLayoutId(position);
                if ((Company.isInyman()||Company.isAutesa()) && layoutId == R.layout.contactos_edit_full){
                    ViewUtils.enableControls(layout, false);
                }
                if (layoutId == R.layout.online_gesdoc_aparato){
                    // This handler reads the equipment code from the parte, so the parte must be
                    // set before the page is built.
                    new GesDocAparatoPageHandler(FichaParteActivity.this,layout,parte.getCodigoAparato()).load();
                }
            }
        });

        idRecordatorio = -1;
        // The flag is OR-ed so a parte restored as new stays new; it only turns true here when no
        // parte was found in the saved state or the extras.
        isNewParte |= parte==null;

        if ((Company.isRamasest()||Company.isAkasha()||Company.isValls()||Company.isXipdor()||Company.isSolutionLift()||Company.isLaHulla() ) && parte==null){
            this.viewsAdapter.removePage(R.layout.recordatorios);
        }

        // ViewPager and it's indicator
        pager = (ViewPager) findViewById(R.id.pager);
        // The offscreen limit equals the page count, so every tab stays built and
        // loadModel/updateModel can reach fields on pages that are not visible.
        pager.setOffscreenPageLimit(this.viewsAdapter.getCount());
        pager.setAdapter(this.viewsAdapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                page = position;

                updateModel();
                loadModel();
                if (Company.isJaDelCampo()) {
                    // The page change goes through only when the operator has signed or the parte
                    // is marked as preventive resource; otherwise the pager goes back to the last
                    // allowed page.
                    if (parte.getFechaFirmaOperario()!=null || parte.isRecursoPreventivo()) {
                        // Firma de recurso preventivo hecha: se permite el cambio de página
                        currentPage[0] = position;
                    } else {
                        // Vuelve a la página anterior
                        pager.setCurrentItem(currentPage[0]);
                        Toast.makeText(getApplicationContext(), "tiene que firmar recurso preventivo antes de empezar", Toast.LENGTH_SHORT).show();
                        // Returning here skips loading the new page, because the pager has just
                        // been sent back.
                        return;
                    }
                }
                loadPage(position);
                loadPageLayout(position);
                int layoutId = viewsAdapter.getPageLayoutId(position);
                if (layoutId == R.layout.contactos_edit_full) {
                    loadContactos(false, false);
                } else if (layoutId == R.layout.contactos) {
                    loadContactos(true, false);
                } else if (layoutId == R.layout.materiales) {
                    loadMateriales();
                } else if (layoutId == R.layout.partes_edit_firmas) {
                    loadFirmas();
                } else if (layoutId == R.layout.recordatorios) {
                    loadRecordatorios();
                } else if (layoutId == R.layout.recordatorios_elevamon) {
                    loadRecordatoriosElevamon();
                } else if (layoutId == R.layout.online_recordatorios) {
                    loadRecordatoriosOnline();
                } else if (layoutId == R.layout.fotos_list) {
                    loadFotos();
                }else if (layoutId==R.layout.fotos_list2){
                    loadFotosCampana();
                } else if (layoutId == R.layout.operarios_multiple) {
                    loadOperarios();
                } else if (layoutId == R.layout.checklist_seguridad) {
                    loadChecklistSeguridad();
                } else if (layoutId == R.layout.gastos_list) {
                    loadGastos(false);
                }else if (layoutId == R.layout.online_gesdoc) {
                    // Two variants exist: one passes the aparato itself, the other its code plus a
                    // separate document group.
                    if (!Company.isTeams())
                        ViewUtils.loadGesDoc(FichaParteActivity.this, aparato);
                    else
                        ViewUtils.loadGesDoc(FichaParteActivity.this, aparato.getCodigoAparato(),"GesDocsPres");

                }else if (layoutId == R.layout.online_fotosllaves) {
                    ViewUtils.loadShowFotosLlaves(FichaParteActivity.this, aparato.getCodigoAparato());
                } else if (layoutId == R.layout.checklist) {
                    loadChecklist(false);
                }else if (layoutId == R.layout.modificacion) {
                    loadModificacion();
                }else if (layoutId == R.layout.materiales_textos) {
                    loadMaterialesTextos();
                }
            }
        });

        // Carga o crea el parte
        boolean sinIdRecordatorio = false;
        if (parte == null) {
            if (Company.isAsmon()){
                DataContext.getFichajes().finalizaAbiertosTipo("C");
            }
            parte = new Parte();
            parte.setCodigoAparato(codigoAparato);
            if (Company.isDurango()){
                if (DorderelApplication.getCodigoOperario().equals("0003") && DorderelApplication.getCodigoOperarioGenerico()!=null)
                    parte.setCodigoOperario2(DorderelApplication.getCodigoOperarioGenerico());
            }
            if (Company.isDurango()){
                parte.setCodigoOperario(DorderelApplication.getCodigoOperario());
            }
            else parte.setCodigoOperario(DorderelApplication.getCodigoOperario());
            if (!(Company.isEverest()||Company.isUtebo()||Company.isQualityLimp()) || barcode != null)
                parte.setFechaInicio(new Date());
            parte.setFechaEntrada(new Date());
            parte.setImprimirFotos(DorderelApplication.isImprimirFotosParte());
            parte.setCuestionarioId("EMAIL");
            if (Company.isCume24() && tipoParte!=null && !StringUtils.isEmpty(tipoParte)){
                parte.setTipoParte(tipoParte);
            }

           if (Company.isTeide() || Company.isTsi()){
               // The internet time is fetched in the background and, if one arrives, replaces
               // FechaInicio and saves the parte again; a null result keeps the device time.
               new AsyncTask<Void,Void,Date>(){
                   @Override
                   protected Date doInBackground(Void... voids) {
                       return NetworkTime.getInternetTimeSync();
                   }

                   @Override
                   protected void onPostExecute(Date date) {
                       if (date != null) {
                           parte.setFechaInicio(date);
                           DataContext.getPartes().update(parte);
                       }
                   }
               }.execute();
           }
            parte.setFechaDesplazamiento(DataContext.getUsers().getFechaUltimaAccion(parte.getCodigoOperario(),Company.isYelamos()));
            if (!(Company.isEverest()||Company.isUtebo())){

                //opcion a poner 30mins de desplazamiento
                if ((Company.isElite()|| Company.isAstura())){
                    Calendar c=Calendar.getInstance();
                    c.setTime(parte.getFechaInicio());
                    // Travel start is set 30 minutes before FechaInicio, for example a 10:00 start
                    // gives 09:30.
                    c.add(Calendar.MINUTE,-30);
                    Date delta30minutes=c.getTime();
                    parte.setFechaDesplazamiento(delta30minutes);
                }


            }else{
                // For these companies the PDA parte number from the intent is stored instead of
                // changing the travel time.
                parte.setNumPartePDA(numPartePda);
            }
            parte.setCardId(idCard);
            // -1 means no card was passed; only then is the card not looked up.
            if (idCard!=-1){
                Card card = DataContext.getCards().getById(idCard);
                if (card!=null){
                    parte.setResolucion(card.getDescripcion());
                    parte.setCodigoCliente(card.getClienteId());
                    parte.setNombreAparato(card.getNombre());
                    parte.setDomicilioAparato(card.getDomicilio());
                    parte.setPoblacionAparato(card.getPoblacion());
                    if (Company.isBaseRetec()){
                        parte.setTelefonoContacto(card.getTelefonoContacto());
                        parte.setPersonaContacto(card.getPersonaContacto());
                    }

                }
            }
            if (aparato!=null) {
                parte.setNombreAparato(aparato.getNombreAparato());
                parte.setDomicilioAparato(aparato.getDomicilioAparato());
                parte.setPoblacionAparato(aparato.getPoblacionAparato());
                parte.setReferenciaAparato(aparato.getReferenciaAparato());
                parte.setEstadoAparato(aparato.getEstado());
                if ((Company.isGaru() || Company.isAcsa()) && !StringUtils.isEmpty(aparato.getCodigoAparato()))
                    checkRealizarEngrase(aparato.getCodigoAparato());
                if (isRamaseGava){
                    parte.setCheck1(aparato.isAtencionPreferente());
                }
                if (Company.isGeXXI()) {
                    restoricted = "";
                    if (aparato.getEstado() == 1) {
                        restoricted += getString(R.string.aparato_parado_gexxi);
                    } if (!StringUtils.isEmpty(aparato.getObservaciones())) {
                        if (!StringUtils.isEmpty(restoricted))
                            restoricted += "\n";
                        restoricted += aparato.getObservaciones();
                    }
                    if (!StringUtils.isEmpty(restoricted))
                        Toast.makeText(this, restoricted, Toast.LENGTH_LONG).show();
                } else {
                    if (aparato.getEstado() == 1)
                        Toast.makeText(this, R.string.aparato_parado_aviso, Toast.LENGTH_LONG).show();
                }
                if (Company.isTeide() && !StringUtils.isEmpty(aparato.getObservacionesPDA())){
                    ViewUtils.alert(this,getString(R.string.observaciones_pda),aparato.getObservacionesPDA());
                }else if (Company.isEnier() && aparato!=null){
                    Date today = new Date();
                    Date dGaranty=StringUtils.parseDateDDMMYYY(aparato.getFechaGarantia());
                    // The warranty counts as active through its end date, since an end equal to
                    // now still shows the alert.
                    if (dGaranty!=null && dGaranty.getTime()>=today.getTime())
                        ViewUtils.alert(this,"Atención","** Aparato en Garantía hasta " + aparato.getFechaGarantia() + " **");
                    Toast.makeText(this, R.string.aparato_garantia, Toast.LENGTH_LONG).show();
                }else if (Company.isInyman() && aparato!=null){

                    Date gdate=(aparato!=null)? StringUtils.parseDate(aparato.getFechaGarantia(),"dd/MM/yyyy"):null;
                    Date today = new Date();
                    // In this branch the warning needs the warranty date to be strictly later than
                    // now.
                    if (gdate!=null)
                        if (gdate.getTime()>today.getTime())
                            Toast.makeText(this, getString(R.string.aparato_no_alta)+" "+aparato.getFechaGarantia(), Toast.LENGTH_LONG).show();
                }
            }

            if (Company.isErsce() && idAnomalia > 0) {
                anomalia = DataContext.getAnomalias().getById(idAnomalia);
                parte.setNumeroAnomalia(anomalia.getNumAnomalia());
                parte.setObservaciones(anomalia.getObservaciones());
            }
            // Fill encabezado fields
            DataContext.getPartes().create(parte);
            // This is true whenever no reminder id remains at this point, which lets the pending
            // reminder alert show.
            sinIdRecordatorio = idRecordatorio<0;
            // Registra el uso
            TrackerService.Track(this, "P1", parte.getId());
            // Borra firmas previas
            Storage.deleteFirmas(Company.getRootPath() + "/partes/P", parte.getCodigoOperario(), parte.getId());
            // Registro operarios
            DataContext.getRegistroOperarios().create(
                    parte.getCodigoAparato(),
                    parte.getCodigoOperario(),
                    "P",
                    String.format("Parte %s", parte.getCodigoAparato()),
                    parte.getId());
            if (Company.isAsmon()) {
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        new SyncData(FichaParteActivity.this).sendRegistroOperarios();
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean ok) {
                    }
                }.execute();
            }
        } else {
            aparato =DataContext.getAparatos().getByCodigoAparato(parte.getCodigoAparato()) ;
        }

        if (Company.isExcel() && (aparato != null && aparato.getAsistencia22())){
            ViewUtils.alert(this,getString(R.string.atencion),"Este aparato tiene Asistencia Ampliada hasta 22:00h.");
        }
        if (Company.isExcel() && (aparato != null && aparato.isTratoEspecial())){
            ViewUtils.alert(this,getString(R.string.atencion),"Este aparato tiene Trato Especial.");
        }
        if (aparato != null && Company.isDepablos()){
            if (aparato.isAtencionPreferente())
                ViewUtils.alert(this,getString(R.string.atencion),"Presupuesto pendiente");
        }
        if (Company.isAcsa() && idRecordatorio>0)
        {
            Recordatorio recordatorio = DataContext.getRecordatorios().getById(idRecordatorio);
            if (recordatorio!=null){
                // The read date is set only the first time, and the transfer mark is reset so the
                // read can be sent again.
                if (recordatorio.getFechaLectura() == null) {
                    recordatorio.setFechaLectura(new Date());
                    recordatorio.setMarcaLecturaTraspasada(false);
                    DataContext.getRecordatorios().update(recordatorio);
                }
            }
        }

        if (barcode != null) {
            // A scanned barcode records the marking time and takes its suffix as the marking type.
            BarcodeInfo barcodeInfo = new BarcodeInfo(barcode);
            parte.setMarcaje(new Date());
            parte.setTipoMarcaje(barcodeInfo.getSufix());
        }

        // For those same companies, any ValSer1 other than 22 becomes 99, which keeps the parte
        // editable under the signed check below.
        if ((Company.isEverest()||Company.isUtebo()||Company.isQualityLimp()) &&  parte.getValSer1()!=22) parte.setValSer1(99);

        // Comprueba si se firmó el parte
        if (parte.getFechaFin() != null && (!(Company.isQualityLimp()||Company.isEverest()||Company.isUtebo())
                || parte.getValSer1()!=99 && parte.getValSer1()!=0)) {
            if (Company.isCamprubiDorderelE()){
                ViewUtils.fillSpinner(this,R.id.incidencia_firma,R.array.incidencia_firma_array_camprubi);
            }
        } else {
            // Habilita cierre
            if(!isAlapont && !Company.isBidea() && !Company.isMitopu() && !isSoren && !Company.isHerco() && !Company.isInmape())
                parte.setFinalizado(true);
            if (isInyman || Company.isAltair()){
                ViewUtils.fillBoolean(this, R.id.finalizado,true);
                ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma,true);
            }
            if (isVertitec && aparato != null)
                parte.setFirmante(StringUtils.getServicio(aparato.getServicios(), "Contacto", true));
            // Only a parte that is not yet signed gets the save action as its home action.
            bar.setHomeAction(new SaveParteAction());
        }
        if (Company.isSarek() && parte.getFechaFin()!=null) {
            bar.setHomeAction(new SaveParteAction());
        }

        if (parte.getCodigoCliente()!=null && Company.isExtinsa())
            clientHelper = new UIClientHelper(this,parte.getCodigoCliente());
        // Crea el objeto facturacion que se asocia con el parte
        if (Company.activarModuloFacturacion()) creaFacturacion(parte.getFechaFin() == null);

        // Carga la posicion del tab
        if (savedInstanceState != null)
            indicator.setCurrentItem(savedInstanceState.getInt("tab", 0));

        // Action bar items
        if (Company.hasHistoricoFLINPAR()) bar.addAction(new ShowHistoricoPartesAction(this, parte.getCodigoAparato()));
        if (aparato != null && !(Company.isEverest()||Company.isUtebo()||Company.isQualityLimp()) && !Company.isEnier() && !Company.isExtinsa())
            bar.addAction(new ShowMapAction());
        if (Company.isQuicklift()) bar.addAction(new ShowPedidosAction(this));
        if (!Company.isBaseRetec() && !Company.isAlapontSL() && !Company.isPuertas() && !Company.isMaquinas() && !Company.isCentral() && !(Company.isEverest()||Company.isUtebo()||Company.isQualityLimp()) && !Company.isEnier() && !Company.isExtinsa())
            bar.addAction(new ShowAvisosPendientesAction(this));
        if (Company.isUrbil()){
            bar.addAction(new ShowOTsPendientesAction(this, parte.getCodigoAparato()));
        }
        bar.addAction(new CancelParteAction());

        if (Company.isEverest()||Company.isUtebo()||Company.isQualityLimp()) fillChecklist();

        // A reminder check runs for a new parte opened with a real equipment code, skipping the
        // all-zero code, or always when the company forces it.
        if ((sinIdRecordatorio && codigoAparato != null && !codigoAparato.equals("00000000")) || Company.forceCheckRecordatorios()) {
            // Muestra una alerta si hay recordatorios
            if (!DataContext.getRecordatorios()
                    .getByCodigoAparato(
                            parte.getCodigoAparato(),
                            DorderelApplication.getCodigoOperario(),
                            DorderelApplication.getConfig().isVerTodosRecordatorios(), Company.isDomingo(), "T", Company.isGeXXI())
                    .isEmpty()) {
                if (Company.isIntegral() || Company.isBataller() || Company.isDurango() || Company.isPhilbert() || Company.isElevabal()) {
                    ViewUtils.alert(this,getString(R.string.atencion),getString(R.string.msg_recordatorios_pendientes));
                }else if (Company.isRamasest() || Company.isAkasha() || Company.isValls()){
                    Toast t =Toast.makeText(this, R.string.msg_recordatorios_pendientes, Toast.LENGTH_LONG);
                    // Get current TextView background view Should not be null
                    View toastView = t.getView();
                    // The toast gets a white background at alpha 220 of 255 with black text, so
                    // the message stays readable.
                    toastView.setBackgroundColor( Color.argb(220, 255, 255, 255));
                    // Get view with id 'android.R.id.message' from the toast
                    TextView textMessge = (TextView) toastView.findViewById(android.R.id.message);
                    textMessge.setTextColor(Color.BLACK);
                    // Show that Toast
                    t.show();

                }
                else
                    Toast.makeText(this, R.string.msg_recordatorios_pendientes, Toast.LENGTH_LONG).show();
            }
            if (isVertitec && aparato!=null){
                Date today = new Date();
                Date dGaranty=StringUtils.parseDateDDMMYYY(aparato.getFechaGarantia());
                if (dGaranty!=null && dGaranty.getTime()>=today.getTime())
                    Toast.makeText(this, R.string.aparato_garantia, Toast.LENGTH_LONG).show();
            }

        }


        if ((Company.isBosa() || Company.isBosaWB()) && aparato!=null) {
            if (DataContext.getIncidencias().getActiveByCodigoAparato(aparato.getCodigoAparato())!=null)
                Toast.makeText(this, R.string.incidencias_pendientes, Toast.LENGTH_LONG).show();
        }else   if ((Company.isIntegral() || Company.isCentral() || Company.isLazaro() || Company.isSetel()) && aparato!=null && !StringUtils.isEmpty(aparato.getObservaciones())) {
            if (Company.isIntegral()){
                ViewUtils.alert(this,getString(R.string.atencion),"El aparato tiene observaciones.");
            }else{
                ViewUtils.alert(this,getString(R.string.obs_aparato),aparato.getObservaciones());
            }
        }

        usuario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
        if ( Company.isEuroascensores() && aparato!=null && !StringUtils.isEmpty(aparato.getObservaciones()))
            ViewUtils.alert(this,getString(R.string.obs_aparato),aparato.getObservaciones());
        else if (Company.isAPM()) {
            if (aparato!=null && !StringUtils.isEmpty(aparato.getCodigoAdmin())) {
                admin = DataContext.getAdministradores().getByCodigo(aparato.getCodigoAdmin()) ;
            }
            if (aparato!=null && StringUtils.isEquals(aparato.getTipoContrato(),"TODO RIESGO")){
                ViewUtils.alert(this,"ATENCIÓN","CONTRATO A TODO RIESGO");
            }
        }
        else if ( Company.isPolo())
            bar.addAction(new MaterialesInfoAction(), 2);
        else if ( Company.isAsvall())
            bar.addAction(new InfoPresupuestosAction(), 2);
        else if ( Company.isMelco() && aparato!=null && !StringUtils.isEmpty(aparato.getObservaciones()))
            ViewUtils.alert2(this, "Observaciones PDA", aparato.getObservaciones());
        else if ( Company.isAlcala() && aparato!=null && aparato.getEstado()==1)
            ViewUtils.alert(this, "Atención", "El aparato esta parado");
        else if (Company.isOnLevel()){
            addArticulosBase();
        }else if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()){
            checkHorarioLaboral();
        }

        if (aparato!=null){
            if (Company.isExtinsa()){
                clientHelper = new UIClientHelper(this,aparato.getCodigoCliente());
                adminHelper= new UIAdminHelper(this,aparato.getCodigoAdmin());
            }
        } if (Company.isAutomatismosHuelva() && aparato!=null && (aparato.getSituacionSalaMaquinas()!=null && !aparato.getSituacionSalaMaquinas().isEmpty())){
            new AlertDialog.Builder( this)
                    .setTitle( "NOTAS" )
                    .setMessage( aparato.getSituacionSalaMaquinas() )
                    .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton( R.string.Aceptar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .create()
                    .show();
        }
        if (Company.isEverest()||Company.isUtebo())
            parte.setIncidenciaFirma(1);
        if (Company.isDurango()){
            parte.setFirmante("Ausenete");
            // When the signature incidence spinner has no selection, 1 is used.
            parte.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, 1));
            fetchNumOtReserves();
        }
    }
	
	/**
	 * A new TabRecordatoriosOnline is built on each call, and it takes the aparato as it is at
	 * that moment.
	 */
	private void loadRecordatoriosOnline() {
		tabRecordatoriosOnline = new TabRecordatoriosOnline(this, aparato);
		tabRecordatoriosOnline.loadRecordatoriosOnline();
	}
	
	private void loadModificacion() {
		// When there is no aparato the equipment fields and the type spinner are left as they are.
		if (aparato == null)
			return;
		ViewUtils.fillString(this, R.id.edt_nombre_equipo, this.aparato.getNombreAparato());
		ViewUtils.fillString(this, R.id.edt_direccion_equipo, this.aparato.getDomicilioAparato());
		ViewUtils.fillString(this, R.id.edt_cp_equipo, this.aparato.getCodigoPostalAparato());
		ViewUtils.fillString(this, R.id.edt_poblacion_equipo, this.aparato.getPoblacionAparato());
		ViewUtils.fillString(this, R.id.edt_poblacion_equipo, this.aparato.getPoblacionAparato());
		ViewUtils.fillSpinner(this, R.id.spinner_tipo_equipo, DataContext.getTipoAparato().getAllText());
		
		ViewUtils.setSpinnerItem(this, R.id.spinner_tipo_equipo, this.aparato.getTipoAparato2());
		ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.spinner_tipo_equipo, new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selection is written straight into the aparato, so the chosen type is kept
				// even if the user cancels later.
				aparato.setTipoAparato2((String)ViewUtils.getSpinnerSelectionItem(FichaParteActivity.this, R.id.spinner_tipo_equipo));
				ViewUtils.setSpinnerItem(FichaParteActivity.this, R.id.spinner_tipo_equipo, aparato.getTipoAparato2());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}			
		});

	}
	
	private void addArticulosBase() {
	
		// Obtener lista de materiales
		if (parte.getMateriales() == null) {
			parte.setMateriales(new ArrayList<>());
		}
		
		// Borrar actuales
		for (Iterator<Material> it = parte.getMateriales().iterator(); it.hasNext();) {
			Material material = it.next();
			if (StringUtils.isEquals(material.getCodigoArticulo(), "01160015") ||
				StringUtils.isEquals(material.getCodigoArticulo(), "01160016"))
				it.remove();
		}
		
		// Añadir nuevos
		Articulo art1 = DataContext.getArticulos().getById("01160015");
		Articulo art2 = DataContext.getArticulos().getById("01160016");
		
		// Each call adds one material line even when getById returned null for that code, so a
		// missing article reaches addMaterial as it is.
		parte.addMaterial(art1, usuario.getCodigoAlmacen(), false, false, true, -1, false, false, null, null, null, false);
		parte.addMaterial(art2, usuario.getCodigoAlmacen(), false, false, true, -1, false, false, null, null, null, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// updateModel runs before update so that edits still held in the views are written to the
		// parte before it is saved.
		updateModel();
		DataContext.getPartes().update(parte);
		
		savedInstanceState.putInt("tab", pager.getCurrentItem());
		savedInstanceState.putInt("ID_PARTE", parte.getId());
		savedInstanceState.putInt("ID_RECORDATORIO", idRecordatorio);
		// Saving the model before putting the id keeps the stored parte in step with the state
		// that a recreated activity will reload by ID_PARTE.
		savedInstanceState.putBoolean("ISNEWPARTE", isNewParte);
		savedInstanceState.putParcelable("photoFileUri", photoFileUri);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The model and the page layout are loaded again on every resume, so a return from another
		// screen shows the current data.
		this.loadModel();
		this.loadPageLayout(page);
	}
	
	private void doAccept() {
		
		// Crear builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int id_mensaje = R.string.msg_grabar_parte;
		
		// Mensaje según empresa
		if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
			id_mensaje = R.string.msg_grabar_trabajo;		
		}
		
		// Avisar si el parte finalizado no tiene materiales
		if (!Company.isInmape() && !Company.isSerkiERP() && !Company.isNeuliftInmape() && !Company.isHerco()
				&& !Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp()) {
			List<Material> lista = parte.getMateriales();
			// A null material list counts the same as an empty one when warning about a finished
			// parte with no materials.
			if (parte.isFinalizado() && (lista == null || lista.isEmpty())) {		
				id_mensaje = R.string.msg_grabar_parte_sin_materiales;
			}		
		}
		
		// Preparar el cartel
		builder.setMessage(id_mensaje)
			       .setCancelable(false)
			       .setIcon(android.R.drawable.ic_dialog_alert)
			       .setPositiveButton(R.string.yes, (dialog, id) -> {					    		   
			    		   // For Cysa the save goes through ConfirmSaveModel instead of
			    		   // preSaveModel.
			    		   if (Company.isCysa()){
			    			   ConfirmSaveModel();
			    		   }else{
			    		   preSaveModel();	
			    		   }
			       })
			       .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
		
		builder.create().show();
	}
	
	private void doCancel() {
	
		// A parte that already has an end date closes without asking, except for Everest, Utebo
		// and QualityLimp, which always show the confirmation.
		if (parte.getFechaFin() != null && !Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp()) {	
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
		
		else {			
			// Crear builder
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			// Complementar el cartel
			int id_mensaje = R.string.msg_cancelar_parte;
			if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
				id_mensaje = R.string.msg_cancelar_trabajo;
			}
			
			// Preparar cartel
			builder.setMessage(id_mensaje)
				       .setCancelable(false)
				       .setIcon(android.R.drawable.ic_dialog_alert)
				       .setPositiveButton(R.string.yes, (dialog, id) -> {
				    		   discardModel();
				    		   setResult(RESULT_CANCELED);
						finish();
			    	})
				   .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
			builder.create().show();
		}
	}
	
	private void loadPage(int page) {
		
		// Only one branch of this chain runs, so an Amsa parte on page 0 never reaches the
		// signature spinners below it.
		if (page == 0 && Company.isAmsa()) {
			EditText eText = this.findViewById(R.id.num_aviso);
			if (eText != null) {
				eText.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}
		
		else if (Company.isLimarlift() && viewsAdapter.getPageLayoutId(page) == R.layout.partes_edit_firmas) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_ot_array);
		}
		
		else if (Company.isBaseRetec() && !Company.isIntegramatic()) {
			if (Company.isPuertasSap() || Company.isAlfonsoCirera() || Company.isPortesPac() || 
				Company.isPuertasJurado() || Company.isSarek() || Company.isMansergas() || Company.isRpaAutmatismos() )
				ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_puertasSap);			
			else 
				ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_retec);
		}
		
		else if (Company.isAlapontSL()) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_extintores);
		}
		
		else if (Company.isAndes() || Company.isPlenoVivir()) 
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_andes);
		
		else if (Company.isAPM()) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_apm);
		}
		
		else if (Company.isIntegramatic()) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Intergramatic);
		}
		
		else if (Company.isCamprubiDorderelE()) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
			// Only Camprubi selects the stored signature incidence again after the spinner is
			// filled.
			ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, parte.getIncidenciaFirma());
		}
		
		else if (Company.isImeleva()) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_imeleva);
		}
		
		else if (Company.isAisdel() || Company.isBaseAisdel() ||
				 Company.isCCMedico()) {		
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_aisdel);
		}
		
		else if (Company.isAlapont()) {		
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Alapont);
			
			// Limitar la longitud del número de aviso
			if (page == 0)
				ViewUtils.setMaxLength(this, R.id.num_aviso, 8);
		}
		
		
		else if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Everest);
		}
		
		else if ( Company.isEnier()) {		
			// Enier fills spPuntuacion rather than incidencia_firma.
			ViewUtils.fillSpinner(this, R.id.spPuntuacion, R.array.sp_tipo_hora_enier);
		}
		
		else if ( Company.isFramidasa()) {		
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, FirmasConfig.firmasConfig().getStringsIncidenciasFirma());
		}
		
		// This check stands apart from the chain, so for Duplex it runs on every page and replaces
		// whatever list an earlier branch loaded.
		if ( Company.isDuplex() ) {		
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_duplex);
		}
		
	}
		
	private void loadPageLayout(int page) {
	
		if (viewsAdapter.getPageLayoutId(page) == R.layout.online_historial_partes) {
			loadHistoricoPartes();
		}
	}

	
	/**
	 * Fills every widget from parte and aparato, then shows, hides or relabels widgets per
	 * company. This method is called again from the vandalismo checkbox handlers, so each run
	 * registers its listeners again and must leave the screen the same whatever the previous state
	 * was.
	 */
	private void loadModel()
	{
		// The date-time format uses the device's default locale. Every date on this screen goes
		// through this one format, so they all look alike.
		DateFormat adf = DateFormat.getDateTimeInstance();
		
		if (!DorderelConfig.dorderelConfig().hasPartesInternos())
		{
			ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
		}
		
		if (DorderelConfig.dorderelConfig().showTabObservacionesInternas()){
			ViewUtils.fillString(this, R.id.observaciones_libre, parte.getObservacionesInternas());			
		}
			
		
		// The status strip is coloured only when an aparato was loaded. Color "1" gives red, "2"
		// green, "3" amber, and any other value, including null, gives yellow.
		if (Company.isOnLevel() && aparato != null){
			TextView textView = (TextView) findViewById(R.id.estado);
			if (textView != null){
				textView.setVisibility(View.VISIBLE);
				if (Objects.equals(aparato.getColor(), "1")){
					textView.setBackgroundColor(Color.rgb(249, 0, 11));
				}else 	if (Objects.equals(aparato.getColor(), "2")){
					textView.setBackgroundColor(Color.rgb(52, 255, 21));
				}else 	if (Objects.equals(aparato.getColor(), "3")){
					textView.setBackgroundColor(Color.rgb(255, 191, 0));
				}else{
					textView.setBackgroundColor(Color.rgb(255, 252, 22));
				}
			}
		}
		
		// This fill comes first on purpose. The Duplex branch below overwrites the same field with
		// the reference, so swapping the order would show the code instead of the reference.
		ViewUtils.fillString(this, R.id.codigoAparato, parte.getCodigoAparato());
		
		if (Company.isDuplex()){
			ViewUtils.fillString(this, R.id.codigoAparato, parte.getReferenciaAparato());
		}
		else if (Company.isHispalis()){
			ViewUtils.setVisibility(this, R.id.lbl_num_ot_desde_parte, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.num_ot_desde_parte_layout, View.VISIBLE);
			ViewUtils.fillString(this, R.id.num_ot_desde_parte, parte.getNumeroOT());
			
			ViewUtils.setOnClickListener(this, R.id.btn_add_material_from_ot, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The OT number is read from the label view rather than the num_ot_desde_parte
					// field, so an empty label blocks the add.
					String codigoOt = ViewUtils.getStringView(FichaParteActivity.this, R.id.lbl_num_ot_desde_parte, null);
					if (StringUtils.isEmpty(codigoOt)){
						ViewUtils.toast(FichaParteActivity.this,"Rellenar Nº de OT para añadir artículo");
					} else {
						// The material line is a bare Articulo with only a description, "OT 1234"
						// when the OT is 1234. It goes into the operario's own warehouse.
						Articulo articulo = new Articulo();
						articulo.setDescripcion("OT " + codigoOt);
						
						parte.addMaterial( articulo, usuario.getCodigoAlmacen(), 
								false, false, false, -1, false, false, null, null, null, false);
						
						ViewUtils.toast(FichaParteActivity.this,"Articulo añadido");
					}
				}
			});
			
		}
		else if (Company.isMaepa()){
			ViewUtils.setVisibility(this, R.id.datos_aparato_maepa, View.VISIBLE);
		}
		else if (Company.isSerki()){
			ViewUtils.setOnClickListener(this, R.id.btnCesion, cesionClicklistener);
			
			ViewUtils.setVisibility(this, R.id.btnCesion, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.cesion, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cesion, parte.isCesion());
		}
		else if (Company.isLaplana() || Company.isMagar()){
			ViewUtils.setVisibility(this, R.id.tv_campana, View.GONE);
		}else if(Company.isJansana()){
			// The value 0 is View.VISIBLE.
			ViewUtils.setVisibility(this, R.id.panel_cb_parte, View.VISIBLE);
		}
		
		// A coded apparatus shows the summary block built from aparato. An uncoded one shows the
		// free-text name and address fields kept on the parte instead.
		if (!Company.isAparatoIncodificado(parte.getCodigoAparato())) {
			if (aparato != null) {
			
				// The fourth flag turns off one section of the summary for the companies listed.
				// Every other argument is a per-company option passed straight to Aparato.getInfo.
				StringBuilder sb = new StringBuilder( aparato.getInfo(true, true, true, 
						!isVertitec && !Company.isEdelPeru() && !Company.isAndes() && !Company.isPlenoVivir()
						&& !Company.isDuplex() && !Company.isAscentec() && !Company.isIberoascensores(), 
						Company.isBosa() || Company.isBosaWB(), null,
						true, Company.isGeXXI(), Company.isGopla() )  ); 
				
				if (isVertitec && aparato.getTipoEngraseContrapesos() != null) {
					sb.append("\n");
					sb.append( getString( R.string.forma_pago )).append(" ");
					sb.append( aparato.getTipoEngraseContrapesos() );
					
					ViewUtils.fillString(this, R.id.festivo, getString(R.string.avisos_24));
					ViewUtils.setVisibility(this, R.id.festivo, VISIBLE);
				}
				if( Company.isPhilbert() ){
					String codigoAparato = aparato.getCodigoAparato();
					
					// The "Tipo de asistencias" heading is written once, before the first aviso
					// only. With no avisos, no heading appears at all.
					boolean primero = true;
					for( TipoAviso aviso : DataContext.getTipoAviso().getByCodigoAparato(codigoAparato) ) {
						if( primero )
							sb.append( "\nTipo de asistencias:" );
						
						sb.append( "\n" ).append( aviso.getDescripcion() );
						primero = false;
					}
					
					if( aparato.getFechaUltimoEngrase() != null )	{
						sb.append( "\n" ).append( DorderelApplication.getAppContext().getText( R.string.ultimo_engrase ) );
						sb.append( " " ).append( StringUtils.getStringDate( aparato.getFechaUltimoEngrase() ) );
					}
				}else{
					if (Company.isDuplex()){
						if (aparato != null){
							if (!StringUtils.isEmpty(aparato.getTipoContrato())){
								sb.append( "\n" ).append( DorderelApplication.getAppContext().getText( R.string.contrato ) );
								sb.append( aparato.getTipoContrato());
							}
							if( aparato.getFechaUltimoEngrase() != null )	{
								sb.append( "\n" ).append( DorderelApplication.getAppContext().getText( R.string.ultimo_engrase ) );
								sb.append( " " ).append( StringUtils.getStringDate( aparato.getFechaUltimoEngrase() ) );
							}
						}
					}
				}
				ViewUtils.fillString(this, R.id.infoAparato, sb.toString());
			}else if (Company.isBaseQualityDoors()){
				// Without a coded aparato, only a parte linked to a card (cardId > 0) shows the
				// name, town and address lines.
				if (parte.getCardId() > 0){
					String text=null; 
					text = StringUtils.addLine(text,parte.getNombreAparato());
					text = StringUtils.addLine(text,parte.getDomicilioAparato());
					text = StringUtils.addLine(text,parte.getPoblacionAparato());
					ViewUtils.fillString(this, R.id.infoAparato, text);
				}
			}
		}else{
			// Here 0 means VISIBLE and 8 means GONE. The structured address panel replaces the
			// summary text.
			ViewUtils.setVisibility(this, R.id.datos_aparato, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.infoAparato, View.GONE);
			ViewUtils.fillString(this, R.id.nombre_aparato, parte.getNombreAparato());
			ViewUtils.fillString(this, R.id.domicilio_aparato, parte.getDomicilioAparato());
			ViewUtils.fillString(this, R.id.poblacion_aparato, parte.getPoblacionAparato());
			ViewUtils.fillString(this, R.id.codigo_postal_aparato, parte.getCodigoPostalAparato());
			ViewUtils.fillString(this, R.id.referencia_aparato, parte.getReferenciaAparato());
		}
		
		if (Company.isExtinsa()){
			ViewUtils.fillString(this, R.id.cb_foso, "Inicio");
			ViewUtils.fillString(this, R.id.cb_cabina, "Fin");
			ViewUtils.setVisibility(this, R.id.panel_cb, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.cb_cabina, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.cb_foso, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
		}
		
		if (Company.isAisdel() || Company.isBaseAisdel()){
			ViewUtils.setVisibility(this, R.id.cbNoFacturarDesplazamiento, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.cbNoFacturarKm, View.VISIBLE);
			
			ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
			
		}

		if (Company.isVilber()){
			ViewUtils.setVisibility(this, R.id.servicio24hVIP, View.VISIBLE);
		}
		else if (Company.isAsvall() && aparato != null){
			ViewUtils.setVisibility(this, R.id.frame_comercial, View.VISIBLE);
			
			// The comercial name is filled only while the field is empty, so a later loadModel run
			// leaves a shown name in place. The call button is wired only when the zone names
			// operario 3.
			if (StringUtils.isEmpty(ViewUtils.getStringView(this, R.id.comercial, null))) {
				Zona comZona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
				if (comZona!=null && !StringUtils.isEmpty(comZona.getCodigoOperario3())){
					ViewUtils.fillString(this, R.id.comercial, DataContext.getUsers().getName(comZona.getCodigoOperario3()));
					ViewUtils.setOnClickListener(this, R.id.btnCallCom, callClicklistener);
				}
			}	
		}
		else if (Company.isErsce()){
			ViewUtils.setOnClickListener(this, R.id.btnFotosAparato, FotosAparatosClicklistener);
			ViewUtils.setVisibility(this, R.id.btnFotosAparato, View.VISIBLE);
		}
		else if (Company.isLazaro()){
			ViewUtils.setVisibility(this, R.id.pre_presupuesto, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.pre_presupuesto, parte.isCheck1());
		}
		else if (Company.isAcsa()){
			// Contact details come from the reminder that opened this parte. An idRecordatorio of
			// 0 or less means there is no reminder, so the panel stays hidden.
			if (idRecordatorio > 0) {
								
				Recordatorio recordatorio = DataContext.getRecordatorios().getById(idRecordatorio);
				
				if (recordatorio != null){
					
					ViewUtils.setVisibility(this, R.id.persona_contacto_text, View.VISIBLE);
					ViewUtils.setVisibility(this, R.id.persona_contacto, View.VISIBLE);
					
					ViewUtils.setVisibility(this, R.id.telefono_contacto_text, View.VISIBLE);
					ViewUtils.setVisibility(this, R.id.frame_telefono_contacto, View.VISIBLE);
					
					ViewUtils.setVisibility(this, R.id.piso_contacto_text, View.VISIBLE);
					ViewUtils.setVisibility(this, R.id.piso_contacto, View.VISIBLE);
					
					ViewUtils.fillString(this, R.id.persona_contacto, recordatorio.getPersonaContacto());
					ViewUtils.fillString(this, R.id.telefono_contacto, recordatorio.getTelefonoContacto());
					ViewUtils.fillString(this, R.id.piso_contacto, recordatorio.getPisoContacto());		
				}				
			}				
		}
		else if (Company.isCamprubi()){
			if (aparato != null){
				
				ViewUtils.setVisibility(this, R.id.notas_aparato, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.notas_aparato_text, View.VISIBLE);
				
				ViewUtils.fillString(this, R.id.notas_aparato, aparato.getLlavin());			
				
			}				
		}
		else if (Company.isRpaAutmatismos()){
			EditText presupuestoObsEditText = (EditText) findViewById(R.id.presupuesto_obs);
			CheckBox chkPresupuesto = (CheckBox) findViewById(R.id.checkPresupuesto);
			if (presupuestoObsEditText != null && chkPresupuesto != null){
				// The checkbox is only ever set here, never cleared. Enabling the notes field
				// follows the parte flag. The listener keeps the notes field and parte.presupuesto
				// in step with the checkbox.
				if (parte.isPresupuesto()) chkPresupuesto.setChecked(true);
				
				ViewUtils.setEnabled(this, R.id.presupuesto_obs, parte.isPresupuesto());
				ViewUtils.fillString(this, R.id.presupuesto_obs, parte.getPresupuestoObs());
				ViewUtils.setOnCheckedChangeListener(this, R.id.checkPresupuesto, (buttonView, checked) -> {
					ViewUtils.setEnabled(this, R.id.presupuesto_obs, checked);
					parte.setPresupuesto(checked);
				});				
			}				
		}
		else if (Company.isValida()){
			if (aparato != null){
				
				ViewUtils.setVisibility(this, R.id.notas_aparato_text, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.notas_aparato, View.VISIBLE);
				
				ViewUtils.fillString(this, R.id.notas_aparato, aparato.getDiametroCable());			
				
			}				
		}
		else if (Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp() || Company.isKronolift() || Company.isDepablosERP() || Company.isOctavio() || Company.isElevabal() || Company.isDurango() || Company.isImeleva()){
			// Request codes 900 and 901 tell start-date picks from end-date picks when the result
			// comes back. For the end date, companies that edit a separate end date open the
			// picker on fechaFinEdit instead of fechaFin.
			ViewUtils.setOnClickListener(this, R.id.fecha_inicio, v ->{
				showDateTime(TIME_DIALOG_FECHA_INICIO, parte.getFechaInicio());
			});		
			ViewUtils.setOnClickListener(this, R.id.fecha_fin, v ->{
				showDateTime(TIME_DIALOG_FECHA_FIN, 
						Company.hasFechaFinEdit() ||  Company.isDurango() || Company.isImeleva()
						|| Company.isPuertasJurado()? 
								parte.getFechaFinEdit() : parte.getFechaFin());
			});
		}
		else if (Company.isCondal()){
			loadModelCondal();
		}else if (Company.isExtinsa()){
			ViewUtils.setText(this, R.id.codigoAparato_text, getString(R.string.instalacion));
			ViewUtils.setVisibility(this, View.GONE, R.id.atrapamiento,R.id.conflictivo,R.id.festivo,R.id.lblParado, 
									R.id.tipoAviso,R.id.info_marcaje, R.id.estadoAparato);
			

			ViewUtils.setVisibility(this, R.id.frame_telefonos, View.VISIBLE);
			if (aparato != null){
				ViewUtils.fillString(this, R.id.telefono_apa1, aparato.getTelefono());
				ViewUtils.fillString(this, R.id.telefono_apa2, aparato.getTipoTelefono());
				
				ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa1, callClicklistener);
				ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa2, callClicklistener);
				
				// observaciones_internas and observaciones_libre show apparatus data here as
				// read-only fields.
				ViewUtils.fillString(this, R.id.observaciones_internas, aparato.getObservaciones());
				ViewUtils.fillString(this, R.id.observaciones_internas, aparato.getObservaciones());
				ViewUtils.setFocusable(this, R.id.observaciones_internas, false);
				
				ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getTipoParacaidas());
				ViewUtils.setFocusable(this, R.id.observaciones_libre, false);
				
				// The door selector appears only for an apparatus of engrase type "P". The field
				// shows "code-description" of the chosen concept, or is cleared when there is
				// none.
				if (StringUtils.isEquals(aparato.getTipoEngraseCabina(), "P")){
					ViewUtils.fillString(this, R.id.tipoPuerta_text, "Puerta");
					ViewUtils.setVisibility(this, R.id.tipoPuerta, View.VISIBLE);
					ViewUtils.setVisibility(this, R.id.tipoPuerta_text, View.VISIBLE);
					ViewUtils.setVisibility(this, R.id.btnTipoPuerta, View.VISIBLE);
					ViewUtils.setOnClickListener(this, R.id.btnTipoPuerta, new View.OnClickListener() {						
						@Override
						public void onClick(View arg0) {
							LineasPuertaActivity.showPuertas(FichaParteActivity.this, aparato.getCodigoAparato());									
						}
					});
					
					if (!StringUtils.isEmpty(parte.getCodigoConcepto())){
						String text = String.format("%s-%s", parte.getCodigoConcepto(), parte.getDescripcionConcepto());
						ViewUtils.fillString(this, R.id.tipoPuerta, text);
					}else {
						ViewUtils.fillString(this, R.id.tipoPuerta, null);
					}
				}
			}
			// For this company the foso and cabina boxes were relabelled "Inicio" and "Fin" above.
			// They show whether the first and second marking have been recorded.
			ViewUtils.fillBoolean(this, R.id.cb_foso, parte.getMarcaje()!=null);
			ViewUtils.fillBoolean(this, R.id.cb_cabina, parte.getMarcaje2()!=null);
			
			
		}

		if (Company.isBaseRetec() || Company.isAlapontSL()){
			ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
			ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
			ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
			if (!Company.isAlapontSL()) ViewUtils.setText(this, R.id.codigoAparato_text, "Puerta");
		}
	
		if (Company.isJaDelCampo()){
			ViewUtils.setVisibility(this, R.id.recurso_preventivo, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.recurso_preventivo, parte.isRecursoPreventivo());
		}

		if (Company.isEbyp() || Company.isLevelMurcia()){
			ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
		}

		if (Company.isCORCAN()){
			ViewUtils.setVisibility(this, R.id.tipo_elevador, VISIBLE);
		}
		
		if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) {
			ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
		}
		
		if (Company.isOmegaTarraco()){
			ViewUtils.setVisibility(this, R.id.frame_tipoAviso, VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_aviso_text, VISIBLE);
			if (!StringUtils.isEmpty(parte.getTipoDescripcion())){
				TipoAviso ta = DataContext.getTipoAviso().getById(parte.getTipoDescripcion());
				if (ta != null){
					ViewUtils.fillString(this, R.id.tipo_Aviso, ta.getDescripcion());
				}
			} 
			
			ViewUtils.setOnClickListener(this, R.id.btnTipoAviso, searchDescripcionListener) ;
		}
		
		if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()){
			ViewUtils.setText(this, R.id.codigoAparato_text, getString(R.string.instalacion));
			ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
			ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
			ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
			ViewUtils.setText(this, R.id.observaciones_pda_text, getString(R.string.observaciones_instalacion));
			
			ViewUtils.setVisibility(this, R.id.tv_desplazamiento, View.GONE);
			ViewUtils.setVisibility(this, R.id.fecha_desplazamiento, View.GONE);		
			ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);				
			ViewUtils.setVisibility(this, R.id.finalizadoEnFirma, View.GONE);
			ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
			
			ViewUtils.setVisibility(this, R.id.tvPuntuacion, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.spPuntuacion, View.VISIBLE);	
			
			ViewUtils.setText(this, R.id.tv_EnvEma, getString(R.string.email));
			// The spPuntuacion spinner stores the parte's puntuacion. Enier reuses the same
			// spinner further down, labelled as hour type.
			ViewUtils.setSpinnerItem(this,R.id.spPuntuacion,parte.getPuntuacion());
		}
		if( Company.isBataller()){
			
			ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
			ViewUtils.setVisibility(this, R.id.resolucion_parte_text, View.VISIBLE);
			ViewUtils.setText(this, R.id.resolucion_parte_text, "Motivo/Observaciones");
			
			ViewUtils.fillBoolean(this, R.id.finalizado_engrase_accion, parte.isFinalizado());
			// An estadoAparato of 1 means stopped. Any other value leaves the box unchecked.
			ViewUtils.fillBoolean(this, R.id.estadoAparato_engrase_accion, parte.getEstadoAparato() == 1);
			ViewUtils.fillBoolean(this, R.id.vandalismo_engrase_accion, parte.isVandalismo());
			
			ViewUtils.setVisibility(this,R.id.vandalismo, View.GONE);				
			ViewUtils.setVisibility(this,R.id.finalizadoEnFirma, View.GONE);
			ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
			
		}else if (Company.isElevabal()){
			ViewUtils.setText(this, R.id.vandalismo, "Uso inadecuado");
		}else if (Company.isAlandalus()){
			ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
		}else if (Company.isQualityLimp()){
			ViewUtils.setVisibility(this, R.id.firmante, View.GONE);
			ViewUtils.setVisibility(this, R.id.btnContactos, View.GONE);
			ViewUtils.setVisibility(this, R.id.sign_operario1, View.GONE);
			ViewUtils.setVisibility(this, R.id.sign_customer, View.GONE);
			ViewUtils.setVisibility(this, R.id.linearLayout1, View.GONE);
			ViewUtils.setVisibility(this, R.id.firmante_text, View.GONE);
		}
		else if (Company.isArcangel() || Company.isGtc()){
			ViewUtils.setVisibility(this, R.id.selecionado_facturar, View.VISIBLE);
			ViewUtils.fillString(this, R.id.selecionado_facturar,"Facturable");
			ViewUtils.fillBoolean(this, R.id.selecionado_facturar, parte.isFacturable());
		}
		else if (Company.isMaepa() && aparato !=null){
			ViewUtils.fillString(this, R.id.rae_maepa, aparato.getNumRAE());
			ViewUtils.fillString(this, R.id.telefono_cabina_maepa, aparato.getTelefono());
		}else if (Company.isEnier()){
			ViewUtils.setText(this, R.id.tvPuntuacion, "Tipo de hora");
			ViewUtils.setVisibility(this, R.id.tvPuntuacion, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.spPuntuacion, View.VISIBLE);
			ViewUtils.setSpinnerItem(this, R.id.spPuntuacion, parte.getPuntuacion() );	
		}else if (Company.isAltair()){
			ViewUtils.setVisibility(this, R.id.finalizadoEnFirma, View.GONE);
			ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
		}else if ( Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()){
			ViewUtils.setText(this, R.id.piso_label, "Cargo");
		}else if (Company.isIberGruas()) {
			ViewUtils.setText(this, R.id.piso_label, "Cargo");
		}else if (Company.isSarek()){
			ViewUtils.setText(this, R.id.piso_label, "DNI");
		}
		
		if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()){
			ViewUtils.setText(this, R.id.estadoAparato, "Grúa Parada");
		}
			
		if (Company.isISL()){
			ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
			ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones Instalación");
			ViewUtils.setText(this, R.id.piso_label, "Cargo");
			ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
			ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
			ViewUtils.setVisibility(this, R.id.btnContactos, View.GONE);
			ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
		}else if (Company.isValida()){
			ViewUtils.setText(this, R.id.servicio24h, "Servicio Fuera de Horario");
		}
		else if (Company.isExcel()){
			ViewUtils.setText(this, R.id.servicio24h, getString(R.string.asistencia_24h));
			ViewUtils.setVisibility(this, R.id.btnTelefonoCabina, VISIBLE);
			ViewUtils.setOnClickListener(this, R.id.btnTelefonoCabina, v -> {
				if (aparato != null && !StringUtils.isEmpty(aparato.getTelefono())){
		            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		            ClipData clip = ClipData.newPlainText("text", aparato.getTelefono());  
		            clipboard.setPrimaryClip(clip);               
		            Toast.makeText(getApplicationContext(), "¡Teléfono cabina copiado!", Toast.LENGTH_SHORT).show();
		        }
			});
		}

		if ( Company.isPuertas()){
			ViewUtils.setText(this, R.id.codigoAparato_text, "Nº puerta");
			ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones puerta");
			ViewUtils.setText(this, R.id.estadoAparato, "Puerta parada");
			ViewUtils.setText(this, R.id.conflictivo, "Puerta conflictiva");
			
			ViewUtils.setText(this, R.id.piso_label, "Piso o Cargo");
			
			if (Company.isOctavio()){
				ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
				ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
				
				ViewUtils.setVisibility(this, R.id.num_parte_pda_title, View.GONE);
				ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
				ViewUtils.setVisibility(this, R.id.frame_fechas, View.VISIBLE);
			}
		}
		// Central, Bataller and Ciasur always hide the aviso number. Every other company may get
		// the company-specific extras in this branch.
		if (!Company.isCentral() && !Company.isBataller() && !Company.isCiasur()){
			if( Company.isEnier()){
				ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
				ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
				ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
				ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
			}
			else if (Company.isServel()){
				
				ViewUtils.fillBoolean(this, R.id.tipoParado, true); 
				ViewUtils.setVisibility(this, R.id.tipo_alarma, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE); 
					
				// A null marking type selects "ninguno", "V" selects vandalismo and "T" selects
				// tormenta. Any other value selects no radio button.
				if( parte.getTipoMarcaje() == null )
					ViewUtils.fillBoolean(this, R.id.rb_ninguno, true);
				
				if( parte.getTipoMarcaje() != null && parte.getTipoMarcaje().equals("V") ) {					 
					ViewUtils.fillBoolean(this, R.id.rb_vandalismo, true);
				}
				if( parte.getTipoMarcaje() != null && parte.getTipoMarcaje().equals("T") ){
					ViewUtils.fillBoolean(this, R.id.rb_tormenta, true);
				}
			}
			else if (Company.isBeltran()){
				if (parte.getNumParteDorderel() != null){
					ViewUtils.setVisibility(this, R.id.num_parte_text, View.VISIBLE);
					ViewUtils.setVisibility(this, R.id.num_parte, View.VISIBLE);
					ViewUtils.fillString(this, R.id.num_parte, parte.getNumParteDorderel());
				}
			}
		}
		else{
			ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
			
			if (Company.isCiasur()){
				ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
				ViewUtils.setVisibility(this, R.id.imprimir_fotos_firmas, View.VISIBLE);
			}
			else if (Company.isBataller()){
				ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
				ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
			}
		}

		ViewUtils.fillString(this, R.id.num_aviso, parte.getNumAviso());
		ViewUtils.fillString(this, R.id.email_pda, parte.getEmailPDA());

		ViewUtils.fillBoolean(this, R.id.imprimir_fotos, parte.isImprimirFotos());
		// For Elevan this overrides the parte value, so the box always starts ticked.
		if (Company.isElevan()){
			ViewUtils.fillBoolean(this, R.id.imprimir_fotos, true);
		}
		if( parte.getFechaInicio() != null )
			ViewUtils.fillString(this, R.id.fecha_inicio, adf.format(parte.getFechaInicio()));
		
		if( parte.getFechaFin() != null )
			ViewUtils.fillString(this, R.id.fecha_fin, adf.format(parte.getFechaFin()));
		
		if( parte.getFechaDesplazamiento() != null )
			ViewUtils.fillString(this, R.id.fecha_desplazamiento, adf.format(parte.getFechaDesplazamiento()));
		
		// This runs after the fechaFin fill above, so an edited end date, when present, replaces
		// the real one in the same field.
		if (parte.getFechaFinEdit() != null)
			ViewUtils.fillString(this, R.id.fecha_fin, adf.format(parte.getFechaFinEdit()));
		
		if( parte.getFechaFin() != null && (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()))
			ViewUtils.fillString(this, R.id.fecha_finFichaje, adf.format(parte.getFechaFin()));
			
		ViewUtils.fillString(this, R.id.num_parte_pda, parte.getNumPartePDA());
		
		ViewUtils.fillBoolean(this, R.id.vandalismo, parte.isVandalismo());
		
		if (Company.isAPM()){
			ViewUtils.fillString(this, R.id.finalizadoEnFirma, getString(R.string.parte_cerrado));
			ViewUtils.fillString(this, R.id.finalizado, getString(R.string.parte_cerrado));
		}
		
		if( aparato != null )
		{
			ViewUtils.fillBoolean(this, R.id.servicio24h, aparato.isServicio24Horas());
			ViewUtils.fillBoolean(this, R.id.servicio24hVIP, aparato.isTecalamin());
			
			// Johima always shows the 24h box unticked, whatever the apparatus says.
			if (isJohima) {
				ViewUtils.fillBoolean(this, R.id.servicio24h, false);
			}
			
			ViewUtils.fillBoolean(this, R.id.festivo, aparato.isFestivoReducido());	
			
			if( Company.isCoinsa() && aparato != null ){
				ViewUtils.setVisibility( this, R.id.servicio24h, VISIBLE );
				ViewUtils.setVisibility( this, R.id.festivo, VISIBLE );
				
				ViewUtils.fillBoolean( this, R.id.servicio24h, aparato.isServicio24Horas() );
				ViewUtils.fillBoolean( this, R.id.festivo, aparato.isFestivoNormal() );
				
				ViewUtils.setVisibility( this, R.id.servicioSt24h, VISIBLE );
				ViewUtils.fillBoolean( this, R.id.servicioSt24h, aparato.isSt24h() );
			}
			
			// aparato is already known to be non-null inside this block.
			String observaciones = ( aparato != null ) ? aparato.getObservaciones() : null;
			
			if( Company.isSoren() ){
				ViewUtils.setText( this, R.id.finalizadoEnFirma, "Comprobado y verificado" );
				ViewUtils.setText( this, R.id.finalizado, "Comprobado y verificado" );
				
				ViewUtils.setVisibility( this, R.id.servicio24h, GONE );
				ViewUtils.setVisibility( this, R.id.imprimir_fotos, GONE );
				
				ViewUtils.setText( this, R.id.observaciones_llaves_text, getString( R.string.ubicacion_llaves ) );
				
				ViewUtils.setVisibility( this, R.id.observaciones_llaves_text, VISIBLE );
				ViewUtils.setVisibility( this, R.id.observaciones_llaves, VISIBLE );
				ViewUtils.fillString( this, R.id.observaciones_llaves, aparato.getLlavin() );
			}
			
			ViewUtils.fillString(this, R.id.observaciones_pda, observaciones);
			if (Company.isTecvalift()) {
				ViewUtils.fillString(this, R.id.observaciones2, observaciones);
				ViewUtils.setText(this, R.id.observaciones2_text, "Observaciones del Aparato");	
				
				ViewUtils.setVisibility(this, R.id.btnCodigoBarras, GONE);

			}
			

			// The PDA observations become editable only for companies allowed to change them.
			// Otherwise the layout's default enabled state stays.
			if (Company.permitirModificarObsPDA() || Company.permitirModificarObsPDAPrimeraPantalla()
					|| Company.isHeras()) {
				ViewUtils.setEnabled(this, R.id.observaciones_pda, true);				
			}
			
			if( isMecano ) {
				ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getTipoSalaMaquinas());
				ViewUtils.fillString(this, R.id.observaciones_trabajos, aparato.getSituacionSalaMaquinas());
				ViewUtils.fillString(this, R.id.observaciones_partes, aparato.getGrupoTractor());
				ViewUtils.fillString(this, R.id.llaves, aparato.getGuiasCabina());
			}
		}

		if (isPolo || Company.isGeXXI())
			ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
		
		if (Company.isGeXXI()){
			ViewUtils.setText(this, R.id.btnAddRecordatorio, getText(R.string.add_recordatorio_gexxi).toString());
		}
		
		if (Company.isExcelsior()){
			ViewUtils.setText(this, R.id.vandalismo, getString(R.string.facturable));
		}else if (Company.isAlapont()){
			ViewUtils.setText(this, R.id.vandalismo, getString(R.string.fact_pda));
			
			if (aparato != null && !StringUtils.isEmpty(aparato.getTelefono())){
				ViewUtils.setVisibility(this, View.VISIBLE, R.id.frame_info, R.id.frame_telefono_cabina);
				ViewUtils.setText(this, R.id.telefono_cabina, aparato.getTelefono());
				ViewUtils.setOnClickListener(this, R.id.btnCallCabina, callClicklistener);
			}
			
			
			CheckBox vandalismo = (CheckBox) findViewById(R.id.vandalismo);
			if (vandalismo != null){
				
				ViewUtils.setText(this, R.id.text_fact, "Avería causada por averías de agentes atmosférico, vandalismo y otras incidencias");
				ViewUtils.setVisibility(this, R.id.text_fact, parte.isVandalismo() ? View.VISIBLE : View.GONE);
				
				vandalismo.setOnCheckedChangeListener((compoundButton, b) -> {
					if (compoundButton.isChecked()){
							AlertDialog.Builder adb = new AlertDialog.Builder(FichaParteActivity.this);
						    adb.setMessage("¿Está seguro de fact.pda por posible avería de agentes atmosféricos, vandalismos y otras incidencias?").setCancelable(true)
						    .setIcon(android.R.drawable.ic_dialog_alert)
						    .setPositiveButton(R.string.yes, (dialog, id) -> {
								parte.setVandalismo(true);
								loadModel();
						    	
						    })
						    .setNegativeButton(R.string.cancel, (dialog, id) -> {
								dialog.cancel();
								parte.setVandalismo(false);
								loadModel();
						    });
						 
						    AlertDialog alert = adb.create();
						    alert.show();
						    
						    
					}else {
						parte.setVandalismo(false);
						loadModel();
					}
				
				});
			}
		}
		else if (Company.isTecvalift() ){
			ViewUtils.setVisibility(this, R.id.observaciones_pda, View.GONE);
			ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.GONE);
		}else if (Company.isBosa() || Company.isBosaWB()){
			ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);		
		}
		
		if (isPuertas){
			ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
		}
		
		if (Company.isMaquinas()){
			ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
			ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
			ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
			
			ViewUtils.setText(this, R.id.piso_label, "Departamento");
			ViewUtils.setText(this, R.id.estadoAparato, "Máquina parada");
			ViewUtils.setText(this, R.id.codigoAparato_text, "Máquina");
			ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones de la Máquina");
			
			ViewUtils.setVisibility(this, R.id.frame_fechas, View.VISIBLE);		
		}
		
		if (aparato != null){
			
			// Serki and Coinsa show the PDA-specific observations. Every other company shows the
			// general observations.
			String txt = !Company.isSerki() && !Company.isCoinsa() ? aparato.getObservaciones() : aparato.getObservacionesPDA();
			ViewUtils.fillString(this, R.id.observaciones_pda1, txt);
		}
		
		// Companies outside this list get a checkbox that unlocks observaciones_pda1 in the else
		// branch.
		if( !Company.isBeltran() && !Company.isMagar() && !Company.isValida() && !Company.isElevamon() 
				&& !Company.permitirModificarObsPDAPrimeraPantalla() && !Company.isHeras()){
			if( Company.isCoinsa() ){
				ViewUtils.setEnabled(this, R.id.observaciones_pda1, true);

				// Coinsa refills the field that was filled just above, this time always with the
				// PDA observations.
				ViewUtils.fillString( this, R.id.observaciones_pda1, aparato.getObservacionesPDA() );	
			}
			else if( Company.isAcsa() ){
				ViewUtils.fillString( this, R.id.observaciones_pda1, aparato.getObservacionesPDA() );
			}
			else	 if( Company.isTecvalift() && findViewById(R.id.observaciones_pda_chk) != null ) {
				ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
				
				ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
				ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
				
				CheckBox cbActivarEdicion = (CheckBox) findViewById(R.id.observaciones_pda_chk);
				
				// Only the state the checkbox has right now is applied. After that, the listener
				// controls whether observaciones2 is editable.
				if( cbActivarEdicion.isChecked() ) {
					ViewUtils.setEnabled(this, R.id.observaciones, true);
				} else {
					ViewUtils.setEnabled(this, R.id.observaciones2, false);
				}
				
				ViewUtils.setVisibility(this, R.id.observaciones_pda_chk, VISIBLE);
				ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk, (buttonView, checked) -> {
					ViewUtils.setEnabled(this, R.id.observaciones2, checked);
					
					// Unticking throws away local edits. The observations are reloaded from the
					// stored apparatus and the pending-transfer flag is cleared, so the edited
					// text is never sent.
					if( !checked && aparato != null )  {
						Aparato aparatoDB = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
						
						aparato.setObservaciones(aparatoDB.getObservaciones());
						
						ViewUtils.fillString(this, R.id.observaciones2, aparatoDB.getObservaciones());
						
						aparato.setPendienteTraspaso(false);
					}
				});
			}
		} else {

			if( Company.isMagar() )
				ViewUtils.setEnabled( this, R.id.observaciones_pda1, true );
			
			if (Company.isHeras() || Company.isSigma())
				ViewUtils.fillString(this, R.id.observaciones_pda1, aparato != null ? aparato.getObservacionesPDA() : null );
			else
				ViewUtils.fillString(this, R.id.observaciones_pda1, aparato != null ? aparato.getObservaciones() :  null);
		
			ViewUtils.setVisibility(this, R.id.observaciones_pda_chk1, VISIBLE);
			
			if (Company.isHeras() || Company.isSigma())
				ViewUtils.setText(this,  R.id.observaciones_pda_chk1, "Observaciones Aparato");
			
			// Unticking restores both observation fields from the stored apparatus and clears
			// pendienteTraspaso, so no local edit is kept for sync.
			ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk1, (buttonView, checked) -> {
				ViewUtils.setEnabled(this, R.id.observaciones_pda1, checked);
				if( !checked && aparato != null )  {
					Aparato aparatoDB = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
					aparato.setObservaciones(aparatoDB.getObservaciones());
					aparato.setObservacionesPDA(aparatoDB.getObservacionesPDA());
					
					if (Company.isHeras() || Company.isSigma())
						ViewUtils.fillString(this, R.id.observaciones_pda1, aparatoDB.getObservacionesPDA());
					else
						ViewUtils.fillString(this, R.id.observaciones_pda1, aparatoDB.getObservaciones());
					
					aparato.setPendienteTraspaso(false);
				}
			});
		}
		
		if( isMecano) {
			ViewUtils.fillString(this, R.id.finalizado, getString(R.string.finalizado));
			ViewUtils.fillString(this, R.id.finalizadoEnFirma, getString(R.string.finalizado));
			
			ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, VISIBLE);
			ViewUtils.setVisibility(this, R.id.observaciones_llaves, VISIBLE);
			ViewUtils.setVisibility(this, R.id.observaciones_trabajos_text, VISIBLE);
			ViewUtils.setVisibility(this, R.id.observaciones_trabajos, VISIBLE);
			ViewUtils.setVisibility(this, R.id.observaciones_partes_text, VISIBLE);
			ViewUtils.setVisibility(this, R.id.observaciones_partes, VISIBLE);
			ViewUtils.setVisibility(this, R.id.llaves_text, VISIBLE);
			ViewUtils.setVisibility(this, R.id.llaves, VISIBLE);
		}
		
		if( isMecano || isJohima ) {
			ViewUtils.setVisibility(this, R.id.btnSelDescripcion, VISIBLE);
			
			ViewUtils.setOnClickListener(this, R.id.btnSelDescripcion, v -> {
				Intent intent = new Intent( FichaParteActivity.this, ConceptosList.class);
				intent.putExtra(ConceptosList.PARAM_TIPO, "D");
				// Request code 9 returns a concept of type "D", used as the description.
				startActivityForResult( intent, DESCRIPCIONES_ACTIVITY);
			});			
			
		}
		
		if (Company.isExcel()){
			// Each code field is loaded with its own type letter: "M" for motivo, "O" for origen
			// and "R" for resolución.
			loadResolucion(R.id.codigo_motivo, parte.getCodigoAveria3(), "M");
			loadResolucion(R.id.codigo_origen, parte.getCodigoAveria4(), "O");
			loadResolucion(R.id.codigo_resolucion, parte.getCodigoAveria2(), "R");
		}
		
		if (Company.isDomingo()){
			ViewUtils.setVisibility(this, R.id.status_rec_text, View.VISIBLE);			
			ViewUtils.setVisibility(this, R.id.select_status_recordatorio, View.VISIBLE);
			ViewUtils.fillSpinner(this, R.id.select_status_recordatorio, R.array.seleccion_status_list_recordatorios, R.array.seleccion_status_list_recordatorios_values);
		
			
			Spinner recordatoriosSp = (Spinner) findViewById(R.id.select_status_recordatorio);
			if (recordatoriosSp != null) {
				// Every spinner selection, including the first automatic one, reloads the reminder
				// list with the new status filter.
				recordatoriosSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				    @Override
				    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				    	loadRecordatorios();
				    }

				    @Override
				    public void onNothingSelected(AdapterView<?> parentView) {

				    }
				});
			}
			
			
		}else{
			if (Company.isSigma()){
				ViewUtils.setFocusable(this, R.id.observaciones_libre, false);
			}else if (Company.isBosa() || Company.isBosaWB()){
				ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);				
				ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
				ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
				
				ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
				ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
			}else{
				if (isInyman){
					ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
					ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
					
				}
			}
		}
		
		if (isJohima || Company.isPolo()){
			
			ViewUtils.setText(this, R.id.observaciones_llaves_text, getString( R.string.ubicacion_llaves ));
			ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, VISIBLE);
			ViewUtils.setVisibility(this, R.id.observaciones_llaves, VISIBLE);
			
			ViewUtils.setVisibility(this, R.id.modif_llaves, VISIBLE);
			
			// The keys field starts editable only if "modify keys" is already ticked. Clicking the
			// box toggles it afterwards.
			ViewUtils.setEnabled(this, R.id.observaciones_llaves,  ViewUtils.getBooleanView(this, R.id.modif_llaves ,false));
			
			if (aparato!= null){
				ViewUtils.setOnClickListener(this, R.id.modif_llaves, v -> {
					CheckBox checkbox= (CheckBox)v;
					
					ViewUtils.setEnabled(this, R.id.observaciones_llaves, checkbox.isChecked());						
				});
				ViewUtils.fillString(this, R.id.observaciones_llaves,aparato.getLlavin());
			}
		}
		
		if (Company.isDepablos() || Company.isAPM()){
			ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
		}
		
		// Both "finalizado" boxes show the same parte flag. The listener set up further down keeps
		// them in step.
		ViewUtils.fillBoolean(this, R.id.finalizado, parte.isFinalizado());
		ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, parte.isFinalizado());
		
		if 	(!Company.isTecvalift()){
			ViewUtils.fillString(this, R.id.observaciones2, parte.getObservaciones());
		}
		
		ViewUtils.fillString(this, R.id.resolucion, parte.getResolucion());
		
		if (parte.getMarcaje() != null){
			ViewUtils.setVisibility(this, R.id.info_marcaje, View.VISIBLE);
			ViewUtils.fillString(this, R.id.info_marcaje, String.format("%s %s", adf.format(parte.getMarcaje()), parte.getTipoMarcaje()));
			
		}else{
			ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
		}
		
		if (Company.isElcanLasso() ){
			ViewUtils.setVisibility(this, R.id.frame_horas_maquina, VISIBLE);
			ViewUtils.setText(this, R.id.num_horas_maquina, String.valueOf( parte.getHorasMaquina()) );
			
		}else if (Company.isMagg() || Company.isAso()){
			if (parte.getMarcaje2() != null){
				ViewUtils.setVisibility(this, R.id.info_marcaje2, View.VISIBLE);
				ViewUtils.fillString(this, R.id.info_marcaje2, String.format("%s %s", adf.format(parte.getMarcaje2()), parte.getTipoMarcaje2()));
			}else{
				ViewUtils.setVisibility(this, R.id.info_marcaje2, View.GONE);
			}
		}
		else if (Company.isBidea()){
			ViewUtils.setBackgroundColor(this, R.id.observaciones_pda1, Color.WHITE);
			ViewUtils.setTextColor(this, R.id.observaciones_pda1, Color.BLACK);
		}
		
		// Turns on date and signature editing for the companies listed in
		// allowModificarFechasFirmas.
		if (allowModificarFechasFirmas) {
			enableModificarFechasFirma();					
		}
		
		ViewUtils.fillString(this, R.id.firmante, parte.getFirmante());
		ViewUtils.fillString(this, R.id.piso_firmante, parte.getPisoFirmante());	
		
		// Camprubi swaps in its own incidence list only for a parte that is already closed, before
		// the stored item is selected below.
		if (Company.isCamprubiDorderelE() && parte.getFechaFin() != null){			
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
		}
		
		ViewUtils.setSpinnerItem( this, R.id.incidencia_firma, parte.getIncidenciaFirma() );
		
		if( Company.isEpsilon() ) {
			ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
			ViewUtils.setText(this, R.id.btnAddMaterial, "Mi almacén");
		}
		
		ViewUtils.fillBoolean(this, R.id.estadoAparato, parte.getEstadoAparato() == 1);
		
		if( parte.getFechaEntrada() != null )
			ViewUtils.fillString(this, R.id.fecha_entrada, adf.format(parte.getFechaEntrada()));
		
		if( parte.getFechaSalida() != null )
			ViewUtils.fillString(this, R.id.fecha_salida, adf.format(parte.getFechaSalida()));
		
		if( Company.isCoinsa() ) {
			
			ViewUtils.setVisibility( this, R.id.tvAguaFoso, VISIBLE );
			ViewUtils.setVisibility( this, R.id.spAguaFoso, VISIBLE );
			
			ViewUtils.fillSpinner(this, R.id.spAguaFoso, R.array.agua_foso_keys, R.array.agua_foso_values );
			// The spinner position stands for check1: 1 when true, 0 when false.
			ViewUtils.setSpinnerItem( this, R.id.spAguaFoso, parte.isCheck1() ? 1 : 0 );
		}
		else if (Company.isElevan()){
			ViewUtils.setVisibility( this, R.id.presupuestado, VISIBLE );
			ViewUtils.fillBoolean(this, R.id.presupuestado, parte.isPresupuesto());
		}
		else if (Company.isLimarlift()){
			ViewUtils.setVisibility(this, R.id.check1, VISIBLE);
			ViewUtils.setText(this, R.id.check1, getString(R.string.imp_parte_manual));
			ViewUtils.fillBoolean(this, R.id.check1, parte.isCheck1());
		}
		else if( Company.isAPM() ) {
			ViewUtils.setText(this, R.id.check1b, "Golpe"); 
			ViewUtils.fillBoolean(this, R.id.check1b, parte.isCheck1());
			
			ViewUtils.setVisibility( this, R.id.check1b, View.VISIBLE );
			
			if( admin!=null ) {
				ViewUtils.setVisibility(this, VISIBLE, R.id.lbl_administrador, R.id.infoAdministrador);				
				ViewUtils.fillString(this, R.id.infoAdministrador, admin.getInfo());
			}
			
			ViewUtils.setVisibility( this, R.id.calidad_de, VISIBLE );
			
			ViewUtils.setVisibility( this, R.id.calidad_de_text, View.VISIBLE );
			ViewUtils.fillString( this, R.id.calidad_de_text, parte.getObservacionesCalidad() );
			
			ViewUtils.setVisibility( this, R.id.spTipoContacto, VISIBLE );
			// The order of these entries is the index that loadContactos reads through the spinner
			// selection.
			ViewUtils.setSpinnerAdapter( this, R.id.spTipoContacto, new String[]{"Todos los contactos","Contactos contrato","Contactos cliente","Contactos administrador"} );
			ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.spTipoContacto, new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					loadContactos( true, false );
				}
			});			
		}
		else if( Company.isPlamber() || Company.isSolver() || Company.isABA() ) {
			ViewUtils.setVisibility( this, R.id.enviarPorEmail, VISIBLE );
			ViewUtils.fillBoolean( this, R.id.enviarPorEmail, parte.isEnviarPorEmail() );
		}else if (Company.isTeide()){
			ViewUtils.setVisibility( this, R.id.enviarPorEmail, VISIBLE );
			
			ViewUtils.setText(this, R.id.enviarPorEmail, "Incidencia");
			
		}
		else if ( Company.isValida() ){
			ViewUtils.setText(this, R.id.check1b, "Requereix atenció"); 
			ViewUtils.fillBoolean(this, R.id.check1b, parte.isCheck1());
			
			ViewUtils.setVisibility( this, R.id.check1b, View.VISIBLE );
			
		}else if ( Company.isRuiz() ){
			ViewUtils.setText(this, R.id.check1b, "Requiere atención"); 
			ViewUtils.fillBoolean(this, R.id.check1b, parte.isCheck1());
			
			ViewUtils.setVisibility( this, R.id.check1b, View.VISIBLE );
			
		}else if( Company.isDuplex() ) {
			
			ViewUtils.setVisibility( this, R.id.calidad_de, VISIBLE );
			
			ViewUtils.setVisibility( this, R.id.calidad_de_text, View.VISIBLE );
			ViewUtils.fillString( this, R.id.calidad_de_text, parte.getObservacionesCalidad() );
			
			ViewUtils.fillString(this, R.id.calidad_de, getString(R.string.rut_de_firmante) );
			
		}
		
		if( Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor()
			|| Company.isSolutionLift() || Company.isLaHulla() || Company.isSoler() || Company.isLaplana()
			|| Company.isAPM() || Company.isOctavio()
			)
		{
			ViewUtils.setVisibility( this, R.id.conceptos_text, View.VISIBLE );
			ViewUtils.setVisibility( this, R.id.conceptos, View.VISIBLE );
			
			if (Company.isSoler() || Company.isAPM()){
				ViewUtils.setText(this, R.id.conceptos_text, "Tipo Hora:");
			}
			
			ViewUtils.fillString( this, R.id.concepto, parte.getDescripcionConcepto() );
			
			ViewUtils.fillDouble( this, R.id.num_horas, parte.getHorasCalidad(),false);
			ViewUtils.fillString( this, R.id.motivo_horas, parte.getObservacionesCalidad() );
		}
		
		if( Company.isBosa() || Company.isBosaWB() ) {
			ViewUtils.fillString( this, R.id.nota_interna, parte.getObservacionesCalidad() );
		} else {
			if( Company.isSoren() )
			 ViewUtils.fillString( this, R.id.nota_interna, parte.getObservacionesInternas() );
			else if (Company.isMaber()){
				ViewUtils.setVisibility(this, R.id.num_horas_txt, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.num_horas, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.descripcion_taller_txt, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.descripcion_taller, View.VISIBLE);
				
			}else if (Company.isRamaseGa()){
				ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);				
				ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
				ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
				
				ViewUtils.setVisibility(this, R.id.check1, VISIBLE);
				ViewUtils.setText(this, R.id.check1, "En observación");
				ViewUtils.fillBoolean(this, R.id.check1, parte.isCheck1());
				ViewUtils.fillString(this, R.id.kms_parte, parte.getKmsParte());
				
				ViewUtils.fillString(this, R.id.observaciones_internas, parte.getObservacionesInternas());
			}
		}
		
		if ( Company.isExcel() || Company.isIntegra() || Company.isBeltran() || Company.isSigma() || Company.isAscentec() || Company.isSenkel() || Company.isKronolift() ){
			ViewUtils.setVisibility(this, R.id.frame_observaciones_internas, View.VISIBLE);
			ViewUtils.fillString(this, R.id.observaciones_internas, parte.getObservacionesInternas());
			
			if (Company.isIntegra()){
				ViewUtils.setVisibility(this, R.id.resolucion_sel_title, View.VISIBLE);
				ViewUtils.setText(this, R.id.resolucion_sel_title, "Resolución");				
			}
			
		}
		
		if (Company.isRuiz()){
			ViewUtils.setVisibility(this, R.id.frame_observaciones_internas, View.VISIBLE);
			ViewUtils.fillString(this, R.id.observaciones_internas_avisos, parte.getObservacionesInternas());		
		}
		
		if (Company.isSigma()){
			ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getObservaciones());
			// For Sigma this line reads aparato without a null check, so it expects the apparatus
			// to be loaded.
			pausarParte(R.id.btnPausar);
		}
			
		if( Company.isVilber() )	{
			ViewUtils.fillString( this, R.id.dni, parte.getDni() );
			ViewUtils.setVisibility( this, R.id.frame_dni, VISIBLE );
		}
		if (Company.isEpsilon() ){
			ViewUtils.setVisibility( this, R.id.frame_dni, VISIBLE );
		}
		
		if (Company.isElevan()){
			ViewUtils.fillString( this, R.id.observaciones_edit_text, parte.getObservacionesCalidad() );			
		}
		
		if (Company.isSigmaLift()){
			ViewUtils.setVisibility( this, R.id.check1, VISIBLE );
			
			ViewUtils.setVisibility( this, R.id.CheckEnAlmacen, VISIBLE );
			ViewUtils.setVisibility( this, R.id.CheckEnProveedor, VISIBLE );
			
			ViewUtils.fillBoolean( this, R.id.CheckEnAlmacen, parte.getEnAlmacen() );
			ViewUtils.fillBoolean( this, R.id.CheckEnProveedor, parte.getEnProveedor() );
			
			ViewUtils.setText(this, R.id.check1, "Revisione annuale");
			ViewUtils.fillBoolean(this, R.id.check1, parte.isCheck1());
			
			ViewUtils.setOnCheckedChangeListener( this, R.id.check1, (buttonView, checked) -> {
				// The annual-review box shows the operario questionnaire button only while it is
				// ticked.
				ViewUtils.setVisibility( this, R.id.btnCuestionarioOpe, checked ? View.VISIBLE : View.GONE );
			});
		}

		if (Company.isExtinsa()){
			ImageButton btnCodigoBarras2 = (ImageButton) findViewById(R.id.btnCodigoBarras2);
			ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE );
			
			if (btnCodigoBarras2 != null) {
				btnCodigoBarras2.setVisibility(View.VISIBLE);
				
				// Scanning and the incidence listener are set up only while the parte has no end
				// date. Once it is closed, the barcode button is hidden but keeps its space.
				if( parte.getFechaFin() == null ) {
					ViewUtils.setSpinnerOnItemSelectedListener( this, R.id.incidencia_firma, incidenciaFirmaListener );
					
					btnCodigoBarras2.setOnClickListener(v -> {
						final IntentIntegrator integrator = new IntentIntegrator(FichaParteActivity.this);
						
						// Request code 49375 is handed to IntentIntegrator as the scan's request
						// code. Magg and Aso use it once a first marking exists, so the result
						// counts as the second marking.
						if( ( Company.isMagg() || Company.isAso() ) && parte.getMarcaje() != null )
							integrator.setRequestCode(CB_END_REQUEST_CODE);
						
						integrator.initiateScan();
					});
				}
				else{
					// This hides btnCodigoBarras, not btnCodigoBarras2, and assumes that view
					// exists in the layout.
					findViewById(R.id.btnCodigoBarras).setVisibility(View.INVISIBLE);
				}
			}
		}
		else{
			Button btnCodigoBarras = (Button) findViewById(R.id.btnCodigoBarras);			
			if (btnCodigoBarras != null) {
				if( parte.getFechaFin() == null ) {
					ViewUtils.setSpinnerOnItemSelectedListener( this, R.id.incidencia_firma, incidenciaFirmaListener );
					
					btnCodigoBarras.setOnClickListener(viewButton -> {
						final IntentIntegrator integrator = new IntentIntegrator(FichaParteActivity.this);
						
						if( ( Company.isMagg() || Company.isAso() ) && parte.getMarcaje() != null )
							integrator.setRequestCode(CB_END_REQUEST_CODE);
						
						integrator.initiateScan();
					});
				}
				else{
					findViewById(R.id.btnCodigoBarras).setVisibility(View.INVISIBLE);
				}
			}
		}
		
		if (Company.isDurango()) {
			ViewUtils.setVisibility(this, R.id.tipo_parte_layout, View.VISIBLE);
			
			if(!StringUtils.isEmpty(parte.getTipoParte())){
				ViewUtils.setSpinnerItem(this, R.id.tipo_parte_spinner, parte.getTipoParte());
			}
			
		}
		
		Button btnFechaFin = (Button) findViewById( R.id.btnFechaFin );		
		if( btnFechaFin != null ) {
			btnFechaFin.setOnClickListener(view -> {
				// An end scan needs a start date. If an end date already exists, the operario must
				// confirm before it is scanned again.
				if( parte.getFechaInicio() != null ) {
					if( parte.getFechaFin() != null ) {
						AlertDialog.Builder adb = new AlertDialog.Builder( FichaParteActivity.this );
					    adb.setMessage(R.string.nueva_fecha_fin)
					        .setCancelable(false)
					        .setIcon(android.R.drawable.ic_dialog_alert)
					        .setPositiveButton(R.string.si,(dialog, id) -> {
							   	dialog.cancel();
							   	
						    	IntentIntegrator integrator = new IntentIntegrator( FichaParteActivity.this);
						    	integrator.setRequestCode(CB_END_REQUEST_CODE);
						    	integrator.initiateScan();
					       })
					       .setNegativeButton(R.string.no,(dialog, id) -> {
							   	dialog.cancel();
					       });
					    
					    AlertDialog alert = adb.create();
					    
					    alert.show();
					    
					}
					else {
				    	IntentIntegrator integrator = new IntentIntegrator( FichaParteActivity.this );
				    	integrator.setRequestCode(CB_END_REQUEST_CODE);
				    	integrator.initiateScan();
					}
				}
				else {
					Toast.makeText(FichaParteActivity.this, R.string.falta_fecha_inicio, Toast.LENGTH_SHORT).show();	
				}
			});
		}
		
		Button btnFechaFin2 = (Button) findViewById( R.id.btnFechaFin2 );	
		if( btnFechaFin2 != null ) {
			btnFechaFin2.setOnClickListener ( view ->{
				
				if( parte.getFechaInicio() != null ) {
					// Stamps the current time as the end date only once. A second press only shows
					// a toast.
					if( parte.getFechaFin() == null ) {
						DateFormat adf2 = DateFormat.getDateTimeInstance();
						parte.setFechaFin( new Date() );
						ViewUtils.fillString(FichaParteActivity.this, R.id.fecha_finFichaje, adf2.format(parte.getFechaFin()));
					}
					else
						Toast.makeText(FichaParteActivity.this, "Ya hay Fecha Fin", Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(FichaParteActivity.this, R.string.falta_fecha_inicio, Toast.LENGTH_SHORT).show();
						
			});
		}
		
		Button btnFechaInicio = (Button) findViewById( R.id.btnFechaInicio );	
		if( btnFechaInicio != null ) {
			btnFechaInicio.setOnClickListener(view -> {
				// A new start scan first clears the old start date, and only after the operario
				// confirms.
				if( parte.getFechaInicio() != null ) {
					AlertDialog.Builder adb = new AlertDialog.Builder( FichaParteActivity.this );
				    adb.setMessage("Ya hay Fecha Inicio, desea continuar?")
				        .setCancelable(false)
				        .setIcon(android.R.drawable.ic_dialog_alert)
				        .setPositiveButton(R.string.yes,(dialog, id) -> {
				        	parte.setFechaInicio( null );
				    	    	
					    	IntentIntegrator integrator = new IntentIntegrator(FichaParteActivity.this);
					    	integrator.setRequestCode(CB_END_REQUEST_CODE);
					    	integrator.initiateScan();
				       })
				       .setNegativeButton(R.string.cancel,(dialog, id) -> {
							dialog.cancel();
				       });
				    AlertDialog alert = adb.create();
				    alert.show();

				}
				else {
			    	IntentIntegrator integrator = new IntentIntegrator(FichaParteActivity.this);
			    	integrator.setRequestCode(CB_END_REQUEST_CODE);
			    	integrator.initiateScan();
				}
				
			});
		}
		
		
		Button btnFechaInicio2 = (Button) findViewById( R.id.btnFechaInicio2 );	
		if( btnFechaInicio2 != null ) {
			btnFechaInicio2.setOnClickListener ( view -> {
				// Stamps the current time as the start date only once. Later presses do not
				// overwrite it.
				if( parte.getFechaInicio() == null ) {
					DateFormat adf2 = DateFormat.getDateTimeInstance();
					parte.setFechaInicio( new Date() );
					ViewUtils.fillString(FichaParteActivity.this, R.id.fecha_inicio_Fichaje, adf2.format(parte.getFechaInicio()));
				}
				else
					Toast.makeText(FichaParteActivity.this, "Ya hay Fecha Inicio", Toast.LENGTH_SHORT).show();
							
			});
		}

		if( verDatosTecnicos || Company.verPlantillaDatosTecnicos() || Company.isLazaro() ){
			
			Button btnDatosTecnicos = (Button) findViewById(R.id.btnDatosTecnicos);
			if( btnDatosTecnicos != null && aparato != null) {
				// Malift keeps the button hidden but still gets the click handler.
				if( !Company.isMalift() )
					btnDatosTecnicos.setVisibility(View.VISIBLE);
				
				btnDatosTecnicos.setOnClickListener(v -> {
					// The template view takes priority over Lazaro, and Lazaro over the plain
					// apparatus record.
					if( Company.verPlantillaDatosTecnicos() ) {
						ViewUtils.showPlantillaDatosTecnicosActivity(FichaParteActivity.this, parte.getCodigoAparato());
					} else if( Company.isLazaro() ) {
						
						Intent i = new Intent(FichaParteActivity.this, FichaAparatoLazaroActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("CODIGO_APARATO", parte.getCodigoAparato());
						bundle.putString("TIP_APARATO", aparato.getTipoAparato() );
						bundle.putString("MOD_APARATO", aparato.getTipoAparato2() );
						bundle.putString("TIP_BTN", "generico" );
						i.putExtras(bundle);
						
						startActivity(i);
					} else {
						Intent i = new Intent(FichaParteActivity.this, 
								Company.isAsgonza() || Company.isJarama() ? FichaAparatoAsgonzaActivity.class : FichaAparatoActivity.class);
						
						Bundle bundle = new Bundle();
						bundle.putString("CODIGO_APARATO", parte.getCodigoAparato());
						i.putExtras(bundle);
						
						startActivity(i);
					}
					
				});
			}
		}
		
		if( Company.isLazaro() ) {
			Button btnDatosTecnicos2 = (Button) findViewById(R.id.btnDatosTecnicosEspecificos);
			if( btnDatosTecnicos2 != null && aparato != null) {
				// The specific data button appears only for apparatus types AE1, AE2, AH1 and AH2.
				// This compare needs a non-null tipoAparato.
				if (aparato.getTipoAparato().equals("AE1") || aparato.getTipoAparato().equals("AE2")
						|| aparato.getTipoAparato().equals("AH1") || aparato.getTipoAparato().equals("AH2")){
					btnDatosTecnicos2.setVisibility(View.VISIBLE);
					
					btnDatosTecnicos2.setOnClickListener(v -> {
						
						Intent i = new Intent(FichaParteActivity.this, FichaAparatoLazaroActivity.class);
	
						Bundle bundle = new Bundle();
						bundle.putString("CODIGO_APARATO", parte.getCodigoAparato());
						bundle.putString("TIP_APARATO", aparato.getTipoAparato() );
						bundle.putString("MOD_APARATO", aparato.getTipoAparato2() );
						bundle.putString("TIP_BTN", "especifico" );
						i.putExtras(bundle);
						
						startActivity(i);
						
					});
				}
				else
					btnDatosTecnicos2.setVisibility(View.GONE);
			}			
		}
		
		ImageButton btnConceptos = (ImageButton) findViewById(R.id.btnConceptos);		
		if (btnConceptos != null) {
			btnConceptos.setOnClickListener(v -> {
				if (Company.isAPM()){
					Intent intent = new Intent( FichaParteActivity.this, ConceptosList.class);
					intent.putExtra(ConceptosList.PARAM_TIPO, "T");
					// Request code 11 returns a concept. APM limits the list to type "T".
					startActivityForResult( intent, CONCEPTOS_ACTIVITY);
				}
				else {
					startActivityForResult( new Intent( FichaParteActivity.this, ConceptosList.class), CONCEPTOS_ACTIVITY);
				}
			});				
		}

		if (Company.isAsvall() || isVertitec || Company.isLimarlift() || Company.isSoler()
				|| Company.isDictator()){
			ViewUtils.setVisibility(this, R.id.frame_fechas, View.VISIBLE);
		}
		
		loadContactosModel();
		
		if (Company.isDictator() || Company.isSerki()){
			ViewUtils.fillString(this, R.id.observaciones_libre, parte.getObservacionesInternas());
		}
		
		if( Company.activarModuloFacturacion() ){
			loadFacturacion();
		}
					
		// All edit handlers below are attached only while the parte is still open, that is, while
		// it has no end date. A closed parte loads read-only.
		if (parte.getFechaFin() == null) {
			
			CheckBox checkFinalizado = (CheckBox) findViewById(R.id.finalizado);
			CheckBox checkFinalizadoFirma = (CheckBox) findViewById(R.id.finalizadoEnFirma);

			if (checkFinalizado != null) {
				
				// Each finalizado box carries the other one as its tag, so the shared listener can
				// mirror a change onto the other box.
				checkFinalizado.setTag(checkFinalizadoFirma);
				checkFinalizado.setOnCheckedChangeListener(finalizadoListener);				
			}

			if (checkFinalizadoFirma != null) {
				checkFinalizadoFirma.setTag(checkFinalizado);
				checkFinalizadoFirma.setOnCheckedChangeListener(finalizadoListener);
				
				if (isDepablos ){
					checkFinalizadoFirma.setVisibility(View.GONE);					
				}					
			}
		
			TextView view = (TextView) findViewById(R.id.fecha_entrada);
			if( view != null ) {
				view.setOnClickListener(v -> {
					// Request codes 997, 998 and 999 pick the travel, entry and exit dates when
					// the result comes back.
					showDateTime(TIME_DIALOG_INICIO_ID, parte.getFechaEntrada());
				});
			}
			
			view = (TextView) findViewById(R.id.fecha_salida);
			if( view != null ) {
				view.setOnClickListener(v -> {
					showDateTime(TIME_DIALOG_FIN_ID, parte.getFechaSalida());
				});
			}
			
			view = (TextView) findViewById(R.id.fecha_desplazamiento);
			if( view != null && (DorderelApplication.getConfig().isPermitirModificarDesplazamiento() || Company.isYelamos() || Company.isOctavio())) {
				view.setOnClickListener(v -> {
					showDateTime(TIME_DIALOG_DESPLAZAMIENTO_ID, parte.getFechaDesplazamiento());
				});
			}
			
			
			// Cume24 uses the shared picker with codes 993 to 995. For the travel date this
			// replaces the click handler set just above.
			if (Company.isCume24()) {
				view = (TextView) findViewById(R.id.fecha_inicio);
				if( view != null ) {
					view.setOnClickListener(clickedView -> {
						ViewUtils.showDateTime( this, parte.getFechaInicio(), TIME_DIALOG_INICIO_ID2 );
					});
				}
				view = (TextView) findViewById(R.id.fecha_fin);
				if( view != null ) {
					view.setOnClickListener(clickedView -> {
						ViewUtils.showDateTime( this, parte.getFechaFin(), TIME_DIALOG_FIN_ID2 );
					});						
				}
				view = (TextView) findViewById(R.id.fecha_desplazamiento);
				if( view != null ) {
					view.setOnClickListener(clickedView -> {
						ViewUtils.showDateTime( this, parte.getFechaDesplazamiento(), TIME_DIALOG_DESPLAZAMIENTO_ID2 );
					});
				}
			}

			ImageButton btnContactos = (ImageButton) findViewById(R.id.btnContactos);
			if (btnContactos != null) {
				btnContactos.setOnClickListener(v -> {
					selectContacto(false);
				});
			}
			
			ImageButton btnEmails =	 (ImageButton) findViewById(R.id.btnEmails);
			if (btnEmails != null) {
				btnEmails.setOnClickListener(v -> {
					selectContacto(true);
				});
			}
			
			activaContactos();
			
			ViewUtils.setOnClickListener(this, R.id.btnCallPresidente, callClicklistener);
			ViewUtils.setOnClickListener(this, R.id.btnCallSecretario, callClicklistener);
			ViewUtils.setOnClickListener(this, R.id.btnCallPortero, callClicklistener);
			ViewUtils.setOnClickListener(this, R.id.btnCallContacto, callClicklistener);
			ViewUtils.setOnClickListener(this, R.id.btnNavigator, navigatorClicklistener);
			if(Company.isEbyp()){
				ViewUtils.setVisibility(this, R.id.btnNavigator, View.GONE);
			}
			
			if (Company.hasCuestionarios()){
				Button btnCuestionario = (Button) findViewById( R.id.btnCuestionario );				
				if( btnCuestionario != null ) {
					btnCuestionario.setVisibility(View.VISIBLE);
					btnCuestionario.setOnClickListener(view2 -> {
						askCuestionario();
					});
				}
				
				Button btnCuestionarioOpe = (Button) findViewById( R.id.btnCuestionarioOpe );				
				if( btnCuestionarioOpe != null ) {
					btnCuestionarioOpe.setVisibility(View.VISIBLE);
					btnCuestionarioOpe.setOnClickListener(view2 -> {
						// A questionnaire is assigned only to an open parte that has none yet.
						// Once the parte is closed it opens read-only.
						if( parte.getFechaFin() == null && StringUtils.isEmpty( parte.getCuestionarioOpeId()))
							parte.setCuestionarioOpeId( DataContext.getCuestionario().getActiveCuestionarioIdByTipo("P", "O") );
						
						if( !StringUtils.isEmpty( parte.getCuestionarioOpeId() ) ) {
							Intent intent = new Intent( FichaParteActivity.this, FichaCuestionarioActivity.class);
							
							Bundle bundle = new Bundle();
							bundle.putInt( "ID", parte.getId() );
							bundle.putString( "CUESTIONARIOID", parte.getCuestionarioOpeId() );
							bundle.putString( "TIPO", "P" );
							bundle.putString( "DESTINATARIO", "O" );
							bundle.putBoolean( "PARAM_READONLY", parte.getFechaFin() != null );
							intent.putExtras(bundle);
							startActivity(intent);
						}
						else {
							Toast.makeText(FichaParteActivity.this, R.string.msg_sincuestionario, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	
		if( Company.isExcel() ) {
			// All three lists share request code 23. The PARAM_TIPO value ("O", "M" or "R") tells
			// which field the result belongs to.
			ViewUtils.setVisibility( this, VISIBLE, R.id.label_origen, R.id.frame_origen, 
												    R.id.label_resolucion, R.id.frame_resolucion,
												    R.id.label_motivo, R.id.frame_motivo );
			ImageButton btnOrigen = (ImageButton) findViewById( R.id.btnOrigen );
			if( btnOrigen != null ) {
				btnOrigen.setOnClickListener(v -> {
					Intent intent = new Intent( FichaParteActivity.this, ResolucionAvisoList.class);
					intent.putExtra(ResolucionAvisoList.PARAM_TIPO, "O" );
					startActivityForResult( intent, RESOLUCIONAVISO_ACTIVITY );
				});				
			}
			
			ImageButton btnMotivo = (ImageButton) findViewById( R.id.btnMotivo );
			if( btnMotivo != null ) {
				btnMotivo.setOnClickListener(v -> {
					Intent intent = new Intent( FichaParteActivity.this, ResolucionAvisoList.class);
					intent.putExtra(ResolucionAvisoList.PARAM_TIPO, "M" );
					startActivityForResult( intent, RESOLUCIONAVISO_ACTIVITY );
				});				
			}
			
			ImageButton btnResolucion = (ImageButton) findViewById( R.id.btnResolucion );
			if( btnResolucion != null ) {
				btnResolucion.setOnClickListener(v -> {
					Intent intent = new Intent( FichaParteActivity.this, ResolucionAvisoList.class);
					intent.putExtra(ResolucionAvisoList.PARAM_TIPO, "R" );
					startActivityForResult( intent, RESOLUCIONAVISO_ACTIVITY );
				});				
			}

		}
		
		if( Company.isMarenostrum() ) {
			ViewUtils.setVisibility(this, GONE, R.id.frame_secretario, R.id.frame_portero, R.id.frame_contacto, 
					R.id.email_presidente, R.id.email_text);
			
			if( aparato != null ) {
				ViewUtils.fillString(this,R.id.nombre_presidente, aparato.getPresidente());
				ViewUtils.fillString(this,R.id.telefono_presidente, aparato.getTelPresidente());
				ViewUtils.fillString(this, R.id.piso_presidente, aparato.getPisoPresidente());				
			}	
		}
		
		if (Company.isHeras()) {
			ViewUtils.setText(this, R.id.observaciones_pda_chk1, "Observaciones Aparato");
		}
		
		
		if ((Company.isEverest()||Company.isUtebo()||Company.isQualityLimp())&&(parte.getFechaInicio() != null)) {
			ViewUtils.fillString(this, R.id.fecha_inicio_Fichaje, adf.format(parte.getFechaInicio()));
		}
		
		if (Company.isAitana() || Company.isSesElevacion() || Company.isBadescu()|| Company.isElevador() || Company.isTarazona()
				|| Company.isBSE() || Company.isDasan() || Company.isMoovintec() || Company.isHerclem() || Company.isEMSI()
				|| Company.isArtel() || Company.isAscel() ) {
			ViewUtils.setVisibility(this,R.id.notas_aparato2,VISIBLE);
			ViewUtils.setVisibility(this,R.id.notas_aparato_text2,VISIBLE);
			if (aparato !=null) {
				ViewUtils.fillString(this, R.id.notas_aparato2, aparato.getUbicacionContrapeso());
				
			}
		}
		if (Company.isAndes() || Company.isPlenoVivir()) {
			ViewUtils.setText(this, R.id.num_aviso, getString(R.string.num_aviso_andes));
		}
		
		// The client and admin helpers run after the generic fill, so their values win.
		if ( clientHelper != null ){
			clientHelper.loadModel();
		}
		
		if (adminHelper != null){
			adminHelper.loadModel();
		}
		
		if (Company.isEverest()||Company.isUtebo()){
			ViewUtils.setText(this,R.id.num_parte_text,"Nº Planning");
			ViewUtils.setText(this,R.id.num_parte,parte.getNumPartePDA());
			ViewUtils.setText(this, R.id.tipo_incidencia, parte.getMotivoParado());
			ViewUtils.setText(this, R.id.descripcion_incidencia, parte.getObservacionesParado());
			
			ViewUtils.setVisibility(this,View.VISIBLE,R.id.num_parte_text,R.id.num_parte,R.id.puntucion,R.id.incidenciaEverest);
			ViewUtils.setEnabled(this, R.id.descripcion_incidencia, !StringUtils.isEmpty(parte.getMotivoParado()));
			
			ViewUtils.setOnClickListener(this, R.id.btnTipoIncidencias, v ->{
					Intent i = new Intent( FichaParteActivity.this, TipoOnlineList.class);
					i.putExtra("PARAM_TITLE", "Tipos Incidencia");
					i.putExtra("PARAM_QUUERY_ID", "pdaTiposIncidencia" );
					// Request code 22 returns the chosen incidence type from the online list.
					startActivityForResult(i,TIPO_INCIDENCIA_ACTIVITY);
			});
		}
		if (Company.isSoler() || Company.isSetel()){
			ViewUtils.setVisibility(this, R.id.panel_aparato_parado, View.GONE);
		}

		if( Company.isCORCAN() ) {
			ViewUtils.setSpinnerItem(this, R.id.tipo_elevador, parte.getCodigoDepartamento());
			
			ViewUtils.setVisibility(this, R.id.tipo_elevador_firma, VISIBLE);
		}
		
		
		// The company-specific loaders run after all the generic setup so they can override any
		// widget set above. At most one from this chain runs.
		if (Company.isBaseRetec()){ 
			loadModelRetec();
		}else if (Company.isAlapontSL()){ 
			loadModelAlapontSL();
		}else if (Company.isAlapont()){ 
			loadModelAlapont();
		}else if (Company.isErsce()){ 
			loadModelErsce();
		}else if (Company.isLevelMurcia() || Company.isLinde()){ 
			loadModelLevelMurcia();
		}else if (Company.isRamaseGa()){ 
			loadModelRamaseGava();
		}else if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()){ 
			loadModelPadilla();
		}else if (Company.isMelco()){ 
			loadModelMelco();
		}else if (Company.isAsmen()){ 
			loadModelAsmen();	
		}else if (Company.isJansana()){ 
			loadModelJansana();	
		}else if (Company.isAutomatismosHuelva()){ 
			loadModelAutomatismosHuelva();			
		}else if (Company.isNexoted()){ 
			loadModelNexoted();			
		}else if (Company.isScoteclift() || Company.isHoistEngineering()){ 
			loadModelScoteclift();		
		}else if (Company.isAisdel() || Company.isBaseAisdel()){ 
			loadModelAisdel();	
		}else if (Company.isCCMedico()){ 
			loadModelCCMedico();	
		}else if (Company.isYelamos()){ 
			loadModelYelamos();	
		}else if (Company.isJaca()){ 
			loadModelJaca();	
		}else if (Company.isElevaris()){ 
			loadModelElevaris();	
		}else if (Company.isAndes() || Company.isPlenoVivir() ){ 
			loadModelAndes();	
		}else if (Company.isMaberCat() ){
			loadModelMabercat();
		}else if (Company.isIMCA() ){
			loadModelImca();
		}else if (Company.isPulse() ){
			loadModelPulse();
		}else if (Company.isMalift() ){
			loadModelMalift();
		}else if (Company.isQualityLimp() ){
			loadModelQualityLimp();
		}else if (Company.isAL2Gruas() ){
			loadModelAl2Gruas();
		}else if (Company.isABA() ||  Company.isMeleva() || Company.isReco() ){
			loadModelABA();
		}else if (Company.isEbyp() ){
			loadModelEbyp();
		}
		// JaDelCampo is outside the chain, so it runs in addition to any loader above.
		if(Company.isJaDelCampo()){
			loadModelJadelCampo();
		}
		
		
		// Ocultar Teclado
		ViewUtils.hideKeyboard( this );

		// This branch runs after everything else, so its contact fields are the final ones.
		if (Company.isRpaAutmatismos()){
			// recogemos los datos de contacto por código de cliente
			List<Contacto> contactos = DataContext.getContactos().getByCodigoCliente(parte.getCodigoCliente());
			
			// This local variable hides the aparato field. It is looked up again from the parte's
			// code.
			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(parte.getCodigoAparato());
			
			// If the parte's client has no contacts, the apparatus owner's contacts are tried
			// instead.
			if (aparato != null && (contactos == null || contactos.isEmpty())) {
				contactos = DataContext.getContactos().getByCodigoCliente( aparato.getCodigoCliente());
			}			
			
			if (contactos != null) {
				// Each contact overwrites the parte's name and phone. The loop stops at the first
				// contact that has both, otherwise the last contact's values remain.
				for (Contacto contacto : contactos) {
					parte.setPersonaContacto(contacto.getNombre());
					parte.setTelefonoContacto(contacto.getTelefono());
					if (parte.getPersonaContacto() != null && parte.getTelefonoContacto() != null) {
						break;
					}
				}
				
			}
			
			ViewUtils.setVisibility(this, R.id.frame_telefonos, View.GONE);
			ViewUtils.setVisibility(this, R.id.subframetel2, View.GONE);
			
			ViewUtils.setVisibility(this, R.id.persona_contacto, View.VISIBLE);
			
			if( parte.getTelefonoContacto() != null)
				ViewUtils.fillString(this, R.id.telefono_contacto, parte.getTelefonoContacto() );
			if( parte.getPersonaContacto() != null)
				ViewUtils.fillString(this, R.id.persona_contacto, parte.getPersonaContacto());
			
			ViewUtils.setOnClickListener(this, R.id.btnCallContacto, callClicklistener);
		}
		
		// Hides the technical data button even after an earlier branch made it visible.
		if (Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isLevelMurcia()) {
			ViewUtils.setVisibility(this, R.id.btnDatosTecnicos, View.GONE);
		}
	}

    /**
     * Both buttons open the picker with the start date as the initial value, so the end-date
     * picker opens on fechaInicio. Codes 900 and 901 tell the result handler which date is being
     * changed.
     */
    private void enableModificarFechasFirma(){
        //Permitir cambiar la fecha inicio de firma al pinchar en el botón fecha de inicio.
        ViewUtils.setOnClickListener(this, R.id.fecha_inicio, view -> showDateTime(TIME_DIALOG_FECHA_INICIO, parte.getFechaInicio()));

        //Permitir cambiar la fecha fin de firma al pinchar en el botón fecha de fin.
        ViewUtils.setOnClickListener(this, R.id.fecha_fin, view -> showDateTime(TIME_DIALOG_FECHA_FIN, parte.getFechaInicio()));

    }

    /**
     * Fills the PDA observations only when a device is loaded; the visibility changes apply either
     * way.
     */
    private void loadModelABA() {
        if(aparato != null) ViewUtils.fillString(this,R.id.observaciones_pda_1 ,aparato.getObservacionesPDA());

        ViewUtils.setVisibility(this, View.GONE, R.id.btnCodigoBarras, R.id.num_aviso, R.id.num_aviso_text, R.id.imprimir_fotos);

        ViewUtils.setVisibility(this,View.VISIBLE, R.id.imprimir_fotos_firmas);
    }

    private void loadModelEbyp(){
        ViewUtils.setVisibility(this, View.GONE,R.id.servicio24h,R.id.btnCodigoBarras);
    }

    private void loadModelJadelCampo(){
        loadFirmas();
    }

    /**
     * Does nothing unless isRamaseGava is set. The service checkboxes are filled from the device
     * only when one is loaded, and otherwise keep their layout state.
     */
    private void loadModelRamaseGava() {
        if(isRamaseGava){
            ViewUtils.setVisibility(this, R.id.servicio24h, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.servicio21h,View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.servicio22h, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.servicio24hReparacion, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.serviciogsm, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.festivo, View.VISIBLE);

            ViewUtils.setVisibility(this, R.id.select_est_apa_ori_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.select_est_apa_ori, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.select_est_apa_result_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.select_est_apa_result, View.VISIBLE);
            ViewUtils.setText(this, R.id.observaciones_parte_text, getString(R.string.obs_ascensor_aviso));

            ViewUtils.setSpinnerItem(this, R.id.select_est_apa_ori, parte.getTipoMarcaje());
            ViewUtils.setSpinnerItem(this, R.id.select_est_apa_result, parte.getTipoMarcaje2());

            if(aparato != null){
                ViewUtils.fillBoolean(this, R.id.servicio21h, aparato.isServicio21Horas());
                ViewUtils.fillBoolean(this, R.id.servicio22h, aparato.isServicio22Horas());
                ViewUtils.fillBoolean(this, R.id.serviciogsm, aparato.isServicioGsm());
                ViewUtils.fillBoolean(this, R.id.servicio24hReparacion, aparato.isServicio24hReparacion());
                ViewUtils.fillBoolean(this, R.id.servicio24h, aparato.isServicio24Horas());
            }
        }
    }

    private void loadModelAl2Gruas() {
        ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        ViewUtils.setText(this, R.id.piso_label, "Puesto de Trabajo");
        ViewUtils.setText(this, R.id.estadoAparato,"Acto");
    }

    private void loadModelQualityLimp(){
        ViewUtils.setVisibility(this, R.id.btnFechaInicio2, View.GONE);
        ViewUtils.setVisibility(this, R.id.btnFechaFin2, View.GONE);
    }

    /**
     * The estado_ot spinner and its label are first shown and set to the part's state, then hidden
     * again further down. The selected value still holds the state even though the user cannot see
     * it. pausarParte runs last, after the rest of the screen is set up.
     */
    private void loadModelMalift() {
        if(aparato != null){
            ViewUtils.setVisibility(this, R.id.frame_rae_aparato, View.VISIBLE);
            ViewUtils.fillString(this, R.id.rae_aparato, aparato.getNumRAE());
        }
        ViewUtils.setVisibility(this, R.id.estado_ot, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.estado_text, View.VISIBLE);
        ViewUtils.setSpinnerItem(this, R.id.estado_ot, parte.getEstado());

        ViewUtils.setVisibility(this, R.id.departamento, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.texto_departamento, View.VISIBLE);
        ViewUtils.setSpinnerItem(this, R.id.departamento, parte.getCodigoDepartamento());

        ViewUtils.setVisibility(this, R.id.lbl_fechaInicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);

        ViewUtils.setVisibility(this, R.id.lbl_fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);

        ViewUtils.setVisibility(this, R.id.tv_desplazamiento, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_desplazamiento, View.GONE);

        ViewUtils.setVisibility(this, R.id.estado_text, View.GONE);
        ViewUtils.setVisibility(this, R.id.estado_ot, View.GONE);

        ViewUtils.setVisibility(this, R.id.txt_materiales_incidencia, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.materiales_incidencia, View.VISIBLE);
        ViewUtils.setText(this, R.id.materiales_incidencia, parte.getMaterialesIncidencia());

        ParteUtils.loadMotivoParadoMalift(this, parte);

        pausarParte(R.id.btnPausarV2);
    }

    private void loadHistoricoPartes() {
        WebView wVHisPar = findViewById(R.id.webView_hispar);
        // Returns quietly when the current layout has no history WebView.
        if (wVHisPar == null) return;

        // "0" is sent as codigoAparato when there is no device or it has no code, so the history
        // page still loads instead of the query parameter holding "null".
        String codigoAparato = "0";
        if (aparato != null && aparato.getCodigoAparato() != null)
            codigoAparato = aparato.getCodigoAparato();

        Map<String, String> extraHeaders = new HashMap<>();

        String serviceUrl = DorderelApplication.getServiceUrl();
        String barCodeAddress = serviceUrl + "/Mobile/HistoricoPartes3?codigoAparato=" + codigoAparato;
        String accessToken =DorderelApplication.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            // With an empty token no Authorization header is sent.
            extraHeaders.put("Authorization", "Bearer " + accessToken);
        }

        // The bearer token goes only to URLs whose scheme, host and port match the service URL;
        // any other link inside the history page loads without extra headers, so the token never
        // reaches another origin.
        wVHisPar.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isSameOrigin(url, serviceUrl))
                    view.loadUrl(url, extraHeaders);
                else
                    view.loadUrl(url);
                // Returning true means the WebView does not load the URL itself; each link is
                // loaded again here so the header choice above applies to every page it visits.
                return true;
            }

        });

        // Las descargas se abren fuera de la aplicación
        wVHisPar.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        wVHisPar.getSettings().setJavaScriptEnabled(true);
        // Without a connection nothing is loaded and only a toast is shown; the WebView keeps
        // whatever it held before.
        if (DorderelApplication.isOnline())
            wVHisPar.loadUrl(barCodeAddress, extraHeaders);
        else
            Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible consultar Articulos Predeterminados!", Toast.LENGTH_LONG).show();

    }

    private static boolean isSameOrigin(String url, String baseUrl) {
        if (url == null || baseUrl == null) return false;
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        String scheme = target.getScheme();
        String host = target.getHost();
        return scheme != null && scheme.equalsIgnoreCase(base.getScheme())
                && host != null && host.equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    private void loadModelMabercat() {
        ViewUtils.setVisibility(this, R.id.panel_cb, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
    }

    private void loadModelImca() {
        ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.piso_label, View.GONE);
        ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
        ViewUtils.setText(this, R.id.cb_cabina, "Etiqueta");
    }

    /**
     * modificarResolucion runs before the checkboxes are filled from the part, so the resolution
     * field's enabled state reflects the layout defaults until a checkbox changes. The listeners
     * are attached after fillBoolean, so filling does not trigger them.
     */
    private void loadModelPulse() {
        ViewUtils.setVisibility(this, R.id.frame_checks, View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.indebido_resolucion, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.normal_resolucion, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.finalizadoEnFirma_resolucion, View.GONE);
        ViewUtils.setVisibility(this, R.id.vandalismo_resolucion, View.GONE);
        ViewUtils.setVisibility(this, R.id.estadoAparato_resolucion, View.GONE);

        modificarResolucion();

        ViewUtils.fillBoolean(this, R.id.indebido_resolucion, parte.isIndebido());
        ViewUtils.fillBoolean(this, R.id.normal_resolucion, parte.isNormal());

        CheckBox chkNormal = findViewById(R.id.normal_resolucion);
        CheckBox chkIndebido = findViewById(R.id.indebido_resolucion);

        // Each toggle first updates the enabled state of the resolution field, then copies the
        // checkbox value into the part. The part is saved only once, at the end of this method, so
        // later toggles are not stored by these listeners.
        if (chkNormal != null)
            chkNormal.setOnCheckedChangeListener((buttonView, isChecked) -> {
                modificarResolucion();
                parte.setNormal(ViewUtils.getBooleanView(this, R.id.normal_resolucion, parte.isNormal()));
            });
        if (chkIndebido != null)
            chkIndebido.setOnCheckedChangeListener((buttonView, isChecked) -> {
                modificarResolucion();
                parte.setIndebido(ViewUtils.getBooleanView(this, R.id.indebido_resolucion, parte.isIndebido()));
            });

        // Saves the part every time this method runs, even when nothing was changed.
        DataContext.getPartes().update(parte);
    }

    private void loadModelAndes() {

        if (parte != null) {
            ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, parte.getIncidenciaFirma());
            Log.i("FichaParteActivity", "loadModelAndes: incidenciaFirma " + parte.getIncidenciaFirma());
        }
        ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
    }

    private void loadModelElevaris() {
        ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);

        ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
        ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
    }

    private void loadModelAlapont() {
        ViewUtils.setText(this, R.id.btnIniciar,"Inicio Trabajo");
        loadIniciarParte();
    }

    private void loadModelLevelMurcia() {
        ViewUtils.setText(this, R.id.btnIniciar,"Inicio Trabajo");
        loadIniciarParte();
    }

    private void loadModelJaca() {
        ViewUtils.setVisibility(this, R.id.presupuesto, View.VISIBLE);
    }

    /**
     * Reads aparato without a null check, so this method expects a loaded device. The digiCodigo
     * field shows the device's bastidor and is read-only. The result of the quotations list comes
     * back under request code 21.
     */
    private void loadModelYelamos() {

        ViewUtils.setEnabled(this, R.id.estadoAparato, false);

        ViewUtils.setVisibility(this, R.id.frame_cotizacion, View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.cotizacion_lbl, View.VISIBLE);
        ViewUtils.fillString(this, R.id.cotizacion, parte.getCotizacion());
        ViewUtils.setOnClickListener(this, R.id.btn_cotizacion, view -> {
            final Intent intent = new Intent(FichaParteActivity.this, CotizacionesList.class);
            intent.putExtra("CODIGO_APARATO", getCodigoAparato());
            startActivityForResult(intent, COTIZACIONES_LIST);
        });

        ViewUtils.setText(this, R.id.observaciones_llaves_text, getString(R.string.ubicacion_llaves));
        ViewUtils.setText(this, R.id.observaciones_trabajos_text, "Observaciones oficina");

        ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());
        ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.digiCodigo, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.digiCodigo_text, View.VISIBLE);
        ViewUtils.fillString(this, R.id.digiCodigo, aparato.getBastidor());

        ViewUtils.setVisibility(this, R.id.observaciones_trabajos, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.observaciones_trabajos_text, View.VISIBLE);
        ViewUtils.fillString(this, R.id.observaciones_trabajos, aparato.getSituacionSalaMaquinas());

        ViewUtils.setEnabled(this, R.id.digiCodigo, false);

        ViewUtils.setTextColor(this, R.id.observaciones_pda1, Color.parseColor("#FFFFFF"));
    }

    private void loadModelAisdel() {
        ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento, View.VISIBLE);
        ViewUtils.setText(this, R.id.lbl_horas_funcionamiento, "Nº Horas");
        ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, parte.getHorasFuncionamiento(), false);

        ViewUtils.fillBoolean(this, R.id.cbNoFacturarDesplazamiento, parte.isNoFacturarDesplazamiento());
        ViewUtils.fillBoolean(this, R.id.cbNoFacturarKm, parte.isNoFacturarKm());

        // Hours are shown for every company, but only Imeleva and CORCAN get a read-only field.
        if(Company.isImeleva() || Company.isCORCAN()){
            ViewUtils.setEnabled(this, R.id.num_horas_funcionamiento, false);
        }

        if (Company.isImeleva()) {
            ViewUtils.setVisibility(this, R.id.cbSegundooperario, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.cbSegundooperario, parte.isSegundoOperario());

            ViewUtils.setVisibility(this, R.id.cbMediaDieta, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.cbMediaDieta, parte.isMediaDieta());

            ViewUtils.setVisibility(this, R.id.cbUsaPlataforma, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.cbUsaPlataforma, parte.isUsaPlataforma());
        }
    }

    private void loadModelCCMedico() {
        ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento, View.VISIBLE);
        ViewUtils.setText(this, R.id.lbl_horas_funcionamiento, "Nº Horas");
        ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, parte.getHorasFuncionamiento(), false);

        ViewUtils.fillBoolean(this, R.id.cbNoFacturarDesplazamiento, parte.isNoFacturarDesplazamiento());
    }

    /**
     * The spinner must be refilled with this company's array before the part's incidence is
     * selected; otherwise the stored value may not be among the entries.
     */
    private void loadModelScoteclift() {
        ViewUtils.fillString(this,R.id.estadoAparatoView, "Unit Left Off");
        ViewUtils.fillSpinner(this,R.id.incidencia_firma, R.array.incidencia_firma_array_scoteclift);

        if (parte != null)
            ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, parte.getIncidenciaFirma());
    }

    private void loadModelNexoted() {
        ViewUtils.setVisibility(this, R.id.total_materiales_text, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.total_materiales, View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.total_materiales_iva_text, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.total_materiales_iva, View.VISIBLE);

        calculaPrecioNexoted();
    }

    private void loadModelAutomatismosHuelva() {
        ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_polea, View.GONE);

        ViewUtils.setVisibility(this, R.id.panel_cb, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.panel_cb_parte, View.GONE);

        ViewUtils.fillString(this,R.id.cb_foso, "Etiqueta");

    }

    /**
     * Each label checkbox is ticked according to showMarcaje for its code: HO for the pit, CB for
     * the cabin and CM for the machine room.
     */
    private void loadModelJansana() {
        ViewUtils.setVisibility(this, R.id.panel_cb, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.panel_cb_parte, View.GONE);

        boolean showEtiquetaFoso = showMarcaje(R.id.cb_foso, "HO");
        boolean showEtiquetaCabina = showMarcaje(R.id.cb_cabina, "CB");
        boolean showEtiquetaMaquinas = showMarcaje(R.id.cb_maquinas, "CM");

        ViewUtils.fillBoolean(this, R.id.cb_foso, showEtiquetaFoso);
        ViewUtils.fillBoolean(this, R.id.cb_cabina, showEtiquetaCabina);
        ViewUtils.fillBoolean(this, R.id.cb_maquinas, showEtiquetaMaquinas);
    }

    private void loadModelAsmen() {
        ViewUtils.setVisibility(this, R.id.frame_envio_partes_mail, View.GONE);
    }

    /**
     * Any failure while filling or selecting the incidence is only logged, and the spinner stays
     * as it was.
     */
    private void loadModelMelco() {
        try {
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_melco);
            ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, parte.getIncidenciaFirma());
        }
        catch (Exception ex) {
            Log.i("FichaParteActivity", "loadModelMelco: Exception " + ex);
        }
    }

    private void loadModelCondal() {
        ViewUtils.setVisibility(this, R.id.email_secretario, View.GONE);
        ViewUtils.setVisibility(this, R.id.email_secretario_title, View.GONE);

        ViewUtils.setVisibility(this, R.id.titulo_portero, View.GONE);
        ViewUtils.setVisibility(this, R.id.nombre_portero_title, View.GONE);
        ViewUtils.setVisibility(this, R.id.nombre_portero, View.GONE);
        ViewUtils.setVisibility(this, R.id.telefono_portero_title, View.GONE);
        ViewUtils.setVisibility(this, R.id.frame_telefono_portero, View.GONE);
        ViewUtils.setVisibility(this, R.id.horario_portero_title, View.GONE);
        ViewUtils.setVisibility(this, R.id.piso_portero, View.GONE);
        ViewUtils.setVisibility(this, R.id.email_portero_title, View.GONE);
        ViewUtils.setVisibility(this, R.id.email_portero, View.GONE);

        ViewUtils.setVisibility(this, R.id.titulo_contacto, View.GONE);
        ViewUtils.setVisibility(this, R.id.nombre_contacto_title, View.GONE);
        ViewUtils.setVisibility(this, R.id.nombre_contacto, View.GONE);
        ViewUtils.setVisibility(this, R.id.telefono_contacto_title, View.GONE);
        ViewUtils.setVisibility(this, R.id.frame_contacto_telefono, View.GONE);
        ViewUtils.setVisibility(this, R.id.piso_contacto_title, View.GONE);
        ViewUtils.setVisibility(this, R.id.piso_contacto, View.GONE);
        ViewUtils.setVisibility(this, R.id.email_contacto_title, View.GONE);
        ViewUtils.setVisibility(this, R.id.email_contacto, View.GONE);

        // The president and secretary save buttons are wired only when the layout has them.
        ViewUtils.setVisibility(this, R.id.guardar_presidente, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.guardar_secretario, View.VISIBLE);

        Button btnPresidente = findViewById(R.id.guardar_presidente);
        Button btnSecretario = findViewById(R.id.guardar_secretario);

        if (btnPresidente != null)
            btnPresidente.setOnClickListener(view -> saveContactoPresidente());

        if (btnSecretario != null)
            btnSecretario.setOnClickListener(view -> saveContactoSecretario());

    }

    /**
     * Reads aparato without a null check, and uses the contact that getByCodigoClienteCargo
     * returns for the "Presidente" role. Each field keeps its stored value when the view gives
     * none. The transfer date is cleared before saving.
     */
    private void saveContactoPresidente(){
        Contacto cont = DataContext.getContactos().getByCodigoClienteCargo(aparato.getCodigoCliente(),"Presidente", true);

        cont.setNombre(ViewUtils.getStringView(this, R.id.nombre_presidente, StringUtils.noNull(cont.getNombre())));
        cont.setPiso(ViewUtils.getStringView(this, R.id.piso_presidente, StringUtils.noNull(cont.getPiso())));
        cont.setEmail(ViewUtils.getStringView(this, R.id.email_presidente, StringUtils.noNull(cont.getEmail())));
        cont.setFechaTraspaso(null);

        DataContext.getContactos().update(cont);
    }

    /**
     * The resolution field is enabled only while at least one of "indebido" or "normal" is ticked;
     * a missing checkbox counts as unticked.
     */
    private void modificarResolucion(){
        boolean indebido = ViewUtils.getBooleanView(this, R.id.indebido_resolucion, false);
        boolean normal = ViewUtils.getBooleanView(this, R.id.normal_resolucion, false);
        boolean habilitar = indebido || normal;

        ViewUtils.setEnabled(this, R.id.resolucion, habilitar);
    }

    /**
     * Works like saveContactoPresidente but for the "Secretario" role, and stores only the name
     * and floor. The email is not saved.
     */
    private void saveContactoSecretario(){
        Contacto cont = DataContext.getContactos().getByCodigoClienteCargo(aparato.getCodigoCliente(),"Secretario", true);

        cont.setNombre(ViewUtils.getStringView(this, R.id.nombre_secretario, StringUtils.noNull(cont.getNombre())));
        cont.setPiso(ViewUtils.getStringView(this, R.id.piso_secretario, StringUtils.noNull(cont.getPiso())));
        cont.setFechaTraspaso(null);

        DataContext.getContactos().update(cont);
    }

    private void loadModelErsce() {
        // Ersce:
        // Asignamos texto y valor para el numero de anomalía.
        if (StringUtils.isEmpty(parte.getNumeroAnomalia()))
            return;
        ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
        ViewUtils.setVisibility(this, R.id.num_anomalia, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.num_anomalia_text, View.VISIBLE);
        ViewUtils.fillString(this, R.id.num_anomalia, parte.getNumeroAnomalia());
    }

    private void loadModelPadilla() {
        // A cardId of -1 leaves the signature, email and contact controls visible; any other value
        // hides them all.
        if (parte.getCardId() == -1)
            return;

        ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        ViewUtils.setVisibility(this, R.id.firmante_text, View.GONE);
        ViewUtils.setVisibility(this, R.id.firmante, View.GONE);
        ViewUtils.setVisibility(this, R.id.btnContactos, View.GONE);
        ViewUtils.setVisibility(this, R.id.piso_label, View.GONE);
        ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
        ViewUtils.setVisibility(this, R.id.incidencia_firma, View.GONE);
        ViewUtils.setVisibility(this, R.id.incidencia_firma_lbl, View.GONE);
        ViewUtils.setVisibility(this, R.id.finalizadoEnFirma, View.GONE);
        ViewUtils.setVisibility(this, R.id.tv_EnvEma, View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
        ViewUtils.setVisibility(this, R.id.sign_customer, View.GONE);
        ViewUtils.setVisibility(this, R.id.label_sign_cliente, View.GONE);
        ViewUtils.setVisibility(this, R.id.btnEmails, View.GONE);
    }

    // Modelo Retec
    private void loadModelRetec() {
        // En Retec no aparece el combo forma_cobro para Puertas Jurado.
        if (!Company.isPuertasJurado())
            ViewUtils.setVisibility(this, R.id.forma_cobro_frame, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.panel_persona_contacto, View.VISIBLE);
        ViewUtils.setSpinnerItem(this, R.id.forma_cobro, parte.getFormaCobro());
        // Retec and Alapont start with "finalizado en firma" checked.
        ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, true);
        ViewUtils.fillString(this, R.id.persona_contacto, parte.getPersonaContacto());
        ViewUtils.fillString(this, R.id.telefono_contacto, parte.getTelefonoContacto());
        calculaPrecioRetec();
        loadIniciarParte();
        ImageButton callBtn = (ImageButton) findViewById(R.id.btnCall);
        if(callBtn != null){
            callBtn.setOnClickListener((v)->{
                // The listener runs later, so parte is checked again at click time.
                if(parte != null)
                    callContact(parte.getTelefonoContacto());
            });
        }
    }

    private void loadIniciarParte() {
        // btnIniciar is shown only while the work has not started. trabajoIniciado only lives in
        // this activity instance, so it starts false again when the activity is recreated.
        if(!isTrabajoIniciado())
            ViewUtils.setVisibility(this, R.id.btnIniciar, View.VISIBLE);

        Button btnIniciar = (Button) findViewById(R.id.btnIniciar);

        DialogInterface.OnClickListener yesListener = (dialogInterface, i) -> {
            // For Alapont the start is registered through the operator registry under tipo "P";
            // other companies set the start date on the parte and show it on screen.
            if (Company.isAlapont()) {
                registrarInicioParte();
            } else {
                iniciarParte();
            }
        };

        DialogInterface.OnClickListener noListener = (dialogInterface, i) -> {
            // Sin acción, simplemente se cierra el diálogo.
        };
        if(btnIniciar != null) {
            btnIniciar.setOnClickListener((View v) -> {
                ViewUtils.alert(FichaParteActivity.this, null,
                        "Quieres iniciar el trabajo?",
                        yesListener,
                        noListener);
            });
        }
    }

    private void iniciarParte() {
        parte.setFechaInicio(new Date());
        ViewUtils.fillString(this, R.id.fecha_inicio, DateFormat.getDateTimeInstance().format(parte.getFechaInicio()));
        ViewUtils.setVisibility(this, R.id.btnIniciar, View.GONE);
        trabajoIniciado = true;
    }

    /**
     * This path does not hide btnIniciar or set the parte's fecha inicio, so the button stays
     * visible after confirming.
     */
    private void registrarInicioParte() {
        DataContext.getRegistroOperarios().iniciaTrabajo("P", parte.getId());
        trabajoIniciado = true;
    }

    private boolean isTrabajoIniciado() {
        return trabajoIniciado;
    }

    private void callContact(String telefonoContacto) {
        try {
            if(StringUtils.isEmpty(telefonoContacto))
                return;
            // Spaces around the number are removed before building the tel: URI. ACTION_CALL dials
            // straight away and needs the call permission; any failure, such as a denied
            // permission, is shown as a toast.
            String urlTelf = "tel:" + telefonoContacto.trim() ;
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(urlTelf));
            startActivity(intent);
        }catch (Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadModelAlapontSL(){
        ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, true);
        loadIniciarParte();
    }

    // Pide cuestionario
    private void askCuestionario() {
        final CharSequence[] items = {getString(R.string.si), getString(R.string.no)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by back or an outside touch; it closes on an answer or on
        // Cancel.
        builder.setCancelable(false);
        builder.setTitle(R.string.realizar_cuesionario);
        builder.setItems(items, (dialog, item) -> {
            if (item == 0) {
                // Only a parte that is not yet closed (no fecha fin) gets a fresh cuestionario,
                // and only when none is set or the stored value is one of the "NO"/"EMAIL"
                // markers; a closed parte keeps whatever id it already had.
                if (parte.getFechaFin() == null
                        && (StringUtils.isEmpty(parte.getCuestionarioId()) || StringUtils.isEquals(parte.getCuestionarioId(), "NO") || StringUtils
                        .isEquals(parte.getCuestionarioId(), "EMAIL")))
                    parte.setCuestionarioId(DataContext.getCuestionario().getActiveCuestionarioIdByTipo("P", "C"));

                // The id can still be empty here when no active cuestionario of tipo "P" for
                // destinatario "C" exists, so the user gets a toast instead of an empty form.
                if (!StringUtils.isEmpty(parte.getCuestionarioId())) {
                    Intent i = new Intent(this, FichaCuestionarioActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("ID", parte.getId());
                    b.putString("CUESTIONARIOID", parte.getCuestionarioId());
                    b.putString("TIPO", "P");
                    b.putString("DESTINATARIO", "C");
                    // Once the parte has a fecha fin the cuestionario opens read-only, matching
                    // the rest of the screen.
                    b.putBoolean("PARAM_READONLY", parte.getFechaFin() == null ? false : true);
                    i.putExtras(b);
                    startActivity(i);
                } else {
                    Toast.makeText(this, "No hay ningún cuestionario activo!", Toast.LENGTH_LONG).show();
                }
            } else if (item == 1) {
                // No quiere responder al cuestionario.
                parte.setCuestionarioId("NO");
            } else {
                parte.setCuestionarioId("EMAIL");
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.show();
    }


    private void callComercialAsvall(){
        try {
            // Exceptions from a missing zona or user, or a null value, end up in the catch block
            // and are shown as a toast instead of crashing.
            Zona zona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
            ViewUtils.callContact(this, DataContext.getUsers().getByUsername(zona.getCodigoOperario3()).getTelefono());
        }catch (Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    private void activaContactos() {
        // Contact fields stay editable when modifying contacts is allowed; otherwise all sixteen
        // fields are made non-focusable.
        if(DorderelApplication.isModificarContactos())
            return;

        // The layout may lack the contact panel; its presidente name field is used as a marker for
        // the whole block.
        if(findViewById(R.id.nombre_presidente) == null)
            return;

        ViewUtils.setFocusable(this, R.id.nombre_presidente, false);
        ViewUtils.setFocusable(this, R.id.telefono_presidente, false);
        ViewUtils.setFocusable(this, R.id.piso_presidente, false);
        ViewUtils.setFocusable(this, R.id.email_presidente, false);

        ViewUtils.setFocusable(this, R.id.nombre_secretario, false);
        ViewUtils.setFocusable(this, R.id.telefono_secretario, false);
        ViewUtils.setFocusable(this, R.id.piso_secretario, false);
        ViewUtils.setFocusable(this, R.id.email_secretario, false);

        ViewUtils.setFocusable(this, R.id.nombre_portero, false);
        ViewUtils.setFocusable(this, R.id.telefono_portero, false);
        ViewUtils.setFocusable(this, R.id.piso_portero, false);
        ViewUtils.setFocusable(this, R.id.email_portero, false);

        ViewUtils.setFocusable(this, R.id.nombre_contacto, false);
        ViewUtils.setFocusable(this, R.id.telefono_contacto, false);
        ViewUtils.setFocusable(this, R.id.piso_contacto, false);
        ViewUtils.setFocusable(this, R.id.email_contacto, false);
    }

    private void loadContactosModel() {
        if(findViewById(R.id.nombre_presidente) == null)
            return;

        if(aparato == null)
            return;
        List<Contacto> contactos = aparato.getContactos();
        // For these companies contacts missing from the aparato are loaded by client code and
        // cached on the aparato so later calls skip the query.
        if ((Company.isAicon() || Company.isElevatex() || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp()
                || Company.isKronolift() || Company.isDepablosERP() || Company.isDurango() || Company.isDaber())
                && contactos == null) {
            contactos = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());
            aparato.setContactos(contactos);
        }

        if (contactos == null)
            return;
        int tvNombre = 0;
        int tvTelefono = 0;
        int tvPiso = 0;
        int tvEmail = 0;
        for (Contacto contacto : contactos) {
            // tvNombre is reset for each contact so a cargo that matches none of the four roles is
            // skipped instead of reusing the previous contact's fields.
            tvNombre = -1;

            // Each role has a single set of fields, so when several contacts share a cargo, the
            // last one in the list wins.
            if ("PRESIDENTE".equalsIgnoreCase(contacto.getCargo())) {
                tvNombre = R.id.nombre_presidente;
                tvTelefono = R.id.telefono_presidente;
                tvPiso = R.id.piso_presidente;
                tvEmail = R.id.email_presidente;
            } else if ("SECRETARIO".equalsIgnoreCase(contacto.getCargo())) {
                tvNombre = R.id.nombre_secretario;
                tvTelefono = R.id.telefono_secretario;
                tvPiso = R.id.piso_secretario;
                tvEmail = R.id.email_secretario;
            } else if ("PORTERO".equalsIgnoreCase(contacto.getCargo())) {
                tvNombre = R.id.nombre_portero;
                tvTelefono = R.id.telefono_portero;
                tvPiso = R.id.piso_portero;
                tvEmail = R.id.email_portero;
            } else if ("CONTACTO".equalsIgnoreCase(contacto.getCargo())) {
                tvNombre = R.id.nombre_contacto;
                tvTelefono = R.id.telefono_contacto;
                tvPiso = R.id.piso_contacto;
                tvEmail = R.id.email_contacto;
            }

            if (tvNombre != -1) {
                ViewUtils.fillString(this, tvNombre, contacto.getNombre());
                ViewUtils.fillString(this, tvTelefono, contacto.getTelefono());
                ViewUtils.fillString(this, tvPiso, contacto.getPiso());
                ViewUtils.fillString(this, tvEmail, contacto.getEmail());
            }

        }

    }

    private void loadMateriales() {
        List<Material> materiales = parte.getMateriales();
        if (materiales == null) {
            materiales = DataContext.getMateriales().getByIdParte(parte.getId());
            parte.setMateriales(materiales);
        }

        ListView materialesListView = (ListView) findViewById(R.id.list_materiales);
        if(materialesListView != null) {

            MaterialesAdapter materialesAdapter = new MaterialesAdapter(this,
                    R.layout.materiales_row,
                    materiales,
                    parte.getFechaFin() != null,
                    Company.isAsvall() || isVertitec || Company.isVilber() || Company.hasArticulosConImporte());
            // For Retec-based companies every change to the materials list recalculates the price
            // so the total follows edits.
            if(Company.isBaseRetec()){
                materialesAdapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        calculaPrecioRetec();
                    }
                });
            }

            materialesListView.setAdapter(materialesAdapter);

            // Materials can be added only while the parte is open (no fecha fin); otherwise the
            // button frame is hidden.
            if (parte.getFechaFin() == null) {
                findViewById(R.id.btnAddMaterial).setOnClickListener((View v) -> {
                    showArticulos();
                });

                if (Company.isEpsilon())
                {
                    findViewById(R.id.btnAddMaterial2).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnAddMaterial2).setOnClickListener((View v) -> {
                        showArticulosEpsilon();
                    });
                }

                if((Company.hasAsignacionArticulos() || Company.isMaquinas()) && !Company.isAsvall()) {
                    ViewUtils.setVisibility(this, R.id.btnAsignacionesMaterial, View.VISIBLE);
                    findViewById(R.id.btnAsignacionesMaterial).setOnClickListener((View v) -> {

                        Intent i = new Intent(this, MaterialesAlmacenActivity.class);
                        i.putExtra("PARAM_CODIGO_APARATO", parte.getCodigoAparato());
                        i.putExtra("PARAM_PROCEDENCIA", "P");
                        i.putExtra("PARAM_IDREL", parte.getId());
                        startActivity(i);
                    });
                }

            } else {
                findViewById(R.id.frameBtnsMateriales).setVisibility(View.GONE);
            }
        }
    }

    private void loadMaterialesTextos() {
        List<Material> textos = parte.getTextos();
        if (textos == null) {
            textos = DataContext.getMateriales().getByIdParteTextos(parte.getId());
            parte.setTextos(textos);
        }

        ListView textosListView = (ListView) findViewById(R.id.list_materiales_texto);

        if(textosListView != null) {
            boolean ocultarIconoCamera = Company.hasArticulosConImporte();

            MaterialesAdapter textosAdapter = new MaterialesAdapter(this,
                    R.layout.materiales_row,
                    textos,
                    parte.getFechaFin() != null,
                    ocultarIconoCamera);
            textosListView.setAdapter(textosAdapter);
        }

        if(textosListView != null) {
            // Si el parte ya está traspasado, no queremos dejar añadir ningún artículo.
            if (parte.getFechaFin() == null
                    || parte.getFechaTraspaso() == null) {
                findViewById(R.id.btnAddMaterial_texto).setOnClickListener((View v) -> {
                    showTextos();
                });
            } else {
                findViewById(R.id.frameBtnsMateriales).setVisibility(View.GONE);
            }
        }
    }

    private void loadChecklistSeguridad() {
        ListView checklistListView = (ListView) findViewById(R.id.list_checklist_seguridad);
        if(checklistListView != null) {

            // The checklist is built from its definitions only once; later calls reuse the list
            // already stored in parte.
            if (parte.getChecklistSeguridad() == null)
                DataContext.getChecklistDefSeguridad().fill(aparato, parte);
            // An existing adapter is kept so state already shown in the list is not rebuilt on
            // every load.
            if (checklistListView.getAdapter() == null) {
                ChecklistSeguridadAdapter checklistAdapter = new ChecklistSeguridadAdapter(this,
                        R.layout.checklist_row,
                        parte.getChecklistSeguridad(),
                        isInyman,
                        parte.getFechaFin() != null);
                checklistListView.setAdapter(checklistAdapter);
            }
            if (parte.getFechaFin() == null) {
                Button btnSelectAllSeguridad = (Button) findViewById(R.id.select_all_seguridad);
                if (btnSelectAllSeguridad != null)
                    btnSelectAllSeguridad.setOnClickListener((v) -> toogleChecklistSeguridad(true));

                Button btnDeselectAllSeguridad = (Button) findViewById(R.id.deselect_all_seguridad);
                if (btnDeselectAllSeguridad != null)
                    btnDeselectAllSeguridad.setOnClickListener((v) -> toogleChecklistSeguridad(false));
            }
        }
    }


    private void calculaPrecioRetec() {
        // En Puertas Jurado no hay que mostrar ni calcular el total.
        if (Company.isPuertasJurado())
            return;

        ViewUtils.setVisibility(this, R.id.precioTotal, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.importe_label, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.importe, View.VISIBLE);

        // loadMateriales fills parte's list from the database and, for Retec companies, hooks an
        // observer that calls back into this method when the list changes.
        if (parte.getMateriales() == null)
            loadMateriales();

        if (parte.getMateriales() != null) {
            double precioTotal = 0;
            double importe;
            for (Material material : parte.getMateriales())
                precioTotal += material.getImporte();
            // The shown total adds 21% IVA to the sum of importes, e.g. materials summing 100.00
            // show "Precio Total: 121.00". The format uses the default locale, so the decimal
            // separator may differ from the fixed "0,00" used when there are no materials.
            ViewUtils.setText(this, R.id.precioTotal, String.format("Precio Total: %.2f", precioTotal * (1.21)));

            // Importe con IVA (21%)
            importe = precioTotal;
            if(Company.isGomezHidalgo()){
                // For this company the amount is rounded half-up to two decimals before display,
                // e.g. 10.005 becomes 10.01; other companies pass the unrounded double to
                // fillDouble.
                BigDecimal bd = new BigDecimal(importe * (1.21)).setScale(2, RoundingMode.HALF_UP);
                ViewUtils.fillDouble(this, R.id.importe, bd.doubleValue(), false);
            }else
                ViewUtils.fillDouble(this, R.id.importe, importe * (1.21), false);
        } else{
            ViewUtils.setText(this, R.id.precioTotal, "Precio Total: 0,00");
            ViewUtils.setText(this, R.id.importe, "0,00");
        }
        // The total is still calculated but then hidden for this company, so this check must stay
        // after the visibility changes above.
        if(Company.isRpaAutmatismos()){
            ViewUtils.setVisibility(this, R.id.precioTotal, View.GONE);
            ViewUtils.setVisibility(this, R.id.importe_label, View.GONE);
            ViewUtils.setVisibility(this, R.id.importe, View.GONE);
        }
    }

    // Total de materiales, sin IVA y con IVA (21%).
    private void calculaPrecioNexoted() {
        if (parte.getMateriales() == null)
            loadMateriales();
        if (parte.getMateriales() != null) {
            double precioTotal = 0;
            for (Material material : parte.getMateriales())
                precioTotal += material.getImporte();
            // Materials total with 21% IVA, rounded half-up to cents: a sum of 10.00 gives 12.10.
            // The net total is shown unrounded.
            BigDecimal bd = new BigDecimal(precioTotal * 1.21).setScale(2, RoundingMode.HALF_UP);
            ViewUtils.fillDouble(this, R.id.total_materiales, precioTotal, false);
            ViewUtils.fillDouble(this, R.id.total_materiales_iva, bd.doubleValue(), false);
        } else {
            ViewUtils.fillDouble(this, R.id.total_materiales, 0d, false);
            ViewUtils.fillDouble(this, R.id.total_materiales_iva, 0d, false);
        }
    }

    private void toogleChecklistSeguridad(boolean isChecked){
        if (parte.getChecklistSeguridad() == null)
            return;

        for(ChecklistSeguridad checkSeg : parte.getChecklistSeguridad()) {
            // Select-all and deselect-all set both checked and correcto to the same value.
            checkSeg.setChecked(isChecked);
            checkSeg.setCorrecto(isChecked);
        }

        ListView checklistListView = (ListView) findViewById(R.id.list_checklist_seguridad);
        if(checklistListView != null) {
            // The adapter is rebuilt so the list shows the new checked/correcto values. It is
            // always passed true as its last argument, unlike loadChecklistSeguridad, which passes
            // whether the parte is closed.
            ChecklistSeguridadAdapter checklistAdapter = new ChecklistSeguridadAdapter(this,
                    R.layout.checklist_row,
                    parte.getChecklistSeguridad(),
                    isInyman,
                    true);
            checklistListView.setAdapter(checklistAdapter);
        }
    }

    private void loadGastos(boolean refresh) {
        List<Gasto> gastos = parte.getGastos();
        // refresh forces a reload from the database, e.g. after GastosActivity returns, even if
        // parte already holds a list.
        if (gastos == null || refresh) {
            gastos = DataContext.getGastos().getByIdTipoIdRel("P", parte.getId());
            parte.setGastos(gastos);
        }

        ListView gastosListView = (ListView) findViewById(R.id.list_gastos);
        if (gastosListView != null) {
            GastosAdapter gastosAdapter = new GastosAdapter(this,
                    R.layout.gastos_row,
                    gastos);
            gastosListView.setAdapter(gastosAdapter);

            if (parte.getFechaFin() == null) {
                findViewById(R.id.btnAddGasto).setOnClickListener((View v) -> {
                    Intent i = new Intent(this, GastosActivity.class);
                    i.putExtra("PARAM_TIPO", "P");
                    i.putExtra("PARAM_IDREL", parte.getId());
                    // Request code 18 identifies the result from the gastos screen.
                    startActivityForResult(i, GASTOS_ACTIVITY);
                });
            } else {
                findViewById(R.id.btnAddGasto).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void loadOperarios() {
        List<TrabajoOperario> trabajos = parte.getTrabajosOperario();
        if (trabajos == null) {
            trabajos = DataContext.getTrabajosOperario().getByIdParte(parte.getId());
            parte.setTrabajosOperario(trabajos);
        }

        ListView operariosListView = (ListView) findViewById(R.id.list_operarios);
        if(operariosListView != null) {

            TrabajosOperarioAdapter operariosAdapter = new TrabajosOperarioAdapter(this,
                    R.layout.operarios_multiple_row,
                    trabajos,
                    parte.getFechaFin() != null,
                    this);
            operariosListView.setAdapter(operariosAdapter);

            if (parte.getFechaFin() == null) {
                findViewById(R.id.btnAddOperario).setOnClickListener((View v) -> {
                    editTrabajoOperario(null);
                });
            } else {
                findViewById(R.id.btnAddOperario).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fills parte's factura, looking first at the one already attached, then at the stored one for
     * this parte's id; a new one is built only when create is true. The per-company and per-client
     * defaults below run only when parte had no factura attached, so an attached factura is never
     * overwritten here.
     */
    private void creaFacturacion(boolean create) {
        Factura factura = parte.getFactura();
        if (factura == null) {
            factura = DataContext.getFacturas().getByIdParte(parte.getId());
            // New facturas start as type "P" with one unit each of labour and travel at 36.0 and
            // 40.0, all three billing flags on and 21.0 VAT; the company blocks below may override
            // these.
            if (factura == null && create) {
                factura = new Factura();
                factura.setParte(parte);
                factura.setTipo("P");
                factura.setPrecioManoObra(36.0);
                factura.setPrecioDesplazamiento(40.0);
                factura.setCantidadDesplazamiento(1.0);
                factura.setCantidadManoObra(1.0);
                factura.setFacturarMaterial(true);
                factura.setFacturarDesplazamiento(true);
                factura.setFacturarHoras(true);
                factura.setPorIva(21.0);
            }

            // The company blocks apply to a stored factura as well as a new one, so reopening a
            // parte whose factura was never attached resets these quantities and flags.
            if (Company.isOnLevel() && factura != null) {
                factura.setCantidadDesplazamiento(0);
                factura.setCantidadManoObra(0);
                factura.setFacturarMaterial(false);
                factura.setFacturarDesplazamiento(false);
                factura.setFacturarHoras(false);
            }

            // Vilber datos por defecto
            if (Company.isVilber() && factura != null) {
                factura.setPrecioManoObra(0);
                factura.setPrecioDesplazamiento(0);
                Empresa empresa = DataContext.getEmpresas().getDefault();
                if (empresa != null) {
                    factura.setPrecioManoObra(empresa.getPrecioMO());
                    factura.setPrecioDesplazamiento(empresa.getImporteDesp());
                }
            }

            if (aparato != null && factura != null) {
                // A "Plus" contract zeroes labour and travel prices and stops billing them;
                // material billing is left as it was.
                if (Company.isBidea() || Company.isMitopu()) {
                    if (StringUtils.isEquals(aparato.getTipoContrato(), "Plus")) {
                        factura.setPrecioManoObra(0);
                        factura.setPrecioDesplazamiento(0);
                        factura.setFacturarDesplazamiento(false);
                        factura.setFacturarHoras(false);
                    }
                }

                // Client payment method, material discount and VAT run last and override the 21.0
                // default. With no matching client the earlier values stay.
                Cliente cliente = DataContext.getClientes().getByCodigo(aparato.getCodigoCliente());
                if (cliente != null) {
                    factura.setFormaPago(cliente.getCodigoRemesaRep());
                    factura.setDtoMat(cliente.getDtoRep());
                    factura.setPorIva(cliente.getPorIva());
                }
            }
        }

        // Runs even when factura is still null, which detaches any factura from parte;
        // loadFacturacion then returns at once.
        parte.setFactura(factura);

        loadFacturacion();
    }

    /**
     * Pushes parte's factura into the billing views and wires their listeners; returns at once
     * when there is no factura. The method calls itself again from the "no facturar" button and
     * from the TPV status callback, so listeners and watchers are set again on every call.
     */
    private void loadFacturacion() {
        final Factura factura = parte.getFactura();
        if (factura == null) {
            return;
        }

        // Vertitec fills forma_pago from the stored remesas further down instead of from the fixed
        // array.
        if (!Company.isVertitec()) {
            ViewUtils.fillSpinner(this, R.id.forma_pago, R.array.formapago_array);
        }

        if (Company.isBidea() || Company.isMitopu()) {
            ViewUtils.fillSpinner(this, R.id.situacion_factura, R.array.situacion_array_bidea,
                    R.array.situacion_array_bidea_values);

            // Repeats the "Plus" zeroing on every load, so prices typed for a "Plus" aparato are
            // reset to 0 whenever this view is reloaded.
            if (aparato != null) {
                if (StringUtils.isEquals(aparato.getTipoContrato(), "Plus")) {
                    factura.setPrecioManoObra(0);
                    factura.setPrecioDesplazamiento(0);
                }
            }
        }

        if (Company.isVilber()) {
            ViewUtils.setVisibility(this, R.id.lbl_tipo_contrato_factura, View.GONE);
            ViewUtils.setVisibility(this, R.id.tipo_contrato_factura, View.GONE);

            ViewUtils.setVisibility(this, R.id.lbl_situacion_factura, View.GONE);
            ViewUtils.setVisibility(this, R.id.situacion_factura, View.GONE);

            ViewUtils.setText(this, R.id.forma_pago_header, "Transferencia");

            ViewUtils.setVisibility(this, R.id.lbl_obsFac, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.descFac, View.VISIBLE);

            // The default text is set on the factura itself, so it is kept when the model is read
            // back from the views.
            if (StringUtils.isEmpty(factura.getObservaciones())) {
                factura.setObservaciones("Facturación Parte del aparato " + parte.getCodigoAparato());
            }
            ViewUtils.fillString(this, R.id.descFac, factura.getObservaciones());

            ViewUtils.setVisibility(this, R.id.lbl_importe_total_iva, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.importe_total_iva, View.VISIBLE);

            ViewUtils.setVisibility(this, R.id.btnNoFacturar, View.VISIBLE);
            ViewUtils.setOnClickListener(this, R.id.btnNoFacturar, (view) -> {
                factura.setFacturarMaterial(false);
                factura.setFacturarHoras(false);
                factura.setFacturarDesplazamiento(false);

                ViewUtils.fillBoolean(this, R.id.facturar_materiales, false);
                ViewUtils.fillBoolean(this, R.id.facturar_desplazamiento, false);
                ViewUtils.fillBoolean(this, R.id.facturar_mo, false);

                loadFacturacion();
            });

            // An estadoTPV of "1" hides both payment buttons and shows the paid label; any other
            // value, including null, offers payment again.
            if (StringUtils.isEquals("1", factura.getEstadoTPV())) {
                ViewUtils.setVisibility(this, R.id.btnTPV, View.GONE);
                ViewUtils.setVisibility(this, R.id.btnTPVBizum, View.GONE);
                ViewUtils.setVisibility(this, R.id.lbl_tpv_ok, View.VISIBLE);
            } else {
                // Without an aparato, client code, phone and name all go to the TPV as "-"; a
                // client that cannot be found only turns the phone into "-".
                String codigoCliente, telefono, nombre;
                if (aparato != null) {
                    codigoCliente = aparato.getCodigoCliente();
                    nombre = aparato.getNombreCliente();
                    Cliente cliente = DataContext.getClientes().
                            getByCodigo(aparato.getCodigoCliente());
                    telefono = cliente != null ? cliente.getTelefono() : "-";
                } else {
                    codigoCliente = telefono = nombre = "-";
                }

                // The amounts are read now, when the view loads. A later edit reaches the TPV only
                // after the next loadFacturacion builds a new helper.
                final TPVHelper tpv = new TPVHelper(this, factura, "P", new TPVHelper.Callback() {
                    @Override
                    public void setReferencia(String referencia) {
                        // Saves the whole parte at once so the payment reference is stored even if
                        // the screen is left before a normal save.
                        factura.setReferencia(referencia);
                        DataContext.getPartes().update(parte);
                    }

                    @Override
                    public void setEstado(String estado) {
                        factura.setEstadoTPV(estado);
                        loadFacturacion();
                    }
                }, codigoCliente, telefono, factura.getObservaciones(), nombre,
                        factura.getTotalMateriales(),
                        factura.getImporteManoObra(),
                        factura.getImporteDesplazamiento());

                ViewUtils.setVisibility(this, R.id.lbl_tpv_ok, View.GONE);
                ViewUtils.setVisibility(this, R.id.btnTPV, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.btnTPVBizum, View.VISIBLE);

                ViewUtils.setOnClickListener(this, R.id.btnTPV, new View.OnClickListener() {
                    public void onClick(View view) {
                        // Copies the edited fields into the factura before the payment starts.
                        updateModelFacturacion();
                        tpv.pagoTPV(false);
                    }
                });
                ViewUtils.setOnClickListener(this, R.id.btnTPVBizum, new View.OnClickListener() {
                    public void onClick(View view) {
                        updateModelFacturacion();
                        tpv.pagoTPV(true);
                    }
                });

                ViewUtils.setVisibility(this, R.id.chkPagoPorMail, View.VISIBLE);
            }
        }

        if (Company.isVertitec()) {
            ViewUtils.setSpinnerAdapter(this, R.id.forma_pago,
                    DataContext.getRemesas().getListAsArray());

            ViewUtils.fillString(this, R.id.dni, parte.getDni());

            ViewUtils.setVisibility(this, R.id.frame_facturar_conceptos, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);

            // Each button opens showConceptos with a fixed argument from 14 to 17, one for each of
            // the four concept rows.
            ViewUtils.setOnClickListener(this, R.id.btnConcepto1, (view) -> showConceptos(CONCEPTOS1_ACTIVITY));
            ViewUtils.setOnClickListener(this, R.id.btnConcepto2, (view) -> showConceptos(CONCEPTOS2_ACTIVITY));
            ViewUtils.setOnClickListener(this, R.id.btnConcepto3, (view) -> showConceptos(CONCEPTOS3_ACTIVITY));
            ViewUtils.setOnClickListener(this, R.id.btnConcepto4, (view) -> showConceptos(CONCEPTOS4_ACTIVITY));
        }

        // OnLevel hides the material, labour and payment rows and the four concept code fields,
        // and shows hour info and the concept frame; its factura quantities were set to 0 in
        // creaFacturacion.
        if (Company.isOnLevel()) {
            ViewUtils.setVisibility(this, R.id.lbl_situacion_factura, View.GONE);
            ViewUtils.setVisibility(this, R.id.situacion_factura, View.GONE);

            ViewUtils.setVisibility(this, R.id.frame_facturar_info_horas, View.VISIBLE);

            ViewUtils.setVisibility(this, R.id.tvMateriales, View.GONE);
            ViewUtils.setVisibility(this, R.id.tvTotalMateriales, View.GONE);
            ViewUtils.setVisibility(this, R.id.total_materiales, View.GONE);
            ViewUtils.setVisibility(this, R.id.facturar_materiales, View.GONE);

            ViewUtils.setVisibility(this, R.id.frame_facturar_mo, View.GONE);

            ViewUtils.setVisibility(this, R.id.facturar_desplazamiento, View.GONE);

            ViewUtils.setVisibility(this, R.id.frame_facturar_conceptos, View.VISIBLE);

            ViewUtils.setVisibility(this, R.id.tvCodigo1, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_Condepto1, View.GONE);
            ViewUtils.setVisibility(this, R.id.tvCodigo2, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_Condepto2, View.GONE);
            ViewUtils.setVisibility(this, R.id.tvCodigo3, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_Condepto3, View.GONE);
            ViewUtils.setVisibility(this, R.id.tvCodigo4, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_Condepto4, View.GONE);

            ViewUtils.setVisibility(this, R.id.forma_pago_header, View.GONE);
            ViewUtils.setVisibility(this, R.id.forma_pago, View.GONE);
        }

        if (aparato != null) {
            ViewUtils.setText(this, R.id.fecha_garantia, aparato.getFechaGarantia());

            ViewUtils.setText(this, R.id.tipo_contrato_factura, aparato.getTipoContrato());
        }

        // Totals are recalculated before the amounts below are written, so the shown totals match
        // the current prices and quantities.
        calculaFactura();

        if (Company.isOnLevel()) {
            // A parte with no end time is timed up to now.
            ViewUtils.fillHours(this, R.id.lbl_info_mo, parte.getFechaInicio(),
                    parte.getFechaFin() == null ? new Date() : parte.getFechaFin());
            ViewUtils.fillHours(this, R.id.lbl_info_desplazamiento, parte.getFechaDesplazamiento(),
                    parte.getFechaInicio());
        }

        ViewUtils.setText(this, R.id.total_materiales, String.valueOf(factura.getTotalMateriales()));

        ViewUtils.setText(this, R.id.precio_mo, String.valueOf(factura.getPrecioManoObra()));
        ViewUtils.setText(this, R.id.cantidad_mo, String.valueOf(factura.getCantidadManoObra()));
        ViewUtils.setText(this, R.id.importe_mo, String.valueOf(factura.getImporteManoObra()));

        ViewUtils.setText(this, R.id.precio_desplazamiento,
                String.valueOf(factura.getPrecioDesplazamiento()));
        ViewUtils.setText(this, R.id.cantidad_d,
                String.valueOf(factura.getCantidadDesplazamiento()));
        ViewUtils.setText(this, R.id.importe_d,
                String.valueOf(factura.getImporteDesplazamiento()));

        ViewUtils.fillBoolean(this, R.id.facturar_materiales, factura.isFacturarMaterial());
        ViewUtils.fillBoolean(this, R.id.facturar_desplazamiento,
                factura.isFacturarDesplazamiento());
        ViewUtils.fillBoolean(this, R.id.facturar_mo, factura.isFacturarHoras());

        ViewUtils.setText(this, R.id.importe_total, String.valueOf(factura.getImporteTotal()));
        ViewUtils.setText(this, R.id.importe_total_iva, String.valueOf(factura.getImporteTotalIva()));

        ViewUtils.setSpinnerItem(this, R.id.forma_pago, factura.getFormaPago(),
                Company.isVertitec());

        ViewUtils.setSpinnerItem(this, R.id.situacion_factura, factura.getSituacion());

        // Watchers are attached after the fields are filled, so filling them does not trigger the
        // watcher.
        ViewUtils.setTextChangedWatcher(this, R.id.precio_mo, watcher);
        ViewUtils.setTextChangedWatcher(this, R.id.cantidad_mo, watcher);
        ViewUtils.setTextChangedWatcher(this, R.id.precio_desplazamiento, watcher);
        ViewUtils.setTextChangedWatcher(this, R.id.cantidad_d, watcher);

        ViewUtils.fillString(this, R.id.codigo_con1, factura.getCodCon1());
        ViewUtils.fillString(this, R.id.desc_con1, factura.getDesCon1());
        ViewUtils.fillDouble(this, R.id.imp_con1, factura.getImpCon1(), true);
        ViewUtils.setTextChangedWatcher(this, R.id.imp_con1, watcher);

        ViewUtils.fillString(this, R.id.codigo_con2, factura.getCodCon2());
        ViewUtils.fillString(this, R.id.desc_con2, factura.getDesCon2());
        ViewUtils.fillDouble(this, R.id.imp_con2, factura.getImpCon2(), true);
        ViewUtils.setTextChangedWatcher(this, R.id.imp_con2, watcher);

        ViewUtils.fillString(this, R.id.codigo_con3, factura.getCodCon3());
        ViewUtils.fillString(this, R.id.desc_con3, factura.getDesCon3());
        ViewUtils.fillDouble(this, R.id.imp_con3, factura.getImpCon3(), true);
        ViewUtils.setTextChangedWatcher(this, R.id.imp_con3, watcher);

        ViewUtils.fillString(this, R.id.codigo_con4, factura.getCodCon4());
        ViewUtils.fillString(this, R.id.desc_con4, factura.getDesCon4());
        ViewUtils.fillDouble(this, R.id.imp_con4, factura.getImpCon4(), true);
        ViewUtils.setTextChangedWatcher(this, R.id.imp_con4, watcher);

        ViewUtils.fillBoolean(this, R.id.chkPagoPorMail, factura.isPagoPorMail());

        // Billing checkboxes and the hour-calculation buttons are wired only while the parte has
        // no end time.
        if (parte.getFechaFin() == null) {
            ViewUtils.setOnClickListener(this, R.id.facturar_materiales,
                    (view) -> updateModelFacturacion());
            ViewUtils.setOnClickListener(this, R.id.facturar_desplazamiento,
                    (view) -> updateModelFacturacion());
            ViewUtils.setOnClickListener(this, R.id.facturar_mo,
                    (view) -> updateModelFacturacion());

            ViewUtils.setOnClickListener(this, R.id.btnCalcularHoras, (view) -> {
                // Labour hours run from entry time, or start time if there is none, to exit time,
                // or now if there is none.
                Date fechaInicio = parte.getFechaEntrada() != null ? parte.getFechaEntrada()
                        : parte.getFechaInicio();
                Date fechaFin = parte.getFechaSalida() != null ? parte.getFechaSalida()
                        : new Date();
                double horas = StringUtils.getNumHoras(fechaInicio, fechaFin);

                Factura f = parte.getFactura();
                if (f != null)
                    f.setCantidadManoObra(horas);
                ViewUtils.setText(this, R.id.cantidad_mo, String.valueOf(horas));
            });

            ViewUtils.setOnClickListener(this, R.id.btnCalcularHorasD, (view) -> {
                // Travel hours run from the travel time to the entry time, or start time if there
                // is none. The result goes straight into the factura as well as the field, without
                // a total recalculation.
                Date fechaInicio = parte.getFechaEntrada() != null ? parte.getFechaEntrada() :
                        parte.getFechaInicio();
                Date fechaDesplazamiento = parte.getFechaDesplazamiento();
                double horas = StringUtils.getNumHoras(fechaDesplazamiento, fechaInicio);

                Factura f = parte.getFactura();
                if (f != null)
                    f.setCantidadDesplazamiento(horas);
                ViewUtils.setText(this, R.id.cantidad_d, String.valueOf(horas));
            });
        }
    }

    /**
     * Reads the billing views back into parte's factura, recalculates and updates the shown
     * amounts. Does nothing when parte has no factura.
     */
    private void updateModelFacturacion() {
        Factura factura = parte.getFactura();
        if (factura == null) {
            return;
        }

        String precio_mo = ViewUtils.getStringView(this, R.id.precio_mo, null);
        String cantidad_mo = ViewUtils.getStringView(this, R.id.cantidad_mo, null);
        String precio_d = ViewUtils.getStringView(this, R.id.precio_desplazamiento, null);
        String cantidad_d = ViewUtils.getStringView(this, R.id.cantidad_d, null);

        // A null view value leaves the stored price or quantity unchanged.
        if (precio_mo != null)
            factura.setPrecioManoObra(StringUtils.toDouble(precio_mo));

        if (cantidad_mo != null)
            factura.setCantidadManoObra(StringUtils.toDouble(cantidad_mo));

        if (precio_d != null)
            factura.setPrecioDesplazamiento(StringUtils.toDouble(precio_d));

        if (cantidad_d != null)
            factura.setCantidadDesplazamiento(StringUtils.toDouble(cantidad_d));

        factura.setFacturarMaterial(ViewUtils.getBooleanView(this, R.id.facturar_materiales,
                factura.isFacturarMaterial()));
        factura.setFacturarDesplazamiento(ViewUtils.getBooleanView(this, R.id.facturar_desplazamiento,
                factura.isFacturarDesplazamiento()));
        factura.setFacturarHoras(ViewUtils.getBooleanView(this, R.id.facturar_mo,
                factura.isFacturarHoras()));

        // For OnLevel only, an empty description keeps the stored one, so a description cannot be
        // cleared from the form.
        if (Company.isOnLevel()) {
            EditText con1 = (EditText) findViewById(R.id.desc_con1);
            EditText con2 = (EditText) findViewById(R.id.desc_con2);
            EditText con3 = (EditText) findViewById(R.id.desc_con3);
            EditText con4 = (EditText) findViewById(R.id.desc_con4);
            if (!con1.getText().toString().isEmpty())
                factura.setDesCon1(con1.getText().toString());
            if (!con2.getText().toString().isEmpty())
                factura.setDesCon2(con2.getText().toString());
            if (!con3.getText().toString().isEmpty())
                factura.setDesCon3(con3.getText().toString());
            if (!con4.getText().toString().isEmpty())
                factura.setDesCon4(con4.getText().toString());
        }
        factura.setImpCon1(ViewUtils.getDoubleView(this, R.id.imp_con1,
                factura.getImpCon1()));
        factura.setImpCon2(ViewUtils.getDoubleView(this, R.id.imp_con2,
                factura.getImpCon2()));
        factura.setImpCon3(ViewUtils.getDoubleView(this, R.id.imp_con3,
                factura.getImpCon3()));
        factura.setImpCon4(ViewUtils.getDoubleView(this, R.id.imp_con4,
                factura.getImpCon4()));

        factura.setObservaciones(ViewUtils.getStringView(this, R.id.descFac,
                factura.getObservaciones()));

        // Runs after every price, quantity, flag and concept amount is read, so the totals shown
        // next match the model. Payment method and situation are read after it.
        calculaFactura();

        ViewUtils.setText(this, R.id.importe_mo, String.valueOf(factura.getImporteManoObra()));
        ViewUtils.setText(this, R.id.importe_d,
                String.valueOf(factura.getImporteDesplazamiento()));
        ViewUtils.setText(this, R.id.importe_total, String.valueOf(factura.getImporteTotal()));
        ViewUtils.setText(this, R.id.importe_total_iva, String.valueOf(factura.getImporteTotalIva()));

        factura.setFormaPago(ViewUtils.getSpinnerView(this, R.id.forma_pago, factura.getFormaPago(),
                Company.isVertitec()));

        factura.setSituacion(ViewUtils.getSpinnerView(this, R.id.situacion_factura,
                factura.getSituacion()));

        factura.setPagoPorMail(ViewUtils.getBooleanView(this, R.id.chkPagoPorMail, factura.isPagoPorMail()));
    }
	
	
	/**
	 * Recomputes the invoice totals from the form checkboxes. It does nothing once the work order
	 * has an end date, so a closed order keeps the totals it was saved with.
	 */
	private void calculaFactura() {
		if (parte.getFechaFin() != null)
			return;

		Factura factura = parte.getFactura();
		if (factura == null)
			return;

		// Each checkbox falls back to the invoice's stored flag when the view is absent. A layout
		// without these checkboxes therefore still bills according to the invoice.
		boolean facturarMaterial = ViewUtils.getBooleanView(this,
				R.id.facturar_materiales, factura.isFacturarMaterial());
		boolean facturarDesplazmiento = ViewUtils.getBooleanView(this,
				R.id.facturar_desplazamiento,
				factura.isFacturarDesplazamiento());
		boolean facturarHoras = ViewUtils.getBooleanView(this,
				R.id.facturar_mo, factura.isFacturarHoras());

		double totalMateriales = 0;
		// Writes the invoice's material discount into every material before summing. The discount
		// is applied even when material billing is off, except that then the loop is skipped
		// entirely.
		if (parte.getMateriales() != null && facturarMaterial) {
			for (Material material : parte.getMateriales()) {
				material.setDto(factura.getDtoMat());
				totalMateriales += material.getImporte();
			}
		}

		double importeManoObra = 0;
		if (facturarHoras) {
			double precio = factura.getPrecioManoObra();
			double horas = factura.getCantidadManoObra();

			// Labour cost is price times quantity. For example, 30.0 per hour times 2.5 hours
			// gives 75.0.
			importeManoObra = precio * horas;
		}

		double importeDesplazamiento = 0;
		if (facturarDesplazmiento) {
			double precio = factura.getPrecioDesplazamiento();
			double desplazamientos = factura.getCantidadDesplazamiento();

			importeDesplazamiento = precio * desplazamientos;
		}

		// The four extra concept amounts are always added, whatever the checkboxes say. With
		// materials 120, labour 75, travel 20 and concepts 10+0+0+5, the total is 230.
		double importeTotal = totalMateriales + importeManoObra
				+ importeDesplazamiento + factura.getImpCon1()
				+ factura.getImpCon2() + factura.getImpCon3()
				+ factura.getImpCon4();

		factura.setTotalMateriales(totalMateriales);
		factura.setImporteManoObra(importeManoObra);
		factura.setImporteDesplazamiento(importeDesplazamiento);
		factura.setImporteTotal(importeTotal);
	}
	
	/**
	 * Signature files are keyed as root/partes/P<operator code>_<id>. The _OP1_ and _OP2_ infixes
	 * separate the two operators' signatures from the customer's, so all three images live under
	 * the same prefix.
	 */
	private void loadFirmas() {
		String path = Company.getRootPath() + "/partes/" + "P"
				+ parte.getCodigoOperario();
		String firma = String.valueOf(parte.getId());

		if(Company.isAsmon())
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_asmon);
		View view = findViewById(R.id.sign_customer);
		if (view != null) {
			if(DorderelApplication.isSegundoOperario() || Company.isCamprubi()) {
				ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.sign_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE);
			
				if(Company.isDurango()) {
					ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.GONE);
					ViewUtils.setVisibility(this, R.id.sign_operario2, View.GONE);
				}
				
				// The second-operator spinner is only filled the first time. On later calls the
				// existing adapter is reused, so the list is not rebuilt and duplicated.
				Spinner spinner = (Spinner) findViewById(R.id.select_operario2);

				String codigoOperario = DorderelApplication.getCodigoOperario();
				if(usuario != null)
					codigoOperario = usuario.getName();

				if (spinner != null) {
					UserSpinAdapter adapter;

					if (spinner.getAdapter() == null) {
						// Candidates are the users in the same delegation as the order's operator.
						// A "none" entry is appended so that no second operator can be chosen.
						List<User> lista = DataContext.getUsers().getAllBySameDelegacion(parte.getCodigoOperario());

                        User user1 = new User();
                        user1.setName(getString(R.string.ninguno));
                        lista.add(user1);

                        //Buscamos usuario y lo eliminamos de la lista
                            for(User user : lista) {
                                // Drops the current operator from the list, so that user cannot
                                // also be picked as the second operator. If no user matches, the
                                // remove takes out the "none" entry instead.
                                if(user.toString().equals(codigoOperario)) {
                                    user1 = user;
                                }
                            }
                            lista.remove(user1);
						adapter = new UserSpinAdapter(this,
								android.R.layout.simple_spinner_item, lista);

						spinner.setAdapter(adapter);
					} else
						adapter = (UserSpinAdapter) spinner.getAdapter();

					// Preselects the stored second operator. getPosition returns -1 when the code
					// is not in the list.
					ViewUtils.setSpinnerItem(this, R.id.select_operario2,
							adapter.getPosition(parte.getCodigoOperario2()));
				}
			}


			// Signing is only allowed while the order is open, except for the listed companies,
			// which can sign closed orders too. The images below are loaded in every case.
			if (parte.getFechaFin() == null || Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The request codes 1, 2 and 3 tell the result handler whether the
						// signature was the customer's, operator 1's or operator 2's.
						showFirma(path + "_" + firma, SIGNATURE_CUSTOMER_ACTIVITY);
					}
				});
				findViewById(R.id.sign_operario1).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								showFirma(path + "_OP1_" + firma, SIGNATURE_OPERARIO_ACTIVITY);
							}
						});
				findViewById(R.id.sign_operario2).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								showFirma(path + "_OP2_" + firma, SIGNATURE_OPERARIO2_ACTIVITY);
							}
						});
			}
			ViewUtils.fillImage(this, R.id.sign_customer, path + "_" + firma);

			ViewUtils.fillImage(this, R.id.sign_operario1, path + "_OP1_"
					+ firma);

			ViewUtils.fillImage(this, R.id.sign_operario2, path + "_OP2_"
					+ firma);
		}
	}
	
	private void showConceptos(int id) {
		Intent xIntent = new Intent(this, ConceptosList.class);
		startActivityForResult(xIntent, id);
	}
	
	/**
	 * Loads the device's contacts. cargaLista=false only refreshes the model, without touching the
	 * list view. force=true re-queries the store even when contacts are already cached on the
	 * device.
	 */
	private void loadContactos(boolean cargaLista, boolean force) {
		if (aparato == null)
			return;

		List<Contacto> contactos = aparato.getContactos();

		if (contactos == null || force) {
			contactos = DataContext.getContactos().getByAparato(aparato,
					DorderelApplication.getConfig().isContactosPorAparato(),
					Company.isIncluirContactosAdmin());
			// For these companies the query result replaces the generic one that was just fetched,
			// so only the last matching branch's list is kept.
			if(Company.isAPM()) {
				contactos = DataContext.getContactos().getAPM(
						aparato.getCodigoCliente(), aparato.getCodigoAdmin(),
						aparato.getGuiasContrapeso());
			}
			if (Company.isCysa())
				contactos = DataContext.getContactos()
						.getByCodigoAparatoYCliente(aparato.getCodigoAparato(),
								aparato.getCodigoCliente());

			aparato.setContactos(contactos);

			if(Company.isVertitec()) {
				ViewUtils.setText(this, R.id.titulo_presidente, "CONTACTO 1");
				ViewUtils.setText(this, R.id.titulo_secretario, "CONTACTO 2");
				ViewUtils.setText(this, R.id.titulo_portero, "CONTACTO 3");
				ViewUtils.setText(this, R.id.titulo_contacto, "CONTACTO 4");
			}
		}
		
		// When no device contacts were found, these companies fall back to every contact of the
		// device's customer.
		if(Company.isAicon() || Company.isElevatex() || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp() || Company.isKronolift() || Company.isDepablosERP() || Company.isDurango() || Company.isSalou()) {
			if(contactos.isEmpty()) {
				contactos = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());
				aparato.setContactos(contactos);
			}
		}

		if (!cargaLista) {
			loadContactosModel();
			return;
		}

		ListView lista = (ListView) findViewById(R.id.list_contactos);
		if (lista == null)
			return;

        boolean editContactos = DorderelApplication.isModificarContactos();

		List<Contacto> listaFiltrada = contactos;
		// For APM, the spinner choice narrows the list by origin: customer contacts have no
		// contract code, while admin and contract contacts must match the device's codes. Any
		// other choice, or none, shows everything.
		if (Company.isAPM()) {
			String tiposContactos = (String) ViewUtils.getSpinnerSelectionItem(this, R.id.spTipoContacto);
			listaFiltrada = new ArrayList<>();
			if(tiposContactos != null)
				switch (tiposContactos) {
				case "Contactos cliente":
					for (Contacto contacto : contactos) {
						if (contacto.getCodigoContrato().isEmpty() &&
								StringUtils.isEquals(aparato.getCodigoCliente(), contacto.getCodigoCliente()))
							listaFiltrada.add(contacto);
					}
					break;
				case "Contactos administrador":
					for (Contacto contacto : contactos) {
						if (!contacto.getCodigoAdmin().isEmpty() && StringUtils.isEquals(aparato.getCodigoAdmin(), contacto.getCodigoAdmin()))
							listaFiltrada.add(contacto);
					}
					break;
				case "Contactos contrato":
					for (Contacto contacto : contactos) {
						// The contract code is compared against the device's guiasContrapeso
						// field, which is where this data keeps the contract reference.
						if (!contacto.getCodigoContrato().isEmpty() &&
								contacto.getCodigoContrato().equals(aparato.getGuiasContrapeso()))
							listaFiltrada.add(contacto);
					}
					break;
				default:
					listaFiltrada = contactos;
					break;
			}
			else
				listaFiltrada = contactos;

		}

		// The adapter is read-only once the order is closed or when contact editing is disabled.
		ContactosAdapter adapter = new ContactosAdapter(this,
				R.layout.contactos_row, listaFiltrada,
				parte.getFechaFin() != null || !editContactos,
				this);

		lista.setAdapter(adapter);

		// The add button is hidden for closed orders, or when editing is off, unless one of the
		// exempt companies applies. Valida and Acsa always hide it.
		if (parte.getFechaFin() != null || (!editContactos && !Company.isRamasest() && !Company.isAkasha() && !Company.isValls() && !Company.isCoinsa()) || Company.isValida() || Company.isAcsa())
			findViewById(R.id.btnAddContacto).setVisibility(View.GONE);
		else
			findViewById(R.id.btnAddContacto).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					editContacto(null);
				}
			});

        if(Company.isAcsa()) {
            final ContactosAdapter adapter1 = adapter;
            EditText et = (EditText) findViewById(R.id.search_box);
            et.setVisibility(View.VISIBLE);
            et.addTextChangedListener(new TextWatcher() {

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // When user changed the Text
                    adapter1.getFilter().filter(s);
                }

                public void afterTextChanged(Editable s) {
                }
            });
            ViewUtils.setVisibility(this, R.id.btnCall, R.id.btnEdit, View.GONE);
        }
	}
	

	/**
	 * Saves the form first, so the incidence chosen on screen is what gets checked. A customer
	 * signature is refused while a signature incidence (a value above zero) is recorded.
	 */
	private void showFirma(String sFileName, int id) {
		updateModel();
		if (id == 1
				&& parte.getIncidenciaFirma() > 0) {
			if (Company.isDuplex())
				Toast.makeText(this, R.string.msg_no_firma_duplex,
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG)
						.show();
			return;
		}

		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		String title = getString(R.string.resolucion_parte_trabajo) + " %s";
		title = String.format(title, dateFormat.format(new Date()));
		
		Intent xIntent = new Intent(this, SignatureActivity.class);
		Bundle q = new Bundle();
		q.putString("file_id", sFileName);
		q.putString("PARAM_TITLE", title);
		
		// The questionnaire flag is set only for the customer signature, request code 1.
		if (Company.isCuestionarioFirma())
			q.putBoolean("CUESTIONARIO", id == SIGNATURE_CUSTOMER_ACTIVITY);
		
		if (id == SIGNATURE_CUSTOMER_ACTIVITY)
			q.putString("PARAM_SUBTITLE", DataContext.getConfig().getOrDefault().getTextoFirmaCliente());
		
		xIntent.putExtras(q);

		startActivityForResult(xIntent, id);
	}
	
	private void loadRecordatorios() {
        // A device without a code has no reminders, so the list and the add button are just
        // disabled.
        if(Company.isAparatoIncodificado(parte.getCodigoAparato())){
            ViewUtils.setEnabled(this,R.id.list_recordatorios,false);
            ViewUtils.setEnabled(this,R.id.btnAddRecordatorio,false);
        }else {
            String filtroStatus = null;
            if (Company.isDomingo())
                filtroStatus = ViewUtils.getSpinnerView(this, R.id.select_status_recordatorio, "T");

            List<Recordatorio> recordatorios = DataContext.getRecordatorios()
                    .getByCodigoAparato(
                            parte.getCodigoAparato(),
                            DorderelApplication.getCodigoOperario(),
                            DorderelApplication.getConfig().isVerTodosRecordatorios(),
                            Company.isDomingo(), filtroStatus,
                            Company.isGeXXI());

            RecordatoriosAdapter adapter;
            ListView lista = (ListView) findViewById(R.id.list_recordatorios);
            if (lista != null) {
                View v = findViewById(R.id.btnAddRecordatorio);
                if(Company.isCamprubi())
                    adapter = new RecordatoriosAdapter(this, R.layout.recordatorios_principal_row, recordatorios, parte.getFechaFin() != null && !Company.isAscensa(), "P", parte.getId(), true);
                else
                    adapter = new RecordatoriosAdapter(this, R.layout.recordatorios_row, recordatorios, parte.getFechaFin() != null && !Company.isAscensa(), "P", parte.getId(), true);
                lista.setAdapter(adapter);
                if (parte.getFechaFin() == null && !Company.isMalift()) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent xIntent = new Intent(FichaParteActivity.this, FichaRecordatorioActivity.class);
                            xIntent.putExtra("CODIGO_APARATO", parte.getCodigoAparato());
                            xIntent.putExtra("PARAM_TIPO", "P");
                            xIntent.putExtra("PARAM_IDREL", parte.getId());
                            // Request code 6 is the reminder-created result. The context menu uses
                            // the long-pressed position, which is stored in the list's tag.
                            startActivityForResult(xIntent, RECORDATORIOS_ACTIVITY);
                        }
                    });
                    lista.setLongClickable(true);
                    registerForContextMenu(lista);
                    lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                            ListView lista = (ListView) findViewById(R.id.list_recordatorios);
                            lista.setTag(i);
                            openContextMenu(lista);
                            return true;
                        }
                    });
                    if(Company.isAPM()) {
                        //Ponemos un textview facilitando el filtrado por tipo.
                        findViewById(R.id.frame_tipo).setVisibility(View.VISIBLE);
                        final RecordatoriosAdapter adapter1 = adapter;
                        filterText = (EditText) findViewById(R.id.search_box_recordatorios);
                        if (filterText != null) {
                            filterText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showTipos();
                                }
                            });
                        }
                        ImageButton imageButton = (ImageButton) findViewById(R.id.btndelTipo);
                        if (imageButton != null) {
                            imageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    filterText.setText("");
                                }
                            });
                        }
                        // Applies the current type text before the watcher is added, so the list
                        // is filtered by any restored text too. Clearing the text through the
                        // delete button re-filters through the watcher.
                        adapter1.getFilter().filter(filterText.getText());
                        filterText.setVisibility(View.VISIBLE);
                        filterText.addTextChangedListener(new TextWatcher() {
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                                com.dorderel.utils.Log.e("","");
                            }

                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                                // When user changed the Text
                                adapter1.getFilter().filter(s);
                            }

                            public void afterTextChanged(Editable s) {
                                com.dorderel.utils.Log.e("","");
                            }
                        });
                    }
                } else {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }
	}

	/**
	 * A variant of loadRecordatorios that always lists status "T" and links reminders with type
	 * "A". It splits them into commercial and technical tabs.
	 */
	private void loadRecordatoriosElevamon() {
        if(Company.isAparatoIncodificado(parte.getCodigoAparato())){
            ViewUtils.setEnabled(this,R.id.list_recordatorios,false);
            ViewUtils.setEnabled(this,R.id.btnAddRecordatorio,false);
        }else {
            View v = findViewById(R.id.btnAddRecordatorio);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent xIntent = new Intent(FichaParteActivity.this, FichaRecordatorioActivity.class);
                    xIntent.putExtra("CODIGO_APARATO", parte.getCodigoAparato());
                    xIntent.putExtra("PARAM_TIPO", "P");
                    xIntent.putExtra("PARAM_IDREL", parte.getId());
                    startActivityForResult(xIntent, RECORDATORIOS_ACTIVITY);
                }
            });
            final ListView lv = (ListView) findViewById(R.id.list_recordatorios);
            if (lv != null) {
                lv.setLongClickable(true);
                registerForContextMenu(lv);
                lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                        lv.setTag(i);
                        openContextMenu(lv);
                        return true;
                    }
                });
            }

            Button btnComercial = (Button) findViewById(R.id.btnComercial);
            Button btnTecnico = (Button) findViewById(R.id.btnTecnico);

            ListView lista = (ListView) findViewById(R.id.list_recordatorios);

            List<Recordatorio> recordatorios = DataContext.getRecordatorios()
                    .getByCodigoAparato(parte.getCodigoAparato(), DorderelApplication.getCodigoOperario(), DorderelApplication.getConfig().isVerTodosRecordatorios(), Company.isDomingo(), "T", Company.isGeXXI());

            RecordatoriosAdapter adapter = new RecordatoriosAdapter(this, R.layout.recordatorios_row, recordatorios, parte.getFechaFin() != null && !Company.isAscensa(), "A", parte.getId(), true);
            lista.setAdapter(adapter);

            btnComercial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.setProcedenciaFilter("C");
                    highlightButton(btnComercial, btnTecnico);
                }
            });

            btnTecnico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.setProcedenciaFilter("T");
                    highlightButton(btnTecnico, btnComercial);
                }
            });

            //Comercial seleccionado por defecto
            adapter.setProcedenciaFilter("C");
            highlightButton(btnComercial, btnTecnico);
        }
	}

    private void highlightButton(Button activeButton, Button inactiveButton) {
        activeButton.setBackgroundColor(Color.parseColor("#2196F3"));  // azul
        activeButton.setTextColor(Color.WHITE);
        inactiveButton.setBackgroundColor(Color.LTGRAY); // gris claro
        inactiveButton.setTextColor(Color.BLACK);
    }

	/**
	 * Metodo para mostrar vista modal que lista los tipos de recordatorios existentes
	 */
	private void showTipos() {
		Intent xIntent = new Intent(this, TipoRecordatoriosList.class);
		// Request code 996 returns the chosen reminder type for the filter box.
		startActivityForResult(xIntent, TIPOS_ACTIVITY);
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        if (v.getId() == R.id.list_recordatorios) {
            menu.add(0, RECORDATORIO_MARK_AS_NOT_SENDED, 1, R.string.mark_as_not_sended);
            if(Company.isCarrillo())
                menu.add(0, RECORDATORIO_EDIT, 2, R.string.edit_recordatorio);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case RECORDATORIO_MARK_AS_NOT_SENDED:
                markAsNotSended();
                break;
            case RECORDATORIO_EDIT:
                editaRecordatorio();
                break;
            case VER_FOTOS:
                showFotosRecordatorio();
                break;
            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    private void showFotosRecordatorio() {
        ListView lista;
        lista = (ListView) findViewById(R.id.list_recordatorios);
        if(lista.getTag() == null)
            return;
        // The tag holds the position that the last long-press saved. It is null until a row has
        // been long-pressed.
        int position = (Integer) lista.getTag();

        RecordatoriosAdapter adapter = (RecordatoriosAdapter) lista
                .getAdapter();

        Recordatorio recordatorio = adapter.getItem(position);

        Intent xIntent = new Intent().setClass(this, OnlineActivity.class);
        xIntent.putExtra("PARAM_HIDE_TITLE", true);

        if(recordatorio != null) {
            // Without a reminder the page opens with no action parameter.
            xIntent.putExtra("PARAM_ACTION", "/Mobile/FotosRecordatorio?id=" + recordatorio.getIdDorderel());
        }

        startActivity(xIntent);
    }

    /**
     * Clears the transfer date of the selected recordatorio.
     */
    private void markAsNotSended(){
        ListView lista;
        lista = (ListView) findViewById(R.id.list_recordatorios);
        if(lista.getTag() == null)
            return;
        int position = (Integer) lista.getTag();

        RecordatoriosAdapter adapter = (RecordatoriosAdapter) lista
                .getAdapter();

        Recordatorio recordatorio = adapter.getItem(position);

        if(recordatorio == null)
            return;

        // Clearing the transfer date lets the reminder be sent again. Reminders that were never
        // transferred are left untouched and show no message.
        if( recordatorio.getFechaTraspaso()!=null){
            recordatorio.setFechaTraspaso(null);
            DataContext.getRecordatorios().update(recordatorio);
            Toast.makeText(this, R.string.marked_as_not_sended, Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * The list's tag holds the position of the selected recordatorio. With no tag nothing is
	 * selected, so the method does nothing.
	 */
	private void editaRecordatorio() {
		ListView listRecordatorios = (ListView) findViewById(R.id.list_recordatorios);
		
		if(listRecordatorios.getTag() == null) {
			return;
		}
		int posicion = (Integer) listRecordatorios.getTag();
		
		RecordatoriosAdapter adapter = (RecordatoriosAdapter) listRecordatorios.getAdapter();
		final Recordatorio recordatorio = adapter.getItem(posicion);
		
		
		// Recordatorios are synced with the server first, and the edit screen opens only
		// afterwards. The screen therefore shows fresh data, whatever the sync returns.
		new AsyncTask<Void, Void, Integer>() {
			
			@Override
			protected Integer doInBackground(Void... params) {
				SyncData m_sync = new SyncData(FichaParteActivity.this);
				return m_sync.checkRecordatorios(false, recordatorio.getIdDorderel());
			}
			
			
			@Override
			protected void onPostExecute(Integer resultado) {
				//Editamos el recordatorio
				Intent i = new Intent(FichaParteActivity.this, FichaRecordatorioActivity.class);
				i.putExtra("CODIGO_APARATO", recordatorio.getCodigoAparato());
				i.putExtra("ID", recordatorio.getId());
				startActivityForResult(i, RECORDATORIOS_ACTIVITY_EDIT);
			}
			
		}.execute();
	}
	
	/**
	 * Runs in the background and only raises requerirLecturaInmape. A result other than "1",
	 * including null, leaves the flag unchanged.
	 */
	private void checkHorarioLaboral() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				SyncData m_sync = new SyncData(FichaParteActivity.this);
				return m_sync.checkCalendarioLaboral();
			}

			@Override
			protected void onPostExecute(String resultado) {
				if(StringUtils.isEquals(resultado, "1")) {
					requerirLecturaInmape = true;
				}
			}
		}.execute();
	}
	
	/**
	 * For these companies, the notes and print choice are collected before the camera opens. The
	 * dialog cannot be cancelled, so OK is the only way forward.
	 */
	private void preCaptureImage(final String tipo) {
		if(Company.isBaseRetec() || Company.isKronolift()) {			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			LayoutInflater inflater = this.getLayoutInflater();
			View v = inflater.inflate(R.layout.dialog_fotos, null);

			builder.setView(v);
			
			final EditText editObservaciones = (EditText) v.findViewById(R.id.observaciones);
			final CheckBox checkImprimir = (CheckBox) v.findViewById(R.id.imprimir);
			
			// The values are read when OK is pressed, not when the dialog is built, so they
			// reflect what the user typed.
			builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					observacionesFoto = editObservaciones.getText().toString();
					imprimirFoto = checkImprimir.isChecked();
					captureImage(tipo);
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.show();			
		} else {
			captureImage(tipo);
		}		
	}
	
	/**
	 * Same dialog as preCaptureImage, but only for one company, and it leads to the gallery
	 * instead of the camera.
	 */
	private void preSelectImage() {
		if(Company.isBaseRetec()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			LayoutInflater inflater = this.getLayoutInflater();
			View v = inflater.inflate(R.layout.dialog_fotos, null);

			builder.setView(v);

			final EditText editObservaciones = (EditText) v.findViewById(R.id.observaciones);
			final CheckBox checkImprimir = (CheckBox) v.findViewById(R.id.imprimir);
			
			builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					observacionesFoto = editObservaciones.getText().toString();
					imprimirFoto = checkImprimir.isChecked();
					selectImage();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();

		} else {		
			selectImage();
		}	
	}
	
	/**
	 * A null URI means the target file could not be created, and then the camera is not launched
	 * at all. Code 100 marks a main-grid photo, while 107 marks one for the second grid.
	 */
	private void captureImage(String tipo) {
		photoFileUri = Storage.getImageFileUri(tipo);
		// Comprobar que podemos crear el fichero.
		if (photoFileUri != null) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
			
			startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY);
		}
	}
	
	private void captureImage2(String tipo) {
		photoFileUri = Storage.getImageFileUri(tipo);
		// Comprobar que podemos crear el fichero.
		if (photoFileUri != null) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
			
			startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY2);
		}
	}
	
	/**
	 * Code 99 returns the picked image to the main photo grid, and 106 returns it to the second
	 * grid.
	 */
	private void selectImage() {
		photoFileUri = null;
		
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		
		startActivityForResult(intent, SELECT_IMAGE_ACTIVITY);
	}
	
	private void selectImage2() {
		photoFileUri = null;
		
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		
		startActivityForResult(intent, SELECT_IMAGE_ACTIVITY2);
	}
	
	/**
	 * Fills the main photo grid and wires up the photo buttons. Any exception is logged and
	 * swallowed, so a failure leaves the grid partly set up instead of closing the screen.
	 */
	private void loadFotos() {
		try {
			List<Foto> fotos = parte.getFotos();
			
			// Si no se han cargado las fotos, las cargamos
			if(fotos == null) {
				if(Company.isMagar()) {
					fotos = DataContext.getFotos().getByIdParteYLlaves(parte.getId(), "si");
				} else {
					fotos = DataContext.getFotos().getByIdParte(parte.getId());
				}

				parte.setFotos(fotos);
			}

			//Añadimos la foto del QR si el parte no tiene fotos
			if(Company.isFichajeFoto() && fotos.isEmpty()) {
				//Leemos si hay fotos
				fotos = DataContext.getFotos().getByIdCodigoAparatoQR(parte.getCodigoAparato(), "P");
				//Rellenamos los campos que faltan en la foto y actualizamos
				for(Foto foto : fotos) {
					foto.setParte(parte);
					foto.setCodigoOperario(parte.getCodigoOperario());
					foto.setTipo("P");
					foto.setEntityName("QR");
					DataContext.getFotos().update(foto);
				}				
				parte.setFotos(fotos);
			}
			
			List<Foto> fotosFiltro = new ArrayList<Foto>();
			//Filtro de fotos de llaves para que no se visualicen en la ficha seleccionada.
			if(Company.isMagar()) {
				for (Foto foto : fotos) {
					// Key photos are left out of this grid and shown in the second grid instead. A
					// photo with a null tipo is always kept.
					if(Company.isMagar() && foto.getTipo() != null && foto.getTipoLlaves().equals("si")) {
						continue;
					}
					fotosFiltro.add(foto);
				}
				fotos = fotosFiltro;
			} 
			
			FotosAdapter adapter = new FotosAdapter(this, fotos, deleteFotoListener);
			GridView gridFotos = (GridView) findViewById(R.id.fotos);
			if(gridFotos != null) {
				gridFotos.setAdapter(adapter);
			}
			
			ImageButton btnFoto = (ImageButton) findViewById(R.id.btnFoto);
			
			if(Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp() || Company.isKronolift() || Company.isDepablosERP()) {
				if(btnFoto != null) {
					btnFoto.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							preCaptureImage("P");
						}				
					});
				}
				
			} else if(btnFoto != null) {
				// Once the parte is finished, photos can no longer be added, except for the
				// companies listed here.
				if(parte.getFechaFin() == null || Company.isEverest() || Company.isUtebo() || Company.isQualityLimp() || Company.isSarek()) {
					// Poder cambiar fotos incluso cuando el parte esta finalizado
					if(Company.isSarek()) {
						btnFoto.setEnabled(true);
					}
					btnFoto.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//En Omicron podemos seleccionar multiples fotos
							if(Company.isOmicron()) {
								photoFileUri = null;
								
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
								// Allows several images to be picked at once. They still come back
								// under request code 99, the same as a single pick.
								startActivityForResult(Intent.createChooser(intent, getString(R.string.seleccionar_fotos)), SELECT_IMAGE_ACTIVITY);
							} else {
								preCaptureImage("P");
							}
						}
					});
				} else {
					btnFoto.setVisibility(View.GONE);
				}
			}
			
			
			ImageButton btnSelectFoto = (ImageButton) findViewById(R.id.btnSelectFoto);

			// btnSelectFoto is dereferenced here without a null check, unlike the checks further
			// down.
			if(Company.isDaber()){
				btnSelectFoto.setVisibility(View.GONE);
			}

			
			if(Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp() || Company.isKronolift() || Company.isDepablosERP()) {	
				if(btnSelectFoto != null) {
					btnSelectFoto.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(Company.activarSeleccionMultipleFotos()) {
								// Seleccionar fotos de la galeria
								photoFileUri = null;
								
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
								startActivityForResult(Intent.createChooser(intent, getString(R.string.seleccionar_fotos)), SELECT_IMAGE_ACTIVITY);
							} else {
								preSelectImage();
							}
						}
					});
				}
				
			} else if(btnSelectFoto != null) {
				if(parte.getFechaFin() == null || Company.isEverest() || Company.isUtebo() || Company.isQualityLimp() || Company.isSarek()) {
					// Poder cambiar fotos incluso cuando el parte esta finalizado
					if(Company.isSarek()) {
						btnSelectFoto.setEnabled(true);
					}
					btnSelectFoto.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(Company.activarSeleccionMultipleFotos()) {
								// Seleccionar fotos de la galeria
								photoFileUri = null;
								
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
								startActivityForResult(Intent.createChooser(intent, getString(R.string.seleccionar_fotos)), SELECT_IMAGE_ACTIVITY);
							} else {
								preSelectImage();
							}
						}
					});
				} else {
					btnSelectFoto.setVisibility(View.GONE);
				}
			}
		} catch(Exception ex) {
			com.dorderel.utils.Log.e("FichaParteActivity", ex);
		}
	}
	
	/**
	 * Fills the second photo grid. For one company this grid shows only the key photos, which are
	 * the ones filtered out of the main grid.
	 */
	private void loadFotosCampana() {
		// Load FOTOS CAMPANA			
		try {
			List<Foto> fotos2 = parte.getFotos2();

			if(fotos2 == null) {
				fotos2 = DataContext.getFotos().getByIdLineaParte(parte.getId(), "P");
				parte.setFotos2(fotos2);
			}
			
			List<Foto> fotocampana = new ArrayList<Foto>();
			
			// En magar solo se cargan las fotos de llaves.
			
			if(Company.isMagar()) {
				for (Foto foto : fotos2) {
					if(foto.getTipo() != null && foto.getTipoLlaves().equals("si")) {
						fotocampana.add(foto);
					} 
				}
				fotos2 =fotocampana;
			}
			

			FotosAdapter adapter2 = new FotosAdapter(this, fotos2, deleteFotoListener2);
			GridView gridFotos2 = (GridView) findViewById(R.id.fotos2);
			if(gridFotos2 != null) {
				gridFotos2.setAdapter(adapter2);
			}
			
			ImageButton btnFoto2 = (ImageButton) findViewById(R.id.btnFoto2);
			if(btnFoto2 != null) {
				if(parte.getFechaFin() == null) {
					btnFoto2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The form is saved into the model before the camera opens, so edits
							// made so far are not lost while the activity is in the background.
							updateModel();
							
							photoFileUri = Storage.getImageFileUri("P");
							// Comprobar que podemos crear el fichero.
							if (photoFileUri != null) {
								Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
								
								startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY2);
							}
						}
					});
				} else {
					btnFoto2.setVisibility(View.GONE);
				}
			}
			
			
			ImageButton btnSelectFoto2 = (ImageButton) findViewById(R.id.btnSelectFoto2);
			if(btnSelectFoto2 != null) {
				if(parte.getFechaFin() == null) {
					btnSelectFoto2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							selectImage2();
						}
					});
				} else {
					btnSelectFoto2.setVisibility(View.GONE);
				}
			}
		} catch(Exception ex) {
			com.dorderel.utils.Log.e("Error en Load Fotos Engrases", ex);
		}		
	}

	
	/**
	 * For one company, articles cannot be added while GPS is off.
	 */
	private void showArticulos() {
		if(Company.isAsmen()) {
			if(!ViewUtils.isGpsEnabledS(this)) {
				Toast.makeText(this, getText(R.string.gps_activar), 
						Toast.LENGTH_LONG).show();
				return;			
			}
		}
		
		final Intent articulosIntent = new Intent(this, ArticulosActivity.class);
		
		if(Company.isExcel() || Company.isEpsilon() || Company.isTeams() || Company.isDomingo()) {
			User user = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
			if(user != null && !StringUtils.isEmpty(user.getCodigoAlmacen())) {
				articulosIntent.putExtra("PARAM_CODIGO_ALMACEN", user.getCodigoAlmacen());
			}
		}
		
		if (Company.isEpsilon()) {
			articulosIntent.putExtra("PARAM_CODIGO_APARATO", parte.getCodigoAparato());
		}
		
		// If the warranty date is still in the future, a warning is shown and the articles screen
		// opens only after it is accepted. The early return stops a second launch. A date that
		// cannot be parsed skips the warning.
		if(Company.isRamaseGa()) {
			// Si el aparato está en garantía, mostramos un mensaje antes de añadir artículos
			if(aparato != null && aparato.getFechaGarantia() != null) {
				Date fechaGarantia = StringUtils.parseDate(aparato.getFechaGarantia(), "dd/MM/yyyy");
				if(fechaGarantia != null && fechaGarantia.after(new Date())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					
					builder.setMessage("Aparato en garantía hasta el " + aparato.getFechaGarantia())
					       .setCancelable(false)
					       .setIcon(android.R.drawable.ic_dialog_alert)
					       .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
					    	   
					           public void onClick(DialogInterface dialog, int id) {
					                FichaParteActivity.this.startActivityForResult(articulosIntent, ARTICULOS_ACTIVITY);
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
					return;
				}
			}
			
		}
		this.startActivityForResult(articulosIntent, ARTICULOS_ACTIVITY);

	}
	
	
	private void showTextos() {
		if(!ViewUtils.isGpsEnabledS(this)) {
			Toast.makeText(this, getText(R.string.gps_activar), 
					Toast.LENGTH_LONG).show();
			return;			
		}
		
		Intent i = new Intent(this, ArticulosActivity.class);
		i.putExtra("PARAM_SHOW_TEXTOS", true);
		
		this.startActivityForResult(i, ARTICULOS_ACTIVITY);
	}

	private void showArticulosEpsilon() {

		Intent articulosIntent = new Intent(this, OnlineActivity.class);
		articulosIntent.putExtra("PARAM_TITLE", getString(R.string.pend_poner));
		articulosIntent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
		articulosIntent.putExtra("PARAM_CLOSE_ACTION", true);
		// The aparato and operario codes are appended to the query string as they are, without
		// encoding.
		articulosIntent.putExtra("PARAM_ACTION", "/Mobile/PendPonerAparato2?id=" + parte.getCodigoAparato() + "&codigoOperario=" + parte.getCodigoOperario());
		articulosIntent.putExtra("PARAM_CAPTURE_URL_WITH_PATTERN", "/linmovart/");
		
		this.startActivityForResult(articulosIntent, ARTICULOS_EPSILON_ACTIVITY);

	}
	
	/**
	 * With a null trabajoOperario the screen opens with no extras, which starts a new entry.
	 * ID_LINEA and TIPO_LINEA are only sent when editing.
	 */
	@Override
	public void editTrabajoOperario(TrabajoOperario trabajoOperario) {
		
		Intent intent = new Intent(this, TrabajoOperarioActivity.class);
		if(trabajoOperario != null) {
			intent.putExtra("OPERARIO", trabajoOperario.getCodigoOperario());
			intent.putExtra("NOMBRE", trabajoOperario.getNombre());
			
			if(trabajoOperario.getFechaInicio() != null) {
				intent.putExtra("INICIO", trabajoOperario.getFechaInicio().getTime());
			}
			
			if(trabajoOperario.getFechaFin() != null) {
				intent.putExtra("FIN", trabajoOperario.getFechaFin().getTime());
			}
			
			intent.putExtra("TIEMPO_COMPLETO", trabajoOperario.isTiempoCompleto());
			
			intent.putExtra("ID_LINEA", parte.getId());
			intent.putExtra("TIPO_LINEA", "P");
			
		}
		startActivityForResult(intent, TRABAJOS_OPERARIO_ACTIVITY);
	}
	
	/**
	 * The tipo value doubles as the request code, so the result handler can tell which date was
	 * picked.
	 */
	public void showDateTime(int tipo, Date date) {
		Intent dateTimeIntent = new Intent(this, DateTimeActivity.class);
		if(date != null) {
			dateTimeIntent.putExtra("PARAM_DATE", date.getTime());
		}
		
		this.startActivityForResult(dateTimeIntent, tipo);
	}
	
	/**
	 * Time pickers for entry (998), exit (999) and travel (997). Each starts from the stored time
	 * if there is one, otherwise falls back, in the end to the current time. The pickers use the
	 * 24-hour format.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_INICIO_ID:
			// Si el parte no tiene fecha de entrada cogemos la fecha de inicio,
			// y si tampoco la tiene, la fecha del sistema.
			java.util.Date entrada = parte.getFechaEntrada();
			if (entrada == null) {
				entrada = parte.getFechaInicio();
			}
			if(entrada == null) {
				entrada = new Date();
			}
			
			// These are the deprecated Date getters, so the hour and minute are read in the
			// device's default time zone.
			int hora = entrada.getHours();
			int min = entrada.getMinutes();
			
			return new TimePickerDialog(this, timePickerListener, hora, min, true);
		case TIME_DIALOG_FIN_ID:
			// Si el parte no tiene fecha de salida get current time
			java.util.Date salida = parte.getFechaSalida();
			if(salida == null) {
				salida = new Date();
			}
			
			int hora2 = salida.getHours();
			int min2 = salida.getMinutes();
			
			return new TimePickerDialog(this, timePickerListener2, hora2, min2, true);
		case TIME_DIALOG_DESPLAZAMIENTO_ID:
			// Si el parte no tiene fecha de desplazamiento cogemos la fecha de inicio, o si no, current time
			java.util.Date desplazamiento = parte.getFechaDesplazamiento();
			if(desplazamiento == null) {
				desplazamiento = parte.getFechaInicio();
			}
			
			if(desplazamiento == null) {
				desplazamiento = new Date();
			}
			int hora3 = desplazamiento.getHours();
			int min3 = desplazamiento.getMinutes();
			
			return new TimePickerDialog(this, timePickerListener3, hora3, min3, true);
		}
		
		return null;
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        String filePath;

        switch (requestCode) {
            // Foto de campaña elegida de la galería
            case SELECT_IMAGE_ACTIVITY2:
                if (resultCode == RESULT_OK) {
                    uri = data.getData();
                    // Kept as the current photo URI so later code sees the last chosen image.
                    this.photoFileUri = uri;

                    if (uri != null) {
                        filePath = null;

                        if (requestCode == SELECT_IMAGE_ACTIVITY2) {
                            filePath = Storage.getRealPathFromURI(this, uri);
                        } else {
                            filePath = uri.getEncodedPath();
                        }

                        Foto foto = Foto.create(parte);
                        foto.setNombre(filePath);
                        foto.setCodigoAparato(parte.getCodigoAparato());

                        // For some companies the photo observaciones are overwritten with a fixed
                        // marker, replacing any text set before.
                        if (Company.isLaplana())
                            foto.setObservaciones("KEY");

                        if (Company.isMagar()) {
                            foto.setTipoLlaves("si");
                            // Saved at once, since only this flag change goes through the data
                            // layer here.
                            DataContext.getFotos().update(foto);
                        }

                        // Campaign photos go to getFotos2, ordinary photos to getFotos.
                        parte.getFotos2().add(foto);
                    }
                    loadFotosCampana();
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;

            // Fotos elegidas de la galería
            case SELECT_IMAGE_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    if (Company.activarSeleccionMultipleFotos()) {
                        // With multiple selection, several images come back in ClipData and a
                        // single one in getData. Images whose path cannot be resolved are skipped.
                        if (data.getClipData() != null) {
                            ClipData mClipData = data.getClipData();
                            for (int i = 0; i < mClipData.getItemCount(); i++) {
                                ClipData.Item item = mClipData.getItemAt(i);
                                Uri mUri = item.getUri();
                                String realPathFromURI = Storage.getRealPathFromURI(this, mUri);
                                if (realPathFromURI != null)
                                    parte.getFotos().add(Foto.create(parte, realPathFromURI));

                            }

                        } else if (data.getData() != null) {
                            String realPathFromURI = Storage.getRealPathFromURI(this, data.getData());
                            if (realPathFromURI != null)
                                parte.getFotos().add(Foto.create(parte, realPathFromURI));
                        }
                    } else {
                        uri = data.getData();
                        this.photoFileUri = uri;
                        if (uri != null) {
                            // In single selection the resolved path is stored even when it is
                            // null.
                            String realPathFromURI = Storage.getRealPathFromURI(this, this.photoFileUri);
                            Foto foto = Foto.create(parte);
                            foto.setNombre(realPathFromURI);
                            foto.setCodigoAparato(parte.getCodigoAparato());

                            if (Company.isBaseRetec() || Company.isAlapontSL() || Company.isKronolift()) {
                                foto.setObservaciones(observacionesFoto);
                                foto.setImprimir(imprimirFoto);
                            }

                            if (Company.isLaplana())
                                foto.setObservaciones("KEY");

                            parte.getFotos().add(foto);
                        }
                    }

                    loadFotos();
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;

            // Fotos hechas con la cámara (107: foto de campaña)
            case CAPTURE_IMAGE_ACTIVITY:
            case CAPTURE_IMAGE_ACTIVITY2:
                if (resultCode == RESULT_OK) {
                    if (this.photoFileUri != null) {
                        filePath = this.photoFileUri.getEncodedPath();

                        Foto foto = Foto.create(parte);
                        foto.setNombre(filePath);
                        foto.setCodigoAparato(parte.getCodigoAparato());

                        if (Company.isBaseRetec() || Company.isAlapontSL() || Company.isKronolift()) {
                            foto.setObservaciones(observacionesFoto);
                            foto.setImprimir(imprimirFoto);
                        }

                        // 107 is the campaign-photo case. It reuses the campaign rules of 106 and
                        // adds the photo to getFotos2.
                        if (requestCode == CAPTURE_IMAGE_ACTIVITY2) {
                            if (Company.isLaplana())
                                foto.setObservaciones("KEY");

                            if (Company.isMagar()) {
                                foto.setTipoLlaves("si");
                                DataContext.getFotos().update(foto);
                            }

                            loadFotosCampana();
                            parte.getFotos2().add(foto);
                            loadFotosCampana();
                        } else {
                            loadFotos();
                            parte.getFotos().add(foto);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;
            case GASTOS_ACTIVITY:
                loadGastos(true);
                break;

            case FichaAparatoPlantillaDatosTecnicosActivity.REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    if (Company.isOctavio())
                        parte.setObservacionesInternas(data.getStringExtra("PARAM_OBSERVACIONES"));
                    loadModel();
                }
                break;

            // Fechas elegidas: 900 inicio, 901 fin, el resto desplazamiento
            case TIME_DIALOG_FECHA_INICIO:
            case TIME_DIALOG_FECHA_FIN:
            case TIME_DIALOG_DESPLAZAMIENTO_ID:
                if (resultCode == RESULT_OK) {
                    // A missing extra gives 0, which becomes the 1970 epoch date instead of null.
                    long timeDate = data.getLongExtra("RESULT_DATE", 0);
                    Date newDate = new Date(timeDate);

                    // For some companies the end date goes to fechaFinEdit, leaving fechaFin
                    // untouched.
                    if (requestCode == TIME_DIALOG_FECHA_FIN) {
                        if (Company.hasFechaFinEdit() || Company.isDurango() || Company.isImeleva() || Company.isPuertasJurado()) {
                            parte.setFechaFinEdit(newDate);
                        } else {
                            parte.setFechaFin(newDate);
                        }
                    } else if (requestCode == TIME_DIALOG_FECHA_INICIO) {
                        parte.setFechaInicio(newDate);
                    } else {
                        parte.setFechaDesplazamiento(newDate);
                    }

                    // For these companies the hour count is recalculated after any of the three
                    // dates changes.
                    if (Company.isImeleva() || Company.isCORCAN())
                        calcularNumHoras();
                }
                break;

            case LineasPuertaActivity.LINEAS_PUERTA_ACTIVITY_RESULT:
                if (resultCode == RESULT_OK && data != null) {
                    parte.setCodigoConcepto(data.getStringExtra("PARAM_PUERTA_ID_RESULT"));
                    parte.setDescripcionConcepto(data.getStringExtra("PARAM_PUERTA_DES_RESULT"));
                    loadModel();
                }
                break;

            // Marcaje por código leído
            case 2000:
                if (resultCode == RESULT_OK && data != null) {

                    if (!StringUtils.isEmpty(data.getStringExtra("PARAM_BARCODE"))) {
                        // The first scanned code fills marcaje. Every later one overwrites
                        // marcaje2, so at most two marks are kept.
                        if (parte.getMarcaje() == null) {
                            parte.setMarcaje(new Date());
                            parte.setTipoMarcaje(data.getStringExtra("PARAM_BARCODE_SUFFIX"));
                        } else {
                            parte.setMarcaje2(new Date());
                            parte.setTipoMarcaje2(data.getStringExtra("PARAM_BARCODE_SUFFIX"));
                        }
                    } else {
                        if (Company.isAsmon() && data.getBooleanExtra("PARAM_NO_CODE_AND_TAG", false)) {
                            parte.setPassPda("*");
                        }
                    }

                    // Runs after the branch above, so PARAM_CODE from the result always ends up as
                    // passPda.
                    parte.setPassPda(data.getStringExtra("PARAM_CODE"));

                    if (Company.isFichajeFoto()) {
                        loadFotos();
                        List<Foto> fotosQR = DataContext.getFotos().getByIdCodigoAparatoQR(parte.getCodigoAparato(), "P");
                        for (Foto fotoQR :
                                fotosQR) {
                            fotoQR.setParte(parte);
                            fotoQR.setCodigoOperario(parte.getCodigoOperario());
                            fotoQR.setTipo("P");
                            fotoQR.setEntityName("QR");
                            DataContext.getFotos().update(fotoQR);
                            parte.getFotos().add(fotoQR);
                        }
                    }
                    // Saved straight away so the marks are not lost if the screen is left without
                    // saving.
                    saveModel();
                }
                break;

            case TabRecordatoriosOnline.FILE_CHOOSER_REQUEST_CODE_RECORDATORIOS:
                // Results for this code are ignored while the tab does not exist.
                if (this.tabRecordatoriosOnline != null) {
                    this.tabRecordatoriosOnline.onActivityResult(requestCode, resultCode, data);
                }
                break;

            // Firmas: 1 cliente, 2 operario, 3 segundo operario
            case SIGNATURE_CUSTOMER_ACTIVITY:
            case SIGNATURE_OPERARIO_ACTIVITY:
            case SIGNATURE_OPERARIO2_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
                        parte.setFechaFirmaCliente(new Date());
                        // Missing VAL1 is stored as -1. Some companies do not store the rating at
                        // all.
                        if (!Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp())
                            parte.setValSer1(data.getIntExtra("VAL1", -1));
                    } else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY) {
                        parte.setFechaFirmaOperario(new Date());
                    } else {
                        parte.setFechaFirmaOperario2(new Date());
                    }
                    loadFirmas();
                } else if (resultCode == SignatureActivity.RESULT_DELETED) {
                    // Firma borrada
                    if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
                        parte.setFechaFirmaCliente(null);
                    } else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY) {
                        parte.setFechaFirmaOperario(null);
                    } else {
                        parte.setFechaFirmaOperario2(null);
                    }

                    loadFirmas();
                }

                break;

            case TIPOS_ACTIVITY:
                if (resultCode == RESULT_OK && data != null) {

                    String contrato = data.getStringExtra("PARAM_CODIGO") + " - " + data.getStringExtra("PARAM_DESC");
                    // Only the search box text changes. The Parte itself is not modified.
                    ViewUtils.fillString(this, R.id.search_box_recordatorios, contrato);
                }

                break;

            case DESCRIPCIONES_ACTIVITY:
                if (resultCode == RESULT_OK && data != null) {
                    parte.setResolucion(data.getStringExtra(ConceptosList.PARAM_DESCRIPCION));
                    loadModel();
                }
                break;

            case COTIZACIONES_LIST:
                if (resultCode == RESULT_OK && data != null) {
                    parte.setCotizacion(data.getStringExtra("NUMERO PRESUPUESTO"));
                    loadModel();
                }
                break;

            case TIPO_INCIDENCIA_ACTIVITY:
                if (resultCode == RESULT_OK && data != null) {
                    String motivo = data.getStringExtra("PARAM_CODIGO") + " - " + data.getStringExtra("PARAM_DESC");
                    parte.setMotivoParado(motivo);
                    loadModel();
                }
                break;


            case CONCEPTOS_ACTIVITY:

                if (resultCode == RESULT_OK) {

                    String codigo = data.getStringExtra(ConceptosList.PARAM_CODIGO);
                    String desc = data.getStringExtra(ConceptosList.PARAM_DESCRIPCION);
                    parte.setCodigoConcepto(codigo);
                    parte.setDescripcionConcepto(desc);
                    loadModel();
                }

                break;

            // Conceptos 1 a 4 de la factura
            case CONCEPTOS1_ACTIVITY:
            case CONCEPTOS2_ACTIVITY:
            case CONCEPTOS3_ACTIVITY:
            case CONCEPTOS4_ACTIVITY:

                if (resultCode == RESULT_OK) {

                    String codigo = data.getStringExtra(ConceptosList.PARAM_CODIGO);
                    Concepto concepto = DataContext.getConceptos().getByCodigo(codigo);

                    if (codigo != null) {
                        Factura factura = parte.getFactura();
                        // Request codes 14 to 17 map to concepto slots 1 to 4. The price copied is
                        // the concepto's labour price.
                        if (requestCode == CONCEPTOS1_ACTIVITY) {
                            factura.setCodCon1(codigo);
                            factura.setDesCon1(concepto.getDescripcion());
                            factura.setImpCon1(concepto.getPrecioMO());
                        } else if (requestCode == CONCEPTOS2_ACTIVITY) {
                            factura.setCodCon2(codigo);
                            factura.setDesCon2(concepto.getDescripcion());
                            factura.setImpCon2(concepto.getPrecioMO());
                        } else if (requestCode == CONCEPTOS3_ACTIVITY) {
                            factura.setCodCon3(codigo);
                            factura.setDesCon3(concepto.getDescripcion());
                            factura.setImpCon3(concepto.getPrecioMO());
                        } else {
                            factura.setCodCon4(codigo);
                            factura.setDesCon4(concepto.getDescripcion());
                            factura.setImpCon4(concepto.getPrecioMO());
                        }
                    }

                    loadModel();
                }

                break;

            case ARTICULOS_EPSILON_ACTIVITY:

                if (resultCode == RESULT_OK) {
                    String barcode = data.getStringExtra("PARAM_URL_LINK");
                    String[] items = StringUtils.parseEpsilonMovLink2(barcode);
                    if (items != null) {

                        // A false result rejects the article. The early return also skips
                        // loadMateriales.
                        if (!parte.isNewMaterialSobrepasaStock(items[0])) {
                            Toast.makeText(this, "No se puede añadir mas materiales de lo permitido", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Expects at least four items from the link. items[2] must be an integer
                        // string, or parseInt throws NumberFormatException.
                        addArticulo(items[0], items[1], null, true, false, false, Integer.parseInt(items[2]), false, false, null, items[3], null, false);
                        loadMateriales();
                    }
                }
                break;

            case ARTICULOS_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    boolean enStock = data.getBooleanExtra("EnStock", true);
                    boolean vandalismo = data.getBooleanExtra("Vandalismo", true);
                    boolean sinCargo = data.getBooleanExtra("SinCargo", false);
                    boolean provisional = data.getBooleanExtra("Provisional", false);
                    boolean tormenta = data.getBooleanExtra("Tormenta", false);
                    boolean facturable = data.getBooleanExtra("Facturable", true);
                    boolean mostrarTextos = data.getBooleanExtra("PARAM_SHOW_TEXTOS", false);
                    boolean elementoSeguridad = data.getBooleanExtra("ElementoSeguridad", false);
                    String codigoArticulo = data.getStringExtra("CodigoArticulo");
                    String descripcionArticulo = data.getStringExtra("DescripcionArticulo");
                    String codigoAlmacen = data.getStringExtra("CodigoAlmacen");
                    String lote = data.getStringExtra("Lote");
                    String referenciaImportacion = data.getStringExtra("ReferenciaImportacion");
                    String numeroAlbaran = data.getStringExtra("Maximo");
                    String numSerie = data.getStringExtra("NumSerie");

                    if (Company.hasArticulosConImporte())
                        addArticulo(codigoArticulo, descripcionArticulo, codigoAlmacen, enStock, vandalismo, sinCargo, -1, provisional, tormenta, lote, numeroAlbaran, referenciaImportacion, data.getDoubleExtra("Precio", 0), false);
                    else if (Company.isOnLevel() && parte.isNewMaterialSobrepasaStock(codigoArticulo)) {
                        addArticulo2(codigoArticulo, descripcionArticulo, codigoAlmacen, enStock, vandalismo, sinCargo, -1, provisional, tormenta, lote, numeroAlbaran, referenciaImportacion, 0.0, facturable);
                        loadMateriales();
                    } else if (Company.isBosaWB()) {
                        addArticuloBosaWB(codigoArticulo, descripcionArticulo, codigoAlmacen, enStock, vandalismo, sinCargo, -1, provisional, tormenta, lote, numeroAlbaran, referenciaImportacion, 0.0, facturable, elementoSeguridad, numSerie);
                        loadMateriales();
                    } else if (!Company.isEpsilon() && !Company.isUp() || parte.isNewMaterialSobrepasaStock(codigoArticulo))
                        addArticulo(codigoArticulo, descripcionArticulo, codigoAlmacen, enStock, vandalismo, sinCargo, -1, provisional, tormenta, lote, numeroAlbaran, referenciaImportacion, mostrarTextos);

                    // Runs for every branch, including those that already reloaded the materials.
                    loadMateriales();
                }

                break;

            case TRABAJOS_OPERARIO_ACTIVITY:
                if (resultCode == RESULT_OK && data != null) {

                    String codigo = data.getStringExtra("OPERARIO");
                    String nombre = data.getStringExtra("NOMBRE");
                    Date inicio = new Date(data.getLongExtra("INICIO", 0));
                    Date fin = null;

                    // FIN is optional. Without it the trabajo is added with a null end.
                    if (data.hasExtra("FIN"))
                        fin = new Date(data.getLongExtra("FIN", 0));

                    String firma = data.getStringExtra("FIRMA");
                    boolean tiempoCompleto = data.getBooleanExtra("TIEMPO_COMPLETO", false);
                    // tiempoCompleto defaults to false when the extra is missing.
                    parte.addTrabajo(codigo, nombre, inicio, fin, firma, tiempoCompleto);
                    loadOperarios();
                }
                break;

            case OBSERVACIONES_FOTO_ACTIVITY:
                // Photo observaciones are only assigned while the Parte has no fechaFin.
                if (resultCode == RESULT_OK && data != null && parte.getFechaFin() == null) {
                    AsignaObservacionesFoto(data.getIntExtra("PARAM_RESULT_ID", -1), data.getStringExtra("PARAM_RESULT_OBSERVACIONES"));
                }
                break;

            case RESOLUCIONAVISO_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    String codigoAveria = data.getStringExtra(ResolucionAvisoList.PARAM_CODIGO);
                    String tipoAveria = data.getStringExtra(ResolucionAvisoList.PARAM_TIPO);

                    if (tipoAveria != null) {
                        // Only types R, M and O are stored, each into its own averia code. Any
                        // other type leaves the Parte unchanged.
                        if (tipoAveria.equals("R")) {
                            parte.setCodigoAveria2(codigoAveria);
                        }
                        if (tipoAveria.equals("M")) {
                            parte.setCodigoAveria3(codigoAveria);
                        }
                        if (tipoAveria.equals("O")) {
                            parte.setCodigoAveria4(codigoAveria);
                        }
                    }

                    loadModel();
                }
                break;
            case RECORDATORIOS_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    loadRecordatorios();
                    Toast.makeText(this, getString(R.string.recordatorio_creado), Toast.LENGTH_LONG).show();
                }
                break;
            case RECORDATORIOS_ACTIVITY_EDIT:
                if (resultCode == RESULT_OK) {
                    loadRecordatorios();
                }
                break;
            case CONTACTOS_ACTIVITY:

                if (resultCode == RESULT_OK) {
                    loadContactos(true, true);
                }
                break;
            // Fecha de entrada (998) o de salida (999)
            case TIME_DIALOG_INICIO_ID:
            case TIME_DIALOG_FIN_ID:
                if (resultCode == RESULT_OK && data != null) {
                    long timeDate = data.getLongExtra("RESULT_DATE", 0);
                    Date newDate = new Date(timeDate);
                    // 998 sets fechaEntrada, 999 sets fechaSalida. Unlike 900 to 997, these cases
                    // reload the model.
                    if (requestCode == TIME_DIALOG_INICIO_ID)
                        parte.setFechaEntrada(newDate);
                    else
                        parte.setFechaSalida(newDate);

                    loadModel();
                }

                break;
            case TIME_DIALOG_DESPLAZAMIENTO_ID2:
                if (resultCode == RESULT_OK && data != null) {
                    long timeDate = data.getLongExtra("RESULT_DATE", 0);
                    parte.setFechaDesplazamiento(new Date(timeDate));
                    loadModel();
                }
                break;
            case TIME_DIALOG_INICIO_ID2:
                if (resultCode == RESULT_OK && data != null) {
                    long timeDate = data.getLongExtra("RESULT_DATE", 0);
                    parte.setFechaInicio(new Date(timeDate));
                    loadModel();
                }
                break;
            case TIME_DIALOG_FIN_ID2:
                if (resultCode == RESULT_OK && data != null) {
                    long timeDate = data.getLongExtra("RESULT_DATE", 0);
                    parte.setFechaFin(new Date(timeDate));
                    loadModel();
                }
                break;

            // Lectura de código de barras (49375: marcaje de fin)
            case 49374:
            case CB_END_REQUEST_CODE: {
                // Always parsed with 49374, the scanner library's own request code, so that 49375
                // results are also parsed. IntentIntegrator returns null for any other code.
                IntentResult result = IntentIntegrator.parseActivityResult(49374, resultCode, data);
                BarcodeInfo info = new BarcodeInfo(result);
                // The Parte must have a non-null codigoAparato. A scan only counts when it matches
                // that code.
                if (info.isValid() && parte.getCodigoAparato().equals(info.getCodigoAparato())) {
                    if (Company.isExtinsa()) {
                        if (parte.getMarcaje() == null) {
                            parte.setMarcaje(new Date());
                        } else {
                            parte.setMarcaje2(new Date());
                        }
                    } else if (!Company.isMagg() && !Company.isAso()) {
                        parte.setMarcaje(new Date());
                        parte.setTipoMarcaje(info.getSufix());
                        // For these companies the first valid scan sets fechaInicio and every
                        // later one overwrites fechaFin.
                        if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
                            if (parte.getFechaInicio() != null) {
                                parte.setFechaFin(new Date());
                            } else {
                                parte.setFechaInicio(new Date());
                            }
                        }
                    } else {
                        if (parte.getMarcaje() == null) {
                            parte.setMarcaje(new Date());
                            parte.setTipoMarcaje(info.getSufix());
                        }
                        // Compared after marcaje may have just been set from this same scan. A
                        // first scan with 49375 therefore sees equal suffixes and shows the
                        // start/end error instead of setting marcaje2.
                        boolean mismoSufijo = StringUtils.isEquals(info.getSufix(), parte.getTipoMarcaje());
                        // Only 49375 records the end marcaje. 49374 only fills the start marcaje
                        // when it is empty.
                        if (requestCode == CB_END_REQUEST_CODE) {
                            if (!mismoSufijo) {
                                parte.setMarcaje2(new Date());
                                parte.setTipoMarcaje2(info.getSufix());
                            } else {
                                Toast.makeText(this, R.string.msg_error_cb_equals_start_and_end, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else if (Company.isBeltran() && StringUtils.contains(info.getBarcode(), "http://")) {
                    Intent onlineIntent = new Intent(this, OnlineActivity.class);
                    onlineIntent.putExtra("PARAM_HIDE_TITLE", true);
                    onlineIntent.putExtra("PARAM_URL", info.getBarcode());
                    startActivity(onlineIntent);
                } else {
                    Toast.makeText(this, R.string.invalid_barcode, Toast.LENGTH_LONG).show();
                }

                // Runs whether or not the scanned code was valid. QR photos stored for this
                // aparato are attached to the Parte as type "P" and saved one by one.
                if (Company.isFichajeFoto()) {
                    loadFotos();
                    for (Foto fotoQR : DataContext.getFotos().getByIdCodigoAparatoQR(parte.getCodigoAparato(), "P")) {
                        fotoQR.setParte(parte);
                        fotoQR.setCodigoOperario(parte.getCodigoOperario());
                        fotoQR.setTipo("P");
                        fotoQR.setEntityName("QR");
                        DataContext.getFotos().update(fotoQR);
                        parte.getFotos().add(fotoQR);
                    }
                }

                // Stamps every active recordatorio of the scanned aparato with the same scan time,
                // then saves them in one update call.
                if (info.isValid() && Company.isAso()) {
                    List<Recordatorio> recordatorios = DataContext.getRecordatorios().getActiveByCodigoAparato(info.getCodigoAparato(), null, false);
                    if (recordatorios != null) {
                        for (Recordatorio recordatorio : recordatorios) {
                            recordatorio.setMarcaje(new Date());
                        }
                        DataContext.getRecordatorios().update(recordatorios);
                    }
                }
                break;
            }

        }
    }

	/**
	 * Does nothing for a non-positive id. Only the first photo whose id matches gets the text, and
	 * the loop stops there.
	 */
	private void AsignaObservacionesFoto(int idFoto, String observaciones) {
		if (idFoto <= 0) {
			return;
		}
		// Reloads the photo lists before searching so the id is matched against current rows.
		loadFotos();

		if (Company.isMagar()) {
			loadFotosCampana();
		}

		// When neither list exists there is nothing to match.
		if (parte.getFotos() == null && parte.getFotos2() == null) {
			return;
		}

		List<Foto> fotoList = new ArrayList<>();

		if (parte.getFotos() != null) {
			fotoList.addAll(parte.getFotos());
		}
		// The second photo list is searched only for Magar, the same condition that loaded it.
		if (Company.isMagar()) {
			if (parte.getFotos2() != null) {
				fotoList.addAll(parte.getFotos2());
			}
		}
		for (Foto foto : fotoList) {
			if (foto.getId() != idFoto) {
				continue;
			}
			foto.setObservaciones(observaciones);
			// For these companies the row is stored only from the dialog buttons, together with
			// the print flag. If the dialog is dismissed without a choice, the new observations
			// stay in memory unsaved.
			if (Company.isBaseRetec()||Company.isAlapontSL()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Quieres marcar la Foto para Imprimir?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.yes, (dialog, id) -> {
							foto.setImprimir(true);
							DataContext.getFotos().update(foto);
						})
						.setNegativeButton("No", (dialog, id) -> {
							foto.setImprimir(false);
							DataContext.getFotos().update(foto);
							dialog.cancel();
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
			// Every other company stores the photo straight away, with no print choice.
			if (!Company.isBaseRetec()&& !Company.isAlapontSL()) {
				DataContext.getFotos().update(foto);
			}

			break;
		}
	}

	/**
	 * Same as the full overload with a price of zero.
	 */
	private void addArticulo(String codigoArticulo, String descripcion, String numeroAlbaran, boolean facturable, boolean vandalismo, boolean garantia, int cantidad, boolean usoVehiculo, boolean usoAlmacen, String observaciones, String numeroSerie, String lote, boolean albaranCliente) {
		addArticulo(codigoArticulo, descripcion, numeroAlbaran, facturable, vandalismo, garantia, cantidad, usoVehiculo, usoAlmacen, observaciones, numeroSerie, lote, 0.0, albaranCliente);
	}

	/**
	 * Looks up the article by code first. When there is no match and a description is given, it
	 * builds an unsaved article carrying that text. The price is set only for companies with
	 * priced articles. The article can still be null when both code lookup and description fail,
	 * and it is passed on as is.
	 */
	private void addArticulo(String codigoArticulo, String descripcion, String numeroAlbaran, boolean facturable, boolean vandalismo, boolean garantia, int cantidad, boolean usoVehiculo, boolean usoAlmacen, String observacion, String numeroSerie, String lote, double precio, boolean albaranCliente) {
		Articulo articulo = null;
		if (codigoArticulo != null) {
			articulo = DataContext.getArticulos().getById(codigoArticulo);
		}
		if (articulo == null && descripcion != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcion);
			if (Company.hasArticulosConImporte()) {
				articulo.setPrecio(precio);
			}
		}
		parte.addMaterial(articulo, numeroAlbaran, facturable, vandalismo, garantia, cantidad, usoVehiculo, usoAlmacen, observacion, numeroSerie, lote, albaranCliente);
		// Client delivery-note materials are shown in a separate list, so the matching list is
		// refreshed.
		ListView listView = findViewById(albaranCliente ? R.id.list_materiales_texto : R.id.list_materiales);
		if (listView != null) {
			MaterialesAdapter materialesAdapter = (MaterialesAdapter) listView.getAdapter();
			materialesAdapter.notifyDataSetChanged();
		}
		// Vandalism is only ever switched on here and never cleared, so one vandalism line marks
		// the whole record.
		if (vandalismo) {
			parte.setVandalismo(true);
		}
	}

	/**
	 * Same steps as addArticulo, but it stores through addMaterial2 and always refreshes the main
	 * materials list.
	 */
	private void addArticulo2(String codigoArticulo, String descripcion, String numeroAlbaran, boolean facturable, boolean vandalismo, boolean garantia, int cantidad, boolean usoVehiculo, boolean usoAlmacen, String observacion, String numeroSerie, String lote, double precio, boolean albaranCliente) {
		Articulo articulo = null;
		if (codigoArticulo != null) {
			articulo = DataContext.getArticulos().getById(codigoArticulo);
		}
		if (articulo == null && descripcion != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcion);
			if (Company.hasArticulosConImporte()) {
				articulo.setPrecio(precio);
			}
		}
		parte.addMaterial2(articulo, numeroAlbaran, facturable, vandalismo, garantia, cantidad, usoVehiculo, usoAlmacen, observacion, numeroSerie, lote, albaranCliente);
		ListView listView = findViewById(R.id.list_materiales);
		if (listView != null) {
			MaterialesAdapter materialesAdapter = (MaterialesAdapter) listView.getAdapter();
			materialesAdapter.notifyDataSetChanged();
		}
		if (vandalismo) {
			parte.setVandalismo(true);
		}
	}

	/**
	 * Same lookup as addArticulo. It also passes the removed-material flag and the price text to
	 * addMaterialBosaBW.
	 */
	private void addArticuloBosaWB(String codigoArticulo, String descripcion, String numeroAlbaran, boolean facturable, boolean vandalismo, boolean garantia, int cantidad, boolean usoVehiculo, boolean usoAlmacen, String observacion, String numeroSerie, String lote, double precio, boolean albaranCliente, boolean materialRetirado, String txtprecio) {
		Articulo articulo = null;
		if (codigoArticulo != null) {
			articulo = DataContext.getArticulos().getById(codigoArticulo);
		}
		if (articulo == null && descripcion != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcion);
			if (Company.hasArticulosConImporte()) {
				articulo.setPrecio(precio);
			}
		}
		parte.addMaterialBosaBW(articulo, numeroAlbaran, facturable, vandalismo, garantia, cantidad, usoVehiculo, usoAlmacen, observacion, numeroSerie, lote, albaranCliente, materialRetirado, txtprecio);
		ListView listView = findViewById(R.id.list_materiales);
		if (listView != null) {
			MaterialesAdapter materialesAdapter = (MaterialesAdapter) listView.getAdapter();
			materialesAdapter.notifyDataSetChanged();
		}
		if (vandalismo) {
			parte.setVandalismo(true);
		}
	}

    /**
     * Reads the values of the form controls into the parte and aparato models and then
     * calls the helpers that update the model for each company.
     */
    private void updateModel() {
        // Several later blocks also write observacionesInternas, each from a different view, and
        // the last one that runs wins. For example, Dictator overwrites whatever the Excel/Ruiz,
        // Ruiz/Ascentec or RamaseGava branches stored. Keep this order when adding companies.
        if (DorderelConfig.dorderelConfig().showTabModificacion())
            updateModelModificacion();
        if (DorderelConfig.dorderelConfig().showTabObservacionesInternas())
            parte.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_libre, parte.getObservacionesInternas()));

        parte.setNumAviso(ViewUtils.getStringView(this, R.id.num_aviso, parte.getNumAviso()));
        parte.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, parte.getEmailPDA()));
        // These four companies show a combined photos-and-signatures checkbox instead of the plain
        // photos one. Both feed the same imprimirFotos flag.
        int id = Company.isABA() || Company.isCiasur() || Company.isMeleva() || Company.isReco() ?  R.id.imprimir_fotos_firmas : R.id.imprimir_fotos;
        parte.setImprimirFotos(ViewUtils.getBooleanView(this, id, parte.isImprimirFotos()));

        if (Company.isSerki())
            parte.setCesion(ViewUtils.getBooleanView(this, R.id.cesion, parte.isCesion()));

        // For Inyman, finalizado is forced to true unless finalizadoman is set. Only then is the
        // checkbox read, so the operator cannot clear it otherwise.
        if (!Company.isInyman())
            parte.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, parte.isFinalizado()));
        else if (finalizadoman)
            parte.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, parte.isFinalizado()));
        else parte.setFinalizado(true);

        if (Company.isHispalis()) {
            parte.setNumeroOT(ViewUtils.getStringView(this, R.id.num_ot_desde_parte, parte.getNumeroOT()));
        }

        parte.setResolucion(ViewUtils.getStringView(this, R.id.resolucion, parte.getResolucion()));

        if ((Company.isValida() || Company.isElevamon() || Company.permitirModificarObsPDAPrimeraPantalla())
                && !Company.isSigma() && !Company.isServiates()) {
            if (aparato != null && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()))) {
                ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservaciones());
                aparato.setPendienteTraspaso(true);
            }
        }

        if (Company.isRpaAutmatismos()) {
            parte.setPresupuestoObs(ViewUtils.getStringView(this, R.id.presupuesto_obs, parte.getPresupuestoObs()));
        }

        // These companies flag the aparato for transfer every time the form is saved, whether or
        // not the PDA observations changed.
        if (Company.isCoinsa() || Company.isHeras() || Company.isSigma()) {
            if (aparato != null) {
                aparato.setObservacionesPDA(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA()));
                aparato.setPendienteTraspaso(true);
            }
        }

        parte.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones2, parte.getObservaciones()));
        parte.setNumPartePDA(ViewUtils.getStringView(this, R.id.num_parte_pda, parte.getNumPartePDA()));
        parte.setVandalismo(ViewUtils.getBooleanView(this, R.id.vandalismo, parte.isVandalismo()));
        if (Company.isSigmaLift()) {
            parte.setEnAlmacen(ViewUtils.getBooleanView(this, R.id.CheckEnAlmacen, parte.getEnAlmacen()));
            parte.setEnProveedor(ViewUtils.getBooleanView(this, R.id.CheckEnProveedor, parte.getEnProveedor()));
        }

        // These companies also force finalizado to true, overriding whatever the checks above
        // stored. Bataller, further down, overrides it again from its own checkbox.
        if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
            parte.setFinalizado(true);
            parte.setPuntuacion(ViewUtils.getSpinnerSelectionView(this, R.id.spPuntuacion, parte.getPuntuacion()));
            if (Company.isEverest() || Company.isUtebo())
                parte.setObservacionesParado(ViewUtils.getStringView(this, R.id.descripcion_incidencia, parte.getObservacionesParado()));
        }
        if (Company.isEnier()) {
            parte.setPuntuacion(ViewUtils.getSpinnerSelectionView(this, R.id.spPuntuacion, parte.getPuntuacion()));
        }
        // This is an else-if, so aparato observaciones are taken from one field only. Tecvalift
        // uses observaciones2, shared with the parte observations; everyone else except Soren uses
        // observaciones_pda. PendienteTraspaso is raised only when the text actually changed.
        if (aparato != null && Company.isTecvalift() && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones2, aparato.getObservaciones()))) {
            aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones2, aparato.getObservaciones()));
            aparato.setPendienteTraspaso(true);
        }
        else if (aparato != null && !isSoren && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()))) {
            aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()));
            aparato.setPendienteTraspaso(true);
        }
        // Name, address and reference are typed by hand only for an aparato code the company
        // treats as uncoded. Coded aparatos keep the data they already have.
        if (Company.isAparatoIncodificado(parte.getCodigoAparato())) {
            parte.setNombreAparato(ViewUtils.getStringView(this, R.id.nombre_aparato, parte.getNombreAparato()));
            parte.setDomicilioAparato(ViewUtils.getStringView(this, R.id.domicilio_aparato, parte.getDomicilioAparato()));
            parte.setPoblacionAparato(ViewUtils.getStringView(this, R.id.poblacion_aparato, parte.getPoblacionAparato()));
            parte.setCodigoPostalAparato(ViewUtils.getStringView(this, R.id.codigo_postal_aparato, parte.getCodigoPostalAparato()));
            parte.setReferenciaAparato(ViewUtils.getStringView(this, R.id.referencia_aparato, parte.getReferenciaAparato()));
        }
        if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift()|| Company.isLaHulla()|| Company.isSoler()|| Company.isAPM()|| Company.isOctavio()) {
            parte.setDescripcionConcepto(ViewUtils.getStringView(this, R.id.concepto, parte.getDescripcionConcepto()));
        }
        // RamaseGava reads quality hours as a double and kilometres as text. Its internal notes
        // come from observaciones_internas, not from observaciones_libre.
        if (isRamaseGava) {
            parte.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte, parte.getKmsParte()));
            parte.setHorasCalidad(ViewUtils.getDoubleView(this, R.id.num_horas, parte.getHorasCalidad()));
            parte.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.motivo_horas, parte.getObservacionesCalidad()));
            parte.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas, parte.getObservacionesInternas()));
        }
        if (Company.isElcanLasso()) {
            parte.setHorasMaquina(ViewUtils.getIntView(this, R.id.num_horas_maquina, parte.getHorasMaquina()));
        }

        if (Company.isBosa() || Company.isBosaWB()) {
            parte.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.nota_interna, parte.getObservacionesCalidad()));
        } else if (Company.isSoren()) {
            parte.setObservacionesInternas(ViewUtils.getStringView(this, R.id.nota_interna, parte.getObservacionesInternas()));
        }
        if (Company.isExcel() || Company.isRuiz() || Company.isIntegra() || Company.isBeltran() || Company.isSigma())
            parte.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas, parte.getObservacionesInternas()));

        if (Company.isRuiz() || Company.isAscentec() || Company.isSenkel() || Company.isKronolift()) {
            parte.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas_avisos, parte.getObservacionesInternas()));
        }

        if (Company.isJaDelCampo()) {
            parte.setRecursoPreventivo(ViewUtils.getBooleanView(this, R.id.recurso_preventivo, parte.isRecursoPreventivo()));
        }

        // Mecano stores the key-room text in tipoSalaMaquinas. It is flagged for transfer whenever
        // that text is non-empty, even if unchanged.
        if (Company.isMecano()) {
            aparato.setTipoSalaMaquinas(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getTipoSalaMaquinas()));
            if (!StringUtils.isEmpty(aparato.getTipoSalaMaquinas()))
                aparato.setPendienteTraspaso(true);
        }

        if (Company.isDictator())
            parte.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_libre, parte.getObservacionesInternas()));

        if (Company.isArcangel() || Company.isGtc()) {
            parte.setFacturable(ViewUtils.getBooleanView(this, R.id.selecionado_facturar, parte.isFacturable()));
        }

        parte.setDni(ViewUtils.getStringView(this, R.id.dni, parte.getDni()));

        if (Company.isMaber()) {
            parte.setHorasCalidad(ViewUtils.getDoubleView(this, R.id.num_horas, parte.getHorasCalidad()));
            parte.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.descripcion_taller, parte.getObservacionesCalidad()));
        }

        if (Company.isElevan())
            parte.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.observaciones_edit_text, parte.getObservacionesCalidad()));

        // The key text is read only while the tecalamin box is checked. Unchecking it keeps the
        // previous llavin unchanged.
        if (isJohima && aparato != null) {
            aparato.setTecalamin(ViewUtils.getBooleanView(this, R.id.modif_llaves, aparato.isTecalamin()));
            if (aparato.isTecalamin())
                aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
        }

        // RAE number and cabin phone are compared separately, so the aparato is flagged for
        // transfer only when one of them really changed.
        if (aparato != null && Company.isMaepa() && !StringUtils.isEquals(aparato.getNumRAE(), ViewUtils.getStringView(this, R.id.rae_maepa, aparato.getNumRAE()))) {
            aparato.setNumRAE(ViewUtils.getStringView(this, R.id.rae_maepa, aparato.getNumRAE()));
            aparato.setPendienteTraspaso(true);
        }

        if (aparato != null && Company.isMaepa() && !StringUtils.isEquals(aparato.getTelefono(), ViewUtils.getStringView(this, R.id.telefono_cabina_maepa, aparato.getTelefono()))) {
            aparato.setTelefono(ViewUtils.getStringView(this, R.id.telefono_cabina_maepa, aparato.getTelefono()));
            aparato.setPendienteTraspaso(true);
        }

        parte.setFirmante(ViewUtils.getStringView(this, R.id.firmante, parte.getFirmante()));
        parte.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, parte.getPisoFirmante()));
        parte.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, parte.getIncidenciaFirma()));
        // RamaseGa keeps its stored estadoAparato here. RamaseGava recomputes it further down from
        // the result spinner, and Bataller reads it again from its own checkbox. The checkbox maps
        // checked to 1 and unchecked to 0.
        if (!Company.isRamaseGa())
            parte.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato, parte.getEstadoAparato() == 1) ? 1 : 0);
        // Duplex and APM fall back to an empty string, not to the stored value, so the previous
        // quality observations are not kept as the default.
        if (Company.isDuplex())
            parte.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.calidad_de_text, ""));
        if (Company.isAPM()) {
            parte.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.calidad_de_text, ""));
            parte.setCheck1(ViewUtils.getBooleanView(this, R.id.check1b, parte.isCheck1()));
        }
        else if (Company.isCoinsa()) {
            // Coinsa stores check1 as a spinner position. Position 1 means true and any other
            // position means false, so an existing true preselects position 1.
            parte.setCheck1(ViewUtils.getSpinnerSelectionView(this, R.id.spAguaFoso, parte.isCheck1() ? 1 : 0)  == 1);
        }
        else if (Company.isLazaro()) {
            parte.setCheck1(ViewUtils.getBooleanView(this, R.id.pre_presupuesto, parte.isCheck1()));
        }
        else parte.setCheck1(ViewUtils.getBooleanView(this, R.id.check1, parte.isCheck1()));

        if (Company.isElevan())
            parte.setPresupuesto(ViewUtils.getBooleanView(this, R.id.presupuestado, parte.isPresupuesto()));//Si sí, presupuestado
        // This relies on firmante and check1 already being read above. When check1 is ticked and
        // no signer was typed, the literal "Sello" is stored as the signer.
        if (Company.isAsvall()) {
            if (parte.isCheck1() && StringUtils.isEmpty(parte.getFirmante())) //Marcado check1 y sin firmante: firmante "Sello"
                parte.setFirmante("Sello");
        }
        if (isSoren)
            aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));

        // Valida and Ruiz read check1 again from check1b after the generic assignment above, so
        // their value comes from check1b.
        if (Company.isValida() || Company.isRuiz())
            parte.setCheck1(ViewUtils.getBooleanView(this, R.id.check1b, parte.isCheck1()));

        // The second operator is taken from the spinner only when the parte has none yet. A
        // preassigned operario2 is never replaced from this screen, and an empty selection stores
        // null.
        if (parte.getCodigoOperario2() == null) {
            User operario2 = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2); //Solo si no viene relleno
            parte.setCodigoOperario2(operario2==null ? null : operario2.getUsername());
        }

        if (Company.isValida() || Company.isElevamon()) {
            if (aparato != null && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()))) {
                aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()));
                aparato.setPendienteTraspaso(true);
            }
        }
        // Serviates copies observaciones_pda1 and flags the aparato on every save, with no change
        // check.
        if (Company.isServiates()) {
            if (aparato != null) {
                aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()));
                aparato.setPendienteTraspaso(true);
            }
        }

        // The contact block runs only when the layout contains the president field. All four roles
        // are then assumed to be present together.
        if (findViewById(R.id.nombre_presidente) != null) {
            updateContact("PRESIDENTE", R.id.nombre_presidente, R.id.piso_presidente, R.id.telefono_presidente, R.id.email_presidente);
            updateContact("SECRETARIO", R.id.nombre_secretario, R.id.piso_secretario, R.id.telefono_secretario, R.id.email_secretario);
            updateContact("PORTERO", R.id.nombre_portero, R.id.piso_portero, R.id.telefono_portero, R.id.email_portero);
            updateContact("CONTACTO", R.id.nombre_contacto, R.id.piso_contacto, R.id.telefono_contacto, R.id.email_contacto);
        }
        // For these companies the client code is copied from the aparato, not entered. Without an
        // aparato the parte keeps its current client code.
        if (Company.isAicon() || Company.isElevatex() || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp() || Company.isKronolift() || Company.isDepablosERP() || Company.isDurango()) {
            if (aparato != null)
                parte.setCodigoCliente(aparato.getCodigoCliente());
        }

        // Nothing is read from this group at this point. tipoMarcaje changes only when the
        // operator later picks another option. Storm ("T") clears vandalismo, vandalism ("V") sets
        // it, and "ninguno" clears the marcaje but leaves vandalismo as it was.
        if (Company.isServel()) {
            RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.tipo_alarma);
            if (mRadioGroup != null)
                mRadioGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
                    if (parte == null)
                        return;
                    switch (checkedId) {
                        case R.id.rb_ninguno:
                            parte.setTipoMarcaje(null);
                            break;
                        case R.id.rb_tormenta:
                            parte.setTipoMarcaje("T");
                            parte.setVandalismo(false);
                            break;
                        case R.id.rb_vandalismo:
                            parte.setTipoMarcaje("V");
                            parte.setVandalismo(true);
                            break;
                    }
                });
        }

        // Estado is derived from the result marcaje rather than the checkbox. "Parado" gives 0
        // (stopped) and any other value gives 1.
        if (isRamaseGava) {
            parte.setTipoMarcaje2(ViewUtils.getSpinnerView(this, R.id.select_est_apa_result, parte.getTipoMarcaje2()));
            parte.setTipoMarcaje(ViewUtils.getSpinnerView(this, R.id.select_est_apa_ori, parte.getTipoMarcaje()));
            if (parte.getTipoMarcaje2().equals("Parado"))
                parte.setEstadoAparato(0);
            else
                parte.setEstadoAparato(1);
        }
        if (Company.isSigma()) {
            if (aparato != null && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()))) {
                aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()));
                aparato.setPendienteTraspaso(true);
            }
        }
        parte.setObservacionesFacturacion(ViewUtils.getStringView(this, R.id.descFac, parte.getObservacionesFacturacion()));
        if (Company.isBataller()) {
            parte.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado_engrase_accion, parte.isFinalizado()));
            parte.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato_engrase_accion, parte.getEstadoAparato()== 1 ) ? 1 : 0);
            parte.setVandalismo(ViewUtils.getBooleanView(this, R.id.vandalismo_engrase_accion, parte.isVandalismo()));
        } else if (Company.isPlamber() || Company.isSolver() || Company.isTeide() || Company.isABA()) {
            parte.setEnviarPorEmail(ViewUtils.getBooleanView(this, R.id.enviarPorEmail, parte.isEnviarPorEmail()));
        } else if (Company.isDurango()) {
            // An empty spinner selection is stored as null rather than as an empty tipoParte.
            String tipoParte = (String) ViewUtils.getSpinnerSelectionItem(this,R.id.tipo_parte_spinner);
            parte.setTipoParte(!StringUtils.isEmpty(tipoParte)?tipoParte:null);
        }

        if (Company.isBaseRetec()) {
            parte.setFormaCobro(ViewUtils.getSpinnerView(this, R.id.forma_cobro, parte.getFormaCobro()));
        }

        if (Company.isCORCAN()) {
            parte.setCodigoDepartamento(ViewUtils.getSpinnerView(this, R.id.tipo_elevador, parte.getCodigoDepartamento()));
        }

        // This is an if/else chain, so at most one company-specific helper runs. The first
        // matching company wins, and Melco is checked first.
        if (Company.isMelco())
            updateModelMelco();

        else if (Company.isBaseRetec())
            updateModelRetec();
        else if (Company.isAisdel() || (Company.isBaseAisdel()))
            updateModelAisdel();
        else if (Company.isCCMedico())
            updateModelCCMedico();
        else if (Company.isYelamos())
            updateModelYelamos();
        else if (Company.isJaca())
            updateModelJaca();
        else if (Company.isOnLevel())
            updateModelOnlevel();
        else if (Company.isAndes() || Company.isPlenoVivir())
            updateModelAndes();
        else if (Company.isMalift())
            updateModelMalift();
    }

    /**
     * The RAE number is read only when an aparato exists and the company is Malift; a changed
     * value flags the aparato as pending transfer. The estado, departamento and materiales fields
     * are always read, so parte must not be null here.
     */
    private void updateModelMalift(){
        if(aparato != null) {
            if (Company.isMalift()) {
                String rae = ViewUtils.getStringView(this, R.id.rae_aparato, aparato.getNumRAE());
                if (!StringUtils.isEquals(aparato.getNumRAE(), rae)) {
                    aparato.setNumRAE(rae);
                    aparato.setPendienteTraspaso(true);
                }
            }
        }
        parte.setEstado(ViewUtils.getSpinnerView(this, R.id.estado_ot, parte.getEstado()));
        parte.setCodigoDepartamento(ViewUtils.getSpinnerView(this, R.id.departamento, parte.getCodigoDepartamento()));
        parte.setMaterialesIncidencia(ViewUtils.getStringView(this, R.id.materiales_incidencia, parte.getMaterialesIncidencia()));
    }

    /**
     * Each equipment field is copied from its view only when the view is not empty and differs
     * from the stored value, so blanking a field never clears existing data. Any copied change
     * flags the aparato as pending transfer.
     */
    private void updateModelModificacion(){
        if(aparato == null) return;
        String m = ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato());
        if(!StringUtils.isEmpty(m) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato()), aparato.getNombreAparato())) {
            aparato.setNombreAparato(ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato()));
            aparato.setPendienteTraspaso(true);
        }
        m = ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato());
        if(!StringUtils.isEmpty(m) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato()), aparato.getDomicilioAparato())) {
            aparato.setDomicilioAparato(ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato()));
            aparato.setPendienteTraspaso(true);
        }
        m = ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato());
        if(!StringUtils.isEmpty(m) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato()), aparato.getCodigoPostalAparato())) {
            aparato.setCodigoPostalAparato(ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato()));
            aparato.setPendienteTraspaso(true);
        }
        m = ViewUtils.getStringView(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato());
        if(!StringUtils.isEmpty(m) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato()), aparato.getPoblacionAparato())) {
            aparato.setPoblacionAparato(ViewUtils.getStringView(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato()));
            aparato.setPendienteTraspaso(true);
        }
        m = ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion());
        if(!StringUtils.isEmpty(m) &&  !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion()), aparato.getLocalizacion())) {
            aparato.setLocalizacion(ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion()));
            aparato.setPendienteTraspaso(true);
        }
    }

    /**
     * Does nothing when parte is null, unlike the other company-specific update methods.
     */
    private void updateModelAndes(){
        if(parte != null) {
            parte.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this,
                    R.id.incidencia_firma, parte.getIncidenciaFirma()));
            Log.i("FichaParteActivity", "updateModelAndes: incidenciaFirma" + parte.getIncidenciaFirma());
        }
    }

    private void updateModelJaca(){
        parte.setPresupuesto(ViewUtils.getBooleanView(this, R.id.presupuesto, parte.isPresupuesto()));
    }

    /**
     * Expects both aparato and parte to be non-null.
     */
    private void updateModelYelamos(){
        aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
        aparato.setBastidor(ViewUtils.getStringView(this, R.id.digiCodigo, aparato.getDiametroCable()));
        parte.setCotizacion(ViewUtils.getStringView(this, R.id.cotizacion, parte.getCotizacion()));
    }

    private void updateModelAisdel(){
        parte.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.num_horas_funcionamiento, parte.getHorasFuncionamiento()));
        parte.setNoFacturarDesplazamiento(ViewUtils.getBooleanView(this, R.id.cbNoFacturarDesplazamiento, parte.isNoFacturarDesplazamiento()));
        parte.setNoFacturarKm(ViewUtils.getBooleanView(this, R.id.cbNoFacturarKm, parte.isNoFacturarKm()));
        // The three extra checkboxes are read only for Imeleva; for other companies those parte
        // values stay as they were.
        if(Company.isImeleva()){
            parte.setSegundoOperario(ViewUtils.getBooleanView(this, R.id.cbSegundooperario, parte.isSegundoOperario()));
            parte.setMediaDieta(ViewUtils.getBooleanView(this, R.id.cbMediaDieta, parte.isMediaDieta()));
            parte.setUsaPlataforma(ViewUtils.getBooleanView(this, R.id.cbUsaPlataforma, parte.isUsaPlataforma()));
        }
    }


    private void updateModelCCMedico(){
        parte.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.num_horas_funcionamiento, parte.getHorasFuncionamiento()));
        parte.setNoFacturarDesplazamiento(ViewUtils.getBooleanView(this, R.id.cbNoFacturarDesplazamiento, parte.isNoFacturarDesplazamiento()));
    }

    private void updateModelRetec(){
        parte.setPersonaContacto(ViewUtils.getStringView(this, R.id.persona_contacto, parte.getPersonaContacto()));
        parte.setTelefonoContacto(ViewUtils.getStringView(this, R.id.telefono_contacto, parte.getTelefonoContacto()));
    }

    private void updateModelMelco(){
        parte.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, parte.getIncidenciaFirma()));
    }

    /**
     * Syncs the form fields for one contact role into the aparato's contact list, matching an
     * existing contact by cargo, ignoring case; only the first match is used.
     */
    private void updateContact(String cargo, int contacto, int piso, int telefono, int email){
        if(aparato == null || aparato.getContactos() == null) return;
        Contacto c = null;
        for(Contacto cont : aparato.getContactos()){
            if(cargo.equalsIgnoreCase(cont.getCargo())){
                c = cont;
                break;
            }
        }
        String nombre = ViewUtils.getStringView(this, contacto,null);
        String p = ViewUtils.getStringView(this, piso,null);
        String tel = ViewUtils.getStringView(this, telefono,null);
        String mail = ViewUtils.getStringView(this, email,null);
        // No contact with this cargo yet: one is created only if name, floor or phone has text, so
        // an email alone never creates a contact.
        if(c == null){
            if(StringUtils.isEmpty(nombre) && StringUtils.isEmpty(p) && StringUtils.isEmpty(tel)) return;
            c = new Contacto();
            c.setFecha(new Date());
            c.setCodigoCliente(aparato.getCodigoCliente());
            c.setCodigoAparato(aparato.getCodigoAparato());
            c.setCargo(cargo);
            c.setEmail(mail);
            aparato.getContactos().add(c);
        }
        // Nothing is touched when all four values already match, so an unchanged contact keeps its
        // transfer date.
        if(StringUtils.isEquals(nombre, c.getNombre()) &&
                StringUtils.isEquals(p, c.getPiso()) &&
                StringUtils.isEquals(tel, c.getTelefono()) &&
                StringUtils.isEquals(mail, c.getEmail())) return;
        c.setNombre(nombre);
        c.setPiso(p);
        c.setTelefono(tel);
        c.setEmail(mail);
        // Clearing the transfer date marks the contact as changed so it is sent again.
        c.setFechaTraspaso(null);
    }

    /**
     * Shows a picker of the aparato's contacts; any exception is logged and the dialog is simply
     * not shown.
     */
    private void selectContacto(boolean email){
        try {
            if (aparato == null) return;
            List<Contacto> list = aparato.getContactos();
            if (list == null || list.isEmpty()) {
                // Contacts are looked up only when the aparato carries none: first by aparato,
                // then by client code when that finds nothing and the client code is not empty.
                // The result, even null or empty, is stored back on the aparato.
                list = DataContext.getContactos().getByAparato(aparato, DorderelApplication.getConfig().isContactosPorAparato(), Company.isIncluirContactosAdmin());
                if ((list == null || list.isEmpty()) && !StringUtils.isEmpty(aparato.getCodigoCliente())) {
                    list = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());
                }
                aparato.setContactos(list);
            }
            if (list == null || list.isEmpty()) {
                Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
                return;
            }
            final String[] items = StringUtils.getContactosFriendlyList(list, email);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_contacto);
            // Selecting a contact moves the chosen name, floor and cargo into the parte, or with
            // email set, the chosen list text into the email field; loadModel then redraws the
            // form from the updated model.
            builder.setItems(items, (dialog, item) -> {
                if (!email) {
                    // The item index is applied to aparato.getContactos(), so it relies on items
                    // having been built from that same list in the same order; on the fallback
                    // path list was stored into aparato just before.
                    Contacto contacto = aparato.getContactos().get(item);
                    parte.setFirmante(contacto.getNombre());
                    parte.setPisoFirmante(contacto.getPiso());
                    parte.setObservacionesCalidad(contacto.getCargo());
                } else {
                    parte.setEmailPDA(items[item]);
                }
                loadModel();
            });
            AlertDialog dlg = builder.create();
            dlg.show();
        }catch(Exception ex){
            com.dorderel.utils.Log.e("FichaParteActivity", ex);
        }
    }

	/**
	 * Collects every failed rule into one newline-separated message and shows it in a single long
	 * toast, so the user sees all missing fields at once. It returns true only when no rule
	 * failed. Some branches also change the parte: location may be stored, and the end date may be
	 * cleared.
	 */
	private boolean validateModel(){
		// The signature incident code drives most rules: 0 means the client signs, 1 means absent,
		// 2 is treated as warranty, and any value below 3 counts as incomplete and enables the
		// signer block.
		int codigoIncidenciaFirma = parte.getIncidenciaFirma();
		boolean garantia =  (codigoIncidenciaFirma == 2);
		boolean incompleto =  (codigoIncidenciaFirma < 3);
		// While a parte for these companies is not finished, the signer, floor and client
		// signature checks are skipped.
		boolean self = ((isInyman || Company.isEbyp()) && !parte.isFinalizado());

		StringBuilder sb  = new StringBuilder();
		boolean error = false;

        // Validamos que se ha informado el firmante y su piso
        if (incompleto && (!(Company.isPadilla() || Company.isKarbar() || Company.isReincar()) || parte.getCardId()==-1)) {
            boolean fe = DorderelApplication.isPedirFirmante(codigoIncidenciaFirma);
            boolean fd = DorderelApplication.isPedirPiso(codigoIncidenciaFirma);
            boolean sf = StringUtils.isEmpty(parte.getFirmante());
            boolean sd = StringUtils.isEmpty(parte.getPisoFirmante());

            boolean isIncidenciaFirma = codigoIncidenciaFirma == 0;
            boolean isAusente = codigoIncidenciaFirma == 1;

            if (fe && sf && isIncidenciaFirma && !self && !Company.isHerclem()) {
                sb.append(getResources().getText(R.string.msg_req_firmante)).append("\n");
                error = true;
            }
            
            if (!Company.isAutomatismosHuelva() &&  !Company.isHerclem() && fd && sd && ((isIncidenciaFirma || (isAusente && !Company.isElevabal())) && !self)) {
                sb.append(getResources().getText(R.string.msg_req_piso)).append("\n");
                error = true;
            }
            
            // Si la company es Excel, en estado ausente se debe introducir el nombre del firmante y el piso
            if(Company.isExcel()){
            	if(parte.getIncidenciaFirma() == 1){
            		if(StringUtils.isEmpty(parte.getFirmante())){
                        sb.append(getResources().getText(R.string.msg_req_firmante)).append("\n");
                        error = true;
            		}
            		if(StringUtils.isEmpty(parte.getPisoFirmante())){
                        sb.append(getResources().getText(R.string.msg_req_piso)).append("\n");
                        error = true;
            		}
            	}
            }

            // Validamos que esta informado la fecha de firma del cliente o se niega
            if((parte.getFechaFirmaCliente() == null && isIncidenciaFirma && !self
                    && !(Company.isSigmaLift() && DorderelApplication.getCodigoOperario().equals("000012"))
                    && !Company.isQualityLimp())
                    || (Company.isEbyp() && this.aparato != null && this.aparato.isMantenimientoObligatorio())){
                sb.append(getResources().getText(R.string.msg_req_sinfirma_cliente)).append("\n");
                error = true;
            }

            // Si el estado no es de firma, el cliente no debe haber firmado
            if(!isIncidenciaFirma && parte.getFechaFirmaCliente() != null ){
                sb.append(getResources().getText(R.string.msg_val_sinfirma_ausente)).append("\n");
                error = true;
            }
            if(codigoIncidenciaFirma == 1 && StringUtils.isEmpty(parte.getNumPartePDA()) && Company.isAlapont()){
                sb.append(getString(R.string.informar_ausente)).append("\n");
                error = true;
            }
        }

        // Exactly one of the two resolution flags must be set for this company; with neither set
        // the parte is rejected.
        if (!parte.isIndebido() && !parte.isNormal() && Company.isPulse()) {
            sb.append("Falta especificar el uso de resolucion!\n");
            error = true;
        }

		// Pedir firma del operario obligatoria
        if (parte.getFechaFirmaOperario() == null && !garantia ) {
            if(!Company.isBeltran() && !(Company.isQualityLimp()) && FirmasConfig.firmasConfig().requiereFirmaOperario() && !isJohima && !(Company.isSigmaLift() && DorderelApplication.getCodigoOperario().equals("000012"))){
                sb.append(getResources().getText(R.string.msg_req_sinfirma_operario)).append("\n");
                error = true;
            }
        }

		if (Company.isMalift()) {
			boolean isAParado = parte.getEstadoAparato() == 1;
			String motivoParado = parte.getMotivoParado();
			boolean valid = ParteUtils.validateMotivoParadoMalift(isAParado, motivoParado);
			if (!valid) {
				sb.append("Si el aparato está parado debe definir el motivo de Parado.\n");
				error=true;
			}
		}

		if (Company.isMalift()) {
			boolean isAParado = parte.getEstadoAparato() == 1;
			String departamento = parte.getCodigoDepartamento();
			boolean valid = ParteUtils.validateParadoDepartamentoMalift(isAParado, departamento, parte.getMotivoParado());
			if (!valid) {
				sb.append("Debe definir el departamento\n");
				error=true;
			}
		}
		
		if(Company.isAsmon() && ViewUtils.isAirplaneModeOn(this)){
			sb.append("Modo de avion activado\n");
			error=true;
		}
		
		if(Company.isMalift() && !ParteUtils.validateIncidenciaDepartamentoMalift(parte.getCodigoDepartamento(), parte.getMaterialesIncidencia())){
			sb.append("Debe definir los materiales de la incidencia\n");
			error=true;
		}
		
		if(Company.isEquipoDeAutomatismos() || Company.isAscel()){
			if(!ViewUtils.isGpsEnabled(this) && PermissionsChecker.hasLocationPermission(this)){
				sb.append("Tienes que tener el GPS activado y con los permisos para cerrar un parte \n");
				error=true;
			}
			
			// Obtenemos una lectura cuando se cierra un parte y la dejamos en el registro
			UserTracker tracker = new UserTracker(this);
			if(tracker.canGetLocation()){
				double latitude = tracker.getLatitude();
				double longitude = tracker.getLongitude();
				parte.setLatParte((float)latitude);
				parte.setLongParte((float)longitude);
			}
			
			
		}

		// Travel must start no later than work starts; when either date is null the check is
		// skipped.
		if(parte.getFechaDesplazamiento()!=null && parte.getFechaInicio()!=null){
			if(parte.getFechaDesplazamiento().getTime() > parte.getFechaInicio().getTime()){
				sb.append(getResources().getText(R.string.msg_invalid_fecha_desplazamiento)).append("\n");
				error=true;
			}
		}

		// Si hay firma del segundo operario, debe estar informado su codigo
		if((parte.getFechaFirmaOperario2()!=null) && (parte.getCodigoOperario2() == null || StringUtils.isEmpty(parte.getCodigoOperario2()))){
			sb.append(getString(R.string.falta_cod_op2)).append("\n");
			error=true;
		}
		
		// Las ordenes de trabajo no pueden ir sin recurso preventivo
		if(Company.isJaDelCampo() && !parte.isRecursoPreventivo()){
			sb.append(getResources().getText(R.string.msg_req_rec_preventivo)).append("\n");
			error = true;			
		}

		// El segundo operario debe ser diferente al primero
		if(!StringUtils.isEmpty(parte.getCodigoOperario2())){
            if (StringUtils.isEquals(parte.getCodigoOperario(), parte.getCodigoOperario2())) {
                sb.append(getString(R.string.op2_igual_op1)).append("\n");
                error = true;
            }
			if(parte.getFechaFirmaOperario2()==null && !Company.isAscel() && !Company.isDurango()){
				sb.append(getString(R.string.falta_firma_op2)).append("\n");
				error=true;
			}
		}
		
		if(Company.isYelamos()){
			if(parte.getFechaDesplazamiento()==null){
				sb.append(getResources().getText(R.string.msg_req_fecha_desplazamiento)).append("\n");
				error=true;
			}
		}
		
        // Se requiere RESOLUCION si el parte es FINALIZADO
        if (parte.isFinalizado() && StringUtils.isEmpty(parte.getResolucion())) {
            if(!Company.isMaquinas() && !Company.isEverest() && !Company.isUtebo() && !(Company.isQualityLimp()) && !((Company.isSigmaLift() && DorderelApplication.getCodigoOperario().equals("000012"))) && !Company.isEbyp()){
                sb.append(getResources().getText(R.string.msg_req_resolucion)).append("\n");
                error = true;
            }
        }
        
        if(parte.isFinalizado() && parte.getEstadoAparato()!=0 && Company.isAlapont()){
        	sb.append(getResources().getText(R.string.msg_req_finalizado_aparato_parado)).append("\n");
            error = true;
        }
        
        if(Company.isDuplex()){
        	if(StringUtils.isEmpty(parte.getObservacionesCalidad())){
        		sb.append("Debe especificar el Rut del Firmante!\n");
                error = true;
        	}
        	
        }
        
		// Validamos la foto de comprobante
		if(Company.isAlapont() && codigoIncidenciaFirma==4 && (parte.getFotos() == null || parte.getFotos().isEmpty())) {
			sb.append(getString(R.string.falta_foto_comp)).append("\n");
			error=true;
		}       

        if((Company.isQualityLimp() || Company.isEverest()|| Company.isUtebo()) && parte.getFechaInicio() == null){
            sb.append("Falta la fecha de inicio\n");
            error = true;
        }
        
        boolean isEnier = Company.isEnier();
        
        if(isEnier){
        	 int pos = parte.getPuntuacion();
        	 // Index 0 of the spinner is taken as no hour type selected.
        	 int idx = ViewUtils.getSpinnerSelectionView(this, R.id.spPuntuacion, pos);
        	 if (idx == 0){
        		 sb.append("Debe especificar un tipo de hora\n");
                 error = true;
        	 }
	    }
        
        if (Company.isExcel()) {
        	if(parte.getCodigoAveria3() == null){
        		sb.append("Debe especificar el motivo!\n");
                error = true;
        	}        	
        	if(parte.getCodigoAveria4() == null){
        		sb.append("Debe especificar el origen!\n");
                error = true;
        	}        	
        	if(parte.getCodigoAveria2() == null){
        		sb.append("Debe especificar la resolucion!\n");
        		error = true;
        	}
        }
        if (isDepablos) {
        	if (parte.getMarcaje() == null){
        		sb.append(getString(R.string.realizar_fichaje)).append("\n");
        		error = true;
        	}
        }
        
        if(Company.isEpsilon()){
        	if(parte.getMateriales() != null && !parte.getMateriales().isEmpty()){
        		if (hasMaterialesSinConfirmar()){        	
        			sb.append("No se han validado todos los materiales\n");
        			error = true;
        		}
        	}
        }

        if(Company.isQualityLimp() || Company.isEverest()|| Company.isUtebo()){
            if(parte.getFechaFin() == null){
                sb.append(getString(R.string.falta_fecha_fin)).append("\n");
                error = true;
            }
        }

        // Se requiere fichaje QR salvo en aparatos sin contrato
        if (Company.isInmape() || Company.isHerco()){
        	// Requires at least one QR check-in unless the apparatus contract type is exactly "SIN
        	// CONTRATO"; this dereferences aparato, so it must not be null here.
        	if (getNumFichajesQR() == 0 && requerirLecturaInmape && !StringUtils.isEquals(aparato.getTipoContrato(),"SIN CONTRATO")) {
                sb.append(getString(R.string.realizar_fichaje)).append("\n");
                error = true;
            }
		}
        
        if(Company.isSerkiERP() && getNumFichajesQR() < 1){
        	StringUtils.isEquals(aparato.getTipoContrato(),"SIN CONTRATO");
        }

		if(Company.isAso()){
			// With fewer than two QR check-ins, the error is raised only if the reminder list
			// shows a priority reminder with an end date; without that list or its adapter, the
			// list is empty and no error is raised.
			if (getNumFichajesQR() < 2) {
                boolean exists = false;
                ListView listRecordatorios = (ListView) findViewById(R.id.list_recordatorios);
                List<Recordatorio> recordatorios = new ArrayList<Recordatorio>(); 
                if(listRecordatorios!=null){
                	RecordatoriosAdapter adapter = (RecordatoriosAdapter) listRecordatorios.getAdapter();
                	if(adapter!=null)
                	recordatorios = adapter.getItems();
                }
                if (!recordatorios.isEmpty()){
                    for (Recordatorio recordatorio: recordatorios){
                        if (recordatorio.isPrioritario() && recordatorio.getFechaFin() != null){
                            exists = true;
                            break;
                        }
                    }
                }
                if (exists) {
                    sb.append(getString(R.string.fichajes_no_realizados_dos)).append("\n");
                    error = true;
                }
			}	
		}

		if(Company.isMagg()){
			if (parte.getMarcaje() == null || parte.getMarcaje2() == null){
				sb.append(getString(R.string.fichajes_no_realizados_dos)).append("\n");
        		error = true;
			}
		}	


        if(Company.isLaplana()){
        	if (parte.isFinalizado() && parte.getFotos2() == null || parte.getFotos2().isEmpty()){
        		sb.append("Debe realizar almenos una foto de LLAVES!\n");
        		error = true;
            }
        }

		// KMS: Comprobamos que se han informado los kilometros o concepto del parte en el caso de RAMASE.
        if (Company.isRamaseGa()) {
        	// The kilometres error counts only when there is no travel date; the concept message
        	// is added with it, but it does not raise the error on its own.
        	if ((parte.getFechaDesplazamiento() == null) && StringUtils.isEmpty(parte.getKmsParte())){
        		sb.append(getResources().getText(R.string.msg_error_kms)).append("\n");
        		if (StringUtils.isEmpty(parte.getCodigoConcepto())){
            		sb.append(getResources().getText(R.string.msg_error_concepto)).append("\n");
        		}	
        		error = true;
       		}
		}

		// The length is measured on the text currently in the view, falling back to the model
		// value, so unsaved edits count; at least 20 characters are required.
		if(Company.isAlapont() && StringUtils.length(ViewUtils.getStringView(this, R.id.resolucion, parte.getResolucion())) < 20){
			sb.append("El campo resolución debe tener como mínimo 20 caractares\n");
			error=true;
		}

		if(Company.isAlapont() && StringUtils.length(ViewUtils.getStringView(this, R.id.observaciones2, parte.getObservaciones())) < 20){
			sb.append("El campo observación debe tener como mínimo 20 caractares\n");
			error=true;
		}

		if(Company.isAlapont()){
			// State 4 needs three photos, two plus the proof photo; other states need two, except
			// states 2 and 5, which need none.
			if(codigoIncidenciaFirma==4 && (parte.getFotos() == null || parte.getFotos().size()<3)){
				sb.append("Debe realizar dos fotos y una foto comprobante\n");
				error=true;
			}else if(parte.getFotos() == null || parte.getFotos().size()<2){
				if(parte.getIncidenciaFirma() != 2 && parte.getIncidenciaFirma() != 5) {
					sb.append("Debe realizar dos fotos como mínimo\n");
					error = true;
				}
			}
		}

		if(Company.isAlapont()){
			// Validamos el numero de parte interno segun el estado de incidencia
			if(codigoIncidenciaFirma==2){
				if(StringUtils.isEmpty(parte.getNumPartePDA())){
					sb.append(getString(R.string.numero_parte_interno_required)).append("\n");
					error=true;
				}
			}

			if(codigoIncidenciaFirma==4){
				if(StringUtils.isEmpty(parte.getNumPartePDA())){
					sb.append(getString(R.string.numero_parte_interno_required)).append("\n");
					error=true;
				}
			}
		}

		// Validamos que si se ha informado, el email sea correcto
		if (Company.isAlapont() && !StringUtils.isEmpty(parte.getEmailPDA()))
		{
			if(!StringUtils.contains(parte.getEmailPDA(), "@"))
			{
				sb.append(getResources().getText(R.string.msg_error_formato_mail)).append("\n");
				error = true;
			}
		}

		if (Company.isSoler()){
			if (parte.getFechaEntrada() == null || parte.getFechaSalida() == null)
			{
				sb.append(getResources().getText(R.string.msg_error_fechas_missing)).append("\n");
				error = true;
			}
			// Entry must not be after exit; the order check only runs when both dates exist, so a
			// missing date reports only the missing-dates message.
			if (parte.getFechaEntrada() != null && parte.getFechaSalida() != null 
					&& parte.getFechaEntrada().getTime() > parte.getFechaSalida().getTime())
			{
				sb.append(getResources().getText(R.string.msg_error_fechas_format)).append("\n");
				error = true;
			}
		}

		if(Company.isRequirePhotoParte()){
			if(parte.getFotos() == null || parte.getFotos().isEmpty()){
				sb.append("Debe realizar una foto como mínimo\n");
				error = true;
			}
		}

		// Vilber: si el pago es por mail se requiere el mail del cliente
		if(Company.isVilber()){
			if(parte.getFactura()!=null){
				if(parte.getFactura().isPagoPorMail()){
					// Tiene forma de pago por mail
					String email = parte.getEmailPDA();
					if(StringUtils.isEmpty(email)){
						sb.append("Debe informar el mail del cliente\n");
						error = true;
					}
				}

			}
		}

		// STI: Si se usa un artículo existente en la tabla de artículos, pedir foto
		if(Company.isSTI()){
			List<Material> materiales = parte.getMateriales();
			if(materiales!=null && !materiales.isEmpty()){
				boolean isArticuloRelevante=false;
				for(Material material : materiales) {
					String codigoArticulo = material.getCodigoArticulo();
					if(!StringUtils.isEmpty(codigoArticulo)){
						// A photo is required as soon as one material code exists in the article
						// table; empty codes are ignored.
						if(DataContext.getArticulos().existsByCodigo(codigoArticulo)){
							isArticuloRelevante = true;
							break;
						}
					}
				}
				if(isArticuloRelevante){
					if(parte.getFotos() == null || parte.getFotos().isEmpty()){
						sb.append("Debe realizar una foto como mínimo\n");
						error = true;
					}
				}

			}
		}

       	if(Company.isAPM()){
         	if(StringUtils.isEmpty(parte.getObservacionesCalidad())){
          		sb.append("\nFalta rellenar En calidad de");
           	error=true;
			
         	}
         }

        if (GPSConfig.isRequerirGpsOnSave()){
			if(!ViewUtils.isGpsEnabled(this)) {
				sb.append("\nDebe activar la ubicación del dispositivo");
				error = true;
			}
		}

        // Runs for every company, so whatever MailValidator rejects for the send email, including
        // an empty value, blocks the save.
        if (!emailEnvioParteIsValid()){
        	sb.append("\nEl email introducido para el envío no es correcto");
        	error = true;
		}

        // Clearing the end date on a failed validation matters because both of these companies set
        // it just before validating in preSaveModel, so a rejected save does not keep that
        // timestamp.
        if((Company.isTeide() || Company.isTsi()) && error){
        	// Para que no guarde la fecha fin
            parte.setFechaFin(null);
        }

        if (error) {
			Toast toast = Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG);
			// These companies get a black toast with white text; this relies on toast.getView()
			// returning a view with the standard message TextView.
			if(Company.isBcn() || Company.isDepablos() || Company.isRamasest() || Company.isAkasha() || Company.isValls()){
				View view = toast.getView();
				view.setBackgroundResource(android.R.color.black);
				TextView textView = (TextView) view.findViewById(android.R.id.message);
				textView.setTextColor(Color.WHITE);
			}
			toast.show();
        }
        // Runs after the toast, so for this company the message is still shown, but the parte is
        // accepted when the only error collected is the travel date being later than the start
        // date; any other message makes the text differ and keeps the error.
        if(Company.isDurango()){
        	if(sb.toString().equals(getResources().getText(R.string.msg_invalid_fecha_desplazamiento) + "\n")){
        		error = false;
        	}
        }
        return !error;
	}

	private boolean emailEnvioParteIsValid() {
		String email = parte.getEmailPDA();
		MailValidator mailValidator = new MailValidator(email);
		return mailValidator.validate();
	}

	/**
	 * Returns true on the first material whose provisional flag is false; null or empty lists give
	 * false.
	 */
	private boolean hasMaterialesSinConfirmar() {
		if( parte.getMateriales() == null || parte.getMateriales().isEmpty()){
			return false;
		}
		for (Material m : parte.getMateriales()) {
			if(!m.isProvisional()){
				return true;
			}
		}
		return false;
	}

    private void preSaveModel() {

		if(Company.isTeide()){
			// The end date is only set, and the save only continues, when the GPS distance check
			// reports the device in range; when it is out of range the save stops silently with no
			// message from this method.
			GPSUtils.checksGPSDistance(parte.getId(),this,"Parte",isInRange -> {
            if (!isInRange)
                return;
            // Actualizar la fecha fin con la hora de internet si es posible
            Date now = NetworkTime.getInternetTimeSync();
            if(now!=null)
                parte.setFechaFin(now);
            else
                parte.setFechaFin(new Date());
			preSaveModel2();
			});
    	}else if(Company.isTsi()){
			// Returns before any end date is set or anything is saved when GPS is required and not
			// enabled.
			if(GPSConfig.isRequerirGpsOnEdit() && !ViewUtils.checkGpsEnabled(this)){
				return;
			}
			// Actualizar la fecha fin con la hora de internet
			AsyncTask<Void, Void, Date> taskNowDT = new AsyncTask<Void, Void, Date>() {
				@Override
				protected Date doInBackground(Void... params) {
					return NetworkTime.getInternetTimeSync();					
				}

				@Override
				protected void onPostExecute(Date result) {
					if(result!=null){
						parte.setFechaFin(result);
						preSaveModel2();
					}else{
						Toast.makeText(FichaParteActivity.this, "No tienes conexión a Internet", Toast.LENGTH_LONG).show();
					}
					
				}
				
			};
			taskNowDT.execute();
			
		}else{
    		preSaveModel2();
    	}
	}
    
    public void preSaveModel2() {
		// Either branch saves: when an end reading is required, the model is filled, validated,
		// and then a code prompt is shown, and saveModel is never called directly here; otherwise
		// it saves at once without validateModel.
		if ((Company.isRequerirLecturaFin() && !Company.isRuiz()) || (Company.isRuiz() && parte.isFinalizado())) {
            updateModel();

            updateModelFacturacion();

            // The toast with the collected errors is shown inside validateModel, so a false result
            // needs no further message here.
            if(validateModel()){
				ViewUtils.promptCode(this, parte.getCodigoAparato(), "P", "S", Company.noPromptCode(parte.getFechaInicio()));
            }
		}else{
			saveModel();
		}
    }

    private boolean saveModel() {
        updateModel();
        updateModelFacturacion();
        if (!validateModel()) return false;

        if (parte.getChecklistSeguridad() == null && DorderelApplication.getConfig().isMostrarChecklistSeguridad()) {
            DataContext.getChecklistDefSeguridad().fill(aparato, parte);
        }

        if (Company.isSerkiERP() && parte.isFinalizado() && getNumFichajesQR() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.atencion);
            builder.setMessage(getString(R.string.faltan_fichajes) + "\n\nIntroduzca el código de validación:");
            final EditText input = new EditText(this);
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            builder.setView(input);

            builder.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
                String pass = input.getText().toString();
                if (checkPassword(pass)) {
                    dialog.cancel();
                    Date ahora = new Date();
                    if (parte.getMarcaje() == null)
                        parte.setMarcaje(ahora);
                    else if (parte.getMarcaje2() == null)
                        parte.setMarcaje2(ahora);
                    else if (parte.getMarcaje3() == null)
                        parte.setMarcaje3(ahora);
                    saveModel1();
                } else {
                    Toast.makeText(this, "Código inválido!", Toast.LENGTH_LONG).show();
                }
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                dialog.cancel();
                saveModel1();
            });
            builder.show();
            return false;
        }

        if ((!parte.isFinalizado() && parte.getIncidenciaFirma() != 2) || isAlapont) {
            if ((parte.getEstadoAparato() != 1)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(!isAlapont ? R.string.msg_parte_nofinalizado : R.string.msg_parte_nofinalizado_2)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(isAlapont ? R.string.salir_finalizar : R.string.si, (dialog, id) -> {
                            dialog.cancel();
                            if (isAlapont) parte.setFinalizado(true);
                            saveModel1();
                        })
                        .setNegativeButton(isAlapont ? R.string.salir_nofinalizar : R.string.no, (dialog, id) -> {
                            dialog.cancel();
                            if (isAlapont) {
                                parte.setFinalizado(false);
                                saveModel1();
                            }
                        });
                builder.create().show();
                return false;
            }
        }

        if ((isMecano && parte.getTipoMarcaje() != null && parte.getTipoMarcaje().equals("CB")
                && aparato != null && aparato.getTipoAparato2() != null
                && !aparato.getTipoAparato2().equals("PLATAFORMA USO CARGA")
                && !aparato.getTipoAparato2().equals("ESCENARIO MOVIL") && !aparato.getTipoAparato2().equals("MONTAPLATOS HIDRAULICO"))
                || (Company.isAsvall() && parte.getIncidenciaFirma() != 5 && parte.getIncidenciaFirma() != 2)
                || Company.isAmsa() || Company.isInyman() || Company.isMar()) {
            if (parte.getMarcaje() == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.atencion);
                builder.setMessage(getString(R.string.faltan_fichajes) + "\n\n" + getString(R.string.pedir_contraseña));
                final EditText input = new EditText(this);
                input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                builder.setView(input);
                builder.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
                    String pass = input.getText().toString();
                    if ((Company.isMecano() && checkPasswordMecano(pass)) || (!Company.isMecano() && checkPassword(pass))) {
                        dialog.cancel();
                        saveModel1();
                    } else {
                        Toast.makeText(this, "Código inválido!", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
                builder.show();
                return false;
            }
        }

        if (!Company.isSoren() && !(Company.isCoinsa() && parte.getEstadoAparato() == 1)) {
            if (Company.hasHistoricoParadoAndConflictivo() && parte.getEstadoAparato() == 1) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Crear el layout para el AlertDialog
                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.VERTICAL);

                // TextView para etiquetar el Spinner
                TextView tvMotivo = new TextView(this);
                tvMotivo.setText("Motivo");

                // Spinner para elegir el motivo
                Spinner spMotivoParado = new Spinner(this);
                List<MotivoParado> lista_motivos = DataContext.getMotivoParadoConflictivo().getAllParados();

                if (!lista_motivos.isEmpty()) {

                    spMotivoParado.setAdapter(new ArrayAdapter<>(this.getApplicationContext(),
                            android.R.layout.simple_spinner_dropdown_item, lista_motivos));

                    // TextView para etiquetar observaciones
                    TextView tvObservaciones = new TextView(this);
                    tvObservaciones.setText(R.string.observaciones);

                    // EditText para observaciones
                    final EditText input = new EditText(this);
                    input.setMinLines(5); // Muestra 5 líneas de entrada de texto
                    input.setGravity(Gravity.TOP | Gravity.START); // Alinear en el top-left del view

                    // Agregar los views al layout
                    ll.addView(tvMotivo);
                    ll.addView(spMotivoParado);
                    ll.addView(tvObservaciones);
                    ll.addView(input);

                    // Establecer el layout en el AlertDialog
                    builder.setView(ll);

                    // Configurar el AlertDialog
                    builder.setMessage("Motivo Parado")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert);

                    // Botón negativo (No)
                    builder.setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());

                    // Botón positivo (Sí) sin listener; se gestiona tras mostrar el diálogo
                    builder.setPositiveButton(R.string.si, null);

                    final AlertDialog alert = builder.create();
                    alert.show();

                    // Obtener el botón positivo después de crear el diálogo
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Obtener contenido de observaciones
                            String observaciones = input.getText().toString().trim();

                            // Validar que observaciones no esté vacío
                            if (observaciones.isEmpty()) {
                                input.setError("Ingrese observaciones");
                                input.requestFocus();
                                return; // Evita cerrar el diálogo si la validación falla
                            }

                            // Obtener motivo seleccionado
                            MotivoParado motivo = DataContext.getMotivoParadoConflictivo()
                                    .getParadoByDescripcion(spMotivoParado.getSelectedItem().toString());

                            // Guardar datos y cerrar el diálogo
                            parte.setMotivoParado(motivo.getCodigo());
                            parte.setObservacionesParado(observaciones);
                            saveModel1();
                            alert.dismiss();
                        }
                    });
                } else {
                    Toast.makeText(this, "No hay datos en Motivo Parado, sincronizar Maestros", Toast.LENGTH_SHORT).show();
                }
                return false;
            } else {
                return saveModel1();
            }
        } else {
            String pregunta = Company.isSoren() ? "El aparato esta parado, ¿Desea continuar?" : "Va a dejar parado este aparato, ¿Esta seguro?";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(pregunta)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, (dialog, id) -> {
                        dialog.cancel();
                        saveModel1();
                    })
                    .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());

            builder.create().show();
            return false;
        }
    }

    private boolean saveModel1() {
        if (isSoren && !StringUtils.isEmpty(parte.getObservacionesInternas())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("¿Confirma el envío de email al supervisor de las observaciones internas?")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, (dialog, id) -> {
                        dialog.cancel();
                        parte.setCheck1(true);
                        saveModel2();
                    })
                    .setNegativeButton(R.string.no, (dialog, id) -> {
                        dialog.cancel();
                        parte.setCheck1(false);
                        saveModel2();
                    });
            builder.create().show();
            return false;
        } else if (Company.isAlcala()) {
            if (parte.isFinalizado() && (parte.getMateriales() == null || parte.getMateriales().isEmpty())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("¿Seguro que no debe indicar materiales?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, (dialog, id) -> saveModel2())
                        .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
                builder.create().show();
                return false;
            }
        }
        return saveModel2();
    }

    private boolean saveModel2() {
        boolean needFechaFin = (Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp() || Company.isKronolift() || Company.isDepablosERP() || Company.isOctavio() || Company.isCume24() || Company.isDurango());
        if ((needFechaFin && parte.getFechaFin() == null) || (!needFechaFin && !(Company.isEverest() || Company.isUtebo() || Company.isQualityLimp() || Company.isTeide() || Company.isTsi()))) {
            if (Company.isDurango() || Company.isImeleva() || Company.isPuertasJurado()) {
                if (Company.hasFechaFinEdit() || Company.isDurango() || Company.isImeleva() || Company.isPuertasJurado()) {
                    if (parte.getFechaFinEdit() == null)
                        parte.setFechaFinEdit(new Date());
                }
            } else {
                parte.setFechaFin(new Date());
            }
        }
        if (Company.isOnLevel() && parte != null) {
            List<Recordatorio> items = DataContext.getRecordatorios().getActiveByCodigoAparato(parte.getCodigoAparato(), DorderelApplication.getCodigoOperario(), false);
            if (!items.isEmpty()) {
                for (Recordatorio item : items) {
                    if (item.getFechaFin() == null) {
                        item.setFechaFin(new Date());
                    }
                    DataContext.getRecordatorios().update(item);
                }
            }
        }
        if (parte != null && Company.isAsmon()) {
            if (StringUtils.isEquals(parte.getPassPda(), "*")) {
                parte.setFechaFin(parte.getFechaInicio());
            }
        }
        if (parte != null && parte.getFechaEntrada() == null) {
            parte.setFechaEntrada(parte.getFechaInicio());
        }
        if (parte != null && parte.getFechaSalida() == null) {
            parte.setFechaSalida(parte.getFechaFin());
        }
        if (parte != null && parte.getIncidenciaFirma() == 2) parte.setFinalizado(false);
        if (isDepablos && parte.getIncidenciaFirma() == 1) parte.setFinalizado(false);
        if (Company.isAsvall())
            parte.setNumPartePDA(DataContext.getUsers().getNextNumParteParte(parte.getCodigoOperario()));
        DataContext.getRegistroOperarios().finaliza("P", parte.getId());
        if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) parte.setValSer1(22);
        if (Company.isErsce() && parte.isFinalizado() && anomalia != null) {
            anomalia.setFechaFin(parte.getFechaFin());
            anomalia.setResolucion(parte.getResolucion());
            anomalia.setFechaTraspaso(null);
            DataContext.getAnomalias().update(anomalia);
        }
        if (Company.hasFechaFinEdit() || Company.isDurango() || Company.isImeleva() || Company.isPuertasJurado()) {
            parte.setFechaFin(parte.getFechaFinEdit());
        }
        if (DataContext.getPartes().update(parte) > 0) {
            DataContext.getStock().ActualizaStockMateriales("parte_id", parte.getId(), true);
            if (aparato != null) {
                if (aparato.isPendienteTraspaso())
                    DataContext.getAparatos().update(aparato);
                DataContext.getContactos().update(aparato.getContactos());
                DataContext.getAparatos().updateEstado(aparato.getCodigoAparato(), parte.getEstadoAparato());
                if (isIntegral && aparato.isAtencionPreferente() != parte.isCheck1()) {
                    DataContext.getAparatos().updateField(aparato.getCodigoAparato(), "atencionPreferente", parte.getEstadoAparato());
                }
            }
            if (parte.isFinalizado() && idRecordatorio > 0) {
                Recordatorio item = DataContext.getRecordatorios().getById(idRecordatorio);
                if (item != null) {
                    item.setFechaFin(new Date());
                    item.setTipo("P");
                    item.setIdRel(parte.getId());
                    DataContext.getRecordatorios().update(item);
                }
            }
            if (Company.hasGastos()) {
                DataContext.getGastos().markToSend("P", parte.getId());
            }
            TrackerService.Track(this, "P2", parte.getId());
            Intent result = new Intent();
            result.putExtra("RESULT_ID", parte.getId());
            setResult(RESULT_OK, result);
            finish();
            return true;
        } else {
            Toast.makeText(this, R.string.msg_error_grabar_parte, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void discardModel() {
        DataContext.getRecordatorios().undo("P", parte.getId());
        DataContext.getRegistroOperarios().finaliza("P", parte.getId());
        if (isNewParte || Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
            DataContext.getPartes().delete(parte);
            if (Company.hasGastos()) {
                DataContext.getGastos().deleteByTipoIdRel("P", parte.getId());
            }
        }
    }

    private void doMapView() {
        if (aparato == null) return;
        Intent intent = new Intent(this, MapViewActivity.class);
        intent.putExtra("codigoAparato", aparato.getCodigoAparato());
        startActivity(intent);
    }

    private boolean checkPassword(String pass) {
        Calendar ahora = Calendar.getInstance();
        int codigo_operario = Integer.parseInt(parte.getCodigoOperario());
        String passHora = Integer.toString(ahora.get(Calendar.DAY_OF_MONTH) * (ahora.get(Calendar.MONTH) + 1) * codigo_operario);
        String passFde = passHora + parte.getCodigoAparato() + "P";
        if ((!StringUtils.isEmpty(passHora) && (StringUtils.isEquals(pass, passHora) || StringUtils.isEquals(pass, passFde)))
                || StringUtils.isEquals(pass, StringUtils.left(StringUtils.getSHA256(passFde), 4))) {
            parte.setPassPda(pass);
            return true;
        }
        return false;
    }

    private void ConfirmSaveModel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_confirm_grabar_parte)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, (dialog, id) -> saveModel())
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

        builder.create().show();
    }

    @Override
    public String getCodigoAparato() {
        return parte.getCodigoAparato();
    }

    @Override
    public void editContacto(Contacto contacto) {
        Intent intent = new Intent(this, FichaContactoActivity.class);
        if (contacto != null) {
            intent.putExtra("PARAM_ID", contacto.getId());
        }
        intent.putExtra("PARAM_CODIGO_APARATO", parte.getCodigoAparato());
        startActivityForResult(intent, CONTACTOS_ACTIVITY);
    }

    private void loadMaterialesInfo() {
        Intent intent = new Intent().setClass(this, OnlineActivity.class);
        if (Company.isPolo()) {
            intent.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/MaterialesAparato?codigoaparato=" + parte.getCodigoAparato());
            intent.putExtra("PARAM_TITLE", "Consultar Materiales");
        }
        intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
        startActivity(intent);
    }

    private void loadPresupuestoInfo() {
        Intent intent = new Intent().setClass(this, OnlineActivity.class);
        if (Company.isAsvall()) {
            intent.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/SolicitudPresupuestos?codigoAparato=" + parte.getCodigoAparato());
            intent.putExtra("PARAM_TITLE", "Consulta Presupuestos Realizados");
        }
        intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateModelFacturacion();
        updateModel();
        if (Company.isYelamos()) DorderelApplication.isInFicha = false;
    }

    private boolean checkPasswordMecano(String pass) {
        try {
            if (StringUtils.isEmpty(pass)) {
                return false;
            }
            int codigoOperario = Integer.parseInt(parte.getCodigoOperario());
            int passCode = Integer.parseInt(pass);
            Calendar ahora = Calendar.getInstance();
            int passDecodificado = passCode - ahora.get(Calendar.DAY_OF_MONTH)
                    * (ahora.get(Calendar.MONTH) + 1) * codigoOperario;
            int horas = passDecodificado / 60;
            int minutos = passDecodificado % 60;
            Calendar validez = Calendar.getInstance();
            validez.set(ahora.get(Calendar.YEAR), ahora.get(Calendar.MONTH),
                    ahora.get(Calendar.DAY_OF_MONTH), horas, minutos, 0);
            if (horas <= 24 && horas >= 0 && minutos >= 0 && ahora.getTime().before(validez.getTime())) {
                parte.setPassPda(pass);
                return true;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    private void calcularNumHoras() {
        Date fe = parte.getFechaInicio();
        Date fs = parte.getFechaFinEdit();
        if (fe != null && fs != null) {
            Calendar fechaInicioCalendar = Calendar.getInstance();
            fechaInicioCalendar.setTime(fe);
            Calendar fechaFinCalendar = Calendar.getInstance();
            fechaFinCalendar.setTime(fs);

            long diferenciaEnMillis = fs.getTime() - fe.getTime();
            long totalMinutos = diferenciaEnMillis / (60 * 1000);
            long horas = totalMinutos / 60;
            long minutos = totalMinutos % 60;
            String salida = String.format("%d.%02d", horas, minutos);
            double result = Double.parseDouble(salida);
            parte.setHorasFuncionamiento(result);
            ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, result, false);
        }
    }

	private void fillChecklist() {
		DataContext.getChecklistDef().fillEnParte(aparato, parte);
	}

	private void loadChecklist(boolean fullLoad) {
		ListView listView = (ListView) findViewById(R.id.list_checklist);
		if (listView != null) {
			boolean isClose;
			// Rebuild the checklist when none exists yet or when a full reload is asked; otherwise
			// the rows already on the parte are kept.
			if (parte.getChecklist() == null || fullLoad)
				fillChecklist();
			ListAdapter adapter = listView.getAdapter();
			// The adapter is created once and reused unless fullLoad forces a new one bound to the
			// refilled list.
			if (adapter == null || fullLoad) {
				int templateID;
				if (Company.isGopla())
					templateID = R.layout.checklist_row_gopla;
				else if (Company.isErsce())
					templateID = R.layout.checklist_row_ersce;					
				else if (Company.isVilber() || Company.isDictator())
					templateID = R.layout.checklist_row_noaplica;
				else if (Company.isCidesur() || Company.isOctavio())
					templateID = R.layout.checklist_row_noaplica_bien_mal;					
				else
					templateID = R.layout.checklist_row;
				// Closed means an end date exists; for Everest, Utebo and QualityLimp it also
				// needs getValSer1 to be neither 99 nor 0, so those parts stay editable after
				// finishing.
				isClose = parte.getFechaFin() != null && (!(Company.isEverest() || Company.isUtebo() || Company.isQualityLimp())
											|| (parte.getValSer1() != 99 && parte.getValSer1() != 0));
				adapter = AdapterManager.getChecklistParteAdapter(this,
						templateID, parte.getChecklist(),
						(Company.isInyman() || Company.isCidesur() || Company.isQualityLimp() || Company.isEverest()),
						isClose,
						(isJohima || Company.isTeams()));
				listView.setAdapter(adapter);
			}
		
			// Select/deselect buttons are wired only while the parte is open, except for the three
			// companies whose checklist stays editable after an end date.
			if (parte.getFechaFin() == null || Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
				// Check if enabled or not for select all:
				final boolean notSelect = isPolo || Company.isVertitec();

				Button button = (Button) findViewById(R.id.select_all);
				if (button != null) {
					if (notSelect)
						button.setVisibility(View.GONE);
					else
						button.setOnClickListener(v -> toogleChecklist(true));
				}
				button = (Button) findViewById(R.id.deselect_all);
				if (button != null) {
					if (notSelect)
						button.setVisibility(View.GONE);
					else
						button.setOnClickListener(v -> {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									FichaParteActivity.this);
							builder.setMessage(R.string.desmarcar_checklist)
									.setCancelable(false)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setPositiveButton("Sí",
											(dialog, id) -> toogleChecklist(false))
									.setNegativeButton(
											"No",
											(dialog, id) -> dialog.cancel());
							builder.create().show();
						});
				}
			}
		}
	}

	private void toogleChecklist(boolean state) {
		if (parte.getChecklist() == null)
			return;
		for (ChecklistParte checklist : parte.getChecklist()) {
			checklist.setChecked(state);
			// Gopla never marks items correct on bulk select; a select-all clears any existing
			// correct flag, while deselect leaves it untouched.
			if (!Company.isGopla()) {
				checklist.setCorrecto(state);
			} else {
				if (checklist.isCorrecto() && state)
					checklist.setCorrecto(false);
			}
			// Cidesur encodes deselected revision as 2 rather than 0, so a third value separates
			// "reviewed, not ok" from "not reviewed".
			if (!Company.isCidesur()) {
				checklist.setRevision(state ? 1 : 0);
			} else {
				checklist.setRevision(state ? 1 : 2);
			}
		}
		// The adapter is cast to ChecklistParteAdapter, which holds only while loadChecklist set
		// it through AdapterManager.
		ListView listView = (ListView) findViewById(R.id.list_checklist);
		if (listView != null)
			((ChecklistParteAdapter) listView.getAdapter())
					.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Without a safety checklist there is nothing to rebind after the configuration change.
		if (parte.getChecklistSeguridad() == null)
			return;

		ListView listView = (ListView) findViewById(R.id.list_checklist_seguridad);
		if (listView != null)
			listView.setAdapter(new ChecklistSeguridadAdapter(this,
					R.layout.checklist_row, parte.getChecklistSeguridad(),
					isInyman, true));
	}

	/**
	 * Counts the filled QR clock-in slots, 0 to 3.
	 */
	private int getNumFichajesQR() {
		int count = 0;
		if (parte.getMarcaje() != null)
			count++;
		if (parte.getMarcaje2() != null)
			count++;
		if (parte.getMarcaje3() != null)
			count++;
		return count;
	}

	/**
	 * An empty resolution code leaves the target filled with null. An unknown code yields "CODE-"
	 * unless APM, which shows only the description.
	 */
	private void loadResolucion(int target, String resolucion,
			String sistemaDatos) {
		String text = null;
		if (!StringUtils.isEmpty(resolucion)) {
			text = DataContext.getResolucionAviso().getDescripcion2(resolucion,
					sistemaDatos);
			if (text == null)
				text = "";
			if (!Company.isAPM())
				text = String.format("%s-%s", resolucion, text);
		}
		ViewUtils.fillString(this, target, text);
	}

	private void pausarParte(int target) {
		// The pause button is shown only on a parte with no end date.
		if (parte.getFechaFin() == null) {
			ViewUtils.setVisibility(this, target, View.VISIBLE);
			ViewUtils.setOnClickListener(this, target, view -> {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FichaParteActivity.this);
				builder.setMessage("¿Desea salir y pausar el parte?")
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(
								R.string.yes,
								(dialog, id) -> {
									// The form values are copied into the model before both
									// entities are persisted, so the paused parte keeps unsaved
									// edits.
									updateModel();
									// Only Malift flags the parte as paused; other companies just
									// save and leave.
									if (Company.isMalift())
										parte.setPausado(true);
									DataContext.getPartes().update(parte);
									DataContext.getAparatos().update(aparato);
									finish();
								})
						.setNegativeButton(
								R.string.cancel,
								(dialog, id) -> dialog.cancel());
				builder.create().show();
			});
		}
	}

	private void fetchNumOtReserves() {
		new AsyncTask<Void, Void, Long>() {
			protected Long doInBackground(Void... params) {
				return new SyncData(FichaParteActivity.this).fetchNumGESDO(parte
						.getCodigoAparato());
			}

			protected void onPostExecute(Long result) {
				// onPostExecute unboxes the result, so a null count from fetchNumGESDO would throw
				// here.
				if (result > 0)
					notificarGesdo();
			};
		}.execute();
	}

	private void checkRealizarEngrase(final String codigoAparato) {

		new AsyncTask<Void, Void, Integer>() {
			protected Integer doInBackground(Void... params) {
				// Calendar.MONTH is zero-based, hence the +1: March gives "3".
				Calendar fechaIniEngrase = Calendar.getInstance();
				String anioFecha = String.valueOf(fechaIniEngrase.get(Calendar.YEAR));
				String mesFecha = String.valueOf(fechaIniEngrase.get(Calendar.MONTH) + 1);
				return new SyncData(FichaParteActivity.this).checkEngrases(false, codigoAparato, anioFecha, mesFecha);
			}

			protected void onPostExecute(Integer result) {
				// Any positive count means a lubrication already falls outside preventive visits
				// for this month.
				if (result > 0)
					ViewUtils.alert(FichaParteActivity.this, getResources()
							.getString(R.string.alerta),
							getResources().getString(R.string.alerta_realizar_engrase_fuera_de_preventivos));
			};
		}.execute();
	}

	/**
	 * True when the code matches any of the three mark types on the parte; the checkbox target
	 * mirrors the result.
	 */
	private boolean showMarcaje(int target, String marcaje) {
		boolean result = StringUtils.isEquals(marcaje, parte.getTipoMarcaje())
				|| StringUtils.isEquals(marcaje, parte.getTipoMarcaje2())
				|| StringUtils.isEquals(marcaje, parte.getTipoMarcaje3());
		ViewUtils.fillBoolean(this, target, result);
		return result;
	}

	private void notificarGesdo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FichaParteActivity.this);
		builder.setMessage(R.string.msg_gesdoc_existente).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}
				});
		builder.create().show();
	}

	private void selectTipoAviso() {
		try {
			// A null list ends quietly; any exception while building the dialog shows a toast and
			// is logged.
			final List tipos = DataContext.getTipoAviso().getAll();
			if (tipos == null)
				return;
			String[] items = DataContext.getTipoAviso().getFriendlyList(tipos);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FichaParteActivity.this);
			builder.setTitle("Tipo Descripción");
			if (Company.isDuplex())
				builder.setTitle("Tipo de Servicio");
			else if (Company.isPlamber())
				builder.setTitle("Tipo de Aviso");
			builder.setItems(items, (dialog, item) -> {
				// The click index maps directly into tipos because items comes from the same list
				// in the same order.
				TipoAviso tipoAviso = (TipoAviso) tipos.get(item);
				parte.setTipoDescripcion(tipoAviso.getCodigo());
				// The model is reloaded so the new type description shows at once.
				loadModel();
			});
			builder.create().show();
		} catch (Exception e) {
			Toast.makeText(this, R.string.avisos_reasign_error,
					Toast.LENGTH_LONG).show();
			com.dorderel.utils.Log.e("FichaParteActivity", e);
		}
	}

	private class InfoPresupuestosAction extends ActionBar.AbstractAction {

		public InfoPresupuestosAction () {
			super(R.drawable.ic_menu_notifications);
		}

		@Override
		public void performAction(View view) {
			loadPresupuestoInfo();
		}
	}
	
	private class MaterialesInfoAction extends ActionBar.AbstractAction {

		public MaterialesInfoAction() {
			super(R.drawable.ic_menu_notifications);
		}

		@Override
		public void performAction(View view) {
			loadMaterialesInfo();
		}
	}
	
	private class ShowMapAction extends ActionBar.AbstractAction {

		public ShowMapAction() {
			super(R.drawable.ic_menu_mylocation);
		}

		@Override
		public void performAction(View view) {
			doMapView();
		}
	}

	private class CancelParteAction extends ActionBar.AbstractAction {

		public CancelParteAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}

	private class SaveParteAction extends ActionBar.AbstractAction {

		public SaveParteAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}
	
	private void updateModelOnlevel() {
	}
	
	/**
	 * Back is swallowed so the parte can only be left through the accept, cancel or pause actions.
	 */
	@Override
	public void onBackPressed() {
		// Capturamos evento para que no haga nada
	}
}
