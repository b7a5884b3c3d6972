/*
 * Wraps an ORMLite DAO for MotivoPTI records with create, save, delete and lookup calls. Lookups
 * work by primary key, by codigo, or by tipo, either matched or excluded. getListAsArray turns a
 * list into display strings. Errors are logged and mapped to 0 or null, and no method throws
 * SQLException.
 */
package com.dorderel.data;

import com.dorderel.models.MotivoPTI;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoMotivoPTI {
    private final static String TAG = "RepoMotivoPTI";
    Dao<MotivoPTI, String> dao;

    public RepoMotivoPTI(DatabaseHelper databaseHelper) {
        try {
            dao = databaseHelper.getMotivoPTIDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(MotivoPTI MotivoPTI) {
        try {
            return dao.create(MotivoPTI);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public void update(MotivoPTI MotivoPTI) {
        try {
            dao.createOrUpdate(MotivoPTI).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Each item is saved through the single-item update, which catches its own failures. The
     * returned size therefore counts the items tried, not the rows changed. A null collection
     * returns 0.
     */
    public int update(Collection<MotivoPTI> motivos) {
        if (motivos == null)
            return 0;

        for (MotivoPTI motivo : motivos) {
            update(motivo);
        }
        return motivos.size();
    }

    public int delete(MotivoPTI MotivoPTI) {
        try {
            return dao.delete(MotivoPTI);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public void deleteAll() {
        try {
            // A DeleteBuilder with no where clause removes every row in the table.
            DeleteBuilder<MotivoPTI, String> builder = dao.deleteBuilder();
            PreparedDelete<MotivoPTI> preparedDelete = builder.prepare();
            dao.delete(preparedDelete);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public MotivoPTI getById(String id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public MotivoPTI getByCodigo(String id) {
        // A null code returns null without querying.
        if (id == null)
            return null;
        try {
            QueryBuilder<MotivoPTI, String> qb = dao.queryBuilder();
            qb.where().eq("codigo", id);
            PreparedQuery<MotivoPTI> preparedQuery = qb.prepare();
            // queryForFirst returns the first match, or null when nothing matches.
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<MotivoPTI> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<MotivoPTI> getByTipo(String tipo) {
        try {
            QueryBuilder<MotivoPTI, String> qb = dao.queryBuilder();
            qb.where().eq("tipo", tipo);
            PreparedQuery<MotivoPTI> preparedQuery = qb.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<MotivoPTI> getByNotTipo(String tipo) {
        try {
            QueryBuilder<MotivoPTI, String> qb = dao.queryBuilder();
            // SQL <> is never true for NULL, so isNull is added to keep rows that have no tipo.
            // Results sort by descripcion ascending.
            qb.where().ne("tipo", tipo).or().isNull("tipo");
            qb.orderBy("descripcion", true);
            PreparedQuery<MotivoPTI> preparedQuery = qb.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Each entry reads "codigo - descripcion", in list order. The list must be non-null.
     */
    public String[] getListAsArray(List<MotivoPTI> motivos) {
        String[] motivosArray = new String[motivos.size()];
        for (int i = 0; i < motivos.size(); i++) {
            motivosArray[i] = motivos.get(i).getCodigo() + " - " + motivos.get(i).getDescripcion();
        }

        return motivosArray;
    }
}
