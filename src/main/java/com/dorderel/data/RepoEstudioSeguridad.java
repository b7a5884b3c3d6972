/*
 * Persists safety studies through an ORMLite DAO and answers the list and count queries with raw
 * SQL over the aparato and estudioSeguridad tables. Saving and deleting a study also call the
 * checklist and photo repositories obtained from DataContext. On delete, child rows are removed
 * before the parent so that lookups by study id still match them. List queries return rows as
 * string arrays whose column order is fixed by the SELECT text, and Company flags add filters or
 * trailing columns. Each method catches SQLException, logs it and returns 0 or null instead of
 * throwing.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.EstudioSeguridad;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoEstudioSeguridad {

    private final static String TAG = "RepoEstudioSeguridad";
    /**
     * Left null when the helper throws in the constructor.
     */
    Dao<EstudioSeguridad, String> dao;

    public RepoEstudioSeguridad(DatabaseHelper databaseHelper) {
        try {
            dao = databaseHelper.getEstudioSeguridadDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int update(EstudioSeguridad estudioSeg) {
        try {
            // The returned count covers only the study row; the checklist and photos are saved
            // after it and their results are not added. If the study write throws, neither child
            // collection is written.
            int result = dao.createOrUpdate(estudioSeg).getNumLinesChanged();
            DataContext.getChecklistEstudioSeguridad().update(estudioSeg.getChecklist());
            DataContext.getFotos().update(estudioSeg.getFotos());
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int delete(EstudioSeguridad estudioSeg) {
        try {
            // Children are keyed by the study id, so they are removed before the parent row. The
            // method returns only the number of study rows deleted.
            DataContext.getChecklistEstudioSeguridad().deleteByIdEstudio(estudioSeg.getId());
            DataContext.getFotos().deleteByIdSeguridad(estudioSeg.getId());
            return dao.delete(estudioSeg);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int deleteOlderThan(Date date){
        try {
            // A fixed default cutoff applies when date is null. Locale.US keeps the yyyy-MM-dd
            // digits ASCII whatever the device locale.
            String dateCond = "2020-01-01"; //default value
            if (date!=null)
                dateCond = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);

            // Checklist and photo rows go first because their IN subqueries pick parent ids from
            // estudioSeguridad by fechaInicio. Deleting the studies first would leave those
            // subqueries empty and the children in place.
            String deleteChecklist = "DELETE FROM checklistEstudioSeguridad WHERE estudio_id IN ( SELECT id FROM estudioSeguridad WHERE fechaInicio < '" + dateCond + "')";
            dao.executeRaw(deleteChecklist);

            String deleteFotos = "DELETE FROM foto WHERE seguridad_id IN ( SELECT id FROM estudioSeguridad WHERE fechaInicio < '" + dateCond + "')";
            dao.executeRaw(deleteFotos);

            String query = "DELETE FROM estudioSeguridad WHERE fechaInicio < '" + dateCond + "'";
            // Returns only the rows removed from estudioSeguridad.
            return dao.executeRaw(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return 0;
    }

    public EstudioSeguridad getById(Integer id) {
        try {
            // The DAO key type is String, so the Integer id is converted.
            return dao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<EstudioSeguridad> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Lists devices that have a next study date, ordered by that date. Eleven fixed columns come
     * first: device code, open study id or -1, next date as dd-mm-yyyy, address, town, type,
     * reference, last date, name, location and codigoDel. Flag columns follow in the order they
     * are appended to fields. typefilter 0 selects the current month, 2 overdue and 3 today or
     * later; any other value adds no date filter.
     */
    public List<String[]> getAllActiveQuery(String codigoOperario, int typefilter) {
        String fields = "";
        try {
            String condExtra = "";
            List<String> args = new ArrayList<>();

            if (typefilter == 0) {
                // For any day of a 30-day month this spans day 1 through day 30: start of month,
                // plus one month, minus one day.
                condExtra = " AND (fechaProximoEstSeg >= date('now' ,'start of month') " +
                        "AND fechaProximoEstSeg <= date('now','start of month','+1 month','-1 day'))";
            }
            else if (typefilter == 2) {
                condExtra = " AND fechaProximoEstSeg < date('now')";
            }
            else if (typefilter == 3) {
                condExtra = " AND fechaProximoEstSeg >= date('now')";
            }

            // Clime: expired flag column and operario filter
            if (Company.isClime()){
                // Adds column 11 as 1 when the next study date has passed and 0 otherwise, ahead
                // of columns appended by later branches.
                fields = fields + ", case when (date('now') > aparato.fechaProximoEstSeg) then 1 else 0 end";
                condExtra = condExtra + " and aparato.codigooperario = ?";
                // args grows in step with the ? placeholders, and only this branch adds one, so
                // codigoOperario is bound only here and the array is otherwise empty.
                args.add(String.valueOf(codigoOperario));
            }

            // Apply EuroAscenseurs case
            if (Company.isEuroAscenseurs()) {
                // Keeps only devices with an open study that starts today or later and has no end
                // date. This is the same subquery as column 1, so these rows never carry -1.
                condExtra = condExtra + " AND (SELECT estudioSeguridad.id FROM estudioSeguridad WHERE estudioSeguridad.codigoAparato = aparato.codigoAparato " +
                        "AND estudioSeguridad.fechaInicio >= date('now') AND estudioSeguridad.fechaFin IS NULL LIMIT 1) IS NOT NULL ";
            }

            if (Company.isEmr()) {
                fields += ", aparato.observaciones";
            }

            if(Company.isCOPAS()){
                fields += ",aparato.observaciones,aparato.localCle,aparato.digiCode,aparato.codAcces";
            }

            String query = " SELECT aparato.codigoAparato, " +
                    " ifnull((SELECT estudioSeguridad.id FROM estudioSeguridad WHERE estudioSeguridad.codigoAparato = aparato.codigoAparato AND estudioSeguridad.fechaInicio >= date('now') AND estudioSeguridad.fechaFin IS NULL LIMIT 1), -1), " +
                    " strftime('%d-%m-%Y',aparato.fechaProximoEstSeg), " +
                    " ifnull(aparato.domicilioAparato,''), " +
                    " ifnull(aparato.poblacionAparato,''), " +
                    " ifnull(aparato.tipoAparato, ''), " +
                    " ifnull(aparato.referenciaAparato,''), " +
                    " strftime('%d-%m-%Y',aparato.fechaUltimoEstSeg), " +
                    " aparato.nombreAparato, " +
                    " ifnull(aparato.localizacion, ''), " +
                    " aparato.codigoDel" + fields +
                    " FROM aparato " +
                    " WHERE aparato.fechaProximoEstSeg IS NOT NULL " + condExtra +
                    " ORDER BY aparato.fechaProximoEstSeg";

            // getResults reads every row into memory as strings, including the study id and the -1
            // fallback.
            GenericRawResults<String[]> result = dao.queryRaw(query, args.toArray(new String[0]));
            return result.getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return null;
    }

    public List<String[]> getActiveByCodigoAparato(String codigoAparato) {
        try {
            // Returns the code and name of the given device only when its next study date is
            // before today. An empty list therefore means the device is not overdue or not
            // present.
            String query = " SELECT aparato.codigoAparato, " +
                    " aparato.nombreAparato" +
                    " FROM aparato " +
                    " WHERE aparato.codigoAparato = ? and " +
                    "aparato.fechaProximoEstSeg IS NOT NULL AND fechaProximoEstSeg < date('now')";
            GenericRawResults<String[]> result = dao.queryRaw(query, String.valueOf(codigoAparato));
            return result.getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return null;
    }

    /**
     * Lists finished studies joined to their device, newest end date first. The LEFT JOIN keeps
     * studies with no matching device row; their ifnull columns become empty strings and the other
     * device columns null.
     */
    public List<String[]> getAllArchived(String codigoOperario) {
        try {
            String query = " SELECT estudioSeguridad.codigoAparato, " +
                    " estudioSeguridad.id, " +
                    " strftime('%d-%m-%Y',estudioSeguridad.fechaFin), " +
                    " ifnull(aparato.domicilioAparato,''), " +
                    " ifnull(aparato.poblacionAparato,''), " +
                    " ifnull(aparato.tipoAparato, ''), " +
                    " ifnull(aparato.referenciaAparato,''), " +
                    " strftime('%d-%m-%Y',aparato.fechaUltimoEstSeg), " +
                    " aparato.nombreAparato, " +
                    " ifnull(aparato.localizacion, ''), " +
                    " aparato.codigoDel" +
                    " FROM estudioSeguridad " +
                    " LEFT JOIN aparato ON estudioSeguridad.codigoAparato = aparato.codigoAparato " +
                    " WHERE estudioSeguridad.fechaFin IS NOT NULL " +
                    " ORDER BY estudioSeguridad.fechaFin desc";

            GenericRawResults<String[]> result = dao.queryRaw(query);

            return result.getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return null;
    }

    public List<EstudioSeguridad> getAllSendingPending() {
        try {
            QueryBuilder<EstudioSeguridad, String> qb = dao.queryBuilder();
            // A study is pending send when it is finished (fechaFin set) but not yet transferred
            // (fechaTraspaso null).
            qb.where().isNull("fechaTraspaso").and().isNotNull("fechaFin");
            PreparedQuery<EstudioSeguridad> preparedQuery = qb.prepare();
            List<EstudioSeguridad> result = dao.query(preparedQuery);

            RepoChecklistEstudioSeguridad repoChecklist = DataContext.getChecklistEstudioSeguridad();
            RepoPlantillaDatosTecnicos repoPlantillas = DataContext.getPlantillasDatosTecnicos();
            // Each study gets its checklist through one query per study. When
            // isEDSPlantillaTecnica is true, template lines with relation type T are loaded as
            // well.
            for (EstudioSeguridad estudio : result) {
                estudio.setChecklist(repoChecklist.getByIdEstudio(estudio.getId()));

                if(Company.isEDSPlantillaTecnica()) {
                    estudio.setVariables(repoPlantillas.getLinesParteByIdRel(estudio.getId(),"T"));
                }
            }

            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return null;
    }

    public List<EstudioSeguridad> getByCodigoAparato(String codigoAparato) {
        try {
            QueryBuilder<EstudioSeguridad, String> qb = dao.queryBuilder();
            qb.where().eq("codigoAparato", codigoAparato);
            PreparedQuery<EstudioSeguridad> preparedQuery = qb.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return null;
    }

    /**
     * By default counts devices whose next study date falls on or before the last day of the
     * current month, overdue ones included. The isClime branch instead counts the given operator's
     * overdue devices. Returns 0 on error.
     */
    public long getAllNew(String codigoOperario) {
        long total = 0;
        try {
            String query = " SELECT COUNT(*) FROM aparato " +
                    " WHERE aparato.fechaProximoEstSeg IS NOT NULL " +
                    " AND fechaProximoEstSeg <= date('now','start of month','+1 month','-1 day')";
            String[] args = new String[0];

            if (Company.isClime()){
                query = " SELECT  COUNT(*) " +
                        " FROM aparato " +
                        " WHERE aparato.fechaProximoEstSeg IS NOT NULL " +
                        " and  (date('now') > aparato.fechaProximoEstSeg) " +
                        " and aparato.codigooperario = ?";
                args = new String[]{String.valueOf(codigoOperario)};
            }

            GenericRawResults<String[]> result = dao.queryRaw(query, args);
            String[] firstResult = result.getFirstResult();

            // COUNT(*) yields one row, and column 0 arrives as text.
            if (firstResult != null && firstResult.length > 0)
                total = Long.valueOf(firstResult[0]);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return total;
    }

}
