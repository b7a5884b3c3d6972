/*
 * An Android screen for editing one jockey pump record (EquipoOTPCIGABOMJOC) that belongs to a
 * supply group equipment record (EquipoOTPCIGA). onCreate gets the record from saved state or
 * intent extras through DataContext, or creates and persists a new one. It then builds tabbed
 * pages from a "GABJ" technical data template plus a photos page. loadModel copies the record into
 * the widgets and updateModel copies widget values back; both run on tab changes, on resume and
 * after date picking. The record is saved only after a confirmation dialog and validation, and
 * cancelling deletes a record that was created in this session.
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
import com.dorderel.models.pci.EquipoOTPCIGABOMJOC;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FichaGrupoPresionBJActivity extends Activity {
		
	public static final String PARAM_ID = "ID";
	public static final String PARAM_ID_DET = "PARAM_ID_DET";

	/**
	 * Written only to the saved-state bundle, so the new-record flag survives recreation; intent
	 * extras never carry it.
	 */
	private static final String PARAM_ISNEW = "PARAM_ISNEW";
	
	public static final String PARAM_REAONLY = "PARAM_REAONLY";
	
	/**
	 * Parallel to CONTENT_TITLES, one layout per title; the photos page is appended later in
	 * onCreate through addPage.
	 */
	private static final int[] CONTENT_VIEWS = new int[] { R.layout.edit_grupo_abastecimiento_bomjoc1 };
	private static final int[] CONTENT_TITLES = new int[] { R.string.general };
	
	/**
	 * Request codes for the two date pickers; onActivityResult uses them to tell which date to set
	 * and sends every other code to photo handling.
	 */
	private static final int ALTA_DATETIME_ID = 990;
	private static final int BAJA_DATETIME_ID = 991;	
	
	/**
	 * Template lines returned by fill for this record; they are validated with it and persisted
	 * after a successful save.
	 */
	private List<LineaPlantillaDatosTecnicosParte> datos;
	
	private EquipoOTPCIGABOMJOC linea;
	private EquipoOTPCIGA equipo;

	/**
	 * Marks a record created by this screen, so discardModel knows to delete it on cancel.
	 */
	private boolean isNewLine;	
	private boolean readOnly = false;

	private PlantillaViewsAdapter viewsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Saved state is read first, so after recreation the same record and flag are restored;
		// the intent extras below fill only what is still null.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PARAM_ID)) {
				linea = DataContext.getOTPCI().getEquipoOTPCIGABOMJOCById(savedInstanceState.getInt(PARAM_ID, -1));				
				equipo = DataContext.getOTPCI().getEquipoOTPCIGAById(savedInstanceState.getInt(PARAM_ID_DET, -1));
				isNewLine = savedInstanceState.getBoolean(PARAM_ISNEW);
			}
		}
		
		if (getIntent() != null) {
			Bundle parameters = getIntent().getExtras();
			if (parameters != null) {
				readOnly = parameters.getBoolean(PARAM_REAONLY, false);
				// When no record is found, equipo is dereferenced at once to build the new one, so
				// PARAM_ID_DET must resolve whenever PARAM_ID is absent or unknown.
				if (equipo == null) equipo = DataContext.getOTPCI().getEquipoOTPCIGAById(parameters.getInt(PARAM_ID_DET, -1));
				if (linea == null && parameters.containsKey(PARAM_ID)) {
					linea = DataContext.getOTPCI().getEquipoOTPCIGABOMJOCById(parameters.getInt(PARAM_ID, -1));
				}
			}
		}
		
		// The OR keeps a flag restored from saved state: after recreation the record already
		// exists because it was persisted below, and without the OR a cancel would no longer
		// delete it.
		isNewLine = isNewLine || (linea == null);
			
		// A new record gets an id, a unique id, the current registration date and action "RA", and
		// is persisted right away so its id can go into saved state and be used for photos.
		if (linea == null) {
			linea = new EquipoOTPCIGABOMJOC();
			linea.setId(DataContext.getConfig().getNextNumEquipo());			
			linea.setPCIId(equipo.getPCIId());
			linea.setEquipoOTPCIGrupoAbastecimientoId(equipo.getId());
			linea.setFechaAlta(new Date());
			linea.setUniqueId(UUID.randomUUID().toString());
			linea.setAccion("RA");
			DataContext.getOTPCI().update(linea);
		}
		
		setContentView(R.layout.simple_tabs);
		
		// inicializamos la plantilla de datos y rellenamos las vistas
		datos = DataContext.getPlantillasDatosTecnicos().fill("GABJ", linea, "GABJ");
		
		viewsAdapter = new PlantillaViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES, datos, false);
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {				
			@Override
			public void onViewsLoaded() {
				// The widgets exist only once the adapter has built the pages, so the model is
				// first shown here and not straight after setAdapter.
				loadModel();
			}
			
			@Override
			public void onInstatiateItem(View layout, int resId) {
			}
		});	
		viewsAdapter.addPage(R.layout.fotos_list, "Fotos");
	
        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        // Keeping as many offscreen pages as there are pages keeps every page alive, so loadModel
        // and updateModel can find widgets on any tab.
        pager.setOffscreenPageLimit(viewsAdapter.getCount());
        pager.setAdapter(viewsAdapter);
        
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {					
			@Override
			public void onPageSelected(int position) {
				// Edits on the page being left are written into linea before the reload; the
				// photos page then loads photos for linea, and later template pages load their
				// template.
				updateModel();
				loadModel();
				if (viewsAdapter.getPageLayoutId(position) == R.layout.fotos_list) {
					ViewUtils.loadFotos(FichaGrupoPresionBJActivity.this, linea, true);
				}
				else if (position > 0) {
					viewsAdapter.loadPlantilla(FichaGrupoPresionBJActivity.this, position);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {	}		
			@Override
			public void onPageScrollStateChanged(int arg0) { }
		});
        
		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
		// In read-only mode there is no save action and the controls are disabled, but cancel
		// stays available.
		if (!readOnly) {
			actionBar.setHomeAction(new SaveExtintorAction());	
		}
		else {
			ViewUtils.enableControls(this, false);
		}		
		
		actionBar.addAction(new CancelExtintorAction());
		actionBar.setTitle("Bomba Jockey");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the ids and the flag are stored; onCreate reads the record again from DataContext
		// using PARAM_ID.
		updateModel();
		outState.putInt(PARAM_ID, linea.getId());
		outState.putInt(PARAM_ID_DET, equipo.getId());
		outState.putBoolean(PARAM_ISNEW, isNewLine);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadModel();
	}
	
	private class SaveExtintorAction extends ActionBar.AbstractAction {

		public SaveExtintorAction() {
			super(R.drawable.ic_menu_edit);
		}
	
		@Override
		public void performAction(View view) {
			doAccept();
		}
	}
	
	private class CancelExtintorAction extends ActionBar.AbstractAction {

		public CancelExtintorAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}
	
		@Override
		public void performAction(View view) {
			doCancel();
		}
	}	
	
	/**
	 * saveModel closes the screen only when validation and persisting succeed; otherwise the
	 * screen stays open with the dialog dismissed.
	 */
	private void doAccept() {		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea grabar la bomba jokey?")
	           .setCancelable(false)           
	           .setIcon(android.R.drawable.ic_dialog_alert)
	           .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                   saveModel();
	               }
	           })
	           .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                    dialog.cancel();
	               }
	           });
	    	builder.create().show();
	}
	
	private void doCancel() {		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea cancelar la bomba jokey?")
	           .setCancelable(false)           
	           .setIcon(android.R.drawable.ic_dialog_alert)
	           .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                    // A newly created record is deleted before the screen closes with
	                    // RESULT_CANCELED.
	                    discardModel();
	                    setResult(RESULT_CANCELED);
	            		finish();					    				
				   }
	           })
	           .setNegativeButton("No", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                    dialog.cancel();
	               }
	           });
	    builder.create().show();
	}	
	
	/**
	 * Back is ignored, so the cancel action is the only way out without saving, and it always
	 * passes through discardModel.
	 */
	@Override	
	public void onBackPressed() {		
	}
	
	/**
	 * The code and both dates are only displayed and are never read back in updateModel; the dates
	 * change only through the pickers keyed by ALTA_DATETIME_ID and BAJA_DATETIME_ID.
	 */
	private void loadModel() {	
		//Cabecera
		ViewUtils.fillString(this, R.id.equ_Codigo, linea.getCodigo());		
		ViewUtils.fillString(this, R.id.equ_FechaAlta, linea.getFechaAlta(), true, ALTA_DATETIME_ID);
		ViewUtils.fillString(this, R.id.equ_FechaBaja, linea.getFechaBaja(), true, BAJA_DATETIME_ID);
		
		ViewUtils.fillString(this, R.id.equ_Ubicacion, linea.getUbicacion());
		ViewUtils.fillString(this, R.id.equ_NumSerie, linea.getNumSerie());
		ViewUtils.fillString(this, R.id.equ_Modelo, linea.getModelo());
		ViewUtils.fillString(this, R.id.equ_Fabricante, linea.getFabricante());
		ViewUtils.fillDouble(this, R.id.equ_CaudalNominal, linea.getCaudalNominal(), true);
		ViewUtils.fillDouble(this, R.id.equ_Potencia, linea.getPotencia(), true);
		ViewUtils.fillDouble(this, R.id.equ_PresionNominal, linea.getPresionNominal(), true);
		
		ViewUtils.setSpinnerItem(this, R.id.equ_Accion, linea.getAccion());
		ViewUtils.fillBoolean(this, R.id.equ_Incidencia, linea.isIncidencia());
		ViewUtils.fillString(this, R.id.equ_Observaciones, linea.getObservaciones());	
	}
	
	/**
	 * Each getter receives the current model value as its last argument, and the result replaces
	 * that field; the method ends by running the checklist check against datos and linea.
	 */
	private void updateModel() {		
		linea.setUbicacion(ViewUtils.getStringView(this, R.id.equ_Ubicacion, linea.getUbicacion()));
		linea.setNumSerie(ViewUtils.getStringView(this, R.id.equ_NumSerie, linea.getNumSerie()));
		linea.setModelo(ViewUtils.getStringView(this, R.id.equ_Modelo, linea.getModelo()));
		linea.setFabricante(ViewUtils.getStringView(this, R.id.equ_Fabricante, linea.getFabricante()));
		linea.setCaudalNominal(ViewUtils.getDoubleView(this, R.id.equ_CaudalNominal, linea.getCaudalNominal()));
		linea.setPotencia(ViewUtils.getDoubleView(this, R.id.equ_Potencia, linea.getPotencia()));
		linea.setPresionNominal(ViewUtils.getDoubleView(this, R.id.equ_PresionNominal, linea.getPresionNominal()));
		
		linea.setAccion(ViewUtils.getSpinnerView(this, R.id.equ_Accion, linea.getAccion()));
		linea.setIncidencia(ViewUtils.getBooleanView(this, R.id.equ_Incidencia, linea.isIncidencia()));
		linea.setObservaciones(ViewUtils.getStringView(this, R.id.equ_Observaciones, linea.getObservaciones()));		
		
		ViewUtils.validateChecklist(datos, linea);

	}
	
	/**
	 * Collects every failing rule before showing one toast at the top. For example, with both
	 * location and serial number empty the message is the two texts joined with no separator;
	 * checklist errors are added through StringUtils.addLine.
	 */
	private boolean validateModel() {
		boolean validated = true;
		String error = "";
		
		if (StringUtils.isEmpty(linea.getUbicacion())) {
			validated = false;
			error = "Falta informar la ubicación!";
		}
		
		if (StringUtils.isEmpty(linea.getNumSerie())) {
			validated = false;
			error += "Falta informar el nº de serie!";
		}
		
		// valido los items del checklist
		String errorChecklist = ViewUtils.validateChecklist(datos, linea);
		if (!StringUtils.isEmpty(errorChecklist)) {
			validated = false;
			error = StringUtils.addLine(error, errorChecklist);
		}
		
		if (!validated) {
			Toast toast = Toast.makeText(this, error, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 50, 50);
			toast.show();
		}
		
		return validated;
	}
	
	/**
	 * Order matters: widget values are copied in first, then validated, and only then is the state
	 * set to "M" with today's revision date. Template lines are saved only when the record update
	 * reports at least one row.
	 */
	private boolean saveModel() {			
		updateModel();
		if (!validateModel()) return false;
		
		linea.setEstado("M");
		linea.setFechaRevision(new Date());

		if (DataContext.getOTPCI().update(linea) > 0) {
			DataContext.getPlantillasDatosTecnicos().updateLineasParte(datos);
			setResult(RESULT_OK);
     		finish();
			return true;
		}
		else {
			Toast.makeText(this, "Error grabando el elemento", Toast.LENGTH_LONG).show();
     		return false;
		}
	}
	
	/**
	 * Only records created in this session are deleted; an existing record keeps whatever was last
	 * persisted.
	 */
	private void discardModel() {  
        if (isNewLine) DataContext.getOTPCI().delete(linea);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A date result is applied only with RESULT_OK and non-null data; RESULT_DATE holds epoch
		// milliseconds, and a missing extra gives 0, the epoch.
		if(requestCode == ALTA_DATETIME_ID || requestCode == BAJA_DATETIME_ID) {
			// actualizo fechas
			if(resultCode == Activity.RESULT_OK && data != null) {
				long milliseconds = data.getLongExtra("RESULT_DATE", 0);
				Date selectedDate = new Date(milliseconds);
				if (requestCode == ALTA_DATETIME_ID) linea.setFechaAlta(selectedDate);
				else linea.setFechaBaja(selectedDate);
				loadModel();
			}
		}
		else {
			// Any request code other than the two date codes is treated as a photo result for
			// linea.
			ViewUtils.onActivityFotosResult(requestCode, resultCode, data, this, linea);
		}
	}
}
