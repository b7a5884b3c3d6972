/*
 * Lists the archived device photos of the signed-in operator and lets the user open, add, delete
 * or re-flag them. Rows come from DataContext.getFotosAparato().getAllArchived through a
 * LineasEngraseAdapter whose items are string arrays with the photo id first. getFotoByPosition
 * turns a row back into a FotoAparato by parsing that id and loading it from the store. Adding a
 * photo either opens FichaFotoActivity at once or first goes through AparatosActivity to pick a
 * device, and that result is forwarded to FichaFotoActivity. The list is rebuilt in onResume and
 * after each delete, so changes made in child screens show when the user returns.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.LineasEngraseAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.FotoAparato;
import com.dorderel.utils.SyncAction;
import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBar.AbstractAction;
import com.markupartist.android.widget.ActionBar.IntentAction;

import java.util.List;

public class FotosAparatoList extends ListActivity {

	private static final int SELECT_APARATO = 0;
	private static final int ACTIVITY_EDIT = 1;
	private static final int MENU_DELETE_ID = Menu.FIRST + 1;
	private static final int MENU_RESEND_ID = Menu.FIRST + 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fotos_aparato);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.fotos);
		actionBar.setHomeAction(new IntentAction(this, MainActivity
				.createIntent(this), R.drawable.ic_menu_home));
		actionBar.addAction(new SyncAction(this));
		actionBar.addAction(new AddFotoAction());

		this.getListView().setDividerHeight(1);
		// Registering the list makes a long press open the menu built in onCreateContextMenu,
		// which onContextItemSelected then handles.
		registerForContextMenu(getListView());
	}

	@Override
	protected void onResume() {
		// Rebuilding on every resume is what refreshes the list after FichaFotoActivity closes,
		// because onActivityResult does not reload it.
		fillItems();
		super.onResume();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_DELETE_ID, 0, R.string.menu_delete);
		menu.add(0, MENU_RESEND_ID, 1, R.string.mark_as_not_sended);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case MENU_DELETE_ID:
			deleteFoto((int) info.id);
			return true;
		case MENU_RESEND_ID:
			markAsNotSended((int) info.id);
			return true;
		}

		return super.onContextItemSelected(item);
	}

	private void markAsNotSended(int position) {
		FotoAparato item = getFotoByPosition(position);
		if (item != null) {
			// The fotos store, not the fotosAparato one, is called with the column name
			// fotoAparato_id and this photo's id. The toast shows only when the row resolved to a
			// photo.
			DataContext.getFotos().markAsNotSended("fotoAparato_id",
					item.getId());
			Toast.makeText(this, R.string.marked_as_not_sended,
					Toast.LENGTH_LONG).show();
		}
	}

	private void fillItems() {
		final String codigoOperario = DorderelApplication.getCodigoOperario();
		// Without an operator code the method returns before setListAdapter, so the list keeps
		// whatever adapter it already had, which is none on first show.
		if (codigoOperario == null) {
			return;
		}

		List items = DataContext.getFotosAparato().getAllArchived(
				codigoOperario);
		final LineasEngraseAdapter adapter = new LineasEngraseAdapter(this,
				R.layout.engrases_row, items, 1, -1, false, false, false,
				false, false, false, false, false, 0);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void nuevaFoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed with back, so the user must answer. Yes opens a photo
		// sheet with no device; no sends them to AparatosActivity to pick one first, and
		// onActivityResult continues from there.
		builder.setMessage(R.string.msg_aparato_incodificado)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								editFoto(-1);
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent cc = new Intent(FotosAparatoList.this,
										AparatosActivity.class);
								cc.putExtra("CREATE_ONLY", false);
								startActivityForResult(cc, SELECT_APARATO);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private class AddFotoAction extends AbstractAction {

		public AddFotoAction() {
			super(R.drawable.ic_menu_add);
		}

		@Override
		public void performAction(View view) {
			nuevaFoto();
		}

	}

	private void editFoto(int id) {
		Intent i = new Intent(this, FichaFotoActivity.class);
		// Only positive ids are passed, so editFoto(-1) from nuevaFoto opens FichaFotoActivity
		// with no ID_FOTO extra. The result is not awaited, and onResume refreshes the list
		// afterwards.
		if (id > 0) {
			i.putExtra("ID_FOTO", id);
		}
		startActivity(i);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		FotoAparato item = getFotoByPosition(position);
		if (item != null) {
			editFoto(item.getId());
		}
	}

	private FotoAparato getFotoByPosition(int position) {
		LineasEngraseAdapter adapter = (LineasEngraseAdapter) this
				.getListView().getAdapter();
		String[] item = adapter.getItem(position);
		// Integer.valueOf throws NumberFormatException if the first column is not a number. Every
		// caller checks the returned photo for null before using it.
		final int itemID = Integer.valueOf(item[0]);
		final FotoAparato foto = DataContext.getFotosAparato().getById(itemID);
		return foto;
	}

	private void deleteFoto(int position) {
		final FotoAparato foto = getFotoByPosition(position);
		if (foto == null) {
			return;
		}

		// A photo that already has a transfer date cannot be deleted; only the toast is shown.
		if (foto.getFechaTraspaso() != null) {
			Toast.makeText(this, "No se puede eliminar una foto ya traspasada!", Toast.LENGTH_LONG).show();
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea eliminar las fotos?").setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The callback deletes the photo resolved before the dialog opened, even
						// if the list has changed meanwhile; fillItems then rebuilds the rows.
						DataContext.getFotosAparato().delete(foto);
						fillItems();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful device pick is handled, and its CodigoAparato and BARCODE extras are
		// copied onto the photo sheet intent. Results for ACTIVITY_EDIT fall through here, and the
		// list is refreshed by onResume instead.
		if (requestCode == SELECT_APARATO && resultCode == RESULT_OK) {
			final String codigoAparato = intent
					.getStringExtra("CodigoAparato");
			final String barcode = intent
					.getStringExtra("BARCODE");

			Intent i = new Intent(this, FichaFotoActivity.class);
			i.putExtra("CODIGO_APARATO", codigoAparato);
			i.putExtra("BARCODE", barcode);
			startActivityForResult(i, ACTIVITY_EDIT);
		}

	}

}
