package com.dorderel.data;

import com.dorderel.models.EfectosAviso;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Acceso a datos de EfectosAviso.
 */
public class RepoEfectoAviso {

    /**
     * This tag is the one that appears in log lines from this class.
     */
    private static final String TAG = "RepoMotivoParadoConflictivo";

    /**
     * Left null if the DAO lookup fails, which makes later calls throw NullPointerException.
     */
    Dao<EfectosAviso, String> efectoAvisoDao;

    /**
     * Constructor.
     *
     * @param context Helper de base de datos.
     */
    public RepoEfectoAviso(DatabaseHelper context) {
        try {
            efectoAvisoDao = context.getDao(EfectosAviso.class);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Crea una EfectosAviso.
     *
     * @param efectosAviso EfectosAviso a crear.
     * @return El número de filas afectadas.
     */
    public int create(EfectosAviso efectosAviso) {
        try {
            return efectoAvisoDao.create(efectosAviso);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Actualiza una EfectosAviso
     *
     * @param efectosAviso EfectosAviso a actualizar.
     * @return Número de filas afectadas.
     */
    public int update(EfectosAviso efectosAviso) {
        try {
            // Inserts when the id is absent, otherwise updates; returns 0 on failure.
            return efectoAvisoDao.createOrUpdate(efectosAviso).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Inserta o actualiza una lista de EfectosAviso.
     *
     * @param efectosAvisos EfectosAviso a añadir.
     * @return El número de EfectosAviso añadidas o actualizadas.
     */
    public int updateEfectoAviso(Collection<EfectosAviso> efectosAvisos) {
        // A null collection returns 0 without touching the database.
        if (efectosAvisos == null)
            return 0;

        for (EfectosAviso m : efectosAvisos) {
            update(m);
        }

        // Counts the items given, not the rows actually written, so failures are still counted.
        return efectosAvisos.size();
    }

    /**
     * Eliminar una EfectosAviso.
     *
     * @param efectosAviso EfectosAviso a eliminar.
     * @return Número de EfectosAviso eliminadas.
     */
    public int delete(EfectosAviso efectosAviso) {
        try {
            return efectoAvisoDao.delete(efectosAviso);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Elimina todas las EfectosAviso.
     */
    public void deleteAllEfectoAviso() {
        try {
            DeleteBuilder<EfectosAviso, String> builder = efectoAvisoDao.deleteBuilder();
            // An unconditioned delete that clears the table.
            efectoAvisoDao.delete(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    //region Get


    public EfectosAviso getEfectoAvisoByCodigo(String codigo) {
        // A null codigo becomes an eq against null in the query builder; the first match is
        // returned, or null.
        try {
            QueryBuilder<EfectosAviso, String> query = efectoAvisoDao.queryBuilder();
            query.where().eq("codigo", codigo);
            PreparedQuery<EfectosAviso> prepare = query.prepare();
            return efectoAvisoDao.queryForFirst(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Descripcion need not be unique, so only the first matching row is returned.
     */
    public EfectosAviso getEfectoAvisoByDescripcion(String desc) {
        try {
            QueryBuilder<EfectosAviso, String> query = efectoAvisoDao.queryBuilder();
            query.where().eq("descripcion", desc);
            PreparedQuery<EfectosAviso> prepare = query.prepare();
            return efectoAvisoDao.queryForFirst(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<EfectosAviso> getAllEfectoAviso() {
        try {
            // A builder with no conditions selects every row, just like queryForAll.
            PreparedQuery<EfectosAviso> prepare = efectoAvisoDao.queryBuilder().prepare();
            return efectoAvisoDao.query(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    //endregion
}
