/*
 * Edits one water-supply group record in a tabbed screen with five fixed layouts, any extra
 * template pages and a photos page. onCreate restores or creates the record, writing a new one at
 * once. Page changes and saves move field values from the views into the shared equipo through
 * updateModel, and loadModel copies them back. Lists of jockey pumps, water tanks, electric and
 * diesel groups are loaded per page. Each row opens its own screen by request code, and
 * onActivityResult reloads the matching list when that screen returns.
 */
package com.dorderel.appExtintores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.R;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.PlantillaViewsAdapter;
import com.dorderel.appExtintores.adapters.LineaEquipoAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.models.pci.EquipoOTPCIGA;
import com.dorderel.models.pci.EquipoOTPCIGABOMJOC;
import com.dorderel.models.pci.EquipoOTPCIGADEPAGU;
import com.dorderel.models.pci.EquipoOTPCIGAGRUDIE;
import com.dorderel.models.pci.EquipoOTPCIGAGRUELE;
import com.dorderel.models.pci.IEquipo;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FichaGrupoPresionActivity extends Activity implements LineaEquipoAdapter.LineaEquipoInfoAdapterListener{
	
	/**
	 * Intent and saved-state keys; PARAM_ID carries an equipo id, and edit helpers reuse it for
	 * the line id with the parent id under PARAM_ID_DET.
	 */
	public static final String PARAM_ID = "ID";
	public static final String PARAM_ID_PCI = "PARAM_ID_PCI";
	public static final String PARAM_REAONLY = "PARAM_REAONLY";
	/**
	 * Stored only in saved state, never read from extras, so a record created here is still
	 * discarded on cancel after recreation.
	 */
	private static final String PARAM_ISNEW = "PARAM_ISNEW";

	/**
	 * Parallel to CONTENT_TITLES: the tab at each index uses the layout and title at that same
	 * index, so both arrays must change together.
	 */
	private static final int[] CONTENT_VIEWS = new int[] {
		R.layout.edit_grupo_abastecimiento, 
		R.layout.edit_grupo_abastecimiento_bomjoc, 
		R.layout.edit_grupo_abastecimiento_gruele, 
		R.layout.edit_grupo_abastecimiento_grudie,
		R.layout.edit_grupo_abastecimiento_depagu
	};
	private static final int[] CONTENT_TITLES = new int[] {
		R.string.central, 
		R.string.bombas_jockey, 
		R.string.grupo_electrico, 
		R.string.grupo_diesel,
		R.string.reservas_agua
	};

	/**
	 * Request codes for the two date fields; onActivityResult matches them to choose between the
	 * start and end date, and they must not clash with the list codes below.
	 */
	private static final int ALTA_DATETIME_ID = 990;
	private static final int BAJA_DATETIME_ID = 991;

	/**
	 * The record being edited, shared by every page; updateModel writes into it and loadModel
	 * reads from it.
	 */
	private EquipoOTPCIGA equipo;
	/**
	 * True when the record was created by this screen, so cancelling deletes it.
	 */
	private boolean isNewLine;
	private boolean readOnly = false;
	private String pciId;
	
	private PlantillaViewsAdapter viewsAdapter;
	/**
	 * Checklist lines filled for this record; validated in updateModel and validateModel and
	 * written out on a successful save.
	 */
	private List<LineaPlantillaDatosTecnicosParte> datos;
	
	/**
	 * Request codes for the four line screens; onActivityResult reloads the matching list for
	 * each.
	 */
	private static final int BOMJOC_LINEA_ACTIVITY = 1;
	private static final int DEPAGU_LINEA_ACTIVITY = 2;
	private static final int GRUELE_LINEA_ACTIVITY = 3;
	private static final int GRUDIE_LINEA_ACTIVITY = 4;
	
	/**
	 * Cached line lists, null until their page first loads; each load helper refetches one only
	 * when asked to reload.
	 */
	private List<EquipoOTPCIGABOMJOC> bombas;
	private List<EquipoOTPCIGADEPAGU> agua;
	private List<EquipoOTPCIGAGRUELE> electrico;
	private List<EquipoOTPCIGAGRUDIE> diesel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// Saved state wins over the intent: pciId and equipo come from extras only if not restored
		// here, while readOnly is always read from extras.
		if (savedInstanceState != null){
			if (savedInstanceState.containsKey(PARAM_ID_PCI)){
				pciId = savedInstanceState.getString(PARAM_ID_PCI);
				equipo = DataContext.getOTPCI().getEquipoOTPCIGAById(savedInstanceState.getInt(PARAM_ID,0));
				isNewLine = savedInstanceState.getBoolean(PARAM_ISNEW);
			}
		}
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				readOnly = extras.getBoolean(PARAM_REAONLY, false);
				if (pciId == null){
					pciId = extras.getString(PARAM_ID_PCI);
				}
				if (equipo == null){
					equipo = DataContext.getOTPCI().getEquipoOTPCIGAById(extras.getInt(PARAM_ID, 0));
				}
			}
		}
		// OR keeps a restored true value; a failed lookup, including the id 0 fallback, also
		// counts as new.
		isNewLine |= (equipo == null);
		
		// A new record gets the next number from config and is written at once, so saved state can
		// reload it by id and line screens can attach to it.
		if (equipo == null){
			equipo = new EquipoOTPCIGA();
			equipo.setId(DataContext.getConfig().getNextNumEquipo());
			equipo.setPCIId(pciId);
			equipo.setFechaAlta(new Date());
			equipo.setUniqueId(UUID.randomUUID().toString());
			equipo.setAccion("RA");
			
			DataContext.getOTPCI().update(equipo);
		}
		
		setContentView(R.layout.simple_tabs);

		// Built before the adapter, which takes this list for its template pages.
		datos = DataContext.getPlantillasDatosTecnicos().fill("GA",equipo,"GA");
		
		viewsAdapter = new PlantillaViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES, datos, false);
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			
			@Override
			public void onViewsLoaded() {
				// Runs once the adapter has built its views, so loadModel finds the fields to
				// fill.
				loadPage(0);
				loadModel();
			}
			
			@Override
			public void onInstatiateItem(View view, int position) {
				
			}
		});
		
		viewsAdapter.addPage(R.layout.fotos_list, "Fotos");
		
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// Keeping every page alive lets findViewById reach fields and lists on pages not shown,
		// which loadModel and updateModel rely on.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Pull edits from the old page into equipo before refilling, so no typed value is
				// lost when switching tabs.
				updateModel();
				loadModel();

				int idLayout = viewsAdapter.getPageLayoutId(position);
				if (idLayout == R.layout.edit_grupo_abastecimiento_bomjoc){
					loadBJ(false);
				}else if (idLayout == R.layout.edit_grupo_abastecimiento_gruele){
					loadGE(false);
				}else if (idLayout == R.layout.edit_grupo_abastecimiento_grudie){
					loadGD(false);
				}else if (idLayout == R.layout.edit_grupo_abastecimiento_depagu){
					loadDA(false);
				}else if (idLayout == R.layout.fotos_list){
					ViewUtils.loadFotos(FichaGrupoPresionActivity.this, equipo, true);
				}else if (position > 4){
					viewsAdapter.loadPlantilla(FichaGrupoPresionActivity.this,position);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
		// Read-only mode omits the save action and disables controls; cancel is always offered.
		if (!readOnly) bar.setHomeAction(new SaveExtintorAction()); else ViewUtils.enableControls(this, false);
		bar.addAction(new CancelExtintorAction());
		bar.setTitle("Grupo Hidráulico");
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Pending edits are pulled into the model and written first. Only the ids are stored, and
		// the equipo is read back by id on recreation.
		updateModel();
		DataContext.getOTPCI().update(equipo);
		outState.putInt(PARAM_ID, equipo.getId());
		outState.putString(PARAM_ID_PCI, pciId);
		outState.putBoolean(PARAM_ISNEW, isNewLine);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Refills the fields on return, for example after a date picker or line screen.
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

	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Saving happens only on "Sí"; saveModel may still refuse and keep the screen open if
		// validation fails.
		builder.setMessage("¿Desea grabar el equipo?")
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton("Sí",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					saveModel();
				}
			}).setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}


	private void doCancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea cancelar el equipo?")
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton("Sí",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Deletes the record only if it was created here; edits already written by
					// onSaveInstanceState or the edit helpers stay stored.
					discardModel();
					
					setResult(RESULT_CANCELED);
					finish();
				}
			}).setNegativeButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/**
	 * Code and the two dates are only displayed; updateModel never reads them back, and the dates
	 * change only through onActivityResult. The date ids go to fillString with each date.
	 */
	private void loadModel(){
		ViewUtils.fillString(this,R.id.equ_Codigo,equipo.getCodigo());
		ViewUtils.fillString(this,R.id.equ_Descripcion,equipo.getDescripcion());
		ViewUtils.fillString(this,R.id.equ_FechaAlta,equipo.getFechaAlta(),true,ALTA_DATETIME_ID);
		ViewUtils.fillString(this,R.id.equ_FechaBaja,equipo.getFechaBaja(),true,BAJA_DATETIME_ID);
		ViewUtils.fillString(this,R.id.equ_Ubicacion,equipo.getUbicacion());
		ViewUtils.fillString(this,R.id.equ_Modelo,equipo.getModelo());
		ViewUtils.fillString(this,R.id.equ_Fabricante,equipo.getFabricante());
		ViewUtils.fillDouble(this,R.id.equ_CaudalNominal,equipo.getCaudalNominal(),true);
		ViewUtils.fillDouble(this,R.id.equ_PresionNominal,equipo.getPresionNominal(),true);
		ViewUtils.fillDouble(this,R.id.equ_ReservaAgua,equipo.getReservaAgua(),true);
		ViewUtils.fillString(this,R.id.equ_TipoFuente,equipo.getTipoFuente());
		ViewUtils.fillString(this,R.id.equ_TipoBombas,equipo.getTipoBombas());
		ViewUtils.fillString(this,R.id.equ_NormaDiseno,equipo.getNormaDiseno());
		ViewUtils.setSpinnerItem(this,R.id.equ_Accion,equipo.getAccion());
		ViewUtils.fillBoolean(this,R.id.equ_Incidencia,equipo.isIncidencia());
		ViewUtils.fillString(this,R.id.equ_Observaciones,equipo.getObservaciones());
	}

	/**
	 * Each getter takes the current value as a default, used when the view cannot give one.
	 */
	private void updateModel(){
		equipo.setDescripcion(ViewUtils.getStringView(this,R.id.equ_Descripcion,equipo.getDescripcion()));
		equipo.setUbicacion(ViewUtils.getStringView(this,R.id.equ_Ubicacion,equipo.getUbicacion()));
		equipo.setModelo(ViewUtils.getStringView(this,R.id.equ_Modelo,equipo.getModelo()));
		equipo.setFabricante(ViewUtils.getStringView(this,R.id.equ_Fabricante,equipo.getFabricante()));
		equipo.setCaudalNominal(ViewUtils.getDoubleView(this,R.id.equ_CaudalNominal,equipo.getCaudalNominal()));
		equipo.setPresionNominal(ViewUtils.getDoubleView(this,R.id.equ_PresionNominal,equipo.getPresionNominal()));
		equipo.setReservaAgua(ViewUtils.getDoubleView(this,R.id.equ_ReservaAgua,equipo.getReservaAgua()));
		equipo.setTipoFuente(ViewUtils.getStringView(this,R.id.equ_TipoFuente,equipo.getTipoFuente()));
		equipo.setTipoBombas(ViewUtils.getStringView(this,R.id.equ_TipoBombas,equipo.getTipoBombas()));
		equipo.setNormaDiseno(ViewUtils.getStringView(this,R.id.equ_NormaDiseno,equipo.getNormaDiseno()));
		equipo.setAccion(ViewUtils.getSpinnerView(this,R.id.equ_Accion,equipo.getAccion()));
		equipo.setIncidencia(ViewUtils.getBooleanView(this,R.id.equ_Incidencia,equipo.isIncidencia()));
		equipo.setObservaciones(ViewUtils.getStringView(this,R.id.equ_Observaciones,equipo.getObservaciones()));
		
		ViewUtils.validateChecklist(datos, equipo);
	}
	/**
	 * The list is null when its page has not been inflated, and the call then does nothing. A new
	 * adapter is set on every call, while the data is refetched only on reload or first use. The
	 * other three loaders follow the same pattern.
	 */
	private void loadBJ(boolean reload){
		ListView listBJ = (ListView)findViewById(R.id.list_ga_bj);
		if (listBJ != null){
			if (reload || (bombas == null)){
				bombas = DataContext.getOTPCI().getEquipoOTPCIGABOMJOCByGAId(equipo.getId(), false);
			}
			listBJ.setAdapter(new LineaEquipoAdapter(this, R.layout.edit_equipo_info_row, bombas, false, this));

			ViewUtils.setOnClickListener(this,R.id.btnAddBJ,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Line id 0 is passed for adding, the same value onCreate falls back to when
					// no id is given.
					editBJ(0);
				}
			});
			if (readOnly){
				ViewUtils.setEnabled(this, R.id.btnAddBJ, false);
			}
		}
	}

	private void loadDA(boolean reload){
		ListView listBJ = (ListView)findViewById(R.id.list_ga_da);
		if (listBJ != null){
			if (reload || (agua == null)){
				agua = DataContext.getOTPCI().getEquipoOTPCIGADEPAGUByGAId(equipo.getId(), false);
			}
			listBJ.setAdapter(new LineaEquipoAdapter(this, R.layout.edit_equipo_info_row, agua, false, this));

			ViewUtils.setOnClickListener(this,R.id.btnAddDA,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editDA(0);
				}
			});
			if (readOnly){
				ViewUtils.setEnabled(this, R.id.btnAddDA, false);
			}
		}
	}

	private void loadGE(boolean reload){
		ListView listBJ = (ListView)findViewById(R.id.list_ga_ge);
		if (listBJ != null){
			if (reload || (electrico == null)){
				electrico = DataContext.getOTPCI().getEquipoOTPCIGAGRUELEByGAId(equipo.getId(), false);
			}
			listBJ.setAdapter(new LineaEquipoAdapter(this, R.layout.edit_equipo_info_row, electrico, false, this));

			ViewUtils.setOnClickListener(this,R.id.btnAddGE,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editGE(0);
				}
			});
			if (readOnly){
				ViewUtils.setEnabled(this, R.id.btnAddGE, false);
			}
		}
	}

	private void loadGD(boolean reload){
		ListView listBJ = (ListView)findViewById(R.id.list_ga_gd);
		if (listBJ != null){
			if (reload || (diesel == null)){
				diesel = DataContext.getOTPCI().getEquipoOTPCIGAGRUDIEByGAId(equipo.getId(), false);
			}
			listBJ.setAdapter(new LineaEquipoAdapter(this, R.layout.edit_equipo_info_row, diesel, false, this));

			ViewUtils.setOnClickListener(this,R.id.btnAddGD,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editGD(0);
				}
			});
			if (readOnly){
				ViewUtils.setEnabled(this, R.id.btnAddGD, false);
			}
		}
	}

	@Override
	public void onEquipoSelected(IEquipo equipo) {
		if (equipo instanceof EquipoOTPCIGABOMJOC){
			editBJ(equipo.getId());
		}else if (equipo instanceof EquipoOTPCIGADEPAGU){
			editDA(equipo.getId());
		}else if (equipo instanceof EquipoOTPCIGAGRUELE){
			editGE(equipo.getId());
		}else if (equipo instanceof EquipoOTPCIGAGRUDIE){
			editGD(equipo.getId());
		}
	}

	@Override
	public void onEquipoRemove(IEquipo equipo) {
		// The row is deleted from storage first, then only the list of the same type is refetched
		// so the view drops it.
		DataContext.getOTPCI().delete(equipo);

		if (equipo instanceof EquipoOTPCIGABOMJOC){
			loadBJ(true);
		}else if (equipo instanceof EquipoOTPCIGADEPAGU){
			loadDA(true);
		}else if (equipo instanceof EquipoOTPCIGAGRUELE){
			loadGE(true);
		}else if (equipo instanceof EquipoOTPCIGAGRUDIE){
			loadGD(true);
		}
	}

	private void editBJ(int id){
		// Writes the parent first so the line screen finds it stored and current under
		// PARAM_ID_DET. Each edit helper does the same before starting its screen.
		DataContext.getOTPCI().update(equipo);
		
		Intent i = new Intent(this, FichaGrupoPresionBJActivity.class);
		i.putExtra(PARAM_ID, id);
		i.putExtra(PARAM_REAONLY, readOnly);
		i.putExtra("PARAM_ID_DET", equipo.getId());
		startActivityForResult(i,BOMJOC_LINEA_ACTIVITY);
	}
	
	private void editDA(int id){
		DataContext.getOTPCI().update(equipo);
		
		Intent i = new Intent(this, FichaGrupoPresionDAActivity.class);
		i.putExtra(PARAM_ID, id);
		i.putExtra(PARAM_REAONLY, readOnly);
		i.putExtra("PARAM_ID_DET", equipo.getId());
		startActivityForResult(i,DEPAGU_LINEA_ACTIVITY);
	}

	private void editGE(int id){
		DataContext.getOTPCI().update(equipo);
		
		Intent i = new Intent(this, FichaGrupoPresionGEActivity.class);
		i.putExtra(PARAM_ID, id);
		i.putExtra("PARAM_ID_DET", equipo.getId());
		i.putExtra(PARAM_REAONLY, readOnly);
		startActivityForResult(i,GRUELE_LINEA_ACTIVITY);
	}

	private void editGD(int id){
		DataContext.getOTPCI().update(equipo);
		
		Intent i = new Intent(this, FichaGrupoPresionGDActivity.class);
		i.putExtra(PARAM_ID, id);
		i.putExtra("PARAM_ID_DET", equipo.getId());
		i.putExtra(PARAM_REAONLY, readOnly);
		startActivityForResult(i,GRUDIE_LINEA_ACTIVITY);
	}

	/**
	 * Messages pile up in order. With location and action both empty, msg becomes "Falta informar
	 * la ubicación!\nFalta informar la acción!". If only the action is empty, msg starts with the
	 * newline. Checklist text is added through addLine.
	 */
	private boolean validateModel(){
		String msg = "";
		boolean valid = true;

		if (StringUtils.isEmpty(equipo.getUbicacion())){
			msg = "Falta informar la ubicación!";
			valid = false;
		}
		if (StringUtils.isEmpty(equipo.getAccion())){
			msg = msg + "\nFalta informar la acción!";
			valid = false;
		}
		
		String msgchk = ViewUtils.validateChecklist(datos,equipo);
		if (!StringUtils.isEmpty(msgchk)){
			msg = StringUtils.addLine(msg, msgchk);
			valid = false;
		}
		
		if (!valid) {
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 50, 50);
			toast.show();
		}
		
		return valid;
	}

	private boolean saveModel(){
		// Views are read first so validation sees what is on screen, not what was last stored.
		updateModel();
		
		if (!validateModel()) return false;

		// On a valid save the record is marked "M" and stamped with the revision date before being
		// written.
		equipo.setEstado("M");
		equipo.setFechaRevision(new Date());

		long apsavedId = DataContext.getOTPCI().update(equipo);
		// Treats an id of 0 or less from update as failure, and the screen stays open. Checklist
		// lines are written only after the record itself succeeds.
		if (apsavedId > 0){
			DataContext.getPlantillasDatosTecnicos().updateLineasParte(datos);
			
			setResult(RESULT_OK);
			finish();
			return true;
		}else{
			Toast.makeText(this, "Error grabando la central", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private void discardModel(){
		if (isNewLine){
			DataContext.getOTPCI().delete(equipo);
		}
	}

	// Back is ignored; the user must save or cancel through the action bar
	@Override
	public void onBackPressed() {
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The line codes reload their list whatever the result code, since the line screen may
		// have written before cancelling.
		switch (requestCode) {
			case BOMJOC_LINEA_ACTIVITY:
				loadBJ(true);
				break;
			case DEPAGU_LINEA_ACTIVITY:
				loadDA(true);
				break;
			case GRUELE_LINEA_ACTIVITY:
				loadGE(true);
				break;
			case GRUDIE_LINEA_ACTIVITY:
				loadGD(true);
				break;
			case BAJA_DATETIME_ID:
			case ALTA_DATETIME_ID:
				if ((resultCode == RESULT_OK) && (data != null)){
    				// A missing extra gives 0, the epoch, but this branch runs only on RESULT_OK
    				// with data present.
    				long ts = data.getLongExtra("RESULT_DATE", 0);
    				Date dt = new Date(ts);
    				if (requestCode == ALTA_DATETIME_ID){
    					equipo.setFechaAlta(dt);
    				}else{
    					equipo.setFechaBaja(dt);
    				}

    				loadModel();
    			}
				break;
			default:
				// Any other code, such as from photo screens, is handed to the photo helper with
				// this record.
				ViewUtils.onActivityFotosResult(requestCode,resultCode, data, this, equipo);
				break;
		}
	}
	
	private void loadPage(int index){
	}
}
