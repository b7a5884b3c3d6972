package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.appExtintores.LineasPuertaActivity;
import com.dorderel.config.DorderelConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Cliente;
import com.dorderel.models.Contacto;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.TipoAviso;
import com.dorderel.models.User;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.MapsNavigator;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.UIAdminHelper;
import com.dorderel.utils.UIBiesHelper;
import com.dorderel.utils.UIClientHelper;
import com.dorderel.utils.UIExtintorHelper;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class FichaOrdenTrabajoActivity extends Activity implements ICodigoAparato, OnEditTrabajoOperarioListener,
        OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener {
    private boolean isEditable;
    private boolean isElaluza;
    private boolean isMontaje;
    private boolean isMecano;
    private boolean isBeltran;
    private boolean isVertitec;
    private boolean isRamaseGava;
    private boolean isInapelsa;
    private UIClientHelper clientHelper;
    private UIAdminHelper adminHelper;
    private UIExtintorHelper extintorHelper;
    private UIBiesHelper biesHelper;
    private boolean isCodigoBarrasActivo;
    private final IncidenciaItemSelectedListener incidenciaFirmaListener = new IncidenciaItemSelectedListener();
    private OrdenTrabajo orden;
    private Aparato aparato;
    private LineaOT linea;
    private User usuario;
    private ViewsAdapter viewsAdapter;
    private List<LineaTrabajoOT> trabajos;

    // Fills the screen from the work order, its line and the apparatus, and adapts it to each company.
    private void loadModel() {

        if (!DorderelConfig.dorderelConfig().hasPartesInternos()) {
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }
        if (DorderelConfig.dorderelConfig().showTabObservacionesInternas()) {
            ViewUtils.fillString(this, R.id.observaciones_libre, linea.getObservacionesInternas());
        }

        if (Company.isOnLevel() && aparato != null) {
            TextView estado = (TextView) this.findViewById(R.id.estado);
            if (estado != null) {
                estado.setVisibility(View.VISIBLE);
                // Color codes "1", "2" and "3" map to red, green and orange. Any other value,
                // including null, shows yellow.
                if (Objects.equals(aparato.getColor(), "1")) {
                    estado.setBackgroundColor(Color.rgb(249, 0, 11));// ROJO
                } else if (Objects.equals(aparato.getColor(), "2")) {
                    estado.setBackgroundColor(Color.rgb(52, 255, 21));// VERDE
                } else if (Objects.equals(aparato.getColor(), "3")) {
                    estado.setBackgroundColor(Color.rgb(0xFF, 0xBF, 0));// NARANJA
                } else {
                    estado.setBackgroundColor(Color.rgb(0xFF, 0xFC, 0x16));// Amarilo
                }

            }

        }
        if (Company.isLaplana()) {
            ViewUtils.setVisibility(this, R.id.tv_campana, View.GONE);
        } else if (Company.isISL()) {
            // The watchers are removed first and only added again further down when the screen is
            // editable. This way each call leaves at most one watcher per field.
            ViewUtils.removeTextChangedWatcher(this, R.id.observaciones_linea, saveDataTextWatcherListener);
            ViewUtils.removeTextChangedWatcher(this, R.id.resolucion, saveDataTextWatcherListener);
            ViewUtils.removeTextChangedWatcher(this, R.id.firmante, saveDataTextWatcherListener);
            ViewUtils.removeTextChangedWatcher(this, R.id.piso, saveDataTextWatcherListener);

        } else if (Company.isSerki()) {
            ViewUtils.setOnClickListener(this, R.id.btnCesion, cesionClicklistener);
            ViewUtils.setVisibility(this, R.id.btnCesion, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.cesion, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.cesion, linea.isCesion());

        } else if (Company.isSarek()) {
            ViewUtils.setText(this, R.id.piso_firmante_text, "DNI");
        }

        if (Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isJaDelCampo()) {
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        }

        if (Company.isMalift() || Company.isSerkiERP() || Company.isNeuliftInmape()) {
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
        }

        if (Company.isPrim() || Company.isGta() || Company.isIsArquitecturaysentido() || Company.isCatalanaGrup()) {
            ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);
            ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);
        }

        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        DateFormat dateFormat2 = DateFormat.getDateInstance();
        // Example: ejercicio 7, negocio "AB", numOT "15" shows as "7/AB/15". The branch below
        // drops the negocio part, giving "7/15".
        ViewUtils.fillString(this, R.id.num_ot, String.format("%d/%s/%s", orden.getEjercicio(), orden.getNegocio(), orden.getNumOT()));
        if (Company.isGta()) {
            ViewUtils.fillString(this, R.id.num_ot, String.format("%d/%s", orden.getEjercicio(), orden.getNumOT()));
        }
        ViewUtils.fillString(this, R.id.fechaOt, dateFormat2.format(orden.getFechaOT()));
        ViewUtils.fillString(this, R.id.codigoAparato, orden.getCodigoAparato());
        if (Company.isPlenoVivir()) {
            ViewUtils.setText(this, R.id.fechaOt_text, "Fecha Creación");
        }
        if (Company.isRuiz() && isMontaje) {
            ViewUtils.setVisibility(this, R.id.piso_firmante_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
            ViewUtils.setVisibility(this, R.id.incidencia_firma_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.incidencia_firma, View.GONE);
            ViewUtils.fillString(this, R.id.conjunto, String.format("%s - %s", orden.getCodigoConjunto(), orden.getNombreConjunto()));
            ViewUtils.fillString(this, R.id.frame_firmante_text, "Realizado Por:");
            ViewUtils.fillString(this, R.id.clienteText, "Verificado");
        }


        if (Company.isAsvall()) {
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.horas_funcionamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
        }

        if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) {
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
        }

        if (Company.isDuplex()) {
            if (aparato != null) {
                ViewUtils.fillString(this, R.id.codigoAparato, aparato.getReferenciaAparato());
            }

            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_firmante_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_firmante, View.GONE);
            ViewUtils.setVisibility(this, R.id.piso_firmante_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
            ViewUtils.setVisibility(this, R.id.incidencia_firma_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.incidencia_firma, View.GONE);
            ViewUtils.setText(this, R.id.finalizadoEnFirma, "Finalizar Instalación");
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
            ViewUtils.setVisibility(this, R.id.sign_customer, View.GONE);
            ViewUtils.setVisibility(this, R.id.clienteText, View.GONE);
        }

        if (Company.isCCMedico()) {
            ViewUtils.setVisibility(this, R.id.frameCCMedico, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_horas_CC, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_horas_desplazamiento_CC_2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_num_km_CC, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_firmante_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_firmante, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_CC_firmante_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_CC_firmante, View.VISIBLE);
            if (null != linea) {
                // The start time is set only when missing, so reopening the order keeps the time
                // first recorded.
                if (linea.getFechaInicio() == null) {
                    Calendar ahora = Calendar.getInstance();
                    // Seconds and milliseconds are dropped so the start is minute-aligned. For
                    // example, 10:42:37.512 becomes 10:42:00.000.
                    ahora.set(Calendar.SECOND, 0);
                    ahora.set(Calendar.MILLISECOND, 0);
                    linea.setFechaInicio(ahora.getTime());
                }
            }
        }

        if (Company.isCORCAN()) {
            ViewUtils.setSpinnerItem(this, R.id.tipo_elevador, linea.getCodigoDepartamento());
            ViewUtils.setVisibility(this, R.id.tipo_elevador_firma, View.VISIBLE);
        }
        if (Company.isJaDelCampo()) {
            ViewUtils.setVisibility(this, R.id.recurso_preventivo, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.recurso_preventivo, linea.isRecursoPreventivo());
        }
        if (Company.isABA()) {
            // The value is taken from the checkbox's current state before being written back, so
            // the line follows the screen. The default of true applies when the view cannot supply
            // a value.
            linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, true));
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        }
        if (Company.isIsArquitecturaysentido()) {
            ViewUtils.setText(this, R.id.finalizadoEnFirma, "Finalizado");
            ViewUtils.setText(this, R.id.incidencia_firma_text, "Cargo");
        }

        if (Company.isMelco()) {
            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
            ViewUtils.setVisibility(this, R.id.imprimir_fotosEnFirma, View.VISIBLE);
        }

        if (Company.isBaseRetec() || Company.isAlapontSL()) {
            ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
            ViewUtils.setVisibility(this, R.id.imprimir_fotosEnFirma, View.GONE);
        }

        if (Company.isRpaAutmatismos()) {
            EditText presupuesto_obs = (EditText) findViewById(R.id.presupuesto_obs);
            CheckBox checkPresupuesto = (CheckBox) findViewById(R.id.checkPresupuesto);

            if (presupuesto_obs != null && checkPresupuesto != null) {
                if (linea.isPresupuesto()) checkPresupuesto.setChecked(true);
                // The budget notes are editable only while the budget box is checked. Toggling the
                // box updates the line at once.
                ViewUtils.setEnabled(this, R.id.presupuesto_obs, linea.isPresupuesto());
                ViewUtils.fillString(this, R.id.presupuesto_obs, linea.getPresupuestoObs());

                ViewUtils.setOnCheckedChangeListener(this, R.id.checkPresupuesto, (buttonView, isChecked) -> {
                    ViewUtils.setEnabled(FichaOrdenTrabajoActivity.this, R.id.presupuesto_obs, isChecked);
                    linea.setPresupuesto(isChecked);
                });
            }
        }
        if (Company.isPlamber() || Company.isSolver() || Company.isABA()) {
            ViewUtils.setVisibility(this, R.id.enviarPorEmail, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.enviarPorEmail, linea.isEnviarPorEmail());
        }

        if (Company.isErsce()) {
            if (aparato != null) {
                ViewUtils.setOnClickListener(this, R.id.btnFotosAparato, FotosAparatosClicklistener);
                ViewUtils.setVisibility(this, R.id.btnFotosAparato, View.VISIBLE);
            }
        }

        if (Company.isSerki()) {
            ViewUtils.fillBoolean(this, R.id.imprimir_fotos, linea.isImprimirFotos());
        }

        if (Company.isElcanLasso()) {
            ViewUtils.setVisibility(this, R.id.horas_funcionamiento_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.horas_funcionamiento, View.VISIBLE);
            ViewUtils.fillDouble(this, R.id.horas_funcionamiento, linea.getHorasFuncionamiento(), false);
        }

        if (Company.isIberoascensores() || Company.isAscentec()) {
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
        }
        if (Company.isEnier()) {
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
        }
        if (Company.isBataller()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.num_aviso_text, R.id.num_aviso, R.id.btnFichajeVehiculo);
        }

        if (Company.isEpsilon()) {
            ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
            ViewUtils.setVisibility(this, View.GONE, R.id.kms_parte_label, R.id.kms_parte);
        }
        if (Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
        }
        if (Company.isAPM() || Company.isEuromontajes()) {
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
        }
        if (Company.isSerki()) {
            if (DorderelApplication.getCodigoOperario().equals("0008")) {
                ViewUtils.setVisibility(this, View.VISIBLE, R.id.tvTSituacion, R.id.tvSituacion);
                ViewUtils.fillString(this, R.id.tvSituacion, orden.isPendienteVerificar() ? "Pendiente Verificar" : "Pendiente");
            } else {
                ViewUtils.setVisibility(this, View.GONE, R.id.finalizado, R.id.finalizadoEnFirma);
                ViewUtils.setVisibility(this, R.id.cbPendienteVerificar, View.VISIBLE);
                ViewUtils.fillBoolean(this, R.id.cbPendienteVerificar, linea.isPendienteVerificar());
            }

            ViewUtils.setVisibility(this, View.VISIBLE, R.id.tvTMaterialPedidoRecibido, R.id.tvMaterialPedidoRecibido);
            if (orden.getMaterialPedidoRecibido() != null) {
                ViewUtils.fillString(this, R.id.tvMaterialPedidoRecibido, orden.getMaterialPedidoRecibido());
            }
        }
        if (Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.cbPendienteVerificar, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.cbPendienteVerificar, linea.isCheck1());
            ViewUtils.setText(this, R.id.cbPendienteVerificar, "Requiere atención");
        }
        if (Company.isElevan()) {
            ViewUtils.setVisibility(this, R.id.presupuestado, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.presupuestado, linea.isPresupuesto());
        }

        if (Company.isMarenostrum()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.frame_secretario, R.id.frame_portero, R.id.frame_contacto, R.id.email_presidente, R.id.email_text);
            if (aparato != null) {
                ViewUtils.fillString(this, R.id.nombre_presidente, aparato.getPresidente());
                ViewUtils.fillString(this, R.id.telefono_presidente, aparato.getTelPresidente());
                ViewUtils.fillString(this, R.id.piso_presidente, aparato.getPisoPresidente());
            }
        }

        if (Company.isEpsilon()) {
            ViewUtils.setText(this, R.id.btnAddMaterial, "Mi almacén");
        }
        if (Company.isISL()) {
            ViewUtils.fillString(this, R.id.codigoAparato, orden.getCodigoAparato() + " - " + orden.getNombreAparato());
            ViewUtils.setVisibility(this, R.id.observaciones_ot, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_ot_text, View.GONE);

            Button boton = findViewById(R.id.btnPausar);
            if (boton != null) {
                boton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
                boton.setBackgroundColor(Color.YELLOW);
            }

            ViewUtils.setVisibility(this, R.id.frame_firmante, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_firmante_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
            ViewUtils.setVisibility(this, R.id.piso_firmante_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.incidencia_firma, View.GONE);
            ViewUtils.setVisibility(this, R.id.incidencia_firma_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.clienteText, View.GONE);
            ViewUtils.setVisibility(this, R.id.sign_customer, View.GONE);


            TableRow tablaFirmas = (TableRow) findViewById(R.id.tablaFirmas);
            if (tablaFirmas != null) {
                tablaFirmas.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 500));
            }

            ImageView firmaOperario = (ImageView) findViewById(R.id.sign_operario1);
            if (firmaOperario != null) {
                firmaOperario.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 500, 1));
            }
        }
        // info is built in steps. Some later company branches append to it, and some replace it
        // entirely. The order of the blocks therefore decides the final text.
        String info = null;
        if (aparato == null) {
            info = orden.getInfoAparato();
        } else {
            // The boolean arguments choose which sections of the apparatus info are included. The
            // fourth one is switched off for the listed companies.
            info = aparato.getInfo(true, false, false, !isVertitec && !Company.isEdelPeru() && !Company.isAndes() && !Company.isPlenoVivir() && !Company.isDuplex() && !Company.isAscentec() && !Company.isIberoascensores(), Company.isBosa() || Company.isBosaWB(), null, true, Company.isGeXXI(), Company.isGopla());
        }

        if (Company.isSalou()) {
            if (aparato != null) {
                String codigoClienteCompleto = aparato.getCodigoCliente();
                // The client is looked up by the apparatus's client code. Phone and contact name
                // are added only when non-empty.
                Cliente cliente = DataContext.getClientes().getByCodigo(codigoClienteCompleto.toString());
                if (cliente != null) {
                    String telefono = cliente.getTelefono();
                    if (!(StringUtils.isEmpty(telefono)))
                        info += "\nTelefono cliente: " + telefono;
                    String personaContacto = cliente.getContacto();
                    if (!(StringUtils.isEmpty(personaContacto)))
                        info += "\nNombre cliente: " + personaContacto;
                }
            }
        }

        if (!StringUtils.isEmpty(orden.getInfo())) {
            info += "\n" + orden.getInfo();
        }

        if (Company.isManinter() && aparato != null) {
            info += "\n" + (aparato.getReferenciaAparato() == null ? "" : aparato.getReferenciaAparato())
                    + "\n" + (aparato.getTipoAparato() == null ? "" : aparato.getTipoAparato());
        }
        if (Company.isAbelift() && orden.getFechaMaxima() != null) {
            info += "\n" + "Fecha máxima: " + StringUtils.getStringDate(orden.getFechaMaxima());
        }
        if ((Company.isBeltran() || Company.isISL() || Company.isABA() || Company.isMeleva() || Company.isReco() || Company.isSarek()) && !StringUtils.isEmpty(orden.getNombreOT())) {
            info += "\n" + "OBRA: " + orden.getNombreOT();
        }
        if (Company.isRac() && !StringUtils.isEmpty(orden.getCodigoComercial())) {
            info += "\n" + "Comercial: " + orden.getCodigoComercial() + " - " + orden.getNombreComercial();
        }
        if (Company.isAtp()) {
            if (!StringUtils.isEmpty(orden.getDomicilioAparato())) {
                info += "\n" + "Dirección Aparato:\n" + orden.getDomicilioAparato() + ", " + orden.getPoblacionAparato();
            }
            if (!StringUtils.isEmpty(orden.getperCon())) {
                info += "\n" + "Contacto: " + orden.getperCon();
            }
            if (!StringUtils.isEmpty(orden.getTelefonoContacto())) {
                info += "\n" + orden.getTelefonoContacto();
            }
            if (!StringUtils.isEmpty(orden.getEmail())) {
                info += "\n" + "E-Mail: " + orden.getEmail();
            }
        }
        if (Company.isBaseRetec()) {
            if (!StringUtils.isEmpty(orden.getperCon())) {
                info += "\n" + "Contacto: " + orden.getperCon();
            }
            if (!StringUtils.isEmpty(orden.getTelefonoContacto())) {
                info += "\n" + orden.getTelefonoContacto();
            }
        }
        if (Company.isIntegral()) {
            if (!StringUtils.isEmpty(orden.getNegocio())) {
                info += "\n" + "Negocio: " + orden.getNegocio();
            }
            if (!StringUtils.isEmpty(orden.getObservacionesCuenta())) {
                info += "\n" + "OCA: " + orden.getObservacionesCuenta();
            }
            if (orden.getFechaInicioPrevista() != null) {
                info += "\n" + "Fecha Inicio prevista: " + new SimpleDateFormat("dd-MM-yyyy").format(orden.getFechaInicioPrevista());
            }
            if (orden.getFechaEntrega() != null) {
                info += "\n" + "Fecha Entrega: " + new SimpleDateFormat("dd-MM-yyyy").format(orden.getFechaEntrega());
            }
            if (orden.getFechaEntregaMateriales() != null) {
                info += "\n" + "Fecha Recepción Materiales: " + new SimpleDateFormat("dd-MM-yyyy").format(orden.getFechaEntregaMateriales());
            }
        }
        if (Company.isAisdel() || Company.isBaseAisdel()) {
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }
        if (Company.isElevabal()) {
            ViewUtils.setText(this, R.id.vandalismo, "Uso inadecuado");
        }
        if (Company.isYelamos() && aparato != null) {
            if (aparato.getFechaUltimoEngrase() != null) {
                info += "\n" + DorderelApplication.getAppContext().getText(R.string.ultimo_engrase) + " "
                        + StringUtils.getStringDate(aparato.getFechaUltimoEngrase());
            }
        }
        if (Company.isInel() && orden.getFechaInicioPrevista() != null) {
            info += "\n" + "Fecha Inicio prevista: " + DateFormat.getDateInstance().format(orden.getFechaInicioPrevista());
        }

        if (Company.isPulse() && orden.getFechaInicioPrevista() != null) {
            info += "\nFecha Inicio Prevista: " + (StringUtils.getStringDate(orden.getFechaInicioPrevista()));
        }
        if (Company.isAPM()) {
            if (orden.getFechaInicioPrevista() != null) {
                info += "\n" + "Fecha Inicio prevista: " + DateFormat.getDateInstance().format(orden.getFechaInicioPrevista());
            }
            ViewUtils.setVisibility(this, R.id.calidad_de2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.calidad_de_text2, View.VISIBLE);
            ViewUtils.fillString(this, R.id.calidad_de_text2, linea.getObservacionesCalidad());
        }
        if (Company.isJohima() && aparato != null) {
            info += StringUtils.isEmpty(aparato.getLlavin()) ? "" : "\nLlaves: " + aparato.getLlavin();
        }
        if (Company.isBeltran()) {
            ViewUtils.setVisibility(this, R.id.frame_observaciones, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_sel_title, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones, linea.getObservacionesInternas());
        }

        if (Company.isSenkel()) {
            ViewUtils.fillString(this, R.id.observaciones_interna, linea.getObservacionesInternas());
        }
        if (Company.isAsvall() && aparato != null) {
            info += StringUtils.isEmpty(aparato.getObservaciones()) ? "" : "\nObservaciones Aparato: " + aparato.getObservaciones();
        }
        if (Company.isVertitec() || Company.isBidea()) {
            if (aparato != null) {
                info += StringUtils.isEmpty(aparato.getLlavin()) ? "" : "\nPersonas de Contacto: ";
            }
        }
        if (Company.isOctavio() || Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
        }

        if (Company.isOnLevel() || Company.isBataller()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.finalizado, R.id.finalizadoEnFirma);
        }
        if (Company.isBataller()) {
            ViewUtils.setVisibility(this, R.id.finalizado, View.VISIBLE);
        }
        if (Company.isOmicron()) {
            info += StringUtils.isEmpty(orden.getReferenciaAparato()) ? "" : "\nRef. aparato: " + orden.getReferenciaAparato();
        }
        if (Company.isPhilbert()) {
            // When no apparatus is loaded, the order's apparatus code is used for the lookup.
            final String codigoAparato = aparato != null ? aparato.getCodigoAparato() : orden.getCodigoAparato();
            boolean first = true;
            List<TipoAviso> tipoAvisoList = DataContext.getTipoAviso().getByCodigoAparato(codigoAparato);
            for (TipoAviso tipoAviso : tipoAvisoList) {
                // The header line is written once, before the first notice type. An empty list
                // adds nothing.
                if (first) {
                    info += "\nTipo de asistencias:";
                    first = false;
                }
                info += "\n" + tipoAviso.getDescripcion();
            }
        }


        if (Company.isYelamos()) {
            trabajos = DataContext.getOrdenesTrabajo().getTrabajosList(orden, false);
            // A null list counts as zero works, and the counter row is hidden.
            int trabajosCount = (trabajos != null) ? trabajos.size() : 0;
            if (trabajosCount > 0) {
                ViewUtils.setVisibility(this, R.id.trabajos_count_container, View.VISIBLE);
                ViewUtils.setText(this, R.id.trabajos_count, "N° de Trabajos: " + trabajosCount);
            } else {
                ViewUtils.setVisibility(this, R.id.trabajos_count_container, View.GONE);

            }
        }


        if (Company.isAlapont()) {
            if (!StringUtils.isEmpty(orden.getNumeroPresupuesto())) {
                info += "\nNº Presupuesto: " + orden.getNumeroPresupuesto();
            }
            if (!StringUtils.isEmpty(orden.getNombreOT())) {
                info += "\nRef. Cliente: " + orden.getNombreOT();
            }
            ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);
            ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);

            if (aparato != null && !StringUtils.isEmpty(aparato.getTelefono())) {
                ViewUtils.setVisibility(this, View.VISIBLE, R.id.frame_info, R.id.frame_telefono_cabina);
                ViewUtils.setText(this, R.id.telefono_cabina, aparato.getTelefono());
                ViewUtils.setOnClickListener(this, R.id.btnCallCabina, callClicklistener);
            }
        }

        if (Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.frame_telefono, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);
            ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);
            if (aparato != null) {
                ViewUtils.fillString(this, R.id.et_telefono, aparato.getTelefono());
                ViewUtils.fillBoolean(this, R.id.checkGSM, aparato.isTecalamin());
                ViewUtils.fillBoolean(this, R.id.checkGSMAlquiler, aparato.isFestivoReducido());
                ViewUtils.fillString(this, R.id.et_ReferenciaInterna, aparato.getReferenciaAparato());
            }
        }
        if (Company.isDelval()) {
            ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);
            ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);
        }
        if (Company.isAitana() || Company.isSesElevacion() || Company.isBadescu() || Company.isElevador()
                || Company.isAltair() || Company.isTarazona() || Company.isBSE() || Company.isMoovintec()
                || Company.isHerclem() || Company.isEMSI() || Company.isArtel()) {
            // The reminders page is removed from the pager for the listed companies.
            viewsAdapter.removePage(R.layout.recordatorios);
        }
        if (Company.isAPM() && aparato != null) {
            info += StringUtils.isEmpty(orden.getRevisionPresupuesto()) ? "" : "\n\nObservaciones Internas:\n" + orden.getRevisionPresupuesto();
        }
        if (Company.isRekalde() && orden.getNegocio().equals("OS") && aparato == null) {
            // For "OS" orders without an apparatus, info is replaced rather than appended. It
            // becomes an empty string when name, address and town are all empty.
            info = StringUtils.isEmpty(orden.getDomicilioAparato()) && StringUtils.isEmpty(orden.getPoblacionAparato()) && StringUtils.isEmpty(orden.getNombreAparato()) ? "" : "" +
                    (StringUtils.isEmpty(orden.getNombreAparato()) ? "" : "\n" + orden.getNombreAparato()) +
                    (StringUtils.isEmpty(orden.getDomicilioAparato()) ? "" : "\n" + orden.getDomicilioAparato()) +
                    (StringUtils.isEmpty(orden.getPoblacionAparato()) ? "" : "\n" + (StringUtils.isEmpty(orden.getCodigoPostalAparato()) ? "" : orden.getCodigoPostalAparato() + " ") + orden.getPoblacionAparato());
            // Provider details are shown only when no apparatus address was available, and only if
            // at least one provider field is filled.
            if (StringUtils.isEmpty(info) && (!StringUtils.isEmpty(orden.getCodigoProveedor()) || !StringUtils.isEmpty(orden.getNombreProveedor())
                    || !StringUtils.isEmpty(orden.getDireccionProveedor()) || !StringUtils.isEmpty(orden.getDireccion2Proveedor())
                    || !StringUtils.isEmpty(orden.getDireccion3Proveedor()) || !StringUtils.isEmpty(orden.getPoblacionProveedor()))) {
                info += (StringUtils.isEmpty(orden.getNombreProveedor()) ? "" : "\n" + (StringUtils.isEmpty(orden.getCodigoProveedor()) ? "" : orden.getCodigoProveedor() + " ") + orden.getNombreProveedor()) +
                        (StringUtils.isEmpty(orden.getDireccionProveedor()) ? "" : "\n" + orden.getDireccionProveedor()) +
                        (StringUtils.isEmpty(orden.getDireccion2Proveedor()) ? "" : "\n" + orden.getDireccion2Proveedor()) +
                        (StringUtils.isEmpty(orden.getDireccion3Proveedor()) ? "" : "\n" + orden.getDireccion3Proveedor()) +
                        (StringUtils.isEmpty(orden.getPoblacionProveedor()) ? "" : "\n" + (StringUtils.isEmpty(orden.getCpProveedor()) ? "" : orden.getCpProveedor() + " ") + orden.getPoblacionProveedor());
            }
        }
        if (Company.isHispalis() && orden != null) {
            if (!StringUtils.isEmpty(orden.getperCon())) {
                info += "\n\nPersona contacto: " + orden.getperCon();
            }
            if (!StringUtils.isEmpty(orden.getTelefonoContacto())) {
                info += "\nTeléfono contacto: " + orden.getTelefonoContacto();
            }
        }
        if (Company.isPadilla() || Company.isManinter() || Company.isKarbar() || Company.isReincar()) {
            // This assignment discards everything appended above and shows only the order's own
            // info.
            info = orden.getInfo();
        }
        if (Company.isElite() && orden.getFechaMaxima() != null) {
            info += "\n" + "Fecha Máxima: " + (StringUtils.getStringDate(orden.getFechaMaxima()));
        }
        if (Company.isElite() && orden.getFechaMaxima() != null) {
            info += "\n" + "Fecha Máxima: " + (StringUtils.getStringDate(orden.getFechaMaxima()));
        }
        if (Company.isPulse() && orden.getFechaMaxima() != null) {
            info += "\nFecha Fin Prevista: " + (StringUtils.getStringDate(orden.getFechaMaxima()));
        }

        if (Company.isNexoted() || Company.isFramidasa()) {
            info += "\n" + "Cliente: " + StringUtils.noNull(orden.getNombreCliente());
        }
        if (Company.isCCMedico() && orden != null) {
            info += "\n" + "WO: " + orden.getWo();
            info += "\n" + "Nº Solicitud: " + orden.getNumSolicitud();
            info += "\n" + "Caso: " + orden.getCaso();
        }
        // The type line is added only when an apparatus with a second type exists.
        ViewUtils.fillString(this, R.id.infoAparato, Company.isBamasa() && aparato != null && aparato.getTipoAparato2() != null ? info + "\nTipo: " + aparato.getTipoAparato2() : info);

        if (Company.isGta()) {
            // The client-based text overwrites the info just written. Empty parts still leave
            // their line break, so the line positions stay fixed.
            ViewUtils.fillString(this, R.id.infoAparato, StringUtils.isEmpty(orden.getNombreCliente()) ? "" :
                    orden.getNombreCliente() + "\n" +
                            (StringUtils.isEmpty(orden.getDomicilioCliente()) ? "" : orden.getDomicilioCliente()) + "\n" +
                            (StringUtils.isEmpty(orden.getPoblacionCliente()) ? "" : orden.getPoblacionCliente()) + "\n" +
                            (StringUtils.isEmpty(orden.getReferenciaAparato()) ? "" : orden.getReferenciaAparato()) + "\n" +
                            (StringUtils.isEmpty(orden.getPerCon()) ? "" : "Contacto: " + orden.getPerCon()) + "\n" +
                            (StringUtils.isEmpty(orden.getTelefonoContacto()) ? "" : "Teléfono: " + orden.getTelefonoContacto()) + "\n" +
                            (StringUtils.isEmpty(orden.getTelefonoContacto2()) ? "" : "Móvil: " + orden.getTelefonoContacto2()) + "\n" +
                            (StringUtils.isEmpty(orden.getCodigoComercial()) ? "" : "Comercial: " + orden.getCodigoComercial())
            );
        }
        ViewUtils.fillString(this, R.id.email_pda1, linea.getEmailPDA());
        if (Company.isAtp()) {
            ViewUtils.fillString(this, R.id.email_pda_firma, linea.getEmailPDA());
        }
        ViewUtils.fillBoolean(this, R.id.imprimir_fotos, linea.isImprimirFotos());
        ViewUtils.fillBoolean(this, R.id.imprimir_fotosEnFirma, linea.isImprimirFotos());
        if (Company.isElevan()) {
            ViewUtils.fillBoolean(this, R.id.imprimir_fotos, true);
        }
        ViewUtils.fillString(this, R.id.num_aviso, linea.getNumAviso());
        // Most companies show the order's notes here. The else-branches take the apparatus's notes
        // instead, or an empty string when no apparatus is loaded.
        if (!Company.isOctavio()) {
            ViewUtils.fillString(this, R.id.observaciones_ot, orden.getObservaciones());
        } else if (Company.isCCMedico()) {
            ViewUtils.fillString(this, R.id.observaciones_ot, orden == null ? "" : orden.getObservaciones());
        } else {

            ViewUtils.fillString(this, R.id.observaciones_ot, aparato == null ? "" : aparato.getObservaciones());
        }
        if (Company.isRamaseGa()) {
            ViewUtils.setVisibility(this, R.id.observaciones_ot, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_ot_text, View.GONE);

        }
        if (!Company.isOctavio()) {
            // When the order has no work description, its general notes are shown in its place.
            ViewUtils.fillString(this, R.id.descripcion_trabajos, StringUtils.isEmpty(orden.getDescripcionTrabajos()) ? orden.getObservaciones() : orden.getDescripcionTrabajos());
        }

        if (Company.isOmicron() || Company.isTecvalift() || Company.isCoinsa() || Company.isExtinsa()) {
            // These companies start with both "finalizado" boxes already checked.
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, true);
            ViewUtils.fillBoolean(this, R.id.finalizado, true);
        }
        ViewUtils.fillString(this, R.id.fecha_inicio, dateFormat.format(linea.getFechaInicio()));
        if (Company.isKronolift()) {
            ViewUtils.setVisibility(this, R.id.frame_observaciones_internas, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones_internas_avisos, linea.getObservacionesInternas());
        }
        if (Company.isImeleva() || Company.isPuertasJurado()) {
            if (linea.getFechaFinEdit() != null) {
                ViewUtils.fillString(this, R.id.fecha_fin, dateFormat.format(linea.getFechaFinEdit()));
                ViewUtils.fillString(this, R.id.fecha_fin_firmas, dateFormat.format(linea.getFechaFinEdit()));
            }
        } else {
            if (linea.getFechaFin() != null)
                ViewUtils.fillString(this, R.id.fecha_fin, dateFormat.format(linea.getFechaFin()));
        }
        if (linea.getFechaDesplazamiento() != null) {
            ViewUtils.fillString(this, R.id.fecha_desplazamiento, dateFormat.format(linea.getFechaDesplazamiento()));
        }

        ViewUtils.fillString(this, R.id.num_parte_pda, linea.getNumPartePDA());

        ViewUtils.fillBoolean(this, R.id.finalizado, linea.isFinalizado());
        // The in-signature box mirrors the line's state only once an end date exists, or always
        // for the listed company.
        if ((linea.getFechaFin() != null) || Company.isNeuliftInmape()) {
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        }

        ViewUtils.fillString(this, R.id.observaciones_linea, linea.getObservaciones());//OBSERVACIONES EN FIRMA

        ViewUtils.fillString(this, R.id.resolucion, linea.getResolucion());
        if (Company.isPlenoVivir()) {
            ViewUtils.fillString(this, R.id.observaciones_grave, linea.getResolucion());
            ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesInternas());
        }


        if (!Company.isCCMedico()) {
            ViewUtils.fillString(this, R.id.firmante, linea.getFirmante());
        } else {
            ViewUtils.fillString(this, R.id.CC_firmante, linea.getFirmante());
        }

        ViewUtils.fillString(this, R.id.piso_firmante, linea.getPisoFirmante());

        ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, linea.getIncidenciaFirma());

        boolean isCompanyElevatorSpain = Company.isAndes() || Company.isPlenoVivir() || Company.isAlapont();

        ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        ViewUtils.fillBoolean(this, R.id.check2, linea.isCheck2());
        // Only state 1 checks the box. Some companies use the box on the signature page instead of
        // the main one.
        ViewUtils.fillBoolean(this, isCompanyElevatorSpain ? R.id.estadoAparatoFirma : R.id.estadoAparato, linea.getEstadoAparato() == 1);
        if (Company.isVertitec() || Company.isBidea()) {
            ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
            ViewUtils.fillString(this, R.id.dni, linea.getDni());
            ViewUtils.setText(this, R.id.check1, "Entrega Materiales");
            ViewUtils.setText(this, R.id.check2, "OT Finalizada");
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.check1, R.id.check2);
            ViewUtils.setVisibility(this, View.GONE, R.id.finalizado, R.id.finalizadoEnFirma, R.id.kms_parte_label, R.id.kms_parte);
        }
        if (Company.isGta()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.dni_gta, R.id.dni_text_gta);
            ViewUtils.fillString(this, R.id.dni_gta, linea.getDni());
        }
        if (Company.isSigma()) {
            if (aparato != null)
                ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getObservaciones());
        }
        if (Company.isEC()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda, R.id.btnCodigoBarras);
            ViewUtils.setVisibility(this, View.GONE, R.id.num_aviso_text, R.id.num_aviso);
        } else if (Company.isExtinsa()) {
            ViewUtils.fillString(this, R.id.cb_foso, "Inicio");
            ViewUtils.fillString(this, R.id.cb_cabina, "Fin");

            ViewUtils.setVisibility(this, R.id.panel_cb, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.cb_cabina, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.cb_foso, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
        } else if (Company.isBataller()) {
            ViewUtils.setVisibility(this, R.id.num_parte_pda_title, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);
            ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);
        } else if (Company.isCoinsa()) {
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
        }

        if (Company.isPuertas()) {
            if (Company.isManinter()) {
                ViewUtils.setText(this, R.id.codigoAparato_text, "Nº Instalación");
            } else if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
                ViewUtils.setText(this, R.id.codigoAparato_text, "Nº Maquina");
            } else {
                ViewUtils.setText(this, R.id.codigoAparato_text, "Nº puerta");
            }
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones puerta");
            ViewUtils.setText(this, R.id.estadoAparato, "Puerta parada");
            ViewUtils.setText(this, R.id.conflictivo, "Puerta conflictiva");
            ViewUtils.setText(this, R.id.piso_firmante_text, "Piso o Cargo");
            if (Company.isOctavio()) {
                ViewUtils.setVisibility(this, View.GONE,
                        R.id.num_aviso_text, R.id.num_aviso, R.id.btnFichajeVehiculo,
                        R.id.num_parte_pda_title, R.id.num_parte_pda);
                // This overwrites the info written earlier with the order's apparatus details, one
                // field per line. Empty fields keep their blank line.
                ViewUtils.fillString(this, R.id.infoAparato, StringUtils.isEmpty(orden.getNombreAparato()) ? "" :
                        orden.getNombreAparato() + "\n" +
                                (StringUtils.isEmpty(orden.getDomicilioAparato()) ? "" : orden.getDomicilioAparato()) + "\n" +
                                (StringUtils.isEmpty(orden.getPoblacionAparato()) ? "" : orden.getPoblacionAparato()) + "\n" +
                                (StringUtils.isEmpty(orden.getReferenciaAparato()) ? "" : orden.getReferenciaAparato()) + "\n" +
                                (StringUtils.isEmpty(orden.getPerCon()) ? "" : orden.getPerCon()) + "\n" +
                                (StringUtils.isEmpty(orden.getTelefonoContacto()) ? "" : orden.getTelefonoContacto()) + "\n" +
                                (StringUtils.isEmpty(orden.getTelefonoContacto2()) ? "" : orden.getTelefonoContacto2())
                );
                ViewUtils.setText(this, R.id.observaciones_ot_text, "Notas PDA");
                ViewUtils.setText(this, R.id.obs_trabajos, "Observaciones PDA");
                ViewUtils.setText(this, R.id.descripcion_trabajos, orden.getPoblacionProveedor());
                ViewUtils.setEnabled(this, R.id.descripcion_trabajos, false);
                ViewUtils.setBackgroundColor(this, R.id.descripcion_trabajos, Color.WHITE);
            }
        }

        if (Company.isBaseRetec()) {
            calculaPrecioRetec();
        }

        if (Company.isCentral()) {
            ViewUtils.setVisibility(this, View.GONE,
                    R.id.num_aviso_text, R.id.num_aviso, R.id.btnFichajeVehiculo,
                    R.id.num_parte_pda_title, R.id.num_parte_pda);
        }

        if (Company.isAicon() || Company.isSerki() || Company.isElevatex()
                || Company.isZaragozaERP() || Company.isSTI() || Company.isDelvalERP()
                || Company.isLevelMurcia() || Company.isLinde() || Company.isPascual() || Company.isDurango()) {
            ViewUtils.setVisibility(this, R.id.btnPausar, View.VISIBLE);
            ViewUtils.setOnClickListener(this, R.id.btnPausar, (View view) -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
                builder.setMessage("¿Desea salir y pausar la OT?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, (DialogInterface dialog, int which) -> {
                            // The model is read from the screen and the line is saved before
                            // closing, so the paused order keeps its entries.
                            updateModel();
                            DataContext.getOrdenesTrabajo().update(linea);
                            finish();
                        })
                        .setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> {
                            dialog.cancel();
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            });
        }


        if (Company.isSorenEnergia() || Company.isGta() || Company.isEbyp()) {
            if (Company.isGta()) {
                ViewUtils.setText(this, R.id.piso_firmante_text, "Cargo");
            } else {
                ViewUtils.setText(this, R.id.piso_firmante_text, "Per. Responsable");
            }
            ViewUtils.setText(this, R.id.codigoAparato_text, getString(R.string.instalacion));
            ViewUtils.setVisibility(this, View.GONE, R.id.num_aviso, R.id.btnFichajeVehiculo, R.id.num_aviso_text, R.id.btnCodigoBarras);
        }
        if (Company.isCCMedico()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, getString(R.string.equipo));
        } else if (Company.isEbyp()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.txtestadoParado, R.id.estadoAparato, R.id.num_parte_pda_title, R.id.num_parte_pda);
            ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
        } else if (Company.isExtinsa()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, getString(R.string.instalacion));
            ViewUtils.setVisibility(this, View.GONE, R.id.num_aviso, R.id.btnFichajeVehiculo, R.id.num_aviso_text);
            ViewUtils.setVisibility(this, R.id.frame_telefonos, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.persona_contactoApa, View.VISIBLE);
            ViewUtils.fillString(this, R.id.telefono_apa1, orden.getTelefonoContacto());
            ViewUtils.fillString(this, R.id.persona_contactoApa, orden.getperCon());
            ViewUtils.setVisibility(this, R.id.telefono_apa2, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnCall_tel_apa2, View.GONE);
            ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa1, callClicklistener);
            if (aparato != null) {
                ViewUtils.fillString(this, R.id.observaciones_internas, aparato.getObservaciones());
                ViewUtils.fillString(this, R.id.observaciones_internas, aparato.getObservaciones());
                ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getTipoParacaidas());
                ViewUtils.setFocusable(this, R.id.observaciones_internas, false);
                ViewUtils.setFocusable(this, R.id.observaciones_libre, false);
                // The "Once" variant is used so that reloading does not attach a second watcher.
                ViewUtils.setTextChangedWatcherOnce(this, R.id.observaciones, saveDataTextWatcherListener);
                ViewUtils.setTextChangedWatcherOnce(this, R.id.observaciones2, saveDataTextWatcherListener);
                if (StringUtils.isEquals(aparato.getTipoEngraseCabina(), "P")) {
                    ViewUtils.fillString(this, R.id.tipoPuerta_text, "Puerta");
                    ViewUtils.setVisibility(this, R.id.tipoPuerta, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.tipoPuerta_text, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.btnTipoPuerta, View.VISIBLE);
                    ViewUtils.setOnClickListener(this, R.id.btnTipoPuerta, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LineasPuertaActivity.showPuertas(FichaOrdenTrabajoActivity.this, aparato.getCodigoAparato());
                        }
                    });
                    // The door concept shows as "code-description", or empty when no concept is
                    // set.
                    if (!StringUtils.isEmpty(linea.getCodigoConcepto())) {
                        ViewUtils.fillString(this, R.id.tipoPuerta, String.format("%s-%s", linea.getCodigoConcepto(), linea.getDescripcionConcepto()));
                    } else {
                        ViewUtils.fillString(this, R.id.tipoPuerta, null);
                    }

                }
            }
        }
        if (Company.isISL()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.num_aviso_text, R.id.num_aviso, R.id.btnFichajeVehiculo, R.id.num_parte_pda_title, R.id.num_parte_pda);
            ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
            ViewUtils.setText(this, R.id.piso_firmante_text, "Cargo");
            ViewUtils.setVisibility(this, View.GONE, R.id.btnContactos, R.id.btnCodigoBarras);
            ViewUtils.setVisibility(this, View.GONE, R.id.finalizado, R.id.finalizadoEnFirma);
            if (isEditable) {
                ViewUtils.setVisibility(this, R.id.btnPausar, View.VISIBLE);
                ViewUtils.setOnClickListener(this, R.id.btnPausar, new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
                        builder.setMessage("¿Desea salir y pausar la OT?")
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Same sequence: read the screen, save the line, then
                                        // close.
                                        updateModel();
                                        DataContext.getOrdenesTrabajo().update(linea);
                                        finish();

                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                });
                // Every text change on these fields goes through saveDataTextWatcherListener. They
                // pair with the removals at the top of the method.
                ViewUtils.setTextChangedWatcher(this, R.id.observaciones_linea, saveDataTextWatcherListener);
                ViewUtils.setTextChangedWatcher(this, R.id.resolucion, saveDataTextWatcherListener);
                ViewUtils.setTextChangedWatcher(this, R.id.firmante, saveDataTextWatcherListener);
                ViewUtils.setTextChangedWatcher(this, R.id.piso, saveDataTextWatcherListener);
            }
        }
        if (Company.isCume24() || Company.isBataller() || Company.isOmegaCanarias()) {
            if (aparato != null) {
                ViewUtils.setText(this, R.id.observaciones_pda, aparato.getObservaciones());
                ViewUtils.setVisibility(this, R.id.observaciones_pda, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.VISIBLE);
            }

        }
        if (Company.isCume24()) {
            ViewUtils.setVisibility(this, R.id.lbl_tiphor_pda, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.sp_tiphor_pda, View.VISIBLE);
        }

        if (Company.isMaquinas()) {
            ViewUtils.setText(this, R.id.piso_firmante_text, "Departamento");
            ViewUtils.setText(this, R.id.codigoAparato_text, "Máquina");
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones de la Máquina");
            ViewUtils.setVisibility(this, View.GONE, R.id.num_aviso_text, R.id.num_aviso, R.id.piso_aviso_text, R.id.piso_aviso
                    , R.id.num_parte_pda_title, R.id.num_parte_pda);

            ViewUtils.setVisibility(this, View.VISIBLE, R.id.cargo_aviso_text, R.id.cargo_aviso);
            ViewUtils.fillString(this, R.id.persona_contacto, orden.getPerCon());
            ViewUtils.fillString(this, R.id.telefono_aviso, orden.getTelefonoContacto());
            ViewUtils.fillString(this, R.id.cargo_aviso, orden.getCarCon());
            ViewUtils.fillString(this, R.id.motivo, orden.getDescripcionTrabajos());
            ViewUtils.fillString(this, R.id.motivo_resolucion, linea.getRecordatorio());
        }
        if (Company.isDaber()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.persona_contacto, R.id.telefono_aviso);
            ViewUtils.fillString(this, R.id.persona_contacto, orden.getPerCon());
            ViewUtils.fillString(this, R.id.telefono_aviso, orden.getTelefonoContacto());
        } else if (Company.isSoler()) {
            ViewUtils.setVisibility(this, View.GONE,
                    R.id.frame_firmante_text, R.id.frame_firmante, R.id.piso_firmante_text, R.id.piso_firmante,
                    R.id.incidencia_firma_text, R.id.incidencia_firma);


        } else if (Company.isRac()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.obs_trabajos, R.id.descripcion_trabajos, R.id.btnContactos);
            ViewUtils.setVisibility(this, View.GONE, R.id.piso_firmante_text, R.id.piso_firmante);
        } else if (Company.isAsvall()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.obs_trabajos, R.id.descripcion_trabajos);
            ViewUtils.setText(this, R.id.observaciones_linea_text, "Observaciones Cliente");
        } else if (Company.isRuiz()) {
            ViewUtils.setText(this, R.id.observaciones_linea_text, "Observaciones Internas");
        } else if (Company.isMelco()) {
            ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);
            ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);
        }
        if (Company.isDaber() || Company.isElcanLasso()) {
            if (!Company.isElcanLasso()) {
                ViewUtils.setVisibility(this, R.id.telefono_ot_text, View.VISIBLE);
            }
            ViewUtils.setVisibility(this, R.id.frame_telefono_ot, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.lb_persona_contacto, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.persona_contacto, View.VISIBLE);
            if (orden != null) {
                ViewUtils.fillString(this, R.id.telefono_ot, orden.getTelefonoContacto());
                // The second phone is used when the first is empty.
                if (StringUtils.isEmpty(orden.getTelefonoContacto())) {
                    ViewUtils.fillString(this, R.id.telefono_ot, orden.getTelefonoContacto2());
                }
                ViewUtils.setOnClickListener(this, R.id.btnCallOT, callClicklistener);
                ViewUtils.fillString(this, R.id.persona_contacto, orden.getperCon());
            }
        }

        if (Company.isBaseQualityDoors() && !Company.isManinter() && !Company.isPadilla() && !Company.isKarbar() && !Company.isReincar()) {
            ViewUtils.setVisibility(this, R.id.frame_telefono_ot, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.lb_persona_contacto, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.persona_contacto, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_telefono2_ot, View.VISIBLE);
            if (orden != null) {
                ViewUtils.fillString(this, R.id.persona_contacto, orden.getperCon());
                ViewUtils.fillString(this, R.id.telefono_ot, orden.getTelefonoContacto());
                ViewUtils.fillString(this, R.id.telefono2_ot, orden.getTelefonoContacto2());
                ViewUtils.setOnClickListener(this, R.id.btnCallOT, callClicklistener);
                ViewUtils.setOnClickListener(this, R.id.btn2CallOT, callClicklistener);
            }
        }
        if (Company.isExtinsa() && !isEditable) {
            ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, linea.getIncidenciaFirma());
        }


        if (isBeltran && isMontaje) {
            ViewUtils.setOnClickListener(this, R.id.btnFase, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent view = new Intent(FichaOrdenTrabajoActivity.this, VerTrabajosOTList.class);
                    view.putExtra("PARAM_ID", orden.getId());
                    view.putExtra("IS_MONTAJE", isMontaje);
                    // Request code 12 is the result of the works/phases list for assembly orders.
                    FichaOrdenTrabajoActivity.this.startActivityForResult(view, 12);
                }
            });
            ViewUtils.fillString(this, R.id.fase_ot, linea.getDescripcionConcepto());
        }

        if (Company.isRekalde()) {
            if (aparato != null) {
                ViewUtils.setVisibility(this, R.id.observaciones_libre_text, View.VISIBLE);
                ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getObservaciones());
                ViewUtils.setFocusable(this, R.id.observaciones_libre, false);
            }

        }
        if (isMecano) {
            // This is a label on the checkbox, not its checked state.
            ViewUtils.fillString(this, R.id.finalizado, "Finalizado");
            ViewUtils.setVisibility(this, R.id.btnSelDescripcion, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_trabajos_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_trabajos, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_partes_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_partes, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.llaves_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.llaves, View.VISIBLE);

            if (aparato != null) {
                ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getTipoSalaMaquinas());
                ViewUtils.fillString(this, R.id.observaciones_trabajos, aparato.getSituacionSalaMaquinas());
                ViewUtils.fillString(this, R.id.observaciones_partes, aparato.getGrupoTractor());
                ViewUtils.fillString(this, R.id.llaves, aparato.getGuiasCabina());
            }
            ViewUtils.setOnClickListener(this, R.id.btnSelDescripcion, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent view = new Intent(FichaOrdenTrabajoActivity.this, ConceptosList.class);
                    view.putExtra(ConceptosList.PARAM_TIPO, "D");
                    // Request code 8 returns a description concept of type "D".
                    FichaOrdenTrabajoActivity.this.startActivityForResult(view, 8);
                }
            });
        } else if (Company.isBosa() || Company.isBosaWB()) {
            ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
            ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_ot, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_ot_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.numeroPresupuesto_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.numeroPresupuesto_index, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda, View.VISIBLE);
            ViewUtils.fillString(this, R.id.numeroPresupuesto_index, orden.getNumeroPresupuesto());
            ViewUtils.fillString(this, R.id.numeroPresupuesto, orden.getNumeroPresupuesto());
            ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones() == null ? "" : aparato.getObservaciones());

            ViewUtils.setText(this, R.id.obs_trabajos, "Observaciones OT");
            ViewUtils.setEnabled(this, R.id.obs_trabajos, false);
            ViewUtils.fillString(this, R.id.descripcion_trabajos, orden.getObservacionesCuenta());
            ViewUtils.fillString(this, R.id.fecha_fin_text, "Tiempo invertido");
            // Concatenating with "" turns the numeric value into text.
            ViewUtils.fillString(this, R.id.tiempo_estimado, "" + orden.getTiempoPrevisto());
            ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesAscensor());
            ViewUtils.fillString(this, R.id.tiempoInvertido, "" + orden.getTiempoInvertido());
            // The field accepts at most 4 characters.
            ViewUtils.setMaxLength(this, R.id.tiempoInvertido, 4);
            // This box starts checked for these companies.
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, true);

            ViewUtils.setVisibility(this, View.VISIBLE, R.id.trabajos_realizados_frame, R.id.tiempo_estimado_frame, R.id.frame_bosa);
        } else if (Company.isInyman()) {
            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        } else if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isSoler() || Company.isOctavio() || Company.isLaplana() || Company.isAPM() || Company.isEbyp()) {
            if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isLaplana() || Company.isAPM()) {
                ViewUtils.setVisibility(this, R.id.conceptos_text, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.conceptos, View.VISIBLE);
                if (Company.isAPM()) {
                    ViewUtils.setText(this, R.id.conceptos_text, "Tipo Hora:");
                }
                ViewUtils.fillString(this, R.id.concepto, linea.getDescripcionConcepto());
            }

            if (Company.isOctavio()) {
                ViewUtils.setVisibility(this, R.id.conceptos_text_Accion, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.conceptos_Accion, View.VISIBLE);
                ViewUtils.fillString(this, R.id.concepto_Accion, linea.getDescripcionConcepto());
            } else if (Company.isSoler()) {
                ViewUtils.setVisibility(this, R.id.tipo_hora_text, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.frame_tipo_hora, View.VISIBLE);
                ViewUtils.fillString(this, R.id.tipoHora, linea.getDescripcionConcepto());
            }
        }


        if (Company.isXipdor()) {
            ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
            ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
            ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
        }

        if (Company.permitirModificarObsPDAPrimeraPantalla() && aparato != null && !Company.isServiates()) {

            ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservaciones());
            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk1, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text1, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda1, View.VISIBLE);
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk1, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ViewUtils.setEnabled(FichaOrdenTrabajoActivity.this, R.id.observaciones_pda1, isChecked);
                    // Unchecking drops any edit: the notes are reloaded from the stored apparatus,
                    // and the pending-transfer flag is cleared so the edit is not sent.
                    if (!isChecked && aparato != null) {
                        Aparato aparato2 = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        aparato.setObservaciones(aparato2.getObservaciones());
                        ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.observaciones_pda1, aparato2.getObservaciones());
                        aparato.setPendienteTraspaso(false);
                    }
                }
            });
        }

        if (Company.isHeras() && aparato != null) {
            ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservaciones());
            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk1, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text1, Company.isHeras() ? View.GONE : View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda1, View.VISIBLE);

            if (Company.isHeras()) {
                ViewUtils.setText(this, R.id.observaciones_pda_chk1, "Observaciones Aparato");
            }
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk1, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ViewUtils.setEnabled(FichaOrdenTrabajoActivity.this, R.id.observaciones_pda1, isChecked);
                    // Same rule as above: unchecking restores the stored notes and clears the
                    // pending-transfer flag.
                    if (!isChecked && aparato != null) {
                        Aparato aparato2 = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        aparato.setObservaciones(aparato2.getObservaciones());
                        ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.observaciones_pda1, aparato2.getObservaciones());
                        aparato.setPendienteTraspaso(false);
                    }
                }
            });

        }


        if (Company.isExcelsior()) {
            ViewUtils.setText(this, R.id.fecha_fin_text, "Horas extras: ");
            ViewUtils.setVisibility(this, R.id.resolucion, View.VISIBLE);
            ViewUtils.fillString(this, R.id.tiempoInvertido, "" + linea.getHorasCalidad());
            // The same 4-character limit applies to the extra-hours value.
            ViewUtils.setMaxLength(this, R.id.tiempoInvertido, 4);
        }

        if (Company.isAtp()) {
            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_email_pda_firma, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.email_pda_firma, View.VISIBLE);

        }
        if (Company.isPlenoVivir()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.lbl_email_pda, R.id.email_pda, R.id.imprimir_fotos, R.id.btnFichajeVehiculo, R.id.fram_mail_parte, R.id.email_pda1);
        }
        if (isBeltran && isMontaje) {
            ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num2apa, R.id.num2apa, R.id.lbl_email_pda, R.id.email_pda,
                    R.id.num_aviso_text, R.id.num_aviso, R.id.btnFichajeVehiculo, R.id.btnCodigoBarras);
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.codigoCliente_text, R.id.codigoCliente, R.id.infoCliente);
            ViewUtils.fillString(this, R.id.codigoCliente, orden.getCodigoCliente());
            // An empty string is shown when there is no order.
            ViewUtils.fillString(this, R.id.infoCliente, orden != null ? orden.getInfo() : "");
            ViewUtils.setVisibility(this, R.id.fase_ot_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_fase_ot, View.VISIBLE);
        }

        if (isRamaseGava) {
            ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
            ViewUtils.fillString(this, R.id.kms_parte, linea.getKmsParte());
            // The supervisor label and checkbox are shown only for a supervising user. The stored
            // value is filled either way.
            if (usuario != null && usuario.isSupervisor()) {
                ViewUtils.setText(this, R.id.label_sign_operario2, "Supervisor");
                ViewUtils.setVisibility(this, R.id.supervisado, View.VISIBLE);
            }
            ViewUtils.fillBoolean(this, R.id.supervisado, linea.isSupervisado());
        }
        if (Company.isArcangel() || Company.isGtc()) {
            ViewUtils.fillBoolean(this, R.id.facturable_importe, linea.isFacturable());
            ViewUtils.setVisibility(this, R.id.facturable_importe, View.VISIBLE);
        }

        if (Company.isElevan()) {
            Button btnSincronizarTrabajosElevan = findViewById(R.id.btnSincronizacionTrabajos);

            if (btnSincronizarTrabajosElevan != null) {
                btnSincronizarTrabajosElevan.setVisibility(View.VISIBLE);
                btnSincronizarTrabajosElevan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadChecklistTrabajos();
                    }
                });
            }
        }

        if (isInapelsa) {
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
            ViewUtils.setText(this, R.id.obs_trabajos, "Nº Horas Teóricas");
            ViewUtils.setFocusable(this, R.id.descripcion_trabajos, false);
            ViewUtils.setVisibility(this, R.id.select_familia_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.select_familia, View.GONE);
            ViewUtils.setText(this, R.id.finalizado, "Finalizado");
            ViewUtils.setText(this, R.id.finalizadoEnFirma, "Finalizado");

            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        }


        if ((Company.isBeltran() && !isMontaje) || Company.isVertitec() || Company.isBidea() || Company.isRuiz()) {
            if (Company.isVertitec() || Company.isBidea()) {
                // This label is set first, and the branch below overwrites it for one company with
                // "OT PDA".
                ViewUtils.setText(this, R.id.lbl_num2apa, "Nº Serie");
            }
            ViewUtils.setVisibility(this, R.id.lbl_num2apa, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.num2apa, View.VISIBLE);
            ViewUtils.fillString(this, R.id.num2apa, orden.getNum2Apa());
        }
        if (Company.isRuiz()) {
            ViewUtils.fillString(this, R.id.lbl_num2apa, "OT PDA");
        }
        if (Company.isVilber()) {
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
        }
        if (Company.isRac()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
            ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo, View.GONE);
        }
        if (Company.isCatalanaGrup()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
        }
        if (isRamaseGava) {
            ViewUtils.fillDouble(this, R.id.num_horas, linea.getHorasCalidad(), false);
            ViewUtils.fillString(this, R.id.motivo_horas, linea.getObservacionesCalidad());
            Spinner selectHorasRequired = findViewById(R.id.select_horas_required);
            if (selectHorasRequired != null) {
                ViewUtils.setSpinnerItem(this, R.id.select_horas_required, linea.getCalidadSelect());
                selectHorasRequired.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The spinner position itself is stored as the selection. The quality
                        // controls are then enabled or disabled to match it.
                        linea.setCalidadSelect(position);
                        disableControlsCalidad(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }
        if (Company.isCamprubi()) {
            ViewUtils.setText(this, R.id.finalizadoEnFirma, "Marcar como finalizado");
            ViewUtils.setText(this, R.id.finalizado, "Marcar como finalizado");
        }
        if (Company.isPhilbert()) {
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.VISIBLE);
        }
        if (Company.isBataller()) {
            ViewUtils.setVisibility(this, R.id.estadoAparatoFirma, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
        }
        if (Company.isSoren()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.finalizado, R.id.finalizado);
            ViewUtils.setText(this, R.id.finalizadoEnFirma, "Comprobado y verificado");
            ViewUtils.setEnabled(this, R.id.observaciones_ot, true);
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);
            ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);
            ViewUtils.setVisibility(this, R.id.vehiculo_privado, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.vehiculo_privado, linea.isCheck1());
            ViewUtils.setText(this, R.id.observaciones_llaves_text, getString(R.string.ubicacion_llaves));
            ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);
        }
        // The keys field is filled from the apparatus, which overwrites any earlier value for
        // these companies.
        if ((Company.isYelamos() || Company.isSoren()) && aparato != null) {
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());
            ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());
        }

        if (Company.isEC()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.observaciones_pda, R.id.observaciones_pda_text);
            if (aparato != null) {
                ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());
            } else {
                ViewUtils.fillString(this, R.id.observaciones_pda, orden.getObservaciones());
            }
            ViewUtils.setBackgroundColor(this, R.id.observaciones_pda, Color.WHITE);
            ViewUtils.setTextColor(this, R.id.observaciones_pda, Color.BLACK);
        }

        if (Company.permitirModificarObsPDA()) {
            ViewUtils.setEnabled(this, R.id.observaciones_pda, true);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda, View.VISIBLE);
            // One company shows the apparatus's PDA notes, and another fills the first-screen
            // field instead. All others show the general apparatus notes.
            if (Company.isCoinsa()) {
                if (aparato != null) {
                    ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservacionesPDA());
                }
            } else if (Company.isHeras()) {
                if (aparato != null) {
                    ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.GONE);
                    ViewUtils.setVisibility(this, R.id.observaciones_pda, View.GONE);
                    ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservacionesPDA());
                }
            } else {
                if (aparato != null) {
                    ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());
                }
            }
        }

        if (Company.isElevan()) {
            ViewUtils.setVisibility(this, R.id.layout_finalizadoEnFirma, View.GONE);
        }

        if (Company.isBidea()) {
            ViewUtils.setBackgroundColor(this, R.id.observaciones_pda1, Color.WHITE);
            ViewUtils.setTextColor(this, R.id.observaciones_pda1, Color.BLACK);
        }

        if (isElaluza) {
            // The internal notes are shown read-only and filled from the order's account notes.
            ViewUtils.setVisibility(this, R.id.observaciones_interna);
            ViewUtils.setEnabled(this, R.id.observaciones_interna, false);
            ViewUtils.fillString(this, R.id.observaciones_interna, orden.getObservacionesCuenta());
            ViewUtils.fillString(this, R.id.observaciones_edit_text, linea.getObservacionesCalidad());
        }


        // One or two markings are shown, formatted with the date-time format. When there is none,
        // the line is hidden.
        if (linea.getMarcaje() != null && !Company.isExtinsa()) {
            if (linea.getMarcaje2() == null) {
                ViewUtils.fillString(this, R.id.info_marcaje, String.format("Marcaje %s", dateFormat.format(linea.getMarcaje())));
            } else {
                ViewUtils.fillString(this, R.id.info_marcaje, String.format("Marcaje %s \n Marcaje 2 %s", dateFormat.format(linea.getMarcaje()), dateFormat.format(linea.getMarcaje2())));
            }
            ViewUtils.setVisibility(this, R.id.info_marcaje, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
        }
        // Any of these boxes may be missing from the current layout, so each one is null-checked
        // before use.
        CheckBox cbFinalizado = (CheckBox) findViewById(R.id.finalizado);
        CheckBox cbFinalizadoEnFirma = (CheckBox) findViewById(R.id.finalizadoEnFirma);
        CheckBox editAparatos = (CheckBox) findViewById(R.id.editAparatos);

        // Listeners for the date pickers, contacts, concepts, clock-in and scanning are attached
        // only when the order is editable. A read-only order keeps its static values.
        if (isEditable) {
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.incidencia_firma, incidenciaFirmaListener);

            if (cbFinalizado != null) {
                // Both "finalizado" checkboxes share finalizadoListener. Each box carries itself
                // as its tag.
                cbFinalizado.setTag(cbFinalizado);
                cbFinalizado.setOnCheckedChangeListener(finalizadoListener);
            }
            if (cbFinalizadoEnFirma != null) {
                cbFinalizadoEnFirma.setTag(cbFinalizadoEnFirma);
                cbFinalizadoEnFirma.setOnCheckedChangeListener(finalizadoListener);
            }
            if (editAparatos != null) {
                // The box carries itself as its tag, the same way as the "finalizado" checkboxes.
                editAparatos.setTag(editAparatos);
                editAparatos.setOnCheckedChangeListener(editApatoListener);
            }
            // The listed companies never get date pickers. For the others, each date also needs
            // the configuration flag or one of the named companies.
            if (!Company.isPolo() && !Company.isOmega() && !Company.isMacpuarsa() && !Company.isInyman()
                    && !Company.isAutesa() && !Company.isISL() && !Company.isAsvall() && !Company.isPortesFernandez()
                    && !Company.isIntegramatic() && !Company.isRpaAutmatismos()) {

                TextView fecha_inicio = (TextView) findViewById(R.id.fecha_inicio);
                if (fecha_inicio != null && (DorderelApplication.getConfig().isPermitirModificarDesplazamiento()
                        || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP() || Company.isBidea() || Company.isElevabal() || Company.isIberia())) {
                    fecha_inicio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 998 tells the result handler that the picked date/time
                            // belongs to the start.
                            ViewUtils.showDateTime(FichaOrdenTrabajoActivity.this, linea.getFechaInicio(), 998);
                        }
                    });
                }

                TextView fecha_fin = (TextView) findViewById(R.id.fecha_fin);
                // The end date follows the same configuration flag, except that two companies are
                // excluded from it unless listed explicitly.
                if (fecha_fin != null && ((!Company.isElevan() && !Company.isSeguri() && DorderelApplication.getConfig().isPermitirModificarDesplazamiento())
                        || Company.isZaragoza()  || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP() || Company.isBidea() || Company.isElevabal() || Company.isIberia())) {
                    fecha_fin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 999 identifies the end date/time.
                            ViewUtils.showDateTime(FichaOrdenTrabajoActivity.this, linea.getFechaFin(), 999);
                        }
                    });
                }

                TextView fecha_desplazamiento = (TextView) findViewById(R.id.fecha_desplazamiento);
                if (fecha_desplazamiento != null && (DorderelApplication.getConfig().isPermitirModificarDesplazamiento() || Company.isBidea())) {
                    fecha_desplazamiento.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 997 identifies the travel (desplazamiento) date/time.
                            ViewUtils.showDateTime(FichaOrdenTrabajoActivity.this, linea.getFechaDesplazamiento(), 997);
                        }
                    });
                }

            }


            // Companies with the alternative layout use a different contacts button.
            ImageButton contactos = (ImageButton) findViewById(!Company.isCCMedico() ? R.id.btnContactos : R.id.btn_CC_Contactos);
            if (contactos != null) {
                contactos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first argument is false for the listed companies and true for all
                        // others. The second argument selects email picking and is false here.
                        selectContacto(!(Company.isServiates() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isPhilbert() || Company.isAPM() || Company.isGta() || Company.isJaDelCampo()), false);
                    }
                });
            }

            ImageButton conceptos = (ImageButton) findViewById(R.id.btnConceptos);
            // One company has its concept button under a different id.
            if (Company.isOctavio()) {
                conceptos = (ImageButton) findViewById(R.id.btnConceptos_Accion);
            }
            if (conceptos != null) {
                conceptos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Company.isAPM()) {
                            Intent view = new Intent(FichaOrdenTrabajoActivity.this, ConceptosList.class);
                            view.putExtra(ConceptosList.PARAM_TIPO, "T");
                            // Request code 9 is shared by every concept picker. This branch asks
                            // only for type "T".
                            FichaOrdenTrabajoActivity.this.startActivityForResult(view, 9);
                        } else {
                            FichaOrdenTrabajoActivity.this.startActivityForResult(new Intent(FichaOrdenTrabajoActivity.this, ConceptosList.class), 9);
                        }

                    }
                });
            }

            ImageButton tipoHora = (ImageButton) findViewById(R.id.btnTipoHora);
            if (tipoHora != null) {
                tipoHora.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Company.isSoler()) {
                            Intent view = new Intent(FichaOrdenTrabajoActivity.this, ConceptosList.class);
                            view.putExtra(ConceptosList.PARAM_TIPO, "O");
                            // This branch asks for type "O" concepts under the same request code 9
                            // used by the other concept pickers.
                            FichaOrdenTrabajoActivity.this.startActivityForResult(view, 9);
                        } else {
                            FichaOrdenTrabajoActivity.this.startActivityForResult(new Intent(FichaOrdenTrabajoActivity.this, ConceptosList.class), 9);
                        }
                    }
                });
            }

            Button btnFichajeVehiculo = (Button) findViewById(R.id.btnFichajeVehiculo);
            if (btnFichajeVehiculo != null) {
                btnFichajeVehiculo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doFichajeVehiculo();
                    }
                });
            }

            // FICHAJE
            if (Company.isAicon() && !(Company.isElevatex() || Company.isZaragozaERP() || Company.isSTI() || Company.isDelvalERP() || Company.isLevelMurcia() || Company.isLinde() || Company.isPascual() || Company.isDurango())) {
                boolean hasFichajesPendientes = DataContext.getFichajes().hasFichajesAbiertos();
                // The clock-in button reflects whether any clock-in is still open.
                activateButton(R.id.btnFichaje, hasFichajesPendientes);
            } else {
                ViewUtils.setVisibility(this, R.id.btnFichaje, View.GONE);
            }

            Button btnFichaje = (Button) findViewById(R.id.btnFichaje);
            if (btnFichaje != null) {

                btnFichaje.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doFichaje();
                    }
                });
            }

            if (Company.isExtinsa()) {
                ImageButton btnCodigoBarras2 = (ImageButton) findViewById(R.id.btnCodigoBarras2);
                // This company uses the second scan button, so the standard one is hidden.
                ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
                if (btnCodigoBarras2 != null) {
                    btnCodigoBarras2.setVisibility(View.VISIBLE);
                    if (isCodigoBarrasActivo) {
                        if (isEditable) {
                            btnCodigoBarras2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentIntegrator scanIntegrator = new IntentIntegrator(FichaOrdenTrabajoActivity.this);
                                    if (linea.getMarcaje() != null) {
                                        // The IntentIntegrator library uses 49374 as its default
                                        // request code. 49375 is used when a first marking is
                                        // already stored, so the scan result can be handled as the
                                        // second marking.
                                        scanIntegrator.setRequestCode(49375);
                                    }
                                    scanIntegrator.initiateScan();
                                }
                            });
                        } else {
                            // INVISIBLE keeps the button's space in the layout on read-only
                            // orders. When scanning is disabled the button is GONE instead.
                            btnCodigoBarras2.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // With scanning disabled, the marking info is hidden too, even if it was
                        // shown above.
                        btnCodigoBarras2.setVisibility(View.GONE);
                        ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
                    }
                }

            } else {
                Button btnCodigoBarras = (Button) findViewById(R.id.btnCodigoBarras);
                if (btnCodigoBarras != null) {
                    if (isCodigoBarrasActivo) {
                        if (isEditable) {
                            btnCodigoBarras.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentIntegrator scanIntegrator = new IntentIntegrator(FichaOrdenTrabajoActivity.this);
                                    if (linea.getMarcaje() != null) {
                                        // Same rule as the other scan button: 49375 instead of the
                                        // library default marks the scan as the second marking.
                                        scanIntegrator.setRequestCode(49375);
                                    }
                                    scanIntegrator.initiateScan();
                                }
                            });
                        } else {
                            btnCodigoBarras.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        btnCodigoBarras.setVisibility(View.GONE);
                        ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
                    }
                }
            }
            if (Company.isRycam()) {
                ViewUtils.setVisibility(this, R.id.AddCheck, View.VISIBLE);
                ImageButton AddCheck = (ImageButton) findViewById(R.id.AddCheck);
                if (AddCheck != null) {
                    AddCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogChecks(-1);
                        }
                    });
                }

            }
        }
        // modificar datos tecnicos
        if (Company.verDatosTecnicos() || Company.verPlantillaDatosTecnicos()) {
            Button btnDatosTecnicos = (Button) findViewById(R.id.btnDatosTecnicos);
            if (btnDatosTecnicos != null && aparato != null) {
                // For one company, the listener is attached while the button keeps its layout
                // visibility.
                if (!Company.isMalift()) {
                    btnDatosTecnicos.setVisibility(View.VISIBLE);
                }
                btnDatosTecnicos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A template screen takes priority over the apparatus data screens.
                        if (Company.verPlantillaDatosTecnicos()) {
                            ViewUtils.showPlantillaDatosTecnicosActivity(FichaOrdenTrabajoActivity.this, orden.getCodigoAparato());
                        } else {
                            if (Company.isLazaro()) {
                                Intent intent = new Intent(FichaOrdenTrabajoActivity.this, FichaAparatoLazaroActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("CODIGO_APARATO", orden.getCodigoAparato());
                                bundle.putString("TIP_APARATO", aparato.getTipoAparato());
                                bundle.putString("MOD_APARATO", aparato.getTipoAparato2());
                                bundle.putString("TIP_BTN", "generico");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(FichaOrdenTrabajoActivity.this, (Company.isAsgonza() || Company.isJarama()) ? FichaAparatoAsgonzaActivity.class : FichaAparatoActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("CODIGO_APARATO", orden.getCodigoAparato());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        }

        if (Company.isLazaro()) {
            Button btnDatosTecnicosEspecificos = (Button) findViewById(R.id.btnDatosTecnicosEspecificos);
            if (btnDatosTecnicosEspecificos != null && aparato != null) {
                // The specific data button is shown only for these four apparatus types and hidden
                // for all others.
                if (aparato.getTipoAparato().equals("AE1") || aparato.getTipoAparato().equals("AE2") || aparato.getTipoAparato().equals("AH1") || aparato.getTipoAparato().equals("AH2")) {
                    btnDatosTecnicosEspecificos.setVisibility(View.VISIBLE);
                    btnDatosTecnicosEspecificos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FichaOrdenTrabajoActivity.this, FichaAparatoLazaroActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("CODIGO_APARATO", orden.getCodigoAparato());
                            bundle.putString("TIP_APARATO", aparato.getTipoAparato());
                            bundle.putString("MOD_APARATO", aparato.getTipoAparato2());
                            bundle.putString("TIP_BTN", "especifico");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                } else {
                    btnDatosTecnicosEspecificos.setVisibility(View.GONE);
                }
            }
        }
        ImageButton emails = (ImageButton) findViewById(R.id.btnEmails);
        if (emails != null) {
            emails.setOnClickListener((View v) -> {
                // This passes true for email picking.
                selectContacto(false, true);
            });
        }

        if (Company.isCamprubi()) {
            // For this company, the order's finished mark overrides the line's state that was
            // filled earlier.
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, orden.isMarcaFinalizado());
            ViewUtils.fillBoolean(this, R.id.finalizado, orden.isMarcaFinalizado());
        }

        if (Company.isExtinsa()) {
            // Each checkbox reflects whether the first or second marking has been recorded.
            ViewUtils.fillBoolean(this, R.id.cb_foso, linea.getMarcaje() != null);
            ViewUtils.fillBoolean(this, R.id.cb_cabina, linea.getMarcaje2() != null);
        }

        if (Company.isAitana() || Company.isSesElevacion() || Company.isBadescu() || Company.isElevador() || Company.isDasan() || Company.isEMSI() || Company.isAscel()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.notas_aparato3, R.id.notas_aparato_text3);
            if (aparato != null)
                ViewUtils.fillString(this, R.id.notas_aparato3, aparato.getUbicacionContrapeso());
        }
        if (Company.isExcel()) {
            ViewUtils.setVisibility(this, R.id.btnNavigator, View.VISIBLE);
            ViewUtils.setOnClickListener(this, R.id.btnNavigator, (View v) -> {
                new MapsNavigator(aparato).showRoute(this);
            });
        } else if (Company.isSoler()) {
            ViewUtils.setVisibility(this, R.id.panel_aparato_parado, View.GONE);
        } else if (Company.isSetel()) {
            ViewUtils.setVisibility(this, R.id.panel_aparato_parado, View.GONE);
        }
        //CUSTOM-CONTROLES
        loadCustomModelManager();
        // Controles de CLIENTE
        if (clientHelper != null)
            clientHelper.loadModel();
        // Controles de Administracion
        if (adminHelper != null)
            adminHelper.loadModel();
        // Controles de EXTINTORES
        if (extintorHelper != null)
            extintorHelper.loadModel();
        // Controles de BIES
        if (biesHelper != null)
            biesHelper.loadModel();

        // The keyboard is hidden once the fields are filled so the screen does not open with it.
        ViewUtils.hideKeyboard(this);
        if (Company.isCidesur()) {
            ViewUtils.setVisibility(this, R.id.obs_pda_tra, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_tra, View.VISIBLE);
            if (aparato != null && aparato.getObservacionesPDA() != null)
                ViewUtils.fillString(this, R.id.observaciones_pda_tra, aparato.getObservacionesPDA());
        }
        if (Company.isServiates()) {
            if (linea.getEmailPDA() != null) {
                ViewUtils.fillString(this, R.id.email_pda, linea.getEmailPDA());
            }
        }
        if (Company.isRpaAutmatismos()) {
            List<Contacto> contactoList = DataContext.getContactos().getByCodigoCliente(orden.getCodigoCliente());
            Aparato aparato2 = DataContext.getAparatos().getByCodigoAparato(orden.getCodigoAparato());
            // Falls back to the apparatus's client contacts when the order's client has none
            if (aparato2 != null && (contactoList == null || contactoList.isEmpty())) {
                contactoList = DataContext.getContactos().getByCodigoCliente(aparato2.getCodigoCliente());
            }
            if (contactoList != null) {
                // Contacts are tried in order, and each one overwrites the order's contact name
                // and phone. The loop stops at the first contact that has both. If none does, the
                // last contact's values remain. An empty list leaves the order untouched.
                for (Contacto contacto : contactoList) {
                    orden.setperCon(contacto.getNombre());
                    orden.setTelefonoContacto(contacto.getTelefono());
                    if (orden.getperCon() != null && orden.getTelefonoContacto() != null) {
                        break;
                    }
                }
            }
            ViewUtils.setVisibility(this, R.id.frame_telefonos, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.subframetel2, View.GONE);
            ViewUtils.setVisibility(this, R.id.persona_contactoApa, View.VISIBLE);
            if (orden.getTelefonoContacto() != null)
                ViewUtils.fillString(this, R.id.telefono_apa1, orden.getTelefonoContacto());
            if (orden.getperCon() != null)
                ViewUtils.fillString(this, R.id.persona_contactoApa, orden.getperCon());
            ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa1, callClicklistener);
        }
        if (Company.isPlenoVivir()) {
            ViewUtils.setVisibility(this, R.id.resolucion, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_observaciones_incidencia, View.VISIBLE);
            if (linea.getFechaFin() != null) {
                // The copy buttons appear only after the line has an end date.
                ViewUtils.setVisibility(this, R.id.btnOpiarObservacionesLeves, View.VISIBLE);
                ViewUtils.setFocusable(this, R.id.btnOpiarObservacionesLeves, true);
                ViewUtils.setEnabled(this, R.id.btnOpiarObservacionesLeves, true);
                View btnCopiarObservacionesLeves = (View) this.findViewById(R.id.btnOpiarObservacionesLeves);
                if (btnCopiarObservacionesLeves != null) {
                    btnCopiarObservacionesLeves.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // The minor notes come from the internal notes field, and the serious
                            // ones from the resolution field. This matches the fields they fill
                            // above.
                            ClipData clip = ClipData.newPlainText("texto", linea.getObservacionesInternas());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(FichaOrdenTrabajoActivity.this, "Observaciones leves copiadas al portapapeles", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                ViewUtils.setVisibility(this, R.id.btnOpiarObservacionesGraves, View.VISIBLE);
                ViewUtils.setFocusable(this, R.id.btnOpiarObservacionesGraves, true);
                ViewUtils.setEnabled(this, R.id.btnOpiarObservacionesGraves, true);
                View btnCopiarObservacionesGraves = (View) this.findViewById(R.id.btnOpiarObservacionesGraves);
                if (btnCopiarObservacionesGraves != null) {
                    btnCopiarObservacionesGraves.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("texto", linea.getResolucion());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(FichaOrdenTrabajoActivity.this, "Observaciones graves copiadas al portapapeles", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }
}
