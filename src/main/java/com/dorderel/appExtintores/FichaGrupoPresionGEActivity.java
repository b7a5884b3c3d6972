/*
 * Edits one EquipoOTPCIGAGRUELE record that belongs to a parent EquipoOTPCIGA. The form is a
 * single tab page built by PlantillaViewsAdapter from template data. onCreate looks for the record
 * first in saved state and then in the intent extras. If neither holds one, it creates and stores
 * a new record at once and flags it as new, so that cancelling deletes it. loadModel copies the
 * record into the views and updateModel copies the views back. Both run around page changes,
 * resume and state saving. Saving goes through a confirmation dialog, then saveModel validates and
 * persists the record and its template lines. The back button is ignored, so the screen can only
 * be left through the bar actions.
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
import com.dorderel.models.pci.EquipoOTPCIGAGRUELE;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FichaGrupoPresionGEActivity extends Activity {
	
	/**
	 * Extra and saved-state keys. PARAM_ID names the record, PARAM_ID_DET names the parent
	 * equipment, and PARAM_REAONLY turns the form read-only.
	 */
	public static final String PARAM_ID = "ID";
	public static final String PARAM_ID_DET = "PARAM_ID_DET";
	/**
	 * Private because it is written and read only through onSaveInstanceState and onCreate, never
	 * by a calling intent.
	 */
	private static final String PARAM_ISNEW = "PARAM_ISNEW";
	public static final String PARAM_REAONLY = "PARAM_REAONLY";
	
	/**
	 * Parallel to CONTENT_TITLES: entry i is the layout of tab i and CONTENT_TITLES[i] is its
	 * title, so both arrays must keep the same length.
	 */
	private static final int[] CONTENT_VIEWS = new int[] {R.layout.edit_grupo_abastecimiento_gruele1};
	private static final int[] CONTENT_TITLES = new int[]{R.string.general};
	
	/**
	 * Request codes handed to the date fields in loadModel and matched in onActivityResult to tell
	 * whether the alta date or the baja date came back.
	 */
	private static final int ALTA_DATETIME_ID = 990;	
	private static final int BAJA_DATETIME_ID = 991;
	
	
	/**
	 * The record every loadModel, updateModel, saveModel and discardModel call works on.
	 */
	private EquipoOTPCIGAGRUELE linea;
	private EquipoOTPCIGA equipo;
	/**
	 * True when this screen created the record, or when saved state says it did. discardModel only
	 * deletes in that case.
	 */
	private boolean isNewLine;
	private PlantillaViewsAdapter viewsAdapter;
	/**
	 * Template lines filled for this record. validateModel checks them and saveModel persists them
	 * together with the record.
	 */
	private List<LineaPlantillaDatosTecnicosParte> datos;		
	private boolean readOnly = false;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Saved state wins after a recreation, and it is only used when it contains PARAM_ID.
		if(savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID)){				
			linea = DataContext.getOTPCI().getEquipoOTPCIGAGRUELEById(savedInstanceState.getInt(PARAM_ID, -1));
			equipo = DataContext.getOTPCI().getEquipoOTPCIGAById(savedInstanceState.getInt(PARAM_ID_DET, -1));
			isNewLine = savedInstanceState.getBoolean(PARAM_ISNEW);
		}
		if(getIntent() != null){
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				readOnly = bundle.getBoolean(PARAM_REAONLY, false);
				// The intent only fills in what saved state did not already resolve.
				if(this.equipo == null){
					equipo = DataContext.getOTPCI().getEquipoOTPCIGAById(bundle.getInt(PARAM_ID_DET, -1));
				}
				// An intent without PARAM_ID means a new record is wanted.
				if(linea == null && bundle.containsKey(PARAM_ID)){
					linea = DataContext.getOTPCI().getEquipoOTPCIGAGRUELEById(bundle.getInt(PARAM_ID, -1));
				}
			}
		}
		// The |= keeps a restored true flag. After a rotation, a newly created record is found in
		// storage by id, yet it stays marked as new.
		isNewLine |= (linea == null);
		if(linea == null){
			// The new record is stored before the UI is built, so it already has an id for saved
			// state and for the template fill. This path needs equipo to have been resolved from
			// PARAM_ID_DET.
			linea = new EquipoOTPCIGAGRUELE();						
			linea.setId(DataContext.getConfig().getNextNumEquipo());
			
			linea.setPCIId(equipo.getPCIId());
			linea.setEquipoOTPCIGrupoAbastecimientoId(equipo.getId());
			linea.setFechaAlta(new Date());
			linea.setUniqueId(UUID.randomUUID().toString());
			linea.setAccion("RA");
			DataContext.getOTPCI().update(linea);			
		}
		
		// Ponemos la vista del Activity (simple_tabs solo contiene tabs)		
		setContentView(R.layout.simple_tabs);				
		
		// Datos plantilla
		datos = DataContext.getPlantillasDatosTecnicos().fill("GAGE", linea, "GAGE");
		
		// Obtenemos el adaptador...
		viewsAdapter = new PlantillaViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES, datos, false);
		// The fields exist only after the adapter has inflated its pages, so the first fill waits
		// for this callback.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {			
			@Override
			public void onViewsLoaded() {
				loadModel();
			}
			
			@Override
			public void onInstatiateItem(View layout, int pageId) {
			}
		});
								
		// Obtenemos el ViewPager y se lo asignamos al adaptador...
		ViewPager pager = (ViewPager)findViewById(R.id.pager);
		// Keeping every page alive lets loadModel and updateModel find all fields through the
		// activity, whichever tab is showing.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);

		// Asignar el ViewPager al TabPageIndicator y refrescar el modelo al cambiar de página...
		TabPageIndicator mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int arg0) { }
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			
			@Override
			public void onPageSelected(int pageNo) {
				// Edits from the page being left are copied into linea before the views are filled
				// again, so switching tabs keeps them.
				updateModel();
				loadModel();		
				// si seleccionamos una diferente a la primera cargamos sus datos!...
				if(pageNo > 0)	{
					viewsAdapter.loadPlantilla(FichaGrupoPresionGEActivity.this, pageNo);			
				}
			}
		});
		// Acciones
		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);		
		// In read-only mode there is no save action and all controls are disabled. Cancel stays
		// available.
		if(!readOnly)
			actionBar.setHomeAction(new SaveExtintorAction());
		else
			ViewUtils.enableControls(this, false);		
		actionBar.addAction(new CancelExtintorAction());
		actionBar.setTitle("Grupo Eléctrico");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);	
		// Only the ids and the new flag go into the bundle. On recreation the record is reloaded
		// from storage by PARAM_ID.
		updateModel();		
		outState.putInt(PARAM_ID, linea.getId());
		outState.putInt(PARAM_ID_DET, this.equipo.getId());
		outState.putBoolean(PARAM_ISNEW, isNewLine);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		loadModel();		
	}	
	
	/**
	 * Left empty on purpose, so back does nothing and no half-edited or new record is left behind
	 * without a choice.
	 */
	@Override
	public void onBackPressed() {
		// Se ignora el botón atrás: hay que salir con las acciones de la barra
	}
	
	/**
	 * Asks before saving. "Cancelar" only closes the dialog and leaves the form open.
	 */
	private void doAccept(){		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea grabar el grupo eléctrico?")
		       .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   saveModel();
		           }
		       })
		       .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * On "Sí", a new record is deleted and the screen closes with RESULT_CANCELED. "No" keeps
	 * editing.
	 */
	private void doCancel(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea cancelar el grupo eléctrico?")
		       .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   discardModel();
		        	   setResult(RESULT_CANCELED); 
	        	   	   finish();
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	private class SaveExtintorAction extends ActionBar.AbstractAction{
		public SaveExtintorAction() {
			super(R.drawable.ic_menu_edit);
		}
		
		@Override
		public void performAction(View arg0) {
			doAccept();
		}
	}
	
	private class CancelExtintorAction extends ActionBar.AbstractAction{
		public CancelExtintorAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}
		
		@Override
		public void performAction(View arg0) {
			doCancel();
		}
	}	
	
	/**
	 * Código and the two dates are shown here but not read back in updateModel. The dates change
	 * only through onActivityResult.
	 */
	private void loadModel(){			
		ViewUtils.fillString(this, R.id.equ_Codigo, linea.getCodigo());		
		ViewUtils.fillString(this, R.id.equ_FechaAlta, linea.getFechaAlta(), true, ALTA_DATETIME_ID);
		ViewUtils.fillString(this, R.id.equ_FechaBaja, linea.getFechaBaja(), true, BAJA_DATETIME_ID);
		
		ViewUtils.fillString(this, R.id.equ_Ubicacion, linea.getUbicacion());
		ViewUtils.fillString(this, R.id.equ_FabricanteBomba, linea.getFabricanteBomba());
		ViewUtils.fillString(this, R.id.equ_ModeloBomba, linea.getModeloBomba());
		ViewUtils.fillString(this, R.id.equ_NumSerieBomba, linea.getNumSerieBomba());
		ViewUtils.fillDouble(this, R.id.equ_CaudalNominal, linea.getCaudalNominal(), true);		
		ViewUtils.fillDouble(this, R.id.equ_PresionNominal, linea.getPresionNominal(), true);		
		
		ViewUtils.fillString(this, R.id.equ_FabricanteMotor, linea.getFabricanteMotor());
		ViewUtils.fillString(this, R.id.equ_ModeloMotor, linea.getModeloMotor());
		ViewUtils.fillString(this, R.id.equ_NumSerieMotor, linea.getNumSerieMotor());
		ViewUtils.fillDouble(this, R.id.equ_Potencia, linea.getPotencia(), true);
		ViewUtils.fillString(this, R.id.equ_TipoAspiracion, linea.getTipoAspiracion());		
		
		ViewUtils.setSpinnerItem(this, R.id.equ_Accion, linea.getAccion());
		ViewUtils.fillBoolean(this, R.id.equ_Incidencia, linea.isIncidencia());
		ViewUtils.fillString(this, R.id.equ_Observaciones, linea.getObservaciones());	
	}
	
	/**
	 * Each read passes the record's current value along with the view id. The checklist result is
	 * not used here; validateModel acts on it.
	 */
	private void updateModel()	{				
		linea.setUbicacion(ViewUtils.getStringView(this, R.id.equ_Ubicacion, linea.getUbicacion()));
		linea.setFabricanteBomba(ViewUtils.getStringView(this, R.id.equ_FabricanteBomba, linea.getFabricanteBomba()));
		linea.setModeloBomba(ViewUtils.getStringView(this, R.id.equ_ModeloBomba, linea.getModeloBomba()));
		linea.setNumSerieBomba(ViewUtils.getStringView(this, R.id.equ_NumSerieBomba, linea.getNumSerieBomba()));		
		linea.setCaudalNominal(ViewUtils.getDoubleView(this, R.id.equ_CaudalNominal, linea.getCaudalNominal()));
		linea.setPresionNominal(ViewUtils.getDoubleView(this, R.id.equ_PresionNominal, linea.getPresionNominal()));
		
		linea.setFabricanteMotor(ViewUtils.getStringView(this, R.id.equ_FabricanteMotor, linea.getFabricanteMotor()));
		linea.setModeloMotor(ViewUtils.getStringView(this, R.id.equ_ModeloMotor, linea.getModeloMotor()));
		linea.setNumSerieMotor(ViewUtils.getStringView(this, R.id.equ_NumSerieMotor, linea.getNumSerieMotor()));
		linea.setPotencia(ViewUtils.getDoubleView(this, R.id.equ_Potencia, linea.getPotencia()));
		linea.setTipoAspiracion(ViewUtils.getStringView(this, R.id.equ_TipoAspiracion, linea.getTipoAspiracion()));
		
		linea.setAccion(ViewUtils.getSpinnerView(this, R.id.equ_Accion, linea.getAccion()));
		linea.setIncidencia(ViewUtils.getBooleanView(this, R.id.equ_Incidencia, linea.isIncidencia()));
		linea.setObservaciones(ViewUtils.getStringView(this, R.id.equ_Observaciones, linea.getObservaciones()));
		
		ViewUtils.validateChecklist(this.datos, this.linea);		
	}
	
	/**
	 * Collects every problem before showing anything. For example, an empty ubicación plus a
	 * checklist error gives two lines joined by StringUtils.addLine in one toast at the top.
	 */
	private boolean validateModel(){
		boolean error = false;
		String message = "";
		if(StringUtils.isEmpty(linea.getUbicacion())){
			error = true;
			message = "Falta informar la ubicación!";
		}
		String checklistError = ViewUtils.validateChecklist(this.datos, this.linea);
		if(!StringUtils.isEmpty(checklistError)){
			message = StringUtils.addLine(message, checklistError);
			error = true;
		}
		// Si hay error mostramos un mensaje
		if(error){		
			Toast aviso = Toast.makeText(this, message, Toast.LENGTH_LONG);
			aviso.setGravity(Gravity.TOP, 50, 50);			
			aviso.show();
		}	
		return !error;
	}
	
	/**
	 * The order matters: views are copied in, then validated, then estado and the revision date
	 * are set, then the record is stored. An id above zero counts as success, which also saves the
	 * template lines and closes with RESULT_OK. Otherwise a toast is shown and the screen stays
	 * open.
	 */
	private boolean saveModel(){		
		// Recogemos los datos de la vista
		updateModel();
		// Validación Campos
		if(!validateModel())
			return false;		
		// Grabamos el elemento
		linea.setEstado("M");
		linea.setFechaRevision(new Date());
		int id = DataContext.getOTPCI().update(linea);
		if(id>0) {
			DataContext.getPlantillasDatosTecnicos().updateLineasParte(this.datos);
			this.setResult(RESULT_OK);
			finish();
			return true;
		} else {
			Toast.makeText(this, "Error grabando el elemento", Toast.LENGTH_LONG).show();	
			return false;
		}		
	}
	
	/**
	 * Existing records are left as stored. Only one created in this screen is removed.
	 */
	private void discardModel() {
		if (isNewLine) 
			DataContext.getOTPCI().delete(linea);					
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A date result with no RESULT_DATE extra reads as 0, which gives new Date(0). loadModel
		// then refreshes the fields.
		if(requestCode == ALTA_DATETIME_ID || requestCode == BAJA_DATETIME_ID){	 			
			if(resultCode == RESULT_OK && data != null){	
				long datenumber = data.getLongExtra("RESULT_DATE", 0);
				Date date = new Date(datenumber);
				if(requestCode == ALTA_DATETIME_ID)
					linea.setFechaAlta(date);
				else
					linea.setFechaBaja(date);
				
				loadModel();
			}
		}
	}	

}
