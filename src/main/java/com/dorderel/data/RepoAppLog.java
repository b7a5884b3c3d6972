/*
 * Stores AppLog entries through an ORMLite Dao and creates new ones through Info, Error and Log,
 * which stamp the current date and a level. Entries with no fechaTraspaso are returned as pending
 * transfer. Database errors are logged, and the method returns 0 or null.
 */
package com.dorderel.data;

import com.dorderel.models.AppLog;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class RepoAppLog {

    private static final String TAG = "RepoAppLoges";
    /**
     * Dao keyed by String and obtained generically with getDao(AppLog.class). It stays null if the
     * constructor's lookup throws.
     */
    Dao<AppLog, String> dao;

    public RepoAppLog(DatabaseHelper helper) {
        try {
            dao = helper.getDao(AppLog.class);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(AppLog appLog) {
        try {
            return dao.create(appLog);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Uses createOrUpdate, so a new entry is inserted. Returns the lines changed, or 0 on error.
     */
    public int update(AppLog appLog) {
        try {
            return dao.createOrUpdate(appLog).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Returns the collection size, not the rows actually saved.
     */
    public int update(Collection<AppLog> appLoges) {
        if (appLoges == null)
            return 0;

        for (AppLog appLog : appLoges) {
            update(appLog);
        }

        return appLoges.size();
    }

    public int delete(AppLog appLog) {
        try {
            return dao.delete(appLog);
        }
        catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public void deleteAll() {
        try {
            DeleteBuilder<AppLog, String> deleteBuilder = dao.deleteBuilder();
            dao.delete(deleteBuilder.prepare());
        }
        catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public AppLog getById(String id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<AppLog> getAll() {
        try {

            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Shortcut that records the entry with the level "INFO". Error does the same with "ERROR".
     */
    public void Info(String operarioId, String tipo, String descripcion){
        Log(operarioId, "INFO", tipo, descripcion);
    }

    public void Error(String operarioId, String tipo, String descripcion){
        Log(operarioId, "ERROR", tipo, descripcion);
    }

    /**
     * Builds an entry stamped with the current time and inserts it. A failed insert is only
     * logged.
     */
    public void Log(String operarioId, String nivel, String tipo, String descripcion){
        AppLog appLog = new AppLog();
        appLog.setFecha(new Date());
        appLog.setNivel(nivel);
        appLog.setTipo(tipo);
        appLog.setDescripcion(descripcion);
        appLog.setOperarioId(operarioId);
        create(appLog);
    }

    /**
     * Entries never transferred, which are those whose fechaTraspaso is still null.
     */
    public List<AppLog> getAllSendingPending() {
        try {
            QueryBuilder<AppLog, String> queryBuilder = dao.queryBuilder();
            Where<AppLog, String> where = queryBuilder.where();
            where.isNull("fechaTraspaso");
            PreparedQuery<AppLog> preparedQuery = queryBuilder.prepare();

            return dao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }
}
