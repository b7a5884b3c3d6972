/*
 * Shows the operator's work orders as a filterable list, either active or archived. It routes a
 * row tap, a barcode scan, an NFC read or a context-menu choice to the screen or action that
 * handles that order. The list is only ever built in fillItems, which replaces the adapter with
 * fresh rows from the local database; onResume, the sync broadcast, filter changes, every
 * returning child activity and successful reassignments all end there. Rows are string arrays
 * whose fixed columns (0 OT id, 1 line id or -1, 4 equipment code) are read throughout. Company
 * flags decide which controls, filters, menu entries and opening paths apply, and most opening
 * paths pass through editOrdenTrabajo and editOrdenTrabajo2 before the order form starts for a
 * result.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.app.adapters.OrdenesTrabajoAdapter;
import com.dorderel.app.fragments.DelegacionAlertDialogFragment;
import com.dorderel.app.fragments.interfaces.SpinnerDialogCallback;
import com.dorderel.config.GPSConfig;
import com.dorderel.config.GPSUtils;
import com.dorderel.data.DataContext;
import com.dorderel.data.DatabaseHelper;
import com.dorderel.data.RepoOrdenesTrabajo;
import com.dorderel.models.Aparato;
import com.dorderel.models.Delegacion;
import com.dorderel.models.Engrase;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.User;
import com.dorderel.models.Zona;
import com.dorderel.printing.PrintTicketOT;
import com.dorderel.service.SyncData;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Listado de las órdenes de trabajo del operario
 *
 */
public class OrdenesTrabajoList extends ListActivity {

    /**
     * Log tag, used when reassigning an operator fails.
     */
    private static final String TAG = "OrdenesTrabajoList";
    /**
     * Request code for the operator-assignment screen; whatever it returns, onActivityResult still
     * rebuilds the list first.
     */
    private static final int RESULT_OPE_LIST = 0;
    /**
     * Código de petición para editar una OT
     */
    private static final int ACTIVITY_EDIT = 0;
    /**
     * Context-menu item ids from here to LLAMAR_CONTACTO_OT; onContextItemSelected switches on
     * them, so each value must stay distinct from the others in this group (they are 2 to 17 with
     * no repeats).
     */
    private static final int MAP_ID = 3;
    private static final int GOOGLE_MAP_ID = 4;
    private static final int REASIGNAR_OPERARIO_ID = 5;
    private static final int PRINT_ID = 6;
    private static final int GES_DOC_ID = 7;
    private static final int VER_OBS_ID = 8;
    private static final int VER_TRABAJOS_ID = 2;
    private static final int DESVINCULAR_OPERARIO_ID = 9;
    private static final int DELETE_REALIZADO = 10;
    // Llamar teléfono contacto
    private static final int LLAMAR_CONTACTO = 11;
    // Llamar teléfono contacto 2
    private static final int LLAMAR_CONTACTO2 = 12;
    private static final int ASIGNAR_OPERARIOS = 13;
    private static final int MATERIAL_PEDIDO = 14;
    private static final int MATERIAL_RECIBIDO = 15;
    private static final int HISTORIAL_APARATO = 16;
    private static final int LLAMAR_CONTACTO_OT = 17;
    // Código de petición para seleccionar un aparato
    private static final int SELECT_APARATO = 6;
    /**
     * Values for the LIST_TYPE extra. fillItems only tests for ACTIVE_LIST_TYPE, so any other
     * value, including 0, produces the archived list.
     */
    public static final int ACTIVE_LIST_TYPE = 1;
    public static final int ARCHIVED_LIST_TYPE = 2;
    /**
     * Intent extra key read in onCreate to choose between the active and archived list.
     */
    public static final String LIST_TYPE = "LIST_TYPE";
    /**
     * Dialog ids handled by onCreateDialog; they open the start and end pickers of the date
     * filter.
     */
    private static final int TIME_DIALOG_INICIO_ID = 997;
    private static final int TIME_DIALOG_FIN_ID = 998;
    /**
     * Boolean intent extra key; its value is kept in montaje and passed to both list queries, the
     * adapter and the order form.
     */
    public static final String LIST_MONTAJE = "LIST_MONTAJE";
    // Tipo de listado, si es activo, archivado, etc...
    private int listType = ACTIVE_LIST_TYPE;
    // Lista de la activity para visualizar
    private ListView lv;
    // Adapter que tiene los datos en un principio
    private ArrayAdapter adapter = null;
    // Boton para leer codigos de barras
    private ImageButton barcodeButton;
    // Listado de montaje
    private boolean montaje;
    // Lista para el type de lista del tipo GTA
    private Spinner listaSpinner;
    // Filter date
    private Date from;
    /**
     * Upper bound of the date filter. Both bounds are set only when the date filter is shown, and
     * only those listeners open the dialogs that read them.
     */
    private Date to;
    /**
     * Delegations loaded once in onCreate; only the delegation spinner and its selection dialog
     * use them.
     */
    private List<Delegacion> delegaciones = null;

