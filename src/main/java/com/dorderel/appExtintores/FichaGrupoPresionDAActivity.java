/*
 * Edits one water reserve record (EquipoOTPCIGADEPAGU) that belongs to a parent supply group
 * (EquipoOTPCIGA), together with its technical checklist lines. onCreate looks for the record in
 * saved state first, then in the intent extras, and otherwise creates and stores a new one before
 * building the tabbed views. Once the adapter reports its views loaded, loadModel fills the
 * widgets, and updateModel copies widget values back into the record before page changes, state
 * saves and saving. saveModel validates, marks and persists the record, while cancelling deletes
 * it only if this screen created it. Date fields are set through onActivityResult, keyed by three
 * request codes.
 */
package com.dorderel.appExtintores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.R;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.PlantillaViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.models.pci.EquipoOTPCIGA;
import com.dorderel.models.pci.EquipoOTPCIGADEPAGU;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FichaGrupoPresionDAActivity extends Activity {
	/**
	 * CONTENT_VIEWS and CONTENT_TITLES are parallel arrays, with one layout and one tab title,
	 * paired by index in the adapter.
	 */
	private static final int[] CONTENT_VIEWS = { R.layout.edit_grupo_abastecimiento_depagu1 };
	private static final int[] CONTENT_TITLES = { R.string.general };
	private static final String PARAM_ISNEW = "PARAM_ISNEW";
	/**
	 * These request codes are passed with each date field and matched in onActivityResult, so they
	 * must stay distinct.
	 */
	private static final int ALTA_DATETIME_ID = 990;
	private static final int BAJA_DATETIME_ID = 991;
	private static final int FECHA_INSTALACION_DATETIME_ID = 992;
	public final static String PARAM_ID_DET = "PARAM_ID_DET";
	public final static String PARAM_ID = "ID";
	public final static String PARAM_REAONLY = "PARAM_REAONLY";
	/**
	 * linea is the record being edited; equipo is the parent, whose ids a newly created linea
	 * copies.
	 */
	private EquipoOTPCIGADEPAGU linea = null;
	private EquipoOTPCIGA equipo = null;
	/**
	 * discardModel deletes linea only while this flag is true.
	 */
	private boolean isNewLine = false;
	private PlantillaViewsAdapter viewsAdapter;
	private List<LineaPlantillaDatosTecnicosParte> datos;

	private boolean readOnly = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state is read before the extras, so a recreated activity reloads the same record
		// by id instead of creating a second new one.
		if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID)) {
			this.linea = DataContext.getOTPCI().getEquipoOTPCIGADEPAGUById(savedInstanceState.getInt(PARAM_ID, -1));
			this.equipo = DataContext.getOTPCI().getEquipoOTPCIGAById(
					savedInstanceState.getInt(PARAM_ID_DET, -1));
			this.isNewLine = savedInstanceState.getBoolean(PARAM_ISNEW);
		}

		Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
		if (extras != null) {
			this.readOnly = extras.getBoolean(PARAM_REAONLY, false);

			// The extras only fill what saved state left null.
			if (this.equipo == null)
				this.equipo = DataContext.getOTPCI().getEquipoOTPCIGAById(extras.getInt(PARAM_ID_DET, -1));
			if (this.linea == null)
				if (extras.containsKey(PARAM_ID))
					this.linea = DataContext.getOTPCI().getEquipoOTPCIGADEPAGUById(
							extras.getInt(PARAM_ID, -1));
		}

		// The |= keeps a restored true flag even though linea was found by id, so a record created
		// on first launch still counts as new and cancel still deletes it.
		this.isNewLine |= (this.linea == null);
		// When a new record is built, equipo must already be resolved, because its PCI id and id
		// are copied here. The record is stored at once with action "RA" and an id taken from the
		// configuration's next equipment number.
		if (this.linea == null) {
			this.linea = new EquipoOTPCIGADEPAGU();
			this.linea.setId(DataContext.getConfig().getNextNumEquipo());
			this.linea.setPCIId(equipo.getPCIId());
			this.linea.setEquipoOTPCIGrupoAbastecimientoId(equipo.getId());
			this.linea.setFechaAlta(new Date());
			this.linea.setUniqueId(UUID.randomUUID().toString());
			this.linea.setAccion("RA");
			DataContext.getOTPCI().update(this.linea);
		}

		this.setContentView(R.layout.simple_tabs);

		// Builds the checklist lines for template "GADA" against linea; the same list is checked
		// in updateModel and validateModel and stored in saveModel.
		this.datos = DataContext.getPlantillasDatosTecnicos().fill("GADA",
				this.linea, "GADA");

		this.viewsAdapter = new PlantillaViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES, this.datos, false);
		this.viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onViewsLoaded() {
				FichaGrupoPresionDAActivity.this.loadModel();
			}

			@Override
			public void onInstatiateItem(View v, int pos) { }
		});

		ViewPager pager = (ViewPager) this.findViewById(R.id.pager);
		// Setting the offscreen limit to the page count keeps every tab's views alive, so the
		// findViewById lookups in loadModel and updateModel can reach all fields.
		pager.setOffscreenPageLimit(this.viewsAdapter.getCount());
		pager.setAdapter(this.viewsAdapter);

		TabPageIndicator indicator = (TabPageIndicator) this.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Before refreshing, the edits on the page being left are written into linea;
				// positions above 0 also get their template loaded.
				FichaGrupoPresionDAActivity.this.updateModel();
				FichaGrupoPresionDAActivity.this.loadModel();
				if (position > 0)
					FichaGrupoPresionDAActivity.this.viewsAdapter.loadPlantilla(FichaGrupoPresionDAActivity.this,
							position);
			}

			@Override
			public void onPageScrollStateChanged(int state) { }

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
		});

		ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
		// In read-only mode there is no save action and the controls are disabled; the cancel
		// action is added in both modes.
		if (!this.readOnly)
			bar.setHomeAction(new SaveExtintorAction());
		else
			ViewUtils.enableControls(this, false);
		bar.addAction(new CancelExtintorAction());
		bar.setTitle("Reserva Agua");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies the current field values into linea before its id, the parent id and the new flag
		// are stored.
		this.updateModel();
		outState.putInt(PARAM_ID, this.linea.getId());
		outState.putInt(PARAM_ID_DET, this.equipo.getId());
		outState.putBoolean(PARAM_ISNEW, this.isNewLine);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.loadModel();
	}

	/**
	 * The empty body ignores the back key, so the screen closes only through the save or cancel
	 * actions.
	 */
	@Override
	public void onBackPressed() {
	}

	private class SaveExtintorAction extends ActionBar.AbstractAction {
		public SaveExtintorAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			FichaGrupoPresionDAActivity.this.doAccept();
		}
	}

	private class CancelExtintorAction extends ActionBar.AbstractAction {
		public CancelExtintorAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			FichaGrupoPresionDAActivity.this.doCancel();
		}
	}

	/**
	 * The record is saved only on "Sí". If validation or the update fails, saveModel returns false
	 * and the screen stays open.
	 */
	private void doAccept() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		alertDialog.setMessage("¿Desea grabar la reserva de agua?")
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				FichaGrupoPresionDAActivity.this.saveModel();
			}
		})
		.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		alertDialog.create().show();
	}

	private void doCancel() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		alertDialog.setMessage("¿Desea cancelar la reserva de agua?")
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton("Sí",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A record created by this screen is deleted before the activity finishes
						// with RESULT_CANCELED; an existing record is left as stored.
						discardModel();
						FichaGrupoPresionDAActivity.this.setResult(RESULT_CANCELED);
						FichaGrupoPresionDAActivity.this.finish();
					}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		
		alertDialog.create().show();
	}

	private void loadModel() {
		// The three date fields get the request codes that onActivityResult later matches to
		// choose which date to set.
		ViewUtils.fillString(this, R.id.equ_Codigo, this.linea.getCodigo());
		ViewUtils.fillString(this, R.id.equ_FechaAlta, this.linea.getFechaAlta(), true, ALTA_DATETIME_ID);
		ViewUtils.fillString(this, R.id.equ_FechaBaja, this.linea.getFechaBaja(), true, BAJA_DATETIME_ID);
		ViewUtils.fillString(this, R.id.equ_Ubicacion, this.linea.getUbicacion());
		ViewUtils.fillString(this, R.id.equ_Fabricante, this.linea.getFabricante());
		ViewUtils.fillString(this, R.id.equ_FechaInstalacion, this.linea.getFechaInstalacion(), true,
				FECHA_INSTALACION_DATETIME_ID);
		ViewUtils.fillString(this, R.id.equ_Altura, this.linea.getAltura());
		ViewUtils.setSpinnerItem(this, R.id.equ_Accion, this.linea.getAccion());
		ViewUtils.fillBoolean(this, R.id.equ_Incidencia, this.linea.isIncidencia());
		ViewUtils.fillString(this, R.id.equ_Observaciones, this.linea.getObservaciones());
	}

	private void updateModel() {
		// Codigo and the dates are not read back here: the dates change only in onActivityResult.
		this.linea.setUbicacion(ViewUtils.getStringView(this, R.id.equ_Ubicacion, this.linea.getUbicacion()));
		this.linea.setFabricante(ViewUtils.getStringView(this, R.id.equ_Fabricante, this.linea.getFabricante()));
		this.linea.setAltura(ViewUtils.getStringView(this, R.id.equ_Altura, this.linea.getAltura()));
		this.linea.setAccion(ViewUtils.getSpinnerView(this, R.id.equ_Accion, this.linea.getAccion()));
		this.linea.setIncidencia(ViewUtils.getBooleanView(this, R.id.equ_Incidencia, this.linea.isIncidencia()));
		this.linea.setObservaciones(ViewUtils.getStringView(this, R.id.equ_Observaciones,
				this.linea.getObservaciones()));
		// The message this returns is discarded here; validateModel calls it again and reports it.
		ViewUtils.validateChecklist(this.datos, this.linea);
	}

	private boolean validateModel() {
		boolean isError = false;
		String errorMsg = "";

		// Messages are concatenated. If both fields are empty, the text is "Falta informar la
		// ubicación!Falta informar el fabricante!", and a checklist message is added after it with
		// addLine.
		if (StringUtils.isEmpty(this.linea.getUbicacion())) {
			isError = true;
			errorMsg = "Falta informar la ubicación!";
		}
		if (StringUtils.isEmpty(this.linea.getFabricante())) {
			isError = true;
			errorMsg = errorMsg + "Falta informar el fabricante!";
		}

		String msgCkeck = ViewUtils.validateChecklist(this.datos, this.linea);
		if (!StringUtils.isEmpty(msgCkeck)) {
			isError = true;
			errorMsg = StringUtils.addLine(errorMsg, msgCkeck);
		}

		if (isError) {
			Toast toast = Toast.makeText(this, errorMsg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 50, 50);
			toast.show();
		}

		return !isError;
	}

	/**
	 * Order matters: widgets are copied in, then validated, and only then is the state set to "M"
	 * and the revision date set to now.
	 */
	private boolean saveModel() {
		this.updateModel();
		if (!this.validateModel())
			return false;

		this.linea.setEstado("M");
		this.linea.setFechaRevision(new Date());

		// The checklist lines are stored, and the activity finishes with RESULT_OK, only when the
		// record update reports more than zero rows.
		if (DataContext.getOTPCI().update(this.linea) > 0) {
			DataContext.getPlantillasDatosTecnicos().updateLineasParte(this.datos);
			setResult(RESULT_OK);
			finish();
			return true;
		} else
			Toast.makeText(this, "Error grabando el elemento", Toast.LENGTH_LONG).show();

		return false;
	}

	private void discardModel() {
		if (this.isNewLine)
			DataContext.getOTPCI().delete(this.linea);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ALTA_DATETIME_ID:
		case BAJA_DATETIME_ID:
		case FECHA_INSTALACION_DATETIME_ID:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// If the result has no RESULT_DATE extra, the default 0 gives the epoch date.
				long selDate = data.getLongExtra("RESULT_DATE", 0);
				Date date = new Date(selDate);
				if (requestCode == ALTA_DATETIME_ID)
					this.linea.setFechaAlta(date);
				else if (requestCode == BAJA_DATETIME_ID)
					this.linea.setFechaBaja(date);
				else
					this.linea.setFechaInstalacion(new Date(selDate));
				// Refreshes the widgets so the chosen date is shown.
				this.loadModel();
			}
			break;
		}
	}

}
