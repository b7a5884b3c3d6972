/*
 * Shows the actas screen as two tabs of ActasList, pending and archived, told apart by the
 * LIST_TYPE extra. The add action opens AparatosActivity to pick a device, and the chosen code
 * comes back through onActivityResult. Most companies go straight to FichaActaActivity with that
 * code. For one company, a background SyncData check runs first, and the form opens only if that
 * check reports no open acta for the device.
 */
package com.dorderel.app;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.dorderel.service.SyncData;
import com.markupartist.android.widget.ActionBar;

public class ActasActivity extends TabActivity {

	/**
	 * Request code for the device picker; onActivityResult acts only on results with this code.
	 */
	private static final int SELECT_APARATO = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.engrases_list);

		ActionBar ab = (ActionBar) findViewById(R.id.actionbar);
		// The title is set in order, so a later company check overrides the default "Actas" text.
		ab.setTitle("Actas");
		if(Company.isAsmon()){
			ab.setTitle(getString(R.string.a_industria));
		}
		if(Company.isMalift()){
			ab.setTitle("Inspecciones");
		}
		ab.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
		// The add action, and with it the whole device-selection path, is left out for the two
		// companies checked here.
		if(!Company.isAlapont() && !Company.isExcel()) {
			ab.addAction(new AddInspeccionAction());
		}

		Resources res = getResources();
		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;

		// Pendientes
		intent = new Intent().setClass(this, ActasList.class);
		// 0 selects the pending list; the second tab passes ActasList.ARCHIVED_LIST_TYPE instead.
		intent.putExtra("LIST_TYPE", 0);
		spec = tabHost
				.newTabSpec("Pendientes")
				.setIndicator(getResources().getText(R.string.pendientes),
						res.getDrawable(R.drawable.ic_menu_notifications))
				.setContent(intent);
		tabHost.addTab(spec);

		// Realizadas
		intent = new Intent().setClass(this, ActasList.class);
		intent.putExtra("LIST_TYPE", ActasList.ARCHIVED_LIST_TYPE);
		spec = tabHost.newTabSpec("Realizadas").setIndicator("Realizadas", res.getDrawable(R.drawable.ic_menu_archive))
				.setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);

		NotificationManager mNotiMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Dismisses the notification posted under id 11, if any, whenever this screen is created.
		mNotiMgr.cancel(11);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SELECT_APARATO: {
				if (resultCode == RESULT_OK) {
					// The picker is expected to return the chosen device under the "CodigoAparato"
					// extra.
					String codigoAparato = data.getStringExtra("CodigoAparato");
					if (Company.isInyman()) {
						ConfirmCrearActa(codigoAparato);
					} else {
						Intent intent = new Intent(this, FichaActaActivity.class);
						intent.putExtra("CODIGO_APARATO", codigoAparato);
						startActivity(intent);
					}
				}
			}
		}
	}

	private void nuevaInspeccion() {
		Intent intent = new Intent(this, AparatosActivity.class);
		intent.putExtra("SoloCrear", false);
		startActivityForResult(intent, SELECT_APARATO);
	}

	private void ConfirmCrearActa(final String codigoAparato) {
		// The SyncData check runs in doInBackground off the UI thread; onPostExecute returns to
		// the UI thread, where editActa can show a toast or start an activity.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				SyncData syncData = new SyncData(ActasActivity.this);
				return syncData.checkActaCerrada(codigoAparato);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				editActa(codigoAparato, result);
			}

		}.execute();

	}

	/**
	 * A true result blocks creation with a toast naming the device; false opens FichaActaActivity
	 * exactly as the direct path does.
	 */
	private void editActa(String codigoAparato, boolean existe) {
		if (existe) {
			Toast.makeText(this, String.format("Existe un acta sin cerrar para el aparato %s", codigoAparato),
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(ActasActivity.this, FichaActaActivity.class);
			intent.putExtra("CODIGO_APARATO", codigoAparato);
			startActivity(intent);
		}
	}

	private class AddInspeccionAction extends ActionBar.AbstractAction {

		public AddInspeccionAction() {
			super(R.drawable.ic_menu_add);
		}

		@Override
		public void performAction(final View view) {
			nuevaInspeccion();
		}
	}
}
