/*
 * Shows a filterable list of engrase rows limited to aparatos whose type is 'CT', in one of three
 * modes chosen by LIST_TYPE: active, active from older periods, or archived. onCreate reads the
 * mode, the return action and the read-only flag, then wires the views. fillItems rebuilds a
 * LineasExtintorAdapter from DataContext queries, and it runs on resume, on the refresh broadcast,
 * on spinner changes and before any activity result is handled. A row is opened by a tap, a
 * barcode scan or the aparato picker, and all three paths meet in editEngrase, which either opens
 * FichaRevisionExtintorActivity or returns the id to the caller. A context menu on the list offers
 * map, ticket printing, operator reassignment and deletion.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorderel.app.adapters.LineasExtintorAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Engrase;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.User;
import com.dorderel.printing.PrintTicketEngrase;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExtintoresList extends Activity {

	private static final String TAG = "ExtintoresList";
	/**
	 * List modes. fillItems checks only for 1 and 3 and treats every other value as the archived
	 * mode, so 2 and an absent value of 0 both end up there.
	 */
	public static final int ACTIVE_LIST_TYPE = 1;
	public static final int ACTIVE_OLDER_LIST_TYPE = 3;
	public static final int ARCHIVED_LIST_TYPE = 2;
	public static final String LIST_TYPE = "LIST_TYPE";
	public static final String PARAM_READONLY = "PARAM_READONLY";
	public static final String ID_ENGRASE = "ID_ENGRASE";
	/**
	 * Extra key whose value picks what a chosen row does: EDIT_SELECT_ACTION opens the edit form,
	 * and RETURN_ID_SELECT_ACTION sends the engrase id back to the caller and finishes.
	 */
	public static final String SELECT_ACTION = "SELECT_ACTION";
	/**
	 * Request code for the edit form. It shares the value 0 with EDIT_SELECT_ACTION, but one is a
	 * request code and the other an extra value, so they never meet.
	 */
	private static final int ACTIVITY_EDIT = 0;
	public static final int EDIT_SELECT_ACTION = 0;
	public static final int RETURN_ID_SELECT_ACTION = 1;
	/**
	 * Context menu item ids, offset from Menu.FIRST and matched in onContextItemSelected.
	 */
	private static final int MAP_ID = Menu.FIRST + 1;
	private static final int PRINT_ID = Menu.FIRST + 2;
	private static final int REASIGNAR_OPERARIO_ID = Menu.FIRST + 3;
	private static final int DELETE_ID = Menu.FIRST + 4;
	/**
	 * Request code for the aparato picker. Java requires the case labels in onActivityResult to be
	 * distinct, so it cannot equal ACTIVITY_EDIT or IntentIntegrator.REQUEST_CODE.
	 */
	private static final int SELECT_APARATO = 6;
	private int listType = ACTIVE_LIST_TYPE;
	private int returnAction = EDIT_SELECT_ACTION;
	private boolean readOnly;

	/**
	 * Replaced by a new LineasExtintorAdapter on every fillItems. The other methods cast it to
	 * that type to read rows as String arrays.
	 */
	private ArrayAdapter adapter;
	private ListView lv;
	private ImageButton barcodeButton;
	private ImageButton aparatoButton;
	private Spinner listaSpinner;
	private Spinner orderListaSpinner;
	private EditText filterText;
	/**
	 * When non-null, active mode shows the order spinner and passes its selected position to the
	 * query as the order.
	 */
	private String[] orderList;

	/**
	 * Reloads the list when the refresh broadcast arrives. It is registered only between onResume
	 * and onPause, so it runs only while the activity is in the foreground.
	 */
	private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			fillItems();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state wins only when it holds both keys. The read-only flag defaults to false if
		// it is missing.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(LIST_TYPE)
				&& savedInstanceState.containsKey(SELECT_ACTION)) {
			listType = savedInstanceState.getInt(LIST_TYPE);
			returnAction = savedInstanceState.getInt(SELECT_ACTION);
			readOnly = savedInstanceState.getBoolean(PARAM_READONLY, false);
		} else if (this.getIntent() != null) {
			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				// Bundle.getInt returns 0 for a missing key. Example: extras with no LIST_TYPE
				// give listType 0, which is neither 1 nor 3, so fillItems shows the archived list.
				listType = extras.getInt(LIST_TYPE);
				returnAction = extras
						.getInt(SELECT_ACTION, EDIT_SELECT_ACTION);
				readOnly = extras.getBoolean(PARAM_READONLY, false);
			}
		}

		this.setContentView(R.layout.engrases_pending);
		lv = (ListView) this.findViewById(android.R.id.list);
		// Needed so a long press shows the menu built in onCreateContextMenu, whose items then
		// receive AdapterContextMenuInfo.
		registerForContextMenu(lv);

		filterText = (EditText) this.findViewById(R.id.search_box);
		// Typing filters whatever adapter is current. fillItems clears this box each time it runs,
		// which also resets the filter.
		filterText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		barcodeButton = (ImageButton) this.findViewById(R.id.btnBarcode);
		aparatoButton = (ImageButton) this.findViewById(R.id.btnSelectAparato);
		// In read-only mode both buttons are hidden and get no listeners, so neither scanning nor
		// aparato picking can start here.
		if (readOnly) {
			barcodeButton.setVisibility(View.GONE);
			aparatoButton.setVisibility(View.GONE);
		} else {
			barcodeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Launches the ZXing scanner. Its result comes back to onActivityResult under
					// IntentIntegrator.REQUEST_CODE.
					IntentIntegrator integrator = new IntentIntegrator(
							ExtintoresList.this);
					integrator.initiateScan();
				}
			});
			aparatoButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens the aparato picker. onActivityResult reads the "CodigoAparato" and
					// "BARCODE" extras from its result.
					Intent intent = new Intent(ExtintoresList.this, AparatosActivity.class);
					intent.putExtra("CREATE_ONLY", false);
					intent.putExtra("PARAM_SHOW_EXTINTORES", true);
					startActivityForResult(intent, SELECT_APARATO);
				}
			});
		}

		listaSpinner = (Spinner) this.findViewById(R.id.select_lista_engrases);
		orderListaSpinner = (Spinner) this
				.findViewById(R.id.select_order_engrases);

		// Changing the period selection reloads the list. The older-periods mode reads this
		// spinner's position.
		listaSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				fillItems();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		orderListaSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						fillItems();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Rows open on a tap only when the list is not read-only.
		if (!readOnly) {
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row columns as this class reads them: [0] is the engrase id, [2] the grupo
					// id (-1 when there is none), [4] the aparato code, and [5] and [6] the two
					// address parts used by showInMap.
					String[] item = ((LineasExtintorAdapter) lv.getAdapter()).getItem(position);
					int idEngrase = Integer.valueOf(item[0]);
					int idGrupo = Integer.valueOf(item[2]);
					boolean isGrupo = (idGrupo != -1);
					// Example: item[2] of "-1" gives isGrupo false, so when the app requires
					// barcode opening the tap only shows a toast. A grouped row in an active mode
					// under the Company check goes to engraseRestart, and every other row opens
					// directly.
					if (DorderelApplication.isRequerirEditarAvisoPorCB()
							&& !isGrupo) {
						Toast.makeText(ExtintoresList.this, "Debe abrir el engrase mediante el código de barras",
								Toast.LENGTH_SHORT).show();
					} else if (isGrupo && Company.isCamprubi() && (listType == ACTIVE_LIST_TYPE || listType == ACTIVE_OLDER_LIST_TYPE)) {
						engraseRestart(idEngrase, idGrupo);
					}
					else {
						editEngrase(idEngrase, idGrupo, null);
					}
				}
			});
		}
	}

	/**
	 * Saves the same three values that onCreate restores, so the mode survives recreation.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(LIST_TYPE, listType);
		outState.putInt(SELECT_ACTION, returnAction);
		outState.putBoolean(PARAM_READONLY, readOnly);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter pendingFilter = new IntentFilter();
		pendingFilter.addAction("com.dorderel.app.REFRESH_AVISOS");
		// Registered on each resume and paired with the unregister in onPause.
		this.registerReceiver(intentReceiver, pendingFilter);

		fillItems();

	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause, matching the registration made in onResume.
		this.unregisterReceiver(this.intentReceiver);
		super.onPause();
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Every mode gets the map item. Archived rows also get ticket printing. Active rows get
		// reassign and delete only when none of the listed Company checks holds.
		menu.add(0, MAP_ID, 0, R.string.ver_mapa);
		if (listType == ARCHIVED_LIST_TYPE) {
			menu.add(0, PRINT_ID, 1, R.string.imprimir_ticket);
		} else if (!Company.isMecano() && !Company.isInyman() && !Company.isBosa() && !Company.isBosaWB()){
			menu.add(0, REASIGNAR_OPERARIO_ID, 1, R.string.menu_cambiar_operario);
			menu.add(0, DELETE_ID, 2, R.string.menu_delete);
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// info.id is passed on as the row index that each handler gives to adapter.getItem.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case MAP_ID:
			showInMap((int) info.id);
			return true;
		case PRINT_ID:
			doPrintTicket((int) info.id);
			return true;
		case REASIGNAR_OPERARIO_ID:
			reassignOperator((int) info.id);
			return true;
		case DELETE_ID:
			// This case has no return, so control reaches the super call and its result is
			// returned.
			doDelete((int) info.id);
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Finds the engrase by the id in column 0 and does nothing if none exists. Otherwise it asks
	 * for confirmation before deleting.
	 */
	private void doDelete(final int selection) {
		String[] row = ((LineasExtintorAdapter) this.adapter).getItem(selection);
		
		Engrase engrase = DataContext.getEngrases().getById(Integer.valueOf(row[0]));
		if (engrase == null) 
			return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea eliminar el engrase?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								// The finished-lines check runs when Yes is pressed. An engrase
								// with finished lines is kept, and a toast explains why.
								if (!DataContext.getEngrases().hasLineasFinalizadasByIdEngrase(engrase.getId()))
								{
									DataContext.getEngrases().delete(engrase);
									fillItems();
								}
								else
								{
									Toast.makeText(ExtintoresList.this, R.string.msg_info_delete_engrase, Toast.LENGTH_LONG).show();
								}
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void doPrintTicket(final int selection) {
		final String[] item = ((LineasExtintorAdapter) this.adapter).getItem(selection);
		// Archived rows print by their grupo id in column 2, not by the engrase id.
		final int idGrupo = Integer.valueOf(item[2]);

		this.doPrintTicketByIdGrupo(idGrupo);
	}

	/**
	 * Asks before printing. PrintTicketEngrase is built and printed inside the click handler, and
	 * any exception is shown as a toast with its message instead of escaping.
	 */
	private void doPrintTicketByIdGrupo(final int idGrupo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_imprimir_ticket)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
                                    try {
                                        PrintTicketEngrase pt = new PrintTicketEngrase(
                                                ExtintoresList.this, idGrupo);
                                        pt.print();
                                    } catch (Exception e) {
                                        Toast.makeText(ExtintoresList.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Rebuilds the list for the current mode. It does nothing until an operator code exists, and
	 * it clears the search box so the new adapter starts unfiltered.
	 */
	private void fillItems() {

		int selectedOrder = -1;

		String codigoOperario = DorderelApplication.getCodigoOperario();
		if (codigoOperario == null)
			return;

		if (filterText != null) {
			// Clearing the text fires onTextChanged on the old adapter, which is replaced a few
			// lines later.
			filterText.setText(null);
		}

		List<String[]> list;
		String resumen = null;
		if (listType == ACTIVE_LIST_TYPE) {

			if (!readOnly) {
				barcodeButton.setVisibility((DorderelApplication
						.isCodigoBarrasActivo()) ? View.VISIBLE : View.GONE);
				aparatoButton.setVisibility(View.VISIBLE);
			}
			listaSpinner.setVisibility(View.GONE);
			if (this.orderList != null) {
				orderListaSpinner.setVisibility(View.VISIBLE);
				selectedOrder = orderListaSpinner.getSelectedItemPosition();
			}
			String whereCondition = " AND ifnull(engrase.tipoAparato, aparato.tipoAparato) = 'CT' ";
			// When the screen returns an id, the active query gets estado 4. Otherwise it gets -1.
			int estado = (this.returnAction == RETURN_ID_SELECT_ACTION) ? 4
					: -1;
			// Arguments in order: operator code, estado, selected order (-1 when no order list is
			// set), the extra 'CT' SQL condition, then 0, null and false.
			list = DataContext
					.getEngrases()
					.getAllActiveQuery(
							codigoOperario,
							estado,
							selectedOrder,
							whereCondition,
							0, 
							null,
                            false);

			this.adapter = new LineasExtintorAdapter(this, R.layout.extintores_pending_row, list, 2);

			// todosEngrasesMes counts new CT engrases and engrasesRealizados counts those done in the
			// month. They fill the summary in the order done, total.
			long todosEngrasesMes = DataContext.getEngrases().getAllNewTipo(codigoOperario, "CT");
			// These two counts feed the summary format in that order.
			long engrasesRealizados = DataContext.getEngrases().getDoneInMonth(codigoOperario, "CT");

			resumen = String.format(
					getResources().getText(R.string.info_engrases_realizados).toString(),
					engrasesRealizados, todosEngrasesMes);
		// Vista de extintores pendientes de periodos anteriores
		} else if (listType == ACTIVE_OLDER_LIST_TYPE) {
			// Older-periods mode shows the period spinner and passes its selected position as the
			// second query argument, where active mode passes estado. The order is fixed at -1
			// here.
			listaSpinner.setVisibility(View.VISIBLE);
			if (orderList == null) { 
				orderListaSpinner.setVisibility(View.GONE);
			}
			int idEjer = listaSpinner.getSelectedItemPosition();

			// Here the barcode button depends only on a Company check, not on the barcode setting
			// used in active mode.
			barcodeButton.setVisibility((!Company.isInapelsa()) ? View.VISIBLE : View.GONE);
			aparatoButton.setVisibility(View.GONE);              // Ocultar esta opción
			String whereCondition = " AND ifnull(engrase.tipoAparato, aparato.tipoAparato) = 'CT' ";
			list = DataContext
					.getEngrases()
					.getAllActiveQuery(
							codigoOperario,
							idEjer,
							-1,
							whereCondition,
							0, 
							null,
							false);
			this.adapter = new LineasExtintorAdapter(this, R.layout.extintores_pending_row, list, 2);
			// The summary shows how many older pending rows were returned.
			resumen = String.format(getResources().getText(R.string.info_engrases_older).toString(), 
					list.size());

		} else {
			barcodeButton.setVisibility(View.GONE);
			aparatoButton.setVisibility(View.GONE);
			listaSpinner.setVisibility(View.GONE);
			orderListaSpinner.setVisibility(View.GONE);
			// Under one Company check the archived query gets "-45 days" as finalDate. Otherwise
			// it gets null, and a second Company flag is passed as a boolean.
			String finalDate = null;
			if (Company.isCamprubi()) {
				finalDate = "-45 days";
			}
			String whereCondition = " AND ifnull(engrase.tipoAparato, aparato.tipoAparato) = 'CT' ";
			list = DataContext
					.getEngrases()
					.getAllArchived(codigoOperario, Company.isSamar(),
							finalDate, whereCondition);

			this.adapter = new LineasExtintorAdapter(this, R.layout.extintores_pending_row, list, 2);
			resumen = String.format(
					getResources().getText(R.string.info_engrases_done).toString(),
					list.size());
		}
		
		// A new adapter is set on every call, so filters and positions from the old list no longer
		// apply.
		this.lv.setAdapter(adapter);
		this.adapter.notifyDataSetChanged();

		ViewUtils.fillString(this, R.id.resumenEngrases, resumen);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The list is refreshed before the result is handled, so the scan lookup below searches
		// the current rows.
		this.fillItems();

		switch (requestCode) {
		case IntentIntegrator.REQUEST_CODE:
			// Scans are ignored in archived mode.
			if (listType == ARCHIVED_LIST_TYPE)
				break;
			IntentResult scanResult = IntentIntegrator.parseActivityResult(
					requestCode, resultCode, intent);

			BarcodeInfo bcode = new BarcodeInfo(scanResult);

			if (bcode.isValid()){
				// The scanned aparato code is matched against the rows now loaded. A match opens
				// that row together with the scanned barcode, and a miss shows a toast naming the
				// aparato.
				String[] info = ((LineasExtintorAdapter)adapter).findByCodigoAparato(bcode.getCodigoAparato());
				if (info != null) {
					editEngrase(Integer.valueOf(info[0]), Integer.valueOf(info[2]), bcode.getBarcode());
				} else {
					Toast.makeText(ExtintoresList.this, "El aparato " + bcode.getCodigoAparato() + " no está en la lista de engrases pendientes", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(ExtintoresList.this, "Código de barras inválido", Toast.LENGTH_LONG).show();
			}
			break;
		case SELECT_APARATO:
			if (resultCode == Activity.RESULT_OK) {
				// Looks up both an existing engrase and the aparato record for the picked code.
				// Either may be null.
				final String codigoAparato = intent.getStringExtra("CodigoAparato");
				final String barcode = intent.getStringExtra("BARCODE");
				Engrase engrase = DataContext.getEngrases().getByCodigoAparato(codigoAparato);

				// The starting reference date is the engrase's end date, or null when there is no
				// engrase.
				Date date = (engrase != null) ? engrase.getFechaFin() : null;
				Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
				if (aparato != null) {
					// Un engrase del aparato en el mes actual más reciente que el del engrase cuenta como realizado
					Calendar today = Calendar.getInstance();
					// Calendar.MONTH and Date.getMonth both count from zero, so 1 is added to
					// each. Date.getYear counts from 1900, so 1900 is added before comparing with
					// Calendar.YEAR.
					int tmonth = today.get(Calendar.MONTH) + 1;
					int month = (aparato.getFechaUltimoEngrase() != null) ? aparato
							.getFechaUltimoEngrase().getMonth() + 1 : 0;
					Date actual = new Date(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
					Date datea = aparato.getFechaUltimoEngrase();
					// The aparato's last engrase date replaces the reference only if it falls in
					// the current month and year and is later than the engrase end date, or if
					// there is no end date.
					if (!(datea == null) && (tmonth == month)
							&& (datea.getYear() + 1900 == today.get(Calendar.YEAR))
							&& ((date == null) || datea.getTime() > date.getTime()))
						date = datea;
				}
				// A reference date means work was already done. Under one Company check the user
				// is only told and the flow stops. Otherwise a dialog lets the user continue into
				// creating or opening an engrase.
				if (date != null) {
					if (!Company.isAlapont()) {
						String formattedDate = DateFormat.getInstance().format(
								date);

						String msg;
						if (engrase != null) {
							msg = String
									.format("La inspección del aparato %s ya se ha realizado para el ejercicio %d y mes %d en fecha %s\n¿Desea continuar?",
											codigoAparato, engrase.getEjercicio(),
											engrase.getMes(), formattedDate);
						} else {
							msg = String
									.format("La inspección del aparato %s ya se ha realizado en fecha %s\n¿Desea continuar?",
											codigoAparato, formattedDate);
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(msg)
								.setCancelable(false)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										if (engrase == null)
											crearEngrase(codigoAparato, barcode);
										else
											seleccionarEngrase(engrase.getId(), engrase.getCodigoAparato(), barcode);
									}
								})
								.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										dialog.cancel();
									}
								});

						AlertDialog alert = builder.create();
						alert.show();
					} else {
						String formattedDate = DateFormat.getInstance().format(
								date);
						String msg;
						if (engrase != null) {
							msg = String
									.format("El engrase del aparato %s ya se ha realizado para el ejercicio %d y mes %d en fecha %s",
											codigoAparato, engrase.getEjercicio(),
											engrase.getMes(), formattedDate);
						} else {
							msg = String
									.format("El engrase del aparato %s ya se ha realizado en fecha %s",
											codigoAparato, formattedDate);
						}
						Toast.makeText(ExtintoresList.this, msg, Toast.LENGTH_LONG).show();
						return;
					}
				} else {
					// With no reference date, a missing engrase goes to creation and an existing
					// one opens at once.
					if (engrase == null) {
						crearEngrase(codigoAparato, barcode);
					} else {
						seleccionarEngrase(engrase.getId(), codigoAparato, barcode);
					}
				}
			}
			break;
		case ACTIVITY_EDIT:
			if (resultCode == RESULT_OK) {
				// After a successful edit, printing is offered only when the app enables ticket
				// printing and the form returned a RESULT_ID greater than 0.
				if (DorderelApplication.isImprimirTicketEngrases() && intent != null) {
					int idGrupo = intent.getIntExtra("RESULT_ID", -1);
					if (idGrupo > 0)
						this.doPrintTicketByIdGrupo(idGrupo);
				}
			}
			break;
		}
	}

	/**
	 * Ignores codigoAparato and opens the engrase with no group (-1), so editEngrase adds no
	 * ID_GRUPO extra.
	 */
	private void seleccionarEngrase(final int id, final String codigoAparato, final String barcode) {
		this.editEngrase(id, -1, barcode);
	}

	/**
	 * Three choices. Yes deletes the grupo, if it still exists, and opens the engrase without it.
	 * No opens it with the existing grupo. Cancel does nothing.
	 */
	private void engraseRestart(final int idEngrase, final int idGrupo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea empezar el mantenimiento de nuevo?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí",	new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										GrupoEngrase grupoEngrase = DataContext.getGrupoEngrases().getById(idGrupo);
										if (grupoEngrase != null)
											DataContext.getGrupoEngrases().delete(grupoEngrase);
										editEngrase(idEngrase, -1, null);
									}
								})
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										dialog.cancel();
									}
								})
				.setNeutralButton("No", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								editEngrase(idEngrase, idGrupo, null);
							}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shown when the server reports the chosen month already done. Only Yes goes on to creation.
	 */
	private void askConfirmCrearAnotherEngraseInMonth(final String codigoAparato, final String barcode,
			final int opcionMes, final int ejercicio, final int mes) {
		String msg = String
				.format("El engrase del aparato %s ya se ha realizado para el ejercicio %d y mes %d\n¿Desea continuar?",
						codigoAparato, ejercicio, mes);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí",	new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog,	final int id) {
										confirmCrearEngraseAccepted(codigoAparato, barcode, opcionMes);
									}
								})
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void confirmCrearEngraseAccepted(final String codigoAparato, final String barcode, final int opcionMes) {
		// The month offset is passed negated, as createEngrase expects it. Nothing opens if
		// creation returns null.
		Engrase engrase = DataContext.getEngrases().createEngrase(codigoAparato, -opcionMes);
		if (engrase != null) {
			this.editEngrase(engrase.getId(), -1, barcode);					
		}
	}
	
	/**
	 * The offered items come from one of two string arrays, chosen by a Company check. The tapped
	 * index becomes opcionMes, the number of months to go back.
	 */
	private void crearEngrase(final String codigoAparato, final String barcode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.crear_engrase)
				.setItems(!Company.isJohima() ? R.array.crear_engrase_array :
						R.array.crear_engrase_array_johima,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int which) {
								confirmCrearEngrase(codigoAparato, barcode, which);
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
        AlertDialog alert = builder.create();
        alert.show();
	}

	private void confirmCrearEngrase(final String codigoAparato, final String barcode, final int opcionMes) {
		Calendar calendar = Calendar.getInstance();
		// Example: opcionMes 2 with the current month being January moves the Calendar back across
		// the year, giving mes 11 and the previous year as ejercicio.
		if (opcionMes != 0){
			calendar.add(Calendar.MONTH, -opcionMes);
		}
		final int ejercicio = calendar.get(Calendar.YEAR);
		final int mes = calendar.get(Calendar.MONTH) + 1;
		String smes = String.format("%s%s", "0", String.valueOf(mes));

		// The server check runs off the UI thread in SyncData. onPostExecute then continues on the
		// UI thread, either asking again or creating directly.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... v) {
				return new SyncData(ExtintoresList.this).checkEngraseRealizado(codigoAparato, ejercicio, mes);
			}

			@Override
	        protected void onPostExecute(Boolean result) {
				if (result){
					askConfirmCrearAnotherEngraseInMonth(codigoAparato, barcode, opcionMes, ejercicio, mes);
				} else {
					confirmCrearEngraseAccepted(codigoAparato, barcode, opcionMes);
				}
	        }
		}.execute(); 
	}

	/**
	 * In edit mode the ids are added only when positive, so -1 for "no group" sends no ID_GRUPO.
	 * In return mode the engrase id is always set as the result and the activity finishes.
	 */
	private void editEngrase(final int idEngrase, final int idGrupo, final String barcode) {
		if (returnAction == EDIT_SELECT_ACTION) {
			Intent i = new Intent(this, FichaRevisionExtintorActivity.class);
			if (idEngrase > 0)
				i.putExtra(ID_ENGRASE, idEngrase);
			if (idGrupo > 0)
				i.putExtra("ID_GRUPO", idGrupo);
			startActivityForResult(i, ACTIVITY_EDIT);
		} else {
			Intent i = new Intent();
			i.putExtra(ID_ENGRASE, idEngrase);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	private void reassignOperator(int position) {
		try {
			String[] row = ((LineasExtintorAdapter) adapter).getItem(position);
			Engrase engrase = DataContext.getEngrases().getById(Integer.valueOf(row[0]));
			if (engrase == null) return;
			// An engrase with a negative idEngrase is refused, and the toast shows the reason.
			if (engrase.getIdEngrase() < 0) {
				Toast.makeText(ExtintoresList.this, "No se puede reasignar una inspección de otra zona", Toast.LENGTH_LONG).show();
				return;
			}
	
			final List<User> users = DataContext.getUsers().getAllBySameDelegacion(
					engrase.getCodigoOperario());
			if (users == null)
				return;
			// A pseudo-user with username "*" is put first, so dialog index 0 means assigning to
			// the aparato's zone. Other indexes map to users only if getFriendlyList keeps the
			// list order.
			User zonaUser = new User();
			zonaUser.setUsername("*");
			zonaUser.setName("Asignado a zona del aparato");
			users.add(0, zonaUser);
			
			final String[] operarios = DataContext.getUsers().getFriendlyList(users);
			// setup the alert builder
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Seleccione un operario");
			builder.setItems(operarios, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The 'which' argument contains the index position
					// of the selected item
					User user = users.get(which);
					if (user == null)
						return;
					// Picking the engrase's current operator, compared without case, does nothing.
					if (engrase.getCodigoOperario().equalsIgnoreCase(user.getUsername())) {
						return;
					}
					String msg;
					if (StringUtils.isEquals(user.getUsername(), "*")) 
						msg = "¿Está seguro de reasignar el engrase a la zona del aparato?";
					else
						msg = "¿Está seguro de reasignar el engrase al operario " + user.getUsername() + "?";	
					AlertDialog.Builder builder = new AlertDialog.Builder(ExtintoresList.this);
					builder.setMessage(msg)
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									// changeUser runs inside the Yes handler, and the list reloads
									// only when it reports success. Exceptions thrown here happen
									// after the enclosing try has finished.
									if (new SyncData(ExtintoresList.this).changeUser(engrase, user)){
										fillItems();
									}
								}
							})
							.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									dialog.cancel();
								}
							});

					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			Toast.makeText(ExtintoresList.this, "No se ha podido reasignar el engrase!\nCompruebe la cobertura a Internet.", Toast.LENGTH_LONG).show();
			Log.e(TAG, e);
		}
	}

	private void showInMap(final int selection) {
		String[] row = ((LineasExtintorAdapter) this.adapter).getItem(selection);
		String codigoAparato = row[4];
		// The address is columns 5 and 6 joined by a comma. The map activity gets it along with
		// the aparato code from column 4.
		String addr = String.format("%s,%s", row[5], row[6]);
		if (codigoAparato != null || addr != null) {
			Intent intent = new Intent(this, MapViewActivity.class);
			intent.putExtra("view_type", 0);
			intent.putExtra("codigoAparato", codigoAparato);
			intent.putExtra("address", addr);
			startActivity(intent);
		}
	}

}
