package com.dorderel.service;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoActas;
import com.dorderel.data.RepoMaterialesAlmacen;
import com.dorderel.data.RepoMaterialesTraspasados;
import com.dorderel.models.Acta;
import com.dorderel.models.LineaActa;
import com.dorderel.models.LineaEntregaMaterialAlmacen;
import com.dorderel.models.LineaMaterialAlmacen;
import com.dorderel.models.MaterialAlmacen;
import com.dorderel.models.MaterialTraspasado;
import com.dorderel.models.SolicitudPresupuesto;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.Log;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("unused")
public class SyncData {

	/**
	 * Downloads the operator's actas and merges them into the local store. It returns the number
	 * of items the server sent, not the number stored, and returns 0 when there is no operator, no
	 * response, or any exception.
	 */
	public int checkNewActas(String codigoAparato, boolean deleteAllActive) {
		try {
			String operario = null;
			JsonArray array;
			JsonObject obj;
			JsonObject actaObj = null;
			operario = DorderelApplication.getCodigoOperario();
			if (operario == null) {
				return 0;
			}
			String baseUrl = getServiceUrl();
			RestClient uri = new RestClient(baseUrl + "/Actas/Get");
			Log.i("SyncData","Comprobando actas...");
			uri.AddParam("codigoOperario", operario);
			if (codigoAparato != null)
				uri.AddParam("numInspeccion", codigoAparato);
			uri.Execute(RestClient.RequestMethod.GET);
			String resp = uri.getResponse();
			if (resp == null) {
				Log.w("SyncData", "null response!");
				return 0;
			}
			array = JsonParser.parseString(resp).getAsJsonArray();
			int num = array.size();
			RepoActas repo = DataContext.getActas();
			// This runs before the empty check, so a request with deleteAllActive and an empty
			// server list still clears the operator's active actas.
			if (deleteAllActive)
				repo.deleteAllActive(operario);
			if (num == 0) {
				return 0;
			}
			for (JsonElement jsonElement : array) {
				obj = jsonElement.getAsJsonObject();

				JsonElement actaElem = obj.get("acta");
				if (actaElem != null && !actaElem.isJsonNull() && actaElem.isJsonObject()) {
					actaObj = actaElem.getAsJsonObject();
				} else
					actaObj = null;

				int idDorderel;
				// With the new acta process the server id sits inside the nested "acta" object.
				// Otherwise it sits on the outer item.
				if (Company.hasNewProcesActa()) {
					idDorderel = getAsInt(actaObj, "A_ID");
				} else {
					idDorderel = getAsInt(obj, "A_ID");
				}

				int idFPDA = getAsInt(obj, "id");
				String tecnico, tecnico2;

				Acta acta;
				// Every branch except the last matches existing actas by idFPDA. The last branch
				// matches by idDorderel, so the key used depends on the company.
				if (Company.isRuiz()) {
					// En RUIZ, el técnico se busca en A_OPEINS2, y si no,
					// hay que buscar en FPDA
					tecnico = getAsString(actaObj, "A_CODOPE");
					tecnico2 = getAsString(actaObj, "A_OPEINS2");
					acta = repo.getByIdFPDAACT(idFPDA);
				} else if (Company.hasBaseYelamos()) {
					tecnico = getAsString(actaObj, "A_CODOPE");
					tecnico2 = getAsString(actaObj, "A_OPEINS2");
					acta = repo.getByIdFPDAACT(idFPDA);
				} else if (Company.hasNewProcesActa()) {
					tecnico = getAsString(actaObj, "A_CODOPE");
					// For these companies the second technician comes from A_OPEINS2. All others
					// use A_CODOPE2.
					if (Company.isYelamos() || Company.isSolber() || Company.isLevagalia() || Company.isPulse() || Company.isCume24()
							|| Company.isExcel() || Company.isCoinsa() || Company.isUp() || Company.isEnier() || Company.isInmape()
							|| Company.isSerkiERP() || Company.isAcsa() || Company.isZaragozaERP() || Company.isZaragoza()
							|| Company.isElectricidadAragon() || Company.isKronolift() || Company.isHerco() || Company.isRuiz())
						tecnico2 = getAsString(actaObj, "A_OPEINS2");
					else
						tecnico2 = getAsString(actaObj, "A_CODOPE2");
					acta = repo.getByIdFPDAACT(idFPDA);
				} else {
					tecnico = getAsString(obj, "A_CODOPE");
					if (Company.isAsmon() || Company.isRuiz())
						tecnico2 = getAsString(obj, "A_OPEINS2");
					else
						tecnico2 = getAsString(obj, "A_CODOPE2");
					acta = repo.getByIdDorderel(idDorderel);
				}

				boolean nueva = acta == null;

				// An acta already stored locally is refreshed even when neither technician matches
				// the operator. A new one is created only when one of them matches.
				if (StringUtils.isEquals(tecnico, operario) || StringUtils.isEquals(tecnico2, operario) || acta != null) {
					if (nueva) {
						acta = new Acta();
					}
					setActasFields(acta, actaObj, obj);
					repo.update(acta);

					if (Company.isAlapont()) {
						array = getAsArray(obj, "Lineas");
						if (array != null) {
							LineaActa linea;
							// For an existing acta the old lines are removed first, so re-syncing
							// replaces its lines instead of duplicating them.
							if (!nueva)
								repo.deleteLineas(acta.getId());
							for (JsonElement a : array) {
								JsonObject linObj = a.getAsJsonObject();
								linea = new LineaActa();
								linea.setActa(acta);
								linea.setCodigoPunto(getAsString(linObj, "L_PUN"));
								linea.setDescripcion(getAsString(linObj, "L_OBS"));
								linea.setMesesSubsanacion(getAsString(linObj, "L_MESSUB"));
								linea.setPunto(getAsString(linObj, "L_DES"));
								linea.setSolucionado(getAsBoolean(linObj, "L_FIN"));
								linea.setTipoGravedad(getAsString(linObj, "L_TIPDEF"));
								repo.update(linea);
							}
						}
					}

					if (Company.isSerkiERP() || Company.isZaragozaERP() || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isAcsa()) {

						JsonObject acObj = obj.getAsJsonObject("acta");

						// Lines are only loaded for newly created actas
						if (acObj != null && acObj.has("Lineas") && acObj.get("Lineas").isJsonArray() && nueva) {
							LineaActa linea;
							repo.deleteLineas(acta.getId());
							for (JsonElement a : acObj.getAsJsonArray("Lineas")) {
								JsonObject linObj = a.getAsJsonObject();
								linea = new LineaActa();
								linea.setActa(acta);
								linea.setCodigoPunto(getAsString(linObj, "L_PUN"));
								linea.setDescripcion(getAsString(linObj, "L_OBS"));
								linea.setMesesSubsanacion(getAsString(linObj, "L_MESSUB"));
								linea.setPunto(getAsString(linObj, "L_DES"));
								linea.setSolucionado(getAsBoolean(linObj, "L_FIN"));
								linea.setTipoGravedad(getAsString(linObj, "L_TIPDEF"));
								repo.update(linea);
							}
						}
					}

					// A notification is raised only for actas created in this pass, not for
					// updates.
					if (nueva) {
						createNotification(acta);
					}
				}
			}

			// Closed actas are swept after the merge, so an acta just downloaded can still be
			// removed here unless the company keeps closed actas.
			for (Acta acta : DataContext.getActas().getAll(operario, 0, true)) {
				if (checkActaCerrada(acta.getCodigoAparato()) && !Company.shouldKeepActaCerrada()) {
					repo.delete(acta);
				}
			}
			return num;
		} catch (Exception e) {
			Log.w("SyncData", e);
			return 0;
		}
	}

