package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.List;

public class FichaOrdenTrabajoActivity extends Activity implements ICodigoAparato, OnEditTrabajoOperarioListener, OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener{

	private OrdenTrabajo orden;
	private LineaOT linea;
	private Aparato aparato;

	private void updateModelAndes() {
		linea.setUrgente(ViewUtils.getBooleanView(this, R.id.chk_urgente, linea.isUrgente()));
		linea.setPorFacturar(ViewUtils.getBooleanView(this, R.id.chk_porfacturar, linea.isPorFacturar()));
	}	

	private void updateModelIlles(){
		if(aparato!=null){
			// These fields are always overwritten, with an empty string as fallback, and the unit
			// is saved straight away, unlike the other unit edits, which are only flagged
			// pendienteTraspaso.
			aparato.setTelefono(ViewUtils.getStringView(this, R.id.telefono_cliente_editable, ""));
			aparato.setModeloTelefono(ViewUtils.getStringView(this, R.id.modelo_telefono_editable, ""));
			aparato.setLlaves(ViewUtils.getStringView(this, R.id.llaves_cliente_editable, ""));
			DataContext.getAparatos().update(aparato);
		}
	}
	
	private void updateModelMalift(){
		// Only Malift records the RAE number; an edit that differs from the stored value marks the
		// unit pendienteTraspaso so the change is sent on.
		if(aparato!=null && Company.isMalift() && !StringUtils.isEquals(aparato.getNumRAE(), ViewUtils.getStringView(this, R.id.rae_aparato, aparato.getNumRAE()))){
			aparato.setNumRAE(ViewUtils.getStringView(this, R.id.rae_aparato, aparato.getNumRAE()));
			aparato.setPendienteTraspaso(true);
		}
	}
	
