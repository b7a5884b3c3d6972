/*
 * Wraps an ORMLite DAO for Remesa rows keyed by a String id, turning every SQLException into a log
 * entry plus a 0 or null result. Besides plain create, update, delete and lookup by id or by the
 * "codigo" column, it keeps a static array of display strings built lazily by getListAsArray.
 * create, update and delete set that array to null so the next call rebuilds it from the table.
 */
package com.dorderel.data;

import com.dorderel.models.Remesa;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoRemesa {

    private static final String TAG = "RepoRemesa";
    
    /**
     * Stays null when getDao fails in the constructor, because the exception is only logged.
     */
    Dao<Remesa, String> dao;

    /**
     * Static, so one cached list is shared by every RepoRemesa instance; null means it must be
     * rebuilt on the next getListAsArray call.
     */
    private static String[] remesas;

    public RepoRemesa(DatabaseHelper helper) {
        try {
            this.dao = helper.getDao(Remesa.class);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Remesa item) {
        try {
            remesas = null;
            return dao.create(item);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;

    }

    public int update(Remesa item) {
        try {
            remesas = null;
            // createOrUpdate inserts when no row has this id and updates otherwise; the result is
            // the number of rows it changed.
            return dao.createOrUpdate(item).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Returns the size of the collection, not the sum of rows changed, so items whose save failed
     * and returned 0 are still counted.
     */
    public int update(Collection<Remesa> items) {
        if (items == null)
            return 0;

        for (Remesa item : items) {
            update(item);
        }
        return items.size();
    }

    public int delete(Remesa item) {
        try {
            remesas = null;
            return dao.delete(item);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;

    }

    public void deleteAll() {
        try {
            DeleteBuilder<Remesa, String> db = dao.deleteBuilder();
            dao.delete(db.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public Remesa getById(String id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public Remesa getByCodigo(String codigoOperario) {
        if (codigoOperario == null) {
            return null;
        }

        try {
            QueryBuilder<Remesa, String> qb = dao.queryBuilder();
            qb.where().eq("codigo", codigoOperario);
            PreparedQuery<Remesa> pquery = qb.prepare();
            return dao.queryForFirst(pquery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<Remesa> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Slot 0 always holds an empty entry and each row follows as "codigo - descripcion". For
     * example, rows A/"Uno" and B/"Dos" give {"", "A - Uno", "B - Dos"}.
     */
    public String[] getListAsArray() {

        if (remesas != null)
            return remesas;

        List<Remesa> list = getAll();

        remesas = new String[list.size() + 1];

        remesas[0] = "";
        int n = 1;

        for (int i = 0; i < list.size(); i++) {
            remesas[n++] = list.get(i).getCodigo() + " - " + list.get(i).getDescripcion();
        }

        return remesas;
    }

    /**
     * Falls back to the code passed in when no row matches or the code is null, so the caller
     * always has text to show.
     */
    public String getDescripcion(String codigo) {
        Remesa remesa = getByCodigo(codigo);
        if (remesa == null) {
            return codigo;
        }

        return remesa.getDescripcion();
    }
}
