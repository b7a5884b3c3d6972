/*
 * Lets the user create or edit one Fichaje record on two swipeable pages: the main fichaje page
 * and an observaciones page. onCreate takes the record by id from saved state or the launching
 * intent; if there is none, it builds a new record and stores it at once. loadModel copies the
 * record into the views and wires their buttons, and updateModel copies the edited views back.
 * Pickers and child activities change the record and then call loadModel. Saving runs updateModel,
 * then validateModel, then a DataContext update, and finishes with RESULT_OK. Many branches depend
 * on Company checks.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.config.GPSConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Concepto;
import com.dorderel.models.Fichaje;
import com.dorderel.service.SyncData;
import com.dorderel.service.TrackerService;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The shared state is the fichaje and isNew fields. Every listener, dialog callback and activity
 * result mutates fichaje in place, and only the save, saved-state and creation paths write it to
 * DataContext.
 */
public class FichajeActivity extends Activity {
    /**
     * One key serves two roles. It is the intent extra naming the record to open and the
     * saved-state key for the record being edited. When both are present, the saved state wins,
     * because the intent is only read while fichaje is still null.
     */
    public static final String PARAM_ID = "ID";
    /**
     * Read from the intent on every create, but applied only while building a new record. When an
     * existing record is opened, the concept code is ignored.
     */
    public static final String PARAM_CODIGO_CONCEPTO = "PARAM_CODIGO_CONCEPTO";

    /**
     * Carries isNew across activity recreation. This lets a record created by an earlier instance
     * still be deleted by discardModel on cancel.
     */
    private static final String PARAM_IS_NEW = "PARAM_IS_NEW";
    /**
     * Both calendars start at the moment the activity is constructed. showDatePickerDialog moves
     * them to the picked range dates, and the end picker uses fechaInicioCalendar as its lower
     * bound.
     */
    private final Calendar fechaInicioCalendar = Calendar.getInstance();
    private final Calendar fechaFinCalendar = Calendar.getInstance();



    private static final String TAG = "FichajeActivity";

    /**
     * Used as dialog ids for showDialog, and also as request codes when a DateTimeActivity result
     * comes back in onActivityResult.
     */
    private static final int TIME_DIALOG_INICIO_ID = 998;
    private static final int TIME_DIALOG_FIN_ID = 999;

    /**
     * True when the record was created by this activity or by an earlier instance of it. It
     * decides whether cancelling deletes the record and whether the concept button stays visible
     * on a closed record.
     */
    private boolean isNew;
    private Fichaje fichaje;

    /**
     * Request codes for child activities. CONCEPTOS2_ACTIVITY shares its result handling with the
     * barcode scanner's request code.
     */
    private static final int CONCEPTOS_ACTIVITY = 1;
    private static final int SELECT_OT_ACTIVITY = 2;
    private static final int CONCEPTOS2_ACTIVITY = 3;

    /**
     * Layout(s) utilizados para editar el fichaje
     */
    private static final int[] CONTENT_VIEWS = new int[]{
            R.layout.fichajes_edit,
            R.layout.avisos_edit_page6 //Observaciones
    };

    /**
     * Parallel to CONTENT_VIEWS: page i uses layout CONTENT_VIEWS[i] and title CONTENT_TITLES[i],
     * so both arrays must keep the same order and length.
     */
    private static final int[] CONTENT_TITLES = new int[]{
            R.string.fichaje,
            R.string.observaciones
    };

    /**
     * Comes from the stored config and can be forced to true by the result with request code 2000.
     * When true, the hour fields open pickers, start versus end is validated, and saveModel stops
     * stamping the end time with the current time.
     */
    private boolean permitirModificarHoras;

    /**
     * True under three Company checks. It is read only when deciding whether to hide the concept
     * button on an existing record.
     */
    private boolean isLikeDepablos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The simple_tabs layout must provide the actionbar, pager and indicator views looked up
        // below.
        setContentView(R.layout.simple_tabs);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

        if (!Company.isBataller()) {
            actionBar.setTitle(R.string.fichaje);
        } else {
            actionBar.setTitle("Acción Especial");
        }

        actionBar.addAction(new ShowAvisosPendientesAction(this));
        // The cancel action is always added, while the save action is added further down only for
        // records without an end date.
        actionBar.addAction(new CancelFichajeAction());

        if (Company.isAlapont()) {
            actionBar.addAction(new SyncAction(this));
        }

