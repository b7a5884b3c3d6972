package com.dorderel.data;
import android.database.sqlite.SQLiteDatabase;
import com.dorderel.models.Almacen;
import com.dorderel.models.Aparato;
import com.dorderel.models.Articulo;
import com.dorderel.models.Auditoria;
import com.dorderel.models.Averia;
import com.dorderel.models.Aviso;
import com.dorderel.models.Calendario;
import com.dorderel.models.Checklist;
import com.dorderel.models.ChecklistDef;
import com.dorderel.models.ChecklistDefAparato;
import com.dorderel.models.Concepto;
import com.dorderel.models.Config;
import com.dorderel.models.Contacto;
import com.dorderel.models.Departamento;
import com.dorderel.models.Emplazamiento;
import com.dorderel.models.Empresa;
import com.dorderel.models.EmpresaEC;
import com.dorderel.models.Engrase;
import com.dorderel.models.EquipoMedicion;
import com.dorderel.models.EquipoMedicionList;
import com.dorderel.models.Factura;
import com.dorderel.models.Fichaje;
import com.dorderel.models.FichajeVehiculo;
import com.dorderel.models.FirmaExterna;
import com.dorderel.models.Foto;
import com.dorderel.models.FotoAparato;
import com.dorderel.models.Gps;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.GrupoOT;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaParteMaterial;
import com.dorderel.models.LineaRepaso;
import com.dorderel.models.LineaRevision;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.Material;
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
import com.dorderel.models.Proveedor;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.Repaso;
import com.dorderel.models.Sesion;
import com.dorderel.models.Stock;
import com.dorderel.models.TipoAparato;
import com.dorderel.models.TipoAviso;
import com.dorderel.models.TipoPlanning;
import com.dorderel.models.TipoRecordatorio;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.User;
import com.dorderel.models.Vehiculo;
import com.dorderel.models.VehiculoCarburante;
import com.dorderel.models.Verifylist;
import com.dorderel.models.VerifylistDef;
import com.dorderel.models.Zona;
import com.dorderel.utils.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Central access point to the ORMLite DAOs for every model table. Each DAO field starts null and
 * is filled on first use by its getter, so a DAO is only built for tables the running code
 * touches. The getters take no lock: if two threads ask for the same DAO for the first time, both
 * may call getDao and the field keeps whichever result is assigned last.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    //DAOs
    private Dao<User, String> userDao = null;
    /**
     * All DAOs below use String as the id type. Each entity's id field must be a String for these
     * typed DAOs to match.
     */
    private Dao<Aviso, String> avisoDao = null;
    private Dao<LineaAviso, String> lineaAvisoDao = null;
    private Dao<Material, String> materialDao = null;
    private Dao<Aparato, String> aparatoDao = null;
    private Dao<Calendario, String> calendarioDao = null;
    private Dao<Engrase, String> engraseDao = null;
    private Dao<LineaEngrase, String> lineaEngraseDao = null;
    /**
     * The field name differs from its getter, getGrupoEngraseDao. Search by getter name when
     * tracing uses.
     */
    private Dao<GrupoEngrase, String> lineaGrupoEngraseDao = null;
    /**
     * Same mismatch as above: this field is returned by getGrupoOTDao.
     */
    private Dao<GrupoOT, String> lineaGrupoOTDao = null;
    private Dao<Articulo, String> articuloDao = null;
    /**
     * The field is spelled with one "n", while its getter is getTipoPlanningDao.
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
    private Dao<TipoAviso, String> tipoAvisoDao = null;
    private Dao<TipoAparato, String> tipoAparatoDao = null;
    /**
     * This field starts with a capital letter, unlike the others. Only getLineaRevisionDao reads
     * or writes it.
     */
    private Dao<LineaRevision, String> LineaRevisionDao = null;

    //Mantenimiento de Tablas
    public void deleteTable(ConnectionSource connectionSource, Class<?> c) {
        // Drops the table for the given entity class. Passing true asks ORMLite to ignore errors,
        // such as the table not existing, so dropping twice is harmless.
        try {
            TableUtils.dropTable(connectionSource, c, true);
        } catch (Exception e) {
            // Any other failure is only logged, never rethrown. Callers get no signal, so a later
            // createTable may run against a table that was not actually dropped.
            Log.w("DatabaseHelper", e);
        }
    }


    /**
     * Builds the table from the entity's annotations. An existing table is left untouched, so this
     * never adds new columns to an old table.
     */
    public void createTable(ConnectionSource connectionSource, Class<?> c) {
        try {
            // The IF NOT EXISTS form makes repeated calls, such as on every upgrade, a no-op once
            // the table is present.
            TableUtils.createTableIfNotExists(connectionSource, c);
        } catch (Exception e) {
            // Failures are swallowed after logging, the same as in deleteTable.
            Log.w("DatabaseHelper", e);
        }
    }


    /**
     * Runs one raw SQL statement directly on the given database, outside ORMLite. Use it for
     * schema changes the ORM does not express, such as ALTER TABLE. Returns true only if execSQL
     * completed without throwing.
     */
    public boolean executeRaw(SQLiteDatabase db, String sql) {
        try {
            // execSQL runs a single statement that returns no rows. Send a SELECT, or several
            // statements separated by ';', through other means.
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            Log.w("DatabaseHelper", e);
            // A false result is the only failure signal. Upgrade code that chains several
            // statements must check it itself if later steps depend on earlier ones.
            return false;
        }
    }



    /**
     * Lazy getter pattern used by every DAO accessor below. The first call builds the DAO through
     * getDao and caches it in the field; later calls return the cached instance. A SQLException
     * from getDao leaves the field null, so the next call tries again.
     */
    public Dao<User, String> getUserDao() throws SQLException {
        if (userDao == null) {
            // getDao reads the entity's table configuration. An error in that configuration
            // surfaces here as a SQLException, not at startup.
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
     * This getter is written in the same lazy style but backs the capitalised LineaRevisionDao
     * field.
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
        // Caches into lineaGrupoEngraseDao; the "linea" prefix on the field does not mean this DAO
        // is for LineaEngrase rows.
        if (lineaGrupoEngraseDao == null) {
            lineaGrupoEngraseDao = getDao(GrupoEngrase.class);
        }
        return lineaGrupoEngraseDao;
    }

    public Dao<GrupoOT, String> getGrupoOTDao() throws SQLException {
        // Caches into lineaGrupoOTDao; the entity is GrupoOT, not LineaOT.
        if (lineaGrupoOTDao == null) {
            lineaGrupoOTDao = getDao(GrupoOT.class);
        }
        return lineaGrupoOTDao;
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
        // Returns the cached DAO for Zona. The extra blank line has no effect.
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
     * The DAOs for the type tables (TipoAviso, TipoAparato, TipoRecordatorio) follow the same lazy
     * caching. They are declared near the end of the field list but their getters are spread
     * through the class.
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


    public Dao<Departamento, String> getDepartamentoDao() throws SQLException {
        if (departamentoDao == null) {
            departamentoDao = getDao(Departamento.class);
        }
        return departamentoDao;
    }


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


    /**
     * Sesion rows are reached through this single cached DAO, like every other table, so all
     * callers share one instance once it is built.
     */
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

    /**
     * Factura uses a String id like the rest, so a lookup by id needs the same String form that
     * was stored.
     */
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

    /**
     * Stock movements and stock totals use separate DAOs (this one and getStockDao). Writing one
     * does not update the other through this helper.
     */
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

    /**
     * This is the last lazy getter. Each DAO field declared above is returned by exactly one
     * getter of the same pattern.
     */
    public Dao<TipoRecordatorio, String> getTipoRecordatorioDao() throws SQLException {
        if (tipoRecordatorioDao == null) {
            tipoRecordatorioDao = getDao(TipoRecordatorio.class);
        }
        return tipoRecordatorioDao;
    }

}
