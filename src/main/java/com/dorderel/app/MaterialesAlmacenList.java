/*
 * Shows the signed-in operator's warehouse material assignments as a list whose rows and actions
 * depend on a list type taken from saved state or the launching intent. loadItems first syncs with
 * the server on a background task, sending local material data and then checking assignments, and
 * afterwards calls fillItems. fillItems alone only redraws: it queries the local repository with
 * an optional SQL filter and installs a new adapter. Row taps, context menu entries, barcode scans
 * and the action bar lead to edit screens, confirmation dialogs or server calls, and most of them
 * end in loadItems or fillItems so the list shows the change. Behaviour branches throughout on
 * Company predicates, and the editing and numMateriales fields carry state between callbacks.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.app.adapters.LineasMaterialesAlmacenAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.data.DatabaseHelper;
import com.dorderel.data.RepoMaterialesAlmacen;
import com.dorderel.models.LineaMaterialAlmacen;
import com.dorderel.models.MaterialAlmacen;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MaterialesAlmacenList extends ListActivity {

    /**
     * Values stored under LIST_TYPE. They choose the layout, which buttons and menu entries
     * appear, and which flags the repository query receives.
     */
    public static final int ACTIVE_LIST_TYPE = 1;
    public static final int ARCHIVED_LIST_TYPE = 2;
    public static final int SENT_LIST_TYPE = 3;
    public static final int ASSIGN_LIST_TYPE = 4;
    public static final int ANULED_LIST_TYPE = 5;
    public static final int TRASPASO_LIST_TYPE = 6;
    /**
     * Keys for extras and saved state. PARAM_CODIGO carries the chosen movement code back to a
     * caller when a transfer is confirmed, and DO_FILL_ITEMS is the broadcast action that triggers
     * a reload.
     */
    public static final String LIST_TYPE = "LIST_TYPE";
    public static final String PARAM_CODIGO = "PARAM_CODIGO";
    public static final String PARAM_CODIGO_APARATO = "PARAM_CODIGO_APARATO";
    public static final String DO_FILL_ITEMS = "DO_FILL_ITEMS";
    /**
     * Request codes for startActivityForResult and the scanner. onActivityResult tells the flows
     * apart only by these values, so each must differ from the others.
     */
    private static final int CB_PASAR_SALIDA = 99;
    private static final int ACTIVITY_EDIT = 0;
    /**
     * Context menu item IDs, consecutive from Menu.FIRST + 1 so each entry is distinct.
     * onContextItemSelected switches on them.
     */
    private static final int DELETE_ID = Menu.FIRST + 1;
    private static final int MARK_AS_DELIVERED = DELETE_ID + 1;
    private static final int MARK_AS_SENT = DELETE_ID + 2;
    private static final int REASIGNAR_OPERARIO_ID = DELETE_ID + 3;
    private static final int DEVOLVER_MATERIAL = DELETE_ID + 4;

    private static final int CB_END_REQUEST_CODE = 0xC0DE;

    //Variables Static
    public static LineasMaterialesAlmacenAdapter adapter_static;
    /**
     * position_item and adapter_static hold the row position and adapter last used by
     * marcarEnviarAlmacen or marcarComoEntregado. Because they are static they outlive this
     * activity instance and keep pointing at the old adapter after fillItems installs a new one.
     */
    public static int position_item;

    /**
     * Starts as the active list. onCreate overwrites it from saved state or extras.
     */
    private int listType = ACTIVE_LIST_TYPE;
    /**
     * Only the progress dialog created by loadItems is stored here, so onPause can dismiss it
     * before the window goes away.
     */
    private ProgressDialog dialog;
    /**
     * Set to true when an edit screen opens and never reset in this class. From then on onResume
     * does not reload, and refreshing relies on onActivityResult.
     */
    private boolean editing;
    private String codigoAparato;
    /**
     * Units chosen in the return dialog. The stepper buttons, the confirmation message and the
     * save handler all read this one field, and each new dialog resets it to 1.
     */
    private int numMateriales = 1;
    /**
     * Whether the filter panel is open. fillItems applies the search fields only while this is
     * true.
     */
    private boolean showFilters;
    /**
     * Registered only when Company.isAlapont() holds. Any DO_FILL_ITEMS broadcast then triggers a
     * full sync and refill.
     */
    private final BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadItems();

        }
    };


    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Saved state takes priority, so a recreated activity keeps the list type and device code
        // it showed before.
        if (icicle != null && icicle.containsKey(LIST_TYPE)) {
            listType = icicle.getInt(LIST_TYPE);
            codigoAparato = icicle.getString(PARAM_CODIGO_APARATO);
        } else if (getIntent() != null) {
            // When the intent carries no extras, the defaults stay in place.
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                listType = extras.getInt(LIST_TYPE);
                codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
            }
        }

        // The assign list has its own layout with an action bar. Home returns to MainActivity, and
        // the add action opens a blank material form. The title depends on Company.isElevabal().
        if (listType == ASSIGN_LIST_TYPE) {
            this.setContentView(R.layout.asignar_materiales_almacen_list);
            ActionBar ab = findViewById(R.id.actionbar);

            if (Company.isElevabal()) {
                ab.setTitle("Rebajar Asignaciones");
            } else {
                ab.setTitle("Asignar Materiales");
            }
            ab.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
            ab.addAction(new AddMaterialTraspasadoAction());
        } else
            this.setContentView(R.layout.materiales_almacen_list);

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());

        // Scanning and filtering are offered only on the active and transfer lists. Every other
        // type hides both buttons.
        if (listType == ACTIVE_LIST_TYPE || listType == TRASPASO_LIST_TYPE) {
            final ImageButton imgBarcode = (ImageButton) findViewById(R.id.btnBarcode);
            imgBarcode.setOnClickListener(v -> new IntentIntegrator(MaterialesAlmacenList.this).initiateScan());

            final Button btnFiltrar = (Button) findViewById(R.id.btnFiltrar);
            // Pressing while the panel is open first refills using the current search fields,
            // because showFilters is still true at that call, and then hides the panel. Pressing
            // while it is closed only shows the panel.
            btnFiltrar.setOnClickListener(v -> {
                if (showFilters) {
                    fillItems();
                }

                showFilters = !showFilters;
                ViewUtils.setVisibility(MaterialesAlmacenList.this, R.id.frame_filtros, showFilters ? View.VISIBLE : View.GONE);
            });

            // This extra scan button sets CB_PASAR_SALIDA, so its result opens the movement info
            // dialog in onActivityResult instead of the delivery flow.
            if (Company.isAlapont()) {
                final ImageButton imgAlapont = (ImageButton) findViewById(R.id.btnAlapont);
                imgAlapont.setOnClickListener(v -> {
                    IntentIntegrator integrator = new IntentIntegrator(MaterialesAlmacenList.this);
                    integrator.setRequestCode(CB_PASAR_SALIDA);
                    integrator.initiateScan();
                });
                imgAlapont.setVisibility(View.VISIBLE);
            }
        } else {
            ViewUtils.setVisibility(this, R.id.btnBarcode, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnFiltrar, View.GONE);
        }

        // Active and transfer lists show the pending message when empty. Every other type shows
        // the finished message.
        ViewUtils.fillString(this, android.R.id.empty, listType == ACTIVE_LIST_TYPE || listType == TRASPASO_LIST_TYPE ? "No hay asignaciones pendientes" : "No hay asignaciones finalizadas");

        if (Company.isAlapont()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(DO_FILL_ITEMS);
            registerReceiver(intentReceiver, filter);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so onCreate can restore the same list type and device code after recreation.
        outState.putInt(LIST_TYPE, listType);
        outState.putString(PARAM_CODIGO_APARATO, codigoAparato);
    }

    @Override
    protected void onResume() {
        // When Company.isAsvall() holds, the list is refilled from local data without a sync.
        // Otherwise loadItems syncs first.
        if (!editing) {
            if (Company.isAsvall()) {
                fillItems();
            } else {
                loadItems();
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Closes without setting a result, so a caller waiting in startActivityForResult receives
        // RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onPause() {
        // Dismissing here keeps a visible progress dialog from outliving the activity window.
        // Errors from a dialog that is already detached are ignored.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception ignore) {
        }

        super.onPause();
    }

    /**
     * Shows a non-cancelable spinner, sends pending local material data on a background thread and
     * then checks assignments against the server with no movement code. The returned count is not
     * used.
     */
    private void loadItems() {
        dialog = new ProgressDialog(MaterialesAlmacenList.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage("Obteniendo materiales...");
        dialog.show();

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                final SyncData syncData = new SyncData(MaterialesAlmacenList.this);
                syncData.sendMaterialesAlmacen();
                return syncData.checkMaterialesAlmacen(null);
            }

            protected void onPostExecute(Integer result) {
                try {
                    // The dialog may already be null if onPause dismissed it while the task ran.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception ignore) {
                }

                // fillItems reads the local tables the sync just updated, so it runs only after
                // doInBackground has finished.
                fillItems();
            }

        }.execute();
    }

    /**
     * Builds an optional SQL WHERE fragment, picks a repository query and replaces the adapter
     * with a fresh one. Nothing happens when no operator code is set.
     */
    private void fillItems() {
        final String codigoOperario = DorderelApplication.getCodigoOperario();
        if (codigoOperario == null) {
            return;
        }

        List<MaterialAlmacen> items;
        String filter = null;
        // Each non-empty search field adds a LIKE condition through StringUtils.addWhere. Single
        // quotes are doubled so the text stays inside the literal, for example O'Neil becomes
        // '%O''Neil%'.
        if (showFilters) {
            final String domicilioAparato = ViewUtils.getStringView(this, R.id.search_domicilio, null);
            final String poblacionAparato = ViewUtils.getStringView(this, R.id.search_poblacion, null);
            final String numOT = ViewUtils.getStringView(this, R.id.search_ot, null);
            // This local hides the codigoAparato field only inside the filter block. The getAll
            // call below still receives the field.
            final String codigoAparato = ViewUtils.getStringView(this, R.id.search_codigo, null);

            if (!StringUtils.isEmpty(domicilioAparato)) {
                filter = StringUtils.addWhere(filter, " codigoAparato IN (SELECT codigoAparato FROM Aparato WHERE domicilioAparato LIKE '%" + domicilioAparato.replace("'", "''") + "%') ");
            }

            if (!StringUtils.isEmpty(poblacionAparato)) {
                filter = StringUtils.addWhere(filter, " codigoAparato IN (SELECT codigoAparato FROM Aparato WHERE poblacionAparato LIKE '%" + poblacionAparato.replace("'", "''") + "%') ");
            }

            if (!StringUtils.isEmpty(codigoAparato)) {
                filter = StringUtils.addWhere(filter, " codigoAparato LIKE '%" + codigoAparato.replace("'", "''") + "%' ");
            }

            if (!StringUtils.isEmpty(numOT)) {
                filter = StringUtils.addWhere(filter, " numOT LIKE '%" + numOT.replace("'", "''") + "%' ");
            }
        }

        // When Company.isSerki() or isElevabal() holds and the signed-in user is a supervisor,
        // rows also match work orders that user supervises. jefe is then passed on to getAll.
        boolean jefe = false;
        if (Company.isSerki() || Company.isElevabal()) {
            User user = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
            if (user.isSupervisor()) {
                jefe = true;
                filter = StringUtils.addWhere(filter, " (codigoOperario = '" + user.getUsername() + "' OR idOT IN (SELECT idOT FROM OrdenTrabajo WHERE supervisor = '" + user.getUsername() + "')) ");
            }
        }

        // getAllAsvall takes only the operator and two flags derived from the list type, so the
        // filter text built above is not used on this path.
        if (Company.isAsvall()) {
            final RepoMaterialesAlmacen repoMaterialesAlmacen = DataContext.getMaterialesAlmacen();
            items = repoMaterialesAlmacen.getAllAsvall(codigoOperario, listType != ACTIVE_LIST_TYPE, listType == SENT_LIST_TYPE);
        } else {
            // The assign list is limited to movements with at least one line whose cantidad3 is
            // above zero.
            if (listType == ASSIGN_LIST_TYPE) {
                filter = StringUtils.addWhere(filter, " codMov IN (SELECT codMov FROM LineaMaterialAlmacen WHERE cantidad3 > 0) ");
            }
            final RepoMaterialesAlmacen repoMaterialesAlmacen = DataContext.getMaterialesAlmacen();
            // The second argument is true for the active, transfer and assign lists. The fifth is
            // true only for the anulled list.
            items = repoMaterialesAlmacen.getAll(codigoOperario, listType == ACTIVE_LIST_TYPE || listType == TRASPASO_LIST_TYPE || listType == ASSIGN_LIST_TYPE, codigoAparato, filter, ANULED_LIST_TYPE == listType, jefe);
        }
        // The fourth argument is false only for the archived list. A new adapter is set on every
        // call.
        final LineasMaterialesAlmacenAdapter adapter = new LineasMaterialesAlmacenAdapter(MaterialesAlmacenList.this, R.layout.materiales_almacen_row, items, listType != ARCHIVED_LIST_TYPE, Company.isAsvall());
        setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // With Company.isElevabal(), taps on the transfer and assign lists ask for confirmation.
        // Every other tap on a row opens the edit screen.
        final LineasMaterialesAlmacenAdapter adapter = (LineasMaterialesAlmacenAdapter) l.getAdapter();
        final MaterialAlmacen item = adapter.getItem(position);

        // On a confirmed transfer, every line needs cantidadSalida above zero; otherwise a toast
        // is shown and nothing else happens. When all lines pass, or there are none, finish(item)
        // returns the movement code to the caller.
        if (Company.isElevabal() && listType == TRASPASO_LIST_TYPE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("¿Quieres Traspasar los materiales de esta Asignacion?")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)

                    .setPositiveButton(R.string.yes,
                            (dialog, which) ->
                            {
                                if (item != null) {
                                    if (item.getLineas().size() > 0) {

                                        for (LineaMaterialAlmacen line : item.getLineas()) {
                                            if (line.getCantidadSalida() <= 0) {
                                                Toast.makeText(this, "Todas las lineas tienen que tener cantidad de salida", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }
                                    }

                                    finish(item);
                                }

                            })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
            builder.create().show();
        } else if (Company.isElevabal() && listType == ASSIGN_LIST_TYPE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("¿Desea Rebajar esta Asignacion?")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)

                    .setPositiveButton(R.string.yes,
                            (dialog, which) ->
                            {
                                if (item != null && item.getLineas().size() > 0) {
                                    for (LineaMaterialAlmacen line : item.getLineas()) {
                                        if (line.getCantidad2() > 0) {
                                            Rebajar(item);
                                            break;
                                        } else
                                            Toast.makeText(this, "Linea con Cantidad disponible igual a 0", Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
            builder.create().show();
        } else if (item != null) {
            editMaterial(item.getId(), item.getCodMov());
        }
    }


    /**
     * codMov is the movement code to refresh from the server, and it is used only for Asvall. For
     * other companies the edit screen opens at once.
     */
    private void editMaterial(int idSolicitud, String codMov) {
        // Set before the form starts so onResume does not reload the list behind it.
        editing = true;

        // With Company.isAsvall(), the movement is refreshed from the server first and the form
        // opens in onPostExecute. codMov may be null, as in the scan flow.
        if (Company.isAsvall()) {
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    final SyncData syncData = new SyncData(MaterialesAlmacenList.this);
                    syncData.checkMaterialesAlmacen(codMov);
                    return 0;
                }

                protected void onPostExecute(Integer result) {
                    startSolicitud(idSolicitud);
                }

            }.execute();
        } else {
            Intent i = new Intent(MaterialesAlmacenList.this, FichaMaterialAlmacenActivity.class);
            // ID is added only for positive ids, so a non-positive value opens the form without
            // one, as nuevoMaterial does.
            if (idSolicitud > 0) {
                i.putExtra("ID", idSolicitud);
            }

            // Tells the form it was opened from the assign list.
            if (listType == ASSIGN_LIST_TYPE) {
                i.putExtra("PARAM_IS_ASIGNACION_MATERIAL", true);
            }

            startActivityForResult(i, ACTIVITY_EDIT);
        }
    }

    /**
     * Builds the same intent as the non-Asvall branch of editMaterial, without the assign flag.
     * Both use ACTIVITY_EDIT, so a RESULT_OK return resyncs the list.
     */
    private void startSolicitud(int id) {
        Intent i = new Intent(MaterialesAlmacenList.this, FichaMaterialAlmacenActivity.class);
        if (id > 0) {
            i.putExtra("ID", id);
        }
        startActivityForResult(i, ACTIVITY_EDIT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Non-archived lists get deliver, cancel and, with Company.isAlapont(), reassign, or only
        // send when Company.isAsvall() holds. Archived lists get the return entry only with
        // Company.isAlapont().
        if (listType != ARCHIVED_LIST_TYPE) {
            if (!Company.isAsvall()) {
                if (Company.isAlapont()) {
                    // With Company.isAlapont(), deliver is offered only for rows whose situation
                    // is "D".
                    final AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    final LineasMaterialesAlmacenAdapter adapter = (LineasMaterialesAlmacenAdapter) getListView().getAdapter();
                    final MaterialAlmacen item = adapter.getItem(adapterInfo.position);
                    if (item != null && StringUtils.isEquals(item.getSituacion(), "D")) {
                        menu.add(0, MARK_AS_DELIVERED, 0, R.string.menu_marcar_entregado);
                    }
                } else {
                    menu.add(0, MARK_AS_DELIVERED, 0, R.string.menu_marcar_entregado);
                }
                menu.add(0, DELETE_ID, 1, R.string.anular_asignacion);
                if (Company.isAlapont()) {
                    menu.add(0, REASIGNAR_OPERARIO_ID, 1, R.string.menu_cambiar_operario);
                }
            } else {
                menu.add(0, MARK_AS_SENT, 0, R.string.menu_marcar_enviado);
            }
        } else if (Company.isAlapont()) {
            menu.add(0, DEVOLVER_MATERIAL, 0, R.string.devolver_material);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row id from the menu info is passed on, and every handler uses it as an adapter
        // position.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int id = (int) info.id;

        switch (item.getItemId()) {
            // Cancelling asks for confirmation first. deleteMaterial runs only on yes.
            case DELETE_ID:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("¿Desea anular la solicitud de material?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.si,
                                (dialog, idx) -> {
                                    deleteMaterial(id);
                                })
                        .setNegativeButton(R.string.no, (dialog, idx) -> dialog.cancel());
                builder.create().show();
                break;
            case MARK_AS_DELIVERED:
                marcarComoEntregado(id);
                break;
            case MARK_AS_SENT:
                marcarEnviarAlmacen(((int) info.id));
                break;
            case REASIGNAR_OPERARIO_ID:
                // Returns here without calling the superclass, unlike the other entries.
                reassignOperator((int) info.id);
                return true;
            case DEVOLVER_MATERIAL:
                // One line with a positive quantity goes straight to the return dialog, and
                // several lines open a picker first. A single line with zero quantity, or no
                // lines, only shows a toast.
                if (Company.isAlapont()) {
                    final LineasMaterialesAlmacenAdapter adapterMaterial = (LineasMaterialesAlmacenAdapter) getListView().getAdapter();
                    final MaterialAlmacen itemMaterialAlmacen = adapterMaterial.getItem(id);
                    if (itemMaterialAlmacen.getLineas().size() == 1 && itemMaterialAlmacen.getLineas().get(0).getCantidad() > 0) {
                        devolverMaterialAlmacen(itemMaterialAlmacen, 0);
                    } else if (itemMaterialAlmacen.getLineas().size() > 1) {
                        seleccionarLineaMaterialAlmacen(itemMaterialAlmacen);
                    } else {
                        Toast.makeText(this, "No hay lineas para este Material Almacen", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
        }

        // Entries that break out of the switch return the superclass result.
        return super.onContextItemSelected(item);
    }

    /**
     * Lists only lines whose quantity is above zero. descripciones and lineasVisibles are filled
     * in the same order, so a clicked position picks the matching line.
     */
    private void seleccionarLineaMaterialAlmacen(MaterialAlmacen materialAlmacen) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.seleccionar_articulos_list);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setTitle("Seleccionar Artículo");
        }

        final ListView lineas = (ListView) dialog.findViewById(R.id.lines);
        final List<String> descripciones = new ArrayList<>();
        final List<LineaMaterialAlmacen> lineasVisibles = new ArrayList<>();
        for (LineaMaterialAlmacen lineaMaterialAlmacen : materialAlmacen.getLineas()) {
            if (lineaMaterialAlmacen.getCantidad() > 0) {
                descripciones.add(StringUtils.addLine(null, String.format("%s", lineaMaterialAlmacen.getDescripcionArticulo())));
                lineasVisibles.add(lineaMaterialAlmacen);
            }
        }

        final ArrayAdapter<String> adapterArticulos = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, descripciones);
        lineas.setAdapter(adapterArticulos);
        lineas.setOnItemClickListener((parent, view, position, id) -> {
            LineaMaterialAlmacen lineaMaterialAlmacen = lineasVisibles.get(position);
            // Only lines with quantity are listed, so map back to the line's index in the material
            devolverMaterialAlmacen(materialAlmacen, materialAlmacen.getLineas().indexOf(lineaMaterialAlmacen));
        });

        dialog.show();
    }

    /**
     * position is an index into materialAlmacen.getLineas(). A stepper picks a count from 1 up to
     * the line quantity, and a second dialog confirms before the change is saved locally.
     */
    private void devolverMaterialAlmacen(MaterialAlmacen materialAlmacen, int position) {
        numMateriales = 1;
        final LineaMaterialAlmacen idResult = materialAlmacen.getLineas().get(position);

        //Dialogo para elegir cuantos materiales devolver.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.devolver_material_dialog);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setTitle("Devolver Material");
        }

        final TextView txtNombreArticulo = (TextView) dialog.findViewById(R.id.txtNombreArticulo);
        txtNombreArticulo.setText(idResult.getDescripcionArticulo());

        final EditText numFinal = (EditText) dialog.findViewById(R.id.numMateriales);
        // TYPE_NULL keeps the keyboard from appearing, so only the buttons change the count.
        numFinal.setInputType(InputType.TYPE_NULL);
        numFinal.setText(String.valueOf(numMateriales));

        final Button btnIncrementar = (Button) dialog.findViewById(R.id.btnIncrementar);
        final Button btnDecrementar = (Button) dialog.findViewById(R.id.btnDecrementar);

        final Button btnAceptar = (Button) dialog.findViewById(R.id.btnAceptar);
        final Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);

        // Sets the button states for the starting count of 1.
        desactivarBotonesDevolverMaterial(idResult.getCantidad(), btnIncrementar, btnDecrementar);

        btnIncrementar.setOnClickListener(v ->
        {
            numFinal.setText(String.valueOf(++numMateriales));
            desactivarBotonesDevolverMaterial(idResult.getCantidad(), btnIncrementar, btnDecrementar);
        });

        btnDecrementar.setOnClickListener(v ->
        {
            numFinal.setText(String.valueOf(--numMateriales));
            desactivarBotonesDevolverMaterial(idResult.getCantidad(), btnIncrementar, btnDecrementar);
        });

        // The stepper dialog closes as soon as the confirmation is shown, so cancelling the
        // confirmation does not bring it back.
        btnAceptar.setOnClickListener(v ->
        {
            //AlertDialog para dar el consentimiento al usuario para la devolucion de n cantidad de un material.
            AlertDialog.Builder confirmacion = new AlertDialog.Builder(this);
            confirmacion.setTitle("Devolver Material");
            confirmacion.setMessage(String.format("¿Desea devolver %s %s de %s",
                    numMateriales, (numMateriales > 1 ? "unidades" : "unidad"), idResult.getDescripcionArticulo()));

            confirmacion.setPositiveButton(R.string.Aceptar, (dialog1, which) ->
            {
                //Actualizo el material almacen.
                double operacion = materialAlmacen.getLineas().get(position).getCantidad() - numMateriales;
                // The remaining quantity is the line quantity minus the returned count. For
                // example, 5 units returning 2 leave 3 with cantidadTraspaso 2. tipo becomes "D",
                // the whole material is written through a repository on the app's DatabaseHelper,
                // and fillItems then redraws without a sync.
                materialAlmacen.setTipo("D");
                materialAlmacen.setFechaTraspaso(new Date());
                materialAlmacen.getLineas().get(position).setCantidad(operacion);
                materialAlmacen.getLineas().get(position).setCantidadTraspaso(numMateriales);
                materialAlmacen.setFechaTraspaso(null);

                new RepoMaterialesAlmacen(DatabaseHelper.getInstance(DorderelApplication.getAppContext())).update(materialAlmacen);
                dialog1.cancel();
                fillItems();
            });

            confirmacion.setNegativeButton(R.string.cancel, (dialog12, which) -> dialog12.cancel());
            confirmacion.show();

            dialog.dismiss();
        });

        btnCancelar.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Decrement is disabled at 1 and increment once one more unit would exceed the line quantity.
     */
    private void desactivarBotonesDevolverMaterial(double material, Button btnIncrementar, Button btnDecrementar) {
        // With a line quantity of 3, only increment is on at 1, both are on at 2, and only
        // decrement is on at 3. A quantity below 2 leaves both buttons off from the start.
        btnDecrementar.setEnabled(numMateriales > 1);
        btnIncrementar.setEnabled(numMateriales + 1 <= material);
    }

    /**
     * position indexes the current adapter. The check reads the lines from the repository by
     * movement code and refuses when any line's cantidad differs from its cantidad3.
     */
    private void deleteMaterial(int position) {
        final LineasMaterialesAlmacenAdapter adapter = (LineasMaterialesAlmacenAdapter) getListView().getAdapter();
        final MaterialAlmacen item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        final List<LineaMaterialAlmacen> lineas = DataContext.getMaterialesAlmacen().getLineasByCodMov(item.getCodMov());
        for (LineaMaterialAlmacen linea : lineas) {
            if (linea.getCantidad() != linea.getCantidad3()) {
                ViewUtils.toast(this, "No se puede eliminar una asignación de materiales si ya se han entregado materiales!");
                return;
            }
        }
        final String codMov = item.getCodMov();
        // Anulment runs on the server in the background. A non-null reply is shown as a toast, and
        // loadItems resyncs in every case.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return new SyncData(MaterialesAlmacenList.this).anulaMaterialesAlmacen(codMov);
            }

            protected void onPostExecute(String result) {
                if (result != null) {
                    ViewUtils.toast(MaterialesAlmacenList.this, result);
                }
                loadItems();
            }

        }.execute();
    }

    /**
     * Clears the transfer date of the row at position, saves it locally and refills without a
     * sync.
     */
    private void markAsSent(int position) {
        final LineasMaterialesAlmacenAdapter adapter = (LineasMaterialesAlmacenAdapter) getListView().getAdapter();

        final MaterialAlmacen item = adapter.getItem(position);
        if (item != null) {
            item.setFechaTraspaso(null);
            DataContext.getMaterialesAlmacen().update(item);
        }

        fillItems();
    }

    /**
     * On confirmation, sets enviadoAlmacen, clears fechaTraspaso and saves locally. No sync runs
     * here, because fillItems only redraws from local data.
     */
    private void marcarEnviarAlmacen(int position) {
        final LineasMaterialesAlmacenAdapter adapter = (LineasMaterialesAlmacenAdapter) getListView().getAdapter();
        final MaterialAlmacen item = adapter.getItem(position);

        position_item = position;
        adapter_static = (LineasMaterialesAlmacenAdapter) getListView().getAdapter();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enviar a almacén");
        builder.setMessage("¿Desea enviar esta solicitud a almacén?");

        builder.setPositiveButton(R.string.Aceptar, (dialog, which) ->
        {
            item.setEnviadoAlmacen(true);
            item.setFechaTraspaso(null);
            DataContext.getMaterialesAlmacen().update(item);
            fillItems();
        });

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        builder.show();
    }

    /**
     * Has three paths. Unless Company.isAlapont() holds, delivery is refused while the movement
     * code starts with "*" or the repository counts undelivered lines for it. Otherwise
     * Company.isAsvall() asks for a QR scan finished under CB_END_REQUEST_CODE, and other
     * companies mark the row after a line check.
     */
    private void marcarComoEntregado(int position) {
        final LineasMaterialesAlmacenAdapter adapter = (LineasMaterialesAlmacenAdapter) getListView().getAdapter();
        final MaterialAlmacen item = adapter.getItem(position);

        position_item = position;
        adapter_static = (LineasMaterialesAlmacenAdapter) getListView().getAdapter();

        boolean allOk = true;
        if (item != null && (item.getCodMov().startsWith("*") || DataContext.getMaterialesAlmacen().numLineasEntregasNoRecibidas(item.getCodMov()) > 0) && !Company.isAlapont()) {
            Toast.makeText(MaterialesAlmacenList.this, "No se puede marcar como entregada la solicitud porque no se han recibido todas las líneas de material!", Toast.LENGTH_LONG).show();
        } else if (Company.isAsvall()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirmar codigo Material");
            builder.setMessage("Escanera el codigo QR del material!");

            builder.setPositiveButton(R.string.Aceptar, (dialog, which) ->
            {
                IntentIntegrator integrator2 = new IntentIntegrator(MaterialesAlmacenList.this);
                integrator2.setRequestCode(CB_END_REQUEST_CODE);
                integrator2.initiateScan();
            });

            builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
            builder.show();

        } else {
            // Outside Company.isAlapont(), each line needs cantidadSalida equal to cantidad and
            // both cantidad2 and cantidad3 at zero. For example, cantidad 4 with salida 4, 0, 0
            // passes, while salida 3 fails and shows the mismatch toast. A null item also ends in
            // that toast.
            if (!Company.isAlapont() && item != null) {
                for (LineaMaterialAlmacen lineaMaterialAlmacen : item.getLineas()) {

                    if (lineaMaterialAlmacen.getCantidadSalida() != lineaMaterialAlmacen.getCantidad() || lineaMaterialAlmacen.getCantidad2() != 0.0 || lineaMaterialAlmacen.getCantidad3() != 0.0) {
                        allOk = false;
                        break;
                    }
                }
            }
            // Sets received, situation "E" and the validation time, saves locally and then runs
            // the send-and-check sync through loadItems.
            if (item != null && allOk) {
                item.setRecibido(true);
                item.setFechaTraspaso(null);
                item.setSituacion("E");
                item.setFechaValidacion(new Date());
                DataContext.getMaterialesAlmacen().update(item);
                loadItems();
            } else {
                ViewUtils.toast(this, "La cantidad de salida no coinciden con la cantidad!");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every result except the CB_PASAR_SALIDA scan refills the list first. An edit that
        // returns RESULT_OK also resyncs.
        if (requestCode != CB_PASAR_SALIDA) {
            fillItems();
        }

        switch (requestCode) {
            case ACTIVITY_EDIT:
                if (resultCode == RESULT_OK) {
                    loadItems();
                }
                break;
            // The scanned value is read through BarcodeInfo.getCodigoAparato and used as a
            // movement number. A scan that BarcodeInfo rejects shows nothing.
            case CB_PASAR_SALIDA:
                IntentResult scanResultMov = IntentIntegrator.parseActivityResult(CB_END_REQUEST_CODE, resultCode, intent);
                BarcodeInfo infoMov = new BarcodeInfo(scanResultMov);

                String mov = infoMov.getCodigoAparato();
                if (infoMov.isValid()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Nº Movimiento " + mov);

                    // Shows the server's info page for the movement, built from getServiceUrl.
                    // Links load inside the same WebView, so navigation stays in the dialog.
                    final WebView web = new WebView(this);
                    web.loadUrl(DorderelApplication.getServiceUrl() + "/Mobile/AsignacionInfo?codigoAsignacion=" + mov);

                    web.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });

                    builder.setView(web);

                    builder.setNegativeButton("Cancelar", (dialog, which) ->
                    {
                        fillItems();
                        dialog.dismiss();
                    });

                    // Assigns the scanned movement to the signed-in operator on the server, shows
                    // the reply and resyncs. The dialog is dismissed without waiting for the task.
                    builder.setPositiveButton("Asignarme Material", (dialog, which) ->
                    {
                        new AsyncTask<Void, Void, String>() {
                            @Override
                            protected String doInBackground(Void... params) {
                                return new SyncData(MaterialesAlmacenList.this).ChangeUserMaterialAlmacen(mov, DorderelApplication.getCodigoOperario());
                            }

                            protected void onPostExecute(String result) {
                                ViewUtils.toast(MaterialesAlmacenList.this, result);
                                loadItems();
                            }
                        }.execute();
                        dialog.dismiss();
                    });

                    builder.show();
                }
                break;
            // IntentIntegrator's default request code is also 0xC0DE, so this branch handles the
            // plain barcode button as well as the delivery scan. The scanned text is looked up as
            // a movement code, and unknown codes are ignored.
            case CB_END_REQUEST_CODE:
                IntentResult scanResult = IntentIntegrator.parseActivityResult(CB_END_REQUEST_CODE, resultCode, intent);
                BarcodeInfo info = new BarcodeInfo(scanResult);

                String codigoAparato = info.getCodigoAparato();
                if (info.isValid()) {
                    final MaterialAlmacen item_codmov = DataContext.getMaterialesAlmacen().getByCodMov(codigoAparato);
                    if (item_codmov != null) {
                        // With Company.isAsvall(), the movement is marked received, its transfer
                        // date cleared and saved, and SyncTask runs with argument 12 under the
                        // stock update message.
                        if (Company.isAsvall()) {
                            item_codmov.setRecibido(true);
                            item_codmov.setFechaTraspaso(null);

                            DataContext.getMaterialesAlmacen().update(item_codmov);
                            final SyncTask syncTask = new SyncTask(this, R.string.actualizar_stock);
                            syncTask.execute(12);
                        } else {
                            // Without Company.isAlapont(), the edit form opens only if the code is
                            // among the operator's active assignments, as returned by getAll with
                            // no device or filter.
                            if (!Company.isAlapont()) {

                                boolean found = false;
                                List<MaterialAlmacen> listMaterialAlmacen = DataContext.getMaterialesAlmacen().getAll(DorderelApplication.getCodigoOperario(), true, null, null, false, false);
                                for (MaterialAlmacen mat : listMaterialAlmacen) {
                                    if (StringUtils.isEquals(mat.getCodMov(), codigoAparato)) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (found) {
                                    editMaterial(item_codmov.getId(), null);
                                }
                            } else {
                                // With Company.isAlapont(), only a movement in situation "D" is
                                // marked delivered, with a success toast. Any other situation is
                                // skipped silently.
                                if (StringUtils.isEquals(item_codmov.getSituacion(), "D")) {
                                    item_codmov.setRecibido(true);
                                    item_codmov.setFechaTraspaso(null);
                                    item_codmov.setSituacion("E");
                                    item_codmov.setFechaValidacion(new Date());

                                    DataContext.getMaterialesAlmacen().update(item_codmov);
                                    ViewUtils.toast(MaterialesAlmacenList.this, "Se ha entregado con éxito");
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Opens the form with no ID extra, from the assign list's action bar add button.
     */
    private void nuevoMaterial() {
        final Intent i = new Intent(this, FichaMaterialAlmacenActivity.class);
        startActivityForResult(i, ACTIVITY_EDIT);
    }

    /**
     * Overloads Activity.finish to return the movement code under PARAM_CODIGO with RESULT_OK and
     * then close.
     */
    private void finish(MaterialAlmacen material) {
        Intent i = new Intent();
        i.putExtra(PARAM_CODIGO, material.getCodMov());
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Asks the server to reduce the assignment for this movement code. onPostExecute then shows a
     * done toast and closes the activity; the result of rebajarMaterialesAlmacen is not checked.
     */
    private void Rebajar(MaterialAlmacen material) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                final SyncData syncData = new SyncData(MaterialesAlmacenList.this);
                syncData.rebajarMaterialesAlmacen(material.getCodMov());

                return "";
            }

            protected void onPostExecute(String result) {
                Toast.makeText(MaterialesAlmacenList.this, "PROCESO REALIZADO", Toast.LENGTH_LONG).show();
                MaterialesAlmacenList.this.finish();
            }

        }.execute();
    }

    /**
     * Offers the users returned for the delegation of the row's current operator. items and lista
     * share indices, so the tapped entry maps to its user. Choosing the current operator, compared
     * without case, does nothing, and the username "*" gets the generic reassign question. Any
     * exception while building the dialog shows an error toast and is logged.
     */
    private void reassignOperator(final int position) {
        try {
            final LineasMaterialesAlmacenAdapter adapter = (LineasMaterialesAlmacenAdapter) getListView().getAdapter();
            final MaterialAlmacen materialAlmacen = adapter.getItem(position);
            if (materialAlmacen == null) {
                return;
            }

            final List<User> lista = DataContext.getUsers().getAllBySameDelegacion(materialAlmacen.getCodigoOperario());
            // A null user list ends quietly, with no dialog.
            if (lista == null) {
                return;
            }

            final String[] items = DataContext.getUsers().getFriendlyList(lista);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.operario_seleccion));
            builder.setItems(items, (dialog, which) ->
            {
                final User user = lista.get(which);
                if (user != null && !materialAlmacen.getCodigoOperario().equalsIgnoreCase(user.getUsername())) {
                    String message;

                    if (StringUtils.isEquals(user.getUsername(), "*")) {
                        message = getString(R.string.avisos_reasign_pregunta);
                    } else {
                        message = "Desea reasignar el Material a  " + user.getUsername() + "?";
                    }

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(MaterialesAlmacenList.this);
                    builder1.setMessage(message)
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Sí",
                                    (dialog1, which2) ->
                                            new AsyncTask<Void, Void, String>() {
                                                @Override
                                                protected String doInBackground(Void... params) {
                                                    return new SyncData(MaterialesAlmacenList.this).ChangeUserMaterialAlmacen(materialAlmacen.getCodMov(), user.getUsername());
                                                }

                                                // Shows the server's reply, resyncs and then closes
                                                // the confirmation dialog.
                                                protected void onPostExecute(String result) {
                                                    ViewUtils.toast(MaterialesAlmacenList.this, result);
                                                    loadItems();
                                                    dialog1.cancel();
                                                }

                                            }.execute())
                            .setNegativeButton("Cancelar", (dialog12, which3) -> dialog12.cancel());
                    builder1.create().show();
                }
            });

            final AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            Toast.makeText(this, R.string.avisos_reasign_error, Toast.LENGTH_LONG).show();
            Log.e("ContentValues", e);
        }
    }

    /**
     * Add button for the action bar, attached only on the assign list. It opens a blank material
     * form through nuevoMaterial.
     */
    private class AddMaterialTraspasadoAction extends ActionBar.AbstractAction {
        public AddMaterialTraspasadoAction() {
            super(R.drawable.ic_menu_add);
        }

        @Override
        public void performAction(View view) {
            nuevoMaterial();
        }

    }
}
