/*
 * Lets the operator pick one active work order for imputation and returns it to the caller.
 * onResume loads the operator's work orders into an OrdenesTrabajoAdapter, the search box filters
 * it, and a tap puts the order's code and numeric id into the result intent and finishes. It
 * reuses the pending-lubrication layout and hides the summary and list-selector views that do not
 * apply here.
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

public class OtImputationSelectList extends ListActivity {
    /**
     * Result extra keys: PARAM_NUMOT carries the work order code as a String and ID_OT carries its
     * id as an int.
     */
    public static final String PARAM_NUMOT = "PARAM_NUMOT";
    public static final String PARAM_ID_OT = "ID_OT";
    private static final String TAG = "OtImputationSelectList";
    private EditText filterText;
    private ArrayAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.engrases_pending);
        getListView().setDividerHeight(1);
        filterText = (EditText)findViewById(R.id.search_box);
        filterText.addTextChangedListener(new TextWatcher() {

            // The null check covers typing before onResume has built the adapter.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        });

        ViewUtils.setVisibility(this, R.id.resumenEngrases, View.GONE);
        ViewUtils.setVisibility(this, R.id.select_lista_engrases, View.GONE);
    }
    
    @Override
    protected void onResume() {
        // Reloads on every resume, so orders changed elsewhere show up when returning here.
        fillItems();
        super.onResume();
    }
    
    private void fillItems() {
        String codigoOperario = DorderelApplication.getCodigoOperario();
        // With no operator code configured, nothing is loaded and the list stays empty.
        if (codigoOperario == null ) {
            return;
        }

        List<String[]> lineas = DataContext.getOrdenesTrabajo().getAllActiveQueryImputation(codigoOperario);
		// Reuses the pending-lubrication row layout; all four adapter flags are false for this
		// selection list.
		adapter = new OrdenesTrabajoAdapter(this, R.layout.engrases_pending_row, lineas, false, false, false, false);
		setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        super.onListItemClick(lv, v, position, id);
        String[] linea = ((OrdenesTrabajoAdapter)lv.getAdapter()).getItem(position);
        // Row columns differ by company: when the Company check is true the id is in column 19 and
        // the code in column 9, otherwise in columns 14 and 15. parseInt throws
        // NumberFormatException if the id column is not numeric.
        int idOt = Integer.parseInt(Company.isCOPAS() ? linea[19] : linea[14]);
        String codigoOt = Company.isCOPAS() ? linea[9] : linea[15];
        Intent result = new Intent();
        result.putExtra(PARAM_NUMOT, codigoOt);
        result.putExtra(PARAM_ID_OT, idOt);
        // The caller receives RESULT_OK with both extras; pressing back returns RESULT_CANCELED
        // without data.
        setResult(RESULT_OK, result);
        finish();
    }

}
