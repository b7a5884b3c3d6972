package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Factura;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.Material;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;

import java.util.List;

public class FichaTrabajosInternosActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {
    private Aviso aviso;
    private LineaAviso linea;
    private Aparato aparato;
    private int positionHoras;

    private boolean requerirMaterialFactura=false;
    private String numFac;

    private boolean isJohima;
    private boolean isSoren;
    private boolean isInapelsa;
    private boolean isInyman;
    private boolean isAberlift;
    private boolean isBeltran;
    private boolean isNewAviso;
    private boolean isDepablos;
    private boolean isHorasRequired;

    private boolean validateModel() {
        boolean validation = true;
        String errors = "";
        String errorFotos = "";
        int incidencia = linea.getIncidenciaFirma();
        boolean sinAcceso = incidencia == 2;
        // This local shadows the field, so every later use of isInyman in this method sees the
        // narrowed value. It is true only while the line is unfinished or check1 is set.
        boolean isInyman = this.isInyman && (!linea.isFinalizado() || linea.isCheck1());

        // Incidencia values of 3 and above skip every signer check in this block. Values below 3
        // are handled as 0 = conforme, 1 = incidencia and 2 = sin acceso.
        if (incidencia < 3) {
            boolean requerirFirmante = DorderelApplication.isPedirFirmante(incidencia);
            boolean firmanteEmpty = StringUtils.isEmpty(linea.getFirmante());
            boolean isConforme = incidencia == 0;
            boolean isIncidencia = incidencia == 1;
            // && binds tighter than ||, so the company clause asks for the piso only on incidencia
            // 1. The DorderelApplication setting applies to every incidencia below 3.
            boolean requerirPiso = DorderelApplication.isPedirPiso(incidencia) || (Company.isBidea() || Company.isMitopu()) && isIncidencia;

            if (Company.isSorecar() || Company.isElcanLasso()) {
                requerirPiso = false;
                requerirFirmante = false;
                // Forcing the local isInyman to true skips the firmante, piso and client-signature
                // checks below. It also skips the resolucion check further down for these two
                // companies.
                isInyman = true;
            }

            if (requerirFirmante && firmanteEmpty && isConforme && !isInyman) {
                errors += getResources().getText(R.string.msg_req_firmante) + "\n";
                validation = false;
            }
            boolean pisoEmpty = StringUtils.isEmpty(linea.getPisoFirmante());
            if (requerirPiso && pisoEmpty && (isConforme || isIncidencia) && !isInyman) {
                errors += getResources().getText(R.string.msg_req_piso) + "\n";
                validation = false;
            }
            if (linea.getFechaFirmaCliente() == null && isConforme && !isInyman) {
                errors += getResources().getText(R.string.msg_req_sinfirma_cliente) + "\n";
                validation = false;
            }
            // Any incidencia other than 0 must not carry a client signature date. A signature left
            // over from an earlier conforme choice therefore blocks the save.
            if (!isConforme && linea.getFechaFirmaCliente() != null) {
                errors += getResources().getText(R.string.msg_val_sinfirma_ausente) + "\n";
                validation = false;
            }
            if (isIncidencia && StringUtils.isEmpty(linea.getNumPartePDA()) && Company.isAlapont()) {
                errors += getString(R.string.informar_ausente) + "\n";
                validation = false;
            }
        }
        Factura factura;
        List<Material> materiales = linea.getMateriales();
        // numFac is only read when the material requirement is on. It must be non-null whenever
        // requerirMaterialFactura is true, or contains() throws.
        if ((materiales == null || materiales.size() == 0) && requerirMaterialFactura && numFac.contains("SINFACTURAS")) {
            errors += "Debe introducir un material obligatoriamente antes de guardar. El aparato no ha facturado fuera del Mantenimiento ni del Teléfono en los últimos 3 meses.\n";
            validation = false;
        }
        if (linea.isFinalizado()) {
            // Only a null list is rejected here. An empty list passes this check.
            if (linea.getMateriales() == null && Company.isCasado()) {
                errors += "Falta especificar los materiales!\n";
                validation = false;
            }
        }
        // Sin acceso (incidencia 2) exempts the operator signature, as do the listed company
        // flags.
        if (linea.getFechaFirmaOperario() == null && !sinAcceso && !isBeltran && !isJohima && !Company.isSorecar() && !Company.isElcanLasso()) {
            errors += getResources().getText(R.string.msg_req_sinfirma_operario) + "\n";
            validation = false;
        }
        if (Company.isEpsilon() && linea.getMateriales() != null && linea.getMateriales().size() > 0 && hasMaterialesSinConfirmar()) {
            errors += "No se han validado todos los materiales\n";
            validation = false;
        }
        if (Company.isKeyLift()) {
            if (ViewUtils.getSpinnerView(this, R.id.solucion_tipo, "0").equals("0")) {
                errors += getResources().getText(R.string.situacion_tipo_error) + "\n";
                validation = false;
            }
        }
        if ((Company.isSorecar() || Company.isElcanLasso()) && StringUtils.isEmpty(aviso.getMotivo()) && isNewAviso) {
            errors += "Debe especificar el motivo del aviso!\n";
            validation = false;
        }
        if (StringUtils.isEmpty(aviso.getTipoDescripcion()) && Company.isDuplex() && isNewAviso) {
            errors += "Debe especificar el tipo de aviso!\n";
            validation = false;
        }

        if ((Company.isSorecar() || Company.isElcanLasso()) && StringUtils.isEmpty(aviso.getTelefonoContacto()) && isNewAviso) {
            errors += "Debe especificar el Teléfono!\n";
            validation = false;
        }
        if ((Company.isSorecar() || Company.isElcanLasso()) && StringUtils.isEmpty(aviso.getPersonaContacto()) && isNewAviso) {
            errors += "Debe especificar la persona de contacto!\n";
            validation = false;
        }
        if (Company.isDuplex()) {
            if (StringUtils.isEmpty(linea.getObservacionesCalidad())) {
                errors += getString(R.string.msg_especificar_rut_firmante) + "\n";
                validation = false;
            }
        }
        //Si es INYMAN y se ha marcado el check1 solo se comprueban ciertos campos
        if (Company.isInyman() && linea.isCheck1()) {
            if (!validation)
                Toast.makeText(this, errors, Toast.LENGTH_LONG).show();
            return validation;
        }
        if (Company.isEnier() && !linea.isFinalizado() && linea.getValSer1() == 0) {
            errors += "Debe especificar el motivo de no finalización!\n";
            validation = false;
        }
        // Only getFechaInicio is dereferenced without a null check. When a travel date is present,
        // the start date must be set too.
        if (!isInapelsa && linea.getFechaDesplazamiento() != null && linea.getFechaDesplazamiento().getTime() > linea.getFechaInicio().getTime()) {
            errors += getResources().getText(R.string.msg_invalid_fecha_desplazamiento) + "\n";
            validation = false;
        }

        if (Company.isEnier()) {
            int tipoHora = ViewUtils.getSpinnerSelectionView(this, R.id.spPuntuacion, linea.getPuntuacion());
            if (tipoHora == 0) {
                errors += "Debe especificar un tipo de hora\n";
                validation = false;
            }
        }
        if (Company.isExcelsior()) {
            if (linea.getFechaDesplazamiento() != null && aviso.getFechaAsignacion() != null && !isNewAviso) {
                // after() is strict, so a travel date equal to the assignment date also fails.
                if (!linea.getFechaDesplazamiento().after(aviso.getFechaAsignacion())) {
                    errors += getText(R.string.fecha_desplazamiento_superior_asignacion) + "\n";
                    validation = false;
                }
            }
        }
        /*Comprobación de que se han especificado las observaciones en caso de revision especial
         */
        if (Company.isErsce() && aviso.isRevisionEspecial() && StringUtils.isEmpty(aviso.getObservacionesRevisionEspecial())) {
            errors += "Debe especificar las Observaciones de Revisión Especial\n";
            validation = false;
        }
        if (Company.isYelamos() && linea.getFechaDesplazamiento() == null) {
            errors += getResources().getText(R.string.msg_req_fecha_desplazamiento) + "\n";
            validation = false;
        }
        if (StringUtils.isEmpty(linea.getResolucion()) && !isInyman && !Company.isGeXXI() && !Company.isSorecar() && !Company.isElcanLasso()) {
            errors += getResources().getText(R.string.msg_req_resolucion) + "\n";
            validation = false;
        }
        // An empty list is required here, so a null materials list does not trigger this message.
        // StringUtils.contains is case-sensitive on these prefixes.
        if (Company.isAlcala() && linea.getMateriales() != null && linea.getMateriales().size() == 0 &&
                (StringUtils.contains(linea.getResolucion(), "Substit") || StringUtils.contains(linea.getResolucion(), "Suminis"))) {
            errors += "Debe indicar los materiales\n";
            validation = false;
        }
        if (Company.isMacpuarsa()) {
            if (StringUtils.isEmpty(linea.getCodigoAveria())) {
                errors += getResources().getText(R.string.msg_req_averia_loc_mp) + "\n";
                validation = false;
            }
            if (StringUtils.isEmpty(linea.getCodigoAveria2())) {
                errors += getResources().getText(R.string.msg_req_averia_org_mp) + "\n";
                validation = false;
            }
            if (StringUtils.isEmpty(linea.getCodigoAveria5())) {
                errors += getResources().getText(R.string.msg_req_averia_acc_mp) + "\n";
                validation = false;
            }
        }
        // Both operator-2 checks run independently, so one line can add both messages.
        if (!StringUtils.isEmpty(linea.getCodigoOperario2())) {
            //Si el op2 se ha informado debe errar tanto si es igual al op1 como si no se ha firmado en su parte
            if (StringUtils.isEquals(linea.getCodigoOperario(), linea.getCodigoOperario2())) {
                errors += getString(R.string.op2_igual_op1) + "\n";
                validation = false;
            }
            if (linea.getFechaFirmaOperario2() == null) {
                errors += getString(R.string.falta_firma_op2) + "\n";
                validation = false;
            }
        }
        if (Company.isDomingo() && linea.getMateriales() != null && linea.getMateriales().size() > 0) {
            if (linea.getFotos() == null || linea.getFotos().size() == 0) {
                errors += "Debe realizar almenos una foto ya que se han indicado materiales\n";
                validation = false;
            }
        }
        if (Company.isBeltran() || Company.isAPM()) {
            if (StringUtils.isEmpty(linea.getCodigoAveria())) {
                if (Company.isAPM())
                    errors += "Debe especificar el Elemento Averiado\n";
                else
                    errors += "Debe especificar el nivel de averia 1\n";
                validation = false;
            }

        }
        if (Company.isBeltran() || Company.isAbelift() || isAberlift) {
            // Each level is required only when the previous level is filled and the averias table
            // has child rows under that code. For example, level 2 is required when codigo1 has
            // children. The chain stops at the first empty level that has no children.
            if (!StringUtils.isEmpty(linea.getCodigoAveria()) && StringUtils.isEmpty(linea.getCodigoAveria2()) && DataContext.getAverias().getAllCount(2, linea.getCodigoAveria()) > 0) {
                errors += "Debe especificar la avería de nivel 2\n";
                validation = false;
            }
            if (!StringUtils.isEmpty(linea.getCodigoAveria2()) && StringUtils.isEmpty(linea.getCodigoAveria3()) && DataContext.getAverias().getAllCount(3, linea.getCodigoAveria2()) > 0) {
                errors += "Debe especificar la avería de nivel 3\n";
                validation = false;
            }
            if (!StringUtils.isEmpty(linea.getCodigoAveria3()) && StringUtils.isEmpty(linea.getCodigoAveria4()) && DataContext.getAverias().getAllCount(4, linea.getCodigoAveria3()) > 0) {
                errors += "Debe especificar la avería de nivel 4\n";
                validation = false;
            }
            if (!StringUtils.isEmpty(linea.getCodigoAveria4()) && StringUtils.isEmpty(linea.getCodigoAveria5()) && DataContext.getAverias().getAllCount(5, linea.getCodigoAveria4()) > 0) {
                errors += "Debe especificar la avería de nivel 5\n";
                validation = false;
            }
            if (!StringUtils.isEmpty(linea.getCodigoAveria5()) && StringUtils.isEmpty(linea.getCodigoAveria6()) && DataContext.getAverias().getAllCount(6, linea.getCodigoAveria5()) > 0) {
                errors += "Debe especificar la avería de nivel 6\n";
                validation = false;
            }
            if (!StringUtils.isEmpty(linea.getCodigoAveria6()) && StringUtils.isEmpty(linea.getCodigoAveria7()) && DataContext.getAverias().getAllCount(7, linea.getCodigoAveria6()) > 0) {
                errors += "Debe especificar la avería de nivel 7\n";
                validation = false;
            }
        }
        if (Company.isAPM()) {
            if (StringUtils.isEmpty(linea.getCodigoAveria2())) {
                errors += "Debe especificar el Tipo de Avería\n";
                validation = false;
            }

        }
        if (Company.isAlapont()) {
            //Comprobar que resolucion y observaciones tienen al menos 20 caracteres
            if (StringUtils.length(ViewUtils.getStringView(this, R.id.resolucion, linea.getResolucion())) < 20) {
                errors += "El campo resolución debe tener como mínimo 20 caractares\n";
                validation = false;
            }
            if (StringUtils.length(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones())) < 20) {
                errors += "El campo observación debe tener como mínimo 20 caractares\n";
                validation = false;
            }
            // Incidencia 4 needs three photos: two plus the receipt. The else branch needs two
            // photos, except for incidencia 2 and 5.
            if (incidencia == 4) {//Con incidencia 4 se deben realizar dos fotos + comprobante
                if (linea.getFotos() == null || linea.getFotos().size() < 3) {
                    errorFotos = "Debe realizar dos fotos y una foto comprobante\n";
                    validation = false;
                }
            } else {
                //Se requieren al menos dos fotos salvo con incidencia 2 o 5
                if ((linea.getFotos() == null || linea.getFotos().size() < 2) && linea.getIncidenciaFirma() != 2 && linea.getIncidenciaFirma() != 5) {
                    errorFotos = "Debe realizar dos fotos como mínimo\n";
                    validation = false;
                }
            }
            // errorFotos holds at most one message, so the two photo rules never both add text.
            errors += errorFotos;
        }

