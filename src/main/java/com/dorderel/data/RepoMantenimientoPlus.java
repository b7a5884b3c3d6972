/*
 * Stores and queries maintenance records (MantenimientoPlus) and their lines
 * (LineaMantenimientoPlus) through two ORMLite DAOs taken once from the DatabaseHelper. Saving or
 * deleting a line also saves or deletes its materials and photos through the DataContext
 * repositories, and deleting a record removes each of its lines that way before the record row.
 * Most methods catch SQLException, log it and return a neutral value (0, -1, false or null), so
 * callers must check results rather than expect exceptions. The raw SQL listings return each row
 * as a String array whose column order is fixed by the select list.
 */
package com.dorderel.data;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.models.LineaMantenimientoPlus;
import com.dorderel.models.MantenimientoPlus;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RepoMantenimientoPlus {

    private static final String TAG = "RepoMantenimientoPlus";
    /**
     * Both DAOs use String keys, so integer ids are turned into text before a lookup by id. If the
     * helper fails in the constructor, the error is only logged and these fields stay null.
     */
    Dao<MantenimientoPlus, String> mantenimientoPlusDao;
    Dao<LineaMantenimientoPlus, String> lineaMantenimientoPlusDao;

    public RepoMantenimientoPlus(DatabaseHelper dbh) {
        try {
            mantenimientoPlusDao = dbh.getMantenimientoPlusDao();
            lineaMantenimientoPlusDao = dbh.getLineaMantenimientoPlusDao();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    /**
     * Returns the row count reported by create (1 on success), not a key, or 0 on failure. The
     * refresh then reloads mto's fields from the stored row.
     */
    public int create(MantenimientoPlus mto) {
        try {
            int id = mantenimientoPlusDao.create(mto);
            mantenimientoPlusDao.refresh(mto);
            return id;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * createOrUpdate inserts when no row has mto's id and updates otherwise. The result is the
     * number of rows changed, or 0 on failure.
     */
    public int update(MantenimientoPlus mto) {
        try {
            return mantenimientoPlusDao.createOrUpdate(mto).getNumLinesChanged();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * The line row is written first, then its materials and photos through their repositories. The
     * return value counts only the line row; the results of the other two writes are not checked.
     */
    public int update(LineaMantenimientoPlus linea) {
        try {
            int restulado = lineaMantenimientoPlusDao.createOrUpdate(linea).getNumLinesChanged();
            DataContext.getMateriales().update(linea.getMateriales());
            DataContext.getFotos().update(linea.getFotos());
            return restulado;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * A null record returns 0 without touching the database. Each line goes through deleteLinea,
     * which logs and swallows its own failures, so the record row is deleted even if a line could
     * not be. The result counts only rows removed from the record table.
     */
    public int delete(MantenimientoPlus mto) {
        if (mto == null) return 0;
        try {
            if (mto.getLineas() != null) {
                for(LineaMantenimientoPlus l : mto.getLineas())
                    deleteLinea(l);
            }
            return mantenimientoPlusDao.delete(mto);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * Materials and photos are removed by the line's id before the line row itself is deleted.
     */
    public int deleteLinea(LineaMantenimientoPlus linea) {
        try {
            DataContext.getMateriales().deleteByIdMantenimientoPlus(linea.getId());
            DataContext.getFotos().deleteByIdMantenimientoPlus(linea.getId());
            return lineaMantenimientoPlusDao.delete(linea);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * idInt must not be null, because it is converted to the String key with toString.
     */
    public MantenimientoPlus getById(Integer idInt) {
        try {
            return mantenimientoPlusDao.queryForId(idInt.toString());
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public MantenimientoPlus getByIdDorderel(Integer idInt) {
        // A null idDorderel returns null without querying.
        if (idInt == null) return null;
        try {
            // There is no ordering, so if several records share an idDorderel, queryForFirst
            // returns just one of them.
            QueryBuilder<MantenimientoPlus, String> qb = mantenimientoPlusDao.queryBuilder();
            qb.where().eq("idDorderel", idInt);
            PreparedQuery<MantenimientoPlus> pq = qb.prepare();
            return mantenimientoPlusDao.queryForFirst(pq);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Counts this record's lines that have both fechaFin set and finalizado true, and answers true
     * for one or more. A query failure also yields false, so false does not prove there are none.
     */
    public boolean HasFinalizedLines(int id) {
        try {
            QueryBuilder<LineaMantenimientoPlus, String> qb = lineaMantenimientoPlusDao.queryBuilder();
            qb.setCountOf(true);
            qb.where().
                    eq("mantenimientoPlus_id", id).and().
                    isNotNull("fechaFin").and().
                    eq("finalizado", true);
            PreparedQuery<LineaMantenimientoPlus> pq = qb.prepare();
            return lineaMantenimientoPlusDao.countOf(pq) > 0;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return false;
        }
    }

    public LineaMantenimientoPlus getLineaById(Integer idInt) {
        try {
            return lineaMantenimientoPlusDao.queryForId(idInt.toString());
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Without a date, the newest notice with this number across all years is returned. With a
     * date, the search is limited to fechaAviso's calendar year. The newest match still comes
     * first because of the descending order.
     */
    public MantenimientoPlus getByNumAviso(String numAviso, Date fechaAviso) {
        try {
            QueryBuilder<MantenimientoPlus, String> qb = mantenimientoPlusDao.queryBuilder();
            if (fechaAviso != null){
                // getYear counts from 1900 and the deprecated Date(year, month, day) constructor
                // uses the same base. Months are zero-based, so 0 and 11 give 1 January and 31
                // December of that year, both at local midnight.
                Date inicioAñoEnFechaAviso = new Date(fechaAviso.getYear(), 0, 1);
                Date finAñoEnFechaAviso = new Date(fechaAviso.getYear(), 11, 31);
                qb.where().eq("numAviso", numAviso).and().ge("fechaAviso", inicioAñoEnFechaAviso).and().le("fechaAviso", finAñoEnFechaAviso);
            } else
                qb.where().eq("numAviso", numAviso);
            qb.orderBy("fechaAviso",false);
            PreparedQuery<MantenimientoPlus> pq = qb.prepare();
            return mantenimientoPlusDao.queryForFirst(pq);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public List<MantenimientoPlus> getAll() {
        try {
            // An empty table gives an empty list, while a failure gives null.
            return mantenimientoPlusDao.queryForAll();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public MantenimientoPlus getActiveByCodigoAparato(String codigoAparato) {
        if (codigoAparato == null) return null;

        try {
            QueryBuilder<MantenimientoPlus, String> qb = mantenimientoPlusDao.queryBuilder();
            // Open means fechaFin is still null. Only the first match is returned.
            qb.where().eq("codigoAparato", codigoAparato).and().isNull("fechaFin");
            PreparedQuery<MantenimientoPlus> pq = qb.prepare();
            return mantenimientoPlusDao.queryForFirst(pq);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public List<LineaMantenimientoPlus> getAllSendingPending() {
        try {
            QueryBuilder<LineaMantenimientoPlus, String> qb = lineaMantenimientoPlusDao.queryBuilder();
            // Pending lines are those already finished (fechaFin set) but not yet transferred
            // (fechaTraspaso null).
            qb.where().isNull("fechaTraspaso").and().isNotNull("fechaFin");
            PreparedQuery<LineaMantenimientoPlus> pq = qb.prepare();

            List<LineaMantenimientoPlus> list = lineaMantenimientoPlusDao.query(pq);
            if (list.size() > 0) {
                RepoMateriales repoM = DataContext.getMateriales();
                RepoRecordatorios repoR = DataContext.getRecordatorios();
                for(LineaMantenimientoPlus lm : list) {
                    // The parent is replaced with a full reload through getById, using the id the
                    // line holds. Materials and "M" reminders are then attached, so each line
                    // costs three further lookups.
                    lm.setMantenimientoPlus(this.getById(lm.getMantenimientoPlus().getId()));
                    lm.setMateriales(repoM.getByIdLineaMtoPlus(lm.getId()));
                    lm.setRecordatorios(repoR.getByTipo("M", lm.getId()));
                }
            }
            return list;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public void updateTraspasado(LineaMantenimientoPlus linea) {
        try {
            // If saving the whole line fails, the raw updateNumAviso is used instead, so the line
            // is still marked as transferred.
            lineaMantenimientoPlusDao.createOrUpdate(linea).getNumLinesChanged();
        } catch (SQLException ex) {
            updateNumAviso(linea.getId(), linea.getNumAviso());
        }

        try {
            MantenimientoPlus mantP = linea.getMantenimientoPlus();
            if (mantP != null) {
                if (!StringUtils.isEquals(mantP.getNumAviso(), linea.getNumAviso())) {
                    // updateRaw runs any SQL, so issuing it through the line DAO still updates the
                    // MantenimientoPlus table. The in-memory mantP keeps its old numAviso.
                    String query = "update MantenimientoPlus set numaviso = ? where id = " +
                            String.valueOf(mantP.getId());
                    // String.valueOf turns a null numAviso into the text "null" here, while
                    // updateNumAviso stores an empty string instead.
                    lineaMantenimientoPlusDao.updateRaw(query, String.valueOf(linea.getNumAviso()));
                }
            }
        } catch (SQLException ex) {
            updateNumAviso(linea.getId(), linea.getNumAviso());
        }
    }

    public List<MantenimientoPlus> getAllNewSendingPending() {
        try {
            QueryBuilder<MantenimientoPlus, String> qb = mantenimientoPlusDao.queryBuilder();
            // Selects finished, untransferred records whose numAviso is exactly "ALTA".
            qb.where().isNull("fechaTraspaso").and().isNotNull("fechaFin").and().eq("numAviso", "ALTA");
            PreparedQuery<MantenimientoPlus> pq = qb.prepare();
            return mantenimientoPlusDao.query(pq);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Counts the record's lines that have fechaFin set, or returns -1 on failure so errors are not
     * read as zero.
     */
    public long getNumArchivedLines(int idMantenimiento) {
        try {
            QueryBuilder<LineaMantenimientoPlus, String> lmqb = lineaMantenimientoPlusDao.queryBuilder();
            lmqb.setCountOf(true);
            lmqb.where().eq("mantenimientoPlus_id", idMantenimiento).and().isNotNull("fechaFin");
            PreparedQuery<LineaMantenimientoPlus> pq = lmqb.prepare();
            return lineaMantenimientoPlusDao.countOf(pq);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return -1;
        }
    }

    public void updateNumAviso(int idLinea, String numAviso) {
        try {
            // Copying the line's own fechaFin into fechatraspaso marks it as transferred, so
            // getAllSendingPending no longer lists it. A null numAviso is stored as an empty
            // string.
            String query = "update LineaMantenimientoPlus set numaviso = ?, fechatraspaso = fechaFin where id = " +
                    String.valueOf(idLinea);
            lineaMantenimientoPlusDao.updateRaw(query, numAviso == null ? "" : numAviso);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public List<String[]> getAllActiveQuery(String codigoOperario) {
        try {
            // Columns in order: record id; the id of one of its lines started today or later and
            // not finished, or -1; notice data; the aparato fields, falling back where ifnull is
            // used; a 0/1 read flag; contact fields; and a null placeholder. The LEFT JOIN keeps
            // records with no matching aparato. In SQLite, date('now') is the current day at UTC
            // midnight.
            String query = " SELECT MantenimientoPlus.id, ifnull((SELECT id FROM LineaMantenimientoPlus" +
                    " WHERE LineaMantenimientoPlus.mantenimientoPlus_id = mantenimientoPlus.id" +
                    " AND LineaMantenimientoPlus.fechaInicio >= date('now')" +
                    " AND LineaMantenimientoPlus.fechaFin IS NULL LIMIT 1), -1), " +
                    " mantenimientoPlus.numAviso, strftime('%d-%m-%Y  %H:%M',mantenimientoPlus.fechaAviso), mantenimientoPlus.codigoAparato, mantenimientoPlus.domicilioAparato, mantenimientoPlus.poblacionAparato, " +
                    " 'RAE: ' || ifnull(aparato.numRAE, '')," +
                    "ifnull(aparato.referenciaAparato, mantenimientoPlus.referenciaAparato)," +
                    "CASE WHEN mantenimientoPlus.fechaLectura IS NULL THEN 0 ELSE 1 END, " +
                    " motivo, atrapamiento, tipoAviso, mantenimientoPlus.personaContacto" +
                    ", pisoContacto, ifnull(aparato.guiasCabina,''), strftime('%d-%m-%Y',aparato.fechaUltimoEngrase)" +
                    " ,null as estadoAnimo, ifnull(mantenimientoPlus.nombreAparato,aparato.nombreAparato) " +
                    " FROM MantenimientoPlus " +
                    " LEFT JOIN aparato ON mantenimientoPlus.codigoAparato = aparato.codigoAparato " +
                    " WHERE mantenimientoPlus.fechaFin is null " +
                    " AND mantenimientoPlus.codigoOperario = ?";
            // ORMLite returns every column as a String, so numbers such as the -1 and the read
            // flag arrive as text.
            GenericRawResults<String[]> rawResults = mantenimientoPlusDao.queryRaw(query, String.valueOf(codigoOperario));
            return rawResults.getResults();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public List<String[]> getAllArchived(String codigoOperario, boolean soloHoy, String periodoDiaAño) {
        try {
            // Parameters in the order they appear in the query
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(codigoOperario));

            String filterFecha = "";
            // soloHoy keeps lines started today or later, measured from UTC midnight.
            if (soloHoy) filterFecha += " AND LineaMantenimientoPlus.fechaInicio >= date('now') ";
            if (!StringUtils.isEmpty(periodoDiaAño)) {
                // periodoDiaAño is passed as an SQLite date modifier, so a value such as '-7 days'
                // keeps lines started in the last seven days.
                filterFecha += " AND LineaMantenimientoPlus.fechaInicio >= date('now',?) ";
                args.add(periodoDiaAño);
            }

            String filterGenerico = "";
            // Applied only for the two companies tested through Company, and only when a generic
            // operator code is configured.
            if ((Company.isBidea() || Company.isMitopu()) && !StringUtils.isEmpty(DorderelApplication.getCodigoOperarioGenerico())) {
                // AND binds tighter than OR in SQL, so finished lines of the generic operator are
                // included whatever the date filters are.
                filterGenerico = " OR (LineaMantenimientoPlus.codigoOperario = ? AND LineaMantenimientoPlus.fechaFin is not null)";
                args.add(DorderelApplication.getCodigoOperarioGenerico());
            }

            String query = " SELECT LineaMantenimientoPlus.mantenimientoPlus_id, LineaMantenimientoPlus.id, LineaMantenimientoPlus.numAviso, strftime('%d-%m-%Y  %H:%M',LineaMantenimientoPlus.fechaFin), mantenimientoPlus.codigoAparato, mantenimientoPlus.domicilioAparato, mantenimientoPlus.poblacionAparato, " +
                    " 'RAE: ' || ifnull(aparato.numRAE, '')," +
                    "aparato.referenciaAparato," +
                    "CASE WHEN mantenimientoPlus.fechaLectura IS NULL THEN 0 ELSE 1 END, " +
                    " LineaMantenimientoPlus.resolucion, LineaMantenimientoPlus.numParteDorderel " +
                    " FROM MantenimientoPlus " +
                    " INNER JOIN LineaMantenimientoPlus" +
                    " ON LineaMantenimientoPlus.mantenimientoPlus_id = mantenimientoPlus.id " +
                    " LEFT JOIN aparato ON mantenimientoPlus.codigoAparato = aparato.codigoAparato " +
                    " WHERE LineaMantenimientoPlus.fechaFin is not null AND " +
                    "LineaMantenimientoPlus.codigoOperario = ?" +
                    filterFecha + filterGenerico + " ORDER BY LineaMantenimientoPlus.fechaFin desc";

            // The array order matches the placeholders: operator, then the period if added, then
            // the generic operator if added.
            GenericRawResults<String[]> r = mantenimientoPlusDao.queryRaw(query, args.toArray(new String[0]));
            return r.getResults();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Counts the operator's open records (fechaFin null) that have no line with finalizado true.
     * Failures are only logged as warnings and return 0.
     */
    public long getAllNew(String codOperario) {
        try {
            QueryBuilder<MantenimientoPlus, String> qb = mantenimientoPlusDao.queryBuilder();

            QueryBuilder<LineaMantenimientoPlus, String> lqb = lineaMantenimientoPlusDao.queryBuilder();
            lqb.selectColumns("mantenimientoPlus_id");
            lqb.where().eq("finalizado", true);

            qb.setCountOf(true);
            // The subquery selects the parent ids of finished lines, and not().in excludes those
            // records.
            qb.where().not().in("id", lqb).and().eq("codigoOperario", codOperario).and().isNull("fechaFin");
            PreparedQuery<MantenimientoPlus> pq = qb.prepare();
            return mantenimientoPlusDao.countOf(pq);
        } catch (SQLException ex) {
            Log.w(TAG, ex);
            return 0;
        }
    }

    public void deleteAllActive(String codOperario) {
        try {
            DeleteBuilder<MantenimientoPlus, String> qb = mantenimientoPlusDao.deleteBuilder();
            QueryBuilder<LineaMantenimientoPlus, String> lqb = lineaMantenimientoPlusDao.queryBuilder();
            lqb.selectColumns("mantenimientoPlus_id");
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so +1 matches mes; in March, MONTH is 2 and records
            // with mes 3 or later are deleted. The subquery has no filter, so any record that has
            // at least one line is kept.
            qb.where().eq("codigoOperario", codOperario)
                    .and().isNull("fechaFin")
                    .and().eq("ejercicio", calendar.get(Calendar.YEAR))
                    .and().ge("mes", calendar.get(Calendar.MONTH) + 1)
                    .and().notIn("id", lqb);
            PreparedDelete<MantenimientoPlus> pq = qb.prepare();
            mantenimientoPlusDao.delete(pq);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public MantenimientoPlus getByIdSupervision(int i) {
        try {
            QueryBuilder<MantenimientoPlus, String> qb = mantenimientoPlusDao.queryBuilder();
            // The id is compared as text against idSupervision. If several rows match, only one is
            // returned.
            qb.where().eq("idSupervision", String.valueOf(i));
            PreparedQuery<MantenimientoPlus> pq = qb.prepare();
            return mantenimientoPlusDao.queryForFirst(pq);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }
}
