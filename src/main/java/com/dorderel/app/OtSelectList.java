/*
 * Lists the current operario's active OTs from local data and returns the tapped one to the
 * caller. fillItems runs on every resume and does nothing when no operario code is set, while the
 * search box filters the adapter. A tap copies the OT id and number, read from fixed columns of
 * the row array, into the result intent and closes the screen.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dorderel.app.adapters.OrdenesTrabajoAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.utils.ViewUtils;

import java.util.List;

public class OtSelectList extends ListActivity {
    private static final String TAG = OtSelectList.class.getSimpleName();

    public static final String PARAM_ID_OT = "ID_OT";
    public static final String PARAM_NUMOT = "PARAM_NUMOT";

    /**
     * Null until fillItems builds it, which is why the filter watcher checks it.
     */
    private ArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.engrases_pending);

        getListView().setDividerHeight(1);

        // Filter
        EditText filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        
        ViewUtils.setVisibility(this, R.id.resumenEngrases, View.GONE);
        ViewUtils.setVisibility(this, R.id.select_lista_engrases, View.GONE);
    }

    @Override
    protected void onResume() {
        fillItems();

        super.onResume();
    }

    private void fillItems() {
        String codigoOperario = DorderelApplication.getCodigoOperario();

        // Without an operario code no adapter is set, so the list stays empty and taps cannot
        // occur.
        if (codigoOperario == null) {
            return;
        }

        // Each row is a String array; onListItemClick reads index 15 as the numeric id and index
        // 14 as the OT number.
        List<String[]> items = DataContext.getOrdenesTrabajo().getAllActiveQuery(codigoOperario, false, false, null);

        adapter = new OrdenesTrabajoAdapter(this, R.layout.engrases_pending_row, items, Company.isInapelsa(), false,
                false, false);
        this.setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        OrdenesTrabajoAdapter otAdapter = (OrdenesTrabajoAdapter) l.getAdapter();
        String[] row = otAdapter.getItem(position);
        if (row == null) {
            return;
        }

        Intent intent = new Intent();

        // The length checks handle short rows: a 15-element row returns only PARAM_NUMOT, a
        // shorter one neither, and RESULT_OK is still set in both cases.
        if (row.length > 15) {
            // A non-numeric value in column 15 makes parseInt throw NumberFormatException.
            intent.putExtra(PARAM_ID_OT, Integer.parseInt(row[15]));
        }
        if (row.length > 14) {
            intent.putExtra(PARAM_NUMOT, row[14]);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
