/*
 * Shows the current operator's task cards for a date range, optionally filtered by an entity name,
 * and opens the detail screen that matches each card's entity type. The date range lives in from
 * and to. fillItems rebuilds the list from DataContext whenever that range changes, the screen
 * resumes, a detail screen returns or a sync finishes. For Aviso, Engrase and OT cards, editCard
 * shows a progress dialog and fetches fresh data in a background callback. A second callback then
 * hides the dialog and opens the detail, or deletes the card if it no longer applies. The context
 * menu's items depend on Company flags, and its handlers reach the map, the phone dialer or a
 * description dialog.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.app.adapters.LineasCardAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Card;
import com.dorderel.models.Cliente;
import com.dorderel.models.Contacto;
import com.dorderel.models.Engrase;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICallback;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Pantalla de Tareas.
 * 
 *  - Se visulizan las tareas de un usuario en un rango de fehcas.
 *  - Se puede fitrar por tipo de tarea.
 *  - Desde esta pantalla se accede al detalle del Aviso o Mantenimiento.
 */
public class CardsList extends ListActivity implements OnSyncTaskEvent {

	/**
	 * Log tag, request code for the detail screens, and item ids for the context menu, matched in
	 * onContextItemSelected.
	 */
	private static final String TAG = "CardsList";
	private static final int ACTIVITY_EDIT = 0;
	private static final int MAP_ID = 2;
	private static final int LLAMAR_CONTACTO = 8;
	private static final int OPEN_NAVIGATOR = 10;
	private static final int OBSERVACIONES = 11;

