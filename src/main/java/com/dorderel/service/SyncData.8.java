package com.dorderel.service;
import android.content.Context;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoAparatos;
import com.dorderel.data.RepoAvisos;
import com.dorderel.data.RepoComunicado;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Comunicado;
import com.dorderel.utils.Log;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Date;

/**
 * Pulls avisos for the signed-in operator from the server into the local repositories. Each server
 * entry is confirmed back through /Avisos/Check. All runs share one static lock.
 */
public class SyncData {
    private final Context context;

    /**
     * Static, so checks from any SyncData instance never overlap. Two overlapping runs could both
     * create the same aviso before either one stored it.
     */
    private static final Object lockAvisosCheck = new Object();

    /**
     * Returns how many entries the server sent. For some companies, and only when forceAll is set,
     * it returns a negative code instead: -1 when there is no connection, -2 on a null response,
     * -3 on an exception. In every other failure case it returns 0. An idAviso above 0 restricts
     * the request to that one aviso.
     */
    public int checkNewAvisos(boolean forceAll, int idAviso) {
        int count = 0;
        try {
            synchronized (lockAvisosCheck) {
                String codigoOperario = getCodigoOperarioSync();
                if (codigoOperario != null) {
                    // Only these companies bail out early without a connection. The others go on,
                    // and the request then fails or returns null further down.
                    if (!hasConnection() && forceAll &&
                            (Company.isMacpuarsa() || Company.isUrbil() || Company.isElevan()))
                        return -1;

                    String serviceUrl = getServiceUrl();
                    RestClient rest = new RestClient(serviceUrl + "/Avisos/Get");

                    // Local changes to avisos are sent before a full download. Otherwise the
                    // server's copy would overwrite edits that had not been uploaded yet.
                    if (forceAll)
                        sendAvisos();

                    Log.i(SyncData.class.getSimpleName(), "Comprobando avisos...");

                    rest.AddParam("codigoOperario", codigoOperario);
                    rest.AddParam("forceAll", forceAll ? "true" : "false");

                    if (idAviso > 0)
                        rest.AddParam("id", String.valueOf(idAviso));

                    rest.Execute(RestClient.RequestMethod.GET);
                    String response = rest.getResponse();

                    if (response == null) {
                        Log.w(SyncData.class.getSimpleName(), "null response!");
                        if (forceAll && (Company.isMacpuarsa() || Company.isUrbil()))
                            return -2;
                        return 0;
                    }

                    // Throws if the response is not a JSON array. The catch below turns that into
                    // 0, or -3 for the listed companies on a forced run.
                    JsonArray list = JsonParser.parseString(response).getAsJsonArray();
                    count = list.size();
                    if (count == 0) {
                        // An empty list still counts as a successful sync, so the last-sync time
                        // moves forward.
                        Company.setLastAvisosSync();
                        return 0;
                    }

                    // The operator code read under the lock can differ from the current one if the
                    // user switched while the request was running. In that case every aviso in the
                    // batch is reassigned to the current operator further down.
                    boolean cambioUsuario = false;
                    String codigoOperarioActual = DorderelApplication.getCodigoOperario();
                    if (!StringUtils.isEquals(codigoOperario, codigoOperarioActual))
                        cambioUsuario = true;

                    RepoAvisos reposAvisos = DataContext.getAvisos();
                    RepoAparatos reposAparatos = DataContext.getAparatos();

                    for (JsonElement element : list) {
                        JsonObject row = element.getAsJsonObject();
                        JsonElement elementAviso = row.get("favi");
                        JsonElement elementAparato = row.get("fapa");

                        JsonObject javiso = elementAviso != null && !elementAviso.isJsonNull() ?
                                elementAviso.getAsJsonObject() : null;

                        JsonObject japarato = elementAparato != null && !elementAparato.isJsonNull() ?
                                elementAparato.getAsJsonObject() : null;

                        // "id" and "type" are required. A missing key throws and aborts the rest
                        // of the batch. Entries processed before that point have already been
                        // stored and confirmed.
                        int serverId = row.get("id").getAsInt();
                        int type = row.get("type").getAsInt();

                        String numAviso = getAsString(row, "numaviso");

                        Date fechaRecepcion = getAsDate(javiso, "A_FECREC", "A_HORREC");

                        Aparato aparato = (japarato != null) ?
                                reposAparatos.getByCodigoAparato(getAsString(japarato, "A_COD")) :
                                null;

                        // An explicit "numaviso" on the row wins over the number inside the aviso
                        // object.
                        if (numAviso == null && javiso != null)
                            numAviso = getAsString(javiso, "A_NUMAVI");

                        // The lookup uses both number and reception date. A reused number with a
                        // different date is treated as a different aviso.
                        Aviso aviso = reposAvisos.getByNumAviso(numAviso, fechaRecepcion);

                        // Any type other than 1 means the aviso is removed from this device. Type
                        // 1 with an aviso object means create or update. Type 1 without one
                        // changes nothing, but it is still confirmed below.
                        if (type != 1) {
                            android.util.Log.i(SyncData.class.getSimpleName(), "checkNewAvisos:type " + type);

                            if (aviso != null) {
                                android.util.Log.i(SyncData.class.getSimpleName(), "checkNewAvisos:aviso " + aviso);

                                // Avisos with archived lines are detached from the operator instead of deleted
                                if (reposAvisos.getNumArchivedLines(aviso.getId()) > 0) {
                                    android.util.Log.i(SyncData.class.getSimpleName(), "checkNewAvisos:getNumArchivedLines " + reposAvisos.getNumArchivedLines(aviso.getId()));

                                    // "*" is stored in place of an operator code so the aviso no
                                    // longer matches this operator, while its archived lines are
                                    // kept.
                                    aviso.setCodigoOperario("*");
                                    reposAvisos.update(aviso);
                                } else {
                                    reposAvisos.delete(aviso);
                                }
                            }
                        } else if (javiso != null) {
                            boolean isNew = aviso == null;
                            if (isNew)
                                aviso = new Aviso();

                            aviso.setNumAviso(numAviso);

                            // The server's main operator is taken first. The checks below move the
                            // aviso to this device's operator if it appears as the second, third
                            // or fourth operator. When the company has planning, the
                            // second-operator match is not needed.
                            aviso.setCodigoOperario(getAsString(javiso, "A_CODOPE"));
                            android.util.Log.i(SyncData.class.getSimpleName(),
                                    "checkNewAvisos:getCodigoOperario " + aviso.getCodigoOperario());

                            if (!StringUtils.isEquals(codigoOperario, aviso.getCodigoOperario()) &&
                                    (StringUtils.isEquals(codigoOperario, getAsString(javiso, "A_CODOPE2")) || Company.hasPlanning()))
                                aviso.setCodigoOperario(codigoOperario);

                            else if (!StringUtils.isEquals(codigoOperario, aviso.getCodigoOperario()) && StringUtils.isEquals(codigoOperario, getAsString(javiso, "AX_CODOPE3")))
                                aviso.setCodigoOperario(codigoOperario);

                            else if (!StringUtils.isEquals(codigoOperario, aviso.getCodigoOperario()) && StringUtils.isEquals(codigoOperario, getAsString(javiso, "AX_CODOPE4")))
                                aviso.setCodigoOperario(codigoOperario);

                            if (Company.isAlandalus() && StringUtils.isEquals(DorderelApplication.getCodigoOperario(), "000008"))
                                aviso.setCodigoOperario("000008");

                            // The remaining fields are mapped from server columns. Several
                            // companies read the same setter from a different column or skip it. A
                            // later company-specific line overrides an earlier generic one, so the
                            // order of these assignments matters.
                            aviso.setFechaAviso(fechaRecepcion);
                            aviso.setCodigoAparato(getAsString(javiso, "A_CODAPA"));
                            aviso.setNombreAparato(getAsString(javiso, "A_NOMAPA"));
                            aviso.setDomicilioAparato(getAsString(javiso, "A_DOMAPA"));
                            aviso.setCodigoPostalAparato(getAsString(javiso, "A_DPAPA"));
                            aviso.setPoblacionAparato(getAsString(javiso, "A_POBAPA"));
                            aviso.setReferenciaAparato(getAsString(javiso, "A_REFAPA"));
                            aviso.setPersonaContacto(getAsString(javiso, "A_PERCON"));
                            aviso.setTelefonoContacto(getAsString(javiso, "A_TELCON"));

                            if (Company.isNexoted()) aviso.setTelefonoContacto(getAsString(javiso, "A_TELPERCON"));

                            aviso.setPisoContacto(getAsString(javiso, "A_PIS"));

                            if (Company.isPadilla() || Company.isKarbar() || Company.isReincar())
                                aviso.setPisoContacto(getAsString(javiso, "A_CAR"));

                            aviso.setAtrapamiento(getAsBoolean(javiso, "A_ATR"));
                            aviso.setConflictivo(getAsBoolean(javiso, "A_APACON"));

                            if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isCatalanaGrup() ||
                                    Company.isPuertasSap() || Company.isAlfonsoCirera() || Company.isPortesPac() ||
                                    Company.isPuertasJurado() || Company.isSarek() || Company.isMansergas() ||
                                    Company.isRpaAutmatismos()) {
                                aviso.setUrgente(getAsBoolean(javiso, "A_URG"));
                                aviso.setHoraPrevAsistencia(getAsString(javiso, "A_ASIPRE"));
                            }

                            aviso.setMotivo(getAsString(javiso, "A_MOT"));

                            if (Company.isPrim() || Company.isBeltran() || Company.isAsmon() || Company.isSerki() || Company.isArcangel() ||
                                    Company.isBataller() || Company.isExtinsa() || Company.isDermisa() || Company.isAitana() || Company.isDasan() ||
                                    Company.isSesElevacion() || Company.isBadescu() || Company.isElevador() || Company.isPaneBianco() ||
                                    Company.isGeval() || Company.isTarazona() || Company.isBSE() || Company.isMoovintec() ||
                                    Company.isHerclem() || Company.isEMSI() || Company.isArtel() || Company.isAscel())
                                aviso.setServicio24Horas(getAsBoolean(javiso, "A_24HAVI"));
                            else
                                aviso.setServicio24Horas(getAsBoolean(javiso, "A_24H"));

                            aviso.setTipoAviso(getAsString(javiso, "A_PAR"));

                            if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico() || Company.isEbyp())
                                aviso.setTipoAviso2(getAsString(javiso, "A_TIPAVI2"));

                            aviso.setFestivo(getAsBoolean(javiso, "A_FES"));
                            aviso.setServicio24Horas2(getAsString(javiso, "A_24HSER"));
                            aviso.setCodigoZona(getAsString(javiso, "A_CODZON"));
                            aviso.setPersonaContacto2(getAsString(javiso, "A_PERCON2"));

                            if (Company.isAsmen() || Company.isIngesorWeb() || Company.isAcsa())
                                aviso.setTelefonoContacto2(getAsString(javiso, "A_TEL2"));
                            else if (Company.isElevamon())
                                aviso.setTelefonoContacto2(getAsString(javiso, "A_TELMOV"));
                            else if (Company.isBaseRetec())
                                aviso.setFormaCobro(getAsString(javiso, "A_FORCOB"));
                            else if (Company.isAutomatismosHuelva())
                                aviso.setTelefonoContacto2(getAsString(javiso, "A_MOVCON"));
                            else if (Company.isOmicron() || Company.isElevaris() || Company.isArtel())
                                aviso.setTelefonoContacto2(getAsString(javiso, "A_TELCON2"));
                            else
                                aviso.setTelefonoContacto2(getAsString(javiso, "A_TELPERCON2"));

                            aviso.setPisoContacto2(getAsString(javiso, "A_PIS2"));
                            aviso.setCargoContacto2(getAsString(javiso, "A_CARAUT"));
                            aviso.setAutoriza(getAsBoolean(javiso, "A_AUT"));
                            aviso.setFechaAutorizacion(getAsDate(javiso, "A_FECAUT", "A_HORAUT"));
                            aviso.setIncidenciaAviso(getAsBoolean(javiso, "A_INC"));

                            if (Company.isAbelift()) {
                                aviso.setServicio(getAsBoolean(javiso, "A_SER"));
                                aviso.setTelPersonaContacto(getAsString(javiso, "A_TELPERCON"));
                            } else if (Company.isNexoted())
                                aviso.setTelPersonaContacto(getAsString(javiso, "A_TELPERCON"));
                            else if (Company.isPhilbert() || Company.isValida() || Company.isDepablos()) {
                                aviso.setProcedencia(getAsString(javiso, "A_PROC"));

                                if (Company.isPhilbert() && aparato != null)
                                    aparato.setTecalamin(getAsBoolean(japarato, "A_TEC"));
                            } else if (Company.isElcanLasso())
                                aviso.setObservacionesRevisionEspecial(getAsString(javiso, "A_MUN"));

                            // This depends on procedencia having been set just above. For this
                            // company an incidence is derived from procedencia "I" and replaces
                            // the A_INC value.
                            if (Company.isDepablos())
                                aviso.setIncidenciaAviso(aviso.getProcedencia() != null && aviso.getProcedencia().equals("I"));

                            aviso.setObservacionesAviso(getAsString(javiso, "A_OBSAVI"));

                            // For the listed companies A_SOL replaces A_OBSAVI.
                            if (Company.isPadilla() || Company.isKarbar() || Company.isReincar() || Company.isSerkiERP() || Company.isNeuliftInmape())
                                aviso.setObservacionesAviso(getAsString(javiso, "A_SOL"));

                            else if (Company.isErsce()) {
                                aviso.setRevisionEspecial(getAsBoolean(javiso, "A_AVIESP"));
                                aviso.setObservacionesRevisionEspecial(getAsString(javiso, "A_OBSREVESP"));
                                aviso.setVandalismo(getAsBoolean(javiso, "A_AVIVAN"));
                            }

                            aviso.setCuslla(getAsBoolean(javiso, "A_CUSLLA"));

                            if (Company.isExcelsior())
                                aviso.setFechaAsignacion(getAsDate(javiso, "A_FECASI", "A_HORASI"));
                            else if (Company.isYelamos())
                                aviso.setFechaAutorizacion(getAsDate(javiso, "A_FECBAJ", null));

                            if (Company.isTodosOperarios())
                                aviso.setOpere(getAsString(javiso, "A_OPERE"));

                            if (Company.isOnLevel())
                                aviso.setInspeccion(getAsBoolean(javiso, "A_INS"));
                            else if (Company.isAPM()) {
                                aviso.setMedio(getAsString(javiso, "A_MEDIO"));
                                // For this company the second-contact fields are reused to hold
                                // A_CARCON and A_OBSINT.
                                aviso.setPersonaContacto2(getAsString(javiso, "A_CARCON"));
                                aviso.setCargoContacto2(getAsString(javiso, "A_OBSINT"));
                            } else if (Company.isKeyLift())
                                aviso.setCuslla(getAsBoolean(javiso, "A_NOMATPRE"));
                            else if (Company.isMalift()) {
                                aviso.setRevisionEspecial(getAsBoolean(javiso, "A_AVIESP"));
                                aviso.setInspeccion(getAsBoolean(javiso, "A_INS"));
                            } else if (Company.isMitopu())
                                aviso.setFechaAsistencia(getAsDate(javiso, "A_FECASIS", null));
                            else if (Company.isMoncayo())
                                aviso.setMedio(getAsString(javiso, "A_MEDIO"));
                            else if (Company.isGeXXI())
                                aviso.setMedio(getAsString(javiso, "A_OBSTECPDA"));

                            if (Company.isBaseBertako()) aviso.setApaRep(getAsBoolean(javiso, "A_APAREP"));

                            String estadoAnimo = getAsString(javiso, "A_ESTANI");

                            if (Company.isGeXXI())
                                aviso.setEstadoAnimo(estadoAnimo);
                            else if (Company.isBidea() || Company.isMitopu()) {
                                aviso.setEstadoAnimo(getAsString(javiso, "A_CODAVE7"));
                            } else {
                                // Single-letter moods are expanded to text. Any other value leaves
                                // the stored mood unchanged.
                                if (StringUtils.isEquals(estadoAnimo, "N"))
                                    aviso.setEstadoAnimo("Normal");
                                else if (StringUtils.isEquals(estadoAnimo, "M"))
                                    aviso.setEstadoAnimo("Molesto");
                                else if (StringUtils.isEquals(estadoAnimo, "E"))
                                    aviso.setEstadoAnimo("Enfadado");
                            }

                            if (Company.isPadilla() || Company.isKarbar() || Company.isReincar())
                                aviso.setNoSeguroAparato(getAsBoolean(javiso, "A_NOSEGAPA"));
                            else if (Company.isAndes() || Company.isPlenoVivir())
                                aviso.setReincidente(getAsBoolean(javiso, "A_REINCIDENTE"));

                            aviso.setTipoEmpresa(getAsString(javiso, "A_TIPEMP"));

                            // This runs after all operator rules. A user switch, or an empty code,
                            // always ends with the current operator.
                            if (cambioUsuario || StringUtils.isEmpty(aviso.getCodigoOperario()))
                                aviso.setCodigoOperario(codigoOperarioActual);

                            Date fechaSolucion = getAsDate(javiso, "A_FECSOL", "A_HORSOL");

                            // A finished aviso keeps its local end date while it has finalized lines
                            if (!forceAll && aviso.getFechaFin() != null && idAviso <= 0) {
                                if (aviso.getFechaFin() != null) {
                                    if (!reposAvisos.HasFinalizedLines(aviso.getId()))
                                        aviso.setFechaFin(fechaSolucion);
                                }
                            } else
                                aviso.setFechaFin(fechaSolucion);

                            if (Company.isOnLevel()) {
                                android.util.Log.i(SyncData.class.getSimpleName(), "checkNewAvisos: actualizando fecha lectura");
                                aviso.setFechaLectura(getAsDate(javiso, "A_FECLEC", null));
                            } else if (!isNew && aviso.getFechaFin() == null && aviso.getFechaLectura() != null) {
                                android.util.Log.i(SyncData.class.getSimpleName(), "checkNewAvisos: actualizando fecha lectura");
                                Date fechaLectura = getAsDate(javiso, "A_FECLEC", null);
                                if (fechaLectura != null) {
                                    long diferenciaSegundos = Math.abs(fechaLectura.getTime() - aviso.getFechaLectura().getTime());
                                    if (diferenciaSegundos > 60 * 1000)
                                        aviso.setFechaLectura(null);
                                }
                            }

                            // This runs after the block above, so these companies always take the
                            // server's read date as it is.
                            if (Company.isSerkiERP() || Company.isAcsa())
                                aviso.setFechaLectura(getAsDate(javiso, "A_FECLEC", null));

                            // Known two-letter codes are expanded to "code - label". Unknown codes
                            // are stored unchanged, and null stays null.
                            String strType = getAsString(javiso, "A_TIP");
                            if (strType != null) {
                                switch (strType) {
                                    case "HN": {
                                        strType = "HN - Horario Normal";
                                        break;
                                    }
                                    case "24": {
                                        strType = "24 - 24 Horas";
                                        break;
                                    }
                                    case "SA": {
                                        strType = "SA - Sábados";
                                        break;
                                    }
                                    case "DO": {
                                        strType = "DO - Domingos";
                                        break;
                                    }
                                    case "FE": {
                                        strType = "FE - Festivos";
                                        break;
                                    }
                                }
                            }
                            aviso.setTipoAvisoList(strType);

                            if (Company.isSarek())
                                aviso.setId2(getAsString(javiso, "A_ID"));
                            else
                                aviso.setId2(getAsString(javiso, "AX_ID"));

                            aviso.setPrioridad(getAsString(javiso, "AX_URGENTE"));
                            aviso.setPrioritario(getAsBoolean(javiso, "A_PRI"));
                            aviso.setTipoDescripcion(getAsString(javiso, "A_TIPAVI"));
                            aviso.setEstado(getAsString(javiso, "AX_EST"));

                            // For this company the A_TIPO column overrides the type list set from
                            // A_TIP.
                            if (Company.isEbyp()) aviso.setTipoAvisoList(getAsString(javiso, "A_TIPO"));

                            if (Company.isAL2Gruas())
                                aviso.setCodigoAveria(getAsString(javiso, "A_TIPAVI"));
                            else
                                aviso.setCodigoAveria(getAsString(javiso, "A_CODAVE1"));

                            aviso.setCodigoAveria2(getAsString(javiso, "A_CODAVE2"));
                            // AX_ID fills both id2 (except for Sarek) and codigoAveria3.
                            aviso.setCodigoAveria3(getAsString(javiso, "AX_ID"));

                            if (Company.isCoinsa()) {
                                aviso.setCodigoUsuario(getAsString(javiso, "A_CODUSU"));

                                // Known user codes are mapped to display names. Any other code
                                // leaves the name unset.
                                if (aviso.getCodigoUsuario() != null) {
                                    switch (aviso.getCodigoUsuario()) {
                                        case "0001":
                                            aviso.setNombreUsuario("SUPERVISOR");
                                            break;
                                        case "0002":
                                            aviso.setNombreUsuario("ELENA");
                                            break;
                                        case "0003":
                                            aviso.setNombreUsuario("ROSARIO");
                                            break;
                                        case "0004":
                                            aviso.setNombreUsuario("ANDRES");
                                            break;
                                        case "0005":
                                            aviso.setNombreUsuario("PAULA");
                                            break;
                                        case "0006":
                                            aviso.setNombreUsuario("RAUL");
                                            break;
                                        case "0007":
                                            aviso.setNombreUsuario("MARCOS");
                                            break;
                                        case "0008":
                                            aviso.setNombreUsuario("ALMACEN - TOMAS");
                                            break;
                                        case "0009":
                                            aviso.setNombreUsuario("PEDRO ANTONIO");
                                            break;
                                        case "9000":
                                            aviso.setNombreUsuario("CALL CENTER");
                                            break;
                                        case "admin":
                                            aviso.setNombreUsuario("Administrador");
                                            break;
                                        case "dorderel":
                                            aviso.setNombreUsuario("Example Software");
                                            break;
                                        case "coinsa":
                                            aviso.setNombreUsuario("example");
                                            break;
                                    }
                                }
                            }

                            if (Company.isEnier() || Company.isPortesFernandez() || Company.isIntegramatic() ||
                                    Company.isCatalanaGrup() || Company.isPuertasSap() || Company.isAlfonsoCirera() ||
                                    Company.isPortesPac() || Company.isPuertasJurado() || Company.isSarek() ||
                                    Company.isMansergas() || Company.isRpaAutmatismos())
                                aviso.setGarantia(getAsBoolean(javiso, "A_GAR"));

                            // Runs after setTipoDescripcion, so known codes are replaced by their
                            // descriptions. Unknown codes stay as sent.
                            if (Company.isBataller() && aviso.getTipoDescripcion() != null) {
                                switch (aviso.getTipoDescripcion()) {
                                    case "0001":
                                        aviso.setTipoDescripcion("PARADO");
                                        break;
                                    case "0002":
                                        aviso.setTipoDescripcion("ATRAPAMIENTO");
                                        break;
                                    case "0003":
                                        aviso.setTipoDescripcion("SIN LUZ EN CABINA");
                                        break;
                                    case "0004":
                                        aviso.setTipoDescripcion("RUIDO DURANTE EL RECORRIDO");
                                        break;
                                    case "0005":
                                        aviso.setTipoDescripcion("PARADA DESPUES DE TORMENTA");
                                        break;
                                    case "0006":
                                        aviso.setTipoDescripcion("INCIDENCIA DE PUERTAS");
                                        break;
                                    case "0007":
                                        aviso.setTipoDescripcion("RECORDATORIO");
                                        break;
                                    case "0008":
                                        aviso.setTipoDescripcion("ESTA CAYENDO AGUA POR EL HUECO");
                                        break;
                                    case "0009":
                                        aviso.setTipoDescripcion("INCIDENCIA LLAVES");
                                        break;
                                    case "0010":
                                        aviso.setTipoDescripcion("INCIDENCIA BOTONERA DENTRO CABINA");
                                        break;
                                    case "0011":
                                        aviso.setTipoDescripcion("INCIDENCIA BOTONES EXTERIORES");
                                        break;
                                    case "0012":
                                        aviso.setTipoDescripcion("INCIDENCIA LUZ");
                                        break;
                                    case "0013":
                                        aviso.setTipoDescripcion("CAIDA OBJECTO AL FOSO");
                                        break;
                                    case "0014":
                                        aviso.setTipoDescripcion("LENTO EN RECORRIDO");
                                        break;
                                    case "0015":
                                        aviso.setTipoDescripcion("INCIDENCIA CRISTAL PUERTA");
                                        break;
                                    case "0016":
                                        aviso.setTipoDescripcion("DESNIVELADO");
                                        break;
                                }
                            }

                            aviso.setSituacion(getAsString(javiso, "A_SUSTPIEZ"));

                            if (Company.isSetel()) {
                                aviso.setInspeccion(getAsBoolean(javiso, "A_RES24h"));
                                aviso.setGarantia(getAsBoolean(javiso, "A_FES"));
                            } else if (Company.isAbelift()) {
                                aviso.setReferenciaAviso(getAsString(javiso, "A_REFAVI"));
                            } else if (Company.isHispalis()) {
                                aviso.setOtAssaAbloy(getAsString(javiso, "A_OTASSABLOY"));
                            }

                            JsonArray llamadas = getAsArray(row, "llamadas");
                            if (llamadas != null) {
                                RepoComunicado reposComunicados = DataContext.getComunicados();

                                // Each entry in llamadas becomes a Comunicado matched by L_ID, and
                                // is inserted or updated. A missing L_ID key is passed to getAsInt
                                // as it is.
                                for (JsonElement elementLlamada : llamadas) {
                                    JsonObject jcomunicado = elementLlamada.getAsJsonObject();

                                    Comunicado comunicado = reposComunicados.getByIdDorderel(getAsInt(jcomunicado, "L_ID"));
                                    if (comunicado == null)
                                        comunicado = new Comunicado();

                                    comunicado.setIdDorderel(getAsInt(jcomunicado, "L_ID"));
                                    comunicado.setIdAviso(getAsInt(jcomunicado, "L_IDAVI"));
                                    comunicado.setNombre(getAsString(jcomunicado, "L_NOM"));
                                    comunicado.setPiso(getAsString(jcomunicado, "L_PISO"));
                                    comunicado.setMotivo(getAsString(jcomunicado, "L_OBS"));
                                    comunicado.setTelefono(getAsString(jcomunicado, "L_TEL"));
                                    comunicado.setFecha(getAsString(jcomunicado, "L_FEC"));
                                    comunicado.setHora(getAsString(jcomunicado, "L_HOR"));
                                    comunicado.setNumAviso(aviso.getNumAviso());

                                    reposComunicados.update(comunicado);

                                    // Call notifications are only raised for avisos that already
                                    // existed. A new aviso gets the single notification further
                                    // down instead.
                                    if (!isNew)
                                        createNotificationLlamada(aviso, comunicado);
                                }
                            }

                            if (Company.isMalift())
                                aviso.setPreferencial(getAsBoolean(javiso, "A_PREF"));

                            // The aviso is saved before the confirmation is sent, so the clientId
                            // sent below is its local id.
                            reposAvisos.update(aviso);

                            if (aparato != null)
                                reposAparatos.update(aparato);

                            // New avisos always notify. Some companies also notify on updates
                            // while the aviso is still unread.
                            if (isNew)
                                createNotification(aviso);
                            else if ((Company.isAsvall() || Company.isHispalis()) && aviso.getFechaLectura() == null)
                                createNotification(aviso);
                            else if (Company.isPhilbert() && aparato != null)
                                createNotificationPhilbert(aviso, aparato);
                        }

                        // Confirm to the server that this entry was processed
                        rest.Initialize(serviceUrl + "/Avisos/Check");
                        rest.AddParam("serverId", String.valueOf(serverId));
                        // -99 marks entries that produced no local aviso, such as a delete of an
                        // aviso the device never had, or type 1 without an aviso object.
                        rest.AddParam("clientId", (aviso != null) ? String.valueOf(aviso.getId()) : "-99");

                        if (Company.isSorecar() || Company.isElcanLasso() || Company.isTeams() || Company.isQascensores())
                            rest.AddParam("codigoOperario", codigoOperarioActual);

                        // One POST is sent per entry, even for entries where nothing changed
                        // locally.
                        rest.Execute(RestClient.RequestMethod.POST);

                        // After each aviso, the equipment and contacts of its aparato are brought
                        // up to date. This happens even for avisos that were just deleted here.
                        if (aviso != null) {
                            sendAparatos();
                            syncAparato(aviso.getCodigoAparato(), null);
                            checkContactos(aviso.getCodigoAparato(), false, 0);
                        }
                    }

                    Company.setLastAvisosSync();
                    // This runs once after the whole batch. Duplicates created within the batch
                    // are cleaned here, not inside the loop.
                    reposAvisos.deleteAvisosRepetidos();
                }
            }
            return count;
        } catch (Exception ex) {
            // Any failure, including a JSON or parse error part way through, ends up here. Entries
            // already processed keep their changes, and the last-sync time is not updated.
            Log.e(SyncData.class.getSimpleName(), ex);

            if (forceAll && (Company.isMacpuarsa() || Company.isUrbil()))
                return -3;

            // Notification id 14 is reused, so repeated errors replace a single notification
            // instead of piling up.
            if (Company.isUrbil())
                ViewUtils.notification(context, 14, "Error descargando avisos",
                        "Revise sincronización. Error: " + ex.getMessage());

            return 0;
        }
    }
}
