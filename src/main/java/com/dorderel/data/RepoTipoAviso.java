/*
 * Wraps an ORMLite DAO for TipoAviso rows from DatabaseHelper.getTipoAvisoDao, set in the
 * constructor and used by every method. Database errors are caught, logged under TAG and replaced
 * by 0 or null, so callers test return values instead of catching. Lookups go by primary key, by
 * the codigo column or by codigoAparato, and getFriendlyList turns a list of types into "code -
 * description" labels of the same length.
 */
package com.dorderel.data;

import com.dorderel.models.TipoAviso;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoTipoAviso {
    private static final String TAG = "RepoConceptos";

    /**
     * Assigned only in the constructor; stays null if getTipoAvisoDao throws.
     */
    Dao<TipoAviso, String> dao;

    public RepoTipoAviso(DatabaseHelper dbHelper) {
        try {
            dao = dbHelper.getTipoAvisoDao();
        }catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(final TipoAviso tipoAviso) {
        try {
            return dao.create(tipoAviso);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * createOrUpdate inserts a missing id or updates an existing one; the result is its
     * changed-row count, or 0 after a logged error.
     */
    public int update(final TipoAviso tipoAviso) {
        Dao.CreateOrUpdateStatus status;

        try {
            status = dao.createOrUpdate(tipoAviso);
            return status.getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(Collection<TipoAviso> listaTiposAviso) {
        // Null returns 0; otherwise size() is returned whatever each upsert reported.
        if (listaTiposAviso == null)
            return 0;

        for (TipoAviso tipoAviso: listaTiposAviso) {
            update(tipoAviso);
        }

        return listaTiposAviso.size();
    }

    public int delete(final TipoAviso tipoAviso) {
        try {
            return dao.delete(tipoAviso);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public void deleteAll() {
        try {
            // With no where clause the prepared delete removes all rows.
            DeleteBuilder<TipoAviso, String> deleteBuilder = dao.deleteBuilder();
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public TipoAviso getById(final String id)  {
        TipoAviso result;

        try {
            result = dao.queryForId(id);
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public TipoAviso getByCodigo (final String codTipoAviso)	{
        TipoAviso result;

        try {
            QueryBuilder<TipoAviso, String> queryBuilder = dao.queryBuilder();
            // Searches the codigo column rather than the primary key and keeps the first match;
            // null means no match or an error.
            queryBuilder.where().eq("codigo", codTipoAviso);
            PreparedQuery<TipoAviso> preparedQuery = queryBuilder.prepare();

            result = dao.queryForFirst(preparedQuery);
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<TipoAviso> getAll ()	{
        List<TipoAviso> result;

        try {
            result = dao.queryForAll();
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<TipoAviso> getByCodigoAparato (final String codAparato)	{
        List<TipoAviso> result;

        try {
            QueryBuilder<TipoAviso, String> queryBuilder = dao.queryBuilder();
            // Filtered on codigoAparato and ordered by id ascending.
            queryBuilder.where().eq("codigoAparato", codAparato);
            queryBuilder.orderBy("id", true);
            PreparedQuery<TipoAviso> preparedQuery = queryBuilder.prepare();

            result = dao.query(preparedQuery);
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public String[] getFriendlyList (List<TipoAviso> tipoAviso)    {
        if (tipoAviso == null)
            return null;

        // No blank first entry here: index i of the array matches index i of the input list, and a
        // null list returns null.
        String[] result = new String[tipoAviso.size()];

        for(int i=0;i<tipoAviso.size();i++) {
            // For code C1 and description D1 the label is "C1 - D1"; a null field appears as
            // "null".
            String text = String.format("%s - %s",
                    tipoAviso.get(i).getCodigo(),
                    tipoAviso.get(i).getDescripcion());
            result[i] = text;
        }

        return result;
    }
}
