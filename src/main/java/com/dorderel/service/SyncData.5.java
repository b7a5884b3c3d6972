package com.dorderel.service;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoAparatos;
import com.dorderel.data.RepoCalendario;
import com.dorderel.data.RepoMantenimientoPlus;
import com.dorderel.data.RepoMessages;
import com.dorderel.data.RepoProveedores;
import com.dorderel.data.RepoVehiculos;
import com.dorderel.models.Aparato;
import com.dorderel.models.Calendario;
import com.dorderel.models.MantenimientoPlus;
import com.dorderel.models.Message;
import com.dorderel.models.Proveedor;
import com.dorderel.models.VehiculoCarburante;
import com.dorderel.utils.Log;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Date;

public class SyncData {

    private static final Object lockSyncCheck = new Object();
    private final Context context;

    /**
     * Returns 1 when GPS is enabled, 2 when only the network provider is, 3 when some other
     * enabled provider exists, 0 when none is, and -1 if the location service throws.
     */
    public int checkGps() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
                return 1;
            else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                return 2;
            else if (lm.getBestProvider(new Criteria(), true) != null) {
                return 3;
            } else
                return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public void checkMessages() {
        try {

            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return;

            // The location status and device data go with every message poll, so the server gets
            // them even when there are no new messages.
            int gps = checkGps();
            String version = String.valueOf(Storage.getVersionCode(context));
            String imei = DorderelApplication.getIMEI();
            String versionSdk = String.valueOf(Build.VERSION.SDK_INT);

            String url = getServiceUrl();
            RestClient restClient = new RestClient(url + "/Messages/Get");
            restClient.AddParam("codigoOperario", codigoOperario);
            restClient.AddParam("gps", String.valueOf(gps));
            restClient.AddParam("pdaDate", StringUtils.getStringDateTime(new Date()));
            restClient.AddParam("dateModified", String.valueOf(DorderelApplication.fechaModificada));
            restClient.AddParam("version", version);
            restClient.AddParam("imei", imei);
            restClient.AddParam("versionSdk", versionSdk);
            restClient.Execute(RestClient.RequestMethod.GET);

            String response = restClient.getResponse();

            if (response == null) {
                Log.w("SyncData", "null response!");
                return;
            }

            // The modified flag is cleared as soon as any non-null response arrives, before it is
            // parsed, so a parse failure still resets it.
            DorderelApplication.fechaModificada = false;

            JsonParser parser = new JsonParser();
            JsonArray collection = parser.parse(response).getAsJsonArray();

            // An empty array skips processMessages entirely.
            if (collection.size() == 0)
                return;

            RepoMessages repo = DataContext.getMessages();

            for (JsonElement elem : collection) {
                JsonObject json_entitity = elem.getAsJsonObject();
                Message entity = new Message();

                entity.setId(getAsInt(json_entitity, "Id"));
                entity.setCodigoOperario(getAsString(json_entitity, "CodigoOperario"));
                entity.setMessageDate(getAsDate(json_entitity, "MessageDate", null));
                entity.setMessageType(getAsInt(json_entitity, "MessageType"));
                entity.setMessageParam(getAsString(json_entitity, "MessageParam"));
                entity.setMessageText(getAsString(json_entitity, "MessageText"));
                entity.setAdminMessage(getAsBoolean(json_entitity, "AdminMessage"));

                // Messages are stored with the Id supplied by the server.
                repo.update(entity);
            }

            MessagesService messagesService = new MessagesService(context);
            messagesService.processMessages();


        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Fetches the pending server actions for the current operario and applies each one by Entidad
     * and Tipo. Returns the number of actions received, or 0 when there is no operario, the
     * response is empty, or anything throws. A failure part way through the loop also returns 0
     * even though earlier actions were already applied.
     */
    public int checkSyncPDA() {
        try {
            // Calls on any instance are serialized through one static lock, so two SyncPDA checks
            // never apply server actions at the same time.
            synchronized (lockSyncCheck) {
                String codigoOperario = DorderelApplication.getCodigoOperario();
                if (codigoOperario == null)
                    return 0;

                String url = getServiceUrl();
                RestClient restClient = new RestClient(url + "/Data/SyncPDA");
                restClient.AddParam("codigoOperario", codigoOperario);
                restClient.Execute(RestClient.RequestMethod.GET);

                String response = restClient.getResponse();

                if (StringUtils.isEmpty(response)) {
                    Log.w("SyncData", "null response!");
                    return 0;
                }

                JsonParser parser = new JsonParser();
                JsonArray collection = parser.parse(response).getAsJsonArray();

                int size = collection.size();
                if (size == 0)
                    return 0;

                boolean resyncAparatos = false;

                // Unknown Entidad values are silently ignored. For most entities Tipo 0 refreshes
                // from the server and another value deletes locally, but several only react to
                // particular Tipo values.
                for (JsonElement elem : collection) {
                    JsonObject json_entitity = elem.getAsJsonObject();
                    int tipoAccion = getAsInt(json_entitity, "Tipo");
                    String entidad = getAsString(json_entitity, "Entidad");
                    String id = getAsString(json_entitity, "EntidadId");

                    if (StringUtils.isEquals(entidad, "Aparato")) {

                        if (tipoAccion == 0) {
                            syncAparato(id, null); // actualizar datos de 1 aparato
                        } else if (tipoAccion == 2) {
                            // Only a flag is set here, so several reload requests in one response
                            // trigger a single reload after the loop.
                            resyncAparatos = true; // actualizar cartera de aparatos
                        } else {
                            // Any Tipo other than 0 or 2 deletes the aparato locally.
                            RepoAparatos repoAparatos = DataContext.getAparatos();
                            repoAparatos.deleteByCodigoAparato(id);
                        }

                    } else if (StringUtils.isEquals(entidad, "Engrase")) {

                        if (tipoAccion == 0) {
                            DataContext.getEngrases().markAsNotFinalized(id);
                        } else if (tipoAccion == 1)
                            resyncEngrase(id);

                    } else if (StringUtils.isEquals(entidad, "Tarea")) {

                        // Ids for these entities must be numeric; Integer.parseInt throws on
                        // anything else, which aborts the remaining actions.
                        if (tipoAccion == 0)
                            syncTareas(Integer.parseInt(id));
                        else if (tipoAccion == 1) {
                            DataContext.getTareas().deleteByIdDorderel(Integer.parseInt(id));
                        }

                    } else if (StringUtils.isEquals(entidad, "Recordatorio")) {

                        if (tipoAccion == 0)
                            syncRecordatorio(Integer.parseInt(id));
                        else if (tipoAccion == 1) {
                            DataContext.getRecordatorios().deleteByIdDorderel(Integer.parseInt(id));
                        }

                    } else if (StringUtils.isEquals(entidad, "OT")) {

                        if (tipoAccion == 0)
                            checkOTs(false, Integer.parseInt(id));
                        else if (tipoAccion == 1) {
                            resyncAllPendingOTs(Integer.parseInt(id));
                        } else if (tipoAccion == 2) {
                            // Tipo 2 checks every OT and then resyncs all pending ones, with -1
                            // passed in place of a single id.
                            checkOTs(true);
                            resyncAllPendingOTs(-1);
                        }
                    } else if (StringUtils.isEquals(entidad, "Metro")) {
                        if (tipoAccion == 0) {
                            syncIncidenciaMetro(id);
                        } else {
                            DataContext.getRepasos().deleteByNumRepaso(id);
                        }
                    } else if (StringUtils.isEquals(entidad, "Operario")) {
                        syncUsers();
                    } else if (StringUtils.isEquals(entidad, "Vehiculo")) {
                        if (tipoAccion == 0) {
                            syncVehiculos(id);
                        } else if (tipoAccion == 1) {
                            syncVehiculos(null);
                        }
                    } else if (StringUtils.isEquals(entidad, "Contacto")) {
                        if (tipoAccion == 0)
                            checkContactos(null, false, Integer.parseInt(id));
                        else if (tipoAccion == 1) {
                            DataContext.getContactos().deleteByIdDorderel(Integer.parseInt(id));
                        }
                    } else if (StringUtils.isEquals(entidad, "AparatoTecAPA")) {
                        if (tipoAccion == 0)
                            syncDatosTecnicosAPA(id);
                        else {
                            DataContext.getDatosTecnicos().deleteByCodigoAparato(id);
                        }
                    } else if (StringUtils.isEquals(entidad, "AparatoTecCT")) {
                        if (tipoAccion == 0)
                            syncDatosTecnicosCT(id);
                        else {
                            DataContext.getDatosTecnicos().deleteCTByCodigoAparato(id);
                        }
                    } else if (StringUtils.isEquals(entidad, "AparatoTecBT")) {
                        if (tipoAccion == 0)
                            syncDatosTecnicosBT(id);
                        else {
                            DataContext.getDatosTecnicos().deleteBTByCodigoAparato(id);
                        }
                    } else if (StringUtils.isEquals(entidad, "AparatoTecLazaro")) {
                        if (tipoAccion == 0)
                            syncDatosTecnicosLazaro(id);
                        else {
                            DataContext.getDatosTecnicos().deleteLazaroByCodigoAparato(id);
                        }
                    } else if (StringUtils.isEquals(entidad, "AparatoTecPTA")) {
                        if (tipoAccion == 0)
                            syncDatosTecnicosPTA(id);
                        else {
                            DataContext.getDatosTecnicos().deletePTAByCodigoAparato(id);
                        }
                    } else if (StringUtils.isEquals(entidad, "AparatoTecTeams")) {
                        if (tipoAccion == 0)
                            syncDatosTecnicosTeams(id);
                        else {
                            DataContext.getDatosTecnicos().deleteByCodigoAparatoTT(id);
                        }
                    } else if (StringUtils.isEquals(entidad, "DatosTecnicos")) {
                        if (tipoAccion == 0)
                            syncVariablesTecnicas(id);
                        else {
                            DataContext.getPlantillasDatosTecnicos().deleteVariables(id);
                        }
                    } else if (StringUtils.isEquals(entidad, "Checklist")) {
                        if (tipoAccion == 0) {
                            syncChecklist(false, 0, 0, null);
                            syncChecklistSeguridad();
                        }
                    } else if (StringUtils.isEquals(entidad, "Acta")) {
                        if (tipoAccion == 0) {
                            checkNewActas(id, true);
                        } else {
                            DataContext.getActas().deleteByNumInspeccion(id);
                        }
                    } else if (StringUtils.isEquals(entidad, "PreventivoPlus")) {
                        if (tipoAccion == 0) {
                            checkNewMantenimientoPlus(id);
                        } else {
                            RepoMantenimientoPlus repoMantPlus = DataContext.getMantenimientosPlus();
                            MantenimientoPlus mantPlus = repoMantPlus.getByIdDorderel(Integer.parseInt(id));

                            if (mantPlus != null) {
                                //veo si tiene lineas pendientes (archivadas)
                                long numLineasArchivadas = repoMantPlus.getNumArchivedLines(mantPlus.getId());
                                // A record that still has archived lines is kept but reassigned to
                                // the operario "*" instead of being deleted.
                                if (numLineasArchivadas > 0) {
                                    mantPlus.setCodigoOperario("*");
                                    repoMantPlus.update(mantPlus);
                                } else {
                                    repoMantPlus.delete(mantPlus);
                                }
                            }
                        }
                    } else if (StringUtils.isEquals(entidad, "PlaVeh")) {
                        if (tipoAccion == 1) {
                            RepoVehiculos repoVehiculos = DataContext.getVehiculos();
                            VehiculoCarburante planificacion = repoVehiculos.getByIdDorderel(Integer.parseInt(id));

                            // Only plans that are not yet finalized are deleted; finalized ones
                            // stay on the device.
                            if (planificacion != null && !planificacion.isFinalizado())
                                repoVehiculos.delete(planificacion);
                        }
                    } else if (StringUtils.isEquals(entidad, "AsignacionMaterial")) {
                        if (tipoAccion == 0) {
                            checkMaterialesAlmacen(id);
                        } else {
                            DataContext.getMaterialesAlmacen().delete(id);
                        }
                    } else if (StringUtils.isEquals(entidad, "Gasto")) {
                        if (tipoAccion == 0) {
                            updateGasto(Integer.parseInt(id));
                        } else {
                            DataContext.getGastos().deleteByIdDorderel(Integer.parseInt(id));
                        }
                    } else if (StringUtils.isEquals(entidad, "ResyncFirmasExternas")) {
                        resyncAllFirmasExternas();
                    } else if (StringUtils.isEquals(entidad, "Stock")) {
                        syncStock(null);
                    }  else if (StringUtils.isEquals(entidad, "Card")) {
                        if (tipoAccion == 0) {
                            syncCards(id);
                        } else {
                            DataContext.getCards().deleteById(Integer.parseInt(id));
                        }
                    }
                }

                // A full aparatos reload runs at most once, after every action has been handled,
                // no matter how many "Aparato" entries with Tipo 2 were received.
                if(resyncAparatos) {
                    if(Company.hasAparatosPaginated())
                        syncAparatos2();
                    else
                        syncAparatos();
                }

                return size;
            }
        } catch (Exception ex) {
            Log.e("SyncData", ex);
            return 0;
        }
    }

    public int syncProveedores() {
        try {
            String url = getServiceUrl();
            Type collectionType = new TypeToken<Collection<Proveedor>>() {
            }.getType();
            Collection<Proveedor> entities = getRemoteData(url + "/Data/Proveedores", collectionType);

            // setRange is called before the delete so progress reporting matches the number of
            // rows about to be written.
            setRange(entities.size());

            RepoProveedores rep = DataContext.getProveedores();
            // The local table is cleared only when the server returned data, so an empty result
            // keeps the old suppliers.
            if (!entities.isEmpty()) {
                rep.deleteAll();
            }

            for (Proveedor entity : entities) {
                rep.update(entity);
                increment();
            }

            return entities.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }
    }

    public int syncAparatos() {
        try {

            // These companies always use the offset-based download instead of the single request
            // below.
            if (Company.isDomingo() || Company.isVilber())
                return syncAparatos3(); //con offset

            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return 0;

            String url = getServiceUrl();
            Type collectionType = new TypeToken<Collection<Aparato>>() {
            }.getType();
            Collection<Aparato> entities = getRemoteData(url + "/Aparatos/Get?codigoOperario=" + codigoOperario, collectionType, true, null);

            if (entities != null)
                setRange(entities.size());

            RepoAparatos rep = DataContext.getAparatos();
            // A null or empty result keeps the existing aparatos; only a non-empty list replaces
            // them.
            if (entities != null && !entities.isEmpty()) {
                rep.deleteAll();

                for (Aparato entity : entities) {
                    rep.update(entity);
                    increment();
                }
            }

            // -1 means the request itself produced no collection, as opposed to 0 for an empty one
            // or for an exception.
            return entities != null ? entities.size() : -1;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }
    }

    public int syncCalendarioVacaciones() {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return 0;

            String url = getServiceUrl();
            Type collectionType = new TypeToken<Collection<Calendario>>() {
            }.getType();
            Collection<Calendario> entities = getRemoteData(url + "/Data/CalendarioVacaciones?codigoOperario=" + codigoOperario, collectionType, true, null);
            if (entities != null)
                setRange(entities.size());

            RepoCalendario rep = DataContext.getCalendario();

            if (entities != null && !entities.isEmpty()) {
                // Only vacation entries are cleared, so the working calendar stored in the same
                // repository survives.
                rep.deleteAllVacaciones();

                for (Calendario entity : entities) {
                    rep.update(entity);
                    increment();
                }
            }

            return entities != null ? entities.size() : -1;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }
    }

    public int syncCalendarioLaboral() {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return 0;

            String url = getServiceUrl();
            Type collectionType = new TypeToken<Collection<Calendario>>() {
            }.getType();
            // The working calendar is requested without the operario code, which is checked only
            // to require a logged-in user.
            Collection<Calendario> entities = getRemoteData(url + "/Data/CalendarioLaboral", collectionType, true, null);

            if (entities != null)
                setRange(entities.size());

            RepoCalendario rep = DataContext.getCalendario();

            if (entities != null && !entities.isEmpty()) {
                // deleteAll here clears the whole calendar repository, vacation entries included,
                // while the vacation sync clears only its own.
                rep.deleteAll();

                for (Calendario entity : entities) {
                    rep.update(entity);
                    increment();
                }
            }

            return entities != null ? entities.size() : -1;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }
    }

