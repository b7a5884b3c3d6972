/*
 * Lists every article location from the data layer with a search box that filters the adapter. The
 * list is rebuilt in onResume, which reapplies any text already typed. Tapping a row returns that
 * location's description as PARAM_DESCRIPCION and closes the screen.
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

import com.dorderel.app.adapters.UbicacionesArticuloAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.UbicacionArticulo;

import java.util.List;

public class UbicacionesArticuloList extends ListActivity {

	public static final String PARAM_DESCRIPCION = "PARAM_DESCRIPCION";

	private static final String TAG = "UbicacionesArticuloList";

	/**
	 * Stays null until the first onResume, which is why the text watcher checks it before
	 * filtering.
	 */
	private UbicacionesArticuloAdapter ubicacionesArticuloAdapter;

	public UbicacionesArticuloList() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ubicaciones_articulo_list);

		// Thin one-pixel dividers between the location rows.
		getListView().setDividerHeight(1);

		EditText editSearchBox = (EditText) findViewById(R.id.edt_search_box);

		if (editSearchBox != null) {
			editSearchBox.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable arg0) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Text typed before onResume builds the adapter is applied when onResume builds it.
					if (ubicacionesArticuloAdapter != null) {
						ubicacionesArticuloAdapter.getFilter().filter(s);
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		// The list is rebuilt on every resume, so the filter text is reapplied to the new
		// adapter.
		fillItems();
		EditText editSearchBox = (EditText) findViewById(R.id.edt_search_box);
		if (editSearchBox != null && editSearchBox.getText().length() > 0) {
			ubicacionesArticuloAdapter.getFilter().filter(editSearchBox.getText());
		}
		super.onResume();
	}

	/**
	 * Builds a new adapter over a fresh copy of all locations each time, replacing the earlier
	 * adapter and dropping its filter state.
	 */
	private void fillItems() {
		List<UbicacionArticulo> ubicacionesArticulo = DataContext
				.getUbicacionArticulo().getAll();
		ubicacionesArticuloAdapter = new UbicacionesArticuloAdapter(this,
				android.R.layout.simple_list_item_1, ubicacionesArticulo);
		setListAdapter(ubicacionesArticuloAdapter);
		ubicacionesArticuloAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		UbicacionesArticuloAdapter adapter = (UbicacionesArticuloAdapter) l
				.getAdapter();
		// Reads from the list's current adapter, so the position refers to the filtered rows. A
		// null item leaves the screen open and sets no result.
		UbicacionArticulo item = adapter.getItem(position);

		if (item != null) {
			Intent intent = new Intent();
			intent.putExtra(PARAM_DESCRIPCION, item.getDescripcion());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
