/*
 * Stores Repaso headers and their LineaRepaso lines through two DAOs taken from the
 * DatabaseHelper. Saving or deleting a line also saves or deletes its materials, photos and
 * operator work through the repositories that DataContext returns. Each such child row is linked
 * to a line id through its repaso_id column. List screens read open or finished work as raw SQL
 * rows of String columns. Count methods give badge numbers, and the "SendingPending" queries pick
 * rows whose fechaTraspaso is still null. Each SQLException is logged and becomes 0, -1, false or
 * null.
 */
package com.dorderel.data;

import com.dorderel.models.LineaRepaso;
import com.dorderel.models.Repaso;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoRepasos {

    private static final String TAG = "RepoRepasos";

    /**
     * Header DAO; stays null if getRepasoDao fails in the constructor.
     */
    Dao<Repaso, String> dao;
    /**
     * Line DAO; it is loaded in the same try block, so it stays null when either DAO lookup fails.
     */
    Dao<LineaRepaso, String> lineaDao;

    public RepoRepasos(DatabaseHelper helper) {
        try {
            this.dao = helper.getRepasoDao();
            this.lineaDao = helper.getLineaRepasoDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * refresh reloads the row after the insert so fields filled in by the database, such as the
     * generated id, appear on the caller's object. The returned value is create's row count, not
     * the id.
     */
    public int create(Repaso item) {
        try {
            int id = dao.create(item);
            dao.refresh(item);
            return id;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;

    }

    public int update(Repaso item) {
        try {
            return dao.createOrUpdate(item).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * The line row is written first, and then each child collection is handed to its own
     * repository. The return value counts only changed rows of the line table, not child rows.
     */
    public int update(LineaRepaso item) {
        try {
            int changed = lineaDao.createOrUpdate(item).getNumLinesChanged();

            DataContext.getMateriales().update(item.getMateriales());
            DataContext.getFotos().update(item.getFotos());
            DataContext.getTrabajosOperario().update(item.getTrabajosOperario());

            return changed;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Each line and its children are deleted before the header. A null item returns 0 without
     * touching the database.
     */
    public int delete(Repaso item) {
        try {
            if (item == null) {
                return 0;
            }

            if (item.getLineas() != null) {
                for (LineaRepaso linea : item.getLineas()) {
                    deleteLinea(linea);
                }
            }

            return dao.delete(item);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;

    }

    /**
     * The line's own id is passed to deleteByIdRepaso, because child tables link to a line through
     * their repaso_id column. The same link appears in the raw deletes of deleteOlderThan.
     */
    public int deleteLinea(LineaRepaso item) {
        try {

            DataContext.getMateriales().deleteByIdRepaso(item.getId());
            DataContext.getFotos().deleteByIdRepaso(item.getId());
            DataContext.getTrabajosOperario().deleteByIdRepaso(item.getId());

            return lineaDao.delete(item);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return 0;
    }

    /**
     * When date is null, a fixed default cutoff is used. The yyyy-MM-dd pattern with Locale.US
     * produces ASCII digits, so the cutoff compares as text in the same order as the dates.
     */
    public int deleteOlderThan(Date date) {
        try {

            String strDate = "2020-01-01";

            if (date != null) {
                SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                strDate = dFormat.format(date);
            }

            // Child tables are cleared first because their subqueries find line ids through
            // lineaRepaso. Deleting the lines earlier would leave those children unmatched.
            dao.executeRaw("DELETE FROM material WHERE repaso_id IN ( SELECT id FROM lineaRepaso WHERE fechaInicio < '" + strDate + "')");
            dao.executeRaw("DELETE FROM foto WHERE repaso_id IN ( SELECT id FROM lineaRepaso WHERE fechaInicio < '" + strDate + "')");
            dao.executeRaw("DELETE FROM trabajoOperario WHERE repaso_id IN ( SELECT id FROM lineaRepaso WHERE fechaInicio < '" + strDate + "')");
            dao.executeRaw("DELETE FROM lineaRepaso WHERE fechaInicio < '" + strDate + "'");
            // Only this last statement's count is returned: the number of header rows removed.
            return dao.executeRaw("DELETE FROM repaso WHERE fechaRepaso < '" + strDate + "'");

        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return 0;
    }

    /**
     * Returns the id of the removed header rather than a row count, and 0 when no header has this
     * number.
     */
    public int deleteByNumRepaso(String numRepaso) {
        try {
            Repaso repaso = getByNumRepaso(numRepaso);
            if (repaso != null) {
                dao.delete(repaso);
                return repaso.getId();
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public Repaso getById(Integer id) {
        try {
            // The DAO key type is String, so the Integer id is converted to text before the
            // lookup.
            return dao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public LineaRepaso getLineaById(Integer id) {
        try {
            return lineaDao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public Repaso getByNumRepaso(String numRepaso) {
        try {
            QueryBuilder<Repaso, String> qb = dao.queryBuilder();
            qb.where().eq("numRepaso", numRepaso);
            PreparedQuery<Repaso> pquery = qb.prepare();
            return dao.queryForFirst(pquery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }


    /**
     * Runs a COUNT query on lines with this numPartePDA and returns true for one or more matches.
     */
    public boolean existisNumPartePDA(String numPartePDA) {
        try {
            QueryBuilder<LineaRepaso, String> qb = lineaDao.queryBuilder();
            qb.setCountOf(true);
            qb.where().eq("numPartePDA", numPartePDA);
            PreparedQuery<LineaRepaso> pquery = qb.prepare();
            return lineaDao.countOf(pquery) > 0;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return false;
    }


    public List<Repaso> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }


    /**
     * Returns the first header for the device whose fechaFin is still null, meaning it is not yet
     * closed.
     */
    public Repaso getActiveByCodigoAparato(String codigoAparato) {
        if (codigoAparato == null) {
            return null;
        }

        try {
            QueryBuilder<Repaso, String> qb = dao.queryBuilder();
            qb.where().eq("codigoAparato", codigoAparato).and().isNull("fechaFin");
            PreparedQuery<Repaso> pquery = qb.prepare();
            return dao.queryForFirst(pquery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns one String[] of 19 columns for each open header of the operator. Index 0 is the
     * header id. Index 1 is the id of a line started today or later that is still open, or -1 when
     * there is none. Index 3 is the scheduled date as dd-mm-yyyy HH:MM. Index 9 is 1 when the
     * header has been read and 0 otherwise. Index 18 prefers the header's device name and falls
     * back to the device table's name.
     */
    public List<String[]> getAllActiveQuery(String codigoOperario) {

        String queryStr = " SELECT repaso.id, ifnull((SELECT id FROM lineaRepaso WHERE lineaRepaso.repaso_id = repaso.id AND lineaRepaso.fechaInicio >= date('now') AND lineaRepaso.fechaFin IS NULL LIMIT 1), -1), "
                + " repaso.numRepaso, strftime('%d-%m-%Y  %H:%M',repaso.fechaRepaso), repaso.codigoAparato, repaso.domicilioAparato, repaso.poblacionAparato, "
                + " 'RAE: ' || ifnull(aparato.numRAE, ''),aparato.referenciaAparato,CASE WHEN repaso.fechaLectura IS NULL THEN 0 ELSE 1 END, "
                + " motivo, atrapamiento, tipoAviso, personaContacto, pisoContacto, ifnull(aparato.guiasCabina,''), strftime('%d-%m-%Y',aparato.fechaUltimoEngrase) ,'', ifnull(repaso.nombreAparato,aparato.nombreAparato)"
                + " FROM repaso "
                + " LEFT JOIN aparato ON repaso.codigoAparato = aparato.codigoAparato "
                + " WHERE repaso.fechaFin is null "
                + " AND repaso.codigoOperario = ?";

        try {
            return dao.queryRaw(queryStr, codigoOperario).getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Arguments are collected in the order of the ? placeholders: tipoAvisoList, then
     * tipoIncidencia only when it is not empty, then codigoOperario. Each row has 21 columns, and
     * indexes 15 to 20 are empty strings.
     */
    public List<String[]> getAllActiveQuery(String codigoOperario, String tipoAvisoList, String tipoIncidencia) {

        List<String> args = new ArrayList<>();
        args.add(tipoAvisoList);

        String incidencia = "";
        if (!StringUtils.isEmpty(tipoIncidencia)) {
            incidencia = " AND tipoIncidencia = ? ";
            args.add(tipoIncidencia);
        }
        args.add(codigoOperario);

        String queryStr = " SELECT repaso.id, ifnull((SELECT id FROM lineaRepaso WHERE lineaRepaso.repaso_id = repaso.id AND lineaRepaso.fechaInicio >= date('now') AND lineaRepaso.fechaFin IS NULL LIMIT 1), -1), "
                + " repaso.numRepaso, strftime('%d-%m-%Y  %H:%M',repaso.fechaRepaso), repaso.codigoAparato, repaso.domicilioAparato, repaso.poblacionAparato, "
                + " 'RAE: ' || ifnull(aparato.numRAE, ''),aparato.referenciaAparato,CASE WHEN repaso.fechaLectura IS NULL THEN 0 ELSE 1 END, "
                + " motivo, atrapamiento, tipoAviso, personaContacto, pisoContacto, '', '', '', '', '', ''"
                + " FROM repaso "
                + " LEFT JOIN aparato ON repaso.codigoAparato = aparato.codigoAparato "
                + " WHERE repaso.fechaFin is null"
                + " AND tipoAvisoList = ?" + incidencia
                + " AND repaso.codigoOperario = ?";

        try {
            return dao.queryRaw(queryStr, args.toArray(new String[0])).getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }


    /**
     * Only tipoIncidencia, when given, and codigoOperario are bound, in that order. Rows have 27
     * columns. Index 23 holds the device's services with each '|' turned into a line break, and
     * index 26 holds the device type or an empty string.
     */
    public List<String[]> getAllActiveQuery(String codigoOperario, String tipoIncidencia) {

        List<String> args = new ArrayList<>();

        String incidencia = "";
        if (!StringUtils.isEmpty(tipoIncidencia)) {
            incidencia = " AND tipoIncidencia = ? ";
            args.add(tipoIncidencia);
        }
        args.add(codigoOperario);

        String queryStr = "SELECT repaso.id, ifnull((SELECT id FROM lineaRepaso WHERE lineaRepaso.repaso_id = repaso.id AND lineaRepaso.fechaInicio >= date('now') AND lineaRepaso.fechaFin IS NULL LIMIT 1), -1), "
                + " repaso.numRepaso, strftime('%d-%m-%Y  %H:%M',repaso.fechaRepaso), repaso.codigoAparato, repaso.domicilioAparato, repaso.poblacionAparato, "
                + " 'RAE: ' || ifnull(aparato.numRAE, ''),aparato.referenciaAparato,CASE WHEN repaso.fechaLectura IS NULL THEN 0 ELSE 1 END, "
                + " motivo, atrapamiento, tipoAviso, repaso.personaContacto, pisoContacto, ifnull(aparato.guiasCabina,''), strftime('%d-%m-%Y',aparato.fechaUltimoEngrase) ,'',"
                + " ifnull(repaso.nombreAparato,aparato.nombreAparato), '', '', '', '', replace(aparato.servicios, '|', '\n'), '', '', ifnull(aparato.tipoaparato, '')"
                + " FROM repaso "
                + " LEFT JOIN aparato ON repaso.codigoAparato = aparato.codigoAparato "
                + " WHERE repaso.fechaFin is null"
                + incidencia
                + " AND repaso.codigoOperario = ?";

        try {
            return dao.queryRaw(queryStr, args.toArray(new String[0])).getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns one row per finished line, newest fechaFin first, filtered on the line's
     * codigoOperario rather than the header's. The filter clause for avisos comes before the one
     * for incidencia in the SQL, so args adds tipoAvisoList before tipoIncidencia to match. Index
     * 1 is the line id and index 10 its resolution.
     */
    public List<String[]> getAllArchived(String codigoOperario, String tipoAvisoList, String tipoIncidencia) {

        List<String> args = new ArrayList<>();

        String incidencia = "";
        if (!StringUtils.isEmpty(tipoIncidencia)) {
            incidencia = " AND tipoIncidencia = ? ";
        }
        String avisos = "";
        if (!StringUtils.isEmpty(tipoAvisoList)) {
            avisos = " AND tipoAvisoList = ? ";
            args.add(tipoAvisoList);
        }
        if (!StringUtils.isEmpty(tipoIncidencia)) {
            args.add(tipoIncidencia);
        }
        args.add(codigoOperario);

        String queryStr = " SELECT lineaRepaso.repaso_id, lineaRepaso.id, lineaRepaso.numRepaso, strftime('%d-%m-%Y  %H:%M',lineaRepaso.fechaFin), repaso.codigoAparato, repaso.domicilioAparato, repaso.poblacionAparato, "
                + " 'RAE: ' || ifnull(aparato.numRAE, ''),aparato.referenciaAparato,CASE WHEN repaso.fechaLectura IS NULL THEN 0 ELSE 1 END, "
                + " lineaRepaso.resolucion, ''"
                + " FROM repaso "
                + " INNER JOIN lineaRepaso ON lineaRepaso.repaso_id = repaso.id "
                + " LEFT JOIN aparato ON repaso.codigoAparato = aparato.codigoAparato "
                + " WHERE lineaRepaso.fechaFin is not null"
                + avisos
                + incidencia
                + " AND lineaRepaso.codigoOperario = ?"
                + " ORDER BY lineaRepaso.fechaFin desc";

        try {
            return dao.queryRaw(queryStr, args.toArray(new String[0])).getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Counts the operator's open headers that have no line at all, by excluding every id listed in
     * the subquery of lineaRepaso.repaso_id.
     */
    public long getAllNew(String codigoOperario) {
        try {

            QueryBuilder<Repaso, String> repasoQueryBuilder = dao.queryBuilder();
            QueryBuilder<LineaRepaso, String> subQueryBuilder = lineaDao.queryBuilder();
            subQueryBuilder.selectColumns("repaso_id");
            repasoQueryBuilder.setCountOf(true);
            repasoQueryBuilder.where().not().in("id", subQueryBuilder).and().eq("codigoOperario", codigoOperario).and().isNull("fechaFin");

            PreparedQuery<Repaso> pquery = repasoQueryBuilder.prepare();
            return dao.countOf(pquery);

        } catch (SQLException e) {
            Log.w(TAG, e);
        }
        return 0;
    }

    /**
     * esFuga is checked first, so it wins when both flags are true and counts only tipoIncidencia
     * "F". esAviso counts non-"F" headers whose tipoAvisoList equals tipoAviso. Otherwise the
     * count covers headers whose tipoAvisoList differs from tipoAviso or is null, whatever their
     * tipoIncidencia. Every branch requires that the header has no lines and no fechaFin.
     */
    public long getAllNew(String codigoOperario, String tipoAviso, boolean esAviso, boolean esFuga) {
        try {

            QueryBuilder<Repaso, String> repasoQueryBuilder = dao.queryBuilder();
            QueryBuilder<LineaRepaso, String> subQueryBuilder = lineaDao.queryBuilder();
            subQueryBuilder.selectColumns("repaso_id");
            repasoQueryBuilder.setCountOf(true);
            if (esFuga) {
                repasoQueryBuilder.where().not().in("id", subQueryBuilder).and().eq("codigoOperario", codigoOperario).and().eq("tipoIncidencia", "F").and().isNull("fechaFin");
            } else if (esAviso) {
                repasoQueryBuilder.where().not().in("id", subQueryBuilder).and().eq("codigoOperario", codigoOperario).and().not().eq("tipoIncidencia", "F").and().eq("tipoAvisoList", tipoAviso).and().isNull("fechaFin");
            } else {
                // Clauses built on the same Where object are joined by and(...). The isNull branch
                // is needed because SQL's <> does not match a NULL tipoAvisoList.
                Where<Repaso, String> repasoWhere = repasoQueryBuilder.where();
                repasoWhere.and(
                        repasoWhere.eq("codigoOperario", codigoOperario),
                        repasoWhere.isNull("fechaFin"),
                        repasoWhere.or(
                                repasoWhere.ne("tipoAvisoList", tipoAviso),
                                repasoWhere.isNull("tipoAvisoList")),
                        repasoWhere.not().in("id", subQueryBuilder)
                );
            }

            PreparedQuery<Repaso> pquery = repasoQueryBuilder.prepare();
            return dao.countOf(pquery);

        } catch (SQLException e) {
            Log.w(TAG, e);
        }
        return 0;
    }


    public List<Repaso> getAllActive(String codigoOperario) {
        try {
            QueryBuilder<Repaso, String> qb = dao.queryBuilder();
            qb.where().eq("codigoOperario", codigoOperario).and().isNull("fechaFin");
            PreparedQuery<Repaso> pquery = qb.prepare();
            return dao.query(pquery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Counts the operator's open headers that have never been marked as read, meaning fechaLectura
     * is null.
     */
    public long getAllNotReaded(String codigoOperario) {
        try {

            QueryBuilder<Repaso, String> repasoQueryBuilder = dao.queryBuilder();
            repasoQueryBuilder.where().eq("codigoOperario", codigoOperario).and().isNull("fechaFin").and().isNull("fechaLectura");
            repasoQueryBuilder.setCountOf(true);
            PreparedQuery<Repaso> pquery = repasoQueryBuilder.prepare();
            return dao.countOf(pquery);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public List<Repaso> getAllArchivedByCodigoAparato(String codigoAparato) {

        try {
            QueryBuilder<Repaso, String> qb = dao.queryBuilder();
            qb.where().eq("codigoAparato", codigoAparato).and().isNotNull("fechaFin");
            PreparedQuery<Repaso> pquery = qb.prepare();
            return dao.query(pquery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Selects finished lines whose transfer date is still empty. Each one is then filled by
     * separate queries: its full header reloaded by id, its materials, its reminders of type "R"
     * and its operator work. So the query count grows with the number of lines.
     */
    public List<LineaRepaso> getAllSendingPending() {
        try {

            QueryBuilder<LineaRepaso, String> lineaRepasoQueryBuilder = lineaDao.queryBuilder();
            lineaRepasoQueryBuilder.where().isNull("fechaTraspaso").and().isNotNull("fechaFin");

            PreparedQuery<LineaRepaso> pquery = lineaRepasoQueryBuilder.prepare();
            List<LineaRepaso> lineas = lineaDao.query(pquery);

            // Las recuperamos con todas las relaciones
            if (lineas.size() > 0) {
                RepoMateriales repoMateriales = DataContext.getMateriales();
                RepoRecordatorios repoRecordatorios = DataContext.getRecordatorios();
                RepoTrabajosOperario repoTrabajos = DataContext.getTrabajosOperario();
                for (LineaRepaso linea : lineas) {
                    linea.setRepaso(getById(linea.getRepaso().getId()));
                    linea.setMateriales(repoMateriales.getByIdLineaRepaso(linea.getId()));
                    linea.setRecordatorios(repoRecordatorios.getByTipo("R", linea.getId()));
                    linea.setTrabajosOperario(repoTrabajos.getByIdLineaRepaso(linea.getId()));
                }
            }

            return lineas;

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Finished headers not yet transferred whose numRepaso is the literal marker "ALTA".
     */
    public List<Repaso> getAllNewSendingPending() {
        try {

            QueryBuilder<Repaso, String> repasoQueryBuilder = dao.queryBuilder();
            repasoQueryBuilder.where().isNull("fechaTraspaso").and().isNotNull("fechaFin").and().eq("numRepaso", "ALTA");
            PreparedQuery<Repaso> pquery = repasoQueryBuilder.prepare();
            return dao.query(pquery);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }


    /**
     * Headers that have been read but whose read mark has not yet been transferred, meaning
     * marcaLecturaTraspasada is still false.
     */
    public List<Repaso> getMarkAsReadedSendingPending() {
        try {
            QueryBuilder<Repaso, String> qb = dao.queryBuilder();
            qb.where().isNotNull("fechaLectura").and().eq("marcaLecturaTraspasada", false);
            PreparedQuery<Repaso> pquery = qb.prepare();
            return dao.query(pquery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Counts the finished lines of one header. Failure returns -1 so it cannot be mistaken for a
     * real count of zero.
     */
    public long getNumArchivedLines(int idRepaso) {

        try {

            QueryBuilder<LineaRepaso, String> lineaRepasoQueryBuilder = lineaDao.queryBuilder();
            lineaRepasoQueryBuilder.setCountOf(true);
            lineaRepasoQueryBuilder.where().eq("repaso_id", idRepaso).and().isNotNull("fechaFin");

            PreparedQuery<LineaRepaso> pquery = lineaRepasoQueryBuilder.prepare();
            return lineaDao.countOf(pquery);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return -1;
    }

}
