package com.dorderel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.dorderel.app.Company;
import com.dorderel.app.DorderelApplication;
import com.dorderel.app.NotificactionServiceAction;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoActas;
import com.dorderel.data.RepoAdministrador;
import com.dorderel.data.RepoAlmacenes;
import com.dorderel.data.RepoAnomalias;
import com.dorderel.data.RepoAparatos;
import com.dorderel.data.RepoAppLog;
import com.dorderel.data.RepoArticulos;
import com.dorderel.data.RepoAtrapamientos;
import com.dorderel.data.RepoAverias;
import com.dorderel.data.RepoAvisos;
import com.dorderel.data.RepoCalendario;
import com.dorderel.data.RepoCards;
import com.dorderel.data.RepoCausaAviso;
import com.dorderel.data.RepoChecklistDef;
import com.dorderel.data.RepoChecklistDefSeguridad;
import com.dorderel.data.RepoChecklistOT;
import com.dorderel.data.RepoCliente;
import com.dorderel.data.RepoComunicado;
import com.dorderel.data.RepoConceptos;
import com.dorderel.data.RepoConfig;
import com.dorderel.data.RepoContactos;
import com.dorderel.data.RepoCuestionario;
import com.dorderel.data.RepoDatosTecnicos;
import com.dorderel.data.RepoDelegaciones;
import com.dorderel.data.RepoDepartamentos;
import com.dorderel.data.RepoEfectoAviso;
import com.dorderel.data.RepoEmplazamiento;
import com.dorderel.data.RepoEmpresas;
import com.dorderel.data.RepoEngrases;
import com.dorderel.data.RepoEquipoMedicion;
import com.dorderel.data.RepoEstadoRecordatorio;
import com.dorderel.data.RepoFirmasExternas;
import com.dorderel.data.RepoFrecuenciasMantenimiento;
import com.dorderel.data.RepoGastos;
import com.dorderel.data.RepoGrupoEngrases;
import com.dorderel.data.RepoIncidencias;
import com.dorderel.data.RepoInventario;
import com.dorderel.data.RepoMando;
import com.dorderel.data.RepoMantenimientoPlus;
import com.dorderel.data.RepoMaterialesAlmacen;
import com.dorderel.data.RepoMaterialesTraspasados;
import com.dorderel.data.RepoMessages;
import com.dorderel.data.RepoMotivoParadoConflictivo;
import com.dorderel.data.RepoMotivos;
import com.dorderel.data.RepoNegocios;
import com.dorderel.data.RepoOrdenesTrabajo;
import com.dorderel.data.RepoParametros;
import com.dorderel.data.RepoPlantillaDatosTecnicos;
import com.dorderel.data.RepoPresupuesto;
import com.dorderel.data.RepoProveedores;
import com.dorderel.data.RepoRecordatorios;
import com.dorderel.data.RepoRemesa;
import com.dorderel.data.RepoRepasos;
import com.dorderel.data.RepoResolucionAviso;
import com.dorderel.data.RepoStock;
import com.dorderel.data.RepoTareas;
import com.dorderel.data.RepoTextos;
import com.dorderel.data.RepoTipoAparato;
import com.dorderel.data.RepoTipoAviso;
import com.dorderel.data.RepoTipoRecordatorios;
import com.dorderel.data.RepoTipoSesiones;
import com.dorderel.data.RepoTiposPlanning;
import com.dorderel.data.RepoUbicacionArticulo;
import com.dorderel.data.RepoUsers;
import com.dorderel.data.RepoVehiculos;
import com.dorderel.data.RepoVerifylistDef;
import com.dorderel.data.RepoZonas;
import com.dorderel.data.pci.RepoAgentes;
import com.dorderel.data.pci.RepoCargas;
import com.dorderel.data.pci.RepoEficacias;
import com.dorderel.data.pci.RepoLongitudes;
import com.dorderel.data.pci.RepoMarcas;
import com.dorderel.data.pci.RepoModelos;
import com.dorderel.data.pci.RepoOTPCI;
import com.dorderel.models.Ares;
import com.dorderel.models.LineaSeguridad;
import com.dorderel.models.Acta;
import com.dorderel.models.Administrador;
import com.dorderel.models.Almacen;
import com.dorderel.models.Anomalia;
import com.dorderel.models.Aparato;
import com.dorderel.models.AparatoTecAPA;
import com.dorderel.models.AparatoTecAsgonza;
import com.dorderel.models.AparatoTecBT;
import com.dorderel.models.AparatoTecCT;
import com.dorderel.models.AparatoTecLazaro;
import com.dorderel.models.AparatoTecPTA;
import com.dorderel.models.AparatoTecTeams;
import com.dorderel.models.AppLog;
import com.dorderel.models.Articulo;
import com.dorderel.models.Atrapamiento;
import com.dorderel.models.Auditoria;
import com.dorderel.models.Averia;
import com.dorderel.models.Aviso;
import com.dorderel.models.Calendario;
import com.dorderel.models.Card;
import com.dorderel.models.CausasAviso;
import com.dorderel.models.Checklist;
import com.dorderel.models.ChecklistDef;
import com.dorderel.models.ChecklistDefAparato;
import com.dorderel.models.ChecklistDefSeguridad;
import com.dorderel.models.ChecklistOT;
import com.dorderel.models.Cliente;
import com.dorderel.models.Comunicado;
import com.dorderel.models.Concepto;
import com.dorderel.models.Config;
import com.dorderel.models.Contacto;
import com.dorderel.models.Cuestionario;
import com.dorderel.models.Delegacion;
import com.dorderel.models.Departamento;
import com.dorderel.models.Documento;
import com.dorderel.models.EfectosAviso;
import com.dorderel.models.ElementoFirmaExterna;
import com.dorderel.models.Emplazamiento;
import com.dorderel.models.Empresa;
import com.dorderel.models.EmpresaEC;
import com.dorderel.models.Engrase;
import com.dorderel.models.Enicre;
import com.dorderel.models.EquipoMedicion;
import com.dorderel.models.EstadoRecordatorio;
import com.dorderel.models.Fichaje;
import com.dorderel.models.FichajeVehiculo;
import com.dorderel.models.FirmaExterna;
import com.dorderel.models.Foto;
import com.dorderel.models.FotoAparato;
import com.dorderel.models.FrecuenciaMantenimiento;
import com.dorderel.models.Gasto;
import com.dorderel.models.Gps;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.Incidencia;
import com.dorderel.models.Inventario;
import com.dorderel.models.LineaActa;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.LineaCuestionario;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.LineaEntregaMaterialAlmacen;
import com.dorderel.models.LineaFaseOT;
import com.dorderel.models.LineaIncidencia;
import com.dorderel.models.LineaInventario;
import com.dorderel.models.LineaMando;
import com.dorderel.models.LineaMantenimientoPlus;
import com.dorderel.models.LineaMaterialAlmacen;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaPlantillaDatosTecnicos;
import com.dorderel.models.LineaRepaso;
import com.dorderel.models.LineaRevision;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.Llamada;
import com.dorderel.models.Mando;
import com.dorderel.models.MantenimientoPlus;
import com.dorderel.models.MaterialAlmacen;
import com.dorderel.models.MaterialTraspasado;
import com.dorderel.models.Message;
import com.dorderel.models.MessageResult;
import com.dorderel.models.Motivo;
import com.dorderel.models.MotivoConflictivo;
import com.dorderel.models.MotivoParado;
import com.dorderel.models.MovimientoStock;
import com.dorderel.models.Negocio;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.Parametro;
import com.dorderel.models.Parte;
import com.dorderel.models.ParteDiario;
import com.dorderel.models.ParteMaterial;
import com.dorderel.models.Pedido;
import com.dorderel.models.Presencia;
import com.dorderel.models.Presupuesto;
import com.dorderel.models.Proveedor;
import com.dorderel.models.PuntoActa;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.RegistroOperario;
import com.dorderel.models.Remesa;
import com.dorderel.models.Repaso;
import com.dorderel.models.ResolucionAviso;
import com.dorderel.models.Sesion;
import com.dorderel.models.SolicitudPresupuesto;
import com.dorderel.models.Stock;
import com.dorderel.models.Tarea;
import com.dorderel.models.Texto;
import com.dorderel.models.TipoAparato;
import com.dorderel.models.TipoAviso;
import com.dorderel.models.TipoPlanning;
import com.dorderel.models.TipoRecordatorio;
import com.dorderel.models.TipoSesion;
import com.dorderel.models.UbicacionArticulo;
import com.dorderel.models.User;
import com.dorderel.models.VariableTecnicaAparato;
import com.dorderel.models.Vehiculo;
import com.dorderel.models.VehiculoCarburante;
import com.dorderel.models.VerifylistDef;
import com.dorderel.models.Zona;
import com.dorderel.models.pci.Agente;
import com.dorderel.models.pci.Carga;
import com.dorderel.models.pci.Eficacia;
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
import com.dorderel.models.pci.Longitud;
import com.dorderel.models.pci.Marca;
import com.dorderel.models.pci.Modelo;
import com.dorderel.models.pci.OTPCI;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.Log;
import com.dorderel.utils.LoginModel;
import com.dorderel.utils.OnTaskProgressListener;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.TipoParte;
import com.dorderel.utils.TokenResponseModel;
import com.dorderel.utils.ViewUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.json.JSONArray;

/**
 * Holds the relative endpoint paths, notification identifiers, broadcast action names and result
 * markers used for synchronisation. Every path starts with a slash and carries no host, so the
 * base address must come from elsewhere.
 *
 * Pushes local changes to the sync service and pulls server data into the local repositories.
 * Which steps run depends on the Company flags. Most steps catch and log their own errors, so one
 * failing step does not stop the rest.
 *
 * Pulls reference data and work data from the service into the local repositories. Each sync
 * method returns how many records it received, or 0 when the request or parsing fails. Exceptions
 * are logged and never reach the caller. setRange and increment report progress as one step per
 * record.
 *
 * Pulls avisos for the signed-in operator from the server into the local repositories. Each server
 * entry is confirmed back through /Avisos/Check. All runs share one static lock.
 *
 * Sync client for engrases and related server checks; every public method catches its own
 * exceptions and returns a neutral value (0, false, null or -1) instead of throwing.
 *
 * Pulls work orders, external signatures and notice lines from the server and pushes pending local
 * records back. Every public entry point catches and logs its own exceptions, so a failed item or
 * a bad response never reaches the caller.
 *
 * Pulls work orders (repasos, incidencias, tareas) from the server into the local DataContext and
 * pushes local changes back; every method catches all exceptions and only logs them, so one failed
 * sync never throws to the caller.
 *
 * Class to sync any data to the remote server
 * and it's also in charge to track the current
 * status of the sync process
 *
 *
 * Talks to the sync server for work orders, reminders, budgets and maintenance frequencies, and
 * raises the local notifications that come out of a sync.
 *
 * Handles syncing data between the app and the NET service
 */
@SuppressWarnings({"unchecked", "unused", "WeakerAccess"})
public class SyncData {


    /**
     * This path sits apart from the data endpoints because it serves the token request rather than
     * a data exchange.
     */
    private static final String LOGIN_URL = "/Account/Token";

    //region Webapi URLs
    //DATA
    private static final String ANOMALIAS_SEND_URL = "/Anomalias/Update";
    /**
     * A SyncState path exists for several entities (Anomalias, Engrases, IncidenciasPDA, Avisos,
     * OT, PCI, MandosMaber, Firmas). Each one is separate, so changing one route never moves the
     * others.
     */
    private static final String ANOMALIAS_SYNCSTATE_URL="/Anomalias/SyncState";

    private static final String APPLOG_SEND_URL = "/AppLog/Update";    //Enviar Logs de error al servidor
    private static final String ACTAS_SEND_URL = "/Actas/Update";
    private static final String ACTAS_CHECKSTATE_URL = "/Actas/CheckState";
    private static final String ACTAS_PUNTOS_URL = "/Actas/Puntos";
    private static final String ENICRES_URL = "/Actas/Enicres";
    private static final String AVERIAS_URL = "/Data/Averias";
    private static final String CHECKLISTDEF_URL = "/Data/ChecklistDef";
    private static final String CHECKLISTDEF_APARATOS_URL = "/Data/ChecklistDefAparatos";
    private static final String CHECKLISTDEF_SEGURIDAD_URL = "/Data/ChecklistDefSeguridad";
    private static final String CONFIG_URL = "/Data/Config";
    private static final String CUESTIONARIO_URL = "/Data/Cuestionario";
    private static final String LINEA_CUESTIONARIO_URL = "/Data/LineaCuestionario";
    private static final String PREGUNTA_CUESTIONARIO_URL = "/Data/PreguntaCuestionario";

    /**
     * The upload path is camel-cased after the slash, unlike most Data routes. Keep the exact
     * casing when editing in case the server matches paths case-sensitively.
     */
    private static final String DATABASE_SEND_URL = "/Data/uploadFile";
    private static final String AVISOS_24H_SERKI  = "/Avisos/Get24Horas";
    private static final String AVISOS_MATERIALES = "/Avisos/GetPrecioArticulos";
    private static final String PRESUPUESTOS_GET_URL = "/Presupuestos/Get";
    private static final String PRESUPUESTOS_SEND_URL = "/Presupuestos/Update";
    private static final String PRESUPUESTOS_SEND_MAIL_URL = "/Presupuestos/EnviarMail";
    private static final String PRESUPUESTOS_DESESTIMA_URL = "/Presupuestos/Desestima";
    private static final String PRESUPUESTOS_ANULA_URL = "/Presupuestos/Anula";
    private static final String ESTADO_RECORDATORIOS_GET = "/Data/EstadosRecordatorios";
    private static final String MOVIMIENTOS_STOCK_SEND_URL = "/MovimientoStock/Update";
    private static final String MOVIMIENTOS_STOCK_VALIDAR_URL = "/MovimientoStock/verificarEntrada";
    private static final String PEDIDOS_NUMERO_URL = "/Pedidos/ReservaNumero";
    private static final String PEDIDOS_SEND_URL = "/Pedidos/Update";
    private static final String PRESENCIAS_SEND_URL = "/Presencias/Update";
    private static final String FICHAJES_SEND_URL = "/Fichajes/Update";
    private static final String FICHAJES_VEHICULO_SEND_URL = "/FichajesVehiculo/Update";
    private static final String FIRMASEXTERNAS_SYNCSTATE_URL = "/Firmas/SyncState";
    private static final String FIRMASEXTERNAS_SEND_URL = "/Firmas/Update";
    private static final String GPS_SEND_URL = "/Data/sendGPS";
    private static final String RECORDATORIOS_SEND_URL = "/Recordatorios/Update";
    private static final String RECORDATORIOS_FOR_PARTE = "/Recordatorios/setForParte";
    private static final String RECORDATORIOS_CHANGE_USER_URL = "/Recordatorios/ChangeUser";
    private static final String ENVIOCORREO_URL = "/Data/enviocorreoDatosTecnicos";
    private static final String GET_INVENTARIOS = "/Inventarios/Get";
    private static final String DELETE_INVENTARIOS = "/Inventarios/Delete";
    private static final String IIM_SEND_URL = "/IIM/Update";

    private static final String FOTOS_SEND_URL = "/Fotos/Update";
    private static final String FOTOS_EXISTS_URL = "/Fotos/Exists";
    private static final String FOTOS_RECUPERAR_SEND_URL = "/Fotos/Recuperar";

    private static final String DATOS_TECNICOS_GET_URL = "/DatosTecnicos/GetVariables";
    private static final String DATOS_TECNICOS_SEND_URL = "/DatosTecnicos/UpdateVariables";
    private static final String DATOS_TECNICOS_APA_URL = "/DatosTecnicos/GetAPA";
    private static final String DATOS_TECNICOS_APA_SEND_URL = "/DatosTecnicos/UpdateAPA";
    private static final String DATOS_TECNICOS_BT_URL = "/DatosTecnicos/GetBT";
    private static final String DATOS_TECNICOS_BT_SEND_URL = "/DatosTecnicos/UpdateBT";
    private static final String DATOS_TECNICOS_CT_URL = "/DatosTecnicos/GetCT";
    private static final String DATOS_TECNICOS_CT_SEND_URL = "/DatosTecnicos/UpdateCT";
    private static final String DATOS_TECNICOS_PTA_URL = "/DatosTecnicos/GetPTA";
    private static final String DATOS_TECNICOS_PTA_SEND_URL = "/DatosTecnicos/UpdatePTA";

    private static final String DATOS_TECNICOS_TEAMS_URL = "/DatosTecnicos/GetApaTec";
    private static final String DATOS_TECNICOS_TEAMS_SEND_URL = "/DatosTecnicos/UpdateApaTec";
    private static final String DATOS_TECNICOS_ASGONZA_URL = "/DatosTecnicos/GetApaTecAsgonza";
    private static final String DATOS_TECNICOS_ASGONZA_SEND_URL = "/DatosTecnicos/UpdateApaTecAsgonza";
    private static final String DATOS_TECNICOS_LAZARO_URL = "/DatosTecnicos/GetApaTecLazaro";
    /**
     * The update route drops the "Tec" that the matching get route has. Edit each of the pair on
     * its own and do not derive one from the other.
     */
    private static final String DATOS_TECNICOS_LAZARO_SEND_URL = "/DatosTecnicos/UpdateApaLazaro";

    private static final String CHECK_SYNC_PDA_URL = "/Data/SyncPDA";
    //ENGRASES
    private static final String ENGRASES_CHECKLISTDEF_URL = "/Engrases/GetChecklist";
    private static final String ENGRASES_SEND_URL = "/Engrases/Update";
    private static final String ENGRASES_UPDATE_URL = "/Engrases/Check";
    private static final String ENGRASES_DESPLANIFICAR_URL = "/Engrases/Desplanificar";
    private static final String ENGRASES_SYNCSTATE_URL="/Engrases/SyncState";
    private static final String ENGRASES_RESEND_FIRMAS_URL = "/Engrases/SendFirmas";
    private static final String ENGRASES_SEND_FENG_URL = "/Engrases/SendFENG";
    private static final String ENGRASES_CHECKSTATE_URL = "/Engrases/CheckState";
    private static final String ENGRASES_CHECKSTATE_OLDER_URL = "/Engrases/GetNumOlderPending";
    private static final String ENGRASES_CHECKSTATE_ALAPONT_URL = "/Engrases/CheckStateAlapontNew";
    private static final String ENGRASES_GET_TOTAL_MES_URL = "/Engrases/GetTotalMes";
    private static final String ENGRASES_GET_GPS_PROXIMOS = "/Engrases/GpsProximos";
    private static final String ENGRASES_CHANGE_USER_URL = "/Engrases/ChangeUser";
    private static final String ENGRASES_CHANGE_MULTIPLE_USER_URL = "/Engrases/ChangeMultipleUser";
    private static final String CHECK_ENGRASES_URL = "/Engrases/Get";
    private static final String CHECK_ENGRASES_ID_URL = "/Engrases/GetById";
    private static final String CHECK_ENGRASES_SINGLE_URL = "/Engrases/GetSingle";
    private static final String CHECK_TAREAS_URL = "/Tareas/Get";
    private static final String CHECK_INCIDENCIAS_URL = "/IncidenciasPDA/Get";
    private static final String CHECK_METRO_URL = "/Incidencias/Get";
    private static final String CHECK_OTPCI_URL = "/PCI/Get";
    private static final String CHECK_OT_URL = "/OT/Get";
    private static final String CHECK_AVISOS_URL = "/Avisos/Get";
    private static final String CHECK_AVISOSOLD_URL = "/Avisos/CheckOld";
    private static final String CHECK_ATRAPAMIENTOS_URL = "/Atrapamientos/Get";
    private static final String CHECK_CONTACTOS_URL = "/Contactos/Get";
    private static final String CHECK_REPASOS_URL = "/Repasos/Get";
    private static final String CHECK_RECORDATORIOS_URL = "/Recordatorios/Get";    //Recibir Recordatorios del servidor
    private static final String CHECK_MESSAGE_URL = "/Messages/Get";            //Recibir Mensajes del servidor
    private static final String CHECK_ACTAS_URL = "/Actas/Get";
    private static final String CHECK_SUPERVISIONES_URL = "/Supervisiones/Get";
    private static final String CHECK_ANOMALIAS_URL = "/Anomalias/Get";
    private static final String LONGITUDES_URL = "/Data/Longitudes";
    //Update items to get from server
    private static final String REPASOS_UPDATE_URL = "/Repasos/Check";
    private static final String RECORDATORIOS_UPDATE_URL = "/Recordatorios/Check";
    private static final String INCIDENCIAS_UPDATE_URL = "/IncidenciasPDA/Check";
    private static final String INCIDENCIAS_READED_URL = "/IncidenciasPDA/MarkAsReaded";
    private static final String INCIDENCIAS_CHANGE_USER_URL = "/IncidenciasPDA/ChangeUser";
    private static final String INCIDENCIAS_SEND_URL = "/IncidenciasPDA/Update";
    private static final String INCIDENCIAS_SEND_NEW_URL = "/IncidenciasPDA/AddNew";
    private static final String INCIDENCIAS_SYNCSTATE_URL = "/IncidenciasPDA/SyncState";
    private static final String OTPCI_UPDATE_URL = "/PCI/Check";
    private static final String ATRAPAMIENTOS_UPDATE_URL = "/Atrapamientos/Check";
    private static final String AVISOS_UPDATE_URL = "/Avisos/Check";
    private static final String AVISOS_RESEND_FIRMAS_URL = "/Avisos/SendFirmas";
    private static final String AVISOS_CHANGE_USER_URL = "/Avisos/ChangeUser";
    private static final String AVISOS_CHECK_CONCEPTO_URL = "/Avisos/GetCodigoConcepto";
    private static final String AVISOS_CHECK_NEW_AVISO_ENIER_URL = "/Avisos/NuevoAvisoEnier";
    private static final String AVISOS_CHECK_NEW_AVISO_IS_VALID = "/Avisos/NuevoAvisoIsValid";

    private static final String AVISOS_SYNCSTATE_URL = "/Avisos/SyncState";
    private static final String AVISOS_SEND_URL = "/Avisos/Update";
    private static final String AVISOS_SEND_NEW_URL = "/Avisos/AddNew";
    private static final String AVISOS_READED_URL = "/Avisos/MarkAsReaded";
    private static final String AVISOS_STARTED_URL = "/Avisos/MarkAsStarted";
    private static final String AVISOS_JUSTIFICADOS_URL = "/Avisos/MarkAsJustificados";
    private static final String OT_UPDATE_URL = "/OT/Check";
    private static final String OT_SYNCSTATE_URL="/OT/SyncState";
    private static final String OT_SEND_URL = "/OT/Update";
    private static final String OT_SEND_NEW_URL = "/OT/AddNew";
    private static final String OT_CHANGE_USER_URL = "/OT/ChangeUser";
    private static final String OT_MARK_AS_READED = "/OT/UpdateFechaLectura";
    private static final String OT_MATERIALES = "/OT/GetPrecioArticulos";
    private static final String OT_GETALL_URL = "/OT/GetAll";
    private static final String ORDEN_TRABAJO_RESEND_FIRMAS_URL = "/OT/SendFirmas";
    private static final String OTPCI_SYNCSTATE_URL="/PCI/SyncState";
    private static final String OTPCI_SEND_URL = "/PCI/Update";
    private static final String OTPCI_ASIGNA_FROM_ALBARAN = "/PCI/AssignFromAlbaran";
    /**
     * This constant has the same value as ATRAPAMIENTOS_SEND_URL. Editing only one of the two
     * makes them differ.
     */
    private static final String ATRAPAMIENTOS_SEND_NEW_URL = "/Atrapamientos/Update";
    private static final String ATRAPAMIENTOS_SEND_URL = "/Atrapamientos/Update";
    private static final String ATRAPAMIENTOS_READED_URL = "/Atrapamientos/MarkAsLlegada";
    private static final String PARTES_SEND_URL = "/Partes/Update";
    private static final String PARTES_RESEND_FIRMAS_URL = "/Partes/SendFirmas";
    private static final String PARTESDIARIOS_SEND_URL = "/PartesDiarios/Update";
    private static final String PARTESMATERIAL_SEND_NEW_URL = "/ParteMaterial/AddNew";
    private static final String REPASOS_SEND_URL = "/Repasos/Update";
    private static final String REPASOS_SEND_NEW_URL = "/Repasos/AddNew";
    private static final String REPASOS_READED_URL = "/Repasos/MarkAsReaded";
    private static final String REPASOS_CHANGE_USER_URL = "/Repasos/ChangeUser";
    private static final String MANDOS_URL = "/Mandos/Get";
    private static final String MANDOS_UPDATE_URL = "/Mandos/Check";
    private static final String MANDOS_SEND_URL = "/Mandos/Update";
    private static final String MANDOS_MABER_URL = "/MandosMaber/Get";
    private static final String MANDOS_MABER_UPDATE_URL = "/MandosMaber/Check";
    private static final String MANDOS_MABER_SEND_URL = "/MandosMaber/Update";
    private static final String MANDOS_MABER_SEND_NEW_URL = "/MandosMaber/AddNew";
    private static final String MANDOS_MABER_SYNCSTATE_URL = "/MandosMaber/SyncState";
    private static final String RECORDATORIOS_READED_URL = "/Recordatorios/MarkAsReaded";
    private static final String MESSAGE_SEND_URL = "/Messages/Update";           //Enviar Mensaje al servidor
    private static final String REGISTRO_OPERARIO_SEND_URL="/Data/SendRegistroOperario";
    private static final String FOTOSAPARATO_SEND_URL = "/FotosAparato/Update";
    private static final String CARDS_URL = "/Cards/Get";
    private static final String CARDS_SEND_URL = "/Cards/UpdateTarea";
    private static final String DOCUMENTOS_SEND_URL = "/GestionDocumental/AddNew";
    private static final String CONTACTOS_SEND_URL = "/Contactos/Update";
    private static final String CONTACTOS_DELETE_URL = "/Contactos/deleteByIdDorderel";

    private static final String GASTOS_SEND_URL = "/Gastos/Update";
    private static final String GASTOS_GET_URL = "/Gastos/Get";
    private static final String LLAMADAS_GET_URL = "/Llamadas/Get";
    /**
     * This is the only Data route written with a lowercase "data" segment. Keep the casing as
     * written.
     */
    private static final String DEUDA_URL = "/data/DeudaCliente";

    private static final String MANTENIMIENTO_PLUS_ADD_NEW = "/MantenimientoPlus/AddNew";
    private static final String MANTENIMIENTOPLUS_SEND_URL = "/MantenimientoPlus/Update";
    private static final String CHECK_MANTENIMIENTOPLUS_URL = "/MantenimientoPlus/Get";

    private static final String RESOLUCIONES_AVISO_URL="/Data/ResolucionesAviso";
    private static final String CAUSAS_AVISO_URL="/Data/TiposAviso";
    private static final String DEPARTAMENTOS_URL="/Data/Departamentos";
    private static final String DELEGACIONES_URL="/Data/Delegaciones";
    private static final String EFECTOS_AVISO_URL="/Data/EfectosAviso";
    private static final String MOTIVOS_PARADO_URL="/Data/TiposParado";
    private static final String MOTIVOS_CONFLICTIVO_URL="/Data/TiposConflictivo";
    private static final String MOTIVOS_URL="/Data/Motivos";
    private static final String REMESAS_URL="/Data/Remesas";
    private static final String AUDITORIAS_SEND_URL = "/AuditoriasAsmon/Update";
    private static final String CLIENTES_URL="/Data/Clientes";
    private static final String EMPRESAS_URL="/Data/Empresas";
    /**
     * This route differs from EMPRESAS_URL only by a trailing "c" and lowercase letters, so the
     * two are easy to swap by mistake.
     */
    private static final String EMPRESASC_URL="/Data/empresasc";
    private static final String ALMACENES_URL="/Data/Almacenes";
    private static final String AGENTES_URL="/Data/Agentes";
    private static final String ADMINISTRADORES_URL="/Data/Administradores";
    private static final String LINEA_PLANTILLA_DATOS_TECNICOS_URL = "/Data/LineaPlantillaDatosTecnicos";
    private static final String OBSERVACIONES_LEVES_GRAVES = "/Data/getObservacionesLevesGraves";

    private static final String MODELOS_URL="/Data/Modelos";
    private static final String PROVEEDORES_URL="/Data/Proveedores";
    private static final String MARCAS_URL="/Data/Marcas";
    private static final String PRODUCTOS_URL="/Data/Productos";
    private static final String ARTICULOS_URL="/Data/Articulos";
    private static final String ARTICULOS_TODOS_URL="/Data/ArticulosTodos";
    private static final String EFICACIAS_URL="/Data/Eficacias";
    private static final String CONCEPTOS_URL="/Data/Conceptos";
    private static final String CONTADORES_URL="/Data/Contadores";
    private static final String PARAMETERS_URL="/Data/Parametros";
    private static final String CARGAS_URL = "/Data/Cargas";
    private static final String NEGOCIOS_URL = "/Data/Negocios";
    private static final String MATERIALES_ALMACEN_SEND_URL = "/MaterialesAlmacen/Update";
    /**
     * The Check route here concerns materials moved from the manager into the warehouse, as the
     * trailing note says. Its Get and Update routes follow below.
     */
    private static final String MATERIALES_TRASPASADOS_UPDATE_URL = "/MaterialesTraspasados/Check"; //traspasados del gestor al almacen
    private static final String MATERIALES_TRASPASADOS_SEND_URL = "/MaterialesTraspasados/Update";

    private static final String CHECK_MATERIALES_ALMACEN_URL = "/MaterialesAlmacen/Get"; //materiales comprados en el almacen
    private static final String CHECK_MATERIALES_TRASPASADOS_URL = "/MaterialesTraspasados/Get"; //materiales comprados en el gestor e/c almacen
    private static final String EMPLAZAMIENTO_TODOS_URL="/Data/Emplazamiento";

    private static final String EQUIPOS_MEDICION_TODOS_URL="/Data/EquipoMedicion";
    private static final String CALENDARIO_LABORAL_URL="/Data/CalendarioLaboral";
    private static final String CALENDARIO_VACACIONES_URL="/Data/CalendarioVacaciones";

    private static final String CHECK_HORARIO_LABORAL_INMAPE = "/Data/CheckCalendarioLaboral";
    private static final String CHECK_FIRMASEXTERNAS = "/Firmas/Get";

    private static final String OT_ADD_OPERARIOS_OT = "/OT/AddOperariosToOT";
    /************* MATERIALES ALMACEN *************/
    private static final String MATERIALES_GET_STOCK_ALMACEN_URL="/Data/GetStock";
    private static final String OT_GET_MATERIALES_OT_URL="/OT/MaterialesOT";
    private static final String MATERIALES_ALMACEN_REBAJR_URL="/MaterialesAlmacen/Rebajar";
    private static final String MATERIALES_ALMACEN_ANULA_URL="/MaterialesAlmacen/Anula";
    private static final String MATERIALES_ALMACEN_CHANGE_USER_URL="/MaterialesAlmacen/CambiarOperario";

    private static final String APARATOS_SEND_URL = "/Aparatos/Update";
    private static final String APARATOS_URL = "/Aparatos/Get";
    private static final String APARATOS_PAGINATION_URL = "/Aparatos/GetWithPagination";


    private static final String COTIZACIONES_GET_URL = "/Presupuestos/GetCotizaciones";

    private static final String APARATO_CHECK_LAST_ENGRASE_URL = "/Aparatos/UltimoEngrase";
    private static final String APARATO_CHECK_NEXT_ENGRASE_URL = "/Aparatos/ProximoEngrase";
    private static final String APARATO_GET_NUMFACTURAS = "/Aparatos/CheckFacturas";
    /**
     * The controller segment is written in capitals here, unlike the "/Avisos" prefix used
     * everywhere else in this class.
     */
    private static final String APARATO_GET_NUMAVISOSACUMULADOS = "/AVISOS/getNumAcumulados";
    private static final String MOBILE_NUMBER_GESDO = "/Mobile/NumberOfDOCS";

    private static final String OT_GET_TRRABAJOS = "/OT/GetTrabajos";
    private static final String OT_ACTUALIZA_PENDIENTEVERIFICAR="/OT/actualizaPendienteVerificar";
    private static final String MOVIMIENTOS_STOCK_HERRAMIENTAS_GET_URL="/MovimientoStock/GetHerramientas";

    /**
     * This controller segment is written "Ot", not the "OT" used by the other work-order routes.
     */
    private static final String NUM_OTS_SUPERVISAR = "/Ot/NumSupervisar";

    private static final String OT_UPDATE_MATERIALPEDIDORECIBIDO ="/OT/updateMaterialPedidoRecibido";
    /**
     * These action strings are public, so senders and receivers must use exactly this text.
     * Renaming one breaks any receiver filtering on the old value.
     */
    public static final String BROADCAST_SYNC_NEW_ITEMS_RECEIVED="com.dorderel.service.NewItemsReceived";
    public static final String BROADCAST_SYNC_NEW_ITEMS_SENDED="com.dorderel.service.NewItemsSended";
    /**
     * Notification identifiers must stay distinct. Two kinds sharing a value would make one
     * notification replace the other. The sequence skips 13, so 12 jumps to 14.
     */
    public static final int NEW_AVISO_NOTIFICATION = 1;
    public static final int NEW_ENGRASES_NOTIFICATION = 2;
    public static final int NEW_VERSION_NOTIFICATION = 3;
    //Notificación para añadir mensajes
    public static final int NEW_MESSAGE_NOTIFICATION = 4;
    //Notificación para añadir Ordenes de trabajo
    public static final int NEW_OT_NOTIFICATION = 5;
    //Notificación para añadir Avisos pendientes
    public static final int AVISOS_PENDIENTES_NOTIFICATION = 6;
    //Notificación para añadir Repasos
    public static final int NEW_REPASO_NOTIFICATION = 7;
    //Notificación para añadir Tareas
    public static final int NEW_TAREA_NOTIFICATION = 8;
    //Notificación para añadir Incidencias
    public static final int NEW_INCIDENCIA_NOTIFICATION = 9;
    //Notificación para añadir Recordatorios
    public static final int NEW_RECORDATORIO_NOTIFICATION = 10;
    //Notificación para añadir Actas
    public static final int NEW_ACTA_NOTIFICATION = 11;
    //Notificación para añadir Aviso de mantenimiento plus
    public static final int NEW_MTOPLUS_NOTIFICATION = 12;
    //Notificación para indicar si hay algún aparato sin sincronizar
    public static final int NEW_NOSYNC_NOTIFICATION = 14;
    //Notificación para indicar si hay algún aparato con un nuevo aviso de atrapamiento
    public static final int NEW_ATRAPAMIENTO_NOTIFICATION = 15;
    //Notificación para ir a llamar al cliente del aviso
    public static final int NEW_LLAMADA_AVISO_NOTIFICATION = 16;
    //Notificación para añadir OT de PCI
    public static final int NEW_OTPCI_NOTIFICATION = 17;
    /**
     * This is the highest identifier in use. A new notification kind needs a value not already
     * taken above, such as 19.
     */
    public static final int NEW_TRABAJO_OT_NOTIFICATION = 18;
    /**
     * These two private ints, 1 and 2, are separate from the notification identifiers even though
     * the values overlap. They belong to a different set.
     */
    private static final int ADD_TYPE = 1;
    private static final int REPEAT_TYPE = 2;
    /**
     * The plain "1" carries no separator, while the variants below add "," or ";". A response
     * compared against "1" exactly would not equal "1,"; one that only starts with "1" would match
     * both. Keep this difference in mind when changing how results are checked.
     */
    private static final String OK_RESULT = "1";
    /**
     * For example, "1," followed by extra text and "1;" followed by extra text differ only in the
     * separator. Matching on the full prefix is what tells them apart.
     */
    private static final String OK_RESULT_WITH = "1,";
    /**
     * This marker starts with "2", so it can never be confused with the "1" forms.
     */
    private static final String OK_RESULT2_WITH = "2,";
    private static final String OK_RESULT3_WITH = "1;";
    //endregion


    private static final String TAG = "SyncData";

    private static final String NEWVERSION_CHECK_URL = Company.getNewVersionCheckUrl();

    private static final Object lockSyncCheck = new Object();
    private static final Object losckOTsCheck = new Object();
    private static final Object lockAuditorias = new Object();
    private static final Object lockPresencias = new Object();
    private static final Object lockFotosAparatos = new Object();
    private static final Object lockFotos = new Object();
    private static final Object losckSesiones = new Object();

    private static final String TIPOS_PLANNING_URL = "/Data/TiposPlanning";
    private static final String TIPO_APARATO_URL = "/Data/TipoAparato";
    private static final String STOCK_URL = "/Data/Stock";
    private static final String USERS_URL = "/Data/Users";
    private static final String TIPO_AVISOS_URL = "/Data/tipomanualAvisos";
    private static final String TIPO_SESIONES_URL = "/Data/TipoSesiones";
    private static final String STOCK_URL_ELEVA = "/Data/StockElevabalear";
    private static final String SESIONES_SEND_URL = "/Sesiones/Update";
    private static final String SESIONES_CHECK_ACTUAL = "/Sesiones/Actual";
    private static final String SESIONES_CHECK_HORARIO_SOREN = "/Sesiones/CheckHorarioSoren";
    private static final String SESIONES_CHECK_FIN_HORARIO_SOREN = "/Sesiones/CheckFinHorarioSoren";
    private static final String SESIONES_CHECK_24H_ALAPONT = "/Sesiones/Check24hAlapontNew";
    private static final String SESIONES_CHECK_HORAS_ACUMULADAS = "/Sesiones/HorasOperarios2";
    private static final String SUPERVISIONES_UPDATE_URL = "/Supervisiones/Check";
    private static final String TIPO_RECORDATORIOS_URL = "/Data/TipoRecordatorios";
    private static final String VERIFYLISTDEF_URL = "/Data/VerifylistDef";
    private static final String UPDATE_INVENTARIOS = "/Inventarios/Update";
    private static final String SEND_DEVICE_TOKEN_URL = "/Data/registerToken";
    private static final String SEND_PRINTED_TICKET_URL = "/Data/sendTicketPrinted";
    private static final String RESOLUCION_URL = "/Data/Resolucion";
    private static final String VEHICULOS_CHECK_URL = "/Vehiculos/CheckVehMan";
    private static final String VEHICULOS_URL = "/Vehiculos/Get";
    private static final String TEXTOS_URL = "/Presupuestos/GetTextos";
    private static final String SOLICITUDES_SEND_URL = "/SolicitudesPresupuesto/Update";
    private static final String VEHICULOS_CONTROL_URL = "/Vehiculos/GetVehMan";
    private static final String VEHICULOS_CARBURANTE_SEND_URL = "/Vehiculos/Update";
    private static final String TPV_GET_REFERENCIA_URL = "/TPV/GetReferencia";
    private static final String TPV_GET_ESTADO_URL = "/TPV/GetEstado";
    private static final String TAREAS_SEND_URL = "/Tareas/Update";
    private static final String ZONES_URL = "/Data/Zonas";
    private static final String STOCK_URL_SERKI = "/Data/StockSerki";
    private static final String RESYNC_DORDEREL_URL = "https://sync-host.example/PDAActions/resync";
    private static final String STOCK_CUSTOM_EPSILON_URL = "/Data/StockEpsilon";
    private static final String UBICACIONES_ARTICULO_URL = "/Data/UbicacionesArticulo";
    private static final String TIPO_FRECUENCIAS_MANTENIMIENTO_URL = "/Data/TipoFrecuenciasMantenimiento";
    private static final String TAREAS_CHANGE_USER_URL = "/Tareas/ChangeUser";

    private static Date lastSyncContactos;

    private String url = null;
    private final Context context;
    private final OnTaskProgressListener onTaskProgressListener;

    public SyncData(Context context) {
        this.context = context;
        this.onTaskProgressListener = null;
    }

    public SyncData(Context context, OnTaskProgressListener onTaskProgressListener) {
        this.context = context;
        this.onTaskProgressListener = onTaskProgressListener;
    }

    /**
     * Synchronized on the instance, so two sync calls on the same SyncData run one after the
     * other. Separate instances are not serialized by this lock. Within a run, the local items are
     * sent before the new items are checked, and the messages, logs and version check run last.
     */
    public synchronized void sync(boolean forcedSync) {
        Log.i(TAG, "Starting sync...");

        // Runs before the connection test because it only reads local reminders and posts
        // notifications. It therefore also fires when offline.
        checkNotificacionLazaro();

        if (!this.hasConnection())
            return;

        if (Company.isSorenEnergia()) {
            this.checkEngrases(false);
            this.checkOTs(false);
        }
        if (Company.isExcel()) {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (!StringUtils.isEmpty(codigoOperario)) {
                User usuario = DataContext.getUsers().getByUsername(codigoOperario);
                // An autonomous operator gets the reduced syncAutonomo run, and the return skips
                // everything below.
                if (usuario != null && usuario.isAutonomo()) {
                    syncAutonomo();
                    return;
                }
            }
        }

        this.syncContadoresParte();
        this.sendRecordatorios();
        this.sendGps();
        this.sendNewAvisos();
        if (Company.isDaber())
            this.sendNewMandos();
        if (Company.hasAltaOT(DorderelApplication.getCodigoOperario()))
            this.sendNewOTs();
        if (!Company.isAso())
            this.sendNewIncidencias();
        if (Company.isErsce())
            this.sendNewAtrapamientos();
        this.sendAvisosReaded();
        if (Company.isBeltran())
            this.sendAvisosJustificados();
        if (Company.isErsce()) {
            this.sendAtrapamientosReaded();
        }
        this.sendIncidenciasReaded();
        if (Company.isAcsa())
            this.sendRecordatoriosReaded();
        if (!Company.isPuertas())
            this.sendContactos();
        this.sendAvisos();
        this.sendEngrases();
        this.sendOTs();
        this.sendPartes();
        if (!Company.isAso()) {
            this.sendIncidencias();
            this.sendActas();
        }
        if (Company.isVilber())
            this.sendPartesDiarios();
        if (Company.isErsce()) {
            this.sendAnomalias();
            this.sendNewRepasos();
            this.sendRepasosReaded();
            this.sendRepasos();
            this.sendAtrapamientos();
            // The broadcast for new atrapamientos is sent here, separately from the combined
            // broadcast further down.
            if (this.checkNewAtrapamientos(false) > 0)
                context.sendBroadcast(new Intent("com.dorderel.service.NewItemsReceived"));
        } else if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco() || Company.isMaber()) {
            this.sendMandos();
        }
        if (Company.hasControlVehiculos())
            syncControlVehiculos(-1, false);
        if (Company.isGeXXI()) {
            this.sendNewMantenimientosPlus();
            this.sendMantenimientosPlus();
        }
        if (Company.isElevabal())
            checkMaterialesAlmacen(null);

        this.sendFirmasExternas();

        if (Company.isLevagalia()) {
            sendNotasEngrase();
        }

        if (Company.verPlantillaDatosTecnicos())
            sendDatosTecnicosPlantilla();

        this.checkSyncPDA();

        if (Company.isOctavio())
            this.checkRecordatorios(false, 0);

        // The flag asks checkNewAvisos for its full mode for Level Murcia and Linde. It is always
        // false for other companies on this path.
        int newAvisos = this.checkNewAvisos(Company.isLevelMurcia() || Company.isLinde());
        if (Company.isTodosOperarios())
            this.checkOldAvisos();
        // The full check happens only when Kronolift and the caller forced the sync.
        int newEngrases = this.checkEngrases(Company.isKronolift() && forcedSync);

        int newIncidencias = 0;
        if (!Company.isAso())
            newIncidencias = this.checkNewIncidencias(false);

        int newActas = 0;
        if (Company.hasActas())
            newActas = this.checkNewActas(null, false);
        if (!Company.isPuertas())
            this.checkRecordatorios(false, 0);

        if (Company.isErsce()) {
            this.sendAnomalias();
            this.checkAnomalias(true, 0);
            this.resyncAllAnomaliasPending();
        }
        if (Company.isMecano()) {
            this.sendMaterialesTraspasados();
            this.checkMaterialesTraspasados(false);
        }
        if (Company.hasAsignacionArticulos())
            this.sendMaterialesAlmacen();

        if (Company.isAsvall() || Company.isTeams())
            sendSolicitudesPresupuesto();

        if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco() || Company.isMaber())
            this.syncMandos(false);
        if (Company.isDaber())
            this.resyncAllPendingMandos();

        int newOTs = this.checkOTs(false);
        if (Company.hasExtintoresBW()) {
            sendOTPCIs();
            newOTs += this.checkOTPCIs(false);
        }

        // One broadcast covers all new item kinds. The literal 0 adds nothing to the sum. Any
        // single positive count is enough to trigger it.
        if (newEngrases + newAvisos + newOTs + 0 + newIncidencias + newActas > 0) {
            Intent i = new Intent("com.dorderel.service.NewItemsReceived");
            context.sendBroadcast(i);
        }

        if (!Company.isPuertas()) {
            this.sendTareas();
            this.sendFichajesVehiculo();
            this.sendFotosAparato();
        }
        if (Company.isAsmon())
            this.sendIIM();

        this.sendFichajes();
        if (Company.isAsmon()) {
            this.sendAuditorias();
            this.sendPresencias();
        }

        if (!Company.isPuertas())
            this.checkContactos(null, false, 0);
        if (!Company.isAso())
            this.sendPedidos();
        this.sendFotosRecuperar();
        this.sendFotos();
        this.sendSesiones();
        this.sendAparatos();
        if (Company.isOctavio() || Company.isRpaAutmatismos())
            this.sendCards();
        if (Company.hasGastos())
            this.sendGastos();
        if (!Company.isAso()) {
            this.sendMovimientosStock(false);
            sendCarburante();
        }

        if (Company.isCentral() || Company.isAlapont())
            this.syncStock("");

        if (Company.isLinde()) {
            sendPresupuestos();
            checkPresupuestos(true);
        }

        if (Company.isAtp())
            this.resyncAllPendingOTPCI(-1);

        if (Company.isGopla() || Company.isTeams() || Company.isAsgonza() || Company.isJarama() || Company.isLazaro())
            this.sendDatosTecnicos();

        // Because && binds tighter than ||, the newAvisos == 0 and not-Extinsa and not-Sigma test
        // only gates the first group. Alapont, Arcangel, Serki, Servicon, Magg and Serviates reply
        // regardless of newAvisos.
        if (newAvisos == 0 && !Company.isExtinsa() && !Company.isSigma() || Company.isAlapont() || Company.isArcangel() || Company.isSerki()
                || Company.isServicon() || Company.isMagg() || Company.isServiates())
            this.replyNotificaciones();

        if (newAvisos == 0 && Company.isPhilbert()) {
            replyNotificacionesIncidencias();
        }

        this.checkMessages();
        this.sendMessages();
        this.sendAppLog();
        this.sendRegistroOperarios();
        this.checkNewVersion();

        Log.i(TAG, "Sync ended");
    }

    /**
     * Between 08:00 and 19:00 today, this posts reminders for today's planned engrases that have a
     * scheduled time and no reading yet. Seconds are zeroed, but milliseconds keep the current
     * value. Both bounds are exclusive because after and before are strict. Any exception,
     * including a malformed time, is only logged.
     */
    public void checkNotificacionLazaro() {
        try {
            Calendar calendar = Calendar.getInstance();
            Date ahora = calendar.getTime();
            calendar.set(Calendar.SECOND, 0);

            // Each of these set calls writes back the field's current value. The date stays today,
            // and only the hour, minute and second change.
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)); // year
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)); // month -1
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)); // day
            calendar.set(Calendar.HOUR_OF_DAY, 8); // hour
            calendar.set(Calendar.MINUTE, 0); // minute
            calendar.set(Calendar.SECOND, 0); // second
            Date horaInicio = calendar.getTime();

            // The same calendar is reused. horaInicio was already read as a separate Date, so
            // moving the hour to 19 does not change it.
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)); // year
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)); // month -1
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)); // day
            calendar.set(Calendar.HOUR_OF_DAY, 19); // hour
            calendar.set(Calendar.MINUTE, 0); // minute
            calendar.set(Calendar.SECOND, 0); // second
            Date horaFin = calendar.getTime();

            if (Company.isLazaro()) {
                if (ahora.after(horaInicio) && ahora.before(horaFin)) {
                    List<Engrase> lista = DataContext.getEngrases().getAllActivePlanificadoHoy(DorderelApplication.getCodigoOperario());
                    for (Engrase engrase : lista) {
                        if (engrase.getHoraProgramada() != null && engrase.getFechaLectura() == null) {
                            // The scheduled time must be "H:mm" or "HH:mm". A value without ':' or
                            // with non-numeric parts throws here. The outer catch then ends the
                            // loop, so later engrases are not checked in this run.
                            String[] horaProgramada = engrase.getHoraProgramada().split(":");
                            int hora = Integer.parseInt(horaProgramada[0]);
                            int minuto = Integer.parseInt(horaProgramada[1]);
                            // The first reminder opens one hour before the scheduled time. For
                            // example, "10:30" gives hora - 1 = 9, so it fires from 09:30. The
                            // first-notification date is set only once.
                            if (engrase.getFechaNotificacionPlanificado() == null && isTimeHigherThan(new Date(), hora - 1, minuto)) {
                                engrase.setFechaNotificacionPlanificado(new Date());
                                ViewUtils.notification(context, 7, "Atenci\u00f3n", "Mantenimiento programado " + engrase.getHoraProgramada() + " ," + engrase.getDomicilioAparato());

                                Calendar fechaNotificacion = Calendar.getInstance();
                                fechaNotificacion.add(Calendar.MINUTE, 20);
                                engrase.setFechaNotificacionPlanificadoRepetitiva(fechaNotificacion.getTime());
                                // The next repeat is due 20 minutes after this notification.
                                // Saving the change keeps a later run from posting the first
                                // reminder again.
                                DataContext.getEngrases().update(engrase);
                            } else if (engrase.getFechaNotificacionPlanificadoRepetitiva() == null || engrase.getFechaNotificacionPlanificadoRepetitiva().before(new Date()) && !isTimeHigherThan(new Date(), hora, minuto)) {
                                // repeat the reminder every 20 minutes until the scheduled time
                                Calendar fechaNotificacion = Calendar.getInstance();
                                // This branch runs when no repeat date is stored yet. It also runs
                                // when the repeat date has passed and the scheduled time has not
                                // been reached, because && binds tighter than ||.
                                fechaNotificacion.add(Calendar.MINUTE, 20);
                                engrase.setFechaNotificacionPlanificadoRepetitiva(fechaNotificacion.getTime());
                                ViewUtils.notification(context, 7, "Atenci\u00f3n", "Mantenimiento programado " + engrase.getHoraProgramada() + " ," + engrase.getDomicilioAparato());
                                DataContext.getEngrases().update(engrase);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Replaces the whole local stock table with the remote stock for one warehouse and article. It
     * returns the number of rows stored, or 0 when it skips or fails.
     */
    public int syncStockEpsilonArticuloAlmacen(String codigoAlmacen, String codigoArticulo) {
        try {
            if (StringUtils.isEmpty(codigoAlmacen)) {
                String codigoOperario = DorderelApplication.getCodigoOperario();
                if (StringUtils.isEmpty(codigoOperario))
                    return 0;
                // With no warehouse given, the operator's own warehouse is used. With no operator
                // logged in, nothing is synced.
                codigoAlmacen = DataContext.getUsers().getCodigoAlmacen(codigoOperario);
            }

            // Central, OnLevel, Yelamos and Levagalia may query with an empty warehouse. The
            // request then carries an empty codigoAlmacen.
            if (StringUtils.isEmpty(codigoAlmacen) && !(Company.isCentral() || Company.isOnLevel() || Company.isYelamos() || Company.isLevagalia()))
                return 0;
            Type type = new TypeToken<Collection<Stock>>() {
            }.getType();
            String url = getServiceUrl() + STOCK_CUSTOM_EPSILON_URL + "?codigoAlmacen=" + codigoAlmacen + "&codigoAparato=" + codigoArticulo;
            Collection<Stock> stockEpsilon = getRemoteData(url, type);
            // A null result makes size() throw before deleteAll. In that case the existing stock
            // is left as it was, and 0 is returned.
            this.setRange(stockEpsilon.size());
            RepoStock repoArticulos = DataContext.getStock();
            // Every local stock row is removed first. Rows for other warehouses or articles do not
            // survive this call.
            repoArticulos.deleteAll();
            for (Stock stock : stockEpsilon) {
                repoArticulos.update(stock);
                this.increment();
            }
            return stockEpsilon.size();
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
        return 0;
    }

    /**
     * The reduced sync for autonomous operators: counters, GPS, OTs, photos, messages and logs
     * only.
     */
    public void syncAutonomo() {
        this.syncContadoresParte();
        this.sendGps();
        this.sendOTs();
        this.checkSyncPDA();
        if (this.checkOTs(false) > 0) {
            Intent i = new Intent("com.dorderel.service.NewItemsReceived");
            context.sendBroadcast(i);
        }
        this.sendFotos();
        this.checkMessages();
        this.sendMessages();
        this.sendAppLog();
        this.sendRegistroOperarios();
        this.checkNewVersion();

        Log.i(TAG, "Sync ended");
    }

    /**
     * Full resynchronisation of the master data and pending items. It returns false only when
     * there is no connection. The individual steps report no failure through the result.
     */
    public boolean syncAllForce() {
        if (!this.hasConnection())
            return false;

        this.syncArticulos(null);
        this.syncTiposPlanning();

        if (Company.hasAparatosPaginated())
            this.syncAparatos2();
        else if (Company.isDomingo())
            this.syncAparatos3();
        else
            this.syncAparatos();

        this.syncChecklist(false, 0, 0, null);
        this.checkEngrases(true);
        this.resyncAllPending();
        this.syncContadoresParte();
        this.syncParametros();
        this.syncTipoRecordatorios();
        this.checkRecordatorios(true, 0);
        this.syncZonas();
        this.syncTipoSesiones();
        this.syncConceptos();
        this.syncVehiculos(null);
        this.syncDelegaciones();
        this.syncAverias();

        if (Company.isPrincipat())
            this.syncMotivos();

        this.syncAlmacenes();
        this.checkOTs(true);
        this.resyncAllPendingOTs(-1);
        this.syncProveedores();
        this.syncTareas(-1);
        this.syncStock(null);
        if (Company.hasCuestionarios())
            this.syncCuestionarios();
        this.syncEmpresas();

        if (Company.isMalift())
            this.syncDepartamentos();
        if (Company.hasActas()) {
            this.syncPuntosActas();
            this.checkNewActas(null, false);
        }
        this.resyncAllAvisosPending();
        if (Company.isTodosOperarios())
            this.checkOldAvisos();
        this.checkNewAvisos(true);
        if (Company.isErsce()) {
            this.sendAnomalias();
            this.checkAnomalias(true, 0);
            this.resyncAllAnomaliasPending();
        }

        return true;
    }

    /**
     * The progress listener is optional. Without one, setRange and increment do nothing.
     */
    private void setRange(int range) {
        if (this.onTaskProgressListener != null)
            this.onTaskProgressListener.onSetRange(0, range);
    }

    private void increment() {
        if (this.onTaskProgressListener != null)
            this.onTaskProgressListener.onIncrement();
    }

    /**
     * The credentials are validated locally first, so a user unknown to the local table is
     * rejected before any network call. When online, the server token decides the result. Without
     * a connection, or after a 404 or an exception, users are resynced and local validation
     * decides instead.
     */
    public boolean login(LoginModel loginModel) {
        try {
            RepoUsers repoUsers = DataContext.getUsers();

            List<User> users = repoUsers.getAll(true);
            // An empty local user table is filled first, so the first login can validate.
            if (users.isEmpty()) {
                this.syncUsers();
            }

            loginModel.setImei(DorderelApplication.getIMEI());

            loginModel.setDeviceToken(DorderelApplication.getDeviceToken());

            if (!repoUsers.validate(loginModel.getUserName(), loginModel.getPassword(), (Company.validateIMEI() ? loginModel.getImei() : null))) {
                return false;
            }

            if (this.hasConnection()) {
                try {
                    Gson gson = GsonHelper.createNetGson();
                    String urlString = this.getServiceUrl() + "/Account/Token";
                    RestClient restClient = new RestClient(urlString);
                    String model = gson.toJson(loginModel, LoginModel.class);
                    restClient.AddHeader("Content-type", "application/json");
                    restClient.SetEntity(model);
                    restClient.Execute(RestClient.RequestMethod.POST);
                    int code = restClient.getResponseCode();
                    // Only 404 falls through to the local path. Any other code has its body parsed
                    // as a token response.
                    if (code != 404) {
                        String response = restClient.getResponse();

                        TokenResponseModel responseModel = gson.fromJson(response, TokenResponseModel.class);
                        if (responseModel != null) {
                            // A response without a user name is treated as a rejected login. Local
                            // validation is not retried.
                            if (StringUtils.isEmpty(responseModel.getUserName())) {
                                return false;
                            }

                            boolean hasAccessToken = !StringUtils.isEmpty(responseModel.getAccessToken());
                            if (hasAccessToken)
                                DorderelApplication.setAccessToken(responseModel.getAccessToken());

                            // The lookup uses the name returned by the server. After a user
                            // resync, it uses the name that was typed in.
                            User user = repoUsers.getByUsername(responseModel.getUserName());
                            if (user == null && hasAccessToken) {
                                this.syncUsers();
                                user = repoUsers.getByUsername(loginModel.getUserName());
                            }
                            if (user != null) {
                                // The password and access token returned by the server overwrite
                                // the stored ones.
                                user.setPassword(responseModel.getPassword());
                                user.setAccessToken(responseModel.getAccessToken());
                                repoUsers.update(user);
                            }

                            if (DataContext.getConfig().get() == null) {
                                this.syncConfig();
                            }

                            // Succeeds only when the server issued an access token. A response
                            // with a user name but no token returns false.
                            return hasAccessToken;
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex);
                }
            }
            this.syncUsers();
            return repoUsers.validate(loginModel.getUserName(), loginModel.getPassword(), (Company.validateIMEI() ? loginModel.getImei() : null));
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
        return false;
    }

    /**
     * Replaces the local users with the server list and returns how many were stored. It returns 0
     * on a null result or on failure.
     */
    public int syncUsers() {
        try {
            Type type = new TypeToken<Collection<User>>() {
            }.getType();
            String url = this.getServiceUrl() + USERS_URL;
            Collection<User> collection = getRemoteData(url, type);
            if (collection == null)
                return 0;
            this.setRange(collection.size());
            RepoUsers repoUsers = DataContext.getUsers();

            List<User> users = repoUsers.getAll(false);

            // An empty server list leaves the existing users in place instead of clearing the
            // table.
            if (!collection.isEmpty())
                repoUsers.deleteAll();
            // Tokens are copied by user name from the snapshot taken before deleteAll. Without
            // that, the rows rewritten here would lose their stored tokens.
            for (User user : collection) {

                // keep the access token already stored for this user
                for (User item : users) {
                    if (StringUtils.isEquals(item.getUsername(), user.getUsername())) {
                        user.setAccessToken(item.getAccessToken());
                        break;
                    }
                }

                repoUsers.update(user);
                this.increment();
            }
            return collection.size();
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
        return 0;
    }

    /**
     * Asvall only. It pulls the part-number counters for the logged-in operator. It returns 1
     * whenever a response was parsed, even if no counter changed.
     */
    public int syncContadoresParte() {
        try {
            if (!(Company.isAsvall()))
                return 0;
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return 0;
            RepoUsers repoUsers = DataContext.getUsers();
            User user = repoUsers.getByUsername(codigoOperario);
            if (user == null)
                return 0;

            String url = this.getServiceUrl() + "/Data/Contadores";
            RestClient restClient = new RestClient(url);
            restClient.AddParam("codigoOperario", codigoOperario);
            restClient.Execute(RestClient.RequestMethod.GET);
            String response = restClient.getResponse();
            if (response == null) {
                Log.w(TAG, "null response!");
                return 0;
            }

            // A body that is not a JSON object throws here and is caught below, so 0 is returned.
            JsonObject obj = JsonParser.parseString(response).getAsJsonObject();
            if (obj == null || obj.isJsonNull())
                return 0;

            int count = 0;
            String aviso = getAsString(obj, "numParteAviso");
            String parte = getAsString(obj, "numParteParte");
            // A counter is only ever moved forward. A server value that compares lower or equal
            // keeps the local one.
            if (StringUtils.compare(aviso, user.getNumParteAviso()) > 0) {
                user.setNumParteAviso(aviso);
                count++;
            }
            if (StringUtils.compare(parte, user.getNumParteParte()) > 0) {
                user.setNumParteParte(parte);
                count++;
            }

            // The user is written only when at least one counter advanced.
            if (count > 0)
                repoUsers.update(user);
            return 1;
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
        return 0;
    }



    /**
     * Replaces the local Parametros table with the server list. Local rows are cleared only when
     * the server sends at least one item, so an empty response keeps the old data. If an exception
     * occurs after deleteAll, the rows already removed stay removed, and the method returns 0.
     */
    public int syncParametros() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Parametros";
            Type type = new TypeToken<Collection<Parametro>>() {
            }.getType();
            Collection<Parametro> items = getRemoteData(serviceUrl, type);
            // The progress range equals the number of items received, and increment() runs once
            // per saved item. With 25 items, the range is 25 and it advances 25 times.
            setRange(items.size());
            RepoParametros repo = DataContext.getParametros();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Parametro item : items) {
                repo.update(item);
                increment();
            }
            // The result counts items received, not rows written. It stays 0 on any exception,
            // even if some rows were already stored.
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Same replace-all pattern as syncParametros. An empty list leaves local zones untouched.
     */
    public int syncZonas() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Zonas";
            Type type = new TypeToken<Collection<Zona>>() {
            }.getType();
            Collection<Zona> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoZonas repo = DataContext.getZonas();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Zona item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * The endpoint depends on the company. The default is tipomanualAvisos, and some companies use
     * TipoAsistenciasAparato.
     */
    public int syncTiposAviso() {
        int result = 0;
        try {
            String tiposAvisos = "/Data/tipomanualAvisos";
            if (Company.isPhilbert() ||
                    Company.isDuplex() ||
                    Company.isCamprubi() ||
                    Company.isCamprubiDorderelE() ||
                    Company.isPlamber() ||
                    Company.isBidea() ||
                    Company.isMitopu() ||
                    Company.isOmegaTarraco() ||
                    Company.isFersa())
                tiposAvisos = "/Data/TipoAsistenciasAparato";

            // This check runs after the previous one. If a company matched both, GetTiposAviso
            // wins because it is assigned last.
            if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico())
                tiposAvisos = "/Avisos/GetTiposAviso";

            String serviceUrl = getServiceUrl() + tiposAvisos;
            Type type = new TypeToken<Collection<TipoAviso>>() {
            }.getType();
            Collection<TipoAviso> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoTipoAviso repo = DataContext.getTipoAviso();
            if (!items.isEmpty())
                repo.deleteAll();
            for (TipoAviso item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Parado and conflictivo motives share one repository. deleteAllParados is used here so that
     * syncing parados does not wipe the conflictivo rows, and syncMotivoConflictivo does the
     * reverse.
     */
    public int syncMotivoParado() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/TiposParado";
            Type type = new TypeToken<Collection<MotivoParado>>() {
            }.getType();
            Collection<MotivoParado> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoMotivoParadoConflictivo repo = DataContext.getMotivoParadoConflictivo();
            if (!items.isEmpty())
                repo.deleteAllParados();
            for (MotivoParado item : items) {
                // The numeric codigo becomes the local id. For example, codigo "07" becomes id 7.
                // If codigo is not numeric, the failure is only logged, the item keeps the id it
                // already had, and it is still saved.
                try {
                    item.setId(Integer.parseInt(item.getCodigo()));
                } catch (Exception ex) {
                    Log.w("SyncData", ex);
                }
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Mirror of syncMotivoParado. Only conflictivo rows are cleared, and only when the server
     * returns items.
     */
    public int syncMotivoConflictivo() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/TiposConflictivo";
            Type type = new TypeToken<Collection<MotivoConflictivo>>() {
            }.getType();
            Collection<MotivoConflictivo> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoMotivoParadoConflictivo repo = DataContext.getMotivoParadoConflictivo();
            if (!items.isEmpty())
                repo.deleteAllConflictivos();
            for (MotivoConflictivo item : items) {
                try {
                    // Non-numeric codigo values are logged and skipped for the id assignment. The
                    // item is still stored.
                    item.setId(Integer.parseInt(item.getCodigo()));
                } catch (Exception ex) {
                    Log.w("SyncData", ex);
                }
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for resoluciones. The id is taken from the numeric codigo in the same way as the
     * motive syncs.
     */
    public int syncResolucionesAviso() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/ResolucionesAviso";
            Type type = new TypeToken<Collection<ResolucionAviso>>() {
            }.getType();
            Collection<ResolucionAviso> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoResolucionAviso repo = DataContext.getResolucionAviso();
            if (!items.isEmpty())
                repo.deleteAllResolucionAviso();
            for (ResolucionAviso item : items) {
                try {
                    item.setId(Integer.parseInt(item.getCodigo()));
                } catch (Exception ex) {
                    Log.w("SyncData", ex);
                }
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for efectos. The id is taken from the numeric codigo, and parse failures are
     * logged per item without aborting the loop.
     */
    public int syncEfectosAviso() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/EfectosAviso";
            Type type = new TypeToken<Collection<EfectosAviso>>() {
            }.getType();
            Collection<EfectosAviso> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoEfectoAviso repo = DataContext.getEfectoAviso();
            if (!items.isEmpty())
                repo.deleteAllEfectoAviso();
            for (EfectosAviso item : items) {
                try {
                    item.setId(Integer.parseInt(item.getCodigo()));
                } catch (Exception ex) {
                    Log.w("SyncData", ex);
                }
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Causas are read from the TiposAviso endpoint, not from the one used by syncTiposAviso. The
     * id is taken from the numeric codigo.
     */
    public int syncCausasAviso() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/TiposAviso";
            Type type = new TypeToken<Collection<CausasAviso>>() {
            }.getType();
            Collection<CausasAviso> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoCausaAviso repo = DataContext.getCausaAviso();
            if (!items.isEmpty())
                repo.deleteAllCausaAviso();
            for (CausasAviso item : items) {
                try {
                    item.setId(Integer.parseInt(item.getCodigo()));
                } catch (Exception ex) {
                    Log.w("SyncData", ex);
                }
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for aparato types. The id received from the server is kept as it is.
     */
    public int syncTipoAparato() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/TipoAparato";
            Type type = new TypeToken<Collection<TipoAparato>>() {
            }.getType();
            Collection<TipoAparato> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoTipoAparato repo = DataContext.getTipoAparato();
            if (!items.isEmpty())
                repo.deleteAll();
            for (TipoAparato item : items) {
                try {
                    item.setId(item.getId());
                } catch (Exception ex) {
                    Log.w("SyncData", ex);
                }
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for conceptos. An empty response keeps the local rows.
     */
    public int syncConceptos() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Conceptos";
            Type type = new TypeToken<Collection<Concepto>>() {
            }.getType();
            Collection<Concepto> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoConceptos repo = DataContext.getConceptos();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Concepto item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /* Sincronización de ubicaciones de los artículos */
    public int syncUbicacionesArticulo() {
        // An empty response keeps the existing locations.
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/UbicacionesArticulo";
            Type type = new TypeToken<Collection<UbicacionArticulo>>() {
            }.getType();
            Collection<UbicacionArticulo> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoUbicacionArticulo repo = DataContext.getUbicacionArticulo();
            if (!items.isEmpty())
                repo.deleteAll();
            for (UbicacionArticulo item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for delegaciones. An empty response keeps the local rows.
     */
    public int syncDelegaciones() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Delegaciones";
            Type type = new TypeToken<Collection<Delegacion>>() {
            }.getType();
            Collection<Delegacion> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoDelegaciones repo = DataContext.getDelegaciones();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Delegacion item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Si se pasa el codigo por parametro se elimina el vehiculo con ese
     * codigo y se actualiza con los datos que devuelve el servicio, en caso
     * contrario se eliminan todos los vehiculos y se actualizan con los
     * datos que devuelve el servicio
     */
    public int syncVehiculos(String codigo) {
        // When codigo has text, only that vehicle is requested and replaced. Otherwise the full
        // list replaces all local vehicles.
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Vehiculos" + "/Get";
            // An empty codigo adds no query parameter, so the full list is requested.
            if (!StringUtils.isEmpty(codigo)) {
                serviceUrl += "?codigo=" + codigo;
            }
            Type type = new TypeToken<Collection<Vehiculo>>() {
            }.getType();
            Collection<Vehiculo> items = getRemoteData(serviceUrl, type, true, null);
            // A null response returns 0 before anything local is deleted.
            if (items == null) {
                return result;
            }
            setRange(items.size());
            RepoVehiculos repo = DataContext.getVehiculos();
            // This tests for null, not for empty. A non-null empty codigo calls repo.delete("")
            // and skips deleteAll, even though the full list was requested.
            if (codigo != null) {
                // The vehicle is deleted even when the server returns no items for that codigo, so
                // it disappears locally.
                repo.delete(codigo);
            } else {
                if (!items.isEmpty()) {
                    repo.deleteAll();
                }
            }
            for (Vehiculo item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Unlike most syncs here, a null response is checked. It returns 0 and leaves local empresas
     * intact.
     */
    public int syncEmpresas() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Empresas";
            Type type = new TypeToken<Collection<Empresa>>() {
            }.getType();
            Collection<Empresa> items = getRemoteData(serviceUrl, type);
            if (items == null) {
                return result;
            }
            setRange(items.size());
            RepoEmpresas repo = DataContext.getEmpresas();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Empresa item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * A null response returns 0 without touching local departamentos.
     */
    public int syncDepartamentos() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Departamentos";
            Type type = new TypeToken<Collection<Departamento>>() {
            }.getType();
            Collection<Departamento> items = getRemoteData(serviceUrl, type);
            if (items == null) {
                return result;
            }
            setRange(items.size());
            RepoDepartamentos repo = DataContext.getDepartamentos();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Departamento item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for recordatorio states. An empty response keeps the local rows.
     */
    public int syncEstadoRecordatorios() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/EstadosRecordatorios";
            Type type = new TypeToken<Collection<EstadoRecordatorio>>() {
            }.getType();
            Collection<EstadoRecordatorio> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoEstadoRecordatorio repo = DataContext.getEstadoRecordatorios();
            if (!items.isEmpty())
                repo.deleteAll();
            for (EstadoRecordatorio item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for almacenes. An empty response keeps the local rows.
     */
    public int syncAlmacenes() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Almacenes";
            Type type = new TypeToken<Collection<Almacen>>() {
            }.getType();
            Collection<Almacen> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoAlmacenes repo = DataContext.getAlmacenes();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Almacen item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for negocios. An empty response keeps the local rows.
     */
    public int syncNegocios() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Negocios";
            Type type = new TypeToken<Collection<Negocio>>() {
            }.getType();
            Collection<Negocio> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoNegocios repo = DataContext.getNegocios();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Negocio item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * EmpresaEC rows are stored through the empresas repository. deleteAllEmpresasEC is used here,
     * so syncEmpresas and this method each clear only their own set.
     */
    public int syncEmpresaEC() {
        int result = 0;
        try {
            android.util.Log.i("SyncData", "syncEmpresaEC: Recibiendo datos de FEC");
            String serviceUrl = getServiceUrl() + "/Data/empresasc";
            Type type = new TypeToken<Collection<EmpresaEC>>() {
            }.getType();
            Collection<EmpresaEC> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoEmpresas repo = DataContext.getEmpresas();
            if (!items.isEmpty())
                repo.deleteAllEmpresasEC();
            for (EmpresaEC item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for administradores. An empty response keeps the local rows.
     */
    public int syncAdministradores() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Administradores";
            Type type = new TypeToken<Collection<Administrador>>() {
            }.getType();
            Collection<Administrador> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoAdministrador repo = DataContext.getAdministradores();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Administrador item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for clientes. An empty response keeps the local rows.
     */
    public int syncClientes() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Clientes";
            Type type = new TypeToken<Collection<Cliente>>() {
            }.getType();
            Collection<Cliente> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoCliente repo = DataContext.getClientes();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Cliente item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for remesas. An empty response keeps the local rows.
     */
    public int syncRemesas() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Remesas";
            Type type = new TypeToken<Collection<Remesa>>() {
            }.getType();
            Collection<Remesa> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoRemesa repo = DataContext.getRemesas();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Remesa item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Syncs questionnaire headers first and then their lines. The result counts only headers.
     */
    public int syncCuestionarios() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Cuestionario";
            Type type = new TypeToken<Collection<Cuestionario>>() {
            }.getType();
            // A null response returns 0 before any delete, and the lines are not synced either.
            Collection<Cuestionario> items = getRemoteData(serviceUrl, type, true, null);
            if (items == null) {
                return result;
            }
            setRange(items.size());
            RepoCuestionario repo = DataContext.getCuestionario();
            if (!items.isEmpty()) {
                repo.deleteAll();
            }
            for (Cuestionario item : items) {
                repo.update(item);
                increment();
            }
            // Lines run only after headers were stored without error. The lines method catches its
            // own exceptions, so a failure there does not change this result. It calls setRange
            // again, so the progress restarts for the lines.
            syncLineasCuestionarios();
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replaces all questionnaire lines. It returns nothing, and a null or empty response keeps the
     * existing lines.
     */
    public void syncLineasCuestionarios() {
        try {
            String serviceUrl = getServiceUrl() + "/Data/LineaCuestionario";
            Type type = new TypeToken<Collection<LineaCuestionario>>() {
            }.getType();
            Collection<LineaCuestionario> items = getRemoteData(serviceUrl, type);
            if (items == null) {
                return;
            }
            setRange(items.size());
            RepoCuestionario repo = DataContext.getCuestionario();
            if (!items.isEmpty()) {
                repo.deleteAllLines();
            }
            for (LineaCuestionario item : items) {
                repo.update(item);
                increment();
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    /**
     * Replace-all for technical data template lines. An empty response keeps the local rows.
     */
    public int syncPlantillaDatosTecnicos() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/LineaPlantillaDatosTecnicos";
            Type type = new TypeToken<Collection<LineaPlantillaDatosTecnicos>>() {
            }.getType();
            Collection<LineaPlantillaDatosTecnicos> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoPlantillaDatosTecnicos repo = DataContext.getPlantillasDatosTecnicos();
            if (!items.isEmpty())
                repo.deleteAll();
            for (LineaPlantillaDatosTecnicos item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }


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
                if (OK_RESULT.equals(resp)) {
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
                if (resp != null && resp.startsWith(OK_RESULT_WITH))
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

    
    /**
     * Returns how many cards were received and stored, or 0 when the request fails or throws. The
     * return value cannot tell "nothing new" apart from an error.
     */
    public int syncCards(String id) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            String servicio = getServiceUrl() + "/Cards/Get?";
            servicio += "codigoOperario=" + codigoOperario;
            if (!StringUtils.isEmpty(id)) {
                servicio += "&id=" + id;
            }
            Type listType = new TypeToken<Collection<Card>>(){}.getType();
            Collection<Card> elements = getRemoteData(servicio, listType, true, null);
            // A null result stops here before anything local is deleted, so a failed download
            // never clears the stored cards.
            if (elements == null) {
                return 0;
            }
            
            // For these companies each card may reference an aparato that is not yet on the
            // device. It is fetched before the cards are saved, so that once stored the cards
            // point at a local aparato. Cards with an empty aparato id are skipped.
            if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
                // Importamos Aparato si no existe
                for (Card card : elements) {
                    if (!StringUtils.isEmpty(card.getAparatoId())) {                    
                        if (DataContext.getAparatos().getByCodigoAparato(card.getAparatoId()) == null) {
                            syncAparato(card.getAparatoId(), null);
                        }
                    }
                }
            }

            RepoCards repo = DataContext.getCards();
            // Only a null id means a full refresh, and only then are the active cards wiped before
            // the new ones are written. An empty id also omits the id parameter but keeps the
            // existing cards. A specific id only upserts the returned cards.
            if (id == null) {
                repo.deleteActive();
            }
            for (Card element : elements) {
                repo.update(element);
            }
            // Screens listening for the refresh action are notified only when at least one card
            // arrived. An empty reply does not trigger a redraw, even after the full wipe above.
            if (!elements.isEmpty()) {
                context.sendBroadcast(new Intent("com.dorderel.app.REFRESH_AVISOS"));
            }
            return elements.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }        
    }    
    
    /**
     * Pushes every card with a pending task one by one. A card stops being pending only when the
     * server answers exactly "1". Any other reply, including null, is logged and the card stays
     * pending for the next run.
     */
    public void sendCards() {
        try {
            List<Card> elements = DataContext.getCards().getAllSendingPendingTarea();
            if (!elements.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                String servicio = getServiceUrl() + "/Cards/UpdateTarea";
                RestClient client = new RestClient(servicio);
                client.AddHeader("Content-type", "application/json");
                for (Card element : elements) {
                    String json = gson.toJson(element);
                    // The same client is reused for every card, so it is re-initialised with the
                    // URL before each body is set. This keeps one request from carrying over into
                    // the next.
                    client.Initialize(servicio);
                    client.SetEntity(json);
                    client.Execute(RestClient.RequestMethod.POST);
                    String response = client.getResponse();
                    if (OK_RESULT.equals(response)) {
                        element.setPendienteTraspaso(false);
                        DataContext.getCards().update(element);                        
                    } else {
                        String msg = response;
                        if (msg == null) {
                            msg = "Error sending Card";
                        }
                        Log.e("SyncData", msg);
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex); 
        }
    }

    /**
     * An empty code downloads the variables of all aparatos and replaces the whole local set. A
     * code limits both the download and the deletion to that aparato. Returns the number of
     * variables stored, or 0 on a null reply, an empty array or an error.
     */
    public int syncVariablesTecnicas(String codigoAparato) {
        try {
            String url = getServiceUrl() + "/DatosTecnicos/GetVariables";
            if (!StringUtils.isEmpty(codigoAparato)) {
                url += "?codigoAparato=" + codigoAparato;
            }
            RestClient client = new RestClient(url);
            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            if (response == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }
            JsonArray elements = JsonParser.parseString(response).getAsJsonArray();
            int count = elements.size();
            // An empty array returns before any deletion, so existing variables survive an empty
            // reply.
            if (count == 0) {
                return 0;
            }
            // The progress range is set to the element count, and each stored element advances it
            // by one. For example, 40 variables give a range of 40 and 40 increments.
            setRange(count);
            RepoPlantillaDatosTecnicos repo = DataContext.getPlantillasDatosTecnicos();
            if (StringUtils.isEmpty(codigoAparato)) {
                repo.deleteAllVariables();
            } else {
                repo.deleteVariables(codigoAparato);
            }
            Iterator<JsonElement> it = elements.iterator();
            while (it.hasNext()) {
                // Each element must be a JSON object. A non-object throws, which is caught below
                // after the old variables were already deleted, leaving only the elements stored
                // so far.
                JsonObject elem = it.next().getAsJsonObject();
                VariableTecnicaAparato data = new VariableTecnicaAparato();
                data.setId(getAsInt(elem, "Id"));
                data.setAparatoId(getAsString(elem, "AparatoId"));
                data.setVariableId(getAsString(elem, "VariableId"));
                data.setValor(getAsString(elem, "Valor"));
                data.setObservaciones(getAsString(elem, "Observaciones"));
                repo.updateVariable(data);
                increment();
            }
            return count;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }        
    }     
    
    /**
     * Gopla fetches all four technical data sets, and may then also run one of the branches below.
     * Of those branches, at most one runs, checked in order: Teams first, then Asgonza or Jarama,
     * then Lazaro.
     */
    public void syncDatosTecnicos() {
        if (Company.isGopla()) {
            syncDatosTecnicosAPA(null);
            syncDatosTecnicosCT(null);
            syncDatosTecnicosBT(null);
            syncDatosTecnicosPTA(null);
        }
        if (Company.isTeams()) {
            syncDatosTecnicosTeams(null);
        } else if (Company.isAsgonza() || Company.isJarama()) {
            // Asgonza y Jarama solo envian los datos pendientes
            sendDatosTecnicosAsgonza();
        } else if (Company.isLazaro()) {
            syncDatosTecnicosLazaro(null);
        }
    }
    
    /**
     * A null or empty code replaces the whole local Teams data set, while a code only upserts the
     * returned records. Progress advances once per stored record. Failures are only logged.
     */
    public void syncDatosTecnicosTeams(String codigoAparato) {
        try {
            String servicio = getServiceUrl() + "/DatosTecnicos/GetApaTec";
            if (!StringUtils.isEmpty(codigoAparato)) {
                servicio += "?codigoAparato=" + codigoAparato;
            }            
            Type listType = new TypeToken<Collection<AparatoTecTeams>>(){}.getType();
            Collection<AparatoTecTeams> elements = getRemoteData(servicio, listType);
            RepoDatosTecnicos repo = DataContext.getDatosTecnicos();
            if (StringUtils.isEmpty(codigoAparato)) {
                repo.deleteAllTT();
            }            
            for (AparatoTecTeams element : elements) {
                repo.update(element);
                increment();
            }
            int count = elements.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    } 
    
    /**
     * Same replace-or-upsert rule as the other technical data syncs. Returns the number of records
     * stored, or 0 when an exception is caught.
     */
    public int syncDatosTecnicosAsgonza(String codigoAparato) {
        try {
            String servicio = getServiceUrl() + "/DatosTecnicos/GetApaTecAsgonza";
            if (!StringUtils.isEmpty(codigoAparato)) {
                servicio += "?codigoAparato=" + codigoAparato;
            }            
            Type listType = new TypeToken<Collection<AparatoTecAsgonza>>(){}.getType();
            Collection<AparatoTecAsgonza> elements = getRemoteData(servicio, listType);
            RepoDatosTecnicos repo = DataContext.getDatosTecnicos();
            if (StringUtils.isEmpty(codigoAparato)) {
                repo.deleteAllAsgonza();
            }            
            for (AparatoTecAsgonza element : elements) {
                repo.update(element);
                increment();
            }
            return elements.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }
    }

    public int syncDatosTecnicosLazaro(String codigoAparato) {
        try {
            android.util.Log.i("SyncData", "syncDatosTecnicosLazaro: Recibiendo datos tecnicos Lazaro: " + codigoAparato);
            String servicio = getServiceUrl() + "/DatosTecnicos/GetApaTecLazaro";
            if (!StringUtils.isEmpty(codigoAparato)) {
                servicio += "?codigoAparato=" + codigoAparato;
            }
            Type listType = new TypeToken<Collection<AparatoTecLazaro>>(){}.getType();
            // This overload may return null on failure. That case returns 0 before the Lazaro data
            // is deleted, so a failed download keeps the local copy.
            Collection<AparatoTecLazaro> elements = getRemoteData(servicio, listType, true, null);
            if (elements == null) {
                return 0;
            }
            RepoDatosTecnicos repo = DataContext.getDatosTecnicos();
            if (StringUtils.isEmpty(codigoAparato)) {
                repo.deleteAllLazaro();
            }
            for (AparatoTecLazaro element : elements) {
                repo.update(element);
                increment();
            }
            return elements.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0;
        }
    }
    
    /**
     * Each pending record is posted on its own, and only a "1" reply clears its pending flag
     * before it is saved. Other replies are logged and the record is retried on a later run. An
     * exception stops the remaining records.
     */
    public void sendDatosTecnicosAsgonza() {
        try {
            List<AparatoTecAsgonza> elements = DataContext.getDatosTecnicos().getAllSendingPendingAsgonza();
            if (!elements.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                String servicio = getServiceUrl() + "/DatosTecnicos/UpdateApaTecAsgonza";
                RestClient client = new RestClient(servicio);
                client.AddHeader("Content-type", "application/json");
                for (AparatoTecAsgonza element : elements) {
                    String json = gson.toJson(element);
                    client.Initialize(servicio);
                    client.SetEntity(json);
                    client.Execute(RestClient.RequestMethod.POST);
                    String response = client.getResponse();
                    if (OK_RESULT.equals(response)) {
                        element.setPendienteTraspaso(false);
                        DataContext.getDatosTecnicos().update(element);                        
                    } else {
                        String msg = response;
                        if (msg == null) {
                            msg = "Error sending datos técnicos aparato";
                        }
                        Log.e("SyncData", msg);
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex); 
        }
    }

    /**
     * Same per-record protocol as the Asgonza upload: "1" clears the pending flag, and anything
     * else leaves the record pending.
     */
    public void sendDatosTecnicosLazaro() {
        try {
            android.util.Log.i("SyncData", "sendDatosTecnicosLazaro: Enviando datos tecnicos Lazaro");
            List<AparatoTecLazaro> elements = DataContext.getDatosTecnicos().getAllSendingPendingLazaro();
            if (!elements.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                String servicio = getServiceUrl() + "/DatosTecnicos/UpdateApaLazaro";
                RestClient client = new RestClient(servicio);
                client.AddHeader("Content-type", "application/json");
                for (AparatoTecLazaro element : elements) {
                    String json = gson.toJson(element);
                    client.Initialize(servicio);
                    client.SetEntity(json);
                    client.Execute(RestClient.RequestMethod.POST);
                    String response = client.getResponse();
                    if (OK_RESULT.equals(response)) {
                        element.setPendienteTraspaso(false);
                        DataContext.getDatosTecnicos().update(element);
                    } else {
                        String msg = response;
                        if (msg == null) {
                            msg = "Error sending datos técnicos aparato";
                        }
                        Log.e("SyncData", msg);
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * With no code, all local APA data is deleted before the downloaded records are written.
     * Unlike the Teams and Asgonza syncs, progress is not advanced here.
     */
    public void syncDatosTecnicosAPA(String codigoAparato) {
        try {
            String servicio = getServiceUrl() + "/DatosTecnicos/GetAPA";
            if (!StringUtils.isEmpty(codigoAparato)) {
                servicio += "?codigoAparato=" + codigoAparato;
            }            
            Type listType = new TypeToken<Collection<AparatoTecAPA>>(){}.getType();
            Collection<AparatoTecAPA> elements = getRemoteData(servicio, listType);
            RepoDatosTecnicos repo = DataContext.getDatosTecnicos();
            if (StringUtils.isEmpty(codigoAparato)) {
                repo.deleteAll();
            }            
            for (AparatoTecAPA element : elements) {
                repo.update(element);
            }
            int count = elements.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }
    
    /**
     * With no code, the local CT set is fully replaced. With a code, the returned records are only
     * upserted.
     */
    public void syncDatosTecnicosCT(String codigoAparato) {
        try {
            String servicio = getServiceUrl() + "/DatosTecnicos/GetCT";
            if (!StringUtils.isEmpty(codigoAparato)) {
                servicio += "?codigoAparato=" + codigoAparato;
            }            
            Type listType = new TypeToken<Collection<AparatoTecCT>>(){}.getType();
            Collection<AparatoTecCT> elements = getRemoteData(servicio, listType);
            RepoDatosTecnicos repo = DataContext.getDatosTecnicos();
            if (StringUtils.isEmpty(codigoAparato)) {
                repo.deleteAllCT();
            }            
            for (AparatoTecCT element : elements) {
                repo.update(element);
            }
            int count = elements.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }
    
    /**
     * With no code, the local BT set is fully replaced. With a code, the returned records are only
     * upserted.
     */
    public void syncDatosTecnicosBT(String codigoAparato) {
        try {
            String servicio = getServiceUrl() + "/DatosTecnicos/GetBT";
            if (!StringUtils.isEmpty(codigoAparato)) {
                servicio += "?codigoAparato=" + codigoAparato;
            }            
            Type listType = new TypeToken<Collection<AparatoTecBT>>(){}.getType();
            Collection<AparatoTecBT> elements = getRemoteData(servicio, listType);
            RepoDatosTecnicos repo = DataContext.getDatosTecnicos();
            if (StringUtils.isEmpty(codigoAparato)) {
                repo.deleteAllBT();
            }            
            for (AparatoTecBT element : elements) {
                repo.update(element);
            }
            int count = elements.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }
    
    /**
     * With no code, the local PTA set is fully replaced. With a code, the returned records are
     * only upserted.
     */
    public void syncDatosTecnicosPTA(String codigoAparato) {
        try {
            String servicio = getServiceUrl() + "/DatosTecnicos/GetPTA";
            if (!StringUtils.isEmpty(codigoAparato)) {
                servicio += "?codigoAparato=" + codigoAparato;
            }            
            Type listType = new TypeToken<Collection<AparatoTecPTA>>(){}.getType();
            Collection<AparatoTecPTA> elements = getRemoteData(servicio, listType);
            RepoDatosTecnicos repo = DataContext.getDatosTecnicos();
            if (StringUtils.isEmpty(codigoAparato)) {
                repo.deleteAllPTA();
            }            
            for (AparatoTecPTA element : elements) {
                repo.update(element);
            }
            int count = elements.size();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }        
    } 
    
    /**
     * Returns the server's raw reply text for the given date and current operario. Null means
     * either that no operario is logged in or that the request failed.
     */
    public String getCodigoConcepto(Date fecha) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) {
                return null;
            } else {                
                String url = getServiceUrl() + "/Avisos/GetCodigoConcepto";
                RestClient client = new RestClient(url);
                client.AddParam("fecha", StringUtils.getStringDateTime(fecha));
                client.AddParam("codigoOperario", codigoOperario);
                client.Execute(RestClient.RequestMethod.GET);
                return client.getResponse();                
            }                
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }  
    }
    

    /**
     * Returns the raw server reply about the last greasing of the aparato. Null when no operario
     * is set or on error.
     */
    public String checkUltimoEngraseRealizado(String codAparato) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) {
                return null;
            } else {                  
                String url = getServiceUrl() + "/Aparatos/UltimoEngrase";
                RestClient client = new RestClient(url);
                client.AddParam("codigoAparato", codAparato);
                client.AddParam("codigoOperario", codigoOperario);
                client.Execute(RestClient.RequestMethod.GET);
                return client.getResponse();
            }            
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }           
    }
   
    
    /**
     * Returns the raw reply of the invoice check for the aparato. Null when no operario is set or
     * on error.
     */
    public String checkNumFacturas(String codAparato) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            
            if (codigoOperario == null) {
                return null;
            } else {                
                String url = getServiceUrl() + "/Aparatos/CheckFacturas";
                RestClient client = new RestClient(url);
                client.AddParam("codigoAparato", codAparato);
                client.AddParam("codigoOperario", codigoOperario);
                client.Execute(RestClient.RequestMethod.GET);
                return client.getResponse();
            }            
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }           
    } 
    
    /**
     * The operario code is required to be present but is not sent. Only the aparato code goes to
     * the server.
     */
    public String getNumAcumulados(String codigoAparato) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            
            if (codigoOperario == null) {
                return null;
            } else {                
                String url = getServiceUrl() + "/AVISOS/getNumAcumulados";
                RestClient client = new RestClient(url);
                client.AddParam("codigoAparato", codigoAparato);
                client.Execute(RestClient.RequestMethod.GET);
                return client.getResponse();
            }            
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }    
    }
    
    /**
     * The device's current time is sent as fechaPda, so the server checks against the device
     * clock. Null is returned for a missing operario or any error.
     */
    public String checkHorarioSoren(String codigoOperario, String tipo) {         
        if (codigoOperario == null) {
            return null;
        } else {
            try {
                String url = getServiceUrl() + "/Sesiones/CheckHorarioSoren";
                RestClient client = new RestClient(url);
                client.AddParam("fechaPda", StringUtils.getStringDateTime(new Date()));
                client.AddParam("codigoOperario", codigoOperario);
                client.AddParam("tipo", tipo);
                client.Execute(RestClient.RequestMethod.GET);
                return client.getResponse();
            } catch (Exception ex) {
                Log.w("SyncData", ex);
                return null;
            }                       
        }            
    }
     
    /**
     * The id travels in the query string rather than as a parameter. The raw reply, or null on
     * error, is returned.
     */
    public String setParteRecordatorio(int idRecordatorio) {
        try {
            String url = getServiceUrl() + "/Recordatorios/setForParte?idRecordatorio=" + String.valueOf(idRecordatorio);
            RestClient client = new RestClient(url);
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }
    }
    
    /**
     * Any exception yields "0" without logging. Callers therefore see a failure as the same value
     * the server might return.
     */
    public String checkCalendarioLaboral() {
        try {
            String url = getServiceUrl() + "/Data/CheckCalendarioLaboral";
            RestClient client = new RestClient(url);
            client.AddParam("fechaPda", StringUtils.getStringDateTime(new Date()));
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception ex) {
            return "0";
        }
    }
     
    /**
     * The reply is ignored, so the caller is never told whether the read mark was stored.
     */
    public void markOTAsReaded(int id, String inspector) {
        try {
            String serviceUrl = getServiceUrl() + "/OT/UpdateFechaLectura";
            RestClient client = new RestClient(serviceUrl);
            client.AddParam("idOT", String.valueOf(id));
            client.AddParam("codigoOperario", inspector);
            client.Execute(RestClient.RequestMethod.GET);
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }
        
    /**
     * Returns null for a missing operario, a null reply or an error. Otherwise a session is built
     * from FechaInicio, which stays null when absent, and TipoSesion. The operario code is taken
     * from the argument, not the reply.
     */
    public Sesion SesionActual(String codigoOperario) {
        if (codigoOperario == null) {
            return null;
        }
        try {
            Sesion sesion = null;
            String serviceUrl = getServiceUrl() + "/Sesiones/Actual";
            RestClient client = new RestClient(serviceUrl);
            client.AddParam("codigoOperario", codigoOperario);
            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            if (response != null) {
                JsonObject jobj = JsonParser.parseString(response).getAsJsonObject();
                sesion = new Sesion();
                sesion.setFechaInicio(getAsDate(jobj, "FechaInicio", null));
                sesion.setCodigoOperario(codigoOperario);
                sesion.setTipoSesion(getAsString(jobj, "TipoSesion"));
            }
            return sesion;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }
    }

    /**
     * The date is supplied by the caller, while the operario is read from the application at call
     * time.
     */
    public String checkFinHorarioSoren(Date fechaPda) {
        try {
            String url = getServiceUrl() + "/Sesiones/CheckFinHorarioSoren";
            RestClient client = new RestClient(url);
            client.AddParam("fechaPda", StringUtils.getStringDateTime(fechaPda));
            client.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }       
    }

    /**
     * Returns the raw reply for the order number reservation, or null on error.
     */
    public String checkNumPedido() {
        try {
            String url = getServiceUrl() + "/Pedidos/ReservaNumero";
            RestClient client = new RestClient(url);
            client.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }                
    }
    
    /**
     * Returns the raw reply of the 24h check for the current operario, or null on error.
     */
    public String check24hAlapont() {
        try {
            String url = getServiceUrl() + "/Sesiones/Check24hAlapontNew";
            RestClient client = new RestClient(url);
            client.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }        
    }    

    /**
     * Returns the raw reply with the operario's hours, or null on error.
     */
    public String checkHorasOperario() {
        try {
            String url = getServiceUrl() + "/Sesiones/HorasOperarios2";
            RestClient client = new RestClient(url);
            client.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }        
    }           
    
    /**
     * Returns the raw reply about the next greasing of the aparato. Null when no operario is set
     * or on error.
     */
    public String checkProximoEngrase(String codigoAparato) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) {
                return null;
            } else {                
                String url = getServiceUrl() + "/Aparatos/ProximoEngrase";
                RestClient client = new RestClient(url);
                client.AddParam("codigoAparato", codigoAparato);
                client.AddParam("codigoOperario", codigoOperario);
                client.Execute(RestClient.RequestMethod.GET);
                return client.getResponse();
            }            
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }        
    }
    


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


    /**
     * Static, so checks from any SyncData instance never overlap. Two overlapping runs could both
     * create the same aviso before either one stored it.
     */
    private static final Object lockAvisosCheck = new Object();

    /**
     * Returns how many entries the server sent. For some companies, and only when forceAll is set,
     * it returns a negative code instead: -1 when there is no connection, -2 on a null response,
     * -3 on an exception. In every other failure case it returns 0. An idAviso above 0 restricts
     * the request to that one aviso.
     */
    public int checkNewAvisos(boolean forceAll, int idAviso) {
        int count = 0;
        try {
            synchronized (lockAvisosCheck) {
                String codigoOperario = getCodigoOperarioSync();
                if (codigoOperario != null) {
                    // Only these companies bail out early without a connection. The others go on,
                    // and the request then fails or returns null further down.
                    if (!hasConnection() && forceAll &&
                            (Company.isMacpuarsa() || Company.isUrbil() || Company.isElevan()))
                        return -1;

                    String serviceUrl = getServiceUrl();
                    RestClient rest = new RestClient(serviceUrl + "/Avisos/Get");

                    // Local changes to avisos are sent before a full download. Otherwise the
                    // server's copy would overwrite edits that had not been uploaded yet.
                    if (forceAll)
                        sendAvisos();

                    Log.i(SyncData.class.getSimpleName(), "Comprobando avisos...");

                    rest.AddParam("codigoOperario", codigoOperario);
                    rest.AddParam("forceAll", forceAll ? "true" : "false");

                    if (idAviso > 0)
                        rest.AddParam("id", String.valueOf(idAviso));

                    rest.Execute(RestClient.RequestMethod.GET);
                    String response = rest.getResponse();

                    if (response == null) {
                        Log.w(SyncData.class.getSimpleName(), "null response!");
                        if (forceAll && (Company.isMacpuarsa() || Company.isUrbil()))
                            return -2;
                        return 0;
                    }

                    // Throws if the response is not a JSON array. The catch below turns that into
                    // 0, or -3 for the listed companies on a forced run.
                    JsonArray list = JsonParser.parseString(response).getAsJsonArray();
                    count = list.size();
                    if (count == 0) {
                        // An empty list still counts as a successful sync, so the last-sync time
                        // moves forward.
                        Company.setLastAvisosSync();
                        return 0;
                    }

                    // The operator code read under the lock can differ from the current one if the
                    // user switched while the request was running. In that case every aviso in the
                    // batch is reassigned to the current operator further down.
                    boolean cambioUsuario = false;
                    String codigoOperarioActual = DorderelApplication.getCodigoOperario();
                    if (!StringUtils.isEquals(codigoOperario, codigoOperarioActual))
                        cambioUsuario = true;

                    RepoAvisos reposAvisos = DataContext.getAvisos();
                    RepoAparatos reposAparatos = DataContext.getAparatos();

                    for (JsonElement element : list) {
                        JsonObject row = element.getAsJsonObject();
                        JsonElement elementAviso = row.get("favi");
                        JsonElement elementAparato = row.get("fapa");

                        JsonObject javiso = elementAviso != null && !elementAviso.isJsonNull() ?
                                elementAviso.getAsJsonObject() : null;

                        JsonObject japarato = elementAparato != null && !elementAparato.isJsonNull() ?
                                elementAparato.getAsJsonObject() : null;

                        // "id" and "type" are required. A missing key throws and aborts the rest
                        // of the batch. Entries processed before that point have already been
                        // stored and confirmed.
                        int serverId = row.get("id").getAsInt();
                        int type = row.get("type").getAsInt();

                        String numAviso = getAsString(row, "numaviso");

                        Date fechaRecepcion = getAsDate(javiso, "A_FECREC", "A_HORREC");

                        Aparato aparato = (japarato != null) ?
                                reposAparatos.getByCodigoAparato(getAsString(japarato, "A_COD")) :
                                null;

                        // An explicit "numaviso" on the row wins over the number inside the aviso
                        // object.
                        if (numAviso == null && javiso != null)
                            numAviso = getAsString(javiso, "A_NUMAVI");

                        // The lookup uses both number and reception date. A reused number with a
                        // different date is treated as a different aviso.
                        Aviso aviso = reposAvisos.getByNumAviso(numAviso, fechaRecepcion);

                        // Any type other than 1 means the aviso is removed from this device. Type
                        // 1 with an aviso object means create or update. Type 1 without one
                        // changes nothing, but it is still confirmed below.
                        if (type != 1) {
                            android.util.Log.i(SyncData.class.getSimpleName(), "checkNewAvisos:type " + type);

                            if (aviso != null) {
                                android.util.Log.i(SyncData.class.getSimpleName(), "checkNewAvisos:aviso " + aviso);

                                // Avisos with archived lines are detached from the operator instead of deleted
                                if (reposAvisos.getNumArchivedLines(aviso.getId()) > 0) {
                                    android.util.Log.i(SyncData.class.getSimpleName(), "checkNewAvisos:getNumArchivedLines " + reposAvisos.getNumArchivedLines(aviso.getId()));

                                    // "*" is stored in place of an operator code so the aviso no
                                    // longer matches this operator, while its archived lines are
                                    // kept.
                                    aviso.setCodigoOperario("*");
                                    reposAvisos.update(aviso);
                                } else {
                                    reposAvisos.delete(aviso);
                                }
                            }
                        } else if (javiso != null) {
                            boolean isNew = aviso == null;
                            if (isNew)
                                aviso = new Aviso();

                            aviso.setNumAviso(numAviso);

                            // The server's main operator is taken first. The checks below move the
                            // aviso to this device's operator if it appears as the second, third
                            // or fourth operator. When the company has planning, the
                            // second-operator match is not needed.
                            aviso.setCodigoOperario(getAsString(javiso, "A_CODOPE"));
                            android.util.Log.i(SyncData.class.getSimpleName(),
                                    "checkNewAvisos:getCodigoOperario " + aviso.getCodigoOperario());

                            if (!StringUtils.isEquals(codigoOperario, aviso.getCodigoOperario()) &&
                                    (StringUtils.isEquals(codigoOperario, getAsString(javiso, "A_CODOPE2")) || Company.hasPlanning()))
                                aviso.setCodigoOperario(codigoOperario);

                            else if (!StringUtils.isEquals(codigoOperario, aviso.getCodigoOperario()) && StringUtils.isEquals(codigoOperario, getAsString(javiso, "AX_CODOPE3")))
                                aviso.setCodigoOperario(codigoOperario);

                            else if (!StringUtils.isEquals(codigoOperario, aviso.getCodigoOperario()) && StringUtils.isEquals(codigoOperario, getAsString(javiso, "AX_CODOPE4")))
                                aviso.setCodigoOperario(codigoOperario);

                            if (Company.isAlandalus() && StringUtils.isEquals(DorderelApplication.getCodigoOperario(), "000008"))
                                aviso.setCodigoOperario("000008");

                            // The remaining fields are mapped from server columns. Several
                            // companies read the same setter from a different column or skip it. A
                            // later company-specific line overrides an earlier generic one, so the
                            // order of these assignments matters.
                            aviso.setFechaAviso(fechaRecepcion);
                            aviso.setCodigoAparato(getAsString(javiso, "A_CODAPA"));
                            aviso.setNombreAparato(getAsString(javiso, "A_NOMAPA"));
                            aviso.setDomicilioAparato(getAsString(javiso, "A_DOMAPA"));
                            aviso.setCodigoPostalAparato(getAsString(javiso, "A_DPAPA"));
                            aviso.setPoblacionAparato(getAsString(javiso, "A_POBAPA"));
                            aviso.setReferenciaAparato(getAsString(javiso, "A_REFAPA"));
                            aviso.setPersonaContacto(getAsString(javiso, "A_PERCON"));
                            aviso.setTelefonoContacto(getAsString(javiso, "A_TELCON"));

                            if (Company.isNexoted()) aviso.setTelefonoContacto(getAsString(javiso, "A_TELPERCON"));

                            aviso.setPisoContacto(getAsString(javiso, "A_PIS"));

                            if (Company.isPadilla() || Company.isKarbar() || Company.isReincar())
                                aviso.setPisoContacto(getAsString(javiso, "A_CAR"));

                            aviso.setAtrapamiento(getAsBoolean(javiso, "A_ATR"));
                            aviso.setConflictivo(getAsBoolean(javiso, "A_APACON"));

                            if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isCatalanaGrup() ||
                                    Company.isPuertasSap() || Company.isAlfonsoCirera() || Company.isPortesPac() ||
                                    Company.isPuertasJurado() || Company.isSarek() || Company.isMansergas() ||
                                    Company.isRpaAutmatismos()) {
                                aviso.setUrgente(getAsBoolean(javiso, "A_URG"));
                                aviso.setHoraPrevAsistencia(getAsString(javiso, "A_ASIPRE"));
                            }

                            aviso.setMotivo(getAsString(javiso, "A_MOT"));

                            if (Company.isPrim() || Company.isBeltran() || Company.isAsmon() || Company.isSerki() || Company.isArcangel() ||
                                    Company.isBataller() || Company.isExtinsa() || Company.isDermisa() || Company.isAitana() || Company.isDasan() ||
                                    Company.isSesElevacion() || Company.isBadescu() || Company.isElevador() || Company.isPaneBianco() ||
                                    Company.isGeval() || Company.isTarazona() || Company.isBSE() || Company.isMoovintec() ||
                                    Company.isHerclem() || Company.isEMSI() || Company.isArtel() || Company.isAscel())
                                aviso.setServicio24Horas(getAsBoolean(javiso, "A_24HAVI"));
                            else
                                aviso.setServicio24Horas(getAsBoolean(javiso, "A_24H"));

                            aviso.setTipoAviso(getAsString(javiso, "A_PAR"));

                            if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico() || Company.isEbyp())
                                aviso.setTipoAviso2(getAsString(javiso, "A_TIPAVI2"));

                            aviso.setFestivo(getAsBoolean(javiso, "A_FES"));
                            aviso.setServicio24Horas2(getAsString(javiso, "A_24HSER"));
                            aviso.setCodigoZona(getAsString(javiso, "A_CODZON"));
                            aviso.setPersonaContacto2(getAsString(javiso, "A_PERCON2"));

                            if (Company.isAsmen() || Company.isIngesorWeb() || Company.isAcsa())
                                aviso.setTelefonoContacto2(getAsString(javiso, "A_TEL2"));
                            else if (Company.isElevamon())
                                aviso.setTelefonoContacto2(getAsString(javiso, "A_TELMOV"));
                            else if (Company.isBaseRetec())
                                aviso.setFormaCobro(getAsString(javiso, "A_FORCOB"));
                            else if (Company.isAutomatismosHuelva())
                                aviso.setTelefonoContacto2(getAsString(javiso, "A_MOVCON"));
                            else if (Company.isOmicron() || Company.isElevaris() || Company.isArtel())
                                aviso.setTelefonoContacto2(getAsString(javiso, "A_TELCON2"));
                            else
                                aviso.setTelefonoContacto2(getAsString(javiso, "A_TELPERCON2"));

                            aviso.setPisoContacto2(getAsString(javiso, "A_PIS2"));
                            aviso.setCargoContacto2(getAsString(javiso, "A_CARAUT"));
                            aviso.setAutoriza(getAsBoolean(javiso, "A_AUT"));
                            aviso.setFechaAutorizacion(getAsDate(javiso, "A_FECAUT", "A_HORAUT"));
                            aviso.setIncidenciaAviso(getAsBoolean(javiso, "A_INC"));

                            if (Company.isAbelift()) {
                                aviso.setServicio(getAsBoolean(javiso, "A_SER"));
                                aviso.setTelPersonaContacto(getAsString(javiso, "A_TELPERCON"));
                            } else if (Company.isNexoted())
                                aviso.setTelPersonaContacto(getAsString(javiso, "A_TELPERCON"));
                            else if (Company.isPhilbert() || Company.isValida() || Company.isDepablos()) {
                                aviso.setProcedencia(getAsString(javiso, "A_PROC"));

                                if (Company.isPhilbert() && aparato != null)
                                    aparato.setTecalamin(getAsBoolean(japarato, "A_TEC"));
                            } else if (Company.isElcanLasso())
                                aviso.setObservacionesRevisionEspecial(getAsString(javiso, "A_MUN"));

                            // This depends on procedencia having been set just above. For this
                            // company an incidence is derived from procedencia "I" and replaces
                            // the A_INC value.
                            if (Company.isDepablos())
                                aviso.setIncidenciaAviso(aviso.getProcedencia() != null && aviso.getProcedencia().equals("I"));

                            aviso.setObservacionesAviso(getAsString(javiso, "A_OBSAVI"));

                            // For the listed companies A_SOL replaces A_OBSAVI.
                            if (Company.isPadilla() || Company.isKarbar() || Company.isReincar() || Company.isSerkiERP() || Company.isNeuliftInmape())
                                aviso.setObservacionesAviso(getAsString(javiso, "A_SOL"));

                            else if (Company.isErsce()) {
                                aviso.setRevisionEspecial(getAsBoolean(javiso, "A_AVIESP"));
                                aviso.setObservacionesRevisionEspecial(getAsString(javiso, "A_OBSREVESP"));
                                aviso.setVandalismo(getAsBoolean(javiso, "A_AVIVAN"));
                            }

                            aviso.setCuslla(getAsBoolean(javiso, "A_CUSLLA"));

                            if (Company.isExcelsior())
                                aviso.setFechaAsignacion(getAsDate(javiso, "A_FECASI", "A_HORASI"));
                            else if (Company.isYelamos())
                                aviso.setFechaAutorizacion(getAsDate(javiso, "A_FECBAJ", null));

                            if (Company.isTodosOperarios())
                                aviso.setOpere(getAsString(javiso, "A_OPERE"));

                            if (Company.isOnLevel())
                                aviso.setInspeccion(getAsBoolean(javiso, "A_INS"));
                            else if (Company.isAPM()) {
                                aviso.setMedio(getAsString(javiso, "A_MEDIO"));
                                // For this company the second-contact fields are reused to hold
                                // A_CARCON and A_OBSINT.
                                aviso.setPersonaContacto2(getAsString(javiso, "A_CARCON"));
                                aviso.setCargoContacto2(getAsString(javiso, "A_OBSINT"));
                            } else if (Company.isKeyLift())
                                aviso.setCuslla(getAsBoolean(javiso, "A_NOMATPRE"));
                            else if (Company.isMalift()) {
                                aviso.setRevisionEspecial(getAsBoolean(javiso, "A_AVIESP"));
                                aviso.setInspeccion(getAsBoolean(javiso, "A_INS"));
                            } else if (Company.isMitopu())
                                aviso.setFechaAsistencia(getAsDate(javiso, "A_FECASIS", null));
                            else if (Company.isMoncayo())
                                aviso.setMedio(getAsString(javiso, "A_MEDIO"));
                            else if (Company.isGeXXI())
                                aviso.setMedio(getAsString(javiso, "A_OBSTECPDA"));

                            if (Company.isBaseBertako()) aviso.setApaRep(getAsBoolean(javiso, "A_APAREP"));

                            String estadoAnimo = getAsString(javiso, "A_ESTANI");

                            if (Company.isGeXXI())
                                aviso.setEstadoAnimo(estadoAnimo);
                            else if (Company.isBidea() || Company.isMitopu()) {
                                aviso.setEstadoAnimo(getAsString(javiso, "A_CODAVE7"));
                            } else {
                                // Single-letter moods are expanded to text. Any other value leaves
                                // the stored mood unchanged.
                                if (StringUtils.isEquals(estadoAnimo, "N"))
                                    aviso.setEstadoAnimo("Normal");
                                else if (StringUtils.isEquals(estadoAnimo, "M"))
                                    aviso.setEstadoAnimo("Molesto");
                                else if (StringUtils.isEquals(estadoAnimo, "E"))
                                    aviso.setEstadoAnimo("Enfadado");
                            }

                            if (Company.isPadilla() || Company.isKarbar() || Company.isReincar())
                                aviso.setNoSeguroAparato(getAsBoolean(javiso, "A_NOSEGAPA"));
                            else if (Company.isAndes() || Company.isPlenoVivir())
                                aviso.setReincidente(getAsBoolean(javiso, "A_REINCIDENTE"));

                            aviso.setTipoEmpresa(getAsString(javiso, "A_TIPEMP"));

                            // This runs after all operator rules. A user switch, or an empty code,
                            // always ends with the current operator.
                            if (cambioUsuario || StringUtils.isEmpty(aviso.getCodigoOperario()))
                                aviso.setCodigoOperario(codigoOperarioActual);

                            Date fechaSolucion = getAsDate(javiso, "A_FECSOL", "A_HORSOL");

                            // A finished aviso keeps its local end date while it has finalized lines
                            if (!forceAll && aviso.getFechaFin() != null && idAviso <= 0) {
                                if (aviso.getFechaFin() != null) {
                                    if (!reposAvisos.HasFinalizedLines(aviso.getId()))
                                        aviso.setFechaFin(fechaSolucion);
                                }
                            } else
                                aviso.setFechaFin(fechaSolucion);

                            if (Company.isOnLevel()) {
                                android.util.Log.i(SyncData.class.getSimpleName(), "checkNewAvisos: actualizando fecha lectura");
                                aviso.setFechaLectura(getAsDate(javiso, "A_FECLEC", null));
                            } else if (!isNew && aviso.getFechaFin() == null && aviso.getFechaLectura() != null) {
                                android.util.Log.i(SyncData.class.getSimpleName(), "checkNewAvisos: actualizando fecha lectura");
                                Date fechaLectura = getAsDate(javiso, "A_FECLEC", null);
                                if (fechaLectura != null) {
                                    long diferenciaSegundos = Math.abs(fechaLectura.getTime() - aviso.getFechaLectura().getTime());
                                    if (diferenciaSegundos > 60 * 1000)
                                        aviso.setFechaLectura(null);
                                }
                            }

                            // This runs after the block above, so these companies always take the
                            // server's read date as it is.
                            if (Company.isSerkiERP() || Company.isAcsa())
                                aviso.setFechaLectura(getAsDate(javiso, "A_FECLEC", null));

                            // Known two-letter codes are expanded to "code - label". Unknown codes
                            // are stored unchanged, and null stays null.
                            String strType = getAsString(javiso, "A_TIP");
                            if (strType != null) {
                                switch (strType) {
                                    case "HN": {
                                        strType = "HN - Horario Normal";
                                        break;
                                    }
                                    case "24": {
                                        strType = "24 - 24 Horas";
                                        break;
                                    }
                                    case "SA": {
                                        strType = "SA - Sábados";
                                        break;
                                    }
                                    case "DO": {
                                        strType = "DO - Domingos";
                                        break;
                                    }
                                    case "FE": {
                                        strType = "FE - Festivos";
                                        break;
                                    }
                                }
                            }
                            aviso.setTipoAvisoList(strType);

                            if (Company.isSarek())
                                aviso.setId2(getAsString(javiso, "A_ID"));
                            else
                                aviso.setId2(getAsString(javiso, "AX_ID"));

                            aviso.setPrioridad(getAsString(javiso, "AX_URGENTE"));
                            aviso.setPrioritario(getAsBoolean(javiso, "A_PRI"));
                            aviso.setTipoDescripcion(getAsString(javiso, "A_TIPAVI"));
                            aviso.setEstado(getAsString(javiso, "AX_EST"));

                            // For this company the A_TIPO column overrides the type list set from
                            // A_TIP.
                            if (Company.isEbyp()) aviso.setTipoAvisoList(getAsString(javiso, "A_TIPO"));

                            if (Company.isAL2Gruas())
                                aviso.setCodigoAveria(getAsString(javiso, "A_TIPAVI"));
                            else
                                aviso.setCodigoAveria(getAsString(javiso, "A_CODAVE1"));

                            aviso.setCodigoAveria2(getAsString(javiso, "A_CODAVE2"));
                            // AX_ID fills both id2 (except for Sarek) and codigoAveria3.
                            aviso.setCodigoAveria3(getAsString(javiso, "AX_ID"));

                            if (Company.isCoinsa()) {
                                aviso.setCodigoUsuario(getAsString(javiso, "A_CODUSU"));

                                // Known user codes are mapped to display names. Any other code
                                // leaves the name unset.
                                if (aviso.getCodigoUsuario() != null) {
                                    switch (aviso.getCodigoUsuario()) {
                                        case "0001":
                                            aviso.setNombreUsuario("SUPERVISOR");
                                            break;
                                        case "0002":
                                            aviso.setNombreUsuario("ELENA");
                                            break;
                                        case "0003":
                                            aviso.setNombreUsuario("ROSARIO");
                                            break;
                                        case "0004":
                                            aviso.setNombreUsuario("ANDRES");
                                            break;
                                        case "0005":
                                            aviso.setNombreUsuario("PAULA");
                                            break;
                                        case "0006":
                                            aviso.setNombreUsuario("RAUL");
                                            break;
                                        case "0007":
                                            aviso.setNombreUsuario("MARCOS");
                                            break;
                                        case "0008":
                                            aviso.setNombreUsuario("ALMACEN - TOMAS");
                                            break;
                                        case "0009":
                                            aviso.setNombreUsuario("PEDRO ANTONIO");
                                            break;
                                        case "9000":
                                            aviso.setNombreUsuario("CALL CENTER");
                                            break;
                                        case "admin":
                                            aviso.setNombreUsuario("Administrador");
                                            break;
                                        case "dorderel":
                                            aviso.setNombreUsuario("Example Software");
                                            break;
                                        case "coinsa":
                                            aviso.setNombreUsuario("example");
                                            break;
                                    }
                                }
                            }

                            if (Company.isEnier() || Company.isPortesFernandez() || Company.isIntegramatic() ||
                                    Company.isCatalanaGrup() || Company.isPuertasSap() || Company.isAlfonsoCirera() ||
                                    Company.isPortesPac() || Company.isPuertasJurado() || Company.isSarek() ||
                                    Company.isMansergas() || Company.isRpaAutmatismos())
                                aviso.setGarantia(getAsBoolean(javiso, "A_GAR"));

                            // Runs after setTipoDescripcion, so known codes are replaced by their
                            // descriptions. Unknown codes stay as sent.
                            if (Company.isBataller() && aviso.getTipoDescripcion() != null) {
                                switch (aviso.getTipoDescripcion()) {
                                    case "0001":
                                        aviso.setTipoDescripcion("PARADO");
                                        break;
                                    case "0002":
                                        aviso.setTipoDescripcion("ATRAPAMIENTO");
                                        break;
                                    case "0003":
                                        aviso.setTipoDescripcion("SIN LUZ EN CABINA");
                                        break;
                                    case "0004":
                                        aviso.setTipoDescripcion("RUIDO DURANTE EL RECORRIDO");
                                        break;
                                    case "0005":
                                        aviso.setTipoDescripcion("PARADA DESPUES DE TORMENTA");
                                        break;
                                    case "0006":
                                        aviso.setTipoDescripcion("INCIDENCIA DE PUERTAS");
                                        break;
                                    case "0007":
                                        aviso.setTipoDescripcion("RECORDATORIO");
                                        break;
                                    case "0008":
                                        aviso.setTipoDescripcion("ESTA CAYENDO AGUA POR EL HUECO");
                                        break;
                                    case "0009":
                                        aviso.setTipoDescripcion("INCIDENCIA LLAVES");
                                        break;
                                    case "0010":
                                        aviso.setTipoDescripcion("INCIDENCIA BOTONERA DENTRO CABINA");
                                        break;
                                    case "0011":
                                        aviso.setTipoDescripcion("INCIDENCIA BOTONES EXTERIORES");
                                        break;
                                    case "0012":
                                        aviso.setTipoDescripcion("INCIDENCIA LUZ");
                                        break;
                                    case "0013":
                                        aviso.setTipoDescripcion("CAIDA OBJECTO AL FOSO");
                                        break;
                                    case "0014":
                                        aviso.setTipoDescripcion("LENTO EN RECORRIDO");
                                        break;
                                    case "0015":
                                        aviso.setTipoDescripcion("INCIDENCIA CRISTAL PUERTA");
                                        break;
                                    case "0016":
                                        aviso.setTipoDescripcion("DESNIVELADO");
                                        break;
                                }
                            }

                            aviso.setSituacion(getAsString(javiso, "A_SUSTPIEZ"));

                            if (Company.isSetel()) {
                                aviso.setInspeccion(getAsBoolean(javiso, "A_RES24h"));
                                aviso.setGarantia(getAsBoolean(javiso, "A_FES"));
                            } else if (Company.isAbelift()) {
                                aviso.setReferenciaAviso(getAsString(javiso, "A_REFAVI"));
                            } else if (Company.isHispalis()) {
                                aviso.setOtAssaAbloy(getAsString(javiso, "A_OTASSABLOY"));
                            }

                            JsonArray llamadas = getAsArray(row, "llamadas");
                            if (llamadas != null) {
                                RepoComunicado reposComunicados = DataContext.getComunicados();

                                // Each entry in llamadas becomes a Comunicado matched by L_ID, and
                                // is inserted or updated. A missing L_ID key is passed to getAsInt
                                // as it is.
                                for (JsonElement elementLlamada : llamadas) {
                                    JsonObject jcomunicado = elementLlamada.getAsJsonObject();

                                    Comunicado comunicado = reposComunicados.getByIdDorderel(getAsInt(jcomunicado, "L_ID"));
                                    if (comunicado == null)
                                        comunicado = new Comunicado();

                                    comunicado.setIdDorderel(getAsInt(jcomunicado, "L_ID"));
                                    comunicado.setIdAviso(getAsInt(jcomunicado, "L_IDAVI"));
                                    comunicado.setNombre(getAsString(jcomunicado, "L_NOM"));
                                    comunicado.setPiso(getAsString(jcomunicado, "L_PISO"));
                                    comunicado.setMotivo(getAsString(jcomunicado, "L_OBS"));
                                    comunicado.setTelefono(getAsString(jcomunicado, "L_TEL"));
                                    comunicado.setFecha(getAsString(jcomunicado, "L_FEC"));
                                    comunicado.setHora(getAsString(jcomunicado, "L_HOR"));
                                    comunicado.setNumAviso(aviso.getNumAviso());

                                    reposComunicados.update(comunicado);

                                    // Call notifications are only raised for avisos that already
                                    // existed. A new aviso gets the single notification further
                                    // down instead.
                                    if (!isNew)
                                        createNotificationLlamada(aviso, comunicado);
                                }
                            }

                            if (Company.isMalift())
                                aviso.setPreferencial(getAsBoolean(javiso, "A_PREF"));

                            // The aviso is saved before the confirmation is sent, so the clientId
                            // sent below is its local id.
                            reposAvisos.update(aviso);

                            if (aparato != null)
                                reposAparatos.update(aparato);

                            // New avisos always notify. Some companies also notify on updates
                            // while the aviso is still unread.
                            if (isNew)
                                createNotification(aviso);
                            else if ((Company.isAsvall() || Company.isHispalis()) && aviso.getFechaLectura() == null)
                                createNotification(aviso);
                            else if (Company.isPhilbert() && aparato != null)
                                createNotificationPhilbert(aviso, aparato);
                        }

                        // Confirm to the server that this entry was processed
                        rest.Initialize(serviceUrl + "/Avisos/Check");
                        rest.AddParam("serverId", String.valueOf(serverId));
                        // -99 marks entries that produced no local aviso, such as a delete of an
                        // aviso the device never had, or type 1 without an aviso object.
                        rest.AddParam("clientId", (aviso != null) ? String.valueOf(aviso.getId()) : "-99");

                        if (Company.isSorecar() || Company.isElcanLasso() || Company.isTeams() || Company.isQascensores())
                            rest.AddParam("codigoOperario", codigoOperarioActual);

                        // One POST is sent per entry, even for entries where nothing changed
                        // locally.
                        rest.Execute(RestClient.RequestMethod.POST);

                        // After each aviso, the equipment and contacts of its aparato are brought
                        // up to date. This happens even for avisos that were just deleted here.
                        if (aviso != null) {
                            sendAparatos();
                            syncAparato(aviso.getCodigoAparato(), null);
                            checkContactos(aviso.getCodigoAparato(), false, 0);
                        }
                    }

                    Company.setLastAvisosSync();
                    // This runs once after the whole batch. Duplicates created within the batch
                    // are cleaned here, not inside the loop.
                    reposAvisos.deleteAvisosRepetidos();
                }
            }
            return count;
        } catch (Exception ex) {
            // Any failure, including a JSON or parse error part way through, ends up here. Entries
            // already processed keep their changes, and the last-sync time is not updated.
            Log.e(SyncData.class.getSimpleName(), ex);

            if (forceAll && (Company.isMacpuarsa() || Company.isUrbil()))
                return -3;

            // Notification id 14 is reused, so repeated errors replace a single notification
            // instead of piling up.
            if (Company.isUrbil())
                ViewUtils.notification(context, NEW_NOSYNC_NOTIFICATION, "Error descargando avisos",
                        "Revise sincronización. Error: " + ex.getMessage());

            return 0;
        }
    }


    public int checkNewAtrapamientos(boolean forceAll) {
        int result = 0;
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            // Returning -1 lets callers tell "no connection" apart from "nothing new" (0). On any
            // exception the method returns 0.
            if (!this.hasConnection()){
                return -1;
            }

            RestClient restClient;
            String serviceUrl = this.getServiceUrl();
            String currentMethod = "/Atrapamientos/Get";
            restClient = new RestClient(serviceUrl + currentMethod);

            // A full refresh first sends the pending avisos, so local changes reach the server
            // before its state is pulled.
            if (forceAll)
                sendAvisos();

            Log.i("SyncData", "Comprobando atrapamientos...");

            restClient.AddParam("codigoOperario", codigoOperario);
            restClient.AddParam("forceAll", forceAll ? "true" : "false");
            restClient.Execute(RestClient.RequestMethod.GET);
            String response = restClient.getResponse();
            // A null response gives 0, the same result as an empty list.
            if (response == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }

            // Parse the JSON
            JsonElement jelement = JsonParser.parseString(response);
            JsonArray jArray = jelement.getAsJsonArray();
            int total = jArray.size();
            if (total == 0) {
                result = 0;
            } else {
                // The result counts every entry, deletions and skipped entries included, not only
                // the records added.
                result = total;
                RepoAtrapamientos atrapamientosRepo = DataContext.getAtrapamientos();
                for (JsonElement j2element : jArray) {
                    JsonObject jo = j2element.getAsJsonObject();
                    JsonElement jface = jo.get("favi");
                    JsonObject faviObj = null;
                    if (jface != null && !jface.isJsonNull())
                        faviObj = jface.getAsJsonObject();

                    // "id" identifies the server-side queue entry and is echoed back as serverId.
                    // "type" 1 means new, and any other value is treated as a deletion.
                    int idFavi = jo.get("id").getAsInt();
                    int favType = jo.get("type").getAsInt();

                    // "numatr" wins when present. A_NUMATRAPA in the "favi" object is only the
                    // fallback.
                    String idAtrapamiento = getAsString(jo, "numatr");
                    Date fechaRecepcion = getAsDate(faviObj, "A_FECREC", "A_HORREC");
                    if (idAtrapamiento == null)
                        idAtrapamiento = getAsString(faviObj, "A_NUMATRAPA");

                    // The lookup key uses the reception date as well as the number, so the same
                    // number with a different reception date is treated as a different record.
                    Atrapamiento atrapamiento = atrapamientosRepo.getByNumAtrapamiento(idAtrapamiento, fechaRecepcion);
                    boolean addItem = false;
                    // A type 1 entry without a "favi" object stores nothing, but it is still
                    // acknowledged below with the existing record's id or "-99".
                    if (favType == 1) { // NEW ITEM
                        if (faviObj != null) {
                            addItem = (atrapamiento == null);
                            if (addItem)
                                atrapamiento = new Atrapamiento();

                            atrapamiento.setNumAtrapamiento(idAtrapamiento);
                            atrapamiento.setCodigoOperario(getAsString(faviObj, "A_CODOPE"));
                            atrapamiento.setFechaRecepcion(fechaRecepcion);
                            atrapamiento.setCodigoAparato(getAsString(faviObj, "A_CODAPA"));
                            atrapamiento.setNombreAparato(getAsString(faviObj, "A_NOMAPA"));
                            atrapamiento.setDomicilioAparato(getAsString(faviObj, "A_DOMAPA"));
                            atrapamiento.setCodigoPostalAparato(getAsString(faviObj, "A_DPAPA"));
                            atrapamiento.setPoblacionAparato(getAsString(faviObj, "A_POBAPA"));
                            atrapamiento.setReferenciaAparato(getAsString(faviObj, "A_REFAPA"));
                            atrapamiento.setNumIncidenciaMetro(getAsString(faviObj, "A_ATRAPAMF"));
                            atrapamiento.setObservaciones(getAsString(faviObj, "A_DESATRAPA"));
                            atrapamiento.setFechaLlegada(getAsDate(faviObj, "A_FECLLEG", "A_HORLLEG"));
                            atrapamiento.setFechaFin(getAsDate(faviObj, "A_FECFINRES", "A_HORFINRES"));

                            // sync codigo aparato
                            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(atrapamiento.getCodigoAparato());
                            if (aparato == null) {
                                syncAparato(atrapamiento.getCodigoAparato(), null);
                                aparato = DataContext.getAparatos().getByCodigoAparato(atrapamiento.getCodigoAparato());
                            }
                            // Local equipment data overrides the address fields set above, and it
                            // also fills station, line, number and lot from equipment fields with
                            // other names.
                            if (aparato != null) {
                                atrapamiento.setNombreAparato(aparato.getNombreAparato());
                                atrapamiento.setDomicilioAparato(aparato.getDomicilioAparato());
                                atrapamiento.setCodigoPostalAparato(aparato.getCodigoPostalAparato());
                                atrapamiento.setPoblacionAparato(aparato.getPoblacionAparato());
                                atrapamiento.setReferenciaAparato(aparato.getReferenciaAparato());
                                atrapamiento.setRae(aparato.getNumRAE());
                                atrapamiento.setEstacion(aparato.getGrupoTractor());
                                atrapamiento.setLinea(aparato.getGuiasCabina());
                                atrapamiento.setNumAparato(aparato.getTipoSuspension());
                                atrapamiento.setLote(aparato.getGuiasContrapeso());
                            }

                            atrapamientosRepo.update(atrapamiento);
                            // Only newly created records raise a notification. Updates are stored
                            // without one.
                            if (addItem)
                                createNotification(atrapamiento);
                        }
                    }
                    else {// DELETED ITEM
                        if (atrapamiento != null)
                            atrapamientosRepo.delete(atrapamiento);
                    }

                    // The server is told about every entry it sent, including deletions and type 1
                    // entries without a "favi" object; "-99" stands for no local record, for
                    // example a deletion of a record this device never had.
                    restClient.Initialize(serviceUrl + "/Atrapamientos/Check");
                    restClient.AddParam("serverId", String.valueOf(idFavi));
                    restClient.AddParam("clientId", atrapamiento != null ? String.valueOf(atrapamiento.getId()) : "-99");
                    restClient.Execute(RestClient.RequestMethod.POST);
                }
            }
        }
        catch (Exception ex)
        {
            Log.w("SyncData", ex);
            result = 0;
        }
        return result;
    }

    public int checkNewSupervisiones(boolean forceAll) {
        int result = 0;
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            // This method skips when there is no operator code, unlike checkNewAtrapamientos,
            // which checks the connection instead.
            if (codigoOperario == null)
                return result;

            RestClient restClient;
            String serviceUrl = this.getServiceUrl();
            String currentMethod = "/Supervisiones/Get";
            restClient = new RestClient(serviceUrl + currentMethod);

            Log.i("SyncData", "Comprobando Supervisiones Aparato...");
            restClient.AddParam("codigoOperario", codigoOperario);
            restClient.AddParam("forceAll", forceAll ? "true" : "false");
            restClient.Execute(RestClient.RequestMethod.GET);
            String response = restClient.getResponse();
            if (response == null) {
                Log.w("SyncData", "null response!");
                return result;
            }

            // Parse the JSON
            JsonElement jelement = JsonParser.parseString(response);
            JsonArray jArray = jelement.getAsJsonArray();
            int total = jArray.size();
            if (total == 0) {
                result = 0;
            } else {
                // The progress range is set to the number of entries, and increment() runs once
                // per entry, deletions included.
                setRange(total);
                RepoMantenimientoPlus mantenimientosRepo = DataContext.getMantenimientosPlus();
                String currentOperario = DorderelApplication.getCodigoOperario();
                if (forceAll)
                    mantenimientosRepo.deleteAllActive(currentOperario);
                int totalNewItems = 0;
                for (JsonElement j2element : jArray) {
                    JsonObject jo = j2element.getAsJsonObject();
                    int idFavi = jo.get("id").getAsInt();
                    int favType = jo.get("type").getAsInt();
                    int idEng = jo.get("idEng").getAsInt();

                    // Records are matched by idEng, the supervision id, not by the queue entry id.
                    MantenimientoPlus mantenimientoPlus = mantenimientosRepo.getByIdSupervision(idEng);
                    if (favType == 1 || favType == 2) { // NEW ITEM or UPDATED ITEM
                        JsonElement jface = jo.get("feng");
                        JsonObject engObj = null;
                        if (jface != null && !jface.isJsonNull())
                            engObj = jface.getAsJsonObject();

                        if (engObj != null) {
                            if (mantenimientoPlus == null) mantenimientoPlus = new MantenimientoPlus();
                            mantenimientoPlus.setIdSupervision(idEng);
                            mantenimientoPlus.setEjercicio(getAsInt(engObj, "L_EJEENG"));
                            mantenimientoPlus.setMes(getAsInt(engObj, "L_MESENG"));
                            mantenimientoPlus.setCodigoOperario(currentOperario);
                            mantenimientoPlus.setCodigoAparato(getAsString(engObj, "L_CODAPA"));
                            mantenimientoPlus.setNombreAparato(getAsString(engObj, "L_NOMAPA"));
                            mantenimientoPlus.setDomicilioAparato(getAsString(engObj, "L_DOMAPA"));
                            mantenimientoPlus.setCodigoPostalAparato(getAsString(engObj, "L_DPAPA"));
                            mantenimientoPlus.setPoblacionAparato(getAsString(engObj, "L_POBAPA"));
                            mantenimientoPlus.setReferenciaAparato(getAsString(engObj, "L_REFAPA"));
                            mantenimientoPlus.setPersonaContacto(getAsString(engObj, "L_NOMCON"));
                            mantenimientoPlus.setTelefonoContacto(getAsString(engObj, "L_TELCON"));
                            mantenimientoPlus.setPisoContacto(getAsString(engObj, "L_PISCON"));
                            // The entry type (1 new, 2 updated) is stored as the registration
                            // type.
                            mantenimientoPlus.setTipoAlta(favType);
                            mantenimientoPlus.setTipoAparato(getAsString(engObj, "L_TIPAPA"));
                            mantenimientoPlus.setCodigoZona(getAsString(engObj, "L_CODZON"));
                            mantenimientoPlus.setFechaProximaSupervision(getAsDate(engObj, "L_FECPROENG", null));

                            mantenimientosRepo.update(mantenimientoPlus);
                        }
                        // Types 1 and 2 are counted even when "feng" is absent and nothing is
                        // stored, so the notification count and the returned value can exceed what
                        // was saved.
                        totalNewItems++;
                    } else {// DELETED ITEM
                        if (mantenimientoPlus != null)
                            mantenimientosRepo.delete(mantenimientoPlus);
                    }

                    restClient.Initialize(serviceUrl + "/Supervisiones/Check");
                    restClient.AddParam("serverId", String.valueOf(idFavi));
                    restClient.AddParam("clientId", mantenimientoPlus != null ? String.valueOf(mantenimientoPlus.getId()) : "-99");
                    restClient.Execute(RestClient.RequestMethod.POST);

                    increment();
                }

                if (totalNewItems > 0)
                    createNotification(totalNewItems, false);
                result = totalNewItems;
            }
        }
        catch (Exception ex)
        {
            Log.w("SyncData", ex);
            result = 0;
        }
        return result;
    }

    public int checkNewMantenimientoPlus(String idAviso) {
        int result = 0;
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return result;

            RestClient restClient;
            String serviceUrl = this.getServiceUrl();
            String currentMethod = "/MantenimientoPlus/Get";
            restClient = new RestClient(serviceUrl + currentMethod);

            Log.i("SyncData", "Comprobando Mantenimientos Plus...");
            restClient.AddParam("codigoOperario", codigoOperario);
            // Without idAviso the server is asked for all of the operator's items; with it, only
            // that item is requested.
            if (!StringUtils.isEmpty(idAviso))
                restClient.AddParam("idMantenimiento", idAviso);
            restClient.Execute(RestClient.RequestMethod.GET);
            String response = restClient.getResponse();
            if (response == null) {
                Log.w("SyncData", "null response!");
                return result;
            }

            // Parse the JSON
            JsonElement jelement = JsonParser.parseString(response);
            JsonArray jArray = jelement.getAsJsonArray();
            int total = jArray.size();
            if (total == 0) {
                result = 0;
            } else {
                result = total;
                setRange(total);
                RepoMantenimientoPlus mantenimientosRepo = DataContext.getMantenimientosPlus();
                for (JsonElement j2element : jArray) {
                    JsonObject jo = j2element.getAsJsonObject();
                    // Records are matched on A_ID. If A_ID is missing, getAsInt's value for an
                    // absent field is used as the key.
                    MantenimientoPlus mantenimientoPlus = mantenimientosRepo.getByIdDorderel(getAsInt(jo, "A_ID"));
                    boolean addItem = (mantenimientoPlus == null);
                    if (addItem)
                        mantenimientoPlus = new MantenimientoPlus();
                    mantenimientoPlus.setIdDorderel(getAsInt(jo, "A_ID"));
                    mantenimientoPlus.setNumAviso(getAsString(jo, "A_NUMAVI"));
                    mantenimientoPlus.setCodigoOperario(getAsString(jo, "A_CODOPE"));
                    mantenimientoPlus.setFechaAviso(getAsDate(jo, "A_FECREC", "A_HORREC"));
                    mantenimientoPlus.setCodigoAparato(getAsString(jo, "A_CODAPA"));
                    mantenimientoPlus.setNombreAparato(getAsString(jo, "A_NOMAPA"));
                    mantenimientoPlus.setDomicilioAparato(getAsString(jo, "A_DOMAPA"));
                    mantenimientoPlus.setCodigoPostalAparato(getAsString(jo, "A_DPAPA"));
                    mantenimientoPlus.setPoblacionAparato(getAsString(jo, "A_POBAPA"));
                    mantenimientoPlus.setReferenciaAparato(getAsString(jo, "A_REFAPA"));
                    mantenimientoPlus.setPersonaContacto(getAsString(jo, "A_PERCON"));
                    mantenimientoPlus.setTelefonoContacto(getAsString(jo, "A_TELCON"));
                    mantenimientoPlus.setPisoContacto(getAsString(jo, "A_PIS"));
                    mantenimientoPlus.setConflictivo(getAsBoolean(jo, "A_APACON"));
                    mantenimientoPlus.setMotivo(getAsString(jo, "A_MOT"));
                    mantenimientoPlus.setFestivo(getAsBoolean(jo, "A_FES"));
                    mantenimientoPlus.setServicio24Horas2(getAsString(jo, "A_24HSER"));
                    mantenimientoPlus.setCodigoZona(getAsString(jo, "A_CODZON"));
                    mantenimientoPlus.setIncidenciaAviso(getAsBoolean(jo, "A_INC"));
                    Date endTime = getAsDate(jo, "A_FECSOL", "A_HORSOL");

                    // A missing local end date is always replaced by the server's. An existing end
                    // date is overwritten only while the record has no finalized lines, so local
                    // finalized work keeps its own end date.
                    if (mantenimientoPlus.getFechaFin() == null)
                        mantenimientoPlus.setFechaFin(endTime);
                    else if (mantenimientoPlus.getFechaFin() != null && !mantenimientosRepo.HasFinalizedLines(mantenimientoPlus.getId()))
                        mantenimientoPlus.setFechaFin(endTime);

                    // An existing record that is still open loses its read date, so it shows again
                    // as unread after the refresh.
                    if (!addItem && mantenimientoPlus.getFechaFin() == null)
                        mantenimientoPlus.setFechaLectura(null);

                    // The transfer date is stamped on every refresh, whether the record is new or
                    // updated.
                    mantenimientoPlus.setFechaTraspaso(new Date());

                    mantenimientosRepo.update(mantenimientoPlus);
                    if (addItem)
                        createNotification(mantenimientoPlus);

                    increment();
                }
            }
        }
        catch (Exception ex)
        {
            Log.w("SyncData", ex);
            result = 0;
        }
        return result;
    }

    private void sendNewIncidencias()
    {
        try {
            RepoIncidencias rep = DataContext.getIncidencias();
            List<Incidencia> pendientes = rep.getAllNewSendingPending();
            if (pendientes.isEmpty())
                return;

            Gson gson = GsonHelper.createNetGson();
            String serviceUrl = this.getServiceUrl();
            String serviceMethod = "/IncidenciasPDA/AddNew";
            RestClient restClient = new RestClient(serviceUrl + serviceMethod);
            restClient.AddHeader("Content-type", "application/json");
            String response;
            for (Incidencia inc : pendientes) {
                String data = gson.toJson(inc, Incidencia.class);
                restClient.Initialize(serviceUrl + serviceMethod);
                restClient.SetEntity(data);
                restClient.Execute(RestClient.RequestMethod.POST);
                response = restClient.getResponse();
                // The response format is "<code>,<number>". Code 1 keeps the item open, so the end
                // date is cleared; code 2 means the server closed it, so it is ended now. Any
                // other reply leaves the item pending so it is sent again next time.
                if (response != null && response.startsWith(OK_RESULT_WITH)) {
                    // substring(2) drops the two-character "1," or "2," prefix, so "1,1234" gives
                    // "1234".
                    inc.setNumIncidencia(response.substring(2));
                    inc.setFechaFin(null);
                    inc.setFechaTraspaso(new Date());
                    rep.update(inc);
                } else if (response != null && response.startsWith(OK_RESULT2_WITH)) {
                    inc.setNumIncidencia(response.substring(2));
                    inc.setFechaFin(new Date());
                    inc.setFechaTraspaso(new Date());
                    rep.update(inc);
                } else {
                    if (response == null)
                        response = "Error sending new Incidencia";
                    Log.w("SyncData", response);
                }
            }
        }
        catch (Exception ex)
        {
            Log.w("SyncData", ex);
        }
    }

    private void sendIncidenciasReaded()
    {
        try {
            RepoIncidencias rep = DataContext.getIncidencias();
            List<Incidencia> pendientes = rep.getMarkAsReadedSendingPending();
            if (pendientes.isEmpty())
                return;

            String codigoOperario = DorderelApplication.getCodigoOperario();
            String serviceUrl = this.getServiceUrl();
            String serviceMethod = "/IncidenciasPDA/MarkAsReaded";
            RestClient restClient = new RestClient(serviceUrl + serviceMethod);
            String response;
            for (Incidencia inc : pendientes) {
                restClient.Initialize(serviceUrl + serviceMethod);
                restClient.AddParam("numInc", inc.getNumIncidencia());
                restClient.AddParam("readedDate", StringUtils.getStringDateTime(inc.getFechaLectura()));
                restClient.AddParam("codigoOperario", codigoOperario);
                restClient.Execute(RestClient.RequestMethod.POST);
                response = restClient.getResponse();
                // Only the exact reply "1" marks the read state as sent. Anything else leaves it
                // pending for the next run.
                if (OK_RESULT.equals(response)) {
                    inc.setMarcaLecturaTraspasada(true);
                    rep.update(inc);
                } else {
                    if (response == null)
                        response = "Error sending Incidencia as readed";
                    Log.w("SyncData", response);
                }
            }
        }
        catch (Exception ex)
        {
            Log.w("SyncData", ex);
        }
    }

    private void sendIncidencias()
    {
        try {
            RepoIncidencias rep = DataContext.getIncidencias();
            List<LineaIncidencia> pendientes = rep.getAllSendingPending();
            if (pendientes.isEmpty())
                return;

            Gson gson = GsonHelper.createNetGson();
            String serviceUrl = this.getServiceUrl();
            String serviceMethod = "/IncidenciasPDA/Update";
            RestClient restClient = new RestClient(serviceUrl + serviceMethod);
            restClient.AddHeader("Content-type", "application/json");
            String response;
            for (LineaIncidencia inc : pendientes) {
                // The file names must match the ones the signature screens write:
                // "I<operator>_<id>.png" for the customer, and the _OP1_/_OP2_ variants for the
                // two operators. For example, operator 7 and id 42 give I7_42.png, I7_OP1_42.png
                // and I7_OP2_42.png.
                String incidenciasPath = Company.getRootPath() + "/incidencias";
                String currentOperario = "I" + inc.getCodigoOperario();
                String fileName = inc.getId() + ".png";
                String signatureFilePath = incidenciasPath + "/" + currentOperario + "_" + fileName;
                String signatureFileOp1 = currentOperario + "_OP1_" + fileName;
                String signatureFileOp1Path = incidenciasPath + "/" + signatureFileOp1;
                String signatureFileOp2 = currentOperario + "_OP2_" + fileName;
                String signatureFileOp2Path = incidenciasPath + "/" + signatureFileOp2;

                String data = gson.toJson(inc, LineaIncidencia.class);
                restClient.Initialize(serviceUrl + serviceMethod);
                restClient.AddPart("data", data);
                restClient.AddImage("firmaCliente", signatureFilePath);
                restClient.AddImage("firmaOperario", signatureFileOp1Path);
                restClient.AddImage("firmaOperario2", signatureFileOp2Path);
                restClient.Execute(RestClient.RequestMethod.POST);
                response = restClient.getResponse();
                if (response != null && response.startsWith(OK_RESULT_WITH)) {
                    inc.setNumIncidencia(response.substring(2));
                    inc.setFechaTraspaso(new Date());
                    // The reminders for the line are marked as sent only after the server confirms
                    // the line.
                    rep.updateTraspasado(inc);
                    if (inc.getRecordatorios() != null && !inc.getRecordatorios().isEmpty()) {
                        DataContext.getRecordatorios().markAsSended("I", inc.getId());
                    }
                } else {
                    if (response == null)
                        response = "Error sending Incidencia";
                    Log.w("SyncData", response);
                }
            }
        }
        catch (Exception ex)
        {
            Log.w("SyncData", ex);
        }
    }

    public void resyncAllIncidenciasPending() {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return;
            RepoIncidencias incidenciasRepo = DataContext.getIncidencias();
            // Only the operator's active incidencias are checked. Each request reuses the same
            // client after Initialize.
            List<Incidencia> pendientes = incidenciasRepo.getAllActive(codigoOperario);
            int total = pendientes.size();
            if (total == 0)
                return;

            setRange(total);
            String serviceUrl = this.getServiceUrl();
            String serviceMethod = "/IncidenciasPDA/SyncState";
            RestClient restClient = new RestClient(serviceUrl + serviceMethod);
            String response;
            for (Incidencia inc : pendientes) {
                // Items still numbered "ALTA" are skipped but still counted for progress.
                if (StringUtils.isEquals(inc.getNumIncidencia(), "ALTA")){
                    increment();
                    continue;
                }
                restClient.Initialize(serviceUrl + serviceMethod);
                restClient.AddParam("numInc", inc.getNumIncidencia());
                restClient.AddParam("codigoOperario", codigoOperario);
                restClient.Execute(RestClient.RequestMethod.GET);
                response = restClient.getResponse();
                // The text after "1," is stored as the new state.
                if (response != null && response.startsWith(OK_RESULT_WITH)) {
                    incidenciasRepo.updateEstado(inc, response.substring(2));
                } else {
                    if (response == null)
                        response = "Error syncronizing incidencia";
                    Log.w("SyncData", response);
                }
                increment();
            }
        }
        catch (Exception ex)
        {
            Log.w("SyncData", ex);
        }
    }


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
				if (result != null && result.startsWith(OK_RESULT_WITH)) {
					// Nuevo Aviso
					linea.setNumAviso(result.substring(2));
					// El aviso origen sigue abierto
					linea.setFechaFin(null);
					linea.setFechaTraspaso(new Date());
					DataContext.getAvisos().update(linea);
				} else if (result != null && result.startsWith(OK_RESULT2_WITH)) {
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
				if (result != null && result.startsWith(OK_RESULT_WITH)) {
					atrapamiento.setNumAtrapamiento(result.substring(2));
					atrapamiento.setFechaFin(null);
					atrapamiento.setFechaTraspaso(new Date());
					DataContext.getAtrapamientos().update(atrapamiento);
				} else if (result != null && result.startsWith(OK_RESULT2_WITH)) {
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
				if (result != null && result.startsWith(OK_RESULT_WITH)) {
					// Nuevo Aviso
					String[] results = result.split(",");
					linea.setNumAviso(results[1]);
					linea.setIdDorderel(Integer.parseInt(results[2]));
					linea.setFechaFin(null);
					linea.setFechaTraspaso(new Date());
					DataContext.getMantenimientosPlus().update(linea);
				} else if (result != null && result.startsWith(OK_RESULT2_WITH)) {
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
				if (OK_RESULT.equals(result)) {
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
				if (OK_RESULT.equals(result)) {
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
				if (OK_RESULT.equals(result)) {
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
				if (OK_RESULT.equals(result)) {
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
				if (OK_RESULT.equals(result)) {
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
					if (result != null && result.startsWith(OK_RESULT_WITH)) {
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
			if (!OK_RESULT.equals(result)) {
				if (result == null)
					result = "Error sending Aviso";
				Log.w("SyncData", result);
			}
		} catch (Exception ex) {
			Log.e("SyncData", ex);
		}
	}



    /**
     * Envía las firmas de los partes archivados del operario.
     */
    public void sendFirmasParte() {
        String codigoOperario = DorderelApplication.getCodigoOperario();

        List<String[]> rows = DataContext.getPartes().getAllArchived(codigoOperario, false, false);
        // The progress range equals the number of archived rows, and increment() runs once per row
        // whether or not the send succeeded.
        setRange(rows.size());
        for (String[] r : rows) {
            // Column 0 of each archived row holds the parte id.
            sendFirmasParte(Integer.parseInt(r[0]));
            increment();
        }
    }

    /**
     * Envía un parte de mano de obra con las firmas.
     *
     * @param idParte Id del parte
     */
    public void sendFirmasParte(int idParte) {
        try {
            List<Parte> partes = (List<Parte>) DataContext.getPartes().getById(idParte);
            if (partes == null) return;
            for (Parte parte : partes) {
                Gson gson = GsonHelper.createNetGson();
                String url = getServiceUrl();
                RestClient rest = new RestClient(url + "/Partes/SendFirmas");
                rest.AddHeader("Content-type", "application/json");
                // Signature files are read from <root>/partes/P<operario>_<id>.png for the client
                // and _OP1_/_OP2_ variants for each operator; for operario 5 and id 12 the client
                // file is P5_12.png.
                String prefix = Company.getRootPath() + "/partes/P" + parte.getCodigoOperario(), ext = parte.getId() + ".png";
                String data = gson.toJson(parte);
                rest.Initialize(url + "/Partes/SendFirmas");
                rest.AddPart("data", data);
                rest.AddImage("firmaCliente", prefix + "_" + ext);
                rest.AddImage("firmaOperario", prefix + "_OP1_" + ext);
                rest.AddImage("firmaOperario2", prefix + "_OP2_" + ext);
                rest.Execute(RestClient.RequestMethod.POST);
                String response = rest.getResponse();
                // Any reply other than exactly "1" is logged as a warning; the parte is not marked
                // locally, so it goes out again on the next run.
                if (!OK_RESULT.equals(response)) {
                    if(response == null){
                        response = "Error sending Parte";
                    }
                    Log.w("SyncData", response);
                }
            }
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    /**
     * Envía las firmas de una OT al servidor
     *
     * @param id id de la línea de la orden de trabajo de la cual queremos enviar las firmas
     */
    public void sendFirmasOt(int id) {
        try {
            LineaOT ot = DataContext.getOrdenesTrabajo()
                    .getLineaById(id);
            if (ot == null) return;
            Gson gson = GsonHelper.createNetGson();
            String url = getServiceUrl();
            RestClient rest = new RestClient(url + "/OT/SendFirmas");
            rest.AddHeader("Content-type", "application/json");
            // Same naming as partes under the ots folder with prefix "O": for operario 5 and line
            // 12, O5_12.png, O5_OP1_12.png and O5_OP2_12.png.
            String prefix = Company.getRootPath() + "/ots/O" + ot.getCodigoOperario(), ext = ot.getId() + ".png";
            String data = gson.toJson(ot, LineaOT.class);
            rest.Initialize(url + "/OT/SendFirmas");
            rest.AddPart("data", data);
            rest.AddImage("firmaCliente", prefix + "_" + ext);
            rest.AddImage("firmaOperario", prefix + "_OP1_" + ext);
            rest.AddImage("firmaOperario2", prefix + "_OP2_" + ext);
            rest.Execute(RestClient.RequestMethod.POST);
            String response = rest.getResponse();
            if (!OK_RESULT.equals(response)) {
                if(response == null){
                    response = "Error sending OrdenTrabajo";
                }
                Log.w("SyncData", response);
            }
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    /**
     * Envía las firmas de todas las OT archivadas del operario.
     */
    public void sendFirmasOt() {
        String codigoOperario = DorderelApplication.getCodigoOperario();

        List<String[]> rows = DataContext.getOrdenesTrabajo().getAllArchived(codigoOperario, false, false);
        setRange(rows.size());
        for (String[] r : rows) {
            // Archived OT rows carry the line id in column 1, unlike partes and engrases, which
            // use column 0; sendFirmasOt(int) looks the id up as a LineaOT line.
            sendFirmasOt(Integer.parseInt(r[1]));
            increment();
        }
    }

    /**
     * Envía todos los documentos pendientes de hacer el traspaso de gestion documental
     */
    public void sendGestionDocumental() {
        List<Documento> documentos = DataContext.getDocumentos().getPendientesTraspaso();
        // Progress advances once per document even when sending it fails.
        setRange(documentos.size());
        for (Documento documento : documentos) {
            sendDocumento(documento);
            increment();
        }
    }

    /**
     * Envía un documento al servidor
     *
     * @param documento Documento a enviar
     */
    private void sendDocumento(Documento documento) {
        try {
            Gson gson = GsonHelper.createNetGson();
            String url = getServiceUrl();
            RestClient rest = new RestClient(url + "/GestionDocumental/AddNew");
            rest.AddHeader("Content-type", "application/json");
            String data = gson.toJson(documento);
            rest.Initialize(url + "/GestionDocumental/AddNew");
            rest.AddPart("data", data);
            // The file itself goes out as the "file" part alongside the JSON metadata.
            rest.AddImage("file", documento.getFilePath());
            rest.Execute(RestClient.RequestMethod.POST);
            String response = rest.getResponse();
            if (!OK_RESULT.equals(response)) {
                if(response == null){
                    response = "Error sending Documento";
                }
                Log.w("SyncData", response);
            }
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    /**
     * Envía las firmas de todos los engrases archivados del operario.
     */
    public void sendFirmasEngrase() {
        String codigoOperario = DorderelApplication.getCodigoOperario();

        List<String[]> rows = DataContext.getEngrases().getAllArchived(codigoOperario, false, null, null);
        setRange(rows.size());
        for (String[] r : rows) {
            sendFirmasEngrase(Integer.parseInt(r[0]));
            increment();
        }
    }

    /**
     * Envía las firmas de un engrase al servidor
     *
     * @param idEngrase id del engrase del cual queremos enviar las firmas
     */
    public void sendFirmasEngrase(int idEngrase) {
        try {
            List<LineaEngrase> engrases = DataContext.getEngrases()
                    .getLineasByIdEngrase(idEngrase);
            if (engrases == null) return;
            for (LineaEngrase engrase : engrases) {
                Gson gson = GsonHelper.createNetGson();
                String url = getServiceUrl();
                RestClient rest = new RestClient(url + "/Engrases/SendFirmas");
                rest.AddHeader("Content-type", "application/json");
                // Same naming under engrases with prefix "E"; each line of the engrase is posted
                // separately with its own files.
                String prefix = Company.getRootPath() + "/engrases/E" + engrase.getCodigoOperario(), ext = engrase.getId() + ".png";
                String data = gson.toJson(engrase);
                rest.Initialize(url + "/Engrases/SendFirmas");
                rest.AddPart("data", data);
                // A missing client or first-operator signature is logged but the request is still
                // sent; the second operator's signature is optional and unchecked.
                if (!rest.AddImage("firmaCliente", prefix + "_" + ext)) {
                    Log.e("SyncData", "No se ha podido enviar la firma del cliente");
                }
                if (!rest.AddImage("firmaOperario", prefix + "_OP1_" + ext)) {
                    Log.e("SyncData", "No se ha podido enviar la firma del operario");
                }
                rest.AddImage("firmaOperario2", prefix + "_OP2_" + ext);
                rest.Execute(RestClient.RequestMethod.POST);
                String response = rest.getResponse();
                if (!OK_RESULT.equals(response)) {
                    if(response == null){
                        response = "Error sending Engrase";
                    }
                    Log.w("SyncData", response);
                }
            }
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    /**
     * Envía los atrapamientos pendientes al servidor.
     */
    private void sendAtrapamientos() {
        try {
            List<Atrapamiento> atrapamientos = DataContext.getAtrapamientos().getAllSendingPending();
            // With nothing pending, no client is built and no request is made.
            if (!atrapamientos.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                String url = getServiceUrl();
                RestClient rest = new RestClient(url + "/Atrapamientos/Update");
                rest.AddHeader("Content-type", "application/json");
                for (Atrapamiento atrapamiento : atrapamientos) {
                    String data = gson.toJson(atrapamiento, Atrapamiento.class);
                    // One RestClient is reused for every item; Initialize resets it to the
                    // endpoint before each item's parts are added.
                    rest.Initialize(url + "/Atrapamientos/Update");
                    rest.AddPart("data", data);
                    rest.Execute(RestClient.RequestMethod.POST);
                    String response = rest.getResponse(),
                            codigoAtrapamiento = null;
                    if (response != null && response.startsWith(OK_RESULT_WITH)) {
                        // The server replies "1,<code>" on success; the code becomes the local
                        // atrapamiento number, and fechaTraspaso is set so the row leaves the
                        // pending list.
                        codigoAtrapamiento = response.split(",")[1];
                        atrapamiento.setNumAtrapamiento(codigoAtrapamiento);
                        atrapamiento.setFechaTraspaso(new Date());
                        DataContext.getAtrapamientos().update(atrapamiento);
                    } else {
                        if(response == null){
                            response = "Error sending Atrapamiento";
                        }
                        Log.w("SyncData", response);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    /**
     * Envía los mantenimientos plus pendientes al servidor
     */
    private void sendMantenimientosPlus() {
        try {
            List<LineaMantenimientoPlus> mantenimientos = DataContext.getMantenimientosPlus().getAllSendingPending();
            if (!mantenimientos.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                String url = getServiceUrl();
                RestClient rest = new RestClient(url + "/MantenimientoPlus/Update");
                rest.AddHeader("Content-type", "application/json");
                for (LineaMantenimientoPlus mantenimiento : mantenimientos) {
                    String prefix = Company.getRootPath() + "/mtoPlus/M" + mantenimiento.getCodigoOperario(),
                            ext = mantenimiento.getId() + ".png",
                            data = gson.toJson(mantenimiento, LineaMantenimientoPlus.class);
                    rest.Initialize(url + "/MantenimientoPlus/Update");
                    rest.AddPart("data", data);
                    rest.AddImage("firmaCliente", prefix + "_" + ext);
                    rest.AddImage("firmaOperario", prefix + "_OP1_" + ext);
                    rest.AddImage("firmaOperario2", prefix + "_OP2_" + ext);
                    rest.Execute(RestClient.RequestMethod.POST);
                    String response = rest.getResponse(),
                            codigoAviso = null,
                            numParte = null;
                    if (response != null && response.startsWith(OK_RESULT_WITH)) {
                        // Success is "1,<aviso>[,<parte>]": "1,A12,P7" stores aviso A12 and parte
                        // P7, while "1,A12" leaves the parte number unchanged.
                        String[] parts = response.split(",");
                        codigoAviso = parts[1];
                        mantenimiento.setNumAviso(codigoAviso);
                        if(parts.length > 2){
                            numParte = parts[2];
                            mantenimiento.setNumParteDorderel(numParte);
                        }
                        mantenimiento.setFechaTraspaso(new Date());
                        DataContext.getMantenimientosPlus().updateTraspasado(mantenimiento);
                        if(mantenimiento.getRecordatorios() != null && !mantenimiento.getRecordatorios().isEmpty()){
                            // Recordatorios are marked as sent under type "M" only after the
                            // mantenimiento is stored as transferred, so a failed send leaves them
                            // pending too.
                            DataContext.getRecordatorios().markAsSended("M", mantenimiento.getId());
                        }
                    } else {
                        if(response == null){
                            response = "Error sending Aviso";
                        }
                        Log.w("SyncData", response);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    /**
     * Sincroniza el estado de los avisos activos del operario
     */
    public void resyncAllAvisosPending() {
        try {
            // Read and justified avisos are sent first so the server has them before states are
            // pulled back.
            sendAvisosReaded();
            if (Company.isBeltran()) {
                sendAvisosJustificados();
            }
            String codigoOperario = DorderelApplication.getCodigoOperario();
            // Without a logged-in operario there is nothing to sync, and the progress range is
            // never set.
            if (codigoOperario == null) return;
            RepoAvisos repo = DataContext.getAvisos();
            List<Aviso> avisos = repo.getAllActive(codigoOperario, true);
            int count = avisos.size();
            // Returning on an empty list keeps setRange from being called with zero.
            if (count == 0) return;
            setRange(count);
            String url = getServiceUrl();
            RestClient rest = new RestClient(url + "/Avisos/SyncState");
            for (Aviso aviso : avisos) {
                // Avisos whose number is "ALTA" are skipped for the request but still advance the
                // progress counter, so the counter always ends at count.
                if (!StringUtils.isEquals(aviso.getNumAviso(), "ALTA")) {
                    String text = null;
                    rest.Initialize(url + "/Avisos/SyncState");
                    rest.AddParam("numAvi", aviso.getNumAviso());
                    rest.AddParam("codigoOperario", codigoOperario);
                    rest.Execute(RestClient.RequestMethod.GET);
                    String response = rest.getResponse();
                    if (response != null && response.startsWith(OK_RESULT_WITH)) {
                        // A reply of "1,<estado>" carries the new state after the two-character
                        // "1," prefix; for "1,CERRADO" the stored text is "CERRADO".
                        text = response.substring(2);
                        repo.updateEstado(aviso, text);
                    } else {
                        if(response == null){
                            response = "Error syncronizing engrase";
                        }
                        Log.w("SyncData", response);
                    }
                }
                increment();
            }
        } catch (Exception ex) {
            Log.e("SyncData", ex);
        }
    }

    /**
     * Sincroniza el estado de las anomalias activas ya traspasadas
     */
    public void resyncAllAnomaliasPending() {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) return;
            RepoAnomalias repo = DataContext.getAnomalias();
            List<Anomalia> anomalias = repo.getAllActive(codigoOperario);
            int count = anomalias.size();
            if (count == 0) return;
            setRange(count);
            String url = getServiceUrl();
            RestClient rest = new RestClient(url + "/Anomalias/SyncState");
            for (Anomalia anomalia : anomalias) {
                // Only anomalias already sent (fechaTraspaso set) have a server number to query;
                // the rest are skipped without a request.
                if (anomalia.getFechaTraspaso() != null) {
                    String text = null;
                    rest.Initialize(url + "/Anomalias/SyncState");
                    rest.AddParam("numAnomalia", anomalia.getNumAnomalia());
                    rest.AddParam("codigoOperario", codigoOperario);
                    rest.Execute(RestClient.RequestMethod.GET);
                    String response = rest.getResponse();
                    if (response != null && response.startsWith(OK_RESULT_WITH)) {
                        text = response.substring(2);
                        repo.updateEstado(anomalia, text);
                    } else {
                        if(response == null){
                            response = "Error syncronizing engrase";
                        }
                        Log.w("SyncData", response);
                    }
                }
            }
            // The progress counter advances once per call here, after the loop, not once per
            // anomaly, so the bar set to count steps never reaches its range.
            increment();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Checks engrases with no filter on id, type or nave.
     */
    public int checkEngrases(boolean notify){
        return checkEngrases(notify, null, null, null);
    }

    /**
     * Delegates with 0 as the final argument.
     */
    public int checkEngrases(boolean notify, String idEngrase, String tipo, String nave){
        return checkEngrases(notify, idEngrase, tipo, nave, 0);
    }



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
            String response = client.getResponse();
            return StringUtils.isEquals(response, "S");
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
            if (response != null && response.startsWith(OK_RESULT_WITH)) {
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
                if (response != null && response.startsWith(OK_RESULT_WITH)) {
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
            if (response != null && response.startsWith(OK_RESULT_WITH)) {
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
                    if (OK_RESULT.equals(response)) {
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

    /**
     * The instance monitor and the static lockEngrases are both taken, so sends are serialised
     * across every SyncData instance, not just this one.
     */
    private synchronized void sendEngrases() {
        synchronized (lockEngrases) {
            List<GrupoEngrase> items = DataContext.getGrupoEngrases().getAllSendingPending();
            // The list is checked for null here, unlike the other senders, so an empty or missing
            // pending list returns without building a client.
            if (items == null || items.isEmpty()) {


                return;
            }

            Gson gson = GsonHelper.createNetGson();
            String serviceUrl = getServiceUrl();

            RestClient client = new RestClient(serviceUrl + "/Engrases/Update");
            client.AddHeader("Content-type", "application/json");

            // The try sits inside the loop, so a failure on one GrupoEngrase is logged and the
            // remaining items are still sent.
            for (GrupoEngrase parte : items) {

                try {
                    // Signature files are looked up by convention: for operario 7 and id 12 the
                    // client one is "<root>/engrases/E7_12.png" and the operario ones add "_OP1_"
                    // or "_OP2_" before the id.
                    String imageBasePath = Company.getRootPath() + "/engrases/E" + parte.getCodigoOperario();
                    String imageEnd = parte.getId() + ".png";

                    String json = gson.toJson(parte);

                    // Initialize is called for every item so parts and images from the previous
                    // item are not carried into the next request.
                    client.Initialize(serviceUrl + "/Engrases/Update");
                    client.AddPart("data", json);
                    client.AddImage("firmaCliente", imageBasePath + "_" + imageEnd);
                    client.AddImage("firmaOperario", imageBasePath + "_OP1_" + imageEnd);
                    client.AddImage("firmaOperario2", imageBasePath + "_OP2_" + imageEnd);
                    client.Execute(RestClient.RequestMethod.POST);

                    String response = client.getResponse();
                    // A bare "1" means success with nothing returned; "1,<data>" means success
                    // with identifiers to store.
                    boolean ok = OK_RESULT.equals(response);
                    String[] partsId = null;

                    if (response != null && response.startsWith(OK_RESULT_WITH)) {

                        if (response.length() > 2) {

                            // Only the text before the first ';' is split on '/', and its second
                            // field becomes NumPartePDAGrupo; for "1,A/B;C" partsId is {"A","B"}.
                            DataContext.getEngrases().updateNumParteDorderel(response.substring(2));
                            partsId = response.substring(2).split(";")[0].split("/");

                        }
                        ok = true;
                    }

                    if (ok) {

                        parte.setFechaTraspaso(new Date());
                        if (partsId != null) {
                            // An empty second field leaves the stored NumPartePDAGrupo unchanged.
                            if (!partsId[1].isEmpty())
                                parte.setNumPartePDAGrupo(partsId[1]);
                        }
                        DataContext.getGrupoEngrases().update(parte);

                        if (parte.getRecordatorios() != null && !parte.getRecordatorios().isEmpty()) {
                            // Recordatorios linked to this engrase are tagged "E" so they are told
                            // apart from those of a Parte, tagged "P".
                            DataContext.getRecordatorios().markAsSended("E", parte.getId());
                        }

                        if (Company.enviarPartePorMail(TipoParte.ENGRASE)) {

                            boolean sendMail = sendEnviaParte("/Engrases/EnviaParte", parte.getId(), parte.getCodigoOperario());
                            if (!sendMail) {
                                // This runs after update(parte), so only the in-memory object
                                // loses its FechaTraspaso.
                                parte.setFechaTraspaso(null);
                            }
                        } else {
                            // Photos are sent here only when the parte is not mailed.
                            sendFotos();
                        }
                    } else {

                        // A null response is replaced by a fixed text so the warning always has a
                        // message.
                        if (response == null) response = "Error sending Engrase";
                        Log.w("SyncData", response);
                    }
                } catch (Exception ex) {
                    Log.w("SyncData", ex);
                }
            }
        }

    }

    /**
     * Returns null when the request or parsing throws, so callers must handle null as well as an
     * empty collection.
     */
    public Collection<Aparato> getEngrasesGpsProximos(String codigoOperario,
                                                      double latitude, double longitude) {
        try {
            String serviceUrl = getServiceUrl();
            String url = serviceUrl + "/Engrases/GpsProximos?codigoOperario=" + codigoOperario + "&lat=" + latitude + "&lon=" + longitude;

            Type type = new TypeToken<Collection<Aparato>>() {}.getType();

            return getRemoteData(url, type, true, null);

        } catch (Exception ex) {

            Log.w("SyncData", ex);
        }

        return null;
    }

    /**
     * A single try wraps the whole loop, so an exception on one Parte stops the rest of this batch
     * until the next run.
     */
    private synchronized void sendPartes() {

        try {
            List<Parte> items = DataContext.getPartes().getAllSendingPending();
            if (items.isEmpty()) {
                return;
            }

            Gson gson = GsonHelper.createNetGson();
            String serviceUrl = getServiceUrl();

            RestClient client = new RestClient(serviceUrl + "/Partes/Update");
            client.AddHeader("Content-type", "application/json");

            for (Parte parte : items) {

                String imageBasePath = Company.getRootPath() + "/partes/P" + parte.getCodigoOperario();
                String imageEnd = parte.getId() + ".png";
                String json = gson.toJson(
                    parte, Parte.class);
                client.Initialize(serviceUrl + "/Partes/Update");

                client.AddPart("data", json);
                client.AddImage("firmaCliente", imageBasePath + "_" + imageEnd);
                client.AddImage("firmaOperario", imageBasePath + "_OP1_" + imageEnd);
                client.AddImage("firmaOperario2", imageBasePath + "_OP2_" + imageEnd);
                client.Execute(RestClient.RequestMethod.POST);

                String response = client.getResponse();
                boolean ok = OK_RESULT.equals(response);

                // Everything after "1," is stored as NumParteDorderel as it stands, without
                // splitting.
                if (response != null && response.startsWith(OK_RESULT_WITH)) {

                    parte.setNumParteDorderel(response.substring(2));
                    ok = true;
                }

                if (ok) {

                    parte.setFechaTraspaso(new Date());
                    DataContext.getPartes().update(parte);

                    if (parte.getRecordatorios() != null && !parte.getRecordatorios().isEmpty()) {
                        DataContext.getRecordatorios().markAsSended("P", parte.getId());
                    }

                    if (Company.enviarPartePorMail(TipoParte.PARTE_PDA)) {
                        boolean sendMail = sendEnviaParte("/Partes/EnviaParte", parte.getId(), parte.getCodigoOperario());
                        if (!sendMail) {
                            parte.setFechaTraspaso(null);
                        }
                    }
                } else {
                    if (response == null) response = "Error sending Parte";
                    Log.w("SyncData", response);
                }
            }

        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Each ParteDiario is marked transferred and saved before it is posted, and the mark is
     * cleared again if the server does not answer with "1,".
     */
    private synchronized void sendPartesDiarios() {

        try {
            List<ParteDiario> items = DataContext.getPartesDiarios().getAllSendingPending();
            if (items.isEmpty()) {
                return;
            }

            Gson gson = GsonHelper.createNetGson();
            String serviceUrl = getServiceUrl();

            RestClient client = new RestClient(serviceUrl + "/PartesDiarios/Update");
            client.AddHeader("Content-type", "application/json");

            for (ParteDiario parte : items) {

                String imageBasePath = Company.getRootPath() + "/partes/PD" + parte.getOperarioId();
                String imageEnd = parte.getId() + ".png";

                // The JSON is built before FechaTraspaso is set, so the payload carries the value
                // the item had while pending.
                String json = gson.toJson(parte, ParteDiario.class);

                parte.setFechaTraspaso(new Date());
                DataContext.getPartesDiarios().update(parte);

                client.Initialize(serviceUrl + "/PartesDiarios/Update");

                client.AddPart("data", json);
                client.AddImage("firmaOperario", imageBasePath + "_OP1_" + imageEnd);
                client.Execute(RestClient.RequestMethod.POST);

                String response = client.getResponse();

                if (response != null && response.startsWith(OK_RESULT_WITH)) {

                    // The reply is expected as "1,<ejercicio>,<numParte>"; for "1,2023,45"
                    // ejercicio is "2023" and numParte is "45".
                    String[] data = response.split(",");

                    parte.setEjercicio(data[1]);
                    parte.setNumParte(data[2]);
                    parte.setFechaTraspaso(new Date());
                    DataContext.getPartesDiarios().update(parte);
                } else {
                    if (response == null) response = "Error sending Parte Diario";
                    Log.w("SyncData", response);
                    parte.setFechaTraspaso(null);
                    DataContext.getPartesDiarios().update(parte);
                }
            }

        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Only Gastos already stored locally with the same idDorderel are updated; unknown ones from the
     * server are skipped.
     */
    private void updateGasto(int idDorderel) {
        try {
            String url = getServiceUrl() + "/Gastos/Get?id=" + idDorderel;
            Collection<Gasto> items = getRemoteData(
                url,
                new TypeToken<Collection<Gasto>>() {}.getType());

            // setRange and increment drive the progress count, one step per received Gasto.
            setRange(items.size());

            RepoGastos repoGastos = DataContext.getGastos();

            for (Gasto item : items) {
                Gasto gasto = repoGastos.getByIdDorderel(item.getIdDorderel());
                if (gasto != null) {
                    gasto.setImporte(item.getImporte());
                    gasto.setCodigoConcepto(item.getCodigoConcepto());
                    gasto.setObservaciones(item.getObservaciones());
                    gasto.setIdOT(item.getIdOT());
                    gasto.setEjercicioOT(item.getEjercicioOT());
                    gasto.setNegocioOT(item.getNegocioOT());
                    gasto.setNumOT(item.getNumOT());

                    repoGastos.update(gasto);
                }

                increment();
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }


	public void sendGastos() {
		try {
            List<Gasto> items = DataContext.getGastos()
                .getAllSendingPending();
            // For Ruiz the pending list is replaced, not merged, by the list of pending Gastos
            // that carry a cost.
            if (Company.isRuiz()) {
                items = DataContext.getGastos()
                    .getAllWithCostSendingPending();
            }

            if (! items.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                String serviceUrl = getServiceUrl();

                RestClient client = new RestClient(serviceUrl + "/Gastos/Update");
                client.AddHeader("Content-type", "application/json");

                for (Gasto gasto : items) {

                    String json = gson.toJson(gasto, Gasto.class);

                    client.Initialize(serviceUrl + "/Gastos/Update");
                    client.SetEntity(json);
                    client.Execute(RestClient.RequestMethod.POST);

                    String response = client.getResponse();

                    if (response != null && response.startsWith(OK_RESULT_WITH)) {
                        // The text after "1," must be a whole number; otherwise parseInt throws
                        // and the remaining Gastos of this batch are not sent.
                        gasto.setIdDorderel(Integer.parseInt(response.substring(2)));
                        gasto.setFechaTraspaso(new Date());
                        DataContext.getGastos().update(gasto);
                    } else {
                        if (response == null) response = "Error sending Gasto";
                        Log.w("SyncData", response);
                    }
                }
            }

            // The broadcast fires even when nothing was pending or every send failed.
            if (Company.isErsce()) {
                // notificar el intento de envío de gasto(s), sea con o sin éxito
                final Intent intent = new Intent("com.dorderel.service.NewItemsSended");
                context.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * A positive idDorderel asks only for that recordatorio and leaves the incremental sync date
     * untouched.
     */
    public int syncRecordatorio(int idDorderel) {
        return checkRecordatorios(false, idDorderel);
    }

    /**
     * Shared by all instances; null until the first incremental sync in this process.
     */
    private static Date lastSyncRecordatorios;

    /**
     * Any failure, including a non-numeric reply, is reported as 0.
     */
    public int getNumOtSupervisor() {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();

            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Ot/NumSupervisar?codigoOperario=" + codigoOperario);
            client.Execute(RestClient.RequestMethod.GET);

            String response = client.getResponse();
            if (response == null) {
                return 0;
            }
            return Integer.parseInt(response);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Any failure is reported as false, the same as a negative check from the server.
     */
    public boolean vailidarArticulo(String codigoArticulo, String codigoAlmacen) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();

            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/MovimientoStock/verificarEntrada");
            client.AddParam("codigoArticulo", codigoArticulo);
            client.AddParam("codigoAlmacen", codigoAlmacen);
            client.AddParam("codigoOperario", codigoOperario);

            client.Execute(RestClient.RequestMethod.GET);

            String response = client.getResponse();
            if (response == null) {
                return false;
            }

            return Boolean.parseBoolean(response);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns the number of items received, including the ones removed locally, or 0 on no
     * operario, no response, an empty array or any error.
     */
    public int checkRecordatorios(boolean clear, int idRecordatorioDinamico) {

        try {

            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) return 0;

            // The timestamp is taken before the request, so anything changed while it runs is
            // asked for again next time.
            Date lastUpdate = new Date();


            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Recordatorios/Get");
            Log.i("SyncData", "Comprobando recordatorios...");

            client.AddParam("codigoOperario", codigoOperario);

            // A request for a single id never clears the local table, whatever the caller passed.
            if (idRecordatorioDinamico > 0) {
                client.AddParam("id", String.valueOf(idRecordatorioDinamico));
                clear = false;
            } else if (!clear || Company.isSalou()) {
                if (lastSyncRecordatorios == null)
                    lastSyncRecordatorios = new Date(lastUpdate.getYear(), lastUpdate.getMonth(), lastUpdate.getDate());
                client.AddParam("fromDate", StringUtils.getStringDateTime(lastSyncRecordatorios));
            }

            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            if (response == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }

            // Single-id requests leave the incremental date as it is, so the next regular sync
            // still covers everything since the last one.
            if (idRecordatorioDinamico <= 0)
                lastSyncRecordatorios = lastUpdate;

            JsonArray array = JsonParser.parseString(response).getAsJsonArray();
            int total = array.size();
            if (total == 0) return 0;

            setRange(total);

            RepoRecordatorios repo = DataContext.getRecordatorios();
            // The table is only emptied after a non-empty reply has arrived, so a failed or empty
            // request keeps the old data.
            if (clear) repo.deleteAll();

            for (Object obj : array) {
                JsonObject jsonObj = ((JsonElement) obj).getAsJsonObject();
                JsonElement elemRec = jsonObj.get("frec");
                // A missing or JSON-null "frec" leaves prop null, and the getAs helpers receive it
                // as such.
                JsonObject prop = (elemRec == null || elemRec.isJsonNull()) ? null : elemRec.getAsJsonObject();

                int id = jsonObj.get("id").getAsInt();
                int type = jsonObj.get("type").getAsInt();

                boolean solrec = getAsBoolean(prop, "L_SOLREC");

                Recordatorio item = repo.getByIdDorderel(id);
                boolean newItem = (item == null);
                // Only type 1 items not flagged L_SOLREC are kept; any other item is deleted
                // locally if it exists.
                if (type == 1 && !solrec) {
                    if (item == null) item = new Recordatorio();
                    item.setIdDorderel(id);
                    item.setCodigoOperario(getAsString(prop, "L_CODOPE"));
                    item.setCodigoAparato(getAsString(prop, "L_CODAPA"));
                    item.setRecordatorio(getAsString(prop, "L_REC"));
                    item.setNumRec(getAsString(prop, "L_NUMREC"));
                    item.setFecha(getAsDate(prop, "L_FECHA", null));
                    item.setCodigoOperarioDestino(getAsString(prop, "L_OPEDES"));
                    item.setPresupuesto(getAsBoolean(prop, "L_PRES"));
                    item.setPrioritario(getAsBoolean(prop, "L_PRI"));
                    item.setSituacion(getAsString(prop, "L_SIT"));
                    item.setCodigoTipo(getAsString(prop, "L_TIPREC"));
                    item.setEsperar(getAsBoolean(prop, "L_ESP"));
                    item.setFechaTraspaso(new Date());
                    item.setStatus(getAsString(prop, "L_STA"));
                    item.setJefeZona(getAsString(prop, "L_CODJZ"));
                    item.setObservaciones(getAsString(prop, "L_OBS"));
                    item.setPersonaContacto(getAsString(prop, "L_PERCON"));
                    item.setTelefonoContacto(getAsString(prop, "L_TELCON"));
                    item.setPisoContacto(getAsString(prop, "L_PIS"));
                    item.setUrgente(getAsBoolean(prop, "L_URGENTE"));

                    if (Company.isCamprubiDorderelE()) {
                        item.setTaller(getAsBoolean(prop, "L_REMP"));
                    }

                    // The resource date is stored as text in dd/MM/yyyy form.
                    if (Company.isAPM() || Company.isPhilbert()) {
                        Date fecRecurso = getAsDate(prop, "L_FECREC", null);
                        if (fecRecurso != null) {
                            item.setRecurso(new SimpleDateFormat("dd/MM/yyyy").format(fecRecurso));
                        }
                    }

                    if (Company.isElevamon() || Company.isAlcala())
                        item.setProcedencia(getAsString(prop, "L_PROC"));

                    // For Moncayo L_FECREC, when present, overrides the L_FECHA date set above.
                    if (Company.isMoncayo()) {
                        Date fecRec = getAsDate(prop, "L_FECREC", null);
                        if (fecRec != null) {
                            item.setFecha(fecRec);
                        }
                    }

                    repo.update(item);

                    if (Company.isAsmen()) {
                        JsonElement elemO = jsonObj.get("info");
                        JsonElement elemC = jsonObj.get("info2");

                        JsonObject propO = (elemO == null || elemO.isJsonNull()) ? null : elemO.getAsJsonObject();
                        JsonObject propC = (elemC == null || elemC.isJsonNull()) ? null : elemC.getAsJsonObject();

                        if (propO != null)
                            item.setOtNum(getAsString(propO, "O_NUMOT"));
                        if (propC != null)
                            item.setPresNum(getAsString(propC, "C_NUMPRE"));

                        // The item is saved a second time because the Asmen fields are filled in
                        // after the first update.
                        repo.update(item);
                    }

                    if (Company.isAcsa()) {
                        // For Acsa only new prioritario items addressed to this operario are
                        // notified, and each is then posted to Recordatorios/Check with the same
                        // client, which replaces the Get request.
                        if (!clear && item.isPrioritario() && StringUtils.isEquals(item.getCodigoOperarioDestino(), codigoOperario) && newItem) {
                            createNotification(item);
                            client.Initialize(serviceUrl + "/Recordatorios/Check");
                            client.AddParam("serverId", String.valueOf(id));
                            client.Execute(RestClient.RequestMethod.POST);
                        }
                    } else if (Company.isSerki() || Company.isTeams() || Company.isOctavio()) {
                        // These companies notify every item addressed to this operario, priority
                        // or not, even during a full clear.
                        if (StringUtils.isEquals(item.getCodigoOperarioDestino(), codigoOperario)) {
                            createNotification(item);
                        }
                    } else if (!clear && !Company.isDomingo() && item.isPrioritario() && StringUtils.isEquals(item.getCodigoOperarioDestino(), codigoOperario)) {
                        createNotification(item);
                    }

                } else if (item != null) {
                    repo.delete(item);
                }

                increment();
            }

            return total;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return 0;
    }

    /**
     * Unlike recordatorios there is no date filter, so each call asks the server for the full list
     * unless a single id is given.
     */
    public int checkAnomalias(boolean clear, int idAnomaliaDinamico) {
        try {

            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) return 0;

            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Anomalias/Get");
            Log.i("SyncData", "Comprobando anomalias...");

            client.AddParam("codigoOperario", codigoOperario);

            if (idAnomaliaDinamico > 0) {
                client.AddParam("id", String.valueOf(idAnomaliaDinamico));
                clear = false;
            } 
            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            if (response == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }

            JsonArray array = JsonParser.parseString(response).getAsJsonArray();
            int total = array.size();
            if (total == 0) return 0;

            setRange(total);

            RepoAnomalias repo = DataContext.getAnomalias();
            if (clear) repo.deleteAll();

            for (Object obj : array) {
                JsonObject jsonObj = ((JsonElement) obj).getAsJsonObject();
                JsonElement elemRec = jsonObj.get("fano");
                JsonObject prop = (elemRec == null || elemRec.isJsonNull()) ? null : elemRec.getAsJsonObject();

                int id = jsonObj.get("id").getAsInt();
                int type = jsonObj.get("type").getAsInt();

                boolean solrec = getAsBoolean(prop, "A_SOL");

                Anomalia item = repo.getByIdDorderel(id);

                if (type == 1 && !solrec) {
                    if (item == null) {
                        item = new Anomalia();
                        // New items get a FechaTraspaso so the block below fills them from the
                        // server data.
                        item.setFechaTraspaso(new Date());
                    }
                    // A null FechaTraspaso marks an existing anomalia with local changes; its
                    // fields are not overwritten, but it is still saved.
                    if (item.getFechaTraspaso() != null) {
                        item.setIdDorderel(id);
                        item.setNumAnomalia(getAsString(prop, "A_NUMANO"));
                        item.setCodigoAparato(getAsString(prop, "A_CODAPA"));
                        item.setCodigoOperario(getAsString(prop, "A_CODOPEORI"));
                        item.setCodigoOperarioDestino(getAsString(prop, "A_CODOPEDES"));
                        item.setObservaciones(getAsString(prop, "A_OBS"));
                        item.setFecha(getAsDate(prop, "A_FECHA", null));
                    }
                    repo.update(item);

                } else if (item != null) {
                    repo.delete(item);
                }

                increment();
            }

            return total;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return 0;
    }

    public void sendAnomalias() {
        try {
            List<Anomalia> anomalias = DataContext.getAnomalias().getAllSendingPending();
            if (anomalias == null)
                return;

            if (!anomalias.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();

                String serviceUrl = getServiceUrl();
                RestClient rc = new RestClient(serviceUrl + "/Anomalias/Update");
                rc.AddHeader("Content-type", "application/json");

                for (Anomalia anomalia : anomalias) {
                    String json = gson.toJson(anomalia);
                    rc.Initialize(serviceUrl + "/Anomalias/Update");
                    rc.SetEntity(json);
                    rc.Execute(RestClient.RequestMethod.POST);
                    String response = rc.getResponse();
                    if (response != null) {
                        // La respuesta la envía en formato cadena y respetando
                        // este formato: CodigoRespuesta, CodigoAnomalia
                        if (response.startsWith(OK_RESULT_WITH)) {
                            anomalia.setIdDorderel(Integer.parseInt(response.substring(2)));
                            anomalia.setFechaTraspaso(new Date());
                            DataContext.getAnomalias().update(anomalia);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    public void sendRecordatorios() {
        try {
            List<Recordatorio> recs = DataContext.getRecordatorios().getAllSendingPending();
            if (recs == null)
                return;

            if (!recs.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();

                String serviceUrl = getServiceUrl();
                RestClient rc = new RestClient(serviceUrl + "/Recordatorios/Update");
                rc.AddHeader("Content-type", "application/json");

                for (Recordatorio rec : recs) {
                    String json = gson.toJson(rec);
                    rc.Initialize(serviceUrl + "/Recordatorios/Update");
                    rc.SetEntity(json);
                    rc.Execute(RestClient.RequestMethod.POST);
                    String response = rc.getResponse();
                    if (response != null) {
                        // La respuesta la envía en formato cadena y respetando
                        // este formato: CodigoRespuesta, CodigoRecordatorio
                        if (response.startsWith(OK_RESULT_WITH)) {
                            rec.setIdDorderel(Integer.parseInt(response.substring(2)));
                            rec.setFechaTraspaso(new Date());
                            DataContext.getRecordatorios().update(rec);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Asvall always runs a full sync whatever the caller passes, and both paths check every OT
     * rather than a single one (idOT = -1).
     */
    public int checkOTs(boolean forceAll) {
        if (Company.isAsvall())
            return checkOTs(true, -1);
        else
            return checkOTs(forceAll, -1);
    }

    /**
     * Fetches the operator's OTs from the server and stores them locally. idOT > 0 asks for just
     * that OT and suppresses the new-OT notification. Returns the number of OTs created or updated
     * from type 1 items, and 0 when there is no operator, a null response or an exception.
     */
    public int checkOTs(boolean forceAll, int idOT) {
        try {
            // Serializes concurrent syncs so two runs cannot interleave the deletes and updates on
            // the same OT rows.
            synchronized (losckOTsCheck) {
                String codigoOperario = DorderelApplication.getCodigoOperario();
                if (codigoOperario == null)
                    return 0;

                String serviceUrl = getServiceUrl();
                RestClient rc = new RestClient(serviceUrl + "/OT/Get");

                Log.i("SyncData", "Comprobando órdenes de trabajo...");

                rc.AddParam("codigoOperario", codigoOperario);
                // A request for a single OT is always sent to the server as forceAll, but the
                // local duplicate cleanup below still follows only the caller's forceAll.
                boolean forceAllServer = forceAll || idOT > 0;
                rc.AddParam("forceAll", forceAllServer ? "true" : "false");
                if (idOT > 0)
                    rc.AddParam("idOT", String.valueOf(idOT));
                rc.Execute(RestClient.RequestMethod.GET);

                String response = rc.getResponse();
                if (response == null) {
                    Log.w("SyncData", "null response!");
                    return 0;
                }

                JsonArray array = JsonParser.parseString(response).getAsJsonArray();

                RepoOrdenesTrabajo repOTs = DataContext.getOrdenesTrabajo();
                // Active count taken before any change. Asvall compares it with the count
                // afterwards to work out how many OTs are new, e.g. 3 before and 5 after notifies
                // 2.
                int previousNewOTs = repOTs.getAllActive(codigoOperario) != null
                        ? repOTs.getAllActive(codigoOperario).size()
                        : 0;

                // The OT is blocked locally before the array is processed. If the server sends a
                // type 1 item for it, that item rewrites the row, and if it sends nothing the OT
                // stays blocked.
                if (idOT > 0) {
                    // marcamos como bloqueada
                    repOTs.updateEstadoByIdDorderel(idOT, "B");
                }

                int total = array.size();
                if (total == 0)
                    return 0;

                // Sets the progress range to the item count. Each loop iteration calls increment()
                // once, including items that were skipped.
                setRange(total);

                OrdenTrabajo ot = null;
                int counter = 0;

                for (JsonElement ele : array) {
                    JsonObject json = ele.getAsJsonObject();
                    JsonElement fotElement = json.get("fot");
                    JsonObject jsonFotOT = fotElement != null && !fotElement.isJsonNull()
                            ? fotElement.getAsJsonObject()
                            : null;
                    // id, type and idOT are read without null checks. A missing key throws, which
                    // ends the whole sync at the catch and leaves the rest of the items
                    // unprocessed.
                    int serverId = json.get("id").getAsInt();
                    int type = json.get("type").getAsInt();
                    int idOTItem = json.get("idOT").getAsInt();

                    if (forceAll) {
                        // Duplicates are removed before the lookup so that getByIdOrdenTrabajo
                        // resolves to a single row.
                        repOTs.deleteDuplicadosByIdOT(idOTItem);
                    }

                    ot = repOTs.getByIdOrdenTrabajo(idOTItem);

                    switch (type) {
                        // A type 1 item with no "fot" object changes nothing and is not counted,
                        // but it is still acknowledged below with whatever ot the lookup found.
                        case 1: // Nuevo o actualizado
                            if (jsonFotOT != null) {
                                ot = processOrdenTrabajo(ot, idOTItem, codigoOperario, jsonFotOT,
                                        forceAll);
                                // The OT is saved before its child lines so it has a local id to
                                // link them to. Work lines are deleted and rebuilt from scratch,
                                // while phases are upserted by id.
                                repOTs.update(ot);

                                repOTs.deleteTrabajos(ot.getIdOT());
                                processTrabajosOt(getAsArray(json, "trabajos"), idOTItem, ot,
                                        repOTs);
                                processFasesOT(getAsArray(json, "fases"), idOTItem, repOTs);
                                processChecklistOT(getAsArray(json, "checklist"), idOTItem, json);
                                // Pulls the equipment record only when it is not already stored
                                // locally.
                                if (!DataContext.getAparatos().exists(ot.getCodigoAparato()))
                                    syncAparato(ot.getCodigoAparato(), null);

                                ++counter;
                            }
                            break;
                        default:
                            // Any type other than 1 blocks the local OT if one exists.
                            if (ot != null) {
                                repOTs.updateEstado(ot.getId(), "B");
                            }
                            break;
                    }

                    // Avisamos que se ha recibido la OT
                    if (serverId >= 0) {
                        // Acknowledges receipt for every item with serverId >= 0. clientId is the
                        // local id, or "-99" when no local OT exists. Initialize resets the client
                        // for each request so the GET parameters are not carried over.
                        rc.Initialize(serviceUrl + "/OT/Check");
                        rc.AddParam("serverId", String.valueOf(serverId));
                        rc.AddParam("clientId", ot != null ? String.valueOf(ot.getId()) : "-99");
                        rc.Execute(RestClient.RequestMethod.POST);
                    }
                    increment();
                }

                // There is no notification for a single-OT fetch or when nothing was created or
                // updated. Asvall notifies only the growth in active OTs, Bamasa the unread new
                // ones, and everyone else the processed count.
                if (counter > 0 && idOT <= 0) {
                    if (Company.isAsvall()) {
                        int newCount = repOTs.getAllActive(codigoOperario) != null
                                ? repOTs.getAllActive(codigoOperario).size()
                                : 0;
                        if (newCount > previousNewOTs) {
                            createNotificationOT(newCount - previousNewOTs);
                        }
                    } else if (Company.isBamasa()) {
                        long nuevas = DataContext.getOrdenesTrabajo()
                                .getAllNewNoLeidos(codigoOperario);
                        createNotificationOT((int) nuevas);
                    } else {
                        createNotificationOT(counter);
                    }
                }

                return counter;
            }

        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }

        return 0;
    }

    /**
     * Maps the server's O_* fields onto ot, creating a new OT when ot is null. Later company
     * blocks deliberately override fields set earlier, for example FechaMaxima, Num2Apa and
     * Observaciones, so the order of the blocks matters.
     */
    private OrdenTrabajo processOrdenTrabajo(OrdenTrabajo ot, int idOrdenTrabajo, String codigoOperario, JsonObject json, boolean forceAll) {
        if (ot == null)
            ot = new OrdenTrabajo();

        // An idOrdenTrabajo of -1 means the id is taken from the payload's O_ID.
        ot.setIdOT(idOrdenTrabajo == -1 ? getAsInt(json, "O_ID") : idOrdenTrabajo);
        ot.setCodigoOperario(codigoOperario);

        ot.setEjercicio(getAsInt(json, "O_EJE"));
        ot.setNegocio(getAsString(json, "O_NEG"));
        ot.setNumOT(getAsString(json, "O_NUMOT"));
        ot.setFechaOT(getAsDate(json, "O_FECHA", null));

        ot.setCodigoAparato(getAsString(json, "O_CODAPA"));
        ot.setNombreAparato(getAsString(json, "O_NOMAPA"));
        ot.setDomicilioAparato(getAsString(json, "O_DOMAPA"));
        ot.setCodigoPostalAparato(getAsString(json, "O_DPAPA"));
        ot.setPoblacionAparato(getAsString(json, "O_POBAPA"));
        ot.setReferenciaAparato(getAsString(json, "O_REFAPA"));

        ot.setObservaciones(getAsString(json, "O_OBS"));
        ot.setDescripcionTrabajos(getAsString(json, "O_TRAREA"));

        ot.setInfo(getAsString(json, "Info"));

        ot.setNombreOT(getAsString(json, "O_OBR"));
        ot.setNum2Apa(getAsString(json, "O_NUM2APA"));
        if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isCatalanaGrup()
                || Company.isRpaAutmatismos()) {
            ot.setTipoPlanning(getAsString(json, "O_CODTIPPLA"));
        }
        String codigoObra = getAsString(json, "O_CODOBR");
        // The work code is appended to the OT name with "-", e.g. "Obra X" and "123" give "Obra
        // X-123". A blank name takes the code alone. Calling this again on the same OT reads O_OBR
        // first, so the suffix does not pile up.
        if (codigoObra != null) {
            if (StringUtils.isEmpty(ot.getNombreOT()))
                ot.setNombreOT(codigoObra);
            else
                ot.setNombreOT(ot.getNombreOT() + "-" + codigoObra);
        }

        if (Company.isOctavio()) {
            ot.setPoblacionProveedor(getAsString(json, "O_OBSPDA"));
        }

        ot.setPrioritaria(getAsBoolean(json, "O_PRI"));
        ot.setFechaInicioPrevista(getAsDate(json, "O_FECINIPRE", null));
        ot.setNumHorasPrevistas(getAsDouble(json, "O_NUMHOR"));

        ot.setNumeroPresupuesto(getAsString(json, "O_NUMPRE"));
        ot.setEjercicioPresupuesto(getAsString(json, "O_EJEPRE"));
        ot.setNegocioPresupuesto(getAsString(json, "O_NEGPRE"));
        ot.setRevisionPresupuesto(getAsString(json, "O_ANEPRE"));

        ot.setTelefonoContacto(getAsString(json, "O_TEL"));
        ot.setTelefonoContacto2(getAsString(json, "O_TEL2"));

        ot.setCodigoComercial(getAsString(json, "O_CODCOM"));
        ot.setNombreComercial(getAsString(json, "O_NOMCOM"));

        ot.setNombreCliente(getAsString(json, "O_NOMCLI"));
        ot.setTiempoPrevisto(getAsDouble(json, "O_TIEPRE"));

        ot.setperCon(getAsString(json, "O_PERCON"));
        ot.setcarCon(getAsString(json, "O_CARCON"));

        ot.setemail(getAsString(json, "O_EMA"));

        ot.setPoblacionCliente(getAsString(json, "O_POBCLI"));
        ot.setCodigoCliente(getAsString(json, "O_CODCLI"));
        ot.setDomicilioCliente(getAsString(json, "O_DOMCLI"));

        if (Company.isElevan())
            ot.setObservacionesCuenta(getAsString(json, "O_OBSINT"));
        else
            ot.setObservacionesCuenta(getAsString(json, "O_OBSCUE"));

        ot.setFechaMaxima(getAsDate(json, "O_FECMAX", null));
        // For Bcn the planned end date replaces the O_FECMAX value that was just set.
        if (Company.isBcn()) {
            ot.setFechaMaxima(getAsDate(json, "O_FECFINPRE", null));
            ot.setSituacion(getAsString(json, "O_SIT"));
        } else if (Company.isIntegral()) {
            ot.setFechaEntrega(getAsDate(json, "O_FECENT", null));
            ot.setFechaEntregaMateriales(getAsDate(json, "O_FECENTMAT", null));
        }

        if (Company.isPlamber() || Company.isPulse()) {
            ot.setFechaMaxima(getAsDate(json, "O_FECFINPRE", null));
        }
        // The serial number overrides the O_NUM2APA value that was set above.
        if (Company.isVertitec() || Company.isAsvall() || Company.isBidea() || Company.isMitopu()
                || Company.isElevan()) {
            ot.setNum2Apa(getAsString(json, "O_NUMSERIE"));
        }
        if (Company.isRuiz()) {
            ot.setNum2Apa(getAsString(json, "O_OTPDA"));
            ot.setCodigoConjunto(getAsString(json, "O_CODCONJ"));
            ot.setNombreConjunto(getAsString(json, "O_NOMCONJ"));
        } else if (Company.isMitopu()) {
            ot.setFechaAsignacion(getAsDate(json, "O_FECASI", null));
        } else if (Company.isCCMedico()) {
            ot.setEjercicioMantenimiento(getAsString(json, "O_EJEMAN"));
            ot.setMesMantenimiento(getAsString(json, "O_MESMAN"));
            ot.setTipoPlanning(getAsString(json, "O_CODTIPPLA"));
            ot.setObservaciones(getAsString(json, "O_OBS2"));
            ot.setCaso(getAsString(json, "O_CASO"));
            ot.setWo(getAsString(json, "O_OBS"));
            ot.setNumSolicitud(getAsString(json, "O_NUMDEM"));
            // Funcionalidades para CC Médico
            ot.setAfectaCadenaDosimetrica(getAsBoolean(json, "O_AFECADDOS"));
            ot.setFirmaAplicacionPhillips(getAsBoolean(json, "O_RFIRAPPHIL"));
        }
        if (Company.isMaquinas()) {
            ot.setFechaInicioPrevista(getAsDate(json, "O_FECPLA", null));
            ot.setDescripcionTrabajos(getAsString(json, "O_MOT"));
        }
        // Num2Apa is reused as display text, e.g. "Fecha fin prevista: 05/03/2024". It is left at
        // its earlier value when there is no date.
        if (Company.isMoncayo()) {
            Date fecFinPre = getAsDate(json, "O_FECFINPRE", null);
            if (fecFinPre != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                String fechaFinPrevista = formatter.format(fecFinPre);
                ot.setNum2Apa("Fecha fin prevista: " + fechaFinPrevista);
            }
        }

        if (Company.isBaseRetec()) {
            ot.setImportePagoFijo(getAsDouble(json, "O_IMPPAGFIJ"));
            ot.setPagoFijo(getAsBoolean(json, "O_PAGFIJ"));
            ot.setFechaFin(getAsDate(json, "O_FECFIN", null));
        }
        if (Company.isBataller()) {
            Date fecFinPre = getAsDate(json, "O_FECFINPRE", null);
            if (fecFinPre != null) {
                // Bataller stores only the date, e.g. "05-03-2024".
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                String fechaFinPrevista = formatter.format(fecFinPre);
                ot.setNum2Apa(fechaFinPrevista);
            }

        }
        if (Company.isCardener()) {
            Date fecFinPre = getAsDate(json, "O_FECFINPRE", null);
            if (fecFinPre != null) {
                ot.setFechaFinPrevista(fecFinPre);
            }

        }
        if (Company.isExcel()) {
            ot.setFechaEntregaMateriales(getAsDate(json, "O_FECFINPRE", null)); // La fecha de fin prevista para
            // Material
        } else if (Company.isSerki() || Company.isElevabal()) {
            ot.setMaterialPedidoRecibido(getAsString(json, "O_MATPEDREC"));
            ot.setPendienteVerificar(getAsBoolean(json, "O_PENVER"));
            ot.setSupervisor(getAsString(json, "O_CODOPECON"));
        } else if (Company.isGta()) {
            ot.setTipoOt(getAsString(json, "O_TIPO"));
        } else if (Company.isCatalanaGrup()) {
            ot.setFotoReparacion(getAsBoolean(json, "O_FOTREP"));
        }

        if (Company.isJaDelCampo())
            ot.setCodigoAgrupacion(getAsString(json, "O_CODAGRU"));
        if (Company.isManinter() || Company.isSerkiERP())
            ot.setTipoOt(getAsString(json, "O_TIPOT"));

        if (Company.isRekalde()) {
            ot.setCodigoProveedor(getAsString(json, "O_CODPRO"));
            ot.setNombreProveedor(getAsString(json, "O_NOMPRO"));
            ot.setDireccionProveedor(getAsString(json, "O_DOMPRO"));
            ot.setDireccion2Proveedor(getAsString(json, "O_DOMPRO2"));
            ot.setDireccion3Proveedor(getAsString(json, "O_DOMPRO3"));
            ot.setCpProveedor(getAsString(json, "O_DPPRO"));
            ot.setPoblacionProveedor(getAsString(json, "O_POBPRO"));
        } else if (Company.isNexoted()) {
            ot.setModeloCodigoOT(getAsString(json, "O_CODMOD"));
            ot.setModeloDescripcionOT(getAsString(json, "O_DESMOD"));
        } else if (Company.isCatalanaGrup()) {
            ot.setCodigoEmpresa(getAsString(json, "O_CODEMP"));
        }

        // En sincronización completa se limpia la fecha fin
        if (forceAll)
            ot.setFechaFin(null);

        return ot;
    }

    /**
     * Creates one line per JSON element; the caller has already deleted the old lines. Asvall gets
     * a notification when the incoming count exceeds the lines currently on ot. jsonTrabajos is
     * iterated without a null check.
     */
    private void processTrabajosOt(JsonArray jsonTrabajos, int idOT, OrdenTrabajo ot,
                                   RepoOrdenesTrabajo repOTs) {

        if (Company.isAsvall()) {
            int currentTrabajosCount = ot.getTrabajos() != null ? ot.getTrabajos().size() : 0;
            if (currentTrabajosCount < jsonTrabajos.size())
                createNotificationTrabajosOT(ot);
        }

        for (JsonElement ele : jsonTrabajos) {
            JsonObject json = ele.getAsJsonObject();

            LineaTrabajoOT trabajo = new LineaTrabajoOT();
            trabajo.setId(getAsInt(json, "L_ID"));
            trabajo.setIdOT(idOT);
            trabajo.setOrdenTrabajo(ot);

            trabajo.setDescripcion(getAsString(json, "L_DES"));
            trabajo.setFinalizado(getAsBoolean(json, "L_FIN"));

            trabajo.setFase(getAsString(json, "L_CODFAS"));
            trabajo.setTipoFase(getAsString(json, "L_TIPFAS"));

            trabajo.setVerificacion(getAsString(json, "L_VER"));
            trabajo.setObservaciones(getAsString(json, "L_OBS"));
            trabajo.setFechaFin(getAsDate(json, "L_FECFIN", null));

            trabajo.setCantidad(getAsString(json, "L_CAN"));

            if (Company.isPlenoVivir())
                trabajo.setFechaFin(getAsDate(json, "L_FTERMINO", null));
            // Control is only ever set to true; a false L_CON leaves the default untouched.
            if (Company.isExcelsior())
                if (getAsBoolean(json, "L_CON"))
                    trabajo.setControl(getAsBoolean(json, "L_CON"));
            if (Company.isAndes() || Company.isPlenoVivir())
                trabajo.setNumLinea(getAsString(json, "L_NUMLIN"));
            if (Company.isGta())
                trabajo.setObservaciones(getAsString(json, "L_TEXART"));

            if (Company.isSeguri())
                trabajo.setCantidad(getAsString(json, "L_CANLIN"));

            // Maber, and the Inmape group below, reuse the phase and verification fields to hold
            // other columns.
            if (Company.isMaber()) {
                trabajo.setTipoFase(getAsString(json, "L_TIP"));
                trabajo.setVerificacion(getAsString(json, "L_IDPRE"));
                trabajo.setFase(getAsString(json, "L_PREUNI"));
            }

            if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()) {
                trabajo.setTipoFase(getAsString(json, "L_CODAPA"));
                trabajo.setVerificacion(getAsString(json, "L_DOM"));
                trabajo.setFase(getAsString(json, "L_NOM"));
            }
            if (Company.isElevan())
                trabajo.setVerificacion(getAsString(json, "L_DOM"));
            if (Company.isTeams())
                trabajo.setTiempoPrevisto(getAsDouble(json, "L_TIEPRE"));

            if (Company.isYelamos()) {
                trabajo.setFinalizado(getAsBoolean(json, "L_FIN"));
                trabajo.setFinalizadoenServicio(trabajo.isFinalizado());
            }

            repOTs.update(trabajo);
        }
    }

    /**
     * Upserts phases by L_ID, and a null array is a no-op. A phase is marked finished only when it
     * has an end date; a phase without a date keeps its previous Finalizado value.
     */
    private void processFasesOT(JsonArray jsonFases, int idOT, RepoOrdenesTrabajo repOTs) {
        if (jsonFases == null)
            return;

        for (JsonElement ele : jsonFases) {
            JsonObject json = ele.getAsJsonObject();
            int idFase = getAsInt(json, "L_ID");

            LineaFaseOT fase = repOTs.getFaseById(idFase);
            if (fase == null) {
                fase = new LineaFaseOT();
                fase.setId(idFase);
            }

            fase.setIdOT(idOT);
            fase.setFaseId(getAsString(json, "L_CODFASE"));
            fase.setFase(getAsString(json, "L_DESFASE"));
            fase.setDescripcion(getAsString(json, "L_TIPTAR"));
            fase.setObservaciones(getAsString(json, "L_OBS"));
            fase.setFechaFin(getAsDate(json, "L_FECHA", null));

            if (fase.getFechaFin() != null)
                fase.setFinalizado(true);

            if (Company.isDuplex()) {
                fase.setTiempoEmpleado(getAsDouble(json, "L_TIEEMP"));
                fase.setTiempoPerdido(getAsDouble(json, "L_TIEPER"));
                fase.setDia(getAsString(json, "L_DIA"));
            }

            repOTs.update(fase);
        }
    }


    /**
     * Serialises sendNewOTs runs, so two overlapping calls cannot read the same pending list and
     * post the same new order twice.
     */
    private static final Object lockNewOt           = new Object();
    /**
     * Serialises sendOTs runs, separately from lockNewOt, so sending new orders and sending order
     * lines do not block each other.
     */
    private static final Object lockOt              = new Object();

    /**
     * Upserts checklist rows keyed by the server's L_ID and attaches them to idOT. A null array is
     * a no-op, and oOt is not read.
     */
    private void processChecklistOT(JsonArray aChecklist, int idOT, JsonObject oOt) {
        if (aChecklist != null) {
            RepoChecklistOT repo = DataContext.getChecklistOT();
            for (JsonElement elChecklist : aChecklist) {
                JsonObject oCheck = elChecklist.getAsJsonObject();
                int idChecklist = getAsInt(oCheck, "L_ID");
                ChecklistOT checklistOT = repo.getByIdDorderel(idChecklist);
                boolean isNew = checklistOT == null;
                if (isNew) {
                    checklistOT = new ChecklistOT();
                    checklistOT.setIdDorderel(idChecklist);
                }
                checklistOT.setIdOT(idOT);
                checklistOT.setNumLinea(getAsString(oCheck, "L_NUMLIN"));
                checklistOT.setCodigo(getAsString(oCheck, "L_CLA"));
                checklistOT.setUbicacion(getAsString(oCheck, "L_SIT"));
                checklistOT.setTipo(getAsString(oCheck, "L_TIP"));
                checklistOT.setDescripcion(getAsString(oCheck, "L_DES"));
                // The verified flag only moves from false to true here. A row already verified on
                // the device keeps its mark even if the server sends L_VER false.
                if (!checklistOT.isVerificado()) {
                    checklistOT.setVerificado(getAsBoolean(oCheck, "L_VER"));
                }
                repo.update(checklistOT);
            }
        }
    }

    /**
     * Fetches the operator's work orders from the server and returns them as unsaved objects.
     * Returns an empty list when there is no operator, the response is null, the array is empty,
     * or any exception occurs. Orders parsed before an exception are still returned.
     */
    public List<OrdenTrabajo> getAllOTs(String codigoDelegacion, String filter) {
        List<OrdenTrabajo> listaOTs = new ArrayList<>();

        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) {
                return listaOTs;
            }

            String service = getServiceUrl();
            String address = service + "/OT/GetAll";
            RestClient request = new RestClient(address);
            request.AddParam("codigoOperario", codigoOperario);
            request.AddParam("filter", filter);
            if (!StringUtils.isEmpty(codigoDelegacion)) {
                request.AddParam("delegacion", codigoDelegacion);
            }
            request.Execute(RestClient.RequestMethod.GET);
            String sResponse = request.getResponse();
            if (sResponse == null) {
                Log.w("SyncData", "null response!");
                return listaOTs;
            }
            JsonArray aOTs = JsonParser.parseString(sResponse).getAsJsonArray();
            int total = aOTs.size();
            if (total == 0) {
                return listaOTs;
            }

            // Progress is sized to the server count, and increment is called once per parsed
            // order.
            setRange(total);

            for (JsonElement elOT : aOTs) {
                JsonObject oOt = elOT.getAsJsonObject();
                OrdenTrabajo ot = new OrdenTrabajo();
                ot.setIdOT(getAsInt(oOt, "O_ID"));
                ot.setCodigoOperario(codigoOperario);
                ot.setEjercicio(getAsInt(oOt, "O_EJE"));
                ot.setNegocio(getAsString(oOt, "O_NEG"));
                ot.setNumOT(getAsString(oOt, "O_NUMOT"));
                ot.setFechaOT(getAsDate(oOt, "O_FECHA", null));
                ot.setCodigoAparato(getAsString(oOt, "O_CODAPA"));
                ot.setNombreAparato(getAsString(oOt, "O_NOMAPA"));
                ot.setDomicilioAparato(getAsString(oOt, "O_DOMAPA"));
                ot.setCodigoPostalAparato(getAsString(oOt, "O_DPAPA"));
                ot.setPoblacionAparato(getAsString(oOt, "O_POBAPA"));
                ot.setReferenciaAparato(getAsString(oOt, "O_REFAPA"));
                ot.setObservaciones(getAsString(oOt, "O_OBS"));
                ot.setDescripcionTrabajos(getAsString(oOt, "O_TRAREA"));
                ot.setInfo(getAsString(oOt, "Info"));
                ot.setNombreOT(getAsString(oOt, "O_OBR"));
                ot.setNum2Apa(getAsString(oOt, "O_NUM2APA"));
                ot.setPrioritaria(getAsBoolean(oOt, "O_PRI"));
                ot.setFechaInicioPrevista(getAsDate(oOt, "O_FECINIPRE", null));
                ot.setTelefonoContacto(getAsString(oOt, "O_TEL"));
                ot.setCodigoComercial(getAsString(oOt, "O_CODCOM"));
                ot.setNombreComercial(getAsString(oOt, "O_NOMCOM"));
                ot.setNombreCliente(getAsString(oOt, "O_NOMCLI"));
                ot.setperCon(getAsString(oOt, "O_PERCON"));
                ot.setcarCon(getAsString(oOt, "O_CARCON"));
                ot.setemail(getAsString(oOt, "O_EMA"));
                ot.setPoblacionCliente(getAsString(oOt, "O_POBCLI"));
                ot.setCodigoCliente(getAsString(oOt, "O_CODCLI"));
                ot.setDomicilioCliente(getAsString(oOt, "O_DOMCLI"));

                increment();
                listaOTs.add(ot);
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }

        return listaOTs;
    }

    /**
     * Asks the server for the state of each active local order and stores it. With selectedOt > 0,
     * only that order and any order whose number is "ALTA" are queried; with 0 or less, all active
     * orders are queried.
     */
    public void resyncAllPendingOTs(int selectedOt) {
        try {

            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) {
                return;
            }

            RepoOrdenesTrabajo repo = DataContext.getOrdenesTrabajo();
            List<OrdenTrabajo> listaOts = repo.getAllActive(codigoOperario);
            int total = listaOts.size();
            if (total == 0) {
                return;
            }

            // The range counts every active order, but skipped orders never call increment. With a
            // selected order, progress can finish short of the range.
            setRange(total);
            String service = getServiceUrl();
            String address = service + "/OT/SyncState";
            RestClient request = new RestClient(address);
            for (OrdenTrabajo pendingOt : listaOts) {
                // getNumOT() must not be null when selectedOt > 0, or the NPE aborts the whole
                // loop through the outer catch.
                if ((selectedOt > 0) && (selectedOt != pendingOt.getIdOT()) && !pendingOt.getNumOT().equals("ALTA")) {
                    continue;
                }
                // Initialize resets the request for each order, so parameters from the previous
                // iteration are not sent again.
                request.Initialize(service + "/OT/SyncState");
                request.AddParam("id", String.valueOf(pendingOt.getIdOT()));
                request.AddParam("codigoOperario", codigoOperario);
                request.Execute(RestClient.RequestMethod.GET);
                String response = request.getResponse();
                // A success reply has the form "1,<state>". Everything after the first two
                // characters is stored as the new state. For example, "1,C" stores "C".
                if ((response != null) && response.startsWith(OK_RESULT_WITH)) {
                    repo.updateEstado(pendingOt.getId(), response.substring(2));
                } else {
                    if (response == null) {
                        response = "Error syncronizing state ot";
                    }
                    Log.w("SyncData", response);
                }
                increment();
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Posts each pending external signature as JSON plus its PNG files. A signature is stamped as
     * transferred only when the reply is exactly "1", so failed ones are retried on the next run.
     */
    private void sendFirmasExternas() {
        try {
            RepoFirmasExternas repo = DataContext.getFirmasExternas();
            List<FirmaExterna> lista = repo.getAllSendingPending();
            if (lista.isEmpty()) {
                return;
            }

            Gson gson = GsonHelper.createNetGson();
            String service = getServiceUrl();
            String address = service + "/Firmas/Update";
            RestClient request = new RestClient(address);
            request.AddHeader("Content-type", "application/json");

            for (FirmaExterna firma : lista) {
                // Image files follow the form <root>/firmas/F<operator>_<id>.png. For operator 07
                // and id 15, the file is firmas/F07_15.png, and the OCA image is
                // firmas/F07_OCA_15.png.
                String path = Company.getRootPath() + "/firmas/F" + firma.getCodigoOperario();
                String name = String.valueOf(firma.getId()) + ".png";
                String json = gson.toJson(firma, FirmaExterna.class);
                request.Initialize(service + "/Firmas/Update");
                request.AddPart("data", json);
                request.AddImage("firmaCliente", path + "_" + name);
                if (Company.isAlapont()) {
                    request.AddImage("firmaOCA", path + "_OCA_" + name);
                }
                request.Execute(RestClient.RequestMethod.POST);
                String response = request.getResponse();
                if (OK_RESULT.equals(response)) {
                    firma.setFechaTraspaso(new Date());
                    repo.update(firma);
                } else {
                    if (response == null) {
                        response = "Error sending firmas externas";
                    }
                    Log.w("SyncData", response);
                }
            }

        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Checks, for each item still waiting for an external signature, whether the server recorded
     * it as signed. Only a "1,S" reply marks the item signed locally. Any other "1," reply leaves
     * it pending.
     */
    public void resyncAllFirmasExternas() {
        try {

            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) {
                return;
            }

            RepoFirmasExternas repo = DataContext.getFirmasExternas();
            // Passes -1 to getItemsPendingFirmaExterna.
            List<ElementoFirmaExterna> listaFirmas = repo.getItemsPendingFirmaExterna(-1);
            int total = listaFirmas.size();
            if (total == 0) {
                return;
            }

            setRange(total);
            String service = getServiceUrl();
            String address = service + "/Firmas/SyncState";
            RestClient request = new RestClient(address);
            for (ElementoFirmaExterna preventivo : listaFirmas) {
                request.Initialize(service + "/Firmas/SyncState");
                request.AddParam("tipo", preventivo.getTipo());
                request.AddParam("idRel", String.valueOf(preventivo.getIdRel()));
                request.AddParam("codigoAparato", preventivo.getCodigoAparato());
                request.AddParam("codigoOperario", codigoOperario);
                request.Execute(RestClient.RequestMethod.GET);
                String response = request.getResponse();
                if ((response != null) && response.startsWith(OK_RESULT_WITH)) {
                    boolean firmadoOfflinePda = StringUtils.isEquals(response.substring(2), "S");
                    if (firmadoOfflinePda) {
                        repo.markAsSigned(preventivo);
                    }
                } else {
                    if (response == null) {
                        response = "Error syncronizing engrase";
                    }
                    Log.w("SyncData", response);
                }
                increment();
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Fills a notice from server fields and saves it. Which flags are read depends on the company.
     * The observation field is overwritten for Juber, and the 24h flag comes from A_24HAVI instead
     * of A_24H for the listed companies.
     */
    private void procesaAviso(String numAviso, Date fechaRecepcion, JsonObject oAviso, RepoAvisos repoAvisos, Aviso aviso) {
        aviso.setNumAviso(numAviso);
        aviso.setCodigoOperario(getAsString(oAviso, "A_CODOPE"));
        aviso.setFechaAviso(fechaRecepcion);
        aviso.setCodigoAparato(getAsString(oAviso, "A_CODAPA"));
        aviso.setNombreAparato(getAsString(oAviso, "A_NOMAPA"));
        aviso.setDomicilioAparato(getAsString(oAviso, "A_DOMAPA"));
        aviso.setCodigoPostalAparato(getAsString(oAviso, "A_DPAPA"));
        aviso.setPoblacionAparato(getAsString(oAviso, "A_POBAPA"));
        aviso.setReferenciaAparato(getAsString(oAviso, "A_REFAPA"));
        aviso.setPersonaContacto(getAsString(oAviso, "A_PERCON"));
        aviso.setTelefonoContacto(getAsString(oAviso, "A_TELCON"));
        aviso.setPisoContacto(getAsString(oAviso, "A_PIS"));
        aviso.setAtrapamiento(getAsBoolean(oAviso, "A_ATR"));
        aviso.setConflictivo(getAsBoolean(oAviso, "A_APACON"));
        if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isPuertasSap() || Company.isAlfonsoCirera() ||
                Company.isPortesPac() || Company.isPuertasJurado() || Company.isSarek() || Company.isMansergas() ||
                Company.isCatalanaGrup() || Company.isRpaAutmatismos())
        {
            aviso.setUrgente(getAsBoolean(oAviso, "A_URG"));
            aviso.setHoraPrevAsistencia(getAsString(oAviso, "A_ASIPRE"));
        }
        aviso.setMotivo(getAsString(oAviso, "A_MOT"));
        if (Company.isBeltran() || Company.isAsmon() || Company.isArcangel() || Company.isBataller()) {
            aviso.setServicio24Horas(getAsBoolean(oAviso, "A_24HAVI"));
        } else {
            aviso.setServicio24Horas(getAsBoolean(oAviso, "A_24H"));
        }
        aviso.setTipoAviso(getAsString(oAviso, "A_PAR"));
        aviso.setFestivo(getAsBoolean(oAviso, "A_FES"));
        aviso.setServicio24Horas2(getAsString(oAviso, "A_24HSER"));
        aviso.setCodigoZona(getAsString(oAviso, "A_CODZON"));
        aviso.setPersonaContacto2(getAsString(oAviso, "A_PERCON2"));
        aviso.setTelefonoContacto2(getAsString(oAviso, "A_TELPERCON2"));
        aviso.setPisoContacto2(getAsString(oAviso, "A_PIS2"));
        aviso.setCargoContacto2(getAsString(oAviso, "A_CARAUT"));
        aviso.setAutoriza(getAsBoolean(oAviso, "A_AUT"));
        aviso.setFechaAutorizacion(getAsDate(oAviso, "A_FECAUT", "A_HORAUT"));
        aviso.setIncidenciaAviso(getAsBoolean(oAviso, "A_INC"));
        aviso.setObservacionesAviso(getAsString(oAviso, "A_OBSAVI"));
        if (Company.isJuber()) {
            aviso.setObservacionesAviso(getAsString(oAviso, "A_OBSAPA"));
        }
        // The download stamp is set to the device's current time, not to a server value.
        aviso.setFechaDescargaFirma(new Date());

        if (Company.isAbelift()) {
            aviso.setTelPersonaContacto(getAsString(oAviso, "A_TELPERCON"));
        }
        repoAvisos.update(aviso);
    }

    /**
     * Downloads externally signed notices in the date range and stores any notice or line not
     * already present. Only items of type "A" are stored, but every item advances progress. The
     * method always returns 0, whether it succeeds or fails.
     */
    public int checkFirmasExternas(String desde, String hasta) {
        try {

            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) {
                return 0;
            }

            String service = getServiceUrl();
            String address = service + "/Firmas/Get";
            RestClient request = new RestClient(address);
            Log.i("SyncData", "Comprobando \u00f3rdenes de trabajo...");

            request.AddParam("desde", desde);
            request.AddParam("hasta", hasta);
            request.AddParam("codigoOperario", codigoOperario);
            request.Execute(RestClient.RequestMethod.GET);
            String sResponse = request.getResponse();
            if (sResponse == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }
            JsonArray aFirmas = JsonParser.parseString(sResponse).getAsJsonArray();
            int total = aFirmas.size();
            if (total == 0) {
                return 0;
            }

            setRange(total);

            for (JsonElement elItem : aFirmas) {
                RepoAvisos repoAvisos = DataContext.getAvisos();
                JsonObject elem = elItem.getAsJsonObject();
                String tipo = getAsString(elem, "Tipo");
                if (StringUtils.isEquals(tipo, "A")) {
                    JsonElement elAviso = elem.get("aviso");
                    JsonElement elLinea = elem.get("linea");
                    JsonObject oAviso = null;
                    JsonObject oLinea = null;
                    if ((elAviso != null) && !elAviso.isJsonNull()) {
                        oAviso = elAviso.getAsJsonObject();
                    }
                    if ((elLinea != null) && !elLinea.isJsonNull()) {
                        oLinea = elLinea.getAsJsonObject();
                    }
                    // Con la fecha evitamos duplicados
                    Date fechaRecepcion = getAsDate(oAviso, "A_FECREC", "A_HORREC");
                    // Procesamos el Aviso
                    String numAviso = getAsString(oLinea, "numAviso");
                    // A notice is matched on both its number and its reception time. An existing
                    // notice is reused as it is and never updated from the server.
                    Aviso aviso = repoAvisos.getByNumAviso(numAviso, fechaRecepcion);
                    boolean isNew = aviso == null;
                    if (isNew) {
                        aviso = new Aviso();
                        // Null "aviso" or "linea" objects are passed on to the getAs helpers. What
                        // they return then is decided by those helpers.
                        procesaAviso(numAviso, fechaRecepcion, oAviso, repoAvisos, aviso);
                    }
                    // Procesamos la línea del Aviso
                    int idLinea = getAsInt(oLinea, "Id");
                    int idPda = getAsInt(oLinea, "IdPda");
                    Date fechaFin = getAsDate(oLinea, "FechaFin", null);
                    // A line is matched on its device id, notice number and end time. Only new
                    // lines are created, and a matched line is left untouched.
                    LineaAviso linea = repoAvisos.getLineaByIdNumAviso(idPda, numAviso, fechaFin);
                    isNew = linea == null;
                    if (isNew) {
                        linea = new LineaAviso();
                        linea.setIdDorderel(idLinea);
                        linea.setDescargada(true);
                        linea.setNumAviso(numAviso);
                        linea.setFechaInicio(getAsDate(oLinea, "FechaInicio", null));
                        linea.setFechaFin(getAsDate(oLinea, "FechaFin", null));
                        linea.setCodigoOperario(codigoOperario);
                        linea.setResolucion(getAsString(oLinea, "Resolucion"));
                        linea.setFinalizado(getAsBoolean(oLinea, "Finalizado"));
                        linea.setIncidenciaFirma(getAsInt(oLinea, "IncidenciaFirma"));
                        linea.setFechaTraspaso(new Date());
                        linea.setAviso(aviso);
                        repoAvisos.update(linea);
                    }
                }
                increment();
            }
        } catch (Exception ex) {
            Log.e("SyncData", ex);
        }

        return 0;
    }

    /**
     * Posts each locally created work order to the server. An order is deleted locally once the
     * server replies "1,", and failed orders stay for the next run.
     */
    private void sendNewOTs() {
        try {
            synchronized (lockNewOt) {
                RepoOrdenesTrabajo repo = DataContext.getOrdenesTrabajo();
                List<OrdenTrabajo> lista = repo.getAllNewSendingPending();
                if (lista.isEmpty()) {
                    return;
                }

                Gson gson = GsonHelper.createNetGson();
                String service = getServiceUrl();
                String address = service + "/OT/AddNew";
                RestClient request = new RestClient(address);
                request.AddHeader("Content-type", "application/json");

                for (OrdenTrabajo ot : lista) {
                    String json = gson.toJson(ot, OrdenTrabajo.class);

                    request.Initialize(service + "/OT/AddNew");
                    request.SetEntity(json);
                    request.Execute(RestClient.RequestMethod.POST);
                    String response = request.getResponse();
                    if ((response != null) && response.startsWith(OK_RESULT_WITH)) {
                        // The local copy is deleted, not marked as sent. If the server stored the
                        // order but the reply was lost, the next run posts it again.
                        DataContext.getOrdenesTrabajo().delete(ot);
                    } else {
                        if (response == null) {
                            response = "Error sending new OT";
                        }
                        Log.w("SyncData", response);
                    }
                }

                // Runs only when the pending list was non-empty, because the early return above
                // skips it.
                if (Company.isReincar()) {
                    syncAparatos();
                }
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Uploads pending work-order lines with their signature images. There are two success forms. A
     * "1,<state>" reply stores the state, resets the tasks and phases, and for some companies
     * refreshes the order. A bare "1" marks the line transferred and then either mails the report
     * or sends photos.
     */
    public void sendOTs() {
        try {
            synchronized (lockOt) {
                RepoOrdenesTrabajo repo = DataContext.getOrdenesTrabajo();
                List<LineaOT> lista = repo.getAllSendingPending();
                if ((lista == null) || lista.isEmpty()) {
                    return;
                }

                Gson gson = GsonHelper.createNetGson();
                String service = getServiceUrl();
                String address = service + "/OT/Update";
                RestClient request = new RestClient(address);
                request.AddHeader("Content-type", "application/json");

                for (LineaOT ot : lista) {
                    String path = Company.getRootPath() + "/ots/O" + ot.getCodigoOperario();
                    String name = String.valueOf(ot.getId()) + ".png";

                    if (Company.isJaDelCampo()) {
                        // For JaDelCampo, images are named after the group id instead of the line
                        // id. getGrupoOT() must not be null.
                        name = ot.getGrupoOT().getId() + ".png";
                    }
                    String json = gson.toJson(ot);
                    request.Initialize(service + "/OT/Update");

                    request.AddPart("data", json);
                    request.AddImage("firmaCliente", path + "_" + name);
                    // The operator images follow the same pattern with _OP1_ and _OP2_ inserted.
                    // For operator 07 and line 15, the files are ots/O07_OP1_15.png and
                    // ots/O07_OP2_15.png.
                    request.AddImage("firmaOperario", path + "_OP1_" + name);
                    request.AddImage("firmaOperario2", path + "_OP2_" + name);
                    request.Execute(RestClient.RequestMethod.POST);
                    String response = request.getResponse();
                    if ((response != null) && response.startsWith(OK_RESULT_WITH)) {
                        DataContext.getOrdenesTrabajo().markAsTraspasado(ot, response.substring(2));
                        if (ot.getListaTrabajos() != null) {
                            for (LineaTrabajoOT trabajo : ot.getListaTrabajos()) {
                                // State 0 is written to every task and phase after a "1," reply.
                                trabajo.setEstado(0);
                                trabajo.setCodigoOperario(ot.getCodigoOperario());
                                DataContext.getOrdenesTrabajo().update(trabajo);
                            }
                        }
                        if (ot.getListaFases() != null) {
                            for (LineaFaseOT fase : ot.getListaFases()) {
                                fase.setEstado(0);
                                DataContext.getOrdenesTrabajo().update(fase);
                            }
                        }
                        if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isCatalanaGrup() || Company.isRpaAutmatismos()) {
                            int idOt = ot.getIdOT();
                            checkOTs(true, idOt);
                        }
                    } else {
                        // A bare "1" fails the startsWith("1,") test above, so it lands in this
                        // branch.
                        if (OK_RESULT.equals(response)) {
                            DataContext.getOrdenesTrabajo().markAsTraspasado(ot, null);

                            if (Company.enviarPartePorMail(TipoParte.ORDEN_TRABAJO)) {
                                boolean enviado = sendEnviaParte("/OT/EnviaParte", ot.getId(), ot.getCodigoOperario());
                                if (!enviado) {
                                    // Clearing the transfer date here changes only the in-memory
                                    // object; nothing in this method saves it again after
                                    // markAsTraspasado.
                                    ot.setFechaTraspaso(null);
                                }
                            } else {
                                sendFotos();
                            }
                        } else {
                            if (response == null) {
                                response = "Error sending OT";
                            }
                            Log.e("SyncData", response);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("SyncData", ex);
        }
    }


	/**
	 * Separate locks keep two overlapping syncs from reading the same pending rows and posting
	 * them twice. Only time records, audits and attendance records are guarded this way.
	 */
	private static final Object lockFichajes = new Object();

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
						if (OK_RESULT.equals(response)) {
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
						if (OK_RESULT.equals(response)) {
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
						if (OK_RESULT.equals(response)) {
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
					if (OK_RESULT.equals(response)) {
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
					if (OK_RESULT.equals(response)) {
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
					boolean result = OK_RESULT.equals(response);
					// This endpoint may answer either "1" or "1," followed by more text; both
					// count as accepted.
					if (response != null && response.startsWith(OK_RESULT_WITH)) {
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
			List<Aparato> pendientes = DataContext.getAparatos().getAllSendingPending();
			if (!pendientes.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String requestUrl = baseUrl + "/Aparatos/Update";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				for (Aparato a : pendientes) {
					String strAparato = gson.toJson(a);
					rc.Initialize(requestUrl);
					rc.SetEntity(strAparato);
					rc.Execute(RestClient.RequestMethod.POST);
					String response = rc.getResponse();
					if (OK_RESULT.equals(response)) {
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
				if (OK_RESULT.equals(response)) {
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
			List<AparatoTecTeams> pendientes = DataContext.getDatosTecnicos().getAllSendingPendingTT();
			if (!pendientes.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String requestUrl = baseUrl + "/DatosTecnicos/UpdateApaTec";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				for (AparatoTecTeams a : pendientes) {
					String strAparato = gson.toJson(a);
					rc.Initialize(requestUrl);
					rc.SetEntity(strAparato);
					rc.Execute(RestClient.RequestMethod.POST);
					String response = rc.getResponse();
					if (OK_RESULT.equals(response)) {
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
			List<AparatoTecAPA> pendientes = DataContext.getDatosTecnicos().getAllSendingPending();
			if (!pendientes.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String requestUrl = baseUrl + "/DatosTecnicos/UpdateAPA";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				for (AparatoTecAPA a : pendientes) {
					String strAparato = gson.toJson(a);
					rc.Initialize(requestUrl);
					rc.SetEntity(strAparato);
					rc.Execute(RestClient.RequestMethod.POST);
					String response = rc.getResponse();
					if (OK_RESULT.equals(response)) {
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
			List<AparatoTecCT> pendientes = DataContext.getDatosTecnicos().getAllCTSendingPending();
			if (!pendientes.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String requestUrl = baseUrl + "/DatosTecnicos/UpdateCT";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				for (AparatoTecCT a : pendientes) {
					String strAparato = gson.toJson(a);
					rc.Initialize(requestUrl);
					rc.SetEntity(strAparato);
					rc.Execute(RestClient.RequestMethod.POST);
					String response = rc.getResponse();
					if (OK_RESULT.equals(response)) {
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
			List<AparatoTecBT> pendientes = DataContext.getDatosTecnicos().getAllBTSendingPending();
			if (!pendientes.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String requestUrl = baseUrl + "/DatosTecnicos/UpdateBT";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				for (AparatoTecBT a : pendientes) {
					String strAparato = gson.toJson(a);
					rc.Initialize(requestUrl);
					rc.SetEntity(strAparato);
					rc.Execute(RestClient.RequestMethod.POST);
					String response = rc.getResponse();
					if (OK_RESULT.equals(response)) {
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
			List<AparatoTecPTA> pendientes = DataContext.getDatosTecnicos().getAllPTASendingPending();
			if (!pendientes.isEmpty()) {
				Gson gson = GsonHelper.createNetGson();
				String baseUrl = getServiceUrl();
				String requestUrl = baseUrl + "/DatosTecnicos/UpdatePTA";
				RestClient rc = new RestClient(requestUrl);
				rc.AddHeader("Content-type", "application/json");
				for (AparatoTecPTA a : pendientes) {
					String strAparato = gson.toJson(a);
					rc.Initialize(requestUrl);
					rc.SetEntity(strAparato);
					rc.Execute(RestClient.RequestMethod.POST);
					String response = rc.getResponse();
					if (OK_RESULT.equals(response)) {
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
					if (response != null && response.startsWith(OK_RESULT_WITH)) {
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
			if (OK_RESULT.equals(response)) {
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
				if (OK_RESULT.equals(response)) {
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
						if (OK_RESULT.equals(response)) {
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
						response = OK_RESULT;
					}
					if (OK_RESULT.equals(response)) {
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
				if (!OK_RESULT.equals(response)) {
					json = gson.toJson(foto);
					rest.Initialize(serviceUrl + "/Fotos/Update");
					rest.AddPart("data", json);
					// When the image part cannot be attached, the photo is still marked sent with
					// "1". It is never retried and only the metadata is lost.
					if (rest.AddImage("foto", foto.getNombre())) {
						rest.Execute(RestClient.RequestMethod.POST);
						response = rest.getResponse();
					} else {
						response = OK_RESULT;
					}
				}
				if (OK_RESULT.equals(response)) {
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
					if (response != null && response.startsWith(OK_RESULT_WITH)) {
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
			if (OK_RESULT.equals(response)) {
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
			if (OK_RESULT.equals(response)) {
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
			boolean ok = OK_RESULT.equals(response);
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
			if (OK_RESULT.equals(response)) {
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
			if (OK_RESULT.equals(response)) {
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
			if (OK_RESULT.equals(response)) {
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
			if (OK_RESULT.equals(response)) {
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

	public boolean changeUser(Ares ares) {
		try {
			String serviceUrl = getServiceUrl();
			RestClient rest = new RestClient(serviceUrl + "/Ares/ChangeUser");
			rest.AddParam("idAres", String.valueOf(ares.getIdDorderel()));
			rest.Execute(RestClient.RequestMethod.POST);

			String response = rest.getResponse();
			if (OK_RESULT.equals(response)) {
				DataContext.getAres().delete(ares);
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

	public Boolean updateZona(String codigoAparato, String zonaActual, String zonaNueva) {
		try {
			RestClient rest = new RestClient(getServiceUrl() + "/Aparatos/UpdateZona");
			rest.AddParam("codigoAparato", codigoAparato);
			rest.AddParam("zonaActual", zonaActual);
			rest.AddParam("zonaNueva", zonaNueva);
			rest.Execute(RestClient.RequestMethod.POST);

			if (!OK_RESULT.equals(rest.getResponse())) {
				Log.w("SyncData", rest.getResponse());
				return false;
			}
			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
			if (aparato != null) {
				aparato.setCodigoZona(zonaNueva);
				DataContext.getAparatos().update(aparato);
			}
			return true;
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
		return false;
	}

	public String syncNotas(String codigoAparato) {
		try {
			RestClient client = new RestClient(getServiceUrl() + "/Aparatos/Notas");
			client.AddParam("codigoAparato", codigoAparato);
			client.Execute(RestClient.RequestMethod.GET);
			return client.getResponse();
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
		return null;
	}

	public LineaSeguridad syncLineaSeguridad(String codigoAparato) {
		try {
			RestClient client = new RestClient(getServiceUrl() + "/Seguridad/LineaSeguridad");
			client.AddParam("codigoAparato", codigoAparato);
			client.Execute(RestClient.RequestMethod.GET);
			String response = client.getResponse();
			if (StringUtils.isEmpty(response))
				return null;
			return GsonHelper.createNetGson().fromJson(response, LineaSeguridad.class);
		} catch (Exception e) {
			Log.w("SyncData", e);
		}
		return null;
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
			if (OK_RESULT.equals(response)) {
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
						if (OK_RESULT.equals(response)) {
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
					if (response != null && response.startsWith(OK_RESULT_WITH)) {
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


    /**
     * Posts each pending MessageResult one at a time; a message is stamped with FechaTraspaso only
     * when the server answers exactly "1", so anything else leaves it pending and it is sent again
     * on the next run.
     */
    private void sendMessages() {
        try {
            List<MessageResult> messages = DataContext.getMessages().getAllSendingPending();
            if (messages.isEmpty())
                return;

            Gson gson = GsonHelper.createNetGson();
            String serverUrl = getServiceUrl();
            String fullUrl = serverUrl + "/Messages/Update";

            RestClient restClient = new RestClient(fullUrl);
            restClient.AddHeader("Content-type", "application/json");

            for (MessageResult message : messages) {
                String jsonMessage = gson.toJson(message, MessageResult.class);

                // Initialize is called for every item because one RestClient is reused across the
                // loop; without it, the previous item's entity and response would carry over into
                // the next request.
                restClient.Initialize(fullUrl);
                restClient.SetEntity(jsonMessage);
                restClient.Execute(RestClient.RequestMethod.POST);

                String response = restClient.getResponse();
                if (OK_RESULT.equals(response)) {
                    message.setFechaTraspaso(new Date());
                    DataContext.getMessages().update(message);
                } else {
                    // A null response means no answer was read; it is replaced by a fixed text so
                    // the warning log always has a message.
                    if (response == null)
                        response = "Error sending messages";

                    Log.w("SyncData", response);
                }
            }
        } catch (Exception exception) {
            Log.w("SyncData", exception);
        }
    }

    /**
     * Pulls incidencias for the current operator, optionally filtered by numInc, and merges them
     * into the local Repaso table. Returns the number of entries the server sent, not the number
     * stored; 0 covers no operator, no response, an empty list and any failure.
     */
    public int syncIncidenciaMetro(String numInc) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return 0;

            String getUrl = getServiceUrl() + "/Incidencias/Get";
            RestClient restClient = new RestClient(getUrl);

            Log.i("SyncData", "Comprobando incidencias...");
            restClient.AddParam("codigoOperario", codigoOperario);
            restClient.AddParam("numInc", numInc);
            restClient.Execute(RestClient.RequestMethod.GET);
            String response = restClient.getResponse();

            if (response == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }

            // The response must be a JSON array; an object or malformed text throws and lands in
            // the catch, which returns 0.
            JsonArray jsonObjects = JsonParser.parseString(response).getAsJsonArray();
            int total = jsonObjects.size();

            if (total == 0)
                return 0;

            RepoRepasos repoRepasos = DataContext.getRepasos();

            for (JsonElement elementoJson : jsonObjects) {
                JsonObject jsonObject = elementoJson.getAsJsonObject();
                // "favi" holds the full record; a missing key or a JSON null both give a null
                // fullObject.
                JsonElement jsonRepaso = jsonObject.get("favi");
                JsonObject fullObject = jsonRepaso != null && !jsonRepaso.isJsonNull() ? jsonRepaso.getAsJsonObject() : null;
                // "type" 1 means create or update; any other value means the entry was withdrawn
                // from this operator.
                int type = jsonObject.get("type").getAsInt();
                String numRepaso = getAsString(jsonObject, "numrepaso");

                // When the top-level "numrepaso" is absent, the incidencia number inside the full
                // record is used as the key.
                if (numRepaso == null)
                    numRepaso = getAsString(fullObject, "I_NUMINC");

                Repaso repaso = repoRepasos.getByNumRepaso(numRepaso);

                if (type == 1) {
                    // A create/update entry without a full record has nothing to copy, so it is
                    // skipped rather than clearing fields.
                    if (fullObject == null)
                        continue;

                    boolean isNewRepaso = (repaso == null);
                    if (isNewRepaso)
                        repaso = new Repaso();

                    repaso.setNumRepaso(numRepaso);
                    repaso.setCodigoOperario(codigoOperario);
                    repaso.setFechaRepaso(getAsDate(fullObject,"I_FECHA", "I_HORREC"));
                    repaso.setCodigoAparato(getAsString(fullObject,"I_CODAPA"));
                    repaso.setNombreAparato(getAsString(fullObject,"I_NOMAPA"));
                    repaso.setDomicilioAparato(getAsString(fullObject,"I_DOMAPA"));
                    repaso.setReferenciaAparato(getAsString(fullObject,"I_NUMAPA"));
                    repaso.setNumIncidencia(getAsString(fullObject,"I_INCMF"));
                    repaso.setPersonaContacto(getAsString(fullObject,"I_DESMET"));
                    repaso.setTelefonoContacto(getAsString(fullObject,"I_CODMET"));
                    repaso.setPisoContacto(getAsString(fullObject,"I_LOTAPA"));
                    repaso.setAtrapamiento(getAsBoolean(fullObject,"I_ATR"));
                    repaso.setMotivo(getAsString(fullObject,"I_DESINC"));
                    // I_PAR is stored as the text flag "S" or "N", while the other booleans are
                    // stored as booleans.
                    repaso.setTipoAviso(getAsBoolean(fullObject,"I_PAR") ? "S" : "N");
                    repaso.setServicio24Horas(getAsBoolean(fullObject,"I_REP48"));
                    repaso.setFestivo(getAsBoolean(fullObject,"I_REP8"));
                    repaso.setTipoIncidencia(getAsString(fullObject,"I_MF2"));
                    repaso.setTipoAvisoList(getAsString(fullObject,"I_CODTIP"));

                    Date fechaFin = getAsDate(fullObject,"I_FECFIN","I_HORFIN");

                    // FechaFin is taken from the server when the local value is empty, or when it
                    // is set but no archived lines exist yet; once lines are archived, the local
                    // end date is kept.
                    if (repaso.getFechaFin() == null) {
                        repaso.setFechaFin(fechaFin);
                    } else if (repaso.getFechaFin() != null && repoRepasos.getNumArchivedLines(repaso.getId()) <= 0) {
                        repaso.setFechaFin(fechaFin);
                    }

                    // Only new records and records still without an end date are saved and
                    // notified, so closed incidencias are not reopened or announced again.
                    // Existing records that keep a local end date get their field changes in
                    // memory only.
                    if (isNewRepaso || repaso.getFechaFin() == null) {
                        repoRepasos.update(repaso);
                        createNotification(repaso);
                    }
                } else {
                    if (repaso != null) {
                        // A withdrawn record that already has archived lines is kept but
                        // reassigned to operator "*" so that history survives; without archived
                        // lines it is deleted outright.
                        if (repoRepasos.getNumArchivedLines(repaso.getId()) > 0) {
                            repaso.setCodigoOperario("*");
                            repoRepasos.update(repaso);
                        } else {
                            repoRepasos.delete(repaso);
                        }
                    }
                }
            }

            return total;
        } catch (Exception exception) {
            Log.e("SyncData", exception);
            return 0;
        }
    }

    /**
     * Same merge as syncIncidenciaMetro but for repasos, using the R_ field names. Each entry is
     * then acknowledged to the server, and the related aparato and contactos are refreshed.
     * Returns the number of entries received.
     */
    public int checkNewRepasos() {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return 0;

            String getUrl = getServiceUrl() + "/Repasos/Get";
            RestClient restClient = new RestClient(getUrl);

            Log.i("SyncData", "Comprobando repasos...");
            restClient.AddParam("codigoOperario", codigoOperario);

            restClient.Execute(RestClient.RequestMethod.GET);
            String response = restClient.getResponse();

            if (response == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }

            JsonArray jsonObjects = JsonParser.parseString(response).getAsJsonArray();
            int total = jsonObjects.size();

            if (total == 0)
                return 0;

            String checkUrl = getServiceUrl() + "/Repasos/Check";
            RepoRepasos repoRepasos = DataContext.getRepasos();

            for (JsonElement elementoJson : jsonObjects) {
                JsonObject jsonObject = elementoJson.getAsJsonObject();
                JsonElement jsonRepaso = jsonObject.get("favi");
                JsonObject fullObject = jsonRepaso != null && !jsonRepaso.isJsonNull() ? jsonRepaso.getAsJsonObject() : null;
                // The server-side id is read before the merge because the acknowledgement below
                // needs it even when the entry is skipped.
                int serverId = jsonObject.get("id").getAsInt();
                int type = jsonObject.get("type").getAsInt();
                String numRepaso = getAsString(jsonObject, "numrepaso");

                if (numRepaso == null)
                    numRepaso = getAsString(fullObject, "R_NUMREP");

                Repaso repaso = repoRepasos.getByNumRepaso(numRepaso);

                if (type == 1) {
                    if (fullObject != null) {
                        boolean newRepaso = repaso == null;

                        if (newRepaso)
                            repaso = new Repaso();

                        repaso.setNumRepaso(numRepaso);
                        repaso.setCodigoOperario(codigoOperario);
                        repaso.setFechaRepaso(getAsDate(fullObject,"R_FECREC", "R_HORREC"));
                        repaso.setCodigoAparato(getAsString(fullObject,"R_CODAPA"));
                        repaso.setNombreAparato(getAsString(fullObject,"R_NOMAPA"));
                        repaso.setDomicilioAparato(getAsString(fullObject,"R_DOMAPA"));
                        repaso.setCodigoPostalAparato(getAsString(fullObject,"R_DPAPA"));
                        repaso.setPoblacionAparato(getAsString(fullObject,"R_POBAPA"));
                        repaso.setReferenciaAparato(getAsString(fullObject,"R_REFAPA"));
                        repaso.setPersonaContacto(getAsString(fullObject,"R_PERCON"));
                        repaso.setTelefonoContacto(getAsString(fullObject,"R_TELPERCON"));
                        repaso.setPisoContacto(getAsString(fullObject,"R_PIS"));
                        repaso.setAtrapamiento(getAsBoolean(fullObject,"R_ATR"));
                        repaso.setConflictivo(getAsBoolean(fullObject,"R_APACON"));
                        repaso.setMotivo(getAsString(fullObject,"R_MOT"));
                        repaso.setServicio24Horas(getAsBoolean(fullObject,"R_24H"));
                        repaso.setTipoAviso(getAsString(fullObject,"R_PAR"));
                        repaso.setFestivo(getAsBoolean(fullObject,"R_FES"));

                        // Short R_TIP codes are expanded to "code - label" for display; unknown
                        // codes and null pass through unchanged.
                        String tipoAviso = getAsString(fullObject,"R_TIP");

                        if (tipoAviso != null) {
                            switch (tipoAviso) {
                                case "HN":
                                    tipoAviso = "HN - Horario Normal";
                                    break;

                                case "24":
                                    tipoAviso = "24 - 24 Horas";
                                    break;

                                case "SA":
                                    tipoAviso = "SA - Sábados";
                                    break;

                                case "DO":
                                    tipoAviso = "DO - Domingos";
                                    break;

                                case "FE":
                                    tipoAviso = "FE - Festivos";
                                    break;
                            }
                        }

                        repaso.setTipoAvisoList(tipoAviso);

                        Date fechaFin = getAsDate(fullObject,"R_FECSOL", "R_HORSOL");

                        if (repaso.getFechaFin() == null) {
                            repaso.setFechaFin(fechaFin);
                        } else if (repaso.getFechaFin() != null && repoRepasos.getNumArchivedLines(repaso.getId()) <= 0) {
                            repaso.setFechaFin(fechaFin);
                        }

                        // Unlike the incidencia path, every repaso with a full record is saved and
                        // notified, whether or not it is closed.
                        repoRepasos.update(repaso);
                        createNotification(repaso);
                    }
                } else {
                    if (repaso != null) {
                        if (repoRepasos.getNumArchivedLines(repaso.getId()) > 0) {
                            repaso.setCodigoOperario("*");
                            repoRepasos.update(repaso);
                        } else {
                            repoRepasos.delete(repaso);
                        }
                    }
                }

                // Every entry is acknowledged, even skipped ones. clientId "-99" marks entries
                // that have no local record, such as a deletion of an unknown repaso or a create
                // without a full record.
                restClient.Initialize(checkUrl);
                restClient.AddParam("serverId", String.valueOf(serverId));
                restClient.AddParam("clientId", repaso != null ? String.valueOf(repaso.getId()) : "-99");
                restClient.Execute(RestClient.RequestMethod.POST);

                // After a delete, repaso still refers to the removed object, so aparato and
                // contactos are refreshed for it as well.
                if (repaso != null) {
                    syncAparato(repaso.getCodigoAparato(), null);
                    checkContactos(repaso.getCodigoAparato(), false, 0);
                }
            }

            return total;
        } catch (Exception exception) {
            Log.w("SyncData", exception);
            return 0;
        }
    }

    /**
     * Uploads repasos created on the device. The server replies "1,<number>", and that number
     * replaces the local NumRepaso. For example, "1,4521" stores "4521".
     */
    private void sendNewRepasos() {
        try {
            List<Repaso> repasos = DataContext.getRepasos().getAllNewSendingPending();
            if (repasos.isEmpty())
                return;

            Gson gson = GsonHelper.createNetGson();
            String serverUrl = getServiceUrl();
            String fullUrl = serverUrl + "/Repasos/AddNew";

            // For this company the same calls go to the Incidencias controller; only the path
            // segment changes.
            if (Company.isErsce())
                fullUrl = fullUrl.replace("Repasos", "Incidencias");

            RestClient restClient = new RestClient(fullUrl);
            restClient.AddHeader("Content-type", "application/json");

            for (Repaso lineaRepaso : repasos) {
                String jsonLineaRepaso = gson.toJson(lineaRepaso, Repaso.class);

                restClient.Initialize(fullUrl);
                restClient.SetEntity(jsonLineaRepaso);
                restClient.Execute(RestClient.RequestMethod.POST);

                String response = restClient.getResponse();

                if (response != null && response.startsWith(OK_RESULT_WITH)) {
                    lineaRepaso.setNumRepaso(response.substring(2));
                    // FechaFin is cleared after a successful upload, so a later pull can set it
                    // again from the server record.
                    lineaRepaso.setFechaFin(null);
                    lineaRepaso.setFechaTraspaso(new Date());
                    DataContext.getRepasos().update(lineaRepaso);
                } else {
                    if (response == null)
                        response = "Error sending new Repaso";

                    Log.w("SyncData", response);
                }
            }
        } catch (Exception exception) {
            Log.w("SyncData", exception);
        }
    }

    /**
     * Reports read marks. The flag is set only after a "1" reply, so failed marks are retried. The
     * called date is sent only for the Incidencias variant.
     */
    private void sendRepasosReaded() {
        try {
            List<Repaso> repasos = DataContext.getRepasos().getMarkAsReadedSendingPending();
            if (repasos.isEmpty())
                return;

            String codigoOperario = DorderelApplication.getCodigoOperario();
            String serverUrl = getServiceUrl() + "/Repasos/MarkAsReaded";
            boolean isErsce = Company.isErsce();

            if (isErsce)
                serverUrl = serverUrl.replace("Repasos", "Incidencias");

            RestClient restClient = new RestClient(serverUrl);

            for (Repaso repaso : repasos) {
                restClient.Initialize(serverUrl);
                restClient.AddParam("numRepaso", repaso.getNumRepaso());
                restClient.AddParam("readedDate", StringUtils.getStringDateTime(repaso.getFechaLectura()));

                if (isErsce)
                    restClient.AddParam("calledDate", StringUtils.getStringDateTime(repaso.getFechaLlamada()));

                restClient.AddParam("codigoOperario", codigoOperario);
                restClient.Execute(RestClient.RequestMethod.POST);

                String response = restClient.getResponse();

                if (OK_RESULT.equals(response)) {
                    repaso.setMarcaLecturaTraspasada(true);
                    DataContext.getRepasos().update(repaso);
                } else {
                    if (response == null)
                        response = "Error sending Repaso as readed";

                    Log.w("SyncData", response);
                }
            }
        } catch (Exception exception) {
            Log.w("SyncData", exception);
        }
    }

    /**
     * Uploads completed repaso lines as multipart data plus up to three signature images, whose
     * paths are built from operator and line id. For example, operator 7 and id 12 give
     * ".../repasos/R7_12.png", "..._OP1_12.png" and "..._OP2_12.png".
     */
    private void sendRepasos() {
        try {
            List<LineaRepaso> pending = DataContext.getRepasos().getAllSendingPending();
            if (pending.isEmpty())
                return;

            Gson gson = GsonHelper.createNetGson();
            String serverUrl = getServiceUrl();
            String fullUrl = serverUrl + "/Repasos/Update";

            if (Company.isErsce())
                fullUrl = fullUrl.replace("Repasos", "Incidencias");

            RestClient restClient = new RestClient(fullUrl);
            restClient.AddHeader("Content-type", "application/json");

            for (LineaRepaso lineaRepaso : pending) {
                String imagesRootPath = Company.getRootPath() + "/repasos/R" + lineaRepaso.getCodigoOperario();
                String imagesFileName = lineaRepaso.getId() + ".png";
                String jsonLineaRepaso = gson.toJson(lineaRepaso, LineaRepaso.class);

                restClient.Initialize(fullUrl);
                restClient.AddPart("data", jsonLineaRepaso);
                restClient.AddImage("firmaCliente", imagesRootPath + "_" + imagesFileName);
                restClient.AddImage("firmaOperario", imagesRootPath + "_" + "OP1_" + imagesFileName);
                restClient.AddImage("firmaOperario2", imagesRootPath + "_" + "OP2_" + imagesFileName);
                restClient.Execute(RestClient.RequestMethod.POST);

                String response = restClient.getResponse();

                // The number after "1," becomes the line's NumRepaso. Anything else leaves the
                // line unsent for the next run.
                if (response != null && response.startsWith(OK_RESULT_WITH)) {
                    lineaRepaso.setNumRepaso(response.substring(2));
                    lineaRepaso.setFechaTraspaso(new Date());
                    DataContext.getRepasos().update(lineaRepaso);
                } else {
                    if (response == null)
                        response = "Error sending Repaso";

                    Log.w("SyncData", response);
                }
            }
        } catch (Exception exception) {
            Log.w("SyncData", exception);
        }
    }

    /**
     * When traspasados is true, the list comes from getAllPending instead of getAllSendingPending.
     * Either way, each movement is stamped only after a "1" reply.
     */
    public void sendMovimientosStock(boolean traspasados) {
        try {
            List<MovimientoStock> movimientos = traspasados ? DataContext.getMovimientosStock().getAllPending() : DataContext.getMovimientosStock().getAllSendingPending();
            if (movimientos.isEmpty())
                return;

            Gson gson = GsonHelper.createNetGson();
            String serverUrl = getServiceUrl();
            String fullUrl = serverUrl + "/MovimientoStock/Update";

            RestClient restClient = new RestClient(fullUrl);
            restClient.AddHeader("Content-type", "application/json");

            for (MovimientoStock movimiento : movimientos) {
                String jsonMovimiento = gson.toJson(movimiento, MovimientoStock.class);

                restClient.Initialize(fullUrl);
                restClient.SetEntity(jsonMovimiento);
                restClient.Execute(RestClient.RequestMethod.POST);

                String response = restClient.getResponse();

                if (OK_RESULT.equals(response)) {
                    movimiento.setFechaTraspaso(new Date());
                    DataContext.getMovimientosStock().update(movimiento, false);
                } else {
                    if (response == null)
                        response = "Error sending Movimiento Stock";

                    Log.w("SyncData", response);
                }
            }
        } catch (Exception exception) {
            Log.w("SyncData", exception);
        }
    }

    /**
     * Pulls tareas for the operator; an id above 0 restricts the request to that one tarea.
     * Records are matched by L_ID, and every received record is saved and notified.
     */
    public int syncTareas(int id) {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return 0;

            String serverUrl = getServiceUrl();
            String getUrl = serverUrl + "/Tareas/Get";
            RestClient restClient = new RestClient(getUrl);

            Log.i("SyncData", "Comprobando tareas...");
            restClient.AddParam("codigoOperario", codigoOperario);

            if (id > 0)
                restClient.AddParam("id", String.valueOf(id));

            restClient.Execute(RestClient.RequestMethod.GET);
            String response = restClient.getResponse();

            if (response == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }

            JsonArray jsonObjects = JsonParser.parseString(response).getAsJsonArray();
            int total = jsonObjects.size();

            if (total == 0)
                return 0;

            RepoTareas repoTareas = DataContext.getTareas();

            for (JsonElement elementoJson : jsonObjects) {
                JsonObject jsonObject = elementoJson.getAsJsonObject();
                int idDorderel = getAsInt(jsonObject, "L_ID");

                Tarea tarea = repoTareas.getByIdDorderel(idDorderel);
                if (tarea == null)
                    tarea = new Tarea();

                tarea.setIdDorderel(idDorderel);
                tarea.setCodigoOperario(getAsString(jsonObject,"L_CODOPE"));
                // Tarea dates carry no separate time field, so null is passed for the time key.
                tarea.setFecha(getAsDate(jsonObject, "L_FECHA", null));
                tarea.setTarea(getAsString(jsonObject,"L_REC"));
                tarea.setCodigoOperarioDestino(getAsString(jsonObject,"L_OPEDES"));
                tarea.setFechaFin(getAsDate(jsonObject,"L_FECSOL", null));
                tarea.setFinalizado(getAsBoolean(jsonObject, "L_SOLREC"));

                repoTareas.update(tarea);
                createNotification(tarea);
            }

            return total;
        } catch (Exception exception) {
            Log.w("SyncData", exception);
            return 0;
        }
    }

    /**
     * Uploads pending tareas. The server replies "1,<id>", and that id is stored as IdDorderel. A
     * non-numeric id throws NumberFormatException and stops the remaining uploads.
     */
    private void sendTareas() {
        try {
            List<Tarea> tareas = DataContext.getTareas().getAllSendingPending();
            if (tareas.isEmpty())
                return;

            Gson gson = GsonHelper.createNetGson();
            String serverUrl = getServiceUrl();
            String fullUrl = serverUrl + "/Tareas/Update";

            RestClient restClient = new RestClient(fullUrl);
            restClient.AddHeader("Content-type", "application/json");

            for (Tarea tarea : tareas) {
                String jsonTarea = gson.toJson(tarea, Tarea.class);

                restClient.Initialize(fullUrl);
                restClient.SetEntity(jsonTarea);
                restClient.Execute(RestClient.RequestMethod.POST);

                String response = restClient.getResponse();

                if (response != null && response.startsWith(OK_RESULT_WITH)) {
                    tarea.setIdDorderel(Integer.parseInt(response.substring(2)));
                    tarea.setFechaTraspaso(new Date());
                    DataContext.getTareas().update(tarea);
                } else {
                    if (response == null)
                        response = "Error sending Tarea";

                    Log.w("SyncData", response);
                }
            }
        } catch (Exception exception)
        {
            Log.w("SyncData", exception);
        }
    }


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
					if (StringUtils.isEquals(resp, OK_RESULT)) {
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
				for (SolicitudPresupuesto solicitud : lista) {
					String json = gson.toJson(solicitud, SolicitudPresupuesto.class);
					uri.Initialize(baseUrl + "/SolicitudesPresupuesto/Update");
					uri.SetEntity(json);
					uri.Execute(RestClient.RequestMethod.POST);
					String resp = uri.getResponse();
					// A reply of "1,<id>" carries the server id. For example, "1,57" stores
					// idDorderel 57. A non-numeric id throws and aborts the remaining uploads.
					if (resp != null && resp.startsWith(OK_RESULT_WITH)) {
						solicitud.setFechaTraspaso(new Date());
						solicitud.setIdDorderel(Integer.parseInt(resp.split(",")[1]));
						DataContext.getSolicitudPresupuesto().update(solicitud);
					} else if (OK_RESULT.equals(resp)) {
						solicitud.setFechaTraspaso(new Date());
						DataContext.getSolicitudPresupuesto().update(solicitud);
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
					if (resp != null && resp.startsWith(OK_RESULT_WITH)) {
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
			if (resp != null && resp.equals(OK_RESULT))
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
			if (resp != null && resp.equals(OK_RESULT))
				return null;
			else
				return resp;
		} catch (Exception e) {
			Log.w("SyncData", e);
			return null;
		}
	}



    /**
     * Fill an Acta from the remote data.
     * With the new acta process the acta fields come in a nested object,
     * otherwise they are read from the item itself.
     */
    private void setActasFields(Acta acta, JsonObject jsonActa, JsonObject jsonItem) {
        // Without the new acta process the nested object is ignored and every field is read from
        // the item itself. idFPDA and the alta2 flag always come from the item, whichever mode is
        // active.
        if (!Company.hasNewProcesActa()) {
            jsonActa = jsonItem;
        }
        acta.setIdDorderel(getAsInt(jsonActa, "A_ID"));
        acta.setIdFPDA(getAsInt(jsonItem, "id"));
        acta.setCodigoOperario(getAsString(jsonActa, "A_CODOPE"));
        acta.setNumInspeccion(getAsString(jsonActa, "A_NUMINS"));
        acta.setCodigoAparato(getAsString(jsonActa, "A_CODAPA"));
        acta.setUltimaInspeccion(getAsDate(jsonActa, "A_ULTINS", null));
        acta.setAnos(getAsInt(jsonActa, "A_ANYINS"));
        acta.setProximaInspeccion(getAsDate(jsonActa, "A_PROINS", null));
        acta.setFinalizada(getAsBoolean(jsonActa, "A_FIN"));
        acta.setFechaFin(getAsDate(jsonActa, "A_FECINSREA", null));
        acta.setNombre(getAsString(jsonActa, "A_NOM"));
        acta.setDomicilio(getAsString(jsonActa, "A_DOM"));
        acta.setCodigoPostal(getAsString(jsonActa, "A_DP"));
        acta.setPoblacion(getAsString(jsonActa, "A_POB"));
        acta.setReferencia(getAsString(jsonActa, "A_NUM"));
        acta.setRae(getAsString(jsonActa, "A_NUMRAE"));
        acta.setOca(getAsString(jsonActa, "E_NOM"));
        acta.setNumActa(getAsString(jsonActa, "A_NUMACT"));
        acta.setObservaciones(getAsString(jsonActa, "A_OBS"));
        acta.setFechaPlanificacion(getAsDate(jsonActa, "A_FECPLAPLA", null));
        if (Company.isBamasa()) {
            acta.setFechaSegundaInspeccion(getAsDate(jsonActa, "A_FEC2INS", null));
        }
        acta.setHoraPlanificacion(getAsString(jsonActa, "A_HORPLA"));
        if (Company.isAlapont()) {
            acta.setSituacion(getAsString(jsonActa, "A_CODEST"));
            acta.setNumActa2(getAsString(jsonActa, "A_NUMACT2"));
            acta.setEnicre(getAsString(jsonActa, "A_SIT"));
        }
        acta.setPda(getAsBoolean(jsonActa, "A_PDA"));
        if (Company.isAsmon()) {
            acta.setOperarioSegundaInspeccion(getAsString(jsonActa, "A_OPEINS2"));
            acta.setFechaPlanningSegundaInspeccion(getAsDate(jsonActa, "A_FECPLAINS2", null));
            acta.setFechaRealizacionSegundaInspeccion(getAsDate(jsonActa, "A_FECREAINS2", null));
        }
        if (Company.hasBaseYelamos()) {
            acta.setOperarioSegundaInspeccion(getAsString(jsonActa, "A_OPEINS2"));
            acta.setFechaPlanningSegundaInspeccion(getAsDate(jsonActa, "A_FECPLAINS2", null));
            acta.setFechaRealizacionSegundaInspeccion(getAsDate(jsonActa, "A_FECREAINS2", null));
            // This must run after the generic E_NOM assignment above, because for this base it
            // replaces the Oca value with A_OCAACE.
            acta.setOca(getAsString(jsonActa, "A_OCAACE"));
        }
        if (Company.isExcel() || Company.isCoinsa() || Company.isUp() || Company.isEnier() || Company.isInmape()
                || Company.isSerkiERP() || Company.isAcsa() || Company.isZaragozaERP() || Company.isZaragoza()
                || Company.isElectricidadAragon() || Company.isKronolift() || Company.isHerco() || Company.isRuiz()) {
            acta.setOperarioSegundaInspeccion(getAsString(jsonActa, "A_OPEINS2"));
            acta.setFechaPlanningSegundaInspeccion(getAsDate(jsonActa, "A_FECPLAINS2", null));
            acta.setFechaRealizacionSegundaInspeccion(getAsDate(jsonActa, "A_FECREAINS2", null));
        }
        if (Company.isSerkiERP() || Company.isAcsa() || Company.isZaragozaERP() || Company.isZaragoza()
                || Company.isElectricidadAragon() || Company.isKronolift()) {
            acta.setCodigoOca(getAsString(jsonActa, "A_OCAACE"));
        }
        if (Company.isMalift()) {
            // This company keeps the second-inspection data under its own keys (A_CODOPE2,
            // A_FECPLA2INS, A_FECREA2INS), not the A_OPEINS2 family used by the others.
            acta.setOperarioSegundaInspeccion(getAsString(jsonActa, "A_CODOPE2"));
            acta.setFechaPlanningSegundaInspeccion(getAsDate(jsonActa, "A_FECPLA2INS", null));
            acta.setFechaRealizacionSegundaInspeccion(getAsDate(jsonActa, "A_FECREA2INS", null));
        }
        // A second visit is only considered when both the planning date and the operator of the
        // second inspection were set by one of the company blocks above. If alta2 is true,
        // fechaFin is replaced with the second inspection's completion date and the first
        // completion date is kept as the start date.
        if (Company.hasNewProcesActa() && acta.getFechaPlanningSegundaInspeccion() != null
                && acta.getOperarioSegundaInspeccion() != null) {
            boolean segundaAlta = getAsBoolean(jsonItem, "alta2");
            if (segundaAlta) {
                acta.setFechaFin(getAsDate(jsonActa, "A_FECINSREA2", null));
                acta.setFechaInicioActa(getAsDate(jsonActa, "A_FECINSREA", null));
            }
            acta.setSegundaVisita(segundaAlta);
        } else if (Company.isRuiz() && !StringUtils.isEmpty(getAsString(jsonActa, "A_OPEINS2"))
                && getAsString(jsonActa, "A_OPEINS2").equals(DorderelApplication.getCodigoOperario())
                && getAsDate(jsonActa, "A_FECPLAINS2", null) != null) {
            //Second inspection planned for the current operator
            acta.setCodigoOperario(getAsString(jsonActa, "A_OPEINS2"));
            // Ruiz reuses the main planning fields for the second inspection, so the acta is
            // presented as a pending visit for the current operator. Finalizada is cleared even if
            // the first inspection was finished.
            acta.setFechaPlanificacion(getAsDate(jsonActa, "A_FECPLAINS2", null));
            acta.setFechaFin(getAsDate(jsonActa, "A_FECINSREA2", null));
            acta.setHoraPlanificacion(getAsString(jsonActa, "A_HORPLA2"));
            acta.setFinalizada(false);
            acta.setSegundaVisita(true);
        } else {
            acta.setSegundaVisita(false);
        }
        // This runs last on purpose. It can turn segundaVisita back to true after the branches
        // above set it to false: the first visit is done, a second is planned and not yet
        // performed. Moving it earlier would let those branches overwrite it.
        if ((Company.isMalift() || Company.isAsmon() || Company.isExcel() || Company.isSerkiERP() || Company.isAcsa()
                || Company.isZaragozaERP() || Company.isZaragoza() || Company.isElectricidadAragon()
                || Company.isKronolift()) && acta.getFechaFin() != null
                && acta.getFechaPlanningSegundaInspeccion() != null
                && acta.getFechaRealizacionSegundaInspeccion() == null) {
            acta.setSegundaVisita(true);
        }
    }

    /**
    * Check the operator's PCI work orders with the default filters
    * 
    * @return Number of OTs loaded
    */
    public int checkOTPCIs(boolean status) {
        // The defaults -1, null and false are passed through unchanged to the full overload.
        return checkOTPCIs(status, -1, null, false);
    }
    
    public int syncPuntosActas() {
        int size = 0;

        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            // With no operator logged in nothing is requested, and 0 is reported as if no points
            // were loaded.
            if (codigoOperario == null) return 0;
            
            String urlString = getServiceUrl() + "/Actas/Puntos";
            RestClient client = new RestClient(urlString);
            
            client.AddParam("codigoOperario",codigoOperario);
            client.Execute(RestClient.RequestMethod.GET);

            String jsonResponse = client.getResponse();

            if (jsonResponse == null) {
                Log.w("SyncData", "null response!");
                return 0;
            }

            JsonParser parser = new JsonParser();
            JsonArray jsonRoot = parser.parse(jsonResponse).getAsJsonArray();

            size = jsonRoot.size();

            // An empty array returns before the delete, so local points survive an empty server
            // answer. Only a non-empty list replaces them.
            if (size == 0) return 0; 

            RepoActas dbActas = DataContext.getActas();

            //First delete all locals
            dbActas.deletePuntos();

            for (JsonElement jsonEl : jsonRoot) {

                JsonObject el = jsonEl.getAsJsonObject();
                PuntoActa punto = new PuntoActa();

                punto.setId(getAsInt(el, "P_ID"));
                punto.setCodigo(getAsString(el, "P_COD"));
                punto.setDescripcion(getAsString(el, "P_DES"));
                punto.setTipoDefecto(getAsString(el, "P_TIPDEF"));
                punto.setGrupo(getAsString(el, "P_CODGRU"));
                punto.setSubGrupo(getAsString(el, "P_CODSUBGRU"));
                punto.setDescripcionGrupo(getAsString(el, "P_DESGRU"));
                punto.setDescripcionSubGrupo(getAsString(el, "P_DESSUBGRU"));
            

                //Update local datastore
                dbActas.update(punto);
            }
            
        } catch (Exception se) {
            Log.w("SyncData", se);
            return 0;
        }
        
        return size;
    }

    public int syncEnicres() {
        int total = 0;

        try {
            String urlString = getServiceUrl() + "/Actas/Enicres";
            Type collectionType = new TypeToken<Collection<Enicre>>(){}.getType();

            // A failure here or while storing is caught below and reported as 0, the same as an
            // empty list.
            Collection<Enicre> enicres = getRemoteData(urlString, collectionType);
            
            total = enicres.size();

            // setRange and increment drive the progress of this step: one increment per stored
            // item, so the progress reaches total at the end.
            setRange(total);

            RepoActas dbActas = DataContext.getActas();

            // Local enicres are cleared only when the server sent at least one, so an empty answer
            // keeps the previous data.
            if (!enicres.isEmpty()) dbActas.deleteEnicres();

            for (Enicre enicre : enicres) {
                dbActas.update(enicre);
                increment();
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }

        return total;
    }

    public void sendActas() {

        // These companies, and any company without actas, never upload actas.
        if (Company.isInmape() || Company.isHerco() || !Company.hasActas()) return;
        
        try {
            String urlString;
            List<Acta> actasToSend;
            // Inyman uses its own query to select the pending actas.
            if (!Company.isInyman()) {
                actasToSend = DataContext.getActas().getAllSendingPending();
            } else {
                actasToSend = DataContext.getActas().getAllSendingPendingInyman();
            }

            if (!actasToSend.isEmpty()) {
              Gson gson = GsonHelper.createNetGson();

                urlString = getServiceUrl() + "/Actas/Update";

                String filepath;

                RestClient client = new RestClient(urlString);
                client.AddHeader("Content-type", "application/json");
                
                for (Acta acta: actasToSend) {

                    // Signature images are found by naming convention. For operator 12, Alapont
                    // situacion 3 and acta id 7, the base is <root>/actas/A12_3, which gives
                    // A12_3_7.png for the client, A12_3_OP1_7.png for the operator and
                    // A12_3_OCA_7.png for the OCA.
                    filepath = Company.getRootPath() + "/actas/" +
                            "A" + acta.getCodigoOperario() + (Company.isAlapont() &&
                            acta.getSituacion() != null ? "_" + acta.getSituacion() : "");

                    String filename = acta.getId() + ".png";
                    
                    String jsonObject = gson.toJson(acta, Acta.class);
                    // One client is reused for every acta. Initialize is called on each pass so
                    // parts from the previous acta are not sent again.
                    client.Initialize(urlString);
                    
                    client.AddPart("data", jsonObject);
                    client.AddImage("firmaCliente", filepath + "_" + filename);
                    client.AddImage("firmaOperario", filepath + "_OP1_" + filename);
                    if (Company.isAlapont()) client.AddImage("firmaOca", filepath + "_OCA_" + filename);

                    client.Execute(RestClient.RequestMethod.POST);

                    String serverMessage = client.getResponse();

                    // The reply is comma separated. A first field of "1" means accepted, and it
                    // may be followed by the new inspection number and the remote acta id, as in
                    // "1,INS-5,42".
                    String[] results = serverMessage.split(",");

                    if (OK_RESULT.equals(results[0])) {
                        // The transfer date is set only on success. Actas that are rejected keep
                        // no transfer date, so they are sent again on a later run.
                        acta.setFechaTraspaso(new Date());

                        //Update new number if exists
                        if (results.length > 1) {
                            String numInspeccion = results[1];
                            String acInspId = results[2];

                            if (numInspeccion != null && acInspId != null) {
                                acta.setNumInspeccion(numInspeccion);
                                // A non-numeric id throws here. The outer catch then ends the
                                // loop, and the remaining actas wait for the next run.
                                acta.setIdDorderel(Integer.parseInt(acInspId));
                            }
                        }

                        // The local record is saved only when the server accepted the acta, so
                        // rejected actas keep their current local state.
                        DataContext.getActas().update(acta);

                    } else {
                        // A rejected acta is only logged; the loop continues with the next one.
                        Log.w("SyncData", "Error sending Acta");
                    }
                }
            }
            
        } catch (Exception e) {
            Log.w("SyncData", e);
        }

    }

    public int syncEficacias() {
        int total = 0;

        try {
            String urlString = getServiceUrl() + "/Data/Eficacias";
            Type collectionType = new TypeToken<Collection<Eficacia>>(){}.getType();

            Collection<Eficacia> eficacias = getRemoteData(urlString, collectionType);

            total = eficacias.size();

            setRange(total);

            RepoEficacias dbEficacias = DataContext.getEficacias();

            // The table is cleared only when the server returned data, so an empty answer leaves
            // the current eficacias in place.
            if (!eficacias.isEmpty()) dbEficacias.deleteAll();

            for (Eficacia eficacia : eficacias) {
                dbEficacias.update(eficacia);
                increment();
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }

        return total;
    }

    public int syncLongitudes() {
        int total = 0;

        try {
            String urlString = getServiceUrl() + "/Data/Longitudes";
            Type collectionType = new TypeToken<Collection<Longitud>>(){}.getType();

            Collection<Longitud> longitudes = getRemoteData(urlString, collectionType);

            total = longitudes.size();

            setRange(total);

            RepoLongitudes dbLongitudes = DataContext.getLongitudes();

            // Same rule as the other catalogues: an empty remote list never wipes the local table.
            if (!longitudes.isEmpty()) dbLongitudes.deleteAll();

            for (Longitud longitud : longitudes) {
                dbLongitudes.update(longitud);
                increment();
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }

        return total;
    }

    public int syncModelos() {
        int total = 0;

        try {
            String urlString = getServiceUrl() + "/Data/Modelos";
            Type collectionType = new TypeToken<Collection<Modelo>>(){}.getType();

            Collection<Modelo> modelos = getRemoteData(urlString, collectionType);

            total = modelos.size();

            setRange(total);

            RepoModelos dbModelos = DataContext.getModelos();

            // The local modelos are replaced only when at least one was received.
            if (!modelos.isEmpty()) dbModelos.deleteAll();

            for (Modelo modelo : modelos) {
                dbModelos.update(modelo);
                increment();
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }

        return total;
    }

    public int syncMarcas() {
        int total = 0;

        try {
            String urlString = getServiceUrl() + "/Data/Marcas";
            Type collectionType = new TypeToken<Collection<Marca>>(){}.getType();

            Collection<Marca> marcas = getRemoteData(urlString, collectionType);

            total = marcas.size();

            setRange(total);

            RepoMarcas dbMarcas = DataContext.getMarcas();

            // The local marcas are replaced only when at least one was received.
            if (!marcas.isEmpty()) dbMarcas.deleteAll();

            for (Marca marca : marcas) {
                dbMarcas.update(marca);
                increment();
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }

        return total;
    }

    /**
     * The parameters are sent as the codapa and mail query values.
     */
    public String syncCorreoEC(String CODAPA,String MAIL) {

         String result="";

        try {

        String urlString = getServiceUrl() + "/Data/enviocorreoDatosTecnicos";

        RestClient client = new RestClient(urlString);

        client.AddParam("codapa", CODAPA);
        client.AddParam("mail", MAIL);
        client.Execute(RestClient.RequestMethod.GET);


        // The caller receives the raw server reply. On an exception before this point the result
        // stays the empty string.
        result = client.getResponse();


         }catch (Exception se) {
            Log.w("SyncData", se);
        }

        return result;
    }

    public int syncCargas() {
        int total = 0;

        try {
            String urlString = getServiceUrl() + "/Data/Cargas";
            Type collectionType = new TypeToken<Collection<Carga>>(){}.getType();

            Collection<Carga> cargas = getRemoteData(urlString, collectionType);

            total = cargas.size();

            setRange(total);

            RepoCargas dbCargas = DataContext.getCargas();

            // The local cargas are replaced only when at least one was received. An exception
            // during the loop leaves a partial table, and 0 is returned.
            if (!cargas.isEmpty()) dbCargas.deleteAll();

            for (Carga carga : cargas) {
                dbCargas.update(carga);
                increment();
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }

        return total;
    }

    public int syncAgentes() {
        int total = 0;

        try {
            String urlString = getServiceUrl() + "/Data/Agentes";
            Type collectionType = new TypeToken<Collection<Agente>>(){}.getType();

            Collection<Agente> agentes = getRemoteData(urlString, collectionType);
            
            total = agentes.size();
            
            setRange(total);

            RepoAgentes dbAgentes = DataContext.getAgentes();

            // The local agentes are replaced only when at least one was received. An exception
            // during the loop leaves a partial table, and 0 is returned.
            if (!agentes.isEmpty()) dbAgentes.deleteAll();

            for (Agente agente : agentes) {
                dbAgentes.update(agente);
                increment();
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
            return 0;
        }

        return total;
    }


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
                int type = equipo.get("type").getAsInt();
                int idPCI = equipo.get("idPCI").getAsInt();
                OTPCI otpci = repo.getById(idPCI);
                // Type 1 means the server sends the OT to import. Any other type marks the local
                // OT with state "B", and only when it already exists locally.
                switch (type) {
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
                        if (result != null && result.startsWith(OK_RESULT_WITH)) {
                            // Si todo se ha guardado en el servidor... limpia ExtintoresEliminados
                            if (Company.isSyl())
                                DataContext.getOTPCI().clearExtintoresEliminados(linea.getOTPCI().getId() + "");
                            DataContext.getOTPCI().markAsTraspasado(linea, result.substring(2));
                            // Sincroniza trabajos al haber terminado...
                            checkOTPCIs(true, linea.getIdOT(), null, true);
                        } else if (OK_RESULT.equals(result)) {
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
            if (!StringUtils.isEmpty(result) && result.startsWith(OK_RESULT3_WITH)) {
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

    public boolean deleteInventarios(String codInventario, String codArticulo) {
        try {
            // Both codes are required. An empty one returns false without any request. The codes
            // go into the query string without encoding.
            if (StringUtils.isEmpty(codInventario) || StringUtils.isEmpty(codArticulo)) {
                return false;
            }
            final String url = String.format(Locale.getDefault(), "%s%s?codigoInventario=%s&codigoArticulo=%s", getServiceUrl(), "/Inventarios/Delete", codInventario, codArticulo);
            final RestClient client = new RestClient(url);
            client.Execute(RestClient.RequestMethod.GET);
            // Success means the body is exactly "true". Any other body or an exception returns
            // false.
            return StringUtils.isEquals(client.getResponse(), "true");
        } catch (Exception e) {
            Log.e("SyncData", e);
            return false;
        }
    }

    public String getEstadoTPV(String referencia) {
        try {
            final String codOperario = DorderelApplication.getCodigoOperario();
            // Without a logged-in operator no request is made and null is returned, the same
            // result as a failed request.
            if (codOperario == null) {
                return null;
            }
            final String mServer = getServiceUrl();
            final RestClient client = new RestClient(mServer + "/TPV/GetEstado");
            client.AddParam("referencia", referencia);
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception e) {
            Log.w("SyncData", e);
            return null;
        }
    }

    public void sendFile(String path) throws Exception {
        final String serviceUrl = getServiceUrl();
        final RestClient client = new RestClient(serviceUrl + "/Data/uploadFile");
        client.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
        client.AddImage("file", path);
        client.Execute(RestClient.RequestMethod.POST);
    }

    public void sendFileGestDoc(String referencia, File file, String nombreIcono, String extensionIcono) throws Exception {

        // Upload errors are only logged, so despite the throws clause callers never see them. The
        // name and extension parameters are not used.
        try {
            final String serviceUrl = getServiceUrl();
            RestClient client;
            client = new RestClient(serviceUrl + "/Data/uploadFile");
            client.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
            client.AddFile(file);
            client.Execute(RestClient.RequestMethod.POST);
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    private void checkNewVersion() {
        try {
            final String baseUrl = getServiceUrl();
            final RestClient client = new RestClient(baseUrl + NEWVERSION_CHECK_URL);
            client.Execute(RestClient.RequestMethod.GET);
            final String response = client.getResponse();
            if (response == null) return;
            // 1234,Mejora esto lo otro
            final int idx = response.indexOf(",");
            final String newVersion = response.substring(0, idx);
            final String changesLog = response.substring(idx + 1);

            final int localVersionCode = Storage.getVersionCode(context);
            // A non-numeric version part throws NumberFormatException, which is also only logged.
            // A notification is raised only when the server code is strictly greater than the
            // local one.
            final int newVersionCode = Integer.parseInt(newVersion);
            if (localVersionCode < newVersionCode) {
                createNewVersionNotification(newVersion, changesLog);
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    public String resyncDorderel() {
        try {
            final String codOperario = DorderelApplication.getCodigoOperario();
            final String url = getServiceUrl();
            // Unlike the other calls, this uses a fixed host and passes the service URL as a
            // parameter. The operator code is sent as both the parameter name and its value, and
            // only when it is not empty.
            final RestClient client = new RestClient("https://resync-host.example/PDAActions/resync");
            client.AddParam("url", url);
            if (!StringUtils.isEmpty(codOperario)) client.AddParam(codOperario, codOperario);
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
        return null;
    }

    public void sendDatabase() throws Exception {

        final String mServer = getServiceUrl();
        // The database is first copied and the copy's path is uploaded. The file is sent via
        // AddImage, like sendFile.
        final String dbpath = Storage.copyDb();
        final RestClient client = new RestClient(mServer + "/Data/uploadFile");
        client.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
        client.AddImage("file", dbpath);
        client.Execute(RestClient.RequestMethod.POST);
    }

    private void sendNewMandos() {

        try {
            // An exception on any item ends the whole loop. Items already updated stay updated,
            // and the rest remain pending.
            final List<Mando> nuevosMandos = DataContext.getMandos().getAllNewSendingPending();
            if (nuevosMandos.isEmpty()) return;

            final Gson gson = GsonHelper.createNetGson();
            final String serviceUrl = getServiceUrl();
            final RestClient client = new RestClient(serviceUrl + "/MandosMaber/AddNew");
            client.AddHeader("Content-type", "application/json");

            for (Mando mando : nuevosMandos) {
                String jsonInString = gson.toJson(mando, Mando.class);
                // The same client is re-initialized with the URL before each POST so that every
                // Mando is sent as its own request. The Content-type header is added only once,
                // before the loop.
                client.Initialize(serviceUrl + "/MandosMaber/AddNew");
                client.SetEntity(jsonInString);
                client.Execute(RestClient.RequestMethod.POST);
                final String response = client.getResponse();
                // Responses starting with "1," and "2," are handled the same way. Everything after
                // the two-character prefix becomes the new number, and the send date is stamped,
                // so the item is no longer pending. Any other response leaves the Mando pending,
                // so it is sent again on a later run.
                if (response != null && response.startsWith(OK_RESULT_WITH)) {
                    final String newnum = response.substring(2);
                    mando.setNumMando(newnum);
                    mando.setFechaTraspaso(new Date());
                    DataContext.getMandos().update(mando);
                } else if (response != null && response.startsWith(OK_RESULT2_WITH)) {
                    final String newnum = response.substring(2);
                    mando.setNumMando(newnum);
                    mando.setFechaTraspaso(new Date());
                    DataContext.getMandos().update(mando);
                } else {
                    final String logMsg = response != null ? response : "Error sending new Mando";
                    Log.w("SyncData", logMsg);
                }
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    private <T> Collection<T> getRemoteData(String url, Type type) {
        return getRemoteData(url, type, false, null);
    }

    /**
     * shouldFormatDate chooses the Gson with .NET date handling, and typeName is passed to that
     * factory. Exceptions are logged and never rethrown.
     */
    private <T> Collection<T> getRemoteData(String url, Type type, boolean shouldFormatDate, String typeName) {

        final RestClient client = new RestClient(url);
        try {
            client.Execute(RestClient.RequestMethod.GET);
            final String response = client.getResponse();
            final Gson gson = shouldFormatDate ? GsonHelper.createNetGsonForDates(typeName) : GsonHelper.createNetGson();
            // Returns null both on a failed request and on a null body. Callers must null-check
            // the result.
            return gson.fromJson(response, type);
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return null;
    }

    private JsonArray getAsArray(JsonObject item, String name) {
        // A null item is not checked here (unlike getAsDate), so passing null throws
        // NullPointerException.
        if (name == null || item.isJsonNull()) return null;
        final JsonElement element = item.get(name);
        if (element == null || element.isJsonNull() || !element.isJsonArray()) return null;
        return element.getAsJsonArray();
    }

    private String getAsString(JsonObject item, String name) {
        if (name == null || item.isJsonNull()) return null;
        final JsonElement element = item.get(name);
        if (element == null || element.isJsonNull()) return null;
        return element.getAsString();
    }

    private int getAsInt(JsonObject item, String name) {
        if (name == null || item.isJsonNull()) return 0;
        final JsonElement element = item.get(name);
        if (element == null || element.isJsonNull()) return 0;
        // Missing or JSON-null numbers read as 0, so callers cannot tell absent from zero. A
        // non-numeric value throws.
        return element.getAsInt();
    }

    private double getAsDouble(JsonObject item, String name) {
        if (name == null || item.isJsonNull()) return 0;
        final JsonElement element = item.get(name);
        if (element == null || element.isJsonNull()) return 0;
        return element.getAsDouble();
    }

    private boolean getAsBoolean(JsonObject item, String propname) {
        final String value = getAsString(item, propname);
        // Flags arrive as "S"/"N" or as true/false text. Any other value parses as false.
        if (value == null || StringUtils.isEquals(value, "N")) return false;
        if (StringUtils.isEquals(value, "S")) return true;
        return Boolean.parseBoolean(value);
    }

    private Date getAsDate(JsonObject item, String fechaPropName, String horaPropName) {
        if (fechaPropName == null || item == null || item.isJsonNull()) return null;
        final JsonElement element = item.get(fechaPropName);
        if (element == null || element.isJsonNull()) return null;
        // getAsJsonPrimitive casts the element, so a date sent as an object or array throws
        // ClassCastException here rather than returning null.
        JsonElement obj = item.getAsJsonPrimitive(fechaPropName);
        if (obj == null || obj.isJsonNull()) return null;

        // The date part comes from the .NET-aware Gson as a Calendar. The hour field then
        // overwrites hours, minutes and seconds in turn. Example: "9.30" becomes "9:30", which
        // sets 09:30 and keeps the original seconds.
        final Date date = GsonHelper.createNetGson().fromJson(obj, Calendar.class).getTime();
        final String horaString = getAsString(item, horaPropName);
        if (!StringUtils.isEmpty(horaString)) {
            String hora = horaString;
            if (hora.contains("."))
                hora = hora.replace(".", ":");
            // With no ':' the parts are split on ','. A value such as "9" then gives a single part
            // and sets only the hour. A non-numeric part throws NumberFormatException, which
            // reaches the caller.
            String sep = hora.contains(":") ? ":" : ",";
            final String[] horas = hora.split(sep);
            if (horas.length > 0) date.setHours(Integer.parseInt(horas[0]));
            if (horas.length > 1) date.setMinutes(Integer.parseInt(horas[1]));
            if (horas.length > 2) date.setSeconds(Integer.parseInt(horas[2]));
        }
        return date;
    }

    // Como getAsDate, pero deserializa la fecha con el Gson de fechas .NET
    // y no admite '.' como separador de la hora
    private Date getAsDateFromNet(JsonObject item, String fechaPropName, String horaPropName) {
        if (fechaPropName == null || item == null || item.isJsonNull()) return null;
        final JsonElement element = item.get(fechaPropName);
        if (element == null || element.isJsonNull()) return null;
        JsonElement obj = item.getAsJsonPrimitive(fechaPropName);
        if (obj == null || obj.isJsonNull()) return null;

        final Date date = GsonHelper.createNetGsonForDates(null).fromJson(obj, Date.class);
        final String horaString = getAsString(item, horaPropName);
        if (!StringUtils.isEmpty(horaString)) {
            String sep = horaString.contains(":") ? ":" : ",";
            final String[] horas = horaString.split(sep);
            if (horas.length > 0) date.setHours(Integer.parseInt(horas[0]));
            if (horas.length > 1) date.setMinutes(Integer.parseInt(horas[1]));
            if (horas.length > 2) date.setSeconds(Integer.parseInt(horas[2]));
        }
        return date;
    }

    private <T> Collection<T> getAsTypedList(JsonObject item, String propName, Type type) {
        if (propName == null || item.isJsonNull()) return null;
        final JsonElement element = item.get(propName);
        if (element == null || element.isJsonNull() || !element.isJsonArray()) return null;

        return GsonHelper.getInstance().fromJson(element, type);
    }

    // region Notifications

    private void replyNotificaciones() {
        try {
            final String codOperario = DorderelApplication.getCodigoOperario();
            if (codOperario == null) return;
            final long notifications = DataContext.getAvisos().getAllNotReaded(codOperario);
            if (notifications > 0) {
                final String mensaje = String.format("Existen %d avisos pendientes sin leer", notifications);
                // Arcangel skips the immediate notification and goes through the throttled path
                // below instead.
                if (!Company.isArcangel()) {
                    ViewUtils.notification(context, AVISOS_PENDIENTES_NOTIFICATION, "Avisos pendientes", mensaje);
                }
                if (Company.isArcangel()) {
                    final SharedPreferences sharedPreferences = context.getSharedPreferences("DorderelAppSharedPrefs", Context.MODE_PRIVATE);

                    // La notificacion se repite como mucho cada 25 min (1.500.000L)
                    final long miliseconds = Calendar.getInstance().getTimeInMillis();
                    // The next allowed notification time is now plus 1,500,000 ms, which is 25
                    // minutes. It is stored only when a notification is actually shown, so later
                    // calls inside that window stay silent.
                    final Date dateOut = new Date(miliseconds + 1500000L);

                    final Date dateComprobacion = Calendar.getInstance().getTime();
                    // The stored value is a float, so epoch milliseconds lose precision (a float
                    // keeps about 7 significant digits), and the repeat window is only
                    // approximate. A missing key reads as 0, which means the first check always
                    // notifies.
                    final float tmilis = sharedPreferences.getFloat("LAST_NOT", 0);
                    if (tmilis <= dateComprobacion.getTime()) {
                        ViewUtils.notification(context, AVISOS_PENDIENTES_NOTIFICATION, "Avisos pendientes", mensaje);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putFloat("LAST_NOT", dateOut.getTime());
                        editor.commit();
                    }
                }
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    private void replyNotificacionesIncidencias() {
        try {
            final String codOperario = DorderelApplication.getCodigoOperario();
            if (codOperario == null) return;
            final long incidencias = DataContext.getAvisos().getAllNotReadedIncidencias(codOperario);
            if (incidencias > 0) {
                final String mensaje = String.format("Existen %d Trabajos Internos pendientes sin leer", incidencias);
                if (!Company.isArcangel()) {
                    ViewUtils.notification(context, AVISOS_PENDIENTES_NOTIFICATION, "Trabajos Internos pendientes", mensaje);
                }
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    private void createNotification(Aviso aviso) {

        if (Company.isElcanLasso()) return;
        try {
            String texto;

            String direccion;
            if (aviso.getDomicilioAparato() != null)
                direccion = aviso.getDomicilioAparato();
            else
                direccion = aviso.getNombreAparato();
            if (direccion == null) direccion = "";

            String titulo = "Aviso nº: " + aviso.getNumAviso();

            final boolean isHostelVent = Company.isPhilbert();
            // getProcedencia() is compared as the receiver, so a null procedencia throws. The
            // catch then logs it and no notification is shown.
            if (isHostelVent && aviso.getProcedencia().equals("INC")) {
                titulo = "Trabajo Interno nº: " + aviso.getNumAviso();
                texto = "Trabajo Interno en " + direccion;
            } else if (Company.isPhilbert()) {
                texto = "Aviso en " + direccion;
                texto += "\n" + (aviso.isPrioritario() ? "Es tipo: PRIORITARIO" : "");
            } else {
                texto = aviso.isAtrapamiento() ? "Atrapamiento en " + direccion : "Aviso en " + direccion;
            }

            if (Company.isRamaseGa() && aviso.isConflictivo()) texto += "\nAparato conflictivo";
            texto += "\n" + aviso.getMotivo();

            Intent intent;
            PendingIntent pendingIntent;
            // Only these companies open NotificactionServiceAction with the aviso id. Everyone
            // else gets an empty Intent.
            if (Company.isBosa() || Company.isBosaWB() || Company.isIngesor()) {
                intent = new Intent(context, NotificactionServiceAction.class);
                intent.putExtra("ID_AVISO", aviso.getId());
            } else {
                intent = new Intent();
            }
            // A request code taken from the current time gives each notification its own
            // PendingIntent, so the extra ID_AVISO of an earlier notification is not replaced.
            // Other companies share request code 0.
            if (Company.isBosa() || Company.isBosaWB()) {
                pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            }

            // Notification id 1 is shared by all avisos, so a new aviso replaces the one shown
            // before.
            ViewUtils.notification(context, NEW_AVISO_NOTIFICATION, titulo, texto, pendingIntent);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotificationPhilbert(Aviso aviso, Aparato aparato) {

        if (Company.isElcanLasso()) return;
        try {
            String texto;

            String direccion;
            if (aviso.getDomicilioAparato() != null)
                direccion = aviso.getDomicilioAparato();
            else
                direccion = aviso.getNombreAparato();
            if (direccion == null) direccion = "";

            String titulo = "Aviso nº: " + aviso.getNumAviso();

            final boolean isHostelVent = Company.isPhilbert();
            if (isHostelVent && aviso.getProcedencia().equals("INC")) {
                titulo = "Trabajo Interno nº: " + aviso.getNumAviso();
                texto = "Trabajo Interno en " + direccion;
            } else if (Company.isPhilbert()) {
                texto = "Aviso en " + direccion;
                // Same as createNotification(Aviso), except the priority line depends on
                // aparato.isTecalamin() rather than aviso.isPrioritario(). The aparato must not be
                // null in the Philbert branch.
                texto += "\n" + (aparato.isTecalamin() ? "Es tipo: PRIORITARIO" : "");
            } else {
                texto = aviso.isAtrapamiento() ? "Atrapamiento en " + direccion : "Aviso en " + direccion;
            }

            if (Company.isRamaseGa() && aviso.isConflictivo()) texto += "\nAparato conflictivo";
            texto += "\n" + aviso.getMotivo();

            Intent intent;
            PendingIntent pendingIntent;
            if (Company.isBosa() || Company.isBosaWB() || Company.isIngesor()) {
                intent = new Intent(context, NotificactionServiceAction.class);
                intent.putExtra("ID_AVISO", aviso.getId());
            } else {
                intent = new Intent();
            }
            if (Company.isBosa() || Company.isBosaWB()) {
                pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            }

            ViewUtils.notification(context, NEW_AVISO_NOTIFICATION, titulo, texto, pendingIntent);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotification(MantenimientoPlus mto) {
        try {
            String texto;

            String direccion;
            if (mto.getDomicilioAparato() != null)
                direccion = mto.getDomicilioAparato();
            else
                direccion = mto.getNombreAparato();
            if (direccion == null) direccion = "";

            String titulo = "Mto. Plus nº: " + mto.getNumAviso();
            texto = mto.isAtrapamiento() ? "Atrapamiento en " + direccion : "Mto. Plus en " + direccion;
            texto += "\n" + mto.getMotivo();
            ViewUtils.notification(context, NEW_MTOPLUS_NOTIFICATION, titulo, texto);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotification(Incidencia incidencia) {
        try {
            final String texto;

            String direccion;
            if (incidencia.getDomicilioAparato() != null)
                direccion = incidencia.getDomicilioAparato();
            else
                direccion = incidencia.getNombreAparato();
            if (direccion == null) direccion = "";
            String titulo = "Incidencia nº: " + incidencia.getNumIncidencia();
            texto = "Incidencia en " + direccion;
            final String body = texto + "\n" + incidencia.getMotivo();
            ViewUtils.notification(context, NEW_INCIDENCIA_NOTIFICATION, titulo, body);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotification(Integer contratos, boolean engrases) {

        if (Company.isIberia() || Company.isBaseBertako())
            return;

        try {
            // contratos.toString() throws on null, and the catch logs it, so nothing is notified.
            // The body is rebuilt when engrases is false.
            String body = "Se han descargado " + contratos.toString() + " engrases";
            if (!engrases) {
                body = "Se han descargado " + contratos + " control de vehiculos";
            }
            ViewUtils.notification(context, NEW_ENGRASES_NOTIFICATION, engrases ? "Engrases" : "Control Vehículos", body);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotificationOT(Integer contratos) {

        // No se notifica mientras se esta en la ficha
        if (Company.isYelamos() && DorderelApplication.isInFicha)
            return;
        try {
            String body = "Se han recibido " + contratos.toString() + " OTs";
            ViewUtils.notification(context, NEW_OT_NOTIFICATION, "Ordenes de Trabajo", body);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotificationTrabajosOT(OrdenTrabajo contrato) {
        try {
            String body = "Se han recibido nuevos trabajos de la OT: " + contrato.getNumOT();
            ViewUtils.notification(context, NEW_TRABAJO_OT_NOTIFICATION, "Ordenes de Trabajo", body);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotification(Repaso repaso) {
        try {
            String texto;

            String direccion;
            if (repaso.getDomicilioAparato() != null)
                direccion = repaso.getDomicilioAparato();
            else
                direccion = repaso.getNombreAparato();
            if (direccion == null) direccion = "";

            final boolean ersce = Company.isErsce();
            // For Ersce a Repaso is labelled as an Incidencia. Atrapamiento wording takes
            // precedence either way.
            String titulo = (ersce ? "Incidencia nº: " : "Repaso nº: ") + repaso.getNumRepaso();
            texto = (repaso.isAtrapamiento() ? "Atrapamiento en " : (ersce ? "Incidencia en " : "Repaso en ")) + direccion;
            texto += "\n" + repaso.getMotivo();
            ViewUtils.notification(context, NEW_REPASO_NOTIFICATION, titulo, texto);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotification(MaterialAlmacen material) {
        try {
            final String titulo = "Nuevo material disponible " + material.getCodMov();
            // Materials and tasks share notification id 8, so the latest one replaces the previous
            // one.
            ViewUtils.notification(context, 8, "Tareas", titulo);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotification(Tarea tarea) {
        try {
            final String titulo = "Nueva Tarea: " + tarea.getTarea();
            ViewUtils.notification(context, NEW_TAREA_NOTIFICATION, "Tareas", titulo);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    // endregion

    /**
     * Static, so every SyncData instance shares it and only one PCI state resync runs at a time in
     * the process.
     */
    // Bloqueo para evitar redundar en las llamadas a
    // sendOTPCIs() cuando no se ha completado una llamada previa
    private static final Object lockSyncOTPCI = new Object();

    /**
     * Holds the payload serialized by Gson for AddOperariosToOT. The field names become the JSON
     * keys.
     */
    private class operariosOTAux {
        String numOT;
        int idOT;
        List<String> codigosOperarios;

        public operariosOTAux(String numOT, int idOT, List<String> codigosOperarios) {
            this.numOT = numOT;
            this.idOT = idOT;
            this.codigosOperarios = codigosOperarios;
        }
    }

    private void createNotification(Recordatorio rec){
        try {
            NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String codigoAparato = rec.getCodigoAparato();
            Aparato a = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
            String direccion = "";
            if (a != null) {
                direccion = a.getDomicilioAparato();
                if (Company.isTeams())
                    direccion += " - " + a.getPoblacionAparato();
            }
            // A null device code shows as an empty code, not as "null".
            String codigo = codigoAparato == null ? "" : codigoAparato;
            StringBuilder msg = new StringBuilder().append("Aparato: ").append(codigo)
                    .append(!StringUtils.isEmpty(direccion) ? "\n" + direccion : "")
                    .append("\n").append(rec.getRecordatorio());
            String sMsg = msg.toString();
            // Only Acsa opens a target component, and it carries the reminder id. The other
            // companies get an empty intent.
            Intent intent = Company.isAcsa() ? new Intent(context, NotificactionServiceAction.class) : new Intent();
            Notification notification;
            if (Company.isAcsa()) {
                intent.putExtra("ID_RECORDATORIO", rec.getId());
            }
            // Request code 0 and notification id 10 are fixed, so a new reminder replaces the
            // previous reminder notification instead of stacking.
            PendingIntent launchIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            final String title = "Nuevo recordatorio:";

            NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(context);
            if(Company.isInapelsaApp()){
                notification = notifiBuilder
                        .setSmallIcon(R.drawable.inapelsa)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(sMsg))
                        .setContentText(sMsg)
                        .setContentIntent(launchIntent)
                        .build();
            } else if(Company.isEleymanApp()){
                notification = notifiBuilder
                        .setSmallIcon(R.drawable.logo_dorderel)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(sMsg))
                        .setContentText(sMsg)
                        .setContentIntent(launchIntent)
                        .build();
            } else if(Company.isRcApp()) {
                notification = notifiBuilder
                        .setSmallIcon(R.drawable.rc)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(sMsg))
                        .setContentText(sMsg)
                        .setContentIntent(launchIntent)
                        .build();
            } else if (Company.isAsoApp()) {
                notification = notifiBuilder
                        .setSmallIcon(R.drawable.aso)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(sMsg))
                        .setContentText(sMsg)
                        .setContentIntent(launchIntent)
                        .build();
            } else if (Company.isInymanApp()) {
                notification = notifiBuilder
                        .setSmallIcon(R.drawable.inyman)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(sMsg))
                        .setContentText(sMsg)
                        .setContentIntent(launchIntent)
                        .build();
            } else if (Company.isAutesaApp()) {
                notification = notifiBuilder
                        .setSmallIcon(R.drawable.autesa)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(sMsg))
                        .setContentText(sMsg)
                        .setContentIntent(launchIntent)
                        .build();
            } else {
                notification = notifiBuilder
                        .setSmallIcon(R.drawable.icon)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(sMsg))
                        .setContentText(sMsg)
                        .setContentIntent(launchIntent)
                        .build();
            }

            // The default sound and vibration are added after build, directly on the Notification
            // flags.
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // Alapont keeps the reminder in the tray after it is tapped. Everyone else has it
            // dismissed on tap.
            if (!Company.isAlapont())
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // For these companies the notification built above is not posted. ViewUtils shows its
            // own notification with the same id and text.
            if (Company.isAcsa() || Company.isTeams()) {
                ViewUtils.notification(context,
                        NEW_RECORDATORIO_NOTIFICATION,
                        "Nuevo recordatorio:",
                        sMsg,
                        launchIntent);
            } else {
                mNotificationManager.notify(NEW_RECORDATORIO_NOTIFICATION, notification);
            }
        } catch (Exception e){
            Log.e("SyncData", e);
        }
    }

    private void createNotification(Acta acta){
        try {
            ViewUtils.notification(context,
                    NEW_ACTA_NOTIFICATION,
                    "Actas",
                    "Existen nuevas actas a realizar!");
        } catch (Exception e){
            Log.e("SyncData", e);
        }
    }

    private void createNotification(Atrapamiento atr)
    {
        try {
            final String title = "Atrapamiento nº: " + atr.getNumAtrapamiento();
            String mensaje = atr.getDomicilioAparato();
            // The address falls back to the device name, then to an empty string, so the text
            // never contains "null".
            if (mensaje == null)
                mensaje = atr.getNombreAparato();
            if (mensaje == null)
                mensaje = "";
            mensaje = "Atrapamiento en " + mensaje;

            ViewUtils.notification(context,
                    NEW_ATRAPAMIENTO_NOTIFICATION,
                    title,
                    mensaje
            );
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    public void resyncAllPendingOTPCI(int ms)
    {
        try {
            synchronized (lockSyncOTPCI) {
                String codigoOperario = DorderelApplication.getCodigoOperario();
                // Without a logged-in operator there is nothing to resync.
                if (codigoOperario == null)
                    return;
                RepoOTPCI repoOTPCI = DataContext.getOTPCI();
                List<OTPCI> ots = repoOTPCI.getAllActive(codigoOperario);
                int total = ots.size();
                if (total == 0)
                    return;
                // The progress range is set to the number of active OTs before the loop, with one
                // increment per OT.
                setRange(total);
                String url = getServiceUrl();
                RestClient client = new RestClient(url + "/PCI/SyncState");
                for (OTPCI ot : ots) {
                    if (ms > 0) {
                        continue;
                    }
                    client.Initialize(url + "/PCI/SyncState");
                    client.AddParam("id", String.valueOf(ot.getId()));
                    client.AddParam("codigoOperario", codigoOperario);
                    client.Execute(RestClient.RequestMethod.GET);

                    // Se espera un valor como este: 1,3
                    // El primer valor es el exito de la ejecucion. El segundo el estado de la OT
                    String resp = client.getResponse();
                    // A successful reply is "<ok>,<estado>", so "1,3" stores estado "3". Any other
                    // reply, or none, leaves the local state as it was.
                    if (resp != null && resp.startsWith(OK_RESULT_WITH)) {
                        repoOTPCI.updateEstado(ot.getId(), resp.substring(2));
                    } else {
                        Log.w("SyncData", resp == null ? "Error syncronizing state ot": resp);
                    }
                    increment();
                }
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    private void createNotificationLlamada(Aviso aviso, Comunicado comunicado)
    {
        try {
            final String title = "Nueva llamada del aviso: " + aviso.getNumAviso();
            String mensaje = aviso.getDomicilioAparato();
            // The same fallback order as for entrapments: the address, then the name, then empty.
            if (mensaje == null)
                mensaje = aviso.getNombreAparato();
            if (mensaje == null)
                mensaje = "";
            mensaje = "Llamada en " + mensaje + "\n" + comunicado.getMotivo();

            ViewUtils.notification(context,
                    NEW_LLAMADA_AVISO_NOTIFICATION,
                    title,
                    mensaje
            );
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNewVersionNotification(String newVersion, String url)
    {
        try {
            String mensaje = "Se ha detectado la nueva versión " + newVersion + " de la aplicación.\n" +
                    "Pulse aquí para descargarla";

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Id 3 is used for version notices, so a newer notice replaces an older one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            ViewUtils.notification(context,
                    NEW_VERSION_NOTIFICATION,
                    "Nueva versión:",
                    mensaje,
                    pendingIntent
            );
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private String getServiceUrl() {
        // The URL is cached once it is non-empty. The Wi-Fi check then never runs again for this
        // instance, so moving to another network keeps the first choice.
        if (StringUtils.isEmpty(url)) {
            SharedPreferences prefs = context.getSharedPreferences("DorderelAppSharedPrefs", Context.MODE_PRIVATE);
            url = prefs.getString("sync_url", null);
            try {
                String url2 = prefs.getString("sync_url2", null);
                final String wifis = prefs.getString("sync_wifis", null);
                if (!StringUtils.isEmpty(url2) && !StringUtils.isEmpty(wifis)) {
                    WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                    if (wm != null) {
                        WifiInfo info = wm.getConnectionInfo();
                        if (info != null && info.getSSID() != null) {
                            // Android returns the SSID wrapped in double quotes, so they are
                            // stripped. Commas on both sides make it match whole list entries
                            // only. With wifis "Oficina,Taller" and SSID "\"Taller\"", ",taller,"
                            // is found in ",oficina,taller,", but "Tall" would not match.
                            String name = "," + info.getSSID().toLowerCase().trim().replace("\"", "") + ",";
                            // Only the ends are trimmed, so entries must be separated by bare
                            // commas. With "Oficina, Taller", the second entry becomes " taller"
                            // and never matches.
                            String names = "," + wifis.toLowerCase().trim() + ",";
                            if (names.contains(name))
                                url = url2;
                        }
                    }
                }
                // Surrounding spaces from the preference are removed, because every caller appends
                // a path straight onto this value.
                if (url != null)
                    url = url.trim();
            } catch (Exception e) {
                Log.e("SyncData", e);
            }
        }
        return url;
    }

    private String getCodigoOperarioSync(){
        String codigo;
        codigo = DorderelApplication.getCodigoOperarioGenerico();
        // Durango always syncs with the operator's own code, never the generic one.
        if (Company.isDurango())
            codigo = "";
        // An empty or missing generic code falls back to the logged-in operator's code.
        if(StringUtils.isEmpty(codigo)) {
            codigo = DorderelApplication.getCodigoOperario();
        }
        return codigo;
    }

    public boolean isCompanyLike(String term)
    {
        final String url = getServiceUrl();
        // The match is case-insensitive, and it is false when no sync URL is configured.
        return url != null && url.toLowerCase().contains(term.toLowerCase());
    }

    public boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    public boolean changeUser(Recordatorio rec, String codigoOperario) {
        try {
            RepoRecordatorios repo = DataContext.getRecordatorios();
            Recordatorio r = repo.getById(rec.getId());
            final String url = getServiceUrl();
            RestClient client = new RestClient(url + "/Recordatorios/ChangeUser");
            client.AddParam("numRecor", rec.getNumRec());
            client.AddParam("codigoOperario", codigoOperario);
            client.Execute(RestClient.RequestMethod.POST);
            String resp = client.getResponse();
            // The local reminder is reassigned only after the server answers exactly "1". Any
            // other answer keeps the old operator locally.
            if (OK_RESULT.equals(resp)) {
                r.setCodigoOperario(codigoOperario);
                repo.update(r);
                return true;
            } else {
                Log.w("SyncData", resp);
                return false;
            }
        } catch (Exception e) {
            Log.e("SyncData", e);
            return false;
        }
    }

    public JsonObject getQuerySingle(final String name, final String id) {
        try {
            final String url = getServiceUrl();
            RestClient client = new RestClient(url + "/mobile/querysingle");
            client.AddParam("name", name);
            client.AddParam("id", id);
            client.Execute(RestClient.RequestMethod.GET);
            String resp = client.getResponse();
            // A reply that is not a JSON object throws and is caught below, so the caller gets
            // null for both "no reply" and "bad reply".
            return resp == null ? null : JsonParser.parseString(resp).getAsJsonObject();
        } catch (Exception e) {
            Log.e("SyncData", e);
            return null;
        }
    }

    public <T> Collection<T> getQuery(final String name, final String property, final String value, final Class clazz) {
        // Builds a single-condition filter. For example, ("codigo", "A1") gives [{property:
        // "codigo", value: "A1"}]. Quotes inside the values are not escaped.
        return getQuery(name, String.format("[{property: \"%s\", value: \"%s\"}]", property, value), clazz);
    }

    public <T> Collection<T> getQuery(final String name, final String filter, final Class clazz) {
        try {
            final String url = getServiceUrl();
            String fullUrl = url + "/mobile/query?name=" + name;
            // The filter is encoded: its brackets and braces may not stand bare in a query, and a
            // strict server refuses the request.
            if (!StringUtils.isEmpty(filter))
                fullUrl += "&filter=" + URLEncoder.encode(filter, "UTF-8");
            // A runtime type of ArrayList<clazz> is needed because the generic T is erased.
            final Type collectionType = TypeToken.getParameterized(ArrayList.class, clazz).getType();
            final String timeFormat = "yyyy-MM-dd'T'hh:mm:ss"; // formato del servidor
            return getRemoteData(fullUrl, collectionType, true, timeFormat);
        } catch (Exception e) {
            Log.e("SyncData", e);
            // On failure the caller gets an empty list, not null.
            return new ArrayList<>();
        }
    }

    public boolean checkNuevoAvisoEnier() {
        try {
            String codigo = DorderelApplication.getCodigoOperario();
            if (codigo == null)
                return false;
            final String url = getServiceUrl();
            // The endpoint takes no parameters. Only the reply "S" means true.
            RestClient client = new RestClient(url + "/Avisos/NuevoAvisoEnier");
            client.Execute(RestClient.RequestMethod.GET);
            return StringUtils.isEquals(client.getResponse(), "S");
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return false;
    }

    public String addOperariosToOT(List<String> codigosOperariosConSeg, String numOT, int idOT)
    {
        try {
            // With an empty list no request is sent and null is returned.
            if (!codigosOperariosConSeg.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                final String url = getServiceUrl();
                RestClient client = new RestClient(url + "/OT/AddOperariosToOT");
                client.AddHeader("Content-type", "application/json");

                // The body is JSON with the fields numOT, idOT and codigosOperarios, taken from
                // the helper type.
                String json = gson.toJson(new operariosOTAux(numOT, idOT, codigosOperariosConSeg), operariosOTAux.class);

                client.Initialize(url + "/OT/AddOperariosToOT");
                client.AddPart("data", json);
                client.Execute(RestClient.RequestMethod.POST);
                String resp = client.getResponse();
                // Only the reply "1" counts as success. Anything else gives null.
                if (OK_RESULT.equals(resp)) {
                    return resp;
                }
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return null;
    }

    public void updateMaterialPedidoRecibido(final String numOT, final int idOT, final String materialPedidoRecibido) {
        try {
            final String url = getServiceUrl();
            RestClient client = new RestClient(url + "/OT/updateMaterialPedidoRecibido");
            client.AddHeader("Content-type", "application/json");

            client.Initialize(url + "/OT/updateMaterialPedidoRecibido");
            client.AddPart("numOT", numOT);
            client.AddPart("idOT", String.valueOf(idOT));
            client.AddPart("materialPedidoRecibido", materialPedidoRecibido);
            client.Execute(RestClient.RequestMethod.POST);
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    public String actualizaPendienteVerificar(String numOT, int idOT) {
        try {
            final String url = getServiceUrl();
            RestClient client = new RestClient(url + "/OT/actualizaPendienteVerificar");
            client.AddHeader("Content-type", "application/json");

            client.Initialize(url + "/OT/actualizaPendienteVerificar");
            client.AddPart("numOT", numOT);
            client.AddPart("idOT", String.valueOf(idOT));
            client.Execute(RestClient.RequestMethod.POST);
            return client.getResponse();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }

        return null;
    }

    public int syncFrecuenciasMantenimiento()
    {
        try {
            final String url = getServiceUrl();
            final String frmUrl = url + "/Data/TipoFrecuenciasMantenimiento";
            final Type collectionType = new TypeToken<Collection<FrecuenciaMantenimiento>>(){}.getType();
            Collection<? extends FrecuenciaMantenimiento> data = getRemoteData(frmUrl, collectionType, true, null);
            // A failed download reports 0 items and leaves the local table untouched.
            if (data == null)
                return 0;
            setRange(data.size());
            RepoFrecuenciasMantenimiento repo = DataContext.getFrecuenciaMantenimiento();
            // An empty reply does not wipe the local table. Otherwise all rows are deleted first,
            // so entries the server removed also disappear locally.
            if (!data.isEmpty()) {
                repo.deleteAll();
                for (FrecuenciaMantenimiento frm : data) {
                    repo.update(frm);
                    increment();
                }
            }
            // The return value is the downloaded count, even when that count is 0.
            return data.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }

        return 0;
    }

    public Boolean checkNuevoAvisoIsValid(final String codigoAparato) {
        try {
            final String url = getServiceUrl();
            RestClient client = new RestClient(url + "/Avisos/NuevoAvisoIsValid");
            client.AddParam("codigoAparato", codigoAparato);
            client.Execute(RestClient.RequestMethod.GET);
            // Only the reply "S" means the new notice is valid. Any other reply, or an error,
            // gives false.
            return StringUtils.isEquals(client.getResponse(), "S");
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return false;
    }

    public void syncCotizaciones()
    {
        try {
            String codigo = DorderelApplication.getCodigoOperario();
            if (codigo == null)
                return;
            final String url = getServiceUrl();
            final String frmUrl = url + "/Presupuestos/GetCotizaciones";
            final Type collectionType = new TypeToken<Collection<Presupuesto>>(){}.getType();
            Collection<Presupuesto> cotizaciones = getRemoteData(frmUrl, collectionType, true, null);
            if (cotizaciones == null || cotizaciones.isEmpty())
                return;
            setRange(cotizaciones.size());
            for (Presupuesto cot : cotizaciones) {
                // A budget is identified by number, year, annex and business together.
                Presupuesto current = DataContext.getPresupuestos().
                        getByNumPresupuestoEjercicioAnexoNegocio(cot.getNumeroPresupuesto(), cot.getEjercicio(), cot.getAnexo(), cot.getNegocio());
                if (current != null) {
                    // Copying the local id makes update overwrite the existing row instead of
                    // adding a duplicate.
                    cot.setId(current.getId());
                    DataContext.getPresupuestos().update(cot);
                } else {
                    DataContext.getPresupuestos().create(cot);
                }
                increment();
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    public void enviarMailPresupuestos(List<Presupuesto> pending, String email){
        try {
            // Each budget is sent in its own request. A failure inside one request is caught in
            // enviarMailPresupuesto, so the rest still go out.
            pending.forEach((pre) -> {
                enviarMailPresupuesto(pre.getId(), email);
            });
        }catch (Exception e){
            Log.e("SyncData", e);
        }

    }

    public void enviarMailPresupuesto(int preId, String email)
    {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            // Nothing is sent without a logged-in operator.
            if (StringUtils.isEmpty(codigoOperario))
                return;
            final String url = getServiceUrl();
            RestClient client = new RestClient(url + "/Presupuestos/EnviarMail");
            client.AddParam("id", String.valueOf(preId));
            client.AddParam("codigoOperario", codigoOperario);
            // An empty email is left out, and the server then decides the recipient.
            if(!StringUtils.isEmpty(email)){
                client.AddParam("email", email);
            }
            client.Execute(RestClient.RequestMethod.POST);

            // Refreshes just this budget after sending.
            checkPresupuestos(false, preId);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    public void checkPresupuestos(boolean forcce)
    {
        // An id of -1 and a null number mean no single budget is targeted.
        checkPresupuestos(forcce, -1, null);
    }

    public void checkPresupuestos(boolean force, int id)
    {
        checkPresupuestos(force, id, null);
    }

    public void checkPresupuestos(boolean force, String numPresupuesto)
    {
        checkPresupuestos(force, -1, numPresupuesto);
    }

    /**
     * Sync budgets with remote database
     * @param deleteLocal whether to remove all "active" budgets we have locally
     * @param id an specific budget to sync
     * @param codigoAparato get all budgets from specified device
     */
    public void checkPresupuestos(boolean deleteLocal, int id, String codigoAparato) {
        try {
            String operario = DorderelApplication.getCodigoOperario();
            if (StringUtils.isEmpty(operario)) return;
            // codigoAparato takes precedence over id: when both are given, only the device filter
            // goes into the query.
            String url = getServiceUrl() + "/Presupuestos/Get?codigoOperario=" + operario;
            // an specific device?
            if (!StringUtils.isEmpty(codigoAparato))
                url += "&codigoAparato=" + codigoAparato;
            // an specific budget?
            else if (id > 0) url += "&id=" + id;

            Type type = new TypeToken<Collection<Presupuesto>>() {
            }.getType();
            // Dates in this feed come in the "yyyy-MM-dd'T'HH:mm:ss" form, for example
            // 2020-03-15T09:30:00, with no zone.
            Collection<Presupuesto> remotePresupuestos = getRemoteData(url, type, true, "yyyy-MM-dd'T'HH:mm:ss");
            if (remotePresupuestos == null) return;
            int totalRecords = remotePresupuestos.size();
            // An empty or null answer returns before anything is deleted, so a failed or empty
            // download never wipes the local active budgets.
            if (totalRecords == 0) return;
            // remove the active budgets before reloading them
            if (deleteLocal) DataContext.getPresupuestos().deleteAllActive();
            setRange(totalRecords);
            RepoPresupuesto presupuestos = DataContext.getPresupuestos();
            // Each remote budget is matched to a local row by its server id (idDorderel); a local id
            // above 0 makes update() overwrite that row instead of inserting a duplicate. With
            // deleteLocal set, the old lines are dropped first so lines no longer on the server do
            // not survive the reload.
            remotePresupuestos.forEach(presupuesto -> {
                int localId = presupuestos.getLocalIdPresupuesto(presupuesto.getIdDorderel());
                if (localId > 0) {
                    presupuesto.setId(localId);
                    if (deleteLocal) presupuestos.deleteLineas(localId);
                }
                presupuesto.setFechaTraspaso(new Date());
                presupuestos.update(presupuesto);

                // update its lines
                if (presupuesto.getLineas() != null && !presupuesto.getLineas().isEmpty()) {
                    presupuesto.getLineas().forEach(linea -> {
                        // Lines are matched by their own server id, the same way as budgets, so a
                        // line already stored keeps its local id.
                        int localIdLinea = presupuestos.getLocalIdLineaPresupuesto(linea.getIdDorderel());
                        if (localIdLinea > 0) {
                            linea.setId(localIdLinea);
                        }
                        // The parent is updated before its lines so that presupuesto.getId() holds
                        // the local id, whether it came from the match above or from the update
                        // itself, and every line can point to it.
                        linea.setPresupuestoId(presupuesto.getId());
                        DataContext.getPresupuestos().update(linea);
                    });
                }
                increment();
            });
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Sends the budgets pending for sending to the internet service
     * All lines for the budget must be set
     * @return true once a budget has been sent
     */
    public boolean sendPresupuestos() {
        try {
            List<Presupuesto> pending = DataContext.getPresupuestos().getAllSendingPending();
            if (!pending.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                String serviceUrl = getServiceUrl();
                RestClient client = new RestClient(serviceUrl + "/Presupuestos/Update");
                client.AddHeader("Content-type", "application/json");
                for (Presupuesto presupuesto : pending) {
                    String folder = Company.getRootPath() + "/presupuestos/P"+ presupuesto.getCodigoOperario();
                    String imageName = presupuesto.getId() + ".png";
                    String data = gson.toJson(presupuesto, Presupuesto.class);
                    // This parameter is added before Initialize for each budget, so whether it
                    // survives into the request depends on what Initialize clears.
                    client.AddParam("enviarPorMail", String.valueOf(presupuesto.isMandarPorEmail()));

                    // The same client is reused for every budget; Initialize resets it to the
                    // update endpoint before the parts of this budget are added.
                    client.Initialize(serviceUrl + "/Presupuestos/Update");
                    client.AddPart("data", data);
                    // The customer signature is read from a file named after the operator code and
                    // the local id, for example <root>/presupuestos/P123_45.png for operator 123
                    // and budget 45.
                    client.AddImage("firmaCliente", folder+"_"+imageName );
                    client.Execute(RestClient.RequestMethod.POST);
                    String response = client.getResponse();
                    // A successful reply has the form "1,<server id>", for example "1,987" gives
                    // idDorderel 987. Any other reply is logged and the loop moves on to the next
                    // pending budget.
                    if (response != null && response.startsWith(OK_RESULT_WITH)) {
                        int idDorderel = Integer.parseInt(response.substring(2));
                        presupuesto.setIdDorderel(idDorderel);
                        presupuesto.setFechaTraspaso(new Date());
                        // Lines get the new server id of their budget before saving, so the reload
                        // below can link them.
                        presupuesto.getLineas().forEach(l -> l.setIdDorderelPresupuesto(presupuesto.getIdDorderel()));
                        DataContext.getPresupuestos().update(presupuesto);
                        // reload this budget
                        checkPresupuestos(false, presupuesto.getIdDorderel());
                        // Returns after the first budget that is sent, so each call sends at most
                        // one budget; the caller repeats until false comes back.
                        return true;
                    } else {
                        if (response == null) response = "Error sending Aviso";
                        Log.w("SyncData", response);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("SyncData", ex);
        }
        return false;
    }

    /**
     * Download all notes from server
     * @param tipoAparato only get those that apply to this appliance, if not empty
     * @return total of records updated
     */
    public int syncTextos(String tipoAparato) {
        try {
            String url = getServiceUrl() + "/Presupuestos/GetTextos";
            if (!StringUtils.isEmpty(tipoAparato))
                url += "?tipo=" + tipoAparato;
            Type type = new TypeToken<Collection<Texto>>() {
            }.getType();
            Collection<Texto> textos = getRemoteData(url, type);
            if (textos != null) {
                int total = textos.size();
                setRange(total);
                RepoTextos repoTextos = DataContext.getTextos();
                // The local notes are deleted only when the server returned at least one, so an
                // empty answer keeps the current ones. With a tipo filter, notes of other types
                // are still deleted.
                if (!textos.isEmpty()) repoTextos.deleteAll();
                textos.forEach(t -> {
                    repoTextos.update(t);
                    increment();
                });
                // Returns the number of records received; 0 is also returned on a null answer or
                // an error.
                return total;
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return 0;
    }

    /**
     * Tell the server to invalidate the budget
     * If the server invalidates it, this budget is reloaded
     * @param idPresupuesto the server id of the budget to invalidate
     */
    public void anulaPresupuesto(int idPresupuesto) {
        try {
            String operario = DorderelApplication.getCodigoOperario();
            if (StringUtils.isEmpty(operario)) return;
            RestClient client = new RestClient(getServiceUrl() + "/Presupuestos/Anula");
            client.AddParam("id", String.valueOf(idPresupuesto));
            client.AddParam("codigoOperario", operario);
            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            // Only an exact "1" (letter case does not matter for a digit) counts as accepted; then
            // the budget is downloaded again to pick up its new state.
            if (OK_RESULT.equalsIgnoreCase(response)) {
                checkPresupuestos(false, idPresupuesto);
            }
        } catch (Exception ex) {
            Log.e("SyncData", ex);
        }
    }

    /**
     * Tell the server that the budget has been refused, with its new state
     * If the server accepts the change, this budget is reloaded
     * @param idPresupuesto the server id of the budget to refuse
     * @param motivo a text explaining the reason for refusing it
     * @param estadoPresupuesto the new state of the budget
     */
    public void desestimaPresupuesto(int idPresupuesto, String motivo, String estadoPresupuesto) {
        try {
            String operario = DorderelApplication.getCodigoOperario();
            if (StringUtils.isEmpty(operario)) return;
            RestClient client = new RestClient(getServiceUrl() + "/Presupuestos/Desestima");
            client.AddParam("id", String.valueOf(idPresupuesto));
            client.AddParam("codigoOperario", operario);
            client.AddParam("motivo", motivo);
            client.AddParam("estado", estadoPresupuesto);
            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            // Only an exact "1" means the server accepted the change; any other reply leaves the
            // local copy unchanged.
            if (OK_RESULT.equalsIgnoreCase(response)) {
                checkPresupuestos(false, idPresupuesto);
            }
        } catch (Exception ex) {
            Log.e("SyncData", ex);
        }
    }

    /**
     * Get the number of documents the server has for a device
     * @param codigoAparato the device to ask for
     * @return the number of documents, or 0 if not available
     */
    public Long fetchNumGESDO(String codigoAparato) {
        try {
            if (codigoAparato == null) return 0L;
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Mobile/NumberOfDOCS");
            client.AddParam("codigoAparato", codigoAparato);
            client.Execute(RestClient.RequestMethod.GET);
            if (client.getResponse() == null) {
                Log.w("SyncData", "null response!");
                return 0L;
            }
            // A non-numeric reply throws and falls through to return 0, the same as a null reply.
            return Long.parseLong(client.getResponse());
        } catch (Exception ex) {
            Log.e("SyncData", ex);
        }
        return 0L;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Download pending calls from the server that apply to us
     * @param all whether to download ALL the calls available
     * @param id an specific call to download
     */
    public void getLlamadas(boolean all, int id) {
        try {
            String operario = DorderelApplication.getCodigoOperario();
            // Unlike the budget calls, only null is checked here, so an empty operator code still
            // sends a request.
            if (operario == null) return;
            String url = getServiceUrl() + "/Llamadas/Get?codigoOperario=" + operario + "&forceAll=" + all;
            if (id > 0) url += "&id=" + id;
            Type type = new TypeToken<Collection<Llamada>>() {
            }.getType();
            Collection<Llamada> llamadas = getRemoteData(url, type, true, null);
            if (llamadas != null && !llamadas.isEmpty()) {
                int total = llamadas.size();
                // when downloading all the calls, remove all the local records first
                if (all) DataContext.getLlamadas().deleteAll();
                setRange(total);
                for (Llamada llamada : llamadas) {
                    Llamada llamadaLocal = DataContext.getLlamadas().getByL_ID(llamada.getL_ID());
                    // if we have a llamada locally that is pending transfer we must keep it locally until done
                    if (llamadaLocal == null || !llamadaLocal.isPendienteTraspaso()) {
                        llamadaLocal = llamada;
                        llamadaLocal.setPendienteTraspaso(false);
                    }
                    DataContext.getLlamadas().update(llamadaLocal);
                    increment();
                }
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Check the outstanding debt for the appliance
     * @param codigoAparato device owner to get the debt
     */
    public Double deuda(String codigoAparato) {
        try {
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/data/DeudaCliente");
            client.AddParam("codigoAparato", codigoAparato);
            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            // Returns null on any failure, including a null or non-numeric reply; callers must
            // tell null apart from a debt of 0.
            return Double.valueOf(response);
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return null;

    }
    public String[] getObservacionesLevesGraves(String codP) {
        try {
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Data/getObservacionesLevesGraves");
            client.AddParam("codigoAparato", codP);
            client.Execute(RestClient.RequestMethod.GET);
            // The reply must be a JSON array with at least two entries: index 0 and index 1 fill
            // the result in that order. A shorter array throws and null is returned.
            JSONArray observaciones = new JSONArray(client.getResponse());
            String[] observacionesArry=new String[2];
            observacionesArry[0]=observaciones.getString(0);
            observacionesArry[1]=observaciones.getString(1);
            return observacionesArry;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return null;

    }
    /**
     * Sends each pending revision line on its own. Only a reply of exactly "1" stamps the transfer
     * date, so failed lines stay pending for the next run.
     */
    private void sendIIM() {
        try {
            List<LineaRevision> pending = DataContext.getLineaRevision().getAllSendingPending();
            if (!pending.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                String serviceUrl = getServiceUrl();
                RestClient client = new RestClient(serviceUrl + "/IIM/Update");
                client.AddHeader("Content-type", "application/json");
                for (LineaRevision lineaRevision : pending) {
                    String data = gson.toJson(lineaRevision, LineaRevision.class);
                    client.Initialize(serviceUrl + "/IIM/Update");
                    client.AddPart("data", data);
                    client.Execute(RestClient.RequestMethod.POST);
                    String response = client.getResponse();
                    if (OK_RESULT.equals(response)) {
                        lineaRevision.setFechaTraspaso(new Date());
                        DataContext.getLineaRevision().update(lineaRevision);
                    } else {
                        if (response == null) response = "Error sending LineaRevision";
                        Log.w("SyncData", response);
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Posts the movimiento to change the owner of it
     *
     * @param movimiento String
     * @param operario   String
     * @return String
     */
    public String ChangeUserMaterialAlmacen(String movimiento, String operario) {
        try {
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/MaterialesAlmacen/CambiarOperario");
            client.AddParam("movimiento", movimiento);
            client.AddParam("codigoOperario", operario);
            client.Execute(RestClient.RequestMethod.POST);
            String response = client.getResponse();
            // A reply of "1" becomes a user message; any other reply text is returned as it is,
            // which may be null.
            return OK_RESULT.equals(response) ? "Se ha asignado el Material." : response;
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return "Error!";
        }
    }

    /**
     * Gets the total price from the aviso
     * @param numAviso String
     * @return Double
     */
    public Double importeMateriales(String numAviso) {
        try{
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Avisos/GetPrecioArticulos");
            client.AddParam("numAvi", numAviso);
            client.Execute(RestClient.RequestMethod.GET);
            // A null or non-numeric reply ends up as 0.0, so a failure cannot be told apart from a
            // real zero price.
            return Double.parseDouble(client.getResponse());
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0.0;
        }
    }

    public Double importeMaterialesOt(int idOt) {
        try{
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/OT/GetPrecioArticulos");
            client.AddParam("idOt", idOt+"");
            client.Execute(RestClient.RequestMethod.GET);
            // Same rule as for avisos: any failure returns 0.0.
            return Double.parseDouble(client.getResponse());
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return 0.0;
        }

    }

    public String preguntaCuestionario(){
        try{
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + "/Data/PreguntaCuestionario");
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
            return null;
        }
    }

    /**
     * Compares against today's date with the given hour and minute and zero seconds; milliseconds
     * are kept from the current time. Errors return false.
     */
    private boolean isTimeHigherThan(Date date, int hour, int minute) {
        try {
            Calendar calendar = Calendar.getInstance();
            // HOUR_OF_DAY uses the 0 to 23 range.
            calendar.set(Calendar.HOUR_OF_DAY, hour); // hour before 24
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            Date dateToBeCompared = calendar.getTime();
            return date.after(dateToBeCompared);
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
        return false;
    }

    /**
     * metodo is appended to the service URL as it is, so it must start with "/". Only HTTP 200
     * counts as success; 201 or 204 return false.
     */
    public boolean postUrl(String metodo, Object data){
        try {
            String serviceUrl = getServiceUrl();
            RestClient client = new RestClient(serviceUrl + metodo);
            String json= GsonHelper.createNetGson().toJson(data);

            client.AddHeader("Content-type", "application/json");
            client.SetEntity(json);
            client.Execute(RestClient.RequestMethod.POST);
            if (client.getResponseCode()==200){
                return true;
            }

        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return false;
    }
}
