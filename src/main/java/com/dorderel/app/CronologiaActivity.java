/*
 * Shows the logged-in operator's timeline for one day, starting with the current day. dia holds
 * the chosen day, and fillItems derives a one-day range from it, picks the repository query by
 * Company flag, and rebuilds the adapter and the title. SelectDiaAction changes dia through a date
 * picker and calls fillItems again.
 */
package com.dorderel.app;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import com.dorderel.app.adapters.CronologiaAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoUsers;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The operator's day in order: the notices, visits, work orders, clock-ins and reports started and
 * finished that day. Today first; the search action picks another day.
 */
public class CronologiaActivity extends ListActivity {

	/**
	 * Created with the current date and time; picking a day changes only the year, month and day,
	 * and the time fields stay as they are.
	 */
	private final Calendar dia = Calendar.getInstance();
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fichajes);

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
		actionBar.addAction(new SelectDiaAction());

		getListView().setDividerHeight(1);
		ViewUtils.fillString(this, android.R.id.empty, "No hay trabajos realizados en el día");

		fillItems();
	}

	private void fillItems() {
		actionBar.setTitle("Cronología " + DateFormat.format("dd/MM/yyyy", dia));

		// Cloned so that adding a day moves only the copy, and dia keeps the chosen day for the
		// next call and for the picker.
		Calendar c = (Calendar) dia.clone();
		Date desde = c.getTime();
		// hasta is one calendar day after desde, e.g. desde on 31/01 gives hasta on 01/02 at the
		// same time of day.
		c.add(Calendar.DAY_OF_MONTH, 1);
		Date hasta = c.getTime();

		String operario = DorderelApplication.getCodigoOperario();
		RepoUsers repo = DataContext.getUsers();
		List<String[]> items;
		// The first matching Company flag selects the query; any other company uses the general
		// getCronologia.
		if (Company.isRamaseGa()) {
			items = repo.getCronologiaRamaseGava(operario, desde, hasta);
		} else if (Company.isEpsilon()) {
			items = repo.getCronologiaEpsilon(operario, desde, hasta);
		} else if (Company.isInapelsa()) {
			items = repo.getCronologiaInapelsa(operario, desde, hasta);
		} else {
			items = repo.getCronologia(operario, desde, hasta);
		}
		setListAdapter(new CronologiaAdapter(this, R.layout.cronologia_row, items));
	}

	private class SelectDiaAction extends ActionBar.AbstractAction {

		public SelectDiaAction() {
			super(R.drawable.ic_menu_search);
		}

		@Override
		public void performAction(View view) {
			new DatePickerDialog(CronologiaActivity.this, (picker, year, month, dayOfMonth) -> {
				// The picker's month is zero-based, as Calendar.MONTH is, so it is stored
				// unchanged.
				dia.set(year, month, dayOfMonth);
				fillItems();
			}, dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH)).show();
		}
	}
}
