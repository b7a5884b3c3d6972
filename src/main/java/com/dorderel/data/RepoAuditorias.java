/*
 * Wraps the ORMLite DAO for Auditoria rows, keyed by String, and turns each SQLException into a
 * log entry plus a neutral result: 0 for counts, null for lookups and lists, false for the
 * existence checks. A row counts as active while its fechaFin column is null, and getAllActive,
 * getActiveId, hasActive and hasAuditoriasAbiertos all filter on that. Finished rows can then be
 * purged by date, and rows with an A_FECHA but no fechaTraspaso are listed as still pending. The
 * DAO is fetched once in the constructor from DatabaseHelper.
 */
package com.dorderel.data;

import com.dorderel.models.Auditoria;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoAuditorias {
    private static final String TAG = "RepoAuditorias";
    /**
     * Assigned only by the constructor; if the helper throws, the exception is just logged and the
     * field stays null.
     */
    Dao<Auditoria, String> dao;

    public RepoAuditorias(DatabaseHelper helper) {
        try {
            dao = helper.getAuditoriaDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Auditoria u) {
        try {
            return dao.create(u);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * createOrUpdate inserts when no row has this id and updates the row otherwise; the result is
     * the changed-row count ORMLite reports, or 0 after a logged failure.
     */
    public int update(Auditoria u) {
        try {
            return dao.createOrUpdate(u).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Per-item results are discarded, so the return value is list.size() whatever each update did;
     * a null list returns 0.
     */
    public int update(Collection<Auditoria> list) {
        if (list == null) return 0;
        for (Auditoria i : list) update(i);
        return list.size();
    }

    public int delete(Auditoria u) {
        try {
            return dao.delete(u);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Takes the first active row as the query returns it, since no ordering is applied; -1 when no
     * row is active or getAllActive returned null after a failure.
     */
    public int getActiveId() {
        List<Auditoria> list = getAllActive();
        if (list!= null && list.size() > 0) return list.get(0).getId();
        return -1;
    }

    /**
     * Returns null rather than an empty list when the query throws, so callers must check both.
     */
    public List<Auditoria> getAllActive() {
        QueryBuilder<Auditoria, String> qb = null;
        try {
            qb = dao.queryBuilder();
            qb.where().isNull("fechaFin");
            PreparedQuery<Auditoria> query = qb.prepare();
            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public void deleteAll() {
        try {
            DeleteBuilder<Auditoria, String> db = dao.deleteBuilder();
            dao.delete(db.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Removes only finished audits (fechaFin set) whose fechaInicio compares below the cutoff. The
     * cutoff is text in yyyy-MM-dd form with Locale.US, so the device locale cannot change it;
     * e.g. 5 March 2023 becomes '2023-03-05'.
     */
    public int deleteOlderThan(Date date) {
        try {
            // Cutoff used when date is null.
            String ymd = "2020-01-01";
            if (date != null) ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
            String sql = "DELETE FROM auditoria WHERE fechaInicio < '" + ymd + "' AND fechaFin IS NOT NULL";
            // executeRaw returns the number of rows deleted.
            return dao.executeRaw(sql);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * The DAO key type is String, so the int id is converted with String.valueOf before the
     * lookup.
     */
    public Auditoria getById(int id) {
        try {
            return dao.queryForId(String.valueOf(id));
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<Auditoria> getAll() {
        QueryBuilder<Auditoria, String> qb = null;
        try {
            qb = dao.queryBuilder();
            // false means descending, so the newest A_FECHA comes first.
            qb.orderBy("A_FECHA", false);
            PreparedQuery<Auditoria> query = qb.prepare();
            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<Auditoria> getAllActive(String tipo) {
        QueryBuilder<Auditoria, String> qb = null;
        try {
            qb = dao.queryBuilder();
            qb.where().isNull("fechaFin").and().eq("tipo", tipo);
            PreparedQuery<Auditoria> query = qb.prepare();
            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Runs a COUNT query instead of loading rows; a failure is logged as a warning and reported as
     * false.
     */
    public boolean hasActive(String tipo) {
        boolean hasActive = false;
        try {
            QueryBuilder<Auditoria, String> qb = dao.queryBuilder();
            qb.setCountOf(true);
            qb.where().isNull("fechaFin").and().eq("tipo", tipo);
            PreparedQuery<Auditoria> query = qb.prepare();
            hasActive = dao.countOf(query) > 0;
        } catch (SQLException e) {
            Log.w(TAG, e);
        }
        return hasActive;
    }

    /**
     * Same count as hasActive but across every tipo.
     */
    public boolean hasAuditoriasAbiertos() {
        boolean hasActive = false;
        try {
            QueryBuilder<Auditoria, String> qb = dao.queryBuilder();
            qb.setCountOf(true);
            qb.where().isNull("fechaFin");
            PreparedQuery<Auditoria> query = qb.prepare();
            hasActive = dao.countOf(query) > 0;
        } catch (SQLException e) {
            Log.w(TAG, e);
        }
        return hasActive;
    }

    /**
     * Pending rows have an A_FECHA but no fechaTraspaso yet.
     */
    public List<Auditoria> getAllSendingPending() {
        try {
            QueryBuilder<Auditoria, String> qb = dao.queryBuilder();
            qb.where().isNull("fechaTraspaso").and().isNotNull("A_FECHA");
            PreparedQuery<Auditoria> query = qb.prepare();
            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }
}
