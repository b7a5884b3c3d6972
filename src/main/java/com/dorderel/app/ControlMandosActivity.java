/*
 * Lists the operator's remote controls pending delivery and opens FichaMandoActivity for a tapped
 * one. The list is rebuilt on every resume, so edits made in the forms show on return without
 * their results being handled. When the Company flag allows it, an add action first sends the user
 * to AparatosActivity to pick an apparatus, and onActivityResult forwards the chosen code to
 * NuevoMandoActivity.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorderel.app.adapters.ControlMandosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Mando;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

/**
 * The operator's remote controls still to deliver. A tap opens the delivery form; Daber can also
 * register a new control for an apparatus.
 */
public class ControlMandosActivity extends ListActivity {

	/**
	 * Request codes: only SELECT_APARATO is acted on in onActivityResult, and ACTIVITY_EDIT
	 * results are ignored because onResume refreshes the list.
	 */
	private static final int SELECT_APARATO = 0;
	private static final int ACTIVITY_EDIT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fichajes);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Control de mandos");
		actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
		actionBar.addAction(new SyncAction(this));
		// Only Daber sends new controls to the server
		if (Company.isDaber()) {
			actionBar.addAction(new AddMandoAction());
		}

		getListView().setDividerHeight(1);
		ViewUtils.fillString(this, android.R.id.empty, "No hay mandos pendientes de entregar");
	}

	@Override
	protected void onResume() {
		fillItems();
		super.onResume();
	}

	private void fillItems() {
		setListAdapter(new ControlMandosAdapter(this, R.layout.mandos_row,
				DataContext.getMandos().getActive(DorderelApplication.getCodigoOperario())));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The cast relies on the adapter's rows being Mando objects.
		Mando mando = (Mando) l.getAdapter().getItem(position);
		Intent intent = new Intent(this, FichaMandoActivity.class);
		intent.putExtra(FichaMandoActivity.PARAM_ID, mando.getId());
		startActivityForResult(intent, ACTIVITY_EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick does nothing; on RESULT_OK the returned intent is expected to carry the
		// code under "CodigoAparato".
		if (requestCode == SELECT_APARATO && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, NuevoMandoActivity.class);
			intent.putExtra(NuevoMandoActivity.PARAM_CODIGO_APARATO, data.getStringExtra("CodigoAparato"));
			intent.putExtra(NuevoMandoActivity.PARAM_TIPO, "A");
			startActivityForResult(intent, ACTIVITY_EDIT);
		}
	}

	private class AddMandoAction extends ActionBar.AbstractAction {

		public AddMandoAction() {
			super(R.drawable.ic_menu_add);
		}

		@Override
		public void performAction(View view) {
			Intent intent = new Intent(ControlMandosActivity.this, AparatosActivity.class);
			// The picker's answer comes back to onActivityResult under SELECT_APARATO.
			intent.putExtra("CREATE_ONLY", false);
			startActivityForResult(intent, SELECT_APARATO);
		}
	}
}