    /**
     * Creadora de la activity
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up by two fixed delegation codes before the list type is known, so it runs for
        // every list even when no delegation spinner is shown.
        delegaciones = DataContext.getDelegaciones().getByCodigos("0001", "0002");

        // With no extras the defaults stay (active list, montaje false). With extras but no
        // LIST_TYPE, getInt returns 0, which fillItems treats as the archived list.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            listType = extras.getInt(LIST_TYPE);
            montaje = extras.getBoolean(LIST_MONTAJE);
        }

        // The same layout also carries the summary, type spinner, date filter and delegation
        // controls; the steps below hide or show them per company flag and list type.
        setContentView(R.layout.engrases_pending);

        lv = (ListView) findViewById(android.R.id.list);
        // Needed so a long press on a row calls onCreateContextMenu.
        registerForContextMenu(lv);

        EditText searchBox = (EditText) findViewById(R.id.search_box);
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    // Filtering runs on the adapter's own Filter. The adapter is replaced on every
                    // fillItems, so the null check covers typing before the first load.
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // Its visibility is set again in fillItems, shown on the active list only when barcode
        // reading is enabled and always hidden on the archived list.
        barcodeButton = (ImageButton) findViewById(R.id.btnBarcode);

        barcodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                IntentIntegrator integrator = new IntentIntegrator(OrdenesTrabajoList.this);

                // The GPS requirement is checked before the NFC flag. When it holds, the NFC
                // reader is never launched from this button, and the scan starts only if GPS is
                // already on.
                if (GPSConfig.isRequerirGpsOnStart()) {
                    if (!ViewUtils.isGpsEnabled(OrdenesTrabajoList.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OrdenesTrabajoList.this);
                        builder.setMessage(R.string.gps_activar)
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(getString(R.string.Aceptar), (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // Records a GPS entry for the user before the scan starts. The scan result
                        // comes back through onActivityResult under IntentIntegrator.REQUEST_CODE.
                        UserTracker tracker = new UserTracker(OrdenesTrabajoList.this);
                        tracker.creaRegistroGPS();

                        integrator.initiateScan();
                    }
                } else if (Company.isEbyp()) {
                    // The NFC reader returns the equipment code and the raw tag; onActivityResult
                    // matches the code against the current rows.
                    startActivityForResult(new Intent(OrdenesTrabajoList.this, NFCReaderActivity.class), NFCReaderActivity.REQUEST_CODE);
                } else {
                    integrator.initiateScan();
                }
            }
        });

        // The equipment-picker button is visible under one company flag only, but its click
        // listener is attached either way.
        ImageButton btn = (ImageButton) findViewById(R.id.btnSelectAparato);
        if (Company.isMalift()) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // CREATE_ONLY is false, so the picker is used to choose existing equipment; the
                // chosen code returns under SELECT_APARATO.
                Intent i = new Intent(OrdenesTrabajoList.this, AparatosActivity.class);
                i.putExtra("CREATE_ONLY", false);
                startActivityForResult(i, SELECT_APARATO);
            }
        });

        // The listener is chosen once; the Catalana one opens the row's OT by its idOT, first
        // downloading it when it is not stored locally.
        lv.setOnItemClickListener(!Company.isCatalanaGrup() ? itemClickListener : itemClickListenerCatalana);

        // The summary panel in the shared layout is never shown in this list.
        ViewUtils.setVisibility(this, R.id.resumenEngrases, View.GONE);

        // The order-type spinner appears under one flag; fillItems reads its selected text to
        // build the type filter.
        if (Company.isGta()) {
            listaSpinner = (Spinner) findViewById(R.id.select_lista_engrases);
            String[] tiposListas = {"Ver Todas", "Avería", "Instalación", "Mantenimiento", "Periódica"};
            ViewUtils.setSpinnerAdapter(OrdenesTrabajoList.this, R.id.select_lista_engrases, tiposListas);

            // A spinner reports its first selection once it is laid out, so this also triggers a
            // load besides the one from onResume.
            listaSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    fillItems();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            ViewUtils.setVisibility(this, R.id.select_lista_engrases, View.GONE);
        }

        // The date filter applies only to the active list. On the archived list, or for other
        // flags, from and to stay null.
        if ((Company.isExtinsa() || Company.isElevabal()) && listType == ACTIVE_LIST_TYPE) {
            ViewUtils.setVisibility(this, R.id.frame_filter_date, View.VISIBLE);

            Date date = new Date();
            // The legacy Date constructor takes years since 1900, which getYear already returns,
            // so the bounds are today 00:00:00 and today 23:59:59.
            from = new Date(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0);
            to = new Date(date.getYear(), date.getMonth(), date.getDate(), 23, 59, 59);

            TextView textView = (TextView) findViewById(R.id.fecha_inicio);
            if (textView != null) {
                // showDialog goes to onCreateDialog with the matching id.
                textView.setOnClickListener(v -> showDialog(TIME_DIALOG_INICIO_ID));
            }

            textView = (TextView) findViewById(R.id.fecha_fin);
            if (textView != null) {
                textView.setOnClickListener(v -> showDialog(TIME_DIALOG_FIN_ID));
            }
        } else if (Company.isCatalanaGrup()) {
            // Shows the delegation spinner and opens the delegation selection dialog.
            loadDelegacionesSpinnerCatalana();
        }
    }

    /**
     * Evento de conexion para registrar otro listener a eventos, especificamente a la escucha de cambios que
     * da la orden de sincronizar
     */
    @Override
    protected void onResume() {

        // Sync broadcasts with this action trigger a reload through intentReceiver while the
        // screen is in front.
        IntentFilter filter = new IntentFilter();
        //añadimos la accion de refresco de avisos
        filter.addAction("com.dorderel.app.REFRESH_AVISOS");
        //registramos el filtro en el contexto
        registerReceiver(intentReceiver, filter);

        // Reloading on every resume means a return from any child screen or from settings shows
        // current data.
        fillItems();

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly; back does no other handling here.
        finish();
    }

