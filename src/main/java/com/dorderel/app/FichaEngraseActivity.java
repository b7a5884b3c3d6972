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

}
