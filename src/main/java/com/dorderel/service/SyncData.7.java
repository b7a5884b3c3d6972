package com.dorderel.service;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoArticulos;
import com.dorderel.data.RepoAverias;
import com.dorderel.data.RepoAvisos;
import com.dorderel.data.RepoChecklistDef;
import com.dorderel.data.RepoChecklistDefSeguridad;
import com.dorderel.data.RepoEmplazamiento;
import com.dorderel.data.RepoEquipoMedicion;
import com.dorderel.data.RepoMotivos;
import com.dorderel.data.RepoOrdenesTrabajo;
import com.dorderel.data.RepoResolucionAviso;
import com.dorderel.data.RepoTipoRecordatorios;
import com.dorderel.data.RepoTipoSesiones;
import com.dorderel.data.RepoTiposPlanning;
import com.dorderel.data.RepoVerifylistDef;
import com.dorderel.models.Articulo;
import com.dorderel.models.Averia;
import com.dorderel.models.Aviso;
import com.dorderel.models.Checklist;
import com.dorderel.models.ChecklistDef;
import com.dorderel.models.ChecklistDefAparato;
import com.dorderel.models.ChecklistDefSeguridad;
import com.dorderel.models.Emplazamiento;
import com.dorderel.models.EquipoMedicion;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.Motivo;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.ResolucionAviso;
import com.dorderel.models.TipoPlanning;
import com.dorderel.models.TipoRecordatorio;
import com.dorderel.models.TipoSesion;
import com.dorderel.models.VerifylistDef;
import com.dorderel.utils.Log;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Pulls reference data and work data from the service into the local repositories. Each sync
 * method returns how many records it received, or 0 when the request or parsing fails. Exceptions
 * are logged and never reach the caller. setRange and increment report progress as one step per
 * record.
 */
public class SyncData {

