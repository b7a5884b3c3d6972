package com.dorderel.app;

import android.app.ListActivity;
import android.os.Bundle;

import com.dorderel.app.adapters.CalendarioAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

/**
 * The operator's holidays (IS_VACACIONES true) or the working calendar (false), as downloaded on
 * sync.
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
		actionBar.addAction(new SyncAction(this, this::fillItems));

		getListView().setDividerHeight(1);
		ViewUtils.fillString(this, android.R.id.empty, "No hay días en el calendario");

		fillItems();
	}

	private void fillItems() {
		setListAdapter(new CalendarioAdapter(this, R.layout.cronologia_row, DataContext.getCalendario().getAll(vacaciones), vacaciones));
	}
}
