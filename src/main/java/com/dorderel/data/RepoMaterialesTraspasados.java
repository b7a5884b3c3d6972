/*
 * Stores material transfer rows (MaterialTraspasado) in the local database through ORMLite and
 * tracks which ones must be sent, using the sign of modificado. A row with modificado greater than
 * 0 is pending send. A negative value holds the row back until MarkForSend or update(list) makes
 * it positive. Rows can be looked up or deleted by numAviso or by IdOT. SQLExceptions are logged
 * and turned into 0 or null results.
 */
package com.dorderel.data;

import com.dorderel.models.MaterialTraspasado;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class RepoMaterialesTraspasados {
    private static final String TAG = "RepoMateriales";
    Dao<MaterialTraspasado, String> dao;

    public RepoMaterialesTraspasados(DatabaseHelper helper) {
        try {
            this.dao = helper.getMaterialTraspasadoDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(MaterialTraspasado record) {
        try {
            int rowsChanged = dao.create(record);
            // After the insert, refresh reads the row back by id so database-set values reach the
            // passed object.
            dao.refresh(record);
            return rowsChanged;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(MaterialTraspasado record) {
        try {
            return dao.createOrUpdate(record).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public void update(List<MaterialTraspasado> list) {
        // A null list does nothing. Only rows with a negative modificado are changed: each is set
        // to 1 and saved, so it becomes pending send, while rows at 0 or above are left alone.
        if (list == null) return;
        for (MaterialTraspasado mat : list)
            if (mat.getModificado() < 0) {
                mat.setModificado(1);
                update(mat);
            }
    }

    public int delete(MaterialTraspasado record) {
        try {
            return dao.delete(record);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * A DeleteBuilder removes every row with this numAviso in one statement and returns the count
     * deleted.
     */
    public int deleteByNumAviso(String numAviso) {
        try {
            DeleteBuilder<MaterialTraspasado, String> db = dao.deleteBuilder();
            db.where().eq("numAviso", numAviso);
            PreparedDelete<MaterialTraspasado> delete = db.prepare();
            return dao.delete(delete);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int deleteByIdOT(int idOT) {
        try {
            DeleteBuilder<MaterialTraspasado, String> db = dao.deleteBuilder();
            db.where().eq("IdOT", idOT);
            PreparedDelete<MaterialTraspasado> delete = db.prepare();
            return dao.delete(delete);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public MaterialTraspasado getById(Integer recordId) {
        try {
            return dao.queryForId(recordId.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<MaterialTraspasado> getByNumAviso(String avisoId) {
        try {
            // A null avisoId is replaced by "*" and compared with eq, so only rows whose numAviso
            // is literally "*" match. It is not a wildcard.
            if (avisoId == null) avisoId = "*";
            QueryBuilder<MaterialTraspasado, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("numAviso", avisoId);
            PreparedQuery<MaterialTraspasado> query = queryBuilder.prepare();

            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<MaterialTraspasado> getByIdOT(int IdOT) {
        try {
            QueryBuilder<MaterialTraspasado, String> queryBuilder = dao.queryBuilder();
            // The IdOT is passed as a String here, while deleteByIdOT passes the int value.
            queryBuilder.where().eq("IdOT", String.valueOf(IdOT));
            PreparedQuery<MaterialTraspasado> query = queryBuilder.prepare();

            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public void MarkForSend(String numAviso) {
        try {
            // abs makes every negative modificado for this aviso positive. For example, -3 becomes
            // 3, which getAllSendingPending then picks up. Rows at 0 stay out of the pending set.
            dao.executeRaw("UPDATE materialTraspasado SET modificado = abs(modificado) WHERE numAviso = ?", numAviso);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public void MarkForSend(int IdOT) {
        try {
            // The int is concatenated into the SQL, so only digits and a sign can appear in it.
            dao.executeRaw("UPDATE materialTraspasado SET modificado = abs(modificado) WHERE IdOT = " + IdOT);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public List<MaterialTraspasado> getAllSendingPending() {
        try {
            QueryBuilder<MaterialTraspasado, String> queryBuilder = dao.queryBuilder();
            // Only rows with modificado strictly greater than 0 are pending, matching the values
            // produced by MarkForSend and update(list).
            queryBuilder.where().gt("modificado", 0);
            PreparedQuery<MaterialTraspasado> query = queryBuilder.prepare();

            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }
}
