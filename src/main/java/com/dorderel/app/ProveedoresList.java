/*
 * Shows every supplier from DataContext in a list, narrows it as the user types in the search box,
 * and ends the screen with the chosen supplier's code as its result. The search box's watcher and
 * the row clicks both go through the single ProveedoresAdapter built in onCreate.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorderel.app.adapters.ProveedoresAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Proveedor;
import com.markupartist.android.widget.ActionBar;

/**
 * Picker for the supplier of an order: the user filters the list and taps one, whose code is
 * returned to the caller under PARAM_CODIGO.
 */
public class ProveedoresList extends ListActivity {

    /**
     * Key of the Intent extra that the caller reads the chosen supplier's code from.
     */
    public static final String PARAM_CODIGO = "PARAM_CODIGO";

    private ProveedoresAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.averias);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("Proveedores");

        getListView().setDividerHeight(1);

        EditText filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter field is read when the text changes, not when the watcher is
                // registered, so creating the adapter further down in onCreate is enough.
                adapter.getFilter().filter(s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        adapter = new ProveedoresAdapter(this, android.R.layout.simple_list_item_2, DataContext.getProveedores().getAll());
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The Proveedor is taken from the adapter, so the position is read against the rows the
        // adapter serves at that moment.
        Proveedor proveedor = adapter.getItem(position);
        Intent data = new Intent();
        data.putExtra(PARAM_CODIGO, proveedor.getCodigo());
        setResult(RESULT_OK, data);
        finish();
    }
}