	/**
	 * Bounds of the listed range; from is set to 00:00:00 and to to 23:59:59, so both end days are
	 * included whole.
	 */
	private Date from;
	private Date to;
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog to the start and end date pickers.
	 */
	private static final int TIME_DIALOG_INICIO_ID = 997;
	private static final int TIME_DIALOG_FIN_ID = 998;
	/**
	 * Entity-name filter passed to the card query; when empty, the screen shows its own action
	 * bar.
	 */
	private String entityName;
	public static final String PARAM_ENTITY_NAME = "PARAM_ENTITY_NAME";
	/**
	 * Progress dialog created on first use by showLoader and reused for every later card opening.
	 */
	private ProgressDialog dialog;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cards);
		// Saved state wins over the launching intent, so the filter written in onSaveInstanceState
		// survives recreation even if the intent changes.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(PARAM_ENTITY_NAME))
			entityName = savedInstanceState.getString(PARAM_ENTITY_NAME);
		else if (getIntent() != null && getIntent().getExtras() != null)
			entityName = getIntent().getExtras().getString(PARAM_ENTITY_NAME);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		// Home and refresh actions are added only when no filter is given; with a filter, the
		// whole bar is hidden.
		if (StringUtils.isEmpty(entityName)) {
			actionBar.setTitle("Tareas");
			actionBar.setHomeAction(new ActionBar.IntentAction(this,
					MainActivity.createIntent(this), R.drawable.ic_menu_home));
			actionBar.addAction(new CardsSyncAction());
		} else
			actionBar.setVisibility(View.GONE);

		getListView().setDividerHeight(1);
		// Long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		Date now = new Date();
		// Some company setups look back 30 days; the rest start today.
		int days = Company.isBaseRetec() && !Company.isRPA()&& !Company.isRpaAutmatismos()? 30 : 0;
		// Date normalizes a negative day, so today's day minus 30 rolls into the previous month.
		// For example, the 5th gives day -25, which lands in the month before.
		from = new Date(now.getYear(), now.getMonth(), now.getDate() - days, 0,
				0, 0);
		to = new Date(now.getYear(), now.getMonth(), now.getDate(), 23, 59, 59);

		TextView inicio = (TextView) findViewById(R.id.fecha_inicio);
		if (inicio != null)
			inicio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDialog(TIME_DIALOG_INICIO_ID);
				}
			});

		TextView fin = (TextView) findViewById(R.id.fecha_fin);
		if (fin != null)
			fin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDialog(TIME_DIALOG_FIN_ID);
				}
			});
		
		// For two company flags, a sync starts and the list loads on creation; onResume reloads it
		// again anyway.
		if(Company.isRpaAutmatismos() || Company.isPlenoVivir()){
			doSync();
			fillItems();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PARAM_ENTITY_NAME, entityName);
	}

	/**
	 * Al volver a la pantalla, se debe volver a recargar.
	 */
	@Override
	protected void onResume() {
		// Reloading here picks up cards changed by other screens or by a sync while this one was
		// hidden.
		fillItems();
		super.onResume();
	}

	/**
	 * Se crea el menu contextual para cada tarea.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// For this flag the menu gets no items of its own and stays empty.
		if(Company.isIsArquitecturaysentido())
			return; 
		// The call item is left out for three flags, so LLAMAR_CONTACTO can only be chosen where
		// it was added.
		if (!Company.isPadilla() && !Company.isKarbar() && !Company.isReincar())
			menu.add(0, LLAMAR_CONTACTO, 3,
					Company.isOnLevel() ? R.string.llamar_telefono
							: R.string.llamar_contacto_aviso);
		menu.add(0, MAP_ID, 0, R.string.ver_mapa);
		// The same four flags get a fixed navigation label and the extra Observaciones item.
		if(Company.isPadilla() || Company.isManinter() || Company.isKarbar() || Company.isReincar() )
			menu.add(0, OPEN_NAVIGATOR, 3, "Ir a la Maquina");
		else
			menu.add(0, OPEN_NAVIGATOR, 3, R.string.open_navigator);
		if(Company.isPadilla() || Company.isManinter() || Company.isKarbar() || Company.isReincar() ){
			menu.add(0, OBSERVACIONES, 3, "Observaciones");
		}
	}

	/**
	 * Control de los cliks en el menu contextual.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The adapter row id is cast to int and used as the position for getItem in each handler
		// below.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case MAP_ID:
			showInMap((int) info.id, false);
			return true;
		case OPEN_NAVIGATOR:
			showInMap((int) info.id, true);
			return true;
		case LLAMAR_CONTACTO:
			// Base setups that are neither of the two RPA flags read the phone stored on the card;
			// all others resolve it from contacts, the client or the OT.
			if (Company.isBaseRetec() && !Company.isRPA()&& !Company.isRpaAutmatismos())
				llamarContactoRetec((int) info.id);
			else
				llamarContacto((int) info.id);
			return true;
		case OBSERVACIONES:
			showObservaciones((int) info.id);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Each picker listener replaces one bound, keeping its time of day, and reloads the list.
	 */
	private final DatePickerDialog.OnDateSetListener fromOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The Date constructor counts years from 1900, so year - 2000 + 100 equals year -
			// 1900. For example, 2024 becomes 124.
			from = new Date(year - 2000 + 100, monthOfYear, dayOfMonth, 0, 0, 0);
			fillItems();
		}
	};
	private final DatePickerDialog.OnDateSetListener toOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			to = new Date(year - 2000 + 100, monthOfYear, dayOfMonth, 23, 59, 59);
			fillItems();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each picker opens at the bound it edits, split into year, month and day through a
		// Calendar.
		Calendar cal = Calendar.getInstance();

		switch (id) {
		case TIME_DIALOG_INICIO_ID:
			cal.setTime(from);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, fromOnDateSetListener, year,
					month, day);
		case TIME_DIALOG_FIN_ID:
			cal.setTime(to);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, toOnDateSetListener, year, month,
					day);
		}
		// Any other id produces no dialog.
		return null;
	}

	private void fillItems() {
		// The two date labels are refreshed first, so they always show the range used by the query
		// below.
		DateFormat dateFormat = DateFormat.getDateInstance();
		ViewUtils.fillString(this, R.id.fecha_inicio, dateFormat.format(from));
		ViewUtils.fillString(this, R.id.fecha_fin, dateFormat.format(to));
		// A new adapter is built on every call, so positions from an older list do not carry over.
		List<Card> cards = DataContext.getCards().getActiveByCodigoOperario(
				DorderelApplication.getCodigoOperario(), from, to, entityName);
		LineasCardAdapter adapter = new LineasCardAdapter(this,
				R.layout.cards_row, cards);

		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The card is taken by click position from whatever adapter is currently set.
		editCard(((LineasCardAdapter) l.getAdapter()).getItem(position));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent extras) {
		super.onActivityResult(requestCode, resultCode, extras);
		// The list is reloaded after every returning screen, whatever its result.
		fillItems();
		if (requestCode == ACTIVITY_EDIT && resultCode == RESULT_OK
				&& extras != null) {
			// A sync follows only when the edit screen ended with RESULT_OK and returned an
			// intent.
			doSync();
		}
	}

	private void editCard(final Card card) {
		// The active-session check applies only to four company flags; every other setup opens
		// cards without it.
		if (!((Company.isPadilla() || Company.isKarbar() || Company.isReincar() || Company.isSarek())) || DataContext.getSesiones().hasSesionActive(DorderelApplication.getCodigoOperario(), false)) {
			if (StringUtils.isEquals(card.getEntityName(), "Aviso")) {
				showLoader("Abriendo aviso...");
				// The first callback fetches the single notice by id; the second, editAviso, hides
				// the loader and opens it.
				ViewUtils.executeAsync(new ICallback() {
					@Override
					public void call() {
						new SyncData(CardsList.this).checkNewAvisos(false,
								Integer.parseInt(card.getEntityId()));
					}
				}, new ICallback() {
					@Override
					public void call() {
						editAviso(card);
					}
				});
			} else if (StringUtils.isEquals(card.getEntityName(), "Engrase")) {
				showLoader("Abriendo mantenimiento...");
				ViewUtils.executeAsync(new ICallback() {
					@Override
					public void call() {
						SyncData syncData = new SyncData(CardsList.this);
						// Maintenance also syncs its appliance before editEngrase reads the local
						// record.
						syncData.checkEngrases(false, null, null, null,
								Integer.parseInt(card.getEntityId()));
						syncData.syncAparato(card.getAparatoId(), null);
					}
				}, new ICallback() {
					@Override
					public void call() {
						editEngrase(card);
					}
				});
			}else if (StringUtils.isEquals(card.getEntityName(), "OT")) {
				showLoader("Abriendo OT...");
				ViewUtils.executeAsync(new ICallback() {
					@Override
					public void call() {
						// The OT is fetched by id before editOT looks it up locally.
						new SyncData(CardsList.this).checkOTs(true,
								Integer.parseInt(card.getEntityId()));
					}
				}, new ICallback() {
					@Override
					public void call() {
						editOT(card);
					}
				});
			} else if (StringUtils.isEquals(card.getEntityName(), "Tarea")) {
				// Tarea cards and any unrecognized entity name open directly, with no fetch or
				// loader.
				Intent i = new Intent(this, FichaTareaCardActivity.class);
				i.putExtra("CODIGO_APARATO",
						card.getAparatoId());
				i.putExtra("PARAM_ID_CARD", card
						.getId());
				startActivityForResult(i, ACTIVITY_EDIT);
			} else{
				Intent i = new Intent(this, FichaParteActivity.class);
				i.putExtra("CODIGO_APARATO",
						card.getAparatoId());
				i.putExtra("ID_CARD",
						card.getId());
				startActivityForResult(i, ACTIVITY_EDIT);
			}

		} else
			ViewUtils.toast(this, R.string.msg_val_require_sesion);

	}

	private void editAviso(Card card) {
		// Called from the async completion, so the loader shown in editCard is closed on every
		// path, including the toasts.
		hideLoader();
		Aviso aviso = DataContext.getAvisos().getByNumAviso(
				card.getReferencia(), null);
		// A missing or already finished notice falls through to delete the card, except under one
		// flag, then reloads the list. An open notice returns early and keeps its card.
		if (aviso == null)
			ViewUtils.toast(this, "Aviso inexistente!");
		else if (aviso.getFechaFin() == null) {
			Intent i = new Intent(this, FichaAvisoActivity.class);
			i.putExtra("ID_AVISO", aviso.getId());
			i.putExtra("CODIGO_APARATO",
					aviso.getCodigoAparato());
			// For these flags, the line found by notice number is also passed as ID_LINEA, but
			// only when one exists.
			if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isCatalanaGrup() || Company.isOmegaTarraco() || Company.isCCMedico() || Company.isOmegaCanarias() || Company.isOctavio() || Company.isEC() || Company.isJaDelCampo() || Company.isValls() || Company.isLaplana() || Company.isRpaAutmatismos()) {
				LineaAviso lAviso = DataContext.getAvisos().getLineaByIdNumAviso(aviso.getNumAviso());
				if (lAviso != null)
					i.putExtra("ID_LINEA", lAviso.getId());
			}
			i.putExtra("PARAM_ID_CARD", card.getId());
			startActivityForResult(i, ACTIVITY_EDIT);
			return;
		} else {
			ViewUtils.toast(this, "Aviso ya finalizado!");
		}
		if(!Company.isOctavio())
			DataContext.getCards().delete(card);
		fillItems();
	}

	private void editEngrase(Card card) {
		hideLoader();
		// The entity id is parsed as an int, so a non-numeric id throws here.
		Engrase engrase = DataContext.getEngrases().getByIdEngrase(
				Integer.parseInt(card.getEntityId()));
		if (engrase == null)
			ViewUtils.toast(this, "Mantenimiento inexistente o ya realizado!");
		else if (engrase.getFechaFin() == null) {
			Intent i = new Intent(this, FichaGrupoEngraseActivity.class);
			i
					.putExtra("ID_ENGRASE",
							engrase.getId());
			// Three flags ask the detail screen not to group maintenances.
			i.putExtra("PARAM_NO_GROUPING",
					Company.isPadilla() || Company.isKarbar() || Company.isReincar());
			startActivityForResult(i, ACTIVITY_EDIT);
			return;
		} else {
			ViewUtils.toast(this, "Mantenimiento ya finalizado!");
		}
		if(!Company.isOctavio())
			DataContext.getCards().delete(card);
		fillItems();
	}
	
	
	
	private void editOT(Card card) {
		hideLoader();
		OrdenTrabajo ot = DataContext.getOrdenesTrabajo().getByIdOrdenTrabajo(Integer.parseInt(card.getEntityId()));
		// A missing or finished OT follows the same delete-and-reload rule as notices and
		// maintenances.
		if (ot == null)
			ViewUtils.toast(this,"OT inexistente o ya finalizada!");
		else if (ot.getFechaFin() == null) {
			Intent i = new Intent(this, FichaOrdenTrabajoActivity.class);
			i.putExtra("ID_OT", ot.getId());
			i.putExtra("PARAM_ID_CARD", card.getId());
			// Two flags also pass the line returned by lastRecuperado, when there is one.
			if (Company.isRpaAutmatismos() || Company.isSarek()) {
				LineaOT lOt = DataContext.getOrdenesTrabajo().lastRecuperado(ot);
				if (lOt != null)
					i.putExtra("ID_LINEA", lOt.getId());
			}
			startActivityForResult(i, ACTIVITY_EDIT);
			return;
		} else
			ViewUtils.toast(this,
					"OT ya finalizado!");
		if(!Company.isOctavio())
			DataContext.getCards().delete(card);
		fillItems();
	}

	private void showInMap(int index, boolean openNavi) {
		Card card = ((LineasCardAdapter) getListView().getAdapter())
				.getItem(index);
		// Nothing happens when the card is missing or has no appliance code.
		String codigoAparato = card != null ? card.getAparatoId() : null;
		if (codigoAparato != null) {
			if (openNavi) {
				Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
				if (aparato != null) {
					double latitud	= aparato.getLatitud();
					double longitud = aparato.getLongitud();
					// A coordinate of exactly 0 counts as unset, so navigation is skipped silently
					// unless both latitude and longitude are non-zero.
					if (latitud != 0 && longitud != 0) {
						// Crear un Intent con el formato URI correcto
						Uri navigationUri = Uri.parse("google.navigation:q=" + latitud + "," + longitud);

						// Intent para abrir la navegación
						Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationUri);
						// Especifica el paquete de Google Maps para asegurar que se abra en la aplicación
						mapIntent.setPackage("com.google.android.apps.maps");

						// Verificar si el Intent se puede manejar por alguna aplicación
						if (mapIntent.resolveActivity(getPackageManager()) != null) {
							startActivity(mapIntent);
						} else {
							// Redireccionar a la Play Store si Google Maps no está instalado
							try {
								// When no installed app handles the navigation URI, the store page
								// for the maps app is tried, and a toast is shown if that fails as
								// well.
								Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
								if (playStoreIntent.resolveActivity(getPackageManager()) != null) {
									startActivity(playStoreIntent);
								} else {
									Toast.makeText(this, "Google Maps no está instalado y no se puede abrir la Play Store.", Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Toast.makeText(this, "No se pudo abrir la navegación. Google Maps no está instalado.", Toast.LENGTH_LONG).show();
							}
						}

					}
				}
			}else {
				// Crear un Intent para abrir el mapa en la vista correspondiente
				Intent i = new Intent(this, MapViewActivity.class);

				// Colocar los datos necesarios en el Intent para iniciar la actividad
				i.putExtra("view_type", 0);
				// The non-navigation branch hands only the appliance code to MapViewActivity and
				// leaves locating it to that screen.
				i.putExtra("codigoAparato", codigoAparato);

				// Iniciar la actividad del mapa.
				startActivity(i);
			}
		}
	}
	
	/**
	 * Reached from llamarContacto only for OT cards; it checks that the OT still exists and is
	 * unfinished before offering a call.
	 */
	private void llamarContactoOt(int index) {
		Card cardOt = ((LineasCardAdapter)getListView().getAdapter()).getItem(index);
		if (cardOt != null && StringUtils.isEquals(cardOt.getEntityName(), "OT")) {
			OrdenTrabajo ot = 
					DataContext.getOrdenesTrabajo().getByIdOrdenTrabajo(Integer.parseInt(cardOt.getEntityId()));
			if(ot == null)
				ViewUtils.toast(this,"OT inexistente o ya finalizada!");
			else if(ot.getFechaFin() != null)
				ViewUtils.toast(this,"OT ya finalizado!");
			else {
				String telefono = ot.getTelefonoContacto();
				String movil  = ot.getTelefonoContacto2();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The method returns only when both phones are empty. An OT with just the second
				// phone falls through to the swap below.
				if(StringUtils.isEmpty(telefono) && StringUtils.isEmpty(movil)) {
					Toast.makeText(this, "No se ha indicado ningún teléfono de contacto!", Toast.LENGTH_SHORT).show();
					return;
				}
				// With only the second phone set, it becomes the main number and movil is cleared,
				// so no neutral button appears. For example, "" and "600" give one button, for
				// 600.
				if(StringUtils.isEmpty(telefono) && !StringUtils.isEmpty(movil)) {
					telefono = movil;
					movil = null;
				}
				builder.setTitle(R.string.atencion);
				builder.setMessage(
						getString(R.string.llamar_contacto) + " " +  telefono);
				// Copied into finals because the button listeners capture them.
				final String tel = telefono;
				final String movil_val = movil;
				builder.setPositiveButton(R.string.Aceptar,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								callContact(tel);
							}
						});
				if (!StringUtils.isEmpty(movil)){
					builder.setNeutralButton("Llamar al "+movil, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							callContact(movil_val);
						}
					});
				}
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder.show();
			}
		}
	}

	/**
	 * The number comes from the appliance's contacts, or from its client when there are no
	 * contacts. Under the QualityDoors and RPA setups, OT cards go to llamarContactoOt instead,
	 * except under three flags.
	 */
	private void llamarContacto(int index) {
		Card card = ((LineasCardAdapter) getListView().getAdapter()).getItem(index);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		List<Contacto> contactos = null;
		Cliente cliente = null;
		if (Company.isBaseQualityDoors() || Company.isRPA() || Company.isRpaAutmatismos()) {
			// In these setups, contacts are never looked up, so the client phone is the only
			// source left.
			if(Company.isPadilla() || Company.isKarbar() || Company.isReincar() || card == null || !StringUtils.isEquals(card.getEntityName(), "OT"))
				contactos = null;
			else{
				llamarContactoOt(index);
				return;
			}
		} else {
			contactos = card != null ? 	DataContext.getContactos().getByCodigoAparato(card.getAparatoId()) : null;
		}
		// The client is looked up only when there are no contacts, through the appliance's client
		// code; that code stays null if the appliance is not found.
		if(contactos == null || contactos.isEmpty()) {
			String codigoCliente = null;
			if (card != null && card.getAparatoId() != null) {
				Aparato aparato = DataContext.getAparatos().getByCodigoAparato(card.getAparatoId());
				if (aparato != null)
					codigoCliente = aparato.getCodigoCliente();
			}
			cliente = DataContext.getClientes().getByCodigo(codigoCliente);
		}
		if ((contactos == null || contactos.isEmpty())
				&& (cliente == null || 
					StringUtils.isEmpty(cliente.getTelefono()))) {
			Toast.makeText(this, "No se ha indicado ningún teléfono de contacto!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The first contact's phone overrides the client's. If contacts exist but the first has no
		// phone, telefono stays empty and callContact returns without dialing.
		String telefono = "";
		if (cliente != null && !StringUtils.isEmpty(cliente.getTelefono()))
			telefono = cliente.getTelefono();
		if (contactos != null && !contactos.isEmpty() && !StringUtils.isEmpty(contactos.get(0).getTelefono()))
			telefono = contactos.get(0).getTelefono();
				
		builder.setTitle(R.string.atencion);
		builder.setMessage(
				getString(R.string.llamar_contacto) + " " + telefono);
		final String tel = telefono;
		builder.setPositiveButton(R.string.Aceptar,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						callContact(tel);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}
	/**
	 * Uses only the phone stored on the card itself, with no lookup in contacts or clients.
	 */
	private void llamarContactoRetec(int index) {
		Card card = ((LineasCardAdapter) getListView().getAdapter()).getItem(index);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (card == null)
			return;
		
		// Obtén el número de teléfono directamente de la tarjeta si está en la propiedad `telefonoContacto`
		String telefono = card.getTelefonoContacto();
		
		if (telefono == null || telefono.isEmpty()) {
			Toast.makeText(this, "No se ha indicado ningún teléfono de contacto!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Configura el diálogo de confirmación
		builder.setTitle(R.string.atencion);
		builder.setMessage(getString(R.string.llamar_contacto) + " " + telefono);
		
		builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// telefono is never reassigned, so the listener can capture it without a final
				// copy.
				callContact(telefono);
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.show();
	}
	
	private void showObservaciones(int index) {
		Card card = ((LineasCardAdapter) getListView().getAdapter()).getItem(index);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Observaciones");
		// Shows the card's description with a leading space; the OK button only closes the dialog.
		builder.setMessage(card != null ? 	" "+card.getDescripcion(): null);
		builder.setPositiveButton(R.string.Aceptar,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.show();
	}

	/**
	 * Empty numbers are ignored. The number is trimmed, and any exception thrown while starting
	 * the call is shown as a toast with its message.
	 */
	private void callContact(String tel_val) {
		try {
			if(StringUtils.isEmpty(tel_val))
				return;
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + tel_val.trim()));
			startActivity(intent);
		} catch (Exception e) {

			Toast.makeText(CardsList.this, e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}				
	}

	/**
	 * Refresh action on the action bar; it is added only when the screen has no entity filter.
	 */
	private class CardsSyncAction extends ActionBar.AbstractAction {
		public CardsSyncAction() {
			super(R.drawable.ic_menu_refresh);
		}

		@Override
		public void performAction(View view) {
			doSync();
		}
	}

	private void doSync() {
		// This activity is passed in as the event listener, so onFinish reloads the list when the
		// task ends.
		new SyncTask(this, "Sincronizando...", this)
				.execute(new Integer[] { 36 });
		// For this flag the list is also reloaded right away, before the task finishes.
		if(Company.isRpaAutmatismos())
		fillItems();
	}

	private void showLoader(String msg) {
		try {
			// Created once with a horizontal style and made cancelable, so the user can dismiss it
			// while a fetch runs.
			if (dialog == null) {
				dialog = new ProgressDialog(this);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setCancelable(true);
			}
			dialog.setMessage(msg);
			dialog.show();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private void hideLoader() {
		try {
			// Dismisses only a dialog that exists and is showing; any exception is logged, not
			// raised.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * SyncTask completion callback: reloading shows the cards the sync may have added or removed.
	 */
	@Override
	public void onFinish() {
		fillItems();
	}

}
