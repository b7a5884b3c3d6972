/*
 * Wraps an ORMLite DAO for TipoRecordatorio rows obtained from
 * DatabaseHelper.getTipoRecordatorioDao and shared by all methods. Database errors are logged
 * under TAG and mapped to 0, null or false. The code is the primary key: getByCodigo looks up by
 * id and getDescripcion builds on it. getAll can narrow the result to rows flagged seleccionable,
 * and hasData reports whether the table holds any row.
 */
package com.dorderel.data;

import com.dorderel.models.TipoRecordatorio;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoTipoRecordatorios {
    private static final String TAG = "RepoTipoRecordatorios";

    /**
     * Set once in the constructor; remains null if getting the DAO throws.
     */
    Dao<TipoRecordatorio, String> dao;

    public RepoTipoRecordatorios(DatabaseHelper dbHelper) {
        try {
            dao = dbHelper.getTipoRecordatorioDao();
        }catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(final TipoRecordatorio tipoAviso) {
        try {
            return dao.create(tipoAviso);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Upsert through createOrUpdate; returns its changed-row count, or 0 on a logged error.
     */
    public int update(final TipoRecordatorio tipoAviso) {
        Dao.CreateOrUpdateStatus status;

        try {
            status = dao.createOrUpdate(tipoAviso);
            return status.getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(Collection<TipoRecordatorio> listaTiposAviso) {
        // Returns the collection size, not the rows changed, since each upsert result is ignored;
        // null gives 0.
        if (listaTiposAviso == null)
            return 0;

        for (TipoRecordatorio tipoAviso: listaTiposAviso) {
            update(tipoAviso);
        }

        return listaTiposAviso.size();
    }

    public int delete(final TipoRecordatorio tipoAviso) {
        try {
            return dao.delete(tipoAviso);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public void deleteAll() {
        try {
            DeleteBuilder<TipoRecordatorio, String> deleteBuilder = dao.deleteBuilder();
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public TipoRecordatorio getById(final String id)  {
        TipoRecordatorio result;

        try {
            result = dao.queryForId(id);
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public TipoRecordatorio getByCodigo (final String codTipoRecordatorio)	{

        // Same primary-key lookup as getById, but a null code returns null without reaching the
        // DAO.
        if( codTipoRecordatorio!=null)  {
            try {
                return dao.queryForId(codTipoRecordatorio);
            } catch (SQLException e) {
                Log.e(TAG, e);
                return null;
            }
        }
        else
            return null;
    }

    public List<TipoRecordatorio> getAll (boolean soloSeleccionables)	{

        try {
            List<TipoRecordatorio> result;
            // false loads every row; true adds a where clause seleccionable = true and returns
            // only those rows.
            if(!soloSeleccionables)
                result = dao.queryForAll();
            else {
                QueryBuilder<TipoRecordatorio, String> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("seleccionable", true);

                result = dao.query(queryBuilder.prepare());
            }

            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public String getDescripcion(String codigo) {
        TipoRecordatorio tipo = getByCodigo(codigo);

        // Null when the code is null, not found, or the lookup hit an error.
        return (tipo!=null) ? tipo.getDescripcion() : null;
    }

    public boolean hasData()	{
        try	{
            // false covers both an empty table and a query error.
            return dao.queryBuilder().countOf() > 0;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return false;
        }
    }
}
