/*
 * Persists incident headers (Incidencia) and their lines (LineaIncidencia) through two ORMLite
 * DAOs, and drives related materials, photos, operator jobs and reminders through repositories
 * obtained from DataContext. Deletion removes rows keyed by the line id before the line, and lines
 * before the header, both in delete/deleteLinea and in the bulk deleteOlderThan. Reads come as
 * entity lists from query builders, as counts, or as raw String[] rows whose column order callers
 * rely on. Methods catch SQLException rather than throw it; most log it and return 0, -1, false or
 * null.
 */
package com.dorderel.data;

import com.dorderel.models.Incidencia;
import com.dorderel.models.LineaIncidencia;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoIncidencias {
    private static final String TAG = "RepoIncidencias";

    Dao<Incidencia, String> dao;
    Dao<LineaIncidencia, String> lineaDao;
    /**
     * A failing lookup is only logged and leaves the affected DAO null.
     */
    public RepoIncidencias(DatabaseHelper databaseHelper) {
        try{
            this.dao = databaseHelper.getIncidenciaDao();
            this.lineaDao = databaseHelper.getLineaIncidenciaDao();
        }
        catch (SQLException ex){
            Log.e(TAG, ex);
        }
    }

    /**
     * refresh reloads the inserted row into the same object, so the caller sees database-assigned
     * values such as the generated id; the return is the insert count.
     */
    public int create(Incidencia incidencia) {
        try {
            int res = dao.create(incidencia);
            dao.refresh(incidencia);
            return res;
        } catch (SQLException e) { Log.e(TAG, e); return 0; }
    }

    public int update(Incidencia incidencia) {
        try {
            return dao.createOrUpdate(incidencia).getNumLinesChanged();
        } catch (SQLException e) { Log.e(TAG, e); return 0; }
    }

    /**
     * Saves the line first, then passes its materials, photos and operator jobs to their
     * repositories; the returned count reflects only the line row.
     */
    public int update(LineaIncidencia lineaIncidencia) {
        try {
            int res = lineaDao.createOrUpdate(lineaIncidencia).getNumLinesChanged();
            DataContext.getMateriales().update(lineaIncidencia.getMateriales());
            DataContext.getFotos().update(lineaIncidencia.getFotos());
            DataContext.getTrabajosOperario().update(lineaIncidencia.getTrabajosOperario());
            return res;
        } catch (SQLException e) { Log.e(TAG, e); return 0; }
    }

    /**
     * If the normal save throws, updateNumIncidencia writes just the number and sets fechaTraspaso
     * from fechaFin. The header is then aligned by raw SQL only, so the in-memory parent object
     * keeps its old number.
     */
    public void updateTraspasado(LineaIncidencia lineaIncidencia) {
        try {
             lineaDao.createOrUpdate(lineaIncidencia).getNumLinesChanged();
        } catch (SQLException e) { updateNumIncidencia(lineaIncidencia.getId(), lineaIncidencia.getNumIncidencia()); }

        //Si el numero de la incidencia padre no coincide con el de la linea, se actualiza con el de la linea
        try {
            Incidencia incidenciaPadre = lineaIncidencia.getIncidencia();
            if (incidenciaPadre != null && !StringUtils.isEquals(incidenciaPadre.getNumIncidencia(), lineaIncidencia.getNumIncidencia())) {
                String sqlUpdate = "update incidencia set numincidencia = ? where id = " + String.valueOf(incidenciaPadre.getId());
                lineaDao.updateRaw(sqlUpdate, lineaIncidencia.getNumIncidencia());
            }
        } catch (SQLException e){ updateNumIncidencia(lineaIncidencia.getId(), lineaIncidencia.getNumIncidencia()); }
    }

    /**
     * Null input returns 0 without touching the database. Only lines present in the header's
     * loaded collection are removed; the return is the header delete count.
     */
    public int delete(Incidencia incidencia) {
        if (incidencia == null)
            return 0;
        try {
            if (incidencia.getLineas() != null) {
                for (LineaIncidencia linea : incidencia.getLineas())
                    deleteLinea(linea);
            }
            return dao.delete(incidencia);
        } catch (SQLException e) { Log.e(TAG, e); return 0; }
    }

    /**
     * Materials, photos and operator jobs are removed by the line id before the line row itself.
     */
    public int deleteLinea(LineaIncidencia lineaIncidencia) {
        try {
            DataContext.getMateriales().deleteByIdIncidencia(lineaIncidencia.getId());
            DataContext.getFotos().deleteByIdIncidencia(lineaIncidencia.getId());
            DataContext.getTrabajosOperario().deleteByIdIncidencia(lineaIncidencia.getId());
            return lineaDao.delete(lineaIncidencia);
        } catch (SQLException e) { Log.e(TAG, e); return 0; }
    }

    /**
     * A null limit means now. It is formatted as yyyy-MM-dd and compared as text with fechaInicio
     * and fechaIncidencia, so a row counts as older when its stored value sorts before that
     * string. Lines with incidenciaFirma 3 are kept by every statement.
     */
    public int deleteOlderThan(Date fechaLimite) {
        try {
            String fechaLimiteFormatted = "20200101";
            if (fechaLimite == null)
                fechaLimite = Calendar.getInstance().getTime();
            if (fechaLimite != null){
                DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                fechaLimiteFormatted = dateFormatter.format(fechaLimite);
            }
            // Child tables are cleared first because their subqueries read lineaIncidencia;
            // deleting the lines earlier would leave those children unmatched.
            dao.executeRaw("DELETE FROM material WHERE incidencia_id IN ( SELECT id FROM lineaIncidencia WHERE fechaInicio < '" + fechaLimiteFormatted + "' AND incidenciaFirma <> 3)");
            dao.executeRaw("DELETE FROM foto WHERE incidencia_id IN ( SELECT id FROM lineaIncidencia WHERE fechaInicio < '" + fechaLimiteFormatted + "' AND incidenciaFirma <> 3)");
            dao.executeRaw("DELETE FROM trabajoOperario WHERE incidencia_id IN ( SELECT id FROM lineaIncidencia WHERE fechaInicio < '" + fechaLimiteFormatted + "' AND incidenciaFirma <> 3)");
            // Lines go only after their children, and the count returned below covers headers
            // alone, not lines or children.
            dao.executeRaw("DELETE FROM lineaIncidencia WHERE fechaInicio < '" + fechaLimiteFormatted + "' AND incidenciaFirma <> 3");
            // Headers are removed only when they are old and no remaining line refers to them
            // through incidencia_id.
            return dao.executeRaw("DELETE FROM incidencia WHERE fechaIncidencia < '" + fechaLimiteFormatted + "' AND id NOT IN ( SELECT incidencia_id FROM lineaIncidencia )");
        } catch (SQLException e) { Log.e(TAG, e); return 0; }
    }

    public Incidencia getById(Integer incidenciaId) {
        try {
            return dao.queryForId(incidenciaId.toString());
        } catch (SQLException e) { Log.e(TAG, e); return null; }
    }

    public LineaIncidencia getLineaById(Integer lineaIncId) {
        try {
            return lineaDao.queryForId(lineaIncId.toString());
        } catch (SQLException e) { Log.e(TAG, e); return null; }
    }

    /**
     * With fechaActual set, matches are limited to that date's calendar year, from 1 January to 31
     * December at midnight (the deprecated Date constructor takes the same year offset getYear
     * returns and 0-based months); with null any year matches. Newest fechaIncidencia first, so
     * the latest match or null is returned.
     */
    public Incidencia getByNumIncidencia(String numIncidencia, Date fechaActual){
        try {
            QueryBuilder<Incidencia, String> queryId = dao.queryBuilder();
            if (fechaActual != null){
                Date fechaMayor = new Date(fechaActual.getYear(), 0, 1);
                Date fechaDesde = new Date(fechaActual.getYear(), 11, 31);
                queryId.where().eq("numIncidencia", numIncidencia).and().ge("fechaIncidencia", fechaMayor).and().le("fechaIncidencia", fechaDesde);
            } else {
                queryId.where().eq("numIncidencia", numIncidencia);
            }
            queryId.orderBy("fechaIncidencia", false);
            PreparedQuery<Incidencia> preparedQuery = queryId.prepare();
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException e) { Log.e(TAG, e); return null; }
    }

    /**
     * True when at least one line has this numPartePDA; false also on error.
     */
    public boolean existisNumPartePDA(String numPartePDA) {
        try {
            QueryBuilder<LineaIncidencia, String> queryId = lineaDao.queryBuilder();
            queryId.setCountOf(true);
            queryId.where().eq("numPartePDA", numPartePDA);
            PreparedQuery<LineaIncidencia> preparedQuery = queryId.prepare();
            return lineaDao.countOf(preparedQuery) > 0;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return false;
        }
    }

    public List<Incidencia> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) { Log.e(TAG, e); return null; }
    }

    /**
     * A null code returns null without querying; otherwise the first header for that appliance
     * whose fechaFin is null.
     */
    public Incidencia getActiveByCodigoAparato(String codigoAparato) {
        if (codigoAparato == null)
            return null;
        try {
            QueryBuilder<Incidencia, String> queryId = dao.queryBuilder();
            queryId.where().eq("codigoAparato", codigoAparato).and().isNull("fechaFin");
            PreparedQuery<Incidencia> preparedQuery = queryId.prepare();
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException e) { Log.e(TAG, e); return null; }
    }

    /**
     * Each row holds, in order: header id, id of an open line started today or later (or -1),
     * number, fechaIncidencia as dd-mm-YYYY HH:MM, aparato code, address, town, 'RAE: ' plus
     * numRAE, aparato reference, 1 if read else 0, motivo, then 15 empty strings. The LEFT JOIN
     * keeps headers without a matching aparato, and date('now') is SQLite's current UTC date.
     */
    public List<String[]> getAllActiveQuery(String codigoOperario) {
        try {
            return dao.queryRaw(
                    " SELECT incidencia.id, ifnull((SELECT id FROM lineaIncidencia WHERE lineaIncidencia.incidencia_id = incidencia.id AND lineaIncidencia.fechaInicio >= date('now') AND lineaIncidencia.fechaFin IS NULL LIMIT 1), -1), " +
                            " incidencia.numIncidencia, strftime('%d-%m-%Y  %H:%M',incidencia.fechaIncidencia), incidencia.codigoAparato, incidencia.domicilioAparato, incidencia.poblacionAparato, " +
                            " 'RAE: ' || ifnull(aparato.numRAE, ''),aparato.referenciaAparato,CASE WHEN incidencia.fechaLectura IS NULL THEN 0 ELSE 1 END, " +
                            " motivo, '', '' ,'' ,'' ,'' ,'' ,'' ,'' ,'' ,'' ,'', '', '', '', '' " +
                            " FROM incidencia " +
                            " LEFT JOIN aparato ON incidencia.codigoAparato = aparato.codigoAparato " +
                            " WHERE incidencia.fechaFin is null " +
                            " AND incidencia.codigoOperario = ?", codigoOperario)
                    .getResults();
        } catch (SQLException e) { Log.e(TAG, e); return null; }
    }

    /**
     * Rows are per finished line of the operator (filtered on the line's codigoOperario), newest
     * fechaFin first, with the line id second and its resolucion last; todayFiltered adds that the
     * line started today or later.
     */
    public List<String[]> getAllArchived(String codigoOperario, boolean todayFiltered) {
        try {
            String filterToday = "";
            if (todayFiltered)
                filterToday = " AND lineaIncidencia.fechaInicio >= date('now') ";
            return dao.queryRaw(
                    " SELECT incidencia.id, lineaIncidencia.id, lineaIncidencia.numIncidencia, strftime('%d-%m-%Y  %H:%M',lineaIncidencia.fechaFin), incidencia.codigoAparato, incidencia.domicilioAparato, incidencia.poblacionAparato, " +
                            " 'RAE: ' || ifnull(aparato.numRAE, ''),aparato.referenciaAparato,CASE WHEN incidencia.fechaLectura IS NULL THEN 0 ELSE 1 END, " +
                            " lineaIncidencia.resolucion " +
                            " FROM incidencia " +
                            " INNER JOIN LineaIncidencia ON lineaIncidencia.Incidencia_id = incidencia.id " +
                            " LEFT JOIN aparato ON incidencia.codigoAparato = aparato.codigoAparato " +
                            " WHERE LineaIncidencia.fechaFin is not null AND lineaIncidencia.codigoOperario = ?" + filterToday +
                            " ORDER BY lineaIncidencia.fechaFin desc", codigoOperario)
                    .getResults();
        } catch (SQLException e) { Log.e(TAG, e); return null; }
    }

    /**
     * Counts open headers of the operator with no line marked finalizado, through a NOT IN
     * subquery over lineaIncidencia; errors are logged as warnings and give 0.
     */
    public long getAllNew(String codigoOperario) {
        try {
            QueryBuilder<Incidencia, String> queryId = dao.queryBuilder();
            QueryBuilder<LineaIncidencia, String> queryIncwhere = lineaDao.queryBuilder();
            queryIncwhere.selectColumns("Incidencia_id");
            queryIncwhere.where().eq("finalizado", true);

            queryId.setCountOf(true);
            queryId.where().not().in("id", queryIncwhere).and().eq("codigoOperario", codigoOperario).and().isNull("fechaFin");
            PreparedQuery<Incidencia> preparedQuery = queryId.prepare();
            return dao.countOf(preparedQuery);
        } catch (SQLException e) { Log.w(TAG, e); return 0; }
    }

    public List<Incidencia> getAllActive(String codigoOperario) {
        try {
            QueryBuilder<Incidencia, String> queryId = dao.queryBuilder();
            queryId.where().eq("codigoOperario", codigoOperario).and().isNull("fechaFin");
            PreparedQuery<Incidencia> preparedQuery = queryId.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) { Log.e(TAG, e); return null; }
    }

    /**
     * Counts open headers of the operator that have no fechaLectura.
     */
    public long getAllNotReaded(String codigoOperario) {
        try {
            QueryBuilder<Incidencia, String> queryId = dao.queryBuilder();
            queryId.where().eq("codigoOperario", codigoOperario).and().isNull("fechaFin").and().isNull("fechaLectura");
            queryId.setCountOf(true);
            PreparedQuery<Incidencia> preparedQuery = queryId.prepare();
            return dao.countOf(preparedQuery);
        } catch (SQLException e) { Log.e(TAG, e); return 0; }
    }

    public List<Incidencia> getAllArchivedByCodigoAparato(String codigoAparato) {
        try {
            QueryBuilder<Incidencia, String> queryId = dao.queryBuilder();
            queryId.where().eq("codigoAparato", codigoAparato).and().isNotNull("fechaFin");
            PreparedQuery<Incidencia> preparedQuery = queryId.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) { Log.e(TAG, e); return null; }
    }

    public List<LineaIncidencia> getAllSendingPending() {
        try {
            QueryBuilder<LineaIncidencia, String> queryId = lineaDao.queryBuilder();
            queryId.where().isNull("fechaTraspaso").and().isNotNull("fechaFin");
            PreparedQuery<LineaIncidencia> preparedQuery = queryId.prepare();
            List<LineaIncidencia> incidencias = lineaDao.query(preparedQuery);

            if (incidencias.size() > 0){
                RepoMateriales repoMateriales = DataContext.getMateriales();
                RepoRecordatorios repoRecordatorios = DataContext.getRecordatorios();
                RepoTrabajosOperario repoTrabajosOperario = DataContext.getTrabajosOperario();
                for (LineaIncidencia lineaInc : incidencias){
                    lineaInc.setIncidencia(getById(lineaInc.getIncidencia().getId()));
                    lineaInc.setMateriales(repoMateriales.getByIdLineaIncidencia(lineaInc.getId()));
                    lineaInc.setRecordatorios(repoRecordatorios.getByTipo("I", lineaInc.getId()));
                    lineaInc.setTrabajosOperario(repoTrabajosOperario.getByIdLineaIncidencia(lineaInc.getId()));
                }
            }
            return incidencias;
        } catch (SQLException e) { Log.e(TAG, e); return null; }
    }

    /**
     * Finished, untransferred headers whose numIncidencia is the literal ALTA.
     */
    public List<Incidencia> getAllNewSendingPending() {
        try {
            QueryBuilder<Incidencia, String> queryId = dao.queryBuilder();
            queryId.where().isNull("fechaTraspaso").and().isNotNull("fechaFin").and().eq("numIncidencia", "ALTA");
            PreparedQuery<Incidencia> preparedQuery = queryId.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) { Log.e(TAG, e); return null; }
    }

    /**
     * Headers with fechaLectura set whose marcaLecturaTraspasada is still false.
     */
    public List<Incidencia> getMarkAsReadedSendingPending() {
        try {
            QueryBuilder<Incidencia, String> queryId = dao.queryBuilder();
            queryId.where().isNotNull("fechaLectura").and().eq("marcaLecturaTraspasada", false);
            PreparedQuery<Incidencia> preparedQuery = queryId.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) { Log.e(TAG, e); return null; }
    }

    /**
     * Returns -1 on error so callers can tell a failure from zero finished lines.
     */
    public long getNumArchivedLines(int incId) {
        try {
            QueryBuilder<LineaIncidencia, String> queryId = lineaDao.queryBuilder();
            queryId.setCountOf(true);
            queryId.where().eq("incidencia_id", incId).and().isNotNull("fechaFin");
            PreparedQuery<LineaIncidencia> preparedQuery = queryId.prepare();
            return lineaDao.countOf(preparedQuery);
        } catch (SQLException e) { Log.e(TAG, e); return -1; }
    }

    /**
     * True when at least one line of the header has fechaFin set and finalizado true.
     */
    public boolean HasFinalizedLines(int incId) {
        try {
            QueryBuilder<LineaIncidencia, String> queryId = lineaDao.queryBuilder();
            queryId.setCountOf(true);
            queryId.where().eq("incidencia_id", incId).and().isNotNull("fechaFin").and().eq("finalizado", true);
            PreparedQuery<LineaIncidencia> preparedQuery = queryId.prepare();
            return lineaDao.countOf(preparedQuery) > 0;
        } catch (SQLException e) { Log.e(TAG, e); return false; }
    }

    /**
     * Null is stored as an empty string; fechatraspaso copies the line's own fechaFin, so the
     * transfer date equals the finish date.
     */
    public void updateNumIncidencia(int id, String numIncidencia) {
        try {
            //Guarda el numero recibido y marca la linea como traspasada
            String sqlUpdt = "update lineaincidencia set numincidencia = ?, fechatraspaso = fechaFin where id = " + String.valueOf(id);
            lineaDao.updateRaw(sqlUpdt, numIncidencia == null ? "" : numIncidencia);
        } catch (SQLException e1) { Log.e(TAG, e1); }
    }

    /**
     * Resolution -1 deletes the whole incident through delete. Otherwise a differing operator code
     * is saved with update, and resolution 1 with a third part writes that part verbatim into
     * fechaFin. Example: "1,B2,X" sets operator B2 if different and fechaFin X; "0,B2" only
     * changes the operator. String.split drops trailing empty parts, so "1,B2," leaves fechaFin
     * unchanged.
     */
    public void updateEstado(Incidencia incidencia, String estado) {
        if (estado == null || incidencia == null)
            return;
        try {
            // estado = resolucion,codigoOperario,fechaFin
            String[] states = estado.split(",");
            String resolucion = states[0];
            if (StringUtils.isEquals(resolucion, "-1")){
                delete(incidencia);
            } else {
                // Parts missing from the string are skipped rather than read.
                String idOperario = states.length > 1 ? states[1] : null;
                if (idOperario != null && !StringUtils.isEquals(idOperario, incidencia.getCodigoOperario())) {
                    incidencia.setCodigoOperario(idOperario);
                    update(incidencia);
                }
                if (StringUtils.isEquals(resolucion, "1") && states.length > 2) {
                    String sqlUpdt = "UPDATE incidencia SET fechaFin = ? WHERE id = " + String.valueOf(incidencia.getId());
                    dao.updateRaw(sqlUpdt, states[2]);
                }
            }
        } catch (SQLException e) { Log.e(TAG, e); }
    }
}
