/*
 * Builds and updates the local SQLite schema through OrmLite, and hands out one DAO per model
 * class on top of it. Callers usually go through getInstance, which keeps the first helper it
 * builds. The first database open runs onCreate when the device has no schema, or onUpgrade when
 * the stored version is below DATABASE_VERSION. onUpgrade runs version-gated blocks in source
 * order, adding columns through executeRaw and tables through createTable or deleteTable. Those
 * helpers log failures instead of throwing, so one bad statement does not stop the rest. The
 * getters fill the DAO fields lazily, and close clears them again.
 */
package com.dorderel.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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
import com.dorderel.models.Ares;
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
import com.dorderel.models.ChecklistEstudioSeguridad;
import com.dorderel.models.ChecklistOT;
import com.dorderel.models.ChecklistParte;
import com.dorderel.models.ChecklistSeguridad;
import com.dorderel.models.CicloMantenimiento;
import com.dorderel.models.Cilindro;
import com.dorderel.models.Cliente;
import com.dorderel.models.Comunicado;
import com.dorderel.models.Concepto;
import com.dorderel.models.Config;
import com.dorderel.models.Contacto;
import com.dorderel.models.Cuestionario;
import com.dorderel.models.DateSyncAvisos;
import com.dorderel.models.Delegacion;
import com.dorderel.models.Departamento;
import com.dorderel.models.Documento;
import com.dorderel.models.EfectosAviso;
import com.dorderel.models.Emplazamiento;
import com.dorderel.models.Empresa;
import com.dorderel.models.EmpresaEC;
import com.dorderel.models.Engrase;
import com.dorderel.models.Enicre;
import com.dorderel.models.EquipoMedicion;
import com.dorderel.models.EquipoMedicionList;
import com.dorderel.models.EstadoRecordatorio;
import com.dorderel.models.EstudioSeguridad;
import com.dorderel.models.Extintor;
import com.dorderel.models.Factura;
import com.dorderel.models.Fichaje;
import com.dorderel.models.FichajeVehiculo;
import com.dorderel.models.FirmaExterna;
import com.dorderel.models.Foto;
import com.dorderel.models.FotoAparato;
import com.dorderel.models.FrecuenciaMantenimiento;
import com.dorderel.models.Gasto;
import com.dorderel.models.Gps;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.GrupoOT;
import com.dorderel.models.Incidencia;
import com.dorderel.models.Inventario;
import com.dorderel.models.LineaActa;
import com.dorderel.models.LineaAres;
import com.dorderel.models.LineaAveria;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.LineaCard;
import com.dorderel.models.LineaCuestionario;
import com.dorderel.models.LineaCuestionarioParte;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.LineaEntregaMaterialAlmacen;
import com.dorderel.models.LineaFaseOT;
import com.dorderel.models.LineaIncidencia;
import com.dorderel.models.LineaInventario;
import com.dorderel.models.LineaMando;
import com.dorderel.models.LineaMantenimientoPlus;
import com.dorderel.models.LineaMaterialAlmacen;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaParteDiario;
import com.dorderel.models.LineaParteMaterial;
import com.dorderel.models.LineaPlantillaDatosTecnicos;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.models.LineaPresupuesto;
import com.dorderel.models.LineaRepaso;
import com.dorderel.models.LineaRevision;
import com.dorderel.models.LineaSeguridad;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.Llamada;
import com.dorderel.models.Mando;
import com.dorderel.models.MantenimientoPlus;
import com.dorderel.models.Material;
import com.dorderel.models.MaterialAlmacen;
import com.dorderel.models.MaterialTraspasado;
import com.dorderel.models.Message;
import com.dorderel.models.MessageResult;
import com.dorderel.models.Motivo;
import com.dorderel.models.MotivoConflictivo;
import com.dorderel.models.MotivoPTI;
import com.dorderel.models.MotivoParado;
import com.dorderel.models.MovimientoStock;
import com.dorderel.models.Negocio;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.PTI;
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
import com.dorderel.models.TipoParado;
import com.dorderel.models.TipoPlanning;
import com.dorderel.models.TipoRecordatorio;
import com.dorderel.models.TipoSesion;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.UbicacionArticulo;
import com.dorderel.models.User;
import com.dorderel.models.VariableTecnicaAparato;
import com.dorderel.models.Vehiculo;
import com.dorderel.models.VehiculoCarburante;
import com.dorderel.models.Verifylist;
import com.dorderel.models.VerifylistDef;
import com.dorderel.models.Zona;
import com.dorderel.models.pci.Agente;
import com.dorderel.models.pci.Carga;
import com.dorderel.models.pci.Eficacia;
import com.dorderel.models.pci.EquipoOTPCIBI;
import com.dorderel.models.pci.EquipoOTPCICS;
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
import com.dorderel.utils.Log;
import com.dorderel.utils.Storage;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * OrmLite helper owning the local SQLite database "dorderel.db". Each field below caches one DAO per
 * mapped model, all keyed by a String id. A DAO starts out null and is meant to be created once
 * and reused, because building a DAO is costly in OrmLite.
 * Central access point to the ORMLite DAOs for every model table. Each DAO field starts null and
 * is filled on first use by its getter, so a DAO is only built for tables the running code
 * touches. The getters take no lock: if two threads ask for the same DAO for the first time, both
 * may call getDao and the field keeps whichever result is assigned last.
 * Central access point for the ORMLite DAOs of the local SQLite database. Each DAO is created on
 * first request and kept in its field, so repeated calls return the same instance until close()
 * clears them.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * File name handed to SQLiteOpenHelper, which opens or creates this file in the app's database
	 * directory on the first getWritableDatabase or getReadableDatabase call. Changing the name
	 * makes the helper start from a file with no schema. onCreate, not onUpgrade, would then build
	 * the tables, and rows kept in the file under the old name would no longer be read by this
	 * helper.
	 */
	private static final String DATABASE_NAME = "dorderel.db";
	/**
	 * Schema version that the platform compares with the value stored in the database file on
	 * every open. A device that stores 620 gets onUpgrade(db, 620, 635). A new install gets
	 * onCreate and is stamped 635 straight away, without running any upgrade block. upgrade()
	 * hardcodes 634 and 635, which equal this value minus one and this value, and the last block
	 * of onUpgrade is keyed on 635 too.
	 */
	private static final int DATABASE_VERSION = 635;
	//DAOs
	/**
	 * All DAOs use String as the id type, so every entity mapped here must declare a String id
	 * field; a different id type would not match these declarations.
	 * These first six DAOs have no initializer, unlike the rest. Instance fields still default to
	 * null, so they behave the same.
	 * The fields from here on have no explicit null initialiser, but as object fields they still
	 * start as null, which the lazy getters rely on.
	 */
	private Dao<Documento, String> documentosDao;
	private Dao<Inventario, String> inventarioDao;
	private Dao<LineaInventario, String> lineaInventarioDao;
	private Dao<LineaPresupuesto, String> lineaPresupuestoDao;
	private Dao<Presupuesto, String> presupuestoDao;
	private Dao<UbicacionArticulo, String> ubicacionArticuloDao;
	private Dao<User, String> userDao = null;
	private Dao<Aviso, String> avisoDao = null;
	private Dao<LineaAviso, String> lineaAvisoDao = null;
	private Dao<Material, String> materialDao = null;
	private Dao<Aparato, String> aparatoDao = null;
	private Dao<Calendario, String> calendarioDao = null;
	private Dao<Engrase, String> engraseDao = null;
	private Dao<LineaEngrase, String> lineaEngraseDao = null;
	private Dao<GrupoEngrase, String> grupoEngraseDao = null;
	private Dao<GrupoOT, String> grupoOTDao = null;
	private Dao<Articulo, String> articuloDao = null;
	/**
	 * Spelled tipoPlaningDao, with one n, while its getter is getTipoPlanningDao and the model is
	 * TipoPlanning. Search for both spellings when tracing where this DAO is used or cleared.
	 */
	private Dao<TipoPlanning, String> tipoPlaningDao = null;
	private Dao<EquipoMedicion, String> equipoMedicionDao = null;
	private Dao<Emplazamiento, String> emplazamientoDao = null;
	private Dao<EquipoMedicionList, String> equipoMedicionListDao = null;
	private Dao<ChecklistDef, String> checklistDefDao = null;
	private Dao<Checklist, String> checklistDao = null;
	private Dao<Gps, String> gpsDao = null;
	private Dao<Foto, String> fotoDao = null;
	private Dao<Zona, String> zonaDao = null;
	private Dao<Contacto, String> contactoDao = null;
	private Dao<Parametro, String> parametroDao = null;
	private Dao<Recordatorio, String> recordatorioDao = null;
	private Dao<OrdenTrabajo, String> ordenTrabajoDao = null;
	private Dao<LineaOT, String> lineaOTDao = null;
	private Dao<LineaTrabajoOT, String> lineaTrabajoOTDao = null;
	private Dao<FirmaExterna, String> firmaExternaDao = null;
	private Dao<Concepto, String> conceptoDao = null;
	private Dao<Fichaje, String> fichajeDao = null;
	private Dao<Auditoria, String> auditoriaDao = null;
	private Dao<Presencia, String> presenciaDao = null;
	private Dao<FichajeVehiculo, String> fichajeVehiculoDao = null;
	private Dao<Vehiculo, String> vehiculoDao = null;
	private Dao<VehiculoCarburante, String> vehiculoCarburanteDao = null;
	private Dao<ChecklistDefAparato, String> checklistDefAparatoDao = null;
	private Dao<TrabajoOperario, String> trabajoOperarioDao = null;
	private Dao<Parte, String> parteDao = null;
	private Dao<Averia, String> averiaDao = null;
	private Dao<Motivo, String> motivoDao = null;
	private Dao<Empresa, String> empresaDao = null;
	private Dao<Departamento, String> departamentoDao = null;
	private Dao<EmpresaEC, String> empresaECDao = null;
	private Dao<Almacen, String> almacenDao = null;
	private Dao<Sesion, String> sesionDao = null;
	private Dao<Proveedor, String> proveedorDao = null;
	private Dao<Pedido, String> pedidoDao = null;
	private Dao<FotoAparato, String> fotoAparatoDao = null;
	private Dao<Config, String> configDao = null;
	private Dao<Message, String> messageDao = null;
	private Dao<MessageResult, String> messageResultDao = null;
	private Dao<VerifylistDef, String> verifylistDefDao = null;
	private Dao<Verifylist, String> verifylistDao = null;
	private Dao<Factura, String> facturaDao = null;
	private Dao<ParteMaterial, String> parteMaterialDao = null;
	private Dao<LineaParteMaterial, String> lineaParteMaterialDao = null;
	private Dao<Repaso, String> repasoDao = null;
	private Dao<LineaRepaso, String> lineaRepasoDao = null;
	private Dao<MovimientoStock, String> movimientoStockDao = null;
	private Dao<Stock, String> stockDao = null;
	private Dao<TipoRecordatorio, String> tipoRecordatorioDao = null;
	/**
	 * Read through getTareasDao, whose plural name matches neither this field nor the Tarea model
	 * it serves.
	 */
	private Dao<Tarea, String> tareaDao = null;
	private Dao<TipoSesion, String> tipoSesionDao = null;
	private Dao<ChecklistOT, String> checklistOTDao = null;
	private Dao<MaterialTraspasado, String> materialTraspasadoDao = null;
	private Dao<Incidencia, String> incidenciaDao = null;
	private Dao<LineaIncidencia, String> lineaIncidenciaDao = null;
	/**
	 * Written with Apa in lower case, while the getter is getAparatoTecAPADao and the model is
	 * AparatoTecAPA. A text search for one spelling will not find the other.
	 */
	private Dao<AparatoTecAPA, String> aparatoTecApaDao = null;
	private Dao<AparatoTecBT, String> aparatoTecBTDao = null;
	private Dao<AparatoTecCT, String> aparatoTecCTDao = null;
	private Dao<AparatoTecPTA, String> aparatoTecPTADao = null;
	private Dao<Extintor, String> extintorDao = null;
	private Dao<Cilindro, String> cilindroDao = null;
	private Dao<AparatoTecTeams, String> aparatoTecTeamsDao = null;
    private Dao<AparatoTecLazaro, String> aparatoTecLazaroDao = null;
    private Dao<ChecklistDefSeguridad, String> checklistDefSeguridadDao = null;
	private Dao<ChecklistSeguridad, String> checklistSeguridadDao = null;
	private Dao<LineaAveria, String> lineaAveriaDao = null;
	private Dao<Acta, String> actaDao = null;
	private Dao<LineaActa, String> lineaActaDao = null;
	private Dao<PuntoActa, String> puntoActaDao = null;
	private Dao<Enicre, String> enicreDao = null;
	private Dao<Administrador, String> administradorDao = null;
    private Dao<Mando, String> mandoDao = null;
    private Dao<MantenimientoPlus, String> mantenimientoPlusDao = null;
    private Dao<LineaMantenimientoPlus, String> lineaMantenimientoPlusDao = null;
	private Dao<TipoAviso, String> tipoAvisoDao = null;
	private Dao<TipoAparato, String> tipoAparatoDao = null;
	/**
	 * Starts with an upper-case letter, unlike the fields around it. It is returned by
	 * getDataSyncAvisosDao, with Data rather than Date, although the model class is
	 * DateSyncAvisos.
	 */
	private Dao<DateSyncAvisos, String> DateSyncAvisosDao = null;
	private Dao<RegistroOperario, String> registroOperarioDao = null;
	private Dao<MaterialAlmacen, String> materialAlmacenDao = null;
	private Dao<LineaMaterialAlmacen, String> lineaMaterialAlmacenDao = null;
	private Dao<LineaEntregaMaterialAlmacen, String> lineaEntregaMaterialAlmacenDao = null;
	private Dao<Atrapamiento, String> atrapamientoDao = null;
	/**
	 * Holds SolicitudPresupuesto entities, but the field is named solicitudDao and is read through
	 * getSolicitudesDao. Neither name repeats the model name.
	 */
	private Dao<SolicitudPresupuesto, String> solicitudDao = null;
	private Dao<Anomalia, String> anomaliaDao = null;
	private Dao<Llamada, String> llamadaDao = null;
	private Dao<FrecuenciaMantenimiento, String> frecuenciaMantenimientoDao = null;
	/**
	 * Starts with an upper-case letter, like DateSyncAvisosDao. It is read and filled through
	 * getLineaRevisionDao.
	 */
	private Dao<LineaRevision, String> LineaRevisionDao = null;
	private Dao<Ares, String> aresDao = null;
	private Dao<LineaAres, String> lineaAresDao = null;
	private Dao<EstudioSeguridad, String> estudioSeguridadDao = null;
	private Dao<ChecklistEstudioSeguridad, String> checklistEstudioSeguridadDao = null;
	/**
	 * Returned by getCiclosMantenimientoDao, a plural name, while the model it serves is
	 * CicloMantenimiento.
	 */
	private Dao<CicloMantenimiento, String> cicloMantenimientoDao = null;
	private Dao<Delegacion, String> delegacionDao = null;
	private Dao<LineaSeguridad, String> lineaSeguridadDao = null;
	private Dao<MotivoPTI, String> motivoPTIDao = null;
	private Dao<PTI, String> ptiDao = null;
	private Dao<TipoParado, String> tipoParadoDao = null;

	/**
	 * Passes a null cursor factory, so queries use the platform's default cursors.
	 * SQLiteOpenHelper does not open the file in its constructor. Opening, and with it onCreate or
	 * onUpgrade, waits for the first getWritableDatabase or getReadableDatabase call, made either
	 * by upgrade() or by OrmLite's connection source when a DAO first reaches the database.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Shared instance handed out by getInstance. It is set on the first call and is never reset in
	 * this class, not even by close().
	 */
	private static DatabaseHelper _helperInstance;

	/**
	 * Synchronized on the class, so two threads that call at the same moment still see a single
	 * construction. The Context of the first call builds the helper, and every later argument is
	 * ignored even if it is a different Context. The constructor stays public, so code that calls
	 * new DatabaseHelper directly gets a separate object, with its own DAO fields, over the same
	 * file.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (_helperInstance == null)
			_helperInstance = new DatabaseHelper(context);
		return _helperInstance;
	}

	/**
	 * Runs when the platform opens a database whose stored version is 0, which is a new install.
	 * It builds the tables from their current OrmLite class mappings, so a new install gets
	 * today's columns and never runs the ALTER chain in onUpgrade. Each path reaches only one kind
	 * of device, so a table added to the schema has to be created both in this list and in an
	 * onUpgrade step keyed on the new version.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, final ConnectionSource source)
	{
		try
		{
			// Logged with the fully qualified class name as tag, before any table exists. A failed
			// install can then be told apart in the log from a failed upgrade, which logs
			// "onUpgrade" instead.
			Log.i(DatabaseHelper.class.getName(),  "onCreate");
			// TableUtils.createTable issues a plain CREATE TABLE with no IF NOT EXISTS. If a table
			// in this list already exists, its SQLException ends the sequence at that point and
			// the catch below rethrows it. Header classes such as Aviso, Engrase, OrdenTrabajo and
			// Acta come before their Linea classes in this list.
			TableUtils.createTable(source, User.class);
			TableUtils.createTable(source, Aparato.class);
			TableUtils.createTable(source, Articulo.class);
			TableUtils.createTable(source, EquipoMedicion.class);
			TableUtils.createTable(source, EquipoMedicionList.class);
			TableUtils.createTable(source, Emplazamiento.class);
			TableUtils.createTable(source, Aviso.class);
			TableUtils.createTable(source, LineaAviso.class);
			TableUtils.createTable(source, Engrase.class);
			TableUtils.createTable(source, GrupoEngrase.class);
			TableUtils.createTable(source, LineaEngrase.class);
			TableUtils.createTable(source, Material.class);
			TableUtils.createTable(source, ChecklistDef.class);
			TableUtils.createTable(source, Checklist.class);
			TableUtils.createTable(source, Gps.class);
			TableUtils.createTable(source, Foto.class);
			TableUtils.createTable(source, Zona.class);
			TableUtils.createTable(source, Contacto.class);
			TableUtils.createTable(source, Parametro.class);
			TableUtils.createTable(source, Recordatorio.class);
			TableUtils.createTable(source, OrdenTrabajo.class);
			TableUtils.createTable(source, LineaOT.class);
			TableUtils.createTable(source, LineaTrabajoOT.class);
			TableUtils.createTable(source, FirmaExterna.class);
			TableUtils.createTable(source, Concepto.class);
			TableUtils.createTable(source, Fichaje.class);
			TableUtils.createTable(source, Vehiculo.class);
			TableUtils.createTable(source, FichajeVehiculo.class);
			TableUtils.createTable(source, ChecklistDefAparato.class);
			TableUtils.createTable(source, TrabajoOperario.class);
			TableUtils.createTable(source, Parte.class);
			TableUtils.createTable(source, Averia.class);
			TableUtils.createTable(source, Empresa.class);
			TableUtils.createTable(source, EmpresaEC.class);
			TableUtils.createTable(source, Almacen.class);
			TableUtils.createTable(source, Sesion.class);
			TableUtils.createTable(source, Proveedor.class);
			TableUtils.createTable(source, Pedido.class);
			TableUtils.createTable(source, FotoAparato.class);
			TableUtils.createTable(source, Config.class);
			TableUtils.createTable(source, Message.class);
			TableUtils.createTable(source, MessageResult.class);
			TableUtils.createTable(source, VerifylistDef.class);
			TableUtils.createTable(source, Verifylist.class);
			TableUtils.createTable(source, Factura.class);
			TableUtils.createTable(source, ParteMaterial.class);
			TableUtils.createTable(source, LineaParteMaterial.class);
			TableUtils.createTable(source, Repaso.class);
			TableUtils.createTable(source, LineaRepaso.class);
			TableUtils.createTable(source, MovimientoStock.class);
			TableUtils.createTable(source, Stock.class);
			TableUtils.createTable(source, TipoRecordatorio.class);
			TableUtils.createTable(source, Tarea.class);
			TableUtils.createTable(source, TipoSesion.class);
			TableUtils.createTable(source, ChecklistOT.class);
			TableUtils.createTable(source, MaterialTraspasado.class);
			TableUtils.createTable(source, Incidencia.class);
			TableUtils.createTable(source, LineaIncidencia.class);
			TableUtils.createTable(source, VehiculoCarburante.class);
			TableUtils.createTable(source, AparatoTecAPA.class);
			TableUtils.createTable(source, AparatoTecCT.class);
			TableUtils.createTable(source, AparatoTecBT.class);
			TableUtils.createTable(source, AparatoTecPTA.class);
			TableUtils.createTable(source, Extintor.class);
			TableUtils.createTable(source, ChecklistDefSeguridad.class);
			TableUtils.createTable(source, ChecklistSeguridad.class);
			TableUtils.createTable(source, Acta.class);
			TableUtils.createTable(source, LineaActa.class);
			TableUtils.createTable(source, PuntoActa.class);
			TableUtils.createTable(source, Administrador.class);
			TableUtils.createTable(source, Mando.class);
			TableUtils.createTable(source, AparatoTecTeams.class);
			TableUtils.createTable(source, Enicre.class);
			TableUtils.createTable(source, Cilindro.class);
			TableUtils.createTable(source, MantenimientoPlus.class);
			TableUtils.createTable(source, LineaMantenimientoPlus.class);
			TableUtils.createTable(source, TipoAviso.class);
			TableUtils.createTable(source, DateSyncAvisos.class);
			TableUtils.createTable(source, RegistroOperario.class);
			TableUtils.createTable(source, MaterialAlmacen.class);
			TableUtils.createTable(source, LineaMaterialAlmacen.class);
			TableUtils.createTable(source, LineaEntregaMaterialAlmacen.class);
			TableUtils.createTable(source, Atrapamiento.class);
			TableUtils.createTable(source, ParteDiario.class);
			TableUtils.createTable(source, LineaParteDiario.class);
			TableUtils.createTable(source, Delegacion.class);
			TableUtils.createTable(source, AppLog.class);
			TableUtils.createTable(source, SolicitudPresupuesto.class);
			TableUtils.createTable(source, Remesa.class);
			TableUtils.createTable(source, Cliente.class);
			TableUtils.createTable(source, Gasto.class);
			TableUtils.createTable(source, Cuestionario.class);
			TableUtils.createTable(source, LineaCuestionario.class);
			TableUtils.createTable(source, LineaCuestionarioParte.class);
			TableUtils.createTable(source, LineaMando.class);
			TableUtils.createTable(source, Negocio.class);
			TableUtils.createTable(source, EstadoRecordatorio.class);
			TableUtils.createTable(source, Comunicado.class);
			TableUtils.createTable(source, LineaPlantillaDatosTecnicos.class);
			TableUtils.createTable(source, VariableTecnicaAparato.class);
			TableUtils.createTable(source, LineaPlantillaDatosTecnicosParte.class);
			TableUtils.createTable(source, AparatoTecAsgonza.class);
			TableUtils.createTable(source, AparatoTecLazaro.class);
			// The OTPCI group: OTPCI first, then LineaParteOTPCI, the EquipoOTPCI classes, and
			// finally Carga and Agente. The upgrade path creates the same thirteen classes
			// together in the version 342 step. EquipoOTPCICS is created on its own further down
			// and in the version 423 step.
			TableUtils.createTable(source, OTPCI.class);
			TableUtils.createTable(source, LineaParteOTPCI.class);
			TableUtils.createTable(source, EquipoOTPCIEX.class);
			TableUtils.createTable(source, EquipoOTPCIBI.class);
			TableUtils.createTable(source, EquipoOTPCIDT.class);
			TableUtils.createTable(source, EquipoOTPCIDTINV.class);
			TableUtils.createTable(source, EquipoOTPCIGA.class);
			TableUtils.createTable(source, EquipoOTPCIGABOMJOC.class);
			TableUtils.createTable(source, EquipoOTPCIGADEPAGU.class);
			TableUtils.createTable(source, EquipoOTPCIGAGRUELE.class);
			TableUtils.createTable(source, EquipoOTPCIGAGRUDIE.class);
			TableUtils.createTable(source, Carga.class);
			TableUtils.createTable(source, Agente.class);
			TableUtils.createTable(source, ChecklistParte.class);
			TableUtils.createTable(source, MotivoParado.class);
			TableUtils.createTable(source, MotivoConflictivo.class);
			TableUtils.createTable(source, LineaFaseOT.class);
			TableUtils.createTable(source, ResolucionAviso.class);
			TableUtils.createTable(source, EfectosAviso.class);
			TableUtils.createTable(source, CausasAviso.class);
			TableUtils.createTable(source, Card.class);
			TableUtils.createTable(source, LineaCard.class);
			TableUtils.createTable(source, Eficacia.class);
			TableUtils.createTable(source, Modelo.class);
			TableUtils.createTable(source, Longitud.class);
			TableUtils.createTable(source, Marca.class);
			TableUtils.createTable(source, Anomalia.class);
			TableUtils.createTable(source, EquipoOTPCICS.class);
			TableUtils.createTable(source, Llamada.class);
			TableUtils.createTable(source, Auditoria.class);
			TableUtils.createTable(source, Presencia.class);
			TableUtils.createTable(source, LineaRevision.class);
			TableUtils.createTable(source, LineaAveria.class);
			TableUtils.createTable(source, FrecuenciaMantenimiento.class);
			TableUtils.createTable(source, Presupuesto.class);
			TableUtils.createTable(source, TipoAparato.class);
			TableUtils.createTable(source, Motivo.class);
			TableUtils.createTable(source, Departamento.class);
			TableUtils.createTable(source, Calendario.class);
			TableUtils.createTable(source, UbicacionArticulo.class);
			TableUtils.createTable(source, Inventario.class);
			TableUtils.createTable(source, LineaInventario.class);
			TableUtils.createTable(source, GrupoOT.class);
			// These nine classes, Ares through TipoParado, are the same ones the loop in the
			// version 635 step of onUpgrade creates. New installs and upgraded devices therefore
			// end up with the same set of tables for them.
			TableUtils.createTable(source, Ares.class);
			TableUtils.createTable(source, LineaAres.class);
			TableUtils.createTable(source, EstudioSeguridad.class);
			TableUtils.createTable(source, ChecklistEstudioSeguridad.class);
			TableUtils.createTable(source, CicloMantenimiento.class);
			TableUtils.createTable(source, LineaSeguridad.class);
			TableUtils.createTable(source, MotivoPTI.class);
			TableUtils.createTable(source, PTI.class);
			TableUtils.createTable(source, TipoParado.class);

			// Reached only if every createTable call above succeeded. If one of them throws,
			// control jumps to the catch and this call is skipped. The call belongs to fresh
			// creation only; onUpgrade never makes it.
			Storage.reinstallDorderelStorage();
		}
		catch (final SQLException e)
		{
			// The checked SQLException is logged under a short tag and rethrown unchecked, because
			// onCreate cannot declare it. The exception propagates out of the open call that
			// started creation, so the caller's getWritableDatabase or DAO call fails instead of
			// returning a partly built schema.
			Log.e("DatabaseHelper", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Replays onUpgrade by hand on the open database, outside the platform's version check.
	 * getWritableDatabase runs first, so a database still below 635 goes through the platform's
	 * own onUpgrade before this replay. Passing oldVersion 634 skips every oldVersion-keyed block,
	 * so no table is dropped, while every newVersion >= N block runs again. Statements whose
	 * effect already exists fail and are logged, createTable skips existing tables, and the stored
	 * version is not changed.
	 */
	public void upgrade() {
		onUpgrade(getWritableDatabase(), getConnectionSource(), 634, 635);
	}


	/**
	 * Called by the platform when the stored version is below DATABASE_VERSION, and by upgrade().
	 * Blocks run top to bottom in source order within one call, so a block that alters a table
	 * must sit below the block that creates it. executeRaw, createTable and deleteTable absorb
	 * their own failures. Only an SQLException from a direct TableUtils call reaches the final
	 * catch, which logs it and returns normally: every later block is skipped, yet the platform
	 * still records the new version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			// This block and the oldVersion < 13, < 194 and <= 235 ones are keyed on oldVersion, so they run
			// only when the device starts below that version. Most other blocks are keyed on
			// newVersion and run on every upgrade that targets at least that version.
			if (oldVersion < 12) {
				// ADD COLUMN with no DEFAULT gives every existing row NULL in the new column, and
				// only later writes or an explicit UPDATE change that. SQLite matches table and
				// column names without regard to case, so lineaaviso here names the same table as
				// LineaAviso or lineaAviso in later steps.
				executeRaw(database,"ALTER TABLE `lineaaviso` ADD COLUMN incidenciaFirma INTEGER;");
				executeRaw(database,"ALTER TABLE `lineaaviso` ADD COLUMN marcaje TEXT;");
				executeRaw(database,"ALTER TABLE `lineaaviso` ADD COLUMN tipoMarcaje TEXT;");
				executeRaw(database,"ALTER TABLE `lineaengrase` ADD COLUMN incidenciaFirma INTEGER;");
				// Calls TableUtils.createTable directly rather than the createTable helper, so no
				// IF NOT EXISTS is added. If Foto already exists, the SQLException reaches the
				// catch at the end of onUpgrade and every later step is skipped. Devices that
				// start at 12 or above never enter this block; the unconditional helper call
				// further down makes sure Foto exists for them.
				TableUtils.createTable(connectionSource, Foto.class);
			}
			
			if (oldVersion < 13) {
				// For devices that started below 13, Engrase and LineaEngrase are rebuilt from
				// their current class mappings, and any rows they held are lost. LineaEngrase is
				// dropped first and recreated last, around Engrase and GrupoEngrase. GrupoEngrase
				// is not dropped, so createTableIfNotExists leaves an existing GrupoEngrase table
				// and its rows as they are.
				deleteTable(connectionSource, LineaEngrase.class);
				deleteTable(connectionSource, Engrase.class);
				createTable(connectionSource, Engrase.class);
				createTable(connectionSource, GrupoEngrase.class);
				createTable(connectionSource, LineaEngrase.class);
			}
			
			if (newVersion >= 14) {
				// First block keyed on newVersion. newVersion is always 635 here, whether the
				// platform or upgrade() passes it, so the block runs on every upgrade. A device
				// going from 634 to 635 runs this ALTER again. SQLite rejects adding a column that
				// already exists, executeRaw logs the error and returns false, and the chain
				// carries on with the next statement.
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN numRAE TEXT;");
			}

			if (newVersion >= 16) {
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN modelo TEXT;");
				executeRaw(database,"ALTER TABLE `checklistdef` ADD COLUMN modelo TEXT;");
			}
			
			// Not gated on any version, so these four run on every upgrade. createTable uses
			// createTableIfNotExists, which leaves a table that is already present, with its rows,
			// alone. A missing table is built from its current class mapping with all of its
			// mapped columns, so later ALTERs that add one of those columns fail and are only
			// logged.
			createTable(connectionSource, Foto.class);
			createTable(connectionSource, Zona.class);
			createTable(connectionSource, Contacto.class);
			createTable(connectionSource, Parametro.class);
			
			if (newVersion >= 18) {
				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN tipo TEXT;");
			}
			
			if (newVersion >= 21) {
				executeRaw(database,"ALTER TABLE `LineaAviso` ADD COLUMN codigoParametro TEXT;");
			}
			
			// Another unconditional group. Recordatorio, OrdenTrabajo with its two line tables,
			// FirmaExterna, Concepto and Fichaje are ensured on every upgrade. This happens before
			// the gated steps below that alter them, such as the ALTERs on lineaOT in the version
			// 24 step and on fichaje in the version 73 step.
			createTable(connectionSource, Recordatorio.class);
			createTable(connectionSource, OrdenTrabajo.class);
			createTable(connectionSource, LineaOT.class);
			createTable(connectionSource, LineaTrabajoOT.class);
			
			createTable(connectionSource, FirmaExterna.class);
			createTable(connectionSource, Concepto.class);
			createTable(connectionSource, Fichaje.class);
			
			if (newVersion >= 22) {
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN firmaExterna_id INTEGER;");
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN firmaExterna_id INTEGER;");
			}
			
			if (newVersion >= 23) {
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN fechaLectura TEXT;");
				// SMALLINT is only a declared type. SQLite gives INTEGER affinity to any type name
				// containing INT, so this column stores values the same way as the INTEGER columns
				// elsewhere in this chain.
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN marcaLecturaTraspasada SMALLINT;");
			}
			
			if (newVersion >= 24) {
				// IF NOT EXISTS makes this index statement safe to rerun. Unlike the ADD COLUMN
				// statements, it succeeds quietly on every later upgrade instead of failing and
				// being logged. The index speeds up lookups on contacto by the column named in it.
				executeRaw(database,"CREATE INDEX IF NOT EXISTS `contacto_idDorderel` ON `contacto` (idDorderel);");

				// The same column is added to lineaAviso, lineaEngrase and lineaOT in one step.
				// Many later steps repeat this pattern across the line tables, parte and
				// grupoEngrase, one executeRaw call per table, so each table gains or lacks the
				// column on its own.
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN numPartePDA TEXT;");
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN numPartePDA TEXT;");
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN numPartePDA TEXT;");
				
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN resolucion TEXT;");
				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN ot_id INTEGER;");
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN ot_id INTEGER;");
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN marcaje TEXT;");
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN tipoMarcaje TEXT;");

			}
			
			if (newVersion >= 29) {
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN firmaExterna_id INTEGER;");
			}
			
			if (newVersion >= 30) {
				// The version 30 step adds the same ten column names to aparato and then to
				// checklistdef. Each statement is separate, so a failure on one table does not
				// keep the other table from gaining its column.
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN tipoTelefono TEXT;");
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN tipoParacaidas TEXT;");
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN tipoSalaMaquinas TEXT;");
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN situacionSalaMaquinas TEXT;");
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN grupoTractor TEXT;");
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN guiasCabina TEXT;");
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN tipoSuspension TEXT;");
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN guiasContrapeso TEXT;");
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN ubicacionContrapeso TEXT;");
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN limiteCabina TEXT;");
				
				executeRaw(database,"ALTER TABLE `checklistdef` ADD COLUMN tipoTelefono TEXT;");
				executeRaw(database,"ALTER TABLE `checklistdef` ADD COLUMN tipoParacaidas TEXT;");
				executeRaw(database,"ALTER TABLE `checklistdef` ADD COLUMN tipoSalaMaquinas TEXT;");
				executeRaw(database,"ALTER TABLE `checklistdef` ADD COLUMN situacionSalaMaquinas TEXT;");
				executeRaw(database,"ALTER TABLE `checklistdef` ADD COLUMN grupoTractor TEXT;");
				executeRaw(database,"ALTER TABLE `checklistdef` ADD COLUMN guiasCabina TEXT;");
				executeRaw(database,"ALTER TABLE `checklistdef` ADD COLUMN tipoSuspension TEXT;");
				executeRaw(database,"ALTER TABLE `checklistdef` ADD COLUMN guiasContrapeso TEXT;");
				executeRaw(database,"ALTER TABLE `checklistdef` ADD COLUMN ubicacionContrapeso TEXT;");
				executeRaw(database,"ALTER TABLE `checklistdef` ADD COLUMN limiteCabina TEXT;");
			}
			
			if (newVersion >= 31) {
				// Vehiculo is ensured before FichajeVehiculo, the same order onCreate uses. Both
				// use IF NOT EXISTS, so devices that already have them keep their rows.
				createTable(connectionSource, Vehiculo.class);
				createTable(connectionSource, FichajeVehiculo.class);
			}
			
			if (newVersion >= 32) {
				createTable(connectionSource, ChecklistDefAparato.class);
			}
			
			if (newVersion >= 33) {
				executeRaw(database,"ALTER TABLE `gps` ADD COLUMN tipo TEXT;");
				executeRaw(database,"ALTER TABLE `gps` ADD COLUMN idRel INTEGER;");
			}
			
			if (newVersion >= 34) {
				createTable(connectionSource, TrabajoOperario.class);
			}
		
			if (newVersion >= 35) {
				// Parte is ensured here, and only then do foto and material gain a parte_id
				// column. The trabajoOperario parte_id column in the version 42 step and the many
				// later ALTERs on parte all rely on this block running earlier in the same call.
				createTable(connectionSource, Parte.class);
				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN parte_id INTEGER;");
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN parte_id INTEGER;");
			}
			
			if (newVersion >= 36) {
				executeRaw(database,"ALTER TABLE `engrase` ADD COLUMN codigoRevision TEXT;");
			}

			if (newVersion == 37) {
				deleteTable(connectionSource, LineaTrabajoOT.class);
				createTable(connectionSource, LineaTrabajoOT.class);
			}
			if (newVersion >= 38) {
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN trabajo_id INTEGER;");
				executeRaw(database,"ALTER TABLE `engrase` ADD COLUMN tipoAlta INTEGER;");
			}
			
			if (newVersion >= 40) {
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN fechaEntrada TEXT;");
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN fechaSalida TEXT;");
				executeRaw(database,"ALTER TABLE `grupoEngrase` ADD COLUMN fechaEntrada TEXT;");
				executeRaw(database,"ALTER TABLE `grupoEngrase` ADD COLUMN fechaSalida TEXT;");
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN marcajePoleas TEXT;");
			}
			
			if (newVersion >= 42) {
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN fechaEntrada TEXT;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN fechaSalida TEXT;");
				executeRaw(database,"ALTER TABLE `trabajoOperario` ADD COLUMN parte_id INTEGER;");
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN festivo INTEGER;");
				
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN codigoAveria TEXT;");
				// Averia is created in the same step that gives lineaAviso its codigoAveria
				// column, so both exist together on any device that passes 42. averia itself gains
				// tipo, codigoPadre, nivel and descripcionAveria in later steps.
				createTable(connectionSource, Averia.class);
			}
			if (newVersion >= 43) {
				createTable(connectionSource, Empresa.class);
			}
			if (newVersion >= 44) {
				// fechaDesplazamiento goes to lineaAviso, grupoEngrase, lineaOT and parte in one
				// step. The same four tables receive shared column sets again in the emailPDA,
				// kmsOrigen, observacionesInternas and enviarPorEmail steps.
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN fechaDesplazamiento TEXT;");
				executeRaw(database,"ALTER TABLE `grupoEngrase` ADD COLUMN fechaDesplazamiento TEXT;");
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN fechaDesplazamiento TEXT;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN fechaDesplazamiento TEXT;");
			}
			if (newVersion >= 45) {
				executeRaw(database,"ALTER TABLE `lineaaviso` ADD COLUMN marcaje2 TEXT;");
				executeRaw(database,"ALTER TABLE `lineaaviso` ADD COLUMN tipoMarcaje2 TEXT;");
			}
			if (newVersion >= 46) {
				// Almacen arrives together with the price and stock columns on articulo and
				// material. The user table gains its codigoAlmacen column later, in the version 51
				// step, and codigoAlmacen2 in the version 140 step.
				createTable(connectionSource, Almacen.class);
				executeRaw(database,"ALTER TABLE `articulo` ADD COLUMN precio REAL;");
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN precio REAL;");
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN enStock INTEGER;");
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN codigoAlmacen TEXT;");
			}
			if (newVersion >= 46) {
				executeRaw(database,"ALTER TABLE `user` ADD COLUMN numParteAviso TEXT;");
				executeRaw(database,"ALTER TABLE `user` ADD COLUMN numParteParte TEXT;");
			}
			if (newVersion >= 48) {
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN boteGrasaEnCM INTEGER;");
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN tipoEngraseCabina TEXT;");
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN tipoEngraseContrapesos TEXT;");
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN tipoEngrasePoleas TEXT;");
			}
			if (newVersion >= 50) {
				createTable(connectionSource, Sesion.class);
				createTable(connectionSource, Proveedor.class);
				createTable(connectionSource, Pedido.class);
				createTable(connectionSource, FotoAparato.class);
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN pedido_id INTEGER;");
				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN fotoAparato_id INTEGER;");
			}
			if (newVersion >= 51) {
				executeRaw(database,"ALTER TABLE `user` ADD COLUMN codigoAlmacen TEXT;");
				executeRaw(database,"ALTER TABLE `pedido` ADD COLUMN numAlbaranProveedor TEXT;");
			}
			if (newVersion >= 52) {
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN codigoAparatoAnterior TEXT;");
			}
			if (newVersion >= 53) {
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN tecalamin INTEGER;");
			}
			if (newVersion >= 54) {
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN numAviso TEXT;");
			}
			if (newVersion >= 55) {
				executeRaw(database,"ALTER TABLE `fotoAparato` ADD COLUMN nombreAparato TEXT;");
				executeRaw(database,"ALTER TABLE `fotoAparato` ADD COLUMN domicilioAparato TEXT;");
				executeRaw(database,"ALTER TABLE `fotoAparato` ADD COLUMN poblacionAparato TEXT;");
				executeRaw(database,"ALTER TABLE `fotoAparato` ADD COLUMN numRAE TEXT;");
				executeRaw(database,"ALTER TABLE `fotoAparato` ADD COLUMN referenciaAparato TEXT;");
			}
			if (newVersion >= 56) {
				// Config is ensured here. The steps for 57, 58, 60, 61, 63, 66 and many after them
				// add setting columns to it, and those ALTERs work because this block always runs
				// first in the same call, even on a device whose config table was missing when the
				// upgrade began.
				createTable(connectionSource, Config.class);
				createTable(connectionSource, Message.class);
				createTable(connectionSource, MessageResult.class);
			}
			if (newVersion >= 57) {
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN ModificarAlmacen INTEGER;");
			}
			if (newVersion >= 58) {
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN MostrarFirmasTicket INTEGER;");
			}
			if (newVersion >= 59) {
				createTable(connectionSource, VerifylistDef.class);
				createTable(connectionSource, Verifylist.class);
			}
			if (newVersion >= 60) {
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN SyncUrl2 TEXT;");
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN SyncWifis TEXT;");
			}
			if (newVersion >= 61) {
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN ModoFichajesRevisiones INTEGER;");
			}
			if (newVersion >= 62) {
				// emailPDA and imprimirFotos are added to lineaaviso, lineaOT, parte and
				// grupoEngrase. SQLite ignores the case differences in the table names, so these
				// statements reach the same tables as the differently cased ones elsewhere.
				executeRaw(database,"ALTER TABLE `lineaaviso` ADD COLUMN emailPDA TEXT;");
				executeRaw(database,"ALTER TABLE `lineaaviso` ADD COLUMN imprimirFotos INTEGER;");
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN emailPDA TEXT;");
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN imprimirFotos INTEGER;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN emailPDA TEXT;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN imprimirFotos INTEGER;");
				executeRaw(database,"ALTER TABLE `grupoEngrase` ADD COLUMN emailPDA TEXT;");
				executeRaw(database,"ALTER TABLE `grupoEngrase` ADD COLUMN imprimirFotos INTEGER;");

				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN codigoRevision TEXT;");
			}
			if (newVersion >= 63) {
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN presupuesto INTEGER;");
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN ImprimirFotosParte INTEGER;");
			}
			if (newVersion >= 64) {
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN servicio24Horas2 TEXT;");
			}
			if (newVersion >= 65) {
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN prioritario INTEGER;");
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN numRec TEXT;");
			}
			if (newVersion >= 66) {
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN TipoVerificacionChecklist INTEGER;");
			}
			if (newVersion >= 67) {
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN tipo TEXT;");
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN idRel INTEGER;");
				executeRaw(database,"ALTER TABLE `contacto` ADD COLUMN email TEXT;");
			}
			if (newVersion >= 68) {
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN servicio24Horas INTEGER;");
			}
			if (newVersion >= 69) {
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN observaciones TEXT;");
			}
			if (newVersion >= 70) {
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN fechaGarantia TEXT;");
				// Factura is created in this step, and later steps keep adding to it: 101, 134,
				// 291, 295, 297, 299, 331, 335, 348, 356 and 511. Every one of those blocks sits
				// below this one, so on any upgrade the table exists before they run.
				createTable(connectionSource, Factura.class);

				executeRaw(database,"ALTER TABLE `config` ADD COLUMN PasswordPurgarDatos TEXT;");
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN MostrarChecklistTicket INTEGER;");
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN AnchoFirmaTicket INTEGER;");
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN AltoFirmaTicket INTEGER;");
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN MostrarFacturacion INTEGER;");
			}
			if (newVersion >= 71) {
				executeRaw(database,"ALTER TABLE `engrase` ADD COLUMN fechaEngraseAnterior TEXT;");
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN ModificarHorasFichajes INTEGER;");
			}
			if (newVersion >= 72) {
				// ParteMaterial is ensured before LineaParteMaterial. The version 79 step then
				// adds fechaFirmaOperario to parteMaterial, and the version 94 step adds a
				// parteMaterial_id column to foto.
				createTable(connectionSource, ParteMaterial.class);
				createTable(connectionSource, LineaParteMaterial.class);
			}
			if (newVersion >= 73) {
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN festivoReducido INTEGER;");
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN atencionPreferente INTEGER;");
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN tipoAvisoList TEXT;");

				// Repaso and LineaRepaso are ensured first. foto, material and trabajoOperario
				// then gain repaso_id columns, and later steps (114, 115, 120, 169) add columns to
				// both repaso tables.
				createTable(connectionSource, Repaso.class);
				createTable(connectionSource, LineaRepaso.class);

				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN repaso_id INTEGER;");
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN repaso_id INTEGER;");
				executeRaw(database,"ALTER TABLE `trabajoOperario` ADD COLUMN repaso_id INTEGER;");

				executeRaw(database,"ALTER TABLE `fichaje` ADD COLUMN tipo TEXT;");
				executeRaw(database,"ALTER TABLE `fichaje` ADD COLUMN fechaFirmaOperario TEXT;");

				// The new tipo column is NULL on every fichaje row that existed before this step,
				// so those rows are set to 'F'. The WHERE clause makes the statement safe to
				// rerun: on each later upgrade it touches only rows whose tipo is still NULL. For
				// example, an old row with tipo NULL becomes 'F', while a row that already holds
				// another value is left as it is.
				executeRaw(database,"UPDATE fichaje SET tipo = 'F' WHERE tipo IS NULL");
			}
			if (newVersion >= 74) {
				executeRaw(database,"ALTER TABLE `pedido` ADD COLUMN codigoAlmacen TEXT;");
				executeRaw(database,"ALTER TABLE `pedido` ADD COLUMN ejercicioOT TEXT;");
				executeRaw(database,"ALTER TABLE `pedido` ADD COLUMN negocioOT TEXT;");
				executeRaw(database,"ALTER TABLE `pedido` ADD COLUMN numOT TEXT;");
			}
			if (newVersion >= 75) {
				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN observaciones TEXT;");
			}
			if (newVersion >= 76) {
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN TextoFirmaCliente TEXT;");
			}
			if (newVersion >= 77) {
				executeRaw(database,"ALTER TABLE `trabajoOperario` ADD COLUMN tiempoCompleto INTEGER;");
				executeRaw(database,"ALTER TABLE `trabajoOperario` ADD COLUMN firma TEXT;");

				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN codigoOperario2 TEXT;");

				executeRaw(database,"ALTER TABLE `config` ADD COLUMN MostrarSegundoOperario INTEGER;");
			}
			if (newVersion >= 78) {
				executeRaw(database,"ALTER TABLE `fichaje` ADD COLUMN codigoOperario2 TEXT;");
				executeRaw(database,"ALTER TABLE `fichaje` ADD COLUMN fechaFirmaOperario2 TEXT;");

				executeRaw(database,"ALTER TABLE `material` ADD COLUMN vandalismo INTEGER;");
			}
			if (newVersion >= 79) {
				executeRaw(database,"ALTER TABLE `parteMaterial` ADD COLUMN fechaFirmaOperario TEXT;");
			}
			if (newVersion >= 80) {
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN trabajos TEXT;");
			}
			if (newVersion >= 81) {
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN PermitirModificarDesplazamiento INTEGER;");
			}
			if (newVersion >= 82) {
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN engraseRealizado INTEGER;");
			}
			if (newVersion >= 83) {
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN servicios TEXT;");
			}
			if (newVersion >= 84) {
				executeRaw(database,"ALTER TABLE `checklistDefAparato` ADD COLUMN tipo TEXT;");
			}
			if (newVersion >= 85) {
				executeRaw(database,"ALTER TABLE `fichajeVehiculo` ADD COLUMN fechaTraspasoFin TEXT;");
			}
			if (newVersion >= 86) {
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN estadoAparato INTEGER;");
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN estadoAparato INTEGER;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN estadoAparato INTEGER;");
			}
			if (newVersion >= 87) {
				executeRaw(database,"ALTER TABLE `contacto` ADD COLUMN codigoAparato TEXT;");
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN ContactosPorAparato INTEGER;");
			}
			if (newVersion >= 88) {
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN checkSeguridad TEXT;");
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN checkTelefono TEXT;");
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN estadoTelefono TEXT;");
			}
			if (newVersion >= 89) {
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN ImprimirLogoTicket INTEGER;");
			}
			if (newVersion >= 90) {
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN check1 INTEGER;");
			}
			if (newVersion >= 91) {
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN check1 INTEGER;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN check1 INTEGER;");
			}
			if (newVersion >= 92) {
				// MovimientoStock is ensured before material gains movimiento_id. Later steps
				// (213, 544, 599, 602, 604, 624) add columns to MovimientoStock and need the table
				// to exist first.
				createTable(connectionSource, MovimientoStock.class);
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN movimiento_id INTEGER;");
			}
			if (newVersion >= 93) {
				executeRaw(database,"ALTER TABLE `firmaExterna` ADD COLUMN emailPDA TEXT;");
			}
			if (newVersion >= 94) {
				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN parteMaterial_id INTEGER;");
			}
			if (newVersion >= 95) {
				executeRaw(database,"ALTER TABLE `grupoEngrase` ADD COLUMN check1 INTEGER;");
			}
			if (newVersion >= 96) {
				// Stock is ensured here. The version 107 step then adds and backfills qty on
				// stock, and the version 599 step adds stockmin.
				createTable(connectionSource, Stock.class);
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN TipoSeleccionArticulos INTEGER;");
			}
			if (newVersion >= 97) {
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN NoPermitirArticulosIncodificados INTEGER;");
				executeRaw(database,"ALTER TABLE `fichaje` ADD COLUMN fechaDesplazamiento TEXT;");
			}
			if (newVersion >= 98) {
				createTable(connectionSource, TipoRecordatorio.class);
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN codigoTipo TEXT;");
			}
			if (newVersion >= 99) {
				executeRaw(database,"ALTER TABLE `concepto` ADD COLUMN tipo TEXT;");
				executeRaw(database,"ALTER TABLE `articulo` ADD COLUMN tipo TEXT;");
			}
			if (newVersion >= 100) {
				createTable(connectionSource, Tarea.class);
			}
			if (newVersion >= 101) {
				executeRaw(database,"ALTER TABLE `factura` ADD COLUMN situacion TEXT;");
				// DOUBLE gets REAL affinity in SQLite, because the type name contains DOUB. That
				// is the same storage as the REAL precio columns added to articulo and material in
				// the version 46 step.
				executeRaw(database,"ALTER TABLE `factura` ADD COLUMN cantidadDesplazamiento DOUBLE;");
				executeRaw(database,"ALTER TABLE `factura` ADD COLUMN importeDesplazamiento DOUBLE;");
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN info TEXT;");
			}
			if (newVersion >= 102) {
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN importeMto DOUBLE;");
			}
			if (newVersion >= 103) {
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN observacionesTelefono TEXT;");
			}
			if (newVersion >= 104) {
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN libre1 TEXT;");
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN libre2 TEXT;");
			}
			if (newVersion >= 105) {
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN situacion TEXT;");
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN numAvi TEXT;");
			}
			if (newVersion >= 106) {
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN codigoParametro2 TEXT;");
			}
			if (newVersion >= 107) {
				executeRaw(database,"ALTER TABLE `checklist` ADD COLUMN correcto INTEGER;");
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN qty DOUBLE;");
				executeRaw(database,"ALTER TABLE `stock` ADD COLUMN qty DOUBLE;");
				// Copies the existing cantidad value into the new qty column for rows created
				// before the column existed. Rows whose qty is already set are skipped. For
				// example, a material row with cantidad 4 and qty NULL ends up with qty 4, and a
				// row with qty 2.5 keeps 2.5. The stock update on the next line does the same for
				// stock rows.
				executeRaw(database,"UPDATE `material` SET qty = cantidad WHERE qty IS NULL;");
				executeRaw(database,"UPDATE `stock` SET qty = cantidad WHERE qty IS NULL;");
			}
			if (newVersion >= 108) {
				// TipoSesion is ensured in the same step that gives sesion its tipoSesion column.
				// sesion keeps gaining columns in later steps, up to CodigoConcepto in the version
				// 609 step.
				createTable(connectionSource, TipoSesion.class);
				executeRaw(database,"ALTER TABLE `sesion` ADD COLUMN tipoSesion TEXT;");
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN numAviso TEXT;");
				executeRaw(database,"ALTER TABLE `articulo` ADD COLUMN codigoFamilia TEXT;");
				executeRaw(database,"ALTER TABLE `articulo` ADD COLUMN familia TEXT;");
			}
			if (newVersion >= 109) {
				executeRaw(database,"ALTER TABLE `engrase` ADD COLUMN omitirChecklist INTEGER;");
			}
			if (newVersion >= 110) {
				executeRaw(database,"ALTER TABLE `sesion` ADD COLUMN es24h INTEGER;");
			}
			if (newVersion >= 111) {
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN codigoAveria2 TEXT;");
			}
			if (newVersion >= 112) {
				executeRaw(database,"ALTER TABLE `trabajoOperario` ADD COLUMN ot_id INTEGER;");
			}
			if (newVersion >= 113) {
				createTable(connectionSource, ChecklistOT.class);
			}
			if (newVersion >= 114) {
				executeRaw(database,"ALTER TABLE `averia` ADD COLUMN tipo TEXT;");
				executeRaw(database,"ALTER TABLE `lineaRepaso` ADD COLUMN codigoAveria2 TEXT;");
				executeRaw(database,"ALTER TABLE `lineaRepaso` ADD COLUMN codigoAveria3 TEXT;");
			}
			if (newVersion >= 115) {
				executeRaw(database,"ALTER TABLE `repaso` ADD COLUMN fechaLlamada TEXT;");
			}
			if (newVersion >= 116) {
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN codigoAdmin TEXT ");
			}
			if (newVersion >= 117) {
				executeRaw(database,"ALTER TABLE `engrase` ADD COLUMN tipoRevision TEXT ");
				executeRaw(database,"ALTER TABLE `engrase` ADD COLUMN fechaRevision TEXT ");
				executeRaw(database,"ALTER TABLE `articulo` ADD COLUMN ubicacion TEXT ");
			}
			if (newVersion >= 118) {
				executeRaw(database,"ALTER TABLE `grupoEngrase` ADD COLUMN numPartePDAGrupo TEXT ");
				executeRaw(database,"ALTER TABLE `firmaExterna` ADD COLUMN numPartePDAGrupo TEXT ");
			}
			if (newVersion >= 119) {
				// Gps, like gps in the version 33 step, names the same table, since SQLite ignores
				// case in table names. IF NOT EXISTS lets the index statement succeed on every
				// later upgrade.
				executeRaw(database,"CREATE INDEX IF NOT EXISTS `gps_fechatraspaso` ON `Gps` (fechaTraspaso);");
			}
			if (newVersion >= 120) {
				executeRaw(database,"ALTER TABLE `repaso` ADD COLUMN numIncidencia TEXT;");
			}
			if (newVersion >= 121) {
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN personaContacto2 TEXT;");
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN telefonoContacto2 TEXT;");
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN pisoContacto2 TEXT;");
			}
			if (newVersion >= 122) {
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN idOT INTEGER;");		
			}
			if (newVersion >= 123) {
				executeRaw(database,"ALTER TABLE `averia` ADD COLUMN codigoPadre TEXT;");
				executeRaw(database,"ALTER TABLE `averia` ADD COLUMN nivel INTEGER;");
				
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN codigoAveria3 TEXT;");
				
				// After nivel is added, existing averia rows get 0. The chain reruns on every
				// upgrade, so rows inserted later with nivel NULL are also set to 0 the next time
				// onUpgrade runs, while rows that hold any other nivel stay as they are.
				executeRaw(database,"UPDATE `averia` SET nivel = 0 WHERE nivel IS NULL;");
			}		
			if (newVersion >= 124) {
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN codigoAveria4 TEXT;");
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN codigoAveria5 TEXT;");
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN codigoAveria6 TEXT;");
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN codigoAveria7 TEXT;");				
			}
			if (newVersion >= 125) {
				executeRaw(database,"ALTER TABLE `checklistdef` ADD COLUMN codigoZona TEXT;");
			}
			if (newVersion >= 126) {
				executeRaw(database,"ALTER TABLE `user` ADD COLUMN codigoDelegacion TEXT;");
			}
			if (newVersion >= 127) {
				executeRaw(database,"ALTER TABLE `engrase` ADD COLUMN tipoAparato TEXT;");
			}
			if (newVersion >= 128) {
				executeRaw(database,"ALTER TABLE `user` ADD COLUMN deviceId TEXT;");
				executeRaw(database,"ALTER TABLE `user` ADD COLUMN alias TEXT;");
				executeRaw(database,"ALTER TABLE `user` ADD COLUMN vehiculo TEXT;");
			}
			if (newVersion >= 129) {
				// MaterialTraspasado is ensured in the same step that adds marcaje2 and
				// tipoMarcaje2 to lineaOT and estado to aparato. No later step in this chain
				// alters it.
				createTable(connectionSource, MaterialTraspasado.class);
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN marcaje2 TEXT;");
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN tipoMarcaje2 TEXT;");
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN estado INTEGER;");
			}
			if (newVersion >= 130) {
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN VerTodosContactos INTEGER;");
			}
			if (newVersion >= 131) {
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN VerTodosRecordatorios INTEGER;");
			}
			if (newVersion >= 133) {
				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN recordatorio_id INTEGER;");
				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN idRecordatorioDorderel INTEGER;");
			}
			if (newVersion >= 134) {
				executeRaw(database,"ALTER TABLE `factura` ADD COLUMN facturarMaterial INTEGER;");
				executeRaw(database,"ALTER TABLE `factura` ADD COLUMN facturarDesplazamiento INTEGER;");
				executeRaw(database,"ALTER TABLE `factura` ADD COLUMN facturarHoras INTEGER;");
				executeRaw(database,"ALTER TABLE `factura` ADD COLUMN facturarMto INTEGER;");
				executeRaw(database,"ALTER TABLE `factura` ADD COLUMN importeMto DOUBLE;");
			}
			if (newVersion >= 135) {
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN fechaFirmaOperario2 TEXT;");
			}
			if (newVersion >= 136) {
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN facturable INTEGER;");
			}
			if (newVersion >= 137) {
				// Incidencia and LineaIncidencia are ensured first. material, trabajoOperario and
				// foto then gain incidencia_id columns in the same step, and later steps rely on
				// those tables already being in place.
				createTable(connectionSource, Incidencia.class);
				createTable(connectionSource, LineaIncidencia.class);
				
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN incidencia_id INTEGER;");
				executeRaw(database,"ALTER TABLE `trabajoOperario` ADD COLUMN incidencia_id INTEGER;");
				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN incidencia_id INTEGER;");				
			}		
			if (newVersion >= 138) {
				executeRaw(database,"ALTER TABLE `tipoRecordatorio` ADD COLUMN seleccionable INTEGER;");
			}	
			if (newVersion >= 139) {
				executeRaw(database,"ALTER TABLE `User` ADD COLUMN totalEngrasesMes INTEGER;");
			}
			if (newVersion >= 140) {
				executeRaw(database,"ALTER TABLE `User` ADD COLUMN codigoAlmacen2 TEXT;");
				// VehiculoCarburante first appears in this step. The version 193 step adds columns
				// to it, and the oldVersion < 194 block below then drops and rebuilds it for
				// devices that started under 194, before the 195 and 215 steps add more columns.
				createTable(connectionSource, VehiculoCarburante.class);
			}
			if (newVersion >= 141) {
				executeRaw(database,"ALTER TABLE `Aviso` ADD COLUMN codigoZona TEXT;");
				executeRaw(database,"ALTER TABLE `Engrase` ADD COLUMN codigoZona TEXT;");
				executeRaw(database,"ALTER TABLE `Zona` ADD COLUMN precioDespLab DOUBLE;");
				executeRaw(database,"ALTER TABLE `Zona` ADD COLUMN precioDespGua DOUBLE;");
				executeRaw(database,"ALTER TABLE `Zona` ADD COLUMN precioHorLab DOUBLE;");
				executeRaw(database,"ALTER TABLE `Zona` ADD COLUMN precioHorGua DOUBLE;");
				executeRaw(database,"ALTER TABLE `Zona` ADD COLUMN precioRescGua DOUBLE;");
				executeRaw(database,"ALTER TABLE `Zona` ADD COLUMN precioDespMan DOUBLE;");
				
			}
			if (newVersion >= 142) {
				executeRaw(database,"ALTER TABLE `Zona` ADD COLUMN precioSalRes DOUBLE;");
			}
			if (newVersion >= 143) {
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN codigoOperario2 TEXT;");
			}
			if (newVersion >= 144) {
				executeRaw(database,"ALTER TABLE `engrase` ADD COLUMN modulo TEXT;");
			}
			if (newVersion >= 145) {
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN autoriza INTEGER;");
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN cargoContacto2 TEXT;");
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN fechaAutorizacion TEXT;");
			}
			if (newVersion >= 146) {
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN esperar INTEGER;");
			}
			if (newVersion >= 147) {
				executeRaw(database,"ALTER TABLE `LineaAviso` ADD COLUMN codigoConcepto TEXT;");
				executeRaw(database,"ALTER TABLE `LineaAviso` ADD COLUMN descripcionConcepto TEXT;");
				
				executeRaw(database,"ALTER TABLE `GrupoEngrase` ADD COLUMN codigoConcepto TEXT;");
				executeRaw(database,"ALTER TABLE `GrupoEngrase` ADD COLUMN descripcionConcepto TEXT;");
				
				executeRaw(database,"ALTER TABLE `LineaOT` ADD COLUMN codigoConcepto TEXT;");
				executeRaw(database,"ALTER TABLE `LineaOT` ADD COLUMN descripcionConcepto TEXT;");
				
				executeRaw(database,"ALTER TABLE `Parte` ADD COLUMN codigoConcepto TEXT;");
				executeRaw(database,"ALTER TABLE `Parte` ADD COLUMN descripcionConcepto TEXT;");
			}
			if (newVersion >= 148) {
				executeRaw(database,"ALTER TABLE `articulo` ADD COLUMN codigoMarca TEXT ");
				executeRaw(database,"ALTER TABLE `articulo` ADD COLUMN codigoModelo TEXT ");
			}
			if (newVersion >= 149) {
				executeRaw(database,"ALTER TABLE `contacto` ADD COLUMN horario TEXT;");
			}
			if (newVersion >= 150) {
				executeRaw(database,"ALTER TABLE `lineaTrabajoOT` ADD COLUMN finalizado INTEGER;");
			}
			if (newVersion >= 151) {
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN nombreAparato TEXT;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN domicilioAparato TEXT;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN poblacionAparato TEXT;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN referenciaAparato TEXT;");
			}
			if (newVersion >= 152) {
                // Five tables are ensured here: AparatoTecAPA, AparatoTecCT, AparatoTecBT,
                // AparatoTecPTA and Extintor. extintor receives long runs of L_ columns in later
                // steps, from 168 to 282, and AparatoTecCT gets its own L_ columns in the version
                // 211 step.
                createTable(connectionSource, AparatoTecAPA.class);
                createTable(connectionSource, AparatoTecCT.class);
                createTable(connectionSource, AparatoTecBT.class);
                createTable(connectionSource, AparatoTecPTA.class);
                createTable(connectionSource, Extintor.class);
			}
			if (newVersion >= 153) {
				executeRaw(database,"ALTER TABLE `averia` ADD COLUMN descripcionAveria TEXT;");
			}
			if (newVersion >= 154) {
				executeRaw(database,"ALTER TABLE `articulo` ADD COLUMN codigoSubfamilia TEXT;");
			}
			if (newVersion >= 155) {
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN fechaUltimoEngrase TEXT;");
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN OcultarDatosTelefono INTEGER;");
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN OcultarMaterialesEnEngrase INTEGER;");
				executeRaw(database,"ALTER TABLE `config` ADD COLUMN MostrarChecklistSeguridad INTEGER;");
				
				// ChecklistDefSeguridad and ChecklistSeguridad are created in the same step that
				// adds the config flag MostrarChecklistSeguridad. The version 158 step later adds
				// parteId to checklistSeguridad.
				createTable(connectionSource, ChecklistDefSeguridad.class);
				createTable(connectionSource, ChecklistSeguridad.class);
				
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN idLinMovDorderel INTEGER;");
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN codigoCheckSeg TEXT;");
			}
			if (newVersion >= 156) {
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN numParteDorderel TEXT;");
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN numParteDorderel TEXT;");
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN numParteDorderel TEXT;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN numParteDorderel TEXT;");
			}
			if (newVersion >= 157) {
				executeRaw(database,"ALTER TABLE `sesion` ADD COLUMN codigoVehiculo TEXT;");
			}
			if (newVersion >= 158) {
				executeRaw(database,"ALTER TABLE `checklistSeguridad` ADD COLUMN parteId INTEGER;");
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN vandalismo INTEGER;");
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN vandalismo INTEGER;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN vandalismo INTEGER;");
			}
			if (newVersion >= 160) {
				// Acta and LineaActa first appear here. acta gains columns from the version 170
				// step onward, lineaActa from the version 168 step, and PuntoActa is added in the
				// version 166 step.
				createTable(connectionSource, Acta.class);
				createTable(connectionSource, LineaActa.class);				
			}
			if (newVersion >= 161) {
				executeRaw(database,"ALTER TABLE `articulo` ADD COLUMN subFamilia TEXT;");
			}
			if (newVersion >= 162) {
				createTable(connectionSource, Administrador.class);
			}
			if (newVersion >= 163) {
				createTable(connectionSource, Mando.class);
			}
			if (newVersion >= 164) {
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN estadoAnimo TEXT;");
				executeRaw(database,"ALTER TABLE `user` ADD COLUMN pda INTEGER;");
			}
			if (newVersion >= 165) {
				executeRaw(database,"ALTER TABLE `mando` ADD COLUMN fecha TEXT;");
				executeRaw(database,"ALTER TABLE `mando` ADD COLUMN modelo TEXT;");
				executeRaw(database,"ALTER TABLE `mando` ADD COLUMN fechaPreparacion TEXT;");
				executeRaw(database,"ALTER TABLE `mando` ADD COLUMN importe DOUBLE;");
				executeRaw(database,"ALTER TABLE `mando` ADD COLUMN formaPago TEXT;");
				executeRaw(database,"ALTER TABLE `mando` ADD COLUMN entregado INTEGER;");	
				executeRaw(database,"ALTER TABLE `mando` ADD COLUMN fechaFirmaCliente TEXT;");
				executeRaw(database,"ALTER TABLE `mando` ADD COLUMN fechaFirmaOperario TEXT;");
				executeRaw(database,"ALTER TABLE `mando` ADD COLUMN observacionesPreparacion TEXT;");								
			}
			if (newVersion >= 166) {
				// PuntoActa is new in this step. Acta and LineaActa were already ensured by the
				// version 160 step, so createTableIfNotExists leaves them and their rows unchanged
				// here.
				createTable(connectionSource, Acta.class);
				createTable(connectionSource, LineaActa.class);
				createTable(connectionSource, PuntoActa.class);
				
				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN numInspeccion TEXT;");				
				// The pda column was added to user in the version 164 step, so old rows hold NULL
				// there. This sets them to 1. Because of the WHERE clause, a row that already
				// holds 0 or 1 is not touched on this or any later upgrade.
				executeRaw(database,"UPDATE `user` SET pda = 1 WHERE pda IS NULL;");
			}
			if (newVersion >= 167) {
				createTable(connectionSource, AparatoTecTeams.class);
			}
			if (newVersion >= 168) {
				executeRaw(database,"ALTER TABLE `lineaActa` ADD COLUMN mesesSubsanacion TEXT;");
				
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_CAD INTEGER;");
			}
			if (newVersion >= 169) {
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_NUMSER TEXT;");
				
				executeRaw(database,"ALTER TABLE `repaso` ADD COLUMN tipoIncidencia TEXT;");
			}
			if (newVersion >= 170) {
				createTable(connectionSource, Enicre.class);
				executeRaw(database,"ALTER TABLE `acta` ADD COLUMN enicre TEXT;");
				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN acta_id INTEGER;");
			}
			// Each L_ column in this run is added by its own executeRaw call. If one statement
			// fails, for example because the column already exists, the error is logged and the
			// remaining columns are still added.
			if (newVersion >= 171) {
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_TIP TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_JUN INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_RAC INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_MNM INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_MOD TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_NUMZON TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_BAT INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_FUN INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_PREACO DOUBLE;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_PRECAM DOUBLE;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_ESTVAL INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_ESTHUS INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_LIM INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_MAN INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_ESTINS INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_PUNPRU INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_PRUGON INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_SEÑDET INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_SEÑPRE INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_INC TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_MARPCI TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_MODPCI TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_CAUPCI DOUBLE;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_HMPCI DOUBLE;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_MARJOC TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_MODJOC TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_CAUJOC DOUBLE;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_HMJOC DOUBLE;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_CONELE INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_SISARR INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_TUB INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_MOT INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_FECPRU TEXT;");
			}
			if (newVersion >= 172) {
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_MAR TEXT;");
			}
			if (newVersion >= 173) {
				executeRaw(database,"ALTER TABLE `mando` ADD COLUMN modelo2 TEXT;");
				executeRaw(database,"ALTER TABLE `mando` ADD COLUMN unidades2 DOUBLE;");
				executeRaw(database,"ALTER TABLE `mando` ADD COLUMN modeloLlaves TEXT;");
				executeRaw(database,"ALTER TABLE `mando` ADD COLUMN cantidadLlaves DOUBLE;");
				executeRaw(database,"ALTER TABLE `mando` ADD COLUMN modeloTarjeta TEXT;");
				executeRaw(database,"ALTER TABLE `mando` ADD COLUMN cantidadTarjetas DOUBLE;");
			}
			if (newVersion >= 174) {
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_PREBIE DOUBLE;");				
			}
			if (newVersion >= 175) {
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN status TEXT;");
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN jefeZona TEXT;");
			}
			if (newVersion >= 176) {
				executeRaw(database,"ALTER TABLE `tiporecordatorio` ADD COLUMN tipoRecordatorio TEXT;");				
			}
			if (newVersion >= 177) {
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN incidenciaAviso INTEGER;");				
				executeRaw(database,"ALTER TABLE `lineaaviso` ADD COLUMN incidenciaAviso INTEGER;");				
				executeRaw(database,"ALTER TABLE `contacto` ADD COLUMN enviarMail INTEGER;");				
			}
			if (newVersion >= 178) {
				executeRaw(database,"ALTER TABLE `puntoActa` ADD COLUMN grupo TEXT;");
				executeRaw(database,"ALTER TABLE `puntoActa` ADD COLUMN subGrupo TEXT;");				
			}
			if (newVersion >= 179) {
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN fechaLectura TEXT;");
			}
			if (newVersion >= 180) {
				executeRaw(database,"ALTER TABLE `puntoActa` ADD COLUMN descripcionGrupo TEXT;");
				executeRaw(database,"ALTER TABLE `puntoActa` ADD COLUMN descripcionSubGrupo TEXT;");				
			}		
			if (newVersion >= 181) {
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_MARCEN TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_MODCEN TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_REF TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_UBI TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_NUMELE INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_CEN TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_DETTEM TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_PULDIS TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_PULPAR TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_SIR TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_IND TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_ROTEXT TEXT;");
				
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_ESTCEN INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_ESTBAT INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_TENCAR INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_ALIRED INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_TOMTIE INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_ENCPIL INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_PRUAVE INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_RESAVE INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_PARACU INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_PRUALA INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_RESALA INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_DESZON INTEGER;");				
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_TRATEL INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_SEÑCEN INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_FUEALI INTEGER;");
				
			}
			if (newVersion >= 182) {
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_FUNMOT INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_INTNIV INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_CONTUB INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_LIMCAR INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_ELEOBS INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_OBSBA TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_OBSEA TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_PREEXT INTEGER;");				
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_PESEXT INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_NUMZONEA INTEGER;");	
				
				// Cilindro is created at the end of a step that otherwise only adds columns to
				// extintor. onCreate creates it as well, so new installs and upgraded devices both
				// have it.
				createTable(connectionSource, Cilindro.class);
			}
			if (newVersion >= 183) {
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN provisional INTEGER;");	
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN tormenta INTEGER;");					
			}
			if (newVersion >= 184) {
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN tipoEmpresa TEXT;");
			}
			if (newVersion >= 185) {
				executeRaw(database,"ALTER TABLE `grupoEngrase` ADD COLUMN anterior INTEGER;");
			}
			if (newVersion >= 186) {
				executeRaw(database,"ALTER TABLE `contacto` ADD COLUMN telefono2 TEXT;");
			}
			
			if (newVersion >= 187) {
				// MantenimientoPlus is ensured before LineaMantenimientoPlus. The 188 and 189
				// steps then add mantenimientoPlus_id to foto and material, and the 212 step adds
				// six columns to MantenimientoPlus itself.
				createTable(connectionSource, MantenimientoPlus.class);
				createTable(connectionSource, LineaMantenimientoPlus.class);
			}
			if (newVersion >= 188) {
				executeRaw(database,"ALTER TABLE `acta` ADD COLUMN situacion TEXT;");
				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN mantenimientoPlus_id INTEGER;");
			}
			if (newVersion >= 189) {
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN mantenimientoPlus_id INTEGER;");
			}
			if (newVersion >= 190) {
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN material INTEGER;");
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN taller INTEGER;");
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN estado TEXT;");
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN recurso TEXT;");
				executeRaw(database,"ALTER TABLE `OrdenTrabajo` ADD COLUMN nombreOT TEXT;");
			}
			if (newVersion >= 191) {
				executeRaw(database,"ALTER TABLE `engrase` ADD COLUMN preferente INTEGER;");
			}
			if (newVersion >= 192) {
				executeRaw(database,"ALTER TABLE `acta` ADD COLUMN fechaPlanificacion TEXT;");
				executeRaw(database,"ALTER TABLE `acta` ADD COLUMN horaPlanificacion TEXT;");
			}
			if (newVersion >= 193) {
				executeRaw(database,"ALTER TABLE `VehiculoCarburante` ADD COLUMN finalizado INTEGER;");
				executeRaw(database,"ALTER TABLE `VehiculoCarburante` ADD COLUMN aceite INTEGER;");
				executeRaw(database,"ALTER TABLE `VehiculoCarburante` ADD COLUMN agua INTEGER;");
				executeRaw(database,"ALTER TABLE `VehiculoCarburante` ADD COLUMN aspirado INTEGER;");
				executeRaw(database,"ALTER TABLE `VehiculoCarburante` ADD COLUMN observaciones TEXT;");
			}
			// Devices that started below 194 lose every VehiculoCarburante row. The table is
			// dropped and rebuilt from the current class mapping, which also discards the columns
			// the version 193 step just added. Devices that started at 194 or later keep their
			// rows, and for them the 193 ALTERs only fail and are logged.
			if (oldVersion < 194) {
				deleteTable(connectionSource, VehiculoCarburante.class);
				createTable(connectionSource, VehiculoCarburante.class);
			}
			// This ALTER runs after the oldVersion < 194 rebuild above.
			if (newVersion >= 195) {
				executeRaw(database,"ALTER TABLE `VehiculoCarburante` ADD COLUMN fechaProxItv TEXT;");
			}
			if (newVersion >= 196) {
				executeRaw(database,"ALTER TABLE `User` ADD COLUMN totalEngrases INTEGER;");
			}
			if (newVersion >= 197) {
				executeRaw(database,"ALTER TABLE `Engrase` ADD COLUMN numRevision INTEGER;");
			}
			if (newVersion >= 198) {
				executeRaw(database,"ALTER TABLE `Aviso` ADD COLUMN id2 TEXT;");
				executeRaw(database,"ALTER TABLE `Aviso` ADD COLUMN prioridad TEXT;");
				
				// DateSyncAvisos is created in the same step that gives Aviso its id2 and
				// prioridad columns. The table is reached through getDataSyncAvisosDao.
				createTable(connectionSource, DateSyncAvisos.class);				
			}
			if (newVersion >= 199) {
				executeRaw(database,"ALTER TABLE `Aviso` ADD COLUMN prioritario INTEGER;");
			}
			if (newVersion >= 200) {
				// TipoAviso is created here, but on a device that started at 235 or below it is
				// dropped again further down and rebuilt in the version 236 step. Rows written to
				// it here therefore do not survive an upgrade that starts from such a version.
				createTable(connectionSource, TipoAviso.class);				
			}
			if (newVersion >= 201) {
				executeRaw(database,"ALTER TABLE `Aviso` ADD COLUMN tipoDescripcion TEXT;");
			}
			if (newVersion >= 202) {
				executeRaw(database,"ALTER TABLE `Aviso` ADD COLUMN estado TEXT;");				
				executeRaw(database,"ALTER TABLE `LineaAviso` ADD COLUMN estadoAviso TEXT;");
				executeRaw(database,"ALTER TABLE `Aviso` ADD COLUMN codigoAveria TEXT;");
				executeRaw(database,"ALTER TABLE `Aviso` ADD COLUMN codigoAveria2 TEXT;");
				executeRaw(database,"ALTER TABLE `Aviso` ADD COLUMN codigoAveria3 TEXT;");				
			}
			if (newVersion >= 203) {
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN ares_id INTEGER;");
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN lineaAres_id INTEGER;");
				
				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN ares_id INTEGER;");
				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN lineaAres_id INTEGER;");				
			}			
			if (newVersion >= 204) {
				executeRaw(database,"ALTER TABLE `aparato` ADD COLUMN fechaProximoEngrase TEXT;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN marcaje2 TEXT;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN tipoMarcaje2 TEXT;");
			}		
			if (newVersion >= 205) {
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN kmsParte TEXT;");
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN kmsParte TEXT;");
				executeRaw(database,"ALTER TABLE `grupoEngrase` ADD COLUMN kmsParte TEXT;");				
			}		
			if (newVersion >= 206) {
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN libre3 TEXT;");
			}	
			if (newVersion >= 207) {
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_DESEXT INTEGER;");
			}
			if (newVersion >= 208) {
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN observacionesAviso TEXT;");
			}		
			if (newVersion >= 209) {
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_CAUBA TEXT;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_HMBA TEXT;");
				
			}
			if (newVersion >= 210) {
				executeRaw(database,"ALTER TABLE `OrdenTrabajo` ADD COLUMN fechaInicioPrevista TEXT;");
				executeRaw(database,"ALTER TABLE `OrdenTrabajo` ADD COLUMN prioritaria INTEGER;");
				executeRaw(database,"ALTER TABLE `OrdenTrabajo` ADD COLUMN numHorasPrevistas DOUBLE;");
				
			}	
			if (newVersion >= 211) {
				executeRaw(database,"ALTER TABLE `AparatoTecCT` ADD COLUMN L_NUMEXT INTEGER;");
				executeRaw(database,"ALTER TABLE `AparatoTecCT` ADD COLUMN L_NUMBIE INTEGER;");
				executeRaw(database,"ALTER TABLE `AparatoTecCT` ADD COLUMN L_NUMDETINC INTEGER;");
				executeRaw(database,"ALTER TABLE `AparatoTecCT` ADD COLUMN L_NUMDETMON INTEGER;");
				executeRaw(database,"ALTER TABLE `AparatoTecCT` ADD COLUMN L_NUMGAS INTEGER;");
				executeRaw(database,"ALTER TABLE `AparatoTecCT` ADD COLUMN L_NUMBOM INTEGER;");
				executeRaw(database,"ALTER TABLE `AparatoTecCT` ADD COLUMN L_NUMROC INTEGER;");
				executeRaw(database,"ALTER TABLE `AparatoTecCT` ADD COLUMN L_NUMEXTAUT INTEGER;");
				executeRaw(database,"ALTER TABLE `AparatoTecCT` ADD COLUMN L_NUMBA INTEGER;");
			}
			
			if (newVersion >= 212) {
				executeRaw(database,"ALTER TABLE `MantenimientoPlus` ADD COLUMN ejercicio INTEGER;");
				executeRaw(database,"ALTER TABLE `MantenimientoPlus` ADD COLUMN mes INTEGER;");
				executeRaw(database,"ALTER TABLE `MantenimientoPlus` ADD COLUMN idSupervision INTEGER;");
				executeRaw(database,"ALTER TABLE `MantenimientoPlus` ADD COLUMN tipoAlta INTEGER;");
				executeRaw(database,"ALTER TABLE `MantenimientoPlus` ADD COLUMN tipoAparato TEXT;");
				executeRaw(database,"ALTER TABLE `MantenimientoPlus` ADD COLUMN fechaProximaSupervision TEXT;");
			}
			
			if (newVersion >= 213) {
				executeRaw(database,"ALTER TABLE `MovimientoStock` ADD COLUMN numOT TEXT;");
				executeRaw(database,"ALTER TABLE `MovimientoStock` ADD COLUMN idOt INTEGER;");
			}
			
			if (newVersion >= 214) {
				executeRaw(database,"ALTER TABLE `User` ADD COLUMN checkParte INTEGER;");
			}
			
			if (newVersion >= 215) {
				executeRaw(database,"ALTER TABLE `VehiculoCarburante` ADD COLUMN idManVehDorderel INTEGER;");
				executeRaw(database,"ALTER TABLE `VehiculoCarburante` ADD COLUMN ejercicio INTEGER;");
				executeRaw(database,"ALTER TABLE `VehiculoCarburante` ADD COLUMN mes INTEGER;");
				executeRaw(database,"ALTER TABLE `VehiculoCarburante` ADD COLUMN fechaRevisionVehiculo TEXT;");
			}
			
			if (newVersion >= 216) {
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN libre4 TEXT;");
			}	
			
			if (newVersion >= 217) {
				executeRaw(database,"ALTER TABLE `Fichaje` ADD COLUMN numOT TEXT;");
				executeRaw(database,"ALTER TABLE `Fichaje` ADD COLUMN idOt INTEGER;");
			}
			
			if (newVersion >= 218) {
				executeRaw(database,"ALTER TABLE `Recordatorio` ADD COLUMN personaContacto TEXT;");
				executeRaw(database,"ALTER TABLE `Recordatorio` ADD COLUMN telefonoContacto TEXT;");
				executeRaw(database,"ALTER TABLE `Recordatorio` ADD COLUMN pisoContacto TEXT;");
			}
			
			if (newVersion >= 219) {
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN numeroPresupuesto TEXT;");
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN ejercicioPresupuesto TEXT;");
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN negocioPresupuesto TEXT;");				
			}
			if (newVersion >= 220) {
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN telefonoContacto TEXT;");
			}
			
			if (newVersion >= 221) {
				executeRaw(database,"ALTER TABLE `lineaaviso` ADD COLUMN observacionesAscensor TEXT;");
			}

			if (newVersion >= 222) {
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN libre5 TEXT;");
			}
			if (newVersion >= 223) {
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN horasCalidad DOUBLE;");
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN observacionesCalidad TEXT;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN horasCalidad DOUBLE;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN observacionesCalidad TEXT;");
			}
			
			if (newVersion >= 224) {
				executeRaw(database,"ALTER TABLE `ChecklistDef` ADD COLUMN codigoAparato TEXT;");				
			}
			
			if (newVersion >= 225) {
				executeRaw(database,"ALTER TABLE `ChecklistDef` ADD COLUMN idDorderel INTEGER;");
			}
			
			if (newVersion >= 226) {
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN revisionPresupuesto TEXT;");
			}
			
			if (newVersion >= 227) {
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN codigoComercial TEXT;");	
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN nombreComercial TEXT;");			
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN tipo TEXT;");	
			}
			
			if (newVersion >= 228) {
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN nombreCliente TEXT;");	
			}
			
			if (newVersion >= 229) {
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN codigoOperario TEXT;");	
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN modelo TEXT;");	
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN bastidor TEXT;");	
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN aseguradora TEXT;");	
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN poliza TEXT;");	
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN fechaInicioSeguro TEXT;");	
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN fechaFinSeguro TEXT;");	
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN fechaITV TEXT;");	
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN fechaProxITV TEXT;");
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN anosITV INTEGER;");	
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN numTarjetaSolRED TEXT;");	
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN fechaCadudicadSolRED TEXT;");	
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN kms DOUBLE;");	
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN kmsAceite DOUBLE;");	
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN kmsUltAceite DOUBLE;");
				executeRaw(database,"ALTER TABLE `vehiculo` ADD COLUMN fechaTraspaso TEXT;");
			}
			
			if (newVersion >= 230) {
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN horasCalidad DOUBLE;");
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN observacionesCalidad TEXT;");
			}
			
			if (newVersion >= 231) {
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN kmsParte TEXT;");				
			}
			
			if (newVersion >= 232) {
				executeRaw(database,"ALTER TABLE `tipoAviso` ADD COLUMN codigoAparato TEXT;");				
			}
			
			if (newVersion >= 233) {
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN fechaAsignacion TEXT;");				
			}
			
			if (newVersion >= 234) {
				executeRaw(database,"ALTER TABLE `user` ADD COLUMN supervisor INTEGER;");				
			}
			
			if (newVersion >= 235) {
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN supervisado INTEGER;");
			}
			
			// Drops TipoAviso, with all its rows, for every device that started at 235 or lower.
			// The codigoAparato ALTER from the version 232 step, which ran earlier in this same
			// call, is lost along with it. Devices that start at 236 or later skip this block.
			if (oldVersion <= 235) {
				deleteTable(connectionSource, TipoAviso.class);
			}
			if (newVersion >= 236) {
				// Rebuilds TipoAviso from the current class mapping after the drop above. For
				// devices that kept the table, createTableIfNotExists does nothing and their rows
				// stay.
				createTable(connectionSource, TipoAviso.class);				
			}
			if (newVersion >= 237) {
				executeRaw(database,"ALTER TABLE `tarea` ADD COLUMN codigoOperarioSolucion TEXT;");				
			}
			
			if (newVersion >= 238) {
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN tiempoPrevisto DOUBLE;");				
			}
			
			if (newVersion >= 239) {
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN telefonoContacto2 TEXT;");	
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN num2Apa TEXT;");	
			}
			if (newVersion >= 240) {
				executeRaw(database,"ALTER TABLE `VerifylistDef` ADD COLUMN codigo TEXT;");
				executeRaw(database,"ALTER TABLE `VerifylistDef` ADD COLUMN aparato TEXT;");
				executeRaw(database,"ALTER TABLE `VerifylistDef` ADD COLUMN inicio TEXT;");
				executeRaw(database,"ALTER TABLE `VerifylistDef` ADD COLUMN fin TEXT;");
			}
			if (newVersion >= 241) {
				// RegistroOperario is ensured here. The version 549 step later adds
				// fechaInicioTrabajo to it.
				createTable(connectionSource, RegistroOperario.class);
			}
			if (newVersion >= 242) {
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN perCon TEXT;");
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN carCon TEXT;");
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN email TEXT;");
			}
			if (newVersion >= 243) {
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN poblacionCliente TEXT;");
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN codigoCliente TEXT;");
			}
			if (newVersion >= 244) {
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN aparatos TEXT;");
			}
			if (newVersion >= 245) {
				// MaterialAlmacen is ensured before LineaMaterialAlmacen. The version 250 step
				// adds observaciones to MaterialAlmacen and creates LineaEntregaMaterialAlmacen,
				// and later steps add more columns to both tables.
				createTable(connectionSource, MaterialAlmacen.class);
				
				createTable(connectionSource, LineaMaterialAlmacen.class);
			}
			if (newVersion >= 246) {
				executeRaw(database,"ALTER TABLE `lineaTrabajoOT` ADD COLUMN fase TEXT;");
			}
			if (newVersion >= 247) {
				executeRaw(database,"ALTER TABLE `ordenTrabajo` ADD COLUMN domicilioCliente TEXT;");
			}
			if (newVersion >= 248) {
				executeRaw(database,"ALTER TABLE `lineaTrabajoOT` ADD COLUMN tipoFase TEXT;");
			}
			if (newVersion >= 249) {
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN calidadSelect INTEGER;");
			}
			if (newVersion >= 250) {
				executeRaw(database,"ALTER TABLE `MaterialAlmacen` ADD COLUMN observaciones TEXT;");	
				
				// LineaEntregaMaterialAlmacen is ensured after MaterialAlmacen gains its
				// observaciones column in the same block. The two statements touch different
				// tables, so their order inside the block does not change the result.
				createTable(connectionSource, LineaEntregaMaterialAlmacen.class);
			}
			if (newVersion >= 251) {
				executeRaw(database,"ALTER TABLE `Config` ADD COLUMN CheckFichajesAbiertos INTEGER;");
			}
			if (newVersion >= 252) {
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN Situacion TEXT;");
			}
			if(newVersion >=253){
				// passPda is added to LineaAviso, Parte, LineaEngrase, LineaOT and Acta, one
				// statement per table. A failure on one table does not keep the others from
				// gaining the column.
				executeRaw(database,"ALTER TABLE `LineaAviso` ADD COLUMN passPda TEXT;");
				executeRaw(database,"ALTER TABLE `Parte` ADD COLUMN passPda TEXT;");
				executeRaw(database,"ALTER TABLE `LineaEngrase` ADD COLUMN passPda TEXT;");
				executeRaw(database,"ALTER TABLE `LineaOT` ADD COLUMN passPda TEXT;");
				executeRaw(database,"ALTER TABLE `Acta` ADD COLUMN passPda TEXT;");
			}	
			if(newVersion >=254){
				executeRaw(database,"ALTER TABLE `LineaAviso` ADD COLUMN dni TEXT;");
				executeRaw(database,"ALTER TABLE `Parte` ADD COLUMN dni TEXT;");
				executeRaw(database,"ALTER TABLE `LineaEngrase` ADD COLUMN dni TEXT;");
			}
			
			if(newVersion >=255){
				// Atrapamiento is ensured here. The version 320 step adds enviarFechaLlegada to
				// it.
				createTable(connectionSource, Atrapamiento.class);
			}
			if(newVersion >=256){
				executeRaw(database,"ALTER TABLE `GrupoEngrase` ADD COLUMN dni TEXT;");
			}
			
			if(newVersion >=257){
				executeRaw(database,"ALTER TABLE `GrupoEngrase` ADD COLUMN pisoFirmante TEXT;");
				executeRaw(database,"ALTER TABLE `GrupoEngrase` ADD COLUMN codigoOperario TEXT;");
				executeRaw(database,"ALTER TABLE `GrupoEngrase` ADD COLUMN codigoOperario2 TEXT;");
				executeRaw(database,"ALTER TABLE `GrupoEngrase` ADD COLUMN fechaFin TEXT;");
				executeRaw(database,"ALTER TABLE `GrupoEngrase` ADD COLUMN fechaFirmaCliente TEXT;");
				executeRaw(database,"ALTER TABLE `GrupoEngrase` ADD COLUMN fechaFirmaOperario TEXT;");
				executeRaw(database,"ALTER TABLE `GrupoEngrase` ADD COLUMN fechaFirmaOperario2 TEXT;");
				executeRaw(database,"ALTER TABLE `GrupoEngrase` ADD COLUMN fechaInicio TEXT;");
				executeRaw(database,"ALTER TABLE `GrupoEngrase` ADD COLUMN fechaTraspaso TEXT;");
				executeRaw(database,"ALTER TABLE `GrupoEngrase` ADD COLUMN firmante TEXT;");
				executeRaw(database,"ALTER TABLE `GrupoEngrase` ADD COLUMN incidenciaFirma INTEGER;");
				executeRaw(database,"ALTER TABLE `GrupoEngrase` ADD COLUMN finalizado INTEGER;");
			}
			if (newVersion >= 258) {
				executeRaw(database,"ALTER TABLE `Engrase` ADD COLUMN codigoAgrupacion TEXT;");				
			}	
			if (newVersion >= 259) {
				executeRaw(database,"ALTER TABLE `fotoAparato` ADD COLUMN avisoComercial INTEGER;");	
				executeRaw(database,"ALTER TABLE `fotoAparato` ADD COLUMN avisoOficina INTEGER;");	
			}
			if (newVersion >= 260) {
				executeRaw(database,"ALTER TABLE `Engrase` ADD COLUMN notas TEXT;");	
				executeRaw(database,"ALTER TABLE `Engrase` ADD COLUMN enviarNotas INTEGER;");	
			}
			if (newVersion >= 261) {
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN noEnviarSMS INTEGER;");	
			}
			if (newVersion >= 262) {
				executeRaw(database,"ALTER TABLE `LineaEngrase` ADD COLUMN selecFacturar INTEGER;");	
			}
			if (newVersion >= 263) {
				executeRaw(database,"ALTER TABLE `MaterialAlmacen` ADD COLUMN enviadoAlmacen INTEGER;");
			}
			if (newVersion >= 264) {
				executeRaw(database,"ALTER TABLE `Checklist` ADD COLUMN observaciones TEXT;");
			}
			// This block is keyed on 263 and the next on 264, yet both sit below the 264 Checklist
			// ALTER. Run order follows the source, not the numbers, and both conditions hold for
			// any target of 264 or more. Steps that alter ParteDiario or LineaParteDiario, such as
			// the version 276 step, sit below this block, so the tables exist before those ALTERs
			// run.
			if( newVersion >= 263){
				createTable(connectionSource, ParteDiario.class);
				createTable(connectionSource, LineaParteDiario.class);
			}
				if( newVersion >= 264){
				createTable(connectionSource, Delegacion.class);
			}
			if( newVersion >= 265){
				executeRaw(database,"ALTER TABLE `sesion` ADD COLUMN kmsInicio DOUBLE;");
			}	
			if( newVersion >= 266){
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN kmsOrigen TEXT;");
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN kmsOrigen TEXT;");
				executeRaw(database,"ALTER TABLE `grupoEngrase` ADD COLUMN kmsOrigen TEXT;");
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN kmsOrigen TEXT;");
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN dni TEXT;");
			}
			if( newVersion >= 267){
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN facturable INTEGER;");
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN importe DOUBLE;");
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN facturable INTEGER;");
				// This statement, like the importe ALTERs on parte and lineaEngrase just below,
				// has no trailing semicolon. execSQL runs a single statement the same way with or
				// without it.
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN importe DOUBLE");  
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN facturable INTEGER;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN importe DOUBLE");  
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN importe DOUBLE"); 
				executeRaw(database,"ALTER TABLE `engrase` ADD COLUMN importeMto DOUBLE;");
				executeRaw(database,"ALTER TABLE `engrase` ADD COLUMN formaPago TEXT;");
			}
			
			if( newVersion >= 268){
				executeRaw(database,"ALTER TABLE `Checklist` ADD COLUMN ubicacion TEXT;");
				executeRaw(database,"ALTER TABLE `articulo` ADD COLUMN requiereLote INTEGER;");
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN lote TEXT;");				
			}
			
			if( newVersion >= 269){
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN observacionesInternas TEXT;");
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN observacionesInternas TEXT;");
				executeRaw(database,"ALTER TABLE `parte` ADD COLUMN observacionesInternas TEXT;");
				executeRaw(database,"ALTER TABLE `lineaOT` ADD COLUMN observacionesInternas TEXT;");		
			}	
			
			if( newVersion >= 270){
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN qtyMax TEXT;");
			}	
			
			if( newVersion >= 271){
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN reforma INTEGER;");
			}
			if( newVersion >= 272){
				// AppLog is created on its own step and altered by no later one. onCreate lists it
				// as well.
				createTable(connectionSource, AppLog.class);
			}	
			
			if( newVersion >= 273){
				executeRaw(database,"ALTER TABLE `empresa` ADD COLUMN precioMO DOUBLE;");				
				executeRaw(database,"ALTER TABLE `empresa` ADD COLUMN importeDesp DOUBLE;");	
				executeRaw(database,"ALTER TABLE `materialAlmacen` ADD COLUMN urgente INTEGER;");	
			}
			
			if( newVersion >= 274){
				executeRaw(database,"ALTER TABLE `ChecklistOT` ADD COLUMN observaciones TEXT;");
				
			}	
			if( newVersion >= 275){
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN idDorderel INTEGER;");	
				executeRaw(database,"ALTER TABLE `lineaAviso` ADD COLUMN descargada INTEGER;");	
			}
			
			if( newVersion >= 276){
				executeRaw(database,"ALTER TABLE `parteDiario` ADD COLUMN fechaFin TEXT;");
				executeRaw(database,"ALTER TABLE `parteDiario` ADD COLUMN finalizado INTEGER;");
				executeRaw(database,"ALTER TABLE `parteDiario` ADD COLUMN estadoVehiculo TEXT;");
				executeRaw(database,"ALTER TABLE `parteDiario` ADD COLUMN fechaFirmaOperario TEXT;");
				
				executeRaw(database,"ALTER TABLE `lineaParteDiario` ADD COLUMN nombreClienteOT TEXT;");
				executeRaw(database,"ALTER TABLE `lineaParteDiario` ADD COLUMN domicilioClienteOT TEXT;");
				executeRaw(database,"ALTER TABLE `lineaParteDiario` ADD COLUMN poblacionClienteOT TEXT;");
				executeRaw(database,"ALTER TABLE `lineaParteDiario` ADD COLUMN nombreAparato TEXT;");
			}
			
			if( newVersion >= 277){
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN fechaDescargaFirma TEXT;");
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN cuslla INTEGER;");
			}
			
			if( newVersion >= 278){
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN fechaLectura TEXT;");
				executeRaw(database,"ALTER TABLE `lineaEngrase` ADD COLUMN revisionExtintor INTEGER;");	
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN marcaLecturaTraspasada INTEGER;");
			}
			
			if( newVersion >= 279){
				
				// SolicitudPresupuesto is ensured before material and foto gain solicitud_id
				// columns. The 319 and 516 steps add columns to the table later, and the version
				// 280 step adds a further id column to foto.
				createTable(connectionSource, SolicitudPresupuesto.class);
				
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN solicitud_id INTEGER;");
				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN solicitud_id INTEGER;");
				
				executeRaw(database,"ALTER TABLE `lineaaviso` ADD COLUMN marcaje3 TEXT;");
				executeRaw(database,"ALTER TABLE `lineaaviso` ADD COLUMN tipoMarcaje3 TEXT;");					
			}
			
			if( newVersion >= 280){
				executeRaw(database,"ALTER TABLE `foto` ADD COLUMN idSolicitudDorderel INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_COLPLASEN INTEGER;");
			}
			
			if( newVersion >= 281){
				executeRaw(database,"ALTER TABLE `recordatorio` ADD COLUMN marcaLecturaTraspasada INTEGER;");
				executeRaw(database,"ALTER TABLE `LineaParteDiario` ADD COLUMN observaciones TEXT;");
			}
			
			if( newVersion >= 282){
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_COLPLABAT INTEGER;");
				executeRaw(database,"ALTER TABLE `extintor` ADD COLUMN L_COLPLABAT2 INTEGER;");
			}			
			
			if(newVersion >= 283){
				executeRaw(database, "ALTER TABLE `lineaTrabajoOT` ADD COLUMN verificacion TEXT;");
				executeRaw(database, "ALTER TABLE `lineaTrabajoOT` ADD COLUMN observaciones TEXT;");
			}
			
			if (newVersion >= 284) {
				executeRaw(database, "ALTER TABLE `lineaOT` ADD COLUMN observacionesTrabajos TEXT;");
			}

			if (newVersion >= 286) {
				executeRaw(database, "ALTER TABLE `lineaTrabajoOT` ADD COLUMN fechaFin TEXT;");
			}

			if (newVersion >= 287) {
				executeRaw(database, "ALTER TABLE `lineaEngrase` ADD COLUMN marcajeOtros TEXT;");

			}
			if(newVersion >=288){
				executeRaw(database,"ALTER TABLE `LineaTrabajoOT` ADD COLUMN estado INTEGER;");
			}
			if(newVersion >=289){
				executeRaw(database,"ALTER TABLE `Aparato` ADD COLUMN codigoDel TEXT;");
			}
			if(newVersion >=290){
				executeRaw(database,"ALTER TABLE `Administrador` ADD COLUMN direccion TEXT;");
				executeRaw(database,"ALTER TABLE `Administrador` ADD COLUMN codigoPostal TEXT;");
				executeRaw(database,"ALTER TABLE `Administrador` ADD COLUMN poblacion TEXT;");
			}
			if(newVersion >=291){
				executeRaw(database,"ALTER TABLE `Concepto` ADD COLUMN precioMO DOUBLE;");				
				executeRaw(database,"ALTER TABLE `Factura` ADD COLUMN codCon1 TEXT;");
				executeRaw(database,"ALTER TABLE `Factura` ADD COLUMN desCon1 TEXT;");
				executeRaw(database,"ALTER TABLE `Factura` ADD COLUMN impCon1 DOUBLE;");
				executeRaw(database,"ALTER TABLE `Factura` ADD COLUMN codCon2 TEXT;");
				executeRaw(database,"ALTER TABLE `Factura` ADD COLUMN desCon2 TEXT;");
				executeRaw(database,"ALTER TABLE `Factura` ADD COLUMN impCon2 DOUBLE;");
				executeRaw(database,"ALTER TABLE `Factura` ADD COLUMN codCon3 TEXT;");
				executeRaw(database,"ALTER TABLE `Factura` ADD COLUMN desCon3 TEXT;");
				executeRaw(database,"ALTER TABLE `Factura` ADD COLUMN impCon3 DOUBLE;");
				executeRaw(database,"ALTER TABLE `Factura` ADD COLUMN codCon4 TEXT;");
				executeRaw(database,"ALTER TABLE `Factura` ADD COLUMN desCon4 TEXT;");
				executeRaw(database,"ALTER TABLE `Factura` ADD COLUMN impCon4 DOUBLE;");
			}
			if(newVersion >=292){
				executeRaw(database, "ALTER TABLE `lineaOT` ADD COLUMN check1 INTEGER;");		
				executeRaw(database, "ALTER TABLE `lineaOT` ADD COLUMN check2 INTEGER;");		
			}	
			if(newVersion >=293){
				executeRaw(database,"ALTER TABLE `Administrador` ADD COLUMN telefono TEXT;");
				executeRaw(database,"ALTER TABLE `Administrador` ADD COLUMN email TEXT;");
				executeRaw(database,"ALTER TABLE `Administrador` ADD COLUMN contacto TEXT;");				
			}
			if(newVersion >=294){				
				// Remesa and Cliente are ensured here. Cliente is altered by the 297, 298, 299 and
				// 616 steps, all of which sit below this block.
				createTable(connectionSource, Remesa.class);
				createTable(connectionSource, Cliente.class);
			}	
			if(newVersion >=295){				
				executeRaw(database,"ALTER TABLE `material` ADD COLUMN dto DOUBLE;");
				executeRaw(database,"ALTER TABLE `factura` ADD COLUMN dtoMat DOUBLE;");
			}
			if(newVersion >=296){				
				executeRaw(database, "ALTER TABLE `LineaOT` ADD COLUMN observacionesAscensor TEXT;");
				executeRaw(database, "ALTER TABLE `LineaTrabajoOT` ADD COLUMN cantidad TEXT;");
				executeRaw(database, "ALTER TABLE `ordenTrabajo` ADD COLUMN tiempoInvertido DOUBLE;");	
			}	
			if(newVersion >=297){	
				executeRaw(database, "ALTER TABLE `ordenTrabajo` ADD COLUMN observacionesCuenta TEXT;");
				executeRaw(database, "ALTER TABLE `factura` ADD COLUMN dtoCon DOUBLE;");	
				executeRaw(database, "ALTER TABLE `Cliente` ADD COLUMN dtoMat DOUBLE;");
			}
			if(newVersion >=298){		
				executeRaw(database, "ALTER TABLE `cliente` ADD COLUMN iva TEXT;");
			}
			if(newVersion >=299){		
				executeRaw(database, "ALTER TABLE `Factura` ADD COLUMN porIva DOUBLE;");
				executeRaw(database, "ALTER TABLE `Cliente` ADD COLUMN porIva DOUBLE;");
				executeRaw(database, "ALTER TABLE `Checklist` ADD COLUMN revision INTEGER;");
				
			}
			if(newVersion >=300){		
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN numParDorderel TEXT;");
			}
			if(newVersion >=301){				
				// Gasto is ensured here, and foto gains idRel in the same step. Gasto itself gains
				// columns in the 305, 317, 360, 362 and 528 steps.
				createTable(connectionSource, Gasto.class);
				executeRaw(database, "ALTER TABLE `foto` ADD COLUMN idRel INTEGER;");
			}
				
			if(newVersion >=302){
				executeRaw(database, "ALTER TABLE `User` ADD COLUMN telefono TEXT;");
				executeRaw(database, "ALTER TABLE `Zona` ADD COLUMN codigoOperario2 TEXT;");
				executeRaw(database, "ALTER TABLE `Zona` ADD COLUMN codigoOperario3 TEXT;");		
			}			
			if (newVersion >= 305) {			
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN fechaProximaInspeccion TEXT;");			
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN medio INTEGER;");

				executeRaw(database, "ALTER TABLE `Gasto` ADD COLUMN tipo TEXT;");
				executeRaw(database, "ALTER TABLE `Gasto` ADD COLUMN idRel INTEGER;");
				executeRaw(database, "ALTER TABLE `Gasto` ADD COLUMN fechaFin TEXT;");
			}
			if(newVersion >=306){		
				// The three Cuestionario tables are ensured first. Then cuestionarioId goes to
				// LineaAviso, GrupoEngrase and Parte, and cuestionarioOpeId to LineaAviso,
				// LineaEngrase and Parte; both are declared TEXT. Acta gains both columns in the
				// version 379 step.
				createTable(connectionSource, Cuestionario.class);
				createTable(connectionSource, LineaCuestionario.class);
				createTable(connectionSource, LineaCuestionarioParte.class);

				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN cuestionarioId TEXT;");
				executeRaw(database, "ALTER TABLE `GrupoEngrase` ADD COLUMN cuestionarioId TEXT;");
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN cuestionarioId TEXT;");

				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN cuestionarioOpeId TEXT;");
				executeRaw(database, "ALTER TABLE `LineaEngrase` ADD COLUMN cuestionarioOpeId TEXT;");
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN cuestionarioOpeId TEXT;");

			}	
			if(newVersion >=307){				
				executeRaw(database, "ALTER TABLE `Mando` ADD COLUMN firmante TEXT;");
				executeRaw(database, "ALTER TABLE `Mando` ADD COLUMN pisoFirmante TEXT;");
				
				// LineaMando is ensured after the two new Mando columns. The version 333 step adds
				// codigoArticulo and codigoAlmacen to it.
				createTable(connectionSource, LineaMando.class);
			}
			if(newVersion >=308){				
				executeRaw(database, "ALTER TABLE `Concepto` ADD COLUMN libre1 TEXT;");
			}
			if(newVersion >=309){				
				executeRaw(database, "ALTER TABLE `lineaOT` ADD COLUMN estadoAparato INTEGER;");
			}
			if(newVersion >=310){						
				// Negocio is created on its own step. onCreate lists it too, and no later step
				// alters it.
				createTable(connectionSource, Negocio.class);
			}
			if(newVersion >=311){						
				executeRaw(database, "ALTER TABLE `lineaTrabajoOT` ADD COLUMN fechaInicio TEXT;");
			}
			if(newVersion >=312){						
				executeRaw(database, "ALTER TABLE `checklist` ADD COLUMN inexistente INTEGER;");
			}
			if(newVersion >=313){						
				executeRaw(database, "ALTER TABLE `MaterialAlmacen` ADD COLUMN codigoAparato TEXT;");
				executeRaw(database, "ALTER TABLE `MaterialAlmacen` ADD COLUMN fechaEntrega TEXT;");
				executeRaw(database, "ALTER TABLE `MaterialAlmacen` ADD COLUMN situacion TEXT;");
				executeRaw(database, "ALTER TABLE `grupoEngrase` ADD COLUMN observacionesCalidad TEXT;");
			}
			if(newVersion >=314){						
				executeRaw(database, "ALTER TABLE `config` ADD COLUMN TipoImpresora INTEGER;");

			}
			if(newVersion >=315){						
				executeRaw(database, "ALTER TABLE `Contacto` ADD COLUMN codigoAdmin TEXT;");
			}
			if(newVersion >=316){						
				executeRaw(database, "ALTER TABLE `Contacto` ADD COLUMN codigoContrato TEXT;");
			}
			if(newVersion >=317){						
				executeRaw(database, "ALTER TABLE `Gasto` ADD COLUMN idOT INTEGER;");
				executeRaw(database, "ALTER TABLE `Gasto` ADD COLUMN ejercicioOT INTEGER;");
				executeRaw(database, "ALTER TABLE `Gasto` ADD COLUMN negocioOT TEXT;");
				executeRaw(database, "ALTER TABLE `Gasto` ADD COLUMN numOT TEXT;");
				executeRaw(database, "ALTER TABLE `Gasto` ADD COLUMN idDorderel INTEGER;");
			}
			if(newVersion >=318){						
				executeRaw(database, "ALTER TABLE `LineaEngrase` ADD COLUMN tipoMarcaje TEXT;");				
			}
			if(newVersion >=319){						
				executeRaw(database, "ALTER TABLE `SolicitudPresupuesto` ADD COLUMN numFotos INTEGER;");	
				executeRaw(database, "ALTER TABLE `SolicitudPresupuesto` ADD COLUMN parado INTEGER;");
			}
			if(newVersion >=320){						
				executeRaw(database, "ALTER TABLE `Atrapamiento` ADD COLUMN enviarFechaLlegada INTEGER;");
			}
			if(newVersion >=321){						
				executeRaw(database, "ALTER TABLE `LineaMaterialAlmacen` ADD COLUMN cantidadSalida DOUBLE;");
				executeRaw(database, "ALTER TABLE `MaterialAlmacen` ADD COLUMN fechaValidacion TEXT;");				
			}
			if(newVersion >=322){						
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN enAlmacen INTEGER;");	
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN enProveedor INTEGER;");	
			}
			if(newVersion >=323){						
				executeRaw(database, "ALTER TABLE `Almacen` ADD COLUMN prioritario INTEGER;");	
			}
			if(newVersion >=324){						
				// EstadoRecordatorio and Comunicado are ensured together. No later step in this
				// chain adds columns to either of them.
				createTable(connectionSource, EstadoRecordatorio.class);
				createTable(connectionSource, Comunicado.class);
			}
			if(newVersion >=326){						
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN marca TEXT;");	
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN bastidor TEXT;");	
				executeRaw(database, "ALTER TABLE `MaterialAlmacen` ADD COLUMN procedencia TEXT;");	
				executeRaw(database, "ALTER TABLE `MaterialAlmacen` ADD COLUMN idRel INTEGER;");	
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN operarioId TEXT;");	
			}
			if(newVersion >=327){						
				executeRaw(database, "ALTER TABLE `LineaMaterialAlmacen` ADD COLUMN cantidadTraspaso DOUBLE;");	
			}
			if(newVersion >=328){						
				executeRaw(database, "ALTER TABLE `User` ADD COLUMN tipo TEXT;");	
			}
			if(newVersion >=329){						
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN numVisita INTEGER;");	
			}
			if(newVersion >=330){						
				executeRaw(database, "ALTER TABLE `User` ADD COLUMN accessToken TEXT;");	
			}
			if(newVersion >=331){						
				executeRaw(database, "ALTER TABLE `Factura` ADD COLUMN referencia TEXT;");
				executeRaw(database, "ALTER TABLE `Factura` ADD COLUMN estadoTPV TEXT;");
			}
			if(newVersion >=332){						
				executeRaw(database, "ALTER TABLE `LineaMaterialAlmacen` ADD COLUMN stock DOUBLE;");
			}
			if(newVersion >=333){						
				executeRaw(database, "ALTER TABLE `LineaMando` ADD COLUMN codigoArticulo TEXT;");
				executeRaw(database, "ALTER TABLE `LineaMando` ADD COLUMN codigoAlmacen TEXT;");
			}	
			if(newVersion >=334){						
				executeRaw(database, "ALTER TABLE `ChecklistOT` ADD COLUMN horas DOUBLE;");
			}
			if(newVersion >=335){						
				executeRaw(database, "ALTER TABLE 'Factura' ADD COLUMN pagoPorMail INTEGER;");
			}
			if(newVersion >=336){						
				executeRaw(database, "ALTER TABLE `sesion` ADD COLUMN observaciones TEXT;");	
			}
			if(newVersion >=337){
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN codigoPostalAparato TEXT;");
			}
			if(newVersion >=338){
				// The three plantilla tables are ensured before Aparato gets plantillaId and
				// Config gets VerDatosTecnicos. The version 342 step later adds numOT to
				// LineaPlantillaDatosTecnicosParte.
				createTable(connectionSource, LineaPlantillaDatosTecnicos.class);
				createTable(connectionSource, VariableTecnicaAparato.class);
				createTable(connectionSource, LineaPlantillaDatosTecnicosParte.class);

				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN plantillaId TEXT;");
				executeRaw(database, "ALTER TABLE `Config` ADD COLUMN VerDatosTecnicos INTEGER;");
			}
			if(newVersion >=339){
				executeRaw(database, "ALTER TABLE `LineaTrabajoOt` ADD COLUMN codigoOperario TEXT;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN marcaFinalizado INTEGER;");
			}
			if(newVersion >=340){
				createTable(connectionSource, AparatoTecAsgonza.class);
			}
			if(newVersion >=341){
				executeRaw(database, "ALTER TABLE `Sesion` ADD COLUMN nfcReaded INTEGER;");
			}
			if(newVersion >=342){
				executeRaw(database, "ALTER TABLE `material` ADD COLUMN otpci_id INTEGER;");
				executeRaw(database, "ALTER TABLE `foto` ADD COLUMN lineaParteOTPCI_id INTEGER;");
				executeRaw(database, "ALTER TABLE `foto` ADD COLUMN codigo TEXT;");
				executeRaw(database, "ALTER TABLE `foto` ADD COLUMN uniqueId TEXT;");
				executeRaw(database, "ALTER TABLE `LineaPlantillaDatosTecnicosParte` ADD COLUMN numOT TEXT;");
				// The ALTERs above touch only material, foto and LineaPlantillaDatosTecnicosParte,
				// which already exist, so they can run before the OTPCI tables are built. The
				// version 347, 357, 392, 393 and 395 steps alter tables created here and sit below
				// this block.
				createTable(connectionSource, OTPCI.class);
                createTable(connectionSource, LineaParteOTPCI.class);
                createTable(connectionSource, EquipoOTPCIEX.class);
                createTable(connectionSource, EquipoOTPCIBI.class);
                createTable(connectionSource, EquipoOTPCIDT.class);
                createTable(connectionSource, EquipoOTPCIDTINV.class);
                createTable(connectionSource, EquipoOTPCIGA.class);
                createTable(connectionSource, EquipoOTPCIGABOMJOC.class);
                createTable(connectionSource, EquipoOTPCIGADEPAGU.class);	
                createTable(connectionSource, EquipoOTPCIGAGRUELE.class);	
                createTable(connectionSource, EquipoOTPCIGAGRUDIE.class);		
                createTable(connectionSource, Carga.class);	
                createTable(connectionSource, Agente.class);	
			}
			if(newVersion >=343){
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN puntuacion INTEGER;");
			}
			if(newVersion >=344){
				executeRaw(database, "ALTER TABLE `firmaExterna` ADD COLUMN observacionesCalidad TEXT;");
			}
			if(newVersion >=345){
				// ChecklistParte is created on its own step and is also listed in onCreate.
				createTable(connectionSource, ChecklistParte.class);	
			}
			if(newVersion >=346){
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN valSer1 INTEGER;");
				executeRaw(database, "ALTER TABLE `GrupoEngrase` ADD COLUMN valSer1 INTEGER;");
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN valSer1 INTEGER;");
				executeRaw(database, "ALTER TABLE `LineaOt` ADD COLUMN valSer1 INTEGER;");
			}
			if(newVersion >=347){
				executeRaw(database, "ALTER TABLE `EquipoOTPCIDT` ADD COLUMN NumeroEtiqueta TEXT;");
			}
			if(newVersion >=348){
				executeRaw(database, "ALTER TABLE `Factura` ADD COLUMN Observaciones TEXT;");
			}
			if(newVersion >=349) {
				// MotivoParado and MotivoConflictivo are ensured before the motivoParado and
				// observacionesParado columns go to LineaAviso, LineaEngrase and Parte. The
				// version 552 step adds hotelFueraTemporada to MotivoParado.
				createTable(connectionSource, MotivoParado.class);
				createTable(connectionSource, MotivoConflictivo.class);
				executeRaw(database, "ALTER TABLE 'LineaAviso' ADD COLUMN motivoParado TEXT");
				executeRaw(database, "ALTER TABLE 'LineaAviso' ADD COLUMN observacionesParado TEXT");
				executeRaw(database, "ALTER TABLE 'LineaEngrase' ADD COLUMN motivoParado TEXT");
				executeRaw(database, "ALTER TABLE 'LineaEngrase' ADD COLUMN observacionesParado TEXT");
				executeRaw(database, "ALTER TABLE 'Parte' ADD COLUMN motivoParado TEXT");
				executeRaw(database, "ALTER TABLE 'Parte' ADD COLUMN observacionesParado TEXT");
			}
			if (newVersion >= 350) {
				executeRaw(database, "ALTER TABLE `FirmaExterna` ADD COLUMN valSer1 INTEGER;");
			}
			if(newVersion >=351){
				executeRaw(database, "ALTER TABLE `Fichaje` ADD COLUMN cantidad INTEGER;");
			}
			if(newVersion >=352){
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN codigoCliente TEXT;");
				executeRaw(database, "ALTER TABLE `LineaOt` ADD COLUMN fechaLectura TEXT;");
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN observacionesFacturacion TEXT;");
				executeRaw(database, "ALTER TABLE `GrupoEngrase` ADD COLUMN observacionesFacturacion TEXT;");
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN observacionesFacturacion TEXT;");
				executeRaw(database, "ALTER TABLE `LineaOt` ADD COLUMN observacionesFacturacion TEXT;");
				executeRaw(database, "ALTER TABLE `LineaOt` ADD COLUMN pendienteVerificar TEXT;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN materialPedidoRecibido TEXT;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN pendienteVerificar TEXT;");
			}
			if(newVersion >=356){
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN numPedido TEXT;");
				executeRaw(database, "ALTER TABLE `LineaEngrase` ADD COLUMN numPedido TEXT;");
				executeRaw(database, "ALTER TABLE `Factura` ADD COLUMN observacionesFacturacion TEXT;");
			}
			if(newVersion >=357){
				executeRaw(database, "ALTER TABLE `OTPCI` ADD COLUMN ident TEXT;");
			}
			if(newVersion >=358){
				// LineaFaseOT is ensured here. The 368 and 369 steps add tiempoEmpleado,
				// tiempoPerdido and dia to it.
				createTable(connectionSource, LineaFaseOT.class);
			}
			if(newVersion >=359){
				executeRaw(database, "ALTER TABLE `foto` ADD COLUMN entityName TEXT;");
				executeRaw(database, "ALTER TABLE `foto` ADD COLUMN entityId TEXT;");
			}
			if (newVersion >= 360) {
				executeRaw(database, "ALTER TABLE `Gasto` ADD COLUMN cantidad DOUBLE;");
			}
			if (newVersion >= 361) {
				executeRaw(database, "ALTER TABLE `user` ADD COLUMN autonomo INTEGER;");
			}
			if (newVersion >= 362) {
				executeRaw(database, "ALTER TABLE `Gasto` ADD COLUMN km DOUBLE;");
				executeRaw(database, "ALTER TABLE `Gasto` ADD COLUMN matricula TEXT;");
			}
			if (newVersion >= 363) {
				// ResolucionAviso is ensured here. Two blocks keyed on 628 add tipo and
				// procedencia to it, and LineaAviso gains codigoResolucion in the version 365 step
				// and codigoResolucion2 and codigoResolucion3 in the version 372 step.
				createTable(connectionSource, ResolucionAviso.class);
			}
			if(newVersion >=364){
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN fechaLectura TEXT;");
			}	
			if(newVersion >=365){
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN codigoResolucion TEXT;");
			}
			if(newVersion >=366){
				// EfectosAviso and CausasAviso are created together. No later step in this chain
				// alters either of them.
				createTable(connectionSource, EfectosAviso.class);
				createTable(connectionSource, CausasAviso.class);
			}
			if(newVersion >=367){
				executeRaw(database, "ALTER TABLE `FirmaExterna` ADD COLUMN dni TEXT;");
			}
			if(newVersion >=368){
				executeRaw(database, "ALTER TABLE `LineaFaseOT` ADD COLUMN tiempoEmpleado DOUBLE;");
				executeRaw(database, "ALTER TABLE `LineaFaseOT` ADD COLUMN tiempoPerdido DOUBLE;");
			}
			if(newVersion >=369){
				executeRaw(database, "ALTER TABLE `LineaFaseOT` ADD COLUMN dia TEXT;");
			}
			if(newVersion >=370){
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN observacionesRevisionEspecial TEXT;");
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN revisionEspecial INTEGER;");
			}
			if (newVersion >= 371) {
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN ruta TEXT;");
			}
			if(newVersion >=372){
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN codigoResolucion2 TEXT;");
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN codigoResolucion3 TEXT;");
			}
			if (newVersion >= 373) {
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN supervisor TEXT;");
			}
			if (newVersion >= 373) {
				executeRaw(database, "ALTER TABLE `Aviso` ADD COLUMN inspeccion INTEGER;");
			}
			if (newVersion >= 375) {
				executeRaw(database, "ALTER TABLE `Pedido` ADD COLUMN materialEntregado INTEGER;");
			}
			if (newVersion >= 376) {
				executeRaw(database, "ALTER TABLE `Pedido` ADD COLUMN numPedido TEXT;");
			}
			if (newVersion >= 377) {
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN presupuesto INTEGER;");
				executeRaw(database, "ALTER TABLE `LineaEngrase` ADD COLUMN presupuesto INTEGER;");
				executeRaw(database, "ALTER TABLE `LineaOT` ADD COLUMN presupuesto INTEGER;");
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN presupuesto INTEGER;");
			}
			if (newVersion >= 378) {
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN puntuacion INTEGER;");
			}
			if (newVersion >= 379) {
				executeRaw(database, "ALTER TABLE `lineaActa` ADD COLUMN solucionado INTEGER;");
				executeRaw(database, "ALTER TABLE `Acta` ADD COLUMN cuestionarioId TEXT;");
				executeRaw(database, "ALTER TABLE `Acta` ADD COLUMN cuestionarioOpeId TEXT;");
			}
			if (newVersion >= 380) {
				executeRaw(database, "ALTER TABLE `Acta` ADD COLUMN numActa2 TEXT;");
				executeRaw(database, "ALTER TABLE `Acta` ADD COLUMN numAviso TEXT;");
				executeRaw(database, "ALTER TABLE `Acta` ADD COLUMN fechaFirmaOperario2 TEXT;");
			}
			if (newVersion >= 381) {
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN check2 INTEGER;");
			}

			if (newVersion >= 382) {
				executeRaw(database, "ALTER TABLE `Aviso` ADD COLUMN justiTiemAvi TEXT;");
			}
			if (newVersion >= 383) {
				executeRaw(database, "ALTER TABLE `Aviso` ADD COLUMN marcajustiTiemAviTraspasada INTEGER;");
			}
			if(newVersion >=384) {
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN fechaEntregaMateriales TEXT;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN fechaEntrega TEXT;");
			}
			if (newVersion >= 385) {
				// Card and LineaCard are ensured before material and foto gain card_id. card is
				// altered by the 388, 390, 399, 403, 437, 505, 589 and 596 steps, and parte gains
				// cardId in the version 388 step.
				createTable(connectionSource, Card.class);
				createTable(connectionSource, LineaCard.class);

				executeRaw(database, "ALTER TABLE `material` ADD COLUMN card_id INTEGER;");
				executeRaw(database, "ALTER TABLE `foto` ADD COLUMN card_id INTEGER;");
			}
			if (newVersion >= 386) {
				executeRaw(database, "ALTER TABLE `Acta` ADD COLUMN mes INTEGER;");
				executeRaw(database, "ALTER TABLE `Acta` ADD COLUMN eje TEXT;");
			}
			if (newVersion >= 387) {
				executeRaw(database, "ALTER TABLE `lineaengrase` ADD COLUMN facturable INTEGER;");
			}
			if (newVersion >= 388) {
				executeRaw(database, "ALTER TABLE `card` ADD COLUMN asistencia TEXT;");
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN cardId INTEGER;");
			}
			if (newVersion >= 389) {
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN codigoProveedor TEXT;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN nombreProveedor TEXT;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN direccionProveedor TEXT;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN direccion2Proveedor TEXT;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN direccion3Proveedor TEXT;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN cpProveedor TEXT;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN poblacionProveedor TEXT;");
			}

			if (newVersion >= 390) {
				executeRaw(database, "ALTER TABLE `card` ADD COLUMN orden INTEGER;");
			}
			if (newVersion >= 391) {
				// Eficacia, Modelo, Longitud and Marca are created together. The next step adds an
				// Eficacia column to EquipoOTPCIEX, a different table, which this step does not
				// create.
				createTable(connectionSource, Eficacia.class);
				createTable(connectionSource, Modelo.class);
				createTable(connectionSource, Longitud.class);
				createTable(connectionSource, Marca.class);
			}

			if (newVersion >= 392) {
				executeRaw(database, "ALTER TABLE `EquipoOTPCIEX` ADD COLUMN Eficacia TEXT;");
				executeRaw(database, "ALTER TABLE `EquipoOTPCIEX` ADD COLUMN FechaCaducidad TEXT;");
			}
			if (newVersion >= 393) {
				executeRaw(database, "ALTER TABLE `EquipoOTPCIEX` ADD COLUMN Venta INTEGER;");
				executeRaw(database, "ALTER TABLE `EquipoOTPCIEX` ADD COLUMN Cambio INTEGER;");
				executeRaw(database, "ALTER TABLE `EquipoOTPCIEX` ADD COLUMN Revision INTEGER;");

				executeRaw(database, "ALTER TABLE `EquipoOTPCIBI` ADD COLUMN Venta INTEGER;");
				executeRaw(database, "ALTER TABLE `EquipoOTPCIBI` ADD COLUMN Cambio INTEGER;");
				executeRaw(database, "ALTER TABLE `EquipoOTPCIBI` ADD COLUMN Revision INTEGER;");
			}
			if (newVersion >= 394) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN servicio INTEGER;");
			}
			if (newVersion >= 395) {
				executeRaw(database, "ALTER TABLE `EquipoOTPCIBI` ADD COLUMN NumPlaca TEXT;");
				executeRaw(database, "ALTER TABLE `EquipoOTPCIBI` ADD COLUMN Rechazado INTEGER;");
			}
			if (newVersion >= 396) {
				executeRaw(database, "ALTER TABLE `trabajoOperario` ADD COLUMN acta_id INTEGER;");
				executeRaw(database, "ALTER TABLE `acta` ADD COLUMN codigoOperario2 TEXT;");
			}
			if (newVersion >= 397) {
				executeRaw(database, "ALTER TABLE `ChecklistDef` ADD COLUMN tipoPlanning TEXT;");
			}
			if (newVersion >= 398) {
				executeRaw(database, "ALTER TABLE `lineaOT` ADD COLUMN engraseRealizado INTEGER;");
				executeRaw(database, "ALTER TABLE `lineaOT` ADD COLUMN aparatos TEXT;");
			}
			if (newVersion >= 399) {
				executeRaw(database, "ALTER TABLE `card` ADD COLUMN clienteId TEXT;");
			}
			if (newVersion >= 400) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN revmesanu TEXT;");
			}
			if (newVersion >= 401) {
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN observacionesExtinsa TEXT;");
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN observacionesInternasExtinsa TEXT;");
			}
			if (newVersion >= 402) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN garantia INTEGER;");
			}
			if (newVersion >= 403) {
				executeRaw(database, "ALTER TABLE `card` ADD COLUMN usuarioId TEXT;");
			}
			if (newVersion >= 404) {
				executeRaw(database, "ALTER TABLE `acta` ADD COLUMN fechaDesplazamiento TEXT;");
				executeRaw(database, "ALTER TABLE `acta` ADD COLUMN pisoFirmante TEXT;");
				executeRaw(database, "ALTER TABLE `acta` ADD COLUMN emailPDA TEXT;");
				executeRaw(database, "ALTER TABLE `acta` ADD COLUMN incidenciaFirma INTEGER;");
				executeRaw(database, "ALTER TABLE `acta` ADD COLUMN estadoAparato INTEGER;");
			}

			if (newVersion >= 405) {
				executeRaw(database, "ALTER TABLE `acta` ADD COLUMN firmaExterna_id INTEGER;");
			}
			if (newVersion >= 406) {
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN bcn INTEGER;");
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN mensual INTEGER;");
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN trimestral INTEGER;");
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN semestral INTEGER;");
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN anual INTEGER;");
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN fechaProgramada TEXT;");
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN horaProgramada TEXT;");
			}
			if (newVersion >= 407) {
				// Anomalia is created on its own step. parte gains numeroAnomalia in the version
				// 474 step.
				createTable(connectionSource, Anomalia.class);
			}
			if (newVersion >= 408) {
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN llamarQuedar INTEGER;");
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN telLlamar TEXT;");
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN contactoLlamar TEXT;");
			}
			if (newVersion >= 409) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN procedencia TEXT;");
			}
			if (newVersion >= 410) {
				executeRaw(database, "ALTER TABLE `lineaOT` ADD COLUMN cesion INTEGER;");
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN cesion INTEGER;");
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN cesion INTEGER;");
				executeRaw(database, "ALTER TABLE `grupoEngrase` ADD COLUMN cesion INTEGER;");
			}
			if (newVersion >= 411) {
				executeRaw(database, "ALTER TABLE `material` ADD COLUMN referenciaImportacion TEXT;");
			}
			if (newVersion >= 412) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN plus INTEGER;");
			}
			if (newVersion >= 413) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN moroso INTEGER;");
			}
			if (newVersion >= 414) {
				executeRaw(database, "ALTER TABLE `lineaengrase` ADD COLUMN codigoConcepto TEXT;");
				executeRaw(database, "ALTER TABLE `lineaengrase` ADD COLUMN descripcionConcepto TEXT;");
			}
			if (newVersion >= 415) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN proximaFechaAvi TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN proximaFechaEng TEXT;");
			}
			if (newVersion >= 416) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN codigoQr TEXT;");
			}
			if (newVersion >= 417) {
				executeRaw(database, "ALTER TABLE `lineaOT` ADD COLUMN grabada TEXT;");
			}
			if (newVersion >= 418) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN tratoEspecial INTEGER;");
			}
			if (newVersion >= 419) {
				executeRaw(database, "ALTER TABLE `lineaOT` ADD COLUMN enviarPorEmail INTEGER;");
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN enviarPorEmail INTEGER;");
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN enviarPorEmail INTEGER;");
				executeRaw(database, "ALTER TABLE `grupoEngrase` ADD COLUMN enviarPorEmail INTEGER;");
			}
			if (newVersion >= 420) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN checkGSMCliente INTEGER;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN checkPhilbert INTEGER;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN checkRPM INTEGER;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN contratoTelfDescripcion TEXT;");
			}
			if (newVersion >= 421) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN personaContacto TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN telefonoContacto TEXT;");
			}
			if (newVersion >= 422) {
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN codigoConjunto TEXT;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN nombreConjunto TEXT;");
			}
			if (newVersion >= 423) {
				// EquipoOTPCICS joins the OTPCI equipment tables here, later than the group
				// created in the version 342 step.
				createTable(connectionSource, EquipoOTPCICS.class);
			}
			if (newVersion >= 424) {
				// Llamada is created on its own step and is listed in onCreate as well.
				createTable(connectionSource, Llamada.class);
			}
			if (newVersion >= 425) {
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN fechaLectura TEXT;");
			}
			if (newVersion >= 426) {
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN horasMaquina INTEGER;");
			}
			if (newVersion >= 427) {
				// Auditoria is ensured here; Presencia follows in the next step. Both are read
				// through their own getters.
				createTable(connectionSource, Auditoria.class);
			}
			if (newVersion >= 428) {
				createTable(connectionSource, Presencia.class);
			}
			if (newVersion >= 429) {
				executeRaw(database, "ALTER TABLE `Concepto` ADD COLUMN precio DOUBLE;");
			}
			if (newVersion >= 430) {
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN tipoOt TEXT;");
			}
			if (newVersion >= 431) {
				executeRaw(database, "ALTER TABLE `Articulo` ADD COLUMN negocio TEXT;");
				executeRaw(database, "ALTER TABLE `Articulo` ADD COLUMN subNegocio TEXT;");
			}
			if (newVersion >= 432) {
				executeRaw(database, "ALTER TABLE `LineaOT` ADD COLUMN horasFuncionamiento DOUBLE;");
			}
			if (newVersion >= 433) {
				executeRaw(database, "ALTER TABLE `Acta` ADD COLUMN segundaVisita INTEGER;");
			}
			if (newVersion >= 434) {
				executeRaw(database, "ALTER TABLE `Acta` ADD COLUMN requiereAtencion INTEGER;");
			}
			if (newVersion >= 436) {
				// LineaRevision is created on its own step. Its DAO field and getter start with an
				// upper-case L.
				createTable(connectionSource, LineaRevision.class);
			}
			if (newVersion >= 437) {
				executeRaw(database, "ALTER TABLE `card` ADD COLUMN domicilio TEXT;");
				executeRaw(database, "ALTER TABLE `card` ADD COLUMN poblacion TEXT;");
			}
			if (newVersion >= 438) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN observacionesPDA TEXT;");
			}
			if (newVersion >= 439) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN sinContrato TEXT;");
			}
			if (newVersion >= 440) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN localizacion TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN fechaProximaInspeccion TEXT;");
			}
			if (newVersion >= 441) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN telPersonaContacto TEXT;");
			}
			if (newVersion >= 442) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN prioritario INTEGER;");
			}
			if (newVersion >= 443) {
				executeRaw(database, "ALTER TABLE `articulo` ADD COLUMN referenciaFabricante TEXT;");
			}
			if (newVersion >= 444) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN vandalismo INTEGER");
			}
			if (newVersion >= 445) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN impagado INTEGER;");
			}
			if (newVersion >= 446) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN festivoNormal  INTEGER;");
			}
			if (newVersion >= 447) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN codigoOperarioCreacion  TEXT;");
			}
			if (newVersion >= 448) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN fechaUltimaInspeccion  TEXT;");
			}
			if (newVersion >= 449) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN color  TEXT;");
			}
			if (newVersion >= 450) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN tipoCliente  TEXT;");
			}
			if (newVersion >= 451) {
				// INT, like INTEGER and SMALLINT, gives INTEGER affinity. The doubled space before
				// the type name is ignored by the SQL parser.
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN clientePrioritario  INT;");
			}
			if (newVersion >= 452) {
				executeRaw(database, "ALTER TABLE `sesion` ADD COLUMN KmsFin  DOUBLE;");
			}
			if (newVersion >= 453) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN codFrecuenciaMantenimiento  TEXT;");
			}
			if (newVersion >= 454) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN obsAnomalias  TEXT;");
			}
			if (newVersion >= 455) {
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN numeroOT TEXT;");
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN numeroOT TEXT;");
			}
			if (newVersion >= 456) {
				executeRaw(database, "ALTER TABLE `lineaEngrase` ADD COLUMN numeroOT  TEXT;");
			}
			if (newVersion >= 457) {
				executeRaw(database, "ALTER TABLE `foto` ADD COLUMN imprimirFoto  INT;");
			}
			if (newVersion >= 458) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN formaCobro  TEXT;");
			}
			if (newVersion >= 459) {
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN formaCobro  TEXT;");
			}
			if (newVersion >= 460) {
				executeRaw(database, "ALTER TABLE `ordenTrabajo` ADD COLUMN importePagoFijo  DOUBLE;");
				executeRaw(database, "ALTER TABLE `ordenTrabajo` ADD COLUMN pagoFijo  INT;");
			}
			if (newVersion >= 461) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN tipoRevision  TEXT;");
			}
			if (newVersion >= 462) {
				executeRaw(database, "ALTER TABLE `recordatorio` ADD COLUMN marcaje  TEXT;");
			}
			if (newVersion >= 463) {
				executeRaw(database, "ALTER TABLE `lineaOT` ADD COLUMN formaCobro  TEXT;");
				executeRaw(database, "ALTER TABLE `grupoEngrase` ADD COLUMN formaCobro  TEXT;");
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN formaCobro  TEXT;");
			}
			if (newVersion >= 464) {
				executeRaw(database, "ALTER TABLE `lineaOT` ADD COLUMN horasFacturableDesplazamiento  DOUBLE;");
				executeRaw(database, "ALTER TABLE `lineaOT` ADD COLUMN horasFacturableTrabajo  DOUBLE;");

				executeRaw(database, "ALTER TABLE `grupoEngrase` ADD COLUMN horasFuncionamiento  DOUBLE;");
				executeRaw(database, "ALTER TABLE `grupoEngrase` ADD COLUMN horasFacturableDesplazamiento  DOUBLE;");
				executeRaw(database, "ALTER TABLE `grupoEngrase` ADD COLUMN horasFacturableTrabajo  DOUBLE;");
			}

			if (newVersion >= 465) {
				executeRaw(database, "ALTER TABLE `recordatorio` ADD COLUMN accionComercial  INTEGER;");
			}
			if (newVersion >= 466) {
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN falloAveria TEXT");
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN accionResolucion TEXT");
			}
			if (newVersion >= 467) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN posicion TEXT");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN contrato TEXT");
			}
			if (newVersion >= 468) {
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN pausado  INTEGER;");
				executeRaw(database, "ALTER TABLE `material` ADD COLUMN avisoFavi_id INTEGER;");
			}
			if (newVersion >= 469) {
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN numBastidor  TEXT;");
			}
			if (newVersion >= 470) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN pausado  INTEGER;");
				executeRaw(database, "ALTER TABLE `ordenTrabajo` ADD COLUMN pausado  INTEGER;");
			}
			if (newVersion >= 471) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN tipoDescripcion  TEXT;");
			}
			if (newVersion >= 472) {
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN horasFuncionamiento  DOUBLE;");
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN horasFacturableDesplazamiento  DOUBLE;");
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN horasFacturableTrabajo  DOUBLE;");
			}
			if (newVersion >= 473) {
				executeRaw(database, "ALTER TABLE `lineaEngrase` ADD COLUMN horasFuncionamiento  DOUBLE;");
				executeRaw(database, "ALTER TABLE `lineaEngrase` ADD COLUMN horasFacturableDesplazamiento  DOUBLE;");
				executeRaw(database, "ALTER TABLE `lineaEngrase` ADD COLUMN horasFacturableTrabajo  DOUBLE;");
			}
			if (newVersion >= 474) {
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN numeroAnomalia  TEXT;");
			}
			if (newVersion >= 475) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN notas TEXT;");
			}
			if (newVersion >= 476) {
				executeRaw(database, "ALTER TABLE `lineaOT` ADD COLUMN pausado  INTEGER;");
			}
			if (newVersion >= 477) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN mailCliente  TEXT;");
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN cif  TEXT;");
			}
			if (newVersion >= 478) {
				// LineaAveria is created on its own step, long after Averia, which dates from the
				// version 42 step.
				createTable(connectionSource, LineaAveria.class);
			}
			if (newVersion >= 479) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN fotosObligatorias  INTEGER;");
			}
			if (newVersion >= 480) {
				executeRaw(database, "ALTER TABLE `contacto` ADD COLUMN telefono3 TEXT;");
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN noSeguroAparato  INTEGER;");
			}
			if (newVersion >= 481) {
				executeRaw(database, "ALTER TABLE `lineaot` ADD COLUMN tipoHora  INTEGER;");
			}
			if (newVersion >= 483) {
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN codigoAparatoAnterior TEXT;");
				executeRaw(database, "ALTER TABLE `checklist` ADD COLUMN idDorderel INTEGER;");
			}
			if (newVersion >= 484) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN nombreZona TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN cicloMantenimiento TEXT;");
			}
			if (newVersion >= 485) {
				executeRaw(database, "ALTER TABLE `Sesion` ADD COLUMN codigoOperario2 TEXT;");
				executeRaw(database, "ALTER TABLE `Sesion` ADD COLUMN idRel TEXT;");
			}
			if (newVersion >= 486) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN sa24H INTEGER;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN servicio2030 INTEGER;");
			}
			if (newVersion >= 487) {
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN numFotos INTEGER;");
				executeRaw(database, "ALTER TABLE `LineaEngrase` ADD COLUMN numFotos INTEGER;");
				executeRaw(database, "ALTER TABLE `LineaOT` ADD COLUMN numFotos INTEGER;");
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN numFotos INTEGER;");
			}
			if (newVersion >= 488) {
				// AparatoTecLazaro is ensured here. The version 490 step adds two columns to it.
				createTable(connectionSource, AparatoTecLazaro.class);
			}
			if (newVersion >= 489) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN tipoAparato2 TEXT;");
			}
			if (newVersion >= 490) {
				executeRaw(database, "ALTER TABLE `AparatoTecLazaro` ADD COLUMN A_FECCCL  TEXT;");
				executeRaw(database, "ALTER TABLE `AparatoTecLazaro` ADD COLUMN A_FECCC  TEXT;");
			}
			if (newVersion >= 491) {
				// EmpresaEC is created on its own step. Empresa, a separate table, dates from the
				// version 43 step.
				createTable(connectionSource, EmpresaEC.class);
			}
			if (newVersion >= 492) {
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN cambioPila  INTEGER;");
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN mesCamPila  TEXT;");
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN tipoPila  TEXT;");
			}
			if (newVersion >= 493) {
				executeRaw(database, "ALTER TABLE `LineaEngrase` ADD COLUMN numPilasCamb  INTEGER;");
			}
			if (newVersion >= 494) {
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN marcaInicioTraspasada INTEGER;");
			}
			if (newVersion >= 495) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN referenciaAviso TEXT;");
			}
			if (newVersion >= 496) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN apaRep INTEGER;");
			}

			if (newVersion >= 497) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN otAssaAbloy TEXT;");
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN otAssAbloy TEXT;");
			}
			if (newVersion >= 498) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN reparacion24h TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN importeRep24h DOUBLE;");

			}
			if (newVersion >= 499) {
				executeRaw(database, "ALTER TABLE `Engrase` ADD COLUMN fechaNotificacionPlanificado TEXT;");
				executeRaw(database, "ALTER TABLE `Engrase` ADD COLUMN fechaNotificacionPlanificadoRepetitiva TEXT;");
			}
			if (newVersion >= 500) {
				executeRaw(database, "ALTER TABLE `Engrase` ADD COLUMN descripcionCampaña TEXT;");
				executeRaw(database, "ALTER TABLE `Engrase` ADD COLUMN fotoObligatoriaCampaña INTEGER;");
			}
			if (newVersion >= 501) {
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN marcaje3 TEXT;");
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN tipoMarcaje3 TEXT;");
			}
			if (newVersion >= 502) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN codigoModelo TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN modeloDescripcion TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN telefonoAparato TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN movil TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN formaPagoCodigo TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN formaPagoDescripcion TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN remesaCodigo TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN remesaDescripcion TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN recordatorioAparato TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN importeMantenimiento DOUBLE;");
			}
			if (newVersion >= 503) {
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN modeloCodigoOT TEXT;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN modeloDescripcionOT TEXT;");
			}
			if (newVersion >= 504) {
				executeRaw(database, "ALTER TABLE `Recordatorio` ADD COLUMN urgente INTEGER;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN fechaMaxima TEXT;");
			}
			if (newVersion >= 505) {
				executeRaw(database, "ALTER TABLE `card` ADD COLUMN PersonaContacto TEXT;");
				executeRaw(database, "ALTER TABLE `card` ADD COLUMN TelefonoContacto TEXT;");
			}
			if (newVersion >= 506) {
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN PersonaContacto TEXT;");
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN TelefonoContacto TEXT;");
			}
			if (newVersion >= 507) {
				// FrecuenciaMantenimiento is ensured in the same step that adds
				// mantenimientoObligatorio to aparato.
				createTable(connectionSource, FrecuenciaMantenimiento.class);
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN mantenimientoObligatorio INTEGER;");
			}
			if (newVersion >= 508) {
				executeRaw(database, "ALTER TABLE `articulo` ADD COLUMN stock DOUBLE;");
				executeRaw(database, "ALTER TABLE `articulo` ADD COLUMN stockMax DOUBLE;");
			}
			if (newVersion >= 509) {
				executeRaw(database, "ALTER TABLE `Sesion` ADD COLUMN NumHoras DOUBLE;");
				executeRaw(database, "ALTER TABLE `Sesion` ADD COLUMN NumHorasExtras DOUBLE;");
				executeRaw(database, "ALTER TABLE `Sesion` ADD COLUMN HoraFinT DOUBLE;");
				executeRaw(database, "ALTER TABLE `Sesion` ADD COLUMN HoraInicioT DOUBLE;");
				executeRaw(database, "ALTER TABLE `Sesion` ADD COLUMN HoraFinM DOUBLE;");
				executeRaw(database, "ALTER TABLE `Sesion` ADD COLUMN HoraInicioM DOUBLE;");
				executeRaw(database, "ALTER TABLE `Sesion` ADD COLUMN Guardia INTEGER;");
				executeRaw(database, "ALTER TABLE `Sesion` ADD COLUMN HoraManual INTEGER;");
				executeRaw(database, "ALTER TABLE `Sesion` ADD COLUMN Vehiculo TEXT;");
				executeRaw(database, "ALTER TABLE `Sesion` ADD COLUMN Validado INTEGER;");
			}
			if (newVersion >= 510) {
				executeRaw(database, "ALTER TABLE `Sesion` ADD COLUMN FechaFirmaOperario TEXT;");
			}
			if(newVersion >=511){
				executeRaw(database, "ALTER TABLE `Factura` ADD COLUMN tipoAviso TEXT;");
				executeRaw(database, "ALTER TABLE `Factura` ADD COLUMN importeRescate DOUBLE;");
				executeRaw(database, "ALTER TABLE `Factura` ADD COLUMN facturarRescate INTEGER;");
			}
			if(newVersion >=512){
				executeRaw(database, "ALTER TABLE `Zona` ADD COLUMN codigoDelegacion TEXT;");
				executeRaw(database, "ALTER TABLE `Zona` ADD COLUMN tipo TEXT;");
			}
			if(newVersion >=513){
				executeRaw(database, "ALTER TABLE `User` ADD COLUMN codigoZona TEXT;");
			}
			if(newVersion >=514){
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN cotizacion TEXT;");
				executeRaw(database, "ALTER TABLE `GrupoEngrase` ADD COLUMN cotizacion TEXT;");
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN cotizacion TEXT;");

				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN fotosObligatorio INTEGER;");
			}
			if(newVersion >=515){
				// Presupuesto first appears here. The version 632 step adds the C_ columns and
				// fechaTraspaso plus an index on C_ID, the version 633 step adds presupuesto_id to
				// foto, and the version 634 step adds mandarPorEmail.
				createTable(connectionSource, Presupuesto.class);
			}
			if(newVersion >=516){
				executeRaw(database, "ALTER TABLE `SolicitudPresupuesto` ADD COLUMN nombreContacto TEXT;");
				executeRaw(database, "ALTER TABLE `SolicitudPresupuesto` ADD COLUMN datoContacto TEXT;");
			}
			if(newVersion >=517){
				executeRaw(database, "ALTER TABLE `Checklist` ADD COLUMN NecRep INTEGER;");
				executeRaw(database, "ALTER TABLE `Checklist` ADD COLUMN Reparado INTEGER;");
				executeRaw(database, "ALTER TABLE `Checklist` ADD COLUMN Observar INTEGER;");
				executeRaw(database, "ALTER TABLE `Checklist` ADD COLUMN NoExis INTEGER;");
				executeRaw(database, "ALTER TABLE `Checklist` ADD COLUMN Lubricado INTEGER;");
			}
			if(newVersion >=518){
				executeRaw(database,"ALTER TABLE `LineaTrabajoOT` ADD COLUMN numLinea TEXT;");
			}
			if(newVersion >=519){
				executeRaw(database, "ALTER TABLE `Acta` ADD COLUMN pda INTEGER;");
			}
			if(newVersion >=522){
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN numSerie TEXT;");
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN horasFuncionamiento DOUBLE;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN presidente TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN pisoPresidente TEXT;");
			}
			if(newVersion >=523){
				executeRaw(database, "ALTER TABLE `Recordatorio` ADD COLUMN otNum TEXT;");
				executeRaw(database, "ALTER TABLE `Recordatorio` ADD COLUMN presNum TEXT;");
			}
			if(newVersion >=524){
				executeRaw(database, "ALTER TABLE `Foto` ADD COLUMN recuperar INTEGER;");
			}
			if(newVersion >=525){
				executeRaw(database, "ALTER TABLE `Acta` ADD COLUMN fechaSegundaInspeccion TEXT;");
			}
			if(newVersion >=526){
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN tipoDescripcion TEXT;");
			}
			if(newVersion >=528){
				executeRaw(database,"ALTER TABLE `Concepto` ADD COLUMN km INTEGER;");
				executeRaw(database,"ALTER TABLE `Gasto` ADD COLUMN formaPago TEXT;");
				executeRaw(database,"ALTER TABLE `Aparato` ADD COLUMN TipoRevisionOT TEXT;");
			}
			if(newVersion >=529){
				executeRaw(database, "ALTER TABLE `Checklist` ADD COLUMN lineaOT_id TEXT;");
			}
			if(newVersion >=530){
				executeRaw(database, "ALTER TABLE `User` ADD COLUMN codDepartamento TEXT;");
			}
			if(newVersion >=531){
				executeRaw(database,"ALTER TABLE `Aparato` ADD COLUMN escalera TEXT;");
			}
			if(newVersion >=532){
				executeRaw(database,"ALTER TABLE `LineaOt` ADD COLUMN enviarPorEmailCliente INTEGER;");
				executeRaw(database,"ALTER TABLE `LineaOt` ADD COLUMN enviarPorEmailComercial INTEGER;");
			}
			if(newVersion >=533){
				executeRaw(database,"ALTER TABLE `Sesion` ADD COLUMN HoraMant DOUBLE;");
				executeRaw(database,"ALTER TABLE `Sesion` ADD COLUMN HoraAviso DOUBLE;");
				executeRaw(database,"ALTER TABLE `Sesion` ADD COLUMN HoraRFac DOUBLE;");
				executeRaw(database,"ALTER TABLE `Sesion` ADD COLUMN HoraRnoFac DOUBLE;");
				executeRaw(database,"ALTER TABLE `Sesion` ADD COLUMN HoraDiver DOUBLE;");
				executeRaw(database,"ALTER TABLE `Sesion` ADD COLUMN HoraGuardia DOUBLE;");
				executeRaw(database,"ALTER TABLE `Sesion` ADD COLUMN HoraAbsent DOUBLE;");
				executeRaw(database,"ALTER TABLE `Sesion` ADD COLUMN MotivoDiver TEXT;");
				executeRaw(database,"ALTER TABLE `Sesion` ADD COLUMN MotivoAbsent TEXT;");
			}
			if(newVersion >=534){
				// TipoAparato is ensured before four contact columns are added to Aparato in the
				// same step.
				createTable(connectionSource,TipoAparato.class);
				executeRaw(database,"ALTER TABLE `Aparato` ADD COLUMN telPresidente TEXT;");
				executeRaw(database,"ALTER TABLE `Aparato` ADD COLUMN emailPresidente TEXT;");
				executeRaw(database,"ALTER TABLE `Aparato` ADD COLUMN llaves TEXT;");
				executeRaw(database,"ALTER TABLE `Aparato` ADD COLUMN telCabina TEXT;");
			}	
			if(newVersion >=535){
				executeRaw(database,"ALTER TABLE `aviso` ADD COLUMN tipoAviso2 TEXT;");
			}
			if(newVersion >=536) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN observacionesEngraseAnterior TEXT;");
			}
			if(newVersion >=537) {
				// Documento is created on its own step. It is read through getDocumentosDao.
				createTable(connectionSource, Documento.class);
			}
			if(newVersion >=538) {
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN tipoVisita TEXT;");
			}
			if(newVersion >=539) {
				// Motivo is created on its own step. It is read through getMotivoDao.
				createTable(connectionSource, Motivo.class);
			}
			if(newVersion >=540) {
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN noFacturarDesplazamiento INTEGER;");
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN noFacturarDesplazamiento INTEGER;");
			}	
			if(newVersion >=541) {
				executeRaw(database, "ALTER TABLE `LineaOt` ADD COLUMN indebido INTEGER;");
				executeRaw(database, "ALTER TABLE `LineaOt` ADD COLUMN normal INTEGER;");
				
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN indebido INTEGER;");
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN normal INTEGER;");
				
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN indebido INTEGER;");
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN normal INTEGER;");
			}	
			if(newVersion >=542) {
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN fechaAsignacion TEXT;");
			}
			if (newVersion >= 544) {
				executeRaw(database, "ALTER TABLE `MovimientoStock` ADD COLUMN codigoAparato TEXT;");
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN primeraVisita INTEGER;");
			}
			if(newVersion >=549) {
				// Departamento is ensured here, together with codigoDepartamento on recordatorio.
				// The 550 and 630 steps add the same column name to LineaAviso, LineaEngrase,
				// Parte and LineaOT.
				createTable(connectionSource, Departamento.class);

				executeRaw(database, "ALTER TABLE `recordatorio` ADD COLUMN codigoDepartamento TEXT;");
				executeRaw(database, "ALTER TABLE `RegistroOperario` ADD COLUMN fechaInicioTrabajo TEXT;");
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN preferencial INT;");
			}
			if(newVersion >=550) {
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN codigoDepartamento TEXT;");
				executeRaw(database, "ALTER TABLE `LineaEngrase` ADD COLUMN codigoDepartamento TEXT;");
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN codigoDepartamento TEXT;");

				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN estado TEXT;");
				executeRaw(database, "ALTER TABLE `LineaEngrase` ADD COLUMN estado TEXT;");
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN estado TEXT;");
			}
			if(newVersion >=551) {
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN urgente INTEGER;");
				executeRaw(database, "ALTER TABLE `LineaEngrase` ADD COLUMN urgente INTEGER;");
				executeRaw(database, "ALTER TABLE `LineaOT` ADD COLUMN urgente INTEGER;");

				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN porFacturar INTEGER;");
				executeRaw(database, "ALTER TABLE `LineaEngrase` ADD COLUMN porFacturar INTEGER;");
				executeRaw(database, "ALTER TABLE `LineaOT` ADD COLUMN porFacturar INTEGER;");

			}
			if(newVersion >=552) {
				executeRaw(database, "ALTER TABLE `MotivoParado` ADD COLUMN hotelFueraTemporada INTEGER;");
			}
			if(newVersion >=553) {
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN materialesIncidencia TEXT;");
				executeRaw(database, "ALTER TABLE `LineaEngrase` ADD COLUMN materialesIncidencia TEXT;");
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN materialesIncidencia TEXT;");
				
			}
			if(newVersion >=554) {
				executeRaw(database, "ALTER TABLE `Acta` ADD COLUMN fechaRealizacionSegundaInspeccion TEXT;");			
				executeRaw(database, "ALTER TABLE `Acta` ADD COLUMN fechaPlanningSegundaInspeccion TEXT;");
				executeRaw(database, "ALTER TABLE `Acta` ADD COLUMN operarioSegundaInspeccion TEXT;");				
			}
			if(newVersion >=555) {
				executeRaw(database, "ALTER TABLE `Material` ADD COLUMN ubicacion TEXT;");
			}
			if(newVersion >=556) {
				executeRaw(database, "ALTER TABLE `User` ADD COLUMN inventario INTEGER;");
			}

			if(newVersion >= 558) {
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN servicio21Horas TEXT;");
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN servicio22Horas TEXT;");
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN servicioGsm TEXT;");
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN servicio24hReparacion TEXT;");
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN servicio24hRescate TEXT;");
			}

			if(newVersion >= 559) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN reincidente INT;");

			}

			if(newVersion >= 560) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN tipoEquipo INT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN marca TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN modelo TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN idPhilippe TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN configId TEXT;");
			}
			if(newVersion >= 561) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN urgente INTEGER;");
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN horaPrevAsistencia TEXT;");
			}
			if(newVersion >= 562) {
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN garantia INTEGER;");
			}
			if(newVersion >= 563) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN codigoUsuario TEXT;");
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN nombreUsuario TEXT;");
			}
			if(newVersion >= 564) {
				executeRaw(database, "ALTER TABLE `LineaEngrase` ADD COLUMN soloVisita INTEGER;");
			}
			if(newVersion >= 565) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN telefonoContactoCliente TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN st24h INTEGER;");
			}
			if(newVersion >= 566) {
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN fechaGeneracion TEXT;");
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN observacionEngraseMitopu TEXT;");
			}
			if(newVersion >= 567) {
				executeRaw(database, "ALTER TABLE `acta` ADD COLUMN idFPDA INTEGER;");
			}
			if(newVersion >= 568) {
				executeRaw(database, "ALTER TABLE `ordentrabajo` ADD COLUMN tipoPlanning TEXT;");
			}
			if(newVersion >= 569) {
				executeRaw(database, "ALTER TABLE `fichaje` ADD COLUMN fechaInicioRango TEXT;");
				executeRaw(database, "ALTER TABLE `fichaje` ADD COLUMN fechaFinRango TEXT;");
			}
			if(newVersion >= 570) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN fechaAsistencia TEXT;");
				executeRaw(database, "ALTER TABLE `ordentrabajo` ADD COLUMN fechaAsignacion TEXT;");
			}
			if(newVersion >= 571) {
				executeRaw(database, "ALTER TABLE `lineaOT` ADD COLUMN estadoPuerta INTEGER;");
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN observacionEngrase TEXT;");
			}
			if(newVersion >= 572) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN codigoEmplazamiento TEXT;");
				executeRaw(database, "ALTER TABLE `ordenTrabajo` ADD COLUMN ejercicioMantenimiento TEXT;");
				executeRaw(database, "ALTER TABLE `ordenTrabajo` ADD COLUMN mesMantenimiento TEXT;");
			}
			if(newVersion>=573){
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN modeloTelefono TEXT;");
			}
			if(newVersion>=574){
				executeRaw(database, "ALTER TABLE `articulo` ADD COLUMN texto TEXT;");
			}
			if(newVersion>=575){
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN pausado TEXT;");
				executeRaw(database, "ALTER TABLE `ordenTrabajo` ADD COLUMN caso TEXT;");
				executeRaw(database, "ALTER TABLE `ordenTrabajo` ADD COLUMN numSolicitud TEXT;");
				executeRaw(database, "ALTER TABLE `ordenTrabajo` ADD COLUMN wo TEXT;");
			}
			if(newVersion>=576){
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN status TEXT;");
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN situacionContrato TEXT;");
			}
			if(newVersion>=576){
				executeRaw(database, "ALTER TABLE `LineaOT` ADD COLUMN fechaFinDesplazamiento TEXT;");
				executeRaw(database, "ALTER TABLE `LineaOT` ADD COLUMN fechaInicioDesplazamiento2 TEXT;");
				executeRaw(database, "ALTER TABLE `LineaOT` ADD COLUMN fechaFinDesplazamiento2 TEXT;");
				executeRaw(database, "ALTER TABLE `LineaOT` ADD COLUMN horasFacturableDesplazamiento2 DOUBLE;");
				executeRaw(database, "ALTER TABLE `LineaOT` ADD COLUMN firmaAplicacionPhillips INTEGER;");
			}
			if(newVersion >= 577){
				executeRaw(database, "ALTER TABLE `LineaTrabajoOT` ADD COLUMN tiempoPrevisto DOUBLE;");
			}
			if(newVersion >= 578){
				executeRaw(database, "ALTER TABLE `ordenTrabajo` ADD COLUMN afectaCadenaDosimetrica INTEGER;");
				executeRaw(database, "ALTER TABLE `ordenTrabajo` ADD COLUMN firmaAplicacionPhillips INTEGER;");
			}
			if(newVersion >= 579){
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN tiempoMantenimiento TEXT;");
			}
			if(newVersion >= 580){
				executeRaw(database, "ALTER TABLE `lineaEngrase` ADD COLUMN pagadoEfectivo INTEGER;");
			}
			if(newVersion >= 581){
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN orden TEXT;");
			}
			if(newVersion >= 582){
				executeRaw(database, "ALTER TABLE `lineaaviso` ADD COLUMN estadoAparatoDespues TEXT;");
				executeRaw(database, "ALTER TABLE `lineaaviso` ADD COLUMN estadoAparatoAntes TEXT;");
			}
			if(newVersion >= 583){
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN salidaNocturna INTEGER;");
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN salidaNormal INTEGER;");
			}
			if(newVersion >= 584){
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN contratado INTEGER;");
				executeRaw(database, "ALTER TABLE `lineaEngrase` ADD COLUMN presupuestoObs TEXT;");
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN presupuestoObs TEXT;");
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN presupuestoObs TEXT;");
				executeRaw(database, "ALTER TABLE `lineaot` ADD COLUMN presupuestoObs TEXT;");
			}
			if(newVersion >= 585){
				executeRaw(database, "ALTER TABLE `engrase` ADD COLUMN codigoVisita TEXT;");
				executeRaw(database, "ALTER TABLE `ChecklistDef` ADD COLUMN codigoVisita TEXT;");
			}
			if(newVersion >= 586){
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN numeroVisita TEXT;");
			}
			if(newVersion >= 587){
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN fechaFinEdit TEXT;");
				executeRaw(database, "ALTER TABLE `grupoEngrase` ADD COLUMN fechaFinEdit TEXT;");
				executeRaw(database, "ALTER TABLE `Engrase` ADD COLUMN obsNoRealizable TEXT;");
				executeRaw(database, "ALTER TABLE `Engrase` ADD COLUMN noRealizable INTEGER;");
				executeRaw(database, "ALTER TABLE `Engrase` ADD COLUMN numot TEXT;");
				executeRaw(database, "ALTER TABLE `Engrase` ADD COLUMN negot TEXT;");
				// Gives old Engrase rows noRealizable 0 once the column exists. The matching pair
				// a few statements down does the same for grupoEngrase. Rows that already hold a
				// value are left alone on this and every later upgrade.
				executeRaw(database, "UPDATE `Engrase` SET noRealizable = 0 WHERE noRealizable IS NULL");

				executeRaw(database, "ALTER TABLE `grupoEngrase` ADD COLUMN obsNoRealizable TEXT;");
				executeRaw(database, "ALTER TABLE `grupoEngrase` ADD COLUMN noRealizable INTEGER;");
				executeRaw(database, "UPDATE `grupoEngrase` SET noRealizable = 0 WHERE noRealizable IS NULL");
			}
			if (newVersion>=588) {
				executeRaw(database, "ALTER TABLE `lineaEngrase` ADD COLUMN latParte DOUBLE;");
				executeRaw(database, "ALTER TABLE `lineaEngrase` ADD COLUMN longParte DOUBLE;");

				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN latParte DOUBLE;");
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN longParte DOUBLE;");

				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN latParte DOUBLE;");
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN longParte DOUBLE;");
			}
			if (newVersion >= 589) {
				executeRaw(database, "ALTER TABLE `Checklist` ADD COLUMN valor INTEGER;");
				executeRaw(database, "ALTER TABLE `Card` ADD COLUMN Duracion DOUBLE;");
			}
			if (newVersion >= 590) {
				executeRaw(database, "ALTER TABLE `LineaTrabajoOT` ADD COLUMN finalizadoenServicio INTEGER;");
			}
			if (newVersion >= 591) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN localCle TEXT;");
			}
			if (newVersion >= 592) {
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN noFacturarKm INTEGER;");
			}
			if (newVersion >= 593) {
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN marca TEXT;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN modelo TEXT;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN tipoAparato TEXT;");
			}
			if (newVersion >= 594) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN actaEca INTEGER;");
			}
			if (newVersion >= 595) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN inspeccionSolicitada INTEGER;");
			}
			if (newVersion >= 596) {
				executeRaw(database, "ALTER TABLE `Card` ADD COLUMN PendienteTraspaso INTEGER;");
				executeRaw(database, "ALTER TABLE `Card` ADD COLUMN Solucion TEXT;");

				executeRaw(database, "ALTER TABLE `acta` ADD COLUMN codigoOca TEXT;");
				executeRaw(database, "ALTER TABLE `acta` ADD COLUMN fechaMarcaje TEXT;");
				executeRaw(database, "ALTER TABLE `acta` ADD COLUMN fechaInicioActa TEXT;");

				executeRaw(database, "ALTER TABLE `contacto` ADD COLUMN codigoOca TEXT;");
			}
			if (newVersion >= 597) {
				executeRaw(database, "ALTER TABLE `EquipoOTPCIEX` ADD COLUMN CartelExtintor INTEGER;");
			}
			if (newVersion >= 598) {
				executeRaw(database, "ALTER TABLE `aparato` ADD COLUMN edificio TEXT;");
			}
			if (newVersion >= 599) {
				executeRaw(database, "ALTER TABLE `MovimientoStock` ADD COLUMN tipoMovimiento TEXT;");
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN obsLlaves TEXT;");
				executeRaw(database, "ALTER TABLE `lineaEngrase` ADD COLUMN obsLlaves TEXT;");
				executeRaw(database, "ALTER TABLE `stock` ADD COLUMN stockmin DOUBLE;");
			}
			if (newVersion >= 600) {
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN control INTEGER;");
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN notas INTEGER;");
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN engrasador INTEGER;");
				executeRaw(database, "ALTER TABLE `aviso` ADD COLUMN otr INTEGER;");

				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN tipoPlaning TEXT;");
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN ordenMantenimiento TEXT;");
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN plantillaTecnicaNoModificable INTEGER;");

				executeRaw(database, "ALTER TABLE `recordatorio` ADD COLUMN procedencia  TEXT;");

				executeRaw(database, "ALTER TABLE `material` ADD COLUMN recordatorio_id INTEGER;");
				executeRaw(database, "ALTER TABLE `material` ADD COLUMN recordlocal INTEGER;");

				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN llamarQuedar INTEGER;");
				// Existing Aparato rows get llamarQuedar 0 right after the column is added, so
				// they read 0 rather than NULL. Any later row with NULL is set to 0 on the next
				// upgrade.
				executeRaw(database, "UPDATE `Aparato` SET llamarQuedar = 0 WHERE llamarQuedar IS NULL");
			}
			if (newVersion >= 601) {
				executeRaw(database, "ALTER TABLE `Foto` ADD COLUMN tipoLlaves TEXT;");
			}
			if (newVersion >= 602) {
				executeRaw(database, "ALTER TABLE `MovimientoStock` ADD COLUMN codigoOperario2 TEXT;");
			}
			if (newVersion >= 603) {
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN codigoVisita TEXT;");
			}
			if (newVersion >= 604) {
				executeRaw(database, "ALTER TABLE `MovimientoStock` ADD COLUMN codigoOperarioSupervisa TEXT;");
				executeRaw(database, "ALTER TABLE `material` ADD COLUMN reparacion INTEGER;");
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN reparacionPendiente INTEGER;");
			}
			if (newVersion >= 605) {
				executeRaw(database, "ALTER TABLE `User` ADD COLUMN preparaMaterial INTEGER;");
			}
			if (newVersion >= 606) {
				executeRaw(database, "ALTER TABLE `Articulo` ADD COLUMN isHerramienta INTEGER;");
			}
			if (newVersion >= 607) {
				executeRaw(database, "ALTER TABLE `Material` ADD COLUMN numHoras INTEGER;");
			}
			if (newVersion >= 608) {
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN codigoEmpresa TEXT;");
			}
			if (newVersion >= 609) {
				executeRaw(database, "ALTER TABLE `Sesion` ADD COLUMN CodigoConcepto TEXT;");
			}
			if (newVersion >= 610) {
				executeRaw(database, "ALTER TABLE `Acta` ADD COLUMN motivoParado TEXT;");
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN pagoPendiente INTEGER;");
			}
			if (newVersion >= 611) {
				executeRaw(database, "ALTER TABLE `lineaot` ADD COLUMN Incidencia INTEGER;");
			}
			if (newVersion >= 612) {
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN pagoPendiente INTEGER;");
			}
			if (newVersion >= 613) {
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN tipoParte TEXT;");
			}
			if (newVersion >= 614) {
				executeRaw(database, "ALTER TABLE `lineaTrabajoOT` ADD COLUMN control INTEGER;");
			}

			if (newVersion >= 615) {
				executeRaw(database, "ALTER TABLE `Articulo` ADD COLUMN almacenes TEXT;");
			}
			if (newVersion >= 616) {
				executeRaw(database, "ALTER TABLE `Aviso` ADD COLUMN importe DOUBLE;");
				executeRaw(database, "ALTER TABLE `Aviso` ADD COLUMN pagoFijo INTEGER;");
				executeRaw(database, "ALTER TABLE `Aviso` ADD COLUMN formaCobro TEXT;");
				executeRaw(database, "ALTER TABLE `LineaAviso` ADD COLUMN facturableEstado INTEGER;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN formaCobro TEXT;");
				executeRaw(database, "ALTER TABLE `Cliente` ADD COLUMN bloqueado INTEGER;");

				// Sets bloqueado to 0 on every Cliente row that predates the column. The other
				// columns added in this step get no backfill and stay NULL on old rows.
				executeRaw(database, "UPDATE `Cliente` SET bloqueado = 0 WHERE bloqueado IS NULL");
			}
			if (newVersion >= 617) {
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN situacion TEXT;");
			}
			if (newVersion >= 618) {
				executeRaw(database, "ALTER TABLE `Articulo` ADD COLUMN codigoAlmacen TEXT;");
			}
			if (newVersion >= 619) {
				executeRaw(database, "ALTER TABLE `Articulo` ADD COLUMN isOT INTEGER;");
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN fotoReparacion INTEGER;");
			}
			if (newVersion >= 620) {
				// In this step only mediaDieta and usaPlataforma are backfilled to 0, right after
				// each ALTER, on lineaAviso, grupoEngrase and lineaOt. solicitudNoTecnica and
				// segundoOperario get no UPDATE and stay NULL on old rows.
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN solicitudNoTecnica INTEGER;");
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN segundoOperario INTEGER;");
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN mediaDieta INTEGER;");
				executeRaw(database, "UPDATE `lineaAviso` SET mediaDieta = 0 WHERE mediaDieta IS NULL");
				executeRaw(database, "ALTER TABLE `lineaAviso` ADD COLUMN usaPlataforma INTEGER;");
				executeRaw(database, "UPDATE `lineaAviso` SET usaPlataforma = 0 WHERE usaPlataforma IS NULL");
				executeRaw(database, "ALTER TABLE `grupoEngrase` ADD COLUMN segundoOperario INTEGER;");
				executeRaw(database, "ALTER TABLE `grupoEngrase` ADD COLUMN mediaDieta INTEGER;");
				executeRaw(database, "UPDATE `grupoEngrase` SET mediaDieta = 0 WHERE mediaDieta IS NULL");
				executeRaw(database, "ALTER TABLE `grupoEngrase` ADD COLUMN usaPlataforma INTEGER;");
				executeRaw(database, "UPDATE `grupoEngrase` SET usaPlataforma = 0 WHERE usaPlataforma IS NULL");
				executeRaw(database, "ALTER TABLE `lineaOt` ADD COLUMN segundoOperario INTEGER;");
				executeRaw(database, "ALTER TABLE `lineaOt` ADD COLUMN mediaDieta INTEGER;");
				executeRaw(database, "UPDATE `lineaOt` SET mediaDieta = 0 WHERE mediaDieta IS NULL");
				executeRaw(database, "ALTER TABLE `lineaOt` ADD COLUMN usaPlataforma INTEGER;");
				executeRaw(database, "UPDATE `lineaOt` SET usaPlataforma = 0 WHERE usaPlataforma IS NULL");
			}
			if (newVersion >=621){
				executeRaw(database, "ALTER TABLE `Parte` ADD COLUMN recursoPreventivo INTEGER;");
				executeRaw(database, "ALTER TABLE `lineaot` ADD COLUMN recursoPreventivo INTEGER;");
				executeRaw(database, "ALTER TABLE `grupoEngrase` ADD COLUMN recursoPreventivo INTEGER;");
				executeRaw(database, "ALTER TABLE `LineaOT` ADD COLUMN recursoPreventivo INTEGER;");
				// Only LineaOT gets recursoPreventivo backfilled to 0. The same column added to
				// Parte and grupoEngrase in this step keeps NULL on rows that predate it.
				executeRaw(database, "UPDATE `LineaOT` SET recursoPreventivo = 0 WHERE recursoPreventivo IS NULL");

				executeRaw(database, "ALTER TABLE `foto` ADD COLUMN materialalmacen_id INTEGER;");

				executeRaw(database, "ALTER TABLE `MaterialAlmacen` ADD COLUMN fechaFin TEXT;");

				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN fechaFinPrevista TEXT;");

				executeRaw(database, "ALTER TABLE `MaterialAlmacen` ADD COLUMN idDorderel INTEGER;");
			}

			if(newVersion >= 622){
				executeRaw(database, "ALTER TABLE `checklistdef` ADD COLUMN opEspecial TEXT;");
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN opEspecialPue INTEGER;");
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN opEspecialTel INTEGER;");
			}

			if(newVersion >= 623) {
				// Calls TableUtils.createTableIfNotExists directly rather than the helper. An
				// existing Calendario table is not an error, but any real failure throws
				// SQLException to the final catch and skips every later step.
				TableUtils.createTableIfNotExists(connectionSource, Calendario.class);

				executeRaw(database, "ALTER TABLE `lineaEngrase` ADD COLUMN comprobacionGeneralCorrecta INTEGER;");
				executeRaw(database, "ALTER TABLE `lineaEngrase` ADD COLUMN pendienteNuevaIntervencion INTEGER;");
				executeRaw(database, "ALTER TABLE `lineaEngrase` ADD COLUMN maquinaFueraServicio INTEGER;");
			}

			if(newVersion >= 624) {
				executeRaw(database, "ALTER TABLE `acta` ADD COLUMN motivoParadoSpinner TEXT;");

				// UbicacionArticulo is created through a direct TableUtils call, so a real failure
				// here ends the upgrade at this point. MovimientoStock then gains ubicacion and
				// traspasarStock.
				TableUtils.createTableIfNotExists(connectionSource, UbicacionArticulo.class);

				executeRaw(database, "ALTER TABLE `MovimientoStock` ADD COLUMN ubicacion TEXT;");

				executeRaw(database, "ALTER TABLE `MovimientoStock` ADD COLUMN traspasarStock INTEGER;");
			}

			if(newVersion >= 625) {
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN fechaFinEdit TEXT;");
			}

			if(newVersion >= 626) {
				
				// Inventario is ensured before LineaInventario. The version 627 step adds
				// statusSincronizacion to LineaInventario. These direct TableUtils calls throw
				// SQLException to the final catch on a real failure.
				TableUtils.createTableIfNotExists(connectionSource, Inventario.class);
				TableUtils.createTableIfNotExists(connectionSource, LineaInventario.class);
				
			}
			
			if(newVersion >= 626) {				
				executeRaw(database, "ALTER TABLE `checklist` ADD COLUMN subUbicacion TEXT;");	
			}
			
			if(newVersion >= 627) {				
				executeRaw(database, "ALTER TABLE `LineaInventario` ADD COLUMN statusSincronizacion TEXT;");	
			}
			
			if(newVersion >= 628) {				
				
				executeRaw(database, "ALTER TABLE `ResolucionAviso` ADD COLUMN tipo TEXT;");
				
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN codigoAveria2 TEXT;");
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN codigoAveria3 TEXT;");
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN codigoAveria4 TEXT;");
				
				executeRaw(database, "ALTER TABLE `Aparato` ADD COLUMN numeroOtAparato TEXT;");				
				
			}
			if(newVersion >= 628) {				
				
				executeRaw(database, "ALTER TABLE `ResolucionAviso` ADD COLUMN procedencia TEXT;");				
			}
			
			if(newVersion >= 629) {				
				
				// Gives parte the same three flags that the version 620 step gave lineaAviso,
				// grupoEngrase and lineaOt. As there, mediaDieta and usaPlataforma are backfilled
				// to 0 and segundoOperario stays NULL on old rows.
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN segundoOperario INTEGER;");
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN mediaDieta INTEGER;");
				executeRaw(database, "UPDATE `parte` SET mediaDieta = 0 WHERE mediaDieta IS NULL");
				executeRaw(database, "ALTER TABLE `parte` ADD COLUMN usaPlataforma INTEGER;");
				executeRaw(database, "UPDATE `parte` SET usaPlataforma = 0 WHERE usaPlataforma IS NULL");
				
				// TipoPlanning is created here and also appears in onCreate. It is read through
				// getTipoPlanningDao, whose spelling differs from its field's.
				TableUtils.createTableIfNotExists(connectionSource, TipoPlanning.class);
			}
			
			if(newVersion >= 630) {				
				
				executeRaw(database, "ALTER TABLE `LineaOT` ADD COLUMN fechaFinEdit TEXT;");				
				executeRaw(database, "ALTER TABLE `OrdenTrabajo` ADD COLUMN codigoAgrupacion TEXT;");				
				executeRaw(database, "ALTER TABLE `LineaOT` ADD COLUMN codigoDepartamento TEXT;");				
			}
			
			if(newVersion >= 631) {	
				
				// GrupoOT is ensured before LineaOT gets its grupoOT_id column, so on every
				// upgrade the table exists before the column is added.
				TableUtils.createTableIfNotExists(connectionSource, GrupoOT.class);
				
				executeRaw(database, "ALTER TABLE `LineaOT` ADD COLUMN grupoOT_id INTEGER;");
			}

			if(newVersion >= 632) {

				// LineaPresupuesto and Texto are ensured here through direct TableUtils calls. The
				// Presupuesto columns below assume that table already exists from the version 515
				// step.
				TableUtils.createTableIfNotExists(connectionSource, LineaPresupuesto.class);
				TableUtils.createTableIfNotExists(connectionSource, Texto.class);

				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_ID INTEGER;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_CODADM TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_NOMAPA TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_DOMAPA TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_DOMAPA TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_POBAPA TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_LOCAPA TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_ACE TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_FECHA TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_FECACE TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_TIP TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_CODOPE TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_CODCLI TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_NOMCLI TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_OBS TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_PERCON TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_TEL TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_TELMOV TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_EMAIL TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_TOT INTEGER;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_CODIVA TEXT;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN C_IVA INTEGER;");
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN fechaTraspaso TEXT;");
				// The index is named idx_INTEGER and covers Presupuesto.C_ID. IF NOT EXISTS makes
				// it a no-op on every later upgrade.
				executeRaw(database, "CREATE INDEX IF NOT EXISTS `idx_INTEGER` ON `Presupuesto` (C_ID);");

			}

			if(newVersion >= 633) {
				// foto gains presupuesto_id one step after the Presupuesto columns, so it is added
				// on every path that reaches 633.
				executeRaw(database, "ALTER TABLE `foto` ADD COLUMN presupuesto_id INTEGER;");
			}

			if(newVersion >= 634) {
				executeRaw(database, "ALTER TABLE `Presupuesto` ADD COLUMN mandarPorEmail INTEGER;");
			}

			if(newVersion >= 635) {
				// Last step, keyed on the current DATABASE_VERSION of 635. It runs after every
				// earlier block, so the tables it depends on are already ensured.
				executeRaw(database, "ALTER TABLE `Material` ADD COLUMN elementoSeguridad INTEGER;");
				executeRaw(database, "ALTER TABLE `Material` ADD COLUMN numSerie TEXT;");
				// Creates on upgrade the tables that no earlier version step creates.
				for (Class<?> c : new Class<?>[] { Ares.class, LineaAres.class, EstudioSeguridad.class,
						ChecklistEstudioSeguridad.class, CicloMantenimiento.class, LineaSeguridad.class,
						MotivoPTI.class, PTI.class, TipoParado.class })
					createTable(connectionSource, c);
			}

		} catch (SQLException e) {
			// Only the simple class name is logged here, while the "onUpgrade" entry log uses the full
			// name.
			Log.w(DatabaseHelper.class.getSimpleName(), e);
		}
	}

    //Mantenimiento de Tablas
    public void deleteTable(ConnectionSource connectionSource, Class<?> c) {
        // Drops the table mapped by c and, with it, every row. The true flag makes OrmLite ignore
        // errors from the DROP, such as a missing table, and any other exception is logged. The
        // method therefore never throws, and callers get no sign that the drop failed.
        try {
            TableUtils.dropTable(connectionSource, c, true);
        } catch (Exception e) {
            Log.w("DatabaseHelper", e);
        }
    }


    public void createTable(ConnectionSource connectionSource, Class<?> c) {
        try {
            // createTableIfNotExists builds the table from the class's current OrmLite mapping
            // only when it is absent. Calling it on every upgrade leaves existing tables, their
            // columns and their rows untouched, while a newly built table already carries every
            // mapped column.
            TableUtils.createTableIfNotExists(connectionSource, c);
        } catch (Exception e) {
            // Any exception, checked or not, is logged and swallowed, so onUpgrade moves on to its
            // next step whether or not the table was created.
            Log.w("DatabaseHelper", e);
        }
    }


    /**
     * Runs one SQL statement through execSQL, which returns no rows. The method returns true on
     * success and false after logging any exception. The calls in onUpgrade ignore the result,
     * which is what lets a rerun ALTER that hits an existing column fail without stopping the
     * statements after it.
     */
    public boolean executeRaw(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            Log.w("DatabaseHelper", e);
            return false;
        }
    }



    /**
     * Like every getter in this class, it asks OrmLite's getDao for the model on first use and
     * keeps the result. If getDao throws SQLException, the field stays null, the exception reaches
     * the caller, and the next call tries again.
     */
    public Dao<User, String> getUserDao() throws SQLException {
        if (userDao == null) {
            userDao = getDao(User.class);
        }
        return userDao;
    }

    public Dao<Aviso, String> getAvisoDao() throws SQLException {
        if (avisoDao == null) {
            avisoDao = getDao(Aviso.class);
        }
        return avisoDao;
    }

    /**
     * Its table is created by onCreate or by the version 436 upgrade step.
     */
    public Dao<LineaRevision, String> getLineaRevisionDao() throws SQLException {
        if (LineaRevisionDao == null) {
            LineaRevisionDao = getDao(LineaRevision.class);
        }
        return LineaRevisionDao;
    }
    public Dao<LineaAviso, String> getLineaAvisoDao() throws SQLException {
        if (lineaAvisoDao == null) {
            lineaAvisoDao = getDao(LineaAviso.class);
        }
        return lineaAvisoDao;
    }

    public Dao<Aparato, String> getAparatoDao() throws SQLException {
        if (aparatoDao == null) {
            aparatoDao = getDao(Aparato.class);
        }
        return aparatoDao;
    }

    /**
     * The Calendario table comes from onCreate or from the direct createTableIfNotExists call in
     * the version 623 step.
     */
    public Dao<Calendario, String> getCalendarioDao() throws SQLException {
        if (calendarioDao == null) {
            calendarioDao = getDao(Calendario.class);
        }
        return calendarioDao;
    }

    public Dao<Engrase, String> getEngraseDao() throws SQLException {
        if (engraseDao == null) {
            engraseDao = getDao(Engrase.class);
        }
        return engraseDao;
    }

    public Dao<Articulo, String> getArticuloDao() throws SQLException {
        if (articuloDao == null) {
            articuloDao = getDao(Articulo.class);
        }
        return articuloDao;
    }


    /**
     * The getter spells Planning with two n's, while the field it fills is tipoPlaningDao. The
     * table comes from onCreate or the version 629 step.
     */
    public Dao<TipoPlanning, String> getTipoPlanningDao() throws SQLException {
        if (tipoPlaningDao == null) {
            tipoPlaningDao = getDao(TipoPlanning.class);
        }
        return tipoPlaningDao;
    }


    public Dao<EquipoMedicion, String> getEquipoMedicionDao() throws SQLException {
        if (equipoMedicionDao == null) {
            equipoMedicionDao = getDao(EquipoMedicion.class);
        }
        return equipoMedicionDao;
    }


    public Dao<Emplazamiento, String> getEmplazamientoDao() throws SQLException {
        if (emplazamientoDao == null) {
            emplazamientoDao = getDao(Emplazamiento.class);
        }
        return emplazamientoDao;
    }


    public Dao<EquipoMedicionList, String> getEquipoMedicionListDao() throws SQLException {
        if (equipoMedicionListDao == null) {
            equipoMedicionListDao = getDao(EquipoMedicionList.class);
        }
        return equipoMedicionListDao;
    }


    public Dao<LineaEngrase, String> getLineaEngraseDao() throws SQLException {
        if (lineaEngraseDao == null) {
            lineaEngraseDao = getDao(LineaEngrase.class);
        }
        return lineaEngraseDao;
    }

    public Dao<GrupoEngrase, String> getGrupoEngraseDao() throws SQLException {
        if (grupoEngraseDao == null) {
            grupoEngraseDao = getDao(GrupoEngrase.class);
        }
        return grupoEngraseDao;
    }

    /**
     * The GrupoOT table comes from onCreate or the version 631 step, which also adds grupoOT_id to
     * LineaOT.
     */
    public Dao<GrupoOT, String> getGrupoOTDao() throws SQLException {
        if (grupoOTDao == null) {
            grupoOTDao = getDao(GrupoOT.class);
        }
        return grupoOTDao;
    }

    public Dao<Material, String> getMaterialDao() throws SQLException {
        if (materialDao == null) {
            materialDao = getDao(Material.class);
        }
        return materialDao;
    }

    public Dao<ChecklistDef, String> getChecklistDefDao() throws SQLException {
        if (checklistDefDao == null) {
            checklistDefDao = getDao(ChecklistDef.class);
        }
        return checklistDefDao;
    }


    public Dao<Checklist, String> getChecklistDao() throws SQLException {
        if (checklistDao == null) {
            checklistDao = getDao(Checklist.class);
        }
        return checklistDao;
    }


    public Dao<Gps, String> getGpsDao() throws SQLException {
        if (gpsDao == null) {
            gpsDao = getDao(Gps.class);
        }
        return gpsDao;
    }

    /**
     * The foto table is ensured by an unconditional createTable on every upgrade, and it gains
     * columns in more steps than most other tables.
     */
    public Dao<Foto, String> getFotoDao() throws SQLException {
        if (fotoDao == null) {
            fotoDao = getDao(Foto.class);
        }
        return fotoDao;
    }

    public Dao<Zona, String> getZonaDao() throws SQLException {
        if (zonaDao == null) {
            zonaDao = getDao(Zona.class);
        }
        return zonaDao;

    }

    public Dao<Contacto, String> getContactoDao() throws SQLException {
        if (contactoDao == null) {
            contactoDao = getDao(Contacto.class);
        }
        return contactoDao;
    }


    public Dao<Parametro, String> getParametroDao() throws SQLException {
        if (parametroDao == null) {
            parametroDao = getDao(Parametro.class);
        }
        return parametroDao;
    }

    public Dao<Recordatorio, String> getRecordatorioDao() throws SQLException {
        if (recordatorioDao == null) {
            recordatorioDao = getDao(Recordatorio.class);
        }
        return recordatorioDao;
    }


    public Dao<OrdenTrabajo, String> getOrdenTrabajoDao() throws SQLException {
        if (ordenTrabajoDao == null) {
            ordenTrabajoDao = getDao(OrdenTrabajo.class);
        }
        return ordenTrabajoDao;
    }


    public Dao<LineaOT, String> getLineaOTDao() throws SQLException {
        if (lineaOTDao == null) {
            lineaOTDao = getDao(LineaOT.class);
        }
        return lineaOTDao;
    }

    public Dao<LineaTrabajoOT, String> getLineaTrabajoOTDao() throws SQLException {
        if (lineaTrabajoOTDao == null) {
            lineaTrabajoOTDao = getDao(LineaTrabajoOT.class);
        }
        return lineaTrabajoOTDao;
    }


    public Dao<FirmaExterna, String> getFirmaExternaDao() throws SQLException {
        if (firmaExternaDao == null) {
            firmaExternaDao = getDao(FirmaExterna.class);
        }
        return firmaExternaDao;
    }


    public Dao<Concepto, String> getConceptoDao() throws SQLException {
        if (conceptoDao == null) {
            conceptoDao = getDao(Concepto.class);
        }
        return conceptoDao;
    }

    /**
     * On devices that upgraded from 235 or below, the TipoAviso table this DAO reads was dropped
     * and rebuilt, and its earlier rows are gone.
     */
    public Dao<TipoAviso, String> getTipoAvisoDao() throws SQLException {
        if (tipoAvisoDao == null) {
            tipoAvisoDao = getDao(TipoAviso.class);
        }
        return tipoAvisoDao;
    }

    public Dao<TipoAparato, String> getTipoAparatoDao() throws SQLException {
        if (tipoAparatoDao == null) {
            tipoAparatoDao = getDao(TipoAparato.class);
        }
        return tipoAparatoDao;
    }

    public Dao<Fichaje, String> getFichajeDao() throws SQLException {
        if (fichajeDao == null) {
            fichajeDao = getDao(Fichaje.class);
        }
        return fichajeDao;
    }

    public Dao<Auditoria, String> getAuditoriaDao() throws SQLException {
        if (auditoriaDao == null) {
            auditoriaDao = getDao(Auditoria.class);
        }
        return auditoriaDao;
    }

    public Dao<Presencia, String> getPresenciaDao() throws SQLException {
        if (presenciaDao == null) {
            presenciaDao = getDao(Presencia.class);
        }
        return presenciaDao;
    }

    public Dao<FichajeVehiculo, String> getFichajeVehiculoDao() throws SQLException {
        if (fichajeVehiculoDao == null) {
            fichajeVehiculoDao = getDao(FichajeVehiculo.class);
        }
        return fichajeVehiculoDao;
    }

    public Dao<Vehiculo, String> getVehiculoDao() throws SQLException {
        if (vehiculoDao == null) {
            vehiculoDao = getDao(Vehiculo.class);
        }
        return vehiculoDao;
    }

    /**
     * On devices that upgraded from below 194, the VehiculoCarburante table was rebuilt empty, so
     * this DAO sees only rows written since that upgrade.
     */
    public Dao<VehiculoCarburante, String> getVehiculoCarburanteDao() throws SQLException {
        if (vehiculoCarburanteDao == null) {
            vehiculoCarburanteDao = getDao(VehiculoCarburante.class);
        }
        return vehiculoCarburanteDao;
    }

    public Dao<ChecklistDefAparato, String> getChecklistDefAparatoDao() throws SQLException {
        if (checklistDefAparatoDao == null) {
            checklistDefAparatoDao = getDao(ChecklistDefAparato.class);
        }
        return checklistDefAparatoDao;
    }

    public Dao<TrabajoOperario, String> getTrabajoOperarioDao() throws SQLException {
        if (trabajoOperarioDao == null) {
            trabajoOperarioDao = getDao(TrabajoOperario.class);
        }
        return trabajoOperarioDao;
    }


    public Dao<Parte, String> getParteDao() throws SQLException {
        if (parteDao == null) {
            parteDao = getDao(Parte.class);
        }
        return parteDao;
    }


    public Dao<Averia, String> getAveriaDao() throws SQLException {
        if (averiaDao == null) {
            averiaDao = getDao(Averia.class);
        }
        return averiaDao;
    }


    /**
     * The Motivo table comes from onCreate or the version 539 step.
     */
    public Dao<Motivo, String> getMotivoDao() throws SQLException {
        if (motivoDao == null) {
            motivoDao = getDao(Motivo.class);
        }
        return motivoDao;
    }


    public Dao<Empresa, String> getEmpresaDao() throws SQLException {
        if (empresaDao == null) {
            empresaDao = getDao(Empresa.class);
        }
        return empresaDao;
    }


    /**
     * The Departamento table comes from onCreate or the version 549 step.
     */
    public Dao<Departamento, String> getDepartamentoDao() throws SQLException {
        if (departamentoDao == null) {
            departamentoDao = getDao(Departamento.class);
        }
        return departamentoDao;
    }


    /**
     * The EmpresaEC table comes from onCreate or the version 491 step; it is separate from
     * Empresa.
     */
    public Dao<EmpresaEC, String> getEmpresaECDao() throws SQLException {
        if (empresaECDao == null) {
            empresaECDao = getDao(EmpresaEC.class);
        }
        return empresaECDao;
    }

    public Dao<Almacen, String> getAlmacenDao() throws SQLException {
        if (almacenDao == null) {
            almacenDao = getDao(Almacen.class);
        }
        return almacenDao;
    }


    public Dao<Sesion, String> getSesionDao() throws SQLException {
        if (sesionDao == null) {
            sesionDao = getDao(Sesion.class);
        }
        return sesionDao;
    }


    public Dao<Proveedor, String> getProveedorDao() throws SQLException {
        if (proveedorDao == null) {
            proveedorDao = getDao(Proveedor.class);
        }
        return proveedorDao;
    }


    public Dao<Pedido, String> getPedidoDao() throws SQLException {
        if (pedidoDao == null) {
            pedidoDao = getDao(Pedido.class);
        }
        return pedidoDao;
    }

    public Dao<FotoAparato, String> getFotoAparatoDao() throws SQLException {
        if (fotoAparatoDao == null) {
            fotoAparatoDao = getDao(FotoAparato.class);
        }
        return fotoAparatoDao;
    }

    /**
     * The Config table comes from onCreate or the version 56 step. Its setting columns are added
     * in many later steps, so rows from old installs hold NULL in those columns until written.
     */
    public Dao<Config, String> getConfigDao() throws SQLException {
        if (configDao == null) {
            configDao = getDao(Config.class);
        }
        return configDao;
    }

    public Dao<Message, String> getMessageDao() throws SQLException {
        if (messageDao == null) {
            messageDao = getDao(Message.class);
        }
        return messageDao;
    }

    public Dao<MessageResult, String> getMessageResultDao() throws SQLException {
        if (messageResultDao == null) {
            messageResultDao = getDao(MessageResult.class);
        }
        return messageResultDao;
    }

    public Dao<VerifylistDef, String> getVerifylistDefDao() throws SQLException {
        if (verifylistDefDao == null) {
            verifylistDefDao = getDao(VerifylistDef.class);
        }
        return verifylistDefDao;
    }

    public Dao<Verifylist, String> getVerifylistDao() throws SQLException {
        if (verifylistDao == null) {
            verifylistDao = getDao(Verifylist.class);
        }
        return verifylistDao;
    }

    public Dao<Factura, String> getFacturaDao() throws SQLException {
        if (facturaDao == null) {
            facturaDao = getDao(Factura.class);
        }
        return facturaDao;
    }

    public Dao<ParteMaterial, String> getParteMaterialDao() throws SQLException {
        if (parteMaterialDao == null) {
            parteMaterialDao = getDao(ParteMaterial.class);
        }
        return parteMaterialDao;
    }

    public Dao<LineaParteMaterial, String> getLineaParteMaterialDao() throws SQLException {
        if (lineaParteMaterialDao == null) {
            lineaParteMaterialDao = getDao(LineaParteMaterial.class);
        }
        return lineaParteMaterialDao;
    }

    public Dao<Repaso, String> getRepasoDao() throws SQLException {
        if (repasoDao == null) {
            repasoDao = getDao(Repaso.class);
        }
        return repasoDao;
    }

    public Dao<LineaRepaso, String> getLineaRepasoDao() throws SQLException {
        if (lineaRepasoDao == null) {
            lineaRepasoDao = getDao(LineaRepaso.class);
        }
        return lineaRepasoDao;
    }

    public Dao<MovimientoStock, String> getMovimientoStockDao() throws SQLException {
        if (movimientoStockDao == null) {
            movimientoStockDao = getDao(MovimientoStock.class);
        }
        return movimientoStockDao;
    }

    public Dao<Stock, String> getStockDao() throws SQLException {
        if (stockDao == null) {
            stockDao = getDao(Stock.class);
        }
        return stockDao;
    }

    public Dao<TipoRecordatorio, String> getTipoRecordatorioDao() throws SQLException {
        if (tipoRecordatorioDao == null) {
            tipoRecordatorioDao = getDao(TipoRecordatorio.class);
        }
        return tipoRecordatorioDao;
    }

	/**
	 * Plural name for the Tarea DAO, held in the field tareaDao.
	 */
	public Dao<Tarea, String> getTareasDao() throws SQLException {
		if(tareaDao == null)
			tareaDao = getDao(Tarea.class);
		return tareaDao;
	}
	
	public Dao<TipoSesion, String> getTipoSesionDao() throws SQLException {
		if(tipoSesionDao == null)
			tipoSesionDao = getDao(TipoSesion.class);
		return tipoSesionDao;
	}
	
	public Dao<ChecklistOT, String> getChecklistOTDao() throws SQLException {
		if(checklistOTDao == null)
			checklistOTDao = getDao(ChecklistOT.class);
		return checklistOTDao;
	}
	
	public Dao<MaterialTraspasado, String> getMaterialTraspasadoDao() throws SQLException {
		if(materialTraspasadoDao == null)
			materialTraspasadoDao = getDao(MaterialTraspasado.class);
		return materialTraspasadoDao;
	}
	
	public Dao<Incidencia, String> getIncidenciaDao() throws SQLException {
		if(incidenciaDao == null)
			incidenciaDao = getDao(Incidencia.class);
		return incidenciaDao;
	}
	
	public Dao<LineaIncidencia, String> getLineaIncidenciaDao() throws SQLException {
		if(lineaIncidenciaDao == null)
			lineaIncidenciaDao = getDao(LineaIncidencia.class);
		return lineaIncidenciaDao;
	}
	
	
	public Dao<AparatoTecAPA, String> getAparatoTecAPADao() throws SQLException {
		if(aparatoTecApaDao == null)
			aparatoTecApaDao = getDao(AparatoTecAPA.class);
		return aparatoTecApaDao;
	}
	
	public Dao<AparatoTecCT, String> getAparatoTecCTDao() throws SQLException {
		if(aparatoTecCTDao == null)
			aparatoTecCTDao = getDao(AparatoTecCT.class);
		return aparatoTecCTDao;
	}
	
	public Dao<AparatoTecBT, String> getAparatoTecBTDao() throws SQLException {
		if(aparatoTecBTDao == null)
			aparatoTecBTDao = getDao(AparatoTecBT.class);
		return aparatoTecBTDao;
	}
	
	public Dao<AparatoTecPTA, String> getAparatoTecPTADao() throws SQLException {
		if(aparatoTecPTADao == null)
			aparatoTecPTADao = getDao(AparatoTecPTA.class);
		return aparatoTecPTADao;
	}
	
	public Dao<Extintor, String> getExtintorDao() throws SQLException {
		if(extintorDao == null)
			extintorDao = getDao(Extintor.class);
		return extintorDao;
	}
	
	public Dao<Cilindro, String> getCilindroDao() throws SQLException {
		if(cilindroDao == null)
			cilindroDao = getDao(Cilindro.class);
		return cilindroDao;
	}
	
	public Dao<ChecklistDefSeguridad, String> getChecklistDefSeguridadDao() throws SQLException {
		if(checklistDefSeguridadDao == null)
			checklistDefSeguridadDao = getDao(ChecklistDefSeguridad.class);
		return checklistDefSeguridadDao;
	}
	
	public Dao<ChecklistSeguridad, String> getChecklistSeguridadDao() throws SQLException {
		if(checklistSeguridadDao == null)
			checklistSeguridadDao = getDao(ChecklistSeguridad.class);
		return checklistSeguridadDao;
	}
	
	
	public Dao<LineaAveria, String> getLineaAveriaDao() throws SQLException {
		if(lineaAveriaDao == null)
			lineaAveriaDao = getDao(LineaAveria.class);
		return lineaAveriaDao;
	}
	
	public Dao<Acta, String> getActaDao() throws SQLException {
		if(actaDao == null)
			actaDao = getDao(Acta.class);
		return actaDao;
	}
	
	public Dao<LineaActa, String> getLineaActaDao() throws SQLException {
		if(lineaActaDao == null)
			lineaActaDao = getDao(LineaActa.class);
		return lineaActaDao;
	}
	
	public Dao<PuntoActa, String> getPuntoActaDao() throws SQLException {
		if(puntoActaDao == null)
			puntoActaDao = getDao(PuntoActa.class);
		return puntoActaDao;
	}
	public Dao<Enicre, String> getEnicreDao() throws SQLException {
		if(enicreDao == null)
			enicreDao = getDao(Enicre.class);
		return enicreDao;
	}
	
	public Dao<Administrador, String> getAdministradorDao() throws SQLException {
		if(administradorDao == null)
			administradorDao = getDao(Administrador.class);
		return administradorDao;
	}
	
	public Dao<Mando, String> getMandoDao() throws SQLException {
		if(mandoDao == null)
			mandoDao = getDao(Mando.class);
		return mandoDao;
	}
	
	public Dao<MantenimientoPlus, String> getMantenimientoPlusDao() throws SQLException {
		if(mantenimientoPlusDao == null)
			mantenimientoPlusDao = getDao(MantenimientoPlus.class);
		return mantenimientoPlusDao;
	}
	
	public Dao<LineaMantenimientoPlus, String> getLineaMantenimientoPlusDao() throws SQLException {
		if(lineaMantenimientoPlusDao == null)
			lineaMantenimientoPlusDao = getDao(LineaMantenimientoPlus.class);
		return lineaMantenimientoPlusDao;
	}
	
	public Dao<AparatoTecTeams, String> getAparatoTecTeamsDao() throws SQLException {
		if(aparatoTecTeamsDao == null)
			aparatoTecTeamsDao = getDao(AparatoTecTeams.class);
		return aparatoTecTeamsDao;
	}
	
	public Dao<AparatoTecLazaro, String> getAparatoTecLazaroDao() throws SQLException {
		if(aparatoTecLazaroDao == null)
			aparatoTecLazaroDao = getDao(AparatoTecLazaro.class);
		return aparatoTecLazaroDao;
	}
	
	/**
	 * Named with Data, while the field and model use DateSyncAvisos.
	 */
	public Dao<DateSyncAvisos, String> getDataSyncAvisosDao() throws SQLException {
		if(DateSyncAvisosDao == null)
			DateSyncAvisosDao = getDao(DateSyncAvisos.class);
		return DateSyncAvisosDao;
	}
	
	public Dao<RegistroOperario, String> getRegistroOperarioDao() throws SQLException {
		if(registroOperarioDao == null)
			registroOperarioDao = getDao(RegistroOperario.class);
		return registroOperarioDao;
	}
	
	public Dao<MaterialAlmacen, String> getMaterialAlmacenDao() throws SQLException {
		if(materialAlmacenDao == null)
			materialAlmacenDao = getDao(MaterialAlmacen.class);
		return materialAlmacenDao;
	}
	
	public Dao<LineaMaterialAlmacen, String> getLineaMaterialAlmacenDao() throws SQLException {
		if(lineaMaterialAlmacenDao == null)
			lineaMaterialAlmacenDao = getDao(LineaMaterialAlmacen.class);
		return lineaMaterialAlmacenDao;
	}
	
	public Dao<LineaEntregaMaterialAlmacen, String> getLineaEntregaMaterialAlmacenDao() throws SQLException {
		if(lineaEntregaMaterialAlmacenDao == null)
			lineaEntregaMaterialAlmacenDao = getDao(LineaEntregaMaterialAlmacen.class);
		return lineaEntregaMaterialAlmacenDao;
	}
	  
	public Dao<Atrapamiento, String> getAtrapamientoDao() throws SQLException {
		if(atrapamientoDao == null)
			atrapamientoDao = getDao(Atrapamiento.class);
		return atrapamientoDao;
	}
	
	/**
	 * Returns the DAO for SolicitudPresupuesto, held in the field solicitudDao.
	 */
	public Dao<SolicitudPresupuesto, String> getSolicitudesDao() throws SQLException {
		if(solicitudDao == null)
			solicitudDao = getDao(SolicitudPresupuesto.class);
		return solicitudDao;
	}
	
	public Dao<Anomalia, String> getAnomaliaDao() throws SQLException {
		if(anomaliaDao == null)
			anomaliaDao = getDao(Anomalia.class);
		return anomaliaDao;
	}
	
	public Dao<Llamada, String> getLlamadaDao() throws SQLException {
		if(llamadaDao == null)
			llamadaDao = getDao(Llamada.class);
		return llamadaDao;
	}
	
	public Dao<FrecuenciaMantenimiento, String> getFrecuenciaMantenimientoDao() throws SQLException {
		if(frecuenciaMantenimientoDao == null)
			frecuenciaMantenimientoDao = getDao(FrecuenciaMantenimiento.class);
		return frecuenciaMantenimientoDao;
	} 
	
	/**
	 * The Presupuesto table comes from onCreate or the version 515 step. The C_ columns come from
	 * the version 632 step on upgraded devices.
	 */
	public Dao<Presupuesto, String> getPresupuestoDao() throws SQLException {
		if (presupuestoDao == null)
			presupuestoDao = getDao(Presupuesto.class);
		return presupuestoDao;
	}
	
	public Dao<LineaPresupuesto, String> getLineaPresupuestoDao() throws SQLException {
		if (lineaPresupuestoDao == null)
			lineaPresupuestoDao = getDao(LineaPresupuesto.class);
		return lineaPresupuestoDao;
	}

	/**
	 * The Documento table comes from the version 537 upgrade step.
	 */
	public Dao<Documento, String> getDocumentosDao() throws SQLException {
		if (documentosDao == null)
			documentosDao = getDao(Documento.class);
		return documentosDao;
	}
	
	public Dao<UbicacionArticulo, String> getUbicacionArticuloDao() throws SQLException {
		if (ubicacionArticuloDao == null)
			ubicacionArticuloDao = getDao(UbicacionArticulo.class);
		return ubicacionArticuloDao;
	}
	
	public Dao<Inventario, String> getInventarioDao() throws SQLException {
		if (inventarioDao == null)
			inventarioDao = getDao(Inventario.class);
		return inventarioDao;
	}
	
	public Dao<LineaInventario, String> getLineaInventarioDao() throws SQLException {
		if (lineaInventarioDao == null)
			lineaInventarioDao = getDao(LineaInventario.class);
		return lineaInventarioDao;
	}
	
	/**
	 * Ares is one of the nine tables that onCreate and the loop in the version 635 step both
	 * create.
	 */
	public Dao<Ares, String> getAresDao() throws SQLException {
		if (aresDao == null)
			aresDao = getDao(Ares.class);
		return aresDao;
	}
	
	public Dao<LineaAres, String> getLineaAresDao() throws SQLException {
		if (lineaAresDao == null)
			lineaAresDao = getDao(LineaAres.class);
		return lineaAresDao;
	}
	
	public Dao<EstudioSeguridad, String> getEstudioSeguridadDao() throws SQLException {
		if (estudioSeguridadDao == null)
			estudioSeguridadDao = getDao(EstudioSeguridad.class);
		return estudioSeguridadDao;
	}
	
	public Dao<ChecklistEstudioSeguridad, String> getChecklistEstudioSeguridadDao() throws SQLException {
		if (checklistEstudioSeguridadDao == null)
			checklistEstudioSeguridadDao = getDao(ChecklistEstudioSeguridad.class);
		return checklistEstudioSeguridadDao;
	}
	
	/**
	 * Plural name for the CicloMantenimiento DAO, held in the field cicloMantenimientoDao.
	 */
	public Dao<CicloMantenimiento, String> getCiclosMantenimientoDao() throws SQLException {
		if (cicloMantenimientoDao == null)
			cicloMantenimientoDao = getDao(CicloMantenimiento.class);
		return cicloMantenimientoDao;
	}
	
	/**
	 * The Delegacion table comes from onCreate or the version 264 step.
	 */
	public Dao<Delegacion, String> getDelegacionDao() throws SQLException {
		if (delegacionDao == null)
			delegacionDao = getDao(Delegacion.class);
		return delegacionDao;
	}
	
	public Dao<LineaSeguridad, String> getLineaSeguridadDao() throws SQLException {
		if (lineaSeguridadDao == null)
			lineaSeguridadDao = getDao(LineaSeguridad.class);
		return lineaSeguridadDao;
	}
	
	public Dao<MotivoPTI, String> getMotivoPTIDao() throws SQLException {
		if (motivoPTIDao == null)
			motivoPTIDao = getDao(MotivoPTI.class);
		return motivoPTIDao;
	}
	
	public Dao<PTI, String> getPTIDao() throws SQLException {
		if (ptiDao == null)
			ptiDao = getDao(PTI.class);
		return ptiDao;
	}
	
	/**
	 * The TipoParado table comes from onCreate or the loop in the version 635 step.
	 */
	public Dao<TipoParado, String> getTipoParadoDao() throws SQLException {
		if (tipoParadoDao == null)
			tipoParadoDao = getDao(TipoParado.class);
		return tipoParadoDao;
	}
	
	/**
	 * Calls the superclass close first, then clears the DAO fields listed here, so a getter called
	 * afterwards builds a new DAO through getDao instead of returning the cached one.
	 * _helperInstance is not cleared, so getInstance keeps returning this same object after close.
	 */
	@Override
	public void close() {
		super.close();
		userDao = null;
		avisoDao = null;
		lineaAvisoDao = null;
		aparatoDao = null;
		engraseDao = null;
		articuloDao = null;
		tipoPlaningDao = null;
		equipoMedicionDao = null;
		equipoMedicionListDao = null;
		emplazamientoDao = null;
		lineaEngraseDao = null;
		grupoEngraseDao = null;
		grupoOTDao = null;
		materialDao = null;
		checklistDefDao = null;
		checklistDao = null;
		gpsDao = null;
		fotoDao = null;
		zonaDao = null;
		contactoDao = null;
		parametroDao = null;
		recordatorioDao = null;
		ordenTrabajoDao = null;
		lineaOTDao = null;
		lineaTrabajoOTDao = null;
		firmaExternaDao = null;
		conceptoDao = null;
		tipoAvisoDao = null;
		fichajeDao = null;
		auditoriaDao = null;
		presenciaDao = null;
		fichajeVehiculoDao = null;
		vehiculoDao = null;
		checklistDefAparatoDao = null;
		trabajoOperarioDao = null;
		parteDao = null;
		averiaDao = null;
		empresaDao = null;
		almacenDao = null;
		sesionDao = null;
		proveedorDao = null;
		pedidoDao = null;
		fotoAparatoDao = null;
		configDao = null;
		messageDao = null;
		messageResultDao = null;
		verifylistDefDao = null;
		verifylistDao = null;
		facturaDao = null;
		parteMaterialDao = null;
		lineaParteMaterialDao = null;
		repasoDao = null;
		lineaRepasoDao = null;
		movimientoStockDao = null;
		stockDao = null;
		tipoRecordatorioDao = null;
		tareaDao = null;
		tipoSesionDao = null;
		checklistOTDao = null;
		materialTraspasadoDao = null;
		incidenciaDao = null;
		lineaIncidenciaDao = null;
		vehiculoCarburanteDao = null;
		aparatoTecApaDao = null;
		aparatoTecBTDao = null;
		aparatoTecCTDao = null;
		aparatoTecPTADao = null;
		extintorDao = null;
		cilindroDao = null;
		checklistDefSeguridadDao = null;
		checklistSeguridadDao = null;
		actaDao = null;
		lineaActaDao = null;
		puntoActaDao = null;
		administradorDao = null;
		mandoDao = null;
		aparatoTecTeamsDao = null;
		enicreDao = null;
		mantenimientoPlusDao = null;
		lineaMantenimientoPlusDao = null;
		DateSyncAvisosDao = null;
		registroOperarioDao = null;
		materialAlmacenDao = null;
		lineaMaterialAlmacenDao = null;
		lineaEntregaMaterialAlmacenDao = null;
		atrapamientoDao = null;
		solicitudDao = null;
		anomaliaDao = null;
		llamadaDao = null;
		frecuenciaMantenimientoDao = null;
		presupuestoDao = null;
		documentosDao = null;
		ubicacionArticuloDao = null;
		inventarioDao = null;
		lineaInventarioDao = null;
		aresDao = null;
		lineaAresDao = null;
		estudioSeguridadDao = null;
		checklistEstudioSeguridadDao = null;
		cicloMantenimientoDao = null;
		delegacionDao = null;
		lineaSeguridadDao = null;
		motivoPTIDao = null;
		ptiDao = null;
		tipoParadoDao = null;
	}
	
}
