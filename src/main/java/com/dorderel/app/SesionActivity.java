/*
 * Lets the logged-in operator open and close a work session, with many Company checks that show or
 * hide fields and pick a different flow. onCreate looks up the operator's current session and
 * wires either the start button (no session) or the end button plus the session details (open
 * session). Starting goes startSesion, then a confirmation dialog, then doStartSession, which
 * checks the form and writes through DataContext.getSesiones().login; stopping goes stopSesion,
 * then doStopSession, then logout. Some flows hold back the write: time pickers, the server
 * schedule check in gestionarSesion and the observations screen all return through
 * onActivityResult, which completes the login or logout. NFC tag reads arrive through onNewIntent
 * and, when the tag belongs to the operator, start or stop the session according to endSession.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.config.GPSConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Concepto;
import com.dorderel.models.Sesion;
import com.dorderel.models.User;
import com.dorderel.models.Vehiculo;
import com.dorderel.service.NetworkStateReceiver;
import com.dorderel.service.SyncData;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.Log;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SesionActivity extends Activity implements OnSyncTaskEvent, NetworkStateReceiver.NetworkStateReceiverListener {
	
	/**
	 * Request codes passed to startActivityForResult or the ViewUtils date and time pickers; each
	 * value must stay distinct so that onActivityResult can send each result to its own case.
	 */
	private static final int ACTIVITY_LOGIN = 0;
	private static final int ACTIVITY_SINCRONIZACION = 1;
	/**
	 * Shared by the start and the end time picker; the INICIO_SESION or FIN_SESION extra on the
	 * returned intent tells onActivityResult which of the two it is.
	 */
	private static final int TIME_DIALOG_FIN_ID = 999;
	private static final int TIME_DIALOG_HORA_INICIO_ID = 997;
	private static final int TIME_DIALOG_HORA_FIN_ID = 998;
	private static final int TIME_DIALOG_FECHA_INICIO_ID = 986;
	private static final int TIME_DIALOG_FECHA_FIN_ID = 987;
	private static final int OBSERVACIONES_ACTIVITY = 888;
	private static final int CONCEPTOS_ACTIVITY = 2;
	
	/**
	 * Dates picked by the user in the start and end pickers; they stay null until a picker
	 * returns, and stopSesion sets fechaFin to the current time when it is still null.
	 */
	private Date fechaInicio, fechaFin;

    /**
     * Spinner entries built from list; getselectedVehiculo maps list index i to spinner position i
     * + 1 and uses position 0 when there is no match.
     */
    private String[] vehiculos;
    private String [] tipos;
    private List<Vehiculo> list;
    /**
     * Set when an open session was found, either locally or from the server; SetResult reads it to
     * decide whether an NFC read stops or starts the session.
     */
    private boolean endSession;
    /**
     * Vehicle spinner position, applied once near the end of onCreate and again after a barcode
     * scan.
     */
    private int vpos = 0;
    private Button btStart;
    private Button btEnd;
    private PendingIntent mPendingIntent;
    private IntentFilter[] writeTagFilters;
    private NfcAdapter mAdapter;
    /**
     * Set only by SetResult when a tag matches one of the operator's device ids; one company's
     * login call receives it.
     */
    private boolean nfcValid=false;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Concept code picked in ConceptosList or read from the open session; loadConcepto shows it
     * and doStartSession passes it to login.
     */
    private String codigoConcepto = null;
    
    /**
     * Extra keys placed on the time-picker intent; onActivityResult checks which key is present to
     * choose between login and logout.
     */
    public final static String INICIO_SESION = "INICIO_SESION";
    public final static String FIN_SESION = "FIN_SESION";
    public final static String RESULT_DATE = "RESULT_DATE";

    /**
     * Evaluated once, when the activity instance is created; it switches on the concept frame, the
     * concept button and the concept-aware login overload.
     */
    private final boolean hasConceptos = Company.isPaneBianco();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One company gets its own layout; every later findViewById and ViewUtils call must find
        // its ids in whichever layout is loaded.
        setContentView((!Company.isElevan()) ? R.layout.sesion : R.layout.sesion_elaluza);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle((!Company.isBataller()) ? R.string.sesion : R.string.fichaje);

        // At most one extra action-bar action is added, chosen by the first company check that
        // matches.
        if (Company.isAlapont() || Company.isRubori())
            actionBar.addAction(new SyncAction(SesionActivity.this));
        else if (Company.isSoren() || Company.isDomingo())
            actionBar.addAction(new DescargarMaestros());
        else if (Company.isMagar()) {
            actionBar.addAction(new VerServiciosOnline());
        }

        String codigoOperario = DorderelApplication.getCodigoOperario();
        // hideVencidas comes from the company setting and is passed to getCurrent, so whether
        // overdue sessions count as current depends on that setting.
        boolean hideVencidas = Company.checkOlderSessionsToClose();
        Sesion sesion = DataContext.getSesiones().getCurrent(codigoOperario,hideVencidas);

        btStart = (Button) findViewById(R.id.btnStart);
        btEnd = (Button) findViewById(R.id.btnEnd);

        // For two companies an empty session-type table starts a master download; its callback
        // runs onCreate again, so the type and vehicle lists below are rebuilt from the downloaded
        // data.
        if ((Company.isEpsilon() || Company.isEnier()) && DataContext.getTipoSesiones().getAll().isEmpty())
            doDescargarMaestros();

        // One company gets the type list without a blank entry when types exist; the others get
        // getListAsArray.
        if (Company.isEpsilon() && !DataContext.getTipoSesiones().getAll().isEmpty())
            tipos = DataContext.getTipoSesiones().getListAsArrayNoBlank();
        else
            tipos = DataContext.getTipoSesiones().getListAsArray();
        // The spinner array is built from this same list so that the positions returned by
        // getselectedVehiculo line up with the spinner entries.
        list = DataContext.getVehiculos().getAll();
        vehiculos = DataContext.getVehiculos().getListAsArray(list);

        ImageButton btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);
        // The scan result comes back in onActivityResult under IntentIntegrator.REQUEST_CODE,
        // where a vehicle code selects the matching spinner entry.
        btnBarcode.setOnClickListener(v->{
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            scanIntegrator.initiateScan();
        });
        btnBarcode.setVisibility((Company.isElevan() || Company.isPortisa()) ? View.VISIBLE : View.GONE);

        ViewUtils.setSpinnerAdapter(this, R.id.select_tipoSesion, tipos);
        ViewUtils.setSpinnerAdapter(this, R.id.select_vehiculo, vehiculos);

        if (Company.isPortisa()) {
            ViewUtils.setEnabled(this, R.id.select_vehiculo, false);
        } else if (Company.isPolo()) {
            ViewUtils.setVisibility(this, R.id.sesion24h, View.GONE);
            // Preselects the second entry only when it exists; with a single type, position 1
            // would be out of range.
            if (tipos.length > 1) {
                ViewUtils.setSpinnerItem(this, R.id.select_tipoSesion, 1);
            }
        }

        // Preselects the vehicle assigned to the operator; p1 is 0 when the code is not in list,
        // so the spinner keeps its default entry.
        if (Company.isEpsilon()) {
            Vehiculo v = DataContext.getVehiculos().getByCodigoOperario(DorderelApplication.getCodigoOperario());
            if (v != null) {
                int p1 = getselectedVehiculo(list, v.getCodigo());
                if (p1 > 0) {
                    ViewUtils.setSpinnerItem(this, R.id.select_vehiculo, p1);
                }
            }
        }

        if (Company.isSoren() || Company.isEpsilon() || Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.sesion24h, View.GONE);
        } else if (Company.isVilber() || Company.isPolo() || Company.isEnier()) {
            ViewUtils.setVisibility(this, R.id.lblVehiculo, View.GONE);
            ViewUtils.setVisibility(this, R.id.select_vehiculo, View.GONE);
        }

        if (Company.isCoinsa()) {
            ViewUtils.setVisibility(this, R.id.sesion24h, View.GONE);
            ViewUtils.setVisibility(this, R.id.lblVehiculo, View.GONE);
            ViewUtils.setVisibility(this, R.id.select_vehiculo, View.GONE);
        }

        if(Company.isSarek()){
            ViewUtils.setVisibility(this, R.id.framePlanning, View.VISIBLE);
        }

        // For one company a missing local session is checked with the server first;
        // SyncUltimaSesion then wires the buttons as either the no-session or the open-session
        // branch below, once the request returns.
        if(Company.isRubori() && sesion == null) {
            SyncUltimaSesion(DorderelApplication.getCodigoOperario());
        }
        else if (sesion == null) {
            // No current session
            Vehiculo v = DataContext.getVehiculos().getByCodigoOperario(DorderelApplication.getCodigoOperario());
            if (v != null)
                vpos = getselectedVehiculo(list, v.getCodigo());

            // With no open session only start is possible; the end button stays disabled and has
            // no click listener.
            btEnd.setEnabled(false);

            if (Company.isUrbil() && !ViewUtils.isGpsEnabled(this)) {
                Toast.makeText(this, getText(R.string.gps_activar), Toast.LENGTH_LONG).show();
            }

            // startSesion asks for confirmation and then, depending on the company, runs
            // confirm24h, doStartSessionWithNetwork or doStartSession.
            btStart.setOnClickListener(v1-> startSesion());

            ViewUtils.fillString(SesionActivity.this, R.id.info_sesion, getText(R.string.info_sesion).toString());

            if (Company.isRuiz()) {
                ViewUtils.setVisibility(this, R.id.info_sesion2, View.VISIBLE);
            } else if(Company.isSigma()){
                ViewUtils.setEnabled(this,R.id.kms_fin,false);
            } else if (Company.isSetel()) {
                ViewUtils.setEnabled(this,R.id.fecha_fin,false);

                // The start-date picker opens on the last picked date or on now; its result is
                // stored in fechaInicio by onActivityResult and later passed to login.
                TextView tv = (TextView) findViewById(R.id.fecha_inicio1);
                if (tv != null)
                    tv.setOnClickListener(v1 -> {
                        Date dt = fechaInicio!=null ? fechaInicio :  new Date();
                        ViewUtils.showDateTime(SesionActivity.this, dt, TIME_DIALOG_FECHA_INICIO_ID);
                    });
            }
        } else {
            // Session started
            endSession = true;
            // Restores the vehicle spinner to the session's vehicle; vehicle and km fields are
            // then disabled because they belong to the running session.
            vpos = getselectedVehiculo(list,sesion.getCodigoVehiculo());
            btStart.setEnabled(false);
            if (Company.isSoren() || Company.isAlapont()) {
                ViewUtils.setEnabled(this,R.id.select_tipoSesion,false);
            }
            ViewUtils.fillString(SesionActivity.this, R.id.kms,String.valueOf(sesion.getKmsInicio()));
            ViewUtils.fillBoolean(SesionActivity.this, R.id.sesion24h, sesion.isEs24h());
            ViewUtils.setEnabled(this, R.id.select_vehiculo, false);
            ViewUtils.setEnabled(this, R.id.kms,false);

            if(Company.isSigma()) {
                ViewUtils.fillString(SesionActivity.this, R.id.kms_fin,String.valueOf(sesion.getKmsFin()));
            }
            btEnd.setOnClickListener(v -> stopSesion());

            DateFormat df = DateFormat.getDateTimeInstance();
            // The info_sesion_iniciada string is a format pattern; its placeholder receives the
            // session start in the locale's date-time format.
            String text = String.format(getText(R.string.info_sesion_iniciada).toString(),df.format(sesion.getFechaInicio()));
            ViewUtils.fillString(SesionActivity.this, R.id.info_sesion, text);

            ViewUtils.setSpinnerItem(this, R.id.select_tipoSesion, sesion.getTipoSesion());
            // Every change of the type spinner is written to the open session at once, so the
            // stored type always follows the visible selection.
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_tipoSesion, new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    sesion.setTipoSesion(ViewUtils.getSpinnerView(SesionActivity.this, R.id.select_tipoSesion, null));
                    DataContext.getSesiones().update(sesion);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Shows editable start and end times; the pickers return through onActivityResult,
            // where the start time goes onto the session object and into fechaInicio and the end
            // time into fechaFin.
            if (Company.isBataller()){
                ViewUtils.setVisibility(this,R.id.frame_hora_inicio,View.VISIBLE);
                ViewUtils.setText(this,R.id.hora_inicio, StringUtils.getStringDateTime(sesion.getFechaInicio()));
                ViewUtils.setOnClickListener(this,R.id.frame_hora_inicio, v->{
                    Date dt = fechaInicio!=null ? fechaInicio :  new Date();
                    ViewUtils.showTime(this,dt,TIME_DIALOG_HORA_INICIO_ID,null);
                });
                ViewUtils.setVisibility(this,R.id.frame_hora_fin,View.VISIBLE);
                ViewUtils.setOnClickListener(this,R.id.frame_hora_fin, v->{
                    Date dt = fechaFin!=null ? fechaFin :  new Date();
                    ViewUtils.showTime(this,dt,TIME_DIALOG_HORA_FIN_ID,null);
                });
            }

            // The start date is shown read-only, and the end-date picker stores its result in
            // fechaFin, which doStopSession passes to logout.
            if (Company.isSetel()) {
                ViewUtils.setEnabled(this,R.id.fecha_inicio1,false);
                ViewUtils.setText(this,R.id.fecha_inicio1, StringUtils.getStringDateTime(sesion.getFechaInicio()));

                ViewUtils.setText(this,R.id.fecha_fin, StringUtils.getStringDateTime(sesion.getFechaFin()));

                TextView tv = (TextView) findViewById(R.id.fecha_fin);
                if (tv != null)
                    tv.setOnClickListener(v -> {
                        Date dt = fechaFin!=null ? fechaFin :  new Date();
                        ViewUtils.showDateTime(SesionActivity.this, dt, TIME_DIALOG_FECHA_FIN_ID);
                    });
            } else {
                // The end-date picker always opens at now, and its result is handled in the
                // TIME_DIALOG_FIN_ID case of onActivityResult.
                TextView tv = (TextView) findViewById(R.id.fecha_fin);
                if (tv != null)
                    tv.setOnClickListener(v -> ViewUtils.showDateTime(SesionActivity.this, new Date(), TIME_DIALOG_FIN_ID));
            }

            // The session is read again with hideVencidas false so that its concept can be shown;
            // the concept field and its button are locked because it cannot change once the
            // session runs.
            if (hasConceptos) {
                Sesion sesionActual = DataContext.getSesiones().getCurrent(codigoOperario, false);
                if (sesionActual != null) {
                    codigoConcepto = sesionActual.getCodigoConcepto();
                    loadConcepto();
                }
                ViewUtils.setEnabled(this, R.id.concepto, false);
                ViewUtils.setEnabled(this, R.id.btnConceptos, false);
            }
        }

        if (Company.isAsvall()) {
            // The type spinner id appears twice in the varargs list; this only hides it twice.
            ViewUtils.setVisibility(this, View.GONE, R.id.select_tipoSesion, R.id.select_tipoSesion
                    , R.id.lblTipoSesion, R.id.lblVehiculo, R.id.select_vehiculo, R.id.sesion24h);
        }

        // Runs for both branches, selecting the position worked out above; with no vehicle found
        // vpos is still 0.
        ViewUtils.setSpinnerItem(this, R.id.select_vehiculo, vpos);

        if (Company.isSoren()) {
            new SyncData(this).sync(false);
        }

        // NFC is set up here, but foreground dispatch is only turned on in onResume, and only when
        // an adapter was found.
        if (Company.isPolo() || Company.isEbyp()) {
            // Obtener instancia del adaptador NFC
            enableNFC();
        }
        // The receiver is registered only for this company, and onDestroy unregisters it under the
        // same check; registration and removal must keep the same condition.
        if (Company.isAlapont()) {
            ViewUtils.setVisibility(this, R.id.btnSalir,View.VISIBLE);
            networkStateReceiver = new NetworkStateReceiver();
            networkStateReceiver.addListener(this);
            this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if(Company.isSigma()){
            ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_kms_parte_fin, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.txt_kms_inicio, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.kms_inicio, View.GONE);
        } else if (Company.isSetel()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.frame_fecha_inicio, R.id.frame_fecha_fin);
        }

        // Opens the concept list for result; the CONCEPTOS_ACTIVITY case stores the chosen code
        // and shows it through loadConcepto.
        if (hasConceptos) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.frame_fecha_inicio, R.id.frame_concepto);

            ImageButton btnConceptos = findViewById(R.id.btnConceptos);
            if (btnConceptos != null)
                btnConceptos.setOnClickListener(v -> {
                    Intent conceptosIntent = new Intent(this, ConceptosList.class);
                    startActivityForResult(conceptosIntent, CONCEPTOS_ACTIVITY);
                });
        }
    }

    /**
     * Repeats the same current-session lookup as onCreate, so the answer reflects what is stored
     * at the moment of the call.
     */
    private boolean hasActiveSession() {
        boolean hideVencidas = Company.checkOlderSessionsToClose();
        // Validate if session is started
        Sesion sesion = DataContext.getSesiones().getCurrent(DorderelApplication.getCodigoOperario(),hideVencidas);
        return sesion != null;
    }

    /**
     * Asks the server in the background and then sets the 24-hour checkbox and its text; the reply
     * has the form flag*message, for example "1*text" gives flag "1" and message "text".
     */
    private void set24H() {
        AsyncTask<String, String, String> taks = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                return check24Alapont();
            }

            @Override
            protected void onPostExecute (String result)
            {
                // An empty reply, which is also what check24Alapont returns on any exception,
                // turns the checkbox off and leaves the message unchanged.
                if (StringUtils.isEmpty(result))
                {
                    disable24h();
                }
                else
                {
                    String[] vresult = result.split("\\*");
                    // Reads index 1 without a length check, so the reply must contain a '*'.
                    String message = vresult[1];
                    ViewUtils.fillString(SesionActivity.this, R.id.info_24h, message);

                    // Flag "0" means the checkbox is editable only while no session is open; any
                    // other flag forces it checked and locked in both cases.
                    if (hasActiveSession()) {
                        // 24H
                        if (StringUtils.isEquals(vresult[0],"0")) {
                            ViewUtils.setEnabled(SesionActivity.this, R.id.sesion24h, false);
                        } else {
                            ViewUtils.setEnabled(SesionActivity.this, R.id.sesion24h, false);
                            ViewUtils.fillBoolean(SesionActivity.this, R.id.sesion24h, true);
                        }
                    } else {
                        // 24H
                        if (StringUtils.isEquals(vresult[0],"0")) {
                            ViewUtils.setEnabled(SesionActivity.this, R.id.sesion24h, true);
                        } else {
                            ViewUtils.setEnabled(SesionActivity.this, R.id.sesion24h, false);
                            ViewUtils.fillBoolean(SesionActivity.this, R.id.sesion24h, true);
                        }
                    }
                }

            }

        };
        taks.execute();
    }

    private void disable24h() {
        ViewUtils.setEnabled(this, R.id.sesion24h, false);
        ViewUtils.fillBoolean(this, R.id.sesion24h, false);
    }

    private void enable24h() {
        ViewUtils.setEnabled(this, R.id.sesion24h, true);
        ViewUtils.fillBoolean(this, R.id.sesion24h, true);
    }

    /**
     * Shows the operator's monthly hours when online; the reply is read as "base_total_extra*...",
     * so "120_160_-5*x" shows "Horas mensuales: 120/160" and "-5" in red.
     */
    private void showHorasEpsilon() {
        if( !DorderelApplication.isOnline())
            return;
        AsyncTask<String, String, String> taks = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                return checkHorasOperario();
            }

            @Override
            protected void onPostExecute (String result)
            {
                if (StringUtils.isEmpty(result))
                    return;

                // The hours panel is made visible before the reply's format is checked, so a reply
                // with fewer parts leaves the panel shown but not filled.
                ViewUtils.setVisibility(SesionActivity.this, R.id.ll_epsilon,View.VISIBLE);
                ViewUtils.setVisibility(SesionActivity.this, R.id.linearAño, View.GONE);

                String[] vresult = result.split(("\\*"));
                if (vresult.length > 1) {
                    String strMes = vresult[0];
                    String[] horas = strMes.split("_");

                    if(horas.length>2){
                        ViewUtils.fillString(SesionActivity.this, R.id.tv_mensual_base, String.format("Horas mensuales: %s/%s",horas[0],horas[1]));
                           ViewUtils.fillString(SesionActivity.this, R.id.tv_mensual_extra, horas[2]);
                        // The red check runs after the blue one, so a value matching both ends up
                        // red.
                        if(horas[2].charAt(0) == '0')
                            ViewUtils.setTextColor(SesionActivity.this, R.id.tv_mensual_extra, Color.BLUE);
                        if(horas[2].contains("-"))
                            ViewUtils.setTextColor(SesionActivity.this, R.id.tv_mensual_extra, Color.RED);
                    }
                }
            }
        };

        taks.execute();
    }

    @Override
    public void networkAvailable() {
        if (!hasActiveSession())
            ViewUtils.setEnabled(SesionActivity.this, R.id.btnStart, true);
        set24H();
    }

    @Override
    public void networkUnavailable() {
        // Without a network the start button and the 24-hour option are both turned off and the
        // server message is cleared.
        ViewUtils.setText(SesionActivity.this, R.id.info_24h, "");
        ViewUtils.setEnabled(SesionActivity.this, R.id.btnStart, false);
        disable24h();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Company.isAlapont()) {
            networkStateReceiver.removeListener(this);
            this.unregisterReceiver(networkStateReceiver);
        }
    }

    /**
     * Any exception from SyncData becomes an empty string, which set24H reads as "no data".
     */
    private String check24Alapont() {
        try
        {
            SyncData data = new SyncData(this);
            return data.check24hAlapont();
        }
        catch(Exception ex)
        {
            return "";
        }
    }

    /**
     * Same pattern as check24Alapont: failures return an empty string, and showHorasEpsilon then
     * leaves the screen unchanged.
     */
    private String checkHorasOperario() {
        try
        {
            SyncData data = new SyncData(this);
            return data.checkHorasOperario();
        }
        catch(Exception ex)
        {
            return "";
        }
    }

    private void startSesion()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.msg_start_sesion)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    // The extra 24-hour confirmation is asked only when the checkbox is both
                    // enabled and checked; otherwise the session starts directly, after a
                    // connection check for one company.
                    if (Company.isAlapont()
                            && ViewUtils.isEnabled(SesionActivity.this, R.id.sesion24h)
                            && ViewUtils.getBooleanView(SesionActivity.this, R.id.sesion24h, false)) {
                        confirm24h();
                    } else if (Company.isTsi()) {
                        doStartSessionWithNetwork();
                    } else {
                        doStartSession();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();

        // For one company the positive button is pressed right after the dialog is shown, so the
        // start goes ahead without waiting for the user.
        if (Company.isSoren()) {
            Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            b.performClick();
        }
    }

    private void confirm24h()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("La sesión esta marcada como 24 horas. ¿Desea continuar?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, (dialog, id) ->
                    {
                        doStartSession();
                    })
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    //now get the spinner position
    private int getselectedVehiculo(List<Vehiculo> list, String s) {
        if(StringUtils.isEmpty(s) || list == null)
        {
            return 0;
        }

        for(int i = 0; i < list.size(); i++)
        {
            Vehiculo v = list.get(i);
            if( StringUtils.isEquals(v.getCodigo(), s) )
                return i+1;
        }

        return 0;
    }

    /**
     * Shows the EPI notice; accepting logs in with zero starting km, writes an app-log entry,
     * tracks the event and closes the screen, while cancel only dismisses the dialog.
     */
    private void validateSesion(String codigoOperario, String tipoSesion, boolean es24h, String codigoVehiculo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("La empresa le proporciona las EPIS y el manual de protección de datos.\nEs importante que haga uso de los mismos y revise que las EPIS están en correcto funcionamiento.")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(R.string.accept), (dialog, id) ->
                {
                    String codOperario = DorderelApplication.getCodigoOperario();
                    DataContext.getSesiones().login(codOperario, tipoSesion, es24h, codigoVehiculo, 0.0);
                    DataContext.getAppLog().Info(codOperario, "EPIS", "Confirmación EPIs y manual protección de datos");
                    TrackerService.Track(SesionActivity.this, "S1",0);
                    SesionActivity.this.finish();

                })
                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns null when the spinner has at most one entry or an empty selection; otherwise the
     * code is cut out of the "code - text" entry, or for three companies the plate is read from
     * the text.
     */
    private String getCodigoVehiculo()
    {
        String vehiculo = ViewUtils.getSpinnerView(this, R.id.select_vehiculo,null);
        if(vehiculos.length <= 1 || StringUtils.isEmpty(vehiculo))
            return null;

        return (!Company.isSoren() && !Company.isAcsa() && !Company.isEpsilon())
                ? StringUtils.getCodeFromPairString(vehiculo)
                : StringUtils.getMatriculaVehiculoFromText(vehiculo);
    }

    private void stopSesion()
    {
        // Defaults the end time to now when no picker was used, so the logout overloads that take
        // fechaFin always receive a date; the time is taken when the dialog opens, not when it is
        // confirmed.
        if(fechaFin==null) {
            fechaFin = new Date();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage((Company.isSoren())? R.string.msg_tancar_sesio:  R.string.msg_stop_sesion)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    // For one company the typed start and end times are checked first, and the
                    // session is kept open if the range is invalid.
                    if (!Company.isBataller())
                        doStopSession();
                    else {
                        if (validateSesionBataller())
                            doStopSession();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    private boolean validateSesionBataller() {
        String codigoOperario = DorderelApplication.getCodigoOperario();
        // Assumes an open session, since the end button is only wired when one exists; the fields
        // hora_inicio and hora_fin default to the session start and to now.
        Sesion sesion = DataContext.getSesiones().getCurrent(codigoOperario, false);
        String msg = "";
        boolean valido = false;

        Date dtInicio = StringUtils.parseDate(ViewUtils.getStringView(this, R.id.hora_inicio, StringUtils.getStringDateTime(sesion.getFechaInicio())), "yyyy/MM/dd HH:mm:ss");
        if(dtInicio == null)
            dtInicio = sesion.getFechaInicio();

        Date dtFin = StringUtils.parseDate(ViewUtils.getStringView(this, R.id.hora_fin,StringUtils.getStringDateTime(new Date())), "yyyy/MM/dd HH:mm:ss");
        // The local flag is set when the start is after the end, and the method returns its
        // negation, so true means the times may be saved; an unreadable end text only sets the end
        // on the session object read here.
        if(dtFin == null) {
            sesion.setFechaFin(new Date());
        } else if (dtInicio.after(dtFin)) {
            msg = "La fecha de inicio de sesión es posterior a la fecha de fin de sesión";
            valido = true;
        }

        if(valido)
            ViewUtils.toast(this, msg);

        return !valido;
    }

    /**
     * Runs the form checks in order; the first failing check shows a toast and returns before
     * anything is written, and otherwise the session is logged in with the overload the company
     * needs.
     */
    private void doStartSession() {
        String tipoSesion = ViewUtils.getSpinnerView(this, R.id.select_tipoSesion,null);

        // Comprobar tipo de sesión cuando haya más de un tipo a elegir
        if ((tipos.length > 1 && StringUtils.isEmpty(tipoSesion) && !Company.isAsvall() && !Company.isLevagalia())
                || (StringUtils.isEmpty(tipoSesion) && (Company.isCasado() || Company.isSoren() || Company.isElevan()))) {
            Toast.makeText(SesionActivity.this, getText(R.string.seleccionar_sesion), Toast.LENGTH_LONG).show();
            return;
        }

        // Check GPS
        if (Company.isTsi() && GPSConfig.isRequerirGpsOnEdit())
            if (!ViewUtils.checkGpsEnabled(this))
                return;

        boolean es24h = ViewUtils.getBooleanView(this, R.id.sesion24h, false);
        String codigoVehiculo = getCodigoVehiculo();

        if (Company.isPaneBianco()) {
            String concepto = ViewUtils.getStringView(this,R.id.concepto,null);
            if (concepto == null || StringUtils.isEmpty(concepto)){
                Toast.makeText(SesionActivity.this, getText(R.string.msg_error_concepto), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // A missing vehicle blocks the start for one company always, and for another only when
        // there are vehicles to choose from.
        if ((StringUtils.isEmpty(codigoVehiculo) && (Company.isDomingo() || Company.isSoren()) && vehiculos!=null && vehiculos.length > 1) ||
                (StringUtils.isEmpty(codigoVehiculo) && Company.isSoren())) {
            Toast.makeText(SesionActivity.this, getText(R.string.seleccionar_vehiculo), Toast.LENGTH_LONG).show();
            return;
        }

        if((Company.isSoren() || Company.isUrbil()) && !ViewUtils.isGpsEnabled(this)){
            Toast.makeText(SesionActivity.this, getText(R.string.gps_activar), Toast.LENGTH_LONG).show();
            return;
        }

        if ( (Company.isAsmen()) && !ViewUtils.isGpsEnabledS(this)){
            Toast.makeText(SesionActivity.this, getText(R.string.gps_activar), Toast.LENGTH_LONG).show();
            return;
        }

        double kmsParte = ViewUtils.getDoubleView(this, R.id.kms, 0.0);

        // Starting km must be non-zero when a vehicle is chosen or when no vehicle choice exists
        // at all; for example vehiculo "" with three entries skips the check.
        if (Company.isSigma() && (!StringUtils.isEmpty(codigoVehiculo) || vehiculos == null || vehiculos.length <= 1) && kmsParte == 0){
            Toast.makeText(SesionActivity.this, getText(R.string.ingrese_kms), Toast.LENGTH_LONG).show();
            return;
        }

        // For this company any current session, overdue ones included, is closed with end time now
        // before the new one is logged in.
        if (Company.isLazaro() ) {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            Sesion sesion = DataContext.getSesiones().getCurrent(codigoOperario, true);
            if (sesion != null) {
                sesion.setFechaFin(new Date());
                DataContext.getSesiones().update(sesion);
            }
        }

        if (Company.isRubori() || Company.isAplus() || Company.isCatalanaGrup()
                || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerclem()
                || Company.isElevatex() || Company.isABC() || Company.isZaragoza()
                || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP()
                || Company.isDurango() || Company.isAscel() || Company.isMostrarSesion()
                || Company.activarBotonSesion()) {
            try {
                // The sync is only started here; its callback does nothing, so the flow below does
                // not wait for it to finish.
                SyncTask forzarSync = new SyncTask(SesionActivity.this, R.string.sincronizacion, new OnSyncTaskEvent() {
                    @Override
                    public void onFinish() {
                    }
                });

                forzarSync.execute(5);
            } catch (Exception e) {
                com.dorderel.utils.Log.e("SesionActivity", e);
            }
        }

        if(Company.isElevan()){
            final String tipoSesionS = tipoSesion;
            final boolean es24hS = es24h;
            final String codigoVehiculoS = codigoVehiculo;
            validateSesion(DorderelApplication.getCodigoOperario(), tipoSesionS, es24hS, codigoVehiculoS);
        }
        else
        {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            // The tracker event is sent before the login is written, including the paths where the
            // login waits for a server reply or a time picker.
            TrackerService.Track(SesionActivity.this, "S1",0);

            //Si es soren y es Trabajo Normal a validar con servicio horario + gps
            if ((Company.isSoren() && StringUtils.contains(tipoSesion, "Normal"))) {
                gestionarSesion("INICIO", tipoSesion, codigoVehiculo, kmsParte);
            } else if (Company.isExcelsior())
                ViewUtils.showTime(this, new Date(), TIME_DIALOG_FIN_ID, INICIO_SESION);
            else {
                if(Company.isPolo()) {
                    DataContext.getSesiones().login(codigoOperario, tipoSesion, es24h, codigoVehiculo, kmsParte, nfcValid);
                } else if (Company.isSigma()) {
                    DataContext.getSesiones().login(codigoOperario, tipoSesion, es24h, codigoVehiculo, kmsParte);
                }  else if (Company.isSetel()) {
                    DataContext.getSesiones().login(codigoOperario, tipoSesion, es24h, codigoVehiculo, kmsParte, fechaInicio);
                } else if (hasConceptos) {
                    DataContext.getSesiones().login(codigoOperario, tipoSesion, es24h, codigoVehiculo, kmsParte, codigoConcepto);
                } else {
                    DataContext.getSesiones().login(codigoOperario, tipoSesion, es24h, codigoVehiculo, kmsParte);

                    // This company closes the screen only when the forced sync finishes, or right
                    // away if the sync cannot be started.
                    if (Company.isAlapont())
                    {
                        try {
                            SyncTask forzarSync = new SyncTask(SesionActivity.this, R.string.sincronizacion, new OnSyncTaskEvent() {
                                @Override
                                public void onFinish() {
                                    SesionActivity.this.finish();
                                }
                            });

                            forzarSync.execute(5);
                        } catch (Exception e) {
                            Log.e("SesionActivity", e);
                            SesionActivity.this.finish();
                        }
                    }
                }

                if (!Company.isAlapont())
                {
                    SesionActivity.this.finish();
                }
            }
        }
    }

    /**
     * Checks connectivity off the main thread and starts the session only when SyncData reports a
     * connection; otherwise it shows a toast.
     */
    private void doStartSessionWithNetwork() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return new SyncData(SesionActivity.this).hasConnection();
            }

            @Override
            protected void onPostExecute(Boolean hasConnection) {
                if (hasConnection) {
                    doStartSession();
                } else {
                    Toast.makeText(SesionActivity.this, "No tienes conexión a Internet", Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute();
    }

    /**
     * Writes the logout with the overload each company needs; finished becomes false when the
     * logout waits for a dialog or a server reply, so the screen is not closed here.
     */
    private void doStopSession() {
        boolean es24h = ViewUtils.getBooleanView(this, R.id.sesion24h, false);
        String codigoOperario = DorderelApplication.getCodigoOperario();
        String codigoVehiculo = getCodigoVehiculo();
        double kmsFin = ViewUtils.getDoubleView(this, R.id.kms_fin, 0.0);

        // Same km rule as at start: the end km must be non-zero when a vehicle is chosen or no
        // vehicle choice exists.
        if (Company.isSigma() && (!StringUtils.isEmpty(codigoVehiculo) || vehiculos == null || vehiculos.length <= 1) && kmsFin == 0){
            Toast.makeText(SesionActivity.this, getText(R.string.ingrese_kms), Toast.LENGTH_LONG).show();
            return;
        }

        boolean finished = true;
        if (Company.isSoren()) {
            boolean isMACPUARSA = Company.isMacpuarsa();
            Sesion sesion = DataContext.getSesiones().getCurrent(codigoOperario, isMACPUARSA);

            // Only sessions whose type contains "Normal" are checked against the server schedule;
            // other types, or no current session, log out right away.
            if (sesion == null || !StringUtils.contains(sesion.getTipoSesion(), "Normal")) {
                DataContext.getSesiones().logout(codigoOperario, es24h);
            } else {
                gestionarSesion("FIN", sesion.getTipoSesion(), sesion.getCodigoVehiculo(), sesion.getKmsInicio());
                finished = false;
            }
        }
        else if (Company.isExcelsior()) {
            finished = false;
            ViewUtils.showTime(this, new Date(), TIME_DIALOG_FIN_ID, FIN_SESION);
        }
        else if (Company.isBataller()) {
            DataContext.getSesiones().logout(codigoOperario, es24h, fechaInicio, fechaFin);
        } else if(Company.isMagar() || Company.isElco() || Company.isSetel()) {
            DataContext.getSesiones().logout(codigoOperario, es24h, fechaFin);
        } else if (Company.isRubori()) {
            DataContext.getSesiones().logout(codigoOperario);
        } else if(Company.isSigma()) {
            DataContext.getSesiones().logout(codigoOperario,es24h,kmsFin);
        } else {
            // End time comes from the network clock; the logout is written in onPostExecute, and a
            // null date means no logout, only a toast.
            if (Company.isTsi() || Company.isTeide()) {
                if (GPSConfig.isRequerirGpsOnEdit())
                    if (!ViewUtils.checkGpsEnabled(this))
                        return;

                AsyncTask<Void, Void, Date> task = new AsyncTask<Void, Void, Date>() {
                    @Override
                    protected Date doInBackground(Void... voids) {
                        return NetworkTime.getInternetTimeSync();
                    }

                    @Override
                    protected void onPostExecute(Date date) {
                        if (date != null) {
                            DataContext.getSesiones().logout(codigoOperario, es24h, date);
                        } else {
                            Toast.makeText(SesionActivity.this, "No tienes conexión a Internet", Toast.LENGTH_LONG).show();
                        }
                    }
                };
                task.execute();
            } else {
                DataContext.getSesiones().logout(codigoOperario, es24h);
            }
        }

        TrackerService.Track(SesionActivity.this, "S2",0);

        // These companies close the screen when the forced sync finishes; if the SyncTask cannot
        // be created the error is logged and the screen stays open.
        if (Company.isAlapont() || Company.isRubori() || Company.isRuiz()
                || Company.isAplus() || Company.isCatalanaGrup() || Company.isSerkiERP()
                || Company.isNeuliftInmape() || Company.isHerclem() || Company.isABC()
                || Company.isElevatex() || Company.isZaragoza() || Company.isElectricidadAragon()
                || Company.isKronolift() || Company.isDepablosERP() || Company.isDurango()
                || Company.isAscel() || Company.isAtp() || Company.isMostrarSesion()
                || (Company.activarBotonSesion() && !Company.isExcelsior()))
        {
            try
            {
                SyncTask forzarSync = new SyncTask(SesionActivity.this, R.string.forzando_sincronizacion, new OnSyncTaskEvent() {
                    @Override
                    public void onFinish() {
                        SesionActivity.this.finish();
                    }
                });

                forzarSync.execute(5);
            }
            catch(Exception e)
            {
                Log.e("SesionActivity", e);
            }
        }
        else if (Company.isElevan())
            SesionActivity.this.finish();
        else {
            // Closes the screen only when the logout was written in this call, not when it waits
            // for the schedule check or the time picker.
            if (finished)
                SesionActivity.this.finish();
        }
    }


    /**
     * forzar opens the data sync screen for result; otherwise the general sync screen opens
     * without a result.
     */
    private void showSincronizacion(boolean forzar) {
        if (forzar) {
            Intent syncIntent = new Intent(this, SincronizacionDataActivity.class);
            startActivityForResult(syncIntent, ACTIVITY_SINCRONIZACION);
        }
        else
        {
            Intent syncIntent = new Intent(this, SincronizacionActivity.class);
            startActivity(syncIntent);
        }
    }

    /**
     * With no users stored a forced data sync opens; otherwise the current session is logged out
     * and either a forced sync or the login screen follows, and DorderelApplication.logOut runs
     * last in every case.
     */
    public void showLogin(View view) {
        if (DataContext.getUsers().getCount() == 0) {
            showSincronizacion(true);
        } else {
            DataContext.getSesiones().logout(DorderelApplication.getCodigoOperario());
            if (DorderelApplication.isLogged()) {
                SyncTask forzarSync = new SyncTask(this, getString(R.string.forzando_sincronizacion), this);
                // This activity is the sync listener, and its onFinish does nothing.
                forzarSync.lockScreen(this).execute(5);
            }
            else
            {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivityForResult(loginIntent, ACTIVITY_LOGIN);
            }
        }

        DorderelApplication.logOut();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch(requestCode) {
            case OBSERVACIONES_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        String observaciones = intent.getStringExtra("RESULT_OBS");
                        if (Company.isSoren())
                        {
                            DataContext.getSesiones().logout(DorderelApplication.getCodigoOperario(), false, observaciones);
                            this.finish();
                        }
                    }
                }
                break;
            case TIME_DIALOG_FECHA_INICIO_ID:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        // A missing RESULT_DATE extra gives 0, which turns into the epoch date.
                        long ts = intent.getLongExtra(RESULT_DATE, 0);
                        fechaInicio = new Date(ts);
                        ViewUtils.setText(this, R.id.fecha_inicio1, StringUtils.getStringDateTime(fechaInicio));
                    }
                }
                break;
            case TIME_DIALOG_FECHA_FIN_ID:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        long ts = intent.getLongExtra(RESULT_DATE, 0);
                        fechaFin = new Date(ts);
                        ViewUtils.setText(this, R.id.fecha_fin, StringUtils.getStringDateTime(fechaFin));
                    }
                }
                break;
            case TIME_DIALOG_HORA_FIN_ID:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        long ts = intent.getLongExtra(RESULT_DATE, 0);
                        fechaFin = new Date(ts);
                        ViewUtils.setText(this, R.id.hora_fin, StringUtils.getStringDateTime(fechaFin));
                    }
                }
                break;
            case TIME_DIALOG_FIN_ID:
                if (resultCode == Activity.RESULT_OK)  {
                    if (intent != null) {
                        long ts = intent.getLongExtra(RESULT_DATE, 0);
                        fechaFin = new Date(ts);

                        // Only results tagged as start or end, for three companies, write a
                        // session; other results from this picker only update fechaFin.
                        if((intent.hasExtra(INICIO_SESION) || intent.hasExtra(FIN_SESION))
                                && (Company.isSoren() || Company.isExcelsior() || Company.isLazaro())) {
                            String tipoSesion = ViewUtils.getSpinnerView(this, R.id.select_tipoSesion,null);
                            String codigoVehiculo = getCodigoVehiculo();

                            // The picked time serves as the session start here, even though it is
                            // kept in fechaFin.
                            if (intent.hasExtra(INICIO_SESION))
                                DataContext.getSesiones().login(DorderelApplication.getCodigoOperario(),tipoSesion,ViewUtils.getBooleanView(this, R.id.sesion24h, false) ,codigoVehiculo,0.0,fechaFin);
                            else
                                DataContext.getSesiones().logout(DorderelApplication.getCodigoOperario(), ViewUtils.getBooleanView(this, R.id.sesion24h, false), fechaFin);

                            try
                            {
                                SyncTask forzarSync = new SyncTask(SesionActivity.this, R.string.sincronizacion, new OnSyncTaskEvent() {
                                    @Override
                                    public void onFinish() {
                                    }
                                });
                                forzarSync.execute(5);
                            }
                            catch (Exception ex) {
                                Log.e("SesionActivity", ex);
                            }

                            // The screen closes right after the sync starts, without waiting for
                            // the sync to end.
                            SesionActivity.this.finish();
                        }
                    }
                }
                break;
            case TIME_DIALOG_HORA_INICIO_ID:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        long ts = intent.getLongExtra(RESULT_DATE, 0);
                        String codigoOperario = DorderelApplication.getCodigoOperario();
                        Sesion sesion = DataContext.getSesiones().getCurrent(codigoOperario, false);

                        // Only the in-memory session start changes here; the chosen time reaches
                        // the store through the logout call that receives fechaInicio.
                        if(sesion != null) {
                            sesion.setFechaInicio(new Date(ts));
                            fechaInicio = sesion.getFechaInicio();
                            ViewUtils.setText(this, R.id.hora_inicio, StringUtils.getStringDateTime(fechaInicio));
                        }
                    }
                }
                break;
            case IntentIntegrator.REQUEST_CODE:
                String barcode = null;
                IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                BarcodeInfo info = new BarcodeInfo(scanningResult);
                // Only vehicle barcodes select anything; a code not in list gives position 0,
                // which selects the spinner's first entry.
                if (info.isValid()) {
                    if (info.isVehiculo())
                        barcode = info.getCodigoVehiculo();

                    if (barcode != null) {
                        int p = getselectedVehiculo(list, barcode);
                        ViewUtils.setSpinnerItem(this, R.id.select_vehiculo, p);
                        vpos = p;
                    }
                } else {
                    Toast.makeText(this, "Código de barras inválido", Toast.LENGTH_LONG).show();
                }
                break;
            case CONCEPTOS_ACTIVITY:
                // loadConcepto runs even when the list was cancelled, so the concept chosen
                // earlier stays on screen.
                if (resultCode == Activity.RESULT_OK) {
                    codigoConcepto = intent.getStringExtra(ConceptosList.PARAM_CODIGO);
                }
                loadConcepto();
                break;
        }
    }

    /**
     * Runs a SyncTask with code 7 and, when it ends, calls onCreate again to rebuild the whole
     * screen from the downloaded master data.
     */
    private void doDescargarMaestros() {
        try {
            SyncTask iniciarTurno = new SyncTask(SesionActivity.this,
                    R.string.sync_maestros, new OnSyncTaskEvent() {
                @Override
                public void onFinish() {
                    SesionActivity.this.onCreate(null);
                }
            });
            iniciarTurno.execute(7);
        } catch (Exception e) {
            Log.e("SesionActivity", e);
        }
    }

    private void DoVerServiciosOnline() {
        Intent iOnline = new Intent(this, OnlineActivity.class);
        startActivity(iOnline);
    }

    /**
     * Action-bar refresh button that starts the master download.
     */
    private class DescargarMaestros extends ActionBar.AbstractAction {

        public DescargarMaestros() {
            super(R.drawable.ic_menu_refresh);
        }

        @Override
        public void performAction(View view) {
            doDescargarMaestros();
        }
    }

    /**
     * Action-bar button that opens OnlineActivity.
     */
    private class VerServiciosOnline extends ActionBar.AbstractAction {

        public VerServiciosOnline() {
            super(R.drawable.ic_menu_rotate);
        }

        @Override
        public void performAction(View view) {
            DoVerServiciosOnline();

        }
    }

	/* SOREN GESTIONAR SESION HORA SOREN - CUANDO ES NORMAL */
    private void gestionarSesion(final String state, final String tipoSesion, final String codigoVehiculo, final Double kms) {
        // Asks the server in the background whether the start or end fits the operator's schedule;
        // the reply's leading code picks the branch and the text after the dash gives the time to
        // record.
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                SyncData syncDataAsync = new SyncData(SesionActivity.this);
                String codigoOperario = strings[0];

                return syncDataAsync.checkHorarioSoren(codigoOperario, state);
            }

            @Override
            protected void onPostExecute(String s) {
                if (!StringUtils.isEmpty(s)) {
                    //Check if exist before or later to launch alert

                    //Cojo horas y minutos para hora entrada/salida
                    String[] parts = s.split("-");
                    // The reply is split on "-" and the part after the first dash is read as
                    // "hours,minutes". For "1-8,3" the hour is 8 and the minute text is "3". A
                    // reply with no dash carries only a code and no time.
                    if (parts.length < 2) {
                        if (StringUtils.contains(s, "3"))
                            Toast.makeText(SesionActivity.this, getString(R.string.error_especificar_tipo_horario), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String[] value = parts[1].split(",");
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(value[0]));

                    //Parsear minutos
                    int minutos = 0;
                    if(value.length > 1){
                        minutos = Integer.parseInt(value[1]);
                        if(minutos < 7) {
                            minutos = minutos * 10;
                        }
                        calendar.set(Calendar.MINUTE, minutos);
                    }

                    calendar.set(Calendar.MINUTE, minutos);
                    // The date is today at the returned hour and minute, with seconds and
                    // milliseconds cleared.
                    calendar.set(Calendar.SECOND,0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    final Date fecha = calendar.getTime();

                    // Code "0" writes the login or logout at once with the server time; the "1-"
                    // check that follows uses contains, so the branches are tested in this order.
                    if (StringUtils.isEquals(parts[0], "0")) {
                        if (StringUtils.isEquals(state, "INICIO")) {
                            DataContext.getSesiones().login(DorderelApplication.getCodigoOperario(), tipoSesion, false, codigoVehiculo, kms, fecha);
                        } else {
                            fechaFin=fecha;
                            DataContext.getSesiones().logout(DorderelApplication.getCodigoOperario(), false,fechaFin);
                        }
                        SesionActivity.this.finish();
                    } else if (StringUtils.contains(s, "1-")) {
                        // AlertDialog para iniciar sesión fuera de horario
                        AlertDialog alertDialog = new AlertDialog.Builder(SesionActivity.this).create();
                        alertDialog.setTitle(getString(R.string.atencion));
                        alertDialog.setMessage(getString((StringUtils.isEquals(state, "INICIO")) ? R.string.inicio_sesion_fuera_horario_soren : R.string.fin_sesion_fuera_horario_soren));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.si), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (StringUtils.isEquals(state, "INICIO")) {
                                    DataContext.getSesiones().login(DorderelApplication.getCodigoOperario(), tipoSesion, false, codigoVehiculo, kms,fecha);
                                } else {
                                    fechaFin=fecha;
                                    DataContext.getSesiones().logout(DorderelApplication.getCodigoOperario(), false,fechaFin);
                                }
                                SesionActivity.this.finish();
                            }
                        });
                        // Declining opens the time picker tagged as start or end, and
                        // onActivityResult then writes the session with the time picked.
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ViewUtils.showTime(SesionActivity.this, new Date(), TIME_DIALOG_FIN_ID, (StringUtils.isEquals(state, "INICIO")) ? INICIO_SESION : FIN_SESION);
                            }
                        });
                        alertDialog.show();
                    } else if (StringUtils.contains(s, "2-") && StringUtils.isEquals(state, "FIN")) {
                        // Mostrar ventana para insertar observaciones al cerrar la sesion
                        ViewUtils.showTextActivity(SesionActivity.this, OBSERVACIONES_ACTIVITY);
                    } else if (StringUtils.contains(s, "3")) {
                        Toast.makeText(SesionActivity.this, getString(R.string.error_especificar_tipo_horario), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SesionActivity.this, getString(R.string.comp_cobertura), Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute(DorderelApplication.getCodigoOperario());
    }

    /**
     * Fetches the operator's session from the server; no session gives the same start-only setup
     * as onCreate, and a session is stored locally and set up as an open session.
     */
    private void SyncUltimaSesion(final String codigoOperario){
        AsyncTask<String, Void, Sesion> task = new AsyncTask<String, Void, Sesion>() {
            @Override
            protected Sesion doInBackground(String... params) {
                return new SyncData(SesionActivity.this).SesionActual(codigoOperario);
            }

            @Override
            protected void onPostExecute(Sesion sesion) {
                if (sesion == null) {
                    //Obtenemos el vehiculo
                    Vehiculo v = DataContext.getVehiculos().getByCodigoOperario(DorderelApplication.getCodigoOperario());
                    if (v != null)
                        vpos = getselectedVehiculo(list, v.getCodigo());

                    btEnd.setEnabled(false);

                    if (Company.isUrbil()) {
                        if( !ViewUtils.isGpsEnabled(SesionActivity.this))
                            Toast.makeText(SesionActivity.this, getText(R.string.gps_activar), Toast.LENGTH_LONG).show();
                    }

                    btStart.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startSesion();
                        }
                    });

                    ViewUtils.fillString(SesionActivity.this, R.id.info_sesion, getText(R.string.info_sesion).toString());

                } else {
                    //Registramos la sesión en ddbb
                    DataContext.getSesiones().update(sesion);
                    endSession = true;
                    vpos = getselectedVehiculo(list, sesion.getCodigoVehiculo());
                    btStart.setEnabled(false);

                    if (Company.isSoren())
                        ViewUtils.setEnabled(SesionActivity.this, R.id.select_tipoSesion, false);

                    ViewUtils.fillBoolean(SesionActivity.this, R.id.sesion24h, sesion.isEs24h());
                    ViewUtils.setEnabled(SesionActivity.this, R.id.select_vehiculo, false);

                    btEnd.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            stopSesion();
                        }
                    });

                    DateFormat df = DateFormat.getDateTimeInstance();
                    String text = String.format(getText(R.string.info_sesion_iniciada).toString(), df.format(sesion.getFechaInicio()));
                    ViewUtils.fillString(SesionActivity.this, R.id.info_sesion, text);

                    ViewUtils.setSpinnerItem(SesionActivity.this, R.id.select_tipoSesion, sesion.getTipoSesion());
                    ViewUtils.setSpinnerOnItemSelectedListener(SesionActivity.this, R.id.select_tipoSesion, new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            sesion.setTipoSesion(ViewUtils.getSpinnerView(SesionActivity.this, R.id.select_tipoSesion, null));
                            DataContext.getSesiones().update(sesion);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
                }
            }
        };
        task.execute(DorderelApplication.getCodigoOperario());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null)
            resolveIntent(intent);
    }

    private void enableNFC() {
        mAdapter = NfcAdapter.getDefaultAdapter(this);

        // Without an NFC adapter the activity shows a toast and closes; a disabled adapter only
        // shows the toast, and dispatch is still prepared.
        if (mAdapter == null) {
            // Stop here, we definitely need NFC
            ViewUtils.toast(this,R.string.no_nfc);
            finish();
            return;

        }

        if (!mAdapter.isEnabled()) {
            ViewUtils.toast(this,R.string.no_nfc);
        }

        // FLAG_ACTIVITY_SINGLE_TOP sends tag scans to this instance through onNewIntent instead of
        // opening a new screen. FLAG_MUTABLE is needed on newer Android versions so the tag
        // extras can be added.
        PendingIntent pendingIntent =  PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0);
        mPendingIntent = pendingIntent;

        // The filter catches any tag; resolveIntent still accepts the NDEF and tech actions too.
        IntentFilter discovery=new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);

        discovery.addCategory(Intent.CATEGORY_DEFAULT);
        writeTagFilters = new IntentFilter[] { discovery };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground dispatch may only be turned on while the activity is in the foreground, so it
        // is paired with the disable call in onPause.
        if (mAdapter != null) {

            mAdapter.enableForegroundDispatch(SesionActivity.this, mPendingIntent, writeTagFilters, null);
        }

        if (Company.isEpsilon())
        {
            showHorasEpsilon();
        } else
            if (Company.isAlapont())
            {
                // The 24-hour option is turned off first and only set again when the server reply
                // arrives.
                disable24h();
                set24H();
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * NDEF messages are read for a text or URI record; a tag without NDEF is identified by its hex
     * id. Either value then goes to SetResult.
     */
    private void resolveIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

            Parcelable[] rawMsgs = intent
                    .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
                buildTagViews(msgs);
            }
            else
            {
                Tag tag=(Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // Assumes the EXTRA_TAG extra is present whenever no NDEF messages are attached.
                byte[] bytes = tag.getId();
                String strId = toReversedHex(bytes);
                SetResult(strId);
            }

        }

    }

    /**
     * Each byte becomes two lowercase hex digits in array order; for example {0x0A, 0xFF} gives
     * "0aff".
     */
    private String toReversedHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();

        for (int i : bytes) {
            int b = i & 0xFF;
            if (b < 0x10)
                result.append('0');

            result.append(Integer.toHexString(b));
        }

        return result.toString();
    }

    /**
     * Only the first well-known record is used, and the method returns after it even when it is
     * neither a URI nor a text record, in which case text stays null.
     */
    private void buildTagViews(NdefMessage[] msgs) {
        if (msgs == null || msgs.length == 0)
            return;

        String text = null;
        try
        {
            // The first well-known record decides the result
            for (int j = 0; j< msgs.length; j++) {
                NdefMessage m = msgs[j];
                for (NdefRecord r : m.getRecords())
                {
                    if (r.getTnf() == NdefRecord.TNF_WELL_KNOWN)
                    {
                        Uri uri = r.toUri();
                        if (uri != null) {
                            // use toUri() if available
                            text = uri.toString();
                        } else if (Arrays.equals(r.getType(), NdefRecord.RTD_TEXT)) {
                            // payload is text record
                            byte[] data = r.getPayload();

                            // examine first byte (status flag)
                            // bit 0..5: UTF-8/16 language code length
                            // bit 7... 0:UTF-8 1:UTF-16

                            boolean utf8 = ((data[0] & 0x80) == 0) ? true: false;

                            int languageCodeLength = data[0] & 0x3f;

                            Charset textEncoding = utf8?
                                    Charset.forName("UTF-8"): Charset.forName("UTF-16");
                            text =new String(data, languageCodeLength+1,data.length-(languageCodeLength+1), textEncoding);
                        }

                        SetResult(text);
                        return;
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Any failure while reading a record is logged, and no session action follows.
            Log.e("TagDispatch", e.toString());
        }
    }

    /**
     * A value equal to the device IMEI is accepted without the operator check; any other value
     * must match one trimmed entry of the user's comma-separated device ids, for example "0c0d"
     * against "04a1, 0c0d".
     */
    private void SetResult(String text)
    {
        if (StringUtils.isEmpty(text))
            return;

        if (!StringUtils.isEquals(text, DorderelApplication.getIMEI()))
        {
            User u = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
            boolean valid = false;
            if (u != null && !StringUtils.isEmpty(u.getDeviceId())) {
                String tags[]= u.getDeviceId().split(",");
                for (String tag : tags) {
                    if (StringUtils.isEquals(tag.trim(), text)) {
                        valid = true;
                        nfcValid = true;
                        break;
                    }
                }
            }

            if(!valid)
            {
                Toast.makeText(this, "La etiqueta no corresponde al operario " + DorderelApplication.getCodigoOperario(), Toast.LENGTH_LONG).show();
                nfcValid = false;

                return;
            }
        }

       // An accepted tag toggles the session: it stops an open one and starts otherwise, and both
       // paths run the same checks as the buttons.
       if(endSession)
            doStopSession();
        else
           doStartSession();

    }

    /**
     * Listener for the SyncTask started in showLogin; nothing happens when it finishes.
     */
    @Override
    public void onFinish() {

    }
    /**
     * Layout click handler that opens the planning card list; its frame is shown for one company
     * only.
     */
    public void showPlanningSession(View view){
        Intent intent = new Intent(this,CardsList.class);
        startActivity(intent);
    }

    /**
     * Shows "code - description" for the stored concept code and leaves the field untouched when
     * the code is empty or unknown.
     */
    private void loadConcepto()
    {
        if (!StringUtils.isEmpty(codigoConcepto)) {
            Concepto concepto = DataContext.getConceptos().getByCodigo(codigoConcepto);
            if (concepto != null)
                ViewUtils.setText(this, R.id.concepto, String.format("%s - %s", StringUtils.noNull(concepto.getCodigo()), StringUtils.noNull(concepto.getDescripcion())));
        }
    }
}
