package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.dorderel.appExtintores.LineasPuertaActivity;
import com.dorderel.config.DorderelConfig;
import com.dorderel.config.EngrasesConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Administrador;
import com.dorderel.models.Aparato;
import com.dorderel.models.Articulo;
import com.dorderel.models.Cliente;
import com.dorderel.models.Contacto;
import com.dorderel.models.Engrase;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.TipoAviso;
import com.dorderel.models.User;
import com.dorderel.models.Zona;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.MapsNavigator;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.ParteUtils;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.UIAdminHelper;
import com.dorderel.utils.UIBiesHelper;
import com.dorderel.utils.UIClientHelper;
import com.dorderel.utils.UIColumnasSecasHelper;
import com.dorderel.utils.UIExtintorHelper;
import com.dorderel.utils.UIPlantillaTecnicaHelper;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Form for one maintenance visit (engrase) on one apparatus. It shows the visit line being filled
 * in, and its layout and labels change per company flag. The listener interfaces let contact,
 * operator-work and apparatus-code dialogs report back to this screen.
 */
public class FichaEngraseActivity extends Activity
        implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

    private UIPlantillaTecnicaHelper plantillaHelper2;

    private Aparato aparato;
    private Engrase engrase;
    private LineaEngrase linea;
    private Administrador admin;
    private GrupoEngrase grupo;
    private User usuario;

    private String[] conceptosTelefono;
    private String[] conceptosLinea;
    private String[] conceptosEmergencia;

    private boolean filtrarChecklist;
    private boolean isCodigoBarrasActivo;
    private boolean isRubori;

    private boolean isAsvall;
    private boolean isMecano;
    private boolean isInapelsa;
    private boolean isVertitec;
    private boolean isElaluza;
    private boolean verDatosTecnicos;
    private boolean isKeyLift;
    private boolean isSoren;
    private boolean isMacPuarsa;
    private boolean isJohima;
    private boolean isFirstLoad;
    private boolean isAlapont;
    private boolean isSoler;
    private boolean isSerki;
    private boolean isCamprubi;
    private boolean isPolo;
    private boolean isAmsa;
    private boolean isPuertas;

    private UIClientHelper clientHelper;
    private UIAdminHelper adminHelper;
    private UIExtintorHelper extintorHelper;
    private UIBiesHelper biesHelper;
    private UIColumnasSecasHelper columnasSecasHelper;
    private UIPlantillaTecnicaHelper plantillaHelper;
    private UIPlantillaTecnicaHelper plantillaHelper3;
    private UIPlantillaTecnicaHelper plantillaHelper4;
    private UIPlantillaTecnicaHelper plantillaHelper5;
    private Zona zona;

    private String onlineInfo;

    /**
     * Repaints the whole form from the fields of this activity. It runs again after several user
     * actions (spinner change, vandalism confirm), so every step must be safe to repeat. engrase
     * and linea are dereferenced with no null check, so both must be set before the first call.
     * aparato may be null; most blocks check it, but not all.
     */
    private void loadModel() {
        DateFormat df = DateFormat.getDateTimeInstance();

        // Resets the article flag on every repaint, so a value left over from an earlier screen
        // never leaks into this one.
        Company.setEngraseArticulo(false);

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

        View rootLayout = (View) findViewById(R.id.rootLayout);
        if (rootLayout != null) {
            rootLayout.setFocusable(true);
            rootLayout.setFocusableInTouchMode(true);
            // Focus goes to the root layout so that no text field grabs it and opens the keyboard
            // on load.
            rootLayout.requestFocus();
        }

        if (scrollView != null) {
            // Posted so the scroll runs after layout. Scrolling at this point would act on a view
            // that has not been measured yet.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }

        if (Company.isOnLevel() && aparato != null) {
            TextView estado = (TextView) findViewById(R.id.estado);
            if (estado != null) {
                estado.setVisibility(View.VISIBLE);
                // Colour code from the apparatus: "1" red, "2" green, "3" amber. Any other value,
                // including null, falls through to yellow.
                if (Objects.equals(aparato.getColor(), "1"))
                    estado.setBackgroundColor(Color.rgb(249, 0, 11));
                else if (Objects.equals(aparato.getColor(), "2"))
                    estado.setBackgroundColor(Color.rgb(52, 255, 21));
                else if (Objects.equals(aparato.getColor(), "3"))
                    estado.setBackgroundColor(Color.rgb(255, 191, 0));
                else
                    estado.setBackgroundColor(Color.rgb(255, 252, 22));
            }
        }

        // Stays null unless one of the two flags below is set. The null is then passed on to
        // getInfo / getInfoAparato.
        String infoZona = null;
        if (Company.isBidea() || Company.isMitopu())
            infoZona = getInfoZona(engrase, zona);

        if (Company.isBidea()) {
            ViewUtils.setBackgroundColor(this, R.id.observaciones_pda1, 0xFFFFFFFF);
            ViewUtils.setTextColor(this, R.id.observaciones_pda1, 0xFF000000);
        }

        if (Company.isMitopu())
            ViewUtils.setVisibility(this, R.id.pago_efectivo, View.VISIBLE);

        if (DorderelConfig.dorderelConfig().showTabObservacionesInternas())
            ViewUtils.fillString(this, R.id.observaciones_libre, linea.getObservacionesInternas());

        if (!DorderelConfig.dorderelConfig().hasPartesInternos()) {
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }

        if (Company.isGeval()) {
            ViewUtils.setVisibility(this, R.id.panel_cabinaBotonera, View.GONE);
            ViewUtils.setText(this, R.id.tvCabinaTecho, "Cabina");
        }

        if (EngrasesConfig.engrasesConfig().hideFieldsTelefono()) {
            ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
            // With the phone-check frame hidden, the observations box is stretched to 34 lines to
            // take up the freed space.
            ViewUtils.setMinLines(this, R.id.observaciones, 34);
        }

        if (Company.isCORCAN()) {
            ViewUtils.setSpinnerItem(this, R.id.tipo_elevador, linea.getCodigoDepartamento());
            ViewUtils.setVisibility(this, R.id.tipo_elevador_firma, View.VISIBLE);
        }

        if (Company.isHispalis()) {
            ViewUtils.setVisibility(this, R.id.lbl_num_ot_desde_engrase, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.num_ot_desde_engrase_layout, View.VISIBLE);
            ViewUtils.fillString(this, R.id.num_ot_desde_engrase, linea.getNumeroOT());

            ViewUtils.setOnClickListener(this, R.id.btn_add_material_from_ot, v -> {
                // The OT number is read from the field when the button is tapped, not when the
                // form loads, so an edit typed just before the tap is used.
                String ot = ViewUtils.getStringView(FichaEngraseActivity.this, R.id.num_ot_desde_engrase, null);
                if (StringUtils.isEmpty(ot)) {
                    ViewUtils.toast(FichaEngraseActivity.this, "Rellenar Nº de OT para añadir artículo");
                    return;
                }

                Articulo articulo = new Articulo();
                articulo.setDescripcion("OT " + ot);
                // Adds a placeholder article whose only content is the description "OT <number>".
                // For example, OT 1234 gives "OT 1234". Each tap adds one more entry.
                linea.addMaterial(articulo, usuario.getCodigoAlmacen(), false, false, false, -1, false, false, null, null, null);
                ViewUtils.toast(FichaEngraseActivity.this, "Articulo añadido");
            });
        }

        if (Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.ubicacion_txt, View.GONE);
        }

        if (Company.isSetel() || Company.isPrim() || Company.isDermisa())
            ViewUtils.fillString(this, R.id.observaciones_text, "Resolución");

        if (Company.isCoinsa())
            ViewUtils.fillString(this, R.id.observaciones_text, "Observaciones CLIENTE");

        if (Company.isExcelsior() || Company.isExcel() || Company.isGtc())
            ViewUtils.setVisibility(this, R.id.selecionado_facturar, View.VISIBLE);

        if (Company.isRuiz())
            ViewUtils.fillString(this, R.id.selecionado_facturar, "Solicitar presupuesto");

        if (Company.isExcel()) {
            ViewUtils.fillString(this, R.id.selecionado_facturar, "Causas Externas");
            ViewUtils.setVisibility(this, R.id.btnTelefonoCabina, View.VISIBLE);
            ViewUtils.setOnClickListener(this, R.id.btnTelefonoCabina, v -> {
                // Copies only when a cabin phone exists. Otherwise the tap does nothing, with no
                // message.
                if (aparato != null && !StringUtils.isEmpty(aparato.getTelefono())) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", aparato.getTelefono());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), "¡Teléfono cabina copiado!", Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (Company.isArcangel()) {
            ViewUtils.fillBoolean(this, R.id.facturable_importe, linea.isFacturable());
            ViewUtils.setVisibility(this, R.id.frame_importe_facturacion, View.VISIBLE);
            // Varargs overload: the visibility comes first and every id after it gets that
            // visibility.
            ViewUtils.setVisibility(this, View.GONE, R.id.importe_parte_text, R.id.importe_parte);
        }

        if (Company.isPortisa())
            ViewUtils.setVisibility(this, View.GONE, R.id.frame_ubicacion_checklist, R.id.frame_btn_checklist);

        if (Company.isAlandalus())
            ViewUtils.setVisibility(this, R.id.frame_text, View.VISIBLE);

        if (Company.isElevamon()) {
            ViewUtils.setVisibility(this, R.id.inspeccion_solicitada_layout, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.inspeccion_solicitada, aparato.getInspeccionSolicitada());
        }

        if (Company.isAitana() || Company.isSesElevacion() || Company.isBadescu() || Company.isElevador() ||
                Company.isDasan() || Company.isEMSI() || Company.isAscel()) {
            ViewUtils.setVisibility(this, R.id.notas_aparato1, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.notas_aparato_text1, View.VISIBLE);
            if (aparato != null)
                ViewUtils.fillString(this, R.id.notas_aparato1, aparato.getUbicacionContrapeso());
        }

        if (Company.isAsmon())
            ViewUtils.fillString(this, R.id.tv_campana, engrase.getDescripcionCampaña());

        if (Company.isErsce()) {
            ViewUtils.setOnClickListener(this, R.id.btnFotosAparato, FotosAparatosClicklistener);
            ViewUtils.setVisibility(this, R.id.btnFotosAparato, View.VISIBLE);
        }

        if (Company.isLaplana() || Company.isMagar())
            ViewUtils.setVisibility(this, R.id.tv_campana, View.GONE);

        if (Company.isEpsilon())
            ViewUtils.setText(this, R.id.btnAddMaterial, "Mi almacén");

        if (isAsvall && aparato != null) {
            ViewUtils.setVisibility(this, R.id.frame_comercial, View.VISIBLE);
            // The salesperson is looked up only while the field is still empty, so a repaint does
            // not overwrite a name already shown.
            if (StringUtils.isEmpty(ViewUtils.getStringView(this, R.id.comercial, null))) {
                // The zone's third operator is shown as the salesperson, and the call button is
                // wired only when that operator code exists.
                Zona z = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
                if (z != null && !StringUtils.isEmpty(z.getCodigoOperario3())) {
                    ViewUtils.fillString(this, R.id.comercial, DataContext.getUsers().getName(z.getCodigoOperario3()));
                    ViewUtils.setOnClickListener(this, R.id.btnCallCom, callClicklistener);
                }
            }
        }

        if (Company.isMaepa()) {
            ViewUtils.setVisibility(this, R.id.datos_aparato_maepa, View.VISIBLE);
        }

        if (Company.isGeXXI()) {
            // Adds a compact code after the year and month: "M" + last two digits of the year +
            // the month zero-filled to 2 + the last 6 characters of the apparatus code. For
            // example, month 3 gives "03", and code "AB1234567" gives "234567".
            ViewUtils.fillString(this, R.id.ejercicio_mes,
                    String.format(
                        getString(R.string.ejercicio2p) +" %d "+  getString(R.string.mes2p) + " %d - M%s%s%s",
                        engrase.getEjercicio(),
                        engrase.getMes(),
                            String.valueOf(engrase.getEjercicio()).substring(2),
                            StringUtils.zeroFill(String.valueOf(engrase.getMes()), 2),
                            StringUtils.right(engrase.getCodigoAparato(), 6)
                    )
            );
        } else {
            ViewUtils.fillString(this, R.id.ejercicio_mes,
                    String.format(
                            getString(R.string.ejercicio2p) +" %d "+  getString(R.string.mes2p) + " %d",
                            engrase.getEjercicio(), engrase.getMes()
                    )
            );
        }

        if (Company.isAL2Gruas()){
            ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
            ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
            ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
            ViewUtils.setVisibility(this, R.id.atrapamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.conflictivo, View.GONE);
            ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
            ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
            ViewUtils.setVisibility(this, R.id.piso_label, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
            ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
        }

        if (linea.getFechaInicio() != null)
            ViewUtils.fillString(this, R.id.fecha_inicio, df.format(linea.getFechaInicio()));

        if (linea.getFechaFin() != null)
            ViewUtils.fillString(this, R.id.fecha_fin, df.format(linea.getFechaFin()));

        ViewUtils.fillString(this, R.id.codigoAparato, engrase.getCodigoAparato());
        if (Company.isDuplex()) {
            ViewUtils.fillString(this, R.id.codigoAparato, engrase.getReferenciaAparato());
        }

        if (filtrarChecklist)
            ViewUtils.setVisibility(this, R.id.frame_ubicacion_checklist, View.VISIBLE);

        StringBuilder sbinfo = new StringBuilder();

        // With no apparatus record, the summary is built from the copy of the apparatus data held
        // on the engrase.
        if (aparato == null)
            sbinfo.append(engrase.getInfoAparato(infoZona));
        else {

            if (Company.isEnier()) {
                sbinfo.append(aparato.getInfoEnier(false));
            } else {
                // The positional flags choose which sections getInfo includes. Each flag is
                // switched off or on by company, so changing the order of these arguments changes
                // the output.
                sbinfo.append(
                aparato.getInfo(
                    true,
                    !isInapelsa && !Company.isPadilla() && !Company.isKarbar() && !Company.isReincar(),
                    true,
                    !isVertitec && !Company.isPuertas() && !Company.isEdelPeru() && !Company.isAndes()
                        && !Company.isPlenoVivir() && !Company.isDuplex() && !Company.isAscentec()
                        && !Company.isIberoascensores(),
                    Company.isBosa() || Company.isBosaWB(),
                    infoZona,
                        !Company.isAmsa(),
                        false,
                        Company.isGopla()));
            }
        }
        // The client phone and contact name are added only when the client record exists and each
        // value is non-empty.
        if (Company.isSalou() && aparato != null) {
            String codCliente = aparato.getCodigoCliente();
            Cliente cliente = DataContext.getClientes().getByCodigo(codCliente.toString());
            if (cliente != null) {
                String telefonoCliente = cliente.getTelefono();
                if (!StringUtils.isEmpty(telefonoCliente)) {
                    sbinfo.append("\nTelefono cliente: ");
                    sbinfo.append(telefonoCliente);
                }
                String nombreCliente = cliente.getContacto();
                if (!StringUtils.isEmpty(nombreCliente)) {
                    sbinfo.append("\nNombre cliente: ");
                    sbinfo.append(nombreCliente);
                }
            }
        }
        if (Company.isBamasa()) {
            if (aparato.getTipoAparato2() != null) {
                sbinfo.append("\nTipo: ");
                sbinfo.append(aparato.getTipoAparato2());
            }
            sbinfo.append("\nTiempo Mantenimiento: ");
            sbinfo.append(aparato.getTiempoMantenimiento());
        } else if (Company.isExcel()) {
            if (engrase.getCodigoVisita() != null
                    && !StringUtils.isEmpty(engrase.getCodigoVisita())) {
                // Only codes "0001" to "0004" add a line. Any other code adds nothing.
                switch (engrase.getCodigoVisita()) {
                    case "0001":
                        sbinfo.append("\nTipo Visita: Basica");
                        break;
                    case "0002":
                        sbinfo.append("\nTipo Visita: Normal");
                        break;
                    case "0003":
                        sbinfo.append("\nTipo Visita: Extensiva S2");
                        break;
                    case "0004":
                        sbinfo.append("\nTipo Visita: Extensiva S1");
                        break;
                }
            }

        } else if (Company.isBosa() || Company.isBosaWB() || Company.isSigma() || Company.isYelamos() || Company.isLevagalia()) {
            if (aparato != null && aparato.getFechaUltimoEngrase() != null) {
                sbinfo.append("\nÚltimo Engrase: ");
                sbinfo.append(StringUtils.getStringDate(aparato.getFechaUltimoEngrase()));
            }
        } else if (Company.isPhilbert()) {
            // first makes sure the "Tipo de asistencias" header is written once, and only when at
            // least one notice type exists.
            boolean first = true;
            String codAp = aparato != null ? aparato.getCodigoAparato() : engrase.getCodigoAparato();
            List<TipoAviso> tipoAvisos = DataContext.getTipoAviso().getByCodigoAparato(codAp);
            for (TipoAviso t : tipoAvisos) {
                if (first)
                    sbinfo.append("\nTipo de asistencias:");
                sbinfo.append("\n" + t.getDescripcion());
                first = false;
            }
        } else if (Company.isMitopu()) {
            // When aparato is null, the lookup runs with a null code.
            String codAp = aparato != null ? aparato.getCodigoAparato() : null;
            Engrase eng = DataContext.getEngrases().getByCodigoAparato(codAp);
            Date fechaGeneracion = eng != null ? eng.getFechaGeneracion() : null;
            DateFormat fecha = DateFormat.getDateTimeInstance();
            // When no engrase is found, the date line is skipped, but the "Observaciones:" label
            // is still written, followed by an empty string from noNull.
            String observaciones = eng != null ? eng.getObservacionEngraseMitopu() : null;
            if (fechaGeneracion != null) {
                sbinfo.append("\nFecha y Hora: ");
                sbinfo.append(fecha.format(fechaGeneracion));
            }
            sbinfo.append("\nObservaciones: ");
            sbinfo.append(StringUtils.noNull(observaciones));
        } else if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
            String codAp = aparato != null ? aparato.getCodigoAparato() : null;
            Engrase eng = DataContext.getEngrases().getByCodigoAparato(codAp);
            if (eng.getPersonaContacto() != null) {
                sbinfo.append("\nContacto: ");
                sbinfo.append(eng.getPersonaContacto());
            }
            if (eng.getTelefonoContacto() != null) {
                sbinfo.append("\nTeléfono Contacto: ");
                sbinfo.append(eng.getTelefonoContacto());
            }
            if (eng.getObservacionEngrase() != null) {
                sbinfo.append("\nObservaciones: ");
                sbinfo.append(eng.getObservacionEngrase());
            }
        } else if (Company.isOnLevel()) {

            // Shows the month/year of the previous engrase for this apparatus as the pending
            // maintenance. Nothing is added when no earlier record is found.
            int idEngrase = DataContext.getEngrases().getAnterior(engrase);
            Engrase ref = DataContext.getEngrases().getByIdEngrase (idEngrase);
            if (ref != null) {
                sbinfo.append("\nMTO.Pendiente : ");
                sbinfo.append(ref.getMes());
                sbinfo.append("/");
                sbinfo.append(ref.getEjercicio());
            }

        } else {
            if (Company.isDuplex() && aparato != null) {
                if (!StringUtils.isEmpty(aparato.getTipoContrato())) {
                    sbinfo.append("\n");
                    sbinfo.append(DorderelApplication.getAppContext().getText(R.string.contrato));
                    sbinfo.append(aparato.getTipoContrato());
                }

                if (aparato.getFechaUltimoEngrase() != null) {
                    sbinfo.append("\n");
                    sbinfo.append(DorderelApplication.getAppContext().getText(R.string.ultimo_engrase));
                    sbinfo.append(" ");
                    sbinfo.append(StringUtils.getStringDate(aparato.getFechaUltimoEngrase()));
                }
            } else if (Company.isDurango()) {
                sbinfo.append("\n");
                sbinfo.append(getString(R.string.tipo_visita));
                if (!StringUtils.isEmpty(engrase.getCodigoVisita())) {
                    // Code "0002" is not listed, so it shows the "not valid" text, the same as any
                    // unknown code. An empty code shows "Sin tipo visita".
                    switch (engrase.getCodigoVisita()) {
                        case "0001":
                            sbinfo.append(" MEN - Mensual");
                            break;
                        case "0003":
                            sbinfo.append(" SEM - Mensual + Semestral");
                            break;
                        case "0004":
                            sbinfo.append(" ANU - Mensual + Semes. + Anual");
                            break;
                        default:
                            sbinfo.append(" ** tipo visita no válido **");
                            break;
                    }
                } else
                    sbinfo.append(" Sin tipo visita");
            }
        }

        if (Company.isMalift()&& engrase.isPrimeraVisita()) {
            sbinfo.append("\n");
            sbinfo.append(getText(R.string.primera_visita));
        }

        if (Company.isLazaro()) {
            String infoFechaProgramada = "";

            if (engrase.getFechaProgramada() != null)
                infoFechaProgramada += "\nFecha programada: " + StringUtils.getStringDate(engrase.getFechaProgramada());
            if (engrase.getHoraProgramada() != null)
                infoFechaProgramada += "\nHora programada: " + engrase.getHoraProgramada();

            if (engrase.getObservaciones() != null)
                infoFechaProgramada += "\nNOTA: " + engrase.getObservaciones();

            sbinfo.append(infoFechaProgramada);
        } else if (Company.isLaplana()) {
            String infoFechaProgramada = "";
            if (engrase.getFechaProgramada() != null)
                infoFechaProgramada += "\nFecha programada: " + StringUtils.getStringDate(engrase.getFechaProgramada());

            sbinfo.append(infoFechaProgramada);
        }

        if (Company.isJaDelCampo() && engrase.getObservacionEngrase() != null) {
            sbinfo.append("\nObservaciones: ");
            sbinfo.append(engrase.getObservacionEngrase());
        }

        if (Company.isDuplex()) {
            ViewUtils.setVisibility(this, R.id.select_all, View.GONE);
            ViewUtils.setVisibility(this, View.GONE, R.id.estado_linea_text, R.id.select_telefono,
                    R.id.estado_telefono_text, R.id.select_estado_telefono, R.id.frame_obs_telefono);
        } else if (Company.isEnier()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.select_estado_telefono, R.id.estado_telefono_text);
        } else if (Company.isCoyma()) {
            ViewUtils.setVisibility(this, R.id.lblNumPedido, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.numPedido, View.VISIBLE);
            ViewUtils.fillString(this, R.id.numPedido, linea.getNumPedido());
        } else if (Company.isElevan()) {
            ViewUtils.setVisibility(this, R.id.presupuestado, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.presupuestado, linea.isPresupuesto());
        } else if (Company.isIberGruas() || Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.panel_cb, R.id.estadoAparato,
                    R.id.frame_telefono, R.id.frame_verificacion_telefono, R.id.btnCodigoBarras);
        } else if (Company.isAlandalus()) {
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
            ViewUtils.setVisibility(this, R.id.txt_estadoAparato, View.GONE);
        } else if (Company.isBataller()) {
            ViewUtils.setText(this, R.id.observaciones_text, "Incidencias Mantenimiento");
            ViewUtils.setText(this, R.id.estado_telefono_text, "Problemas Teléfono");
            ViewUtils.setText(this, R.id.observaciones_libre_text, "Incidencias Teléfono");
            ViewUtils.setVisibility(this, View.GONE, R.id.finalizado, R.id.estadoAparato, R.id.vandalismo);
        } else if (Company.isSorenEnergia()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
        } else if (Company.isExtinsa()) {

            ViewUtils.setVisibility(this, View.GONE, R.id.observaciones_pda, R.id.observaciones_pda_text);
            ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
            ViewUtils.setVisibility(this, View.GONE, R.id.estadoAparato, R.id.lbl_fecha_fin, R.id.fecha_fin,
                    R.id.lbl_num_parte_pda, R.id.num_parte_pda, R.id.cb_maquinas, R.id.cb_polea);
            ViewUtils.setText(this, R.id.lblNumPedido, "Tipo");
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.lblNumPedido, R.id.numPedido, R.id.frame_telefonos);

            ViewUtils.fillString(this, R.id.numPedido, engrase.getModulo());
            ViewUtils.fillString(this, R.id.cb_foso, "Inicio");
            ViewUtils.fillString(this, R.id.cb_cabina, "Fin");

            if (aparato != null) {
                ViewUtils.fillString(this, R.id.telefono_apa1, aparato.getTelefono());
                ViewUtils.fillString(this, R.id.telefono_apa2, aparato.getTipoTelefono());
                ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa1, callClicklistener);
                ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa2, callClicklistener);
                ViewUtils.fillString(this, R.id.obsrev, aparato.getObservaciones());
                ViewUtils.setFocusable(this, R.id.obsrev, false);
                ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getTipoParacaidas());
                ViewUtils.setFocusable(this, R.id.observaciones_libre, false);
        }

            // The Extinsa observation is stored into linea only when the line has none yet, so it
            // is saved with the line and never overwrites text the user typed.
            if (linea.getObservaciones() == null)
                linea.setObservaciones(engrase.getObservacionesExtinsa());

            ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());
            ViewUtils.fillString(this, R.id.observaciones2, linea.getObservacionesInternas());

            if (Company.isDaber()) {
                ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());
            }
            // The "Once" variant is used because loadModel runs many times. It keeps the
            // save-on-edit watcher from being attached again on each repaint.
            ViewUtils.setTextChangedWatcherOnce(this, R.id.observaciones, saveDataTextWatcherListener);
            ViewUtils.setTextChangedWatcherOnce(this, R.id.observaciones2, saveDataTextWatcherListener);

            // Only apparatus whose cabin grease type is "P" get the door section. The button opens
            // the door list for this apparatus.
            if (StringUtils.isEquals(aparato.getTipoEngraseCabina(), "P")) {
                ViewUtils.fillString(this, R.id.tipoPuerta_text, "Puerta");
                ViewUtils.setVisibility(this, R.id.tipoPuerta, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.tipoPuerta_text, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.btnTipoPuerta, View.VISIBLE);

                ViewUtils.setOnClickListener(this, R.id.btnTipoPuerta, v -> {
                    LineasPuertaActivity.showPuertas(this, aparato.getCodigoAparato());
                });

                if (!StringUtils.isEmpty(linea.getCodigoConcepto())) {
                    // Shown as "code-description", for example "P01-Puerta corredera". When no
                    // concept is set, the field is cleared.
                    ViewUtils.fillString(this, R.id.tipoPuerta, String.format("%s-%s", linea.getCodigoConcepto(), linea.getDescripcionConcepto()));
                } else
                    ViewUtils.fillString(this, R.id.tipoPuerta, null);
            }
        } else if (Company.isDaber()) {
            ViewUtils.fillStringLockClipboard(this, R.id.observaciones, linea.getObservaciones());
        } else if (Company.isCoinsa()) {
            ViewUtils.setVisibility(this, R.id.frame_telefonos, View.VISIBLE);
            if (aparato != null) {
                if (aparato.getTelefonoContactoCliente() != null) {
                    // Phones are stored joined by "/". For example, "600111/600222" fills both
                    // fields. Parts after the second are ignored, and a single value fills only
                    // the first field.
                    String telArray[] = aparato.getTelefonoContactoCliente().split("/");
                    if (telArray.length > 0) {
                        ViewUtils.fillString(this, R.id.telefono_apa1, telArray[0]);
                    }
                    if (telArray.length > 1) {
                        ViewUtils.fillString(this, R.id.telefono_apa2, telArray[1]);
                    }
                }
                ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa1, callClicklistener);
                ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa2, callClicklistener);
            }
        }

        if (Company.isMaepa()) {
            if (aparato != null) {
                ViewUtils.fillString(this, R.id.rae_maepa, aparato.getNumRAE());
                ViewUtils.fillString(this, R.id.telefono_cabina_maepa, aparato.getTelefono());
            }
        }

        if (Company.isPortisa() || Company.isZuatzu() ) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Puerta");
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones de la Puerta");
            ViewUtils.setText(this, R.id.estadoAparato, "Puerta Parada");
        } else if (Company.isAisdel() || Company.isBaseAisdel()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Grúa");
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones de la Grúa");
            ViewUtils.setText(this, R.id.estadoAparato, "Grúa Parada");
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        } else if (Company.isISL()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones Instalación");
            ViewUtils.setVisibility(this, View.GONE, R.id.panel_cb, R.id.estadoAparato, R.id.frame_telefono,
                    R.id.frame_verificacion_telefono, R.id.btnCodigoBarras);
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, "Estudio Partículas");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());

        } else if (Company.isYelamos()) {
            ViewUtils.setEnabled(this, R.id.estadoAparato, false);
        }

        if (Company.isPuertas()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Nº puerta");
            if (!Company.isPadilla() && !Company.isKarbar() && !Company.isReincar() && !Company.isManinter())
                ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones puerta");
            ViewUtils.setText(this, R.id.estadoAparato, "Puerta parada");
            ViewUtils.setText(this, R.id.conflictivo, "Puerta conflictiva");
            if (Company.isOctavio() || Company.isAscensoresMarin()) {
                ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
            }
        }

        if (Company.isValida()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, "Requereix atenció");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        } else if (Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, "Requiere atención");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        } else if (Company.isCentral() || Company.isBataller()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
        }

        if (!StringUtils.isEmpty(onlineInfo))
            sbinfo.append(onlineInfo);

        if (!StringUtils.isEmpty(engrase.getModulo()) && isSoren) {
            sbinfo.append("\n");
            sbinfo.append(getString(R.string.tipo_revision2p));
            sbinfo.append(" ");
            sbinfo.append(engrase.getModulo());
        }

        if (Company.isErsce() && aparato.isAtencionPreferente())
            sbinfo.append("\n*Foto sello obligatoria*");

        if (Company.isSigmaLift()) {
            if (StringUtils.isEquals(engrase.getTipoRevision(), "OPC"))
                sbinfo.append("\n*** Opzionale ***");
            else
                sbinfo.append("\n*** Obbligatorio ***");

            ViewUtils.setSpinnerItem(this, R.id.libre1_sigma, linea.getLibre1());
            ViewUtils.setSpinnerItem(this, R.id.libre2_sigma, linea.getLibre2());

            // The second Sigma spinner can be used only while the first one holds "Obbligatorio".
            ViewUtils.setEnabled(this, R.id.libre2_sigma, StringUtils.isEquals(linea.getLibre1(), "Obbligatorio"));

            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.libre1_sigma, new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The selection is saved into the model first, and then the form is rebuilt
                    // from it. Without updateModel, the repaint would restore the old value and
                    // undo the selection.
                    updateModel();
                    loadModel();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            ViewUtils.setVisibility(this, R.id.sigmalift_tipo_engrase, View.VISIBLE);
        }
        if (Company.isAcsa() && aparato != null) {
            sbinfo.append("\n");
            sbinfo.append(String.format("Tipo planing: %s", aparato.getTipoPlaning()));
        }
        if (Company.isSTI() && aparato.getOrdenMantenimiento() != null) {
            sbinfo.append("\n");
            sbinfo.append(String.format("Orden Mantenimiento: %s", aparato.getOrdenMantenimiento()));
        }
        if (Company.isErsce()) {
            sbinfo.append("\n");
            sbinfo.append(String.format("Num. OT: %s / %s", engrase.getNegot(), engrase.getNumot()));
            if (aparato != null) {
                String llamarPara = aparato.isLlamarQuedar() ? "Sí" : "No";
                sbinfo.append("\n");
                sbinfo.append(String.format("Llamar para Quedar: %s ", llamarPara));
            }
        }

        ViewUtils.fillString(this, R.id.infoAparato, sbinfo.toString());

        if (isJohima || isPolo) {
            ViewUtils.setText(this, R.id.observaciones_llaves_text, getString(R.string.ubicacion_llaves));
            ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.modif_llaves, View.VISIBLE);
            // The key-location field starts locked and follows the "modify" checkbox. Its value is
            // taken from the checkbox's current state, so a repaint keeps what the user chose.
            ViewUtils.setEnabled(this, R.id.observaciones_llaves, ViewUtils.getBooleanView(this, R.id.modif_llaves, false));
            if (aparato != null) {
                ViewUtils.setOnClickListener(this, R.id.modif_llaves, v -> {
                    ViewUtils.setEnabled(this, R.id.observaciones_llaves, ((CheckBox) v).isChecked());
                });
                ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());
            }
        }

        if (!isVertitec) {
            ViewUtils.setVisibility(this, R.id.call_engrase_label, View.GONE);
            ViewUtils.setVisibility(this, R.id.call_engrase, View.GONE);
        }

        if (Company.isElevabal()) {
            ViewUtils.setText(this, R.id.vandalismo, "Uso inadecuado");
        }

        if (Company.isAndes() || Company.isPlenoVivir()) {
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }

        if (Company.isPlenoVivir()) {
            ViewUtils.setVisibility(this, R.id.btnVerObsAnterior, View.VISIBLE);
            Button btnVerObsAnterior = (Button) findViewById(R.id.btnVerObsAnterior);
            if (btnVerObsAnterior!= null) {
                btnVerObsAnterior.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getObservacionesLevesGraves(aparato.getCodigoAparato());
                    }
                });
            }
            ViewUtils.setText(this, R.id.observaciones_text, "Observaciones Graves");
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            ViewUtils.setText(this, R.id.nota_interna_text, "Observaciones Leves");
            ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesInternas());
        }


        if (Company.isSorenEnergia()) {
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
            ViewUtils.setVisibility(this, R.id.txt_estadoAparato, View.GONE);
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
            ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
        }

        if (isPuertas || Company.isGeXXI()) {
            ViewUtils.fillString(this, R.id.cb_cabina, "Lectura CB realizada");
            if (!Company.isDomotech()) {
                ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
                ViewUtils.setVisibility(this, R.id.txt_estadoAparato, View.GONE);
            }
            ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
            ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
        }

        if (Company.isSuit()) {
            ViewUtils.setText(this, R.id.cb_foso, "Foso");
            ViewUtils.setText(this, R.id.cb_maquinas, "Sala Máquinas");
            ViewUtils.setText(this, R.id.cb_cabina, "Techo Cabina");
        }

        if (Company.isMaquinas()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.cb_foso, R.id.cb_cabina, R.id.frame_telefono,
                    R.id.frame_verificacion_telefono, R.id.vandalismo, R.id.lbl_fecha_fin,
                    R.id.fecha_fin, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
            ViewUtils.setText(this, R.id.cb_maquinas, "Lectura Código Barras");
            ViewUtils.setText(this, R.id.estadoAparato, "Máquina parada");
            ViewUtils.setText(this, R.id.codigoAparato_text, "Máquina");
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones de la Máquina");
        }

        if (Company.isEC()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
        }

        if (Company.isLevagalia()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.importe_mto, R.id.lbl_importe_mto);
            ViewUtils.fillString(this, R.id.forma_pago, engrase.getFormaPago());
            ViewUtils.setVisibility(this, R.id.framePago, View.VISIBLE);
            ViewUtils.setVisibility(this, View.GONE, R.id.cb_foso, R.id.cb_cabina);
            ViewUtils.setText(this, R.id.cb_maquinas, "Cuarto de Máquina");
        }

        ViewUtils.fillBoolean(this, R.id.finalizado, linea.isFinalizado());
        ViewUtils.fillBoolean(this, R.id.pago_efectivo, linea.getPagadoEfectivo());

        if (Company.isAsmon()) {
            ViewUtils.setVisibility(this, R.id.soloVisita, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.soloVisita, linea.isSoloVisita());
            ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
        }

        if (Company.isBataller()) {
            ViewUtils.fillBoolean(this, R.id.finalizado_engrase_accion, linea.isFinalizado());
            ViewUtils.fillBoolean(this, R.id.estadoAparato_engrase_accion, linea.getEstadoAparato() == 1);
            ViewUtils.fillBoolean(this, R.id.vandalismo_engrase_accion, linea.isVandalismo());
        }

        if (Company.isImeleva()) {
            ViewUtils.fillBoolean(this, R.id.comprobacion_general_correcta_imeleva, linea.isComprobacionGeneralCorrecta());
            ViewUtils.fillBoolean(this, R.id.pendiente_nueva_intervencion_imeleva, linea.isPendienteNuevaIntervencion());
            ViewUtils.fillBoolean(this, R.id.maquina_fuera_servicio_imeleva, linea.isMaquinaFueraServicio());
        }

        if (Company.isEpsilon()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.estadoAparato, R.id.txt_estadoAparato);
        } else if (Company.isInyman()) {
            ViewUtils.setEnabled(this, R.id.estadoAparato, false);
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }

        if (Company.isDepablos()) {
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }

        if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift()) {
            ViewUtils.setText(this, R.id.observaciones_text, getString(R.string.trabajos_relizados2p));
            ViewUtils.setText(this, R.id.observaciones_libre_text, getString(R.string.obs2p));
            if (Company.isRamaseGa()) {
                ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
                ViewUtils.setText(this, R.id.nota_interna_text, "Observaciones internas");
                ViewUtils.setText(this, R.id.observaciones_libre_text, "Observaciones cliente");
                ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
                ViewUtils.setVisibility(this, View.VISIBLE,
                        R.id.estado_alarma_text,R.id.select_estado_alarma,
                        R.id.estado_rescatador_text, R.id.select_estado_rescatador,
                        R.id.estado_rescatador_2_text, R.id.select_estado_rescatador_2,
                        R.id.estado_presupuesto_text, R.id.estado_presupuesto,
                        R.id.agua_foso_text, R.id.agua_foso);
                ViewUtils.setVisibility(this, View.GONE, R.id.estado_telefono_text, R.id.select_estado_telefono);
                ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesInternas());
            }
        }

        if (isSoren) {
            ViewUtils.setText(this, R.id.finalizado, "Comprobado y verificado");
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.estado_alarma_text, R.id.select_estado_alarma);
            ViewUtils.setText(this, R.id.estado_alarma_text, "Sistema de Emergéncia");
            ViewUtils.setVisibility(this, R.id.frame_obs_telefono, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesInternas());
            ViewUtils.fillBoolean(this, R.id.check1_soren, linea.isCheck1());
        }

        if (isAmsa) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.agua_foso_text, R.id.agua_foso);
            ViewUtils.setText(this, R.id.agua_foso_text, "Led:");
        }

        if (Company.isDomingo()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.select_all, R.id.deselect_all);
        }

        if (isJohima) {
            ViewUtils.setVisibility(this, R.id.select_all, View.GONE);
        }

        // A stamp (marcaje) counts as done when its timestamp exists. Only an estadoAparato of
        // exactly 1 means stopped.
        ViewUtils.fillBoolean(this, R.id.estadoAparato, linea.getEstadoAparato() == 1);
        ViewUtils.fillBoolean(this, R.id.cb_foso, linea.getMarcajeHueco() != null);
        ViewUtils.fillBoolean(this, R.id.cb_cabina, linea.getMarcajeCabina() != null);
        ViewUtils.fillBoolean(this, R.id.cb_maquinas, linea.getMarcajeMaquinas() != null);
        ViewUtils.fillBoolean(this, R.id.cb_polea, linea.getMarcajePoleas() != null);
        ViewUtils.fillBoolean(this, R.id.cb_otros, linea.getMarcajeOtros() != null);

        if (Company.isRuiz()) {
            ViewUtils.fillString(this, R.id.cb_maquinas, "Cuadro Maniobra");
            ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
            ViewUtils.fillString(this, R.id.cb_cabina, "Chasis Cabina");
        }

        if (Company.isErsce()) {
            ViewUtils.fillString(this, R.id.cb_maquinas, "Cuadro Maniobra");
            ViewUtils.fillString(this, R.id.cb_polea, "Grupo Tractor");
            ViewUtils.fillString(this, R.id.cb_otros, "Techo Cabina");

            ViewUtils.fillString(this, R.id.num_viajes_ersce, linea.getLibre1());
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.cb_otros, R.id.lbl_num_viajes_ersce, R.id.num_viajes_ersce);

            if (aparato.isMetro() || aparato.isFGC()) {
                ViewUtils.setVisibility(this, View.GONE, R.id.panel_cb, R.id.lbl_num_parte_pda, R.id.num_parte_pda,
                        R.id.estado_linea_text, R.id.select_telefono, R.id.estado_telefono_text, R.id.select_estado_telefono);
            }
        }

        if (Company.isCoinsa() && !StringUtils.isEmpty(aparato.getTipoAparato()) && (
                StringUtils.contains(aparato.getTipoAparato(), "Puerta") ||
                        StringUtils.contains(aparato.getTipoAparato(), "Salvaesc") ||
                        StringUtils.contains(aparato.getTipoAparato(), "Platafo."))
        ) {
            ViewUtils.setVisibility(this, View.GONE, R.id.estado_linea_text, R.id.select_telefono,
                    R.id.estado_telefono_text, R.id.select_estado_telefono);
        }

        if (Company.isGopla() && aparato != null && StringUtils.isEquals(
                aparato.getTipoAparato(), "PU")) {
            ViewUtils.fillString(this, R.id.cb_foso, getString(R.string.fichaje_puertas));
            ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
            ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
            ViewUtils.setVisibility(this, R.id.cb_polea, View.GONE);
        }

        if (Company.isGeXXI()) {
            ViewUtils.setVisibility(this, R.id.lbl_fecha_inicio, View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_fecha_fin, View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
            ViewUtils.setEnabled(this, R.id.observaciones_pda, true);
        }

        if (Company.isEnier()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.lbl_fecha_inicio, R.id.fecha_inicio,
                    R.id.lbl_fecha_fin, R.id.fecha_fin, R.id.lbl_num_parte_pda, R.id.num_parte_pda);

            ViewUtils.setText(this, R.id.observaciones_text, getString(R.string.resolucion));
        }

        if (Company.isRekalde()) {
            ViewUtils.setText(this, R.id.observaciones_text, getString(R.string.resolucion));
        }

        if (Company.isGopla()) {
            ViewUtils.setVisibility(this, R.id.reforma_completa, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.reforma_completa, linea.isReforma());
        }

        if (linea.getFechaFin() != null)
            ViewUtils.fillString(this, R.id.fecha_fin, df.format(linea.getFechaFin()));

        ViewUtils.fillString(this, R.id.num_parte_pda, linea.getNumPartePDA());

        ViewUtils.fillBoolean(this, R.id.vandalismo, linea.isVandalismo());

        if (Company.isExcelsior() || Company.isExcel() || Company.isGtc()) {
            ViewUtils.fillBoolean(this, R.id.selecionado_facturar, linea.isSelecFacturar());
        }

        if (Company.isLimarlift()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, getString(R.string.imp_parte_manual));
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        }

        if (Company.isCoinsa()) {
            ViewUtils.setVisibility(this, R.id.tvAguaFoso, View.GONE);
            ViewUtils.setVisibility(this, R.id.spAguaFoso, View.GONE);

            ViewUtils.setVisibility(this, R.id.tvAguaFoso4, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.spAguaFoso4, View.VISIBLE);
            ViewUtils.fillSpinner(this, R.id.spAguaFoso4, R.array.agua_foso_keys, R.array.agua_foso_values);

            // check1 is mapped onto spinner position 1 (true) or 0 (false).
            ViewUtils.setSpinnerItem(this, R.id.spAguaFoso, linea.isCheck1() ? 1 : 0);
        }

        if (Company.isDepablos()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, "Entrega de documentación");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());

            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }

        if (Company.isRycam()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, getString(R.string.revision_itc));
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        }

        if (Company.isAcsa()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, getString(R.string.revision_extintor_text));
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        }

        if (Company.isRekalde()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.observaciones_pda_text, R.id.observaciones_pda);
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            ViewUtils.setFocusable(this, R.id.nota_interna, false);
            ViewUtils.fillString(this, R.id.nota_interna, aparato.getObservaciones());
            ViewUtils.fillString(this, R.id.nota_interna_text, getString(R.string.obs_aparato));
        }

        if (Company.isValida() && aparato != null) {
            ViewUtils.setVisibility(this, R.id.notas_aparato_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.notas_aparato, View.VISIBLE);
            ViewUtils.fillString(this, R.id.notas_aparato, aparato.getDiametroCable());
        }

        if (isCamprubi) {
            // For this flag, the phone-check frame is hidden unless the apparatus phone type
            // equals the localised upper-case "yes".
            if (aparato != null && !StringUtils.isEquals(aparato.getTipoTelefono(), getString((R.string.si_mayus)))) {
                ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
            }

            if (aparato != null) {
                ViewUtils.setVisibility(this, R.id.notas_aparato_text, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.notas_aparato, View.VISIBLE);
                ViewUtils.fillString(this, R.id.notas_aparato, aparato.getLlavin());
            } else {
                ViewUtils.fillString(this, R.id.estado_linea_text, getString(R.string.funciona_com_bidireccional));
                ViewUtils.fillString(this, R.id.estado_telefono_text, getString(R.string.motivo_averia));
            }

            ViewUtils.setText(this, R.id.observaciones_text, "Resolución parte");
        }

        if (Company.isRamaseGa()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, "En Observación");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        }

        if (isAsvall || isMecano || Company.isMagar() || Company.isElevalia() || Company.isPhilbert() || isElaluza || Company.isAntonino() || Company.isErsce() || Company.isSamar()) {
            if (Company.isPhilbert()) {
                ViewUtils.fillString(this, R.id.cb_polea, getString(R.string.maniobras));
            } else if (isMecano) {
                ViewUtils.fillString(this, R.id.finalizado, getString(R.string.finalizado));
                ViewUtils.fillString(this, R.id.cb_polea, getString(R.string.foso2));

                ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);

                if (StringUtils.contains(aparato.getTipoAparato2(), getString(R.string.plataforma)) ||
                        StringUtils.contains(aparato.getTipoAparato2(), getString(R.string.montaplatos)) ||
                        StringUtils.isEquals(aparato.getTipoAparato2(), getString(R.string.salva_escaleras)) ||
                        StringUtils.isEquals(aparato.getTipoAparato2(), getString(R.string.escaleras_mecanicas)))
                    ViewUtils.setVisibility(this, R.id.cb_cabina, View.INVISIBLE);
            } else if (Company.isElevalia()) {
                ViewUtils.fillString(this, R.id.cb_polea, getString(R.string.varios));
            } else if (isElaluza) {
                if (aparato != null && StringUtils.contains(aparato.getTipoAparato(), getString(R.string.puerta))) {
                    ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
                    ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
                    ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
                } else {
                    ViewUtils.setVisibility(this, R.id.cb_polea, View.INVISIBLE);
                }
            }
        } else
            ViewUtils.setVisibility(this, R.id.cb_polea, View.INVISIBLE);

        if (isRubori) {
            // The PDA part number is limited to 6 characters.
            ViewUtils.setMaxlength(this, R.id.num_parte_pda, 6);
        }

        if (Company.isExcelsior()) {
            ViewUtils.fillString(this, R.id.vandalismo, getString(R.string.facturable));
        }

        if (Company.isOnLevel())
            ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);

        if (Company.isValida() || Company.isAndes() || Company.isPlenoVivir() || Company.isExcel())
            ViewUtils.setVisibility(this, R.id.frame_info, View.VISIBLE);

        if (Company.isExcel())
            ViewUtils.setText(this, R.id.tv_verificado, " OK");

        if (Company.isAlapont()) {
            ViewUtils.setText(this, R.id.vandalismo, getString(R.string.fact_pda));
            ViewUtils.setVisibility(this, View.VISIBLE,
                    R.id.frame_accion,
                    R.id.frame_periodicidad
            );

            if (aparato != null && !StringUtils.isEmpty(aparato.getTelefono())) {
                ViewUtils.setVisibility(this, View.VISIBLE,
                        R.id.frame_info,
                        R.id.frame_telefono_cabina
                );
                ViewUtils.setText(this, R.id.telefono_cabina, aparato.getTelefono());
                ViewUtils.setOnClickListener(this, R.id.btnCallCabina, callClicklistener);
            }

            CheckBox cb = (CheckBox) findViewById(R.id.vandalismo);
            if (cb!= null) {
                ViewUtils.setText(this, R.id.text_fact, "Avería causada por averías de agentes atmosférico, vandalismo y otras incidencias");

                ViewUtils.setVisibility(this, R.id.text_fact,
                        linea.isVandalismo() ? View.VISIBLE : View.GONE);

                // When the box is checked, a confirmation is asked for. Yes keeps vandalism and
                // Cancel reverts it, and both answers repaint so that the explanatory text follows
                // the stored value. Unchecking clears it at once.
                cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (((CheckBox) buttonView).isChecked()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("¿Está seguro de fact.pda por posible avería de agentes atmosféricos, vandalismos y otras incidencias?")
                                .setCancelable(true)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(R.string.yes, (dialog, which) -> {
                                    linea.setVandalismo(true);
                                    loadModel();
                                })
                                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                    dialog.cancel();
                                    linea.setVandalismo(false);
                                    loadModel();
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        linea.setVandalismo(false);
                        loadModel();
                    }
                });
            }
        }

        if (Company.isImeleva()) {
            ViewUtils.setVisibility(this, R.id.frame_checks_imeleva, View.VISIBLE);
            CheckBox comprobacion_general_correcta_imeleva =
                    (CheckBox) findViewById(R.id.comprobacion_general_correcta_imeleva);
            CheckBox pendiente_nueva_intervencion_imeleva =
                    (CheckBox) findViewById(R.id.pendiente_nueva_intervencion_imeleva);
            CheckBox maquina_fuera_servicio_imeleva =
                    (CheckBox) findViewById(R.id.maquina_fuera_servicio_imeleva);

            if (comprobacion_general_correcta_imeleva != null &&
                pendiente_nueva_intervencion_imeleva != null &&
                maquina_fuera_servicio_imeleva != null
            ) {
                // Makes the three checkboxes act like radio buttons. Checking one unchecks the
                // other two. Unchecking fires the listener with false, which changes nothing, so
                // the calls never loop. All three can still be left unchecked.
                CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
                    if (isChecked) {
                        if (buttonView != comprobacion_general_correcta_imeleva)
                            comprobacion_general_correcta_imeleva.setChecked(false);
                        if (buttonView != pendiente_nueva_intervencion_imeleva)
                            pendiente_nueva_intervencion_imeleva.setChecked(false);
                        if (buttonView != maquina_fuera_servicio_imeleva)
                            maquina_fuera_servicio_imeleva.setChecked(false);
                    }
                };
                comprobacion_general_correcta_imeleva.setOnCheckedChangeListener(listener);
                pendiente_nueva_intervencion_imeleva.setOnCheckedChangeListener(listener);
                maquina_fuera_servicio_imeleva.setOnCheckedChangeListener(listener);
            }
        }

        if (isMecano || isJohima) {
            ViewUtils.setVisibility(this, R.id.btnSelDescripcion, View.VISIBLE);
            ViewUtils.setOnClickListener(this, R.id.btnSelDescripcion,
                    v -> {
                        Intent intent = new Intent(this, ConceptosList.class);
                        intent.putExtra(ConceptosList.PARAM_TIPO, "D");
                        // Request code 9. The result handler uses this code to tell the
                        // concept-description pick apart from other results.
                        startActivityForResult(intent, 9);
                    });
        }

        if (Company.isExcelsior() || Company.isLazaro()) {
            ViewUtils.setVisibility(this, R.id.pre_presupuesto, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.pre_presupuesto , linea.isCheck1());
        }

        if (Company.isDuplex()) {
            ViewUtils.setVisibility(this, R.id.chkreparacion, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.chkreparacion, linea.isCheck1());
        }

        if (Company.isAPM()) {
            ViewUtils.setText(this, R.id.check1, "Golpe");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());

            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.fillString(this, R.id.cb_cabina, getString(R.string.lect_cb));

            ViewUtils.setVisibility(this, View.GONE, R.id.cb_foso, R.id.cb_maquinas,
                    R.id.cb_polea, R.id.vandalismo);

            if (admin != null) {
                ViewUtils.setVisibility(this, View.VISIBLE, R.id.lbl_administrador, R.id.infoAdministrador);
                ViewUtils.fillString(this, R.id.infoAdministrador, admin.getInfo());
            }
            ViewUtils.setVisibility(this, R.id.spTipoContacto, View.VISIBLE);

            ViewUtils.setSpinnerAdapter(this, R.id.spTipoContacto, new String[] {"Todos los contactos", "Contactos contrato", "Contactos cliente", "Contactos administrador"});

            ViewUtils.setSpinnerOnItemSelectedListener(
                    this,
                    R.id.spTipoContacto,
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int pos, long j) {
                            // Reloads the contact list filtered by the chosen type: all, contract,
                            // client or administrator, in that spinner order.
                            loadContactos(true, false);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    }
            );
        }

        if (Company.isPortisa()) {
            ViewUtils.fillString(this, R.id.cb_foso, "Puerta");
            ViewUtils.fillString(this, R.id.cb_cabina, "Motor");
            ViewUtils.fillString(this, R.id.cb_maquinas, "Cuadro");
            ViewUtils.fillString(this, R.id.estado_linea_text, "Resultado Revisión");
            ViewUtils.setVisibility(this, View.GONE, R.id.estado_telefono_text, R.id.observaciones_libre_text, R.id.observaciones_telefono);
        }

        if (Company.isBaseBertako()) {
            if (admin != null) {
                ViewUtils.setVisibility(this, View.VISIBLE, R.id.lbl_administrador, R.id.infoAdministrador);
                ViewUtils.fillString(this, R.id.infoAdministrador, admin.getInfo());
            }
        }

        if (Company.isCondal()) {
            loadModelCondal();
        }

        if (Company.configPausadoEngrase())
            configPausarEngrase();

        if (Company.isXipdor()) {
            ViewUtils.setVisibility(this,R.id.panel_cb, View.GONE);
        }

        ViewUtils.fillString(this, R.id.persona_contacto, engrase.getPersonaContacto());
        ViewUtils.fillString(this, R.id.telefono_contacto, engrase.getTelefonoContacto());
        ViewUtils.fillString(this, R.id.piso_contacto, engrase.getPisoContacto());

        if (isVertitec) {
            ViewUtils.fillString(this, R.id.cb_foso, getString(R.string.lect_cb));
            ViewUtils.setVisibility(this, View.GONE, R.id.cb_cabina, R.id.cb_maquinas, R.id.cb_polea);
        }

        if (Company.isExcel() || Company.isExcelsior() || Company.isIntegra() || Company.isEnier() || Company.isBeltran() ||
                Company.isSigma() || Company.isSenkel() || Company.isKronolift()) {
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);

            if (Company.isExcelsior() || Company.isIntegra() || Company.isEnier() || Company.isBeltran() || Company.isSenkel() || Company.isKronolift())
                ViewUtils.fillString(this, R.id.nota_interna_text, "Observaciones Internas");

            ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesInternas());

            if (Company.isExcel()) {
                EditText obsInternas = (EditText) findViewById(R.id.nota_interna);
                if (obsInternas != null) {
                    obsInternas.setBackgroundColor(Color.YELLOW);
                }
            }
        }

        if (Company.isRpaAutmatismos()) {
            EditText presupuesto_obs = (EditText) findViewById(R.id.presupuesto_obs);
            CheckBox checkBox = (CheckBox) findViewById(R.id.checkPresupuesto);
            if (presupuesto_obs != null && checkBox != null) {

                if (linea.isPresupuesto()) {
                    checkBox.setChecked(true);
                }

                ViewUtils.setEnabled(this, R.id.presupuesto_obs, linea.isPresupuesto());
                ViewUtils.fillString(this, R.id.presupuesto_obs, linea.getPresupuestoObs());
                ViewUtils.setOnCheckedChangeListener(this, R.id.checkPresupuesto, (buttonView, isChecked) -> {
                    ViewUtils.setEnabled(this, R.id.presupuesto_obs, isChecked);
                    linea.setPresupuesto(isChecked);
                });
            }
        }

        if (Company.isSigma() && aparato != null) {
            ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getObservaciones());
            ViewUtils.setFocusable(this, R.id.observaciones_libre, false);
        }

        if (Company.isKeyLift()) {
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            ViewUtils.fillString(this, R.id.nota_interna_text, "Observações Internas");
            ViewUtils.fillString(this, R.id.nota_interna, linea.getLibre5());
        }

        if (isElaluza)
            ViewUtils.fillString(this, R.id.cb_polea, getString(R.string.automatismo));

        if (isVertitec) {
            if (aparato != null) {
                ViewUtils.fillString(this, R.id.telefono, aparato.getTipoTelefono());
                ViewUtils.fillString(this, R.id.forma_pago, aparato.getTipoEngraseContrapesos());
                ViewUtils.fillString(this, R.id.importe_mantenimiento, aparato.getTipoEngrasePoleas());

                if (aparato.getTipoParacaidas() != null) {
                    ViewUtils.fillString(this, R.id.mes_proximo_engrase,
                            StringUtils.getProximoMes(aparato.getTipoParacaidas(), engrase.getMes()));
                }

                ViewUtils.fillString(this, R.id.notas_engrase, aparato.getTipoEngraseCabina());
                if (Company.isBidea() || Company.isMitopu()) {
                    ViewUtils.fillString(this, R.id.telefono_engrase, aparato.getTipoSalaMaquinas());
                }
            }
        }

        if (Company.isDomingo()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.status_rec_text, R.id.select_status_recordatorio);
            ViewUtils.fillSpinner(this, R.id.select_status_recordatorio, R.array.seleccion_status_list_recordatorios,
                    R.array.seleccion_status_list_recordatorios_values);
            Spinner itemsSpinner = (Spinner) findViewById(R.id.select_status_recordatorio);
            if (itemsSpinner != null)
                itemsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        loadRecordatorios();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        }

        if (Company.isBosa() || Company.isBosaWB() || Company.isGeXXI()) {
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
            ViewUtils.setVisibility(this, View.GONE, R.id.cb_foso, R.id.cb_polea, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
            if (Company.isBosa() || Company.isBosaWB()) {
                ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            }
        }

        ViewUtils.setOnClickListener(this, R.id.btnCallPresidente, callClicklistener);
        ViewUtils.setOnClickListener(this, R.id.btnCallSecretario, callClicklistener);
        ViewUtils.setOnClickListener(this, R.id.btnCallPortero, callClicklistener);
        ViewUtils.setOnClickListener(this, R.id.btnCallContacto, callClicklistener);
        ViewUtils.setOnClickListener(this, R.id.btnCallEngrase, callClicklistener);

        if (Company.isPhilbert()) {
            ViewUtils.setVisibility(this, R.id.frame_gsm_philbert_rmp, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_telcab, View.VISIBLE);

            ViewUtils.fillBoolean(this, R.id.chk_gsmCliente, aparato.getCheckGSMCliente() != null? aparato.getCheckGSMCliente() : false);
            ViewUtils.fillBoolean(this, R.id.chk_philbert, aparato.getCheckPhilbert() != null? aparato.getCheckPhilbert() : false);
            ViewUtils.fillBoolean(this, R.id.chk_redMovilPhilbert, aparato.getCheckRPM() != null ? aparato.getCheckRPM() : false);
            ViewUtils.fillString(this, R.id.telefono_cabina, aparato.getTelefono());
            ViewUtils.fillString(this, R.id.contratotelf_descripcion, aparato.getContratoTelfDescripcion() != null ? aparato.getContratoTelfDescripcion() : "");
        }

        if (isAlapont) {
            ViewUtils.setVisibility(this, R.id.frame_obs_telefono, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_resolucion, View.VISIBLE);
            ViewUtils.fillString(this, R.id.resolucion, linea.getRecordatorio());
        }

        if (Company.isCoinsa()) {
            ViewUtils.setVisibility(this, R.id.frame_resolucion, View.VISIBLE);
            ViewUtils.fillString(this, R.id.resolucion, linea.getRecordatorio());
            ViewUtils.fillString(this, R.id.lbResolucion, "Observaciones INTERNAS NORTEVA");
        }

        if (isInapelsa) {
            ViewUtils.setVisibility(this, R.id.select_familia_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.select_familia, View.GONE);
        }

        if (Company.isDomingo()) {
            ViewUtils.setVisibility(this, R.id.frame_telefono, View.VISIBLE);
            ViewUtils.setSpinnerItem(this, R.id.select_seguridad, linea.getCheckSeguridad());

            ViewUtils.setVisibility(this, R.id.lbl_libre1, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_libre1, View.VISIBLE);

            ViewUtils.setVisibility(this, R.id.btnLibre1, View.VISIBLE);
            ViewUtils.setText(this, R.id.lbl_libre1, getString(R.string.maniobra));

            // The parameters button is wired only while the line has no end date, so a finished
            // visit cannot be edited here.
            if (linea.getFechaFin() == null) {
                ImageButton btnLibre1 = (ImageButton) findViewById(R.id.btnLibre1);
                if (btnLibre1 != null) {
                    btnLibre1.setOnClickListener(v -> showParametros());
                }
            }
        }

        if (isSoren) {
            ViewUtils.setText(this, R.id.estado_linea_text, getString(R.string.estado_linea));
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }

        // Spinner adapters are built only on the first successful load. isFirstLoad stays true
        // until setSpinnerAdapter reports success, so a failed attempt is tried again on the next
        // repaint.
        if (isFirstLoad) {

            if (conceptosTelefono != null)
                isFirstLoad = !ViewUtils.setSpinnerAdapter(this, R.id.select_estado_telefono, conceptosTelefono);

            if (Company.isTecvalift()) {
                // This assignment replaces the one just above, so for this flag the second
                // spinner's result alone decides whether the setup is done.
                isFirstLoad = !ViewUtils.setSpinnerAdapter(this, R.id.select_estado_telefono_2, conceptosTelefono);
            }

            if (isSoren || Company.isAcsa() || Company.isRamaseGa()) {
                ViewUtils.setSpinnerAdapter(this, R.id.select_telefono, conceptosLinea, true);
                if (isSoren)
                    ViewUtils.setSpinnerAdapter(this, R.id.select_estado_alarma, conceptosEmergencia, true);
            }

            if (Company.isBosa() || Company.isBosaWB()) {
                // Phone check defaults to "yes" on the first load only. Later repaints keep
                // whatever the user picked.
                linea.setCheckTelefono(getString(R.string.si));
            }

            if (Company.isMagar()) {
                ViewUtils.setVisibility(this, R.id.lbl_libre1, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.frame_libre1, View.VISIBLE);

                ViewUtils.setVisibility(this, R.id.lbl_libre2, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.num_libre2, View.VISIBLE);

                ViewUtils.setText(this, R.id.lbl_libre1, getString(R.string.num_viajes));
                ViewUtils.setText(this, R.id.lbl_libre2, getString(R.string.num_h_func));
            }

            if (isKeyLift) {
                conceptosLinea = new String[4];
                // Index 0 is an empty entry so that the spinner can show "nothing selected".
                conceptosLinea[0] = "";
                conceptosLinea[1] = "OK";
                conceptosLinea[2] = "NO";
                conceptosLinea[3] = "SEM LINHA T.";

                ViewUtils.setSpinnerAdapter(this, R.id.select_telefono, conceptosLinea, true);
            }

            if (Company.isBeltran()) {
                conceptosLinea = new String[5];
                conceptosLinea[0] = "";
                conceptosLinea[1] = "OK";
                conceptosLinea[2] = "NO OK";
                conceptosLinea[3] = "NO PROCEDE";
                conceptosLinea[4] = "NO REVISADO";

                ViewUtils.setSpinnerAdapter(this, R.id.select_telefono, conceptosLinea, true);
            }

            if (Company.isBataller()) {
                conceptosLinea = new String[5];
                conceptosLinea[0] = "";
                conceptosLinea[1] = "FUNCIONA";
                conceptosLinea[2] = "NO FUNCIONA";
                conceptosLinea[3] = "NO TIENE";
                conceptosLinea[4] = "PENDIENTE DE COMPROBACIÓN";

                ViewUtils.setSpinnerAdapter(this, R.id.select_telefono, conceptosLinea, true);
            }

            if (Company.isCoinsa()) {
                conceptosLinea = new String[3];
                conceptosLinea[0] = "";
                conceptosLinea[1] = "Sí";
                conceptosLinea[2] = "No";

                ViewUtils.setSpinnerAdapter(this, R.id.select_telefono, conceptosLinea, true);
            }

            if (Company.isPortisa()) {
                conceptosLinea = new String[4];
                conceptosLinea[0] = "";
                conceptosLinea[1] = "Correcto, sin incidencias";
                conceptosLinea[2] = "Con incidencias, precisa reparación";
                conceptosLinea[3] = "No conforme, puerta no operativa";

                ViewUtils.setSpinnerAdapter(this, R.id.select_telefono, conceptosLinea, true);
            }
        }

        ViewUtils.fillString(this, R.id.num_libre1, linea.getLibre1());
        ViewUtils.fillString(this, R.id.num_libre2, linea.getLibre2());

        if (Company.isDomingo())
            loadParametro(R.id.num_libre1, linea.getLibre1());

        if (isMacPuarsa) {
            ViewUtils.setText(this, R.id.estadoAparato, "Aparato Parado Empresa");
            // Phone type "0005" forces the phone check to "No Procede" on every repaint.
            if (aparato != null && StringUtils.isEquals(aparato.getTipoTelefono(), "0005"))
                linea.setCheckTelefono("No Procede");
        }

        // This flag uses a second set of phone spinners (_2). The standard pair is left unfilled.
        if (Company.isTecvalift()) {
            ViewUtils.setSpinnerItem(this, R.id.select_telefono_2, linea.getCheckTelefono());
            ViewUtils.setSpinnerItem(this, R.id.select_estado_telefono_2, linea.getEstadoTelefono());
        } else {
            ViewUtils.setSpinnerItem(this, R.id.select_telefono, linea.getCheckTelefono());
            ViewUtils.setSpinnerItem(this, R.id.select_estado_telefono, linea.getEstadoTelefono());
        }

        if (Company.isRamaseGa()) {
            ViewUtils.setSpinnerItem(this, R.id.select_estado_alarma, linea.getLibre1());
            ViewUtils.setSpinnerItem(this, R.id.select_estado_rescatador, linea.getLibre2());
            ViewUtils.setSpinnerItem(this, R.id.select_estado_rescatador_2, linea.getLibre3());
            ViewUtils.setSpinnerItem(this, R.id.estado_presupuesto, linea.getLibre4());
            ViewUtils.setSpinnerItem(this, R.id.agua_foso, linea.getLibre5());
        }

        if (isAmsa) {
            ViewUtils.setSpinnerItem(this, R.id.agua_foso, linea.getLibre5());
        }

        if (Company.isBosa() || Company.isBosaWB()) {
            ViewUtils.fillString(this, R.id.nota_interna, linea.getLibre5());
        }

        if (isSoren)
            ViewUtils.setSpinnerItem(this, R.id.select_estado_alarma, linea.getLibre1());


        if (aparato != null && isSoren && !aparato.isTecalamin()) {
            ViewUtils.setEnabled(this, R.id.select_telefono, false);
            ViewUtils.setEnabled(this, R.id.select_estado_telefono, false);
        }

        if (Company.isHidrolift()) {


            // The default protocol text is written into linea, not only into the view, so it is
            // saved even if the user never edits the field.
            if (linea.getObservaciones() == null) {
                linea.setObservaciones(getString(R.string.protocolo_realizado));
                ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());
            } else {
                ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());
            }
        }

        if (Company.isMagar()) {

            if (linea.getObservacionesTelefono() == null) {
                linea.setObservacionesTelefono(aparato.getLlavin());
                ViewUtils.fillString(this, R.id.observaciones_telefono, linea.getObservacionesTelefono());
            } else {
                ViewUtils.fillString(this, R.id.observaciones_telefono, linea.getObservacionesTelefono());
            }
        }

        if (Company.permitirModificarObsPDA() && !Company.isValida()) {

            ViewUtils.setEnabled(this, R.id.observaciones_pda, true);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk, View.VISIBLE);
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk, (buttonView, isChecked) -> {
                ViewUtils.setEnabled(this, R.id.observaciones_pda, isChecked);
                if (!isChecked) {
                    if (aparato != null) {
                        // Unticking discards the edit. The observations are reloaded from the
                        // stored apparatus record, and the pending-transfer mark is cleared so
                        // that the discarded text is not sent.
                        Aparato a = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        aparato.setObservaciones(a.getObservaciones());

                        if (Company.isHeras()) {
                            aparato.setObservacionesPDA(a.getObservacionesPDA());
                            ViewUtils.fillString(this, R.id.observaciones_pda, a.getObservacionesPDA());
                        } else {
                            ViewUtils.fillString(this, R.id.observaciones_pda, a.getObservaciones());
                        }

                        aparato.setPendienteTraspaso(false);
                    }
                }
            });
        }

        // observaciones_pda1 is written in several blocks below. For this field the last block
        // that applies decides what is shown.
        if (aparato != null) {
            ViewUtils.fillString(this, R.id.observaciones_pda1,
                Company.isSerki()
                    || Company.isEnier()
                    || Company.isHeras()
                    || Company.isAcsa()
                    || Company.isSigma()
                    || Company.isBosaWB()
                ? aparato.getObservacionesPDA() : aparato.getObservaciones()
            );

            if (Company.isEbyp()) {
                ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getSituacionSalaMaquinas());
            }
        }

        if (Company.isCoinsa() || Company.isServiates()) {
            ViewUtils.setEnabled(this, R.id.observaciones_pda1, true);
        }

        if (Company.isMitopu()) {
            ViewUtils.setText(this, R.id.observaciones_pda1, engrase.getObservacionEngraseMitopu());
        }

        if (Company.isTesla()) {
            if (aparato != null &&
                    (StringUtils.isEmpty(aparato.getObservaciones()) || aparato.getObservaciones() == null)) {
                ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservacionesPDA());
            }
        }

        // The observations field is enabled only while its checkbox is ticked. The checkbox value
        // is read at each repaint, so a ticked box keeps the field editable.
        if (Company.permitirModificarObsPDAPrimeraPantalla()||Company.isHeras()||Company.isAlcala()) {
            ViewUtils.setEnabled(this, R.id.observaciones_pda1, ViewUtils.getBooleanView(this, R.id.observaciones_pda_chk1, false));

            if (aparato != null) {
                if (Company.isHeras() || Company.isSigma() || Company.isServiates()) {
                    ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservacionesPDA());
                } else {
                    ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservaciones());
                }
            }

            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk1, View.VISIBLE);
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk1, (buttonView, isChecked) -> {
                ViewUtils.setEnabled(this, R.id.observaciones_pda1, isChecked);
                if (!isChecked) {
                    if (aparato != null) {
                        Aparato a = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        if (Company.isHeras() || Company.isSigma() || Company.isServiates()) {
                            aparato.setObservacionesPDA(a.getObservacionesPDA());
                            ViewUtils.fillString(this, R.id.observaciones_pda1, a.getObservacionesPDA());
                        } else {
                            aparato.setObservaciones(a.getObservaciones());
                            ViewUtils.fillString(this, R.id.observaciones_pda1, a.getObservaciones());
                        }
                        aparato.setPendienteTraspaso(false);
                        }
                    }
            });
        }

        if (Company.isEC()) {

            if (aparato.getObservaciones() != null)
                ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservaciones());
            ViewUtils.setBackgroundColor(this, R.id.observaciones_pda1, 0xFFFFFFFF);
            ViewUtils.setTextColor(this, R.id.observaciones_pda1, 0xFF000000);
        }

        if (Company.isValida()) {
            ViewUtils.setEnabled(this, R.id.observaciones_pda1, false);
            ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservaciones());
            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk1, View.VISIBLE);
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk1, (buttonView, isChecked) -> {
                ViewUtils.setEnabled(this, R.id.observaciones_pda1, isChecked);
                if (!isChecked) {
                    if (aparato != null) {
                        Aparato a = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        aparato.setObservaciones(a.getObservaciones());
                        ViewUtils.fillString(this, R.id.observaciones_pda1, a.getObservaciones());
                        aparato.setPendienteTraspaso(false);
                    }
                }
            });

            ViewUtils.setEnabled(this, R.id.observaciones_pda, false);
            ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());
            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk, View.VISIBLE);
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk, (buttonView, isChecked) -> {
                ViewUtils.setEnabled(this, R.id.observaciones_pda, isChecked);
                if (!isChecked) {
                    if (aparato != null) {
                        Aparato a = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        aparato.setObservaciones(a.getObservaciones());
                        ViewUtils.fillString(this, R.id.observaciones_pda, a.getObservaciones());
                        aparato.setPendienteTraspaso(false);
                    }
                }
            });
        }

        if (Company.isBataller()) {
            ViewUtils.fillBoolean(this, R.id.observaciones_pda_chk, linea.isPresupuesto());
            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk, View.GONE);
            ViewUtils.fillString(this, R.id.observaciones_pda_chk, "Comprobación telefono");
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk,
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Each toggle, on or off, clears the observations and resets both
                            // phone spinners to position 0.
                            ViewUtils.setEnabled(FichaEngraseActivity.this, isChecked, R.id.observaciones, R.id.select_telefono, R.id.select_estado_telefono);
                            ViewUtils.fillString(FichaEngraseActivity.this, R.id.observaciones, "");
                            ViewUtils.setSpinnerItem(FichaEngraseActivity.this, R.id.select_telefono, 0);
                            ViewUtils.setSpinnerItem(FichaEngraseActivity.this, R.id.select_estado_telefono, 0);
                        }
                    });
        }

        if (isMecano) {
            ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);

            ViewUtils.setVisibility(this, R.id.observaciones_trabajos_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_trabajos, View.VISIBLE);

            ViewUtils.setVisibility(this, R.id.observaciones_partes_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_partes, View.VISIBLE);
        }

        if (isSoren || Company.isYelamos()) {
            ViewUtils.setText(this, R.id.observaciones_llaves_text, getString(R.string.ubicacion_llaves));
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.observaciones_llaves, R.id.observaciones_llaves_text);
            if (aparato != null)
                ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());
        }

        if (Company.isYelamos()) {
            ViewUtils.setText(this, R.id.observaciones_trabajos_text, "Observaciones oficina:");
            if (aparato != null) {
                ViewUtils.setText(this, R.id.observaciones_trabajos, aparato.getSituacionSalaMaquinas());
                ViewUtils.fillString(this, R.id.digiCodigo, aparato.getBastidor());
            }

            ViewUtils.setEnabled(this, R.id.digiCodigo, false);

            ViewUtils.setVisibility(this, View.VISIBLE, R.id.observaciones_trabajos_text,
                    R.id.observaciones_trabajos, R.id.digiCodigo_text, R.id.digiCodigo);

            ViewUtils.setTextColor(this, R.id.observaciones_pda1, Color.parseColor("#fc1406") );

        }

        if (isElaluza)
            ViewUtils.fillString(this, R.id.observaciones_edit_text, linea.getLibre5());

        // Prefills from the last line of the same apparatus, but only in the view. linea stays
        // empty until the form is saved.
        if (Company.isRycam() && StringUtils.isEmpty(linea.getObservaciones())) {
            LineaEngrase lastlinea = DataContext.getEngrases().getLastLineaByCodigoAparato(aparato.getCodigoAparato());
            if (lastlinea !=null)
                ViewUtils.fillString(this, R.id.observaciones, lastlinea.getObservaciones());

        } else if (Company.isIberGruas()) {
            ViewUtils.fillString(this, R.id.observaciones_libre, linea.getObservaciones());
        } else {
            ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());
        }

        if (Company.isMoncayo() && StringUtils.isEmpty(linea.getObservaciones())) {
            // Default text for the view only, shown when the line has no observations.
            ViewUtils.fillString(this, R.id.observaciones, getText(R.string.def_Revision_y_engrase).toString());
        }

        if (Company.isTecvalift()) {
            ViewUtils.fillString(this, R.id.observaciones_telefono_2, linea.getObservacionesTelefono());
        } else {
            ViewUtils.fillString(this, R.id.observaciones_telefono, linea.getObservacionesTelefono());
        }

        // Runs after the earlier writes to observaciones_pda1, so for these flags the PDA
        // observations always win.
        if (Company.isCoinsa() || Company.isHeras() || Company.isSigma() || Company.isServiates()) {
            if (aparato != null)
                ViewUtils.setText(this, R.id.observaciones_pda1, aparato.getObservacionesPDA());
        }

        if (isSoler) {
            ViewUtils.setEnabled(this, R.id.observaciones, false);
        }

        if (Company.isJohima() || Company.isBeltran() || Company.isExcel()) {
            Spinner itemsSpinner = (Spinner) findViewById(R.id.select_telefono);
            if (itemsSpinner != null)
                itemsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        disableEnableEstadoTelefono(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        }

        ViewUtils.setOnClickListener(this, R.id.btnNavigator,
                v -> new MapsNavigator(aparato).showRoute(this));

        if (verDatosTecnicos || Company.verPlantillaDatosTecnicos() || Company.isLazaro()) {
            Button btnDatosTecnicos = (Button) findViewById(R.id.btnDatosTecnicos);
            if (btnDatosTecnicos != null && aparato != null) {

                if (Company.isMalift() && !engrase.isPrimeraVisita()) {
                    btnDatosTecnicos.setVisibility(View.GONE);
                } else
                    btnDatosTecnicos.setVisibility(View.VISIBLE);

                btnDatosTecnicos.setOnClickListener(
                        v -> {

                            if (Company.verPlantillaDatosTecnicos()) {

                                ViewUtils.showPlantillaDatosTecnicosActivity(this, engrase.getCodigoAparato());
                            } else if (Company.isLazaro()) {

                                Intent intent = new Intent(this, FichaAparatoLazaroActivity.class);
                                Bundle extras = new Bundle();
                                extras.putString("CODIGO_APARATO", engrase.getCodigoAparato());
                                extras.putString("TIP_APARATO", aparato.getTipoAparato());
                                extras.putString("MOD_APARATO", aparato.getTipoAparato2());
                                extras.putString("TIP_BTN","generico");
                                intent.putExtras(extras);
                                startActivity(intent);

                            } else {
                                Class<?> act = FichaAparatoActivity.class;
                                if (Company.isAsgonza() || Company.isJarama())
                                    act = FichaAparatoAsgonzaActivity.class;
                                Intent intent = new Intent(this, act);
                                Bundle extras = new Bundle();
                                extras.putString("CODIGO_APARATO", engrase.getCodigoAparato());
                                intent.putExtras(extras);
                                startActivity(intent);
                            }
                        }
                );
            }
        }

        if (Company.isLazaro()){
            Button btnDatosTecnicos = (Button) findViewById(R.id.btnDatosTecnicosEspecificos);
            if (btnDatosTecnicos != null && aparato != null) {

               if(aparato.getTipoAparato().equals("AE1") || aparato.getTipoAparato().equals("AE2") || aparato.getTipoAparato().equals("AH1") || aparato.getTipoAparato().equals("AH2")) {
                   btnDatosTecnicos.setVisibility(View.VISIBLE);

                   btnDatosTecnicos.setOnClickListener(
                           v -> {

                               Intent intent = new Intent(this, FichaAparatoLazaroActivity.class);
                               Bundle extras = new Bundle();
                               extras.putString("CODIGO_APARATO", engrase.getCodigoAparato());
                               extras.putString("TIP_APARATO", aparato.getTipoAparato());
                               extras.putString("MOD_APARATO", aparato.getTipoAparato2());
                               extras.putString("TIP_BTN", "especifico");
                               intent.putExtras(extras);
                               startActivity(intent);
                           }
                   );
               }else {
                    btnDatosTecnicos.setVisibility(View.GONE);
               }
            }

        }

        // Replaces any value put into observaciones_pda by earlier blocks with the apparatus
        // observations.
        if (aparato != null) {
            String observacionesAparato = aparato.getObservaciones();
            ViewUtils.fillString(this, R.id.observaciones_pda, observacionesAparato);

            if (Company.isOnLevel()) {
                ViewUtils.fillString(this, R.id.observaciones_libre, observacionesAparato);
                ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getTipoSalaMaquinas());
            }
            if (Company.isTecvalift()) {
                ViewUtils.fillString(this, R.id.observaciones, observacionesAparato);
                ViewUtils.setText(this, R.id.observaciones_text,"Observaciones Aparato");
            }
            if (Company.isAlcala() || Company.isCoinsa() || Company.isCoyma() || Company.isYelamos()) {
                ViewUtils.setEnabled(this, R.id.observaciones_pda, true);
            }
            if (isMecano) {
                ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getTipoSalaMaquinas());
                ViewUtils.fillString(this, R.id.observaciones_trabajos, aparato.getSituacionSalaMaquinas());
                ViewUtils.fillString(this, R.id.observaciones_partes, aparato.getGrupoTractor());
            }

            if (Company.isElite() || Company.isAstura()) {
                ViewUtils.setVisibility(this, R.id.observaciones_anomalias_title, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.observaciones_anomalias, View.VISIBLE);
                ViewUtils.setEnabled(this, R.id.observaciones_anomalias, false);
                ViewUtils.fillString(this, R.id.observaciones_anomalias, aparato.getObsAnomalias());
            }
        }

        loadContactosModel();

        // Barcode and contact actions are wired only while the group is still open, that is, while
        // it has no end date.
        if (grupo != null && grupo.getFechaFin() == null) {

            if (isCodigoBarrasActivo) {
                if (Company.isExtinsa()) {
                    final ImageButton btnCodigoBarras3 = findViewById(R.id.btnCodigoBarras3);
                    ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
                    if (btnCodigoBarras3 != null) {
                        btnCodigoBarras3.setVisibility(View.VISIBLE);

                        if (grupo.getFechaFin() == null && !isInapelsa) {

                            if (Company.isAsmen()) {
                                if (!ViewUtils.isGpsEnabledS(this)) {
                                    Toast.makeText(this, getText(R.string.gps_activar), Toast.LENGTH_LONG).show();
                                    // Returning here leaves the rest of the repaint undone:
                                    // contacts, helpers and company loaders. The form stays partly
                                    // filled until GPS is switched on and the form is loaded
                                    // again.
                                    return;
                                }
                            }

                            btnCodigoBarras3.setOnClickListener(v -> {
                                IntentIntegrator integrator = new IntentIntegrator(this);
                                integrator.initiateScan();
                            });
                        } else {
                            findViewById(R.id.btnCodigoBarras3).setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    Button cb = (Button) findViewById(R.id.btnCodigoBarras);
                    if (cb != null) {
                        if (grupo.getFechaFin() == null && !isInapelsa) {
                            cb.setOnClickListener(v -> {
                                // These flags ask for the code by hand, passing the line id,
                                // instead of opening the scanner.
                                if (Company.isInmape() || Company.isHerco()) {
                                    ViewUtils.promptCode2(this, engrase.getCodigoAparato(), "E", "S", false, linea.getId());
                                } else {
                                    IntentIntegrator integrator = new IntentIntegrator(this);
                                    integrator.initiateScan();
                                }
                            });
                        } else {
                            findViewById(R.id.btnCodigoBarras).setVisibility(View.INVISIBLE);
                        }
                    }
                }

                if (isSerki && grupo.getFechaFin() == null) {
                    Button cb = (Button) findViewById(R.id.btnCodigoBarras2);
                    if (cb != null) {
                        cb.setVisibility(View.VISIBLE);
                        cb.setOnClickListener(v -> {
                            IntentIntegrator integrator = new IntentIntegrator(this);
                            integrator.initiateScan();
                        });
                    }
                }

                if (Company.isTecvalift()&&grupo.getFechaFin()==null) {
                    Button cb = (Button) findViewById(R.id.btnCodigoBarras4);
                    if (cb != null) {
                        cb.setVisibility(View.VISIBLE);
                        cb.setOnClickListener(v -> {
                            IntentIntegrator integrator = new IntentIntegrator(this);
                            integrator.initiateScan();
                        });
                    }
                }
            } else {
                ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
            }

            activaContactos();
        }

        if (Company.isServel()) {
            ViewUtils.fillBoolean(this, R.id.tipoParado, true);
            ViewUtils.setVisibility(this, R.id.tipo_alarma, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);

            if (linea.getTipoMarcaje() == null)
                ViewUtils.fillBoolean(this, R.id.rb_ninguno, true);

            if (linea.getTipoMarcaje() != null && linea.getTipoMarcaje().equals("V"))
                ViewUtils.fillBoolean(this, R.id.rb_vandalismo, true);

            if (linea.getTipoMarcaje() != null && linea.getTipoMarcaje().equals("T"))
                ViewUtils.fillBoolean(this, R.id.rb_tormenta, true);
        }

        if (Company.isBSE()) {
            ViewUtils.setBackgroundColor(this, R.id.observaciones_pda1, 0xFFFFFF00);
            ViewUtils.setTextColor(this, R.id.observaciones_pda1, 0xFF000000);
        }

        if (Company.isVilber()) {
            ViewUtils.setInputType(this, R.id.observaciones, InputType.TYPE_CLASS_TEXT);
            ViewUtils.setInputType(this, R.id.observaciones_telefono, InputType.TYPE_CLASS_TEXT);
            if (!ViewUtils.getStringView(this, R.id.observaciones_pda1, "").isEmpty()) {
                ViewUtils.setBackgroundColor(this, R.id.observaciones_pda1, 0xFF0000FF);
                ViewUtils.setTextColor(this, R.id.observaciones_pda1, 0xFFFFFFFF);
            }
        }

        if (Company.isTecvalift()) {

            ViewUtils.setVisibility(this,
                    View.GONE,
                    R.id.observaciones_pda, R.id.observaciones_pda_text
            );
            ViewUtils.setVisibility(this,
                    View.GONE,
                    R.id.lbl_num_parte_pda, R.id.num_parte_pda
            );
            ViewUtils.setVisibility(this,
                    View.GONE,
                    R.id.frame_obs_telefono, R.id.observaciones_libre_text, R.id.observaciones_telefono
            );
            ViewUtils.setVisibility(this,
                    View.GONE,
                    R.id.frame_verificacion_telefono, R.id.estado_linea_text, R.id.select_telefono,
                    R.id.estado_telefono_text, R.id.select_estado_telefono
            );
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            ViewUtils.setText(this, R.id.nota_interna_text, getResources().getText(R.string.observaciones_internas).toString());
            ViewUtils.setText(this, R.id.nota_interna, linea.getObservacionesInternas());
            ViewUtils.fillString(this, R.id.resolucion, linea.getLibre1());
        }

        if (Company.isTecvalift()) {
            if (findViewById(R.id.observaciones_pda_chk) != null) {
                ViewUtils.setEnabled(this, R.id.observaciones,
                        ((CheckBox) findViewById(R.id.observaciones_pda_chk)).isChecked()
                );
                ViewUtils.setVisibility(this, R.id.observaciones_pda_chk, View.VISIBLE);
                ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk, (buttonView, isChecked) -> {
                    ViewUtils.setEnabled(this, R.id.observaciones, isChecked);
                    if (!isChecked)
                        if (aparato != null) {
                            Aparato a = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                            aparato.setObservaciones(a.getObservaciones());
                            ViewUtils.fillString(this, R.id.observaciones, a.getObservaciones());
                            aparato.setPendienteTraspaso(false);
                        }
                });
            }
        }

        if (Company.isAlapont()) {
            ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);

            ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
            ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
            ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
            ViewUtils.setVisibility(this, R.id.cb_polea, View.GONE);

            ViewUtils.setVisibility(this, R.id.lbl_libre2, View.VISIBLE);
            ViewUtils.setText(this, R.id.lbl_libre2, getText(R.string.num_aviso).toString());
            ViewUtils.setVisibility(this, R.id.num_libre2, View.VISIBLE);
            ViewUtils.setMaxLength(this, R.id.num_aviso, 8);
        }

        ViewUtils.hideKeyboard(this);

        if (Company.isallowModificarFechasFirma())
            enableModificarFechasFirma();

        if (Company.isOctavio()) {
            final TextView fecha_inicio = findViewById(R.id.fecha_inicio);
            if (fecha_inicio != null)
                fecha_inicio.setOnClickListener(v -> {
                    // Dialog ids 998 and 999 tell the start-date picker apart from the end-date
                    // picker.
                    showDialog(998);
                });

            final TextView fecha_fin = findViewById(R.id.fecha_fin);
            if (fecha_fin != null)
                fecha_fin.setOnClickListener(v -> {
                    showDialog(999);
                });

        }

        if (Company.isDuplex()) {
            ViewUtils.setSpinnerItem(this, R.id.select_reparacion, linea.getLibre4());
            ViewUtils.setText(this, R.id.observaciones_reparacion, linea.getLibre5());
        }

        if (Company.isNorthrop()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.select_estado_telefono, R.id.estado_telefono_text);
        }

        if (Company.hasCuestionarios()) {
            Button cuestionarioOpe = (Button) findViewById(R.id.btnCuestionarioOpe);
            if (cuestionarioOpe != null) {
                cuestionarioOpe.setVisibility(View.VISIBLE);
                cuestionarioOpe.setOnClickListener(v -> {

                    // A questionnaire is attached on the first tap, and only while the group is
                    // open. After that the stored id is reused, even after a newer questionnaire
                    // becomes active.
                    if (grupo.getFechaFin() == null && StringUtils.isEmpty(linea.getCuestionarioOpeId()))
                        linea.setCuestionarioOpeId(DataContext.getCuestionario().getActiveCuestionarioIdByTipo("E", "O"));

                    if (!StringUtils.isEmpty(linea.getCuestionarioOpeId())) {
                        Intent intent = new Intent(this, FichaCuestionarioActivity.class);

                        Bundle extras = new Bundle();
                        extras.putInt("ID", linea.getId());
                        extras.putString("CUESTIONARIOID", linea.getCuestionarioOpeId());
                        extras.putString("TIPO", "E");
                        extras.putString("DESTINATARIO", "O");
                        // Read-only once the line has an end date.
                        extras.putBoolean("PARAM_READONLY", linea.getFechaFin() != null);
                        intent.putExtras(extras);

                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "No hay ningún cuestionario activo!", Toast.LENGTH_LONG).show();
                    }

                });
            }
        }

        if (Company.isSoler() || Company.isSetel() || Company.isArtel()) {
            ViewUtils.setVisibility(this, R.id.panel_aparato_parado, View.GONE);
        }

        if (Company.isArtel()) {
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }

        if (Company.isAsmon() && engrase != null) {
            ViewUtils.fillString(this, R.id.tv_campana, engrase.getDescripcionCampaña());
        }

        if (Company.isSamar()) {
            ViewUtils.setVisibility(this, R.id.cb_polea, View.VISIBLE);
            ViewUtils.setText(this, R.id.cb_polea, "Cuatro poleas");
        }

        // The helpers load after the main form, so anything they write replaces the values set
        // above.
        if (clientHelper != null)
            clientHelper.loadModel();

        if (adminHelper != null)
            adminHelper.loadModel();

        if (extintorHelper != null)
            extintorHelper.loadModel();

        if (biesHelper != null)
            biesHelper.loadModel();

        if (columnasSecasHelper != null)
            columnasSecasHelper.loadModel();

        if (plantillaHelper != null)
            plantillaHelper.loadModel();
        if (plantillaHelper2 != null)
            plantillaHelper2.loadModel();
        if (plantillaHelper3 != null)
            plantillaHelper3.loadModel();
        if (plantillaHelper4 != null)
            plantillaHelper4.loadModel();
        if (plantillaHelper5 != null)
            plantillaHelper5.loadModel();

        if (Company.isBosaWB()) {
            ViewUtils.fillBoolean(this, R.id.servicio24h, aparato.isServicio24Horas());
            ViewUtils.fillBoolean(this, R.id.festivo, aparato.isFestivoNormal());
        }

        // Only the first matching company loader runs, so the order of these branches matters when
        // a company matches more than one flag.
        if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()) {
            loadModelInmape();
        } else if (Company.isBaseQualityDoors()) {
            loadModelQualityDoors();
        } else if (Company.isBaseRetec()) {
            loadModelRetec();
        } else if (Company.isAlapontSL()) {
            loadModelAlapontSL();
        } else if (Company.isEnier()) {
            loadModelEnier();
        } else if (Company.isAlapont()) {
            loadModelAlapont();
        } else if (Company.isLevelMurcia() || Company.isLinde()) {
            loadModelLevelMurcia();
        } else if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
            loadModelPadilla();
        } else if (Company.isManinter()) {
            loadModelManinter();
        } else if (Company.isAndes() || Company.isPlenoVivir()) {
            loadModelAndes();
        } else if (Company.isBaseBertako()) {
            loadModelBertan();
        } else if (Company.isRamaseGa()) {
            loadModelRamaseGava();
        } else if (Company.isAutomatismosHuelva()) {
            loadModelAutomatismosHuelva();
        } else if (Company.isOBL()) {
            loadModelOBL();
        } else  if (Company.isNexoted()) {
            loadModelNexoted();
        }  else  if (Company.isScoteclift()||Company.isHoistEngineering()) {
            loadModelScoteclift();
        } else if (Company.isOmegaTarraco()) {
            loadModelOmegaTarraco();
        } else if (Company.isJaca()) {
            loadModelJaca();
        }  else if (Company.isAisdel() || Company.isBaseAisdel()) {
            loadModelAisdel();
        } else if (Company.isCCMedico()) {
            loadModelCCMedico();
        } else if (Company.isElevaris()) {
            loadModelElevaris();
        } else if (Company.isMaberCat()) {
            loadModelMabercat();
        } else if (Company.isIMCA()) {
            loadModelImca();
        } else if (Company.isAscensoresMarin()) {
            ParteUtils.loadActualizacion(this, aparato);
            loadModelMarin();
        } else if (Company.isMalift()) {
            loadModelMalift();
        } else if (Company.isIlles()) {
            loadModelIlles();
        } else if (Company.isCoinsa()) {
            loadModelCoinsa();
        } else if (Company.isTesla()) {
            loadModelTesla();
        } else if (Company.isHeras()) {
            loadModelHeras();
        } else if (Company.isABA() || Company.isMeleva() || Company.isReco()) {
            loadModelABA();
        } else if (Company.isCiasur()) {
            loadModelCiasur();
        } else if (Company.isRpaAutmatismos()) {

            List<Contacto> contactos = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());
            if (contactos != null) {
                // Toma el primer contacto que tenga nombre y teléfono
                for (Contacto cont : contactos) {
                    engrase.setPersonaContacto(cont.getNombre());
                    engrase.setTelefonoContacto(cont.getTelefono());
                    if (engrase.getPersonaContacto() != null && engrase.getTelefonoContacto() != null) {
                        break;
                    }
                }
            }

            ViewUtils.setVisibility(this, R.id.frame_telefonos, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.subframetel2, View.GONE);
            ViewUtils.setVisibility(this, R.id.telefono_apa2, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnCall_tel_apa2, View.GONE);
            ViewUtils.setVisibility(this, R.id.persona_contactoApa, View.VISIBLE);
            if (engrase.getTelefonoContacto() != null) {
                ViewUtils.fillString(this, R.id.telefono_apa1, engrase.getTelefonoContacto());
            }
            if (engrase.getPersonaContacto() != null) {
                ViewUtils.fillString(this, R.id.persona_contactoApa, engrase.getPersonaContacto());
            }
            ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa1, callClicklistener);
        } else if (Company.isEbyp()) {
            loadModelEbyp();
        }
    }

}
