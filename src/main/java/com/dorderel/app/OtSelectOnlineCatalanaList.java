/*
 * Searches work orders online by a typed filter and a chosen delegation and returns the picked one
 * to the caller. The delegations are read once from local data for two fixed codes, shown in a
 * spinner and, at start, in a dialog whose choice sets the spinner and redraws the list. loadOTs
 * reads the filter and spinner, requires 3 characters unless asignadas is set, shows a blocking
 * progress dialog and fetches OTs through SyncData in the background, then onPostExecute stores
 * them in onlineList and rebuilds the adapter. Typing triggers loadOTs after a 500 ms pause, and
 * the search button triggers it at once.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.OrdenesTrabajoSelectAdapter;
import com.dorderel.app.fragments.DelegacionAlertDialogFragment;
import com.dorderel.data.DataContext;
import com.dorderel.models.Delegacion;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.service.SyncData;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class OtSelectOnlineCatalanaList extends ListActivity implements OnSyncTaskEvent {
    private static final String TAG = "OtSelectOnlineList";

    public static final String PARAM_ID_OT = "ID_OT";
    public static final String PARAM_NUMOT = "PARAM_NUMOT";
    public static final String PARAM_OT = "PARAM_OT";
    public static final String PARAM_ASIGNADAS = "PARAM_ASIGNADAS";

    private BaseAdapter adapter;
    private boolean asignadas;
    private ProgressDialog dialog;
    private List<OrdenTrabajo> onlineList;
    /**
     * Loaded when the activity object is built; spinner position i maps to index i here, which
     * loadOTs relies on.
     */
    private final List<Delegacion> delegaciones = DataContext.getDelegaciones().getByCodigos("0001", "0002");
    private EditText filterText;
    /**
     * Bound to the main looper, so the delayed search runs on the UI thread where loadOTs touches
     * views and dialogs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the latest queued search so the next text change can cancel it.
     */
    private Runnable searchRunnable;
    /**
     * Delay in milliseconds between the last edit and the search.
     */
    private final long DEBOUNCE_DELAY = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ot_select_online_catalana);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("Órdenes de Trabajo");

        ViewUtils.setVisibility(this, R.id.btnBarcode, View.GONE);
        ViewUtils.setVisibility(this, R.id.search_box, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.btnSelectAparato, View.VISIBLE);

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                asignadas = extras.getBoolean(PARAM_ASIGNADAS);
            }
        }

        // Filter
        filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancels the search queued by the previous edit, so only the last edit within the
                // delay fires: typing "abcd" with 100 ms between keys leaves one search, 500 ms
                // after the "d".
                handler.removeCallbacks(searchRunnable);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable editable) {
                searchRunnable = () -> {
                    String texto = editable.toString().trim();
                    // Searches start only after 3 or more trimmed characters, the same minimum
                    // loadOTs enforces, and not once a pick or Back is closing the screen.
                    if (!isFinishing() && !StringUtils.isEmpty(texto) && texto.length() > 2) {
                        loadOTs();
                    }
                };
                handler.postDelayed(searchRunnable, DEBOUNCE_DELAY);
            }
        });
        
        // Names in delegaciones order, so the spinner index matches the list index.
        String[] delegacionNames = delegaciones.stream().map(Delegacion::getDescripcion).toArray(String[]::new);
        
        ViewUtils.setOnClickListener(this, R.id.btnSelectAparato, (v) -> {
            loadOTs();
        });
        
        ViewUtils.setSpinnerAdapter(this, R.id.delegacion, delegacionNames);
        // At creation a dialog asks for a delegation; its result selects the matching spinner item
        // and redraws the list from the current onlineList.
        DelegacionAlertDialogFragment.newInstance((result) -> {
            ViewUtils.setSpinnerItem(this, R.id.delegacion, result);
            fillItems();
        }, delegacionNames, getString(R.string.delegacion), getString(R.string.seleccionar_delegacion), getString(R.string.delegacion_error)).show(getFragmentManager(), "delegacion_dialog");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // With asignadas set, every resume reloads, and the 3-character rule does not apply.
        if (asignadas) {
            loadOTs();
        }
    }

    @Override
    protected void onDestroy() {
        // A search still waiting for its delay must not run on a closed screen.
        handler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

    private void loadOTs() {
        // Obtener el filtro
        String filter = filterText.getText().toString();

        // Obtener la delegacion
        String codigoDelegacion = null;
        // -1 means nothing is selected; codigoDelegacion then stays null and is passed to
        // getAllOTs as null.
        int selectedPosition = ViewUtils.getSpinnerSelectionView(this, R.id.delegacion, -1);
        if (selectedPosition > -1) {
            Delegacion delegacion = delegaciones.get(selectedPosition);
            codigoDelegacion = delegacion.getCodigo();
        }

        // Comprobar si por lo menos hay 3 carácteres
        if (StringUtils.length(filter) < 3 && !asignadas) {
            Toast.makeText(this, "Debe escribir almenos 3 carácteres de filtro!", Toast.LENGTH_LONG).show();
            return;
        }
        
        dialog = new ProgressDialog(OtSelectOnlineCatalanaList.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user waits until onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.setMessage("Obteniendo OTs...");
        dialog.show();

        // Obtener las OTs
        final String codigoDelegacionFinal = codigoDelegacion;
        AsyncTask<Void, Void, List<OrdenTrabajo>> task = new AsyncTask<Void, Void, List<OrdenTrabajo>>() {
            @Override
            protected List<OrdenTrabajo> doInBackground(Void... params) {
                SyncData sync = new SyncData(OtSelectOnlineCatalanaList.this);
                return sync.getAllOTs(codigoDelegacionFinal, filter);
            }

            @Override
            protected void onPostExecute(List<OrdenTrabajo> result) {
                dialog.dismiss();
                // The result replaces the previous list whole, and fillItems then builds a new
                // adapter on it.
                onlineList = result;
                fillItems();
            }
        };
        task.execute();
    }

    public void fillItems() {
        String codigoOperario = DorderelApplication.getCodigoOperario();
        // Without an operario code the adapter is not rebuilt, even after a fetch has filled
        // onlineList.
        if (codigoOperario == null) {
            return;
        }

        adapter = new OrdenesTrabajoSelectAdapter(this, R.layout.partes_diarios_linea_row, onlineList);
        this.setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        OrdenesTrabajoSelectAdapter adapter = (OrdenesTrabajoSelectAdapter) getListAdapter();
        OrdenTrabajo ot = adapter.getItem(position);

        Intent intent = new Intent();

        if (ot != null) {
            // Id and number are set only for a non-null item; PARAM_OT carries the whole object as
            // well.
            intent.putExtra(PARAM_ID_OT, ot.getIdOT());
            intent.putExtra(PARAM_NUMOT, ot.getNumOT());
        }

        intent.putExtra(PARAM_OT, ot);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFinish() {
        fillItems();
    }
}