    public int syncAparatos2() {
        try {
            String op = DorderelApplication.getCodigoOperario();
            if (op == null)
                return 0;

            String url = getServiceUrl();

            RestClient restClient = new RestClient(url + "/Aparatos/Get");

            Log.i("SyncData", "Comprobando aparatos paginados...");
            restClient.AddParam("codigoOperario", op);
            // Page -1 asks only for the number of pages, read below from PaginationSize.
            restClient.AddParam("page", "-1"); //con -1 solo retornamos la cantidad de paginas a recibir
            restClient.Execute(RestClient.RequestMethod.GET);
            String response = restClient.getResponse();
            if (response == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }

            JsonParser parser = new JsonParser();
            JsonObject json = parser.parse(response).getAsJsonObject();
            int numPaginas = getAsInt(json, "PaginationSize");

            Log.d("PAGINACION", " num of pages: " + numPaginas);

            // Any page count of 0 or more wipes every local aparato before the pages are fetched,
            // so a count of 0 leaves the local table empty; only a negative count keeps the
            // existing rows.
            if (numPaginas > -1) //borramos todos los aparatos
                DataContext.getAparatos().deleteAll();

            int quantity = 1000;
            int i = 0;
            // Loop stops either after numPaginas pages or as soon as a page returns fewer than
            // 1000 items; quantity starts at 1000 only so the first page is always fetched.
            // Example: numPaginas 3, page 0 returns 1000 and page 1 returns 420, so page 2 is
            // never requested. A page that fails returns 0, which also ends the loop.
            while (i < numPaginas) {

                if (quantity < 1000) //quiere decir que no hay mas datos
                    break;

                quantity = syncAparatosPaginated(i++);

                Log.d("PAGINACION", "pagina: " + (i - 1) + " num of aparatos: " + quantity);
            }

        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }

        // This always returns 0, whatever number of aparatos was stored.
        return 0;
    }

