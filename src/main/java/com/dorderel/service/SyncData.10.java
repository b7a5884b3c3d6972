package com.dorderel.service;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoIncidencias;
import com.dorderel.models.Atrapamiento;
import com.dorderel.models.Aviso;
import com.dorderel.models.Incidencia;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.MantenimientoPlus;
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
import java.util.Date;
import java.util.List;

public class SyncData {

	private static final Object lockFichajes = new Object();

	/**
	 * Comprueba las incidencias asignadas al operario
	 * 
	 * @return número de incidencias
	 */
	public int checkNewIncidencias(boolean updateAll) {
		try {
			// Only the Bosa and BosaWB companies sync incidencias. For any other company this
			// returns 0 without touching the network.
			if (!Company.isBosa() && !Company.isBosaWB())
				return 0;

			String codigoOperario = DorderelApplication.getCodigoOperario();
			if (codigoOperario == null)
				return 0;

			String baseUrl = getServiceUrl();
			RestClient ws = new RestClient(baseUrl + "/IncidenciasPDA/Get");

			Log.i("SyncData", "Comprobando incidencias...");
			ws.AddParam("codigoOperario", codigoOperario);
			ws.AddParam("forceAll", updateAll ? "true" : "false");
			ws.Execute(RestClient.RequestMethod.GET);

			String result = ws.getResponse();
			if (result == null) {
				Log.w("SyncData", "null response!");
				return 0;
			}

			JsonArray jArray = JsonParser.parseString(result).getAsJsonArray();
			int count = jArray.size();
			if (count == 0)
				return 0;

			RepoIncidencias repo = DataContext.getIncidencias();
			for (JsonElement jElm : jArray) {
				JsonObject jIncidencia = jElm.getAsJsonObject();

				JsonElement jElmInc = jIncidencia.get("finc");
				JsonObject jInfoInc = (jElmInc == null || jElmInc.isJsonNull()) ? null : jElmInc.getAsJsonObject();

				// Recuperamos la Incidencia
				int idServer = jIncidencia.get("id").getAsInt();
				int type = jIncidencia.get("type").getAsInt();
				String numIncidencia = getAsString(jIncidencia, "numincidencia");

				// Miramos si ya disponemos de una Incidencia con esa clave
				Date fecha = getAsDate(jInfoInc, "I_FECREC", "I_HORREC");
				// The top-level "numincidencia" key takes precedence. I_NUMINC from the "finc"
				// object is the fallback, and the lookup pairs the number with the received date.
				if (numIncidencia == null)
					numIncidencia = getAsString(jInfoInc, "I_NUMINC");
				Incidencia incidencia = repo.getByNumIncidencia(numIncidencia, fecha);

				// Any type other than 1 means the server withdrew the incidencia from this
				// operario. Type 1 creates or updates it, but only when the "finc" object is
				// present.
				if (type != 1) {
					// eliminar incidencia, o desasignarla si tiene líneas archivadas
					if (incidencia != null) {
						// An incidencia with archived lines is kept and reassigned to "*" rather
						// than deleted. Deleting it would orphan the archived lines that still
						// refer to its id.
						if (repo.getNumArchivedLines(incidencia.getId()) > 0) {
							incidencia.setCodigoOperario("*");
							repo.update(incidencia);
						} else {
							repo.delete(incidencia);
						}
					}
				} else if (jInfoInc != null) {
					boolean newIncidencia = true;
					if (incidencia != null)
						newIncidencia = false;

					if (newIncidencia)
						incidencia = new Incidencia();

					incidencia.setNumIncidencia(numIncidencia);
					incidencia.setCodigoOperario(getAsString(jInfoInc, "I_CODOPE2"));

					incidencia.setFechaIncidencia(fecha);
					incidencia.setCodigoAparato(getAsString(jInfoInc, "I_CODAPA"));
					incidencia.setNombreAparato(getAsString(jInfoInc, "I_NOMAPA"));
					incidencia.setDomicilioAparato(getAsString(jInfoInc, "I_DOMAPA"));
					incidencia.setCodigoPostalAparato(getAsString(jInfoInc, "I_DPAPA"));
					incidencia.setPoblacionAparato(getAsString(jInfoInc, "I_POBAPA"));
					incidencia.setReferenciaAparato(getAsString(jInfoInc, "I_REFAPA"));
					incidencia.setPersonaContacto(getAsString(jInfoInc, "I_PERCON"));
					incidencia.setTelefonoContacto(getAsString(jInfoInc, "I_TELCON"));
					incidencia.setPisoContacto(getAsString(jInfoInc, "I_PIS"));
					incidencia.setConflictivo(getAsBoolean(jInfoInc, "I_APACON"));
					incidencia.setMotivo(getAsString(jInfoInc, "I_MOT"));
					incidencia.setServicio24Horas(getAsBoolean(jInfoInc, "I_24H"));
					incidencia.setFestivo(getAsBoolean(jInfoInc, "I_FES"));
					// An empty I_CODOPE2 falls back to the current operario, so a stored
					// incidencia always carries an operario code.
					if (StringUtils.isEmpty(incidencia.getCodigoOperario()))
						incidencia.setCodigoOperario(codigoOperario);

					Date fFecha = getAsDate(jInfoInc, "I_FECSOL", "I_HORSOL");
					// With updateAll, or when no end date is stored yet, the server's end date
					// replaces the local one. Otherwise the server's value is taken only while the
					// incidencia has no finalized lines, so a locally finished incidencia keeps
					// its end date.
					if (updateAll || incidencia.getFechaFin() == null)
						incidencia.setFechaFin(fFecha);
					else if (incidencia.getFechaFin() != null && !repo.HasFinalizedLines(incidencia.getId()))
						incidencia.setFechaFin(fFecha);

					// Una incidencia existente sin finalizar vuelve a quedar sin leer
					if (!newIncidencia && incidencia.getFechaFin() == null)
						incidencia.setFechaLectura(null);

					repo.update(incidencia);

					createNotification(incidencia);
				}

				// The server is told that this entry was handled on every pass, including
				// deletions and entries with no "finc" data. It receives the local id, or -99 when
				// no local record exists, so it can pair its id with the device's.
				ws.Initialize(baseUrl + "/IncidenciasPDA/Check");
				ws.AddParam("serverId", String.valueOf(idServer));
				ws.AddParam("clientId", incidencia != null ? String.valueOf(incidencia.getId()) : "-99");
				ws.Execute(RestClient.RequestMethod.POST);

				// The device and its contacts are refreshed only when a local record exists after
				// the step above. That includes one reassigned to "*", but not one that was
				// deleted.
				if (incidencia != null) {
					syncAparato(incidencia.getCodigoAparato(), null);
					checkContactos(incidencia.getCodigoAparato(), false, 0);
				}

			}
			// The count covers every entry in the response, whether it was inserted, updated,
			// deleted or skipped. Any exception returns 0, even if some entries were already
			// saved.
			return count;
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}

		return 0;
	}

