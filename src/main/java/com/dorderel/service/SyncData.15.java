package com.dorderel.service;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoAvisos;
import com.dorderel.data.RepoChecklistOT;
import com.dorderel.data.RepoFirmasExternas;
import com.dorderel.data.RepoOrdenesTrabajo;
import com.dorderel.models.Aviso;
import com.dorderel.models.ChecklistOT;
import com.dorderel.models.ElementoFirmaExterna;
import com.dorderel.models.FirmaExterna;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.LineaFaseOT;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.Log;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.TipoParte;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pulls work orders, external signatures and notice lines from the server and pushes pending local
 * records back. Every public entry point catches and logs its own exceptions, so a failed item or
 * a bad response never reaches the caller.
 */
public class SyncData {

    /**
     * Serialises sendNewOTs runs, so two overlapping calls cannot read the same pending list and
     * post the same new order twice.
     */
    private static final Object lockNewOt           = new Object();
    /**
     * Serialises sendOTs runs, separately from lockNewOt, so sending new orders and sending order
     * lines do not block each other.
     */
    private static final Object lockOt              = new Object();

    /**
     * Upserts checklist rows keyed by the server's L_ID and attaches them to idOT. A null array is
     * a no-op, and oOt is not read.
     */
    private void processChecklistOT(JsonArray aChecklist, int idOT, JsonObject oOt) {
        if (aChecklist != null) {
            RepoChecklistOT repo = DataContext.getChecklistOT();
            for (JsonElement elChecklist : aChecklist) {
                JsonObject oCheck = elChecklist.getAsJsonObject();
                int idChecklist = getAsInt(oCheck, "L_ID");
                ChecklistOT checklistOT = repo.getByIdDorderel(idChecklist);
                boolean isNew = checklistOT == null;
                if (isNew) {
                    checklistOT = new ChecklistOT();
                    checklistOT.setIdDorderel(idChecklist);
                }
                checklistOT.setIdOT(idOT);
                checklistOT.setNumLinea(getAsString(oCheck, "L_NUMLIN"));
                checklistOT.setCodigo(getAsString(oCheck, "L_CLA"));
                checklistOT.setUbicacion(getAsString(oCheck, "L_SIT"));
                checklistOT.setTipo(getAsString(oCheck, "L_TIP"));
                checklistOT.setDescripcion(getAsString(oCheck, "L_DES"));
                // The verified flag only moves from false to true here. A row already verified on
                // the device keeps its mark even if the server sends L_VER false.
                if (!checklistOT.isVerificado()) {
                    checklistOT.setVerificado(getAsBoolean(oCheck, "L_VER"));
                }
                repo.update(checklistOT);
            }
        }
    }

    /**
     * Fetches the operator's work orders from the server and returns them as unsaved objects.
     * Returns an empty list when there is no operator, the response is null, the array is empty,
     * or any exception occurs. Orders parsed before an exception are still returned.
     */
    public List<OrdenTrabajo> getAllOTs(String codigoDelegacion, String filter) {
        List<OrdenTrabajo> listaOTs = new ArrayList<>();

        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) {
                return listaOTs;
            }

            String service = getServiceUrl();
            String address = service + "/OT/GetAll";
            RestClient request = new RestClient(address);
            request.AddParam("codigoOperario", codigoOperario);
            request.AddParam("filter", filter);
            if (!StringUtils.isEmpty(codigoDelegacion)) {
                request.AddParam("delegacion", codigoDelegacion);
            }
            request.Execute(RestClient.RequestMethod.GET);
            String sResponse = request.getResponse();
            if (sResponse == null) {
                Log.w("SyncData", "null response!");
                return listaOTs;
            }
            JsonArray aOTs = JsonParser.parseString(sResponse).getAsJsonArray();
            int total = aOTs.size();
            if (total == 0) {
                return listaOTs;
            }

            // Progress is sized to the server count, and increment is called once per parsed
            // order.
            setRange(total);

