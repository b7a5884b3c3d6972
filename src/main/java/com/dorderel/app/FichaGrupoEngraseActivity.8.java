package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.dorderel.config.FirmasConfig;
import com.dorderel.config.GPSConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.Engrase;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.MailValidator;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.TipoParte;
import com.dorderel.utils.ViewUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FichaGrupoEngraseActivity extends Activity {

	private final boolean allowModificarFechasFirmaEnEngrase =
			Company.isCORCAN() || Company.isNexoted() || Company.isABA() || Company.isMeleva() || Company.isReco() || Company.isAL2Gruas()
					|| Company.isInel() || Company.isDurango() || Company.isExcelsior() || Company.isPuertasJurado();


	private GrupoEngrase grupo;
	private String fromParte;
	private String paramTipo;
    private Aparato primerAparato;

	private void addGrupoEngrase(Engrase engrase) {
		// Without a grouping code only the companies that group by client and contract go on;
		// everyone else keeps just the engrase already added.
		if (engrase.getCodigoAgrupacion() == null && 
				!Company.isBaseRetec() && !Company.isElevan()
				&& !Company.isPadilla() && !Company.isKarbar() && !Company.isReincar())
			return;
		List<Engrase> engrases = new ArrayList<Engrase>();
		// These companies gather every engrase of the same client and contract for the operator,
		// year and month, ignoring the grouping code.
		if (Company.isBaseRetec() || Company.isPadilla() || Company.isKarbar() || Company.isReincar() || Company.isElevan()) {
			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
			if (aparato != null)
				engrases = DataContext.getEngrases().getByCodigoClienteContrato(grupo.getCodigoOperario(), 
						aparato.getCodigoCliente(), aparato.getContrato(), engrase.getEjercicio(), engrase.getMes());
		} else 
			engrases = DataContext.getEngrases().getByCodigoAgrupacion(grupo.getCodigoOperario(), engrase.getCodigoAgrupacion(), engrase.getEjercicio(), engrase.getMes());

		if (engrases == null)
			return;

		// Only engrases with no end date join the group; finished ones are left out.
		for (Engrase e : engrases) 
			if (e.getFechaFin() == null)
				addEngrase(e, null);
	}

	private void addEngrase(Engrase engrase, BarcodeInfo info) {
		if (engrase == null)
			return;
		if (grupo.getEngrases() == null)
			grupo.setEngrases(new ArrayList<Engrase>());
		// Duplicates are matched by id, so one engrase is never added twice even when both the
		// scan and a group lookup bring it in.
		for (Engrase e : grupo.getEngrases())
			if (e.getId() == engrase.getId())
				return;
		LineaEngrase linea = new LineaEngrase();
		linea.setGrupoEngrase(grupo);
		linea.setEngrase(engrase);
		// For the listed companies the line starts with no start date, so it is set later instead
		// of at the moment of adding.
		if (!Company.isJohima() && !Company.isOctavio() && !Company.isNube() && !Company.isAplus() && !Company.isPulse() && !Company.isSalou()
				&& !Company.isDurango())
			linea.setFechaInicio(new Date());
		linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
		if (Company.isSigmaLift()) {
			if (StringUtils.isEquals(engrase.getTipoRevision(), "OBL"))
				linea.setLibre1("Obbligatorio");
			else if (StringUtils.isEquals(engrase.getTipoRevision(), "OPC"))
				linea.setLibre1("Opzionale");
		}
		// Soren lines start unfinished; for everyone else a new line is already marked finished.
		if (!Company.isSoren())
			linea.setFinalizado(true);
		if (Company.isBosa() || Company.isBosaWB()) {
			// El num rev se indica en la linea.
			linea.setLibre4(engrase.getNumRevision() <= 1 ? "1" : String.valueOf(engrase.getNumRevision()));
		}

		//Marcamos el tipo de parte si se ha informado
		if (Company.isErsce() && !StringUtils.isEmpty(paramTipo))
			grupo.setIncidenciaFirma(1);
		
		if (info != null) {
			// Only the first scan of each zone sets its mark, so scanning the same zone again
			// keeps the earliest time.
			if (info.isFoso()) {
				if (linea.getMarcajeHueco() == null)
					linea.setMarcajeHueco(new Date());
			} else if (info.isCabina()) {
				if (linea.getMarcajeCabina() == null)
					linea.setMarcajeCabina(new Date());
			} else if (info.isSalaMaquinas()) {
				if (linea.getMarcajeMaquinas() == null)
					linea.setMarcajeMaquinas(new Date());
			}
			
			// Ebyp always refreshes the machine room mark on any scan, overwriting an earlier one.
			if (Company.isEbyp())
				linea.setMarcajeMaquinas(new Date());
		}

		engrase.getLineas().add(linea);
		// The engrase is added to the group only after its line is attached, so the id check above
		// skips it on any later call with the same id.
		grupo.getEngrases().add(engrase);
	}

    private void verificaEngrasesRealizados() {
		if (!Company.isPolo())
			return;

		// The realized check runs off the UI thread because it calls the sync service once per
		// engrase; the notice is shown only if at least one was already done.
		new AsyncTask<GrupoEngrase, Void, String>() {
			@Override
			protected String doInBackground(GrupoEngrase... params) {
				GrupoEngrase grupo = params[0];
				SyncData sync = new SyncData(FichaGrupoEngraseActivity.this);
				String msg = "";
				for (Engrase engrase : grupo.getEngrases()) {
					boolean done = sync.checkEngraseRealizado(engrase.getCodigoAparato(), engrase.getEjercicio(), engrase.getMes());
					if (done) {
						msg += String.format(getString(R.string.engrase_aparato) + " %s-%s " + getString(R.string.realizado_para_ejercicio) + " %d " + getString(R.string.y_mes) + "%d\n",
								engrase.getCodigoAparato(), engrase.getDomicilioAparato(), engrase.getEjercicio(), engrase.getMes());
					}
				}
				return msg;
			}
			@Override
			protected void onPostExecute(String msg) {
				if (!StringUtils.isEmpty(msg))
					Toast.makeText(FichaGrupoEngraseActivity.this, msg, Toast.LENGTH_LONG).show();
			};
		}.execute(grupo);
	}

	private void selectContacto(boolean email) {
		try {
			String codigoCliente = DataContext.getGrupoEngrases().getFirstCodigoCliente(grupo);
			if (codigoCliente == null) {
				Toast.makeText(FichaGrupoEngraseActivity.this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}
			final List<Contacto> contactos = DataContext.getContactos().getByCodigoCliente(codigoCliente);

			if (Company.isAPM()) {
				// The return value is discarded; the call runs only for its effect on grupo before
				// the engrases are read.
				DataContext.getGrupoEngrases().getLineasGrupo(grupo);
				if (grupo.getFechaFin() == null && !grupo.getEngrases().isEmpty()) {
					String codigoAparato = grupo.getEngrases().get(0).getCodigoAparato();
					Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);

					if (aparato != null)
						for (Contacto cto : DataContext.getContactos().getAPM(aparato.getCodigoCliente(), aparato.getCodigoAdmin()
								, aparato.getGuiasContrapeso())) {
							// Only APM contacts whose contract code equals the device's
							// counterweight guide field are added to the client's contacts.
							if (cto.getCodigoContrato() != null && !cto.getCodigoContrato().isEmpty()
									&& cto.getCodigoContrato().equals(aparato.getGuiasContrapeso()))
								contactos.add(cto);
						}
				}
			}

			// Checked after the APM additions, so APM contacts alone are enough to open the
			// dialog.
			if (contactos == null || contactos.isEmpty()) {
				Toast.makeText(FichaGrupoEngraseActivity.this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}

			final String[] contactosArray = StringUtils.getContactosFriendlyList(contactos, email);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_contacto);
			// In email mode the chosen text itself is stored as the email, so the friendly list
			// must hold plain addresses when email is true.
			builder.setItems(contactosArray, (dialog, index) -> {
				if (!email) {
					Contacto contacto = contactos.get(index);
					grupo.setFirmante(contacto.getNombre());
					grupo.setPisoFirmante(contacto.getPiso());
					grupo.setObservacionesCalidad(contacto.getCargo());
					if (Company.isJaDelCampo())
						grupo.setPisoFirmante(contacto.getCargo());
				} else { grupo.setEmailPDA(contactosArray[index]); }
				loadModel();
			});
			AlertDialog alert = builder.create(); alert.show();
		} catch (Exception e) { com.dorderel.utils.Log.e("FichaGrupoEngrase", e); }
	}

	private boolean validateModel() {
		int incidenciaFirma = grupo.getIncidenciaFirma();
		boolean incidenciaTipoDos = incidenciaFirma == 2;

		String msg = "";
		boolean retornaError = false;

		if (Company.isSerkiERP() && grupo.isNoRealizable() && (grupo.getObsNoRealizable() == null || grupo.getObsNoRealizable().isEmpty())) {
			msg += getResources().getText(R.string.msg_req_obs_no_modificable) + "\n";
			retornaError = true;
		}
		
		// Signature types 3 and above, or Ersce with a part type, skip all signer, floor and
		// client signature checks.
		if (incidenciaFirma >= 3 || (Company.isErsce() && paramTipo != null))
			;
		else {
			boolean	pedirFirmante = DorderelApplication.isPedirFirmante(incidenciaFirma),
			pedirPiso = DorderelApplication.isPedirPiso(incidenciaFirma),
			firmanteVacio = StringUtils.isEmpty(grupo.getFirmante()) && !Company.isJaDelCampo(),
			pisoVacio = !Company.isNexoted() && !Company.isAutomatismosHuelva() && !Company.isJaDelCampo() &&
							StringUtils.isEmpty(grupo.getPisoFirmante());

			boolean 
				incidenciaCero = incidenciaFirma == 0,
				incidenciaUno = incidenciaFirma == 1;
		
			if (pedirFirmante && firmanteVacio && (incidenciaCero) && !Company.isHerclem()) {
				msg += (Company.isElevia() ? getResources().getText(R.string.msg_req_firmante_2) :
					getResources().getText(R.string.msg_req_firmante)) + "\n";
				retornaError = true;
			}

			// The && binds before ||, so Elevabal only excuses type 1; type 0 still requires the
			// floor.
			if (pedirPiso && pisoVacio && (incidenciaCero || (incidenciaUno) && !Company.isElevabal()) && !Company.isHerclem()) {
				msg += getResources().getText(R.string.msg_req_piso) + "\n";
				retornaError = true;
			}

			if (((grupo.getFechaFirmaCliente() == null && incidenciaCero && StringUtils.isEmpty(fromParte) && !Company.isJaDelCampo() && !Company.isEbyp()) 
                    || 
					(Company.isEbyp() && primerAparato != null && primerAparato.isMantenimientoObligatorio()))
			) {
				msg += getResources().getText(R.string.msg_req_sinfirma_cliente) + "\n";
				retornaError = true;
			}

			// Any nonzero type means the client was absent, so a client signature date is then an
			// error.
			if (!incidenciaCero) {
				if (grupo.getFechaFirmaCliente() != null) {
					msg += getResources().getText(R.string.msg_val_sinfirma_ausente) + "\n";
					retornaError = true;
				}
			}
		}
		
		// Type 2 never requires the operator's signature.
		if (grupo.getFechaFirmaOperario() == null && !incidenciaTipoDos && 
				!Company.isBeltran() && !Company.isJohima() && 
				FirmasConfig.firmasConfig().requiereFirmaOperario()) {
			msg += getResources().getText(R.string.msg_req_sinfirma_operario) + "\n";
			retornaError = true;
		}

		// A null engrase list passes this check; only an empty list is an error.
		if (grupo.getEngrases() != null && grupo.getEngrases().isEmpty()) {
			msg = !Company.isBaseQualityDoors() ? (msg + getResources().getText(R.string.msg_error_sinaparatos_engrase) + "\n") : msg + "No existen puertas en el mto. preventivo múltiple!";
			retornaError = true;
		}

		// Times are compared in whole seconds, so a travel time up to a second after start is
		// still accepted.
		if (!Company.isNexoted() && !Company.isDurango() && grupo.getFechaDesplazamiento() != null && grupo.getFechaInicio() != null &&
				(grupo.getFechaDesplazamiento().getTime()/1000) > (grupo.getFechaInicio().getTime()/1000)) {
			msg += getResources().getText(R.string.msg_invalid_fecha_desplazamiento) + "\n";
			retornaError = true;
		}

		if (Company.isExcel() && grupo.getIncidenciaFirma() == 1) {
			if (StringUtils.isEmpty(grupo.getFirmante())) {
				msg += getResources().getText(R.string.msg_req_firmante) + "\n";
				retornaError = true;
			}
			if (StringUtils.isEmpty(grupo.getPisoFirmante())) {
				msg += getResources().getText(R.string.msg_req_piso) + "\n";
				retornaError = true;
			}
		}

		if (Company.isJaDelCampo() && !grupo.isRecursoPreventivo()) {
			msg += getResources().getText(R.string.msg_req_rec_preventivo) + "\n";
			retornaError = true;
		}

		if (Company.isBamasa()) {
			int cont = 0;
			// Bamasa needs at least one line with an end date; Serki only needs any line at all.
			for (LineaEngrase linea : DataContext.getGrupoEngrases().getLineasGrupo(grupo)) {
				if (linea.getFechaFin() != null)
					cont ++;
			}
			if (cont == 0) {
				msg += getResources().getText(R.string.msg_error_ningun_engrase) + "\n";
				retornaError = true;
			}
		}

		if (Company.isSerkiERP()) {
			int cont = 0;
			for (LineaEngrase linea : DataContext.getGrupoEngrases().getLineasGrupo(grupo)) {
				cont ++;
			}
			if (cont == 0) {
				msg += getResources().getText(R.string.msg_error_ningun_engrase) + "\n";
				retornaError = true;
			}
		}
		
		if (Company.isYelamos()) {
			if (grupo.getFechaDesplazamiento() == null) {
				msg += getResources().getText(R.string.msg_req_fecha_desplazamiento) + "\n";
				retornaError = true;
			}
		}
		
		if (grupo.getFechaFirmaOperario2() != null && (grupo.getCodigoOperario2() == null || StringUtils.isEmpty(grupo.getCodigoOperario2()))) {
			msg += getString(R.string.falta_cod_op2)+"\n";
			retornaError = true;
		}
		
		if (!StringUtils.isEmpty(grupo.getCodigoOperario2())) {
			if (StringUtils.isEquals(grupo.getCodigoOperario(), grupo.getCodigoOperario2())) {
				msg += getString(R.string.op2_igual_op1)+"\n";
				retornaError = true;
			}
			if (grupo.getFechaFirmaOperario2() == null && !Company.isAscel() && !Company.isDurango()) {
				msg += getString(R.string.falta_firma_op2)+"\n";
				retornaError = true;
			}
		}

		if (Company.isAlapont()) {
			if (incidenciaFirma == 4 && DataContext.getFotos().getNumByIdGrupoEngrase(grupo.getId()) == 0) {
				msg += getString(R.string.falta_foto_comp) + "\n";
				retornaError = true;
			}

			if (!StringUtils.isEmpty(grupo.getEmailPDA()) && !StringUtils.contains(grupo.getEmailPDA(), "@")) {
				msg += getResources().getText(R.string.msg_error_formato_mail) + "\n";
				retornaError = true;
			}
		}

		if (Company.isSoler()) {
			if (grupo.getFechaEntrada() == null || grupo.getFechaSalida() == null) {
				msg += getResources().getText(R.string.msg_error_fechas_missing) + "\n";
				retornaError = true;
			}
			if (grupo.getFechaEntrada() != null && grupo.getFechaSalida() != null && grupo.getFechaEntrada().getTime() > grupo.getFechaSalida().getTime()) {
				msg += getResources().getText(R.string.msg_error_fechas_format) + "\n";
				retornaError = true;
			}
		}

		if (Company.isRamaseGa()) {
			if (grupo.getFechaDesplazamiento() == null && StringUtils.isEmpty(grupo.getKmsParte())) {
				msg += getResources().getText(R.string.msg_error_kms) + "\n";
				retornaError = true;
			}
		}

		if (Company.isVilber()) {
			if (grupo.getFactura() != null) {
				if (grupo.getFactura().isPagoPorMail() && StringUtils.isEmpty(grupo.getEmailPDA())) {
					msg += "Debe informar el mail del cliente\n";
					retornaError = true;
				}
			}

			if (ViewUtils.getSpinnerView(this, R.id.forma_pago, "", false).isEmpty()) {
				msg += "\nDebe especificar un tipo de trasnferencia\n";
				retornaError = true;
			}
		}

		if (Company.isAPM() && StringUtils.isEmpty(grupo.getObservacionesCalidad())) {
			msg += "\nFalta rellenar En calidad de";
			retornaError = true;
		}

		// The whole message is tested, so any earlier error or date error marks the model invalid.
		if (allowModificarFechasFirmaEnEngrase) {
			msg += validateFechasFirmas();
			if (!msg.isEmpty())
				retornaError = true;
		}

		if (!emailEnvioParteIsValid()) {
			msg += "\nEl email introducido para el envío no es correcto";
			retornaError = true;
		}

		if (GPSConfig.isRequerirGpsOnSave(TipoParte.ENGRASE) && !ViewUtils.isGpsEnabledS(this)) {
			msg += "\nDebe activar la ubicación del dispositivo";
			retornaError = true;
		}

		// Teide and Tsi clear the end date on failure so the group stays open.
		if (retornaError && (Company.isTeide() || Company.isTsi()))
			grupo.setFechaFin(null);

		if (retornaError) {
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 50, 50);
			// These companies get a black toast with white text; this relies on the toast having a
			// default view with the standard message id.
			if (Company.isBcn() || Company.isRamasest() || Company.isAkasha() || Company.isValls()) {
				View view = toast.getView();
				view.setBackgroundResource(android.R.color.black);
				TextView text = (TextView) view.findViewById(android.R.id.message);
				text.setTextColor(Color.WHITE);
			}
			toast.show();
		}

		return !retornaError;
	}

	private boolean emailEnvioParteIsValid () {
		String email = grupo.getEmailPDA();
		return new MailValidator(email).validate();
	}

	private String validateFechasFirmas() {
		StringBuilder msg = new StringBuilder();

		// Missing start or end dates return at once, since the comparisons below need both dates.
		if (Company.isDurango() || Company.isPuertasJurado()) {
			if (grupo.getFechaInicio() == null)
				msg.append("\nFalta especificar la fecha incio");

			if (grupo.getFechaFinEdit() == null)
				msg.append("\nFalta especificar la fecha fin");
		
			if (!StringUtils.isEmpty(msg.toString()))
				return msg.toString();
		}
		
		if (!Company.isNexoted() && !Company.isImeleva()) {
			// Desplazamiento > Fecha inicio
			if (grupo.getFechaDesplazamiento() != null && grupo.getFechaDesplazamiento().after(grupo.getFechaInicio())) {
				msg.append("\nLa Fecha Desplazamiento no puede ser superior a la Fecha Inicio");
			}
		}
		
		// Fecha inicio > Fecha Fin
		Date fechaFin = ViewUtils.getDateFromView(this, R.id.fecha_fin, null);
		if (fechaFin != null) {
			// The start is first compared with the edited end date; only when that passes is it
			// compared with the end date read from the view.
			if (Company.hasFechaFinEdit() || Company.isNexoted() || Company.isDurango() || Company.isReco() || Company.isImeleva() || Company.isPuertasJurado()) {
				if (grupo.getFechaInicio().after(grupo.getFechaFinEdit()))
					msg.append("\nLa Fecha Inicio no puede ser superior a la Fecha Fin");
				else if (grupo.getFechaInicio().after(fechaFin))
					msg.append("\nLa Fecha Inicio no puede ser superior a la Fecha Fin");
			}
			if (!Company.isDurango() && !Company.isImeleva() && !Company.isCORCAN()) {
                // Fecha fin de mto > Fecha fin!
				List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
				if (lineas != null)
					for (LineaEngrase linea : lineas) {
						// Each line ending after the group end adds its own copy of the message,
						// and this one has no leading newline.
						if (linea.getFechaFin() != null && linea.getFechaFin().after(fechaFin)) {
							msg.append("La Fecha Fin de un Mto. no puede ser superior a la Fecha Fin del conjunto, revisa los mtos!");
						}
					}
			}
		}

		return msg.toString();
	}
	
	/**
	 * Devuelve true si el grupo no tiene exactamente una linea, o si su unica linea tiene fecha fin y esta finalizada
	 */
	private boolean hasEngraseEnded() {
		List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
		// Any count other than one, including zero, counts as ended; only a single line is really
		// checked.
		if (lineas.size() != 1)
			return true;
		return lineas.get(0).getFechaFin() != null && lineas.get(0).isFinalizado();
	}
	
	/**
	 * Devuelve el codigo de aparato de los mantenimientos realizados
	 */
	private String getAparatosDone()  {
		List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
		StringBuilder sb = null;
		String result = null;
		
		for (LineaEngrase linea : lineas) {
			if (linea.getFechaFin() != null) {
				// The engrase is reread by id so the device code comes from storage; missing ones
				// are skipped.
				Engrase grupoEngrase = DataContext.getEngrases().getById(linea.getEngrase().getId());
				if (grupoEngrase != null) {
					if (sb == null)
						sb = new StringBuilder(grupoEngrase.getCodigoAparato());
					else {
						sb.append(","); sb.append(grupoEngrase.getCodigoAparato());
					}
				}
			}
		}
		
		// Returns null, not an empty string, when no line has an end date, e.g. devices A1 and B2
		// done give "A1,B2".
		if (sb != null)
			result = sb.toString();
		
		return result;
	}
	
	private boolean hasEngrasesDone() {
		List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
		
		for (LineaEngrase linea : lineas) {
			if (linea.getFechaFin() != null) {
				return true;
			}
		}
		
		return false;
	}

	private boolean hasEngrasesPending() {
		List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
		
		for (LineaEngrase linea : lineas) {
			if (linea.getFechaFin() == null) {
				return true;
			}
		}
		
		return false;
	}
}
