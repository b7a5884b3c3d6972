package com.dorderel.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.app.adapters.LineasTrabajosOTAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Card;
import com.dorderel.models.LineaFaseOT;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.User;
import com.dorderel.sharedViews.TabRecordatoriosOnline;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.UIAdminHelper;
import com.dorderel.utils.UIBiesHelper;
import com.dorderel.utils.UIClientHelper;
import com.dorderel.utils.UIExtintorHelper;
import com.dorderel.utils.ViewUtils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import com.dorderel.models.Foto;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.config.DorderelConfig;
import com.dorderel.models.GrupoOT;
import com.dorderel.service.SyncData;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.ShowHistoricoPartesAction;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;
import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListView;
import com.dorderel.app.adapters.EquipoMedicionListAdapter;
import com.dorderel.config.FirmasConfig;
import com.dorderel.models.Articulo;
import com.dorderel.models.EquipoMedicionList;
import com.dorderel.models.Material;
import com.google.zxing.integration.android.IntentIntegrator;
import java.util.ArrayList;
import java.util.Iterator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import com.dorderel.appExtintores.LineasPuertaActivity;
import com.dorderel.models.Cliente;
import com.dorderel.models.Contacto;
import com.dorderel.models.TipoAviso;
import com.dorderel.utils.MapsNavigator;
import java.text.DateFormat;
import java.util.Objects;
import android.view.LayoutInflater;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.models.Recordatorio;
import com.dorderel.utils.Log;
import android.database.DataSetObserver;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.dorderel.app.adapters.ContactosAdapter;
import com.dorderel.app.adapters.LineasOTAdapter;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.app.adapters.MaterialesTraspasadosAdapter;
import com.dorderel.models.MaterialTraspasado;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.widget.GridView;
import com.dorderel.app.adapters.FasesFinOTAdapter;
import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.GastosAdapter;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.models.Concepto;
import com.dorderel.models.Gasto;
import com.dorderel.utils.Storage;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import com.dorderel.app.adapters.ChecklistAdapter;
import com.dorderel.app.adapters.ChecklistOTAdapter;
import com.dorderel.app.adapters.TrabajosOperarioAdapter;
import com.dorderel.data.RepoChecklistOT;
import com.dorderel.models.Checklist;
import com.dorderel.models.ChecklistOT;
import com.dorderel.models.TrabajoOperario;
import java.util.Arrays;
import com.dorderel.models.LineaMaterialAlmacen;
import com.dorderel.models.Stock;
import com.google.zxing.integration.android.IntentResult;
import com.dorderel.config.GPSConfig;
import com.dorderel.config.GPSUtils;
import android.text.method.PasswordTransformationMethod;
import android.graphics.Bitmap;
import com.dorderel.app.adapters.AparatosAdapter;
import com.dorderel.models.Engrase;
import java.io.File;
import android.webkit.WebSettings;
import com.dorderel.service.UserTracker;

/**
 * Edit screen for one work-order line ("linea" of an "orden"). onCreate loads the order, picks or
 * creates the line, builds the tab set from per-company layout lists, and then runs
 * company-specific alerts, syncs and defaults.
 */
public class FichaOrdenTrabajoActivity extends Activity implements ICodigoAparato,
        OnEditTrabajoOperarioListener, OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener {

    /**
     * Multiplier that adds 21% VAT to a net amount, e.g. 100.0 * 1.21 = 121.0.
     */
    public static final double IVA_21_PERCENT = 1.21;
    private static final String TAG = "FichaOrdenTrabajo";

    /**
     * Dialog ids used to tell which time or date field a picker belongs to. They must stay
     * distinct from each other.
     */
    private static final int TIME_DIALOG_HORA_HR = 801;

    private static final int TIME_DIALOG_FECHA_INICIO = 900;

    private static final int TIME_DIALOG_FECHA_FIN = 901;

    private static final int TIME_DIALOG_FECHA_DESPLAZAMIENTO = 902;

    private static final int TIME_DIALOG_HORA_FIN_DESPLAZAMIENTO = 903;

    private static final int TIME_DIALOG_HORA_INICIO_DESPLAZAMIENTO_2 = 904;

    private static final int TIME_DIALOG_HORA_FIN_DESPLAZAMIENTO_2 = 905;

    private static final int TIME_DIALOG_DESPLAZAMIENTO_ID = 997;

    // HORA INICIO ID
    private static final int TIME_DIALOG_INICIO_ID = 998;

    // HORA FIN ID
    private static final int TIME_DIALOG_FIN_ID = 999;

    private static final int TIME_DIALOG_DURTRA = 804;

    // DESPLAZAMIENTO
    private static final int TIME_DIALOG_DESPLAZAMIENTO_ID_HRS = 802;


    public static final String PARAM_BARCODE = "BARCODE";
    public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
    public static final String PARAM_ID_CARD = "PARAM_ID_CARD";

    // PARAM PARA PASAR EL NUMERO DE OT
    public static final String PARAM_ID_OT = "ID_OT";
    public static final String PARAM_ID_GRUPO_OT = "ID_GRUPO";
    public static final String PARAM_ID_LINEA_OT = "ID_LINEA";

    public static final String PARAM_IS_MONTAJE = "ISMONTAJE";
    public static final String RESULT_ID = "RESULT_ID";
    private static final String PARAM_EDITABLE = "EDITABLE";
    private static final String PARAM_IS_NEW_LINE = "ISNEWLINE";
    /**
     * Each company has a views array and a titles array that are read by index. Both must have the
     * same length and order, or pages get the wrong title, or a page gets none.
     */
    private static final int[] CONTENT_VIEWS_RAMASE_GAVA = {
            R.layout.ot_edit_page1,
            R.layout.recordatorios,
            R.layout.ot_edit_page2,
            R.layout.cronologia_ot,
            R.layout.ot_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.avisos_edit_page_calidad,
            R.layout.materiales,
            R.layout.ot_edit_firmas,
            R.layout.fotos_list
    };
    /**
     * Titles for CONTENT_VIEWS_RAMASE_GAVA, in the same order: reminders second and quality hours
     * seventh.
     */
    private static final int[] CONTENT_TITLES_RAMASE_GAVA = {
            R.string.ot,
            R.string.recordatorio,
            R.string.trabajos,
            R.string.trabajos_realizados,
            R.string.accion,
            R.string.resolucion,
            R.string.horas_calidad,
            R.string.materiales,
            R.string.firmas,
            R.string.fotos
    };
	/**
	 * Default tab set. Each CONTENT_VIEWS* array is paired by index with a CONTENT_TITLES* array,
	 * so entry i of the layouts is shown under title i. Both arrays must keep the same length and
	 * order.
	 */
	private static final int[] CONTENT_VIEWS = new int[] {
		R.layout.ot_edit_page1, R.layout.ot_edit_page2, R.layout.cronologia_ot, 
		R.layout.ot_edit_page3, R.layout.avisos_edit_page4, R.layout.materiales, 
		R.layout.ot_edit_firmas, R.layout.fotos_list
	};
	/**
	 * Titles for CONTENT_VIEWS, index for index. With 8 layouts there are 8 titles, so reordering
	 * one array without the other mislabels every tab after the change.
	 */
	private static final int[] CONTENT_TITLES = new int[] {
		R.string.ot, R.string.trabajos, R.string.trabajos_realizados
		, R.string.accion, R.string.resolucion,R.string.materiales
		, R.string.firmas, R.string.fotos
	};
    /**
     * Adds observations and lubrication info pages between materials and signatures. The matching
     * titles are in CONTENT_TITLES_ELALUZA.
     */
    private static final int[] CONTENT_VIEWS_ELALUZA = {
            R.layout.ot_edit_page1,
            R.layout.ot_edit_page2,
            R.layout.cronologia_ot,
            R.layout.ot_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.observaciones_edit,
            R.layout.avisos_engrase_edit_page1,
            R.layout.ot_edit_firmas,
            R.layout.fotos_list
    };
	/**
	 * Titles used with CONTENT_VIEWS_ELALUZA. This set adds observaciones_interes and info_engrase
	 * before the signatures.
	 */
	private static final int[] CONTENT_TITLES_ELALUZA = new int[] { R.string.ot
		, R.string.trabajos, R.string.trabajos_realizados, R.string.accion
		, R.string.resolucion, R.string.materiales, R.string.observaciones_interes
		, R.string.info_engrase, R.string.firmas, R.string.fotos
	};
    /**
     * Eleven pages, with the work-order contacts page placed before the general contacts page. The
     * order must match CONTENT_TITLES_PHILBERT.
     */
    private static final int[] CONTENT_VIEWS_PHILBERT = {
            R.layout.ot_edit_page1,
            R.layout.ot_edit_page2,
            R.layout.recordatorios,
            R.layout.cronologia_ot,
            R.layout.contactos_ot,
            R.layout.contactos,
            R.layout.ot_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.ot_edit_firmas,
            R.layout.fotos_list
    };
	/**
	 * Titles used with CONTENT_VIEWS_PHILBERT. The contactos tab listed here is removed again and
	 * re-added after materiales further down in onCreate.
	 */
	private static final int[] CONTENT_TITLES_PHILBERT = new int[] {
		R.string.ot, R.string.trabajos, R.string.recordatorios
		, R.string.trabajos_realizados
		, R.string.contactos_ot, R.string.contactos
		, R.string.accion, R.string.resolucion
		, R.string.materiales
		, R.string.firmas, R.string.fotos
	};
	/**
	 * Tab set for PortesFernandez, Integramatic and RpaAutmatismos. It adds recordatorios in place
	 * of the chronology and adds a checklist before the signatures.
	 */
	private static final int[] CONTENT_VIEWS_PORTES = new int[] {
		R.layout.ot_edit_page1, R.layout.ot_edit_page2, R.layout.recordatorios, 
		R.layout.ot_edit_page3, R.layout.avisos_edit_page4, 
		R.layout.materiales, R.layout.checklist, R.layout.ot_edit_firmas, R.layout.fotos_list,
	};
	/**
	 * Must stay parallel to CONTENT_VIEWS_PORTES. Both hold 9 entries, with checklist at index 6.
	 */
	private static final int[] CONTENT_TITLES_PORTES = new int[] {
		R.string.ot, R.string.trabajos, R.string.recordatorios
		, R.string.accion, R.string.resolucion
		, R.string.materiales, R.string.checklist, R.string.firmas, R.string.fotos
	};
    /**
     * Here photos come before signatures, the reverse of the other sets. CONTENT_TITLES_APM,
     * declared further down, keeps the same order.
     */
    private static final int[] CONTENT_VIEWS_APM = {
            R.layout.ot_edit_page1,
            R.layout.ot_edit_page2,
            R.layout.cronologia_ot,
            R.layout.recordatorios,
            R.layout.contactos,
            R.layout.ot_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.fotos_list,
            R.layout.ot_edit_firmas
    };
    /**
     * Reminders sit after the action page. CONTENT_TITLES_ALAPONT follows this order.
     */
    private static final int[] CONTENT_VIEWS_ALAPONT = {
            R.layout.ot_edit_page1,
            R.layout.ot_edit_page2,
            R.layout.cronologia_ot,
            R.layout.ot_edit_page3,
            R.layout.recordatorios,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.ot_edit_firmas,
            R.layout.fotos_list
    };
	/**
	 * Parallel to CONTENT_VIEWS_ALAPONT. Title index 4 is recordatorios, which matches the layout
	 * at index 4.
	 */
	private static final int[] CONTENT_TITLES_ALAPONT = new int[] {
		R.string.ot, R.string.trabajos, R.string.trabajos_realizados
		, R.string.accion, R.string.recordatorios, R.string.resolucion, R.string.materiales
		, R.string.firmas, R.string.fotos
	};
    /**
     * This set has no signatures page.
     */
    private static final int[] CONTENT_VIEWS_JADELCAMPO = {
            R.layout.ot_edit_page1,
            R.layout.ot_edit_page2,
            R.layout.cronologia_ot,
            R.layout.ot_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.fotos_list
    };    // Contenido de cada pagina del formulario
	/**
	 * Seven titles, parallel to CONTENT_VIEWS_JADELCAMPO.
	 */
	private static final int[] CONTENT_TITLES_JADELCAMPO = new int[] {
		R.string.ot, R.string.trabajos, R.string.trabajos_realizados
		, R.string.accion, R.string.resolucion, R.string.materiales
		, R.string.fotos
	};
	/**
	 * Titles used with CONTENT_VIEWS_APM. Note that fotos comes before firmas here, the reverse of
	 * the default order.
	 */
	private static final int[] CONTENT_TITLES_APM = new int[] {
		R.string.ot, R.string.trabajos, R.string.trabajos_realizados
		, R.string.recordatorios, R.string.contactos, R.string.accion, R.string.resolucion
		, R.string.materiales, R.string.fotos, R.string.firmas
	};

    /**
     * Contacts come right after the jobs page here, before the history page.
     */
    private static final int[] CONTENT_VIEWS_OMEGACANARIAS = {
            R.layout.ot_edit_page1,
            R.layout.ot_edit_page2,
            R.layout.contactos,
            R.layout.cronologia_ot,
            R.layout.ot_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.ot_edit_firmas,
            R.layout.fotos_list
    };
	/**
	 * Parallel to CONTENT_VIEWS_OMEGACANARIAS. Both hold 9 entries.
	 */
	private static final int[] CONTENT_TITLES_OMEGACANARIAS = new int[] {
		R.string.ot, R.string.trabajos, R.string.contactos, R.string.trabajos_realizados
		, R.string.accion, R.string.resolucion, R.string.materiales
		, R.string.firmas, R.string.fotos
	};

    /**
     * Assembly set with only five pages, including the phase history. It pairs with
     * CONTENT_TITLES_BELTRAN_MONTAJE.
     */
    private static final int[] CONTENT_VIEWS_BELTRAN_MONTAJE = {
            R.layout.ot_edit_page1,
            R.layout.cronologia_ot,
            R.layout.online_fases,
            R.layout.ot_edit_page3,
            R.layout.fotos_list
    };    // Contenido de cada pagina del formulario

	/**
	 * Five titles, parallel to CONTENT_VIEWS_BELTRAN_MONTAJE.
	 */
	private static final int[] CONTENT_TITLES_BELTRAN_MONTAJE = new int[] {
		R.string.ot, R.string.trabajos_realizados, R.string.historico_fases
		, R.string.accion, R.string.fotos
	};


    /**
     * Request codes for the activities started from this screen. Each must be unique so results
     * are told apart when they come back.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY = 100;
    private static final int SELECT_IMAGE_ACTIVITY = 99;
    private static final int CAPTURE_FASE_IMAGE_ACTIVITY = 101;
    private static final int CAPTURE_IMAGE_INSTALACION_ACTIVITY = 102;
    private static final int DESCRIPCIONES_ACTIVITY = 8;
    private static final int TRABAJOS_OPERARIO_ACTIVITY = 7;
    private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
    private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;
    private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;
    private static final int ARTICULOS_ACTIVITY = 4;
    private static final int CONCEPTOS_ACTIVITY = 9;
    private static final int EQUIPO_MEDICION_ACTIVITY = 16;
    private static final int RECORDATORIOS_ACTIVITY = 10;
    private static final int GASTOS_ACTIVITY = 13;
    private static final int APARATOS_ACTIVITY = 14;
    private static final int OBSERVACIONES_FOTO_ACTIVITY = 5;
    private static final int SELECT_TRABAJOS_ACTIVITY = 12;
    private static final int SELECT_IMAGE_ACTIVITY2 = 106;
    private static final int CAPTURE_IMAGE_ACTIVITY2 = 107;
    private static final int CAPTURE_IMAGE_INSTALACION_DABER_ACTIVITY = 110;
    private static final int TRASPASAR_MATERIALES_ACTIVITY = 111;
    private static final int TIPOS_ACTIVITY = 1002;
    private final TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker fechaFin, int hour, int minutes) {
            showTimePickerDialogError(FichaOrdenTrabajoActivity.this);
        }
    };
    private final TimePickerDialog.OnTimeSetListener timePickerListener2 = new TimePickerDialog.OnTimeSetListener() {
        @SuppressWarnings("deprecation")
        public void onTimeSet(TimePicker view, int hour, int minutes) {
            // Both the view and the current line must exist. Otherwise nothing is stored and the
            // error dialog is shown instead.
            if (view != null && linea != null) {
                Date now = new Date();
                // Only the picked hour and minute are kept; the date is today's. The deprecated
                // Date constructor takes year-1900 and a 0-based month, and getYear()/getMonth()
                // return those same forms, so passing them back unchanged keeps today. Seconds end
                // up as 0.
                linea.setFechaFin(new Date(now.getYear(), now.getMonth(), now.getDate(), hour, minutes));
                loadModel();
            } else {
                showTimePickerDialogError(FichaOrdenTrabajoActivity.this);
            }
        }
    };
    private final TimePickerDialog.OnTimeSetListener timePickerListener3 = new TimePickerDialog.OnTimeSetListener() {
        @SuppressWarnings("deprecation")
        public void onTimeSet(TimePicker view, int hour, int minutes) {
            if (view != null && linea != null) {
                Date now = new Date();
                // Same rule as the end time: today's date plus the picked hour and minute, with
                // seconds at 0.
                linea.setFechaDesplazamiento(new Date(now.getYear(), now.getMonth(), now.getDate(), hour, minutes));
                loadModel();
            } else {
                showTimePickerDialogError(FichaOrdenTrabajoActivity.this);
            }
        }
    };
    private final TimePickerDialog.OnTimeSetListener timePickerListeneHourDes = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int minutes) {
            if (view != null && linea != null) {
                // The picked time is used as a duration, not a clock time. It is stored as a
                // number of hours from convertirAHoras, and the same hour and minute are formatted
                // separately for display.
                double time = convertirAHoras(hour, minutes);
                String horaFormateada = formatearTiempo(hour, minutes);
                ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.fecha_desplazamiento_firmas, horaFormateada);
                // The label is filled before the model is stored, so loadModel afterwards
                // refreshes the rest of the form from the updated line.
                linea.setHorasFacturableDesplazamiento(time);
                loadModel();
            } else {
                showTimePickerDialogError(FichaOrdenTrabajoActivity.this);
            }
        }
    };
    private final TimePickerDialog.OnTimeSetListener timePickerListeneHourJob = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int minutes) {
            // Billable work hours are stored the same way as the travel hours, as a double from
            // the picked hour and minute.
            double time = convertirAHoras(hour, minutes);
            String horaFormateada = formatearTiempo(hour, minutes);
            ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.fecha_horas_firmas, horaFormateada);
            linea.setHorasFacturableTrabajo(time);
            loadModel();
        }
    };
    private final DatePickerDialog.OnDateSetListener dateDespazamientoListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            // DatePicker months are 0-based, the same as Calendar, so the value is passed through
            // unchanged. Only year, month and day are set, so the hour, minutes and seconds stay
            // at the current time of day.
            c.set(year, month, day);

            linea.setFechaDesplazamiento(c.getTime());
            // The month is written with its short name in the device locale, so the displayed text
            // changes with the language setting.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            String fechaFormateada = sdf.format(linea.getFechaDesplazamiento());
            ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.fecha_horas_firmas, fechaFormateada);
            loadModel();
        }
    };
    private static final int DATE_DIALOG_FECHA_DESPLAZAMIENTO = 803;
    private static final int CONTACTOS_ACTIVITY = 11;
    /**
     * Request codes for the end-of-work flow. They must not clash with the codes above.
     */
    private static final int CB_END_REQUEST_CODE = 49375;
    private static final int CB_END_REQUEST_CODE_FINAL = 15;
	/**
	 * Set from linea.getFechaFin() == null. A line that has an end date opens read-only.
	 */
	private boolean isEditable;
    private boolean isNewLine;
    private boolean isMontaje;
    private boolean isElaluza;
    private boolean isRamaseGava;
    private Uri photoFileUri;
    private String observacionesFoto = null;
    private TabRecordatoriosOnline tabRecordatoriosOnline;
	private ViewsAdapter viewsAdapter;			// The pager adapter, which provides the pages to the view pager widget.
    private ViewPager pager;
    /**
     * Running materials price. It starts at 0.0 so sums work before any material is loaded.
     */
    private Double precioMateriales = 0.0;
    private Card card;
    private LineaFaseOT lineaFaseOT;
    private Aparato aparato;
    private User usuario;
    private List<LineaFaseOT> fases;
    private List<LineaTrabajoOT> trabajos;
    /**
     * Starts at 0.
     */
    private int posicionUbicacion = 0;
    private boolean imprimirFoto = false;
    // Edicion de datos del aparato
    CompoundButton.OnCheckedChangeListener editApatoListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkedView, boolean isChecked) {
            // The GSM flags and the internal reference can only be edited while this checkbox is
            // on.
            ViewUtils.setEnabled(FichaOrdenTrabajoActivity.this, R.id.checkGSM, isChecked);
            ViewUtils.setEnabled(FichaOrdenTrabajoActivity.this, R.id.checkGSMAlquiler, isChecked);
            ViewUtils.setEnabled(FichaOrdenTrabajoActivity.this, R.id.et_ReferenciaInterna, isChecked);

            // restore original state of gsm
            if (!isChecked) {
                ViewUtils.fillBoolean(FichaOrdenTrabajoActivity.this, R.id.checkGSM, aparato.isTecalamin());
                ViewUtils.fillBoolean(FichaOrdenTrabajoActivity.this, R.id.checkGSMAlquiler, aparato.isFestivoReducido());
                ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.et_ReferenciaInterna, aparato.getReferenciaAparato());
            }
        }
    };
    // CheckBox final
    CompoundButton.OnCheckedChangeListener finalizadoListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkedView, boolean isChecked) {
            // El checkbox enlazado se guarda en el tag
            CheckBox cb = (CheckBox) checkedView.getTag();

            // Ponemos el checkbox selec
            if (cb != null) {
                // Detach the listener before mirroring the state onto the linked checkbox and
                // reattach it afterwards. setChecked fires that box's own listener, so if it
                // shares this listener the two boxes would keep toggling each other.
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(isChecked);
                cb.setOnCheckedChangeListener(this);

                if (!Company.isGta() && !Company.isImeleva()) {
                    // The signature incidence is the inverse of the check state: unchecked stores
                    // 1 and checked stores 0. The spinner is then set so it shows the stored
                    // value. Gta and Imeleva skip this and keep whatever incidence was chosen by
                    // hand.
                    linea.setIncidenciaFirma(!isChecked ? 1 : 0);
                    ViewUtils.setSpinnerItem(FichaOrdenTrabajoActivity.this, R.id.incidencia_firma, linea.getIncidenciaFirma());
                }

                // For Bataller, the jobs section is toggled on before the model is saved, so it
                // reflects the new finished state.
                if (Company.isBataller()) {
                    toggleTrabajos(true);
                }

                updateModel();
            }
        }
    };
    // Guarda la linea al cambiar el texto
    private TextWatcher saveDataTextWatcherListener = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // updateModel copies the form fields into the line first, so the update stores what is
            // on screen. This runs on every edited character, so each keystroke writes to the data
            // store.
            updateModel();
            DataContext.getOrdenesTrabajo().update(linea);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    private boolean isCodigoBarrasActivo;
    // Incidencia de firma del cliente
    private final IncidenciaItemSelectedListener incidenciaFirmaListener = new IncidenciaItemSelectedListener();
    /**
     * Récord de la ot a editar.
     */
    private OrdenTrabajo orden;
    private LineaOT linea;
    private UIClientHelper clientHelper;
    private UIBiesHelper biesHelper;
    private UIExtintorHelper extintorHelper;
    private UIAdminHelper adminHelper;
    private EditText filterText;
    private int positionHoras;
    private boolean isHorasRequired;
	/**
	 * Group id taken from the ID_GRUPO extra. It is -1 when the extra is present without a value.
	 * Only values above 0 attach the line to a GrupoOT.
	 */
	private int idGrup;
    private boolean trabajoIniciado = false;
    private boolean isBeltran;
    private boolean isVertitec;
    private LineasTrabajosOTAdapter.OnItemCheckedListener trabajoListener = new LineasTrabajosOTAdapter.OnItemCheckedListener() {
        @Override
        public void onItemChecked(LineasTrabajosOTAdapter adapter, LineaTrabajoOT trabajo) {
            // agregar trabajo a linea
            if (!Company.isCamprubi()) {
                // The job's own finished flag is copied into the line when it is checked.
                // Unchecking removes the job by its id.
                if (trabajo.isChecked())
                    linea.addTrabajo(trabajo.getId(), trabajo.isFinalizado());
                else
                    linea.removeTrabajo(trabajo.getId());
            } else {
                // CAmprubi mode
                if (trabajo.isChecked())
                    linea.addTrabajo(trabajo.getId(), true);
                else
                    linea.removeTrabajo(trabajo.getId());
            }


            // Refreshes the list so the check state shown matches the line's jobs.
            adapter.notifyDataSetChanged();
        }
    };
    private boolean isInapelsa;
    private boolean isMecano;

    private View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Views without a Foto tag do not consume the long press, so other handling still
            // applies.
            if (v.getTag() == null) {
                return false;
            }

            final Foto foto = (Foto) v.getTag();

            AlertDialog.Builder builder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
            builder.setTitle(R.string.opciones_foto)
                    .setItems(isEditable ? R.array.opciones_foto_array : R.array.opciones_foto_2_array, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // In editable mode the items are observations, view and delete. In
                            // read-only mode they are view, mark as not sent and observations.
                            if ((which == 0 && isEditable) ) {

                                Intent intent = new Intent(FichaOrdenTrabajoActivity.this, FichaObservacionesActivity.class);

                                intent.putExtra("PARAM_TITLE", "Observaciones foto");
                                intent.putExtra("PARAM_ID", foto.getId());
                                intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                                // Request code 5 is shared by every photo observations screen
                                // launched from this activity, so the result handler cannot tell
                                // them apart by code.
                                startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
                            } else if ((which == 1 && isEditable) || (which == 0 && !isEditable ) ) {
                                ViewUtils.openImageWithDefaultViewer(FichaOrdenTrabajoActivity.this, foto.getNombre());
                            } else if (which == 2 && isEditable) {
                                linea.getFotos().remove(foto);
                                // A photo with no positive id was never stored, so it is only
                                // taken off the line's list. Stored photos are also deleted from
                                // the database.
                                if (foto.getId() > 0) {
                                    DataContext.getFotos().delete(foto);
                                }
                                // Rebuilds the photo views, because the long-pressed view still
                                // holds the removed Foto in its tag.
                                loadFotos();
                            }else if (which == 1 && !isEditable) {
                                DataContext.getFotos().markAsNotSended("id", foto.getId());
                            } else if ( which == 2 && !isEditable) {
                                Intent intent = new Intent(FichaOrdenTrabajoActivity.this, FichaObservacionesActivity.class);

                                intent.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
                                intent.putExtra("PARAM_ID", foto.getId());
                                intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                                startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
                            }

                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });


            builder.create().show();
            return true;
        }
    };

    private View.OnLongClickListener deleteFotoListener2 = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (v.getTag() == null) {
                return false;
            }

            final Foto foto = (Foto) v.getTag();

            AlertDialog.Builder builder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
            builder.setTitle(R.string.opciones_foto)
                    .setItems(orden.getFechaFin()==null ? R.array.opciones_foto_array : R.array.opciones_foto_2_array, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	
                        	// Read again when an item is picked, not taken from the moment the
                        	// menu was built, so the branches follow the order's current end date.
                        	boolean isEditableLca = orden.getFechaFin() == null;
                        	
                            if ((which == 0 && isEditableLca) ) {

                                Intent intent = new Intent(FichaOrdenTrabajoActivity.this, FichaObservacionesActivity.class);

                                intent.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
                                intent.putExtra("PARAM_ID", foto.getId());
                                intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                                startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
                            } else if ((which == 1 && isEditableLca) || (which == 0 )) {
                                ViewUtils.openImageWithDefaultViewer(FichaOrdenTrabajoActivity.this, foto.getNombre());
                            } else if (which == 2 && isEditableLca) {
                                linea.getFotos2().remove(foto);
                                if (foto.getId() > 0) {
                                    DataContext.getFotos().delete(foto);
                                }
                                loadFotosCampana();
                            }else if (which == 1 ) {
                                DataContext.getFotos().markAsNotSended("id", foto.getId());
                            } else if ( which == 2 ) {
                                Intent intent = new Intent(FichaOrdenTrabajoActivity.this, FichaObservacionesActivity.class);

                                intent.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
                                intent.putExtra("PARAM_ID", foto.getId());
                                intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                                startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
                            }

                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            builder.create().show();
            return true;
        }
    };

    private View.OnClickListener callClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnCallOT) {
                verifyCallContact(R.id.telefono_ot);
            } else if (v.getId() == R.id.btn2CallOT) {
                verifyCallContact(R.id.telefono2_ot);
            } else if (v.getId() == R.id.btnCallCabina) {
                // The cabin phone is dialed directly, while the other numbers go through
                // verifyCallContact first.
                ViewUtils.callContact(FichaOrdenTrabajoActivity.this, R.id.telefono_cabina);

            } else if (v.getId() == R.id.btnCall_tel_apa1) {
                verifyCallContact(R.id.telefono_apa1);
            }
        }
    };
    
    // Shows the notice about replaced parts remaining the maintenance company's property
    private final  View.OnClickListener cesionClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
            builder.setMessage (
                    "En el día de hoy se ha producido una avería en el ascensor que impide su normal funcionamiento. " +
                            "Con el fin de que se pueda dar servicio de manera inmediata nuestro técnico ha procedido a la sustitución de las piezas " +
                            "necesarias para ello , si bien , se hace constar , que hasta que la Comunidad no suscriba el correspondiente presupuesto de " +
                            "reparación y se haya producido el efectivo pago de la factura que se emita con cargo a dicho presupuesto, dichas piezas " +
                            "serán propiedad ,única y exclusivamente, de la empresa mantenedora. \n"+
                            "Y en prueba de conformidad firma la presente:\n\n")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }


                    });

            builder.create().show();
        }
    };

    private final View.OnClickListener FotosAparatosClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing when no equipment is loaded, because the photo screen needs its code.
            if ( aparato != null){
                String calParam = aparato.getCodigoAparato();
                Intent intent = new Intent(FichaOrdenTrabajoActivity.this, FichaFotoActivity.class );
                intent.putExtra("CODIGO_APARATO", calParam);
                startActivity(intent);
            }
        }
    };






    private final TimePickerDialog.OnTimeSetListener timePickerListener4 = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
            Date hoy = new Date();
            // Only the time of day matters; today's date is filled in so the picked hour and
            // minute can be formatted as "HH:mm" with leading zeros, e.g. 9:05 gives "09:05" and
            // then 9.05.
            Date currentTime = new Date(hoy.getYear(), hoy.getMonth(), hoy.getDate(), hourOfDay, minutes);
            SimpleDateFormat d = new SimpleDateFormat("HH:mm");
            String time = d.format(currentTime);

            //Casting de un String a un double.
            double value_ = Double.parseDouble(time.replace(":", "."));
            linea.setHorasFuncionamiento(value_);
            loadModel();
        }
    };

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.simple_tabs);

			// Vertitec and Bidea share the same flag.
			isVertitec = Company.isVertitec() || Company.isBidea();
			isMecano = Company.isMecano();
			isInapelsa = Company.isInapelsa();
			isRamaseGava = Company.isRamaseGa();
			isElaluza = Company.isElevan();
			isBeltran = Company.isBeltran();
			final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
			actionBar.setTitle(R.string.orden_trabajo);

			if (Company.isIsArquitecturaysentido()) {
				actionBar.setTitle("Obra");
			}

			if(Company.isYelamos()){
				DorderelApplication.isInFicha = true;
			}

			isCodigoBarrasActivo = DorderelApplication.isCodigoBarrasActivo();

			// On recreation, the saved state is read first. The Intent extras below then fill only
			// the fields that are still null, so saved values take priority over the original
			// extras.
			if (savedInstanceState != null && savedInstanceState.containsKey ("ID_OT")) {
				orden = DataContext.getOrdenesTrabajo().getById(savedInstanceState.getInt ("ID_OT"));

				if (orden != null)
					linea = orden.getLinea(savedInstanceState.getInt ("ID_LINEA", 0));

				// The returned value is discarded. isEditable is recomputed from the line's end
				// date further down.
				savedInstanceState.getBoolean("EDITABLE", false);
				// ISNEWLINE defaults to the current field value, so that value stays when the key
				// is missing.
				isNewLine = savedInstanceState.getBoolean ("ISNEWLINE", isNewLine);
				isMontaje = savedInstanceState.getBoolean ("ISMONTAJE", false);
				photoFileUri = savedInstanceState.getParcelable ("photoFileUri");
				if (savedInstanceState.containsKey("PARAM_ID_CARD")) {
					card = DataContext.getCards().getById(savedInstanceState.getInt ("PARAM_ID_CARD"));
				}
			}
			String barcode = null;
			Bundle extras;
			if (getIntent() != null && (extras = getIntent().getExtras()) != null) {
				// Intent extras load the order only when the saved state did not already supply
				// one.
				if (this.orden == null && extras.containsKey ("ID_OT"))
					this.orden = DataContext.getOrdenesTrabajo().getById(extras.getInt("ID_OT"));

				if(extras.containsKey ("ID_GRUPO")) {
					// Only reached when ID_GRUPO exists in the extras. Without it idGrup keeps its
					// default of 0.
					idGrup = extras.getInt ("ID_GRUPO", -1);
				}

				// ID_LINEA defaults to 0. What getLinea returns for 0 decides whether a new line
				// gets created later.
				if (this.orden != null && this.linea == null)
					this.linea = orden.getLinea(extras.getInt ("ID_LINEA", 0));

				// For these companies, a line that was paused earlier is resumed when no explicit
				// line was given.
				if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
					if (this.orden != null && this.linea == null)
						this.linea = orden.getLineaPausada();
				}

				// Reincar clears the pause flag on whichever line was chosen, including one given
				// explicitly.
				if (Company.isReincar() && this.linea != null) {// resume
					this.linea.setPausado(false);
				}

				if (extras.containsKey ("ISMONTAJE")) 
					isMontaje = extras.getBoolean ("ISMONTAJE");

				barcode = extras.getString("BARCODE");

				if (extras.containsKey("PARAM_ID_CARD")) {
					card = DataContext.getCards().getById(extras.getInt ("PARAM_ID_CARD"));
				}

			}
			// aparato stays null when there is no order. Many later checks guard against that
			// null.
			if (orden != null)
				aparato = DataContext.getAparatos().getByCodigoAparato(orden.getCodigoAparato());

			// Heras refreshes the device from the server in the background and redraws its fields
			// once the refresh ends. The background step dereferences aparato, so it needs an
			// order whose device code resolves.
			if (Company.isHeras()) {
				AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

					/* (non-Javadoc)
					 * @see android.os.AsyncTask#doInBackground(Params[])
					 */
					@Override
					protected String doInBackground(Void... params) {
						SyncData syncData = new SyncData(FichaOrdenTrabajoActivity.this);
						syncData.syncAparato(aparato.getCodigoAparato());
						
						return "";
					}
					
					/* (non-Javadoc)
					 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
					 */
					@Override
					protected void onPostExecute(String result) {
						if (Company.isHeras()) {
							loadModelHeras(true);
							ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.observaciones_pda1, aparato.getObservacionesPDA());
						}
						Toast.makeText(FichaOrdenTrabajoActivity.this, "Datos aparato actualizado", Toast.LENGTH_LONG).show();
					}
				};
				asyncTask.execute();
			}
			
			// The base tab set depends on the first company that matches. Every addPage,
			// removePage and changeLayout after this works on the result, so the order of these
			// blocks decides the final tabs.
			if (Company.isRamaseGa())
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_RAMASE_GAVA, CONTENT_TITLES_RAMASE_GAVA);

			else if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos())
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_PORTES, CONTENT_TITLES_PORTES);

			else if (Company.isPhilbert())
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_PHILBERT, CONTENT_TITLES_PHILBERT);

			else if (isElaluza)
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ELALUZA, CONTENT_TITLES_ELALUZA);
			else if (isBeltran && isMontaje)
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_BELTRAN_MONTAJE, CONTENT_TITLES_BELTRAN_MONTAJE);
			else if (Company.isAPM())
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_APM, CONTENT_TITLES_APM);
			else if (Company.isAlapont())
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ALAPONT, CONTENT_TITLES_ALAPONT);
			else if (Company.isOmegaCanarias())
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_OMEGACANARIAS, CONTENT_TITLES_OMEGACANARIAS);
			else if (Company.isJaDelCampo())
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_JADELCAMPO, CONTENT_TITLES_JADELCAMPO);
			else
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
			// addPage with no index appends the page at the end.
			if (DorderelApplication.isOperarioMultiple() || Company.isAndes() || Company.isPlenoVivir())
				viewsAdapter.addPage(this, R.layout.operarios_multiple, R.string.operarios);

			if (Company.isSarek()) {
				viewsAdapter.addPage(R.layout.online_fotosllaves, "Foto Puerta", 1);
			}
			if (Company.isRekalde())
				viewsAdapter.addPageAfterId(R.layout.observaciones_libre, "Observaciones", R.layout.ot_edit_page3);

			// From here, each else-if applies to one company group only. A company that matches an
			// earlier branch skips all the later ones in this chain.
			if (Company.isIsArquitecturaysentido()) {
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.materiales);
				viewsAdapter.removePage(R.layout.ot_edit_page3);
			}
			else if (Company.isRycam() || Company.isBeltran() || Company.isSiyr()
					|| (Company.isElcanLasso() && orden.getNegocio().equals("MAN")))
				viewsAdapter.addPage(this, R.layout.checklist, R.string.checklist);
			else if (Company.isVertitec() && isMontaje) {
				// Index 2 inserts the page as the third tab. Pages from 2 onward shift right by
				// one.
				viewsAdapter.addPage(this, R.layout.checklist, R.string.checklist, 2);
			}
			else if (Company.isBidea() || Company.isElevaris()) {
				// Both pages go to index 2. Contactos is added second, so it ends up before
				// checklist.
				viewsAdapter.addPage(this, R.layout.checklist, R.string.checklist, 2);
				viewsAdapter.addPage(R.layout.contactos, "Contactos", 2);
			} else if (Company.isMitopu()) {
				viewsAdapter.addPage(this, R.layout.checklist, R.string.checklist, 2);
				viewsAdapter.removePage(R.layout.contactos);
			}
			else if (isMecano) {
				viewsAdapter.addPage(this, R.layout.materiales_traspasados, R.string.materiales_traspasados);
				viewsAdapter.removePage(R.layout.cronologia_ot);
			}else if (Company.isBaseRetec() || Company.isAlapontSL() || Company.isAscensoresMarin()) {
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.ot_edit_page3);
				viewsAdapter.removePage(R.layout.contactos_edit_full);
			} else if (Company.isEbyp()) {
				viewsAdapter.removePage(R.layout.materiales);
			} else if (isInapelsa) {
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.ot_edit_page3);
				viewsAdapter.removePage(R.layout.materiales);

				// The title index refers to positions after the three removals above have been
				// applied.
				viewsAdapter.setPageTitle(2, "Observaciones");
			} else if (Company.isAsmon()) {
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.ot_edit_page3);
			} else if (Company.isSorenEnergia() || Company.isGta() || Company.isHeras()) {
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.ot_edit_page3);
			} else if(Company.isISL()) {
				viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 3);
				viewsAdapter.removePage(R.layout.fotos_list);
			} else if(Company.isEpsilon() || Company.isRekalde()) {
				viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 1);
			} else if(Company.isBosa() || Company.isBosaWB()) {
				// Bosa replaces the whole adapter. Any pages added or removed before this point
				// are discarded, including the operarios_multiple tab.
				viewsAdapter = new ViewsAdapter(this, 
						new int[] {R.layout.ot_edit_page1, R.layout.ot_edit_page2, R.layout.ot_edit_page3_bosa, R.layout.ot_edit_firmas, R.layout.fotos_list},
						new int[] {R.string.ot, R.string.trabajos, R.string.resolucion, R.string.firmas, R.string.fotos});
			} else if(Company.isSoren()) {
				viewsAdapter.removePage(R.layout.materiales);
				viewsAdapter.removePage(R.layout.avisos_edit_page4);
			} else if(Company.isCatalanaGrup()) {
				viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 1);
			} else if(Company.isPaneBianco()) {
				viewsAdapter.removePage(R.layout.contactos_edit_full);
			}

			if (Company.isIMCA()) {
				viewsAdapter.removePage(R.layout.cronologia_ot);
			}
			// Philbert removes contactos_edit_full and inserts it again right after materiales,
			// which moves the tab.
			if (Company.isPhilbert()) {
				viewsAdapter.removePage(R.layout.contactos_edit_full);
				viewsAdapter.addPageAfterId(this, R.layout.contactos_edit_full, R.string.contactos, R.layout.materiales);
			} else if (Company.isOmicron())
				viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 6);
			else if (Company.isCume24() || Company.isMarenostrum()) {
				int position = 2;
				// Both variants are inserted at index 2. The setting only decides which contacts
				// layout is used.
				if (DorderelApplication.isVerTodosContactos() )
					viewsAdapter.addPage(R.layout.contactos, "Contactos", position);
				else
					viewsAdapter.addPage(R.layout.contactos_edit_full, "Contactos", position);
			}

			if (Company.isCCMedico()) {
				viewsAdapter.addPageAfterId(R.layout.observaciones_internas_ot, "Obs. Internas", R.layout.ot_edit_page1);
			}


			// The Observaciones page is added after ot_edit_page2 before that page is removed, so
			// the anchor still exists at the moment of insertion.
			if (Company.isPadilla() || Company.isManinter() || Company.isKarbar() || Company.isReincar()){
				if(!Company.isManinter()) {
					viewsAdapter.addPageAfterId(R.layout.observaciones_ot, "Observaciones", R.layout.ot_edit_page2);
				}
				if(Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
					viewsAdapter.removePage(R.layout.contactos_edit_full);
				}
				viewsAdapter.removePage(R.layout.ot_edit_page2);
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.ot_edit_page3);

			}

			if (Company.isElevaris()) {
				viewsAdapter.removePage(R.layout.ot_edit_page3);

			} else if (Company.isOctavio()){
				viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 3);
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.avisos_edit_page4);
				viewsAdapter.addPageAfterId(R.layout.online_fases, "Artículos OT", R.layout.materiales);
			}

			if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico() 
					|| Company.isABA() || Company.isMeleva()|| Company.isReco() || 
					Company.isSerkiERP() || Company.isNeuliftInmape()) {
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.ot_edit_page3);

			}

			if (Company.isElevamon() || Company.isAlcala()) {
				viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 3);
				// The recordatorios page added just above is swapped to the Elevamon layout,
				// keeping its position.
				viewsAdapter.changeLayout(R.layout.recordatorios, R.layout.recordatorios_elevamon);

			}
			if (Company.isCCMedico())
				viewsAdapter.removePage(R.layout.ot_edit_page2);

			if(Company.isNoMostrarOrdenTrabajoContactosView()){
				viewsAdapter.removePage(R.layout.contactos_edit_full);
			}

			// GesDoc placement. Malift matches the first branch, so its entry in the second list
			// is never reached. The final fallback anchors on recordatorios, a page that only some
			// tab sets contain.
			if (Company.verGesDoc()){
				if (Company.isPadilla() || Company.isMalift() || Company.isKarbar() || Company.isReincar()
						|| Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()
						|| Company.isSarek() || Company.isIbasa()){
					viewsAdapter.addPage(R.layout.online_gesdoc_ot, "Ges.Doc.");
				}
				else if(Company.isBaseRetec()|| Company.isManinter() || Company.isMalift() ) {
					viewsAdapter.addPage(R.layout.online_gesdoc, "Ges.Doc.");
				}else if(Company.isPlenoVivir()) {
					viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Ges.Doc.", R.layout.fotos_list);
				}else {
					viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Ges.Doc.", R.layout.recordatorios);
				}
			}
			if (Company.isAsvall()) {
				viewsAdapter.addPage(R.layout.contactos, "Contactos", 3);
			}
			if (Company.isIbasa()) {
				viewsAdapter.addPage(R.layout.online_gesdoc, "Ges.Doc.Aparato");
			}
			if (Company.isRuiz()){
				if(isMontaje) {
					viewsAdapter.removePage(R.layout.recordatorios);
					viewsAdapter.removePage(R.layout.ot_edit_page3);

				}
			}

			if (Company.isAsvall()) {
				viewsAdapter.addPage(R.layout.online_materiales, "Escandallo OT");
				viewsAdapter.addPage(R.layout.online_gesdoc_ot, "Documentos OT");
			} else {
                if(Company.isAlapont() || Company.isLevelMurcia() || Company.isLinde()) {
                    viewsAdapter.addPageAfterId(R.layout.contactos, "Contactos", R.layout.ot_edit_page1);
                } else if (Company.isExcelsior()) {
					viewsAdapter.changeLayout(R.layout.avisos_edit_page4, R.layout.ot_edit_page3_bosa);
				}

			}

			if(Company.hasGastos()){
				viewsAdapter.addPage(R.layout.gastos_list, "Gastos", 5);
			}

			if(Company.hasFasesOT()){
				viewsAdapter.addPage(R.layout.ot_edit_fases, Company.isDuplex()? "Tareas": "Fases", 2);
			}

			if (Company.isMaquinas()){
				// Maquinas keeps the slot at index 1 but shows the avisos motive layout there and
				// retitles it "Motivo".
				viewsAdapter.changeLayout(R.layout.ot_edit_page2, R.layout.avisos_edit_page2);
				viewsAdapter.setPageTitle(1, "Motivo");
				viewsAdapter.changeLayout(R.layout.avisos_edit_page4, R.layout.ot_edit_page4_maquinas);

				if (isMontaje) {
					viewsAdapter.addPage(this, R.layout.checklist, R.string.checklist, 4);
				}
			}

			if(Company.isCentral()) {
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.avisos_edit_page4);
			} else if (Company.isDuplex()) {
				viewsAdapter.removePage(R.layout.ot_edit_page2);
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.ot_edit_page3);
				viewsAdapter.removePage(R.layout.avisos_edit_page4);
				viewsAdapter.removePage(R.layout.materiales);

			} else if (Company.isSigma()) {
				viewsAdapter.addPageAfterId(R.layout.observaciones_libre, "Observaciones PDA", R.layout.cronologia_ot);
			} else if (Company.isBataller()) {
				viewsAdapter.removePage(R.layout.avisos_edit_page4);
			}

			// The && binds tighter than ||: the condition reads (Ruiz and not montaje) or ABA.
			if (Company.isRuiz() && !isMontaje || Company.isABA())
			viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 3);

			if (Company.isBaseQualityDoors()) {
				if (!Company.isManinter())
					viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 2);

				if (!Company.isPadilla() && !Company.isKarbar() && !Company.isReincar()
						&& !Company.isManinter() )
					viewsAdapter.addPage(R.layout.online_materiales_preparados, "Mat. Preparados", 3);
			}

			if (Company.isSarek()) {
				viewsAdapter.addPageAfterId(R.layout.online_historial_partes, "Histórico Partes", R.layout.ot_edit_page1);
			}

			if (Company.isDaber()) {
				viewsAdapter.addPage(R.layout.contactos, "Contactos", 2);
			}

			if (Company.isBaseRetec()) {
				viewsAdapter.addPageAfterId(R.layout.online_artpre, "Art. Predet.", R.layout.avisos_edit_page4);
			}
			if(Company.isRpaAutmatismos()) {
				viewsAdapter.addPageAfterId(R.layout.presupuesto, "Presupuesto", R.layout.checklist);
			}

			if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
				viewsAdapter.addPageAfterId(R.layout.online_materiales_preparados, "Art. Predet.", R.layout.avisos_edit_page4);
				viewsAdapter.addPageAfterId(R.layout.fotos_instalacion, "Fotos Obligatorias", R.layout.ot_edit_firmas);
			}

			if(Company.isScoteclift()||Company.isHoistEngineering())
				viewsAdapter.removePage(R.layout.contactos_edit_full);

			else if(Company.isGyH()) {

				viewsAdapter.addPage(R.layout.contactos, "Contactos",1);
				viewsAdapter.addPageAfterId(R.layout.contactos_ot, "Contacto OT", R.layout.contactos);

			} else if (Company.isGta()) {
				viewsAdapter.addPageAfterId(R.layout.contactos_ot, "Contacto OT", R.layout.ot_edit_page1);
			} else if(Company.isOBL() || Company.isMecano()) {
				viewsAdapter.removePage(R.layout.contactos);
			}else if(Company.isAutomatismosHuelva()) {
				viewsAdapter.removePage(R.layout.contactos);
			}else if(Company.isNexoted()) {
				viewsAdapter.removePage(R.layout.materiales);
				viewsAdapter.removePage(R.layout.fotos_list);
				viewsAdapter.setPageTitle(3, "Observaciones");
			}

			boolean finIncidencia = Company.isCiasur() || Company.isMalift() || Company.isCisan() || Company.isNexoted() || Company.isOBL()
					|| Company.isPlenoVivir();
			if (finIncidencia)
				viewsAdapter.removePage(R.layout.ot_edit_page3);

			boolean isTecnicoControlado = Company.isCiasur() || Company.isMalift() || Company.isAndes() || Company.isPlenoVivir()
					|| Company.isCisan() || Company.isOBL();
			if (isTecnicoControlado)
				viewsAdapter.removePage(R.layout.cronologia_ot);

			if(Company.isCatalanaGrup()) {
				viewsAdapter.removePage(R.layout.online_gesdoc);
				viewsAdapter.removePage(R.layout.online_artpre);
			} else if(Company.isCCMedico()) {
				viewsAdapter.addPage(R.layout.checklist, "Checklist", 3);
				viewsAdapter.addPage(R.layout.tipo_equipo, "Equipo Medición", 4);
			} else if(Company.isLaplana()) {
				viewsAdapter.addPage(R.layout.fotos_list2, "Fotos llaves");
			}


			// The Modificación tab is only shown when a device was found for the order.
			if(DorderelConfig.dorderelConfig().showTabModificacion() && aparato != null)
				viewsAdapter.addPage(R.layout.modificacion, "Modificación", 1);

			if(DorderelConfig.dorderelConfig().showTabObservacionesInternas())
				viewsAdapter.addPageAfterId(R.layout.observaciones_libre, "Obs. Internas", R.layout.avisos_edit_page4);

			// Any recordatorios tab added above is switched to its online layout. The switch
			// happens last so that it covers every branch that added one.
			if(DorderelConfig.dorderelConfig().hasRecordatoriosOnline())
				viewsAdapter.changeLayout(R.layout.recordatorios, R.layout.online_recordatorios);

			// Read-only rules applied to each page as it is instantiated. JaDelCampo locks a page
			// only when the line is finished and has an end date. Other companies lock it whenever
			// the line is not editable.
			viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {

				public void onViewsLoaded() {
					loadModel();
				}
				
				@Override
				public void onInstatiateItem(View convertView, int position) {
					if(Company.isJaDelCampo()){
						if (linea != null && linea.getFechaFin() != null && linea.isFinalizado())
							ViewUtils.enableControls(convertView, false);
					} else {
						if (linea != null && !isEditable)
							ViewUtils.enableControls(convertView, false);
					}
					// Extinsa saves the editable line every time a page past index 1 is
					// instantiated.
					if(Company.isExtinsa() && position > 1) {
						if (linea != null && isEditable)
							DataContext.getOrdenesTrabajo().update(linea);
					}
					if(Company.isInyman() || Company.isAutesa()) {
						if (viewsAdapter.getPageLayoutId(position) == R.layout.contactos_edit_full)
							ViewUtils.enableControls(convertView, false);

					}
				}

			});
			pager = (ViewPager) findViewById(R.id.pager);
			// Every page is kept alive off screen. Switching tabs then never destroys views whose
			// values updateModel has not yet read.
			pager.setOffscreenPageLimit (viewsAdapter.getCount());

			pager.setAdapter(viewsAdapter);

			TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
			indicator.setViewPager(pager);
			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				// Switching tabs first saves the current form into the model, then reloads the
				// model and the newly selected page.
				public void onPageSelected(int position) {
					updateModel();

					loadPage(position);
					loadModel();
					loadPageLayout(position);
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) { }

				public void onPageScrollStateChanged(int arg0) {  }

			});

			// Once set, the new-line flag stays true. It also becomes true when no line was found
			// yet.
			isNewLine = isNewLine || linea == null;
			// ISL and Plamber stamp the first-read date once. This reads orden without a null
			// check.
			if ((Company.isISL() || Company.isPlamber()) && orden.getFechaLectura() == null) {
				orden.setFechaLectura(new Date());
				DataContext.getOrdenesTrabajo().update(orden);
			}
			// The device is looked up a second time so it reflects any state held at this point.
			if (this.orden != null)
				aparato = DataContext.getAparatos().getByCodigoAparato(orden.getCodigoAparato());
			if (Company.isExcel() && aparato != null) {
				if (aparato.getAsistencia22())
					ViewUtils.alert(this, getString(R.string.atencion), "Este aparato tiene Asistencia Ampliada hasta 22:00h.");

				if (aparato.isTratoEspecial())
					ViewUtils.alert(this, getString(R.string.atencion), "Este aparato tiene Trato Especial.");

			}
			
			// SerkiERP refreshes the device and copies its state onto the line. onPostExecute
			// reads linea, which has been created by the time the task completes on the UI thread.
			if (Company.isSerkiERP()) {
				AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

					/* (non-Javadoc)
					 * @see android.os.AsyncTask#doInBackground(Params[])
					 */
					@Override
					protected String doInBackground(Void... params) {
						SyncData syncData = new SyncData(FichaOrdenTrabajoActivity.this);
						syncData.syncAparato(orden.getCodigoAparato());
						
						return "";
					}
					
					/* (non-Javadoc)
					 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
					 */
					@Override
					protected void onPostExecute(String result) {
						aparato = DataContext.getAparatos().getByCodigoAparato(orden.getCodigoAparato());
						linea.setEstadoAparato(aparato.getEstado()); 
						loadModel();
						Toast.makeText(FichaOrdenTrabajoActivity.this, "Datos aparato actualizado", Toast.LENGTH_LONG).show();
					}
				};
				asyncTask.execute();
				
			}
			
			if (Company.isEbyp()) {
				ViewUtils.alert(this, getString(R.string.atencion), "Se ha comenzado el recuento de horas de montaje.");
				
			}
			
			if(Company.isDepablos() && aparato != null && aparato.isAtencionPreferente())
				ViewUtils.alert(this, getString(R.string.atencion), "Presupuesto pendiente");
			
			if (Company.isMarenostrum()) {
				ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
				ViewUtils.setText(this, R.id.finalizado, "Finalizado");
			}

			if (aparato != null && 
					(Company.isIntegral() || Company.isCentral() || Company.isLazaro() || Company.isSetel())
				&& !StringUtils.isEmpty(aparato.getObservaciones()))
				if (Company.isIntegral())
					ViewUtils.alert(this, getString(R.string.atencion), "El aparato tiene observaciones.");
				else
					ViewUtils.alert(this, getString(R.string.obs_aparato), aparato.getObservaciones());
			
			if (aparato != null && Company.isTeide() && !StringUtils.isEmpty(aparato.getObservacionesPDA())) {
				ViewUtils.alert(this, getString(R.string.observaciones_pda), aparato.getObservacionesPDA());
			}
			
			if(aparato != null && (Company.isGaru() ||  Company.isAcsa()) && !StringUtils.isEmpty(aparato.getCodigoAparato()))
				checkRealizarEngrase(aparato.getCodigoAparato());

			// JaDelCampo replaces the chosen line with the one linked to the group. If none is
			// linked, a new line is created below.
			if (orden != null && Company.isJaDelCampo()) {
				linea = orden.getLineaByIdGrupo(idGrup);
			}

			// true when the line is created in this call
			boolean isLineaCreada = false;
			// Creating a line requires an order. linea is dereferenced later in this block, so a
			// null order fails here.
			if (linea == null) {
				if(Company.isAsmon())
					DataContext.getFichajes().finalizaAbiertosTipo("C");

				if (orden != null)
					linea = orden.createLinea();

				// The Durango generic operator is applied only for operator code "0003".
				if (Company.isDurango() && DorderelApplication.getCodigoOperario().equals("0003")){
					if(DorderelApplication.getCodigoOperarioGenerico() != null){
						linea.setCodigoOperario2(DorderelApplication.getCodigoOperarioGenerico());
					}
				}
				if (Company.isJaDelCampo()) {
					if(idGrup > 0){
						GrupoOT grupoOts = DataContext.getGrupoOTs().getById(idGrup);
						if (grupoOts != null) {
							if(linea != null){
								linea.setGrupoOT(grupoOts);
								grupoOts.getLineas().add(linea);
								DataContext.getGrupoOTs().update(grupoOts);
							}
						}
					}
				}
				linea.setCodigoOperario(DorderelApplication.getCodigoOperario());

				linea.setImprimirFotos(DorderelApplication.isImprimirFotosParte());
				linea.setFechaDesplazamiento(DataContext.getUsers().getFechaUltimaAccion(linea.getCodigoOperario(), Company.isYelamos()));

				// Travel start is set 30 minutes before the line start. For example, a start of
				// 10:00 gives 09:30.
				if(Company.isElite() || Company.isAstura()) {
					Calendar instance = Calendar.getInstance();
					instance.setTime(linea.getFechaInicio());
					instance.add(Calendar.MINUTE, -30);
					linea.setFechaDesplazamiento(instance.getTime());
				}

				if (Company.isNexoted())
					linea.setFechaDesplazamiento(linea.getFechaInicio());

				TrackerService.Track(this, "O1", linea.getId());
				// Teide and Tsi replace the start time with network time when it is available. If
				// no network time comes back, the device clock value is kept.
				if (Company.isTeide() || Company.isTsi()) {
					AsyncTask<Void, Void, Date> task = new AsyncTask<Void, Void, Date>() {

						@Override
						protected Date doInBackground(Void... params) {
							return NetworkTime.getInternetTimeSync();
						}
	
						@Override
						protected void onPostExecute(Date result) {
									
							if (result != null) {
								linea.setFechaInicio(result);
								DataContext.getOrdenesTrabajo().update(linea);
							}
						}
					};
					task.execute();
				}

				if (Company.isTecvalift() || Company.isInyman() || Company.isCoinsa() || Company.isNorthrop() 
						|| Company.isAsgonza() || Company.isJarama()|| (Company.isMaquinas() && isMontaje))
					linea.setFinalizado(true);
				
				if(Company.isIsArquitecturaysentido()) {
					linea.setIncidenciaFirma(1);
				}
				if(Company.isAlapont()) {
					String obs = "";
					if (!StringUtils.isEmpty(orden.getNumeroPresupuesto()))
						obs = "Trabajo realizado según presupuesto nº " + orden.getNumeroPresupuesto();
					if (!StringUtils.isEmpty(orden.getNombreOT()))
						obs += "\n Nº de ref. pedido cliente nº:  " + orden.getNombreOT();
					
					linea.setObservaciones(obs);
				}
				if(Company.isMoncayo()) {
					linea.setObservaciones(orden.getObservaciones());
				}
				if(aparato!=null) {
					linea.setEstadoAparato(aparato.getEstado());
				}
				
				// Records that the operator opened this order for this device. Asmon then pushes
				// that record to the server in the background.
				DataContext.getRegistroOperarios().create(orden.getCodigoAparato(), linea.getCodigoOperario(), "O", String.valueOf(orden.getIdOT()),linea.getId());
				if(Company.isAsmon()) {
					
					AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... params) {
							SyncData sync = new SyncData(FichaOrdenTrabajoActivity.this);
							sync.sendRegistroOperarios();
							
							return true;
						}

						protected void onPostExecute(Boolean result) {
						}
					};
					task.execute();
					
				}
				isLineaCreada = true;
			}

			// This runs for existing lines too. A line already in the group is added to
			// grupo.getLineas() again.
			if (Company.isJaDelCampo()) {
				if(idGrup > 0){
					GrupoOT grupo = DataContext.getGrupoOTs().getById(idGrup);
					if (grupo != null) {
						if(linea != null){
							linea.setGrupoOT(grupo);
							grupo.getLineas().add(linea);
							DataContext.getGrupoOTs().update(grupo);
						}
					}
				}
			}

			// A scanned barcode stamps the marking time and sets its type from the barcode suffix.
			if (barcode != null) {
				BarcodeInfo barcodeInfo = new BarcodeInfo(barcode);

				linea.setMarcaje (new Date());
				linea.setTipoMarcaje(barcodeInfo.getSufix());
			}

			isEditable = linea.getFechaFin() == null;
			// Alapont gets no save action. Sarek and JaDelCampo get one even after the line has
			// ended.
			if (isEditable && !Company.isAlapont())
				actionBar.setHomeAction(new SaveOrdenTrabajoAction());
			
			if (Company.isSarek() || Company.isJaDelCampo()) {
				if (linea.getFechaFin() != null)
					actionBar.setHomeAction(new SaveOrdenTrabajoAction());
			}

			// Restores the selected tab. Indexes refer to the final tab set, which must be rebuilt
			// the same way for the restore to land on the same tab.
			if (savedInstanceState != null)
				indicator.setCurrentItem(savedInstanceState.getInt ("tab", 0));

			if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor()
					|| Company.isSolutionLift() || Company.isLaHulla()) {
				this.usuario = DataContext.getUsers().getByUsername (DorderelApplication.getCodigoOperario());
			}

			// The && binds before ||: forceCheckRecordatorios triggers the check even for lines
			// that already existed.
			if ((Company.isRamaseGa() || Company.isRekalde() || Company.isOctavio() || Company.isPhilbert() || Company.isUp() || Company.isDurango() 
					) && isLineaCreada
					|| Company.forceCheckRecordatorios()
					) {
				if (!StringUtils.isEmpty(orden.getCodigoAparato())) {
					this.usuario = DataContext.getUsers().getByUsername (DorderelApplication.getCodigoOperario());
					if (!DataContext.getRecordatorios().
							getByCodigoAparato(orden.getCodigoAparato(), DorderelApplication.getCodigoOperario(),
									DorderelApplication.getConfig().isVerTodosRecordatorios(), Company.isDomingo(), "T",Company.isGeXXI()).isEmpty()) {
						
						if (Company.isBataller() || Company.isRekalde() || Company.isOctavio() || Company.isDurango() || Company.isPhilbert() || Company.isPascual())
							ViewUtils.alert(this, getString(R.string.atencion), 
									Company.isRekalde() ? "El aparato tiene recordatorios pendientes" 
											: getString(R.string.msg_recordatorios_pendientes) );
						else
							Toast.makeText(this, R.string.msg_recordatorios_pendientes, Toast.LENGTH_LONG).show();
					}
				}
			}

			if (Company.hasHistoricoFLINPAR() && !StringUtils.isEmpty(orden.getCodigoAparato()))
				actionBar.addAction(new ShowHistoricoPartesAction(this, orden.getCodigoAparato()));
			if(Company.isBosa() || Company.isBosaWB() || Company.isPolo()){
				actionBar.addAction(new OTInfoAction(), 0);

			} else if(Company.isOctavio()){
				actionBar.addAction(new OTVerGesdoc(), 0);

			}else if(Company.isRpaAutmatismos() || Company.isReco() || Company.isReincar()) {
				actionBar.addAction(new ShowMapAction());
			}
			
			if (!Company.isBaseRetec() && !Company.isAlapontSL() && !Company.isGyH() && !Company.isMaquinas() && !Company.isOctavio()
					&& !Company.isCentral() && !Company.isEnier() && !Company.isExtinsa() && !Company.isSorenEnergia()
					&& !Company.isEbyp() && !Company.isGta())
				actionBar.addAction(new ShowAvisosPendientesAction(this));
			
				// The cancel action is always added. The indentation does not make it depend on
				// the condition above.
				actionBar.addAction(new CancelOrdenTrabajoAction());

			if (Company.isAPM() && aparato != null && StringUtils.isEquals(aparato.getTipoContrato(), "TODO RIESGO")) 
				ViewUtils.alert(this, "ATENCIÓN", "CONTRATO A TODO RIESGO");

			if (Company.isCoinsa() && !StringUtils.isEmpty(orden.getNumeroPresupuesto()))
				linea.setResolucion("Trabajos según presupuesto " + orden.getNumeroPresupuesto() + ".\n");

			if (Company.isCamprubi() || Company.isMelco() || Company.isSerki() || Company.isRuiz() || Company.isElevan() 
					|| Company.isAsmon() || Company.isPortesFernandez() || Company.isIntegramatic() || Company.isCCMedico() || Company.isRpaAutmatismos())
				downloadChecklistTrabajos();

			if (aparato != null && Company.isAlcala() && aparato.getEstado() == 1) {
				ViewUtils.alert(this, "Atención", "El aparato esta parado");
			}
			
			if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco())
				checkHorarioLaboral();
			
			if (Company.isOnLevel())
				addArticulosBase();

			if (aparato != null && Company.isExtinsa()) {
				clientHelper = new UIClientHelper(this,  aparato.getCodigoCliente());
				adminHelper = new UIAdminHelper(this,  aparato.getCodigoAdmin());
				if (aparato.isTecalamin() || StringUtils.isEquals(aparato.getTipoEngraseCabina(), "F")) {
					// The order's id is prefixed with "OT" as the key. A closed order, one with an
					// end date, opens these helpers in closed mode.
					extintorHelper = new UIExtintorHelper(this, "OT"+orden.getIdOT(), aparato, orden.getFechaFin() != null, true);
					biesHelper = new UIBiesHelper(this, "OT"+orden.getIdOT(), aparato, orden.getFechaFin() != null, true);
				}
			}

			if (Company.isBaseRetec() && orden!=null && !Company.isCatalanaGrup()) {
				AsyncTask<Void, Void, Double> task = new AsyncTask<Void, Void, Double>() {

					@Override
					protected Double doInBackground(Void... params) {						
						SyncData sync = new SyncData(FichaOrdenTrabajoActivity.this);
						return sync.importeMaterialesOt(orden.getIdOT());
					}
					
					/* (non-Javadoc)
					 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
					 */
					@Override
					protected void onPostExecute(Double result) {
						// The material cost arrives asynchronously. It may be unset, or null,
						// until the task finishes.
						precioMateriales = result;
					}

				};
				task.execute();

			}

			if (Company.isBataller() || Company.isPlamber())
				markAsReaded();
			
			if ((Company.isElite() || Company.isAstura()) && aparato != null) {
				if (DataContext.getRecordatorios().getByCodigoAparato(aparato.getCodigoAparato(), null, true, false, null, false).size() > 0) {
					Toast.makeText(this, "El aparato tiene Recordatorios", Toast.LENGTH_LONG).show();
				}
			}
			if (Company.isAutomatismosHuelva() && aparato != null && aparato.getSituacionSalaMaquinas() != null && !aparato.getSituacionSalaMaquinas().isEmpty()) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);

						alertDialogBuilder.setTitle("NOTAS").setMessage(aparato.getSituacionSalaMaquinas())
								.setCancelable(false)
								.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.Aceptar,
										(dialog, id) -> {
											dialog.cancel();
										});
						AlertDialog alertDialogHelp = alertDialogBuilder.create();
						alertDialogHelp.show();
			}
			if (Company.isDurango()) {
				// This text is stored as the signer name for Durango.
				linea.setFirmante("Ausenete");
				linea.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, 1));
			} else if (Company.isExcelsior() || Company.isTrabajosConCheck()) {
				SyncTask task = new SyncTask(FichaOrdenTrabajoActivity.this, R.string.sync_trabajos_ot,
						new OnSyncTaskEvent() {
							@Override
							public void onFinish() {
								loadTrabajos(true);
							}
						});
				task.setTag(orden);
				task.execute(31);
			} else if (Company.isSarek() && isNewLine) {
				resetPagos();
			} else if(Company.isCatalanaGrup() && isEditable) {
				showAlertFinalizado();
			}

			if (Company.isDurango())
				fetchNumOtReserves();

			if(Company.isJaDelCampo()) {
				DataContext.getOrdenesTrabajo().update(linea);
			}
			// Marks work as started only for an existing line that is not paused.
			if (Company.isRpaAutmatismos() || Company.isSarek() || Company.isSarek()) {
				if (!isNewLine && !linea.isPausado())
					trabajoIniciado = true;
			}
	}

	private void checkRealizarEngrase (final String codigoAparato) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// Comprobar engrases fuera de los programados
				Calendar cal = Calendar.getInstance();
				// Calendar months start at 0, so 1 is added to send the month as 1 to 12.
				String mes = String.valueOf(cal.get(Calendar.MONTH)+1);
				String anio = String.valueOf(cal.get(Calendar.YEAR));
				return (new SyncData(FichaOrdenTrabajoActivity.this)).checkEngrases(false, codigoAparato, anio, mes);
			}
			@Override
			protected void onPostExecute(Integer result) {
			    // Any positive count from the server means a lubrication falls outside the
			    // scheduled preventive ones, and only then is the warning shown.
			    if (result > 0) {
			    	ViewUtils.alert(FichaOrdenTrabajoActivity.this, getResources().getString(R.string.alerta), getResources().getString(R.string.alerta_realizar_engrase_fuera_de_preventivos));
			    }
			}
		}.execute();			
	}
    	
    
    
    private void addArticulosBase() {
    	if (linea.getMateriales() == null) {
			linea.setMateriales(new ArrayList<Material>());
		}
    	// Any existing lines for the two base article codes are dropped first, so calling this
    	// again leaves exactly one line of each rather than piling up duplicates; the iterator's
    	// remove is used because removing through the list while looping would throw a
    	// ConcurrentModificationException.
    	for (Iterator<Material> it = linea.getMateriales().iterator(); it.hasNext(); ) {
    		Material material = it.next();
    		if (StringUtils.isEquals(material.getCodigoArticulo(),"01160015") || StringUtils.isEquals(material.getCodigoArticulo(),"01160016")) {
    			it.remove();
    		}
    	}
		// Both articles are looked up by code and added even if a lookup returns null; the user
		// record must exist for the current operator, or getCodigoAlmacen fails.
		Articulo articulo1 = DataContext.getArticulos().getById("01160015");
		Articulo articulo2 = DataContext.getArticulos().getById("01160016");
		// The operator's own warehouse code is stored on each base material, and the user is
		// cached in the field for later use.
		usuario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
		linea.addMaterial(articulo1, usuario.getCodigoAlmacen(), false, false, true, false, false, null, null, null);
		linea.addMaterial(articulo2, usuario.getCodigoAlmacen(), false, false, true, false, false, null, null, null);
	}

    private void loadPageLayout(int layoutId){
    	
    	// The pager position is mapped to the actual layout resource, so the chain below compares
    	// layout ids, not page indexes.
    	layoutId = viewsAdapter.getPageLayoutId(layoutId);
    	
	   	// The same flag drives the checkbox state on both work-list pages, and it is set only for
	   	// this one company.
	   	boolean checkboxSetChecked = Company.isPlenoVivir();

    	if (layoutId == R.layout.ot_edit_page2)					loadTrabajos(checkboxSetChecked);
    	else if (layoutId == R.layout.avisos_edit_page4)		loadTrabajosRealizados(checkboxSetChecked);
    	else if (layoutId == R.layout.recordatorios)			loadRecordatorios();
    	else if (layoutId == R.layout.recordatorios_elevamon)	loadRecordatoriosElevamon();
    	else if (layoutId == R.layout.online_recordatorios)		loadRecordatoriosOnline();
    	else if (layoutId == R.layout.cronologia_ot)			loadTrabajosRealizados();
    	else if (layoutId == R.layout.contactos_edit_full)		loadContactos(false, Company.isPhilbert());
    	else if (layoutId == R.layout.contactos)				loadContactos(true, Company.isPhilbert());
    	else if (layoutId == R.layout.contactos_ot && (Company.isPhilbert()|| Company.isGyH() || Company.isGta()))	{
    		loadModelContactosOT();
    	}
    	else if (layoutId == R.layout.materiales)				loadMateriales();
    	else if (layoutId == R.layout.ot_edit_firmas)			loadFirmas();
    	else if (layoutId == R.layout.fotos_list)				loadFotos();
    	else if (layoutId == R.layout.fotos_list2)				loadFotosCampana();
    	else if (layoutId == R.layout.operarios_multiple)	    loadOperarios();
    	else if (layoutId == R.layout.checklist)				loadChecklist();
		else if (layoutId == R.layout.materiales_traspasados)	loadMaterialesTraspasados();
		else if (layoutId == R.layout.online_fases)				loadHistoricoFases();
		else if (layoutId == R.layout.online_materiales)		loadMaterialesOt();
		else if (layoutId == R.layout.online_materiales_preparados)		loadMaterialesPrepOt();
		else if (layoutId == R.layout.online_lineas_ot)			loadLineasOt();
		else if (layoutId == R.layout.online_gesdoc_ot)			loadGestDocOt();
    	else if (layoutId == R.layout.gastos_list)				loadGastos(false);
    	else if (layoutId == R.layout.ot_edit_fases)			loadFases(false);
    	else if (layoutId == R.layout.tipo_equipo)				loadEquiposMedicion();
    	else if (layoutId == R.layout.online_gesdoc)			ViewUtils.loadGesDoc(this, aparato);
    	else if (layoutId == R.layout.avisos_engrase_edit_page1){
    		loadAparatosCliente();
    	}
		else if (layoutId == R.layout.online_artpre){			loadArtPredt();}
		else if (layoutId == R.layout.fotos_instalacion){			loadFotosInstalacion();}
		else if (layoutId == R.layout.fotos_instalacion_daber){			loadFotosInstalacionDaber();}
    	else if (layoutId == R.layout.modificacion)			loadModificacion();
    	else if (layoutId == R.layout.online_fotosllaves)		ViewUtils.loadShowFotos(this, orden.getCodigoAparato());
		else if (layoutId == R.layout.online_historial_partes)  loadHistoricoPartes();
    }
    
    private void loadEquiposMedicion() {

 		// The measuring equipment list is read from the database only once per line; after that
 		// the cached list on the line is reused, so changes made in memory survive page reloads.
 		List<EquipoMedicionList> equipoMedicionList = linea.getEquipoMedicionList();
 		
		if (equipoMedicionList ==null) {
 			equipoMedicionList = DataContext.getEquipoMedicionList().getByIdLineaEngrase(linea.getId());
 			linea.setEquipoMedicionList(equipoMedicionList);
 		}

    	ListView listView = (ListView) findViewById(R.id.list_equipoMedicion);
    	if (listView != null) {
    		EquipoMedicionListAdapter adapter = new EquipoMedicionListAdapter(this, R.layout.equipo_medicion_list_row, equipoMedicionList);
    		listView.setAdapter(adapter);
	    
		    // The add button is wired only while the line has no end date, so a finished line
		    // shows the list read-only.
		    if (linea.getFechaFin() == null) {
				View btnAdd = findViewById(R.id.btnAddEquipoMedicion);
				btnAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEquiposMedicion();
					}
				});
		    }
    	}
    }
    
    private void showEquiposMedicion() {
 		Intent intent = new Intent(this, EquipoMedicionActivity.class);
 		intent.putExtra("PARAM_CODIGO_APARATO", orden.getCodigoAparato());
 		// Request code 16 identifies this result in the activity-result handling.
 		startActivityForResult(intent, EQUIPO_MEDICION_ACTIVITY);    	
    }
    
    private void loadRecordatoriosOnline() {
    	tabRecordatoriosOnline = new TabRecordatoriosOnline(this, aparato);
    	tabRecordatoriosOnline.loadRecordatoriosOnline();
    }
    
    
    private void loadModificacion(){
    	// Without an installation there is nothing to show, so the page fields keep their layout
    	// defaults.
    	if (aparato ==null)
    		return ;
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
		    	// The selected type is written straight into the installation model, then the
		    	// spinner is set again from that model value so both agree.
		    	aparato.setTipoAparato2((String)ViewUtils.getSpinnerSelectionItem(FichaOrdenTrabajoActivity.this, R.id.spinner_tipo_equipo));
		    	ViewUtils.setSpinnerItem(FichaOrdenTrabajoActivity.this, R.id.spinner_tipo_equipo, aparato.getTipoAparato2());
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {

		    }
		});
    }
    
    private void checkHorarioLaboral() {
		new AsyncTask<Void, Void, String >() {
			@Override
			protected String doInBackground(Void... params) {
				SyncData syncData = new SyncData(FichaOrdenTrabajoActivity.this);
				return syncData.checkCalendarioLaboral();
			}
			
			@Override
			protected void onPostExecute(String result) {
			}
			
		}.execute();
    }
    
    private void markAsReaded() {
		new AsyncTask<Void, Void, Void >() {
			@Override
			protected Void doInBackground(Void... params) {
				// The read mark is sent only for orders that already have a server id and when an
				// operator is logged in; local-only orders are skipped.
				if (orden.getIdOT() > 0 && DorderelApplication.getCodigoOperario() != null) {
					SyncData syncData = new SyncData(FichaOrdenTrabajoActivity.this);
					syncData.markOTAsReaded(orden.getIdOT(), DorderelApplication.getCodigoOperario());
				}
				return null;
			}
			
			protected void onPostExecute(String result) {
			}
			
		}.execute();
    }
    
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The form is copied into the model and saved to the database before the ids are stored,
		// so the state restored later reads the current data back from storage rather than from
		// the bundle.
		this.updateModel();
		
		DataContext.getOrdenesTrabajo().update(linea);
		DataContext.getOrdenesTrabajo().update(orden);
		DataContext.getOrdenesTrabajo().update(trabajos);
		// Phases are kept only when the company uses OT phases; otherwise the list may be empty
		// and is not written.
		if (Company.hasFasesOT())
			DataContext.getOrdenesTrabajo().updateFases(fases);
		
		// Only ids, flags and the current tab are put in the bundle; the objects themselves are
		// reloaded by id.
		outState.putInt("tab", pager.getCurrentItem());
		outState.putInt("ID_OT", orden.getId());
		outState.putInt("ID_LINEA", linea.getId());
		outState.putBoolean("EDITABLE", isEditable);
		outState.putBoolean("ISNEWLINE", isNewLine);		
		outState.putParcelable("photoFileUri", photoFileUri);
		// The card id is stored only when a card exists, so its absence in the bundle means there
		// was no card.
		if (card!=null)
			outState.putInt("PARAM_ID_CARD", card.getId());
		
	}

	
	private void doAccept() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		int question = R.string.msg_grabar_ot;
		// For these two companies, saving with no materials shows a different confirmation text
		// warning of that.
		if (Company.isRamaseGa() || Company.isAlcala())  {
			List<Material> materiales = linea.getMateriales();
			if (materiales == null || materiales.isEmpty()) {
				question = R.string.msg_grabar_ot_sin_materiales;
			}
		}
		
		builder.setMessage(question)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// For this company, when there is an installation, the model is validated
					// first and a barcode scan is started instead of saving; the save then
					// continues from the scan result.
					if (Company.isOmegaVitoria()&& aparato != null){	//comprobar validar datos antes
						if (validateModel()){
					    	IntentIntegrator integrator = new IntentIntegrator(FichaOrdenTrabajoActivity.this);
			                // Request code 15 is used only when the line already has a marking, so
			                // the scan result can be told apart from a first marking.
			                if (linea.getMarcaje() != null) {
			                	integrator.setRequestCode(CB_END_REQUEST_CODE_FINAL);
			                }
			                integrator.initiateScan();
						}
					} else preSaveModel();
				}
			 }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();			
		
	}
	
	@Override
	public void onBackPressed() {
		doCancel();
	}
		
	private void doCancel() {
		// Read-only orders close at once; editable ones ask first and discard the unsaved changes
		// only when confirmed.
		if (this.isEditable) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.msg_cancelar_ot)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						discardModel();
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				 }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();						
					}
				});
			AlertDialog alert = builder.create();
			alert.show();			
		}
		else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	
    
// DIALOGOS -------------------------------------------------------------------------------------------------------

	@Override
	protected Dialog onCreateDialog(int id) {
	    switch(id) {
        
	        case TIME_DIALOG_INICIO_ID:
	            {
	            	// Hora de inicio de la línea
	            	int hour = linea.getFechaInicio().getHours();
	            	int minute = linea.getFechaInicio().getMinutes();
	            
					
	              // Lanzamos el selector de hora
	              return new TimePickerDialog(this, timePickerListener, hour, minute, true);
	          }
			case TIME_DIALOG_DESPLAZAMIENTO_ID_HRS:
				{
					// Fecha de desplazamiento, o la de inicio, o la actual
					Date date = linea.getFechaDesplazamiento();
					if (date == null) {
						date =  linea.getFechaInicio();
						if (date == null) {
							date = new Date();
						}
					}
					int hour = date.getHours();
					int minute = date.getMinutes();


					// Lanzamos el selector de hora
					return new TimePickerDialog(this, timePickerListeneHourDes, hour, minute, true);
				}
			case DATE_DIALOG_FECHA_DESPLAZAMIENTO:
				{
					// Fecha de desplazamiento, o la actual
					Date date = linea.getFechaDesplazamiento();
					// Without a travel date the date picker opens on today.
					if (date == null) {
						date = new Date();
					}
					

					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DATE);

					// Lanzamos el selector de fecha
					return new DatePickerDialog(this, dateDespazamientoListener, year, month, day);
				}					
			case TIME_DIALOG_DESPLAZAMIENTO_ID:
	        {
	        	// Fecha de desplazamiento, o la de inicio, o la actual
	        	Date fecha = linea.getFechaDesplazamiento();
	    		if (fecha == null) {
	    			fecha = linea.getFechaInicio();
	    			if (fecha == null) {
	    				fecha = new Date();
	    			}
	    		}
	        	int hour = fecha.getHours();
				int minute = fecha.getMinutes();
		              
	            // Lanzamos el selector de hora
				return new TimePickerDialog(this, timePickerListener3, hour, minute, true);
	        }
			case TIME_DIALOG_DURTRA:
				// This picker always starts at 00:00, whatever the line holds.
				return new TimePickerDialog(this,timePickerListener4,0,0, true);
				
			case TIME_DIALOG_FIN_ID:
	          {
		        	// The current time is the default, and the line's end time is used only when
		        	// one is set.
		        	final Date date2 = new Date();
		        	
					int hour2 = date2.getHours();
					int minute2 = date2.getMinutes();
		        		
					if (linea.getFechaFin() != null) {
			        	hour2 = linea.getFechaFin().getHours();
			        	minute2 = linea.getFechaFin().getMinutes();
			          }			
	              // Lanzamos el selector de hora
	              return new TimePickerDialog(this, timePickerListener2, hour2, minute2, true);
	          }
			case TIME_DIALOG_HORA_HR:
	          {
		        	// The current time is the default, and the line's start time is used only when
		        	// one is set.
		        	final Date date3 = new Date();
		        	
					int hour2 = date3.getHours();
					int minute2 = date3.getMinutes();
		        			
					if (linea.getFechaInicio() != null) {
						hour2 = linea.getFechaInicio().getHours();
						minute2 = linea.getFechaInicio().getMinutes();
			          }			
	              // Lanzamos el selector de hora
	              return new TimePickerDialog(this, timePickerListeneHourJob, hour2, minute2, true);
	          }
	        default:
	            return null;
	    }
	}
	
    private void showTimePickerDialogError(Context context) {
		Toast.makeText(context, "Ha ocurrido un error inesperado, no se pudo abrir la pantalla...", Toast.LENGTH_LONG).show();
    }
    
	/**
	 * Turns an hour and minute pair into decimal hours rounded to two places, e.g. 7:20 gives 7 +
	 * 20/60 = 7.333…, times 100 rounds to 733, so 7.33 is returned.
	 */
	private double convertirAHoras(int horaFin, int minutosFin) {
		double horas = (double)horaFin + (double)minutosFin / 60d;
		horas = Math.round(horas * 100); 
		return horas / 100d;
	}
	

	private void loadPage(int layoutId) {
		// On the first page this company's notice number field is limited to 8 characters.
		if (layoutId == 0 && Company.isAlapont()) {
			ViewUtils.setMaxLength(this, R.id.num_aviso, 8);
		}
		
        // For these companies every page change saves the line, so edits are stored without
        // waiting for accept.
        if (this.isEditable && (Company.isISL() || Company.isInel())) {
	    	this.updateModel();
	    	DataContext.getOrdenesTrabajo().update(linea);
		}
		// The spinner may be filled several times below; the checks that come later replace the
		// list, so a company that matches more than one check ends with the last matching array.
		if(Company.isPadilla()||Company.isManinter()||Company.isKarbar()||Company.isReincar())
		{
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_padilla);
		}
		else{
			if(Company.isAPM())
			{
				ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_apm);
			}
			else if(Company.isBaseRetec() && !Company.isIntegramatic()){
				if (Company.isPuertasSap() || Company.isAlfonsoCirera() || Company.isPortesPac() || Company.isPuertasJurado() || Company.isSarek() || Company.isMansergas() ||Company.isRpaAutmatismos()){
					ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_puertasSap);
				}else
					ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_retec);
			}
			else if(Company.isAlapontSL()){
				ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_extintores);
			}else if (Company.isAndes() || Company.isPlenoVivir()) {
				ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_andes);
			}
			else if (Company.isIntegramatic()) {
				ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Intergramatic);
			}
		}

		if(Company.isIsArquitecturaysentido()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_arquitectura);
		}

		if(Company.isCamprubiDorderelE()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
		}

   	    if(Company.isGta()){
   	    	ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_gta);
   	    }

   	    if(Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()){
    	    ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_aisdel);
        }
        
        if (Company.isImeleva())	
        	ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_imeleva);
        
        // Besides its own incidence list, this company hides the pit, car, machine room, trapping,
        // conflict, 24h service, floor, barcode and marking fields.
        if(Company.isAL2Gruas()){
        	ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Al2);
        	ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
        	ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
        	ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
    		ViewUtils.setVisibility(this, R.id.atrapamiento, View.GONE);
    		ViewUtils.setVisibility(this, R.id.conflictivo, View.GONE);
    		ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
    		ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
    		ViewUtils.setVisibility(this, R.id.piso_label, View.GONE);    		
    		ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
    		ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
        }
        
        if (Company.isFramidasa()){
        	// This company's incidence list comes from the signature configuration instead of a
        	// resource array.
        	ViewUtils.fillSpinner(this, R.id.incidencia_firma, FirmasConfig.firmasConfig().getStringsIncidenciasFirma());
        }
        // The door state spinner is filled and then set to the line's saved state, so the value
        // stays after reloads.
        if(Company.isPortesFernandez() || Company.isIntegramatic()){
        	ViewUtils.fillSpinner(this, R.id.estado_puerta_port, R.array.estado_puerta_Portes);
        	ViewUtils.setSpinnerItem(this, R.id.estado_puerta_port, linea.getEstadoPuerta());
        }
		if(Company.isRpaAutmatismos()){
			ViewUtils.fillSpinner(this, R.id.estado_puerta_port, R.array.estado_puerta_RPA);
			ViewUtils.setSpinnerItem(this, R.id.estado_puerta_port, linea.getEstadoPuerta());
		}
        if (Company.isDuplex()){
        	ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_duplex);
        }

	}

    // Fills the screen from the work order, its line and the apparatus, and adapts it to each company.
    private void loadModel() {

        if (!DorderelConfig.dorderelConfig().hasPartesInternos()) {
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }
        if (DorderelConfig.dorderelConfig().showTabObservacionesInternas()) {
            ViewUtils.fillString(this, R.id.observaciones_libre, linea.getObservacionesInternas());
        }

        if (Company.isOnLevel() && aparato != null) {
            TextView estado = (TextView) this.findViewById(R.id.estado);
            if (estado != null) {
                estado.setVisibility(View.VISIBLE);
                // Color codes "1", "2" and "3" map to red, green and orange. Any other value,
                // including null, shows yellow.
                if (Objects.equals(aparato.getColor(), "1")) {
                    estado.setBackgroundColor(Color.rgb(249, 0, 11));// ROJO
                } else if (Objects.equals(aparato.getColor(), "2")) {
                    estado.setBackgroundColor(Color.rgb(52, 255, 21));// VERDE
                } else if (Objects.equals(aparato.getColor(), "3")) {
                    estado.setBackgroundColor(Color.rgb(0xFF, 0xBF, 0));// NARANJA
                } else {
                    estado.setBackgroundColor(Color.rgb(0xFF, 0xFC, 0x16));// Amarilo
                }

            }

        }
        if (Company.isLaplana()) {
            ViewUtils.setVisibility(this, R.id.tv_campana, View.GONE);
        } else if (Company.isISL()) {
            // The watchers are removed first and only added again further down when the screen is
            // editable. This way each call leaves at most one watcher per field.
            ViewUtils.removeTextChangedWatcher(this, R.id.observaciones_linea, saveDataTextWatcherListener);
            ViewUtils.removeTextChangedWatcher(this, R.id.resolucion, saveDataTextWatcherListener);
            ViewUtils.removeTextChangedWatcher(this, R.id.firmante, saveDataTextWatcherListener);
            ViewUtils.removeTextChangedWatcher(this, R.id.piso, saveDataTextWatcherListener);

        } else if (Company.isSerki()) {
            ViewUtils.setOnClickListener(this, R.id.btnCesion, cesionClicklistener);
            ViewUtils.setVisibility(this, R.id.btnCesion, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.cesion, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.cesion, linea.isCesion());

        } else if (Company.isSarek()) {
            ViewUtils.setText(this, R.id.piso_firmante_text, "DNI");
        }

        if (Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isJaDelCampo()) {
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        }

        if (Company.isMalift() || Company.isSerkiERP() || Company.isNeuliftInmape()) {
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
        }

        if (Company.isPrim() || Company.isGta() || Company.isIsArquitecturaysentido() || Company.isCatalanaGrup()) {
            ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);
            ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);
        }

        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        DateFormat dateFormat2 = DateFormat.getDateInstance();
        // Example: ejercicio 7, negocio "AB", numOT "15" shows as "7/AB/15". The branch below
        // drops the negocio part, giving "7/15".
        ViewUtils.fillString(this, R.id.num_ot, String.format("%d/%s/%s", orden.getEjercicio(), orden.getNegocio(), orden.getNumOT()));
        if (Company.isGta()) {
            ViewUtils.fillString(this, R.id.num_ot, String.format("%d/%s", orden.getEjercicio(), orden.getNumOT()));
        }
        ViewUtils.fillString(this, R.id.fechaOt, dateFormat2.format(orden.getFechaOT()));
        ViewUtils.fillString(this, R.id.codigoAparato, orden.getCodigoAparato());
        if (Company.isPlenoVivir()) {
            ViewUtils.setText(this, R.id.fechaOt_text, "Fecha Creación");
        }
        if (Company.isRuiz() && isMontaje) {
            ViewUtils.setVisibility(this, R.id.piso_firmante_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
            ViewUtils.setVisibility(this, R.id.incidencia_firma_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.incidencia_firma, View.GONE);
            ViewUtils.fillString(this, R.id.conjunto, String.format("%s - %s", orden.getCodigoConjunto(), orden.getNombreConjunto()));
            ViewUtils.fillString(this, R.id.frame_firmante_text, "Realizado Por:");
            ViewUtils.fillString(this, R.id.clienteText, "Verificado");
        }


        if (Company.isAsvall()) {
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.horas_funcionamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
        }

        if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) {
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
        }

        if (Company.isDuplex()) {
            if (aparato != null) {
                ViewUtils.fillString(this, R.id.codigoAparato, aparato.getReferenciaAparato());
            }

            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_firmante_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_firmante, View.GONE);
            ViewUtils.setVisibility(this, R.id.piso_firmante_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
            ViewUtils.setVisibility(this, R.id.incidencia_firma_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.incidencia_firma, View.GONE);
            ViewUtils.setText(this, R.id.finalizadoEnFirma, "Finalizar Instalación");
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
            ViewUtils.setVisibility(this, R.id.sign_customer, View.GONE);
            ViewUtils.setVisibility(this, R.id.clienteText, View.GONE);
        }

        if (Company.isCCMedico()) {
            ViewUtils.setVisibility(this, R.id.frameCCMedico, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_horas_CC, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_horas_desplazamiento_CC_2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_num_km_CC, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_firmante_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_firmante, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_CC_firmante_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_CC_firmante, View.VISIBLE);
            if (null != linea) {
                // The start time is set only when missing, so reopening the order keeps the time
                // first recorded.
                if (linea.getFechaInicio() == null) {
                    Calendar ahora = Calendar.getInstance();
                    // Seconds and milliseconds are dropped so the start is minute-aligned. For
                    // example, 10:42:37.512 becomes 10:42:00.000.
                    ahora.set(Calendar.SECOND, 0);
                    ahora.set(Calendar.MILLISECOND, 0);
                    linea.setFechaInicio(ahora.getTime());
                }
            }
        }

        if (Company.isCORCAN()) {
            ViewUtils.setSpinnerItem(this, R.id.tipo_elevador, linea.getCodigoDepartamento());
            ViewUtils.setVisibility(this, R.id.tipo_elevador_firma, View.VISIBLE);
        }
        if (Company.isJaDelCampo()) {
            ViewUtils.setVisibility(this, R.id.recurso_preventivo, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.recurso_preventivo, linea.isRecursoPreventivo());
        }
        if (Company.isABA()) {
            // The value is taken from the checkbox's current state before being written back, so
            // the line follows the screen. The default of true applies when the view cannot supply
            // a value.
            linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, true));
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        }
        if (Company.isIsArquitecturaysentido()) {
            ViewUtils.setText(this, R.id.finalizadoEnFirma, "Finalizado");
            ViewUtils.setText(this, R.id.incidencia_firma_text, "Cargo");
        }

        if (Company.isMelco()) {
            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
            ViewUtils.setVisibility(this, R.id.imprimir_fotosEnFirma, View.VISIBLE);
        }

        if (Company.isBaseRetec() || Company.isAlapontSL()) {
            ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
            ViewUtils.setVisibility(this, R.id.imprimir_fotosEnFirma, View.GONE);
        }

        if (Company.isRpaAutmatismos()) {
            EditText presupuesto_obs = (EditText) findViewById(R.id.presupuesto_obs);
            CheckBox checkPresupuesto = (CheckBox) findViewById(R.id.checkPresupuesto);

            if (presupuesto_obs != null && checkPresupuesto != null) {
                if (linea.isPresupuesto()) checkPresupuesto.setChecked(true);
                // The budget notes are editable only while the budget box is checked. Toggling the
                // box updates the line at once.
                ViewUtils.setEnabled(this, R.id.presupuesto_obs, linea.isPresupuesto());
                ViewUtils.fillString(this, R.id.presupuesto_obs, linea.getPresupuestoObs());

                ViewUtils.setOnCheckedChangeListener(this, R.id.checkPresupuesto, (buttonView, isChecked) -> {
                    ViewUtils.setEnabled(FichaOrdenTrabajoActivity.this, R.id.presupuesto_obs, isChecked);
                    linea.setPresupuesto(isChecked);
                });
            }
        }
        if (Company.isPlamber() || Company.isSolver() || Company.isABA()) {
            ViewUtils.setVisibility(this, R.id.enviarPorEmail, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.enviarPorEmail, linea.isEnviarPorEmail());
        }

        if (Company.isErsce()) {
            if (aparato != null) {
                ViewUtils.setOnClickListener(this, R.id.btnFotosAparato, FotosAparatosClicklistener);
                ViewUtils.setVisibility(this, R.id.btnFotosAparato, View.VISIBLE);
            }
        }

        if (Company.isSerki()) {
            ViewUtils.fillBoolean(this, R.id.imprimir_fotos, linea.isImprimirFotos());
        }

        if (Company.isElcanLasso()) {
            ViewUtils.setVisibility(this, R.id.horas_funcionamiento_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.horas_funcionamiento, View.VISIBLE);
            ViewUtils.fillDouble(this, R.id.horas_funcionamiento, linea.getHorasFuncionamiento(), false);
        }

        if (Company.isIberoascensores() || Company.isAscentec()) {
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
        }
        if (Company.isEnier()) {
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
        }
        if (Company.isBataller()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.num_aviso_text, R.id.num_aviso, R.id.btnFichajeVehiculo);
        }

        if (Company.isEpsilon()) {
            ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
            ViewUtils.setVisibility(this, View.GONE, R.id.kms_parte_label, R.id.kms_parte);
        }
        if (Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
        }
        if (Company.isAPM() || Company.isEuromontajes()) {
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
        }
        if (Company.isSerki()) {
            if (DorderelApplication.getCodigoOperario().equals("0008")) {
                ViewUtils.setVisibility(this, View.VISIBLE, R.id.tvTSituacion, R.id.tvSituacion);
                ViewUtils.fillString(this, R.id.tvSituacion, orden.isPendienteVerificar() ? "Pendiente Verificar" : "Pendiente");
            } else {
                ViewUtils.setVisibility(this, View.GONE, R.id.finalizado, R.id.finalizadoEnFirma);
                ViewUtils.setVisibility(this, R.id.cbPendienteVerificar, View.VISIBLE);
                ViewUtils.fillBoolean(this, R.id.cbPendienteVerificar, linea.isPendienteVerificar());
            }

            ViewUtils.setVisibility(this, View.VISIBLE, R.id.tvTMaterialPedidoRecibido, R.id.tvMaterialPedidoRecibido);
            if (orden.getMaterialPedidoRecibido() != null) {
                ViewUtils.fillString(this, R.id.tvMaterialPedidoRecibido, orden.getMaterialPedidoRecibido());
            }
        }
        if (Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.cbPendienteVerificar, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.cbPendienteVerificar, linea.isCheck1());
            ViewUtils.setText(this, R.id.cbPendienteVerificar, "Requiere atención");
        }
        if (Company.isElevan()) {
            ViewUtils.setVisibility(this, R.id.presupuestado, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.presupuestado, linea.isPresupuesto());
        }

        if (Company.isMarenostrum()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.frame_secretario, R.id.frame_portero, R.id.frame_contacto, R.id.email_presidente, R.id.email_text);
            if (aparato != null) {
                ViewUtils.fillString(this, R.id.nombre_presidente, aparato.getPresidente());
                ViewUtils.fillString(this, R.id.telefono_presidente, aparato.getTelPresidente());
                ViewUtils.fillString(this, R.id.piso_presidente, aparato.getPisoPresidente());
            }
        }

        if (Company.isEpsilon()) {
            ViewUtils.setText(this, R.id.btnAddMaterial, "Mi almacén");
        }
        if (Company.isISL()) {
            ViewUtils.fillString(this, R.id.codigoAparato, orden.getCodigoAparato() + " - " + orden.getNombreAparato());
            ViewUtils.setVisibility(this, R.id.observaciones_ot, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_ot_text, View.GONE);

            Button boton = findViewById(R.id.btnPausar);
            if (boton != null) {
                boton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
                boton.setBackgroundColor(Color.YELLOW);
            }

            ViewUtils.setVisibility(this, R.id.frame_firmante, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_firmante_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
            ViewUtils.setVisibility(this, R.id.piso_firmante_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.incidencia_firma, View.GONE);
            ViewUtils.setVisibility(this, R.id.incidencia_firma_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.clienteText, View.GONE);
            ViewUtils.setVisibility(this, R.id.sign_customer, View.GONE);


            TableRow tablaFirmas = (TableRow) findViewById(R.id.tablaFirmas);
            if (tablaFirmas != null) {
                tablaFirmas.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 500));
            }

            ImageView firmaOperario = (ImageView) findViewById(R.id.sign_operario1);
            if (firmaOperario != null) {
                firmaOperario.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 500, 1));
            }
        }
        // info is built in steps. Some later company branches append to it, and some replace it
        // entirely. The order of the blocks therefore decides the final text.
        String info = null;
        if (aparato == null) {
            info = orden.getInfoAparato();
        } else {
            // The boolean arguments choose which sections of the apparatus info are included. The
            // fourth one is switched off for the listed companies.
            info = aparato.getInfo(true, false, false, !isVertitec && !Company.isEdelPeru() && !Company.isAndes() && !Company.isPlenoVivir() && !Company.isDuplex() && !Company.isAscentec() && !Company.isIberoascensores(), Company.isBosa() || Company.isBosaWB(), null, true, Company.isGeXXI(), Company.isGopla());
        }

        if (Company.isSalou()) {
            if (aparato != null) {
                String codigoClienteCompleto = aparato.getCodigoCliente();
                // The client is looked up by the apparatus's client code. Phone and contact name
                // are added only when non-empty.
                Cliente cliente = DataContext.getClientes().getByCodigo(codigoClienteCompleto.toString());
                if (cliente != null) {
                    String telefono = cliente.getTelefono();
                    if (!(StringUtils.isEmpty(telefono)))
                        info += "\nTelefono cliente: " + telefono;
                    String personaContacto = cliente.getContacto();
                    if (!(StringUtils.isEmpty(personaContacto)))
                        info += "\nNombre cliente: " + personaContacto;
                }
            }
        }

        if (!StringUtils.isEmpty(orden.getInfo())) {
            info += "\n" + orden.getInfo();
        }

        if (Company.isManinter() && aparato != null) {
            info += "\n" + (aparato.getReferenciaAparato() == null ? "" : aparato.getReferenciaAparato())
                    + "\n" + (aparato.getTipoAparato() == null ? "" : aparato.getTipoAparato());
        }
        if (Company.isAbelift() && orden.getFechaMaxima() != null) {
            info += "\n" + "Fecha máxima: " + StringUtils.getStringDate(orden.getFechaMaxima());
        }
        if ((Company.isBeltran() || Company.isISL() || Company.isABA() || Company.isMeleva() || Company.isReco() || Company.isSarek()) && !StringUtils.isEmpty(orden.getNombreOT())) {
            info += "\n" + "OBRA: " + orden.getNombreOT();
        }
        if (Company.isRac() && !StringUtils.isEmpty(orden.getCodigoComercial())) {
            info += "\n" + "Comercial: " + orden.getCodigoComercial() + " - " + orden.getNombreComercial();
        }
        if (Company.isAtp()) {
            if (!StringUtils.isEmpty(orden.getDomicilioAparato())) {
                info += "\n" + "Dirección Aparato:\n" + orden.getDomicilioAparato() + ", " + orden.getPoblacionAparato();
            }
            if (!StringUtils.isEmpty(orden.getperCon())) {
                info += "\n" + "Contacto: " + orden.getperCon();
            }
            if (!StringUtils.isEmpty(orden.getTelefonoContacto())) {
                info += "\n" + orden.getTelefonoContacto();
            }
            if (!StringUtils.isEmpty(orden.getEmail())) {
                info += "\n" + "E-Mail: " + orden.getEmail();
            }
        }
        if (Company.isBaseRetec()) {
            if (!StringUtils.isEmpty(orden.getperCon())) {
                info += "\n" + "Contacto: " + orden.getperCon();
            }
            if (!StringUtils.isEmpty(orden.getTelefonoContacto())) {
                info += "\n" + orden.getTelefonoContacto();
            }
        }
        if (Company.isIntegral()) {
            if (!StringUtils.isEmpty(orden.getNegocio())) {
                info += "\n" + "Negocio: " + orden.getNegocio();
            }
            if (!StringUtils.isEmpty(orden.getObservacionesCuenta())) {
                info += "\n" + "OCA: " + orden.getObservacionesCuenta();
            }
            if (orden.getFechaInicioPrevista() != null) {
                info += "\n" + "Fecha Inicio prevista: " + new SimpleDateFormat("dd-MM-yyyy").format(orden.getFechaInicioPrevista());
            }
            if (orden.getFechaEntrega() != null) {
                info += "\n" + "Fecha Entrega: " + new SimpleDateFormat("dd-MM-yyyy").format(orden.getFechaEntrega());
            }
            if (orden.getFechaEntregaMateriales() != null) {
                info += "\n" + "Fecha Recepción Materiales: " + new SimpleDateFormat("dd-MM-yyyy").format(orden.getFechaEntregaMateriales());
            }
        }
        if (Company.isAisdel() || Company.isBaseAisdel()) {
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }
        if (Company.isElevabal()) {
            ViewUtils.setText(this, R.id.vandalismo, "Uso inadecuado");
        }
        if (Company.isYelamos() && aparato != null) {
            if (aparato.getFechaUltimoEngrase() != null) {
                info += "\n" + DorderelApplication.getAppContext().getText(R.string.ultimo_engrase) + " "
                        + StringUtils.getStringDate(aparato.getFechaUltimoEngrase());
            }
        }
        if (Company.isInel() && orden.getFechaInicioPrevista() != null) {
            info += "\n" + "Fecha Inicio prevista: " + DateFormat.getDateInstance().format(orden.getFechaInicioPrevista());
        }

        if (Company.isPulse() && orden.getFechaInicioPrevista() != null) {
            info += "\nFecha Inicio Prevista: " + (StringUtils.getStringDate(orden.getFechaInicioPrevista()));
        }
        if (Company.isAPM()) {
            if (orden.getFechaInicioPrevista() != null) {
                info += "\n" + "Fecha Inicio prevista: " + DateFormat.getDateInstance().format(orden.getFechaInicioPrevista());
            }
            ViewUtils.setVisibility(this, R.id.calidad_de2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.calidad_de_text2, View.VISIBLE);
            ViewUtils.fillString(this, R.id.calidad_de_text2, linea.getObservacionesCalidad());
        }
        if (Company.isJohima() && aparato != null) {
            info += StringUtils.isEmpty(aparato.getLlavin()) ? "" : "\nLlaves: " + aparato.getLlavin();
        }
        if (Company.isBeltran()) {
            ViewUtils.setVisibility(this, R.id.frame_observaciones, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_sel_title, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones, linea.getObservacionesInternas());
        }

        if (Company.isSenkel()) {
            ViewUtils.fillString(this, R.id.observaciones_interna, linea.getObservacionesInternas());
        }
        if (Company.isAsvall() && aparato != null) {
            info += StringUtils.isEmpty(aparato.getObservaciones()) ? "" : "\nObservaciones Aparato: " + aparato.getObservaciones();
        }
        if (Company.isVertitec() || Company.isBidea()) {
            if (aparato != null) {
                info += StringUtils.isEmpty(aparato.getLlavin()) ? "" : "\nPersonas de Contacto: ";
            }
        }
        if (Company.isOctavio() || Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
        }

        if (Company.isOnLevel() || Company.isBataller()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.finalizado, R.id.finalizadoEnFirma);
        }
        if (Company.isBataller()) {
            ViewUtils.setVisibility(this, R.id.finalizado, View.VISIBLE);
        }
        if (Company.isOmicron()) {
            info += StringUtils.isEmpty(orden.getReferenciaAparato()) ? "" : "\nRef. aparato: " + orden.getReferenciaAparato();
        }
        if (Company.isPhilbert()) {
            // When no apparatus is loaded, the order's apparatus code is used for the lookup.
            final String codigoAparato = aparato != null ? aparato.getCodigoAparato() : orden.getCodigoAparato();
            boolean first = true;
            List<TipoAviso> tipoAvisoList = DataContext.getTipoAviso().getByCodigoAparato(codigoAparato);
            for (TipoAviso tipoAviso : tipoAvisoList) {
                // The header line is written once, before the first notice type. An empty list
                // adds nothing.
                if (first) {
                    info += "\nTipo de asistencias:";
                    first = false;
                }
                info += "\n" + tipoAviso.getDescripcion();
            }
        }


        if (Company.isYelamos()) {
            trabajos = DataContext.getOrdenesTrabajo().getTrabajosList(orden, false);
            // A null list counts as zero works, and the counter row is hidden.
            int trabajosCount = (trabajos != null) ? trabajos.size() : 0;
            if (trabajosCount > 0) {
                ViewUtils.setVisibility(this, R.id.trabajos_count_container, View.VISIBLE);
                ViewUtils.setText(this, R.id.trabajos_count, "N° de Trabajos: " + trabajosCount);
            } else {
                ViewUtils.setVisibility(this, R.id.trabajos_count_container, View.GONE);

            }
        }


        if (Company.isAlapont()) {
            if (!StringUtils.isEmpty(orden.getNumeroPresupuesto())) {
                info += "\nNº Presupuesto: " + orden.getNumeroPresupuesto();
            }
            if (!StringUtils.isEmpty(orden.getNombreOT())) {
                info += "\nRef. Cliente: " + orden.getNombreOT();
            }
            ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);
            ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);

            if (aparato != null && !StringUtils.isEmpty(aparato.getTelefono())) {
                ViewUtils.setVisibility(this, View.VISIBLE, R.id.frame_info, R.id.frame_telefono_cabina);
                ViewUtils.setText(this, R.id.telefono_cabina, aparato.getTelefono());
                ViewUtils.setOnClickListener(this, R.id.btnCallCabina, callClicklistener);
            }
        }

        if (Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.frame_telefono, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);
            ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);
            if (aparato != null) {
                ViewUtils.fillString(this, R.id.et_telefono, aparato.getTelefono());
                ViewUtils.fillBoolean(this, R.id.checkGSM, aparato.isTecalamin());
                ViewUtils.fillBoolean(this, R.id.checkGSMAlquiler, aparato.isFestivoReducido());
                ViewUtils.fillString(this, R.id.et_ReferenciaInterna, aparato.getReferenciaAparato());
            }
        }
        if (Company.isDelval()) {
            ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);
            ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);
        }
        if (Company.isAitana() || Company.isSesElevacion() || Company.isBadescu() || Company.isElevador()
                || Company.isAltair() || Company.isTarazona() || Company.isBSE() || Company.isMoovintec()
                || Company.isHerclem() || Company.isEMSI() || Company.isArtel()) {
            // The reminders page is removed from the pager for the listed companies.
            viewsAdapter.removePage(R.layout.recordatorios);
        }
        if (Company.isAPM() && aparato != null) {
            info += StringUtils.isEmpty(orden.getRevisionPresupuesto()) ? "" : "\n\nObservaciones Internas:\n" + orden.getRevisionPresupuesto();
        }
        if (Company.isRekalde() && orden.getNegocio().equals("OS") && aparato == null) {
            // For "OS" orders without an apparatus, info is replaced rather than appended. It
            // becomes an empty string when name, address and town are all empty.
            info = StringUtils.isEmpty(orden.getDomicilioAparato()) && StringUtils.isEmpty(orden.getPoblacionAparato()) && StringUtils.isEmpty(orden.getNombreAparato()) ? "" : "" +
                    (StringUtils.isEmpty(orden.getNombreAparato()) ? "" : "\n" + orden.getNombreAparato()) +
                    (StringUtils.isEmpty(orden.getDomicilioAparato()) ? "" : "\n" + orden.getDomicilioAparato()) +
                    (StringUtils.isEmpty(orden.getPoblacionAparato()) ? "" : "\n" + (StringUtils.isEmpty(orden.getCodigoPostalAparato()) ? "" : orden.getCodigoPostalAparato() + " ") + orden.getPoblacionAparato());
            // Provider details are shown only when no apparatus address was available, and only if
            // at least one provider field is filled.
            if (StringUtils.isEmpty(info) && (!StringUtils.isEmpty(orden.getCodigoProveedor()) || !StringUtils.isEmpty(orden.getNombreProveedor())
                    || !StringUtils.isEmpty(orden.getDireccionProveedor()) || !StringUtils.isEmpty(orden.getDireccion2Proveedor())
                    || !StringUtils.isEmpty(orden.getDireccion3Proveedor()) || !StringUtils.isEmpty(orden.getPoblacionProveedor()))) {
                info += (StringUtils.isEmpty(orden.getNombreProveedor()) ? "" : "\n" + (StringUtils.isEmpty(orden.getCodigoProveedor()) ? "" : orden.getCodigoProveedor() + " ") + orden.getNombreProveedor()) +
                        (StringUtils.isEmpty(orden.getDireccionProveedor()) ? "" : "\n" + orden.getDireccionProveedor()) +
                        (StringUtils.isEmpty(orden.getDireccion2Proveedor()) ? "" : "\n" + orden.getDireccion2Proveedor()) +
                        (StringUtils.isEmpty(orden.getDireccion3Proveedor()) ? "" : "\n" + orden.getDireccion3Proveedor()) +
                        (StringUtils.isEmpty(orden.getPoblacionProveedor()) ? "" : "\n" + (StringUtils.isEmpty(orden.getCpProveedor()) ? "" : orden.getCpProveedor() + " ") + orden.getPoblacionProveedor());
            }
        }
        if (Company.isHispalis() && orden != null) {
            if (!StringUtils.isEmpty(orden.getperCon())) {
                info += "\n\nPersona contacto: " + orden.getperCon();
            }
            if (!StringUtils.isEmpty(orden.getTelefonoContacto())) {
                info += "\nTeléfono contacto: " + orden.getTelefonoContacto();
            }
        }
        if (Company.isPadilla() || Company.isManinter() || Company.isKarbar() || Company.isReincar()) {
            // This assignment discards everything appended above and shows only the order's own
            // info.
            info = orden.getInfo();
        }
        if (Company.isElite() && orden.getFechaMaxima() != null) {
            info += "\n" + "Fecha Máxima: " + (StringUtils.getStringDate(orden.getFechaMaxima()));
        }
        if (Company.isElite() && orden.getFechaMaxima() != null) {
            info += "\n" + "Fecha Máxima: " + (StringUtils.getStringDate(orden.getFechaMaxima()));
        }
        if (Company.isPulse() && orden.getFechaMaxima() != null) {
            info += "\nFecha Fin Prevista: " + (StringUtils.getStringDate(orden.getFechaMaxima()));
        }

        if (Company.isNexoted() || Company.isFramidasa()) {
            info += "\n" + "Cliente: " + StringUtils.noNull(orden.getNombreCliente());
        }
        if (Company.isCCMedico() && orden != null) {
            info += "\n" + "WO: " + orden.getWo();
            info += "\n" + "Nº Solicitud: " + orden.getNumSolicitud();
            info += "\n" + "Caso: " + orden.getCaso();
        }
        // The type line is added only when an apparatus with a second type exists.
        ViewUtils.fillString(this, R.id.infoAparato, Company.isBamasa() && aparato != null && aparato.getTipoAparato2() != null ? info + "\nTipo: " + aparato.getTipoAparato2() : info);

        if (Company.isGta()) {
            // The client-based text overwrites the info just written. Empty parts still leave
            // their line break, so the line positions stay fixed.
            ViewUtils.fillString(this, R.id.infoAparato, StringUtils.isEmpty(orden.getNombreCliente()) ? "" :
                    orden.getNombreCliente() + "\n" +
                            (StringUtils.isEmpty(orden.getDomicilioCliente()) ? "" : orden.getDomicilioCliente()) + "\n" +
                            (StringUtils.isEmpty(orden.getPoblacionCliente()) ? "" : orden.getPoblacionCliente()) + "\n" +
                            (StringUtils.isEmpty(orden.getReferenciaAparato()) ? "" : orden.getReferenciaAparato()) + "\n" +
                            (StringUtils.isEmpty(orden.getPerCon()) ? "" : "Contacto: " + orden.getPerCon()) + "\n" +
                            (StringUtils.isEmpty(orden.getTelefonoContacto()) ? "" : "Teléfono: " + orden.getTelefonoContacto()) + "\n" +
                            (StringUtils.isEmpty(orden.getTelefonoContacto2()) ? "" : "Móvil: " + orden.getTelefonoContacto2()) + "\n" +
                            (StringUtils.isEmpty(orden.getCodigoComercial()) ? "" : "Comercial: " + orden.getCodigoComercial())
            );
        }
        ViewUtils.fillString(this, R.id.email_pda1, linea.getEmailPDA());
        if (Company.isAtp()) {
            ViewUtils.fillString(this, R.id.email_pda_firma, linea.getEmailPDA());
        }
        ViewUtils.fillBoolean(this, R.id.imprimir_fotos, linea.isImprimirFotos());
        ViewUtils.fillBoolean(this, R.id.imprimir_fotosEnFirma, linea.isImprimirFotos());
        if (Company.isElevan()) {
            ViewUtils.fillBoolean(this, R.id.imprimir_fotos, true);
        }
        ViewUtils.fillString(this, R.id.num_aviso, linea.getNumAviso());
        // Most companies show the order's notes here. The else-branches take the apparatus's notes
        // instead, or an empty string when no apparatus is loaded.
        if (!Company.isOctavio()) {
            ViewUtils.fillString(this, R.id.observaciones_ot, orden.getObservaciones());
        } else if (Company.isCCMedico()) {
            ViewUtils.fillString(this, R.id.observaciones_ot, orden == null ? "" : orden.getObservaciones());
        } else {

            ViewUtils.fillString(this, R.id.observaciones_ot, aparato == null ? "" : aparato.getObservaciones());
        }
        if (Company.isRamaseGa()) {
            ViewUtils.setVisibility(this, R.id.observaciones_ot, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_ot_text, View.GONE);

        }
        if (!Company.isOctavio()) {
            // When the order has no work description, its general notes are shown in its place.
            ViewUtils.fillString(this, R.id.descripcion_trabajos, StringUtils.isEmpty(orden.getDescripcionTrabajos()) ? orden.getObservaciones() : orden.getDescripcionTrabajos());
        }

        if (Company.isOmicron() || Company.isTecvalift() || Company.isCoinsa() || Company.isExtinsa()) {
            // These companies start with both "finalizado" boxes already checked.
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, true);
            ViewUtils.fillBoolean(this, R.id.finalizado, true);
        }
        ViewUtils.fillString(this, R.id.fecha_inicio, dateFormat.format(linea.getFechaInicio()));
        if (Company.isKronolift()) {
            ViewUtils.setVisibility(this, R.id.frame_observaciones_internas, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones_internas_avisos, linea.getObservacionesInternas());
        }
        if (Company.isImeleva() || Company.isPuertasJurado()) {
            if (linea.getFechaFinEdit() != null) {
                ViewUtils.fillString(this, R.id.fecha_fin, dateFormat.format(linea.getFechaFinEdit()));
                ViewUtils.fillString(this, R.id.fecha_fin_firmas, dateFormat.format(linea.getFechaFinEdit()));
            }
        } else {
            if (linea.getFechaFin() != null)
                ViewUtils.fillString(this, R.id.fecha_fin, dateFormat.format(linea.getFechaFin()));
        }
        if (linea.getFechaDesplazamiento() != null) {
            ViewUtils.fillString(this, R.id.fecha_desplazamiento, dateFormat.format(linea.getFechaDesplazamiento()));
        }

        ViewUtils.fillString(this, R.id.num_parte_pda, linea.getNumPartePDA());

        ViewUtils.fillBoolean(this, R.id.finalizado, linea.isFinalizado());
        // The in-signature box mirrors the line's state only once an end date exists, or always
        // for the listed company.
        if ((linea.getFechaFin() != null) || Company.isNeuliftInmape()) {
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        }

        ViewUtils.fillString(this, R.id.observaciones_linea, linea.getObservaciones());//OBSERVACIONES EN FIRMA

        ViewUtils.fillString(this, R.id.resolucion, linea.getResolucion());
        if (Company.isPlenoVivir()) {
            ViewUtils.fillString(this, R.id.observaciones_grave, linea.getResolucion());
            ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesInternas());
        }


        if (!Company.isCCMedico()) {
            ViewUtils.fillString(this, R.id.firmante, linea.getFirmante());
        } else {
            ViewUtils.fillString(this, R.id.CC_firmante, linea.getFirmante());
        }

        ViewUtils.fillString(this, R.id.piso_firmante, linea.getPisoFirmante());

        ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, linea.getIncidenciaFirma());

        boolean isCompanyElevatorSpain = Company.isAndes() || Company.isPlenoVivir() || Company.isAlapont();

        ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        ViewUtils.fillBoolean(this, R.id.check2, linea.isCheck2());
        // Only state 1 checks the box. Some companies use the box on the signature page instead of
        // the main one.
        ViewUtils.fillBoolean(this, isCompanyElevatorSpain ? R.id.estadoAparatoFirma : R.id.estadoAparato, linea.getEstadoAparato() == 1);
        if (Company.isVertitec() || Company.isBidea()) {
            ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
            ViewUtils.fillString(this, R.id.dni, linea.getDni());
            ViewUtils.setText(this, R.id.check1, "Entrega Materiales");
            ViewUtils.setText(this, R.id.check2, "OT Finalizada");
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.check1, R.id.check2);
            ViewUtils.setVisibility(this, View.GONE, R.id.finalizado, R.id.finalizadoEnFirma, R.id.kms_parte_label, R.id.kms_parte);
        }
        if (Company.isGta()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.dni_gta, R.id.dni_text_gta);
            ViewUtils.fillString(this, R.id.dni_gta, linea.getDni());
        }
        if (Company.isSigma()) {
            if (aparato != null)
                ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getObservaciones());
        }
        if (Company.isEC()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda, R.id.btnCodigoBarras);
            ViewUtils.setVisibility(this, View.GONE, R.id.num_aviso_text, R.id.num_aviso);
        } else if (Company.isExtinsa()) {
            ViewUtils.fillString(this, R.id.cb_foso, "Inicio");
            ViewUtils.fillString(this, R.id.cb_cabina, "Fin");

            ViewUtils.setVisibility(this, R.id.panel_cb, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.cb_cabina, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.cb_foso, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
        } else if (Company.isBataller()) {
            ViewUtils.setVisibility(this, R.id.num_parte_pda_title, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);
            ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);
        } else if (Company.isCoinsa()) {
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
        }

        if (Company.isPuertas()) {
            if (Company.isManinter()) {
                ViewUtils.setText(this, R.id.codigoAparato_text, "Nº Instalación");
            } else if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
                ViewUtils.setText(this, R.id.codigoAparato_text, "Nº Maquina");
            } else {
                ViewUtils.setText(this, R.id.codigoAparato_text, "Nº puerta");
            }
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones puerta");
            ViewUtils.setText(this, R.id.estadoAparato, "Puerta parada");
            ViewUtils.setText(this, R.id.conflictivo, "Puerta conflictiva");
            ViewUtils.setText(this, R.id.piso_firmante_text, "Piso o Cargo");
            if (Company.isOctavio()) {
                ViewUtils.setVisibility(this, View.GONE,
                        R.id.num_aviso_text, R.id.num_aviso, R.id.btnFichajeVehiculo,
                        R.id.num_parte_pda_title, R.id.num_parte_pda);
                // This overwrites the info written earlier with the order's apparatus details, one
                // field per line. Empty fields keep their blank line.
                ViewUtils.fillString(this, R.id.infoAparato, StringUtils.isEmpty(orden.getNombreAparato()) ? "" :
                        orden.getNombreAparato() + "\n" +
                                (StringUtils.isEmpty(orden.getDomicilioAparato()) ? "" : orden.getDomicilioAparato()) + "\n" +
                                (StringUtils.isEmpty(orden.getPoblacionAparato()) ? "" : orden.getPoblacionAparato()) + "\n" +
                                (StringUtils.isEmpty(orden.getReferenciaAparato()) ? "" : orden.getReferenciaAparato()) + "\n" +
                                (StringUtils.isEmpty(orden.getPerCon()) ? "" : orden.getPerCon()) + "\n" +
                                (StringUtils.isEmpty(orden.getTelefonoContacto()) ? "" : orden.getTelefonoContacto()) + "\n" +
                                (StringUtils.isEmpty(orden.getTelefonoContacto2()) ? "" : orden.getTelefonoContacto2())
                );
                ViewUtils.setText(this, R.id.observaciones_ot_text, "Notas PDA");
                ViewUtils.setText(this, R.id.obs_trabajos, "Observaciones PDA");
                ViewUtils.setText(this, R.id.descripcion_trabajos, orden.getPoblacionProveedor());
                ViewUtils.setEnabled(this, R.id.descripcion_trabajos, false);
                ViewUtils.setBackgroundColor(this, R.id.descripcion_trabajos, Color.WHITE);
            }
        }

        if (Company.isBaseRetec()) {
            calculaPrecioRetec();
        }

        if (Company.isCentral()) {
            ViewUtils.setVisibility(this, View.GONE,
                    R.id.num_aviso_text, R.id.num_aviso, R.id.btnFichajeVehiculo,
                    R.id.num_parte_pda_title, R.id.num_parte_pda);
        }

        if (Company.isAicon() || Company.isSerki() || Company.isElevatex()
                || Company.isZaragozaERP() || Company.isSTI() || Company.isDelvalERP()
                || Company.isLevelMurcia() || Company.isLinde() || Company.isPascual() || Company.isDurango()) {
            ViewUtils.setVisibility(this, R.id.btnPausar, View.VISIBLE);
            ViewUtils.setOnClickListener(this, R.id.btnPausar, (View view) -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
                builder.setMessage("¿Desea salir y pausar la OT?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, (DialogInterface dialog, int which) -> {
                            // The model is read from the screen and the line is saved before
                            // closing, so the paused order keeps its entries.
                            updateModel();
                            DataContext.getOrdenesTrabajo().update(linea);
                            finish();
                        })
                        .setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> {
                            dialog.cancel();
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            });
        }


        if (Company.isSorenEnergia() || Company.isGta() || Company.isEbyp()) {
            if (Company.isGta()) {
                ViewUtils.setText(this, R.id.piso_firmante_text, "Cargo");
            } else {
                ViewUtils.setText(this, R.id.piso_firmante_text, "Per. Responsable");
            }
            ViewUtils.setText(this, R.id.codigoAparato_text, getString(R.string.instalacion));
            ViewUtils.setVisibility(this, View.GONE, R.id.num_aviso, R.id.btnFichajeVehiculo, R.id.num_aviso_text, R.id.btnCodigoBarras);
        }
        if (Company.isCCMedico()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, getString(R.string.equipo));
        } else if (Company.isEbyp()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.txtestadoParado, R.id.estadoAparato, R.id.num_parte_pda_title, R.id.num_parte_pda);
            ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
        } else if (Company.isExtinsa()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, getString(R.string.instalacion));
            ViewUtils.setVisibility(this, View.GONE, R.id.num_aviso, R.id.btnFichajeVehiculo, R.id.num_aviso_text);
            ViewUtils.setVisibility(this, R.id.frame_telefonos, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.persona_contactoApa, View.VISIBLE);
            ViewUtils.fillString(this, R.id.telefono_apa1, orden.getTelefonoContacto());
            ViewUtils.fillString(this, R.id.persona_contactoApa, orden.getperCon());
            ViewUtils.setVisibility(this, R.id.telefono_apa2, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnCall_tel_apa2, View.GONE);
            ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa1, callClicklistener);
            if (aparato != null) {
                ViewUtils.fillString(this, R.id.observaciones_internas, aparato.getObservaciones());
                ViewUtils.fillString(this, R.id.observaciones_internas, aparato.getObservaciones());
                ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getTipoParacaidas());
                ViewUtils.setFocusable(this, R.id.observaciones_internas, false);
                ViewUtils.setFocusable(this, R.id.observaciones_libre, false);
                // The "Once" variant is used so that reloading does not attach a second watcher.
                ViewUtils.setTextChangedWatcherOnce(this, R.id.observaciones, saveDataTextWatcherListener);
                ViewUtils.setTextChangedWatcherOnce(this, R.id.observaciones2, saveDataTextWatcherListener);
                if (StringUtils.isEquals(aparato.getTipoEngraseCabina(), "P")) {
                    ViewUtils.fillString(this, R.id.tipoPuerta_text, "Puerta");
                    ViewUtils.setVisibility(this, R.id.tipoPuerta, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.tipoPuerta_text, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.btnTipoPuerta, View.VISIBLE);
                    ViewUtils.setOnClickListener(this, R.id.btnTipoPuerta, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LineasPuertaActivity.showPuertas(FichaOrdenTrabajoActivity.this, aparato.getCodigoAparato());
                        }
                    });
                    // The door concept shows as "code-description", or empty when no concept is
                    // set.
                    if (!StringUtils.isEmpty(linea.getCodigoConcepto())) {
                        ViewUtils.fillString(this, R.id.tipoPuerta, String.format("%s-%s", linea.getCodigoConcepto(), linea.getDescripcionConcepto()));
                    } else {
                        ViewUtils.fillString(this, R.id.tipoPuerta, null);
                    }

                }
            }
        }
        if (Company.isISL()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.num_aviso_text, R.id.num_aviso, R.id.btnFichajeVehiculo, R.id.num_parte_pda_title, R.id.num_parte_pda);
            ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
            ViewUtils.setText(this, R.id.piso_firmante_text, "Cargo");
            ViewUtils.setVisibility(this, View.GONE, R.id.btnContactos, R.id.btnCodigoBarras);
            ViewUtils.setVisibility(this, View.GONE, R.id.finalizado, R.id.finalizadoEnFirma);
            if (isEditable) {
                ViewUtils.setVisibility(this, R.id.btnPausar, View.VISIBLE);
                ViewUtils.setOnClickListener(this, R.id.btnPausar, new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
                        builder.setMessage("¿Desea salir y pausar la OT?")
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Same sequence: read the screen, save the line, then
                                        // close.
                                        updateModel();
                                        DataContext.getOrdenesTrabajo().update(linea);
                                        finish();

                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                });
                // Every text change on these fields goes through saveDataTextWatcherListener. They
                // pair with the removals at the top of the method.
                ViewUtils.setTextChangedWatcher(this, R.id.observaciones_linea, saveDataTextWatcherListener);
                ViewUtils.setTextChangedWatcher(this, R.id.resolucion, saveDataTextWatcherListener);
                ViewUtils.setTextChangedWatcher(this, R.id.firmante, saveDataTextWatcherListener);
                ViewUtils.setTextChangedWatcher(this, R.id.piso, saveDataTextWatcherListener);
            }
        }
        if (Company.isCume24() || Company.isBataller() || Company.isOmegaCanarias()) {
            if (aparato != null) {
                ViewUtils.setText(this, R.id.observaciones_pda, aparato.getObservaciones());
                ViewUtils.setVisibility(this, R.id.observaciones_pda, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.VISIBLE);
            }

        }
        if (Company.isCume24()) {
            ViewUtils.setVisibility(this, R.id.lbl_tiphor_pda, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.sp_tiphor_pda, View.VISIBLE);
        }

        if (Company.isMaquinas()) {
            ViewUtils.setText(this, R.id.piso_firmante_text, "Departamento");
            ViewUtils.setText(this, R.id.codigoAparato_text, "Máquina");
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones de la Máquina");
            ViewUtils.setVisibility(this, View.GONE, R.id.num_aviso_text, R.id.num_aviso, R.id.piso_aviso_text, R.id.piso_aviso
                    , R.id.num_parte_pda_title, R.id.num_parte_pda);

            ViewUtils.setVisibility(this, View.VISIBLE, R.id.cargo_aviso_text, R.id.cargo_aviso);
            ViewUtils.fillString(this, R.id.persona_contacto, orden.getPerCon());
            ViewUtils.fillString(this, R.id.telefono_aviso, orden.getTelefonoContacto());
            ViewUtils.fillString(this, R.id.cargo_aviso, orden.getCarCon());
            ViewUtils.fillString(this, R.id.motivo, orden.getDescripcionTrabajos());
            ViewUtils.fillString(this, R.id.motivo_resolucion, linea.getRecordatorio());
        }
        if (Company.isDaber()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.persona_contacto, R.id.telefono_aviso);
            ViewUtils.fillString(this, R.id.persona_contacto, orden.getPerCon());
            ViewUtils.fillString(this, R.id.telefono_aviso, orden.getTelefonoContacto());
        } else if (Company.isSoler()) {
            ViewUtils.setVisibility(this, View.GONE,
                    R.id.frame_firmante_text, R.id.frame_firmante, R.id.piso_firmante_text, R.id.piso_firmante,
                    R.id.incidencia_firma_text, R.id.incidencia_firma);


        } else if (Company.isRac()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.obs_trabajos, R.id.descripcion_trabajos, R.id.btnContactos);
            ViewUtils.setVisibility(this, View.GONE, R.id.piso_firmante_text, R.id.piso_firmante);
        } else if (Company.isAsvall()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.obs_trabajos, R.id.descripcion_trabajos);
            ViewUtils.setText(this, R.id.observaciones_linea_text, "Observaciones Cliente");
        } else if (Company.isRuiz()) {
            ViewUtils.setText(this, R.id.observaciones_linea_text, "Observaciones Internas");
        } else if (Company.isMelco()) {
            ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);
            ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);
        }
        if (Company.isDaber() || Company.isElcanLasso()) {
            if (!Company.isElcanLasso()) {
                ViewUtils.setVisibility(this, R.id.telefono_ot_text, View.VISIBLE);
            }
            ViewUtils.setVisibility(this, R.id.frame_telefono_ot, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.lb_persona_contacto, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.persona_contacto, View.VISIBLE);
            if (orden != null) {
                ViewUtils.fillString(this, R.id.telefono_ot, orden.getTelefonoContacto());
                // The second phone is used when the first is empty.
                if (StringUtils.isEmpty(orden.getTelefonoContacto())) {
                    ViewUtils.fillString(this, R.id.telefono_ot, orden.getTelefonoContacto2());
                }
                ViewUtils.setOnClickListener(this, R.id.btnCallOT, callClicklistener);
                ViewUtils.fillString(this, R.id.persona_contacto, orden.getperCon());
            }
        }

        if (Company.isBaseQualityDoors() && !Company.isManinter() && !Company.isPadilla() && !Company.isKarbar() && !Company.isReincar()) {
            ViewUtils.setVisibility(this, R.id.frame_telefono_ot, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.lb_persona_contacto, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.persona_contacto, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_telefono2_ot, View.VISIBLE);
            if (orden != null) {
                ViewUtils.fillString(this, R.id.persona_contacto, orden.getperCon());
                ViewUtils.fillString(this, R.id.telefono_ot, orden.getTelefonoContacto());
                ViewUtils.fillString(this, R.id.telefono2_ot, orden.getTelefonoContacto2());
                ViewUtils.setOnClickListener(this, R.id.btnCallOT, callClicklistener);
                ViewUtils.setOnClickListener(this, R.id.btn2CallOT, callClicklistener);
            }
        }
        if (Company.isExtinsa() && !isEditable) {
            ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, linea.getIncidenciaFirma());
        }


        if (isBeltran && isMontaje) {
            ViewUtils.setOnClickListener(this, R.id.btnFase, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent view = new Intent(FichaOrdenTrabajoActivity.this, VerTrabajosOTList.class);
                    view.putExtra("PARAM_ID", orden.getId());
                    view.putExtra("IS_MONTAJE", isMontaje);
                    // Request code 12 is the result of the works/phases list for assembly orders.
                    FichaOrdenTrabajoActivity.this.startActivityForResult(view, SELECT_TRABAJOS_ACTIVITY);
                }
            });
            ViewUtils.fillString(this, R.id.fase_ot, linea.getDescripcionConcepto());
        }

        if (Company.isRekalde()) {
            if (aparato != null) {
                ViewUtils.setVisibility(this, R.id.observaciones_libre_text, View.VISIBLE);
                ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getObservaciones());
                ViewUtils.setFocusable(this, R.id.observaciones_libre, false);
            }

        }
        if (isMecano) {
            // This is a label on the checkbox, not its checked state.
            ViewUtils.fillString(this, R.id.finalizado, "Finalizado");
            ViewUtils.setVisibility(this, R.id.btnSelDescripcion, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_trabajos_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_trabajos, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_partes_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_partes, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.llaves_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.llaves, View.VISIBLE);

            if (aparato != null) {
                ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getTipoSalaMaquinas());
                ViewUtils.fillString(this, R.id.observaciones_trabajos, aparato.getSituacionSalaMaquinas());
                ViewUtils.fillString(this, R.id.observaciones_partes, aparato.getGrupoTractor());
                ViewUtils.fillString(this, R.id.llaves, aparato.getGuiasCabina());
            }
            ViewUtils.setOnClickListener(this, R.id.btnSelDescripcion, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent view = new Intent(FichaOrdenTrabajoActivity.this, ConceptosList.class);
                    view.putExtra(ConceptosList.PARAM_TIPO, "D");
                    // Request code 8 returns a description concept of type "D".
                    FichaOrdenTrabajoActivity.this.startActivityForResult(view, DESCRIPCIONES_ACTIVITY);
                }
            });
        } else if (Company.isBosa() || Company.isBosaWB()) {
            ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
            ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_ot, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_ot_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.numeroPresupuesto_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.numeroPresupuesto_index, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda, View.VISIBLE);
            ViewUtils.fillString(this, R.id.numeroPresupuesto_index, orden.getNumeroPresupuesto());
            ViewUtils.fillString(this, R.id.numeroPresupuesto, orden.getNumeroPresupuesto());
            ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones() == null ? "" : aparato.getObservaciones());

            ViewUtils.setText(this, R.id.obs_trabajos, "Observaciones OT");
            ViewUtils.setEnabled(this, R.id.obs_trabajos, false);
            ViewUtils.fillString(this, R.id.descripcion_trabajos, orden.getObservacionesCuenta());
            ViewUtils.fillString(this, R.id.fecha_fin_text, "Tiempo invertido");
            // Concatenating with "" turns the numeric value into text.
            ViewUtils.fillString(this, R.id.tiempo_estimado, "" + orden.getTiempoPrevisto());
            ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesAscensor());
            ViewUtils.fillString(this, R.id.tiempoInvertido, "" + orden.getTiempoInvertido());
            // The field accepts at most 4 characters.
            ViewUtils.setMaxLength(this, R.id.tiempoInvertido, 4);
            // This box starts checked for these companies.
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, true);

            ViewUtils.setVisibility(this, View.VISIBLE, R.id.trabajos_realizados_frame, R.id.tiempo_estimado_frame, R.id.frame_bosa);
        } else if (Company.isInyman()) {
            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        } else if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isSoler() || Company.isOctavio() || Company.isLaplana() || Company.isAPM() || Company.isEbyp()) {
            if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isLaplana() || Company.isAPM()) {
                ViewUtils.setVisibility(this, R.id.conceptos_text, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.conceptos, View.VISIBLE);
                if (Company.isAPM()) {
                    ViewUtils.setText(this, R.id.conceptos_text, "Tipo Hora:");
                }
                ViewUtils.fillString(this, R.id.concepto, linea.getDescripcionConcepto());
            }

            if (Company.isOctavio()) {
                ViewUtils.setVisibility(this, R.id.conceptos_text_Accion, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.conceptos_Accion, View.VISIBLE);
                ViewUtils.fillString(this, R.id.concepto_Accion, linea.getDescripcionConcepto());
            } else if (Company.isSoler()) {
                ViewUtils.setVisibility(this, R.id.tipo_hora_text, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.frame_tipo_hora, View.VISIBLE);
                ViewUtils.fillString(this, R.id.tipoHora, linea.getDescripcionConcepto());
            }
        }


        if (Company.isXipdor()) {
            ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
            ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
            ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
        }

        if (Company.permitirModificarObsPDAPrimeraPantalla() && aparato != null && !Company.isServiates()) {

            ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservaciones());
            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk1, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text1, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda1, View.VISIBLE);
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk1, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ViewUtils.setEnabled(FichaOrdenTrabajoActivity.this, R.id.observaciones_pda1, isChecked);
                    // Unchecking drops any edit: the notes are reloaded from the stored apparatus,
                    // and the pending-transfer flag is cleared so the edit is not sent.
                    if (!isChecked && aparato != null) {
                        Aparato aparato2 = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        aparato.setObservaciones(aparato2.getObservaciones());
                        ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.observaciones_pda1, aparato2.getObservaciones());
                        aparato.setPendienteTraspaso(false);
                    }
                }
            });
        }

        if (Company.isHeras() && aparato != null) {
            ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservaciones());
            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk1, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text1, Company.isHeras() ? View.GONE : View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda1, View.VISIBLE);

            if (Company.isHeras()) {
                ViewUtils.setText(this, R.id.observaciones_pda_chk1, "Observaciones Aparato");
            }
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk1, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ViewUtils.setEnabled(FichaOrdenTrabajoActivity.this, R.id.observaciones_pda1, isChecked);
                    // Same rule as above: unchecking restores the stored notes and clears the
                    // pending-transfer flag.
                    if (!isChecked && aparato != null) {
                        Aparato aparato2 = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        aparato.setObservaciones(aparato2.getObservaciones());
                        ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.observaciones_pda1, aparato2.getObservaciones());
                        aparato.setPendienteTraspaso(false);
                    }
                }
            });

        }


        if (Company.isExcelsior()) {
            ViewUtils.setText(this, R.id.fecha_fin_text, "Horas extras: ");
            ViewUtils.setVisibility(this, R.id.resolucion, View.VISIBLE);
            ViewUtils.fillString(this, R.id.tiempoInvertido, "" + linea.getHorasCalidad());
            // The same 4-character limit applies to the extra-hours value.
            ViewUtils.setMaxLength(this, R.id.tiempoInvertido, 4);
        }

        if (Company.isAtp()) {
            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_email_pda_firma, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.email_pda_firma, View.VISIBLE);

        }
        if (Company.isPlenoVivir()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.lbl_email_pda, R.id.email_pda, R.id.imprimir_fotos, R.id.btnFichajeVehiculo, R.id.fram_mail_parte, R.id.email_pda1);
        }
        if (isBeltran && isMontaje) {
            ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num2apa, R.id.num2apa, R.id.lbl_email_pda, R.id.email_pda,
                    R.id.num_aviso_text, R.id.num_aviso, R.id.btnFichajeVehiculo, R.id.btnCodigoBarras);
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.codigoCliente_text, R.id.codigoCliente, R.id.infoCliente);
            ViewUtils.fillString(this, R.id.codigoCliente, orden.getCodigoCliente());
            // An empty string is shown when there is no order.
            ViewUtils.fillString(this, R.id.infoCliente, orden != null ? orden.getInfo() : "");
            ViewUtils.setVisibility(this, R.id.fase_ot_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_fase_ot, View.VISIBLE);
        }

        if (isRamaseGava) {
            ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
            ViewUtils.fillString(this, R.id.kms_parte, linea.getKmsParte());
            // The supervisor label and checkbox are shown only for a supervising user. The stored
            // value is filled either way.
            if (usuario != null && usuario.isSupervisor()) {
                ViewUtils.setText(this, R.id.label_sign_operario2, "Supervisor");
                ViewUtils.setVisibility(this, R.id.supervisado, View.VISIBLE);
            }
            ViewUtils.fillBoolean(this, R.id.supervisado, linea.isSupervisado());
        }
        if (Company.isArcangel() || Company.isGtc()) {
            ViewUtils.fillBoolean(this, R.id.facturable_importe, linea.isFacturable());
            ViewUtils.setVisibility(this, R.id.facturable_importe, View.VISIBLE);
        }

        if (Company.isElevan()) {
            Button btnSincronizarTrabajosElevan = findViewById(R.id.btnSincronizacionTrabajos);

            if (btnSincronizarTrabajosElevan != null) {
                btnSincronizarTrabajosElevan.setVisibility(View.VISIBLE);
                btnSincronizarTrabajosElevan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadChecklistTrabajos();
                    }
                });
            }
        }

        if (isInapelsa) {
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
            ViewUtils.setText(this, R.id.obs_trabajos, "Nº Horas Teóricas");
            ViewUtils.setFocusable(this, R.id.descripcion_trabajos, false);
            ViewUtils.setVisibility(this, R.id.select_familia_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.select_familia, View.GONE);
            ViewUtils.setText(this, R.id.finalizado, "Finalizado");
            ViewUtils.setText(this, R.id.finalizadoEnFirma, "Finalizado");

            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        }


        if ((Company.isBeltran() && !isMontaje) || Company.isVertitec() || Company.isBidea() || Company.isRuiz()) {
            if (Company.isVertitec() || Company.isBidea()) {
                // This label is set first, and the branch below overwrites it for one company with
                // "OT PDA".
                ViewUtils.setText(this, R.id.lbl_num2apa, "Nº Serie");
            }
            ViewUtils.setVisibility(this, R.id.lbl_num2apa, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.num2apa, View.VISIBLE);
            ViewUtils.fillString(this, R.id.num2apa, orden.getNum2Apa());
        }
        if (Company.isRuiz()) {
            ViewUtils.fillString(this, R.id.lbl_num2apa, "OT PDA");
        }
        if (Company.isVilber()) {
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
        }
        if (Company.isRac()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
        }
        if (Company.isCatalanaGrup()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
        }
        if (isRamaseGava) {
            ViewUtils.fillDouble(this, R.id.num_horas, linea.getHorasCalidad(), false);
            ViewUtils.fillString(this, R.id.motivo_horas, linea.getObservacionesCalidad());
            Spinner selectHorasRequired = findViewById(R.id.select_horas_required);
            if (selectHorasRequired != null) {
                ViewUtils.setSpinnerItem(this, R.id.select_horas_required, linea.getCalidadSelect());
                selectHorasRequired.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The spinner position itself is stored as the selection. The quality
                        // controls are then enabled or disabled to match it.
                        linea.setCalidadSelect(position);
                        disableControlsCalidad(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }
        if (Company.isCamprubi()) {
            ViewUtils.setText(this, R.id.finalizadoEnFirma, "Marcar como finalizado");
            ViewUtils.setText(this, R.id.finalizado, "Marcar como finalizado");
        }
        if (Company.isPhilbert()) {
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.VISIBLE);
        }
        if (Company.isBataller()) {
            ViewUtils.setVisibility(this, R.id.estadoAparatoFirma, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
        }
        if (Company.isSoren()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.finalizado, R.id.finalizado);
            ViewUtils.setText(this, R.id.finalizadoEnFirma, "Comprobado y verificado");
            ViewUtils.setEnabled(this, R.id.observaciones_ot, true);
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);
            ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);
            ViewUtils.setVisibility(this, R.id.vehiculo_privado, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.vehiculo_privado, linea.isCheck1());
            ViewUtils.setText(this, R.id.observaciones_llaves_text, getString(R.string.ubicacion_llaves));
            ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);
        }
        // The keys field is filled from the apparatus, which overwrites any earlier value for
        // these companies.
        if ((Company.isYelamos() || Company.isSoren()) && aparato != null) {
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());
            ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());
        }

        if (Company.isEC()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.observaciones_pda, R.id.observaciones_pda_text);
            if (aparato != null) {
                ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());
            } else {
                ViewUtils.fillString(this, R.id.observaciones_pda, orden.getObservaciones());
            }
            ViewUtils.setBackgroundColor(this, R.id.observaciones_pda, Color.WHITE);
            ViewUtils.setTextColor(this, R.id.observaciones_pda, Color.BLACK);
        }

        if (Company.permitirModificarObsPDA()) {
            ViewUtils.setEnabled(this, R.id.observaciones_pda, true);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda, View.VISIBLE);
            // One company shows the apparatus's PDA notes, and another fills the first-screen
            // field instead. All others show the general apparatus notes.
            if (Company.isCoinsa()) {
                if (aparato != null) {
                    ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservacionesPDA());
                }
            } else if (Company.isHeras()) {
                if (aparato != null) {
                    ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.GONE);
                    ViewUtils.setVisibility(this, R.id.observaciones_pda, View.GONE);
                    ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservacionesPDA());
                }
            } else {
                if (aparato != null) {
                    ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());
                }
            }
        }

        if (Company.isElevan()) {
            ViewUtils.setVisibility(this, R.id.layout_finalizadoEnFirma, View.GONE);
        }

        if (Company.isBidea()) {
            ViewUtils.setBackgroundColor(this, R.id.observaciones_pda1, Color.WHITE);
            ViewUtils.setTextColor(this, R.id.observaciones_pda1, Color.BLACK);
        }

        if (isElaluza) {
            // The internal notes are shown read-only and filled from the order's account notes.
            ViewUtils.setVisibility(this, R.id.observaciones_interna);
            ViewUtils.setEnabled(this, R.id.observaciones_interna, false);
            ViewUtils.fillString(this, R.id.observaciones_interna, orden.getObservacionesCuenta());
            ViewUtils.fillString(this, R.id.observaciones_edit_text, linea.getObservacionesCalidad());
        }


        // One or two markings are shown, formatted with the date-time format. When there is none,
        // the line is hidden.
        if (linea.getMarcaje() != null && !Company.isExtinsa()) {
            if (linea.getMarcaje2() == null) {
                ViewUtils.fillString(this, R.id.info_marcaje, String.format("Marcaje %s", dateFormat.format(linea.getMarcaje())));
            } else {
                ViewUtils.fillString(this, R.id.info_marcaje, String.format("Marcaje %s \n Marcaje 2 %s", dateFormat.format(linea.getMarcaje()), dateFormat.format(linea.getMarcaje2())));
            }
            ViewUtils.setVisibility(this, R.id.info_marcaje, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
        }
        // Any of these boxes may be missing from the current layout, so each one is null-checked
        // before use.
        CheckBox cbFinalizado = (CheckBox) findViewById(R.id.finalizado);
        CheckBox cbFinalizadoEnFirma = (CheckBox) findViewById(R.id.finalizadoEnFirma);
        CheckBox editAparatos = (CheckBox) findViewById(R.id.editAparatos);

        // Listeners for the date pickers, contacts, concepts, clock-in and scanning are attached
        // only when the order is editable. A read-only order keeps its static values.
        if (isEditable) {
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.incidencia_firma, incidenciaFirmaListener);

            if (cbFinalizado != null) {
                // Both "finalizado" checkboxes share finalizadoListener. Each box carries itself
                // as its tag.
                cbFinalizado.setTag(cbFinalizado);
                cbFinalizado.setOnCheckedChangeListener(finalizadoListener);
            }
            if (cbFinalizadoEnFirma != null) {
                cbFinalizadoEnFirma.setTag(cbFinalizadoEnFirma);
                cbFinalizadoEnFirma.setOnCheckedChangeListener(finalizadoListener);
            }
            if (editAparatos != null) {
                // The box carries itself as its tag, the same way as the "finalizado" checkboxes.
                editAparatos.setTag(editAparatos);
                editAparatos.setOnCheckedChangeListener(editApatoListener);
            }
            // The listed companies never get date pickers. For the others, each date also needs
            // the configuration flag or one of the named companies.
            if (!Company.isPolo() && !Company.isOmega() && !Company.isMacpuarsa() && !Company.isInyman()
                    && !Company.isAutesa() && !Company.isISL() && !Company.isAsvall() && !Company.isPortesFernandez()
                    && !Company.isIntegramatic() && !Company.isRpaAutmatismos()) {

                TextView fecha_inicio = (TextView) findViewById(R.id.fecha_inicio);
                if (fecha_inicio != null && (DorderelApplication.getConfig().isPermitirModificarDesplazamiento()
                        || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP() || Company.isBidea() || Company.isElevabal() || Company.isIberia())) {
                    fecha_inicio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 998 tells the result handler that the picked date/time
                            // belongs to the start.
                            ViewUtils.showDateTime(FichaOrdenTrabajoActivity.this, linea.getFechaInicio(), TIME_DIALOG_INICIO_ID);
                        }
                    });
                }

                TextView fecha_fin = (TextView) findViewById(R.id.fecha_fin);
                // The end date follows the same configuration flag, except that two companies are
                // excluded from it unless listed explicitly.
                if (fecha_fin != null && ((!Company.isElevan() && !Company.isSeguri() && DorderelApplication.getConfig().isPermitirModificarDesplazamiento())
                        || Company.isZaragoza()  || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP() || Company.isBidea() || Company.isElevabal() || Company.isIberia())) {
                    fecha_fin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 999 identifies the end date/time.
                            ViewUtils.showDateTime(FichaOrdenTrabajoActivity.this, linea.getFechaFin(), TIME_DIALOG_FIN_ID);
                        }
                    });
                }

                TextView fecha_desplazamiento = (TextView) findViewById(R.id.fecha_desplazamiento);
                if (fecha_desplazamiento != null && (DorderelApplication.getConfig().isPermitirModificarDesplazamiento() || Company.isBidea())) {
                    fecha_desplazamiento.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 997 identifies the travel (desplazamiento) date/time.
                            ViewUtils.showDateTime(FichaOrdenTrabajoActivity.this, linea.getFechaDesplazamiento(), TIME_DIALOG_DESPLAZAMIENTO_ID);
                        }
                    });
                }

            }


            // Companies with the alternative layout use a different contacts button.
            ImageButton contactos = (ImageButton) findViewById(!Company.isCCMedico() ? R.id.btnContactos : R.id.btn_CC_Contactos);
            if (contactos != null) {
                contactos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first argument is false for the listed companies and true for all
                        // others. The second argument selects email picking and is false here.
                        selectContacto(!(Company.isServiates() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isPhilbert() || Company.isAPM() || Company.isGta() || Company.isJaDelCampo()), false);
                    }
                });
            }

            ImageButton conceptos = (ImageButton) findViewById(R.id.btnConceptos);
            // One company has its concept button under a different id.
            if (Company.isOctavio()) {
                conceptos = (ImageButton) findViewById(R.id.btnConceptos_Accion);
            }
            if (conceptos != null) {
                conceptos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Company.isAPM()) {
                            Intent view = new Intent(FichaOrdenTrabajoActivity.this, ConceptosList.class);
                            view.putExtra(ConceptosList.PARAM_TIPO, "T");
                            // Request code 9 is shared by every concept picker. This branch asks
                            // only for type "T".
                            FichaOrdenTrabajoActivity.this.startActivityForResult(view, CONCEPTOS_ACTIVITY);
                        } else {
                            FichaOrdenTrabajoActivity.this.startActivityForResult(new Intent(FichaOrdenTrabajoActivity.this, ConceptosList.class), CONCEPTOS_ACTIVITY);
                        }

                    }
                });
            }

            ImageButton tipoHora = (ImageButton) findViewById(R.id.btnTipoHora);
            if (tipoHora != null) {
                tipoHora.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Company.isSoler()) {
                            Intent view = new Intent(FichaOrdenTrabajoActivity.this, ConceptosList.class);
                            view.putExtra(ConceptosList.PARAM_TIPO, "O");
                            // This branch asks for type "O" concepts under the same request code 9
                            // used by the other concept pickers.
                            FichaOrdenTrabajoActivity.this.startActivityForResult(view, CONCEPTOS_ACTIVITY);
                        } else {
                            FichaOrdenTrabajoActivity.this.startActivityForResult(new Intent(FichaOrdenTrabajoActivity.this, ConceptosList.class), CONCEPTOS_ACTIVITY);
                        }
                    }
                });
            }

            Button btnFichajeVehiculo = (Button) findViewById(R.id.btnFichajeVehiculo);
            if (btnFichajeVehiculo != null) {
                btnFichajeVehiculo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doFichajeVehiculo();
                    }
                });
            }

            // FICHAJE
            if (Company.isAicon() && !(Company.isElevatex() || Company.isZaragozaERP() || Company.isSTI() || Company.isDelvalERP() || Company.isLevelMurcia() || Company.isLinde() || Company.isPascual() || Company.isDurango())) {
                boolean hasFichajesPendientes = DataContext.getFichajes().hasFichajesAbiertos();
                // The clock-in button reflects whether any clock-in is still open.
                activateButton(R.id.btnFichaje, hasFichajesPendientes);
            } else {
                ViewUtils.setVisibility(this, R.id.btnFichaje, View.GONE);
            }

            Button btnFichaje = (Button) findViewById(R.id.btnFichaje);
            if (btnFichaje != null) {

                btnFichaje.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doFichaje();
                    }
                });
            }

            if (Company.isExtinsa()) {
                ImageButton btnCodigoBarras2 = (ImageButton) findViewById(R.id.btnCodigoBarras2);
                // This company uses the second scan button, so the standard one is hidden.
                ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
                if (btnCodigoBarras2 != null) {
                    btnCodigoBarras2.setVisibility(View.VISIBLE);
                    if (isCodigoBarrasActivo) {
                        if (isEditable) {
                            btnCodigoBarras2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentIntegrator scanIntegrator = new IntentIntegrator(FichaOrdenTrabajoActivity.this);
                                    if (linea.getMarcaje() != null) {
                                        // The IntentIntegrator library uses 49374 as its default
                                        // request code. 49375 is used when a first marking is
                                        // already stored, so the scan result can be handled as the
                                        // second marking.
                                        scanIntegrator.setRequestCode(CB_END_REQUEST_CODE);
                                    }
                                    scanIntegrator.initiateScan();
                                }
                            });
                        } else {
                            // INVISIBLE keeps the button's space in the layout on read-only
                            // orders. When scanning is disabled the button is GONE instead.
                            btnCodigoBarras2.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // With scanning disabled, the marking info is hidden too, even if it was
                        // shown above.
                        btnCodigoBarras2.setVisibility(View.GONE);
                        ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
                    }
                }

            } else {
                Button btnCodigoBarras = (Button) findViewById(R.id.btnCodigoBarras);
                if (btnCodigoBarras != null) {
                    if (isCodigoBarrasActivo) {
                        if (isEditable) {
                            btnCodigoBarras.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentIntegrator scanIntegrator = new IntentIntegrator(FichaOrdenTrabajoActivity.this);
                                    if (linea.getMarcaje() != null) {
                                        // Same rule as the other scan button: 49375 instead of the
                                        // library default marks the scan as the second marking.
                                        scanIntegrator.setRequestCode(CB_END_REQUEST_CODE);
                                    }
                                    scanIntegrator.initiateScan();
                                }
                            });
                        } else {
                            btnCodigoBarras.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        btnCodigoBarras.setVisibility(View.GONE);
                        ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
                    }
                }
            }
            if (Company.isRycam()) {
                ViewUtils.setVisibility(this, R.id.AddCheck, View.VISIBLE);
                ImageButton AddCheck = (ImageButton) findViewById(R.id.AddCheck);
                if (AddCheck != null) {
                    AddCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogChecks(-1);
                        }
                    });
                }

            }
        }
        // modificar datos tecnicos
        if (Company.verDatosTecnicos() || Company.verPlantillaDatosTecnicos()) {
            Button btnDatosTecnicos = (Button) findViewById(R.id.btnDatosTecnicos);
            if (btnDatosTecnicos != null && aparato != null) {
                // For one company, the listener is attached while the button keeps its layout
                // visibility.
                if (!Company.isMalift()) {
                    btnDatosTecnicos.setVisibility(View.VISIBLE);
                }
                btnDatosTecnicos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A template screen takes priority over the apparatus data screens.
                        if (Company.verPlantillaDatosTecnicos()) {
                            ViewUtils.showPlantillaDatosTecnicosActivity(FichaOrdenTrabajoActivity.this, orden.getCodigoAparato());
                        } else {
                            if (Company.isLazaro()) {
                                Intent intent = new Intent(FichaOrdenTrabajoActivity.this, FichaAparatoLazaroActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("CODIGO_APARATO", orden.getCodigoAparato());
                                bundle.putString("TIP_APARATO", aparato.getTipoAparato());
                                bundle.putString("MOD_APARATO", aparato.getTipoAparato2());
                                bundle.putString("TIP_BTN", "generico");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(FichaOrdenTrabajoActivity.this, (Company.isAsgonza() || Company.isJarama()) ? FichaAparatoAsgonzaActivity.class : FichaAparatoActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("CODIGO_APARATO", orden.getCodigoAparato());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        }

        if (Company.isLazaro()) {
            Button btnDatosTecnicosEspecificos = (Button) findViewById(R.id.btnDatosTecnicosEspecificos);
            if (btnDatosTecnicosEspecificos != null && aparato != null) {
                // The specific data button is shown only for these four apparatus types and hidden
                // for all others.
                if (aparato.getTipoAparato().equals("AE1") || aparato.getTipoAparato().equals("AE2") || aparato.getTipoAparato().equals("AH1") || aparato.getTipoAparato().equals("AH2")) {
                    btnDatosTecnicosEspecificos.setVisibility(View.VISIBLE);
                    btnDatosTecnicosEspecificos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FichaOrdenTrabajoActivity.this, FichaAparatoLazaroActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("CODIGO_APARATO", orden.getCodigoAparato());
                            bundle.putString("TIP_APARATO", aparato.getTipoAparato());
                            bundle.putString("MOD_APARATO", aparato.getTipoAparato2());
                            bundle.putString("TIP_BTN", "especifico");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                } else {
                    btnDatosTecnicosEspecificos.setVisibility(View.GONE);
                }
            }
        }
        ImageButton emails = (ImageButton) findViewById(R.id.btnEmails);
        if (emails != null) {
            emails.setOnClickListener((View v) -> {
                // This passes true for email picking.
                selectContacto(false, true);
            });
        }

        if (Company.isCamprubi()) {
            // For this company, the order's finished mark overrides the line's state that was
            // filled earlier.
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, orden.isMarcaFinalizado());
            ViewUtils.fillBoolean(this, R.id.finalizado, orden.isMarcaFinalizado());
        }

        if (Company.isExtinsa()) {
            // Each checkbox reflects whether the first or second marking has been recorded.
            ViewUtils.fillBoolean(this, R.id.cb_foso, linea.getMarcaje() != null);
            ViewUtils.fillBoolean(this, R.id.cb_cabina, linea.getMarcaje2() != null);
        }

        if (Company.isAitana() || Company.isSesElevacion() || Company.isBadescu() || Company.isElevador() || Company.isDasan() || Company.isEMSI() || Company.isAscel()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.notas_aparato3, R.id.notas_aparato_text3);
            if (aparato != null)
                ViewUtils.fillString(this, R.id.notas_aparato3, aparato.getUbicacionContrapeso());
        }
        if (Company.isExcel()) {
            ViewUtils.setVisibility(this, R.id.btnNavigator, View.VISIBLE);
            ViewUtils.setOnClickListener(this, R.id.btnNavigator, (View v) -> {
                new MapsNavigator(aparato).showRoute(this);
            });
        } else if (Company.isSoler()) {
            ViewUtils.setVisibility(this, R.id.panel_aparato_parado, View.GONE);
        } else if (Company.isSetel()) {
            ViewUtils.setVisibility(this, R.id.panel_aparato_parado, View.GONE);
        }
        //CUSTOM-CONTROLES
        loadCustomModelManager();
        // Controles de CLIENTE
        if (clientHelper != null)
            clientHelper.loadModel();
        // Controles de Administracion
        if (adminHelper != null)
            adminHelper.loadModel();
        // Controles de EXTINTORES
        if (extintorHelper != null)
            extintorHelper.loadModel();
        // Controles de BIES
        if (biesHelper != null)
            biesHelper.loadModel();

        // The keyboard is hidden once the fields are filled so the screen does not open with it.
        ViewUtils.hideKeyboard(this);
        if (Company.isCidesur()) {
            ViewUtils.setVisibility(this, R.id.obs_pda_tra, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_tra, View.VISIBLE);
            if (aparato != null && aparato.getObservacionesPDA() != null)
                ViewUtils.fillString(this, R.id.observaciones_pda_tra, aparato.getObservacionesPDA());
        }
        if (Company.isServiates()) {
            if (linea.getEmailPDA() != null) {
                ViewUtils.fillString(this, R.id.email_pda, linea.getEmailPDA());
            }
        }
        if (Company.isRpaAutmatismos()) {
            List<Contacto> contactoList = DataContext.getContactos().getByCodigoCliente(orden.getCodigoCliente());
            Aparato aparato2 = DataContext.getAparatos().getByCodigoAparato(orden.getCodigoAparato());
            // Falls back to the apparatus's client contacts when the order's client has none
            if (aparato2 != null && (contactoList == null || contactoList.isEmpty())) {
                contactoList = DataContext.getContactos().getByCodigoCliente(aparato2.getCodigoCliente());
            }
            if (contactoList != null) {
                // Contacts are tried in order, and each one overwrites the order's contact name
                // and phone. The loop stops at the first contact that has both. If none does, the
                // last contact's values remain. An empty list leaves the order untouched.
                for (Contacto contacto : contactoList) {
                    orden.setperCon(contacto.getNombre());
                    orden.setTelefonoContacto(contacto.getTelefono());
                    if (orden.getperCon() != null && orden.getTelefonoContacto() != null) {
                        break;
                    }
                }
            }
            ViewUtils.setVisibility(this, R.id.frame_telefonos, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.subframetel2, View.GONE);
            ViewUtils.setVisibility(this, R.id.persona_contactoApa, View.VISIBLE);
            if (orden.getTelefonoContacto() != null)
                ViewUtils.fillString(this, R.id.telefono_apa1, orden.getTelefonoContacto());
            if (orden.getperCon() != null)
                ViewUtils.fillString(this, R.id.persona_contactoApa, orden.getperCon());
            ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa1, callClicklistener);
        }
        if (Company.isPlenoVivir()) {
            ViewUtils.setVisibility(this, R.id.resolucion, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_observaciones_incidencia, View.VISIBLE);
            if (linea.getFechaFin() != null) {
                // The copy buttons appear only after the line has an end date.
                ViewUtils.setVisibility(this, R.id.btnOpiarObservacionesLeves, View.VISIBLE);
                ViewUtils.setFocusable(this, R.id.btnOpiarObservacionesLeves, true);
                ViewUtils.setEnabled(this, R.id.btnOpiarObservacionesLeves, true);
                View btnCopiarObservacionesLeves = this.findViewById(R.id.btnOpiarObservacionesLeves);
                if (btnCopiarObservacionesLeves != null) {
                    btnCopiarObservacionesLeves.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // The minor notes come from the internal notes field, and the serious
                            // ones from the resolution field. This matches the fields they fill
                            // above.
                            ClipData clip = ClipData.newPlainText("texto", linea.getObservacionesInternas());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(FichaOrdenTrabajoActivity.this, "Observaciones leves copiadas al portapapeles", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                ViewUtils.setVisibility(this, R.id.btnOpiarObservacionesGraves, View.VISIBLE);
                ViewUtils.setFocusable(this, R.id.btnOpiarObservacionesGraves, true);
                ViewUtils.setEnabled(this, R.id.btnOpiarObservacionesGraves, true);
                View btnCopiarObservacionesGraves = this.findViewById(R.id.btnOpiarObservacionesGraves);
                if (btnCopiarObservacionesGraves != null) {
                    btnCopiarObservacionesGraves.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("texto", linea.getResolucion());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(FichaOrdenTrabajoActivity.this, "Observaciones graves copiadas al portapapeles", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

	private void loadCustomModelManager()
	{
		// Only the first matching company in this chain is applied. A company that meets more than
		// one check gets only the earlier branch, so the order of branches matters.
		if (Company.isIberia())
			loadModelIberia();
		else if (Company.isManinter())
			loadModelManinter();
		else if (Company.isBaseBertako())
			loadModelBertan();
		else if (Company.isMelco())
			loadmodelMelco();
		else if (Company.isAsmen())
			loadmodelAsmen();
		else if (Company.isAndes() || Company.isPlenoVivir())
			loadModelAndes();
		else if (Company.isAutomatismosHuelva())
			loadModelAutomatismosHuelva();
		else if (Company.isCume24())
			loadModelCume24();
		else if (Company.isNexoted())
			loadModelNexoted();
		else if (Company.isOBL())
			loadModelOBL();
		else if (Company.isScoteclift()|| Company.isHoistEngineering())
			loadModelScoteclift();
		else if (Company.isGta())
			loadModelGta();
		else if (Company.isAisdel() || Company.isBaseAisdel())
			loadModelAisdel();
		else if (Company.isCCMedico())
			loadModelCCMedico();
		else if (Company.isCisan())
			loadModelCisan();
		else if (Company.isElevaris())
			loadModelElevaris();
		else if (Company.isIMCA())
			loadModelImca();
		else if (Company.isMalift())
			loadModelMalift();
		else  if (Company.isPortesFernandez()||Company.isIntegramatic() || Company.isRpaAutmatismos())
			loadModelPortes();
		else if (Company.isHeras())
			loadModelHeras(false);
		else if (Company.isIlles())
			loadModelIlles();
		else  if (Company.isCiasur())
			loadModelCiasur();
		else if (Company.isDurango())
			loadModelDurango();
		else if (Company.isBaseQualityDoors())
			loadModelQualityDoors();
		else if (Company.isPadilla() || Company.isKarbar() ||Company.isReincar() )
			loadModelPadilla();
		else if (Company.isDermisa())
			loadModelDermisa();
		else  if (Company.isAPM())
			loadModelAPM();		
		else  if (Company.isIsArquitecturaysentido())
			loadModelArquitecturaySentido();
		else if(Company.isBaseRetec())
			loadModelBaseRetec();
		
		else if(Company.isAlapontSL())
			loadModelAlapontSL();
		else if(Company.isAlapont())
			loadModelAlapont();
		
		else if(Company.isPulse())
			loadModelPulse();
		
		else if(Company.isABA() ||Company.isMeleva() || Company.isReco())
			loadModelABA();
		
		// This is a separate if, not part of the else-if chain above, so the JaDelCampo layout is
		// applied even when an earlier branch has already matched.
		if(Company.isJaDelCampo())
			loadModelJadelCampo();
		

	}
	
	private void loadModelJadelCampo() {
		
		ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento, View.VISIBLE);
		
		ViewUtils.setText(this,  R.id.lbl_horas_funcionamiento, "Nº Horas");
		
		// The final false argument is passed through to ViewUtils.fillDouble unchanged.
		ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, linea.getHorasFuncionamiento(), false);
		
		
	}

	private void loadModelABA() {
		
		
		// This hides the main form's email, photo, notice, vehicle, barcode and description
		// widgets. Their counterparts are shown inside the signature frame below.
		ViewUtils.setVisibility(this, View.GONE, new int[]{R.id.lbl_email_pda, R.id.email_pda1,R.id.imprimir_fotos, R.id.num_aviso_text, R.id.num_aviso, R.id.btnFichajeVehiculo, R.id.btnCodigoBarras, R.id.descripcion_trabajos, 
				R.id.obs_trabajos, R.id.frame_horas_firmas });
		
		ViewUtils.setVisibility(this, R.id.frame_finalizado_firmas, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.imprimir_fotosEnFirma, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.lbl_email_pda_firma, View.VISIBLE);
		
		ViewUtils.setVisibility(this, R.id.fram_mail_parte, View.VISIBLE);
		
		if (linea!=null)
		{
			ViewUtils.fillString(this, R.id.fecha_inicio_firmas , StringUtils.getStringDateTime(linea.getFechaInicio()));
			// Imeleva shows the editable end date (getFechaFinEdit); other companies in this
			// layout show getFechaFin.
			if (Company.isImeleva())
				ViewUtils.fillString(this, R.id.fecha_fin_firmas , StringUtils.getStringDateTime(linea.getFechaFinEdit()));
			else
				ViewUtils.fillString(this, R.id.fecha_fin_firmas , StringUtils.getStringDateTime(linea.getFechaFin()));
			ViewUtils.fillString(this, R.id.fecha_desplazamiento_firmas , StringUtils.getStringDateTime(linea.getFechaDesplazamiento()));
		
		}
		
		ImageButton btnTi = (ImageButton)findViewById(R.id.btnEmails);
		if(btnTi!=null)
		{
			btnTi.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v) 
	            {
	                selectContacto(false,true);
	            }
	        });
		}
		
		ViewUtils.setOnClickListener(this, R.id.fecha_inicio_firmas, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This listener runs outside the null check above, so it dereferences linea when
				// the view is clicked and requires linea to be set by then.
				showDateTime(TIME_DIALOG_FECHA_INICIO, linea.getFechaInicio());
			}
		});
		
		ViewUtils.setOnClickListener(this, R.id.fecha_fin_firmas, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The end-date picker opens seeded with the start date, not the end date. Request
				// code 901 tells its result apart from 900 (start) and 902 (travel).
				showDateTime(TIME_DIALOG_FECHA_FIN, linea.getFechaInicio());
			}
		});
		
		ViewUtils.setOnClickListener(this, R.id.fecha_desplazamiento_firmas, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDateTime(TIME_DIALOG_FECHA_DESPLAZAMIENTO, linea.getFechaDesplazamiento());
			}
		});
		
	}

	private void loadModelIlles() 
	{
		// The phone, phone-model and key fields start disabled. The datos_cliente button below
		// enables them for editing.
		ViewUtils.setVisibility(this, View.VISIBLE, new int[]{R.id.telefono_cliente_text_titulo,R.id.telefono_cliente_editable,R.id.modelo_telefono_titulo, R.id.datos_cliente, R.id.modelo_telefono_editable, R.id.llaves_cliente_text_titulo, R.id.llaves_cliente_editable});
		if( aparato!=null)
		{
			ViewUtils.fillString(this, R.id.telefono_cliente_editable, aparato.getTelefono());
			ViewUtils.fillString(this, R.id.modelo_telefono_editable, aparato.getModeloTelefono());
			ViewUtils.fillString(this, R.id.llaves_cliente_editable, aparato.getLlaves());
		}
		
		Button btnDatosCliente = (Button)findViewById(R.id.datos_cliente);
		
		final EditText telefono = (EditText)findViewById(R.id.telefono_cliente_editable);
		final EditText modeloTelefono = (EditText)findViewById(R.id.modelo_telefono_editable);
		final EditText llaves = (EditText)findViewById(R.id.llaves_cliente_editable);
		if(btnDatosCliente!=null)
		{
			btnDatosCliente.setOnClickListener(new View.OnClickListener()
	        {
				
	            @Override
	            public void onClick(View v) 
	            {
	            	// These views come from findViewById and are not null-checked. If the layout
	            	// lacks any of them, the click throws.
	            	telefono.setEnabled(true);
					modeloTelefono.setEnabled(true);
					llaves.setEnabled(true);
	            }
	        });
		}
		
	}

	private void loadModelCiasur() {
		//GONE
		ViewUtils.setVisibility(this, View.GONE, new int[]{R.id.lbl_email_pda,R.id.email_pda1,R.id.imprimir_fotos,R.id.num_aviso_text, R.id.num_aviso,R.id.btnFichajeVehiculo , R.id.btnCodigoBarras});
		
		ViewUtils.setVisibility(this, R.id.frame_finalizado_firmas, View.VISIBLE);
		
		ViewUtils.setVisibility(this, View.GONE, new int[]{R.id.frame_desplazamiento_firmas , R.id.frame_horas_firmas});
		
		// linea is used without a null check here, so the Ciasur layout requires a loaded line.
		ViewUtils.fillString(this, R.id.fecha_inicio_firmas, StringUtils.getStringDateTime(linea.getFechaInicio()));
		
		ViewUtils.setVisibility(this, View.VISIBLE, new int[]{R.id.label_email_pda,R.id.email_pda, R.id.btnEmails,R.id.imprimir_fotosEnFirma_final });
		
		ViewUtils.fillString(this, R.id.email_pda, linea.getEmailPDA());
	}

	private void loadModelIberia()
	{
		ViewUtils.setVisibility(this, R.id.num_horas_trabajo, View.VISIBLE);

		// The hours field is filled before its label is made visible. Both steps are needed for
		// the field to appear with its label.
		ViewUtils.fillDouble(this, R.id.num_horas_trabajo, linea.getHorasFacturableTrabajo(), false);
		ViewUtils.setVisibility(this, R.id.lbl_horas_trabajo, View.VISIBLE);
	}

	private void loadModelPortes()
	{
		ViewUtils.setVisibility(this, R.id.importe_pago_fijo_frame, View.GONE);

		ViewUtils.setVisibility(this, R.id.pago_fijo, View.GONE);

		ViewUtils.setVisibility(this, R.id.forma_cobro_frame, View.GONE);

		ViewUtils.setVisibility(this, R.id.piso_firmante_text, View.GONE);
		ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
		ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);
		ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);

		ViewUtils.fillString(this, R.id.email_pda1, orden.getEmail());
		ViewUtils.setVisibility(this, R.id.num_parte_pda_title, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);

		ViewUtils.setVisibility(this, R.id.text_estado_puerta_port, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.estado_puerta_port, View.VISIBLE);

		ViewUtils.setVisibility(this, R.id.frame_finalizado_firmas, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.lbl_fechaInicio_firmas, View.GONE);
		ViewUtils.setVisibility(this, R.id.fecha_inicio_firmas, View.GONE);
		ViewUtils.setVisibility(this, R.id.lbl_fecha_fin_firmas, View.GONE);
		ViewUtils.setVisibility(this, R.id.fecha_fin_firmas, View.GONE);

		ViewUtils.setVisibility(this, R.id.frame_horas_firmas, View.VISIBLE);

		ViewUtils.setVisibility(this, R.id.txtestadoParado, View.VISIBLE);

		ViewUtils.fillString(this, R.id.txtestadoParado, "Puerta Parada");

		ViewUtils.setText(this, R.id.observaciones_linea_text, "Observaciones Internas");

		ViewUtils.setText(this, R.id.label_fecha_desplazamiento_firmas, "Horas Desplazamiento");
		// The travel field shows a number of hours rather than a date, to match the label changed
		// just above.
		ViewUtils.fillDouble(this, R.id.fecha_desplazamiento, linea.getHorasFacturableDesplazamiento(), false);

		TextView tvi = (TextView)findViewById(R.id.fecha_desplazamiento_firmas);
		if(tvi!=null)
		{
			tvi.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v) 
	            {
	                showDialog(TIME_DIALOG_DESPLAZAMIENTO_ID_HRS);
	            }
	        });
		}
		
		TextView tvi2 = (TextView)findViewById(R.id.fecha_horas_firmas);
		if(tvi2 !=null)
		{
			tvi2.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v) 
	            {
	            	// RpaAutmatismos uses dialog 803 for hours, and the other companies in this
	            	// layout use 801. The travel field always uses 802.
	            	if(Company.isRpaAutmatismos())
	            	{
	            		showDialog(DATE_DIALOG_FECHA_DESPLAZAMIENTO);
	            	}
	            	else
	            	{
	            		showDialog(TIME_DIALOG_HORA_HR);	
	            	}
	            }
	        });
		}
		
		// This layout always marks the line as finished at signature time.
		ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, true);
		
		// For RpaAutmatismos, pause handling and the start-OT controls are set up after the rest
		// of this layout.
		if(Company.isRpaAutmatismos())
		{
			pausarOT(R.id.btnPausarV2);
			loadIniciarOT();
		}
		
	}

	private void loadModelMalift() 
	{
		// The RAE number and the pause setup apply only when an apparatus is loaded.
		if( aparato != null)
		{
			ViewUtils.setVisibility(this, R.id.frame_rae_aparato, View.VISIBLE);
			ViewUtils.fillString(this, R.id.rae_aparato, aparato.getNumRAE());
			pausarOT(R.id.btnPausarV2);
		}
	}

	private void loadModelHeras(boolean actualizarObsevaciones){
		//ACTUALIZAR LAS OBSERVACIONES de la ficha
		
		if(actualizarObsevaciones )
		{
			// aparato is dereferenced here before any null check, so this branch requires a
			// non-null aparato whose code is found locally. aparatoLocal is also used without a
			// null check.
			Aparato aparatoLocal = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
			
			aparato.setObservaciones(aparatoLocal.getObservaciones());
			ViewUtils.fillString(this, R.id.observaciones_pda1, aparatoLocal.getObservacionesPDA());
			// The field has just been filled from aparatoLocal, so this compares the apparatus's
			// PDA observations with the stored value. The apparatus is marked for transfer only
			// when they differ.
			if (aparato!=null && !StringUtils.isEquals(aparato.getObservacionesPDA(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparatoLocal.getObservacionesPDA())))
			{
				aparato.setObservacionesPDA( ViewUtils.getStringView(this, R.id.observaciones_pda1, aparatoLocal.getObservacionesPDA()));
				aparato.setPendienteTraspaso(true);
			}	
		}
		else
		{
			// Copies the PDA observations back from the screen and flags the apparatus for
			// transfer only when the text changed. Unchanged text leaves the pending flag as it
			// was.
			if (aparato!=null && !StringUtils.isEquals(aparato.getObservacionesPDA(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA())))
			{
				aparato.setObservacionesPDA( ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA()));
				aparato.setPendienteTraspaso(true);
			}	
		}
	}

	private void loadModelElevaris() 
	{
		ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
	}

	private void loadModelPulse() {
		ViewUtils.setVisibility(this, R.id.frame_checks, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.indebido_resolucion, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.normal_resolucion, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.finalizadoEnFirma_resolucion, View.GONE);
		ViewUtils.setVisibility(this, R.id.vandalismo_resolucion, View.GONE);
		ViewUtils.setVisibility(this, R.id.estadoAparato_resolucion, View.GONE);
		
		modificarResolucion();
		
		// The checkboxes are filled before their listeners are attached, so filling them does not
		// trigger modificarResolucion or write back to linea.
		ViewUtils.fillBoolean(this, R.id.indebido_resolucion, linea.isIndebido());
		ViewUtils.fillBoolean(this, R.id.normal_resolucion, linea.isNormal());
		
		
        final CheckBox cbNormal =(CheckBox)findViewById(R.id.normal_resolucion);
        final CheckBox cbIndebido =(CheckBox)findViewById(R.id.indebido_resolucion);
        
        if (cbNormal != null)
        {
        	cbNormal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
            {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
                {
                	// modificarResolucion runs before the changed value is written to linea, so it
                	// sees the checkbox states rather than the stored flags.
                	modificarResolucion();
                	// Reads the checkbox back, with the current flag as the fallback value. This
                	// keeps linea in step with each toggle.
                	linea.setNormal(ViewUtils.getBooleanView(FichaOrdenTrabajoActivity.this, R.id.normal_resolucion, linea.isNormal()));
                }
            });
        }
        if (cbIndebido != null)
        {
        	cbIndebido.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
            {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
                {
                	modificarResolucion();
                	linea.setIndebido(ViewUtils.getBooleanView(FichaOrdenTrabajoActivity.this, R.id.indebido_resolucion, linea.isIndebido()));
                }
            });
        }
		
		// Saves linea once, after the initial fill. Later checkbox toggles change linea in memory
		// only and are not saved here.
		DataContext.getOrdenesTrabajo().update(linea);
	}

	/**
	 * Only returns the trabajoIniciado field, which starts as false.
	 */
	private boolean isTrabajoIniciado() {
		return trabajoIniciado;
	}

	
	private void loadModelAisdel() 
	{
		ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);

		ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
		ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.GONE);

		ViewUtils.setText(this, R.id.piso_firmante_text, "Cargo");
		
		// The finished checkbox reflects the stored flag here. Other layouts force it to true.
		ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
		ViewUtils.setText(this, R.id.finalizadoEnFirma, "Finalizado");
		if (Company.isImeleva())
		{
			ViewUtils.setVisibility(this, R.id.cbSegundooperario, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cbSegundooperario, linea.isSegundoOperario());
			ViewUtils.setVisibility(this, R.id.cbMediaDieta, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cbMediaDieta, linea.isMediaDieta());
			ViewUtils.setVisibility(this, R.id.cbUsaPlataforma, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cbUsaPlataforma, linea.isUsaPlataforma());
			
			ViewUtils.setVisibility(this, R.id.frame_finalizado_firmas, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frame_horas_firmas, View.GONE);
			
			ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento, View.VISIBLE);
			// The operating-hours field is shown but read-only for Imeleva.
			ViewUtils.setEnabled(this, R.id.num_horas_funcionamiento, false);
			
			ViewUtils.setOnClickListener(this, R.id.fecha_inicio_firmas, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDateTime(TIME_DIALOG_FECHA_INICIO, linea.getFechaInicio());
				}
			});
			
			ViewUtils.setOnClickListener(this, R.id.fecha_fin_firmas, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The end-date picker is seeded with the start date, as in the ABA layout.
					showDateTime(TIME_DIALOG_FECHA_FIN, linea.getFechaInicio());
				}
			});
			
			ViewUtils.setOnClickListener(this, R.id.fecha_desplazamiento_firmas, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDateTime(TIME_DIALOG_FECHA_DESPLAZAMIENTO, linea.getFechaDesplazamiento());
				}
			});
			
			// The date texts are filled only when linea is set. The listeners above still read
			// linea when clicked.
			if (linea!=null)
			{
				ViewUtils.fillString(this, R.id.fecha_inicio_firmas , StringUtils.getStringDateTime(linea.getFechaInicio()));
				ViewUtils.fillString(this, R.id.fecha_fin_firmas , StringUtils.getStringDateTime(linea.getFechaFinEdit()));
				ViewUtils.fillString(this, R.id.fecha_desplazamiento_firmas , StringUtils.getStringDateTime(linea.getFechaDesplazamiento()));
			
			}
		}
	}

    private void loadModelCCMedico() {
        ViewUtils.setVisibility(this, R.id.num_aviso_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso,  View.GONE);

        ViewUtils.setVisibility(this, R.id.btnCodigoBarras,  View.GONE);

        ViewUtils.setVisibility(this, R.id.frameCCMedico, View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.afectaCadenaDosimetrica, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.firmaAplicacionPhillips, View.VISIBLE);


        ViewUtils.fillDouble(this, R.id.horasCC, linea.getHorasFuncionamiento(), false);

        ViewUtils.fillString(this, R.id.kmsCC, linea.getKmsParte());


        ViewUtils.fillBoolean(this, R.id.afectaCadenaDosimetrica, orden.isAfectaCadenaDosimetrica());
        ViewUtils.fillBoolean(this, R.id.firmaAplicacionPhillips, orden.isFirmaAplicacionPhillips());

        ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.GONE);

        ViewUtils.setText(this, R.id.piso_firmante_text, "Cargo");

        ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        ViewUtils.setText(this, R.id.finalizadoEnFirma, "Finalizado");

        ViewUtils.setText(this, R.id.lbl_email_pda, "Email");
        ViewUtils.setText(this, R.id.observaciones_ot_text, "Trabajo a realizar");

        ViewUtils.setVisibility(this, R.id.trabajos_ccmedico, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.descripcion_trabajos,  View.GONE);
        ViewUtils.setVisibility(this, R.id.obs_trabajos,  View.GONE);

        ViewUtils.fillString(this, R.id.txt_caso, orden.getCaso());
        ViewUtils.fillString(this, R.id.txt_wo, orden.getWo());
        ViewUtils.fillString(this, R.id.txt_num_solicitud, orden.getNumSolicitud());

        // The request codes 900–905 pick which date of linea the DateTimeActivity result belongs
        // to. 900 and 901 are also used by loadModelNexoted for the same start/end dates, so they
        // must stay the same in both places.
        ViewUtils.setOnClickListener(this, R.id.txt_hora_incio_CC, v -> {showDateTime(TIME_DIALOG_FECHA_INICIO, linea.getFechaInicio());});
        ViewUtils.setOnClickListener(this, R.id.txt_hora_fin_CC, v -> {showDateTime(TIME_DIALOG_FECHA_FIN, linea.getFechaFin());});
        ViewUtils.setOnClickListener(this, R.id.txt_hora_incio_desplazamiento_CC, v -> {showDateTime(TIME_DIALOG_FECHA_DESPLAZAMIENTO, linea.getFechaDesplazamiento());});
        ViewUtils.setOnClickListener(this, R.id.txt_hora_fin_desplazamiento_CC, v -> {showDateTime(TIME_DIALOG_HORA_FIN_DESPLAZAMIENTO, linea.getFechaFinDesplazamiento());});


        ViewUtils.fillString(this, R.id.observaciones_internas_CC,  linea.getObservacionesInternas());

        ViewUtils.fillString(this, R.id.txt_hora_incio_CC, parseDateToHour(linea.getFechaInicio()));
        ViewUtils.fillString(this, R.id.txt_hora_fin_CC, parseDateToHour(linea.getFechaFin()));

        //Fecha desplazamiento principal
        ViewUtils.fillString(this, R.id.txt_hora_incio_desplazamiento_CC, parseDateToHour(linea.getFechaDesplazamiento()));
        ViewUtils.fillString(this, R.id.txt_hora_fin_desplazamiento_CC, parseDateToHour(linea.getFechaFinDesplazamiento()));

        // The second travel block only gets its values and pickers once the first trip has both a
        // start and an end. Until then the _CC_2 fields keep no listener and cannot be edited.
        if(linea.getFechaDesplazamiento() != null &&
                linea.getFechaFinDesplazamiento() != null){
            ViewUtils.setFocusable(this, R.id.txt_hora_incio_desplazamiento_CC_2,  false);
            ViewUtils.setFocusable(this, R.id.txt_hora_fin_desplazamiento_CC_2,  false);

            //Fecha desplazamiento2
            ViewUtils.fillString(this, R.id.txt_hora_incio_desplazamiento_CC_2, parseDateToHour(linea.getFechaInicioDesplazamiento2()));
            ViewUtils.fillString(this, R.id.txt_hora_fin_desplazamiento_CC_2, parseDateToHour(linea.getFechaFinDesplazamiento2()));

            ViewUtils.setOnClickListener(this, R.id.txt_hora_incio_desplazamiento_CC_2, v -> {showDateTime(TIME_DIALOG_HORA_INICIO_DESPLAZAMIENTO_2, linea.getFechaInicioDesplazamiento2());});
            ViewUtils.setOnClickListener(this, R.id.txt_hora_fin_desplazamiento_CC_2, v -> {showDateTime(TIME_DIALOG_HORA_FIN_DESPLAZAMIENTO_2, linea.getFechaFinDesplazamiento2());});

        }

        // The hours are only worked out when both ends of an interval exist. The last argument
        // picks the slot: 0 for work, 1 for the first trip, 2 for the second trip.
        if(linea.getFechaInicio() != null && linea.getFechaFin() != null){
            calculateNumHoras(linea.getFechaInicio(),linea.getFechaFin(), 0);
        }

        if(linea.getFechaDesplazamiento() != null && linea.getFechaFinDesplazamiento() != null){
            calculateNumHoras(linea.getFechaDesplazamiento(),linea.getFechaFinDesplazamiento(), 1);
        }

        if(linea.getFechaInicioDesplazamiento2() != null && linea.getFechaFinDesplazamiento2() != null){
            calculateNumHoras(linea.getFechaInicioDesplazamiento2(),linea.getFechaFinDesplazamiento2(), 2);
        }
    }

    private void loadModelGta() {
        // A line with no stored email is prefilled from the client's contacts. An email already
        // saved on the line always takes priority over that list.
        if(StringUtils.isEmpty(linea.getEmailPDA())) {
            ViewUtils.fillString(this, R.id.email_pda_firma, emailsWithEnvioPartes());
        }
        else {
            ViewUtils.fillString(this, R.id.email_pda_firma, linea.getEmailPDA());
        }

        ViewUtils.setVisibility(this, R.id.lbl_email_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda1,  View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_email_pda_firma,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.email_pda_firma,  View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.enviarPorEmail_con_cb, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.frame_envio_partes_mail_otros, View.VISIBLE);

        ViewUtils.fillBoolean(this, R.id.email_pda_firma_enviar, linea.isEnviarPorEmail());
        ViewUtils.fillBoolean(this, R.id.email_pda_firma_enviar_cliente, linea.isEnviarPorEmailCliente());
        ViewUtils.fillBoolean(this, R.id.email_pda_firma_enviar_comercial, linea.isEnviarPorEmailComercial());

        ViewUtils.setVisibility(this, R.id.lbl_observaciones_internas_page_1, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.observaciones_internas_page_1, View.VISIBLE);

        ViewUtils.fillString(this, R.id.observaciones_internas_page_1, linea.getObservacionesInternas());
        ViewUtils.setVisibility(this, View.GONE, R.id.texto_cargo, R.id.cargo);

        ViewUtils.setVisibility(this, R.id.frame_incidencia, View.VISIBLE);
        ViewUtils.fillBoolean(this, R.id.incidencia, linea.isIncidencia());
    }

    private String emailsWithEnvioPartes() {
        List<Contacto> listaContactos = DataContext.getContactos().getByCodigoCliente(orden.getCodigoCliente());
        StringBuilder emails = new StringBuilder();
        if (listaContactos != null) {
            for (Contacto contacto : listaContactos) {
                if (contacto.isEnviarMail() && !StringUtils.isEmpty(contacto.getEmail())) {
                    emails.append(contacto.getEmail()).append(";");
                }
            }
        }
        return  emails.toString();
    }

    private void loadModelScoteclift() {
        //Estado en parado
        ViewUtils.setVisibility(this,R.id.txtestadoParado,View.VISIBLE);
        ViewUtils.fillString(this,R.id.txtestadoParado,"Unit Left Off");

        // The spinner must be filled before setSpinnerItem runs. Otherwise there is no entry to
        // match the stored incidencia value against.
        ViewUtils.fillSpinner(this, R.id.incidencia_firma,R.array.incidencia_firma_array_scoteclift);

        //Una vez cargado el spinner hay que ponerle la selección
        if(linea!=null) {
            ViewUtils.setSpinnerItem(this,R.id.incidencia_firma,linea.getIncidenciaFirma());

        }

    }

    private void loadModelOBL() {
        ViewUtils.setVisibility(this, R.id.num_aviso_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso,  View.GONE);
        ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo,  View.GONE);

        ViewUtils.setVisibility(this, R.id.obs_trabajos,  View.GONE);
        ViewUtils.setVisibility(this, R.id.descripcion_trabajos,  View.GONE);
    }

    private void loadModelNexoted() {
        ViewUtils.setEnabled(this, R.id.descripcion_trabajos, false);

        ViewUtils.setText(this, R.id.obs_trabajos, R.string.trabajos);

        ViewUtils.setVisibility(this, R.id.frame_finalizado_firmas, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.frame_desplazamiento_firmas, View.GONE);

        ViewUtils.fillString(this, R.id.fecha_inicio_firmas, StringUtils.getStringDateTime(linea.getFechaInicio()));
        ViewUtils.fillString(this, R.id.fecha_fin_firmas, StringUtils.getStringDateTime(linea.getFechaFin()));

        ViewUtils.fillString(this, R.id.fecha_desplazamiento_firmas, StringUtils.getStringDateTime(linea.getFechaDesplazamiento()));
        ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        ViewUtils.setOnClickListener(this, R.id.fecha_inicio_firmas, v -> {showDateTime(TIME_DIALOG_FECHA_INICIO, linea.getFechaInicio());});
        ViewUtils.setOnClickListener(this, R.id.fecha_fin_firmas, v -> {showDateTime(TIME_DIALOG_FECHA_FIN, linea.getFechaFin());});
        ViewUtils.setVisibility(this, R.id.num_aviso_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso,  View.GONE);

        ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo,  View.GONE);
        ViewUtils.setText(this, R.id.finalizadoEnFirma, R.string.finalizado);
    }

    public void showDateTime(int requestCode, Date date) {
        Intent intent = new Intent(this, DateTimeActivity.class);
        if (date != null) {
            intent.putExtra("PARAM_DATE", date.getTime());
        }
        startActivityForResult(intent, requestCode);
    }

    private void loadModelCume24() {
        ViewUtils.setVisibility(this, R.id.finalizado,  View.GONE);
        ViewUtils.setVisibility(this, R.id.finalizadoEnFirma,  View.GONE);
    }

    private void loadModelAutomatismosHuelva() {
        ViewUtils.setVisibility(this, R.id.cb_cabina,  View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_maquinas,  View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_polea,  View.GONE);
        ViewUtils.fillString(this, R.id.cb_foso, "Etiqueta");
        ViewUtils.setVisibility(this, R.id.observaciones_pda,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.observaciones_pda_text,  View.VISIBLE);
        if(aparato != null)
            ViewUtils.setText(this, R.id.observaciones_pda, aparato.getObservaciones());
    }

    private void loadModelAndes() {
        ViewUtils.setVisibility(this, R.id.num_aviso_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso,  View.GONE);

        ViewUtils.setVisibility(this, R.id.estadoAparato,  View.GONE);
        ViewUtils.setVisibility(this, R.id.estadoAparatoFirma,  View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.lista_trabajos_realizados,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.finalizado,  View.GONE);
        ViewUtils.setVisibility(this, R.id.obs_trabajos,  View.GONE);
        ViewUtils.setVisibility(this, R.id.descripcion_trabajos,  View.GONE);

        ViewUtils.setVisibility(this, R.id.chk_urgente,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.chk_porfacturar,  View.VISIBLE);

        ViewUtils.fillBoolean(this, R.id.chk_urgente, linea.isUrgente());
        ViewUtils.fillBoolean(this, R.id.chk_porfacturar, linea.isPorFacturar());
    }

    private void loadmodelAsmen() {
        ViewUtils.setVisibility(this, R.id.lbl_email_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda1,  View.GONE);
    }

    private void loadmodelMelco() {
        // Any failure while filling or selecting the spinner is logged and ignored, so the screen
        // still opens. In that case the spinner may stay empty or unselected.
        try{

            ViewUtils.fillSpinner(this,R.id.incidencia_firma,R.array.incidencia_firma_array_melco);
            ViewUtils.setSpinnerItem(this,R.id.incidencia_firma,linea.getIncidenciaFirma());
        }
        catch(Exception ex)
        {
            Log.i("FichaOrdenTrabajo","loadModelMelco: Exception "+ex);
        }

    }

    private void loadModelCisan() {
        CheckBox cbFinalizado = (CheckBox) findViewById(R.id.finalizadoEnFirma);
        if (cbFinalizado != null) {
            // This writes the checkbox state to linea.setFinalizado on every change, so linea
            // always matches what the user last ticked.
            cbFinalizado.setOnCheckedChangeListener((buttonView, isChecked) -> linea.setFinalizado(isChecked));
        }
    }

    private void loadModelArquitecturaySentido() {
        ViewUtils.setVisibility(this, R.id.codigoAparato_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.codigoAparato,  View.GONE);
        ViewUtils.setVisibility(this, R.id.horas_funcionamiento,  View.GONE);

        ViewUtils.setVisibility(this, R.id.btnCodigoBarras,  View.GONE);

        ViewUtils.setVisibility(this, R.id.email_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda1,  View.GONE);

        ViewUtils.setVisibility(this, R.id.imprimir_fotos,  View.GONE);

        ViewUtils.setVisibility(this, R.id.num_aviso_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso,  View.GONE);

        ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo,  View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_email_pda,  View.GONE);
    }

    private void loadModelManinter() {
        ViewUtils.setVisibility(this, R.id.lbl_email_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda1,  View.GONE);

        ViewUtils.setVisibility(this, R.id.imprimir_fotos,  View.GONE);

        ViewUtils.setVisibility(this, R.id.num_aviso_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso,  View.GONE);
        ViewUtils.setText(this, R.id.piso_firmante_text, "Cargo");

        if(aparato != null)
            ViewUtils.setText(this, R.id.observacioens_apa_ot, aparato.getObservacionesPDA());

        // loadModelPadilla writes orden observations to the same field first, then overwrites them
        // with the card description when a card exists.
        ViewUtils.setText(this, R.id.observaciones_cards, orden.getObservaciones());
    }

    private void loadModelPadilla() {


        ViewUtils.setVisibility(this, R.id.btnAparatos,  View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.lbl_email_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda1,  View.GONE);

        ViewUtils.setVisibility(this, R.id.imprimir_fotos,  View.GONE);
        ViewUtils.setText(this, R.id.piso_firmante_text, "Cargo");


        ViewUtils.setVisibility(this, R.id.lbl_horas_desplazamiento,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.lbl_horas_trabajo,  View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.num_horas_desplazamiento,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento,  View.VISIBLE);


        ViewUtils.setVisibility(this, R.id.frame_telefonos,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.persona_contactoApa,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.subframetel2,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso,  View.GONE);

        ViewUtils.setFocusable(this, R.id.persona_contactoApa, false);
        ViewUtils.fillDouble(this, R.id.num_horas_desplazamiento, linea.getHorasFacturableDesplazamiento(), false);
        ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, linea.getHorasFuncionamiento(),false);

        ViewUtils.setVisibility(this, R.id.num_horas_trabajo,  View.VISIBLE);
        ViewUtils.fillDouble(this, R.id.num_horas_trabajo, linea.getHorasFacturableTrabajo(),false);

        if(aparato != null)
            ViewUtils.setText(this, R.id.observacioens_apa_ot, aparato.getObservacionesPDA());

        ViewUtils.setText(this, R.id.observaciones_cards, orden.getObservaciones());

        // The card description replaces the order observations set just above. The order only
        // shows when there is no card.
        if(card != null) {
            ViewUtils.setText(this, R.id.observaciones_cards, card.getDescripcion());
        }

        ViewUtils.fillString(this, R.id.persona_contactoApa, orden.getperCon());
        ViewUtils.fillString(this, R.id.telefono_apa1, orden.getTelefonoContacto());

        ViewUtils.setText(this, R.id.tvFoso, "Placa Máquina");
        // These reuse the inspection checkbox labels for vehicle plates and wheels. Reincar gets
        // "Cuenta Horas" on the cabin-roof slot instead of "Placa Mástil".
        if(!Company.isReincar())
            ViewUtils.setText(this, R.id.tvCabinaTecho, "Placa Mástil");
        else
            ViewUtils.setText(this, R.id.tvCabinaTecho, "Cuenta Horas");


        ViewUtils.setText(this,  R.id.tvCabinaBotoneras, "Ruedas Delanteras");
        ViewUtils.setText(this,  R.id.tvCuartoMaquinas, "Ruedas Traseras");


        ViewUtils.setText(this, R.id.txt_telcontacto, "Persona de contacto:");

        ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa1, callClicklistener);

        pausarOT(R.id.btnPausarV2);

        // Choosing a different unit is only wired up for a new line. On an existing line the
        // button is shown but does nothing when tapped.
        if(isNewLine) {
            ImageButton aparatosLayout = (ImageButton)findViewById(R.id.btnAparatos);
            if(aparatosLayout != null) {
                aparatosLayout.setOnClickListener(v -> showAparatos());
            }

        }
    }

    /**
     * Pads both values to two digits. For example, 7 and 5 give "07:05". Values above 99 print in
     * full.
     */
    private String formatearTiempo(int horas, int minutos) {
        return String.format("%02d:%02d", horas, minutos);
    }

    /**
     * Request code 14 identifies the unit-picker result. For Padilla, Karbar and Reincar the list
     * is limited to the order's client.
     */
    private void showAparatos() {
        Intent activity = new Intent(this, AparatosActivity.class);
        activity.putExtra("CREATE_ONLY", false);
        if (Company.isPadilla() || Company.isKarbar()|| Company.isReincar()) {
            activity.putExtra("PARAM_CLIENTE", orden.getCodigoCliente());
        }
        startActivityForResult(activity, APARATOS_ACTIVITY);
    }

    /**
     * The resolution field can only be edited when either the "indebido" or the "normal" option is
     * checked. With neither checked, it is disabled.
     */
    private void modificarResolucion() {
        boolean isDebido = ViewUtils.getBooleanView(this, R.id.indebido_resolucion, false);
        boolean isNormal = ViewUtils.getBooleanView(this, R.id.normal_resolucion, false);
        ViewUtils.setEnabled(this, R.id.resolucion, isDebido || isNormal);
    }

    private void loadModelQualityDoors() {
        ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo,  View.GONE);
        ViewUtils.setVisibility(this, R.id.btnCodigoBarras,  View.GONE);
        ViewUtils.setVisibility(this, R.id.observaciones_ot_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.observaciones_ot,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_parte_pda_title,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_parte_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.finalizado,  View.GONE);

        // This reads the checkbox with a default of true, so finalizado becomes true when the view
        // is missing. It then writes the value back so the checkbox and linea agree.
        linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, true));
        ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
    }

    private void loadModelAPM() {
        ViewUtils.setVisibility(this, R.id.lbl_email_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda,  View.GONE);

        ViewUtils.setVisibility(this, R.id.lbl_email_pda_firma,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.email_pda_firma,  View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.spTipoContacto,  View.VISIBLE);
        // The order of these labels is the position that loadContactos reads from the spinner
        // selection. Reordering them changes which contacts are loaded.
        ViewUtils.setSpinnerAdapter(this, R.id.spTipoContacto, new String[] {"Todos los contactos", "Contactos contrato", "Contactos cliente", "Contactos administrador"});
        ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.spTipoContacto, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // This runs on every selection, including the first automatic one after the
                // adapter is set. Because of that, the contacts list is reloaded once when the
                // screen loads.
                loadContactos(true, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void loadModelDermisa() {
        ViewUtils.setVisibility(this, View.GONE, R.id.obs_trabajos, R.id.descripcion_trabajos);
    }

	/**
	 * Action bar button that saves the work order through doAccept.
	 */
	private class SaveOrdenTrabajoAction extends ActionBar.AbstractAction {

		public SaveOrdenTrabajoAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			FichaOrdenTrabajoActivity.this.doAccept();
		}
		
	}

    /**
     * Carga del modelo a las vistas.
     */
    private void loadModelBaseRetec() {
        if (!Company.isPuertasJurado()) {
            ViewUtils.setVisibility(this, R.id.forma_cobro_frame, View.VISIBLE);
        }
        // Sarek reads the payment method from the order, other companies from the line.
        ViewUtils.setSpinnerItem(this, R.id.forma_cobro, !Company.isSarek() ? linea.getFormaCobro() : orden.getFormaCobro());
        ViewUtils.setVisibility(this, R.id.importe_pago_fijo_frame, View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.pago_fijo, View.VISIBLE);
        ViewUtils.fillBoolean(this, R.id.pago_fijo, orden.isPagoFijo());
        ViewUtils.fillDouble(this, R.id.importe_pago_fijo, orden.getImportePagoFijo(), true);

        if (Company.isCatalanaGrup()) {
            ViewUtils.setVisibility(this, R.id.importe_pago_fijo_frame,
                    View.GONE);
            ViewUtils.setVisibility(this, R.id.pago_fijo, View.GONE);
            ViewUtils.setVisibility(this, R.id.forma_cobro_frame, View.GONE);
            ViewUtils.setVisibility(this, R.id.fram_mail_parte, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_tiempo_real, View.VISIBLE);

            ViewUtils
                    .setText(this, R.id.finalizadoEnFirma, "Finalizado");

            ViewUtils.fillDoubleTime(this, R.id.tiempo_real,
                    linea.getHorasFuncionamiento(), true);
        }

        if (Company.isPuertasJurado()) {
            ViewUtils.setVisibility(this, R.id.frame_finalizado_firmas, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_horas_firmas, View.GONE);

            ViewUtils.setOnClickListener(this, R.id.fecha_inicio_firmas, view -> {
                // Both the start and the end picker open at the line's start time; the codes 900
                // to 902 tell the handler which field to update.
                showDateTime(TIME_DIALOG_FECHA_INICIO, linea.getFechaInicio());
            });
            ViewUtils.setOnClickListener(this, R.id.fecha_fin_firmas, view -> {
                showDateTime(TIME_DIALOG_FECHA_FIN, linea.getFechaInicio());
            });
            ViewUtils.setOnClickListener(this, R.id.fecha_desplazamiento_firmas, view -> {
                showDateTime(TIME_DIALOG_FECHA_DESPLAZAMIENTO, linea.getFechaDesplazamiento());
            });

            // The click handlers above read linea only when tapped, but filling the fields reads
            // it at once, so it is checked for null first.
            if (linea != null) {
                ViewUtils.fillString(this, R.id.fecha_inicio_firmas,
                        StringUtils.getStringDateTime(linea.getFechaInicio()));
                ViewUtils.fillString(this, R.id.fecha_fin_firmas,
                        StringUtils.getStringDateTime(linea.getFechaFinEdit()));
                ViewUtils.fillString(this, R.id.fecha_desplazamiento_firmas,
                        StringUtils.getStringDateTime(linea.getFechaDesplazamiento()));
            }
        }

        //Si la OT no ha sido iniciada el botón saldrá activo, en caso contrario no se mostrará
        loadIniciarOT();

        ViewUtils.fillString(this, R.id.descripcion_trabajos, orden.getDescripcionTrabajos());

        pausarOT(R.id.btnPausarV2);

        if (Company.isCatalanaGrup()) {
            ViewUtils.setVisibility(this, R.id.btnPausarV2, View.GONE);
        }

        // The pause button follows the started state for these three companies, overriding what
        // pausarOT set.
        if(isTrabajoIniciado()){
            if(Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
                ViewUtils.setVisibility(this, R.id.btnPausarV2, View.VISIBLE);
            }
        } else {
            if(Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
                ViewUtils.setVisibility(this, R.id.btnPausarV2, View.GONE);
            }
        }

        if(Company.isSarek()) {
            loadModelSarek();
        }

    }

    private void loadModelSarek() {
        // The payment controls can only be changed when the line has material costs.
        boolean hasImporteMateriales = linea.hasImporteMateriales();

        ViewUtils.setEnabled(this, R.id.pago_fijo, hasImporteMateriales);
        ViewUtils.setEnabled(this, R.id.forma_cobro, hasImporteMateriales);

        ViewUtils.setSpinnerAdapter(this, R.id.forma_cobro, getResources().getStringArray(R.array.forma_cobro_array_sarek));

        CheckBox mPagoFijo = (CheckBox) findViewById(R.id.pago_fijo);

        if(mPagoFijo != null){
            mPagoFijo.setChecked(orden.isPagoFijo());

            mPagoFijo.setVisibility(View.VISIBLE);
            mPagoFijo.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Unticking fixed payment clears the payment values.
                if (!isChecked) {
                    resetPagos();
                }
            });
        }

        if (!StringUtils.isEmpty(orden.getFormaCobro())) {
            ViewUtils.setSpinnerItem(this, R.id.forma_cobro, orden.getFormaCobro());
        } else {
            // With no stored payment method the first spinner item is chosen.
            ViewUtils.setSpinnerItem(this, R.id.forma_cobro, 0);
        }

    }

    private void loadIniciarOT() {

        if(!isTrabajoIniciado()) {
            ViewUtils.setVisibility(this, R.id.btnIniciar, View.VISIBLE);
            if(Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
                ViewUtils.setVisibility(this, R.id.btnPausarV2, View.GONE);
            }
            // The button label for Catalana Grup is set here only while work has not started.
            if (Company.isCatalanaGrup()) ViewUtils.setText(this, R.id.btnIniciar, "Finlaizar");
        } else {
            ViewUtils.setVisibility(this, R.id.btnIniciar, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnPausarV2, View.VISIBLE);
        }

        Button mBtnIniciar = (Button) findViewById(R.id.btnIniciar);
        // Catalana Grup uses the same start button to finish the order, which is why its label is
        // changed above.
        DialogInterface.OnClickListener onAccept = (dialog, which) -> {

            if (Company.isAlapont()) {
                registrarInicioOT();
            } else if (Company.isCatalanaGrup()) {
                finalizarOT();
            } else {
                iniciarOT();
            }


        };

        DialogInterface.OnClickListener onCancel = (dialog, which) -> {

        };

        if (mBtnIniciar != null) {
            mBtnIniciar.setOnClickListener(view -> ViewUtils.alert(this, null, "Quieres iniciar el trabajo?\n", onAccept, onCancel));
        }

    }

    private void iniciarOT() {

        // The start time is kept when resuming a paused line, so pausing and resuming does not
        // reset how long the work has run; only a line that is not paused gets a fresh start time.
        if(!linea.isPausado()) linea.setFechaInicio(new Date());

        // Reads the start time back from the line rather than using the new Date, because on
        // resume it is the earlier stored value that must be shown.
        ViewUtils.fillString(this, R.id.fecha_inicio, DateFormat.getDateTimeInstance().format(linea.getFechaInicio()));
        ViewUtils.setVisibility(this, R.id.btnIniciar, View.GONE);

        trabajoIniciado = true;
        // Both the order and the line are cleared of the paused flag, so the two stay consistent
        // after a resume.
        orden.setPausado(false);
        linea.setPausado(false);

        // trabajoIniciado was set just above, so only the first branch can run here; the pause
        // button becomes visible for the listed companies.
        if(isTrabajoIniciado()){
            if(Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
                ViewUtils.setVisibility(this, R.id.btnPausarV2, View.VISIBLE);
            }
        } else {
            if(Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
                ViewUtils.setVisibility(this, R.id.btnPausarV2, View.GONE);
            }
        }

    }

    private void registrarInicioOT() {

        ActionBar mActionBar = (ActionBar) findViewById(R.id.actionbar);
        // Replaces the home action so that leaving through the action bar goes through doAccept
        // once work has started.
        mActionBar.setHomeAction(new SaveOrdenTrabajoAction());

        // The start is recorded locally first with type "O" and the line id, and is then sent to
        // the server in the background.
        DataContext.getRegistroOperarios().iniciaTrabajo("O", linea.getId());

        // The sync result is ignored, so the screen continues as started even if sending fails;
        // the record stays stored locally.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... args) {
                SyncData syncData = new SyncData(FichaOrdenTrabajoActivity.this);
                syncData.sendRegistroOperarios();

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {

            }

        }.execute();

        trabajoIniciado = true;

        // Called after trabajoIniciado is set so the start button hides and the pause button
        // shows.
        loadIniciarOT();

    }

    private void finalizarOT() {

        final AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialog = inflater.inflate(
                R.layout.dialog_finalizar_ot, null);

        final EditText observaciones = (EditText) dialog.findViewById(R.id.observaciones_finalizar_ot);
        alertDialog.setView(dialog);
        // The dialog cannot be dismissed without pressing OK, so the typed observations are always
        // applied before the order is closed.
        alertDialog.setCancelable(false).setPositiveButton("OK", (dialog1, id) -> {

            orden.setObservaciones(observaciones.getText().toString());

            // The view values are copied into the model and saved before the end date and finished
            // flag are set; those two are then written with separate updates of the order and the
            // line.
            updateModel();

            saveModel();

            orden.setFechaFin(new Date());
            linea.setFinalizado(true);
            DataContext.getOrdenesTrabajo().update(orden);
            DataContext.getOrdenesTrabajo().update(linea);

            // The activity closes right after the order is marked finished, so no further edits
            // can be made on this screen.
            finish();

        });
        alertDialog.create().show();

    }

    private void loadModelAlapontSL() {

        loadIniciarOT();

    }

    private void loadModelAlapont() {

        ViewUtils.setVisibility(this,R.id.finalizado, View.GONE);
        ViewUtils.setVisibility(this,R.id.estadoAparato, View.GONE);

        ViewUtils.setVisibility(this,R.id.estadoAparatoFirma, View.VISIBLE);

        ViewUtils.fillBoolean(this,R.id.finalizadoEnFirma, true);

        final CheckBox mFinalizado = (CheckBox) findViewById(R.id.finalizadoEnFirma);
        final CheckBox mAveriado = (CheckBox) findViewById(R.id.estadoAparatoFirma);

        if (mFinalizado != null) {
            // Finished and broken down exclude each other, so ticking one unticks the other.
            mFinalizado.setOnClickListener(view -> mAveriado.setChecked(false));
        }

        if (mAveriado != null) {
            mAveriado.setOnClickListener(view -> mFinalizado.setChecked(false));
        }

        loadIniciarOT();

    }

    private void activateButton(int id, boolean pendiente) {

        Button btn = (Button) findViewById(id);

        if (btn == null) {
            return;
        }

        if (pendiente) {
            // Red marks the button as having pending items; otherwise the default button look is
            // put back.
            btn.setBackgroundColor(Color.parseColor("red"));
        } else {
            btn.setBackgroundDrawable(getResources().getDrawable(
                    android.R.drawable.btn_default));
        }
    }

    private void downloadChecklistTrabajos() {

        try {

            List<LineaOT> lineas = DataContext.getOrdenesTrabajo()
                    .getLineasByIdOrdenTrabajo(orden.getId());

            // Sólo se descargan si todas las líneas tienen fecha de traspaso
            boolean needDownload = true;
            // A single line without a transfer date blocks the download; an empty list of lines
            // leaves needDownload true, so the download still runs.
            for (LineaOT linea : lineas) {
                if (linea.getFechaTraspaso() == null) {
                    needDownload = false;
                    break;
                }
            }

            if (needDownload) {
                SyncTask task = new SyncTask(this, R.string.sync_trabajos_ot, new OnSyncTaskEvent() {

                    @Override
                    public void onFinish() {
                        // The list is reloaded from storage once the sync ends, so newly
                        // downloaded works are shown.
                        loadTrabajos(true);
                    }
                });

                task.setTag(orden);
                // The order is passed as the tag so the sync task knows which order's works to
                // fetch; 31 selects that kind of sync.
                task.execute(31);
            }
        } catch (Exception e) {
            Log.e("FichaEngraseActivity", e);
        }

    }

    private void loadTrabajosRealizados(boolean refreshList) {

        if (trabajos == null || refreshList) {
            trabajos = DataContext.getOrdenesTrabajo().getTrabajosList(orden,
                    !Company.isElite() && !Company.isISL() && !Company.isCamprubi() && !Company.isRuiz()
                            && !Company.isMelco() && !Company.isExcelsior() && !Company.isEbyp() && !Company.isAstura());
        }

        ListView lv = (ListView) findViewById(R.id.lista_trabajos_realizados);

        if (lv != null) {
            lv.setAdapter(new LineasTrabajosOTAdapter(this, R.layout.trabajos_ot_fin_row,
                    trabajos, isEditable ? trabajoListener : null, linea.getTrabajo(), linea, Company.isExcelsior()));
        }
    }

    /**
     * Carga de la lista de trabajos
     */
    private void loadTrabajos(boolean refreshList) {

        if (trabajos == null || refreshList) {
            trabajos = DataContext.getOrdenesTrabajo().getTrabajosList(orden,
                    !Company.isElite() && !Company.isISL() && !Company.isCamprubi() && !Company.isRuiz()
                            && !Company.isMelco() && !Company.isExcelsior() && !Company.isEbyp() && !Company.isAstura()
                            && !Company.isYelamos() && !Company.isPlenoVivir());

            if (Company.isElite() || Company.isAstura()) {
                if (trabajos != null && !trabajos.isEmpty()) {
                    // Si es una nueva línea de OT, por defecto todos los
                    // trabajos estan marcados como no finalizados
                    if (linea.getFechaFin() == null) {
                        // A line with no end date is treated as new, so every work starts
                        // unticked.
                        for (LineaTrabajoOT trabajo : trabajos) {
                            trabajo.setFinalizado(false);
                        }
                    } else {
                        for (LineaTrabajoOT trabajo : trabajos) {
                            // Otherwise a work is ticked only if its id appears in the line's
                            // stored works text; works not found there keep the value they were
                            // loaded with.
                            if (linea.getTrabajos() != null && linea.getTrabajos().contains(String.valueOf(trabajo.getId()))) {
                                trabajo.setFinalizado(true);
                            }
                        }
                    }
                }
            }

            // Para mostrar sólo los trabajos en Maber
            if (Company.isMaber()) {
                if (trabajos != null && !trabajos.isEmpty()) {
                    List<LineaTrabajoOT> trabajosCambio = new ArrayList<>();
                    for (LineaTrabajoOT trabajo : trabajos) {
                        // Only entries whose phase type is "T" are kept; if none match, the list
                        // ends up empty.
                        if (trabajo.getTipoFase() != null && trabajo.getTipoFase().equals("T")) {
                            trabajosCambio.add(trabajo);
                        }
                    }
                    // The old list is cleared before it is replaced, so no other reference to it
                    // keeps the stale entries.
                    trabajos.clear();
                    trabajos = trabajosCambio;
                }
            }

            if (Company.isEbyp()) {
                // While the line can be edited, every work is reset to unfinished with no end
                // date, so the operator marks them again.
                if (trabajos != null && !trabajos.isEmpty() && isEditable) {
                    for (LineaTrabajoOT trabajo : trabajos) {
                        trabajo.setFinalizado(false);
                        trabajo.setFechaFin(null);
                    }
                }
            }

            if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()) {
                if (trabajos != null && !trabajos.isEmpty()) {
                    List<LineaTrabajoOT> trabajosCambio = new ArrayList<>();
                    String tipoFaseAnterior = "";
                    for (LineaTrabajoOT trabajo : trabajos) {
                        // A header row holding the phase type, verification and phase is inserted
                        // each time the phase type changes. This assumes the works come grouped by
                        // phase type; for example, types A, A, B give header A, two works, header
                        // B, one work.
                        if (trabajo.getTipoFase() != null && !trabajo.getTipoFase().equals(tipoFaseAnterior)) {
                            trabajosCambio.add(new LineaTrabajoOT(trabajo.getTipoFase()+" "+trabajo.getVerificacion()+" "+trabajo.getFase()));
                        }
                        trabajosCambio.add(trabajo);
                        // The last type is updated even when it is null, so a null type never
                        // produces a header.
                        tipoFaseAnterior = trabajo.getTipoFase();
                    }
                    trabajos.clear();
                    trabajos = trabajosCambio;
                }
            }

        }

        ListView lv = (ListView) findViewById(R.id.lista_trabajos);

        if (lv != null) {
            int layout = android.R.layout.simple_list_item_1;

            // The layout checks run in order and each later match overrides the earlier ones; the
            // check-based layout wins last, except for Delval.
            if (Company.isYelamos() || Company.isPolo() || Company.isNorte() || isMecano
                    || Company.isAsmon() || Company.isBeltran() || Company.isBosa() || Company.isBosaWB() || Company.isSetel()
                    || Company.isIlles() || Company.isMarenostrum()) {
                layout = R.layout.trabajos_ot_row;
            }
            if (Company.isLazaro()) {
                layout = R.layout.trabajos_ot_lazaro;
            }

            if (Company.isGta() || Company.isPhilbert() || Company.isSarek()) {
                layout = R.layout.trabajos_ot_gta;
            }

            if (isTrabajosConCheck() && !Company.isDelval()) {
                layout = R.layout.trabajos_ot_fin_row;
            }

            lv.setAdapter(new LineasTrabajosOTAdapter(this, layout,
                    trabajos, isEditable ? trabajoListener : null, linea.getTrabajo(), linea, Company.isExcelsior()));
        }
    }

    private boolean isFirstLineaOT(int id) {
        return DataContext.getOrdenesTrabajo()
                .getLineasByIdOrdenTrabajo(id).isEmpty();
    }

    /**
     * Carga de la lista de recordatorios según la id del aparato.
     */
    private void loadRecordatorios() {

        // Reminders belong to a device, so with no device code there is nothing to load and no new
        // reminder can be added.
        if (StringUtils.isEmpty(orden.getCodigoAparato())) {
            findViewById(R.id.btnAddRecordatorio).setVisibility(View.INVISIBLE);
            return;
        }

        String mSelect = null;
        if (Company.isDomingo()) {

            // Domingo filters reminders by the status chosen in the spinner, with "T" as the
            // default.
            mSelect = ViewUtils.getSpinnerView(this, R.id.select_status_recordatorio, "T");
        }

        List<Recordatorio> recordatorios = DataContext.getRecordatorios().getByCodigoAparato(
                orden.getCodigoAparato(), DorderelApplication.getCodigoOperario(),
                DorderelApplication.getConfig().isVerTodosRecordatorios(), Company.isDomingo(),
                mSelect, Company.isGeXXI());

        final ListView lv = (ListView) findViewById(R.id.list_recordatorios);

        if (lv != null) {
            int layout = Company.isCamprubi() ? R.layout.recordatorios_principal_row : R.layout.recordatorios_row;
            final RecordatoriosAdapter mAdapterRecordatorio = new RecordatoriosAdapter(this, layout,
                    recordatorios, linea.getFechaFin() != null && !Company.isAscensa(), "R",
                    linea.getId(),true);
            lv.setAdapter(mAdapterRecordatorio);

            // For Elevan a new line starts with the lubrication marked as done; this has to be set
            // before the values are shown further down.
            if (isNewLine && Company.isElevan()) {
                linea.setEngraseRealizado(true);
            }
            // Si la línea no está finalizada se mostrará el botón de nuevo recordatorio.
            if (linea.getFechaFin() == null && !Company.isMalift()) {
                findViewById(R.id.btnAddRecordatorio).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(
                                    View v) {

                                Intent i = new Intent(FichaOrdenTrabajoActivity.this,
                                        FichaRecordatorioActivity.class);
                                i.putExtra("CODIGO_APARATO", orden.getCodigoAparato());
                                i.putExtra("PARAM_TIPO",
                                        "R");
                                i.putExtra("PARAM_IDREL",
                                        linea.getId());

                                if (Company.isAlapont() && orden != null) {
                                    i.putExtra("PARAM_NUMOT", orden.getNumOT());
                                    i.putExtra("PARAM_EJEOT",
                                            String.valueOf(orden.getEjercicio()));
                                    i.putExtra("PARAM_NEGOT", orden.getNegocio());
                                }

                                startActivityForResult(i,
                                        RECORDATORIOS_ACTIVITY);
                            }
                        });

                lv.setLongClickable(true);
                registerForContextMenu(lv);
                lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {

                        // The clicked position is stored in the list's tag so the context menu
                        // handler knows which reminder it is for.
                        lv.setTag(position);
                        openContextMenu(lv);

                        return true;

                    }
                });

                if(Company.isAPM()){

                    findViewById(R.id.frame_tipo).setVisibility(View.VISIBLE);
                    filterText = (EditText) findViewById(R.id.search_box_recordatorios);

                    if (filterText!=null) {
                        filterText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showTipos();
                            }
                        });
                    }

                    ImageButton delType = (ImageButton) findViewById(R.id.btndelTipo);

                    if(delType!=null){
                        delType.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clearing the text fires the watcher, which removes the filter.
                                filterText.setText("");
                            }
                        });
                    }

                    // The current text is applied as a filter once before the watcher is added, so
                    // the list shows the filtered state straight away.
                    mAdapterRecordatorio.getFilter().filter(filterText.getText());

                    filterText.setVisibility(View.VISIBLE);

                    filterText.addTextChangedListener(new TextWatcher(){

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            Log.e("","");
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if(mAdapterRecordatorio!=null){
                                mAdapterRecordatorio.getFilter().filter(s);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            Log.e("","");
                        }
                    });


                }

            } else {
                findViewById(R.id.btnAddRecordatorio).setVisibility(View.INVISIBLE);
            }
            if(Company.isElevan()) {
                ViewUtils.fillString(this, R.id.observaciones_engrase, linea.getObservacionesAscensor());
                ViewUtils.fillBoolean(this, R.id.realizar_engrase, linea.isEngraseRealizado());
            }
        }
    }


    /**
     * Devices without a code get no reminders. The list and the add button are disabled and
     * nothing is loaded.
     */
    private void loadRecordatoriosElevamon(){
        if (Company.isAparatoIncodificado(orden.getCodigoAparato())){
            ViewUtils.setEnabled(this, R.id.list_recordatorios, false);
            ViewUtils.setEnabled(this, R.id.btnAddRecordatorio, false);
            return;
        }

        findViewById(R.id.btnAddRecordatorio).setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                Intent intent = new Intent(FichaOrdenTrabajoActivity.this, FichaRecordatorioActivity.class);
                intent.putExtra("CODIGO_APARATO", orden.getCodigoAparato());
                intent.putExtra("PARAM_TIPO", "R");
                intent.putExtra("PARAM_IDREL", linea.getId());

                // Request code 10 identifies the result of the reminder form.
                startActivityForResult(intent, RECORDATORIOS_ACTIVITY);
            }
        });

        ListView lv = (ListView) findViewById(R.id.list_recordatorios);
        if(lv != null) {
            lv.setLongClickable(true);
            registerForContextMenu(lv);
            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
                    // The long-pressed position is kept in the list's tag for the context menu
                    // handler to read.
                    lv.setTag(position);
                    openContextMenu(lv);
                    return true;
                }
            });

        }

        Button btnComercial = (Button) findViewById(R.id.btnComercial);
        Button btnTecnico = (Button) findViewById(R.id.btnTecnico);

        ListView listRecordatorios = (ListView) findViewById(R.id.list_recordatorios);

        List<Recordatorio> byCodigoAparato = DataContext.getRecordatorios()
                .getByCodigoAparato(orden.getCodigoAparato(),
                        DorderelApplication.getCodigoOperario(), DorderelApplication.getConfig().isVerTodosRecordatorios(),
                        Company.isDomingo(), "T", Company.isGeXXI());

        // Reminders are read-only once the line has an end date, except for Ascensa.
        RecordatoriosAdapter adapter = new RecordatoriosAdapter(this, R.layout.recordatorios_row, byCodigoAparato,
                linea.getFechaFin() != null && !Company.isAscensa(), "A",
                linea.getId(), true);

        RecordatoriosAdapter adapterRecordatorios = adapter;

        listRecordatorios.setAdapter(adapterRecordatorios);

        // Listener para el botón Comercial
        btnComercial.setOnClickListener(v -> {
            adapterRecordatorios.setProcedenciaFilter("C");
            highlightButton(btnComercial, btnTecnico);
        });

        // Listener para el botón Técnico
        btnTecnico.setOnClickListener(v -> {
            adapterRecordatorios.setProcedenciaFilter("T");
            highlightButton(btnTecnico, btnComercial);
        });

        // Filtro inicial: Comercial
        adapterRecordatorios.setProcedenciaFilter("C");
        highlightButton(btnComercial, btnTecnico);

    }

    /**
     * Marks the active filter button in blue with white text and the other in light grey with
     * black text.
     */
    private void highlightButton(Button btnActivo, Button btnInactivo) {
        btnActivo.setBackgroundColor(Color.parseColor("#2196F3")); // Azul
        btnActivo.setTextColor(Color.WHITE);
        btnInactivo.setBackgroundColor(Color.LTGRAY);
        btnInactivo.setTextColor(Color.BLACK);
    }


    private void loadTrabajosRealizados(){

        if (isMontaje){
            ViewUtils.setVisibility(this, R.id.fase_header, View.VISIBLE);
        }

        List<LineaOT> lineas = DataContext.getOrdenesTrabajo().getLineasByIdOrdenTrabajo(orden.getId());

        ListView listLineasOt = (ListView)findViewById(R.id.lista_lineas_ot);
        if (listLineasOt != null && lineas != null) {

            // Adds up the duration of every line in the order. Each line needs both a start and an
            // end date. Milliseconds are truncated per line; for example, 90,500 ms counts as 90
            // s.
            long totalSegundos = 0;
            for (LineaOT linea : lineas) {
                Date fi = linea.getFechaInicio();
                Date ff = linea.getFechaFin();

                long msDiff = ff.getTime() - fi.getTime();
                long segundosDiff = msDiff / 1000;

                totalSegundos += segundosDiff;
            }
            ViewUtils.fillString(this, R.id.horas_ot, StringUtils.formateaTiempo(totalSegundos));

            LineasOTAdapter adapter = new LineasOTAdapter(this, R.layout.cronologia_ot_row, lineas, isMontaje);
            listLineasOt.setAdapter(adapter);
        }

    }

    /**
     * Contacts are cached on the device. They are reloaded when none are cached or when
     * reloadContactos is true. When sinModelo is false, they fill the fixed role fields instead of
     * the list.
     */
    private void loadContactos(boolean sinModelo, boolean reloadContactos){

        if (aparato == null)
            return;

        List<Contacto> contactos = aparato.getContactos();
        if (contactos == null || reloadContactos) {
            List<Contacto> contactosCliente = DataContext.getContactos().getByAparato(aparato, DorderelApplication.getConfig().isContactosPorAparato(),
                    Company.isIncluirContactosAdmin());

            // The company checks run in sequence, so if several apply the last one wins. Cysa
            // overrides APM, which overrides the default query.
            if (Company.isAPM())
                contactosCliente = DataContext.getContactos().getAPM(aparato.getCodigoCliente(), aparato.getCodigoAdmin(), aparato.getGuiasContrapeso());

            if (Company.isCysa())
                contactosCliente = DataContext.getContactos().getByCodigoAparatoYCliente(aparato.getCodigoAparato(), aparato.getCodigoCliente());

            contactos = contactosCliente;
            aparato.setContactos(contactos);
        }

        if (!sinModelo) {
            loadContactosModel();
        }
        else {
            ListView listContactos = (ListView)findViewById(R.id.list_contactos);
            if(listContactos != null) {

                boolean isEditable = DorderelApplication.isModificarContactos();

                // For APM the list is filtered by the spinner's text, so these cases must match
                // the spinner entries exactly. Any other value keeps every contact.
                if (Company.isAPM()) {
                    String tipo = (String) ViewUtils.getSpinnerSelectionItem(this, R.id.spTipoContacto);
                    List<Contacto> filtrados = new ArrayList<>();

                    switch (tipo) {
                        case "Contactos cliente":
                            for (Contacto c : contactos) {
                                if (c.getCodigoContrato().isEmpty() && c.getCodigoAdmin().isEmpty())
                                    filtrados.add(c);
                            }
                            break;
                        case "Contactos administrador":
                            for (Contacto c : contactos) {
                                if (!c.getCodigoAdmin().isEmpty())
                                    filtrados.add(c);
                            }
                            break;
                        case "Contactos contrato":
                            for (Contacto c : contactos) {
                                // Contract contacts are those whose contract code equals the
                                // device's guiasContrapeso value.
                                if (!c.getCodigoContrato().isEmpty() && c.getCodigoContrato().equals(aparato.getGuiasContrapeso()))
                                    filtrados.add(c);
                            }
                            break;
                        default:
                            filtrados = contactos;
                    }
                    contactos = filtrados;
                }

                // The list is read-only once the line has an end date or the user may not modify
                // contacts. The add button is wired only in the opposite case, and never for
                // Valida.
                ContactosAdapter adapter = new ContactosAdapter(this, R.layout.contactos_row, contactos,
                        linea.getFechaFin() != null || !isEditable, this);
                listContactos.setAdapter(adapter);
                if (linea.getFechaFin() == null && isEditable) {
                    if (!Company.isValida())
                        findViewById(R.id.btnAddContacto).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                editContacto(null);
                            }
                        });
                }
            }
            else
                findViewById(R.id.btnAddContacto).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the president, secretary, porter and contact fields from each contact's role, ignoring
     * case. If two contacts share a role, the later one overwrites the earlier. The method does
     * nothing when the layout lacks these fields.
     */
    private void loadContactosModel() {

        if (findViewById(R.id.nombre_presidente) == null)
            return;

        if (aparato == null)
            return;

        List<Contacto> contactos = aparato.getContactos();
        if (contactos == null)
            return;

        int idNombre;
        int idTelefono = 0;
        int idPiso = 0;
        int idEmail = 0;
        for (Contacto contacto : contactos) {
            // Reset for every contact so a role outside the four known ones writes nothing. The
            // other ids may still hold values from an earlier contact.
            idNombre = -1;
            if ("PRESIDENTE".equalsIgnoreCase(contacto.getCargo())) {
                idNombre = R.id.nombre_presidente;
                idTelefono = R.id.telefono_presidente;
                idPiso = R.id.piso_presidente;
                idEmail = R.id.email_presidente;
            }
            else if ("SECRETARIO".equalsIgnoreCase(contacto.getCargo())) {
                idNombre = R.id.nombre_secretario;
                idTelefono = R.id.telefono_secretario;
                idPiso = R.id.piso_secretario;
                idEmail = R.id.email_secretario;
            }
            else if ("PORTERO".equalsIgnoreCase(contacto.getCargo())) {
                idNombre = R.id.nombre_portero;
                idTelefono = R.id.telefono_portero;
                idPiso = R.id.piso_portero;
                idEmail = R.id.email_portero;
            }
            else if ("CONTACTO".equalsIgnoreCase(contacto.getCargo())) {
                idNombre = R.id.nombre_contacto;
                idTelefono = R.id.telefono_contacto;
                idPiso = R.id.piso_contacto;
                idEmail = R.id.email_contacto;
            }
            if (idNombre != -1) {
                ViewUtils.fillString(this, idNombre, contacto.getNombre());
                ViewUtils.fillString(this, idTelefono, contacto.getTelefono());
                ViewUtils.fillString(this, idPiso, contacto.getPiso());
                ViewUtils.fillString(this, idEmail, contacto.getEmail());
            }
        }
    }

    /**
     * Shows the line's material total plus VAT. With Sarek the value goes into the fixed-payment
     * field. Puertas Jurado shows nothing at all.
     */
    private void calculaPrecioRetec() {
        if (Company.isPuertasJurado()) {
            return;
        }
        ViewUtils.setVisibility(this, R.id.precioTotal, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.importe_frame, View.VISIBLE);

        // Materials are loaded on demand. loadMateriales also caches the list on the line, so this
        // block runs only the first time.
        if (linea.getMateriales() == null){
            loadMateriales();
        }
        int fieldId = R.id.importe;
        if (Company.isSarek())
            fieldId = R.id.importe_pago_fijo;

        if (linea.getMateriales() != null) {
            double importe = 0d;

            for (Material material : linea.getMateriales()) {
                importe = importe + material.getImporte();
            }
            // 1.21 applies a 21% surcharge. For example, materials worth 100.00 show "Precio
            // Total: 121.00". precioMateriales is not included in this label.
            ViewUtils.setText(this, R.id.precioTotal, String.format("Precio Total: %.2f", importe * 1.21));

            // In this branch precioMateriales is added before the 1.21 factor and the result is
            // rounded half-up to 2 decimals. In the else branch it is added after the factor,
            // unrounded. With importe 100 and precioMateriales 10, this branch gives 133.10 and
            // the other gives 131.00.
            if (Company.isGomezHidalgo()) {
                Double totalImporte = 0d;
                totalImporte = importe + precioMateriales;
                totalImporte = totalImporte * 1.21;
                // The BigDecimal is built from the double, so setScale rounds the exact binary
                // value of totalImporte, not its decimal text.
                BigDecimal bigTotalImporte = new BigDecimal(totalImporte);
                bigTotalImporte = bigTotalImporte.setScale(2, RoundingMode.HALF_UP);
                ViewUtils.fillDouble(this, fieldId, bigTotalImporte.doubleValue(), false);
            }
            else
                ViewUtils.fillDouble(this, fieldId, ((importe * 1.21) + precioMateriales), false);
        }
        else {
            ViewUtils.setText(this, R.id.precioTotal, "Precio Total: 0,00");
            // With no materials the field shows the order's fixed payment when it has one, and
            // precioMateriales otherwise.
            if (orden.isPagoFijo())
                ViewUtils.fillDouble(this, fieldId, orden.getImportePagoFijo(), false);
            else
                ViewUtils.fillDouble(this, fieldId, precioMateriales, false);
        }

        // These companies have the total hidden again after the calculation. This overrides the
        // VISIBLE set at the start of the method, so this block must stay last.
        if (Company.isRpaAutmatismos() || Company.isCatalanaGrup() || Company.isSarek()) {
            ViewUtils.setVisibility(this, R.id.precioTotal, View.GONE);
            ViewUtils.setVisibility(this, R.id.importe_frame, View.GONE);
        }

    }

    private void loadMateriales() {

        List<Material> materiales;
        materiales = linea.getMateriales();
        // The list is cached on the line. Maber with a budget revision takes its materials from
        // that budget; everyone else reads them by line id.
        if (materiales == null) {
            if (Company.isMaber() && !StringUtils.isEmpty(orden.getRevisionPresupuesto()))
                materiales = DataContext.getOrdenesTrabajo().getByPresupuesto(orden.getRevisionPresupuesto(), linea);
            else
                materiales = DataContext.getMateriales().getByIdLineaOT(linea.getId());
            linea.setMateriales(materiales);
        }

        ListView listMateriales = (ListView)findViewById(R.id.list_materiales);
        if(listMateriales != null) {

            // The adapter is read-only when the order is not editable. The last flag turns on
            // per-article amounts for the listed companies.
            MaterialesAdapter adapter = new MaterialesAdapter(this, R.layout.materiales_row, materiales, !isEditable, Company.isAsvall() || Company.isVilber() || Company.hasArticulosConImporte());

            // Base Retec recalculates the total whenever the materials adapter reports a change,
            // so the price follows additions and removals.
            if (Company.isBaseRetec()) {
                adapter.registerDataSetObserver(new DataSetObserver() {

                    @Override public void onChanged() {
                        calculaPrecioRetec();
                    }
                });
            }

            listMateriales.setAdapter(adapter);
            if (isEditable) {
                findViewById(R.id.btnAddMaterial).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showArticulos();
                    }
                });
                // ISL gets a second button that opens the reserved-articles page for this order
                // and operator in OnlineActivity.
                if (Company.isISL()) {
                    ViewUtils.setText(this, R.id.btnAddMaterial2, "Art. Reservados");
                    ViewUtils.setVisibility(this, R.id.btnAddMaterial2, View.VISIBLE);
                    findViewById(R.id.btnAddMaterial2).setOnClickListener(v -> {
                        Intent i = new Intent().setClass(FichaOrdenTrabajoActivity.this, OnlineActivity.class);
                        i.putExtra("PARAM_TITLE", "Art\u00edculos Reservados");
                        i.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/ArticulosReservados?idot=" + orden.getIdOT() + "&codigoOperario=" + linea.getCodigoOperario());
                        i.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
                        startActivity(i);
                    });
                }

                // Asvall is excluded even when it has article assignment enabled.
                if ((Company.hasAsignacionArticulos() || Company.isMaquinas()) && !Company.isAsvall()){
                    ViewUtils.setVisibility(this, R.id.btnAsignacionesMaterial, View.VISIBLE);
                    findViewById(R.id.btnAsignacionesMaterial).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FichaOrdenTrabajoActivity.this, MaterialesAlmacenActivity.class);
                            intent.putExtra("PARAM_CODIGO_APARATO", orden.getCodigoAparato());
                            intent.putExtra("PARAM_PROCEDENCIA", "O");
                            intent.putExtra("PARAM_IDREL", orden.getId());
                            startActivity(intent);
                        }
                    });
                }
                if (Company.isElevabal()){
                    ViewUtils.setVisibility(this, R.id.btnTraspaso, View.VISIBLE);
                    findViewById(R.id.btnTraspaso).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FichaOrdenTrabajoActivity.this, MaterialesAlmacenList.class);
                            intent.putExtra("PARAM_CODIGO_APARATO", orden.getCodigoAparato());
                            intent.putExtra("LIST_TYPE", 6);
                            // Request code 111 identifies the result of the transfer list.
                            startActivityForResult(intent, TRASPASAR_MATERIALES_ACTIVITY);
                        }
                    });
                }

                if (Company.isBeltran() || Company.isOmegaCanarias() || Company.isGta()) {
                    ViewUtils.setVisibility(this, R.id.btnMaterialesOT, View.VISIBLE);
                    findViewById(R.id.btnMaterialesOT).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            descargaMaterialesOT();
                        }
                    });
                }
            }
            else
                findViewById(R.id.btnAddMaterial).setVisibility(View.INVISIBLE);
        }
    }

    private void loadMaterialesTraspasados() {

        List<MaterialTraspasado> materialesTraspasados;
        materialesTraspasados = linea.getMaterialesTraspasados();
        // Transferred materials are read by order id but cached on the line, so later calls reuse
        // the first result.
        if (materialesTraspasados == null) {
            materialesTraspasados = DataContext.getMaterialesTraspasados().getByIdOT(orden.getIdOT());
            linea.setMaterialesTraspasados(materialesTraspasados);
        }

        ListView listMaterialesTraspasados = (ListView)findViewById(R.id.list_materiales_traspasados);
        if(listMaterialesTraspasados != null) {

            MaterialesTraspasadosAdapter adapter = new MaterialesTraspasadosAdapter(this, R.layout.materiales_traspasados_row, materialesTraspasados, !isEditable);


            listMaterialesTraspasados.setAdapter(adapter);
        }

    }

    private void loadHistoricoFases(){
        WebView webViewFases = (WebView) findViewById(R.id.webView_fases);
        if (webViewFases == null)
            return;

        String urlFases = DorderelApplication.getServiceUrl() + "/Mobile/HistoricoFases?idOT=" + orden.getIdOT();

        // Octavio shows the order's materials page instead of the phase history.
        if (Company.isOctavio())
            urlFases = DorderelApplication.getServiceUrl() + "/Mobile/MaterialesOT?id=" + orden.getIdOT();

        // The Authorization header is added only when a token exists. With no token, pages load
        // with an empty header map.
        final Map<String, String> headers = new HashMap<>();
        String accessToken = DorderelApplication.getAccessToken();
        if (!StringUtils.isEmpty(accessToken))
            headers.put("Authorization", "Bearer " + accessToken);

        // Links that stay on the service host are reloaded here with the same headers, so the
        // bearer token goes with each request. Returning false for any other URL lets the WebView
        // load it by itself, without the extra headers.
        webViewFases.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!isServiceUrl(url))
                    return false;
                view.loadUrl(url, headers);
                return true;
            }
        });
        // Downloads are not handled inside the WebView. They go to whatever app handles
        // ACTION_VIEW for that URL.
        webViewFases.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        webViewFases.getSettings().setJavaScriptEnabled(true);

        // Nothing is loaded while offline. The WebView stays empty and only the toast tells the
        // user why.
        if (isOnline())
            webViewFases.loadUrl(urlFases, headers);
        else {
            Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible consultar el histórico por fases!", Toast.LENGTH_LONG).show();
        }
    }

    private void loadMaterialesOt(){
        WebView webViewMateriales = (WebView) findViewById(R.id.webView_materiales);
        if (webViewMateriales == null)
            return;

        String urlMateriales = DorderelApplication.getServiceUrl() + "/Mobile/OTArticulos?id=" + orden.getIdOT();

        final Map<String, String> headers = new HashMap<>();
        String accessToken = DorderelApplication.getAccessToken();
        if (!StringUtils.isEmpty(accessToken))
            headers.put("Authorization", "Bearer " + accessToken);

        webViewMateriales.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!isServiceUrl(url))
                    return false;
                view.loadUrl(url, headers);
                return true;
            }
        });
        webViewMateriales.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        webViewMateriales.getSettings().setJavaScriptEnabled(true);

        if (isOnline())
            webViewMateriales.loadUrl(urlMateriales, headers);
        else
            Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible consultar el Escandallo OT!", Toast.LENGTH_LONG).show();

    }

    private void loadMaterialesPrepOt(){
        WebView webViewMaterialesPrep = (WebView) findViewById(R.id.webView_materiales_prep);
        if (webViewMaterialesPrep == null)
            return;

        String urlMaterialesPrep = DorderelApplication.getServiceUrl() + "/Mobile/OTArticulosPrep?id=" + orden.getIdOT();

        // These companies show the materials page instead of the prepared-materials page.
        if (Company.isPadilla() || Company.isKarbar() || Company.isReincar())
            urlMaterialesPrep = DorderelApplication.getServiceUrl() + "/Mobile/MaterialesOT?id=" + orden.getIdOT();

        final Map<String, String> headers = new HashMap<>();
        String accessToken = DorderelApplication.getAccessToken();
        if (!StringUtils.isEmpty(accessToken))
            headers.put("Authorization", "Bearer " + accessToken);

        webViewMaterialesPrep.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!isServiceUrl(url))
                    return false;
                view.loadUrl(url, headers);
                return true;
            }
        });
        webViewMaterialesPrep.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        webViewMaterialesPrep.getSettings().setJavaScriptEnabled(true);

        if (isOnline())
            webViewMaterialesPrep.loadUrl(urlMaterialesPrep, headers);
        else
            Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible consultar Materiales Preparados OT!", Toast.LENGTH_LONG).show();

    }

    private static boolean isServiceUrl(String url) {
        String serviceUrl = DorderelApplication.getServiceUrl();
        if (url == null || serviceUrl == null)
            return false;
        Uri target = Uri.parse(url);
        Uri service = Uri.parse(serviceUrl);
        return target.getHost() != null
                && target.getHost().equalsIgnoreCase(service.getHost())
                && target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(service.getScheme())
                && target.getPort() == service.getPort();
    }

	private void loadLineasOt() {
		WebView webView = (WebView) findViewById(R.id.webView_lineas_ot);
		if (webView == null) return;
		String vistaOnline = DorderelApplication.getServiceUrl() + "/Mobile/OTLineaInfo?id=" + this.orden.getIdOT();
		final Map<String, String> headers = new HashMap<>();
		String accessToken = DorderelApplication.getAccessToken();
		if (!StringUtils.isEmpty(accessToken))
			headers.put("Authorization", "Bearer " + accessToken);

		// Without this client, links would open outside the WebView and the Authorization header
		// would not go with them.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView never loads a link itself. Every navigation is
				// reloaded here, so the token follows links only within the service and is never
				// sent to other hosts.
				if (isServiceUrl(url)) {
					view.loadUrl(url, headers);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		// Downloads are handed to whatever app handles ACTION_VIEW for the URL. That request
		// carries none of the headers set above.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
										String mimetype, long contentLength) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});
		webView.getSettings().setJavaScriptEnabled(true);

		// A network that is still connecting counts as online, so the page load may still fail. No
		// retry is made when offline; only the toast is shown.
		if (isOnline()) {
			webView.loadUrl(vistaOnline, headers);
		} else {
			Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible consultar las Lineas de la OT!",
					Toast.LENGTH_LONG).show();
		}
	}

	private void loadGestDocOt() {

		WebView webView = (WebView) findViewById(R.id.webView_gesdoc_ot);
		if (webView == null) return;
		// The service URL is appended unencoded as the "url" query value, next to the OT id.
		String vistaOnline = DorderelApplication.getServiceUrl() + "/Mobile/GesDocOT?id=" + this.orden.getIdOT() + "&url=" + DorderelApplication.getServiceUrl();
		final Map<String, String> headers = new HashMap<>();
		String accessToken = DorderelApplication.getAccessToken();
		if (!StringUtils.isEmpty(accessToken))
			headers.put("Authorization", "Bearer " + accessToken);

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
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
										String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		if (isOnline()) {
			webView.loadUrl(vistaOnline, headers);
		} else {
			Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible consultar los documentos de la OT!", Toast.LENGTH_LONG).show();
		}
	}

	private void loadGastos(boolean forceRefresh) {
		if (Company.isEbyp()) {
			// For Ebyp the add button is hidden. This runs before the null check on the list, so
			// it applies even without a list view.
			findViewById(R.id.btnAddGasto).setVisibility(View.GONE);
		}

		List<Gasto> gastos = linea.getGastos();
		// A forced refresh re-reads expenses from storage, even when the line already holds a
		// list.
		if (gastos == null || forceRefresh) {
			crearGastos();
			gastos = DataContext.getGastos().getByIdTipoIdRel("O", linea.getId());
			linea.setGastos(gastos);
		}

		ListView list = (ListView) findViewById(R.id.list_gastos);
		if (list == null) return;

		list.setAdapter(new GastosAdapter(this, R.layout.gastos_row, gastos, true));

		if (isEditable) {
			findViewById(R.id.btnAddGasto).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The line is saved before GastosActivity opens so that screen reads the
					// current data. The result arrives under request code 13.
					DataContext.getOrdenesTrabajo().update(linea);
					Intent gastos = new Intent(FichaOrdenTrabajoActivity.this, GastosActivity.class);
					gastos.putExtra("PARAM_TIPO", "O");
					gastos.putExtra("PARAM_IDREL", linea.getId());
					startActivityForResult(gastos, GASTOS_ACTIVITY);
				}
			});
		} else {
			findViewById(R.id.btnAddGasto).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Default expenses are created only when the line has none yet, so calling this again does not
	 * duplicate them. Each "G" concept gives one expense with quantity 0 and the concept's price
	 * as amount.
	 */
	private void crearGastos() {
		// Ruiz and Excelsior never get default expenses.
		if (Company.isRuiz() || Company.isExcelsior()) return;
		if (!DataContext.getGastos().getByIdTipoIdRel("O", linea.getId()).isEmpty()) {
			return;
		}
		List<Concepto> gastos = DataContext.getConceptos().getByTipo("G");
		for (Concepto gast : gastos) {
			Gasto gasto = new Gasto();
			gasto.setCodigoOperario(DorderelApplication.getCodigoOperario());
			gasto.setFecha(new Date());
			gasto.setIdRel(linea.getId());
			gasto.setTipo("O");
			gasto.setIdRel(linea.getId());
			gasto.setIdOT(orden.getIdOT());
			gasto.setNumOT(orden.getNumOT());
			gasto.setEjercicioOT(orden.getEjercicio());
			gasto.setNegocioOT(orden.getNegocio());
			gasto.setCodigoConcepto(gast.getCodigo());
			gasto.setDescripcionConcepto(gast.getDescripcion());
			gasto.setCantidad(0.0);
			gasto.setImporte(gast.getPrecio());
			DataContext.getGastos().update(gasto);
		}
	}

	private void loadFases(boolean forceRefresh) {
		fases = linea.getListaFases();

		if (fases == null || forceRefresh) {

			// A forced refresh also rebuilds the photo grid and its buttons before the phases are
			// reloaded.
			loadFotos();

			fases = DataContext.getOrdenesTrabajo().getFases(linea.getIdOT(), false);
			linea.setListaFases(fases);
		}

		ListView fasesList = (ListView) findViewById(R.id.lista_fases);
		if (fasesList == null) return;
		// Bamasa uses the end-only phase adapter, which gets no listener callback.
		if (Company.isBamasa()) {
			fasesList.setAdapter(new FasesFinOTAdapter(this, R.layout.ot_fases_solofin_row, fases, !isEditable));
		} else {
			fasesList.setAdapter(new FasesOTAdapter(this, R.layout.ot_fases_row, fases, !isEditable, this));
		}

	}

	private void loadOTInfo() {
		Intent online = new Intent().setClass(FichaOrdenTrabajoActivity.this, OnlineActivity.class);
		if (Company.isPolo()) {
			online.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/MaterialesAparato?codigoaparato=" + orden.getCodigoAparato());
			online.putExtra("PARAM_TITLE", "Consultar Materiales");
		} else {
			online.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/OTInfo?codigooperario=" + orden.getCodigoOperario() + "&codigoOT=" + orden.getNumOT() + "&negocio=" + orden.getNegocio());
			online.putExtra("PARAM_TITLE", "Datos OT");
		}
		online.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
		startActivity(online);
	}

	/**
	 * Counts both connected and connecting networks as online. Returns false when there is no
	 * active network.
	 */
	private boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	private void loadFirmas() {
		// Returns when linea is null. It also returns when the company is neither Cisan nor
		// JaDelCampo and the line has no operator code.
		if (linea == null || (!Company.isCisan() && !Company.isJaDelCampo()) && linea.getCodigoOperario() == null) return;

		if (usuario == null) {
			usuario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
		}

		// Signature files share one prefix per operator and are keyed by line id. For example,
		// root "/r", operator "12" and id 5 give "/r/ots/O12_5", "/r/ots/O12_OP1_5" and
		// "/r/ots/O12_OP2_5". The same names are used for capture and for display below.
		final String prefix = Company.getRootPath() + "/ots/O" + linea.getCodigoOperario();
		final String fileId = String.valueOf(linea.getId());

		View customer = findViewById(R.id.sign_customer);
		if (customer == null) return;

		if (DorderelApplication.isSegundoOperario()
				|| Company.isVertitec()
				|| Company.isBidea()
				|| Company.isSoren()
				|| Company.isEbyp()
				|| Company.isJaDelCampo()) {
			ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.sign_operario2, View.VISIBLE);
			if (!isRamaseGava) {
				ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE);
			} else {
				if (usuario == null) {
					ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE);
					ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE);
				} else {
					if (!usuario.isSupervisor()) {
						ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE);
						ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE);
					}
				}
			}

			// Durango hides the second signature even when the block above showed it, so this
			// check must stay after it.
			if (Company.isDurango()) {
				ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.GONE);
				ViewUtils.setVisibility(this, R.id.sign_operario2, View.GONE);
			}

			Spinner spin = (Spinner) findViewById(R.id.select_operario2);
			String name = DorderelApplication.getCodigoOperario();
			if (usuario != null) {
				name = usuario.getName();
			}
			if (spin != null) {
				UserSpinAdapter spinAdapter;
				User seld = null;
				// The user list is built only once. Later calls reuse the adapter already on the
				// spinner.
				if (spin.getAdapter() == null) {
					List<User> usuarios = DataContext.getUsers().getAllBySameDelegacion(linea.getCodigoOperario());
					User none = new User();
					none.setName(getString(R.string.ninguno));
					usuarios.add(none);
					// the current user is left out of the list; without a match the "none" entry is removed
					seld = none;
					for (User u : usuarios) {
						if (u.toString().equals(name)) {
							seld = u;
						}
					}
					usuarios.remove(seld);
					spinAdapter = new UserSpinAdapter(this, android.R.layout.simple_spinner_item, usuarios);
					spin.setAdapter(spinAdapter);
				} else {
					spinAdapter = (UserSpinAdapter) spin.getAdapter();
				}

				// Selects the stored second operator, then writes back whatever the spinner now
				// shows. The line's codigoOperario2 therefore always matches the spinner, and it
				// becomes null when nothing is selected.
				ViewUtils.setSpinnerItem(this, R.id.select_operario2, spinAdapter.getPosition(linea.getCodigoOperario2()));
				seld = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2);
				linea.setCodigoOperario2(seld == null ? null : seld.getUsername());
			}
		}

		if (isEditable) {
			customer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The last argument tells showFirma which signature is taken: 1 customer, 2
					// first operator, 3 second operator.
					showFirma(prefix + "_" + fileId, SIGNATURE_CUSTOMER_ACTIVITY);
				}
			});
			View operario1 = findViewById(R.id.sign_operario1);
			operario1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFirma(prefix + "_OP1_" + fileId, SIGNATURE_OPERARIO_ACTIVITY);
				}
			});
			View operario2 = findViewById(R.id.sign_operario2);
			operario2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFirma(prefix + "_OP2_" + fileId, SIGNATURE_OPERARIO2_ACTIVITY);
				}
			});
		}

		ViewUtils.fillImage(this, R.id.sign_customer, prefix + "_" + fileId);
		ViewUtils.fillImage(this, R.id.sign_operario1, prefix + "_OP1_" + fileId);
		ViewUtils.fillImage(this, R.id.sign_operario2, prefix + "_OP2_" + fileId);
	}

	private void preCaptureImage(final String tipoOT) {
		if (Company.isBaseRetec() || Company.isKronolift()) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
			LayoutInflater inflater = getLayoutInflater();

			View dialog = inflater.inflate(R.layout.dialog_fotos, null);

			final EditText input = (EditText) dialog.findViewById(R.id.observaciones);
			final CheckBox CBimprimirFoto = (CheckBox) dialog.findViewById(R.id.imprimir);

			alertDialog.setView(dialog);


			// The dialog cannot be dismissed. Its notes and print flag are stored in fields for
			// the result handler, and the capture starts only after OK.
			alertDialog.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							observacionesFoto = input.getText().toString();
							imprimirFoto = CBimprimirFoto.isChecked();
							captureImage(tipoOT);
						}
					});


			AlertDialog alert = alertDialog.create();

			alert.show();

		} else
			captureImage(tipoOT);
	}

	/**
	 * Only BaseRetec asks for notes before picking. In preCaptureImage, Kronolift is asked as
	 * well.
	 */
	private void preSelectImage() {
		if (Company.isBaseRetec()) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
			LayoutInflater inflater = getLayoutInflater();

			View dialog = inflater.inflate(R.layout.dialog_fotos, null);

			final EditText input = (EditText) dialog.findViewById(R.id.observaciones);
			final CheckBox CBimprimirFoto = (CheckBox) dialog.findViewById(R.id.imprimir);

			alertDialog.setView(dialog);


			alertDialog.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							observacionesFoto = input.getText().toString();
							imprimirFoto = CBimprimirFoto.isChecked();
							selectImage();
						}
					});


			AlertDialog alert = alertDialog.create();

			alert.show();

		} else
			selectImage();
	}


	/**
	 * The camera writes into photoFileUri, and the result comes back under code 100. Nothing is
	 * launched when Storage returns no URI.
	 */
	private void captureImage(String tipoOt) {
		photoFileUri = Storage.getImageFileUri(tipoOt);
		if (photoFileUri != null) {
			Intent iImg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			iImg.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);

			startActivityForResult(iImg, CAPTURE_IMAGE_ACTIVITY);
		}
	}

	private void selectImage() {
		// A picked image comes back as result data, so the field is cleared first. This keeps a
		// URI from an earlier capture out of the result.
		photoFileUri = null;

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, SELECT_IMAGE_ACTIVITY);
	}

	/**
	 * Same as selectImage, but under request code 106, which is used for the campaign photo grid.
	 */
	private void selectImage2() {
		photoFileUri = null;

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, SELECT_IMAGE_ACTIVITY2);
	}

	private void loadFotos() {
		List<Foto> fotos = linea.getFotos();
		if (fotos == null) {
			fotos = DataContext.getFotos().getByIdLineaOT(linea.getId());
			linea.setFotos(fotos);
		}
		// When the line has no photos, FichajeFoto companies take the apparatus's QR photos of
		// type "O". These are reassigned to this line and saved, so the next load finds them
		// through the line.
		if (Company.isFichajeFoto() && fotos.isEmpty()) {
			fotos = DataContext.getFotos().getByIdCodigoAparatoQR(this.orden.getCodigoAparato(), "O");
			for (Foto f : fotos) {
				f.setOt(linea);
				f.setCodigoOperario(linea.getCodigoOperario());
				f.setTipo("O");
				f.setEntityName("QR");
				DataContext.getFotos().update(f);
			}
			linea.setFotos(fotos);
		}
		List<Foto> definitivaFotos = new ArrayList<>();
		// Laplana's main grid leaves out photos whose notes contain "KEY" and photos not of type
		// "O". The campaign grid below shows only "KEY" photos of type "O", so each photo appears
		// in one grid.
		if (Company.isLaplana()) {
			for (Foto f : fotos) {
				if ((f.getObservaciones() != null && f.getObservaciones().contains("KEY"))
						|| !f.getTipo().equals("O")) continue;
				definitivaFotos.add(f);
			}
			fotos = definitivaFotos;
		}

		FotosAdapter adapter = new FotosAdapter(this, fotos, deleteFotoListener);
		GridView pictureGrid = (GridView) findViewById(R.id.fotos);
		if (pictureGrid != null)
			pictureGrid.setAdapter(adapter);

		ImageButton btnFoto = (ImageButton) findViewById(R.id.btnFoto);
		// Sarek keeps the photo buttons usable even when the order is not editable.
		if (btnFoto != null)
			if (!isEditable && !Company.isSarek()) {
				btnFoto.setVisibility(View.GONE);
			} else {
				if (Company.isSarek()) btnFoto.setEnabled(true);
				btnFoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						preCaptureImage("O");
					}
				});
			}

		ImageButton btnFotoSelect = (ImageButton) findViewById(R.id.btnSelectFoto);

		// btnFotoSelect is used here before its null check, so this layout must contain the button
		// for Daber.
		if (Company.isDaber())
			btnFotoSelect.setVisibility(View.GONE);


		if (btnFotoSelect != null)
			if (!isEditable && !Company.isSarek()) {
				btnFotoSelect.setVisibility(View.GONE);
			} else {
				if (Company.isSarek()) btnFotoSelect.setEnabled(true);
				btnFotoSelect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (Company.activarSeleccionMultipleFotos()) {
							photoFileUri = null;

							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
							// Multiple selection returns under request code 99, the same code as
							// single selection, so the result handler must accept both forms.
							startActivityForResult(Intent.createChooser(intent, getString(R.string.seleccionar_fotos)), SELECT_IMAGE_ACTIVITY);
						} else {
							preSelectImage();
						}

					}
				});
			}
	}

	private void loadFotosCampana() {
		// Any failure while loading campaign photos is only logged, so the tab may be left partly
		// set up.
		try {
			List<Foto> fotos = linea.getFotos2();

			if (fotos == null) {
				fotos = DataContext.getFotos().getByIdLineaOT(linea.getId(), "O");
				linea.setFotos2(fotos);
			}
			List<Foto> definitivaFotos = new ArrayList<>();
			if (Company.isLaplana()) {
				for (Foto f : fotos) {
					if (!(f.getObservaciones() != null && f.getObservaciones().contains("KEY"))
							|| !f.getTipo().equals("O")) continue;
					definitivaFotos.add(f);
				}
				fotos = definitivaFotos;
			}

			FotosAdapter adapter = new FotosAdapter(this, fotos, deleteFotoListener2);
			GridView pictureGrid = (GridView) findViewById(R.id.fotos2);
			if (pictureGrid != null)
				pictureGrid.setAdapter(adapter);

			ImageButton btnFoto = (ImageButton) findViewById(R.id.btnFoto2);
			if (btnFoto != null) {

				// Campaign photos can be added only while the order has no end date. After it is
				// closed, both buttons are hidden.
				if (orden.getFechaFin() == null) {
					btnFoto.setOnClickListener(v -> {
						// The model is updated before the camera opens so unsaved edits are kept
						// while this activity is in the background. The result comes back under
						// code 107.
						this.updateModel();
						photoFileUri = Storage.getImageFileUri("O");
						if (photoFileUri != null) {
							Intent iImg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
							iImg.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
							startActivityForResult(iImg, CAPTURE_IMAGE_ACTIVITY2);
						}
					});
				} else {
					btnFoto.setVisibility(View.GONE);
				}
			}

			ImageButton btnFotoSelect = (ImageButton) findViewById(R.id.btnSelectFoto2);

			if (btnFotoSelect != null) {
				if (orden.getFechaFin() == null) {
					btnFotoSelect.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (Company.activarSeleccionMultipleFotos()) {
								photoFileUri = null;

								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
								startActivityForResult(Intent.createChooser(intent, getString(R.string.seleccionar_fotos)), SELECT_IMAGE_ACTIVITY2);
							} else {
								selectImage2();
							}

						}
					});
				} else {
					btnFotoSelect.setVisibility(View.GONE);
				}
			}


		} catch (Exception exe) {
			com.dorderel.utils.Log.e("Error en Load Fotos Engrases", exe);
		}
	}

    private void loadOperarios() {
        // Datos de los Operarios del trabajo
        List<TrabajoOperario> operarios = linea.getTrabajosOperario();
        // Operators are loaded from the database once and cached on the line, so later calls reuse
        // the same list.
        if (operarios == null) {
            operarios = DataContext.getTrabajosOperario().getByIdLineaOT(linea.getId());
            linea.setTrabajosOperario(operarios);
        }

        ListView lst = findViewById(R.id.list_operarios);
        if (lst != null) {

            TrabajosOperarioAdapter adapter = new TrabajosOperarioAdapter(this, R.layout.operarios_multiple_row, operarios,
                    !isEditable, this);
            lst.setAdapter(adapter);

            // A read-only order hides the add button instead of disabling it.
            if (isEditable) {
                findViewById(R.id.btnAddOperario).setOnClickListener(v -> editTrabajoOperario(null));
            } else {
                findViewById(R.id.btnAddOperario).setVisibility(View.INVISIBLE);
            }
        }
    }

    // region TrabajoOperarioListener
    @Override
    public void editTrabajoOperario(TrabajoOperario operario) {
        Intent i = new Intent(this, TrabajoOperarioActivity.class);

        // pasar los datos del operario
        String strFirma = null;
        if (operario != null) {
            i.putExtra("OPERARIO", operario.getCodigoOperario());
            i.putExtra("NOMBRE", operario.getNombre());
            if (operario.getFechaInicio() != null) {
                i.putExtra("INICIO", operario.getFechaInicio().getTime());
            }
            if (operario.getFechaFin() != null) {
                i.putExtra("FIN", operario.getFechaFin().getTime());
            }
            i.putExtra("TIEMPO_COMPLETO", operario.isTiempoCompleto());
            strFirma = operario.getFirma();
        }

        // Without a stored signature a file name is built from the operator code, the next
        // operator number and the line id, e.g. code 12, two operators, line 55 gives
        // ".../ots/O12_TO3_55".
        if (StringUtils.isEmpty(strFirma)) {
            // crear un nombre de la firma unico
            strFirma = Company.getRootPath() + "/ots/O" + linea.getCodigoOperario();

            strFirma += "_TO" + (linea.getTrabajosOperario() == null ? 1 : linea.getTrabajosOperario().size() + 1)
                    + "_" + linea.getId();
        }
        i.putExtra("FIRMA", strFirma);
        i.putExtra("ID_LINEA", linea.getId());
        i.putExtra("TIPO_LINEA", "R");
        // Request code 7 identifies the operator edit result in onActivityResult.
        startActivityForResult(i, TRABAJOS_OPERARIO_ACTIVITY);
    }

    // endregion

    // region Checklist
    private void loadChecklist() {
        // Checklist de la linea de Trabajo
        ListView lst = findViewById(R.id.list_checklist);
        if (lst != null) {
            // The checklist is reloaded when the line has none yet; for the listed companies it is
            // reloaded every time this runs.
            if (linea.getChecklist() == null || Company.isRycam() || Company.isPortesFernandez() ||
                    Company.isIntegramatic() || Company.isCCMedico() || Company.isRpaAutmatismos()) {
                // Each company fills the checklist from a different key: business, revision type,
                // planning type or the device's revision code. Fills that need the device are
                // skipped when aparato is null.
                if (Company.isSiyr()) {
                    DataContext.getChecklistOT().fillPorTipoOt(orden, linea, orden.getNegocio());
                } else if (Company.isElevaris()) {
                    if (aparato != null) {
                        DataContext.getChecklistDef().fillPorTipoRevisionOT(linea, aparato.getTipoRevisionOT());
                    }
                } else if ((Company.isPortesFernandez() || Company.isIntegramatic() || Company.isCCMedico()
                        || Company.isRpaAutmatismos()) && aparato != null) {
                    DataContext.getChecklistOT().fill(orden, linea, orden.getTipoPlanning());
                } else if ((Company.isMaquinas() || Company.isElcanLasso()) && aparato != null) {
                    DataContext.getChecklistOT().fill(orden, linea, aparato.getCodigoRevision());
                } else {
                    // Every other company takes the checklist stored for the OT.
                    linea.setChecklist(DataContext.getChecklistOT().getByIdOT(orden.getIdOT()));
                }
            }

            // Elevaris shows the maintenance checklist with a different adapter and its own
            // select-all handlers.
            if (lst.getAdapter() == null || Company.isRycam()) {
                if (Company.isElevaris()) {
                    loadChecklistTipoMto();
                } else {
                    ChecklistOTAdapter adapter = new ChecklistOTAdapter(this, R.layout.checklistot_row, linea.getChecklist(),
                            Company.isBeltran() || Company.isVertitec(), !isEditable);
                    lst.setAdapter(adapter);
                    lst.setOnItemClickListener((adapterView, view, i, l) -> {
                        // For Rycam, an item id of 0 opens the detail dialog; any other id just
                        // toggles the check.
                        if (Company.isRycam() && l == 0){
                            DialogChecks(i);
                        } else {
                            toogleChecklist(i);
                        }
                    });
                }
            }

            // Vertitec and Bidea hide the select-all buttons; other companies wire them only when
            // the order is editable.
            if (Company.isVertitec() || Company.isBidea()) {
                // ocultar los botones de Marcar todo
                ViewUtils.setVisibility(this, View.GONE, R.id.select_all, R.id.deselect_all);
            } else if (isEditable) {
                Button btn = findViewById(R.id.select_all);
                if (btn != null) {
                    btn.setOnClickListener(view -> toogleChecklist(true));
                }
                btn = findViewById(R.id.deselect_all);
                if (btn != null) {
                    btn.setOnClickListener(view -> toogleChecklist(false));
                }
            }
        }
    }

    private void loadChecklistTipoMto() {
        ListView lst = findViewById(R.id.list_checklist);
        ChecklistAdapter adapter = new ChecklistAdapter(this, R.layout.checklist_row,
                linea.getChecklistMto(), false, !isEditable, true, false);
        lst.setAdapter(adapter);

        Button btnCheckAll = findViewById(R.id.select_all);
        Button btnUncheckAll = findViewById(R.id.deselect_all);
        if (btnCheckAll != null) {
            btnCheckAll.setOnClickListener(view -> toggleChecklistTipoMto(true));
        }
        if (btnUncheckAll != null) {
            btnUncheckAll.setOnClickListener(view -> toggleChecklistTipoMto(false));
        }
    }

    /**
     * Sets checked and correcto together to the same value on every item; nothing is done when the
     * line has no maintenance checklist.
     */
    private void toggleChecklistTipoMto(boolean check) {
        if (linea.getChecklistMto() != null) {
            for (Checklist check2 : linea.getChecklistMto()) {
                check2.setChecked(check);
                check2.setCorrecto(check);
            }
        }
    }

    /**
     * Called with the position of the tapped row; -1 opens the dialog without loading a stored
     * check.
     */
    private void DialogChecks(int listId) {
        // listId = posicion en la lista de checklist de la linea
        ViewGroup viewGroup = findViewById(android.R.id.content);

        int idCheck = -1;
        if (listId != -1){
            idCheck = linea.getChecklist().get(listId).getId();
        }

        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_check, viewGroup, false);

        Spinner sSit = dialogView.findViewById(R.id.spinnerSit);
        Spinner sTipo = dialogView.findViewById(R.id.spinnerTipo);

        RepoChecklistOT checks = DataContext.getChecklistOT();
        ChecklistOT c = null;

        if (idCheck != -1) {
            c = checks.getById(idCheck);
        }

        // Captured as a local so the Guardar listener can refer to the row later; it is the list
        // position, not the record id.
        int pos = listId;
        if (c != null) {
            EditText heditText = dialogView.findViewById(R.id.horas);
            heditText.setText(c.getHoras() + "");

            EditText descedittext = dialogView.findViewById(R.id.ChDesc);
            descedittext.setText(c.getDescripcion());

            List<String> Sits = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.SituacionCheck)));
            // Selects the situation by its text; indexOf gives -1 if the stored tipo is not in the
            // array.
            sSit.setSelection(Sits.indexOf(c.getTipo()));

            // The type options depend on the situation: "mecánica" uses the mechanical list,
            // anything else the electrical one.
            if (c.getTipo().toLowerCase().equals("mecánica")) {

                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                        R.array.mecanica, android.R.layout.simple_spinner_item);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                sTipo.setAdapter(adapter);

                List<String> mecs = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.mecanica)));
                sTipo.setSelection(mecs.indexOf(c.getUbicacion()));

                List<String> mecanicas = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.mecanica)));
                // Stored in a field so the situation listener, which fires after the dialog opens
                // and replaces the type adapter, can select the same ubicación again.
                posicionUbicacion = mecanicas.indexOf(c.getUbicacion());
            } else {
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                        R.array.electrica, android.R.layout.simple_spinner_item);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                sTipo.setAdapter(adapter);

                List<String> elecs = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.electrica)));
                sTipo.setSelection(elecs.indexOf(c.getUbicacion()));

                List<String> electricaArrayCcolor = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.electrica)));
                posicionUbicacion = electricaArrayCcolor.indexOf(c.getUbicacion());
            }
        }

        sSit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // posicion 1 = ELECTRICA, el resto MECANICA
                int array = R.array.mecanica;

                // Position 1 of the situation spinner is the electrical list, every other position
                // the mechanical list.
                if (position == 1) {
                    array = R.array.electrica;
                }

                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(FichaOrdenTrabajoActivity.this,
                        array, android.R.layout.simple_spinner_item);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                sTipo.setAdapter(adapter);

                // The type spinner is rebuilt on every situation change, so this restores the
                // position saved from the stored record; the field keeps its value from the previous
                // dialog when there is no record.
                sTipo.setSelection(posicionUbicacion);
            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setView(dialogView);

        // region Boton Guardar
        int finalId = idCheck;
        alertDialog.setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RepoChecklistOT checks = DataContext.getChecklistOT();
                ChecklistOT c = null;

                if (finalId != -1) {
                    c = checks.getById(finalId);
                }

                boolean edit = false;

                // No stored record means a new check, so "edit" is true only here and the check is
                // appended to the line's list instead of updating an existing row.
                if (c == null) {
                    edit = true;
                    c = new ChecklistOT();
                    c.setFechaVerificado(Calendar.getInstance().getTime());
                } else {
                    // The id read when the dialog opened is written back onto the reloaded record.
                    c.setIdDorderel(finalId);
                }

                EditText horas = dialogView.findViewById(R.id.horas);

                // parseDouble throws on an empty or non-numeric hours field.
                c.setHoras(Double.parseDouble(horas.getText().toString()));
                c.setIdOT(linea.getIdOT());

                Spinner Stipo = dialogView.findViewById(R.id.spinnerTipo);
                c.setUbicacion(Stipo.getSelectedItem().toString());

                Spinner Ssit = dialogView.findViewById(R.id.spinnerSit);
                c.setTipo(Ssit.getSelectedItem().toString());

                EditText desc = dialogView.findViewById(R.id.ChDesc);
                c.setDescripcion(desc.getText().toString());

                c.setVerificado(true);

                // actualizar la BBDD
                if (edit) {
                    linea.getChecklist().add(c);
                    checks.update(c);

                } else {
                    // For an existing check the values are copied onto the object held in the
                    // line's list, so the adapter shows them and the whole list is saved in one
                    // update.
                    linea.getChecklist().get(pos).setHoras(c.getHoras());
                    linea.getChecklist().get(pos).setUbicacion(c.getUbicacion());
                    linea.getChecklist().get(pos).setTipo(c.getTipo());
                    linea.getChecklist().get(pos).setDescripcion(c.getDescripcion());
                    linea.getChecklist().get(pos).setVerificado(true);
                    checks.update(linea.getChecklist());
                }
                //actualizar adaptador
                loadChecklist();
            }
        });
        // endregion

        alertDialog.setNegativeButton("Descartar", null);

        alertDialog.create().show();
    }

    private void toogleChecklist(int listId) {
        if (linea.getChecklist() == null) {
            return;
        }

        ChecklistOT pojo = linea.getChecklist().get(listId);
        // Checking stamps the current date; unchecking clears the date, so a date is set only
        // while the item is checked.
        pojo.setVerificado(!pojo.isVerificado());
        if (pojo.isVerificado()) {
            pojo.setFechaVerificado(new Date());
        } else {
            pojo.setFechaVerificado(null);
        }
        ListView lst = findViewById(R.id.list_checklist);
        if (lst != null) {
            ChecklistOTAdapter adapter = (ChecklistOTAdapter) lst.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    private void toogleChecklist(boolean checked) {
        if (linea.getChecklist() == null) {
            return;
        }

        for (ChecklistOT pojo : linea.getChecklist()) {
            // Only items whose state changes get a new date, so items already checked keep their
            // original verification date.
            if (pojo.isVerificado() != checked) {
                pojo.setVerificado(checked);
                if (checked) {
                    pojo.setFechaVerificado(new Date());
                } else {
                    pojo.setFechaVerificado(null);
                }
            }
        }
        ListView lst = findViewById(R.id.list_checklist);
        if (lst != null) {
            ChecklistOTAdapter adapter = (ChecklistOTAdapter) lst.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    // endregion

    // region Trabajos
    private void toggleTrabajos(boolean checked) {
        // marca/desmarca todos los trabajos y refresca la lista
        if (trabajos == null) {
            return;
        }

        for (LineaTrabajoOT t : trabajos) {
            // Only jobs whose finished state changes are touched; each one gets estado 1,
            // whichever way it was toggled.
            if (t.isFinalizado() != checked) {
                t.setFinalizado(checked);
                t.setEstado(1);
                t.setChecked(checked);
            }
        }
        ListView lst = findViewById(R.id.lista_trabajos);
        if (lst != null) {
            LineasTrabajosOTAdapter adapter = (LineasTrabajosOTAdapter) lst.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // endregion

    // region Firmas
    private void showFirma(String firma, int tipo) {
        // guardar los datos antes de empezar
        updateModel();

        // Type 1 signatures are refused while the line has a signature incident.
        if (tipo == SIGNATURE_CUSTOMER_ACTIVITY && linea.getIncidenciaFirma() > 0) {
            if (Company.isDuplex()) {
                Toast.makeText(this, R.string.msg_no_firma_duplex, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();
            }
            return;
        }

        DateFormat df = DateFormat.getDateTimeInstance();
        String title = String.format("Nº de OT %s, en fecha %s", orden.getNumOT(), df.format(new Date()));

        Intent i = new Intent(this, SignatureActivity.class);

        Bundle b = new Bundle();
        // The questionnaire flag is sent only for companies that use it, and is true only for type
        // 1.
        if (Company.isCuestionarioFirma()) {
            b.putBoolean("CUESTIONARIO", tipo == SIGNATURE_CUSTOMER_ACTIVITY);
        }
        b.putString("file_id", firma);
        b.putString("PARAM_TITLE", title);

        i.putExtras(b);
        // The signature type doubles as the request code, so the result tells which signature was
        // taken.
        startActivityForResult(i, tipo);
    }

    // endregion

    // region Articulos
    private void showArticulos() {
        // Asmen requires GPS to be on before items can be added.
        if (Company.isAsmen() && !ViewUtils.isGpsEnabledS(this)) {
            Toast.makeText(this, this.getText(R.string.gps_activar), Toast.LENGTH_LONG).show();
            return;
        }

        Intent i = new Intent(this, ArticulosActivity.class);

        if (Company.isExcel() || Company.isEpsilon() || Company.isTeams() || Company.isDomingo()) {
            User user = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
            if (user != null && !StringUtils.isEmpty(user.getCodigoAlmacen())) {
                i.putExtra("PARAM_CODIGO_ALMACEN", user.getCodigoAlmacen());
            }
            if (Company.isEpsilon()) {
                i.putExtra("PARAM_CODIGO_APARATO", orden.getCodigoAparato());
            }
        } else if (Company.isCatalanaGrup()) {
            i.putExtra("PARAM_SHOW_OT", true);
        }

        // When the warranty date is still in the future, the items screen opens only after the
        // warning is accepted; an unparsable date skips the warning.
        if (Company.isRamaseGa() && aparato != null && aparato.getFechaGarantia() != null) {
            Date dtGarantia = StringUtils.parseDate(aparato.getFechaGarantia(), "dd/MM/yyyy");
            if (dtGarantia != null && dtGarantia.after(new Date())) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                dialog.setMessage("Aparato en garantía hasta el " + aparato.getFechaGarantia())
                        .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getString(R.string.accept), (dialog1, which) -> startActivityForResult(i, ARTICULOS_ACTIVITY));
                dialog.create().show();

                return;
            }
        }

        startActivityForResult(i, ARTICULOS_ACTIVITY);
    }

    // endregion

    // region FichajeVehiculo
    private void doFichajeVehiculo() {
        Intent i = new Intent(this, FichajeVehiculoActivity.class);
        int fichajeActiveId = DataContext.getFichajesVehiculo().getActiveId();
        // An id is passed only when a clock-in is already active, so the screen edits it instead
        // of creating a new one.
        if (fichajeActiveId > 0) {
            i.putExtra("ID", fichajeActiveId);
        }
        startActivity(i);
    }

    // endregion

    // region Fichaje
    private void doFichaje() {
        Intent i = new Intent(this, FichajeActivity.class);
        int fichajeActiveId = DataContext.getFichajes().getActiveId();
        if (fichajeActiveId > 0) {
            i.putExtra("ID", fichajeActiveId);
        }
        startActivity(i);
    }
    // endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // firmas: 1 cliente, 2 operario, 3 segundo operario
            case SIGNATURE_CUSTOMER_ACTIVITY:
            case SIGNATURE_OPERARIO_ACTIVITY:
            case SIGNATURE_OPERARIO2_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
                        linea.setFechaFirmaCliente(new Date());
                        linea.setValSer1(data.getIntExtra("VAL1", -1));
                    } else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY) {
                        linea.setFechaFirmaOperario(new Date());
                    } else {
                        linea.setFechaFirmaOperario2(new Date());
                    }

                    loadFirmas();

                } else if (Company.isElcanLasso()) {
                    loadFirmas();
                }
                break;
            case TRASPASAR_MATERIALES_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    final String returnString = data.getStringExtra("PARAM_CODIGO");

                    // Every warehouse line of the returned movement code with a positive outgoing
                    // quantity becomes one material, with the quantity passed as text; lines with
                    // zero or negative quantity are skipped.
                    List<LineaMaterialAlmacen> lineas = DataContext.getMaterialesAlmacen().getLineasByCodMov(returnString);
                    for (LineaMaterialAlmacen linea: lineas) {
                        if (linea.getCantidadSalida() > 0) {
                            String unidades = String.valueOf(linea.getCantidadSalida());
                            addArticulo(linea.getCodigoArticulo(), null, null, false, false, false, false, false, unidades, null, "");
                        }
                    }

                    loadMateriales();
                }
                break;
            case SELECT_IMAGE_ACTIVITY2:
                if (resultCode == Activity.RESULT_OK) {
                    // A gallery pick for the campaign photos goes to getFotos2, not getFotos, and
                    // with no URI only the campaign list is refreshed.
                    this.photoFileUri = data.getData();
                    if (this.photoFileUri != null) {
                        String fileName = Storage.getRealPathFromURI(this, this.photoFileUri);

                        Foto foto = Foto.create(this.linea);
                        foto.setNombre(fileName);
                        foto.setCodigoAparato(orden.getCodigoAparato());
                        if (Company.isLaplana()) {
                            foto.setObservaciones("KEY");
                        }

                        this.linea.getFotos2().add(foto);
                    }

                    loadFotosCampana();
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;
            case OBSERVACIONES_FOTO_ACTIVITY:
                // Photo notes are accepted only while the work line has no end date, so a closed
                // line keeps its notes.
                if (resultCode == Activity.RESULT_OK && data != null && linea.getFechaFin() == null) {
                    AsignaObservacionesFoto(data.getIntExtra("PARAM_RESULT_ID", -1),
                            data.getStringExtra("PARAM_RESULT_OBSERVACIONES"));
                }
                break;
            case SELECT_IMAGE_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {

                    // With multiple selection on, ClipData holds several picked images and takes
                    // precedence over getData; paths that cannot be resolved are skipped rather
                    // than stored as null names.
                    if (Company.activarSeleccionMultipleFotos()) {
                        if (data.getClipData() != null) {
                            ClipData mClipData = data.getClipData();
                            for (int i = 0; i < mClipData.getItemCount(); i++) {
                                ClipData.Item item = mClipData.getItemAt(i);
                                Uri uri = item.getUri();
                                String fileName = Storage.getRealPathFromURI(this, uri);
                                if (fileName != null) {
                                    this.linea.getFotos().add(Foto.create(this.linea, fileName));
                                }
                            }
                        } else if (data.getData() != null) {
                            String fileName = Storage.getRealPathFromURI(this, data.getData());
                            if (fileName != null) {
                                this.linea.getFotos().add(Foto.create(this.linea, fileName));
                            }
                        }
                    } else {
                        // Single selection keeps the URI in photoFileUri, so the same field serves
                        // both gallery picks and camera captures.
                        this.photoFileUri = data.getData();
                        if (this.photoFileUri != null) {
                            String fileName = Storage.getRealPathFromURI(this, this.photoFileUri);

                            Foto foto = Foto.create(this.linea);
                            foto.setNombre(fileName);
                            foto.setCodigoAparato(orden.getCodigoAparato());
                            if (Company.isBaseRetec() || Company.isAlapontSL() || Company.isKronolift()) {
                                foto.setObservaciones(this.observacionesFoto);
                                foto.setImprimir(this.imprimirFoto);
                            }
                            this.linea.getFotos().add(foto);
                        }
                    }

                    loadFotos();
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;
            case CAPTURE_IMAGE_ACTIVITY:
            case CAPTURE_FASE_IMAGE_ACTIVITY:
            case CAPTURE_IMAGE_INSTALACION_ACTIVITY:
            case CAPTURE_IMAGE_ACTIVITY2:
            case CAPTURE_IMAGE_INSTALACION_DABER_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    // Camera captures store the file name from photoFileUri, which is set before
                    // the camera is launched; if it is null, no photo is added but the ISL save
                    // below still runs.
                    if (this.photoFileUri != null) {
                        String fileName = this.photoFileUri.getEncodedPath();

                        Foto foto = Foto.create(this.linea);
                        foto.setNombre(fileName);
                        foto.setCodigoAparato(orden.getCodigoAparato());

                        // Photos taken from a phase line are tied to that phase by entity name and
                        // id, so they can be listed under the phase.
                        if (requestCode == CAPTURE_FASE_IMAGE_ACTIVITY && this.lineaFaseOT != null) {
                            foto.setEntityName("LineaFaseOT");
                            foto.setEntityId(String.valueOf(this.lineaFaseOT.getId()));
                        }

                        if (Company.isBaseRetec() || Company.isAlapontSL() || Company.isKronolift()) {
                            foto.setObservaciones(this.observacionesFoto);
                            foto.setImprimir(this.imprimirFoto);
                        }
                        // Code 107 sends the capture to the campaign list; every other code sends
                        // it to the main list.
                        if (requestCode == CAPTURE_IMAGE_ACTIVITY2) {
                            if (Company.isLaplana()) {
                                foto.setObservaciones("KEY");
                            }
                            loadFotosCampana();
                            this.linea.getFotos2().add(foto);
                            loadFotosCampana();
                        } else {
                            loadFotos();
                            this.linea.getFotos().add(foto);
                        }
                        // The photo type comes from a prefix in the file name, set when the
                        // capture was launched; a name with no known prefix keeps no type or fixed
                        // note.
                        if (requestCode == CAPTURE_IMAGE_INSTALACION_ACTIVITY) {
                            if (StringUtils.contains(fileName, "EHO_")) {
                                foto.setTipo("EHO");
                                foto.setObservaciones("Fichaje Foso");
                            } else if (StringUtils.contains(fileName, "ECB_")) {
                                foto.setTipo("ECB");
                                foto.setObservaciones("Fichaje Cabina Techo");
                            } else if (StringUtils.contains(fileName, "ECD_")) {
                                foto.setTipo("ECD");
                                foto.setObservaciones("Fichaje Cabina Botoneras");
                            } else if (StringUtils.contains(fileName, "ECM_")) {
                                foto.setTipo("ECM");
                                foto.setObservaciones("Fichaje Cuarto de Maquinas");
                            }
                            loadFotosInstalacion();
                        } else if (requestCode == CAPTURE_IMAGE_INSTALACION_DABER_ACTIVITY) {
                            if (StringUtils.contains(fileName, "EGE_")) {
                                foto.setTipo("EGE");
                                foto.setObservaciones("Fichaje General Exterior");
                            } else if (StringUtils.contains(fileName, "EGI_")) {
                                foto.setTipo("EGI");
                                foto.setObservaciones("Fichaje General Exterior");
                            } else if (StringUtils.contains(fileName, "EEM_")) {
                                foto.setTipo("EEM");
                                foto.setObservaciones("Fichaje Encuadrando motor");
                            } else if (StringUtils.contains(fileName, "EEC_")) {
                                foto.setTipo("EEC");
                                foto.setObservaciones("Fichaje Encuadrando cuadro de maniobras");
                            } else if (StringUtils.contains(fileName, "EMP_")) {
                                foto.setTipo("EMP");
                                foto.setObservaciones("Fichaje de las Medidas de las poleas con el metro");
                            } else if (StringUtils.contains(fileName, "EMR_")) {
                                foto.setTipo("EMR");
                                foto.setObservaciones("Fichaje de la medida con el pie de rey del cable");
                            } else if (StringUtils.contains(fileName, "EFI_")) {
                                foto.setTipo("EFI");
                                foto.setObservaciones("Fichaje Fotocelula interior");
                            } else if (StringUtils.contains(fileName, "EFE_")) {
                                foto.setTipo("EFE");
                                foto.setObservaciones("Fichaje Fotocelula exterior");
                            }
                            // For code 110 the same Foto was already added to getFotos above, so
                            // this adds it a second time to that list.
                            this.linea.getFotos().add(foto);
                            loadFotosInstalacionDaber();
                        } else {
                            loadFotos();
                        }
                    }
                    // For this company the form is copied to the model and the work line stored
                    // right after each capture, so the photo survives if the screen is lost.
                    if (Company.isISL()) {
                        updateModel();
                        DataContext.getOrdenesTrabajo().update(linea);
                    }
                } else {
                    Toast.makeText(this, "No se ha podido realizar la foto!", Toast.LENGTH_LONG).show();
                }
                break;
            case ARTICULOS_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {

                    final String codigoArticulo = data.getStringExtra("CodigoArticulo");
                    final String descripcion = data.getStringExtra("DescripcionArticulo");
                    final String codigoAlmacen = data.getStringExtra("CodigoAlmacen");
                    // The flags take these defaults when the article picker omits them; stock and
                    // vandalism default to true, the rest to false.
                    final boolean enStock = data.getBooleanExtra("EnStock", true);
                    final boolean vandalismo = data.getBooleanExtra("Vandalismo", true);
                    final boolean sinCargo = data.getBooleanExtra("SinCargo", false);
                    final boolean provisional = data.getBooleanExtra("Provisional", false);
                    final boolean tormenta = data.getBooleanExtra("Tormenta", false);
                    final String lote = data.getStringExtra("Lote");
                    final String maximo = data.getStringExtra("Maximo");
                    final String referenciaImportacion = data.getStringExtra("ReferenciaImportacion");
                    final String numeroSerie = data.getStringExtra("NumSerie");
                    final boolean elemSeguridad = data.getBooleanExtra("ElementoSeguridad", false);

                    // Companies with priced articles pass the price, defaulting to 0, and skip the
                    // BosaWB-specific path.
                    if (Company.hasArticulosConImporte()) {
                        final double precio = data.getDoubleExtra("Precio", 0);
                        addArticulo(codigoArticulo, descripcion, codigoAlmacen, enStock, vandalismo, sinCargo, provisional, tormenta, maximo, referenciaImportacion, precio, lote);
                    } else {
                        if (Company.isBosaWB()) {
                            addArticuloBosaWB(codigoArticulo, descripcion, codigoAlmacen, enStock, vandalismo, sinCargo, provisional, tormenta, maximo, referenciaImportacion, lote, elemSeguridad, numeroSerie);
                            loadMateriales();
                        } else {
                            addArticulo(codigoArticulo, descripcion, codigoAlmacen, enStock, vandalismo, sinCargo, provisional, tormenta, maximo, referenciaImportacion, lote);
                        }
                    }

                    if (Company.isISL()) {
                        updateModel();
                        DataContext.getOrdenesTrabajo().update(linea);
                    } else if (Company.isSoler()) {
                        // The warning treats the article as taking one unit: with 5 in stock and a
                        // minimum of 5, the balance of 4 is below the minimum and the warning
                        // shows.
                        Stock stock = DataContext.getStock().getStock(codigoArticulo);
                        double qtySaldo = (stock.getQty()) - 1;
                        if (stock.getStockmin() > qtySaldo) {
                            Toast.makeText(DorderelApplication.getAppContext(), "Stock por debajo del Minimo", Toast.LENGTH_SHORT).show();
                        }

                    }

                    if (Company.isSarek()) {
                        this.calculaPrecioRetec();
                    }
                    loadMateriales();
                }
                break;
            case CONCEPTOS_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    final String codigo = data.getStringExtra(ConceptosList.PARAM_CODIGO);
                    final String descripcion = data.getStringExtra(ConceptosList.PARAM_DESCRIPCION);
                    this.linea.setCodigoConcepto(codigo);
                    this.linea.setDescripcionConcepto(descripcion);

                    loadModel();
                }
                break;
            case DESCRIPCIONES_ACTIVITY:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String descripcion = data.getStringExtra(ConceptosList.PARAM_DESCRIPCION);
                    this.linea.setResolucion(descripcion);
                    loadModel();
                }
                break;
            case SELECT_TRABAJOS_ACTIVITY:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    this.linea.setCodigoConcepto(data.getStringExtra("ID_TRABAJO"));
                    this.linea.setDescripcionConcepto(data.getStringExtra("DESCRIPCION_TRABAJO"));
                    loadModel();
                }
                break;
            // Expenses are reloaded whatever the result, so cancelling the expenses screen still
            // refreshes the list.
            case GASTOS_ACTIVITY:
                loadGastos(true);
                break;
            case TRABAJOS_OPERARIO_ACTIVITY:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String codigoOperario = data.getStringExtra("OPERARIO");
                    final String nombre = data.getStringExtra("NOMBRE");
                    // A missing start time becomes the epoch; FIN is optional, and without it the
                    // job is added with no end date.
                    long startDate = data.getLongExtra("INICIO", 0);
                    Date endDate = null;
                    if (data.hasExtra("FIN")) {
                        endDate = new Date(data.getLongExtra("FIN", 0));
                    }
                    final String firma = data.getStringExtra("FIRMA");
                    final boolean fullDay = data.getBooleanExtra("TIEMPO_COMPLETO", false);
                    this.linea.addTrabajo(codigoOperario, nombre, new Date(startDate), endDate, firma, fullDay);
                    loadOperarios();
                }
                break;

            case 2000:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (!StringUtils.isEmpty(data.getStringExtra("PARAM_BARCODE"))) {
                        // The first barcode sets the start mark and any later one overwrites the
                        // end mark; an empty barcode leaves both marks untouched but still saves.
                        if (this.linea.getMarcaje() == null) {
                            this.linea.setMarcaje(new Date());
                            this.linea.setTipoMarcaje(data.getStringExtra("PARAM_BARCODE_SUFFIX"));
                        } else {
                            this.linea.setMarcaje2(new Date());
                            this.linea.setTipoMarcaje2(data.getStringExtra("PARAM_BARCODE_SUFFIX"));
                        }
                    }

                    if (Company.isFichajeFoto()) {
                        loadFotos();

                        // QR photos already taken for this device with type O are attached to this
                        // work line, retagged as QR and stored before being added to its photo
                        // list.
                        List<Foto> fotos = DataContext.getFotos().getByIdCodigoAparatoQR(this.orden.getCodigoAparato(), "O");
                        for (Foto lineaFoto : fotos) {
                            lineaFoto.setOt(this.linea);
                            lineaFoto.setCodigoOperario(this.linea.getCodigoOperario());
                            lineaFoto.setTipo("O");
                            lineaFoto.setEntityName("QR");
                            DataContext.getFotos().update(lineaFoto);
                            this.linea.getFotos().add(lineaFoto);
                        }
                    }

                    saveModel();
                }
                break;
            case TIME_DIALOG_DESPLAZAMIENTO_ID:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    long startDate = data.getLongExtra("RESULT_DATE", 0);
                    this.linea.setFechaDesplazamiento(new Date(startDate));
                    loadModel();
                }
                break;
            case TIME_DIALOG_DESPLAZAMIENTO_ID_HRS:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    long startDate = data.getLongExtra("RESULT_DATE", 0);
                    Date fecha = new Date(startDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(fecha);
                    // Only the hour of day of the picked time is kept as billable travel hours;
                    // 02:45 gives 2.
                    int hora = cal.get(Calendar.HOUR_OF_DAY);
                    this.linea.setHorasFacturableDesplazamiento(hora);
                    loadModel();
                }
                break;
            case TIME_DIALOG_FECHA_INICIO:
                if (resultCode == Activity.RESULT_OK) {
                    long startDate = data.getLongExtra("RESULT_DATE", 0);
                    Date d = new Date(startDate);
                    linea.setFechaInicio(d);
                    if (Company.isImeleva()) {
                        this.calcularNumHoras();
                    }
                }
                break;
            case TIME_DIALOG_HORA_INICIO_DESPLAZAMIENTO_2:
                if (resultCode == Activity.RESULT_OK) {
                    long startDate = data.getLongExtra("RESULT_DATE", 0);
                    Date d = new Date(startDate);
                    linea.setFechaInicioDesplazamiento2(d);
                }
                break;
            case TIME_DIALOG_HORA_FIN_DESPLAZAMIENTO_2:
                if (resultCode == Activity.RESULT_OK) {
                    long endDate = data.getLongExtra("RESULT_DATE", 0);
                    Date d = new Date(endDate);
                    // The end of the second trip must be strictly after its start; an equal or
                    // earlier time is refused and the old end stays.
                    if (d.getTime() > linea.getFechaInicioDesplazamiento2().getTime()) {
                        linea.setFechaFinDesplazamiento2(d);
                    } else {
                        Toast.makeText(this, "La hora fin tiene que ser superior a la hora inicio", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case TIME_DIALOG_FECHA_DESPLAZAMIENTO:
                if (resultCode == Activity.RESULT_OK) {
                    long startDate = data.getLongExtra("RESULT_DATE", 0);
                    Date d = new Date(startDate);
                    linea.setFechaDesplazamiento(d);
                }
                break;
            case TIME_DIALOG_HORA_FIN_DESPLAZAMIENTO:
                if (resultCode == Activity.RESULT_OK) {
                    long endDate = data.getLongExtra("RESULT_DATE", 0);
                    Date d = new Date(endDate);
                    if (d.getTime() > linea.getFechaDesplazamiento().getTime()) {
                        linea.setFechaFinDesplazamiento(d);
                    } else {
                        Toast.makeText(this, "La hora fin tiene que ser superior a la hora inicio", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case TIME_DIALOG_FECHA_FIN:
                if (resultCode == Activity.RESULT_OK) {
                    long endDate = data.getLongExtra("RESULT_DATE", 0);
                    Date d = new Date(endDate);
                    // For these two companies an end time that is not later than the start is
                    // dropped with no message, and only the editable end date changes.
                    if (Company.isImeleva() || Company.isPuertasJurado()) {
                        if (d.getTime() > linea.getFechaInicio().getTime()) {
                            linea.setFechaFinEdit(d);
                            if (Company.isImeleva()) {
                                this.calcularNumHoras();
                            }
                        }
                    } else {
                        if (d.getTime() > linea.getFechaInicio().getTime()) {
                            linea.setFechaFin(d);
                            if (Company.isImeleva()) {
                                this.calcularNumHoras();
                            }
                        } else {
                            Toast.makeText(this, "La hora fin tiene que ser superior a la hora inicio", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case TIME_DIALOG_INICIO_ID:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        long startDate = data.getLongExtra("RESULT_DATE", 0);
                        this.linea.setFechaInicio(new Date(startDate));
                        DataContext.getOrdenesTrabajo().update(this.linea);
                        loadModel();
                    }
                }
                break;
            case TIME_DIALOG_FIN_ID:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        long endDate = data.getLongExtra("RESULT_DATE", 0);
                        this.linea.setFechaFin(new Date(endDate));
                        if (Company.isImeleva() || Company.isPuertasJurado()) {
                            this.linea.setFechaFinEdit(new Date(endDate));
                        }
                        DataContext.getOrdenesTrabajo().update(this.linea);
                        loadModel();
                    }
                }
                break;
            case CB_END_REQUEST_CODE_FINAL:
            // Codes 15, 49374 and 49375 all arrive as barcode scans of the device.
            case 49374:
            case CB_END_REQUEST_CODE: {
                // the scan result is always parsed with the scanner's own request code
                IntentResult result = IntentIntegrator.parseActivityResult(49374, resultCode, data);
                BarcodeInfo info = new BarcodeInfo(result);
                // A scan only counts when it decodes to a valid code for the same device as this
                // order; a code for any other device falls through to the invalid-barcode message
                // and no mark is recorded.
                if (info.isValid() && StringUtils.isEquals(this.orden.getCodigoAparato(), info.getCodigoAparato())) {
                    // For this company the first scan sets the start mark and any later scan
                    // overwrites the end mark, with no suffix kept and no save or close, so the
                    // 49375 and 15 branches below never run.
                    if (Company.isExtinsa()) {
                        if (linea.getMarcaje() == null) {
                            linea.setMarcaje(new Date());
                        } else {
                            linea.setMarcaje2(new Date());
                        }

                        return;
                    }

                    // This stays false when the start mark is set by this scan, or when the
                    // operator is a mecano, so the end-mark checks below never reject those cases.
                    boolean equalSuffixes = false;
                    if (linea.getMarcaje() == null) {
                        linea.setMarcaje(new Date());
                        linea.setTipoMarcaje(info.getSufix());
                    } else if (this.isMecano == false) {
                        equalSuffixes = StringUtils.isEquals(info.getSufix(), linea.getTipoMarcaje());
                    }

                    // For 49375, when no start mark existed, this same scan also sets the end
                    // mark, so start and end both get the current time.
                    if (requestCode == CB_END_REQUEST_CODE) {
                        if (this.isMecano) {
                            linea.setMarcaje2(new Date());
                            linea.setTipoMarcaje2(info.getSufix());
                        } else {
                            if (equalSuffixes == false) {
                                linea.setMarcaje2(new Date());
                                linea.setTipoMarcaje2(info.getSufix());
                            } else {
                                Toast.makeText(this, R.string.msg_error_cb_equals_start_and_end, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    // For 15, a valid end scan sets the end mark, saves, and closes this screen
                    // with RESULT_OK only if the save succeeds; when the save fails the screen
                    // stays open.
                    if (requestCode == CB_END_REQUEST_CODE_FINAL) {
                        if (equalSuffixes == false) {
                            linea.setMarcaje2(new Date());
                            linea.setTipoMarcaje2(info.getSufix());
                            if (saveModel()) {
                                this.setResult(Activity.RESULT_OK);
                                this.finish();
                            }
                        } else {
                            Toast.makeText(this, R.string.msg_error_cb_equals_start_and_end, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case EQUIPO_MEDICION_ACTIVITY: {
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("BUNDLE")) {
                    Bundle bundle = data.getBundleExtra("BUNDLE");
                    ArrayList lineas = (ArrayList) bundle.getSerializable("ARRAYLIST");

                    linea.addEquiposMedicion(lineas);
                    loadEquiposMedicion();
                }
                break;
            }
            case LineasPuertaActivity.LINEAS_PUERTA_ACTIVITY_RESULT:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        this.linea.setCodigoConcepto(data.getStringExtra("PARAM_PUERTA_ID_RESULT"));
                        this.linea.setDescripcionConcepto(data.getStringExtra("PARAM_PUERTA_DES_RESULT"));
                        loadModel();
                    }
                }
                break;
            case TabRecordatoriosOnline.FILE_CHOOSER_REQUEST_CODE_RECORDATORIOS:
                if (this.tabRecordatoriosOnline != null) {
                    this.tabRecordatoriosOnline.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case RECORDATORIOS_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    loadRecordatorios();
                    if (!Company.isGeXXI()) {
                        String msg = getResources().getString(R.string.recordatorio_creado);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case APARATOS_ACTIVITY:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String codigoAparato = data.getStringExtra("CodigoAparato");
                    String barcode = data.getStringExtra("BARCODE");

                    // The device is changed only when the scanned device code differs from the
                    // current one.
                    if (StringUtils.isEquals(codigoAparato, this.orden.getCodigoAparato()) == false) {
                        changeAparato(codigoAparato, barcode, null);
                    }
                }
                break;
            default:
                // Codes not handled above go to the extinguisher and hose helpers, each of which
                // may ignore codes it does not own.
                if (this.extintorHelper != null) {
                    this.extintorHelper.onActivityResult(requestCode, resultCode, data);
                }
                if (this.biesHelper != null) {
                    this.biesHelper.onActivityResult(requestCode, resultCode, data);
                }
                break;

        }
    }

	private void AsignaObservacionesFoto(int idFoto, String observaciones) {
		if (idFoto <= 0) return;

		// Photos are reloaded before the search, so the id is matched against the list loadFotos
		// fills; a null list or an id of zero or below changes nothing.
		loadFotos();
		if (linea.getFotos() == null) return;

		for (final Foto foto : linea.getFotos()) {
			if (foto.getId() == idFoto) {
				foto.setObservaciones(observaciones);
				// For these two companies the photo is saved only when a dialog button is pressed;
				// the dialog is not cancelable, so one of the two buttons always saves it.
				if (Company.isBaseRetec() || Company.isAlapontSL()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Quieres marcar la Foto para Imprimir?")
							.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									foto.setImprimir(true);
									DataContext.getFotos().update(foto);
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									foto.setImprimir(false);
									DataContext.getFotos().update(foto);
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
				// Every other company saves the new observations at once, with no print prompt.
				if (!Company.isBaseRetec() && !Company.isAlapontSL()) {
					DataContext.getFotos().update(foto);
				}
				// Photo ids are taken as unique, so only the first match is updated.
				break;
			}
		}
	}

	/**
	 * Overload for callers with no price, which passes 0.0.
	 */
	private void addArticulo(String codigo, String descripcion, String cantidad, boolean aparcado, boolean pedido,
							 boolean sumado, boolean retornado, boolean entregado, String notas, String distribuidor,
							 String formato) {
		addArticulo(codigo, descripcion, cantidad, aparcado, pedido, sumado, retornado, entregado, notas, distribuidor,
				0.0, formato);
	}

	private void addArticulo(String codigo, String descripcion, String cantidad, boolean aparcado, boolean pedido,
							 boolean sumado, boolean retornado, boolean entregado, String notas, String distribuidor,
							 double precio, String formato) {
		Articulo articulo = null;
		if (codigo != null) {
			articulo = DataContext.getArticulos().getById(codigo);
		}
		// An unknown or null code with a description makes an unsaved article from the description
		// alone; with both missing, a null article is passed to addMaterial.
		if (articulo == null && descripcion != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcion);
			// Price is kept only when the company uses articles with amounts; otherwise the new
			// article keeps its default price.
			if (Company.hasArticulosConImporte()) {
				articulo.setPrecio(precio);
			}
		}
		linea.addMaterial(articulo, cantidad, aparcado, pedido, sumado, retornado, entregado, notas, distribuidor,
				formato);
		// The list view may be absent from the layout; when present, its adapter is told to redraw
		// the added material.
		ListView lstMateriales = (ListView) findViewById(R.id.list_materiales);
		if (lstMateriales != null) {
			MaterialesAdapter adapter = (MaterialesAdapter) lstMateriales.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same lookup as addArticulo but never sets a price, and passes opcion and num_bln_correo on
	 * to addMaterialBosaWB.
	 */
	private void addArticuloBosaWB(String codigo, String descripcion, String cantidad, boolean aparcado,
			  					   boolean pedido, boolean sumado, boolean retornado, boolean entregado, String notas,
								   String distribuidor, String formato, boolean opcion, String num_bln_correo) {
		Articulo articulo = null;
		if (codigo != null) articulo = DataContext.getArticulos().getById(codigo);
		if(articulo == null && descripcion != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcion);
		}
		linea.addMaterialBosaWB(articulo, cantidad, aparcado, pedido, sumado, retornado, entregado, notas, distribuidor, formato, opcion, num_bln_correo);
		ListView lstMateriales = (ListView)findViewById(R.id.list_materiales);
		if(lstMateriales != null){
			MaterialesAdapter adapter = (MaterialesAdapter)lstMateriales.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	// Copia los valores de las vistas a la orden, la linea y el aparato
	private void updateModel() {

		// Each value below is read with the current model value passed as the fallback. Later
		// assignments to the same field override earlier ones, so the order of the steps decides
		// which view wins for each company.
		if (DorderelConfig.dorderelConfig().showTabModificacion()) {
			updateModelModificacion();
		}

		if (DorderelConfig.dorderelConfig().showTabObservacionesInternas())
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_libre, linea.getObservacionesInternas()));

		{
			// For Atp, APM and Gta, the email entered on the signature page replaces the one read
			// from email_pda.
			linea.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, linea.getEmailPDA()));
			if (Company.isAtp() || Company.isAPM() || Company.isGta()) {
				linea.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda_firma, linea.getEmailPDA()));
			}
		}

		{
			// For Melco and Ciasur, the print-photos checkbox on the signature page replaces the
			// one read from imprimir_fotos.
			linea.setImprimirFotos(ViewUtils.getBooleanView(this, R.id.imprimir_fotos, linea.isImprimirFotos()));
			if (Company.isMelco()) {
				linea.setImprimirFotos(ViewUtils.getBooleanView(this, R.id.imprimir_fotosEnFirma, linea.isImprimirFotos()));
			}
			if (Company.isSenkel()) {
				linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_interna, linea.getObservacionesInternas()));
			}
			if (Company.isCiasur()) {
				linea.setImprimirFotos(ViewUtils.getBooleanView(this, R.id.imprimir_fotosEnFirma_final, linea.isImprimirFotos()));
			}
		}

		linea.setNumAviso(ViewUtils.getStringView(this, R.id.num_aviso, linea.getNumAviso()));

		linea.setNumPartePDA(ViewUtils.getStringView(this, R.id.num_parte_pda, linea.getNumPartePDA()));

		if (!Company.isCamprubi()) {
			// Camprubi skips this checkbox and stores it on the order as marcaFinalizado further
			// down. finalizadoEnFirma, read next, is applied for every company and wins over this
			// value.
			linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, linea.isFinalizado()));
		}
		linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado()));
		if (Company.isCCMedico()) {
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.afectaCadenaDosimetrica, orden.isAfectaCadenaDosimetrica()));
			linea.setFirmaAplicacionPhillips(ViewUtils.getBooleanView(this, R.id.firmaAplicacionPhillips, orden.isFirmaAplicacionPhillips()));
		}
		if (Company.isCORCAN()) {
			linea.setCodigoDepartamento(ViewUtils.getSpinnerView(this, R.id.tipo_elevador, linea.getCodigoDepartamento()));
		}
		orden.isAfectaCadenaDosimetrica();
		linea.isCheck1();
		orden.isFirmaAplicacionPhillips();
		linea.isFirmaAplicacionPhillips();

		// For CCMedico, check1 was already set above from afectaCadenaDosimetrica, so the generic
		// checkbox is skipped.
		if (!(Company.isCCMedico())) {
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.check1, linea.isCheck1()));
		}
		linea.setCheck2(ViewUtils.getBooleanView(this, R.id.check2, linea.isCheck2()));
		// The model stores estadoAparato as an int. Only 1 counts as checked when seeding the
		// checkbox, and the result is written back as 1 or 0, so any other stored value becomes 0.
		// Andes and PlenoVivir read it from the signature-page checkbox.
		linea.setEstadoAparato(ViewUtils.getBooleanView(this,
				(!Company.isAndes() && !Company.isPlenoVivir()) ? R.id.estadoAparato : R.id.estadoAparatoFirma,
				linea.getEstadoAparato() == 1) ? 1 : 0);


		{
			if (Company.isSerki()) {
				linea.setPendienteVerificar(ViewUtils.getBooleanView(this, R.id.cbPendienteVerificar, linea.isPendienteVerificar()));
			}

			if (Company.isSerki()) {
				linea.setCesion(ViewUtils.getBooleanView(this, R.id.cesion, linea.isCesion()));
			}

			if (Company.isRuiz()) {
				linea.setCheck1(ViewUtils.getBooleanView(this, R.id.cbPendienteVerificar, linea.isCheck1()));
			}

			if (Company.isExtinsa() || Company.isBeltran()) {
				linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas, linea.getObservacionesInternas()));
			}

			if (Company.isCCMedico()) {
				linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas_CC, linea.getObservacionesInternas()));
			}

			if (isInapelsa || Company.isBosa() || Company.isBosaWB()) {
				linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado()));
			}

			if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
				linea.setEstadoPuerta(ViewUtils.getSpinnerSelectionView(this, R.id.estado_puerta_port, linea.getEstadoPuerta()));
			}
			// Soren: when finalizadoEnFirma is unchecked, finalizado is derived from estadoAparato
			// instead. This must stay after the estadoAparato assignment above so it reads the
			// value just taken from the view.
			if (Company.isSoren() && !ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado())) {
				linea.setFinalizado(linea.getEstadoAparato() == 1);
			}
			if (Company.isAPM()) {
				linea.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.calidad_de_text2, ""));
			}
		}

		if (isRamaseGava) {
			linea.setHorasCalidad(ViewUtils.getDoubleView(this, R.id.num_horas, linea.getHorasCalidad()));
			linea.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.motivo_horas, linea.getObservacionesCalidad()));
			linea.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte, linea.getKmsParte()));
			linea.setSupervisado(ViewUtils.getBooleanView(this, R.id.supervisado, linea.isSupervisado()));
			linea.setObservacionesTrabajos(ViewUtils.getStringView(this, R.id.descripcion_trabajos, linea.getObservacionesTrabajos()));
		}

		if (Company.isExcelsior() || isRamaseGava)
			orden.setDescripcionTrabajos(ViewUtils.getStringView(this, R.id.descripcion_trabajos, orden.getDescripcionTrabajos()));

		if (Company.isArcangel() || Company.isGtc())
			linea.setFacturable(ViewUtils.getBooleanView(this, R.id.facturable_importe, linea.isFacturable()));

		if (isElaluza) {
			// Observaciones de checks
			linea.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.observaciones_edit_text, linea.getObservacionesCalidad()));
		}

		if (Company.isBeltran() || Company.isVertitec() || Company.isBidea()) {
			orden.setNum2Apa(ViewUtils.getStringView(this, R.id.num2apa, orden.getNum2Apa()));
		}
		// Gta reads the DNI from its own view. All other companies use the common dni view.
		if (Company.isGta()) {
			linea.setDni(ViewUtils.getStringView(this, R.id.dni_gta, linea.getDni()));
		} else {
			linea.setDni(ViewUtils.getStringView(this, R.id.dni, linea.getDni()));
		}

		linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_linea, linea.getObservaciones()));
		linea.setResolucion(ViewUtils.getStringView(this, R.id.resolucion, linea.getResolucion()));
		if (Company.isBataller()) {
			// Bataller copies observaciones over the resolucion just read at 155, so this must
			// come after both reads.
			linea.setResolucion(linea.getObservaciones());
		}
		if (Company.isRpaAutmatismos()) {
			linea.setPresupuestoObs(ViewUtils.getStringView(this, R.id.presupuesto_obs, linea.getPresupuestoObs()));
		}
		if (Company.isJaDelCampo()) {
			linea.setRecursoPreventivo(ViewUtils.getBooleanView(this, R.id.recurso_preventivo, linea.isRecursoPreventivo()));
		}

		// CCMedico reads the signer's name from its own view. All other companies use the common
		// firmante view.
		if (!(Company.isCCMedico())) {
			linea.setFirmante(ViewUtils.getStringView(this, R.id.firmante, linea.getFirmante()));
		} else {
			linea.setFirmante(ViewUtils.getStringView(this, R.id.CC_firmante, linea.getFirmante()));
		}

		linea.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, linea.getPisoFirmante()));


		linea.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this,
				Company.isMacpuarsa() ? R.id.incidencia_firma_mp : R.id.incidencia_firma, linea.getIncidenciaFirma()));


		if (Company.isCume24())
			linea.setTipoHora(ViewUtils.getSpinnerSelectionView(this, R.id.sp_tiphor_pda, linea.getTipoHora()));

		// The second operator is taken from the spinner only while none is set, so a value already
		// on the line is never replaced here. If nothing is selected in the spinner, the field
		// stays null.
		if (linea.getCodigoOperario2() == null) {
			final User spinnerSelectionItem = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2);
			linea.setCodigoOperario2((spinnerSelectionItem != null) ? spinnerSelectionItem.getUsername() : null);
		}


		if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isSoler() || Company.isAPM()) {
			// Soler is in the outer condition but not the inner one, so it is the only company
			// whose concepto comes from the tipoHora view.
			if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isAPM())
				linea.setDescripcionConcepto(ViewUtils.getStringView(this, R.id.concepto, linea.getDescripcionConcepto()));
			else
				linea.setDescripcionConcepto(ViewUtils.getStringView(this, R.id.tipoHora, linea.getDescripcionConcepto()));

		}


		{
			if (isElaluza) {
				linea.setObservacionesAscensor(ViewUtils.getStringView(this, R.id.observaciones_engrase, linea.getObservacionesAscensor()));
				linea.setEngraseRealizado((ViewUtils.getBooleanView(this, R.id.realizar_engrase, linea.isEngraseRealizado())));
			}
			if (Company.isMaquinas()) {
				linea.setRecordatorio(ViewUtils.getStringView(this, R.id.motivo_resolucion, linea.getRecordatorio()));
			}
			if (Company.isBosa() || Company.isBosaWB()) {
				linea.setObservacionesAscensor(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesAscensor()));
				EditText t = (EditText) findViewById(R.id.tiempoInvertido);
				// An empty field becomes "0.00" so parseFloat gets a number. Any other text that
				// is not a valid float makes Float.parseFloat throw NumberFormatException.
				orden.setTiempoInvertido(Float.parseFloat(t.getText().toString().length() == 0 ? "0.00" : t.getText().toString()));
			}

			if (Company.isKronolift()) {
				linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas_avisos, linea.getObservacionesInternas()));
			}

			if (Company.isMecano() && aparato != null) {
				aparato.setTipoSalaMaquinas(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getTipoSalaMaquinas()));
				// Any non-empty machine-room text marks the device for transfer, even if that text
				// is unchanged.
				if (StringUtils.isEmpty(aparato.getTipoSalaMaquinas()) == false)
					aparato.setPendienteTraspaso(true);
			}

			if (Company.isGta()) {
				linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas_page_1, linea.getObservacionesInternas()));
			}

			if (Company.isPlenoVivir()) {
				linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesInternas()));
				linea.setResolucion(ViewUtils.getStringView(this, R.id.observaciones_grave, linea.getResolucion()));
			}


			if (Company.isExcelsior())
				linea.setHorasCalidad(ViewUtils.getDoubleView(this, R.id.tiempoInvertido, 0.00));

			if (Company.isSoren()) {
				if (aparato != null) {
					aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
					linea.setCheck1(ViewUtils.getBooleanView(this, R.id.vehiculo_privado, linea.isCheck1()));
				}
			}

			if (Company.isElevan())
				linea.setPresupuesto(ViewUtils.getBooleanView(this, R.id.presupuestado, linea.isPresupuesto()));

			if (Company.isElevamon()) {
				// The view text is compared with the stored observations first, so
				// pendienteTraspaso is set only when the text really changed. Elevamon, Sigma and
				// the default case each read a different view. Rekalde never updates the device
				// observations here.
				if (aparato != null && StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones())) == false) {
					aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()));
					aparato.setPendienteTraspaso(true);
				}
			} else if (aparato != null && Company.isSigma()
					&& StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones())) == false) {
				aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()));
				aparato.setPendienteTraspaso(true);
			} else if (!Company.isRekalde()) {
				if (aparato != null && StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones())) == false) {
					// Coinsa and Heras store the edited text in observacionesPDA, but the change
					// check above compares it with getObservaciones.
					if (Company.isCoinsa() || Company.isHeras()) {
						aparato.setObservacionesPDA(ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservacionesPDA()));
					} else {
						aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()));
					}

					aparato.setPendienteTraspaso(true);

				}
			}

			if (aparato != null && Company.isRuiz()) {
				if (StringUtils.isEquals(aparato.getTelefono(), ViewUtils.getStringView(this, R.id.et_telefono, aparato.getTelefono())) == false) {
					aparato.setTelefono(ViewUtils.getStringView(this, R.id.et_telefono, aparato.getTelefono()));
					aparato.setPendienteTraspaso(true);
				}
			}

			// Device fields are overwritten only when the editAparatos checkbox is on. The two GSM
			// flags default to false rather than to their stored values.
			if (aparato != null && ViewUtils.getBooleanView(this, R.id.editAparatos, false)) {

				aparato.setTecalamin(ViewUtils.getBooleanView(this, R.id.checkGSM, false));
				aparato.setFestivoReducido(ViewUtils.getBooleanView(this, R.id.checkGSMAlquiler, false));
				aparato.setReferenciaAparato(ViewUtils.getStringView(this, R.id.et_ReferenciaInterna, aparato.getReferenciaAparato()));
				aparato.setPendienteTraspaso(true);

			}

		}

		if (Company.isValida()) {
			ViewUtils.setText(this, R.id.check1b, "Requereix atenci\u00f3");
		} else if (Company.isVertitec() || Company.isBidea()) {
			// Vertitec and Bidea treat check2 as the finalized flag.
			linea.setFinalizado(linea.isCheck2());
		} else if (Company.isCamprubi()) {
			orden.setMarcaFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, linea.isFinalizado()));
		} else if (Company.isExtinsa()) {
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservacionesInternas()));
		} else if (Company.isElcanLasso()) {
			linea.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.horas_funcionamiento, linea.getHorasFuncionamiento()));
		}

		linea.setObservacionesFacturacion(ViewUtils.getStringView(this, R.id.descFac, linea.getObservacionesFacturacion()));

		// finalizado si todas las fases estan finalizadas
		if (Company.isDuplex() && fases != null) {
			boolean b = true;
			for (LineaFaseOT fase : fases) {
				if (fase.getFechaFin() == null) {
					b = false;
					break;
				}
			}
			linea.setFinalizado(b);
		}

		if (Company.isPlamber() || Company.isSolver() || Company.isABA()) {
			linea.setEnviarPorEmail(ViewUtils.getBooleanView(this, R.id.enviarPorEmail, linea.isEnviarPorEmail()));
		}

		if (Company.isBaseRetec()) {
			linea.setFormaCobro(ViewUtils.getSpinnerView(this, R.id.forma_cobro, linea.getFormaCobro()));
		}

		if (Company.isPadilla() || Company.isKarbar() || Company.isReincar() || Company.isIberia()) {
			linea.setHorasFacturableTrabajo(ViewUtils.getDoubleView(this, R.id.num_horas_trabajo, linea.getHorasFacturableTrabajo()));
			linea.setHorasFacturableDesplazamiento(ViewUtils.getDoubleView(this, R.id.num_horas_desplazamiento, linea.getHorasFacturableDesplazamiento()));
			linea.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.num_horas_funcionamiento, linea.getHorasFuncionamiento()));
		}

		if (Company.isJaDelCampo()) {
			linea.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.num_horas_funcionamiento, linea.getHorasFuncionamiento()));
		}

		if (Company.isCatalanaGrup()) {
			linea.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.tiempo_real, linea.getHorasFuncionamiento()));
		} else if (Company.isSarek()) {
			// Rounds to two decimals before storing. For example, 12.345 * 100 = 1234.5,
			// Math.round gives 1235, and dividing by 100 gives 12.35.
			orden.setImportePagoFijo(Math.round(ViewUtils.getDoubleView(this, R.id.importe_pago_fijo, 0.00) * 100d) / 100d);
			orden.setPagoFijo(ViewUtils.getBooleanView(this, R.id.pago_fijo, false));
			String formaCobro = ViewUtils.getSpinnerView(this, R.id.forma_cobro, null);
			// An empty spinner selection is stored as null rather than as an empty string.
			orden.setFormaCobro((StringUtils.isEmpty(formaCobro)) ? null : formaCobro);
		}

		if (Company.isReincar()) {
			if (aparato != null) {
				aparato.setFotosObligatorias(true);
			}
		}

		if (Company.isAndes() || Company.isPlenoVivir()) {
			updateModelAndes();
		} else if (Company.isMelco()) {
			updateModelMelco();
		} else if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla()) {
			updateModelRamasest();
		} else if (Company.isAisdel() || Company.isBaseAisdel()) {
			updateModelAisdel();
		} else if (Company.isCCMedico()) {
			updateModelCCMedico();
		} else if (Company.isGomezHidalgo()) {
			updateModelGomezHidalgo();
		} else if (Company.isGta()) {
			updateModelGta();
		} else if (Company.isMalift()) {
			updateModelMalift();
		} else if (Company.isIlles()) {
			updateModelIlles();
		}
	}

	private void updateModelAndes() {
		linea.setUrgente(ViewUtils.getBooleanView(this, R.id.chk_urgente, linea.isUrgente()));
		linea.setPorFacturar(ViewUtils.getBooleanView(this, R.id.chk_porfacturar, linea.isPorFacturar()));
	}	

	private void updateModelIlles(){
		if(aparato!=null){
			// These fields are always overwritten, with an empty string as fallback, and the unit
			// is saved straight away, unlike the other unit edits, which are only flagged
			// pendienteTraspaso.
			aparato.setTelefono(ViewUtils.getStringView(this, R.id.telefono_cliente_editable, ""));
			aparato.setModeloTelefono(ViewUtils.getStringView(this, R.id.modelo_telefono_editable, ""));
			aparato.setLlaves(ViewUtils.getStringView(this, R.id.llaves_cliente_editable, ""));
			DataContext.getAparatos().update(aparato);
		}
	}
	
	private void updateModelMalift(){
		// Only Malift records the RAE number; an edit that differs from the stored value marks the
		// unit pendienteTraspaso so the change is sent on.
		if(aparato!=null && Company.isMalift() && !StringUtils.isEquals(aparato.getNumRAE(), ViewUtils.getStringView(this, R.id.rae_aparato, aparato.getNumRAE()))){
			aparato.setNumRAE(ViewUtils.getStringView(this, R.id.rae_aparato, aparato.getNumRAE()));
			aparato.setPendienteTraspaso(true);
		}
	}
	
	private void updateModelModificacion(){
		if(aparato==null){
			return;
		}
		// Each field is copied only when the edit is non-empty and differs from the stored value,
		// so blanking a field never erases data and unchanged fields never set pendienteTraspaso.
		if(!StringUtils.isEmpty(ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato())) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato()), aparato.getNombreAparato())){
			aparato.setNombreAparato(ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato()));
			aparato.setPendienteTraspaso(true);
		}
		if(!StringUtils.isEmpty(ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato())) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato()), aparato.getDomicilioAparato())){
			aparato.setDomicilioAparato(ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato()));
			aparato.setPendienteTraspaso(true);
		}
		if(!StringUtils.isEmpty(ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato())) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato()), aparato.getCodigoPostalAparato())){
			aparato.setCodigoPostalAparato(ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato()));
			aparato.setPendienteTraspaso(true);
		}
		if(!StringUtils.isEmpty(ViewUtils.getStringView(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato())) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato()), aparato.getPoblacionAparato())){
			aparato.setPoblacionAparato(ViewUtils.getStringView(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato()));
			aparato.setPendienteTraspaso(true);
		}
		if(!StringUtils.isEmpty(ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion())) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion()), aparato.getLocalizacion())){
			aparato.setLocalizacion(ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion()));
			aparato.setPendienteTraspaso(true);
		}
	}
	
	private void updateModelGta(){
		linea.setEnviarPorEmail(ViewUtils.getBooleanView(this, R.id.email_pda_firma_enviar, linea.isEnviarPorEmail()));
		linea.setEnviarPorEmailCliente(ViewUtils.getBooleanView(this, R.id.email_pda_firma_enviar_cliente, linea.isEnviarPorEmailCliente()));
		linea.setEnviarPorEmailComercial(ViewUtils.getBooleanView(this, R.id.email_pda_firma_enviar_comercial, linea.isEnviarPorEmailComercial()));
		linea.setIncidencia(ViewUtils.getBooleanView(this, R.id.incidencia, linea.isIncidencia()));
	}
	
	private void updateModelGomezHidalgo(){
		this.orden.setDescripcionTrabajos(ViewUtils.getStringView(this, R.id.descripcion_trabajos, this.orden.getDescripcionTrabajos()));
	}
	
	private void updateModelAisdel(){
		this.linea.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte, this.linea.getKmsParte()));
		this.linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado()));
		if(Company.isImeleva()){
			this.linea.setSegundoOperario(ViewUtils.getBooleanView(this, R.id.cbSegundooperario, linea.isSegundoOperario()));
			this.linea.setMediaDieta(ViewUtils.getBooleanView(this, R.id.cbMediaDieta, linea.isMediaDieta()));
			this.linea.setUsaPlataforma(ViewUtils.getBooleanView(this, R.id.cbUsaPlataforma, linea.isUsaPlataforma()));
			// For Imeleva the operating hours are written into the view here, not read back from
			// it.
			ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, linea.getHorasFuncionamiento(),false);
		}
	}
	
	private void updateModelCCMedico() {
		this.linea.setKmsParte(ViewUtils.getStringView(this, R.id.kmsCC, this.linea.getKmsParte()));
		this.linea.setFirmaAplicacionPhillips(ViewUtils.getBooleanView(this, R.id.firmaAplicacionPhillips, linea.isFirmaAplicacionPhillips()));
		// Passing the current value as the fallback keeps the field unchanged when the view holds
		// nothing usable.
		this.linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado()));
	}

	private void updateModelMelco() {
		this.linea.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, linea.getIncidenciaFirma()));
	}
	
	private void selectContacto(final boolean isAsignarContacto, final boolean emails){
		try{
			if(aparato==null){
				return;
			}
			// Form edits are written to the model first, because loadModel() in the click handler
			// redraws the screen from the model and would drop unsaved input.
			updateModel();
			List<Contacto> contactos = aparato.getContactos();
			// Contacts are cached on the unit: the first lookup is by unit, then by client code
			// when that finds nothing, and later calls reuse the stored list.
			if(contactos==null || contactos.isEmpty()){
				contactos = DataContext.getContactos().getByAparato(aparato,DorderelApplication.getConfig().isContactosPorAparato(), Company.isIncluirContactosAdmin());
				// For Acsa the order's contact person is added as an extra entry with only a name
				// set; this appends to whatever list the lookup returned.
				if(Company.isAcsa()){
					if(!StringUtils.isEmpty(orden.getPerCon())){
						Contacto contacto = new Contacto();
						contacto.setNombre(orden.getPerCon());
						contactos.add(contacto);
					}
				}
				if(contactos==null || contactos.isEmpty()){
					if(!StringUtils.isEmpty(aparato.getCodigoCliente())){
						contactos = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());
					}
				}
				aparato.setContactos(contactos);
			}
			if(contactos==null || contactos.isEmpty()){
				Toast.makeText(this,R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}
			// The dialog index maps straight to a position in aparato.getContactos(), so the item
			// list must keep the same order and length as the cached contact list.
			final String[] items = StringUtils.getContactosFriendlyList(contactos, emails);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_contacto);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int item) {
					if(!emails){
						Contacto contactoElegido = aparato.getContactos().get(item);
						if(!isAsignarContacto){
							linea.setFirmante(contactoElegido.getNombre());
							linea.setPisoFirmante(contactoElegido.getPiso());
							linea.setObservacionesCalidad(contactoElegido.getCargo());
							// For JaDelCampo the signer's floor field gets the contact's position,
							// replacing the floor set just above.
							if(Company.isJaDelCampo()){
								linea.setPisoFirmante(contactoElegido.getCargo());
							}
						}else{
							orden.setPerCon(contactoElegido.getNombre());
							orden.setTelefonoContacto(contactoElegido.getTelefono());
						}
					}else{
						// In email mode the chosen label itself is stored as the email, so
						// getContactosFriendlyList must return bare addresses when emails is true.
						linea.setEmailPDA(items[item]);
					}
					loadModel();
				}
			});
			builder.create().show();
		}catch(Exception ex){
			com.dorderel.utils.Log.e("FichaOrdenTrabajo", ex);
		}
	}
	
	/**
	 * Returns the messages joined, each starting with a newline; an empty string means the dates
	 * passed.
	 */
	private String validateFechasFirmas(){
		StringBuilder mensaje = new StringBuilder("");

		// Imeleva may record a travel date after the start time, so that check is skipped for it.
		if (!Company.isImeleva()){
			if(linea.getFechaDesplazamiento()!=null && linea.getFechaInicio()!=null && linea.getFechaDesplazamiento().after(linea.getFechaInicio())){
				mensaje.append("\nLa Fecha Desplazamiento no puede ser superior a la Fecha Inicio");
			}
		}
		// Order checks apply only when both dates exist; a missing date passes here unless
		// PuertasJurado requires it below.
		if(linea.getFechaFin()!=null && linea.getFechaInicio()!=null && linea.getFechaInicio().after(linea.getFechaFin())){
			mensaje.append("\nLa Fecha Inicio no puede ser superior a la Fecha Fin");
		}

		if(Company.isPuertasJurado()){
			if(linea.getFechaInicio()==null){
				mensaje.append("\nFalta especificar la fecha incio");
			}
			// PuertasJurado requires the edited end date, not only the stored end date used in the
			// order check above.
			if(linea.getFechaFinEdit()==null){
				mensaje.append("\nFalta especificar la fecha fin");
			}
			if (!StringUtils.isEmpty(mensaje.toString())){
				return mensaje.toString();
			}
		}
		return mensaje.toString();
	}

    /**
     * Checks the line before saving and returns true when nothing failed. bFinalizada is set
     * whenever a message is appended, so it means "some check failed", despite its name. The
     * firmante, piso and signature checks only run when incidencia is below 3, since 0 is no
     * incidence, 1 is customer and 2 is absent.
     */
    private boolean validateModel() {
        if (Company.isNexoted())
            return validateModelNexoted();

        StringBuilder sbError = new StringBuilder();
        boolean bFinalizada = false;
        int incidencia = this.linea.getIncidenciaFirma();
        boolean isAusente = incidencia == 2;

        // solo si esta finalizado o pendiente de verificar (serki) y no es montaje
        if (incidencia < 3 && (this.linea.isFinalizado() || (this.linea.isPendienteVerificar() && Company.isSerki()))
                && (!this.isMontaje || Company.isRuiz())) {

            boolean requirePiso = DorderelApplication.isPedirPiso(incidencia);
            boolean requireFirmante = DorderelApplication.isPedirFirmante(incidencia);
            boolean isFirmanteEmpty = StringUtils.isEmpty(this.linea.getFirmante());
            boolean isPisoFirmanteEmpty = StringUtils.isEmpty(this.linea.getPisoFirmante());

            boolean isFinalizada = false;

            boolean isSinIncidencia = incidencia == 0;

            boolean isCliente = incidencia == 1;

            if (this.linea.isFinalizado()
                    || (this.linea.isPendienteVerificar() && Company.isSerki())) {
                // trabajos is loaded lazily. It is loaded here only when it is null, so later
                // checks in this method see the same list.
                if (this.trabajos == null)
                    loadTrabajos(false);
                if (isTrabajosConCheck() && !Company.isExcelsior()) {
                    isFinalizada = true;
                    // Any task that fails flips isFinalizada to false. One pending task is enough
                    // to block the save, and the message is added only once.
                    for (LineaTrabajoOT trabajo : this.trabajos) {
                        if (!(Company.isMelco()|| Company.isRuiz() || Company.isYelamos())) {
                            if (trabajo.getEstado() == 0 || !trabajo.isChecked()) {
                                if (!Company.isYelamos())
                                    isFinalizada = false;
                            }
                        } else {
                            if (!trabajo.isFinalizado()) {
                                isFinalizada = false;
                            }
                        }
                    }
                    if (!isFinalizada) {
                        sbError.append("Tienes trabajos pendientes de finalizar\n");
                        bFinalizada = true;
                    }
                }
            }

            if (Company.isExcel() && this.linea.getIncidenciaFirma() == 1) {
                if (StringUtils.isEmpty(this.linea.getFirmante())) {
                    sbError.append(getResources().getText(R.string.msg_req_firmante));
                    sbError.append("\n");
                    bFinalizada = true;
                }
                if ((StringUtils.isEmpty(this.linea.getPisoFirmante()) && !Company.isElevabal() && !Company.isHerclem()) ||
                        (Company.isElevabal() && !isCliente && StringUtils.isEmpty(this.linea.getPisoFirmante()))) {
                    sbError.append(getResources().getText(R.string.msg_req_piso));
                    sbError.append("\n");
                    bFinalizada = true;
                }
            }

            if (!this.linea.isIndebido() && !this.linea.isNormal() && Company.isPulse()) {
                sbError.append("Falta especificar el uso de resolucion!\n");
                bFinalizada = true;
            }


            // Bataller checks tasks even for lines that are not finalizado. Melco requires every
            // task finalizado, others require a non-zero estado and a check.
            if (Company.isBataller() && !linea.isFinalizado() ) {
                if (this.trabajos == null)
                    loadTrabajos(false);
                isFinalizada = true;
                if (isTrabajosConCheck() && !Company.isExcelsior()) {
                    for (LineaTrabajoOT trabajo : this.trabajos) {
                        if (Company.isMelco()){
                            if (!trabajo.isFinalizado())
                                isFinalizada = false;
                        } else {
                            if (trabajo.getEstado() == 0 || !trabajo.isChecked())
                                isFinalizada = false;
                        }

                    }
                    if (!isFinalizada) {
                        sbError.append("Tienes trabajos pendientes de finalizar\n");
                        bFinalizada = true;
                    }
                }
            }


            // si es ausencia no necesito firmante
            if (requireFirmante && isFirmanteEmpty && isSinIncidencia && !Company.isIsArquitecturaysentido() && !Company.isCCMedico() && !Company.isDuplex()) {
                sbError.append("Debe especificar un firmante!\n");
                bFinalizada = true;
            }
            // CC.medico pide firmante siempre
            if (Company.isCCMedico() && StringUtils.isEmpty(this.linea.getFirmante())) {
                sbError.append("Debe especificar un firmante!\n");
                bFinalizada = true;
            }

            // The floor is required only for no-incidence or customer visits. An absent visit has
            // no one to give a floor.
            if (!Company.isOctavio() && !Company.isIsArquitecturaysentido() && requirePiso && isPisoFirmanteEmpty && (isSinIncidencia || isCliente) && !Company.isDuplex()) {
                sbError.append("Debe especificar un piso del firmante!\n");
                bFinalizada = true;
            }

            if (!Company.isSoler() && this.linea.getFechaFirmaCliente() == null && isSinIncidencia && !Company.isDuplex() && !Company.isJaDelCampo()) {
                sbError.append("Falta la firma del cliente!\n");
                bFinalizada = true;
            }

            // Any incidence other than 0 means nobody signed on site, so a customer signature date
            // is contradictory.
            if (!isSinIncidencia && this.linea.getFechaFirmaCliente() != null) {
                sbError.append("No puede existir firma de cliente si está ausente!\n");
                bFinalizada = true;
            }
            // Same rule for the signer's name. Polo and Framidasa are allowed to keep a firmante
            // with an incidence.
            if (!isSinIncidencia && !isFirmanteEmpty && !Company.isPolo() && !Company.isFramidasa()) {
                sbError.append("No puede existir firmante si está ausente!\n");
                bFinalizada = true;
            }
        }

        // Non-"MO" orders need at least one QR reading unless the visit is absent. The
        // per-business count below applies to every order type.
        if (Company.isSerkiERP()) {
            if (this.orden.getTipoOt() != null && !this.orden.getTipoOt().equals("MO")) {
                if (!isAusente && getNumFichajesQR() < 1) {
                    sbError.append(getString(R.string.fichajes_no_realizados));
                    sbError.append("\n");
                    bFinalizada = true;
                }
            }
            // getNumFichajesQR counts at most 2 (marcaje and marcaje2). Any business that needs
            // more than 2 QR readings can never pass this check.
            int qrRequeridos = qrRequeridos(this.orden.getNegocio());
            if (!isAusente && getNumFichajesQR() < qrRequeridos && !Company.isHerclem()) {
                sbError.append(getString(R.string.fichajes_no_realizados));
                sbError.append(" (requiere ");
                sbError.append(qrRequeridos);
                sbError.append(" QR)\n");
                bFinalizada = true;
            }
        } else if (Company.isAsmon()) {
            if (ViewUtils.isAirplaneModeOn(this)) {
                sbError.append("Modo de avion activado\n");
                bFinalizada = true;
            }
        }


        if (Company.isPuertasJurado() && !StringUtils.isEmpty(validateFechasFirmas())) {
            sbError.append("Falta indicar las fechas!\n");
            bFinalizada = true;
        }

        // An absent visit needs no operator signature. Otherwise it depends on the signature
        // configuration, minus the listed companies.
        if (this.linea.getFechaFirmaOperario() == null && !isAusente && FirmasConfig.firmasConfig().requiereFirmaOperario()
                && !Company.isBeltran() && !Company.isGta() && !Company.isJaDelCampo()) {
            sbError.append("Falta la firma del operario!\n");
            bFinalizada = true;
        }
        // getFechaInicio is dereferenced without a null check, so a line with an end date must
        // already have a start date.
        if (this.linea.getFechaFin() != null) {
            if (this.linea.getFechaFin().getTime() < this.linea.getFechaInicio().getTime()) {
                sbError.append("La fecha fin no puede ser inferior a la de inicio!\n");
                bFinalizada = true;

            }
        }

        // The travel date may not be later than the start date. This is skipped for CCMedico and
        // RpaAutmatismos.
        if (!Company.isCCMedico() && !Company.isRpaAutmatismos()) {
            if (this.linea.getFechaDesplazamiento() != null
                    && this.linea.getFechaDesplazamiento().getTime() > this.linea.getFechaInicio().getTime()) {
                sbError.append(getResources().getText(R.string.msg_invalid_fecha_desplazamiento));
                sbError.append("\n");
                bFinalizada = true;
            }
        }
        if (Company.isCume24()){
            if (this.linea.getTipoHora() == 0){
                sbError.append("Falta seleccionar el tipo de OT");
                bFinalizada = true;
                }
         }
        if (Company.isLaplana()) {
            // && binds tighter than ||. A null photo list fails only when the line is finalizado,
            // but an empty non-null list fails whatever the state.
            if(this.linea.isFinalizado() && this.linea.getFotos2() == null || (this.linea.getFotos2() != null && this.linea.getFotos2().isEmpty()) ) {
                sbError.append("Debe realizar almenos una foto de LLAVES!\n");
                bFinalizada = true;
            }
        }
        if (Company.isPadilla() || Company.isKarbar()) {
            if (this.linea.isFinalizado() && !hasFotosObligatorias()){
                sbError.append("Debe realizar las fotos obligatorias!\n");
                bFinalizada = true;
            }
        }

        if (Company.isReincar()) {
            if (!hasFotosObligatorias()) {
                sbError.append("Debe realizar las fotos obligatorias!\n");
                bFinalizada = true;
            }
        }

        // A second operator's signature needs a code for that operator. The block below enforces
        // the reverse: a code needs a signature.
        if (this.linea.getFechaFirmaOperario2() != null ) {
            if (this.linea.getCodigoOperario2() == null || StringUtils.isEmpty(this.linea.getCodigoOperario2())) {
                sbError.append(getString(R.string.falta_cod_op2));
                sbError.append("\n");
                bFinalizada = true;
            }
        }




        // The second operator must differ from the main one. The comparison goes through
        // StringUtils.isEquals on the two codes.
        if (!StringUtils.isEmpty(this.linea.getCodigoOperario2()) ) {
             if (StringUtils.isEquals(this.linea.getCodigoOperario(), this.linea.getCodigoOperario2())) {
                 sbError.append("El segundo operario no puede ser el mismo que el operario principal!\n");
                 bFinalizada = true;
             }
             if (this.linea.getFechaFirmaOperario2() == null && !Company.isDurango()){
                  sbError.append("Falta la firma del segundo operario!\n");
                  bFinalizada = true;
              }
         }
        if (Company.isYelamos()) {
            if (this.linea.getFechaDesplazamiento() == null) {
                sbError.append(getResources().getText(R.string.msg_req_fecha_desplazamiento));
                sbError.append("\n");
                bFinalizada = true;
            }
        }
        if (Company.isAlapont()) {
            // The text is read from the on-screen field, falling back to the model value. That way
            // an unsaved edit counts toward the 20-character minimum.
            if (StringUtils.length(ViewUtils.getStringView(this, R.id.resolucion, this.linea.getResolucion())) < 20) {
                sbError.append("El campo resolución debe tener como mínimo 20 caractares\n");
                bFinalizada = true;
            }
        }

        if (Company.isTsi() && StringUtils.isEmpty(this.linea.getResolucion())) {
            sbError.append("Debe rellenar el campo resolución\n");
            bFinalizada = true;
        }
        if (Company.isAlapont()) {
            if (StringUtils.length(ViewUtils.getStringView(this, R.id.observaciones_linea, this.linea.getObservaciones())) < 20) {
                sbError.append("El campo observación debe tener como mínimo 20 caractares\n");
                bFinalizada = true;
            }

        }

        // The else below belongs to the inner if. Incidence 4 needs 3 photos (two plus a receipt).
        // Other incidences need 2, except 2 (absent) and 5.
        if (Company.isAlapont())
            if (incidencia == 4) {
                if (this.linea.getFotos()== null || (this.linea.getFotos() != null &&
                        this.linea.getFotos().size() < 3)) {
                    sbError.append("Debe realizar dos fotos y una foto comprobante\n");
                    bFinalizada = true;
                }
            } else if (this.linea.getFotos() == null || (this.linea.getFotos() != null && this.linea.getFotos().size() < 2)) {
                // Absent (2) and incidence 5 are exempt from the two-photo minimum.
                if (linea.getIncidenciaFirma() != 2 && linea.getIncidenciaFirma() != 5) {
                    sbError.append("Debe realizar dos fotos como mínimo\n");
                    bFinalizada = true;
                }
            }


        if (Company.isAlapont()&& (incidencia == 2 || incidencia == 4)) {
            if (StringUtils.isEmpty(this.linea.getNumPartePDA())) {
                sbError.append(getString(R.string.numero_parte_interno_required));
                sbError.append("\n");
                bFinalizada = true;
            }

        }

        // Si no es ausencia y tiene aparato debe de leer un QR para el finalizado
        if (!(StringUtils.isEmpty(this.orden.getCodigoAparato()))) {
            if (Company.isOmega() && !Company.isOmegaVitoria() && !isAusente &&
                    ((this.linea.getTipoMarcaje() == null && DorderelApplication.isMarcajeAvisos()) ||
                            (this.linea.getTipoMarcaje2() == null && DorderelApplication.isFinalizarAvisosPorCB()))) {
                sbError.append(getResources().getText(R.string.msg_req_cb));
                sbError.append("\n");
                bFinalizada = true;
            }

        }
        if (Company.isRamaseGa()) {

            if (this.linea.getFechaFirmaOperario() == null && !isAusente && !this.linea.isSupervisado()) {
                sbError.append("Falta la firma del operario!\n");
                bFinalizada = true;
            }

            // When quality hours are required, both a reason and a non-zero hour value are needed.
            // Otherwise the spinner position must be at least 2 for a choice to count as made.
            if (isHorasRequired) {
                if (StringUtils.isEmpty(this.linea.getObservacionesCalidad())) {
                    sbError.append(getResources().getText(R.string.msg_error_hor_cal_mot_required));
                    sbError.append("\n");
                    bFinalizada = true;
                }
                if (this.linea.getHorasCalidad() == 0) {
                    sbError.append(getResources().getText(R.string.msg_error_hor_cal_hor_required));
                    sbError.append("\n");
                    bFinalizada = true;
                }
            } else if (this.positionHoras < 2) {
                sbError.append(getResources().getText(R.string.msg_error_hor_cal_not_selected));
                sbError.append("\n");
                bFinalizada = true;
            }

            if (StringUtils.isEmpty(this.linea.getCodigoConcepto())) {
                sbError.append(getResources().getText(R.string.msg_error_concepto));
                sbError.append("\n");
                bFinalizada = true;
            }

            // Kilometres are required only when no travel date was recorded.
            if (this.linea.getFechaDesplazamiento() == null && StringUtils.isEmpty(this.linea.getKmsParte())) {
                sbError.append(getResources().getText(R.string.msg_error_kms));
                sbError.append("\n");
                bFinalizada = true;
            }

            if (this.linea.isSupervisado() && this.linea.getFechaFirmaOperario2() == null) {
                sbError.append("Falta la firma del supervisor!\n");
                bFinalizada = true;
            }
        }

        if (Company.isDomingo()) {
            if (this.linea.isFinalizado() && (this.linea.getFotos() == null || this.linea.getFotos().isEmpty()) ){
                sbError.append("Debe realizar mínimo una foto de una OT finalizada!\n");
                bFinalizada = true;
            }
        }
        if (this.isBeltran && this.isMontaje && StringUtils.isEmpty(this.linea.getCodigoConcepto())) {
            sbError.append("Debe indicar en que fase está trabajando!\n");
            bFinalizada = true;
        }

        if (Company.isBosa() || Company.isBosaWB()) {
            // A negative and a zero invested time get separate messages, and both block the save.
            if (this.orden.getTiempoInvertido() < 0) {
                sbError.append("Debe añadir un tiempo invertido!\n");
                bFinalizada = true;
            } else if (this.orden.getTiempoInvertido() == 0) {
                sbError.append("Debe añadir un tiempo invertido superior a cero!\n");
                bFinalizada = true;
            }

        }
        if ( Company.isAscensa() ) {
            // Ascensa only checks tasks when the list was already loaded. With trabajos null, no
            // task error is raised.
            if(this.linea.isFinalizado() && this.trabajos != null) {
                for (LineaTrabajoOT trabajo : this.trabajos) {
                    if (!trabajo.isFinalizado()) {
                        sbError.append("Falta finalizar el trabajo ");
                        sbError.append(StringUtils.noNull(trabajo.getDescripcion()));
                        sbError.append("!\n");
                        bFinalizada = true;
                    }
                }
            }
        }
        if (Company.isRequirePhotoOt() &&  (this.linea.getFotos() == null || this.linea.getFotos().isEmpty())){
            sbError.append("Debe realizar una foto como mínimo\n");
            bFinalizada = true;
        }
        if (Company.isAPM()) {
            if (StringUtils.isEmpty(this.linea.getObservacionesCalidad())) {
                sbError.append("\nFalta rellenar En calidad de");
                bFinalizada = true;
            }
        }
        if (Company.isEbyp()) {
            // Ebyp is skipped when trabajos has not been loaded. This check and the Ascensa one do
            // not load it themselves.
            if (this.trabajos != null && !HayTrabajosFinalizados()){
                sbError.append("Hay que finalizar almenos un trabajo!");
                bFinalizada = true;
            }
         }
        if (GPSConfig.isRequerirGpsOnSave()) {
            if (!ViewUtils.isGpsEnabled(this)) {
                sbError.append("\nDebe activar la ubicación del dispositivo");
                bFinalizada = true;
            }
        }
        if (Company.isDaber()) {
            // The message says more than 5, so the real minimum is 6 photos.
            if (this.linea.getFotos() == null || (this.linea.getFotos() != null && this.linea.getFotos().size()<6)) {
                sbError.append("\nDebes Realizar más de 5 fotos");
                bFinalizada = true;
            }
        }
        else if (Company.isIntegramatic()) {
            if (this.linea.getMateriales()== null || this.linea.getMateriales().isEmpty()) {
                sbError.append("\nDebes introducir almenos un Material");
                bFinalizada = true;
            }
        } else if(Company.isSoler()) {
            if (this.linea.getCodigoConcepto()== null) {
                sbError.append("\nDebes introducir un Tipo de Hora");
                bFinalizada = true;
            }
        }
        else if (Company.isElevan() && (this.linea.getFotos() == null || this.linea.getFotos().isEmpty()) ||
                (Company.isCatalanaGrup()) && (this.orden.isFotoReparacion() && (this.linea.getFotos() == null || this.linea.getFotos().isEmpty())))
        {
            sbError.append("\n"+getString(R.string.debes_realizar_almenos_una_foto));
            bFinalizada = true;
        }

        // For Teide and Tsi, preSaveModel stamps fechaFin before validating. Clearing it on
        // failure means a rejected attempt leaves no end date behind, and the next attempt stamps
        // a fresh one.
        if ((Company.isTeide()|| Company.isTsi()) && bFinalizada)
            this.linea.setFechaFin(null);

        if (bFinalizada) {
            Toast toast = Toast.makeText(this, sbError.toString(), Toast.LENGTH_LONG);

            // For these companies the toast is redrawn as white text on black. This relies on the
            // default toast view holding android.R.id.message.
            if (Company.isBcn() || (Company.isDepablos()) ||
                    Company.isRamasest() || Company.isAkasha() || Company.isValls()) {
                View view = toast.getView();
                view.setBackgroundResource(android.R.color.black);

                TextView txtMessage = (TextView) view.findViewById(android.R.id.message);
                txtMessage.setTextColor(Color.WHITE);

            }
            toast.show();
        }
        // Durango is let through only when the whole error text is exactly this one message. A
        // second failure changes the text, so the save is then refused as usual.
        if (Company.isDurango() && sbError.toString().equals("\nLa Fecha Desplazamiento no puede ser superior a la Fecha Inicio")) {
            return true;
        }
        return !bFinalizada;
    }


    /**
     * Nexoted checks only the signature dates. An empty message from validateFechasFirmas means
     * valid.
     */
    private boolean validateModelNexoted() {
        String msg = validateFechasFirmas();
        if (!StringUtils.isEmpty(validateFechasFirmas())) {
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
        return true;
    }

    /**
     * True as soon as one task is finalizado but still has no end date, and false for an empty
     * list. The caller guarantees trabajos is not null.
     */
    private boolean HayTrabajosFinalizados() {
        for (LineaTrabajoOT trabajo : this.trabajos)
            if (trabajo.getFechaFin() == null && trabajo.isFinalizado())
                return true;
        return false;
    }

    /**
     * Returns 0 to 2, one for each QR reading stored on the line.
     */
    private int getNumFichajesQR() {
        int qr = 0;
        if (this.linea.getMarcaje() != null)
            qr++;
        if (this.linea.getMarcaje2() != null)
            qr++;
        return qr;
    }

    /**
     * Sets the end time before validating and saving. Teide first checks the GPS distance and
     * stops silently when it fails. It uses network time and falls back to the device clock.
     */
    private void preSaveModel() {
        if(Company.isTeide()) {
            GPSUtils.checksGPSDistance(this.orden.getId(), this, "OT", result -> {

                if (!result){
                    return;
                }
                Date date = NetworkTime.getInternetTimeSync();
                if (date != null) {
                    this.linea.setFechaFin(date);
                } else
                    this.linea.setFechaFin(new Date());
                preSaveModel2();
            });
        }
        else if(Company.isTsi()) {
            if (GPSConfig.isRequerirGpsOnEdit()) {
                // checkGpsEnabled returning false stops the save here. Nothing is retried
                // automatically.
                if (!ViewUtils.checkGpsEnabled(this)) return;
            }
            // Tsi takes the end time only from the network, fetched off the UI thread. Without a
            // connection nothing is saved and a toast tells the user.
            new AsyncTask<Void, Void, Date>() {
                @Override
                protected Date doInBackground(Void... params) {
                    return NetworkTime.getInternetTimeSync();
                }
                @Override
                protected void onPostExecute(Date date) {
                    if (date != null) {
                        FichaOrdenTrabajoActivity.this.linea.setFechaFin(date);
                        preSaveModel2();
                    } else {
                        Toast toast;
                        toast = Toast.makeText(FichaOrdenTrabajoActivity.this, "No tienes conexión a Internet", Toast.LENGTH_LONG);
                        toast.show();

                    }

                }
            }
                    .execute();
        }
        else
            preSaveModel2();

    }




    /**
     * updateModel must run before validateModel so the checks see the values on screen. When a
     * device code is present and validation passes, the user is asked for the device code instead
     * of saving directly. A failed validation still goes on to saveModel, with its errors already
     * toasted.
     */
    public void preSaveModel2() {
        if (Company.isRequerirLecturaFin() && !Company.isBeltran() && !Company.isPlamber() ){
            if (!StringUtils.isEmpty(this.orden.getCodigoAparato())) {
                updateModel();
                if (validateModel()) {
                    // Ruiz orders of business "OF" skip the device code prompt. getNegocio is
                    // assumed non-null here.
                    if ((Company.isRuiz() && this.orden.getNegocio().equals("OF"))) {
                        saveModel();
                    } else {
                        ViewUtils.promptCode(this, this.orden.getCodigoAparato(), "O","S");
                    }
                } else
                    saveModel();
            } else
                saveModel();
        } else
            saveModel();
    }

    private boolean saveModel() {
        if ((Company.isAPM() || Company.isAlapont()) && !linea.isFinalizado()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msg_ot_nofinalizado)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            saveModel1();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (Company.isBataller() && TrabajosFinalizados()) {
            AlertDialog.Builder alertFinalizadosBataller = new AlertDialog.Builder(this);
            alertFinalizadosBataller.setMessage("Has finalizado todos los trabajos pero la OT no est\u00e1 finalizada, \u00bfdesea solucionar la OT?")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int arg1) {
                            linea.setFinalizado(true);
                            ViewUtils.fillBoolean(FichaOrdenTrabajoActivity.this, R.id.finalizado, true);
                            if (linea.getFechaFin() == null) {
                                linea.setFechaFin(new Date());
                            }

                            if (linea.getFechaFinEdit() == null) {
                                linea.setFechaFinEdit(new Date());
                            }

                            if (saveModel1()) {
                                di.cancel();
                                setResult(RESULT_OK);
                                FichaOrdenTrabajoActivity.this.finish();
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    if (saveModel1()) {
                        dialog.cancel();
                        setResult(RESULT_OK);
                        FichaOrdenTrabajoActivity.this.finish();
                    }
                }
            });

            AlertDialog alert = alertFinalizadosBataller.create();
            alert.show();
        } else if (Company.isAsvall() && !linea.isFinalizado() && linea.getIncidenciaFirma() != 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msg_ot_nofinalizado)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            saveModel1();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if ((Company.isSoren() || Company.isBataller()) && linea.getEstadoAparato() == 1) // PARADO
        {
            linea.setFinalizado(true);

            String message = "Va a dejar parado este aparato, \u00bfEsta seguro?";
            if (Company.isSoren()) {
                message = "El aparato esta parado, \u00bfDesea continuar?";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (saveModel1()) {
                                dialog.cancel();
                                setResult(RESULT_OK);
                                FichaOrdenTrabajoActivity.this.finish();
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (Company.isIntegral()
                && ViewUtils.getBooleanView(this, R.id.finalizado, linea.isFinalizado())
                && (StringUtils.isEquals(orden.getNegocio(), "IPO") || StringUtils
                .isEquals(orden.getNegocio(), "IPO2")
                || StringUtils.isEquals(orden.getNegocio(), "IPOCC"))) {
            final CharSequence[] items = {"FAVORABLE", "LEVE", "GRAVE",
                    "MUY GRAVE"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Indique la situacion de la OT");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            linea.setObservacionesTrabajos("FAV");
                            break;
                        case 1:
                            linea.setObservacionesTrabajos("LEV");
                            break;
                        case 2:
                            linea.setObservacionesTrabajos("GRA");
                            break;
                        case 3:
                            linea.setObservacionesTrabajos("MGRA");
                            break;
                    }

                    if (saveModel1()) {
                        dialog.cancel();
                        setResult(RESULT_OK);
                        FichaOrdenTrabajoActivity.this.finish();
                    }

                }
            });
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        } else if (!Company.isBataller()) {
            if (!Company.isSerkiERP()) {
                return saveModel1();
            }

            String negocio = orden.getNegocio();
            if (linea.isFinalizado() && requireCodigoSeguridad(negocio)) {
                AlertDialog.Builder builderSerki = new AlertDialog.Builder(this);
                builderSerki.setTitle(R.string.atencion);
                builderSerki.setMessage(getString(R.string.faltan_fichajes) + "\n\nIntroduzca el c\u00f3digo de validaci\u00f3n:");
                final EditText input = new EditText(this);
                input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                builderSerki.setView(input);
                builderSerki.setPositiveButton(R.string.Aceptar, (dialog, id) -> {
                    if (checkPassword(input.getText().toString())) {
                        dialog.cancel();
                        linea.setMarcaje(new Date());
                        saveModel1();
                    } else {
                        Toast.makeText(this, "C\u00f3digo inv\u00e1lido!", Toast.LENGTH_LONG)
                                .show();
                    }
                });
                builderSerki.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
                builderSerki.show();

                return false;
            } else {
                return saveModel1();
            }
        } else {
            askForRecordatorios();
        }

        return false;
    }

    private boolean checkPassword(String inputPassword) {
        Calendar cal = Calendar.getInstance();
        int codigoOperario = Integer.parseInt(linea.getCodigoOperario());
        int intCode = cal.get(Calendar.DAY_OF_MONTH) * (cal.get(Calendar.MONTH) + 1) * codigoOperario;
        String serkiStr = Integer.toString(intCode);
        String SHA2Str = serkiStr + orden.getCodigoAparato() + "O";

        if ((!StringUtils.isEmpty(serkiStr) && (StringUtils.isEquals(inputPassword, serkiStr) ||
                StringUtils.isEquals(inputPassword, SHA2Str)))
                || StringUtils.isEquals(inputPassword, StringUtils.left(StringUtils.getSHA256(SHA2Str), 4))) {
            linea.setPassPda(inputPassword);
            return true;
        }

        return false;
    }

    private void askForRecordatorios() {
        if (aparato == null) {
            saveModel1();
            return;
        }
        try {
            List<?> recordatorios = DataContext.getRecordatorios()
                    .getByCodigoAparato(
                            orden.getCodigoAparato(),
                            DorderelApplication.getCodigoOperario(),
                            DorderelApplication.getConfig().isVerTodosRecordatorios(),
                            Company.isDomingo(), null, Company.isGeXXI());
            if (!recordatorios.isEmpty()) {
                String message = "Existen recordatorios pendientes sin finalizar. \u00bfDesea continuar?";
                if (Company.isBataller()) {
                    message = "Hay alg\u00fan recordatorio pendiente, \u00bfdesea continuar?";
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                saveModel1();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                if (Company.isBataller()) {
                    saveModel1();
                } else {
                    saveModel();
                }
            }
        } catch (Exception e) {
            saveModel();
        }
    }

    private boolean saveModel1() {
        updateModel();
        if (!validateModel()) {
            return false;
        }

        if (this.linea.getIncidenciaFirma() == 2) {
            this.linea.setFinalizado(false);
        }
        this.linea.setFechaTraspaso(null);
        if (Company.isImeleva() || Company.isPuertasJurado()) {
            if (this.linea.getFechaFinEdit() != null) {
                this.linea.setFechaFin(this.linea.getFechaFinEdit());
            } else if (this.linea.getFechaFin() == null && !Company.isPuertasJurado()) {
                this.linea.setFechaFin(new Date());
            }
        } else if (this.linea.getFechaFin() == null) {
            this.linea.setFechaFin(new Date());
        }

        if (("OP".equalsIgnoreCase(orden.getNegocio())) && (Company.isYelamos())) {
            this.linea.setFinalizado(false);
        }

        if (Company.isPolo() && (StringUtils.isEquals("VC", orden.getNegocio()) || StringUtils
                .isEquals("VN", orden.getNegocio()))) {
            this.linea.setFinalizado(false);
        }

        this.linea.setGrabada("S");

        if (this.linea.isFinalizado()) {
            if (Company.isImeleva() || Company.isPuertasJurado()) {
                orden.setFechaFin(this.linea.getFechaFinEdit());
            } else {
                orden.setFechaFin(this.linea.getFechaFin());
            }
            DataContext.getOrdenesTrabajo().update(orden);
        } else if (Company.isImeleva() && this.linea.getFechaFin() != null) {
            orden.setFechaFin(this.linea.getFechaFin());
            DataContext.getOrdenesTrabajo().update(orden);
        } else if (Company.isBeltran() || Company.isVertitec() || Company.isBidea()) {
            DataContext.getOrdenesTrabajo().update(orden);
        }

        if (this.isRamaseGava && this.linea.isSupervisado()) {
            this.orden.setFechaFin(this.linea.getFechaFin());
            DataContext.getOrdenesTrabajo().update(orden);
        }

        if (Company.isCamprubi()) {
            this.orden.setMarcaFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, this.linea.isFinalizado()));
            DataContext.getOrdenesTrabajo().update(orden);
        }

        if (Company.isNexoted()) {
            this.linea.setFechaDesplazamiento(this.linea.getFechaInicio());
        }

        if (Company.isCCMedico()) {
            if (this.linea.getFechaFinDesplazamiento() == null) {
                this.linea.setFechaDesplazamiento(null);
                this.linea.setHorasFacturableDesplazamiento(0.0);
            }

            if (this.linea.getFechaFinDesplazamiento2() == null) {
                this.linea.setFechaInicioDesplazamiento2(null);
                this.linea.setHorasFacturableDesplazamiento2(0.0);
            }
        }

        DataContext.getOrdenesTrabajo().update(this.linea);

        if (this.aparato != null && this.aparato.isPendienteTraspaso()) {
            DataContext.getAparatos().update(this.aparato);
        }

        if (isTrabajosConCheck() && this.trabajos != null) {
            for (LineaTrabajoOT trabajo : this.trabajos) {
                if ((!Company.isElite() && !Company.isAstura() && !Company.isTsi()) || this.linea.isFinalizado()) {
                    if (trabajo.isFinalizado()) {
                        trabajo.setFechaFin(new Date());
                    }
                }
            }
            DataContext.getOrdenesTrabajo().update(this.trabajos);
        }

        if (Company.hasFasesOT() && this.fases != null) {
            for (LineaFaseOT fase : this.fases) {
                if (fase.getFechaFin() != null) {
                    fase.setFinalizado(true);
                }
            }
            DataContext.getOrdenesTrabajo().updateFases(this.fases);
        }

        // manage materiales
        DataContext.getStock().ActualizaStockMateriales("ot_id", linea.getId(), true);
        DataContext.getMaterialesTraspasados().update(linea.getMaterialesTraspasados());

        if (Company.isMaber()) {
            DataContext.getStock().ActualizarMovmientoStock("ot_id", linea.getId(), true);
        }

        if (Company.isEbyp()) {
            DataContext.getGastos().deleteByIdRelSinImporte(linea.getId());
        }

        if (Company.hasGastos()) {
            DataContext.getGastos().markToSend("O", linea.getId());
        }

        TrackerService.Track(this, "O2", linea.getId());
        DataContext.getRegistroOperarios().finaliza("O", linea.getId());

        if (Company.isBosa() || Company.isBosaWB()) {

            EditText ob = (EditText) findViewById(R.id.tiempoInvertido);
            this.orden.setTiempoInvertido(Float.parseFloat(ob.getText().toString().isEmpty() ? "0.00" : ob.getText().toString()));

            linea.setObservacionesAscensor(
                    ViewUtils.getStringView(this, R.id.nota_interna, this.linea.getObservacionesAscensor())
            );
            DataContext.getOrdenesTrabajo().update(orden);
        }

        Intent retData = new Intent();
        retData.putExtra("RESULT_ID", this.linea.getId());
        setResult(RESULT_OK, retData);
        finish();
        return true;
    }

    private void discardModel() {
        DataContext.getRecordatorios().undo("R", this.linea.getId());
        DataContext.getRegistroOperarios().finaliza("O", this.linea.getId());
        if (this.isNewLine || Company.isElevan() || Company.isAicon()
                || Company.isElevatex() || Company.isZaragozaERP() || Company.isSTI()
                || Company.isDelvalERP() || Company.isLevelMurcia()
                || Company.isLinde() || Company.isPascual()
                || Company.isDurango() || Company.isOmegaCanarias()) {
            if (!Company.isJaDelCampo())
                DataContext.getOrdenesTrabajo().deleteLinea(this.linea);
            if (Company.hasGastos()) {
                DataContext.getGastos().deleteByTipoIdRel("O", linea.getId());
            }
        }
    }

    private boolean TrabajosFinalizados() {
        boolean bTrabajosFinalizados = true;

        if (trabajos == null) {
            loadTrabajos(false);
        }

        for (LineaTrabajoOT linea : trabajos) {
            if (Company.isMelco()) {
                if (!linea.isFinalizado()) {
                    bTrabajosFinalizados = false;
                }
            } else {
                if (linea.getEstado() == 0 || !linea.isChecked()) {
                    bTrabajosFinalizados = false;
                }
            }
        }

        return bTrabajosFinalizados;
    }

    private void loadOTGesDoc() {
        Intent intent = new Intent().setClass(this, OnlineActivity.class);
        intent.putExtra("PARAM_TITLE", "Documentos OT: " + this.orden.getEjercicio() + "/" + this.orden.getNegocio()
                + "/" + this.orden.getNumOT());
        intent.putExtra(
                "PARAM_URL",
                DorderelApplication.getServiceUrl() + "/Mobile/GesDocOT?id="
                        + this.orden.getIdOT() + "&url="
                        + DorderelApplication.getServiceUrl());
        intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
        startActivity(intent);
    }

    private void doMapView() {
        if (this.aparato == null) {
            return;
        }

        Intent intent = new Intent(this, MapViewActivity.class);
        intent.putExtra("codigoAparato", this.aparato.getCodigoAparato());
        startActivity(intent);
    }

    @Override
    public String getCodigoAparato() {
        return this.orden.getCodigoAparato();
    }

    private void verifyCallContact(final int resource) {
        AlertDialog.Builder builderCalidad = new AlertDialog.Builder(this);
        builderCalidad.setTitle(R.string.atencion);
        builderCalidad.setMessage(getString(R.string.llamar_contacto));
        builderCalidad.setPositiveButton(R.string.Aceptar, (dialog, id) -> callContact(resource));
        builderCalidad.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        builderCalidad.show();
    }

    private void callContact(int resource) {
        try {
            String phone = ViewUtils.getStringView(this, resource, null);
            if (StringUtils.isEmpty(phone)) {
                return;
            }

            phone = "tel:" + phone.trim();
            Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
            startActivity(phoneIntent);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void disableControlsCalidad(int position) {

        if (position == 1) {
            ViewUtils.setEnabled(this, R.id.num_horas, true);
            ViewUtils.setEnabled(this, R.id.motivo_horas, true);
        } else {
            ViewUtils.setEnabled(this, R.id.num_horas, false);
            ViewUtils.setEnabled(this, R.id.motivo_horas, false);
            linea.setObservacionesCalidad(null);
            linea.setHorasCalidad(0.0);
        }

        isHorasRequired = position == 1;

        positionHoras = position;

        loadModel();
    }

    private void loadModelContactosOT() {
        ImageButton btnCall = (ImageButton) findViewById(R.id.btnCall);
        ImageButton btnCall2 = (ImageButton) findViewById(R.id.btnCall2);

        ViewUtils.fillString(this, R.id.nombre, this.orden.getperCon());
        ViewUtils.fillString(this, R.id.cargo, this.orden.getcarCon());
        ViewUtils.fillString(this, R.id.telefono, this.orden.getTelefonoContacto());
        ViewUtils.fillString(this, R.id.movil_ot, this.orden.getTelefonoContacto2());
        ViewUtils.fillString(this, R.id.email, this.orden.getemail());
        this.orden.getTelefonoContacto();

        if (Company.isGta()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.texto_cargo, R.id.cargo);
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.dni_firmante_text, R.id.dni_firmante);
        }

        if (btnCall != null)
            btnCall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (orden.getTelefonoContacto() != null) {
                        verifyCallContact(R.id.telefono);
                    }
                }
            });

        if (btnCall2 != null)
            btnCall2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (orden.getTelefonoContacto2() != null) {
                        verifyCallContact(R.id.movil_ot);
                    }
                }
            });
    }

    @Override
    public void editContacto(Contacto contacto) {
        Intent intent = new Intent(this, FichaContactoActivity.class);
        if (contacto != null) {
            intent.putExtra("PARAM_ID", contacto.getId());
        }
        intent.putExtra("PARAM_CODIGO_APARATO", this.orden.getCodigoAparato());
        startActivityForResult(intent, CONTACTOS_ACTIVITY);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// The model is reloaded on every resume so changes made in child screens appear here.
		loadModel();
		loadTrabajos(false);
		// The scan starts only when the line has no clocking mark yet, fichaje mode is 2 and the
		// equipment could be found by the order's code.
		if (Company.isOmegaVitoria()) {
			if (aparato == null) {
				aparato = DataContext.getAparatos().getByCodigoAparato(orden.getCodigoAparato());
			}
			int isMarcaje = DorderelApplication.getModoFichajesRevisiones();
			if (linea.getMarcaje() == null) {
				if (isMarcaje == 2 && aparato != null) {
					IntentIntegrator scanIntegrator = new IntentIntegrator(this);
					scanIntegrator.initiateScan();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Company.isYelamos()) {
			// Clears the application flag so others stop treating a sheet as open.
			DorderelApplication.isInFicha = false;
		}
	}



	/**
	 * Companies whose work lines are shown as checkable items.
	 */
	public static boolean isTrabajosConCheck() {
		return Company.isInapelsa() || Company.isIasa() ||
				Company.isSoler() || Company.isMarenostrum() ||
				Company.isServiates() || Company.isTrabajosConCheck() ||
				Company.isMacpuarsa() || Company.isAscensur() ||
				Company.isOmega() || Company.isMoncayo() ||
				Company.isExcelsior() || Company.isInapelsaApp() ||
				Company.isISL() || Company.isAicon() ||
				Company.isCume24() || Company.isServel() ||
				Company.isKeyLift() || Company.isElevatex() ||
				Company.isZaragozaERP() || Company.isSTI() ||
				Company.isDelvalERP() || Company.isLevelMurcia() ||
				Company.isLinde() || Company.isPascual() ||
				Company.isDurango() || Company.isElco() ||
				Company.isSoren() || Company.isAlapont() ||
				Company.isAscensa() || Company.isExcel() ||
				Company.isCamprubi() || Company.isAscel() ||
				Company.isMelco() || Company.isOmicron() ||
				Company.isDomotech() || Company.isEC() ||
				Company.isSerki() || Company.isValida() ||
				Company.isSerkiERP() || Company.isNeuliftInmape() ||
				Company.isAcsa() || Company.isRuiz() ||
				Company.isZaragoza() || Company.isElectricidadAragon() ||
				Company.isKronolift() || Company.isDepablosERP() ||
				Company.isBataller() || Company.isIlles() ||
				Company.isPrim() || Company.isEbyp() ||
				Company.isIsArquitecturaysentido() || Company.isElite() ||
				Company.isAstura() || Company.isYelamos() ||
				Company.isAso() || Company.isPulse() ||
				Company.isBcn() || Company.isPlamber();
	}


	public void actualizaPendienteVerificar() {
		AsyncTask<Date, Void, String> asyncTask = new AsyncTask<Date, Void, String>() {

			@Override
			protected String doInBackground(Date... params) {
				SyncData sync = new SyncData(FichaOrdenTrabajoActivity.this);
				return sync.actualizaPendienteVerificar(orden.getNumOT(), orden.getIdOT());
			}

			@Override
			protected void onPostExecute(String pdv) {
				// Only a case-insensitive "TRUE" sets the flag; null, an empty reply or anything
				// else clears it.
				if(pdv != null && pdv.toUpperCase().equals("TRUE")){
					orden.setPendienteVerificar(true);
				}else{
					orden.setPendienteVerificar(false);
				}
				DataContext.getOrdenesTrabajo().update(orden);
				ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.tvSituacion, orden.isPendienteVerificar() ? "Pendiente Verificar" : "Pendiente");
			}
		};

		asyncTask.execute(new Date());
	}

	public void actualizaFinalizado() {
		AsyncTask<Date, Void, String> asyncTask = new AsyncTask<Date, Void, String>() {

			@Override
			protected String doInBackground(Date... params) {
				SyncData sync = new SyncData(FichaOrdenTrabajoActivity.this);
				// Calls the same sync method as actualizaPendienteVerificar and applies the same
				// result.
				return sync.actualizaPendienteVerificar(orden.getNumOT(), orden.getIdOT());
			}

			@Override
			protected void onPostExecute(String pdv) {
				// Same handling as actualizaPendienteVerificar: anything but "TRUE" clears the
				// flag.
				if(pdv != null && pdv.toUpperCase().equals("TRUE")){
					orden.setPendienteVerificar(true);
				}else{
					orden.setPendienteVerificar(false);
				}
				DataContext.getOrdenesTrabajo().update(orden);
				ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.tvSituacion, orden.isPendienteVerificar() ? "Pendiente Verificar" : "Pendiente");
			}
		};

		asyncTask.execute(new Date());
	}

	@Override
	public void onLineaFaseFoto(LineaFaseOT ot) {
		// A line not yet saved has id 0; it is stored first so the photo screen gets a real line
		// id as PARAM_IDREL.
		if (linea.getId() == 0) {
			DataContext.getOrdenesTrabajo().update(
					linea); //actualizamos para la lineaOT
			// en la BD
		}
		// Fotos linkadas a LineaFaseOT
		Intent inte = new Intent(FichaOrdenTrabajoActivity.this, FotosActivity.class);
		inte.putExtra("PARAM_TIPO", "O");
		inte.putExtra("PARAM_IDREL", linea.getId());
		inte.putExtra("PARAM_ENTITY_NAME", "LineaFaseOT");
		inte.putExtra("PARAM_ENTITY_ID", String.valueOf(ot.getId()));
		startActivity(inte);
	}

	private void descargaMaterialesOT() {
		try {
			SyncTask async = new SyncTask(this, R.string.sync_mat_ot, new OnSyncTaskEvent() {

				@Override
				public void onFinish() {
					loadMateriales();
					// For Omega Canarias the materials button is hidden once the download ends, so
					// it can run only once per screen.
					if (Company.isOmegaCanarias()) {
						ViewUtils.setVisibility(FichaOrdenTrabajoActivity.this,
								R.id.btnMaterialesOT, View.GONE);
					}
				}
			});
			async.setTag(linea);
			// The tag hands the current line to the sync task, which must read it before it runs.
			async.execute(35);
		} catch (Exception e) {
			com.dorderel.utils.Log.e(FichaOrdenTrabajoActivity.class.getSimpleName(), e);
		}
	}


	private void showTipos() {
		Intent intent = new Intent(FichaOrdenTrabajoActivity.this, TipoRecordatoriosList.class);
		startActivityForResult(intent, TIPOS_ACTIVITY);
	}

	private void loadAparatosCliente() {
		ViewUtils.fillBoolean(this, R.id.realizar_engrase, linea.isEngraseRealizado());
		final ListView listView = (ListView) findViewById(R.id.list_aparatos);
		if (listView != null && aparato != null) {
			List<Aparato> items = DataContext.getAparatos().getByCodigoCliente(aparato.getCodigoCliente());
			// Only the client's equipments not greased in the month the work started
			String month = String.valueOf(linea.getFechaInicio().getMonth() + 1);
			String year = String.valueOf(linea.getFechaInicio().getYear() + 1900);
			List<Aparato> engrases = new ArrayList<>();
			if (items != null) {
				for (Aparato _aparato : items) {
					if (_aparato.getFechaUltimoEngrase() == null) {
						continue;
					}
					String month_e = String.valueOf(_aparato.getFechaUltimoEngrase().getMonth() + 1);
					String year_e = String.valueOf(_aparato.getFechaUltimoEngrase().getYear() + 1900);
					// An equipment is listed when its last greasing falls in a different month or
					// year from the line's start; equipments never greased are skipped by the null
					// check above and never listed.
					if (!StringUtils.isEquals(month, month_e) || !StringUtils.isEquals(year, year_e)) {
						if (Company.isElevan()) {
							// For Elevan the check uses the current device month and year, not the
							// line's start date; an equipment stays listed while that month's
							// greasing record is missing or has no end date.
							Engrase engrase = DataContext.getEngrases().getByCodigoAparatoEjercicioMes(_aparato.getCodigoAparato(), Calendar.getInstance().get(Calendar.YEAR),
									Calendar.getInstance().get(Calendar.MONTH) + 1);
							if (engrase == null || engrase.getFechaFin() == null) {
								engrases.add(_aparato);
							}
						} else {
							engrases.add(_aparato);
						}
					}
				}
			}
			listView.setAdapter(
				new AparatosAdapter(this, R.layout.aparato_info_row, engrases, 0, true, linea));
			Button all = (Button) findViewById(R.id.select_all_aparatos);
			if (all != null) {
				all.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Acts on every equipment of the client, including those filtered out of
						// the list, so select all can add equipments the user cannot see.
						toogleChecklist(true, items);
					}
				});
			}
			Button deselect = (Button) findViewById(R.id.deselect_all_aparatos);
			if (deselect != null) {
				deselect.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toogleChecklist(false, items);
					}
				});
			}
		}
	}

	private void toogleChecklist(boolean select, List<Aparato> list) {
		for (Aparato _aparato : list) {
			if (select) {
				// Guards against adding the same equipment code twice to the line.
				if (!linea.containsAparato(_aparato.getCodigoAparato())) {
					linea.addAparato(_aparato.getCodigoAparato());
				}
			} else {
				linea.removeAparato(_aparato.getCodigoAparato());
			}
		}
		ListView listView = (ListView) findViewById(R.id.list_aparatos);
		if (listView != null) {
			AparatosAdapter adapter = (AparatosAdapter) listView.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	private void loadArtPredt() {
		WebView wv = (WebView) findViewById(R.id.webView_artpre);

		if (wv == null) {
			return;
		}
		String page = "/Mobile/OtArticulosPred?id=";
		String url = DorderelApplication.getServiceUrl() + page + orden.getIdOT();
		if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
			page = "/Mobile/ArticulosReservados?idOT=";
			// These companies see items reserved for this order and operator in place of default
			// items.
			url = DorderelApplication.getServiceUrl() + page + orden.getIdOT() + "&codigoOperario=" + DorderelApplication.getCodigoOperario();
		}
		final Map<String, String> headers = new HashMap<String, String>();
		final String token = DorderelApplication.getAccessToken();
		if (!StringUtils.isEmpty(token)) {
			headers.put("Authorization", "Bearer " + token);
		}
		wv.setWebViewClient(new WebViewClient() {

			// Each followed link is loaded again with the same headers, so navigation inside the
			// view keeps the Authorization header; returning true stops the WebView's own load.
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String nextUrl) {
				view.loadUrl(nextUrl, headers);
				return true; // Override mode... prevents auto-reopen url
				// in default browser!
			}
		});
		// Downloads are handed to whatever app handles ACTION_VIEW for the URL; the auth headers
		// are not passed along.
		wv.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		wv.getSettings().setJavaScriptEnabled(true);
		// Without a connection the page is not requested and only a message is shown.
		if (isOnline()) {
			wv.loadUrl(url, headers);
		} else {
			Toast.makeText(this,
				"No hay ninguna conexión a internet activa, imposible consultar " +
					"Articulos Predeterminados!",
				Toast.LENGTH_LONG).show();
		}
	}

	private void pausarOT(int btnPausar) {
		// The pause button is shown only while the line has no finish date.
		if ( linea.getFechaFin() == null) {
			ViewUtils.setVisibility(this, btnPausar, View.VISIBLE);
			ViewUtils.setOnClickListener(this, btnPausar, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							FichaOrdenTrabajoActivity.this);
					builder.setMessage("¿Desea salir y pausar la OT?")
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// The form is saved into the model before the pause
											// flags, so pausing keeps what was typed.
											updateModel();
											if (isTrabajoIniciado()) {
												if (Company.isPortesFernandez() || Company.isIntegramatic()
														|| Company.isRpaAutmatismos()) {
													ViewUtils.setVisibility(FichaOrdenTrabajoActivity.this, R.id.btnPausarV2, View.VISIBLE);
												}
											} else {
												if (Company.isPortesFernandez() || Company.isIntegramatic()
														|| Company.isRpaAutmatismos()) {
													ViewUtils.setVisibility(FichaOrdenTrabajoActivity.this, R.id.btnPausarV2, View.GONE);
												}
											}
											orden.setPausado(true);
											linea.setPausado(true);
											// The line is saved before the order; finish() then
											// closes the sheet.
											DataContext.getOrdenesTrabajo().update(linea);
											DataContext.getOrdenesTrabajo().update(orden);
											finish();
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.cancel();

										}
									});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}

			});
		}

	}

	private void calcularNumHoras() {
		Date fechaIni = linea.getFechaInicio();
		Date fechaFin = linea.getFechaFinEdit();
		if(fechaIni != null && fechaFin != null){
			Calendar calIni = Calendar.getInstance();
			calIni.setTime(fechaIni);
			Calendar calFin = Calendar.getInstance();
			calFin.setTime(fechaFin);
			long time = fechaFin.getTime() - fechaIni.getTime();
			// Integer division drops leftover seconds; a span under one minute gives 0.00. A
			// finish earlier than the start gives negative parts, and the format can then yield a
			// string such as "0.-5" that parseDouble rejects.
			long minutosTotales = time / (60 * 1000);
			long horas = minutosTotales / 60;
			long minutos = minutosTotales % 60;
			// Builds "H.MM" and parses it as a double, so the fraction is minutes, not a decimal
			// hour: 90 minutes gives "1.30" (1.30), not 1.5. Sums or averages of this value are
			// not real hours.
			String val = String.format("%d.%02d", horas, minutos);
			double horasTotales = Double.parseDouble(val);
			linea.setHorasFuncionamiento(horasTotales);
			ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, horasTotales, false);
		}
	}

	private boolean hasFotosObligatorias() {
		boolean hasTypedPhotos = true;
		if (aparato != null && aparato.isFotosObligatorias()) {
			hasTypedPhotos = false;
			List<Foto> fotos = linea.getFotos();
			// Photos are read from the database once and cached on the line; later calls reuse the
			// cached list even if photos were added since.
			if (fotos == null) {
				fotos = DataContext.getFotos().getByIdLineaOT(linea.getId());
				linea.setFotos(fotos);
			}
			boolean fho = false, fcb = false, fcm = false, fd = false;
			// A photo counts by its type code only; all four codes must be present for the check
			// to pass. Equipment without mandatory photos always passes.
			for (Foto foto : fotos) {
				if (StringUtils.isEquals("EHO", foto.getTipo())) {
					fho = true;
				} else if (StringUtils.isEquals("ECB", foto.getTipo())) {
					fcb = true;
				} else if (StringUtils.isEquals("ECD", foto.getTipo())) {
					fd = true;
				} else if (StringUtils.isEquals("ECM", foto.getTipo())) {
					fcm = true;
				}
			}
			if (fho && fcb && fcm && fd) {
				hasTypedPhotos = true;
			}
		}
		return hasTypedPhotos;
	}

	private void loadFotosInstalacion() {
		showCameraFoto(R.id.ivFoso, "EHO_");
		showCameraFoto(R.id.ivCabinaTecho, "ECB_");
		showCameraFoto(R.id.ivCabinaBotoneras, "ECD_");
		showCameraFoto(R.id.ivCuartoMaquinas, "ECM_");
		ImageView ivFoso = (ImageView) findViewById(R.id.ivFoso);
		ImageView ivCabinaTecho = (ImageView) findViewById(R.id.ivCabinaTecho);
		ImageView ivCabinaBotoneras = (ImageView) findViewById(R.id.ivCabinaBotoneras);
		ImageView ivCuartoMaquinas = (ImageView) findViewById(R.id.ivCuartoMaquinas);
		List<Foto> fotos = linea.getFotos();
		// Same lazy load as in hasFotosObligatorias; both methods share the list cached on the
		// line.
		if (fotos == null) {
			fotos = DataContext.getFotos().getByIdLineaOT(linea.getId());
			linea.setFotos(fotos);
		}
		boolean fho = false, fcb = false, fcm = false, fd = false;
		for (Foto foto : fotos) {
			// A type matches only while its ImageView exists; otherwise the flag stays false and
			// the photo is ignored.
			if (StringUtils.isEquals("EHO", foto.getTipo()) && ivFoso != null) {
				Bitmap image = Storage.decodeFile(new File(foto.getNombre()),
						ivFoso.getWidth(), ivFoso.getHeight());
				if (image != null) {
					ivFoso.setImageBitmap(image);
				}
				fho = true;
			} else if (StringUtils.isEquals("ECB", foto.getTipo()) && ivCabinaTecho != null) {
				Bitmap image = Storage.decodeFile(new File(foto.getNombre()),
						ivCabinaTecho.getWidth(), ivCabinaTecho.getHeight());
				if (image != null) {
					ivCabinaTecho.setImageBitmap(image);
				}
				fcb = true;
			} else if (StringUtils.isEquals("ECD", foto.getTipo()) && ivCabinaBotoneras != null) {
				Bitmap image = Storage.decodeFile(new File(foto.getNombre()),
						ivCabinaBotoneras.getWidth(), ivCabinaBotoneras.getHeight());
				if (image != null) {
					ivCabinaBotoneras.setImageBitmap(image);
				}
				fd = true;
			} else if (StringUtils.isEquals("ECM", foto.getTipo()) && ivCuartoMaquinas != null) {
				Bitmap image = Storage.decodeFile(new File(foto.getNombre()),
						ivCuartoMaquinas.getWidth(), ivCuartoMaquinas.getHeight());
				if (image != null) {
					ivCuartoMaquinas.setImageBitmap(image);
				}
				fcm = true;
			}
		}
		// Slots with no photo of their type fall back to the camera icon, which also clears an
		// image shown earlier.
		if (!fho && ivFoso != null) {
			ivFoso.setImageResource(R.drawable.ic_menu_camera);
		}
		if (!fcb && ivCabinaTecho != null) {
			ivCabinaTecho.setImageResource(R.drawable.ic_menu_camera);
		}
		if (!fd && ivCabinaBotoneras != null) {
			ivCabinaBotoneras.setImageResource(R.drawable.ic_menu_camera);
		}
		if (!fcm && ivCuartoMaquinas != null) {
			ivCuartoMaquinas.setImageResource(R.drawable.ic_menu_camera);
		}
	}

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
                startActivityForResult(intent, CAPTURE_IMAGE_INSTALACION_DABER_ACTIVITY);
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
                    startActivityForResult(intent, CAPTURE_IMAGE_INSTALACION_ACTIVITY);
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
            headers.put("Authorization", "Bearer " + accessToken);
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

	private void updateModelRamasest() {
	}
	
	private class IncidenciaItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Selecting an incidence discards an existing customer signature
			if (linea.getIncidenciaFirma() == 0 && position > 0) {
				// The signature is cleared only when the incidence flag is 0, a non-first item is
				// chosen and a customer signature date exists; position 0 never clears it.
				if (linea.getFechaFirmaCliente() != null) {
					linea.setFechaFirmaCliente(null);
					// The path is built from the operator code and line id, e.g. operator 12 and
					// id 345 give root + "/ots/O12_345", and must match the path used to store the
					// signature.
					String fullSignPathCustomer = Company.getRootPath() + "/ots/O"
							+ linea.getCodigoOperario() + "_" + String.valueOf(linea.getId());
					Storage.deleteFirma(fullSignPathCustomer);
					// The image view is refilled from the same path after deletion so the screen
					// stops showing the removed signature.
					ViewUtils.fillImage(FichaOrdenTrabajoActivity.this, R.id.sign_customer, fullSignPathCustomer);
				}
			}
			// For this company, choosing position 5 turns the home action into a save button that
			// calls doAccept.
			if (Company.isAlapont() && position == 5) {
				ActionBar actionBar = (ActionBar) FichaOrdenTrabajoActivity.this.findViewById(R.id.actionbar);
				actionBar.setHomeAction(new SaveOrdenTrabajoAction());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	private class OTInfoAction extends ActionBar.AbstractAction {

		public OTInfoAction() {
            super(R.drawable.ic_menu_notifications);
        }

        @Override
        public void performAction(View view) {
        	loadOTInfo();
        }
		
	}
	
	private class OTVerGesdoc extends ActionBar.AbstractAction {

		public OTVerGesdoc() {
            super(R.drawable.ic_menu_info_details);
        }

        @Override
        public void performAction(View view) {
        	loadOTGesDoc();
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
	
	private class CancelOrdenTrabajoAction extends ActionBar.AbstractAction {

		public CancelOrdenTrabajoAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(View view) {
        	doCancel();
        }
		
	}
}
