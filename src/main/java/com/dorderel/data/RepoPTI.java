/*
 * Reads and writes PTI rows through one ORMLite DAO taken from the DatabaseHelper when the
 * repository is built. Every database call catches SQLException, logs it and returns 0, null or
 * false instead of throwing, so a caller cannot tell a failure from an empty result. The
 * getCurrent variants and hasPTIActive share one window: one operator's rows whose fechaInicio is
 * at or after local midnight today, narrowed further by fechaFin, tipo and codigoMotivo.
 * getAllSendingPending picks rows by which of fechaTraspaso, fechaTraspasoFin and fechaFin are
 * null.
 */
package com.dorderel.data;

import com.dorderel.models.PTI;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class RepoPTI {

    private static final String TAG = "RepoPTI";
    /**
     * Keyed by String and set once in the constructor; it stays null if getPTIDao throws.
     */
    Dao<PTI, String> dao;

    public RepoPTI(DatabaseHelper databaseHelper) {
        try {
            this.dao = databaseHelper.getPTIDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Plain insert returning the rows inserted, unlike update, which also overwrites a row whose
     * id already exists.
     */
    public int create(PTI PTI) {
        try {
            return dao.create(PTI);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * createOrUpdate inserts when the id is new and updates otherwise; the result is the rows
     * changed, normally 1, or 0 after a logged SQLException.
     */
    public int update(PTI PTI) {
        try {
            return dao.createOrUpdate(PTI).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Saves each item one at a time through update(PTI) with no surrounding transaction, so items
     * saved before a failing one stay saved. The result is the collection size, not the rows
     * changed, so a failed item still counts; null gives 0.
     */
    public int update(Collection<PTI> items) {
        if (items == null)
            return 0;

        for (PTI item : items)
            update(item);

        return items.size();
    }

    public int delete(PTI PTI) {
        try {
            return dao.delete(PTI);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public void deleteAll() {
        DeleteBuilder<PTI, String> queryBuilder;
        try {
            queryBuilder = dao.deleteBuilder();
            // Only rows with a non-null codigo are deleted; rows whose codigo is null are kept.
            Where<PTI, String> where = queryBuilder.where();
            where.isNotNull("codigo");
            dao.delete(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * tipo and fechaInicio must both match exactly, so the Date has to equal the stored value. The
     * first match comes back, or null when none matches or the query fails.
     */
    public PTI getForSync(String tipo, Date fechaInicio) {
        try {
            QueryBuilder<PTI, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("tipo", tipo).and().eq("fechaInicio", fechaInicio);
            PreparedQuery<PTI> preparedQuery = queryBuilder.prepare();
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public PTI getById(int idClave) {
        try {
            // The int key becomes the String id, so 42 looks up "42".
            return dao.queryForId(String.valueOf(idClave));
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Sorted with ascending set to false, so the newest fechaInicio comes first. The result is
     * null, not an empty list, when the query fails.
     */
    public List<PTI> getAll() {
        try {
            QueryBuilder<PTI, String> queryBuilder;
            queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("fechaInicio", false);

            PreparedQuery<PTI> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<PTI> getAllActive() {
        try {
            QueryBuilder<PTI, String> queryBuilder;
            queryBuilder = dao.queryBuilder();
            // A row counts as active while fechaFin is null; no operator or date filter applies
            // here.
            queryBuilder.where().isNull("fechaFin");

            PreparedQuery<PTI> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public PTI getCurrent(String codigoOperario) {
        if (StringUtils.isEmpty(codigoOperario))
            return null;

        try {
            QueryBuilder<PTI, String> queryBuilder;
            queryBuilder = dao.queryBuilder();

            Date now = new Date();
            // Builds local midnight of the current day with the deprecated Date(year, month, day)
            // constructor, which takes the year as the 1900-based value getYear returns. At 15:30
            // this gives 00:00 of the same day, so rows started earlier today still match.
            Date today = new Date(now.getYear(), now.getMonth(), now.getDate());

            queryBuilder.where()
                    .eq("codigoOperario", codigoOperario)
                    .and()
                    .ge("fechaInicio", today);

            // Newest first, so queryForFirst takes the latest row started today or later.
            queryBuilder.orderBy("fechaInicio", false);

            PreparedQuery<PTI> preparedQuery = queryBuilder.prepare();
            PTI PTI = dao.queryForFirst(preparedQuery);
            // fechaFin is checked only after the latest row is chosen. If that row is already
            // closed, the result is null even when an older row from today is still open.
            if (PTI != null && PTI.getFechaFin() == null)
                return PTI;
        } catch (SQLException e) {
            Log.w(TAG, e);
        }
        return null;
    }

    public PTI getCurrent(String codigoOperario, String codigoMovimiento) {
        if (StringUtils.isEmpty(codigoOperario))
            return null;

        try {
            QueryBuilder<PTI, String> queryBuilder;
            queryBuilder = dao.queryBuilder();

            Date now = new Date();
            Date today = new Date(now.getYear(), now.getMonth(), now.getDate());

            // Here fechaFin is filtered in the query and no order is set, so when several open
            // rows match, the database decides which comes first.
            queryBuilder.where()
                    .isNull("fechaFin")
                    .and().eq("codigoOperario", codigoOperario)
                    .and().eq("tipo", codigoMovimiento)
                    .and().ge("fechaInicio", today);

            PreparedQuery<PTI> preparedQuery = queryBuilder.prepare();
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.w(TAG, e);
        }
        return null;
    }

    /**
     * Same window as the two-argument version, with codigoMotivo also required to match exactly.
     */
    public PTI getCurrent(String codigoOperario, String codigoMovimiento, String codigoMotivo) {
        if (StringUtils.isEmpty(codigoOperario))
            return null;

        try {
            QueryBuilder<PTI, String> queryBuilder;
            queryBuilder = dao.queryBuilder();

            Date now = new Date();
            Date today = new Date(now.getYear(), now.getMonth(), now.getDate());

            queryBuilder.where()
                    .isNull("fechaFin")
                    .and().eq("codigoOperario", codigoOperario)
                    .and().eq("tipo", codigoMovimiento)
                    .and().eq("codigoMotivo", codigoMotivo)
                    .and().ge("fechaInicio", today);

            PreparedQuery<PTI> preparedQuery = queryBuilder.prepare();
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.w(TAG, e);
        }
        return null;
    }

    public boolean hasPTIActive(String codigoOperario, String codigoMovimiento) {
        if (StringUtils.isEmpty(codigoOperario))
            return false;

        try {
            QueryBuilder<PTI, String> queryBuilder;
            queryBuilder = dao.queryBuilder();

            Date now = new Date();
            Date today = new Date(now.getYear(), now.getMonth(), now.getDate());

            // setCountOf turns the query into a COUNT, which countOf reads back. The filter
            // matches the two-argument getCurrent, so this is true when that method would find a
            // row, and false on empty operator or failure.
            queryBuilder.setCountOf(true);

            queryBuilder.where()
                    .isNull("fechaFin")
                    .and().eq("codigoOperario", codigoOperario)
                    .and().eq("tipo", codigoMovimiento)
                    .and().ge("fechaInicio", today);

            PreparedQuery<PTI> preparedQuery = queryBuilder.prepare();
            return dao.countOf(preparedQuery) > 0 ? true : false;
        } catch (SQLException e) {
            Log.w(TAG, e);
        }
        return false;
    }

    public List<PTI> getAllSendingPending() {
        try {
            QueryBuilder<PTI, String> queryBuilder;
            queryBuilder = dao.queryBuilder();

            // ORMLite's or(a, b) and and(a, b) combine clauses already added to this Where, giving
            // fechaTraspaso IS NULL OR (fechaTraspasoFin IS NULL AND fechaFin IS NOT NULL). A row
            // with fechaTraspaso set and no fechaFin is left out. Once fechaFin is set, it returns
            // until fechaTraspasoFin is set too.
            Where<PTI, String> where = queryBuilder.where();
            where.or(
                    where.isNull("fechaTraspaso"),
                    where.and(
                            where.isNull("fechaTraspasoFin"),
                            where.isNotNull("fechaFin")
                    ));

            PreparedQuery<PTI> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Does nothing for a null or empty emailPda. Otherwise it saves, through createOrUpdate, a new
     * PTI whose operator is emailPda and whose fechaInicio is the current time.
     */
    public void login(String emailPda, String empresa, boolean borrarDatos, String version) {
        if (StringUtils.isEmpty(emailPda))
            return;

        PTI PTI = new PTI();
        PTI.setCodigoOperario(emailPda);
        PTI.setFechaInicio(new Date());
        this.update(PTI);
    }
}
