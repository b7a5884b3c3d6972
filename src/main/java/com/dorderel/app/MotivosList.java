/*
 * Lets the user pick a motivo from a filterable list and returns its code and description to the
 * caller as the activity result. The list is rebuilt from DataContext on every onResume, and each
 * change in the search box is fed to the current adapter's filter.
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
import android.widget.Spinner;

import com.dorderel.app.adapters.MotivosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Motivo;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class MotivosList extends ListActivity {
    private static final String TAG = "MotivosList";

    /**
     * Result extra keys the caller reads after RESULT_OK.
     */
    public static final String PARAM_CODIGO = "PARAM_CODIGO";
    public static final String PARAM_DESCRIPCION = "PARAM_DESCRIPCION";
    private ArrayAdapter adapter;
    private EditText filterText;
    private String[] nivelesAveria;
    private Spinner nivelesSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.averias);

        final ActionBar actionBar=(ActionBar)findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.averias);

        if (savedInstanceState == null && getIntent()!=null) {
            getIntent().getExtras();
        }

        getListView().setDividerHeight(1);

        filterText=(EditText)findViewById(R.id.search_box);
        filterText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The adapter is first created in onResume, after onCreate, so text changes before
                // that are ignored by this null check.
                if (adapter!=null) adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        fillItems();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void fillItems() {
        loadModel();
        List<Motivo> motivos;
        motivos= DataContext.getMotivos().getAll();
        // A Company check selects adapter mode 3; every other configuration uses mode 0.
        int mode=Company.isSalou()? 3 : 0;
        // A new adapter is built on each resume, so the list always reflects DataContext at that
        // moment.
        adapter=new MotivosAdapter(this, android.R.layout.simple_list_item_2, motivos, mode);
        setListAdapter(adapter);
    	adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        MotivosAdapter am=(MotivosAdapter)l.getAdapter();
        // Position is resolved through the adapter, so it refers to the row as currently shown.
        Motivo item = am.getItem(position);
        if (item==null) return;
        Intent i = new Intent();
        i.putExtra(PARAM_CODIGO, item.getCodigo());
        i.putExtra(PARAM_DESCRIPCION, item.getDescripcion());
        // The chosen code and description go back as RESULT_OK and the screen closes; a null item
        // returns early and the list stays open.
        setResult(RESULT_OK, i);
        finish();
    }

    private void loadModel() {
    }

}
