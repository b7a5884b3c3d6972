package com.dorderel.app;

import android.app.Activity;
import android.widget.EditText;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.config.DorderelConfig;
import com.dorderel.models.Aparato;
import com.dorderel.models.LineaFaseOT;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.User;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.List;

public class FichaOrdenTrabajoActivity extends Activity implements ICodigoAparato, OnEditTrabajoOperarioListener, OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener {


	private OrdenTrabajo orden;
	private LineaOT linea;
	private List<LineaFaseOT> fases;
	private Aparato aparato;
	private boolean isElaluza;
	private boolean isInapelsa;
	private boolean isRamaseGava;

	// Copia los valores de las vistas a la orden, la linea y el aparato
	private void updateModel() {

		// Each value below is read with the current model value passed as the fallback. Later
		// assignments to the same field override earlier ones, so the order of the steps decides
		// which view wins for each company.
		if (DorderelConfig.dorderelConfig().showTabModificacion()) {
			updateModelModificacion();
		}

		if (DorderelConfig.dorderelConfig().showTabObservacionesInternas())
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_libre, linea.getObservacionesInternas()));

		{
			// For Atp, APM and Gta, the email entered on the signature page replaces the one read
			// from email_pda.
			linea.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, linea.getEmailPDA()));
			if (Company.isAtp() || Company.isAPM() || Company.isGta()) {
				linea.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda_firma, linea.getEmailPDA()));
			}
		}

		{
			// For Melco and Ciasur, the print-photos checkbox on the signature page replaces the
			// one read from imprimir_fotos.
			linea.setImprimirFotos(ViewUtils.getBooleanView(this, R.id.imprimir_fotos, linea.isImprimirFotos()));
			if (Company.isMelco()) {
				linea.setImprimirFotos(ViewUtils.getBooleanView(this, R.id.imprimir_fotosEnFirma, linea.isImprimirFotos()));
			}
			if (Company.isSenkel()) {
				linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_interna, linea.getObservacionesInternas()));
			}
			if (Company.isCiasur()) {
				linea.setImprimirFotos(ViewUtils.getBooleanView(this, R.id.imprimir_fotosEnFirma_final, linea.isImprimirFotos()));
			}
		}

		linea.setNumAviso(ViewUtils.getStringView(this, R.id.num_aviso, linea.getNumAviso()));

		linea.setNumPartePDA(ViewUtils.getStringView(this, R.id.num_parte_pda, linea.getNumPartePDA()));

		if (!Company.isCamprubi()) {
			// Camprubi skips this checkbox and stores it on the order as marcaFinalizado further
			// down. finalizadoEnFirma, read next, is applied for every company and wins over this
			// value.
			linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, linea.isFinalizado()));
		}
		linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado()));
		if (Company.isCCMedico()) {
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.afectaCadenaDosimetrica, orden.isAfectaCadenaDosimetrica()));
			linea.setFirmaAplicacionPhillips(ViewUtils.getBooleanView(this, R.id.firmaAplicacionPhillips, orden.isFirmaAplicacionPhillips()));
		}
		if (Company.isCORCAN()) {
			linea.setCodigoDepartamento(ViewUtils.getSpinnerView(this, R.id.tipo_elevador, linea.getCodigoDepartamento()));
		}
		orden.isAfectaCadenaDosimetrica();
		linea.isCheck1();
		orden.isFirmaAplicacionPhillips();
		linea.isFirmaAplicacionPhillips();

		// For CCMedico, check1 was already set above from afectaCadenaDosimetrica, so the generic
		// checkbox is skipped.
		if (!(Company.isCCMedico())) {
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.check1, linea.isCheck1()));
		}
		linea.setCheck2(ViewUtils.getBooleanView(this, R.id.check2, linea.isCheck2()));
		// The model stores estadoAparato as an int. Only 1 counts as checked when seeding the
		// checkbox, and the result is written back as 1 or 0, so any other stored value becomes 0.
		// Andes and PlenoVivir read it from the signature-page checkbox.
		linea.setEstadoAparato(ViewUtils.getBooleanView(this,
				(!Company.isAndes() && !Company.isPlenoVivir()) ? R.id.estadoAparato : R.id.estadoAparatoFirma,
				linea.getEstadoAparato() == 1) ? 1 : 0);


		{
			if (Company.isSerki()) {
				linea.setPendienteVerificar(ViewUtils.getBooleanView(this, R.id.cbPendienteVerificar, linea.isPendienteVerificar()));
			}

			if (Company.isSerki()) {
				linea.setCesion(ViewUtils.getBooleanView(this, R.id.cesion, linea.isCesion()));
			}

			if (Company.isRuiz()) {
				linea.setCheck1(ViewUtils.getBooleanView(this, R.id.cbPendienteVerificar, linea.isCheck1()));
			}

			if (Company.isExtinsa() || Company.isBeltran()) {
				linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas, linea.getObservacionesInternas()));
			}

			if (Company.isCCMedico()) {
				linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas_CC, linea.getObservacionesInternas()));
			}

			if (isInapelsa || Company.isBosa() || Company.isBosaWB()) {
				linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado()));
			}

			if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
				linea.setEstadoPuerta(ViewUtils.getSpinnerSelectionView(this, R.id.estado_puerta_port, linea.getEstadoPuerta()));
			}
			// Soren: when finalizadoEnFirma is unchecked, finalizado is derived from estadoAparato
			// instead. This must stay after the estadoAparato assignment above so it reads the
			// value just taken from the view.
			if (Company.isSoren() && !ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado())) {
				linea.setFinalizado(linea.getEstadoAparato() == 1);
			}
			if (Company.isAPM()) {
				linea.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.calidad_de_text2, ""));
			}
		}

		if (isRamaseGava) {
			linea.setHorasCalidad(ViewUtils.getDoubleView(this, R.id.num_horas, linea.getHorasCalidad()));
			linea.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.motivo_horas, linea.getObservacionesCalidad()));
			linea.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte, linea.getKmsParte()));
			linea.setSupervisado(ViewUtils.getBooleanView(this, R.id.supervisado, linea.isSupervisado()));
			linea.setObservacionesTrabajos(ViewUtils.getStringView(this, R.id.descripcion_trabajos, linea.getObservacionesTrabajos()));
		}

		if (Company.isExcelsior() || isRamaseGava)
			orden.setDescripcionTrabajos(ViewUtils.getStringView(this, R.id.descripcion_trabajos, orden.getDescripcionTrabajos()));

		if (Company.isArcangel() || Company.isGtc())
			linea.setFacturable(ViewUtils.getBooleanView(this, R.id.facturable_importe, linea.isFacturable()));

		if (isElaluza) {
			// Observaciones de checks
			linea.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.observaciones_edit_text, linea.getObservacionesCalidad()));
		}

		if (Company.isBeltran() || Company.isVertitec() || Company.isBidea()) {
			orden.setNum2Apa(ViewUtils.getStringView(this, R.id.num2apa, orden.getNum2Apa()));
		}
		// Gta reads the DNI from its own view. All other companies use the common dni view.
		if (Company.isGta()) {
			linea.setDni(ViewUtils.getStringView(this, R.id.dni_gta, linea.getDni()));
		} else {
			linea.setDni(ViewUtils.getStringView(this, R.id.dni, linea.getDni()));
		}

		linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_linea, linea.getObservaciones()));
		linea.setResolucion(ViewUtils.getStringView(this, R.id.resolucion, linea.getResolucion()));
		if (Company.isBataller()) {
			// Bataller copies observaciones over the resolucion just read at 155, so this must
			// come after both reads.
			linea.setResolucion(linea.getObservaciones());
		}
		if (Company.isRpaAutmatismos()) {
			linea.setPresupuestoObs(ViewUtils.getStringView(this, R.id.presupuesto_obs, linea.getPresupuestoObs()));
		}
		if (Company.isJaDelCampo()) {
			linea.setRecursoPreventivo(ViewUtils.getBooleanView(this, R.id.recurso_preventivo, linea.isRecursoPreventivo()));
		}

		// CCMedico reads the signer's name from its own view. All other companies use the common
		// firmante view.
		if (!(Company.isCCMedico())) {
			linea.setFirmante(ViewUtils.getStringView(this, R.id.firmante, linea.getFirmante()));
		} else {
			linea.setFirmante(ViewUtils.getStringView(this, R.id.CC_firmante, linea.getFirmante()));
		}

		linea.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, linea.getPisoFirmante()));


		linea.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this,
				Company.isMacpuarsa() ? R.id.incidencia_firma_mp : R.id.incidencia_firma, linea.getIncidenciaFirma()));


		if (Company.isCume24())
			linea.setTipoHora(ViewUtils.getSpinnerSelectionView(this, R.id.sp_tiphor_pda, linea.getTipoHora()));

		// The second operator is taken from the spinner only while none is set, so a value already
		// on the line is never replaced here. If nothing is selected in the spinner, the field
		// stays null.
		if (linea.getCodigoOperario2() == null) {
			final User spinnerSelectionItem = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2);
			linea.setCodigoOperario2((spinnerSelectionItem != null) ? spinnerSelectionItem.getUsername() : null);
		}


		if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isSoler() || Company.isAPM()) {
			// Soler is in the outer condition but not the inner one, so it is the only company
			// whose concepto comes from the tipoHora view.
			if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isAPM())
				linea.setDescripcionConcepto(ViewUtils.getStringView(this, R.id.concepto, linea.getDescripcionConcepto()));
			else
				linea.setDescripcionConcepto(ViewUtils.getStringView(this, R.id.tipoHora, linea.getDescripcionConcepto()));

		}


		{
			if (isElaluza) {
				linea.setObservacionesAscensor(ViewUtils.getStringView(this, R.id.observaciones_engrase, linea.getObservacionesAscensor()));
				linea.setEngraseRealizado((ViewUtils.getBooleanView(this, R.id.realizar_engrase, linea.isEngraseRealizado())));
			}
			if (Company.isMaquinas()) {
				linea.setRecordatorio(ViewUtils.getStringView(this, R.id.motivo_resolucion, linea.getRecordatorio()));
			}
			if (Company.isBosa() || Company.isBosaWB()) {
				linea.setObservacionesAscensor(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesAscensor()));
				EditText t = (EditText) findViewById(R.id.tiempoInvertido);
				// An empty field becomes "0.00" so parseFloat gets a number. Any other text that
				// is not a valid float makes Float.parseFloat throw NumberFormatException.
				orden.setTiempoInvertido(Float.parseFloat(t.getText().toString().length() == 0 ? "0.00" : t.getText().toString()));
			}

			if (Company.isKronolift()) {
				linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas_avisos, linea.getObservacionesInternas()));
			}

			if (Company.isMecano() && aparato != null) {
				aparato.setTipoSalaMaquinas(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getTipoSalaMaquinas()));
				// Any non-empty machine-room text marks the device for transfer, even if that text
				// is unchanged.
				if (StringUtils.isEmpty(aparato.getTipoSalaMaquinas()) == false)
					aparato.setPendienteTraspaso(true);
			}

			if (Company.isGta()) {
				linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas_page_1, linea.getObservacionesInternas()));
			}

			if (Company.isPlenoVivir()) {
				linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesInternas()));
				linea.setResolucion(ViewUtils.getStringView(this, R.id.observaciones_grave, linea.getResolucion()));
			}


			if (Company.isExcelsior())
				linea.setHorasCalidad(ViewUtils.getDoubleView(this, R.id.tiempoInvertido, 0.00));

			if (Company.isSoren()) {
				if (aparato != null) {
					aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
					linea.setCheck1(ViewUtils.getBooleanView(this, R.id.vehiculo_privado, linea.isCheck1()));
				}
			}

			if (Company.isElevan())
				linea.setPresupuesto(ViewUtils.getBooleanView(this, R.id.presupuestado, linea.isPresupuesto()));

			if (Company.isElevamon()) {
				// The view text is compared with the stored observations first, so
				// pendienteTraspaso is set only when the text really changed. Elevamon, Sigma and
				// the default case each read a different view. Rekalde never updates the device
				// observations here.
				if (aparato != null && StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones())) == false) {
					aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()));
					aparato.setPendienteTraspaso(true);
				}
			} else if (aparato != null && Company.isSigma()
					&& StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones())) == false) {
				aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()));
				aparato.setPendienteTraspaso(true);
			} else if (!Company.isRekalde()) {
				if (aparato != null && StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones())) == false) {
					// Coinsa and Heras store the edited text in observacionesPDA, but the change
					// check above compares it with getObservaciones.
					if (Company.isCoinsa() || Company.isHeras()) {
						aparato.setObservacionesPDA(ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservacionesPDA()));
					} else {
						aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()));
					}

					aparato.setPendienteTraspaso(true);

				}
			}

			if (aparato != null && Company.isRuiz()) {
				if (StringUtils.isEquals(aparato.getTelefono(), ViewUtils.getStringView(this, R.id.et_telefono, aparato.getTelefono())) == false) {
					aparato.setTelefono(ViewUtils.getStringView(this, R.id.et_telefono, aparato.getTelefono()));
					aparato.setPendienteTraspaso(true);
				}
			}

			// Device fields are overwritten only when the editAparatos checkbox is on. The two GSM
			// flags default to false rather than to their stored values.
			if (aparato != null && ViewUtils.getBooleanView(this, R.id.editAparatos, false)) {

				aparato.setTecalamin(ViewUtils.getBooleanView(this, R.id.checkGSM, false));
				aparato.setFestivoReducido(ViewUtils.getBooleanView(this, R.id.checkGSMAlquiler, false));
				aparato.setReferenciaAparato(ViewUtils.getStringView(this, R.id.et_ReferenciaInterna, aparato.getReferenciaAparato()));
				aparato.setPendienteTraspaso(true);

			}

		}

		if (Company.isValida()) {
			ViewUtils.setText(this, R.id.check1b, "Requereix atenci\u00f3");
		} else if (Company.isVertitec() || Company.isBidea()) {
			// Vertitec and Bidea treat check2 as the finalized flag.
			linea.setFinalizado(linea.isCheck2());
		} else if (Company.isCamprubi()) {
			orden.setMarcaFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, linea.isFinalizado()));
		} else if (Company.isExtinsa()) {
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservacionesInternas()));
		} else if (Company.isElcanLasso()) {
			linea.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.horas_funcionamiento, linea.getHorasFuncionamiento()));
		}

		linea.setObservacionesFacturacion(ViewUtils.getStringView(this, R.id.descFac, linea.getObservacionesFacturacion()));

		// finalizado si todas las fases estan finalizadas
		if (Company.isDuplex() && fases != null) {
			boolean b = true;
			for (LineaFaseOT fase : fases) {
				if (fase.getFechaFin() == null) {
					b = false;
					break;
				}
			}
			linea.setFinalizado(b);
		}

		if (Company.isPlamber() || Company.isSolver() || Company.isABA()) {
			linea.setEnviarPorEmail(ViewUtils.getBooleanView(this, R.id.enviarPorEmail, linea.isEnviarPorEmail()));
		}

		if (Company.isBaseRetec()) {
			linea.setFormaCobro(ViewUtils.getSpinnerView(this, R.id.forma_cobro, linea.getFormaCobro()));
		}

		if (Company.isPadilla() || Company.isKarbar() || Company.isReincar() || Company.isIberia()) {
			linea.setHorasFacturableTrabajo(ViewUtils.getDoubleView(this, R.id.num_horas_trabajo, linea.getHorasFacturableTrabajo()));
			linea.setHorasFacturableDesplazamiento(ViewUtils.getDoubleView(this, R.id.num_horas_desplazamiento, linea.getHorasFacturableDesplazamiento()));
			linea.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.num_horas_funcionamiento, linea.getHorasFuncionamiento()));
		}

		if (Company.isJaDelCampo()) {
			linea.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.num_horas_funcionamiento, linea.getHorasFuncionamiento()));
		}

		if (Company.isCatalanaGrup()) {
			linea.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.tiempo_real, linea.getHorasFuncionamiento()));
		} else if (Company.isSarek()) {
			// Rounds to two decimals before storing. For example, 12.345 * 100 = 1234.5,
			// Math.round gives 1235, and dividing by 100 gives 12.35.
			orden.setImportePagoFijo(Math.round(ViewUtils.getDoubleView(this, R.id.importe_pago_fijo, 0.00) * 100d) / 100d);
			orden.setPagoFijo(ViewUtils.getBooleanView(this, R.id.pago_fijo, false));
			String formaCobro = ViewUtils.getSpinnerView(this, R.id.forma_cobro, null);
			// An empty spinner selection is stored as null rather than as an empty string.
			orden.setFormaCobro((StringUtils.isEmpty(formaCobro)) ? null : formaCobro);
		}

		if (Company.isReincar()) {
			if (aparato != null) {
				aparato.setFotosObligatorias(true);
			}
		}

		if (Company.isAndes() || Company.isPlenoVivir()) {
			updateModelAndes();
		} else if (Company.isMelco()) {
			updateModelMelco();
		} else if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla()) {
			updateModelRamasest();
		} else if (Company.isAisdel() || Company.isBaseAisdel()) {
			updateModelAisdel();
		} else if (Company.isCCMedico()) {
			updateModelCCMedico();
		} else if (Company.isGomezHidalgo()) {
			updateModelGomezHidalgo();
		} else if (Company.isGta()) {
			updateModelGta();
		} else if (Company.isMalift()) {
			updateModelMalift();
		} else if (Company.isIlles()) {
			updateModelIlles();
		}
	}

}