	/**
	 * Downloads warehouse material movements. With a non-null id it can raise notifications. It
	 * returns the server count, or 0 on no operator, no response or exception.
	 */
	public int checkMaterialesAlmacen(String id) {
		try {
			JsonArray array, lineas, entregas;
			JsonObject obj, objMat, objLin, objEnt;
			MaterialAlmacen material;
			LineaMaterialAlmacen linMaterial;
			LineaEntregaMaterialAlmacen linEntrega;
			String operario = DorderelApplication.getCodigoOperario();
			if (operario == null) {
				return 0;
			}
			String baseUrl = getServiceUrl();
			RestClient uri = new RestClient(baseUrl + "/MaterialesAlmacen/Get");
			uri.AddParam("codigoOperario", operario);
			uri.AddParam("id", id);
			uri.Execute(RestClient.RequestMethod.GET);
			String resp = uri.getResponse();
			if (resp == null) {
				Log.w("SyncData", "null response!");
				return 0;
			}
			array = JsonParser.parseString(resp).getAsJsonArray();
			int num = array.size();
			RepoMaterialesAlmacen repo = DataContext.getMaterialesAlmacen();
			// An empty server list wipes every local material, so the local store mirrors the
			// server.
			if (num == 0) {
				repo.deleteAll();
				return 0;
			}
			for (JsonElement jsonElement : array) {
				obj = jsonElement.getAsJsonObject();

				JsonElement objMatElem = obj.get("item");
				if (objMatElem != null && !objMatElem.isJsonNull()) {
					objMat = objMatElem.getAsJsonObject();
				} else
					objMat = null;

				String codMov = getAsString(objMat, "A_CODMOV");
				// Movements are matched by A_CODMOV. For Elevabal, idDorderel is set only when the
				// record is first created.
				material = repo.getByCodMov(codMov);
				if (material == null) {
					material = new MaterialAlmacen();
					material.setCodMov(codMov);
					if (Company.isElevabal()) {
						int idDorderel = getAsInt(objMat, "A_ID");
						material.setIdDorderel(idDorderel);
					}
				} else {
					// Existing lines and deliveries are cleared before the new lists are attached,
					// so they are fully replaced rather than merged.
					repo.deleteLineasYEntregas(material.getCodMov());
				}
				material.setTipo(getAsString(objMat, "A_TIPMOV"));
				material.setNumAviso(getAsString(objMat, "A_NUMAVI"));
				material.setEjeOT(getAsString(objMat, "A_EJEOT"));
				material.setNegOT(getAsString(objMat, "A_NEGOT"));
				material.setNumOT(getAsString(objMat, "A_NUMOT"));
				material.setIdOT(getAsInt(objMat, "A_IDOT"));
				material.setRecibido(getAsBoolean(objMat, "A_PEDPRE"));
				material.setUrgente(getAsBoolean(objMat, "A_URG"));
				material.setFecha(getAsDate(objMat, "A_FECHA", null));
				material.setObservaciones(getAsString(objMat, "A_OBS"));
				material.setFechaEntrega(getAsDate(objMat, "A_FECENT", null));
				material.setCodigoAparato(getAsString(objMat, "A_CODAPA"));
				material.setCodigoOperario(getAsString(objMat, "A_CODOPE"));
				material.setSituacion(getAsString(objMat, "A_SIT"));
				material.setFechaValidacion(getAsDate(objMat, "A_VALOPE", null));
				// The transfer date is stamped with the device clock on every download, not taken
				// from the server.
				material.setFechaTraspaso(new Date());
				List<LineaMaterialAlmacen> listaLin = new ArrayList<>();
				List<LineaEntregaMaterialAlmacen> listaEnt = new ArrayList<>();
				lineas = getAsArray(obj, "lineas");
				entregas = getAsArray(obj, "entregas");
				for (JsonElement jsonElement2 : lineas) {
					objLin = jsonElement2.getAsJsonObject();
					linMaterial = new LineaMaterialAlmacen();
					linMaterial.setCodMov(codMov);
					linMaterial.setCodigoArticulo(getAsString(objLin, "L_CODART"));
					linMaterial.setDescripcionArticulo(getAsString(objLin, "L_DESART"));
					linMaterial.setCantidad(getAsDouble(objLin, "L_CAN"));
					linMaterial.setCantidad2(getAsDouble(objLin, "L_CAN2"));
					linMaterial.setCantidad3(getAsDouble(objLin, "L_CAN3"));
					linMaterial.setCantidadSalida(getAsDouble(objLin, "L_CANSAL"));
					linMaterial.setStock(getAsDouble(objLin, "L_STO"));
					listaLin.add(linMaterial);
				}
				for (JsonElement jsonElement2 : entregas) {
					objEnt = jsonElement2.getAsJsonObject();
					linEntrega = new LineaEntregaMaterialAlmacen();
					linEntrega.setCodMov(codMov);
					linEntrega.setFecha(getAsDate(objEnt, "L_FECHA", null));
					linEntrega.setCodigoArticulo(getAsString(objEnt, "L_CODART"));
					linEntrega.setDescripcionArticulo(getAsString(objEnt, "L_DESART"));
					linEntrega.setCantidad(getAsDouble(objEnt, "L_CAN"));
					linEntrega.setRecibidoPDA(getAsBoolean(objEnt, "L_RECPDA"));
					listaEnt.add(linEntrega);
				}
				material.setLineas(listaLin);
				material.setEntregas(listaEnt);
				repo.update(material);
				// Only a targeted fetch (id given) of a movement in situation "A" notifies the
				// user.
				if (id != null && Objects.equals(material.getSituacion(), "A"))
					createNotification(material);
			}
			return num;
		} catch (Exception e) {
			Log.w("SyncData", e);
			return 0;
		}
	}