        if (Company.isAlapont() && (incidencia == 2 || incidencia == 4)) {
            if (StringUtils.isEmpty(linea.getNumPartePDA())) {
                errors += getString(R.string.numero_parte_interno_required) + "\n";
                validation = false;
            }
        }
        if (Company.isExcel() && incidencia == 2) {
            errors += "Debe marcar una opción diferente a Sin Acceso\n";
            validation = false;
        }
        if (Company.isServipresion() && linea.getValSer1() == 0) {
            errors += "El estado no puede estar vacío\n";
            validation = false;
        }
        // A device whose type contains "ascensor" or "elevador" needs all three tag readings.
        // Other devices need only the first reading. Both cases are skipped when sin acceso.
        if (Company.isVilber() && !sinAcceso && aparato != null &&
                (StringUtils.contains(aparato.getTipoAparato(), "ascensor") || StringUtils.contains(aparato.getTipoAparato(), "elevador"))) {
            if (linea.getTipoMarcaje() == null || linea.getTipoMarcaje2() == null || linea.getTipoMarcaje3() == null) {
                errors += "Se deben realizar las lecturas de todas las etiquetas de cuarto de máquinas, cabina y foso!";
                validation = false;
            }
        } else if (Company.isVilber() && !sinAcceso) {
            if (linea.getTipoMarcaje() == null) {
                errors += "Debe realizar la lectura de la etiqueta QR!";
                validation = false;
            }
        } else if (!Company.isDepablos() && !Company.isAsvall() && !sinAcceso &&
                (linea.getTipoMarcaje() != null || !DorderelApplication.isMarcajeAvisos()) &&
                linea.getTipoMarcaje2() == null) {
            // The result of this call is not used, so this branch adds no error.
            DorderelApplication.isFinalizarAvisosPorCB();
        }
        if (isDepablos) {
            if (linea.getTipoMarcaje() == null && linea.getTipoMarcaje2() == null && linea.getTipoMarcaje3() == null) {
                errors += getString(R.string.realizar_fichaje) + "\n";
                validation = false;
            }
        }
        if (Company.isAlapont() && !StringUtils.isEmpty(linea.getEmailPDA()) && !StringUtils.contains(linea.getEmailPDA(), "@")) {
            errors += getResources().getText(R.string.msg_error_formato_mail) + "\n";
            validation = false;
        }
        if (Company.isSoler() && (linea.getFechaEntrada() == null || linea.getFechaSalida() == null)) {
            errors += getResources().getText(R.string.msg_error_fechas_missing) + "\n";
            validation = false;
        }
        if (Company.isSoler() && linea.getFechaEntrada() != null && linea.getFechaSalida() != null &&
                linea.getFechaEntrada().getTime() > linea.getFechaSalida().getTime()) {
            errors += getResources().getText(R.string.msg_error_fechas_format) + "\n";
            validation = false;
        }

