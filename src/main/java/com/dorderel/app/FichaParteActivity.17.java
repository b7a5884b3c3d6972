package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.AdapterManager;
import com.dorderel.app.adapters.ChecklistParteAdapter;
import com.dorderel.app.adapters.ChecklistSeguridadAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.ChecklistParte;
import com.dorderel.models.Parte;
import com.dorderel.models.TipoAviso;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import java.util.Calendar;
import java.util.List;

public class FichaParteActivity extends Activity implements
		OnEditTrabajoOperarioListener, ICodigoAparato,
		OnEditContactoListener {

	private Parte parte;
	private Aparato aparato;
	private boolean isPolo;
	private boolean isInyman;
	private boolean isJohima;

	private void fillChecklist() {
		DataContext.getChecklistDef().fillEnParte(aparato, parte);
	}

	private void loadChecklist(boolean fullLoad) {
		ListView listView = (ListView) findViewById(R.id.list_checklist);
		if (listView != null) {
			boolean isClose;
			// Rebuild the checklist when none exists yet or when a full reload is asked; otherwise
			// the rows already on the parte are kept.
			if (parte.getChecklist() == null || fullLoad)
				fillChecklist();
			ListAdapter adapter = listView.getAdapter();
			// The adapter is created once and reused unless fullLoad forces a new one bound to the
			// refilled list.
			if (adapter == null || fullLoad) {
				int templateID;
				if (Company.isGopla())
					templateID = R.layout.checklist_row_gopla;
				else if (Company.isErsce())
					templateID = R.layout.checklist_row_ersce;					
				else if (Company.isVilber() || Company.isDictator())
					templateID = R.layout.checklist_row_noaplica;
				else if (Company.isCidesur() || Company.isOctavio())
					templateID = R.layout.checklist_row_noaplica_bien_mal;					
				else
					templateID = R.layout.checklist_row;
				// Closed means an end date exists; for Everest, Utebo and QualityLimp it also
				// needs getValSer1 to be neither 99 nor 0, so those parts stay editable after
				// finishing.
				isClose = parte.getFechaFin() != null && (!(Company.isEverest() || Company.isUtebo() || Company.isQualityLimp())
											|| (parte.getValSer1() != 99 && parte.getValSer1() != 0));
				adapter = AdapterManager.getChecklistParteAdapter(this,
						templateID, parte.getChecklist(),
						(Company.isInyman() || Company.isCidesur() || Company.isQualityLimp() || Company.isEverest()),
						isClose,
						(isJohima || Company.isTeams()));
				listView.setAdapter(adapter);
			}
		
			// Select/deselect buttons are wired only while the parte is open, except for the three
			// companies whose checklist stays editable after an end date.
			if (parte.getFechaFin() == null || Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
				// Check if enabled or not for select all:
				final boolean notSelect = isPolo || Company.isVertitec();

				Button button = (Button) findViewById(R.id.select_all);
				if (button != null) {
					if (notSelect)
						button.setVisibility(View.GONE);
					else
						button.setOnClickListener(v -> toogleChecklist(true));
				}
				button = (Button) findViewById(R.id.deselect_all);
				if (button != null) {
					if (notSelect)
						button.setVisibility(View.GONE);
					else
						button.setOnClickListener(v -> {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									FichaParteActivity.this);
							builder.setMessage(R.string.desmarcar_checklist)
									.setCancelable(false)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setPositiveButton("Sí",
											(dialog, id) -> toogleChecklist(false))
									.setNegativeButton(
											"No",
											(dialog, id) -> dialog.cancel());
							builder.create().show();
						});
				}
			}
		}
	}

	private void toogleChecklist(boolean state) {
		if (parte.getChecklist() == null)
			return;
		for (ChecklistParte checklist : parte.getChecklist()) {
			checklist.setChecked(state);
			// Gopla never marks items correct on bulk select; a select-all clears any existing
			// correct flag, while deselect leaves it untouched.
			if (!Company.isGopla()) {
				checklist.setCorrecto(state);
			} else {
				if (checklist.isCorrecto() && state)
					checklist.setCorrecto(false);
			}
			// Cidesur encodes deselected revision as 2 rather than 0, so a third value separates
			// "reviewed, not ok" from "not reviewed".
			if (!Company.isCidesur()) {
				checklist.setRevision(state ? 1 : 0);
			} else {
				checklist.setRevision(state ? 1 : 2);
			}
		}
		// The adapter is cast to ChecklistParteAdapter, which holds only while loadChecklist set
		// it through AdapterManager.
		ListView listView = (ListView) findViewById(R.id.list_checklist);
		if (listView != null)
			((ChecklistParteAdapter) listView.getAdapter())
					.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Without a safety checklist there is nothing to rebind after the configuration change.
		if (parte.getChecklistSeguridad() == null)
			return;

		ListView listView = (ListView) findViewById(R.id.list_checklist_seguridad);
		if (listView != null)
			listView.setAdapter(new ChecklistSeguridadAdapter(this,
					R.layout.checklist_row, parte.getChecklistSeguridad(),
					isInyman, true));
	}

	/**
	 * Counts the filled QR clock-in slots, 0 to 3.
	 */
	private int getNumFichajesQR() {
		int count = 0;
		if (parte.getMarcaje() != null)
			count++;
		if (parte.getMarcaje2() != null)
			count++;
		if (parte.getMarcaje3() != null)
			count++;
		return count;
	}

	/**
	 * An empty resolution code leaves the target filled with null. An unknown code yields "CODE-"
	 * unless APM, which shows only the description.
	 */
	private void loadResolucion(int target, String resolucion,
			String sistemaDatos) {
		String text = null;
		if (!StringUtils.isEmpty(resolucion)) {
			text = DataContext.getResolucionAviso().getDescripcion2(resolucion,
					sistemaDatos);
			if (text == null)
				text = "";
			if (!Company.isAPM())
				text = String.format("%s-%s", resolucion, text);
		}
		ViewUtils.fillString(this, target, text);
	}

	private void pausarParte(int target) {
		// The pause button is shown only on a parte with no end date.
		if (parte.getFechaFin() == null) {
			ViewUtils.setVisibility(this, target, View.VISIBLE);
			ViewUtils.setOnClickListener(this, target, view -> {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FichaParteActivity.this);
				builder.setMessage("¿Desea salir y pausar el parte?")
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(
								R.string.yes,
								(dialog, id) -> {
									// The form values are copied into the model before both
									// entities are persisted, so the paused parte keeps unsaved
									// edits.
									updateModel();
									// Only Malift flags the parte as paused; other companies just
									// save and leave.
									if (Company.isMalift())
										parte.setPausado(true);
									DataContext.getPartes().update(parte);
									DataContext.getAparatos().update(aparato);
									finish();
								})
						.setNegativeButton(
								R.string.cancel,
								(dialog, id) -> dialog.cancel());
				builder.create().show();
			});
		}
	}

	private void fetchNumOtReserves() {
		new AsyncTask<Void, Void, Long>() {
			protected Long doInBackground(Void... params) {
				return new SyncData(FichaParteActivity.this).fetchNumGESDO(parte
						.getCodigoAparato());
			}

			protected void onPostExecute(Long result) {
				// onPostExecute unboxes the result, so a null count from fetchNumGESDO would throw
				// here.
				if (result > 0)
					notificarGesdo();
			};
		}.execute();
	}

	private void checkRealizarEngrase(final String codigoAparato) {

		new AsyncTask<Void, Void, Integer>() {
			protected Integer doInBackground(Void... params) {
				// Calendar.MONTH is zero-based, hence the +1: March gives "3".
				Calendar fechaIniEngrase = Calendar.getInstance();
				String anioFecha = String.valueOf(fechaIniEngrase.get(Calendar.YEAR));
				String mesFecha = String.valueOf(fechaIniEngrase.get(Calendar.MONTH) + 1);
				return new SyncData(FichaParteActivity.this).checkEngrases(false, codigoAparato, anioFecha, mesFecha);
			}

			protected void onPostExecute(Integer result) {
				// Any positive count means a lubrication already falls outside preventive visits
				// for this month.
				if (result > 0)
					ViewUtils.alert(FichaParteActivity.this, getResources()
							.getString(R.string.alerta),
							getResources().getString(R.string.alerta_realizar_engrase_fuera_de_preventivos));
			};
		}.execute();
	}

	/**
	 * True when the code matches any of the three mark types on the parte; the checkbox target
	 * mirrors the result.
	 */
	private boolean showMarcaje(int target, String marcaje) {
		boolean result = StringUtils.isEquals(marcaje, parte.getTipoMarcaje())
				|| StringUtils.isEquals(marcaje, parte.getTipoMarcaje2())
				|| StringUtils.isEquals(marcaje, parte.getTipoMarcaje3());
		ViewUtils.fillBoolean(this, target, result);
		return result;
	}

	private void notificarGesdo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FichaParteActivity.this);
		builder.setMessage(R.string.msg_gesdoc_existente).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}
				});
		builder.create().show();
	}

	private void selectTipoAviso() {
		try {
			// A null list ends quietly; any exception while building the dialog shows a toast and
			// is logged.
			final List tipos = DataContext.getTipoAviso().getAll();
			if (tipos == null)
				return;
			String[] items = DataContext.getTipoAviso().getFriendlyList(tipos);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FichaParteActivity.this);
			builder.setTitle("Tipo Descripción");
			if (Company.isDuplex())
				builder.setTitle("Tipo de Servicio");
			else if (Company.isPlamber())
				builder.setTitle("Tipo de Aviso");
			builder.setItems(items, (dialog, item) -> {
				// The click index maps directly into tipos because items comes from the same list
				// in the same order.
				TipoAviso tipoAviso = (TipoAviso) tipos.get(item);
				parte.setTipoDescripcion(tipoAviso.getCodigo());
				// The model is reloaded so the new type description shows at once.
				loadModel();
			});
			builder.create().show();
		} catch (Exception e) {
			Toast.makeText(this, R.string.avisos_reasign_error,
					Toast.LENGTH_LONG).show();
			com.dorderel.utils.Log.e("FichaParteActivity", e);
		}
	}
	
	private class IncidenciaItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> spinnerAdapter, View container, int position, long id) {
			// Picking a real incidence (position above 0) on a parte whose signature was taken
			// with no incidence throws away the signature date, file and preview.
			if (parte.getIncidenciaFirma() == 0 && position > 0 && parte.getFechaFirmaCliente() != null) {
				parte.setFechaFirmaCliente(null);
				// Discard the customer signature already captured
				String pathFirma = Company.getRootPath()+"/partes/P"+parte.getCodigoOperario()+"_"+parte.getId();
				Storage.deleteFirma(pathFirma);
				ViewUtils.fillImage(FichaParteActivity.this, R.id.sign_customer, pathFirma);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}

	private class InfoPresupuestosAction extends ActionBar.AbstractAction {

		public InfoPresupuestosAction () {
			super(R.drawable.ic_menu_notifications);
		}

		@Override
		public void performAction(View view) {
			loadPresupuestoInfo();
		}
	}
	
	private class MaterialesInfoAction extends ActionBar.AbstractAction {

		public MaterialesInfoAction() {
			super(R.drawable.ic_menu_notifications);
		}

		@Override
		public void performAction(View view) {
			loadMaterialesInfo();
		}
	}
	
	private class ShowMapAction extends ActionBar.AbstractAction {

		public ShowMapAction() {
			super(R.drawable.ic_menu_mylocation);
		}

		@Override
		public void performAction(View view) {
			doMapView();
		}
	}

	private class CancelParteAction extends ActionBar.AbstractAction {

		public CancelParteAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}

	private class SaveParteAction extends ActionBar.AbstractAction {

		public SaveParteAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}
	
	private void updateModelOnlevel() {
	}
	
	/**
	 * Back is swallowed so the parte can only be left through the accept, cancel or pause actions.
	 */
	@Override
	public void onBackPressed() {
		// Capturamos evento para que no haga nada
	}
}
