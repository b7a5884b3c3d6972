package com.dorderel.service;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoConfig;
import com.dorderel.data.RepoMando;
import com.dorderel.data.RepoStock;
import com.dorderel.data.RepoVehiculos;
import com.dorderel.models.Config;
import com.dorderel.models.LineaMando;
import com.dorderel.models.Mando;
import com.dorderel.models.Stock;
import com.dorderel.models.VehiculoCarburante;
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

public class SyncData {

    /**
     * Uploads every Mando still pending, with its two signature images, and stamps each one the
     * server accepts. Errors are logged and the rest of the batch is abandoned.
     */
    private void sendMandos() {
        try {
            List<Mando> mandos = DataContext.getMandos().getAllSendingPending();
            if (mandos.isEmpty()) return;
            Gson gson = GsonHelper.createNetGson();
            String url = Company.isMaber() ? "/MandosMaber/Update" : "/Mandos/Update";
            String basePath = Company.getRootPath() + "/mandos/M";
            String serviceUrl = getServiceUrl();
            url = serviceUrl + url;
            RestClient client = new RestClient(url);
            client.AddHeader("Content-type", "application/json");

            for (Mando mando : mandos) {
                String baseName = basePath + mando.getCodigoOperario();
                String fileName = String.valueOf(mando.getId()) + ".png";
                String json = gson.toJson(mando, Mando.class);

                // Initialize is called on every pass so that parts from the previous Mando are not
                // sent again.
                client.Initialize(url);
                client.AddPart("data", json);
                // The signature file names are built from the operario code and the Mando id. For
                // operario 12 and id 7 they are ".../mandos/M12_7.png" for the client and
                // ".../mandos/M12_OP1_7.png" for the operario.
                client.AddImage("firmaCliente", baseName + "_" + fileName);
                client.AddImage("firmaOperario", baseName + "_OP1_" + fileName);
                client.Execute(RestClient.RequestMethod.POST);

                String resp = client.getResponse();
                // Only a body of exactly "1" marks the Mando as sent. Any other answer leaves
                // fechaTraspaso unset, so getAllSendingPending returns it again on the next run.
                if ("1".equals(resp)) {
                    mando.setFechaTraspaso(new Date());
                    DataContext.getMandos().update(mando);
                } else {
                    if (resp == null)
                        resp = "Error sending Mando";
                    Log.w("SyncData", resp);
                }
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    /**
     * Downloads the vehicle checks for the current operario, stores them and confirms each one to
     * the server. Returns the number processed, or 0 when there is no operario, no data, or an
     * error.
     */
    public int syncControlVehiculos(int idManVeh, boolean all) {
        try {

            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) return 0;
            String url = getServiceUrl();
            RestClient client = new RestClient(url + "/Vehiculos/GetVehMan");
            Log.i("SyncData", "Comprobando control de vehiculos...");

            client.AddParam("codigoOperario", codigoOperario);
            client.AddParam("forceAll", all ? "true" : "false");
            if (idManVeh > 0)
                client.AddParam("idManVeh", String.valueOf(idManVeh));

            client.Execute(RestClient.RequestMethod.GET);
            String json = client.getResponse();
            JsonArray reco = JsonParser.parseString(json).getAsJsonArray();
            int count = reco.size();
            if (json.isEmpty() || count == 0) {
                Log.w("SyncData", "null response!");
                return 0;
            }

            setRange(count);
            RepoVehiculos repo = DataContext.getVehiculos();
            int result = 0;
            // Active records are wiped only on a full refresh (idManVeh 0). When a single idManVeh
            // is requested, the existing records are updated in place.
            if (idManVeh == 0)
                repo.deleteAllActive(codigoOperario);
            for (JsonElement element : reco) {
                JsonObject obj = element.getAsJsonObject();
                int idManVehNuevo = getAsInt(obj, "L_ID");
                int mes = getAsInt(obj, "L_MES");
                int eje = getAsInt(obj, "L_EJE");
                String codigoVehiculo = getAsString(obj, "L_CODVEH");

                // The server id is matched first, then month, year and vehicle code, so that a
                // record saved before it had a server id is reused instead of duplicated.
                VehiculoCarburante v = DataContext.getVehiculos().getByIdDorderel(idManVehNuevo);
                if (v == null)
                    v = DataContext.getVehiculos().getByMonth(mes, eje, codigoVehiculo);
                if (v == null)
                    v = new VehiculoCarburante();
                v.setIdManVehDorderel(idManVehNuevo);
                v.setMes(getAsInt(obj, "L_MES"));
                v.setEjercicio(getAsInt(obj, "L_EJE"));
                v.setFechaRevisionVehiculo(getAsDate(obj, "L_FECREV", null));
                v.setCodigoVehiculo(getAsString(obj, "L_CODVEH"));
                v.setCodigoOperario(getAsString(obj, "L_CODOPE"));
                v.setFechaTraspaso(new Date());

                repo.update(v);

                // The confirmation is sent after repo.update, so v.getId() holds the local id of
                // the stored record.
                client.Initialize(url + "/Vehiculos/CheckVehMan");
                client.AddParam("serverId", String.valueOf(idManVehNuevo));
                client.AddParam("clientId", String.valueOf(v.getId()));
                client.Execute(RestClient.RequestMethod.POST);
                increment();
                ++result;
            }
            // A notification is raised only when at least one record was processed.
            if (result > 0)
                createNotification(result, false);
            return result;
        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }
    }

    /**
     * Asks the server for the state of each active Mando of the current operario and stores it. A
     * failed reply is logged and the loop moves to the next Mando.
     */
    public void resyncAllPendingMandos() {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) return;

            RepoMando repo = DataContext.getMandos();
            List<Mando> list = repo.getActive(codigoOperario);
            int count = list.size();

            if (count == 0)
                return;
            setRange(count);

            String url = getServiceUrl();
            RestClient client = new RestClient(url + "/MandosMaber/SyncState");
            for (Mando mando : list) {
                client.Initialize(url + "/MandosMaber/SyncState");
                client.AddParam("codigo", String.valueOf(mando.getNumMando()));
                client.AddParam("codigoOperario", codigoOperario);
                client.Execute(RestClient.RequestMethod.GET);
                String resp = client.getResponse();
                // A reply of "1,<estado>" carries the new state after the comma. For example,
                // "1,ENTREGADO" stores "ENTREGADO".
                if (resp != null && resp.startsWith("1,"))
                    repo.updateEstado(mando, resp.substring(2));
                else {
                    if (resp == null)
                        resp = "Error syncronizing mando";
                    Log.w("SyncData", resp);
                }
                increment();
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    /**
     * Applies the server's Mando changes (type 1 upserts, anything else deletes), then checks each
     * entry back. Returns the number of entries received, or 0 when there is no operario, no
     * reply, or an error.
     */
    public int syncMandos(boolean all) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) return 0;
            String serviceUrl = getServiceUrl();
            String url = serviceUrl + (Company.isMaber() ? "/MandosMaber/Get" : "/Mandos/Get");
            RestClient client = new RestClient(url);
            Log.i("SyncData", "Comprobando control de mandos...");

            client.AddParam("codigoOperario", codigoOperario);
            client.AddParam("forceAll", all ? "true" : "false");

            client.Execute(RestClient.RequestMethod.GET);
            String json = client.getResponse();
            // Only a null reply is handled here. Any other bad body fails in parsing and ends in
            // the catch.
            if (json == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }
            JsonArray reco = JsonParser.parseString(json).getAsJsonArray();
            int count = reco.size();
            if (count == 0)
                return 0;

            RepoMando repo = DataContext.getMandos();
            // With all set, every active Mando is removed first, so the reply becomes the full
            // list.
            if (all)
                repo.deleteAllActive(codigoOperario);
            for (JsonElement element : reco) {
                JsonObject obj = element.getAsJsonObject();
                JsonElement fmanElement = obj.get("fman");
                // A missing "fman" key and a JSON null are both treated as no data.
                JsonObject fman = fmanElement == null || fmanElement.isJsonNull() ? null : fmanElement.getAsJsonObject();
                int clientId = obj.get("id").getAsInt();
                int action = obj.get("type").getAsInt();
                int serverId = getAsInt(obj, "idDorderel");

                Mando mando = repo.getByIdDorderel(serverId);
                // Any type other than 1 removes the local copy. A type 1 entry with no "fman"
                // object changes nothing locally but is still checked below.
                if (action != 1)
                {
                    if (mando != null)
                        repo.delete(mando);
                } else if (fman != null) {
                    if (mando == null)
                        mando = new Mando();
                    mando.setIdDorderel(serverId);
                    mando.setCodigoOperario(codigoOperario);
                    if (Company.isMaber()) {
                        mando.setNumMando(getAsString(fman, "M_COD"));
                        mando.setFecha(getAsDateFromNet(fman, "M_FEC", null));
                        mando.setCodigoAparato(getAsString(fman, "M_CODAPA"));
                        mando.setDomicilioAparato(getAsString(fman, "M_APADOM"));
                        mando.setPoblacionAparato(getAsString(fman, "M_APAPOB"));
                        mando.setNombre(getAsString(fman, "M_ADMPERCON"));
                        mando.setTelefono(getAsString(fman, "M_ADMTEL"));
                        mando.setUnidades(getAsDouble(fman, "M_CANT"));
                        mando.setModelo(getAsString(fman, "M_DESTIPMAN"));
                        mando.setModelo2(getAsString(fman, "M_CODTIPMAN"));
                        mando.setImporte(getAsDouble(fman, "M_PREVEN"));
                        mando.setObservacionesPreparacion(getAsString(fman, "M_OBS"));
                        mando.setModeloTarjeta(getAsString(fman, "M_PERCON"));
                        mando.setModeloLlaves(getAsString(fman, "M_TEL"));
                        // For this company the contact name and phone come from M_PERCON and
                        // M_TEL. Those same fields also fill the card and key models above.
                        if (Company.isMaberCat()) {
                            mando.setNombre(getAsString(fman, "M_PERCON"));
                            mando.setTelefono(getAsString(fman, "M_TEL"));
                        }
                        JsonArray vehiculos = getAsArray(obj, "lineas");
                        // The Mando is saved before its lines, and its existing lines are removed
                        // first, so the "lineas" array fully replaces them. Lines are keyed by the
                        // Mando number, not by its row id.
                        repo.update(mando);
                        repo.deleteLineas(mando.getNumMando());
                        if (vehiculos != null) {

                            for (JsonElement element2 : vehiculos) {
                                JsonObject v = element2.getAsJsonObject();
                                LineaMando linea = new LineaMando();
                                linea.setMandoId(mando.getNumMando());
                                linea.setNumMando(getAsString(v, "L_NUMMAN"));
                                linea.setContacto(getAsString(v, "L_CON"));
                                linea.setObservaciones(getAsString(v, "L_OBS"));
                                if (Company.isDaber()) {
                                    linea.setCodigoArticulo(getAsString(v, "L_CODART"));
                                    linea.setCodigoAlmacen(getAsString(v, "L_CODALM"));
                                }

                                repo.update(linea);
                            }
                        }
                    } else {
                        mando.setNumMando(getAsString(fman, "C_NUMCON"));
                        mando.setFecha(getAsDateFromNet(fman, "C_FECREC", "C_HOR"));
                        mando.setCodigoAparato(getAsString(fman, "C_CODAPA"));
                        mando.setDomicilioAparato(getAsString(fman, "C_DOMAPA"));
                        mando.setPoblacionAparato(getAsString(fman, "C_POBAPA"));
                        mando.setNombre(getAsString(fman, "C_NOMBRE"));
                        mando.setCargo(getAsString(fman, "C_CARGO"));
                        mando.setTelefono(getAsString(fman, "C_TELF"));
                        mando.setUnidades(getAsDouble(fman, "C_UNI"));
                        mando.setUnidades2(getAsDouble(fman, "C_UNI2"));
                        mando.setCantidadLlaves(getAsDouble(fman, "C_UNI3"));
                        mando.setCantidadTarjetas(getAsDouble(fman, "C_UNI4"));
                        mando.setModelo(getAsString(fman, "C_MAN"));
                        mando.setModelo2(getAsString(fman, "C_MAN2"));
                        mando.setModeloLlaves(getAsString(fman, "C_MAN3"));
                        mando.setModeloTarjeta(getAsString(fman, "C_MAN4"));
                        mando.setFechaPreparacion(getAsDateFromNet(fman, "C_FECPRE", null));
                        mando.setImporte(getAsDouble(fman, "C_IMP"));
                        mando.setFormaPago(getAsString(fman, "C_FORMAPAGO"));
                        mando.setEntregado(getAsBoolean(fman, "C_PEN"));
                        mando.setObservacionesPreparacion(getAsString(fman, "C_OBSPRE"));
                        mando.setObservaciones(getAsString(fman, "C_OBS"));

                        repo.update(mando);
                    }
                }

                client.Initialize(serviceUrl + (Company.isMaber() ? "/MandosMaber/Check" : "/Mandos/Check"));
                // The record's "id" field from the response is what is sent back here as serverId,
                // not the "idDorderel" value used for the local lookup.
                client.AddParam("serverId", String.valueOf(clientId));
                // When no local Mando exists (deleted above, or type 1 without a "fman" object),
                // "-99" is sent in place of a local id so the server still receives a check for
                // this entry.
                client.AddParam("clientId", mando != null ? String.valueOf(mando.getId()) : "-99");
                client.Execute(RestClient.RequestMethod.POST);

            }

            return count;
        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }
    }

