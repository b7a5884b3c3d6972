package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import com.dorderel.config.DorderelConfig;
import com.dorderel.models.Aparato;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.utils.ViewUtils;
import java.text.DateFormat;

/**
 * Screen for a maintenance group (GrupoEngrase); loadModel is the single place that pushes the
 * group's state into the views, adjusted per company flag.
 */
public class FichaGrupoEngraseActivity extends Activity {

	private GrupoEngrase grupo = null;
	private boolean isOlder = false;
	private boolean isMecano;
	private boolean isInapelsa;
	private boolean isRubori;
	private boolean isVertitec;
	private boolean isRamaseGava;
	public static final String PARAM_TIPO = "PARAM_TIPO";
	/**
	 * Evaluated once per instance from the Company flags; these companies get editable dates and
	 * signature fields, and it is checked both at the start and again after the read-only block of
	 * loadModel.
	 */
	private final boolean allowModificarFechasFirmaEnEngrase = Company.isCORCAN() || Company.isNexoted() || Company.isABA() || Company.isMeleva() || Company.isReco() || Company.isAL2Gruas() || Company.isInel() || Company.isDurango() || Company.isExcelsior() || Company.isPuertasJurado();
	private Aparato primerAparato;
	private final IncidenciaItemSelectedListener incidenciaFirmaListener = new IncidenciaItemSelectedListener();

	/**
	 * Requires grupo to be set before the call; it is dereferenced without a null check
	 * throughout. Safe to call again: the no-realizable checkbox listener re-invokes it to refresh
	 * every view from the updated model.
	 */
	public void loadModel() {

        // Runs first so the start date filled from the maintenance lines is already in grupo when
        // the date fields are formatted further down.
        if (allowModificarFechasFirmaEnEngrase) {
            fillFechaInicioFromLineasEngrase();
            enableModificarFechasFirma();
        }

		DorderelConfig config = DorderelConfig.dorderelConfig();
		if (!config.hasPartesInternos()) {
			ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
		}

        // Uses the device's default locale and time zone, so the same date can show differently on
        // different devices.
        java.text.DateFormat dateFormat = java.text.DateFormat.getDateTimeInstance();

        if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
            ViewUtils.setVisibility(this, R.id.lb_fecha_inicio,View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_inicio,View.GONE);
            ViewUtils.setVisibility(this, R.id.lb_fecha_fin,View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_fin,View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_desplazamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);

            // These companies both hide the date frames and get the pause option;
            // configPausadoEngrase below may call configPausarEngrase a second time for the same
            // screen.
            configPausarEngrase();
        }

        if (Company.configPausadoEngrase()) {
            configPausarEngrase();
        }

        if (Company.isJaDelCampo()) {
            ViewUtils.setVisibility(this, R.id.recurso_preventivo, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.recurso_preventivo, grupo.isRecursoPreventivo());
        }

