/*
 * Wraps an ORMLite DAO for Departamento rows keyed by String, offering create, upsert, delete and
 * lookups that never throw SQLException to the caller. Each failure is logged under TAG and turned
 * into 0 for counts or null for objects and lists, so a null result can mean either no row or a
 * database error. The DAO is fetched once in the constructor from the database helper and every
 * method works on that field; a failure there is only logged.
 */
package com.dorderel.data;

import com.dorderel.models.Departamento;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoDepartamentos {

    private static final String TAG = "RepoDepartamentos";

    Dao<Departamento, String> dao;

    public RepoDepartamentos(DatabaseHelper context) {
        try {
            dao = context.getDepartamentoDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Departamento departamento) {
        try {
            return dao.create(departamento);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(Departamento departamento) {
        try {
            // createOrUpdate inserts when no row has the object's id and updates otherwise; the
            // count comes from whichever statement ran.
            return dao.createOrUpdate(departamento).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Returns the collection size, not the rows changed: with three items where one upsert fails,
     * the failure is logged and 3 is still returned. A null collection gives 0.
     */
    public int update(Collection<Departamento> departamentos) {
        if (departamentos == null)
            return 0;

        for (Departamento d : departamentos) {
            update(d);
        }

        return departamentos.size();
    }

    public void deleteAll() {
        try {
            // The builder has no where clause, so the prepared delete removes every Departamento
            // row.
            DeleteBuilder<Departamento, String> builder = dao.deleteBuilder();
            dao.delete(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int delete(Departamento departamento) {
        try {
            return dao.delete(departamento);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * The query has no filter or ordering, so the default is whichever row the database returns
     * first; null when the table is empty.
     */
    public Departamento getDefault() {
        try {
            PreparedQuery<Departamento> prepare = dao.queryBuilder().prepare();
            return dao.queryForFirst(prepare);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public Departamento getById(String id) {
        // A null id returns null before any query is run.
        if (id == null)
            return null;

        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Departamento> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public Departamento getByCodigo(String codigo) {
        if (codigo == null) {
            return null;
        }

        try {
            QueryBuilder<Departamento, String> query = dao.queryBuilder();
            // Exact match on the codigo column; when several rows match, only the first is
            // returned.
            query.where().eq("codigo", codigo);
            PreparedQuery<Departamento> prepare = query.prepare();
            return dao.queryForFirst(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Returns null for a null code, no match, a query error, or a matching row whose descripcion
     * is null.
     */
    public String getDescripcion(String codigo) {
        Departamento departamento = getByCodigo(codigo);

        if (departamento != null)
            return departamento.getDescripcion();

        return null;
    }
}
