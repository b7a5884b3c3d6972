/*
 * Shows the stored audits in a list and sends the user to the audit form. The list is rebuilt from
 * DataContext on every resume, so changes made in the form appear on return. Tapping a row opens
 * FichaAuditoriaActivity with that audit's ID. The add action first opens AparatosActivity for a
 * result, and only a confirmed pick continues in onActivityResult, which opens the form with the
 * chosen code. The action bar title is chosen from the Company flags.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.AuditoriasAdapter;
import com.dorderel.app.adapters.FichajesAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Auditoria;
import com.dorderel.models.Fichaje;
import com.dorderel.utils.SyncAction;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class AuditoriasList extends ListActivity {
	private static final String TAG = "AuditoriasList";
	private static final int SELECT_APARATO = 0;
	/**
	 * Request code one above SELECT_APARATO (0 + 1 = 1), so a result for either request can be
	 * told apart in onActivityResult.
	 */
	private static final int CONCEPTOS_ACTIVITY = SELECT_APARATO + 1;

	private static final int MENU_DELETE_ID = Menu.FIRST + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auditorias);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		// The first Company flag that matches sets a fixed title; if none matches, the title comes
		// from the string resource.
		if (Company.isAsmon())
			actionBar.setTitle("IIM");
		else if (Company.isBataller())
			actionBar.setTitle("Acción Especial");
		else
			actionBar.setTitle(R.string.auditorias);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this),
				R.drawable.ic_menu_home));
		actionBar.addAction(new SyncAction(this));
		actionBar.addAction(new AddFichajeAction());

		getListView().setDividerHeight(1);

		registerForContextMenu(getListView());
	}

	@Override
	protected void onResume() {
		// Reloading here, rather than only in onCreate, refreshes the list every time the user
		// comes back from the form or from the sync action.
		fillItems();
		super.onResume();
	}

	private void fillItems() {
		// When getAll returns null, the current adapter stays in place and the list is left as it
		// was.
		List<Auditoria> auditorias = DataContext.getAuditorias().getAll();
		if (auditorias != null) {
			AuditoriasAdapter adapter = new AuditoriasAdapter(AuditoriasList.this,
					R.layout.auditorias_row, auditorias);
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	private void nuevoFichaje() {
		Intent intent = new Intent(this, AparatosActivity.class);
		intent.putExtra("SoloCrear", false);
		startActivityForResult(intent, SELECT_APARATO);
	}

	private void editAuditoria(int id, String codigoAparato) {
		Intent intent = new Intent(this, FichaAuditoriaActivity.class);
		// An id of zero or below sends no "ID" extra.
		if (id > 0)
			intent.putExtra("ID", id);
		startActivity(intent);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		AuditoriasAdapter adapter = (AuditoriasAdapter) l.getAdapter();
		Auditoria auditoria = adapter.getItem(position);
		editAuditoria(auditoria.getId(), null);
	}

	private void deleteFichaje(int position) {
		FichajesAdapter adapter = (FichajesAdapter) getListView().getAdapter();
		final Fichaje fichaje = adapter.getItem(position);
		if (fichaje == null) {
			return;
		}
		// A fichaje that already has a transfer date is only reported with a toast and is never
		// deleted.
		if (fichaje.getFechaTraspaso() != null) {
			Toast.makeText(AuditoriasList.this, "No se puede eliminar un fichaje traspasado!",
					Toast.LENGTH_LONG).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(AuditoriasList.this);
			// The dialog cannot be dismissed without a choice; "yes" deletes through DataContext
			// and then rebuilds the list so the removed row disappears.
			builder.setMessage("¿Desea eliminar el fichaje?")
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							DataContext.getFichajes().delete(fichaje);
							fillItems();
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.create().show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled pick, or any other request code, does nothing and leaves the user on the
		// list.
		if (requestCode == SELECT_APARATO && resultCode == RESULT_OK) {
			String codigoAparato = intent.getStringExtra("CodigoAparato");
			Intent intentFichaAuditoria = new Intent(this, FichaAuditoriaActivity.class);
			// The code is read under "CodigoAparato" and forwarded under a different key,
			// "CODIGO_APARATO".
			intentFichaAuditoria.putExtra("CODIGO_APARATO", codigoAparato);
			startActivity(intentFichaAuditoria);
		}

	}

	/**
	 * Action bar button whose only job is to start the new-audit flow through nuevoFichaje.
	 */
	private class AddFichajeAction extends ActionBar.AbstractAction {
		public AddFichajeAction() {
			super(R.drawable.ic_menu_add);
		}

		public void performAction(View view) {
			nuevoFichaje();
		}
	}
}