	/**
	 * Pulls transferred materials and confirms each item back to the server. The server id (id)
	 * and local key (idDorderel) are both echoed in the confirmation.
	 */
	public int checkMaterialesTraspasados(boolean forceAll) {
		try {
			JsonElement elem;
			JsonObject obj, objFcab, objFlin;
			JsonElement jelemFcab, jelemFlin;
			int id, idDorderel, type;
			MaterialTraspasado mat;

			String operario = DorderelApplication.getCodigoOperario();
			if (operario == null) {
				return 0;
			}
			String baseUrl = getServiceUrl();
			RestClient uri = new RestClient(baseUrl + "/MaterialesTraspasados/Get");
			uri.AddParam("codigoOperario", operario);
			uri.AddParam("forceAll", forceAll ? "true" : "false");
			uri.Execute(RestClient.RequestMethod.GET);
			String resp = uri.getResponse();
			if (resp == null) {
				Log.w("SyncData", "null response!");
				return 0;
			}
			JsonArray array = JsonParser.parseString(resp).getAsJsonArray();
			int num = array.size();
			if (num == 0) {
				return 0;
			}
			RepoMaterialesTraspasados repo = DataContext.getMaterialesTraspasados();
			for (JsonElement jsonElement : array) {
				elem = jsonElement;
				objFcab = null;
				objFlin = null;

				obj = elem.getAsJsonObject();

				jelemFcab = obj.get("fcab");
				jelemFlin = obj.get("flin");

				if (jelemFcab != null && !jelemFcab.isJsonNull())
					objFcab = jelemFcab.getAsJsonObject();
				if (jelemFlin != null && !jelemFlin.isJsonNull())
					objFlin = jelemFlin.getAsJsonObject();
				// id, idDorderel and type must be present. A missing one throws, which stops the loop
				// and leaves the remaining items unconfirmed.
				id = obj.get("id").getAsInt();
				idDorderel = obj.get("idDorderel").getAsInt();
				type  = obj.get("type").getAsInt();
				mat = repo.getById(idDorderel);
				// Type 1 means create or update. Any other type deletes the local copy if one
				// exists.
				boolean neew = mat == null;

				if(type == 1) {
					// Without both fcab and flin the item is skipped but still confirmed below.
					if (objFcab != null && objFlin != null) {

						if (neew) {
							mat = new MaterialTraspasado();
							// The local id is the server's idDorderel, which is also the key used by
							// getById above.
							mat.setId(idDorderel);
						}
						mat.setCodigoOperario(getAsString(objFcab, "A_CODOPE"));
						mat.setTipo(getAsString(objFcab, "A_TIPMOV"));
						mat.setNumAviso(getAsString(objFcab, "A_NUMAVI"));
						mat.setIdOT(getAsInt(objFcab, "A_IDOT"));

						mat.setCodigoArticulo(getAsString(objFlin, "L_CODART"));
						mat.setDescripcionArticulo(getAsString(objFlin, "L_DESART"));
						mat.setCantidad(getAsDouble(objFlin, "L_CAN"));
						mat.setCantidadUsada(getAsDouble(objFlin, "L_CAN2"));
						repo.update(mat);
					}
				} else if(mat != null){
					repo.delete(mat);
				}
				// confirm...
				uri.Initialize(baseUrl + "/MaterialesTraspasados/Check");
				uri.AddParam("serverId", String.valueOf(id));
				uri.AddParam("clientId", String.valueOf(idDorderel));
				uri.Execute(RestClient.RequestMethod.POST);
			}
			return num;

		} catch (Exception e) {
			Log.w("SyncData", e);
			return 0;
		}
	}