	private void updateModelModificacion(){
		if(aparato==null){
			return;
		}
		// Each field is copied only when the edit is non-empty and differs from the stored value,
		// so blanking a field never erases data and unchanged fields never set pendienteTraspaso.
		if(!StringUtils.isEmpty(ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato())) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato()), aparato.getNombreAparato())){
			aparato.setNombreAparato(ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato()));
			aparato.setPendienteTraspaso(true);
		}
		if(!StringUtils.isEmpty(ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato())) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato()), aparato.getDomicilioAparato())){
			aparato.setDomicilioAparato(ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato()));
			aparato.setPendienteTraspaso(true);
		}
		if(!StringUtils.isEmpty(ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato())) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato()), aparato.getCodigoPostalAparato())){
			aparato.setCodigoPostalAparato(ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato()));
			aparato.setPendienteTraspaso(true);
		}
		if(!StringUtils.isEmpty(ViewUtils.getStringView(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato())) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato()), aparato.getPoblacionAparato())){
			aparato.setPoblacionAparato(ViewUtils.getStringView(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato()));
			aparato.setPendienteTraspaso(true);
		}
		if(!StringUtils.isEmpty(ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion())) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion()), aparato.getLocalizacion())){
			aparato.setLocalizacion(ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion()));
			aparato.setPendienteTraspaso(true);
		}
	}
	
	private void updateModelGta(){
		linea.setEnviarPorEmail(ViewUtils.getBooleanView(this, R.id.email_pda_firma_enviar, linea.isEnviarPorEmail()));
		linea.setEnviarPorEmailCliente(ViewUtils.getBooleanView(this, R.id.email_pda_firma_enviar_cliente, linea.isEnviarPorEmailCliente()));
		linea.setEnviarPorEmailComercial(ViewUtils.getBooleanView(this, R.id.email_pda_firma_enviar_comercial, linea.isEnviarPorEmailComercial()));
		linea.setIncidencia(ViewUtils.getBooleanView(this, R.id.incidencia, linea.isIncidencia()));
	}
	
	private void updateModelGomezHidalgo(){
		this.orden.setDescripcionTrabajos(ViewUtils.getStringView(this, R.id.descripcion_trabajos, this.orden.getDescripcionTrabajos()));
	}
	
	private void updateModelAisdel(){
		this.linea.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte, this.linea.getKmsParte()));
		this.linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado()));
		if(Company.isImeleva()){
			this.linea.setSegundoOperario(ViewUtils.getBooleanView(this, R.id.cbSegundooperario, linea.isSegundoOperario()));
			this.linea.setMediaDieta(ViewUtils.getBooleanView(this, R.id.cbMediaDieta, linea.isMediaDieta()));
			this.linea.setUsaPlataforma(ViewUtils.getBooleanView(this, R.id.cbUsaPlataforma, linea.isUsaPlataforma()));
			// For Imeleva the operating hours are written into the view here, not read back from
			// it.
			ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, linea.getHorasFuncionamiento(),false);
		}
	}
	
	private void updateModelCCMedico() {
		this.linea.setKmsParte(ViewUtils.getStringView(this, R.id.kmsCC, this.linea.getKmsParte()));
		this.linea.setFirmaAplicacionPhillips(ViewUtils.getBooleanView(this, R.id.firmaAplicacionPhillips, linea.isFirmaAplicacionPhillips()));
		// Passing the current value as the fallback keeps the field unchanged when the view holds
		// nothing usable.
		this.linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado()));
	}

	private void updateModelMelco() {
		this.linea.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, linea.getIncidenciaFirma()));
	}
	
	private void selectContacto(final boolean isAsignarContacto, final boolean emails){
		try{
			if(aparato==null){
				return;
			}
			// Form edits are written to the model first, because loadModel() in the click handler
			// redraws the screen from the model and would drop unsaved input.
			updateModel();
			List<Contacto> contactos = aparato.getContactos();
			// Contacts are cached on the unit: the first lookup is by unit, then by client code
			// when that finds nothing, and later calls reuse the stored list.
			if(contactos==null || contactos.isEmpty()){
				contactos = DataContext.getContactos().getByAparato(aparato,DorderelApplication.getConfig().isContactosPorAparato(), Company.isIncluirContactosAdmin());
				// For Acsa the order's contact person is added as an extra entry with only a name
				// set; this appends to whatever list the lookup returned.
				if(Company.isAcsa()){
					if(!StringUtils.isEmpty(orden.getPerCon())){
						Contacto contacto = new Contacto();
						contacto.setNombre(orden.getPerCon());
						contactos.add(contacto);
					}
				}
				if(contactos==null || contactos.isEmpty()){
					if(!StringUtils.isEmpty(aparato.getCodigoCliente())){
						contactos = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());
					}
				}
				aparato.setContactos(contactos);
			}
			if(contactos==null || contactos.isEmpty()){
				Toast.makeText(this,R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}
			// The dialog index maps straight to a position in aparato.getContactos(), so the item
			// list must keep the same order and length as the cached contact list.
			final String[] items = StringUtils.getContactosFriendlyList(contactos, emails);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_contacto);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int item) {
					if(!emails){
						Contacto contactoElegido = aparato.getContactos().get(item);
						if(!isAsignarContacto){
							linea.setFirmante(contactoElegido.getNombre());
							linea.setPisoFirmante(contactoElegido.getPiso());
							linea.setObservacionesCalidad(contactoElegido.getCargo());
							// For JaDelCampo the signer's floor field gets the contact's position,
							// replacing the floor set just above.
							if(Company.isJaDelCampo()){
								linea.setPisoFirmante(contactoElegido.getCargo());
							}
						}else{
							orden.setPerCon(contactoElegido.getNombre());
							orden.setTelefonoContacto(contactoElegido.getTelefono());
						}
					}else{
						// In email mode the chosen label itself is stored as the email, so
						// getContactosFriendlyList must return bare addresses when emails is true.
						linea.setEmailPDA(items[item]);
					}
					loadModel();
				}
			});
			builder.create().show();
		}catch(Exception ex){
			com.dorderel.utils.Log.e("FichaOrdenTrabajo", ex);
		}
	}
	
	/**
	 * Returns the messages joined, each starting with a newline; an empty string means the dates
	 * passed.
	 */
	private String validateFechasFirmas(){
		StringBuilder mensaje = new StringBuilder("");

		// Imeleva may record a travel date after the start time, so that check is skipped for it.
		if (!Company.isImeleva()){
			if(linea.getFechaDesplazamiento()!=null && linea.getFechaInicio()!=null && linea.getFechaDesplazamiento().after(linea.getFechaInicio())){
				mensaje.append("\nLa Fecha Desplazamiento no puede ser superior a la Fecha Inicio");
			}
		}
		// Order checks apply only when both dates exist; a missing date passes here unless
		// PuertasJurado requires it below.
		if(linea.getFechaFin()!=null && linea.getFechaInicio()!=null && linea.getFechaInicio().after(linea.getFechaFin())){
			mensaje.append("\nLa Fecha Inicio no puede ser superior a la Fecha Fin");
		}

		if(Company.isPuertasJurado()){
			if(linea.getFechaInicio()==null){
				mensaje.append("\nFalta especificar la fecha incio");
			}
			// PuertasJurado requires the edited end date, not only the stored end date used in the
			// order check above.
			if(linea.getFechaFinEdit()==null){
				mensaje.append("\nFalta especificar la fecha fin");
			}
			if (!StringUtils.isEmpty(mensaje.toString())){
				return mensaje.toString();
			}
		}
		return mensaje.toString();
	}
}
