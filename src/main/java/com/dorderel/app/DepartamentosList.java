/*
 * Fills the list with every department from the local data and hides the search box, since no
 * filter is attached to it.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorderel.app.adapters.DepartamentosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Departamento;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

/**
 * Picker for the department of a reminder; returns the chosen code under PARAM_CODIGO.
 */
public class DepartamentosList extends ListActivity {

	public static final String PARAM_CODIGO = "PARAM_CODIGO";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.averias);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.departamento);

		getListView().setDividerHeight(1);
		ViewUtils.setVisibility(this, R.id.search_box, View.GONE);

		// The list is read once here and is not reloaded while the screen stays open.
		setListAdapter(new DepartamentosAdapter(this, android.R.layout.simple_list_item_2, DataContext.getDepartamentos().getAll()));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The cast relies on the adapter's rows being Departamento objects; leaving with Back
		// returns the default RESULT_CANCELED and no code.
		Departamento departamento = (Departamento) l.getAdapter().getItem(position);
		Intent i = new Intent();
		i.putExtra(PARAM_CODIGO, departamento.getCodigo());
		setResult(RESULT_OK, i);
		finish();
	}
}
