/*
 * Stores daily reports (ParteDiario) and their lines (LineaParteDiario) through two ORMLite DAOs
 * that the constructor takes from the helper. Writes cascade by hand: update saves the report and
 * then each of its lines with createOrUpdate, and delete removes the lines matching parteId before
 * the report. The queries filter on fechaFin, where null marks an open report, and on operarioId,
 * and they list the newest fecha first. getAllSendingPending attaches the lines to each closed
 * report that has no fechaTraspaso. Every SQLException is logged and swallowed, so callers get 0,
 * false or null instead of an exception.
 */
package com.dorderel.data;

import com.dorderel.models.LineaParteDiario;
import com.dorderel.models.ParteDiario;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class RepoPartesDiarios {

    private static final String TAG = "RepoPartes";
    /**
     * Both DAOs stay null if getDao fails in the constructor, and any later call would then throw
     * a NullPointerException that the SQLException handlers don't catch.
     */
    Dao<ParteDiario, String> dao;
    Dao<LineaParteDiario, String> lineasDao;

    public RepoPartesDiarios(DatabaseHelper helper) {
        try {
            dao = helper.getDao(ParteDiario.class);
            lineasDao = helper.getDao(LineaParteDiario.class);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(ParteDiario parte) {
        int numLinesCreated = 0;
        try {
            numLinesCreated= dao.create(parte);
            // Reloads the object from its stored row, so values filled in by the database are
            // visible to the caller.
            dao.refresh(parte);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return numLinesCreated;
    }

    /**
     * Returns only the rows changed for the report itself and discards the counts for the lines;
     * if createOrUpdate throws, the lines are not saved.
     */
    public int update(ParteDiario parte) {

        int numLinesChanged = 0;

        try {
            numLinesChanged = dao.createOrUpdate(parte).getNumLinesChanged();
            update(parte.getLineas());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return numLinesChanged;
    }

    /**
     * Returns the number of lines in the list, not the rows changed; update(linea) logs each
     * failure itself, so the loop goes on past a failed line.
     */
    public int update(List<LineaParteDiario> lineas) {
        if (lineas == null) {
            return 0;
        }
        for (LineaParteDiario linea : lineas) {
            update(linea);
        }
        return lineas.size();
    }

    public int update(LineaParteDiario linea) {

        if (linea == null) {
            return 0;
        }

        int numLinesChanged = 0;

        try {
            numLinesChanged = lineasDao.createOrUpdate(linea).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return numLinesChanged;
    }

    public int delete(ParteDiario parte) {

        if (parte == null) {
            return 0;
        }

        int numLinesChanged = 0;

        try {
            // Lines are removed first, by the report's id; deleteLineas logs its own failure and
            // returns 0, so the report row is still deleted afterwards.
            deleteLineas(parte.getId());
            numLinesChanged = dao.delete(parte);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return numLinesChanged;
    }

    public int delete(LineaParteDiario linea) {

        if (linea == null) {
            return 0;
        }

        int numLinesChanged = 0;

        try {
            numLinesChanged = lineasDao.delete(linea);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return numLinesChanged;
    }

    /**
     * Bulk delete on the parteId column that returns how many lines were removed, which is 0 both
     * when none match and on error.
     */
    public int deleteLineas(int idParte) {
        int result = 0;

        try {
            DeleteBuilder<LineaParteDiario, String> db = lineasDao.deleteBuilder();
            db.where().eq("parteId", idParte);
            PreparedDelete<LineaParteDiario> q = db.prepare();
            result = lineasDao.delete(q);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return result;
    }

    public ParteDiario getById(Integer id) {
        ParteDiario result;

        try {
            // The DAO key type is String, so the Integer is converted; a null id throws a
            // NullPointerException outside the try's catch.
            result = dao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
            result = null;
        }

        return result;
    }

    public LineaParteDiario getLineaById(Integer id) {
        LineaParteDiario result;

        try {
            result = lineasDao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
            result = null;
        }

        return result;
    }

    public List<ParteDiario> getAll() {

        List<ParteDiario> result = null;
        try {
            QueryBuilder<ParteDiario, String> queryBuilder = dao.queryBuilder();
            // false orders descending, so the most recent fecha comes first.
            queryBuilder.orderBy("fecha", false);
            PreparedQuery<ParteDiario> preparedQuery;
            preparedQuery = queryBuilder.prepare();
            result = dao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return result;
    }

    public List<ParteDiario> getActive(String codigoOperario, boolean blnActivos) {

        List<ParteDiario> result = null;
        try {
            QueryBuilder<ParteDiario, String> queryBuilder = dao.queryBuilder();
            // true selects open reports (fechaFin null) and false selects finished ones; both are
            // limited to the given operator.
            if (blnActivos) {
                queryBuilder.where().isNull("fechaFin").and().eq("operarioId",codigoOperario);
            } else {
                queryBuilder.where().isNotNull("fechaFin").and().eq("operarioId",codigoOperario);
            }
            queryBuilder.orderBy("fecha", false);
            PreparedQuery<ParteDiario> preparedQuery = queryBuilder.prepare();
            result = dao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return result;
    }

    public boolean hasActive(String codigoOperario) {
        boolean existe = false;

        try {
            QueryBuilder<ParteDiario, String> queryBuilder = dao.queryBuilder();
            // Turns the query into a COUNT, so countOf reads one number instead of loading rows.
            queryBuilder.setCountOf(true);
            queryBuilder.where().isNull("fechaFin").and().eq("operarioId", codigoOperario);
            PreparedQuery<ParteDiario> preparedQuery = queryBuilder.prepare();
            existe = dao.countOf(preparedQuery) > 0;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return existe;
    }

    public ParteDiario getActiveToday(String codigoOperario) {

        //Devuelve un unico parte activo para el dia actual
        ParteDiario result = null;

        try {
            Date hoy = new Date();
            // Midnight of the current local day; a report started at 08:00 today passes the ge
            // filter, one from late last night does not.
            Date hoyInicioDia = new Date(hoy.getYear(),hoy.getMonth(),hoy.getDate());  //Fecha-hora 00:00h de hoy

            QueryBuilder<ParteDiario, String> queryBuilder = dao.queryBuilder();

            queryBuilder.where().isNull("fechaFin")
                    .and().eq("operarioId", codigoOperario)
                    .and().ge("fecha",hoyInicioDia);
            queryBuilder.orderBy("fecha", false);
            PreparedQuery<ParteDiario> preparedQuery = queryBuilder.prepare();
            // Several open reports may match; with the descending order the most recently started
            // one is returned, or null when none match.
            result = dao.queryForFirst(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return result;
    }

    public List<LineaParteDiario> getLineas(int idParte) {
        List<LineaParteDiario> result;
        try {
            QueryBuilder<LineaParteDiario, String> queryBuilder = lineasDao.queryBuilder();
            queryBuilder.where().eq("parteId", idParte);
            PreparedQuery<LineaParteDiario> preparedQuery = queryBuilder.prepare();
            result = lineasDao.query(preparedQuery);
        } catch (SQLException e) {
            result = null;
            Log.e(TAG, e);
        }

        return result;
    }

    public List<ParteDiario> getAllSendingPending(){
        List<ParteDiario> partes;
        try {
            QueryBuilder<ParteDiario, String> queryBuilder = dao.queryBuilder();
            // Pending means finished (fechaFin set) but not yet transferred (fechaTraspaso null).
            queryBuilder.where().isNull("fechaTraspaso").and().isNotNull("fechaFin");
            PreparedQuery<ParteDiario> q = queryBuilder.prepare();
            partes = dao.query(q);
            for (ParteDiario parte : partes) {
                // Runs one extra query per report; if getLineas fails, the report keeps a null
                // list.
                parte.setLineas(getLineas(parte.getId()));
            }
        } catch (SQLException e) {
            partes = null;
            Log.e(TAG, e);
        }

        return partes;
    }
}
