package com.dorderel.service;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoRepasos;
import com.dorderel.data.RepoTareas;
import com.dorderel.models.LineaRepaso;
import com.dorderel.models.MessageResult;
import com.dorderel.models.MovimientoStock;
import com.dorderel.models.Repaso;
import com.dorderel.models.Tarea;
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

/**
 * Pulls work orders (repasos, incidencias, tareas) from the server into the local DataContext and
 * pushes local changes back; every method catches all exceptions and only logs them, so one failed
 * sync never throws to the caller.
 */
public class SyncData {

    /**
     * Posts each pending MessageResult one at a time; a message is stamped with FechaTraspaso only
     * when the server answers exactly "1", so anything else leaves it pending and it is sent again
     * on the next run.
     */
    private void sendMessages() {
        try {
            List<MessageResult> messages = DataContext.getMessages().getAllSendingPending();
            if (messages.isEmpty())
                return;

            Gson gson = GsonHelper.createNetGson();
            String serverUrl = getServiceUrl();
            String fullUrl = serverUrl + "/Messages/Update";

            RestClient restClient = new RestClient(fullUrl);
            restClient.AddHeader("Content-type", "application/json");

            for (MessageResult message : messages) {
                String jsonMessage = gson.toJson(message, MessageResult.class);

                // Initialize is called for every item because one RestClient is reused across the
                // loop; without it, the previous item's entity and response would carry over into
                // the next request.
                restClient.Initialize(fullUrl);
                restClient.SetEntity(jsonMessage);
                restClient.Execute(RestClient.RequestMethod.POST);

                String response = restClient.getResponse();
                if ("1".equals(response)) {
                    message.setFechaTraspaso(new Date());
                    DataContext.getMessages().update(message);
                } else {
                    // A null response means no answer was read; it is replaced by a fixed text so
                    // the warning log always has a message.
                    if (response == null)
                        response = "Error sending messages";

                    Log.w("SyncData", response);
                }
            }
        } catch (Exception exception) {
            Log.w("SyncData", exception);
        }
    }

    /**
     * Pulls incidencias for the current operator, optionally filtered by numInc, and merges them
     * into the local Repaso table. Returns the number of entries the server sent, not the number
     * stored; 0 covers no operator, no response, an empty list and any failure.
     */
    public int syncIncidenciaMetro(String numInc) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return 0;

            String getUrl = getServiceUrl() + "/Incidencias/Get";
            RestClient restClient = new RestClient(getUrl);

            Log.i("SyncData", "Comprobando incidencias...");
            restClient.AddParam("codigoOperario", codigoOperario);
            restClient.AddParam("numInc", numInc);
            restClient.Execute(RestClient.RequestMethod.GET);
            String response = restClient.getResponse();

            if (response == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }

            // The response must be a JSON array; an object or malformed text throws and lands in
            // the catch, which returns 0.
            JsonArray jsonObjects = JsonParser.parseString(response).getAsJsonArray();
            int total = jsonObjects.size();

            if (total == 0)
                return 0;

            RepoRepasos repoRepasos = DataContext.getRepasos();

