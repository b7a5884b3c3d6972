/*
 * Lets the user search work orders fetched from the server and pick one, which is returned to the
 * caller as RESULT_OK with the order under PARAM_OT. onCreate reads the PARAM_DELEGACION and
 * PARAM_ASIGNADAS extras, hooks the search box to the adapter's filter and makes the select button
 * call loadOTs. loadOTs shows a spinner and fetches the orders in an AsyncTask, then fillItems
 * builds a fresh adapter from onlineList. When asignadas is true, onResume reloads the list on its
 * own and the three-character minimum is skipped.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.OrdenesTrabajoSelectAdapter;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.service.SyncData;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class OtSelectOnlineList extends ListActivity implements OnSyncTaskEvent {
    private static final String TAG = "OtSelectOnlineList";

    public static final String PARAM_OT = "PARAM_OT";
    public static final String PARAM_DELEGACION = "PARAM_DELEGACION";
    public static final String PARAM_ASIGNADAS = "PARAM_ASIGNADAS";

    /**
     * Passed unchanged to SyncData.getAllOTs; it stays null when the extra is absent.
     */
    private String delegaciones;
    /**
     * Stays false when there are no extras, so by default a load needs a typed filter and is only
     * started from the button.
     */
    private boolean asignadas;
    private EditText filterText;
    private ProgressDialog dialog;
    /**
     * Null until the first fillItems, which is why the text watcher checks it before filtering.
     */
    private BaseAdapter adapter;
    private List<OrdenTrabajo> onlineList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must contain actionbar and search_box, because those views are used below
        // without null checks.
        if (Company.isCatalanaGrup()) {
            setContentView(R.layout.ot_select_online_catalana);
        } else {
            setContentView(R.layout.simple_list);
        }

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("Órdenes de Trabajo");

        ViewUtils.setVisibility(this, R.id.btnBarcode, View.GONE);
        ViewUtils.setVisibility(this, R.id.search_box, View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.btnSelectAparato, View.VISIBLE);

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                delegaciones = extras.getString(PARAM_DELEGACION);
                asignadas = extras.getBoolean(PARAM_ASIGNADAS);
            }
        }

        filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing narrows only the rows already loaded, on the device. The server query
                // uses the box text only when loadOTs runs.
                if (adapter != null)
                    ((Filterable) adapter).getFilter().filter(s);
            }
        });

        ViewUtils.setOnClickListener(this, R.id.btnSelectAparato, v -> loadOTs());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen fetches the assigned orders again.
        if (asignadas) loadOTs();
    }

    private void loadOTs() {
        // Read on the main thread and captured as final, so the background query uses the text as
        // it was when the load started.
        final String filter = filterText.getText().toString();
        // For example, "ab" with asignadas false shows the toast and sends no request. With
        // asignadas true, even an empty filter is sent.
        if (StringUtils.length(filter) < 3 && !asignadas) {
            Toast.makeText(this, "Debe escribir almenos 3 carácteres de filtro!", Toast.LENGTH_LONG).show();
            return;
        }

        // The dialog is not cancelable, so the user waits until onPostExecute dismisses it. A call
        // while it still shows leaves the running load to finish.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage("Obteniendo OTs...");
        dialog.show();

        new AsyncTask<Void, Void, List<OrdenTrabajo>>() {
            @Override
            protected List<OrdenTrabajo> doInBackground(Void... voids) {
                // Runs off the main thread, so the network call does not block the UI.
                SyncData syncData = new SyncData(OtSelectOnlineList.this);
                return syncData.getAllOTs(delegaciones, filter);
            }

            @Override
            protected void onPostExecute(List<OrdenTrabajo> result) {
                dialog.dismiss();
                onlineList = result;
                fillItems();
            }
        }.execute();
    }

    /**
     * Also called from onFinish. A new adapter is built each time, so text already in the box is
     * not applied to it until the text changes again.
     */
    public void fillItems() {
        // Sin operario asignado no se muestra la lista
        if (DorderelApplication.getCodigoOperario() == null)
            return;

        adapter = new OrdenesTrabajoSelectAdapter(this, R.layout.partes_diarios_linea_row, onlineList);

        setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The cast holds because fillItems is the only place that sets this list's adapter.
        OrdenTrabajo ot = ((OrdenesTrabajoSelectAdapter) l.getAdapter()).getItem(position);

        Intent intent = new Intent();
        // Passing an OrdenTrabajo as an extra requires the type to be Serializable or Parcelable,
        // since those are the putExtra overloads that accept it.
        intent.putExtra(PARAM_OT, ot);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFinish() {
        fillItems();
    }
}
