/*
 * Shows the stock of one warehouse chosen in a spinner, with a text box that filters the rows.
 * onCreate fills the spinner with every warehouse and preselects the operator's own or the
 * priority one. The spinner's selection listener then loads that warehouse's stock into a new
 * StockAdapter, and any filter text is reapplied to each new adapter, so it is kept across
 * warehouse changes.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorderel.app.adapters.ConsultaStockAdapter;
import com.dorderel.app.adapters.StockAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.User;
import com.dorderel.utils.StringUtils;
import com.markupartist.android.widget.ActionBar;

/**
 * Stock on hand of a warehouse, the operator's own one first; the list can be filtered by text.
 */
public class ConsultaStockActivity extends ListActivity {

    private ConsultaStockAdapter almacenes;
    private StockAdapter adapter;
    private EditText filterText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consulta_stock);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.consulta_stock);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));

        getListView().setDividerHeight(1);

        filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter is null until the spinner reports its first selection, so text typed
                // earlier is only applied when fillItems runs.
                if (adapter != null) adapter.getFilter().filter(s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        almacenes = new ConsultaStockAdapter(this, android.R.layout.simple_spinner_item, DataContext.getAlmacenes().getAll());
        Spinner spinner = (Spinner) findViewById(R.id.select_almacen);
        spinner.setAdapter(almacenes);

        User user = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
        // A missing user, or a user with an empty warehouse code, falls back to the priority
        // warehouse code.
        String codigoAlmacen = user != null && !StringUtils.isEmpty(user.getCodigoAlmacen())
                ? user.getCodigoAlmacen() : DataContext.getAlmacenes().getCodigoPrioritario();
        // A negative position, when the code is not among the spinner's items, is clamped to 0,
        // which selects the first warehouse.
        spinner.setSelection(Math.max(almacenes.getPosition(codigoAlmacen), 0));

        // Stock is loaded only through this listener, including for the initial selection the
        // spinner reports once it is shown, so onCreate never loads it directly.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fillItems(almacenes.getItemCode(position));
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void fillItems(String codigoAlmacen) {
        adapter = new StockAdapter(this, R.layout.articulos_row,
                DataContext.getStock().getList(codigoAlmacen, true, null, null, null, false, false, null));
        setListAdapter(adapter);
        if (filterText.length() > 0) adapter.getFilter().filter(filterText.getText());
    }
}
