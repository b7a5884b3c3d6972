package com.dorderel.service;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoEngrases;
import com.dorderel.data.RepoGrupoEngrases;
import com.dorderel.data.RepoUsers;
import com.dorderel.models.Engrase;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.User;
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
import java.util.Iterator;
import java.util.List;

/**
 * Sync client for engrases and related server checks; every public method catches its own
 * exceptions and returns a neutral value (0, false, null or -1) instead of throwing.
 */
public class SyncData {

    /**
     * Shared by every SyncData instance, since it is static, so two instances can never run
     * checkEngrases at the same time.
     */
    private static final Object lockEngrases = new Object();

    /**
     * Returns how many type 1 or 2 entries were processed, or 0 when nothing ran, on a null
     * response, an empty list or any exception. Entries that delete an engrase are confirmed to
     * the server but not counted.
     */
    public int checkEngrases(boolean allAparatos, String codigoAparato, String ejercicio, String mes, int idEngrase) {
        try {
            // Sincronizar con otras partes que manejen engrases
            synchronized (lockEngrases) {
                // Valores auxiliares
                RestClient client;

                // Obtener el codigo de operario (y comprobar que esté configurado como para sincronizar)
                String codigoOperario = this.getCodigoOperarioSync();
                // With no operator code set up for syncing, nothing is sent or fetched and the
                // result is 0.
                if (codigoOperario == null)
                    return 0;

                // Enviar los engrases pendientes
                if (allAparatos)
                    this.sendEngrases();

                // Obtener los datos a sincronizar del servidor
                boolean isSingle = !StringUtils.isEmpty(codigoAparato) && !StringUtils.isEmpty(ejercicio) && !StringUtils.isEmpty(mes);
                // The endpoint is picked by priority: an idEngrase greater than 0 wins over the
                // single-device filter, and the single filter needs all three of codigoAparato,
                // ejercicio and mes to be non-empty. If any of them is empty, the general Get is
                // used.
                String serviceUrl = getServiceUrl();
                String suffix;
                if (idEngrase > 0)
                    suffix = "/Engrases/GetById";
                else if (!isSingle)
                    suffix = "/Engrases/Get";
                else
                    suffix = "/Engrases/GetSingle";
                client = new RestClient(serviceUrl + suffix);
                client.AddParam("codigoOperario", codigoOperario);
                if (idEngrase > 0)
                    client.AddParam("id", String.valueOf(idEngrase));
                else if (!isSingle) {
                    // Only the general Get carries forceAll, so a full refresh asks the server for
                    // every pending item and not only the new ones.
                    client.AddParam("forceAll", allAparatos ? "true" : "false");
                } else {
                    client.AddParam("codigoAparato", codigoAparato);
                    client.AddParam("ejercicio", ejercicio);
                    client.AddParam("mes", mes);
                }
                client.Execute(RestClient.RequestMethod.GET);
                String response = client.getResponse();
                if (response == null) {
                    Log.w("SyncData", "null response!");
                    return 0;
                }
                // The response must be a JSON array. Anything else throws and falls to the catch,
                // which returns 0.
                JsonArray pendientes = JsonParser.parseString(response).getAsJsonArray();

                // Salir si no hay nada pendiente
                if (pendientes.size() == 0)
                    return 0;

                // Actualizar el rango de sincronización
                this.setRange(pendientes.size());

                // The local operator code is stored on each engrase and used for cleanup. It is
                // read separately from codigoOperario, which is only used as the server query
                // parameter.
                RepoEngrases repo = DataContext.getEngrases();
                String codigoOperarioEngrase = DorderelApplication.getCodigoOperario();
                // In a full sync, the active engrases are deleted only after the server has
                // returned a non-empty list. An empty or failed response therefore leaves local
                // data untouched.
                if (allAparatos)
                    repo.deleteAllActive(codigoOperarioEngrase);

                // Recorrer las sincronizaciones pendientes
                Iterator<JsonElement> iterator = pendientes.iterator();
                // Counts only create or update entries (type 1 or 2), even when feng is missing
                // and nothing is saved.
                int numProcesados = 0;
                while (iterator.hasNext()) {
                    // Obtener datos generales
                    JsonObject sync = iterator.next().getAsJsonObject();
                    // The id, type and idEng fields are required. If one is missing, get returns
                    // null and the call throws, which aborts the rest of the loop.
                    int syncId = sync.get("id").getAsInt();
                    int syncType = sync.get("type").getAsInt();
                    int engraseId = sync.get("idEng").getAsInt();

                    // Obtener el engrase
                    Engrase engrase = repo.getByIdEngrase(engraseId);

                    // Acción en el servidor (eliminar / crear / actualizar)
                    if ((syncType == 1 || syncType == 2)) {
                        // A missing or JSON-null feng leaves the local engrase unchanged, but the
                        // entry is still counted and confirmed.
                        JsonElement fengElement = sync.get("feng");
                        JsonObject feng = fengElement == null || fengElement.isJsonNull() ? null : fengElement.getAsJsonObject();
                        if (feng != null) {
                            // Reuses the local row when one exists, so locally held flags such as
                            // isEnviarNotas survive the update.
                            if (engrase == null)
                                engrase = new Engrase();
                            engrase.setIdEngrase(engraseId);
                            engrase.setEjercicio(getAsInt(feng, "L_EJEENG"));
                            engrase.setMes(getAsInt(feng, "L_MESENG"));
                            engrase.setCodigoOperario(codigoOperarioEngrase);
                            engrase.setCodigoAparato(getAsString(feng, "L_CODAPA"));
                            engrase.setNombreAparato(getAsString(feng, "L_NOMAPA"));
                            engrase.setDomicilioAparato(getAsString(feng, "L_DOMAPA"));
                            engrase.setCodigoPostalAparato(getAsString(feng, "L_DPAPA"));
                            engrase.setPoblacionAparato(getAsString(feng, "L_POBAPA"));
                            engrase.setReferenciaAparato(getAsString(feng, "L_REFAPA"));
                            engrase.setCodigoAgrupacion(getAsString(feng, "L_AGRREV"));
                            engrase.setObservacionesPDA(getAsString(feng, "L_OBSPDA"));
                            engrase.setPersonaContacto(getAsString(feng, "L_NOMCON"));
                            engrase.setTelefonoContacto(getAsString(feng, "L_TELCON"));
                            engrase.setPisoContacto(getAsString(feng, "L_PISCON"));
                            engrase.setNumEngrase(getAsString(feng, "L_NUMENG"));
                            // ITC Checklist
                            if (Company.hasChecklistITC())
                                engrase.setCodigoRevision(getAsString(feng, "L_CODTIPPLA"));
                            else
                                engrase.setCodigoRevision(getAsString(feng, "L_CODREV"));
                            // Fecha engrase anterior
                            engrase.setFechaEngraseAnterior(
                                    Company.isBidea() || Company.isMitopu() || Company.isAlapont()
                                            ? getAsDate(feng, "L_FECULTENG", null)
                                            : getAsDate(feng, "L_FECULTENGANT", null));
                            // The sync type (1 or 2) is stored as the tipo de alta, so the pending
                            // list can tell how the engrase arrived.
                            engrase.setTipoAlta(syncType); // Tipo de alta en pendientes
                            engrase.setOmitirChecklist(getAsBoolean(feng, "L_NOCHK"));
                            engrase.setTipoRevision(getAsString(feng, "L_TIPENG"));
                            engrase.setFechaRevision(getAsDate(feng, "L_FECPROENG", null));
                            engrase.setObservaciones(getAsString(feng, "L_OBSPLA"));
                            engrase.setTipoAparato(getAsString(feng, "L_TIPAPA"));
                            engrase.setCodigoZona(getAsString(feng, "L_CODZON"));
                            engrase.setModulo(getAsString(feng, "L_MANPRE"));
                            engrase.setPreferente(getAsBoolean(feng, "L_PRE"));
                            engrase.setNumRevision(getAsInt(feng, "L_NUMREV"));
                            engrase.setImporteMto(getAsDouble(feng, "L_IMPMTO"));
                            engrase.setFormaPago(getAsString(feng, "L_FORPAG"));
                            engrase.setNumParDorderel(getAsString(feng, "L_NUMPAR"));
                            engrase.setRuta(getAsString(feng, "L_CODRUT"));
                            // Ruta por defecto cuando viene vacía
                            if ((Company.isElevia() || Company.isAndes() || Company.isPlenoVivir()) && StringUtils.isEmpty(engrase.getRuta()))
                                engrase.setRuta("999999999999");
                            // Company-specific fields. The checks are not exclusive, so several
                            // blocks can apply to one build.
                            if (Company.isLazaro()) {
                                engrase.setFechaProgramada(getAsDate(feng, "L_FECPRO", null));
                                engrase.setHoraProgramada(getAsString(feng, "L_HORPRO"));
                            }
                            if (Company.isErsce()) {
                                engrase.setNumot(getAsString(feng, "L_NUMOT"));
                                engrase.setNegot(getAsString(feng, "L_NEGOT"));
                            }
                            if (Company.isLaplana()) {
                                engrase.setFechaProgramada(getAsDate(feng, "L_FECPRO", null));
                            }
                            if (Company.isErsce()) {
                                engrase.setBcn(getAsBoolean(feng, "L_AYUBAR"));
                                engrase.setMensual(getAsBoolean(feng, "L_MEN"));
                                engrase.setTrimestral(getAsBoolean(feng, "L_TRI"));
                                engrase.setSemestral(getAsBoolean(feng, "L_SEM"));
                                engrase.setAnual(getAsBoolean(feng, "L_ANU"));
                                engrase.setLlamarQuedar(getAsBoolean(feng, "L_LLAQUE"));
                                engrase.setTelLlamar(getAsString(feng, "L_TELLLA"));
                                engrase.setContactoLlamar(getAsString(feng, "L_CONLLA"));
                            }
                            // Unsent local notes are kept instead of being overwritten by the
                            // server copy. Enier always takes the server notes.
                            if (!engrase.isEnviarNotas() || Company.isEnier()) // No sobrescribir las notas pendientes de enviar
                                engrase.setNotas(getAsString(feng, "L_NOT"));
                            // ITC tipo de visita
                            if (Company.hasChecklistITC())
                                engrase.setCodigoVisita(getAsString(feng, "L_CODTIPVIS"));

                            // Datos específicos de cada empresa
                            if (Company.isBosa() || Company.isBosaWB())
                                engrase.setNumRevision(getAsInt(feng, "L_NUMVUE"));
                            else if(Company.isPrincipat())
                                engrase.setTipoVisita(getAsString(feng, "L_TIPVIS"));
                            else if (Company.isMalift())
                                engrase.setPrimeraVisita(getAsBoolean(feng, "L_VIS1"));
                            else if (Company.isDomoElevacion())
                                engrase.setNumRevision(getAsInt(feng, "L_NUMVISACT"));
                            else if (Company.isAsmon()) {
                                // Non-ASCII identifiers are kept as declared on Engrase.
                                engrase.setDescripcionCampaña(getAsString(feng, "L_DESCAMFOT"));
                                engrase.setFotoObligatoriaCampaña(getAsBoolean(feng, "L_OBLCAMFOT"));
                            } else if (Company.isIMCA())
                                engrase.setFechaAsignacion(getAsDate(feng, "L_FECASI", null));
                            else if (Company.isMitopu()) {
                                engrase.setFechaGeneracion(getAsDate(feng, "L_FECGEN", null));
                                engrase.setObservacionEngraseMitopu(getAsString(feng, "L_OBS"));
                                // For Mitopu this overwrites the contact person already read from
                                // L_NOMCON.
                                engrase.setPersonaContacto(getAsString(feng, "L_PERCON"));
                            }

                            // Observaciones
                            if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos() || Company.isJaDelCampo())
                                engrase.setObservacionEngrase(getAsString(feng, "L_OBS"));

                            // En Bosa la segunda revisión se deja sin fecha final
                            if ((Company.isBosa() || Company.isBosaWB()) && engrase.getNumRevision() == 2)
                                engrase.setFechaFin(null);

                            // Runs after the Bosa null-date rule and independently of the company
                            // chain above.
                            if (Company.isSerkiERP()) {
                                engrase.setNoRealizable(getAsBoolean(feng, "L_NOREALI"));
                                engrase.setObsNoRealizable(getAsString(feng, "L_NOREALIOBS"));
                            }

                            // Guardar o actualizar el engrase
                            repo.update(engrase);
                        }
                        // Also reached when feng is null, so the count can exceed the number of
                        // saved rows.
                        numProcesados++;
                    } else if (engrase != null) {
                        // Eliminar el engrase; en algunas empresas, si tiene archivados, se marca con *
                        if (!(Company.isAlapont() || Company.isBidea() || Company.isMitopu()
                                || Company.isDictator() || Company.isEuromontajes() || Company.isAPM()
                                || Company.isRuiz() || Company.isBaseRetec())
                                || repo.getNumAllArchivedByIdEngrase(codigoOperarioEngrase, engrase.getId()) == 0)
                            repo.delete(engrase);
                        else
                            engrase.setCodigoOperario("*");
                    }

                    // Confirmar al servidor la sincronización
                    client.Initialize(getServiceUrl() + "/Engrases/Check");
                    // Every entry is confirmed, including deletes and entries with no local row.
                    // In those cases clientId is -99. For a deleted engrase, its former local id
                    // is sent.
                    client.AddParam("serverId", String.valueOf(syncId));
                    // For companies that keep archived data, the engrase is only reassigned to the
                    // operator "*" in memory, and no repo update is called here.
                    client.AddParam("clientId", engrase == null ? "-99" : String.valueOf(engrase.getId()));
                    client.Execute(RestClient.RequestMethod.POST);

                    // Incrementar el progreso de sincronización
                    this.increment();
                }
                // Crear notificación solo si se ha procesado alguno y no es una sincronización por id
                if (numProcesados > 0 && idEngrase <= 0 && !Company.isSigma() && !Company.isPhilbert() && !Company.isAsvall() && !Company.isMagar()) {
                    // Skipped for lookups by id and for the listed companies. The monthly total is
                    // refreshed only when a notification is created.
                    this.createNotification(numProcesados, true);

                    // Obtener el número de engrases del mes
                    this.checkTotalEngrasesMes();
                }

                // Sincronizar el checklist
                if (numProcesados > 2)
                    this.syncChecklist(true, 0, 0, null);

                // The checklist is synced only when more than two engrases were processed.
                return numProcesados;
            }
        } catch (Exception e) {
            // Any failure, whether network, JSON or database, ends the loop at that point and
            // reports 0, even if some entries were already confirmed.
            Log.w("SyncData", e);
            return 0;
        }
    }

    /**
     * Comprobar en el servidor si un engrase ya ha sido realizado (en el servidor).
     */
    public boolean checkEngraseRealizado(String codigoAparato, int ejercicio, int mes) {
        // Returns true only when the server answers exactly "S". A missing operator code, a null
        // response or an error all give false.
        try {
            String codigo = DorderelApplication.getCodigoOperario();
            if (codigo == null)
                return false;
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Engrases/CheckState");
            client.AddParam("codigoAparato", codigoAparato);
            client.AddParam("ejercicio", String.valueOf(ejercicio));
            client.AddParam("mes", String.valueOf(mes));
            client.AddParam("codigoOperario", codigo);
            client.Execute(RestClient.RequestMethod.GET);
            // The service is the same as in checkEngraseRealizadoDate, but here the raw response
            // is reduced to a boolean.
            return StringUtils.isEquals(client.getResponse(), "S");
        } catch (Exception e) {
            Log.w("SyncData", e);
            return false;
        }
    }

    /**
     * Comprobación específica para Alapont del estado de un engrase en el servidor.
     *
     * @param codigoAparato        Código de aparato a filtrar
     * @param ejercicioNRevisiones         Ejercicio de la revisión
     * @param mesNRevisiones                   Mes de la revisión
     * @return respuesta del servidor, o null si no hay operario o hay error
     */
    public String checkEngraseNewRealizadoAlapont(String codigoAparato, int ejercicioNRevisiones, int mesNRevisiones) {
        // Returns the raw response text unparsed, so callers must interpret it themselves.
        try {
            String codigo = DorderelApplication.getCodigoOperario();
            if (codigo == null)
                return null;
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Engrases/CheckStateAlapontNew");
            client.AddParam("codigoAparato", codigoAparato);
            client.AddParam("ejercicio", String.valueOf(ejercicioNRevisiones));
            client.AddParam("mes", String.valueOf(mesNRevisiones));
            client.AddParam("codigoOperario", codigo);
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception e) {
            Log.w("SyncData", e);
            return null;
        }
    }

    /**
     * Comprobar en el servidor si el acta de entrega se ha hecho ya o no.
     */
    public boolean checkActaCerrada(String codigoAparato) {
        // Requires a configured operator code, although that code is not sent to the server.
        try {
            String codigo = DorderelApplication.getCodigoOperario();
            if (codigo == null)
                return false;
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Actas/CheckState");
            client.AddParam("codigoAparato", codigoAparato);
            client.Execute(RestClient.RequestMethod.GET);
            String closed = client.getResponse();
            return StringUtils.isEquals(closed, "S");
        } catch (Exception e) {
            Log.w("SyncData", e);
            return false;
        }
    }

    /**
     * Comprueba en el servidor si es un aviso de 24 horas.
     */
    public boolean isAviso24hSerki(String delegacionId) {
        // A null delegation gives false without any network call.
        if (delegacionId == null)
            return false;
        try {
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Avisos/Get24Horas");
            client.AddParam("delegacionId", delegacionId);
            // Sends the current device date and time, so the answer depends on the phone's clock.
            client.AddParam("fecha", StringUtils.getStringDateTime(new Date()));
            client.Execute(RestClient.RequestMethod.GET);
            String closed = client.getResponse();
            return StringUtils.isEquals(closed, "S");
        } catch (Exception e) {
            Log.w("SyncData", e);
            return false;
        }
    }

    /**
     * Comprobar en el servidor si un engrase ya ha sido realizado; devuelve la respuesta del servidor.
     */
    public String checkEngraseRealizadoDate(String codigoAparato, int ejercicio, int mes) {
        // Same request as checkEngraseRealizado, but the caller receives the raw response.
        try {
            String codigo = DorderelApplication.getCodigoOperario();
            if (codigo == null)
                return null;
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Engrases/CheckState");
            client.AddParam("codigoAparato", codigoAparato);
            client.AddParam("ejercicio", String.valueOf(ejercicio));
            client.AddParam("mes", String.valueOf(mes));
            client.AddParam("codigoOperario", codigo);
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception e) {
            Log.w("SyncData", e);
            return null;
        }
    }

    /**
     * Comprobar en el servidor los engrases pendientes anteriores.
     */
    public int checkEngrasePendientesAnteriores(String codigoAparato, int ejercicio, int mes) {
        // -1 signals no operator code, an error, or a response that is null or not numeric, since
        // Integer.parseInt throws on those.
        try {
            String codigo = DorderelApplication.getCodigoOperario();
            if (codigo == null)
                return -1;
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Engrases/GetNumOlderPending");
            client.AddParam("codigoAparato", codigoAparato);
            client.AddParam("ejercicio", String.valueOf(ejercicio));
            client.AddParam("mes", String.valueOf(mes));
            client.AddParam("codigoOperario", codigo);
            client.Execute(RestClient.RequestMethod.GET);
            // The response must be a plain integer such as "3". Surrounding whitespace makes the
            // parse fail and the method return -1.
            return Integer.parseInt(client.getResponse());
        } catch (Exception e) {
            Log.w("SyncData", e);
            return -1;
        }
    }

    /**
     * Comprueba el total de engrases de operario para el mes actual.
     */
    public void checkTotalEngrasesMes() {
        // Expects a response of the form "1,<total>". For example, "1,42" stores 42 as the user's
        // monthly total.
        try {
            String codigo = DorderelApplication.getCodigoOperario();
            if (codigo == null)
                return;
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Engrases/GetTotalMes");
            client.AddParam("codigoOperario", codigo);
            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            if (response != null && response.startsWith("1,")) {
                RepoUsers repoUsers = DataContext.getUsers();
                // If the user is not in the local database, this is null and the next line throws,
                // which is only logged.
                User userDatabase = repoUsers.getByUsername(codigo);
                userDatabase.setTotalEngrasesMes(Integer.parseInt(response.substring(2)));
                repoUsers.update(userDatabase);
            } else {
                Log.w("SyncData", response == null ? "Error checking total engrases" : response);
            }
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    /**
     * Reenviar los estados de los engrases al servidor web.
     */
    public void resyncAllPending() {
        // Re-sends the state of every engrase that is pending sync, one request each, and advances
        // the progress bar per item.
        try {
            // Obtener el codigo de operario (y comprobar que esté configurado como para sincronizar)
            String codigoOperario = this.getCodigoOperarioSync();
            if (codigoOperario == null)
                return;

            // Obtener las sincronizaciones pendientes de la base de datos
            RepoEngrases repo = DataContext.getEngrases();
            // Each entry holds the local id in [0] and the server id in [1]. Only the server id is
            // sent.
            List<String[]> pending = repo.getAllToSyncState(codigoOperario);
            int numPending = pending.size();
            if (numPending == 0)
                return;

            // Actualizar el rango de sincronización
            this.setRange(numPending);

            // Recorrer las sincronizaciones pendientes
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Engrases/SyncState");
            for (String[] s : pending) {
                // Sincronizar el estado en el servidor
                client.Initialize(serviceUrl + "/Engrases/SyncState");
                client.AddParam("id", s[1]);
                client.AddParam("codigoOperario", codigoOperario);
                client.Execute(RestClient.RequestMethod.GET);
                String response = client.getResponse();

                // Actualizar el estado del engrase resultado de la sincronización
                if (response != null && response.startsWith("1,")) {
                    // The state after "1," is stored locally. For "1,F", for example, the state
                    // becomes "F". Any other response only logs and leaves the row untouched.
                    repo.updateEstado(s[0], response.substring(2));
                } else {
                    Log.w("SyncData", response == null ? "Error syncronizing engrase" : response);
                }

                // Incrementar el progreso de sincronización
                this.increment();
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    /**
     * Restablecer/sincronizar el estado de un engrase con el servidor.
     *
     * @param id Engrase ID a sincronizar el estado
     */
    public void resyncEngrase(String id) {
        // Unlike resyncAllPending, this requires only an operator code and not the sync
        // configuration check.
        try {
            // Obtener el codigo de operario, el engrase y comprobar que esté configurado para sincronizar
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return;
            RepoEngrases repo = DataContext.getEngrases();
            // id must be numeric, otherwise parseInt throws and the exception is only logged. The
            // same string is sent as the server id.
            Engrase engrase = repo.getByIdEngrase(Integer.parseInt(id));
            if (engrase == null)
                return;

            // Sincronizar el estado en el servidor
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Engrases/SyncState");
            client.Initialize(serviceUrl + "/Engrases/SyncState");
            client.AddParam("id", id);
            client.AddParam("codigoOperario", codigoOperario);
            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();

            // Actualiza el estado del engrase resultado de la sincronización
            if (response != null && response.startsWith("1,")) {
                repo.updateEstado(engrase, response.substring(2));
            } else {
                Log.w("SyncData", response == null ? "Error syncronizing single engrase" : response);
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    /**
     * Enviar las notas FENG pendientes/completadas.
     */
    private void sendNotasEngrase() {
        // Sends each pending note separately, so a failure on one does not stop the others from
        // being sent.
        try {
            // Notas pendientes
            List<Engrase> notas = DataContext.getEngrases().getAllFENGPending();
            if (!notas.isEmpty()) {
                // Valores auxiliares
                RestClient client;

                // Obtener la URL y crear un cliente para hacer la llamada REST
                Gson gson = GsonHelper.createNetGson();
                String serviceUrl = getServiceUrl();
                client = new RestClient(serviceUrl + "/Engrases/SendFENG");
                // This header is set once. Whether Initialize keeps it for the later requests
                // depends on RestClient.
                client.AddHeader("Content-type", "application/json");

                // Enviar todas las notas de una en una
                for (Engrase engrase : notas) {
                    String json = gson.toJson(engrase);
                    client.Initialize(serviceUrl + "/Engrases/SendFENG");
                    client.AddPart("data", json);
                    client.Execute(RestClient.RequestMethod.POST);
                    String response = client.getResponse();

                    // Interpretar la respuesta
                    if ("1".equals(response)) {
                        // El servidor ha respondido correctamente
                        DataContext.getEngrases().markNotasSended(engrase.getId());
                    } else {
                        Log.w("SyncData", response == null ? "Error sending FENG" : response);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    /**
     * Forzar el reenvío de un grupo de engrases finalizado, quitando su fecha de traspaso.
     */
    public String resendEngrase(int id) {
        // Returns a user-facing message in Spanish describing the outcome.
        RepoGrupoEngrases grupoEngraseRepo = DataContext.getGrupoEngrases();
        GrupoEngrase grupoEngraseDatabase = grupoEngraseRepo.getById(id);
        if (grupoEngraseDatabase == null)
            return "No existe el grupo de engrase";
        else if (grupoEngraseDatabase.getFechaFin() == null)
            return "El grupo no está finalizado";
        else if (grupoEngraseDatabase.getFechaTraspaso() != null) {
            // Clearing the transfer date makes a finished group eligible for sending again.
            grupoEngraseDatabase.setFechaTraspaso(null);
            grupoEngraseRepo.update(grupoEngraseDatabase);
        }
        // Comprobar si está en la lista de pendientes
        List<GrupoEngrase> pendings = grupoEngraseRepo.getAllSendingPending();
        // sendEngrases is called only when the group appears in the pending list. It is matched by
        // id, since the list holds different instances.
        for (GrupoEngrase grupoEngrase : pendings) {
            if (grupoEngrase.getId() == grupoEngraseDatabase.getId()) {
                sendEngrases();
                return "Incluido en pendientes, forzado reenviar engrases";
            }
        }
        // Reached when the group is finished but does not appear in the pending list after its
        // transfer date was cleared.
        return "No debería pasar";
    }
}
