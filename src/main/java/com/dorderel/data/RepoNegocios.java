/*
 * Stores and reads Negocio rows through one ORMLite DAO taken from DatabaseHelper, and turns lists
 * of them into text labels. Errors are logged and become 0 or null.
 */
package com.dorderel.data;

import com.dorderel.models.Negocio;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoNegocios {
    private static final String TAG = "RepoNegocios";

    /**
     * Keyed by String; this stays null if getDao throws in the constructor.
     */
    Dao<Negocio, String> dao;

    public RepoNegocios(DatabaseHelper databaseHelper) {
        try {
            this.dao = databaseHelper.getDao(Negocio.class);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Negocio negocio) {
        int res = 0;
        try {
            res = dao.create(negocio);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return res;
    }

    /**
     * Upsert that returns the lines changed, or 0 on error.
     */
    public int update(Negocio negocio) {
        int res = 0;
        try {
            res = dao.createOrUpdate(negocio).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return res;
    }

    /**
     * Returns the collection size, not the rows changed, because failures inside update are only
     * logged. A null collection returns 0.
     */
    public int update(Collection<Negocio> negocios) {
        if (negocios == null)
            return 0;

        for (Negocio neg : negocios) {
            update(neg);
        }

        return negocios.size();
    }

    public int delete(Negocio m) {
        int res = 0;
        try {
            res = dao.delete(m);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return res;
    }

    /**
     * Prepares a delete without conditions, which removes every Negocio row.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<Negocio, String> deleteBuilder = dao.deleteBuilder();
            PreparedDelete<Negocio> del = deleteBuilder.prepare();
            dao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public Negocio getById(String id) {
        Negocio m = null;
        try {
            m = dao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return m;
    }

    /**
     * queryForAll applies no ordering, unlike getByTipo, which sorts by codigo.
     */
    public List<Negocio> getAll() {
        List<Negocio> lista = null;
        try {
            lista = dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lista;
    }

    public List<Negocio> getByTipo(String tipo) {
        List<Negocio> lista = null;
        try {
            QueryBuilder<Negocio, String> qb = dao.queryBuilder();
            qb.where().eq("tipo", tipo);
            qb.orderBy("codigo", true);
            PreparedQuery<Negocio> prepare = qb.prepare();
            lista = dao.query(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lista;
    }

    /**
     * Formats each item as "codigo - descripcion" with no leading placeholder, so index i of the
     * result matches index i of the list. A null list gives null, and an empty list gives an empty
     * array.
     */
    public String[] getFriendlyList(List<Negocio> lista) {
        if (lista == null)
            return null;

        String[] values = new String[lista.size()];
        for (int i = 0; i < lista.size(); i++) {
            values[i] = String.format("%s - %s", lista.get(i).getCodigo(), lista.get(i).getDescripcion());
        }
        return values;
    }
}
