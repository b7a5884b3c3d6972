/*
 * Edits one Sesion work-session record on a two-page ViewPager: the first page holds the hours,
 * date, vehicle and reason fields, and the second holds the operator signature. The record lives
 * in fichaje. updateModel copies widget values into it, and loadModel writes it back to the
 * widgets and rewires their click handlers; each edit, page change and resume runs the two in that
 * order. Hour fields are edited through managed TimePickerDialogs, and the start date through a
 * DatePickerDialog. Activity results bring in barcode scans, signatures and concept codes. Saving
 * goes through a confirmation dialog and validateModel, then DataContext.getSesiones().update, and
 * the activity finishes with RESULT_OK.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Sesion;
import com.dorderel.models.Vehiculo;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FichaSesionPrincipatActivity extends Activity {

    /**
     * Extra key for the session id, read from the launching intent and also used as the
     * saved-state key.
     */
    public static final String PARAM_ID = "ID";
    /**
     * Key for a concept code; nothing in this class reads it.
     */
    public static final String PARAM_CODIGO_CONCEPTO = "PARAM_CODIGO_CONCEPTO";
    @SuppressWarnings("unused")
    private static final String TAG = "SesionPrincipatActivity";
    /**
     * Saved-state key for isNew, so a recreated activity keeps knowing whether cancelling should
     * delete the record.
     */
    private static final String PARAM_IS_NEW = "PARAM_IS_NEW";
    /**
     * Ids passed to showDialog and resolved in onCreateDialog, one per time picker; each maps to
     * one hour field of the session.
     */
    private static final int TIME_DIALOG_FECHA_HORA_MANT_ID = 5;
    private static final int TIME_DIALOG_FECHA_HORA_AVIS_ID = 6;
    private static final int TIME_DIALOG_FECHA_HORA_RFAC_ID = 7;
    private static final int TIME_DIALOG_FECHA_HORA_RNFAC_ID = 8;
    private static final int TIME_DIALOG_FECHA_HORAS_EXTRA_ID = 9;
    private static final int TIME_DIALOG_FECHA_HORAS_MANUALES = 10;
    private static final int TIME_DIALOG_FECHA_HORA_DIVER_ID = 11;
    private static final int TIME_DIALOG_FECHA_HORA_GUARDIA_ID = 12;
    private static final int TIME_DIALOG_FECHA_HORA_ABSENT_ID = 13;
    /**
     * Used both as the date-picker dialog id and as a request code in onActivityResult, where a
     * RESULT_DATE extra replaces the start date.
     */
    private static final int TIME_DIALOG_INICIO_ID = 998;

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult.
     */
    private static final int CONCEPTOS_ACTIVITY = 1;
    private static final int CONCEPTOS2_ACTIVITY = 3;
    private static final int SELECT_OT_ACTIVITY = 2;
    private static final int SIGNATURE_OPERARIO_ACTIVITY = 4;

    /**
     * Layouts for the pager pages, in page order; index 1 is the signature page, which
     * onPageSelected checks by position.
     */
    private static final int[] CONTENT_VIEWS = {
            R.layout.sesiones_edit_principat,
            R.layout.sesion_edit_firma,
    };

    /**
     * Tab titles, parallel to CONTENT_VIEWS by index.
     */
    private static final int[] CONTENT_TITLES = new int[]{
            R.string.sesion,
            R.string.firma,
    };

    /**
     * The session being edited; every listener, dialog and save path reads or writes this one
     * object.
     */
    private Sesion fichaje;
    /**
     * True when the record did not exist on entry; discardModel deletes the record only when this
     * is set.
     */
    private boolean isNew;
    private boolean depablos;
    /**
     * Loaded from the config's isModificarHorasFichajes in onCreate and forced to true in the
     * request-2000 result case.
     */
    private boolean permitirModificarHoras;

    private ViewPager pager;
    private ViewsAdapter viewsAdapter;
    private TabPageIndicator titleIndicator;
    /**
     * Spinner position of the current vehicle; it is recomputed on every loadModel.
     */
    private int vpos = 0;
    private List<Vehiculo> list;
    private String[] vehiculos;
    private String codOperario, nomOperario;


    /**
     * Replaces the start date with the picked day while keeping the current clock time. It then
     * syncs the model and the views.
     */
    private final DatePickerDialog.OnDateSetListener datePickerListener =
        new DatePickerDialog.OnDateSetListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onDateSet(DatePicker view, int year,
                                  int monthOfMonth, int dayOfMonth) {

                Date date = new Date();

                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int min = cal.get(Calendar.MINUTE);
                int sec = cal.get(Calendar.SECOND);
                // The deprecated Date constructor takes years since 1900, so year - 2000 + 100
                // equals year - 1900. For example, 2024 gives 124. The month is 0-based, as
                // DatePicker supplies it.
                Date date1 = new Date(year - 2000 + 100, monthOfMonth, dayOfMonth, hour, min, sec);
                fichaje.setFechaInicio(date1);
                updateModel();
                loadModel();
            }
        };

    /**
     * Each of these time listeners stores one hour field as hours plus minutes/100, then runs
     * updateModel and loadModel.
     */
    private final TimePickerDialog.OnTimeSetListener timePickerListenerhorasMant =
        new TimePickerDialog.OnTimeSetListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {

                Date date = new Date();
                int year = date.getYear();
                int month = date.getMonth();
                int day = date.getDate();
                Date date1 = new Date(year, month, day, hourOfDay, minute);
                SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
                // 7:45 is stored as 7.45. The picker's 24-hour mode keeps minutes in 0..59, so the
                // fraction stays below .60.
                fichaje.setHoraMant(hourOfDay + ((double) minute / 100));
                updateModel();
                loadModel();
            }
        };

    private final TimePickerDialog.OnTimeSetListener timePickerListenerhorasAvi =
        new TimePickerDialog.OnTimeSetListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {

                Date date = new Date();
                int year = date.getYear();
                int month = date.getMonth();
                int day = date.getDate();
                Date date1 = new Date(year, month, day, hourOfDay, minute);
                SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
                fichaje.setHoraAviso(hourOfDay + ((double) minute / 100));
                updateModel();
                loadModel();
            }
        };

    private final TimePickerDialog.OnTimeSetListener timePickerListenerhorasRFac =
        new TimePickerDialog.OnTimeSetListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {

                Date date = new Date();
                int year = date.getYear();
                int month = date.getMonth();
                int day = date.getDate();
                Date date1 = new Date(year, month, day, hourOfDay, minute);
                SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
                fichaje.setHoraRFac(hourOfDay + ((double) minute / 100));
                updateModel();
                loadModel();
            }
        };

    private final TimePickerDialog.OnTimeSetListener timePickerListenerhorasRNoFac =
        new TimePickerDialog.OnTimeSetListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {

                Date date = new Date();
                int year = date.getYear();
                int month = date.getMonth();
                int day = date.getDate();
                Date date1 = new Date(year, month, day, hourOfDay, minute);
                SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
                fichaje.setHoraRnoFac(hourOfDay + ((double) minute / 100));
                updateModel();
                loadModel();
            }
        };

    private final TimePickerDialog.OnTimeSetListener timePickerListenerhorasDiver =
        new TimePickerDialog.OnTimeSetListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {

                Date date = new Date();
                int year = date.getYear();
                int month = date.getMonth();
                int day = date.getDate();
                Date date1 = new Date(year, month, day, hourOfDay, minute);
                SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
                fichaje.setHoraDiver(hourOfDay + ((double) minute / 100));
                updateModel();
                loadModel();
            }
        };

    /**
     * Writes the total hours field directly. updateModel keeps this value only while isHoraManual
     * is set; otherwise it recomputes the total from the other fields.
     */
    private final TimePickerDialog.OnTimeSetListener timePickerListenerhoras =
        new TimePickerDialog.OnTimeSetListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {

                Date date = new Date();
                int year = date.getYear();
                int month = date.getMonth();
                int day = date.getDate();
                Date date1 = new Date(year, month, day, hourOfDay, minute);
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                fichaje.setNumHoras(hourOfDay + ((double) minute / 100));
                updateModel();
                loadModel();
            }
        };

    /**
     * Extra hours are stored but not added into the computed total in updateModel.
     */
    private final TimePickerDialog.OnTimeSetListener timePickerListenerhorasExtra =
        new TimePickerDialog.OnTimeSetListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {

                Date date = new Date();
                int year = date.getYear();
                int month = date.getMonth();
                int day = date.getDate();
                Date date1 = new Date(year, month, day, hourOfDay, minute);
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                fichaje.setNumHorasExtras(hourOfDay + ((double) minute / 100));
                updateModel();
                loadModel();
            }
        };

    /**
     * Guard hours are stored separately and are also left out of the updateModel total.
     */
    private final TimePickerDialog.OnTimeSetListener timePickerListenerhorasGuardia =
        new TimePickerDialog.OnTimeSetListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {

                Date date = new Date();
                int year = date.getYear();
                int month = date.getMonth();
                int day = date.getDate();
                Date date1 = new Date(year, month, day, hourOfDay, minute);
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                fichaje.setHoraGuardia(hourOfDay + ((double) minute / 100));
                updateModel();
                loadModel();
            }
        };

    /**
     * Absence hours: same encoding, also outside the computed total.
     */
    private final TimePickerDialog.OnTimeSetListener timePickerListenerhorasAbsent =
        new TimePickerDialog.OnTimeSetListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {

                Date date = new Date();
                int year = date.getYear();
                int month = date.getMonth();
                int day = date.getDate();
                Date date1 = new Date(year, month, day, hourOfDay, minute);
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                fichaje.setHoraAbsent(hourOfDay + ((double) minute / 100));
                updateModel();
                loadModel();
            }
        };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_tabs);

        ActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.sesiones);

        actionBar.addAction(new CancelFichajeAction());
        // The adapter inflates the pages from CONTENT_VIEWS. Its onViewsLoaded callback runs
        // loadModel so the freshly inflated widgets are filled.
        viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
            @Override
            public void onViewsLoaded() {
                loadModel();
            }
            @Override
            public void onInstatiateItem(View view,int position) {
            }
        });
        // getOrDefault is used so a config is read even when none has been stored.
        permitirModificarHoras = DataContext.getConfig().getOrDefault().isModificarHorasFichajes();
        pager = findViewById(R.id.pager);
        // A limit equal to the page count keeps every page inflated. Without it, findViewById in
        // loadModel and updateModel could miss fields on a page that was not alive.
        pager.setOffscreenPageLimit(viewsAdapter.getCount());
        pager.setAdapter(viewsAdapter);
        titleIndicator = findViewById(R.id.indicator);
        titleIndicator.setViewPager(pager);
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // updateModel must run first: loadModel rebuilds the vehicle spinner from the
                // model, so skipping it would drop the user's spinner choice.
                updateModel();
                loadModel();
                // Signatures are loaded only when the signature page is shown.
                if (position == 1)
                    loadFirmas();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A restored id wins over the intent's id, because the intent block below only runs while
        // fichaje is still null.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PARAM_ID)) {
                int id = savedInstanceState.getInt(PARAM_ID);
                fichaje = DataContext.getSesiones().getById(id);
                isNew = savedInstanceState.getBoolean(PARAM_IS_NEW, isNew);
            }
        }

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            // Reached on first launch; an unknown id leaves fichaje null and leads to a new
            // session below.
            if ((extras != null) && (fichaje == null)) {
                if (extras.containsKey(PARAM_ID)) {
                    int id = extras.getInt(PARAM_ID);
                    fichaje = DataContext.getSesiones().getById(id);
                }
            }
        }

        // OR-assign keeps a restored true flag even when a record was found by id.
        isNew |= fichaje == null;
        // New sessions start for the current operator, with the start date set to now.
        if (fichaje == null) {
            fichaje = new Sesion();
            fichaje.setCodigoOperario(DorderelApplication.getCodigoOperario());
            fichaje.setFechaInicio(new Date());
        }
        // The home action is the save entry point; the cancel action was added as a right-side
        // action earlier.
        actionBar.setHomeAction(new SaveFichajeAction());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies pending widget values into fichaje before the id is read. Only the id and isNew
        // go into the bundle, and onCreate reloads the record by that id.
        updateModel();
        outState.putInt(PARAM_ID, fichaje.getId());
        outState.putBoolean(PARAM_IS_NEW, isNew);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume pulls widget state into the model and then redraws it, so the views match
        // the model after returning from another activity.
        updateModel();
        loadModel();
    }

    /**
     * Action-bar button that routes to doCancel.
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
     * Home action of the action bar, which routes to doAccept.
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

    /**
     * Asks for confirmation before saving. "Yes" branches between saveModel1, the three-button
     * close dialog, and preSaveModel, which saves and closes with an end date. "Cancel" just
     * dismisses.
     */
    private void doAccept() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_grabar_fichaje)
            .setCancelable(false)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // These companies go through the three-button dialog, which asks whether to
                    // close the session. All others save, set an end date and finish.
                    if (Company.isRamaseGa()  || Company.isAPM()|| Company.isPadilla() || Company.isKarbar() || Company.isReincar() || Company.isOndo() || Company.isOmicron() || Company.isPhilbert() || Company.isDermisa() || Company.isPrim() || Company.isSetel())
                        saveModel1();
                    else
                        preSaveModel();
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        builder.create().show();
    }

    /**
     * Leaves without saving. For a new or still-open session it first asks for confirmation, and
     * on "yes" a new session is deleted.
     */
    private void doCancel() {
        // An existing session that already has an end date exits at once, with no prompt and no
        // delete.
        if (fichaje.getFechaFin() != null && !isNew) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msg_cancelar_fichaje)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Deletes only when isNew. An existing open session is left as stored, and
                        // unsaved edits are dropped.
                        discardModel();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            builder.create().show();
        }
    }

    /**
     * The back key is swallowed on purpose, so leaving goes only through the save or cancel
     * actions.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // A zxing scan result. The scanned vehicle code is written straight into the model.
            case IntentIntegrator.REQUEST_CODE: {
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);
                if (barcodeInfo.isVehiculo()) {
                    // loadModel runs without updateModel here. updateModel would read the old
                    // spinner selection and overwrite the scanned code; instead, loadModel moves
                    // the spinner to the new vehicle.
                    fichaje.setVehiculo(barcodeInfo.getCodigoVehiculo());
                    loadModel();
                } else {
                    Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();

                }
                break;
            }

            // The returned work-order values are read but not stored; only a sync follows.
            case SELECT_OT_ACTIVITY: {
                if (resultCode == RESULT_OK) {
                    String ot = data.getStringExtra("PARAM_NUMOT");
                    int otid = data.getIntExtra("ID_OT", 0);
                    updateModel();
                    loadModel();
                }
                break;
            }

            // A successful signature stamps the signature date and refreshes the signature image.
            case SIGNATURE_OPERARIO_ACTIVITY: {
                if (resultCode == RESULT_OK) {
                    fichaje.setFechaFirmaOperario(new Date());
                    loadFirmas();
                }
                break;
            }

            // On success with data, this saves and finishes through saveModel. Under one Company
            // check, and with the PARAM_NO_CODE_AND_TAG flag, the end date is first set equal to
            // the start date.
            case 2000: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        if (Company.isAsmon() && data.getBooleanExtra("PARAM_NO_CODE_AND_TAG", false)) {
                            permitirModificarHoras = true;
                            // saveModel keeps this end date unless its own closing condition
                            // replaces it with now.
                            fichaje.setFechaFin(fichaje.getFechaInicio());
                        }
                        saveModel();
                    }
                }
                break;
            }

            case TIME_DIALOG_INICIO_ID: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The date comes as epoch milliseconds. A missing extra gives 0, which is
                        // the epoch start.
                        long date = data.getLongExtra("RESULT_DATE", 0);
                        Date selectedDate = new Date(date);
                        fichaje.setFechaInicio(selectedDate);
                        updateModel();
                        loadModel();
                    }
                }
                break;
            }

            case CONCEPTOS_ACTIVITY: {
                if (resultCode == RESULT_OK) {
                    String codigo = data.getStringExtra(ConceptosList.PARAM_CODIGO);
                    String descripcion = data.getStringExtra(ConceptosList.PARAM_DESCRIPCION);
                    // The concept is looked up, but the result is not kept; only a sync follows.
                    DataContext.getConceptos().getByCodigo(codigo);
                    updateModel();
                    loadModel();
                }
                break;
            }

            case CONCEPTOS2_ACTIVITY: {
                // Parsed as if it came from the zxing request code, so IntentIntegrator accepts a
                // result delivered under CONCEPTOS2_ACTIVITY.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, data);
                BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);
                // A valid barcode that matches a known concept saves and finishes. A valid code
                // with no match does nothing, and an invalid one shows a toast.
                if (barcodeInfo.isValid()) {
                    if (DataContext.getConceptos().getByCodigo(barcodeInfo.getBarcode()) != null) {
                        if (requestCode == CONCEPTOS2_ACTIVITY) {
                            saveModel();
                        } else {
                            updateModel();
                            loadModel();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * Pushes the model into the views and wires click handlers to the pickers. Every findViewById
     * result is null-checked because the views belong to pager pages. Handlers are set anew on
     * each call, which replaces the previous ones.
     */
    private void loadModel() {
        DateFormat fechaFormat = DateFormat.getDateInstance();
        DateFormat horaFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        // Zero-valued hour fields are skipped, so their views keep whatever text they already
        // show.
        if (fichaje.getFechaInicio() != null) {
            ViewUtils.fillString(this, R.id.fecha, fechaFormat.format(fichaje.getFechaInicio()));
        }

        if (fichaje.getHoraMant() != 0.0) {
            ViewUtils.fillDoubleTime(this, R.id.hora_mantenimiento, fichaje.getHoraMant(), true);
        }
        if (fichaje.getHoraAviso() != 0.0) {
            ViewUtils.fillDoubleTime(this, R.id.hora_aviso, fichaje.getHoraAviso(), true);
        }
        if (fichaje.getHoraRFac() != 0.0) {
            ViewUtils.fillDoubleTime(this, R.id.hora_r_fac, fichaje.getHoraRFac(), true);
        }
        if (fichaje.getHoraRnoFac() != 0.0) {
            ViewUtils.fillDoubleTime(this, R.id.hora_r_noFac, fichaje.getHoraRnoFac(), true);
        }
        if (fichaje.getHoraDiver() != 0.0) {
            ViewUtils.fillDoubleTime(this, R.id.hora_diver, fichaje.getHoraDiver(), true);
        }
        if (fichaje.getHoraGuardia() != 0.0) {
            ViewUtils.fillDoubleTime(this, R.id.hora_guardia, fichaje.getHoraGuardia(), true);
        }
        if (fichaje.getHoraAbsent() != 0.0) {
            ViewUtils.fillDoubleTime(this, R.id.hora_absent, fichaje.getHoraAbsent(), true);
        }
        if (fichaje.getNumHoras() != 0.0) {
            ViewUtils.fillDoubleTime(this, R.id.horas_manuales, fichaje.getNumHoras(), true);
        }
        if (fichaje.getNumHorasExtras() != 0.0) {
            ViewUtils.fillDoubleTime(this, R.id.hora_extras, fichaje.getNumHorasExtras(), true);
        }

        // The operator code is re-read from the application on each call; its name is looked up in
        // the users table.
        codOperario = DorderelApplication.getCodigoOperario();
        TextView tmvm = (TextView) findViewById(R.id.hora_mantenimiento);
        TextView tavi = (TextView) findViewById(R.id.hora_aviso);
        TextView trefa = (TextView) findViewById(R.id.hora_r_fac);
        TextView trenoFac = (TextView) findViewById(R.id.hora_r_noFac);
        TextView tDiver = (TextView) findViewById(R.id.hora_diver);
        TextView tGuar = (TextView) findViewById(R.id.hora_guardia);
        TextView tmanu = (TextView) findViewById(R.id.horas_manuales);
        TextView tabs = (TextView) findViewById(R.id.hora_absent);
        TextView trefav = (TextView) findViewById(R.id.hora_extras);
        TextView fecha = (TextView) findViewById(R.id.fecha);
        CheckBox chbmanu = (CheckBox) findViewById(R.id.cb_horasManuales);
        // An empty code leaves both operator labels untouched, and an empty name leaves the name
        // label untouched.
        if (!codOperario.equals("")) {
            ViewUtils.setText(this, R.id.txt_codigoOperario, codOperario);
            nomOperario = DataContext.getUsers().getName(codOperario);
            if (!nomOperario.equals("")) {
                ViewUtils.setText(this, R.id.txt_NombreOperario, nomOperario);
            }
        }
        if (tmvm != null) {
            tmvm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(TIME_DIALOG_FECHA_HORA_MANT_ID);
                }
            });
        }
        if (tavi != null) {
            tavi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(TIME_DIALOG_FECHA_HORA_AVIS_ID);
                }
            });
        }
        if (trefa != null) {
            trefa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(TIME_DIALOG_FECHA_HORA_RFAC_ID);
                }
            });
        }
        if (trenoFac != null) {
            trenoFac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(TIME_DIALOG_FECHA_HORA_RNFAC_ID);
                }
            });
        }
        if (tDiver != null) {
            tDiver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(TIME_DIALOG_FECHA_HORA_DIVER_ID);
                }
            });
        }
        if (tGuar != null) {
            tGuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(TIME_DIALOG_FECHA_HORA_GUARDIA_ID);
                }
            });
        }
        if (tabs != null) {
            tabs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(TIME_DIALOG_FECHA_HORA_ABSENT_ID);
                }
            });
        }
        if (tmanu != null) {
            tmanu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(TIME_DIALOG_FECHA_HORAS_MANUALES);
                }
            });
        }
        if (trefav != null) {
            trefav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(TIME_DIALOG_FECHA_HORAS_EXTRA_ID);
                }
            });
        }
        if (fecha != null) {
            fecha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(TIME_DIALOG_INICIO_ID);
                }
            });
        }

        // Only while the session is open, the manual-hours field is enabled when isHoraManual is
        // set and disabled otherwise. A closed session keeps its current enabled state.
        if (fichaje.getFechaFin() == null) {
            ViewUtils.setEnabled(this, R.id.horas_manuales, fichaje.isHoraManual());
        }
        ViewUtils.fillString(this, R.id.et_motivo_diver, fichaje.getMotivoDiver());
        ViewUtils.fillString(this, R.id.et_motivo_absent, fichaje.getMotivoAbsent());
        // The vehicle list is reloaded on each call. vpos is computed against this list and then
        // applied to the array built from it, so the spinner positions match.
        list = DataContext.getVehiculos().getAll();
        vpos = getselectedVehiculo(list, fichaje.getVehiculo());
        vehiculos = DataContext.getVehiculos().getListAsArray(list);
        // Resetting the adapter clears the spinner's selection, so setSpinnerItem must follow it
        // with the model's vehicle.
        ViewUtils.setSpinnerAdapter(this, R.id.select_vehiculo, vehiculos);
        ViewUtils.setSpinnerItem(this, R.id.select_vehiculo, vpos);
        // The barcode button starts a zxing scan, and the result comes back under
        // IntentIntegrator.REQUEST_CODE.
        ImageButton barcodeButton = (ImageButton) findViewById(R.id.btnBarcode);
        if (barcodeButton != null) {
            barcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentIntegrator integrator = new IntentIntegrator(FichaSesionPrincipatActivity.this);
                    integrator.initiateScan();
                }
            });
        }
        // Hides the soft keyboard after the widgets are refilled.
        ViewUtils.hideKeyboard(this);
    }

    /**
     * Returns the vehicle code chosen in the spinner, or the model's current vehicle when nothing
     * usable is selected.
     */
    private String getCodigoVehiculo() {
        String selectedItem = null;
        // Null is the default, for when the spinner view is not found.
        String vehiculoId = ViewUtils.getSpinnerView(this, R.id.select_vehiculo, null);
        // A spinner of one entry or fewer yields nothing, so the model's vehicle is kept. Under
        // two Company checks the plate is extracted from the text; otherwise the code part of a
        // pair string is taken.
        if ((vehiculos != null) && (vehiculos.length > 1) && (!StringUtils.isEmpty(vehiculoId))) {
            if (Company.isSoren() || Company.isAcsa())
                selectedItem = StringUtils.getMatriculaVehiculoFromText(vehiculoId);
            else
                selectedItem = StringUtils.getCodeFromPairString(vehiculoId);
        }
        if (StringUtils.isEmpty(selectedItem)) {
            return fichaje.getVehiculo();
        } else {
            return selectedItem;
        }
    }

    // Spinner position of the vehicle (0 when not found, as the first spinner item is empty)
    private int getselectedVehiculo(List<Vehiculo> list, String vehiculoId) {
        // For example, a list of [A, B] and vehicle "B" gives 2. An empty id or a null list gives
        // 0.
        if (!StringUtils.isEmpty(vehiculoId) && list != null) {
            for (int index = 0; index < list.size(); index++) {
                if (StringUtils.isEquals(list.get(index).getCodigo(), vehiculoId)) {
                    return index + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Pulls computed and edited values from the views into fichaje. It must run before loadModel,
     * because loadModel redraws from the model.
     */
    private void updateModel() {
        // Sums five of the nine hour fields after StringUtils.toBase100 and converts the total
        // back with toBase60. Guard, absence and extra hours are not in this total.
        double horas = StringUtils.toBase100(fichaje.getHoraMant()) + StringUtils.toBase100(fichaje.getHoraAviso()) + StringUtils.toBase100(fichaje.getHoraRFac()) + StringUtils.toBase100(fichaje.getHoraRnoFac()) + StringUtils.toBase100(fichaje.getHoraDiver());
        // A manual total, set through the manual-hours picker, is never overwritten here.
        if (fichaje.isHoraManual()) {
            // Manual hours are kept as entered through the manual-hours picker.
        } else if (horas >= 0) {
            fichaje.setNumHoras(StringUtils.toBase60(horas));
        } else {
            fichaje.setNumHoras(0.0);
        }

        // Falls back to the model's own vehicle when the spinner gives nothing, so an empty
        // spinner does not clear it.
        fichaje.setVehiculo(getCodigoVehiculo());

        // COMENTARIOS
        fichaje.setMotivoDiver(ViewUtils.getStringView(this, R.id.et_motivo_diver, fichaje.getMotivoDiver()));
        // The model's current text is the default, so a missing view keeps the stored reasons.
        fichaje.setMotivoAbsent(ViewUtils.getStringView(this, R.id.et_motivo_absent, fichaje.getMotivoAbsent()));

    }


    /**
     * Builds the dialog for a showDialog id. Android's managed dialogs call this once per id and
     * reuse the dialog afterwards, so each picker opens at the model value as it was when first
     * shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar cal;
        int hour;
        int minute;
        Date date;
        switch (id) {
            case TIME_DIALOG_FECHA_HORA_MANT_ID:
                // Fields at zero or below open the picker at 00:00; positive values are turned
                // into a Date only to read its hour and minute.
                hour = 0;
                minute = 0;
                if (fichaje.getHoraMant() > 0) {
                    date = ViewUtils.getDateFromDouble(fichaje.getHoraMant());
                    hour = date.getHours();
                    minute = date.getMinutes();
                }
                return new TimePickerDialog(this, timePickerListenerhorasMant, hour, minute, true);
            case TIME_DIALOG_FECHA_HORA_AVIS_ID:
                hour = 0;
                minute = 0;
                if (fichaje.getHoraAviso() > 0) {
                    date = ViewUtils.getDateFromDouble(fichaje.getHoraAviso());
                    hour = date.getHours();
                    minute = date.getMinutes();
                }
                return new TimePickerDialog(this, timePickerListenerhorasAvi, hour, minute, true);
            case TIME_DIALOG_FECHA_HORA_RFAC_ID:
                hour = 0;
                minute = 0;
                if (fichaje.getHoraRFac() > 0) {
                    date = ViewUtils.getDateFromDouble(fichaje.getHoraRFac());
                    hour = date.getHours();
                    minute = date.getMinutes();
                }
                return new TimePickerDialog(this, timePickerListenerhorasRFac, hour, minute, true);
            case TIME_DIALOG_FECHA_HORA_RNFAC_ID:
                hour = 0;
                minute = 0;
                if (fichaje.getHoraRnoFac() > 0) {
                    date = ViewUtils.getDateFromDouble(fichaje.getHoraRnoFac());
                    hour = date.getHours();
                    minute = date.getMinutes();
                }
                return new TimePickerDialog(this, timePickerListenerhorasRNoFac, hour, minute, true);
            case TIME_DIALOG_FECHA_HORA_DIVER_ID:
                hour = 0;
                minute = 0;
                if (fichaje.getHoraDiver() > 0) {
                    date = ViewUtils.getDateFromDouble(fichaje.getHoraDiver());
                    hour = date.getHours();
                    minute = date.getMinutes();
                }
                return new TimePickerDialog(this, timePickerListenerhorasDiver, hour, minute, true);
            // The manual-hours picker starts from the total hours field, whether that total was
            // computed or entered by hand.
            case TIME_DIALOG_FECHA_HORAS_MANUALES:
                hour = 0;
                minute = 0;
                if (fichaje.getNumHoras() > 0) {
                    date = ViewUtils.getDateFromDouble(fichaje.getNumHoras());
                    hour = date.getHours();
                    minute = date.getMinutes();
                }
                return new TimePickerDialog(this, timePickerListenerhoras, hour, minute, true);
            case TIME_DIALOG_FECHA_HORAS_EXTRA_ID:
                hour = 0;
                minute = 0;
                if (fichaje.getNumHorasExtras() > 0) {
                    date = ViewUtils.getDateFromDouble(fichaje.getNumHorasExtras());
                    hour = date.getHours();
                    minute = date.getMinutes();
                }
                return new TimePickerDialog(this, timePickerListenerhorasExtra, hour, minute, true);
            case TIME_DIALOG_FECHA_HORA_GUARDIA_ID:
                hour = 0;
                minute = 0;
                if (fichaje.getHoraGuardia() > 0) {
                    date = ViewUtils.getDateFromDouble(fichaje.getHoraGuardia());
                    hour = date.getHours();
                    minute = date.getMinutes();
                }
                return new TimePickerDialog(this, timePickerListenerhorasGuardia, hour, minute, true);
            case TIME_DIALOG_FECHA_HORA_ABSENT_ID:
                hour = 0;
                minute = 0;
                if (fichaje.getHoraAbsent() > 0) {
                    date = ViewUtils.getDateFromDouble(fichaje.getHoraAbsent());
                    hour = date.getHours();
                    minute = date.getMinutes();
                }
                return new TimePickerDialog(this, timePickerListenerhorasAbsent, hour, minute, true);
            case TIME_DIALOG_INICIO_ID:
                // A null start date is set to now before the calendar reads it. Opening the picker
                // can therefore change the model.
                if (fichaje.getFechaInicio() == null) {
                    fichaje.setFechaInicio(new Date());
                }
                cal = Calendar.getInstance();
                cal.setTime(fichaje.getFechaInicio());
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                // The DatePickerDialog takes a 0-based month, which matches Calendar.MONTH.
                return new DatePickerDialog(this, datePickerListener,
                    year, month, day);
        }
        // Unknown ids yield null, so showDialog shows nothing for them.
        return null;
    }

    /**
     * Checks two rules and shows a single toast listing every rule that failed. It returns false
     * when either rule fails.
     */
    private boolean validateModel() {
        StringBuilder sb = new StringBuilder();
        boolean valid = true;
        // Fails when the operator already has a session on the start date. The session's own id is
        // passed along with the date.
        if (DataContext.getSesiones().hasSessionDay(DorderelApplication.getCodigoOperario(), fichaje.getFechaInicio(), fichaje.getId())) {
            sb.append("Ya tienes un fichaje de esta fecha!\n");
            valid = false;
        }
        if (!tieneHorasAsignadas()) {
            sb.append("No tiene horas asignadas!");
            valid = false;
        }
        if (!valid) {
            Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG).show();
        }
        return valid;
    }

    /**
     * True when any of the nine hour fields is positive, including guard, absence and extra hours.
     */
    private boolean tieneHorasAsignadas() {

        return fichaje.getNumHoras() > 0 ||
            fichaje.getNumHorasExtras() > 0 ||
            fichaje.getHoraMant() > 0 ||
            fichaje.getHoraAviso() > 0 ||
            fichaje.getHoraRFac() > 0 ||
            fichaje.getHoraRnoFac() > 0 ||
            fichaje.getHoraDiver() > 0 ||
            fichaje.getHoraGuardia() > 0 ||
            fichaje.getHoraAbsent() > 0;
    }

    /**
     * The save route doAccept takes when the Company checks do not match; it always closes the
     * session.
     */
    public void preSaveModel() {
        saveModel();
    }

    /**
     * Syncs, validates, closes and stores the session, then finishes with RESULT_OK. It returns
     * false, and stays on screen, only when validation fails.
     */
    private boolean saveModel() {
        updateModel();
        if (!validateModel()) {
            return false;
        }
        // && binds tighter than ||. A session is closed and validated when both times are
        // positive, or when it was already validated. A start time of 8 with an end time of 0 does
        // not count.
        if (fichaje.getHoraFinT() > 0 && fichaje.getHoraInicioT() > 0 ||
            fichaje.isValidado()) {
            fichaje.setFechaFin(new Date());
            fichaje.setValidado(true);
        }
        // Any other session gets an end date of now, so every saved session leaves this method
        // closed.
        if (fichaje.getFechaFin() == null) {
            fichaje.setFechaFin(new Date());
        }
        // The transfer date is cleared on each save, through both saveModel and saveModel2.
        fichaje.setFechaTraspaso(null);

        // The record is written before finish, so the caller sees the stored version.
        DataContext.getSesiones().update(fichaje);
        setResult(RESULT_OK);
        finish();
        return true;
    }

    /**
     * This always returns false; saving and finishing happen in the dialog callbacks. "Yes" and
     * "No" both call saveModel2; "Yes" closes the session with an end date.
     */
    private boolean saveModel1() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_grabar_fichaje_cerrado)
            .setCancelable(false)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    if (saveModel2(true)) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            })
            .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (saveModel2(false)) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        builder.create().show();

        return false;
    }

    /**
     * Returns false, with a toast from validateModel, when validation fails; the dialog callers
     * then stay on screen. It returns true after the record is stored, and the caller finishes.
     */
    private boolean saveModel2(boolean cerrar) {
        updateModel();
        if (!validateModel()) {
            return false;
        }
        // A session the user chose to close, or a validated one, gets an end date here. Otherwise
        // it is saved open, with a null end date.
        if (cerrar || fichaje.isValidado()) {
            fichaje.setFechaFin(new Date());
        } else {
            fichaje.setFechaFin(null);
        }
        fichaje.setFechaTraspaso(null);

        // This path neither calls setResult nor finishes; the dialog callers do both.
        DataContext.getSesiones().update(fichaje);
        return true;
    }

    /**
     * Only a session flagged as new is deleted; an existing record is kept.
     */
    private void discardModel() {
        if (isNew) {
            DataContext.getSesiones().delete(fichaje);
        }
    }


    /**
     * Opens DateTimeActivity with value as the request code. The initial date goes in as epoch
     * milliseconds under PARAM_DATE, and a null date leaves the extra out.
     */
    public void showDateTime(int value, Date initialValue) {
        Intent dtime = new Intent(this, DateTimeActivity.class);
        if (initialValue != null) {
            dtime.putExtra("PARAM_DATE", initialValue.getTime());
        }
        startActivityForResult(dtime, value);
    }


    /**
     * Wires and shows the operator signature on the signature page. The file name is built from
     * the root path, the operator code and the session id. For example, operator "12" and id 34
     * give the root path + "/partes/S12_OP1_34".
     */
    private void loadFirmas() {
        final String prefixFileName = Company.getRootPath() + "/partes/S" + fichaje.getCodigoOperario();
        final String fichaje_id = String.valueOf(fichaje.getId());
        if (findViewById(R.id.sign_operario1) != null) {
            // Signing is wired only while the session is open. The image is filled in either case.
            if (fichaje.getFechaFin() == null) {
                findViewById(R.id.sign_operario1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFirma(prefixFileName + "_OP1_" + fichaje_id, SIGNATURE_OPERARIO_ACTIVITY);
                    }
                });
            }
            ViewUtils.fillImage(this, R.id.sign_operario1, prefixFileName + "_OP1_" + fichaje_id);
        }
    }

    /**
     * Starts SignatureActivity with the target file under file_id. The result comes back under
     * requestCode.
     */
    private void showFirma(String fileName, int requestCode) {
        // Stores pending widget values in the model before leaving the screen.
        updateModel();
        DateFormat dft = DateFormat.getDateTimeInstance();
        Intent signature = new Intent(this, SignatureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("file_id", fileName);
        signature.putExtras(bundle);
        startActivityForResult(signature, requestCode);
    }
}
