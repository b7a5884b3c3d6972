package com.dorderel.service;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoOrdenesTrabajo;
import com.dorderel.models.Anomalia;
import com.dorderel.models.LineaFaseOT;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.Recordatorio;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.Log;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SyncData {
    public void sendAnomalias() {
        try {
            List<Anomalia> anomalias = DataContext.getAnomalias().getAllSendingPending();
            if (anomalias == null)
                return;

            if (!anomalias.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();

                String serviceUrl = getServiceUrl();
                RestClient rc = new RestClient(serviceUrl + "/Anomalias/Update");
                rc.AddHeader("Content-type", "application/json");

                for (Anomalia anomalia : anomalias) {
                    String json = gson.toJson(anomalia);
                    rc.Initialize(serviceUrl + "/Anomalias/Update");
                    rc.SetEntity(json);
                    rc.Execute(RestClient.RequestMethod.POST);
                    String response = rc.getResponse();
                    if (response != null) {
                        // La respuesta la envía en formato cadena y respetando
                        // este formato: CodigoRespuesta, CodigoAnomalia
                        if (response.startsWith("1,")) {
                            anomalia.setIdDorderel(Integer.parseInt(response.substring(2)));
                            anomalia.setFechaTraspaso(new Date());
                            DataContext.getAnomalias().update(anomalia);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    public void sendRecordatorios() {
        try {
            List<Recordatorio> recs = DataContext.getRecordatorios().getAllSendingPending();
            if (recs == null)
                return;

            if (!recs.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();

                String serviceUrl = getServiceUrl();
                RestClient rc = new RestClient(serviceUrl + "/Recordatorios/Update");
                rc.AddHeader("Content-type", "application/json");

                for (Recordatorio rec : recs) {
                    String json = gson.toJson(rec);
                    rc.Initialize(serviceUrl + "/Recordatorios/Update");
                    rc.SetEntity(json);
                    rc.Execute(RestClient.RequestMethod.POST);
                    String response = rc.getResponse();
                    if (response != null) {
                        // La respuesta la envía en formato cadena y respetando
                        // este formato: CodigoRespuesta, CodigoRecordatorio
                        if (response.startsWith("1,")) {
                            rec.setIdDorderel(Integer.parseInt(response.substring(2)));
                            rec.setFechaTraspaso(new Date());
                            DataContext.getRecordatorios().update(rec);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Asvall always runs a full sync whatever the caller passes, and both paths check every OT
     * rather than a single one (idOT = -1).
     */
    public int checkOTs(boolean forceAll) {
        if (Company.isAsvall())
            return checkOTs(true, -1);
        else
            return checkOTs(forceAll, -1);
    }

    private static final Object losckOTsCheck = new Object();

    /**
     * Fetches the operator's OTs from the server and stores them locally. idOT > 0 asks for just
     * that OT and suppresses the new-OT notification. Returns the number of OTs created or updated
     * from type 1 items, and 0 when there is no operator, a null response or an exception.
     */
    public int checkOTs(boolean forceAll, int idOT) {
        try {
            // Serializes concurrent syncs so two runs cannot interleave the deletes and updates on
            // the same OT rows.
            synchronized (losckOTsCheck) {
                String codigoOperario = DorderelApplication.getCodigoOperario();
                if (codigoOperario == null)
                    return 0;

                String serviceUrl = getServiceUrl();
                RestClient rc = new RestClient(serviceUrl + "/OT/Get");

                Log.i("SyncData", "Comprobando órdenes de trabajo...");

                rc.AddParam("codigoOperario", codigoOperario);
                // A request for a single OT is always sent to the server as forceAll, but the
                // local duplicate cleanup below still follows only the caller's forceAll.
                boolean forceAllServer = forceAll || idOT > 0;
                rc.AddParam("forceAll", forceAllServer ? "true" : "false");
                if (idOT > 0)
                    rc.AddParam("idOT", String.valueOf(idOT));
                rc.Execute(RestClient.RequestMethod.GET);

                String response = rc.getResponse();
                if (response == null) {
                    Log.w("SyncData", "null response!");
                    return 0;
                }

                JsonArray array = JsonParser.parseString(response).getAsJsonArray();

                RepoOrdenesTrabajo repOTs = DataContext.getOrdenesTrabajo();
                // Active count taken before any change. Asvall compares it with the count
                // afterwards to work out how many OTs are new, e.g. 3 before and 5 after notifies
                // 2.
                int previousNewOTs = repOTs.getAllActive(codigoOperario) != null
                        ? repOTs.getAllActive(codigoOperario).size()
                        : 0;

                // The OT is blocked locally before the array is processed. If the server sends a
                // type 1 item for it, that item rewrites the row, and if it sends nothing the OT
                // stays blocked.
                if (idOT > 0) {
                    // marcamos como bloqueada
                    repOTs.updateEstadoByIdDorderel(idOT, "B");
                }

                int total = array.size();
                if (total == 0)
                    return 0;

                // Sets the progress range to the item count. Each loop iteration calls increment()
                // once, including items that were skipped.
                setRange(total);

                OrdenTrabajo ot = null;
                int counter = 0;

                for (JsonElement ele : array) {
                    JsonObject json = ele.getAsJsonObject();
                    JsonElement fotElement = json.get("fot");
                    JsonObject jsonFotOT = fotElement != null && !fotElement.isJsonNull()
                            ? fotElement.getAsJsonObject()
                            : null;
                    // id, type and idOT are read without null checks. A missing key throws, which
                    // ends the whole sync at the catch and leaves the rest of the items
                    // unprocessed.
                    int serverId = json.get("id").getAsInt();
                    int type = json.get("type").getAsInt();
                    int idOTItem = json.get("idOT").getAsInt();

                    if (forceAll) {
                        // Duplicates are removed before the lookup so that getByIdOrdenTrabajo
                        // resolves to a single row.
                        repOTs.deleteDuplicadosByIdOT(idOTItem);
                    }

                    ot = repOTs.getByIdOrdenTrabajo(idOTItem);

                    switch (type) {
                        // A type 1 item with no "fot" object changes nothing and is not counted,
                        // but it is still acknowledged below with whatever ot the lookup found.
                        case 1: // Nuevo o actualizado
                            if (jsonFotOT != null) {
                                ot = processOrdenTrabajo(ot, idOTItem, codigoOperario, jsonFotOT,
                                        forceAll);
                                // The OT is saved before its child lines so it has a local id to
                                // link them to. Work lines are deleted and rebuilt from scratch,
                                // while phases are upserted by id.
                                repOTs.update(ot);

                                repOTs.deleteTrabajos(ot.getIdOT());
                                processTrabajosOt(getAsArray(json, "trabajos"), idOTItem, ot,
                                        repOTs);
                                processFasesOT(getAsArray(json, "fases"), idOTItem, repOTs);
                                processChecklistOT(getAsArray(json, "checklist"), idOTItem, json);
                                // Pulls the equipment record only when it is not already stored
                                // locally.
                                if (!DataContext.getAparatos().exists(ot.getCodigoAparato()))
                                    syncAparato(ot.getCodigoAparato(), null);

                                ++counter;
                            }
                            break;
                        default:
                            // Any type other than 1 blocks the local OT if one exists.
                            if (ot != null) {
                                repOTs.updateEstado(ot.getId(), "B");
                            }
                            break;
                    }

                    // Avisamos que se ha recibido la OT
                    if (serverId >= 0) {
                        // Acknowledges receipt for every item with serverId >= 0. clientId is the
                        // local id, or "-99" when no local OT exists. Initialize resets the client
                        // for each request so the GET parameters are not carried over.
                        rc.Initialize(serviceUrl + "/OT/Check");
                        rc.AddParam("serverId", String.valueOf(serverId));
                        rc.AddParam("clientId", ot != null ? String.valueOf(ot.getId()) : "-99");
                        rc.Execute(RestClient.RequestMethod.POST);
                    }
                    increment();
                }

                // There is no notification for a single-OT fetch or when nothing was created or
                // updated. Asvall notifies only the growth in active OTs, Bamasa the unread new
                // ones, and everyone else the processed count.
                if (counter > 0 && idOT <= 0) {
                    if (Company.isAsvall()) {
                        int newCount = repOTs.getAllActive(codigoOperario) != null
                                ? repOTs.getAllActive(codigoOperario).size()
                                : 0;
                        if (newCount > previousNewOTs) {
                            createNotificationOT(newCount - previousNewOTs);
                        }
                    } else if (Company.isBamasa()) {
                        long nuevas = DataContext.getOrdenesTrabajo()
                                .getAllNewNoLeidos(codigoOperario);
                        createNotificationOT((int) nuevas);
                    } else {
                        createNotificationOT(counter);
                    }
                }

                return counter;
            }

        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }

        return 0;
    }

    /**
     * Maps the server's O_* fields onto ot, creating a new OT when ot is null. Later company
     * blocks deliberately override fields set earlier, for example FechaMaxima, Num2Apa and
     * Observaciones, so the order of the blocks matters.
     */
    private OrdenTrabajo processOrdenTrabajo(OrdenTrabajo ot, int idOrdenTrabajo, String codigoOperario, JsonObject json, boolean forceAll) {
        if (ot == null)
            ot = new OrdenTrabajo();

        // An idOrdenTrabajo of -1 means the id is taken from the payload's O_ID.
        ot.setIdOT(idOrdenTrabajo == -1 ? getAsInt(json, "O_ID") : idOrdenTrabajo);
        ot.setCodigoOperario(codigoOperario);

        ot.setEjercicio(getAsInt(json, "O_EJE"));
        ot.setNegocio(getAsString(json, "O_NEG"));
        ot.setNumOT(getAsString(json, "O_NUMOT"));
        ot.setFechaOT(getAsDate(json, "O_FECHA", null));

        ot.setCodigoAparato(getAsString(json, "O_CODAPA"));
        ot.setNombreAparato(getAsString(json, "O_NOMAPA"));
        ot.setDomicilioAparato(getAsString(json, "O_DOMAPA"));
        ot.setCodigoPostalAparato(getAsString(json, "O_DPAPA"));
        ot.setPoblacionAparato(getAsString(json, "O_POBAPA"));
        ot.setReferenciaAparato(getAsString(json, "O_REFAPA"));

        ot.setObservaciones(getAsString(json, "O_OBS"));
        ot.setDescripcionTrabajos(getAsString(json, "O_TRAREA"));

        ot.setInfo(getAsString(json, "Info"));

        ot.setNombreOT(getAsString(json, "O_OBR"));
        ot.setNum2Apa(getAsString(json, "O_NUM2APA"));
        if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isCatalanaGrup()
                || Company.isRpaAutmatismos()) {
            ot.setTipoPlanning(getAsString(json, "O_CODTIPPLA"));
        }
        String codigoObra = getAsString(json, "O_CODOBR");
        // The work code is appended to the OT name with "-", e.g. "Obra X" and "123" give "Obra
        // X-123". A blank name takes the code alone. Calling this again on the same OT reads O_OBR
        // first, so the suffix does not pile up.
        if (codigoObra != null) {
            if (StringUtils.isEmpty(ot.getNombreOT()))
                ot.setNombreOT(codigoObra);
            else
                ot.setNombreOT(ot.getNombreOT() + "-" + codigoObra);
        }

        if (Company.isOctavio()) {
            ot.setPoblacionProveedor(getAsString(json, "O_OBSPDA"));
        }

        ot.setPrioritaria(getAsBoolean(json, "O_PRI"));
        ot.setFechaInicioPrevista(getAsDate(json, "O_FECINIPRE", null));
        ot.setNumHorasPrevistas(getAsDouble(json, "O_NUMHOR"));

        ot.setNumeroPresupuesto(getAsString(json, "O_NUMPRE"));
        ot.setEjercicioPresupuesto(getAsString(json, "O_EJEPRE"));
        ot.setNegocioPresupuesto(getAsString(json, "O_NEGPRE"));
        ot.setRevisionPresupuesto(getAsString(json, "O_ANEPRE"));

        ot.setTelefonoContacto(getAsString(json, "O_TEL"));
        ot.setTelefonoContacto2(getAsString(json, "O_TEL2"));

        ot.setCodigoComercial(getAsString(json, "O_CODCOM"));
        ot.setNombreComercial(getAsString(json, "O_NOMCOM"));

        ot.setNombreCliente(getAsString(json, "O_NOMCLI"));
        ot.setTiempoPrevisto(getAsDouble(json, "O_TIEPRE"));

        ot.setperCon(getAsString(json, "O_PERCON"));
        ot.setcarCon(getAsString(json, "O_CARCON"));

        ot.setemail(getAsString(json, "O_EMA"));

        ot.setPoblacionCliente(getAsString(json, "O_POBCLI"));
        ot.setCodigoCliente(getAsString(json, "O_CODCLI"));
        ot.setDomicilioCliente(getAsString(json, "O_DOMCLI"));

        if (Company.isElevan())
            ot.setObservacionesCuenta(getAsString(json, "O_OBSINT"));
        else
            ot.setObservacionesCuenta(getAsString(json, "O_OBSCUE"));

        ot.setFechaMaxima(getAsDate(json, "O_FECMAX", null));
        // For Bcn the planned end date replaces the O_FECMAX value that was just set.
        if (Company.isBcn()) {
            ot.setFechaMaxima(getAsDate(json, "O_FECFINPRE", null));
            ot.setSituacion(getAsString(json, "O_SIT"));
        } else if (Company.isIntegral()) {
            ot.setFechaEntrega(getAsDate(json, "O_FECENT", null));
            ot.setFechaEntregaMateriales(getAsDate(json, "O_FECENTMAT", null));
        }

        if (Company.isPlamber() || Company.isPulse()) {
            ot.setFechaMaxima(getAsDate(json, "O_FECFINPRE", null));
        }
        // The serial number overrides the O_NUM2APA value that was set above.
        if (Company.isVertitec() || Company.isAsvall() || Company.isBidea() || Company.isMitopu()
                || Company.isElevan()) {
            ot.setNum2Apa(getAsString(json, "O_NUMSERIE"));
        }
        if (Company.isRuiz()) {
            ot.setNum2Apa(getAsString(json, "O_OTPDA"));
            ot.setCodigoConjunto(getAsString(json, "O_CODCONJ"));
            ot.setNombreConjunto(getAsString(json, "O_NOMCONJ"));
        } else if (Company.isMitopu()) {
            ot.setFechaAsignacion(getAsDate(json, "O_FECASI", null));
        } else if (Company.isCCMedico()) {
            ot.setEjercicioMantenimiento(getAsString(json, "O_EJEMAN"));
            ot.setMesMantenimiento(getAsString(json, "O_MESMAN"));
            ot.setTipoPlanning(getAsString(json, "O_CODTIPPLA"));
            ot.setObservaciones(getAsString(json, "O_OBS2"));
            ot.setCaso(getAsString(json, "O_CASO"));
            ot.setWo(getAsString(json, "O_OBS"));
            ot.setNumSolicitud(getAsString(json, "O_NUMDEM"));
            // Funcionalidades para CC Médico
            ot.setAfectaCadenaDosimetrica(getAsBoolean(json, "O_AFECADDOS"));
            ot.setFirmaAplicacionPhillips(getAsBoolean(json, "O_RFIRAPPHIL"));
        }
        if (Company.isMaquinas()) {
            ot.setFechaInicioPrevista(getAsDate(json, "O_FECPLA", null));
            ot.setDescripcionTrabajos(getAsString(json, "O_MOT"));
        }
        // Num2Apa is reused as display text, e.g. "Fecha fin prevista: 05/03/2024". It is left at
        // its earlier value when there is no date.
        if (Company.isMoncayo()) {
            Date fecFinPre = getAsDate(json, "O_FECFINPRE", null);
            if (fecFinPre != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                String fechaFinPrevista = formatter.format(fecFinPre);
                ot.setNum2Apa("Fecha fin prevista: " + fechaFinPrevista);
            }
        }

        if (Company.isBaseRetec()) {
            ot.setImportePagoFijo(getAsDouble(json, "O_IMPPAGFIJ"));
            ot.setPagoFijo(getAsBoolean(json, "O_PAGFIJ"));
            ot.setFechaFin(getAsDate(json, "O_FECFIN", null));
        }
        if (Company.isBataller()) {
            Date fecFinPre = getAsDate(json, "O_FECFINPRE", null);
            if (fecFinPre != null) {
                // Bataller stores only the date, e.g. "05-03-2024".
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                String fechaFinPrevista = formatter.format(fecFinPre);
                ot.setNum2Apa(fechaFinPrevista);
            }

        }
        if (Company.isCardener()) {
            Date fecFinPre = getAsDate(json, "O_FECFINPRE", null);
            if (fecFinPre != null) {
                ot.setFechaFinPrevista(fecFinPre);
            }

        }
        if (Company.isExcel()) {
            ot.setFechaEntregaMateriales(getAsDate(json, "O_FECFINPRE", null)); // La fecha de fin prevista para
            // Material
        } else if (Company.isSerki() || Company.isElevabal()) {
            ot.setMaterialPedidoRecibido(getAsString(json, "O_MATPEDREC"));
            ot.setPendienteVerificar(getAsBoolean(json, "O_PENVER"));
            ot.setSupervisor(getAsString(json, "O_CODOPECON"));
        } else if (Company.isGta()) {
            ot.setTipoOt(getAsString(json, "O_TIPO"));
        } else if (Company.isCatalanaGrup()) {
            ot.setFotoReparacion(getAsBoolean(json, "O_FOTREP"));
        }

        if (Company.isJaDelCampo())
            ot.setCodigoAgrupacion(getAsString(json, "O_CODAGRU"));
        if (Company.isManinter() || Company.isSerkiERP())
            ot.setTipoOt(getAsString(json, "O_TIPOT"));

        if (Company.isRekalde()) {
            ot.setCodigoProveedor(getAsString(json, "O_CODPRO"));
            ot.setNombreProveedor(getAsString(json, "O_NOMPRO"));
            ot.setDireccionProveedor(getAsString(json, "O_DOMPRO"));
            ot.setDireccion2Proveedor(getAsString(json, "O_DOMPRO2"));
            ot.setDireccion3Proveedor(getAsString(json, "O_DOMPRO3"));
            ot.setCpProveedor(getAsString(json, "O_DPPRO"));
            ot.setPoblacionProveedor(getAsString(json, "O_POBPRO"));
        } else if (Company.isNexoted()) {
            ot.setModeloCodigoOT(getAsString(json, "O_CODMOD"));
            ot.setModeloDescripcionOT(getAsString(json, "O_DESMOD"));
        } else if (Company.isCatalanaGrup()) {
            ot.setCodigoEmpresa(getAsString(json, "O_CODEMP"));
        }

        // En sincronización completa se limpia la fecha fin
        if (forceAll)
            ot.setFechaFin(null);

        return ot;
    }

    /**
     * Creates one line per JSON element; the caller has already deleted the old lines. Asvall gets
     * a notification when the incoming count exceeds the lines currently on ot. jsonTrabajos is
     * iterated without a null check.
     */
    private void processTrabajosOt(JsonArray jsonTrabajos, int idOT, OrdenTrabajo ot,
                                   RepoOrdenesTrabajo repOTs) {

        if (Company.isAsvall()) {
            int currentTrabajosCount = ot.getTrabajos() != null ? ot.getTrabajos().size() : 0;
            if (currentTrabajosCount < jsonTrabajos.size())
                createNotificationTrabajosOT(ot);
        }

        for (JsonElement ele : jsonTrabajos) {
            JsonObject json = ele.getAsJsonObject();

            LineaTrabajoOT trabajo = new LineaTrabajoOT();
            trabajo.setId(getAsInt(json, "L_ID"));
            trabajo.setIdOT(idOT);
            trabajo.setOrdenTrabajo(ot);

            trabajo.setDescripcion(getAsString(json, "L_DES"));
            trabajo.setFinalizado(getAsBoolean(json, "L_FIN"));

            trabajo.setFase(getAsString(json, "L_CODFAS"));
            trabajo.setTipoFase(getAsString(json, "L_TIPFAS"));

            trabajo.setVerificacion(getAsString(json, "L_VER"));
            trabajo.setObservaciones(getAsString(json, "L_OBS"));
            trabajo.setFechaFin(getAsDate(json, "L_FECFIN", null));

            trabajo.setCantidad(getAsString(json, "L_CAN"));

            if (Company.isPlenoVivir())
                trabajo.setFechaFin(getAsDate(json, "L_FTERMINO", null));
            // Control is only ever set to true; a false L_CON leaves the default untouched.
            if (Company.isExcelsior())
                if (getAsBoolean(json, "L_CON"))
                    trabajo.setControl(getAsBoolean(json, "L_CON"));
            if (Company.isAndes() || Company.isPlenoVivir())
                trabajo.setNumLinea(getAsString(json, "L_NUMLIN"));
            if (Company.isGta())
                trabajo.setObservaciones(getAsString(json, "L_TEXART"));

            if (Company.isSeguri())
                trabajo.setCantidad(getAsString(json, "L_CANLIN"));

            // Maber, and the Inmape group below, reuse the phase and verification fields to hold
            // other columns.
            if (Company.isMaber()) {
                trabajo.setTipoFase(getAsString(json, "L_TIP"));
                trabajo.setVerificacion(getAsString(json, "L_IDPRE"));
                trabajo.setFase(getAsString(json, "L_PREUNI"));
            }

            if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()) {
                trabajo.setTipoFase(getAsString(json, "L_CODAPA"));
                trabajo.setVerificacion(getAsString(json, "L_DOM"));
                trabajo.setFase(getAsString(json, "L_NOM"));
            }
            if (Company.isElevan())
                trabajo.setVerificacion(getAsString(json, "L_DOM"));
            if (Company.isTeams())
                trabajo.setTiempoPrevisto(getAsDouble(json, "L_TIEPRE"));

            if (Company.isYelamos()) {
                trabajo.setFinalizado(getAsBoolean(json, "L_FIN"));
                trabajo.setFinalizadoenServicio(trabajo.isFinalizado());
            }

            repOTs.update(trabajo);
        }
    }

    /**
     * Upserts phases by L_ID, and a null array is a no-op. A phase is marked finished only when it
     * has an end date; a phase without a date keeps its previous Finalizado value.
     */
    private void processFasesOT(JsonArray jsonFases, int idOT, RepoOrdenesTrabajo repOTs) {
        if (jsonFases == null)
            return;

        for (JsonElement ele : jsonFases) {
            JsonObject json = ele.getAsJsonObject();
            int idFase = getAsInt(json, "L_ID");

            LineaFaseOT fase = repOTs.getFaseById(idFase);
            if (fase == null) {
                fase = new LineaFaseOT();
                fase.setId(idFase);
            }

            fase.setIdOT(idOT);
            fase.setFaseId(getAsString(json, "L_CODFASE"));
            fase.setFase(getAsString(json, "L_DESFASE"));
            fase.setDescripcion(getAsString(json, "L_TIPTAR"));
            fase.setObservaciones(getAsString(json, "L_OBS"));
            fase.setFechaFin(getAsDate(json, "L_FECHA", null));

            if (fase.getFechaFin() != null)
                fase.setFinalizado(true);

            if (Company.isDuplex()) {
                fase.setTiempoEmpleado(getAsDouble(json, "L_TIEEMP"));
                fase.setTiempoPerdido(getAsDouble(json, "L_TIEPER"));
                fase.setDia(getAsString(json, "L_DIA"));
            }

            repOTs.update(fase);
        }
    }
}
