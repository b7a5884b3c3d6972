package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.config.FirmasConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Articulo;
import com.dorderel.models.Material;
import com.dorderel.models.Parte;
import com.dorderel.models.User;
import com.dorderel.sharedViews.TabRecordatoriosOnline;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FichaParteActivity extends Activity
									implements OnEditTrabajoOperarioListener, 
											   ICodigoAparato, 
											   OnEditContactoListener {

	private User usuario;
	private Parte parte;
	private Aparato aparato;
	private boolean isNewParte;
	private int page;
	private int idRecordatorio;
	
	private ViewPager pager;
	private ViewsAdapter viewsAdapter;
	
	private TabRecordatoriosOnline tabRecordatoriosOnline;
	
	/**
	 * A new TabRecordatoriosOnline is built on each call, and it takes the aparato as it is at
	 * that moment.
	 */
	private void loadRecordatoriosOnline() {
		tabRecordatoriosOnline = new TabRecordatoriosOnline(this, aparato);
		tabRecordatoriosOnline.loadRecordatoriosOnline();
	}
	
	private void loadModificacion() {
		// When there is no aparato the equipment fields and the type spinner are left as they are.
		if (aparato == null)
			return;
		ViewUtils.fillString(this, R.id.edt_nombre_equipo, this.aparato.getNombreAparato());
		ViewUtils.fillString(this, R.id.edt_direccion_equipo, this.aparato.getDomicilioAparato());
		ViewUtils.fillString(this, R.id.edt_cp_equipo, this.aparato.getCodigoPostalAparato());
		ViewUtils.fillString(this, R.id.edt_poblacion_equipo, this.aparato.getPoblacionAparato());
		ViewUtils.fillString(this, R.id.edt_poblacion_equipo, this.aparato.getPoblacionAparato());
		ViewUtils.fillSpinner(this, R.id.spinner_tipo_equipo, DataContext.getTipoAparato().getAllText());
		
		ViewUtils.setSpinnerItem(this, R.id.spinner_tipo_equipo, this.aparato.getTipoAparato2());
		ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.spinner_tipo_equipo, new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selection is written straight into the aparato, so the chosen type is kept
				// even if the user cancels later.
				aparato.setTipoAparato2((String)ViewUtils.getSpinnerSelectionItem(FichaParteActivity.this, R.id.spinner_tipo_equipo));
				ViewUtils.setSpinnerItem(FichaParteActivity.this, R.id.spinner_tipo_equipo, aparato.getTipoAparato2());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}			
		});

	}
	
	private void addArticulosBase() {
	
		// Obtener lista de materiales
		if (parte.getMateriales() == null) {
			parte.setMateriales(new ArrayList<>());
		}
		
		// Borrar actuales
		for (Iterator<Material> it = parte.getMateriales().iterator(); it.hasNext();) {
			Material material = it.next();
			if (StringUtils.isEquals(material.getCodigoArticulo(), "01160015") ||
				StringUtils.isEquals(material.getCodigoArticulo(), "01160016"))
				it.remove();
		}
		
		// Añadir nuevos
		Articulo art1 = DataContext.getArticulos().getById("01160015");
		Articulo art2 = DataContext.getArticulos().getById("01160016");
		
		// Each call adds one material line even when getById returned null for that code, so a
		// missing article reaches addMaterial as it is.
		parte.addMaterial(art1, usuario.getCodigoAlmacen(), false, false, true, -1, false, false, null, null, null, false);
		parte.addMaterial(art2, usuario.getCodigoAlmacen(), false, false, true, -1, false, false, null, null, null, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// updateModel runs before update so that edits still held in the views are written to the
		// parte before it is saved.
		updateModel();
		DataContext.getPartes().update(parte);
		
		savedInstanceState.putInt("tab", pager.getCurrentItem());
		savedInstanceState.putInt("ID_PARTE", parte.getId());
		savedInstanceState.putInt("ID_RECORDATORIO", idRecordatorio);
		// Saving the model before putting the id keeps the stored parte in step with the state
		// that a recreated activity will reload by ID_PARTE.
		savedInstanceState.putBoolean("ISNEWPARTE", isNewParte);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The model and the page layout are loaded again on every resume, so a return from another
		// screen shows the current data.
		this.loadModel();
		this.loadPageLayout(page);
	}
	
	private void doAccept() {
		
		// Crear builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int id_mensaje = R.string.msg_grabar_parte;
		
		// Mensaje según empresa
		if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
			id_mensaje = R.string.msg_grabar_trabajo;		
		}
		
		// Avisar si el parte finalizado no tiene materiales
		if (!Company.isInmape() && !Company.isSerkiERP() && !Company.isNeuliftInmape() && !Company.isHerco()
				&& !Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp()) {
			List<Material> lista = parte.getMateriales();
			// A null material list counts the same as an empty one when warning about a finished
			// parte with no materials.
			if (parte.isFinalizado() && (lista == null || lista.isEmpty())) {		
				id_mensaje = R.string.msg_grabar_parte_sin_materiales;
			}		
		}
		
		// Preparar el cartel
		builder.setMessage(id_mensaje)
			       .setCancelable(false)
			       .setIcon(android.R.drawable.ic_dialog_alert)
			       .setPositiveButton(R.string.yes, (dialog, id) -> {					    		   
			    		   // For Cysa the save goes through ConfirmSaveModel instead of
			    		   // preSaveModel.
			    		   if (Company.isCysa()){
			    			   ConfirmSaveModel();
			    		   }else{
			    		   preSaveModel();	
			    		   }
			       })
			       .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
		
		builder.create().show();
	}
	
	private void doCancel() {
	
		// A parte that already has an end date closes without asking, except for Everest, Utebo
		// and QualityLimp, which always show the confirmation.
		if (parte.getFechaFin() != null && !Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp()) {	
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
		
		else {			
			// Crear builder
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			// Complementar el cartel
			int id_mensaje = R.string.msg_cancelar_parte;
			if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
				id_mensaje = R.string.msg_cancelar_trabajo;
			}
			
			// Preparar cartel
			builder.setMessage(id_mensaje)
				       .setCancelable(false)
				       .setIcon(android.R.drawable.ic_dialog_alert)
				       .setPositiveButton(R.string.yes, (dialog, id) -> {
				    		   discardModel();
				    		   setResult(RESULT_CANCELED);
						finish();
			    	})
				   .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
			builder.create().show();
		}
	}
	
	private void loadPage(int page) {
		
		// Only one branch of this chain runs, so an Amsa parte on page 0 never reaches the
		// signature spinners below it.
		if (page == 0 && Company.isAmsa()) {
			EditText eText = this.findViewById(R.id.num_aviso);
			if (eText != null) {
				eText.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}
		
		else if (Company.isLimarlift() && viewsAdapter.getPageLayoutId(page) == R.layout.partes_edit_firmas) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_ot_array);
		}
		
		else if (Company.isBaseRetec() && !Company.isIntegramatic()) {
			if (Company.isPuertasSap() || Company.isAlfonsoCirera() || Company.isPortesPac() || 
				Company.isPuertasJurado() || Company.isSarek() || Company.isMansergas() || Company.isRpaAutmatismos() )
				ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_puertasSap);			
			else 
				ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_retec);
		}
		
		else if (Company.isAlapontSL()) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_extintores);
		}
		
		else if (Company.isAndes() || Company.isPlenoVivir()) 
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_andes);
		
		else if (Company.isAPM()) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_apm);
		}
		
		else if (Company.isIntegramatic()) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Intergramatic);
		}
		
		else if (Company.isCamprubiDorderelE()) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
			// Only Camprubi selects the stored signature incidence again after the spinner is
			// filled.
			ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, parte.getIncidenciaFirma());
		}
		
		else if (Company.isImeleva()) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_imeleva);
		}
		
		else if (Company.isAisdel() || Company.isBaseAisdel() ||
				 Company.isCCMedico()) {		
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_aisdel);
		}
		
		else if (Company.isAlapont()) {		
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Alapont);
			
			// Limitar la longitud del número de aviso
			if (page == 0)
				ViewUtils.setMaxLength(this, R.id.num_aviso, 8);
		}
		
		
		else if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Everest);
		}
		
		else if ( Company.isEnier()) {		
			// Enier fills spPuntuacion rather than incidencia_firma.
			ViewUtils.fillSpinner(this, R.id.spPuntuacion, R.array.sp_tipo_hora_enier);
		}
		
		else if ( Company.isFramidasa()) {		
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, FirmasConfig.firmasConfig().getStringsIncidenciasFirma());
		}
		
		// This check stands apart from the chain, so for Duplex it runs on every page and replaces
		// whatever list an earlier branch loaded.
		if ( Company.isDuplex() ) {		
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_duplex);
		}
		
	}
		
	private void loadPageLayout(int page) {
	
		if (viewsAdapter.getPageLayoutId(page) == R.layout.online_historial_partes) {
			loadHistoricoPartes();
		}
	}
}
