/*
 * Stores and looks up Emplazamiento rows through a single ORMLite DAO taken from the database
 * helper in the constructor. Writes return row counts and reads return objects or lists. Every
 * SQLException is logged under TAG and replaced by 0 or null, so a null result can mean either no
 * match or a database error.
 */
package com.dorderel.data;

import com.dorderel.models.Emplazamiento;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoEmplazamiento {

    private static final String TAG = "RepoEmplazamiento";

    Dao<Emplazamiento, String> emplazamientoDao;

    public RepoEmplazamiento(DatabaseHelper context) {
        try {
            emplazamientoDao = context.getEmplazamientoDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Emplazamiento emplazamiento) {
        try {
            return emplazamientoDao.create(emplazamiento);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(Emplazamiento emplazamiento) {
        try {
            // Inserts when no row has this id, otherwise updates; the count comes from the
            // statement that ran.
            return emplazamientoDao.createOrUpdate(emplazamiento).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Returns the input size rather than the rows changed: a null collection gives 0, and an item
     * whose upsert fails is logged and still counted.
     */
    public int update(Collection<Emplazamiento> empresas) {
        if (empresas == null)
            return 0;

        for (Emplazamiento e : empresas) {
            update(e);
        }

        return empresas.size();
    }

    public int delete(Emplazamiento emplazamiento) {
        try {
            return emplazamientoDao.delete(emplazamiento);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public void deleteAll() {
        try {
            // No conditions are added to the builder, so the prepared delete clears the whole
            // table.
            DeleteBuilder<Emplazamiento, String> builder = emplazamientoDao.deleteBuilder();
            emplazamientoDao.delete(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Primary-key lookup; returns null both when no row has that key and when the query fails.
     */
    public Emplazamiento getById(String idEmpresa) {
        try {
            return emplazamientoDao.queryForId(idEmpresa);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Emplazamiento> getAll() {
        try {
            return emplazamientoDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public Emplazamiento getByDescripcion(String descripcion) {
        try {
            QueryBuilder<Emplazamiento, String> query = emplazamientoDao.queryBuilder();
            // The descripcion argument is compared against the nombre column with an exact match,
            // and only the first matching row is returned.
            query.where().eq("nombre", descripcion);
            PreparedQuery<Emplazamiento> prepare = query.prepare();
            return emplazamientoDao.queryForFirst(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }
}
