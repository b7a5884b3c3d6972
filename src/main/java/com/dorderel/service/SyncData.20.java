package com.dorderel.service;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoActas;
import com.dorderel.data.pci.RepoAgentes;
import com.dorderel.data.pci.RepoCargas;
import com.dorderel.data.pci.RepoEficacias;
import com.dorderel.data.pci.RepoLongitudes;
import com.dorderel.data.pci.RepoMarcas;
import com.dorderel.data.pci.RepoModelos;
import com.dorderel.models.Acta;
import com.dorderel.models.Enicre;
import com.dorderel.models.PuntoActa;
import com.dorderel.models.pci.Agente;
import com.dorderel.models.pci.Carga;
import com.dorderel.models.pci.Eficacia;
import com.dorderel.models.pci.Longitud;
import com.dorderel.models.pci.Marca;
import com.dorderel.models.pci.Modelo;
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
import java.util.List;

/**
 * Class to sync any data to the remote server
 * and it's also in charge to track the current 
 * status of the sync process
 * 
 */
public class SyncData {

    /**
     * Fill an Acta from the remote data.
     * With the new acta process the acta fields come in a nested object,
     * otherwise they are read from the item itself.
     */
    private void setActasFields(Acta acta, JsonObject jsonActa, JsonObject jsonItem) {
        // Without the new acta process the nested object is ignored and every field is read from
        // the item itself. idFPDA and the alta2 flag always come from the item, whichever mode is
        // active.
        if (!Company.hasNewProcesActa()) {
            jsonActa = jsonItem;
        }
        acta.setIdDorderel(getAsInt(jsonActa, "A_ID"));
        acta.setIdFPDA(getAsInt(jsonItem, "id"));
        acta.setCodigoOperario(getAsString(jsonActa, "A_CODOPE"));
        acta.setNumInspeccion(getAsString(jsonActa, "A_NUMINS"));
        acta.setCodigoAparato(getAsString(jsonActa, "A_CODAPA"));
        acta.setUltimaInspeccion(getAsDate(jsonActa, "A_ULTINS", null));
        acta.setAnos(getAsInt(jsonActa, "A_ANYINS"));
        acta.setProximaInspeccion(getAsDate(jsonActa, "A_PROINS", null));
        acta.setFinalizada(getAsBoolean(jsonActa, "A_FIN"));
        acta.setFechaFin(getAsDate(jsonActa, "A_FECINSREA", null));
        acta.setNombre(getAsString(jsonActa, "A_NOM"));
        acta.setDomicilio(getAsString(jsonActa, "A_DOM"));
        acta.setCodigoPostal(getAsString(jsonActa, "A_DP"));
        acta.setPoblacion(getAsString(jsonActa, "A_POB"));
        acta.setReferencia(getAsString(jsonActa, "A_NUM"));
        acta.setRae(getAsString(jsonActa, "A_NUMRAE"));
        acta.setOca(getAsString(jsonActa, "E_NOM"));
        acta.setNumActa(getAsString(jsonActa, "A_NUMACT"));
        acta.setObservaciones(getAsString(jsonActa, "A_OBS"));
        acta.setFechaPlanificacion(getAsDate(jsonActa, "A_FECPLAPLA", null));
        if (Company.isBamasa()) {
            acta.setFechaSegundaInspeccion(getAsDate(jsonActa, "A_FEC2INS", null));
        }
        acta.setHoraPlanificacion(getAsString(jsonActa, "A_HORPLA"));
        if (Company.isAlapont()) {
            acta.setSituacion(getAsString(jsonActa, "A_CODEST"));
            acta.setNumActa2(getAsString(jsonActa, "A_NUMACT2"));
            acta.setEnicre(getAsString(jsonActa, "A_SIT"));
        }
        acta.setPda(getAsBoolean(jsonActa, "A_PDA"));
        if (Company.isAsmon()) {
            acta.setOperarioSegundaInspeccion(getAsString(jsonActa, "A_OPEINS2"));
            acta.setFechaPlanningSegundaInspeccion(getAsDate(jsonActa, "A_FECPLAINS2", null));
            acta.setFechaRealizacionSegundaInspeccion(getAsDate(jsonActa, "A_FECREAINS2", null));
        }
        if (Company.hasBaseYelamos()) {
            acta.setOperarioSegundaInspeccion(getAsString(jsonActa, "A_OPEINS2"));
            acta.setFechaPlanningSegundaInspeccion(getAsDate(jsonActa, "A_FECPLAINS2", null));
            acta.setFechaRealizacionSegundaInspeccion(getAsDate(jsonActa, "A_FECREAINS2", null));
            // This must run after the generic E_NOM assignment above, because for this base it
            // replaces the Oca value with A_OCAACE.
            acta.setOca(getAsString(jsonActa, "A_OCAACE"));
        }
        if (Company.isExcel() || Company.isCoinsa() || Company.isUp() || Company.isEnier() || Company.isInmape()
                || Company.isSerkiERP() || Company.isAcsa() || Company.isZaragozaERP() || Company.isZaragoza()
                || Company.isElectricidadAragon() || Company.isKronolift() || Company.isHerco() || Company.isRuiz()) {
            acta.setOperarioSegundaInspeccion(getAsString(jsonActa, "A_OPEINS2"));
            acta.setFechaPlanningSegundaInspeccion(getAsDate(jsonActa, "A_FECPLAINS2", null));
            acta.setFechaRealizacionSegundaInspeccion(getAsDate(jsonActa, "A_FECREAINS2", null));
        }
        if (Company.isSerkiERP() || Company.isAcsa() || Company.isZaragozaERP() || Company.isZaragoza()
                || Company.isElectricidadAragon() || Company.isKronolift()) {
            acta.setCodigoOca(getAsString(jsonActa, "A_OCAACE"));
        }
        if (Company.isMalift()) {
            // This company keeps the second-inspection data under its own keys (A_CODOPE2,
            // A_FECPLA2INS, A_FECREA2INS), not the A_OPEINS2 family used by the others.
            acta.setOperarioSegundaInspeccion(getAsString(jsonActa, "A_CODOPE2"));
            acta.setFechaPlanningSegundaInspeccion(getAsDate(jsonActa, "A_FECPLA2INS", null));
            acta.setFechaRealizacionSegundaInspeccion(getAsDate(jsonActa, "A_FECREA2INS", null));
        }
        // A second visit is only considered when both the planning date and the operator of the
        // second inspection were set by one of the company blocks above. If alta2 is true,
        // fechaFin is replaced with the second inspection's completion date and the first
        // completion date is kept as the start date.
        if (Company.hasNewProcesActa() && acta.getFechaPlanningSegundaInspeccion() != null
                && acta.getOperarioSegundaInspeccion() != null) {
            boolean segundaAlta = getAsBoolean(jsonItem, "alta2");
            if (segundaAlta) {
                acta.setFechaFin(getAsDate(jsonActa, "A_FECINSREA2", null));
                acta.setFechaInicioActa(getAsDate(jsonActa, "A_FECINSREA", null));
            }
            acta.setSegundaVisita(segundaAlta);
        } else if (Company.isRuiz() && !StringUtils.isEmpty(getAsString(jsonActa, "A_OPEINS2"))
                && getAsString(jsonActa, "A_OPEINS2").equals(DorderelApplication.getCodigoOperario())
                && getAsDate(jsonActa, "A_FECPLAINS2", null) != null) {
            //Second inspection planned for the current operator
            acta.setCodigoOperario(getAsString(jsonActa, "A_OPEINS2"));
            // Ruiz reuses the main planning fields for the second inspection, so the acta is
            // presented as a pending visit for the current operator. Finalizada is cleared even if
            // the first inspection was finished.
            acta.setFechaPlanificacion(getAsDate(jsonActa, "A_FECPLAINS2", null));
            acta.setFechaFin(getAsDate(jsonActa, "A_FECINSREA2", null));
            acta.setHoraPlanificacion(getAsString(jsonActa, "A_HORPLA2"));
            acta.setFinalizada(false);
            acta.setSegundaVisita(true);
        } else {
            acta.setSegundaVisita(false);
        }
        // This runs last on purpose. It can turn segundaVisita back to true after the branches
        // above set it to false: the first visit is done, a second is planned and not yet
        // performed. Moving it earlier would let those branches overwrite it.
        if ((Company.isMalift() || Company.isAsmon() || Company.isExcel() || Company.isSerkiERP() || Company.isAcsa()
                || Company.isZaragozaERP() || Company.isZaragoza() || Company.isElectricidadAragon()
                || Company.isKronolift()) && acta.getFechaFin() != null
                && acta.getFechaPlanningSegundaInspeccion() != null
                && acta.getFechaRealizacionSegundaInspeccion() == null) {
            acta.setSegundaVisita(true);
        }
    }