        if (Company.isVertitec()) {
            factura = linea.getFactura();
            if (factura == null || StringUtils.isEmpty(factura.getSituacion())) {
                errors += "Debe indicar la situación de la factura\n";
                validation = false;
            }
        }
        if (Company.isRamaseGa()) {
            if (isHorasRequired) {
                if (StringUtils.isEmpty(linea.getObservacionesCalidad())) {
                    errors += getResources().getText(R.string.msg_error_hor_cal_mot_required) + "\n";
                    validation = false;
                }
                if (linea.getHorasCalidad() == 0) {
                    errors += getResources().getText(R.string.msg_error_hor_cal_hor_required) + "\n";
                    validation = false;
                }
            } else if (positionHoras < 2) {
                errors += getResources().getText(R.string.msg_error_hor_cal_not_selected) + "\n";
                validation = false;
            }
            if (StringUtils.isEmpty(linea.getObservaciones())) {
                errors += getResources().getText(R.string.msg_error_est_asc) + "\n";
                validation = false;
            }
            if (StringUtils.isEmpty(linea.getObservacionesAscensor())) {
                errors += getResources().getText(R.string.msg_error_est_asc_result) + "\n";
                validation = false;
            }
            // The kilometres field is needed only when no travel date is recorded.
            if (linea.getFechaDesplazamiento() == null && StringUtils.isEmpty(linea.getKmsParte())) {
                errors += getResources().getText(R.string.msg_error_kms) + "\n";
                validation = false;
            }
        }
        if (Company.isVilber() && linea.getFactura() != null && linea.getFactura().isPagoPorMail() && StringUtils.isEmpty(linea.getEmailPDA())) {
            errors += "Debe informar el mail del cliente\n";
            validation = false;
        }
        if ((Company.isBidea() || Company.isMitopu()) && aviso.isAtrapamiento()) {
            factura = linea.getFactura();
            // A null factura skips this check. A labour quantity such as 0.5 is rejected.
            if (factura != null && factura.getCantidadManoObra() < 1) {
                errors += "En rescates el nº de horas de mano de obra no debe ser inferior a 1 hora\n";
                validation = false;
            }
        }
        if (Company.isVilber()) {
            // getFactura() is dereferenced without a null check here, unlike the earlier email
            // check. This company's flow must always have a factura.
            if (linea.getFactura().getFormaPago() == null || linea.getFactura().getFormaPago().trim().length() == 0) {
                errors += "\nDebe especificar un tipo de transferencia\n";
                validation = false;
            }
        }

