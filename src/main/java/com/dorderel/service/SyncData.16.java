package com.dorderel.service;
import android.os.Build;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoAppLog;
import com.dorderel.models.Aparato;
import com.dorderel.models.AparatoTecAPA;
import com.dorderel.models.AparatoTecBT;
import com.dorderel.models.AparatoTecCT;
import com.dorderel.models.AparatoTecPTA;
import com.dorderel.models.AparatoTecTeams;
import com.dorderel.models.AppLog;
import com.dorderel.models.Auditoria;
import com.dorderel.models.Fichaje;
import com.dorderel.models.FichajeVehiculo;
import com.dorderel.models.Gps;
import com.dorderel.models.ParteMaterial;
import com.dorderel.models.Pedido;
import com.dorderel.models.Presencia;
import com.dorderel.models.VariableTecnicaAparato;
import com.dorderel.models.VehiculoCarburante;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.Log;
import com.dorderel.utils.RestClient;
import com.google.gson.Gson;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class SyncData {
	/**
	 * Separate locks keep two overlapping syncs from reading the same pending rows and posting
	 * them twice. Only time records, audits and attendance records are guarded this way.
	 */
	private static final Object lockFichajes = new Object();
	private static final Object lockAuditorias = new Object();
	private static final Object lockPresencias = new Object();

	private void sendFichajes() {
		try {
			synchronized (lockFichajes) {
				List<Fichaje> fichajes = DataContext.getFichajes().getAllSendingPending();
				if (!fichajes.isEmpty()) {
					Gson gson = GsonHelper.createNetGson();
					String baseUrl = getServiceUrl();
					String requestUrl = baseUrl + "/Fichajes/Update";
					RestClient rc = new RestClient(requestUrl);
					rc.AddHeader("Content-type", "application/json");
					for (Fichaje fichaje : fichajes) {
						// Signature images are looked up by operator code and record id, with
						// _OP1_ for the first operator and _OP2_ for the second.
						String path = Company.getRootPath() + "/incidencias/I" + fichaje.getCodigoOperario();
						String fileName = fichaje.getId() + ".png";
						String strFichaje = gson.toJson(fichaje, Fichaje.class);
						// One client is reused for every record, so it is reinitialised each time
						// to clear the previous record's parts.
						rc.Initialize(requestUrl);
						rc.AddPart("data", strFichaje);
						rc.AddImage("firmaOperario", path + "_OP1_" + fileName);
						rc.AddImage("firmaOperario2", path + "_OP2_" + fileName);
						rc.Execute(RestClient.RequestMethod.POST);
						String response = rc.getResponse();
						// A record is marked as transferred only after an exact "1" answer;
						// otherwise it stays pending and is retried on the next sync.
						if ("1".equals(response)) {
							fichaje.setFechaTraspaso(new Date());
							DataContext.getFichajes().update(fichaje);
						} else {
							if (response == null)
								response = "Error sending fichajes";
							Log.w("SyncData", response);
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	private void sendAuditorias() {
		try {
			synchronized (lockAuditorias) {
				List<Auditoria> auditorias = DataContext.getAuditorias().getAllSendingPending();
				if (!auditorias.isEmpty()) {
					Gson gson = GsonHelper.createNetGson();
					String baseUrl = getServiceUrl();
					String requestUrl = baseUrl + "/AuditoriasAsmon/Update";
					RestClient rc = new RestClient(requestUrl);
					rc.AddHeader("Content-type", "application/json");
					for (Auditoria a : auditorias) {
						String strAuditoria = gson.toJson(a, Auditoria.class);
						rc.Initialize(requestUrl);
						rc.AddPart("data", strAuditoria);
						rc.Execute(RestClient.RequestMethod.POST);
						String response = rc.getResponse();
						if ("1".equals(response)) {
							a.setFechaTraspaso(new Date());
							DataContext.getAuditorias().update(a);
						} else {
							if (response == null)
								response = "Error sending Auditorias";
							Log.w("SyncData", response);
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	private void sendPresencias() {
		try {
			synchronized (lockPresencias) {
				List<Presencia> presencias = DataContext.getPresencias().getAllSendingPending();
				if (!presencias.isEmpty()) {
					Gson gson = GsonHelper.createNetGson();
					String baseUrl = getServiceUrl();
					String requestUrl = baseUrl + "/Presencias/Update";
					RestClient rc = new RestClient(requestUrl);
					rc.AddHeader("Content-type", "application/json");
					for (Presencia p : presencias) {
						String strPresencia = gson.toJson(p, Presencia.class);
						rc.Initialize(requestUrl);
						rc.AddPart("data", strPresencia);
						rc.Execute(RestClient.RequestMethod.POST);
						String response = rc.getResponse();
						if ("1".equals(response)) {
							p.setFechaTraspaso(new Date());
							DataContext.getPresencias().update(p);
						} else {
							if (response == null)
								response = "Error sending Presencias";
							Log.w("SyncData", response);
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	private void sendFichajesVehiculo() {
		try {
			List<FichajeVehiculo> fichajes = DataContext.getFichajesVehiculo().getAllSendingPending();
			if (!fichajes.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String requestUrl = baseUrl + "/FichajesVehiculo/Update";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				for (FichajeVehiculo fichaje : fichajes) {
					String strFichaje = gson.toJson(fichaje, FichajeVehiculo.class);
					rc.Initialize(requestUrl);
					rc.SetEntity(strFichaje);
					rc.Execute(RestClient.RequestMethod.POST);
					String response = rc.getResponse();
					if ("1".equals(response)) {
						// The start transfer date is set only once, so a record sent again after
						// its end is recorded keeps its first date; the end transfer date is set
						// only when an end date exists.
						if (fichaje.getFechaTraspaso() == null)
							fichaje.setFechaTraspaso(new Date());
						if (fichaje.getFechaFin() != null)
							fichaje.setFechaTraspasoFin(new Date());
						DataContext.getFichajesVehiculo().update(fichaje);
					} else {
						if (response == null)
							response = "Error sending fichajes de vehículos";
						Log.w("SyncData", response);
					}
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	private void sendPedidos() {
		try {
			List<Pedido> pedidos = DataContext.getPedidos().getAllSendingPending();
			if (!pedidos.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String requestUrl = baseUrl + "/Pedidos/Update";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				for (Pedido p : pedidos) {
					String strPedido = gson.toJson(p, Pedido.class);
					rc.Initialize(requestUrl);
					rc.SetEntity(strPedido);
					rc.Execute(RestClient.RequestMethod.POST);
					String response = rc.getResponse();
					if ("1".equals(response)) {
						p.setFechaTraspaso(new Date());
						DataContext.getPedidos().update(p);
					} else {
						if (response == null)
							response = "Error sending Pedido";
						Log.w("SyncData", response);
					}
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	private void sendCarburante() {
		try {
			List<VehiculoCarburante> carburantes = DataContext.getVehiculos().getAllCarburanteSendingPending();
			if (!carburantes.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String requestUrl = baseUrl + "/Vehiculos/Update";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				for (VehiculoCarburante c : carburantes) {
					String strVeh = gson.toJson(c, VehiculoCarburante.class);
					rc.Initialize(requestUrl);
					rc.SetEntity(strVeh);
					rc.Execute(RestClient.RequestMethod.POST);
					String response = rc.getResponse();
					boolean result = "1".equals(response);
					// This endpoint may answer either "1" or "1," followed by more text; both
					// count as accepted.
					if (response != null && response.startsWith("1,")) {
						result = true;
					}
					if (result) {
						c.setFechaTraspaso(new Date());
						DataContext.getVehiculos().update(c);
					} else {
						if (response == null)
							response = "Error sending carburante";
						Log.w("SyncData", response);
					}
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	public void sendAparatos() {
		try {
			List<Aparato> aContrarreembolso = DataContext.getAparatos().getAllSendingPending();
			if (!aContrarreembolso.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String requestUrl = baseUrl + "/Aparatos/Update";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				for (Aparato a : aContrarreembolso) {
					String strAparato = gson.toJson(a);
					rc.Initialize(requestUrl);
					rc.SetEntity(strAparato);
					rc.Execute(RestClient.RequestMethod.POST);
					String response = rc.getResponse();
					if ("1".equals(response)) {
						// For these records, success clears the pending flag instead of setting a
						// transfer date.
						a.setPendienteTraspaso(false);
						DataContext.getAparatos().update(a);
					} else {
						if (response == null)
							response = "Error sending Aparato";
						Log.e("SyncData", response);
					}
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	/**
	 * All pending variables go in a single request tagged with the current operator code.
	 */
	public void sendDatosTecnicosPlantilla() {
		try {
			List<VariableTecnicaAparato> vAparatos = DataContext.getPlantillasDatosTecnicos().getAllVariablesSendingPending();
			if (!vAparatos.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String json = gson.toJson(vAparatos);
				String requestUrl = baseUrl + "/DatosTecnicos/UpdateVariables";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				rc.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
				rc.SetEntity(json);
				rc.Execute(RestClient.RequestMethod.POST);
				String response = rc.getResponse();
				if ("1".equals(response)) {
					for (VariableTecnicaAparato v : vAparatos) {
						// Clearing the modification date is what takes a variable off the pending
						// list.
						v.setFechaModificacion(null);
						DataContext.getPlantillasDatosTecnicos().updateVariable(v);
					}
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	/**
	 * For Gopla, the four sets of technical data are sent first. The Teams, Asgonza and Lazaro
	 * branches exclude one another, and Teams takes priority.
	 */
	public void sendDatosTecnicos() {
		if (Company.isGopla()) {
			sendDatosTecnicosAPA();
			sendDatosTecnicosCT();
			sendDatosTecnicosBT();
			sendDatosTecnicosPTA();
		}
		if (Company.isTeams()) {
			sendDatosTecnicosTeams();
		} else if (Company.isAsgonza()) {
			sendDatosTecnicosAsgonza();
		} else if (Company.isLazaro()) {
			sendDatosTecnicosLazaro();
		}
	}

	public void sendDatosTecnicosTeams() {
		try {
			List<AparatoTecTeams> aContrarreembolso = DataContext.getDatosTecnicos().getAllSendingPendingTT();
			if (!aContrarreembolso.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String requestUrl = baseUrl + "/DatosTecnicos/UpdateApaTec";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				for (AparatoTecTeams a : aContrarreembolso) {
					String strAparato = gson.toJson(a);
					rc.Initialize(requestUrl);
					rc.SetEntity(strAparato);
					rc.Execute(RestClient.RequestMethod.POST);
					String response = rc.getResponse();
					if ("1".equals(response)) {
						a.setPendienteTraspaso(false);
						DataContext.getDatosTecnicos().update(a);
					} else {
						if (response == null)
							response = "Error sending datos técnicos aparato";
						Log.e("SyncData", response);
					}
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	public void sendDatosTecnicosAPA() {
		try {
			List<AparatoTecAPA> aContrarreembolso = DataContext.getDatosTecnicos().getAllSendingPending();
			if (!aContrarreembolso.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String requestUrl = baseUrl + "/DatosTecnicos/UpdateAPA";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				for (AparatoTecAPA a : aContrarreembolso) {
					String strAparato = gson.toJson(a);
					rc.Initialize(requestUrl);
					rc.SetEntity(strAparato);
					rc.Execute(RestClient.RequestMethod.POST);
					String response = rc.getResponse();
					if ("1".equals(response)) {
						a.setPendienteTraspaso(false);
						DataContext.getDatosTecnicos().update(a);
					} else {
						if (response == null)
							response = "Error sending datos técnicos aparato";
						Log.e("SyncData", response);
					}
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	public void sendDatosTecnicosCT() {
		try {
			List<AparatoTecCT> aContrarreembolso = DataContext.getDatosTecnicos().getAllCTSendingPending();
			if (!aContrarreembolso.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String requestUrl = baseUrl + "/DatosTecnicos/UpdateCT";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				for (AparatoTecCT a : aContrarreembolso) {
					String strAparato = gson.toJson(a);
					rc.Initialize(requestUrl);
					rc.SetEntity(strAparato);
					rc.Execute(RestClient.RequestMethod.POST);
					String response = rc.getResponse();
					if ("1".equals(response)) {
						a.setPendienteTraspaso(false);
						DataContext.getDatosTecnicos().update(a);
					} else {
						if (response == null)
							response = "Error sending datos técnicos contraincencidos aparato";
						Log.e("SyncData", response);
					}
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	public void sendDatosTecnicosBT() {
		try {
			List<AparatoTecBT> aContrarreembolso = DataContext.getDatosTecnicos().getAllBTSendingPending();
			if (!aContrarreembolso.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String requestUrl = baseUrl + "/DatosTecnicos/UpdateBT";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				for (AparatoTecBT a : aContrarreembolso) {
					String strAparato = gson.toJson(a);
					rc.Initialize(requestUrl);
					rc.SetEntity(strAparato);
					rc.Execute(RestClient.RequestMethod.POST);
					String response = rc.getResponse();
					if ("1".equals(response)) {
						a.setPendienteTraspaso(false);
						DataContext.getDatosTecnicos().update(a);
					} else {
						if (response == null)
							response = "Error sending datos técnicos baja tensión aparato";
						Log.e("SyncData", response);
					}
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	public void sendDatosTecnicosPTA() {
		try {
			List<AparatoTecPTA> aContrarreembolso = DataContext.getDatosTecnicos().getAllPTASendingPending();
			if (!aContrarreembolso.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String requestUrl = baseUrl + "/DatosTecnicos/UpdatePTA";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				for (AparatoTecPTA a : aContrarreembolso) {
					String strAparato = gson.toJson(a);
					rc.Initialize(requestUrl);
					rc.SetEntity(strAparato);
					rc.Execute(RestClient.RequestMethod.POST);
					String response = rc.getResponse();
					if ("1".equals(response)) {
						a.setPendienteTraspaso(false);
						DataContext.getDatosTecnicos().update(a);
					} else {
						if (response == null)
							response = "Error sending datos técnicos puertas aparato";
						Log.e("SyncData", response);
					}
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	private void sendNewPartesMaterial() {
		try {
			List<ParteMaterial> partesMaterial = DataContext.getParteMateriales().getAllNewSendingPending();
			if (!partesMaterial.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String requestUrl = baseUrl + "/ParteMaterial/AddNew";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				for (ParteMaterial p : partesMaterial) {
					String path = Company.getRootPath() + "/incidencias/P" + p.getCodigoOperario();
					String fileName = p.getId() + ".png";
					String strParteMaterial = gson.toJson(p, ParteMaterial.class);
					rc.Initialize(requestUrl);
					rc.AddPart("data", strParteMaterial);
					rc.AddImage("firmaOperario", path + "_OP1_" + fileName);
					rc.Execute(RestClient.RequestMethod.POST);
					String response = rc.getResponse();
					// A new material report is accepted only when the answer has the form
					// "1,<number>"; the text after the comma is stored as the report number, so a
					// bare "1" counts as a failure here.
					if (response != null && response.startsWith("1,")) {
						String numero = response.substring(2);
						p.setNumParte(numero);
						p.setFechaTraspaso(new Date());
						DataContext.getParteMateriales().update(p);
						// The number is copied onto the report's photos after the report itself is
						// saved, so the photos carry the number the server assigned.
						DataContext.getParteMateriales().updateNumParteFotos(p);
					} else {
						if (response == null)
							response = "Error sending new Parte Material";
						Log.w("SyncData", response);
					}
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	public void sendGps() {
		try {
			List<Gps> values = DataContext.getGps().getAllSendingPending();
            // The pending list is split into consecutive slices of at most 50 records, each posted
            // as one request. Example: 120 records gives maxIndex (120 - 1) / 50 = 2, so the
            // slices are 0-50, 50-100 and 100-120; the last slice ends at size so it holds the
            // remainder.
            int size = values.size();
            if (size > 50) {
            	// send in batches of 50
            	int maxIndex = (size - 1) / 50;
            	Stream<List<Gps>> subLists = null;
                // Streams need API level N; below it nothing is sent when there are more than 50
                // pending records, and they stay pending for a later run.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					subLists = IntStream.range(0, maxIndex + 1)
							.mapToObj(i -> values.subList(i * 50, i != maxIndex ? (i + 1) * 50 : size));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                	// Each slice is sent on its own, and sendGps(List) catches its own errors, so
                	// one failed batch does not stop the following ones; only the batches the
                	// server accepts get marked.
                	subLists.forEach(this::sendGps);
                }
            } else if (size > 0) {
                sendGps(values);
            }
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	/**
	 * Sends one batch as a single JSON array. Every record gets the same transfer date, but only
	 * when the server answers exactly "1"; any other answer leaves the whole batch pending.
	 */
	private void sendGps(List<Gps> values) {
		try {
			Gson gson = GsonHelper.createNetGson();
			String baseUrl = getServiceUrl();
			String json = gson.toJson(values);
			String requestUrl = baseUrl + "/Data/sendGPS";
			RestClient rc = new RestClient(requestUrl);
			rc.AddHeader("Content-type", "application/json");
			rc.SetEntity(json);
			rc.Execute(RestClient.RequestMethod.POST);
			String response = rc.getResponse();
			if ("1".equals(response)) {
				Date date = new Date();
				for (Gps g : values) {
					g.setFechaTraspaso(date);
					DataContext.getGps().update(g);
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	/**
	 * Photos are sent before the report request, and their result is not checked. Returns true
	 * only for an exact "OK" answer; a missing response or any thrown error returns false.
	 */
	private boolean sendEnviaParte(String url, int idPresupuesto, String codigoOperario) {
		try {
			String baseUrl = getServiceUrl();
			String requestUrl = baseUrl + url;
			sendFotos();
			RestClient rc = new RestClient(requestUrl);
			rc.AddParam("id", String.valueOf(idPresupuesto));
			rc.AddParam("codigoOperario", codigoOperario);
			rc.Execute(RestClient.RequestMethod.POST);
			return rc.getResponse().equals("OK");
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
		return false;
	}

	private void sendAppLog() {
		try {
			RepoAppLog repo = DataContext.getAppLog();
			List<AppLog> lst = repo.getAllSendingPending();
			if (!lst.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				// The whole pending log goes as one JSON array; every entry is marked with the
				// same date only when the server answers "1".
				String json = gson.toJson(lst);
				String requestUrl = baseUrl + "/AppLog/Update";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				rc.SetEntity(json);
				rc.Execute(RestClient.RequestMethod.POST);
				String response = rc.getResponse();
				if ("1".equals(response)) {
					Date date = new Date();
					for (AppLog obj : lst) {
						obj.setFechaTraspaso(date);
						repo.update(obj);
					}
				}
			}
		} catch (Exception ex) {
			Log.w("SyncData", ex);
		}
	}

	/**
	 * The answer is only logged; the token is never stored or retried here.
	 */
	public void sendDeviceToken(String token) {
        try {
            String baseUrl = getServiceUrl();
            String requestUrl = baseUrl + "/Data/registerToken";
			RestClient rc = new RestClient(requestUrl);
			rc.AddParam("token", token);
			rc.AddParam("operarioId", DorderelApplication.getCodigoOperario());
            rc.Execute(RestClient.RequestMethod.GET);
            Log.w("SyncData", rc.getResponse());
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }
}