    private int syncAparatosPaginated(int page) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return 0;

            String url = getServiceUrl();
            Type collectionType = new TypeToken<Collection<Aparato>>() {
            }.getType();
            Collection<Aparato> entities = getRemoteData(url + "/Aparatos/Get?codigoOperario=" + codigoOperario + "&page=" + page, collectionType, true, null);

            if (entities == null)
                return 0;

            setRange(entities.size());

            RepoAparatos rep = DataContext.getAparatos();

            // Pages are only added to the table; syncAparatos2 clears it once before the first
            // page.
            if (!entities.isEmpty()) {
                for (Aparato entity : entities) {
                    rep.update(entity);// lo almacenamos en bbdd
                    increment();
                }
            }

            return entities.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }
    }

    public int syncAparatos3() {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return 0;

            int quantityToFetchPerCall = 3000; //llamada al servicio web
            int offset = 0;
            int totalQuantity = 0;

            // Each iteration asks for at most 3000 aparatos starting at offset, e.g. offsets 0,
            // 3000, 6000 until an empty or null batch comes back.
            while (true) {
                String url = getServiceUrl();
                Type collectionType = new TypeToken<Collection<Aparato>>() {
                }.getType();
                Collection<Aparato> entities = getRemoteData(url + "/Aparatos/GetWithPagination?codigoOperario=" + codigoOperario
                        + "&offset=" + offset + "&fetchNext=" + quantityToFetchPerCall, collectionType, true, null);

                if (entities == null || entities.isEmpty())
                    break;

                setRange(entities.size());

                RepoAparatos rep = DataContext.getAparatos();

                // The table is wiped only on the first non-empty batch, while totalQuantity is
                // still 0, so later batches add to the rows already stored. If the very first call
                // returns nothing, the local aparatos are kept as they are.
                if (!entities.isEmpty() && totalQuantity == 0) {
                    //borramos todo de nuevo si es la 1ra llamada (inicio)
                    rep.deleteAll();
                }

                for (Aparato entity : entities) {
                    rep.update(entity); //lo almacenamos en bbdd
                    increment();
                }

                totalQuantity += entities.size();

                //pasar al siguiente
                offset += quantityToFetchPerCall;
            }

            return totalQuantity;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }
    }

    public int syncAparato(String codigoAparato, String rae) {
        try {
            android.util.Log.i("SyncData", "syncAparato: Recibiendo data aparato " + codigoAparato);

            if (codigoAparato == null && rae == null)
                return 0;

            Collection<Aparato> entities = null;

            // With only a code the lookup is by code, with only a rae by rae, and with both the
            // third request wins. An empty, non-null rae together with an empty code leads to two
            // requests, and the later one, by rae, is the one kept.
            if (StringUtils.isEmpty(rae))//consulta por id
                entities = getRemoteData(getServiceUrl() + "/Aparatos/Get?codigoAparato=" + codigoAparato, new TypeToken<Collection<Aparato>>() {
                }.getType(), true, null);

            if (StringUtils.isEmpty(codigoAparato))//consulta por rae
                entities = getRemoteData(getServiceUrl() + "/Aparatos/Get?rae=" + rae, new TypeToken<Collection<Aparato>>() {
                }.getType(), true, null);

            if (!StringUtils.isEmpty(codigoAparato) && !StringUtils.isEmpty(rae)) //consultar ambos
                entities = getRemoteData(getServiceUrl() + "/Aparatos/Get?rae=" + rae + "&codigoAparato=" + codigoAparato, new TypeToken<Collection<Aparato>>() {
                }.getType(), true, null);

            if (entities == null)
                return 0;

            RepoAparatos rep = DataContext.getAparatos();
            // Received aparatos are merged into the table without clearing it first, so other
            // stored aparatos are kept.
            for (Aparato entity : entities)
                rep.update(entity);

            return entities.size();

        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }
    }

    /**
     * Unlike the two-argument overload, a null code is not rejected here and is sent in the query
     * as is.
     */
    public int syncAparato(String codigoAparato) {
        try {
            android.util.Log.i("SyncData", "syncAparato: Recibiendo data aparato " + codigoAparato);

            Collection<Aparato> entities = getRemoteData(getServiceUrl() + "/Aparatos/Get?codigoAparato=" + codigoAparato, new TypeToken<Collection<Aparato>>() {
            }.getType(), true, null);
            if (entities == null)
                return 0;

            RepoAparatos rep = DataContext.getAparatos();
            for (Aparato entity : entities)
                rep.update(entity);

            return entities.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }
    }

}
