/*
 * Lists vehicle clock-in records and lets the user open, create, finish or delete them. The list
 * is reloaded from DataContext on each resume and after each delete or finish. A new vehicle
 * record is blocked while a regular "F" record from DataContext.getFichajes() is active, the same
 * check the plain clock-in screen uses. A long press offers two actions, finish and delete:
 * finishing stamps the current time as the end date and saves the record. Each action is refused
 * once its transfer date is set.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.FichajesVehiculoAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Fichaje;
import com.dorderel.models.FichajeVehiculo;
import com.dorderel.utils.SyncAction;
import com.markupartist.android.widget.ActionBar;

import java.util.Date;
import java.util.List;

public class FichajesVehiculoList extends ListActivity {

	private static final String TAG = "FichajesVehiculoList";
	private static final int MENU_FINALIZA_ID = 2;
	private static final int MENU_DELETE_ID = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fichajes);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		// Inapelsa gets the generic clock-in title; every other company gets the vehicle one.
		if (Company.isInapelsa())
			actionBar.setTitle(R.string.fichaje);
		else
			actionBar.setTitle(R.string.fichaje_vehiculo);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
		actionBar.addAction(new SyncAction(this));
		actionBar.addAction(new AddFichajeAction());

		getListView().setDividerHeight(1);
		// Registering the list makes a long press open the finish/delete menu built in
		// onCreateContextMenu.
		registerForContextMenu(getListView());
	}

	@Override
	protected void onResume() {
		fillItems();
		super.onResume();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_FINALIZA_ID, 0, R.string.menu_finalizar_fichaje_vehiculo);
		menu.add(0, MENU_DELETE_ID, 0, R.string.menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case MENU_FINALIZA_ID:
			// As with delete, the menu's row id is cast to int and used as the adapter position.
			finalizaFichaje((int) info.id);
			return true;
		case MENU_DELETE_ID:
			deleteFichaje((int) info.id);
			return true;
		}

		return super.onContextItemSelected(item);
	}

	private void fillItems() {
		
		List<FichajeVehiculo> items = DataContext.getFichajesVehiculo().getAll();
		FichajesVehiculoAdapter adapter = new FichajesVehiculoAdapter(this, R.layout.fichajes_row, items);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * A negative id means a new record. The check reads active regular "F" records, not vehicle
	 * ones, so an open ordinary clock-in blocks a new vehicle one.
	 */
	private void editFichaje(int id) {
		
		if (id < 0){
			List<Fichaje> activeItems = DataContext.getFichajes().getAllActive("F");
			if (activeItems.size() > 0){
				Toast.makeText(this, "Cierre antes el fichaje en curso!", Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		Intent intent = new Intent(FichajesVehiculoList.this, FichajeVehiculoActivity.class);
		// Only a positive id is sent as "ID"; otherwise FichajeVehiculoActivity gets no "ID"
		// extra.
		if (id > 0)
			intent.putExtra("ID", id);

		startActivity(intent);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		FichajesVehiculoAdapter adapter = (FichajesVehiculoAdapter) l.getAdapter();
		FichajeVehiculo item = adapter.getItem(position);
		// The tapped record's id is positive in the normal case, so the active-record check is
		// skipped and the record opens for editing.
		editFichaje(item.getId());
	}

	private void deleteFichaje(int position) {

		FichajesVehiculoAdapter adapter = (FichajesVehiculoAdapter) getListView().getAdapter();
		final FichajeVehiculo item = adapter.getItem(position);
		if (item == null)
			return;
		
		// Deletion is refused once the record's start transfer date is set.
		if (item.getFechaTraspaso() != null){
			Toast.makeText(this, "No se puede eliminar un fichaje traspasado!", Toast.LENGTH_LONG).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog can only be closed with its buttons; "Sí" removes the record from the vehicle
		// store and rebuilds the list.
		builder.setMessage("¿Desea eliminar el fichaje?").setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int id) {
						DataContext.getFichajesVehiculo().delete(item);
						fillItems();
					}
				})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void finalizaFichaje(int position) {

		FichajesVehiculoAdapter adapter = (FichajesVehiculoAdapter) getListView().getAdapter();
		final FichajeVehiculo item = adapter.getItem(position);
		if (item == null)
			return;
		
		// Finishing checks the end transfer date, not the start one used by deleteFichaje, so a
		// record whose start is already transferred can still be finished until its end is
		// transferred.
		if (item.getFechaTraspasoFin() != null){
			Toast.makeText(this, "No se puede modificar un fichaje traspasado!", Toast.LENGTH_LONG).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea finalizar el fichaje?").setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int id) {
						
						// The end time is the device clock when "Sí" is tapped, not when the menu
						// was opened.
						item.setFechaFin(new Date());
						
						// Saving through update and then refilling shows the new end time in the
						// row.
						DataContext.getFichajesVehiculo().update(item);
						fillItems();
					}
				})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Action-bar add button; editFichaje(-1) takes the new-record path, including the active "F"
	 * check.
	 */
	private class AddFichajeAction extends ActionBar.AbstractAction {

		public AddFichajeAction() {
			super(R.drawable.ic_menu_add);
		}

		@Override
		public void performAction(View view) {
			editFichaje(-1);
		}
	}

}
