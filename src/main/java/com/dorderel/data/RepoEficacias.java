/*
 * Wraps an ORMLite DAO for Eficacia rows taken from the DatabaseHelper, with calls to create,
 * save, delete and look up items. Every SQLException is caught and logged, after which methods
 * return 0 or null and deleteAll simply stops. The collection update saves items one at a time
 * through the single-item update.
 */
package com.dorderel.data;

import com.dorderel.models.pci.Eficacia;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoEficacias {
    private static final String TAG = "RepoEficacias";

    Dao<Eficacia, String> dao;

    /**
     * A failure here is logged and leaves dao null.
     */
    public RepoEficacias(DatabaseHelper helper){
        try {
            dao = helper.getDao(Eficacia.class);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /** create Eficacia */
    public int create(Eficacia item) {
        try {
            int numLinesChanged = dao.create(item);
            return numLinesChanged;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /** update Eficacia */
    public int update(Eficacia item) {
        try {
            // createOrUpdate inserts when the id has no row and updates otherwise, so both new and
            // existing items can be passed.
            int numLinesChanged = dao.createOrUpdate(item).getNumLinesChanged();
            return numLinesChanged;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /** update Eficacia */
    public int update(Collection<Eficacia> lista) {
        if (lista == null) return 0;

        for (Eficacia item : lista)
            update(item);

        // This returns how many items were passed, not how many rows changed; a failing item is
        // logged inside update(item) and does not stop the loop.
        return lista.size();
    }

    /** delete Eficacia */
    public int delete(Eficacia item) {
        try {
            return dao.delete(item);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /** delete all Eficacia */
    public void deleteAll() {
        try {
            // The builder has no where clause, so the prepared delete matches every Eficacia row.
            DeleteBuilder<Eficacia, String> deleteBuilder = dao.deleteBuilder();

            PreparedDelete<Eficacia> preparedDelete = deleteBuilder.prepare();
            dao.delete(preparedDelete);


        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    /** get Eficacia by identity */
    public Eficacia getById(String id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /** get all Eficacia */
    public List<Eficacia> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

}
