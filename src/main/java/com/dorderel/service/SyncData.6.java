package com.dorderel.service;
import android.content.Context;
import android.content.Intent;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoCards;
import com.dorderel.data.RepoDatosTecnicos;
import com.dorderel.data.RepoPlantillaDatosTecnicos;
import com.dorderel.models.AparatoTecAPA;
import com.dorderel.models.AparatoTecAsgonza;
import com.dorderel.models.AparatoTecBT;
import com.dorderel.models.AparatoTecCT;
import com.dorderel.models.AparatoTecLazaro;
import com.dorderel.models.AparatoTecPTA;
import com.dorderel.models.AparatoTecTeams;
import com.dorderel.models.Card;
import com.dorderel.models.Sesion;
import com.dorderel.models.VariableTecnicaAparato;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.Log;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SyncData {

    private final Context context;
    
    /**
     * Returns how many cards were received and stored, or 0 when the request fails or throws. The
     * return value cannot tell "nothing new" apart from an error.
     */
    public int syncCards(String id) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            String servicio = getServiceUrl() + "/Cards/Get?";
            servicio += "codigoOperario=" + codigoOperario;
            if (!StringUtils.isEmpty(id)) {
                servicio += "&id=" + id;
            }
            Type listType = new TypeToken<Collection<Card>>(){}.getType();
            Collection<Card> elements = getRemoteData(servicio, listType, true, null);
            // A null result stops here before anything local is deleted, so a failed download
            // never clears the stored cards.
            if (elements == null) {
                return 0;
            }
            
            // For these companies each card may reference an aparato that is not yet on the
            // device. It is fetched before the cards are saved, so that once stored the cards
            // point at a local aparato. Cards with an empty aparato id are skipped.
            if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
                // Importamos Aparato si no existe
                for (Card card : elements) {
                    if (!StringUtils.isEmpty(card.getAparatoId())) {                    
                        if (DataContext.getAparatos().getByCodigoAparato(card.getAparatoId()) == null) {
                            syncAparato(card.getAparatoId(), null);
                        }
                    }
                }
            }

            RepoCards repo = DataContext.getCards();
            // Only a null id means a full refresh, and only then are the active cards wiped before
            // the new ones are written. An empty id also omits the id parameter but keeps the
            // existing cards. A specific id only upserts the returned cards.
            if (id == null) {
                repo.deleteActive();
            }
            for (Card element : elements) {
                repo.update(element);
            }
            // Screens listening for the refresh action are notified only when at least one card
            // arrived. An empty reply does not trigger a redraw, even after the full wipe above.
            if (!elements.isEmpty()) {
                context.sendBroadcast(new Intent("com.dorderel.app.REFRESH_AVISOS"));
            }
            return elements.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }        
    }    
    
    /**
     * Pushes every card with a pending task one by one. A card stops being pending only when the
     * server answers exactly "1". Any other reply, including null, is logged and the card stays
     * pending for the next run.
     */
    public void sendCards() {
        try {
            List<Card> elements = DataContext.getCards().getAllSendingPendingTarea();
            if (!elements.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                String servicio = getServiceUrl() + "/Cards/UpdateTarea";
                RestClient client = new RestClient(servicio);
                client.AddHeader("Content-type", "application/json");
                for (Card element : elements) {
                    String json = gson.toJson(element);
                    // The same client is reused for every card, so it is re-initialised with the
                    // URL before each body is set. This keeps one request from carrying over into
                    // the next.
                    client.Initialize(servicio);
                    client.SetEntity(json);
                    client.Execute(RestClient.RequestMethod.POST);
                    String response = client.getResponse();
                    if ("1".equals(response)) {
                        element.setPendienteTraspaso(false);
                        DataContext.getCards().update(element);                        
                    } else {
                        String msg = response;
                        if (msg == null) {
                            msg = "Error sending Card";
                        }
                        Log.e("SyncData", msg);
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex); 
        }
    }

    /**
     * An empty code downloads the variables of all aparatos and replaces the whole local set. A
     * code limits both the download and the deletion to that aparato. Returns the number of
     * variables stored, or 0 on a null reply, an empty array or an error.
     */
    public int syncVariablesTecnicas(String codigoAparato) {
        try {
            String url = getServiceUrl() + "/DatosTecnicos/GetVariables";
            if (!StringUtils.isEmpty(codigoAparato)) {
                url += "?codigoAparato=" + codigoAparato;
            }
            RestClient client = new RestClient(url);
            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            if (response == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }
            JsonArray elements = JsonParser.parseString(response).getAsJsonArray();
            int count = elements.size();
            // An empty array returns before any deletion, so existing variables survive an empty
            // reply.
            if (count == 0) {
                return 0;
            }
            // The progress range is set to the element count, and each stored element advances it
            // by one. For example, 40 variables give a range of 40 and 40 increments.
            setRange(count);
            RepoPlantillaDatosTecnicos repo = DataContext.getPlantillasDatosTecnicos();
            if (StringUtils.isEmpty(codigoAparato)) {
                repo.deleteAllVariables();
            } else {
                repo.deleteVariables(codigoAparato);
            }
            Iterator<JsonElement> it = elements.iterator();
            while (it.hasNext()) {
                // Each element must be a JSON object. A non-object throws, which is caught below
                // after the old variables were already deleted, leaving only the elements stored
                // so far.
                JsonObject elem = it.next().getAsJsonObject();
                VariableTecnicaAparato data = new VariableTecnicaAparato();
                data.setId(getAsInt(elem, "Id"));
                data.setAparatoId(getAsString(elem, "AparatoId"));
                data.setVariableId(getAsString(elem, "VariableId"));
                data.setValor(getAsString(elem, "Valor"));
                data.setObservaciones(getAsString(elem, "Observaciones"));
                repo.updateVariable(data);
                increment();
            }
            return count;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }        
    }     
    
    /**
     * Gopla fetches all four technical data sets, and may then also run one of the branches below.
     * Of those branches, at most one runs, checked in order: Teams first, then Asgonza or Jarama,
     * then Lazaro.
     */
    public void syncDatosTecnicos() {
        if (Company.isGopla()) {
            syncDatosTecnicosAPA(null);
            syncDatosTecnicosCT(null);
            syncDatosTecnicosBT(null);
            syncDatosTecnicosPTA(null);
        }
        if (Company.isTeams()) {
            syncDatosTecnicosTeams(null);
        } else if (Company.isAsgonza() || Company.isJarama()) {
            // Asgonza y Jarama solo envian los datos pendientes
            sendDatosTecnicosAsgonza();
        } else if (Company.isLazaro()) {
            syncDatosTecnicosLazaro(null);
        }
    }
    
    /**
     * A null or empty code replaces the whole local Teams data set, while a code only upserts the
     * returned records. Progress advances once per stored record. Failures are only logged.
     */
    public void syncDatosTecnicosTeams(String codigoAparato) {
        try {
            String servicio = getServiceUrl() + "/DatosTecnicos/GetApaTec";
            if (!StringUtils.isEmpty(codigoAparato)) {
                servicio += "?codigoAparato=" + codigoAparato;
            }            
            Type listType = new TypeToken<Collection<AparatoTecTeams>>(){}.getType();
            Collection<AparatoTecTeams> elements = getRemoteData(servicio, listType);
            RepoDatosTecnicos repo = DataContext.getDatosTecnicos();
            if (StringUtils.isEmpty(codigoAparato)) {
                repo.deleteAllTT();
            }            
            for (AparatoTecTeams element : elements) {
                repo.update(element);
                increment();
            }
            int count = elements.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    } 
    
    /**
     * Same replace-or-upsert rule as the other technical data syncs. Returns the number of records
     * stored, or 0 when an exception is caught.
     */
    public int syncDatosTecnicosAsgonza(String codigoAparato) {
        try {
            String servicio = getServiceUrl() + "/DatosTecnicos/GetApaTecAsgonza";
            if (!StringUtils.isEmpty(codigoAparato)) {
                servicio += "?codigoAparato=" + codigoAparato;
            }            
            Type listType = new TypeToken<Collection<AparatoTecAsgonza>>(){}.getType();
            Collection<AparatoTecAsgonza> elements = getRemoteData(servicio, listType);
            RepoDatosTecnicos repo = DataContext.getDatosTecnicos();
            if (StringUtils.isEmpty(codigoAparato)) {
                repo.deleteAllAsgonza();
            }            
            for (AparatoTecAsgonza element : elements) {
                repo.update(element);
                increment();
            }
            return elements.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }
    }

    public int syncDatosTecnicosLazaro(String codigoAparato) {
        try {
            android.util.Log.i("SyncData", "syncDatosTecnicosLazaro: Recibiendo datos tecnicos Lazaro: " + codigoAparato);
            String servicio = getServiceUrl() + "/DatosTecnicos/GetApaTecLazaro";
            if (!StringUtils.isEmpty(codigoAparato)) {
                servicio += "?codigoAparato=" + codigoAparato;
            }
            Type listType = new TypeToken<Collection<AparatoTecLazaro>>(){}.getType();
            // This overload may return null on failure. That case returns 0 before the Lazaro data
            // is deleted, so a failed download keeps the local copy.
            Collection<AparatoTecLazaro> elements = getRemoteData(servicio, listType, true, null);
            if (elements == null) {
                return 0;
            }
            RepoDatosTecnicos repo = DataContext.getDatosTecnicos();
            if (StringUtils.isEmpty(codigoAparato)) {
                repo.deleteAllLazaro();
            }
            for (AparatoTecLazaro element : elements) {
                repo.update(element);
                increment();
            }
            return elements.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }
    }
    
    /**
     * Each pending record is posted on its own, and only a "1" reply clears its pending flag
     * before it is saved. Other replies are logged and the record is retried on a later run. An
     * exception stops the remaining records.
     */
    public void sendDatosTecnicosAsgonza() {
        try {
            List<AparatoTecAsgonza> elements = DataContext.getDatosTecnicos().getAllSendingPendingAsgonza();
            if (!elements.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                String servicio = getServiceUrl() + "/DatosTecnicos/UpdateApaTecAsgonza";
                RestClient client = new RestClient(servicio);
                client.AddHeader("Content-type", "application/json");
                for (AparatoTecAsgonza element : elements) {
                    String json = gson.toJson(element);
                    client.Initialize(servicio);
                    client.SetEntity(json);
                    client.Execute(RestClient.RequestMethod.POST);
                    String response = client.getResponse();
                    if ("1".equals(response)) {
                        element.setPendienteTraspaso(false);
                        DataContext.getDatosTecnicos().update(element);                        
                    } else {
                        String msg = response;
                        if (msg == null) {
                            msg = "Error sending datos técnicos aparato";
                        }
                        Log.e("SyncData", msg);
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex); 
        }
    }

    /**
     * Same per-record protocol as the Asgonza upload: "1" clears the pending flag, and anything
     * else leaves the record pending.
     */
    public void sendDatosTecnicosLazaro() {
        try {
            android.util.Log.i("SyncData", "sendDatosTecnicosLazaro: Enviando datos tecnicos Lazaro");
            List<AparatoTecLazaro> elements = DataContext.getDatosTecnicos().getAllSendingPendingLazaro();
            if (!elements.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                String servicio = getServiceUrl() + "/DatosTecnicos/UpdateApaLazaro";
                RestClient client = new RestClient(servicio);
                client.AddHeader("Content-type", "application/json");
                for (AparatoTecLazaro element : elements) {
                    String json = gson.toJson(element);
                    client.Initialize(servicio);
                    client.SetEntity(json);
                    client.Execute(RestClient.RequestMethod.POST);
                    String response = client.getResponse();
                    if ("1".equals(response)) {
                        element.setPendienteTraspaso(false);
                        DataContext.getDatosTecnicos().update(element);
                    } else {
                        String msg = response;
                        if (msg == null) {
                            msg = "Error sending datos técnicos aparato";
                        }
                        Log.e("SyncData", msg);
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * With no code, all local APA data is deleted before the downloaded records are written.
     * Unlike the Teams and Asgonza syncs, progress is not advanced here.
     */
    public void syncDatosTecnicosAPA(String codigoAparato) {
        try {
            String servicio = getServiceUrl() + "/DatosTecnicos/GetAPA";
            if (!StringUtils.isEmpty(codigoAparato)) {
                servicio += "?codigoAparato=" + codigoAparato;
            }            
            Type listType = new TypeToken<Collection<AparatoTecAPA>>(){}.getType();
            Collection<AparatoTecAPA> elements = getRemoteData(servicio, listType);
            RepoDatosTecnicos repo = DataContext.getDatosTecnicos();
            if (StringUtils.isEmpty(codigoAparato)) {
                repo.deleteAll();
            }            
            for (AparatoTecAPA element : elements) {
                repo.update(element);
            }
            int count = elements.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }
    
    /**
     * With no code, the local CT set is fully replaced. With a code, the returned records are only
     * upserted.
     */
    public void syncDatosTecnicosCT(String codigoAparato) {
        try {
            String servicio = getServiceUrl() + "/DatosTecnicos/GetCT";
            if (!StringUtils.isEmpty(codigoAparato)) {
                servicio += "?codigoAparato=" + codigoAparato;
            }            
            Type listType = new TypeToken<Collection<AparatoTecCT>>(){}.getType();
            Collection<AparatoTecCT> elements = getRemoteData(servicio, listType);
            RepoDatosTecnicos repo = DataContext.getDatosTecnicos();
            if (StringUtils.isEmpty(codigoAparato)) {
                repo.deleteAllCT();
            }            
            for (AparatoTecCT element : elements) {
                repo.update(element);
            }
            int count = elements.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }
    
    /**
     * With no code, the local BT set is fully replaced. With a code, the returned records are only
     * upserted.
     */
    public void syncDatosTecnicosBT(String codigoAparato) {
        try {
            String servicio = getServiceUrl() + "/DatosTecnicos/GetBT";
            if (!StringUtils.isEmpty(codigoAparato)) {
                servicio += "?codigoAparato=" + codigoAparato;
            }            
            Type listType = new TypeToken<Collection<AparatoTecBT>>(){}.getType();
            Collection<AparatoTecBT> elements = getRemoteData(servicio, listType);
            RepoDatosTecnicos repo = DataContext.getDatosTecnicos();
            if (StringUtils.isEmpty(codigoAparato)) {
                repo.deleteAllBT();
            }            
            for (AparatoTecBT element : elements) {
                repo.update(element);
            }
            int count = elements.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }
    
    /**
     * With no code, the local PTA set is fully replaced. With a code, the returned records are
     * only upserted.
     */
    public void syncDatosTecnicosPTA(String codigoAparato) {
        try {
            String servicio = getServiceUrl() + "/DatosTecnicos/GetPTA";
            if (!StringUtils.isEmpty(codigoAparato)) {
                servicio += "?codigoAparato=" + codigoAparato;
            }            
            Type listType = new TypeToken<Collection<AparatoTecPTA>>(){}.getType();
            Collection<AparatoTecPTA> elements = getRemoteData(servicio, listType);
            RepoDatosTecnicos repo = DataContext.getDatosTecnicos();
            if (StringUtils.isEmpty(codigoAparato)) {
                repo.deleteAllPTA();
            }            
            for (AparatoTecPTA element : elements) {
                repo.update(element);
            }
            int count = elements.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }        
    } 
    
    /**
     * Returns the server's raw reply text for the given date and current operario. Null means
     * either that no operario is logged in or that the request failed.
     */
    public String getCodigoConcepto(Date fecha) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) {
                return null;
            } else {                
                String url = getServiceUrl() + "/Avisos/GetCodigoConcepto";
                RestClient client = new RestClient(url);
                client.AddParam("fecha", StringUtils.getStringDateTime(fecha));
                client.AddParam("codigoOperario", codigoOperario);
                client.Execute(RestClient.RequestMethod.GET);
                return client.getResponse();                
            }                
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }  
    }
    

    /**
     * Returns the raw server reply about the last greasing of the aparato. Null when no operario
     * is set or on error.
     */
    public String checkUltimoEngraseRealizado(String codAparato) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) {
                return null;
            } else {                  
                String url = getServiceUrl() + "/Aparatos/UltimoEngrase";
                RestClient client = new RestClient(url);
                client.AddParam("codigoAparato", codAparato);
                client.AddParam("codigoOperario", codigoOperario);
                client.Execute(RestClient.RequestMethod.GET);
                return client.getResponse();
            }            
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }           
    }
   
    
    /**
     * Returns the raw reply of the invoice check for the aparato. Null when no operario is set or
     * on error.
     */
    public String checkNumFacturas(String codAparato) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            
            if (codigoOperario == null) {
                return null;
            } else {                
                String url = getServiceUrl() + "/Aparatos/CheckFacturas";
                RestClient client = new RestClient(url);
                client.AddParam("codigoAparato", codAparato);
                client.AddParam("codigoOperario", codigoOperario);
                client.Execute(RestClient.RequestMethod.GET);
                return client.getResponse();
            }            
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }           
    } 
    
    /**
     * The operario code is required to be present but is not sent. Only the aparato code goes to
     * the server.
     */
    public String getNumAcumulados(String codigoAparato) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            
            if (codigoOperario == null) {
                return null;
            } else {                
                String url = getServiceUrl() + "/AVISOS/getNumAcumulados";
                RestClient client = new RestClient(url);
                client.AddParam("codigoAparato", codigoAparato);
                client.Execute(RestClient.RequestMethod.GET);
                return client.getResponse();
            }            
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }    
    }
    
    /**
     * The device's current time is sent as fechaPda, so the server checks against the device
     * clock. Null is returned for a missing operario or any error.
     */
    public String checkHorarioSoren(String codigoOperario, String tipo) {         
        if (codigoOperario == null) {
            return null;
        } else {
            try {
                String url = getServiceUrl() + "/Sesiones/CheckHorarioSoren";
                RestClient client = new RestClient(url);
                client.AddParam("fechaPda", StringUtils.getStringDateTime(new Date()));
                client.AddParam("codigoOperario", codigoOperario);
                client.AddParam("tipo", tipo);
                client.Execute(RestClient.RequestMethod.GET);
                return client.getResponse();
            } catch (Exception ex) {
                Log.w("SyncData", ex);
                return null;
            }                       
        }            
    }
     
    /**
     * The id travels in the query string rather than as a parameter. The raw reply, or null on
     * error, is returned.
     */
    public String setParteRecordatorio(int idRecordatorio) {
        try {
            String url = getServiceUrl() + "/Recordatorios/setForParte?idRecordatorio=" + String.valueOf(idRecordatorio);
            RestClient client = new RestClient(url);
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }
    }
    
    /**
     * Any exception yields "0" without logging. Callers therefore see a failure as the same value
     * the server might return.
     */
    public String checkCalendarioLaboral() {
        try {
            String url = getServiceUrl() + "/Data/CheckCalendarioLaboral";
            RestClient client = new RestClient(url);
            client.AddParam("fechaPda", StringUtils.getStringDateTime(new Date()));
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception ex) {
            return "0";
        }
    }
     
    /**
     * The reply is ignored, so the caller is never told whether the read mark was stored.
     */
    public void markOTAsReaded(int id, String inspector) {
        try {
            String serviceUrl = getServiceUrl() + "/OT/UpdateFechaLectura";
            RestClient client = new RestClient(serviceUrl);
            client.AddParam("idOT", String.valueOf(id));
            client.AddParam("codigoOperario", inspector);
            client.Execute(RestClient.RequestMethod.GET);
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }
        
    /**
     * Returns null for a missing operario, a null reply or an error. Otherwise a session is built
     * from FechaInicio, which stays null when absent, and TipoSesion. The operario code is taken
     * from the argument, not the reply.
     */
    public Sesion SesionActual(String codigoOperario) {
        if (codigoOperario == null) {
            return null;
        }
        try {
            Sesion sesion = null;
            String serviceUrl = getServiceUrl() + "/Sesiones/Actual";
            RestClient client = new RestClient(serviceUrl);
            client.AddParam("codigoOperario", codigoOperario);
            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            if (response != null) {
                JsonObject jobj = JsonParser.parseString(response).getAsJsonObject();
                sesion = new Sesion();
                sesion.setFechaInicio(getAsDate(jobj, "FechaInicio", null));
                sesion.setCodigoOperario(codigoOperario);
                sesion.setTipoSesion(getAsString(jobj, "TipoSesion"));
            }
            return sesion;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }
    }

    /**
     * The date is supplied by the caller, while the operario is read from the application at call
     * time.
     */
    public String checkFinHorarioSoren(Date fechaPda) {
        try {
            String url = getServiceUrl() + "/Sesiones/CheckFinHorarioSoren";
            RestClient client = new RestClient(url);
            client.AddParam("fechaPda", StringUtils.getStringDateTime(fechaPda));
            client.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }       
    }

    /**
     * Returns the raw reply for the order number reservation, or null on error.
     */
    public String checkNumPedido() {
        try {
            String url = getServiceUrl() + "/Pedidos/ReservaNumero";
            RestClient client = new RestClient(url);
            client.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }                
    }
    
    /**
     * Returns the raw reply of the 24h check for the current operario, or null on error.
     */
    public String check24hAlapont() {
        try {
            String url = getServiceUrl() + "/Sesiones/Check24hAlapontNew";
            RestClient client = new RestClient(url);
            client.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }        
    }    

    /**
     * Returns the raw reply with the operario's hours, or null on error.
     */
    public String checkHorasOperario() {
        try {
            String url = getServiceUrl() + "/Sesiones/HorasOperarios2";
            RestClient client = new RestClient(url);
            client.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }        
    }           
    
    /**
     * Returns the raw reply about the next greasing of the aparato. Null when no operario is set
     * or on error.
     */
    public String checkProximoEngrase(String codigoAparato) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) {
                return null;
            } else {                
                String url = getServiceUrl() + "/Aparatos/ProximoEngrase";
                RestClient client = new RestClient(url);
                client.AddParam("codigoAparato", codigoAparato);
                client.AddParam("codigoOperario", codigoOperario);
                client.Execute(RestClient.RequestMethod.GET);
                return client.getResponse();
            }            
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }        
    }
    
}
