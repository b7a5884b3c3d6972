/*
 * Lists fichajes of type "I" through FichajesAdapter and reloads them on every resume, so changes
 * made in FichajeIncidenciaActivity appear on return. The add action opens that editor with no ID,
 * but only while no "I" fichaje is active. Tapping a row opens it with its ID, and a long press
 * offers delete. Delete is refused for transferred rows; otherwise it asks for confirmation, then
 * deletes and reloads.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.FichajesAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Fichaje;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class IncidenciasFichajeList extends ListActivity {
	private static final int MENU_DELETE_ID = Menu.FIRST + 1;
	private static final String TAG = "IncidenciasList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fichajes);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.main_incidencias);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
        actionBar.addAction(new AddFichajeAction());

		getListView().setDividerHeight(1);
		registerForContextMenu(getListView());
		// ListActivity shows this view in place of the list whenever the adapter is empty.
		ViewUtils.fillString(this, android.R.id.empty, "No hay ninguna incidencia realizada!");
	}

	@Override
	protected void onResume() {
		// The list is rebuilt on every resume rather than only in onCreate, so returning from the
		// editor shows current data.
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
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case MENU_DELETE_ID:
			// The menu row's id is passed on and used as a list position by deleteFichaje.
			deleteFichaje((int) info.id);
			return true;
		}

		return super.onContextItemSelected(item);
	}

	private void fillItems() {
		List<Fichaje> fichajes = DataContext.getFichajes().getAll("I");

		FichajesAdapter adapter = new FichajesAdapter(this, R.layout.fichajes_row, fichajes);
		setListAdapter(adapter);

		adapter.notifyDataSetChanged();
	}

    private class AddFichajeAction extends ActionBar.AbstractAction {
        public AddFichajeAction() {
            super(R.drawable.ic_menu_add);
        }

        public void performAction(View view) {
            // An id of -1 marks a new fichaje: it triggers the active-check and opens the editor
            // with no ID extra.
            editFichaje(-1);
        }
   }

	private void editFichaje(int id) {
		// Only new fichajes are blocked while one is still active; an existing row with a positive
		// id passes straight through.
		if (id < 0 && DataContext.getFichajes().getAllActive("I").size() > 0) {
			Toast.makeText(this,"Cierre antes la incidencia en curso!", Toast.LENGTH_LONG).show();
			return;
		}

		Intent i = new Intent(this, FichajeIncidenciaActivity.class);
		// Ids of 0 or below send no ID extra, so the editor opens without one, as for the -1 from
		// the add action.
		if (id > 0) {
			i.putExtra("ID", id);
		}
		startActivity(i);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Fichaje fichaje = ((FichajesAdapter)l.getAdapter()).getItem(position);
		editFichaje(fichaje.getId());
	}

	private void deleteFichaje(int position) {
		ListView l = getListView();
		final Fichaje fichaje = ((FichajesAdapter)l.getAdapter()).getItem(position);
		if (fichaje == null) return;

		// A fichaje with a transfer date set cannot be deleted, and no dialog is shown.
		if (fichaje.getFechaTraspaso()!= null) {
			Toast.makeText(this, "No se puede eliminar una incidencia traspasado!", Toast.LENGTH_LONG).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea eliminar la incidencia?")
			.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes,
		        new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	// Deletes and then rebuilds the adapter so the removed row disappears at once.
		    	DataContext.getFichajes().delete(fichaje);
				fillItems();
		    }
		}).setNegativeButton(R.string.no,
		    new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		        }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
