/*
 * Stores Anomalia records through an ORMLite DAO keyed by String and tracks their sync and
 * lifecycle through three columns: fechaTraspaso marks a transfer, fechaFin marks an anomaly as
 * finished, and codigoOperarioDestino assigns it to an operator. getAllSendingPending lists rows
 * with no fechaTraspaso and markAsSended fills it, so marked rows leave that list. updateEstado
 * applies a status string by deleting, reassigning through update or writing fechaFin, and
 * deleteOlderThan purges finished rows. Database errors are caught, logged and turned into 0 or
 * null.
 */
package com.dorderel.data;

import com.dorderel.models.Anomalia;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoAnomalias {

    private static final String TAG = "RepoAnomalias";
    Dao<Anomalia, String> dao;

    public RepoAnomalias(DatabaseHelper helper) {
        try {
            // If the DAO cannot be obtained, the error is logged and dao stays null.
            dao = helper.getAnomaliaDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Anomalia anomalia) {
        int result = 0;
        try {
            result = dao.create(anomalia);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public int update(Anomalia anomalia) {
        int result = 0;
        try {

            // The anomaly row is written first, with insert or update chosen by whether its id
            // exists. Its photos are then passed to the photo repository from DataContext, and a
            // SQLException on the row skips the photo step.
            result = dao.createOrUpdate(anomalia).getNumLinesChanged();
            DataContext.getFotos().update(anomalia.getFotos());
            anomalia.getIdDorderel();

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public int update(Collection<Anomalia> anomalias) {
        // Returns the input size whatever each update achieved.
        if (anomalias == null) return 0;
        for (Anomalia anomalia : anomalias) {
            update(anomalia);
        }
        return anomalias.size();
    }

    public int delete(Anomalia anomalia) {
        int result = 0;
        try {
            result = dao.delete(anomalia);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public void deleteAll() {
        try {
            // Raw SQL clears the whole anomalia table in one statement.
            dao.executeRaw("DELETE FROM anomalia");
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public Anomalia getById(int id) {
        Anomalia result = null;
        try {
            // The DAO key type is String, so the numeric id is converted before the lookup.
            result = dao.queryForId(String.valueOf(id));
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public List<Anomalia> getAll() {
        List<Anomalia> result = null;
        try {
            result = dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public List<Anomalia> getMarkAsReadedSendingPending() {
        return null;
    }

    public void markAsSended(String tipo, int idRel) {
        try {
            // tipo is bound as a parameter and idRel is placed into the text. The stored value is
            // SQLite's datetime() text followed by ".000000", and errors are logged only as
            // warnings.
            dao.executeRaw("UPDATE anomalia SET fechaTraspaso = datetime() || '.000000' WHERE tipo = ? AND idRel = " + idRel, tipo);
        } catch (SQLException e) {
            Log.w(TAG, e);
        }
    }

    public List<Anomalia> getAllSendingPending() {
        List<Anomalia> result = null;
        try {
            QueryBuilder<Anomalia, String> qb = dao.queryBuilder();
            // Rows whose fechaTraspaso is still null have not been marked by markAsSended.
            qb.where().isNull("fechaTraspaso");
            PreparedQuery<Anomalia> query = qb.prepare();
            result = dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    /**
     * Looks up by idDorderel, not by the primary key; only the first match is deleted.
     */
    public int deleteByIdDorderel(int id) {
        try {
            // The int id widens to long for getByIdDorderel; a SQLException from delete is logged
            // and 0 is returned.
            Anomalia anomalia = getByIdDorderel(id);
            if (anomalia != null) {
                return dao.delete(anomalia);
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public Anomalia getByIdDorderel(long id) {
        Anomalia result = null;
        try {
            QueryBuilder<Anomalia, String> qb = dao.queryBuilder();
            qb.where().eq("idDorderel", id);
            PreparedQuery<Anomalia> query = qb.prepare();
            result = dao.queryForFirst(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public List<Anomalia> getAllActive(String codigoOperario) {
        List<Anomalia> result = null;
        try {
            QueryBuilder<Anomalia, String> qb = dao.queryBuilder();
            // Active means assigned to this operator and without fechaFin.
            qb.where().eq("codigoOperarioDestino", codigoOperario).and().isNull("fechaFin");
            PreparedQuery<Anomalia> query = qb.prepare();
            result = dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    public long getAllNew(String codigoOperario) {
        long result = 0;
        try {
            QueryBuilder<Anomalia, String> qb = dao.queryBuilder();
            // Uses the same filter as getAllActive but counts in the database instead of loading
            // rows; 0 is returned on failure.
            qb.setCountOf(true);
            qb.where().eq("codigoOperarioDestino", codigoOperario).and().isNull("fechaFin");
            PreparedQuery<Anomalia> query = qb.prepare();
            result = dao.countOf(query);
        } catch (SQLException e) {
            Log.w(TAG, e);
        }
        return result;
    }

    /**
     * rawEstado is comma-separated: action, then operator, then the end date. Action "-1" deletes
     * the anomaly. Any other action reassigns the operator when it differs. Action "1" also sets
     * fechaFin from the third field, e.g. "1,OP7,2021-03-04". A field missing from the string is
     * not applied.
     */
    public void updateEstado(Anomalia anomalia, String rawEstado) {
        if (rawEstado == null || anomalia == null) return;

        try {
            String[] estado = rawEstado.split(",");
            String accion = estado[0];
            if (StringUtils.isEquals(accion, "-1")) {
                delete(anomalia);
            } else {
                if (estado.length < 2) return;
                // For "0,OP3" the operator is compared and saved if changed, but no fechaFin is
                // written since the action is not "1".
                String operario = estado[1];
                if (!StringUtils.isEquals(operario, anomalia.getCodigoOperarioDestino())) {
                    anomalia.setCodigoOperarioDestino(operario);
                    update(anomalia);
                }
                if (StringUtils.isEquals(accion, "1") && estado.length > 2) {
                    // fechaFin is written straight to the row, so the Anomalia object passed in
                    // keeps its old fechaFin value.
                    String sql = "UPDATE anomalia SET fechaFin = ? WHERE id = " + String.valueOf(anomalia.getId());
                    dao.updateRaw(sql, estado[2]);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Deletes only finished anomalies dated before the cutoff. With a null date the cutoff is the
     * string "2020-01-01". Given a date, it is formatted as "yyyy-MM-dd", e.g. 2021-03-04. The
     * comparison is on text.
     */
    public int deleteOlderThan(Date fechaFin) {
        try {
            String fecha = "2020-01-01";
            if(fechaFin != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                fecha = format.format(fechaFin);
            }
            // A stored fecha starting with the cutoff day, such as "2021-03-04 08:00", sorts after
            // "2021-03-04", so rows from that day are kept. The return value is the deleted-row
            // count from executeRaw.
            String sql = "DELETE FROM anomalia WHERE fecha < '" + fecha + "' AND fechaFin IS NOT NULL";
            return dao.executeRaw(sql);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }
}