        if (Company.isManinter()) {
            ViewUtils.setVisibility(this, R.id.lb_fecha_inicio, View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
            ViewUtils.setVisibility(this, R.id.lb_fecha_fin, View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_desplazamiento, View.GONE);
        }

        // Only hides the button when the Durango flag and one of the other three flags are all
        // true at once.
        if (Company.isDurango() && (Company.isPadilla() || Company.isKarbar() || Company.isReincar())) {
            ViewUtils.setVisibility(this, R.id.btnSelectAparato, View.GONE);
        }

        if (Company.isValida()) {
            ViewUtils.setVisibility(this, R.id.btnSelect, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnSelectAparato, View.GONE);
        }

        // The hidden label id here is num_parte_pda_title, not lbl_num_parte_pda as in the other
        // blocks, so whichever label the layout has is covered.
        if (isMecano) {
            ViewUtils.setVisibility(this, R.id.num_parte_pda_title, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }

        if (Company.isTecvalift() || Company.isEnier() || Company.isABA() || Company.isMeleva() || Company.isReco()) {
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }

        if (Company.isMaquinas()) {
            ViewUtils.setVisibility(this, R.id.btnSelectAparato, View.GONE);
        }

        if (Company.isEC()) {
            ViewUtils.setVisibility(this, R.id.num_parte_pda_title, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }

        if(Company.isSerki()){
            ViewUtils.setOnClickListener(this, R.id.btnCesion, cesionClicklistener);
            ViewUtils.setVisibility(this, R.id.btnCesion, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.cesion, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.cesion, grupo.isCesion());
        }

        if(Company.isSerkiERP() || Company.isNeuliftInmape()){
            ViewUtils.setVisibility(this, R.id.cbnorealizable, View.VISIBLE);
            CheckBox cbNoRealizable = findViewById(R.id.cbnorealizable);

            if(cbNoRealizable != null){
               // Any change to the checkbox rewrites the signer fields in grupo and then reloads
               // the whole screen so every field reflects the new values.
               cbNoRealizable.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton Button, boolean isChecked) {
                        if(Button.isChecked()){
                            ViewUtils.setVisibility(FichaGrupoEngraseActivity.this,R.id.tvnorealizable, View.VISIBLE);
                            ViewUtils.setVisibility(FichaGrupoEngraseActivity.this,R.id.etnorealizable, View.VISIBLE);
                            // Marking the work as not doable fills in a placeholder signer and
                            // floor, sets signature incident 1 and clears the finished flag, so it
                            // cannot be closed as finished.
                            grupo.setFirmante("Ausente");
                            grupo.setPisoFirmante("-");
                            grupo.setIncidenciaFirma(1);
                            grupo.setNoRealizable(true);
                            grupo.setFinalizado(false);

                        }else{
                            ViewUtils.setVisibility(FichaGrupoEngraseActivity.this,R.id.tvnorealizable, View.GONE);
                            ViewUtils.setVisibility(FichaGrupoEngraseActivity.this,R.id.etnorealizable, View.GONE);
                            // Unchecking empties signer and floor and resets the incident to 0,
                            // but finalizado stays false; it is not restored to its earlier value.
                            grupo.setFirmante("");
                            grupo.setPisoFirmante("");
                            grupo.setIncidenciaFirma(0);
                            grupo.setNoRealizable(false);
                        }
                        // Recursion is bounded: loadModel registers this listener again but
                        // fillBoolean on line 140 runs after registration, so if it triggers the
                        // listener it sets the same state and reloads once more.
                        loadModel();
                    }
                });
            }
            // Setting the checked state after the listener is attached can fire onCheckedChanged
            // and overwrite signer data already stored in grupo.
            ViewUtils.fillBoolean(this, R.id.cbnorealizable, grupo.isNoRealizable());
            ViewUtils.fillString(this, R.id.etnorealizable, grupo.getObsNoRealizable());

        }