            for (JsonElement elementoJson : jsonObjects) {
                JsonObject jsonObject = elementoJson.getAsJsonObject();
                // "favi" holds the full record; a missing key or a JSON null both give a null
                // fullObject.
                JsonElement jsonRepaso = jsonObject.get("favi");
                JsonObject fullObject = jsonRepaso != null && !jsonRepaso.isJsonNull() ? jsonRepaso.getAsJsonObject() : null;
                // "type" 1 means create or update; any other value means the entry was withdrawn
                // from this operator.
                int type = jsonObject.get("type").getAsInt();
                String numRepaso = getAsString(jsonObject, "numrepaso");

                // When the top-level "numrepaso" is absent, the incidencia number inside the full
                // record is used as the key.
                if (numRepaso == null)
                    numRepaso = getAsString(fullObject, "I_NUMINC");

                Repaso repaso = repoRepasos.getByNumRepaso(numRepaso);

                if (type == 1) {
                    // A create/update entry without a full record has nothing to copy, so it is
                    // skipped rather than clearing fields.
                    if (fullObject == null)
                        continue;

                    boolean isNewRepaso = (repaso == null);
                    if (isNewRepaso)
                        repaso = new Repaso();

                    repaso.setNumRepaso(numRepaso);
                    repaso.setCodigoOperario(codigoOperario);
                    repaso.setFechaRepaso(getAsDate(fullObject,"I_FECHA", "I_HORREC"));
                    repaso.setCodigoAparato(getAsString(fullObject,"I_CODAPA"));
                    repaso.setNombreAparato(getAsString(fullObject,"I_NOMAPA"));
                    repaso.setDomicilioAparato(getAsString(fullObject,"I_DOMAPA"));
                    repaso.setReferenciaAparato(getAsString(fullObject,"I_NUMAPA"));
                    repaso.setNumIncidencia(getAsString(fullObject,"I_INCMF"));
                    repaso.setPersonaContacto(getAsString(fullObject,"I_DESMET"));
                    repaso.setTelefonoContacto(getAsString(fullObject,"I_CODMET"));
                    repaso.setPisoContacto(getAsString(fullObject,"I_LOTAPA"));
                    repaso.setAtrapamiento(getAsBoolean(fullObject,"I_ATR"));
                    repaso.setMotivo(getAsString(fullObject,"I_DESINC"));
                    // I_PAR is stored as the text flag "S" or "N", while the other booleans are
                    // stored as booleans.
                    repaso.setTipoAviso(getAsBoolean(fullObject,"I_PAR") ? "S" : "N");
                    repaso.setServicio24Horas(getAsBoolean(fullObject,"I_REP48"));
                    repaso.setFestivo(getAsBoolean(fullObject,"I_REP8"));
                    repaso.setTipoIncidencia(getAsString(fullObject,"I_MF2"));
                    repaso.setTipoAvisoList(getAsString(fullObject,"I_CODTIP"));

                    Date fechaFin = getAsDate(fullObject,"I_FECFIN","I_HORFIN");

                    // FechaFin is taken from the server when the local value is empty, or when it
                    // is set but no archived lines exist yet; once lines are archived, the local
                    // end date is kept.
                    if (repaso.getFechaFin() == null) {
                        repaso.setFechaFin(fechaFin);
                    } else if (repaso.getFechaFin() != null && repoRepasos.getNumArchivedLines(repaso.getId()) <= 0) {
                        repaso.setFechaFin(fechaFin);
                    }

                    // Only new records and records still without an end date are saved and
                    // notified, so closed incidencias are not reopened or announced again.
                    // Existing records that keep a local end date get their field changes in
                    // memory only.
                    if (isNewRepaso || repaso.getFechaFin() == null) {
                        repoRepasos.update(repaso);
                        createNotification(repaso);
                    }
                } else {
                    if (repaso != null) {
                        // A withdrawn record that already has archived lines is kept but
                        // reassigned to operator "*" so that history survives; without archived
                        // lines it is deleted outright.
                        if (repoRepasos.getNumArchivedLines(repaso.getId()) > 0) {
                            repaso.setCodigoOperario("*");
                            repoRepasos.update(repaso);
                        } else {
                            repoRepasos.delete(repaso);
                        }
                    }
                }
            }

