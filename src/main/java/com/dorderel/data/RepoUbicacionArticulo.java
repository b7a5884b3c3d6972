/*
 * Thin ORMLite wrapper for UbicacionArticulo rows that offers an upsert, a whole-table delete and
 * a full read, each logging any SQLException and returning 0 or null instead of throwing.
 */
package com.dorderel.data;

import com.dorderel.models.UbicacionArticulo;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;

import java.util.List;

public class RepoUbicacionArticulo {
    private static final String TAG = "RepoUbicacionArticulo";

    Dao<UbicacionArticulo, String> dao;

    public RepoUbicacionArticulo(DatabaseHelper databaseHelper) {
        try {
            this.dao = databaseHelper.getUbicacionArticuloDao();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * createOrUpdate inserts when no row has this id and updates otherwise; the lines-changed
     * count is returned, or 0 on error.
     */
    public int update(UbicacionArticulo ubicacionArticulo) {
        try {
            return dao.createOrUpdate(ubicacionArticulo).getNumLinesChanged();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * With no where clause, the prepared DELETE empties the table.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<UbicacionArticulo, String> deleteBuilder = dao.deleteBuilder();
            PreparedDelete<UbicacionArticulo> preparedDelete = deleteBuilder.prepare();

            dao.delete(preparedDelete);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Returns null only when the query throws; an empty table gives an empty list.
     */
    public List<UbicacionArticulo> getAll() {
        try {
            return dao.queryForAll();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }
}