    public int syncProductos() {
        int result = 0;
        try {
            String serverUrl = getServiceUrl();
            Type type = new TypeToken<Collection<Articulo>>() {
            }.getType();
            Collection<Articulo> allProducts =
                    getRemoteData(serverUrl + "/Data/Productos", type);

            setRange(allProducts.size());

            RepoArticulos repoArticulos = DataContext.getArticulos();
            // The local table is wiped only when the server returned at least one product. An
            // empty reply keeps the existing local data instead of leaving the table blank. A
            // failed request also keeps it, because the exception skips the delete.
            if (!allProducts.isEmpty())
                repoArticulos.deleteAllProducts();
            for (Articulo item : allProducts) {
                repoArticulos.update(item);
                increment();
            }
            // The count is of records received from the server, not of rows changed locally.
            result = allProducts.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;

    }

    public int syncArticulos(String codigoArticulo) {
        int result = 0;
        try {
            String serverUrl = getServiceUrl();
            serverUrl = serverUrl + "/Data/Articulos" + "?codigoOperario=" +
                    DorderelApplication.getCodigoOperario();

            // With a codigoArticulo the request asks for that one article only.
            if (!StringUtils.isEmpty(codigoArticulo))
                serverUrl += "&codigoArticulo=" + codigoArticulo;

            Type type = new TypeToken<Collection<Articulo>>() {
            }.getType();
            Collection<Articulo> allProducts = getRemoteData(serverUrl, type);
            setRange(allProducts.size());

            RepoArticulos repoArticulos = DataContext.getArticulos();
            // A request for one article must not clear the table, because the other local articles
            // would be lost. The full wipe happens only for the unfiltered request, and only when
            // it returned data.
            if (StringUtils.isEmpty(codigoArticulo) && !allProducts.isEmpty())
                repoArticulos.deleteAll();
            for (Articulo item : allProducts) {
                repoArticulos.update(item);
                increment();
            }
            result = allProducts.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    public int syncArticulosTodos() {
        int result = 0;
        try {
            String serverUrl = getServiceUrl();
            serverUrl = serverUrl + "/Data/ArticulosTodos";

            Type type = new TypeToken<Collection<Articulo>>() {
            }.getType();
            Collection<Articulo> allProducts = getRemoteData(serverUrl, type);
            setRange(allProducts.size());

            RepoArticulos repoArticulos = DataContext.getArticulos();
            // Same rule as syncProductos: the table is replaced only when the server sent
            // something.
            if (!allProducts.isEmpty())
                repoArticulos.deleteAll();
            for (Articulo item : allProducts) {
                repoArticulos.update(item);
                increment();
            }
            result = allProducts.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    public int syncEquipoMedicionTodos() {
        int result = 0;
        try {
            String serverUrl = getServiceUrl();
            serverUrl = serverUrl + "/Data/EquipoMedicion";

            Type type = new TypeToken<Collection<EquipoMedicion>>() {
            }.getType();
            Collection<EquipoMedicion> allEquipos = getRemoteData(serverUrl, type);
            setRange(allEquipos.size());

            RepoEquipoMedicion repoEquiposMedicion = DataContext.getEquipoMedicion();
            if (!allEquipos.isEmpty())
                repoEquiposMedicion.deleteAll();
            for (EquipoMedicion item : allEquipos) {
                repoEquiposMedicion.update(item);
                increment();
            }
            result = allEquipos.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    public int syncTiposPlanning() {
        int result = 0;
        try {
            // Planning types are fetched only for the company flag checked here. For every other
            // company this method does nothing and returns 0.
            if (Company.isCORCAN()) {
                String serverUrl = getServiceUrl();
                serverUrl = serverUrl + "/Data/TiposPlanning";

                Type type = new TypeToken<Collection<TipoPlanning>>() {
                }.getType();
                Collection<TipoPlanning> allTipos = getRemoteData(serverUrl, type);
                setRange(allTipos.size());

                RepoTiposPlanning repoTiposPlanning = DataContext.getTiposPlanning();
                if (!allTipos.isEmpty())
                    repoTiposPlanning.deleteAll();
                for (TipoPlanning item : allTipos) {
                    repoTiposPlanning.update(item);
                    increment();
                }
                result = allTipos.size();
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    public int syncEmplazamientoTodos() {
        int result = 0;
        try {
            String serverUrl = getServiceUrl();
            serverUrl = serverUrl + "/Data/Emplazamiento";

            Type type = new TypeToken<Collection<Emplazamiento>>() {
            }.getType();
            Collection<Emplazamiento> allEmplazamientos = getRemoteData(serverUrl, type);
            setRange(allEmplazamientos.size());

            RepoEmplazamiento repoEmplazamiento = DataContext.getEmplazamiento();
            if (!allEmplazamientos.isEmpty())
                repoEmplazamiento.deleteAll();
            for (Emplazamiento item : allEmplazamientos) {
                repoEmplazamiento.update(item);
                increment();
            }
            result = allEmplazamientos.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    public int syncAverias() {
        int result = 0;
        try {
            String serverUrl = getServiceUrl();
            Type type = new TypeToken<Collection<Averia>>() {
            }.getType();
            Collection<Averia> list = getRemoteData(serverUrl + "/Data/Averias", type);

            setRange(list.size());

            RepoAverias repoAverias = DataContext.getAverias();
            if (!list.isEmpty())
                repoAverias.deleteAll();
            for (Averia item : list) {
                repoAverias.update(item);
                increment();
            }
            result = list.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    public int syncResolucion() {
        int result = 0;
        try {
            String serverUrl = getServiceUrl();
            Type type = new TypeToken<Collection<ResolucionAviso>>() {
            }.getType();
            Collection<ResolucionAviso> list = getRemoteData(serverUrl + "/Data/Resolucion", type);

            setRange(list.size());
            RepoResolucionAviso repoResolucionAviso = DataContext.getResolucionAviso();
            // This repository uses its own delete method rather than deleteAll.
            if (!list.isEmpty())
                repoResolucionAviso.deleteAllResolucionAviso();
            for (ResolucionAviso item : list) {
                repoResolucionAviso.update(item);
                increment();
            }
            result = list.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    public int syncMotivos() {
        int result = 0;
        try {
            String serverUrl = getServiceUrl();
            Type type = new TypeToken<Collection<Motivo>>() {
            }.getType();
            Collection<Motivo> list = getRemoteData(serverUrl + "/Data/Motivos", type);

            setRange(list.size());

            RepoMotivos repoMotivos = DataContext.getMotivos();
            if (!list.isEmpty())
                repoMotivos.deleteAll();
            for (Motivo item : list) {
                repoMotivos.update(item);
                increment();
            }
            result = list.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    public int syncTipoRecordatorios() {
        int result = 0;
        try {
            String serverUrl = getServiceUrl();
            Type type = new TypeToken<Collection<TipoRecordatorio>>() {
            }.getType();
            Collection<TipoRecordatorio> list = getRemoteData(serverUrl + "/Data/TipoRecordatorios", type);

            setRange(list.size());

            RepoTipoRecordatorios repoTipoRecordatorio = DataContext.getTipoRecordatorios();
            if (!list.isEmpty())
                repoTipoRecordatorio.deleteAll();
            for (TipoRecordatorio item : list) {
                repoTipoRecordatorio.update(item);
                increment();
            }
            result = list.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    public int syncTipoSesiones() {
        int result = 0;
        try {
            String serverUrl = getServiceUrl();
            Type type = new TypeToken<Collection<TipoSesion>>() {
            }.getType();
            Collection<TipoSesion> list = getRemoteData(serverUrl + "/Data/TipoSesiones", type);

            setRange(list.size());

            RepoTipoSesiones repoTipoSesion = DataContext.getTipoSesiones();
            // This table is cleared even when the server returned no rows.
            repoTipoSesion.deleteAll();
            for (TipoSesion item : list) {
                repoTipoSesion.update(item);
                increment();
            }
            result = list.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    public int syncChecklist(boolean update, int ejercicio,
                             int mes, String codigoAparato) {
        int result = 0;
        try {
            RepoChecklistDef repoChecklistDef = DataContext.getChecklistDef();
            // In update mode the download is skipped when hasInPeriod(null) reports definitions
            // already stored. It returns 0, and the checklist aparatos are not refreshed either.
            if (update && (repoChecklistDef.hasInPeriod(null) != 0))
                return result;

            String serverUrl = getServiceUrl();
            serverUrl = serverUrl + "/Data/ChecklistDef";

            // Ejercicio and mes must both be positive to select a period. Otherwise the server
            // chooses the period, and the request carries no period parameters.
            if ((ejercicio > 0) && (mes > 0)) {
                serverUrl = serverUrl + "?ejercicio=" + ejercicio
                        + "&mes=" + mes;
            }
            if (!StringUtils.isEmpty(codigoAparato))
                serverUrl += "&codigoAparato=" + codigoAparato;
            Type type = new TypeToken<Collection<ChecklistDef>>() {
            }.getType();
            Collection<ChecklistDef> list = getRemoteData(serverUrl, type);

            setRange(list.size());

            // The delete covers the same scope as the request. Both values positive clears that
            // period; anything else clears the current period. An empty reply leaves the stored
            // definitions in place.
            if (!list.isEmpty()) {
                if ((ejercicio > 0) && (mes > 0))
                    repoChecklistDef.deleteAllPeriod(ejercicio, mes);
                else
                    repoChecklistDef.deleteAllCurrentPeriod();
            }
            for (ChecklistDef item : list) {
                repoChecklistDef.update(item);
                increment();
            }

            // The aparato links are refreshed after the definitions are stored. They are upserted
            // without any prior delete. Their count is not added to the result.
            syncChecklistAparatos();

            result = list.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    /**
     * Downloads the work lines of an order for the current operario and stores each one linked to
     * ot. Returns the number of lines received, or 0 when there is no operario, no response or an
     * empty array.
     */
    public int syncTrabajosOt(int idOT, OrdenTrabajo ot) {
        int result = 0;
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            // Without a logged-in operario there is nothing to request.
            if (codigoOperario == null)
                return result;

            String serverUrl = getServiceUrl();
            RestClient client = new RestClient
                    (serverUrl + "/OT/GetTrabajos");

            Log.i("SyncData", "Comprobando órdenes de trabajo...");

            client.AddParam("codigoOperario", codigoOperario);
            // An idOT of 0 or less sends no idOT filter.
            if (idOT > 0)
                client.AddParam("idOT", String.valueOf(idOT));

            client.Execute(RestClient.RequestMethod.GET);

            String response = client.getResponse();
            if (response == null) {
                Log.w("SyncData", "null response!");
                return result;
            }

            JsonElement root = JsonParser.parseString(response);
            JsonArray jlineas = root.getAsJsonArray();

            if (jlineas.size() == 0)
                return result;

            RepoOrdenesTrabajo repoOrdenesTrabajo =
                    DataContext.getOrdenesTrabajo();
            for (JsonElement objElem : jlineas) {
                JsonObject jlinea = objElem.getAsJsonObject();
                LineaTrabajoOT linea = new LineaTrabajoOT();
                linea.setId(getAsInt(jlinea, "L_ID"));
                // The order id comes from the argument, not from the JSON, so every stored line is
                // attached to idOT and ot.
                linea.setIdOT(idOT);
                linea.setOrdenTrabajo(ot);
                linea.setDescripcion(getAsString(jlinea, "L_DES"));
                // The finished flag is only ever set to true here. A line the server reports as
                // not finished keeps whatever flag the new object starts with.
                if (getAsBoolean(jlinea, "L_FIN"))
                    linea.setFinalizado(getAsBoolean(jlinea, "L_FIN"));
                linea.setFase(getAsString(jlinea, "L_CODFAS"));
                linea.setTipoFase(getAsString(jlinea, "L_TIPFAS"));
                linea.setVerificacion(getAsString(jlinea, "L_VER"));
                linea.setObservaciones(getAsString(jlinea, "L_OBS"));
                // This server date is replaced further down whenever the line is finished.
                linea.setFechaFin(getAsDate(jlinea, "L_FECFIN", null));
                linea.setCantidad(getAsString(jlinea, "L_CAN"));
                if (Company.isAndes() || Company.isPlenoVivir())
                    linea.setNumLinea(getAsString(jlinea, "L_NUMLIN"));
                // For this company the verificacion read from L_VER is overwritten with L_DOM.
                if (Company.isElevan())
                    linea.setVerificacion(getAsString(jlinea, "L_DOM"));
                // A finished line gets the current device time as its end date, not the date sent
                // by the server.
                if (linea.isFinalizado())
                    linea.setFechaFin(Calendar.getInstance().getTime());
                repoOrdenesTrabajo.update(linea);
            }
            result = jlineas.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    /**
     * Adds the materials of an order to the line ot and stores it. The request is filtered by idOT
     * only; the operario is checked but not sent.
     */
    public int syncMaterialesOT(int idOT, LineaOT ot) {
        int result = 0;
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return result;

            String serverUrl = getServiceUrl();
            RestClient client = new RestClient
                    (serverUrl + "/OT/MaterialesOT");

            Log.i("SyncData", "Comprobando órdenes de trabajo...");

            if (idOT > 0)
                client.AddParam("idOT", String.valueOf(idOT));

            client.Execute(RestClient.RequestMethod.GET);

            String response = client.getResponse();
            if (response == null) {
                Log.w("SyncData", "null response!");
                return result;
            }

            JsonElement root = JsonParser.parseString(response);
            JsonArray jlineas = root.getAsJsonArray();

            if (jlineas.size() == 0)
                return result;

            RepoOrdenesTrabajo repoOrdenesTrabajo =
                    DataContext.getOrdenesTrabajo();
            for (JsonElement objElem : jlineas) {
                JsonObject jlinea = objElem.getAsJsonObject();
                Articulo articulo = null;
                // A known article code is resolved against the local catalogue first.
                if (getAsString(jlinea, "codArt") != null)
                    articulo = DataContext.getArticulos().getById
                            (getAsString(jlinea, "codArt"));
                // When the code is not in the local catalogue, a temporary Articulo is built from
                // desArt. If desArt is also missing, articulo stays null and is still passed to
                // addMaterial.
                if (articulo == null) {
                    if (getAsString(jlinea, "desArt") != null) {
                        articulo = new Articulo();
                        articulo.setDescripcion(getAsString(jlinea, "desArt"));
                        articulo.setCodigo(getAsString(jlinea, "codArt"));
                    }
                }
                // The quantity is truncated to an int, and one material is added per unit. For
                // example, 2.7 adds two entries; 0 or a negative value adds none.
                int cantidad = (int) getAsDouble(jlinea, "cantidad");
                for (int num = 0; num < cantidad; num++)
                    ot.addMaterial
                            (articulo,
                                    Company.isOmegaCanarias() ? "0001" : null,
                                    false, false, false, false, false,
                                    null, null, null);
                // ot is saved once per JSON entry, with all materials added so far.
                repoOrdenesTrabajo.update(ot);
            }
            result = jlineas.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    /**
     * Builds the checklist of a lubrication line from the server definitions for its month and
     * aparato. Nothing is saved to a repository here. The list is only set on checklistLlenadora.
     */
    public int syncFillChecklist(LineaEngrase checklistLlenadora) {
        int result = 0;
        try {
            int mes = checklistLlenadora.getEngrase().getMes();
            String codigoAparato = checklistLlenadora.getEngrase().getCodigoAparato();
            Type type = new TypeToken<Collection<ChecklistDef>>() {
            }.getType();
            Collection<ChecklistDef> list = getRemoteData
                    (getServiceUrl() + "/Engrases/GetChecklist"
                            + "?mes=" + mes
                            + "&codigoAparato=" + codigoAparato, type);

            setRange(list.size());

            List<Checklist> listChecks = new ArrayList<>();
            for (ChecklistDef item : list) {
                Checklist check = new Checklist();
                check.setDescripcion(item.getDescripcion());
                check.setEngrase(checklistLlenadora);
                check.setChecklistDef(item);
                listChecks.add(check);
                increment();
            }

            // This replaces the whole checklist with the new list, even when the list is empty.
            checklistLlenadora.setChecklist(listChecks);
            result = list.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    public void syncChecklistAparatos() {
        try {
            String serverUrl = getServiceUrl();
            serverUrl = serverUrl + "/Data/ChecklistDefAparatos";

            Type type = new TypeToken<Collection<ChecklistDefAparato>>() {
            }.getType();
            Collection<ChecklistDefAparato> list = getRemoteData(serverUrl, type);

            setRange(list.size());

            RepoChecklistDef repoChecklistDef = DataContext.getChecklistDef();
            for (ChecklistDefAparato item : list) {
                repoChecklistDef.update(item);
                increment();
            }
            // This method returns nothing, so the count here goes unused.
            list.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    public int syncChecklistSeguridad() {
        int result = 0;
        try {
            String serverUrl = getServiceUrl();
            serverUrl = serverUrl + "/Data/ChecklistDefSeguridad";

            Type type = new TypeToken<Collection<ChecklistDefSeguridad>>() {
            }.getType();
            Collection<ChecklistDefSeguridad> list = getRemoteData(serverUrl, type);

            setRange(list.size());

            RepoChecklistDefSeguridad repoChecklistDef = DataContext.getChecklistDefSeguridad();
            if (!list.isEmpty())
                repoChecklistDef.deleteAll();
            for (ChecklistDefSeguridad item : list) {
                repoChecklistDef.update(item);
                increment();
            }
            result = list.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    public int syncVerifylist() {
        int result = 0;
        try {
            String serverUrl = getServiceUrl();
            serverUrl = serverUrl + "/Data/VerifylistDef"
                    + "?codigoOperario=" + DorderelApplication.getCodigoOperario();

            Type type = new TypeToken<Collection<VerifylistDef>>() {
            }.getType();
            Collection<VerifylistDef> list = getRemoteData(serverUrl, type);

            setRange(list.size());

            RepoVerifylistDef repoVerifylistDef = DataContext.getVerifylistDef();
            // Only the current period is cleared, and only when the server sent data.
            if (!list.isEmpty())
                repoVerifylistDef.deleteAllCurrentPeriod();
            for (VerifylistDef item : list) {
                repoVerifylistDef.update(item);
                increment();
            }
            result = list.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    /**
     * Parses the VerifylistDef reply by hand and replaces the whole local table with it.
     */
    public int syncCampaigns() {
        int result = 0;
        try {
            String serverUrl = getServiceUrl();
            RestClient client = new RestClient(serverUrl + "/Data/VerifylistDef");

            client.Execute(RestClient.RequestMethod.GET);

            String response = client.getResponse();
            if (response == null) {
                Log.w("SyncData", "null response!");
                return result;
            }

            JsonElement root = JsonParser.parseString(response);
            JsonArray jlineas = root.getAsJsonArray();

            // The result is set before storing. The catch resets it to 0, so a failure part way
            // through never reports a partial count.
            result = jlineas.size();
            setRange(jlineas.size());

            RepoVerifylistDef repoVerifylistDef = DataContext.getVerifylistDef();
            // This clears everything, even when the array is empty.
            repoVerifylistDef.deleteAll();
            for (JsonElement objElem : jlineas) {
                JsonObject jlinea = objElem.getAsJsonObject();
                VerifylistDef verify = new VerifylistDef();
                verify.setId(getAsInt(jlinea, "id"));
                verify.setCodigo(getAsString(jlinea, "codigo"));
                verify.setAparato(getAsString(jlinea, "aparato"));
                verify.setDescripcion(getAsString(jlinea, "descripcion"));
                verify.setInicio(getAsDate(jlinea, "inicio", null));
                verify.setFin(getAsDate(jlinea, "fin", null));
                repoVerifylistDef.update(verify);
                increment();
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            result = 0;
        }
        return result;
    }

    /**
     * Asks the server about each active aviso of the sync operario. Avisos the server answers with
     * "delete" are closed locally. Returns 1 when every aviso was checked and 0 otherwise.
     */
    public int checkOldAvisos() {
        int result = 0;
        try {
            String codigoOperario = getCodigoOperarioSync();
            if (codigoOperario == null)
                return result;

            RepoAvisos repoAvisos = DataContext.getAvisos();
            List<Aviso> avisos = repoAvisos.getAllActive(codigoOperario, true);

            String serverUrl = getServiceUrl();
            for (Aviso aviso : avisos) {
                RestClient client = new RestClient(serverUrl + "/Avisos/CheckOld");

                Log.i("SyncData", "Comprobando avisos...");

                client.AddParam("codigoOperario", codigoOperario);
                client.AddParam("codigoAviso", aviso.getNumAviso());

                client.Execute(RestClient.RequestMethod.GET);

                String response = client.getResponse();
                // A missing response stops the whole pass and returns 0. Avisos already closed
                // earlier in the loop stay closed.
                if (response == null)
                    return result;

                if (response.equals("delete")) {
                    RepoAvisos repoAviso = DataContext.getAvisos();
                    // An operario and opere of "-1" take the aviso away from any operario. Setting
                    // both dates marks it as finished and transferred.
                    aviso.setCodigoOperario("-1");
                    aviso.setOpere("-1");
                    aviso.setFechaFin(new Date());
                    aviso.setFechaTraspaso(new Date());
                    repoAviso.update(aviso);
                }
            }
            // This is a success flag, not a count of avisos.
            result = 1;
        } catch (Exception ex) {
            // Unlike the other methods, failures here are not logged.
            result = 0;
        }
        return result;
    }

    //
    // Check new avisos:
    //
    public int checkNewAvisos(boolean total) {
        // A second argument of 0 is passed to the two-argument overload.
        return checkNewAvisos(total, 0);
    }

}
