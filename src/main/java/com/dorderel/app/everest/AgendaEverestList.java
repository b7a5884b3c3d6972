/*
 * Lists the agenda entries for the current operator code over a date range, fetched asynchronously
 * with the pdaAgendaOperario query. A tapped entry or a scanned barcode opens FichaParteActivity
 * for that equipment. onResume, both date pickers and the refresh action call loadItems, which
 * queries the server and then calls fillItems to rebuild the list adapter over onlineList. getView
 * and performFiltering are this activity's side of the GenericAdapter listener. A RESULT_OK return
 * from the edit screen starts a full sync.
 */
package com.dorderel.app.everest;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.FichaParteActivity;
import com.dorderel.app.R;
import com.dorderel.app.adapters.GenericAdapter;
import com.dorderel.config.GPSConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.dto.AgendaEverestDto;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ICallbackData;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public class AgendaEverestList extends ListActivity implements GenericAdapter.GenericAdapterListener<AgendaEverestDto>
{
	private static final String TAG = "AgendaEverestList";

	/**
	 * Request code for the edit screen, told apart in onActivityResult from the scanner's
	 * IntentIntegrator.REQUEST_CODE.
	 */
	private static final int ACTIVITY_EDIT = 8;
    /**
     * Ids passed to showDialog and resolved in onCreateDialog to the start or end date picker.
     */
    private static final int TIME_DIALOG_INICIO_ID = 997;
    private static final int TIME_DIALOG_FIN_ID = 998;

	/**
	 * Bounds of the queried range: from starts at 00:00:00 and to ends at 23:59:59, though only
	 * their dates are sent.
	 */
	private Date from;
	private Date to;

    private BaseAdapter adapter;
    private ProgressDialog dialog;
    /**
     * Result of the last query; it is null until the first one returns, and the scan handler also
     * searches it for a planning number.
     */
    private ArrayList<AgendaEverestDto> onlineList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cards);

		ActionBar actionBar = ((ActionBar)findViewById(R.id.actionbar));
		actionBar.setTitle(R.string.agenda);
		actionBar.addAction(new AgendaSyncAction());
		ViewUtils.setVisibility(this, R.id.btnSelectAparato, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.search_box, View.VISIBLE);

		Date now = new Date();
		// With isBaseRetec the range starts 30 days back, otherwise today. Date normalises
		// out-of-range days, so a day of 5 minus 30 gives -25 and rolls back into the previous
		// month.
		int caducidad = Company.isBaseRetec() ? 30 : 0;
		this.from = new Date(now.getYear(), now.getMonth(), now.getDate() - caducidad, 0, 0, 0);
		this.to = new Date(now.getYear(), now.getMonth(), now.getDate(), 23, 59, 59);

		TextView fechaInicio = (TextView)findViewById(R.id.fecha_inicio);
		if(fechaInicio != null) {
			// The date labels may be absent from the layout, hence the null checks. Tapping a
			// label opens its picker.
			fechaInicio.setOnClickListener((View v) ->  { showDialog(TIME_DIALOG_INICIO_ID); });
		}

		TextView fechaFin = (TextView)findViewById(R.id.fecha_fin);
		if(fechaFin != null) {
			fechaFin.setOnClickListener((View v) ->  { showDialog(TIME_DIALOG_FIN_ID); });
		}

		EditText searchBox = ((EditText)findViewById(R.id.search_box));
		searchBox.setVisibility(View.VISIBLE);
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// adapter stays null until the first query has filled the list, so typing before
				// then is ignored.
				if(adapter != null) {
					((Filterable) adapter).getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		ViewUtils.setOnClickListener(this, R.id.btnSelectAparato, (v) -> {
			// Starts the scanner, whose result comes back through onActivityResult with
			// IntentIntegrator.REQUEST_CODE.
			IntentIntegrator integrator = new IntentIntegrator(this);
			integrator.initiateScan();
		});
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the list after returning from the edit screen or the
        // scanner.
        loadItems();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Calendar c = Calendar.getInstance();
		switch (id) {
		case TIME_DIALOG_INICIO_ID:
			// Each picker opens on the current bound. Calendar and DatePicker both count months
			// from zero, so the month passes through unchanged.
			c.setTime(from);
			int yearFrom = c.get(Calendar.YEAR);
			int monthFrom = c.get(Calendar.MONTH);
			int dayFrom = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, fromOnDateSetListener, yearFrom, monthFrom, dayFrom);
		case TIME_DIALOG_FIN_ID:
			c.setTime(to);
			int yearTo = c.get(Calendar.YEAR);
			int monthTo = c.get(Calendar.MONTH);
			int dayTo = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, toOnDateSetListener, yearTo, monthTo, dayTo);
		}
		return null;
	}

	private final DatePickerDialog.OnDateSetListener fromOnDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					// Date's constructor counts years from 1900, so year - 2000 + 100 equals year
					// - 1900; for example, 2024 becomes 124. The new bound then triggers a fresh
					// query.
					AgendaEverestList.this.from = new Date(year - 2000 + 100, month, dayOfMonth, 0, 0, 0);
					loadItems();
				}
			};

	private final DatePickerDialog.OnDateSetListener toOnDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					// The end bound keeps 23:59:59 so that the whole chosen day is included.
					AgendaEverestList.this.to = new Date(year - 2000 + 100, month, dayOfMonth, 23, 59, 59);
					loadItems();
				}
			};

	private void loadItems() {
		String codigoOperario = DorderelApplication.getCodigoOperario();
		// Without an operator code no query is made and the list is left as it was.
		if(codigoOperario == null)
			return;

		// The spinner cannot be cancelled and is dismissed only in the query callback.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setMessage("Obteniendo datos...");
		dialog.show();

		// Filter for the query: StartDate on or after from, EndDate on or before to, and the
		// operator id. A one-day range puts the same yyyy-MM-dd string in both date entries.
		String filter = String.format(
			"[" +
				"{property: \"StartDate\", value: \"%s\", operator: \"gte\", type: \"date\"}," +
				"{property: \"EndDate\", value: \"%s\", operator: \"lte\", type: \"date\"}," +
				"{property: \"OperarioId\", value: \"%s\"}" +
			"]",
			StringUtils.getStringDate("yyyy-MM-dd", from),
			StringUtils.getStringDate("yyyy-MM-dd", to),
			codigoOperario
		);

		ViewUtils.executeQueryAsync(this, "pdaAgendaOperario", filter, new ICallbackData<Collection<AgendaEverestDto>>() {
			@Override
			public void call(Collection<AgendaEverestDto> data) {
				dialog.dismiss();
				// A null result becomes an empty list, so fillItems always hands the adapter a
				// list.
				if(data == null) {
					onlineList = new ArrayList<>();
				} else {
					onlineList = new ArrayList<>(data);
				}
				fillItems();
			}
		});
	}

	/**
	 * Writes the range to the two date labels in the default locale format, then sets a new
	 * GenericAdapter over onlineList with this activity binding rows and deciding filter matches.
	 */
	private void fillItems() {
		String codigoOperario = DorderelApplication.getCodigoOperario();
		if(codigoOperario == null)
			return;

		DateFormat fmt = DateFormat.getDateInstance();
		ViewUtils.fillString(this, R.id.fecha_inicio, fmt.format(from));
		ViewUtils.fillString(this, R.id.fecha_fin, fmt.format(to));

		this.setListAdapter(adapter = new GenericAdapter<>(this, R.layout.partes_diarios_linea_row, onlineList, this));
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Entries chosen from the list open without a barcode, passing their planning number as
		// the report number.
		AgendaEverestDto item = (AgendaEverestDto)((GenericAdapter)l.getAdapter()).getItem(position);
		if(item != null) {
			editParteEverest(item.P_CODAPA, null, item.P_CODPLA);
		}
	}

	/**
	 * Redraws from the cached onlineList without running a new query.
	 */
	public void onFinish() {
		fillItems();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)	{
		super.onActivityResult(requestCode, resultCode, intent);

		if(requestCode == IntentIntegrator.REQUEST_CODE) {
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			BarcodeInfo info = new BarcodeInfo(scanResult);
			// A valid barcode must name equipment known locally; otherwise a toast reports it and
			// nothing opens.
			if(info.isValid()) {
				Aparato aparato = DataContext.getAparatos().getByCodigoAparato(info.getCodigoAparato());
				if(aparato != null) {
					// Takes the planning number of the first listed entry for this equipment. It
					// is null when the list is not loaded or holds no such entry.
					AgendaEverestDto agenda = onlineList == null ? null : onlineList.stream().filter((i) -> StringUtils.isEquals(i.P_CODAPA, aparato.getCodigoAparato())).findFirst().orElse(null);
					editParteEverest(aparato.getCodigoAparato(), info.getBarcode(), agenda != null ? agenda.P_CODPLA : null);
				} else {
					Toast.makeText(this, "El aparato " + info.getCodigoAparato() + " no está en la lista de aparatos", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
			}
		}
		else if (requestCode == ACTIVITY_EDIT) {
			if(resultCode == RESULT_OK) {
				// Only a RESULT_OK return from the edit screen starts the full sync.
				ViewUtils.syncAll(this);
			}
		}
	}

	private void editParteEverest(String codigoAparato, String barcode, String numParte) {
		// When GPS is required for editing and checkGpsEnabled reports it off, nothing opens.
		if(GPSConfig.isRequerirGpsOnEdit() && !ViewUtils.checkGpsEnabled(this)) {
			return;
		}

		Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
		if(aparato == null) {
			// El aparato no está en local: se sincroniza antes de abrir el parte
			ViewUtils.executeAsync(() -> { new SyncData(this).syncAparato(codigoAparato); }, () -> {
				editParteEverestInternal(codigoAparato, barcode, numParte);
			});
		} else {
			editParteEverestInternal(codigoAparato, barcode, numParte);
		}
	}

	private void editParteEverestInternal(String codigoAparato, String barcode, String numParte) {
		// The extras carry the equipment code, the scanned barcode (null after a list tap) and the
		// planning number (null when no entry matched).
		Intent screen = new Intent(this, FichaParteActivity.class);
		screen.putExtra("CODIGO_APARATO", codigoAparato);
		screen.putExtra("BARCODE", barcode);
		screen.putExtra("PARAM_NUMPARTE_PDA", numParte);
		startActivityForResult(screen, ACTIVITY_EDIT);
	}

	@Override
	public void getView(View convertView, AgendaEverestDto obj) {
		TextView txtPlan = (TextView)convertView.findViewById(R.id.l1);
		TextView txtLn2 = (TextView)convertView.findViewById(R.id.l2);
		TextView txtLn3 = (TextView)convertView.findViewById(R.id.l3);
		TextView txtLn4 = (TextView)convertView.findViewById(R.id.l4);
		TextView txtLn5 = (TextView)convertView.findViewById(R.id.l5);

		txtPlan.setText(String.format("Nº Planning: %s", obj.P_CODPLA));
		txtLn2.setText(String.format("%s\n%s", obj.Title, obj.Notes));
		txtLn3.setText(String.format("Inicio: %s", StringUtils.getStringDateTime(obj.StartDate)));
		txtLn4.setText(String.format("Instalación: %s\n%s", obj.P_CODAPA, obj.A_DOM));
		txtLn5.setText(obj.A_POB);
	}

	@Override
	public boolean performFiltering(String filterString, AgendaEverestDto obj) {
		// An entry matches when the search text is contained in its planning number, equipment
		// code, address or town.
		return StringUtils.contains(obj.P_CODPLA, filterString) ||
				StringUtils.contains(obj.P_CODAPA, filterString) ||
				StringUtils.contains(obj.A_DOM, filterString) ||
				StringUtils.contains(obj.A_POB, filterString);
	}

	/**
	 * Refresh button in the action bar that re-runs the query over the current range.
	 */
	private class AgendaSyncAction extends ActionBar.AbstractAction
	{
		public AgendaSyncAction() {
			super(R.drawable.ic_menu_refresh);
		}

		@Override
		public void performAction(View view) {
			loadItems();
		}
	}
}