	/**
	 * Uploads pending transferred materials one at a time. Only a reply of exactly "1" clears the
	 * modified flag, so failed items are retried on the next sync.
	 */
	private void sendMaterialesTraspasados() {
		try {
			List<MaterialTraspasado> lista = DataContext.getMaterialesTraspasados().getAllSendingPending();
			if (!lista.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				RestClient uri = new RestClient(baseUrl + "/MaterialesTraspasados/Update");
				uri.AddHeader("Content-type", "application/json");
				for (MaterialTraspasado material : lista) {
					String json = gson.toJson(material, MaterialTraspasado.class);
					// Initialize is called per item to reset the request before the next body is
					// set. The header added above is set before the first Initialize.
					uri.Initialize(baseUrl + "/MaterialesTraspasados/Update");
					uri.SetEntity(json);
					uri.Execute(RestClient.RequestMethod.POST);
					String resp = uri.getResponse();
					if (StringUtils.isEquals(resp, "1")) {
						material.setModificado(0);
						DataContext.getMaterialesTraspasados().update(material);
					} else {
						Log.w("SyncData", resp != null ? resp : "Error sending material traspasado");
					}
				}
			}
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
	}

	private void sendSolicitudesPresupuesto() {
		try {
			List<SolicitudPresupuesto> lista = DataContext.getSolicitudPresupuesto().getAllSendingPending();
			if (!lista.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				RestClient uri = new RestClient(baseUrl + "/SolicitudesPresupuesto/Update");
				uri.AddHeader("Content-type", "application/json");
				for (SolicitudPresupuesto material : lista) {
					String json = gson.toJson(material, SolicitudPresupuesto.class);
					uri.Initialize(baseUrl + "/SolicitudesPresupuesto/Update");
					uri.SetEntity(json);
					uri.Execute(RestClient.RequestMethod.POST);
					String resp = uri.getResponse();
					// A reply of "1,<id>" carries the server id. For example, "1,57" stores
					// idDorderel 57. A non-numeric id throws and aborts the remaining uploads.
					if (resp != null && resp.startsWith("1,")) {
						material.setFechaTraspaso(new Date());
						material.setIdDorderel(Integer.parseInt(resp.split(",")[1]));
						DataContext.getSolicitudPresupuesto().update(material);
					} else if ("1".equals(resp)) {
						material.setFechaTraspaso(new Date());
						DataContext.getSolicitudPresupuesto().update(material);
					} else {
						// Any other reply leaves the fecha traspaso unset, so the request stays
						// pending and is resent next time.
						Log.w("SyncData", resp != null ? resp : "Error sending solicitud presupuesto");
					}
				}
			}
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
	}

	public void sendMaterialesAlmacen() {
		try {
			List<MaterialAlmacen> lista = DataContext.getMaterialesAlmacen().getAllSendingPending();
			if (!lista.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				RestClient uri = new RestClient(baseUrl + "/MaterialesAlmacen/Update");
				uri.AddHeader("Content-type", "application/json");
				for (MaterialAlmacen material : lista) {
					String json = gson.toJson(material, MaterialAlmacen.class);
					uri.Initialize(baseUrl + "/MaterialesAlmacen/Update");
					uri.SetEntity(json);
					uri.Execute(RestClient.RequestMethod.POST);
					String resp = uri.getResponse();
					// Success replies start with "1,", followed by the code assigned by the
					// server.
					if (resp != null && resp.startsWith("1,")) {
						if (Company.isElevabal()) {
							// Elevabal replies "1,codMov;id". For example, "1,M12;34" gives codMov
							// "M12" and idDorderel 34. This branch does not set the fecha traspaso.
							String val = resp.split(",")[1];
							String codMov = val.split(";")[0];
							String id = val.split(";")[1];
							material.setCodMov(codMov);
							material.setIdDorderel(Integer.parseInt(id));
						} else {
							material.setFechaTraspaso(new Date());
							// Other companies receive only the movement code, as in "1,M12" giving
							// "M12".
							material.setCodMov(resp.split(",")[1]);
						}
						DataContext.getMaterialesAlmacen().update(material);
					} else {
						Log.w("SyncData", resp != null ? resp : "Error sending material almacen");
					}
				}
			}
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
	}

	/**
	 * Returns null when the server answers "1", and the server's text otherwise. An exception also
	 * yields null, the same result as success.
	 */
	public String anulaMaterialesAlmacen(String codMov) {
		try {
			String baseUrl = getServiceUrl();
			RestClient uri = new RestClient(baseUrl + "/MaterialesAlmacen/Anula");
			uri.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
			uri.AddParam("codMov", codMov);
			uri.Execute(RestClient.RequestMethod.GET);
			String resp = uri.getResponse();
			if (resp != null && resp.equals("1"))
				return null;
			else
				return resp;
		} catch (Exception e) {
			Log.w("SyncData", e);
			return null;
		}
	}

	/**
	 * Same contract as anulaMaterialesAlmacen: null when the reply is "1" or the call throws,
	 * otherwise the server's reply text.
	 */
	public String rebajarMaterialesAlmacen(String codMov) {
		try {
			String baseUrl = getServiceUrl();
			RestClient uri = new RestClient(baseUrl + "/MaterialesAlmacen/Rebajar");
			uri.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
			uri.AddParam("codMov", codMov);
			uri.Execute(RestClient.RequestMethod.GET);
			String resp = uri.getResponse();
			if (resp != null && resp.equals("1"))
				return null;
			else
				return resp;
		} catch (Exception e) {
			Log.w("SyncData", e);
			return null;
		}
	}

}
