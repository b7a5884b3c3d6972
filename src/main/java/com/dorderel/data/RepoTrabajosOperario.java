/*
 * Wraps an ORMLite Dao for TrabajoOperario rows, keyed by String, so callers get plain ints,
 * objects or lists instead of checked SQLExceptions. Each method that touches the Dao catches
 * SQLException, logs it through Log.e with TAG, and returns 0, null or nothing. As a result, a
 * failed write reads like a write that changed no rows, and a failed query gives null rather than
 * an empty list. Deletes and lookups filter on one link column at a time, such as engrase_id,
 * aviso_id, parte_id or ot_id. The dao is assigned once in the constructor and then shared by
 * every method.
 */
package com.dorderel.data;

import com.dorderel.models.TrabajoOperario;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.Collection;
import java.util.List;

public class RepoTrabajosOperario {
    private static final String TAG = "RepoTrabajosOperario";

    /**
     * Assigned only in the constructor; if getTrabajoOperarioDao throws, the exception is only
     * logged and this stays null.
     */
    Dao<TrabajoOperario, String> dao;

    public RepoTrabajosOperario(DatabaseHelper databaseHelper) {
        try {
            this.dao = databaseHelper.getTrabajoOperarioDao();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Inserts a new row and returns the row count ORMLite reports for the insert, or 0 when
     * SQLException is caught.
     */
    public int create(TrabajoOperario trabajoOperario) {
        try {
            return dao.create(trabajoOperario);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * createOrUpdate inserts when no row has the object's id and updates otherwise; the
     * lines-changed count from its status is returned, or 0 on error.
     */
    public int update(TrabajoOperario trabajoOperario) {
        try {
            return dao.createOrUpdate(trabajoOperario).getNumLinesChanged();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Saves each element through the single-item update and drops each per-row result, so the
     * return value is the collection size: a list of three reports 3 whatever each save returned.
     * A null collection returns 0.
     */
    public int update(Collection<TrabajoOperario> trabajoOperarios) {
        if (trabajoOperarios == null) return 0;
        for (TrabajoOperario trabajoOperario: trabajoOperarios)
            update(trabajoOperario);

        return trabajoOperarios.size();
    }

    /**
     * Deletes by the object's id; returns the number of rows removed, which is 0 both when none
     * matched and on error.
     */
    public int delete(TrabajoOperario trabajoOperario) {
        try {
            return dao.delete(trabajoOperario);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * A DeleteBuilder with no where clause prepares a DELETE over the whole table; the removed
     * count is discarded.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<TrabajoOperario, String> deleteBuilder = dao.deleteBuilder();
            PreparedDelete<TrabajoOperario> preparedDelete = deleteBuilder.prepare();

            dao.delete(preparedDelete);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Removes every row whose engrase_id equals the argument and returns how many went; the
     * methods below repeat this builder pattern for other columns.
     */
    public int deleteByIdEngrase(int engraseId) {
        try {
            DeleteBuilder<TrabajoOperario, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("engrase_id", engraseId);
            PreparedDelete<TrabajoOperario> preparedDelete = deleteBuilder.prepare();

            return dao.delete(preparedDelete);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Same pattern, filtering on aviso_id.
     */
    public int deleteByIdAviso(int idAviso) {
        try {
            DeleteBuilder<TrabajoOperario, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("aviso_id", idAviso);
            PreparedDelete<TrabajoOperario> preparedDelete = deleteBuilder.prepare();

            return dao.delete(preparedDelete);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Raw SQL against table TrabajoOperario removes rows whose Tipo column holds the literal
     * shown, bypassing the builder; executeRaw returns the affected row count.
     */
    public int deleteByActas() {
        try {
            return dao.executeRaw("DELETE FROM TrabajoOperario WHERE Tipo = 'X'");
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Same pattern, filtering on incidencia_id.
     */
    public int deleteByIdIncidencia(int idIncidencia) {
        try {
            DeleteBuilder<TrabajoOperario, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("incidencia_id", idIncidencia);
            PreparedDelete<TrabajoOperario> preparedDelete = deleteBuilder.prepare();

            return dao.delete(preparedDelete);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Same pattern, filtering on parte_id.
     */
    public int deleteByIdParte(int idParte) {
        try {
            DeleteBuilder<TrabajoOperario, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("parte_id", idParte);
            PreparedDelete<TrabajoOperario> preparedDelete = deleteBuilder.prepare();

            return dao.delete(preparedDelete);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Same pattern, filtering on repaso_id.
     */
    public int deleteByIdRepaso(int idRepaso) {
        try {
            DeleteBuilder<TrabajoOperario, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("repaso_id", idRepaso);
            PreparedDelete<TrabajoOperario> preparedDelete = deleteBuilder.prepare();

            return dao.delete(preparedDelete);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Filters on the ot_id column.
     */
    public int deleteByIdLineaOT(int idLineaOt) {
        try {
            DeleteBuilder<TrabajoOperario, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("ot_id", idLineaOt);
            PreparedDelete<TrabajoOperario> preparedDelete = deleteBuilder.prepare();

            return dao.delete(preparedDelete);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * The Dao's id type is String, so the int is converted with String.valueOf before lookup;
     * ORMLite returns null when no row has that id, and the catch also returns null, so the two
     * cases look the same here.
     */
    public TrabajoOperario getById(int id) {
        try {
            return dao.queryForId(String.valueOf(id));
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Lists rows whose aviso_id matches; the id is passed in its text form. An empty list means no
     * match, while null means the query threw.
     */
    public List<TrabajoOperario> getByIdLineaAviso(int idLineaAviso) {
        try {
            QueryBuilder<TrabajoOperario, String> qb = dao.queryBuilder();
            qb.where().eq("aviso_id", String.valueOf(idLineaAviso));
            PreparedQuery<TrabajoOperario> pq = qb.prepare();

            return dao.query(pq);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Same query shape on acta_id.
     */
    public List<TrabajoOperario> getByIdActa(int idActa) {
        try {
            QueryBuilder<TrabajoOperario, String> qb = dao.queryBuilder();
            qb.where().eq("acta_id", String.valueOf(idActa));
            PreparedQuery<TrabajoOperario> pq = qb.prepare();

            return dao.query(pq);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Same query shape on incidencia_id.
     */
    public List<TrabajoOperario> getByIdLineaIncidencia(int idLineaIncidencia) {
        try {
            QueryBuilder<TrabajoOperario, String> qb = dao.queryBuilder();
            qb.where().eq("incidencia_id", String.valueOf(idLineaIncidencia));
            PreparedQuery<TrabajoOperario> pq = qb.prepare();

            return dao.query(pq);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Same query shape on engrase_id.
     */
    public List<TrabajoOperario> getByIdLineaEngrase(int idLineaEngrase) {
        try {
            QueryBuilder<TrabajoOperario, String> qb = dao.queryBuilder();
            qb.where().eq("engrase_id", String.valueOf(idLineaEngrase));
            PreparedQuery<TrabajoOperario> pq = qb.prepare();

            return dao.query(pq);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Same query shape on parte_id.
     */
    public List<TrabajoOperario> getByIdParte(int idLineaParte) {
        try {
            QueryBuilder<TrabajoOperario, String> qb = dao.queryBuilder();
            qb.where().eq("parte_id", String.valueOf(idLineaParte));
            PreparedQuery<TrabajoOperario> pq = qb.prepare();

            return dao.query(pq);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Same query shape on repaso_id.
     */
    public List<TrabajoOperario> getByIdLineaRepaso(int idLineaRepaso) {
        try {
            QueryBuilder<TrabajoOperario, String> qb = dao.queryBuilder();
            qb.where().eq("repaso_id", String.valueOf(idLineaRepaso));
            PreparedQuery<TrabajoOperario> pq = qb.prepare();

            return dao.query(pq);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Same query shape on ot_id.
     */
    public List<TrabajoOperario> getByIdLineaOT(int idLineaOT) {
        try {
            QueryBuilder<TrabajoOperario, String> qb = dao.queryBuilder();
            qb.where().eq("ot_id", String.valueOf(idLineaOT));
            PreparedQuery<TrabajoOperario> pq = qb.prepare();

            return dao.query(pq);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * orderBy with ascending set to false returns every row, latest fechaInicio first.
     */
    public List<TrabajoOperario> getAll() {
        try {
            QueryBuilder<TrabajoOperario, String> qb = dao.queryBuilder();
            qb.orderBy("fechaInicio", false);
            PreparedQuery<TrabajoOperario> query = qb.prepare();

            return dao.query(query);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Selects rows that have a fechaFin but no fechaTraspaso; a row leaves this list once
     * fechaTraspaso is written.
     */
    public List<TrabajoOperario> getAllSendingPending() {
        try {
            QueryBuilder<TrabajoOperario, String> qb = dao.queryBuilder();
            qb.where().isNull("fechaTraspaso").and().isNotNull("fechaFin");
            PreparedQuery<TrabajoOperario> query = qb.prepare();

            return dao.query(query);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }
}