        if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isSoler() || Company.isLaplana() || Company.isOctavio()) {
            // Inside the group above, the concept fields stay hidden for RamaseGa even when one of
            // the outer flags matches.
            if (!Company.isRamaseGa()) {
                ViewUtils.setVisibility(this, R.id.conceptos_text, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.conceptos, View.VISIBLE);
            }
            // APM can never reach this check because it is not in the enclosing condition; the
            // same label is applied to APM only through other paths.
            if (Company.isSoler() || Company.isAPM()) {
                ViewUtils.setText(this, R.id.conceptos_text, "Tipo Hora:");
            }
            if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla()) {
                ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
            }

        }

		if (Company.isMaquinas() || Company.isPuertas()) {

            ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
            ViewUtils.setVisibility(this, R.id.frame_fechas, View.VISIBLE);
        }

        if (isRamaseGava) {
            ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
            ViewUtils.fillString(this, R.id.kms_parte, grupo.getKmsParte());
        }

        if (Company.isVilber()) {
            ViewUtils.fillString(this, R.id.dni, grupo.getDni());
            ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
        }

        if (Company.isEpsilon()) {
            ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
        }

        if (Company.isDuplex() || Company.isExtinsa()) {
            ViewUtils.setVisibility(this, R.id.panel, View.GONE);
            ViewUtils.setVisibility(this, R.id.textView1, View.GONE);
        }

        if (isRubori || Company.isExtinsa()) {
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }

        if (Company.isAL2Gruas()) {
            ViewUtils.setVisibility(this, R.id.piso_label, View.GONE);
            ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
        } else if (Company.isSarek()) {
            ViewUtils.setText(this, R.id.piso_label, "DNI");
        }

        if (grupo.getFechaInicio() != null) {
            ViewUtils.fillString(this, R.id.fecha_inicio, dateFormat.format(grupo.getFechaInicio()));
        }

        if (grupo.getFechaFin() != null) {
            ViewUtils.fillString(this, R.id.fecha_fin, dateFormat.format(grupo.getFechaFin()));
        }

        // When an edited end date exists it replaces the one written just above, so the field
        // shows the edited value.
        if (grupo.getFechaFinEdit() != null) {
            ViewUtils.fillString(this, R.id.fecha_fin, dateFormat.format(grupo.getFechaFinEdit()));
        }

		if (isInapelsa)
            ViewUtils.setVisibility(this, R.id.frame_desplazamiento, View.GONE);
		if (Company.isMaquinas())
            ViewUtils.setText(this, R.id.piso_label, "Departamento");
        else if (Company.isSorenEnergia()) {
            ViewUtils.setText(this, R.id.piso_label, "Per. Responsable");
        } else if (Company.isPuertas()) {
            ViewUtils.setText(this, R.id.piso_label, "Piso o Cargo");
        }
        if (Company.isIberGruas() || Company.isPadilla() || Company.isManinter() || Company.isKarbar() || Company.isReincar()) {
            ViewUtils.setText(this, R.id.piso_label, "Cargo");
        }

        if (Company.isISL() || Company.isCoinsa() || Company.isCSevilla() || Company.isAitana() || Company.isSesElevacion() || Company.isBadescu() || Company.isElevador() || Company.isAesur() || Company.isMaepa() || Company.isTarazona() || Company.isBSE() || Company.isDasan() || Company.isMoovintec() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isHerclem() || Company.isEMSI() || Company.isArtel() || Company.isAscel()) {
            if (Company.isISL()) {
                ViewUtils.setText(this, R.id.piso_label, "Cargo");
            }
            ViewUtils.setVisibility(this, R.id.btnContactos, View.GONE);
            // The pause button is only offered while the group has no end date; confirming just
            // closes the activity.
            if (grupo.getFechaFin() == null) {
                ViewUtils.setVisibility(this, R.id.btnPausar, View.VISIBLE);
                ViewUtils.setOnClickListener(this, R.id.btnPausar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FichaGrupoEngraseActivity.this);
                        builder.setMessage("¿Desea salir y pausar los mantenimientos?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes, (dialog, id) -> finish()).setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

                        builder.create().show();
                    }
                });

            }
        }

        if (Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP() || Company.isCentral() || Company.isOctavio() || Company.isScoteclift() || Company.isHoistEngineering() || Company.isElevabal()) {
            // Request codes 900 and 901 identify start and end in the date-time result handling;
            // they must stay distinct from 994–999.
            ViewUtils.setOnClickListener(this, R.id.fecha_inicio, v -> showDateTime(900, grupo.getFechaInicio()));
        }

        if (Company.isCentral() || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP() || Company.isOctavio() || Company.isScoteclift() || Company.isHoistEngineering() || Company.isElevabal()) {
            ViewUtils.setOnClickListener(this, R.id.fecha_fin, v -> showDateTime(901, grupo.getFechaFin()));
        }

        if (grupo.getFechaDesplazamiento() != null) {
            ViewUtils.fillString(this, R.id.fecha_desplazamiento, dateFormat.format(grupo.getFechaDesplazamiento()));
        }
        ViewUtils.fillBoolean(this, R.id.finalizado, grupo.isFinalizado());

        ViewUtils.fillString(this, R.id.email_pda, grupo.getEmailPDA());

        ViewUtils.fillBoolean(this, R.id.imprimir_fotos, grupo.isImprimirFotos());
        if (Company.isBaseRetec() || Company.isAlapontSL()) {
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
        } else if (Company.isElevan()) {

            ViewUtils.fillBoolean(this, R.id.imprimir_fotos, true);
        }

        ViewUtils.fillString(this, R.id.num_parte_pda, grupo.getNumPartePDAGrupo());
        ViewUtils.fillString(this, R.id.firmante, grupo.getFirmante());
        ViewUtils.fillString(this, R.id.piso_firmante, grupo.getPisoFirmante());

        // Solo se rellena el spinner con la lista propia si el parte ya tiene fecha de fin.
        if (Company.isCamprubiDorderelE() && grupo.getFechaFin() != null) {
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
        }

        if ((Company.isAndes() || Company.isPlenoVivir()) && grupo.getFechaFin() != null) {
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_andes);
        }

        // The incident is stored as a spinner position, so changing the order in any of the arrays
        // changes what saved values mean.
        ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, grupo.getIncidenciaFirma());

		//Activa en mobile el enviar o no por email
		if (Company.isPlamber() || Company.isSolver() || Company.isABA()) {
            ViewUtils.setVisibility(this, R.id.enviarPorEmail, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.enviarPorEmail, grupo.isEnviarPorEmail());
        }

        if (grupo.getFechaEntrada() != null) {
            ViewUtils.fillString(this, R.id.fecha_entrada, dateFormat.format(grupo.getFechaEntrada()));
        }

        if (grupo.getFechaSalida() != null) {
            ViewUtils.fillString(this, R.id.fecha_salida, dateFormat.format(grupo.getFechaSalida()));
        }

        if (Company.isAsvall()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, getString(R.string.ticket_sello));
            ViewUtils.fillBoolean(this, R.id.check1, grupo.isCheck1());
        } else if (Company.isBosa() || Company.isBosaWB()) {
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
        } else if (Company.isInyman()) {
            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
        } else if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isSoler() || Company.isLaplana() || Company.isAPM() || Company.isOctavio()) {
            ViewUtils.fillString(this, R.id.concepto, grupo.getDescripcionConcepto());
            if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla()) {
                ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            }
        } else if (Company.isMacpuarsa()) {
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }

        if (Company.isExtinsa()) {
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
        }

        if (Company.isAsvall() || isVertitec || Company.isSoler() || (Company.isAsmon() && isOlder) || Company.isDictator() || Company.isErsce()) {
            ViewUtils.setVisibility(this, R.id.frame_fechas, View.VISIBLE);
        }

        // A group with an end date is treated as closed: none of the edit listeners in the block
        // below are attached.
        boolean modoSoloLectura = grupo.getFechaFin() != null;
        if (!modoSoloLectura) {
            // The incident spinner only reacts to changes while the group is still open; in a
            // closed group, changing it updates nothing.
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.incidencia_firma, incidenciaFirmaListener);

            TextView fechaEntrada = (TextView) findViewById(R.id.fecha_entrada);

            if (fechaEntrada != null) {
                // Codes 998, 999 and 997 (travel dialog) choose which date the picker result is
                // written to.
                fechaEntrada.setOnClickListener(v -> showDateTime(998, grupo.getFechaEntrada()));
            }

            TextView fechaSalida = (TextView) findViewById(R.id.fecha_salida);
            if (fechaSalida != null) {

                fechaSalida.setOnClickListener(v -> showDateTime(999, grupo.getFechaSalida()));
            }

            TextView fechaDesplazamiento = (TextView) findViewById(R.id.fecha_desplazamiento);

            if (fechaDesplazamiento != null) {
                // The travel date can be edited only when the config allows it or for these two
                // companies.
                if (DorderelApplication.getConfig().isPermitirModificarDesplazamiento() || Company.isYelamos() || Company.isOctavio())
                    fechaDesplazamiento.setOnClickListener(v -> showDialog(997));
            }

            if (Company.isCentral())
                ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);

            ImageButton btnAddCotnacto = (ImageButton) findViewById(R.id.btnContactos);
            if (btnAddCotnacto != null)
                btnAddCotnacto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectContacto(false);
                    }
                });

            ImageButton btnAddEmail = (ImageButton) findViewById(R.id.btnEmails);
            if (btnAddEmail != null)
                btnAddEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectContacto(true);
                    }
                });

            ImageButton btnConceptos = (ImageButton) findViewById(R.id.btnConceptos);
            if (btnConceptos != null)
                btnConceptos.setOnClickListener(v -> {
                    if (Company.isAPM()) {
                        final Intent i2 = new Intent(this, ConceptosList.class);
                        i2.putExtra(ConceptosList.PARAM_TIPO, "T");
                        // Request code 7 returns the selected concept; APM passes tipo "T" to
                        // filter the list.
                        startActivityForResult(i2, 7);
                    } else {
                        startActivityForResult(new Intent(FichaGrupoEngraseActivity.this, ConceptosList.class), 7);
                    }
                });

        }

        // Runs outside the read-only check, so these companies can change the travel date even on
        // a closed group, using code 994.
        if (allowModificarFechasFirmaEnEngrase) {
            ViewUtils.setOnClickListener(this, R.id.fecha_desplazamiento, v -> ViewUtils.showDateTime(this, grupo.getFechaDesplazamiento(), 994));
        }

        // Cume24 gets start, end and travel pickers regardless of read-only mode; codes 995, 996
        // and 994 map to those three dates.
        if (Company.isCume24()) {
            TextView fechaInicio = (TextView) findViewById(R.id.fecha_inicio);
            if (fechaInicio != null) {
                fechaInicio.setOnClickListener(v -> ViewUtils.showDateTime(this, grupo.getFechaInicio(), 995));
            }

            TextView fechaFin = (TextView) findViewById(R.id.fecha_fin);
            if (fechaFin != null) {
                fechaFin.setOnClickListener(v -> ViewUtils.showDateTime(this, grupo.getFechaFin(), 996));
            }

            TextView fechaDesplazamiento = (TextView) findViewById(R.id.fecha_desplazamiento);
            if (fechaDesplazamiento != null) {
                fechaDesplazamiento.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.showDateTime(FichaGrupoEngraseActivity.this, grupo.getFechaDesplazamiento(), 994);
                    }
                });
            }

        }

        if (Company.activarModuloFacturacion()) {
            loadFacturacion();
        }

        if (Company.isYelamos()) {
            loadModelYelamos();
        }

        if (Company.isAPM() || Company.isVilber() || Company.isDuplex()) {

            ViewUtils.setVisibility(this, View.VISIBLE, R.id.calidad_de, R.id.calidad_de_text);
            ViewUtils.fillString(this, R.id.calidad_de_text, grupo.getObservacionesCalidad());

            if (Company.isVilber()) {
                ViewUtils.setText(this, R.id.calidad_de, "Cargo");
            }

            if (Company.isDuplex()) {
                ViewUtils.setText(this, R.id.calidad_de, getString(R.string.rut_de_firmante));
                // Fills the same field a second time with the same value as line 420; only the
                // label differs for Duplex.
                ViewUtils.fillString(this, R.id.calidad_de_text, grupo.getObservacionesCalidad());
            }
        }

        // The lookup is repeated because the layout may not contain the button; every other
        // company hides it.
        if (findViewById(R.id.btnAddContacto) != null) {
            if (Company.isPhilbert()) {
                findViewById(R.id.btnAddContacto).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editContacto(null);
                    }
                });

            } else {
                findViewById(R.id.btnAddContacto).setVisibility(View.GONE);
            }
        }

        if (Company.hasCuestionarios()) {
            Button btnCuestionario = findViewById(R.id.btnCuestionario);
            if (btnCuestionario != null) {
                btnCuestionario.setVisibility(View.VISIBLE);
                btnCuestionario.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askCuestionario();
                    }
                });
            }
        }

        if (Company.isBaseRetec()) {
            if (!Company.isPuertasJurado()) {
                ViewUtils.setVisibility(this, R.id.forma_cobro_frame, View.VISIBLE);
                ViewUtils.setSpinnerItem(this, R.id.forma_cobro, grupo.getFormaCobro());
                // The price is recalculated on every load, using the payment method just placed in
                // the spinner.
                calculaPrecioRetec();
            }
            // Because of the precedence of ! over ||, Integramatic and RpaAutmatismos always get
            // the pause option, even together with the PortesFernandez flag.
            if (!Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
                configPausarEngrase();
            }
        }

        if (Company.isPlamber()){
            primerAparato = getFirstAparato();
        }

        // Only the first matching company loader runs; the order of this chain decides the winner
        // when more than one flag is true.
        if (Company.isMalift()) {
            loadModelMalift();
        } else if (Company.isMelco()) {
            loadModelMelco();
        } else if (Company.isAsmen()) {
            loadModelAsmen();
        } else if (Company.isScoteclift() || Company.isHoistEngineering()) {
            loadModelScoteclift();
        } else if (Company.isNexoted()) {
            loadModelNexoted();
        } else if (Company.isAisdel() || Company.isBaseAisdel()) {
            loadModelAisdel();
        } else if (Company.isCCMedico()) {
            loadModelCCMedico();
        } else if (Company.isOmegaTarraco()) {
            loadModelOmegaTarraco();
        } else if (Company.isIMCA()) {
            loadModelImca();
        } else if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
            loadModelPortes();
        }

        // Closes the keyboard last, because the listeners and fields set above may have given an
        // input field focus.
        ViewUtils.hideKeyboard(this);
    }
}