    /**
    * Check the operator's PCI work orders with the default filters
    * 
    * @return Number of OTs loaded
    */
    public int checkOTPCIs(boolean status) {
        // The defaults -1, null and false are passed through unchanged to the full overload.
        return checkOTPCIs(status, -1, null, false);
    }
    
    public int syncPuntosActas() {
        int size = 0;

        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            // With no operator logged in nothing is requested, and 0 is reported as if no points
            // were loaded.
            if (codigoOperario == null) return 0;
            
            String urlString = getServiceUrl() + "/Actas/Puntos";
            RestClient client = new RestClient(urlString);
            
            client.AddParam("codigoOperario",codigoOperario);
            client.Execute(RestClient.RequestMethod.GET);

            String jsonResponse = client.getResponse();

            if (jsonResponse == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }

            JsonParser parser = new JsonParser();
            JsonArray jsonRoot = parser.parse(jsonResponse).getAsJsonArray();

            size = jsonRoot.size();

            // An empty array returns before the delete, so local points survive an empty server
            // answer. Only a non-empty list replaces them.
            if (size == 0) return 0; 

            RepoActas dbActas = DataContext.getActas();

            //First delete all locals
            dbActas.deletePuntos();

            for (JsonElement jsonEl : jsonRoot) {

                JsonObject el = jsonEl.getAsJsonObject();
                PuntoActa punto = new PuntoActa();

                punto.setId(getAsInt(el, "P_ID"));
                punto.setCodigo(getAsString(el, "P_COD"));
                punto.setDescripcion(getAsString(el, "P_DES"));
                punto.setTipoDefecto(getAsString(el, "P_TIPDEF"));
                punto.setGrupo(getAsString(el, "P_CODGRU"));
                punto.setSubGrupo(getAsString(el, "P_CODSUBGRU"));
                punto.setDescripcionGrupo(getAsString(el, "P_DESGRU"));
                punto.setDescripcionSubGrupo(getAsString(el, "P_DESSUBGRU"));
            

                //Update local datastore
                dbActas.update(punto);
            }
            
        } catch (Exception se) {
            Log.w("SyncData", se);
            return 0;
        }
        
