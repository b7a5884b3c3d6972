/*
 * Wraps one ORMLite DAO for CausasAviso rows. The constructor fetches the DAO once from the
 * DatabaseHelper, and every method then uses it. Each method catches SQLException, logs it under
 * TAG, and returns a neutral value (0, null or nothing) instead of throwing, so callers must
 * handle null results.
 */
package com.dorderel.data;

import com.dorderel.models.CausasAviso;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Acceso a datos de CausasAviso.
 */
public class RepoCausaAviso {

    private static final String TAG = "RepoCausaAviso";

    Dao<CausasAviso, String> causaAvisoDao;

    /**
     * If getDao fails, the exception is only logged and causaAvisoDao stays null for the life of
     * the repository.
     */
    public RepoCausaAviso(DatabaseHelper context) {
        try {
            causaAvisoDao = context.getDao(CausasAviso.class);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * createOrUpdate inserts the row when its id is not yet stored and updates it otherwise. The
     * method returns the changed-row count from ORMLite, or 0 when the call fails.
     */
    public int update(CausasAviso causasAviso) {
        try {
            return causaAvisoDao.createOrUpdate(causasAviso).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * The DeleteBuilder has no where clause, so the prepared delete removes every CausasAviso row.
     */
    public void deleteAllCausaAviso() {
        try {
            DeleteBuilder<CausasAviso, String> builder = causaAvisoDao.deleteBuilder();
            causaAvisoDao.delete(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Filters on the codigo column, not on the id key. Returns the first matching row, or null
     * when nothing matches or the query fails.
     */
    public CausasAviso getCausaAvisoByCodigo(String codigo) {
        try {
            QueryBuilder<CausasAviso, String> query = causaAvisoDao.queryBuilder();
            query.where().eq("codigo", codigo);
            return causaAvisoDao.queryForFirst(query.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * A failed query returns null rather than an empty list.
     */
    public List<CausasAviso> getAllCausaAviso() {
        try {
            return causaAvisoDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }
}
