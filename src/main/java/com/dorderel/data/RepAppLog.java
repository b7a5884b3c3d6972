/*
 * Stores and looks up Almacen rows through one ORMLite DAO obtained from the DatabaseHelper. Every
 * operation catches SQLException, logs it under TAG and returns a neutral value instead of
 * throwing: 0 for counts and null for entities and lists. Callers must therefore treat 0 or null
 * as a possible failure.
 */
package com.dorderel.data;

import com.dorderel.models.Almacen;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepAppLog {

    private static final String TAG = "RepoAlmacenes";

    Dao<Almacen, String> dao;

    /**
     * If the helper cannot supply the DAO, the error is only logged and dao stays null, so every
     * other method relies on this constructor having succeeded.
     */
    public RepAppLog(DatabaseHelper dbHelper) {
        try {
            dao = dbHelper.getAlmacenDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Almacen value) {
        try {
            return dao.create(value);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(Almacen value) {
        try {
            // createOrUpdate inserts when no row with the same id exists and updates it otherwise;
            // the number of changed rows it reports is returned.
            return dao.createOrUpdate(value).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Returns the collection size, not the number of rows written. With three items of which one
     * fails, the failure is logged inside update(Almacen) and 3 is still returned. A null
     * collection yields 0.
     */
    public int update(Collection<Almacen> values) {
        if (values == null) {
            return 0;
        }

        for (Almacen value : values) {
            update(value);
        }

        return values.size();
    }

    public int delete(Almacen value) {
        try {
            return dao.delete(value);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public void deleteAll() {
        try {
            DeleteBuilder<Almacen, String> deleteBuilder = dao.deleteBuilder();

            // A DeleteBuilder with no where clause matches every row, so the whole table is
            // emptied.
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public Almacen getById(String id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public Almacen getByCodigo(String codigo) {
        if (codigo == null) {
            return null;
        }

        try {
            QueryBuilder<Almacen, String> queryBuilder = dao.queryBuilder();

            queryBuilder.where().eq("codigo", codigo);

            PreparedQuery<Almacen> preparedQuery = queryBuilder.prepare();

            return dao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Almacen> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Almacen> getAllNotPrincipal() {
        try {
            QueryBuilder<Almacen, String> queryBuilder = dao.queryBuilder();

            // Rows whose codigo is NULL are also left out, since a SQL inequality against NULL is
            // never true.
            queryBuilder.where().ne("codigo", "0001");

            PreparedQuery<Almacen> preparedQuery = queryBuilder.prepare();

            return dao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }
}
