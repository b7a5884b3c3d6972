/*
 * Shows the operator's acts for one tab and opens a tapped act in FichaActaActivity. The list type
 * from the intent decides between pending and completed acts, and a chain of Company flags picks
 * the repository query that loads them. fillItems builds a new ActasAdapter on every resume, and
 * the optional search box filters through whichever adapter is current.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorderel.app.adapters.ActasAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Acta;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One tab of ActasActivity: the operator's pending acts (LIST_TYPE 0) or the completed ones
 * (LIST_TYPE 2). A tap opens the act form.
 */
public class ActasList extends ListActivity {

	public static final String LIST_TYPE = "LIST_TYPE";
	/**
	 * Any list type other than this one counts as pending, including the default 0 used when the
	 * intent has no extras.
	 */
	public static final int ARCHIVED_LIST_TYPE = 2;

	private int listType;
	private ActasAdapter adapter;
	private EditText filterText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.almacenes_list);
		getListView().setDividerHeight(1);

		if (getIntent().getExtras() != null) {
			listType = getIntent().getExtras().getInt(LIST_TYPE);
		}

		filterText = (EditText) findViewById(R.id.search_box);
		filterText.setVisibility(Company.hasBusquedaActa() ? View.VISIBLE : View.GONE);
		filterText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// adapter stays null until the first fillItems in onResume, so text changes before
				// then, such as restored box text, are skipped here and applied by fillItems
				// instead.
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onResume() {
		// Refilled on each resume so an act saved in FichaActaActivity moves to its tab.
		fillItems();
		super.onResume();
	}

	private void fillItems() {
		String operario = DorderelApplication.getCodigoOperario();
		boolean pending = listType != ARCHIVED_LIST_TYPE;
		List<Acta> actas;
		// The first matching Company flag wins, so the order of these checks decides the query
		// when more than one flag is set.
		if (Company.hasArchiveActasCoinsa()) {
			actas = DataContext.getActas().getArchiveCoinsa(operario, 0, pending);
		} else if (Company.hasArchiveActasSerki()) {
			// Planned in the current month
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_MONTH, 1);
			Date desde = c.getTime();
			// getActualMaximum gives the month's real length, e.g. 28 in a non-leap February or 31
			// in March, so the range runs from day 1 to the last day.
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			actas = DataContext.getActas().getArchiveSerki(operario, 0, pending, desde, c.getTime());
		} else if (Company.hasBaseYelamos()) {
			actas = DataContext.getActas().getArchiveYelamos(operario, 0, pending);
		} else {
			actas = DataContext.getActas().getAll(operario, 0, pending);
		}

		// The last argument is true only for the pending list and only when
		// Company.hasPlanificacionActa() is set.
		adapter = new ActasAdapter(this, R.layout.actas_row, actas, pending && Company.hasPlanificacionActa());
		setListAdapter(adapter);
		// A new adapter starts unfiltered, so any text left in the box is applied again; with an
		// empty box every act shows.
		if (filterText.length() > 0) {
			adapter.getFilter().filter(filterText.getText());
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// getItem indexes the adapter's current, possibly filtered, items, so the act matches the
		// row tapped.
		Acta acta = adapter.getItem(position);
		Intent intent = new Intent(this, FichaActaActivity.class);
		intent.putExtra(FichaActaActivity.PARAM_ID, acta.getId());
		intent.putExtra(FichaActaActivity.PARAM_IDFPDA, acta.getIdFPDA());
		intent.putExtra(FichaActaActivity.PARAM_CODIGO_APARATO, acta.getCodigoAparato());
		startActivity(intent);
	}
}
