package com.dorderel.data;

import com.dorderel.models.Acta;
import com.dorderel.models.Administrador;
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
import com.dorderel.models.Aviso;
import com.dorderel.models.Checklist;
import com.dorderel.models.ChecklistDef;
import com.dorderel.models.ChecklistDefSeguridad;
import com.dorderel.models.ChecklistOT;
import com.dorderel.models.ChecklistSeguridad;
import com.dorderel.models.Cilindro;
import com.dorderel.models.Concepto;
import com.dorderel.models.Contacto;
import com.dorderel.models.DateSyncAvisos;
import com.dorderel.models.Documento;
import com.dorderel.models.Emplazamiento;
import com.dorderel.models.Engrase;
import com.dorderel.models.Enicre;
import com.dorderel.models.EquipoMedicion;
import com.dorderel.models.EquipoMedicionList;
import com.dorderel.models.Extintor;
import com.dorderel.models.Fichaje;
import com.dorderel.models.FichajeVehiculo;
import com.dorderel.models.FirmaExterna;
import com.dorderel.models.Foto;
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
import com.dorderel.models.LineaPresupuesto;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.Llamada;
import com.dorderel.models.Mando;
import com.dorderel.models.MantenimientoPlus;
import com.dorderel.models.Material;
import com.dorderel.models.MaterialAlmacen;
import com.dorderel.models.MaterialTraspasado;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.Parametro;
import com.dorderel.models.Presencia;
import com.dorderel.models.Presupuesto;
import com.dorderel.models.PuntoActa;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.RegistroOperario;
import com.dorderel.models.SolicitudPresupuesto;
import com.dorderel.models.Tarea;
import com.dorderel.models.TipoPlanning;
import com.dorderel.models.TipoSesion;
import com.dorderel.models.UbicacionArticulo;
import com.dorderel.models.User;
import com.dorderel.models.Zona;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Central access point for the ORMLite DAOs of the local SQLite database. Each DAO is created on
 * first request and kept in its field, so repeated calls return the same instance until close()
 * clears them.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * All DAOs use String as the id type, so every entity mapped here must declare a String id
	 * field; a different id type would not match these declarations.
	 */
	private Dao<User, String> userDao = null;
	
	private Dao<Aviso, String> avisoDao = null;
	private Dao<LineaAviso, String> lineaAvisoDao = null;
	
	private Dao<Material, String> materialDao = null;
	
	private Dao<Aparato, String> aparatoDao = null;
	
	private Dao<Engrase, String> engraseDao = null;
	
	private Dao<LineaEngrase, String> lineaEngraseDao = null;
	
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
	
	/**
	 * The fields from here on have no explicit null initialiser, but as object fields they still
	 * start as null, which the lazy getters rely on.
	 */
	private Dao<Presupuesto, String> presupuestoDao;
    private Dao<LineaPresupuesto, String> lineaPresupuestoDao;
    
    private Dao<Documento, String> documentosDao;
    private Dao<UbicacionArticulo, String> ubicacionArticuloDao;
    
    private Dao<Inventario, String> inventarioDao;
    private Dao<LineaInventario, String> lineaInventarioDao;
	
	/**
	 * Every getter follows the same lazy pattern: a null field means "not yet created", so
	 * getDao() runs only on the first call, or the first call after close(). getDao() throws
	 * SQLException if the class cannot be mapped, and the field then stays null, so the next call
	 * tries again.
	 */
	public Dao<Tarea, String> getTareasDao() throws SQLException {
		// The null check and the assignment are not synchronised. Two threads arriving together
		// may both call getDao(), and the second result overwrites the first.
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
	 * Returns the DAO kept in DateSyncAvisosDao. Callers must use this getter's name, which
	 * differs from the entity and field names.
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
	 * Returns the DAO for SolicitudPresupuesto entities, kept in solicitudDao.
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
	 * Returns the DAO for Documento entities, kept in documentosDao.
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
	 * Releases the database connection and then clears the cached DAO fields, so a getter called
	 * after close() builds a new DAO instead of returning one bound to the closed helper.
	 */
	@Override
	public void close() {
		// The parent's close() runs first so the underlying connection is released before the
		// references are dropped. Any DAO reference a caller kept from before this call stays
		// bound to the closed helper.
		super.close();
		// Each field cleared here makes its getter call getDao() again on the next use. A DAO
		// field left off this list keeps its cached instance across close(), so new DAO fields
		// need an entry here as well as a getter.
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
		lineaGrupoEngraseDao = null;
		lineaGrupoOTDao = null;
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
	}
	
}