    /**
     * Replaces the local stock with the server's stock for the given warehouse. The operario's
     * warehouse is used when none is given. Returns the number of records, or 0 on error.
     */
    public int syncStock(String warehouse) {
        try {
            if (StringUtils.isEmpty(warehouse)) {
                String codigoOperario = DorderelApplication.getCodigoOperario();
                if (StringUtils.isEmpty(codigoOperario)) return 0;
                warehouse = DataContext.getUsers().getCodigoAlmacen(codigoOperario);
            }
            // With no warehouse, only the listed companies go on. They request stock without a
            // codigoAlmacen filter.
            if (StringUtils.isEmpty(warehouse) && !Company.isCentral() && !Company.isOnLevel() && !Company.isYelamos() && !Company.isLevagalia() && !Company.isOmegaCanarias() && !Company.isValida() && !Company.isRevizo() && !Company.isIlles())
                return 0;
            String url = getServiceUrl() + "/Data/Stock";
            if (!StringUtils.isEmpty(warehouse))
                url += "?codigoAlmacen=" + warehouse;

            Type type = new TypeToken<Collection<Stock>>() {
            }.getType();
            Collection<Stock> recs = getRemoteData(url, type);
            setRange(recs.size());
            RepoStock repo = DataContext.getStock();
            // Local stock is cleared only after the remote fetch returns. A failed fetch throws
            // before this point, so the old stock stays.
            repo.deleteAll();

            for (Stock stock : recs) {
                repo.update(stock);
                increment();
            }
            return recs.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }
    }

