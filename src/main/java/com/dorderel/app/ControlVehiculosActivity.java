/*
 * Lists the operator's open vehicle controls and opens a tapped one in FichaVehiculoActivity. Rows
 * are string arrays from the vehicle repository, and the list is reloaded on each resume, so it
 * reflects changes made in the form.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorderel.app.adapters.ControlVehiculosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

/**
 * The operator's vehicle controls still open (the count on the main menu). A tap opens the
 * control in FichaVehiculoActivity.
 */
public class ControlVehiculosActivity extends ListActivity {

	/**
	 * The result of this request is not handled; the refresh comes from onResume.
	 */
	private static final int ACTIVITY_EDIT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fichajes);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.main_control_vehiculos);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
		actionBar.addAction(new SyncAction(this));

		getListView().setDividerHeight(1);
		ViewUtils.fillString(this, android.R.id.empty, "No hay controles de vehículos pendientes");
	}

	@Override
	protected void onResume() {
		fillItems();
		super.onResume();
	}

	private void fillItems() {
		setListAdapter(new ControlVehiculosAdapter(this, R.layout.control_vehiculos_row,
				DataContext.getVehiculos().getAllControlVehiculosActive(DorderelApplication.getCodigoOperario())));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Columns: 1 the vehicle code, 4 the control id
		String[] control = (String[]) l.getAdapter().getItem(position);
		Intent intent = new Intent(this, FichaVehiculoActivity.class);
		intent.putExtra(FichaVehiculoActivity.PARAM_ID_VEHICULO, control[1]);
		// control[4] must hold a decimal integer, e.g. "15" becomes 15; anything else makes
		// parseInt throw NumberFormatException.
		intent.putExtra(FichaVehiculoActivity.PARAM_ID, Integer.parseInt(control[4]));
		// Every tap from this list opens the form with PARAM_IS_NEW set to true.
		intent.putExtra(FichaVehiculoActivity.PARAM_IS_NEW, true);
		startActivityForResult(intent, ACTIVITY_EDIT);
	}
}
