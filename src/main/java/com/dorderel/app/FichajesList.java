/*
 * Lists the operator's clock-in records of type "F" and lets the user open, create or delete them.
 * The list is rebuilt from DataContext on every resume, so changes made in FichajeActivity show
 * when the user comes back. A new record is refused while any "F" record is still active; for two
 * companies a concept is picked in ConceptosList first, and its code reaches editFichaje through
 * onActivityResult. Deletion is offered from a long-press context menu and is refused for records
 * that already have a transfer date.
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

import com.dorderel.app.adapters.FichajesAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Fichaje;
import com.dorderel.utils.SyncAction;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class FichajesList extends ListActivity {

	private static final String TAG = "FichajesList";

	/**
	 * Request code that lets onActivityResult recognise the answer coming back from ConceptosList.
	 */
	private static final int CONCEPTOS_ACTIVITY = 1;
	private static final int MENU_DELETE_ID = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fichajes);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		// Company flags only change the title text here; the actions added below are the same for
		// every company.
		if (!Company.isBataller())
			actionBar.setTitle(R.string.fichajes);
		else
			actionBar.setTitle("Acción Especial");
				
		actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
		actionBar.addAction(new SyncAction(this));
		actionBar.addAction(new AddFichajeAction());

		getListView().setDividerHeight(1);
		// Registering the list makes a long press on a row open the menu built in
		// onCreateContextMenu.
		registerForContextMenu(getListView());
	}

	@Override
	protected void onResume() {
		fillItems();
		super.onResume();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_DELETE_ID, 0, R.string.menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case MENU_DELETE_ID:
			// The row id from the menu info is cast to int and used by deleteFichaje as the
			// adapter position.
			deleteFichaje((int) info.id);
			return true;
		}

		return super.onContextItemSelected(item);
	}

	private void fillItems() {
		List<Fichaje> items = DataContext.getFichajes().getAll("F");
		FichajesAdapter adapter = new FichajesAdapter(this, R.layout.fichajes_row, items);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void nuevoFichaje() {
				
		// Any active "F" record stops creation here with a toast, and no activity is started.
		List<Fichaje> activeItems = DataContext.getFichajes().getAllActive("F");
		if (activeItems.size() > 0){
			Toast.makeText(this, "Cierre antes el fichaje en curso!", Toast.LENGTH_LONG).show();
			return;
		}		
		
		// For these companies the concept is chosen first; the pick comes back in onActivityResult
		// under CONCEPTOS_ACTIVITY.
		if (Company.isAsmon() || Company.isPlamber()){
			
			Intent intent = new Intent(FichajesList.this, ConceptosList.class);
			intent.putExtra(ConceptosList.PARAM_CHECK_ETIQUETA, true);
			startActivityForResult(intent, CONCEPTOS_ACTIVITY);
			
		}else
			editFichaje(-1, null);
	}

	/**
	 * An id of 0 or less, such as -1, sends no "ID" extra, so FichajeActivity gets a new record;
	 * PARAM_CODIGO_CONCEPTO is always sent and is null unless a concept was picked.
	 */
	private void editFichaje(int id, String codigoConcepto) {
		Intent intent = new Intent(FichajesList.this, FichajeActivity.class);
		if (id > 0)
			intent.putExtra("ID", id);

		intent.putExtra("PARAM_CODIGO_CONCEPTO", codigoConcepto);
		startActivity(intent);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		FichajesAdapter adapter = (FichajesAdapter) l.getAdapter();
		Fichaje item = adapter.getItem(position);		
		// Sending the record's own id makes FichajeActivity open that record; no concept code is
		// passed.
		editFichaje(item.getId(), null);
	}

	private void deleteFichaje(int position) {

		FichajesAdapter adapter = (FichajesAdapter) getListView().getAdapter();
		final Fichaje item = adapter.getItem(position);
		// If the adapter returns no item, nothing happens.
		if (item == null)
			return;
		
		// A record with a transfer date cannot be deleted; the user only gets a toast.
		if (item.getFechaTraspaso() != null){
			Toast.makeText(this, "No se puede eliminar un fichaje traspasado!", Toast.LENGTH_LONG).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With setCancelable(false) the dialog closes only through its buttons; "yes" deletes the
		// record and reloads the list so the row disappears.
		builder.setMessage("¿Desea eliminar el fichaje?").setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, final int id) {
								DataContext.getFichajes().delete(item);
								fillItems();
							}
						}
				)
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful concept pick opens a new record; a cancelled pick leaves the screen as
		// it was.
		if (requestCode == CONCEPTOS_ACTIVITY && resultCode == RESULT_OK){
			String codigoConcepto = data.getStringExtra(ConceptosList.PARAM_CODIGO);
			editFichaje(-1, codigoConcepto);
		}
	}
		
	/**
	 * Action-bar add button; it goes through nuevoFichaje so the active-record and concept steps
	 * always run.
	 */
	private class AddFichajeAction extends ActionBar.AbstractAction {

		public AddFichajeAction() {
			super(R.drawable.ic_menu_add);
		}

		@Override
		public void performAction(View view) {
			nuevoFichaje();
		}
	}

}