    /**
     * Same as syncStock, but a warehouse is always required and the StockSerki endpoint is used.
     */
    public int syncStockSerki(String warehouse) {
        try {
            if (StringUtils.isEmpty(warehouse)) {
                String codigoOperario = DorderelApplication.getCodigoOperario();
                if (StringUtils.isEmpty(codigoOperario)) return 0;
                warehouse = DataContext.getUsers().getCodigoAlmacen(codigoOperario);
            }
            if (StringUtils.isEmpty(warehouse))
                return 0;

            String url = getServiceUrl() + "/Data/StockSerki?codigoAlmacen=" + warehouse;

            Type type = new TypeToken<Collection<Stock>>() {
            }.getType();
            Collection<Stock> recs = getRemoteData(url, type);
            setRange(recs.size());

            RepoStock repo = DataContext.getStock();
            // The old stock is replaced only after the download succeeds.
            repo.deleteAll();

            for (Stock stock : recs) {
                repo.update(stock);
                increment();
            }

            return recs.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }
    }

    /**
     * Same as syncStockSerki, but uses the StockElevabalear endpoint.
     */
    public int syncStockEleva(String warehouse) {
        try {
            if (StringUtils.isEmpty(warehouse)) {
                String codigoOperario = DorderelApplication.getCodigoOperario();
                if (StringUtils.isEmpty(codigoOperario)) return 0;
                warehouse = DataContext.getUsers().getCodigoAlmacen(codigoOperario);
            }
            if (StringUtils.isEmpty(warehouse))
                return 0;

            String url = getServiceUrl() + "/Data/StockElevabalear?codigoAlmacen=" + warehouse;

            Type type = new TypeToken<Collection<Stock>>() {
            }.getType();
            Collection<Stock> recs = getRemoteData(url, type);
            setRange(recs.size());

            RepoStock repo = DataContext.getStock();
            // The old stock is replaced only after the download succeeds.
            repo.deleteAll();

            for (Stock stock : recs) {
                repo.update(stock);
                increment();
            }

            return recs.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }
    }

