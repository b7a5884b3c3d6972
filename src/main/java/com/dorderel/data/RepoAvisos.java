package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.app.DorderelApplication;
import com.dorderel.models.Aviso;
import com.dorderel.models.LineaAviso;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Avisos (notices) and their lines (lineaAviso, one per visit). An aviso is active while it has no
 * fechaFin; a line is archived once it has one. New avisos created on the device carry the number
 * "ALTA" until the server gives them one.
 */
public class RepoAvisos {
    private static final String TAG = "RepoAvisos";

    Dao<Aviso, String> avisoDao;
    Dao<LineaAviso, String> lineaDao;

    public RepoAvisos(DatabaseHelper helper) {
        try {
            avisoDao = helper.getAvisoDao();
            lineaDao = helper.getLineaAvisoDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Aviso aviso) {
        try {
            return avisoDao.create(aviso);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Saves the aviso and the materials entered on a new aviso.
     */
    public int update(Aviso aviso) {
        try {
            // createOrUpdate inserts the aviso when its id is not stored yet and updates it
            // otherwise. The count returned covers aviso rows only, not materials.
            int rows = avisoDao.createOrUpdate(aviso).getNumLinesChanged();
            DataContext.getMateriales().update(aviso.getMateriales());
            return rows;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Saves the line and then its materials, texts, photos, operator work, invoice, safety
     * checklist and faults.
     */
    public int update(LineaAviso linea) {
        try {
            // The line row is written before its related rows, and only the line's own row count
            // is returned.
            int rows = lineaDao.createOrUpdate(linea).getNumLinesChanged();
            DataContext.getMateriales().update(linea.getMateriales());
            DataContext.getMateriales().update(linea.getTextos());
            DataContext.getFotos().update(linea.getFotos());
            DataContext.getFotos().update(linea.getFotos2());
            DataContext.getTrabajosOperario().update(linea.getTrabajosOperario());
            DataContext.getFacturas().update(linea.getFactura());
            DataContext.getChecklistSeguridad().update(linea.getChecklistSeguridad());
            DataContext.getLineaAveria().update(linea.getAverias());
            return rows;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Stores the transfer data (fechaTraspaso, numbers) of a line accepted by the server.
     */
    public void updateTraspasado(LineaAviso linea) {
        try {
            // A plain update writes only the line row, none of its related rows, and it does not
            // insert a line that is not stored yet.
            lineaDao.update(linea);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Stores the state text the server reports for the aviso.
     */
    public void updateEstado(Aviso aviso, String estado) {
        if (aviso == null) return;
        try {
            // Only the estado column changes; the Aviso object passed in is left as it was.
            avisoDao.updateRaw("UPDATE aviso SET estado = ? WHERE id = ?", estado, String.valueOf(aviso.getId()));
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Deletes the aviso after its lines.
     */
    public int delete(Aviso aviso) {
        try {
            // Lines are found by aviso_id, the aviso's id, and each goes through deleteLinea so
            // its related rows go too. A line that fails to delete is logged there, and the loop
            // goes on.
            for (LineaAviso linea : lineaDao.queryForEq("aviso_id", aviso.getId()))
                deleteLinea(linea);
            return avisoDao.delete(aviso);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * The rows that reference the line by its id go before the line.
     */
    public int deleteLinea(LineaAviso linea) {
        try {
            // deleteByIdAviso is given the line id, not the aviso id.
            DataContext.getMateriales().deleteByIdAviso(linea.getId());
            DataContext.getFotos().deleteByIdAviso(linea.getId());
            DataContext.getTrabajosOperario().deleteByIdAviso(linea.getId());
            DataContext.getFacturas().deleteByIdAviso(linea.getId());
            DataContext.getChecklistSeguridad().deleteByIdAviso(linea.getId());
            DataContext.getLineaAveria().deleteByIdAviso(linea.getId());
            return lineaDao.delete(linea);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Deletes the lines started before the date (today when null), except those with
     * incidenciaFirma 3, with the rows that reference them; then the finished avisos of before that
     * date that have no line left. Returns the number of avisos deleted.
     */
    public int deleteOlderThan(Date olderThan) {
        try {
            // Lines with incidenciaFirma 3 are kept whatever their age, and so are their avisos,
            // since an aviso is removed only when no line points to it.
            String sDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(olderThan != null ? olderThan : new Date());
            String lineas = "SELECT id FROM lineaAviso WHERE fechaInicio < ? AND incidenciaFirma <> 3";
            // The related tables go first because their rows are chosen through the lines still
            // present; deleting the lines first would leave those rows behind. In these tables
            // aviso_id holds the line id.
            for (String table : new String[]{"material", "foto", "trabajoOperario", "factura", "checklistSeguridad", "lineaAveria"})
                avisoDao.executeRaw("DELETE FROM " + table + " WHERE aviso_id IN (" + lineas + ")", sDate);
            lineaDao.executeRaw("DELETE FROM lineaAviso WHERE fechaInicio < ? AND incidenciaFirma <> 3", sDate);
            return avisoDao.executeRaw("DELETE FROM aviso WHERE fechaFin IS NOT NULL AND fechaAviso < ? AND id NOT IN (SELECT aviso_id FROM lineaAviso)", sDate);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Keeps one aviso of each aparato, number and reception date: the first stored.
     */
    public void deleteAvisosRepetidos() {
        try {
            // GROUP BY makes one group per aparato, number and date, with NULLs counted as equal.
            // MIN(id) keeps the lowest id of each group, so of three copies with ids 4, 9 and 12
            // only 4 stays.
            avisoDao.executeRaw("DELETE FROM aviso WHERE id NOT IN (SELECT MIN(id) FROM aviso GROUP BY codigoAparato, numAviso, fechaAviso)");
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public Aviso getById(int id) {
        try {
            return avisoDao.queryForId(String.valueOf(id));
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public LineaAviso getLineaById(int id) {
        try {
            return lineaDao.queryForId(String.valueOf(id));
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * With a reception date, only an aviso received in the same year matches, so a number reused
     * in another year is another aviso. The latest received is returned.
     */
    public Aviso getByNumAviso(String numAviso, Date fechaRecepcion) {
        try {
            QueryBuilder<Aviso, String> qb = avisoDao.queryBuilder();
            Where<Aviso, String> where = qb.where().eq("numAviso", numAviso);
            if (fechaRecepcion != null)
                where.and().ge("fechaAviso", new Date(fechaRecepcion.getYear(), 0, 1))
                        .and().lt("fechaAviso", new Date(fechaRecepcion.getYear() + 1, 0, 1));
            qb.orderBy("fechaAviso", false);
            return qb.queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * The open line of the aviso, the latest if there are several.
     */
    public LineaAviso getLineaByIdNumAviso(String numAviso) {
        try {
            QueryBuilder<LineaAviso, String> qb = lineaDao.queryBuilder();
            qb.where().eq("numAviso", numAviso).and().isNull("fechaFin");
            qb.orderBy("id", false);
            return qb.queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * The line with this device id, aviso number and end date.
     */
    public LineaAviso getLineaByIdNumAviso(int idPda, String numAviso, Date fechaFin) {
        try {
            QueryBuilder<LineaAviso, String> qb = lineaDao.queryBuilder();
            // The trailing and() is completed by the fechaFin condition below. A null fechaFin is
            // matched with IS NULL, because = NULL matches no row in SQL.
            Where<LineaAviso, String> where = qb.where().eq("id", idPda).and().eq("numAviso", numAviso).and();
            if (fechaFin == null)
                where.isNull("fechaFin");
            else
                where.eq("fechaFin", fechaFin);
            return qb.queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Lines of the aviso started within the last dias days, except the line lineaId.
     */
    public List<LineaAviso> getAllLinesByNumAviso(String numAviso, int dias, int lineaId) {
        try {
            QueryBuilder<LineaAviso, String> qb = lineaDao.queryBuilder();
            qb.where().eq("numAviso", numAviso).and().ge("fechaInicio", StringUtils.addDays(-dias)).and().ne("id", lineaId);
            return qb.query();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public Aviso getActiveByCodigoAparato(String codigoAparato) {
        try {
            QueryBuilder<Aviso, String> qb = avisoDao.queryBuilder();
            qb.where().eq("codigoAparato", codigoAparato).and().isNull("fechaFin");
            return qb.queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Aviso> getAllActiveByCodigoAparato(String codigoAparato) {
        try {
            QueryBuilder<Aviso, String> qb = avisoDao.queryBuilder();
            qb.where().eq("codigoAparato", codigoAparato).and().isNull("fechaFin");
            return qb.query();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * The latest aviso of the aparato, open or not.
     */
    public Aviso getAvisoByAparato(String codigoAparato) {
        try {
            QueryBuilder<Aviso, String> qb = avisoDao.queryBuilder();
            qb.where().eq("codigoAparato", codigoAparato);
            qb.orderBy("id", false);
            return qb.queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Open avisos of the operator; conAltas includes the new ones not yet numbered ("ALTA").
     */
    public List<Aviso> getAllActive(String codigoOperario, boolean conAltas) {
        try {
            QueryBuilder<Aviso, String> qb = avisoDao.queryBuilder();
            Where<Aviso, String> where = qb.where().eq("codigoOperario", codigoOperario).and().isNull("fechaFin");
            if (!conAltas)
                where.and().ne("numAviso", "ALTA");
            return qb.query();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * An aviso is conflictive when an earlier aviso of the same aparato was.
     */
    public boolean isConflictivo(Aviso aviso) {
        // Any other aviso of the aparato counts, whatever its date or state.
        try {
            QueryBuilder<Aviso, String> qb = avisoDao.queryBuilder();
            qb.where().eq("codigoAparato", aviso.getCodigoAparato()).and().eq("conflictivo", true).and().ne("id", aviso.getId());
            return qb.countOf() > 0;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return false;
        }
    }

    public boolean existisNumPartePDA(String numPartePDA) {
        try {
            return lineaDao.queryBuilder().where().eq("numPartePDA", numPartePDA).countOf() > 0;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return false;
        }
    }

    public boolean HasFinalizedLines(int idAviso) {
        try {
            return lineaDao.queryBuilder().where().eq("aviso_id", idAviso).and().eq("finalizado", true).countOf() > 0;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return false;
        }
    }

    /**
     * Closed lines of the aviso. Returns -1 on error.
     */
    public long getNumArchivedLines(int idAviso) {
        try {
            return lineaDao.queryBuilder().where().eq("aviso_id", idAviso).and().isNotNull("fechaFin").countOf();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return -1;
        }
    }

    //region Counters

    private long countActive(String codigoOperario, String condition, String... args) {
        try {
            // params[0] fills codigoOperario = ?, and args follow in the order of the ?
            // placeholders in condition. For example, getAllNewErsce(op, true) binds {op, "1"}.
            String[] params = new String[args.length + 1];
            params[0] = codigoOperario;
            System.arraycopy(args, 0, params, 1, args.length);
            return avisoDao.queryRawValue("SELECT COUNT(*) FROM aviso WHERE codigoOperario = ? AND fechaFin IS NULL" + condition, params);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public long getAllNew(String codigoOperario) {
        return countActive(codigoOperario, "");
    }

    public long getAllNewNoLeidos(String codigoOperario) {
        return countActive(codigoOperario, " AND fechaLectura IS NULL");
    }

    public long getAllNotReaded(String codigoOperario) {
        // ifnull counts a null incidenciaAviso as 0.
        return countActive(codigoOperario, " AND fechaLectura IS NULL AND ifnull(incidenciaAviso, 0) = 0");
    }

    public long getAllNotReadedIncidencias(String codigoOperario) {
        return countActive(codigoOperario, " AND fechaLectura IS NULL AND incidenciaAviso = 1");
    }

    /**
     * Open internal works (procedencia INC).
     */
    public long getAllNewIncidencia(String codigoOperario) {
        return countActive(codigoOperario, " AND procedencia = 'INC'");
    }

    /**
     * Open avisos marked as incidencia.
     */
    public long getAllNewInicidencia(String codigoOperario) {
        return countActive(codigoOperario, " AND incidenciaAviso = 1");
    }

    public long getAllNewErsce(String codigoOperario, boolean revisionEspecial) {
        return countActive(codigoOperario, " AND revisionEspecial = ?", revisionEspecial ? "1" : "0");
    }

    /**
     * Open avisos planned on an active card, today's only when onlyToday.
     */
    public long getAllPlanificados(String codigoOperario, boolean onlyToday) {
        // In SQLite, date('now') is the current UTC date, so "today" follows UTC rather than the
        // device's time zone.
        return countActive(codigoOperario, " AND numAviso IN (SELECT entityId FROM card WHERE entityName = 'Aviso' AND tipoEstado = 0"
                + (onlyToday ? " AND date(fecha) = date('now')" : "") + ")");
    }

    /**
     * Lines of the operator started today and not closed.
     */
    public long getAllPendienteRecuperar(String codigoOperario) {
        try {
            // Today starts at the UTC date, as in getAllPlanificados.
            return lineaDao.queryRawValue("SELECT COUNT(*) FROM lineaAviso WHERE fechaFin IS NULL AND fechaInicio >= date('now') AND codigoOperario = ?", codigoOperario);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    //endregion

    //region Lists

    /**
     * Rows of the active list, one per open aviso of the operator (and of the generic operator
     * for Bidea). Columns: 0 id, 1 open line id or -1, 2 numAviso, 3 fecha, 4 codigoAparato,
     * 5 domicilio, 6 poblacion, 7 RAE, 8 referencia, 9 leido (0/1), 10 motivo, 11 atrapamiento,
     * 12 situacion, 13 persona contacto, 14 piso, 15 llaves, 16 ultimo engrase, 17 estado animo,
     * 18 nombre aparato, 19 observaciones (gexxi: prioridad N/M/U/R), 20 zona (gexxi: id2, its
     * notice number), 21 tipo aviso, 22 servicio, 23 servicios aparato, 24 tipo contrato,
     * 25 telefono, 26 tipo aparato, 27 prioritario, 28 urgente, 29 hora prevista, 30 cliente,
     * 31 numRAE, 32 procedencia (Ebyp: tipoAviso2, E/I), 33 usuario (Ebyp: tipoAvisoList, its
     * type N/R/A/F), 34 modelo, 35 garantia,
     * 36 salida nocturna, 37 fecha asistencia, 38 pausado. filter is extra SQL (" AND ...");
     * orden 1 sorts Gopla's list by postal code, and for Ebyp orden 1 and 2 keep the external and
     * internal notices (tipoAviso2 "E" and "I").
     */
    public List<String[]> getAllActiveQuery(String codigoOperario, boolean conGenerico, boolean gexxi, int orden, String filter) {
        try {
            List<String> args = new ArrayList<String>();
            args.add(codigoOperario);
            String operarios = "aviso.codigoOperario = ?";
            String generico = DorderelApplication.getCodigoOperarioGenerico();
            // The two operator tests are parenthesized so the OR cannot pull in avisos that fail
            // the fechaFin test or the later filter.
            if (conGenerico && !StringUtils.isEmpty(generico)) {
                operarios = "(" + operarios + " OR aviso.codigoOperario = ?)";
                args.add(generico);
            }
            // Any orden above 0 other than 1 selects "I". Arguments are bound in list order, which
            // must match the order of the ? placeholders: operator, generic operator, tipoAviso2.
            // filter is appended as text with no arguments of its own, so it cannot use
            // placeholders.
            if (Company.isEbyp() && orden > 0) {
                operarios += " AND aviso.tipoAviso2 = ?";
                args.add(orden == 1 ? "E" : "I");
            }
            // The open-line subquery takes any one open line (LIMIT 1 with no order) and gives -1
            // when there is none. Each company branch yields two columns, so later column indexes
            // are the same for every company.
            String sql = "SELECT aviso.id, " +
                    "ifnull((SELECT id FROM lineaAviso WHERE lineaAviso.aviso_id = aviso.id AND lineaAviso.fechaFin IS NULL LIMIT 1), -1), " +
                    "aviso.numAviso, " +
                    "strftime('%d-%m-%Y  %H:%M', aviso.fechaAviso), " +
                    "aviso.codigoAparato, " +
                    "ifnull(aviso.domicilioAparato, ''), " +
                    "ifnull(aviso.poblacionAparato, ''), " +
                    "'RAE: ' || ifnull(aparato.numRAE, ''), " +
                    "ifnull(aviso.referenciaAparato, aparato.referenciaAparato), " +
                    "CASE WHEN aviso.fechaLectura IS NULL THEN 0 ELSE 1 END, " +
                    "aviso.motivo, " +
                    "aviso.atrapamiento, " +
                    "aviso.Situacion, " +
                    "aviso.personaContacto, " +
                    "aviso.pisoContacto, " +
                    "aparato.llaves, " +
                    "strftime('%d-%m-%Y', aparato.fechaUltimoEngrase), " +
                    "aviso.estadoAnimo, " +
                    "ifnull(aviso.nombreAparato, aparato.nombreAparato), " +
                    (gexxi ? "aviso.prioridad, aviso.id2, " : "aviso.observaciones, aviso.codigoZona, ") +
                    "aviso.tipoAviso, " +
                    "aviso.servicio24Horas2, " +
                    "replace(aparato.servicios, '|', '\n'), " +
                    "aparato.tipoContrato, " +
                    "aviso.telefonoContacto, " +
                    "ifnull(aparato.tipoAparato2, aparato.tipoAparato), " +
                    "aviso.prioritario, " +
                    "aviso.urgente, " +
                    "aviso.horaPrevAsistencia, " +
                    "aparato.nombreCliente, " +
                    "aparato.numRAE, " +
                    (Company.isEbyp() ? "aviso.tipoAviso2, aviso.tipoAvisoList, " : "aviso.procedencia, aviso.nombreUsuario, ") +
                    "aparato.modelo, " +
                    "aviso.garantia, " +
                    "aviso.salidaNocturna, " +
                    "strftime('%Y-%m-%d %H:%M', aviso.fechaAsistencia), " +
                    "aviso.pausado " +
                    "FROM aviso " +
                    "LEFT JOIN aparato ON aparato.codigoAparato = aviso.codigoAparato " +
                    "LEFT JOIN card ON card.entityName = 'Aviso' AND card.entityId = aviso.numAviso " +
                    "WHERE aviso.fechaFin IS NULL AND " + operarios +
                    (filter != null ? filter : "") +
                    " GROUP BY aviso.id ORDER BY " + (orden == 1 && Company.isGopla() ? "aviso.codigoPostalAparato, " : "") +
                    "aviso.prioritario DESC, aviso.fechaAviso";
            // The card join can repeat an aviso once per matching card, and GROUP BY aviso.id
            // folds them back into one row per aviso.
            return avisoDao.queryRaw(sql, args.toArray(new String[0])).getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
            // On error this returns an empty list rather than null, unlike the query methods
            // above.
            return new ArrayList<String[]>();
        }
    }

    /**
     * Rows of the archived list, one per closed line of the operator, newest first. Columns: 0
     * aviso id, 1 line id, 2 numAviso, 3 fecha fin, 4 codigoAparato, 5 domicilio, 6 poblacion, 7
     * RAE, 8 referencia, 9 finalizado, 10 motivo, 11 numParteDorderel, 12 nombre aparato, 13 tipo
     * contrato. soloHoy keeps the lines started today, relTime (an SQLite modifier such as "-45
     * days") those started since then, and filter is extra SQL (" AND ...").
     */
    public List<String[]> getAllArchived(String codigoOperario, boolean soloHoy, String relTime, String filter) {
        try {
            List<String> args = new ArrayList<String>();
            args.add(codigoOperario);
            String conditions = soloHoy ? " AND lineaAviso.fechaInicio >= date('now')" : "";
            if (!StringUtils.isEmpty(relTime)) {
                // relTime is bound as the modifier of date('now', ?). For example, "-45 days"
                // keeps lines started on or after the UTC date 45 days back. It can apply together
                // with soloHoy.
                conditions += " AND lineaAviso.fechaInicio >= date('now', ?)";
                args.add(relTime);
            }
            String sql = "SELECT aviso.id, " +
                    "lineaAviso.id, " +
                    "aviso.numAviso, " +
                    "strftime('%d-%m-%Y  %H:%M', lineaAviso.fechaFin), " +
                    "aviso.codigoAparato, " +
                    "ifnull(aviso.domicilioAparato, ''), " +
                    "ifnull(aviso.poblacionAparato, ''), " +
                    "'RAE: ' || ifnull(aparato.numRAE, ''), " +
                    "ifnull(aviso.referenciaAparato, aparato.referenciaAparato), " +
                    "lineaAviso.finalizado, " +
                    "aviso.motivo, " +
                    "lineaAviso.numParteDorderel, " +
                    "ifnull(aviso.nombreAparato, aparato.nombreAparato), " +
                    "aparato.tipoContrato " +
                    "FROM lineaAviso " +
                    "INNER JOIN aviso ON aviso.id = lineaAviso.aviso_id " +
                    "LEFT JOIN aparato ON aparato.codigoAparato = aviso.codigoAparato " +
                    "WHERE lineaAviso.fechaFin IS NOT NULL AND lineaAviso.codigoOperario = ?" +
                    conditions + (filter != null ? filter : "") +
                    " ORDER BY lineaAviso.fechaFin DESC";
            return avisoDao.queryRaw(sql, args.toArray(new String[0])).getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return new ArrayList<String[]>();
        }
    }

    //endregion

    //region Sending

    /**
     * New avisos ("ALTA") saved and not yet sent, with their materials. APM and BSE send them
     * while still open.
     */
    public List<Aviso> getAllNewSendingPending() {
        try {
            QueryBuilder<Aviso, String> qb = avisoDao.queryBuilder();
            Where<Aviso, String> where = qb.where().eq("numAviso", "ALTA").and().isNull("fechaTraspaso");
            // For other companies, only closed new avisos are sent.
            if (!Company.isAPM() && !Company.isBSE())
                where.and().isNotNull("fechaFin");
            List<Aviso> avisos = qb.query();
            for (Aviso aviso : avisos)
                aviso.setMateriales(DataContext.getMateriales().getByIdAvisoFavi(aviso.getId()));
            return avisos;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Closed lines not yet sent, with the data that goes with them.
     */
    public List<LineaAviso> getAllSendingPending() {
        try {
            QueryBuilder<LineaAviso, String> qb = lineaDao.queryBuilder();
            qb.where().isNull("fechaTraspaso").and().isNotNull("fechaFin");
            List<LineaAviso> lineas = qb.query();
            RepoMateriales materiales = DataContext.getMateriales();
            RepoCuestionario cuestionario = DataContext.getCuestionario();
            for (LineaAviso linea : lineas) {
                int id = linea.getId();
                // The aviso is re-read by id, so the line carries the whole stored aviso rather
                // than the reference read with the line row.
                if (linea.getAviso() != null)
                    linea.setAviso(getById(linea.getAviso().getId()));
                linea.setMateriales(materiales.getByIdLineaAviso(id));
                linea.setTextos(materiales.getByIdLineaAvisoTexto(id));
                linea.setTrabajosOperario(DataContext.getTrabajosOperario().getByIdLineaAviso(id));
                linea.setFactura(DataContext.getFacturas().getByIdLineaAviso(id));
                linea.setChecklistSeguridad(DataContext.getChecklistSeguridad().getByIdLineaAviso(id));
                linea.setAverias(DataContext.getLineaAveria().getByIdLineaAviso(id));
                linea.setRecordatorios(DataContext.getRecordatorios().getByTipo("A", id));
                linea.setCuestionario(cuestionario.getLinesParteByIdRel(id, "A", "C"));
                linea.setCuestionarioOpe(cuestionario.getLinesParteByIdRel(id, "A", "O"));
            }
            return lineas;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Aviso> getMarkAsReadedSendingPending() {
        try {
            QueryBuilder<Aviso, String> qb = avisoDao.queryBuilder();
            // These are avisos opened on the device whose reading is not yet reported.
            // FichaAvisoActivity sets the mark false on the first opening, and true for avisos it
            // creates.
            qb.where().isNotNull("fechaLectura").and().eq("marcaLecturaTraspasada", false);
            return qb.query();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Started lines whose start is not yet sent and that are not sent whole yet.
     */
    public List<LineaAviso> getMarkAsStartedSendingPending() {
        try {
            QueryBuilder<LineaAviso, String> qb = lineaDao.queryBuilder();
            // A line already sent whole has fechaTraspaso set and needs no separate start mark.
            qb.where().isNotNull("fechaInicio").and().eq("marcaInicioTraspasada", false).and().isNull("fechaTraspaso");
            return qb.query();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Aviso> getMarkAsJustificadosSendingPending() {
        try {
            QueryBuilder<Aviso, String> qb = avisoDao.queryBuilder();
            qb.where().isNotNull("justiTiemAvi").and().eq("marcajustiTiemAviTraspasada", false);
            return qb.query();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    //endregion
}
