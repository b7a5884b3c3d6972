package com.dorderel.service;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.pci.RepoOTPCI;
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
import com.dorderel.models.pci.OTPCI;
import com.dorderel.utils.Log;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.StringUtils;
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

	private static final Object lockSyncOTPCI = new Object();

	public int checkOTPCIs(boolean forceAll, int idOTPCI, String parteType, boolean skipNotification) {
		int newChecked=0;
		try {
			// The lock is static, so only one OTPCI sync runs at a time across all SyncData
			// instances, and the SYL purge below never overlaps another sync's writes.
			synchronized (lockSyncOTPCI) {
				String codigoOperario = DorderelApplication.getCodigoOperario();
				if (codigoOperario==null)
					return 0;

				String urlApi = getServiceUrl();
				RestClient client = new RestClient(urlApi + "/PCI/Get");
				Log.i(SyncData.class.getSimpleName(),"Comprobando PCI...");
				client.AddParam("codigoOperario", codigoOperario);
				// Asking for a single id always forces the fetch, even when forceAll is false.
				client.AddParam("forceAll", forceAll||idOTPCI>0 ? "true" : "false");
				if (idOTPCI>0){
					client.AddParam("id", String.valueOf(idOTPCI));
				}
				client.Execute(RestClient.RequestMethod.GET);
				String resultado = client.getResponse();
				if (resultado == null){
					Log.w(SyncData.class.getSimpleName(), "null response!");
					return 0;
				}

				JsonArray array = JsonParser.parseString(resultado).getAsJsonArray();
				RepoOTPCI reposotopci = DataContext.getOTPCI();
				int size = array.size();
				// An empty list returns before setRange, so no progress range is started.
				if (size == 0)
					return 0;
				setRange(size);
				
				// For SYL, every local OTPCI is deleted and then stamped as finished and
				// transferred before the server list is applied. This runs on every non-empty
				// response, so local records survive only if the server sends them again.
				if (Company.isSyl()){
					List<OTPCI> otpcis = reposotopci.getAll();
					// Delete, then mark as finished and transferred for SYL
					if (otpcis!=null && !otpcis.isEmpty()){
						for (int i=0; i<otpcis.size(); i++){
							reposotopci.delete(otpcis.get(i), true);

							otpcis.get(i).setFechaFin(new Date());
							otpcis.get(i).setFechaTraspaso(true);

							reposotopci.update(otpcis.get(i));
						}
					}
				}
				
				for (JsonElement node : array) {
					JsonObject nodo = node.getAsJsonObject();
					JsonObject data = null;
					JsonElement jo = nodo.get("pci");
					if (jo != null && !jo.isJsonNull()) {
						data = jo.getAsJsonObject();
					}
					int serverId = nodo.get("id").getAsInt();
					int type = nodo.get("type").getAsInt();
					int id = nodo.get("idPCI").getAsInt();

					OTPCI partePCI = reposotopci.getById(id);

					// Type 1 inserts or updates the PCI. Any other type sets the local record, if
					// there is one, to state "B".
					switch (type) {
						case 1:
							// New PCI OR existing one was updated
							if (data == null){
								break;
							}
							if (partePCI == null) {
								//quizá ya exista un OTPCI con el mismo numOT
								partePCI = reposotopci.getByNumOT(getAsString(data,"P_NUMPAR"));

								if (partePCI==null)
									partePCI = new OTPCI();
							}

							partePCI.setId(id);
							partePCI.setCodigoOperario(codigoOperario);
							partePCI.setNumOT(getAsString(data,"P_NUMPAR"));
							partePCI.setFechaOT(getAsDate(data,"P_FECHA",null));
							partePCI.setCodigoAparato(getAsString(data,"P_CODAPA"));
							partePCI.setNombreAparato(getAsString(data,"P_NOMAPA"));
							partePCI.setDomicilioAparato(getAsString(data,"P_DOMAPA"));
							partePCI.setCodigoPostalAparato(getAsString(data,"P_DPAPA"));
							partePCI.setPoblacionAparato(getAsString(data,"P_POBAPA"));
							partePCI.setReferenciaAparato(getAsString(data,"P_REFAPA"));
							partePCI.setObservaciones(getAsString(data,"P_OBS"));
							partePCI.setPersonaContacto(getAsString(data,"P_PERCON"));
							partePCI.setTelefonoContacto(getAsString(data,"P_TEL"));
							partePCI.setEmail(getAsString(data,"P_EMA"));
							partePCI.setInfo(getAsString(data,"Info"));
							partePCI.setEjercicioMan(getAsString(data,"P_EJEMAN"));
							partePCI.setMesMan(getAsString(data,"P_MESMAN"));
							partePCI.setFechaPlanning(getAsDate(data, "P_FECPLA",null));
							partePCI.setNombreCliente(getAsString(data,"P_NOMCLI"));
							partePCI.setP_PERIODO(getAsString(data,"P_PERIODO"));
                            if (Company.isCarlos()) {
                                partePCI.setIdent(getAsString(data, "P_IDENT"));
                            }

							//Recuperar el parte
							if(forceAll){
								partePCI.setFechaFin(null);
							}

							reposotopci.update(partePCI);

							// Equipos
							Type collectionType;
							Collection castedList;

							// EquipoOTPCIEX
							if (parteType==null||parteType.equals("EX")) {
								collectionType = new TypeToken<Collection<EquipoOTPCIEX>>(){}.getType();
								castedList = getAsTypedList(nodo, "ext", collectionType);
								// Existing equipment is cleared first, with !forceAll passed as
								// the flag, and the remaining local list is read afterwards. Only
								// server items whose id is not in that remaining list are saved,
								// so any local row left by deleteEquipos wins over the server
								// copy.
								reposotopci.deleteEquipos("EquipoOTPCIEX", partePCI.getNumOT(), !forceAll);
								List<EquipoOTPCIEX> listaEquipos = reposotopci.getEquipoOTPCIEXByPCIId(partePCI.getNumOT(), false);
								for (Object obj : castedList) {
									EquipoOTPCIEX equipobd = (EquipoOTPCIEX) obj;
									if (!StringUtils.existeEquipo(listaEquipos,equipobd.getId())) {
										reposotopci.update(equipobd);
										DataContext.getFotos().updateFotos(equipobd);
									}
								}

							}

							// EquipoOTPCIBI
							if (parteType==null||parteType.equals("BI")) {
								collectionType = new TypeToken<Collection<EquipoOTPCIBI>>(){}.getType();
								castedList = getAsTypedList(nodo, "bie", collectionType);
								reposotopci.deleteEquipos("EquipoOTPCIBI", partePCI.getNumOT(), !forceAll);
								List<EquipoOTPCIBI> listaEquipos = reposotopci.getEquipoOTPCIBIByPCIId(partePCI.getNumOT(), false);
								for (Object obj : castedList) {
									EquipoOTPCIBI equipobd = (EquipoOTPCIBI) obj;
									if (!StringUtils.existeEquipo(listaEquipos,equipobd.getId())) {
										reposotopci.update(equipobd);
										DataContext.getFotos().updateFotos(equipobd);
									}
								}
							}

							// EquipoOTPCIDT

							if (parteType==null||parteType.equals("DT")) {
								collectionType = new TypeToken<Collection<EquipoOTPCIDT>>(){}.getType();
								castedList = getAsTypedList(nodo, "det", collectionType);
								reposotopci.deleteEquipos("EquipoOTPCIDT", partePCI.getNumOT(), !forceAll);
								List<EquipoOTPCIDT> listaEquipos = reposotopci.getEquipoOTPCIDTByPCIId(partePCI.getNumOT(), false);
								for (Object obj : castedList) {
									EquipoOTPCIDT equipobd = (EquipoOTPCIDT) obj;
									if (!StringUtils.existeEquipo(listaEquipos,equipobd.getId())) {
										reposotopci.update(equipobd);
										DataContext.getFotos().updateFotos(equipobd);
									}
								}

								collectionType = new TypeToken<Collection<EquipoOTPCIDTINV>>(){}.getType();
								castedList = getAsTypedList(nodo, "detinv", collectionType);
								reposotopci.deleteEquipos("EquipoOTPCIDTINV", partePCI.getNumOT(), !forceAll);
								List<EquipoOTPCIDTINV> listaEquiposDTINV = reposotopci.getEquipoOTPCIDTINVByPCIId(partePCI.getNumOT(), false);
								for (Object obj : castedList) {
									EquipoOTPCIDTINV equipobd = (EquipoOTPCIDTINV) obj;
									if (!StringUtils.existeEquipo(listaEquiposDTINV,equipobd.getId())) {
										reposotopci.update(equipobd);
										DataContext.getFotos().updateFotos(equipobd);
									}
								}
							}


							if (parteType==null||parteType.equals("GA")) {

								// EquipoOTPCIGA
								collectionType = new TypeToken<Collection<EquipoOTPCIGA>>(){}.getType();
								castedList = getAsTypedList(nodo, "ga", collectionType);
								reposotopci.deleteEquipos("EquipoOTPCIGA", partePCI.getNumOT(), !forceAll);
								List<EquipoOTPCIGA> listaEquiposGA = reposotopci.getEquipoOTPCIGAByPCIId(partePCI.getNumOT(), false);
								for (Object obj : castedList) {
									EquipoOTPCIGA equipobd = (EquipoOTPCIGA) obj;
									if (!StringUtils.existeEquipo(listaEquiposGA,equipobd.getId())) {
										reposotopci.update(equipobd);
										DataContext.getFotos().updateFotos(equipobd);
									}
								}

								// EquipoOTPCIGABOMJOC
								collectionType = new TypeToken<Collection<EquipoOTPCIGABOMJOC>>(){}.getType();
								castedList = getAsTypedList(nodo, "gabj", collectionType);
								reposotopci.deleteEquipos("EquipoOTPCIGABOMJOC", partePCI.getNumOT(), !forceAll);
								List<EquipoOTPCIGABOMJOC> listaEquiposGABOMJOC = reposotopci.getEquipoOTPCIGABOMJOCByPCIId(partePCI.getNumOT(), false);
								for (Object obj : castedList) {
									EquipoOTPCIGABOMJOC equipobd = (EquipoOTPCIGABOMJOC) obj;
									if (!StringUtils.existeEquipo(listaEquiposGABOMJOC,equipobd.getId())) {
										reposotopci.update(equipobd);
										DataContext.getFotos().updateFotos(equipobd);
									}
								}

								// EquipoOTPCIGADEPAGU
								collectionType = new TypeToken<Collection<EquipoOTPCIGADEPAGU>>(){}.getType();
								castedList = getAsTypedList(nodo, "gada", collectionType);
								reposotopci.deleteEquipos("EquipoOTPCIGADEPAGU", partePCI.getNumOT(), !forceAll);
								List<EquipoOTPCIGADEPAGU> listaEquiposGADEPAGU = reposotopci.getEquipoOTPCIGADEPAGUByPCIId(partePCI.getNumOT(), false);
								for (Object obj : castedList) {
									EquipoOTPCIGADEPAGU equipobd = (EquipoOTPCIGADEPAGU) obj;
									if (!StringUtils.existeEquipo(listaEquiposGADEPAGU,equipobd.getId())) {
										reposotopci.update(equipobd);
										DataContext.getFotos().updateFotos(equipobd);
									}
								}

								// EquipoOTPCIGAGRUELE
								collectionType = new TypeToken<Collection<EquipoOTPCIGAGRUELE>>(){}.getType();
								castedList = getAsTypedList(nodo, "gage", collectionType);
								reposotopci.deleteEquipos("EquipoOTPCIGAGRUELE", partePCI.getNumOT(), !forceAll);
								List<EquipoOTPCIGAGRUELE> listaEquiposGAGRUELE = reposotopci.getEquipoOTPCIGAGRUELEByPCIId(partePCI.getNumOT(), false);
								for (Object obj : castedList) {
									EquipoOTPCIGAGRUELE equipobd = (EquipoOTPCIGAGRUELE) obj;
									if (!StringUtils.existeEquipo(listaEquiposGAGRUELE,equipobd.getId())) {
										reposotopci.update(equipobd);
										DataContext.getFotos().updateFotos(equipobd);
									}
								}

								// EquipoOTPCIGAGRUDIE
								collectionType = new TypeToken<Collection<EquipoOTPCIGAGRUDIE>>(){}.getType();
								castedList = getAsTypedList(nodo, "gagd", collectionType);
								reposotopci.deleteEquipos("EquipoOTPCIGAGRUDIE", partePCI.getNumOT(), !forceAll);
								List<EquipoOTPCIGAGRUDIE> listaEquiposGAGRUDIE = reposotopci.getEquipoOTPCIGAGRUDIEByPCIId(partePCI.getNumOT(), false);
								for (Object obj : castedList) {
									EquipoOTPCIGAGRUDIE equipobd = (EquipoOTPCIGAGRUDIE) obj;
									if (!StringUtils.existeEquipo(listaEquiposGAGRUDIE,equipobd.getId())) {
										reposotopci.update(equipobd);
										DataContext.getFotos().updateFotos(equipobd);
									}
								}

							}
							

							//Plantillas datos técnicos
							collectionType = new TypeToken<Collection<VariableTecnicaAparato>>(){}.getType();
							castedList = getAsTypedList(nodo, "vars", collectionType);
							DataContext.getPlantillasDatosTecnicos().update(castedList);

							// Only type 1 elements with data count toward the result and the
							// notification.
							newChecked++;		
							// The device for the PCI is fetched only when it is not already stored
							// locally.
							if (!DataContext.getAparatos().exists(partePCI.getCodigoAparato())){
								syncAparato(partePCI.getCodigoAparato(), null);
							}

							break;
						default:
							if (partePCI!=null)
								reposotopci.updateEstado(partePCI.getId(), "B");
					}

					// Each element is acknowledged to the server. When there is no local record,
					// "-99" is sent as the client id. Elements with a negative serverId are never
					// acknowledged.
					if (serverId >= 0) {
						//return server id
						client.Initialize(urlApi + "/PCI/Check");
						client.AddParam("serverId", String.valueOf(serverId));
						client.AddParam("clientId", partePCI!=null ? String.valueOf(partePCI.getId()) : "-99");
						client.Execute(RestClient.RequestMethod.POST);
					}
					// Progress advances once per element, matching the setRange(size) call above.
					increment();
				}
                // The notification is shown only for a full sync (no parteType filter) that is not
                // silenced and brought at least one PCI.
                if (newChecked > 0 && parteType ==null && !skipNotification)
                	createNotificationOT(newChecked);
				return newChecked;
			}
		} catch(Exception ex){
			Log.w(SyncData.class.getSimpleName(),ex);
			return 0;
		}
	}
}
