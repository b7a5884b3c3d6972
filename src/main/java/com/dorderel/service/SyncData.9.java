package com.dorderel.service;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoAtrapamientos;
import com.dorderel.data.RepoIncidencias;
import com.dorderel.data.RepoMantenimientoPlus;
import com.dorderel.models.Aparato;
import com.dorderel.models.Atrapamiento;
import com.dorderel.models.Incidencia;
import com.dorderel.models.LineaIncidencia;
import com.dorderel.models.MantenimientoPlus;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.Log;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Date;
import java.util.List;

public class SyncData {

    public int checkNewAtrapamientos(boolean forceAll) {
        int result = 0;
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            // Returning -1 lets callers tell "no connection" apart from "nothing new" (0). On any
            // exception the method returns 0.
            if (!this.hasConnection()){
                return -1;
            }

            RestClient restClient;
            String serviceUrl = this.getServiceUrl();
            String currentMethod = "/Atrapamientos/Get";
            restClient = new RestClient(serviceUrl + currentMethod);

            // A full refresh first sends the pending avisos, so local changes reach the server
            // before its state is pulled.
            if (forceAll)
                sendAvisos();

            Log.i("SyncData", "Comprobando atrapamientos...");

            restClient.AddParam("codigoOperario", codigoOperario);
            restClient.AddParam("forceAll", forceAll ? "true" : "false");
            restClient.Execute(RestClient.RequestMethod.GET);
            String response = restClient.getResponse();
            // A null response gives 0, the same result as an empty list.
            if (response == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }

            // Parse the JSON
            JsonElement jelement = JsonParser.parseString(response);
            JsonArray jArray = jelement.getAsJsonArray();
            int total = jArray.size();
            if (total == 0) {
                result = 0;
            } else {
                // The result counts every entry, deletions and skipped entries included, not only
                // the records added.
                result = total;
                RepoAtrapamientos atrapamientosRepo = DataContext.getAtrapamientos();
                for (JsonElement j2element : jArray) {
                    JsonObject jo = j2element.getAsJsonObject();
                    JsonElement jface = jo.get("favi");
                    JsonObject faviObj = null;
                    if (jface != null && !jface.isJsonNull())
                        faviObj = jface.getAsJsonObject();

                    // "id" identifies the server-side queue entry and is echoed back as serverId.
                    // "type" 1 means new, and any other value is treated as a deletion.
                    int idFavi = jo.get("id").getAsInt();
                    int favType = jo.get("type").getAsInt();

                    // "numatr" wins when present. A_NUMATRAPA in the "favi" object is only the
                    // fallback.
                    String idAtrapamiento = getAsString(jo, "numatr");
                    Date fechaRecepcion = getAsDate(faviObj, "A_FECREC", "A_HORREC");
                    if (idAtrapamiento == null)
                        idAtrapamiento = getAsString(faviObj, "A_NUMATRAPA");

                    // The lookup key uses the reception date as well as the number, so the same
                    // number with a different reception date is treated as a different record.
                    Atrapamiento atrapamiento = atrapamientosRepo.getByNumAtrapamiento(idAtrapamiento, fechaRecepcion);
                    boolean addItem = false;
                    // A type 1 entry without a "favi" object stores nothing, but it is still
                    // acknowledged below with the existing record's id or "-99".
                    if (favType == 1) { // NEW ITEM
                        if (faviObj != null) {
                            addItem = (atrapamiento == null);
                            if (addItem)
                                atrapamiento = new Atrapamiento();

                            atrapamiento.setNumAtrapamiento(idAtrapamiento);
                            atrapamiento.setCodigoOperario(getAsString(faviObj, "A_CODOPE"));
                            atrapamiento.setFechaRecepcion(fechaRecepcion);
                            atrapamiento.setCodigoAparato(getAsString(faviObj, "A_CODAPA"));
                            atrapamiento.setNombreAparato(getAsString(faviObj, "A_NOMAPA"));
                            atrapamiento.setDomicilioAparato(getAsString(faviObj, "A_DOMAPA"));
                            atrapamiento.setCodigoPostalAparato(getAsString(faviObj, "A_DPAPA"));
                            atrapamiento.setPoblacionAparato(getAsString(faviObj, "A_POBAPA"));
                            atrapamiento.setReferenciaAparato(getAsString(faviObj, "A_REFAPA"));
                            atrapamiento.setNumIncidenciaMetro(getAsString(faviObj, "A_ATRAPAMF"));
                            atrapamiento.setObservaciones(getAsString(faviObj, "A_DESATRAPA"));
                            atrapamiento.setFechaLlegada(getAsDate(faviObj, "A_FECLLEG", "A_HORLLEG"));
                            atrapamiento.setFechaFin(getAsDate(faviObj, "A_FECFINRES", "A_HORFINRES"));

                            // sync codigo aparato
                            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(atrapamiento.getCodigoAparato());
                            if (aparato == null) {
                                syncAparato(atrapamiento.getCodigoAparato(), null);
                                aparato = DataContext.getAparatos().getByCodigoAparato(atrapamiento.getCodigoAparato());
                            }
                            // Local equipment data overrides the address fields set above, and it
                            // also fills station, line, number and lot from equipment fields with
                            // other names.
                            if (aparato != null) {
                                atrapamiento.setNombreAparato(aparato.getNombreAparato());
                                atrapamiento.setDomicilioAparato(aparato.getDomicilioAparato());
                                atrapamiento.setCodigoPostalAparato(aparato.getCodigoPostalAparato());
                                atrapamiento.setPoblacionAparato(aparato.getPoblacionAparato());
                                atrapamiento.setReferenciaAparato(aparato.getReferenciaAparato());
                                atrapamiento.setRae(aparato.getNumRAE());
                                atrapamiento.setEstacion(aparato.getGrupoTractor());
                                atrapamiento.setLinea(aparato.getGuiasCabina());
                                atrapamiento.setNumAparato(aparato.getTipoSuspension());
                                atrapamiento.setLote(aparato.getGuiasContrapeso());
                            }

                            atrapamientosRepo.update(atrapamiento);
                            // Only newly created records raise a notification. Updates are stored
                            // without one.
                            if (addItem)
                                createNotification(atrapamiento);
                        }
                    }
                    else {// DELETED ITEM
                        if (atrapamiento != null)
                            atrapamientosRepo.delete(atrapamiento);
                    }

                    // The server is told about every entry it sent, including deletions and type 1
                    // entries without a "favi" object; "-99" stands for no local record, for
                    // example a deletion of a record this device never had.
                    restClient.Initialize(serviceUrl + "/Atrapamientos/Check");
                    restClient.AddParam("serverId", String.valueOf(idFavi));
                    restClient.AddParam("clientId", atrapamiento != null ? String.valueOf(atrapamiento.getId()) : "-99");
                    restClient.Execute(RestClient.RequestMethod.POST);
                }
            }
        }
        catch (Exception ex)
        {
            Log.w("SyncData", ex);
            result = 0;
        }
        return result;
    }

    public int checkNewSupervisiones(boolean forceAll) {
        int result = 0;
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            // This method skips when there is no operator code, unlike checkNewAtrapamientos,
            // which checks the connection instead.
            if (codigoOperario == null)
                return result;

            RestClient restClient;
            String serviceUrl = this.getServiceUrl();
            String currentMethod = "/Supervisiones/Get";
            restClient = new RestClient(serviceUrl + currentMethod);

            Log.i("SyncData", "Comprobando Supervisiones Aparato...");
            restClient.AddParam("codigoOperario", codigoOperario);
            restClient.AddParam("forceAll", forceAll ? "true" : "false");
            restClient.Execute(RestClient.RequestMethod.GET);
            String response = restClient.getResponse();
            if (response == null) {
                Log.w("SyncData", "null response!");
                return result;
            }

            // Parse the JSON
            JsonElement jelement = JsonParser.parseString(response);
            JsonArray jArray = jelement.getAsJsonArray();
            int total = jArray.size();
            if (total == 0) {
                result = 0;
            } else {
                // The progress range is set to the number of entries, and increment() runs once
                // per entry, deletions included.
                setRange(total);
                RepoMantenimientoPlus mantenimientosRepo = DataContext.getMantenimientosPlus();
                String currentOperario = DorderelApplication.getCodigoOperario();
                if (forceAll)
                    mantenimientosRepo.deleteAllActive(currentOperario);
                int totalNewItems = 0;
                for (JsonElement j2element : jArray) {
                    JsonObject jo = j2element.getAsJsonObject();
                    int idFavi = jo.get("id").getAsInt();
                    int favType = jo.get("type").getAsInt();
                    int idEng = jo.get("idEng").getAsInt();

                    // Records are matched by idEng, the supervision id, not by the queue entry id.
                    MantenimientoPlus mantenimientoPlus = mantenimientosRepo.getByIdSupervision(idEng);
                    if (favType == 1 || favType == 2) { // NEW ITEM or UPDATED ITEM
                        JsonElement jface = jo.get("feng");
                        JsonObject engObj = null;
                        if (jface != null && !jface.isJsonNull())
                            engObj = jface.getAsJsonObject();

                        if (engObj != null) {
                            if (mantenimientoPlus == null) mantenimientoPlus = new MantenimientoPlus();
                            mantenimientoPlus.setIdSupervision(idEng);
                            mantenimientoPlus.setEjercicio(getAsInt(engObj, "L_EJEENG"));
                            mantenimientoPlus.setMes(getAsInt(engObj, "L_MESENG"));
                            mantenimientoPlus.setCodigoOperario(currentOperario);
                            mantenimientoPlus.setCodigoAparato(getAsString(engObj, "L_CODAPA"));
                            mantenimientoPlus.setNombreAparato(getAsString(engObj, "L_NOMAPA"));
                            mantenimientoPlus.setDomicilioAparato(getAsString(engObj, "L_DOMAPA"));
                            mantenimientoPlus.setCodigoPostalAparato(getAsString(engObj, "L_DPAPA"));
                            mantenimientoPlus.setPoblacionAparato(getAsString(engObj, "L_POBAPA"));
                            mantenimientoPlus.setReferenciaAparato(getAsString(engObj, "L_REFAPA"));
                            mantenimientoPlus.setPersonaContacto(getAsString(engObj, "L_NOMCON"));
                            mantenimientoPlus.setTelefonoContacto(getAsString(engObj, "L_TELCON"));
                            mantenimientoPlus.setPisoContacto(getAsString(engObj, "L_PISCON"));
                            // The entry type (1 new, 2 updated) is stored as the registration
                            // type.
                            mantenimientoPlus.setTipoAlta(favType);
                            mantenimientoPlus.setTipoAparato(getAsString(engObj, "L_TIPAPA"));
                            mantenimientoPlus.setCodigoZona(getAsString(engObj, "L_CODZON"));
                            mantenimientoPlus.setFechaProximaSupervision(getAsDate(engObj, "L_FECPROENG", null));

                            mantenimientosRepo.update(mantenimientoPlus);
                        }
                        // Types 1 and 2 are counted even when "feng" is absent and nothing is
                        // stored, so the notification count and the returned value can exceed what
                        // was saved.
                        totalNewItems++;
                    } else {// DELETED ITEM
                        if (mantenimientoPlus != null)
                            mantenimientosRepo.delete(mantenimientoPlus);
                    }

                    restClient.Initialize(serviceUrl + "/Supervisiones/Check");
                    restClient.AddParam("serverId", String.valueOf(idFavi));
                    restClient.AddParam("clientId", mantenimientoPlus != null ? String.valueOf(mantenimientoPlus.getId()) : "-99");
                    restClient.Execute(RestClient.RequestMethod.POST);

                    increment();
                }

                if (totalNewItems > 0)
                    createNotification(totalNewItems, false);
                result = totalNewItems;
            }
        }
        catch (Exception ex)
        {
            Log.w("SyncData", ex);
            result = 0;
        }
        return result;
    }

    public int checkNewMantenimientoPlus(String idAviso) {
        int result = 0;
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return result;

            RestClient restClient;
            String serviceUrl = this.getServiceUrl();
            String currentMethod = "/MantenimientoPlus/Get";
            restClient = new RestClient(serviceUrl + currentMethod);

            Log.i("SyncData", "Comprobando Mantenimientos Plus...");
            restClient.AddParam("codigoOperario", codigoOperario);
            // Without idAviso the server is asked for all of the operator's items; with it, only
            // that item is requested.
            if (!StringUtils.isEmpty(idAviso))
                restClient.AddParam("idMantenimiento", idAviso);
            restClient.Execute(RestClient.RequestMethod.GET);
            String response = restClient.getResponse();
            if (response == null) {
                Log.w("SyncData", "null response!");
                return result;
            }

            // Parse the JSON
            JsonElement jelement = JsonParser.parseString(response);
            JsonArray jArray = jelement.getAsJsonArray();
            int total = jArray.size();
            if (total == 0) {
                result = 0;
            } else {
                result = total;
                setRange(total);
                RepoMantenimientoPlus mantenimientosRepo = DataContext.getMantenimientosPlus();
                for (JsonElement j2element : jArray) {
                    JsonObject jo = j2element.getAsJsonObject();
                    // Records are matched on A_ID. If A_ID is missing, getAsInt's value for an
                    // absent field is used as the key.
                    MantenimientoPlus mantenimientoPlus = mantenimientosRepo.getByIdDorderel(getAsInt(jo, "A_ID"));
                    boolean addItem = (mantenimientoPlus == null);
                    if (addItem)
                        mantenimientoPlus = new MantenimientoPlus();
                    mantenimientoPlus.setIdDorderel(getAsInt(jo, "A_ID"));
                    mantenimientoPlus.setNumAviso(getAsString(jo, "A_NUMAVI"));
                    mantenimientoPlus.setCodigoOperario(getAsString(jo, "A_CODOPE"));
                    mantenimientoPlus.setFechaAviso(getAsDate(jo, "A_FECREC", "A_HORREC"));
                    mantenimientoPlus.setCodigoAparato(getAsString(jo, "A_CODAPA"));
                    mantenimientoPlus.setNombreAparato(getAsString(jo, "A_NOMAPA"));
                    mantenimientoPlus.setDomicilioAparato(getAsString(jo, "A_DOMAPA"));
                    mantenimientoPlus.setCodigoPostalAparato(getAsString(jo, "A_DPAPA"));
                    mantenimientoPlus.setPoblacionAparato(getAsString(jo, "A_POBAPA"));
                    mantenimientoPlus.setReferenciaAparato(getAsString(jo, "A_REFAPA"));
                    mantenimientoPlus.setPersonaContacto(getAsString(jo, "A_PERCON"));
                    mantenimientoPlus.setTelefonoContacto(getAsString(jo, "A_TELCON"));
                    mantenimientoPlus.setPisoContacto(getAsString(jo, "A_PIS"));
                    mantenimientoPlus.setConflictivo(getAsBoolean(jo, "A_APACON"));
                    mantenimientoPlus.setMotivo(getAsString(jo, "A_MOT"));
                    mantenimientoPlus.setFestivo(getAsBoolean(jo, "A_FES"));
                    mantenimientoPlus.setServicio24Horas2(getAsString(jo, "A_24HSER"));
                    mantenimientoPlus.setCodigoZona(getAsString(jo, "A_CODZON"));
                    mantenimientoPlus.setIncidenciaAviso(getAsBoolean(jo, "A_INC"));
                    Date endTime = getAsDate(jo, "A_FECSOL", "A_HORSOL");

                    // A missing local end date is always replaced by the server's. An existing end
                    // date is overwritten only while the record has no finalized lines, so local
                    // finalized work keeps its own end date.
                    if (mantenimientoPlus.getFechaFin() == null)
                        mantenimientoPlus.setFechaFin(endTime);
                    else if (mantenimientoPlus.getFechaFin() != null && !mantenimientosRepo.HasFinalizedLines(mantenimientoPlus.getId()))
                        mantenimientoPlus.setFechaFin(endTime);

                    // An existing record that is still open loses its read date, so it shows again
                    // as unread after the refresh.
                    if (!addItem && mantenimientoPlus.getFechaFin() == null)
                        mantenimientoPlus.setFechaLectura(null);

                    // The transfer date is stamped on every refresh, whether the record is new or
                    // updated.
                    mantenimientoPlus.setFechaTraspaso(new Date());

                    mantenimientosRepo.update(mantenimientoPlus);
                    if (addItem)
                        createNotification(mantenimientoPlus);

                    increment();
                }
            }
        }
        catch (Exception ex)
        {
            Log.w("SyncData", ex);
            result = 0;
        }
        return result;
    }

    private void sendNewIncidencias()
    {
        try {
            RepoIncidencias rep = DataContext.getIncidencias();
            List<Incidencia> pendientes = rep.getAllNewSendingPending();
            if (pendientes.isEmpty())
                return;

            Gson gson = GsonHelper.createNetGson();
            String serviceUrl = this.getServiceUrl();
            String serviceMethod = "/IncidenciasPDA/AddNew";
            RestClient restClient = new RestClient(serviceUrl + serviceMethod);
            restClient.AddHeader("Content-type", "application/json");
            String response;
            for (Incidencia inc : pendientes) {
                String data = gson.toJson(inc, Incidencia.class);
                restClient.Initialize(serviceUrl + serviceMethod);
                restClient.SetEntity(data);
                restClient.Execute(RestClient.RequestMethod.POST);
                response = restClient.getResponse();
                // The response format is "<code>,<number>". Code 1 keeps the item open, so the end
                // date is cleared; code 2 means the server closed it, so it is ended now. Any
                // other reply leaves the item pending so it is sent again next time.
                if (response != null && response.startsWith("1,")) {
                    // substring(2) drops the two-character "1," or "2," prefix, so "1,1234" gives
                    // "1234".
                    inc.setNumIncidencia(response.substring(2));
                    inc.setFechaFin(null);
                    inc.setFechaTraspaso(new Date());
                    rep.update(inc);
                } else if (response != null && response.startsWith("2,")) {
                    inc.setNumIncidencia(response.substring(2));
                    inc.setFechaFin(new Date());
                    inc.setFechaTraspaso(new Date());
                    rep.update(inc);
                } else {
                    if (response == null)
                        response = "Error sending new Incidencia";
                    Log.w("SyncData", response);
                }
            }
        }
        catch (Exception ex)
        {
            Log.w("SyncData", ex);
        }
    }

    private void sendIncidenciasReaded()
    {
        try {
            RepoIncidencias rep = DataContext.getIncidencias();
            List<Incidencia> pendientes = rep.getMarkAsReadedSendingPending();
            if (pendientes.isEmpty())
                return;

            String codigoOperario = DorderelApplication.getCodigoOperario();
            String serviceUrl = this.getServiceUrl();
            String serviceMethod = "/IncidenciasPDA/MarkAsReaded";
            RestClient restClient = new RestClient(serviceUrl + serviceMethod);
            String response;
            for (Incidencia inc : pendientes) {
                restClient.Initialize(serviceUrl + serviceMethod);
                restClient.AddParam("numInc", inc.getNumIncidencia());
                restClient.AddParam("readedDate", StringUtils.getStringDateTime(inc.getFechaLectura()));
                restClient.AddParam("codigoOperario", codigoOperario);
                restClient.Execute(RestClient.RequestMethod.POST);
                response = restClient.getResponse();
                // Only the exact reply "1" marks the read state as sent. Anything else leaves it
                // pending for the next run.
                if ("1".equals(response)) {
                    inc.setMarcaLecturaTraspasada(true);
                    rep.update(inc);
                } else {
                    if (response == null)
                        response = "Error sending Incidencia as readed";
                    Log.w("SyncData", response);
                }
            }
        }
        catch (Exception ex)
        {
            Log.w("SyncData", ex);
        }
    }

    private void sendIncidencias()
    {
        try {
            RepoIncidencias rep = DataContext.getIncidencias();
            List<LineaIncidencia> pendientes = rep.getAllSendingPending();
            if (pendientes.isEmpty())
                return;

            Gson gson = GsonHelper.createNetGson();
            String serviceUrl = this.getServiceUrl();
            String serviceMethod = "/IncidenciasPDA/Update";
            RestClient restClient = new RestClient(serviceUrl + serviceMethod);
            restClient.AddHeader("Content-type", "application/json");
            String response;
            for (LineaIncidencia inc : pendientes) {
                // The file names must match the ones the signature screens write:
                // "I<operator>_<id>.png" for the customer, and the _OP1_/_OP2_ variants for the
                // two operators. For example, operator 7 and id 42 give I7_42.png, I7_OP1_42.png
                // and I7_OP2_42.png.
                String incidenciasPath = Company.getRootPath() + "/incidencias";
                String currentOperario = "I" + inc.getCodigoOperario();
                String fileName = inc.getId() + ".png";
                String signatureFilePath = incidenciasPath + "/" + currentOperario + "_" + fileName;
                String signatureFileOp1 = currentOperario + "_OP1_" + fileName;
                String signatureFileOp1Path = incidenciasPath + "/" + signatureFileOp1;
                String signatureFileOp2 = currentOperario + "_OP2_" + fileName;
                String signatureFileOp2Path = incidenciasPath + "/" + signatureFileOp2;

                String data = gson.toJson(inc, LineaIncidencia.class);
                restClient.Initialize(serviceUrl + serviceMethod);
                restClient.AddPart("data", data);
                restClient.AddImage("firmaCliente", signatureFilePath);
                restClient.AddImage("firmaOperario", signatureFileOp1Path);
                restClient.AddImage("firmaOperario2", signatureFileOp2Path);
                restClient.Execute(RestClient.RequestMethod.POST);
                response = restClient.getResponse();
                if (response != null && response.startsWith("1,")) {
                    inc.setNumIncidencia(response.substring(2));
                    inc.setFechaTraspaso(new Date());
                    // The reminders for the line are marked as sent only after the server confirms
                    // the line.
                    rep.updateTraspasado(inc);
                    if (inc.getRecordatorios() != null && !inc.getRecordatorios().isEmpty()) {
                        DataContext.getRecordatorios().markAsSended("I", inc.getId());
                    }
                } else {
                    if (response == null)
                        response = "Error sending Incidencia";
                    Log.w("SyncData", response);
                }
            }
        }
        catch (Exception ex)
        {
            Log.w("SyncData", ex);
        }
    }

    public void resyncAllIncidenciasPending() {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return;
            RepoIncidencias incidenciasRepo = DataContext.getIncidencias();
            // Only the operator's active incidencias are checked. Each request reuses the same
            // client after Initialize.
            List<Incidencia> pendientes = incidenciasRepo.getAllActive(codigoOperario);
            int total = pendientes.size();
            if (total == 0)
                return;

            setRange(total);
            String serviceUrl = this.getServiceUrl();
            String serviceMethod = "/IncidenciasPDA/SyncState";
            RestClient restClient = new RestClient(serviceUrl + serviceMethod);
            String response;
            for (Incidencia inc : pendientes) {
                // Items still numbered "ALTA" are skipped but still counted for progress.
                if (StringUtils.isEquals(inc.getNumIncidencia(), "ALTA")){
                    increment();
                    continue;
                }
                restClient.Initialize(serviceUrl + serviceMethod);
                restClient.AddParam("numInc", inc.getNumIncidencia());
                restClient.AddParam("codigoOperario", codigoOperario);
                restClient.Execute(RestClient.RequestMethod.GET);
                response = restClient.getResponse();
                // The text after "1," is stored as the new state.
                if (response != null && response.startsWith("1,")) {
                    incidenciasRepo.updateEstado(inc, response.substring(2));
                } else {
                    if (response == null)
                        response = "Error syncronizing incidencia";
                    Log.w("SyncData", response);
                }
                increment();
            }
        }
        catch (Exception ex)
        {
            Log.w("SyncData", ex);
        }
    }

}