    /**
     * Returns the remote stock of one article in one warehouse, or 0.0 on an empty reply or any
     * failure.
     */
    public Double getStock(String codigoArticulo, String codigoAlmacen) {
        try {
            String url = getServiceUrl();
            RestClient client = new RestClient(url + "/Data/GetStock");
            client.AddParam("codigoArticulo", codigoArticulo);
            client.AddParam("codigoAlmacen", codigoAlmacen);
            client.Execute(RestClient.RequestMethod.GET);
            String resp = client.getResponse();
            // An empty reply counts as zero stock. A non-numeric reply throws and is also returned
            // as 0.0.
            if (StringUtils.isEmpty(resp))
                return 0.0;
            return Double.valueOf(resp);
        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0.0;
        }
    }

    /**
     * Fetches the config, stores it and copies it to the preferences. Returns null when nothing
     * was received or an error occurred.
     */
    public Config syncConfig() {
        Config result = null;
        try {
            String url = getServiceUrl();
            Type type = new TypeToken<Collection<Config>>() {
            }.getType();
            Collection<Config> recs = getRemoteData(url + "/Data/Config", type);
            RepoConfig repo = DataContext.getConfig();
            // An empty list leaves the stored config and the preferences as they were. Only the
            // first record returned is used.
            if (!recs.isEmpty()) {
                repo.deleteAll();
                for (Config config : recs) {
                    result = config;
                    break;
                }
                repo.update(result);
                repo.update(result);
                // The same values go into both the app's named preferences and the default
                // preferences.
                SharedPreferences preferences = getContext().getSharedPreferences("DorderelAppSharedPrefs", Context.MODE_PRIVATE);
                updateConfigPrefs(preferences, result);
                preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                updateConfigPrefs(preferences, result);
                DataContext.getConfig().deleteAll();
                DataContext.getConfig().update(result);
                // The cache is cleared so that later reads pick up the new config.
                DorderelApplication.clearCache();
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Copies the config values to the preference keys the app reads. Numeric modes are stored as
     * strings, except TipoSeleccionArticulos, which is stored as an int.
     */
    private void updateConfigPrefs(SharedPreferences preferences, Config config) {
        // Nothing is written when the config has no sync URL, so a partial config cannot blank the
        // stored server address.
        if (config == null || StringUtils.isEmpty(config.getSyncUrl())) return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sync_url", config.getSyncUrl());
        editor.putString("sync_url2", config.getSyncUrl2());
        editor.putString("sync_wifis", config.getSyncWifis());
        editor.putString("sync_interval", String.valueOf(config.getSyncInterval()));
        editor.putString("select_aparato", String.valueOf(config.getModoSeleccionAparato()));
        editor.putString("select_checklist", String.valueOf(config.getTipoChecklist()));
        editor.putBoolean("editar_avisos_cb", config.isRequerirEditarAvisosConCB());
        editor.putBoolean("marcaje_avisos", config.isRequerirCBEnAvisos());
        editor.putBoolean("marcaje_avisos2", config.isRequerirFinalizarAvisosConCB());
        editor.putBoolean("parametros_avisos", config.isPedirParametrosAvisos());
        editor.putBoolean("pedir_firmante", config.isRequerirFirmante());
        editor.putBoolean("pedir_piso", config.isRequerirPiso());
        editor.putBoolean("pedir_firmante_ausente", config.isRequerirFirmanteAusente());
        editor.putBoolean("pedir_piso_ausente", config.isRequerirPisoAusente());
        editor.putBoolean("pedir_firmante_sinacceso", config.isRequerirFirmanteSinAcceso());
        editor.putBoolean("pedir_piso_sinacceso", config.isRequerirPisoSinAcceso());
        editor.putBoolean("pedir_firmante_firmamultiple", config.isRequerirFirmanteFirmaAgrupada());
        editor.putBoolean("pedir_piso_firmamultiple", config.isRequerirPisoFirmaAgrupada());
        editor.putBoolean("operario_multiple", config.isMultiplesOperariosAvisos());
        editor.putBoolean("imprimir_tickets_avisos", config.isImprimirTicketsAviso());
        editor.putBoolean("imprimir_tickets_engrases", config.isImprimirTicketsEngrase());
        editor.putBoolean("modificar_contactos", config.isModificarContactos());
        editor.putBoolean("permitir_cb", config.isPermitirCB());
        editor.putBoolean("filtrar_ubicacion_checklist", config.isChecklistPorUbicacion());
        editor.putBoolean("requerir_sesion", config.isRequerirSesion());
        editor.putBoolean("modificar_almacen", config.isModificarAlmacen());
        editor.putString("fichajes_revisiones", String.valueOf(config.getModoFichajesRevisiones()));
        editor.putBoolean("imprimir_fotos_parte", config.isImprimirFotosParte());
        editor.putString("tipo_verificacion_checklist", String.valueOf(config.getTipoVerificacionChecklist()));
        editor.putBoolean("segundo_operario", config.isMostrarSegundoOperario());
        editor.putBoolean("ver_todos_contactos", config.isVerTodosContactos());
        editor.putBoolean("check_fichajes", config.isCheckFichajesAbiertos());
        editor.putInt("TipoSeleccionArticulos", config.getTipoSeleccionArticulos());
        // This flag is always set to true, whatever the config holds.
        editor.putBoolean("acra.enable", true);
        editor.apply();
    }
}
