package com.dorderel.app;

import android.app.Activity;
import android.widget.RadioGroup;
import com.dorderel.config.DorderelConfig;
import com.dorderel.models.Aparato;
import com.dorderel.models.Parte;
import com.dorderel.models.User;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;

/**
 * Form screen for a parte (work report). Its updateModel copies what the operator entered back
 * into the parte and its aparato, with many branches that apply only to particular companies.
 */
public class FichaParteActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {
    private Aparato aparato;
    private boolean isRamaseGava;
    private boolean isJohima;
    private boolean isSoren;
    private Parte parte;
    private boolean finalizadoman = false;

    /**
     * Reads the values of the form controls into the parte and aparato models and then
     * calls the helpers that update the model for each company.
     */
    private void updateModel() {
        // Several later blocks also write observacionesInternas, each from a different view, and
        // the last one that runs wins. For example, Dictator overwrites whatever the Excel/Ruiz,
        // Ruiz/Ascentec or RamaseGava branches stored. Keep this order when adding companies.
        if (DorderelConfig.dorderelConfig().showTabModificacion())
            updateModelModificacion();
        if (DorderelConfig.dorderelConfig().showTabObservacionesInternas())
            parte.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_libre, parte.getObservacionesInternas()));

        parte.setNumAviso(ViewUtils.getStringView(this, R.id.num_aviso, parte.getNumAviso()));
        parte.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, parte.getEmailPDA()));
        // These four companies show a combined photos-and-signatures checkbox instead of the plain
        // photos one. Both feed the same imprimirFotos flag.
        int id = Company.isABA() || Company.isCiasur() || Company.isMeleva() || Company.isReco() ?  R.id.imprimir_fotos_firmas : R.id.imprimir_fotos;
        parte.setImprimirFotos(ViewUtils.getBooleanView(this, id, parte.isImprimirFotos()));

        if (Company.isSerki())
            parte.setCesion(ViewUtils.getBooleanView(this, R.id.cesion, parte.isCesion()));

        // For Inyman, finalizado is forced to true unless finalizadoman is set. Only then is the
        // checkbox read, so the operator cannot clear it otherwise.
        if (!Company.isInyman())
            parte.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, parte.isFinalizado()));
        else if (finalizadoman)
            parte.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, parte.isFinalizado()));
        else parte.setFinalizado(true);

        if (Company.isHispalis()) {
            parte.setNumeroOT(ViewUtils.getStringView(this, R.id.num_ot_desde_parte, parte.getNumeroOT()));
        }

        parte.setResolucion(ViewUtils.getStringView(this, R.id.resolucion, parte.getResolucion()));

        if ((Company.isValida() || Company.isElevamon() || Company.permitirModificarObsPDAPrimeraPantalla())
                && !Company.isSigma() && !Company.isServiates()) {
            if (aparato != null && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()))) {
                ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservaciones());
                aparato.setPendienteTraspaso(true);
            }
        }

        if (Company.isRpaAutmatismos()) {
            parte.setPresupuestoObs(ViewUtils.getStringView(this, R.id.presupuesto_obs, parte.getPresupuestoObs()));
        }

        // These companies flag the aparato for transfer every time the form is saved, whether or
        // not the PDA observations changed.
        if (Company.isCoinsa() || Company.isHeras() || Company.isSigma()) {
            if (aparato != null) {
                aparato.setObservacionesPDA(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA()));
                aparato.setPendienteTraspaso(true);
            }
        }

        parte.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones2, parte.getObservaciones()));
        parte.setNumPartePDA(ViewUtils.getStringView(this, R.id.num_parte_pda, parte.getNumPartePDA()));
        parte.setVandalismo(ViewUtils.getBooleanView(this, R.id.vandalismo, parte.isVandalismo()));
        if (Company.isSigmaLift()) {
            parte.setEnAlmacen(ViewUtils.getBooleanView(this, R.id.CheckEnAlmacen, parte.getEnAlmacen()));
            parte.setEnProveedor(ViewUtils.getBooleanView(this, R.id.CheckEnProveedor, parte.getEnProveedor()));
        }

        // These companies also force finalizado to true, overriding whatever the checks above
        // stored. Bataller, further down, overrides it again from its own checkbox.
        if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
            parte.setFinalizado(true);
            parte.setPuntuacion(ViewUtils.getSpinnerSelectionView(this, R.id.spPuntuacion, parte.getPuntuacion()));
            if (Company.isEverest() || Company.isUtebo())
                parte.setObservacionesParado(ViewUtils.getStringView(this, R.id.descripcion_incidencia, parte.getObservacionesParado()));
        }
        if (Company.isEnier()) {
            parte.setPuntuacion(ViewUtils.getSpinnerSelectionView(this, R.id.spPuntuacion, parte.getPuntuacion()));
        }
        // This is an else-if, so aparato observaciones are taken from one field only. Tecvalift
        // uses observaciones2, shared with the parte observations; everyone else except Soren uses
        // observaciones_pda. PendienteTraspaso is raised only when the text actually changed.
        if (aparato != null && Company.isTecvalift() && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones2, aparato.getObservaciones()))) {
            aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones2, aparato.getObservaciones()));
            aparato.setPendienteTraspaso(true);
        }
        else if (aparato != null && !isSoren && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()))) {
            aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()));
            aparato.setPendienteTraspaso(true);
        }
        // Name, address and reference are typed by hand only for an aparato code the company
        // treats as uncoded. Coded aparatos keep the data they already have.
        if (Company.isAparatoIncodificado(parte.getCodigoAparato())) {
            parte.setNombreAparato(ViewUtils.getStringView(this, R.id.nombre_aparato, parte.getNombreAparato()));
            parte.setDomicilioAparato(ViewUtils.getStringView(this, R.id.domicilio_aparato, parte.getDomicilioAparato()));
            parte.setPoblacionAparato(ViewUtils.getStringView(this, R.id.poblacion_aparato, parte.getPoblacionAparato()));
            parte.setCodigoPostalAparato(ViewUtils.getStringView(this, R.id.codigo_postal_aparato, parte.getCodigoPostalAparato()));
            parte.setReferenciaAparato(ViewUtils.getStringView(this, R.id.referencia_aparato, parte.getReferenciaAparato()));
        }
        if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift()|| Company.isLaHulla()|| Company.isSoler()|| Company.isAPM()|| Company.isOctavio()) {
            parte.setDescripcionConcepto(ViewUtils.getStringView(this, R.id.concepto, parte.getDescripcionConcepto()));
        }
        // RamaseGava reads quality hours as a double and kilometres as text. Its internal notes
        // come from observaciones_internas, not from observaciones_libre.
        if (isRamaseGava) {
            parte.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte, parte.getKmsParte()));
            parte.setHorasCalidad(ViewUtils.getDoubleView(this, R.id.num_horas, parte.getHorasCalidad()));
            parte.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.motivo_horas, parte.getObservacionesCalidad()));
            parte.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas, parte.getObservacionesInternas()));
        }
        if (Company.isElcanLasso()) {
            parte.setHorasMaquina(ViewUtils.getIntView(this, R.id.num_horas_maquina, parte.getHorasMaquina()));
        }

        if (Company.isBosa() || Company.isBosaWB()) {
            parte.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.nota_interna, parte.getObservacionesCalidad()));
        } else if (Company.isSoren()) {
            parte.setObservacionesInternas(ViewUtils.getStringView(this, R.id.nota_interna, parte.getObservacionesInternas()));
        }
        if (Company.isExcel() || Company.isRuiz() || Company.isIntegra() || Company.isBeltran() || Company.isSigma())
            parte.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas, parte.getObservacionesInternas()));

        if (Company.isRuiz() || Company.isAscentec() || Company.isSenkel() || Company.isKronolift()) {
            parte.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas_avisos, parte.getObservacionesInternas()));
        }

        if (Company.isJaDelCampo()) {
            parte.setRecursoPreventivo(ViewUtils.getBooleanView(this, R.id.recurso_preventivo, parte.isRecursoPreventivo()));
        }

        // Mecano stores the key-room text in tipoSalaMaquinas. It is flagged for transfer whenever
        // that text is non-empty, even if unchanged.
        if (Company.isMecano()) {
            aparato.setTipoSalaMaquinas(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getTipoSalaMaquinas()));
            if (!StringUtils.isEmpty(aparato.getTipoSalaMaquinas()))
                aparato.setPendienteTraspaso(true);
        }

        if (Company.isDictator())
            parte.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_libre, parte.getObservacionesInternas()));

        if (Company.isArcangel() || Company.isGtc()) {
            parte.setFacturable(ViewUtils.getBooleanView(this, R.id.selecionado_facturar, parte.isFacturable()));
        }

        parte.setDni(ViewUtils.getStringView(this, R.id.dni, parte.getDni()));

        if (Company.isMaber()) {
            parte.setHorasCalidad(ViewUtils.getDoubleView(this, R.id.num_horas, parte.getHorasCalidad()));
            parte.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.descripcion_taller, parte.getObservacionesCalidad()));
        }

        if (Company.isElevan())
            parte.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.observaciones_edit_text, parte.getObservacionesCalidad()));

        // The key text is read only while the tecalamin box is checked. Unchecking it keeps the
        // previous llavin unchanged.
        if (isJohima && aparato != null) {
            aparato.setTecalamin(ViewUtils.getBooleanView(this, R.id.modif_llaves, aparato.isTecalamin()));
            if (aparato.isTecalamin())
                aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
        }

        // RAE number and cabin phone are compared separately, so the aparato is flagged for
        // transfer only when one of them really changed.
        if (aparato != null && Company.isMaepa() && !StringUtils.isEquals(aparato.getNumRAE(), ViewUtils.getStringView(this, R.id.rae_maepa, aparato.getNumRAE()))) {
            aparato.setNumRAE(ViewUtils.getStringView(this, R.id.rae_maepa, aparato.getNumRAE()));
            aparato.setPendienteTraspaso(true);
        }

        if (aparato != null && Company.isMaepa() && !StringUtils.isEquals(aparato.getTelefono(), ViewUtils.getStringView(this, R.id.telefono_cabina_maepa, aparato.getTelefono()))) {
            aparato.setTelefono(ViewUtils.getStringView(this, R.id.telefono_cabina_maepa, aparato.getTelefono()));
            aparato.setPendienteTraspaso(true);
        }

        parte.setFirmante(ViewUtils.getStringView(this, R.id.firmante, parte.getFirmante()));
        parte.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, parte.getPisoFirmante()));
        parte.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, parte.getIncidenciaFirma()));
        // RamaseGa keeps its stored estadoAparato here. RamaseGava recomputes it further down from
        // the result spinner, and Bataller reads it again from its own checkbox. The checkbox maps
        // checked to 1 and unchecked to 0.
        if (!Company.isRamaseGa())
            parte.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato, parte.getEstadoAparato() == 1) ? 1 : 0);
        // Duplex and APM fall back to an empty string, not to the stored value, so the previous
        // quality observations are not kept as the default.
        if (Company.isDuplex())
            parte.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.calidad_de_text, ""));
        if (Company.isAPM()) {
            parte.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.calidad_de_text, ""));
            parte.setCheck1(ViewUtils.getBooleanView(this, R.id.check1b, parte.isCheck1()));
        }
        else if (Company.isCoinsa()) {
            // Coinsa stores check1 as a spinner position. Position 1 means true and any other
            // position means false, so an existing true preselects position 1.
            parte.setCheck1(ViewUtils.getSpinnerSelectionView(this, R.id.spAguaFoso, parte.isCheck1() ? 1 : 0)  == 1);
        }
        else if (Company.isLazaro()) {
            parte.setCheck1(ViewUtils.getBooleanView(this, R.id.pre_presupuesto, parte.isCheck1()));
        }
        else parte.setCheck1(ViewUtils.getBooleanView(this, R.id.check1, parte.isCheck1()));

        if (Company.isElevan())
            parte.setPresupuesto(ViewUtils.getBooleanView(this, R.id.presupuestado, parte.isPresupuesto()));//Si sí, presupuestado
        // This relies on firmante and check1 already being read above. When check1 is ticked and
        // no signer was typed, the literal "Sello" is stored as the signer.
        if (Company.isAsvall()) {
            if (parte.isCheck1() && StringUtils.isEmpty(parte.getFirmante())) //Marcado check1 y sin firmante: firmante "Sello"
                parte.setFirmante("Sello");
        }
        if (isSoren)
            aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));

        // Valida and Ruiz read check1 again from check1b after the generic assignment above, so
        // their value comes from check1b.
        if (Company.isValida() || Company.isRuiz())
            parte.setCheck1(ViewUtils.getBooleanView(this, R.id.check1b, parte.isCheck1()));

        // The second operator is taken from the spinner only when the parte has none yet. A
        // preassigned operario2 is never replaced from this screen, and an empty selection stores
        // null.
        if (parte.getCodigoOperario2() == null) {
            User operario2 = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2); //Solo si no viene relleno
            parte.setCodigoOperario2(operario2==null ? null : operario2.getUsername());
        }

        if (Company.isValida() || Company.isElevamon()) {
            if (aparato != null && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()))) {
                aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()));
                aparato.setPendienteTraspaso(true);
            }
        }
        // Serviates copies observaciones_pda1 and flags the aparato on every save, with no change
        // check.
        if (Company.isServiates()) {
            if (aparato != null) {
                aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()));
                aparato.setPendienteTraspaso(true);
            }
        }

        // The contact block runs only when the layout contains the president field. All four roles
        // are then assumed to be present together.
        if (findViewById(R.id.nombre_presidente) != null) {
            updateContact("PRESIDENTE", R.id.nombre_presidente, R.id.piso_presidente, R.id.telefono_presidente, R.id.email_presidente);
            updateContact("SECRETARIO", R.id.nombre_secretario, R.id.piso_secretario, R.id.telefono_secretario, R.id.email_secretario);
            updateContact("PORTERO", R.id.nombre_portero, R.id.piso_portero, R.id.telefono_portero, R.id.email_portero);
            updateContact("CONTACTO", R.id.nombre_contacto, R.id.piso_contacto, R.id.telefono_contacto, R.id.email_contacto);
        }
        // For these companies the client code is copied from the aparato, not entered. Without an
        // aparato the parte keeps its current client code.
        if (Company.isAicon() || Company.isElevatex() || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp() || Company.isKronolift() || Company.isDepablosERP() || Company.isDurango()) {
            if (aparato != null)
                parte.setCodigoCliente(aparato.getCodigoCliente());
        }

        // Nothing is read from this group at this point. tipoMarcaje changes only when the
        // operator later picks another option. Storm ("T") clears vandalismo, vandalism ("V") sets
        // it, and "ninguno" clears the marcaje but leaves vandalismo as it was.
        if (Company.isServel()) {
            RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.tipo_alarma);
            if (mRadioGroup != null)
                mRadioGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
                    if (parte == null)
                        return;
                    switch (checkedId) {
                        case R.id.rb_ninguno:
                            parte.setTipoMarcaje(null);
                            break;
                        case R.id.rb_tormenta:
                            parte.setTipoMarcaje("T");
                            parte.setVandalismo(false);
                            break;
                        case R.id.rb_vandalismo:
                            parte.setTipoMarcaje("V");
                            parte.setVandalismo(true);
                            break;
                    }
                });
        }

        // Estado is derived from the result marcaje rather than the checkbox. "Parado" gives 0
        // (stopped) and any other value gives 1.
        if (isRamaseGava) {
            parte.setTipoMarcaje2(ViewUtils.getSpinnerView(this, R.id.select_est_apa_result, parte.getTipoMarcaje2()));
            parte.setTipoMarcaje(ViewUtils.getSpinnerView(this, R.id.select_est_apa_ori, parte.getTipoMarcaje()));
            if (parte.getTipoMarcaje2().equals("Parado"))
                parte.setEstadoAparato(0);
            else
                parte.setEstadoAparato(1);
        }
        if (Company.isSigma()) {
            if (aparato != null && !StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()))) {
                aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()));
                aparato.setPendienteTraspaso(true);
            }
        }
        parte.setObservacionesFacturacion(ViewUtils.getStringView(this, R.id.descFac, parte.getObservacionesFacturacion()));
        if (Company.isBataller()) {
            parte.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado_engrase_accion, parte.isFinalizado()));
            parte.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato_engrase_accion, parte.getEstadoAparato()== 1 ) ? 1 : 0);
            parte.setVandalismo(ViewUtils.getBooleanView(this, R.id.vandalismo_engrase_accion, parte.isVandalismo()));
        } else if (Company.isPlamber() || Company.isSolver() || Company.isTeide() || Company.isABA()) {
            parte.setEnviarPorEmail(ViewUtils.getBooleanView(this, R.id.enviarPorEmail, parte.isEnviarPorEmail()));
        } else if (Company.isDurango()) {
            // An empty spinner selection is stored as null rather than as an empty tipoParte.
            String tipoParte = (String) ViewUtils.getSpinnerSelectionItem(this,R.id.tipo_parte_spinner);
            parte.setTipoParte(!StringUtils.isEmpty(tipoParte)?tipoParte:null);
        }

        if (Company.isBaseRetec()) {
            parte.setFormaCobro(ViewUtils.getSpinnerView(this, R.id.forma_cobro, parte.getFormaCobro()));
        }

        if (Company.isCORCAN()) {
            parte.setCodigoDepartamento(ViewUtils.getSpinnerView(this, R.id.tipo_elevador, parte.getCodigoDepartamento()));
        }

        // This is an if/else chain, so at most one company-specific helper runs. The first
        // matching company wins, and Melco is checked first.
        if (Company.isMelco())
            updateModelMelco();

        else if (Company.isBaseRetec())
            updateModelRetec();
        else if (Company.isAisdel() || (Company.isBaseAisdel()))
            updateModelAisdel();
        else if (Company.isCCMedico())
            updateModelCCMedico();
        else if (Company.isYelamos())
            updateModelYelamos();
        else if (Company.isJaca())
            updateModelJaca();
        else if (Company.isOnLevel())
            updateModelOnlevel();
        else if (Company.isAndes() || Company.isPlenoVivir())
            updateModelAndes();
        else if (Company.isMalift())
            updateModelMalift();
    }
}
