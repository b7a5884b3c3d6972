/*
 * Stores tasks through an ORMLite DAO from the DatabaseHelper and finds them by local id,
 * idDorderel, task number or destination operator. A task counts as open while fechaFin is null:
 * getAllActive lists the open ones for an operator and getAllNew counts them, while
 * deleteOlderThan removes only finished tasks. deleteByIdDorderel loads the task through
 * getByIdDorderel first and keeps it once a solving operator is set. SQLException is logged and
 * returned as 0 or null.
 */
package com.dorderel.data;

import android.annotation.SuppressLint;

import com.dorderel.models.Tarea;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RepoTareas {

    private static final String TAG = "RepoTareas";
    Dao<Tarea, String> dao;

    public RepoTareas(DatabaseHelper db) {
        try {
            dao = db.getTareasDao();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public int create(Tarea item) {
        try {
            return dao.create(item);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public int update(Tarea item) {
        try {
            // Upsert by id: inserts a new task and updates an existing one.
            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(item);
            return status.getNumLinesChanged();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * Returns the collection size, not the number of rows changed.
     */
    public int update(Collection<Tarea> collection) {
        if (null == collection) {
            return 0;
        }
        Iterator<Tarea> iterator = collection.iterator();
        while (iterator.hasNext()) {
            update(iterator.next());
        }
        return collection.size();
    }

    public int delete(Tarea item) {
        try {
            return dao.delete(item);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public void deleteAll() {
        try {
            // Removes every task, finished or not.
            String sql = "DELETE FROM tarea";
            // executeRaw runs the delete as a statement, like deleteOlderThan.
            dao.executeRaw(sql);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    /**
     * Removes finished tasks whose fecha falls before the given day; the time of day is dropped,
     * so tasks from that same day stay.
     */
    public int deleteOlderThan(Date date) {
        try {
            String sDay;
            if (null != date) {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat oF = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                sDay = oF.format(date);
            } else {
                // A null date falls back to a fixed cutoff instead of deleting nothing.
                sDay = "2020-01-01";
            }

            String sql = "DELETE FROM tarea WHERE fecha < '" + sDay + "'"
                    + " AND fechaFin IS NOT NULL";
            // Returns the number of rows removed, as reported by executeRaw.
            return dao.executeRaw(sql);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public Tarea getById(int id) {
        try {
            // The DAO is keyed by String, so the int id is converted before the lookup.
            return dao.queryForId(String.valueOf(id));
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public List<Tarea> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }


    public int deleteByIdDorderel(int idDorderel) {
        try {
            Tarea t = getByIdDorderel(idDorderel);
            // A task that already has a solving operator is kept. This also returns 0 when no task
            // has that idDorderel.
            if ((null == t) || (!StringUtils.isEmpty(t.getCodigoOperarioSolucion()))) {
                return 0;
            }

            return dao.delete(t);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public Tarea getByIdDorderel(int idDorderel) {
        try {
            QueryBuilder<Tarea, String> queryBuilder = dao.queryBuilder();
            // Yields the first task with that server id, or null when there is none.
            queryBuilder.where().eq("idDorderel", idDorderel);
            PreparedQuery<Tarea> query = queryBuilder.prepare();
            return dao.queryForFirst(query);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public List<Tarea> getByNumTarea(String numTarea) {
        try {
            QueryBuilder<Tarea, String> queryBuilder = dao.queryBuilder();
            // Several tasks can share a task number, so a list is returned.
            queryBuilder.where().eq("numTarea", numTarea);
            PreparedQuery<Tarea> query = queryBuilder.prepare();
            return dao.query(query);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public List<Tarea> getAllActive(String codigoOperario) {
        try {
            QueryBuilder<Tarea, String> queryBuilder = dao.queryBuilder();
            // Open tasks for the operator, with no ordering set.
            queryBuilder.where().eq("codigoOperarioDestino", codigoOperario).and().isNull("fechaFin");
            PreparedQuery<Tarea> query = queryBuilder.prepare();
            return dao.query(query);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public List<Tarea> getAll(String codigoOperario) {
        try {
            QueryBuilder<Tarea, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("codigoOperarioDestino", codigoOperario);
            // Passing false sorts by fecha descending, newest first.
            queryBuilder.orderBy("fecha", false);
            PreparedQuery<Tarea> query = queryBuilder.prepare();
            return dao.query(query);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public long getAllNew(String codigoOperario) {
        try {
            QueryBuilder<Tarea, String> queryBuilder = dao.queryBuilder();
            // setCountOf turns the query into a row count, so no task objects are built.
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq("codigoOperarioDestino", codigoOperario).and().isNull("fechaFin");
            PreparedQuery<Tarea> query = queryBuilder.prepare();
            return dao.countOf(query);
        } catch (SQLException ex) {
            // Logged as a warning; a failure returns 0, the same as an operator with no open
            // tasks.
            Log.w(TAG, ex);
            return 0;
        }
    }

    public List<Tarea> getAllSendingPending() {
        try {
            QueryBuilder<Tarea, String> queryBuilder = dao.queryBuilder();
            // Every task without a transfer date, whether finished or still open.
            queryBuilder.where().isNull("fechaTraspaso");
            PreparedQuery<Tarea> query = queryBuilder.prepare();
            return dao.query(query);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }
}
