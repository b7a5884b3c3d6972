package com.dorderel.service;
import android.content.Context;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoInventario;
import com.dorderel.data.pci.RepoOTPCI;
import com.dorderel.models.Inventario;
import com.dorderel.models.LineaInventario;
import com.dorderel.models.VariableTecnicaAparato;
import com.dorderel.models.pci.EquipoOTPCIBI;
import com.dorderel.models.pci.EquipoOTPCIDT;
import com.dorderel.models.pci.EquipoOTPCIDTINV;
import com.dorderel.models.pci.EquipoOTPCIEX;
import com.dorderel.models.pci.EquipoOTPCIGA;
import com.dorderel.models.pci.EquipoOTPCIGABOMJOC;
import com.dorderel.models.pci.EquipoOTPCIGADEPAGU;
import com.dorderel.models.pci.EquipoOTPCIGAGRUDIE;
import com.dorderel.models.pci.EquipoOTPCIGAGRUELE;
import com.dorderel.models.pci.LineaParteOTPCI;
import com.dorderel.models.pci.OTPCI;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SyncData {

    private final Context context;
    // Bloqueo para evitar redundar en las llamadas a
    // sendOTPCIs() cuando no se ha completado una llamada previa
    private static final Object lockSyncOTPCI = new Object();
    private String url = null;

    //OTPCI
    public int checkEquipos(boolean all, int id, String tipoEquipo) {
        String codigoOperario = null;
        try {
            codigoOperario = DorderelApplication.getCodigoOperario();
            // Without a logged-in operator nothing is requested and 0 is returned.
            if (codigoOperario == null) return 0;
            String serviceHlc = getServiceUrl();
            RestClient webPCI = new RestClient(serviceHlc + "/PCI/Get");
            Log.i("SyncData", "Comprobando PCI...");
            webPCI.AddParam("codigoOperario", codigoOperario);
            // A specific id always forces a full fetch, even when all is false, so a single OT can
            // be reloaded regardless of what was already delivered.
            webPCI.AddParam("forceAll", all ? "true" : id > 0 ? "true" : "false");
            if (id > 0) webPCI.AddParam("id", String.valueOf(id));
            webPCI.Execute(RestClient.RequestMethod.GET);
            String response = webPCI.getResponse();
            if (response == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }
            JsonArray equipos = JsonParser.parseString(response).getAsJsonArray();
            RepoOTPCI repo = DataContext.getOTPCI();
            int size = equipos.size();
            // An empty array returns before setRange, so the progress range is never set to zero.
            if (size == 0) return 0;
            int imported = 0;
            setRange(size);
            for (JsonElement jsonElement : equipos) {
                JsonObject equipo = jsonElement.getAsJsonObject();
                JsonElement jpci = equipo.get("pci");
                JsonObject jotpci = (jpci == null || jpci.isJsonNull()) ? null : jpci.getAsJsonObject();
                int serverId = equipo.get("id").getAsInt();
                int eliminado = equipo.get("type").getAsInt();
                int idPCI = equipo.get("idPCI").getAsInt();
                OTPCI otpci = repo.getById(idPCI);
                // Type 1 means the server sends the OT to import. Any other type marks the local
                // OT with state "B", and only when it already exists locally.
                switch (eliminado) {
                    case 1:
                        if (jotpci != null) {
                            // When no OT exists with the server id, one with the same order number
                            // is reused before a new one is created. This avoids a duplicate row
                            // for an OT that was created locally, which then takes the server id.
                            if (otpci == null) {
                                otpci = repo.getByNumOT(getAsString(jotpci, "P_NUMPAR"));
                                if (otpci == null) otpci = new OTPCI();
                            }
                            otpci.setId(idPCI);
                            otpci.setCodigoOperario(codigoOperario);
                            otpci.setNumOT(getAsString(jotpci, "P_NUMPAR"));
                            otpci.setFechaOT(getAsDate(jotpci, "P_FECHA", null));
                            otpci.setCodigoAparato(getAsString(jotpci, "P_CODAPA"));
                            otpci.setNombreAparato(getAsString(jotpci, "P_NOMAPA"));
                            otpci.setDomicilioAparato(getAsString(jotpci, "P_DOMAPA"));
                            otpci.setCodigoPostalAparato(getAsString(jotpci, "P_DPAPA"));
                            otpci.setPoblacionAparato(getAsString(jotpci, "P_POBAPA"));
                            otpci.setReferenciaAparato(getAsString(jotpci, "P_REFAPA"));
                            otpci.setObservaciones(getAsString(jotpci, "P_OBS"));
                            otpci.setPersonaContacto(getAsString(jotpci, "P_PERCON"));
                            otpci.setTelefonoContacto(getAsString(jotpci, "P_TEL"));
                            otpci.setEmail(getAsString(jotpci, "P_EMA"));
                            otpci.setInfo(getAsString(jotpci, "Info"));
                            otpci.setEjercicioMan(getAsString(jotpci, "P_EJEMAN"));
                            otpci.setMesMan(getAsString(jotpci, "P_MESMAN"));
                            otpci.setFechaPlanning(getAsDate(jotpci, "P_FECPLA", null));
                            otpci.setNombreCliente(getAsString(jotpci, "P_NOMCLI"));
                            otpci.setP_PERIODO(getAsString(jotpci, "P_PERIODO"));

                            // On a forced reimport the end date is cleared so the OT can be worked
                            // again.
                            if (all) {
                                // limpia Fecha fin en caso de forzar reimportación
                                otpci.setFechaFin(null);
                            }
                            // A null tipoEquipo refreshes every equipment family. A code of "EX",
                            // "BI", "DT" or "GA" limits the refresh to that family, but the OT
                            // header and the captured variables are always updated.
                            if (tipoEquipo == null || tipoEquipo.equals("EX")) {
                                Collection<EquipoOTPCIEX> extintores = getAsTypedList(equipo, "ext", new TypeToken<Collection<EquipoOTPCIEX>>() {
                                }.getType());
                                // The deletion runs before the local list is read. The list that
                                // remains acts as the set of equipment to keep: server items whose
                                // id is still present are not written, so local state survives
                                // unless all is true.
                                repo.deleteEquipos("EquipoOTPCIEX", otpci.getNumOT(), !all);
                                List<EquipoOTPCIEX> stocks = repo.getEquipoOTPCIEXByPCIId(otpci.getNumOT(), false);
                                for (EquipoOTPCIEX ex : extintores) {
                                    // Only server items absent from the local list are written,
                                    // and their photos are refreshed together with them.
                                    if (!StringUtils.existeEquipo(stocks, ex.getId())) {
                                        repo.update(ex);
                                        DataContext.getFotos().updateFotos(ex);
                                    }
                                }
                            }
                            // Bocas Incendio
                            if (tipoEquipo == null || tipoEquipo.equals("BI")) {
                                Collection<EquipoOTPCIBI> bies = getAsTypedList(equipo, "bie", new TypeToken<Collection<EquipoOTPCIBI>>() {
                                }.getType());
                                repo.deleteEquipos("EquipoOTPCIBI", otpci.getNumOT(), all ? false : true);
                                List<EquipoOTPCIBI> stocks = repo.getEquipoOTPCIBIByPCIId(otpci.getNumOT(), false);
                                for (EquipoOTPCIBI ex : bies) {
                                    if (!StringUtils.existeEquipo(stocks, ex.getId())) {
                                        repo.update(ex);
                                        DataContext.getFotos().updateFotos(ex);
                                    }
                                }
                            }
                            //DETECCION
                            if (tipoEquipo == null || tipoEquipo.equals("DT")) {
                                Collection<EquipoOTPCIDT> detectores = getAsTypedList(equipo, "det", new TypeToken<Collection<EquipoOTPCIDT>>() {
                                }.getType());
                                repo.deleteEquipos("EquipoOTPCIDT", otpci.getNumOT(), all ? false : true);
                                List<EquipoOTPCIDT> stocks = repo.getEquipoOTPCIDTByPCIId(otpci.getNumOT(), false);
                                for (EquipoOTPCIDT ex : detectores) {
                                    if (!StringUtils.existeEquipo(stocks, ex.getId())) {
                                        repo.update(ex);
                                        DataContext.getFotos().updateFotos(ex);
                                    }
                                }
                                Collection<EquipoOTPCIDTINV> detectoresInv = getAsTypedList(equipo, "detinv", new TypeToken<Collection<EquipoOTPCIDTINV>>() {
                                }.getType());
                                repo.deleteEquipos("EquipoOTPCIDTINV", otpci.getNumOT(), all ? false : true);
                                List<EquipoOTPCIDTINV> stocksInv = repo.getEquipoOTPCIDTINVByPCIId(otpci.getNumOT(), false);
                                for (EquipoOTPCIDTINV ex : detectoresInv) {
                                    if (!StringUtils.existeEquipo(stocksInv, ex.getId())) {
                                        repo.update(ex);
                                        DataContext.getFotos().updateFotos(ex);
                                    }
                                }
                            }
                            //GAS
                            if (tipoEquipo == null || tipoEquipo.equals("GA")) {
                                Collection<EquipoOTPCIGA> cabezas = getAsTypedList(equipo, "ga", new TypeToken<Collection<EquipoOTPCIGA>>() {
                                }.getType());
                                repo.deleteEquipos("EquipoOTPCIGA", otpci.getNumOT(), all ? false : true);
                                List<EquipoOTPCIGA> stocks = repo.getEquipoOTPCIGAByPCIId(otpci.getNumOT(), false);
                                for (EquipoOTPCIGA ex : cabezas) {
                                    if (!StringUtils.existeEquipo(stocks, ex.getId())) {
                                        repo.update(ex);
                                        DataContext.getFotos().updateFotos(ex);
                                    }
                                }
                                Collection<EquipoOTPCIGABOMJOC> grupos = getAsTypedList(equipo, "gabj", new TypeToken<Collection<EquipoOTPCIGABOMJOC>>() {
                                }.getType());
                                repo.deleteEquipos("EquipoOTPCIGABOMJOC", otpci.getNumOT(), all ? false : true);
                                List<EquipoOTPCIGABOMJOC> stocksGrupos = repo.getEquipoOTPCIGABOMJOCByPCIId(otpci.getNumOT(), false);
                                for (EquipoOTPCIGABOMJOC ex : grupos) {
                                    if (!StringUtils.existeEquipo(stocksGrupos, ex.getId())) {
                                        repo.update(ex);
                                        DataContext.getFotos().updateFotos(ex);
                                    }
                                }
                                Collection<EquipoOTPCIGADEPAGU> depositos = getAsTypedList(equipo, "gada", new TypeToken<Collection<EquipoOTPCIGADEPAGU>>() {
                                }.getType());
                                repo.deleteEquipos("EquipoOTPCIGADEPAGU", otpci.getNumOT(), all ? false : true);
                                List<EquipoOTPCIGADEPAGU> stocksDepositos = repo.getEquipoOTPCIGADEPAGUByPCIId(otpci.getNumOT(), false);
                                for (EquipoOTPCIGADEPAGU ex : depositos) {
                                    if (!StringUtils.existeEquipo(stocksDepositos, ex.getId())) {
                                        repo.update(ex);
                                        DataContext.getFotos().updateFotos(ex);
                                    }
                                }
                                Collection<EquipoOTPCIGAGRUELE> elements = getAsTypedList(equipo, "gage", new TypeToken<Collection<EquipoOTPCIGAGRUELE>>() {
                                }.getType());
                                repo.deleteEquipos("EquipoOTPCIGAGRUELE", otpci.getNumOT(), all ? false : true);
                                List<EquipoOTPCIGAGRUELE> stocksElements = repo.getEquipoOTPCIGAGRUELEByPCIId(otpci.getNumOT(), false);
                                for (EquipoOTPCIGAGRUELE ex : elements) {
                                    if (!StringUtils.existeEquipo(stocksElements, ex.getId())) {
                                        repo.update(ex);
                                        DataContext.getFotos().updateFotos(ex);
                                    }
                                }
                                Collection<EquipoOTPCIGAGRUDIE> difusores = getAsTypedList(equipo, "gagd", new TypeToken<Collection<EquipoOTPCIGAGRUDIE>>() {
                                }.getType());
                                repo.deleteEquipos("EquipoOTPCIGAGRUDIE", otpci.getNumOT(), all ? false : true);
                                List<EquipoOTPCIGAGRUDIE> stocksDifusores = repo.getEquipoOTPCIGAGRUDIEByPCIId(otpci.getNumOT(), false);
                                for (EquipoOTPCIGAGRUDIE ex : difusores) {
                                    if (!StringUtils.existeEquipo(stocksDifusores, ex.getId())) {
                                        repo.update(ex);
                                        DataContext.getFotos().updateFotos(ex);
                                    }
                                }
                            }
                            // Variables capturadas
                            Collection<VariableTecnicaAparato> vars = getAsTypedList(equipo, "vars", new TypeToken<Collection<VariableTecnicaAparato>>() {
                            }.getType());
                            DataContext.getPlantillasDatosTecnicos().update(vars);

                            imported++;
                            // The OT's device is fetched from the server when it is missing
                            // locally, so the OT can refer to it.
                            if (!DataContext.getAparatos().exists(otpci.getCodigoAparato())) {
                                syncAparato(otpci.getCodigoAparato(), null);
                            }
                        }
                        break;
                    default:
                        // marca la OT existente con estado "B"
                        if (otpci != null)
                            repo.updateEstado(otpci.getId(), "B");
                        break;
                }
                // Every processed record with a non-negative server id is acknowledged, including
                // deletions. The server then stops resending it. "-99" is reported when no local
                // OT exists.
                if (serverId >= 0) {
                    // Marca registro como recibido
                    webPCI.Initialize(serviceHlc + "/PCI/Check");
                    webPCI.AddParam("serverId", String.valueOf(serverId));
                    // otpci is read before the acknowledgement, so for type 1 the id set above is
                    // the one returned.
                    webPCI.AddParam("clientId", otpci != null ? String.valueOf(otpci.getId()) : "-99");
                    webPCI.Execute(RestClient.RequestMethod.POST);
                }
                // Progress advances once per server record, matching the range set to the array
                // size.
                increment();
            }
            return imported;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }
    }

    public void sendOTPCIs() {
        try {
            // The whole pending-line read and upload runs under one static lock. A second caller
            // blocks instead of sending the same pending lines twice, because lines only leave the
            // pending set once marked as transferred.
            synchronized (lockSyncOTPCI) {
                List<LineaParteOTPCI> lineas = DataContext.getOTPCI().getAllSendingPending();
                if (!lineas.isEmpty()) {
                    Gson gson = GsonHelper.createNetGson();
                    String serviceHlc = getServiceUrl();
                    String wsUrl = serviceHlc + "/PCI/Update";
                    RestClient client = new RestClient(wsUrl);
                    client.AddHeader("Content-type", "application/json");
                    String filePath, serializedId;
                    for (LineaParteOTPCI linea : lineas) {
                        // Signature images are looked up by operator and line id. For operator 7
                        // and line 42, the client signature is ".../otspci/O7_42.png" and the
                        // operators' are "O7_OP1_42.png" and "O7_OP2_42.png".
                        filePath = "/mnt/sdcard/" + Company.getRootPath() + "/otspci/O" + linea.getCodigoOperario();
                        serializedId = linea.getId() + ".png";
                        String json = gson.toJson(linea);
                        // The same client is reused for every line, so it is re-initialised to
                        // drop the previous line's parts and images before adding new ones.
                        client.Initialize(wsUrl);
                        client.AddPart("data", json);
                        client.AddImage("firmaCliente", filePath + "_" + serializedId);
                        client.AddImage("firmaOperario", filePath + "_OP1_" + serializedId);
                        client.AddImage("firmaOperario2", filePath + "_OP2_" + serializedId);
                        client.Execute(RestClient.RequestMethod.POST);
                        String result = client.getResponse();
                        // A reply of "1,<value>" means the server stored the line. The text after
                        // the first two characters is passed to markAsTraspasado, and the OT is
                        // re-fetched so local equipment matches the server. A bare "1" only marks
                        // the line as sent, with no re-sync.
                        if (result != null && result.startsWith("1,")) {
                            // Si todo se ha guardado en el servidor... limpia ExtintoresEliminados
                            if (Company.isSyl())
                                DataContext.getOTPCI().clearExtintoresEliminados(linea.getOTPCI().getId() + "");
                            DataContext.getOTPCI().markAsTraspasado(linea, result.substring(2));
                            // Sincroniza trabajos al haber terminado...
                            checkOTPCIs(true, linea.getIdOT(), null, true);
                        } else if ("1".equals(result)) {
                            DataContext.getOTPCI().markAsTraspasado(linea, null);
                        } else {
                            // A null reply is logged as a generic error. The line stays pending
                            // and is retried on the next call.
                            if (result == null) result = "Error sending OT";
                            Log.e("SyncData", result);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    public String asignaPCIFromAlbaran(String numAlbaranAlmacen) {
        String result = null;
        String codigoOperario = null;
        try {
            codigoOperario = DorderelApplication.getCodigoOperario();
            // Returns null both when no operator is logged in and when the request fails, so
            // callers cannot tell the two cases apart.
            if (codigoOperario == null) return null;
            String serviceHlc = getServiceUrl();
            RestClient web = new RestClient(serviceHlc + "/PCI/AssignFromAlbaran");
            web.AddParam("numAlbaran", numAlbaranAlmacen);
            web.AddParam("codigoOperario", codigoOperario);
            web.Execute(RestClient.RequestMethod.GET);
            result = web.getResponse();
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
        return result;
    }

    // TPV
    public String getNuevaReferenciaTPV(String nombrePropietario) {
        String result = null;
        String codigoOperario = null;
        try {
            codigoOperario = DorderelApplication.getCodigoOperario();
            // Returns null when there is no operator or on error. Otherwise the raw server
            // response is returned unparsed.
            if (codigoOperario == null) return null;
            String serviceHlc = getServiceUrl();
            RestClient webPCI = new RestClient(serviceHlc + "/TPV/GetReferencia");
            webPCI.AddParam("tipo", nombrePropietario);
            webPCI.AddParam("codigoOperario", codigoOperario);
            webPCI.Execute(RestClient.RequestMethod.GET);
            result = webPCI.getResponse();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return result;
    }

    // INVENTARIO
    public int syncInventario(boolean importar) {
        int imported = 0;
        try {
            String serviceHlc = getServiceUrl();
            RestClient web = new RestClient(serviceHlc + "/Inventarios/Get");
            web.Execute(RestClient.RequestMethod.GET);
            String response = web.getResponse();
            // -1 means no response. -3 means an import failed after the active inventories were
            // deleted. Otherwise the number of inventory headers received is returned.
            if (response == null) return -1;
            RepoInventario repo = DataContext.getInventario();
            // When importing, the active inventories are deleted before parsing. A later failure
            // therefore leaves them deleted, which is reported as -3.
            if (importar)
                repo.deleteAllActive();
            JsonArray invDefinitions = JsonParser.parseString(response).getAsJsonArray();
            int size = invDefinitions.size();
            if (size == 0) return 0;
            String codigoOperario = DorderelApplication.getCodigoOperario();
            for (JsonElement jsonElement : invDefinitions) {
                JsonObject invDefinition = jsonElement.getAsJsonObject();
                Inventario inventario = new Inventario();
                inventario.setCodigo(getAsString(invDefinition, "I_COD"));
                inventario.setDescripcion(getAsString(invDefinition, "I_DES"));
                inventario.setFecha(getAsDate(invDefinition, "I_FECHA", null));
                inventario.setCodigoAlmacen(getAsString(invDefinition, "I_CODALM"));
                inventario.setObservaciones(null);
                inventario.setCodigoOperario(codigoOperario);
                inventario.setIsProcesado(getAsBoolean(invDefinition, "I_PRO"));
                // The header is stored before its lines. Lines carry their own inventory code from
                // L_CODINV and are not linked through this object.
                repo.update(inventario);
                JsonArray definitions = invDefinition.getAsJsonArray("lineasInventario");
                if (definitions != null && definitions.size() > 0) {
                    definitions.forEach(innerElement -> {
                        JsonObject definition = innerElement.getAsJsonObject();
                        LineaInventario item = new LineaInventario();
                        item.setIdDorderel(getAsInt(definition, "L_ID"));
                        item.setCodigoInventario(getAsString(definition, "L_CODINV"));
                        item.setCodigoArticulo(getAsString(definition, "L_CODART"));
                        item.setDescripcionArticulo(getAsString(definition, "L_DESART"));
                        item.setStock(getAsDouble(definition, "L_STO"));
                        repo.update(item);
                    });
                }
            }
            // The count is of headers only, not lines. imported is never incremented, so the
            // non-import error path returns 0.
            return size;
        } catch (Exception ex) {
            Log.e("SyncData", ex);
            return importar ? -3 : imported;
        }
    }
    public String sendInventarios(Inventario inv) {
        String result = null;
        // A null inventory returns before the final status pass, which would otherwise dereference
        // it.
        if (inv == null) return result;
        try {
            String serviceHlc = getServiceUrl();
            RestClient web = new RestClient(serviceHlc + "/Inventarios/Update");
            web.AddHeader("Content-type", "application/json");
            web.Initialize(url + "/Inventarios/Update");

            String data = GsonHelper.createNetGson().toJson(inv, Inventario.class);
            web.AddPart("data", data);
            web.Execute(RestClient.RequestMethod.POST);
            result = web.getResponse();

            // Only a reply starting with "1;" counts as accepted. Any other reply leaves the lines
            // to be flagged as errors by the final pass.
            if (!StringUtils.isEmpty(result) && result.startsWith("1;")) {
                String[] datos = result.split(";");
                // Formato de respuesta: 1;codigo;lineas
                if (StringUtils.isEmpty(inv.getCodigo()) && datos.length > 1) {
                    inv.setCodigo(datos[1]);
                    DataContext.getInventario().update(inv);
                }
                if (datos.length > 2) {
                    String todasLineas = datos[2].replace("(", "").replace(")", "");
                    // After the parentheses are stripped, the third field is split on the literal
                    // "-4º"; each piece is expected as "articleCode,id". For example
                    // "(A1,10)-4º(B2,11)" becomes "A1,10" and "B2,11".
                    String[] lineas = todasLineas.split("-4\u00ba");
                    Arrays.stream(lineas).forEach(lineaDatos ->{
                        String[] parsedDatos = lineaDatos.split(",");
                        // Pieces without a comma are skipped. Only the first local line whose
                        // article code matches gets the id, so duplicate article codes leave later
                        // lines unsynchronised.
                        if (parsedDatos.length > 1 ) {
                            LineaInventario lineaInventario = inv.getLineasInventario().stream().filter(linea -> StringUtils.isEquals(linea.getCodigoArticulo(), parsedDatos[0])).findFirst().orElse(null);
                            if (lineaInventario != null) {
                                // A non-numeric id throws here. The catch below ends the rest of
                                // the parsing, and the remaining lines are then marked as errors.
                                lineaInventario.setIdDorderel(Integer.parseInt(parsedDatos[1].trim()));
                                lineaInventario.setStatusSincronizacion(context.getString(R.string.status_sincronizado));
                                DataContext.getInventario().update(lineaInventario);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
        // This runs after success and after failure alike. Any line not already marked as
        // synchronised, including every line when the request fails, is stored with the error
        // status.
        inv.getLineasInventario().stream().filter(linea -> !StringUtils.isEquals(linea.getStatusSincronizacion(), context.getString(R.string.status_sincronizado))).forEach(linea ->{
            linea.setStatusSincronizacion(context.getString(R.string.status_error));
            DataContext.getInventario().update(linea);
        });
        return result;
    }
}
