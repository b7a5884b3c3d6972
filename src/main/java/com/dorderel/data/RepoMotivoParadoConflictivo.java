/*
 * Stores and looks up two separate tables, MotivoParado and MotivoConflictivo, through one ORMLite
 * DAO each, and offers every operation as a parallel pair. The constructor fetches both DAOs from
 * the DatabaseHelper, and all methods share them afterwards. Every SQLException is caught, logged
 * under TAG and turned into a neutral result: 0 for writes, null for lookups and lists, and
 * nothing at all for the bulk deletes. Because of this, a caller cannot tell a failure apart from
 * an empty result.
 */
package com.dorderel.data;

import com.dorderel.models.MotivoConflictivo;
import com.dorderel.models.MotivoParado;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoMotivoParadoConflictivo {

    private static final String TAG = "RepoMotivoParadoConflictivo";

    /**
     * Both DAOs are keyed by String and are set only in the constructor; a failed lookup there
     * leaves the field null.
     */
    Dao<MotivoParado, String> motivoParadoDao;
    Dao<MotivoConflictivo, String> motivoConflictivoDao;

    /**
     * Fetches the two DAOs in order, so if the first lookup throws, the second is never attempted.
     */
    public RepoMotivoParadoConflictivo(DatabaseHelper databaseHelper) {
        try {
            this.motivoParadoDao = databaseHelper.getDao(MotivoParado.class);
            this.motivoConflictivoDao = databaseHelper.getDao(MotivoConflictivo.class);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Plain insert that returns the row count ORMLite reports, or 0 when the insert throws.
     */
    public int create(MotivoParado mot) {
        int res = 0;
        try {
            res = motivoParadoDao.create(mot);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return res;
    }

    public int create(MotivoConflictivo mot) {
        int res = 0;
        try {
            res = motivoConflictivoDao.create(mot);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return res;
    }

    /**
     * Upsert: ORMLite inserts the row when its id is not yet stored and updates it otherwise, so
     * callers can use this whether or not the reason already exists; the result is the number of
     * lines changed.
     */
    public int update(MotivoParado motivo) {
        int res = 0;
        try {
            res = motivoParadoDao.createOrUpdate(motivo).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return res;
    }

    public int update(MotivoConflictivo motivo) {
        int res = 0;
        try {
            res = motivoConflictivoDao.createOrUpdate(motivo).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return res;
    }

    /**
     * Upserts the items one at a time and returns the collection size, not the number of rows
     * changed: a collection of 3 where one upsert fails still returns 3. A null collection returns
     * 0.
     */
    public int updateParados(Collection<MotivoParado> motivos) {
        if (motivos == null)
            return 0;

        for (MotivoParado motivo : motivos) {
            update(motivo);
        }

        return motivos.size();
    }

    public int updateConflictivos(Collection<MotivoConflictivo> motivos) {
        if (motivos == null)
            return 0;

        for (MotivoConflictivo motivo : motivos) {
            update(motivo);
        }

        return motivos.size();
    }

    /**
     * Deletes by the object's id; 0 means either that no row matched or that the delete failed.
     */
    public int delete(MotivoParado mot) {
        int res = 0;
        try {
            res = motivoParadoDao.delete(mot);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return res;
    }

    public int delete(MotivoConflictivo mot) {
        int res = 0;
        try {
            res = motivoConflictivoDao.delete(mot);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return res;
    }

    /**
     * A DeleteBuilder with no where clause prepares a delete of every row in the table.
     */
    public void deleteAllParados() {
        try {
            DeleteBuilder<MotivoParado, String> deleteBuilder = motivoParadoDao.deleteBuilder();
            PreparedDelete<MotivoParado> del = deleteBuilder.prepare();
            motivoParadoDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public void deleteAllConflictivos() {
        try {
            DeleteBuilder<MotivoConflictivo, String> deleteBuilder = motivoConflictivoDao.deleteBuilder();
            PreparedDelete<MotivoConflictivo> del = deleteBuilder.prepare();
            motivoConflictivoDao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Filters on the codigo column with an equality test, and queryForFirst keeps only the first
     * match, or null when there is none. If several rows share a codigo, the others are ignored.
     */
    public MotivoParado getParadoByCodigo(String codigo) {
        MotivoParado mot = null;
        try {
            QueryBuilder<MotivoParado, String> qb = motivoParadoDao.queryBuilder();
            qb.where().eq("codigo", codigo);
            PreparedQuery<MotivoParado> prepare = qb.prepare();
            mot = motivoParadoDao.queryForFirst(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return mot;
    }

    /**
     * Same single-row lookup, but as an exact equality on the descripcion column.
     */
    public MotivoParado getParadoByDescripcion(String descripcion) {
        MotivoParado mot = null;
        try {
            QueryBuilder<MotivoParado, String> qb = motivoParadoDao.queryBuilder();
            qb.where().eq("descripcion", descripcion);
            PreparedQuery<MotivoParado> prepare = qb.prepare();
            mot = motivoParadoDao.queryForFirst(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return mot;
    }

    public MotivoConflictivo getConflictivoByCodigo(String codigo) {
        MotivoConflictivo mot = null;
        try {
            QueryBuilder<MotivoConflictivo, String> qb = motivoConflictivoDao.queryBuilder();
            qb.where().eq("codigo", codigo);
            PreparedQuery<MotivoConflictivo> prepare = qb.prepare();
            mot = motivoConflictivoDao.queryForFirst(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return mot;
    }

    public MotivoConflictivo getConflictivoByDescripcion(String descripcion) {
        MotivoConflictivo mot = null;
        try {
            QueryBuilder<MotivoConflictivo, String> qb = motivoConflictivoDao.queryBuilder();
            qb.where().eq("descripcion", descripcion);
            PreparedQuery<MotivoConflictivo> prepare = qb.prepare();
            mot = motivoConflictivoDao.queryForFirst(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return mot;
    }

    /**
     * No orderBy is set, so the rows come back in whatever order the database returns. Null
     * signals an error, while an empty list means an empty table.
     */
    public List<MotivoParado> getAllParados() {
        List<MotivoParado> lista = null;
        try {
            QueryBuilder<MotivoParado, String> qb = motivoParadoDao.queryBuilder();
            PreparedQuery<MotivoParado> prepare = qb.prepare();
            lista = motivoParadoDao.query(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lista;
    }

    public List<MotivoConflictivo> getAllConflictivos() {
        List<MotivoConflictivo> lista = null;
        try {
            QueryBuilder<MotivoConflictivo, String> qb = motivoConflictivoDao.queryBuilder();
            PreparedQuery<MotivoConflictivo> prepare = qb.prepare();
            lista = motivoConflictivoDao.query(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lista;
    }
}
