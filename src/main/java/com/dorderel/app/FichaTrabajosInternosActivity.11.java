package com.dorderel.app;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.User;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;

public class FichaTrabajosInternosActivity extends Activity implements OnEditTrabajoOperarioListener,
															   		   ICodigoAparato,
															   		   OnEditContactoListener {
	
	private boolean bloqueado;
	
	private boolean isRamaseGava;
	private boolean isSoren;
	private boolean isNewAviso;
	private boolean isInapelsa;
	private boolean isBeltran;
	private boolean isJohima;
	private boolean isMaber;
	private boolean isPhilbert;
	private boolean isGexxi;
	private boolean isExcelsior;
	private boolean isElaluza;
	private boolean isCamprubi;
	private boolean isAsvall;
	private boolean isVertitec;
		
	private Aviso aviso;
	private LineaAviso linea;
	private Aparato aparato;
	
	/**
	 * Copia los valores de las vistas de la pantalla en el aviso, la linea y el aparato.
	 */
	private void updateModel() {
		
		/**
		 * En Extinsa, con la pantalla bloqueada no se recogen cambios
		 */
		if (Company.isExtinsa() && bloqueado) {
			// Returning here skips every field, including billing and the signer, so nothing on
			// screen reaches the models.
			return;
		}
		
		String tipoAviso = aviso.getTipoAviso();
		// The three type radios are read as a cascade where the first one that changes the value
		// wins. Each later radio is consulted only while the value still equals the stored type.
		tipoAviso = ViewUtils.getBooleanView(this, R.id.tipoNormal, "N", tipoAviso, null);
		// A null result leaves the stored type of the aviso untouched.
		if (tipoAviso != null) {
            if (tipoAviso.equals(aviso.getTipoAviso())) {
                tipoAviso = ViewUtils.getBooleanView(this, R.id.tipoParado, "S", tipoAviso, null);
            }
            // This null check is repeated because the tipoParado read can also return null.
            if (tipoAviso != null && tipoAviso.equals(aviso.getTipoAviso())) {
                tipoAviso = ViewUtils.getBooleanView(this, R.id.tipoIncidencia, "I",tipoAviso, null);
            }
            aviso.setTipoAviso(tipoAviso);			
		}
		aviso.setAtrapamiento(ViewUtils.getBooleanView(this, R.id.atrapamiento, aviso.isAtrapamiento()));
		aviso.setConflictivo(ViewUtils.getBooleanView(this, R.id.conflictivo, aviso.isConflictivo()));
		aviso.setServicio24Horas(ViewUtils.getBooleanView(this, R.id.servicio24h, aviso.isServicio24Horas()));	
		// Only the label changes here. The stored flag still comes from the checkbox.
		if (isAsvall && StringUtils.isEquals("T", aviso.getServicio24Horas2())) {
			ViewUtils.setText(this, R.id.servicio24h, "Servicio TOTAL 24h");
		}
		
		if (Company.isKeyLift()) {
			linea.setCodigoParametro(ViewUtils.getStringView(this, R.id.trabajos_situacion, linea.getCodigoParametro()));
		}
		/**
		 * Numero de pedido del aviso
		 */
		if (Company.isCoyma()) {
			linea.setNumPedido(ViewUtils.getStringView(this, R.id.numPedido, linea.getNumPedido()));
		}

		// Name and address are editable only for an aparato without a code, so for coded ones the
		// stored values are kept.
		if (Company.isAparatoIncodificado(aviso.getCodigoAparato())) {
			aviso.setNombreAparato(ViewUtils.getStringView(this, R.id.nombre_aparato, aviso.getNombreAparato()));
			aviso.setDomicilioAparato(ViewUtils.getStringView(this, R.id.domicilio_aparato, aviso.getDomicilioAparato()));
			aviso.setPoblacionAparato(ViewUtils.getStringView(this, R.id.poblacion_aparato, aviso.getPoblacionAparato()));
			aviso.setCodigoPostalAparato(ViewUtils.getStringView(this, R.id.codigo_postal_aparato, aviso.getCodigoPostalAparato()));
			aviso.setReferenciaAparato(ViewUtils.getStringView(this, R.id.referencia_aparato, aviso.getReferenciaAparato()));
		}
		
		aviso.setFestivo(ViewUtils.getBooleanView(this, R.id.festivo, aviso.isFestivo()));
		
		if (Company.isMacpuarsa()) {
			linea.setIncidenciaAviso(ViewUtils.getBooleanView(this, R.id.incidencia_aviso, linea.isIncidenciaAviso()));
		}
		
		if (isInapelsa || isBeltran) {
			aviso.setTipoAvisoList(ViewUtils.getSpinnerView(this, R.id.tipo_aviso_list, aviso.getTipoAvisoList()));
		}
		if (Company.isHidrolift()) {
			aviso.setTipoEmpresa(ViewUtils.getSpinnerView(this, R.id.tipo_empresa_aviso, aviso.getTipoEmpresa()));
		}

		if (isRamaseGava) {
			linea.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte, linea.getKmsParte()));
			linea.setObservacionesAscensor(ViewUtils.getSpinnerView(this, R.id.select_est_apa_result, linea.getObservacionesAscensor()));
			linea.setHorasCalidad(ViewUtils.getDoubleView(this, R.id.num_horas, linea.getHorasCalidad()));
			linea.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.motivo_horas, linea.getObservacionesCalidad()));
		}
		if (Company.isBosa() || Company.isBosaWB()) {
			linea.setObservacionesAscensor(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesAscensor()));
		}

		if (Company.isErsce()) { //nota interna revision especial
			aviso.setObservacionesRevisionEspecial(ViewUtils.getStringView(this, R.id.nota_interna, aviso.getObservacionesRevisionEspecial()));
		}

		if (Company.isVilber()) {
			// A forma de pago is always read with an empty default, discarding the previous value
			// when the spinner has no selection.
			linea.getFactura().setFormaPago(ViewUtils.getSpinnerView(this, R.id.forma_pago,""));
		}

		linea.setDni(ViewUtils.getStringView(this, R.id.dni,linea.getDni()));

		if (isMaber) {
			linea.setHorasCalidad(ViewUtils.getDoubleView(this, R.id.num_horas,linea.getHorasCalidad()));
			linea.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.descripcion_taller,linea.getObservacionesCalidad()));
		}

		if (isElaluza) {
			linea.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.observaciones_edit_text, linea.getObservacionesCalidad()));
			linea.setObservacionesAscensor(ViewUtils.getStringView(this, R.id.observaciones_engrase, linea.getObservacionesAscensor()));
			linea.setPresupuesto(ViewUtils.getBooleanView(this, R.id.presupuestado,linea.isPresupuesto()));
		}
		linea.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, linea.getEmailPDA()));
		linea.setImprimirFotos(ViewUtils.getBooleanView(this, R.id.imprimir_fotos, linea.isImprimirFotos()));
		linea.setEngraseRealizado(ViewUtils.getBooleanView(this, R.id.generar_engrase, linea.isEngraseRealizado())); //Generar Engrase

		/**
		 *  Elaluza marca si hay que hacer o no el engrase
		 **/

		if (isElaluza) {
			linea.setEngraseRealizado(ViewUtils.getBooleanView(this, R.id.realizar_engrase, linea.isEngraseRealizado()));
		}

		// This parses as (!isNewAviso && isBataller) || !isBataller. Bataller therefore picks up
		// contact edits only on existing avisos, and every other company always does.
		if (!isNewAviso && Company.isBataller() || !Company.isBataller()) {
			aviso.setPersonaContacto(ViewUtils.getStringView(this, R.id.persona_contacto, aviso.getPersonaContacto()));
			aviso.setTelefonoContacto(ViewUtils.getStringView(this, R.id.telefono_aviso, aviso.getTelefonoContacto()));
			aviso.setPisoContacto(ViewUtils.getStringView(this, R.id.piso_aviso, aviso.getPisoContacto()));
		}

		if (Company.isEnier()) { //Listado de puntuaciones
			linea.setPuntuacion(ViewUtils.getSpinnerSelectionView(this, R.id.spPuntuacion, linea.getPuntuacion()));
		}

		if (isVertitec) {
			aviso.setPersonaContacto2(ViewUtils.getStringView(this, R.id.persona_contacto2, aviso.getPersonaContacto2()));
			aviso.setTelefonoContacto2(ViewUtils.getStringView(this, R.id.telefono_aviso2, aviso.getTelefonoContacto2()));
			aviso.setPisoContacto2(ViewUtils.getStringView(this, R.id.piso_aviso2, aviso.getPisoContacto2()));
		}

		/** telefono movil del aviso **/
		if (Company.isGyH() || Company.isEuroascensores() || Company.isAPM() || Company.isOnLevel()) {
			aviso.setTelefonoContacto2(ViewUtils.getStringView(this, R.id.telefono_aviso_movil, aviso.getTelefonoContacto2()));
		}

		if (Company.isRamasest() || Company.isAkasha() || Company.isValls()||
			Company.isSoler() || Company.isLaplana() || Company.isAPM()) {
			linea.setDescripcionConcepto(ViewUtils.getStringView(this, R.id.concepto, linea.getDescripcionConcepto()));
		}

		if (Company.isErsce()){

			/** Avisa si el aparato tiene custodia de llaves **/

			TextView cuslla = (TextView)findViewById(R.id.cuslla);

			if (aviso.isCuslla()){
				cuslla.setVisibility(View.VISIBLE);
				cuslla.setText(" Aparato con Custodia de Llaves");
			}
		}

		if (isNewAviso) { //motivo del aviso solo en avisos nuevos
			aviso.setMotivo(ViewUtils.getStringView(this, R.id.motivo, aviso.getMotivo()));
		}
		// Finalizado is read here and may be overwritten later: by Gexxi from the aviso state, and
		// again by Rac, Camprubi and Extinsa. The Enier block below depends on the value at that
		// point.
		linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado()));
		
		if (Company.isAbelift()) {
			aviso.setServicio(ViewUtils.getBooleanView(this, R.id.servicio, aviso.isServicio()));
		}

		if (isPhilbert) {
			linea.setNoEnviarSMS(ViewUtils.getBooleanView(this, R.id.noEnviarSMS, linea.isNoEnviarSMS()));
		}

		if (Company.isRac()) {
			linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado()));
		}
		linea.setResolucion(ViewUtils.getStringView(this, R.id.resolucion, linea.getResolucion()));
		linea.setRecordatorio(ViewUtils.getStringView(this, R.id.recordatorio, linea.getRecordatorio()));
		// The state is stored as 1 or 0. Any stored value other than 1 shows as unchecked and is
		// written back as 0.
		linea.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato, linea.getEstadoAparato() == 1) ? 1 : 0);

		if (Company.isBataller()) {
			// For Bataller the value read just above from estadoAparato is replaced by the one
			// from this view.
			linea.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato_gexxi, linea.getEstadoAparato() == 1) ? 1 : 0);
		}
		if(Company.isRamaseGa()) {
			linea.setObservaciones(ViewUtils.getSpinnerView(this, R.id.select_est_apa_ori, linea.getObservaciones()));
		} else {
			linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones()));
			if (Company.isSoren()) { //campo Nota Interna
				linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesInternas()));
			}
		}

		/* Observaciones Internas */
		if (Company.isTecvalift() || Company.isEnier()) {
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesInternas()));
		}

		if (Company.isCoinsa()) {
			// Coinsa stores the spinner position as the flag: position 1 means true and any other
			// position means false.
			linea.setCheck1(ViewUtils.getSpinnerSelectionView(this, R.id.spAguaFoso, linea.isCheck1() ? 1 : 0) == 1);
		} else {
			// Check1 is written by several blocks (Duplex, Excelsior, Lazaro, Soren, Valida,
			// Ruiz). The last one that runs wins, so reordering these changes the result.
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.check1, linea.isCheck1()));
		}

		if (Company.isRuiz()) {
			linea.setCheck2(ViewUtils.getBooleanView(this, R.id.check2, linea.isCheck2()));
		}

		if (Company.isDuplex()) { //check de presupuesto
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.pre_presupuesto, linea.isCheck1()));
		}
		/**
		 * Excelsior tiene un check de presupuesto y otro de trabajar
		 */
		if (Company.isExcelsior()) {
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.pre_presupuesto, linea.isCheck1()));
			// The Excelsior field selecionado_facturar is kept in incidenciaAviso, which Macpuarsa
			// uses for its own checkbox.
			linea.setIncidenciaAviso(ViewUtils.getBooleanView(this, R.id.selecionado_facturar, linea.isIncidenciaAviso()));  //Ahora es trabajar
		}

		if (Company.isLazaro()) {
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.pre_presupuesto, linea.isCheck1()));
		}


		if (Company.isRuiz() || Company.isExcel()) {
			linea.setIncidenciaAviso(ViewUtils.getBooleanView(this, R.id.selecionado_facturar, linea.isIncidenciaAviso()));
		}

		if (Company.isArcangel()) {
			// Arcangel stores the same view in facturable instead of incidenciaAviso.
			linea.setFacturable(ViewUtils.getBooleanView(this, R.id.selecionado_facturar, linea.isFacturable()));
		}

		linea.setNumPartePDA(ViewUtils.getStringView(this, R.id.num_parte_pda, linea.getNumPartePDA()));
		if (Company.isBataller()) {
			linea.setVandalismo(ViewUtils.getBooleanView(this, R.id.vandalismo_aviso_accion, linea.isVandalismo()));
		} else {
			linea.setVandalismo(ViewUtils.getBooleanView(this, R.id.vandalismo, linea.isVandalismo()));
		}

		if (Company.isRuiz() || Company.isIntegra()) {
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas, linea.getObservacionesInternas()));
		}

		if (Company.isExtinsa()) {
			// For Extinsa the internal notes are read from the general observaciones view, the
			// same one that fills observaciones.
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservacionesInternas()));
		}
		if (Company.isExcel()) {
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas_avisos, linea.getObservacionesInternas()));
		}

		if (Company.isDictator()) {
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_libre, linea.getObservacionesInternas()));

		}

		// Soren and OnLevel are excluded because they take the aparato notes from other views.
		if (aparato != null && !isSoren && !Company.isOnLevel()) {
			// The view is compared first so pendienteTraspaso is only raised when the text
			// actually changed. It is not reset when the text is unchanged.
			if (!StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()))) {
				aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()));
				aparato.setPendienteTraspaso(true);
			}
		}

		if (Company.isValida() || Company.isElevamon()) {//observaciones servicio en las observaciones del aparato
			if (aparato != null) {
				if (!StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()))) {
					aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()));
					aparato.setPendienteTraspaso(true);
				}
			}
		}

		if (aparato != null && Company.isOnLevel()) {
			if (!StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()))) {
				aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()));
				aparato.setPendienteTraspaso(true);				
			}
		}

		// RAE number and cab phone are each flagged for transfer only when their own text changed.
		if (aparato != null && Company.isMaepa()) { //numero RAE editable en cada servicio
			if (!StringUtils.isEquals(aparato.getNumRAE(), ViewUtils.getStringView(this, R.id.rae_maepa, aparato.getNumRAE()))) {
				aparato.setNumRAE(ViewUtils.getStringView(this, R.id.rae_maepa, aparato.getNumRAE()));
				aparato.setPendienteTraspaso(true);
			}
		}
		
		if (aparato != null && Company.isMaepa()) { //telefono de cabina
			if (!StringUtils.isEquals(aparato.getTelefono(), ViewUtils.getStringView(this, R.id.telefono_cabina_maepa, aparato.getTelefono()))) {
				aparato.setTelefono(ViewUtils.getStringView(this, R.id.telefono_cabina_maepa, aparato.getTelefono()));
				aparato.setPendienteTraspaso(true);
			}
		}

			// The firmante must be read before the Sello and contact defaults below, which only
			// apply when it is empty.
			linea.setFirmante(ViewUtils.getStringView(this, R.id.firmante, linea.getFirmante()));

		linea.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, linea.getPisoFirmante()));
		linea.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, linea.getIncidenciaFirma()));//Cargamos lo seleccionado en el spinner

		/**
		 * Cuando se cumplimenta el check y no se ha cumplimentado el firmante
		 * se coloca "Sello"
		 */
		if (isAsvall && linea.isCheck1() && StringUtils.isEmpty(linea.getFirmante())) {
			linea.setFirmante("Sello");
		}

		// For Beltran the signer name and the floor are defaulted independently. For Johima both
		// are copied only when the name is empty, even if a floor was typed.
		if (isBeltran && StringUtils.isEmpty(linea.getFirmante())) {
			linea.setFirmante(aviso.getPersonaContacto());
		} else if (isJohima && StringUtils.isEmpty(linea.getFirmante())) {
			// En JOHIMA el firmante y su piso se toman del contacto del aviso
			linea.setFirmante(aviso.getPersonaContacto());
			linea.setPisoFirmante(aviso.getPisoContacto());
		}
		if (isBeltran && StringUtils.isEmpty(linea.getPisoFirmante())) {
			linea.setPisoFirmante(aviso.getPisoContacto());
		}

		/**
		 * solo se actualiza esta info para johima y polo
		 */
		if (isJohima || Company.isPolo()) {
			if (aparato != null) {
				aparato.setTecalamin(ViewUtils.getBooleanView(this, R.id.modif_llaves, aparato.isTecalamin()));
				// The llavin is read only when the flag that was just updated is set. Clearing the
				// flag keeps the previous llavin.
				if (aparato.isTecalamin()) {
					aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
				}
			}
		}

		if(Company.isEnier()){//el motivo de finalización se recoge de un spinner
			if(linea.isFinalizado()){
				// A finished line on Enier always stores 0 and ignores the spinner.
				linea.setValSer1(0);
			}else{
				linea.setValSer1(ViewUtils.getSpinnerSelectionView(this, R.id.motivo_finalizacion, linea.getValSer1()));
			}
		}
        if(Company.isServipresion()){
            // Servipresion keeps the solution type in valSer1, the field Enier uses for the finish
            // reason.
            linea.setValSer1(ViewUtils.getSpinnerSelectionView(this, R.id.solucion_tipo, linea.getValSer1()));
        }

        if (isSoren) {
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.check1_soren, linea.isCheck1()));
		}
		
		if (Company.isValida() || Company.isRuiz()) {
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.check1b, linea.isCheck1()));
		}									

		if (isSoren) { //campo libre en el que apuntar las observaciones de las llaves
			if (aparato != null) {
				// Soren writes the llavin without raising pendienteTraspaso, unlike Valida below.
				aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
			}
		}

		/**
		 * observaciones llaves del aparato
		 */
		if (Company.isValida()) {
			if (aparato != null) {
				if (!StringUtils.isEquals(aparato.getLlavin(), ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()))) {
					aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
					aparato.setPendienteTraspaso(true);
				}
			}
		}	
		
		// The contact block is only present in some layouts. The presence of the presidente name
		// field is taken to mean all four contact groups exist.
		if (findViewById(R.id.nombre_presidente) != null) {
			updateContact("PRESIDENTE", R.id.nombre_presidente, R.id.piso_presidente,
						  R.id.telefono_presidente, R.id.email_presidente);
			updateContact("SECRETARIO", R.id.nombre_secretario, R.id.piso_secretario,
						  R.id.telefono_secretario, R.id.email_secretario);
			updateContact("PORTERO", R.id.nombre_portero, R.id.piso_portero, R.id.telefono_portero, 
						  R.id.email_portero);
			updateContact("CONTACTO", R.id.nombre_contacto, R.id.piso_contacto, R.id.telefono_contacto, 
					      R.id.email_contacto);
		}	
		
		if (isGexxi) {
			linea.setEstadoAviso(ViewUtils.getSpinnerView(this, R.id.estado_aviso, linea.getEstadoAviso())); //Estado del aviso
			// The aviso state mirrors the line state. Only PT and EP keep the line open, and any
			// other state, including null, marks it finished and overrides the earlier
			// finalizadoEnFirma reads.
			aviso.setEstado(linea.getEstadoAviso()); //actualizamos el estado del aviso al cambiar el estado de la linea	
			if (StringUtils.isEquals("PT", aviso.getEstado()) || 
				StringUtils.isEquals("EP", aviso.getEstado())) {
				linea.setFinalizado(false);
			} else {
				linea.setFinalizado(true);
			}
			// Both fields come from the same view with an empty default, so they always end up
			// equal for Gexxi.
			linea.setObservacionesAscensor(ViewUtils.getStringView(this, R.id.observaciones_tecnico_pda,""));
			aviso.setMedio(ViewUtils.getStringView(this, R.id.observaciones_tecnico_pda,""));
		}

		if (Company.isVilber()){
			// The previous internal notes are discarded. An empty or absent view stores an empty
			// string.
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.calidad_de_text,""));
		}

		if (Company.isDuplex()){ /** Observaciones de calidad **/
			linea.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.calidad_de_text,""));
		}


		if (Company.isAPM()){ /** Observaciones de calidad **/
			linea.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.calidad_de_text,""));

			if (isNewAviso) { //Se inicializan algunos campos para los avisos nuevos
				// On new APM avisos the medium defaults to 0001 when the spinner gives nothing.
				aviso.setMedio(ViewUtils.getSpinnerView(this, R.id.medios, "0001"));
				aviso.setPersonaContacto2(ViewUtils.getStringView(this, R.id.cargo_aviso, ""));
			}
		}

		if (Company.isYelamos()) {
			aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
			aparato.setBastidor(ViewUtils.getStringView(this, R.id.digiCodigo, aparato.getDiametroCable()));
			aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda2, aparato.getObservaciones()));


		}


		/** Guardamos el estado a la entrada y el estado a la salida de Lezama */
		/** Guardamos el estado a la entrada de Portisa */
		if (Company.isLezama()) {
			// A null code is treated as 0. A stored code that is not an integer makes
			// Integer.parseInt throw NumberFormatException.
			aviso.setCodigoAveria(String.valueOf(ViewUtils.getSpinnerSelectionView(this, R.id.estado_entrada, Integer.parseInt(aviso.getCodigoAveria() == null ? "0" : aviso.getCodigoAveria()))));
			aviso.setCodigoAveria2(String.valueOf(ViewUtils.getSpinnerSelectionView(this, R.id.estado_salida, Integer.parseInt(aviso.getCodigoAveria2() == null ? "0" : aviso.getCodigoAveria2()))));
		}

		if (Company.isPortisa()) {
			// Portisa keeps its entry state in codigoAveria2, the field Lezama uses for the exit
			// state.
			aviso.setCodigoAveria2(String.valueOf(ViewUtils.getSpinnerSelectionView(this, R.id.estado_entrada, Integer.parseInt(aviso.getCodigoAveria2() == null ? "0" : aviso.getCodigoAveria2()))));
			linea.setObservacionesInternas(ViewUtils.getSpinnerView(this, R.id.sp_revision_uno, linea.getObservacionesInternas()));
			linea.setKmsOrigen(ViewUtils.getSpinnerView(this, R.id.sp_revision_dos, linea.getKmsOrigen()));
			// The pending-work text is stored in numPedido, which Coyma uses for the order number.
			linea.setNumPedido(ViewUtils.getStringView(this, R.id.et_pendiente_hacer, linea.getNumPedido()));//Campo aux para poner los trabajos por hacer
			linea.setPuntuacion(ViewUtils.getIntView(this, R.id.num_maniobra, linea.getPuntuacion()));

		}

		User spinnerSelectionItem = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2); //operario ayudante
		// With no helper selected the second operator becomes null.
		linea.setCodigoOperario2(spinnerSelectionItem != null ? spinnerSelectionItem.getUsername() : null);

		if (Company.isCamprubi() || Company.isExtinsa()) {
			linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado()));
		}
		
		// Billing fields are collected after all the line fields above are set.
		updateModelFacturacion();

		/** Recogemos el tipo de alarma marcado **/
		if (Company.isServel()) {
			RadioGroup tipoAlarma = (RadioGroup) findViewById(R.id.tipo_alarma);
			if (tipoAlarma != null) {
				// The listener is installed on every call and replaces the previous one. It only
				// affects tipoMarcaje on later radio changes, not on this call.
				tipoAlarma.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (linea != null) {
							switch (checkedId) {
							case R.id.rb_ninguno:
								// Ninguno clears the mark to null, not to an empty string.
								linea.setTipoMarcaje(null);
								break;
							case R.id.rb_tormenta:
								linea.setTipoMarcaje("T");
								break;
							case R.id.rb_vandalismo:
								linea.setTipoMarcaje("V");
								break;
							default:
								break;
							}
						}
					}
				});
			}
		}

		/** Philbert marca no enviar SMS al marcar el estado del aparato */
		if (Company.isPhilbert()) {
			// Checking the state box forces noEnviarSMS on, but unchecking it leaves that box as
			// it is. The value saved above reflects the box before this listener exists.
			ViewUtils.setOnCheckedChangeListener(this, R.id.estadoAparato, new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if (b) {
						ViewUtils.fillBoolean(FichaTrabajosInternosActivity.this, R.id.noEnviarSMS,true);
					}

				}
			});
		}

		// The billing description is read last, after updateModelFacturacion.
		linea.setObservacionesFacturacion(ViewUtils.getStringView(this, R.id.descFac,linea.getObservacionesFacturacion())); //Enviamos la descFac
	}
	
}
