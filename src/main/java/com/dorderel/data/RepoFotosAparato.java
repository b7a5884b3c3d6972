/*
 * Saves FotoAparato records and keeps their child rows in the foto table in step with them. update
 * saves the record and then its photos through DataContext.getFotos(). delete and deleteOlderThan
 * remove the photos before the records that own them. The queries return finished records of one
 * operario as raw string rows, or finished records not yet sent. Errors are logged and become 0 or
 * null.
 */
package com.dorderel.data;

import com.dorderel.models.FotoAparato;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoFotosAparato {
    private static final String TAG = "RepoFotosAparato";

    Dao<FotoAparato, String> dao;

    public RepoFotosAparato(DatabaseHelper databaseHelper) {
        try {
            dao = databaseHelper.getFotoAparatoDao();
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
    }

    public int create(FotoAparato fotoAparato) {
        try {
            int result = dao.create(fotoAparato);
            // refresh reloads the row so that columns the database filled in appear on the object.
            dao.refresh(fotoAparato); // refrescar la entidad tras crearla
            return result;
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
        return 0;
    }

    public int update(FotoAparato fotoAparato) {
        try {
            // The returned count covers only this record's row, not the photos saved afterwards.
            int result = dao.createOrUpdate(fotoAparato).getNumLinesChanged();

            // persistir fotos para el aparato
            DataContext.getFotos().update(fotoAparato.getFotos());
            return result;
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
        return 0;
    }

    public int delete(FotoAparato fotoAparato) {
        if (fotoAparato == null) return 0;
        try {
            // Photos are removed first so none are left pointing at a deleted record.
            DataContext.getFotos().deleteByIdFotoAparato(fotoAparato.getId());
            return dao.delete(fotoAparato);
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
        return 0;
    }

    /**
     * Removes photo sets started before the given date, and their photos. The fallback is
     * 2020-01-01.
     */
    public int deleteOlderThan(Date date) {
        try {
            String formattedDate = "2020-01-01";
            if (date != null) {
                // Locale.US fixes the digits used; the yyyy-MM-dd text is then compared as a
                // string with fechaInicio.
                formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
            }

            // Photos go first, selected through the same cutoff, while their parent rows still
            // exist for the subquery.
            dao.executeRaw("DELETE FROM foto " +
                    "WHERE fotoAparato_id IN ( " +
                    "SELECT id " +
                    "FROM fotoAparato " +
                    "WHERE fechaInicio < '" + formattedDate + "')");
            // The return value counts the deleted fotoAparato rows only, not the photos.
            return dao.executeRaw("DELETE FROM fotoAparato WHERE fechaInicio < '" + formattedDate + "'");
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
        return 0;
    }

    public FotoAparato getById(Integer fotoAparatoId) {
        try {
            return dao.queryForId(fotoAparatoId.toString());
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
        return null;
    }

    public List<FotoAparato> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
        return null;
    }

    public FotoAparato getByCodigoAparato(String codigoAparato) {
        try {
            QueryBuilder<FotoAparato, String> pendingQueryBuilder = dao.queryBuilder();
            pendingQueryBuilder.where().eq("codigoAparato", codigoAparato);
            PreparedQuery<FotoAparato> preparedQuery = pendingQueryBuilder.prepare();
            // Returns the first match, or null when none exists. With several records for one
            // aparato, this query does not fix which one comes back.
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
        return null;
    }

    /**
     * Obtiene todas las fotos de aparato finalizadas con los datos del aparato
     *
     * @param codigoOperario Código del operario
     * @return Lista con las fotos de aparato
     */
    public List<String[]> getAllArchived(String codigoOperario) {
        try {
            StringBuilder sb = new StringBuilder();
            // Columns by position: 0 id, 1 the constant -1, 2 NULL, 3 fechaFin as dd-mm-yyyy
            // HH:MM, 4 code, 5 and 6 address and town, preferring the record's own values, 7 'RAE:
            // ' plus the first non-null numRAE, 8 reference, 9 numFotos.
            sb.append(" SELECT fotoAparato.id, -1, NULL, strftime('%d-%m-%Y  %H:%M',fotoAparato.fechaFin), fotoAparato.codigoAparato, ");
            sb.append("ifnull(fotoAparato.domicilioAparato, aparato.domicilioAparato), ifnull(fotoAparato.poblacionAparato, aparato.poblacionAparato), ");
            sb.append(" 'RAE: ' || coalesce(fotoAparato.numRAE, aparato.numRAE, ''), ifnull(fotoAparato.referenciaAparato, aparato.referenciaAparato), numFotos ");
            sb.append(" FROM fotoAparato ");
            sb.append(" LEFT JOIN aparato ON fotoAparato.codigoAparato = aparato.codigoAparato ");
            sb.append(" WHERE fotoAparato.fechaFin is not null ");
            // Quotes are doubled as in the other raw queries. A null codigoOperario appends the
            // text null, so the filter becomes = 'null'.
            sb.append(" AND fotoAparato.codigoOperario = '")
                    .append(codigoOperario == null ? null : codigoOperario.replace("'", "''"))
                    .append("' ");
            sb.append(" ORDER BY fotoAparato.fechaFin desc");

            GenericRawResults<String[]> rawResults = dao.queryRaw(sb.toString());
            return rawResults.getResults();
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
        return null;
    }

    public List<FotoAparato> getAllSendingPending() {
        try {
            // filtrar las fotos sin enviar y finalizadas
            QueryBuilder<FotoAparato, String> pendingQueryBuilder = dao.queryBuilder();
            // Records not yet sent (no fechaTraspaso) and already finished (fechaFin set).
            pendingQueryBuilder.where()
                    .isNull("fechaTraspaso")
                    .and().isNotNull("fechaFin");
            PreparedQuery<FotoAparato> preparedQuery = pendingQueryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }

        return null;
    }
}
