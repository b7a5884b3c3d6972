package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import com.dorderel.app.adapters.EquipoMedicionListAdapter;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.config.FirmasConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Articulo;
import com.dorderel.models.Card;
import com.dorderel.models.EquipoMedicionList;
import com.dorderel.models.LineaFaseOT;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.Material;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.dorderel.sharedViews.TabRecordatoriosOnline;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Clase que gestiona la ficha de una orden de trabajo.
 * 
 */
public class FichaOrdenTrabajoActivity extends Activity implements ICodigoAparato, OnEditTrabajoOperarioListener, OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener {
	
	private OrdenTrabajo orden;
	private LineaOT linea;
	private List<LineaFaseOT> fases;
	private Card card;
	private Aparato aparato;
	private List<LineaTrabajoOT> trabajos;
	private boolean isEditable;
    private User usuario;
	private ViewsAdapter viewsAdapter;			// The pager adapter, which provides the pages to the view pager widget.
	private ViewPager pager;
	private boolean isNewLine;
	
	private TabRecordatoriosOnline tabRecordatoriosOnline;
    
    private final TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	    	showTimePickerDialogError(FichaOrdenTrabajoActivity.this);
        }
    };

	private void checkRealizarEngrase (final String codigoAparato) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// Comprobar engrases fuera de los programados
				Calendar cal = Calendar.getInstance();
				// Calendar months start at 0, so 1 is added to send the month as 1 to 12.
				String mes = String.valueOf(cal.get(Calendar.MONTH)+1);
				String anio = String.valueOf(cal.get(Calendar.YEAR));
				return (new SyncData(FichaOrdenTrabajoActivity.this)).checkEngrases(false, codigoAparato, anio, mes);
			}
			@Override
			protected void onPostExecute(Integer result) {
			    // Any positive count from the server means a lubrication falls outside the
			    // scheduled preventive ones, and only then is the warning shown.
			    if (result > 0) {
			    	ViewUtils.alert(FichaOrdenTrabajoActivity.this, getResources().getString(R.string.alerta), getResources().getString(R.string.alerta_realizar_engrase_fuera_de_preventivos));
			    }
			}
		}.execute();			
	}
    	
    
    
    private void addArticulosBase() {
    	if (linea.getMateriales() == null) {
			linea.setMateriales(new ArrayList<Material>());
		}
    	// Any existing lines for the two base article codes are dropped first, so calling this
    	// again leaves exactly one line of each rather than piling up duplicates; the iterator's
    	// remove is used because removing through the list while looping would throw a
    	// ConcurrentModificationException.
    	for (Iterator<Material> it = linea.getMateriales().iterator(); it.hasNext(); ) {
    		Material material = it.next();
    		if (StringUtils.isEquals(material.getCodigoArticulo(),"01160015") || StringUtils.isEquals(material.getCodigoArticulo(),"01160016")) {
    			it.remove();
    		}
    	}
		// Both articles are looked up by code and added even if a lookup returns null; the user
		// record must exist for the current operator, or getCodigoAlmacen fails.
		Articulo articulo1 = DataContext.getArticulos().getById("01160015");
		Articulo articulo2 = DataContext.getArticulos().getById("01160016");
		// The operator's own warehouse code is stored on each base material, and the user is
		// cached in the field for later use.
		usuario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
		linea.addMaterial(articulo1, usuario.getCodigoAlmacen(), false, false, true, false, false, null, null, null);
		linea.addMaterial(articulo2, usuario.getCodigoAlmacen(), false, false, true, false, false, null, null, null);
	}

    private void loadPageLayout(int layoutId){
    	
    	// The pager position is mapped to the actual layout resource, so the chain below compares
    	// layout ids, not page indexes.
    	layoutId = viewsAdapter.getPageLayoutId(layoutId);
    	
	   	// The same flag drives the checkbox state on both work-list pages, and it is set only for
	   	// this one company.
	   	boolean checkboxSetChecked = Company.isPlenoVivir();

    	if (layoutId == R.layout.ot_edit_page2)					loadTrabajos(checkboxSetChecked);
    	else if (layoutId == R.layout.avisos_edit_page4)		loadTrabajosRealizados(checkboxSetChecked);
    	else if (layoutId == R.layout.recordatorios)			loadRecordatorios();
    	else if (layoutId == R.layout.recordatorios_elevamon)	loadRecordatoriosElevamon();
    	else if (layoutId == R.layout.online_recordatorios)		loadRecordatoriosOnline();
    	else if (layoutId == R.layout.cronologia_ot)			loadTrabajosRealizados();
    	else if (layoutId == R.layout.contactos_edit_full)		loadContactos(false, Company.isPhilbert());
    	else if (layoutId == R.layout.contactos)				loadContactos(true, Company.isPhilbert());
    	else if (layoutId == R.layout.contactos_ot && (Company.isPhilbert()|| Company.isGyH() || Company.isGta()))	{
    		loadModelContactosOT();
    	}
    	else if (layoutId == R.layout.materiales)				loadMateriales();
    	else if (layoutId == R.layout.ot_edit_firmas)			loadFirmas();
    	else if (layoutId == R.layout.fotos_list)				loadFotos();
    	else if (layoutId == R.layout.fotos_list2)				loadFotosCampana();
    	else if (layoutId == R.layout.operarios_multiple)	    loadOperarios();
    	else if (layoutId == R.layout.checklist)				loadChecklist();
		else if (layoutId == R.layout.materiales_traspasados)	loadMaterialesTraspasados();
		else if (layoutId == R.layout.online_fases)				loadHistoricoFases();
		else if (layoutId == R.layout.online_materiales)		loadMaterialesOt();
		else if (layoutId == R.layout.online_materiales_preparados)		loadMaterialesPrepOt();
		else if (layoutId == R.layout.online_lineas_ot)			loadLineasOt();
		else if (layoutId == R.layout.online_gesdoc_ot)			loadGestDocOt();
    	else if (layoutId == R.layout.gastos_list)				loadGastos(false);
    	else if (layoutId == R.layout.ot_edit_fases)			loadFases(false);
    	else if (layoutId == R.layout.tipo_equipo)				loadEquiposMedicion();
    	else if (layoutId == R.layout.online_gesdoc)			ViewUtils.loadGesDoc(this, aparato);
    	else if (layoutId == R.layout.avisos_engrase_edit_page1){
    		loadAparatosCliente();
    	}
		else if (layoutId == R.layout.online_artpre){			loadArtPredt();}
		else if (layoutId == R.layout.fotos_instalacion){			loadFotosInstalacion();}
		else if (layoutId == R.layout.fotos_instalacion_daber){			loadFotosInstalacionDaber();}
    	else if (layoutId == R.layout.modificacion)			loadModificacion();
    	else if (layoutId == R.layout.online_fotosllaves)		ViewUtils.loadShowFotos(this, orden.getCodigoAparato());
		else if (layoutId == R.layout.online_historial_partes)  loadHistoricoPartes();
    }
    
    private void loadEquiposMedicion() {

 		// The measuring equipment list is read from the database only once per line; after that
 		// the cached list on the line is reused, so changes made in memory survive page reloads.
 		List<EquipoMedicionList> equipoMedicionList = linea.getEquipoMedicionList();
 		
		if (equipoMedicionList ==null) {
 			equipoMedicionList = DataContext.getEquipoMedicionList().getByIdLineaEngrase(linea.getId());
 			linea.setEquipoMedicionList(equipoMedicionList);
 		}

    	ListView listView = (ListView) findViewById(R.id.list_equipoMedicion);
    	if (listView != null) {
    		EquipoMedicionListAdapter adapter = new EquipoMedicionListAdapter(this, R.layout.equipo_medicion_list_row, equipoMedicionList);
    		listView.setAdapter(adapter);
	    
		    // The add button is wired only while the line has no end date, so a finished line
		    // shows the list read-only.
		    if (linea.getFechaFin() == null) {
				View btnAdd = findViewById(R.id.btnAddEquipoMedicion);
				btnAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEquiposMedicion();
					}
				});
		    }
    	}
    }
    
    private void showEquiposMedicion() {
 		Intent intent = new Intent(this, EquipoMedicionActivity.class);
 		intent.putExtra("PARAM_CODIGO_APARATO", orden.getCodigoAparato());
 		// Request code 16 identifies this result in the activity-result handling.
 		startActivityForResult(intent, 16);    	
    }
    
    private void loadRecordatoriosOnline() {
    	tabRecordatoriosOnline = new TabRecordatoriosOnline(this, aparato);
    	tabRecordatoriosOnline.loadRecordatoriosOnline();
    }
    
    
    private void loadModificacion(){
    	// Without an installation there is nothing to show, so the page fields keep their layout
    	// defaults.
    	if (aparato ==null)
    		return ;
 	   ViewUtils.fillString(this, R.id.edt_nombre_equipo, aparato.getNombreAparato());
	   ViewUtils.fillString(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato());
	   ViewUtils.fillString(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato());
	   ViewUtils.fillString(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato());
	   ViewUtils.fillString(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato());
	   ViewUtils.fillSpinner(this, R.id.spinner_tipo_equipo, DataContext.getTipoAparato().getAllText());
	   ViewUtils.setSpinnerItem(this, R.id.spinner_tipo_equipo, aparato.getTipoAparato2());
	   ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.spinner_tipo_equipo, new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {		    	
		    	// The selected type is written straight into the installation model, then the
		    	// spinner is set again from that model value so both agree.
		    	aparato.setTipoAparato2((String)ViewUtils.getSpinnerSelectionItem(FichaOrdenTrabajoActivity.this, R.id.spinner_tipo_equipo));
		    	ViewUtils.setSpinnerItem(FichaOrdenTrabajoActivity.this, R.id.spinner_tipo_equipo, aparato.getTipoAparato2());
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {

		    }
		});
    }
    
    private void checkHorarioLaboral() {
		new AsyncTask<Void, Void, String >() {
			@Override
			protected String doInBackground(Void... params) {
				SyncData syncData = new SyncData(FichaOrdenTrabajoActivity.this);
				return syncData.checkCalendarioLaboral();
			}
			
			@Override
			protected void onPostExecute(String result) {
			}
			
		}.execute();
    }
    
    private void markAsReaded() {
		new AsyncTask<Void, Void, Void >() {
			@Override
			protected Void doInBackground(Void... params) {
				// The read mark is sent only for orders that already have a server id and when an
				// operator is logged in; local-only orders are skipped.
				if (orden.getIdOT() > 0 && DorderelApplication.getCodigoOperario() != null) {
					SyncData syncData = new SyncData(FichaOrdenTrabajoActivity.this);
					syncData.markOTAsReaded(orden.getIdOT(), DorderelApplication.getCodigoOperario());
				}
				return null;
			}
			
			protected void onPostExecute(String result) {
			}
			
		}.execute();
    }
    
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The form is copied into the model and saved to the database before the ids are stored,
		// so the state restored later reads the current data back from storage rather than from
		// the bundle.
		this.updateModel();
		
		DataContext.getOrdenesTrabajo().update(linea);
		DataContext.getOrdenesTrabajo().update(orden);
		DataContext.getOrdenesTrabajo().update(trabajos);
		// Phases are kept only when the company uses OT phases; otherwise the list may be empty
		// and is not written.
		if (Company.hasFasesOT())
			DataContext.getOrdenesTrabajo().updateFases(fases);
		
		// Only ids, flags and the current tab are put in the bundle; the objects themselves are
		// reloaded by id.
		outState.putInt("tab", pager.getCurrentItem());
		outState.putInt("ID_OT", orden.getId());
		outState.putInt("ID_LINEA", linea.getId());
		outState.putBoolean("EDITABLE", isEditable);
		outState.putBoolean("ISNEWLINE", isNewLine);		
		// The card id is stored only when a card exists, so its absence in the bundle means there
		// was no card.
		if (card!=null)
			outState.putInt("PARAM_ID_CARD", card.getId());
		
	}

	
	private void doAccept() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		int question = R.string.msg_grabar_ot;
		// For these two companies, saving with no materials shows a different confirmation text
		// warning of that.
		if (Company.isRamaseGa() || Company.isAlcala())  {
			List<Material> materiales = linea.getMateriales();
			if (materiales == null || materiales.isEmpty()) {
				question = R.string.msg_grabar_ot_sin_materiales;
			}
		}
		
		builder.setMessage(question)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// For this company, when there is an installation, the model is validated
					// first and a barcode scan is started instead of saving; the save then
					// continues from the scan result.
					if (Company.isOmegaVitoria()&& aparato != null){	//comprobar validar datos antes
						if (validateModel()){
					    	IntentIntegrator integrator = new IntentIntegrator(FichaOrdenTrabajoActivity.this);
			                // Request code 15 is used only when the line already has a marking, so
			                // the scan result can be told apart from a first marking.
			                if (linea.getMarcaje() != null) {
			                	integrator.setRequestCode(15);
			                }
			                integrator.initiateScan();
						}
					} else preSaveModel();
				}
			 }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();			
		
	}
	
	@Override
	public void onBackPressed() {
		doCancel();
	}
		
	private void doCancel() {
		// Read-only orders close at once; editable ones ask first and discard the unsaved changes
		// only when confirmed.
		if (this.isEditable) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.msg_cancelar_ot)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						discardModel();
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				 }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();						
					}
				});
			AlertDialog alert = builder.create();
			alert.show();			
		}
		else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	
    
