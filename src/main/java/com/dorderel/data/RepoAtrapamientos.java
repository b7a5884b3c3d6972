/*
 * Stores and queries Atrapamiento records through an ORMLite DAO taken from DatabaseHelper at
 * construction. Nullable columns mark each record's state: a null fechaFin means it is still open,
 * a null fechaLectura means unread, and fechaTraspaso, marcaLecturaTraspasada and
 * enviarFechaLlegada mark what is still to be sent. The pending-send queries select rows by those
 * markers, and updateNumAtrapamiento and updateEstado change them, partly through raw SQL. Errors
 * are logged and turned into 0, null or no action.
 */
package com.dorderel.data;

import com.dorderel.models.Atrapamiento;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoAtrapamientos {

    private static final String TAG = "RepoAtrapamientos";
    Dao<Atrapamiento, String> dao;

    public RepoAtrapamientos(DatabaseHelper db) {
        try {
            dao = db.getAtrapamientoDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * After the insert, refresh reloads the row so the entity carries the values the database
     * stored. Returns the insert count, or 0 on failure.
     */
    public int create(Atrapamiento entity) {
        try {
            int result = dao.create(entity);
            dao.refresh(entity);
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int update(Atrapamiento entity) {
        try {
            return dao.createOrUpdate(entity).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * A null entity returns 0 without running a query.
     */
    public int delete(Atrapamiento entity) {
        if (entity == null) return 0;

        try {
            return dao.delete(entity);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Deletes rows whose fechaRecepcion is below the given day formatted as yyyy-MM-dd; a null
     * date falls back to the fixed cutoff in the code. The formatted day is written into the SQL
     * literal, and the row count from executeRaw is returned.
     */
    public int deleteOlderThan(Date fecha) {
        try {
            String dateFilter = "2020-01-01";
            if (fecha != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                dateFilter = sdf.format(fecha);
            }
            return dao.executeRaw("DELETE FROM atrapamiento WHERE fechaRecepcion < '" + dateFilter + "'");
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * A null id throws NullPointerException from toString, which the SQLException handler does not
     * catch.
     */
    public Atrapamiento getById(Integer id) {
        try {
            return dao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * With a date, only records received in that date's calendar year match; both bounds are built
     * from getYear() at midnight, one on 1 January and one on 31 December. Without a date, any
     * year matches. Results are sorted by newest fechaRecepcion first and the first is returned,
     * so duplicates resolve to the most recent one.
     */
    public Atrapamiento getByNumAtrapamiento(String numAtrapamiento, java.util.Date fecha) {
        try {
            QueryBuilder<Atrapamiento, String> builder = dao.queryBuilder();
            if (fecha != null) {
                java.util.Date res1 = new java.util.Date(fecha.getYear(), 0, 1);
                java.util.Date res2 = new java.util.Date(fecha.getYear(), 11, 31);
                builder.where().eq("numAtrapamiento", numAtrapamiento)
                        .and().ge("fechaRecepcion", res1)
                        .and().le("fechaRecepcion", res2);
            } else  builder.where().eq("numAtrapamiento", numAtrapamiento);

            builder.orderBy("fechaRecepcion", false);
            PreparedQuery<Atrapamiento> preparedQuery = builder.prepare();
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<Atrapamiento>  getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * A null code returns null without a query. If several records are open for the device, the
     * first one the database returns is used.
     */
    public Atrapamiento getActiveByCodigoAparato(String codigoAparato) {
        if (codigoAparato == null) return null;
        try {
            QueryBuilder<Atrapamiento, String> builder = dao.queryBuilder();
            builder.where().eq("codigoAparato", codigoAparato).and().isNull("fechaFin");
            PreparedQuery<Atrapamiento> query = builder.prepare();
            return dao.queryForFirst(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * With activos true this returns the operator's open records (fechaFin null); with false, the
     * closed ones.
     */
    public List<Atrapamiento>  getAll(String codigoEmpleado, boolean activos) {
        try {
            QueryBuilder<Atrapamiento, String> builder = dao.queryBuilder();
            if (activos) builder.where().eq("codigoOperario", codigoEmpleado).and().isNull("fechaFin");
            else builder.where().eq("codigoOperario", codigoEmpleado).and().isNotNull("fechaFin");
            PreparedQuery<Atrapamiento> query = builder.prepare();
            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Counts the operator's open records instead of loading them; a failure is logged as a warning
     * and gives 0.
     */
    public long  getAllNew(String codigoOperario) {
        try {
            QueryBuilder<Atrapamiento, String> builder = dao.queryBuilder();
            builder.setCountOf(true);
            builder.where().eq("codigoOperario", codigoOperario).and().isNull("fechaFin");
            PreparedQuery<Atrapamiento> query = builder.prepare();
            return dao.countOf(query);
        } catch (SQLException e) {
            Log.w(TAG, e);
        }
        return 0;
    }

    /**
     * Counts open records that also have no fechaLectura.
     */
    public long  getAllNotReaded(String codigoOperario) {
        try {
            QueryBuilder<Atrapamiento, String> builder = dao.queryBuilder();
            builder.where().eq("codigoOperario", codigoOperario).and().isNull("fechaFin").and().isNull("fechaLectura");
            builder.setCountOf(true);
            PreparedQuery<Atrapamiento> query = builder.prepare();
            return  dao.countOf(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Returns every record without a fechaTraspaso, whether open or closed.
     */
    public List<Atrapamiento> getAllSendingPending() {
        try {
            QueryBuilder<Atrapamiento, String> builder = dao.queryBuilder();
            builder.where().isNull("fechaTraspaso");
            PreparedQuery<Atrapamiento> query = builder.prepare();
            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Narrows the pending records to those whose numAtrapamiento is still "ALTA".
     */
    public List<Atrapamiento>  getAllNewSendingPending() {
        try {
            QueryBuilder<Atrapamiento, String> builder = dao.queryBuilder();
            builder.where().isNull("fechaTraspaso").and().eq("numAtrapamiento", "ALTA");
            PreparedQuery<Atrapamiento> query = builder.prepare();
            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns records that have a fechaLectura but whose read mark is not yet flagged as sent.
     */
    public List<Atrapamiento>  getMarkAsReadedSendingPending() {
        try {
            QueryBuilder<Atrapamiento, String> builder = dao.queryBuilder();
            builder.where().isNotNull("fechaLectura").and().eq("marcaLecturaTraspasada", false);
            PreparedQuery<Atrapamiento> query = builder.prepare();
            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<Atrapamiento>  getMarkAsLlegadaSendingPending() {
        try {
            QueryBuilder<Atrapamiento, String> builder = dao.queryBuilder();
            builder.where().isNotNull("fechaLlegada").and().eq("enviarFechaLlegada", true);
            PreparedQuery<Atrapamiento> query = builder.prepare();
            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * A single statement sets the number and copies fechaFin into fechatraspaso. A record still
     * lacking fechaFin therefore keeps a null fechaTraspaso and is still returned by
     * getAllSendingPending. A null numPedido is stored as an empty string.
     */
    public void updateNumAtrapamiento(int id, String numPedido) {
        try {
            String q = "update atrapamiento set numAtrapamiento = ?, fechatraspaso = fechaFin where id = " + String.valueOf(id);
            dao.updateRaw(q, (numPedido == null) ? "" : numPedido);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * updateEstado is a comma-separated string: type, operator code, and for type 1 an end date. A
     * part missing from the string is not applied.
     */
    public void updateEstado(Atrapamiento atrapamiento, String updateEstado) {
        // For example, "0,OP7" only reassigns the operator, "1,OP7,D" also writes D into fechaFin,
        // and "-1" deletes the record whatever follows. Any type other than -1 with fewer than two
        // parts changes nothing.
        if (updateEstado == null || atrapamiento == null) return;
        try {
            String[] split = updateEstado.split(",");
            // -1 deletes the record, 1 sets the end date given in the third field
            String type = split[0];
            if (StringUtils.isEquals(type, "-1")) {
                delete(atrapamiento);
            } else {
                if (split.length < 2) return;
                String codigoOperario = split[1];
                if (!StringUtils.isEquals(codigoOperario, atrapamiento.getCodigoOperario())) {
                    atrapamiento.setCodigoOperario(codigoOperario);
                    // update is an upsert, so the new operator is saved before the raw fechaFin
                    // update runs.
                    update(atrapamiento);
                }

                if (StringUtils.isEquals(type, "1") && split.length > 2) {
                    String date = split[2];
                    // The raw update changes only the stored row; the in-memory entity keeps its
                    // old fechaFin.
                    String q = "UPDATE atrapamiento SET fechaFin = ? WHERE id = " + String.valueOf(atrapamiento.getId());
                    dao.updateRaw(q, date);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

}