            for (JsonElement elOT : aOTs) {
                JsonObject oOt = elOT.getAsJsonObject();
                OrdenTrabajo ot = new OrdenTrabajo();
                ot.setIdOT(getAsInt(oOt, "O_ID"));
                ot.setCodigoOperario(codigoOperario);
                ot.setEjercicio(getAsInt(oOt, "O_EJE"));
                ot.setNegocio(getAsString(oOt, "O_NEG"));
                ot.setNumOT(getAsString(oOt, "O_NUMOT"));
                ot.setFechaOT(getAsDate(oOt, "O_FECHA", null));
                ot.setCodigoAparato(getAsString(oOt, "O_CODAPA"));
                ot.setNombreAparato(getAsString(oOt, "O_NOMAPA"));
                ot.setDomicilioAparato(getAsString(oOt, "O_DOMAPA"));
                ot.setCodigoPostalAparato(getAsString(oOt, "O_DPAPA"));
                ot.setPoblacionAparato(getAsString(oOt, "O_POBAPA"));
                ot.setReferenciaAparato(getAsString(oOt, "O_REFAPA"));
                ot.setObservaciones(getAsString(oOt, "O_OBS"));
                ot.setDescripcionTrabajos(getAsString(oOt, "O_TRAREA"));
                ot.setInfo(getAsString(oOt, "Info"));
                ot.setNombreOT(getAsString(oOt, "O_OBR"));
                ot.setNum2Apa(getAsString(oOt, "O_NUM2APA"));
                ot.setPrioritaria(getAsBoolean(oOt, "O_PRI"));
                ot.setFechaInicioPrevista(getAsDate(oOt, "O_FECINIPRE", null));
                ot.setTelefonoContacto(getAsString(oOt, "O_TEL"));
                ot.setCodigoComercial(getAsString(oOt, "O_CODCOM"));
                ot.setNombreComercial(getAsString(oOt, "O_NOMCOM"));
                ot.setNombreCliente(getAsString(oOt, "O_NOMCLI"));
                ot.setperCon(getAsString(oOt, "O_PERCON"));
                ot.setcarCon(getAsString(oOt, "O_CARCON"));
                ot.setemail(getAsString(oOt, "O_EMA"));
                ot.setPoblacionCliente(getAsString(oOt, "O_POBCLI"));
                ot.setCodigoCliente(getAsString(oOt, "O_CODCLI"));
                ot.setDomicilioCliente(getAsString(oOt, "O_DOMCLI"));

                increment();
                listaOTs.add(ot);
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }

