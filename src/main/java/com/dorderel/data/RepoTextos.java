/*
 * Wraps an ORMLite DAO for Texto rows, keyed by String, obtained once from DatabaseHelper in the
 * constructor and shared by every method. Each operation catches SQLException, logs it under TAG
 * and returns a neutral value (0, null or nothing) instead of throwing, so callers must check for
 * 0 or null. Writes go through createOrUpdate, so update also inserts rows that are missing.
 */
package com.dorderel.data;

import com.dorderel.models.Texto;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Repositorio para las operaciones de datos relacionadas con los textos.
 */
public class RepoTextos {
    private static final String TAG = "RepoTextos";

    /**
     * Assigned only in the constructor; if getDao throws, the error is logged and the field stays
     * null.
     */
    private Dao<Texto, String> textoDao;

    public RepoTextos(DatabaseHelper dbHelper) {
        try {
            textoDao = dbHelper.getDao(Texto.class);
        }catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(final Texto texto) {
        try {
            return textoDao.create(texto);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * createOrUpdate inserts when no row has the entity's id and updates otherwise; the result is
     * the changed-row count it reports, or 0 after a logged error.
     */
    public int update(final Texto texto) {
        Dao.CreateOrUpdateStatus status;

        try {
            status = textoDao.createOrUpdate(texto);
            return status.getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(Collection<Texto> textos) {
        // Null or empty input returns 0 without touching the DAO.
        if (textos == null || textos.isEmpty())
            return 0;

        // Per-item results are discarded, so the returned size counts items attempted: three texts
        // where one hits an error still return 3.
        textos.forEach((texto) -> { update(texto); });
        return textos.size();
    }

    public int delete(final Texto texto) {
        try {
            return textoDao.delete(texto);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * The delete is prepared with no where clause, so it removes every row in the table.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<Texto, String> deleteBuilder = textoDao.deleteBuilder();
            textoDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public Texto getById(final String id)  {
        try {
            return textoDao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Texto> getAll ()	{
        try {
            QueryBuilder<Texto, String> queryBuilder = textoDao.queryBuilder();
            // Rows come back sorted ascending on column T_COD; null rather than an empty list
            // signals a query error.
            queryBuilder.orderBy("T_COD", true);
            return textoDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Texto> getAllByTipo (final String tipo)	{
        // A type that StringUtils.isEmpty rejects returns null before any query, the same value
        // returned on a query error.
        if(StringUtils.isEmpty(tipo))
            return null;

        try {
            QueryBuilder<Texto, String> queryBuilder = textoDao.queryBuilder();
            // Filters on column T_TIP equal to the argument, then orders by T_COD ascending.
            queryBuilder.where().eq("T_TIP", tipo);
            queryBuilder.orderBy("T_COD", true);
            return textoDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Texto> getByTipoContrato (final String tipoContrato)	{
        return null;
    }
}
