package com.dorderel.data;

import android.content.Context;

import com.dorderel.models.Acta;
import com.dorderel.models.Administrador;
import com.dorderel.models.Almacen;
import com.dorderel.models.Anomalia;
import com.dorderel.models.Aparato;
import com.dorderel.models.AparatoTecAPA;
import com.dorderel.models.AparatoTecBT;
import com.dorderel.models.AparatoTecCT;
import com.dorderel.models.AparatoTecLazaro;
import com.dorderel.models.AparatoTecPTA;
import com.dorderel.models.AparatoTecTeams;
import com.dorderel.models.Articulo;
import com.dorderel.models.Atrapamiento;
import com.dorderel.models.Auditoria;
import com.dorderel.models.Averia;
import com.dorderel.models.Aviso;
import com.dorderel.models.Calendario;
import com.dorderel.models.Checklist;
import com.dorderel.models.ChecklistDef;
import com.dorderel.models.ChecklistDefAparato;
import com.dorderel.models.ChecklistDefSeguridad;
import com.dorderel.models.ChecklistOT;
import com.dorderel.models.ChecklistSeguridad;
import com.dorderel.models.Cilindro;
import com.dorderel.models.Concepto;
import com.dorderel.models.Config;
import com.dorderel.models.Contacto;
import com.dorderel.models.DateSyncAvisos;
import com.dorderel.models.Departamento;
import com.dorderel.models.Documento;
import com.dorderel.models.Emplazamiento;
import com.dorderel.models.Empresa;
import com.dorderel.models.EmpresaEC;
import com.dorderel.models.Engrase;
import com.dorderel.models.Enicre;
import com.dorderel.models.EquipoMedicion;
import com.dorderel.models.EquipoMedicionList;
import com.dorderel.models.Extintor;
import com.dorderel.models.Factura;
import com.dorderel.models.Fichaje;
import com.dorderel.models.FichajeVehiculo;
import com.dorderel.models.FirmaExterna;
import com.dorderel.models.Foto;
import com.dorderel.models.FotoAparato;
import com.dorderel.models.FrecuenciaMantenimiento;
import com.dorderel.models.Gps;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.GrupoOT;
import com.dorderel.models.Incidencia;
import com.dorderel.models.Inventario;
import com.dorderel.models.LineaActa;
import com.dorderel.models.LineaAveria;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.LineaEntregaMaterialAlmacen;
import com.dorderel.models.LineaIncidencia;
import com.dorderel.models.LineaInventario;
import com.dorderel.models.LineaMantenimientoPlus;
import com.dorderel.models.LineaMaterialAlmacen;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaParteMaterial;
import com.dorderel.models.LineaPresupuesto;
import com.dorderel.models.LineaRepaso;
import com.dorderel.models.LineaRevision;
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
import com.dorderel.models.MovimientoStock;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.Parametro;
import com.dorderel.models.Parte;
import com.dorderel.models.ParteMaterial;
import com.dorderel.models.Pedido;
import com.dorderel.models.Presencia;
import com.dorderel.models.Presupuesto;
import com.dorderel.models.Proveedor;
import com.dorderel.models.PuntoActa;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.RegistroOperario;
import com.dorderel.models.Repaso;
import com.dorderel.models.Sesion;
import com.dorderel.models.SolicitudPresupuesto;
import com.dorderel.models.Stock;
import com.dorderel.models.Tarea;
import com.dorderel.models.TipoAparato;
import com.dorderel.models.TipoAviso;
import com.dorderel.models.TipoPlanning;
import com.dorderel.models.TipoRecordatorio;
import com.dorderel.models.TipoSesion;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.UbicacionArticulo;
import com.dorderel.models.User;
import com.dorderel.models.Vehiculo;
import com.dorderel.models.VehiculoCarburante;
import com.dorderel.models.Verifylist;
import com.dorderel.models.VerifylistDef;
import com.dorderel.models.Zona;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

/**
 * OrmLite helper owning the local SQLite database "dorderel.db". Each field below caches one DAO per
 * mapped model, all keyed by a String id. A DAO starts out null and is meant to be created once
 * and reused, because building a DAO is costly in OrmLite.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * The on-device file name. Changing it leaves the old file in place and opens an empty
	 * database under the new name.
	 */
	private static final String DATABASE_NAME = "dorderel.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the on-device file and runs
	 * the upgrade path when it is higher, so any change to a mapped model's columns needs this
	 * raised. Lowering it below a file already on a device makes opening fail with a downgrade
	 * error unless a downgrade path exists.
	 */
	private static final int DATABASE_VERSION = 635;
	/**
	 * These first six DAOs have no initializer, unlike the rest. Instance fields still default to
	 * null, so they behave the same.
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
	/**
	 * The field name says "lineaGrupoEngrase" but the entity is GrupoEngrase itself, and the next
	 * field is likewise GrupoOT. Go by the declared type when looking for these.
	 */
	private Dao<GrupoEngrase, String> lineaGrupoEngraseDao = null;
	private Dao<GrupoOT, String> lineaGrupoOTDao = null;
	private Dao<Articulo, String> articuloDao = null;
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
	private Dao<Tarea, String> tareaDao = null;
	private Dao<TipoSesion, String> tipoSesionDao = null;
	private Dao<ChecklistOT, String> checklistOTDao = null;
	private Dao<MaterialTraspasado, String> materialTraspasadoDao = null;
	private Dao<Incidencia, String> incidenciaDao = null;
	private Dao<LineaIncidencia, String> lineaIncidenciaDao = null;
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
	 * This field and LineaRevisionDao start with a capital letter, unlike the other fields. Use
	 * the exact names when referring to them.
	 */
	private Dao<DateSyncAvisos, String> DateSyncAvisosDao = null;
	private Dao<RegistroOperario, String> registroOperarioDao = null;
	private Dao<MaterialAlmacen, String> materialAlmacenDao = null;
	private Dao<LineaMaterialAlmacen, String> lineaMaterialAlmacenDao = null;
	private Dao<LineaEntregaMaterialAlmacen, String> lineaEntregaMaterialAlmacenDao = null;
	private Dao<Atrapamiento, String> atrapamientoDao = null;
	private Dao<SolicitudPresupuesto, String> solicitudDao = null;
	private Dao<Anomalia, String> anomaliaDao = null;
	private Dao<Llamada, String> llamadaDao = null;
	private Dao<FrecuenciaMantenimiento, String> frecuenciaMantenimientoDao = null;
	private Dao<LineaRevision, String> LineaRevisionDao = null;

	public DatabaseHelper(Context context) {
		// A null cursor factory makes SQLite use its default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Held statically so it outlives any single Activity. The database stays open for the whole
	 * process unless it is closed somewhere.
	 */
	private static DatabaseHelper _helperInstance;

	/**
	 * Process-wide single helper, so every caller shares one SQLite connection and one set of
	 * cached DAOs instead of opening competing helpers on the same file. The method is
	 * synchronized so two threads arriving before the first creation cannot each build their own
	 * instance.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		// Only the Context of the very first call is kept. Later calls get the existing helper
		// whatever Context they pass, so an Activity handed in first stays referenced for the life
		// of the process.
		if (_helperInstance == null)
			_helperInstance = new DatabaseHelper(context);
		return _helperInstance;
	}

}
