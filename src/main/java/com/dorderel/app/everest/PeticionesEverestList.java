/*
 * Shows the operator's Everest labour requests in a list. Each resume queries the server by
 * operator code behind a blocking spinner, then wraps the result in a GenericAdapter that calls
 * back into this activity to bind rows and test filters. The search box, or a barcode scan copied
 * into it, narrows the rows. Tapping a row or the add action opens PeticionActivity, a confirmed
 * edit triggers a full sync, and the refresh action runs the query again.
 */
package com.dorderel.app.everest;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.R;
import com.dorderel.app.adapters.GenericAdapter;
import com.dorderel.config.GPSConfig;
import com.dorderel.models.dto.PeticionLaboralEverestDto;
import com.dorderel.utils.ICallbackData;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Collection;

public class PeticionesEverestList extends ListActivity implements GenericAdapter.GenericAdapterListener<PeticionLaboralEverestDto> {
    private static final String TAG = "PeticionesEverestList";
    /**
     * Request code passed to PeticionActivity; onActivityResult only syncs when a result comes
     * back with this code and RESULT_OK.
     */
    private static final int ACTIVITY_EDIT = 8;
    /**
     * Latest rows from the server; never null once a query callback has run, because a null result
     * is replaced with an empty list.
     */
    private ArrayList<PeticionLaboralEverestDto> onlineList;
    private EditText filterText;
    private BaseAdapter adapter;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);

        ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
        actionBar.setTitle("Peticiones");
        actionBar.addAction(new PeticionesAddAction());
        actionBar.addAction(new PeticionesSyncAction());

        getListView().setDividerHeight(2);

        // The scan button and search box are shown here for this list.
        ViewUtils.setVisibility(this, R.id.btnSelectAparato, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.search_box, View.VISIBLE);

        Bundle extras = getIntent() != null
                ? getIntent().getExtras()
                : null;

        filterText = (EditText)findViewById(R.id.search_box);
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is null until the first query finishes, so text typed before then
                // filters nothing.
                if (adapter != null)
                    ((Filterable)adapter).getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        ViewUtils.setOnClickListener(this, R.id.btnSelectAparato, new View.OnClickListener() {
            public void onClick(View v) {
                // The scanner's answer arrives in onActivityResult, which copies the scanned text
                // into the search box.
                new IntentIntegrator(PeticionesEverestList.this).initiateScan();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from PeticionActivity or
        // the scanner.
        loadItems();
    }

    private void loadItems() {
        String operarioCode = DorderelApplication.getCodigoOperario();
        // Without an operator code no query runs, no dialog is shown and the current list stays as
        // it is.
        if (operarioCode == null)
            return;

        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the screen stays blocked until the query callback dismisses it.
        dialog.setCancelable(false);
        dialog.setMessage("Obteniendo datos...");
        dialog.show();

        ViewUtils.executeQueryAsync(this, "pdaPeticionesOperario", "OperarioId", operarioCode, new ICallbackData<Collection<PeticionLaboralEverestDto>>() {
            @Override
            public void call(Collection<PeticionLaboralEverestDto> data) {
                // Dismissed before the list is replaced; a null result becomes an empty list so
                // the adapter is never given null.
                dialog.dismiss();
                if (data == null)
                    onlineList = new ArrayList<PeticionLaboralEverestDto>();
                else
                    onlineList = new ArrayList<PeticionLaboralEverestDto>(data);
                fillItems();
            } });
    }

    private void fillItems() {
        String operarioCode = DorderelApplication.getCodigoOperario();
        if (operarioCode == null)
            return;

        // A new adapter over onlineList is built on each call, with this activity as the listener
        // that binds rows and tests filters.
        adapter = new GenericAdapter<PeticionLaboralEverestDto>(
                this,
                R.layout.partes_diarios_linea_row,
                onlineList,
                this);
        setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        PeticionLaboralEverestDto parte = (PeticionLaboralEverestDto)((GenericAdapter<?>)l.getAdapter()).getItem(position);
        editParteEverest(parte);
    }

    /**
     * Rebuilds the adapter from the already loaded onlineList without querying the server again.
     */
    public void onFinish() {
        fillItems();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A scanned code is placed in the search box, which filters the list.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for request codes that are not the scanner's, so other
        // results skip this step.
        if (scanResult != null && scanResult.getContents() != null)
            filterText.setText(scanResult.getContents());
        // Only a confirmed edit from PeticionActivity starts a full sync; cancelled edits and
        // scans do not.
        if (requestCode == ACTIVITY_EDIT && resultCode == Activity.RESULT_OK) {
            ViewUtils.syncAll(this);
        }
    }

    private class PeticionesAddAction extends ActionBar.AbstractAction {
        public PeticionesAddAction() {
            super(R.drawable.ic_menu_add);
        }

        @Override
        public void performAction(View view) {
            // Passes no request, whereas a row tap passes the tapped item.
            editParteEverest(null);
        }
    }

    private class PeticionesSyncAction extends ActionBar.AbstractAction {
        public PeticionesSyncAction() {
            super(R.drawable.ic_menu_refresh);
        }

        @Override
        public void performAction(View view) {
            loadItems();
        }
    }

    private void editParteEverest(PeticionLaboralEverestDto parteEverest) {
        // When the GPS setting requires it and GPS is off, the editor is not opened.
        if (GPSConfig.isRequerirGpsOnEdit() && !ViewUtils.checkGpsEnabled(this))
            return;

        PeticionActivity.start(this, parteEverest, ACTIVITY_EDIT);
    }

    @Override
    public void getView(View viewRow, PeticionLaboralEverestDto item) {
        // The row layout must contain the views l1 to l6, each showing one line of the request.
        TextView lineLabel1 = viewRow.findViewById(R.id.l1);
        TextView lineLabel2 = viewRow.findViewById(R.id.l2);
        TextView lineLabel3 = viewRow.findViewById(R.id.l3);
        TextView lineLabel4 = viewRow.findViewById(R.id.l4);
        TextView lineLabel5 = viewRow.findViewById(R.id.l5);
        TextView lineLabel6 = viewRow.findViewById(R.id.l6);

        lineLabel1.setText(String.format("Nº Petición: %s", item.Id));
        lineLabel2.setText(String.format("Tipo: %s", item.T_TIPPETDES));
        lineLabel3.setText(String.format("Inicio: %s - Fin: %s",
                StringUtils.getStringDateTime(item.P_FECINI),
                StringUtils.noNull(StringUtils.getStringDateTime(item.P_FECFIN))));
        lineLabel4.setText(String.format("Situación: %s", item.getSituacion()));
        lineLabel5.setText(item.P_OBS);
        lineLabel6.setText(String.format("Fecha Obligatoria: %s",
                item.getFechaObligatoria()));

        // Row colour follows P_SIT: "A" gives green, "D" red, and any other value yellow.
        if (StringUtils.isEquals(item.P_SIT, "A"))
            viewRow.setBackgroundColor(Color.GREEN);
        else if (StringUtils.isEquals(item.P_SIT, "D"))
            viewRow.setBackgroundColor(Color.RED);
        else
            viewRow.setBackgroundColor(Color.YELLOW);
    }

    @Override
    public boolean performFiltering(String filterText, PeticionLaboralEverestDto item) {
        // A row matches when the filter text is found in its Id, P_TIPPET or T_TIPPETDES. P_TIPPET
        // is searched even though the row shows only T_TIPPETDES, and a scanned code placed in the
        // search box is matched the same way.
        return StringUtils.contains(item.Id, filterText)
                || StringUtils.contains(item.P_TIPPET, filterText)
                || StringUtils.contains(item.T_TIPPETDES, filterText);
    }
}