	/**
	 * This is synchronized on the instance, so two concurrent calls on the same SyncData cannot
	 * both send the same pending avisos.
	 */
	public synchronized void sendNewAvisos() {
		try {
			List<Aviso> lineas = DataContext.getAvisos().getAllNewSendingPending();
			if (lineas.isEmpty())
				return;

			Gson gson = GsonHelper.createNetGson();
			String baseUrl = getServiceUrl();

			RestClient ws = new RestClient(baseUrl + "/Avisos/AddNew");
			ws.AddHeader("Content-type", "application/json");
			for (Aviso linea : lineas) {
				String data = gson.toJson(linea, Aviso.class);
				ws.Initialize(baseUrl + "/Avisos/AddNew");
				ws.SetEntity(data);
				ws.Execute(RestClient.RequestMethod.POST);

				String result = ws.getResponse();
				// The reply is "<code>,<number>". Code 1 means a new aviso was created and the
				// source stays open, so the end date is cleared. Code 2 resolves the source, so
				// the end date is set to now. Any other reply leaves the record pending, and it is
				// retried on the next call.
				if (result != null && result.startsWith("1,")) {
					// Nuevo Aviso
					linea.setNumAviso(result.substring(2));
					// El aviso origen sigue abierto
					linea.setFechaFin(null);
					linea.setFechaTraspaso(new Date());
					DataContext.getAvisos().update(linea);
				} else if (result != null && result.startsWith("2,")) {
					// Resolución del aviso origen
					linea.setNumAviso(result.substring(2));
					linea.setFechaFin(new Date());
					linea.setFechaTraspaso(new Date());
					DataContext.getAvisos().update(linea);
				} else {
					if (result == null)
						result = "Error sending new Aviso";
					Log.w("SyncData", result);
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	private void sendNewAtrapamientos() {
		try {
			List<Atrapamiento> atrapamientos = DataContext.getAtrapamientos().getAllNewSendingPending();
			if (atrapamientos.isEmpty())
				return;

			Gson gson = GsonHelper.createNetGson();
			String baseUrl = getServiceUrl();

			RestClient ws = new RestClient(baseUrl + "/Atrapamientos/Update");
			ws.AddHeader("Content-type", "application/json");
			for (Atrapamiento atrapamiento : atrapamientos) {
				String data = gson.toJson(atrapamiento, Atrapamiento.class);
				ws.Initialize(baseUrl + "/Atrapamientos/Update");
				ws.SetEntity(data);
				ws.Execute(RestClient.RequestMethod.POST);

				String result = ws.getResponse();
				// This uses the same "1,"/"2," protocol as the avisos: 1 keeps the source open,
				// and 2 closes it now.
				if (result != null && result.startsWith("1,")) {
					atrapamiento.setNumAtrapamiento(result.substring(2));
					atrapamiento.setFechaFin(null);
					atrapamiento.setFechaTraspaso(new Date());
					DataContext.getAtrapamientos().update(atrapamiento);
				} else if (result != null && result.startsWith("2,")) {
					atrapamiento.setNumAtrapamiento(result.substring(2));
					atrapamiento.setFechaFin(new Date());
					atrapamiento.setFechaTraspaso(new Date());
					DataContext.getAtrapamientos().update(atrapamiento);
				} else {
					if (result == null)
						result = "Error sending new Atrapamiento";
					Log.w("SyncData", result);
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	private void sendNewMantenimientosPlus() {
		try {
			List<MantenimientoPlus> lineas = DataContext.getMantenimientosPlus().getAllNewSendingPending();
			if (lineas.isEmpty())
				return;

			Gson gson = GsonHelper.createNetGson();
			String baseUrl = getServiceUrl();

			RestClient ws = new RestClient(baseUrl + "/MantenimientoPlus/AddNew");
			ws.AddHeader("Content-type", "application/json");
			for (MantenimientoPlus linea : lineas) {
				String data = gson.toJson(linea, MantenimientoPlus.class);
				ws.Initialize(baseUrl + "/MantenimientoPlus/AddNew");
				ws.SetEntity(data);
				ws.Execute(RestClient.RequestMethod.POST);

				String result = ws.getResponse();
				// Here code 1 carries three comma-separated fields: "1,<numAviso>,<idDorderel>", for
				// example "1,A123,45". A shorter reply throws and aborts the rest of the batch.
				// Code 2 takes everything after "2," as the number.
				if (result != null && result.startsWith("1,")) {
					// Nuevo Aviso
					String[] results = result.split(",");
					linea.setNumAviso(results[1]);
					linea.setIdDorderel(Integer.parseInt(results[2]));
					linea.setFechaFin(null);
					linea.setFechaTraspaso(new Date());
					DataContext.getMantenimientosPlus().update(linea);
				} else if (result != null && result.startsWith("2,")) {
					// Resolución del aviso origen
					linea.setNumAviso(result.substring(2));
					linea.setFechaFin(new Date());
					linea.setFechaTraspaso(new Date());
					DataContext.getMantenimientosPlus().update(linea);
				} else {
					if (result == null)
						result = "Error sending new Aviso";
					Log.w("SyncData", result);
				}
			}

		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	private void sendRecordatoriosReaded() {
		try {
			List<Recordatorio> recordatorios = DataContext.getRecordatorios().getMarkAsReadedSendingPending();
			if (recordatorios.isEmpty())
				return;

			String codigoOperario = DorderelApplication.getCodigoOperario();
			String baseUrl = getServiceUrl();

			RestClient ws = new RestClient(baseUrl + "/Avisos/MarkAsReaded");
			for (Recordatorio recordatorio : recordatorios) {
				ws.Initialize(baseUrl + "/Recordatorios/MarkAsReaded");
				ws.AddParam("idRec", String.valueOf(recordatorio.getIdDorderel()));
				ws.AddParam("readedDate", StringUtils.getStringDateTime(recordatorio.getFechaLectura()));
				ws.AddParam("codigoOperario", codigoOperario);
				ws.Execute(RestClient.RequestMethod.POST);

				String result = ws.getResponse();
				// Only an exact "1" confirms the request. Any other reply, including null, leaves
				// the record pending for the next sync.
				if ("1".equals(result)) {
					recordatorio.setMarcaLecturaTraspasada(true);
					DataContext.getRecordatorios().update(recordatorio);
				} else {
					if (result == null)
						result = "Error sending Aviso as readed";
					Log.w("SyncData", result);
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	public void sendAvisosReaded() {
		try {
			List<Aviso> avisos = DataContext.getAvisos().getMarkAsReadedSendingPending();
			if (avisos.isEmpty())
				return;

			String codigoOperario = DorderelApplication.getCodigoOperario();
			String baseUrl = getServiceUrl();

			RestClient ws = new RestClient(baseUrl + "/Avisos/MarkAsReaded");
			for (Aviso aviso : avisos) {
				ws.Initialize(baseUrl + "/Avisos/MarkAsReaded");
				ws.AddParam("numAvi", aviso.getNumAviso());
				ws.AddParam("readedDate", StringUtils.getStringDateTime(aviso.getFechaLectura()));
				ws.AddParam("codigoOperario", codigoOperario);
				ws.Execute(RestClient.RequestMethod.POST);

				String result = ws.getResponse();
				// The read mark is stored only on an exact "1" reply, so failed avisos are resent
				// on the next call.
				if ("1".equals(result)) {
					aviso.setMarcaLecturaTraspasada(true);
					DataContext.getAvisos().update(aviso);
				} else {
					if (result == null)
						result = "Error sending Aviso as readed";
					Log.w("SyncData", result);
				}
			}

		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	public void sendAvisosStarted() {
		try {
			android.util.Log.i("SyncData", "sendAvisosStarted: Enviando fechaInicio de lineaAviso");
			List<LineaAviso> lineaAvisos = DataContext.getAvisos().getMarkAsStartedSendingPending();
			if (lineaAvisos.isEmpty())
				return;

			String codigoOperario = DorderelApplication.getCodigoOperario();
			String baseUrl = getServiceUrl();

			RestClient ws = new RestClient(baseUrl + "/Avisos/MarkAsStarted");
			for (LineaAviso lineaAviso : lineaAvisos) {
				ws.Initialize(baseUrl + "/Avisos/MarkAsStarted");
				ws.AddParam("numAvi", lineaAviso.getNumAviso());
				ws.AddParam("fechaDesplazamiento", lineaAviso.getNumAviso());
				ws.AddParam("fechaInicio", StringUtils.getStringDateTime(lineaAviso.getFechaInicio()));
				ws.AddParam("codigoOperario", codigoOperario);
				ws.Execute(RestClient.RequestMethod.POST);

				String result = ws.getResponse();
				// The start flag is stored only on an exact "1" reply. Unconfirmed lines stay in
				// the pending list.
				if ("1".equals(result)) {
					lineaAviso.setMarcaInicioTraspasada(true);
					DataContext.getAvisos().update(lineaAviso);
				} else {
					if (result == null)
						result = "Error sending Aviso as readed";
					Log.w("SyncData", result);
				}
			}

		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	public void sendAvisosJustificados() {
		try {
			List<Aviso> avisos = DataContext.getAvisos().getMarkAsJustificadosSendingPending();
			if (avisos.isEmpty())
				return;

			String codigoOperario = DorderelApplication.getCodigoOperario();
			String baseUrl = getServiceUrl();

			RestClient ws = new RestClient(baseUrl + "/Avisos/MarkAsJustificados");
			for (Aviso aviso : avisos) {
				ws.Initialize(baseUrl + "/Avisos/MarkAsJustificados");
				ws.AddParam("numAvi", aviso.getNumAviso());
				ws.AddParam("justificacion", aviso.getJustiTiemAvi());
				ws.AddParam("codigoOperario", codigoOperario);
				ws.Execute(RestClient.RequestMethod.POST);

				String result = ws.getResponse();
				// The justification flag is stored only after an exact "1" reply.
				if ("1".equals(result)) {
					aviso.setMarcajustiTiemAviTraspasada(true);
					DataContext.getAvisos().update(aviso);
				} else {
					if (result == null)
						result = "Error sending Aviso as justificado";
					Log.w("SyncData", result);
				}
			}

		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	private void sendAtrapamientosReaded() {
		try {
			List<Atrapamiento> atrapamientosRec = DataContext.getAtrapamientos().getMarkAsLlegadaSendingPending();
			if (atrapamientosRec.isEmpty())
				return;

			String codigoOperario = DorderelApplication.getCodigoOperario();
			String baseUrl = getServiceUrl();

			RestClient ws = new RestClient(baseUrl + "/Atrapamientos/MarkAsLlegada");
			for (Atrapamiento atrapamiento : atrapamientosRec) {
				ws.Initialize(baseUrl + "/Atrapamientos/MarkAsLlegada");
				ws.AddParam("numAtr", atrapamiento.getNumAtrapamiento());
				ws.AddParam("readedDate", StringUtils.getStringDateTime(atrapamiento.getFechaLlegada()));
				ws.AddParam("codigoOperario", codigoOperario);
				ws.Execute(RestClient.RequestMethod.POST);

				String result = ws.getResponse();
				// Clearing enviarFechaLlegada removes the atrapamiento from the pending-arrival
				// list. This happens only on a confirmed "1".
				if ("1".equals(result)) {
					atrapamiento.setEnviarFechaLlegada(false);
					DataContext.getAtrapamientos().update(atrapamiento);
				} else {
					if (result == null)
						result = "Error sending Atrapamiento as readed";
					Log.w("SyncData", result);
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	public void sendAvisos() {
		// This shares the lockFichajes monitor so that two sends of the same pending lines cannot
		// run at once. Without it, a line could be uploaded twice before updateTraspasado marks
		// it.
		synchronized (lockFichajes) {
			try {
				List<LineaAviso> lineas = DataContext.getAvisos().getAllSendingPending();
				if (lineas.isEmpty())
					return;

				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();

				RestClient ws = new RestClient(baseUrl + "/Avisos/Update");
				ws.AddHeader("Content-type", "application/json");
				for (LineaAviso linea : lineas) {
					// Signature files follow the pattern <root>/avisos/A<operario>_<id>.png, with
					// _OP1_ and _OP2_ variants for the two operarios. For example, line 7 of
					// operario 12 uses A12_7.png, A12_OP1_7.png and A12_OP2_7.png.
					String basePath = Company.getRootPath() + "/avisos/A" + linea.getCodigoOperario();
					String fileName = linea.getId() + ".png";
					String data = gson.toJson(linea, LineaAviso.class);

					// A single RestClient is reused for the batch. Initialize is called before
					// each request so that the parts and images of the previous line are not sent
					// again.
					ws.Initialize(baseUrl + "/Avisos/Update");
					ws.AddPart("data", data);
					ws.AddImage("firmaCliente", basePath + "_" + fileName);
					ws.AddImage("firmaOperario", basePath + "_OP1_" + fileName);
					ws.AddImage("firmaOperario2", basePath + "_OP2_" + fileName);
					ws.Execute(RestClient.RequestMethod.POST);

					String result = ws.getResponse();
					if (result != null && result.startsWith("1,")) {
						// The reply is "1,<numAviso>[,<numParteDorderel>]". The parte number is
						// optional and is set only when a third field exists.
						String[] results = result.split(",");
						linea.setNumAviso(results[1]);
						if (results.length > 2)
							linea.setNumParteDorderel(results[2]);
						linea.setFechaTraspaso(new Date());
						DataContext.getAvisos().updateTraspasado(linea);

						// Reminders attached to the line are marked as sent under type "A" only
						// after the server has accepted the line.
						if (linea.getRecordatorios() != null && !linea.getRecordatorios().isEmpty())
							DataContext.getRecordatorios().markAsSended("A", linea.getId());

						// Mailing of the parte is attempted only for companies configured for it.
						// If the mail request fails, the in-memory transfer date is cleared after
						// updateTraspasado has already run.
						if (Company.enviarPartePorMail(TipoParte.AVISO)
								&& !sendEnviaParte("/Avisos/EnviaParte", linea.getId(), linea.getCodigoOperario()))
							linea.setFechaTraspaso(null);
					} else {
						if (result == null)
							result = "Error sending Aviso";
						Log.w("SyncData", result);
					}
				}
			} catch (Exception ex) {
				Log.w("SyncData", ex);
			}
		}
	}

	public void sendFirmasAviso() {
		String codigoOperario = DorderelApplication.getCodigoOperario();
		// For Camprubi only lines from the last 45 days are resent. Other companies pass no date
		// limit. Column 1 of each row is parsed as the line id.
		List<String[]> lineas = DataContext.getAvisos().getAllArchived(codigoOperario, Company.isSamar(),
				Company.isCamprubi() ? "-45 days" : null, null);
		// The progress range is set to the number of lines, and the counter is incremented once
		// per line whether or not the send succeeds.
		setRange(lineas.size());
		for (String[] linea : lineas) {
			sendFirmasAviso(Integer.parseInt(linea[1]));
			increment();
		}
	}

	public void sendFirmasAviso(int idLinea) {
		try {
			LineaAviso linea = DataContext.getAvisos().getLineaById(idLinea);
			// Lines without an aviso number have never been accepted by the server, so their
			// signatures have nowhere to attach and are skipped.
			if (linea == null || StringUtils.isEmpty(linea.getNumAviso()))
				return;

			Gson gson = GsonHelper.createNetGson();
			String baseUrl = getServiceUrl();

			RestClient ws = new RestClient(baseUrl + "/Avisos/SendFirmas");
			ws.AddHeader("Content-type", "application/json");

			String basePath = Company.getRootPath() + "/avisos/A" + linea.getCodigoOperario();
			String fileName = linea.getId() + ".png";
			String data = gson.toJson(linea, LineaAviso.class);

			ws.Initialize(baseUrl + "/Avisos/SendFirmas");
			ws.AddPart("data", data);
			// A missing client or operario signature is only logged. The request is still sent
			// with whatever images exist, and the second operario's signature is optional.
			if (!ws.AddImage("firmaCliente", basePath + "_" + fileName))
				Log.e("", "No se a podido enviar la frima del cliente");
			if (!ws.AddImage("firmaOperario", basePath + "_OP1_" + fileName))
				Log.e("", "No se a podido enviar la frima del operario");
			ws.AddImage("firmaOperario2", basePath + "_OP2_" + fileName);
			ws.Execute(RestClient.RequestMethod.POST);

			String result = ws.getResponse();
			if (!"1".equals(result)) {
				if (result == null)
					result = "Error sending Aviso";
				Log.w("SyncData", result);
			}
		} catch (Exception ex) {
			Log.e("SyncData", ex);
		}
	}

}
