/*
 * Wraps an ORMLite DAO for TipoSesion rows from DatabaseHelper.getTipoSesionDao, set in the
 * constructor and shared by all methods. Database errors are logged under TAG and turned into 0,
 * null or false. getByCodigo and getDescripcion look up by primary key, while getListAsArray and
 * getListAsArrayNoBlank read all rows through getAll and format each as "id - description", with
 * or without a leading blank entry.
 */
package com.dorderel.data;

import com.dorderel.models.TipoSesion;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoTipoSesiones {
    private static final String TAG = "RepoTipoSesiones";

    /**
     * Assigned only in the constructor; stays null if getTipoSesionDao throws.
     */
    Dao<TipoSesion, String> dao;

    public RepoTipoSesiones(DatabaseHelper dbHelper) {
        try {
            dao = dbHelper.getTipoSesionDao();
        }catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(final TipoSesion tipo) {
        try {
            return dao.create(tipo);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(final TipoSesion tipo) {
        Dao.CreateOrUpdateStatus status;

        try {
            // createOrUpdate inserts an absent id or updates an existing row; the changed-row
            // count, or 0 on error, is returned.
            status = dao.createOrUpdate(tipo);
            return status.getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(Collection<TipoSesion> lista) {
        // Null gives 0; otherwise the size is returned whatever each upsert reported.
        if (lista == null)
            return 0;

        for (TipoSesion tipoAviso: lista) {
            update(tipoAviso);
        }

        return lista.size();
    }

    public int delete(final TipoSesion tipo) {
        try {
            return dao.delete(tipo);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public void deleteAll() {
        try {
            DeleteBuilder<TipoSesion, String> deleteBuilder = dao.deleteBuilder();
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public TipoSesion getById(final String id)  {
        TipoSesion tipo;

        try {
            tipo = dao.queryForId(id);
            return tipo;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public TipoSesion getByCodigo (final String codTipo)	{

        // Primary-key lookup like getById, except a null code returns null without querying.
        if( codTipo!=null)  {
            try {
                return dao.queryForId(codTipo);
            } catch (SQLException e) {
                Log.e(TAG, e);
                return null;
            }
        }
        else
            return null;
    }

    public List<TipoSesion> getAll ()	{
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public boolean hasTipos()	{
        boolean result;

        try	{

            QueryBuilder<TipoSesion, String> queryBuilder = dao.queryBuilder();
            // setCountOf turns the prepared statement into a count query, which countOf needs; a
            // positive count means at least one type exists.
            queryBuilder.setCountOf(true);
            PreparedQuery<TipoSesion> preparedQuery = queryBuilder.prepare();
            result =  ( dao.countOf(preparedQuery) > 0);

            return result;
        } catch (SQLException e) {
            // false covers both an empty table and a query error.
            Log.e(TAG, e);
            return false;
        }
    }

    public String getDescripcion(String codigo) {
        TipoSesion tipo = getByCodigo(codigo);

        return (tipo!=null) ? tipo.getDescripcion() : null;
    }

    public String[] getListAsArray() {
        // getAll returns null on a query error, in which case the result is an array holding only
        // the blank string.
        List<TipoSesion> lista = getAll();
        return getListAsArray(lista);
    }

    public String[]	getListAsArray(List<TipoSesion> lista)	{
        int size = lista != null ? lista.size() : 0;
        // One extra slot keeps index 0 for a blank: two sessions with ids S1, S2 and descriptions
        // D1, D2 give "", "S1 - D1", "S2 - D2". A null list gives a one-element array containing
        // "".
        String[] items = new String[size + 1];
        items[0] = "";

        if(lista != null) {
            for(int i=0; i<lista.size(); i++)
                items[i+1] = lista.get(i).getId() + " - " + lista.get(i).getDescripcion();
        }

        return items;
    }

    public String[]	getListAsArrayNoBlank()	{
        List<TipoSesion> lista = getAll();
        int size = lista != null ? lista.size() : 0;
        // Same labels without the blank slot, so index i matches list index i; a null list from
        // getAll yields an empty array.
        String[] items = new String[size];

        if(lista != null) {
            for(int i=0; i<lista.size(); i++)
                items[i] = lista.get(i).getId() + " - " + lista.get(i).getDescripcion();
        }

        return items;
    }
}