        // All failures are shown together in one long toast, separated by newlines.
        if (!validation)
            Toast.makeText(this, errors, Toast.LENGTH_LONG).show();

        return validation;
    }

    /**
     * Returns true as soon as any material is not marked provisional. A null or empty list returns
     * false.
     */
    private boolean hasMaterialesSinConfirmar() {
        if (linea.getMateriales() != null && linea.getMateriales().size() > 0)
            for (Material material : linea.getMateriales()) {
                if (!material.isProvisional()) {
                    return true;
                }
            }
        return false;
    }

    private void preSaveModel() {
        // The warning flag has three sources: atrapamiento (except one company), priority or
        // 24-hour service for three companies, or the date-based rule in Company.noPromptCode.
        boolean promptWarning = (!Company.isAsmon() && aviso.isAtrapamiento()) ||
                ((Company.isAsmon() || Company.isDaber() || Company.isServel()) && (aviso.isPrioritario() || aviso.isServicio24Horas())) ||
                Company.noPromptCode(linea.getFechaInicio());
        // This reads as (requires end reading and not the Ruiz flag) or (the Ruiz flag and
        // finalizado). Otherwise the code prompt is skipped and the save happens directly.
        if (Company.isRequerirLecturaFin() && !Company.isRuiz() || Company.isRuiz() && linea.isFinalizado()) {
            // The model is refreshed from the views before validating, so validation sees the
            // current screen values.
            updateModel();
            updateModelFacturacion();
            if (validateModel()) {
                // After validation, saving continues through the promptCode callback, not through
                // this method.
                final boolean warning = promptWarning;
                if (Company.isDaber()) {
                    final boolean guardia = promptWarning;
                    ViewUtils.prompt(this, "Atención", "¿Es un aviso de guardia?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Answering yes always forces the warning on. Answering no keeps the
                            // computed value.
                            ViewUtils.promptCode(FichaTrabajosInternosActivity.this, aviso.getCodigoAparato(), "A", "S", true);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            ViewUtils.promptCode(FichaTrabajosInternosActivity.this, aviso.getCodigoAparato(), "A", "S", guardia);
                        }
                    });
                } else {
                    ViewUtils.promptCode(this, aviso.getCodigoAparato(), "A", "S", warning);
                }
            }
        } else {
            saveModel();
        }
    }

    private boolean saveModel() {
        updateModel();
        updateModelFacturacion();
        // Prices are zeroed before validation runs, so the change remains on the materials even if
        // the save is then rejected.
        if (Company.isVilber()) {
            if (linea.getMateriales() != null && !ViewUtils.getBooleanView(this, R.id.facturar_materiales, linea.getFactura().isFacturarMaterial())) {
                for (Material material : linea.getMateriales()) {
                    material.setPrecio(0.0);
                }
            }
        }
        if (!validateModel()) {
            // When validation fails with exactly two QR readings, the second reading is cleared,
            // so the next attempt has to scan it again.
            if (Company.isMagg() && getNumFichajesQR() == 2) {
                linea.setMarcaje2(null);
                linea.setTipoMarcaje2(null);
            }
            return false;
        }
        // A missing concept code opens the concept picker and stops here. Saving has to be
        // triggered again after a concept is chosen.
        if (Company.isSoren() && StringUtils.isEmpty(linea.getCodigoConcepto())) {
            getCodigoConcepto();
            return false;
        }
        // A finalised line with no materials asks for confirmation. Only the positive button
        // continues with saveModelInit, and the method returns false in the meantime.
        if (Company.isAlcala() && linea.isFinalizado() &&
                (linea.getMateriales() == null || linea.getMateriales().size() == 0)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("¿Seguro que no debe indicar materiales?").
                    setCancelable(false).
                    setIcon(android.R.drawable.ic_dialog_alert).
                    setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            saveModelInit();
                        }
                    }).
                    setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }
        // The result is true only when saveModelInit succeeds synchronously. Dialog-driven paths
        // return false even if they save later.
        return saveModelInit();
    }

}
