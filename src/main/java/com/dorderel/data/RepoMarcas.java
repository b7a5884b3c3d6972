/*
 * Wraps an ORMLite DAO for Marca rows from the DatabaseHelper, with create, save, delete and
 * lookup operations. An SQLException is always caught and logged, and the method returns 0 or
 * null, or ends early in deleteAll. The collection update saves each element through the
 * single-item update.
 */
package com.dorderel.data;

import com.dorderel.models.pci.Marca;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoMarcas {
    private static final String TAG = "RepoMarcas";

    Dao<Marca, String> dao;

    /**
     * When the helper throws, the error is logged and dao remains null.
     */
    public RepoMarcas(DatabaseHelper helper){
        try {
            dao = helper.getDao(Marca.class);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /** create Marca */
    public int create(Marca item) {
        try {
            int numLinesChanged = dao.create(item);
            return numLinesChanged;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /** update Marca */
    public int update(Marca item) {
        try {
            // createOrUpdate inserts a new row when the id is unknown and updates the existing one
            // otherwise.
            int numLinesChanged = dao.createOrUpdate(item).getNumLinesChanged();
            return numLinesChanged;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /** update Marca */
    public int update(Collection<Marca> lista) {
        if (lista == null) return 0;

        for (Marca item : lista)
            update(item);

        // The count returned is the number of items given, not rows changed; a failed save is only
        // logged and the rest still run.
        return lista.size();
    }

    /** delete Marca */
    public int delete(Marca item) {
        try {
            return dao.delete(item);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /** delete all Marca */
    public void deleteAll() {
        try {
            // No where clause is set, so this prepared delete clears the whole Marca table.
            DeleteBuilder<Marca, String> deleteBuilder = dao.deleteBuilder();

            PreparedDelete<Marca> preparedDelete = deleteBuilder.prepare();
            dao.delete(preparedDelete);


        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    /** get Marca by identity */
    public Marca getById(String id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /** get all Marca */
    public List<Marca> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

}