            return total;
        } catch (Exception exception) {
            Log.e("SyncData", exception);
            return 0;
        }
    }

    /**
     * Same merge as syncIncidenciaMetro but for repasos, using the R_ field names. Each entry is
     * then acknowledged to the server, and the related aparato and contactos are refreshed.
     * Returns the number of entries received.
     */
    public int checkNewRepasos() {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return 0;

            String getUrl = getServiceUrl() + "/Repasos/Get";
            RestClient restClient = new RestClient(getUrl);

            Log.i("SyncData", "Comprobando repasos...");
            restClient.AddParam("codigoOperario", codigoOperario);

            restClient.Execute(RestClient.RequestMethod.GET);
            String response = restClient.getResponse();

            if (response == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }

            JsonArray jsonObjects = JsonParser.parseString(response).getAsJsonArray();
            int total = jsonObjects.size();

            if (total == 0)
                return 0;

            String checkUrl = getServiceUrl() + "/Repasos/Check";
            RepoRepasos repoRepasos = DataContext.getRepasos();

            for (JsonElement elementoJson : jsonObjects) {
                JsonObject jsonObject = elementoJson.getAsJsonObject();
                JsonElement jsonRepaso = jsonObject.get("favi");
                JsonObject fullObject = jsonRepaso != null && !jsonRepaso.isJsonNull() ? jsonRepaso.getAsJsonObject() : null;
                // The server-side id is read before the merge because the acknowledgement below
                // needs it even when the entry is skipped.
                int serverId = jsonObject.get("id").getAsInt();
                int type = jsonObject.get("type").getAsInt();
                String numRepaso = getAsString(jsonObject, "numrepaso");

                if (numRepaso == null)
                    numRepaso = getAsString(fullObject, "R_NUMREP");

                Repaso repaso = repoRepasos.getByNumRepaso(numRepaso);

                if (type == 1) {
                    if (fullObject != null) {
                        boolean newRepaso = repaso == null;

                        if (newRepaso)
                            repaso = new Repaso();

                        repaso.setNumRepaso(numRepaso);
                        repaso.setCodigoOperario(codigoOperario);
                        repaso.setFechaRepaso(getAsDate(fullObject,"R_FECREC", "R_HORREC"));
                        repaso.setCodigoAparato(getAsString(fullObject,"R_CODAPA"));
                        repaso.setNombreAparato(getAsString(fullObject,"R_NOMAPA"));
                        repaso.setDomicilioAparato(getAsString(fullObject,"R_DOMAPA"));
                        repaso.setCodigoPostalAparato(getAsString(fullObject,"R_DPAPA"));
                        repaso.setPoblacionAparato(getAsString(fullObject,"R_POBAPA"));
                        repaso.setReferenciaAparato(getAsString(fullObject,"R_REFAPA"));
                        repaso.setPersonaContacto(getAsString(fullObject,"R_PERCON"));
                        repaso.setTelefonoContacto(getAsString(fullObject,"R_TELPERCON"));
                        repaso.setPisoContacto(getAsString(fullObject,"R_PIS"));
                        repaso.setAtrapamiento(getAsBoolean(fullObject,"R_ATR"));
                        repaso.setConflictivo(getAsBoolean(fullObject,"R_APACON"));
                        repaso.setMotivo(getAsString(fullObject,"R_MOT"));
                        repaso.setServicio24Horas(getAsBoolean(fullObject,"R_24H"));
                        repaso.setTipoAviso(getAsString(fullObject,"R_PAR"));
                        repaso.setFestivo(getAsBoolean(fullObject,"R_FES"));

                        // Short R_TIP codes are expanded to "code - label" for display; unknown
                        // codes and null pass through unchanged.
                        String tipoAviso = getAsString(fullObject,"R_TIP");

                        if (tipoAviso != null) {
                            switch (tipoAviso) {
                                case "HN":
                                    tipoAviso = "HN - Horario Normal";
                                    break;

                                case "24":
                                    tipoAviso = "24 - 24 Horas";
                                    break;

                                case "SA":
                                    tipoAviso = "SA - Sábados";
                                    break;

                                case "DO":
                                    tipoAviso = "DO - Domingos";
                                    break;

                                case "FE":
                                    tipoAviso = "FE - Festivos";
                                    break;
                            }
                        }

                        repaso.setTipoAvisoList(tipoAviso);

                        Date fechaFin = getAsDate(fullObject,"R_FECSOL", "R_HORSOL");

                        if (repaso.getFechaFin() == null) {
                            repaso.setFechaFin(fechaFin);
                        } else if (repaso.getFechaFin() != null && repoRepasos.getNumArchivedLines(repaso.getId()) <= 0) {
                            repaso.setFechaFin(fechaFin);
                        }

                        // Unlike the incidencia path, every repaso with a full record is saved and
                        // notified, whether or not it is closed.
                        repoRepasos.update(repaso);
                        createNotification(repaso);
                    }
                } else {
                    if (repaso != null) {
                        if (repoRepasos.getNumArchivedLines(repaso.getId()) > 0) {
                            repaso.setCodigoOperario("*");
                            repoRepasos.update(repaso);
                        } else {
                            repoRepasos.delete(repaso);
                        }
                    }
                }

                // Every entry is acknowledged, even skipped ones. clientId "-99" marks entries
                // that have no local record, such as a deletion of an unknown repaso or a create
                // without a full record.
                restClient.Initialize(checkUrl);
                restClient.AddParam("serverId", String.valueOf(serverId));
                restClient.AddParam("clientId", repaso != null ? String.valueOf(repaso.getId()) : "-99");
                restClient.Execute(RestClient.RequestMethod.POST);

                // After a delete, repaso still refers to the removed object, so aparato and
                // contactos are refreshed for it as well.
                if (repaso != null) {
                    syncAparato(repaso.getCodigoAparato(), null);
                    checkContactos(repaso.getCodigoAparato(), false, 0);
                }
            }

            return total;
        } catch (Exception exception) {
            Log.w("SyncData", exception);
            return 0;
        }
    }

    /**
     * Uploads repasos created on the device. The server replies "1,<number>", and that number
     * replaces the local NumRepaso. For example, "1,4521" stores "4521".
     */
    private void sendNewRepasos() {
        try {
            List<Repaso> repasos = DataContext.getRepasos().getAllNewSendingPending();
            if (repasos.isEmpty())
                return;

            Gson gson = GsonHelper.createNetGson();
            String serverUrl = getServiceUrl();
            String fullUrl = serverUrl + "/Repasos/AddNew";

            // For this company the same calls go to the Incidencias controller; only the path
            // segment changes.
            if (Company.isErsce())
                fullUrl = fullUrl.replace("Repasos", "Incidencias");

            RestClient restClient = new RestClient(fullUrl);
            restClient.AddHeader("Content-type", "application/json");

            for (Repaso lineaRepaso : repasos) {
                String jsonLineaRepaso = gson.toJson(lineaRepaso, Repaso.class);

                restClient.Initialize(fullUrl);
                restClient.SetEntity(jsonLineaRepaso);
                restClient.Execute(RestClient.RequestMethod.POST);

                String response = restClient.getResponse();

                if (response != null && response.startsWith("1,")) {
                    lineaRepaso.setNumRepaso(response.substring(2));
                    // FechaFin is cleared after a successful upload, so a later pull can set it
                    // again from the server record.
                    lineaRepaso.setFechaFin(null);
                    lineaRepaso.setFechaTraspaso(new Date());
                    DataContext.getRepasos().update(lineaRepaso);
                } else {
                    if (response == null)
                        response = "Error sending new Repaso";

                    Log.w("SyncData", response);
                }
            }
        } catch (Exception exception) {
            Log.w("SyncData", exception);
        }
    }

    /**
     * Reports read marks. The flag is set only after a "1" reply, so failed marks are retried. The
     * called date is sent only for the Incidencias variant.
     */
    private void sendRepasosReaded() {
        try {
            List<Repaso> repasos = DataContext.getRepasos().getMarkAsReadedSendingPending();
            if (repasos.isEmpty())
                return;

            String codigoOperario = DorderelApplication.getCodigoOperario();
            String serverUrl = getServiceUrl() + "/Repasos/MarkAsReaded";
            boolean isErsce = Company.isErsce();

            if (isErsce)
                serverUrl = serverUrl.replace("Repasos", "Incidencias");

            RestClient restClient = new RestClient(serverUrl);

            for (Repaso repaso : repasos) {
                restClient.Initialize(serverUrl);
                restClient.AddParam("numRepaso", repaso.getNumRepaso());
                restClient.AddParam("readedDate", StringUtils.getStringDateTime(repaso.getFechaLectura()));

                if (isErsce)
                    restClient.AddParam("calledDate", StringUtils.getStringDateTime(repaso.getFechaLlamada()));

                restClient.AddParam("codigoOperario", codigoOperario);
                restClient.Execute(RestClient.RequestMethod.POST);

                String response = restClient.getResponse();

                if ("1".equals(response)) {
                    repaso.setMarcaLecturaTraspasada(true);
                    DataContext.getRepasos().update(repaso);
                } else {
                    if (response == null)
                        response = "Error sending Repaso as readed";

                    Log.w("SyncData", response);
                }
            }
        } catch (Exception exception) {
            Log.w("SyncData", exception);
        }
    }

    /**
     * Uploads completed repaso lines as multipart data plus up to three signature images, whose
     * paths are built from operator and line id. For example, operator 7 and id 12 give
     * ".../repasos/R7_12.png", "..._OP1_12.png" and "..._OP2_12.png".
     */
    private void sendRepasos() {
        try {
            List<LineaRepaso> pending = DataContext.getRepasos().getAllSendingPending();
            if (pending.isEmpty())
                return;

            Gson gson = GsonHelper.createNetGson();
            String serverUrl = getServiceUrl();
            String fullUrl = serverUrl + "/Repasos/Update";

            if (Company.isErsce())
                fullUrl = fullUrl.replace("Repasos", "Incidencias");

            RestClient restClient = new RestClient(fullUrl);
            restClient.AddHeader("Content-type", "application/json");

            for (LineaRepaso lineaRepaso : pending) {
                String imagesRootPath = Company.getRootPath() + "/repasos/R" + lineaRepaso.getCodigoOperario();
                String imagesFileName = lineaRepaso.getId() + ".png";
                String jsonLineaRepaso = gson.toJson(lineaRepaso, LineaRepaso.class);

                restClient.Initialize(fullUrl);
                restClient.AddPart("data", jsonLineaRepaso);
                restClient.AddImage("firmaCliente", imagesRootPath + "_" + imagesFileName);
                restClient.AddImage("firmaOperario", imagesRootPath + "_" + "OP1_" + imagesFileName);
                restClient.AddImage("firmaOperario2", imagesRootPath + "_" + "OP2_" + imagesFileName);
                restClient.Execute(RestClient.RequestMethod.POST);

                String response = restClient.getResponse();

                // The number after "1," becomes the line's NumRepaso. Anything else leaves the
                // line unsent for the next run.
                if (response != null && response.startsWith("1,")) {
                    lineaRepaso.setNumRepaso(response.substring(2));
                    lineaRepaso.setFechaTraspaso(new Date());
                    DataContext.getRepasos().update(lineaRepaso);
                } else {
                    if (response == null)
                        response = "Error sending Repaso";

                    Log.w("SyncData", response);
                }
            }
        } catch (Exception exception) {
            Log.w("SyncData", exception);
        }
    }

    /**
     * When traspasados is true, the list comes from getAllPending instead of getAllSendingPending.
     * Either way, each movement is stamped only after a "1" reply.
     */
    public void sendMovimientosStock(boolean traspasados) {
        try {
            List<MovimientoStock> movimientos = traspasados ? DataContext.getMovimientosStock().getAllPending() : DataContext.getMovimientosStock().getAllSendingPending();
            if (movimientos.isEmpty())
                return;

            Gson gson = GsonHelper.createNetGson();
            String serverUrl = getServiceUrl();
            String fullUrl = serverUrl + "/MovimientoStock/Update";

            RestClient restClient = new RestClient(fullUrl);
            restClient.AddHeader("Content-type", "application/json");

            for (MovimientoStock movimiento : movimientos) {
                String jsonMovimiento = gson.toJson(movimiento, MovimientoStock.class);

                restClient.Initialize(fullUrl);
                restClient.SetEntity(jsonMovimiento);
                restClient.Execute(RestClient.RequestMethod.POST);

                String response = restClient.getResponse();

                if ("1".equals(response)) {
                    movimiento.setFechaTraspaso(new Date());
                    DataContext.getMovimientosStock().update(movimiento, false);
                } else {
                    if (response == null)
                        response = "Error sending Movimiento Stock";

                    Log.w("SyncData", response);
                }
            }
        } catch (Exception exception) {
            Log.w("SyncData", exception);
        }
    }

    /**
     * Pulls tareas for the operator; an id above 0 restricts the request to that one tarea.
     * Records are matched by L_ID, and every received record is saved and notified.
     */
    public int syncTareas(int id) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return 0;

            String serverUrl = getServiceUrl();
            String getUrl = serverUrl + "/Tareas/Get";
            RestClient restClient = new RestClient(getUrl);

            Log.i("SyncData", "Comprobando tareas...");
            restClient.AddParam("codigoOperario", codigoOperario);

            if (id > 0)
                restClient.AddParam("id", String.valueOf(id));

            restClient.Execute(RestClient.RequestMethod.GET);
            String response = restClient.getResponse();

            if (response == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }

            JsonArray jsonObjects = JsonParser.parseString(response).getAsJsonArray();
            int total = jsonObjects.size();

            if (total == 0)
                return 0;

            RepoTareas repoTareas = DataContext.getTareas();

            for (JsonElement elementoJson : jsonObjects) {
                JsonObject jsonObject = elementoJson.getAsJsonObject();
                int idDorderel = getAsInt(jsonObject, "L_ID");

                Tarea tarea = repoTareas.getByIdDorderel(idDorderel);
                if (tarea == null)
                    tarea = new Tarea();

                tarea.setIdDorderel(idDorderel);
                tarea.setCodigoOperario(getAsString(jsonObject,"L_CODOPE"));
                // Tarea dates carry no separate time field, so null is passed for the time key.
                tarea.setFecha(getAsDate(jsonObject, "L_FECHA", null));
                tarea.setTarea(getAsString(jsonObject,"L_REC"));
                tarea.setCodigoOperarioDestino(getAsString(jsonObject,"L_OPEDES"));
                tarea.setFechaFin(getAsDate(jsonObject,"L_FECSOL", null));
                tarea.setFinalizado(getAsBoolean(jsonObject, "L_SOLREC"));

                repoTareas.update(tarea);
                createNotification(tarea);
            }

            return total;
        } catch (Exception exception) {
            Log.w("SyncData", exception);
            return 0;
        }
    }

    /**
     * Uploads pending tareas. The server replies "1,<id>", and that id is stored as IdDorderel. A
     * non-numeric id throws NumberFormatException and stops the remaining uploads.
     */
    private void sendTareas() {
        try {
            List<Tarea> tareas = DataContext.getTareas().getAllSendingPending();
            if (tareas.isEmpty())
                return;

            Gson gson = GsonHelper.createNetGson();
            String serverUrl = getServiceUrl();
            String fullUrl = serverUrl + "/Tareas/Update";

            RestClient restClient = new RestClient(fullUrl);
            restClient.AddHeader("Content-type", "application/json");

            for (Tarea tarea : tareas) {
                String jsonTarea = gson.toJson(tarea, Tarea.class);

                restClient.Initialize(fullUrl);
                restClient.SetEntity(jsonTarea);
                restClient.Execute(RestClient.RequestMethod.POST);

                String response = restClient.getResponse();

                if (response != null && response.startsWith("1,")) {
                    tarea.setIdDorderel(Integer.parseInt(response.substring(2)));
                    tarea.setFechaTraspaso(new Date());
                    DataContext.getTareas().update(tarea);
                } else {
                    if (response == null)
                        response = "Error sending Tarea";

                    Log.w("SyncData", response);
                }
            }
        } catch (Exception exception)
        {
            Log.w("SyncData", exception);
        }
    }
}
