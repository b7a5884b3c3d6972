package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dorderel.app.adapters.AdapterManager;
import com.dorderel.app.adapters.ChecklistSeguridadAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.Engrase;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.Material;
import com.dorderel.models.Zona;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FichaEngraseActivity extends Activity implements 
	OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

	private Engrase engrase;
	private Aparato aparato;
	
	private GrupoEngrase grupo;
	private LineaEngrase linea;

	private boolean isJohima;
	private boolean isMacPuarsa;


	/**
	 * Builds extra lines for last engrase, next revision and zone, each starting with a newline;
	 * missing values are skipped, so everything null gives "".
	 */
	private String getInfoZona(Engrase engrase, Zona zone){
		StringBuilder sb = new StringBuilder();
		// Dates are shown as day-month-year, for example 05-03-2024.
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		
		String zona = null;
		String ultengrase = null;
		String proxengrase = null;
		
		//zona
		if(zone != null){
			zona = zone.getDescripcion();
		}
		//engrase
		if(engrase != null){
			if(engrase.getFechaEngraseAnterior() != null){
				ultengrase = df.format(engrase.getFechaEngraseAnterior());
			}
			if(engrase.getFechaRevision() != null){
				proxengrase = df.format(engrase.getFechaRevision());
			}
		}
		
		//build strings
		if(!StringUtils.isEmpty(ultengrase)){ sb.append("\n"); sb.append(getString(R.string.ult_engrase)); sb.append(" "); sb.append(ultengrase); }
		if(!StringUtils.isEmpty(proxengrase)){ sb.append("\n"); sb.append(getString(R.string.prox_engrase)); sb.append(" "); sb.append(proxengrase); }
		if(!StringUtils.isEmpty(zona)){ sb.append("\n"); sb.append(getString(R.string.zona)); sb.append(" "); sb.append(zona); }

		return sb.toString();
	}

	/**
	 * Counts how many of the three QR marks (cabina, hueco, maquinas) are recorded, giving a value
	 * from 0 to 3.
	 */
	private int getNumFichajesQR(){
		int numfichajesqr = 0;
		if(linea.getMarcajeCabina() != null){
			numfichajesqr++;
		}
		if(linea.getMarcajeHueco() != null){
			numfichajesqr++;
		}
		if(linea.getMarcajeMaquinas() != null){
			numfichajesqr++;
		}
		return numfichajesqr;
	}

	@Override
	public String getCodigoAparato() {
		// Returns null while no engrase is loaded, so callers must handle a missing code.
		return (engrase != null) ? engrase.getCodigoAparato() : null;
	}

	@Override
	public void editContacto(Contacto contacto) {
		Intent intent = new Intent(this, FichaContactoActivity.class);
		if(contacto != null){
			// With no contact, PARAM_ID is left out, so the contact screen opens to add a new one.
			intent.putExtra("PARAM_ID", contacto.getId());
		}
		// Unlike getCodigoAparato(), this dereferences engrase without a check.
		intent.putExtra("PARAM_CODIGO_APARATO", engrase.getCodigoAparato());
		// Request code 10 identifies the return from the contact screen.
		startActivityForResult(intent, 10);
	}

	private void loadMaterialesInfo() {
		Intent intent = new Intent().setClass(this, OnlineActivity.class);

		// Only Polo gets a URL; other companies open OnlineActivity with no PARAM_URL.
		if (Company.isPolo()) {
			intent.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/MaterialesAparato?codigoaparato=" + this.engrase.getCodigoAparato() );
			intent.putExtra("PARAM_TITLE", "Consultar Materiales");
		}
		intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
		startActivity(intent);
	}
	
	private void loadPresupuestoInfo(){
		Intent intent = new Intent().setClass(this, OnlineActivity.class);

		// Only Asvall gets a URL; other companies open OnlineActivity with no PARAM_URL.
		if (Company.isAsvall()) {
			intent.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/SolicitudPresupuestos?codigoAparato=" + this.engrase.getCodigoAparato() );
			intent.putExtra("PARAM_TITLE", "Consulta Presupuestos Realizados");
		}
		intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
		startActivity(intent);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isInFicha flag is only cleared for Yelamos.
		if(Company.isYelamos()){
			DorderelApplication.isInFicha = false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
	      case 998: {
	    	  Date d = linea.getFechaInicio();
	    	  
	    	  if(d == null) {
	    		  // This repeats the same getter, so a null start date falls through to the
	    		  // current time below.
	    		  d = linea.getFechaInicio();
	    	  }
	    	  
	    	  if(d == null)	d = new Date();      
		      
		      // Date.getHours()/getMinutes() read the default time zone, so the picker opens at
		      // local time.
		      int hour = d.getHours();
		      int minute = d.getMinutes();
		      
		      // Dialog id 998 edits the start time and 999 the end time; both use the 24-hour
		      // picker.
		      TimePickerDialog timePicker = new TimePickerDialog(this, timePickerListener, hour, minute, true);
		      return timePicker;
	      }
	      case 999: {
	    	  Date d = linea.getFechaFin();
	    	  if(d == null){
	    		  d = new Date();
	    	  }
		      
		      int hour = d.getHours();
		      int minute = d.getMinutes();
		      
		      TimePickerDialog timePicker = new TimePickerDialog(this, timePickerListener2, hour, minute, true);
		      return timePicker;
	      }
	    }
	    // Any other dialog id gets no dialog.
	    return null;
	}
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// linea and grupo must already be set, or a configuration change throws.
		if(linea.getChecklist() != null){
			ListView list_checklist = (ListView) findViewById(R.id.list_checklist);
			if(list_checklist != null){
				// The checklist adapter is rebuilt on rotation; the row layout depends on the
				// company. The checklist is passed as read-only once the grupo has an end date.
				list_checklist.setAdapter(AdapterManager.getChecklistAdapter(FichaEngraseActivity.this,
						(Company.isGopla()) ? R.layout.checklist_row_gopla : (Company.isErsce()) ? R.layout.checklist_row_ersce : (Company.isExcel()) ? R.layout.checklist_row_excel : (Company.isVilber() || Company.isDictator()) ? R.layout.checklist_row_noaplica : (Company.isCidesur() || Company.isOctavio())?R.layout.checklist_row_noaplica_bien_mal:( Company.isPadilla()  || Company.isKarbar() || Company.isReincar()) ? R.layout.checklist_row_padilla : R.layout.checklist_row,
						linea.getChecklist(), (Company.isInyman() || isMacPuarsa || Company.isCidesur()), grupo.getFechaFin() != null, (isJohima || Company.isTeams() || Company.isAndes() || Company.isPlenoVivir()), true));
			}
		}
		if(linea.getChecklistSeguridad() != null){
			ListView list_checklist_seguridad = (ListView) findViewById(R.id.list_checklist_seguridad);
			if(list_checklist_seguridad != null){
				list_checklist_seguridad.setAdapter(new ChecklistSeguridadAdapter(FichaEngraseActivity.this,
						R.layout.checklist_row, linea.getChecklistSeguridad(), Company.isInyman(), true));
			}
		}
	}

	private class SaveEngraseAction extends ActionBar.AbstractAction {

	    public SaveEngraseAction() {
	        super(R.drawable.ic_menu_edit);
	    }

	    @Override
	    public void performAction(View view) {	        
	    	doAccept();   
	    }
	}
	
	private class ShowMapAction extends ActionBar.AbstractAction {

	    public ShowMapAction() { super(R.drawable.ic_menu_mylocation); }

	    @Override
	    public void performAction(View view) {
	    	doMapView();
	    }
	}
	
	private class CancelEngraseAction extends ActionBar.AbstractAction {

	    public CancelEngraseAction() {
	        super(R.drawable.ic_menu_close_clear_cancel);
	    }

	    @Override
	    public void performAction(View view) {
	    	doCancel();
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
	
	private class InfoPresupuestosAction extends ActionBar.AbstractAction {

	    public InfoPresupuestosAction() {
	        super(R.drawable.ic_menu_notifications);
	    }

	    @Override
	    public void performAction(View view) {
	    	loadPresupuestoInfo();
	    }
	}

	private void configPausarEngrase() {
		
		// An ended line gets neither the pause button nor its click handler.
		if(linea.getFechaFin() != null)
			return;
		
		// estas empresas no muestran el boton de pausa
		if(!Company.isPortesFernandez() && !Company.isIntegramatic() && !Company.isPuertasSap() && !Company.isAlfonsoCirera() && !Company.isPortesPac() && !Company.isPuertasJurado() && !Company.isSarek() && !Company.isMansergas() && !Company.isRpaAutmatismos()) ViewUtils.setVisibility(this, R.id.btnPausarV2, View.VISIBLE);

         // The handler is attached even for companies whose button stays hidden, so it only fires
         // if the button is visible by some other means.
         ViewUtils.setOnClickListener(this, R.id.btnPausarV2, new View.OnClickListener() {
 			public void onClick(View v)
 			{
 				
 				 AlertDialog.Builder builder = new AlertDialog.Builder(FichaEngraseActivity.this);
 					
 				 builder.setMessage("\u00bfDesea salir y pausar el Mantenimiento?")
 					   .setCancelable(false)
 					   .setIcon(android.R.drawable.ic_dialog_alert)
 					   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
 					       public void onClick(DialogInterface dialog, int id) {
 								updateModel();
  								 if(Company.isDomingo()){
  		 							 // Only Domingo closes the line on pause: it sets the end date
  		 							 // to now and leaves finalizado false, so the line reads as
  		 							 // ended but not complete.
  		 							 linea.setFechaFin(new Date());
  		 							 linea.setFinalizado(false);
  		 						 }
  		 					// The line is saved before the engrase is flagged as paused, and
  		 					// updateModel() runs first so on-screen edits go into that save.
  		 					DataContext.getEngrases().update(linea);

  									 
  		 					engrase.setPausado(true);
  			 					DataContext.getEngrases().update(engrase);
  			 					
  					 			// Result code 22 tells the caller this screen closed through a
  					 			// pause, not an accept or cancel.
  					 			setResult(22);
  								finish();
 					   }
 					   })
 					   .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
 					       public void onClick(DialogInterface dialog, int id) {
 					         dialog.cancel();
 					       }
 					   })
 					   ;

 					AlertDialog alert = builder.create();
 					alert.show();
				
 		     }
 			});
		        
		
	}
	
	public void loadArticulosMaquina() {
			
		// Runs asynchronously, so linea may change before the callback fills it in.
		ViewUtils.executeQueryAsync(this, "pdaArticulosAparato", "AparatoId", engrase.getCodigoAparato(), articulos -> {
			// A null result from the async query leaves the line untouched.
			if(articulos == null) return;
				    	
			if(linea.getMateriales() == null) linea.setMateriales(new ArrayList<Material>());
			// Materials already on the line are kept as they are; the query result is only used to
			// fill an empty list.
			if(!linea.getMateriales().isEmpty()) return;
			
			for(Material m : articulos) {							
				m.setFacturable(true);
				// Each imported article is marked facturable and given -1 as its line id before
				// being tied to this line.
				m.setIdLinMovDorderel(-1);
				m.setEngrase(linea);				
				linea.getMateriales().add(m);
			}
		});
										
	}

	private void updateModelBertan(){
		CheckBox cb_mod_geoloc = (CheckBox) findViewById(R.id.cb_modificar_geo);
		// Coordinates are written only when the modify box is ticked; empty fields are read as
		// 0.0, and the aparato is marked for transfer.
		if(cb_mod_geoloc != null && cb_mod_geoloc.isChecked()){
			if(aparato != null){
				aparato.setLatitud(ViewUtils.getDoubleView(this, R.id.lat, 0.0));
				aparato.setLongitud(ViewUtils.getDoubleView(this, R.id.lon, 0.0));
				aparato.setPendienteTraspaso(true);
				DataContext.getAparatos().update(aparato);
			}
		}
	}
	
	
	private void loadModelBertan() {
		ViewUtils.setVisibility(this, R.id.cb_modificar_geo, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.frame_geo, View.VISIBLE);
		
		ImageButton btnLocalizacion = (ImageButton) findViewById(R.id.btnLocalizacion);
		CheckBox cb_mod_geoloc = (CheckBox) findViewById(R.id.cb_modificar_geo);
		if(cb_mod_geoloc != null){
			cb_mod_geoloc.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if(btnLocalizacion != null) btnLocalizacion.setEnabled(isChecked);
				ViewUtils.setEnabled(this, R.id.lat, isChecked);
				ViewUtils.setEnabled(this, R.id.lon, isChecked);
			});
			// This is outside the btnLocalizacion null check, so the button must exist in layouts
			// that have the checkbox.
			btnLocalizacion.setEnabled(cb_mod_geoloc.isChecked());
		}
		
		if(aparato != null){
			ViewUtils.fillDouble(this, R.id.lat, aparato.getLatitud(), true);
			ViewUtils.fillDouble(this, R.id.lon, aparato.getLongitud(), true);
		}

		if(btnLocalizacion != null) btnLocalizacion.setOnClickListener(listener -> {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Quieres obtener la posici\u00f3n actual?\n")
				   .setCancelable(true)
				   .setIcon(android.R.drawable.ic_dialog_alert)
				   .setNegativeButton(R.string.cancel, (dialog, which) -> { })
				   .setPositiveButton(getString(R.string.accept), (dialog, which) -> {		
		
					UserTracker track = new UserTracker(this);	        	 
		            double latitude = 0, longitude = 0;
		            
					if(track.canGetLocation()){
						latitude = track.getLatitude();
						longitude = track.getLongitude();
					}
					
					// Zero in either coordinate is treated as "no fix", because the values start
					// at 0 and stay 0 when canGetLocation() is false.
					if(engrase.getCodigoAparato() != null && latitude != 0 && longitude != 0) {
						// The aparato is looked up again by code rather than reusing the field, so
						// this saves whatever row the store holds now, not the cached object.
						Aparato apa = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
						if(apa != null){
							ViewUtils.fillDouble(this, R.id.lat, latitude, true);
							ViewUtils.fillDouble(this, R.id.lon, longitude, true);
							apa.setLatitud(latitude);
							apa.setLongitud(longitude);
							apa.setPendienteTraspaso(true);
							DataContext.getAparatos().update(apa);
						}
					}
			});
				AlertDialog alert = builder.create();
				alert.show();
			});
	}
	
	private void notificarEngraseint(){
		if(engrase != null){
			
			Calendar c = Calendar.getInstance();  	   	    			     			

				if(engrase.getCodigoAparato()!= null){
					Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
				
				if(aparato!= null){

					Date fechaengrase = aparato.getFechaUltimoEngrase();
					if(fechaengrase != null)
					{
						c.setTime(fechaengrase);
						c.add(Calendar.DATE, 20);				
		    		  
						// The warning shows when the last engrase plus 20 days is today or later.
						// Example: last engrase on the 1st gives a limit of the 21st, so opening
						// on the 21st still warns and the 22nd does not.
						if(c.getTime().compareTo(Calendar.getInstance().getTime()) >=0){
							ViewUtils.alert(this, "Atenci\u00f3n", "HACE MENOS DE 20 D\u00CDAS QUE SE REALIZ\u00D3 EL \u00DALTIMO ENGRASE " + engrase.getCodigoAparato() +" \n", (dialog, which) -> { });
						}
					}  
				}
				}   
		}      
	}

	@Override
	public void onBackPressed(){	
		// Back presses are swallowed, so the screen only closes through finish() calls such as the
		// pause dialog's.
		return;
	}
	
}
