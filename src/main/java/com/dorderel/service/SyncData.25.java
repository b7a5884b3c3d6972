package com.dorderel.service;
import android.content.Context;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoPresupuesto;
import com.dorderel.data.RepoTextos;
import com.dorderel.models.LineaRevision;
import com.dorderel.models.Llamada;
import com.dorderel.models.Presupuesto;
import com.dorderel.models.Texto;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.Log;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Handles syncing data between the app and the NET service
 */
@SuppressWarnings("WeakerAccess")
public class SyncData {
    private final Context context;

    private class operariosOTAux {
        String numOT;
        int idOT;
        List<String> codigosOperarios;

        public operariosOTAux(String numOT, int idOT, List<String> codigosOperarios) {
            this.numOT = numOT;
            this.idOT = idOT;
            this.codigosOperarios = codigosOperarios;
        }
    }

    /**
     * Sync budgets with remote database
     * @param deleteLocal whether to remove all "active" budgets we have locally
     * @param id an specific budget to sync
     * @param codigoAparato get all budgets from specified device
     */
    public void checkPresupuestos(boolean deleteLocal, int id, String codigoAparato) {
        try {
            String operario = DorderelApplication.getCodigoOperario();
            if (StringUtils.isEmpty(operario)) return;
            // codigoAparato takes precedence over id: when both are given, only the device filter
            // goes into the query.
            String url = getServiceUrl() + "/Presupuestos/Get?codigoOperario=" + operario;
            // an specific device?
            if (!StringUtils.isEmpty(codigoAparato))
                url += "&codigoAparato=" + codigoAparato;
            // an specific budget?
            else if (id > 0) url += "&id=" + id;

            Type type = new TypeToken<Collection<Presupuesto>>() {
            }.getType();
            // Dates in this feed come in the "yyyy-MM-dd'T'HH:mm:ss" form, for example
            // 2020-03-15T09:30:00, with no zone.
            Collection<Presupuesto> remotePresupuestos = getRemoteData(url, type, true, "yyyy-MM-dd'T'HH:mm:ss");
            if (remotePresupuestos == null) return;
            int totalRecords = remotePresupuestos.size();
            // An empty or null answer returns before anything is deleted, so a failed or empty
            // download never wipes the local active budgets.
            if (totalRecords == 0) return;
            // remove the active budgets before reloading them
            if (deleteLocal) DataContext.getPresupuestos().deleteAllActive();
            setRange(totalRecords);
            RepoPresupuesto presupuestos = DataContext.getPresupuestos();
            // Each remote budget is matched to a local row by its server id (idDorderel); a local id
            // above 0 makes update() overwrite that row instead of inserting a duplicate. With
            // deleteLocal set, the old lines are dropped first so lines no longer on the server do
            // not survive the reload.
            remotePresupuestos.forEach(presupuesto -> {
                int localId = presupuestos.getLocalIdPresupuesto(presupuesto.getIdDorderel());
                if (localId > 0) {
                    presupuesto.setId(localId);
                    if (deleteLocal) presupuestos.deleteLineas(localId);
                }
                presupuesto.setFechaTraspaso(new Date());
                presupuestos.update(presupuesto);

                // update its lines
                if (presupuesto.getLineas() != null && !presupuesto.getLineas().isEmpty()) {
                    presupuesto.getLineas().forEach(linea -> {
                        // Lines are matched by their own server id, the same way as budgets, so a
                        // line already stored keeps its local id.
                        int localIdLinea = presupuestos.getLocalIdLineaPresupuesto(linea.getIdDorderel());
                        if (localIdLinea > 0) {
                            linea.setId(localIdLinea);
                        }
                        // The parent is updated before its lines so that presupuesto.getId() holds
                        // the local id, whether it came from the match above or from the update
                        // itself, and every line can point to it.
                        linea.setPresupuestoId(presupuesto.getId());
                        DataContext.getPresupuestos().update(linea);
                    });
                }
                increment();
            });
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Sends the budgets pending for sending to the internet service
     * All lines for the budget must be set
     * @return true once a budget has been sent
     */
    public boolean sendPresupuestos() {
        try {
            List<Presupuesto> pending = DataContext.getPresupuestos().getAllSendingPending();
            if (!pending.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                String serviceUrl = getServiceUrl();
                RestClient client = new RestClient(serviceUrl + "/Presupuestos/Update");
                client.AddHeader("Content-type", "application/json");
                for (Presupuesto presupuesto : pending) {
                    String folder = Company.getRootPath() + "/presupuestos/P"+ presupuesto.getCodigoOperario();
                    String imageName = presupuesto.getId() + ".png";
                    String data = gson.toJson(presupuesto, Presupuesto.class);
                    // This parameter is added before Initialize for each budget, so whether it
                    // survives into the request depends on what Initialize clears.
                    client.AddParam("enviarPorMail", String.valueOf(presupuesto.isMandarPorEmail()));

                    // The same client is reused for every budget; Initialize resets it to the
                    // update endpoint before the parts of this budget are added.
                    client.Initialize(serviceUrl + "/Presupuestos/Update");
                    client.AddPart("data", data);
                    // The customer signature is read from a file named after the operator code and
                    // the local id, for example <root>/presupuestos/P123_45.png for operator 123
                    // and budget 45.
                    client.AddImage("firmaCliente", folder+"_"+imageName );
                    client.Execute(RestClient.RequestMethod.POST);
                    String response = client.getResponse();
                    // A successful reply has the form "1,<server id>", for example "1,987" gives
                    // idDorderel 987. Any other reply is logged and the loop moves on to the next
                    // pending budget.
                    if (response != null && response.startsWith("1,")) {
                        int idDorderel = Integer.parseInt(response.substring(2));
                        presupuesto.setIdDorderel(idDorderel);
                        presupuesto.setFechaTraspaso(new Date());
                        // Lines get the new server id of their budget before saving, so the reload
                        // below can link them.
                        presupuesto.getLineas().forEach(l -> l.setIdDorderelPresupuesto(presupuesto.getIdDorderel()));
                        DataContext.getPresupuestos().update(presupuesto);
                        // reload this budget
                        checkPresupuestos(false, presupuesto.getIdDorderel());
                        // Returns after the first budget that is sent, so each call sends at most
                        // one budget; the caller repeats until false comes back.
                        return true;
                    } else {
                        if (response == null) response = "Error sending Aviso";
                        Log.w("SyncData", response);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("SyncData", ex);
        }
        return false;
    }

    /**
     * Download all notes from server
     * @param tipoAparato only get those that apply to this appliance, if not empty
     * @return total of records updated
     */
    public int syncTextos(String tipoAparato) {
        try {
            String url = getServiceUrl() + "/Presupuestos/GetTextos";
            if (!StringUtils.isEmpty(tipoAparato))
                url += "?tipo=" + tipoAparato;
            Type type = new TypeToken<Collection<Texto>>() {
            }.getType();
            Collection<Texto> textos = getRemoteData(url, type);
            if (textos != null) {
                int total = textos.size();
                setRange(total);
                RepoTextos repoTextos = DataContext.getTextos();
                // The local notes are deleted only when the server returned at least one, so an
                // empty answer keeps the current ones. With a tipo filter, notes of other types
                // are still deleted.
                if (!textos.isEmpty()) repoTextos.deleteAll();
                textos.forEach(t -> {
                    repoTextos.update(t);
                    increment();
                });
                // Returns the number of records received; 0 is also returned on a null answer or
                // an error.
                return total;
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return 0;
    }

    /**
     * Tell the server to invalidate the budget
     * If the server invalidates it, this budget is reloaded
     * @param idPresupuesto the server id of the budget to invalidate
     */
    public void anulaPresupuesto(int idPresupuesto) {
        try {
            String operario = DorderelApplication.getCodigoOperario();
            if (StringUtils.isEmpty(operario)) return;
            RestClient client = new RestClient(getServiceUrl() + "/Presupuestos/Anula");
            client.AddParam("id", String.valueOf(idPresupuesto));
            client.AddParam("codigoOperario", operario);
            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            // Only an exact "1" (letter case does not matter for a digit) counts as accepted; then
            // the budget is downloaded again to pick up its new state.
            if ("1".equalsIgnoreCase(response)) {
                checkPresupuestos(false, idPresupuesto);
            }
        } catch (Exception ex) {
            Log.e("SyncData", ex);
        }
    }

    /**
     * Tell the server that the budget has been refused, with its new state
     * If the server accepts the change, this budget is reloaded
     * @param idPresupuesto the server id of the budget to refuse
     * @param motivo a text explaining the reason for refusing it
     * @param estadoPresupuesto the new state of the budget
     */
    public void desestimaPresupuesto(int idPresupuesto, String motivo, String estadoPresupuesto) {
        try {
            String operario = DorderelApplication.getCodigoOperario();
            if (StringUtils.isEmpty(operario)) return;
            RestClient client = new RestClient(getServiceUrl() + "/Presupuestos/Desestima");
            client.AddParam("id", String.valueOf(idPresupuesto));
            client.AddParam("codigoOperario", operario);
            client.AddParam("motivo", motivo);
            client.AddParam("estado", estadoPresupuesto);
            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            // Only an exact "1" means the server accepted the change; any other reply leaves the
            // local copy unchanged.
            if ("1".equalsIgnoreCase(response)) {
                checkPresupuestos(false, idPresupuesto);
            }
        } catch (Exception ex) {
            Log.e("SyncData", ex);
        }
    }

    /**
     * Get the number of documents the server has for a device
     * @param codigoAparato the device to ask for
     * @return the number of documents, or 0 if not available
     */
    public Long fetchNumGESDO(String codigoAparato) {
        try {
            if (codigoAparato == null) return 0L;
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Mobile/NumberOfDOCS");
            client.AddParam("codigoAparato", codigoAparato);
            client.Execute(RestClient.RequestMethod.GET);
            if (client.getResponse() == null) {
                Log.w("SyncData", "null response!");
                return 0L;
            }
            // A non-numeric reply throws and falls through to return 0, the same as a null reply.
            return Long.parseLong(client.getResponse());
        } catch (Exception ex) {
            Log.e("SyncData", ex);
        }
        return 0L;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Download pending calls from the server that apply to us
     * @param all whether to download ALL the calls available
     * @param id an specific call to download
     */
    public void getLlamadas(boolean all, int id) {
        try {
            String operario = DorderelApplication.getCodigoOperario();
            // Unlike the budget calls, only null is checked here, so an empty operator code still
            // sends a request.
            if (operario == null) return;
            String url = getServiceUrl() + "/Llamadas/Get?codigoOperario=" + operario + "&forceAll=" + all;
            if (id > 0) url += "&id=" + id;
            Type type = new TypeToken<Collection<Llamada>>() {
            }.getType();
            Collection<Llamada> llamadas = getRemoteData(url, type, true, null);
            if (llamadas != null && !llamadas.isEmpty()) {
                int total = llamadas.size();
                // when downloading all the calls, remove all the local records first
                if (all) DataContext.getLlamadas().deleteAll();
                setRange(total);
                for (Llamada llamada : llamadas) {
                    Llamada llamadaLocal = DataContext.getLlamadas().getByL_ID(llamada.getL_ID());
                    // if we have a llamada locally that is pending transfer we must keep it locally until done
                    if (llamadaLocal == null || !llamadaLocal.isPendienteTraspaso()) {
                        llamadaLocal = llamada;
                        llamadaLocal.setPendienteTraspaso(false);
                    }
                    DataContext.getLlamadas().update(llamadaLocal);
                    increment();
                }
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Check the outstanding debt for the appliance
     * @param codigoAparato device owner to get the debt
     */
    public Double deuda(String codigoAparato) {
        try {
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/data/DeudaCliente");
            client.AddParam("codigoAparato", codigoAparato);
            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            // Returns null on any failure, including a null or non-numeric reply; callers must
            // tell null apart from a debt of 0.
            return Double.valueOf(response);
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return null;

    }
    public String[] getObservacionesLevesGraves(String codP) {
        try {
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Data/getObservacionesLevesGraves");
            client.AddParam("codigoAparato", codP);
            client.Execute(RestClient.RequestMethod.GET);
            // The reply must be a JSON array with at least two entries: index 0 and index 1 fill
            // the result in that order. A shorter array throws and null is returned.
            JSONArray observaciones = new JSONArray(client.getResponse());
            String[] observacionesArry=new String[2];
            observacionesArry[0]=observaciones.getString(0);
            observacionesArry[1]=observaciones.getString(1);
            return observacionesArry;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return null;

    }
    /**
     * Sends each pending revision line on its own. Only a reply of exactly "1" stamps the transfer
     * date, so failed lines stay pending for the next run.
     */
    private void sendIIM() {
        try {
            List<LineaRevision> pending = DataContext.getLineaRevision().getAllSendingPending();
            if (!pending.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                String serviceUrl = getServiceUrl();
                RestClient client = new RestClient(serviceUrl + "/IIM/Update");
                client.AddHeader("Content-type", "application/json");
                for (LineaRevision lineaRevision : pending) {
                    String data = gson.toJson(lineaRevision, LineaRevision.class);
                    client.Initialize(serviceUrl + "/IIM/Update");
                    client.AddPart("data", data);
                    client.Execute(RestClient.RequestMethod.POST);
                    String response = client.getResponse();
                    if ("1".equals(response)) {
                        lineaRevision.setFechaTraspaso(new Date());
                        DataContext.getLineaRevision().update(lineaRevision);
                    } else {
                        if (response == null) response = "Error sending LineaRevision";
                        Log.w("SyncData", response);
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Posts the movimiento to change the owner of it
     *
     * @param movimiento String
     * @param operario   String
     * @return String
     */
    public String ChangeUserMaterialAlmacen(String movimiento, String operario) {
        try {
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/MaterialesAlmacen/CambiarOperario");
            client.AddParam("movimiento", movimiento);
            client.AddParam("codigoOperario", operario);
            client.Execute(RestClient.RequestMethod.POST);
            String response = client.getResponse();
            // A reply of "1" becomes a user message; any other reply text is returned as it is,
            // which may be null.
            return "1".equals(response) ? "Se ha asignado el Material." : response;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return "Error!";
        }
    }

    /**
     * Gets the total price from the aviso
     * @param numAviso String
     * @return Double
     */
    public Double importeMateriales(String numAviso) {
        try{
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Avisos/GetPrecioArticulos");
            client.AddParam("numAvi", numAviso);
            client.Execute(RestClient.RequestMethod.GET);
            // A null or non-numeric reply ends up as 0.0, so a failure cannot be told apart from a
            // real zero price.
            return Double.parseDouble(client.getResponse());
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0.0;
        }
    }

    public Double importeMaterialesOt(int idOt) {
        try{
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/OT/GetPrecioArticulos");
            client.AddParam("idOt", idOt+"");
            client.Execute(RestClient.RequestMethod.GET);
            // Same rule as for avisos: any failure returns 0.0.
            return Double.parseDouble(client.getResponse());
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0.0;
        }

    }

    public String preguntaCuestionario(){
        try{
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Data/PreguntaCuestionario");
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }
    }

    /**
     * Compares against today's date with the given hour and minute and zero seconds; milliseconds
     * are kept from the current time. Errors return false.
     */
    private boolean isTimeHigherThan(Date date, int hour, int minute) {
        try {
            Calendar calendar = Calendar.getInstance();
            // HOUR_OF_DAY uses the 0 to 23 range.
            calendar.set(Calendar.HOUR_OF_DAY, hour); // hour before 24
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            Date dateToBeCompared = calendar.getTime();
            return date.after(dateToBeCompared);
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return false;
    }

    /**
     * metodo is appended to the service URL as it is, so it must start with "/". Only HTTP 200
     * counts as success; 201 or 204 return false.
     */
    public boolean postUrl(String metodo, Object data){
        try {
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + metodo);
            String json= GsonHelper.createNetGson().toJson(data);

            client.AddHeader("Content-type", "application/json");
            client.SetEntity(json);
            client.Execute(RestClient.RequestMethod.POST);
            if (client.getResponseCode()==200){
                return true;
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return false;
    }
}