// DIALOGOS -------------------------------------------------------------------------------------------------------

	@Override
	protected Dialog onCreateDialog(int id) {
	    switch(id) {
        
	        case 998:
	            {
	            	// Hora de inicio de la línea
	            	int hour = linea.getFechaInicio().getHours();
	            	int minute = linea.getFechaInicio().getMinutes();
	            
					
	              // Lanzamos el selector de hora
	              return new TimePickerDialog(this, timePickerListener, hour, minute, true);
	          }
			case 802:
				{
					// Fecha de desplazamiento, o la de inicio, o la actual
					Date date = linea.getFechaDesplazamiento();
					if (date == null) {
						date =  linea.getFechaInicio();
						if (date == null) {
							date = new Date();
						}
					}
					int hour = date.getHours();
					int minute = date.getMinutes();


					// Lanzamos el selector de hora
					return new TimePickerDialog(this, timePickerListeneHourDes, hour, minute, true);
				}
			case 803:
				{
					// Fecha de desplazamiento, o la actual
					Date date = linea.getFechaDesplazamiento();
					// Without a travel date the date picker opens on today.
					if (date == null) {
						date = new Date();
					}
					

					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					
					int hour = calendar.get(Calendar.YEAR);
					int minute = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DATE);

					// Lanzamos el selector de fecha
					return new DatePickerDialog(this, dateDespazamientoListener, hour, minute, day);
				}					
			case 997:
	        {
	        	// Fecha de desplazamiento, o la de inicio, o la actual
	        	Date fecha = linea.getFechaDesplazamiento();
	    		if (fecha == null) {
	    			fecha = linea.getFechaInicio();
	    			if (fecha == null) {
	    				fecha = new Date();
	    			}
	    		}
	        	int hour = fecha.getHours();
				int minute = fecha.getMinutes();
		              
	            // Lanzamos el selector de hora
				return new TimePickerDialog(this, timePickerListener3, hour, minute, true);
	        }
			case 804:
				// This picker always starts at 00:00, whatever the line holds.
				return new TimePickerDialog(this,timePickerListener4,0,0, true);
				
			case 999:
	          {
		        	// The current time is the default, and the line's end time is used only when
		        	// one is set.
		        	final Date date2 = new Date();
		        	
					int hour2 = date2.getHours();
					int minute2 = date2.getMinutes();
		        		
					if (linea.getFechaFin() != null) {
			        	hour2 = linea.getFechaFin().getHours();
			        	minute2 = linea.getFechaFin().getMinutes();
			          }			
	              // Lanzamos el selector de hora
	              return new TimePickerDialog(this, timePickerListener2, hour2, minute2, true);
	          }
			case 801:
	          {
		        	// The current time is the default, and the line's start time is used only when
		        	// one is set.
		        	final Date date3 = new Date();
		        	
					int hour2 = date3.getHours();
					int minute2 = date3.getMinutes();
		        			
					if (linea.getFechaInicio() != null) {
						hour2 = linea.getFechaInicio().getHours();
						minute2 = linea.getFechaInicio().getMinutes();
			          }			
	              // Lanzamos el selector de hora
	              return new TimePickerDialog(this, timePickerListeneHourJob, hour2, minute2, true);
	          }
	        default:
	            return null;
	    }
	}
	
    private void showTimePickerDialogError(Context context) {
		Toast.makeText(context, "Ha ocurrido un error inesperado, no se pudo abrir la pantalla...", Toast.LENGTH_LONG).show();
    }
    
	/**
	 * Turns an hour and minute pair into decimal hours rounded to two places, e.g. 7:20 gives 7 +
	 * 20/60 = 7.333…, times 100 rounds to 733, so 7.33 is returned.
	 */
	private double convertirAHoras(int horaFin, int minutosFin) {
		double horas = (double)horaFin + (double)minutosFin / 60d;
		horas = Math.round(horas * 100); 
		return horas / 100d;
	}
	

	private void loadPage(int layoutId) {
		// On the first page this company's notice number field is limited to 8 characters.
		if (layoutId == 0 && Company.isAlapont()) {
			ViewUtils.setMaxLength(this, R.id.num_aviso, 8);
		}
		
        // For these companies every page change saves the line, so edits are stored without
        // waiting for accept.
        if (this.isEditable && (Company.isISL() || Company.isInel())) {
	    	this.updateModel();
	    	DataContext.getOrdenesTrabajo().update(linea);
		}
		// The spinner may be filled several times below; the checks that come later replace the
		// list, so a company that matches more than one check ends with the last matching array.
		if(Company.isPadilla()||Company.isManinter()||Company.isKarbar()||Company.isReincar())
		{
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_padilla);
		}
		else{
			if(Company.isAPM())
			{
				ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_apm);
			}
			else if(Company.isBaseRetec() && !Company.isIntegramatic()){
				if (Company.isPuertasSap() || Company.isAlfonsoCirera() || Company.isPortesPac() || Company.isPuertasJurado() || Company.isSarek() || Company.isMansergas() ||Company.isRpaAutmatismos()){
					ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_puertasSap);
				}else
					ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_retec);
			}
			else if(Company.isAlapontSL()){
				ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_extintores);
			}else if (Company.isAndes() || Company.isPlenoVivir()) {
				ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_andes);
			}
			else if (Company.isIntegramatic()) {
				ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Intergramatic);
			}
		}

		if(Company.isIsArquitecturaysentido()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_arquitectura);
		}

		if(Company.isCamprubiDorderelE()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
		}

   	    if(Company.isGta()){
   	    	ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_gta);
   	    }

   	    if(Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()){
    	    ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_aisdel);
        }
        
        if (Company.isImeleva())	
        	ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_imeleva);
        
        // Besides its own incidence list, this company hides the pit, car, machine room, trapping,
        // conflict, 24h service, floor, barcode and marking fields.
        if(Company.isAL2Gruas()){
        	ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Al2);
        	ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
        	ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
        	ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
    		ViewUtils.setVisibility(this, R.id.atrapamiento, View.GONE);
    		ViewUtils.setVisibility(this, R.id.conflictivo, View.GONE);
    		ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
    		ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
    		ViewUtils.setVisibility(this, R.id.piso_label, View.GONE);    		
    		ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
    		ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
        }
        
        if (Company.isFramidasa()){
        	// This company's incidence list comes from the signature configuration instead of a
        	// resource array.
        	ViewUtils.fillSpinner(this, R.id.incidencia_firma, FirmasConfig.firmasConfig().getStringsIncidenciasFirma());
        }
        // The door state spinner is filled and then set to the line's saved state, so the value
        // stays after reloads.
        if(Company.isPortesFernandez() || Company.isIntegramatic()){
        	ViewUtils.fillSpinner(this, R.id.estado_puerta_port, R.array.estado_puerta_Portes);
        	ViewUtils.setSpinnerItem(this, R.id.estado_puerta_port, linea.getEstadoPuerta());
        }
		if(Company.isRpaAutmatismos()){
			ViewUtils.fillSpinner(this, R.id.estado_puerta_port, R.array.estado_puerta_RPA);
			ViewUtils.setSpinnerItem(this, R.id.estado_puerta_port, linea.getEstadoPuerta());
		}
        if (Company.isDuplex()){
        	ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_duplex);
        }

	}
	
	
}
