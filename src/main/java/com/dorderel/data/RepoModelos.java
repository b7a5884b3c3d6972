/*
 * Wraps an ORMLite DAO for Modelo rows taken from the DatabaseHelper, offering create, save,
 * delete and lookup calls. Each SQLException is caught and logged, and the method then returns 0
 * or null, or simply ends in deleteAll. Updating a collection saves its items one by one through
 * the single-item update.
 */
package com.dorderel.data;

import com.dorderel.models.pci.Modelo;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoModelos {
    private static final String TAG = "RepoModelos";

    Dao<Modelo, String> dao;

    /**
     * A failure getting the DAO is logged and leaves dao null.
     */
    public RepoModelos(DatabaseHelper helper){
        try {
            dao = helper.getDao(Modelo.class);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /** create Modelo */
    public int create(Modelo item) {
        try {
            int numLinesChanged = dao.create(item);
            return numLinesChanged;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /** update Modelo */
    public int update(Modelo item) {
        try {
            // createOrUpdate inserts when the id has no row yet and updates the existing row
            // otherwise.
            int numLinesChanged = dao.createOrUpdate(item).getNumLinesChanged();
            return numLinesChanged;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /** update Modelo */
    public int update(Collection<Modelo> lista) {
        if (lista == null) return 0;

        for (Modelo item : lista)
            update(item);

        // This returns the number of items passed, not rows changed; an item that fails is logged
        // and the loop goes on.
        return lista.size();
    }

    /** delete Modelo */
    public int delete(Modelo item) {
        try {
            return dao.delete(item);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /** delete all Modelo */
    public void deleteAll() {
        try {
            // Without any where clause, the prepared delete removes every Modelo row.
            DeleteBuilder<Modelo, String> deleteBuilder = dao.deleteBuilder();

            PreparedDelete<Modelo> preparedDelete = deleteBuilder.prepare();
            dao.delete(preparedDelete);


        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    /** get Modelo by identity */
    public Modelo getById(String id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /** get all Modelo */
    public List<Modelo> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

}
