/*
 * Gives the data layer read, write and delete access to the foto table through one ORMLite Dao.
 * Photos are filtered by the many parent columns they can hang from (engrase_id, aviso_id, ot_id,
 * parte_id and others), or by tipo/idRel, entityName/entityId and numInspeccion pairs. Each method
 * that calls the Dao catches SQLException, logs it under TAG and falls back to 0, -1 or null
 * instead of throwing, so callers can only tell a failed list query from an empty one by the null.
 * For upload, getAllSendingPending and getAllRecuperarPending collect ids with raw SQL and then
 * load each Foto through getById. markAsNotSended clears fechaTraspaso so those photos become
 * candidates again, and several queries change with Company flags read at call time.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.Foto;
import com.dorderel.models.pci.IEquipo;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no cached rows; every call goes to the database through fotosDao.
 */
public class RepoFotos {
    private static final String TAG = "RepoFotos";
    /**
     * Shared by every query below; it stays null when getFotoDao throws in the constructor,
     * because that exception is only logged.
     */
    Dao<Foto, String> fotosDao;

    /**
     * Obtains the Foto Dao from the helper once; apart from this Dao and the TAG constant the
     * repository keeps no state.
     */
    public RepoFotos(DatabaseHelper dbHelper) {
        try {
            fotosDao = dbHelper.getFotoDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Inserts the photo and returns the row count reported by Dao.create, which is 1 on success,
     * or 0 when the insert or the reload fails.
     */
    public int create(Foto foto) {
        try {
            int result = fotosDao.create(foto);
            // Reloads the row into the same object, so columns set by the database on insert are
            // copied back into the caller's instance.
            fotosDao.refresh(foto);
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Inserts the photo when no row with its id exists and updates it otherwise;
     * getNumLinesChanged is the count from whichever statement ran, and 0 also stands for a logged
     * SQLException.
     */
    public int update(Foto foto) {
        try {
            return fotosDao.createOrUpdate(foto).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * A null list is ignored. Each element goes through update(Foto) on its own with no shared
     * transaction, so a photo that fails is logged and the rest are still saved.
     */
    public void update(List<Foto> fotos) {
        if(fotos == null)
            return;
        for (Foto e: fotos){
            update(e);
        }
    }

    /**
     * Deletes by the photo's id and returns the rows removed: 0 when none matched or on error.
     */
    public int delete(Foto foto) {
        try {
            return fotosDao.delete(foto);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int deleteByIdEngrase(int id) {
        try {
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("engrase_id", id);
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Keyed on aviso_id, the column getByIdLineaAviso reads and getAllSendingPending joins to
     * LineaAviso.
     */
    public int deleteByIdAviso(int id) {
        try {
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("aviso_id", id);
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Keyed on solicitud_id, the column getByIdSolicitud reads.
     */
    public int deleteByIdSolicitud(int id) {
        try {
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("solicitud_id", id);
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Keyed on mantenimientoPlus_id, matching getByIdLineaMtoPlus.
     */
    public int deleteByIdMantenimientoPlus(int id) {
        try {
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("mantenimientoPlus_id", id);
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Keyed on incidencia_id, matching getByIdLineaIncidencia and the LineaIncidencia branch of
     * the pending-upload query.
     */
    public int deleteByIdIncidencia(int id) {
        try {
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("incidencia_id", id);
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Keyed on ot_id, so it removes every photo that either getByIdLineaOT overload can return for
     * that id.
     */
    public int deleteByIdOT(int id) {
        try {
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("ot_id", id);
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Keyed on parte_id, regardless of tipo or tipoLlaves.
     */
    public int deleteByIdParte(int id) {
        try {
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("parte_id", id);
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Keyed on card_id, matching getByIdCard and the LineaCard join in getAllSendingPending.
     */
    public int deleteByIdCard(int id) {
        try {
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("card_id", id);
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Keyed on fotoAparato_id, matching getByIdFotoAparato.
     */
    public int deleteByIdFotoAparato(int id) {
        try {
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("fotoAparato_id", id);
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Keyed on repaso_id, matching getByIdLineaRepaso and the LineaRepaso branch of
     * getAllSendingPending.
     */
    public int deleteByIdRepaso(int id) {
        try {
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("repaso_id", id);
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Keyed on parteMaterial_id, matching getByIdParteMaterial.
     */
    public int deleteByIdParteMaterial(int id) {
        try {
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("parteMaterial_id", id);
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Keyed on recordatorio_id, matching getByIdRecordatorio.
     */
    public int deleteByIdRecordatorio(int id) {
        try {
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("recordatorio_id", id);
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Returns 0 without running a query when StringUtils.isEmpty rejects numInspeccion; otherwise
     * it deletes every photo with that inspection number across all equipment, unlike
     * deleteByEquipo, which also narrows by codigo.
     */
    public int deleteByNumInspeccion(String numInspeccion) {
        try {
            if(StringUtils.isEmpty(numInspeccion))
                return 0;
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("numInspeccion", numInspeccion);
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Matches both tipo (the llaves argument) and idRel, so photos that share the idRel under
     * another tipo are kept.
     */
    public int deleteByTipoIdRel(String llaves, int id) {
        try {
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("tipo", llaves).and().eq("idRel", id);
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Keyed on lineaParteOTPCI_id, the column getByIdLineaParteOTPCI reads and the first extra
     * branch of getAllSendingPending joins on.
     */
    public int deleteByIdOTPCI(int id) {
        try {
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("lineaParteOTPCI_id", id);
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * The Dao's primary key is typed String, so the Integer is converted before the lookup; the
     * result is null when no row matches or on error. A null id throws NullPointerException, which
     * the SQLException handler does not catch.
     */
    public Foto getById(Integer id) {
        try {
            return fotosDao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns the first photo still marked QRPEND for this device code, or null when there is
     * none; with several matches, which one comes first is not fixed, because no order is set.
     */
    public Foto getByQRHerclem(String codigoAparato) {
        Foto foto = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("codigoAparato", codigoAparato).and().eq("entityName", "QRPEND");
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            foto = fotosDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return foto;
    }

    /**
     * Searches photos whose entityName is QR and whose tipo is E, whereas getByQRHerclem searches
     * the QRPEND rows.
     */
    public Foto getByQRHerclemEngrase(String codigoAparato) {
        Foto foto = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("codigoAparato", codigoAparato).and().eq("entityName", "QR")
                    .and().eq("tipo", "E");
            // Descending id order makes queryForFirst return the matching row with the highest id.
            queryBuilder.orderBy("id", false);
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            foto = fotosDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return foto;
    }

    /**
     * Returns every photo of one aviso line, or null on error; the id is passed as text and
     * compared with the aviso_id column.
     */
    public List<Foto> getByIdLineaAviso(int idAviso) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("aviso_id", String.valueOf(idAviso));
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Lists pending QR photos of one tipo. A null codigo widens the search to every device code,
     * while a non-null one adds the codigoAparato filter.
     */
    public List<Foto> getByIdCodigoAparatoQR(String codigo, String tipo) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            if(codigo != null)
                queryBuilder.where().eq("entityName", "QRPEND")
                        .and().eq("tipo", tipo).and().eq("codigoAparato", codigo);
            else
                queryBuilder.where().eq("entityName", "QRPEND").and().eq("tipo", tipo);
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Returns all photos with this solicitud_id; an empty list means none and null means the query
     * failed.
     */
    public List<Foto> getByIdSolicitud(int idSolicitud) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("solicitud_id", String.valueOf(idSolicitud));
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Reads by mantenimientoPlus_id with no tipo filter.
     */
    public List<Foto> getByIdLineaMtoPlus(int idMtoPlus) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("mantenimientoPlus_id", String.valueOf(idMtoPlus));
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Reads by incidencia_id with no tipo filter.
     */
    public List<Foto> getByIdLineaIncidencia(int idIncidecia) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("incidencia_id", String.valueOf(idIncidecia));
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * When Company.isAsmon() is true only tipo E photos of the line are returned; otherwise all of
     * them are.
     */
    public List<Foto> getByIdLineaEngrase(int idEngrase) {
        if(Company.isAsmon())
            return getByIdLineaEngrase(idEngrase, "E");
        else
            return getByIdLineaEngrase(idEngrase, null);
    }

    /**
     * A null llave returns every photo of the engrase line, and a non-null one keeps only photos
     * whose tipo equals it.
     */
    public List<Foto> getByIdLineaEngrase(int idEngrase, String llave) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("engrase_id", String.valueOf(idEngrase));
            // Calling where() again replaces the clause built on the previous line, which is why
            // engrase_id is repeated alongside the tipo condition.
            if(llave != null)
                queryBuilder.where().eq("engrase_id", String.valueOf(idEngrase)).and().eq("tipo", llave);
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Keeps photos whose tipo differs from llave. Because SQL <> never matches NULL, photos with
     * no tipo are dropped as well when llave is set.
     */
    public List<Foto> getByIdLineaEngraseYLlaves(int idEngrase, String llave) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("engrase_id", String.valueOf(idEngrase));
            if(llave != null)
                queryBuilder.where().eq("engrase_id", String.valueOf(idEngrase)).and().ne("tipo", llave);
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Runs the same engrase_id and tipo <> llave filter as getByIdLineaEngraseYLlaves, so both
     * return the same list for the same arguments.
     */
    public List<Foto> getByIdLineaEngraseYReparacion(int idEngrase, String llave) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("engrase_id", String.valueOf(idEngrase));
            if(llave != null)
                queryBuilder.where().eq("engrase_id", String.valueOf(idEngrase)).and().ne("tipo", llave);
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Same shape as the keyed engrase lookup but on aviso_id: with a llave, only photos whose tipo
     * equals it.
     */
    public List<Foto> getByIdLineaAviso(int idAviso, String llave) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("aviso_id", String.valueOf(idAviso));
            if(llave != null)
                queryBuilder.where().eq("aviso_id", String.valueOf(idAviso)).and().eq("tipo", llave);
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Filters on tipoLlaves rather than tipo. With a llave, photos whose tipoLlaves equals it, or
     * is NULL, are left out.
     */
    public List<Foto> getByIdLineaAvisoYLlave(int idAviso, String llave) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("aviso_id", String.valueOf(idAviso));
            if(llave != null)
                queryBuilder.where().eq("aviso_id", String.valueOf(idAviso)).and().ne("tipoLlaves", llave);
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * With a llave only photos of that tipo are returned; with null, every photo of the parte.
     */
    public List<Foto> getByIdLineaParte(int idParte, String llave) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("parte_id", String.valueOf(idParte));
            if(llave != null)
                queryBuilder.where().eq("parte_id", String.valueOf(idParte)).and().eq("tipo", llave);
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * With a llave only photos of that tipo are returned; with null, every photo of the OT line.
     */
    public List<Foto> getByIdLineaOT(int idOT, String llave) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("ot_id", String.valueOf(idOT));
            if(llave != null)
                queryBuilder.where().eq("ot_id", String.valueOf(idOT)).and().eq("tipo", llave);
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Gives the same rows as getByIdLineaOT(idOT, null).
     */
    public List<Foto> getByIdLineaOT(int idOT) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("ot_id", String.valueOf(idOT));
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Gives the same rows as getByIdLineaParte(idParte, null).
     */
    public List<Foto> getByIdParte(int idParte) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("parte_id", String.valueOf(idParte));
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * The tipoLlaves <> llave condition is applied whatever llave is, so rows with a NULL
     * tipoLlaves never match.
     */
    public List<Foto> getByIdParteYLlaves(int idParte, String llave) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("parte_id", String.valueOf(idParte)).and().ne("tipoLlaves", llave);
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Reads by card_id; the LineaCard branch of getAllSendingPending uses the same link.
     */
    public List<Foto> getByIdCard(int idCard) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("card_id", String.valueOf(idCard));
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Reads by fotoAparato_id with no further filter.
     */
    public List<Foto> getByIdFotoAparato(int idFotoAparato) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("fotoAparato_id", String.valueOf(idFotoAparato));
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Reads by repaso_id with no further filter.
     */
    public List<Foto> getByIdLineaRepaso(int idRepaso) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("repaso_id", String.valueOf(idRepaso));
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Reads by parteMaterial_id with no further filter.
     */
    public List<Foto> getByIdParteMaterial(int idParteMaterial) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("parteMaterial_id", String.valueOf(idParteMaterial));
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Reads by recordatorio_id; in getAllSendingPending these photos qualify once the recordatorio
     * has an idDorderel above 0.
     */
    public List<Foto> getByIdRecordatorio(int idRecordatorio) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("recordatorio_id", String.valueOf(idRecordatorio));
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Returns every photo that shares the inspection number, whatever its codigo or uniqueId;
     * getByEquipo narrows the same column down to one piece of equipment.
     */
    public List<Foto> getByNumInspeccion(String numInspeccion) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("numInspeccion", numInspeccion);
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Reads through acta_id, the column getAllSendingPending joins to the acta table.
     */
    public List<Foto> getByIdInspeccion(int idInspeccion) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("acta_id", String.valueOf(idInspeccion));
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Keeps only photos whose fechaTraspaso is still NULL, the same marker getAllSendingPending
     * looks for and markAsNotSended restores.
     */
    public List<Foto> getByIdInspeccionAndNotSended(int idInspeccion) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("acta_id", String.valueOf(idInspeccion))
                    .and().isNull("fechaTraspaso");
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * enitityName is matched against the tipo column, not entityName, which pairs this lookup with
     * deleteByTipoIdRel.
     */
    public List<Foto> getByIdTipoIdRel(String enitityName, int idRel) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("tipo", enitityName)
                    .and().eq("idRel", idRel);
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Adds a codigoAparato match to the tipo and idRel pair.
     */
    public List<Foto> getByIdTipoIdRelCodAparato(String enitityName, int idRel, String codigoAparato) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("tipo", enitityName)
                    .and().eq("idRel", idRel).and().eq("codigoAparato", codigoAparato);
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Unlike the tipo-based lookups, this one matches the entityName and entityId columns, both
     * compared as strings.
     */
    public List<Foto> getByEntity(String entityName, String entityId) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("entityName", entityName)
                    .and().eq("entityId", entityId);
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;

    }

    /**
     * Collects the ids of photos not yet sent (fechaTraspaso null) whose parent record is already
     * sent. Recordatorio is the exception: it counts as sent once it has an idDorderel above 0. PDT
     * photos need no parent. UNION ALL keeps duplicates, so a photo linked to two sent parents
     * appears twice in the result.
     */
    public List<Foto> getAllSendingPending() {
        // Example: a photo with aviso_id 7 and a NULL fechaTraspaso, whose LineaAviso 7 has a
        // fechaTraspaso, is returned by the LineaAviso branch; while LineaAviso 7 has none, the
        // photo is skipped. The gasto branch links through idRel with tipo G instead of a
        // dedicated foreign column.
        try {
            String sql = " SELECT foto.id FROM foto INNER JOIN LineaEngrase ON LineaEngrase.Id = foto.engrase_id " +
                    " INNER JOIN GrupoEngrase ON GrupoEngrase.Id = LineaEngrase.grupoEngrase_id " +
                    " WHERE foto.fechaTraspaso is null " +
                    " AND GrupoEngrase.fechaTraspaso IS NOT NULL " +
                    " UNION ALL " +
                    " SELECT foto.id FROM foto " +
                    " INNER JOIN LineaAviso ON LineaAviso.Id = foto.aviso_id " +
                    " WHERE foto.fechaTraspaso is null AND LineaAviso.fechaTraspaso IS NOT NULL" +
                    " UNION ALL " +
                    " SELECT foto.id FROM foto " +
                    " INNER JOIN LineaIncidencia ON LineaIncidencia.Id = foto.incidencia_id " +
                    " WHERE foto.fechaTraspaso is null AND LineaIncidencia.fechaTraspaso IS NOT NULL" +
                    " UNION ALL " +
                    " SELECT foto.id FROM foto " +
                    " INNER JOIN LineaOT ON LineaOT.Id = foto.ot_id " +
                    " WHERE foto.fechaTraspaso is null AND LineaOT.fechaTraspaso IS NOT NULL" +
                    " UNION ALL " +
                    " SELECT foto.id FROM foto " +
                    " INNER JOIN fotoAparato ON fotoAparato.Id = foto.fotoAparato_id " +
                    " WHERE foto.fechaTraspaso is null AND fotoAparato.fechaTraspaso IS NOT NULL" +
                    " UNION ALL " +
                    " SELECT foto.id FROM foto " +
                    " INNER JOIN parte ON parte.Id = foto.parte_id " +
                    " WHERE foto.fechaTraspaso is null AND parte.fechaTraspaso IS NOT NULL" +
                    " UNION ALL " +
                    " SELECT foto.id FROM foto " +
                    " INNER JOIN parteMaterial ON parteMaterial.Id = foto.parteMaterial_id " +
                    " WHERE foto.fechaTraspaso is null AND parteMaterial.fechaTraspaso IS NOT NULL" +
                    " UNION ALL " +
                    " SELECT foto.id FROM foto " +
                    " INNER JOIN recordatorio ON recordatorio.Id = foto.recordatorio_id " +
                    " WHERE foto.fechaTraspaso is null AND recordatorio.idDorderel > 0" +
                    " UNION ALL " +
                    " SELECT foto.id FROM foto " +
                    " INNER JOIN LineaRepaso ON LineaRepaso.Id = foto.repaso_id " +
                    " WHERE foto.fechaTraspaso is null AND LineaRepaso.fechaTraspaso IS NOT NULL" +
                    " UNION ALL " +
                    " SELECT foto.id FROM foto " +
                    " INNER JOIN acta ON acta.id = foto.acta_id " +
                    " WHERE foto.fechaTraspaso is null AND acta.fechaTraspaso IS NOT NULL" +
                    " UNION ALL " +
                    " SELECT foto.id FROM foto " +
                    " INNER JOIN gasto ON gasto.id = foto.idRel and foto.tipo = 'G' " +
                    " WHERE foto.fechaTraspaso is null AND gasto.fechaTraspaso IS NOT NULL" +
                    " UNION ALL " +
                    " SELECT foto.id FROM foto " +
                    " INNER JOIN materialalmacen ON materialalmacen.id = foto.materialalmacen_id " +
                    " WHERE foto.fechaTraspaso is null AND materialalmacen.fechaTraspaso IS NOT NULL" +
                    " UNION ALL " +
                    " SELECT foto.id FROM foto " +
                    " INNER JOIN LineaCard ON LineaCard.id = foto.card_id " +
                    " WHERE foto.fechaTraspaso is null AND LineaCard.fechaTraspaso IS NOT NULL" +
                    " UNION ALL " +
                    " SELECT foto.id FROM foto " +
                    " WHERE foto.fechaTraspaso is null AND foto.tipo = 'PDT'";
            // Asvall and Teams use the same query plus one more branch, for budget requests that
            // are sent and have an idDorderel above 0.
            if(Company.isAsvall()  || Company.isTeams())
                sql = " SELECT foto.id FROM foto INNER JOIN LineaEngrase ON LineaEngrase.Id = foto.engrase_id " +
                        " INNER JOIN GrupoEngrase ON GrupoEngrase.Id = LineaEngrase.grupoEngrase_id " +
                        " WHERE foto.fechaTraspaso is null " +
                        " AND GrupoEngrase.fechaTraspaso IS NOT NULL " +
                        " UNION ALL " +
                        " SELECT foto.id FROM foto " +
                        " INNER JOIN LineaAviso ON LineaAviso.Id = foto.aviso_id " +
                        " WHERE foto.fechaTraspaso is null AND LineaAviso.fechaTraspaso IS NOT NULL" +
                        " UNION ALL " +
                        " SELECT foto.id FROM foto " +
                        " INNER JOIN LineaIncidencia ON LineaIncidencia.Id = foto.incidencia_id " +
                        " WHERE foto.fechaTraspaso is null AND LineaIncidencia.fechaTraspaso IS NOT NULL" +
                        " UNION ALL " +
                        " SELECT foto.id FROM foto " +
                        " INNER JOIN LineaOT ON LineaOT.Id = foto.ot_id " +
                        " WHERE foto.fechaTraspaso is null AND LineaOT.fechaTraspaso IS NOT NULL" +
                        " UNION ALL " +
                        " SELECT foto.id FROM foto " +
                        " INNER JOIN fotoAparato ON fotoAparato.Id = foto.fotoAparato_id " +
                        " WHERE foto.fechaTraspaso is null AND fotoAparato.fechaTraspaso IS NOT NULL" +
                        " UNION ALL " +
                        " SELECT foto.id FROM foto " +
                        " INNER JOIN parte ON parte.Id = foto.parte_id " +
                        " WHERE foto.fechaTraspaso is null AND parte.fechaTraspaso IS NOT NULL" +
                        " UNION ALL " +
                        " SELECT foto.id FROM foto " +
                        " INNER JOIN parteMaterial ON parteMaterial.Id = foto.parteMaterial_id " +
                        " WHERE foto.fechaTraspaso is null AND parteMaterial.fechaTraspaso IS NOT NULL" +
                        " UNION ALL " +
                        " SELECT foto.id FROM foto " +
                        " INNER JOIN recordatorio ON recordatorio.Id = foto.recordatorio_id " +
                        " WHERE foto.fechaTraspaso is null AND recordatorio.idDorderel > 0" +
                        " UNION ALL " +
                        " SELECT foto.id FROM foto " +
                        " INNER JOIN LineaRepaso ON LineaRepaso.Id = foto.repaso_id " +
                        " WHERE foto.fechaTraspaso is null AND LineaRepaso.fechaTraspaso IS NOT NULL" +
                        " UNION ALL " +
                        " SELECT foto.id FROM foto " +
                        " INNER JOIN acta ON acta.id = foto.acta_id " +
                        " WHERE foto.fechaTraspaso is null AND acta.fechaTraspaso IS NOT NULL" +
                        " UNION ALL " +
                        " SELECT foto.id FROM foto " +
                        " INNER JOIN gasto ON gasto.id = foto.idRel and foto.tipo = 'G' " +
                        " WHERE foto.fechaTraspaso is null AND gasto.fechaTraspaso IS NOT NULL" +
                        " UNION ALL " +
                        " SELECT foto.id FROM foto " +
                        " INNER JOIN materialalmacen ON materialalmacen.id = foto.materialalmacen_id " +
                        " WHERE foto.fechaTraspaso is null AND materialalmacen.fechaTraspaso IS NOT NULL" +
                        " UNION ALL " +
                        " SELECT foto.id FROM foto " +
                        " INNER JOIN LineaCard ON LineaCard.id = foto.card_id " +
                        " WHERE foto.fechaTraspaso is null AND LineaCard.fechaTraspaso IS NOT NULL" +
                        " UNION ALL " +
                        " SELECT foto.id FROM foto " +
                        " WHERE foto.fechaTraspaso is null AND foto.tipo = 'PDT'" +
                        " UNION ALL " +
                        " SELECT foto.id FROM foto " +
                        " INNER JOIN solicitudPresupuesto ON solicitudPresupuesto.id = foto.solicitud_id" +
                        " WHERE foto.fechaTraspaso is null AND solicitudPresupuesto.fechaTraspaso IS NOT NULL AND solicitudPresupuesto.idDorderel > 0";
            // Flagged extras are appended after whichever base string was chosen, so they stack.
            // The second branch here ties photos to a sent line through numInspeccion = numOT and
            // requires a codigo; its DISTINCT only removes repeats inside that branch, and UNION
            // ALL can still repeat an id returned by the lineaParteOTPCI_id branch.
            if(Company.hasExtintoresBW()) {
                sql += " UNION ALL " +
                        " SELECT foto.id FROM foto " +
                        " INNER JOIN LineaParteOTPCI ON LineaParteOTPCI.Id = foto.lineaParteOTPCI_id " +
                        " WHERE foto.fechaTraspaso is null AND LineaParteOTPCI.fechaTraspaso IS NOT NULL" +
                        " UNION ALL " +
                        " SELECT DISTINCT foto.id FROM foto " +
                        " INNER JOIN LineaParteOTPCI ON LineaParteOTPCI.numOT = foto.numInspeccion " +
                        " WHERE foto.fechaTraspaso is null AND LineaParteOTPCI.fechaTraspaso IS NOT NULL AND foto.codigo IS NOT NULL";
            }
            // This branch has no condition on the parent's state: any unsent photo whose
            // numInspeccion matches an Engrase.IdEngrase qualifies, once for each matching Engrase
            // row.
            if(Company.isExtinsa())
                sql += " UNION ALL " +
                        " SELECT foto.id FROM foto " +
                        " INNER JOIN Engrase ON Engrase.IdEngrase = foto.numInspeccion " +
                        " WHERE foto.fechaTraspaso is null ";
            // Orders are linked through idRel together with entityName Pedido, not through a
            // foreign column.
            if(Company.hasPedidos())
                sql += " UNION ALL "+
                        " SELECT foto.id FROM foto " +
                        " INNER JOIN Pedido ON Pedido.Id = foto.idRel " +
                        " WHERE foto.fechaTraspaso is null AND Pedido.fechaTraspaso IS NOT NULL AND foto.entityName = 'Pedido'";
            // Each raw row comes back as an array of strings, and getResults reads every row into
            // a list before any Foto is loaded.
            GenericRawResults<String[]> rawResults = fotosDao.queryRaw(sql);
            List<String[]> results = rawResults.getResults();
            List<Foto> fotos = new ArrayList<>();

            // Column 0 holds foto.id as text. Each id is loaded by its own getById call, so the
            // list keeps the query's order and its duplicates.
            for (String[] arr : results) {
                fotos.add(getById(Integer.parseInt(arr[0])));
            }
            // An empty list means nothing is pending; null is returned only after a logged
            // SQLException.
            return fotos;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns the rows changed, or -1 on error. The column name is written into the SQL as given,
     * so it must be an existing foto column.
     */
    public int markAsNotSended(String column, int id) {
        try {
            // For example, markAsNotSended("aviso_id", 7) runs UPDATE foto set fechaTraspaso =
            // null WHERE aviso_id = 7, and those photos are pending again once LineaAviso 7 is
            // sent.
            String sql = "UPDATE foto set fechaTraspaso = null WHERE " + column + " = " + id;

            return fotosDao.updateRaw(sql);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return -1;
    }

    /**
     * Counts photos across every line of one grease group by joining through lineaengrase;
     * queryRawValue returns the first column of the first row as a long.
     */
    public long getNumByIdGrupoEngrase(int idGrupoEngrase) {
        try {
            String sql = "SELECT COUNT(*) FROM foto " +
                    "INNER JOIN lineaengrase on lineaengrase.id = foto.engrase_id WHERE lineaengrase.grupoengrase_id = " + idGrupoEngrase;
            return fotosDao.queryRawValue(sql);
        } catch (SQLException e) {
            // A failure is logged only as a warning and reported as 0 photos, so a caller cannot
            // tell it from an empty group.
            Log.w(TAG, e);
        }
        return 0;
    }

    /**
     * Deletes one piece of equipment's photos within an inspection. It returns 0 without deleting
     * when codigo is empty, so photos known only by uniqueId are kept.
     */
    public int deleteByEquipo(String numInspeccion, String codigo) {
        try {
            if(StringUtils.isEmpty(codigo))
                return 0;
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("numInspeccion", numInspeccion).and().eq("codigo", codigo);
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Removes every QRPEND photo at once, whatever its device code or tipo, and returns the rows
     * removed.
     */
    public int deleteByQRPEND() {
        try {
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq("entityName", "QRPEND");
            PreparedDelete<Foto> del = deleteBuilder.prepare();
            return fotosDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Reads by lineaParteOTPCI_id, the link deleteByIdOTPCI also uses.
     */
    public List<Foto> getByIdLineaParteOTPCI(int idLineaParteOTPCI) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("lineaParteOTPCI_id", String.valueOf(idLineaParteOTPCI));
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * The equipment's getPCIId is matched to numInspeccion, and a second key picks the equipment
     * within that inspection.
     */
    public List<Foto> getByEquipo(IEquipo equipo) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            // A non-empty codigo is used as that key unless Company.isExtinsa() is true; in every
            // other case the match falls back to uniqueId.
            if (!StringUtils.isEmpty(equipo.getCodigo()) && !Company.isExtinsa()) {
                queryBuilder.where().eq("numInspeccion", equipo.getPCIId()).and().eq("codigo", equipo.getCodigo());
            } else
                queryBuilder.where().eq("numInspeccion", equipo.getPCIId()).and().eq("uniqueId", equipo.getUniqueId());
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Copies the equipment's codigo onto photos stored under its uniqueId in the same inspection,
     * so the codigo branch of getByEquipo and deleteByEquipo can find them afterwards; it returns
     * without writing when uniqueId is empty.
     */
    public void updateFotos(IEquipo it) {
        try {
            if(StringUtils.isEmpty(it.getUniqueId()))
                return;
            // The values are bound to the placeholders in order (codigo, inspection id, uniqueId),
            // each converted with String.valueOf.
            String sql = "UPDATE foto SET codigo = ? where numInspeccion = ? and uniqueId = ?";
            fotosDao.updateRaw(sql, String.valueOf(it.getCodigo()), String.valueOf(it.getPCIId()),
                    String.valueOf(it.getUniqueId()));
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Collects unsent photos flagged recuperar = 1, with no parent check, and loads each one
     * through getById like getAllSendingPending; the list is empty when none qualify and null on
     * error.
     */
    public List<Foto> getAllRecuperarPending() {
        try {
            String sql = " SELECT foto.id FROM foto " +
                    " WHERE foto.fechaTraspaso is null AND foto.recuperar = 1";
            GenericRawResults<String[]> rawResults = fotosDao.queryRaw(sql);
            List<String[]> results = rawResults.getResults();
            List<Foto> fotos = new ArrayList<>();

            for (String[] arr : results) {
                fotos.add(getById(Integer.parseInt(arr[0])));
            }
            return fotos;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Reads by materialalmacen_id, the link the materialalmacen branch of getAllSendingPending
     * joins on.
     */
    public List<Foto> getByIdMaterialAlmacen(int idMaterialAlmacen) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("materialalmacen_id", String.valueOf(idMaterialAlmacen));
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    /**
     * Reads by presupuesto_id with no further filter.
     */
    public List<Foto> getByIdPresupuesto(int idPresupuesto) {
        List<Foto> fotos = null;
        try {
            QueryBuilder<Foto, String> queryBuilder = fotosDao.queryBuilder();
            queryBuilder.where().eq("presupuesto_id", String.valueOf(idPresupuesto));
            PreparedQuery<Foto> preparedQuery = queryBuilder.prepare();
            fotos = fotosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return fotos;
    }

    // Ares, their lines and the security studies and lines (seguridad_id)
    public int deleteByIdAres(int id) { return deleteByColumn("ares_id", id); }
    /**
     * These one-line wrappers go through deleteByColumn and getByColumn, which pass the int
     * straight to ORMLite instead of converting it to text.
     */
    public int deleteByIdLineaAres(int id) { return deleteByColumn("lineaAres_id", id); }
    public int deleteByIdSeguridad(int id) { return deleteByColumn("seguridad_id", id); }
    public List<Foto> getByIdAres(int id) { return getByColumn("ares_id", id); }
    public List<Foto> getByIdLineaAres(int id) { return getByColumn("lineaAres_id", id); }
    public List<Foto> getByIdEstudioSeguridad(int id) { return getByColumn("seguridad_id", id); }
    /**
     * Reads the same seguridad_id column as getByIdEstudioSeguridad, so both return the same
     * photos for the same id.
     */
    public List<Foto> getByIdLineaSeguridad(int id) { return getByColumn("seguridad_id", id); }

    /**
     * Shared form of the single-column deletes: removes rows whose column equals id and returns
     * the count, or 0 on error.
     */
    private int deleteByColumn(String column, int id) {
        try {
            DeleteBuilder<Foto, String> deleteBuilder = fotosDao.deleteBuilder();
            deleteBuilder.where().eq(column, id);
            return fotosDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * queryForEq builds WHERE column = id. As with the other getters, the result is an empty list
     * when nothing matches and null when the query fails.
     */
    private List<Foto> getByColumn(String column, int id) {
        try {
            return fotosDao.queryForEq(column, id);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }
}
