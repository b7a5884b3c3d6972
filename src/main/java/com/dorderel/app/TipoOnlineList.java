/*
 * Lets the user pick one type from a list fetched online and hands the pick back to the caller.
 * onCreate reads the title and the query id from the intent extras. onResume runs that query
 * asynchronously with the current operator's code as the OperarioId parameter, and its callback
 * stores the rows and builds the adapter in fillItems. The activity is also the adapter's
 * listener, drawing each row in getView and matching rows in performFiltering. A tap returns the
 * row's Id and Text with RESULT_OK and closes the screen.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderel.app.adapters.GenericAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.dto.TipoDto;
import com.dorderel.utils.ICallbackData;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Collection;

public class TipoOnlineList extends ListActivity
		implements
			GenericAdapter.GenericAdapterListener<TipoDto> {

	public static final String PARAM_CODIGO = "PARAM_CODIGO";
	public static final String PARAM_DESC = "PARAM_DESC";
	public static final String PARAM_TITLE = "PARAM_TITLE";
	/**
	 * Key of the extra that names the online query run in onResume.
	 */
	public static final String PARAM_QUUERY_ID = "PARAM_QUUERY_ID";

	private static final String TAG = "TipoOnlineList";
	private ArrayList<TipoDto> onlineList;
	private String queryId;
	private ArrayAdapter adapter;

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// Setup view
		this.setContentView(R.layout.averias);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.tipo_recordatorio);
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			// A title given by the caller replaces the default title set just above.
			if (extras.containsKey(PARAM_TITLE))
				actionBar.setTitle(extras.getString(PARAM_TITLE));

			queryId = extras.getString(PARAM_QUUERY_ID);
		}

		this.getListView().setDividerHeight(1);
		ViewUtils.setVisibility(this, R.id.search_box, View.GONE);
	}

	@Override
	protected void onResume() {
		// Get Online
		ViewUtils.executeQueryAsync(this, queryId, "OperarioId",
				DorderelApplication.getCodigoOperario(),
				new ICallbackData<Collection<TipoDto>>() {
					@Override
					public void call(Collection<TipoDto> tipoDtos) {
						// A null result becomes an empty list, so the adapter always gets a
						// non-null list.
						if (tipoDtos == null)
							onlineList = new ArrayList<TipoDto>();
						else
							onlineList = new ArrayList<TipoDto>(tipoDtos);
						fillItems();
					}
				});

		super.onResume();
	}

	private void fillItems() {
		DataContext.getTipoRecordatorios().getAll(Company.isAlapont());

		// Passing this as the listener makes the adapter call back into getView and
		// performFiltering below.
		GenericAdapter<TipoDto> adapter = new GenericAdapter<TipoDto>(this,
				android.R.layout.simple_list_item_2, onlineList, this);
		this.adapter = adapter;
		this.setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		GenericAdapter<TipoDto> adapter = (GenericAdapter) l.getAdapter();
		TipoDto tipoDto = adapter.getItem(position);

		if (tipoDto != null) {
			Intent i = new Intent();
			i.putExtra(PARAM_CODIGO, tipoDto.Id);
			i.putExtra(PARAM_DESC, tipoDto.Text);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	/**
	 * Renderiza una línea
	 */
	public void getView(View view, TipoDto tipoDto) {
		TextView textViewTop = (TextView) view.findViewById(android.R.id.text1);
		TextView textViewLeft = (TextView) view.findViewById(android.R.id.text2);

		// Two-line row with the Id on top and the Text below.
		textViewTop.setText(tipoDto.Id);
		textViewLeft.setText(tipoDto.Text);
	}

	/**
	 * A row passes when either its Id or its Text contains the filter string.
	 */
	public boolean performFiltering(String filter, TipoDto tipoDto) {
		return StringUtils.contains(tipoDto.Id, filter)
				|| StringUtils.contains(tipoDto.Text, filter);
	}
}
