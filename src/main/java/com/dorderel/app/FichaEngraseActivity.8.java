package com.dorderel.app;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import com.dorderel.config.DorderelConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.LineaEngrase;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;

public class FichaEngraseActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener{
	
	private Aparato aparato;
	private LineaEngrase linea;

	private boolean isSoren;
	private boolean isJohima;
	
	private boolean isPolo;

	private boolean isAlapont;

	private boolean isAmsa;

	private boolean isMecano;

	private boolean isElaluza;

	private boolean isKeyLift;

    /**
     * Copies the values shown on screen into linea and, when there is one, aparato. Many fields
     * are written by more than one company block, so the last matching block wins. Reordering
     * blocks changes which view feeds a field such as check1, libre1, libre5 or
     * observacionesInternas.
     */
    private void updateModel(){
    	
    	// For Alcala the aparato is saved here, before the rest of this method runs. Changes made
    	// to aparato further down are not saved by this update call.
    	if(Company.isAlcala()){
	    	if(this.aparato!=null){
	            aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()));
	        	aparato.setPendienteTraspaso(true);
	        	DataContext.getAparatos().update(aparato);
	    	}
    	}
    	
    	if (DorderelConfig.dorderelConfig().showTabObservacionesInternas()){
    		linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_libre, linea.getObservacionesInternas()));
    	}
    	
    	linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, linea.isFinalizado()));
    	// estadoAparato is stored as 1 or 0. Any stored value other than 1 shows as unchecked, and
    	// after this line it is saved back as 0.
    	linea.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato, (linea.getEstadoAparato()==1)) ? 1 : 0);
    	linea.setPagadoEfectivo(ViewUtils.getBooleanView(this, R.id.pago_efectivo, linea.getPagadoEfectivo()));
		
    	if (DorderelConfig.dorderelConfig().showTabModificacion()){
    		updateModelModificacion();
    	}
    	
		if (Company.isBataller()) {
			// For Bataller, finalizado and estadoAparato are read again from the engrase_accion
			// views, replacing the values read just above.
			linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado_engrase_accion, linea.isFinalizado()));
			linea.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato_engrase_accion, (linea.getEstadoAparato()==1)) ? 1 : 0);
			linea.setVandalismo(ViewUtils.getBooleanView(this, R.id.vandalismo_engrase_accion, linea.isVandalismo()));
		}
    	
		if (Company.isExcelsior()) {
			linea.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato, (linea.getEstadoAparato()==1)) ? 1 : 0);
		}

		if (Company.isImeleva()) {
			linea.setComprobacionGeneralCorrecta(ViewUtils.getBooleanView(this, R.id.comprobacion_general_correcta_imeleva, linea.isComprobacionGeneralCorrecta()));
			linea.setPendienteNuevaIntervencion(ViewUtils.getBooleanView(this, R.id.pendiente_nueva_intervencion_imeleva, linea.isPendienteNuevaIntervencion()));
			linea.setMaquinaFueraServicio(ViewUtils.getBooleanView(this, R.id.maquina_fuera_servicio_imeleva, linea.isMaquinaFueraServicio()));
		}

		if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()){
			// The default is 0, not the current value, so these hours are reset to 0 whenever the
			// view gives no number.
			linea.setHorasFacturableDesplazamiento(ViewUtils.getDoubleView(this,R.id.num_horas_desplazamiento,0));
			linea.setHorasFuncionamiento(ViewUtils.getDoubleView(this,R.id.num_horas_funcionamiento,0));
			linea.setHorasFacturableTrabajo(ViewUtils.getDoubleView(this,R.id.num_horas_trabajo,0));
		}
		
		if (isSoren) {
			if(this.aparato!=null){
				aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
			}
		}

		// llavin is only taken from the view while the modif_llaves check is on. For Polo the same
		// text is also copied into the internal notes.
		if (isJohima || isPolo) {
			if(this.aparato!=null){
				aparato.setTecalamin((ViewUtils.getBooleanView(this, R.id.modif_llaves, aparato.isTecalamin())));
				if(aparato.isTecalamin()){
					aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
					if(isPolo){
						linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
					}
				}
			}
		}

		if(Company.isCORCAN()){
			linea.setCodigoDepartamento(ViewUtils.getSpinnerView(this, R.id.tipo_elevador, linea.getCodigoDepartamento()));
		}

		// The PDA notes are replaced only when they differ. Unlike the Heras and Sigma blocks,
		// this one does not flag the aparato for transfer.
		if(this.aparato!=null &&Company.isServiates()&&!StringUtils.isEquals(aparato.getObservacionesPDA(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA()))){
			aparato.setObservacionesPDA(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA()));
		}
		
		if (Company.isLaplana() || (Company.isTesla())) {
			if(this.aparato!=null){
				aparato.setFotosObligatorias(true);
			}
		}

		if (Company.isHispalis()){
			linea.setNumeroOT(ViewUtils.getStringView(this, R.id.num_ot_desde_engrase, linea.getNumeroOT()));
		}

		if(Company.isCoyma()){
			linea.setNumPedido(ViewUtils.getStringView(this, R.id.numPedido, linea.getNumPedido()));
		}

        if(Company.isElevan()){
        	linea.setPresupuesto(ViewUtils.getBooleanView(this, R.id.presupuestado, linea.isPresupuesto()));
        }
			
		// For Polo this writes the internal notes from the llaves view again, overwriting the
		// result of the block above. It happens only when a llavin is already stored.
		if (Company.isPolo() || Company.isYelamos()) {
			if(aparato!=null && aparato.getLlavin() != null) {
				linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
			}
			if(this.aparato!=null){
				aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
			}

		}

		if (Company.isYelamos()){
			if(this.aparato!=null){
				aparato.setBastidor(ViewUtils.getStringView(this,R.id.digiCodigo,aparato.getDiametroCable()));
			}
		}

		if (isAlapont || Company.isCoinsa()) {
			linea.setRecordatorio(ViewUtils.getStringView(this, R.id.resolucion, linea.getRecordatorio()));
		}

		if (Company.isElevamon()){
			if(this.aparato!=null) {
				aparato.setInspeccionSolicitada(ViewUtils.getBooleanView(this, R.id.inspeccion_solicitada, aparato.getInspeccionSolicitada()));
			}
		}

		if(Company.isTecvalift() || Company.isPlenoVivir() || Company.isKronolift())
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesInternas()));

		if(Company.isKeyLift()) {
			linea.setLibre5(ViewUtils.getStringView(this, R.id.nota_interna, linea.getLibre5()));
		}

		if(Company.isArcangel()) {
		    linea.setFacturable(ViewUtils.getBooleanView(this, R.id.facturable_importe,linea.isFacturable()));
        }

		// Only the first matching branch of this else-if chain runs. This first branch writes the
		// stored observaciones back into the view instead of reading it, so an edit there is
		// replaced on screen while aparato is still flagged for transfer.
		if (!Company.isSigma() && Company.permitirModificarObsPDAPrimeraPantalla() && this.aparato!=null && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()))){
            ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservaciones());
            aparato.setPendienteTraspaso(true);
		}else if(this.aparato!=null&&Company.isTecvalift()&&!StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones, aparato.getObservaciones()))){
			aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, aparato.getObservaciones()));
			aparato.setPendienteTraspaso(true);
		}else if(aparato != null && Company.isOnLevel() && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()))){
			aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()));
			aparato.setPendienteTraspaso(true);
		} else if (aparato != null && !isSoren && !Company.isOnLevel() && !Company.isExtinsa() && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()))){
			aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()));
			aparato.setPendienteTraspaso(true);
		} else if(this.aparato!=null && Company.isCoinsa() && !StringUtils.isEquals(this.aparato.getObservacionesPDA(), ViewUtils.getStringView(this, R.id.observaciones_pda1, this.aparato.getObservacionesPDA()))) {
			this.aparato.setObservacionesPDA(ViewUtils.getStringView(this, R.id.observaciones_pda1, this.aparato.getObservacionesPDA()));
			aparato.setPendienteTraspaso(true);
		}
		if(this.aparato!=null &&Company.isHeras()&&!StringUtils.isEquals(aparato.getObservacionesPDA(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA()))){
			aparato.setObservacionesPDA(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA()));
			aparato.setPendienteTraspaso(true);
		}
		if(this.aparato!=null && Company.isAlcala() && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()))){
			aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()));
			aparato.setPendienteTraspaso(true);
		}

		// Rpa Autmatismos also counts as BaseRetec but is excluded, so it falls through to the
		// generic observaciones view.
		if(Company.isIberGruas() || (Company.isBaseRetec() && !Company.isRpaAutmatismos()) || Company.isPadilla() || Company.isKarbar() || Company.isReincar()){
            linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_libre, linea.getObservaciones()));
        }else if(Company.isCoinsa()) {
			linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones()));
		}else{
            linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones()));
        }

		if(Company.isTecvalift())
			linea.setObservacionesTelefono(ViewUtils.getStringView(this, R.id.observaciones_telefono_2, linea.getObservacionesTelefono()));
		else
			linea.setObservacionesTelefono(ViewUtils.getStringView(this, R.id.observaciones_telefono, linea.getObservacionesTelefono()));
		
		linea.setNumPartePDA(ViewUtils.getStringView(this, R.id.num_parte_pda, linea.getNumPartePDA()));
		
		if (Company.isDuplex()) {
			linea.setLibre4(ViewUtils.getSpinnerSelectionItem(this, R.id.select_reparacion).toString());
			
			linea.setLibre5(ViewUtils.getStringView(this, R.id.observaciones_reparacion, linea.getLibre5()));
			
			// The listener is registered each time the model is updated. Setting it replaces the
			// previous one, so only one is active at a time.
			Spinner select_reparacion = (Spinner) findViewById(R.id.select_reparacion);
			select_reparacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					// Only the exact label "Sí" enables the repair notes. Any other choice
					// disables the field and clears its text.
					if (ViewUtils.getSpinnerSelectionItem(FichaEngraseActivity.this, R.id.select_reparacion).toString().equals("Sí"))
						ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.observaciones_reparacion, true);
					else{
						ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.observaciones_reparacion, false);
						ViewUtils.fillString(FichaEngraseActivity.this, R.id.observaciones_reparacion, null);
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.observaciones_reparacion, false);
				}
			});
			
		}

		if (Company.isCoinsa()) {
			// For Coinsa check1 comes from a spinner position: position 1 means true and any other
			// position false. The current value maps to position 1 or 0 as the default.
			linea.setCheck1((ViewUtils.getSpinnerSelectionView(this, R.id.spAguaFoso4, linea.isCheck1() ? 1 : 0) == 1));
		}else
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.check1, linea.isCheck1()));

		linea.setLibre1(ViewUtils.getStringView(this, R.id.num_libre1, linea.getLibre1()));

		linea.setLibre2(ViewUtils.getStringView(this, R.id.num_libre2, linea.getLibre2()));

		linea.setVandalismo(ViewUtils.getBooleanView(this, R.id.vandalismo, linea.isVandalismo()));
		
		
		if (Company.isAsmon()) {
			linea.setSoloVisita(ViewUtils.getBooleanView(this, R.id.soloVisita, linea.isSoloVisita()));
		}

		// check1 is assigned again for Excelsior, Lazaro and Duplex. Duplex runs last here, so the
		// chkreparacion view decides its value.
		if (Company.isExcelsior()) {
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.pre_presupuesto, linea.isCheck1()));
			linea.setSelecFacturar(ViewUtils.getBooleanView(this, R.id.selecionado_facturar, linea.isSelecFacturar()));
		}
		
		if(Company.isLazaro()){
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.pre_presupuesto, linea.isCheck1()));
		}
		if (Company.isDuplex()) {
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.chkreparacion, linea.isCheck1()));
		}
		if (Company.isExcel() || Company.isGtc()) {
			linea.setSelecFacturar(ViewUtils.getBooleanView(this, R.id.selecionado_facturar, linea.isSelecFacturar()));
		}
		if (Company.isDomingo()) {
			linea.setCheckSeguridad(ViewUtils.getSpinnerView(this, R.id.select_seguridad, linea.getCheckSeguridad()));
		}
		if (Company.isGopla()) {
			linea.setReforma(ViewUtils.getBooleanView(this, R.id.reforma_completa, linea.isReforma()));
		}
		
		if (isElaluza) {
			linea.setLibre5(ViewUtils.getStringView(this, R.id.observaciones_edit_text, linea.getLibre5()));
		}
		
		if (Company.isBosa() || Company.isBosaWB()){
			linea.setLibre5(ViewUtils.getStringView(this, R.id.nota_interna, linea.getLibre5()));
		}
		
		if (Company.isBataller()) {
        	linea.setVandalismo(ViewUtils.getBooleanView(this, R.id.vandalismo_engrase_accion, linea.isVandalismo()));
			linea.setPresupuesto(ViewUtils.getBooleanView(this, R.id.observaciones_pda_chk, linea.isPresupuesto()));
		}
		
		if (Company.isErsce()) {
			linea.setLibre1(ViewUtils.getStringView(this, R.id.num_viajes_ersce, linea.getLibre1()));
		}
		// For Tecvalift, libre1 from the resolucion view overwrites the num_libre1 value read
		// earlier.
		if (Company.isTecvalift()) {
			linea.setLibre1(ViewUtils.getStringView(this, R.id.resolucion, linea.getLibre1()));
		}
		
		if(Company.isTecvalift()){
			linea.setCheckTelefono(ViewUtils.getSpinnerView(this, R.id.select_telefono_2, linea.getCheckTelefono()));
        	linea.setEstadoTelefono(ViewUtils.getSpinnerView(this, R.id.select_estado_telefono_2, linea.getEstadoTelefono()));
		}else{
			linea.setCheckTelefono(ViewUtils.getSpinnerView(this, R.id.select_telefono, linea.getCheckTelefono()));
			linea.setEstadoTelefono(ViewUtils.getSpinnerView(this, R.id.select_estado_telefono, linea.getEstadoTelefono()));
		}
		
		// RamaseGa stores its spinner selections in the free-text fields libre1 to libre5. These
		// overwrite the values read earlier from num_libre1 and num_libre2.
		if (Company.isRamaseGa()) {
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesInternas()));
			linea.setLibre1(ViewUtils.getSpinnerView(this, R.id.select_estado_alarma, linea.getLibre1()));
			linea.setLibre2(ViewUtils.getSpinnerView(this, R.id.select_estado_rescatador, linea.getLibre2()));
			linea.setLibre3(ViewUtils.getSpinnerView(this, R.id.select_estado_rescatador_2, linea.getLibre3()));
			linea.setLibre4(ViewUtils.getSpinnerView(this, R.id.estado_presupuesto, linea.getLibre4()));
			linea.setLibre5(ViewUtils.getSpinnerView(this, R.id.agua_foso, linea.getLibre5()));
		}

		if(isAmsa) {
			linea.setLibre5(ViewUtils.getSpinnerView(this, R.id.agua_foso, linea.getLibre5()));
		}
		
		// Soren replaces libre1, internal notes and check1 with its own views.
		if (isSoren) {
			linea.setLibre1(ViewUtils.getSpinnerView(this, R.id.select_estado_alarma, linea.getLibre1()));
			
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesInternas()));

			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.check1_soren, linea.isCheck1()));
		}
		
		// The companies listed here take internal notes from nota_interna. Nexoted, just below,
		// overwrites them again from the recordatorio view.
		if (Company.isExcel() || Company.isExcelsior() || Company.isIntegra() || Company.isEnier() || Company.isBeltran() || Company.isSigma() || Company.isSenkel()) {
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesInternas()));
		}

		if (Company.isNexoted()){
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.recordatorio_engrase, linea.getObservacionesInternas()));
		}
		
		// Sigma is excluded from the first branch of the chain above. Its two observation fields
		// are compared and saved here instead, and each change flags the aparato for transfer.
		if (this.aparato!=null && Company.isSigma() && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()))){
			aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()));
			aparato.setPendienteTraspaso(true);
		}
		if(this.aparato!=null && Company.isSigma() && !StringUtils.isEquals(aparato.getObservacionesPDA(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA()))){
			aparato.setObservacionesPDA(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA()));
			aparato.setPendienteTraspaso(true);
		}
		
		if (Company.isSigmaLift()) {
			linea.setLibre1(ViewUtils.getSpinnerView(this, R.id.libre1_sigma, linea.getLibre1()));
			// libre2 is kept only when libre1 is exactly "Obbligatorio". Otherwise it is cleared
			// to null.
			if(!StringUtils.isEquals(linea.getLibre1(), "Obbligatorio")) {
				linea.setLibre2(null);
			} else linea.setLibre2(ViewUtils.getSpinnerView(this, R.id.libre2_sigma, linea.getLibre2()));
		}
		
		// Only a non-empty machine-room type flags the aparato for transfer. Clearing the field
		// updates the value without setting the flag.
		if(Company.isMecano()){
			aparato.setTipoSalaMaquinas(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getTipoSalaMaquinas()));
			if(!StringUtils.isEmpty(aparato.getTipoSalaMaquinas())) {
				aparato.setPendienteTraspaso(true);
			}
		}

		// The RAE number and the cabin telephone are compared separately. Each one flags the
		// aparato for transfer only when it changed.
		if(aparato!=null && Company.isMaepa() && !StringUtils.isEquals(aparato.getNumRAE(), ViewUtils.getStringView(this, R.id.rae_maepa, aparato.getNumRAE()))){
            aparato.setNumRAE(ViewUtils.getStringView(this, R.id.rae_maepa, aparato.getNumRAE()));
            aparato.setPendienteTraspaso(true);
        }

        if(aparato!=null && Company.isMaepa() && !StringUtils.isEquals(aparato.getTelefono(), ViewUtils.getStringView(this, R.id.telefono_cabina_maepa, aparato.getTelefono()))){
            aparato.setTelefono(ViewUtils.getStringView(this, R.id.telefono_cabina_maepa, aparato.getTelefono()));
            aparato.setPendienteTraspaso(true);
        }
        
        if(Company.isRpaAutmatismos()){
        	linea.setPresupuestoObs(ViewUtils.getStringView(this, R.id.presupuesto_obs, linea.getPresupuestoObs()));
        }

        // The contact views exist only in layouts that show the presidente field, and the other
        // three roles are saved together with it.
        if(findViewById(R.id.nombre_presidente) != null) {
            updateContact("PRESIDENTE",R.id.nombre_presidente,R.id.piso_presidente,R.id.telefono_presidente,R.id.email_presidente);
            updateContact("SECRETARIO",R.id.nombre_secretario,R.id.piso_secretario,R.id.telefono_secretario,R.id.email_secretario);
            updateContact("PORTERO",R.id.nombre_portero,R.id.piso_portero,R.id.telefono_portero,R.id.email_portero);
            updateContact("CONTACTO",R.id.nombre_contacto,R.id.piso_contacto,R.id.telefono_contacto,R.id.email_contacto);
        }

        if(Company.isServel()) {
            RadioGroup tipo_alarma = ((RadioGroup) findViewById(R.id.tipo_alarma));
            if(tipo_alarma != null){
                // This does not read the current choice. It registers a listener, so tipoMarcaje
                // changes only on later taps. Ninguno clears it to null, and any other id leaves
                // it unchanged.
                tipo_alarma.setOnCheckedChangeListener((group, checkedId) -> {
                    if(linea != null) {
                        switch (checkedId) {
                            case R.id.rb_ninguno:
                                linea.setTipoMarcaje(null);
                                break;
                            case R.id.rb_tormenta:
                                linea.setTipoMarcaje("T");
                                break;
                            case R.id.rb_vandalismo:
                                linea.setTipoMarcaje("V");
                                break;
                        }
                    }
                });
            }
        }

        if(Company.isBaseRetec() && !Company.isPortesFernandez() && !Company.isIntegramatic() && !Company.isRpaAutmatismos()){
			// The default is 0, so an empty field stores zero changed batteries.
			linea.setNumPilasCam(ViewUtils.getIntView(this,R.id.pilas_cambiadas,0));
        }
        
		// The company-specific helpers run last, so any field they set overrides what was read
		// above.
		if (Company.isAndes() || Company.isPlenoVivir())
			updateModelAndes();

        if (Company.isBaseBertako())
			updateModelBertan();

        if (Company.isNexoted())
            updateModelNexoted();

		if(Company.isJaca())
			updateModelJaca();

		if(Company.isMalift())
			updateModelMalift();

		if(Company.isAscensoresMarin())
			updateModelAscensores();

		if(Company.isIlles())
			updateModelIlles();

    }
}
