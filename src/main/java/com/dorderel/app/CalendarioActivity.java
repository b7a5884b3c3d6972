/*
 * Lists the days of one calendar, holidays or working, from the local data, and the refresh action
 * downloads that same calendar and redraws it. The vacaciones flag is read once from the intent
 * and selects the sync method, the query and the adapter mode alike.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.dorderel.app.adapters.CalendarioAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

/**
 * The operator's holidays (IS_VACACIONES true) or the working calendar (false); the refresh
 * action downloads the one shown.
 */
public class CalendarioActivity extends ListActivity {

	public static final String PARAM_IS_VACACIONES = "IS_VACACIONES";

	private boolean vacaciones;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fichajes);

		vacaciones = getIntent().getBooleanExtra(PARAM_IS_VACACIONES, false);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(vacaciones ? "Calendario de vacaciones" : "Calendario laboral");
		actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
		actionBar.addAction(new ActionBar.AbstractAction(R.drawable.ic_menu_refresh) {
			@Override
			public void performAction(View view) {
				// The download runs in doInBackground off the main thread, and onPostExecute runs
				// on the main thread, so the list is rebuilt from the stored days only after the
				// sync returns.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						SyncData syncData = new SyncData(CalendarioActivity.this);
						if (vacaciones)
							syncData.syncCalendarioVacaciones();
						else
							syncData.syncCalendarioLaboral();
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						fillItems();
					}
				}.execute();
			}
		});

		getListView().setDividerHeight(1);
		ViewUtils.fillString(this, android.R.id.empty, "No hay días en el calendario");

		fillItems();
	}

	private void fillItems() {
		// Each call queries again and replaces the adapter, as both onCreate and the refresh rely
		// on it.
		setListAdapter(new CalendarioAdapter(this, R.layout.cronologia_row, DataContext.getCalendario().getAll(vacaciones), vacaciones));
	}
}
