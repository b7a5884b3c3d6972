/*
 * Shows the locally stored reminder types and returns the one the user taps. The list is reloaded
 * from the data layer on every resume, with a company flag passed to the query. An empty-state
 * message is set for when nothing comes back. A tap sends the type's code and description under
 * PARAM_CODIGO and PARAM_DESC with RESULT_OK and then finishes. TipoOnlineList uses the same key
 * strings, so a caller reads either screen's result the same way.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorderel.app.adapters.TipoRecordatoriosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.TipoRecordatorio;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class TipoRecordatoriosList extends ListActivity {

	public static final String PARAM_CODIGO = "PARAM_CODIGO";
	public static final String PARAM_DESC = "PARAM_DESC";

	private static final String TAG = "TipoRecordatoriosList";

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// Setup view
		this.setContentView(R.layout.averias);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.tipo_recordatorio);

		this.getListView().setDividerHeight(1);
		ViewUtils.setVisibility(this, R.id.search_box, View.GONE);

		// Text shown by the list's empty view when the query returns no rows.
		ViewUtils.fillString(this, android.R.id.empty, getText(R.string.no_recordatorios).toString());
	}

	@Override
	protected void onResume() {
		// Loading here rather than in onCreate picks up changes made while another screen was in
		// front.
		fillItems();
		super.onResume();
	}

	private void fillItems() {
		List<TipoRecordatorio> tipoRecordatorios = DataContext
				.getTipoRecordatorios().getAll(Company.isAlapont());

		ArrayAdapter<TipoRecordatorio> adapter = new TipoRecordatoriosAdapter(
				this, android.R.layout.simple_list_item_2, tipoRecordatorios);
		this.setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		TipoRecordatoriosAdapter adapter = (TipoRecordatoriosAdapter) l
				.getAdapter();
		TipoRecordatorio tipoRecordatorio = adapter.getItem(position);

		if (tipoRecordatorio != null) {
			Intent i = new Intent();
			i.putExtra(PARAM_CODIGO, tipoRecordatorio.getCodigo());
			i.putExtra(PARAM_DESC, tipoRecordatorio.getDescripcion());
			setResult(RESULT_OK, i);
			finish();
		}
	}

}
