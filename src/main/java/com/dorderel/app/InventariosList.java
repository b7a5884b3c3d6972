/*
 * Lists inventories, either pending or archived, from DataContext. The list type comes from saved
 * state first, then from the launch extras, and defaults to active. Every resume rebuilds the
 * adapter, so the rows always reflect stored data. Tapping a row opens FichaInventarioActivity for
 * a result. On return the list is rebuilt, and an OK result also starts a SyncTask.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorderel.app.adapters.InventariosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Inventario;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.SyncTask;

import java.util.List;

public class InventariosList extends ListActivity implements OnSyncTaskEvent {
	public static final String LIST_TYPE = "LIST_TYPE";

	public static final int ACTIVE_LIST_TYPE = 0;
	public static final int ARCHIVED_LIST_TYPE = 1;

	private static final String TAG = "InventariosList";

	private static final int ACTIVITY_EDIT = 0;

	private int listType = ACTIVE_LIST_TYPE;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventarios);
		getListView().setDividerHeight(1);

		// Saved state wins over the intent, so after recreation the type kept by
		// onSaveInstanceState is used. Extras without the key give getInt's default of 0, which is
		// the active list.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(LIST_TYPE))
			listType = savedInstanceState.getInt(LIST_TYPE);
		else if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null)
				listType = extras.getInt(LIST_TYPE);
		}
	}

	@Override
	protected void onResume() {
		// The list is refilled before super.onResume on every return to the foreground, including
		// after the edit screen closes.
		fillItems();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(LIST_TYPE, listType);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		InventariosAdapter adapter = (InventariosAdapter) l.getAdapter();
		Inventario inventario = adapter.getItem(position);
		if (inventario != null)
			editInventario(inventario.getId());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// The list is refilled for every request and result code, before the sync decision below.
		fillItems();

		switch (requestCode) {
		case ACTIVITY_EDIT:
			// Only an OK result from the edit screen forces a sync; a cancelled edit just
			// refreshes.
			if (resultCode == RESULT_OK) {
				new SyncTask(this, "Forzando sincronización...")
						.execute(46);
			}
			break;
		}
	}

	private void fillItems() {
		List<Inventario> items = null;
		// Any value other than ACTIVE_LIST_TYPE, not only ARCHIVED_LIST_TYPE, selects the archived
		// list.
		switch (listType) {
		case ACTIVE_LIST_TYPE:
			items = DataContext.getInventario().getAllPending();
			break;
		default:
			items = DataContext.getInventario().getAllArchived();
			break;
		}

		// A fresh adapter is built on each fill instead of updating the old one.
		InventariosAdapter adapter = new InventariosAdapter(this,
				R.layout.inventario_row, items);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void editInventario(int tareaId) {
		Intent i = new Intent(this, FichaInventarioActivity.class);
		// With an id of zero or less, no PARAM_ID_TAREA extra is sent, so the edit screen starts
		// without a task id.
		if (tareaId > 0) {
			i.putExtra("PARAM_ID_TAREA", tareaId);
		}
		startActivityForResult(i, ACTIVITY_EDIT);
	}

	/**
	 * Has no body, so the end of a sync does not refresh this list; refreshes come from onResume
	 * and onActivityResult.
	 */
	@Override
	public void onFinish() {

	}
}
