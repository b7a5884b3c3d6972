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
     * Default page set for companies without their own arrays. It pairs with CONTENT_TITLES.
     */
    private static final int[] CONTENT_VIEWS = {
            R.layout.ot_edit_page1,
            R.layout.ot_edit_page2,
            R.layout.cronologia_ot,
            R.layout.ot_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.ot_edit_firmas,
            R.layout.fotos_list
    };    // Contenido de cada pagina del formulario
    private static final int[] CONTENT_TITLES = {
            R.string.ot,
            R.string.trabajos,
            R.string.trabajos_realizados,
            R.string.accion,
            R.string.resolucion,
            R.string.materiales,
            R.string.firmas,
            R.string.fotos
    };    // Titulo para cada pagina del formulario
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
    private static final int[] CONTENT_TITLES_ELALUZA = {
            R.string.ot,
            R.string.trabajos,
            R.string.trabajos_realizados,
            R.string.accion,
            R.string.resolucion,
            R.string.materiales,
            R.string.observaciones_interes,
            R.string.info_engrase,
            R.string.firmas,
            R.string.fotos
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
    private static final int[] CONTENT_TITLES_PHILBERT = {
            R.string.ot,
            R.string.trabajos,
            R.string.recordatorios,
            R.string.trabajos_realizados,
            R.string.contactos_ot,
            R.string.contactos,
            R.string.accion,
            R.string.resolucion,
            R.string.materiales,
            R.string.firmas,
            R.string.fotos
    };
    /**
     * Has a checklist page before signatures and no history page.
     */
    private static final int[] CONTENT_VIEWS_PORTES = {
            R.layout.ot_edit_page1,
            R.layout.ot_edit_page2,
            R.layout.recordatorios,
            R.layout.ot_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.checklist,
            R.layout.ot_edit_firmas,
            R.layout.fotos_list
    };    // Contenido de cada pagina del formulario
    private static final int[] CONTENT_TITLES_PORTES = {
            R.string.ot,
            R.string.trabajos,
            R.string.recordatorios,
            R.string.accion,
            R.string.resolucion,
            R.string.materiales,
            R.string.checklist,
            R.string.firmas,
            R.string.fotos
    };    // Titulo para cada pagina del formulario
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
    private static final int[] CONTENT_TITLES_ALAPONT = {
            R.string.ot,
            R.string.trabajos,
            R.string.trabajos_realizados, R.string.accion, R.string.recordatorios,
            R.string.resolucion,
            R.string.materiales,
            R.string.firmas,
            R.string.fotos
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
    private static final int[] CONTENT_TITLES_JADELCAMPO = {
            R.string.ot,
            R.string.trabajos,
            R.string.trabajos_realizados,
            R.string.accion,
            R.string.resolucion,
            R.string.materiales,
            R.string.fotos
    };
    private static final int[] CONTENT_TITLES_APM = {
            R.string.ot,
            R.string.trabajos,
            R.string.trabajos_realizados,
            R.string.recordatorios,
            R.string.contactos,
            R.string.accion,
            R.string.resolucion,
            R.string.materiales,
            R.string.fotos,
            R.string.firmas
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
    private static final int[] CONTENT_TITLES_OMEGACANARIAS = {
            R.string.ot,
            R.string.trabajos,
            R.string.contactos,
            R.string.trabajos_realizados,
            R.string.accion,
            R.string.resolucion,
            R.string.materiales,
            R.string.firmas,
            R.string.fotos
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

    private static final int[] CONTENT_TITLES_BELTRAN_MONTAJE = {
            R.string.ot,
            R.string.trabajos_realizados,
            R.string.historico_fases,
            R.string.accion,
            R.string.fotos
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
    private boolean isEditable;
    private boolean isNewLine;
    private boolean isMontaje;
    private boolean isElaluza;
    private boolean isRamaseGava;
    private Uri photoFileUri;
    private String observacionesFoto = null;
    private TabRecordatoriosOnline tabRecordatoriosOnline;
    private ViewsAdapter viewsAdapter;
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
    private int temp = 0;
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
    private OrdenTrabajo orden;
    private LineaOT linea;
    private UIClientHelper clientHelper;
    private UIBiesHelper biesHelper;
    private UIExtintorHelper extintorHelper;
    private UIAdminHelper adminHelper;
    private EditText filterText;
    private int positionHoras;
    private boolean isHorasRequired;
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

}
