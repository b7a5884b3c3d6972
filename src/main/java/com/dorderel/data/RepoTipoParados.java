/*
 * Gives create, save, delete and lookup access to TipoParado rows keyed by a String codigo,
 * through one ORMLite DAO taken from the DatabaseHelper. As in RepoPTI, each method logs a
 * SQLException and returns 0 or null instead of throwing, and the DAO stays null if
 * getTipoParadoDao fails.
 */
package com.dorderel.data;

import com.dorderel.models.TipoParado;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoTipoParados {

    private static final String TAG = "RepoTipoParados";
    Dao<TipoParado, String> dao;

    public RepoTipoParados(DatabaseHelper databaseHelper) {
        try {
            this.dao = databaseHelper.getTipoParadoDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(TipoParado tipoParado) {
        try {
            return dao.create(tipoParado);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * createOrUpdate inserts a new codigo or overwrites the existing row, returning the rows
     * changed.
     */
    public int update(TipoParado tipoParado) {
        try {
            return dao.createOrUpdate(tipoParado).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Returns the number of items passed in, not the rows changed, and items whose save failed
     * still count; null gives 0.
     */
    public int update(Collection<TipoParado> tipoParados) {
        if (tipoParados == null)
            return 0;

        for (TipoParado Tipo : tipoParados)
            update(Tipo);

        return tipoParados.size();
    }

    public int delete(TipoParado tipoParado) {
        try {
            return dao.delete(tipoParado);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public void deleteAll() {
        DeleteBuilder<TipoParado, String> queryBuilder;
        try {
            queryBuilder = dao.deleteBuilder();
            // The delete builder has no where clause, so every TipoParado row is removed.
            dao.delete(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public TipoParado getById(String codigo) {
        try {
            return dao.queryForId(codigo);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Unlike getById, a null codigo returns null without touching the database.
     */
    public TipoParado getByCodigo(String codigo) {
        try {
            if (codigo != null)
                return dao.queryForId(codigo);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<TipoParado> getAll() {
        try {
            QueryBuilder<TipoParado, String> queryBuilder;
            queryBuilder = dao.queryBuilder();
            // Ascending by codigo.
            queryBuilder.orderBy("codigo", true);

            PreparedQuery<TipoParado> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

}
