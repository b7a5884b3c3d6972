package com.dorderel.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.config.FirmasConfig;
import com.dorderel.config.GPSConfig;
import com.dorderel.config.GPSUtils;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Material;
import com.dorderel.models.Parte;
import com.dorderel.models.Recordatorio;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.MailValidator;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.ParteUtils;
import com.dorderel.utils.PermissionsChecker;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FichaParteActivity extends Activity implements OnEditTrabajoOperarioListener,ICodigoAparato, OnEditContactoListener {

	private Aparato aparato;
	private Parte parte;
	private boolean requerirLecturaInmape = false;
	private boolean isInyman = false;
	private boolean isJohima = false;
	private boolean isDepablos = false;

	/**
	 * Collects every failed rule into one newline-separated message and shows it in a single long
	 * toast, so the user sees all missing fields at once. It returns true only when no rule
	 * failed. Some branches also change the parte: location may be stored, and the end date may be
	 * cleared.
	 */
	private boolean validateModel(){
		// The signature incident code drives most rules: 0 means the client signs, 1 means absent,
		// 2 is treated as warranty, and any value below 3 counts as incomplete and enables the
		// signer block.
		int codigoIncidenciaFirma = parte.getIncidenciaFirma();
		boolean garantia =  (codigoIncidenciaFirma == 2);
		boolean incompleto =  (codigoIncidenciaFirma < 3);
		// While a parte for these companies is not finished, the signer, floor and client
		// signature checks are skipped.
		boolean self = ((isInyman || Company.isEbyp()) && !parte.isFinalizado());

		StringBuilder sb  = new StringBuilder();
		boolean error = false;

        // Validamos que se ha informado el firmante y su piso
        if (incompleto && (!(Company.isPadilla() || Company.isKarbar() || Company.isReincar()) || parte.getCardId()==-1)) {
            boolean fe = DorderelApplication.isPedirFirmante(codigoIncidenciaFirma);
            boolean fd = DorderelApplication.isPedirPiso(codigoIncidenciaFirma);
            boolean sf = StringUtils.isEmpty(parte.getFirmante());
            boolean sd = StringUtils.isEmpty(parte.getPisoFirmante());

            boolean isIncidenciaFirma = codigoIncidenciaFirma == 0;
            boolean isAusente = codigoIncidenciaFirma == 1;

            if (fe && sf && isIncidenciaFirma && !self && !Company.isHerclem()) {
                sb.append(getResources().getText(R.string.msg_req_firmante)).append("\n");
                error = true;
            }
            
            if (!Company.isAutomatismosHuelva() &&  !Company.isHerclem() && fd && sd && ((isIncidenciaFirma || (isAusente && !Company.isElevabal())) && !self)) {
                sb.append(getResources().getText(R.string.msg_req_piso)).append("\n");
                error = true;
            }
            
            // Si la company es Excel, en estado ausente se debe introducir el nombre del firmante y el piso
            if(Company.isExcel()){
            	if(parte.getIncidenciaFirma() == 1){
            		if(StringUtils.isEmpty(parte.getFirmante())){
                        sb.append(getResources().getText(R.string.msg_req_firmante)).append("\n");
                        error = true;
            		}
            		if(StringUtils.isEmpty(parte.getPisoFirmante())){
                        sb.append(getResources().getText(R.string.msg_req_piso)).append("\n");
                        error = true;
            		}
            	}
            }

            // Validamos que esta informado la fecha de firma del cliente o se niega
            if((parte.getFechaFirmaCliente() == null && isIncidenciaFirma && !self
                    && !(Company.isSigmaLift() && DorderelApplication.getCodigoOperario().equals("000012"))
                    && !Company.isQualityLimp())
                    || (Company.isEbyp() && this.aparato != null && this.aparato.isMantenimientoObligatorio())){
                sb.append(getResources().getText(R.string.msg_req_sinfirma_cliente)).append("\n");
                error = true;
            }

            // Si el estado no es de firma, el cliente no debe haber firmado
            if(!isIncidenciaFirma && parte.getFechaFirmaCliente() != null ){
                sb.append(getResources().getText(R.string.msg_val_sinfirma_ausente)).append("\n");
                error = true;
            }
            if(codigoIncidenciaFirma == 1 && StringUtils.isEmpty(parte.getNumPartePDA()) && Company.isAlapont()){
                sb.append(getString(R.string.informar_ausente)).append("\n");
                error = true;
            }
        }

        // Exactly one of the two resolution flags must be set for this company; with neither set
        // the parte is rejected.
        if (!parte.isIndebido() && !parte.isNormal() && Company.isPulse()) {
            sb.append("Falta especificar el uso de resolucion!\n");
            error = true;
        }

		// Pedir firma del operario obligatoria
        if (parte.getFechaFirmaOperario() == null && !garantia ) {
            if(!Company.isBeltran() && !(Company.isQualityLimp()) && FirmasConfig.firmasConfig().requiereFirmaOperario() && !isJohima && !(Company.isSigmaLift() && DorderelApplication.getCodigoOperario().equals("000012"))){
                sb.append(getResources().getText(R.string.msg_req_sinfirma_operario)).append("\n");
                error = true;
            }
        }

		if (Company.isMalift()) {
			boolean isAParado = parte.getEstadoAparato() == 1;
			String motivoParado = parte.getMotivoParado();
			boolean valid = ParteUtils.validateMotivoParadoMalift(isAParado, motivoParado);
			if (!valid) {
				sb.append("Si el aparato está parado debe definir el motivo de Parado.\n");
				error=true;
			}
		}

		if (Company.isMalift()) {
			boolean isAParado = parte.getEstadoAparato() == 1;
			String departamento = parte.getCodigoDepartamento();
			boolean valid = ParteUtils.validateParadoDepartamentoMalift(isAParado, departamento, parte.getMotivoParado());
			if (!valid) {
				sb.append("Debe definir el departamento\n");
				error=true;
			}
		}
		
		if(Company.isAsmon() && ViewUtils.isAirplaneModeOn(this)){
			sb.append("Modo de avion activado\n");
			error=true;
		}
		
		if(Company.isMalift() && !ParteUtils.validateIncidenciaDepartamentoMalift(parte.getCodigoDepartamento(), parte.getMaterialesIncidencia())){
			sb.append("Debe definir los materiales de la incidencia\n");
			error=true;
		}
		
		if(Company.isEquipoDeAutomatismos() || Company.isAscel()){
			if(!ViewUtils.isGpsEnabled(this) && PermissionsChecker.hasLocationPermission(this)){
				sb.append("Tienes que tener el GPS activado y con los permisos para cerrar un parte \n");
				error=true;
			}
			
			// Obtenemos una lectura cuando se cierra un parte y la dejamos en el registro
			UserTracker tracker = new UserTracker(this);
			if(tracker.canGetLocation()){
				double latitude = tracker.getLatitude();
				double longitude = tracker.getLongitude();
				parte.setLatParte((float)latitude);
				parte.setLongParte((float)longitude);
			}
			
			
		}

		// Travel must start no later than work starts; when either date is null the check is
		// skipped.
		if(parte.getFechaDesplazamiento()!=null && parte.getFechaInicio()!=null){
			if(parte.getFechaDesplazamiento().getTime() > parte.getFechaInicio().getTime()){
				sb.append(getResources().getText(R.string.msg_invalid_fecha_desplazamiento)).append("\n");
				error=true;
			}
		}

		// Si hay firma del segundo operario, debe estar informado su codigo
		if((parte.getFechaFirmaOperario2()!=null) && (parte.getCodigoOperario2() == null || StringUtils.isEmpty(parte.getCodigoOperario2()))){
			sb.append(getString(R.string.falta_cod_op2)).append("\n");
			error=true;
		}
		
		// Las ordenes de trabajo no pueden ir sin recurso preventivo
		if(Company.isJaDelCampo() && !parte.isRecursoPreventivo()){
			sb.append(getResources().getText(R.string.msg_req_rec_preventivo)).append("\n");
			error = true;			
		}

		// El segundo operario debe ser diferente al primero
		if(!StringUtils.isEmpty(parte.getCodigoOperario2())){
            if (StringUtils.isEquals(parte.getCodigoOperario(), parte.getCodigoOperario2())) {
                sb.append(getString(R.string.op2_igual_op1)).append("\n");
                error = true;
            }
			if(parte.getFechaFirmaOperario2()==null && !Company.isAscel() && !Company.isDurango()){
				sb.append(getString(R.string.falta_firma_op2)).append("\n");
				error=true;
			}
		}
		
		if(Company.isYelamos()){
			if(parte.getFechaDesplazamiento()==null){
				sb.append(getResources().getText(R.string.msg_req_fecha_desplazamiento)).append("\n");
				error=true;
			}
		}
		
        // Se requiere RESOLUCION si el parte es FINALIZADO
        if (parte.isFinalizado() && StringUtils.isEmpty(parte.getResolucion())) {
            if(!Company.isMaquinas() && !Company.isEverest() && !Company.isUtebo() && !(Company.isQualityLimp()) && !((Company.isSigmaLift() && DorderelApplication.getCodigoOperario().equals("000012"))) && !Company.isEbyp()){
                sb.append(getResources().getText(R.string.msg_req_resolucion)).append("\n");
                error = true;
            }
        }
        
        if(parte.isFinalizado() && parte.getEstadoAparato()!=0 && Company.isAlapont()){
        	sb.append(getResources().getText(R.string.msg_req_finalizado_aparato_parado)).append("\n");
            error = true;
        }
        
        if(Company.isDuplex()){
        	if(StringUtils.isEmpty(parte.getObservacionesCalidad())){
        		sb.append("Debe especificar el Rut del Firmante!\n");
                error = true;
        	}
        	
        }
        
		// Validamos la foto de comprobante
		if(Company.isAlapont() && codigoIncidenciaFirma==4 && (parte.getFotos() == null || parte.getFotos().isEmpty())) {
			sb.append(getString(R.string.falta_foto_comp)).append("\n");
			error=true;
		}       

        if((Company.isQualityLimp() || Company.isEverest()|| Company.isUtebo()) && parte.getFechaInicio() == null){
            sb.append("Falta la fecha de inicio\n");
            error = true;
        }
        
        boolean isEnier = Company.isEnier();
        
        if(isEnier){
        	 int pos = parte.getPuntuacion();
        	 // Index 0 of the spinner is taken as no hour type selected.
        	 int idx = ViewUtils.getSpinnerSelectionView(this, R.id.spPuntuacion, pos);
        	 if (idx == 0){
        		 sb.append("Debe especificar un tipo de hora\n");
                 error = true;
        	 }
	    }
        
        if (Company.isExcel()) {
        	if(parte.getCodigoAveria3() == null){
        		sb.append("Debe especificar el motivo!\n");
                error = true;
        	}        	
        	if(parte.getCodigoAveria4() == null){
        		sb.append("Debe especificar el origen!\n");
                error = true;
        	}        	
        	if(parte.getCodigoAveria2() == null){
        		sb.append("Debe especificar la resolucion!\n");
        		error = true;
        	}
        }
        if (isDepablos) {
        	if (parte.getMarcaje() == null){
        		sb.append(getString(R.string.realizar_fichaje)).append("\n");
        		error = true;
        	}
        }
        
        if(Company.isEpsilon()){
        	if(parte.getMateriales() != null && !parte.getMateriales().isEmpty()){
        		if (hasMaterialesSinConfirmar()){        	
        			sb.append("No se han validado todos los materiales\n");
        			error = true;
        		}
        	}
        }

        if(Company.isQualityLimp() || Company.isEverest()|| Company.isUtebo()){
            if(parte.getFechaFin() == null){
                sb.append(getString(R.string.falta_fecha_fin)).append("\n");
                error = true;
            }
        }

        // Se requiere fichaje QR salvo en aparatos sin contrato
        if (Company.isInmape() || Company.isHerco()){
        	// Requires at least one QR check-in unless the apparatus contract type is exactly "SIN
        	// CONTRATO"; this dereferences aparato, so it must not be null here.
        	if (getNumFichajesQR() == 0 && requerirLecturaInmape && !StringUtils.isEquals(aparato.getTipoContrato(),"SIN CONTRATO")) {
                sb.append(getString(R.string.realizar_fichaje)).append("\n");
                error = true;
            }
		}
        
        if(Company.isSerkiERP() && getNumFichajesQR() < 1){
        	StringUtils.isEquals(aparato.getTipoContrato(),"SIN CONTRATO");
        }

		if(Company.isAso()){
			// With fewer than two QR check-ins, the error is raised only if the reminder list
			// shows a priority reminder with an end date; without that list or its adapter, the
			// list is empty and no error is raised.
			if (getNumFichajesQR() < 2) {
                boolean exists = false;
                ListView listRecordatorios = (ListView) findViewById(R.id.list_recordatorios);
                List<Recordatorio> recordatorios = new ArrayList<Recordatorio>(); 
                if(listRecordatorios!=null){
                	RecordatoriosAdapter adapter = (RecordatoriosAdapter) listRecordatorios.getAdapter();
                	if(adapter!=null)
                	recordatorios = adapter.getItems();
                }
                if (!recordatorios.isEmpty()){
                    for (Recordatorio recordatorio: recordatorios){
                        if (recordatorio.isPrioritario() && recordatorio.getFechaFin() != null){
                            exists = true;
                            break;
                        }
                    }
                }
                if (exists) {
                    sb.append(getString(R.string.fichajes_no_realizados_dos)).append("\n");
                    error = true;
                }
			}	
		}

		if(Company.isMagg()){
			if (parte.getMarcaje() == null || parte.getMarcaje2() == null){
				sb.append(getString(R.string.fichajes_no_realizados_dos)).append("\n");
        		error = true;
			}
		}	


        if(Company.isLaplana()){
        	if (parte.isFinalizado() && parte.getFotos2() == null || parte.getFotos2().isEmpty()){
        		sb.append("Debe realizar almenos una foto de LLAVES!\n");
        		error = true;
            }
        }

		// KMS: Comprobamos que se han informado los kilometros o concepto del parte en el caso de RAMASE.
        if (Company.isRamaseGa()) {
        	// The kilometres error counts only when there is no travel date; the concept message
        	// is added with it, but it does not raise the error on its own.
        	if ((parte.getFechaDesplazamiento() == null) && StringUtils.isEmpty(parte.getKmsParte())){
        		sb.append(getResources().getText(R.string.msg_error_kms)).append("\n");
        		if (StringUtils.isEmpty(parte.getCodigoConcepto())){
            		sb.append(getResources().getText(R.string.msg_error_concepto)).append("\n");
        		}	
        		error = true;
       		}
		}

		// The length is measured on the text currently in the view, falling back to the model
		// value, so unsaved edits count; at least 20 characters are required.
		if(Company.isAlapont() && StringUtils.length(ViewUtils.getStringView(this, R.id.resolucion, parte.getResolucion())) < 20){
			sb.append("El campo resolución debe tener como mínimo 20 caractares\n");
			error=true;
		}

		if(Company.isAlapont() && StringUtils.length(ViewUtils.getStringView(this, R.id.observaciones2, parte.getObservaciones())) < 20){
			sb.append("El campo observación debe tener como mínimo 20 caractares\n");
			error=true;
		}

		if(Company.isAlapont()){
			// State 4 needs three photos, two plus the proof photo; other states need two, except
			// states 2 and 5, which need none.
			if(codigoIncidenciaFirma==4 && (parte.getFotos() == null || parte.getFotos().size()<3)){
				sb.append("Debe realizar dos fotos y una foto comprobante\n");
				error=true;
			}else if(parte.getFotos() == null || parte.getFotos().size()<2){
				if(parte.getIncidenciaFirma() != 2 && parte.getIncidenciaFirma() != 5) {
					sb.append("Debe realizar dos fotos como mínimo\n");
					error = true;
				}
			}
		}

		if(Company.isAlapont()){
			// Validamos el numero de parte interno segun el estado de incidencia
			if(codigoIncidenciaFirma==2){
				if(StringUtils.isEmpty(parte.getNumPartePDA())){
					sb.append(getString(R.string.numero_parte_interno_required)).append("\n");
					error=true;
				}
			}

			if(codigoIncidenciaFirma==4){
				if(StringUtils.isEmpty(parte.getNumPartePDA())){
					sb.append(getString(R.string.numero_parte_interno_required)).append("\n");
					error=true;
				}
			}
		}

		// Validamos que si se ha informado, el email sea correcto
		if (Company.isAlapont() && !StringUtils.isEmpty(parte.getEmailPDA()))
		{
			if(!StringUtils.contains(parte.getEmailPDA(), "@"))
			{
				sb.append(getResources().getText(R.string.msg_error_formato_mail)).append("\n");
				error = true;
			}
		}

		if (Company.isSoler()){
			if (parte.getFechaEntrada() == null || parte.getFechaSalida() == null)
			{
				sb.append(getResources().getText(R.string.msg_error_fechas_missing)).append("\n");
				error = true;
			}
			// Entry must not be after exit; the order check only runs when both dates exist, so a
			// missing date reports only the missing-dates message.
			if (parte.getFechaEntrada() != null && parte.getFechaSalida() != null 
					&& parte.getFechaEntrada().getTime() > parte.getFechaSalida().getTime())
			{
				sb.append(getResources().getText(R.string.msg_error_fechas_format)).append("\n");
				error = true;
			}
		}

		if(Company.isRequirePhotoParte()){
			if(parte.getFotos() == null || parte.getFotos().isEmpty()){
				sb.append("Debe realizar una foto como mínimo\n");
				error = true;
			}
		}

		// Vilber: si el pago es por mail se requiere el mail del cliente
		if(Company.isVilber()){
			if(parte.getFactura()!=null){
				if(parte.getFactura().isPagoPorMail()){
					// Tiene forma de pago por mail
					String email = parte.getEmailPDA();
					if(StringUtils.isEmpty(email)){
						sb.append("Debe informar el mail del cliente\n");
						error = true;
					}
				}

			}
		}

		// STI: Si se usa un artículo existente en la tabla de artículos, pedir foto
		if(Company.isSTI()){
			List<Material> materiales = parte.getMateriales();
			if(materiales!=null && !materiales.isEmpty()){
				boolean isArticuloRelevante=false;
				for(Material material : materiales) {
					String codigoArticulo = material.getCodigoArticulo();
					if(!StringUtils.isEmpty(codigoArticulo)){
						// A photo is required as soon as one material code exists in the article
						// table; empty codes are ignored.
						if(DataContext.getArticulos().existsByCodigo(codigoArticulo)){
							isArticuloRelevante = true;
							break;
						}
					}
				}
				if(isArticuloRelevante){
					if(parte.getFotos() == null || parte.getFotos().isEmpty()){
						sb.append("Debe realizar una foto como mínimo\n");
						error = true;
					}
				}

			}
		}

       	if(Company.isAPM()){
         	if(StringUtils.isEmpty(parte.getObservacionesCalidad())){
          		sb.append("\nFalta rellenar En calidad de");
           	error=true;
			
         	}
         }

        if (GPSConfig.isRequerirGpsOnSave()){
			if(!ViewUtils.isGpsEnabled(this)) {
				sb.append("\nDebe activar la ubicación del dispositivo");
				error = true;
			}
		}

        // Runs for every company, so whatever MailValidator rejects for the send email, including
        // an empty value, blocks the save.
        if (!emailEnvioParteIsValid()){
        	sb.append("\nEl email introducido para el envío no es correcto");
        	error = true;
		}

        // Clearing the end date on a failed validation matters because both of these companies set
        // it just before validating in preSaveModel, so a rejected save does not keep that
        // timestamp.
        if((Company.isTeide() || Company.isTsi()) && error){
        	// Para que no guarde la fecha fin
            parte.setFechaFin(null);
        }

        if (error) {
			Toast toast = Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG);
			// These companies get a black toast with white text; this relies on toast.getView()
			// returning a view with the standard message TextView.
			if(Company.isBcn() || Company.isDepablos() || Company.isRamasest() || Company.isAkasha() || Company.isValls()){
				View view = toast.getView();
				view.setBackgroundResource(android.R.color.black);
				TextView textView = (TextView) view.findViewById(android.R.id.message);
				textView.setTextColor(Color.WHITE);
			}
			toast.show();
        }
        // Runs after the toast, so for this company the message is still shown, but the parte is
        // accepted when the only error collected is the travel date being later than the start
        // date; any other message makes the text differ and keeps the error.
        if(Company.isDurango()){
        	if(sb.toString().equals(getResources().getText(R.string.msg_invalid_fecha_desplazamiento) + "\n")){
        		error = false;
        	}
        }
        return !error;
	}
	private boolean emailEnvioParteIsValid() {
		String email = parte.getEmailPDA();
		MailValidator mailValidator = new MailValidator(email);
		boolean result = mailValidator.validate();
		return result;
	}

	/**
	 * Returns true on the first material whose provisional flag is false; null or empty lists give
	 * false.
	 */
	private boolean hasMaterialesSinConfirmar() {
		if( parte.getMateriales() == null || parte.getMateriales().isEmpty()){
			return false;
		}
		for (Material m : parte.getMateriales()) {
			if(!m.isProvisional()){
				return true;
			}
		}
		return false;
	}

    private void preSaveModel() {

		if(Company.isTeide()){
			// The end date is only set, and the save only continues, when the GPS distance check
			// reports the device in range; when it is out of range the save stops silently with no
			// message from this method.
			GPSUtils.checksGPSDistance(parte.getId(),this,"Parte",isInRange -> {
            if (!isInRange)
                return;
            // Actualizar la fecha fin con la hora de internet si es posible
            Date now = NetworkTime.getInternetTimeSync();
            if(now!=null)
                parte.setFechaFin(now);
            else
                parte.setFechaFin(new Date());
			preSaveModel2();
			});
    	}else if(Company.isTsi()){
			// Returns before any end date is set or anything is saved when GPS is required and not
			// enabled.
			if(GPSConfig.isRequerirGpsOnEdit() && !ViewUtils.checkGpsEnabled(this)){
				return;
			}
			// Actualizar la fecha fin con la hora de internet
			AsyncTask<Void, Void, Date> taskNowDT = new AsyncTask<Void, Void, Date>() {
				@Override
				protected Date doInBackground(Void... params) {
					return NetworkTime.getInternetTimeSync();					
				}

				@Override
				protected void onPostExecute(Date result) {
					if(result!=null){
						parte.setFechaFin(result);
						preSaveModel2();
					}else{
						Toast.makeText(FichaParteActivity.this, "No tienes conexión a Internet", Toast.LENGTH_LONG).show();
					}
					
				}
				
			};
			taskNowDT.execute();
			
		}else{
    		preSaveModel2();
    	}
	}
    
    public void preSaveModel2() {
		// Either branch saves: when an end reading is required, the model is filled, validated,
		// and then a code prompt is shown, and saveModel is never called directly here; otherwise
		// it saves at once without validateModel.
		if ((Company.isRequerirLecturaFin() && !Company.isRuiz()) || (Company.isRuiz() && parte.isFinalizado())) {
            updateModel();

            updateModelFacturacion();

            // The toast with the collected errors is shown inside validateModel, so a false result
            // needs no further message here.
            if(validateModel()){
				ViewUtils.promptCode(this, parte.getCodigoAparato(), "P", "S", Company.noPromptCode(parte.getFechaInicio()));
            }
		}else{
			saveModel();
		}
    }
}
