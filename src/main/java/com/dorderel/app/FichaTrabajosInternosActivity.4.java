package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.dorderel.data.DataContext;
import com.dorderel.models.Administrador;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Card;
import com.dorderel.models.CausasAviso;
import com.dorderel.models.Cliente;
import com.dorderel.models.Contacto;
import com.dorderel.models.EfectosAviso;
import com.dorderel.models.Engrase;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.ResolucionAviso;
import com.dorderel.models.TipoAviso;
import com.dorderel.models.Zona;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.UIAdminHelper;
import com.dorderel.utils.UIClientHelper;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Screen for one internal work line (linea) of an aviso. Almost every block is switched on by a
 * Company check or an is* flag, so a field's final visibility and label depend on which block runs
 * last for that company.
 */
public class FichaTrabajosInternosActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

    private Cliente cliente;
    private Aparato aparato;
    private Aviso aviso;
    private LineaAviso linea;
    private Administrador admin;
    private Card card;
    private boolean isNewAviso;
    private boolean isNewAvisoAtrapamiento;
    private boolean isNewLine;
    private boolean isCodigoBarrasActivo;
    private String motivoAviso;
    private String onlineInfo;
    private boolean isExcelsior;
    private boolean isMaber;
    private boolean isElaluza;
    private boolean isInapelsa;
    private boolean isInyman;
    private boolean isDepablos;
    private boolean isMecano;
    private boolean isAberlift;
    private boolean isAsvall;
    private boolean isSoren;
    private boolean isRycam;
    private boolean isJohima;
    private boolean isRamaseGava;
    private boolean isCamprubi;
    private boolean isPhilbert;
    private boolean isPuertas;
    private boolean isBeltran;
    private boolean isGexxi;
    private boolean isMacPuarsa;
    private boolean isVertitec;

    private Zona zonaAviso;
    private IncidenciaItemSelectedListener incidenciaFirmaListener = new IncidenciaItemSelectedListener();
    private View.OnClickListener searchDescripcionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTipoAviso();
        }
    };

    private UIAdminHelper adminHelper;
    private UIClientHelper clientHelper;

    /**
     * Copies the aviso, its linea, the aparato and the company-specific flags into the form.
     * Several listeners below call this again after changing linea (vandalismo, deleting averías),
     * so every step must be safe to repeat: fills overwrite, and listeners are set again rather
     * than stacked.
     */
    private void loadModel() {

        DateFormat fechaFormat = DateFormat.getDateTimeInstance();
        Engrase engrase = null;
        String infoZona = null;

        if (Company.isBidea() || Company.isMitopu()) {
            // Uses the current engrase for the aparato, falling back to the previous month's.
            // Either may be null, and infoZona must accept that.
            engrase = DataContext.getEngrases().getByCodigoAparato(aparato.getCodigoAparato());
            if (engrase == null)
                engrase = DataContext.getEngrases().getByCodigoAparatoMesAnterior(aparato.getCodigoAparato());
            infoZona = getInfoZona(zonaAviso, engrase);
        }


        // GeXXI shows the second id instead of the aviso number.
        ViewUtils.fillString(this, R.id.num_aviso, !Company.isGeXXI() ? aviso.getNumAviso() : aviso.getId2());
        ViewUtils.fillString(this, R.id.fechaAviso, fechaFormat.format(aviso.getFechaAviso()));

        loadServicios();
        if (Company.isServipresion()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.solucion_tipo, R.id.solucion_tipo_text);
            ViewUtils.fillString(this, R.id.solucion_tipo_text, "Estado");
            ViewUtils.setSpinnerItem(this, R.id.solucion_tipo, linea.getValSer1());
        }
        if (Company.isBataller()) {
            ViewUtils.setVisibility(this, R.id.finalizadoEnFirma, View.GONE);
            ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
        }
        if (Company.isValida()) {
            ViewUtils.setText(this, R.id.servicio24h, "Servicio Fuera de Horario");
        }
        if (Company.isEpsilon()) {
            ViewUtils.setText(this, R.id.btnAddMaterial, "Mi almacén");

        }
        if (Company.isPhilbert()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.conflictivo, R.id.atrapamiento, R.id.festivo, R.id.servicio24h);
        }
        if (Company.isKeyLift()) {
            ViewUtils.setVisibility(this, R.id.lbl_num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, View.GONE, R.id.finalizado, R.id.finalizadoEnFirma);
            ViewUtils.setVisibility(this, View.VISIBLE,
                    R.id.solucion_tipo, R.id.solucion_tipo_text,
                    R.id.trabajos_situacion_text, R.id.trabajos_situacion);
            // codigoParametro2 holds the spinner position as text, the same value written back by
            // the listener below. Null selects position 0. A non-numeric value throws
            // NumberFormatException.
            ViewUtils.setSpinnerItem(this, R.id.solucion_tipo, linea.getCodigoParametro2() == null ? 0 : Integer.valueOf(linea.getCodigoParametro2()));
            Spinner spSolTipo = (Spinner) findViewById(R.id.solucion_tipo);
            ViewUtils.fillString(this, R.id.trabajos_situacion, linea.getCodigoParametro());
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
            if (spSolTipo != null) {
                spSolTipo.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Spinner positions 1, 2 and 3 count as finished. The checkbox,
                        // linea.finalizado and codigoParametro2 are all updated so the next load
                        // shows the same state. For example, position 2 stores "2" and marks the
                        // line finished.
                        ViewUtils.fillBoolean(FichaTrabajosInternosActivity.this, R.id.finalizado, i == 1 || i == 2 || i == 3);
                        linea.setFinalizado(i == 1 || i == 2 || i == 3);
                        linea.setCodigoParametro2(String.valueOf(i));
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        }
        if (Company.isAlandalus()) {
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
        }
        if (Company.isCoyma()) {
            ViewUtils.setVisibility(this, R.id.lblNumPedido, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.numPedido, View.VISIBLE);
            ViewUtils.fillString(this, R.id.numPedido, linea.getNumPedido());
        }
        if (isRamaseGava) {
            ViewUtils.setText(this, R.id.fechaAviso_text, "Fecha Recepción");
            if (aviso.getFechaAsignacion() != null) {
                ViewUtils.fillString(this, R.id.fechaAsignacion, fechaFormat.format(aviso.getFechaAsignacion()));
            }
            ViewUtils.setFocusable(this, R.id.tipoNormal, false);
            ViewUtils.setFocusable(this, R.id.tipoParado, false);
            ViewUtils.setFocusable(this, R.id.tipoIncidencia, false);
        }

        ViewUtils.fillString(this, R.id.codigoAparato, aviso.getCodigoAparato());
        if (Company.permitirModificarObsPDAPrimeraPantalla() || Company.isHeras()) {
            if (Company.isHeras()) {
                ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservacionesPDA());
            } else {
                ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservaciones());
            }
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.observaciones_pda_chk1, R.id.observaciones_pda_text1, R.id.observaciones_pda1);
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk1, new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    ViewUtils.setEnabled(FichaTrabajosInternosActivity.this, R.id.observaciones_pda1, checked);
                    // Unticking discards edits: observaciones are reloaded from the stored aparato
                    // and the pending-transfer mark is cleared, so nothing edited here is sent.
                    if (!checked && aparato != null) {
                        Aparato tempAparato = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        aparato.setObservaciones(tempAparato.getObservaciones());
                        ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.observaciones_pda1, tempAparato.getObservaciones());
                        aparato.setPendienteTraspaso(false);
                    }
                }
            });
        }

        if (Company.isDuplex()) {
            ViewUtils.fillString(this, R.id.codigoAparato, aviso.getReferenciaAparato());
            if (!StringUtils.isEmpty(aviso.getTipoDescripcion())) {
                TipoAviso tipoAviso = DataContext.getTipoAviso().getById(aviso.getTipoDescripcion());
                if (tipoAviso != null)
                    ViewUtils.fillString(this, R.id.tipo_Aviso, tipoAviso.getDescripcion());
            }
            ViewUtils.fillString(this, R.id.tipo_aviso_text, "Tipo de Servicio");
        }

        if (Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP() || Company.isCentral()) {
            ViewUtils.setOnClickListener(this, R.id.fecha_inicio, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 900 identifies the start-date picker, and 901 below the
                    // end-date picker. Both open on fechaInicio.
                    showDateTime(900, linea.getFechaInicio());
                }
            });
        }

        if (Company.isCentral() || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP()) {
            ViewUtils.setOnClickListener(this, R.id.fecha_fin, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateTime(901, linea.getFechaInicio());
                }
            });
        }

        String infoAparato = null;
        // For an unregistered aparato code the summary comes from the aviso itself, and the fields
        // are shown separately further down.
        if (aparato != null && !Company.isAparatoIncodificado(aviso.getCodigoAparato())) {
            infoAparato = aparato.getInfo(true, !Company.isIberGruas(), true,
                    !isVertitec && !Company.isIberGruas() && !Company.isEdelPeru() && !Company.isAndes() && !Company.isPlenoVivir()
                            && !Company.isDuplex() && !Company.isAscentec() && !Company.isIberoascensores() && !Company.isElcanLasso(),
                    Company.isBosa() || Company.isBosaWB(), infoZona, true, isGexxi, Company.isGopla());
        } else {
            infoAparato = aviso.getInfoAparato();
        }

        if (isVertitec && aparato != null) {
            // Cliente is loaded only when none was passed in, and only to add the payment method
            // line.
            if (cliente == null)
                cliente = DataContext.getClientes().getByCodigo(aparato.getCodigoCliente());
            if (cliente != null && !StringUtils.isEmpty(cliente.getCodigoRemesaRep())) {
                // infoAparato can be null here if the aviso had no info, and string concatenation
                // would then begin with "null".
                infoAparato += "\n" + getString(R.string.forma_pago) + " " + DataContext.getRemesas().getDescripcion(cliente.getCodigoRemesaRep());
            }
        }
        if (Company.isExtinsa()) {
            if (card != null && !StringUtils.isEmpty(card.getUsuarioId())) {
                infoAparato += "\nPlanifica: " + card.getUsuarioId();
            }
        }

        if (Company.isDuplex()) {
            if (aparato != null) {
                if (!StringUtils.isEmpty(aparato.getTipoContrato())) {
                    infoAparato = infoAparato + "\n" + DorderelApplication.getAppContext().getText(R.string.contrato).toString() + aparato.getTipoContrato();
                }
                if (aparato.getFechaUltimoEngrase() != null) {
                    infoAparato = infoAparato + "\n" + DorderelApplication.getAppContext().getText(R.string.ultimo_engrase).toString() + " " + StringUtils.getStringDate(aparato.getFechaUltimoEngrase());
                }
                if (!StringUtils.isEmpty(aviso.getTipoDescripcion())) {
                    infoAparato = infoAparato + "\n Tipo servicio: " + aviso.getTipoDescripcion();
                }

            }

        }
        if (Company.isEnier()) {
            if (aviso.isGarantia()) {
                infoAparato = infoAparato + "\n** GARANTÍA **";
            }
        }

        if (Company.isAsmon()) {
            ViewUtils.setText(this, R.id.servicio24h, getResources().getText(R.string.aviso_guardia).toString());
        }
        if (Company.isPhilbert()) {
            ViewUtils.setVisibility(this, R.id.observaciones_pda_first_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_first, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones_pda_first, aparato.getObservaciones());
            ViewUtils.setVisibility(this, R.id.lbl_num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
        }
        if (Company.isRekalde()) {
            ViewUtils.setVisibility(this, R.id.observaciones_libre_text, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getObservaciones());
            ViewUtils.setVisibility(this, R.id.observaciones_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.GONE);
            ViewUtils.setFocusable(this, R.id.observaciones_libre, false);
        }
        if (Company.isIberGruas()) {
            ViewUtils.setVisibility(this, View.GONE,
                    R.id.atrapamiento, R.id.conflictivo,
                    R.id.servicio24h, R.id.festivo,
                    R.id.panel_cb, R.id.piso_aviso,
                    R.id.piso_aviso_text, R.id.estadoAparato,
                    R.id.btnCodigoBarras, R.id.info_marcaje);
        }
        if (Company.isAlapont()) {
            if (aparato != null && !StringUtils.isEmpty(aparato.getTelefono())) {
                ViewUtils.setVisibility(this, View.VISIBLE, R.id.frame_info, R.id.frame_telefono_cabina);
                ViewUtils.setText(this, R.id.telefono_cabina, aparato.getTelefono());
                ViewUtils.setOnClickListener(this, R.id.btnCallCabina, callClicklistener);
            }
        }

        if (Company.isPortisa()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Puerta");
            ViewUtils.setText(this, R.id.atrapamiento, "Urgencia");
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones de la Puerta");
        }


        if (Company.isExtinsa()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
            ViewUtils.setVisibility(this, View.GONE,
                    R.id.atrapamiento, R.id.conflictivo, R.id.festivo,
                    R.id.lblParado, R.id.tipoAviso,
                    R.id.info_marcaje, R.id.estadoAparato);
            ViewUtils.setVisibility(this, R.id.frame_telefonos, View.VISIBLE);

            if (aparato != null) {
                ViewUtils.fillString(this, R.id.telefono_apa1, aparato.getTelefono());
                ViewUtils.fillString(this, R.id.telefono_apa2, aparato.getTipoTelefono());
                ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa1, callClicklistener);
                ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa2, callClicklistener);

                ViewUtils.fillString(this, R.id.observaciones_internas, aparato.getObservaciones());
                ViewUtils.fillString(this, R.id.observaciones_internas, aparato.getObservaciones());
                ViewUtils.setFocusable(this, R.id.observaciones_internas, false);
                ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getTipoParacaidas());
                ViewUtils.setFocusable(this, R.id.observaciones_libre, false);

                ViewUtils.setTextChangedWatcherOnce(this, R.id.observaciones, saveDataTextWatcherListener);
                ViewUtils.setTextChangedWatcherOnce(this, R.id.observaciones_internas, saveDataTextWatcherListener);
            }
        }

        if (Company.isIberGruas())
            ViewUtils.setText(this, R.id.piso_label, "Cargo");
        if (Company.isISL() || Company.isArcangel()) {
            if (Company.isISL()) {
                ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
                ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones Instalación");
                ViewUtils.setText(this, R.id.piso_label, "Cargo");
                ViewUtils.setVisibility(this, View.GONE, R.id.atrapamiento, R.id.conflictivo,
                        R.id.servicio24h, R.id.festivo, R.id.panel_cb,
                        R.id.piso_aviso, R.id.piso_aviso_text,
                        R.id.estadoAparato, R.id.btnContactos,
                        R.id.btnCodigoBarras);
            }

            if (linea.getFechaFin() == null) {
                ViewUtils.setVisibility(this, R.id.btnPausar, View.VISIBLE);
                ViewUtils.setOnClickListener(this, R.id.btnPausar, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FichaTrabajosInternosActivity.this);
                        dialogBuilder.setMessage("¿Desea salir y pausar el aviso?")
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        updateModel();

                                        DataContext.getAvisos().update(linea);
                                        DataContext.getAvisos().update(aviso);
                                        finish();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert = dialogBuilder.create();
                        alert.show();
                    }
                });
            }
        }
        if (isAsvall && aparato != null) {
            ViewUtils.setVisibility(this, R.id.frame_comercial, View.VISIBLE);
            if (StringUtils.isEmpty(ViewUtils.getStringView(this, R.id.comercial, null))) {
                Zona zona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
                if (zona != null && !StringUtils.isEmpty(zona.getCodigoOperario3())) {
                    ViewUtils.fillString(this, R.id.comercial, DataContext.getUsers().getName(zona.getCodigoOperario3()));
                    ViewUtils.setOnClickListener(this, R.id.btnCallCom, callClicklistener);
                }
            }
        }

        if (Company.isEnier()) {
            ViewUtils.setText(this, R.id.tvPuntuacion, "Tipo de hora");
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.tvPuntuacion, R.id.spPuntuacion);
            ViewUtils.setSpinnerItem(this, R.id.spPuntuacion, linea.getPuntuacion());
        }

        if (isGexxi) {
            if (!StringUtils.isEmpty(aviso.getPrioridad())) {
                if (StringUtils.isEquals("N", aviso.getPrioridad())) {
                    infoAparato += "\n" + getString(R.string.tipo_prioridad) + " Normal";
                } else if (StringUtils.isEquals("M", aviso.getPrioridad())) {
                    infoAparato += "\n" + getString(R.string.tipo_prioridad) + " Media";
                } else if (StringUtils.isEquals("U", aviso.getPrioridad())) {
                    infoAparato += "\n" + getString(R.string.tipo_prioridad) + " Urgente";
                } else if (StringUtils.isEquals("R", aviso.getPrioridad())) {
                    infoAparato += "\n" + getString(R.string.tipo_prioridad) + " Rescate";
                }
            }

            ViewUtils.fillSpinner(this, R.id.estado_aviso, R.array.estados_gexxi, R.array.estados_gexxi_array);
            ViewUtils.setText(this, R.id.motivo_text, getString(R.string.motivo_gexxi));
            ViewUtils.setSpinnerItem(this, R.id.estado_aviso, linea.getEstadoAviso());
            ViewUtils.fillBoolean(this, R.id.estadoAparato_gexxi, linea.getEstadoAparato() == 1);

        }
        if (Company.isPhilbert()) {
            boolean firstTimeEntry = true;
            // Falls back to the aviso's aparato code when no aparato was loaded.
            String codAparato = aparato != null ? aparato.getCodigoAparato() : aviso.getCodigoAparato();
            List<TipoAviso> tipoAvisoList = DataContext.getTipoAviso().getByCodigoAparato(codAparato);
            for (TipoAviso tipo : tipoAvisoList) {
                // The heading is added once, before the first tipo. An empty list adds nothing.
                if (firstTimeEntry)
                    infoAparato += "\nTipo de asistencias:";
                infoAparato += "\n" + tipo.getDescripcion();
                firstTimeEntry = false;
            }
        }

        if (Company.isRac()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
            ViewUtils.setText(this, R.id.observaciones_pda_first_text, "Observaciones de la instalación");
            ViewUtils.setVisibility(this, R.id.piso_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.piso_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnContactos, View.GONE);
            ViewUtils.setText(this, R.id.piso_label, "Matrícula");
        }
        if (Company.isInmape() || Company.isSerkiERP() || Company.isHerco()) {
            ViewUtils.fillString(this, R.id.festivo, "Plus");
        }
        if (Company.isErsce() && aviso.isRevisionEspecial()) {
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            ViewUtils.fillString(this, R.id.nota_text, "Observaciones de Revisión Especial");
            ViewUtils.fillString(this, R.id.nota_interna, aviso.getObservacionesRevisionEspecial());
        }
        if (Company.isBosa() || Company.isBosaWB() || Company.isExcel()) {
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            if (!Company.isExcel()) {
                ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesAscensor());
            } else {
                ViewUtils.fillString(this, R.id.nota_text, "Notas Aparato");
                ViewUtils.setFocusable(this, R.id.nota_interna, false);
                ViewUtils.setFocusable(this, R.id.observaciones_pda, false);
                ViewUtils.setEnabled(this, R.id.observaciones_pda, true);

            }
        }

        // Online info is appended for every company except Bidea and Mitopu, which build their own
        // zone and engrase lines instead.
        if (!StringUtils.isEmpty(onlineInfo) && !Company.isBidea() && !Company.isMitopu()) {
            infoAparato += onlineInfo;
        }


        if (Company.isBidea() || Company.isMitopu()) {
            ViewUtils.setVisibility(this, R.id.modif_llaves, View.VISIBLE);
            ViewUtils.setFocusable(this, R.id.modif_llaves, false);
            ViewUtils.fillString(this, R.id.modif_llaves, "Contrato de Mantenimiento");
            // A tipoEngraseCabina of "A" marks the maintenance-contract box.
            if (aparato.getTipoEngraseCabina() != null && aparato.getTipoEngraseCabina().equals("A"))
                ViewUtils.fillBoolean(this, R.id.modif_llaves, true);
            if (aparato.getCodigoZona() != null) {
                Zona zona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
                infoAparato = infoAparato + "\nZona: ";
                infoAparato = infoAparato + aparato.getCodigoZona();
                // zona is not checked for null before its description is read, so an unknown zone
                // code would stop loading here.
                infoAparato = infoAparato + "-" + zona.getDescripcion();

            }
            if (aparato.getFechaProximoEngrase() != null) {
                infoAparato = infoAparato + "\nPróximo Engrase: ";
                // Fixed day/month/year pattern, e.g. 05/03/2024, independent of the device locale
                // used by fechaFormat.
                DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                infoAparato = infoAparato + format.format(aparato.getFechaProximoEngrase());
            }

        }
        // An unregistered aparato shows editable name and address fields taken from the aviso, in
        // place of the summary text.
        if (Company.isAparatoIncodificado(aviso.getCodigoAparato())) {
            ViewUtils.setVisibility(this, R.id.datos_aparato, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.infoAparato, View.GONE);

            ViewUtils.fillString(this, R.id.nombre_aparato, aviso.getNombreAparato());
            ViewUtils.fillString(this, R.id.domicilio_aparato, aviso.getDomicilioAparato());
            ViewUtils.fillString(this, R.id.poblacion_aparato, aviso.getPoblacionAparato());
            ViewUtils.fillString(this, R.id.codigo_postal_aparato, aviso.getCodigoPostalAparato());
            ViewUtils.fillString(this, R.id.referencia_aparato, aviso.getReferenciaAparato());

        } else {
            ViewUtils.fillString(this, R.id.infoAparato, infoAparato);
        }

        if (isPuertas) {
            ViewUtils.setVisibility(this, R.id.atrapamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_first, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_first_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
        }

        if (Company.isMaquinas()) {
            ViewUtils.setVisibility(this, R.id.atrapamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
            ViewUtils.setText(this, R.id.codigoAparato_text, "Máquina");
            ViewUtils.setVisibility(this, View.GONE,
                    R.id.cb_foso, R.id.cb_cabina);
            ViewUtils.setText(this, R.id.cb_maquinas, "Cuarto de Máquinas");
            ViewUtils.setText(this, R.id.piso_aviso_text, "Departamento");
            ViewUtils.setText(this, R.id.piso_label, "Departamento");
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones Máquina");
            ViewUtils.setText(this, R.id.conflictivo, "Máquina conflictiva");
            ViewUtils.setText(this, R.id.estadoAparato, "Máquina parada");
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);

        }

        // These flags are filled after the label and visibility changes above, so each company's
        // relabelled checkbox still shows the aviso's value.
        ViewUtils.fillBoolean(this, R.id.atrapamiento, aviso.isAtrapamiento());
        ViewUtils.fillBoolean(this, R.id.conflictivo, aviso.isConflictivo());
        ViewUtils.fillBoolean(this, R.id.servicio24h, aviso.isServicio24Horas());

        if (aparato != null) {
            // Excel reuses isBoteGrasaEnCM for its "22h" service flag. Everyone else uses
            // isTecalamin.
            if (Company.isExcel()) {
                ViewUtils.fillBoolean(this, R.id.servicio24hVIP, aparato.isBoteGrasaEnCM());
                ViewUtils.setText(this, R.id.servicio24hVIP, "Asistencia 22h");
            } else {
                ViewUtils.fillBoolean(this, R.id.servicio24hVIP, aparato.isTecalamin());
            }
        }
        ViewUtils.fillBoolean(this, R.id.festivo, aviso.isFestivo());

        if (Company.isOnLevel()) {
            ViewUtils.fillBoolean(this, R.id.prioritario_check, aviso.isInspeccion());
            ViewUtils.setText(this, R.id.prioritario_check, "Inspección");
            ViewUtils.setVisibility(this, R.id.prioritario_check, View.VISIBLE);
            ViewUtils.setFocusable(this, R.id.prioritario_check, false);
            if (aviso.isInspeccion()) {
                CheckBox prioritario = (CheckBox) findViewById(R.id.prioritario_check);
                if (prioritario != null)
                    prioritario.setBackgroundColor(Color.BLUE);
            }
        }


        if (Company.isMaepa()) {
            ViewUtils.setVisibility(this, R.id.datos_aparato_maepa, View.VISIBLE);
        }
        if (isGexxi) {
            ViewUtils.setVisibility(this, R.id.estado_animo_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.estado_animo, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.estado_aviso, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.estado_aviso_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.estadoAparato_gexxi, View.VISIBLE);
            ViewUtils.setEnabled(this, R.id.estado_animo, false);
            ViewUtils.fillSpinner(this, R.id.estado_animo, R.array.estado_animo_array, R.array.estado_animo_array_values);
            ViewUtils.setSpinnerItem(this, R.id.estado_animo, aviso.getEstadoAnimo());
            ViewUtils.fillBoolean(this, R.id.prioritario_check, aviso.isPrioritario());
        }
        if (isPhilbert) {
            ViewUtils.setVisibility(this, R.id.estado_animo_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.estado_animo, View.VISIBLE);
            ViewUtils.setText(this, R.id.estado_animo_text, "Substitucion Piezas");
            ViewUtils.fillSpinner(this, R.id.estado_animo, R.array.situacion_piezas_array, R.array.situacion_piezas_array_values);
            ViewUtils.setSpinnerItem(this, R.id.estado_animo, aviso.getSituacion());
        }

        if (isBeltran || Company.isMagar() || Company.isDuplex() || Company.isValida()) {
            ViewUtils.setSpinnerItem(this, R.id.tipo_aviso_list, aviso.getTipoAvisoList());
            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk, View.VISIBLE);
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk, new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    ViewUtils.setEnabled(FichaTrabajosInternosActivity.this, R.id.observaciones_pda, checked);
                    if (!checked && aparato != null) {
                        Aparato tempAparato = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        aparato.setObservaciones(tempAparato.getObservaciones());
                        ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.observaciones_pda, tempAparato.getObservaciones());
                        aparato.setPendienteTraspaso(false);
                    }
                }
            });
        }

        if (Company.isAlapont()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.panel_cb, R.id.info_marcaje);
        }

        if (Company.isLezama()) {
            // The avería codes are used as spinner positions. A null code means position 0, and a
            // non-numeric code throws NumberFormatException.
            ViewUtils.setSpinnerItem(this, R.id.estado_entrada, Integer.parseInt((aviso.getCodigoAveria() == null ? "0" : aviso.getCodigoAveria())));
            ViewUtils.setSpinnerItem(this, R.id.estado_salida, Integer.parseInt((aviso.getCodigoAveria2() == null ? "0" : aviso.getCodigoAveria2())));
        }

        if (Company.isPortisa()) {
            // Portisa reads its entrada state from codigoAveria2, not codigoAveria.
            ViewUtils.setSpinnerItem(this, R.id.estado_entrada, Integer.parseInt((aviso.getCodigoAveria2() == null ? "0" : aviso.getCodigoAveria2())));
        }

        if (Company.isRamaseGa()) {
            ViewUtils.setEnabled(this, R.id.estadoAparato, false);
            ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_parte_text, View.VISIBLE);
            ViewUtils.setText(this, R.id.resolucion_parte_text, getResources().getText(R.string.trabajos_relizados2p).toString());
            Spinner cmbTime = (Spinner) findViewById(R.id.select_horas_required);
            if (cmbTime != null) {
                cmbTime.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        disableControlsCalidad(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }

        if (Company.isVilber()) {
            ViewUtils.fillString(this, R.id.dni, linea.getDni());
            ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
            ViewUtils.setSpinnerItem(this, R.id.forma_pago, linea.getFactura().getFormaPago());
        }
        if (Company.isEpsilon()) {
            ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
        }
        if (Company.isHidrolift()) {
            // Only for aparato code "99999999" can tipo empresa be chosen, and only on a new
            // aviso. Any other code takes it from the aparato's tipoEngraseCabina, or else from
            // the aviso, and locks it.
            if (!StringUtils.isEquals(aviso.getCodigoAparato(), "99999999")) {
                ViewUtils.setEnabled(this, R.id.tipo_empresa_aviso, false);
                ViewUtils.setSpinnerItem(this, R.id.tipo_empresa_aviso, aparato != null && !StringUtils.isEmpty(aparato.getTipoEngraseCabina()) ?
                        aparato.getTipoEngraseCabina() : aviso.getTipoEmpresa());
            } else {
                if (!isNewAviso) {
                    ViewUtils.setEnabled(this, R.id.tipo_empresa_aviso, false);
                }
                ViewUtils.setSpinnerItem(this, R.id.tipo_empresa_aviso, aviso.getTipoEmpresa());
            }
        }

        if (Company.isSerki()) {
            CheckBox estadoApa = (CheckBox) findViewById(R.id.estadoAparato);
            if (estadoApa != null) {
                estadoApa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (compoundButton.isChecked()) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FichaTrabajosInternosActivity.this);
                            dialogBuilder.setMessage("Ha marcado el Aparato como Parado").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                            AlertDialog alert = dialogBuilder.create();
                            alert.show();
                        }
                    }
                });
            }
        }

        // The stopped-aparato warning on the tipo radio is only attached while creating a new
        // aviso.
        if (Company.isSerki() && isNewAviso) {

            RadioGroup optTipoAviso = (RadioGroup) findViewById(R.id.tipoAviso);
            if (optTipoAviso != null) {
                optTipoAviso.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        if (i == R.id.tipoParado) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FichaTrabajosInternosActivity.this);
                            dialogBuilder.setMessage("Ha marcado el Aparato como Parado").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                            AlertDialog alert = dialogBuilder.create();
                            alert.show();
                        }
                    }
                });
            }
        }

        if (Company.isLaplana()) {
            ViewUtils.setVisibility(this, R.id.serv_pago, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.serv_pago, aparato.isAtencionPreferente());
            if (aparato.isAtencionPreferente()) {
                CheckBox serv_pago = (CheckBox) findViewById(R.id.serv_pago);
                if (serv_pago != null)
                    serv_pago.setTextColor(Color.RED);
            }

        }

        if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() ||
                Company.isSolutionLift() || Company.isLaHulla() || Company.isSoler() || Company.isLaplana() || Company.isAPM()) {
            ViewUtils.setVisibility(this, R.id.conceptos_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.conceptos, View.VISIBLE);
            if (Company.isSoler() || Company.isAPM()) {
                ViewUtils.setText(this, R.id.conceptos_text, "Tipo Hora:");
            }
            if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla()) {
                ViewUtils.setVisibility(this, R.id.tipoIncidencia, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
                ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
                ViewUtils.setText(this, R.id.tipoIncidencia, getString(R.string.incidencia_aviso));
            }
        }

        if (Company.isDomingo()) {
            ViewUtils.setVisibility(this, R.id.status_rec_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.select_status_recordatorio, View.VISIBLE);
            ViewUtils.fillSpinner(this, R.id.select_status_recordatorio, R.array.seleccion_status_list_recordatorios, R.array.seleccion_status_list_recordatorios_values);
            Spinner cmb = (Spinner) findViewById(R.id.select_status_recordatorio);
            if (cmb != null) {
                cmb.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        loadRecordatorios();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }

        if (Company.isEuroascensores() && StringUtils.isEmpty(aviso.getPersonaContacto())) {
            ViewUtils.setVisibility(this, R.id.btnAsignaContacto, View.VISIBLE);
        }

        if (Company.isCamprubi()) {
            ViewUtils.setText(this, R.id.atrapamiento, getString(R.string.rescate));
            ViewUtils.setFocusable(this, R.id.atrapamiento, false);

            ViewUtils.setVisibility(this, R.id.tipoIncidencia, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_parte_text, View.VISIBLE);
            ViewUtils.setText(this, R.id.tipoIncidencia, getString(R.string.incidencia_aviso));

            ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
            ViewUtils.setFocusable(this, R.id.servicio24h, false);
            ViewUtils.setFocusable(this, R.id.festivo, false);
            ViewUtils.setText(this, R.id.prioritario_check, "Servicio 0h");
            ViewUtils.fillBoolean(this, R.id.prioritario_check, aparato.isBoteGrasaEnCM());

            if (Company.isCamprubiDorderelE())
                ViewUtils.setVisibility(this, R.id.prioritario_check, View.VISIBLE);
            else {
                ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
                ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
            }

            ViewUtils.setFocusable(this, R.id.conflictivo, false);

            // On an existing aviso, Camprubi locks the tipo and priority controls, even though the
            // general block below leaves its tipo radios editable.
            if (!isNewAviso) {
                ViewUtils.setFocusable(this, R.id.atrapamiento, false);
                ViewUtils.setFocusable(this, R.id.prioritario_check, false);
                ViewUtils.setFocusable(this, R.id.tipoNormal, false);
                ViewUtils.setFocusable(this, R.id.tipoParado, false);
                ViewUtils.setFocusable(this, R.id.tipoIncidencia, false);
            }

        }

        if (Company.isValida()) {
            ViewUtils.setText(this, R.id.observaciones_trabajos_text, "Observaciones Variables PDA");
            ViewUtils.setText(this, R.id.observaciones_trabajos, getString(R.string.ubicacion_llaves));

            ViewUtils.setVisibility(this, View.VISIBLE, R.id.observaciones_trabajos_text, R.id.observaciones_trabajos);
            ViewUtils.fillString(this, R.id.observaciones_trabajos, aparato.getLlavin());
            ViewUtils.setEnabled(this, R.id.observaciones_trabajos, false);
        }

        if (isJohima || Company.isPolo()) {
            ViewUtils.setText(this, R.id.observaciones_llaves_text, getString(R.string.ubicacion_llaves));
            ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());
            ViewUtils.setVisibility(this, R.id.modif_llaves, View.VISIBLE);
            ViewUtils.setEnabled(this, R.id.observaciones_llaves, ViewUtils.getBooleanView(this, R.id.modif_llaves, false));
            if (aparato != null) {
                ViewUtils.setOnClickListener(this, R.id.modif_llaves, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.setEnabled(FichaTrabajosInternosActivity.this, R.id.observaciones_llaves, ((CheckBox) v).isChecked());
                    }
                });
                ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());
            }

        }

        if (Company.isExcel()) {
            ViewUtils.setVisibility(this, R.id.modif_llaves, View.VISIBLE);
            ViewUtils.setText(this, R.id.modif_llaves, getText(R.string.prioritario).toString());
            ViewUtils.setFocusable(this, R.id.modif_llaves, false);
            if (aparato != null) {
                ViewUtils.fillBoolean(this, R.id.modif_llaves, aparato.isAtencionPreferente());
            }
            ViewUtils.setVisibility(this, R.id.btnTelefonoCabina, View.VISIBLE);
            ViewUtils.setOnClickListener(this, R.id.btnTelefonoCabina, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (aparato != null && !StringUtils.isEmpty(aparato.getTelefono())) {
                        ClipboardManager clipboard = (ClipboardManager)
                                getSystemService(Context.CLIPBOARD_SERVICE);

                        ClipData clip = ClipData.newPlainText("text", aparato.getTelefono());
                        clipboard.setPrimaryClip(clip);
                        Context context = getApplicationContext();
                        CharSequence text = "¡Teléfono cabina copiado!";
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();

                    }
                }
            });
        }
        if (Company.isMaepa()) {
            if (aparato != null) {
                ViewUtils.fillString(this, R.id.rae_maepa, aparato.getNumRAE());
                ViewUtils.fillString(this, R.id.telefono_cabina_maepa, aparato.getTelefono());
            }

        }

        if (Company.isAPM()) {
            ViewUtils.fillString(this, R.id.finalizadoEnFirma, getString(R.string.parte_cerrado));
        }

        if (isMecano) {
            ViewUtils.fillString(this, R.id.finalizado, getString(R.string.finalizado_aviso));
            ViewUtils.fillString(this, R.id.finalizadoEnFirma, getString(R.string.finalizado_aviso));
            ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_trabajos_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_trabajos, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_partes_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_partes, View.VISIBLE);

        }
        if (Company.isBataller()) {
            ViewUtils.setVisibility(this, R.id.lbl_observaciones_pda2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda2, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones_pda2, aparato.getObservaciones());
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda, View.GONE);
        }
        if (isSoren) {
            ViewUtils.setVisibility(this, R.id.lbl_observaciones_pda2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda2, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones_pda2, aparato.getObservaciones());
            ViewUtils.setText(this, R.id.atrapamiento, "Persona Encerrada");
            ViewUtils.setText(this, R.id.finalizadoEnFirma, "Comprobado y verificado");
            ViewUtils.setText(this, R.id.finalizado, "Comprobado y verificado");
            ViewUtils.setText(this, R.id.observaciones_llaves_text, getString(R.string.ubicacion_llaves));
            ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());
            ViewUtils.fillBoolean(this, R.id.check1_soren, linea.isCheck1());
            ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesInternas());

        }
        if (Company.isExcelsior()) {
            ViewUtils.setText(this, R.id.vandalismo, getString(R.string.facturable));
        }
        if (Company.isAPM()) {
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }
        if (Company.isDuplex()) {
            ViewUtils.setVisibility(this, R.id.frame_tipoAviso, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.tipo_aviso_text, View.VISIBLE);
            if (!isNewAviso)
                ViewUtils.setVisibility(this, R.id.btnTipoAviso, View.GONE);
            else
                ViewUtils.setOnClickListener(this, R.id.btnTipoAviso, searchDescripcionListener);

        }
        if (Company.isAlapont()) {
            // Alapont gets its own incidencia list, which the shared setSpinnerItem at the end
            // then positions.
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Alapont);
            ViewUtils.setText(this, R.id.vandalismo, getString(R.string.fact_pda));
            CheckBox fact_pda = (CheckBox) findViewById(R.id.vandalismo);
            if (fact_pda != null) {
                ViewUtils.setText(this, R.id.text_fact, "Avería causada por averías de agentes atmosférico, vandalismo y otras incidencias");
                // The explanatory text follows the stored vandalismo flag, not the checkbox, which
                // is why each branch below sets linea and reloads.
                ViewUtils.setVisibility(this, R.id.text_fact, linea.isVandalismo() ? View.VISIBLE : View.GONE);
                fact_pda.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (compoundButton.isChecked()) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(FichaTrabajosInternosActivity.this);
                            alertDialog.setMessage("¿Está seguro de fact.pda por posible avería de agentes atmosféricos, vandalismos y otras incidencias?")
                                    .setCancelable(true)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Confirming stores the flag and reloads, so the
                                            // explanation text appears.
                                            linea.setVandalismo(true);
                                            loadModel();

                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // Declining clears the flag and reloads, which also
                                            // redraws the checkbox as unticked.
                                            linea.setVandalismo(false);
                                            loadModel();

                                        }
                                    });
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                        } else {
                            linea.setVandalismo(false);
                            loadModel();
                        }
                    }
                });
            }
        }

        // RamaseGava swaps the general observaciones for the internal-observations frame and its
        // own quality fields.
        if (isRamaseGava) {
            ViewUtils.setVisibility(this, R.id.observaciones, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_observaciones_internas, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.select_est_apa_ori_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.select_est_apa_ori, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.select_est_apa_result_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.select_est_apa_result, View.VISIBLE);

            ViewUtils.fillString(this, R.id.kms_parte, linea.getKmsParte());
            // horasCalidad is shown in the hours field, with the false flag passed to
            // ViewUtils.fillDouble.
            ViewUtils.fillDouble(this, R.id.num_horas, linea.getHorasCalidad(), false);
            ViewUtils.fillString(this, R.id.motivo_horas, linea.getObservacionesCalidad());
            ViewUtils.fillString(this, R.id.observaciones_internas, linea.getObservacionesInternas());
        }

        if (Company.isPortisa()) {
            ViewUtils.setSpinnerItem(this, R.id.sp_revision_uno, linea.getObservacionesInternas());
            ViewUtils.setSpinnerItem(this, R.id.sp_revision_dos, linea.getKmsOrigen());

            ViewUtils.fillString(this, R.id.et_pendiente_hacer, linea.getNumPedido());
            ViewUtils.fillInteger(this, R.id.num_maniobra, linea.getPuntuacion(), true);

        }

        if (isMecano || isJohima) {
            ViewUtils.setVisibility(this, R.id.btnSelDescripcion, View.VISIBLE);
            ViewUtils.setOnClickListener(this, R.id.btnSelDescripcion, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class);
                    intent.putExtra(ConceptosList.PARAM_TIPO, "D");
                    // Request code 18 returns a description concept of type "D".
                    startActivityForResult(intent, 18);

                }
            });
        }
        if (Company.isBosa() || Company.isBosaWB()) {
            if (aparato != null)
                ViewUtils.fillString(this, R.id.observaciones_pda2, aparato.getObservaciones());
            ViewUtils.setFocusable(this, R.id.servicio24h, false);
            ViewUtils.setFocusable(this, R.id.festivo, false);

            ViewUtils.setVisibility(this, R.id.lbl_observaciones_pda2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda2, View.VISIBLE);

            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);

        }
        if (isInapelsa) {
            ViewUtils.setVisibility(this, R.id.label_fecha_desplazamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_desplazamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.label_averia, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_averia, View.GONE);
            ViewUtils.setVisibility(this, R.id.servicios_inapelsa, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.tipo_aviso_list_label, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.tipo_aviso_list, View.VISIBLE);
            ViewUtils.setSpinnerItem(this, R.id.tipo_aviso_list, aviso.getTipoAvisoList());

            if (aparato != null) {
                ViewUtils.fillBoolean(this, R.id.atencion_preferente, aparato.isAtencionPreferente());
                ViewUtils.fillBoolean(this, R.id.festivo_reducido, aparato.isFestivoReducido());
            }
            ViewUtils.setFocusable(this, R.id.servicio24h, false);
            ViewUtils.setFocusable(this, R.id.festivo, false);
            ViewUtils.setFocusable(this, R.id.atrapamiento, false);
            ViewUtils.setFocusable(this, R.id.conflictivo, false);
            ViewUtils.setFocusable(this, R.id.atencion_preferente, false);
            ViewUtils.setFocusable(this, R.id.festivo_reducido, false);
            ViewUtils.setVisibility(this, R.id.frame_desplazamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.select_familia_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.select_familia, View.GONE);

        }


        if (Company.isArcangel()) {
            // Once an aviso has a number, Arcangel cannot change its 24-hour flag.
            if (aviso.isServicio24Horas() && !StringUtils.isEmpty(aviso.getNumAviso())) {
                ViewUtils.setEnabled(this, R.id.servicio24h, false);
            }
        }

        if (isAsvall || isVertitec || Company.isSoler() || Company.isDictator()) {
            ViewUtils.setVisibility(this, R.id.frame_fechas, View.VISIBLE);
        }
        // A new aviso created as an atrapamiento keeps that flag fixed.
        if (isNewAvisoAtrapamiento) {
            ViewUtils.setFocusable(this, R.id.atrapamiento, false);
        }

        if (Company.isDictator()) {
            ViewUtils.fillString(this, R.id.observaciones_libre, linea.getObservacionesInternas());
        }

        if (Company.isYelamos()) {
            ViewUtils.setText(this, R.id.observaciones_llaves_text, getString(R.string.ubicacion_llaves));
            ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());

            ViewUtils.setVisibility(this, View.GONE, R.id.observaciones_pda_text, R.id.observaciones_pda);
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.observaciones_llaves_text, R.id.observaciones_llaves
                    , R.id.digiCodigo, R.id.digiCodigo_text, R.id.lbl_observaciones_pda2, R.id.observaciones_pda2
                    , R.id.observaciones_oficina_text, R.id.observaciones_oficina);

            ViewUtils.setEnabled(this, R.id.observaciones_pda2, true);
            ViewUtils.setEnabled(this, R.id.digiCodigo, false);
            ViewUtils.fillString(this, R.id.observaciones_pda2, aparato.getObservaciones());
            ViewUtils.fillString(this, R.id.digiCodigo, aparato.getBastidor());
            ViewUtils.fillString(this, R.id.observaciones_oficina, aparato.getSituacionSalaMaquinas());
            ViewUtils.setText(this, R.id.servicio24h, "Guardias/24 Horas");

        }

        if (Company.isPolo()) {
            ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
            ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
        }

        if (Company.isGeXXI()) {
            ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
            ViewUtils.setVisibility(this, R.id.prioritario_check, View.VISIBLE);
            ViewUtils.setFocusable(this, R.id.prioritario_check, false);
            ViewUtils.setText(this, R.id.btnAddRecordatorio, getText(R.string.add_recordatorio_gexxi).toString());

        }
        if (Company.isValida() && aparato != null) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.notas_aparato_text, R.id.notas_aparato);
            ViewUtils.fillString(this, R.id.notas_aparato, aparato.getDiametroCable());
        }
        if (Company.isCamprubiDorderelE()) {
            ViewUtils.setVisibility(this, R.id.servicios_inapelsa, View.VISIBLE);
            if (aparato != null) {
                ViewUtils.fillBoolean(this, R.id.atencion_preferente, aparato.isAtencionPreferente());
                ViewUtils.fillBoolean(this, R.id.festivo_reducido, aparato.isTecalamin());
                ViewUtils.setVisibility(this, R.id.notas_aparato_text, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.notas_aparato, View.VISIBLE);
                ViewUtils.fillString(this, R.id.notas_aparato, aparato.getLlavin());
            }
            ViewUtils.setText(this, R.id.atencion_preferente, getString(R.string.servicio_21h));
            ViewUtils.setText(this, R.id.festivo_reducido, getString(R.string.reparacion_24h));
            ViewUtils.setFocusable(this, R.id.atencion_preferente, false);
            ViewUtils.setFocusable(this, R.id.festivo_reducido, false);
            ViewUtils.setFocusable(this, R.id.conflictivo, false);
        }

        if (isInyman) {
            ViewUtils.setText(this, R.id.check1, "Anulado");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.servicio24h, getString(R.string.guardias));
            ViewUtils.setText(this, R.id.lblParado, getString(R.string.no_funciona));
            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
        }

        if (Company.isExcel()) {
            ViewUtils.setText(this, R.id.servicio24h, getString(R.string.asistencia_24h));
        }

        ViewUtils.fillString(this, R.id.persona_contacto, aviso.getPersonaContacto());
        ViewUtils.fillString(this, R.id.telefono_aviso, aviso.getTelefonoContacto());

        ViewUtils.fillString(this, R.id.piso_aviso, aviso.getPisoContacto());

        ViewUtils.fillString(this, R.id.motivo, aviso.getMotivo());
        if (isCamprubi) {
            // Camprubi replaces the aviso's motivo with the one passed in, when present.
            if (motivoAviso != null && !StringUtils.isEmpty(motivoAviso)) {
                ViewUtils.fillString(this, R.id.motivo, motivoAviso);
            }
        }

        // Tipo codes: "N" normal, "S" stopped, "I" incidencia. Any other value leaves every radio
        // unset.
        if (StringUtils.isEquals(aviso.getTipoAviso(), "N")) {
            ViewUtils.fillBoolean(this, R.id.tipoNormal, true);
        } else if (StringUtils.isEquals(aviso.getTipoAviso(), "S")) {
            ViewUtils.fillBoolean(this, R.id.tipoParado, true);
        } else if (StringUtils.isEquals(aviso.getTipoAviso(), "I")) {
            ViewUtils.fillBoolean(this, R.id.tipoIncidencia, true);
        }
        if (Company.isSoler()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.frameTipoAviso2, R.id.frameTipoAviso3);
            // Soler adds the codes C, E, R and O. getTipoAviso must be non-null for Soler, since
            // equals is called on it directly.
            if (aviso.getTipoAviso().equals("C")) {
                ViewUtils.fillBoolean(this, R.id.tipoControl, true);
            } else if (aviso.getTipoAviso().equals("E")) {
                ViewUtils.fillBoolean(this, R.id.tipoEngrasador, true);
            } else if (aviso.getTipoAviso().equals("R")) {
                ViewUtils.fillBoolean(this, R.id.tipoOTR, true);
            } else if (aviso.getTipoAviso().equals("O")) {
                ViewUtils.fillBoolean(this, R.id.tipoNota, true);
            }
        }

        // On an existing aviso the contact and reason fields, and most flags, become read-only.
        // Only new avisos are edited here.
        if (!isNewAviso) {
            ViewUtils.setFocusable(this, R.id.persona_contacto, false);
            ViewUtils.setFocusable(this, R.id.telefono_aviso, false);
            ViewUtils.setFocusable(this, R.id.piso_aviso, false);
            ViewUtils.setFocusable(this, R.id.motivo, false);
            ViewUtils.setFocusable(this, R.id.cargo_aviso, false);
            if (!Company.isCamprubi()) {
                ViewUtils.setFocusable(this, R.id.tipoNormal, false);
                ViewUtils.setFocusable(this, R.id.tipoParado, false);
            }
            if (Company.isGyH() || Company.isEuroascensores() || Company.isAPM() || Company.isOnLevel() || Company.isElcanLasso())
                ViewUtils.setFocusable(this, R.id.telefono_aviso_movil, false);
            // Erşce, Bidea, Mitopu and Camprubi keep atrapamiento editable on existing avisos.
            if (!Company.isErsce() && !Company.isBidea() && !Company.isMitopu() && !Company.isCamprubi())
                ViewUtils.setFocusable(this, R.id.atrapamiento, false);
            ViewUtils.setFocusable(this, R.id.conflictivo, false);

            // These companies keep the 24-hour flag editable on existing avisos. For Bidea and
            // Mitopu it drives pricing below.
            if (!Company.isBidea() && !Company.isMitopu() && !Company.isJohima() && !Company.isArcangel() && !Company.isExtinsa()) {
                ViewUtils.setFocusable(this, R.id.servicio24h, false);
            }
            ViewUtils.setFocusable(this, R.id.festivo, false);
        }

        // fechaInicio is formatted without a null check, so every line reaching this screen must
        // have a start date.
        ViewUtils.fillString(this, R.id.fecha_inicio, fechaFormat.format(linea.getFechaInicio()));

        if (linea.getFechaFin() != null)
            ViewUtils.fillString(this, R.id.fecha_fin, fechaFormat.format(linea.getFechaFin()));

        if (linea.getFechaDesplazamiento() != null)
            ViewUtils.fillString(this, R.id.fecha_desplazamiento, fechaFormat.format(linea.getFechaDesplazamiento()));


        ViewUtils.fillString(this, R.id.num_parte_pda, linea.getNumPartePDA());
        ViewUtils.fillString(this, R.id.email_pda, linea.getEmailPDA());
        ViewUtils.fillBoolean(this, R.id.imprimir_fotos, linea.isImprimirFotos());
        if (isPhilbert) {
            ViewUtils.setVisibility(this, R.id.noEnviarSMS, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.noEnviarSMS, linea.isNoEnviarSMS());
        }

        if (Company.isElevan()) {
            ViewUtils.fillBoolean(this, R.id.imprimir_fotos, true);
            ViewUtils.fillString(this, R.id.observaciones_engrase, linea.getObservacionesAscensor());
        }

        if (Company.isGyH() || Company.isEuroascensores() || Company.isAPM() || Company.isBamasa() || Company.isOnLevel() || Company.isElcanLasso()) {
            ViewUtils.setVisibility(this, R.id.frame_telefono_movil, View.VISIBLE);
            ViewUtils.fillString(this, R.id.telefono_aviso_movil, aviso.getTelefonoContacto2());
            ViewUtils.setOnClickListener(this, R.id.btnCall3, callClicklistener);
        }
        ViewUtils.setOnClickListener(this, R.id.btnCall, callClicklistener);
        if (isVertitec) {
            if (Company.isBidea() || Company.isMitopu()) {
                ViewUtils.setEnabled(this, R.id.precio_mo, false);
                ViewUtils.setEnabled(this, R.id.precio_desplazamiento, false);
                // For Bidea and Mitopu, the 24-hour and atrapamiento flags write straight to the
                // aviso and recompute the invoice prices, which are locked against manual editing.
                ViewUtils.setOnCheckedChangeListener(this, R.id.servicio24h, new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                        aviso.setServicio24Horas(checked);
                        actualizaPreciosFacturaBidea();
                    }
                });
                ViewUtils.setOnCheckedChangeListener(this, R.id.atrapamiento, new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                        aviso.setAtrapamiento(checked);
                        actualizaPreciosFacturaBidea();
                    }
                });
            } else {
                ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
            }
            ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
            ViewUtils.setVisibility(this, R.id.tipoIncidencia, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.generar_engrase, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_persona_contacto2, View.VISIBLE);
            ViewUtils.fillString(this, R.id.persona_contacto2, aviso.getPersonaContacto2());
            ViewUtils.fillString(this, R.id.telefono_aviso2, aviso.getTelefonoContacto2());
            ViewUtils.fillString(this, R.id.piso_aviso2, aviso.getPisoContacto2());
            ViewUtils.setOnClickListener(this, R.id.btnCall2, callClicklistener);
        }
        if (Company.isIngesor() || Company.isRubori()) {
            ViewUtils.setVisibility(this, R.id.generar_engrase, View.VISIBLE);
        }
        // The generar_engrase box shows engraseRealizado even where the box is hidden.
        ViewUtils.fillBoolean(this, R.id.generar_engrase, linea.isEngraseRealizado());
        if (isElaluza)
            ViewUtils.fillBoolean(this, R.id.realizar_engrase, linea.isEngraseRealizado());

        if (Company.isEnier()) {
            // Enier resolves causa and efecto from their own tables. Every other company fills the
            // first two avería slots through loadAveria.
            CausasAviso causaAviso = null;
            if (!StringUtils.isEmpty(linea.getCodigoAveria()))
                causaAviso = DataContext.getCausaAviso().getCausaAvisoByCodigo(linea.getCodigoAveria());
            if (causaAviso != null)
                ViewUtils.setText(this, R.id.codigo_averia, causaAviso.toString());
            EfectosAviso efectosAviso = null;
            if (!StringUtils.isEmpty(linea.getCodigoAveria2()))
                efectosAviso = DataContext.getEfectoAviso().getEfectoAvisoByCodigo(linea.getCodigoAveria2());
            if (efectosAviso != null)
                ViewUtils.setText(this, R.id.codigo_averia2, efectosAviso.toString());

            ViewUtils.setSpinnerItem(this, R.id.motivo_finalizacion, linea.getValSer1());
            ViewUtils.setVisibility(this, View.GONE, R.id.servicio24h, R.id.festivo);
            // The pending-completion reason is shown only while the line is not finished.
            ViewUtils.setVisibility(this, !linea.isFinalizado() ? View.VISIBLE : View.GONE, R.id.motivo_finalizacion, R.id.motivo_finalizacion_text);
            ViewUtils.fillString(this, R.id.motivo_finalizacion_text, "Motivo Pendiente Finalización");
        } else {
            loadAveria(R.id.codigo_averia, linea.getCodigoAveria());
            loadAveria(R.id.codigo_averia2, linea.getCodigoAveria2());
        }
        loadAveria(R.id.codigo_averia3, linea.getCodigoAveria3());
        loadAveria(R.id.codigo_averia4, linea.getCodigoAveria4());
        loadAveria(R.id.codigo_averia5, linea.getCodigoAveria5());
        loadAveria(R.id.codigo_averia6, linea.getCodigoAveria6());
        loadAveria(R.id.codigo_averia7, linea.getCodigoAveria7());

        if (aparato != null) {
            String obsAparato = aparato.getObservaciones();
            ViewUtils.fillString(this, R.id.observaciones_pda, obsAparato);
            if (Company.isOnLevel()) {
                ViewUtils.fillString(this, R.id.observaciones_libre, obsAparato);
                // OnLevel moves the aparato observaciones to the free field and shows
                // tipoSalaMaquinas in the PDA field.
                ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getTipoSalaMaquinas());

            }
            if (Company.permitirModificarObsPDA() && !Company.isValida()) {
                ViewUtils.setEnabled(this, R.id.observaciones_pda, true);
            }
            if (isPuertas) {
                ViewUtils.fillString(this, R.id.observaciones_pda_first, obsAparato);
            }
            if (Company.isMacpuarsa()) {
                ViewUtils.fillString(this, R.id.observaciones_pda_1, obsAparato);
            }
            if (isMecano) {
                ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getTipoSalaMaquinas());
                ViewUtils.fillString(this, R.id.observaciones_trabajos, aparato.getSituacionSalaMaquinas());
                ViewUtils.fillString(this, R.id.observaciones_partes, aparato.getGrupoTractor());
            }

            if (Company.isExcel()) {
                ViewUtils.fillString(this, R.id.nota_interna, aparato.getSituacionSalaMaquinas());
                ViewUtils.setVisibility(this, R.id.frame_observaciones_internas, View.VISIBLE);
                ViewUtils.fillString(this, R.id.observaciones_internas_avisos, linea.getObservacionesInternas());
                EditText internas = (EditText) findViewById(R.id.observaciones_internas_avisos);
                if (internas != null)
                    internas.setBackgroundColor(Color.YELLOW);
            }
            if (Company.isRuiz() || Company.isIntegra()) {
                ViewUtils.setVisibility(this, R.id.frame_observaciones_internas, View.VISIBLE);
                ViewUtils.fillString(this, R.id.observaciones_internas, linea.getObservacionesInternas());
                if (Company.isIntegra()) {
                    ViewUtils.setVisibility(this, R.id.resolucion_sel_title, View.VISIBLE);
                    ViewUtils.setText(this, R.id.resolucion_sel_title, "Resolución");
                }
            }
        }

        if (Company.isExtinsa()) {
            ViewUtils.setVisibility(this, R.id.frame_observaciones, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_sel_title, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones, linea.getObservacionesInternas());
        }

        if (Company.isLimarlift()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, getString(R.string.imp_parte_manual));
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        }
        if (Company.isValida()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, "Requereix atenció");
            // && binds tighter than ||, so this reads (procedencia is "PDA") or isNewAviso. In
            // either case check1 is forced on and locked before it is shown.
            if (aviso.getProcedencia() != null && aviso.getProcedencia().equals("PDA") || isNewAviso) {
                linea.setCheck1(true);
                ViewUtils.setEnabled(this, R.id.check1, false);
            }
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        }

        if (Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, "Requiere atención");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
            ViewUtils.setVisibility(this, R.id.check2, View.VISIBLE);
            ViewUtils.setText(this, R.id.check2, getString(R.string.ajeno_al_servicio));
            ViewUtils.fillBoolean(this, R.id.check2, linea.isCheck2());
        }

        if (Company.isCoinsa()) {
            ViewUtils.setVisibility(this, R.id.tvAguaFoso, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.spAguaFoso, View.VISIBLE);
            ViewUtils.fillSpinner(this, R.id.spAguaFoso, R.array.agua_foso_keys, R.array.agua_foso_values);
            // check1 is stored as spinner position 1 (true) or 0 (false).
            ViewUtils.setSpinnerItem(this, R.id.spAguaFoso, linea.isCheck1() ? 1 : 0);
        }

        if (isAsvall) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, getString(R.string.ticket_sello));
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
            ViewUtils.setVisibility(this, R.id.lblAutorizador, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.autoriza, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.infoAutorizador, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.autoriza, aviso.isAutoriza());
            ViewUtils.fillString(this, R.id.infoAutorizador, aviso.getInfoAutorizador());
        }
        if (isRycam) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, getString(R.string.modificacion_realizada));
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        }

        if (Company.isRamaseGa()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, "En observación");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }

        if (Company.isDuplex()) {
            ViewUtils.setVisibility(this, R.id.calidad_de, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.calidad_de_text, View.VISIBLE);
            ViewUtils.fillString(this, R.id.calidad_de, getString(R.string.rut_de_firmante));
            ViewUtils.fillString(this, R.id.calidad_de_text, linea.getObservacionesCalidad());
        }
        if (Company.isBataller()) {
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.fillString(this, R.id.label_averia, "Tipo resolución");
            ViewUtils.fillBoolean(this, R.id.estadoAparato_gexxi, linea.getEstadoAparato() == 1);
            ViewUtils.setVisibility(this, R.id.estadoAparato_gexxi, View.VISIBLE);
        }

        if (Company.isAPM()) {
            ViewUtils.setEnabled(this, R.id.vandalismo, false);
            if (admin != null) {
                ViewUtils.setVisibility(this, View.VISIBLE, R.id.lbl_administrador, R.id.infoAdministrador);
                ViewUtils.fillString(this, R.id.infoAdministrador, admin.getInfo());
            }
            ViewUtils.fillString(this, R.id.label_averia, "Elemento Averiado");
            ViewUtils.setVisibility(this, R.id.codigo_averia, View.VISIBLE);
            ViewUtils.fillString(this, R.id.codigoAparato, aparato.getReferenciaAparato());
            // APM shows the aparato reference as a door number and relabels the state fields for
            // doors.
            ViewUtils.setText(this, R.id.codigoAparato_text, "Nº puerta");
            ViewUtils.setText(this, R.id.estadoAparato, "Puerta parada");
            ViewUtils.setText(this, R.id.conflictivo, "Puerta conflictiva");
            ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
            ViewUtils.setVisibility(this, R.id.incidencia_aviso, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
            ViewUtils.setVisibility(this, R.id.cargo_aviso_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.cargo_aviso, View.VISIBLE);
            ViewUtils.fillString(this, R.id.cargo_aviso, aviso.getPersonaContacto2());
            ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones puerta");

            ViewUtils.setVisibility(this, R.id.label_averia2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_averia2, View.VISIBLE);
            ViewUtils.setText(this, R.id.label_averia2, "Tipo de Averia");

            ViewUtils.setVisibility(this, R.id.calidad_de, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.calidad_de_text, View.VISIBLE);
            ViewUtils.fillString(this, R.id.calidad_de_text, linea.getObservacionesCalidad());
            ViewUtils.setText(this, R.id.tipo_aviso_text, "Medio");
            ViewUtils.setVisibility(this, R.id.tipo_aviso_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.medios, View.VISIBLE);
            ViewUtils.fillSpinner(this, R.id.medios, R.array.medios_apm_array, R.array.medios_apm_array_values, false);
            // APM medio can be chosen on a new aviso. Existing avisos show the stored medio,
            // locked.
            if (!isNewAviso) {
                ViewUtils.setFocusable(this, R.id.medios, false);

                ViewUtils.setVisibility(this, R.id.tipoPuerta, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.tipoPuerta_text, View.VISIBLE);
                ViewUtils.fillString(this, R.id.tipoPuerta, aparato.getTipoAparato());
                ViewUtils.setSpinnerItem(this, R.id.medios, aviso.getMedio());
            }

            ViewUtils.setFocusable(this, R.id.tipoParado, true);
            ViewUtils.setFocusable(this, R.id.tipoNormal, true);

            ViewUtils.setVisibility(this, R.id.nota_pda_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.nota_pda, View.VISIBLE);
            ViewUtils.setText(this, R.id.nota_pda_text, getString(R.string.observaciones_internas_PDA));
            ViewUtils.setText(this, R.id.nota_pda, aviso.getCargoContacto2());
            ViewUtils.setFocusable(this, R.id.nota_pda, false);

            ViewUtils.setVisibility(this, R.id.spTipoContacto, View.VISIBLE);
            ViewUtils.setSpinnerAdapter(this, R.id.spTipoContacto, new String[]{"Todos los contactos", "Contactos contrato", "Contactos cliente", "Contactos administrador"});
            // Changing the contact type filter reloads the contact list.
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.spTipoContacto, new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    loadContactos(true, false);
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
        if (Company.isYelamos()) {
            // Yelamos keeps tipo and aparato state read-only for every aviso.
            ViewUtils.setEnabled(this, false, R.id.tipoNormal, R.id.tipoParado);
            ViewUtils.setEnabled(this, R.id.estadoAparato, false);

        }
        // Parameter codes can only be picked while the line is open. Once it is closed the picker
        // button is hidden and only the stored code and description are shown.
        if (DorderelApplication.isParametrosAvisos() || isRycam || Company.isSigmaLift()) {
            ImageButton btnParametros = (ImageButton) findViewById(R.id.btnTipoParametros);
            if (btnParametros != null) {
                if (linea.getFechaFin() == null)
                    btnParametros.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showParametros(0);
                        }
                    });
                else
                    btnParametros.setVisibility(View.GONE);
            }

            ViewUtils.fillString(this, R.id.codigo_parametro, linea.getCodigoParametro());

            if (linea.getCodigoParametro() != null)
                ViewUtils.fillString(this, R.id.descripcion_parametro, DataContext.getParametros().getDescripcion(linea.getCodigoParametro()));

            // Rycam and SigmaLift use a second parameter level, with its own picker index 1.
            if (isRycam || Company.isSigmaLift()) {
                ViewUtils.setVisibility(this, R.id.parametros2, View.VISIBLE);
                ViewUtils.fillString(this, R.id.label_codigo_parametro, getString(R.string.capitulo_averia));

                btnParametros = (ImageButton) findViewById(R.id.btnTipoParametros2);
                if (btnParametros != null) {
                    if (linea.getFechaFin() == null)
                        btnParametros.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showParametros(1);
                            }
                        });
                    else
                        btnParametros.setVisibility(View.GONE);
                }

                ViewUtils.fillString(this, R.id.codigo_parametro2, linea.getCodigoParametro2());

                if (linea.getCodigoParametro2() != null)
                    ViewUtils.fillString(this, R.id.descripcion_parametro2, DataContext.getParametros().getDescripcion(linea.getCodigoParametro2()));


            }
            if (Company.isSigmaLift()) {
                ViewUtils.fillString(this, R.id.label_codigo_parametro, "Gruppo Avviso");
                ViewUtils.fillString(this, R.id.label_codigo_parametro2, "SottoGruppo Avviso");

            }
        } else {
            ViewUtils.setVisibility(this, R.id.parametros, View.GONE);
        }


        // Both finalizado boxes show the same flag, and finalizadoListener keeps them linked
        // afterwards.
        ViewUtils.fillBoolean(this, R.id.finalizado, linea.isFinalizado());
        if (Company.isVilber()) {
            ViewUtils.setVisibility(this, R.id.calidad_de, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.calidad_de_text, View.VISIBLE);
            ViewUtils.fillString(this, R.id.calidad_de_text, linea.getObservacionesInternas());
            ViewUtils.setText(this, R.id.calidad_de, "Cargo");
        }
        ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        if (Company.isBataller())
            ViewUtils.fillBoolean(this, R.id.vandalismo_aviso_accion, linea.isVandalismo());
        else
            ViewUtils.fillBoolean(this, R.id.vandalismo, linea.isVandalismo());

        // Arcangel reuses this box for facturable. Everyone else uses incidenciaAviso.
        ViewUtils.fillBoolean(this, R.id.selecionado_facturar,
                Company.isArcangel() ? linea.isFacturable() : linea.isIncidenciaAviso());
        if (Company.isExcelsior() || Company.isDuplex() || Company.isLazaro()) {
            ViewUtils.setVisibility(this, R.id.pre_presupuesto, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.pre_presupuesto, linea.isCheck1());
        }

        if (Company.isDuplex()) {
            ViewUtils.fillString(this, R.id.pre_presupuesto, "Necesita Reparación");
        }
        if (isGexxi) {
            ViewUtils.fillString(this, R.id.observaciones_tecnico_pda, aviso.getMedio());
        }
        ViewUtils.fillString(this, R.id.resolucion, linea.getResolucion());
        // Each panel checkbox is tied to a marcaje code: HO foso, CB cabina, CM maquinas, CP
        // polea.
        showMarcaje(R.id.cb_foso, "HO");
        showMarcaje(R.id.cb_cabina, "CB");
        showMarcaje(R.id.cb_maquinas, "CM");
        showMarcaje(R.id.cb_polea, "CP");
        // Extinsa shows marcajes as the foso and cabina ticks instead of timestamp text.
        if (Company.isExtinsa()) {
            ViewUtils.fillBoolean(this, R.id.cb_foso, linea.getMarcaje() != null);
            ViewUtils.fillBoolean(this, R.id.cb_cabina, linea.getMarcaje2() != null);

        }
        if (linea.getMarcaje() != null && !Company.isExtinsa()) {
            // One line per recorded marcaje. The second and third are numbered 2 and 3, and are
            // only listed when the first exists.
            String marcaje = StringUtils.addLine(null, String.format(getString(R.string.marcaje) + " %s", fechaFormat.format(linea.getMarcaje())));
            if (linea.getMarcaje2() != null)
                marcaje = StringUtils.addLine(marcaje, String.format(getString(R.string.marcaje) + " 2 %s", fechaFormat.format(linea.getMarcaje2())));
            if (linea.getMarcaje3() != null)
                marcaje = StringUtils.addLine(marcaje, String.format(getString(R.string.marcaje) + " 3 %s", fechaFormat.format(linea.getMarcaje3())));
            ViewUtils.setText(this, R.id.info_marcaje, marcaje);
            ViewUtils.setVisibility(this, R.id.info_marcaje, View.VISIBLE);

        }
        ViewUtils.fillString(this, R.id.recordatorio, linea.getRecordatorio());
        ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());

        if (Company.isCume24()) {
            ViewUtils.setText(this, R.id.label_averia, "Acción");
        }

        if (Company.isTecvalift()) {
            ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
            ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
            ViewUtils.setVisibility(this, R.id.label_averia, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_averia, View.GONE);

            ViewUtils.setVisibility(this, R.id.parametros, View.GONE);
            ViewUtils.setVisibility(this, R.id.codigo_averia2, View.GONE);
            ViewUtils.setVisibility(this, R.id.label_averia5, View.GONE);

            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk, View.VISIBLE);
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk, new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    ViewUtils.setEnabled(FichaTrabajosInternosActivity.this, R.id.observaciones_pda, checked);
                    if (!checked && aparato != null) {
                        Aparato tempAparato = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        aparato.setObservaciones(tempAparato.getObservaciones());
                        ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.observaciones_pda, tempAparato.getObservaciones());
                        aparato.setPendienteTraspaso(false);
                    }
                }
            });
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            ViewUtils.setText(this, R.id.nota_text, getResources().getText(R.string.observaciones_internas).toString());
            ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesInternas());
        }

        if (Company.isEnier()) {
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            ViewUtils.setText(this, R.id.nota_text, getResources().getText(R.string.observaciones_internas).toString());
            ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesInternas());
        }
        if (Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.resolucion_sel_title, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_frame, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_sel_title2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_frame2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_sel_title3, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_frame3, View.VISIBLE);

            ResolucionAviso resolucionAviso = null;
            if (!StringUtils.isEmpty(linea.getCodigoResolucion()))
                resolucionAviso = DataContext.getResolucionAviso().getResolucionAvisoByCodigo(linea.getCodigoResolucion());
            ResolucionAviso resolucionAviso2 = null;
            if (!StringUtils.isEmpty(linea.getCodigoResolucion2()))
                resolucionAviso2 = DataContext.getResolucionAviso().getResolucionAvisoByCodigo(linea.getCodigoResolucion2());
            ResolucionAviso resolucionAviso3 = null;
            if (!StringUtils.isEmpty(linea.getCodigoResolucion3()))
                resolucionAviso3 = DataContext.getResolucionAviso().getResolucionAvisoByCodigo(linea.getCodigoResolucion3());

            if (resolucionAviso != null)
                ViewUtils.setText(this, R.id.resolucion_des, resolucionAviso.toString());
            if (resolucionAviso2 != null)
                ViewUtils.setText(this, R.id.resolucion_des2, resolucionAviso2.toString());
            if (resolucionAviso3 != null)
                ViewUtils.setText(this, R.id.resolucion_des3, resolucionAviso3.toString());

            // Request codes 28, 31 and 32 return a resolution for slots 1, 2 and 3.
            ViewUtils.setOnClickListener(this, R.id.btnSelResolucion, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class);
                    intent.putExtra(ConceptosList.PARAM_TIPO, "RESOLUCION");
                    startActivityForResult(intent, 28);
                }
            });
            ViewUtils.setOnClickListener(this, R.id.btnSelResolucion2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class);
                    intent.putExtra(ConceptosList.PARAM_TIPO, "RESOLUCION");
                    startActivityForResult(intent, 31);
                }
            });
            ViewUtils.setOnClickListener(this, R.id.btnSelResolucion3, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class);
                    intent.putExtra(ConceptosList.PARAM_TIPO, "RESOLUCION");
                    startActivityForResult(intent, 32);
                }
            });
        }
        if (Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.label_averia, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_averia, View.GONE);
        }

        if (Company.isEnier()) {
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.resolucion_parte_text, View.VISIBLE);
            ViewUtils.setText(this, R.id.resolucion_parte_text, "Resolución Libre");
            ViewUtils.setVisibility(this, R.id.resolucion_sel_title, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_frame, View.VISIBLE);
            ViewUtils.setText(this, R.id.label_averia, "Causa");
            ViewUtils.setVisibility(this, R.id.label_averia2, View.VISIBLE);
            ViewUtils.setText(this, R.id.label_averia2, "Efecto");
            ViewUtils.setVisibility(this, R.id.frame_averia2, View.VISIBLE);

            ResolucionAviso resolucionAviso = null;
            if (!StringUtils.isEmpty(linea.getCodigoResolucion()))
                resolucionAviso = DataContext.getResolucionAviso().getResolucionAvisoByCodigo(linea.getCodigoResolucion());

            if (resolucionAviso != null)
                ViewUtils.setText(this, R.id.resolucion_des, resolucionAviso.toString());

            ViewUtils.setOnClickListener(this, R.id.btnSelResolucion, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class);
                    intent.putExtra(ConceptosList.PARAM_TIPO, "RESOLUCION");
                    startActivityForResult(intent, 28);
                }
            });

        }

        if (Company.isServel()) {
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda, View.GONE);

            ViewUtils.setVisibility(this, R.id.lbl_administrador, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.infoAdministrador, View.VISIBLE);

            ViewUtils.setText(this, R.id.lbl_administrador, getText(R.string.observaciones).toString());
            if (aparato != null)
                ViewUtils.setText(this, R.id.infoAdministrador, aparato.getObservaciones());
        }
        // Serki reuses the VIP checkbox to show the aviso's incidencia flag.
        if (Company.isSerki()) {
            ViewUtils.setVisibility(this, R.id.servicio24hVIP, View.VISIBLE);
            ViewUtils.fillString(this, R.id.servicio24hVIP, "Incidencia");
            ViewUtils.fillBoolean(this, R.id.servicio24hVIP, aviso.isIncidenciaAviso());

        }
        if (isMacPuarsa || Company.isGeXXI()) {
            // Labels differ between MacPuarsa and GeXXI, but both use avería slots 2 and 5.
            ViewUtils.fillString(this, R.id.label_averia, isMacPuarsa ? getString(R.string.localizacion) : "Família");
            ViewUtils.setVisibility(this, R.id.frame_averia2, View.VISIBLE);
            ViewUtils.fillString(this, R.id.label_averia2, isMacPuarsa ? getString(R.string.origen) : "Subfamilia");

            ViewUtils.setVisibility(this, R.id.frame_averia5, View.VISIBLE);
            ViewUtils.fillString(this, R.id.label_averia5, isMacPuarsa ? getString(R.string.accion_aviso) : "Descripción");

            if (Company.isMacpuarsa()) {
                ViewUtils.setVisibility(this, R.id.incidencia_aviso, View.VISIBLE);
                ViewUtils.fillString(this, R.id.incidencia_aviso, getString(R.string.incidencia_asociada));
                ViewUtils.fillBoolean(this, R.id.incidencia_aviso, linea.isIncidenciaAviso());

                ViewUtils.setVisibility(this, R.id.observaciones_aparato_1_text, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.observaciones_pda_1, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.GONE);
                ViewUtils.setVisibility(this, R.id.observaciones_pda, View.GONE);

                ViewUtils.setText(this, R.id.estadoAparato, getText(R.string.aparato_parado_empresa).toString());

            }

        }
        if (Company.isAlapont()) {
            ViewUtils.setVisibility(this, R.id.frame_averia2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_observaciones, View.VISIBLE);
        } else {
            if (isBeltran || isAberlift) {
                ViewUtils.fillString(this, R.id.label_averia, getString(R.string.averias_aviso));
                ViewUtils.setVisibility(this, R.id.frame_averia2, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.frame_averia3, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.frame_averia4, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.frame_averia5, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.frame_averia6, View.VISIBLE);
                if (isAberlift) {
                    ViewUtils.fillString(this, R.id.label_averia, "Niveles");
                    ViewUtils.setVisibility(this, R.id.btndelAverias, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.btndelAverias2, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.btndelAverias3, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.btndelAverias4, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.btndelAverias5, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.btndelAverias6, View.VISIBLE);
                }
            } else {
                if (Company.isBosa() || Company.isBosaWB()) {
                    ViewUtils.fillString(this, R.id.label_averia, getString(R.string.niv_sub_av));
                    ViewUtils.setVisibility(this, R.id.frame_averia2, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.frame_averia3, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.frame_observaciones, View.VISIBLE);
                } else {
                    if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() ||
                            Company.isSolutionLift() || Company.isLaHulla()) {
                        if (!Company.isRamaseGa())
                            ViewUtils.setVisibility(this, R.id.frame_observaciones, View.VISIBLE);
                    } else {
                        if (isCamprubi) {
                            ViewUtils.setText(this, R.id.observaciones_parte_text, "Observaciones parte");
                            ViewUtils.setVisibility(this, R.id.frame_observaciones, View.VISIBLE);
                        }
                    }
                }
            }
        }

        if (isElaluza)
            ViewUtils.fillString(this, R.id.observaciones_edit_text, linea.getObservacionesCalidad());
        if (isPhilbert) {
            ViewUtils.fillBoolean(this, R.id.finalizado, linea.isFinalizado());
        }
        if (Company.isAbelift()) {
            ViewUtils.fillBoolean(this, R.id.servicio, aviso.isServicio());
        }

        ViewUtils.fillString(this, R.id.firmante, linea.getFirmante());
        ViewUtils.fillString(this, R.id.piso_firmante, linea.getPisoFirmante());

        if (Company.isExcelsior()) {
            ViewUtils.setVisibility(this, R.id.selecionado_facturar, View.VISIBLE);
        }

        if (Company.isArcangel()) {
            ViewUtils.setVisibility(this, R.id.selecionado_facturar, View.VISIBLE);
            ViewUtils.fillString(this, R.id.selecionado_facturar, "Facturable");
        }

        if (Company.isExcel()) {
            ViewUtils.setVisibility(this, R.id.selecionado_facturar, View.VISIBLE);
            ViewUtils.fillString(this, R.id.selecionado_facturar, "Asistencia no cubierta");
        }

        if (Company.isMaber()) {
            ViewUtils.setVisibility(this, R.id.num_horas_txt, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.num_horas, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.descripcion_taller_txt, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.descripcion_taller, View.VISIBLE);
            // Maber shows the counterweight location in the PDA observaciones field, overwriting
            // the general fill above.
            ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getUbicacionContrapeso());
        }

        if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() ||
                Company.isSolutionLift() || Company.isLaHulla() || Company.isSoler() || Company.isLaplana() || Company.isAPM()) {
            ViewUtils.fillString(this, R.id.concepto, linea.getDescripcionConcepto());
        }

        ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, linea.getIncidenciaFirma());

        if (Company.isEpsilon()) {
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
        }
        if (Company.isElevan()) {
            ViewUtils.setVisibility(this, R.id.presupuestado, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.presupuestado, linea.isPresupuesto());
        }
        if (Company.isRamaseGa()) {
            ViewUtils.setText(this, R.id.observaciones_parte_text, getString(R.string.obs_ascensor_aviso));
            ViewUtils.setSpinnerItem(this, R.id.select_est_apa_ori, linea.getObservaciones());
            ViewUtils.setSpinnerItem(this, R.id.select_est_apa_result, linea.getObservacionesAscensor());
        }
        // estadoAparato value 1 means stopped. Any other value leaves the box clear.
        ViewUtils.fillBoolean(this, R.id.estadoAparato, linea.getEstadoAparato() == 1);

        if (linea.getFechaEntrada() != null)
            ViewUtils.fillString(this, R.id.fecha_entrada, fechaFormat.format(linea.getFechaEntrada()));

        if (linea.getFechaSalida() != null)
            ViewUtils.fillString(this, R.id.fecha_salida, fechaFormat.format(linea.getFechaSalida()));

        if (Company.isExtinsa()) {
            // Extinsa uses the image barcode button and hides the standard one.
            ImageButton codigoBarras2Button = (ImageButton) findViewById(R.id.btnCodigoBarras2);
            ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
            if (codigoBarras2Button != null) {
                codigoBarras2Button.setVisibility(View.VISIBLE);
                if (isCodigoBarrasActivo) {
                    // Scanning is offered only on an open line, and never for Inapelsa. Otherwise
                    // the button stays INVISIBLE, keeping its layout space, unlike the GONE used
                    // when barcodes are disabled.
                    if (linea.getFechaFin() == null && !isInapelsa) {
                        codigoBarras2Button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                IntentIntegrator integrator = new IntentIntegrator(FichaTrabajosInternosActivity.this);
                                // Con marcaje previo se usa otro código de petición
                                if (linea.getMarcaje() != null)
                                    integrator.setRequestCode(49375);

                                integrator.initiateScan();

                            }
                        });
                    } else
                        codigoBarras2Button.setVisibility(View.INVISIBLE);
                } else {
                    // Barcodes are disabled, so the marcaje summary is hidden along with the
                    // button.
                    codigoBarras2Button.setVisibility(View.GONE);
                    ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
                }

            }
        } else {
            Button codigoBarrasButton = (Button) findViewById(R.id.btnCodigoBarras);
            if (codigoBarrasButton != null) {
                if (isCodigoBarrasActivo) {
                    if (linea.getFechaFin() == null && !isInapelsa) {
                        codigoBarrasButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                IntentIntegrator integrator = new IntentIntegrator(FichaTrabajosInternosActivity.this);
                                // Con marcaje previo se usa otro código de petición
                                if (linea.getMarcaje() != null)
                                    integrator.setRequestCode(49375);

                                integrator.initiateScan();

                            }
                        });
                    } else
                        codigoBarrasButton.setVisibility(View.INVISIBLE);
                } else {
                    codigoBarrasButton.setVisibility(View.GONE);
                    ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
                }
            }
        }
        if (Company.verDatosTecnicos() || Company.verPlantillaDatosTecnicos()) {
            Button datosTecnicosButton = (Button) findViewById(R.id.btnDatosTecnicos);
            if (datosTecnicosButton != null && aparato != null) {
                datosTecnicosButton.setVisibility(View.VISIBLE);
                datosTecnicosButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Company.verPlantillaDatosTecnicos()) {
                            ViewUtils.showPlantillaDatosTecnicosActivity(FichaTrabajosInternosActivity.this, aviso.getCodigoAparato());
                        } else {
                            // Asgonza and Jarama open their own aparato sheet.
                            Class<?> cls = Company.isAsgonza() || Company.isJarama() ? FichaAparatoAsgonzaActivity.class : FichaAparatoActivity.class;
                            Intent i = new Intent(FichaTrabajosInternosActivity.this, cls);
                            Bundle bundle = new Bundle();
                            bundle.putString("CODIGO_APARATO", aviso.getCodigoAparato());
                            i.putExtras(bundle);
                            startActivity(i);
                        }
                    }
                });

            }
        }

        loadContactosModel();
        if (Company.activarModuloFacturacion()) {
            loadFacturacion();
        }

        // Listeners that edit the line are attached only while fechaFin is null. A closed line is
        // shown but cannot be changed from this screen.
        if (linea.getFechaFin() == null) {
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.incidencia_firma, incidenciaFirmaListener);
            CheckBox finalizado = (CheckBox) findViewById(R.id.finalizado);
            CheckBox finalizadoEnFirma = (CheckBox) findViewById(R.id.finalizadoEnFirma);
            if (finalizado != null) {
                // Each finalizado checkbox carries the other one as its tag, so the shared
                // listener can keep the two boxes in step.
                finalizado.setTag(finalizadoEnFirma);
                finalizado.setOnCheckedChangeListener(finalizadoListener);
            }
            if (finalizadoEnFirma != null) {
                finalizadoEnFirma.setTag(finalizado);
                finalizadoEnFirma.setOnCheckedChangeListener(finalizadoListener);
                if (isDepablos) {
                    finalizadoEnFirma.setVisibility(View.GONE);
                }
            }
            ViewUtils.hideKeyboard(this);
            TextView fechaEntrada = (TextView) findViewById(R.id.fecha_entrada);
            if (fechaEntrada != null) {
                fechaEntrada.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDateTime(998, linea.getFechaEntrada());
                    }
                });
            }
            TextView fechaSalida = (TextView) findViewById(R.id.fecha_salida);
            if (fechaSalida != null) {
                fechaSalida.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDateTime(999, linea.getFechaSalida());
                    }
                });
            }
            TextView fechaDesplazamiento = (TextView) findViewById(R.id.fecha_desplazamiento);
            // The displacement date can be changed only when the config allows it, or for Yelamos.
            if (fechaDesplazamiento != null && (DorderelApplication.getConfig().isPermitirModificarDesplazamiento() || Company.isYelamos())) {
                fechaDesplazamiento.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(997);
                    }
                });
            }

            ImageButton averiaButton = (ImageButton) findViewById(R.id.btnAverias);
            if (averiaButton != null && !isInapelsa)
                averiaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Enier picks causa (request 29) and efecto (request 30) from concept
                        // lists instead of the avería tree.
                        if (Company.isEnier()) {
                            Intent intent = new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class);
                            intent.putExtra(ConceptosList.PARAM_TIPO, "CAUSA");
                            startActivityForResult(intent, 29);
                        } else {
                            // showAverias arguments are request code, level and parent code. Level
                            // 0 has no parent.
                            showAverias(8, 0, null);
                        }
                    }
                });

            ViewUtils.setOnClickListener(this, R.id.btnAverias2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Company.isEnier()) {
                        Intent intent = new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class);
                        intent.putExtra(ConceptosList.PARAM_TIPO, "EFECTO");
                        startActivityForResult(intent, 30);
                    } else
                        showAverias(12, 1, linea.getCodigoAveria());
                }
            });
            if (isBeltran || Company.isBosa() || Company.isBosaWB() || isAberlift) {
                ViewUtils.setOnClickListener(this, R.id.btnAverias3, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Bosa puts its third frame at level 1 under averia 1. The others use
                        // level 2 under averia 2.
                        showAverias(13, (Company.isBosa() || Company.isBosaWB() ? 1 : 2),
                                (Company.isBosa() || Company.isBosaWB() ? linea.getCodigoAveria() : linea.getCodigoAveria2()));
                    }
                });
            }
            if (isBeltran || isMacPuarsa || isGexxi || isAberlift) {
                ViewUtils.setOnClickListener(this, R.id.btnAverias4, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Levels 3 to 6 each take the previous level's code as parent, with
                        // request codes 14 to 17.
                        showAverias(14, 3, linea.getCodigoAveria3());
                    }
                });
                ViewUtils.setOnClickListener(this, R.id.btnAverias5, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAverias(15, 4, linea.getCodigoAveria4());
                    }
                });
                ViewUtils.setOnClickListener(this, R.id.btnAverias6, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAverias(16, 5, linea.getCodigoAveria5());
                    }
                });
                ViewUtils.setOnClickListener(this, R.id.btnAverias7, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAverias(17, 6, linea.getCodigoAveria6());
                    }
                });
                if (Company.isAbelift()) {
                    ViewUtils.setOnClickListener(this, R.id.btndelAverias, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing a level also clears every deeper level, so no sub-avería is
                            // left without its parent. The reload then redraws the empty slots.
                            linea.setCodigoAveria(null);
                            linea.setCodigoAveria2(null);
                            linea.setCodigoAveria3(null);
                            linea.setCodigoAveria4(null);
                            linea.setCodigoAveria5(null);
                            linea.setCodigoAveria6(null);
                            loadModel();
                        }
                    });
                    ViewUtils.setOnClickListener(this, R.id.btndelAverias2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            linea.setCodigoAveria2(null);
                            linea.setCodigoAveria3(null);
                            linea.setCodigoAveria4(null);
                            linea.setCodigoAveria5(null);
                            linea.setCodigoAveria6(null);
                            loadModel();
                        }
                    });
                    ViewUtils.setOnClickListener(this, R.id.btndelAverias3, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            linea.setCodigoAveria3(null);
                            linea.setCodigoAveria4(null);
                            linea.setCodigoAveria5(null);
                            linea.setCodigoAveria6(null);
                            loadModel();
                        }
                    });
                    ViewUtils.setOnClickListener(this, R.id.btndelAverias4, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            linea.setCodigoAveria4(null);
                            linea.setCodigoAveria5(null);
                            linea.setCodigoAveria6(null);
                            loadModel();
                        }
                    });
                    ViewUtils.setOnClickListener(this, R.id.btndelAverias5, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            linea.setCodigoAveria5(null);
                            linea.setCodigoAveria6(null);
                            loadModel();
                        }
                    });
                    ViewUtils.setOnClickListener(this, R.id.btndelAverias6, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            linea.setCodigoAveria6(null);
                            loadModel();
                        }
                    });
                }
            }
            activaContactos();
            // The aparato can be changed on a new line, for Asvall, or on an open Alapont line. It
            // is never shown for Inapelsa, Vertitec or Valida.
            if (isNewLine || isAsvall || (Company.isAlapont() && linea.getFechaFin() == null)) {
                ImageButton aparatosButton = (ImageButton) findViewById(R.id.btnAparatos);

                if (aparatosButton != null) {
                    if (isInapelsa || isVertitec || Company.isValida())
                        aparatosButton.setVisibility(View.GONE);
                    else
                        aparatosButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAparatos();
                            }
                        });
                }
            }
            ImageButton contactoButton = (ImageButton) findViewById(R.id.btnContactos);
            if (contactoButton != null) {
                contactoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectContacto(false, false);
                    }
                });
            }
            Button contactoAvisoButton = (Button) findViewById(R.id.btnAsignaContacto);
            if (contactoAvisoButton != null) {
                contactoAvisoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectContacto(true, false);
                    }
                });
            }
            ImageButton emailButton = (ImageButton) findViewById(R.id.btnEmails);
            if (emailButton != null) {
                emailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectContacto(false, true);
                    }
                });
            }
            ImageButton conceptosButton = (ImageButton) findViewById(R.id.btnConceptos);
            if (conceptosButton != null) {
                conceptosButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Company.isSoler() || Company.isAPM()) {
                            Intent intent = new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class);
                            intent.putExtra(ConceptosList.PARAM_TIPO, "T");
                            // Request code 20 returns a concept. Soler and APM restrict the list
                            // to type "T".
                            startActivityForResult(intent, 20);

                        } else
                            startActivityForResult(new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class), 20);
                    }
                });
            }
            ViewUtils.setOnClickListener(this, R.id.btnCallPresidente, callClicklistener);
            ViewUtils.setOnClickListener(this, R.id.btnCallSecretario, callClicklistener);
            ViewUtils.setOnClickListener(this, R.id.btnCallPortero, callClicklistener);
            ViewUtils.setOnClickListener(this, R.id.btnCallContacto, callClicklistener);
            // Only a new RamaseGa aviso may edit its reception and assignment dates, through
            // request codes 1000 and 1001.
            if (Company.isRamaseGa() && isNewAviso) {
                ViewUtils.setVisibility(this, R.id.fechaAsignacion, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.fechaAsignacion_text, View.VISIBLE);
                TextView fechaAviso = (TextView) findViewById(R.id.fechaAviso);
                if (fechaAviso != null) {
                    fechaAviso.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDateTime(1000, aviso.getFechaAviso());
                        }
                    });
                }
                TextView fechaAsignacion = (TextView) findViewById(R.id.fechaAsignacion);
                if (fechaAsignacion != null) {
                    fechaAsignacion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDateTime(1001, aviso.getFechaAsignacion());
                        }
                    });
                }
            }
        }


        if (Company.isMoncayo()) {
            // Moncayo shows the aviso's medio as a read-only note on existing avisos only.
            ViewUtils.setVisibility(this, isNewAviso ? View.GONE : View.VISIBLE, R.id.nota_pda_text, R.id.nota_pda);
            ViewUtils.setFocusable(this, R.id.nota_pda, false);
            ViewUtils.fillString(this, R.id.nota_pda, aviso.getMedio());
            ViewUtils.setText(this, R.id.nota_pda, aviso.getMedio());
        }

        if (Company.isBamasa()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.btnNavigator);
            ViewUtils.setOnClickListener(this, R.id.btnNavigator, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (aparato == null)
                        return;

                    String addres = String.format("%s,%s", aparato.getDomicilioAparato(), aparato.getPoblacionAparato());
                    double latitud = aparato.getLatitud();
                    double longitud = aparato.getLongitud();
                    // A coordinate of exactly 0.0 counts as unset, so the street address is sent
                    // instead. Otherwise "lat,lng" is used.
                    if (latitud != 0.0 && longitud != 0.0)
                        addres = latitud + "," + longitud;

                    Uri navigation = Uri.parse("google.navigation:q=" + addres);
                    Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigation);
                    // The intent is limited to the Google Maps package, since the
                    // google.navigation scheme is handled there.
                    navigationIntent.setPackage("com.google.android.apps.maps");
                    startActivity(navigationIntent);
                }
            });
        }

        if (Company.isServel()) {
            ViewUtils.fillBoolean(this, R.id.tipoParado, true);
            ViewUtils.setVisibility(this, R.id.tipo_alarma, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
            // Tipo marcaje: null means none, "V" vandalismo, "T" tormenta.
            if (linea.getTipoMarcaje() == null)
                ViewUtils.fillBoolean(this, R.id.rb_ninguno, true);
            if (linea.getTipoMarcaje() != null && linea.getTipoMarcaje().equals("V"))
                ViewUtils.fillBoolean(this, R.id.rb_vandalismo, true);
            if (linea.getTipoMarcaje() != null && linea.getTipoMarcaje().equals("T"))
                ViewUtils.fillBoolean(this, R.id.rb_tormenta, true);
        }

        if (Company.isMagg()) {
            ViewUtils.setEnabled(this, R.id.finalizado, false);
            ViewUtils.setEnabled(this, R.id.finalizadoEnFirma, false);
        }

        if (Company.isSorecar() || Company.isElcanLasso()) {
            ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
            ViewUtils.setVisibility(this, R.id.atrapamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.conflictivo, View.GONE);
        }

        if (Company.isCamprubi() || Company.isExtinsa() || Company.isPhilbert()) {
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        }

        if (Company.hasCuestionarios()) {
            Button cuestionarioButton = (Button) findViewById(R.id.btnCuestionario);
            if (cuestionarioButton != null) {
                cuestionarioButton.setVisibility(View.VISIBLE);
                cuestionarioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askCuestionario();
                    }
                });
            }

            Button cuestionarioOpeButton = (Button) findViewById(R.id.btnCuestionarioOpe);
            if (cuestionarioOpeButton != null) {
                cuestionarioOpeButton.setVisibility(View.VISIBLE);
                cuestionarioOpeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An open line without an operator questionnaire is assigned the active
                        // one of type "A" for destinatario "O". A closed line only views what it
                        // already has.
                        if (linea.getFechaFin() == null && StringUtils.isEmpty(linea.getCuestionarioOpeId())) {
                            linea.setCuestionarioOpeId(DataContext.getCuestionario().getActiveCuestionarioIdByTipo("A", "O"));
                        }
                        if (!StringUtils.isEmpty(linea.getCuestionarioOpeId())) {
                            Intent i = new Intent(FichaTrabajosInternosActivity.this, FichaCuestionarioActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("ID", linea.getId());
                            bundle.putString("CUESTIONARIOID", linea.getCuestionarioOpeId());
                            bundle.putString("TIPO", "A");
                            bundle.putString("DESTINATARIO", "O");
                            // The questionnaire is read-only once the line has an end date.
                            bundle.putBoolean("PARAM_READONLY", linea.getFechaFin() == null ? false : true);
                            i.putExtras(bundle);
                            startActivity(i);
                        } else {
                            Toast.makeText(FichaTrabajosInternosActivity.this, "No hay ningún cuestionario activo!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }

        if (Company.isYelamos()) {
            if (!StringUtils.isEmpty(aparato.getCodigoCliente())) {
                // The contact is matched by client code and the aviso's contact name. Its phones
                // override the ones shown from the aviso.
                Contacto cont = DataContext.getContactos().getByCodigoClienteYNombre(aparato.getCodigoCliente(), aviso.getPersonaContacto());
                if (cont != null) {
                    if (!StringUtils.isEmpty(cont.getTelefono()))
                        ViewUtils.fillString(this, R.id.telefono_aviso, cont.getTelefono());

                    if (!StringUtils.isEmpty(cont.getTelefono2())) {
                        ViewUtils.setVisibility(this, R.id.frame_telefono_movil, View.VISIBLE);
                        ViewUtils.setFocusable(this, R.id.telefono_aviso_movil, false);

                        ViewUtils.fillString(this, R.id.telefono_aviso_movil, cont.getTelefono2());
                    }
                }

            }
        }

        if (Company.isSerki()) {
            ViewUtils.setEnabled(this, R.id.servicio24h, false);
        }
        // Client and admin helpers load last, so their fields take precedence over anything set
        // above.
        if (clientHelper != null) {
            clientHelper.loadModel();
        }
        if (adminHelper != null) {
            adminHelper.loadModel();
        }
    }

}