    /**
     * Como la sincronizacion funciona en otro hilo y en segundo plano, nos conectamos al broadcast para escuchar informacion
     * referente a operaciones que hacen modificaciones en la base de datos
     */
    private final BroadcastReceiver intentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, so the adapter can be rebuilt directly.
            fillItems();
        }
    };

    /**
     * Se desconecta para no escuchar en vano
     */
    @Override
    protected void onPause() {
        // Matches the registration in onResume; without it the receiver would stay registered
        // after the screen leaves the foreground.
        unregisterReceiver(intentReceiver);
        super.onPause();
    }

    // the callback received when the user "sets" the date in the dialog
    private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // The legacy Date constructor takes years since 1900, and selectedYear - 2000 + 100
            // equals selectedYear - 1900. The time is set to 00:00:00 so the start day is fully
            // included.
            from = new Date(selectedYear - 2000 + 100, selectedMonth, selectedDay, 0, 0, 0);
            fillItems();
        }
    };
    // the callback received when the user "sets" the date in the dialog
    private final DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // Set to 23:59:59 so orders on the picked end day still pass the filter.
            to = new Date(selectedYear - 2000 + 100, selectedMonth, selectedDay, 23, 59, 59);
            fillItems();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {

        // Activity keeps dialogs created here for reuse, so later showDialog calls with the same
        // id show the same picker instead of calling this again.
        Calendar calendario = Calendar.getInstance();

        int year;
        int month;
        int day;

        switch (id) {
            case TIME_DIALOG_INICIO_ID:
                // Opens the picker on the current start date. from is not null here because this
                // id is shown only by the date-filter listener.
                calendario.setTime(from);
                year = calendario.get(Calendar.YEAR);
                month = calendario.get(Calendar.MONTH);
                day = calendario.get(Calendar.DAY_OF_MONTH);

                return new DatePickerDialog(this, datePickerListener, year, month, day);
            case TIME_DIALOG_FIN_ID:
                calendario.setTime(to);
                year = calendario.get(Calendar.YEAR);
                month = calendario.get(Calendar.MONTH);
                day = calendario.get(Calendar.DAY_OF_MONTH);

                return new DatePickerDialog(this, datePickerListener2, year, month, day);
        }
        // Any id other than the two date pickers has no dialog.
        return null;
    }

    /**
     * Accion que se efectua al clicar en un aviso, abre la ficha para tramitar el aviso; se pasa el id del aviso al activity.
     */
    private final AdapterView.OnItemClickListener itemClickListener = (pa, view, position, id) -> {

        // Reads the tapped row from the current adapter; a null row, for example after the list
        // has changed, ends the tap.
        OrdenesTrabajoAdapter otadapter = (OrdenesTrabajoAdapter) lv.getAdapter();
        String[] rs = otadapter.getItem(position);

        if (rs == null) {
            return;
        }

        // Column 0 is the OT id and column 1 the line id, where -1 means the row has no line; that
        // decides tienelinea.
        int idOt = Integer.parseInt(rs[0]);
        int idLinea = Integer.parseInt(rs[1]);
        boolean tienelinea = Integer.parseInt(rs[1]) != -1;

        OrdenTrabajo ot = DataContext.getOrdenesTrabajo().getById(idOt);
        // The code prompt below is skipped for orders whose business code is "OF" under one
        // company flag; otherwise avisoOF stays true.
        boolean avisoOF = true;

        if (Company.isRuiz() && ot != null && ot.getNegocio() != null && ot.getNegocio().equals("OF")) {
            avisoOF = false;
        }

        // The GPS alert only informs the user: it does not stop the handler, and the order is
        // still opened by the branches below.
        if (GPSConfig.isRequerirGpsOnStart()) {
            if (!ViewUtils.isGpsEnabled(OrdenesTrabajoList.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OrdenesTrabajoList.this);
                builder.setMessage(R.string.gps_activar)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getString(R.string.Aceptar), (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                UserTracker tracker = new UserTracker(OrdenesTrabajoList.this);
                tracker.creaRegistroGPS();
            }
        }

        //Si requiere editar aviso por QR no puede entrar desde la lista
        if (Company.isRequerirEditarPorQR()) {
            Toast.makeText(OrdenesTrabajoList.this, R.string.msg_error_abrir_aviso, Toast.LENGTH_SHORT).show();
        } else if (Company.isJaDelCampo()) {
            // The grouped order form is used under this flag; the OT id and group id are passed
            // only when positive.
            Intent fichaOT = new Intent(this, FichaGrupoOTActivity.class);

            // Column 33 holds the group id; it must parse as an integer or the tap fails with
            // NumberFormatException.
            int idGrupo = Integer.parseInt(rs[33]);

            if (idOt > 0) {
                fichaOT.putExtra("ID_OT", idOt);
            }

            if (idGrupo > 0) {
                fichaOT.putExtra("ID_GRUPO", idGrupo);
            }

            // On the active list the form gets PARAM_NO_GROUPING true; on the archived list it
            // gets false.
            fichaOT.putExtra("PARAM_NO_GROUPING", listType == ACTIVE_LIST_TYPE);

            startActivityForResult(fichaOT, ACTIVITY_EDIT);
        } else if (Company.isTsi() || Company.isCatalanaGrup()) {
            // Under these flags the order opens only after a network check, which runs off the
            // main thread.
            editOrdenTrabajoWithNetwork(idOt, idLinea, null);
        } else if ((DorderelApplication.isRequerirEditarAvisoPorCB() || Company.isDaber() || Company.isIberia() || (Company.isRuiz() && avisoOF)) && !Company.isOmega()
                && !Company.isBeltran() && !Company.isPlamber() && !tienelinea && !StringUtils.isEmpty(rs[4])) {
            // The code prompt applies only to rows with no line and a non-empty equipment code
            // (column 4), and never under the excluded flags. For example, a row with line id -1
            // and an equipment code asks for that code before the order opens.
            ViewUtils.promptCode(OrdenesTrabajoList.this, rs[4], "O", "E", Company.noPromptCode(), idOt, idLinea, false);
        } else {
            // Send intent to edit
            editOrdenTrabajo(idOt, idLinea, null);
        }
    };
    /**
     * Accion que se efectua al clicar en un aviso, abre la ficha para tramitar el aviso; se pasa el id del aviso al activity.
     */
    private final AdapterView.OnItemClickListener itemClickListenerCatalana = (pa, view, position, id) -> {
        // For this listener the OT must exist locally to get its id; rows whose OT is not found do
        // nothing.
        OrdenesTrabajoAdapter otadapter = (OrdenesTrabajoAdapter) lv.getAdapter();
        String[] rs = otadapter.getItem(position);
        OrdenTrabajo ot = rs == null ? null : DataContext.getOrdenesTrabajo().getById(Integer.parseInt(rs[0]));

        if (ot == null) {
            return;
        }

        // A stored order opens at once. Otherwise the order is downloaded in the background and
        // opened only if checkOTs reports more than 0 results.
        if (DataContext.getOrdenesTrabajo().exists(ot)) {
            processOrdenTrabajoClick(ot.getIdOT());
        } else {
            new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... params) {
                    SyncData syncData = new SyncData(OrdenesTrabajoList.this);
                    return syncData.checkOTs(true, ot.getIdOT());
                }

                @Override
                protected void onPostExecute(Integer result) {
                    if (result > 0) {
                        processOrdenTrabajoClick(ot.getIdOT());
                    }
                }
            }.execute();
        }
    };

    /**
     * Crea el menu contextual de la OT seleccionada
     *
     * @param menu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Menu entries vary by company flag and list type; each id is handled in
        // onContextItemSelected.
        super.onCreateContextMenu(menu, v, menuInfo);

        if (!Company.isCCMedico()) {
            menu.add(0, VER_TRABAJOS_ID, 0, R.string.ver_trabajos);
        }

        if (!Company.isIsArquitecturaysentido() && !Company.isCCMedico() && !Company.isABA()
                && !Company.isReco()) {
            menu.add(0, MAP_ID, 1, Company.isCiasur() ? R.string.abrir_en_GPS : R.string.ver_mapa);
        }

        if (!Company.isCiasur()) {
            menu.add(0, GOOGLE_MAP_ID, 1, Company.isABA() || Company.isReco() ? R.string.open_navigator : R.string.ver_google_maps);
        }

        if (Company.isMitopu() || Company.isCCMedico()) {
            menu.add(0, LLAMAR_CONTACTO_OT, 1, "Llamar Contacto");
        }

        // OT de tipo REPG u OM en EC
        boolean isOrProgramadoEC = false;
        if (Company.isEC()) {
            // Reads the long-pressed row to test its notice type code in column 27; a REPG or OM
            // type makes the order eligible for reassignment below.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            OrdenesTrabajoAdapter listAdapter = (OrdenesTrabajoAdapter) adapter;
            String[] rs = listAdapter.getItem(info.position);
            if (rs != null) {
                String codigoTipoAviso = rs[27];
                isOrProgramadoEC = codigoTipoAviso != null &&
                        (StringUtils.isEquals(codigoTipoAviso, "REPG") || StringUtils.isEquals(rs[27], "OM"));
            }
        }

        // El operario actual es el operario 2 de la zona del aparato
        boolean isOrProgramadoEnier = false;
        if (Company.isValida() || Company.isEnier()) {
            // Resolves the row's equipment, then its zone. The flag becomes true only when the
            // zone's second operator is the logged-in operator.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            OrdenesTrabajoAdapter listAdapter = (OrdenesTrabajoAdapter) adapter;
            String[] rs = listAdapter.getItem(info.position);
            if (rs != null && rs.length > 3) {
                String codigoAparato = rs[4];
                if (!StringUtils.isEmpty(codigoAparato)) {
                    Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
                    if (aparato != null && !StringUtils.isEmpty(aparato.getCodigoZona())) {
                        Zona zona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
                        if (!StringUtils.isEmpty(zona.getCodigoOperario2()) &&
                                StringUtils.isEquals(zona.getCodigoOperario2(), DorderelApplication.getCodigoOperario())) {
                            isOrProgramadoEnier = true;
                        }
                    }
                }
            }
        }

        // Se puede cambiar el operario si eres el operario 2
        if (!Company.isValida() && !Company.isRuiz() && !Company.isAisdel() && !Company.isBaseAisdel()
                && !Company.isCCMedico() && !Company.isPortesFernandez() && !Company.isABA()
                && !Company.isReco() && !Company.isIntegramatic() && !Company.isRpaAutmatismos()
                && !Company.isPuertasJurado()
                && (Company.isBcn() || Company.isPhilbert() || Company.isGyH() || Company.isAsvall()
                || Company.isElevan() || Company.isTesla() || Company.isSerkiERP()
                || Company.isNeuliftInmape() || Company.isAso() || isOrProgramadoEC
                || (Company.isEnier() && isOrProgramadoEnier))
        ) {
            // Reassignment is offered only when none of the excluded flags holds and at least one
            // inclusion flag, the notice-type check or the zone-operator check holds.
            menu.add(0, REASIGNAR_OPERARIO_ID, 1, R.string.menu_cambiar_operario);
        }

        if (Company.isRac() || Company.isVertitec() || Company.isNorthrop()) {
            // The document option and the mobile-phone call are exclusive: the call is added only
            // when none of the document flags holds.
            menu.add(0, GES_DOC_ID, 1, R.string.menu_ges_doc_ot);
        } else if (Company.isOctavio()) {
            menu.add(0, LLAMAR_CONTACTO2, 3, R.string.llamar_telefono_movil);
        }

        if (Company.isBaseRetec() || Company.isOctavio() || Company.isNexoted() || Company.isJaDelCampo()) {
            // Calls the order's first contact number; LLAMAR_CONTACTO2 calls the second.
            menu.add(0, LLAMAR_CONTACTO, 3, R.string.llamar_telefono);
        }

        // Viewing observations is always offered; the dialog appears only when the text is not
        // empty.
        menu.add(0, VER_OBS_ID, 1, R.string.menu_ver_obs);

        if (Company.isOmicron()) {
            // Unlinking and equipment history are exclusive; history is added only when unlinking
            // is not.
            menu.add(0, DESVINCULAR_OPERARIO_ID, 1, R.string.menu_desvincular_operario);
        } else if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()) {
            menu.add(0, HISTORIAL_APARATO, 4, "Historial Aparato");
        }

        if (!Company.isCCMedico() && listType == ARCHIVED_LIST_TYPE) {
            // Ticket printing is offered on the archived list only.
            menu.add(0, PRINT_ID, 1, R.string.imprimir_ticket);
        }

        if (Company.isBeltran() && listType == ARCHIVED_LIST_TYPE) {
            menu.add(0, DELETE_REALIZADO, 1, R.string.menu_delete);
        }

        // Solo tiene estas opciones el operario 0008
        if ((Company.isSerki() || Company.isElevabal()) && listType != ARCHIVED_LIST_TYPE && DorderelApplication.getCodigoOperario().equals("0008")) {
            // These three entries need the active list, one of two company flags and the operator
            // code "0008".
            menu.add(0, MATERIAL_PEDIDO, 1, "Material Pedido");
            menu.add(0, MATERIAL_RECIBIDO, 1, "Material Recibido");
            menu.add(0, ASIGNAR_OPERARIOS, 1, "Asignar operarios...");
        }
    }

    /**
     * Obtiene el evento de selección y realiza la tarea indicada
     *
     * @param item
     * @return
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Most entries pass info.id to helpers that use it as a row position in the adapter; the
        // delete entry passes info.position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case VER_TRABAJOS_ID:
                verTrabajos((int) info.id);
                return true;
            case MAP_ID:
                showInMap((int) info.id, false);
                return true;
            case GOOGLE_MAP_ID:
                showInMap((int) info.id, true);
                return true;
            case REASIGNAR_OPERARIO_ID:
                reassignOperator((int) info.id);
                return true;
            case PRINT_ID:
                doPrintTicket((int) info.id);
                return true;
            case GES_DOC_ID:
                showGesDocOT((int) info.id);
                return true;
            case VER_OBS_ID:
                showObservaciones((int) info.id);
                return true;
            case DESVINCULAR_OPERARIO_ID:
                desvincularOperario((int) info.id);
                return true;
            case LLAMAR_CONTACTO:
                llamarContacto((int) info.id, false);
                return true;
            case LLAMAR_CONTACTO2:
                llamarContacto((int) info.id, true);
                return true;
            case LLAMAR_CONTACTO_OT:
                llamarContacto((int) info.id, false);
                return true;
            case ASIGNAR_OPERARIOS:
                asignarOperarios((int) info.id);
                return true;
            case MATERIAL_PEDIDO:
                materialPedido((int) info.id);
                return true;
            case MATERIAL_RECIBIDO:
                materialRecibido((int) info.id);
                return true;
            case HISTORIAL_APARATO:
                historialAparato((int) info.id);
                return true;
            case DELETE_REALIZADO:
                // Deleting asks first; only the positive button removes the line.
                AlertDialog.Builder builder = new AlertDialog.Builder(OrdenesTrabajoList.this);
                builder.setMessage(R.string.msg_delete_ot)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.si, (dialog, id) -> deleteRegistroOTRealizado(info.position))
                        .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
                AlertDialog alert = builder.create();
                alert.show();
                return true;
        }

        // Ids not handled here go to the default handling.
        return super.onContextItemSelected(item);
    }

    /**
     * Lanza el proceso de impresión de ticket de orden de trabajo seleccionada, si existe
     *
     * @param position
     */
    private void doPrintTicket(int position) {
        // Column 1 of the row is the line id printed on the ticket; the row must exist or getItem
        // returns null and the lookup fails.
        int idLinea = Integer.parseInt(((OrdenesTrabajoAdapter) this.getListView().getAdapter()).getItem(position)[1]);
        doPrintTicketByIdLinea(idLinea);
    }

    private void deleteRegistroOTRealizado(int position) {

        // Deletes the line found by column 1 and reloads; when no line is found nothing changes
        // and the list is not reloaded.
        int idLinea = Integer.parseInt(((OrdenesTrabajoAdapter) this.getListView().getAdapter()).getItem(position)[1]);
        final LineaOT linea = DataContext.getOrdenesTrabajo().getLineaById(idLinea);

        final RepoOrdenesTrabajo rordenestrabajo = DataContext.getOrdenesTrabajo();

        if (linea != null) {
            rordenestrabajo.deleteLinea(linea);

            fillItems();
        }
    }

    private void llamarContacto(final int position, final boolean callMovil) {

        // callMovil picks the second contact number. An empty number shows a toast instead of
        // dialling.
        OrdenTrabajo ot = getOTByPosition(position);

        String numero = callMovil ? ot.getTelefonoContacto2() : ot.getTelefonoContacto();

        if (StringUtils.isEmpty(numero)) {
            Toast.makeText(this, "No se ha indicado ningún teléfono!", Toast.LENGTH_SHORT).show();
            return;
        }

        ViewUtils.callContact(this, numero);
    }

    /**
     * Rellena el listado cuando cargamos la activity
     */
    private void fillItems() {

        // Without an operator code no list is loaded and the previous adapter stays.
        String codigoOperario = DorderelApplication.getCodigoOperario();
        if (codigoOperario == null) {
            return;
        }

        // Only the active list uses the company filters; the archived list uses a fixed query and
        // row layout.
        if (listType == ACTIVE_LIST_TYPE) {
            // Establecer la visibilidad del boton de lectura de codigos de barras
            barcodeButton.setVisibility(DorderelApplication.isCodigoBarrasActivo() ? View.VISIBLE : View.GONE);

            String filtroExtra = null;

            if (Company.isExtinsa() || Company.isElevabal()) {
                DateFormat format = DateFormat.getDateInstance();

                ViewUtils.fillString(OrdenesTrabajoList.this, R.id.fecha_inicio, format.format(from));
                ViewUtils.fillString(OrdenesTrabajoList.this, R.id.fecha_fin, format.format(to));

                // filtroExtra is appended to the active-OT query. Here it restricts the list to OTs with
                // a Card of tipoEstado 0 whose day falls between from and to, both days included.
                filtroExtra = " AND ordentrabajo.idOT IN (SELECT entityId FROM Card " +
                        "WHERE entityName = 'OT' AND tipoEstado = 0 AND " +
                        "date(Card.fecha) >= date('" + StringUtils.getStringDate("yyyy-MM-dd", from) + "') AND " +
                        "date(Card.fecha) <= date('" + StringUtils.getStringDate("yyyy-MM-dd", to) + "')) ";
            } else if (Company.isBataller()) {
                // SQLite date('now','+1 day') is tomorrow's date, so only orders planned to start
                // up to tomorrow are listed.
                filtroExtra = "AND ordenTrabajo.fechaInicioPrevista <= date('now' ,'+1 day') ";
            } else if (Company.isGta()) {
                listaSpinner.setVisibility(View.VISIBLE);

                // The first letter of the selected label is the type code, so "Avería" gives 'A'
                // and "Mantenimiento" gives 'M'. "Ver Todas" leaves filtroExtra null and lists
                // every type.
                char tipo = listaSpinner.getSelectedItem().toString().charAt(0);

                if (!StringUtils.isEquals(listaSpinner.getSelectedItem().toString(), "Ver Todas")) {
                    filtroExtra = " and OrdenTrabajo.tipoOt = '" + tipo + "'";
                }
            }

            // Buscar ordenes de trabajo activas
            boolean filterRecuperados = Company.isRuiz() || Company.isBeltran() || Company.isMaquinas() || Company.isVertitec();
            // Recovered orders are filtered out only under the listed company flags; filtroExtra
            // may be null.
            List<String[]> items = DataContext.getOrdenesTrabajo().getAllActiveQuery(codigoOperario, filterRecuperados, montaje, filtroExtra);

            if (Company.isJaDelCampo()) {
                if (items != null) {
                    // Keeps one row per group; a null result is passed on to the adapter
                    // unchanged.
                    items = removeDuplicates(items);
                }
            }

            // One flag uses its own row layout; the adapter's boolean arguments are also chosen
            // from company flags and montaje.
            int layoutRow = Company.isBataller() ? R.layout.ots_pending_row_bataller : R.layout.engrases_pending_row;
            adapter = new OrdenesTrabajoAdapter(this, layoutRow, items, Company.isInapelsa() || Company.isInmape() ||
                    Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco(),
                    Company.isRac(), true, montaje);
        } else {

            barcodeButton.setVisibility(View.GONE);

            // Archived orders use the engrases_row layout with the adapter's three boolean options
            // off.
            List<String[]> items = DataContext.getOrdenesTrabajo().getAllArchived(codigoOperario, (Company.isBeltran() || Company.isVertitec()), montaje);
            adapter = new OrdenesTrabajoAdapter(this, R.layout.engrases_row, items, false, false, false, montaje);
        }

        // A new adapter is set on every call, so the list shows the fresh rows and the search
        // filter starts empty.
        lv.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    /**
     * Deja una sola fila por grupo (columna 32); las filas sin grupo se mantienen todas
     */
    private List<String[]> removeDuplicates(List<String[]> items) {
        // Rows with a group in column 32 keep only the first row seen for that group, while rows
        // with a null or empty group are all kept. For example, groups "G1", "G1", "", "G2" give
        // three rows: the first G1 row, the ungrouped row and G2. The original order is kept.
        List<String[]> result = new ArrayList<>();
        Set<String> grupos = new HashSet<>();

        for (String[] rs : items) {
            String grupo = rs[32];
            if (grupo != null && !grupo.isEmpty()) {
                if (!grupos.contains(grupo)) {
                    grupos.add(grupo);
                    result.add(rs);
                }
                continue;
            }
            result.add(rs);
        }

        return result;
    }

    /**
     * Procesa el resultado de las activities lanzadas desde el listado
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The list is rebuilt before any result is handled, so the code lookups below search the
        // current rows.
        super.onActivityResult(requestCode, resultCode, intent);

        fillItems();

        String codigoAparato = null;

        switch (requestCode) {

            case ACTIVITY_EDIT: {
                if (resultCode == RESULT_OK && intent != null) {
                    // RESULT_ID is passed to printing and to getLineaById as a line id; printing
                    // needs a positive value and one of the listed flags.
                    int idOt = intent.getIntExtra("RESULT_ID", -1);

                    if (idOt > 0 && (DorderelApplication.isImprimirTicketAvisos() || Company.isBosa() || Company.isBosaWB() ||
                            Company.isVertitec() || Company.isBidea())) {
                        doPrintTicketByIdLinea(idOt);
                    }

                    // After a saved order under this flag, a pending lubrication for the same
                    // equipment may open next through checkRealizarEngrase.
                    if (Company.isAsmon()) {
                        LineaOT linea = DataContext.getOrdenesTrabajo().getLineaById(idOt);
                        if (linea != null) {
                            checkRealizarEngrase(linea);
                        }
                    }

                    // Every accepted edit starts a full sync; under one flag an extra SyncTask
                    // then runs with argument 5.
                    ViewUtils.syncAll(this);

                    if (Company.isExcelsior()) {

                        try {
                            SyncTask task = new SyncTask(OrdenesTrabajoList.this, R.string.sincronizacion, new OnSyncTaskEvent() {

                                @Override
                                public void onFinish() {
                                }
                            });

                            // Failures starting the extra task are only logged, so the screen
                            // stays usable.
                            task.execute(new Integer[]{5});
                        } catch (Exception ex) {
                            Log.e("EngrasesList -", ex);
                        }

                    }

                }
                break;
            }

            // The picker returns the chosen code under "CodigoAparato"; the order for that code is
            // looked up with a repository opened on the shared database helper.
            case SELECT_APARATO: {
                if (resultCode == RESULT_OK) {
                    if (intent != null) {

                        codigoAparato = intent.getStringExtra("CodigoAparato");

                        if (codigoAparato != null) {

                            RepoOrdenesTrabajo rAvisos = new RepoOrdenesTrabajo(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));
                            OrdenTrabajo ordenTrabajo = rAvisos.getByCodigoAparato(codigoAparato);

                            if (ordenTrabajo != null) {
                                // Opens that order without a line (-1) and without a barcode; a
                                // missing order shows a toast.
                                editOrdenTrabajo(ordenTrabajo.getId(), -1, null);
                            } else {
                                Toast.makeText(this, R.string.no_existe_ot, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            }

            case NFCReaderActivity.REQUEST_CODE: {
                // The equipment code is matched against the rows now in the adapter, so only
                // orders in the current list can open.
                if (resultCode == RESULT_OK) {

                    codigoAparato = intent.getStringExtra("Codigo");
                    String tagNFC = intent.getStringExtra("TagReaded");

                    ArrayAdapter listAdapter = adapter;

                    int idOt = -1;
                    int idLinea = -1;

                    if (codigoAparato != null) {
                        String[] rs = ((OrdenesTrabajoAdapter) listAdapter).findByCodigoAparato(codigoAparato);

                        if (rs != null) {
                            idOt = Integer.parseInt(rs[0]);
                            idLinea = Integer.parseInt(rs[1]);
                        }
                    }

                    // idOt stays -1 when the code is missing or not in the list, which chooses the
                    // toast branch.
                    if (idOt >= 0) {
                        // Send intent to edit
                        editOrdenTrabajo(idOt, idLinea, tagNFC);
                    } else {

                        // The message depends on what was read: an equipment code not in the list,
                        // or a tag with no equipment.
                        if (codigoAparato != null) {
                            Toast.makeText(this, "El código " + tagNFC + " del aparato " + codigoAparato + " no está en la lista de órdenes pendientes", Toast.LENGTH_LONG).show();
                        } else if (tagNFC != null) {
                            Toast.makeText(this, "El código " + tagNFC + " no corresponde a ningún aparato!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            break;

            case IntentIntegrator.REQUEST_CODE: {
                // Scan results are used only on the active list; on the archived list the scan is
                // ignored.
                if (listType == ACTIVE_LIST_TYPE) {
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

                    // handle scan result
                    BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);

                    // An invalid code shows a toast and opens nothing.
                    if (barcodeInfo.isValid()) {

                        if (Company.isAsmon()) {
                            // Under this flag a valid scan also creates a presence record,
                            // whatever it points to.
                            barcodeInfo.createPresencia();
                        }

                        if (barcodeInfo.isOT()) {
                            // An OT barcode must parse as an integer id. Only an open order, with
                            // no end date, yields an equipment code; a closed or unknown order
                            // leads to the not-in-list toast.
                            int idOTBarcode = Integer.parseInt(barcodeInfo.getCodigo());
                            OrdenTrabajo ordenTrabajo = DataContext.getOrdenesTrabajo().getByIdOrdenTrabajo(idOTBarcode);
                            if (ordenTrabajo != null && ordenTrabajo.getFechaFin() == null) {
                                codigoAparato = ordenTrabajo.getCodigoAparato();
                            }
                        } else {
                            codigoAparato = barcodeInfo.getCodigoAparato();
                        }

                        int idOt = -1;
                        int idLinea = -1;

                        if (codigoAparato != null) {
                            // Both scan kinds end as an equipment code that is looked up in the
                            // current rows.
                            String[] rs = ((OrdenesTrabajoAdapter) adapter).findByCodigoAparato(codigoAparato);

                            if (rs != null) {
                                idOt = Integer.parseInt(rs[0]);
                                idLinea = Integer.parseInt(rs[1]);
                            }
                        }

                        if (idOt >= 0) {
                            // Send intent to edit
                            editOrdenTrabajo(idOt, idLinea, barcodeInfo.getBarcode());
                        } else {
                            Toast.makeText(this, "El aparato " + barcodeInfo.getCodigoAparato() + " no está en la lista de órdenes pendientes", Toast.LENGTH_LONG).show();
                        }
                    } else { //Toast a mostrar si el codigo es incorrecto
                        Toast.makeText(this, "Código de barras inválido", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

            case 2000: {

                // A result with code 2000 carries the OT id, line id and barcode under the PARAM_
                // extras; missing ids arrive as -1 and are not forwarded as extras by
                // editOrdenTrabajo2.
                if (resultCode == RESULT_OK && intent != null) {

                    int idOt = intent.getIntExtra("PARAM_ID_REL", -1);
                    int idLinea = intent.getIntExtra("PARAM_ID_REL2", -1);

                    editOrdenTrabajo(idOt, idLinea, intent.getStringExtra("PARAM_BARCODE"));
                }

                break;
            }
        }
    }

    private void doPrintTicketByIdLinea(int idLinea) {

        // Under two flags the user chooses a ticket model from a list and its index is passed to
        // PrintTicketOT; otherwise a yes/no prompt prints model 0.
        if (Company.isVertitec() || Company.isBidea()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(OrdenesTrabajoList.this);
            builder.setTitle("Modelo Ticket")
                    .setItems(R.array.ticket_ot_vertitec_array, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Print failures show the exception message instead of ending the
                                // screen.
                                new PrintTicketOT(OrdenesTrabajoList.this, idLinea, which).print();
                            } catch (Exception e) {
                                Toast.makeText(OrdenesTrabajoList.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(OrdenesTrabajoList.this);
            builder.setMessage(R.string.msg_imprimir_ticket)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    try {
                                        new PrintTicketOT(OrdenesTrabajoList.this, idLinea, 0).print();
                                    } catch (Exception e) {
                                        Toast.makeText(OrdenesTrabajoList.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Abre la ficha de la OT; en Teide comprueba antes la distancia GPS
     *
     * @param idOT
     * @param idLinea
     */
    private void editOrdenTrabajo(int idOT, int idLinea, String barcode) {
        // Under this flag the order opens only if the GPS distance check passes its callback true;
        // false ends the attempt silently.
        if (Company.isTeide()) {
            GPSUtils.checksGPSDistance(idOT, this, "OT", (aBoolean) -> {
                if (!aBoolean) {
                    return;
                }

                editOrdenTrabajo2(idOT, idLinea, barcode);
            });
        } else {
            editOrdenTrabajo2(idOT, idLinea, barcode);
        }
    }

    private void editOrdenTrabajo2(int idOT, int idLinea, String barcode) {
        // When open clock-ins block editing, an open clock-in stops here with a toast.
        if (DorderelApplication.checkFichajesAbiertos()) {
            boolean hasFichaje = DataContext.getFichajes().hasFichajesAbiertos();
            if (hasFichaje) {
                Toast.makeText(this, R.string.msg_fichaje_opened, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (Company.isElevan()) {
            // Under this flag an operator with orders pending recovery may open only one of those
            // orders. With none pending, any order opens.
            List<Integer> otsPendientesRecupar = DataContext.getOrdenesTrabajo().getIdsPendienteRecuperar(DorderelApplication.getCodigoOperario());
            if (!otsPendientesRecupar.isEmpty()) {
                if (!otsPendientesRecupar.contains(idOT)) {
                    Toast.makeText(this, "Ya tienes una orden de trabajo en recuperado, finalízala antes de abrir otra", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }

        // Check GPS
        if (GPSConfig.isRequerirGpsOnEdit() && !ViewUtils.checkGpsEnabled(this)) {
            // When GPS is required for editing and checkGpsEnabled returns false, the form does
            // not open.
            return;
        }

        Intent intent = new Intent(this, FichaOrdenTrabajoActivity.class);

        // Ids are put only when positive, so -1 for a missing line leaves the extra out.
        if (idOT > 0) {
            intent.putExtra("ID_OT", idOT);
        }

        if (idLinea > 0) {
            intent.putExtra("ID_LINEA", idLinea);
        }

        intent.putExtra("ISMONTAJE", montaje);
        // The barcode may be null when the order was opened from the list.
        intent.putExtra("BARCODE", barcode);

        startActivityForResult(intent, ACTIVITY_EDIT);
    }

    /**
     * Muestra el aparato de la OT en el mapa o en Google Maps
     *
     * @param position
     */
    private void showInMap(int position, boolean openInGoogleMaps) {

        // Column 4 is the equipment code and columns 5 and 6 form the address "col5,col6".
        String[] rs = ((OrdenesTrabajoAdapter) adapter).getItem(position);

        String codigoAparato = rs[4];
        String address = String.format("%s,%s", rs[5], rs[6]);

        if (openInGoogleMaps) {
            // The external map gets the equipment record from the local database, found by its
            // code, plus the address; the internal map gets the code and address as extras with
            // view_type 0.
            ViewUtils.showInGoogleMaps(this, DataContext.getAparatos().getByCodigoAparato(codigoAparato),
                    address, null);
        } else {

            Intent intent = new Intent(this, MapViewActivity.class);

            intent.putExtra("view_type", 0);

            intent.putExtra("codigoAparato", codigoAparato);
            intent.putExtra("address", address);

            startActivity(intent);
        }
    }

    /**
     * Obtiene los documentos de la OT seleccionada
     *
     * @param position
     */
    private void showGesDocOT(final int position) {

        // The order's documents are shown in OnlineActivity from a server page built from the
        // service URL and the OT id.
        OrdenTrabajo ot = getOTByPosition(position);

        Intent gesDocOT = new Intent().setClass(OrdenesTrabajoList.this, OnlineActivity.class);
        // The title reads ejercicio/negocio/numOT of the order.
        gesDocOT.putExtra("PARAM_TITLE", "Documentos OT: " + ot.getEjercicio() + "/" + ot.getNegocio() + "/" + ot.getNumOT());
        gesDocOT.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() +
                "/Mobile/GesDocOT?id=" + ot.getIdOT() + "&url=" + DorderelApplication.getServiceUrl());
        gesDocOT.putExtra("HIDE_ACTION_BAR_ACTIONS", true);

        startActivity(gesDocOT);
    }

    /**
     * Obtiene las observaciones de la OT seleccionada
     *
     * @param position
     */
    private void showObservaciones(int position) {
        OrdenTrabajo ot = getOTByPosition(position);

        // Nothing is shown when the order is not found or has no observations.
        if (ot != null) {
            if (!StringUtils.isEmpty(ot.getObservaciones())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(ot.getObservaciones())
                        .setCancelable(true)
                        .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    private OrdenTrabajo getOTByPosition(int position) {
        // Reads column 0 of the row at position and loads the order; a missing row or id returns
        // null. A non-numeric id throws NumberFormatException.
        String[] rs = ((OrdenesTrabajoAdapter) this.getListView().getAdapter()).getItem(position);

        if (rs != null) {
            String sID = rs[0];

            if (sID != null) {
                int id = Integer.parseInt(sID);
                return DataContext.getOrdenesTrabajo().getById(id);
            }
        }

        return null;
    }

    /**
     * Reasigna el operario de la OT seleccionada
     *
     * @param position
     */
    private void reassignOperator(final int position) {
        try {
            // Any failure in this method shows the reassign-error toast and is logged.
            final OrdenTrabajo ot = getOTByPosition(position);

            if (ot == null) {
                return;
            }

            // The candidates share a delegation with the order's current operator; a null list
            // ends the method.
            final List<User> users = DataContext.getUsers().getAllBySameDelegacion(ot.getCodigoOperario());

            if (users == null) {
                return;
            }

            User userApa = new User();
            userApa.setUsername("*");
            userApa.setName(this.getString(R.string.asign_zona_apa));

            // The "*" entry goes first, so dialog index 0 maps to it and every other index maps to
            // the same user in the list used for the labels.
            users.add(0, userApa);

            String[] items = DataContext.getUsers().getFriendlyList(users);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getString(R.string.operario_seleccion));

            builder.setItems(items, (dialog, item) -> {

                final User user = users.get(item);

                if (user != null) {
                    // Choosing the current operator (compared ignoring case) does nothing.
                    if (!ot.getCodigoOperario().equalsIgnoreCase(user.getUsername())) {

                        // "*" gets its own question; any other user is named in the question.
                        String text = StringUtils.isEquals(user.getUsername(), "*") ? getString(R.string
                                .ots_reasign_pregunta) : getString(R.string.ots_reasign_pregunta2) + " " + user.getUsername() + "?";

                        AlertDialog.Builder builder1 = new AlertDialog.Builder(OrdenesTrabajoList.this);
                        builder1.setMessage(text)
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Sí",
                                (dialog1, id) -> changeUser(ot, user)).setNegativeButton("Cancelar", (dialog12, id) -> dialog12.cancel());

                        AlertDialog alert = builder1.create();
                        alert.show();
                    }
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            // Reports setup failures only; errors in the confirmation callbacks occur after this
            // method has returned.
            Toast.makeText(this, R.string.ot_reasign_error, Toast.LENGTH_LONG).show();
            Log.e(TAG, e);
        }
    }

    /**
     * Abre el listado de trabajos de la OT seleccionada
     *
     * @param position
     */
    private void verTrabajos(int position) {
        // Column 0 of the row is the OT id sent to the work list.
        int otID = Integer.parseInt(((OrdenesTrabajoAdapter) adapter).getItem(position)[0]);

        Intent trabajosList = new Intent(this, VerTrabajosOTList.class);
        trabajosList.putExtra("PARAM_ID", otID);
        startActivity(trabajosList);
    }

    /**
     * Cambia el operario al que está asignado la OT
     *
     * @param ot
     * @param user
     */
    private void changeUser(final OrdenTrabajo ot, final User user) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                SyncData syncData = new SyncData(OrdenesTrabajoList.this);
                // The reassignment runs off the main thread; the list reloads only when it
                // succeeds.
                return syncData.changeOTUser(ot, user);
            }

            @Override
            protected void onPostExecute(final Boolean success) {

                if (success) {
                    fillItems();
                }
            }
        }.execute();
    }

    private void desvincularOperario(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OrdenesTrabajoList.this);

        builder.setMessage("¿Desea quitar la OT de la PDA?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Unlinking runs only after the user confirms.
                                doDesvincula(position);
                            }
                        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void doDesvincula(int position) {

        final OrdenTrabajo ot = getOTByPosition(position);

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                SyncData syncData = new SyncData(OrdenesTrabajoList.this);
                // Calls changeOTUser with a null user; the list reloads only on success.
                return syncData.changeOTUser(ot, null);
            }

            @Override
            protected void onPostExecute(final Boolean success) {

                if (success) {
                    fillItems();
                }
            }
        }.execute();
    }

    private void checkRealizarEngrase(final LineaOT linea) {
        // The form's result is first used as a line id; its OT must exist and have equipment
        // before anything is downloaded.
        final OrdenTrabajo ot = DataContext.getOrdenesTrabajo().getByIdOrdenTrabajo(linea.getIdOT());
        if (ot != null) {
            if (!StringUtils.isEmpty(ot.getCodigoAparato())) {
                new AsyncTask<Void, Void, Integer>() {

                    @Override
                    protected Integer doInBackground(Void... params) {

                        Calendar calendar = Calendar.getInstance();
                        String year = String.valueOf(calendar.get(Calendar.YEAR));
                        // Calendar.MONTH counts from 0, so 1 is added, giving March as "3" with no
                        // leading zero.
                        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);

                        SyncData syncData = new SyncData(OrdenesTrabajoList.this);
                        return syncData.checkEngrases(false, ot.getCodigoAparato(), year, month);
                    }

                    @Override
                    protected void onPostExecute(Integer result) {

                        // When the download returns more than 0 results, the local lubrication for
                        // that equipment opens if it is still open.
                        if (result > 0) {

                            Engrase engrase = DataContext.getEngrases().getByCodigoAparato(ot.getCodigoAparato());
                            realizaEngrase(engrase, linea.getId());
                        }
                    }
                }.execute();
            }
        }
    }

    private void realizaEngrase(Engrase engrase, int idLinea) {

        // Only a lubrication with no end date is opened; otherwise nothing happens.
        if (engrase != null && engrase.getFechaFin() == null) {

            Intent intent = new Intent(this, FichaGrupoEngraseActivity.class);

            intent.putExtra("ID_ENGRASE", engrase.getId());
            intent.putExtra("PARAM_IS_FROM_PARTE", "O" + idLinea);
            startActivityForResult(intent, ACTIVITY_EDIT);
        }
    }

    private void asignarOperarios(int position) {

        OrdenTrabajo ot = getOTByPosition(position);

        Intent i = new Intent(this, OperariosList.class);
        // Operator "0008" is passed as PARAM_EXCEPT.
        i.putExtra("PARAM_EXCEPT", "0008");
        i.putExtra("PARAM_IDOT", ot.getIdOT());
        i.putExtra("PARAM_NUMOT", ot.getNumOT());
        startActivityForResult(i, RESULT_OPE_LIST);
    }

    private void materialPedido(int position) {
        OrdenTrabajo ot = getOTByPosition(position);

        // The material status can be set once: any non-empty value, ordered or received, blocks
        // both options.
        if (ot.getMaterialPedidoRecibido() != null && !ot.getMaterialPedidoRecibido().isEmpty()) {
            Toast.makeText(this, "Ya se ha marcado la opción de material", Toast.LENGTH_LONG).show();
        } else {
            ot.setMaterialPedidoRecibido("Material Pedido");
            DataContext.getOrdenesTrabajo().update(ot);

            // The new status is saved locally first, then sent in the background; the send's
            // outcome is not shown.
            updateMaterialPedidoRecibido(ot.getNumOT(), ot.getIdOT(), ot.getMaterialPedidoRecibido());
        }
    }

    private void materialRecibido(int position) {
        OrdenTrabajo ot = getOTByPosition(position);

        if (ot.getMaterialPedidoRecibido() != null && !ot.getMaterialPedidoRecibido().isEmpty()) {
            Toast.makeText(this, "Ya se ha marcado la opción de material", Toast.LENGTH_LONG).show();
        } else {
            ot.setMaterialPedidoRecibido("Material Recibido");
            DataContext.getOrdenesTrabajo().update(ot);

            updateMaterialPedidoRecibido(ot.getNumOT(), ot.getIdOT(), ot.getMaterialPedidoRecibido());
        }
    }

    private void updateMaterialPedidoRecibido(final String numOT, final int idOT, final String materialPedidoRecibido) {

        // The call runs off the main thread; the task returns null and onPostExecute does nothing.
        new AsyncTask<Date, Void, String>() {
            @Override
            protected String doInBackground(Date... date) {

                SyncData syncData = new SyncData(OrdenesTrabajoList.this);
                syncData.updateMaterialPedidoRecibido(numOT, idOT, materialPedidoRecibido);

                return null;
            }

            @Override
            protected void onPostExecute(String result) {

            }
        }.execute(new Date());
    }

    private void historialAparato(int position) {
        OrdenTrabajo ot = getOTByPosition(position);

        // Opens the notice history for the order's equipment when the order is found.
        if (ot != null) {
            Intent intent = new Intent(this, ConsultaAvisosActivity.class);
            intent.putExtra("PARAM_CODIGO_APARATO", ot.getCodigoAparato());
            startActivity(intent);
        }
    }

    /**
     * Abre una OT si primero comprueba si hay conexion
     *
     * @param idOt
     * @param idLinea
     */
    private void editOrdenTrabajoWithNetwork(final int idOt, final int idLinea, final String barcode) {

        // The connection test runs off the main thread because it may reach the server. Only a
        // positive result opens the order; otherwise a toast explains.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                SyncData syncData = new SyncData(OrdenesTrabajoList.this);
                return syncData.hasConnection();
            }

            @Override
            protected void onPostExecute(final Boolean connected) {

                if (connected) {
                    editOrdenTrabajo(idOt, idLinea, barcode);
                } else {
                    Toast.makeText(OrdenesTrabajoList.this, "No tienes conexión a Internet", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void processOrdenTrabajoClick(int idOT) {

        // The id is looked up with getByIdOrdenTrabajo; an order that is not found opens nothing.
        OrdenTrabajo ordenTrabajo = DataContext.getOrdenesTrabajo().getByIdOrdenTrabajo(idOT);
        if (ordenTrabajo == null) {
            return;
        }

        int idLinea = -1;

        // The chosen line is the first open line (no end date) whose start is now or later. With
        // none, -1 opens the order without a line.
        if (ordenTrabajo.getLineas() != null && !ordenTrabajo.getLineas().isEmpty()) {
            if (ordenTrabajo.getLineas().stream().anyMatch(linea -> !linea.getFechaInicio().before(new Date()) && linea.getFechaFin() == null)) {
                idLinea = ordenTrabajo.getLineas().stream()
                        .filter(linea -> !linea.getFechaInicio().before(new Date()) && linea.getFechaFin() == null)
                        .findFirst().get().getId();
            }
        }

        // Indica si la OT no tiene recuperados
        boolean sinRecuperados = !DataContext.getOrdenesTrabajo().hasRecuperados(ordenTrabajo);

        // As in the row tap, the GPS alert does not stop the order from opening.
        if (GPSConfig.isRequerirGpsOnStart()) {
            if (!ViewUtils.isGpsEnabled(OrdenesTrabajoList.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OrdenesTrabajoList.this);
                builder.setMessage(R.string.gps_activar).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(getString(R.string.Aceptar), (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                UserTracker tracker = new UserTracker(OrdenesTrabajoList.this);
                tracker.creaRegistroGPS();
            }
        }

        if ((DorderelApplication.isRequerirEditarAvisoPorCB() || Company.isDaber() ||
                Company.isIberia()) && !Company.isOmega() && !Company.isBeltran() &&
                !Company.isPlamber() && !sinRecuperados && !StringUtils.isEmpty(ordenTrabajo.getCodigoAparato())) {
            // The code prompt needs an equipment code, none of the excluded flags, and the order
            // to have recovered entries, since sinRecuperados must be false.
            ViewUtils.promptCode(OrdenesTrabajoList.this, ordenTrabajo.getCodigoAparato(), "O", "E", Company.noPromptCode(), ordenTrabajo.getId(), idLinea, false);
        } else {
            // Send intent to edit
            editOrdenTrabajo(ordenTrabajo.getId(), idLinea, null);
        }
    }

    private void loadDelegacionesSpinnerCatalana() {
        // The delegation spinner is only for the active list; the archived list hides it and shows
        // no dialog.
        if (listType != ACTIVE_LIST_TYPE) {
            ViewUtils.setVisibility(this, R.id.delegacion, View.GONE);
            return;
        }

        // The dialog's choice is copied into the spinner and the list reloads.
        SpinnerDialogCallback callback = (result) -> {
            ViewUtils.setSpinnerItem(OrdenesTrabajoList.this, R.id.delegacion, result);
            fillItems();
        };
        // Spinner labels follow the order of delegaciones, so a spinner position matches the same
        // index in that list.
        String[] descripcionDelegaciones = delegaciones.stream().map(Delegacion::getDescripcion).toArray(String[]::new);

        ViewUtils.setVisibility(this, R.id.delegacion, View.VISIBLE);
        ViewUtils.setSpinnerAdapter(this, R.id.delegacion, descripcionDelegaciones);
        // Each later spinner selection reloads the list, as the dialog callback does.
        ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.delegacion, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fillItems();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The dialog opens every time the active list is created, with the descriptions and texts
        // for title, prompt and error.
        DelegacionAlertDialogFragment delegacionDialog = DelegacionAlertDialogFragment.newInstance(callback, descripcionDelegaciones,
                getString(R.string.delegacion), getString(R.string.seleccionar_delegacion), getString(R.string.delegacion_error));
        delegacionDialog.show(getFragmentManager(), "delegacion_dialog");
    }
}