        return listaOTs;
    }

    /**
     * Asks the server for the state of each active local order and stores it. With selectedOt > 0,
     * only that order and any order whose number is "ALTA" are queried; with 0 or less, all active
     * orders are queried.
     */
    public void resyncAllPendingOTs(int selectedOt) {
        try {

            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) {
                return;
            }

            RepoOrdenesTrabajo repo = DataContext.getOrdenesTrabajo();
            List<OrdenTrabajo> listaOts = repo.getAllActive(codigoOperario);
            int total = listaOts.size();
            if (total == 0) {
                return;
            }

            // The range counts every active order, but skipped orders never call increment. With a
            // selected order, progress can finish short of the range.
            setRange(total);
            String service = getServiceUrl();
            String address = service + "/OT/SyncState";
            RestClient request = new RestClient(address);
            for (OrdenTrabajo pendingOt : listaOts) {
                // getNumOT() must not be null when selectedOt > 0, or the NPE aborts the whole
                // loop through the outer catch.
                if ((selectedOt > 0) && (selectedOt != pendingOt.getIdOT()) && !pendingOt.getNumOT().equals("ALTA")) {
                    continue;
                }
                // Initialize resets the request for each order, so parameters from the previous
                // iteration are not sent again.
                request.Initialize(service + "/OT/SyncState");
                request.AddParam("id", String.valueOf(pendingOt.getIdOT()));
                request.AddParam("codigoOperario", codigoOperario);
                request.Execute(RestClient.RequestMethod.GET);
                String response = request.getResponse();
                // A success reply has the form "1,<state>". Everything after the first two
                // characters is stored as the new state. For example, "1,C" stores "C".
                if ((response != null) && response.startsWith("1,")) {
                    repo.updateEstado(pendingOt.getId(), response.substring(2));
                } else {
                    if (response == null) {
                        response = "Error syncronizing state ot";
                    }
                    Log.w("SyncData", response);
                }
                increment();
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Posts each pending external signature as JSON plus its PNG files. A signature is stamped as
     * transferred only when the reply is exactly "1", so failed ones are retried on the next run.
     */
    private void sendFirmasExternas() {
        try {
            RepoFirmasExternas repo = DataContext.getFirmasExternas();
            List<FirmaExterna> lista = repo.getAllSendingPending();
            if (lista.isEmpty()) {
                return;
            }

            Gson gson = GsonHelper.createNetGson();
            String service = getServiceUrl();
            String address = service + "/Firmas/Update";
            RestClient request = new RestClient(address);
            request.AddHeader("Content-type", "application/json");

            for (FirmaExterna firma : lista) {
                // Image files follow the form <root>/firmas/F<operator>_<id>.png. For operator 07
                // and id 15, the file is firmas/F07_15.png, and the OCA image is
                // firmas/F07_OCA_15.png.
                String path = Company.getRootPath() + "/firmas/F" + firma.getCodigoOperario();
                String name = String.valueOf(firma.getId()) + ".png";
                String json = gson.toJson(firma, FirmaExterna.class);
                request.Initialize(service + "/Firmas/Update");
                request.AddPart("data", json);
                request.AddImage("firmaCliente", path + "_" + name);
                if (Company.isAlapont()) {
                    request.AddImage("firmaOCA", path + "_OCA_" + name);
                }
                request.Execute(RestClient.RequestMethod.POST);
                String response = request.getResponse();
                if ("1".equals(response)) {
                    firma.setFechaTraspaso(new Date());
                    repo.update(firma);
                } else {
                    if (response == null) {
                        response = "Error sending firmas externas";
                    }
                    Log.w("SyncData", response);
                }
            }

        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Checks, for each item still waiting for an external signature, whether the server recorded
     * it as signed. Only a "1,S" reply marks the item signed locally. Any other "1," reply leaves
     * it pending.
     */
    public void resyncAllFirmasExternas() {
        try {

            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) {
                return;
            }

            RepoFirmasExternas repo = DataContext.getFirmasExternas();
            // Passes -1 to getItemsPendingFirmaExterna.
            List<ElementoFirmaExterna> listaFirmas = repo.getItemsPendingFirmaExterna(-1);
            int total = listaFirmas.size();
            if (total == 0) {
                return;
            }

            setRange(total);
            String service = getServiceUrl();
            String address = service + "/Firmas/SyncState";
            RestClient request = new RestClient(address);
            for (ElementoFirmaExterna preventivo : listaFirmas) {
                request.Initialize(service + "/Firmas/SyncState");
                request.AddParam("tipo", preventivo.getTipo());
                request.AddParam("idRel", String.valueOf(preventivo.getIdRel()));
                request.AddParam("codigoAparato", preventivo.getCodigoAparato());
                request.AddParam("codigoOperario", codigoOperario);
                request.Execute(RestClient.RequestMethod.GET);
                String response = request.getResponse();
                if ((response != null) && response.startsWith("1,")) {
                    boolean firmadoOfflinePda = StringUtils.isEquals(response.substring(2), "S");
                    if (firmadoOfflinePda) {
                        repo.markAsSigned(preventivo);
                    }
                } else {
                    if (response == null) {
                        response = "Error syncronizing engrase";
                    }
                    Log.w("SyncData", response);
                }
                increment();
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Fills a notice from server fields and saves it. Which flags are read depends on the company.
     * The observation field is overwritten for Juber, and the 24h flag comes from A_24HAVI instead
     * of A_24H for the listed companies.
     */
    private void procesaAviso(String numAviso, Date fechaRecepcion, JsonObject oAviso, RepoAvisos repoAvisos, Aviso aviso) {
        aviso.setNumAviso(numAviso);
        aviso.setCodigoOperario(getAsString(oAviso, "A_CODOPE"));
        aviso.setFechaAviso(fechaRecepcion);
        aviso.setCodigoAparato(getAsString(oAviso, "A_CODAPA"));
        aviso.setNombreAparato(getAsString(oAviso, "A_NOMAPA"));
        aviso.setDomicilioAparato(getAsString(oAviso, "A_DOMAPA"));
        aviso.setCodigoPostalAparato(getAsString(oAviso, "A_DPAPA"));
        aviso.setPoblacionAparato(getAsString(oAviso, "A_POBAPA"));
        aviso.setReferenciaAparato(getAsString(oAviso, "A_REFAPA"));
        aviso.setPersonaContacto(getAsString(oAviso, "A_PERCON"));
        aviso.setTelefonoContacto(getAsString(oAviso, "A_TELCON"));
        aviso.setPisoContacto(getAsString(oAviso, "A_PIS"));
        aviso.setAtrapamiento(getAsBoolean(oAviso, "A_ATR"));
        aviso.setConflictivo(getAsBoolean(oAviso, "A_APACON"));
        if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isPuertasSap() || Company.isAlfonsoCirera() ||
                Company.isPortesPac() || Company.isPuertasJurado() || Company.isSarek() || Company.isMansergas() ||
                Company.isCatalanaGrup() || Company.isRpaAutmatismos())
        {
            aviso.setUrgente(getAsBoolean(oAviso, "A_URG"));
            aviso.setHoraPrevAsistencia(getAsString(oAviso, "A_ASIPRE"));
        }
        aviso.setMotivo(getAsString(oAviso, "A_MOT"));
        if (Company.isBeltran() || Company.isAsmon() || Company.isArcangel() || Company.isBataller()) {
            aviso.setServicio24Horas(getAsBoolean(oAviso, "A_24HAVI"));
        } else {
            aviso.setServicio24Horas(getAsBoolean(oAviso, "A_24H"));
        }
        aviso.setTipoAviso(getAsString(oAviso, "A_PAR"));
        aviso.setFestivo(getAsBoolean(oAviso, "A_FES"));
        aviso.setServicio24Horas2(getAsString(oAviso, "A_24HSER"));
        aviso.setCodigoZona(getAsString(oAviso, "A_CODZON"));
        aviso.setPersonaContacto2(getAsString(oAviso, "A_PERCON2"));
        aviso.setTelefonoContacto2(getAsString(oAviso, "A_TELPERCON2"));
        aviso.setPisoContacto2(getAsString(oAviso, "A_PIS2"));
        aviso.setCargoContacto2(getAsString(oAviso, "A_CARAUT"));
        aviso.setAutoriza(getAsBoolean(oAviso, "A_AUT"));
        aviso.setFechaAutorizacion(getAsDate(oAviso, "A_FECAUT", "A_HORAUT"));
        aviso.setIncidenciaAviso(getAsBoolean(oAviso, "A_INC"));
        aviso.setObservacionesAviso(getAsString(oAviso, "A_OBSAVI"));
        if (Company.isJuber()) {
            aviso.setObservacionesAviso(getAsString(oAviso, "A_OBSAPA"));
        }
        // The download stamp is set to the device's current time, not to a server value.
        aviso.setFechaDescargaFirma(new Date());

        if (Company.isAbelift()) {
            aviso.setTelPersonaContacto(getAsString(oAviso, "A_TELPERCON"));
        }
        repoAvisos.update(aviso);
    }

    /**
     * Downloads externally signed notices in the date range and stores any notice or line not
     * already present. Only items of type "A" are stored, but every item advances progress. The
     * method always returns 0, whether it succeeds or fails.
     */
    public int checkFirmasExternas(String desde, String hasta) {
        try {

            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) {
                return 0;
            }

            String service = getServiceUrl();
            String address = service + "/Firmas/Get";
            RestClient request = new RestClient(address);
            Log.i("SyncData", "Comprobando \u00f3rdenes de trabajo...");

            request.AddParam("desde", desde);
            request.AddParam("hasta", hasta);
            request.AddParam("codigoOperario", codigoOperario);
            request.Execute(RestClient.RequestMethod.GET);
            String sResponse = request.getResponse();
            if (sResponse == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }
            JsonArray aFirmas = JsonParser.parseString(sResponse).getAsJsonArray();
            int total = aFirmas.size();
            if (total == 0) {
                return 0;
            }

            setRange(total);

            for (JsonElement elItem : aFirmas) {
                RepoAvisos repoAvisos = DataContext.getAvisos();
                JsonObject elem = elItem.getAsJsonObject();
                String tipo = getAsString(elem, "Tipo");
                if (StringUtils.isEquals(tipo, "A")) {
                    JsonElement elAviso = elem.get("aviso");
                    JsonElement elLinea = elem.get("linea");
                    JsonObject oAviso = null;
                    JsonObject oLinea = null;
                    if ((elAviso != null) && !elAviso.isJsonNull()) {
                        oAviso = elAviso.getAsJsonObject();
                    }
                    if ((elLinea != null) && !elLinea.isJsonNull()) {
                        oLinea = elLinea.getAsJsonObject();
                    }
                    // Con la fecha evitamos duplicados
                    Date fechaRecepcion = getAsDate(oAviso, "A_FECREC", "A_HORREC");
                    // Procesamos el Aviso
                    String numAviso = getAsString(oLinea, "numAviso");
                    // A notice is matched on both its number and its reception time. An existing
                    // notice is reused as it is and never updated from the server.
                    Aviso aviso = repoAvisos.getByNumAviso(numAviso, fechaRecepcion);
                    boolean isNew = aviso == null;
                    if (isNew) {
                        aviso = new Aviso();
                        // Null "aviso" or "linea" objects are passed on to the getAs helpers. What
                        // they return then is decided by those helpers.
                        procesaAviso(numAviso, fechaRecepcion, oAviso, repoAvisos, aviso);
                    }
                    // Procesamos la línea del Aviso
                    int idLinea = getAsInt(oLinea, "Id");
                    int idPda = getAsInt(oLinea, "IdPda");
                    Date fechaFin = getAsDate(oLinea, "FechaFin", null);
                    // A line is matched on its device id, notice number and end time. Only new
                    // lines are created, and a matched line is left untouched.
                    LineaAviso linea = repoAvisos.getLineaByIdNumAviso(idPda, numAviso, fechaFin);
                    isNew = linea == null;
                    if (isNew) {
                        linea = new LineaAviso();
                        linea.setIdDorderel(idLinea);
                        linea.setDescargada(true);
                        linea.setNumAviso(numAviso);
                        linea.setFechaInicio(getAsDate(oLinea, "FechaInicio", null));
                        linea.setFechaFin(getAsDate(oLinea, "FechaFin", null));
                        linea.setCodigoOperario(codigoOperario);
                        linea.setResolucion(getAsString(oLinea, "Resolucion"));
                        linea.setFinalizado(getAsBoolean(oLinea, "Finalizado"));
                        linea.setIncidenciaFirma(getAsInt(oLinea, "IncidenciaFirma"));
                        linea.setFechaTraspaso(new Date());
                        linea.setAviso(aviso);
                        repoAvisos.update(linea);
                    }
                }
                increment();
            }
        } catch (Exception ex) {
            Log.e("SyncData", ex);
        }

        return 0;
    }

    /**
     * Posts each locally created work order to the server. An order is deleted locally once the
     * server replies "1,", and failed orders stay for the next run.
     */
    private void sendNewOTs() {
        try {
            synchronized (lockNewOt) {
                RepoOrdenesTrabajo repo = DataContext.getOrdenesTrabajo();
                List<OrdenTrabajo> lista = repo.getAllNewSendingPending();
                if (lista.isEmpty()) {
                    return;
                }

                Gson gson = GsonHelper.createNetGson();
                String service = getServiceUrl();
                String address = service + "/OT/AddNew";
                RestClient request = new RestClient(address);
                request.AddHeader("Content-type", "application/json");

                for (OrdenTrabajo ot : lista) {
                    String json = gson.toJson(ot, OrdenTrabajo.class);

                    request.Initialize(service + "/OT/AddNew");
                    request.SetEntity(json);
                    request.Execute(RestClient.RequestMethod.POST);
                    String response = request.getResponse();
                    if ((response != null) && response.startsWith("1,")) {
                        // The local copy is deleted, not marked as sent. If the server stored the
                        // order but the reply was lost, the next run posts it again.
                        DataContext.getOrdenesTrabajo().delete(ot);
                    } else {
                        if (response == null) {
                            response = "Error sending new OT";
                        }
                        Log.w("SyncData", response);
                    }
                }

                // Runs only when the pending list was non-empty, because the early return above
                // skips it.
                if (Company.isReincar()) {
                    syncAparatos();
                }
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Uploads pending work-order lines with their signature images. There are two success forms. A
     * "1,<state>" reply stores the state, resets the tasks and phases, and for some companies
     * refreshes the order. A bare "1" marks the line transferred and then either mails the report
     * or sends photos.
     */
    public void sendOTs() {
        try {
            synchronized (lockOt) {
                RepoOrdenesTrabajo repo = DataContext.getOrdenesTrabajo();
                List<LineaOT> lista = repo.getAllSendingPending();
                if ((lista == null) || lista.isEmpty()) {
                    return;
                }

                Gson gson = GsonHelper.createNetGson();
                String service = getServiceUrl();
                String address = service + "/OT/Update";
                RestClient request = new RestClient(address);
                request.AddHeader("Content-type", "application/json");

                for (LineaOT ot : lista) {
                    String path = Company.getRootPath() + "/ots/O" + ot.getCodigoOperario();
                    String name = String.valueOf(ot.getId()) + ".png";

                    if (Company.isJaDelCampo()) {
                        // For JaDelCampo, images are named after the group id instead of the line
                        // id. getGrupoOT() must not be null.
                        name = ot.getGrupoOT().getId() + ".png";
                    }
                    String json = gson.toJson(ot);
                    request.Initialize(service + "/OT/Update");

                    request.AddPart("data", json);
                    request.AddImage("firmaCliente", path + "_" + name);
                    // The operator images follow the same pattern with _OP1_ and _OP2_ inserted.
                    // For operator 07 and line 15, the files are ots/O07_OP1_15.png and
                    // ots/O07_OP2_15.png.
                    request.AddImage("firmaOperario", path + "_OP1_" + name);
                    request.AddImage("firmaOperario2", path + "_OP2_" + name);
                    request.Execute(RestClient.RequestMethod.POST);
                    String response = request.getResponse();
                    if ((response != null) && response.startsWith("1,")) {
                        DataContext.getOrdenesTrabajo().markAsTraspasado(ot, response.substring(2));
                        if (ot.getListaTrabajos() != null) {
                            for (LineaTrabajoOT trabajo : ot.getListaTrabajos()) {
                                // State 0 is written to every task and phase after a "1," reply.
                                trabajo.setEstado(0);
                                trabajo.setCodigoOperario(ot.getCodigoOperario());
                                DataContext.getOrdenesTrabajo().update(trabajo);
                            }
                        }
                        if (ot.getListaFases() != null) {
                            for (LineaFaseOT fase : ot.getListaFases()) {
                                fase.setEstado(0);
                                DataContext.getOrdenesTrabajo().update(fase);
                            }
                        }
                        if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isCatalanaGrup() || Company.isRpaAutmatismos()) {
                            int idOt = ot.getIdOT();
                            checkOTs(true, idOt);
                        }
                    } else {
                        // A bare "1" fails the startsWith("1,") test above, so it lands in this
                        // branch.
                        if ("1".equals(response)) {
                            DataContext.getOrdenesTrabajo().markAsTraspasado(ot, null);

                            if (Company.enviarPartePorMail(TipoParte.ORDEN_TRABAJO)) {
                                boolean enviado = sendEnviaParte("/OT/EnviaParte", ot.getId(), ot.getCodigoOperario());
                                if (!enviado) {
                                    // Clearing the transfer date here changes only the in-memory
                                    // object; nothing in this method saves it again after
                                    // markAsTraspasado.
                                    ot.setFechaTraspaso(null);
                                }
                            } else {
                                sendFotos();
                            }
                        } else {
                            if (response == null) {
                                response = "Error sending OT";
                            }
                            Log.e("SyncData", response);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("SyncData", ex);
        }
    }

}