        return size;
    }

    public int syncEnicres() {
        int total = 0;

        try {
            String urlString = getServiceUrl() + "/Actas/Enicres";
            Type collectionType = new TypeToken<Collection<Enicre>>(){}.getType();

            // A failure here or while storing is caught below and reported as 0, the same as an
            // empty list.
            Collection<Enicre> enicres = getRemoteData(urlString, collectionType);
            
            total = enicres.size();

            // setRange and increment drive the progress of this step: one increment per stored
            // item, so the progress reaches total at the end.
            setRange(total);

            RepoActas dbActas = DataContext.getActas();

            // Local enicres are cleared only when the server sent at least one, so an empty answer
            // keeps the previous data.
            if (!enicres.isEmpty()) dbActas.deleteEnicres();

            for (Enicre enicre : enicres) {
                dbActas.update(enicre);
                increment();
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }

        return total;
    }

    public void sendActas() {

        // These companies, and any company without actas, never upload actas.
        if (Company.isInmape() || Company.isHerco() || !Company.hasActas()) return;
        
        try {
            String urlString;
            List<Acta> actasToSend;
            // Inyman uses its own query to select the pending actas.
            if (!Company.isInyman()) {
                actasToSend = DataContext.getActas().getAllSendingPending();
            } else {
                actasToSend = DataContext.getActas().getAllSendingPendingInyman();
            }

            if (!actasToSend.isEmpty()) {
              Gson gson = GsonHelper.createNetGson();

                urlString = getServiceUrl() + "/Actas/Update";

                String filepath;

                RestClient client = new RestClient(urlString);
                client.AddHeader("Content-type", "application/json");
                
                for (Acta acta: actasToSend) {

                    // Signature images are found by naming convention. For operator 12, Alapont
                    // situacion 3 and acta id 7, the base is <root>/actas/A12_3, which gives
                    // A12_3_7.png for the client, A12_3_OP1_7.png for the operator and
                    // A12_3_OCA_7.png for the OCA.
                    filepath = Company.getRootPath() + "/actas/" +
                            "A" + acta.getCodigoOperario() + (Company.isAlapont() &&
                            acta.getSituacion() != null ? "_" + acta.getSituacion() : "");

                    String filename = acta.getId() + ".png";
                    
                    String jsonObject = gson.toJson(acta, Acta.class);
                    // One client is reused for every acta. Initialize is called on each pass so
                    // parts from the previous acta are not sent again.
                    client.Initialize(urlString);
                    
                    client.AddPart("data", jsonObject);
                    client.AddImage("firmaCliente", filepath + "_" + filename);
                    client.AddImage("firmaOperario", filepath + "_OP1_" + filename);
                    if (Company.isAlapont()) client.AddImage("firmaOca", filepath + "_OCA_" + filename);

                    client.Execute(RestClient.RequestMethod.POST);

                    String serverMessage = client.getResponse();

                    // The reply is comma separated. A first field of "1" means accepted, and it
                    // may be followed by the new inspection number and the remote acta id, as in
                    // "1,INS-5,42".
                    String[] results = serverMessage.split(",");

                    if ("1".equals(results[0])) {
                        // The transfer date is set only on success. Actas that are rejected keep
                        // no transfer date, so they are sent again on a later run.
                        acta.setFechaTraspaso(new Date());

                        //Update new number if exists
                        if (results.length > 1) {
                            String numInspeccion = results[1];
                            String acInspId = results[2];

                            if (numInspeccion != null && acInspId != null) {
                                acta.setNumInspeccion(numInspeccion);
                                // A non-numeric id throws here. The outer catch then ends the
                                // loop, and the remaining actas wait for the next run.
                                acta.setIdDorderel(Integer.parseInt(acInspId));
                            }
                        }

                        // The local record is saved only when the server accepted the acta, so
                        // rejected actas keep their current local state.
                        DataContext.getActas().update(acta);

                    } else {
                        // A rejected acta is only logged; the loop continues with the next one.
                        Log.w("SyncData", "Error sending Acta");
                    }
                }
            }
            
        } catch (Exception e) {
            Log.w("SyncData", e);
        }

    }

    public int syncEficacias() {
        int total = 0;

        try {
            String urlString = getServiceUrl() + "/Data/Eficacias";
            Type collectionType = new TypeToken<Collection<Eficacia>>(){}.getType();

            Collection<Eficacia> enicres = getRemoteData(urlString, collectionType);

            total = enicres.size();

            setRange(total);

            RepoEficacias dbEficacias = DataContext.getEficacias();

            // The table is cleared only when the server returned data, so an empty answer leaves
            // the current eficacias in place.
            if (!enicres.isEmpty()) dbEficacias.deleteAll();

            for (Eficacia enicre : enicres) {
                dbEficacias.update(enicre);
                increment();
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }

        return total;
    }

    public int syncLongitudes() {
        int total = 0;

        try {
            String urlString = getServiceUrl() + "/Data/Longitudes";
            Type collectionType = new TypeToken<Collection<Longitud>>(){}.getType();

            Collection<Longitud> longitudes = getRemoteData(urlString, collectionType);

            total = longitudes.size();

            setRange(total);

            RepoLongitudes dbLongitudes = DataContext.getLongitudes();

            // Same rule as the other catalogues: an empty remote list never wipes the local table.
            if (!longitudes.isEmpty()) dbLongitudes.deleteAll();

            for (Longitud longitud : longitudes) {
                dbLongitudes.update(longitud);
                increment();
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }

        return total;
    }

    public int syncModelos() {
        int total = 0;

        try {
            String urlString = getServiceUrl() + "/Data/Modelos";
            Type collectionType = new TypeToken<Collection<Modelo>>(){}.getType();

            Collection<Modelo> modelos = getRemoteData(urlString, collectionType);

            total = modelos.size();

            setRange(total);

            RepoModelos dbModelos = DataContext.getModelos();

            // The local modelos are replaced only when at least one was received.
            if (!modelos.isEmpty()) dbModelos.deleteAll();

            for (Modelo modelo : modelos) {
                dbModelos.update(modelo);
                increment();
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }

        return total;
    }

    public int syncMarcas() {
        int total = 0;

        try {
            String urlString = getServiceUrl() + "/Data/Marcas";
            Type collectionType = new TypeToken<Collection<Marca>>(){}.getType();

            Collection<Marca> marcas = getRemoteData(urlString, collectionType);

            total = marcas.size();

            setRange(total);

            RepoMarcas dbMarcas = DataContext.getMarcas();

            // The local marcas are replaced only when at least one was received.
            if (!marcas.isEmpty()) dbMarcas.deleteAll();

            for (Marca marca : marcas) {
                dbMarcas.update(marca);
                increment();
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }

        return total;
    }

    /**
     * The parameters are sent as the codapa and mail query values.
     */
    public String syncCorreoEC(String CODAPA,String MAIL) {

         String result="";

        try {

        String urlString = getServiceUrl() + "/Data/enviocorreoDatosTecnicos";

        RestClient client = new RestClient(urlString);

        client.AddParam("codapa", CODAPA);
        client.AddParam("mail", MAIL);
        client.Execute(RestClient.RequestMethod.GET);


        // The caller receives the raw server reply. On an exception before this point the result
        // stays the empty string.
        result = client.getResponse();


         }catch (Exception se) {
            Log.w("SyncData", se);
        }

        return result;
    }

    public int syncCargas() {
        int total = 0;

        try {
            String urlString = getServiceUrl() + "/Data/Cargas";
            Type collectionType = new TypeToken<Collection<Carga>>(){}.getType();

            Collection<Carga> cargas = getRemoteData(urlString, collectionType);

            total = cargas.size();

            setRange(total);

            RepoCargas dbCargas = DataContext.getCargas();

            // The local cargas are replaced only when at least one was received. An exception
            // during the loop leaves a partial table, and 0 is returned.
            if (!cargas.isEmpty()) dbCargas.deleteAll();

            for (Carga carga : cargas) {
                dbCargas.update(carga);
                increment();
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }

        return total;
    }

    public int syncAgentes() {
        int total = 0;

        try {
            String urlString = getServiceUrl() + "/Data/Agentes";
            Type collectionType = new TypeToken<Collection<Agente>>(){}.getType();

            Collection<Agente> agentes = getRemoteData(urlString, collectionType);
            
            total = agentes.size();
            
            setRange(total);

            RepoAgentes dbAgentes = DataContext.getAgentes();

            // The local agentes are replaced only when at least one was received. An exception
            // during the loop leaves a partial table, and 0 is returned.
            if (!agentes.isEmpty()) dbAgentes.deleteAll();

            for (Agente agente : agentes) {
                dbAgentes.update(agente);
                increment();
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }

        return total;
    }

}
