/*
 * Wraps the ORMLite DAO for Calendario rows, logging each SQLException and returning 0 or null
 * instead. Rows with Tipo 'V' are kept apart from rows with a null Tipo: deleteAll and
 * getAll(false) act on the null-Tipo rows, while deleteAllVacaciones, getAll(true) and
 * getAllVacaciones act on the 'V' rows. getAll returns raw string columns rather than Calendario
 * objects.
 */
package com.dorderel.data;

import com.dorderel.models.Calendario;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoCalendario {

    private static final String TAG = "RepoCalendario";
    Dao<Calendario, String> calendarioDao;

    public RepoCalendario(DatabaseHelper helper) {
        try {
            calendarioDao = helper.getCalendarioDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Calendario u) {
        try {
            return calendarioDao.create(u);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int update(Calendario u) {
        try {
            return calendarioDao.createOrUpdate(u).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Returns the input size whatever each update did; a null list returns 0.
     */
    public int update(Collection<Calendario> list) {
        if (list == null) return 0;
        for (Calendario i : list) update(i);
        return list.size();
    }

    /**
     * Deletes only rows whose Tipo is null; rows with Tipo 'V' stay and are removed by
     * deleteAllVacaciones.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<Calendario, String> db = calendarioDao.deleteBuilder();
            db.where().isNull("Tipo");
            calendarioDao.delete(db.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public void deleteAllVacaciones() {
        try {
            DeleteBuilder<Calendario, String> db = calendarioDao.deleteBuilder();
            db.where().eq("Tipo", "V");
            calendarioDao.delete(db.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int delete(Calendario u) {
        try {
            return calendarioDao.delete(u);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }


    /**
     * Each row is a String[] in SELECT order: dia, ejercicio, fecha, fechainicio, fechafin, tipo,
     * tipoHorario. The three dates use the strftime pattern, e.g. 2023-03-05 14:30 becomes
     * 05-03-2023 14:30. The WHERE text is one of two fixed strings chosen by esVacaciones.
     */
    public List<String[]> getAll(boolean esVacaciones) {
        try {
            // Devuelve solo algunas columnas, con las fechas ya formateadas como texto
            String tipo =  "tipo = 'V'";
            if (!esVacaciones) tipo = "tipo is null";

            String sql = "SELECT dia,ejercicio,strftime('%d-%m-%Y %H:%M',fecha)," +
                    "strftime('%d-%m-%Y %H:%M',fechainicio),strftime('%d-%m-%Y %H:%M',fechafin),tipo,tipoHorario FROM calendario WHERE " +tipo;
            return calendarioDao.queryRaw(sql).getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns full Calendario objects for the 'V' rows, unlike getAll(true), which returns
     * formatted text columns.
     */
    public List<Calendario> getAllVacaciones() {
        QueryBuilder<Calendario, String> qb = null;
        try {
            qb = calendarioDao.queryBuilder();
            qb.where().eq("tipo","V");
            PreparedQuery<Calendario> query = qb.prepare();
            return calendarioDao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }
}
