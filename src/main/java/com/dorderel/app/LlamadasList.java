/*
 * Shows the active calls of the logged-in operator, loaded only after a sync. onCreate reads the
 * launch extras and sets up the action bar: a home or back button, refresh and add. Each resume,
 * and each refresh tap, runs a SyncTask with this activity as listener. Its onFinish callback then
 * calls fillItems, which reads DataContext and installs a new LlamadaAdapter. The search box
 * filters whatever adapter is current, and tapping a row or returning from the device picker goes
 * to editPresupuesto.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorderel.app.adapters.LlamadaAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Llamada;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class LlamadasList extends ListActivity implements OnSyncTaskEvent {
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	public static final String PARAM_VANDALISMO = "PARAM_VANDALISMO";
	public static final String PARAM_ORIGEN = "PARAM_ORIGEN";
	public static final String PARAM_ORIGEN_ID = "PARAM_ORIGEN_ID";
	public static final String PARAM_HIDE_ACTIONBAR = "PARAM_HIDE_ACTIONBAR";

	private static final String TAG = "LlamadasList";

	private static final int ACTIVITY_EDIT = 1;
	private static final int SELECT_APARATO = 0;
	private static final int ENVIAR_MAIL_ID = 2;

	private static final int ACEPTAR_ID = 3;
	private static final int ANULAR_ACEPTACION_ID = 4;
	private static final int CREAR_REVISION_ID = 5;
	private static final int DESESTIMAR_ID = 6;
	private static final int ANULAR_ID = 7;

	private Spinner listaSpinner;
	private Spinner ordenSpinner;
	private String codigoAparato;
	private boolean isVandalismo;
	private EditText filterText;
	/**
	 * Set to true when loadItems starts a sync and to false when fillItems runs at the end of it.
	 */
	private boolean loading = true;
	private String origen;
	private String origenId;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.llamadas_list);

		ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
		actionbar.setTitle(R.string.llamadas);

		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
				isVandalismo = extras.getBoolean(PARAM_VANDALISMO);
				origen = extras.getString(PARAM_ORIGEN);
				origenId = extras.getString(PARAM_ORIGEN_ID);
				// Only hides the bar; the home and item actions below are still added to it.
				if (extras.getBoolean(PARAM_HIDE_ACTIONBAR)) {
					actionbar.setVisibility(View.GONE);
				}
			}
		}

		// Without an origin extra, home goes to MainActivity. With one, the button just finishes
		// this screen and returns to the caller.
		if (StringUtils.isEmpty(origen)) {
			actionbar.setHomeAction(new ActionBar.IntentAction(this, MainActivity
					.createIntent(this), R.drawable.ic_menu_home));
		} else {
			actionbar.setHomeAction(new BackAction());
		}
		actionbar.addAction(new ResyncPresupuestoAction());
		actionbar.addAction(new AddPresupuestoAction());

		getListView().setDividerHeight(1);
		registerForContextMenu(getListView());

		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The adapter stays null until the first sync's onFinish has run fillItems, so
				// text typed before that filters nothing.
				ArrayAdapter adapter = (ArrayAdapter) LlamadasList.this.getListView().getAdapter();
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
			}
		});

	}

	/**
	 * Back button used when the screen is opened with an origin; it finishes the activity.
	 */
	private class BackAction extends ActionBar.AbstractAction {
		public BackAction() {
			super(R.drawable.ic_menu_back);
		}

		@Override
		public void performAction(View view) {
			doHistoryBack();
		}

	}

	/**
	 * Refresh runs a full sync through loadItems, not only a reload from DataContext, so the list
	 * changes when onFinish fires.
	 */
	private class ResyncPresupuestoAction extends ActionBar.AbstractAction {
		public ResyncPresupuestoAction() {
			super(R.drawable.ic_menu_refresh);
		}

		@Override
		public void performAction(View view) {
			loadItems();
		}

	}

	private class AddPresupuestoAction extends ActionBar.AbstractAction {
		public AddPresupuestoAction() {
			super(R.drawable.ic_menu_add);
		}

		@Override
		public void performAction(View view) {
			nuevoPresupuesto();
		}

	}

	@Override
	protected void onResume() {
		// A sync starts on every resume, so returning from any child screen reloads the calls once
		// it ends.
		loadItems();
		super.onResume();
	}

	private void loadItems() {
		loading = true;
		// Passing this as the listener is what makes onFinish, and therefore fillItems, run when
		// the sync ends.
		SyncTask syncTask = new SyncTask(this, R.string.sync_llamadas, this);
		syncTask.execute(39);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		return super.onContextItemSelected(item);
	}

	/**
	 * Requires fillItems to have installed a LlamadaAdapter; positions index that adapter's
	 * current, possibly filtered, items.
	 */
	private Llamada getPresupuestoByPosition(int position) {
		ListView lv = getListView();
		LlamadaAdapter adapter = (LlamadaAdapter) lv.getAdapter();
		return adapter.getItem(position);
	}

	private void fillItems() {
		loading = false;
		// Without an operator code it returns early, leaving any earlier adapter in place; loading
		// has already been cleared.
		String codigo = DorderelApplication.getCodigoOperario();
		if (codigo == null)
			return;
		List<Llamada> items = DataContext.getLlamadas().getActive(codigo);

		LlamadaAdapter adapter = new LlamadaAdapter(this, R.layout.llamada_row,
				items);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		LlamadaAdapter adapter = (LlamadaAdapter) l.getAdapter();
		// getItem reads the adapter's current item set, so a position after filtering maps to the
		// filtered rows.
		Llamada llamada = adapter.getItem(position);
		editPresupuesto(llamada.getL_ID(), null, false, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A device picked in the device picker continues to editPresupuesto with id -1 and the
		// returned device code.
		switch (requestCode) {
		case SELECT_APARATO:
			if (resultCode == RESULT_OK) {
				String codigoAparato = intent.getStringExtra("CodigoAparato");
				editPresupuesto(-1, codigoAparato, false, false);
			}
			break;
		case ACTIVITY_EDIT:
			// The edit result is handled only when it is OK and carries an intent.
			if (resultCode == RESULT_OK && intent != null) {
				sendAndReload();
			}
			break;
		}
	}

	private void sendAndReload() {
	}

	private void doHistoryBack() {
		finish();
	}

	/**
	 * Callback from the SyncTask started in loadItems; it turns the synced data into the list.
	 */
	@Override
	public void onFinish() {
		fillItems();
	}

	private void editPresupuesto(int llamadaId, String codigoAparato,
			boolean isCorrectora, boolean isVandalismo) {
	}

	private void nuevoPresupuesto() {
	}
}
