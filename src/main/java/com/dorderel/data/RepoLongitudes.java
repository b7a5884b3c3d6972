/*
 * Wraps an ORMLite DAO for Longitud rows from the DatabaseHelper, providing create, save, delete
 * and lookup calls. Each SQLException is caught and logged, after which methods return 0 or null,
 * or just stop in deleteAll. Saving a collection goes through the single-item update for each
 * element.
 */
package com.dorderel.data;

import com.dorderel.models.pci.Longitud;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoLongitudes {
    private static final String TAG = "RepoLongitudes";

    Dao<Longitud, String> dao;

    /**
     * If getting the DAO fails, the error is logged and dao stays null.
     */
    public RepoLongitudes(DatabaseHelper helper){
        try {
            dao = helper.getDao(Longitud.class);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /** create Longitud */
    public int create(Longitud item) {
        try {
            int numLinesChanged = dao.create(item);
            return numLinesChanged;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /** update Longitud */
    public int update(Longitud item) {
        try {
            // createOrUpdate inserts when no row has this id and updates the row otherwise.
            int numLinesChanged = dao.createOrUpdate(item).getNumLinesChanged();
            return numLinesChanged;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /** update Longitud */
    public int update(Collection<Longitud> lista) {
        if (lista == null) return 0;

        for (Longitud item : lista)
            update(item);

        // The size of the input is returned rather than rows changed; an item whose save fails is
        // logged and the loop continues.
        return lista.size();
    }

    /** delete Longitud */
    public int delete(Longitud item) {
        try {
            return dao.delete(item);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /** delete all Longitud */
    public void deleteAll() {
        try {
            // With no conditions on the builder, the prepared delete removes every Longitud row.
            DeleteBuilder<Longitud, String> deleteBuilder = dao.deleteBuilder();

            PreparedDelete<Longitud> preparedDelete = deleteBuilder.prepare();
            dao.delete(preparedDelete);


        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    /** get Longitud by identity */
    public Longitud getById(String id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /** get all Longitud */
    public List<Longitud> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

}
