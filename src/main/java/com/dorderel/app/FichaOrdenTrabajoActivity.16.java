package com.dorderel.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.config.FirmasConfig;
import com.dorderel.config.GPSConfig;
import com.dorderel.config.GPSUtils;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.Date;
import java.util.List;

/**
 * Ficha screen for one line of a work order. validateModel gathers every rule that fails before
 * one toast is shown, so a user sees all missing items at once.
 */
public class FichaOrdenTrabajoActivity extends Activity
        implements OnEditTrabajoOperarioListener, OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener, ICodigoAparato {

    private OrdenTrabajo orden;

    private LineaOT linea;

    private boolean isMontaje;
    private boolean isBeltran;

    private boolean isHorasRequired;

    private int positionHoras;

    private List<LineaTrabajoOT> trabajos;

    /**
     * Checks the line before saving and returns true when nothing failed. bFinalizada is set
     * whenever a message is appended, so it means "some check failed", despite its name. The
     * firmante, piso and signature checks only run when incidencia is below 3, since 0 is no
     * incidence, 1 is customer and 2 is absent.
     */
    private boolean validateModel() {
        if (Company.isNexoted())
            return validateModelNexoted();

        StringBuilder sbError = new StringBuilder();
        boolean bFinalizada = false;
        int incidencia = this.linea.getIncidenciaFirma();
        boolean isAusente = incidencia == 2;

        // solo si esta finalizado o pendiente de verificar (serki) y no es montaje
        if (incidencia < 3 && (this.linea.isFinalizado() || (this.linea.isPendienteVerificar() && Company.isSerki()))
                && (!this.isMontaje || Company.isRuiz())) {

            boolean requirePiso = DorderelApplication.isPedirPiso(incidencia);
            boolean requireFirmante = DorderelApplication.isPedirFirmante(incidencia);
            boolean isFirmanteEmpty = StringUtils.isEmpty(this.linea.getFirmante());
            boolean isPisoFirmanteEmpty = StringUtils.isEmpty(this.linea.getPisoFirmante());

            boolean isFinalizada = false;

            boolean isSinIncidencia = incidencia == 0;

            boolean isCliente = incidencia == 1;

            if (this.linea.isFinalizado()
                    || (this.linea.isPendienteVerificar() && Company.isSerki())) {
                // trabajos is loaded lazily. It is loaded here only when it is null, so later
                // checks in this method see the same list.
                if (this.trabajos == null)
                    loadTrabajos(false);
                if (isTrabajosConCheck() && !Company.isExcelsior()) {
                    isFinalizada = true;
                    // Any task that fails flips isFinalizada to false. One pending task is enough
                    // to block the save, and the message is added only once.
                    for (LineaTrabajoOT trabajo : this.trabajos) {
                        if (!(Company.isMelco()|| Company.isRuiz() || Company.isYelamos())) {
                            if (trabajo.getEstado() == 0 || !trabajo.isChecked()) {
                                if (!Company.isYelamos())
                                    isFinalizada = false;
                            }
                        } else {
                            if (!trabajo.isFinalizado()) {
                                isFinalizada = false;
                            }
                        }
                    }
                    if (!isFinalizada) {
                        sbError.append("Tienes trabajos pendientes de finalizar\n");
                        bFinalizada = true;
                    }
                }
            }

            if (Company.isExcel() && this.linea.getIncidenciaFirma() == 1) {
                if (StringUtils.isEmpty(this.linea.getFirmante())) {
                    sbError.append(getResources().getText(R.string.msg_req_firmante));
                    sbError.append("\n");
                    bFinalizada = true;
                }
                if ((StringUtils.isEmpty(this.linea.getPisoFirmante()) && !Company.isElevabal() && !Company.isHerclem()) ||
                        (Company.isElevabal() && !isCliente && StringUtils.isEmpty(this.linea.getPisoFirmante()))) {
                    sbError.append(getResources().getText(R.string.msg_req_piso));
                    sbError.append("\n");
                    bFinalizada = true;
                }
            }

            if (!this.linea.isIndebido() && !this.linea.isNormal() && Company.isPulse()) {
                sbError.append("Falta especificar el uso de resolucion!\n");
                bFinalizada = true;
            }


            // Bataller checks tasks even for lines that are not finalizado. Melco requires every
            // task finalizado, others require a non-zero estado and a check.
            if (Company.isBataller() && !linea.isFinalizado() ) {
                if (this.trabajos == null)
                    loadTrabajos(false);
                isFinalizada = true;
                if (isTrabajosConCheck() && !Company.isExcelsior()) {
                    for (LineaTrabajoOT trabajo : this.trabajos) {
                        if (Company.isMelco()){
                            if (!trabajo.isFinalizado())
                                isFinalizada = false;
                        } else {
                            if (trabajo.getEstado() == 0 || !trabajo.isChecked())
                                isFinalizada = false;
                        }

                    }
                    if (!isFinalizada) {
                        sbError.append("Tienes trabajos pendientes de finalizar\n");
                        bFinalizada = true;
                    }
                }
            }


            // si es ausencia no necesito firmante
            if (requireFirmante && isFirmanteEmpty && isSinIncidencia && !Company.isIsArquitecturaysentido() && !Company.isCCMedico() && !Company.isDuplex()) {
                sbError.append("Debe especificar un firmante!\n");
                bFinalizada = true;
            }
            // CC.medico pide firmante siempre
            if (Company.isCCMedico() && StringUtils.isEmpty(this.linea.getFirmante())) {
                sbError.append("Debe especificar un firmante!\n");
                bFinalizada = true;
            }

            // The floor is required only for no-incidence or customer visits. An absent visit has
            // no one to give a floor.
            if (!Company.isOctavio() && !Company.isIsArquitecturaysentido() && requirePiso && isPisoFirmanteEmpty && (isSinIncidencia || isCliente) && !Company.isDuplex()) {
                sbError.append("Debe especificar un piso del firmante!\n");
                bFinalizada = true;
            }

            if (!Company.isSoler() && this.linea.getFechaFirmaCliente() == null && isSinIncidencia && !Company.isDuplex() && !Company.isJaDelCampo()) {
                sbError.append("Falta la firma del cliente!\n");
                bFinalizada = true;
            }

            // Any incidence other than 0 means nobody signed on site, so a customer signature date
            // is contradictory.
            if (!isSinIncidencia && this.linea.getFechaFirmaCliente() != null) {
                sbError.append("No puede existir firma de cliente si está ausente!\n");
                bFinalizada = true;
            }
            // Same rule for the signer's name. Polo and Framidasa are allowed to keep a firmante
            // with an incidence.
            if (!isSinIncidencia && !isFirmanteEmpty && !Company.isPolo() && !Company.isFramidasa()) {
                sbError.append("No puede existir firmante si está ausente!\n");
                bFinalizada = true;
            }
        }

        // Non-"MO" orders need at least one QR reading unless the visit is absent. The
        // per-business count below applies to every order type.
        if (Company.isSerkiERP()) {
            if (this.orden.getTipoOt() != null && !this.orden.getTipoOt().equals("MO")) {
                if (!isAusente && getNumFichajesQR() < 1) {
                    sbError.append(getString(R.string.fichajes_no_realizados));
                    sbError.append("\n");
                    bFinalizada = true;
                }
            }
            // getNumFichajesQR counts at most 2 (marcaje and marcaje2). Any business that needs
            // more than 2 QR readings can never pass this check.
            int qrRequeridos = qrRequeridos(this.orden.getNegocio());
            if (!isAusente && getNumFichajesQR() < qrRequeridos && !Company.isHerclem()) {
                sbError.append(getString(R.string.fichajes_no_realizados));
                sbError.append(" (requiere ");
                sbError.append(qrRequeridos);
                sbError.append(" QR)\n");
                bFinalizada = true;
            }
        } else if (Company.isAsmon()) {
            if (ViewUtils.isAirplaneModeOn(this)) {
                sbError.append("Modo de avion activado\n");
                bFinalizada = true;
            }
        }


        if (Company.isPuertasJurado() && !StringUtils.isEmpty(validateFechasFirmas())) {
            sbError.append("Falta indicar las fechas!\n");
            bFinalizada = true;
        }

        // An absent visit needs no operator signature. Otherwise it depends on the signature
        // configuration, minus the listed companies.
        if (this.linea.getFechaFirmaOperario() == null && !isAusente && FirmasConfig.firmasConfig().requiereFirmaOperario()
                && !Company.isBeltran() && !Company.isGta() && !Company.isJaDelCampo()) {
            sbError.append("Falta la firma del operario!\n");
            bFinalizada = true;
        }
        // getFechaInicio is dereferenced without a null check, so a line with an end date must
        // already have a start date.
        if (this.linea.getFechaFin() != null) {
            if (this.linea.getFechaFin().getTime() < this.linea.getFechaInicio().getTime()) {
                sbError.append("La fecha fin no puede ser inferior a la de inicio!\n");
                bFinalizada = true;

            }
        }

        // The travel date may not be later than the start date. This is skipped for CCMedico and
        // RpaAutmatismos.
        if (!Company.isCCMedico() && !Company.isRpaAutmatismos()) {
            if (this.linea.getFechaDesplazamiento() != null
                    && this.linea.getFechaDesplazamiento().getTime() > this.linea.getFechaInicio().getTime()) {
                sbError.append(getResources().getText(R.string.msg_invalid_fecha_desplazamiento));
                sbError.append("\n");
                bFinalizada = true;
            }
        }
        if (Company.isCume24()){
            if (this.linea.getTipoHora() == 0){
                sbError.append("Falta seleccionar el tipo de OT");
                bFinalizada = true;
                }
         }
        if (Company.isLaplana()) {
            // && binds tighter than ||. A null photo list fails only when the line is finalizado,
            // but an empty non-null list fails whatever the state.
            if(this.linea.isFinalizado() && this.linea.getFotos2() == null || (this.linea.getFotos2() != null && this.linea.getFotos2().isEmpty()) ) {
                sbError.append("Debe realizar almenos una foto de LLAVES!\n");
                bFinalizada = true;
            }
        }
        if (Company.isPadilla() || Company.isKarbar()) {
            if (this.linea.isFinalizado() && !hasFotosObligatorias()){
                sbError.append("Debe realizar las fotos obligatorias!\n");
                bFinalizada = true;
            }
        }

        if (Company.isReincar()) {
            if (!hasFotosObligatorias()) {
                sbError.append("Debe realizar las fotos obligatorias!\n");
                bFinalizada = true;
            }
        }

        // A second operator's signature needs a code for that operator. The block below enforces
        // the reverse: a code needs a signature.
        if (this.linea.getFechaFirmaOperario2() != null ) {
            if (this.linea.getCodigoOperario2() == null || StringUtils.isEmpty(this.linea.getCodigoOperario2())) {
                sbError.append(getString(R.string.falta_cod_op2));
                sbError.append("\n");
                bFinalizada = true;
            }
        }




        // The second operator must differ from the main one. The comparison goes through
        // StringUtils.isEquals on the two codes.
        if (!StringUtils.isEmpty(this.linea.getCodigoOperario2()) ) {
             if (StringUtils.isEquals(this.linea.getCodigoOperario(), this.linea.getCodigoOperario2())) {
                 sbError.append("El segundo operario no puede ser el mismo que el operario principal!\n");
                 bFinalizada = true;
             }
             if (this.linea.getFechaFirmaOperario2() == null && !Company.isDurango()){
                  sbError.append("Falta la firma del segundo operario!\n");
                  bFinalizada = true;
              }
         }
        if (Company.isYelamos()) {
            if (this.linea.getFechaDesplazamiento() == null) {
                sbError.append(getResources().getText(R.string.msg_req_fecha_desplazamiento));
                sbError.append("\n");
                bFinalizada = true;
            }
        }
        if (Company.isAlapont()) {
            // The text is read from the on-screen field, falling back to the model value. That way
            // an unsaved edit counts toward the 20-character minimum.
            if (StringUtils.length(ViewUtils.getStringView(this, R.id.resolucion, this.linea.getResolucion())) < 20) {
                sbError.append("El campo resolución debe tener como mínimo 20 caractares\n");
                bFinalizada = true;
            }
        }

        if (Company.isTsi() && StringUtils.isEmpty(this.linea.getResolucion())) {
            sbError.append("Debe rellenar el campo resolución\n");
            bFinalizada = true;
        }
        if (Company.isAlapont()) {
            if (StringUtils.length(ViewUtils.getStringView(this, R.id.observaciones_linea, this.linea.getObservaciones())) < 20) {
                sbError.append("El campo observación debe tener como mínimo 20 caractares\n");
                bFinalizada = true;
            }

        }

        // The else below belongs to the inner if. Incidence 4 needs 3 photos (two plus a receipt).
        // Other incidences need 2, except 2 (absent) and 5.
        if (Company.isAlapont())
            if (incidencia == 4) {
                if (this.linea.getFotos()== null || (this.linea.getFotos() != null &&
                        this.linea.getFotos().size() < 3)) {
                    sbError.append("Debe realizar dos fotos y una foto comprobante\n");
                    bFinalizada = true;
                }
            } else if (this.linea.getFotos() == null || (this.linea.getFotos() != null && this.linea.getFotos().size() < 2)) {
                // Absent (2) and incidence 5 are exempt from the two-photo minimum.
                if (linea.getIncidenciaFirma() != 2 && linea.getIncidenciaFirma() != 5) {
                    sbError.append("Debe realizar dos fotos como mínimo\n");
                    bFinalizada = true;
                }
            }


        if (Company.isAlapont()&& (incidencia == 2 || incidencia == 4)) {
            if (StringUtils.isEmpty(this.linea.getNumPartePDA())) {
                sbError.append(getString(R.string.numero_parte_interno_required));
                sbError.append("\n");
                bFinalizada = true;
            }

        }

        // Si no es ausencia y tiene aparato debe de leer un QR para el finalizado
        if (!(StringUtils.isEmpty(this.orden.getCodigoAparato()))) {
            if (Company.isOmega() && !Company.isOmegaVitoria() && !isAusente &&
                    ((this.linea.getTipoMarcaje() == null && DorderelApplication.isMarcajeAvisos()) ||
                            (this.linea.getTipoMarcaje2() == null && DorderelApplication.isFinalizarAvisosPorCB()))) {
                sbError.append(getResources().getText(R.string.msg_req_cb));
                sbError.append("\n");
                bFinalizada = true;
            }

        }
        if (Company.isRamaseGa()) {

            if (this.linea.getFechaFirmaOperario() == null && !isAusente && !this.linea.isSupervisado()) {
                sbError.append("Falta la firma del operario!\n");
                bFinalizada = true;
            }

            // When quality hours are required, both a reason and a non-zero hour value are needed.
            // Otherwise the spinner position must be at least 2 for a choice to count as made.
            if (isHorasRequired) {
                if (StringUtils.isEmpty(this.linea.getObservacionesCalidad())) {
                    sbError.append(getResources().getText(R.string.msg_error_hor_cal_mot_required));
                    sbError.append("\n");
                    bFinalizada = true;
                }
                if (this.linea.getHorasCalidad() == 0) {
                    sbError.append(getResources().getText(R.string.msg_error_hor_cal_hor_required));
                    sbError.append("\n");
                    bFinalizada = true;
                }
            } else if (this.positionHoras < 2) {
                sbError.append(getResources().getText(R.string.msg_error_hor_cal_not_selected));
                sbError.append("\n");
                bFinalizada = true;
            }

            if (StringUtils.isEmpty(this.linea.getCodigoConcepto())) {
                sbError.append(getResources().getText(R.string.msg_error_concepto));
                sbError.append("\n");
                bFinalizada = true;
            }

            // Kilometres are required only when no travel date was recorded.
            if (this.linea.getFechaDesplazamiento() == null && StringUtils.isEmpty(this.linea.getKmsParte())) {
                sbError.append(getResources().getText(R.string.msg_error_kms));
                sbError.append("\n");
                bFinalizada = true;
            }

            if (this.linea.isSupervisado() && this.linea.getFechaFirmaOperario2() == null) {
                sbError.append("Falta la firma del supervisor!\n");
                bFinalizada = true;
            }
        }

        if (Company.isDomingo()) {
            if (this.linea.isFinalizado() && (this.linea.getFotos() == null || this.linea.getFotos().isEmpty()) ){
                sbError.append("Debe realizar mínimo una foto de una OT finalizada!\n");
                bFinalizada = true;
            }
        }
        if (this.isBeltran && this.isMontaje && StringUtils.isEmpty(this.linea.getCodigoConcepto())) {
            sbError.append("Debe indicar en que fase está trabajando!\n");
            bFinalizada = true;
        }

        if (Company.isBosa() || Company.isBosaWB()) {
            // A negative and a zero invested time get separate messages, and both block the save.
            if (this.orden.getTiempoInvertido() < 0) {
                sbError.append("Debe añadir un tiempo invertido!\n");
                bFinalizada = true;
            } else if (this.orden.getTiempoInvertido() == 0) {
                sbError.append("Debe añadir un tiempo invertido superior a cero!\n");
                bFinalizada = true;
            }

        }
        if ( Company.isAscensa() ) {
            // Ascensa only checks tasks when the list was already loaded. With trabajos null, no
            // task error is raised.
            if(this.linea.isFinalizado() && this.trabajos != null) {
                for (LineaTrabajoOT trabajo : this.trabajos) {
                    if (!trabajo.isFinalizado()) {
                        sbError.append("Falta finalizar el trabajo ");
                        sbError.append(StringUtils.noNull(trabajo.getDescripcion()));
                        sbError.append("!\n");
                        bFinalizada = true;
                    }
                }
            }
        }
        if (Company.isRequirePhotoOt() &&  (this.linea.getFotos() == null || this.linea.getFotos().isEmpty())){
            sbError.append("Debe realizar una foto como mínimo\n");
            bFinalizada = true;
        }
        if (Company.isAPM()) {
            if (StringUtils.isEmpty(this.linea.getObservacionesCalidad())) {
                sbError.append("\nFalta rellenar En calidad de");
                bFinalizada = true;
            }
        }
        if (Company.isEbyp()) {
            // Ebyp is skipped when trabajos has not been loaded. This check and the Ascensa one do
            // not load it themselves.
            if (this.trabajos != null && !HayTrabajosFinalizados()){
                sbError.append("Hay que finalizar almenos un trabajo!");
                bFinalizada = true;
            }
         }
        if (GPSConfig.isRequerirGpsOnSave()) {
            if (!ViewUtils.isGpsEnabled(this)) {
                sbError.append("\nDebe activar la ubicación del dispositivo");
                bFinalizada = true;
            }
        }
        if (Company.isDaber()) {
            // The message says more than 5, so the real minimum is 6 photos.
            if (this.linea.getFotos() == null || (this.linea.getFotos() != null && this.linea.getFotos().size()<6)) {
                sbError.append("\nDebes Realizar más de 5 fotos");
                bFinalizada = true;
            }
        }
        else if (Company.isIntegramatic()) {
            if (this.linea.getMateriales()== null || this.linea.getMateriales().isEmpty()) {
                sbError.append("\nDebes introducir almenos un Material");
                bFinalizada = true;
            }
        } else if(Company.isSoler()) {
            if (this.linea.getCodigoConcepto()== null) {
                sbError.append("\nDebes introducir un Tipo de Hora");
                bFinalizada = true;
            }
        }
        else if (Company.isElevan() && (this.linea.getFotos() == null || this.linea.getFotos().isEmpty()) ||
                (Company.isCatalanaGrup()) && (this.orden.isFotoReparacion() && (this.linea.getFotos() == null || this.linea.getFotos().isEmpty())))
        {
            sbError.append("\n"+getString(R.string.debes_realizar_almenos_una_foto));
            bFinalizada = true;
        }

        // For Teide and Tsi, preSaveModel stamps fechaFin before validating. Clearing it on
        // failure means a rejected attempt leaves no end date behind, and the next attempt stamps
        // a fresh one.
        if ((Company.isTeide()|| Company.isTsi()) && bFinalizada)
            this.linea.setFechaFin(null);

        if (bFinalizada) {
            Toast toast = Toast.makeText(this, sbError.toString(), Toast.LENGTH_LONG);

            // For these companies the toast is redrawn as white text on black. This relies on the
            // default toast view holding android.R.id.message.
            if (Company.isBcn() || (Company.isDepablos()) ||
                    Company.isRamasest() || Company.isAkasha() || Company.isValls()) {
                View view = toast.getView();
                view.setBackgroundResource(android.R.color.black);

                TextView txtMessage = (TextView) view.findViewById(android.R.id.message);
                txtMessage.setTextColor(Color.WHITE);

            }
            toast.show();
        }
        // Durango is let through only when the whole error text is exactly this one message. A
        // second failure changes the text, so the save is then refused as usual.
        if (Company.isDurango() && sbError.toString().equals("\nLa Fecha Desplazamiento no puede ser superior a la Fecha Inicio")) {
            return true;
        }
        return !bFinalizada;
    }


    /**
     * Nexoted checks only the signature dates. An empty message from validateFechasFirmas means
     * valid.
     */
    private boolean validateModelNexoted() {
        String msg = validateFechasFirmas();
        if (!StringUtils.isEmpty(validateFechasFirmas())) {
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
        return true;
    }

    /**
     * True as soon as one task is finalizado but still has no end date, and false for an empty
     * list. The caller guarantees trabajos is not null.
     */
    private boolean HayTrabajosFinalizados() {
        for (LineaTrabajoOT trabajo : this.trabajos)
            if (trabajo.getFechaFin() == null && trabajo.isFinalizado())
                return true;
        return false;
    }

    /**
     * Returns 0 to 2, one for each QR reading stored on the line.
     */
    private int getNumFichajesQR() {
        int qr = 0;
        if (this.linea.getMarcaje() != null)
            qr++;
        if (this.linea.getMarcaje2() != null)
            qr++;
        return qr;
    }

    /**
     * Sets the end time before validating and saving. Teide first checks the GPS distance and
     * stops silently when it fails. It uses network time and falls back to the device clock.
     */
    private void preSaveModel() {
        if(Company.isTeide()) {
            GPSUtils.checksGPSDistance(this.orden.getId(), this, "OT", result -> {

                if (!result){
                    return;
                }
                Date date = NetworkTime.getInternetTimeSync();
                if (date != null) {
                    this.linea.setFechaFin(date);
                } else
                    this.linea.setFechaFin(new Date());
                preSaveModel2();
            });
        }
        else if(Company.isTsi()) {
            if (GPSConfig.isRequerirGpsOnEdit()) {
                // checkGpsEnabled returning false stops the save here. Nothing is retried
                // automatically.
                if (!ViewUtils.checkGpsEnabled(this)) return;
            }
            // Tsi takes the end time only from the network, fetched off the UI thread. Without a
            // connection nothing is saved and a toast tells the user.
            new AsyncTask<Void, Void, Date>() {
                @Override
                protected Date doInBackground(Void... params) {
                    return NetworkTime.getInternetTimeSync();
                }
                @Override
                protected void onPostExecute(Date date) {
                    if (date != null) {
                        FichaOrdenTrabajoActivity.this.linea.setFechaFin(date);
                        preSaveModel2();
                    } else {
                        Toast toast;
                        toast = Toast.makeText(FichaOrdenTrabajoActivity.this, "No tienes conexión a Internet", Toast.LENGTH_LONG);
                        toast.show();

                    }

                }
            }
                    .execute();
        }
        else
            preSaveModel2();

    }




    /**
     * updateModel must run before validateModel so the checks see the values on screen. When a
     * device code is present and validation passes, the user is asked for the device code instead
     * of saving directly. A failed validation still goes on to saveModel, with its errors already
     * toasted.
     */
    public void preSaveModel2() {
        if (Company.isRequerirLecturaFin() && !Company.isBeltran() && !Company.isPlamber() ){
            if (!StringUtils.isEmpty(this.orden.getCodigoAparato())) {
                updateModel();
                if (validateModel()) {
                    // Ruiz orders of business "OF" skip the device code prompt. getNegocio is
                    // assumed non-null here.
                    if ((Company.isRuiz() && this.orden.getNegocio().equals("OF"))) {
                        saveModel();
                    } else {
                        ViewUtils.promptCode(this, this.orden.getCodigoAparato(), "O","S");
                    }
                } else
                    saveModel();
            } else
                saveModel();
        } else
            saveModel();
    }

}