        /*
         * Adaptador para pintar cada una de la páginas de la pestaña
         */
        final ViewsAdapter viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);

        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
            @Override
            public void onViewsLoaded() {
                // Filling the views waits until the adapter reports its pages are inflated;
                // calling loadModel earlier would find no views to fill.
                loadModel();
            }

            @Override
            public void onInstatiateItem(View view, int position) {
                // A closed record (one with an end date) gets every page's controls disabled as
                // the page is created, so it is shown read-only.
                if (fichaje != null && fichaje.getFechaFin() != null) {
                    ViewUtils.enableControls(view, false);
                }
            }
        });
        permitirModificarHoras = DataContext.getConfig().getOrDefault().isModificarHorasFichajes();

        isLikeDepablos = Company.isDepablos() || Company.isInapelsa() || Company.isAswen();

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The offscreen limit equals the page count, so both pages stay instantiated. That lets
        // findViewById in loadModel and updateModel reach views on the page that is not on screen.
        viewPager.setOffscreenPageLimit(viewsAdapter.getCount());
        viewPager.setAdapter(viewsAdapter);

        final TabPageIndicator titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        titleIndicator.setViewPager(viewPager);
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int position) {
                // Text typed on the current page is first copied into the record; loadModel then
                // rewrites the views from the record, so doing it the other way round would lose
                // that typing.
                updateModel();
                loadModel();
            }
        });

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PARAM_ID)) {
                // After recreation, the record is fetched again from the store by the id written
                // in onSaveInstanceState, not rebuilt from the views.
                fichaje = DataContext.getFichajes().getById(savedInstanceState
                        .getInt(PARAM_ID));
                isNew = savedInstanceState.getBoolean(PARAM_IS_NEW, isNew);
            }
        }

        String codigoConcepto = null;
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (fichaje == null && bundle.containsKey(PARAM_ID)) {
                    fichaje = DataContext.getFichajes().getById(bundle.getInt(PARAM_ID));
                }

                if (bundle.containsKey(PARAM_CODIGO_CONCEPTO)) {
                    codigoConcepto = bundle.getString(PARAM_CODIGO_CONCEPTO);
                }
            }
        }

        //Marcar si es nuevo la primera vez
        isNew |= (fichaje == null);

        if (fichaje == null) {

            if (Company.isAsmon()) {
                DataContext.getFichajes().finalizaAbiertosTipo("C");
            }

            /** Crear nuevo fichaje al abrir
             *  ya que si el usuario le da a salir se borrara
             */

            fichaje = new Fichaje();
            fichaje.setCodigoOperario(DorderelApplication.getCodigoOperario());
            fichaje.setFechaInicio(new Date());
            fichaje.setTipo("F");
            // The displacement date starts from the operator's last action as reported by the user
            // store; the second argument is itself a Company check.
            fichaje.setFechaDesplazamiento(
                    DataContext.getUsers().getFechaUltimaAccion(
                            fichaje.getCodigoOperario(), Company.isYelamos()));

            if (Company.isAlapont()) {
                fichaje.setCantidad(0);
            }

            if (!StringUtils.isEmpty(codigoConcepto)) {
                Concepto concepto = DataContext.getConceptos().getByCodigo(codigoConcepto);
                fichaje.setConcepto(concepto);
                fichaje.setDescripcionConcepto(concepto.getDescripcion());

                if (Company.isAlapont()) {
                    // Integer.parseInt expects libre1 to hold a plain integer string.
                    fichaje.setCantidad(Integer.parseInt(concepto.getLibre1()));
                } else if (Company.isAsmon()) {
                    if (StringUtils.isEquals(concepto.getLibre1(), "1")) {
                        // Applies only when the concept's libre1 equals "1". For example, a record
                        // opened at 07:15 gets its start moved to 08:00 of the same day, while one
                        // opened at 08:00 or later keeps its start.
                        if (fichaje.getFechaInicio().getHours() < 8) {
                            Date fecha = new Date();
                            Date fechaIni = new Date(fecha.getYear(), fecha.getMonth(), fecha.getDate(), 8, 0);
                            fichaje.setFechaInicio(fechaIni);
                        }
                    }
                }
            }


            // The new record is stored here so it has an id, which onSaveInstanceState and the
            // tracker call below rely on.
            DataContext.getFichajes().update(fichaje);

            // Because && binds tighter than ||, this reads as (first Company check and code "ASM")
            // or the second Company check. The second check alone is enough to track.
            if (Company.isAsmon() && StringUtils.isEquals(codigoConcepto, "ASM") || Company.isBaseBertako()) {
                TrackerService.Track(this, "F1", fichaje.getId());
            }
        }

        /** Solo se muestra la acción de Save cuando NO esta finalizado el
         *  fichaje
         */
        if (fichaje.getFechaFin() == null) {
            // Without this home action, a closed record can only be left through the cancel
            // action.
            actionBar.setHomeAction(new SaveFichajeAction());
        }

        if (Company.isAlapont()) {
            // Descarga y guarda los conceptos nuevos
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {

                    // Runs the concept sync off the main thread. The returned string and the empty
                    // onPostExecute mean nothing on screen is refreshed when it ends.
                    new SyncData(FichajeActivity.this).syncConceptos();

                    return "";
                }

                @Override
                protected void onPostExecute(final String s) {
                }
            }.execute();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The view edits are written to the store here, before the id is saved. As a result, a
        // later cancel on an existing record does not undo them, since discardModel deletes only
        // new records.
        updateModel();
        DataContext.getFichajes().update(fichaje);

        outState.putInt(PARAM_ID, fichaje.getId());
        outState.putBoolean(PARAM_IS_NEW, isNew);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Android delivers onActivityResult before onResume, so this refill also shows changes
        // made by a returning child activity.
        loadModel();
    }

    private void doAccept() {
        // Mensaje advertencia
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // The yes button continues the save and the cancel button only closes the dialog; the
        // dialog cannot be dismissed any other way.
        dialogBuilder.setMessage(R.string.msg_grabar_fichaje).setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    // Records under the listed Company checks go to the three-way dialog in
                    // saveModel1, which can also save the record while leaving it open. All others
                    // go through preSaveModel.
                    if (Company.isRamaseGa() || Company.isAPM() || Company.isPadilla() || Company.isOndo() ||
                            Company.isOmicron() || Company.isPhilbert() || Company.isDermisa() ||
                            Company.isPrim() || Company.isSetel() || Company.isKarbar() || Company.isReincar() ||
                            Company.isFramidasa() || Company.isAplus() || Company.isAscensoresMarin() ||
                            Company.isSarek()){
                        saveModel1();
                    } else {
                        preSaveModel();
                    }

                }).setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

        dialogBuilder.create().show();
    }

    private void doCancel() {

        // Si el fichaje ya está informado se sale directamente sin borrar
        if (fichaje.getFechaFin() != null && !isNew) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // Si el fichaje esta en blanco se borra antes de salir
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            dialogBuilder.setMessage(R.string.msg_cancelar_fichaje).setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.yes, (dialog, id) -> {
                        // discardModel deletes only when isNew is true, so confirming here on an
                        // open existing record just leaves it as last stored.
                        discardModel();
                        setResult(RESULT_CANCELED);
                        finish();
                    }).setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());

            dialogBuilder.create().show();
        }
    }

    /**
     * Action bar button that routes to doCancel.
     */
    private class CancelFichajeAction extends ActionBar.AbstractAction {

        public CancelFichajeAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(View view) {
            doCancel();
        }
    }

    /**
     * Action bar button set as the home action, routing to doAccept.
     */
    private class SaveFichajeAction extends ActionBar.AbstractAction {

        public SaveFichajeAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            doAccept();
        }
    }

    @Override
    public void onBackPressed() {
        // Interceptando botón "volver"
    }

    private final TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        // The date comes from today and only the hour and minute from the picker, with seconds
        // zeroed. Picking 14:30 therefore gives today at 14:30:00, whatever day the record started
        // on.
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            Date date = new Date();
            fichaje.setFechaInicio(new Date(date.getYear(), date.getMonth(), date.getDate(),
                    selectedHour, selectedMinute));
            loadModel();
        }
    };

    private final TimePickerDialog.OnTimeSetListener timePickerListener2 = new TimePickerDialog.OnTimeSetListener() {
        // Same rule as the start listener: today's date combined with the picked hour and minute
        // becomes the end.
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            Date date = new Date();
            fichaje.setFechaFin(new Date(date.getYear(), date.getMonth(), date.getDate(),
                    selectedHour, selectedMinute));
            loadModel();
        }
    };

    // Listener for click event of the datePicker
    private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // The picked day is combined with the current clock time of day, read from new Date(), to
        // form the new start.
        public void onDateSet(
                DatePicker view,
                int selectedYear,
                int selectedMonth,
                int selectedDay) {
            // Estableciendo fecha seleccionada
            Date fecha = new Date();

            // Manteniendo hora fecha original
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fecha);
            int hora = calendar.get(Calendar.HOUR_OF_DAY);
            int minuto = calendar.get(Calendar.MINUTE);
            int segundo = calendar.get(Calendar.SECOND);

            // Subtracting 2000 and adding 100 is the same as subtracting 1900, which is the year
            // offset the deprecated Date constructor expects. A picker year Y becomes Y - 1900.
            int añoInt = selectedYear - 2000 + 100;

            // DatePicker months are 0-based, as are the months taken by this Date constructor, so
            // selectedMonth is passed as it comes.
            Date selectedDate = new Date(añoInt, selectedMonth, selectedDay, hora, minuto, segundo);

            fichaje.setFechaInicio(selectedDate);

            loadModel();
        }
    };

    private final DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener() {
        // Mirrors the start-date listener, but the resulting date is written as the end of the
        // record.
        public void onDateSet(
                DatePicker view,
                int selectedYear,
                int selectedMonth,
                int selectedDay) {
            // Estableciendo fecha seleccionada
            Date fecha = new Date();

            // Manteniendo hora fecha original
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fecha);
            int hora = calendar.get(Calendar.HOUR_OF_DAY);
            int minuto = calendar.get(Calendar.MINUTE);
            int segundo = calendar.get(Calendar.SECOND);

            int añoInt = selectedYear - 2000 + 100;

            Date selectedDate = new Date(añoInt, selectedMonth, selectedDay, hora, minuto, segundo);

            fichaje.setFechaFin(selectedDate);

            loadModel();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case TIME_DIALOG_INICIO_ID:

                // Makes sure a start date exists before its hour and minute are read below.
                if (fichaje.getFechaInicio() == null) {
                    fichaje.setFechaInicio(new Date());
                }

                int hour = fichaje.getFechaInicio().getHours();
                int minute = fichaje.getFechaInicio().getMinutes();

                // A date picker replaces the time picker only when one of the outer three Company
                // checks holds and none of the inner four does. Every other case gets a 24-hour
                // time picker.
                if (Company.isRamasest() || Company.isAkasha() || Company.isValls()) {
                    if (!Company.isRamaseGa() && !Company.isXipdor() && !Company.isSolutionLift() && !Company.isLaHulla()) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(fichaje.getFechaInicio());

                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);
                        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                        return new DatePickerDialog(this, datePickerListener, year, month, dayOfMonth);
                    }
                }

                return new TimePickerDialog(this, timePickerListener, hour, minute,
                        true);


            case TIME_DIALOG_FIN_ID:


                // Without an end date, the end picker starts at the current time; an existing end
                // date overrides both the time and the calendar.
                Date time = new Date();
                hour = time.getHours();
                minute = time.getMinutes();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);

                if (fichaje.getFechaFin() != null) {
                    hour = fichaje.getFechaFin().getHours();
                    minute = fichaje.getFechaFin().getMinutes();
                    calendar.setTime(fichaje.getFechaFin());
                }

                if (Company.isRamasest() || Company.isAkasha() || Company.isValls()) {
                    if (!Company.isRamaseGa() && !Company.isXipdor() && !Company.isSolutionLift() && !Company.isLaHulla()) {
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);
                        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                        return new DatePickerDialog(this, datePickerListener2, year, month, dayOfMonth);
                    }
                }

                return new TimePickerDialog(this, timePickerListener2, hour, minute,
                        true);


        }
        return null;
    }

    /**
     * Listener estándar para resultados de actividades
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case CONCEPTOS_ACTIVITY: {
                if (resultCode == Activity.RESULT_OK) {
                    // Both the code and the description come from the result extras. The
                    // description stored on the record is the returned one, not
                    // concepto.getDescripcion().
                    final String codigoConcepto = intent.getStringExtra(ConceptosList.PARAM_CODIGO);
                    final String descripcionConcepto = intent.getStringExtra(ConceptosList.PARAM_DESCRIPCION);


                    final Concepto concepto = DataContext.getConceptos().getByCodigo(codigoConcepto);
                    fichaje.setConcepto(concepto);
                    // Under this Company check, the concept's tipo controls the units field. Tipo
                    // "G" or "U" leaves units editable, and "F" reveals the date range frame.
                    if (Company.isAlapont()) {
                        fichaje.setCantidad(Integer.parseInt(concepto.getLibre1()));
                        ViewUtils.fillInteger(this, R.id.unidades, fichaje.getCantidad(), false);
                        ViewUtils.setEnabled(this, R.id.unidades, false);
                        if (fichaje.getConcepto().getTipo() != null && (fichaje.getConcepto().getTipo().equals("G") || fichaje.getConcepto().getTipo().equals("U"))) {
                            ViewUtils.setEnabled(this, R.id.unidades, true);
                        } else if (fichaje.getConcepto().getTipo() != null && fichaje.getConcepto().getTipo().equals("F")) {
                            ViewUtils.setVisibility(this, R.id.frame_rango_fechas);
                        }
                    }
                    fichaje.setDescripcionConcepto(descripcionConcepto);
                    loadModel();
                }
            }
            break;
            case SELECT_OT_ACTIVITY: {

                if (resultCode == Activity.RESULT_OK) {

                    // A result without ID_OT stores 0, the same value deleteOT uses for "no OT".
                    String numot = intent.getStringExtra("PARAM_NUMOT");
                    int idOt = intent.getIntExtra("ID_OT", 0);

                    fichaje.setIdOt(idOt);
                    fichaje.setNumOT(numot);

                    loadModel();
                }
            }
            break;
            case CONCEPTOS2_ACTIVITY:
            case IntentIntegrator.REQUEST_CODE: {
                // The scanner's own request code is passed instead of requestCode. This makes
                // IntentIntegrator parse the result for CONCEPTOS2_ACTIVITY as well, since it only
                // parses results carrying its own code.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(
                        IntentIntegrator.REQUEST_CODE, resultCode, intent);

                // Procesa sólo si el resultado es correcto
                BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);

                if (barcodeInfo.isValid()) {
                    String codigo = barcodeInfo.getBarcode();

                    Concepto concepto = DataContext.getConceptos().getByCodigo(codigo);
                    // A code that matches no stored concept is dropped with no message.
                    if (concepto != null) {
                        // A scan started from the scanner button replaces the record's concept. A
                        // CONCEPTOS2_ACTIVITY scan instead acts as a confirmation: it saves only
                        // when the scanned concept's description equals the record's current one.
                        if (requestCode != CONCEPTOS2_ACTIVITY) {
                            fichaje.setConcepto(concepto);
                            fichaje.setDescripcionConcepto(concepto.getDescripcion());
                            loadModel();
                        } else {
                            // Validamos que el concepto saltado coincida
                            String descConceptoActual = fichaje.getDescripcionConcepto();
                            String descConceptoLeido = concepto.getDescripcion();
                            if (!StringUtils.isEquals(descConceptoActual, descConceptoLeido)) {
                                ViewUtils.toast(this, "El concepto leído no coincide con el del fichaje!");
                            } else {
                                saveModel();
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
                }
            }
            break;

            case TIME_DIALOG_FIN_ID:
            case TIME_DIALOG_INICIO_ID:

                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // If RESULT_DATE is missing, the default 0 makes the date the Unix epoch.
                    long dateLong = intent.getLongExtra("RESULT_DATE", 0);
                    Date fecha = new Date(dateLong);
                    if (requestCode == TIME_DIALOG_FIN_ID) {
                        fichaje.setFechaFin(fecha);
                    } else {
                        fichaje.setFechaInicio(fecha);
                    }
                    loadModel();
                }
                break;
            case 2000:

                if (resultCode == Activity.RESULT_OK && intent != null) {

                    // Worked trace: with the extra set under this Company check,
                    // permitirModificarHoras becomes true and the end equals the start. saveModel
                    // then skips its automatic "end = now", unless the isNew-based check at the
                    // start of saveModel applies, and start > end is false. The record is saved
                    // with zero duration.
                    if (Company.isAsmon() && intent.getBooleanExtra("PARAM_NO_CODE_AND_TAG", false)) {
                        permitirModificarHoras = true;
                        fichaje.setFechaFin(fichaje.getFechaInicio());
                    }

                    saveModel();
                }
                break;

        }
    }

    private void loadModel() {
        // Both formats use the device's default locale and style for displaying the start and end.
        DateFormat df = DateFormat.getDateInstance();
        DateFormat tf = DateFormat.getTimeInstance();


        if (fichaje.getFechaInicio() != null) {
            ViewUtils.fillString(this, R.id.fecha, df.format(fichaje.getFechaInicio()));
            ViewUtils.fillString(this, R.id.hora_inicio, tf.format(fichaje.getFechaInicio()));
        }


        if (Company.isAlapont()) {
            // The units field is filled and disabled first; the concept type checks below may
            // re-enable it.
            ViewUtils.fillInteger(this, R.id.unidades, fichaje.getCantidad(), false);
            ViewUtils.setEnabled(this, R.id.unidades, false);
            if (fichaje.getConcepto() != null && fichaje.getConcepto().getTipo() != null) {
                if (fichaje.getConcepto().getTipo().equals("G") || fichaje.getConcepto().getTipo().equals("U")) {
                    ViewUtils.setEnabled(this, R.id.unidades, true);
                }
                if (fichaje.getConcepto().getTipo().equals("F")) {
                    // These visibility values are Android's View.VISIBLE (0) and View.GONE (8).
                    ViewUtils.setVisibility(this, R.id.frame_rango_fechas, 0);
                    // Each range field gets a picker only while its date is unset. Once the record
                    // holds a range date, the field just shows it formatted.
                    if (fichaje.getFechaInicioRango() == null) {
                        TextView fecha_inicio_rango = findViewById(R.id.fecha_inicio_rango);
                        fecha_inicio_rango.setOnClickListener(v -> showDatePickerDialog(fechaInicioCalendar, true));
                    } else {
                        ViewUtils.fillString(this, R.id.fecha_inicio_rango, df.format(fichaje.getFechaInicioRango()));
                    }
                    if (fichaje.getFechaFinRango() == null) {
                        TextView fecha_fin_rango = findViewById(R.id.fecha_fin_rango);
                        fecha_fin_rango.setOnClickListener(v -> showDatePickerDialog(fechaFinCalendar, false));
                    } else {
                        ViewUtils.fillString(this, R.id.fecha_fin_rango, df.format(fichaje.getFechaFinRango()));
                    }
                } else {
                    ViewUtils.setVisibility(this, R.id.frame_rango_fechas, 8);
                }
            } else {
                ViewUtils.setVisibility(this, R.id.frame_rango_fechas, 8);
            }
        }

        if (Company.isAlapontSL() || Company.isUp()) {
            ViewUtils.setVisibility(this, R.id.frame_unidades, 8);
        }

        // The end hour is only filled when present, so an open record keeps whatever text the
        // field already has.
        if (fichaje.getFechaFin() != null) {
            ViewUtils.fillString(this, R.id.hora_fin, tf.format(fichaje.getFechaFin()));
        }


//Obtener EditText
        EditText conceptoEditText = (EditText) findViewById(R.id.concepto);
        // Both branches fill the concept the same way; this Company check additionally locks the
        // field so it cannot be typed into or focused.
        if (Company.isDomingo()) {
            ViewUtils.fillString(this, R.id.concepto, fichaje.getDescripcionConcepto());
            // Deshabilitar el EditText
            if (conceptoEditText != null) {
                conceptoEditText.setEnabled(false);
                conceptoEditText.setFocusable(false);
                conceptoEditText.setCursorVisible(false);
            }
        } else {
            ViewUtils.fillString(this, R.id.concepto, fichaje.getDescripcionConcepto());
        }
        ViewUtils.fillString(this, R.id.observaciones, fichaje.getObservaciones());

        // Si el fichaje no tiene hora final, dejar modificar la hora inicial
        if (fichaje.getFechaFin() == null) {
            if (permitirModificarHoras) {
                // For these Company checks, the concept text stays locked even though the hours
                // can be changed.
                if (Company.isAlapont() || Company.isRamasest() || Company.isAkasha() || Company.isValls() ||
                        Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isAlapontSL()) {
                    ViewUtils.setEnabled(this, R.id.concepto, false);
                }

                if (!Company.isRamaseGa()) {
                    TextView timeView = (TextView) findViewById(R.id.hora_inicio);
                    if (timeView != null) {
                        // The start and end fields open the picker dialogs built in
                        // onCreateDialog; the listeners are set again on each loadModel call.
                        timeView.setOnClickListener(v -> showDialog(TIME_DIALOG_INICIO_ID));
                    }
                    timeView = (TextView) findViewById(R.id.hora_fin);
                    if (timeView != null) {
                        timeView.setOnClickListener(v -> showDialog(TIME_DIALOG_FIN_ID));
                    }
                }
            } else if (!Company.isNorte() && !Company.isErsce()) {
                ViewUtils.setEnabled(this, R.id.concepto, false);
            }

        }


        ImageButton btn = (ImageButton) findViewById(R.id.btnConceptos);
        if (btn != null) {
            // New records always show the concept button. Existing ones hide it when closed or
            // when isLikeDepablos is true.
            if ((fichaje.getFechaFin() != null || isLikeDepablos) && !isNew) {
                btn.setVisibility(View.GONE);
            } else {

                btn.setOnClickListener(v -> {
                    Intent intent = new Intent(FichajeActivity.this, ConceptosList.class);

                    // The extra sent to ConceptosList depends on the Company check: tipo "F", tipo
                    // "O", or the etiqueta check flag. Every other case sends no extra.
                    if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() ||
                            Company.isSolutionLift() || Company.isLaHulla()) {
                        intent.putExtra(ConceptosList.PARAM_TIPO, "F");
                    } else if (Company.isSoren() || Company.isRuiz() || Company.isSetel()) {
                        intent.putExtra(ConceptosList.PARAM_TIPO, "O");
                    } else if (Company.isAsmon() || Company.isInyman()) {
                        intent.putExtra(ConceptosList.PARAM_CHECK_ETIQUETA, true);
                    }

                    startActivityForResult(intent, CONCEPTOS_ACTIVITY);
                });
            }
        }

        btn = (ImageButton) findViewById(R.id.btnBarcode);
        if (btn != null) {

            if (fichaje.getFechaFin() != null) {
                btn.setVisibility(View.GONE);
            } else {
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        IntentIntegrator scanIntegrator = new IntentIntegrator(FichajeActivity.this);
                        // When GPS is required and location is off, the user is only sent to the
                        // location settings and no scan starts. When it is on, a GPS record is
                        // created just before the scanner opens.
                        if (GPSConfig.isRequerirGpsOnStart()) {
                            if (!ViewUtils.isGpsEnabled(FichajeActivity.this)) {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                                        FichajeActivity.this);

                                dialogBuilder.setMessage(R.string.gps_activar)
                                        .setCancelable(false)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(getString(R.string.Aceptar),
                                                (dialog, id) -> startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)));

                                dialogBuilder.create().show();
                            } else {

                                new UserTracker(FichajeActivity.this).creaRegistroGPS();
                                scanIntegrator.initiateScan();
                            }
                        } else {
                            scanIntegrator.initiateScan();
                        }
                    }
                });
            }
        }

        if (Company.isMelco()) {
            // Under this Company check, the concept text is limited to 80 characters.
            ViewUtils.setMaxLength(this, R.id.concepto, 80);
        }
        if (Company.isBataller()) {
            ViewUtils.setVisibility(this, R.id.frame_unidades, 8);
        } else if (Company.isDomingo()) {
            ViewUtils.setVisibility(this, R.id.frame_ot_text, 0);
            ViewUtils.setVisibility(this, R.id.frame_ot, 0);
            // Under this Company check, the OT frames are shown and filled from numOT. The select
            // and delete buttons are hidden for closed records.
            ViewUtils.fillString(this, R.id.fichaje_ot, fichaje.getNumOT());


            btn = (ImageButton) findViewById(R.id.btnOts);
            if (btn != null) {

                if (fichaje.getFechaFin() != null) {
                    btn.setVisibility(View.GONE);
                } else {
                    btn.setOnClickListener(v -> {
                        onShowOT(SELECT_OT_ACTIVITY);
                    });
                }
            }

            btn = (ImageButton) findViewById(R.id.btnDeleteOT);
            if (btn != null) {

                if (fichaje.getFechaFin() != null) {
                    btn.setVisibility(View.GONE);
                } else {
                    btn.setOnClickListener(v -> deleteOT());
                }
            }


        }
        if (Company.isRubori()) {
            loadModelRubori();
        }


        // Hides the keyboard after every refill, including the one triggered by changing page.
        ViewUtils.hideKeyboard(this);

    }

    private void loadModelRubori() {
        EditText observaciones = (EditText) findViewById(R.id.observaciones);
        if (observaciones != null) {
            // Returning true consumes the long click, so the field's default long-press handling
            // does not run.
            observaciones.setOnLongClickListener(v -> {
                return true;
            });
        }
    }

    private void loadFechasRangoAlapont() {
        DateFormat df = DateFormat.getDateInstance();


        if (fichaje.getFechaInicioRango() != null) {
            ViewUtils.fillString(this, R.id.fecha_inicio_rango, df.format(fichaje.getFechaInicioRango()));
        } else {
            ViewUtils.fillString(this, R.id.fecha_inicio_rango, null);
        }
        if (fichaje.getFechaFinRango() != null) {
            ViewUtils.fillString(this, R.id.fecha_fin_rango, df.format(fichaje.getFechaFinRango()));
        } else {
            ViewUtils.fillString(this, R.id.fecha_fin_rango, null);
        }
    }

    private void showDatePickerDialog(final Calendar calendar, final boolean isFechaInicio) {
        // The chosen day goes into the passed calendar and the text field. The record only
        // receives range dates when updateModel parses that text back.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.set(Calendar.YEAR, year);
            selectedDate.set(Calendar.MONTH, month);
            selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Verificar si la fecha de finalización es al menos un día posterior a la fecha de inicio
            if (!isFechaInicio && selectedDate.getTimeInMillis() <= fechaInicioCalendar.getTimeInMillis()) {
                Toast.makeText(this, "La fecha de finalización debe ser posterior a la fecha de inicio.", Toast.LENGTH_LONG).show();
            } else {
                // Calendar.set updates only the year, month and day; the time of day from
                // construction is kept.
                calendar.set(year, month, dayOfMonth);
                updateDateTextView(calendar, isFechaInicio);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        if (!isFechaInicio) {
            // One day is 1000 * 60 * 60 * 24 = 86,400,000 ms, so the end picker cannot show days
            // before the start plus 24 hours.
            datePickerDialog.getDatePicker().setMinDate(fechaInicioCalendar.getTimeInMillis() + (1000 * 60 * 60 * 24)); // Sumar un día de milisegundos
        }

        datePickerDialog.show();
    }

    private void updateDateTextView(Calendar calendar, boolean isFechaInicio) {
        // This pattern must match the one parsed in updateModel. Both use Spanish month names.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", new Locale("es", "ES"));
        // The month is written as a Spanish month name, for example "marzo", followed by the day
        // and year in the pattern's order.
        String formattedDate = dateFormat.format(calendar.getTime());

        if (isFechaInicio) {
            TextView fechaInicioTextView = findViewById(R.id.fecha_inicio_rango);
            fechaInicioTextView.setText(formattedDate);
        } else {
            TextView fechaFinTextView = findViewById(R.id.fecha_fin_rango);
            fechaFinTextView.setText(formattedDate);
        }
    }

    private void updateModel() {
        // The current record value is passed as the default to getStringView, which receives it
        // alongside the view id.
        fichaje.setDescripcionConcepto(ViewUtils.getStringView(this,
                R.id.concepto, fichaje.getDescripcionConcepto()));
        fichaje.setObservaciones(ViewUtils.getStringView(this,
                R.id.observaciones, fichaje.getObservaciones()));

        if (Company.isAlapont()) {
            fichaje.setCantidad(ViewUtils.getIntView(
                    this,
                    R.id.unidades, fichaje.getCantidad()));
            // This checks the record's own tipo, which creation sets to "F", not the concept's
            // tipo that loadModel uses for the range frame.
            if (fichaje.getTipo().equals("F")) {
                TextView fechaInicioRangoTextView = findViewById(R.id.fecha_inicio_rango);
                TextView fechaFinRangoTextView = findViewById(R.id.fecha_fin_rango);

                String fechaInicioRangoStr = fechaInicioRangoTextView.getText().toString();
                String fechaFinRangoStr = fechaFinRangoTextView.getText().toString();

                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", new Locale("es", "ES"));

                // The setters run only after both strings parse, so an empty or differently
                // formatted field leaves both range dates unchanged.
                try {
                    Date fechaInicioRango = sdf.parse(fechaInicioRangoStr);
                    Date fechaFinRango = sdf.parse(fechaFinRangoStr);

                    fichaje.setFechaInicioRango(fechaInicioRango);
                    fichaje.setFechaFinRango(fechaFinRango);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Collects every failing rule into one message, one line per rule, so the user sees all
     * problems in a single toast. The method returns true only when no rule failed.
     */
    private boolean validateModel() {

        String msg = "";
        boolean error = false;

        // Descripción Concepto
        if (StringUtils.isEmpty(fichaje.getDescripcionConcepto())) {
            msg += "Debe especificar un concepto!\n";
            error = true;
        }

        // This is an else-if, so the 15-minute rule is checked only when the observaciones
        // condition above is false.
        if ((Company.isInyman() || Company.isAutesa()) && StringUtils.isEmpty(fichaje.getObservaciones())) {
            msg += "Tienes que añadir una observacion!\n";
            error = true;
        } else if (Company.isAlapont()) {
            Date fechaInicio = fichaje.getFechaInicio();
            if (fechaInicio != null) {
                // For example, minutes of 45 pass (45 % 15 = 0), while 50 fails (50 % 15 = 5).
                if (fechaInicio.getMinutes() % 15 != 0) {
                    msg += "Los minutos de la fecha de inicio deben ser múltiplos de 15!\n";
                    error = true;
                }
            }
            Date fechaFin = fichaje.getFechaFin();
            if (fechaFin != null) {
                if (fechaFin.getMinutes() % 15 != 0) {
                    msg += "Los minutos de la fecha de fin deben ser múltiplos de 15!\n";
                    error = true;
                }
            }
        }

        // The start versus end order is checked only when hours can be edited; otherwise saveModel
        // sets the end itself.
        if (permitirModificarHoras) {
            Date fechaInicio = fichaje.getFechaInicio();
            Date fechaFin = fichaje.getFechaFin();
            if (fechaFin != null && fechaInicio != null) {
                if (fechaInicio.getTime() > fechaFin.getTime()) {
                    msg += "La fecha de inicio no puede ser mayor que la de finalización!\n";
                    error = true;
                }
            }
        }

        if (error) {
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            if (Company.isDepablos() || Company.isRamasest() || Company.isAkasha() || Company.isValls()) {
                View view = toast.getView();
                // Toast.getView can return null for plain text toasts on newer Android versions,
                // in which case the default style is kept.
                if (view != null) {
                    view.setBackgroundResource(android.R.color.black);
                    TextView text = view.findViewById(android.R.id.message);
                    text.setTextColor(Color.WHITE);
                }
            }

            toast.show();
        }

        return !error;
    }

    /**
     * Se ejecuta antes del guardado final para, por ejemplo, controlar que un
     * concepto tenga un lector
     */
    public void preSaveModel() {
        // Under this Company check, the model is updated and validated here before any save.
        // saveModel repeats both steps when it runs.
        if (Company.isAsmon()) {
            updateModel();
            if (validateModel()) {

                // A concepto may not be set. validateModel only checks the description.
                Concepto concepto = fichaje.getConcepto() == null ? null
                        : DataContext.getConceptos().getByCodigo(fichaje.getConcepto().getCodigo());

                if (concepto != null && StringUtils.isEquals(concepto.getLibre1(), "1")) {
                    // When libre1 is "1", nothing is saved in this call. Control passes to
                    // ViewUtils.promptCode with the concept code.
                    ViewUtils.promptCode(this, concepto.getCodigo(), "C", "S",
                            Company.noPromptCode(fichaje.getFechaInicio()));
                } else {
                    saveModel();
                }
            }
        } else {
            saveModel();
        }

    }

    /**
     * Returns false and stays on screen when validation fails. On success it persists the record,
     * returns RESULT_OK and finishes, so callers must not touch the activity afterwards.
     */
    private boolean saveModel() {
        updateModel();
        if (!validateModel()) {
            return false;
        }


        // The end is stamped with the current time when hours cannot be edited. It is also stamped
        // under two Company checks for records not created here, even if hours can be edited.
        if (!permitirModificarHoras || ((Company.isSarek() || Company.isMansergas()) && !isNew)) {
            fichaje.setFechaFin(new Date());
        }

        // This is an else-if chain, so at most one of these adjustments runs. For example, a start
        // at 10:00 with an end at 09:00 under the second check ends up with the end at 10:00.
        if (Company.isRamaseGa() && permitirModificarHoras) {
            fichaje.setFechaFin(new Date());
        } else if (Company.isAsmon() && fichaje.getFechaFin() != null
                && fichaje.getFechaInicio().getTime() > fichaje.getFechaFin().getTime()) {
            fichaje.setFechaFin(fichaje.getFechaInicio());
        } else if (Company.isYelamos()
                && fichaje.getFechaDesplazamiento() != null
                && fichaje.getFechaInicio() != null
                && fichaje.getFechaDesplazamiento().after(fichaje.getFechaInicio())) {
            fichaje.setFechaDesplazamiento(null);
        }

        // fechaTraspaso is cleared on every save.
        fichaje.setFechaTraspaso(null);


        if (Company.isAsmon()) {
            if (fichaje.getConcepto() != null && StringUtils.isEquals(fichaje.getConcepto().getCodigo(), "ASM")) {
                // The second tracker event, "F2", is sent only for records whose concept code is
                // "ASM", matching the "F1" sent on creation.
                TrackerService.Track(this, "F2", fichaje.getId());
            }
        }

        DataContext.getFichajes().update(fichaje);

        setResult(RESULT_OK);
        finish();

        return true;
    }

    private boolean saveModel1() {
        // Mensaje advertencia
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // The yes button saves and closes the record with end = now. The neutral no button saves
        // it with no end, leaving it open. Cancel just closes the dialog.
        dialogBuilder.setMessage(R.string.msg_grabar_fichaje_cerrado).setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    boolean saved = saveModel2(true);
                    if (saved) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel())
                .setNeutralButton(R.string.no, (dialog, id) -> {
                    boolean saved = saveModel2(false);
                    if (saved) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });

        dialogBuilder.create().show();

        // The outcome is handled inside the button callbacks, so this return value does not say
        // whether anything was saved.
        return false;
    }


    /**
     * Unlike saveModel, this neither finishes nor sets a result; the dialog callbacks do both
     * after a true return. The end is forced to now or to null whatever the permitirModificarHoras
     * setting.
     */
    private boolean saveModel2(boolean isClose) {
        updateModel();
        if (!validateModel()) {
            return false;
        }

        if (isClose) {
            fichaje.setFechaFin(new Date());
        } else {
            fichaje.setFechaFin(null);
        }
        fichaje.setFechaTraspaso(null);

        DataContext.getFichajes().update(fichaje);

        return true;
    }

    private void discardModel() {
        // Si el fichaje esta en blanco se borra antes de salir
        if (isNew) {
            // Records that existed before this screen opened are never deleted here.
            DataContext.getFichajes().delete(fichaje);
        }
    }

    public void showDateTime(int requestCode, Date date) {
        Intent nextActivity = new Intent(this, DateTimeActivity.class);
        if (date != null) {
            // Without a date, no PARAM_DATE extra is sent. The result comes back with requestCode
            // and is applied in onActivityResult when it is one of the two TIME_DIALOG ids.
            nextActivity.putExtra("PARAM_DATE", date.getTime());
        }

        this.startActivityForResult(nextActivity, requestCode);
    }

    private void onShowOT(int requestCode) {
        final Intent nextActivity = new Intent(this, OtSelectList.class);
        // The chosen OT returns as SELECT_OT_ACTIVITY through the PARAM_NUMOT and ID_OT extras.
        this.startActivityForResult(nextActivity, requestCode);
    }

    private void deleteOT() {
        if (fichaje != null) {
            fichaje.setNumOT(null);
            // An id of 0 matches the default used when an OT result carries no id, and loadModel
            // then shows the empty OT field.
            fichaje.setIdOt(0);
            loadModel();
        }
    }

}
