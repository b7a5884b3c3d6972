/*
 * Wraps the ORMLite DAO for Almacen records, keyed by a String id, with the same create, update,
 * delete and lookup calls as the other repositories, plus queries on codigo and the prioritario
 * flag. Each database call catches SQLException, logs it and falls back to 0 or null.
 * getCodigoPrioritario builds on getPrioritario, so both see the same first row flagged
 * prioritario.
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

public class RepoAlmacenes {

    private static final String TAG = "RepoAlmacenes";
    Dao<Almacen, String> dao;

    public RepoAlmacenes(DatabaseHelper helper) {
        try {
            // On failure the error is logged and dao stays null.
            dao = helper.getAlmacenDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Almacen almacen) {
        int result = 0;
        try {
            result = dao.create(almacen);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public int update(Almacen almacen) {
        int result = 0;
        try {

            // Inserts when the id has no row and updates otherwise, returning the changed-row
            // count from the status object.
            result = dao.createOrUpdate(almacen).getNumLinesChanged();

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public int update(Collection<Almacen> almacenes) {
        // The result is the number of items passed in, not the number of rows written; failures
        // inside update are only logged.
        if (almacenes == null) return 0;
        for (Almacen almacen : almacenes) {
            update(almacen);
        }
        return almacenes.size();
    }

    public int delete(Almacen almacen) {
        int result = 0;
        try {
            result = dao.delete(almacen);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public void deleteAll() {
        try {
            DeleteBuilder<Almacen, String> deleter = dao.deleteBuilder();
            dao.delete(deleter.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public Almacen getById(String id) {
        Almacen result = null;
        try {
            result = dao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public Almacen getByCodigo(String codigo) {
        // Only null is rejected here, so an empty string still runs a query.
        if(codigo == null) return null;
        Almacen result = null;
        try {
            QueryBuilder<Almacen, String> qb = dao.queryBuilder();
            qb.where().eq("codigo", codigo);
            PreparedQuery<Almacen> query = qb.prepare();
            result = dao.queryForFirst(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public List<Almacen> getAll() {
        List<Almacen> result = null;
        try {
            result = dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public List<Almacen> getAllNotPrincipal() {
        List<Almacen> result = null;
        try {
            QueryBuilder<Almacen, String> qb = dao.queryBuilder();
            // Keeps every row whose codigo differs from "0001". Rows with a null codigo are also
            // left out, since SQL treats a comparison with null as unknown.
            qb.where().ne("codigo", "0001");
            PreparedQuery<Almacen> query = qb.prepare();
            result = dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public Almacen getPrioritario() {
        Almacen result = null;
        try {
            QueryBuilder<Almacen, String> qb = dao.queryBuilder();
            // If several rows are flagged, queryForFirst returns whichever row the database yields
            // first; with none flagged, the result is null.
            qb.where().eq("prioritario", true);
            PreparedQuery<Almacen> query = qb.prepare();
            result = dao.queryForFirst(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public String getCodigoPrioritario() {
        String result = null;
        Almacen almacen = getPrioritario();
        // Null comes back both when no warehouse is flagged and when the query failed.
        if(almacen != null) result = almacen.getCodigo();
        return result;
    }
}
