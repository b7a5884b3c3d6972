/*
 * Lists reminders (Recordatorio records) for the current operator and lets the user create, open,
 * delete, finish, mark and view photos of them, with behaviour switched per company through
 * Company checks. When an aparato code comes from the launching intent or saved state, the list
 * shows that device's active reminders as Recordatorio objects through RecordatoriosAdapter.
 * Otherwise it shows String[] rows from a query through RecordatoriosParteAdapter, where element 0
 * is the reminder id. fillItems rebuilds the list on every resume, after date or status changes,
 * after deletes and after results from started activities. Most per-row helpers check which
 * adapter is installed before resolving the row to a Recordatorio, because both modes share one
 * ListView.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.app.adapters.RecordatoriosParteAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Recordatorio;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecordatoriosListActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener, RecordatoriosAdapter.RecordatoriosAdapterListener {
	/**
	 * Request code for FichaRecordatorioActivity opened after an aparato is picked; an OK result
	 * starts a sync and then reloads the list.
	 */
	private static final int STATE_RECRODATORIO = 99;
	private static final int APARATOS_ACTIVITY = 1;
	/**
	 * Context menu item ids, handled in onContextItemSelected; they are separate from the activity
	 * request codes even where the numbers match.
	 */
	private static final int DELETE_ID = 2;
	private static final int MARK_AS_NOT_SENDED = 3;
	private static final int MARK_AS_PRIORITARIO = 4;
	private static final int VER_FOTOS = 5;
	private static final int GENERAR_PARTE_DESDE_RECORDATORIO = 6;
	/**
	 * Request code for FichaParteActivity; any result reloads the list.
	 */
	private static final int PARTE_ACTIVITY = 995;
	/**
	 * Dialog ids passed to showDialog from the desde/hasta views and resolved in onCreateDialog
	 * into date pickers.
	 */
	private static final int TIME_DIALOG_INICIO_ID = 997;
	private static final int TIME_DIALOG_FIN_ID = 998;

	/**
	 * Extra and saved-state keys read in onCreate; the aparato code is also written back in
	 * onSaveInstanceState.
	 */
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	public static final String PARAM_IS_DEVUELTO = "IS_DEVUELTO";
	public static final String PARAM_ADD_NEW = "ADD_NEW";

	private boolean isBeltran;
	private boolean isCamprubi;

    /**
     * True when launched to show returned reminders: the add action is not added, the title
     * changes, the status spinner stays hidden and the flag is passed to the list query.
     */
    private boolean isDevuelto;
	/**
	 * When non-null, fillItems shows only this device's active reminders; it is set only in
	 * onCreate, so the list mode stays fixed for the life of the activity.
	 */
	private Aparato aparato;
	/**
	 * Set only by the row-array branch of fillItems; the search box filters through it and does
	 * nothing while it is null, as in the aparato mode.
	 */
	private RecordatoriosParteAdapter adapter;

    /**
     * Date range for the row-array query, shown and editable for Domingo; both start at midnight.
     */
    private Date from;
    private Date to;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.isBeltran = Company.isBeltran();
		this.isCamprubi = Company.isCamprubi();
        this.isDevuelto = false;

		setContentView(R.layout.recordatorios_list);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Recordatorios");

        Date ahora = new Date();
        // The deprecated Date constructor rolls a negative month back into the previous year, so
        // with month index 1 the value -2 becomes month 10 of the year before, giving a start
        // three months back.
        this.from = new Date(ahora.getYear(), ahora.getMonth() - 3, ahora.getDate(), 0, 0, 0);
        this.to = new Date(ahora.getYear(), ahora.getMonth(), ahora.getDate(), 0, 0, 0);

        if (Company.isDomingo()) {
            TextView desdeView = (TextView) findViewById(R.id.desde_view);
            if(desdeView != null)desdeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(TIME_DIALOG_INICIO_ID);
                }
            });

            TextView hastaView = (TextView) findViewById(R.id.hasta_view);
            if(hastaView !=null)hastaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(TIME_DIALOG_FIN_ID);
                }
            });
        }

		String preselectCodigoAparato = null;
		boolean addNew = false;

		// Saved state supplies the aparato code first; if the intent has extras, the intent value
		// replaces it, and a missing key there yields null.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(PARAM_CODIGO_APARATO))
			preselectCodigoAparato = savedInstanceState
					.getString(PARAM_CODIGO_APARATO);

		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle b = getIntent().getExtras();
			preselectCodigoAparato = b.getString(PARAM_CODIGO_APARATO);
			addNew = b.getBoolean(PARAM_ADD_NEW, false);
            isDevuelto = b.getBoolean(PARAM_IS_DEVUELTO, false);
		}

		if (Company.isSiyr()) {
			actionBar.setHomeAction(new SaveAction());
		} else if (Company.isLazaro()) {
			actionBar.addAction(new SyncAction(this));
		}

        // Devuelto mode shows the list read-only without the add action.
        if(!isDevuelto)actionBar.addAction(new AddRecordatorioAction());
        else actionBar.setTitle("Recordatorios Devueltos");

		if (Company.isAso()) {
			actionBar.addAction(new BarcodeAction());
		}

		if (preselectCodigoAparato != null)
			this.aparato = DataContext.getAparatos().getByCodigoAparato(
					preselectCodigoAparato);

		// For these companies, opening the list for a specific device runs a background check that
		// may warn about a pending greasing.
		if (Company.isExcel() || Company.isServipresion() || Company.isAcsa() || Company.isGaru()) {
			if (aparato != null
					&& !StringUtils.isEmpty(aparato.getCodigoAparato())) {
				checkRealizarEngrase(aparato.getCodigoAparato());
			}
		}

		// The search box is shown only for these companies and filters through the adapter field,
		// so it affects only the row-array list.
		if (this.isBeltran || this.isCamprubi || Company.isDomingo() || Company.isGeXXI() || Company.isLazaro()) {
			final EditText filterText = (EditText) findViewById(R.id.search_box);
			filterText.setVisibility(View.VISIBLE);
			filterText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					if (RecordatoriosListActivity.this.adapter != null) {
						RecordatoriosListActivity.this.adapter.getFilter()
								.filter(s);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}
			});

		}

		ListView listView = (ListView) findViewById(R.id.list_recordatorios);
		// Registers the long-press menu built in onCreateContextMenu.
		if(listView!=null)registerForContextMenu(listView);

		// Starting with ADD_NEW jumps straight into the creation flow before the first fillItems
		// runs in onResume.
		if (addNew)
			nuevoRecordatorio();

		// Changing the status spinner reloads the list, since fillItems reads the selected value
		// into the query.
		if (Company.isDomingo() && !isDevuelto) {
			ViewUtils.setVisibility(this, R.id.status_rec_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.select_status_recordatorio,
					View.VISIBLE);
			final Spinner spinner = (Spinner) findViewById(R.id.select_status_recordatorio);
			ViewUtils.fillSpinner(this, R.id.select_status_recordatorio,
					R.array.seleccion_status_list_recordatorios,
					R.array.seleccion_status_list_recordatorios_values);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView,
						View view, int i, long l) {
					RecordatoriosListActivity.this.fillItems();
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});

		}
	}

	/**
	 * Asks SyncData.checkEngrases off the UI thread for the given device and the current year and
	 * month, then alerts on the UI thread when the count returned is above zero.
	 */
	private void checkRealizarEngrase(final String codigoAparato) {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {
				Calendar calendar = Calendar.getInstance();
				String year = String.valueOf(calendar.get(Calendar.YEAR));
				// Calendar.MONTH is zero-based, so the +1 sends months as 1 to 12.
				String month = String
						.valueOf(calendar.get(Calendar.MONTH) + 1);

				SyncData syncData = new SyncData(RecordatoriosListActivity.this);
				return syncData.checkEngrases(false, codigoAparato, year,
						month);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result > 0)
					ViewUtils.alert(
							RecordatoriosListActivity.this,
							getResources().getString(R.string.alerta),
							getResources()
									.getString(
											R.string.alerta_realizar_engrase_fuera_de_preventivos));
			}

		}.execute();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saving the code lets onCreate restore the same device after recreation.
		if (this.aparato != null) {
			outState.putString(PARAM_CODIGO_APARATO, this.aparato
					.getCodigoAparato());
		}
	}

	@Override
	protected void onResume() {
		// Reloading on each resume picks up changes made in FichaRecordatorioActivity, which is
		// started without waiting for a result.
		fillItems();
		super.onResume();
	}

	@SuppressWarnings("unchecked")
	private void fillItems() {
		ViewUtils.hideKeyboard(this);

		ListView listView = (ListView) findViewById(R.id.list_recordatorios);
		listView.setDividerHeight(1);

		if (this.aparato != null) {

			ViewUtils.fillString(this, R.id.infoAparato,
					aparato.getInfo(false, !Company.isGeXXI(), false));

			List<Recordatorio> rs = DataContext.getRecordatorios()
					.getActiveByCodigoAparato(aparato.getCodigoAparato(),
							DorderelApplication.getCodigoOperario(), Company.isGeXXI());
			RecordatoriosAdapter adapter = new RecordatoriosAdapter(this,
					R.layout.recordatorios_principal_row, rs, Company.isAscensa(), null, 0, false);
			// Row selection in this mode is reported to onRecordatorioSelected, which shows the
			// action dialog.
			adapter.setSelectedListener(RecordatoriosListActivity.this);
			listView.setAdapter(adapter);

		} else {
			ViewUtils.setVisibility(this, R.id.infoAparato, View.GONE);

            boolean isDevuelto = this.isDevuelto;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.to);
            // The upper bound passed to the query is midnight after the chosen hasta day, one day
            // later than the date shown to the user.
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            Date toFix = calendar.getTime();

			String domingoStatus = null;
			if (Company.isDomingo()) {
				ViewUtils
						.setVisibility(this, R.id.desde_hasta_text, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.desde_hasta, View.VISIBLE);
				DateFormat df = DateFormat.getDateInstance();
				ViewUtils.fillString(this, R.id.desde_view, df.format(this.from));
				ViewUtils.fillString(this, R.id.hasta_view, df.format(this.to));
				// Domingo reads the status filter from the spinner, with "T" as the default; other
				// companies pass null.
				domingoStatus = ViewUtils.getSpinnerView(this,
						R.id.select_status_recordatorio, "T");
			}

			List<String[]> rs = DataContext.getRecordatorios()
					.getAllActiveQuery(
							DorderelApplication.getCodigoOperario(),
							false,
							domingoStatus,
							Company.isDomingo(),
                            isDevuelto,
                            this.from, toFix, Company.isGeXXI());

			// Assigning the field here lets the search box and showFotosRecordatorio reach the
			// current row-array adapter.
			listView.setAdapter(adapter = new RecordatoriosParteAdapter(this,
					R.layout.recordatorios_parte_row, rs));

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int i, long l) {
					RecordatoriosParteAdapter adapter = (RecordatoriosParteAdapter) adapterView
							.getAdapter();
					String[] item = adapter.getItem(i);
					Intent editRecordatorio = new Intent(
							RecordatoriosListActivity.this,
							FichaRecordatorioActivity.class);
					// Row element 0 holds the reminder id as text, parsed to the int the detail
					// screen expects under "ID".
					editRecordatorio.putExtra("ID",
							Integer.parseInt(item[0]));
					startActivity(editRecordatorio);
				}
			});
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Epsilon gets no long-press menu; Valida gets no delete entry.
		if (!Company.isEpsilon()) {
			if (!Company.isValida())
				menu.add(0, DELETE_ID, 0, R.string.menu_delete);
			menu.add(0, MARK_AS_NOT_SENDED, 1, R.string.mark_as_not_sended);

			if (Company.isSigma())
				menu.add(0, VER_FOTOS, 2, R.string.fotos);
			else if (Company.isCamprubi())
				menu.add(0, MARK_AS_PRIORITARIO, 1,
						R.string.generar_parte_recordatorio);
			else if (Company.isLazaro())
				menu.add(0, GENERAR_PARTE_DESDE_RECORDATORIO, 1,
						R.string.generar_parte_recordatorio);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast holds because the menu is registered on a ListView; the item id from the menu
		// info is passed on to the helpers as an int.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case (DELETE_ID): {
			// Delete returns true at once; the other cases break and fall through to the
			// superclass result.
			eliminarRecordatorio((int) info.id);
			return true;
		}
		case (MARK_AS_NOT_SENDED): {
			markAsNotSended((int) info.id);
			break;
		}
		case (MARK_AS_PRIORITARIO): {
			markAsPrioritario((int) info.id);
			break;
		}
		case (VER_FOTOS): {
			showFotosRecordatorio((int) info.id);
			break;
		}
		case (GENERAR_PARTE_DESDE_RECORDATORIO): {
			generarParteDesdeRecordatorio((int) info.id);
			break;
		}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Resolves the row to a Recordatorio from either adapter and opens FichaParteActivity with its
	 * device code and id, awaiting PARTE_ACTIVITY so the list reloads afterwards.
	 */
	private void generarParteDesdeRecordatorio(int i) {
		ListView listView = (ListView) findViewById(R.id.list_recordatorios);

		Recordatorio rec;
		if (listView.getAdapter() instanceof RecordatoriosAdapter) {
			rec = ((RecordatoriosAdapter) listView.getAdapter()).getItem(i);
		} else {
			RecordatoriosParteAdapter adapter = (RecordatoriosParteAdapter) listView
					.getAdapter();
			String[] itemAt = adapter.getItem(i);

			// A null row ends the method.
			if (itemAt == null)
				return;

			rec = DataContext.getRecordatorios().getById(
					Integer.parseInt(itemAt[0]));
		}
		// A missing record ends the method.
		if (rec == null)
			return;

		Intent intent = new Intent(this, FichaParteActivity.class);
		intent.putExtra("CODIGO_APARATO",
				rec.getCodigoAparato());
		intent.putExtra("ID_RECORDATORIO", rec.getId());
		startActivityForResult(intent, PARTE_ACTIVITY);
	}

	/**
	 * Resolves the row to a Recordatorio and opens OnlineActivity on the photos page for its
	 * server id, hiding the title.
	 */
	private void showFotosRecordatorio(int index) {
        Recordatorio r = null;

		ListView listView = (ListView) findViewById(R.id.list_recordatorios);
		if (listView == null)
			return;
		if (listView.getAdapter() instanceof RecordatoriosParteAdapter) {
            String[] item = ((RecordatoriosParteAdapter) listView.getAdapter()).getItem(index);
            if(item == null) return;

            int id = Integer.parseInt(adapter.getItem(index)[0]);
            r = DataContext.getRecordatorios().getById(id);
        }
		else r = ((RecordatoriosAdapter) listView.getAdapter()).getItem(index);

		Intent myIntent = new Intent().setClass(this,
				OnlineActivity.class);
		myIntent.putExtra("PARAM_HIDE_TITLE", true);
		myIntent.putExtra("PARAM_ACTION",
                "/Mobile/FotosRecordatorio?id=" + r.getIdDorderel());
        startActivity(myIntent);
	}

	/**
	 * Asks for confirmation first; only the yes button calls deleteRecordatorio with the same row
	 * index.
	 */
	private void eliminarRecordatorio(final int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_delete_recordatorio)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.si,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								deleteRecordatorio(i);
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Casts straight to RecordatoriosAdapter, so it is only reached from onRecordatorioSelected,
	 * which itself works in device mode.
	 */
	private void editaRecordatorio(final int i) {
		ListView listView = (ListView) findViewById(R.id.list_recordatorios);
		RecordatoriosAdapter recordatoriosAdapter = (RecordatoriosAdapter) listView.getAdapter();
		Recordatorio recordatorio = recordatoriosAdapter.getItem(i);
		Intent editRecordatorio = new Intent(this,
				FichaRecordatorioActivity.class);
		editRecordatorio.putExtra("ID",
				recordatorio.getId());
		startActivity(editRecordatorio);
	}

	/**
	 * Resolves the row to a Recordatorio, looking it up by id in query mode, then hands it to the
	 * overload; a null row leaves rec null, which the overload ignores.
	 */
	private void markAsNotSended(int i) {
		ListView listView = (ListView) findViewById(R.id.list_recordatorios);

		Recordatorio rec = null;

		// The list holds row arrays only in the branch without an aparato. The adapter that
		// fillItems installed decides which adapter type is cast.
		if (listView.getAdapter() instanceof RecordatoriosParteAdapter) {
			RecordatoriosParteAdapter adapter = (RecordatoriosParteAdapter) listView
					.getAdapter();
			String[] itemAt = adapter.getItem(i);
			if (itemAt != null && itemAt.length > 0)
				rec = DataContext.getRecordatorios().getById(
						Integer.parseInt(itemAt[0]));

		} else {
			RecordatoriosAdapter recordatoriosAdapter = (RecordatoriosAdapter) listView
					.getAdapter();
			rec = recordatoriosAdapter.getItem(i);
		}

		this.markAsNotSended(rec);
	}

	/**
	 * Same row resolution as markAsNotSended, handing the result to the Recordatorio overload.
	 */
	private void markAsPrioritario(int i) {
		ListView listView = (ListView) findViewById(R.id.list_recordatorios);

		Recordatorio rec = null;

		if (listView.getAdapter() instanceof RecordatoriosParteAdapter) {
			RecordatoriosParteAdapter adapter = (RecordatoriosParteAdapter) listView
					.getAdapter();
			String[] itemAt = adapter.getItem(i);
			if (itemAt != null && itemAt.length > 0)
				rec = DataContext.getRecordatorios().getById(
						Integer.parseInt(itemAt[0]));

		} else {
			RecordatoriosAdapter recordatoriosAdapter = (RecordatoriosAdapter) listView
					.getAdapter();
			rec = recordatoriosAdapter.getItem(i);
		}

		this.markAsPrioritario(rec);
	}

	/**
	 * Clearing fechaTraspaso and saving makes the record deletable again, since deleteRecordatorio
	 * deletes only records with no fechaTraspaso. Records that already lack it are left alone with
	 * no toast.
	 */
	private void markAsNotSended(Recordatorio rec) {

		if (rec != null && rec.getFechaTraspaso() != null) {
			rec.setFechaTraspaso(null);
			DataContext.getRecordatorios().update(rec);
			Toast.makeText(this, R.string.marked_as_not_sended,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Acts only on records that have a fechaTraspaso. CamprubiDorderelE sets taller and sends the
	 * record's server id to SyncData.setParteRecordatorio in the background; others set
	 * prioritario. The local update and toast run right away without waiting for the background
	 * call.
	 */
	private void markAsPrioritario(final Recordatorio rec) {

		if (rec != null && rec.getFechaTraspaso() != null) {

			if (Company.isCamprubiDorderelE()) {
				rec.setTaller(true);
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						SyncData data = new SyncData(
								RecordatoriosListActivity.this);
						data.setParteRecordatorio(rec.getIdDorderel());
						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {

					}
				}.execute();
			} else
				rec.setPrioritario(true);
			DataContext.getRecordatorios().update(rec);
			Toast.makeText(this, R.string.mark_rec_prioritario,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Deletes only records with no fechaTraspaso and reloads the list; otherwise shows an
	 * explanatory toast. An exact class check picks the device-mode adapter, any other adapter is
	 * treated as row arrays.
	 */
	private void deleteRecordatorio(int i) {
		ListView listView = (ListView) findViewById(R.id.list_recordatorios);

		if (listView.getAdapter().getClass() == RecordatoriosAdapter.class) {
			RecordatoriosAdapter adapter = (RecordatoriosAdapter) listView
					.getAdapter();
			Recordatorio recordatorio = adapter.getItem(i);

			if (recordatorio != null && recordatorio.getFechaTraspaso() == null) {
				DataContext.getRecordatorios().delete(recordatorio);
				fillItems();
			} else
				Toast.makeText(this, R.string.msg_info_delete_recordatorio,
						Toast.LENGTH_LONG).show();

		} else {
			RecordatoriosParteAdapter adapter = (RecordatoriosParteAdapter) listView
					.getAdapter();
			String[] itemAt = adapter.getItem(i);
			if (itemAt != null && itemAt.length > 0) {
				Recordatorio rec = DataContext.getRecordatorios().getById(
						Integer.parseInt(itemAt[0]));
				if (rec != null && rec.getFechaTraspaso() == null) {
					DataContext.getRecordatorios().delete(rec);
					fillItems();
				} else
					Toast.makeText(this, R.string.msg_info_delete_recordatorio,
							Toast.LENGTH_LONG).show();
			}

		}
	}

	private void nuevoRecordatorio() {

		// These companies pick a device first in AparatosActivity; its result arrives in
		// onActivityResult under APARATOS_ACTIVITY and continues in nuevoRecordatorioBeltran.
		if (this.isBeltran || this.isCamprubi || Company.isJohima() || Company.isDomingo()  || Company.isGeXXI() || Company.isRekalde() || Company.isSigma() || Company.isLazaro()) {
			Intent myIntent = new Intent(this, AparatosActivity.class);
			myIntent.putExtra("CREATE_ONLY", false);
			startActivityForResult(myIntent, APARATOS_ACTIVITY);
		} else {
			Intent editRecordatorio = new Intent(this,
					FichaRecordatorioActivity.class);

			// Other companies open the editor directly, prefilled with the current device code
			// when one is set; onResume reloads afterwards.
			if (this.aparato != null) {
				editRecordatorio.putExtra(
						"CODIGO_APARATO",
						this.aparato.getCodigoAparato());
			}

			startActivity(editRecordatorio);
		}
	}

	/**
	 * Second step of the pick-a-device flow: an empty code stops with a toast, otherwise the
	 * editor opens for a result under STATE_RECRODATORIO.
	 */
	private void nuevoRecordatorioBeltran(String codigoAparato) {

		if (StringUtils.isEmpty(codigoAparato)) {
			Toast.makeText(this, "Debe seleccionar un aparato!",
					Toast.LENGTH_LONG).show();
			return;
		}

		Intent editRecordatorio = new Intent(this,
				FichaRecordatorioActivity.class);
		editRecordatorio.putExtra(
				"CODIGO_APARATO", codigoAparato);
		startActivityForResult(editRecordatorio, STATE_RECRODATORIO);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean c) {
		// The checkbox tag carries its Recordatorio; untagged boxes are ignored.
		final Recordatorio recordatorio = (Recordatorio) compoundButton
				.getTag();

		if (recordatorio == null)
			return;

		// Unchecking reopens the reminder by clearing fechaFin and saving, with no reload.
		if (!c) {
			recordatorio.setFechaFin(null);
			DataContext.getRecordatorios().update(recordatorio);
		} else
		// Finalizar recordatorio
		{

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("¿Finalizar recordatorio?")
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("Sí",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Finishing sets fechaFin to now and clears fechaTraspaso so
									// the change is treated like an unsent record, then reloads.
									recordatorio.setFechaTraspaso(null);
									recordatorio.setFechaFin(new Date());
									DataContext.getRecordatorios().update(
											recordatorio);
									fillItems();
								}
							})
					.setNegativeButton("Cancelar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									// Cancelling also reloads, rebuilding the rows from stored
									// data after the box was ticked.
									fillItems();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PARTE_ACTIVITY) {
			fillItems();
		} else if (requestCode == APARATOS_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK) {
				// AparatosActivity returns the picked device code under "CodigoAparato".
				String codigoAparato = data.getStringExtra("CodigoAparato");
				nuevoRecordatorioBeltran(codigoAparato);
			}
		} else if (requestCode == STATE_RECRODATORIO) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					SyncTask syncTask = new SyncTask(this, R.string.sincronizacion, new OnSyncTaskEvent() {
						@Override
						public void onFinish() {
							RecordatoriosListActivity.this.fillItems();
						}
					});
					// After the editor returns OK, a sync task runs and reloads the list in its
					// onFinish callback; exceptions from starting it are only logged.
					syncTask.execute(5);
				} catch (Exception ex) {
					Log.e("SesionActivity", ex);
				}

			}
		} else if (requestCode == IntentIntegrator.REQUEST_CODE) {
			// Scanner result: for a valid code, every active reminder of that device for the
			// current operator gets marcaje set to now and is saved in one update call. The list
			// reloads whether or not the scan was valid.
			IntentResult result = IntentIntegrator.parseActivityResult(
					requestCode, resultCode, data);

			BarcodeInfo info = new BarcodeInfo(result);
			if (info.isValid()) {
				List<Recordatorio> re = DataContext.getRecordatorios()
						.getActiveByCodigoAparato(info.getCodigoAparato(),
								DorderelApplication.getCodigoOperario(), false);

				if (re != null) {
					for (Recordatorio r : re) {
						r.setMarcaje(new Date());
					}

					DataContext.getRecordatorios().update(re);
				}
			}

			fillItems();
		}
	}

	@Override
	public void onRecordatorioSelected(final Recordatorio receivedObject) {
		if (Company.isEpsilon()) {
			return;
		}

		int index = 0;
		ListView listView = (ListView) findViewById(R.id.list_recordatorios);
		RecordatoriosAdapter adapter = (RecordatoriosAdapter) listView
				.getAdapter();
		// The dialog works with the row position, so the helpers can look the record up again from
		// the adapter.
		final int position = adapter.getPosition(receivedObject);

		final String[] tabActions = new String[Company.isCamprubi() || Company.isSigma() ? 4 : (Company.isAlapont() ? 2 : 3)];

		if (Company.isAlapont()) {
			tabActions[index++] = "Ver";
			tabActions[index++] = getString(R.string.mark_as_not_sended);
		} else {
			tabActions[index++] = "Editar";
			tabActions[index++] = getString(R.string.menu_delete);
			tabActions[index++] = getString(R.string.mark_as_not_sended);
		}

		if (Company.isCamprubi() || Company.isSigma()) {
			if (Company.isCamprubi())
				tabActions[index++] = getString(R.string.generar_parte_recordatorio);
			else if (Company.isSigma())
				tabActions[index++] = getString(R.string.fotos);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.accion);
		builder.setItems(tabActions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				switch (i) {
				// Position 0 is "Editar", or "Ver" for Alapont; both open the editor.
				case 0:
					editaRecordatorio(position);
					break;
				case 1:
					// Alapont's second entry is mark-as-not-sent; for others it is delete.
					if (Company.isAlapont())
						markAsNotSended(position);
					else
						eliminarRecordatorio(position);
					break;
				case 2:
					markAsNotSended(position);
					break;
				case 3:
					// Position 3 exists only for Sigma (photos) and Camprubi, whose "generar
					// parte" label runs markAsPrioritario.
					if (Company.isSigma())
						showFotosRecordatorio(position);
					else
						markAsPrioritario(position);
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private class AddRecordatorioAction extends ActionBar.AbstractAction {

		public AddRecordatorioAction() {
			super(R.drawable.ic_menu_add);
		}

		@Override
		public void performAction(View view) {
			RecordatoriosListActivity.this.nuevoRecordatorio();
		}

	}

	/**
	 * Used as the home action for Siyr: ends the screen with RESULT_OK.
	 */
	private class SaveAction extends ActionBar.AbstractAction {

		public SaveAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			RecordatoriosListActivity.this.setResult(Activity.RESULT_OK);
			RecordatoriosListActivity.this.finish();
		}

	}

	/**
	 * Starts a barcode scan; the result returns to onActivityResult under
	 * IntentIntegrator.REQUEST_CODE.
	 */
	private class BarcodeAction implements ActionBar.Action {

		@Override
		public void performAction(View view) {
			IntentIntegrator integrator = new IntentIntegrator(
					RecordatoriosListActivity.this);
			integrator.initiateScan();
		}

		@Override
		public int getDrawable() {

			return R.drawable.barcode;
		}

	}

    /**
     * Sets the start of the range and reloads. The deprecated Date constructor takes years since
     * 1900, and selectedYear - 2000 + 100 equals selectedYear - 1900.
     */
    private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            RecordatoriosListActivity.this.from = new Date(selectedYear - 2000 + 100, selectedMonth, selectedDay);
            RecordatoriosListActivity.this.fillItems();
        }
    };

    /**
     * Sets the end of the range at midnight of the chosen day and reloads; fillItems adds one day
     * when querying.
     */
    private final DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            RecordatoriosListActivity.this.to = new Date(selectedYear - 2000 + 100, selectedMonth, selectedDay, 0 , 0, 0);
            RecordatoriosListActivity.this.fillItems();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar calendario = Calendar.getInstance();
        int year, month, day;
        switch (id) {
            case TIME_DIALOG_FIN_ID:

                calendario.setTime(to);

                year = calendario.get(Calendar.YEAR);
                month = calendario.get(Calendar.MONTH);
                day = calendario.get(Calendar.DAY_OF_MONTH);

                return new DatePickerDialog(this, datePickerListener2, year, month, day);

            case TIME_DIALOG_INICIO_ID:

                calendario.setTime(from);

                year = calendario.get(Calendar.YEAR);
                month = calendario.get(Calendar.MONTH);
                day = calendario.get(Calendar.DAY_OF_MONTH);

                return new DatePickerDialog(this, datePickerListener, year, month, day);
        }
        return null;
    }
}
