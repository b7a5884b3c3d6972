/*
 * Wraps the ORMLite DAO for Administrador records, keyed by a String id, in create, update, delete
 * and lookup calls. Every call that reaches the database catches SQLException, logs it under TAG
 * and returns 0 or null instead of throwing, so callers cannot tell a failure from an empty or
 * missing result. The DAO is fetched once from DatabaseHelper in the constructor and shared by all
 * methods.
 */
package com.dorderel.data;

import com.dorderel.models.Administrador;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoAdministrador {

//region Private fields
    private static final String TAG = "RepoAdministrador";
    Dao<Administrador, String> administradorDao;
//endregion

//region Constructor
    public RepoAdministrador(DatabaseHelper helper) {
        // If the helper cannot supply the DAO, the error is logged and administradorDao stays
        // null.
        try {
            administradorDao = helper.getAdministradorDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }
//endregion

//region Public methods
    public int create(Administrador administrador) {
        int result = 0;
        try {
            result = administradorDao.create(administrador);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public int update(Administrador administrador) {
        int result = 0;
        try {
            // createOrUpdate inserts when no row with this id exists and updates otherwise, and
            // the count of changed rows is returned.
            result = administradorDao.createOrUpdate(administrador).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public int update(Collection<Administrador> administradores) {
        // Returns the collection size rather than the rows changed; a failing item is logged
        // inside update and the loop goes on with the rest.
        if(administradores == null) return 0;
        for (Administrador administrador : administradores) {
            update(administrador);
        }
        return administradores.size();
    }

    public int delete(Administrador administrador) {
        int result = 0;
        try {
            result = administradorDao.delete(administrador);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public void deleteAll() {
        try {
            // A delete builder with no where clause removes every row of the table.
            DeleteBuilder<Administrador, String> deleter = administradorDao.deleteBuilder();
            administradorDao.delete(deleter.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public Administrador getById(String id) {
        Administrador result = null;
        try {
            result = administradorDao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public Administrador getByCodigo(String codigo) {
        if(StringUtils.isEmpty(codigo)) return null;

        Administrador result = null;
        try {
            QueryBuilder<Administrador, String> qb = administradorDao.queryBuilder();
            // Only the first match is returned when several rows share the code.
            qb.where().eq("codigo", codigo);
            result = administradorDao.queryForFirst(qb.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public List<Administrador> getAll() {
        List<Administrador> result = null;
        try {
            result = administradorDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }
//endregion

}
