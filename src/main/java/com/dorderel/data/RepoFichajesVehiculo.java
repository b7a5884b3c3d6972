/*
 * Wraps an ORMLite DAO that stores FichajeVehiculo records under a String id, offering create,
 * update and delete operations plus queries on the start, end and transfer date columns. Every DAO
 * call catches SQLException, logs it with TAG through Log.e, and returns a neutral value such as
 * 0, false or null, so a caller sees a failure the same way as an empty result. A record counts as
 * active while fechaFin is null.
 */
package com.dorderel.data;

import com.dorderel.models.FichajeVehiculo;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoFichajesVehiculo {
    private static final String TAG = "RepoFichajesVehiculo";
    /**
     * Set only by the constructor. It stays null if getFichajeVehiculoDao throws.
     */
    Dao<FichajeVehiculo, String> dao;

    public RepoFichajesVehiculo(DatabaseHelper db) {
        try {
            this.dao = db.getFichajeVehiculoDao();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public int create(FichajeVehiculo fichaje) {

        try {
            // Returns the number of rows inserted, normally 1.
            return dao.create(fichaje);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
        return 0;
    }

    public int update(FichajeVehiculo fichaje) {

        int c = 0;

        try {
            // createOrUpdate inserts when the id is not found and updates otherwise. c stays 0
            // when an exception is caught.
            c = dao.createOrUpdate(fichaje).getNumLinesChanged();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }

        return c;

    }

    public int update(Collection<FichajeVehiculo> fichajes) {

        if (fichajes == null) {
            return 0;
        }

        for (FichajeVehiculo fichaje : fichajes) {

            update(fichaje);
        }

        // Counts every element of the collection, whatever each single update returned.
        return fichajes.size();

    }

    public int delete(FichajeVehiculo FichajeVehiculo) {

        try {
            return dao.delete(FichajeVehiculo);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }

        return 0;
    }

    public void deleteAll() {

        try {

            // The builder has no where clause, so the prepared delete matches every row in the
            // table.
            DeleteBuilder<FichajeVehiculo, String> builder = dao.deleteBuilder();

            dao.delete(builder.prepare());

        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }

    }

    // Removes only finished entries that started before the given date (today if null)
    public int deleteOlderThan(Date date) {
        try {
            String dateStr = "20200101";

            if (date == null) {
                date = Calendar.getInstance().getTime();
            }

            if (date != null) {
                // Locale.US keeps the formatted digits ASCII whatever the device locale is. The
                // pattern has no time part, so the cutoff is the start of the given day.
                dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
            }

            String sql = "DELETE FROM fichajeVehiculo WHERE fechaInicio < '" + dateStr + "' AND fechaFin IS NOT NULL";
            // executeRaw returns the number of rows the statement deleted.
            return this.dao.executeRaw(sql);

        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }

        return 0;
    }


    public FichajeVehiculo getById(int id) {

        try {
            // The int id is turned into a String because the DAO's id type is String. queryForId
            // yields null when no row matches.
            return dao.queryForId(String.valueOf(id));
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }

        return null;
    }

    public List<FichajeVehiculo> getAll() {
        try {
            QueryBuilder<FichajeVehiculo, String> builder = dao.queryBuilder();
            // false sorts descending, so the newest start comes first.
            builder.orderBy("fechaInicio", false);
            PreparedQuery<FichajeVehiculo> query = builder.prepare();
            return dao.query(query);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }

        return null;
    }

    public List<FichajeVehiculo> getAllActive() {
        try {
            QueryBuilder<FichajeVehiculo, String> builder = dao.queryBuilder();
            builder.where().isNull("fechaFin");
            PreparedQuery<FichajeVehiculo> query = builder.prepare();
            return dao.query(query);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }

        return null;
    }

    public int getActiveId() {
        List<FichajeVehiculo> fichajes = getAllActive();
        if (fichajes != null && fichajes.size() > 0) {
            // There is no orderBy, so when several records are active the one chosen depends on
            // the database's row order. -1 signals that none is active.
            return fichajes.get(0).getId();
        }
        return -1;
    }

    public boolean hasActive() {
        try {
            QueryBuilder<FichajeVehiculo, String> builder = dao.queryBuilder();
            // setCountOf turns the query into a COUNT, so countOf reads a number instead of
            // loading rows.
            builder.setCountOf(true);
            builder.where().isNull("fechaFin");
            PreparedQuery<FichajeVehiculo> query = builder.prepare();
            return dao.countOf(query) > 0;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }

        return false;
    }

    public boolean hasMes() {
        try {
            QueryBuilder<FichajeVehiculo, String> builder = dao.queryBuilder();
            Date dt = new Date();
            // The deprecated Date(year, month, day) constructor takes a year offset from 1900 and
            // a 0-based month, the same form getYear and getMonth return. This gives midnight
            // local time on the first day of the current month.
            Date mes = new Date(dt.getYear(), dt.getMonth(), 1);

            builder.setCountOf(true);
            builder.where().ge("fechaInicio", mes);
            PreparedQuery<FichajeVehiculo> query = builder.prepare();
            return dao.countOf(query) > 0;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }

        return false;
    }

    // Pending: start never sent, or finished but the end not yet sent
    public List<FichajeVehiculo> getAllSendingPending() {
        try {
            QueryBuilder<FichajeVehiculo, String> builder = dao.queryBuilder();
            // Each where call adds a clause to the same Where object, and or() and and() combine
            // the clauses passed to them. The result is fechaTraspaso IS NULL OR (fechaTraspasoFin
            // IS NULL AND fechaFin IS NOT NULL).
            Where<FichajeVehiculo, String> where = builder.where();
            where.or(
                    where.isNull("fechaTraspaso"),
                    where.and(
                            where.isNull("fechaTraspasoFin"),
                            where.isNotNull("fechaFin")));

            PreparedQuery<FichajeVehiculo> query = builder.prepare();
            return dao.query(query);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }

        return null;
    }



}
