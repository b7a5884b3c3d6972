/*
 * Persists safety check lines through an ORMLite DAO and serves list and count queries with raw
 * SQL over the aparato and lineaSeguridad tables. Saving and deleting a line also call the
 * materials and photo repositories from DataContext. On delete, child rows are removed before the
 * parent. Active lists are always filtered by operator code, typefilter picks a date window on
 * fechaProximoChkSeg, and Company flags add conditions or columns. SQLException is logged and
 * turned into 0 or null.
 */
package com.dorderel.data;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.models.LineaSeguridad;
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

public class RepoLineaSeguridad {

    private final static String TAG = "RepoLineaSeguridad";
    /**
     * Left null when the helper throws in the constructor.
     */
    Dao<LineaSeguridad, String> dao;

    public RepoLineaSeguridad(DatabaseHelper databaseHelper) {
        try {
            dao = databaseHelper.getLineaSeguridadDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int update(LineaSeguridad lineaSeg) {
        try {
            // The count covers only the line row; materials and then photos are saved after it,
            // and neither is reached if this write throws.
            int result = dao.createOrUpdate(lineaSeg).getNumLinesChanged();
            DataContext.getMateriales().update(lineaSeg.getMateriales());
            DataContext.getFotos().update(lineaSeg.getFotos());
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int delete(LineaSeguridad lineaSeg) {
        try {
            // Materials and photos are found by seguridad id, so they are removed before the line
            // itself. The returned count is line rows only.
            DataContext.getMateriales().deleteByIdSeguridad(lineaSeg.getId());
            DataContext.getFotos().deleteByIdSeguridad(lineaSeg.getId());
            return dao.delete(lineaSeg);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int deleteOlderThan(Date date){
        try {
            // A fixed default cutoff applies when date is null. Locale.US formats yyyy-MM-dd with
            // ASCII digits.
            String dateCond = "2020-01-01"; //default value
            if (date!=null)
                dateCond = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);

            // Children are cleared first because each subquery picks parent ids from
            // lineaSeguridad by fechaInicio. Removing the parents first would leave those
            // subqueries empty.
            String deleteMateriales = "DELETE FROM material WHERE seguridad_id IN ( SELECT id FROM lineaSeguridad WHERE fechaInicio < '" + dateCond + "')";
            dao.executeRaw(deleteMateriales);

            String deleteFotos = "DELETE FROM foto WHERE seguridad_id IN ( SELECT id FROM lineaSeguridad WHERE fechaInicio < '" + dateCond + "')";
            dao.executeRaw(deleteFotos);

            String query = "DELETE FROM lineaSeguridad WHERE fechaInicio < '" + dateCond + "'";
            return dao.executeRaw(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return 0;
    }

    public LineaSeguridad getById(Integer id) {
        try {
            return dao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<LineaSeguridad> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Lists the operator's devices that have a next check date, ordered by it. Columns: device
     * code, open line id or -1, next date as dd-mm-yyyy, address, town, type, reference, last
     * date, name, location, codigoDel, observaciones and client reference, then any extra fields.
     * typefilter 0 is the next 30 days, 1 the current month, 3 overdue, 4 today or later, 5 the
     * week, 6 the next 15 days and 7 the current half-year; other values add no window.
     */
    public List<String[]> getAllActiveQuery(String codigoOperario, int typefilter) {
        try {
            // This condition is always added, so the single bound codigoOperario matches its one
            // placeholder.
            String condOperario = " AND aparato.codigoOperario = ? ";

            String condExtra = "";
            if (typefilter == 0) {
                // Both ends are inclusive: today through today plus 30 days.
                condExtra = " AND (fechaProximoChkSeg >= date('now') AND fechaProximoChkSeg <= date('now','+30 day'))";
            }
            else if (typefilter == 1) {
                condExtra = " AND (fechaProximoChkSeg >= date('now' ,'start of month') " +
                        "AND fechaProximoChkSeg <= date('now','start of month','+1 month','-1 day'))";
            }
            else if (typefilter == 3) {
                condExtra = " AND fechaProximoChkSeg < date('now')";
            }
            else if (typefilter == 4) {
                condExtra = " AND fechaProximoChkSeg >= date('now')";
            }
            else if (typefilter == 5) { //week
                // SQLite 'weekday 0' moves forward to the next Sunday, or stays put if today is
                // Sunday. On a Wednesday this spans the previous Sunday through the coming Sunday;
                // on a Sunday, a week ago through today.
                condExtra = " AND (fechaProximoChkSeg >= date('now' ,'weekday 0', '-7 days') " +
                        "AND fechaProximoChkSeg <= date('now','weekday 0'))";
            }
            else if (typefilter == 6) {
                condExtra = " AND (fechaProximoChkSeg >= date('now') AND fechaProximoChkSeg <= date('now','+15 day'))";
            } else if(typefilter == 7){
                //current semester
                Date currentDate = new Date();
                boolean firstSem = ( currentDate.getMonth() < 6) ; //true if month <= june (getMonth is 0-based)
                if(firstSem){
                    // Only the month of fechaProximoChkSeg is compared, so a date in the same half
                    // of any year matches.
                    condExtra = " AND CAST(\tstrftime('%m', fechaProximoChkSeg) \t as int) BETWEEN 1 and 6";
                } else {
                    condExtra = " AND CAST(\tstrftime('%m', fechaProximoChkSeg) \t as int) BETWEEN 7 and 12";
                }
            }

            // EMR Special Filter
            if (Company.isEmr()) {
                // Appended after the date window, so this filter combines with any typefilter.
                condExtra = condExtra + " and boteGrasaEnCM <> 0";
            }

            //ACAF Special Filter
            if(Company.isAcaf()){
                condExtra = condExtra + " and status <> 'Résilié' and status <> 'Suspendu%'";
            }

            String fields = "";

            if(Company.isCOPAS()){
                // These extra columns start at index 13, after the client reference.
                fields += ",aparato.observaciones,aparato.localCle,aparato.digiCode,aparato.codAcces";
            }

            String query = " SELECT aparato.codigoAparato, " +
                    " ifnull((SELECT lineaSeguridad.id FROM lineaSeguridad WHERE lineaSeguridad.codigoAparato = aparato.codigoAparato AND lineaSeguridad.fechaInicio >= date('now') AND lineaSeguridad.fechaFin IS NULL LIMIT 1), -1), " +
                    " strftime('%d-%m-%Y',aparato.fechaProximoChkSeg), " +
                    " ifnull(aparato.domicilioAparato,''), " +
                    " ifnull(aparato.poblacionAparato,''), " +
                    " ifnull(aparato.tipoAparato, ''), " +
                    " ifnull(aparato.referenciaAparato,''), " +
                    " strftime('%d-%m-%Y',aparato.fechaUltimoChkSeg), " +
                    " aparato.nombreAparato, " +
                    " ifnull(aparato.localizacion, ''), " +
                    " aparato.codigoDel , " +
                    "aparato.observaciones, " +
                    " ifnull(aparato.referenciacliente, '') " + fields +
                    " FROM aparato " +
                    " WHERE aparato.fechaProximoChkSeg IS NOT NULL " + condOperario + condExtra +
                    " ORDER BY aparato.fechaProximoChkSeg";
            // One argument is bound, matching the single placeholder in condOperario.
            GenericRawResults<String[]> result = dao.queryRaw(query, String.valueOf(codigoOperario));
            return result.getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return null;
    }

    /**
     * Lists this operator's finished lines joined to their device, newest end date first. Unlike
     * the active list, the ten columns end at location. The LEFT JOIN keeps lines that have no
     * device row.
     */
    public List<String[]> getAllArchived(String codigoOperario) {
        try {
            String query = " SELECT lineaSeguridad.codigoAparato, " +
                    " lineaSeguridad.id, " +
                    " strftime('%d-%m-%Y',lineaSeguridad.fechaFin), " +
                    " ifnull(aparato.domicilioAparato,''), " +
                    " ifnull(aparato.poblacionAparato,''), " +
                    " ifnull(aparato.tipoAparato, ''), " +
                    " ifnull(aparato.referenciaAparato,''), " +
                    " strftime('%d-%m-%Y',aparato.fechaUltimoChkSeg), " +
                    " aparato.nombreAparato, " +
                    " ifnull(aparato.localizacion, '') " +
                    " FROM lineaSeguridad " +
                    " LEFT JOIN aparato ON lineaSeguridad.codigoAparato = aparato.codigoAparato " +
                    " WHERE lineaSeguridad.fechaFin IS NOT NULL " +
                    " AND  lineaSeguridad.codigoOperario = ? " +
                    " ORDER BY lineaSeguridad.fechaFin desc";

            GenericRawResults<String[]> result = dao.queryRaw(query, String.valueOf(codigoOperario));

            return result.getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return null;
    }

    public List<LineaSeguridad> getAllSendingPending() {
        try {
            QueryBuilder<LineaSeguridad, String> qb = dao.queryBuilder();
            // Finished lines that are not yet transferred are the ones pending send.
            qb.where().isNull("fechaTraspaso").and().isNotNull("fechaFin");
            PreparedQuery<LineaSeguridad> preparedQuery = qb.prepare();
            List<LineaSeguridad> result = dao.query(preparedQuery);

            RepoMateriales repoMateriales = DataContext.getMateriales();
            // Materials are attached with one query per line.
            for (LineaSeguridad lineaSeg : result) {
                lineaSeg.setMateriales(repoMateriales.getByIdLineaSeguridad(lineaSeg.getId()));
            }

            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return null;
    }

    public List<LineaSeguridad> getLineasByCodigoAparato(String codigoAparato) {
        try {
            QueryBuilder<LineaSeguridad, String> qb = dao.queryBuilder();
            qb.where().eq("codigoAparato", codigoAparato);
            PreparedQuery<LineaSeguridad> preparedQuery = qb.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return null;
    }

    public List<LineaSeguridad> getLastLineaByCodigoAparato(String codigoAparato) {
        try {
            QueryBuilder<LineaSeguridad, String> qb = dao.queryBuilder();
            // Filters on the application's current operator rather than a parameter, and on
            // finished lines only.
            qb.where().eq("codigoAparato", codigoAparato).and().isNotNull("fechaFin")
                    .and().eq("codigoOperario", DorderelApplication.getCodigoOperario());
            // Descending id puts the highest id at index 0, though the whole list is returned.
            qb.orderBy("id",false);
            PreparedQuery<LineaSeguridad> preparedQuery = qb.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return null;
    }

    /**
     * Counts the operator's devices whose next check falls on or before the last day of the
     * current month, overdue ones included. Returns 0 on error or when no row comes back.
     */
    public long getAllNew(String codigoOperario) {
        long total = 0;
        try {
            String query = " SELECT COUNT(*) FROM aparato " +
                    " WHERE aparato.fechaProximoChkSeg IS NOT NULL AND " +
                    " aparato.codigoOperario = ? " +
                    " AND fechaProximoChkSeg <= date('now','start of month','+1 month','-1 day')";

            GenericRawResults<String[]> result = dao.queryRaw(query, String.valueOf(codigoOperario));

            String[] firstResult = result.getFirstResult();

            if (firstResult != null && firstResult.length > 0)
                total = Long.valueOf(firstResult[0]);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return total;
    }

}
