package com.dorderel.service;

import android.content.Context;
import android.content.Intent;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoAnomalias;
import com.dorderel.data.RepoGastos;
import com.dorderel.data.RepoRecordatorios;
import com.dorderel.models.Anomalia;
import com.dorderel.models.Aparato;
import com.dorderel.models.Gasto;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.Parte;
import com.dorderel.models.ParteDiario;
import com.dorderel.models.Recordatorio;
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
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class SyncData {

    private static final Object lockEngrases = new Object();
    private final Context context;

    /**
     * The instance monitor and the static lockEngrases are both taken, so sends are serialised
     * across every SyncData instance, not just this one.
     */
    private synchronized void sendEngrases() {
        synchronized (lockEngrases) {
            List<GrupoEngrase> items = DataContext.getGrupoEngrases().getAllSendingPending();
            // The list is checked for null here, unlike the other senders, so an empty or missing
            // pending list returns without building a client.
            if (items == null || items.isEmpty()) {


                return;
            }

            Gson gson = GsonHelper.createNetGson();
            String serviceUrl = getServiceUrl();

            RestClient client = new RestClient(serviceUrl + "/Engrases/Update");
            client.AddHeader("Content-type", "application/json");

            // The try sits inside the loop, so a failure on one GrupoEngrase is logged and the
            // remaining items are still sent.
            for (GrupoEngrase parte : items) {

                try {
                    // Signature files are looked up by convention: for operario 7 and id 12 the
                    // client one is "<root>/engrases/E7_12.png" and the operario ones add "_OP1_"
                    // or "_OP2_" before the id.
                    String imageBasePath = Company.getRootPath() + "/engrases/E" + parte.getCodigoOperario();
                    String imageEnd = parte.getId() + ".png";

                    String json = gson.toJson(parte);

                    // Initialize is called for every item so parts and images from the previous
                    // item are not carried into the next request.
                    client.Initialize(serviceUrl + "/Engrases/Update");
                    client.AddPart("data", json);
                    client.AddImage("firmaCliente", imageBasePath + "_" + imageEnd);
                    client.AddImage("firmaOperario", imageBasePath + "_OP1_" + imageEnd);
                    client.AddImage("firmaOperario2", imageBasePath + "_OP2_" + imageEnd);
                    client.Execute(RestClient.RequestMethod.POST);

                    String response = client.getResponse();
                    // A bare "1" means success with nothing returned; "1,<data>" means success
                    // with identifiers to store.
                    boolean ok = "1".equals(response);
                    String[] partsId = null;

                    if (response != null && response.startsWith("1,")) {

                        if (response.length() > 2) {

                            // Only the text before the first ';' is split on '/', and its second
                            // field becomes NumPartePDAGrupo; for "1,A/B;C" partsId is {"A","B"}.
                            DataContext.getEngrases().updateNumParteDorderel(response.substring(2));
                            partsId = response.substring(2).split(";")[0].split("/");

                        }
                        ok = true;
                    }

                    if (ok) {

                        parte.setFechaTraspaso(new Date());
                        if (partsId != null) {
                            // An empty second field leaves the stored NumPartePDAGrupo unchanged.
                            if (!partsId[1].isEmpty())
                                parte.setNumPartePDAGrupo(partsId[1]);
                        }
                        DataContext.getGrupoEngrases().update(parte);

                        if (parte.getRecordatorios() != null && !parte.getRecordatorios().isEmpty()) {
                            // Recordatorios linked to this engrase are tagged "E" so they are told
                            // apart from those of a Parte, tagged "P".
                            DataContext.getRecordatorios().markAsSended("E", parte.getId());
                        }

                        if (Company.enviarPartePorMail(TipoParte.ENGRASE)) {

                            boolean sendMail = sendEnviaParte("/Engrases/EnviaParte", parte.getId(), parte.getCodigoOperario());
                            if (!sendMail) {
                                // This runs after update(parte), so only the in-memory object
                                // loses its FechaTraspaso.
                                parte.setFechaTraspaso(null);
                            }
                        } else {
                            // Photos are sent here only when the parte is not mailed.
                            sendFotos();
                        }
                    } else {

                        // A null response is replaced by a fixed text so the warning always has a
                        // message.
                        if (response == null) response = "Error sending Engrase";
                        Log.w("SyncData", response);
                    }
                } catch (Exception ex) {
                    Log.w("SyncData", ex);
                }
            }
        }

    }

    /**
     * Returns null when the request or parsing throws, so callers must handle null as well as an
     * empty collection.
     */
    public Collection<Aparato> getEngrasesGpsProximos(String codigoOperario,
                                                      double latitude, double longitude) {
        try {
            String serviceUrl = getServiceUrl();
            String url = serviceUrl + "/Engrases/GpsProximos?codigoOperario=" + codigoOperario + "&lat=" + latitude + "&lon=" + longitude;

            Type type = new TypeToken<Collection<Aparato>>() {}.getType();

            return getRemoteData(url, type, true, null);

        } catch (Exception ex) {

            Log.w("SyncData", ex);
        }

        return null;
    }

    /**
     * A single try wraps the whole loop, so an exception on one Parte stops the rest of this batch
     * until the next run.
     */
    private synchronized void sendPartes() {

        try {
            List<Parte> items = DataContext.getPartes().getAllSendingPending();
            if (items.isEmpty()) {
                return;
            }

            Gson gson = GsonHelper.createNetGson();
            String serviceUrl = getServiceUrl();

            RestClient client = new RestClient(serviceUrl + "/Partes/Update");
            client.AddHeader("Content-type", "application/json");

            for (Parte parte : items) {

                String imageBasePath = Company.getRootPath() + "/partes/P" + parte.getCodigoOperario();
                String imageEnd = parte.getId() + ".png";
                String json = gson.toJson(
                    parte, Parte.class);
                client.Initialize(serviceUrl + "/Partes/Update");

                client.AddPart("data", json);
                client.AddImage("firmaCliente", imageBasePath + "_" + imageEnd);
                client.AddImage("firmaOperario", imageBasePath + "_OP1_" + imageEnd);
                client.AddImage("firmaOperario2", imageBasePath + "_OP2_" + imageEnd);
                client.Execute(RestClient.RequestMethod.POST);

                String response = client.getResponse();
                boolean ok = "1".equals(response);

                // Everything after "1," is stored as NumParteDorderel as it stands, without
                // splitting.
                if (response != null && response.startsWith("1,")) {

                    parte.setNumParteDorderel(response.substring(2));
                    ok = true;
                }

                if (ok) {

                    parte.setFechaTraspaso(new Date());
                    DataContext.getPartes().update(parte);

                    if (parte.getRecordatorios() != null && !parte.getRecordatorios().isEmpty()) {
                        DataContext.getRecordatorios().markAsSended("P", parte.getId());
                    }

                    if (Company.enviarPartePorMail(TipoParte.PARTE_PDA)) {
                        boolean sendMail = sendEnviaParte("/Partes/EnviaParte", parte.getId(), parte.getCodigoOperario());
                        if (!sendMail) {
                            parte.setFechaTraspaso(null);
                        }
                    }
                } else {
                    if (response == null) response = "Error sending Parte";
                    Log.w("SyncData", response);
                }
            }

        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Each ParteDiario is marked transferred and saved before it is posted, and the mark is
     * cleared again if the server does not answer with "1,".
     */
    private synchronized void sendPartesDiarios() {

        try {
            List<ParteDiario> items = DataContext.getPartesDiarios().getAllSendingPending();
            if (items.isEmpty()) {
                return;
            }

            Gson gson = GsonHelper.createNetGson();
            String serviceUrl = getServiceUrl();

            RestClient client = new RestClient(serviceUrl + "/PartesDiarios/Update");
            client.AddHeader("Content-type", "application/json");

            for (ParteDiario parte : items) {

                String imageBasePath = Company.getRootPath() + "/partes/PD" + parte.getOperarioId();
                String imageEnd = parte.getId() + ".png";

                // The JSON is built before FechaTraspaso is set, so the payload carries the value
                // the item had while pending.
                String json = gson.toJson(parte, ParteDiario.class);

                parte.setFechaTraspaso(new Date());
                DataContext.getPartesDiarios().update(parte);

                client.Initialize(serviceUrl + "/PartesDiarios/Update");

                client.AddPart("data", json);
                client.AddImage("firmaOperario", imageBasePath + "_OP1_" + imageEnd);
                client.Execute(RestClient.RequestMethod.POST);

                String response = client.getResponse();

                if (response != null && response.startsWith("1,")) {

                    // The reply is expected as "1,<ejercicio>,<numParte>"; for "1,2023,45"
                    // ejercicio is "2023" and numParte is "45".
                    String[] data = response.split(",");

                    parte.setEjercicio(data[1]);
                    parte.setNumParte(data[2]);
                    parte.setFechaTraspaso(new Date());
                    DataContext.getPartesDiarios().update(parte);
                } else {
                    if (response == null) response = "Error sending Parte Diario";
                    Log.w("SyncData", response);
                    parte.setFechaTraspaso(null);
                    DataContext.getPartesDiarios().update(parte);
                }
            }

        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Only Gastos already stored locally with the same idDorderel are updated; unknown ones from the
     * server are skipped.
     */
    private void updateGasto(int idDorderel) {
        try {
            String url = getServiceUrl() + "/Gastos/Get?id=" + idDorderel;
            Collection<Gasto> items = getRemoteData(
                url,
                new TypeToken<Collection<Gasto>>() {}.getType());

            // setRange and increment drive the progress count, one step per received Gasto.
            setRange(items.size());

            RepoGastos repoGastos = DataContext.getGastos();

            for (Gasto item : items) {
                Gasto gasto = repoGastos.getByIdDorderel(item.getIdDorderel());
                if (gasto != null) {
                    gasto.setImporte(item.getImporte());
                    gasto.setCodigoConcepto(item.getCodigoConcepto());
                    gasto.setObservaciones(item.getObservaciones());
                    gasto.setIdOT(item.getIdOT());
                    gasto.setEjercicioOT(item.getEjercicioOT());
                    gasto.setNegocioOT(item.getNegocioOT());
                    gasto.setNumOT(item.getNumOT());

                    repoGastos.update(gasto);
                }

                increment();
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }


	public void sendGastos() {
		try {
            List<Gasto> items = DataContext.getGastos()
                .getAllSendingPending();
            // For Ruiz the pending list is replaced, not merged, by the list of pending Gastos
            // that carry a cost.
            if (Company.isRuiz()) {
                items = DataContext.getGastos()
                    .getAllWithCostSendingPending();
            }

            if (! items.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                String serviceUrl = getServiceUrl();

                RestClient client = new RestClient(serviceUrl + "/Gastos/Update");
                client.AddHeader("Content-type", "application/json");

                for (Gasto gasto : items) {

                    String json = gson.toJson(gasto, Gasto.class);

                    client.Initialize(serviceUrl + "/Gastos/Update");
                    client.SetEntity(json);
                    client.Execute(RestClient.RequestMethod.POST);

                    String response = client.getResponse();

                    if (response != null && response.startsWith("1,")) {
                        // The text after "1," must be a whole number; otherwise parseInt throws
                        // and the remaining Gastos of this batch are not sent.
                        gasto.setIdDorderel(Integer.parseInt(response.substring(2)));
                        gasto.setFechaTraspaso(new Date());
                        DataContext.getGastos().update(gasto);
                    } else {
                        if (response == null) response = "Error sending Gasto";
                        Log.w("SyncData", response);
                    }
                }
            }

            // The broadcast fires even when nothing was pending or every send failed.
            if (Company.isErsce()) {
                // notificar el intento de envío de gasto(s), sea con o sin éxito
                final Intent intent = new Intent("com.dorderel.service.NewItemsSended");
                context.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * A positive idDorderel asks only for that recordatorio and leaves the incremental sync date
     * untouched.
     */
    public int syncRecordatorio(int idDorderel) {
        return checkRecordatorios(false, idDorderel);
    }

    /**
     * Shared by all instances; null until the first incremental sync in this process.
     */
    private static Date lastSyncRecordatorios;

    /**
     * Any failure, including a non-numeric reply, is reported as 0.
     */
    public int getNumOtSupervisor() {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();

            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Ot/NumSupervisar?codigoOperario=" + codigoOperario);
            client.Execute(RestClient.RequestMethod.GET);

            String response = client.getResponse();
            if (response == null) {
                return 0;
            }
            return Integer.parseInt(response);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Any failure is reported as false, the same as a negative check from the server.
     */
    public boolean vailidarArticulo(String codigoArticulo, String codigoAlmacen) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();

            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/MovimientoStock/verificarEntrada");
            client.AddParam("codigoArticulo", codigoArticulo);
            client.AddParam("codigoAlmacen", codigoAlmacen);
            client.AddParam("codigoOperario", codigoOperario);

            client.Execute(RestClient.RequestMethod.GET);

            String response = client.getResponse();
            if (response == null) {
                return false;
            }

            return Boolean.parseBoolean(response);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns the number of items received, including the ones removed locally, or 0 on no
     * operario, no response, an empty array or any error.
     */
    public int checkRecordatorios(boolean clear, int idRecordatorioDinamico) {

        try {

            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) return 0;

            // The timestamp is taken before the request, so anything changed while it runs is
            // asked for again next time.
            Date lastUpdate = new Date();


            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Recordatorios/Get");
            Log.i("SyncData", "Comprobando recordatorios...");

            client.AddParam("codigoOperario", codigoOperario);

            // A request for a single id never clears the local table, whatever the caller passed.
            if (idRecordatorioDinamico > 0) {
                client.AddParam("id", String.valueOf(idRecordatorioDinamico));
                clear = false;
            } else if (!clear || Company.isSalou()) {
                if (lastSyncRecordatorios == null)
                    lastSyncRecordatorios = new Date(lastUpdate.getYear(), lastUpdate.getMonth(), lastUpdate.getDate());
                client.AddParam("fromDate", StringUtils.getStringDateTime(lastSyncRecordatorios));
            }

            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            if (response == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }

            // Single-id requests leave the incremental date as it is, so the next regular sync
            // still covers everything since the last one.
            if (idRecordatorioDinamico <= 0)
                lastSyncRecordatorios = lastUpdate;

            JsonArray array = JsonParser.parseString(response).getAsJsonArray();
            int total = array.size();
            if (total == 0) return 0;

            setRange(total);

            RepoRecordatorios repo = DataContext.getRecordatorios();
            // The table is only emptied after a non-empty reply has arrived, so a failed or empty
            // request keeps the old data.
            if (clear) repo.deleteAll();

            for (Object obj : array) {
                JsonObject jsonObj = ((JsonElement) obj).getAsJsonObject();
                JsonElement elemRec = jsonObj.get("frec");
                // A missing or JSON-null "frec" leaves prop null, and the getAs helpers receive it
                // as such.
                JsonObject prop = (elemRec == null || elemRec.isJsonNull()) ? null : elemRec.getAsJsonObject();

                int id = jsonObj.get("id").getAsInt();
                int type = jsonObj.get("type").getAsInt();

                boolean solrec = getAsBoolean(prop, "L_SOLREC");

                Recordatorio item = repo.getByIdDorderel(id);
                boolean newItem = (item == null);
                // Only type 1 items not flagged L_SOLREC are kept; any other item is deleted
                // locally if it exists.
                if (type == 1 && !solrec) {
                    if (item == null) item = new Recordatorio();
                    item.setIdDorderel(id);
                    item.setCodigoOperario(getAsString(prop, "L_CODOPE"));
                    item.setCodigoAparato(getAsString(prop, "L_CODAPA"));
                    item.setRecordatorio(getAsString(prop, "L_REC"));
                    item.setNumRec(getAsString(prop, "L_NUMREC"));
                    item.setFecha(getAsDate(prop, "L_FECHA", null));
                    item.setCodigoOperarioDestino(getAsString(prop, "L_OPEDES"));
                    item.setPresupuesto(getAsBoolean(prop, "L_PRES"));
                    item.setPrioritario(getAsBoolean(prop, "L_PRI"));
                    item.setSituacion(getAsString(prop, "L_SIT"));
                    item.setCodigoTipo(getAsString(prop, "L_TIPREC"));
                    item.setEsperar(getAsBoolean(prop, "L_ESP"));
                    item.setFechaTraspaso(new Date());
                    item.setStatus(getAsString(prop, "L_STA"));
                    item.setJefeZona(getAsString(prop, "L_CODJZ"));
                    item.setObservaciones(getAsString(prop, "L_OBS"));
                    item.setPersonaContacto(getAsString(prop, "L_PERCON"));
                    item.setTelefonoContacto(getAsString(prop, "L_TELCON"));
                    item.setPisoContacto(getAsString(prop, "L_PIS"));
                    item.setUrgente(getAsBoolean(prop, "L_URGENTE"));

                    if (Company.isCamprubiDorderelE()) {
                        item.setTaller(getAsBoolean(prop, "L_REMP"));
                    }

                    // The resource date is stored as text in dd/MM/yyyy form.
                    if (Company.isAPM() || Company.isPhilbert()) {
                        Date fecRecurso = getAsDate(prop, "L_FECREC", null);
                        if (fecRecurso != null) {
                            item.setRecurso(new SimpleDateFormat("dd/MM/yyyy").format(fecRecurso));
                        }
                    }

                    if (Company.isElevamon() || Company.isAlcala())
                        item.setProcedencia(getAsString(prop, "L_PROC"));

                    // For Moncayo L_FECREC, when present, overrides the L_FECHA date set above.
                    if (Company.isMoncayo()) {
                        Date fecRec = getAsDate(prop, "L_FECREC", null);
                        if (fecRec != null) {
                            item.setFecha(fecRec);
                        }
                    }

                    repo.update(item);

                    if (Company.isAsmen()) {
                        JsonElement elemO = jsonObj.get("info");
                        JsonElement elemC = jsonObj.get("info2");

                        JsonObject propO = (elemO == null || elemO.isJsonNull()) ? null : elemO.getAsJsonObject();
                        JsonObject propC = (elemC == null || elemC.isJsonNull()) ? null : elemC.getAsJsonObject();

                        if (propO != null)
                            item.setOtNum(getAsString(propO, "O_NUMOT"));
                        if (propC != null)
                            item.setPresNum(getAsString(propC, "C_NUMPRE"));

                        // The item is saved a second time because the Asmen fields are filled in
                        // after the first update.
                        repo.update(item);
                    }

                    if (Company.isAcsa()) {
                        // For Acsa only new prioritario items addressed to this operario are
                        // notified, and each is then posted to Recordatorios/Check with the same
                        // client, which replaces the Get request.
                        if (!clear && item.isPrioritario() && StringUtils.isEquals(item.getCodigoOperarioDestino(), codigoOperario) && newItem) {
                            createNotification(item);
                            client.Initialize(serviceUrl + "/Recordatorios/Check");
                            client.AddParam("serverId", String.valueOf(id));
                            client.Execute(RestClient.RequestMethod.POST);
                        }
                    } else if (Company.isSerki() || Company.isTeams() || Company.isOctavio()) {
                        // These companies notify every item addressed to this operario, priority
                        // or not, even during a full clear.
                        if (StringUtils.isEquals(item.getCodigoOperarioDestino(), codigoOperario)) {
                            createNotification(item);
                        }
                    } else if (!clear && !Company.isDomingo() && item.isPrioritario() && StringUtils.isEquals(item.getCodigoOperarioDestino(), codigoOperario)) {
                        createNotification(item);
                    }

                } else if (item != null) {
                    repo.delete(item);
                }

                increment();
            }

            return total;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return 0;
    }

    /**
     * Unlike recordatorios there is no date filter, so each call asks the server for the full list
     * unless a single id is given.
     */
    public int checkAnomalias(boolean clear, int idAnomaliaDinamico) {
        try {

            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) return 0;

            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Anomalias/Get");
            Log.i("SyncData", "Comprobando anomalias...");

            client.AddParam("codigoOperario", codigoOperario);

            if (idAnomaliaDinamico > 0) {
                client.AddParam("id", String.valueOf(idAnomaliaDinamico));
                clear = false;
            } 
            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            if (response == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }

            JsonArray array = JsonParser.parseString(response).getAsJsonArray();
            int total = array.size();
            if (total == 0) return 0;

            setRange(total);

            RepoAnomalias repo = DataContext.getAnomalias();
            if (clear) repo.deleteAll();

            for (Object obj : array) {
                JsonObject jsonObj = ((JsonElement) obj).getAsJsonObject();
                JsonElement elemRec = jsonObj.get("fano");
                JsonObject prop = (elemRec == null || elemRec.isJsonNull()) ? null : elemRec.getAsJsonObject();

                int id = jsonObj.get("id").getAsInt();
                int type = jsonObj.get("type").getAsInt();

                boolean solrec = getAsBoolean(prop, "A_SOL");

                Anomalia item = repo.getByIdDorderel(id);

                if (type == 1 && !solrec) {
                    if (item == null) {
                        item = new Anomalia();
                        // New items get a FechaTraspaso so the block below fills them from the
                        // server data.
                        item.setFechaTraspaso(new Date());
                    }
                    // A null FechaTraspaso marks an existing anomalia with local changes; its
                    // fields are not overwritten, but it is still saved.
                    if (item.getFechaTraspaso() != null) {
                        item.setIdDorderel(id);
                        item.setNumAnomalia(getAsString(prop, "A_NUMANO"));
                        item.setCodigoAparato(getAsString(prop, "A_CODAPA"));
                        item.setCodigoOperario(getAsString(prop, "A_CODOPEORI"));
                        item.setCodigoOperarioDestino(getAsString(prop, "A_CODOPEDES"));
                        item.setObservaciones(getAsString(prop, "A_OBS"));
                        item.setFecha(getAsDate(prop, "A_FECHA", null));
                    }
                    repo.update(item);

                } else if (item != null) {
                    repo.delete(item);
                }

                increment();
            }

            return total;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return 0;
    }
}
