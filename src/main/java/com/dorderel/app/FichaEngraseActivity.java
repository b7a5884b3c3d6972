package com.dorderel.app;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.models.Administrador;
import com.dorderel.models.Aparato;
import com.dorderel.models.Card;
import com.dorderel.models.Engrase;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.User;
import com.dorderel.models.Zona;
import com.dorderel.sharedViews.TabRecordatoriosOnline;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.UIAdminHelper;
import com.dorderel.utils.UIBiesHelper;
import com.dorderel.utils.UIClientHelper;
import com.dorderel.utils.UIColumnasSecasHelper;
import com.dorderel.utils.UIExtintorHelper;
import com.dorderel.utils.UIPlantillaTecnicaHelper;
import com.dorderel.utils.ViewUtils;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.dorderel.app.adapters.ChecklistAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Foto;
import com.dorderel.utils.StringUtils;
import java.util.Date;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.pageHandlers.GesDocAparatoPageHandler;
import com.dorderel.config.DorderelConfig;
import com.dorderel.models.Averia;
import com.dorderel.models.Concepto;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.service.SyncData;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.ShowHistoricoPartesAction;
import com.dorderel.utils.ShowOTsPendientesAction;
import com.dorderel.utils.ShowPedidosAction;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;
import java.util.List;
import com.dorderel.config.GPSConfig;
import com.dorderel.models.Articulo;
import com.dorderel.models.Material;
import com.google.zxing.integration.android.IntentIntegrator;
import java.util.ArrayList;
import java.util.Iterator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.dorderel.appExtintores.LineasPuertaActivity;
import com.dorderel.config.EngrasesConfig;
import com.dorderel.models.Cliente;
import com.dorderel.models.Contacto;
import com.dorderel.models.TipoAviso;
import com.dorderel.utils.MapsNavigator;
import com.dorderel.utils.ParteUtils;
import java.text.DateFormat;
import java.util.Objects;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.util.HashMap;
import java.util.Map;
import android.widget.RadioGroup;
import android.database.DataSetObserver;
import com.dorderel.app.adapters.ContactosAdapter;
import com.dorderel.app.adapters.EquipoMedicionListAdapter;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.app.adapters.TrabajosOperarioAdapter;
import com.dorderel.models.EquipoMedicionList;
import com.dorderel.models.TrabajoOperario;
import android.widget.ListAdapter;
import com.dorderel.app.adapters.AdapterManager;
import com.dorderel.models.Checklist;
import com.dorderel.models.TipoPlanning;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.SyncTask;
import java.util.Collections;
import java.util.Comparator;
import android.view.ContextMenu;
import android.view.MenuItem;
import com.dorderel.app.adapters.ChecklistSeguridadAdapter;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.app.adapters.VeriftListDefAdapter;
import com.dorderel.app.adapters.VerifylistAdapter;
import com.dorderel.models.ChecklistSeguridad;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.VerifylistDef;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import android.graphics.Bitmap;
import android.widget.ImageView;
import com.dorderel.utils.Storage;
import java.io.File;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.GridView;
import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.models.EquipoMedicion;
import com.dorderel.models.LineaMaterialAlmacen;
import com.dorderel.utils.BarcodeInfo;
import com.google.zxing.integration.android.IntentResult;
import android.view.Gravity;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.PermissionsChecker;
import android.text.method.PasswordTransformationMethod;
import android.widget.LinearLayout;
import com.dorderel.models.MotivoParado;
import android.webkit.DownloadListener;
import com.dorderel.models.Aviso;
import com.dorderel.models.LineaAviso;
import java.util.Calendar;
import android.content.res.Configuration;

/**
 * Activity para la ficha de un engrase
 */
public class FichaEngraseActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {
    /**
     * Request code for the articles screen. Each request code here must stay distinct from the
     * other request codes so the result handler can tell which screen returned.
     */
    private static final int ARTICULOS_ACTIVITY = 4;
    /**
     * Intent extra key for the id of the engrase line being edited.
     */
    public static final String PARAM_ID_LINEA_ENGRASE = "ID_LINEA";
    /**
     * Intent extra key for the id of the parent engrase.
     */
    public static final String PARAM_ID_ENGRASE = "ID_ENGRASE";
    /**
     * Custom result code returned to the caller. Its value 22 does not collide with the platform's
     * RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public  static final int RESULT_PAUSA = 22;
    /**
     * Intent extra key for the id of the engrase group.
     */
    public static final String PARAM_ID_GRUPO_ENGRASE = "ID_GRUPO";
    /**
     * Multiplier that adds 21% VAT to a net amount, for example 100.00 * 1.21 = 121.00. Divide by
     * it to get the net amount back from a gross one.
     */
    public static final double IVA_21_PERCENT = 1.21;

    private LineaEngrase linea;
    private Engrase engrase;
    private GrupoEngrase grupo;
    private Aparato aparato;
    private Card card;
    private boolean isKeyLift;

    private static final int TIME_DIALOG_INICIO_ID = 998;
    /**
     * Dialog id derived from the start dialog id, so it is 999. Moving TIME_DIALOG_INICIO_ID also
     * moves this one.
     */
    private static final int TIME_DIALOG_FIN_ID = TIME_DIALOG_INICIO_ID+1;
    private static final int TIME_DIALOG_FECHA_ENGRASE_INI = 800;
    private static final int TIME_DIALOG_FECHA_ENGRASE_FIN = 801;
    private static final int TIPOS_ACTIVITY = 1000;

    private static final String TAG = "FichaEngraseActivity";

    private UIPlantillaTecnicaHelper plantillaHelper, plantillaHelper2, plantillaHelper3, plantillaHelper4, plantillaHelper5;
    private UIClientHelper clientHelper;

    private UIExtintorHelper extintorHelper;

    private Administrador admin;
    private UIAdminHelper adminHelper;
    private TabRecordatoriosOnline tabRecordatoriosOnline;

    private static final int DESCRIPCIONES_ACTIVITY= 9;

    private UIBiesHelper biesHelper;
    private ArrayAdapter<CharSequence> checkListAdapter;

    /**
     * Default page set for the pager. Every CONTENT_VIEWS_* array is paired by index with a
     * CONTENT_TITLES_* array, so page i shows layout i under title i. Both arrays must have the
     * same length and order, or pages get the wrong titles or the title lookup runs out of range.
     */
    private static final int[] CONTENT_VIEWS = { R.layout.engrases_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.engrases_edit_page4,  R.layout.checklist, R.layout.materiales, R.layout.fotos_list };
    /**
     * Titles for CONTENT_VIEWS, in the same order and with the same count of seven.
     */
    private static final int[] CONTENT_TITLES = { R.string.engrase, R.string.recordatorio,
            R.string.contactos, R.string.observaciones, R.string.checklist, R.string.materiales, R.string.fotos };

    /**
     * Variant with an extra incidencias page before fotos, making eight pages.
     * CONTENT_TITLES_MALIFT must keep that same order.
     */
    private static final int[] CONTENT_VIEWS_MALIFT = { R.layout.engrases_edit_page1_malift, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.engrases_edit_page4,  R.layout.checklist, R.layout.materiales,
            R.layout.engrases_edit_page_incidencias, R.layout.fotos_list };

    private static final int[] CONTENT_TITLES_MALIFT = { R.string.engrase, R.string.recordatorio,
            R.string.contactos, R.string.observaciones, R.string.checklist, R.string.materiales, R.string.incidencias, R.string.fotos };

    /**
     * Paired with CONTENT_VIEWS_CCMEDICO. Its sixth entry is the measurement equipment page, which
     * matches the tipo_equipo layout.
     */
    private static final int[] CONTENT_TITLES_CCMEDICO = { R.string.engrase, R.string.recordatorio,
            R.string.contactos, R.string.observaciones, R.string.checklist, R.string.eq_medicion, R.string.materiales, R.string.fotos  };

    private static final int[] CONTENT_VIEWS_CCMEDICO = { R.layout.engrases_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.engrases_edit_page4,  R.layout.checklist, R.layout.tipo_equipo, R.layout.materiales, R.layout.fotos_list };

    /**
     * This variant uses the free-text observaciones layout in the fourth slot. No title array of
     * its own is declared here, so any title array used with it must have seven entries in this
     * order.
     */
    private static final int[] CONTENT_VIEWS_RETEC = { R.layout.engrases_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.observaciones_libre,  R.layout.checklist, R.layout.materiales, R.layout.fotos_list };

    private static final int[] CONTENT_VIEWS_IBERGRUAS = { R.layout.engrases_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.observaciones_libre,  R.layout.checklist, R.layout.materiales, R.layout.fotos_list };

    /**
     * Here the free observaciones page sits third, before contactos. CONTENT_TITLES_ONLEVEL
     * mirrors that order.
     */
    private static final int[] CONTENT_VIEWS_ONLEVEL = { R.layout.engrases_edit_page1, R.layout.recordatorios, R.layout.observaciones_libre,
            R.layout.contactos_edit_full, R.layout.engrases_edit_page4, R.layout.checklist, R.layout.materiales, R.layout.fotos_list };

    private static final int[] CONTENT_TITLES_ONLEVEL = { R.string.engrase, R.string.recordatorio, R.string.observaciones_pda,
            R.string.contactos, R.string.observaciones, R.string.checklist, R.string.materiales, R.string.fotos };

    /**
     * Checklist is moved to the third slot and contactos to the sixth. The order must be changed
     * together with CONTENT_TITLES_JOHIMA.
     */
    private static final int[] CONTENT_VIEWS_JOHIMA = { R.layout.engrases_edit_page1, R.layout.recordatorios,
            R.layout.checklist, R.layout.engrases_edit_page4, R.layout.materiales, R.layout.contactos_edit_full, R.layout.fotos_list };

    private static final int[] CONTENT_TITLES_JOHIMA = { R.string.engrase, R.string.recordatorio,
            R.string.checklist, R.string.observaciones, R.string.materiales, R.string.contactos, R.string.fotos };

    private static final int[] CONTENT_TITLES_SOREN = { R.string.engrase, R.string.recordatorio,
            R.string.contactos, R.string.observaciones, R.string.telefonia, R.string.checklist, R.string.fotos };

    /**
     * This variant has no materiales page. It has a telefonia page instead, so the materiales tab
     * does not exist for it.
     */
    private static final int[] CONTENT_VIEWS_SOREN = { R.layout.engrases_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.engrases_edit_page4_obs,  R.layout.engrases_edit_page5_telefonia, R.layout.checklist, R.layout.fotos_list };

    private static final int[] CONTENT_TITLES_EPSILON = { R.string.engrase, R.string.recordatorio,
            R.string.contactos, R.string.resolucion, R.string.checklist, R.string.materiales, R.string.fotos };

    private static final int[] CONTENT_VIEWS_EPSILON = { R.layout.engrases_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.engrases_edit_page4_obs,  R.layout.checklist, R.layout.materiales, R.layout.fotos_list };

    /**
     * Nine pages, with separate observaciones, telephone observaciones and resolucion pages.
     * CONTENT_TITLES_TECVALIFT must keep the same nine-entry order.
     */
    private static final int[] CONTENT_VIEWS_TECVALIFT = { R.layout.engrases_edit_page1, R.layout.recordatorios, R.layout.contactos_edit_full,
            R.layout.engrases_edit_page4,  R.layout.engrases_edit_page5_telefonia_tecvalift, R.layout.engrases_edit_page4_resolucion, R.layout.checklist, R.layout.materiales, R.layout.fotos_list };

    private static final int[] CONTENT_TITLES_TECVALIFT = { R.string.engrase, R.string.recordatorio, R.string.contactos,
            R.string.observaciones, R.string.obs_tel, R.string.resolucion,  R.string.checklist, R.string.materiales, R.string.fotos };

    /**
     * Default set plus a verifylist page after checklist, eight pages in all.
     */
    private static final int[] CONTENT_VIEWS2 = { R.layout.engrases_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.engrases_edit_page4,  R.layout.checklist, R.layout.verifylist, R.layout.materiales, R.layout.fotos_list };
    private static final int[] CONTENT_TITLES2 = { R.string.engrase, R.string.recordatorio,
            R.string.contactos, R.string.observaciones, R.string.checklist, R.string.verifylist, R.string.materiales, R.string.fotos};

    /**
     * Adds a multiple-operators page as the last page, after fotos.
     */
    private static final int[] CONTENT_VIEWS_OM = { R.layout.engrases_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.engrases_edit_page4,  R.layout.checklist, R.layout.materiales, R.layout.fotos_list, R.layout.operarios_multiple};
    private static final int[] CONTENT_TITLES_OM = { R.string.engrase, R.string.recordatorio,
            R.string.contactos, R.string.observaciones, R.string.checklist, R.string.materiales, R.string.fotos, R.string.operarios};


    /**
     * Reduced set with no materiales page, six pages.
     */
    private static final int[] CONTENT_VIEWS_INAPELSA = { R.layout.engrases_edit_page1, R.layout.recordatorios, R.layout.contactos_edit_full,
            R.layout.engrases_edit_page4,  R.layout.checklist,  R.layout.fotos_list };
    private static final int[] CONTENT_TITLES_INAPELSA = { R.string.engrase, R.string.recordatorio, R.string.contactos,
            R.string.observaciones,  R.string.checklist,  R.string.fotos };

    /**
     * Intent extra key read into incidenciaFirma, which defaults to 0 when it is not set.
     */
    public static final String PARAM_INCIDENCIA_FIRMA = "INCIDENCIA_FIRMA";

    /**
     * Adds a second data page in the second slot, so every later page shifts one position to the
     * right.
     */
    private static final int[] CONTENT_VIEWS_VERTITEC = { R.layout.engrases_edit_page1, R.layout.engrases_edit_page2_vertitec, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.engrases_edit_page4, R.layout.checklist, R.layout.materiales, R.layout.fotos_list };
    private static final int[] CONTENT_TITLES_VERTITEC = { R.string.engrase, R.string.datos2, R.string.recordatorio,
            R.string.contactos, R.string.observaciones,  R.string.checklist, R.string.materiales, R.string.fotos };

    /**
     * Smallest set, five pages, with no recordatorios or contactos pages.
     */
    private static final int[] CONTENT_VIEWS_GyH = { R.layout.engrases_edit_page1, R.layout.engrases_edit_page4_obs,
            R.layout.checklist, R.layout.materiales, R.layout.fotos_list };
    private static final int[] CONTENT_TITLES_GyH = { R.string.engrase, R.string.observaciones,
            R.string.checklist, R.string.materiales, R.string.fotos };

    private static final int[] CONTENT_VIEWS_GEXXI = { R.layout.engrases_edit_page1, R.layout.recordatorios,
            R.layout.checklist, R.layout.engrases_edit_page4, R.layout.materiales, R.layout.fotos_list };
    /**
     * Reuses the default layouts but gives the pages different titles, so layout and title meaning
     * differ by position.
     */
    private static final int[] CONTENT_TITLES_GEXXI = { R.string.elevador, R.string.are,
            R.string.checklist, R.string.telefonia, R.string.materiales_emp, R.string.fotos };

    /**
     * Nine pages, with two photo lists and a verifylist page at the end. CONTENT_TITLES_ASMON must
     * have nine entries in that same order.
     */
    private static final int[] CONTENT_VIEWS_ASMON = { R.layout.engrases_edit_page1, R.layout.recordatorios, R.layout.contactos_edit_full,
            R.layout.engrases_edit_page4,  R.layout.checklist, R.layout.materiales, R.layout.fotos_list, R.layout.fotos_list2, R.layout.verifylist };

    private static final int[] CONTENT_TITLES_ASMON = { R.string.engrase, R.string.recordatorio,
            R.string.contactos, R.string.observaciones, R.string.checklist, R.string.materiales, R.string.fotos, R.string.fotos_campaya, R.string.verifylist_2 };


    private static final int[] CONTENT_VIEWS_ELALUZA = { R.layout.engrases_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.engrases_edit_page4,  R.layout.observaciones_edit, R.layout.checklist, R.layout.materiales, R.layout.fotos_list };

    private static final int[] CONTENT_TITLES_ELALUZA = { R.string.engrase, R.string.recordatorio,
            R.string.contactos, R.string.observaciones, R.string.observaciones_interes,  R.string.checklist, R.string.materiales, R.string.fotos };


    private static final int[] CONTENT_VIEWS_MABER = { R.layout.engrases_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.engrases_edit_page4_obs,  R.layout.checklist, R.layout.materiales, R.layout.fotos_list };

    private static final int[] CONTENT_TITLES_MABER = { R.string.engrase, R.string.recordatorio,
            R.string.contactos, R.string.observaciones,  R.string.checklist, R.string.materiales, R.string.fotos };


    /**
     * Recordatorios is the first page and the main engrase page is second, so the pager opens on
     * recordatorios.
     */
    private static final int[] CONTENT_VIEWS_LEVAGALIA = { R.layout.recordatorios, R.layout.engrases_edit_page1,
            R.layout.contactos_edit_full, R.layout.engrases_edit_page4,  R.layout.checklist, R.layout.materiales, R.layout.fotos_list };

    private static final int[] CONTENT_TITLES_LEVAGALIA = { R.string.recordatorio, R.string.engrase,
            R.string.contactos, R.string.observaciones, R.string.checklist, R.string.materiales, R.string.fotos };

    /**
     * Adds a presupuesto page between materiales and fotos.
     */
    private static final int[] CONTENT_VIEWS_RPAAUTOMATISMOS = { R.layout.engrases_edit_page1, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.engrases_edit_page4,  R.layout.checklist, R.layout.materiales,  R.layout.presupuesto, R.layout.fotos_list };

    private static final int[] CONTENT_TITLES_RPAAUTOMATISMOS = { R.string.engrase, R.string.recordatorio,
            R.string.contactos, R.string.observaciones, R.string.checklist, R.string.materiales, R.string.presupuesto, R.string.fotos };


    /**
     * Fotos is moved to the second page, right after the main engrase page.
     */
    private static final int[] CONTENT_VIEWS_NORTHROP = { R.layout.engrases_edit_page1, R.layout.fotos_list, R.layout.recordatorios,
            R.layout.contactos_edit_full, R.layout.engrases_edit_page4,  R.layout.checklist, R.layout.materiales };

    private static final int[] CONTENT_TITLES_NORTHROP = { R.string.engrase, R.string.fotos, R.string.recordatorio,
            R.string.contactos, R.string.observaciones, R.string.checklist, R.string.materiales };

    /**
     * No contactos page, and the multiple-operators page is last, seven pages in all.
     */
    private static final int[] CONTENT_VIEWS_CIASUR = { R.layout.engrases_edit_page1, R.layout.recordatorios,
            R.layout.engrases_edit_page4,  R.layout.checklist, R.layout.materiales, R.layout.fotos_list,R.layout.operarios_multiple };

    private static final int[] CONTENT_TITLES_CIASUR = { R.string.engrase, R.string.recordatorio,
            R.string.observaciones, R.string.checklist, R.string.materiales, R.string.fotos, R.string.operarios};

    /**
     * Request codes for taking and choosing images, values 99 to 111. Each must stay unique so the
     * result handler can tell which capture or selection returned.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY = 100;
    private static final int CAPTURE_IMAGE_INSTALACION_ACTIVITY = 101;
    private static final int CAPTURE_IMAGE_REPARACION_ACTIVITY = 102;
    private static final int CAPTURE_IMAGE_SELLO_ACTIVITY = 103;
    private static final int SELECT_IMAGE_ACTIVITY = 99;
    private static final int SELECT_IMAGE_SELLO_ACTIVITY = 104;
    private static final int CAPTURE_IMAGE_BCN_ACTIVITY = 105;
    private static final int SELECT_IMAGE_ACTIVITY2 = 106;
    private static final int CAPTURE_IMAGE_ACTIVITY2 = 107;
    private static final int CAPTURE_IMAGE_INSTALACION_DABER_ACTIVITY = 110;
    private static final int TRASPASAR_MATERIALES_ACTIVITY = 111;

    private static final int TRABAJOS_OPERARIO_ACTIVITY = 7;

    private static final int CONTACTOS_ACTIVITY = 10;
    private static final int RECORDATORIOS_ACTIVITY = 6;
    private static final int OBSERVACIONES_FOTO_ACTIVITY = 8;
    private static final int RECORDATORIO_EDIT = 3;
    private static final int RECORDATORIOS_ACTIVITY_EDIT = 12;
    private static final int RECORDATORIO_MARK_AS_NOT_SENDED = 2;

    private static final int EQUIPO_MEDICION_ACTIVITY = 15;
    private static final int ARTICULOS_EPSILON_ACTIVITY = 13;

    private static final int VER_FOTOS = 16;

    private static final int IS_MAGG = 50;

    private static final int CB_END_REQUEST_CODE_FINAL = 14;
    private static final int TIME_DIALOG_DESPLAZAMIENTO_ID = 15;

    /**
     * Boolean flags default to false until set.
     */
    private boolean verDatosTecnicos;
    private User usuario;
    private boolean isInapelsa;
    private boolean isJohima;

    private boolean isRamaseGava;

    private boolean isRubori;

    private boolean isFirstLoad;
    private boolean isNewLine;
    private UIColumnasSecasHelper columnasSecasHelper;
    private boolean isMacPuarsa;
    private boolean isSoren;
    private boolean isPolo;
    private boolean isAlapont;
    private boolean isIntegral;

    private EditText filterText;
    private boolean filtrarChecklist;
    private boolean isAsvall;
    private Zona zona;
    private boolean isSoler;
    private boolean isMecano;
    private boolean isElaluza;
    private String[] conceptosTelefono;
    private String[] conceptosLinea;
    private String[] conceptosEmergencia;
    private boolean isPuertas;
    private boolean isAmsa;
    private boolean isSerki;
    private boolean isCamprubi;
    private ArrayAdapter<CharSequence> subUbicacionAdapter;
    private boolean isVertitec;

    private boolean isCodigoBarrasActivo;
    private String onlineInfo;
    /**
     * Current pager page index.
     */
    private int page;
    private ViewsAdapter viewsAdapter;
    private ViewPager pager;
    /**
     * Observation text for the photo, null until one is entered.
     */
    private String observacionesFoto = null;
    /**
     * Target file Uri for a pending camera capture.
     */
    private Uri photoFileUri;

    private boolean fichajesIns = false;

    private boolean fichajesMensual = false;
    private boolean fichajesSemestral = false;
    private boolean fichajesTrimestral = false;

    private boolean fichajesAnual = false;

    private boolean requerirLecturaInmape = false;
    private boolean imprimirFoto = false;
    private boolean trabajoIniciado = false;

    /**
     * Evaluated once per instance when the activity is created, from the active company flags.
     * While the activity lives it stays fixed even if the company setting changes.
     */
    private final boolean removeRecordatorios = Company.isAitana()||Company.isSesElevacion()||Company.isBadescu()||Company.isElevador()||Company.isAltair()||Company.isTarazona()||Company.isXipdor()||Company.isSolutionLift()||
            Company.isLaHulla()||Company.isBSE()||Company.isMoovintec()|| Company.isHerclem() || Company.isEMSI() || Company.isArtel();

    private int incidenciaFirma = 0;


    /**
     * One shared click handler for all call buttons, dispatched on the view id. Each button dials
     * the number in its paired telephone field. A click from a view whose id is not listed does
     * nothing.
     */
    private final View.OnClickListener callClicklistener = view -> {
        if( view.getId() == R.id.btnCallPresidente ) {
            ViewUtils.callContact(this, R.id.telefono_presidente);
        }
        else if( view.getId() == R.id.btnCallSecretario ) {
            ViewUtils.callContact(this, R.id.telefono_secretario);
        }
        else if( view.getId() == R.id.btnCallPortero ) {
            ViewUtils.callContact(this, R.id.telefono_portero);
        }
        else if( view.getId() == R.id.btnCallContacto ) {
            ViewUtils.callContact(this, R.id.telefono_contacto);
        }
        else if( view.getId() == R.id.btnCallEngrase ) {
            ViewUtils.callContact(this, R.id.telefono_engrase);
        }
        else if( view.getId() == R.id.btnCallCom ) {
            // This button does not read a telephone field. It goes through callComercialAsvall
            // instead.
            callComercialAsvall();
        }
        else if( view.getId() == R.id.btnCallCabina ) {
            ViewUtils.callContact(this, R.id.telefono_cabina);
        }
        else if( view.getId() == R.id.btnCall_tel_apa1 ) {
            ViewUtils.callContact(this, R.id.telefono_apa1);
        }
        else if( view.getId() == R.id.btnCall_tel_apa2 ) {
            ViewUtils.callContact(this, R.id.telefono_apa2);
        }

    };
	
	private final AdapterView.OnItemSelectedListener checklistItemSelected = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	ListView lv = (ListView)findViewById(R.id.list_checklist);
        	
        	if (lv != null) {
        		// A spinner with no selection gives null, which noNull turns into an empty segment
        		// so the key keeps its three parts.
        		CharSequence spinnerValue1 = (CharSequence)ViewUtils.getSpinnerSelectionItem(FichaEngraseActivity.this, R.id.select_ubicacion_checklist);
        		CharSequence spinnerValue2 = (CharSequence)ViewUtils.getSpinnerSelectionItem(FichaEngraseActivity.this, R.id.select_accion_checklist);
        		CharSequence spinnerValue3 = (CharSequence)ViewUtils.getSpinnerSelectionItem(FichaEngraseActivity.this, R.id.select_periodo_checklist);
        		
        		// Filter key: ubicacion-accion-periodo
        		if (spinnerValue1 != null || spinnerValue2 != null)
        			((ChecklistAdapter)lv.getAdapter()).getFilter().filter(
        					StringUtils.noNull(spinnerValue1 != null ? spinnerValue1.toString() : null) + "-"
        					+ StringUtils.noNull(spinnerValue2 != null ? spinnerValue2.toString() : null) + "-"
        					+ StringUtils.noNull(spinnerValue3 != null ? spinnerValue3.toString() : null));
        	}
        }
        public void onNothingSelected(AdapterView<?> parent) {}
    };
    
    private final View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() {
    	public boolean onLongClick(View v) {
    		
    		if (v.getTag() == null)
    			return false;
    		
    		final Foto f = (Foto)v.getTag();
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(FichaEngraseActivity.this);
    		
    		builder.setTitle(R.string.opciones_foto)
							.setItems((grupo.getFechaFin() == null ? R.array.opciones_foto_array : R.array.opciones_foto_2_array), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
					            	// Read-only when the group has an end date: options are then
					            	// view (0), mark as not sent (1) and edit observations (2);
					            	// otherwise edit observations (0), view (1) and delete (2).
					            	boolean notReadOnly = grupo.getFechaFin() == null;
					            	
					            	if (which == 0 && notReadOnly) {
					            		Intent i = new Intent(FichaEngraseActivity.this, FichaObservacionesActivity.class);
										i.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
										i.putExtra("PARAM_ID", f.getId());
										i.putExtra("PARAM_OBSERVACIONES", f.getObservaciones());
										// Request code 8 is shared by both photo listeners, so the
										// result handler cannot tell which photo list the edit
										// came from.
										startActivityForResult(i, OBSERVACIONES_FOTO_ACTIVITY);
					            	}
					            	else if ((which == 1 && notReadOnly) || which == 0) {
					            		ViewUtils.openImageWithDefaultViewer(FichaEngraseActivity.this, f.getNombre());
					            	}
					            	else if (which == 2 && notReadOnly) {
					            		linea.getFotos().remove(f);
					        			// Photos with id 0 or less were never stored, so they are
					        			// only removed from the in-memory list.
					        			if (f.getId() > 0)
					        				DataContext.getFotos().delete(f);
					        			loadFotos();
					            	}
					            	else if (which == 1) {
					            		// Flags this stored photo so it is sent again; the photo
					            		// itself is left unchanged.
					            		DataContext.getFotos().markAsNotSended("id", f.getId());
					            	}
					            	else if (which == 2) {
					            		Intent i = new Intent(FichaEngraseActivity.this, FichaObservacionesActivity.class);
										i.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
										i.putExtra("PARAM_ID", f.getId());
										i.putExtra("PARAM_OBSERVACIONES", f.getObservaciones());
										startActivityForResult(i, OBSERVACIONES_FOTO_ACTIVITY);
					            	}
				            	}
							})
	            	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					  	public void onClick(DialogInterface dialog, int id) {
					  		dialog.cancel();
					  	}
	    		});

	    	builder.create().show();
    		
    		return true;
    	}
    };
    
    /**
     * Same menu as deleteFotoListener, but it works on the second photo list (getFotos2) and
     * reloads the campana photos after a delete.
     */
    private final View.OnLongClickListener deleteFotoListener2 = new View.OnLongClickListener() {
    	public boolean onLongClick(View v) {
    		
    		if (v.getTag() == null)
    			return false;
    		
    		final Foto f = (Foto)v.getTag();
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(FichaEngraseActivity.this);
    		
    		builder.setTitle(R.string.opciones_foto)
							.setItems((grupo.getFechaFin() == null ? R.array.opciones_foto_array : R.array.opciones_foto_2_array), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
					            	boolean notReadOnly = grupo.getFechaFin() == null;
					            	
					            	if (which == 0 && notReadOnly) {
					            		Intent i = new Intent(FichaEngraseActivity.this, FichaObservacionesActivity.class);
										i.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
										i.putExtra("PARAM_ID", f.getId());
										// For Magar the observations are reread from the database
										// by id, so a photo with no stored row would make getById
										// return nothing to read from.
										if (Company.isMagar()) {
											i.putExtra("PARAM_OBSERVACIONES", DataContext.getFotos().getById(f.getId()).getObservaciones());
										}
										else
											i.putExtra("PARAM_OBSERVACIONES", f.getObservaciones());
										startActivityForResult(i, OBSERVACIONES_FOTO_ACTIVITY);
					            	}
					            	else if ((which == 1 && notReadOnly) || which == 0) {
					            		ViewUtils.openImageWithDefaultViewer(FichaEngraseActivity.this, f.getNombre());
					            	}
					            	else if (which == 2 && notReadOnly) {
					            		linea.getFotos2().remove(f);
					        			if (f.getId() > 0)
					        				DataContext.getFotos().delete(f);
					        			loadFotosCampana();
					            	}
					            	else if (which == 1) {
					            		DataContext.getFotos().markAsNotSended("id", f.getId());
					            	}
					            	else if (which == 2) {
					            		Intent i = new Intent(FichaEngraseActivity.this, FichaObservacionesActivity.class);
										i.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
										i.putExtra("PARAM_ID", f.getId());
										i.putExtra("PARAM_OBSERVACIONES", f.getObservaciones());
										startActivityForResult(i, OBSERVACIONES_FOTO_ACTIVITY);
					            	}
				            	}
							})
	            	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					  	public void onClick(DialogInterface dialog, int id) {
					  		dialog.cancel();
					  	}
	    		});

	    	builder.create().show();
    		
    		return true;
    	}
    };
    
    private final TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
        	// Only the time comes from the picker; the date is always today's, even if the line
        	// started on another day.
        	final Date today = new Date();
        	
    		// The deprecated Date constructor takes years since 1900 and months from 0, which is
    		// why getYear and getMonth are passed back unchanged.
    		linea.setFechaInicio(new Date(today.getYear(), today.getMonth(), today.getDate(), hourOfDay, minute));
    		
    		loadModel();
        }
    };
    
    private final TimePickerDialog.OnTimeSetListener timePickerListener2 = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
        	final Date today = new Date();
        	
    		linea.setFechaFin(new Date(today.getYear(), today.getMonth(), today.getDate(), hourOfDay, minute));
    		
    		loadModel();
        }
    };
    
    private final TextWatcher saveDataTextWatcherListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
		// Every keystroke copies the form into the model and writes the line to the database, so
		// nothing typed is lost if the activity dies.
		public void afterTextChanged(Editable s) {
			updateModel();
			
			DataContext.getEngrases().update(linea);
		}		
	};
	
	private final View.OnClickListener FotosAparatosClicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			// With no device loaded the click does nothing, since the photo screen needs its code.
			if (aparato != null) {
				// For Asmen a photo cannot be taken while GPS is off; the user is told to enable
				// it and nothing opens.
				if (Company.isAsmen()) {
					if (!ViewUtils.isGpsEnabledS(FichaEngraseActivity.this)) {
						Toast.makeText(FichaEngraseActivity.this, getText(R.string.gps_activar), Toast.LENGTH_LONG).show();
						return;
					}
				}
			
				Intent i = new Intent(FichaEngraseActivity.this, FichaFotoActivity.class);
        		i.putExtra("CODIGO_APARATO", aparato.getCodigoAparato());     
        		
        		startActivity(i);
				
			}
		}
	};	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters throughout onCreate: company flags are read first, then the record is
		// loaded, then the tab adapter is built. The listener that calls loadModel and the pager
		// setup must come after every page has been added or removed, because the pager keeps all
		// pages alive using the final page count.
		super.onCreate(savedInstanceState);
		isAsvall = Company.isAsvall();
		// Vertitec, Bidea and Mitopu share one flag, so any later check on isVertitec covers all
		// three companies. Later code that calls Company.isVertitec() directly covers Vertitec
		// only.
		isVertitec = Company.isVertitec() || Company.isBidea() || Company.isMitopu();
		isInapelsa = Company.isInapelsa();
		isAlapont = Company.isAlapont();
		isPolo = Company.isPolo();
		isSerki = Company.isSerki();
		isMecano = Company.isMecano();
		isIntegral = Company.isIntegral();
		isCamprubi = Company.isCamprubi();
		isJohima = Company.isJohima();
		isSoren = Company.isSoren();
		isElaluza = Company.isElevan();
		isRamaseGava = Company.isRamaseGa();
		isRubori = Company.isRubori();
		isMacPuarsa = Company.isMacpuarsa();
		isPuertas = Company.isPuertas();
		isAmsa = Company.isAmsa();
		isKeyLift = Company.isKeyLift();
		
		// Decides whether technical data is shown. For Gopla it is recalculated further down from
		// the device type, once the device has been loaded.
		verDatosTecnicos = Company.isEuroascensores() || isSerki || Company.isMagar() 
				|| isPolo || Company.isTeams() || Company.isAsgonza() || Company.isJarama() || Company.isIntegral() || Company.isInel();

		setContentView(R.layout.simple_tabs);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (Company.isYelamos()) {
			DorderelApplication.isInFicha = true;
		}
		if (isInapelsa || Company.isTecvalift()) {
			actionBar.setTitle(getString(R.string.eng));
		} else if (Company.isGeXXI()) {
			actionBar.setTitle("Mant. Ordinario");
		} else
			actionBar.setTitle(R.string.engrase);
		
		int idAparato = -1;
		boolean isYelamos = Company.isYelamos();

		// The aparato field has not been assigned yet at this point in onCreate; it is first set
		// after the record is loaded. So this background device sync only runs when aparato
		// already holds a value before onCreate starts.
		if ((Company.isIntegral() || Company.isAscensoresMarin())  && aparato != null) {

			new AsyncTask<Void, Void, String>() {


				@Override
				protected String doInBackground(Void... params) {
					SyncData syncData = new SyncData(FichaEngraseActivity.this);
					syncData.syncAparato(aparato.getCodigoAparato(), aparato.getNumRAE());
					return "";
				}

				@Override
				protected void onPostExecute(final String result) {
					Toast.makeText(FichaEngraseActivity.this, "Datos aparato actualizado", Toast.LENGTH_LONG).show();
				}
			}.execute();
		}
		
		// Has the same dependency on aparato being set before this point. On success the model is
		// reloaded so the synced device data is shown.
		if (Company.isHeras() && aparato != null) {

			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					SyncData syncData = new SyncData(FichaEngraseActivity.this);
					syncData.syncAparato(aparato.getCodigoAparato());
					return "";
				}

				@Override
				protected void onPostExecute(final String result) {
					loadModel();
					Toast.makeText(FichaEngraseActivity.this, "Datos aparato actualizado", Toast.LENGTH_LONG).show();
				}
			}.execute();
		}

		// State saved when the activity is recreated takes priority over the intent extras. The
		// extras below only fill in whatever the saved bundle did not supply.
		if (savedInstanceState != null) {
			photoFileUri = savedInstanceState.getParcelable("photoFileUri");
			if (savedInstanceState.containsKey("ID_ENGRASE")) {
				engrase = DataContext.getEngrases().getById(savedInstanceState.getInt("ID_ENGRASE"));
				idAparato = savedInstanceState.getInt("ID_GRUPO", -1);
				// Line id 0 is the default when no line was saved. getLinea may return null for
				// it, and that null case is handled further down.
				linea = engrase.getLinea(savedInstanceState.getInt("ID_LINEA", 0));
			}
		}
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// The read date is stamped and persisted only when the record comes from the
				// intent. When it is restored from saved state, the original read date is kept.
				if (engrase == null) {
					engrase = DataContext.getEngrases().getById(extras.getInt("ID_ENGRASE"));
					engrase.setFechaLectura(new Date());
					DataContext.getEngrases().update(engrase);
				}
				if (idAparato == -1)
					idAparato = extras.getInt("ID_GRUPO", -1);
				if (linea == null)
					linea = engrase.getLinea(extras.getInt("ID_LINEA", 0));
				if (extras.containsKey("INCIDENCIA_FIRMA")) {
					incidenciaFirma = extras.getInt("INCIDENCIA_FIRMA");
				}
			}
		}
		
		// idAparato can still be -1 here if no group id was passed in. In that case grupo may be
		// null, so every later use of grupo checks for null first.
		grupo = DataContext.getGrupoEngrases().getById(idAparato);

		// If no line was found by its id, fall back to the line for this group. Default text is
		// filled in only when the field is empty, so it never overwrites what the user has
		// entered.
		if (linea == null) {
			linea = engrase.getLineaByIdGrupo(idAparato);
			
			if (StringUtils.isEmpty(linea.getRecordatorio()))
				linea.setRecordatorio("Mantenimiento preventivo");
			
			if (Company.isCoinsa() && StringUtils.isEmpty(linea.getObservaciones())) {
				linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones()));
			}
			
			if (Company.isElite() || Company.isAstura()) {
				linea.setObservaciones(engrase.getObservaciones());
			}
		}

		// The device is looked up by the record's device code. When no device is found, the zone
		// is taken from the record itself instead.
		aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
		
		if (aparato != null) {
			zona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
		} else {
			zona = DataContext.getZonas().getByCodigo(engrase.getCodigoZona());
		}
		
		// Chooses the base tab set. The first matching company wins, so the order of these
		// branches matters. In each case the layout array and the title array must have the same
		// length and be in the same order, because position i of one pairs with position i of the
		// other.
		if (Company.isBaseRetec() && !Company.isRpaAutmatismos()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_RETEC, CONTENT_TITLES);
		else if (Company.isIberGruas()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_IBERGRUAS, CONTENT_TITLES);
		else if (isInapelsa)
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_INAPELSA, CONTENT_TITLES_INAPELSA);
		else if (isJohima)
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_JOHIMA, CONTENT_TITLES_JOHIMA);
		else if (Company.isOnLevel())
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ONLEVEL, CONTENT_TITLES_ONLEVEL);
		else if (isSoren)
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_SOREN, CONTENT_TITLES_SOREN);
		else if (isVertitec)
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_VERTITEC, CONTENT_TITLES_VERTITEC);
		else if (isPuertas) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_GyH, CONTENT_TITLES_GyH);
		else if (Company.isGeXXI())
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_GEXXI, CONTENT_TITLES_GEXXI);
		else if (Company.isAsmon())
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ASMON, CONTENT_TITLES_ASMON);
		else if (Company.isCCMedico())
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_CCMEDICO, CONTENT_TITLES_CCMEDICO);
		else if (isElaluza)
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ELALUZA, CONTENT_TITLES_ELALUZA);
		else if (Company.isMaber()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_MABER, CONTENT_TITLES_MABER);
		else if (Company.isLevagalia()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_LEVAGALIA, CONTENT_TITLES_LEVAGALIA);
		else if (Company.isNorthrop()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_NORTHROP, CONTENT_TITLES_NORTHROP);
		else if (Company.isTecvalift()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_TECVALIFT, CONTENT_TITLES_TECVALIFT);
		else if (Company.isMalift())
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_MALIFT, CONTENT_TITLES_MALIFT);
		else if (Company.isRpaAutmatismos()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_RPAAUTOMATISMOS, CONTENT_TITLES_RPAAUTOMATISMOS);
		else if (Company.isCiasur())
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_CIASUR, CONTENT_TITLES_CIASUR);
		else if (DorderelApplication.isOperarioMultiple()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_OM, CONTENT_TITLES_OM);
		else if (isYelamos) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS2, CONTENT_TITLES2);
		else if (Company.isEpsilon()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_EPSILON, CONTENT_TITLES_EPSILON);
		else
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);

		// Tabs are adjusted after the base set is chosen. Numeric positions are indexes into the
		// current tab list, so they are affected by earlier inserts and removals. Anchor-based
		// calls place the new tab after a given layout instead.
		if (Company.isAlapont()) {
			viewsAdapter.addPage(R.layout.fotos_instalacion, "Fotos Instalación", 1);
		} else if (Company.isAscensoresMarin()) {
			viewsAdapter.addPageAfterId(this, R.layout.actualizaciones_edit_page, R.string.actualizaciones, R.layout.recordatorios);
		} else if (Company.isErsce()) {
			viewsAdapter.addPage(R.layout.fotos_sello, "Parte Sello");
		} else if (Company.isOmegaTarraco() || Company.isLaplana() || Company.isTesla() || Company.isGeval()) {
			viewsAdapter.addPageAfterId(R.layout.fotos_instalacion, Company.isLaplana() ? "Fotos Mto." : "Fotos Oblig.", R.layout.materiales);
		} else if (Company.isDuplex()) {
			viewsAdapter.addPage(R.layout.engrases_reparacion_duplex, "Reparación", 1);
		} else if (Company.isOctavio()) {
			viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 2);
			viewsAdapter.changeLayout(R.layout.engrases_edit_page4_obs, R.layout.avisos_edit_page6);
		}
		
		if (Company.isLaplana() || Company.isMagar()) {
			viewsAdapter.addPage(R.layout.fotos_list2, "Fotos llaves");
		}
		
		if (Company.isGeval()) {
			viewsAdapter.removePage(R.layout.fotos_list);
		}
		
		if (Company.isErsce()) {
			if (engrase.isBcn()) {
				viewsAdapter.addPage(R.layout.fotos_bcn, "Checklist AJ. BCN", 5);
			}
		}
			
		// The contacts tab is removed whenever this setting is on, regardless of company. The
		// later company branches in this chain only run when it is off.
		if (Company.isNoMostrarEngraseContactosView()) {
			viewsAdapter.removePage(R.layout.contactos_edit_full);
		}
		 else if (Company.isAcsa()) {
			viewsAdapter.addPageAfterId(this, R.layout.contactos_edit_full, R.string.contactos, R.layout.materiales);
		} else if (Company.isBataller()) {
			viewsAdapter.setPageTitle(2, "Incidencias");
		} else if (Company.isBaseQualityDoors()) {
			viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 2);
		}

		// Removing a layout that is not in the current tab set is expected to happen often, since
		// many branches do not know which base set was chosen.
		if (removeRecordatorios) {
			viewsAdapter.removePage(R.layout.recordatorios);
		}
		
		if (Company.isManinter() || Company.isAsmon()) {
			viewsAdapter.removePage(R.layout.checklist);
		} else if (Company.isAlcala() || Company.isEbyp()) 
			viewsAdapter.removePage(R.layout.materiales);
		
		if (Company.isErsce() && aparato != null) {
			if (aparato.isMetro() || aparato.isFGC()) {
				viewsAdapter.removePage(R.layout.contactos_edit_full);
				viewsAdapter.removePage(R.layout.materiales);
			}
		}
		
		if (Company.isRamaseGa() || Company.isHispalis()) {
			usuario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
		}
		
		if (DorderelApplication.isVerTodosContactos()) {
			viewsAdapter.changeLayout(R.layout.contactos_edit_full, R.layout.contactos);
		} else if (Company.isEpsilon() || Company.isAPM() || Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isDuplex()) {
			viewsAdapter.changeLayout(R.layout.contactos_edit_full, R.layout.contactos);
		}

		if (DorderelApplication.getConfig().isOcultarDatosTelefono()) {
			viewsAdapter.changeLayout(R.layout.engrases_edit_page4, R.layout.engrases_edit_page4_obs);
		}

		if (DorderelConfig.dorderelConfig().showTabModificacion()) {
			viewsAdapter.addPage(R.layout.modificacion, "Modificación", 1);
		}
		
		if (DorderelConfig.dorderelConfig().showTabObservacionesInternas()) {
			viewsAdapter.addPageAfterId(R.layout.observaciones_libre, "Obs. Internas", R.layout.engrases_edit_page4);
		}

		if (Company.isMaquinas()) {
			viewsAdapter.changeLayout(R.layout.engrases_edit_page4, R.layout.avisos_edit_page6);
		}
		
		if (Company.isElevamon() || Company.isAlcala()) {
			viewsAdapter.changeLayout(R.layout.recordatorios, R.layout.recordatorios_elevamon);
		}
		
		if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
			viewsAdapter.addPage(R.layout.observaciones_ot, "Observaciones", 1);
			viewsAdapter.addPage(R.layout.observaciones_libre, "Resolucion", 2);
			viewsAdapter.addPageAfterId(R.layout.fotos_instalacion, "Fotos Obligatorias", R.layout.materiales);
			viewsAdapter.removePage(R.layout.engrases_edit_page4_obs);
			viewsAdapter.addPageAfterId(R.layout.online_materiales_preparados, "Art. Predet.", R.layout.materiales);
		}
		
		if (Company.isDaber()) {
			viewsAdapter.addPageAfterId(R.layout.fotos_instalacion_daber, "Fotos Obligatorias", R.layout.fotos_list);
		}
		
		if (Company.isMagar()) {
			viewsAdapter.addPageAfterId(R.layout.online_fotosllaves, "Fotos Llaves", R.layout.engrases_edit_page1);
		}
			
		if (DorderelApplication.getConfig().isOcultarMaterialesEnEngrase()) {
			viewsAdapter.removePage(R.layout.materiales);
		}
		
		if (DorderelApplication.getConfig().isMostrarChecklistSeguridad()) {
			viewsAdapter.addPageAfterId(this, R.layout.checklist_seguridad, R.string.checklist_seguridad, R.layout.checklist);
		}
		
		if (Company.isGopla()) {
			if (aparato != null) {
				verDatosTecnicos = StringUtils.isEquals(aparato.getTipoAparato(), "BT");
			}
		}
		
		if (Company.isSigma()) {
			viewsAdapter.removePage(R.layout.engrases_edit_page4);
			viewsAdapter.addPageAfterId(R.layout.observaciones_libre, "Observaciones", R.layout.recordatorios);
		}
		
		if (Company.verGesDoc()) {
			if (Company.isTeams()) {
				viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Presupuestos", R.layout.recordatorios);
			} else if (Company.isPlenoVivir()) {
				viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Ges.Doc.", R.layout.fotos_list);
			} else if (Company.isIbasa()) {
				viewsAdapter.addPage(R.layout.online_gesdoc, "Ges.Doc.Aparato");
			} else {
				viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Ges.Doc.", Company.isMalift() ? R.layout.materiales : R.layout.recordatorios);
			}
		}
		
		if (Company.isPaneBianco()) {
			viewsAdapter.removePage(R.layout.checklist_seguridad);
		}
		
		if (Company.isSigma()) {
			viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Documentación", R.layout.recordatorios);
		}
		
		if (Company.isAsmen() || Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico() || Company.isOBL() || Company.isLevelMurcia()) {
			viewsAdapter.removePage(R.layout.contactos);
		}
		
		if (Company.isScoteclift() || Company.isHoistEngineering() || Company.isElevaris() || Company.isOmegaTarraco()) {
			viewsAdapter.removePage(R.layout.contactos_edit_full);
		}
		
		if (Company.isCatalanaGrup()) {
			viewsAdapter.removePage(R.layout.online_gesdoc);
		}
		
		if (Company.isTecnolift()) {
			new AsyncTask< Void, Void, Double> () {
				
				@Override
				protected Double doInBackground (Void... params) {
					return new SyncData(FichaEngraseActivity.this).deuda(engrase.getCodigoAparato());
				}
				
				@Override
				protected void onPostExecute (Double deuda) {
					if (deuda != null && deuda > 0.0) {
						ViewUtils.alert(FichaEngraseActivity.this, getString(R.string.atencion), "Este cliente tiene deudas");
					}
				}
			}.execute();
		}
		
		// Nexoted renames tabs 1 and 2 after its removals and insert. These titles depend on the
		// tab order produced by all the earlier steps.
		if (Company.isNexoted()) {
			viewsAdapter.removePage(R.layout.contactos);
			viewsAdapter.removePage(R.layout.recordatorios);
			viewsAdapter.addPageAfterId(R.layout.recordatorio_engrase, "Rec. Engrase", R.layout.engrases_edit_page1);
			viewsAdapter.setPageTitle(1, "Notas Internas");
			viewsAdapter.setPageTitle(2, "Notas Clientes");
		} else if (Company.isAlcala() || Company.isMecano()) {
			viewsAdapter.removePage(R.layout.contactos);
		} else if (Company.isMaberCat()) {
			viewsAdapter.addPageAfterId(R.layout.online_historial_partes, "Histórico Partes", R.layout.engrases_edit_page1);
		}
		
		if (DorderelConfig.dorderelConfig().hasRecordatoriosOnline()) {
			viewsAdapter.changeLayout(R.layout.recordatorios, R.layout.online_recordatorios);
		}
		
		if (Company.hasGesDocPreview()) {
			viewsAdapter.addPageAfterId(this, R.layout.online_gesdoc_aparato, R.string.menu_info_tecnico, R.layout.materiales);
		}
		
		// The listener runs for every page as it is created, so its checks apply per tab.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onViewsLoaded() {
				loadModel();
			}

			@Override
			public void onInstatiateItem(View view, int index) {
				// Once both the group and the record have an end date, the pages become read-only.
				// Gopla keeps checklist page 4 partly editable and only disables its selection
				// buttons.
				if (grupo != null && grupo.getFechaFin() != null && engrase.getFechaFin() != null) {
					if (!Company.isGopla()) {
						ViewUtils.enableControls(view, false);
					} else {
						if (index != 4)
							ViewUtils.enableControls(view, false);
						else {
							ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.select_all, false);
							ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.deselect_all, false);
							ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.select_ubicacion_checklist, false);
							ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.select_accion_checklist, false);
							ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.select_periodo_checklist, false);
						}
					}
				}
				
				// For Extinsa, while the group is still open, the line is saved whenever a page
				// beyond index 1 is created.
				if (grupo != null && grupo.getFechaFin() == null && Company.isExtinsa()) {
					if (index > 1) {
						DataContext.getEngrases().update(linea);
					}
				}

				int layoutId = viewsAdapter.getPageLayoutId(index);
				if (Company.isInyman() || Company.isAutesa()) {
					if (layoutId == R.layout.contactos_edit_full) {
						ViewUtils.enableControls(view, false);
					}
				}
				
				if (layoutId == R.layout.online_gesdoc_aparato) {
					GesDocAparatoPageHandler handler = new GesDocAparatoPageHandler(FichaEngraseActivity.this, view, engrase.getCodigoAparato());
					handler.load();
				}
				
				if (Company.isLevagalia()) {
					loadRecordatorios();
				}

			}
		});
		pager = (ViewPager) findViewById(R.id.pager);
		// Setting the offscreen limit to the total tab count keeps every page alive. This means
		// views on tabs that are not visible can still be read when the model is saved.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// When the tab changes, the current page is saved to the model first and only then
			// reloaded. Reversing this order would lose any edits made on the tab being left.
			@Override
			public void onPageSelected(int index) {
				FichaEngraseActivity.this.page = index;
				updateModel();
				loadPage();
				loadModel();
				loadPageLayout(index);
			}
		});

		if (Company.isSerkiERP()) {
			new AsyncTask<Void, Void, String>() {


				@Override
				protected String doInBackground(Void... params) {
					SyncData syncData = new SyncData(FichaEngraseActivity.this);
					syncData.syncAparato(engrase.getCodigoAparato());
					return "";
				}

				@Override
				protected void onPostExecute(final String result) {
					// This runs after the background sync and reads the device again. It assumes
					// the device exists locally after the sync, since getEstado is called on it
					// without a null check.
					aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
					linea.setEstadoAparato(aparato.getEstado());
					loadModel();
					Toast.makeText(FichaEngraseActivity.this, "Datos aparato actualizado", Toast.LENGTH_LONG).show();
				}
			}.execute();
		}

		// isNewLine records whether no line existed before this point. It later controls the
		// pending-reminder alert.
		isNewLine = (linea == null);
		if (linea != null && (Company.isVilber() || Company.isOctavio() || Company.isInmape() || Company.isHerco())) {
			if (linea.getFechaFin() == null)
				linea.setFinalizado(false);
		}
		
		if (linea == null) {
			// This block sets up a new line. For Durango, operator "0003" uses the generic
			// operator code when one has been set.
			linea = engrase.createLinea(grupo);
			
			if (Company.isDurango()) {
				
				if (DorderelApplication.getCodigoOperario().equals("0003")) {
				
					if (DorderelApplication.getCodigoOperarioGenerico() != null) {
						linea.setCodigoOperario(DorderelApplication.getCodigoOperarioGenerico());
					} else {
						linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
					}
					
				} else {
					linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
				}
			} else {
				linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
			}
			
			// The start time is replaced with internet time asynchronously, and only when that
			// time could be obtained. If not, the local start time set later remains.
			if (Company.isTeide()) {
				new AsyncTask<Void, Void, Date> () {
					
					@Override
					protected Date doInBackground(Void... params) {
						return NetworkTime.getInternetTimeSync();
					}
					
					@Override
					protected void onPostExecute (Date date) {
						if (date != null) {
							linea.setFechaInicio(date);
							DataContext.getEngrases().update(linea);
						}
					}
				}.execute();
			}
			
			// New lines start out marked as finished, except for these companies, which keep the
			// default.
			if (!isAlapont && !Company.isSoren() && !Company.isVilber() && !Company.isOctavio()) {
				linea.setFinalizado(true);
			}
			
			if (Company.isISL()) {
				if (engrase.getNumRevision() == engrase.getMes()) {
					linea.setCheck1(true);
				}
			}
			
			if (Company.isBosa() || Company.isBosaWB()) {
				// Revision numbers of 1 or less are stored as "1". For example, 0 becomes "1" and
				// 3 becomes "3".
				linea.setLibre4(engrase.getNumRevision() <= 1 ? "1" : String.valueOf(engrase.getNumRevision()));
			}

			if (aparato != null) {
				linea.setEstadoAparato(aparato.getEstado());
				if (Company.isRamaseGa()) {
					linea.setCheck1(aparato.isAtencionPreferente());
				}
				
				if (Company.isDomingo()) {
					linea.setLibre1(StringUtils.isEmpty(engrase.getModulo()) ? aparato.getTipoSuspension() : engrase.getModulo());
					if (!StringUtils.isEmpty(linea.getLibre1())) {
						linea.setLibre2(DataContext.getParametros().getDescripcion(linea.getLibre1()));
					}
				}
				
				if (Company.isGeXXI()) {
					String toast = "";
					if (aparato.getEstado() == 1) {
						toast += getString(R.string.aparato_parado_gexxi);
					}
					
					if (!StringUtils.isEmpty(aparato.getObservaciones())) {
						if (!StringUtils.isEmpty(toast))
							toast += "\n";
						toast += aparato.getObservaciones();
					}
					
					if (!StringUtils.isEmpty(toast))
						Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
					
				} else if (aparato.getEstado() == 1) {
					Toast.makeText(this, R.string.aparato_parado_aviso, Toast.LENGTH_LONG).show();
				}
				
				if (Company.isInyman()) {
					Date comparedDate = StringUtils.parseDate(aparato.getFechaGarantia(), "dd/MM/yyyy"); 
					Date dateNow = new Date();
					
					if (comparedDate != null && comparedDate.getTime() > dateNow.getTime()) {
						Toast.makeText(this, getString(R.string.aparato_no_alta) + " " + aparato.getFechaGarantia(), Toast.LENGTH_LONG).show();
					}
				}
			}
			
			// The line is tracked and persisted immediately, so a line id exists for the operator
			// register below.
			TrackerService.Track(this, "E1", linea.getId());
			DataContext.getEngrases().update(linea);
		}


		if (Company.isHerclem() && linea != null && engrase != null) {
			Foto foto = DataContext.getFotos().getByQRHerclem(engrase.getCodigoAparato());
			foto.setEngrase(linea);
			foto.setEntityName("QR");
			foto.setCodigoOperario(engrase.getCodigoOperario());
			DataContext.getFotos().update(foto);
		}
		
		if (linea != null && linea.getFechaFin() == null) {
			if (Company.isTsi()) {
				new AsyncTask<Void, Void, Date> () {
					
					@Override
					protected Date doInBackground(Void... params) {
						return NetworkTime.getInternetTimeSync();
					}
					
					@Override
					protected void onPostExecute (Date date) {
						if (date != null) {
							linea.setFechaInicio(date);
							DataContext.getEngrases().update(linea);
						}
					}
				}.execute();
			}
		}
		
		if (Company.isSerkiERP() || Company.isNeuliftInmape()) {
			if (aparato != null) {
				linea.setEstadoAparato(aparato.getEstado());
				if (aparato.getEstado() == 1) {
					Toast.makeText(this, R.string.aparato_parado_aviso, Toast.LENGTH_LONG).show();
				}
			}
		}
		
		if (Company.isVertitec()) {
			if (aparato != null) {
				if (!aparato.getLlavin().equals("0")) {
					ViewUtils.alert(this, getString(R.string.atencion), getString(R.string.RecibosPendientes));
				}
			}
		}
		
		if (Company.isExcel()) {
			if (aparato != null && aparato.isTratoEspecial()) {
				ViewUtils.alert(this, getString(R.string.atencion), "Este aparato tiene Trato Especial.");
			}
		}

		
		if (Company.isEnier()) {
			if (aparato != null) {
				String fechaGarantia = aparato.getFechaGarantia();
				Date enGarantia = StringUtils.parseDateDDMMYYY(fechaGarantia);
				if (enGarantia != null && enGarantia.getTime() >= new Date().getTime()) {
					ViewUtils.alert(this, "Atención", "** Aparato en Garantía hasta " + aparato.getFechaGarantia() + " **");
				}
				Toast.makeText(this, R.string.aparato_garantia, Toast.LENGTH_LONG).show();			
			}
		}

		if (aparato != null && Company.isDepablos() && aparato.isAtencionPreferente()) {
			ViewUtils.alert(this, getString(R.string.atencion), "Presupuesto pendiente");
		}
		
		if (Company.isBataller()) {
			if (linea != null) 
				linea.setPresupuesto(true);
		}

		// An operator time entry is created or resumed only while the group is open. Its key is
		// "month,year", for example "5,2024".
		if (grupo != null && grupo.getFechaFin() == null) {
			DataContext.getRegistroOperarios().creaOInicia(engrase.getCodigoAparato(),
							linea.getCodigoOperario(), "E", String.format("%d,%d", engrase.getMes(), engrase.getEjercicio()), linea.getId());
		}
		
		if (Company.isAsmon()) {
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					new SyncData(FichaEngraseActivity.this).sendRegistroOperarios();
					return true;
				}
				
				@Override
				protected void onPostExecute (Boolean result) {
					loadModel();
				}
			}.execute();
		}
		
		if (Company.isTeide()) {
			if (aparato != null && !StringUtils.isEmpty(aparato.getObservacionesPDA())) {
				ViewUtils.alert(this, getString(R.string.observaciones_pda), aparato.getObservacionesPDA());
			}
		}
		
		if (isSoren) {
			if (aparato != null && StringUtils.isEmpty(aparato.getTipoAparato())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.especificar_tipo_apa)).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(getString(R.string.electrico), (dialog, id) -> {
							dialog.cancel();
							aparato.setTipoAparato("E");
							aparato.setPendienteTraspaso(true);
						}).setNegativeButton(getString(R.string.hidraulico), (dialog, id) -> {
							dialog.cancel();
							aparato.setTipoAparato("H");
							aparato.setPendienteTraspaso(true);
						});
				Dialog _dialog = builder.create();
				_dialog.show();
			}
		}
		
		if (isAmsa) {
			if (aparato != null) {
				if (!StringUtils.isEmpty(aparato.getLlavin())) {
					linea.setLibre5(StringUtils.isEquals("S", aparato.getLlavin()) ? "Sí" : "No");
				}
			}
		}
		
		if (Company.isInyman()) {
			if (aparato != null) {
				linea.setEstadoAparato(aparato.getEstado());
			}
		}
		
		if (Company.isExcel()) {
			if (aparato != null && aparato.getAsistencia22()) {
				ViewUtils.alert(this, getString(R.string.atencion), "Este aparato tiene Asistencia Ampliada hasta 22:00h.");
			}
		}

		if ((Company.isBosa() || Company.isBosaWB()) && aparato != null) {
			if (DataContext.getIncidencias().getActiveByCodigoAparato(aparato.getCodigoAparato()) != null) {
				Toast.makeText(this, R.string.incidencias_pendientes, Toast.LENGTH_LONG).show();
			}
		}

		// Makes sure the line links back to its group and record before any save.
		if (linea.getGrupoEngrase() == null) {
			linea.setGrupoEngrase(grupo);
		}
		
		if (linea.getEngrase() == null) {
			linea.setEngrase(engrase);
		}

		// For Alapont the start time is left untouched while the line is unfinished. Durango's
		// save action is attached separately below, so it is skipped here.
		if (Company.isAlapont() && linea.getFechaFin() == null) {
			
		} else if (!Company.isDurango()) {
			if (grupo != null && grupo.getFechaFin() == null) {
				// The start time is set only once. Elite, however, resets it on every open until
				// the line is finished.
				if (linea.getFechaInicio() == null) { 
					linea.setFechaInicio(new Date());
					Log.i("FichaEngraseActivity", "onCreate: fecha inicio: " + linea.getFechaInicio());
				}
				
				if (Company.isElite()) {
					if (linea.getFechaFin() == null) {
						linea.setFechaInicio(new Date());
					}
				}
				
				if (StringUtils.isEmpty(linea.getObservaciones())) {
					if (Company.isHidrolift()) {
						linea.setObservaciones(getString(R.string.protocolo_efectuado));
					} else if (Company.isBeltran()) {
						linea.setObservaciones(getString(R.string.revision_engrase));
					}
				}
				
				if (!Company.isMagg()) 
					actionBar.setHomeAction(new SaveEngraseAction());
			} else if (linea.getFechaFin() == null) {
				if (grupo != null) {
					linea.setFechaFin(grupo.getFechaFin());
				}
			}
		}
		
		if (Company.isDurango()) {
			actionBar.setHomeAction(new SaveEngraseAction());
		}
		
		if (Company.isSarek()) {
			if (linea.getFechaFin() != null)
				actionBar.setHomeAction(new SaveEngraseAction());
		}

		// Restores the selected tab after the pages exist, since the index refers to the final tab
		// list.
		if (savedInstanceState != null)
			indicator.setCurrentItem(savedInstanceState.getInt("tab", 0));



		if (Company.hasHistoricoFLINPAR()) {
			actionBar.addAction(new ShowHistoricoPartesAction(this, engrase.getCodigoAparato()));
		}
		
		if (aparato != null && !Company.isEnier() && !Company.isExtinsa() && !Company.isCCMedico()) {
			actionBar.addAction(new ShowMapAction());
		}
		
		if (Company.isQuicklift()) {
			actionBar.addAction(new ShowPedidosAction(this));
		}
		
		if (!Company.isPuertas() && !Company.isMaquinas() && !Company.isCentral() && !Company.isEnier() && !Company.isExtinsa() && !Company.isBaseRetec()
				&& !Company.isAlapontSL() && !Company.isCCMedico()) {
			actionBar.addAction(new ShowAvisosPendientesAction(this));
		}

		if (Company.isUrbil()) {
			actionBar.addAction(new ShowOTsPendientesAction(this, engrase.getCodigoAparato()));
		}
		
		actionBar.addAction(new CancelEngraseAction());

		// Pending reminders are checked for new lines, or for companies that always want this
		// check.
		if (isNewLine || Company.forceCheckRecordatorios() || Company.isIasa() || Company.isIntegral() || Company.isBataller() || 
				Company.isRekalde() || Company.isExcel() || Company.isIntegra() || Company.isUp() || Company.isPhilbert()) {
			if (!DataContext.getRecordatorios()
					.getByCodigoAparato(
							engrase.getCodigoAparato(),
							DorderelApplication.getCodigoOperario(),
							DorderelApplication.getConfig().isVerTodosRecordatorios(), Company.isDomingo(), "T", Company.isGeXXI())
					.isEmpty()) {
				ViewUtils.alert(this, getString(R.string.atencion),
						getString(R.string.msg_recordatorios_pendientes));
			}
			
			if (isVertitec) {
				if (aparato != null) {
					String fechaGarantia = aparato.getFechaGarantia();
					Date enGarantia = StringUtils.parseDateDDMMYYY(fechaGarantia);
					if (enGarantia != null && enGarantia.getTime() >= new Date().getTime()) {
						Toast.makeText(this, R.string.aparato_garantia, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		if (Company.isIntegral() || Company.isCentral() || Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isLazaro() || Company.isSetel()) {
			if (aparato != null) {
				String observaciones = aparato.getObservaciones();
				if (!StringUtils.isEmpty(observaciones)) {
					if (Company.isIntegral())
						ViewUtils.alert(this, getString(R.string.atencion), "El aparato tiene observaciones.");
					else
						ViewUtils.alert(this, getString(R.string.obs_aparato), aparato.getObservaciones());
				}
			}
		}

		filtrarChecklist = DorderelApplication.isChecklistPorUbicacion() || isAlapont || Company.isAisdel() || Company.isBaseAisdel() || Company.isJaDelCampo();
		isCodigoBarrasActivo = DorderelApplication.isCodigoBarrasActivo() && !isCamprubi;
		isSoler = Company.isSoler();
		
		if (Company.isErsce() && aparato != null) {
			if (aparato.isMetro() || aparato.isFGC()) {
				isCodigoBarrasActivo = false;
			}
		}

		isFirstLoad = true;
		
		if (Company.isDomingo()) {
			List<Averia> listado = DataContext.getAverias().getAll();
			conceptosTelefono = DataContext.getAverias().getListAsArray(listado);
		} else if (Company.isCoinsa()) {
			List<Concepto> listado = DataContext.getConceptos().getByTipo("T");
			conceptosTelefono = DataContext.getConceptos().getListAsArrayCoinsa(listado);
		} else if (Company.isIntegra() || Company.isAsgonza() || Company.isJarama() || Company.isBahia()) {
			// Index 0 is an empty string in each of these lists, so that nothing is selected by
			// default.
			conceptosTelefono = new String[3];
			conceptosTelefono[0] = "";
			conceptosTelefono[1] = "Funciona";
			conceptosTelefono[2] = "No Funciona";
		} else if (isSoren) {
			conceptosTelefono = new String[4];
			conceptosTelefono[0] = "";
			conceptosTelefono[1] = "Funciona";
			conceptosTelefono[2] = "No funciona";
			conceptosTelefono[3] = "Pendiente Programar";
			
			conceptosLinea = new String[4];
			conceptosLinea[0] = "";
			conceptosLinea[1] = "Funciona";
			conceptosLinea[2] = "No Funciona";
			conceptosLinea[3] = "Llama a portería";
			
			conceptosEmergencia = new String[4];
			conceptosEmergencia[0] = "";
			conceptosEmergencia[1] = "Funciona";
			conceptosEmergencia[2] = "No Funciona Sin Corriente";
			conceptosEmergencia[3] = "No Funciona Con/Sin Corriente";
			
		} else if (Company.isRamasest() || Company.isAkasha() || Company.isValls()) {
			conceptosTelefono = new String[5];
			conceptosTelefono[0] = "";
			conceptosTelefono[1] = "FUNCIONAMIENTO OK";
			conceptosTelefono[2] = "NO HAY LÍNEA";
			conceptosTelefono[3] = "NO FUNCIONA TELÉFONO";
			conceptosTelefono[4] = "OTROS";
		} else if (Company.isVilber()) {
			conceptosTelefono = new String[4];
			conceptosTelefono[0] = "";
			conceptosTelefono[1] = "Funciona";
			conceptosTelefono[2] = "No Funciona";
			conceptosTelefono[3] = "No Procede";
		} else if (Company.isPortisa()) {
			conceptosTelefono = new String[3];
			conceptosTelefono[0] = "";
			conceptosTelefono[1] = "Cumple normativa vigente de seguridad";
			conceptosTelefono[2] = "No cumple normativa vigente de seguridad";
		} else if (Company.isAsmon()) {
			conceptosTelefono = new String[3];
			conceptosTelefono[0] = "";
			conceptosTelefono[1] = "Bien";
			conceptosTelefono[2] = "Mal";
		} else if (Company.isAcsa()) {
			conceptosLinea = new String[6];
			conceptosLinea[0] = "";
			conceptosLinea[1] = "Sí";
			conceptosLinea[2] = "No";
			conceptosLinea[3] = "Sí (sin luz)";
			conceptosLinea[4] = "No (sin luz)";
			conceptosLinea[5] = "No procede";
		} else if (Company.isRamaseGa()) {
			conceptosLinea = new String[4];
			conceptosLinea[0] = "";
			conceptosLinea[1] = "Sí funciona";
			conceptosLinea[2] = "No funciona";
			conceptosLinea[3] = "No procede";
		} else {
			List<Concepto> listado = DataContext.getConceptos().getByTipo("T");
			conceptosTelefono = DataContext.getConceptos().getListAsArray(listado);
		}

		if (isAlapont && linea.getFechaFin() == null) {
			getUltimoEngrase(engrase.getCodigoAparato());
		}
		
		if (Company.isAsmon() && linea.getFechaFin() == null) {
			getPendientesAnteriores();
		}
		
		if (Company.isEuroascensores()) {
			if (aparato != null && !StringUtils.isEmpty(aparato.getObservaciones())) {
				ViewUtils.alert(this, getString(R.string.obs_aparato), aparato.getObservaciones());
			}
		}
		
		if (Company.isCoinsa() || Company.isAPM() || Company.isAisdel() || Company.isBaseAisdel()) {
			downloadChecklist();
		}
		
		// The checklist is filled after any download has been started above. Some companies
		// download again only when the line's checklist is still empty.
		fillChecklist();
		
		if ((Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp() || Company.isKronolift() || Company.isDepablosERP() || Company.isAmsa())
				&& (linea.getChecklist() == null || linea.getChecklist().isEmpty())) {
			downloadChecklist();
		}
		
		if (Company.isAPM() || Company.isBaseBertako()) {
			if (aparato != null && !StringUtils.isEmpty(aparato.getCodigoAdmin())) {
				admin = DataContext.getAdministradores().getByCodigo(aparato.getCodigoAdmin());
			}
		}
		
		if (Company.isKeyLift()) {
			if (aparato != null && aparato.isBoteGrasaEnCM()) {
				ViewUtils.alert(this, getString(R.string.aviso), getString(R.string.no_anadir_material_sin_presupuesto));
			}
		}
		
		if (Company.isAPM()) {
			if (aparato != null && StringUtils.isEquals(aparato.getTipoContrato(), "TODO RIESGO")) {
				ViewUtils.alert(this, "ATENCIÓN", "CONTRATO A TODO RIESGO");
			}
		}

		if (Company.isPolo()) {
			actionBar.addAction(new MaterialesInfoAction(), 1);
		} else if (Company.isAsvall()) {
			actionBar.addAction(new InfoPresupuestosAction(), 2);
		} else if (Company.isMelco()) {
			if (aparato != null) {
				if (!StringUtils.isEmpty(aparato.getObservaciones())) {
					ViewUtils.alert2(this, "Observaciones PDA", aparato.getObservaciones());
				}
			}
		}
		
		if (aparato != null && Company.isAlcala() && aparato.getEstado() == 1) {
			ViewUtils.alert(this, "Atención", "El aparato esta parado");
		}

		if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()) {
			checkHorarioLaboral();
		}
		
		if (aparato != null && Company.isExtinsa()) {
			clientHelper = new UIClientHelper(this, aparato.getCodigoCliente());
			adminHelper = new UIAdminHelper(this, aparato.getCodigoAdmin());
			
			if (aparato.isTecalamin() || StringUtils.isEquals(aparato.getTipoEngraseCabina(), "F")) {
				// These helpers treat the page as read-only once the group has an end date. grupo
				// is dereferenced here without a null check.
				extintorHelper = new UIExtintorHelper(this, String.valueOf(engrase.getIdEngrase()), aparato, grupo.getFechaFin() != null, true);
				biesHelper = new UIBiesHelper(this, String.valueOf(engrase.getIdEngrase()), aparato, grupo.getFechaFin() != null, true);
				columnasSecasHelper = new UIColumnasSecasHelper(this, String.valueOf(engrase.getIdEngrase()), aparato, grupo.getFechaFin() != null, true);
				plantillaHelper = new UIPlantillaTecnicaHelper(this, R.id.list_pt, "GLSE", engrase.getIdEngrase(), "SE", grupo.getFechaFin() != null);
				plantillaHelper2 = new UIPlantillaTecnicaHelper(this, R.id.list_pt2, "GLEQ", engrase.getIdEngrase(), "EQ", grupo.getFechaFin() != null);
				plantillaHelper4 = new UIPlantillaTecnicaHelper(this, R.id.list_pt4, "GLDT", engrase.getIdEngrase(), "DT", grupo.getFechaFin() != null);
				plantillaHelper5 = new UIPlantillaTecnicaHelper(this, R.id.list_pt5, "GLDG", engrase.getIdEngrase(), "DG", grupo.getFechaFin() != null);
			}
		}
		
		// Levagalia forces a full save, load and refresh at startup instead of waiting for a tab
		// change.
		if (Company.isLevagalia()) {
			updateModel();
			loadModel();
			loadPageLayout(0);
			loadRecordatorios();
			viewsAdapter.notifyDataSetChanged();
		} else if (Company.isOnLevel()) {
			addArticulosBase();
		}
		
		if ((Company.isElite() || Company.isAstura() || Company.isDurango() || Company.isElevabal()) && this.aparato != null) {
			if (DataContext.getRecordatorios().getByCodigoAparato(aparato.getCodigoAparato(), null, true, false, null, false).size() > 0) {
				if (Company.isDurango() || Company.isElevabal())
					ViewUtils.alert(this, getString(R.string.atencion), "El aparato tiene recordatorios pendientes");
				else 
					Toast.makeText(this, "El aparato tiene Recordatorios", Toast.LENGTH_LONG).show();
			}
		}
		
		if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
			card = DataContext.getCards().getEngraseByAparato(engrase.getCodigoAparato());
			loadArticulosMaquina();
		}


		
		if (Company.isSalou()) {
			pedirQR();
		}

		
		if (Company.isGtc()) {
			if (engrase != null) {
				OrdenTrabajo ot = DataContext.getOrdenesTrabajo().getByCodigoAparato(engrase.getCodigoAparato());
				if (ot != null && ot.getFechaFin() == null) {
					ViewUtils.alert(this, "OT PENDIENTE", "Este aparato " + engrase.getCodigoAparato() + ", tiene una OT pendiente.");
				}
			}
		}
		
		if (Company.isRuiz() || Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isBertako()) {
			notificarEngraseint();
		}
		
	}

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
        integrator.setRequestCode(CB_END_REQUEST_CODE_FINAL);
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
        b.putParcelable("photoFileUri", photoFileUri);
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

    /**
     * Repaints the whole form from the fields of this activity. It runs again after several user
     * actions (spinner change, vandalism confirm), so every step must be safe to repeat. engrase
     * and linea are dereferenced with no null check, so both must be set before the first call.
     * aparato may be null; most blocks check it, but not all.
     */
    private void loadModel() {
        DateFormat df = DateFormat.getDateTimeInstance();

        // Resets the article flag on every repaint, so a value left over from an earlier screen
        // never leaks into this one.
        Company.setEngraseArticulo(false);

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

        View rootLayout = findViewById(R.id.rootLayout);
        if (rootLayout != null) {
            rootLayout.setFocusable(true);
            rootLayout.setFocusableInTouchMode(true);
            // Focus goes to the root layout so that no text field grabs it and opens the keyboard
            // on load.
            rootLayout.requestFocus();
        }

        if (scrollView != null) {
            // Posted so the scroll runs after layout. Scrolling at this point would act on a view
            // that has not been measured yet.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }

        if (Company.isOnLevel() && aparato != null) {
            TextView estado = (TextView) findViewById(R.id.estado);
            if (estado != null) {
                estado.setVisibility(View.VISIBLE);
                // Colour code from the apparatus: "1" red, "2" green, "3" amber. Any other value,
                // including null, falls through to yellow.
                if (Objects.equals(aparato.getColor(), "1"))
                    estado.setBackgroundColor(Color.rgb(249, 0, 11));
                else if (Objects.equals(aparato.getColor(), "2"))
                    estado.setBackgroundColor(Color.rgb(52, 255, 21));
                else if (Objects.equals(aparato.getColor(), "3"))
                    estado.setBackgroundColor(Color.rgb(255, 191, 0));
                else
                    estado.setBackgroundColor(Color.rgb(255, 252, 22));
            }
        }

        // Stays null unless one of the two flags below is set. The null is then passed on to
        // getInfo / getInfoAparato.
        String infoZona = null;
        if (Company.isBidea() || Company.isMitopu())
            infoZona = getInfoZona(engrase, zona);

        if (Company.isBidea()) {
            ViewUtils.setBackgroundColor(this, R.id.observaciones_pda1, 0xFFFFFFFF);
            ViewUtils.setTextColor(this, R.id.observaciones_pda1, 0xFF000000);
        }

        if (Company.isMitopu())
            ViewUtils.setVisibility(this, R.id.pago_efectivo, View.VISIBLE);

        if (DorderelConfig.dorderelConfig().showTabObservacionesInternas())
            ViewUtils.fillString(this, R.id.observaciones_libre, linea.getObservacionesInternas());

        if (!DorderelConfig.dorderelConfig().hasPartesInternos()) {
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }

        if (Company.isGeval()) {
            ViewUtils.setVisibility(this, R.id.panel_cabinaBotonera, View.GONE);
            ViewUtils.setText(this, R.id.tvCabinaTecho, "Cabina");
        }

        if (EngrasesConfig.engrasesConfig().hideFieldsTelefono()) {
            ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
            // With the phone-check frame hidden, the observations box is stretched to 34 lines to
            // take up the freed space.
            ViewUtils.setMinLines(this, R.id.observaciones, 34);
        }

        if (Company.isCORCAN()) {
            ViewUtils.setSpinnerItem(this, R.id.tipo_elevador, linea.getCodigoDepartamento());
            ViewUtils.setVisibility(this, R.id.tipo_elevador_firma, View.VISIBLE);
        }

        if (Company.isHispalis()) {
            ViewUtils.setVisibility(this, R.id.lbl_num_ot_desde_engrase, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.num_ot_desde_engrase_layout, View.VISIBLE);
            ViewUtils.fillString(this, R.id.num_ot_desde_engrase, linea.getNumeroOT());

            ViewUtils.setOnClickListener(this, R.id.btn_add_material_from_ot, v -> {
                // The OT number is read from the field when the button is tapped, not when the
                // form loads, so an edit typed just before the tap is used.
                String ot = ViewUtils.getStringView(FichaEngraseActivity.this, R.id.num_ot_desde_engrase, null);
                if (StringUtils.isEmpty(ot)) {
                    ViewUtils.toast(FichaEngraseActivity.this, "Rellenar Nº de OT para añadir artículo");
                    return;
                }

                Articulo articulo = new Articulo();
                articulo.setDescripcion("OT " + ot);
                // Adds a placeholder article whose only content is the description "OT <number>".
                // For example, OT 1234 gives "OT 1234". Each tap adds one more entry.
                linea.addMaterial(articulo, usuario.getCodigoAlmacen(), false, false, false, -1, false, false, null, null, null);
                ViewUtils.toast(FichaEngraseActivity.this, "Articulo añadido");
            });
        }

        if (Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.ubicacion_txt, View.GONE);
        }

        if (Company.isSetel() || Company.isPrim() || Company.isDermisa())
            ViewUtils.fillString(this, R.id.observaciones_text, "Resolución");

        if (Company.isCoinsa())
            ViewUtils.fillString(this, R.id.observaciones_text, "Observaciones CLIENTE");

        if (Company.isExcelsior() || Company.isExcel() || Company.isGtc())
            ViewUtils.setVisibility(this, R.id.selecionado_facturar, View.VISIBLE);

        if (Company.isRuiz())
            ViewUtils.fillString(this, R.id.selecionado_facturar, "Solicitar presupuesto");

        if (Company.isExcel()) {
            ViewUtils.fillString(this, R.id.selecionado_facturar, "Causas Externas");
            ViewUtils.setVisibility(this, R.id.btnTelefonoCabina, View.VISIBLE);
            ViewUtils.setOnClickListener(this, R.id.btnTelefonoCabina, v -> {
                // Copies only when a cabin phone exists. Otherwise the tap does nothing, with no
                // message.
                if (aparato != null && !StringUtils.isEmpty(aparato.getTelefono())) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", aparato.getTelefono());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), "¡Teléfono cabina copiado!", Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (Company.isArcangel()) {
            ViewUtils.fillBoolean(this, R.id.facturable_importe, linea.isFacturable());
            ViewUtils.setVisibility(this, R.id.frame_importe_facturacion, View.VISIBLE);
            // Varargs overload: the visibility comes first and every id after it gets that
            // visibility.
            ViewUtils.setVisibility(this, View.GONE, R.id.importe_parte_text, R.id.importe_parte);
        }

        if (Company.isPortisa())
            ViewUtils.setVisibility(this, View.GONE, R.id.frame_ubicacion_checklist, R.id.frame_btn_checklist);

        if (Company.isAlandalus())
            ViewUtils.setVisibility(this, R.id.frame_text, View.VISIBLE);

        if (Company.isElevamon()) {
            ViewUtils.setVisibility(this, R.id.inspeccion_solicitada_layout, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.inspeccion_solicitada, aparato.getInspeccionSolicitada());
        }

        if (Company.isAitana() || Company.isSesElevacion() || Company.isBadescu() || Company.isElevador() ||
                Company.isDasan() || Company.isEMSI() || Company.isAscel()) {
            ViewUtils.setVisibility(this, R.id.notas_aparato1, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.notas_aparato_text1, View.VISIBLE);
            if (aparato != null)
                ViewUtils.fillString(this, R.id.notas_aparato1, aparato.getUbicacionContrapeso());
        }

        if (Company.isAsmon())
            ViewUtils.fillString(this, R.id.tv_campana, engrase.getDescripcionCampaña());

        if (Company.isErsce()) {
            ViewUtils.setOnClickListener(this, R.id.btnFotosAparato, FotosAparatosClicklistener);
            ViewUtils.setVisibility(this, R.id.btnFotosAparato, View.VISIBLE);
        }

        if (Company.isLaplana() || Company.isMagar())
            ViewUtils.setVisibility(this, R.id.tv_campana, View.GONE);

        if (Company.isEpsilon())
            ViewUtils.setText(this, R.id.btnAddMaterial, "Mi almacén");

        if (isAsvall && aparato != null) {
            ViewUtils.setVisibility(this, R.id.frame_comercial, View.VISIBLE);
            // The salesperson is looked up only while the field is still empty, so a repaint does
            // not overwrite a name already shown.
            if (StringUtils.isEmpty(ViewUtils.getStringView(this, R.id.comercial, null))) {
                // The zone's third operator is shown as the salesperson, and the call button is
                // wired only when that operator code exists.
                Zona z = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
                if (z != null && !StringUtils.isEmpty(z.getCodigoOperario3())) {
                    ViewUtils.fillString(this, R.id.comercial, DataContext.getUsers().getName(z.getCodigoOperario3()));
                    ViewUtils.setOnClickListener(this, R.id.btnCallCom, callClicklistener);
                }
            }
        }

        if (Company.isMaepa()) {
            ViewUtils.setVisibility(this, R.id.datos_aparato_maepa, View.VISIBLE);
        }

        if (Company.isGeXXI()) {
            // Adds a compact code after the year and month: "M" + last two digits of the year +
            // the month zero-filled to 2 + the last 6 characters of the apparatus code. For
            // example, month 3 gives "03", and code "AB1234567" gives "234567".
            ViewUtils.fillString(this, R.id.ejercicio_mes,
                    String.format(
                        getString(R.string.ejercicio2p) +" %d "+  getString(R.string.mes2p) + " %d - M%s%s%s",
                        engrase.getEjercicio(),
                        engrase.getMes(),
                            String.valueOf(engrase.getEjercicio()).substring(2),
                            StringUtils.zeroFill(String.valueOf(engrase.getMes()), 2),
                            StringUtils.right(engrase.getCodigoAparato(), 6)
                    )
            );
        } else {
            ViewUtils.fillString(this, R.id.ejercicio_mes,
                    String.format(
                            getString(R.string.ejercicio2p) +" %d "+  getString(R.string.mes2p) + " %d",
                            engrase.getEjercicio(), engrase.getMes()
                    )
            );
        }

        if (Company.isAL2Gruas()){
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

        if (linea.getFechaInicio() != null)
            ViewUtils.fillString(this, R.id.fecha_inicio, df.format(linea.getFechaInicio()));

        if (linea.getFechaFin() != null)
            ViewUtils.fillString(this, R.id.fecha_fin, df.format(linea.getFechaFin()));

        ViewUtils.fillString(this, R.id.codigoAparato, engrase.getCodigoAparato());
        if (Company.isDuplex()) {
            ViewUtils.fillString(this, R.id.codigoAparato, engrase.getReferenciaAparato());
        }

        if (filtrarChecklist)
            ViewUtils.setVisibility(this, R.id.frame_ubicacion_checklist, View.VISIBLE);

        StringBuilder sbinfo = new StringBuilder();

        // With no apparatus record, the summary is built from the copy of the apparatus data held
        // on the engrase.
        if (aparato == null)
            sbinfo.append(engrase.getInfoAparato(infoZona));
        else {

            if (Company.isEnier()) {
                sbinfo.append(aparato.getInfoEnier(false));
            } else {
                // The positional flags choose which sections getInfo includes. Each flag is
                // switched off or on by company, so changing the order of these arguments changes
                // the output.
                sbinfo.append(
                aparato.getInfo(
                    true,
                    !isInapelsa && !Company.isPadilla() && !Company.isKarbar() && !Company.isReincar(),
                    true,
                    !isVertitec && !Company.isPuertas() && !Company.isEdelPeru() && !Company.isAndes()
                        && !Company.isPlenoVivir() && !Company.isDuplex() && !Company.isAscentec()
                        && !Company.isIberoascensores(),
                    Company.isBosa() || Company.isBosaWB(),
                    infoZona,
                        !Company.isAmsa(),
                        false,
                        Company.isGopla()));
            }
        }
        // The client phone and contact name are added only when the client record exists and each
        // value is non-empty.
        if (Company.isSalou() && aparato != null) {
            String codCliente = aparato.getCodigoCliente();
            Cliente cliente = DataContext.getClientes().getByCodigo(codCliente.toString());
            if (cliente != null) {
                String telefonoCliente = cliente.getTelefono();
                if (!StringUtils.isEmpty(telefonoCliente)) {
                    sbinfo.append("\nTelefono cliente: ");
                    sbinfo.append(telefonoCliente);
                }
                String nombreCliente = cliente.getContacto();
                if (!StringUtils.isEmpty(nombreCliente)) {
                    sbinfo.append("\nNombre cliente: ");
                    sbinfo.append(nombreCliente);
                }
            }
        }
        if (Company.isBamasa()) {
            if (aparato.getTipoAparato2() != null) {
                sbinfo.append("\nTipo: ");
                sbinfo.append(aparato.getTipoAparato2());
            }
            sbinfo.append("\nTiempo Mantenimiento: ");
            sbinfo.append(aparato.getTiempoMantenimiento());
        } else if (Company.isExcel()) {
            if (engrase.getCodigoVisita() != null
                    && !StringUtils.isEmpty(engrase.getCodigoVisita())) {
                // Only codes "0001" to "0004" add a line. Any other code adds nothing.
                switch (engrase.getCodigoVisita()) {
                    case "0001":
                        sbinfo.append("\nTipo Visita: Basica");
                        break;
                    case "0002":
                        sbinfo.append("\nTipo Visita: Normal");
                        break;
                    case "0003":
                        sbinfo.append("\nTipo Visita: Extensiva S2");
                        break;
                    case "0004":
                        sbinfo.append("\nTipo Visita: Extensiva S1");
                        break;
                }
            }

        } else if (Company.isBosa() || Company.isBosaWB() || Company.isSigma() || Company.isYelamos() || Company.isLevagalia()) {
            if (aparato != null && aparato.getFechaUltimoEngrase() != null) {
                sbinfo.append("\nÚltimo Engrase: ");
                sbinfo.append(StringUtils.getStringDate(aparato.getFechaUltimoEngrase()));
            }
        } else if (Company.isPhilbert()) {
            // first makes sure the "Tipo de asistencias" header is written once, and only when at
            // least one notice type exists.
            boolean first = true;
            String codAp = aparato != null ? aparato.getCodigoAparato() : engrase.getCodigoAparato();
            List<TipoAviso> tipoAvisos = DataContext.getTipoAviso().getByCodigoAparato(codAp);
            for (TipoAviso t : tipoAvisos) {
                if (first)
                    sbinfo.append("\nTipo de asistencias:");
                sbinfo.append("\n" + t.getDescripcion());
                first = false;
            }
        } else if (Company.isMitopu()) {
            // When aparato is null, the lookup runs with a null code.
            String codAp = aparato != null ? aparato.getCodigoAparato() : null;
            Engrase eng = DataContext.getEngrases().getByCodigoAparato(codAp);
            Date fechaGeneracion = eng != null ? eng.getFechaGeneracion() : null;
            DateFormat fecha = DateFormat.getDateTimeInstance();
            // When no engrase is found, the date line is skipped, but the "Observaciones:" label
            // is still written, followed by an empty string from noNull.
            String observaciones = eng != null ? eng.getObservacionEngraseMitopu() : null;
            if (fechaGeneracion != null) {
                sbinfo.append("\nFecha y Hora: ");
                sbinfo.append(fecha.format(fechaGeneracion));
            }
            sbinfo.append("\nObservaciones: ");
            sbinfo.append(StringUtils.noNull(observaciones));
        } else if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
            String codAp = aparato != null ? aparato.getCodigoAparato() : null;
            Engrase eng = DataContext.getEngrases().getByCodigoAparato(codAp);
            if (eng.getPersonaContacto() != null) {
                sbinfo.append("\nContacto: ");
                sbinfo.append(eng.getPersonaContacto());
            }
            if (eng.getTelefonoContacto() != null) {
                sbinfo.append("\nTeléfono Contacto: ");
                sbinfo.append(eng.getTelefonoContacto());
            }
            if (eng.getObservacionEngrase() != null) {
                sbinfo.append("\nObservaciones: ");
                sbinfo.append(eng.getObservacionEngrase());
            }
        } else if (Company.isOnLevel()) {

            // Shows the month/year of the previous engrase for this apparatus as the pending
            // maintenance. Nothing is added when no earlier record is found.
            int idEngrase = DataContext.getEngrases().getAnterior(engrase);
            Engrase ref = DataContext.getEngrases().getByIdEngrase (idEngrase);
            if (ref != null) {
                sbinfo.append("\nMTO.Pendiente : ");
                sbinfo.append(ref.getMes());
                sbinfo.append("/");
                sbinfo.append(ref.getEjercicio());
            }

        } else {
            if (Company.isDuplex() && aparato != null) {
                if (!StringUtils.isEmpty(aparato.getTipoContrato())) {
                    sbinfo.append("\n");
                    sbinfo.append(DorderelApplication.getAppContext().getText(R.string.contrato));
                    sbinfo.append(aparato.getTipoContrato());
                }

                if (aparato.getFechaUltimoEngrase() != null) {
                    sbinfo.append("\n");
                    sbinfo.append(DorderelApplication.getAppContext().getText(R.string.ultimo_engrase));
                    sbinfo.append(" ");
                    sbinfo.append(StringUtils.getStringDate(aparato.getFechaUltimoEngrase()));
                }
            } else if (Company.isDurango()) {
                sbinfo.append("\n");
                sbinfo.append(getString(R.string.tipo_visita));
                if (!StringUtils.isEmpty(engrase.getCodigoVisita())) {
                    // Code "0002" is not listed, so it shows the "not valid" text, the same as any
                    // unknown code. An empty code shows "Sin tipo visita".
                    switch (engrase.getCodigoVisita()) {
                        case "0001":
                            sbinfo.append(" MEN - Mensual");
                            break;
                        case "0003":
                            sbinfo.append(" SEM - Mensual + Semestral");
                            break;
                        case "0004":
                            sbinfo.append(" ANU - Mensual + Semes. + Anual");
                            break;
                        default:
                            sbinfo.append(" ** tipo visita no válido **");
                            break;
                    }
                } else
                    sbinfo.append(" Sin tipo visita");
            }
        }

        if (Company.isMalift()&& engrase.isPrimeraVisita()) {
            sbinfo.append("\n");
            sbinfo.append(getText(R.string.primera_visita));
        }

        if (Company.isLazaro()) {
            String infoFechaProgramada = "";

            if (engrase.getFechaProgramada() != null)
                infoFechaProgramada += "\nFecha programada: " + StringUtils.getStringDate(engrase.getFechaProgramada());
            if (engrase.getHoraProgramada() != null)
                infoFechaProgramada += "\nHora programada: " + engrase.getHoraProgramada();

            if (engrase.getObservaciones() != null)
                infoFechaProgramada += "\nNOTA: " + engrase.getObservaciones();

            sbinfo.append(infoFechaProgramada);
        } else if (Company.isLaplana()) {
            String infoFechaProgramada = "";
            if (engrase.getFechaProgramada() != null)
                infoFechaProgramada += "\nFecha programada: " + StringUtils.getStringDate(engrase.getFechaProgramada());

            sbinfo.append(infoFechaProgramada);
        }

        if (Company.isJaDelCampo() && engrase.getObservacionEngrase() != null) {
            sbinfo.append("\nObservaciones: ");
            sbinfo.append(engrase.getObservacionEngrase());
        }

        if (Company.isDuplex()) {
            ViewUtils.setVisibility(this, R.id.select_all, View.GONE);
            ViewUtils.setVisibility(this, View.GONE, R.id.estado_linea_text, R.id.select_telefono,
                    R.id.estado_telefono_text, R.id.select_estado_telefono, R.id.frame_obs_telefono);
        } else if (Company.isEnier()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.select_estado_telefono, R.id.estado_telefono_text);
        } else if (Company.isCoyma()) {
            ViewUtils.setVisibility(this, R.id.lblNumPedido, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.numPedido, View.VISIBLE);
            ViewUtils.fillString(this, R.id.numPedido, linea.getNumPedido());
        } else if (Company.isElevan()) {
            ViewUtils.setVisibility(this, R.id.presupuestado, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.presupuestado, linea.isPresupuesto());
        } else if (Company.isIberGruas() || Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.panel_cb, R.id.estadoAparato,
                    R.id.frame_telefono, R.id.frame_verificacion_telefono, R.id.btnCodigoBarras);
        } else if (Company.isAlandalus()) {
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
            ViewUtils.setVisibility(this, R.id.txt_estadoAparato, View.GONE);
        } else if (Company.isBataller()) {
            ViewUtils.setText(this, R.id.observaciones_text, "Incidencias Mantenimiento");
            ViewUtils.setText(this, R.id.estado_telefono_text, "Problemas Teléfono");
            ViewUtils.setText(this, R.id.observaciones_libre_text, "Incidencias Teléfono");
            ViewUtils.setVisibility(this, View.GONE, R.id.finalizado, R.id.estadoAparato, R.id.vandalismo);
        } else if (Company.isSorenEnergia()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
        } else if (Company.isExtinsa()) {

            ViewUtils.setVisibility(this, View.GONE, R.id.observaciones_pda, R.id.observaciones_pda_text);
            ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
            ViewUtils.setVisibility(this, View.GONE, R.id.estadoAparato, R.id.lbl_fecha_fin, R.id.fecha_fin,
                    R.id.lbl_num_parte_pda, R.id.num_parte_pda, R.id.cb_maquinas, R.id.cb_polea);
            ViewUtils.setText(this, R.id.lblNumPedido, "Tipo");
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.lblNumPedido, R.id.numPedido, R.id.frame_telefonos);

            ViewUtils.fillString(this, R.id.numPedido, engrase.getModulo());
            ViewUtils.fillString(this, R.id.cb_foso, "Inicio");
            ViewUtils.fillString(this, R.id.cb_cabina, "Fin");

            if (aparato != null) {
                ViewUtils.fillString(this, R.id.telefono_apa1, aparato.getTelefono());
                ViewUtils.fillString(this, R.id.telefono_apa2, aparato.getTipoTelefono());
                ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa1, callClicklistener);
                ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa2, callClicklistener);
                ViewUtils.fillString(this, R.id.obsrev, aparato.getObservaciones());
                ViewUtils.setFocusable(this, R.id.obsrev, false);
                ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getTipoParacaidas());
                ViewUtils.setFocusable(this, R.id.observaciones_libre, false);
        }

            // The Extinsa observation is stored into linea only when the line has none yet, so it
            // is saved with the line and never overwrites text the user typed.
            if (linea.getObservaciones() == null)
                linea.setObservaciones(engrase.getObservacionesExtinsa());

            ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());
            ViewUtils.fillString(this, R.id.observaciones2, linea.getObservacionesInternas());

            if (Company.isDaber()) {
                ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());
            }
            // The "Once" variant is used because loadModel runs many times. It keeps the
            // save-on-edit watcher from being attached again on each repaint.
            ViewUtils.setTextChangedWatcherOnce(this, R.id.observaciones, saveDataTextWatcherListener);
            ViewUtils.setTextChangedWatcherOnce(this, R.id.observaciones2, saveDataTextWatcherListener);

            // Only apparatus whose cabin grease type is "P" get the door section. The button opens
            // the door list for this apparatus.
            if (StringUtils.isEquals(aparato.getTipoEngraseCabina(), "P")) {
                ViewUtils.fillString(this, R.id.tipoPuerta_text, "Puerta");
                ViewUtils.setVisibility(this, R.id.tipoPuerta, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.tipoPuerta_text, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.btnTipoPuerta, View.VISIBLE);

                ViewUtils.setOnClickListener(this, R.id.btnTipoPuerta, v -> {
                    LineasPuertaActivity.showPuertas(this, aparato.getCodigoAparato());
                });

                if (!StringUtils.isEmpty(linea.getCodigoConcepto())) {
                    // Shown as "code-description", for example "P01-Puerta corredera". When no
                    // concept is set, the field is cleared.
                    ViewUtils.fillString(this, R.id.tipoPuerta, String.format("%s-%s", linea.getCodigoConcepto(), linea.getDescripcionConcepto()));
                } else
                    ViewUtils.fillString(this, R.id.tipoPuerta, null);
            }
        } else if (Company.isDaber()) {
            ViewUtils.fillStringLockClipboard(this, R.id.observaciones, linea.getObservaciones());
        } else if (Company.isCoinsa()) {
            ViewUtils.setVisibility(this, R.id.frame_telefonos, View.VISIBLE);
            if (aparato != null) {
                if (aparato.getTelefonoContactoCliente() != null) {
                    // Phones are stored joined by "/". For example, "600111/600222" fills both
                    // fields. Parts after the second are ignored, and a single value fills only
                    // the first field.
                    String telArray[] = aparato.getTelefonoContactoCliente().split("/");
                    if (telArray.length > 0) {
                        ViewUtils.fillString(this, R.id.telefono_apa1, telArray[0]);
                    }
                    if (telArray.length > 1) {
                        ViewUtils.fillString(this, R.id.telefono_apa2, telArray[1]);
                    }
                }
                ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa1, callClicklistener);
                ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa2, callClicklistener);
            }
        }

        if (Company.isMaepa()) {
            if (aparato != null) {
                ViewUtils.fillString(this, R.id.rae_maepa, aparato.getNumRAE());
                ViewUtils.fillString(this, R.id.telefono_cabina_maepa, aparato.getTelefono());
            }
        }

        if (Company.isPortisa() || Company.isZuatzu() ) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Puerta");
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones de la Puerta");
            ViewUtils.setText(this, R.id.estadoAparato, "Puerta Parada");
        } else if (Company.isAisdel() || Company.isBaseAisdel()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Grúa");
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones de la Grúa");
            ViewUtils.setText(this, R.id.estadoAparato, "Grúa Parada");
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        } else if (Company.isISL()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones Instalación");
            ViewUtils.setVisibility(this, View.GONE, R.id.panel_cb, R.id.estadoAparato, R.id.frame_telefono,
                    R.id.frame_verificacion_telefono, R.id.btnCodigoBarras);
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, "Estudio Partículas");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());

        } else if (Company.isYelamos()) {
            ViewUtils.setEnabled(this, R.id.estadoAparato, false);
        }

        if (Company.isPuertas()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Nº puerta");
            if (!Company.isPadilla() && !Company.isKarbar() && !Company.isReincar() && !Company.isManinter())
                ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones puerta");
            ViewUtils.setText(this, R.id.estadoAparato, "Puerta parada");
            ViewUtils.setText(this, R.id.conflictivo, "Puerta conflictiva");
            if (Company.isOctavio() || Company.isAscensoresMarin()) {
                ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
            }
        }

        if (Company.isValida()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, "Requereix atenció");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        } else if (Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, "Requiere atención");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        } else if (Company.isCentral() || Company.isBataller()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
        }

        if (!StringUtils.isEmpty(onlineInfo))
            sbinfo.append(onlineInfo);

        if (!StringUtils.isEmpty(engrase.getModulo()) && isSoren) {
            sbinfo.append("\n");
            sbinfo.append(getString(R.string.tipo_revision2p));
            sbinfo.append(" ");
            sbinfo.append(engrase.getModulo());
        }

        if (Company.isErsce() && aparato.isAtencionPreferente())
            sbinfo.append("\n*Foto sello obligatoria*");

        if (Company.isSigmaLift()) {
            if (StringUtils.isEquals(engrase.getTipoRevision(), "OPC"))
                sbinfo.append("\n*** Opzionale ***");
            else
                sbinfo.append("\n*** Obbligatorio ***");

            ViewUtils.setSpinnerItem(this, R.id.libre1_sigma, linea.getLibre1());
            ViewUtils.setSpinnerItem(this, R.id.libre2_sigma, linea.getLibre2());

            // The second Sigma spinner can be used only while the first one holds "Obbligatorio".
            ViewUtils.setEnabled(this, R.id.libre2_sigma, StringUtils.isEquals(linea.getLibre1(), "Obbligatorio"));

            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.libre1_sigma, new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The selection is saved into the model first, and then the form is rebuilt
                    // from it. Without updateModel, the repaint would restore the old value and
                    // undo the selection.
                    updateModel();
                    loadModel();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            ViewUtils.setVisibility(this, R.id.sigmalift_tipo_engrase, View.VISIBLE);
        }
        if (Company.isAcsa() && aparato != null) {
            sbinfo.append("\n");
            sbinfo.append(String.format("Tipo planing: %s", aparato.getTipoPlaning()));
        }
        if (Company.isSTI() && aparato.getOrdenMantenimiento() != null) {
            sbinfo.append("\n");
            sbinfo.append(String.format("Orden Mantenimiento: %s", aparato.getOrdenMantenimiento()));
        }
        if (Company.isErsce()) {
            sbinfo.append("\n");
            sbinfo.append(String.format("Num. OT: %s / %s", engrase.getNegot(), engrase.getNumot()));
            if (aparato != null) {
                String llamarPara = aparato.isLlamarQuedar() ? "Sí" : "No";
                sbinfo.append("\n");
                sbinfo.append(String.format("Llamar para Quedar: %s ", llamarPara));
            }
        }

        ViewUtils.fillString(this, R.id.infoAparato, sbinfo.toString());

        if (isJohima || isPolo) {
            ViewUtils.setText(this, R.id.observaciones_llaves_text, getString(R.string.ubicacion_llaves));
            ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.modif_llaves, View.VISIBLE);
            // The key-location field starts locked and follows the "modify" checkbox. Its value is
            // taken from the checkbox's current state, so a repaint keeps what the user chose.
            ViewUtils.setEnabled(this, R.id.observaciones_llaves, ViewUtils.getBooleanView(this, R.id.modif_llaves, false));
            if (aparato != null) {
                ViewUtils.setOnClickListener(this, R.id.modif_llaves, v -> {
                    ViewUtils.setEnabled(this, R.id.observaciones_llaves, ((CheckBox) v).isChecked());
                });
                ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());
            }
        }

        if (!isVertitec) {
            ViewUtils.setVisibility(this, R.id.call_engrase_label, View.GONE);
            ViewUtils.setVisibility(this, R.id.call_engrase, View.GONE);
        }

        if (Company.isElevabal()) {
            ViewUtils.setText(this, R.id.vandalismo, "Uso inadecuado");
        }

        if (Company.isAndes() || Company.isPlenoVivir()) {
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }

        if (Company.isPlenoVivir()) {
            ViewUtils.setVisibility(this, R.id.btnVerObsAnterior, View.VISIBLE);
            Button btnVerObsAnterior = (Button) findViewById(R.id.btnVerObsAnterior);
            if (btnVerObsAnterior!= null) {
                btnVerObsAnterior.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getObservacionesLevesGraves(aparato.getCodigoAparato());
                    }
                });
            }
            ViewUtils.setText(this, R.id.observaciones_text, "Observaciones Graves");
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            ViewUtils.setText(this, R.id.nota_interna_text, "Observaciones Leves");
            ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesInternas());
        }


        if (Company.isSorenEnergia()) {
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
            ViewUtils.setVisibility(this, R.id.txt_estadoAparato, View.GONE);
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
            ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
        }

        if (isPuertas || Company.isGeXXI()) {
            ViewUtils.fillString(this, R.id.cb_cabina, "Lectura CB realizada");
            if (!Company.isDomotech()) {
                ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
                ViewUtils.setVisibility(this, R.id.txt_estadoAparato, View.GONE);
            }
            ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
            ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
        }

        if (Company.isSuit()) {
            ViewUtils.setText(this, R.id.cb_foso, "Foso");
            ViewUtils.setText(this, R.id.cb_maquinas, "Sala Máquinas");
            ViewUtils.setText(this, R.id.cb_cabina, "Techo Cabina");
        }

        if (Company.isMaquinas()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.cb_foso, R.id.cb_cabina, R.id.frame_telefono,
                    R.id.frame_verificacion_telefono, R.id.vandalismo, R.id.lbl_fecha_fin,
                    R.id.fecha_fin, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
            ViewUtils.setText(this, R.id.cb_maquinas, "Lectura Código Barras");
            ViewUtils.setText(this, R.id.estadoAparato, "Máquina parada");
            ViewUtils.setText(this, R.id.codigoAparato_text, "Máquina");
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones de la Máquina");
        }

        if (Company.isEC()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
        }

        if (Company.isLevagalia()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.importe_mto, R.id.lbl_importe_mto);
            ViewUtils.fillString(this, R.id.forma_pago, engrase.getFormaPago());
            ViewUtils.setVisibility(this, R.id.framePago, View.VISIBLE);
            ViewUtils.setVisibility(this, View.GONE, R.id.cb_foso, R.id.cb_cabina);
            ViewUtils.setText(this, R.id.cb_maquinas, "Cuarto de Máquina");
        }

        ViewUtils.fillBoolean(this, R.id.finalizado, linea.isFinalizado());
        ViewUtils.fillBoolean(this, R.id.pago_efectivo, linea.getPagadoEfectivo());

        if (Company.isAsmon()) {
            ViewUtils.setVisibility(this, R.id.soloVisita, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.soloVisita, linea.isSoloVisita());
            ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
        }

        if (Company.isBataller()) {
            ViewUtils.fillBoolean(this, R.id.finalizado_engrase_accion, linea.isFinalizado());
            ViewUtils.fillBoolean(this, R.id.estadoAparato_engrase_accion, linea.getEstadoAparato() == 1);
            ViewUtils.fillBoolean(this, R.id.vandalismo_engrase_accion, linea.isVandalismo());
        }

        if (Company.isImeleva()) {
            ViewUtils.fillBoolean(this, R.id.comprobacion_general_correcta_imeleva, linea.isComprobacionGeneralCorrecta());
            ViewUtils.fillBoolean(this, R.id.pendiente_nueva_intervencion_imeleva, linea.isPendienteNuevaIntervencion());
            ViewUtils.fillBoolean(this, R.id.maquina_fuera_servicio_imeleva, linea.isMaquinaFueraServicio());
        }

        if (Company.isEpsilon()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.estadoAparato, R.id.txt_estadoAparato);
        } else if (Company.isInyman()) {
            ViewUtils.setEnabled(this, R.id.estadoAparato, false);
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }

        if (Company.isDepablos()) {
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }

        if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift()) {
            ViewUtils.setText(this, R.id.observaciones_text, getString(R.string.trabajos_relizados2p));
            ViewUtils.setText(this, R.id.observaciones_libre_text, getString(R.string.obs2p));
            if (Company.isRamaseGa()) {
                ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
                ViewUtils.setText(this, R.id.nota_interna_text, "Observaciones internas");
                ViewUtils.setText(this, R.id.observaciones_libre_text, "Observaciones cliente");
                ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
                ViewUtils.setVisibility(this, View.VISIBLE,
                        R.id.estado_alarma_text,R.id.select_estado_alarma,
                        R.id.estado_rescatador_text, R.id.select_estado_rescatador,
                        R.id.estado_rescatador_2_text, R.id.select_estado_rescatador_2,
                        R.id.estado_presupuesto_text, R.id.estado_presupuesto,
                        R.id.agua_foso_text, R.id.agua_foso);
                ViewUtils.setVisibility(this, View.GONE, R.id.estado_telefono_text, R.id.select_estado_telefono);
                ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesInternas());
            }
        }

        if (isSoren) {
            ViewUtils.setText(this, R.id.finalizado, "Comprobado y verificado");
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.estado_alarma_text, R.id.select_estado_alarma);
            ViewUtils.setText(this, R.id.estado_alarma_text, "Sistema de Emergéncia");
            ViewUtils.setVisibility(this, R.id.frame_obs_telefono, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesInternas());
            ViewUtils.fillBoolean(this, R.id.check1_soren, linea.isCheck1());
        }

        if (isAmsa) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.agua_foso_text, R.id.agua_foso);
            ViewUtils.setText(this, R.id.agua_foso_text, "Led:");
        }

        if (Company.isDomingo()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.select_all, R.id.deselect_all);
        }

        if (isJohima) {
            ViewUtils.setVisibility(this, R.id.select_all, View.GONE);
        }

        // A stamp (marcaje) counts as done when its timestamp exists. Only an estadoAparato of
        // exactly 1 means stopped.
        ViewUtils.fillBoolean(this, R.id.estadoAparato, linea.getEstadoAparato() == 1);
        ViewUtils.fillBoolean(this, R.id.cb_foso, linea.getMarcajeHueco() != null);
        ViewUtils.fillBoolean(this, R.id.cb_cabina, linea.getMarcajeCabina() != null);
        ViewUtils.fillBoolean(this, R.id.cb_maquinas, linea.getMarcajeMaquinas() != null);
        ViewUtils.fillBoolean(this, R.id.cb_polea, linea.getMarcajePoleas() != null);
        ViewUtils.fillBoolean(this, R.id.cb_otros, linea.getMarcajeOtros() != null);

        if (Company.isRuiz()) {
            ViewUtils.fillString(this, R.id.cb_maquinas, "Cuadro Maniobra");
            ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
            ViewUtils.fillString(this, R.id.cb_cabina, "Chasis Cabina");
        }

        if (Company.isErsce()) {
            ViewUtils.fillString(this, R.id.cb_maquinas, "Cuadro Maniobra");
            ViewUtils.fillString(this, R.id.cb_polea, "Grupo Tractor");
            ViewUtils.fillString(this, R.id.cb_otros, "Techo Cabina");

            ViewUtils.fillString(this, R.id.num_viajes_ersce, linea.getLibre1());
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.cb_otros, R.id.lbl_num_viajes_ersce, R.id.num_viajes_ersce);

            if (aparato.isMetro() || aparato.isFGC()) {
                ViewUtils.setVisibility(this, View.GONE, R.id.panel_cb, R.id.lbl_num_parte_pda, R.id.num_parte_pda,
                        R.id.estado_linea_text, R.id.select_telefono, R.id.estado_telefono_text, R.id.select_estado_telefono);
            }
        }

        if (Company.isCoinsa() && !StringUtils.isEmpty(aparato.getTipoAparato()) && (
                StringUtils.contains(aparato.getTipoAparato(), "Puerta") ||
                        StringUtils.contains(aparato.getTipoAparato(), "Salvaesc") ||
                        StringUtils.contains(aparato.getTipoAparato(), "Platafo."))
        ) {
            ViewUtils.setVisibility(this, View.GONE, R.id.estado_linea_text, R.id.select_telefono,
                    R.id.estado_telefono_text, R.id.select_estado_telefono);
        }

        if (Company.isGopla() && aparato != null && StringUtils.isEquals(
                aparato.getTipoAparato(), "PU")) {
            ViewUtils.fillString(this, R.id.cb_foso, getString(R.string.fichaje_puertas));
            ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
            ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
            ViewUtils.setVisibility(this, R.id.cb_polea, View.GONE);
        }

        if (Company.isGeXXI()) {
            ViewUtils.setVisibility(this, R.id.lbl_fecha_inicio, View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_fecha_fin, View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
            ViewUtils.setEnabled(this, R.id.observaciones_pda, true);
        }

        if (Company.isEnier()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.lbl_fecha_inicio, R.id.fecha_inicio,
                    R.id.lbl_fecha_fin, R.id.fecha_fin, R.id.lbl_num_parte_pda, R.id.num_parte_pda);

            ViewUtils.setText(this, R.id.observaciones_text, getString(R.string.resolucion));
        }

        if (Company.isRekalde()) {
            ViewUtils.setText(this, R.id.observaciones_text, getString(R.string.resolucion));
        }

        if (Company.isGopla()) {
            ViewUtils.setVisibility(this, R.id.reforma_completa, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.reforma_completa, linea.isReforma());
        }

        if (linea.getFechaFin() != null)
            ViewUtils.fillString(this, R.id.fecha_fin, df.format(linea.getFechaFin()));

        ViewUtils.fillString(this, R.id.num_parte_pda, linea.getNumPartePDA());

        ViewUtils.fillBoolean(this, R.id.vandalismo, linea.isVandalismo());

        if (Company.isExcelsior() || Company.isExcel() || Company.isGtc()) {
            ViewUtils.fillBoolean(this, R.id.selecionado_facturar, linea.isSelecFacturar());
        }

        if (Company.isLimarlift()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, getString(R.string.imp_parte_manual));
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        }

        if (Company.isCoinsa()) {
            ViewUtils.setVisibility(this, R.id.tvAguaFoso, View.GONE);
            ViewUtils.setVisibility(this, R.id.spAguaFoso, View.GONE);

            ViewUtils.setVisibility(this, R.id.tvAguaFoso4, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.spAguaFoso4, View.VISIBLE);
            ViewUtils.fillSpinner(this, R.id.spAguaFoso4, R.array.agua_foso_keys, R.array.agua_foso_values);

            // check1 is mapped onto spinner position 1 (true) or 0 (false).
            ViewUtils.setSpinnerItem(this, R.id.spAguaFoso, linea.isCheck1() ? 1 : 0);
        }

        if (Company.isDepablos()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, "Entrega de documentación");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());

            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }

        if (Company.isRycam()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, getString(R.string.revision_itc));
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        }

        if (Company.isAcsa()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, getString(R.string.revision_extintor_text));
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        }

        if (Company.isRekalde()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.observaciones_pda_text, R.id.observaciones_pda);
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            ViewUtils.setFocusable(this, R.id.nota_interna, false);
            ViewUtils.fillString(this, R.id.nota_interna, aparato.getObservaciones());
            ViewUtils.fillString(this, R.id.nota_interna_text, getString(R.string.obs_aparato));
        }

        if (Company.isValida() && aparato != null) {
            ViewUtils.setVisibility(this, R.id.notas_aparato_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.notas_aparato, View.VISIBLE);
            ViewUtils.fillString(this, R.id.notas_aparato, aparato.getDiametroCable());
        }

        if (isCamprubi) {
            // For this flag, the phone-check frame is hidden unless the apparatus phone type
            // equals the localised upper-case "yes".
            if (aparato != null && !StringUtils.isEquals(aparato.getTipoTelefono(), getString((R.string.si_mayus)))) {
                ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
            }

            if (aparato != null) {
                ViewUtils.setVisibility(this, R.id.notas_aparato_text, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.notas_aparato, View.VISIBLE);
                ViewUtils.fillString(this, R.id.notas_aparato, aparato.getLlavin());
            } else {
                ViewUtils.fillString(this, R.id.estado_linea_text, getString(R.string.funciona_com_bidireccional));
                ViewUtils.fillString(this, R.id.estado_telefono_text, getString(R.string.motivo_averia));
            }

            ViewUtils.setText(this, R.id.observaciones_text, "Resolución parte");
        }

        if (Company.isRamaseGa()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, "En Observación");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        }

        if (isAsvall || isMecano || Company.isMagar() || Company.isElevalia() || Company.isPhilbert() || isElaluza || Company.isAntonino() || Company.isErsce() || Company.isSamar()) {
            if (Company.isPhilbert()) {
                ViewUtils.fillString(this, R.id.cb_polea, getString(R.string.maniobras));
            } else if (isMecano) {
                ViewUtils.fillString(this, R.id.finalizado, getString(R.string.finalizado));
                ViewUtils.fillString(this, R.id.cb_polea, getString(R.string.foso2));

                ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);

                if (StringUtils.contains(aparato.getTipoAparato2(), getString(R.string.plataforma)) ||
                        StringUtils.contains(aparato.getTipoAparato2(), getString(R.string.montaplatos)) ||
                        StringUtils.isEquals(aparato.getTipoAparato2(), getString(R.string.salva_escaleras)) ||
                        StringUtils.isEquals(aparato.getTipoAparato2(), getString(R.string.escaleras_mecanicas)))
                    ViewUtils.setVisibility(this, R.id.cb_cabina, View.INVISIBLE);
            } else if (Company.isElevalia()) {
                ViewUtils.fillString(this, R.id.cb_polea, getString(R.string.varios));
            } else if (isElaluza) {
                if (aparato != null && StringUtils.contains(aparato.getTipoAparato(), getString(R.string.puerta))) {
                    ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
                    ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
                    ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
                } else {
                    ViewUtils.setVisibility(this, R.id.cb_polea, View.INVISIBLE);
                }
            }
        } else
            ViewUtils.setVisibility(this, R.id.cb_polea, View.INVISIBLE);

        if (isRubori) {
            // The PDA part number is limited to 6 characters.
            ViewUtils.setMaxlength(this, R.id.num_parte_pda, 6);
        }

        if (Company.isExcelsior()) {
            ViewUtils.fillString(this, R.id.vandalismo, getString(R.string.facturable));
        }

        if (Company.isOnLevel())
            ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);

        if (Company.isValida() || Company.isAndes() || Company.isPlenoVivir() || Company.isExcel())
            ViewUtils.setVisibility(this, R.id.frame_info, View.VISIBLE);

        if (Company.isExcel())
            ViewUtils.setText(this, R.id.tv_verificado, " OK");

        if (Company.isAlapont()) {
            ViewUtils.setText(this, R.id.vandalismo, getString(R.string.fact_pda));
            ViewUtils.setVisibility(this, View.VISIBLE,
                    R.id.frame_accion,
                    R.id.frame_periodicidad
            );

            if (aparato != null && !StringUtils.isEmpty(aparato.getTelefono())) {
                ViewUtils.setVisibility(this, View.VISIBLE,
                        R.id.frame_info,
                        R.id.frame_telefono_cabina
                );
                ViewUtils.setText(this, R.id.telefono_cabina, aparato.getTelefono());
                ViewUtils.setOnClickListener(this, R.id.btnCallCabina, callClicklistener);
            }

            CheckBox cb = (CheckBox) findViewById(R.id.vandalismo);
            if (cb!= null) {
                ViewUtils.setText(this, R.id.text_fact, "Avería causada por averías de agentes atmosférico, vandalismo y otras incidencias");

                ViewUtils.setVisibility(this, R.id.text_fact,
                        linea.isVandalismo() ? View.VISIBLE : View.GONE);

                // When the box is checked, a confirmation is asked for. Yes keeps vandalism and
                // Cancel reverts it, and both answers repaint so that the explanatory text follows
                // the stored value. Unchecking clears it at once.
                cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (((CheckBox) buttonView).isChecked()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("¿Está seguro de fact.pda por posible avería de agentes atmosféricos, vandalismos y otras incidencias?")
                                .setCancelable(true)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(R.string.yes, (dialog, which) -> {
                                    linea.setVandalismo(true);
                                    loadModel();
                                })
                                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                    dialog.cancel();
                                    linea.setVandalismo(false);
                                    loadModel();
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        linea.setVandalismo(false);
                        loadModel();
                    }
                });
            }
        }

        if (Company.isImeleva()) {
            ViewUtils.setVisibility(this, R.id.frame_checks_imeleva, View.VISIBLE);
            CheckBox comprobacion_general_correcta_imeleva =
                    (CheckBox) findViewById(R.id.comprobacion_general_correcta_imeleva);
            CheckBox pendiente_nueva_intervencion_imeleva =
                    (CheckBox) findViewById(R.id.pendiente_nueva_intervencion_imeleva);
            CheckBox maquina_fuera_servicio_imeleva =
                    (CheckBox) findViewById(R.id.maquina_fuera_servicio_imeleva);

            if (comprobacion_general_correcta_imeleva != null &&
                pendiente_nueva_intervencion_imeleva != null &&
                maquina_fuera_servicio_imeleva != null
            ) {
                // Makes the three checkboxes act like radio buttons. Checking one unchecks the
                // other two. Unchecking fires the listener with false, which changes nothing, so
                // the calls never loop. All three can still be left unchecked.
                CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
                    if (isChecked) {
                        if (buttonView != comprobacion_general_correcta_imeleva)
                            comprobacion_general_correcta_imeleva.setChecked(false);
                        if (buttonView != pendiente_nueva_intervencion_imeleva)
                            pendiente_nueva_intervencion_imeleva.setChecked(false);
                        if (buttonView != maquina_fuera_servicio_imeleva)
                            maquina_fuera_servicio_imeleva.setChecked(false);
                    }
                };
                comprobacion_general_correcta_imeleva.setOnCheckedChangeListener(listener);
                pendiente_nueva_intervencion_imeleva.setOnCheckedChangeListener(listener);
                maquina_fuera_servicio_imeleva.setOnCheckedChangeListener(listener);
            }
        }

        if (isMecano || isJohima) {
            ViewUtils.setVisibility(this, R.id.btnSelDescripcion, View.VISIBLE);
            ViewUtils.setOnClickListener(this, R.id.btnSelDescripcion,
                    v -> {
                        Intent intent = new Intent(this, ConceptosList.class);
                        intent.putExtra(ConceptosList.PARAM_TIPO, "D");
                        // Request code 9. The result handler uses this code to tell the
                        // concept-description pick apart from other results.
                        startActivityForResult(intent, DESCRIPCIONES_ACTIVITY);
                    });
        }

        if (Company.isExcelsior() || Company.isLazaro()) {
            ViewUtils.setVisibility(this, R.id.pre_presupuesto, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.pre_presupuesto , linea.isCheck1());
        }

        if (Company.isDuplex()) {
            ViewUtils.setVisibility(this, R.id.chkreparacion, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.chkreparacion, linea.isCheck1());
        }

        if (Company.isAPM()) {
            ViewUtils.setText(this, R.id.check1, "Golpe");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());

            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.fillString(this, R.id.cb_cabina, getString(R.string.lect_cb));

            ViewUtils.setVisibility(this, View.GONE, R.id.cb_foso, R.id.cb_maquinas,
                    R.id.cb_polea, R.id.vandalismo);

            if (admin != null) {
                ViewUtils.setVisibility(this, View.VISIBLE, R.id.lbl_administrador, R.id.infoAdministrador);
                ViewUtils.fillString(this, R.id.infoAdministrador, admin.getInfo());
            }
            ViewUtils.setVisibility(this, R.id.spTipoContacto, View.VISIBLE);

            ViewUtils.setSpinnerAdapter(this, R.id.spTipoContacto, new String[] {"Todos los contactos", "Contactos contrato", "Contactos cliente", "Contactos administrador"});

            ViewUtils.setSpinnerOnItemSelectedListener(
                    this,
                    R.id.spTipoContacto,
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int pos, long j) {
                            // Reloads the contact list filtered by the chosen type: all, contract,
                            // client or administrator, in that spinner order.
                            loadContactos(true, false);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    }
            );
        }

        if (Company.isPortisa()) {
            ViewUtils.fillString(this, R.id.cb_foso, "Puerta");
            ViewUtils.fillString(this, R.id.cb_cabina, "Motor");
            ViewUtils.fillString(this, R.id.cb_maquinas, "Cuadro");
            ViewUtils.fillString(this, R.id.estado_linea_text, "Resultado Revisión");
            ViewUtils.setVisibility(this, View.GONE, R.id.estado_telefono_text, R.id.observaciones_libre_text, R.id.observaciones_telefono);
        }

        if (Company.isBaseBertako()) {
            if (admin != null) {
                ViewUtils.setVisibility(this, View.VISIBLE, R.id.lbl_administrador, R.id.infoAdministrador);
                ViewUtils.fillString(this, R.id.infoAdministrador, admin.getInfo());
            }
        }

        if (Company.isCondal()) {
            loadModelCondal();
        }

        if (Company.configPausadoEngrase())
            configPausarEngrase();

        if (Company.isXipdor()) {
            ViewUtils.setVisibility(this,R.id.panel_cb, View.GONE);
        }

        ViewUtils.fillString(this, R.id.persona_contacto, engrase.getPersonaContacto());
        ViewUtils.fillString(this, R.id.telefono_contacto, engrase.getTelefonoContacto());
        ViewUtils.fillString(this, R.id.piso_contacto, engrase.getPisoContacto());

        if (isVertitec) {
            ViewUtils.fillString(this, R.id.cb_foso, getString(R.string.lect_cb));
            ViewUtils.setVisibility(this, View.GONE, R.id.cb_cabina, R.id.cb_maquinas, R.id.cb_polea);
        }

        if (Company.isExcel() || Company.isExcelsior() || Company.isIntegra() || Company.isEnier() || Company.isBeltran() ||
                Company.isSigma() || Company.isSenkel() || Company.isKronolift()) {
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);

            if (Company.isExcelsior() || Company.isIntegra() || Company.isEnier() || Company.isBeltran() || Company.isSenkel() || Company.isKronolift())
                ViewUtils.fillString(this, R.id.nota_interna_text, "Observaciones Internas");

            ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesInternas());

            if (Company.isExcel()) {
                EditText obsInternas = (EditText) findViewById(R.id.nota_interna);
                if (obsInternas != null) {
                    obsInternas.setBackgroundColor(Color.YELLOW);
                }
            }
        }

        if (Company.isRpaAutmatismos()) {
            EditText presupuesto_obs = (EditText) findViewById(R.id.presupuesto_obs);
            CheckBox checkBox = (CheckBox) findViewById(R.id.checkPresupuesto);
            if (presupuesto_obs != null && checkBox != null) {

                if (linea.isPresupuesto()) {
                    checkBox.setChecked(true);
                }

                ViewUtils.setEnabled(this, R.id.presupuesto_obs, linea.isPresupuesto());
                ViewUtils.fillString(this, R.id.presupuesto_obs, linea.getPresupuestoObs());
                ViewUtils.setOnCheckedChangeListener(this, R.id.checkPresupuesto, (buttonView, isChecked) -> {
                    ViewUtils.setEnabled(this, R.id.presupuesto_obs, isChecked);
                    linea.setPresupuesto(isChecked);
                });
            }
        }

        if (Company.isSigma() && aparato != null) {
            ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getObservaciones());
            ViewUtils.setFocusable(this, R.id.observaciones_libre, false);
        }

        if (Company.isKeyLift()) {
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            ViewUtils.fillString(this, R.id.nota_interna_text, "Observações Internas");
            ViewUtils.fillString(this, R.id.nota_interna, linea.getLibre5());
        }

        if (isElaluza)
            ViewUtils.fillString(this, R.id.cb_polea, getString(R.string.automatismo));

        if (isVertitec) {
            if (aparato != null) {
                ViewUtils.fillString(this, R.id.telefono, aparato.getTipoTelefono());
                ViewUtils.fillString(this, R.id.forma_pago, aparato.getTipoEngraseContrapesos());
                ViewUtils.fillString(this, R.id.importe_mantenimiento, aparato.getTipoEngrasePoleas());

                if (aparato.getTipoParacaidas() != null) {
                    ViewUtils.fillString(this, R.id.mes_proximo_engrase,
                            StringUtils.getProximoMes(aparato.getTipoParacaidas(), engrase.getMes()));
                }

                ViewUtils.fillString(this, R.id.notas_engrase, aparato.getTipoEngraseCabina());
                if (Company.isBidea() || Company.isMitopu()) {
                    ViewUtils.fillString(this, R.id.telefono_engrase, aparato.getTipoSalaMaquinas());
                }
            }
        }

        if (Company.isDomingo()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.status_rec_text, R.id.select_status_recordatorio);
            ViewUtils.fillSpinner(this, R.id.select_status_recordatorio, R.array.seleccion_status_list_recordatorios,
                    R.array.seleccion_status_list_recordatorios_values);
            Spinner itemsSpinner = (Spinner) findViewById(R.id.select_status_recordatorio);
            if (itemsSpinner != null)
                itemsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        loadRecordatorios();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        }

        if (Company.isBosa() || Company.isBosaWB() || Company.isGeXXI()) {
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
            ViewUtils.setVisibility(this, View.GONE, R.id.cb_foso, R.id.cb_polea, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
            if (Company.isBosa() || Company.isBosaWB()) {
                ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            }
        }

        ViewUtils.setOnClickListener(this, R.id.btnCallPresidente, callClicklistener);
        ViewUtils.setOnClickListener(this, R.id.btnCallSecretario, callClicklistener);
        ViewUtils.setOnClickListener(this, R.id.btnCallPortero, callClicklistener);
        ViewUtils.setOnClickListener(this, R.id.btnCallContacto, callClicklistener);
        ViewUtils.setOnClickListener(this, R.id.btnCallEngrase, callClicklistener);

        if (Company.isPhilbert()) {
            ViewUtils.setVisibility(this, R.id.frame_gsm_philbert_rmp, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_telcab, View.VISIBLE);

            ViewUtils.fillBoolean(this, R.id.chk_gsmCliente, aparato.getCheckGSMCliente() != null? aparato.getCheckGSMCliente() : false);
            ViewUtils.fillBoolean(this, R.id.chk_philbert, aparato.getCheckPhilbert() != null? aparato.getCheckPhilbert() : false);
            ViewUtils.fillBoolean(this, R.id.chk_redMovilPhilbert, aparato.getCheckRPM() != null ? aparato.getCheckRPM() : false);
            ViewUtils.fillString(this, R.id.telefono_cabina, aparato.getTelefono());
            ViewUtils.fillString(this, R.id.contratotelf_descripcion, aparato.getContratoTelfDescripcion() != null ? aparato.getContratoTelfDescripcion() : "");
        }

        if (isAlapont) {
            ViewUtils.setVisibility(this, R.id.frame_obs_telefono, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_resolucion, View.VISIBLE);
            ViewUtils.fillString(this, R.id.resolucion, linea.getRecordatorio());
        }

        if (Company.isCoinsa()) {
            ViewUtils.setVisibility(this, R.id.frame_resolucion, View.VISIBLE);
            ViewUtils.fillString(this, R.id.resolucion, linea.getRecordatorio());
            ViewUtils.fillString(this, R.id.lbResolucion, "Observaciones INTERNAS NORTEVA");
        }

        if (isInapelsa) {
            ViewUtils.setVisibility(this, R.id.select_familia_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.select_familia, View.GONE);
        }

        if (Company.isDomingo()) {
            ViewUtils.setVisibility(this, R.id.frame_telefono, View.VISIBLE);
            ViewUtils.setSpinnerItem(this, R.id.select_seguridad, linea.getCheckSeguridad());

            ViewUtils.setVisibility(this, R.id.lbl_libre1, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_libre1, View.VISIBLE);

            ViewUtils.setVisibility(this, R.id.btnLibre1, View.VISIBLE);
            ViewUtils.setText(this, R.id.lbl_libre1, getString(R.string.maniobra));

            // The parameters button is wired only while the line has no end date, so a finished
            // visit cannot be edited here.
            if (linea.getFechaFin() == null) {
                ImageButton btnLibre1 = (ImageButton) findViewById(R.id.btnLibre1);
                if (btnLibre1 != null) {
                    btnLibre1.setOnClickListener(v -> showParametros());
                }
            }
        }

        if (isSoren) {
            ViewUtils.setText(this, R.id.estado_linea_text, getString(R.string.estado_linea));
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }

        // Spinner adapters are built only on the first successful load. isFirstLoad stays true
        // until setSpinnerAdapter reports success, so a failed attempt is tried again on the next
        // repaint.
        if (isFirstLoad) {

            if (conceptosTelefono != null)
                isFirstLoad = !ViewUtils.setSpinnerAdapter(this, R.id.select_estado_telefono, conceptosTelefono);

            if (Company.isTecvalift()) {
                // This assignment replaces the one just above, so for this flag the second
                // spinner's result alone decides whether the setup is done.
                isFirstLoad = !ViewUtils.setSpinnerAdapter(this, R.id.select_estado_telefono_2, conceptosTelefono);
            }

            if (isSoren || Company.isAcsa() || Company.isRamaseGa()) {
                ViewUtils.setSpinnerAdapter(this, R.id.select_telefono, conceptosLinea, true);
                if (isSoren)
                    ViewUtils.setSpinnerAdapter(this, R.id.select_estado_alarma, conceptosEmergencia, true);
            }

            if (Company.isBosa() || Company.isBosaWB()) {
                // Phone check defaults to "yes" on the first load only. Later repaints keep
                // whatever the user picked.
                linea.setCheckTelefono(getString(R.string.si));
            }

            if (Company.isMagar()) {
                ViewUtils.setVisibility(this, R.id.lbl_libre1, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.frame_libre1, View.VISIBLE);

                ViewUtils.setVisibility(this, R.id.lbl_libre2, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.num_libre2, View.VISIBLE);

                ViewUtils.setText(this, R.id.lbl_libre1, getString(R.string.num_viajes));
                ViewUtils.setText(this, R.id.lbl_libre2, getString(R.string.num_h_func));
            }

            if (isKeyLift) {
                conceptosLinea = new String[4];
                // Index 0 is an empty entry so that the spinner can show "nothing selected".
                conceptosLinea[0] = "";
                conceptosLinea[1] = "OK";
                conceptosLinea[2] = "NO";
                conceptosLinea[3] = "SEM LINHA T.";

                ViewUtils.setSpinnerAdapter(this, R.id.select_telefono, conceptosLinea, true);
            }

            if (Company.isBeltran()) {
                conceptosLinea = new String[5];
                conceptosLinea[0] = "";
                conceptosLinea[1] = "OK";
                conceptosLinea[2] = "NO OK";
                conceptosLinea[3] = "NO PROCEDE";
                conceptosLinea[4] = "NO REVISADO";

                ViewUtils.setSpinnerAdapter(this, R.id.select_telefono, conceptosLinea, true);
            }

            if (Company.isBataller()) {
                conceptosLinea = new String[5];
                conceptosLinea[0] = "";
                conceptosLinea[1] = "FUNCIONA";
                conceptosLinea[2] = "NO FUNCIONA";
                conceptosLinea[3] = "NO TIENE";
                conceptosLinea[4] = "PENDIENTE DE COMPROBACIÓN";

                ViewUtils.setSpinnerAdapter(this, R.id.select_telefono, conceptosLinea, true);
            }

            if (Company.isCoinsa()) {
                conceptosLinea = new String[3];
                conceptosLinea[0] = "";
                conceptosLinea[1] = "Sí";
                conceptosLinea[2] = "No";

                ViewUtils.setSpinnerAdapter(this, R.id.select_telefono, conceptosLinea, true);
            }

            if (Company.isPortisa()) {
                conceptosLinea = new String[4];
                conceptosLinea[0] = "";
                conceptosLinea[1] = "Correcto, sin incidencias";
                conceptosLinea[2] = "Con incidencias, precisa reparación";
                conceptosLinea[3] = "No conforme, puerta no operativa";

                ViewUtils.setSpinnerAdapter(this, R.id.select_telefono, conceptosLinea, true);
            }
        }

        ViewUtils.fillString(this, R.id.num_libre1, linea.getLibre1());
        ViewUtils.fillString(this, R.id.num_libre2, linea.getLibre2());

        if (Company.isDomingo())
            loadParametro(R.id.num_libre1, linea.getLibre1());

        if (isMacPuarsa) {
            ViewUtils.setText(this, R.id.estadoAparato, "Aparato Parado Empresa");
            // Phone type "0005" forces the phone check to "No Procede" on every repaint.
            if (aparato != null && StringUtils.isEquals(aparato.getTipoTelefono(), "0005"))
                linea.setCheckTelefono("No Procede");
        }

        // This flag uses a second set of phone spinners (_2). The standard pair is left unfilled.
        if (Company.isTecvalift()) {
            ViewUtils.setSpinnerItem(this, R.id.select_telefono_2, linea.getCheckTelefono());
            ViewUtils.setSpinnerItem(this, R.id.select_estado_telefono_2, linea.getEstadoTelefono());
        } else {
            ViewUtils.setSpinnerItem(this, R.id.select_telefono, linea.getCheckTelefono());
            ViewUtils.setSpinnerItem(this, R.id.select_estado_telefono, linea.getEstadoTelefono());
        }

        if (Company.isRamaseGa()) {
            ViewUtils.setSpinnerItem(this, R.id.select_estado_alarma, linea.getLibre1());
            ViewUtils.setSpinnerItem(this, R.id.select_estado_rescatador, linea.getLibre2());
            ViewUtils.setSpinnerItem(this, R.id.select_estado_rescatador_2, linea.getLibre3());
            ViewUtils.setSpinnerItem(this, R.id.estado_presupuesto, linea.getLibre4());
            ViewUtils.setSpinnerItem(this, R.id.agua_foso, linea.getLibre5());
        }

        if (isAmsa) {
            ViewUtils.setSpinnerItem(this, R.id.agua_foso, linea.getLibre5());
        }

        if (Company.isBosa() || Company.isBosaWB()) {
            ViewUtils.fillString(this, R.id.nota_interna, linea.getLibre5());
        }

        if (isSoren)
            ViewUtils.setSpinnerItem(this, R.id.select_estado_alarma, linea.getLibre1());


        if (aparato != null && isSoren && !aparato.isTecalamin()) {
            ViewUtils.setEnabled(this, R.id.select_telefono, false);
            ViewUtils.setEnabled(this, R.id.select_estado_telefono, false);
        }

        if (Company.isHidrolift()) {


            // The default protocol text is written into linea, not only into the view, so it is
            // saved even if the user never edits the field.
            if (linea.getObservaciones() == null) {
                linea.setObservaciones(getString(R.string.protocolo_realizado));
                ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());
            } else {
                ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());
            }
        }

        if (Company.isMagar()) {

            if (linea.getObservacionesTelefono() == null) {
                linea.setObservacionesTelefono(aparato.getLlavin());
                ViewUtils.fillString(this, R.id.observaciones_telefono, linea.getObservacionesTelefono());
            } else {
                ViewUtils.fillString(this, R.id.observaciones_telefono, linea.getObservacionesTelefono());
            }
        }

        if (Company.permitirModificarObsPDA() && !Company.isValida()) {

            ViewUtils.setEnabled(this, R.id.observaciones_pda, true);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk, View.VISIBLE);
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk, (buttonView, isChecked) -> {
                ViewUtils.setEnabled(this, R.id.observaciones_pda, isChecked);
                if (!isChecked) {
                    if (aparato != null) {
                        // Unticking discards the edit. The observations are reloaded from the
                        // stored apparatus record, and the pending-transfer mark is cleared so
                        // that the discarded text is not sent.
                        Aparato a = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        aparato.setObservaciones(a.getObservaciones());

                        if (Company.isHeras()) {
                            aparato.setObservacionesPDA(a.getObservacionesPDA());
                            ViewUtils.fillString(this, R.id.observaciones_pda, a.getObservacionesPDA());
                        } else {
                            ViewUtils.fillString(this, R.id.observaciones_pda, a.getObservaciones());
                        }

                        aparato.setPendienteTraspaso(false);
                    }
                }
            });
        }

        // observaciones_pda1 is written in several blocks below. For this field the last block
        // that applies decides what is shown.
        if (aparato != null) {
            ViewUtils.fillString(this, R.id.observaciones_pda1,
                Company.isSerki()
                    || Company.isEnier()
                    || Company.isHeras()
                    || Company.isAcsa()
                    || Company.isSigma()
                    || Company.isBosaWB()
                ? aparato.getObservacionesPDA() : aparato.getObservaciones()
            );

            if (Company.isEbyp()) {
                ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getSituacionSalaMaquinas());
            }
        }

        if (Company.isCoinsa() || Company.isServiates()) {
            ViewUtils.setEnabled(this, R.id.observaciones_pda1, true);
        }

        if (Company.isMitopu()) {
            ViewUtils.setText(this, R.id.observaciones_pda1, engrase.getObservacionEngraseMitopu());
        }

        if (Company.isTesla()) {
            if (aparato != null &&
                    (StringUtils.isEmpty(aparato.getObservaciones()) || aparato.getObservaciones() == null)) {
                ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservacionesPDA());
            }
        }

        // The observations field is enabled only while its checkbox is ticked. The checkbox value
        // is read at each repaint, so a ticked box keeps the field editable.
        if (Company.permitirModificarObsPDAPrimeraPantalla()||Company.isHeras()||Company.isAlcala()) {
            ViewUtils.setEnabled(this, R.id.observaciones_pda1, ViewUtils.getBooleanView(this, R.id.observaciones_pda_chk1, false));

            if (aparato != null) {
                if (Company.isHeras() || Company.isSigma() || Company.isServiates()) {
                    ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservacionesPDA());
                } else {
                    ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservaciones());
                }
            }

            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk1, View.VISIBLE);
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk1, (buttonView, isChecked) -> {
                ViewUtils.setEnabled(this, R.id.observaciones_pda1, isChecked);
                if (!isChecked) {
                    if (aparato != null) {
                        Aparato a = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        if (Company.isHeras() || Company.isSigma() || Company.isServiates()) {
                            aparato.setObservacionesPDA(a.getObservacionesPDA());
                            ViewUtils.fillString(this, R.id.observaciones_pda1, a.getObservacionesPDA());
                        } else {
                            aparato.setObservaciones(a.getObservaciones());
                            ViewUtils.fillString(this, R.id.observaciones_pda1, a.getObservaciones());
                        }
                        aparato.setPendienteTraspaso(false);
                        }
                    }
            });
        }

        if (Company.isEC()) {

            if (aparato.getObservaciones() != null)
                ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservaciones());
            ViewUtils.setBackgroundColor(this, R.id.observaciones_pda1, 0xFFFFFFFF);
            ViewUtils.setTextColor(this, R.id.observaciones_pda1, 0xFF000000);
        }

        if (Company.isValida()) {
            ViewUtils.setEnabled(this, R.id.observaciones_pda1, false);
            ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservaciones());
            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk1, View.VISIBLE);
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk1, (buttonView, isChecked) -> {
                ViewUtils.setEnabled(this, R.id.observaciones_pda1, isChecked);
                if (!isChecked) {
                    if (aparato != null) {
                        Aparato a = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        aparato.setObservaciones(a.getObservaciones());
                        ViewUtils.fillString(this, R.id.observaciones_pda1, a.getObservaciones());
                        aparato.setPendienteTraspaso(false);
                    }
                }
            });

            ViewUtils.setEnabled(this, R.id.observaciones_pda, false);
            ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());
            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk, View.VISIBLE);
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk, (buttonView, isChecked) -> {
                ViewUtils.setEnabled(this, R.id.observaciones_pda, isChecked);
                if (!isChecked) {
                    if (aparato != null) {
                        Aparato a = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        aparato.setObservaciones(a.getObservaciones());
                        ViewUtils.fillString(this, R.id.observaciones_pda, a.getObservaciones());
                        aparato.setPendienteTraspaso(false);
                    }
                }
            });
        }

        if (Company.isBataller()) {
            ViewUtils.fillBoolean(this, R.id.observaciones_pda_chk, linea.isPresupuesto());
            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk, View.GONE);
            ViewUtils.fillString(this, R.id.observaciones_pda_chk, "Comprobación telefono");
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk,
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Each toggle, on or off, clears the observations and resets both
                            // phone spinners to position 0.
                            ViewUtils.setEnabled(FichaEngraseActivity.this, isChecked, R.id.observaciones, R.id.select_telefono, R.id.select_estado_telefono);
                            ViewUtils.fillString(FichaEngraseActivity.this, R.id.observaciones, "");
                            ViewUtils.setSpinnerItem(FichaEngraseActivity.this, R.id.select_telefono, 0);
                            ViewUtils.setSpinnerItem(FichaEngraseActivity.this, R.id.select_estado_telefono, 0);
                        }
                    });
        }

        if (isMecano) {
            ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);

            ViewUtils.setVisibility(this, R.id.observaciones_trabajos_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_trabajos, View.VISIBLE);

            ViewUtils.setVisibility(this, R.id.observaciones_partes_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_partes, View.VISIBLE);
        }

        if (isSoren || Company.isYelamos()) {
            ViewUtils.setText(this, R.id.observaciones_llaves_text, getString(R.string.ubicacion_llaves));
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.observaciones_llaves, R.id.observaciones_llaves_text);
            if (aparato != null)
                ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());
        }

        if (Company.isYelamos()) {
            ViewUtils.setText(this, R.id.observaciones_trabajos_text, "Observaciones oficina:");
            if (aparato != null) {
                ViewUtils.setText(this, R.id.observaciones_trabajos, aparato.getSituacionSalaMaquinas());
                ViewUtils.fillString(this, R.id.digiCodigo, aparato.getBastidor());
            }

            ViewUtils.setEnabled(this, R.id.digiCodigo, false);

            ViewUtils.setVisibility(this, View.VISIBLE, R.id.observaciones_trabajos_text,
                    R.id.observaciones_trabajos, R.id.digiCodigo_text, R.id.digiCodigo);

            ViewUtils.setTextColor(this, R.id.observaciones_pda1, Color.parseColor("#fc1406") );

        }

        if (isElaluza)
            ViewUtils.fillString(this, R.id.observaciones_edit_text, linea.getLibre5());

        // Prefills from the last line of the same apparatus, but only in the view. linea stays
        // empty until the form is saved.
        if (Company.isRycam() && StringUtils.isEmpty(linea.getObservaciones())) {
            LineaEngrase lastlinea = DataContext.getEngrases().getLastLineaByCodigoAparato(aparato.getCodigoAparato());
            if (lastlinea !=null)
                ViewUtils.fillString(this, R.id.observaciones, lastlinea.getObservaciones());

        } else if (Company.isIberGruas()) {
            ViewUtils.fillString(this, R.id.observaciones_libre, linea.getObservaciones());
        } else {
            ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());
        }

        if (Company.isMoncayo() && StringUtils.isEmpty(linea.getObservaciones())) {
            // Default text for the view only, shown when the line has no observations.
            ViewUtils.fillString(this, R.id.observaciones, getText(R.string.def_Revision_y_engrase).toString());
        }

        if (Company.isTecvalift()) {
            ViewUtils.fillString(this, R.id.observaciones_telefono_2, linea.getObservacionesTelefono());
        } else {
            ViewUtils.fillString(this, R.id.observaciones_telefono, linea.getObservacionesTelefono());
        }

        // Runs after the earlier writes to observaciones_pda1, so for these flags the PDA
        // observations always win.
        if (Company.isCoinsa() || Company.isHeras() || Company.isSigma() || Company.isServiates()) {
            if (aparato != null)
                ViewUtils.setText(this, R.id.observaciones_pda1, aparato.getObservacionesPDA());
        }

        if (isSoler) {
            ViewUtils.setEnabled(this, R.id.observaciones, false);
        }

        if (Company.isJohima() || Company.isBeltran() || Company.isExcel()) {
            Spinner itemsSpinner = (Spinner) findViewById(R.id.select_telefono);
            if (itemsSpinner != null)
                itemsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        disableEnableEstadoTelefono(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        }

        ViewUtils.setOnClickListener(this, R.id.btnNavigator,
                v -> new MapsNavigator(aparato).showRoute(this));

        if (verDatosTecnicos || Company.verPlantillaDatosTecnicos() || Company.isLazaro()) {
            Button btnDatosTecnicos = (Button) findViewById(R.id.btnDatosTecnicos);
            if (btnDatosTecnicos != null && aparato != null) {

                if (Company.isMalift() && !engrase.isPrimeraVisita()) {
                    btnDatosTecnicos.setVisibility(View.GONE);
                } else
                    btnDatosTecnicos.setVisibility(View.VISIBLE);

                btnDatosTecnicos.setOnClickListener(
                        v -> {

                            if (Company.verPlantillaDatosTecnicos()) {

                                ViewUtils.showPlantillaDatosTecnicosActivity(this, engrase.getCodigoAparato());
                            } else if (Company.isLazaro()) {

                                Intent intent = new Intent(this, FichaAparatoLazaroActivity.class);
                                Bundle extras = new Bundle();
                                extras.putString("CODIGO_APARATO", engrase.getCodigoAparato());
                                extras.putString("TIP_APARATO", aparato.getTipoAparato());
                                extras.putString("MOD_APARATO", aparato.getTipoAparato2());
                                extras.putString("TIP_BTN","generico");
                                intent.putExtras(extras);
                                startActivity(intent);

                            } else {
                                Class<?> act = FichaAparatoActivity.class;
                                if (Company.isAsgonza() || Company.isJarama())
                                    act = FichaAparatoAsgonzaActivity.class;
                                Intent intent = new Intent(this, act);
                                Bundle extras = new Bundle();
                                extras.putString("CODIGO_APARATO", engrase.getCodigoAparato());
                                intent.putExtras(extras);
                                startActivity(intent);
                            }
                        }
                );
            }
        }

        if (Company.isLazaro()){
            Button btnDatosTecnicos = (Button) findViewById(R.id.btnDatosTecnicosEspecificos);
            if (btnDatosTecnicos != null && aparato != null) {

               if(aparato.getTipoAparato().equals("AE1") || aparato.getTipoAparato().equals("AE2") || aparato.getTipoAparato().equals("AH1") || aparato.getTipoAparato().equals("AH2")) {
                   btnDatosTecnicos.setVisibility(View.VISIBLE);

                   btnDatosTecnicos.setOnClickListener(
                           v -> {

                               Intent intent = new Intent(this, FichaAparatoLazaroActivity.class);
                               Bundle extras = new Bundle();
                               extras.putString("CODIGO_APARATO", engrase.getCodigoAparato());
                               extras.putString("TIP_APARATO", aparato.getTipoAparato());
                               extras.putString("MOD_APARATO", aparato.getTipoAparato2());
                               extras.putString("TIP_BTN", "especifico");
                               intent.putExtras(extras);
                               startActivity(intent);
                           }
                   );
               }else {
                    btnDatosTecnicos.setVisibility(View.GONE);
               }
            }

        }

        // Replaces any value put into observaciones_pda by earlier blocks with the apparatus
        // observations.
        if (aparato != null) {
            String observacionesAparato = aparato.getObservaciones();
            ViewUtils.fillString(this, R.id.observaciones_pda, observacionesAparato);

            if (Company.isOnLevel()) {
                ViewUtils.fillString(this, R.id.observaciones_libre, observacionesAparato);
                ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getTipoSalaMaquinas());
            }
            if (Company.isTecvalift()) {
                ViewUtils.fillString(this, R.id.observaciones, observacionesAparato);
                ViewUtils.setText(this, R.id.observaciones_text,"Observaciones Aparato");
            }
            if (Company.isAlcala() || Company.isCoinsa() || Company.isCoyma() || Company.isYelamos()) {
                ViewUtils.setEnabled(this, R.id.observaciones_pda, true);
            }
            if (isMecano) {
                ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getTipoSalaMaquinas());
                ViewUtils.fillString(this, R.id.observaciones_trabajos, aparato.getSituacionSalaMaquinas());
                ViewUtils.fillString(this, R.id.observaciones_partes, aparato.getGrupoTractor());
            }

            if (Company.isElite() || Company.isAstura()) {
                ViewUtils.setVisibility(this, R.id.observaciones_anomalias_title, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.observaciones_anomalias, View.VISIBLE);
                ViewUtils.setEnabled(this, R.id.observaciones_anomalias, false);
                ViewUtils.fillString(this, R.id.observaciones_anomalias, aparato.getObsAnomalias());
            }
        }

        loadContactosModel();

        // Barcode and contact actions are wired only while the group is still open, that is, while
        // it has no end date.
        if (grupo != null && grupo.getFechaFin() == null) {

            if (isCodigoBarrasActivo) {
                if (Company.isExtinsa()) {
                    final ImageButton btnCodigoBarras3 = findViewById(R.id.btnCodigoBarras3);
                    ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
                    if (btnCodigoBarras3 != null) {
                        btnCodigoBarras3.setVisibility(View.VISIBLE);

                        if (grupo.getFechaFin() == null && !isInapelsa) {

                            if (Company.isAsmen()) {
                                if (!ViewUtils.isGpsEnabledS(this)) {
                                    Toast.makeText(this, getText(R.string.gps_activar), Toast.LENGTH_LONG).show();
                                    // Returning here leaves the rest of the repaint undone:
                                    // contacts, helpers and company loaders. The form stays partly
                                    // filled until GPS is switched on and the form is loaded
                                    // again.
                                    return;
                                }
                            }

                            btnCodigoBarras3.setOnClickListener(v -> {
                                IntentIntegrator integrator = new IntentIntegrator(this);
                                integrator.initiateScan();
                            });
                        } else {
                            findViewById(R.id.btnCodigoBarras3).setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    Button cb = (Button) findViewById(R.id.btnCodigoBarras);
                    if (cb != null) {
                        if (grupo.getFechaFin() == null && !isInapelsa) {
                            cb.setOnClickListener(v -> {
                                // These flags ask for the code by hand, passing the line id,
                                // instead of opening the scanner.
                                if (Company.isInmape() || Company.isHerco()) {
                                    ViewUtils.promptCode2(this, engrase.getCodigoAparato(), "E", "S", false, linea.getId());
                                } else {
                                    IntentIntegrator integrator = new IntentIntegrator(this);
                                    integrator.initiateScan();
                                }
                            });
                        } else {
                            findViewById(R.id.btnCodigoBarras).setVisibility(View.INVISIBLE);
                        }
                    }
                }

                if (isSerki && grupo.getFechaFin() == null) {
                    Button cb = (Button) findViewById(R.id.btnCodigoBarras2);
                    if (cb != null) {
                        cb.setVisibility(View.VISIBLE);
                        cb.setOnClickListener(v -> {
                            IntentIntegrator integrator = new IntentIntegrator(this);
                            integrator.initiateScan();
                        });
                    }
                }

                if (Company.isTecvalift()&&grupo.getFechaFin()==null) {
                    Button cb = (Button) findViewById(R.id.btnCodigoBarras4);
                    if (cb != null) {
                        cb.setVisibility(View.VISIBLE);
                        cb.setOnClickListener(v -> {
                            IntentIntegrator integrator = new IntentIntegrator(this);
                            integrator.initiateScan();
                        });
                    }
                }
            } else {
                ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
            }

            activaContactos();
        }

        if (Company.isServel()) {
            ViewUtils.fillBoolean(this, R.id.tipoParado, true);
            ViewUtils.setVisibility(this, R.id.tipo_alarma, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);

            if (linea.getTipoMarcaje() == null)
                ViewUtils.fillBoolean(this, R.id.rb_ninguno, true);

            if (linea.getTipoMarcaje() != null && linea.getTipoMarcaje().equals("V"))
                ViewUtils.fillBoolean(this, R.id.rb_vandalismo, true);

            if (linea.getTipoMarcaje() != null && linea.getTipoMarcaje().equals("T"))
                ViewUtils.fillBoolean(this, R.id.rb_tormenta, true);
        }

        if (Company.isBSE()) {
            ViewUtils.setBackgroundColor(this, R.id.observaciones_pda1, 0xFFFFFF00);
            ViewUtils.setTextColor(this, R.id.observaciones_pda1, 0xFF000000);
        }

        if (Company.isVilber()) {
            ViewUtils.setInputType(this, R.id.observaciones, InputType.TYPE_CLASS_TEXT);
            ViewUtils.setInputType(this, R.id.observaciones_telefono, InputType.TYPE_CLASS_TEXT);
            if (!ViewUtils.getStringView(this, R.id.observaciones_pda1, "").isEmpty()) {
                ViewUtils.setBackgroundColor(this, R.id.observaciones_pda1, 0xFF0000FF);
                ViewUtils.setTextColor(this, R.id.observaciones_pda1, 0xFFFFFFFF);
            }
        }

        if (Company.isTecvalift()) {

            ViewUtils.setVisibility(this,
                    View.GONE,
                    R.id.observaciones_pda, R.id.observaciones_pda_text
            );
            ViewUtils.setVisibility(this,
                    View.GONE,
                    R.id.lbl_num_parte_pda, R.id.num_parte_pda
            );
            ViewUtils.setVisibility(this,
                    View.GONE,
                    R.id.frame_obs_telefono, R.id.observaciones_libre_text, R.id.observaciones_telefono
            );
            ViewUtils.setVisibility(this,
                    View.GONE,
                    R.id.frame_verificacion_telefono, R.id.estado_linea_text, R.id.select_telefono,
                    R.id.estado_telefono_text, R.id.select_estado_telefono
            );
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            ViewUtils.setText(this, R.id.nota_interna_text, getResources().getText(R.string.observaciones_internas).toString());
            ViewUtils.setText(this, R.id.nota_interna, linea.getObservacionesInternas());
            ViewUtils.fillString(this, R.id.resolucion, linea.getLibre1());
        }

        if (Company.isTecvalift()) {
            if (findViewById(R.id.observaciones_pda_chk) != null) {
                ViewUtils.setEnabled(this, R.id.observaciones,
                        ((CheckBox) findViewById(R.id.observaciones_pda_chk)).isChecked()
                );
                ViewUtils.setVisibility(this, R.id.observaciones_pda_chk, View.VISIBLE);
                ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk, (buttonView, isChecked) -> {
                    ViewUtils.setEnabled(this, R.id.observaciones, isChecked);
                    if (!isChecked)
                        if (aparato != null) {
                            Aparato a = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                            aparato.setObservaciones(a.getObservaciones());
                            ViewUtils.fillString(this, R.id.observaciones, a.getObservaciones());
                            aparato.setPendienteTraspaso(false);
                        }
                });
            }
        }

        if (Company.isAlapont()) {
            ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);

            ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
            ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
            ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
            ViewUtils.setVisibility(this, R.id.cb_polea, View.GONE);

            ViewUtils.setVisibility(this, R.id.lbl_libre2, View.VISIBLE);
            ViewUtils.setText(this, R.id.lbl_libre2, getText(R.string.num_aviso).toString());
            ViewUtils.setVisibility(this, R.id.num_libre2, View.VISIBLE);
            ViewUtils.setMaxLength(this, R.id.num_aviso, 8);
        }

        ViewUtils.hideKeyboard(this);

        if (Company.isallowModificarFechasFirma())
            enableModificarFechasFirma();

        if (Company.isOctavio()) {
            final TextView fecha_inicio = findViewById(R.id.fecha_inicio);
            if (fecha_inicio != null)
                fecha_inicio.setOnClickListener(v -> {
                    // Dialog ids 998 and 999 tell the start-date picker apart from the end-date
                    // picker.
                    showDialog(TIME_DIALOG_INICIO_ID);
                });

            final TextView fecha_fin = findViewById(R.id.fecha_fin);
            if (fecha_fin != null)
                fecha_fin.setOnClickListener(v -> {
                    showDialog(TIME_DIALOG_FIN_ID);
                });

        }

        if (Company.isDuplex()) {
            ViewUtils.setSpinnerItem(this, R.id.select_reparacion, linea.getLibre4());
            ViewUtils.setText(this, R.id.observaciones_reparacion, linea.getLibre5());
        }

        if (Company.isNorthrop()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.select_estado_telefono, R.id.estado_telefono_text);
        }

        if (Company.hasCuestionarios()) {
            Button cuestionarioOpe = (Button) findViewById(R.id.btnCuestionarioOpe);
            if (cuestionarioOpe != null) {
                cuestionarioOpe.setVisibility(View.VISIBLE);
                cuestionarioOpe.setOnClickListener(v -> {

                    // A questionnaire is attached on the first tap, and only while the group is
                    // open. After that the stored id is reused, even after a newer questionnaire
                    // becomes active.
                    if (grupo.getFechaFin() == null && StringUtils.isEmpty(linea.getCuestionarioOpeId()))
                        linea.setCuestionarioOpeId(DataContext.getCuestionario().getActiveCuestionarioIdByTipo("E", "O"));

                    if (!StringUtils.isEmpty(linea.getCuestionarioOpeId())) {
                        Intent intent = new Intent(this, FichaCuestionarioActivity.class);

                        Bundle extras = new Bundle();
                        extras.putInt("ID", linea.getId());
                        extras.putString("CUESTIONARIOID", linea.getCuestionarioOpeId());
                        extras.putString("TIPO", "E");
                        extras.putString("DESTINATARIO", "O");
                        // Read-only once the line has an end date.
                        extras.putBoolean("PARAM_READONLY", linea.getFechaFin() != null);
                        intent.putExtras(extras);

                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "No hay ningún cuestionario activo!", Toast.LENGTH_LONG).show();
                    }

                });
            }
        }

        if (Company.isSoler() || Company.isSetel() || Company.isArtel()) {
            ViewUtils.setVisibility(this, R.id.panel_aparato_parado, View.GONE);
        }

        if (Company.isArtel()) {
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }

        if (Company.isAsmon() && engrase != null) {
            ViewUtils.fillString(this, R.id.tv_campana, engrase.getDescripcionCampaña());
        }

        if (Company.isSamar()) {
            ViewUtils.setVisibility(this, R.id.cb_polea, View.VISIBLE);
            ViewUtils.setText(this, R.id.cb_polea, "Cuatro poleas");
        }

        // The helpers load after the main form, so anything they write replaces the values set
        // above.
        if (clientHelper != null)
            clientHelper.loadModel();

        if (adminHelper != null)
            adminHelper.loadModel();

        if (extintorHelper != null)
            extintorHelper.loadModel();

        if (biesHelper != null)
            biesHelper.loadModel();

        if (columnasSecasHelper != null)
            columnasSecasHelper.loadModel();

        if (plantillaHelper != null)
            plantillaHelper.loadModel();
        if (plantillaHelper2 != null)
            plantillaHelper2.loadModel();
        if (plantillaHelper3 != null)
            plantillaHelper3.loadModel();
        if (plantillaHelper4 != null)
            plantillaHelper4.loadModel();
        if (plantillaHelper5 != null)
            plantillaHelper5.loadModel();

        if (Company.isBosaWB()) {
            ViewUtils.fillBoolean(this, R.id.servicio24h, aparato.isServicio24Horas());
            ViewUtils.fillBoolean(this, R.id.festivo, aparato.isFestivoNormal());
        }

        // Only the first matching company loader runs, so the order of these branches matters when
        // a company matches more than one flag.
        if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()) {
            loadModelInmape();
        } else if (Company.isBaseQualityDoors()) {
            loadModelQualityDoors();
        } else if (Company.isBaseRetec()) {
            loadModelRetec();
        } else if (Company.isAlapontSL()) {
            loadModelAlapontSL();
        } else if (Company.isEnier()) {
            loadModelEnier();
        } else if (Company.isAlapont()) {
            loadModelAlapont();
        } else if (Company.isLevelMurcia() || Company.isLinde()) {
            loadModelLevelMurcia();
        } else if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
            loadModelPadilla();
        } else if (Company.isManinter()) {
            loadModelManinter();
        } else if (Company.isAndes() || Company.isPlenoVivir()) {
            loadModelAndes();
        } else if (Company.isBaseBertako()) {
            loadModelBertan();
        } else if (Company.isRamaseGa()) {
            loadModelRamaseGava();
        } else if (Company.isAutomatismosHuelva()) {
            loadModelAutomatismosHuelva();
        } else if (Company.isOBL()) {
            loadModelOBL();
        } else  if (Company.isNexoted()) {
            loadModelNexoted();
        }  else  if (Company.isScoteclift()||Company.isHoistEngineering()) {
            loadModelScoteclift();
        } else if (Company.isOmegaTarraco()) {
            loadModelOmegaTarraco();
        } else if (Company.isJaca()) {
            loadModelJaca();
        }  else if (Company.isAisdel() || Company.isBaseAisdel()) {
            loadModelAisdel();
        } else if (Company.isCCMedico()) {
            loadModelCCMedico();
        } else if (Company.isElevaris()) {
            loadModelElevaris();
        } else if (Company.isMaberCat()) {
            loadModelMabercat();
        } else if (Company.isIMCA()) {
            loadModelImca();
        } else if (Company.isAscensoresMarin()) {
            ParteUtils.loadActualizacion(this, aparato);
            loadModelMarin();
        } else if (Company.isMalift()) {
            loadModelMalift();
        } else if (Company.isIlles()) {
            loadModelIlles();
        } else if (Company.isCoinsa()) {
            loadModelCoinsa();
        } else if (Company.isTesla()) {
            loadModelTesla();
        } else if (Company.isHeras()) {
            loadModelHeras();
        } else if (Company.isABA() || Company.isMeleva() || Company.isReco()) {
            loadModelABA();
        } else if (Company.isCiasur()) {
            loadModelCiasur();
        } else if (Company.isRpaAutmatismos()) {

            List<Contacto> contactos = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());
            if (contactos != null) {
                // Toma el primer contacto que tenga nombre y teléfono
                for (Contacto cont : contactos) {
                    engrase.setPersonaContacto(cont.getNombre());
                    engrase.setTelefonoContacto(cont.getTelefono());
                    if (engrase.getPersonaContacto() != null && engrase.getTelefonoContacto() != null) {
                        break;
                    }
                }
            }

            ViewUtils.setVisibility(this, R.id.frame_telefonos, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.subframetel2, View.GONE);
            ViewUtils.setVisibility(this, R.id.telefono_apa2, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnCall_tel_apa2, View.GONE);
            ViewUtils.setVisibility(this, R.id.persona_contactoApa, View.VISIBLE);
            if (engrase.getTelefonoContacto() != null) {
                ViewUtils.fillString(this, R.id.telefono_apa1, engrase.getTelefonoContacto());
            }
            if (engrase.getPersonaContacto() != null) {
                ViewUtils.fillString(this, R.id.persona_contactoApa, engrase.getPersonaContacto());
            }
            ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa1, callClicklistener);
        } else if (Company.isEbyp()) {
            loadModelEbyp();
        }
    }

	/**
	 * Action bar button that runs the same accept and save path as the form.
	 */
	private class SaveEngraseAction extends ActionBar.AbstractAction {

        public SaveEngraseAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            doAccept();
        }
    }

    /**
     * Disables rather than hides the 24h and holiday checkboxes, so their values still show.
     */
    private void loadModelCiasur(){
        //Algunos aparatos no disponen de estos servicios....
        ViewUtils.setEnabled(this, false, R.id.servicio24h, R.id.festivo);
    }

    private void loadModelHeras(){
        ViewUtils.setText(this, R.id.observaciones_pda_chk1, "Observaciones de Aparato");
    }

    
    private void loadModelEbyp(){
        ViewUtils.setVisibility(this, View.GONE, R.id.panel_servicio_festivo, R.id.panel_cb);
    }
    
    private void loadModelABA(){
        ViewUtils.setVisibility(this, View.GONE, R.id.cb_foso, R.id.cb_cabina, R.id.cb_maquinas, R.id.btnCodigoBarras, R.id.num_parte_pda, R.id.lbl_num_parte_pda,
                R.id.cb_polea);

        // Device observations are shown only when a device exists; the 24h and holiday boxes are
        // disabled regardless.
        if(aparato!=null)
            ViewUtils.fillString(this, R.id.observaciones_pda_1, aparato.getObservacionesPDA());

        //No tiene servicio 24 horas ni festivo
        ViewUtils.setEnabled(this, false, R.id.servicio24h, R.id.festivo);

        if(Company.isReco()){
            ViewUtils.setVisibility(this, R.id.frame_titulos_checklist, View.VISIBLE);
        }
    }

    private void loadModelTesla(){
        ViewUtils.setVisibility(this, R.id.frame_titulos_checklist, View.VISIBLE);
    }
    
    private void loadModelCoinsa(){
        // All service flags, including the St24h box made visible here, depend on a loaded device;
        // with none, the box stays hidden.
        if(aparato!=null){
            ViewUtils.fillBoolean(this, R.id.servicio21h, aparato.isServicio21Horas());
            ViewUtils.fillBoolean(this, R.id.servicio22h, aparato.isServicio22Horas());
            ViewUtils.fillBoolean(this, R.id.serviciogsm, aparato.isServicioGsm());
            ViewUtils.fillBoolean(this, R.id.servicio24hReparacion, aparato.isServicio24hReparacion());
            ViewUtils.fillBoolean(this, R.id.servicio24h, aparato.isServicio24Horas());
            ViewUtils.fillBoolean(this, R.id.festivo, aparato.isFestivoNormal());
            ViewUtils.setVisibility(this, R.id.servicioSt24h, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.servicioSt24h, aparato.isSt24h());
        }
    }
    
    private void loadModelIlles(){
        ViewUtils.setVisibility(this, View.VISIBLE,   R.id.telefono_cliente_text_titulo,
                R.id.telefono_cliente_editable,
                R.id.modelo_telefono_titulo,
                R.id.modelo_telefono_editable,
                R.id.llaves_cliente_text_titulo,
                R.id.llaves_cliente_editable,
                R.id.datos_cliente);

        // Unlike most loaders here, aparato is not null-checked, so this model requires a loaded
        // device.
        ViewUtils.fillString(this, R.id.telefono_cliente_editable, aparato.getTelefono());
        ViewUtils.fillString(this, R.id.modelo_telefono_editable, aparato.getModeloTelefono());
        ViewUtils.fillString(this, R.id.llaves_cliente_editable, aparato.getLlaves());

        Button actualizaCli = (Button) findViewById(R.id.datos_cliente);
        final EditText telef = (EditText) findViewById(R.id.telefono_cliente_editable);
        final EditText modTel = (EditText) findViewById(R.id.modelo_telefono_editable);
        final EditText llaves = (EditText) findViewById(R.id.llaves_cliente_editable);
        //El botón habilita la edición de los datos del cliente
        if(actualizaCli!=null)
            actualizaCli.setOnClickListener(v -> {
                telef.setEnabled(true);
                modTel.setEnabled(true);
                llaves.setEnabled(true);
            });
    }

    /**
     * Does nothing unless isRamaseGava is set, so that flag must be assigned before this runs.
     */
    private void loadModelRamaseGava(){
        if(isRamaseGava){
            ViewUtils.setVisibility(this, R.id.servicio24h, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.servicio21h, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.servicio22h, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.servicio24hReparacion, View.VISIBLE);
            ViewUtils.setText(this, R.id.servicio24hReparacion, "Averias 24h");
            ViewUtils.setText(this, R.id.servicio21h, "Averias 21h");
            ViewUtils.setText(this, R.id.servicio22h, "Averias 22h");
            ViewUtils.setVisibility(this, R.id.serviciogsm, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.festivo, View.VISIBLE);
            // Visibility and labels are applied even without a device; only the checked state
            // depends on it.
            if(aparato!=null){
                ViewUtils.fillBoolean(this, R.id.servicio21h, aparato.isServicio21Horas());
                ViewUtils.fillBoolean(this, R.id.servicio22h, aparato.isServicio22Horas());
                ViewUtils.fillBoolean(this, R.id.serviciogsm, aparato.isServicioGsm());
                ViewUtils.fillBoolean(this, R.id.servicio24hReparacion, aparato.isServicio24hReparacion());
                ViewUtils.fillBoolean(this, R.id.servicio24h, aparato.isServicio24Horas());
            }
        }
    }

    /**
     * linea is dereferenced unconditionally, so the line must be loaded before this model runs;
     * aparato may be null.
     */
    private void loadModelMalift(){
        if(aparato!=null){
            ViewUtils.setVisibility(this, R.id.frame_rae_aparato, View.VISIBLE);
            ViewUtils.fillString(this, R.id.rae_aparato, aparato.getNumRAE());
        }
        ViewUtils.setVisibility(this, R.id.estado_ot, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.estado_text, View.VISIBLE);
        // Spinners are selected from the line's stored estado and department so the saved values
        // reappear when the form is reopened.
        ViewUtils.setSpinnerItem(this, R.id.estado_ot, linea.getEstado());

        ViewUtils.setVisibility(this, R.id.departamento, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.texto_departamento, View.VISIBLE);
        ViewUtils.setSpinnerItem(this, R.id.departamento, linea.getCodigoDepartamento());

        ViewUtils.setVisibility(this, R.id.txt_materiales_incidencia, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.materiales_incidencia, View.VISIBLE);
        ViewUtils.setText(this, R.id.materiales_incidencia, linea.getMaterialesIncidencia());

        ParteUtils.loadMotivoParadoMalift(this, linea);

        configPausarEngrase();
    }
    
    private void loadModelMarin(){
        ViewUtils.setVisibility(this, View.GONE,  R.id.lbl_num_parte_pda, R.id.num_parte_pda);
    }

    /**
     * Shows the parameter description for a code. Empty code leaves the field filled with null; an
     * unknown code yields "" so that, outside APM, the result is "code-" rather than "code-null".
     */
    private void loadParametro(int res, String codParam)
    {
        String descripcion = null;
        if (!StringUtils.isEmpty(codParam))
        {
            descripcion = DataContext.getParametros().getDescripcion(codParam);
            if (descripcion==null)
                descripcion = "";

            // APM shows the bare description; every other company sees e.g. code "A1" with
            // description "Foso" as "A1-Foso".
            if(!Company.isAPM()) {
                descripcion = String.format("%s-%s", codParam, descripcion);
            }
        }
        ViewUtils.fillString(this, res, descripcion);
    }

    private void loadHistoricoPartes()
    {
        WebView webView = (WebView)findViewById(R.id.webView_hispar);
        if (webView==null) return;
        String codigo_aparato = "0";
        if (aparato!=null && aparato.getCodigoAparato()!=null)
            codigo_aparato = aparato.getCodigoAparato();
        final Map<String,String> headers = new HashMap<>();
        final String serviceUrl = DorderelApplication.getServiceUrl();
        // The id is concatenated unencoded; with no device or no code the literal "0" is sent so
        // the server always gets a value.
        String url = serviceUrl + "/Mobile/HistoricoPartes3?codigoAparato=" + codigo_aparato;
        String accessToken = DorderelApplication.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        //Los enlaces se cargan dentro del WebView; las cabeceras solo se envían al servidor de servicio
        webView.setWebViewClient(
            new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                    // Headers, including any Authorization token, are attached only when scheme,
                    // host and port all match the service URL; any other link loads with no
                    // headers at all.
                    if (isServiceOrigin(url, serviceUrl))
                        view.loadUrl(url, headers);
                    else
                        view.loadUrl(url);
                    // Returning true means the WebView never navigates on its own; every link is
                    // reloaded by one of the two calls above.
                    return true;
                }
            });

        //Las descargas se abren fuera de la aplicación
        webView.setDownloadListener((String s1, String s2, String s3, String s4, long l) -> {
            Intent  intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(s1));
            startActivity(intent);
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // The WebView client and download listener are set even when offline, so a later manual
        // load still follows the same header rules.
        if (DorderelApplication.isOnline ())
            webView.loadUrl (url,headers);
        else
        {
            Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible consultar Articulos Predeterminados!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares origins only: paths and queries are ignored. A null URL, or a link with no scheme
     * or host (for example a relative or opaque one), never counts as the service origin.
     */
    private static boolean isServiceOrigin(String url, String serviceUrl) {
        if (url == null || serviceUrl == null) return false;
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(serviceUrl);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    //<editor-fold desc="MODELO MABERCAT">
    private void loadModelMabercat() {
        ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
    }

    //</editor-fold>

    //<editor-fold desc="MODELO ELEVARIS">
    private void loadModelElevaris() {
        ViewUtils.setVisibility(this, View.GONE,  R.id.lbl_num_parte_pda, R.id.num_parte_pda);
    }

    //</editor-fold>

    //<editor-fold desc="MODELO ALAPONT">
    private void loadModelAlapont() {
        ViewUtils.setText(this, R.id.btnIniciar, "Inicio de trabajo");
        loadIniciarEngrase();
    }

    //</editor-fold>

    //<editor-fold desc="MODELO LEVELMURCIA">
    private void loadModelLevelMurcia() {
        ViewUtils.setText(this, R.id.btnIniciar, "Inicio de trabajo");
        loadIniciarEngrase();
    }

    //</editor-fold>

    //<editor-fold desc="MODELO AISDEL">
    private void loadModelAisdel() {
        ViewUtils.setVisibility(this, R.id.lbl_fecha_inicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
        ViewUtils.setMinLines(this, R.id.observaciones, 35);
    }

    //</editor-fold>

    private void loadModelCCMedico() {
        ViewUtils.setVisibility(this, R.id.lbl_fecha_inicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
        ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
        ViewUtils.setVisibility(this, R.id.festivo, View.GONE);

        ViewUtils.setMinLines(this, R.id.observaciones, 35);
    }

    private void loadModelJaca() {
        ViewUtils.setVisibility(this, R.id.presupuesto, View.VISIBLE);
    }

    private void loadModelOmegaTarraco(){
        ViewUtils.setText(this, R.id.tvFoso, "Foso");
        ViewUtils.setText(this, R.id.tvCabinaTecho, "Cabina");
        ViewUtils.setText(this, R.id.tvCabinaBotoneras, "Cuarto de Máquinas");
        // Label texts are assigned to views whose ids name other sections; the id names do not
        // match the captions shown.
        ViewUtils.setText(this, R.id.tvCuartoMaquinas, "Botonera Engrase");
    }

	private void enableModificarFechasFirma() {

		// The codes 998 and 999 tell showDateTime whether start or end date is being edited; the
		// callback that receives them must use the same values.
		ViewUtils.setOnClickListener(this, R.id.fecha_inicio, view -> showDateTime(TIME_DIALOG_INICIO_ID, linea.getFechaInicio()));
		ViewUtils.setOnClickListener(this, R.id.fecha_fin, view -> showDateTime(TIME_DIALOG_FIN_ID, linea.getFechaFin()));
	
    }

    private void loadModelScoteclift(){
		ViewUtils.fillString(this, R.id.txt_estadoAparato, "Unit Left Off");
    }

	private void loadModelNexoted(){
        ViewUtils.setMinLines(this, R.id.observaciones, 30);
        ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
        //Quitar el teléfono
        ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
        //Botón barcodes
        ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
        //Recordatorio de engrase
        ViewUtils.setText(this, R.id.recordatorio_engrase, aparato.getRecordatorioAparato());
    }


 private void loadModelOBL() {
        //Quitar teléfono
        ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);

        //Quitar Barcode de Etiqueta, Mecanismo y Cuadro Puerta Mandos
        ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
    }

    private void loadModelAutomatismosHuelva() {
        ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_polea, View.GONE);

        ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
        // Relabels the remaining barcode button so the only one left reads as the label scan.
        ViewUtils.fillString(this, R.id.cb_foso, "Etiqueta");

        ViewUtils.setMinLines(this, R.id.observaciones, 35);
    }

	private void loadModelCondal() {
        ViewUtils.setVisibility(this, View.GONE, R.id.email_secretario,
                R.id.email_secretario_title,
                R.id.titulo_portero,
                R.id.nombre_portero_title,
                R.id.nombre_portero,
                R.id.telefono_portero_title,
                R.id.frame_telefono_portero,
                R.id.horario_portero_title,
                R.id.piso_portero,
                R.id.email_portero_title,
                R.id.email_portero,
                R.id.titulo_contacto,
                R.id.nombre_contacto_title,
                R.id.nombre_contacto,
                R.id.telefono_contacto_title,
                R.id.frame_contacto_telefono,
                R.id.piso_contacto_title,
                R.id.piso_contacto,
                R.id.email_contacto_title,
                R.id.email_contacto);

        ViewUtils.setVisibility(this, View.VISIBLE, R.id.guardar_presidente, R.id.guardar_secretario);

        final Button guardarPresidente = (Button) findViewById(R.id.guardar_presidente);
        final Button guardarSecretario = (Button) findViewById(R.id.guardar_secretario);

        if(guardarPresidente!=null)
            guardarPresidente.setOnClickListener(v -> saveContactoPresidente());

        if(guardarSecretario!=null)
            guardarSecretario.setOnClickListener(v -> saveContactoSecretario());

    }

    /**
     * getByCodigoClienteCargo is called with true and its result is used without a null check, so
     * this relies on it returning a contact even when none exists yet.
     */
    private void saveContactoPresidente() {
        Contacto contacto = DataContext.getContactos().getByCodigoClienteCargo(aparato.getCodigoCliente(), "Presidente" ,true);

        // Each field falls back to the contact's current value, so a view missing from the layout
        // keeps the stored data instead of clearing it.
        contacto.setNombre(ViewUtils.getStringView(this, R.id.nombre_presidente, StringUtils.noNull(contacto.getNombre())));
        contacto.setPiso(ViewUtils.getStringView(this, R.id.piso_presidente, StringUtils.noNull(contacto.getPiso())));
        contacto.setEmail(ViewUtils.getStringView(this, R.id.email_presidente, StringUtils.noNull(contacto.getEmail())));
        // The transfer date is cleared on every save, whether or not any field changed.
        contacto.setFechaTraspaso(null);

        DataContext.getContactos().update(contacto);
    }

    private void saveContactoSecretario() {
        // Same flow as the president, but the secretary's email is not saved here; its view is
        // hidden in this model.
        Contacto contacto = DataContext.getContactos().getByCodigoClienteCargo(aparato.getCodigoCliente(), "Secretario" ,true);

        contacto.setNombre(ViewUtils.getStringView(this, R.id.nombre_secretario, StringUtils.noNull(contacto.getNombre())));
        contacto.setPiso(ViewUtils.getStringView(this, R.id.piso_secretario, StringUtils.noNull(contacto.getPiso())));
        contacto.setFechaTraspaso(null);

        DataContext.getContactos().update(contacto);
    }

    private void loadModelAndes(){
        ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_polea, View.GONE);

        ViewUtils.fillString(this, R.id.cb_foso, getString(R.string.lectura_etiqueta_txt));

        ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);

        ViewUtils.setMinLines(this, R.id.observaciones, 20);

        // Checkbox states are filled before being made visible so they never show stale defaults.
        ViewUtils.fillBoolean(this, R.id.chk_urgente, linea.isUrgente());
        ViewUtils.fillBoolean(this, R.id.chk_porfacturar, linea.isPorFacturar());
        ViewUtils.setVisibility(this, R.id.chk_urgente, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.chk_porfacturar, View.VISIBLE);
    }

    private void loadModelRetec() {
        ViewUtils.setText(this, R.id.codigoAparato_text, "Puerta");
        //Quitar Botonera de BARCODES
        ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
        ViewUtils.setVisibility(this, View.GONE,  R.id.lbl_num_parte_pda, R.id.num_parte_pda);
        ViewUtils.setVisibility(this, R.id.observaciones_telefono, View.GONE);
        ViewUtils.setVisibility(this, R.id.observaciones_libre_text, View.GONE);
        ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
        ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
        ViewUtils.setVisibility(this, R.id.txt_estadoAparato, View.GONE);
        ViewUtils.setVisibility(this, R.id.frame_pila, View.VISIBLE);

        ViewUtils.fillString(this, R.id.observaciones_libre, linea.getObservaciones());

        // The start button is configured before pausing so the pause setup sees the initial button
        // state.
        loadIniciarEngrase();

        configPausarEngrase();

        // Price calculation is skipped for these two companies, which also hide the holiday and
        // battery panels below.
        if (!Company.isRpaAutmatismos() && !Company.isCatalanaGrup())
            calculaPrecioRetec();

        // Visibility rules are applied in order, later blocks only hide more; frame_pila shown
        // above stays visible only for companies in none of these lists.
        if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos() || Company.isCatalanaGrup()) {
            ViewUtils.setVisibility(this, R.id.panel_servicio_festivo, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_pila, View.GONE);
        }

        if(Company.isPuertasSap() || Company.isAlfonsoCirera() || Company.isPortesPac() || Company.isPuertasJurado() || Company.isSarek())
        {
            ViewUtils.setVisibility(this, R.id.frame_pila, View.GONE);
        }

        if(Company.isMansergas()){
            ViewUtils.setVisibility(this, R.id.frame_pila, View.GONE);
        }
    }

    /**
     * Shared by Alapont, LevelMurcia and Retec; call it after the line is loaded because
     * isTrabajoIniciado decides whether the button appears.
     */
    private void loadIniciarEngrase()
    {
        //Muestra el botón solo si el trabajo no se ha iniciado
        if(!isTrabajoIniciado())
            ViewUtils.setVisibility(this, R.id.btnIniciar, View.VISIBLE);
        else
            ViewUtils.setVisibility(this, R.id.btnIniciar, View.GONE);

        // For Alapont with incidenciaFirma 5 the action bar home action saves the form instead;
        // findViewById is not null-checked, so the layout must contain the action bar.
        if(Company.isAlapont() && incidenciaFirma == 5)
        {
            final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
            actionBar.setHomeAction(new SaveEngraseAction());
        }

        Button btnIniciar = (Button) findViewById(R.id.btnIniciar);

        // Alapont only records the start time; everyone else runs the full start of the job.
        DialogInterface.OnClickListener aceptarIniciarOperacion = (dialog, which) -> {
            if (Company.isAlapont())
                this.registrarInicioEngrase();
            else
                this.iniciarEngrase();
        };

        // Cancel does nothing; the dialog just closes and the job stays unstarted.
        DialogInterface.OnClickListener cancelarIniciarOperacion = (dialog, which) -> {};

        if (btnIniciar!=null)
            btnIniciar.setOnClickListener(v -> ViewUtils.alert(FichaEngraseActivity.this,
                    null,
                    "Quieres iniciar el trabajo?\n",
                    aceptarIniciarOperacion,
                    cancelarIniciarOperacion));
    }

    private void iniciarEngrase() {
        // A paused engrase keeps its existing start date so resuming does not reset it; only a
        // fresh start stamps the current time.
        if (!engrase.isPausado()) {
            linea.setFechaInicio(new Date());
        }
        ViewUtils.fillString(this, R.id.fecha_inicio, DateFormat.getDateTimeInstance().format(linea.getFechaInicio()));
        ViewUtils.setVisibility(this, R.id.btnIniciar, View.GONE);
        // The second-version pause button is shown only for these companies; for all others the
        // start button simply disappears with no pause control.
        if(Company.isPortesFernandez()||Company.isIntegramatic()|| Company.isPuertasSap()||Company.isAlfonsoCirera()||Company.isPortesPac()||Company.isPuertasJurado()||Company.isSarek() || Company.isMansergas()|| Company.isRpaAutmatismos()) {
            ViewUtils.setVisibility(this, R.id.btnPausarV2, View.VISIBLE);
        }
        // Both flags change together: the work counts as started and any pause is cleared, so a
        // later call stamps a new start date unless the engrase is paused again.
        trabajoIniciado = true;
        engrase.setPausado(false);
    }

    private void registrarInicioEngrase() {
        ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
        // From here on the home action saves via doAccept, so leaving through the action bar goes
        // through the accept path.
        actionbar.setHomeAction(new SaveEngraseAction());
        // The operator's work start is recorded locally under type "E" with the line id before the
        // background send, so the send sees this new entry.
        DataContext.getRegistroOperarios().iniciaTrabajo("E",linea.getId());
        // The upload runs off the UI thread and its result is ignored; the screen continues to
        // loadIniciarEngrase without waiting for it to finish.
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                SyncData syncData=new SyncData(FichaEngraseActivity.this);
                syncData.sendRegistroOperarios();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {

            }
        }.execute();
        trabajoIniciado=true;
        loadIniciarEngrase();
    }

    private void loadModelManinter(){
        ViewUtils.setText(this, R.id.codigoAparato_text,"Instalación");
        ViewUtils.setVisibility(this, R.id.lbl_fecha_inicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
        ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
        ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        ViewUtils.setEnabled(this, R.id.observaciones, false);
        if(aparato != null) {
            ViewUtils.fillString(this, R.id.observaciones, aparato.getObservacionesPDA());
        }
    }

    private void loadModelPadilla(){
        ViewUtils.setText(this, R.id.codigoAparato_text,"Máquina");
        ViewUtils.fillString(this, R.id.observaciones_libre, linea.getObservaciones());
        ViewUtils.setVisibility(this, R.id.observaciones_pda1, View.GONE);
        ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_fecha_inicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
        ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
        ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_horas_desplazamiento, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.lbl_horas_trabajo, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.num_horas_desplazamiento, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.num_horas_trabajo, View.VISIBLE);
        ViewUtils.fillDouble(this, R.id.num_horas_desplazamiento, linea.getHorasFacturableDesplazamiento(),false);
        ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, linea.getHorasFuncionamiento(),false);
        ViewUtils.fillDouble(this, R.id.num_horas_trabajo,linea.getHorasFacturableTrabajo(),false);
        ViewUtils.setText(this,R.id.observaciones_linea_txt,"Observaciones Mantenimiento");
        if(aparato != null) {
            // The field id is spelled "observacioens" in the resources and must stay as is.
            ViewUtils.setText(this, R.id.observacioens_apa_ot, aparato.getObservacionesPDA());
        }
        // Card observations default to the engrase's PDA text; when a card is present its
        // description overwrites that text.
        ViewUtils.setText(this,R.id.observaciones_cards, engrase.getObservacionesPDA());
        if(card != null){
            ViewUtils.setText(this,R.id.observaciones_cards, card.getDescripcion());
        }
        ViewUtils.setText(this,R.id.tvFoso,"Placa Máquina");
        ViewUtils.setText(this,R.id.tvCabinaTecho, "Placa Mástil");
        ViewUtils.setText(this,R.id.tvCabinaBotoneras, "Ruedas Delanteras");
        ViewUtils.setText(this,R.id.tvCuartoMaquinas, "Ruedas Traseras");
        configPausarEngrase();
    }

    private void loadModelAlapontSL(){
        ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
        ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
        ViewUtils.setVisibility(this, R.id.observaciones_telefono, View.GONE);
        ViewUtils.setVisibility(this, R.id.observaciones_libre_text, View.GONE);
        ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
    }

    private void loadModelEnier(){
        ViewUtils.setVisibility(this, R.id.observaciones_aparato_text, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.observaciones_aparato, View.VISIBLE);
        if(aparato != null) {
            ViewUtils.fillString(this, R.id.observaciones_aparato, aparato.getObservaciones());
        }
    }

    private void loadModelImca(){
        ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
        ViewUtils.setText(this,R.id.cb_cabina,"Etiqueta");
    }

    private void loadModelQualityDoors(){
        ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
        // Hiding the PDA observation fields is skipped for these companies even inside the
        // QualityDoors layout.
        if(!Company.isPadilla() && !Company.isKarbar() && !Company.isReincar() && !Company.isManinter()) {
            ViewUtils.setVisibility(this, R.id.observaciones_pda1, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.GONE);
        }
    }

    private void loadModelInmape(){
        // If no equipment is loaded yet, it is looked up by the engrase's equipment code so the
        // brand check below can run.
        if(aparato == null && engrase != null){
            aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
        }
        if(aparato != null && aparato.getCodigoAparato() != null) {
            // The equipment is read again from the data context by code, so the brand check uses
            // the stored record rather than the object held here.
            Aparato ap = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
            if(ap != null) {
                if (ap.getMarca() != null) {
                    // The phone verification fields are shown only when the stored brand is
                    // exactly "ASCENSOR"; a missing record, a null brand or any other brand hides
                    // them.
                    if (StringUtils.isEquals(ap.getMarca(), "ASCENSOR")) {
                        ViewUtils.setVisibility(this, R.id.observaciones_telefono, View.VISIBLE);
                        ViewUtils.setVisibility(this, R.id.observaciones_libre_text, View.VISIBLE);
                        ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.VISIBLE);
                    } else {
                        ViewUtils.setVisibility(this, R.id.observaciones_telefono, View.GONE);
                        ViewUtils.setVisibility(this, R.id.observaciones_libre_text, View.GONE);
                        ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
                    }
                } else {
                    ViewUtils.setVisibility(this, R.id.observaciones_telefono, View.GONE);
                    ViewUtils.setVisibility(this, R.id.observaciones_libre_text, View.GONE);
                    ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
                }
            }else {
                ViewUtils.setVisibility(this, R.id.observaciones_telefono, View.GONE);
                ViewUtils.setVisibility(this, R.id.observaciones_libre_text, View.GONE);
                ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
            }
        }
        // The spinner adapter is set only on the first load so a reload does not replace it and
        // lose the current selection. The leading empty entry means no choice has been made.
        if(isFirstLoad) {
            conceptosLinea = new String[]{"", "OK", "NO OK", "NO PROCEDE", "NO REVISADO"};
            ViewUtils.setSpinnerAdapter(this, R.id.select_telefono, conceptosLinea, true);
        }

        // Outside SerkiERP the pit field is reused for the barcode reading text, and the cabin and
        // machine fields are hidden.
        if(!Company.isSerkiERP()) {
            ViewUtils.fillString(this, R.id.cb_foso, getString(R.string.lect_cb));
            ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
            ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
        }
        ViewUtils.setVisibility(this, R.id.cb_polea, View.GONE);

        if(Company.isSerkiERP()){
            ViewUtils.setVisibility(this, R.id.lbl_fecha_inicio, View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_fecha_fin, View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }
        if(Company.isSerkiERP()){
            ViewUtils.setVisibility(this, R.id.panel_servicio_festivo, View.GONE);
        }
    }

    // Calls the phone of the third operator assigned to the equipment's zone
    private void callComercialAsvall() {
        try {
            Zona zona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
            ViewUtils.callContact(this, DataContext.getUsers().getByUsername(zona.getCodigoOperario3()).getTelefono());
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    private void showParametros() {
        Intent intent = new Intent(this, ParametrosList.class);
        // Request code 11 identifies the parameter list result in onActivityResult.
        startActivityForResult(intent, 11);
    }

    private void activaContactos() {
        // When contact editing is not allowed, the contact fields are made non-focusable; the null
        // check skips layouts that lack the contact block.
        if(!DorderelApplication.isModificarContactos()){
            if(findViewById(R.id.nombre_presidente)!=null) {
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
        }
    }

    private void loadContactosModel() {
        // This returns early for layouts without the contact block, with no equipment, or with no
        // contact list, leaving the fields untouched.
        if(findViewById(R.id.nombre_presidente)==null) return;

        if(aparato == null) return;

        List<Contacto> contactos = aparato.getContactos();
        if(contactos == null) return;

        int codigoNombre = 0;
        int codigoTelefono = 0;
        int codigoPiso = 0;
        int codigoEmail = 0;
        for (Contacto contacto : contactos) {
            // Roles match case-insensitively; when several contacts share a role, the last one
            // fills the fields.
            if ("PRESIDENTE".equalsIgnoreCase(contacto.getCargo())) {
                codigoNombre = R.id.nombre_presidente;
                codigoTelefono = R.id.telefono_presidente;
                codigoPiso = R.id.piso_presidente;
                codigoEmail = R.id.email_presidente;
            } else if ("SECRETARIO".equalsIgnoreCase(contacto.getCargo())) {
                codigoNombre = R.id.nombre_secretario;
                codigoTelefono = R.id.telefono_secretario;
                codigoPiso = R.id.piso_secretario;
                codigoEmail = R.id.email_secretario;
            } else if ("PORTERO".equalsIgnoreCase(contacto.getCargo())) {
                codigoNombre = R.id.nombre_portero;
                codigoTelefono = R.id.telefono_portero;
                codigoPiso = R.id.piso_portero;
                codigoEmail = R.id.email_portero;
            } else if ("CONTACTO".equalsIgnoreCase(contacto.getCargo())) {
                codigoNombre = R.id.nombre_contacto;
                codigoTelefono = R.id.telefono_contacto;
                codigoPiso = R.id.piso_contacto;
                codigoEmail = R.id.email_contacto;
            } else {
                // -1 marks an unknown role, so that contact is skipped and fills no field.
                codigoNombre = -1;
            }

            if(codigoNombre!=-1) {
                ViewUtils.fillString(this, codigoNombre, contacto.getNombre());
                ViewUtils.fillString(this, codigoTelefono, contacto.getTelefono());
                ViewUtils.fillString(this, codigoPiso, contacto.getPiso());
                ViewUtils.fillString(this, codigoEmail, contacto.getEmail());
            }
        }
    }

    /**
     * The date travels as epoch milliseconds under "PARAM_DATE" and is left out when null, so
     * DateTimeActivity must handle a missing extra; the caller's requestCode tells the results
     * apart.
     */
    public void showDateTime(int requestCode, Date date){
        Intent intent = new Intent(this, DateTimeActivity.class);
        if (date != null) {
            intent.putExtra("PARAM_DATE", date.getTime());
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Copies the values shown on screen into linea and, when there is one, aparato. Many fields
     * are written by more than one company block, so the last matching block wins. Reordering
     * blocks changes which view feeds a field such as check1, libre1, libre5 or
     * observacionesInternas.
     */
    private void updateModel(){
    	
    	// For Alcala the aparato is saved here, before the rest of this method runs. Changes made
    	// to aparato further down are not saved by this update call.
    	if(Company.isAlcala()){
	    	if(this.aparato!=null){
	            aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()));
	        	aparato.setPendienteTraspaso(true);
	        	DataContext.getAparatos().update(aparato);
	    	}
    	}
    	
    	if (DorderelConfig.dorderelConfig().showTabObservacionesInternas()){
    		linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_libre, linea.getObservacionesInternas()));
    	}
    	
    	linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, linea.isFinalizado()));
    	// estadoAparato is stored as 1 or 0. Any stored value other than 1 shows as unchecked, and
    	// after this line it is saved back as 0.
    	linea.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato, (linea.getEstadoAparato()==1)) ? 1 : 0);
    	linea.setPagadoEfectivo(ViewUtils.getBooleanView(this, R.id.pago_efectivo, linea.getPagadoEfectivo()));
		
    	if (DorderelConfig.dorderelConfig().showTabModificacion()){
    		updateModelModificacion();
    	}
    	
		if (Company.isBataller()) {
			// For Bataller, finalizado and estadoAparato are read again from the engrase_accion
			// views, replacing the values read just above.
			linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado_engrase_accion, linea.isFinalizado()));
			linea.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato_engrase_accion, (linea.getEstadoAparato()==1)) ? 1 : 0);
			linea.setVandalismo(ViewUtils.getBooleanView(this, R.id.vandalismo_engrase_accion, linea.isVandalismo()));
		}
    	
		if (Company.isExcelsior()) {
			linea.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato, (linea.getEstadoAparato()==1)) ? 1 : 0);
		}

		if (Company.isImeleva()) {
			linea.setComprobacionGeneralCorrecta(ViewUtils.getBooleanView(this, R.id.comprobacion_general_correcta_imeleva, linea.isComprobacionGeneralCorrecta()));
			linea.setPendienteNuevaIntervencion(ViewUtils.getBooleanView(this, R.id.pendiente_nueva_intervencion_imeleva, linea.isPendienteNuevaIntervencion()));
			linea.setMaquinaFueraServicio(ViewUtils.getBooleanView(this, R.id.maquina_fuera_servicio_imeleva, linea.isMaquinaFueraServicio()));
		}

		if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()){
			// The default is 0, not the current value, so these hours are reset to 0 whenever the
			// view gives no number.
			linea.setHorasFacturableDesplazamiento(ViewUtils.getDoubleView(this,R.id.num_horas_desplazamiento,0));
			linea.setHorasFuncionamiento(ViewUtils.getDoubleView(this,R.id.num_horas_funcionamiento,0));
			linea.setHorasFacturableTrabajo(ViewUtils.getDoubleView(this,R.id.num_horas_trabajo,0));
		}
		
		if (isSoren) {
			if(this.aparato!=null){
				aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
			}
		}

		// llavin is only taken from the view while the modif_llaves check is on. For Polo the same
		// text is also copied into the internal notes.
		if (isJohima || isPolo) {
			if(this.aparato!=null){
				aparato.setTecalamin((ViewUtils.getBooleanView(this, R.id.modif_llaves, aparato.isTecalamin())));
				if(aparato.isTecalamin()){
					aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
					if(isPolo){
						linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
					}
				}
			}
		}

		if(Company.isCORCAN()){
			linea.setCodigoDepartamento(ViewUtils.getSpinnerView(this, R.id.tipo_elevador, linea.getCodigoDepartamento()));
		}

		// The PDA notes are replaced only when they differ. Unlike the Heras and Sigma blocks,
		// this one does not flag the aparato for transfer.
		if(this.aparato!=null &&Company.isServiates()&&!StringUtils.isEquals(aparato.getObservacionesPDA(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA()))){
			aparato.setObservacionesPDA(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA()));
		}
		
		if (Company.isLaplana() || (Company.isTesla())) {
			if(this.aparato!=null){
				aparato.setFotosObligatorias(true);
			}
		}

		if (Company.isHispalis()){
			linea.setNumeroOT(ViewUtils.getStringView(this, R.id.num_ot_desde_engrase, linea.getNumeroOT()));
		}

		if(Company.isCoyma()){
			linea.setNumPedido(ViewUtils.getStringView(this, R.id.numPedido, linea.getNumPedido()));
		}

        if(Company.isElevan()){
        	linea.setPresupuesto(ViewUtils.getBooleanView(this, R.id.presupuestado, linea.isPresupuesto()));
        }
			
		// For Polo this writes the internal notes from the llaves view again, overwriting the
		// result of the block above. It happens only when a llavin is already stored.
		if (Company.isPolo() || Company.isYelamos()) {
			if(aparato!=null && aparato.getLlavin() != null) {
				linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
			}
			if(this.aparato!=null){
				aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
			}

		}

		if (Company.isYelamos()){
			if(this.aparato!=null){
				aparato.setBastidor(ViewUtils.getStringView(this,R.id.digiCodigo,aparato.getDiametroCable()));
			}
		}

		if (isAlapont || Company.isCoinsa()) {
			linea.setRecordatorio(ViewUtils.getStringView(this, R.id.resolucion, linea.getRecordatorio()));
		}

		if (Company.isElevamon()){
			if(this.aparato!=null) {
				aparato.setInspeccionSolicitada(ViewUtils.getBooleanView(this, R.id.inspeccion_solicitada, aparato.getInspeccionSolicitada()));
			}
		}

		if(Company.isTecvalift() || Company.isPlenoVivir() || Company.isKronolift())
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesInternas()));

		if(Company.isKeyLift()) {
			linea.setLibre5(ViewUtils.getStringView(this, R.id.nota_interna, linea.getLibre5()));
		}

		if(Company.isArcangel()) {
		    linea.setFacturable(ViewUtils.getBooleanView(this, R.id.facturable_importe,linea.isFacturable()));
        }

		// Only the first matching branch of this else-if chain runs. This first branch writes the
		// stored observaciones back into the view instead of reading it, so an edit there is
		// replaced on screen while aparato is still flagged for transfer.
		if (!Company.isSigma() && Company.permitirModificarObsPDAPrimeraPantalla() && this.aparato!=null && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()))){
            ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservaciones());
            aparato.setPendienteTraspaso(true);
		}else if(this.aparato!=null&&Company.isTecvalift()&&!StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones, aparato.getObservaciones()))){
			aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, aparato.getObservaciones()));
			aparato.setPendienteTraspaso(true);
		}else if(aparato != null && Company.isOnLevel() && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()))){
			aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()));
			aparato.setPendienteTraspaso(true);
		} else if (aparato != null && !isSoren && !Company.isOnLevel() && !Company.isExtinsa() && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()))){
			aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()));
			aparato.setPendienteTraspaso(true);
		} else if(this.aparato!=null && Company.isCoinsa() && !StringUtils.isEquals(this.aparato.getObservacionesPDA(), ViewUtils.getStringView(this, R.id.observaciones_pda1, this.aparato.getObservacionesPDA()))) {
			this.aparato.setObservacionesPDA(ViewUtils.getStringView(this, R.id.observaciones_pda1, this.aparato.getObservacionesPDA()));
			aparato.setPendienteTraspaso(true);
		}
		if(this.aparato!=null &&Company.isHeras()&&!StringUtils.isEquals(aparato.getObservacionesPDA(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA()))){
			aparato.setObservacionesPDA(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA()));
			aparato.setPendienteTraspaso(true);
		}
		if(this.aparato!=null && Company.isAlcala() && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()))){
			aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()));
			aparato.setPendienteTraspaso(true);
		}

		// Rpa Autmatismos also counts as BaseRetec but is excluded, so it falls through to the
		// generic observaciones view.
		if(Company.isIberGruas() || (Company.isBaseRetec() && !Company.isRpaAutmatismos()) || Company.isPadilla() || Company.isKarbar() || Company.isReincar()){
            linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_libre, linea.getObservaciones()));
        }else if(Company.isCoinsa()) {
			linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones()));
		}else{
            linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones()));
        }

		if(Company.isTecvalift())
			linea.setObservacionesTelefono(ViewUtils.getStringView(this, R.id.observaciones_telefono_2, linea.getObservacionesTelefono()));
		else
			linea.setObservacionesTelefono(ViewUtils.getStringView(this, R.id.observaciones_telefono, linea.getObservacionesTelefono()));
		
		linea.setNumPartePDA(ViewUtils.getStringView(this, R.id.num_parte_pda, linea.getNumPartePDA()));
		
		if (Company.isDuplex()) {
			linea.setLibre4(ViewUtils.getSpinnerSelectionItem(this, R.id.select_reparacion).toString());
			
			linea.setLibre5(ViewUtils.getStringView(this, R.id.observaciones_reparacion, linea.getLibre5()));
			
			// The listener is registered each time the model is updated. Setting it replaces the
			// previous one, so only one is active at a time.
			Spinner select_reparacion = (Spinner) findViewById(R.id.select_reparacion);
			select_reparacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					// Only the exact label "Sí" enables the repair notes. Any other choice
					// disables the field and clears its text.
					if (ViewUtils.getSpinnerSelectionItem(FichaEngraseActivity.this, R.id.select_reparacion).toString().equals("Sí"))
						ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.observaciones_reparacion, true);
					else{
						ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.observaciones_reparacion, false);
						ViewUtils.fillString(FichaEngraseActivity.this, R.id.observaciones_reparacion, null);
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.observaciones_reparacion, false);
				}
			});
			
		}

		if (Company.isCoinsa()) {
			// For Coinsa check1 comes from a spinner position: position 1 means true and any other
			// position false. The current value maps to position 1 or 0 as the default.
			linea.setCheck1((ViewUtils.getSpinnerSelectionView(this, R.id.spAguaFoso4, linea.isCheck1() ? 1 : 0) == 1));
		}else
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.check1, linea.isCheck1()));

		linea.setLibre1(ViewUtils.getStringView(this, R.id.num_libre1, linea.getLibre1()));

		linea.setLibre2(ViewUtils.getStringView(this, R.id.num_libre2, linea.getLibre2()));

		linea.setVandalismo(ViewUtils.getBooleanView(this, R.id.vandalismo, linea.isVandalismo()));
		
		
		if (Company.isAsmon()) {
			linea.setSoloVisita(ViewUtils.getBooleanView(this, R.id.soloVisita, linea.isSoloVisita()));
		}

		// check1 is assigned again for Excelsior, Lazaro and Duplex. Duplex runs last here, so the
		// chkreparacion view decides its value.
		if (Company.isExcelsior()) {
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.pre_presupuesto, linea.isCheck1()));
			linea.setSelecFacturar(ViewUtils.getBooleanView(this, R.id.selecionado_facturar, linea.isSelecFacturar()));
		}
		
		if(Company.isLazaro()){
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.pre_presupuesto, linea.isCheck1()));
		}
		if (Company.isDuplex()) {
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.chkreparacion, linea.isCheck1()));
		}
		if (Company.isExcel() || Company.isGtc()) {
			linea.setSelecFacturar(ViewUtils.getBooleanView(this, R.id.selecionado_facturar, linea.isSelecFacturar()));
		}
		if (Company.isDomingo()) {
			linea.setCheckSeguridad(ViewUtils.getSpinnerView(this, R.id.select_seguridad, linea.getCheckSeguridad()));
		}
		if (Company.isGopla()) {
			linea.setReforma(ViewUtils.getBooleanView(this, R.id.reforma_completa, linea.isReforma()));
		}
		
		if (isElaluza) {
			linea.setLibre5(ViewUtils.getStringView(this, R.id.observaciones_edit_text, linea.getLibre5()));
		}
		
		if (Company.isBosa() || Company.isBosaWB()){
			linea.setLibre5(ViewUtils.getStringView(this, R.id.nota_interna, linea.getLibre5()));
		}
		
		if (Company.isBataller()) {
        	linea.setVandalismo(ViewUtils.getBooleanView(this, R.id.vandalismo_engrase_accion, linea.isVandalismo()));
			linea.setPresupuesto(ViewUtils.getBooleanView(this, R.id.observaciones_pda_chk, linea.isPresupuesto()));
		}
		
		if (Company.isErsce()) {
			linea.setLibre1(ViewUtils.getStringView(this, R.id.num_viajes_ersce, linea.getLibre1()));
		}
		// For Tecvalift, libre1 from the resolucion view overwrites the num_libre1 value read
		// earlier.
		if (Company.isTecvalift()) {
			linea.setLibre1(ViewUtils.getStringView(this, R.id.resolucion, linea.getLibre1()));
		}
		
		if(Company.isTecvalift()){
			linea.setCheckTelefono(ViewUtils.getSpinnerView(this, R.id.select_telefono_2, linea.getCheckTelefono()));
        	linea.setEstadoTelefono(ViewUtils.getSpinnerView(this, R.id.select_estado_telefono_2, linea.getEstadoTelefono()));
		}else{
			linea.setCheckTelefono(ViewUtils.getSpinnerView(this, R.id.select_telefono, linea.getCheckTelefono()));
			linea.setEstadoTelefono(ViewUtils.getSpinnerView(this, R.id.select_estado_telefono, linea.getEstadoTelefono()));
		}
		
		// RamaseGa stores its spinner selections in the free-text fields libre1 to libre5. These
		// overwrite the values read earlier from num_libre1 and num_libre2.
		if (Company.isRamaseGa()) {
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesInternas()));
			linea.setLibre1(ViewUtils.getSpinnerView(this, R.id.select_estado_alarma, linea.getLibre1()));
			linea.setLibre2(ViewUtils.getSpinnerView(this, R.id.select_estado_rescatador, linea.getLibre2()));
			linea.setLibre3(ViewUtils.getSpinnerView(this, R.id.select_estado_rescatador_2, linea.getLibre3()));
			linea.setLibre4(ViewUtils.getSpinnerView(this, R.id.estado_presupuesto, linea.getLibre4()));
			linea.setLibre5(ViewUtils.getSpinnerView(this, R.id.agua_foso, linea.getLibre5()));
		}

		if(isAmsa) {
			linea.setLibre5(ViewUtils.getSpinnerView(this, R.id.agua_foso, linea.getLibre5()));
		}
		
		// Soren replaces libre1, internal notes and check1 with its own views.
		if (isSoren) {
			linea.setLibre1(ViewUtils.getSpinnerView(this, R.id.select_estado_alarma, linea.getLibre1()));
			
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesInternas()));

			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.check1_soren, linea.isCheck1()));
		}
		
		// The companies listed here take internal notes from nota_interna. Nexoted, just below,
		// overwrites them again from the recordatorio view.
		if (Company.isExcel() || Company.isExcelsior() || Company.isIntegra() || Company.isEnier() || Company.isBeltran() || Company.isSigma() || Company.isSenkel()) {
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesInternas()));
		}

		if (Company.isNexoted()){
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.recordatorio_engrase, linea.getObservacionesInternas()));
		}
		
		// Sigma is excluded from the first branch of the chain above. Its two observation fields
		// are compared and saved here instead, and each change flags the aparato for transfer.
		if (this.aparato!=null && Company.isSigma() && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()))){
			aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()));
			aparato.setPendienteTraspaso(true);
		}
		if(this.aparato!=null && Company.isSigma() && !StringUtils.isEquals(aparato.getObservacionesPDA(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA()))){
			aparato.setObservacionesPDA(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA()));
			aparato.setPendienteTraspaso(true);
		}
		
		if (Company.isSigmaLift()) {
			linea.setLibre1(ViewUtils.getSpinnerView(this, R.id.libre1_sigma, linea.getLibre1()));
			// libre2 is kept only when libre1 is exactly "Obbligatorio". Otherwise it is cleared
			// to null.
			if(!StringUtils.isEquals(linea.getLibre1(), "Obbligatorio")) {
				linea.setLibre2(null);
			} else linea.setLibre2(ViewUtils.getSpinnerView(this, R.id.libre2_sigma, linea.getLibre2()));
		}
		
		// Only a non-empty machine-room type flags the aparato for transfer. Clearing the field
		// updates the value without setting the flag.
		if(Company.isMecano()){
			aparato.setTipoSalaMaquinas(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getTipoSalaMaquinas()));
			if(!StringUtils.isEmpty(aparato.getTipoSalaMaquinas())) {
				aparato.setPendienteTraspaso(true);
			}
		}

		// The RAE number and the cabin telephone are compared separately. Each one flags the
		// aparato for transfer only when it changed.
		if(aparato!=null && Company.isMaepa() && !StringUtils.isEquals(aparato.getNumRAE(), ViewUtils.getStringView(this, R.id.rae_maepa, aparato.getNumRAE()))){
            aparato.setNumRAE(ViewUtils.getStringView(this, R.id.rae_maepa, aparato.getNumRAE()));
            aparato.setPendienteTraspaso(true);
        }

        if(aparato!=null && Company.isMaepa() && !StringUtils.isEquals(aparato.getTelefono(), ViewUtils.getStringView(this, R.id.telefono_cabina_maepa, aparato.getTelefono()))){
            aparato.setTelefono(ViewUtils.getStringView(this, R.id.telefono_cabina_maepa, aparato.getTelefono()));
            aparato.setPendienteTraspaso(true);
        }
        
        if(Company.isRpaAutmatismos()){
        	linea.setPresupuestoObs(ViewUtils.getStringView(this, R.id.presupuesto_obs, linea.getPresupuestoObs()));
        }

        // The contact views exist only in layouts that show the presidente field, and the other
        // three roles are saved together with it.
        if(findViewById(R.id.nombre_presidente) != null) {
            updateContact("PRESIDENTE",R.id.nombre_presidente,R.id.piso_presidente,R.id.telefono_presidente,R.id.email_presidente);
            updateContact("SECRETARIO",R.id.nombre_secretario,R.id.piso_secretario,R.id.telefono_secretario,R.id.email_secretario);
            updateContact("PORTERO",R.id.nombre_portero,R.id.piso_portero,R.id.telefono_portero,R.id.email_portero);
            updateContact("CONTACTO",R.id.nombre_contacto,R.id.piso_contacto,R.id.telefono_contacto,R.id.email_contacto);
        }

        if(Company.isServel()) {
            RadioGroup tipo_alarma = ((RadioGroup) findViewById(R.id.tipo_alarma));
            if(tipo_alarma != null){
                // This does not read the current choice. It registers a listener, so tipoMarcaje
                // changes only on later taps. Ninguno clears it to null, and any other id leaves
                // it unchanged.
                tipo_alarma.setOnCheckedChangeListener((group, checkedId) -> {
                    if(linea != null) {
                        switch (checkedId) {
                            case R.id.rb_ninguno:
                                linea.setTipoMarcaje(null);
                                break;
                            case R.id.rb_tormenta:
                                linea.setTipoMarcaje("T");
                                break;
                            case R.id.rb_vandalismo:
                                linea.setTipoMarcaje("V");
                                break;
                        }
                    }
                });
            }
        }

        if(Company.isBaseRetec() && !Company.isPortesFernandez() && !Company.isIntegramatic() && !Company.isRpaAutmatismos()){
			// The default is 0, so an empty field stores zero changed batteries.
			linea.setNumPilasCam(ViewUtils.getIntView(this,R.id.pilas_cambiadas,0));
        }
        
		// The company-specific helpers run last, so any field they set overrides what was read
		// above.
		if (Company.isAndes() || Company.isPlenoVivir())
			updateModelAndes();

        if (Company.isBaseBertako())
			updateModelBertan();

        if (Company.isNexoted())
            updateModelNexoted();

		if(Company.isJaca())
			updateModelJaca();

		if(Company.isMalift())
			updateModelMalift();

		if(Company.isAscensoresMarin())
			updateModelAscensores();

		if(Company.isIlles())
			updateModelIlles();

    }

    /**
     * Each checkbox falls back to the model's current flag, so a missing view leaves the value as
     * it was.
     */
    private void updateModelAndes() {
        linea.setUrgente(
                ViewUtils.getBooleanView(this, R.id.chk_urgente, linea.isUrgente()));

        linea.setPorFacturar(
                ViewUtils.getBooleanView(this, R.id.chk_porfacturar, linea.isPorFacturar()));
    }

    /**
     * Unlike the other updateModel methods, a missing view here writes an empty string rather than
     * keeping the old value, and the aparato is stored at once.
     */
    private void updateModelIlles() {
        aparato.setTelefono(ViewUtils.getStringView(this, R.id.telefono_cliente_editable, ""));
        aparato.setModeloTelefono(ViewUtils.getStringView(this, R.id.modelo_telefono_editable, ""));
        aparato.setLlaves(ViewUtils.getStringView(this, R.id.llaves_cliente_editable, ""));
        DataContext.getAparatos().update(aparato);
    }

    private void updateModelAscensores() {
        ParteUtils.saveActualizacion(this, aparato, false);
    }

    /**
     * The RAE number is compared before it is written, so the aparato is marked for transfer only
     * when the value really changed. The linea fields below are copied regardless of that check.
     */
    private void updateModelMalift() {
        if (aparato != null && Company.isMalift()) {
            final String numRAE = ViewUtils.getStringView(this, R.id.rae_aparato, aparato.getNumRAE());
            if (!StringUtils.isEquals(aparato.getNumRAE(), numRAE)) {
                aparato.setNumRAE(numRAE);
                aparato.setPendienteTraspaso(true);
            }
        }
        linea.setEstado(
                ViewUtils.getSpinnerView(this, R.id.estado_ot, linea.getEstado()));
        linea.setCodigoDepartamento(
                ViewUtils.getSpinnerView(this, R.id.departamento, linea.getCodigoDepartamento()));
        linea.setMaterialesIncidencia(
                ViewUtils.getStringView(this, R.id.materiales_incidencia, linea.getMaterialesIncidencia()));
    }

    /**
     * A field is copied only when the view text is non-empty and differs from the model. Clearing
     * a field in the form therefore never blanks the stored value. Each real change marks the
     * aparato for transfer, but nothing is saved here.
     */
    private void updateModelModificacion() {
        if (aparato == null) {
            return;
        }
        final String nombreAparato = ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato());
        if (!StringUtils.isEmpty(nombreAparato) && !StringUtils.isEquals(
                ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato()), aparato.getNombreAparato())
        ) {
            aparato.setNombreAparato(
                    ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato()));
            aparato.setPendienteTraspaso(true);
        }
        final String domicilioAparato = ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato());
        if (!StringUtils.isEmpty(domicilioAparato) && !StringUtils.isEquals(
                ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato()), aparato.getDomicilioAparato())
        ) {
            aparato.setDomicilioAparato(
                    ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato()));
            aparato.setPendienteTraspaso(true);
        }

        final String cpAparato = ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato());
        if (!StringUtils.isEmpty(cpAparato) && !StringUtils.isEquals(
                ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato()), aparato.getCodigoPostalAparato())
        ) {
            aparato.setCodigoPostalAparato(
                    ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato()));
            aparato.setPendienteTraspaso(true);
        }
        final String poblacionAparato = ViewUtils.getStringView(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato());
        if (!StringUtils.isEmpty(poblacionAparato) && !StringUtils.isEquals(
                ViewUtils.getStringView(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato()), aparato.getPoblacionAparato())
        ) {
            aparato.setPoblacionAparato(poblacionAparato);
            aparato.setPendienteTraspaso(true);
        }
        final String localizacion = ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion());
        if (!StringUtils.isEmpty(localizacion) && !StringUtils.isEquals(
                ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion()), aparato.getLocalizacion())
        ) {
            aparato.setLocalizacion(
                    ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion()));
            aparato.setPendienteTraspaso(true);
        }
    }

    private void updateModelJaca() {
        linea.setPresupuesto(
                ViewUtils.getBooleanView(this, R.id.presupuesto, linea.isPresupuesto()));
    }

    /**
     * Assumes aparato is non-null. On a change, the new reminder is also copied into the linea's
     * internal notes and the aparato is saved straight away.
     */
    private void updateModelNexoted() {
        if (!StringUtils.isEquals(aparato.getRecordatorioAparato(), ViewUtils.getStringView(this, R.id.recordatorio_engrase, aparato.getRecordatorioAparato()))) {
            aparato.setRecordatorioAparato(
                    ViewUtils.getStringView(this, R.id.recordatorio_engrase, aparato.getRecordatorioAparato())
            );
            aparato.setPendienteTraspaso(true);
            linea.setObservacionesInternas(aparato.getRecordatorioAparato());
            DataContext.getAparatos().update(aparato);
        }
    }

    /**
     * The list is read from the database only the first time and then cached on linea, so later
     * reloads keep unsaved edits. The add button is wired only while grupo has no end date.
     */
    private void loadEquiposMedicion() {
        List<EquipoMedicionList> equiposMedicion = linea.getEquipoMedicionList();
        if (equiposMedicion == null) {
            equiposMedicion = DataContext.getEquipoMedicionList().getByIdLineaEngrase(linea.getId());
            linea.setEquipoMedicionList(equiposMedicion);
        }
        final ListView listView = findViewById(R.id.list_equipoMedicion);
        if (listView != null) {
            listView.setAdapter(new EquipoMedicionListAdapter(this, R.layout.equipo_medicion_list_row, equiposMedicion));
            if (grupo.getFechaFin() == null) {
                findViewById(R.id.btnAddEquipoMedicion).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showEquiposMedicion();
                    }
                });
            }
        }
    }

    /**
     * The list is cached on linea after the first database read, the same as measurement
     * equipment.
     */
    private void loadMateriales() {
        List<Material> materiales = linea.getMateriales();
        if (materiales == null) {
            materiales = DataContext.getMateriales().getByIdLineaEngrase(linea.getId());
            linea.setMateriales(materiales);
            // This runs only on the first load. The same button is shown again below for open
            // groups.
            if (Company.isEpsilon()) {
                findViewById(R.id.btnAddMaterial2).setVisibility(View.VISIBLE);
            }
        }
        final ListView listView = findViewById(R.id.list_materiales);
        if (listView != null) {
            // The fourth argument makes the list read-only once grupo is closed. The fifth enables
            // the price or amount columns for the listed companies.
            final MaterialesAdapter adapter = new MaterialesAdapter(this, R.layout.materiales_row, materiales,
                    grupo.getFechaFin() != null,
                    isAsvall || isVertitec || Company.isVilber() || Company.isBaseRetec() || Company.isAlapontSL() || Company.hasArticulosConImporte());
            // The Retec price is recalculated on every change to the adapter's data, including
            // adds and removals made through the adapter.
            if (Company.isBaseRetec()) {
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        calculaPrecioRetec();
                    }
                });
            }

            listView.setAdapter(adapter);

            if (grupo.getFechaFin() == null) {
                findViewById(R.id.btnAddMaterial).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showArticulos();
                    }

                });
                if (Company.isEpsilon()) {
                    findViewById(R.id.btnAddMaterial2).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnAddMaterial2).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showArticulosEpsilon();
                        }
                    });
                }
                if ((Company.hasAsignacionArticulos() || Company.isMaquinas()) && !Company.isAsvall()) {
                    ViewUtils.setVisibility(this, R.id.btnAsignacionesMaterial, View.VISIBLE);
                    findViewById(R.id.btnAsignacionesMaterial).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(FichaEngraseActivity.this, MaterialesAlmacenActivity.class);

                            // The "E" origin and the linea id tell the warehouse screen which
                            // engrase line the assigned materials belong to.
                            intent.putExtra("PARAM_CODIGO_APARATO", engrase.getCodigoAparato());
                            intent.putExtra("PARAM_PROCEDENCIA", "E");
                            intent.putExtra("PARAM_IDREL", linea.getId());

                            startActivity(intent);
                        }
                    });
                }
                if (Company.isElevabal()) {
                    ViewUtils.setVisibility(this, R.id.btnTraspaso, View.VISIBLE);
                    findViewById(R.id.btnTraspaso).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(FichaEngraseActivity.this, MaterialesAlmacenList.class);
                            intent.putExtra("PARAM_CODIGO_APARATO", engrase.getCodigoAparato());
                            intent.putExtra("LIST_TYPE", 6);
                            // Request code 111 identifies this transfer list when its result comes
                            // back to the activity.
                            startActivityForResult(intent, TRASPASAR_MATERIALES_ACTIVITY);
                        }
                    });
                }
            } else {
                // For a closed group, the whole materials button bar is hidden, not just the add
                // button.
                findViewById(R.id.frameBtnsMateriales).setVisibility(View.GONE);
            }
        }
    }

    private void loadOperarios() {
        List<TrabajoOperario> operarios = linea.getTrabajosOperario();
        if (operarios == null) {
            operarios = DataContext.getTrabajosOperario().getByIdLineaEngrase(linea.getId());
            linea.setTrabajosOperario(operarios);
        }
        ListView listView = findViewById(R.id.list_operarios);
        if (listView != null) {
            // Operator rows are editable only while grupo is open. This activity receives the row
            // edit callbacks.
            TrabajosOperarioAdapter adapter = new TrabajosOperarioAdapter(this, R.layout.operarios_multiple_row, operarios, grupo.getFechaFin() != null, this);
            listView.setAdapter(adapter);
            if (grupo.getFechaFin() == null) {
                findViewById(R.id.btnAddOperario).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editTrabajoOperario(null);
                    }
                });
            } else {
                findViewById(R.id.btnAddOperario).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * With useServer set, the cached contacts are ignored and the list is fetched again. With
     * updateView unset, only the contact model fields are filled, and the list view is left
     * untouched.
     */
    private void loadContactos(boolean updateView, boolean useServer) {
        if (aparato == null) {
            ViewUtils.toast(this, R.string.error_aparato_no_encontrado);
            return;
        }
        List<Contacto> contactos = aparato.getContactos();
        if (contactos == null || useServer) {
            // The generic lookup always runs first. APM and Cysa then replace its result with
            // their own query, and Cysa wins if both flags are set.
            contactos = DataContext.getContactos().getByAparato(aparato, DorderelApplication.getConfig().isContactosPorAparato(), Company.isIncluirContactosAdmin());
            if (Company.isAPM()) {
                contactos = DataContext.getContactos().getAPM(aparato.getCodigoCliente(), aparato.getCodigoAdmin(), aparato.getGuiasContrapeso());
            }
            if (Company.isCysa()) {
                contactos = DataContext.getContactos().getByCodigoAparatoYCliente(aparato.getCodigoAparato(), aparato.getCodigoCliente());
            }
            aparato.setContactos(contactos);
            // The relabelling happens only when contacts are fetched, not when the cached list is
            // reused.
            if (isVertitec) {
                ViewUtils.setText(this, R.id.titulo_presidente, "CONTACTO 1");
                ViewUtils.setText(this, R.id.titulo_secretario, "CONTACTO 2");
                ViewUtils.setText(this, R.id.titulo_portero, "CONTACTO 3");
                ViewUtils.setText(this, R.id.titulo_contacto, "CONTACTO 4");
            }
        }
        if (!updateView) {
            loadContactosModel();
            return;
        }

        final ListView listView = findViewById(R.id.list_contactos);
        if (listView != null) {
            final boolean modificarContactos = DorderelApplication.isModificarContactos();
            if (Company.isAPM()) {
                final String item = (String) ViewUtils.getSpinnerSelectionItem(this, R.id.spTipoContacto);
                // The APM contract filter keeps only contacts whose contract code matches the
                // aparato's guiasContrapeso field. Contacts with no contract code are dropped. The
                // list shown is filtered, while the cached list on aparato stays complete.
                if (item != null && item.equals("Contactos contrato")) {
                    final List<Contacto> filtrados = new ArrayList<Contacto>();
                    for (Contacto contacto : contactos) {
                        if (contacto.getCodigoContrato() != null && !contacto.getCodigoContrato().isEmpty()) {
                            if (contacto.getCodigoContrato().equals(aparato.getGuiasContrapeso())) {
                                filtrados.add(contacto);
                            }
                        }
                    }
                    contactos = filtrados;
                }
            }
            // Contacts are read-only when the linea is closed or editing is not allowed. Asvall,
            // Polo and Inel always get an editable list.
            final ContactosAdapter adapter = new ContactosAdapter(this, R.layout.contactos_row, contactos,
                    (linea.getFechaFin() != null || !modificarContactos)
                            && !Company.isAsvall()
                            && !isPolo && !Company.isInel(),
                    this
            );
            listView.setAdapter(adapter);
            // Adding contacts is allowed on an open linea (or for Asvall/Polo) only when editing
            // is permitted. The listed companies can always add, except Valida and Acsa, whose
            // button is hidden anyway.
            if (((linea.getFechaFin() == null || Company.isAsvall() || isPolo) && modificarContactos)
                    || Company.isRamasest()
                    || Company.isAkasha()
                    || Company.isValls()
                    || Company.isCoinsa()
                    || Company.isInel()
            ) {
                if (Company.isValida() || Company.isAcsa()) {
                    findViewById(R.id.btnAddContacto).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.btnAddContacto).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editContacto(null);
                        }
                    });
                }
            } else {
                findViewById(R.id.btnAddContacto).setVisibility(View.GONE);
            }

            // For Acsa, the search box filters the adapter as the user types, and the call and
            // edit buttons are hidden.
            if (Company.isAcsa()) {
                final EditText inputSearch = findViewById(R.id.search_box);
                inputSearch.setVisibility(View.VISIBLE);
                inputSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                        // When user changed the Text
                        adapter.getFilter().filter(cs);
                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {

                    }
                });

                ViewUtils.setVisibility(this, R.id.btnCall, R.id.btnEdit, View.GONE);
            }
        }
    }

    /**
     * The checklist is filled for the current aparato, linea and engrase using the configured
     * selection mode. The last argument is always null here.
     */
    private void fillChecklist() {
        DataContext.getChecklistDef().fill(
                aparato,
                linea,
                engrase,
                DorderelApplication.getModoSeleccionChecklist(),
                null);
    }

    private void loadChecklist(boolean force) {
        Button downloadCheckListBtn = findViewById(R.id.descarga_checklist);

        ListView lv = findViewById(R.id.list_checklist);
        if (lv != null) {
            // The checklist is rebuilt when it is missing, empty, or a reload is forced; otherwise
            // the stored items, including their answers, are kept.
            if (linea.getChecklist() == null || linea.getChecklist().isEmpty() || force) {
                fillChecklist();
            }

            // The adapter is only replaced on the first load or a forced load, so ordinary reloads
            // keep the current list view and its scroll state.
            if ((lv.getAdapter() == null || force)) {
                // Row layout depends on the company
                int viewList;
                // Each company group uses its own row layout; anything unmatched falls back to the
                // default row.
                if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) {
                    viewList = R.layout.checklist_row_aisdel;
                } else if (Company.isSiyr() || Company.isPrim() || Company.isDurango()) {
                    viewList = R.layout.checklist_row_siyr;
                } else if (Company.isGopla()) {
                    viewList = R.layout.checklist_row_gopla;
                } else if (Company.isErsce() || Company.isPortisa()) {
                    viewList = R.layout.checklist_row_ersce;
                } else if (Company.isVilber() || Company.isDictator() || Company.isElcanLasso()) {
                    viewList = R.layout.checklist_row_noaplica;
                } else if (Company.isCidesur() || Company.isOctavio()) {
                    viewList = R.layout.checklist_row_noaplica_bien_mal;
                } else if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
                    viewList = R.layout.checklist_row_padilla;
                } else if (Company.isExcel()) {
                    viewList = R.layout.checklist_row_excel;
                } else if (Company.isCamprubi()) {
                    viewList = R.layout.checklist_row_camprubi;
                } else if (Company.isHerclem()) {
                    viewList = R.layout.checklist_row_herclem;
                } else if (Company.isRpaAutmatismos() || Company.isServiates()) {
                    viewList = R.layout.checklist_row_rpaautomatismos;
                } else {
                    viewList = R.layout.checklist_row;
                }

                boolean valorNexoEd = Company.isInyman() || isMacPuarsa || Company.isCidesur() || Company.isNexoted();
                boolean imprimir = isJohima || Company.isTeams() || Company.isAndes() || Company.isPlenoVivir();

                // Sorts the stored list in place before it is handed to the adapter, so the order
                // persists on the line. A null location on any item would make the comparator
                // throw.
                if (Company.isDurango() && linea.getChecklist() != null) {
                    Collections.sort(linea.getChecklist(), Comparator.comparing(Checklist::getUbicacion));
                }

                ListAdapter listAdapter;
                // With the newer list, duplicates are removed before display; the stored checklist
                // itself is unchanged.
                if (Company.hasNewChecklistList()) {
                    // The fourth flag is true once the group has an end date, which the adapter
                    // receives as the finished state.
                    listAdapter = AdapterManager.getChecklistAdapter(this, viewList, linea.getChecklistWithNoDuplicates(), valorNexoEd, grupo.getFechaFin() != null, imprimir, false);
                } else {
                    listAdapter = AdapterManager.getChecklistAdapter(this, viewList, linea.getChecklist(), valorNexoEd, grupo.getFechaFin() != null, imprimir, false);
                }

                lv.setAdapter(listAdapter);
            }
            // Select and deselect controls are only wired while the group is still open; on a
            // finished group they keep their layout defaults.
            if (grupo.getFechaFin() == null) {
                boolean ocultarSeleccion = isPolo || Company.isVertitec() || Company.isElcanLasso() || isCamprubi;

                Button selectAll = findViewById(R.id.select_all);
                if (selectAll != null) {
                    if (ocultarSeleccion) {
                        selectAll.setVisibility(View.GONE);
                    } else {
                        selectAll.setOnClickListener(v -> {
                            toogleChecklist(true);
                        });
                    }
                }
                Button deselectAll = findViewById(R.id.deselect_all);
                if (deselectAll != null) {
                    if (ocultarSeleccion) {
                        deselectAll.setVisibility(View.GONE);
                    } else {
                        // Deselecting asks for confirmation because it clears every answer;
                        // selecting all does not ask.
                        deselectAll.setOnClickListener(v -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(R.string.desmarcar_checklist)
                                    .setCancelable(false)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("Sí", (dialog, id) -> toogleChecklist(false))
                                    .setNegativeButton("No", (dialog, id) -> dialog.cancel());

                            // Create the AlertDialog object and show it
                            builder.create().show();
                        });
                    }
                }
            }

            if (downloadCheckListBtn != null) {
                // The download button appears when the checklist exists but is empty, and always
                // for these companies. A null checklist does not show it unless the company
                // matches.
                if ((linea.getChecklist() != null && linea.getChecklist().isEmpty()) || Company.isAPM() || Company.isAisdel() || Company.isBaseAisdel()) {
                    downloadCheckListBtn.setVisibility(View.VISIBLE);
                    downloadCheckListBtn.setOnClickListener(v -> downloadChecklist());
                } else {
                    downloadCheckListBtn.setVisibility(View.GONE);
                }
            }

            // Alapont uses its own three-spinner filter instead of the generic location filter
            // below, which is excluded for it.
            if (Company.isAlapont() && filtrarChecklist) {
                filtroAlapont();
            }

            if (Company.isCORCAN()) {
                if (aparato.getTipoAparato() == null) {
                    ViewUtils.setVisibility(FichaEngraseActivity.this, R.id.frame_tipo_planning, 1);
                    List<TipoPlanning> tiposPlannings = DataContext.getTiposPlanning().getAll();
                    List<String> planiningdataList = new ArrayList<>();
                    // Empty first entry so the spinner starts with no type chosen and the first
                    // selection callback does nothing.
                    planiningdataList.add("");
                    for (TipoPlanning t : tiposPlannings) {
                        planiningdataList.add(t.getCodigo() + " -- " + t.getDescripcion());
                    }
                    ViewUtils.fillSpinner(this, R.id.select_tipo_planning, planiningdataList);
                }

                Spinner activ = findViewById(R.id.select_tipo_planning);
                activ.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String selected = (String) parent.getItemAtPosition(position);
                        if (selected != null && !selected.isEmpty()) {
                            // Only the code before " -- " is stored, matching the "code --
                            // description" format built above; the leading empty entry is skipped
                            // by the isEmpty check so no blank type is saved.
                            selected = selected.split(" -- ")[0];
                            aparato.setTipoAparato(selected);
                            aparato.setPendienteTraspaso(true);
                            DataContext.getAparatos().update(aparato);
                            // Clearing the checklist and reloading with force makes the list
                            // rebuild for the new device type. loadChecklist then runs this CORCAN
                            // block again and attaches a fresh listener to the same spinner.
                            linea.setChecklist(null);
                            loadChecklist(true);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
            if (Company.isJaDelCampo()) {
                Spinner spinner = findViewById(R.id.select_subUbicacion_checklist);
                if (spinner != null) {
                    spinner.setVisibility(View.VISIBLE);

                    // The sub-location spinner is built once per activity instance; later loads
                    // reuse the adapter and listener.
                    if (subUbicacionAdapter == null) {
                        // Falls back to the grease record's type when there is no device loaded.
                        String tipoAparato = aparato != null ? aparato.getTipoAparato() : engrase.getTipoAparato();
                        List ubicaciones = DataContext.getChecklistDef().getSubUbicaciones(linea.getFechaInicio(), getString(R.string.todos), tipoAparato, Company.isCamprubi(), null);

                        subUbicacionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ubicaciones);
                        subUbicacionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(subUbicacionAdapter);

                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                ListView lv = findViewById(R.id.list_checklist);
                                if (lv != null) {
                                    CharSequence item = subUbicacionAdapter.getItem(position);
                                    if (item != null) {
                                        // Assumes the list adapter set above is a
                                        // ChecklistAdapter; a different adapter type here would
                                        // throw ClassCastException on the first selection.
                                        ChecklistAdapter adapter = (ChecklistAdapter) lv.getAdapter();
                                        adapter.getFilter().filter(item.toString());
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                }
            }
            if (filtrarChecklist && !Company.isAlapont()) {
                Spinner spinner = findViewById(R.id.select_ubicacion_checklist);
                if (spinner != null) {
                    spinner.setVisibility(View.VISIBLE);

                    // The location spinner is also built only once. Its listener captures the
                    // device type resolved at that moment, so a later type change does not reach
                    // it.
                    if (checkListAdapter == null) {
                        String tipoAparato = aparato != null ? aparato.getTipoAparato() : engrase.getTipoAparato();
                        // In selection mode 3 checklist definitions are keyed by revision code:
                        // the one on the grease record first, then the device's when that is
                        // empty.
                        if (DorderelApplication.getModoSeleccionChecklist() == 3) {
                            tipoAparato = engrase.getCodigoRevision();
                            if (StringUtils.isEmpty(tipoAparato) && aparato != null) {
                                tipoAparato = aparato.getCodigoRevision();
                            }
                        }
                        List ubicaciones = DataContext.getChecklistDef().getUbicaciones(linea.getFechaInicio(), getString(R.string.todos), tipoAparato, Company.isCamprubi());

                        checkListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ubicaciones);
                        checkListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(checkListAdapter);

                        String finalTipoAparato = tipoAparato;
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                ListView lv = findViewById(R.id.list_checklist);
                                if (lv != null) {
                                    CharSequence item = checkListAdapter.getItem(position);
                                    if (item != null) {
                                        // Picking a location refills the sub-location spinner with
                                        // only the entries under it, then filters the list by the
                                        // location text.
                                        List<String> ubicaciones = DataContext.getChecklistDef().getSubUbicaciones(linea.getFechaInicio(), getString(R.string.todos), finalTipoAparato, Company.isCamprubi(), item.toString());
                                        ViewUtils.fillSpinner(FichaEngraseActivity.this, R.id.select_subUbicacion_checklist, ubicaciones);

                                        ChecklistAdapter adapter = (ChecklistAdapter) lv.getAdapter();
                                        adapter.getFilter().filter(item.toString());
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                        // For Soren, a non-blank module on the record fixes the location and the
                        // spinner is disabled so it cannot be changed.
                        if (Company.isSoren() && engrase.getModulo() != null && !engrase.getModulo().trim().isEmpty() && !ubicaciones.isEmpty()) {
                            ViewUtils.setSpinnerItem(FichaEngraseActivity.this, R.id.select_ubicacion_checklist, engrase.getModulo());
                            ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.select_ubicacion_checklist, false);
                        }
                        // For Asvall, devices of type "P" hide the location spinner, so no
                        // location filter is applied.
                        if (Company.isAsvall() && aparato != null && StringUtils.isEquals(aparato.getTipoAparato(), "P")) {
                            ViewUtils.setVisibility(this, R.id.select_ubicacion_checklist, View.GONE);
                        }
                    }
                }
            }
        }
    }

    private void filtroAlapont() {
        Spinner spinUbic = findViewById(R.id.select_ubicacion_checklist);
        Spinner spinAccion = findViewById(R.id.select_accion_checklist);
        Spinner spinPeriodo = findViewById(R.id.select_periodo_checklist);
        if (spinUbic != null) {
            spinUbic.setVisibility(View.VISIBLE);
            // The adapter null check means the filter is built once; the action and period
            // spinners are assumed present whenever the location spinner exists.
            if (checkListAdapter == null) {
                String tipoAparato = aparato != null ? aparato.getTipoAparato() : engrase.getTipoAparato();
                if (DorderelApplication.getModoSeleccionChecklist() == 3) {
                    tipoAparato = engrase.getCodigoRevision();
                    if (StringUtils.isEmpty(tipoAparato) && aparato != null) {
                        tipoAparato = aparato.getCodigoRevision();
                    }
                }
                List ubicaciones = DataContext.getChecklistDef().getUbicaciones(linea.getFechaInicio(), getString(R.string.todos), tipoAparato, Company.isCamprubi());
                List<CharSequence> accionesAlapont = new ArrayList<>();
                accionesAlapont.add("Todos");
                accionesAlapont.add("VISUAL");
                accionesAlapont.add("FUNCIONALES");
                accionesAlapont.add("CUMPLIMENTACIÓN");
                accionesAlapont.add("ACTUACIÓN");

                List<CharSequence> periodoAlapont = new ArrayList<>();
                periodoAlapont.add("Todos");
                periodoAlapont.add("MENSUAL");
                periodoAlapont.add("TRIMESTRAL");
                periodoAlapont.add("SEMESTRAL");
                periodoAlapont.add("ANUAL");

                checkListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ubicaciones);
                checkListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                ArrayAdapter<CharSequence> accionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, accionesAlapont);
                accionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                ArrayAdapter<CharSequence> periodoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, periodoAlapont);
                periodoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinUbic.setAdapter(checkListAdapter);
                spinAccion.setAdapter(accionAdapter);
                spinPeriodo.setAdapter(periodoAdapter);

                // All three spinners share one listener so any change reapplies the combined
                // filter.
                spinUbic.setOnItemSelectedListener(checklistItemSelected);
                spinAccion.setOnItemSelectedListener(checklistItemSelected);
                spinPeriodo.setOnItemSelectedListener(checklistItemSelected);
            }
        }
    }

    private void filtroAisdel() {
        Spinner spinUbic = findViewById(R.id.select_ubicacion_checklist);
        if (spinUbic != null) {
            if (checkListAdapter == null) {
                String tipoAparato = aparato != null ? aparato.getTipoAparato() : engrase.getTipoAparato();
                // The location lookup flag is true only for Aisdel companies here, unlike the
                // Camprubi flag used by the other filters.
                List<String> ubicacionesList = DataContext.getChecklistDef().getUbicaciones(linea.getFechaInicio(), getString(R.string.todos), tipoAparato, Company.isAisdel() || Company.isBaseAisdel());
                List<CharSequence> ubicaciones = new ArrayList<>();
                ubicaciones.add(getString(R.string.todos));
                // Spinner shows only the text after the first dot
                for (String ubicacion : ubicacionesList) {
                    // Locations without a dot are left out of the spinner entirely, not shown with
                    // their full text.
                    int index = ubicacion.indexOf('.');
                    if (index != -1) {
                        ubicaciones.add(ubicacion.substring(index + 1));
                    }
                }

                checkListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ubicaciones);
                checkListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinUbic.setAdapter(checkListAdapter);
                spinUbic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String ubicacion = ubicacionesList.get(position);
                        actualizarAdapterPorSeleccion(ubicacion, tipoAparato);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }
    }

    private void actualizarAdapterPorSeleccion(String ubicacion, String tipoAparato) {
        ListView lv = findViewById(R.id.list_checklist);
        if (lv != null) {
            // Builds fresh, unanswered checklist items from the definition descriptions for the
            // chosen location, replacing the list shown; the line's stored checklist is not
            // touched.
            List<String> descpUbicaciones = DataContext.getChecklistDef().getDescipcionUbicaciones(linea.getFechaInicio(), tipoAparato, ubicacion);
            List<Checklist> checklists = new ArrayList<>();
            for (String descripcion : descpUbicaciones) {
                Checklist c = new Checklist();
                c.setDescripcion(descripcion);
                checklists.add(c);
            }
            // Same flags as the main list, with the Aisdel companies added to the value flag since
            // this view only serves them.
            boolean valorNexoEd = Company.isInyman() || isMacPuarsa || Company.isCidesur() || Company.isNexoted() || Company.isAisdel() || Company.isBaseAisdel();
            lv.setAdapter(AdapterManager.getChecklistAdapter(this, R.layout.checklist_row_aisdel, checklists, valorNexoEd, grupo.getFechaFin() != null, isJohima || Company.isTeams() || Company.isAndes() || Company.isPlenoVivir(), false));
        }
    }

    private void downloadChecklist() {
        // APM deletes the stored checklist for this line before downloading, so the fresh download
        // replaces it instead of adding to it.
        if (Company.isAPM()) {
            DataContext.getChecklist().deleteByIdEngrase(linea.getId());
            linea.setChecklist(null);
        }
        try {
            SyncTask sync = new SyncTask(this, R.string.sync_checklist, new OnSyncTaskEvent() {

                @Override
                public void onFinish() {
                    loadChecklist(true);
                }
            });
            sync.setTag(engrase);
            // The sync type number selects the checklist download; the grease record set as tag
            // tells the task which job to fetch.
            sync.execute(17);
        } catch (Exception e) {
            Log.e("FichaEngraseActivity", e);
        }
    }

    private void downloadChecklistSeguridad() {
        try {
            SyncTask sync = new SyncTask(this, R.string.sync_checklist_seguridad, new OnSyncTaskEvent() {

                @Override
                public void onFinish() {
                    loadChecklistSeguridad(true);
                }
            });
            sync.setTag(engrase);
            // Same pattern as the checklist download, with a different sync type and reload target
            // for the safety checklist.
            sync.execute(23);
        } catch (Exception e) {
            Log.e("FichaEngraseActivity", e);
        }
    }

	/**
	 * Request code for the reminder-type picker. onActivityResult must match it apart from
	 * REQUEST_RECORDATORIOS, and the two values have to stay different.
	 */
	private static final int REQUEST_TIPO_RECORDATORIOS = 1000;

	private static final int REQUEST_RECORDATORIOS = 6;

	private static final int MENU_PUT_NOT_SENDED = 2;

	private static final int MENU_FOTOS = 16;

	private static final int MENU_EDIT_RECORDATORIO = 3;

	/**
	 * Selecciona/deselecciona las flag indicadas
	 * @param checked contiene true para marcarlas false para desmarcarlas
	 */
	private void toogleChecklist(boolean checked) {
		//en caso de no tener checklist definido para el aparato no hace nada
		if (linea.getChecklist() == null)
			return;
		
		List<String[]> ignoredChecklist = null;
		if (aparato != null && aparato.getTipoAparato() != null)
			ignoredChecklist = initIgnoredChecklist(aparato.getTipoAparato());
		
		for (Checklist cl : linea.getChecklist()) {
			// For Durango, the listed items are skipped only when marking. Unmarking still clears
			// every item, so an ignored item can be unmarked but never bulk-marked.
			if (Company.isDurango() && checked && ignoreChecklistCheck(cl, ignoredChecklist))
				continue;

			cl.setChecked(checked);
			// For Gopla, the correct flag does not follow the check state. Marking clears an item
			// that was already correct, and unmarking leaves it as it was.
			if (!Company.isGopla())
				cl.setCorrecto(checked);
			else
				if (cl.isCorrecto() && checked)
					cl.setCorrecto(!checked);

			// For Cidesur, unmarking sets revision to 2 instead of 0, so the layout it uses can
			// tell that state apart from a never-touched item.
			if (!Company.isCidesur())
				cl.setRevision(checked ? 1 : 0);
			else
				cl.setRevision(checked ? 1 : 2);
		}

		// The adapter is rebuilt rather than notified, so the rows show the flags just changed.
		// The layout chosen per company must match the adapter's expected row views.
		ListView lv = (ListView) findViewById(R.id.list_checklist);
		if (lv != null)
			lv.setAdapter(
					AdapterManager.getChecklistAdapter(this, 
							(Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) ? R.layout.checklist_row_aisdel : 
							((Company.isSiyr() || Company.isDurango())? R.layout.checklist_row_siyr :
								(Company.isGopla()?R.layout.checklist_row_gopla:
									(Company.isErsce()? R.layout.checklist_row_ersce : 
										(Company.isExcel()? R.layout.checklist_row_excel:
											(Company.isVilber() || Company.isDictator() ? R.layout.checklist_row_noaplica:
												(Company.isCidesur() || Company.isOctavio())? R.layout.checklist_row_noaplica_bien_mal:	
													((Company.isPadilla() || Company.isKarbar() || Company.isReincar())? R.layout.checklist_row_padilla: 
														((Company.isRpaAutmatismos() || Company.isServiates())? R.layout.checklist_row_rpaautomatismos: R.layout.checklist_row ))))))), linea.getChecklist(), 
							(Company.isInyman() || isMacPuarsa || Company.isCidesur() || Company.isNexoted()), (grupo.getFechaFin() != null), 
							isJohima || Company.isTeams() || Company.isAndes() || Company.isPlenoVivir(), true));
		
	}
	
	/**
	 * Si no se tiene que ignorar algún elemento de Checklist específico, se devuelve null
	 * @param codigoTipo: Código del tipo de ascensor 
	 * @return Lista de pares de cadenas donde la posición 0 indicará la descripción y la posición 1 la ubicación
	 */
	private List<String[]> initIgnoredChecklist(String codigoTipo){
		// Only Durango has ignored items. Every other company gets null, which
		// ignoreChecklistCheck treats as "ignore nothing".
		if (!Company.isDurango())
			return null;
		
		// codigoTipo must not be null. The caller checks getTipoAparato before calling.
		if (codigoTipo.equals("9001"))
			return Arrays.asList(new String[][] {
				{"Acceso(V) Inspección Visual", "En el cuarto de poleas" },
				{"Puerta(V) Inspección Visual",  "En el cuarto de poleas" },
				{"Cerradura (F) Comprobar funcionamiento",  "En el cuarto de poleas" }, 
				{"Alumbrado(F) Comprobar funcionamiento",  "En el cuarto de poleas" },
				{"Interruptor de parada(F) Comprobar funcionamiento",  "En el cuarto de poleas" },
				{"Enchufe, techo, suelo, poleas(V) Inspección Visual",  "En el cuarto de poleas" },
				{"Limpieza de los elementos propios del ascensor, e informar a la propiedad de la existencia de elementos ajenos al mismo y su obligación de retirarlos de forma inmediata.(V) Inspección Visual",  "En el cuarto de poleas" },
				{"Sistema salvavidas(F) Comprobar funcionamiento",  "En cabina" },
				{"Comprobar la válvula de seguridad de la central hidráulica(A) Accionar", "En cuarto de máquinas y de poleas" },
				{"Comprobación de la válvula paracaídas(A) Accionar", "En hueco" },
			});
		if (codigoTipo.equals("9002"))
			return Arrays.asList(new String[][] {
				{"Freno(F) Comprobar funcionamiento", "En el cuarto de máquinas o armario de maniobra" },
				{"Elementos de fijación y de actuación del limitador(V) Inspección Visual", "En el cuarto de máquinas o armario de maniobra" },
				{"Acceso(V) Inspección Visual",  "En el cuarto de poleas" },
				{"Puerta(V) Inspección Visual",  "En el cuarto de poleas" },
				{"Cerradura (F) Comprobar funcionamiento",  "En el cuarto de poleas" }, 
				{"Alumbrado(F) Comprobar funcionamiento",  "En el cuarto de poleas" },
				{"Interruptor de parada(F) Comprobar funcionamiento",  "En el cuarto de poleas" },
				{"Enchufe, techo, suelo, poleas(V) Inspección Visual",  "En el cuarto de poleas" },
				{"Limpieza de los elementos propios del ascensor, e informar a la propiedad de la existencia de elementos ajenos al mismo y su obligación de retirarlos de forma inmediata.(V) Inspección Visual",  "En el cuarto de poleas" },
				{"Sistema salvavidas(F) Comprobar funcionamiento",  "En cabina" },
				{"Contrapeso, bastidor, amarres(V) Inspección Visual",  "En hueco" },
				{"Tensión cable limitador y su amarre a cabina(F) Comprobar funcionamiento",  "En hueco" },
				{"Elementos de fijación y actuación del limitador (V) Inspección Visual",  "En hueco" },
				{"Comprobar holguras en la máquina(F) Comprobar funcionamiento", "En cuarto de máquinas y de poleas" },
				{"Comprobar el limitador de velocidad, su contacto eléctrico, polea, roldana y demás elementos(A) Accionar", "En cuarto de máquinas y de poleas" },
				{"Comprobar sistema de amarres de contrapeso(F) Comprobar funcionamiento",  "En hueco" },
				{"Revisar bastidor del contrapeso(F) Comprobar funcionamiento",  "En hueco" },
				{"Comprobación de la velocidad disparo limitador(F) Comprobar funcionamiento",  "En hueco" },
			});

		// Any other equipment type has nothing to ignore.
		return null;
	}
	
	/**
	 * Ignora (No se marca como ok) Checklist que hemos indicado expresamente para no cambiar su valor. 
	 * @param cl: Elemento checklist que hay que comprobar
	 * @param ignoredChecklist: Elementos checklist a ignorar
	 * @return True: Si se ignora un checklist y se decide no cambiar su valor.False: Si no se ignora y se puede cambiar su valor:
	 */
	private boolean ignoreChecklistCheck(Checklist cl, List<String[]> ignoredChecklist) {
		// With no ignore list, every item may be changed.
		if (ignoredChecklist == null || ignoredChecklist.isEmpty())
			return false;

		// An item with no description cannot be matched, so it is treated as ignored and keeps its
		// value.
		if (cl == null || StringUtils.isEmpty(cl.getDescripcion()))
			return true;

		// An item is ignored only when both its description and its location match the same pair.
		// A matching description in a different location is still marked.
		return ignoredChecklist.stream().anyMatch(z -> StringUtils.compareCharacters(z[0], cl.getDescripcion()) &&
				StringUtils.compareCharacters(z[1], cl.getUbicacion()));
	}
	
	/**
	 * Obtiene la información de los elementos del checklist de Seguridad
	 * @param forceLoad: Indica si se debe cargar el checklist de seguridad aun habiendo datos
	 */
	private void loadChecklistSeguridad(boolean forceLoad) {
		Button btnDownload = (Button) findViewById(R.id.descarga_checklist_seguridad);
		ListView lv = (ListView) findViewById(R.id.list_checklist_seguridad);
		if (lv == null)
			return;
		// The definitions are filled only the first time or when forced, so a plain reload keeps
		// the values already entered.
		if (linea.getChecklistSeguridad() == null || forceLoad)
			DataContext.getChecklistDefSeguridad().fill(aparato, linea);
		// The adapter is created only once. If a forced reload replaces the list with a new one,
		// an adapter built earlier is not updated here.
		if (lv.getAdapter() == null) {
			ChecklistSeguridadAdapter cla = new ChecklistSeguridadAdapter(this, R.layout.checklist_row, linea.getChecklistSeguridad(), Company.isInyman(), grupo.getFechaFin() != null);
			lv.setAdapter(cla);
		}
		// Select, deselect and download are wired only while the group is open, that is, while it
		// has no end date.
		if (grupo.getFechaFin() == null) {
			Button btnSelectAll = (Button) findViewById(R.id.select_all_seguridad);
			if (btnSelectAll != null)
				btnSelectAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						toogleChecklistSeguridad(true);
					}
				});
			
			Button btnDeselectAll = (Button) findViewById(R.id.deselect_all_seguridad);
			if (btnDeselectAll != null)
				btnDeselectAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						toogleChecklistSeguridad(false);
					}
				});
			
			if (btnDownload != null) {
				// The download button is shown only when the list exists but is empty. It stays
				// hidden when the list is null or already has items.
				if (linea.getChecklistSeguridad() == null || !linea.getChecklistSeguridad().isEmpty())
					btnDownload.setVisibility(View.GONE);
				else {
					btnDownload.setVisibility(View.VISIBLE);
					btnDownload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							downloadChecklistSeguridad();
						}
					});
					
				}
			}
		}
	}
	
	private void toogleChecklistSeguridad(boolean checked) {
		if (linea.getChecklistSeguridad() == null)
			return;

		for (ChecklistSeguridad cl : linea.getChecklistSeguridad()) {
			cl.setChecked(checked);
			cl.setCorrecto(checked);
		}
		
		ListView lv = (ListView) findViewById(R.id.list_checklist_seguridad);
		if (lv != null)
			lv.setAdapter(new ChecklistSeguridadAdapter(this, R.layout.checklist_row, linea.getChecklistSeguridad(), Company.isInyman(), true));
		
	}
	
	private void loadVerifylist() {
		ListView lv = (ListView) findViewById(R.id.list_verifylist);
		if (lv == null)
			return;
		
		if (Company.isAsmon()) {
			List<VerifylistDef> verifylistDef = DataContext.getVerifylistDef().getByCodigoAparato(engrase.getCodigoAparato());
			if (lv.getAdapter() == null) {
				// Asmon shows definitions looked up by equipment code instead of the line's own
				// verify list, so this path never fills linea.
				VeriftListDefAdapter cla = new VeriftListDefAdapter(this, R.layout.verifylist_row_2, verifylistDef, (grupo.getFechaFin() != null), new SimpleDateFormat("dd/MM/yyyy"));
				lv.setAdapter(cla);
			}				
		} else {
			if (linea.getVerifylist() == null) {
				DataContext.getVerifylistDef().fill(linea);
			}
			if (lv.getAdapter() == null) {
				VerifylistAdapter cla = new VerifylistAdapter(this, R.layout.verifylist_row, linea.getVerifylist(), (grupo.getFechaFin() != null));
				lv.setAdapter(cla);
			}
		}

	}	
	
	/**
	 * Filtra los recordatorios haciendo uso del tipo seleccionado (si se tiene). Los filtros son 
	 *  - operario
	 *  - codigo aparato
	 *  - Pendientes (por defecto)
	 *  - Todos (dependiendo del flag configurado)
	 */
	private void loadRecordatorios() {
		String status = null;
		// Only Domingo filters by the status spinner, which defaults to "T". Other companies pass
		// a null status.
		if (Company.isDomingo())
			status = ViewUtils.getSpinnerView(this, R.id.select_status_recordatorio, "T");

		List<Recordatorio> recordatorios =
		DataContext
			.getRecordatorios()
			.getByCodigoAparato(engrase.getCodigoAparato(), DorderelApplication.getCodigoOperario(),
					DorderelApplication.getConfig().isVerTodosRecordatorios(),
					Company.isDomingo(),
					status, Company.isGeXXI());
		
		ListView lv = (ListView) findViewById(R.id.list_recordatorios);
		if (lv != null) {
			// The list becomes read-only once the group has an end date, except for Ascensa.
			// Reminders are tied to type "E" and the group id.
			RecordatoriosAdapter cla = new RecordatoriosAdapter(this, isCamprubi ? R.layout.recordatorios_principal_row: R.layout.recordatorios_row, recordatorios, ((grupo.getFechaFin() != null) && (!Company.isAscensa())), "E", grupo.getId(), true);
			lv.setAdapter(cla);
			// On a closed group, or for Malift, no reminders can be added and the context menu is
			// not registered.
			if (grupo.getFechaFin() == null && !Company.isMalift()) {
				findViewById(R.id.btnAddRecordatorio).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FichaEngraseActivity.this, FichaRecordatorioActivity.class);
						intent.putExtra("CODIGO_APARATO", engrase.getCodigoAparato());
						intent.putExtra("PARAM_TIPO", "E");
						intent.putExtra("PARAM_IDREL", grupo.getId());
						startActivityForResult(intent, REQUEST_RECORDATORIOS);
					}
				});
				lv.setLongClickable(true);
				registerForContextMenu(lv);
				lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// The tapped position is kept in the list's tag. The context-menu actions
						// read it back to find the reminder.
						lv.setTag(Integer.valueOf(arg2));
						openContextMenu(lv);
						return true;
					}
				});
				// TIPO
				if (Company.isAPM()) {
					findViewById(R.id.frame_tipo).setVisibility(View.VISIBLE);
					filterText = (EditText) findViewById(R.id.search_box_recordatorios);
					if (filterText != null) {
						filterText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								showTipos();
							}
						});						
					}
					ImageButton btndelTipo = (ImageButton) findViewById(R.id.btndelTipo);
					if (btndelTipo != null) {
						btndelTipo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								filterText.setText("");
							}
						});
					}
					// The filter is applied at once with the current text, so the list starts
					// filtered before any typing.
					cla.getFilter().filter(filterText.getText());
					filterText.setVisibility(View.VISIBLE);
					filterText.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
							cla.getFilter().filter(s);
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
							com.dorderel.utils.Log.e("", "");
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							com.dorderel.utils.Log.e("", "");							}
					});
				}
			} else
				findViewById(R.id.btnAddRecordatorio).setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Carga los recordatorios del aparato y permite filtrarlos por procedencia (comercial o técnico).
	 */
	private void loadRecordatoriosElevamon() {
		// comprobar si el aparato está incodificado
		if (Company.isAparatoIncodificado(engrase.getCodigoAparato())) {
			// A reminder cannot be attached to an equipment without a code. The list and add
			// button are disabled, and no listeners are set.
			ViewUtils.setEnabled(this, R.id.list_recordatorios, false);
			ViewUtils.setEnabled(this, R.id.btnAddRecordatorio, false);
			return;
		}

		findViewById(R.id.btnAddRecordatorio).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FichaEngraseActivity.this, FichaRecordatorioActivity.class);
				intent.putExtra("CODIGO_APARATO", engrase.getCodigoAparato());
				intent.putExtra("PARAM_TIPO", "E");
				intent.putExtra("PARAM_IDREL", grupo.getId());
				startActivityForResult(intent, REQUEST_RECORDATORIOS);
			}
		});
			
			ListView lv = (ListView) findViewById(R.id.list_recordatorios);
			if (lv != null) {
				lv.setLongClickable(true);
				registerForContextMenu(lv);
				lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						lv.setTag(Integer.valueOf(arg2));
						openContextMenu(lv);
						return true;
					}
				});
			}

		Button btnComercial = (Button) findViewById(R.id.btnComercial);
		Button btnTecnico = (Button) findViewById(R.id.btnTecnico);
		ListView list = (ListView) findViewById(R.id.list_recordatorios);
		// The status "T" is fixed here, with no spinner, unlike loadRecordatorios.
		List<Recordatorio> recordatorios = DataContext.getRecordatorios().getByCodigoAparato(engrase.getCodigoAparato(),
				DorderelApplication.getCodigoOperario(), DorderelApplication.getConfig().isVerTodosRecordatorios(),
				Company.isDomingo(), "T", Company.isGeXXI());
		// This list is tied to the line rather than the group: type "A", the line id, and the
		// line's end date control read-only mode.
		RecordatoriosAdapter adapter = new RecordatoriosAdapter(this, R.layout.recordatorios_row, recordatorios,
				((linea.getFechaFin() != null) && (!Company.isAscensa())), "A", linea.getId(), true);
		list.setAdapter(adapter);
		
		btnComercial.setOnClickListener(v -> {
			adapter.setProcedenciaFilter("C");
			highlightButton(btnComercial, btnTecnico);
		});
		
		btnTecnico.setOnClickListener(v -> {
			adapter.setProcedenciaFilter("T");
			highlightButton(btnTecnico, btnComercial);
		});
		// The list opens filtered to origin "C" (commercial), and the button highlight matches
		// that state.
		adapter.setProcedenciaFilter("C");
		highlightButton(btnComercial, btnTecnico);
	}
	
	private void highlightButton(Button toActive, Button toInactive) {
		// The active button gets a solid blue background. The inactive one is grey, so only one
		// origin ever looks selected.
		toActive.setBackgroundColor(Color.parseColor("#2196F3"));
		toActive.setTextColor(Color.WHITE);
		toInactive.setBackgroundColor(Color.LTGRAY);
		toInactive.setTextColor(Color.BLACK);
	}
	
	private void showTipos() {
		startActivityForResult(new Intent(this, TipoRecordatoriosList.class), REQUEST_TIPO_RECORDATORIOS);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		int viewId = v.getId();
		switch (viewId) {
		// Context actions exist only for the reminders list. Fotos uses the same order value as
		// the first item.
		case R.id.list_recordatorios:		
			menu.add(0, MENU_PUT_NOT_SENDED, 1, R.string.mark_as_not_sended);
			if (Company.isCarrillo())
				menu.add(0, MENU_EDIT_RECORDATORIO, 2, R.string.edit_recordatorio);
			if (Company.isSigma())
				menu.add(0, MENU_FOTOS, 1, R.string.fotos);
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_PUT_NOT_SENDED:
			markAsNotSended();
			break;
		case MENU_EDIT_RECORDATORIO:
			editaRecordatorio();
			break;
		case MENU_FOTOS:
			showFotosRecordatorio();
			break;
		}
		// The parent's result is returned even after an action has been handled here.
		return super.onContextItemSelected(item);
	}
	
	private void showFotosRecordatorio() {
		ListView lv = (ListView) findViewById(R.id.list_recordatorios);
		// The tag is null until a row has been long-pressed, so there is no reminder to show.
		if (lv.getTag() == null) 
			return;
		int idx = (Integer) lv.getTag();
		if (lv != null) {
			Recordatorio recordatorio = ((RecordatoriosAdapter) lv.getAdapter()).getItem(idx);
			// Mostrar fotos
			Intent intent = new Intent().setClass(this, OnlineActivity.class);
			intent.putExtra("PARAM_HIDE_TITLE", true);
			// The web page finds the photos by the reminder's server id, not by its local
			// position.
			intent.putExtra("PARAM_ACTION", "/Mobile/FotosRecordatorio?id=" + recordatorio.getIdDorderel());
			startActivity(intent);
		}		
	}

	/**
	 * This resets the selected reminder to not sent, so that it is transferred again.
	 */
	private void markAsNotSended() {
		
		ListView listRecordatorios = (ListView) findViewById(R.id.list_recordatorios);
				    		
		// The list's tag holds the selected row index. A null tag means nothing is selected and
		// nothing is done.
		if (listRecordatorios.getTag() == null) return;
		
		int index = (Integer) listRecordatorios.getTag();

		Recordatorio recordatorio = ((RecordatoriosAdapter) listRecordatorios.getAdapter()).getItem(index);
		
		if (recordatorio != null) {
			
        	// The record is written and the user notified only when it had a transfer date.
        	// Clearing that date is what marks it as not sent, so a record already unsent is left
        	// untouched.
        	if (recordatorio.getFechaTraspaso() != null) {
        		
        		recordatorio.setFechaTraspaso(null);
        		
        		DataContext.getRecordatorios().update(recordatorio);
        		
        		Toast.makeText(this, R.string.marked_as_not_sended, Toast.LENGTH_LONG).show();
        	}
		}		
	}
	
	/**
	 * This refreshes the selected reminder from the sync service and then opens it for editing.
	 */
	private void editaRecordatorio() {
		
		ListView listRecordatorios = (ListView) findViewById(R.id.list_recordatorios);
				    		
		if (listRecordatorios.getTag() == null) return;
		
		int index = (Integer) listRecordatorios.getTag();
		final Recordatorio recordatorio = ((RecordatoriosAdapter) listRecordatorios.getAdapter()).getItem(index);
		
		// The sync for this one reminder runs off the UI thread. The editor opens in onPostExecute
		// on the UI thread whatever count is returned.
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return new SyncData(FichaEngraseActivity.this)
						.checkRecordatorios(false, recordatorio.getIdDorderel());
			}

			@Override
			protected void onPostExecute(Integer result) {

				Intent intent = new Intent(FichaEngraseActivity.this, FichaRecordatorioActivity.class);
				
				intent.putExtra("CODIGO_APARATO", recordatorio.getCodigoAparato());
				intent.putExtra("ID", recordatorio.getId());

				// Request code 12 identifies this editor's result when it comes back to the
				// activity.
				startActivityForResult(intent, RECORDATORIOS_ACTIVITY_EDIT);
			}
		}.execute();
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
		
		// The list is cached on linea, so after the first load every loader reuses it without
		// querying the database. A photo stored only in the database after that is not seen until
		// linea's list is reset.
		if (fotos == null) {			
			fotos = DataContext.getFotos().getByIdLineaEngrase(linea.getId());
			linea.setFotos(fotos);
		}

		boolean hasFoto1=false, hasFoto2=false, hasFoto3=false, hasFoto4=false;
		
		// If several photos share a tipo, each is decoded in turn and the last one in the list
		// stays on screen.
		for (Foto f : fotos) {
			
			if (StringUtils.isEquals("EHO", f.getTipo())) {
				
				if (ivFoso != null) {					
			        // The decode target is the view's current size. Before layout, width and
			        // height can both be 0.
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoso.getWidth(), ivFoso.getHeight());
			        if (bitmap != null)
			        	ivFoso.setImageBitmap(bitmap);			        
			        
			        // The flag is set even when decoding returns null. The camera placeholder is
			        // then skipped and the view keeps whatever it showed before.
			        hasFoto1 = true;
				}
			}		
			else if (StringUtils.isEquals("ECB", f.getTipo())) {
				
				if (ivCabinaTecho != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivCabinaTecho.getWidth(), ivCabinaTecho.getHeight());
			        if (bitmap != null)
			        	ivCabinaTecho.setImageBitmap(bitmap);
			        
			        hasFoto2 = true;
				}
			}		
			else if (StringUtils.isEquals("ECD", f.getTipo())) {
				
				if (ivCabinaBotoneras != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivCabinaBotoneras.getWidth(), ivCabinaBotoneras.getHeight());
			        if (bitmap != null)
			        	ivCabinaBotoneras.setImageBitmap(bitmap);
			        
			        hasFoto3 = true;
			        
				}
			}
			else if (StringUtils.isEquals("ECM", f.getTipo())) {
				
				if (ivCuartoMaquinas != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivCuartoMaquinas.getWidth(), ivCuartoMaquinas.getHeight());
			        if (bitmap != null)
			        	ivCuartoMaquinas.setImageBitmap(bitmap);
			        
			        hasFoto4 = true;
				}
			}
		}

		if (!hasFoto1 && ivFoso != null)
			ivFoso.setImageResource(R.drawable.ic_menu_camera);	

		if (!hasFoto2 && ivCabinaTecho != null)
			ivCabinaTecho.setImageResource(R.drawable.ic_menu_camera);	

		if (!hasFoto3 && ivCabinaBotoneras != null)
			ivCabinaBotoneras.setImageResource(R.drawable.ic_menu_camera);	

		if (!hasFoto4 && ivCuartoMaquinas != null)
			ivCuartoMaquinas.setImageResource(R.drawable.ic_menu_camera);
		
		// Fichajes
		fichajesIns = hasFoto1 && hasFoto3 && hasFoto2 && hasFoto4;		
	}
	
	private void loadFotosBCN() {

		// Capture is wired only for the periods engrase has. The image views for the other periods
		// are still filled or marked below.
		if (engrase.isMensual())
			showCameraFoto(R.id.ivMensual, "MEN_");
		
		if (engrase.isTrimestral())
			showCameraFoto(R.id.ivTrimestral, "TRI_");
		
		if (engrase.isSemestral())
			showCameraFoto(R.id.ivSemestral, "SEM_");
		
		if (engrase.isAnual())
			showCameraFoto(R.id.ivAnual, "ANU_");	

		
		ImageView ivMensual = (ImageView) findViewById(R.id.ivMensual);
		ImageView ivTrimestral = (ImageView) findViewById(R.id.ivTrimestral);
		ImageView ivSemestral = (ImageView) findViewById(R.id.ivSemestral);
		ImageView ivAnual = (ImageView) findViewById(R.id.ivAnual);
				
		List<Foto> fotos = linea.getFotos();		
		
		if (fotos == null) {			
			fotos = DataContext.getFotos().getByIdLineaEngrase(linea.getId());
			linea.setFotos(fotos);
		}
		
		boolean hasFotoMensual= false, hasFotoTrimestral = false, hasFotoSemestral = false, hasFotoAnual = false;
		
		for (Foto f : fotos) {
			
			if (StringUtils.isEquals("MEN", f.getTipo())) {
				
				if (ivMensual != null) {					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivMensual.getWidth(), ivMensual.getHeight());
			        if (bitmap != null)
			        	ivMensual.setImageBitmap(bitmap);	
			        
			        hasFotoMensual = true;
				}
			}		
			else if (StringUtils.isEquals("TRI", f.getTipo())) {
				
				if (ivTrimestral != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivTrimestral.getWidth(), ivTrimestral.getHeight());
			        if (bitmap != null)
			        	ivTrimestral.setImageBitmap(bitmap);
			        
			        hasFotoTrimestral = true;
				}
			}		
			else if (StringUtils.isEquals("SEM", f.getTipo())) {
				
				if (ivSemestral != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivSemestral.getWidth(), ivSemestral.getHeight());
			        if (bitmap != null)
			        	ivSemestral.setImageBitmap(bitmap);
			        
			        hasFotoSemestral = true;
				}
			}
			else if (StringUtils.isEquals("ANU", f.getTipo())) {
				
				if (ivAnual != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivAnual.getWidth(), ivAnual.getHeight());
			        if (bitmap != null)
			        	ivAnual.setImageBitmap(bitmap);
			        
			        hasFotoAnual = true;
				}
			}
		}

		// An empty slot shows the camera icon only when engrase has that period. Otherwise it
		// shows the close icon, so the slot reads as not applicable rather than pending.
		if (!hasFotoMensual && ivMensual != null) {
			
			if (engrase.isMensual())
				ivMensual.setImageResource(R.drawable.ic_menu_camera);	
			else
				ivMensual.setImageResource(R.drawable.ic_menu_close_clear_cancel);
		}
		
		if (!hasFotoTrimestral && ivTrimestral != null) {

			if (engrase.isTrimestral())
				ivTrimestral.setImageResource(R.drawable.ic_menu_camera);	
			else
				ivTrimestral.setImageResource(R.drawable.ic_menu_close_clear_cancel);
		}
		
		if (!hasFotoSemestral && ivSemestral != null) {
			
			if (engrase.isSemestral())
				ivSemestral.setImageResource(R.drawable.ic_menu_camera);	
			else
				ivSemestral.setImageResource(R.drawable.ic_menu_close_clear_cancel);
		}

		if (!hasFotoAnual && ivAnual != null)	{
			
			if (engrase.isAnual())
				ivAnual.setImageResource(R.drawable.ic_menu_camera);	
			else
				ivAnual.setImageResource(R.drawable.ic_menu_close_clear_cancel);
		}
		
		// Fichajes
		fichajesAnual = hasFotoAnual;		
		fichajesMensual = hasFotoMensual;
		fichajesSemestral = hasFotoSemestral;
		fichajesTrimestral = hasFotoTrimestral;
	}
		
	private void loadFotosSello() {
		
		// The same four image views as loadFotosInstalacion are reused with SELLO prefixes, and
		// their labels are hidden below. Only one of the two loaders should drive these views at a
		// time.
		showCameraFotoSello(R.id.ivFoso, "SELLO1_");
		showCameraFotoSello(R.id.ivCabinaTecho, "SELLO2_");
		showCameraFotoSello(R.id.ivCabinaBotoneras, "SELLO3_");
		showCameraFotoSello(R.id.ivCuartoMaquinas, "SELLO4_");
		
		ViewUtils.setVisibility(this, R.id.tvFoso, View.GONE);	
		ViewUtils.setVisibility(this, R.id.tvCabinaTecho, View.GONE);	
		ViewUtils.setVisibility(this, R.id.tvCabinaBotoneras, View.GONE);	
		ViewUtils.setVisibility(this, R.id.tvCuartoMaquinas, View.GONE);	
				
		ImageView ivFoso = (ImageView) findViewById(R.id.ivFoso);
		ImageView ivCabinaTecho = (ImageView) findViewById(R.id.ivCabinaTecho);
		ImageView ivCabinaBotoneras = (ImageView) findViewById(R.id.ivCabinaBotoneras);
		ImageView ivCuartoMaquinas = (ImageView) findViewById(R.id.ivCuartoMaquinas);
				
		List<Foto> fotos = linea.getFotos();		
		
		if (fotos == null) {			
			fotos = DataContext.getFotos().getByIdLineaEngrase(linea.getId());
			linea.setFotos(fotos);
		}
		
		boolean hasFoto1 = false, hasFoto2 = false, hasFoto3 = false, hasFoto4 = false;
		for (Foto f : fotos) {
			
			// Stored tipos here are SELL1 to SELL4, while the capture prefixes passed above are
			// SELLO1_ to SELLO4_. The match is done against tipo exactly as written.
			if (StringUtils.isEquals("SELL1", f.getTipo())) {
				
				if (ivFoso != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoso.getWidth(), ivFoso.getHeight());
			        if (bitmap != null)
			        	ivFoso.setImageBitmap(bitmap);
			        
			        hasFoto1 = true;
				}
			}		
			else if (StringUtils.isEquals("SELL2", f.getTipo())) {
				
				if (ivCabinaTecho != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivCabinaTecho.getWidth(), ivCabinaTecho.getHeight());
			        if (bitmap != null)
			        	ivCabinaTecho.setImageBitmap(bitmap);
			        
			        hasFoto2 = true;
				}
			}		
			else if (StringUtils.isEquals("SELL3", f.getTipo())) {
				
				if (ivCabinaBotoneras != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivCabinaBotoneras.getWidth(), ivCabinaBotoneras.getHeight());					
			        if (bitmap != null)
			        	ivCabinaBotoneras.setImageBitmap(bitmap);
			        
			        hasFoto3 = true;
				}
			}
			else if (StringUtils.isEquals("SELL4", f.getTipo())) {
				
				if (ivCuartoMaquinas != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivCuartoMaquinas.getWidth(), ivCuartoMaquinas.getHeight());
			        if (bitmap != null)
			        	ivCuartoMaquinas.setImageBitmap(bitmap);
			        
			        hasFoto4 = true;
				}
			}
		}		

		if (!hasFoto1 && ivFoso != null)
			ivFoso.setImageResource(R.drawable.ic_menu_camera);	
		if (!hasFoto2 && ivCabinaTecho != null)
			ivCabinaTecho.setImageResource(R.drawable.ic_menu_camera);
		if (!hasFoto3 && ivCabinaBotoneras != null)
			ivCabinaBotoneras.setImageResource(R.drawable.ic_menu_camera);
		if (!hasFoto4 && ivCuartoMaquinas != null)
			ivCuartoMaquinas.setImageResource(R.drawable.ic_menu_camera);
		
		// Fichajes
		fichajesIns = hasFoto1 || hasFoto2 || hasFoto3 || hasFoto4;
	}
	
	private void loadFotosReparacion(){
		
		// requireNonNull throws a NullPointerException when the spinner has no selection, so the
		// spinner must be populated before this runs.
		String csp = Objects.requireNonNull(ViewUtils.getSpinnerSelectionItem(this, R.id.select_reparacion)).toString();
		// Observations can be edited only while the exact literal "Sí" is selected. Any other
		// option disables the field.
		if(csp.equals("S\u00ed")){
			ViewUtils.setEnabled(this, R.id.observaciones_reparacion,true);
		}else{
			ViewUtils.setEnabled(this, R.id.observaciones_reparacion,false);
		}

		showCameraFoto(R.id.ivRep1, "Rep_1_");
		showCameraFoto(R.id.ivRep2, "Rep_2_");
		showCameraFoto(R.id.ivRep3, "Rep_3_");
		showCameraFoto(R.id.ivRep4, "Rep_4_");
		
		ImageView ivRep1 = (ImageView) findViewById(R.id.ivRep1);
		ImageView ivRep2 = (ImageView) findViewById(R.id.ivRep2);
		ImageView ivRep3 = (ImageView) findViewById(R.id.ivRep3);
		ImageView ivRep4 = (ImageView) findViewById(R.id.ivRep4);
				
		List<Foto> fotos = linea.getFotos();		
		
		if (fotos == null) {			
			fotos = DataContext.getFotos().getByIdLineaEngrase(linea.getId());
			linea.setFotos(fotos);
		}
		
		boolean hasFoto1 = false, hasFoto2 = false, hasFoto3 = false, hasFoto4 = false;
		for (Foto f : fotos) {
			
			// Here the tipo compared includes the trailing underscore and matches the capture
			// prefix exactly. The other loaders compare without the underscore.
			if (StringUtils.isEquals("Rep_1_", f.getTipo())) {
				
					
			        // This branch has no null check on the view. A missing ivRep1 to ivRep4 would
			        // throw here and again in the placeholder checks below.
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivRep1.getWidth(), ivRep1.getHeight());
			        if (bitmap != null)
			        	ivRep1.setImageBitmap(bitmap);
			        
			        hasFoto1 = true;
				
			}		
			else if (StringUtils.isEquals("Rep_2_", f.getTipo())) {
				
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivRep2.getWidth(), ivRep2.getHeight());
			        if (bitmap != null)
			        	ivRep2.setImageBitmap(bitmap);
			        
			        hasFoto2 = true;
				
			}		
			else if (StringUtils.isEquals("Rep_3_", f.getTipo())) {
				
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivRep3.getWidth(), ivRep3.getHeight());					
			        if (bitmap != null)
			        	ivRep3.setImageBitmap(bitmap);
			        
			        hasFoto3 = true;
				
			}
			else if (StringUtils.isEquals("Rep_4_", f.getTipo())) {
				
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivRep4.getWidth(), ivRep4.getHeight());
			        if (bitmap != null)
			        	ivRep4.setImageBitmap(bitmap);
			        
			        hasFoto4 = true;
			}
		}		

		
		if (!hasFoto1)
			ivRep1.setImageResource(R.drawable.ic_menu_camera);	
		if (!hasFoto2)
			ivRep2.setImageResource(R.drawable.ic_menu_camera);
		if (!hasFoto3)
			ivRep3.setImageResource(R.drawable.ic_menu_camera);
		if (!hasFoto4)
			ivRep4.setImageResource(R.drawable.ic_menu_camera);
	}
	
	private void loadFotosInstalacionDaber(){
		
		// The eight slots are paired by prefix. Each EGE, EGI, EEM, EEC, EMP, EMR, EFI or EFE
		// photo goes only to its own ivFoto view.
		showCameraFotoDaber(R.id.ivFoto1, "EGE_");
		showCameraFotoDaber(R.id.ivFoto2, "EGI_");
		
		showCameraFotoDaber(R.id.ivFoto3, "EEM_");
		showCameraFotoDaber(R.id.ivFoto4, "EEC_");
		
		showCameraFotoDaber(R.id.ivFoto5, "EMP_");
		showCameraFotoDaber(R.id.ivFoto6, "EMR_");
		
		showCameraFotoDaber(R.id.ivFoto7, "EFI_");
		showCameraFotoDaber(R.id.ivFoto8, "EFE_");
		
		ImageView ivFoto1 = (ImageView) findViewById(R.id.ivFoto1);
		ImageView ivFoto2 = (ImageView) findViewById(R.id.ivFoto2);
		ImageView ivFoto3 = (ImageView) findViewById(R.id.ivFoto3);
		ImageView ivFoto4 = (ImageView) findViewById(R.id.ivFoto4);
		ImageView ivFoto5 = (ImageView) findViewById(R.id.ivFoto5);
		ImageView ivFoto6 = (ImageView) findViewById(R.id.ivFoto6);
		ImageView ivFoto7 = (ImageView) findViewById(R.id.ivFoto7);
		ImageView ivFoto8 = (ImageView) findViewById(R.id.ivFoto8);
		
				
		List<Foto> fotos = linea.getFotos();		
		
		// Unlike the other loaders, this one also reloads when the cached list is empty, not only
		// when it is null. Photos saved after an empty list was cached still show up here.
		if (fotos == null || fotos.isEmpty()) {			
			fotos = DataContext.getFotos().getByIdLineaEngrase(linea.getId());
			linea.setFotos(fotos);
		}
		
		boolean hasFoto1 = false, hasFoto2 = false, hasFoto3 = false, hasFoto4 = false, hasFoto5 = false, hasFoto6 = false, hasFoto7 = false, hasFoto8 = false;
		for (Foto f : fotos) {
			
			if (StringUtils.isEquals("EGE", f.getTipo())) {
				
				if(ivFoto1 != null){
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoto1.getWidth(), ivFoto1.getHeight());
			        if (bitmap != null)
			        	ivFoto1.setImageBitmap(bitmap);
			        
			        hasFoto1 = true;
			        
				}
			}		
			else if (StringUtils.isEquals("EGI", f.getTipo())) {
								
				if(ivFoto2 != null){
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoto2.getWidth(), ivFoto2.getHeight());
			        if (bitmap != null)
			        	ivFoto2.setImageBitmap(bitmap);
			        
			        hasFoto2 = true;
			        
				}
			}		
			else if (StringUtils.isEquals("EEM", f.getTipo())) {
								
				if(ivFoto3 != null){
				
					Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoto3.getWidth(), ivFoto3.getHeight());					
			        if (bitmap != null)
			        	ivFoto3.setImageBitmap(bitmap);
			        
			        hasFoto3 = true;
			        
				}
			}
			else if (StringUtils.isEquals("EEC", f.getTipo())) {
								
				if(ivFoto4 != null){
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoto4.getWidth(), ivFoto4.getHeight());
			        if (bitmap != null)
			        	ivFoto4.setImageBitmap(bitmap);
			        
			        hasFoto4 = true;
			        
				}
			}
			else if (StringUtils.isEquals("EMP", f.getTipo())) {
				
				if(ivFoto5 != null){
					
					Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoto5.getWidth(), ivFoto5.getHeight());
					if (bitmap != null)
						ivFoto5.setImageBitmap(bitmap);
					
					hasFoto5 = true;
					
				}
			}
			else if (StringUtils.isEquals("EMR", f.getTipo())) {

				if(ivFoto6 != null){
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoto6.getWidth(), ivFoto6.getHeight());
			        if (bitmap != null)
			        	ivFoto6.setImageBitmap(bitmap);
			        
			        hasFoto6 = true;
				}
			}
			else if (StringUtils.isEquals("EFI", f.getTipo())) {
								
				if(ivFoto7 != null){
					
					Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoto7.getWidth(), ivFoto7.getHeight());
					if (bitmap != null)
						ivFoto7.setImageBitmap(bitmap);
						
					hasFoto7 = true;					
					
				}
			}
			else if (StringUtils.isEquals("EFE", f.getTipo())) {

				if(ivFoto8 != null){
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoto8.getWidth(), ivFoto8.getHeight());
			        if (bitmap != null)
			        	ivFoto8.setImageBitmap(bitmap);
			        
			        hasFoto8 = true;
				}
			}
		}

		// Only slots with a view and no photo of their tipo get the camera placeholder. No
		// fichajes flag is derived from these photos.
		if (!hasFoto1 && ivFoto1 != null){
			
			ivFoto1.setImageResource(R.drawable.ic_menu_camera);
			
		}
			
		if (!hasFoto2 && ivFoto2 != null)
			ivFoto2.setImageResource(R.drawable.ic_menu_camera);
		
		if (!hasFoto3 && ivFoto3 != null)
			ivFoto3.setImageResource(R.drawable.ic_menu_camera);
		
		if (!hasFoto4 && ivFoto4 != null)
			ivFoto4.setImageResource(R.drawable.ic_menu_camera);
		
		if (!hasFoto5 && ivFoto5 != null)
			ivFoto5.setImageResource(R.drawable.ic_menu_camera);
		
		if (!hasFoto6 && ivFoto6 != null)
			ivFoto6.setImageResource(R.drawable.ic_menu_camera);
		
		if (!hasFoto7 && ivFoto7 != null)
			ivFoto7.setImageResource(R.drawable.ic_menu_camera);		
		
		if (!hasFoto8 && ivFoto8 != null)
			ivFoto8.setImageResource(R.drawable.ic_menu_camera);
				
	}

	private void showCameraFotoDaber(int resource,final String tipo) {
		ImageView iv = (ImageView) this
				.findViewById(resource);
		if (iv == null) {
			return;
		}
		iv.setOnClickListener((View v) -> {
			photoFileUri = Storage.getImageFileUri(tipo);
			if (photoFileUri != null) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
						null);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
				startActivityForResult(intent, CAPTURE_IMAGE_INSTALACION_DABER_ACTIVITY);
			}
		});
	}


	private void showCameraFoto(int resource,final String tipo) {
		ImageView iv = (ImageView) this
				.findViewById(resource);
		if (iv == null) {
			return;
		}
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoFileUri = Storage.getImageFileUri(tipo);
				if (photoFileUri != null) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
							null);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
					// The request code varies by company so the result can be handled differently
					// per company.
					if (Company.isDuplex())
						startActivityForResult(intent, CAPTURE_IMAGE_REPARACION_ACTIVITY);
					else if (Company.isErsce())
						startActivityForResult(intent,
								CAPTURE_IMAGE_BCN_ACTIVITY);
					else
						startActivityForResult(intent, CAPTURE_IMAGE_INSTALACION_ACTIVITY);
				}
			}
		});
	}

	private void showCameraFotoSello(int resource,final String tipo) {
		ImageView iv = (ImageView) this
				.findViewById(resource);
		if (iv == null) {
			return;
		}
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoFileUri = Storage.getImageFileUri(tipo);
				if (photoFileUri != null) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
							null);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
					startActivityForResult(intent, CAPTURE_IMAGE_SELLO_ACTIVITY);
				}
			}
		});
		iv.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The long click opens the gallery under its own request code, so the result
				// handler can tell a picked image from a camera shot (103).
				photoFileUri = null;
				photoFileUri = Storage.getImageFileUri(tipo);
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
				intent.setType("image/*");

				startActivityForResult(intent, SELECT_IMAGE_SELLO_ACTIVITY);

				return false;
			}
		});
	}

	/**
	 * True only when all eight photo types are present on the line; duplicates of a type count
	 * once and unknown types are ignored.
	 */
	private boolean hasFotosObligatoriasDaber() {
		List<Foto> fotos = linea.getFotos();
		// Photos are read from the database once and cached on the line so later checks reuse the
		// same list.
		if (fotos == null) {
			fotos = DataContext.getFotos().getByIdLineaEngrase(linea.getId());
			linea.setFotos(fotos);
		}


		boolean EGE = false;
		boolean EGI = false;
		boolean EEM = false;
		boolean EEC = false;
		boolean EMP = false;
		boolean EMR = false;
		boolean EFI = false;
		boolean EFE = false;

		for (Foto f : fotos){
			if (StringUtils.isEquals("EGE",f.getTipo())){
				EGE = true;
			}else if (StringUtils.isEquals("EGI",f.getTipo())){
				EGI = true;
			}
			else if (StringUtils.isEquals("EEM",f.getTipo())){
				EEM = true;
			}
			else if (StringUtils.isEquals("EEC",f.getTipo())){
				EEC = true;
			}
			else if (StringUtils.isEquals("EMP",f.getTipo())){
				EMP = true;
			}
			else if (StringUtils.isEquals("EMR",f.getTipo())){
				EMR = true;
			}
			else if (StringUtils.isEquals("EFI",f.getTipo())){
				EFI = true;
			}
			else if (StringUtils.isEquals("EFE",f.getTipo())){
				EFE = true;
			}
		}
		//Comprobamos si las 8 fotos han sido realizadas
		return EGE && EGI && EEM && EEC && EMP && EMR && EFI && EFE;
	}

	private void calculaPrecioRetec(){

        // Returns before touching the view, so for this company the total keeps whatever
        // visibility the layout gives it.
        if (Company.isPuertasJurado())
            return;

		ViewUtils.setVisibility(this, R.id.precioTotal, View.VISIBLE);
		double Precio=0;
		// Materials are loaded lazily; if loading still leaves them null the total falls back to a
		// fixed zero text.
		if(linea.getMateriales()==null)
			loadMateriales();
		if (linea.getMateriales() != null) {
			
			for (Material material : linea.getMateriales()) {
			
				
				Precio+=material.getImporte();
				
				
			}
			// Adds 21% on top of the summed material amounts, e.g. materials totalling 100.00
			// display as 121.00.
			Precio=Precio *1.21;
			
			
			ViewUtils.setText(this, R.id.precioTotal, String.format("Precio Total: %.2f",Precio));

			
		}else{

			ViewUtils.setText(this, R.id.precioTotal, "Precio Total: 0,00");


		}
		
		// The total is first made visible and then hidden for these companies, so the text is
		// still computed but never shown.
		if (Company.isRpaAutmatismos()||Company.isCatalanaGrup())
			ViewUtils.setVisibility(this, R.id.precioTotal, View.GONE);
		
	}
	
	/**
	 * For these companies a dialog first collects notes and a print flag, stored in fields that
	 * the result handler can read after the capture returns.
	 */
	private void preCaptureImage(final String tipo) {
		if (!Company.isBaseRetec() && !Company.isKronolift()) {
			captureImage(tipo);
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			View dialogo = inflater.inflate(R.layout.dialog_fotos, null);
			builder.setView(dialogo);
			final EditText input = (EditText) dialogo
					.findViewById(R.id.observaciones);
			final CheckBox CBimprimirFoto = (CheckBox) dialogo
					.findViewById(R.id.imprimir);
			// Not cancelable, so the only way out is OK, which always goes on to the camera.
			builder.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							observacionesFoto = input.getText().toString();
							imprimirFoto = CBimprimirFoto.isChecked();
							captureImage(tipo);
						}
					});

			AlertDialog alertdialog2 = builder.create();
			alertdialog2.show();

		}
	}

	private void preSelectImage() {

		// Only BaseRetec asks for notes before picking; other companies go straight to the
		// gallery.
		if (!Company.isBaseRetec()) {
			selectImage();
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			View dialogo = inflater.inflate(R.layout.dialog_fotos, null);
			builder.setView(dialogo);
			final EditText input = (EditText) dialogo
					.findViewById(R.id.observaciones);
			final CheckBox CBimprimirFoto = (CheckBox) dialogo
					.findViewById(R.id.imprimir);
			builder.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							observacionesFoto = input.getText().toString();
							imprimirFoto = CBimprimirFoto.isChecked();
							selectImage();
						}
					});

			AlertDialog alertdialog2 = builder.create();
			alertdialog2.show();

		}
	}

	private void captureImage(String tipo) {
		// If no file location can be obtained the camera is not started and the click does
		// nothing.
		photoFileUri = Storage.getImageFileUri(tipo);
		if (photoFileUri != null) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY);
		}
	}

	private void selectImage() {
		// Cleared because a picked image arrives as the result data, not at a pre-chosen file.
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

	private void loadFotos() {
		try {
			List<Foto> fotos = linea.getFotos();
			if (fotos == null) {
				if (Company.isMagar())
					fotos = DataContext.getFotos().getByIdLineaEngraseYLlaves(
							linea.getId(), "E_CAMP");
				else if (Company.isDuplex())
					fotos = DataContext.getFotos().getByIdLineaParte(
							linea.getId(), "E");
				else
					fotos = DataContext.getFotos().getByIdLineaEngrase(
							linea.getId());
				linea.setFotos(fotos);
			}
			// Only when the line has no photos at all are the QR photos for the device pulled in
			// and re-bound to this line as type "E" with entity "QR", each persisted before the
			// list is attached to the line.
			if (Company.isFichajeFoto() && fotos.isEmpty()){
				fotos = DataContext.getFotos().getByIdCodigoAparatoQR(engrase.getCodigoAparato(),"E");
				for (Foto foto : fotos){
					foto.setEngrase(linea);
					foto.setCodigoOperario(linea.getCodigoOperario());
					foto.setTipo("E");
					foto.setEntityName("QR");
					DataContext.getFotos().update(foto);
				}

				linea.setFotos(fotos);
			}

			List<Foto> fotosFiltradas = new ArrayList<Foto>();
			if (Company.isLaplana() || Company.isMagar() || Company.isDuplex()) {
				for (Foto foto : fotos) {
					if (foto.getTipo().equals("E"))
						fotosFiltradas.add(foto);
					// This reassignment sits inside the loop, so fotos already points at
					// fotosFiltradas after the first iteration; only type "E" photos end up shown
					// for these companies, and an empty list stays unfiltered.
					fotos = fotosFiltradas;
				}
			}

			FotosAdapter adapter = new FotosAdapter(this, fotos,
					deleteFotoListener);
			GridView gv = (GridView) findViewById(R.id.fotos);

			if (gv != null) {
				gv.setAdapter(adapter);

			}

			ImageButton btnFoto = (ImageButton) findViewById(R.id.btnFoto);
			if (Company.isZaragoza() || Company.isElectricidadAragon()
					|| Company.isEbyp() || Company.isKronolift()
					|| Company.isDepablosERP()) {
				if (btnFoto != null) {
					btnFoto.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// The form is saved into the model before the camera starts, so edits
							// survive if the activity is recreated while the camera is open.
							updateModel();
							preCaptureImage("E");
						}
					});
				}
			} else {

				if (btnFoto != null) {

					// Once the group has an end date the capture button is hidden, except for
					// Sarek, which keeps it enabled.
					if (grupo.getFechaFin() != null && !Company.isSarek()) {
						btnFoto.setVisibility(View.GONE);

					} else {

						if (Company.isSarek()) {
							btnFoto.setEnabled(true);
						}

						btnFoto.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								updateModel();
								preCaptureImage("E");
							}
						});
					}
				}
			}

			ImageButton btnSelectFoto = (ImageButton) findViewById(R.id.btnSelectFoto);

			if (Company.isDaber() && btnSelectFoto != null)
				btnSelectFoto.setVisibility(View.GONE);

			if (Company.isZaragoza() || Company.isElectricidadAragon()
					|| Company.isEbyp() || Company.isKronolift()
					|| Company.isDepablosERP()) {

				if (btnSelectFoto != null) {
					btnSelectFoto.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// With multiple selection on, several images can come back in one
							// result under request code 99, the same code used by the single pick.
							if (Company.activarSeleccionMultipleFotos()) {
								photoFileUri = null;
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								intent.putExtra(
										Intent.EXTRA_ALLOW_MULTIPLE,
										true);

								startActivityForResult(Intent.createChooser(intent,
										getString(R.string.seleccionar_fotos)),
										SELECT_IMAGE_ACTIVITY);
							} else
								preSelectImage();
						}
					});
				}

			} else {

				if (btnSelectFoto != null) {
					if (grupo.getFechaFin() != null && !Company.isSarek()) {
						btnSelectFoto.setVisibility(View.GONE);

					} else {

						if (Company.isSarek()) {
							btnSelectFoto.setEnabled(true);
						}
						btnSelectFoto.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								if (Company.activarSeleccionMultipleFotos()) {
									photoFileUri = null;
									Intent intent = new Intent(Intent.ACTION_PICK);
									intent.setType("image/*");
									intent.putExtra(
											Intent.EXTRA_ALLOW_MULTIPLE,
											true);

									startActivityForResult(Intent.createChooser(intent,
											getString(R.string.seleccionar_fotos)),
											SELECT_IMAGE_ACTIVITY);
								} else
									preSelectImage();
							}
						});
					}
				}
			}

		} catch (Exception e) {
			com.dorderel.utils.Log.e("Error en Load Fotos Engrases", e);
		}
	}

	private void loadFotosCampana() {
		try {
			// Campaign photos are kept in a second list on the line, separate from the regular
			// photos.
			List<Foto> fotos = linea.getFotos2();
			if (fotos == null) {
				fotos = DataContext.getFotos().getByIdLineaEngrase(
						linea.getId(), "E_CAMP");
				linea.setFotos2(fotos);
			}
			FotosAdapter adapter = new FotosAdapter(this, fotos,
					deleteFotoListener2);
			GridView gv = (GridView) findViewById(R.id.fotos2);
			if (gv != null) {
				gv.setAdapter(adapter);

			}

			ImageButton btnFotos2 = (ImageButton) findViewById(R.id.btnFoto2);
			if (btnFotos2 != null) {

				// Both campaign buttons work only while the group has no end date; afterwards they
				// are hidden.
				if (grupo.getFechaFin() == null) {
					btnFotos2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							updateModel();
							photoFileUri = Storage.getImageFileUri("E");
							if (photoFileUri != null) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE, null);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										photoFileUri);
								// A separate request code keeps campaign captures apart from
								// regular ones.
								startActivityForResult(intent,
										CAPTURE_IMAGE_ACTIVITY2);
							}
						}
					});

				} else {

					btnFotos2.setVisibility(View.GONE);
				}

			}

			ImageButton btnSelectFoto2 = (ImageButton) findViewById(R.id.btnSelectFoto2);
			if (btnSelectFoto2 != null) {

				if (grupo.getFechaFin() == null) {

					btnSelectFoto2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							if (Company.activarSeleccionMultipleFotos()) {
								photoFileUri = null;
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								intent.putExtra(
										Intent.EXTRA_ALLOW_MULTIPLE,
										true);

								startActivityForResult(Intent.createChooser(intent,
										getString(R.string.seleccionar_fotos)),
										SELECT_IMAGE_ACTIVITY2);
							} else
								selectImage2();
						}
					});

				} else {
					btnSelectFoto2.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			com.dorderel.utils.Log.e("Error en Load Fotos Engrases", e);
		}
	}

	private void showEquiposMedicion() {
		Intent intent = new Intent(this, EquipoMedicionActivity.class);
		intent.putExtra("PARAM_CODIGO_APARATO", engrase.getCodigoAparato());
		startActivityForResult(intent, EQUIPO_MEDICION_ACTIVITY);
	}

	private void getObservacionesLevesGraves(final String codigoAparato) {

		// The remote lookup runs off the UI thread; results fill the fields on the UI thread.
		new AsyncTask<String[], Void, String[]>() {

			@Override
			protected String[] doInBackground(String[]... params) {

				return new SyncData(FichaEngraseActivity.this)
						.getObservacionesLevesGraves(codigoAparato);
			}

			@Override
			protected void onPostExecute(String[] observaciones) {

				// A null result leaves both fields untouched; otherwise index 0 goes to the
				// observations and index 1 to the internal note.
				if (observaciones != null) {
					ViewUtils.fillString(FichaEngraseActivity.this,
							R.id.observaciones, observaciones[0]);
					ViewUtils.fillString(FichaEngraseActivity.this,
							R.id.nota_interna, observaciones[1]);
				}
			}
		}.execute();
	}

	private void showArticulos() {
		if (Company.isAsmen() && !ViewUtils.isGpsEnabledS(this)) {
			Toast.makeText(this, getText(R.string.gps_activar),
					Toast.LENGTH_LONG).show();
		} else {

			// Set before launching so the articles screen knows it was opened from a greasing
			// record.
			Company.setEngraseArticulo(true);
			Intent intent = new Intent(this, ArticulosActivity.class);
			if (Company.isExcel() || Company.isEpsilon() || Company.isTeams()
					|| Company.isDomingo()) {
				User user = DataContext.getUsers().getByUsername(
						DorderelApplication.getCodigoOperario());
				if (user != null && !StringUtils.isEmpty(user.getCodigoAlmacen())) {
					intent.putExtra("PARAM_CODIGO_ALMACEN",
							user.getCodigoAlmacen());
				}
			}
			
			if (Company.isEpsilon()) {
				intent.putExtra("PARAM_CODIGO_APARATO", this.engrase.getCodigoAparato());
			}
			// The warranty check applies only when the device and its warranty date are known.
			if(Company.isRamaseGa()&&aparato!=null&&aparato.getFechaGarantia()!=null){
				
				
				Date fechaGarantia;
				fechaGarantia = StringUtils.parseDate(
						aparato.getFechaGarantia(), "dd/MM/yyyy");
				
				// When the warranty date is still ahead, the articles screen only opens after the
				// user accepts the warning; otherwise it opens at once.
				if(fechaGarantia.after(new Date())){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Aparato en garantía hasta el "+aparato.getFechaGarantia()).setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(getString(R.string.accept),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											startActivityForResult(intent, ARTICULOS_ACTIVITY);
										}
									});
			
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}else{
					startActivityForResult(intent, ARTICULOS_ACTIVITY);
				}

			
				
			}else{
				startActivityForResult(intent, ARTICULOS_ACTIVITY);
			}
			
		}
	}
	
	
	private void showArticulosEpsilon() {
		
		Intent intent = new Intent(this, OnlineActivity.class);

		intent.putExtra("PARAM_TITLE", getString(R.string.pend_poner));
		intent.putExtra(

				"PARAM_ACTION",

				"/Mobile/PendPonerAparato2?id="
						+ this.engrase.getCodigoAparato() + "&codigoOperario="
						+ this.linea.getCodigoOperario());

		intent.putExtra("PARAM_CAPTURE_URL_WITH_PATTERN",
				"/linmovart/");

		intent.putExtra("PARAM_CLOSE_ACTION", true);
		intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);

		startActivityForResult(intent, ARTICULOS_EPSILON_ACTIVITY);
	}
	
	@Override
	public void editTrabajoOperario(TrabajoOperario to) {
		Intent intent = new Intent(FichaEngraseActivity.this,
				TrabajoOperarioActivity.class);
		// With a null argument the screen opens with no prefilled values, as for a new entry.
		if (to != null) {
			intent.putExtra("OPERARIO", to.getCodigoOperario());
			intent.putExtra("NOMBRE", to.getNombre());
			// Dates are passed as epoch milliseconds and only when set, so the receiver must treat
			// a missing extra as no date.
			if (to.getFechaInicio() != null)
				intent.putExtra("INICIO", to.getFechaInicio().getTime());
			if (to.getFechaFin() != null)
				intent.putExtra("FIN", to.getFechaFin().getTime());
			intent.putExtra("TIEMPO_COMPLETO", to.isTiempoCompleto());
		}
		startActivityForResult(intent, TRABAJOS_OPERARIO_ACTIVITY);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        com.dorderel.utils.Log.e("AAA", "B - 1");
        // The default branch sits in the middle of the switch, but Java matches case labels
        // regardless of position, so codes 11, 10, 7 and the rest still reach their own cases. Any
        // code not listed falls to the extintor, BIEs and columnas secas helpers.
        switch (requestCode) {
            // Lectura del código de maniobra
            case FichaAparatoPlantillaDatosTecnicosActivity.REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    // Only this company keeps the internal observations returned by the maniobra
                    // screen; for the others the result just triggers a reload.
                    if (Company.isOctavio()) {
                        linea.setObservacionesInternas(data.getStringExtra("PARAM_OBSERVACIONES"));
                    }
                    loadModel();
                }
                break;


            case TabRecordatoriosOnline.FILE_CHOOSER_REQUEST_CODE_RECORDATORIOS:
                // The tab may not have been built for this line, so a result for it is ignored
                // when it is null.
                if (tabRecordatoriosOnline != null) {
                    tabRecordatoriosOnline.onActivityResult(requestCode, resultCode, data);
                }
                break;
            // Artículo seleccionado
            case ARTICULOS_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    String codigoArticulo = data.getStringExtra("CodigoArticulo");
                    String descripcionArticulo = data.getStringExtra("DescripcionArticulo");
                    String codigoAlmacen = data.getStringExtra("CodigoAlmacen");
                    String lote = data.getStringExtra("Lote");
                    String referenciaImportacion = data.getStringExtra("ReferenciaImportacion");
                    String maximo = data.getStringExtra("Maximo");
                    String numSerie = data.getStringExtra("NumSerie");
                    // Defaults differ on purpose per flag: a missing EnStock, Vandalismo or
                    // Facturable counts as true, the other flags as false.
                    boolean enStock = data.getBooleanExtra("EnStock", true);
                    boolean vandalismo = data.getBooleanExtra("Vandalismo", true);
                    boolean elementoSeguridad = data.getBooleanExtra("ElementoSeguridad", false);
                    boolean sinCargo = data.getBooleanExtra("SinCargo", false);
                    boolean provisional = data.getBooleanExtra("Provisional", false);
                    boolean tormenta = data.getBooleanExtra("Tormenta", false);
                    boolean facturable = data.getBooleanExtra("Facturable", true);
                    // Only the first matching company rule adds the article. In the last branch,
                    // Epsilon and Up add only when isNewMaterialSobrepasaStock returns true;
                    // otherwise nothing is added and no message is shown.
                    if (Company.hasArticulosConImporte()) {
                        addArticulo(codigoArticulo, descripcionArticulo, codigoAlmacen, enStock, vandalismo,
                                sinCargo, -1, provisional, tormenta, lote, maximo, referenciaImportacion,
                                data.getDoubleExtra("Precio", 0.0));
                    } else if (Company.isOnLevel() && linea.isNewMaterialSobrepasaStock(codigoArticulo)) {
                        addArticulo2(codigoArticulo, descripcionArticulo, codigoAlmacen, enStock, vandalismo,
                                sinCargo, -1, provisional, tormenta, lote, maximo, referenciaImportacion, 0.0,
                                facturable);
                        loadMateriales();
                    } else if (Company.isBosaWB()) {
                        addArticuloBosaWB(codigoArticulo, descripcionArticulo, codigoAlmacen, enStock,
                                vandalismo, sinCargo, -1, provisional, tormenta, lote, maximo,
                                referenciaImportacion, 0.0, facturable, elementoSeguridad, numSerie);
                        loadMateriales();
                    } else if ((!Company.isEpsilon() && !Company.isUp())
                            || linea.isNewMaterialSobrepasaStock(codigoArticulo)) {
                        addArticulo(codigoArticulo, descripcionArticulo, codigoAlmacen, enStock, vandalismo,
                                sinCargo, -1, provisional, tormenta, lote, maximo, referenciaImportacion);
                        loadMateriales();
                    }
                }
                break;
            // Material leído de un enlace
            case ARTICULOS_EPSILON_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    String url = data.getStringExtra("PARAM_URL_LINK");
                    // The parsed link gives code, description, quantity and a maximum at indexes 0
                    // to 3; a null result means the link could not be read and it is ignored.
                    String[] urlMaterial = StringUtils.parseEpsilonMovLink2(url);
                    if (urlMaterial != null) {
                        boolean isNewMaterialOk = linea.isNewMaterialSobrepasaStock(urlMaterial[0]);
                        if (isNewMaterialOk) {
                            addArticulo(urlMaterial[0], urlMaterial[1], null, true, false, false,
                                    Integer.parseInt(urlMaterial[2]), false, false, null,
                                    urlMaterial[3], null);
                            loadMateriales();
                        } else {
                            Toast.makeText(this, "No se puede añadir mas materiales de lo permitido",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // Finalización y lectura del código de barras del aparato
            case CB_END_REQUEST_CODE_FINAL:
            // Both codes are parsed as a ZXing scan result using the integrator's request code.
            // Code 14 also saves at the end of the case, which ends the maintenance.
            case IntentIntegrator.REQUEST_CODE:
                IntentResult resultado =
                        IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode,
                                data);
                BarcodeInfo barcodeInfo = new BarcodeInfo(resultado);
                if (barcodeInfo.isValid() && this.engrase.getCodigoAparato() != null &&
                        this.engrase.getCodigoAparato().equals(barcodeInfo.getCodigoAparato())) {
                    // This company ignores the scanned location: the first valid scan stamps the
                    // hueco, the second the cabina, and later scans change nothing.
                    if (Company.isExtinsa()) {
                        if (linea.getMarcajeHueco() == null) {
                            linea.setMarcajeHueco(new Date());
                        } else if (linea.getMarcajeCabina() == null) {
                            linea.setMarcajeCabina(new Date());
                        }
                    } else {
                        if (barcodeInfo.isFoso()) {
                            // On a mecano aparato a second foso scan, after the hueco is stamped,
                            // is taken as the poleas point.
                            if (linea.getMarcajeHueco() != null && isMecano) {
                                linea.setMarcajePoleas(new Date());
                            } else {
                                linea.setMarcajeHueco(new Date());
                                if (Company.isSamar()) {
                                    SeleccionaCheclist(getString(R.string.hueco));
                                }
                            }
                        } else if (barcodeInfo.isCabina()) {
                            linea.setMarcajeCabina(new Date());
                            if (Company.isSamar()) {
                                SeleccionaCheclist(getString(R.string.cabina_guion));
                            }
                        } else if (barcodeInfo.isSalaMaquinas()) {
                            linea.setMarcajeMaquinas(new Date());
                            if (Company.isSamar()) {
                                SeleccionaCheclist(getString(R.string.c_maquinas));
                            }
                        } else if (barcodeInfo.isPoleas()) {
                            linea.setMarcajePoleas(new Date());
                        } else if (barcodeInfo.isInteriorCabina()) {
                            linea.setMarcajeOtros(new Date());
                        }
                    }

                    // Photos already stored for this aparato with QR type "E" are tied to this
                    // line and its operator, so the clocking scan carries its photo evidence.
                    if (Company.isFichajeFoto()) {

                        for (Foto modelo : DataContext.getFotos().getByIdCodigoAparatoQR(
                                this.engrase.getCodigoAparato(), "E")) {
                            modelo.setEngrase(linea);
                            modelo.setCodigoOperario(linea.getCodigoOperario());
                            modelo.setTipo("E");
                            modelo.setEntityName("QR");
                            DataContext.getFotos().update(modelo);
                            linea.getFotos().add(modelo);
                        }
                    }
                    // Screen values are copied into linea before it is persisted, and the screen
                    // is reloaded from the saved line.
                    updateModel();
                    DataContext.getEngrases().update(linea);
                    loadModel();
                } else if (Company.isEuroascensores()) {
                    // For this company a scan that does not match the aparato code may instead
                    // match the aparato's llavin code; a null aparato skips straight to the
                    // invalid-barcode message.
                    if (aparato != null && barcodeInfo.isValid() && StringUtils
                            .isEquals(aparato.getLlavin(), barcodeInfo.getCodigoAparato())) {

                        if (barcodeInfo.isFoso()) {
                            if (linea.getMarcajeHueco() != null && isMecano) {
                                linea.setMarcajePoleas(new Date());
                            } else {
                                linea.setMarcajeHueco(new Date());
                                if (Company.isSamar()) {
                                    SeleccionaCheclist(getString(R.string.hueco));
                                }
                            }
                        } else if (barcodeInfo.isCabina()) {
                            linea.setMarcajeCabina(new Date());
                            if (Company.isSamar()) {
                                SeleccionaCheclist(getString(R.string.cabina_guion));
                            }
                        } else if (barcodeInfo.isSalaMaquinas()) {
                            linea.setMarcajeMaquinas(new Date());
                            if (Company.isSamar()) {
                                SeleccionaCheclist(getString(R.string.c_maquinas));
                            }
                        } else if (barcodeInfo.isPoleas()) {
                            linea.setMarcajePoleas(new Date());
                        }
                        updateModel();
                        DataContext.getEngrases().update(linea);
                        loadModel();
                    } else {
                        Toast.makeText(this, getString(R.string.invalid_barcode),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // This local shadows the engrase field: it is another active line of the same
                    // group for the scanned aparato, so the scan stamps that line instead of this
                    // one.
                    LineaEngrase engrase = null;
                    if (barcodeInfo.isValid()) {
                        engrase = DataContext.getEngrases()
                                .getActiveLineaByCodigoAparato(grupo.getId(),
                                        barcodeInfo.getCodigoAparato());
                    }
                    if (engrase != null) {
                        if (barcodeInfo.isFoso()) {
                            engrase.setMarcajeHueco(new Date());
                        } else if (barcodeInfo.isCabina()) {
                            engrase.setMarcajeCabina(new Date());
                        } else if (barcodeInfo.isSalaMaquinas()) {
                            engrase.setMarcajeMaquinas(new Date());
                        } else if (barcodeInfo.isPoleas()) {
                            engrase.setMarcajePoleas(new Date());
                        }

                        DataContext.getEngrases().update(engrase);
                    } else if (Company.isBeltran() &&
                            StringUtils.contains(barcodeInfo.getBarcode(), "http://")) {
                        Intent intent = new Intent(this, OnlineActivity.class);
                        intent.putExtra("PARAM_HIDE_TITLE", true);
                        intent.putExtra("PARAM_URL", barcodeInfo.getBarcode());
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, getString(R.string.invalid_barcode),
                                Toast.LENGTH_LONG).show();
                        // These companies close the screen on an invalid scan.
                        if (Company.isLevagalia() || Company.isAso() ||
                                Company.isOmegaVitoria()) {
                            finish();
                        }
                    }
                }

                // For this company, once two QR clockings are recorded the line is saved without
                // waiting for code 14.
                if (Company.isMagg() && getNumFichajesQR() == 2) {
                    saveModel();
                }
                if (requestCode == CB_END_REQUEST_CODE_FINAL) {
                    // On code 14 the line is saved, except for Salou when the line is already
                    // finished and has no clocking; then the save is skipped.
                    if (!Company.isSalou() || !linea.isFinalizado() || linea.hayFichaje()) {
                        saveModel();
                    }
                }
                break;
            case 2000:
                com.dorderel.utils.Log.e("AAA", "B - 2");
                if (resultCode == RESULT_OK && data != null) {
                    // Same photo-to-line linking as in the scan branch, run after reloading photos
                    // and before the save.
                    if (Company.isFichajeFoto()) {
                        loadFotos();
                        for (Foto modelo : DataContext.getFotos().getByIdCodigoAparatoQR(
                                this.engrase.getCodigoAparato(), "E")) {
                            modelo.setEngrase(linea);
                            modelo.setCodigoOperario(linea.getCodigoOperario());
                            modelo.setTipo("E");
                            modelo.setEntityName("QR");
                            DataContext.getFotos().update(modelo);
                            linea.getFotos().add(modelo);
                        }
                    }
                    saveModel();
                }
                break;
            // Marcaje del hueco
            case 4000:
                com.dorderel.utils.Log.e("AAA", "B - 3");
                if (resultCode == RESULT_OK && data != null) {
                    linea.setMarcajeHueco(new Date());
                    loadModel();
                }
                break;
            // Fecha de inicio (998) o de fin (999)
            case TIME_DIALOG_INICIO_ID:
            case TIME_DIALOG_FIN_ID:
                if (resultCode == RESULT_OK && data != null) {
                    // A missing RESULT_DATE reads as 0, which gives the epoch date rather than
                    // null.
                    long fecha = data.getLongExtra("RESULT_DATE", 0);
                    Date fechaRecibida = new Date(fecha);
                    if (requestCode == TIME_DIALOG_FIN_ID) {
                        linea.setFechaFin(fechaRecibida);
                    } else {
                        linea.setFechaInicio(fechaRecibida);
                    }
                    loadModel();
                }
                break;
            case REQUEST_TIPO_RECORDATORIOS:
                if (resultCode == RESULT_OK && data != null) {
                    ViewUtils.fillString(this, R.id.search_box_recordatorios,
                            data.getStringExtra("PARAM_CODIGO") + " - " +
                                    data.getStringExtra("PARAM_DESC"));
                }
                break;
            // Materiales de un movimiento de almacén
            case TRASPASAR_MATERIALES_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    String codigoManiobra = data.getStringExtra("PARAM_CODIGO");
                    for (LineaMaterialAlmacen lineaMaterial : DataContext.getMaterialesAlmacen()
                            .getLineasByCodMov(codigoManiobra)) {
                        // Only movement lines with an outgoing quantity above 0 become materials;
                        // the quantity is passed as text.
                        if (lineaMaterial.getCantidadSalida() > 0) {
                            String cantidad = String.valueOf(lineaMaterial.getCantidadSalida());
                            addArticulo(lineaMaterial.getCodigoArticulo(), null, null, false,
                                    false, false, -1, false, false, null,
                                    cantidad, null, 0);
                        }
                    }
                    loadMateriales();
                }
                break;
            // Fotos tomadas con la cámara
            case CAPTURE_IMAGE_ACTIVITY:
            case CAPTURE_IMAGE_INSTALACION_ACTIVITY:
            case CAPTURE_IMAGE_SELLO_ACTIVITY:
            case CAPTURE_IMAGE_BCN_ACTIVITY:
            case CAPTURE_IMAGE_ACTIVITY2:
            case CAPTURE_IMAGE_INSTALACION_DABER_ACTIVITY:
                // Camera results: photoFileUri was set before the camera started and holds the
                // output file. Its name prefix decides the photo type.
                if (resultCode == RESULT_OK) {
                    try {
                        if (this.photoFileUri != null) {
                            String fileUri;
                            // requestCode can never be 99 in this group, so the encoded path of
                            // the URI is always used here.
                            if (requestCode == SELECT_IMAGE_ACTIVITY) {
                                fileUri =
                                        Storage.getRealPathFromURI(this, this.photoFileUri);
                            } else {
                                fileUri = this.photoFileUri.getEncodedPath();
                            }
                            Foto fotoModel = null;
                            // For 101, a photo already on the line with the same prefix (EHO_,
                            // ECB_, ECD_ or ECM_) is reused, so retaking a shot replaces it
                            // instead of adding a second one.
                            if (requestCode == CAPTURE_IMAGE_INSTALACION_ACTIVITY) {
                                fotoModel = null;
                                for (Foto foto2 : linea.getFotos()) {
                                    if ((StringUtils.contains(foto2.getNombre(), "EHO_") &&
                                            StringUtils.contains(fileUri, "EHO_")) ||
                                            ((StringUtils.contains(foto2.getNombre(), "ECB_")) &&
                                                    StringUtils.contains(fileUri, "ECB_")) ||
                                            ((StringUtils.contains(foto2.getNombre(), "ECD_")) &&
                                                    StringUtils.contains(fileUri, "ECD_")) ||
                                            ((StringUtils.contains(foto2.getNombre(), "ECM_")) &&
                                                    StringUtils.contains(fileUri, "ECM_"))
                                            ) {
                                        fotoModel = foto2;
                                        break;
                                    }
                                }

                            }
                            // For 105, a photo with the same checklist prefix (MEN_, TRI_, ANU_ or
                            // SEM_) is reused the same way.
                            if (requestCode == CAPTURE_IMAGE_BCN_ACTIVITY) {
                                fotoModel = null;
                                for (Foto foto2 : linea.getFotos()) {
                                    if ((StringUtils.contains(foto2.getNombre(), "MEN_") &&
                                            StringUtils.contains(fileUri, "MEN_"))
                                            || StringUtils.contains(foto2.getNombre(), "TRI_") &&
                                            StringUtils.contains(fileUri, "TRI_")
                                            || StringUtils.contains(foto2.getNombre(), "ANU_") &&
                                            StringUtils.contains(fileUri, "ANU_")
                                            || ((StringUtils.contains(foto2.getNombre(), "SEM_")) &&
                                            StringUtils.contains(fileUri, "SEM_"))
                                            ) {
                                        fotoModel = foto2;
                                        break;
                                    }
                                }
                            }


                            if (fotoModel == null) {
                                fotoModel = Foto.create(linea);
                                // Campaign photos (107) go to the second photo list; all other new
                                // photos go to the main list.
                                if (requestCode == CAPTURE_IMAGE_ACTIVITY2) {
                                    linea.getFotos2().add(fotoModel);
                                } else {
                                    linea.getFotos().add(fotoModel);
                                }

                            }

                            if (Company.isBaseRetec() || Company.isAlapontSL() ||
                                    Company.isKronolift()) {
                                fotoModel.setObservaciones(observacionesFoto);
                                fotoModel.setImprimir(imprimirFoto);
                            }
                            fotoModel.setNombre(fileUri);
                            fotoModel.setCodigoAparato(engrase.getCodigoAparato());
                            //Establece el tipo E_CAMP
                            if (requestCode == CAPTURE_IMAGE_ACTIVITY2) {
                                fotoModel.setTipo("E_CAMP");
                                if (Company.isLaplana()) {
                                    fotoModel.setObservaciones("KEY");
                                }
                                // Only this company stores the campaign photo right away; for the
                                // others it is saved with the line.
                                if (Company.isMagar()) {
                                    DataContext.getFotos().update(fotoModel);
                                }
                                loadFotosCampana();
                            }

                            //Establece el tipo SELLx
                            if (requestCode == CAPTURE_IMAGE_SELLO_ACTIVITY) {
                                if (StringUtils.contains(fileUri, "SELLO1_")) {
                                    fotoModel.setTipo("SELL1");
                                    fotoModel.setObservaciones("Parte Sello 1");
                                } else if (StringUtils.contains(fileUri, "SELLO2_")) {
                                    fotoModel.setTipo("SELL2");
                                    fotoModel.setObservaciones("Parte Sello 2");
                                } else if (StringUtils.contains(fileUri, "SELLO3_")) {
                                    fotoModel.setTipo("SELL3");
                                    fotoModel.setObservaciones("Parte Sello 3");
                                } else if (StringUtils.contains(fileUri, "SELLO4_")) {
                                    fotoModel.setTipo("SELL4");
                                    fotoModel.setObservaciones("Parte Sello 4");
                                }
                                this.loadFotosSello();
                            }

                            //Establece el tipo
                            if (requestCode == CAPTURE_IMAGE_BCN_ACTIVITY) {

                                if (StringUtils.contains(fileUri, "MEN_")) {
                                    fotoModel.setTipo("MEN");
                                    fotoModel.setObservaciones("Checklist AJ. BCN Mensual");
                                } else if (StringUtils.contains(fileUri, "SEM_")) {
                                    fotoModel.setTipo("SEM");
                                    fotoModel.setObservaciones("Checklist AJ. BCN Semestral");
                                } else if (StringUtils.contains(fileUri, "TRI_")) {
                                    fotoModel.setTipo("TRI");
                                    fotoModel.setObservaciones("Checklist AJ. BCN Trimestral");
                                } else if (StringUtils.contains(fileUri, "ANU_")) {
                                    fotoModel.setTipo("ANU");
                                    fotoModel.setObservaciones("Checklist AJ. BCN ANUAL");
                                }
                                this.loadFotosBCN();
                                // Return skips the general photo reload below; this list is
                                // refreshed by its own loader.
                                return;
                            }

                            //Establece el tipo de fichaje
                            if (requestCode == CAPTURE_IMAGE_INSTALACION_ACTIVITY) {
                                if (StringUtils.contains(fileUri, "EHO_")) {
                                    fotoModel.setTipo("EHO");
                                    fotoModel.setObservaciones("Fichaje Foso");
                                } else if (StringUtils.contains(fileUri, "ECB_")) {
                                    fotoModel.setTipo("ECB");
                                    fotoModel.setObservaciones("Fichaje Cabina Techo");
                                } else if (StringUtils.contains(fileUri, "ECD_")) {
                                    fotoModel.setTipo("ECD");
                                    fotoModel.setObservaciones("Fichaje Cabina Botoneras");
                                } else if (StringUtils.contains(fileUri, "ECM_")) {
                                    fotoModel.setTipo("ECM");
                                    fotoModel.setObservaciones("Fichaje Cuarto de Maquinas");
                                }

                                this.loadFotosInstalacion();
                                return;
                            }
                            if (requestCode == CAPTURE_IMAGE_INSTALACION_DABER_ACTIVITY) {
                                if (StringUtils.contains(fileUri, "EGE_")) {
                                    fotoModel.setTipo("EGE");
                                    fotoModel.setObservaciones("Fichaje General Exterior");
                                } else if (StringUtils.contains(fileUri, "EGI_")) {
                                    fotoModel.setTipo("EGI");
                                    fotoModel.setObservaciones("Fichaje General Exterior");
                                } else if (StringUtils.contains(fileUri, "EEM_")) {
                                    fotoModel.setTipo("EEM");
                                    fotoModel.setObservaciones("Fichaje Encuadrando motor");
                                } else if (StringUtils.contains(fileUri, "EEC_")) {
                                    fotoModel.setTipo("EEC");
                                    fotoModel.setObservaciones("Fichaje Encuadrando cuadro de maniobras");
                                } else if (StringUtils.contains(fileUri, "EMP_")) {
                                    fotoModel.setTipo("EMP");
                                    fotoModel.setObservaciones("Fichaje de las Medidas de las poleas con el metro");
                                } else if (StringUtils.contains(fileUri, "EMR_")) {
                                    fotoModel.setTipo("EMR");
                                    fotoModel.setObservaciones("Fichaje de la medida con el pie de rey del cable");
                                } else if (StringUtils.contains(fileUri, "EFI_")) {
                                    fotoModel.setTipo("EFI");
                                    fotoModel.setObservaciones("Fichaje Fotocelula interior");
                                } else if (StringUtils.contains(fileUri, "EFE_")) {
                                    fotoModel.setTipo("EFE");
                                    fotoModel.setObservaciones("Fichaje Fotocelula exterior");
                                }
                                // The photo is added again after Foto.create has already added it
                                // above, so the list can hold the same object twice.
                                linea.getFotos().add(fotoModel);
                                this.loadFotosInstalacionDaber();
                                return;
                            }

                            // Codes 100 and 107 end here and refresh the general list as well.
                            this.loadFotos();
                        }
                    } catch (Exception e) {
                        // Any failure while building the photo is logged and dropped, so the user
                        // gets no message.
                        com.dorderel.utils.Log.e("Error CAPTURE_IMAGE_INSTALACION_ACTIVITY ", e);

                    }
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;
            // Fotos de reparación
            case CAPTURE_IMAGE_REPARACION_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    if (this.photoFileUri != null) {
                        String fileUri;
                        if (requestCode == SELECT_IMAGE_ACTIVITY) {
                            fileUri =
                                    Storage.getRealPathFromURI(this, this.photoFileUri);
                        } else {
                            fileUri = this.photoFileUri.getEncodedPath();
                        }
                        Foto fotoModel = null;
                        // For repair photos a photo with the same Rep_n_ prefix is replaced
                        // instead of duplicated.
                        if (requestCode == CAPTURE_IMAGE_REPARACION_ACTIVITY) {
                            for (Foto foto2 : linea.getFotos()) {
                                if ((StringUtils.contains(foto2.getNombre(), "Rep_1_") &&
                                        StringUtils.contains(fileUri, "Rep_1_"))
                                        || (StringUtils.contains(foto2.getNombre(), "Rep_2_") &&
                                        StringUtils.contains(fileUri, "Rep_2_"))
                                        || (StringUtils.contains(foto2.getNombre(), "Rep_4_") &&
                                        StringUtils.contains(fileUri, "Rep_4_"))
                                        || (StringUtils.contains(foto2.getNombre(), "Rep_3_") &&
                                        StringUtils.contains(fileUri, "Rep_3_"))) {
                                    fotoModel = foto2;
                                    break;
                                }
                            }
                        }

                        if (fotoModel == null) {
                            fotoModel = Foto.create(linea);
                            linea.getFotos().add(fotoModel);
                        }
                        fotoModel.setNombre(fileUri);
                        fotoModel.setCodigoAparato(engrase.getCodigoAparato());

                        if (requestCode == CAPTURE_IMAGE_REPARACION_ACTIVITY) {
                            if (StringUtils.contains(fileUri, "Rep_1_")) {
                                fotoModel.setTipo("Rep_1_");
                                fotoModel.setObservaciones("Reparación 1");
                            } else if (StringUtils.contains(fileUri, "Rep_2_")) {
                                fotoModel.setTipo("Rep_2_");
                                fotoModel.setObservaciones("Reparación 2");
                            } else if (StringUtils.contains(fileUri, "Rep_3_")) {
                                fotoModel.setTipo("Rep_3_");
                                fotoModel.setObservaciones("Reparación 3");
                            } else if (StringUtils.contains(fileUri, "Rep_4_")) {
                                fotoModel.setTipo("Rep_4_");
                                fotoModel.setObservaciones("Reparación 4");
                            }

                            this.loadFotosReparacion();
                        } else {

                            this.loadFotos();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;
            // Fotos seleccionadas de la galería
            case SELECT_IMAGE_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // With multiple selection, every picked item is added. A single pick comes in
                    // getData instead of ClipData, and URIs that cannot be turned into a file path
                    // are skipped.
                    if (Company.activarSeleccionMultipleFotos()) {
                        if (data.getClipData() != null) {
                            ClipData clipData = data.getClipData();
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri = item.getUri();
                                String fileUri = Storage.getRealPathFromURI(this, uri);
                                if (fileUri != null) {
                                    linea.getFotos()
                                            .add(Foto.create(linea, fileUri,
                                                    engrase.getCodigoAparato()));
                                }
                            }
                        } else if (data.getData() != null) {
                            Uri uri = data.getData();
                            String fileUri = Storage.getRealPathFromURI(this, uri);
                            if (fileUri != null) {
                                linea.getFotos()
                                        .add(Foto.create(linea, fileUri,
                                                engrase.getCodigoAparato()));
                            }
                        }

                    } else {

                        // photoFileUri is replaced by the gallery URI, so a camera URI prepared
                        // earlier is dropped.
                        this.photoFileUri = data.getData();
                        if (this.photoFileUri != null) {
                            String fileUri;
                            if (requestCode == SELECT_IMAGE_ACTIVITY) {
                                fileUri =
                                        Storage.getRealPathFromURI(this, this.photoFileUri);
                            } else {
                                fileUri = this.photoFileUri.getEncodedPath();
                            }
                            Foto fotoModel = Foto.create(linea);
                            fotoModel.setNombre(fileUri);
                            fotoModel.setCodigoAparato(engrase.getCodigoAparato());
                            if (Company.isBaseRetec() || Company.isAlapontSL() || Company.isKronolift()) {
                                fotoModel.setObservaciones(observacionesFoto);
                                fotoModel.setImprimir(imprimirFoto);
                            }
                            linea.getFotos().add(fotoModel);
                        }
                    }
                    this.loadFotos();
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;
            // Foto de sello seleccionada de la galería
            case SELECT_IMAGE_SELLO_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // The seal slot (SELLO1_ to SELLO4_) is read from the name prepared before the
                    // gallery opened, not from the picked file, so photoFileUri must be non-null
                    // here or this throws.
                    String tipo = this.photoFileUri.getEncodedPath();
                    this.photoFileUri = data.getData();
                    if (this.photoFileUri != null) {
                        String fileUri;
                        if (requestCode == SELECT_IMAGE_SELLO_ACTIVITY) {
                            fileUri =
                                    Storage.getRealPathFromURI(this, this.photoFileUri);
                        } else {
                            fileUri = this.photoFileUri.getEncodedPath();
                        }
                        Foto fotoModel = Foto.create(linea);
                        fotoModel.setNombre(fileUri);
                        fotoModel.setCodigoAparato(engrase.getCodigoAparato());

                        if (StringUtils.contains(tipo, "SELLO1_")) {
                            fotoModel.setTipo("SELL1");
                            fotoModel.setObservaciones("Parte Sello 1");
                        } else if (StringUtils.contains(tipo, "SELLO2_")) {
                            fotoModel.setTipo("SELL2");
                            fotoModel.setObservaciones("Parte Sello 2");
                        } else if (StringUtils.contains(tipo, "SELLO3_")) {
                            fotoModel.setTipo("SELL3");
                            fotoModel.setObservaciones("Parte Sello 3");
                        } else if (StringUtils.contains(tipo, "SELLO4_")) {
                            fotoModel.setTipo("SELL4");
                            fotoModel.setObservaciones("Parte Sello 4");
                        }
                        linea.getFotos().add(fotoModel);
                        this.loadFotosSello();
                    }
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;
            // Foto de estado de campana seleccionada de la galería
            case SELECT_IMAGE_ACTIVITY2:
                if (resultCode == RESULT_OK) {
                    this.photoFileUri = data.getData();
                    if (this.photoFileUri != null) {
                        String fileUri;
                        if (requestCode == SELECT_IMAGE_ACTIVITY2) {
                            fileUri =
                                    Storage.getRealPathFromURI(this, this.photoFileUri);
                        } else {
                            fileUri = this.photoFileUri.getEncodedPath();
                        }
                        Foto fotoModel = Foto.create(linea);
                        fotoModel.setNombre(fileUri);
                        fotoModel.setCodigoAparato(engrase.getCodigoAparato());
                        fotoModel.setTipo("E_CAMP");
                        if (Company.isLaplana()) {
                            fotoModel.setObservaciones("KEY");
                        }
                        linea.getFotos2().add(fotoModel);
                    }
                    this.loadFotosCampana();
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;

            default:
                if (this.extintorHelper != null) {
                    this.extintorHelper.onActivityResult(requestCode, resultCode, data);
                }
                if (this.biesHelper != null) {
                    this.biesHelper.onActivityResult(requestCode, resultCode, data);
                }
                if (this.columnasSecasHelper != null) {
                    this.columnasSecasHelper.onActivityResult(requestCode, resultCode, data);
                }
                break;

            // Observaciones de medición
            case 11:
                if (resultCode == RESULT_OK && data != null) {
                    linea.setLibre1(data.getStringExtra("PARAM_CODIGO"));
                    linea.setLibre2(data.getStringExtra("PARAM_DESCRIPCION"));
                    loadModel();
                }
                break;
            // Contactos
            case CONTACTOS_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    loadContactos(true, true);
                }
                break;
            // Fichaje de un operario
            case TRABAJOS_OPERARIO_ACTIVITY:
                if (resultCode == RESULT_OK && data != null) {
                    String operario = data.getStringExtra("OPERARIO");
                    String nombre = data.getStringExtra("NOMBRE");
                    Date inicio = new Date(data.getLongExtra("INICIO", 0));
                    Date fin = null;

                    // FIN is optional; without it the work entry has no end time. A missing INICIO
                    // reads as 0, the epoch.
                    if (data.hasExtra("FIN")) {
                        fin = new Date(data.getLongExtra("FIN", 0));
                    }
                    String firma = data.getStringExtra("FIRMA");
                    boolean jornadaCompleta = data.getBooleanExtra("TIEMPO_COMPLETO", false);
                    linea.addTrabajo(operario, nombre, inicio, fin, firma, jornadaCompleta);
                    loadOperarios();
                }
                break;
            // Observaciones de una foto
            case OBSERVACIONES_FOTO_ACTIVITY:
                // Photo notes are applied only while the group has no end date, so a closed group
                // cannot be edited.
                if (resultCode == RESULT_OK && data != null && grupo.getFechaFin() == null) {
                    int idFoto = data.getIntExtra("PARAM_RESULT_ID", -1);
                    String observaciones =
                            data.getStringExtra("PARAM_RESULT_OBSERVACIONES");
                    AsignaObservacionesFoto(idFoto, observaciones);
                    updateModel();
                    loadModel();
                    loadFotos();
                }
                break;
            // Concepto seleccionado como observaciones
            case DESCRIPCIONES_ACTIVITY:
                if (resultCode == RESULT_OK && data != null) {
                    linea.setObservaciones(data.getStringExtra(ConceptosList.PARAM_DESCRIPCION));
                    loadModel();
                }
                break;
            // Recordatorio creado
            case REQUEST_RECORDATORIOS:
                if (resultCode == RESULT_OK) {
                    loadRecordatorios();
                    Toast.makeText(this, getString(R.string.recordatorio_creado),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case RECORDATORIOS_ACTIVITY_EDIT:
                if (resultCode == RESULT_OK) {
                    loadRecordatorios();
                }
                break;
            // Equipos de medición
            case EQUIPO_MEDICION_ACTIVITY:
                // The equipment list comes serialized in a bundle; each item is added to the line
                // before the list is redrawn.
                if (resultCode == RESULT_OK && data != null && data.hasExtra("BUNDLE")) {
                    @SuppressWarnings("unchecked")
                    ArrayList<EquipoMedicion> equipos = (ArrayList<EquipoMedicion>) data
                            .getBundleExtra("BUNDLE").getSerializable("ARRAYLIST");
                    for (EquipoMedicion equipo : equipos) {
                        addEquipo(equipo);
                    }
                    loadEquiposMedicion();
                }
                break;
            // Puerta seleccionada como concepto
            case LineasPuertaActivity.LINEAS_PUERTA_ACTIVITY_RESULT:
                if (resultCode == RESULT_OK && data != null) {
                    String codigoConcepto = data.getStringExtra("PARAM_PUERTA_ID_RESULT");
                    String descripcionConcepto = data.getStringExtra("PARAM_PUERTA_DES_RESULT");
                    linea.setCodigoConcepto(codigoConcepto);
                    linea.setDescripcionConcepto(descripcionConcepto);
                    loadModel();
                }
                break;
        }
    }

    private void SeleccionaCheclist(String desc) {
        // The checklist is filled lazily; if it is still null after filling there is nothing to
        // mark.
        if (linea.getChecklist() == null) fillChecklist();
        if (linea.getChecklist() == null) return;
        for (Checklist chk : linea.getChecklist()) {
            // Matching is by substring, so every item whose description contains desc is marked
            // both checked and correct.
            if (chk.getDescripcion().contains(desc)) {
                chk.setChecked(true);
                chk.setCorrecto(true);
            }
        }
    }

    private void AsignaObservacionesFoto(int fotoId, String obs) {
        // Ids of zero or below are treated as no photo and ignored.
        if (fotoId <= 0) return;
        loadFotos();
        // The check runs after loadFotos so that lists filled by the load are seen before giving
        // up.
        if (linea.getFotos() == null && linea.getFotos2() == null) return;
        List<Foto> fotos = new ArrayList<>();
        if (linea.getFotos() != null) fotos.addAll(linea.getFotos());
        // The second photo list is searched only under this company flag; otherwise a match in
        // fotos2 is never found.
        if (Company.isMagar() && linea.getFotos2() != null) fotos.addAll(linea.getFotos2());
        for (final Foto foto : fotos) {
            if (foto.getId() == fotoId) {
                foto.setObservaciones(obs);
                // For these two company flags the save happens only inside the dialog buttons,
                // because the print flag is set from the user's answer before updating.
                if (Company.isBaseRetec() || Company.isAlapontSL()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Quieres marcar la Foto para Imprimir?")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    foto.setImprimir(true);
                                    DataContext.getFotos().update(foto);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    foto.setImprimir(false);
                                    DataContext.getFotos().update(foto);
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
                // All other companies save the observation straight away with the print flag
                // untouched.
                if (!Company.isBaseRetec() && !Company.isAlapontSL()) {
                    DataContext.getFotos().update(foto);
                }
                // Only the first photo with the matching id is changed.
                break;
            }
        }
    }

    private void addArticulo(String barras, String referencia, String codigoBarras, boolean facturable, boolean vandalismo,
                             boolean incluir, int cantidad, boolean urgente, boolean sinCargo,
                             String num, String ubicacion, String grupo) {
        // Delegates with a price of 0.0.
        addArticulo(barras, referencia, codigoBarras, facturable, vandalismo, incluir, cantidad, urgente, sinCargo,
                num, ubicacion, grupo, 0.0);
    }

    private void addArticulo(String barras, String referencia, String codigoBarras, boolean facturable, boolean vandalismo,
                             boolean incluir, int cantidad, boolean urgente, boolean sinCargo,
                             String num, String ubicacion, String grupo, double precio) {
        // The article is looked up by barcode first; when none is found and a reference is given,
        // a loose article is built from the reference. With neither, a null article is passed on.
        Articulo articulo = null;
        if (barras != null) articulo = DataContext.getArticulos().getById(barras);
        if (articulo == null && referencia != null) {
            articulo = new Articulo();
            articulo.setDescripcion(referencia);
            // The price is kept only when the company works with priced articles.
            if (Company.hasArticulosConImporte()) articulo.setPrecio(precio);
        }
        linea.addMaterial(articulo, codigoBarras, facturable, vandalismo, incluir, cantidad, urgente, sinCargo,
                num, ubicacion, grupo);
        // The materials list may be absent from the current layout, so the adapter is refreshed
        // only when the view exists.
        ListView lvwMateriales = (ListView) findViewById(R.id.list_materiales);
        if (lvwMateriales != null) {
            MaterialesAdapter adapterMateriales = (MaterialesAdapter) lvwMateriales.getAdapter();
            adapterMateriales.notifyDataSetChanged();
        }
        // Vandalism is only ever switched on here, never back off, so one vandal item flags the
        // whole line.
        if (vandalismo) linea.setVandalismo(true);
    }

    private void addEquipo(EquipoMedicion equipo) {
        // Null equipment is ignored.
        if (equipo != null) linea.addEquipoMedicion(equipo);
    }

    private void addArticulo2(final String barras, final String referencia, final String codigoBarras, boolean facturable, final boolean vandalismo,
                              boolean incluir, int cantidad, final boolean urgente, boolean sinCargo,
                              String num, String ubicacion, String grupo, double precio, boolean altaLinea) {
        Articulo articulo = null;
        if (barras != null) articulo = DataContext.getArticulos().getById(barras);
        if (articulo == null && referencia != null) {
            articulo = new Articulo();
            articulo.setDescripcion(referencia);
            if (Company.hasArticulosConImporte()) articulo.setPrecio(precio);
        }
        linea.addMaterial2(articulo, codigoBarras, facturable, vandalismo, incluir, cantidad, urgente, sinCargo,
                num, ubicacion, grupo, altaLinea);
        ListView lvwMateriales = (ListView) findViewById(R.id.list_materiales);
        if (lvwMateriales != null) {
            MaterialesAdapter adapterMateriales = (MaterialesAdapter) lvwMateriales.getAdapter();
            adapterMateriales.notifyDataSetChanged();
        }
        if (vandalismo) linea.setVandalismo(true);
    }

    private void addArticuloBosaWB(String barras, String referencia, String codigoBarras, boolean facturable, final boolean vandalismo,
                                   boolean incluir, int cantidad, final boolean urgente, boolean sinCargo,
                                   String num, String ubicacion, String grupo, double precio, boolean altaLinea,
                              boolean pedirAlBosa, String refBosa) {
        Articulo articulo = null;
        if (barras != null) articulo = DataContext.getArticulos().getById(barras);
        if (articulo == null && referencia != null) {
            articulo = new Articulo();
            articulo.setDescripcion(referencia);
            if (Company.hasArticulosConImporte()) articulo.setPrecio(precio);
        }
        linea.addMaterialBosaBW(articulo, codigoBarras, facturable, vandalismo, incluir, cantidad, urgente, sinCargo,
                num, ubicacion, grupo, altaLinea, pedirAlBosa, refBosa);
        ListView lvwMateriales = (ListView) findViewById(R.id.list_materiales);
        if (lvwMateriales != null) {
            MaterialesAdapter adapterMateriales = (MaterialesAdapter) lvwMateriales.getAdapter();
            adapterMateriales.notifyDataSetChanged();
        }
        if (vandalismo) linea.setVandalismo(true);
    }

    private void updateContact(String cargo, int idName, int idPlanta, int idPhone, int idEmail) {
        if (aparato == null || aparato.getContactos() == null) return;
        Contacto contacto = null;
        for (Contacto item : aparato.getContactos()) {
            // The cargo match ignores case and takes the first contact found; cargo must not be
            // null.
            if (cargo.equalsIgnoreCase(item.getCargo())) {
                contacto = item;
                break;
            }
        }
        String nombre = ViewUtils.getStringView(this, idName, null);
        String planta = ViewUtils.getStringView(this, idPlanta, null);
        String telefono = ViewUtils.getStringView(this, idPhone, null);
        String email = ViewUtils.getStringView(this, idEmail, null);
        if (contacto == null) {
            // A new contact is created only when name, floor or phone is filled; an email alone is
            // not enough.
            if (StringUtils.isEmpty(nombre) && StringUtils.isEmpty(planta) && StringUtils.isEmpty(telefono)) return; // No contacto
            contacto = new Contacto();
            contacto.setFecha(new Date());
            contacto.setCodigoCliente(aparato.getCodigoCliente());
            contacto.setCodigoAparato(aparato.getCodigoAparato());
            contacto.setCargo(cargo);
            // The email is set on the new contact here, so the no-change test below compares name,
            // floor and phone only for a fresh entry.
            contacto.setEmail(email);
            aparato.getContactos().add(contacto);
        }
        // Nothing is touched when every field already matches, which leaves the transfer date as
        // it was.
        if (StringUtils.isEquals(nombre, contacto.getNombre()) && StringUtils.isEquals(planta, contacto.getPiso())
                && StringUtils.isEquals(telefono, contacto.getTelefono()) && StringUtils.isEquals(email, contacto.getEmail()))
            return; // No change
        contacto.setNombre(nombre);
        contacto.setPiso(planta);
        contacto.setTelefono(telefono);
        contacto.setEmail(email);
        // Clearing the transfer date marks the contact as changed so it is sent again.
        contacto.setFechaTraspaso(null);
    }

    private void getUltimoEngrase(String codigoAparato) {
        (new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                // Runs off the UI thread; loadModel is called only in onPostExecute, back on the
                // UI thread.
                SyncData syncData = new SyncData(FichaEngraseActivity.this);
                return syncData.checkUltimoEngraseRealizado(params[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                // Results that are empty or 200 characters or longer are dropped, so onlineInfo
                // keeps its previous value and the model is not reloaded.
                if (StringUtils.isEmpty(result) || result.length() >= 200) return;
                onlineInfo = result;
                loadModel();
            }
        }).execute(codigoAparato);
    }

    private void getPendientesAnteriores() {
        (new AsyncTask<Engrase, Void, Integer>() {

            @Override
            protected Integer doInBackground(Engrase... params) {
                Engrase eng = params[0];
                SyncData syncData = new SyncData(FichaEngraseActivity.this);
                // Runs on a background thread; the lookup is keyed by device code, year and month
                // of the current engrase.
                return syncData.checkEngrasePendientesAnteriores(eng.getCodigoAparato(), eng.getEjercicio(), eng.getMes());
            }

            @Override
            protected void onPostExecute(Integer result) {
                // A positive count of earlier pending greases marks the line with "Genera"; zero
                // or fewer clears the mark.
                if (result > 0) {
                    linea.setLibre5("Genera");
                } else {
                    linea.setLibre5(null);
                }
                // The whole line is persisted, not just libre5, so any other unsaved edits on
                // linea are written here as well.
                DataContext.getEngrases().update(linea);
            }
        }).execute(engrase);
    }

    /**
     * Runs every company-specific rule on the current line and returns true only when none failed.
     * Failures are gathered into one message and shown in a single toast, so the user sees every
     * problem at once.
     */
    private boolean validateModel() {
        StringBuilder msg = new StringBuilder();
        boolean hasError = false;

        boolean photoMustBeShown = (aparato != null) ? aparato
                .isFotosObligatorio() : false;
        int verificarCheckList = DorderelApplication.getTipoVerificacionChecklist();

        // This only warns and does not set hasError, so an EC line without all three markings can
        // still be saved. It dereferences aparato, which this branch expects to be present.
        if (linea.isFinalizado() && Company.isEC()
                && !(linea.getMarcajeCabina() != null && linea.getMarcajeHueco() != null && linea.getMarcajeMaquinas() != null)
                && (StringUtils.contains(aparato.getTipoAparato(), "AS.") || StringUtils
                .contains(aparato.getTipoAparato(), "ASCENSORES"))) {
            Toast.makeText(FichaEngraseActivity.this,
                    R.string.fichajes_no_realizados, Toast.LENGTH_SHORT).show();
        }

        // For SerkiERP this only warns and does not block. Because of the else-if, the whole
        // checklist block is skipped when this warning fires.
        if (linea.isFinalizado() && Company.isSerkiERP()
                && getNumFichajesQR() < 1) {
            Toast.makeText(FichaEngraseActivity.this,
                    R.string.fichajes_no_realizados, Toast.LENGTH_SHORT).show();
        } else if ((verificarCheckList > 0 && linea.isFinalizado() && !Company.isAsgonza()
                && !Company.isJarama() && !Company.isVilber()
                && !Company.isAsmon()
                && !(Company.isAlapont() && incidenciaFirma == 2)
                || Company.isExcelsior() || Company.isReco()
                || Company.isServiates() || Company.isRubori()
                || Company.isDurango() || (Company.isMelco() && linea
                .isFinalizado())) && !linea.getChecklist().isEmpty()) {
            boolean algunCheckeado = false;
            boolean algunNoCheckeado = false;

            for (Checklist check : linea.getChecklist()) {
                // In mode 2, every item must be checked unless its revision is 2. Padilla, Karbar
                // and Reincar instead reject any item whose revision is 0.
                if ((verificarCheckList == 2 && !check.isChecked() && check
                        .getRevision() != 2)
                        || ((Company.isPadilla() || Company.isKarbar() || Company
                        .isReincar()) && check.getRevision() == 0)) {
                    if (Company.isExcelsior()) {
                        if (linea.getEstadoAparato() == 0) {
                            msg.append(getString(R.string.verificar_t_checklist) + "\n");
                            hasError = true;
                            // The break stops at the first failing item. The algunCheckeado and
                            // algunNoCheckeado flags then reflect only the items before it, not
                            // the whole list.
                            break;
                        }
                    } else if (Company.isAsvall()) {
                        // A value of 2 in incidenciaFirma exempts Asvall from the checklist rule,
                        // as it does for Alapont elsewhere in this method.
                        if (incidenciaFirma != 2) {
                            msg.append(getString(R.string.verificar_t_checklist) + "\n");
                            hasError = true;
                            break;
                        }
                    } else {
                        msg.append(getString(R.string.verificar_t_checklist) + "\n");
                        hasError = true;
                        break;
                    }
                }

                algunCheckeado |= check.isChecked();
                algunNoCheckeado |= !check.isChecked();
            }

            // Mode 1 needs at least one checked item. For Garu this applies only when the device
            // state is 0.
            if (verificarCheckList == 1 && !algunCheckeado
                    && (!Company.isGaru() || aparato.getEstado() == 0)) {
                msg.append(getString(R.string.verificar_t_checklist) + "\n");
                hasError = true;
            }

            if ((Company.isInapelsa() || Company.isMelco()
                    || Company.isExcel() || Company.isExcelsior() || Company
                    .isServiates())
                    && algunNoCheckeado) {
                // hasError is already true here, so only the extra message is added.
                if (hasError) {
                    msg.append(getString(R.string.puntos_checklist) + "\n");
                } else {

                    if (Company.isMelco() || Company.isExcel()
                            || Company.isServiates()) {
                        msg.append(getString(R.string.puntos_checklist) + "\n");
                        hasError = true;
                    } else {
                        // For Excelsior, unchecked points only produce a warning toast and do not
                        // block the save.
                        Toast toast = Toast.makeText(this,
                                getString(R.string.puntos_checklist),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, 50, 50);
                        toast.show();
                    }
                }
            }

            // This appends without setting hasError, but the final length check still turns it
            // into a blocking error.
            if (Company.isDurango() && !algunCheckeado) {
                msg.append("Te falta validar la checklist" + "\n");
            }

            if (Company.isReco() && algunNoCheckeado) {
                msg.append("Te falta validar la checklist" + "\n");
            }
        }

        if (Company.isAsmon()) {
            if (ViewUtils.isAirplaneModeOn(this)) {
                msg.append("Modo de avion activado\n");
                hasError = true;
            }
        }

        if (Company.isEquipoDeAutomatismos() || Company.isAscel()) {
            // This fails only when GPS is off while location permission is granted. With no
            // permission, this check does not fire.
            if (!ViewUtils.isGpsEnabled(this)
                    && PermissionsChecker.hasLocationPermission(this)) {
                msg.append("Tienes que tener el GPS activado y con los permisos para cerrar un parte\n");
                hasError = true;
            }

            // The part's coordinates are written onto the line as a side effect of validating,
            // even if validation later fails. Nothing is written when no location can be obtained.
            UserTracker mat = new UserTracker(this);
            if (mat.canGetLocation()) {
                double latitude = mat.getLatitude();
                double longitude = mat.getLongitude();

                linea.setLatParte((float) latitude);
                linea.setLongParte((float) longitude);
            }
        }

        // Aso needs at least the machine-room marking before a line can be finished.
        if (linea.isFinalizado() && Company.isAso()) {
            if (linea.getMarcajeMaquinas() == null) {
                msg.append(getResources().getText(
                        R.string.fichajes_no_realizados_Aso));
                msg.append("\n");
                hasError = true;
            }
        }

        if (linea.isFinalizado() && linea.getEstadoAparato() != 0
                && Company.isAlapont()) {
            msg.append(getResources().getText(
                    R.string.msg_req_finalizado_aparato_parado));
            msg.append("\n");
            hasError = true;
        }

        if (Company.isMalift()) {
            // Malift must give a reason when the device is stopped (state 1). A department and
            // incident materials are then checked separately below.
            if (!ParteUtils.validateMotivoParadoMalift(linea.getEstadoAparato() == 1, linea.getMotivoParado())) {
                msg.append("Si el aparato está parado debe definir el motivo de Parado." + "\n");
                hasError = true;
            }

        }
        if (Company.isMalift()) {
            if (!ParteUtils.validateParadoDepartamentoMalift(linea.getEstadoAparato() == 1,
                    linea.getCodigoDepartamento(), linea.getMotivoParado())) {
                msg.append("Debe definir el departamento" + "\n");
                hasError = true;
            }
        }
        if (Company.isMalift() && !ParteUtils.validateIncidenciaDepartamentoMalift(linea.getCodigoDepartamento(),
                linea.getMaterialesIncidencia())) {
            msg.append("Debe definir los materiales de la incidencia" + "\n");
            hasError = true;
        }
        // Here the brand only has to contain "ASCENSOR", whereas the later telephone check for the
        // same companies requires an exact match.
        if (Company.isInmape() || Company.isSerkiERP() || Company.isHerco()) {
            if (StringUtils.contains(aparato.getMarca(), "ASCENSOR")
                    && StringUtils.isEmpty(linea.getCheckTelefono())) {
                msg.append("Se tiene que especificar la verificacion telefono\n");
                hasError = true;
            }
        }
        // Integral demands a material only when the next greasing date is already in the past.
        if (aparato != null) {
            if (Company.isIntegral()
                    && ((linea.getMateriales() == null || linea.getMateriales()
                    .isEmpty()) && aparato.getProximaFechaEng() != null
                    && aparato.getProximaFechaEng().before(new Date()))) {
                msg.append("Debe introducir un material obligatoriamente antes de guardar. El aparato no ha facturado."
                        + "\n");
                hasError = true;
            }
        }
        if (Company.isDomingo() && StringUtils.isEmpty(linea.getLibre1())) {
            msg.append("Debe especificar la Maniobra" + "\n");
            hasError = true;
        }

        if (aparato != null) {
            // Soren and Asmon devices with isTecalamin must give both telephone fields unless
            // incidenciaFirma is 2.
            if ((isSoren || Company.isAsmon())
                    && aparato.isTecalamin()
                    && incidenciaFirma != 2) {
                if (StringUtils.isEmpty(linea.getCheckTelefono())) {
                    msg.append(getString(R.string.verificar_estado_linea_tel)
                            + "\n");
                    hasError = true;
                }

                if (StringUtils.isEmpty(linea.getEstadoTelefono())) {
                    msg.append(getString(R.string.verificar_estado_tel) + "\n");
                    hasError = true;
                }
            }
        }

        if (Company.isCoinsa()) {
            if (aparato != null) {
                if (!StringUtils.isEmpty(aparato.getTipoAparato2())) {
                    if (!StringUtils.contains(aparato.getTipoAparato(), "Puerta")
                            || !StringUtils.contains(aparato.getTipoAparato2(), "Salvaesc")
                            || !StringUtils.contains(aparato.getTipoAparato2(), "Platafo.")) {
                        if (StringUtils.isEmpty(linea.getCheckTelefono())) {
                            msg.append(getString(R.string.verificar_estado_linea_tel)
                                    + "\n");
                            hasError = true;
                        }

                        if (StringUtils.isEmpty(linea.getEstadoTelefono())) {
                            msg.append(getString(R.string.verificar_estado_tel) + "\n");
                            hasError = true;
                        }
                    }
                }
            }
        }

        // Because of precedence, incidenciaFirma only limits Alapont, and the exact "ASCENSOR"
        // brand match only limits Inmape, SerkiERP and Herco. The other companies always need the
        // line check. Only Ruiz also needs the telephone state in this block.
        if (Company.isBamasa() || Company.isVilber() || Company.isRuiz()
                || Company.isPrincipat()
                || Company.isAlapont() && incidenciaFirma != 2
                || (Company.isInmape() || Company.isSerkiERP() || Company.isHerco())
                && StringUtils.isEquals(aparato.getMarca(), "ASCENSOR")) {
            if (StringUtils.isEmpty(linea.getCheckTelefono())) {
                msg.append(getString(R.string.verificar_estado_linea_tel)
                        + "\n");
                hasError = true;
            }
            if (StringUtils.isEmpty(linea.getEstadoTelefono())
                    && Company.isRuiz()) {
                msg.append(getString(R.string.verificar_estado_tel) + "\n");
                hasError = true;
            }
        }
        if (Company.isEpsilon()) {
            if (linea.getMateriales() != null && !linea.getMateriales().isEmpty() && hasMaterialesSinConfirmar()) {
                msg.append("No se han validado todos los materiales"
                        + "\n");
                hasError = true;
            }
        }

        if ((Company.isVilber() || Company.isAlapont() && incidenciaFirma != 2)
                && StringUtils.isEmpty(linea.getEstadoTelefono())) {
            msg.append(getString(R.string.verificar_estado_tel) + "\n");
            hasError = true;
        }

        // Excel asks for the telephone state only when the line check is "Sí".
        if (Company.isExcel()
                && StringUtils.isEquals(linea.getCheckTelefono(), "Sí")) {
            if (StringUtils.isEmpty(linea.getEstadoTelefono())) {
                msg.append(getString(R.string.verificar_estado_tel) + "\n");
                hasError = true;
            }
        }

        if (Company.isBeltran()) {
            if (StringUtils.isEmpty(linea.getCheckTelefono())) {
                msg.append(getString(R.string.verificar_estado_linea_tel)
                        + "\n");
                hasError = true;
            }

            // Beltran needs the telephone state only when the line check is "NO OK".
            if (StringUtils.isEquals(linea.getCheckTelefono(), "NO OK")) {
                if (StringUtils.isEmpty(linea.getEstadoTelefono())) {
                    msg.append(getString(R.string.verificar_estado_tel) + "\n");
                    hasError = true;
                }
            }
        }

        // Bosa, BosaWB, Macpuarsa, Acsa, Philbert and RamaseGa only need the telephone check to be
        // filled in.
        if ((StringUtils.isEmpty(linea.getCheckTelefono()) && (Company
                .isBosa()
                || Company.isBosaWB()
                || Company.isMacpuarsa()
                || Company.isAcsa() || Company.isPhilbert() || Company
                .isRamaseGa()))) {
            msg.append(getString(R.string.verificar_tel) + "\n");

            hasError = true;
        }

        // This calls equals and trim directly on the line's telephone values rather than going
        // through StringUtils.
        if (Company.isPhilbert()
                && linea.getEstadoTelefono().equals("0002 - AVERÍA DE LÍNEA")
                && StringUtils.isEmpty(linea.getObservacionesTelefono().trim())) {
            msg.append("Debe indicar las observaciones si hay Avería de Línea"
                    + "\n");
            hasError = true;
        }

        if (Company.isLaplana() && linea.isFinalizado()
                && (linea.getFotos2() == null || linea.getFotos2().isEmpty())) {
            msg.append("Debe realizar almenos una foto de LLAVES!" + "\n");
            hasError = true;
        }

        // Alcala needs materials only when the observations mention a replacement or a supply. A
        // null materials list does not trigger this rule.
        if (Company.isAlcala()
                && (linea.getMateriales() != null && linea.getMateriales().isEmpty())
                && (StringUtils.contains(linea.getObservaciones(), "Substit") || StringUtils
                .contains(linea.getObservaciones(), "Suminis"))) {
            msg.append("Debe indicar los materiales" + "\n");
            hasError = true;
        }

        if (Company.isAsmon() && engrase.isFotoObligatoriaCampaña()
                && (linea.getFotos2() == null || linea.getFotos2().isEmpty())) {
            msg.append("Debe realizar almenos una foto de Campaña!" + "\n");
            hasError = true;
        }

        if (Company.isRequirePhotoEngrase()) {
            if (linea.getFotos() == null || linea.getFotos().isEmpty()) {
                msg.append(getString(R.string.fotos_no_realizados) + "\n");
                hasError = true;
            }
        }

        // Magg, Mar and Geval need at least 2 QR markings, Suit needs 3, and OmegaVitoria needs
        // the number configured in the application.
        if (Company.isMagg() || Company.isMar() || Company.isGeval()) {
            if (getNumFichajesQR() < 2) {
                msg.append(getString(R.string.fichajes_no_realizados_dos)
                        + "\n");
                hasError = true;
            }
        }

        if (Company.isSuit()) {
            if (getNumFichajesQR() < 3) {
                msg.append(getString(R.string.fichajes_no_realizados_tres)
                        + "\n");
                hasError = true;
            }
        }

        if (Company.isOmegaVitoria()) {
            int numFichajes = DorderelApplication.getModoFichajesRevisiones();
            if (getNumFichajesQR() < numFichajes) {
                msg.append(getString(R.string.fichajes_no_realizados) + "\n");
                hasError = true;
            }
        }

        if (Company.isRamaseGa()) {
            if (StringUtils.isEmpty(linea.getLibre1())) {
                msg.append(getResources().getText(R.string.verificar_ala) + "\n");
                hasError = true;
            }

            if (StringUtils.isEmpty(linea.getLibre2())) {
                msg.append(getResources().getText(R.string.verificar_res_con_cor) + "\n");
                hasError = true;
            }

            if (StringUtils.isEmpty(linea.getLibre3())) {
                msg.append(getResources().getText(R.string.verificar_res_sin_cor) + "\n");
                hasError = true;
            }
        }

        // The flag makes sure the observation message is added only once, for the first correct
        // item with empty observations.
        if (Company.isGopla() && !linea.getChecklist().isEmpty()) {
            boolean flag = false;
            for (Checklist check : linea.getChecklist()) {
                if (!flag) {
                    if (check.isCorrecto() && StringUtils.isEmpty(check.getObservaciones())) {
                        msg.append(getResources().getText(R.string.msg_error_checklist_obs) + "\n");
                        hasError = true;
                        flag = true;
                    }
                } else {
                    break;
                }
            }
        }

        // Same as above, but for Excel it is incorrect items that need observations.
        if (Company.isExcel() && !linea.getChecklist().isEmpty()) {
            boolean flag = false;
            for (Checklist check : linea.getChecklist()) {
                if (!flag) {
                    if (!check.isCorrecto() && StringUtils.isEmpty(check.getObservaciones())) {
                        msg.append(getResources().getText(R.string.msg_error_checklist_obs) + "\n");
                        hasError = true;
                        flag = true;
                    }
                } else {
                    break;
                }
            }
        }

        // Prim and Servicon need at least one item that is either correct or checked.
        if ((Company.isPrim() || Company.isServicon()) && !linea.getChecklist().isEmpty()) {
            boolean almenosUno = false;
            for (Checklist check : linea.getChecklist()) {
                if (check.isCorrecto() || check.isChecked()) {
                    almenosUno = true;
                    break;
                }
            }

            if (!almenosUno) {
                msg.append("Debe seleccionar almenos una linea del Checklist" + "\n");
                hasError = true;
            }
        }

        if (isAmsa && StringUtils.isEmpty(linea.getLibre5())) {
            msg.append(getResources().getText(R.string.msg_error_verificar_led) + "\n");
            hasError = true;
        }

        if (isSoren && StringUtils.isEmpty(linea.getLibre1())) {
            msg.append(getResources().getText(R.string.msg_rev_eq_emrg) + "\n");
            hasError = true;
        }

        if (isAsvall) {
            List<Material> materiales = linea.getMateriales();
            if (materiales != null && !materiales.isEmpty()
                    && StringUtils.isEmpty(linea.getObservaciones())) {
                msg.append(getResources().getText(
                        R.string.msg_req_obs_mat) + "\n");
                hasError = true;
            }
        }
        if (Company.isAlapont()) {
            // Alapont requires at least 20 characters in both resolution and observations, read
            // through ViewUtils.getStringView with the line's stored value passed in.
            if (StringUtils.length(ViewUtils.getStringView(this, R.id.resolucion, linea.getRecordatorio())) < 20) {
                msg.append(
                        "El campo resolución debe tener como mínimo 20 caractares" + "\n");
                hasError = true;
            }
        }
        if (Company.isAlapont()) {
            if (StringUtils.length(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones())) < 20) {
                msg.append(
                        "El campo observación debe tener como mínimo 20 caractares" + "\n");
                hasError = true;
            }
        }

        // Teide needs at least 4 photos: pit, car roof, machine room and the car's sticker.
        if (Company.isTeide() && (linea.getFotos() == null || linea.getFotos().size() < 4)) {
            msg.append(
                    "Recuerde anexionar fotografía del foso, techo cabina, sala máquinas y pegatina con RAE de cabina" + "\n");
            hasError = true;
        }

        if (Company.isGeval() || Company.isABA()) {
            if (linea.getFotos() == null || linea.getFotos().size() < 2) {
                msg.append("Debes realizar como mínimo 2 fotos." + "\n");
                hasError = true;
            }
        }

        if (Company.isSigmaLift()) {
            if (StringUtils.isEmpty(linea.getLibre1())) {
                msg.append("Tipo Manutenzione es obbligatorio" + "\n");
                hasError = true;
            } else if (StringUtils.isEmpty(linea.getLibre2()) && StringUtils.isEquals(linea.getLibre1(), "Obbligatorio")) {
                msg.append("Tipo di Periodi es obbligatorio" + "\n");
                hasError = true;
            }
        }

        if (Company.isPadilla() || Company.isKarbar() || Company.isReincar() || Company.isLaplana() || Company.isTesla()) {
            if (linea.isFinalizado() && !hasFotosObligatorias()) {
                msg.append("Debe realizar las fotos obligatorias!" + "\n");
                hasError = true;
            }
        }

        if (Company.isDaber()) {
            if (linea.isFinalizado() && !hasFotosObligatoriasDaber()) {
                msg.append("Debe realizar las fotos obligatorias!" + "\n");
                hasError = true;
            }
        }

        // For STI, a photo is required only when some material's article code exists in the local
        // article table.
        if (Company.isSTI()) {
            boolean ahgora = false;

            List<Material> materiales = linea.getMateriales();
            if (materiales != null && !materiales.isEmpty()) {
                for (Material mat : materiales) {
                    if (!StringUtils.isEmpty(mat.getCodigoArticulo()) && DataContext.getArticulos().existsByCodigo(mat.getCodigoArticulo())) {
                        ahgora = true;
                        break;
                    }
                }
            }

            if (ahgora) {
                if (linea.getFotos() == null || linea.getFotos().isEmpty()) {
                    msg.append("Debe realizar una foto como mínimo" + "\n");
                    hasError = true;
                }
            }
        }

        // Only one branch of this chain runs. A company matched here is never checked by the later
        // branches, so Daber reaches its 10-photo rule only when none of the earlier companies
        // apply.
        if (Company.isErsce()) {
            if (linea.isFinalizado()) {
                // The flags fichajesIns, fichajesMensual, fichajesTrimestral, fichajesSemestral
                // and fichajesAnual record which required photos exist. Each period's photo is
                // demanded only for Bcn greasings of that period.
                if (!fichajesIns && (aparato.isAtencionPreferente() || !aparato.isZonaE())) {
                    msg.append("Debe insertar mínimo una foto en la pestaña Parte Sello!" + "\n");
                    hasError = true;
                }
                if (!fichajesMensual && engrase.isBcn() && engrase.isMensual()) {
                    msg.append("Debe insertar la foto Mensual!" + "\n");
                    hasError = true;
                }
                if (!fichajesTrimestral && engrase.isBcn() && engrase.isTrimestral()) {
                    msg.append("Debe insertar la foto Trimestral!" + "\n");
                    hasError = true;
                }
                if (!fichajesSemestral && engrase.isBcn() && engrase.isSemestral()) {
                    msg.append("Debe insertar la foto Semestral!" + "\n");
                    hasError = true;
                }
                if (!fichajesAnual && engrase.isBcn() && engrase.isAnual()) {
                    msg.append("Debe insertar la foto Anual!" + "\n");
                    hasError = true;
                }
            }
        } else if (Company.isOmegaTarraco()) {
            // photoMustBeShown is false when there is no device, so this rule never fires without
            // one.
            if (photoMustBeShown && !fichajesIns) {
                String text = "Debe insertar las fotos de Placa Máquina," +
                        " Placa Mástil, Ruedas Delanteras y Ruedas Traseras!";
                msg.append(text + "\n");
                hasError = true;
            }

        } else if (Company.isIntegramatic()) {
            if (linea.getMateriales() == null || linea.getMateriales().isEmpty()) {
                // These messages start with a newline, unlike the others, which end with one.
                String msg1 = "\nDebes introducir almenos un Material";
                msg.append(msg1);
                hasError = true;
            }
        } else if (Company.isElevan()) {
            if (linea.getFotos() == null || linea.getFotos().size() < 3) {
                String msgElevan = "\n" + getString(R.string.debes_realizar_almenos_tres_fotos);
                msg.append(msgElevan);
                hasError = true;
            }
        } else if (Company.isDaber()) {
            if (linea.getFotos() == null || linea.getFotos().size() < 10) {
                String msgDaber = "\n" + getString(R.string.debes_realizar_almenos_diez_fotos);
                msg.append(msgDaber);
                hasError = true;
            }
        }

        // Anything validateFechasFirmas returns is appended. Because of the length check below,
        // any non-empty text from it blocks the save.
        msg.append(validateFechasFirmas());

        // Any text in msg counts as an error, even where a rule appended without setting hasError
        // (Durango and Reco above). Appending a message is therefore enough to block the save.
        if (msg.length() > 0) {
            hasError = true;
        }

        // For Tsi, a failed validation also clears the end date, so the line is not left looking
        // finished.
        if (Company.isTsi() && hasError) {
            linea.setFechaFin(null);
        }

        if (hasError) {
            Toast toast = Toast.makeText(this, msg.toString(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 50, 50);

            // These companies get a black toast with white text. This relies on Toast.getView
            // returning the default view.
            if (Company.isBcn() || Company.isDepablos() || Company.isRamasest()
                    || Company.isAkasha() || Company.isValls()) {
                View toastView = toast.getView();

                toastView.setBackgroundResource(android.R.color.black);
                TextView textView = (TextView) toastView.findViewById(android.R.id.message);
                textView.setTextColor(Color.WHITE);
            }

            toast.show();
        }

        return !hasError;
    }

    /**
     * Returns an empty string when the dates are valid or either is missing; otherwise a message
     * starting with a newline so it can be appended to other validation messages.
     */
    private String validateFechasFirmas() {
        String strFechaInvalid = "";
        if (linea.getFechaFin() != null && linea.getFechaInicio() != null && linea.getFechaInicio().after(linea.getFechaFin()))
            strFechaInvalid = "\nLa Fecha Inicio no puede ser superior a la Fecha Fin";
        return strFechaInvalid;
    }

    /**
     * True when the aparato does not require photos; otherwise all four types EHO, ECB, ECD and
     * ECM must be present, and any one missing makes it false.
     */
    private boolean hasFotosObligatorias() {
        if (aparato != null && aparato.isFotosObligatorias()) {
            // Photos are loaded from the database only once and cached on the line, so later calls
            // reuse that list.
            List<Foto> fotos = linea.getFotos();
            if (fotos == null) {
                fotos = DataContext.getFotos().getByIdLineaEngrase(linea.getId());
                linea.setFotos(fotos);
            }
            boolean foundEHO = false, foundECB = false, foundECD = false, foundECM = false;
            for (Foto fo : fotos) {
                if (StringUtils.isEquals("EHO", fo.getTipo()))
                    foundEHO = true;
                else if (StringUtils.isEquals("ECB", fo.getTipo()))
                    foundECB = true;
                else if (StringUtils.isEquals("ECD", fo.getTipo()))
                    foundECD = true;
                else if (StringUtils.isEquals("ECM", fo.getTipo()))
                    foundECM = true;
            }
            return foundEHO && foundECB && foundECD && foundECM;
        }
        return true;
    }

    /**
     * True as soon as any material is not provisional; false for a null or empty list.
     */
    private boolean hasMaterialesSinConfirmar() {
        if (linea.getMateriales() != null && !linea.getMateriales().isEmpty()) {
            for (Material mat : linea.getMateriales())
                if (!mat.isProvisional())
                    return true;
        }
        return false;
    }

	/**
	 * Runs the checks before saving. Whenever a dialog is shown this returns false and the save
	 * continues later from the dialog's button through saveModel0, so a false result does not
	 * always mean the save was rejected.
	 */
	private boolean saveModel(){
        updateModel();
        boolean marcajeConFazCubierta = Company.isInmape() ||
                Company.isSerkiERP() || Company.isHerco();

        // The checklists are filled before validateModel so that validation and the unchecked-item
        // check below see them.
        if (linea.getChecklist() == null && !isAlapont) {
            fillChecklist();
        }
        if (linea.getChecklistSeguridad() == null && DorderelApplication.getConfig().isMostrarChecklistSeguridad()) {
            DataContext.getChecklistDefSeguridad().fill(aparato, linea);
        }
        if (!validateModel()) {
            return false;
        }
        //Checklist no rellenado:
        boolean checklistMal = false;
        // A single unchecked item is enough to ask for confirmation.
        if ((Company.isInapelsa() || isCamprubi) && linea.getChecklist() != null) {
            for (Checklist check: linea.getChecklist())
                if (!check.isChecked()) {
                    checklistMal = true;
                    break;
                }
        }
        //Faltan los fichajes QR:
        boolean fichajesMal = false;
        if (isMecano || isAsvall || Company.isAmsa() || Company.isInyman() ||
                Company.isMar() || marcajeConFazCubierta) {
            // For Mecano, platform-like types need only the hueco and maquinas readings, some load
            // platforms and hydraulic dumbwaiters also need poleas, and every other type needs all
            // four.
            if (isMecano) {
                if (StringUtils.contains(aparato.getTipoAparato2(), getString(R.string.plataforma)) ||
                        StringUtils.contains(aparato.getTipoAparato2(), getString(R.string.montaplatos)) ||
                        StringUtils.isEquals(aparato.getTipoAparato2(), getString(R.string.salva_escaleras)) ||
                            StringUtils.isEquals(aparato.getTipoAparato2(), getString(R.string.escaleras_mecanicas))) {//las plataformas no necesitan PR ni Cabina
                    fichajesMal = linea.getMarcajeHueco() == null || linea.getMarcajeMaquinas() == null;
                }
                else if (StringUtils.contains(aparato.getTipoAparato2(), "PLATAFORMA USO CARGA") ||
                            StringUtils.contains(aparato.getTipoAparato2(), "ESCENARIO MOVIL") ||
                            StringUtils.isEquals(aparato.getTipoAparato2(), "MONTAPLATOS HIDRAULICO")) {
                    fichajesMal = linea.getMarcajeHueco() == null || linea.getMarcajeMaquinas() == null ||
                            linea.getMarcajePoleas() == null;
                }
                else
                    fichajesMal = linea.getMarcajeHueco() == null || linea.getMarcajeMaquinas() == null ||
                            linea.getMarcajePoleas() == null || linea.getMarcajeCabina() == null;
            }
            // Asmon only requires the maquinas reading.
            if (Company.isAsmon() && linea.getMarcajeMaquinas() == null)
                fichajesMal = true;
            else if (Company.isAsvall()) {
                // Asvall fails only when all four readings are missing.
                if (linea.getMarcajeHueco() == null && linea.getMarcajeMaquinas() == null &&
                        linea.getMarcajePoleas() == null &&
                        linea.getMarcajeCabina() == null)
                    fichajesMal = true;
            }
            else if (Company.isMar()) {//Si por lo menos hay 2 fichajes los permite
                // Mar counts only hueco, maquinas and cabina: two of the three pass, for example
                // hueco plus cabina, while a single reading fails.
                int numQR = 0;
                if (linea.getMarcajeHueco() != null)
                    numQR++;
                if (linea.getMarcajeMaquinas() != null)
                    numQR++;
                if (linea.getMarcajeCabina() != null)
                    numQR++;
                if (numQR >= 2)
                    fichajesMal = false;
                else
                    fichajesMal = true;
            }
            else if ((Company.isAmsa() || Company.isInyman() || Company.isBeltran()) &&
                    linea.getMarcajeHueco() == null &&
                    linea.getMarcajeMaquinas() == null &&
                    linea.getMarcajeCabina() == null)
                fichajesMal = true;
        }

        // The checklist prompt takes priority over the QR checks; answering yes goes straight to
        // saveModel0 and skips the QR checks.
        if (checklistMal) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(R.string.verificar_puntos_checklist))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, (dialog, id) -> {
                        dialog.cancel();
                        saveModel0();
                    })

                    .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return false;
        }
        // This must come after the Asvall check above so that incidenciaFirma 2 can override it.
        if (Company.isAsvall() && incidenciaFirma == 2)
            fichajesMal = false;
        // For these companies a missing hueco reading always counts as missing readings.
        if (marcajeConFazCubierta && linea.getMarcajeHueco() == null)
            fichajesMal = true;
        // Bataller skips the QR prompts and only asks for reminders; this path returns false.
        if (Company.isBataller()) {
            askForRecordatorios();
        }
        else if ((fichajesMal && !marcajeConFazCubierta) ||
                (marcajeConFazCubierta &&
                        requerirLecturaInmape &&
                        getNumFichajesQR() == 0 &&
                        !StringUtils.isEquals(aparato.getTipoContrato(), "SIN CONTRATO"))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.atencion);
            builder.setMessage(getString(R.string.faltan_fichajes)+"\n\n"+
                    getString(R.string.pedir_contraseña));
            final EditText editText = new EditText(this);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            builder.setView(editText);

            // A valid code records the override time in marcajeOtros before saving. A wrong code
            // only shows a toast, and the dialog still closes, so the user has to save again.
            builder.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
                String pass = editText.getText().toString();
                if ((Company.isMecano() && checkPasswordMecano(pass)) ||
                        (!Company.isMecano() && checkPassword(pass))) {
                    dialog.cancel();
                    linea.setMarcajeOtros(new Date());
                    saveModel0();
                }
                else {
                    Toast.makeText(FichaEngraseActivity.this, "Código inválido!", Toast.LENGTH_LONG).show();
                }
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());


            builder.show();
        }
        else if (Company.isSerkiERP()) {
            // Serki asks for the code only when the line is finished and has no QR reading.
            if (linea.isFinalizado() && Company.isSerkiERP() && getNumFichajesQR() < 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.atencion);
                builder.setMessage(getString(R.string.faltan_fichajes)+"\n\n"+
                        "Introduzca el código de validación:");
                final EditText editText = new EditText(this);
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                builder.setView(editText);

                builder.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
                    String pass = editText.getText().toString();
                    if (checkPassword(pass)) {
                        dialog.cancel();
                        linea.setMarcajeOtros(new Date());
                        saveModel0();
                    }
                    else {
                        Toast.makeText(FichaEngraseActivity.this, "Código inválido!", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());


                builder.show();
                return false;
            }
            else
                return saveModel0();
        } else {
            // Alcala asks for confirmation when a finished line has no materials.
            if (Company.isAlcala() && linea.isFinalizado() &&
                    (linea.getMateriales() == null || linea.getMateriales().isEmpty())) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        this);
                alertDialogBuilder.setMessage("¿Seguro que no debe indicar materiales?").setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, (dialog, id) -> saveModel0())
                        .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                return false;
            }
            // estado 1: aparato parado
            else if (Company.isCoinsa() && linea.getEstadoAparato() == 1) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        this);
                alertDialogBuilder.setMessage("Aparato parado, ¿Desea continuar?").setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, (dialog, id) -> saveModel0())
                        .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                return false;
            }
            else
                return saveModel0();
        }
        // Reached by the Bataller and password-prompt branches, which finish asynchronously.
        return false;
    }

    /**
     * An unfinished line needs confirmation. For Alapont the answer sets finalizado, and both yes
     * and no save. For other companies no cancels the save.
     */
    private boolean saveModel0() {
        if (!linea.isFinalizado()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this);
            alertDialogBuilder.setMessage(
                    isAlapont ? R.string.msg_engrase_nofinalizado_2 : R.string.msg_engrase_nofinalizado)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, (dialog, id) -> {
                        dialog.cancel();
                        if (isAlapont)
                            linea.setFinalizado(true);
                        saveModePre11();
                    }).setNegativeButton(R.string.no, (dialog, id) -> {
                dialog.cancel();
                if (isAlapont) {
                    linea.setFinalizado(false);
                    saveModePre11();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return false;
        }
        else
            return saveModePre11();
    }

	/**
	 * An existing new work order for this aparato only triggers a warning. The dialog cannot be
	 * cancelled and has a single button, so saveModel1 always runs.
	 */
	private void ComprobarOT() {
		Long Np = DataContext.getOrdenesTrabajo().getAllNewAparato(
				DorderelApplication.getCodigoOperario(), engrase.getCodigoAparato());
		if (Np> 0){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setMessage(R.string.msg_ot_existente).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.Aceptar, (dialog, id) -> saveModel1());
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();	  
			
		}else{
			saveModel1();
		}
		
	}

	/**
	 * Final company-specific prompts before saveModel1. Each dialog branch returns false and
	 * continues from its callback.
	 */
	private boolean saveModePre11(){
		// For Asmon, "Genera" in libre5 adds a reminder first; Asmon then always goes through
		// saveModePre2.
		if (Company.isAsmon() && StringUtils.isEquals(linea.getLibre5(), "Genera")) {
			new AlertDialog.Builder(this);
			ViewUtils.alert(this, "Atención", "Recuerda de apuntar los engrases pendientes en el libro de mantenimiento!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveModePre2();
				}
			});
			return false;
		}
		// estado 1: aparato parado
		else if (Company.hasHistoricoParadoAndConflictivo() && linea.getEstadoAparato() == 1) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);

			TextView lblMotivoParado = new TextView(this);
			lblMotivoParado.setText("Motivo");
			final Spinner spMotivoParado = new Spinner(this);

			List<MotivoParado> allMotivoConflictivo = DataContext.getMotivoParadoConflictivo().getAllParados();
			// Without master data there is nothing to choose from, so the save is abandoned until
			// the data is synchronised.
			if (allMotivoConflictivo.isEmpty()) {
				Toast.makeText(FichaEngraseActivity.this, "No hay datos en Motivo Parado, " +
						"sincronizar Maestros", Toast.LENGTH_SHORT).show();
				return false;
			}
			spMotivoParado.setAdapter(new ArrayAdapter<MotivoParado>(getApplicationContext(),
					android.R.layout.simple_spinner_dropdown_item, allMotivoConflictivo));

			TextView lblDescripcion = new TextView(this);
			lblDescripcion.setText(R.string.observaciones);
			final EditText etDescripcion = new EditText(this);
			etDescripcion.setMinLines(5);
			etDescripcion.setGravity(Gravity.TOP | Gravity.LEFT);
			layout.addView(lblMotivoParado);
			layout.addView(spMotivoParado);
			layout.addView(lblDescripcion);
			layout.addView(etDescripcion);

			alert.setView(layout);

			alert.setMessage("Motivo Parado").setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNegativeButton(R.string.no, (dialog, id) -> {
						dialog.cancel();
					});
			// The positive listener is set after show(), because getButton returns the button only
			// once the dialog is shown. Replacing it keeps the dialog open while the observations
			// are empty.
			alert.setPositiveButton(R.string.si, null);

			final AlertDialog alertDialog = alert.create();
			alertDialog.show();
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String obs = etDescripcion.getText().toString().trim();
					if (obs.isEmpty()) {
						etDescripcion.setError("Ingrese observaciones");
						etDescripcion.requestFocus();
					} else {
						// The reason is looked up again by the spinner item's text, so that text
						// must match the description used by getParadoByDescripcion.
						MotivoParado motivoParado = DataContext.getMotivoParadoConflictivo()
								.getParadoByDescripcion(spMotivoParado.getSelectedItem().toString());
						linea.setMotivoParado(motivoParado.getCodigo());
						linea.setObservacionesParado(obs);

						saveModel1();
						alertDialog.dismiss();
					}
				}
			});
			return false;
		}
		else if (Company.isBeltran() && linea.isFinalizado()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			// Beltran must tick all three actions. The count check assumes each index is stored
			// once, which the checked/unchecked pairing keeps.
			final String[] items = {"Ha firmado el libro", "Apagado Luces", "Firma pegatina cabina"};
			final ArrayList<Integer> mSelectedItems = new ArrayList();  // Where we track the selected items

			alert.setTitle("¿Ha realizado las siguientes acciones?").setCancelable(false)

					.setMultiChoiceItems(items, null,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which,
													boolean isChecked) {
									if (isChecked) {
										// If the user checked the item, add it to the selected items
										mSelectedItems.add(which);
									}
									else if (mSelectedItems.contains(which)) {

										// Integer.valueOf removes the value rather than the
										// element at that position.
										mSelectedItems.remove(Integer.valueOf(which));
									}
								}
							})
					.setPositiveButton(R.string.si, null)
					.setNegativeButton(R.string.no, (dialog, id) -> {
						dialog.cancel();
					});

			final AlertDialog alertDialog = alert.create();
			alertDialog.show();
			// Overridden like the one above so the dialog stays open until every item is ticked.
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mSelectedItems.size() == items.length) {
						alertDialog.cancel();
						saveModel1();
					}
					else {
						ViewUtils.toast(FichaEngraseActivity.this, "Debe marcar validar todas las opciones!");
					}
				}
			});
			return false;
		}
		else if (Company.isAsmon()) {
			saveModePre2();
			return false;
		}
		else
			return saveModel1();
	}

	/**
	 * Always ends in ComprobarOT and returns false. The telephone test is asked only for finished
	 * lines whose aparato has a phone, and both answers continue.
	 */
	private boolean saveModePre2(){
		if (Company.isAsmon()) {
			if (aparato != null && aparato.getTelefono() != null &&
					linea.isFinalizado()) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setMessage("Este Ascensor requiere prueba " +
					"telefónica\n¿Cómo funciona")
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("Bien", (dialog, id) -> {
							dialog.cancel();
							linea.setEstadoTelefono("Bien");
							ComprobarOT();
						}).setNegativeButton("Mal", (dialog, id) -> {
							dialog.cancel();
							linea.setEstadoTelefono("Mal");
							ComprobarOT();
						});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				return false;
			}

		}
		ComprobarOT();
		return false;
	}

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
                        setResult(IS_MAGG);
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
            headers.put("Authorization", "Bearer " + token);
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


	/**
	 * Builds extra lines for last engrase, next revision and zone, each starting with a newline;
	 * missing values are skipped, so everything null gives "".
	 */
	private String getInfoZona(Engrase engrase, Zona zone){
		StringBuilder sb = new StringBuilder();
		// Dates are shown as day-month-year, for example 05-03-2024.
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		
		String zona = null;
		String ultengrase = null;
		String proxengrase = null;
		
		//zona
		if(zone != null){
			zona = zone.getDescripcion();
		}
		//engrase
		if(engrase != null){
			if(engrase.getFechaEngraseAnterior() != null){
				ultengrase = df.format(engrase.getFechaEngraseAnterior());
			}
			if(engrase.getFechaRevision() != null){
				proxengrase = df.format(engrase.getFechaRevision());
			}
		}
		
		//build strings
		if(!StringUtils.isEmpty(ultengrase)){ sb.append("\n"); sb.append(getString(R.string.ult_engrase)); sb.append(" "); sb.append(ultengrase); }
		if(!StringUtils.isEmpty(proxengrase)){ sb.append("\n"); sb.append(getString(R.string.prox_engrase)); sb.append(" "); sb.append(proxengrase); }
		if(!StringUtils.isEmpty(zona)){ sb.append("\n"); sb.append(getString(R.string.zona)); sb.append(" "); sb.append(zona); }

		return sb.toString();
	}

	/**
	 * Counts how many of the three QR marks (cabina, hueco, maquinas) are recorded, giving a value
	 * from 0 to 3.
	 */
	private int getNumFichajesQR(){
		int numfichajesqr = 0;
		if(linea.getMarcajeCabina() != null){
			numfichajesqr++;
		}
		if(linea.getMarcajeHueco() != null){
			numfichajesqr++;
		}
		if(linea.getMarcajeMaquinas() != null){
			numfichajesqr++;
		}
		return numfichajesqr;
	}

	@Override
	public String getCodigoAparato() {
		// Returns null while no engrase is loaded, so callers must handle a missing code.
		return (engrase != null) ? engrase.getCodigoAparato() : null;
	}

	@Override
	public void editContacto(Contacto contacto) {
		Intent intent = new Intent(this, FichaContactoActivity.class);
		if(contacto != null){
			// With no contact, PARAM_ID is left out, so the contact screen opens to add a new one.
			intent.putExtra("PARAM_ID", contacto.getId());
		}
		// Unlike getCodigoAparato(), this dereferences engrase without a check.
		intent.putExtra("PARAM_CODIGO_APARATO", engrase.getCodigoAparato());
		// Request code 10 identifies the return from the contact screen.
		startActivityForResult(intent, CONTACTOS_ACTIVITY);
	}

	private void loadMaterialesInfo() {
		Intent intent = new Intent().setClass(this, OnlineActivity.class);

		// Only Polo gets a URL; other companies open OnlineActivity with no PARAM_URL.
		if (Company.isPolo()) {
			intent.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/MaterialesAparato?codigoaparato=" + this.engrase.getCodigoAparato() );
			intent.putExtra("PARAM_TITLE", "Consultar Materiales");
		}
		intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
		startActivity(intent);
	}
	
	private void loadPresupuestoInfo(){
		Intent intent = new Intent().setClass(this, OnlineActivity.class);

		// Only Asvall gets a URL; other companies open OnlineActivity with no PARAM_URL.
		if (Company.isAsvall()) {
			intent.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/SolicitudPresupuestos?codigoAparato=" + this.engrase.getCodigoAparato() );
			intent.putExtra("PARAM_TITLE", "Consulta Presupuestos Realizados");
		}
		intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
		startActivity(intent);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isInFicha flag is only cleared for Yelamos.
		if(Company.isYelamos()){
			DorderelApplication.isInFicha = false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
	      case TIME_DIALOG_INICIO_ID: {
	    	  Date d = linea.getFechaInicio();
	    	  
	    	  if(d == null) {
	    		  // This repeats the same getter, so a null start date falls through to the
	    		  // current time below.
	    		  d = linea.getFechaInicio();
	    	  }
	    	  
	    	  if(d == null)	d = new Date();      
		      
		      // Date.getHours()/getMinutes() read the default time zone, so the picker opens at
		      // local time.
		      int hour = d.getHours();
		      int minute = d.getMinutes();
		      
		      // Dialog id 998 edits the start time and 999 the end time; both use the 24-hour
		      // picker.
		      return new TimePickerDialog(this, timePickerListener, hour, minute, true);
	      }
	      case TIME_DIALOG_FIN_ID: {
	    	  Date d = linea.getFechaFin();
	    	  if(d == null){
	    		  d = new Date();
	    	  }
		      
		      int hour = d.getHours();
		      int minute = d.getMinutes();
		      
		      return new TimePickerDialog(this, timePickerListener2, hour, minute, true);
	      }
	    }
	    // Any other dialog id gets no dialog.
	    return null;
	}
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// linea and grupo must already be set, or a configuration change throws.
		if(linea.getChecklist() != null){
			ListView list_checklist = (ListView) findViewById(R.id.list_checklist);
			if(list_checklist != null){
				// The checklist adapter is rebuilt on rotation; the row layout depends on the
				// company. The checklist is passed as read-only once the grupo has an end date.
				list_checklist.setAdapter(AdapterManager.getChecklistAdapter(FichaEngraseActivity.this,
						(Company.isGopla()) ? R.layout.checklist_row_gopla : (Company.isErsce()) ? R.layout.checklist_row_ersce : (Company.isExcel()) ? R.layout.checklist_row_excel : (Company.isVilber() || Company.isDictator()) ? R.layout.checklist_row_noaplica : (Company.isCidesur() || Company.isOctavio())?R.layout.checklist_row_noaplica_bien_mal:( Company.isPadilla()  || Company.isKarbar() || Company.isReincar()) ? R.layout.checklist_row_padilla : R.layout.checklist_row,
						linea.getChecklist(), (Company.isInyman() || isMacPuarsa || Company.isCidesur()), grupo.getFechaFin() != null, (isJohima || Company.isTeams() || Company.isAndes() || Company.isPlenoVivir()), true));
			}
		}
		if(linea.getChecklistSeguridad() != null){
			ListView list_checklist_seguridad = (ListView) findViewById(R.id.list_checklist_seguridad);
			if(list_checklist_seguridad != null){
				list_checklist_seguridad.setAdapter(new ChecklistSeguridadAdapter(FichaEngraseActivity.this,
						R.layout.checklist_row, linea.getChecklistSeguridad(), Company.isInyman(), true));
			}
		}
	}
	
	private class ShowMapAction extends ActionBar.AbstractAction {

	    public ShowMapAction() { super(R.drawable.ic_menu_mylocation); }

	    @Override
	    public void performAction(View view) {
	    	doMapView();
	    }
	}
	
	private class CancelEngraseAction extends ActionBar.AbstractAction {

	    public CancelEngraseAction() {
	        super(R.drawable.ic_menu_close_clear_cancel);
	    }

	    @Override
	    public void performAction(View view) {
	    	doCancel();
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
	
	private class InfoPresupuestosAction extends ActionBar.AbstractAction {

	    public InfoPresupuestosAction() {
	        super(R.drawable.ic_menu_notifications);
	    }

	    @Override
	    public void performAction(View view) {
	    	loadPresupuestoInfo();
	    }
	}

	private void configPausarEngrase() {
		
		// An ended line gets neither the pause button nor its click handler.
		if(linea.getFechaFin() != null)
			return;
		
		// estas empresas no muestran el boton de pausa
		if(!Company.isPortesFernandez() && !Company.isIntegramatic() && !Company.isPuertasSap() && !Company.isAlfonsoCirera() && !Company.isPortesPac() && !Company.isPuertasJurado() && !Company.isSarek() && !Company.isMansergas() && !Company.isRpaAutmatismos()) ViewUtils.setVisibility(this, R.id.btnPausarV2, View.VISIBLE);

         // The handler is attached even for companies whose button stays hidden, so it only fires
         // if the button is visible by some other means.
         ViewUtils.setOnClickListener(this, R.id.btnPausarV2, new View.OnClickListener() {
 			public void onClick(View v)
 			{
 				
 				 AlertDialog.Builder builder = new AlertDialog.Builder(FichaEngraseActivity.this);
 					
 				 builder.setMessage("\u00bfDesea salir y pausar el Mantenimiento?")
 					   .setCancelable(false)
 					   .setIcon(android.R.drawable.ic_dialog_alert)
 					   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
 					       public void onClick(DialogInterface dialog, int id) {
 								updateModel();
  								 if(Company.isDomingo()){
  		 							 // Only Domingo closes the line on pause: it sets the end date
  		 							 // to now and leaves finalizado false, so the line reads as
  		 							 // ended but not complete.
  		 							 linea.setFechaFin(new Date());
  		 							 linea.setFinalizado(false);
  		 						 }
  		 					// The line is saved before the engrase is flagged as paused, and
  		 					// updateModel() runs first so on-screen edits go into that save.
  		 					DataContext.getEngrases().update(linea);

  									 
  		 					engrase.setPausado(true);
  			 					DataContext.getEngrases().update(engrase);
  			 					
  					 			// Result code 22 tells the caller this screen closed through a
  					 			// pause, not an accept or cancel.
  					 			setResult(RESULT_PAUSA);
  								finish();
 					   }
 					   })
 					   .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
 					       public void onClick(DialogInterface dialog, int id) {
 					         dialog.cancel();
 					       }
 					   })
 					   ;

 					AlertDialog alert = builder.create();
 					alert.show();
				
 		     }
 			});
		        
		
	}
	
	public void loadArticulosMaquina() {
			
		// Runs asynchronously, so linea may change before the callback fills it in.
		ViewUtils.<Material>executeQueryAsync(this, "pdaArticulosAparato", "AparatoId", engrase.getCodigoAparato(), articulos -> {
			// A null result from the async query leaves the line untouched.
			if(articulos == null) return;
				    	
			if(linea.getMateriales() == null) linea.setMateriales(new ArrayList<Material>());
			// Materials already on the line are kept as they are; the query result is only used to
			// fill an empty list.
			if(!linea.getMateriales().isEmpty()) return;
			
			for(Material m : articulos) {							
				m.setFacturable(true);
				// Each imported article is marked facturable and given -1 as its line id before
				// being tied to this line.
				m.setIdLinMovDorderel(-1);
				m.setEngrase(linea);				
				linea.getMateriales().add(m);
			}
		});
										
	}

	private void updateModelBertan(){
		CheckBox cb_mod_geoloc = (CheckBox) findViewById(R.id.cb_modificar_geo);
		// Coordinates are written only when the modify box is ticked; empty fields are read as
		// 0.0, and the aparato is marked for transfer.
		if(cb_mod_geoloc != null && cb_mod_geoloc.isChecked()){
			if(aparato != null){
				aparato.setLatitud(ViewUtils.getDoubleView(this, R.id.lat, 0.0));
				aparato.setLongitud(ViewUtils.getDoubleView(this, R.id.lon, 0.0));
				aparato.setPendienteTraspaso(true);
				DataContext.getAparatos().update(aparato);
			}
		}
	}
	
	
	private void loadModelBertan() {
		ViewUtils.setVisibility(this, R.id.cb_modificar_geo, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.frame_geo, View.VISIBLE);
		
		ImageButton btnLocalizacion = (ImageButton) findViewById(R.id.btnLocalizacion);
		CheckBox cb_mod_geoloc = (CheckBox) findViewById(R.id.cb_modificar_geo);
		if(cb_mod_geoloc != null){
			cb_mod_geoloc.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if(btnLocalizacion != null) btnLocalizacion.setEnabled(isChecked);
				ViewUtils.setEnabled(this, R.id.lat, isChecked);
				ViewUtils.setEnabled(this, R.id.lon, isChecked);
			});
			// This is outside the btnLocalizacion null check, so the button must exist in layouts
			// that have the checkbox.
			btnLocalizacion.setEnabled(cb_mod_geoloc.isChecked());
		}
		
		if(aparato != null){
			ViewUtils.fillDouble(this, R.id.lat, aparato.getLatitud(), true);
			ViewUtils.fillDouble(this, R.id.lon, aparato.getLongitud(), true);
		}

		if(btnLocalizacion != null) btnLocalizacion.setOnClickListener(listener -> {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Quieres obtener la posici\u00f3n actual?\n")
				   .setCancelable(true)
				   .setIcon(android.R.drawable.ic_dialog_alert)
				   .setNegativeButton(R.string.cancel, (dialog, which) -> { })
				   .setPositiveButton(getString(R.string.accept), (dialog, which) -> {		
		
					UserTracker track = new UserTracker(this);	        	 
		            double latitude = 0, longitude = 0;
		            
					if(track.canGetLocation()){
						latitude = track.getLatitude();
						longitude = track.getLongitude();
					}
					
					// Zero in either coordinate is treated as "no fix", because the values start
					// at 0 and stay 0 when canGetLocation() is false.
					if(engrase.getCodigoAparato() != null && latitude != 0 && longitude != 0) {
						// The aparato is looked up again by code rather than reusing the field, so
						// this saves whatever row the store holds now, not the cached object.
						Aparato apa = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
						if(apa != null){
							ViewUtils.fillDouble(this, R.id.lat, latitude, true);
							ViewUtils.fillDouble(this, R.id.lon, longitude, true);
							apa.setLatitud(latitude);
							apa.setLongitud(longitude);
							apa.setPendienteTraspaso(true);
							DataContext.getAparatos().update(apa);
						}
					}
			});
				AlertDialog alert = builder.create();
				alert.show();
			});
	}
	
	private void notificarEngraseint(){
		if(engrase != null){
			
			Calendar c = Calendar.getInstance();  	   	    			     			

				if(engrase.getCodigoAparato()!= null){
					Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
				
				if(aparato!= null){

					Date fechaengrase = aparato.getFechaUltimoEngrase();
					if(fechaengrase != null)
					{
						c.setTime(fechaengrase);
						c.add(Calendar.DATE, 20);				
		    		  
						// The warning shows when the last engrase plus 20 days is today or later.
						// Example: last engrase on the 1st gives a limit of the 21st, so opening
						// on the 21st still warns and the 22nd does not.
						if(c.getTime().compareTo(Calendar.getInstance().getTime()) >=0){
							ViewUtils.alert(this, "Atenci\u00f3n", "HACE MENOS DE 20 D\u00CDAS QUE SE REALIZ\u00D3 EL \u00DALTIMO ENGRASE " + engrase.getCodigoAparato() +" \n", (dialog, which) -> { });
						}
					}  
				}
				}   
		}      
	}

	@Override
	public void onBackPressed(){	
		// Back presses are swallowed, so the screen only closes through finish() calls such as the
		// pause dialog's.
		return;
	}
}
