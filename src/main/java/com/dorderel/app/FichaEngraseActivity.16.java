package com.dorderel.app;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Checklist;
import com.dorderel.models.Engrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.Material;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.ParteUtils;
import com.dorderel.utils.PermissionsChecker;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.Date;
import java.util.List;

public class FichaEngraseActivity extends Activity implements
		OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {
    private LineaEngrase linea;
    private Engrase engrase;
    private Aparato aparato;
    private boolean isSoren;
    private boolean isAsvall;
    private boolean isAmsa;
    private boolean fichajesIns = false;
    private boolean fichajesMensual = false;
    private boolean fichajesSemestral = false;
    private boolean fichajesTrimestral = false;
    private boolean fichajesAnual = false;
    private int incidenciaFirma = 0;

    /**
     * Runs every company-specific rule on the current line and returns true only when none failed.
     * Failures are gathered into one message and shown in a single toast, so the user sees every
     * problem at once.
     */
    private boolean validateModel() {
        StringBuilder msg = new StringBuilder();
        boolean hasError = false;

        boolean photoMustBeShown = (aparato != null) ? aparato
                .isFotosObligatorio() : false;
        int verificarCheckList = DorderelApplication.getTipoVerificacionChecklist();

        // This only warns and does not set hasError, so an EC line without all three markings can
        // still be saved. It dereferences aparato, which this branch expects to be present.
        if (linea.isFinalizado() && Company.isEC()
                && !(linea.getMarcajeCabina() != null && linea.getMarcajeHueco() != null && linea.getMarcajeMaquinas() != null)
                && (StringUtils.contains(aparato.getTipoAparato(), "AS.") || StringUtils
                .contains(aparato.getTipoAparato(), "ASCENSORES"))) {
            Toast.makeText(FichaEngraseActivity.this,
                    R.string.fichajes_no_realizados, Toast.LENGTH_SHORT).show();
        }

        // For SerkiERP this only warns and does not block. Because of the else-if, the whole
        // checklist block is skipped when this warning fires.
        if (linea.isFinalizado() && Company.isSerkiERP()
                && getNumFichajesQR() < 1) {
            Toast.makeText(FichaEngraseActivity.this,
                    R.string.fichajes_no_realizados, Toast.LENGTH_SHORT).show();
        } else if ((verificarCheckList > 0 && linea.isFinalizado() && !Company.isAsgonza()
                && !Company.isJarama() && !Company.isVilber()
                && !Company.isAsmon()
                && !(Company.isAlapont() && incidenciaFirma == 2)
                || Company.isExcelsior() || Company.isReco()
                || Company.isServiates() || Company.isRubori()
                || Company.isDurango() || (Company.isMelco() && linea
                .isFinalizado())) && !linea.getChecklist().isEmpty()) {
            boolean algunCheckeado = false;
            boolean algunNoCheckeado = false;

            for (Checklist check : linea.getChecklist()) {
                // In mode 2, every item must be checked unless its revision is 2. Padilla, Karbar
                // and Reincar instead reject any item whose revision is 0.
                if ((verificarCheckList == 2 && !check.isChecked() && check
                        .getRevision() != 2)
                        || ((Company.isPadilla() || Company.isKarbar() || Company
                        .isReincar()) && check.getRevision() == 0)) {
                    if (Company.isExcelsior()) {
                        if (linea.getEstadoAparato() == 0) {
                            msg.append(getString(R.string.verificar_t_checklist) + "\n");
                            hasError = true;
                            // The break stops at the first failing item. The algunCheckeado and
                            // algunNoCheckeado flags then reflect only the items before it, not
                            // the whole list.
                            break;
                        }
                    } else if (Company.isAsvall()) {
                        // A value of 2 in incidenciaFirma exempts Asvall from the checklist rule,
                        // as it does for Alapont elsewhere in this method.
                        if (incidenciaFirma != 2) {
                            msg.append(getString(R.string.verificar_t_checklist) + "\n");
                            hasError = true;
                            break;
                        }
                    } else {
                        msg.append(getString(R.string.verificar_t_checklist) + "\n");
                        hasError = true;
                        break;
                    }
                }

                algunCheckeado |= check.isChecked();
                algunNoCheckeado |= !check.isChecked();
            }

            // Mode 1 needs at least one checked item. For Garu this applies only when the device
            // state is 0.
            if (verificarCheckList == 1 && !algunCheckeado
                    && (!Company.isGaru() || aparato.getEstado() == 0)) {
                msg.append(getString(R.string.verificar_t_checklist) + "\n");
                hasError = true;
            }

            if ((Company.isInapelsa() || Company.isMelco()
                    || Company.isExcel() || Company.isExcelsior() || Company
                    .isServiates())
                    && algunNoCheckeado) {
                // hasError is already true here, so only the extra message is added.
                if (hasError) {
                    msg.append(getString(R.string.puntos_checklist) + "\n");
                } else {

                    if (Company.isMelco() || Company.isExcel()
                            || Company.isServiates()) {
                        msg.append(getString(R.string.puntos_checklist) + "\n");
                        hasError = true;
                    } else {
                        // For Excelsior, unchecked points only produce a warning toast and do not
                        // block the save.
                        Toast toast = Toast.makeText(this,
                                getString(R.string.puntos_checklist),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, 50, 50);
                        toast.show();
                    }
                }
            }

            // This appends without setting hasError, but the final length check still turns it
            // into a blocking error.
            if (Company.isDurango() && !algunCheckeado) {
                msg.append("Te falta validar la checklist" + "\n");
            }

            if (Company.isReco() && algunNoCheckeado) {
                msg.append("Te falta validar la checklist" + "\n");
            }
        }

        if (Company.isAsmon()) {
            if (ViewUtils.isAirplaneModeOn(this)) {
                msg.append("Modo de avion activado\n");
                hasError = true;
            }
        }

        if (Company.isEquipoDeAutomatismos() || Company.isAscel()) {
            // This fails only when GPS is off while location permission is granted. With no
            // permission, this check does not fire.
            if (!ViewUtils.isGpsEnabled(this)
                    && PermissionsChecker.hasLocationPermission(this)) {
                msg.append("Tienes que tener el GPS activado y con los permisos para cerrar un parte\n");
                hasError = true;
            }

            // The part's coordinates are written onto the line as a side effect of validating,
            // even if validation later fails. Nothing is written when no location can be obtained.
            UserTracker mat = new UserTracker(this);
            if (mat.canGetLocation()) {
                double latitude = mat.getLatitude();
                double longitude = mat.getLongitude();

                linea.setLatParte((float) latitude);
                linea.setLongParte((float) longitude);
            }
        }

        // Aso needs at least the machine-room marking before a line can be finished.
        if (linea.isFinalizado() && Company.isAso()) {
            if (linea.getMarcajeMaquinas() == null) {
                msg.append(getResources().getText(
                        R.string.fichajes_no_realizados_Aso));
                msg.append("\n");
                hasError = true;
            }
        }

        if (linea.isFinalizado() && linea.getEstadoAparato() != 0
                && Company.isAlapont()) {
            msg.append(getResources().getText(
                    R.string.msg_req_finalizado_aparato_parado));
            msg.append("\n");
            hasError = true;
        }

        if (Company.isMalift()) {
            // Malift must give a reason when the device is stopped (state 1). A department and
            // incident materials are then checked separately below.
            if (!ParteUtils.validateMotivoParadoMalift(linea.getEstadoAparato() == 1, linea.getMotivoParado())) {
                msg.append("Si el aparato está parado debe definir el motivo de Parado." + "\n");
                hasError = true;
            }

        }
        if (Company.isMalift()) {
            if (!ParteUtils.validateParadoDepartamentoMalift(linea.getEstadoAparato() == 1,
                    linea.getCodigoDepartamento(), linea.getMotivoParado())) {
                msg.append("Debe definir el departamento" + "\n");
                hasError = true;
            }
        }
        if (Company.isMalift() && !ParteUtils.validateIncidenciaDepartamentoMalift(linea.getCodigoDepartamento(),
                linea.getMaterialesIncidencia())) {
            msg.append("Debe definir los materiales de la incidencia" + "\n");
            hasError = true;
        }
        // Here the brand only has to contain "ASCENSOR", whereas the later telephone check for the
        // same companies requires an exact match.
        if (Company.isInmape() || Company.isSerkiERP() || Company.isHerco()) {
            if (StringUtils.contains(aparato.getMarca(), "ASCENSOR")
                    && StringUtils.isEmpty(linea.getCheckTelefono())) {
                msg.append("Se tiene que especificar la verificacion telefono\n");
                hasError = true;
            }
        }
        // Integral demands a material only when the next greasing date is already in the past.
        if (aparato != null) {
            if (Company.isIntegral()
                    && ((linea.getMateriales() == null || linea.getMateriales()
                    .isEmpty()) && aparato.getProximaFechaEng() != null
                    && aparato.getProximaFechaEng().before(new Date()))) {
                msg.append("Debe introducir un material obligatoriamente antes de guardar. El aparato no ha facturado."
                        + "\n");
                hasError = true;
            }
        }
        if (Company.isDomingo() && StringUtils.isEmpty(linea.getLibre1())) {
            msg.append("Debe especificar la Maniobra" + "\n");
            hasError = true;
        }

        if (aparato != null) {
            // Soren and Asmon devices with isTecalamin must give both telephone fields unless
            // incidenciaFirma is 2.
            if ((isSoren || Company.isAsmon())
                    && aparato.isTecalamin()
                    && incidenciaFirma != 2) {
                if (StringUtils.isEmpty(linea.getCheckTelefono())) {
                    msg.append(getString(R.string.verificar_estado_linea_tel)
                            + "\n");
                    hasError = true;
                }

                if (StringUtils.isEmpty(linea.getEstadoTelefono())) {
                    msg.append(getString(R.string.verificar_estado_tel) + "\n");
                    hasError = true;
                }
            }
        }

        if (Company.isCoinsa()) {
            if (aparato != null) {
                if (!StringUtils.isEmpty(aparato.getTipoAparato2())) {
                    if (!StringUtils.contains(aparato.getTipoAparato(), "Puerta")
                            || !StringUtils.contains(aparato.getTipoAparato2(), "Salvaesc")
                            || !StringUtils.contains(aparato.getTipoAparato2(), "Platafo.")) {
                        if (StringUtils.isEmpty(linea.getCheckTelefono())) {
                            msg.append(getString(R.string.verificar_estado_linea_tel)
                                    + "\n");
                            hasError = true;
                        }

                        if (StringUtils.isEmpty(linea.getEstadoTelefono())) {
                            msg.append(getString(R.string.verificar_estado_tel) + "\n");
                            hasError = true;
                        }
                    }
                }
            }
        }

        // Because of precedence, incidenciaFirma only limits Alapont, and the exact "ASCENSOR"
        // brand match only limits Inmape, SerkiERP and Herco. The other companies always need the
        // line check. Only Ruiz also needs the telephone state in this block.
        if (Company.isBamasa() || Company.isVilber() || Company.isRuiz()
                || Company.isPrincipat()
                || Company.isAlapont() && incidenciaFirma != 2
                || (Company.isInmape() || Company.isSerkiERP() || Company.isHerco())
                && StringUtils.isEquals(aparato.getMarca(), "ASCENSOR")) {
            if (StringUtils.isEmpty(linea.getCheckTelefono())) {
                msg.append(getString(R.string.verificar_estado_linea_tel)
                        + "\n");
                hasError = true;
            }
            if (StringUtils.isEmpty(linea.getEstadoTelefono())
                    && Company.isRuiz()) {
                msg.append(getString(R.string.verificar_estado_tel) + "\n");
                hasError = true;
            }
        }
        if (Company.isEpsilon()) {
            if (linea.getMateriales() != null && !linea.getMateriales().isEmpty() && hasMaterialesSinConfirmar()) {
                msg.append("No se han validado todos los materiales"
                        + "\n");
                hasError = true;
            }
        }

        if ((Company.isVilber() || Company.isAlapont() && incidenciaFirma != 2)
                && StringUtils.isEmpty(linea.getEstadoTelefono())) {
            msg.append(getString(R.string.verificar_estado_tel) + "\n");
            hasError = true;
        }

        // Excel asks for the telephone state only when the line check is "Sí".
        if (Company.isExcel()
                && StringUtils.isEquals(linea.getCheckTelefono(), "Sí")) {
            if (StringUtils.isEmpty(linea.getEstadoTelefono())) {
                msg.append(getString(R.string.verificar_estado_tel) + "\n");
                hasError = true;
            }
        }

        if (Company.isBeltran()) {
            if (StringUtils.isEmpty(linea.getCheckTelefono())) {
                msg.append(getString(R.string.verificar_estado_linea_tel)
                        + "\n");
                hasError = true;
            }

            // Beltran needs the telephone state only when the line check is "NO OK".
            if (StringUtils.isEquals(linea.getCheckTelefono(), "NO OK")) {
                if (StringUtils.isEmpty(linea.getEstadoTelefono())) {
                    msg.append(getString(R.string.verificar_estado_tel) + "\n");
                    hasError = true;
                }
            }
        }

        // Bosa, BosaWB, Macpuarsa, Acsa, Philbert and RamaseGa only need the telephone check to be
        // filled in.
        if ((StringUtils.isEmpty(linea.getCheckTelefono()) && (Company
                .isBosa()
                || Company.isBosaWB()
                || Company.isMacpuarsa()
                || Company.isAcsa() || Company.isPhilbert() || Company
                .isRamaseGa()))) {
            msg.append(getString(R.string.verificar_tel) + "\n");

            hasError = true;
        }

        // This calls equals and trim directly on the line's telephone values rather than going
        // through StringUtils.
        if (Company.isPhilbert()
                && linea.getEstadoTelefono().equals("0002 - AVERÍA DE LÍNEA")
                && StringUtils.isEmpty(linea.getObservacionesTelefono().trim())) {
            msg.append("Debe indicar las observaciones si hay Avería de Línea"
                    + "\n");
            hasError = true;
        }

        if (Company.isLaplana() && linea.isFinalizado()
                && (linea.getFotos2() == null || linea.getFotos2().isEmpty())) {
            msg.append("Debe realizar almenos una foto de LLAVES!" + "\n");
            hasError = true;
        }

        // Alcala needs materials only when the observations mention a replacement or a supply. A
        // null materials list does not trigger this rule.
        if (Company.isAlcala()
                && (linea.getMateriales() != null && linea.getMateriales().isEmpty())
                && (StringUtils.contains(linea.getObservaciones(), "Substit") || StringUtils
                .contains(linea.getObservaciones(), "Suminis"))) {
            msg.append("Debe indicar los materiales" + "\n");
            hasError = true;
        }

        if (Company.isAsmon() && engrase.isFotoObligatoriaCampaña()
                && (linea.getFotos2() == null || linea.getFotos2().isEmpty())) {
            msg.append("Debe realizar almenos una foto de Campaña!" + "\n");
            hasError = true;
        }

        if (Company.isRequirePhotoEngrase()) {
            if (linea.getFotos() == null || linea.getFotos().isEmpty()) {
                msg.append(getString(R.string.fotos_no_realizados) + "\n");
                hasError = true;
            }
        }

        // Magg, Mar and Geval need at least 2 QR markings, Suit needs 3, and OmegaVitoria needs
        // the number configured in the application.
        if (Company.isMagg() || Company.isMar() || Company.isGeval()) {
            if (getNumFichajesQR() < 2) {
                msg.append(getString(R.string.fichajes_no_realizados_dos)
                        + "\n");
                hasError = true;
            }
        }

        if (Company.isSuit()) {
            if (getNumFichajesQR() < 3) {
                msg.append(getString(R.string.fichajes_no_realizados_tres)
                        + "\n");
                hasError = true;
            }
        }

        if (Company.isOmegaVitoria()) {
            int numFichajes = DorderelApplication.getModoFichajesRevisiones();
            if (getNumFichajesQR() < numFichajes) {
                msg.append(getString(R.string.fichajes_no_realizados) + "\n");
                hasError = true;
            }
        }

        if (Company.isRamaseGa()) {
            if (StringUtils.isEmpty(linea.getLibre1())) {
                msg.append(getResources().getText(R.string.verificar_ala) + "\n");
                hasError = true;
            }

            if (StringUtils.isEmpty(linea.getLibre2())) {
                msg.append(getResources().getText(R.string.verificar_res_con_cor) + "\n");
                hasError = true;
            }

            if (StringUtils.isEmpty(linea.getLibre3())) {
                msg.append(getResources().getText(R.string.verificar_res_sin_cor) + "\n");
                hasError = true;
            }
        }

        // The flag makes sure the observation message is added only once, for the first correct
        // item with empty observations.
        if (Company.isGopla() && !linea.getChecklist().isEmpty()) {
            boolean flag = false;
            for (Checklist check : linea.getChecklist()) {
                if (!flag) {
                    if (check.isCorrecto() && StringUtils.isEmpty(check.getObservaciones())) {
                        msg.append(getResources().getText(R.string.msg_error_checklist_obs) + "\n");
                        hasError = true;
                        flag = true;
                    }
                } else {
                    break;
                }
            }
        }

        // Same as above, but for Excel it is incorrect items that need observations.
        if (Company.isExcel() && !linea.getChecklist().isEmpty()) {
            boolean flag = false;
            for (Checklist check : linea.getChecklist()) {
                if (!flag) {
                    if (!check.isCorrecto() && StringUtils.isEmpty(check.getObservaciones())) {
                        msg.append(getResources().getText(R.string.msg_error_checklist_obs) + "\n");
                        hasError = true;
                        flag = true;
                    }
                } else {
                    break;
                }
            }
        }

        // Prim and Servicon need at least one item that is either correct or checked.
        if ((Company.isPrim() || Company.isServicon()) && !linea.getChecklist().isEmpty()) {
            boolean almenosUno = false;
            for (Checklist check : linea.getChecklist()) {
                if (check.isCorrecto() || check.isChecked()) {
                    almenosUno = true;
                    break;
                }
            }

            if (!almenosUno) {
                msg.append("Debe seleccionar almenos una linea del Checklist" + "\n");
                hasError = true;
            }
        }

        if (isAmsa && StringUtils.isEmpty(linea.getLibre5())) {
            msg.append(getResources().getText(R.string.msg_error_verificar_led) + "\n");
            hasError = true;
        }

        if (isSoren && StringUtils.isEmpty(linea.getLibre1())) {
            msg.append(getResources().getText(R.string.msg_rev_eq_emrg) + "\n");
            hasError = true;
        }

        if (isAsvall) {
            List<Material> materiales = linea.getMateriales();
            if (materiales != null && !materiales.isEmpty()
                    && StringUtils.isEmpty(linea.getObservaciones())) {
                msg.append(getResources().getText(
                        R.string.msg_req_obs_mat) + "\n");
                hasError = true;
            }
        }
        if (Company.isAlapont()) {
            // Alapont requires at least 20 characters in both resolution and observations, read
            // through ViewUtils.getStringView with the line's stored value passed in.
            if (StringUtils.length(ViewUtils.getStringView(this, R.id.resolucion, linea.getRecordatorio())) < 20) {
                msg.append(
                        "El campo resolución debe tener como mínimo 20 caractares" + "\n");
                hasError = true;
            }
        }
        if (Company.isAlapont()) {
            if (StringUtils.length(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones())) < 20) {
                msg.append(
                        "El campo observación debe tener como mínimo 20 caractares" + "\n");
                hasError = true;
            }
        }

        // Teide needs at least 4 photos: pit, car roof, machine room and the car's sticker.
        if (Company.isTeide() && (linea.getFotos() == null || linea.getFotos().size() < 4)) {
            msg.append(
                    "Recuerde anexionar fotografía del foso, techo cabina, sala máquinas y pegatina con RAE de cabina" + "\n");
            hasError = true;
        }

        if (Company.isGeval() || Company.isABA()) {
            if (linea.getFotos() == null || linea.getFotos().size() < 2) {
                msg.append("Debes realizar como mínimo 2 fotos." + "\n");
                hasError = true;
            }
        }

        if (Company.isSigmaLift()) {
            if (StringUtils.isEmpty(linea.getLibre1())) {
                msg.append("Tipo Manutenzione es obbligatorio" + "\n");
                hasError = true;
            } else if (StringUtils.isEmpty(linea.getLibre2()) && StringUtils.isEquals(linea.getLibre1(), "Obbligatorio")) {
                msg.append("Tipo di Periodi es obbligatorio" + "\n");
                hasError = true;
            }
        }

        if (Company.isPadilla() || Company.isKarbar() || Company.isReincar() || Company.isLaplana() || Company.isTesla()) {
            if (linea.isFinalizado() && !hasFotosObligatorias()) {
                msg.append("Debe realizar las fotos obligatorias!" + "\n");
                hasError = true;
            }
        }

        if (Company.isDaber()) {
            if (linea.isFinalizado() && !hasFotosObligatoriasDaber()) {
                msg.append("Debe realizar las fotos obligatorias!" + "\n");
                hasError = true;
            }
        }

        // For STI, a photo is required only when some material's article code exists in the local
        // article table.
        if (Company.isSTI()) {
            boolean ahgora = false;

            List<Material> materiales = linea.getMateriales();
            if (materiales != null && !materiales.isEmpty()) {
                for (Material mat : materiales) {
                    if (!StringUtils.isEmpty(mat.getCodigoArticulo()) && DataContext.getArticulos().existsByCodigo(mat.getCodigoArticulo())) {
                        ahgora = true;
                        break;
                    }
                }
            }

            if (ahgora) {
                if (linea.getFotos() == null || linea.getFotos().isEmpty()) {
                    msg.append("Debe realizar una foto como mínimo" + "\n");
                    hasError = true;
                }
            }
        }

        // Only one branch of this chain runs. A company matched here is never checked by the later
        // branches, so Daber reaches its 10-photo rule only when none of the earlier companies
        // apply.
        if (Company.isErsce()) {
            if (linea.isFinalizado()) {
                // The flags fichajesIns, fichajesMensual, fichajesTrimestral, fichajesSemestral
                // and fichajesAnual record which required photos exist. Each period's photo is
                // demanded only for Bcn greasings of that period.
                if (!fichajesIns && (aparato.isAtencionPreferente() || !aparato.isZonaE())) {
                    msg.append("Debe insertar mínimo una foto en la pestaña Parte Sello!" + "\n");
                    hasError = true;
                }
                if (!fichajesMensual && engrase.isBcn() && engrase.isMensual()) {
                    msg.append("Debe insertar la foto Mensual!" + "\n");
                    hasError = true;
                }
                if (!fichajesTrimestral && engrase.isBcn() && engrase.isTrimestral()) {
                    msg.append("Debe insertar la foto Trimestral!" + "\n");
                    hasError = true;
                }
                if (!fichajesSemestral && engrase.isBcn() && engrase.isSemestral()) {
                    msg.append("Debe insertar la foto Semestral!" + "\n");
                    hasError = true;
                }
                if (!fichajesAnual && engrase.isBcn() && engrase.isAnual()) {
                    msg.append("Debe insertar la foto Anual!" + "\n");
                    hasError = true;
                }
            }
        } else if (Company.isOmegaTarraco()) {
            // photoMustBeShown is false when there is no device, so this rule never fires without
            // one.
            if (photoMustBeShown && !fichajesIns) {
                String text = "Debe insertar las fotos de Placa Máquina," +
                        " Placa Mástil, Ruedas Delanteras y Ruedas Traseras!";
                msg.append(text + "\n");
                hasError = true;
            }

        } else if (Company.isIntegramatic()) {
            if (linea.getMateriales() == null || linea.getMateriales().isEmpty()) {
                // These messages start with a newline, unlike the others, which end with one.
                String msg1 = "\nDebes introducir almenos un Material";
                msg.append(msg1);
                hasError = true;
            }
        } else if (Company.isElevan()) {
            if (linea.getFotos() == null || linea.getFotos().size() < 3) {
                String msgElevan = "\n" + getString(R.string.debes_realizar_almenos_tres_fotos);
                msg.append(msgElevan);
                hasError = true;
            }
        } else if (Company.isDaber()) {
            if (linea.getFotos() == null || linea.getFotos().size() < 10) {
                String msgDaber = "\n" + getString(R.string.debes_realizar_almenos_diez_fotos);
                msg.append(msgDaber);
                hasError = true;
            }
        }

        // Anything validateFechasFirmas returns is appended. Because of the length check below,
        // any non-empty text from it blocks the save.
        msg.append(validateFechasFirmas());

        // Any text in msg counts as an error, even where a rule appended without setting hasError
        // (Durango and Reco above). Appending a message is therefore enough to block the save.
        if (msg.length() > 0) {
            hasError = true;
        }

        // For Tsi, a failed validation also clears the end date, so the line is not left looking
        // finished.
        if (Company.isTsi() && hasError) {
            linea.setFechaFin(null);
        }

        if (hasError) {
            Toast toast = Toast.makeText(this, msg.toString(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 50, 50);

            // These companies get a black toast with white text. This relies on Toast.getView
            // returning the default view.
            if (Company.isBcn() || Company.isDepablos() || Company.isRamasest()
                    || Company.isAkasha() || Company.isValls()) {
                View toastView = toast.getView();

                toastView.setBackgroundResource(android.R.color.black);
                TextView textView = (TextView) toastView.findViewById(android.R.id.message);
                textView.setTextColor(Color.WHITE);
            }

            toast.show();
        }

        return !hasError;
    }
}
