/*
 * Lets the user pick one quotation of an apparatus and returns its number to the caller. onCreate
 * loads the apparatus's quotations into a CotizacionesAdapter and the search box filters them. A
 * tap sets RESULT_OK with the number and closes the screen.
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

import com.dorderel.app.adapters.CotizacionesAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Presupuesto;
import com.markupartist.android.widget.ActionBar;

/**
 * Picker for a quotation of the apparatus in CODIGO_APARATO; returns its number under
 * "NUMERO PRESUPUESTO".
 */
public class CotizacionesList extends ListActivity {

	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	public static final String RESULT_NUMERO_PRESUPUESTO = "NUMERO PRESUPUESTO";

	private CotizacionesAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.averias);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Cotizaciones");

		getListView().setDividerHeight(1);

		EditText filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// No null check is needed: adapter is assigned later in this same onCreate, before
				// the user can type.
				adapter.getFilter().filter(s);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		String codigoAparato = getIntent().getStringExtra(PARAM_CODIGO_APARATO);
		adapter = new CotizacionesAdapter(this, android.R.layout.simple_list_item_2,
				DataContext.getPresupuestos().getCotizacionesByCodigoAparato(codigoAparato), 0);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// getItem reads the adapter's filtered items, so the position matches the visible row even
		// after filtering.
		Presupuesto presupuesto = adapter.getItem(position);
		Intent data = new Intent();
		data.putExtra(RESULT_NUMERO_PRESUPUESTO, presupuesto.getNumeroPresupuesto());
		setResult(RESULT_OK, data);
		// Leaving with Back instead returns the default RESULT_CANCELED with no data.
		finish();
	}
}
