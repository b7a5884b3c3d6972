package com.dorderel.service;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoAvisos;
import com.dorderel.data.RepoContactos;
import com.dorderel.data.RepoIncidencias;
import com.dorderel.data.RepoOrdenesTrabajo;
import com.dorderel.data.RepoRepasos;
import com.dorderel.models.Aviso;
import com.dorderel.models.Contacto;
import com.dorderel.models.Engrase;
import com.dorderel.models.Foto;
import com.dorderel.models.FotoAparato;
import com.dorderel.models.Incidencia;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.RegistroOperario;
import com.dorderel.models.Repaso;
import com.dorderel.models.Sesion;
import com.dorderel.models.Tarea;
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
import java.util.List;

public class SyncData {

	private static Date lastSyncContactos;

	public void sendTicketPrinted(String codigoOperario, int idTicket, Date fecha, String ticketTipo) {
		try {
			String serviceUrl = getServiceUrl();
			RestClient rest = new RestClient(serviceUrl + "/Data/sendTicketPrinted");
			rest.AddParam("codigoOperario", codigoOperario);
			rest.AddParam("idPda", String.valueOf(idTicket));
			rest.AddParam("fecha", StringUtils.getStringDate(fecha));
			rest.AddParam("tipo", ticketTipo);
			rest.Execute(RestClient.RequestMethod.GET);

			Log.w("SyncData", rest.getResponse());
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
	}

	private static final Object lockFotosAparatos = new Object();

	private void sendFotosAparato() {
		try {
			// The lock keeps two threads from reading the same pending list and posting each photo
			// twice.
			synchronized (lockFotosAparatos) {
				final List<FotoAparato> fotosAparatos = DataContext.getFotosAparato().getAllSendingPending();
				if (!fotosAparatos.isEmpty()) {
					Gson gson = GsonHelper.createNetGson();
					String serviceUrl = getServiceUrl();
					RestClient rest = new RestClient(serviceUrl + "/FotosAparato/Update");
					String json;
					rest.AddHeader("Content-type", "application/json");
					for (FotoAparato foto : fotosAparatos) {
						json = gson.toJson(foto, FotoAparato.class);
						// The client is re-initialised for every item, so parameters and body from
						// the previous request are not carried over.
						rest.Initialize(serviceUrl + "/FotosAparato/Update");
						rest.SetEntity(json);
						rest.Execute(RestClient.RequestMethod.POST);

						String response = rest.getResponse();
						if ("1".equals(response)) {
							foto.setFechaTraspaso(new Date());
							DataContext.getFotosAparato().update(foto);
						} else {
							if (response == null)
								response = "Error sending Foto Aparato";
							Log.w("SyncData", response);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
	}

	private static final Object lockFotos = new Object();

	public void sendFotos() {
		synchronized (lockFotos) {
			sendFotos(DataContext.getFotos().getAllSendingPending());
		}
	}

	private void sendFotosRecuperar() {
		try {
			final List<Foto> fotos = DataContext.getFotos().getAllRecuperarPending();
			if (!fotos.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String serviceUrl = getServiceUrl();
				RestClient rest = new RestClient(serviceUrl + "/Fotos/Recuperar");
				String json;
				rest.AddHeader("Content-type", "application/json");
				for (Foto foto : fotos) {
					rest.Initialize(serviceUrl + "/Fotos/Recuperar");
					json = gson.toJson(foto);
					rest.Initialize(serviceUrl + "/Fotos/Recuperar");
					rest.AddPart("data", json);
					String response;
					// This follows the same rule as sendFotos: a missing image file counts as
					// delivered.
					if (rest.AddImage("foto", foto.getNombre())) {
						rest.Execute(RestClient.RequestMethod.POST);
						response = rest.getResponse();

					} else {
						response = "1";
					}
					if ("1".equals(response)) {
						foto.setFechaTraspaso(new Date());
						DataContext.getFotos().update(foto);
					} else {
						if (response == null)
							response = "Error sending Foto";
						Log.w("SyncData", response);
					}
				}
			}
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
	}

	/**
	 * The caller is expected to hold lockFotos when concurrent sends are possible, as the
	 * no-argument sendFotos does. This overload does not lock by itself.
	 */
	public void sendFotos(List<Foto> fotos) {
		if (fotos == null || fotos.isEmpty()) {
			return;
		}
		Gson gson = GsonHelper.createNetGson();
		String serviceUrl = getServiceUrl();
		final RestClient rest = new RestClient(serviceUrl + "/Fotos/Update");
		String json;
		rest.AddHeader("Content-type", "application/json");
		String response;
		for (Foto foto : fotos) {
			// Photos that already have a transfer date are skipped, so passing the same list twice
			// does not upload twice.
			if (foto.getFechaTraspaso() != null) {
				continue;
			}
			try {
				// The server is asked first whether it already holds this photo (operario, name,
				// local id). A "1" marks it sent without uploading the file again.
				rest.Initialize(serviceUrl + "/Fotos/Exists");
				rest.AddParam("codigoOperario", foto.getCodigoOperario());
				rest.AddParam("nombre", foto.getNombre());
				rest.AddParam("idPDA", "" + foto.getId());
				rest.Execute(RestClient.RequestMethod.GET);
				response = rest.getResponse();
				if (!"1".equals(response)) {
					json = gson.toJson(foto);
					rest.Initialize(serviceUrl + "/Fotos/Update");
					rest.AddPart("data", json);
					// When the image part cannot be attached, the photo is still marked sent with
					// "1". It is never retried and only the metadata is lost.
					if (rest.AddImage("foto", foto.getNombre())) {
						rest.Execute(RestClient.RequestMethod.POST);
						response = rest.getResponse();
					} else {
						response = "1";
					}
				}
				if ("1".equals(response)) {
					foto.setFechaTraspaso(new Date());
					DataContext.getFotos().update(foto);
				} else {
					if (response == null)
						response = "Error sending Foto";
					Log.w("SyncData", response);
				}
			} catch (Exception e) {
				Log.e("SyncData", e);
			}
		}
	}

	/**
	 * Local pending contacts are pushed before the table is wiped, otherwise unsent edits would be
	 * lost by deleteAll.
	 */
	public void syncAllContacts() {
		sendContactos();
		DataContext.getContactos().deleteAll();
		checkContactos(null, true, 0);
	}

	public void syncContactos(final String codigoAparato) {
		sendContactos();
		checkContactos(codigoAparato, false, 0);
	}

	private void sendContactos() {
		try {
			// Entries come back with a server id in the form "1,<id>", e.g. "1,4711" gives idDorderel
			// 4711. Any other reply leaves the contact pending, so it is sent again on the next
			// run.
			final List<Contacto> contactos = DataContext.getContactos().getAllSendingPending();
			if (!contactos.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String serviceUrl = getServiceUrl();
				final RestClient rest = new RestClient(serviceUrl + "/Contactos/Update");
				String json;
				rest.AddHeader("Content-type", "application/json");
				for (Contacto contacto : contactos) {
					rest.Initialize(serviceUrl + "/Contactos/Update");
					json = gson.toJson(contacto);
					rest.SetEntity(json);
					rest.Execute(RestClient.RequestMethod.POST);

					String response = rest.getResponse();
					if (response != null && response.startsWith("1,")) {
						// The substring skips the two characters "1,". A non-numeric tail throws
						// here, which ends the whole batch in the outer catch, so the contacts
						// after this one wait for the next run.
						contacto.setIdDorderel(Integer.parseInt(response.substring(2)));
						contacto.setFechaTraspaso(new Date());
						DataContext.getContactos().update(contacto);
					} else {
						if (response == null)
							response = "Error sending Contacto";
						Log.w("SyncData", response);
					}
				}
			}
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
	}

	/**
	 * Returns the number of contacts in the reply, or 0 when there is no operario, no response, or
	 * an error.
	 */
	public int checkContactos(String codigoAparato, boolean newApp, int idContacto) {
		try {
			if (DorderelApplication.getCodigoOperario() == null) {
				return 0;
			}
			Date now = new Date();
			String serviceUrl = getServiceUrl();
			RestClient rest = new RestClient(serviceUrl + "/Contactos/Get");
			// A positive idContacto asks for that one contact only and forces newApp off, so the
			// row is merged by idDorderel instead of inserted blindly.
			if (idContacto > 0) {
				rest.AddParam("id", String.valueOf(idContacto));
				newApp = false;
			} else {
				rest.AddParam("codigoAparato", codigoAparato);
				if (codigoAparato == null && !newApp) {
					// lastSyncContactos is static, so the incremental window is shared by every
					// SyncData instance until the process restarts.
					if (lastSyncContactos == null) {
						// On the first incremental pull of the process the lower bound is midnight
						// today, so older server changes are only fetched by a full pull (newApp).
						lastSyncContactos = new Date(now.getYear(), now.getMonth(), now.getDate());
					}
					rest.AddParam("fromDate", StringUtils.getStringDateTime(lastSyncContactos));
				}
			}
			rest.Execute(RestClient.RequestMethod.GET);

			String response = rest.getResponse();
			if (response == null) {
				Log.w("SyncData", "Contactos null response!");
				return 0;
			}
			// The sync mark only moves on a full or incremental pull, never on a single-id or
			// per-aparato query. It is set before parsing, so a malformed body still advances it
			// and those changes are not asked for again.
			if (idContacto == 0 && (codigoAparato == null || newApp)) {
				lastSyncContactos = now;
			}
			JsonArray array = JsonParser.parseString(response).getAsJsonArray();
			int size = array.size();
			RepoContactos repo = DataContext.getContactos();
			// The local contacts of this aparato are dropped only after a non-null reply, so a
			// failed request keeps what was there. The server list then fully replaces them, even
			// when it is empty.
			if (codigoAparato != null) {
				repo.deleteByCodigoAparato(codigoAparato);
			}
			if (size == 0) {
				return size;
			}
			// After a full pull the table was emptied by syncAllContacts, so progress is sized to
			// the reply and the id lookup is skipped; every row is inserted as new.
			if (newApp) {
				setRange(size);
			}
			int id;
			Contacto contactoDB;
			for (JsonElement element : array) {
				JsonObject object = element.getAsJsonObject();
				id = getAsInt(object, "P_ID");

				contactoDB = null;
				if (!newApp) {
					contactoDB = repo.getByIdDorderel(id);
				}
				if (contactoDB == null) {
					contactoDB = new Contacto();
					contactoDB.setIdDorderel(id);
				}
				contactoDB.setCodigoCliente(getAsString(object, "P_CODCLI"));
				contactoDB.setCodigoAparato(getAsString(object, "P_CODAPA"));
				contactoDB.setCodigoAdmin(getAsString(object, "P_CODADM"));
				contactoDB.setFecha(getAsDate(object, "P_FECHA", null));
				contactoDB.setNombre(getAsString(object, "P_NOM"));
				contactoDB.setCargo(getAsString(object, "P_CAR"));
				contactoDB.setPiso(getAsString(object, "P_PISO"));
				contactoDB.setTelefono(getAsString(object, "P_TEL"));
				contactoDB.setTelefono2(getAsString(object, "P_TEL2"));
				contactoDB.setTelefono3(getAsString(object, "P_TEL3"));
				contactoDB.setEmail(getAsString(object, "P_EMA"));
				contactoDB.setHorario(getAsString(object, "P_HOR"));
				contactoDB.setEnviarMail(getAsBoolean(object, "P_EMARAP"));
				contactoDB.setCodigoContrato(getAsString(object, "P_CODCON"));
				contactoDB.setCodigoOca(getAsString(object, "P_CODOCA"));
				contactoDB.setFechaTraspaso(new Date());
				repo.update(contactoDB);
				if (newApp) {
					increment();
				}
			}
			return size;
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
		return 0;
	}

	public boolean changeOTUser(OrdenTrabajo orden, User us) {
		try {
			String codigoOperario = DorderelApplication.getCodigoOperario();
			// Pending OT changes are pushed before reassigning, so local edits reach the server
			// under the current operario.
			sendOTs();
			RepoOrdenesTrabajo repo = DataContext.getOrdenesTrabajo();
			OrdenTrabajo OrdenTrabajoDB = repo.getById(orden.getId());

			String serviceUrl = getServiceUrl();
			RestClient rest = new RestClient(serviceUrl + "/OT/ChangeUser");
			rest.AddParam("idOT", String.valueOf(OrdenTrabajoDB.getIdOT()));
			// A null user is sent as "-". Outside SerkiERP this always deletes the local OT.
			rest.AddParam("codigoOperario", us != null ? us.getUsername() : "-");
			rest.AddParam("codigoOperarioSync", codigoOperario);
			rest.Execute(RestClient.RequestMethod.POST);

			String response = rest.getResponse();
			if ("1".equals(response)) {
				if (!Company.isSerkiERP()) {
					// An OT with archived lines is kept locally under the new operario, otherwise
					// it is removed. The same rule applies to avisos and incidencias below.
					if (us != null && repo.getNumArchivedLines(OrdenTrabajoDB.getId()) > 0) {
						OrdenTrabajoDB.setCodigoOperario(us.getUsername());
						repo.update(OrdenTrabajoDB);
					} else {
						repo.delete(OrdenTrabajoDB);
					}
				} else {
					// In SerkiERP the local OT is left untouched when the current operario is its
					// supervisor.
					if (!OrdenTrabajoDB.getSupervisor().equals(DorderelApplication.getCodigoOperario())) {
						if (repo.getNumArchivedLines(OrdenTrabajoDB.getId()) > 0) {
							OrdenTrabajoDB.setCodigoOperario(us.getUsername());
							repo.update(OrdenTrabajoDB);
						} else {
							repo.delete(OrdenTrabajoDB);
						}
					}
				}
			} else {
				Log.w("SyncData", response);
				return false;
			}
			return true;
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
		return false;
	}

	public boolean changeUser(Aviso aviso, User us) {
		if (aviso == null || us == null) {
			return false;
		}
		try {
			// New and modified avisos are pushed first so the server reassigns an up-to-date
			// record.
			sendNewAvisos();
			sendAvisos();
			RepoAvisos repo = DataContext.getAvisos();
			Aviso avisoDB = repo.getById(aviso.getId());
			if (avisoDB == null) {
				return false;
			}
			String serviceUrl = getServiceUrl();
			RestClient rest = new RestClient(serviceUrl + "/Avisos/ChangeUser");
			rest.AddParam("numAviso", avisoDB.getNumAviso());
			rest.AddParam("codigoOperario", us.getUsername());
			rest.Execute(RestClient.RequestMethod.POST);

			String response = rest.getResponse();
			if ("1".equals(response)) {
				if (repo.getNumArchivedLines(avisoDB.getId()) > 0) {
					avisoDB.setCodigoOperario(us.getUsername());
					repo.update(avisoDB);
				} else {
					repo.delete(avisoDB);
				}
			} else {
				Log.w("SyncData", response);
				return false;
			}
			return true;
		} catch (Exception e) {
			Log.e("SyncData", e);
		}
		return false;
	}

	public boolean deleteContactoByIdDorderel(int idDorderel) {
		try {
			RepoContactos repo = DataContext.getContactos();
			Contacto contactoDB = repo.getByIdDorderel(idDorderel);

			String serviceUrl = getServiceUrl();
			RestClient rest = new RestClient(serviceUrl + "/Contactos/deleteByIdDorderel");
			rest.AddParam("idCon", String.valueOf(idDorderel));
			rest.Execute(RestClient.RequestMethod.POST);

			String response = rest.getResponse();
			boolean ok = "1".equals(response);
			if (ok) {
				// The local row is deleted only after the server confirms with "1".
				repo.delete(contactoDB);
				return true;
			}
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
		return false;
	}

	public boolean changeUser(Incidencia inc, User us) {
		try {
			sendNewIncidencias();
			sendIncidencias();
			RepoIncidencias repo = DataContext.getIncidencias();
			Incidencia incidenciaDB = repo.getById(inc.getId());

			String serviceUrl = getServiceUrl();
			RestClient rest;
			rest = new RestClient(serviceUrl + "/IncidenciasPDA/ChangeUser");
			rest.AddParam("numIncidencia", incidenciaDB.getNumIncidencia());
			rest.AddParam("codigoOperario", us.getUsername());

			rest.Execute(RestClient.RequestMethod.POST);

			String response = rest.getResponse();
			if ("1".equals(response)) {
				if (repo.getNumArchivedLines(incidenciaDB.getId()) > 0) {
					incidenciaDB.setCodigoOperario(us.getUsername());
					repo.update(incidenciaDB);
				} else {
					repo.delete(incidenciaDB);
				}
			} else {
				Log.w("SyncData", response);
				return false;
			}
			return true;
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
		return false;
	}

	public boolean changeUser(Repaso repaso, User us) {
		try {
			String serviceUrl = getServiceUrl() + "/Repasos/ChangeUser";
			if (Company.isErsce()) {
				// For Ersce the request goes to the Incidencias controller instead of Repasos.
				serviceUrl = serviceUrl.replace("Repasos", "Incidencias");
			}
			RestClient rest = new RestClient(serviceUrl);
			rest.AddParam("numRepaso", repaso.getNumRepaso());
			rest.AddParam("codigoOperario", us.getUsername());
			rest.Execute(RestClient.RequestMethod.POST);

			String response = rest.getResponse();
			if ("1".equals(response)) {
				RepoRepasos repo = DataContext.getRepasos();
				if (repo.getNumArchivedLines(repaso.getId()) > 0) {
					// A repaso with archived lines is closed by setting its end date rather than
					// reassigned.
					repaso.setFechaFin(new Date());
					repo.update(repaso);
				} else {
					repo.delete(repaso);
				}
			} else {
				Log.w("SyncData", response);
				return false;
			}
			return true;
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
		return false;
	}

	public boolean changeUser(Engrase engrase, User us) {
		try {
			String serviceUrl = getServiceUrl();
			RestClient rest = new RestClient(serviceUrl + "/Engrases/ChangeUser");
			rest.AddParam("idEngrase", String.valueOf(engrase.getIdEngrase()));
			rest.AddParam("codigoOperario", us.getUsername());
			rest.Execute(RestClient.RequestMethod.POST);

			String response = rest.getResponse();
			if ("1".equals(response)) {
				DataContext.getEngrases().delete(engrase);
			} else {
				Log.w("SyncData", response);
				return false;
			}
			return true;
		} catch (Exception e) {
			Log.e("SyncData", e);
		}
		return false;
	}

	public boolean desplanificar(int idEngrase) {
		try {
			String serviceUrl = getServiceUrl();
			RestClient rest = new RestClient(serviceUrl + "/Engrases/Desplanificar");
			rest.AddParam("id", String.valueOf(idEngrase));
			rest.Execute(RestClient.RequestMethod.POST);

			// The server reply is not checked, so true only means the request ran without an
			// exception.
			return true;
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
		return false;
	}

	public boolean changeUser(String idsEngrase, User us) {
		try {
			String serviceUrl = getServiceUrl();
			RestClient rest = new RestClient(serviceUrl + "/Engrases/ChangeMultipleUser");
			rest.AddParam("ids", idsEngrase);
			rest.AddParam("codigoOperario", us.getUsername());
			rest.Execute(RestClient.RequestMethod.POST);

			String response = rest.getResponse();
			if ("1".equals(response)) {
				// After a bulk reassignment the local engrases are reloaded from the server
				// instead of being deleted one by one.
				checkEngrases(false);
			} else {
				Log.w("SyncData", response);
				return false;
			}
			return true;
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
		return false;
	}

	public boolean changeUser(Tarea tarea, User us) {
		try {
			Tarea tareaDB = DataContext.getTareas().getById(tarea.getId());
			// A tarea that no longer exists locally counts as reassigned.
			if (tareaDB == null) {
				return true;
			}
			// A tarea without a server id is only changed locally and then sent, so the new
			// destination travels with its first upload.
			if (tareaDB.getIdDorderel() <= 0) {
				tareaDB.setCodigoOperarioDestino(us.getUsername());
				DataContext.getTareas().update(tareaDB);
				sendTareas();
				return true;
			}
			String serviceUrl = getServiceUrl();
			RestClient rest = new RestClient(serviceUrl + "/Tareas/ChangeUser");
			rest.AddParam("id", String.valueOf(tareaDB.getIdDorderel()));
			rest.AddParam("codigoOperario", us.getUsername());
			rest.Execute(RestClient.RequestMethod.POST);

			String response = rest.getResponse();
			if ("1".equals(response)) {
				DataContext.getTareas().delete(tareaDB);
			} else {
				Log.w("SyncData", response);
				return false;
			}
			return true;
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
		return false;
	}

	private static final Object losckSesiones = new Object();

	private void sendSesiones() {
		try {
			synchronized (losckSesiones) {
				final List<Sesion> sesiones = DataContext.getSesiones().getAllSendingPending();
				if (!sesiones.isEmpty()) {
					Gson gson = GsonHelper.createNetGson();
					String serviceUrl = getServiceUrl();
					RestClient rest = new RestClient(serviceUrl + "/Sesiones/Update");
					String json;
					rest.AddHeader("Content-type", "application/json");
					for (Sesion sesion : sesiones) {
						// The operario signature is looked for at
						// <root>/partes/S<operario>_OP1_<id>.png, e.g. S123_OP1_45.png for
						// operario 123 and session 45. It is only attached once the session is
						// validated.
						final String partesFolder = Company.getRootPath() + "/partes/S" + sesion.getCodigoOperario();
						final String filename = sesion.getId() + ".png";
						json = gson.toJson(sesion, Sesion.class);
						rest.Initialize(serviceUrl + "/Sesiones/Update");
						if (sesion.isValidado()) {
							rest.AddImage("firmaOperario", partesFolder + "_OP1_" + filename);
						}
						rest.AddPart("data", json);
						rest.Execute(RestClient.RequestMethod.POST);

						String response = rest.getResponse();
						if ("1".equals(response)) {
							// The start transfer date is kept from the first send. The end
							// transfer date is set again on every send of a finished session.
							if (sesion.getFechaTraspaso() == null) {
								sesion.setFechaTraspaso(new Date());
							}
							if (sesion.getFechaFin() != null) {
								sesion.setFechaTraspasoFin(new Date());
							}
							DataContext.getSesiones().update(sesion);
						} else {
							if (response == null)
								response = "Error sending sesiones";
							Log.w("SyncData", response);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
	}

	public void sendRegistroOperarios() {
		try {
			List<RegistroOperario> operarios = DataContext.getRegistroOperarios().getAllSendingPending();
			if (operarios != null && !operarios.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String serviceUrl = getServiceUrl();
				RestClient rest = new RestClient(serviceUrl + "/Data/SendRegistroOperario");
				String json, response;
				rest.AddHeader("Content-type", "application/json");
				for (RegistroOperario operario : operarios) {
					json = gson.toJson(operario, RegistroOperario.class);
					rest.Initialize(serviceUrl + "/Data/SendRegistroOperario");
					rest.SetEntity(json);
					rest.Execute(RestClient.RequestMethod.POST);

					response = rest.getResponse();
					// The server replies "1,<id>", e.g. "1,88" stores idDorderel 88. A reply that
					// starts with "1," but has no second field throws, and the remaining records
					// are not sent in this run.
					if (response != null && response.startsWith("1,")) {
						String[] responseSplitted = response.split(",");
						operario.setFechaTraspaso(new Date());
						operario.setIdDorderel(Integer.parseInt(responseSplitted[1]));
						DataContext.getRegistroOperarios().update(operario);
					} else {
						if (response == null)
							response = "Error sending registro operario";
						Log.w("SyncData", response);
					}
				}
			}
		} catch (Exception e) {
			Log.e("SyncData", e);
		}
	}
}
