/*
 * Upserts and reads Documento rows through one ORMLite DAO taken from the database helper. Each
 * SQLException is logged under TAG and replaced by 0 or null instead of being thrown.
 */
package com.dorderel.data;

import com.dorderel.models.Documento;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class RepoDocumentos {

    private static final String TAG = "RepoDocumentos";

    Dao<Documento, String> dao;

    public RepoDocumentos(DatabaseHelper context) {
        try {
            dao = context.getDocumentosDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int update(Documento documento) {
        try {
            return dao.createOrUpdate(documento).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public List<Documento> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * queryForEq matches the pendienteTraspaso column by name against true, so this string must
     * stay in step with the model's column name.
     */
    public List<Documento> getPendientesTraspaso() {
        try {
            return dao.queryForEq("pendienteTraspaso", true);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }
}
