/*
 * Reads and writes Engrase rows and their LineaEngrase lines through two ORMLite DAOs taken from
 * DatabaseHelper. Simple lookups and counts use query builders. List screens, archives, state
 * changes and bulk purges use hand-built SQLite strings. Most methods catch SQLException, log it
 * through Log.e and return a neutral value (0, -1, false or null) instead of throwing. Saving a
 * line through update or deleting it through deleteLinea also reaches the sibling repositories
 * from DataContext, so child rows follow their line. Periods are matched on the integer ejercicio
 * and 1-based mes columns, computed from java.util.Calendar, whose MONTH field is 0-based and
 * needs +1 everywhere.
 */
package com.dorderel.data;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.models.Aparato;
import com.dorderel.models.Engrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class RepoEngrases {
    // Este Repositorio maneja Engrases y Lineas de Engrase

    private static final String TAG = "RepoEngrases";

    /**
     * DAO for the engrase table, keyed by a String id. Besides typed engrase queries it runs every
     * raw SQL string in this class, including statements that only touch lineaEngrase,
     * grupoEngrase, aparato, zona or the child tables.
     */
    Dao<Engrase, String> engrasesDao;
    /**
     * DAO for lineaEngrase rows, keyed by String id. It serves typed line queries and line
     * deletes. It also builds the engrase_id subqueries that decide which engrases count as done
     * or are protected from bulk deletes.
     */
    Dao<LineaEngrase, String> lineaEngraseDao;

    /**
     * Both DAOs come from the helper. If a lookup throws, the error is only logged and any field
     * not yet assigned stays null, so the constructor never throws SQLException to its caller.
     */
    public RepoEngrases(DatabaseHelper databaseHelper) {
        try {
            engrasesDao = databaseHelper.getEngraseDao();
            lineaEngraseDao = databaseHelper.getLineaEngraseDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    // Escapa las comillas simples de un valor para usarlo dentro de un literal SQL
    private static String escapeSql(String value) {
        // Doubling each single quote is how SQLite writes a quote inside a quoted literal, so ab'c
        // becomes ab''c. A null value passes through as null, and concatenating it into SQL puts
        // the four letters null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Inserts the engrase as a new row and returns the DAO's count of inserted rows. On failure
     * the exception is logged and 0 is returned, so callers learn of errors only through that
     * count.
     */
    public int create(Engrase engraseLinea) {
        int rows = 0;
        try {
            rows = engrasesDao.create(engraseLinea);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return rows;
    }

    /**
     * createOrUpdate inserts when no row with the entity's id exists and updates the row
     * otherwise. The result is the number of rows changed by whichever operation ran, or 0 on
     * error. createEngrase relies on this to insert a new engrase that has no id yet.
     */
    public int update(Engrase engraseLinea) {
        int rows = 0;
        try {
            Dao.CreateOrUpdateStatus status = engrasesDao.createOrUpdate(engraseLinea);
            rows = status.getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return rows;
    }

    /**
     * Saves the line first, then passes each related collection to its own repository in a fixed
     * order. If any step throws SQLException the method returns 0, but writes made by earlier
     * steps stay in the database because nothing here wraps them in a transaction.
     */
    public int update(LineaEngrase lineaEngrase) {
        int rows = 0;
        try {
            Dao.CreateOrUpdateStatus status = lineaEngraseDao.createOrUpdate(lineaEngrase);
            rows = status.getNumLinesChanged();

            // Procedemos a actualizar Entidades Relacionadas
            DataContext.getMateriales().update(lineaEngrase.getMateriales());
            DataContext.getChecklist().update(lineaEngrase.getChecklist());
            DataContext.getChecklistSeguridad().update(lineaEngrase.getChecklistSeguridad());
            DataContext.getVerifylist().update(lineaEngrase.getVerifylist());
            DataContext.getFotos().update(lineaEngrase.getFotos());
            // Both photo collections of the line go through the same photo repository, one call
            // each.
            DataContext.getFotos().update(lineaEngrase.getFotos2());
            DataContext.getTrabajosOperario().update(lineaEngrase.getTrabajosOperario());
            DataContext.getExtintores().update(lineaEngrase.getExtintores());
            // The equipment measurement list is saved only when this Company flag is set. Under
            // other flags that collection is left untouched.
            if (Company.isCCMedico()){
                DataContext.getEquipoMedicionList().update(lineaEngrase.getEquipoMedicionList());
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
            // Returns 0 instead of the line's own row count, so a failure in any related
            // repository looks the same to the caller as a failed line save.
            return 0;
        }
        return rows;
    }

    /**
     * Deletes every line through deleteLinea before the engrase itself, so each line's child rows
     * go first and the engrase row is removed last. getLineas() is iterated directly and must
     * return a collection, possibly empty.
     */
    public int delete(Engrase engraseLinea) {
        int rows = 0;
        try {
            Collection<LineaEngrase> lineasEngrase = engraseLinea.getLineas();
            for (LineaEngrase linea : lineasEngrase) {
                deleteLinea(linea);
            }

            // Only the count from deleting the engrase row is returned. Rows removed for its lines
            // are not added to it.
            rows = engrasesDao.delete(engraseLinea);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return rows;
    }

    /**
     * Purges data older than a reference date, which is today when date is null. Lines started
     * before that date lose their child rows and then are deleted themselves, unless their
     * grupoEngrase has incidenciaFirma 3. Groups go next, then engrases whose period is at or
     * before the reference month. The return value counts only that last delete, or 0 on error.
     */
    public int deleteOlderThan(Date date) {
        int rows = 0;
        try {
            Date dateRef = null;

            // These starting values never reach the SQL. Both branches below leave dateRef
            // non-null, so fecha, ejercicio and mes are always recomputed from dateRef in the next
            // block.
            int ejercicio = 2020;
            int mes = 1;
            String fecha = "20200101";

            java.util.Calendar today = java.util.Calendar.getInstance();
            if (date == null) {
                dateRef = today.getTime();
                // Date.getYear returns years since 1900 and Date.getMonth is 0-based. Both values
                // are overwritten a few lines later by the converted ones.
                ejercicio = dateRef.getYear();
                mes = dateRef.getMonth();
            } else {
                dateRef = date;
            }

            if (dateRef != null) {
                // Locale.US keeps ASCII digits in the formatted date. The SQL comparison against
                // fechaInicio is textual, so yyyy-MM-dd orders chronologically as long as the
                // stored values start with the same format.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                fecha = sdf.format(dateRef);
                // Adding 1900 and 1 converts to calendar year and 1-based month. A reference in
                // March of year Y gives ejercicio Y and mes 3. The final delete then removes
                // engrases with ejercicio below Y, or ejercicio Y and mes up to 3, which includes
                // the reference month itself.
                ejercicio = dateRef.getYear() + 1900;
                mes = dateRef.getMonth() + 1;
            }

            // Subquery listing the ids of lines to purge: lines started before fecha whose group's
            // incidenciaFirma is not 3. The inner join leaves out lines without a matching group.
            // The same text is inlined into each child delete, so all children are selected by one
            // rule.
            String q = " SELECT lineaEngrase.id FROM lineaEngrase " +
                    " INNER JOIN grupoEngrase ON grupoEngrase.id = lineaEngrase.grupoEngrase_id " +
                    " WHERE lineaEngrase.fechaInicio < '" + fecha + "' AND grupoEngrase.incidenciaFirma <> 3 ";

            // Borrado de datos
            engrasesDao.executeRaw("DELETE FROM trabajoOperario WHERE engrase_id IN (" + q + ")");
            // The child tables hold the line id in engrase_id. All child deletes must run before
            // the lineaEngrase delete, because the subquery reads lineaEngrase; deleting the lines
            // first would empty it and leave their children behind.
            engrasesDao.executeRaw("DELETE FROM material WHERE engrase_id IN (" + q + ")");
            engrasesDao.executeRaw("DELETE FROM foto WHERE engrase_id IN (" + q + ")");
            engrasesDao.executeRaw("DELETE FROM checklist WHERE engrase_id IN (" + q + ")");
            engrasesDao.executeRaw("DELETE FROM checklistSeguridad WHERE engrase_id IN (" + q + ")");
            engrasesDao.executeRaw("DELETE FROM verifylist WHERE engrase_id IN (" + q + ")");
            // Repeats the subquery's condition in IN form, so it removes the same set of lines
            // whose children were just deleted.
            engrasesDao.executeRaw("DELETE FROM lineaEngrase WHERE fechaInicio < '" + fecha + "' AND lineaEngrase.grupoEngrase_id IN (SELECT id FROM grupoEngrase WHERE incidenciaFirma <> 3)");
            // Groups are removed only after their lines, using the same date and incidenciaFirma
            // test on the group's own fechaInicio.
            engrasesDao.executeRaw("DELETE FROM grupoEngrase WHERE fechaInicio < '" + fecha + "' AND incidenciaFirma <> 3");
            // Engrase rows are chosen by period, not by fechaInicio. Because the test is mes <=
            // mes, the whole reference month is removed even when the reference date falls early
            // in it.
            rows = engrasesDao.executeRaw("DELETE FROM engrase WHERE ejercicio < " + ejercicio + " OR (ejercicio = " + ejercicio + " AND  mes <= " + mes + ")");
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return rows;
    }

    /**
     * Converts the Integer key to the String id the DAO is typed with, so id must be non-null.
     * Returns null when no row has that id or when the query fails.
     */
    public Engrase getById(Integer id) {
        Engrase engrase = null;
        try {
            engrase = engrasesDao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return engrase;
    }

    /**
     * Looks up by the idEngrase column, which is separate from the primary id. createEngrase gives
     * locally made engrases negative idEngrase values, so a negative argument finds one of those.
     * Returns the first match or null.
     */
    public Engrase getByIdEngrase(int idEngrase) {
        Engrase engrase = null;
        try {
            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            queryBuilder.where().eq("idEngrase", String.valueOf(idEngrase));
            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            engrase = engrasesDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return engrase;
    }

    /**
     * Same lookup as getById, but on the lineaEngrase table. id must be non-null, and the result
     * is null when nothing matches or on error.
     */
    public LineaEngrase getByIdLineaEngrase(Integer id) {
        LineaEngrase lineaEngrase = null;
        try {
            lineaEngrase = lineaEngraseDao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lineaEngrase;
    }

    /**
     * Finds the aparato's engrase for the current month. Calendar.MONTH is 0-based, so +1 makes it
     * match the 1-based mes column. If several rows share that aparato and period, queryForFirst
     * returns one of them without any defined order.
     */
    public Engrase getByCodigoAparato(String codigoAparato) {
        Engrase engrase = null;
        try {
            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            queryBuilder.where().eq("codigoAparato", String.valueOf(codigoAparato)).and()
                    .eq("ejercicio", calendar.get(java.util.Calendar.YEAR)).and()
                    .eq("mes", (calendar.get(java.util.Calendar.MONTH) + 1));
            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            engrase = engrasesDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return engrase;
    }

    /**
     * Returns every open engrase of the aparato (fechafin null) in any period. The list is empty
     * when none match, and null only when the query fails.
     */
    public List<Engrase> getEngrasesPendientesByCodigoAparato(String codigoAparato) {
        List<Engrase> r = null;
        try {
            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            queryBuilder.where()
                    .eq("codigoAparato", codigoAparato)
                    .and()
                    .isNull("fechafin");

            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            r = engrasesDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return r;
    }

    /**
     * Same as getByCodigoAparato, but one month back. Calendar.add also rolls the year, so in
     * January it looks for mes 12 of the previous ejercicio.
     */
    public Engrase getByCodigoAparatoMesAnterior(String codigoAparato) {
        Engrase engrase = null;
        try {
            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.add(java.util.Calendar.MONTH, -1);
            queryBuilder.where().eq("codigoAparato", String.valueOf(codigoAparato)).and()
                    .eq("ejercicio", calendar.get(java.util.Calendar.YEAR)).and()
                    .eq("mes", (calendar.get(java.util.Calendar.MONTH) + 1));
            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            engrase = engrasesDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return engrase;
    }

    /**
     * Exact match on aparato, ejercicio and a 1-based mes given by the caller. Nothing here
     * depends on the current date.
     */
    public Engrase getByCodigoAparatoEjercicioMes(String codigoAparato, int ejercicio, int mes) {
        Engrase engrase = null;
        try {
            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            queryBuilder.where().eq("codigoAparato", codigoAparato).and()
                    .eq("ejercicio", ejercicio).and()
                    .eq("mes", mes);
            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            engrase = engrasesDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return engrase;
    }

    /**
     * Returns one slot per engrase, in list order. A slot is filled with the aparato code only
     * when Company.isSoler() is true; otherwise the array keeps its null entries. A null list
     * gives null, and an empty list gives an empty array.
     */
    public String[] getAparatoList(List<Engrase> entities) {
        if (entities == null) {
            return null;
        }
        String[] r = new String[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            if (Company.isSoler()) {
                r[i] = String.format("%s", entities.get(i).getCodigoAparato());
            }
        }

        return r;
    }

    /**
     * Engrases that have at least one line in the group, built as id IN (SELECT engrase_id FROM
     * lineaEngrase WHERE grupoEngrase_id = ?). The IN form returns each engrase once even when
     * several of its lines belong to the group.
     */
    public List<Engrase> getByIdGrupoEngrase(int idGrupoEngrase) {
        List<Engrase> entities = null;
        try {
            QueryBuilder<Engrase, String> queryBuilderEngrase = engrasesDao.queryBuilder();

            QueryBuilder<LineaEngrase, String> queryBuilder = lineaEngraseDao.queryBuilder();
            // An IN subquery must return exactly one column, so only engrase_id is selected from
            // the line builder.
            queryBuilder.selectColumns("engrase_id");
            queryBuilder.where().eq("grupoEngrase_id", idGrupoEngrase);

            queryBuilderEngrase.where().in("id", queryBuilder);

            PreparedQuery<Engrase> preparedQuery = queryBuilderEngrase.prepare();
            entities = engrasesDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return entities;
    }

    /**
     * Removes a line and everything hanging from it. Each child repository deletes by the line id.
     * The parent engrase gets fechaFin set back to NULL, so it counts as open again in every query
     * that tests fechaFin. The line row is deleted last. Returns the line rows deleted, or 0 on
     * error.
     */
    public int deleteLinea(LineaEngrase lineaEngrase) {
        int rows = 0;
        try {
            DataContext.getMateriales().deleteByIdEngrase(lineaEngrase.getId());
            DataContext.getChecklist().deleteByIdEngrase(lineaEngrase.getId());
            DataContext.getChecklistSeguridad().deleteByIdEngrase(lineaEngrase.getId());
            DataContext.getVerifylist().deleteByIdEngrase(lineaEngrase.getId());
            DataContext.getFotos().deleteByIdEngrase(lineaEngrase.getId());
            DataContext.getTrabajosOperario().deleteByIdEngrase(lineaEngrase.getId());
            DataContext.getExtintores().deleteByIdLineaEngrase(lineaEngrase.getId());
            // lineaEngrase.getEngrase() must be non-null, since its id is read here. The id is
            // written straight into the SQL as a number.
            String sql = "UPDATE engrase SET fechaFin = NULL WHERE id = " + lineaEngrase.getEngrase().getId();
            engrasesDao.updateRaw(sql);
            rows = lineaEngraseDao.delete(lineaEngrase);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return rows;
    }

    /**
     * Eliminar el registro sin eliminar sus entidades relacionadas
     */
    public int deleteLineaTraspasada(LineaEngrase lineaEngrase) {
        // Unlike deleteLinea, this leaves child rows in place and leaves the parent engrase's
        // fechaFin unchanged. Only the line row goes.
        int rows = 0;
        try {
            rows = lineaEngraseDao.delete(lineaEngrase);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return rows;
    }

    /**
     * Loads the whole engrase table into memory. Returns null only on error and an empty list for
     * an empty table.
     */
    public List<Engrase> getAll() {
        List<Engrase> entities = null;
        try {
            entities = engrasesDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return entities;
    }

    /**
     * Open engrases of one operario in one agrupacion and period. A null or empty agrupacion
     * returns null without querying, and so does a failed query. A query that runs but matches
     * nothing returns an empty list.
     */
    public List<Engrase> getByCodigoAgrupacion(String codigoOperario, String codigoAgrupacion, int ejercicio, int mes) {
        if (StringUtils.isEmpty(codigoAgrupacion)) {
            return null;
        }
        List<Engrase> entities = null;
        try {
            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            queryBuilder.where()
                    .eq("codigoOperario", codigoOperario)
                    .and()
                    .isNull("fechaFin")
                    .and()
                    .eq("codigoAgrupacion", codigoAgrupacion)
                    .and()
                    .eq("ejercicio", ejercicio)
                    .and()
                    .eq("mes", mes);

            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            entities = engrasesDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return entities;
    }

    /**
     * Runs two nested queries. The inner one lists codigoAparato values of aparatos with the given
     * contrato and client. The outer one keeps open engrases of the period whose aparato is in
     * that list. Returns null early when either client or contrato is empty.
     */
    public List<Engrase> getByCodigoClienteContrato(String codigoOperario, String codigoCliente, String contrato, int ejercicio, int mes) {
        if (StringUtils.isEmpty(codigoCliente)) {
            return null;
        }

        if (StringUtils.isEmpty(contrato)) {
            return null;
        }

        List<Engrase> entities = null;
        try {
            // This repository holds no aparato DAO, so one is taken on each call from the helper
            // instance bound to the application context.
            DatabaseHelper h = DatabaseHelper.getInstance(DorderelApplication.getAppContext());
            QueryBuilder<Aparato, String> queryBuilderAparato = h.getAparatoDao().queryBuilder();
            queryBuilderAparato.selectColumns("codigoAparato");
            queryBuilderAparato.where().eq("contrato", contrato).and().eq("codigoCliente", codigoCliente);

            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            queryBuilder.where()
                    .isNull("fechaFin")
                    .and()
                    .eq("ejercicio", ejercicio)
                    .and()
                    .eq("mes", mes)
                    .and()
                    .in("codigoAparato", queryBuilderAparato);

            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            entities = engrasesDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return entities;
    }

    /**
     * Counts with the same conditions as getByCodigoAgrupacion. The result starts at -1 and stays
     * there only when the query fails, so 0 means the query ran and found nothing.
     */
    public long getByNumEngrasesByCodigoAgrupacion(String codigoOperario, String codigoAgrupacion, int ejercicio, int mes) {
        long numEngrases = -1;
        try {
            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            queryBuilder.where()
                    .eq("codigoOperario", codigoOperario)
                    .and()
                    .isNull("fechaFin")
                    .and()
                    .eq("codigoAgrupacion", codigoAgrupacion)
                    .and()
                    .eq("ejercicio", ejercicio)
                    .and()
                    .eq("mes", mes);
            queryBuilder.setCountOf(true);

            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            numEngrases = engrasesDao.countOf(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return numEngrases;
    }

    /**
     * Short form with no extra filter, no zone list and atencionPreferente false.
     */
    public List<String[]> getAllActiveQuery(String operarioId, int period, int orderType, int preferente) {
        return getAllActiveQuery(operarioId, period, orderType, null, preferente, null, false);
    }

    /**
     * Builds one SQLite SELECT for the list of open engrases (fechaFin NULL) and returns its rows
     * as String arrays, or null on error. Company flags decide the extra columns, the operario
     * condition and the ORDER BY. period picks the time window, and codigoZonas,
     * atencionPreferente and filter add further conditions. Callers read columns by position, so
     * adding or reordering columns changes the indexes every reader relies on.
     */
    public List<String[]> getAllActiveQuery(String operarioId, int period, int orderType, String filter, int preferente, String codigoZonas, Boolean atencionPreferente) {
        try {
            java.util.Calendar today = java.util.Calendar.getInstance();

            // period 3 moves the reference back one month. After that it follows the same
            // current-month branch below, with y and m pointing at the previous month.
            if(period == 3) {
                //  Engrases Mes Anterior
                today.add(java.util.Calendar.MONTH, -1);
            }

            // y and m are the reference year and 1-based month, and y_old and m_old are the month
            // before. Cloning leaves today unchanged. For a reference of January in year Y, y_old
            // is Y-1 and m_old is 12.
            String y = String.valueOf(today.get(java.util.Calendar.YEAR));
            String m = String.valueOf(today.get(java.util.Calendar.MONTH) + 1);
            java.util.Calendar previous = (java.util.Calendar) today.clone();
            previous.add(java.util.Calendar.MONTH, -1);
            String y_old = String.valueOf(previous.get(java.util.Calendar.YEAR));
            String m_old = String.valueOf(previous.get(java.util.Calendar.MONTH) + 1);

            // Fixed head of the row. Column 0 is engrase.id and column 1 is the constant -1.
            // Column 2 is the id of a still-open grupoEngrase started on today's date or later
            // that holds a line of this engrase, or -1 when there is none. Column 3 is NULL. From
            // 4 to 9 the positions match getAllArchived: code, address, town, RAE label, reference
            // and period label. ifnull defaults cover aparato rows missing from the LEFT JOIN.
            String q = "SELECT " +
                    "engrase.id, -1, " +
                    "ifnull((SELECT grupoEngrase.id FROM grupoEngrase " +
                    "INNER JOIN lineaEngrase ON lineaEngrase.grupoEngrase_id = grupoEngrase.id " +
                    "WHERE lineaEngrase.engrase_id = engrase.id AND grupoEngrase.fechaInicio >= date('now') AND grupoEngrase.fechaFin IS NULL LIMIT 1), -1), " +
                    "NULL, " +
                    "engrase.codigoAparato, " +
                    "ifnull(engrase.domicilioAparato,''), " +
                    "ifnull(engrase.poblacionAparato,''), " +
                    "'RAE: ' || ifnull(aparato.numRAE, ''), " +
                    "ifnull(aparato.referenciaAparato,''), " +
                    "'" + (!Company.isAlapont() ? "Ejercicio/Mes: " : "") + "' || ejercicio || '/' || mes, " +
                    "strftime('%d-%m-%Y',ifnull(engrase.fechaEngraseAnterior, fechaUltimoEngrase)), " +
                    "aparato.nombreCliente, " +
                    "engrase.tipoRevision, " +
                    "strftime('%d-%m',engrase.fechaRevision), " +
                    "engrase.observaciones, " +
                    "ifnull(aparato.observaciones,''), " +
                    "ifnull(aparato.guiasCabina,''), " +
                    "engrase.codigoZona || ' - ' || ifnull(zona.descripcion,''), " +
                    "ifnull(aparato.latitud, ''), " +
                    "ifnull(aparato.longitud, ''), " +
                    "null, " +
                    "ifnull(engrase.nombreAparato,aparato.nombreAparato), " +
                    "aparato.modelo, " +
                    "engrase.numRevision, " +
                    "replace(aparato.servicios, '|', '\n'), " +
                    "aparato.estado, " +
                    "ifnull(aparato.tipoAparato2, aparato.tipoAparato), " +
                    "ifnull(aparato.tipoContrato,''), " +
                    "engrase.notas, " +
                    "0, " +
                    "aparato.llavin, " +
                    "ifnull(aparato.telefono,''), " +
                    "ifnull(aparato.tipoEngraseCabina,''), " +
                    "aparato.codigoCliente, " +
                    "aparato.nombreCliente ";


            // extraFields is inserted just before FROM, so its columns always come last. It starts
            // with one column under one flag. Branches below may replace it with = or extend it
            // with +=.
            String extraFields = Company.isNexoted() ? " , aparato.numSerie " : "";

            // Only the first matching branch of this chain adds columns. A flag that also matches
            // an earlier branch never reaches a later one, so the order of the branches decides
            // the column layout.
            if (Company.isAPM() || Company.isLevelMurcia()) {
                q += " ,ifnull(aparato.guiasContrapeso,''), " +
                        "ifnull(aparato.ubicacionContrapeso,''), " +
                        "ifnull(aparato.codigoPostalAparato,''), " +
                        "ifnull(aparato.limiteCabina,''), " +
                        "ifnull(aparato.tipoEngraseCabina,'')";

            } else if (Company.isBamasa()) {
                // The count(*) subquery gives the number of recordatorios for the aparato whose
                // fechaFin is still NULL, returned as a numeric column.
                q += " ,ifnull(aparato.guiasContrapeso,''), " +
                        "(select count(*) from recordatorio where recordatorio.codigoAparato = engrase.codigoAparato and recordatorio.fechaFin is NULL), " +
                        "engrase.pausado";

            } else if (Company.isDictator() || Company.isLevagalia()) {
                q += " ,(select count(*) from recordatorio where recordatorio.codigoAparato = engrase.codigoAparato and recordatorio.fechaFin is NULL)";

            } else if (Company.isIasa() || Company.isEuromontajes()) {
                // Código postal
                q += ", ifnull(aparato.codigoPostalAparato,'')";

            } else if (Company.isHispalis()) {
                q += ", ifnull(aparato.codigoPostalAparato,'')";

            } else if (Company.isAisdel() || Company.isBaseAisdel()) {
                // Número de Serie y Tipo de aparato
                q += ", ifnull(aparato.numSerie,''), ifnull(aparato.tipoAparato2,'')";

            } else if (Company.isErsce()) {
                // Tipo de teléfono del Cliente
                // Llamar quedar / Teléfono
                q += " ,aparato.tipoTelefono," +
                        "engrase.llamarQuedar," +
                        "engrase.telLlamar," +
                        "engrase.contactoLlamar";

            } else if (Company.isAsmon()) {
                // Atención preferente
                q += " ,aparato.atencionPreferente";

            } else if (Company.isDomotech()) {
                q += " ,engrase.mes";

            } else if (Company.isEnier()) {
                // Llave de acceso
                q += " ,aparato.llavin, " +
                        "ifnull(aparato.fechaGarantia,'')";

            } else if (Company.isCoinsa()) {
                q += ", ifnull(aparato.servicios, '')";

            } else if (Company.isMitopu()) {
                q += ", ifnull(engrase.fechaGeneracion, ''), " +
                        "ifnull(engrase.observacionEngraseMitopu, ''), " +
                        "ifnull(engrase.personaContacto, ''), " +
                        "ifnull(engrase.telefonoContacto, '')";

            } else if (Company.isRycam()) {
                q += " ,ifnull(aparato.grupoTractor, '')";

            } else if (Company.isOmegaCanarias()) {
                q += " ,engrase.numEngrase, engrase.ruta, engrase.idEngrase";

            } else if (Company.isSorenEnergia()) {
                q += ",ifnull(aparato.codigoAdmin,'')";

            } else if (Company.isLaplana()) {
                // fechaProgramada is rendered as dd/mm/yyyy, with an empty string when it is NULL.
                q += ",ifnull(strftime('%d/%m/%Y', engrase.fechaProgramada), '')";

            } else if (Company.isLazaro()) {
                // The scalar subquery fetches the client's telephone through
                // aparato.codigoCliente. It yields NULL when no cliente row matches.
                q += " ,(select ifnull(cliente.telefono, '') from cliente where cliente.codigo = aparato.codigoCliente )" +
                        ", ifnull(strftime('%d/%m/%Y', engrase.fechaProgramada), '')" +
                        ", ifnull(engrase.horaProgramada, '')" +
                        ", ifnull(aparato.tipoRevision, '') ";

            } else if (Company.isCSevilla()) {
                q += " ,aparato.bastidor";

            } else if (Company.isExcel()) {
                // The anteriores column counts open engrases of the same aparato in periods before
                // y/m. It carries an alias so the atencionPreferente condition added further down
                // can refer to it by name.
                q += " ,aparato.atencionPreferente, " +
                        "(select count(*) from engrase e " +
                        "WHERE e.fechaFin IS NULL AND ((e.ejercicio < " + y + ") " +
                        "OR (e.ejercicio = " + y + " AND e.mes < " + m + ")) AND e.codigoaparato = engrase.codigoaparato) as anteriores  " +
                        ",engrase.codigoVisita";

            } else if (Company.isExtinsa()) {
                q += " , aparato.revmesanu";
            } else if (Company.isOnLevel()) {
                q += ", ifnull(aparato.color, '')";
            } else if (Company.isAso()) {
                q += " ,ifnull(aparato.tipoCliente, ''), aparato.clientePrioritario";

            } else if (Company.isValida() || Company.isGtc() || Company.isSalou()) {
                q += " ,aparato.codFrecuenciaMantenimiento";

            } else if (Company.isJaca()) {
                // Scalar subquery returning F_MENSUAL for the aparato's frequency code. It yields
                // NULL when no FrecuenciaMantenimiento row matches.
                q += " ,(select F_MENSUAL FROM FrecuenciaMantenimiento WHERE aparato.codFrecuenciaMantenimiento = FrecuenciaMantenimiento.F_COD)";

            } else if (Company.isAndes() || Company.isPlenoVivir()) {
                // The zone description subquery joins aparato again and matches on codigoaparato
                // to fetch one description.
                q += " ,aparato.codigoZona, (select descripcion from zona z inner join aparato a on z.codigo = a.codigozona where codigoaparato = engrase.codigoaparato), engrase.ruta";

            } else if (Company.isBaseRetec()) {
                q += " ,aparato.posicion, engrase.pausado, aparato.telefonoContacto, aparato.mesCamPila,aparato.tipoPila ";

            } else if (Company.isNexoted()) {
                q += " ,aparato.personaContacto, aparato.telefonoAparato, aparato.movil, aparato.fechaGarantia ";
            } else if (Company.isCisan()) {
                // Nombre de la zona
                q += ", (select descripcion from zona z inner join aparato a on z.codigo = a.codigozona where codigoaparato = engrase.codigoaparato),  engrase.codigoZona ";
            } else if (Company.isIMCA()) {
                q += " ,engrase.fechaAsignacion ";
            } else if (Company.isMalift()) {
                q += " ,engrase.primeraVisita, engrase.pausado";
            } else if (Company.isCCMedico()) {
                q += " ,aparato.numSerie, aparato.idPhilippe, aparato.marca, aparato.tipoAparato, aparato.domicilioAparato, aparato.codigoPostalAparato, aparato.poblacionAparato";
            } else if (Company.isSalou()) {
                q += " ,(select count(*) from recordatorio where recordatorio.codigoAparato = engrase.codigoAparato and recordatorio.fechaFin is NULL)";
            } else if (Company.isCoinsa()) {
                q += " ,ifnull(aparato.telefonoContactoCliente, '')";
            } else if (Company.isPortesFernandez() || Company.isRpaAutmatismos()) {
                q += " ,ifnull(engrase.personaContacto, ''), " +
                        "ifnull(engrase.telefonoContacto, ''), " +
                        "ifnull(engrase.observacionEngrase, '')";
            } else if (Company.isDurango()){
                q += ", engrase.codigoVisita ";
            } else if (Company.isCidesur()) {
                // This branch writes to extraFields rather than q. Its column therefore sits after
                // the company block and before anything the two independent checks below append.
                extraFields = ", aparato.observacionesEngraseAnterior ";
            } else if (Company.isBamasa()) {
                extraFields += ", ifnull(aparato.tipoAparato2,''), "  +
                        "ifnull(aparato.fechaProximaInspeccion,'') ";
            } else if (Company.isAcsa()){
                extraFields = " , aparato.tipoPlaning ";
            }

            // These two checks are independent of the chain above, and either or both may add
            // columns. What they add always goes after whatever extraFields already holds.
            if (Company.isJaDelCampo()) {
                extraFields += ", ifnull(engrase.codigoAgrupacion,'') ";
            }
            if (Company.isCORCAN()) {
                extraFields += ", aparato.nombreZona ";
            }

            // LEFT JOINs keep an engrase in the list when its aparato or zona row is missing;
            // those columns are then NULL or their ifnull default. WHERE starts with the
            // open-engrase test, and every later condition is appended with its own leading AND.
            q += extraFields + " FROM engrase " +
                    " LEFT JOIN aparato ON engrase.codigoAparato = aparato.codigoAparato " +
                    " LEFT JOIN zona ON engrase.codigoZona = zona.codigo " +
                    " WHERE engrase.fechaFin IS NULL ";

            // The operario is embedded as an escaped, quoted literal. Later checks override it:
            // one flag drops the condition, two flags widen it to also accept the generic operario
            // code, and one flag drops it for a single fixed operario code.
            String condOperario = " AND engrase.codigoOperario = '" + escapeSql(operarioId) + "'";
            if (Company.isTodosOperariosEngrases()) {
                condOperario = "";
            }
            if (Company.isBidea() || Company.isMitopu()) {
                condOperario = " AND (engrase.codigoOperario = '" + escapeSql(operarioId) + "' OR engrase.codigoOperario = '"
                        + escapeSql(DorderelApplication.getCodigoOperarioGenerico()) + "')";
            } else if (Company.isAesur() && Objects.equals(operarioId, "000010")) {
                condOperario = "";
            }
            q += condOperario;

            String cnd = "";

            // A negative period and period 3 share the current-month logic. The flag checks inside
            // this block assign cnd outright, so when several apply, the last one wins.
            if (period < 0 || period == 3) {
                // Engrases Mes Actual
                if (!Company.isLazaro() && !Company.isEC()) {
                    // Under these two flags cnd stays empty at this point, so no period filter
                    // applies unless a later check sets one.
                    cnd = " AND engrase.ejercicio = " + y + " AND engrase.mes = " + m;
                }

                // Widens the window to the reference month or the month before. For a reference of
                // March in year Y, that is (Y,3) or (Y,2).
                if (mostrarEngrasesMesAnterior()) {
                    // Se incluyen también los engrases del mes anterior
                    cnd = " AND ((engrase.ejercicio = " + y + " AND engrase.mes = " + m + ") OR (engrase.ejercicio = " + y_old + " AND engrase.mes = " + m_old + "))";
                }

                if (Company.isAlapont()) {
                    if (preferente == 1) {
                        // Matches the reference month or any earlier period. With preferente == 1
                        // the preferente column must also be true.
                        cnd = " AND (preferente AND ((engrase.ejercicio = " + y + " AND engrase.mes = " + m + ") OR ((engrase.ejercicio < " + y + ") OR (engrase.ejercicio = " + y + " AND engrase.mes < " + m + "))))";
                    } else {
                        cnd = " AND ((engrase.ejercicio = " + y + " AND engrase.mes = " + m + ") OR ((engrase.ejercicio < " + y + ") OR (engrase.ejercicio = " + y + " AND engrase.mes < " + m + ")))";
                    }
                }

                // Clears the period filter, so open engrases from every period are listed.
                if(Company.isEnier()) {
                    cnd = "";
                }
            } else if (period == 1) {
                // Engrases anteriores
                cnd = " AND ((engrase.ejercicio < " + y + ") OR (engrase.ejercicio = " + y + " AND engrase.mes < " + m + "))";
            } else if (period == 2) {
                // Engrases futuros
                if (!Company.isAlapont()) {
                    // Strictly after the reference month: a greater ejercicio, or the same
                    // ejercicio with a greater mes. With reference mes 12 of Y, only ejercicio Y+1
                    // and later match.
                    cnd = " AND ((engrase.ejercicio > " + y + ") OR (engrase.ejercicio = " + y + " AND engrase.mes > " + m + "))";
                } else {
                    if (preferente == 1) {
                        cnd = "  AND ((engrase.ejercicio > " + y + ") OR (engrase.ejercicio = " + y + " AND engrase.mes > " + m + ")) AND preferente";
                    } else {
                        cnd = " AND ((engrase.ejercicio > " + y + ") OR (engrase.ejercicio = " + y + " AND engrase.mes > " + m + "))";
                    }
                }
            } else if (period == 4){
                // period 4 covers the reference month and every later period, using mes >= instead
                // of >.
                cnd = " AND ((engrase.ejercicio > " + y + ") OR (engrase.ejercicio = " + y + " AND engrase.mes >= " + m + "))";
            } else if (!Company.isLazaro()) {
                // Engrases fuera del mes actual
                cnd = " AND (engrase.ejercicio <> " + y + " OR engrase.mes <> " + m + ")";
            }

            // codigoZonas is placed verbatim inside IN (...), so it must already be a
            // comma-separated list of SQL literals, for example 'A','B'. An empty or null value
            // adds no zone condition.
            if (!StringUtils.isEmpty(codigoZonas)){
                cnd = cnd + " AND ";
                cnd = cnd + " engrase.codigoZona IN (" + codigoZonas + ") ";
            }

            // Keeps rows whose aparato has atencionPreferente 1, or that have earlier open
            // engrases according to the anteriores column. It is added only under the same flag as
            // the column chain branch that defines anteriores.
            if (atencionPreferente && Company.isExcel()){
                cnd = cnd + " AND ";
                cnd = cnd + "(aparato.atencionPreferente = 1 or anteriores != 0 )";
            }

            // filter is appended raw after the period and zone conditions. It must therefore start
            // with its own connector, such as AND, and with a leading space.
            if (filter != null) {
                cnd = cnd + filter;
            }

            // order can end up empty for some flag and orderType combinations that match no inner
            // case. The query then has no ORDER BY, and SQLite returns rows in no defined order.
            String order = "";
            if (Company.isBaseRetec()) {
                // The zone-aware sort applies only when a zone list was given. The inner flag
                // check runs only when both flags are set and no zones were given.
                if (!StringUtils.isEmpty(codigoZonas)) {
                    order = " ORDER BY aparato.posicion,engrase.codigoZona,aparato.codigoAparato,engrase.ejercicio, engrase.mes, engrase.fechaEngraseAnterior, engrase.domicilioAparato, engrase.poblacionAparato";
                } else {
                    if (Company.isPuertasJurado()){
                        order = " ORDER BY aparato.codigoZona";
                    } else {
                        order = " ORDER BY aparato.posicion,aparato.codigoAparato,engrase.ejercicio, engrase.mes, engrase.fechaEngraseAnterior, engrase.domicilioAparato, engrase.poblacionAparato";
                    }
                }

            } else if (Company.isFit()) {
                order = " ORDER BY engrase.ejercicio, engrase.mes, engrase.fechaEngraseAnterior, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
            } else if (Company.isCysa()) {
                order = " ORDER BY engrase.ejercicio, engrase.mes, engrase.poblacionAparato, engrase.numEngrase, engrase.domicilioAparato, engrase.codigoAparato";
            } else if (Company.isDepablos() || Company.isAswen() || Company.isAlapont() || Company.isVertitec()) {
                order = " ORDER BY engrase.ejercicio, engrase.mes, engrase.fechaRevision, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
            } else if(DorderelApplication.isCompanyLike("avisos.inapelsa")||(Company.isInyman() && orderType == 1)){
                order = " ORDER BY aparato.codigoPostalAparato,engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
            } else if (Company.isAti()) {
                order = " ORDER BY aparato.codigoZona, engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
            } else if (Company.isHidrolift()) {
                order = " ORDER BY aparato.codigoZona, engrase.poblacionAparato, engrase.codigoPostalAparato, engrase.domicilioAparato, engrase.codigoAparato, engrase.ejercicio, engrase.mes";
            } else if (Company.isMecano()) {
                // ordenación por tipo de suspensión
                order = " ORDER BY aparato.tipoSuspension, aparato.codigoRevision";
            } else if (Company.isBosa() || Company.isBosaWB() || Company.isIasa()) {
                order = " ORDER BY aparato.codigoPostalAparato, engrase.domicilioAparato, engrase.codigoAparato, engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.poblacionAparato";
            }  else if (Company.isBeltran() || Company.isAlapontFr()) {
                order = " ORDER BY aparato.fechaUltimoEngrase, engrase.poblacionAparato, engrase.domicilioAparato, engrase.codigoAparato";
            }  else if (Company.isJuber()) {
                // ordenación por zona y tipo de suspensión
                order = " ORDER BY engrase.codigoZona, aparato.tipoSuspension, engrase.domicilioAparato, engrase.fechaRevision, engrase.codigoAparato " +
                        ",engrase.ejercicio, engrase.mes, engrase.numEngrase,  engrase.poblacionAparato";
            } else if (Company.isDictator() || Company.isBamasa()) {

                order = " ORDER BY engrase.poblacionAparato, engrase.domicilioAparato, engrase.codigoAparato";
            } else if (Company.isOmegaCanarias()) {
                order = " ORDER BY engrase.ruta,engrase.numEngrase,engrase.poblacionAparato, engrase.domicilioAparato, engrase.codigoAparato";
            } else if (Company.isTecnolift()) {
                // Engrases Tecnolift
                order = " ORDER BY aparato.codigoPostalAparato, engrase.codigoAparato,engrase.ejercicio, engrase.mes, engrase.numEngrase";
            } else if (Company.isRekalde()) {
                // For this flag orderType chooses between several sort keys. A value outside 0 to
                // 2 leaves order empty.
                if (orderType == 0) {
                    order = " ORDER BY engrase.codigoZona, engrase.poblacionAparato, engrase.domicilioAparato, engrase.codigoAparato";
                } else if (orderType == 1) {
                    order = " ORDER BY engrase.poblacionAparato, engrase.domicilioAparato, engrase.codigoAparato";
                } else if (orderType == 2) {
                    order = " ORDER BY aparato.fechaUltimoEngrase, engrase.codigoZona, engrase.poblacionAparato, engrase.domicilioAparato, engrase.codigoAparato";
                }
            } else if (Company.isServiates()) {
                if (orderType == 0) {
                    order = " ORDER BY engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
                } else if (orderType == 1) {
                    order = " ORDER BY engrase.domicilioAparato";
                } else if (orderType == 2) {
                    order = " ORDER BY engrase.codigoPostalAparato, engrase.poblacionAparato, engrase.domicilioAparato";
                } else if (orderType == 3) {
                    order = " ORDER BY engrase.poblacionAparato, engrase.domicilioAparato";
                }
            } else if (Company.isOndo()) {
                // Unlike the branches just above, any orderType other than 0, 1 and 2 falls into
                // the final sort here instead of leaving the list unsorted.
                if (orderType == 0) {
                    order = " ORDER BY aparato.fechaUltimoEngrase, engrase.poblacionAparato, engrase.domicilioAparato, engrase.codigoAparato";
                } else if (orderType == 1) {
                    order = " ORDER BY engrase.codigoPostalAparato,engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
                }else if (orderType == 2) {
                    order = " ORDER BY engrase.poblacionAparato,engrase.codigoPostalAparato,engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.codigoAparato";
                } else{
                    order = " ORDER BY aparato.numRAE,aparato.fechaUltimoEngrase, engrase.poblacionAparato, engrase.domicilioAparato, engrase.codigoAparato";
                }
            } else if (Company.isMoncayo()) {
                if (orderType == 1) {
                    order = " ORDER BY engrase.codigoPostalAparato,engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
                }else{
                    order = " ORDER BY engrase.domicilioAparato,engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
                }
            } else if (Company.isElevia()) {
                if (orderType == 1) {
                    order = " ORDER BY engrase.codigoPostalAparato,engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
                }else{
                    order = " ORDER BY engrase.ruta,engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
                }
            } else if (Company.isBidea() || Company.isMitopu()) {
                if (orderType == 1) {
                    order = " ORDER BY engrase.codigoZona, engrase.fechaRevision, engrase.codigoAparato ," +
                            "engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato";
                } else {
                    order = " ORDER BY engrase.fechaRevision, engrase.codigoAparato ,engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato";
                }
            } else if (Company.isGopla()) {
                if (orderType == 1) {
                    order = " ORDER BY aparato.codigoPostalAparato, engrase.poblacionAparato, engrase.domicilioAparato, engrase.codigoAparato, engrase.ejercicio, engrase.mes, engrase.numEngrase";
                } else {
                    order = " ORDER BY engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
                }
            } else if (Company.isAsvall() || Company.isSerki() || Company.isElevamon()) {
                order = " ORDER BY engrase.ejercicio, engrase.mes, engrase.poblacionAparato, engrase.domicilioAparato, engrase.codigoAparato";
            } else if (Company.isSamar()) {
                order = " ORDER BY engrase.codigoZona, engrase.numEngrase, " +
                        "engrase.ejercicio, engrase.mes, engrase.poblacionAparato, engrase.domicilioAparato, engrase.codigoAparato";
            } else if(Company.isAscensa()){
                order = " ORDER BY engrase.codigoZona";
            } else if (Company.isCidesur()){
                order = " ORDER BY aparato.tipoEngraseCabina desc";
            }  else if (Company.isDuplex()){
                order = " ORDER BY engrase.poblacionAparato, engrase.codigoAparato";
            } else if (Company.isArga() || Company.isKronolift()) {
                order = " ORDER BY aparato.fechaUltimoEngrase";
            } else if (Company.isCoinsa()) {
                if (orderType != 1) {
                    order = " ORDER BY  engrase.domicilioAparato";
                } else {
                    order = " ORDER BY engrase.codigoPostalAparato,engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
                }
            } else if (Company.isMagar()) {
                if (orderType == 1) {
                    order = " ORDER BY engrase.poblacionAparato, engrase.domicilioAparato";
                } else {
                    order = " ORDER BY  engrase.domicilioAparato";
                }
            } else if (Company.isKeyLift()) {
                order = " ORDER BY ifnull(aparato.bastidor, ''), engrase.ejercicio, "
                        + "engrase.mes, engrase.numEngrase, engrase.domicilioAparato, "
                        + "engrase.poblacionAparato, engrase.codigoAparato";
            } else if (Company.isGrana()) {
                order = " ORDER BY engrase.codigoPostalAparato,engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
            } else if (Company.isEnier()) {
                // orderType 1, 2 and 3 sort by fechaRevision and notas. Every other value,
                // including 0 and negatives, uses the period-based default sort.
                if (orderType == 1 || orderType == 2 || orderType == 3) {
                    order = " ORDER BY engrase.fechaRevision, engrase.notas, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
                } else {
                    order = " ORDER BY engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
                }
            } else if (Company.isLazaro()) {
                // A negative orderType sorts by the aparato's last engrase date. Any other value
                // puts the latest fechaProgramada first and then the earliest horaProgramada.
                if (orderType < 0) {
                    order = " ORDER BY aparato.fechaUltimoEngrase asc";
                } else {
                    order = " ORDER BY engrase.fechaProgramada desc, engrase.horaProgramada asc";
                }


            } else if (Company.isCardener()) {
                order = " ORDER BY engrase.poblacionAparato, engrase.domicilioAparato";
            } else if (Company.isRamaseGa()) {
                if (orderType == 0) {
                    // Ordenación por nombre de aparato
                    order = " ORDER BY engrase.nombreAparato";
                } else{
                    order = " ORDER BY engrase.poblacionAparato, engrase.domicilioAparato";
                }
            } else if (Company.isAndes() || Company.isPlenoVivir()) {
                // The CAST sorts ruta as a number, so route 2 comes before 10; plain text order
                // would put 10 first.
                order = " ORDER BY engrase.codigoAgrupacion, CAST(engrase.ruta AS INTEGER), engrase.codigoAparato ";
            } else if (Company.isLaplana()) {
                order = " ORDER BY engrase.fechaProgramada desc, engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
            } else if(Company.isAisdel() || Company.isBaseAisdel()){
                order = " ORDER BY engrase.numRevision desc, engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
            } else if (Company.isQascensores()) {
                order = " ORDER BY aparato.fechaProximaInspeccion desc, engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
            } else if (Company.isSiyr() || Company.isTeams()) {
                order = " ORDER BY aparato.poblacionAparato, aparato.domicilioAparato, aparato.codigoAparato";
            }  else if (Company.isAcsa()) {
                order = " ORDER BY aparato.orden,engrase.poblacionAparato,engrase.domicilioAparato, aparato.codigoAparato";
            }  else if (Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isDurango()) {
                order = " ORDER BY aparato.fechaUltimoEngrase ,engrase.poblacionAparato,engrase.domicilioAparato, aparato.codigoAparato";
            }  else if (Company.isSoler() || Company.isExcelsior()) {
                order = " ORDER BY engrase.poblacionAparato, engrase.domicilioAparato, engrase.codigoAparato";
            } else if (Company.isBcn()) {
                order = " ORDER BY engrase.codigoZona, engrase.poblacionAparato, engrase.domicilioAparato, engrase.codigoAparato";
            } else if (Company.isSTI()) {
                order = " ORDER BY aparato.codigocliente, engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
            } else {
                // Default sort: period first, then numEngrase, then address fields, with the
                // aparato code last to break ties.
                order = " ORDER BY engrase.ejercicio, engrase.mes, engrase.numEngrase, engrase.domicilioAparato, engrase.poblacionAparato, engrase.codigoAparato";
            }

            // cnd and order are appended after the operario condition. Everything that reaches
            // WHERE therefore sits before ORDER BY.
            q += cnd + order;

            // Raw results give every column as a String and SQL NULL as null. getResults reads all
            // rows into one list.
            GenericRawResults<String[]> rawResults = engrasesDao.queryRaw(q);
            if (rawResults != null) {
                return rawResults.getResults();
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * True under either of two Company flags. Being private, it is only used to widen the
     * current-month window above.
     */
    private boolean mostrarEngrasesMesAnterior() {
        if (Company.isSigma() || Company.isEC()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lists finished work: one row per line whose grupoEngrase has fechaFin set, for the given
     * operario, with the most recently ended groups first. futureOnly keeps lines started on
     * today's date or later. relTime adds the bound date('now', relTime) using an SQLite modifier
     * such as -7 days. filter adds further conditions. Returns null on error.
     */
    public List<String[]> getAllArchived(String operarioId, boolean futureOnly, String relTime, String filter) {
        try {
            String extraFields = "";

            if(Company.isBamasa()) {
                // Extra columns for the archive list. This chain assigns extraFields outright, so
                // only one branch applies; the block further down then appends to it.
                extraFields = " , ifnull(aparato.guiasContrapeso,''), " +
                        "(select count(*) from recordatorio where recordatorio.codigoAparato = engrase.codigoAparato and recordatorio.fechaFin is NULL)";
            } else if(Company.isEnier()) {
                extraFields = ", ifnull(aparato.llavin, '')";
            } else if(Company.isValida() || Company.isAscentec() || Company.isIberoascensores()) {
                extraFields = ", ifnull(aparato.tipoContrato,'')";
            } else if (Company.isRycam()) {
                extraFields = ", ifnull(aparato.grupoTractor, '')";
            } else if (Company.isCCMedico()) {
                extraFields = ", ifnull(aparato.numSerie, ''), " +
                        "ifnull(aparato.idPhilippe, ''), " +
                        "ifnull(aparato.marca, ''), " +
                        "ifnull(aparato.tipoAparato, ''), " +
                        "ifnull(aparato.domicilioAparato, ''), " +
                        "ifnull(aparato.codigoPostalAparato, ''), " +
                        "ifnull(aparato.poblacionAparato, '')";
            } else if (Company.isPortesFernandez() || Company.isRpaAutmatismos()) {
                extraFields = "'''' , ifnull(engrase.personaContacto, ''), " +
                        "ifnull(engrase.telefonoContacto, ''), " +
                        "ifnull(engrase.observacionEngrase, '')";
            } else if (Company.isDurango()){
                extraFields = " ,ifnull(lineaengrase.fechaInicio, '') " +
                        ",ifnull(lineaengrase.fechaFin, '')";
            }

            // This block is appended to whatever the chain above set. Under this flag the row
            // carries the chain's columns followed by a long run of aparato and engrase fields in
            // this order.
            if (Company.isBaseRetec()) {
                extraFields += ", ifnull(aparato.guiasCabina,''), " +
                        "engrase.codigoZona || ' - ' || ifnull(zona.descripcion,''), " +
                        "ifnull(aparato.latitud, ''), " +
                        "ifnull(aparato.longitud, ''), " +
                        "null, " +
                        "ifnull(engrase.nombreAparato,aparato.nombreAparato), " +
                        "aparato.modelo, " +
                        "engrase.numRevision, " +
                        "replace(aparato.servicios, '|', '\n'), " +
                        "aparato.estado, " +
                        "ifnull(engrase.tipoAparato, aparato.tipoAparato), " +
                        "ifnull(aparato.tipoContrato,''), " +
                        "engrase.notas, " +
                        "0, " +
                        "aparato.llavin, " +
                        "ifnull(aparato.telefono,''), " +
                        "ifnull(aparato.tipoEngraseCabina,''), " +
                        "aparato.codigoCliente, " +
                        "aparato.nombreCliente, " +
                        "aparato.posicion, " +
                        "engrase.pausado, " +
                        "aparato.telefonoContacto "
                ;
            }

            String relTimeConditions = "";
            if (futureOnly) {
                // date('now') in SQLite is the current UTC date, so this cut-off moves at UTC
                // midnight, not local midnight.
                relTimeConditions = " AND lineaengrase.fechaInicio >= date('now') ";
            }
            if (!StringUtils.isEmpty(relTime)) {
                relTimeConditions += " AND lineaengrase.fechaInicio >= date('now','" + escapeSql(relTime) + "') ";
            }

            // The generic operario code is added with OR only when it is non-empty, and the
            // parentheses keep that OR from swallowing the conditions that follow.
            String condOperario = "lineaengrase.codigoOperario = '" + escapeSql(operarioId) + "' ";
            if ((Company.isBidea() || Company.isMitopu()) && !StringUtils.isEmpty(DorderelApplication.getCodigoOperarioGenerico())) {
                condOperario = "(" + condOperario + "OR lineaEngrase.codigoOperario = '" + escapeSql(DorderelApplication.getCodigoOperarioGenerico()) + "') ";
            }

            // When time conditions exist, an AND is placed between them and filter, so filter must
            // not start with AND. When there are none, filter follows the operario condition
            // directly and needs its own leading AND. In both cases it must end with a space,
            // because ORDER BY is appended right after it.
            if (filter != null) {
                relTimeConditions = StringUtils.isEmpty(relTimeConditions) ? relTimeConditions : relTimeConditions + " AND ";
                relTimeConditions = relTimeConditions + filter;
            }

            // Columns 0 to 9 line up with getAllActiveQuery. They are the line's engrase id, the
            // line id, the group id, the group end as dd-mm-yyyy HH:MM, then aparato code,
            // address, town, RAE label, reference and period label. Column 10 is the line's parte
            // number, and the extra fields follow after column 15.
            String q = " SELECT " +
                    "lineaengrase.engrase_id, " +
                    "lineaengrase.id, " +
                    "lineaengrase.grupoengrase_id, " +
                    "strftime('%d-%m-%Y  %H:%M',grupoengrase.fechaFin), " +
                    "engrase.codigoAparato, " +
                    "ifnull(engrase.domicilioAparato,''), " +
                    "ifnull(engrase.poblacionAparato,''), " +
                    "'RAE: ' || ifnull(aparato.numRAE, ''),aparato.referenciaAparato, " +
                    "'Ejercicio/Mes: ' || ejercicio || '/' || mes, " +
                    "lineaengrase.numParteDorderel, " +
                    "ifnull(engrase.nombreAparato,aparato.nombreAparato), " +
                    "aparato.modelo, " +
                    "engrase.notas, " +
                    "ifnull(engrase.tipoAparato, aparato.tipoAparato), " +
                    "replace(aparato.servicios, '|', '\n') "

                    + extraFields
                    + "FROM engrase "
                    + "INNER JOIN lineaengrase ON lineaengrase.engrase_id = engrase.id "
                    + "INNER JOIN grupoengrase ON grupoengrase.id = lineaengrase.grupoengrase_id "
                    + "LEFT JOIN aparato ON engrase.codigoAparato = aparato.codigoAparato "
                    + "LEFT JOIN zona ON engrase.codigoZona = zona.codigo "
                    + "WHERE grupoEngrase.fechaFin IS NOT NULL AND " + condOperario + relTimeConditions
                    + "ORDER BY grupoengrase.fechaFin desc";

            // Any SQLException from running the query is logged and the method falls through to
            // return null.
            GenericRawResults<String[]> rawResults = engrasesDao.queryRaw(q);
            return rawResults.getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Counts the archived lines of one engrase for the operario by loading all matching rows and
     * taking the list size. The selected columns and ORDER BY do not change the count. Returns 0
     * both on error and when nothing matches.
     */
    public int getNumAllArchivedByIdEngrase(String operarioId, int idEngrase) {
        int count = 0;

        try {
            String filterByIdEngrase = " AND engrase.Id = " + idEngrase;

            String q = " SELECT " +
                    "lineaengrase.engrase_id, " +
                    "lineaengrase.id, " +
                    "lineaengrase.grupoengrase_id, " +
                    "strftime('%d-%m-%Y  %H:%M',grupoengrase.fechaFin), " +
                    "engrase.codigoAparato, " +
                    "ifnull(engrase.domicilioAparato,''), " +
                    "ifnull(engrase.poblacionAparato,''), " +
                    "'RAE: ' || ifnull(aparato.numRAE, ''),aparato.referenciaAparato, " +
                    "'Ejercicio/Mes: ' || ejercicio || '/' || mes "
                    + "FROM engrase "
                    + "INNER JOIN lineaengrase ON lineaengrase.engrase_id = engrase.id "
                    + "INNER JOIN grupoengrase ON grupoengrase.id = lineaengrase.grupoengrase_id "
                    + "LEFT JOIN aparato ON engrase.codigoAparato = aparato.codigoAparato "
                    + "WHERE grupoEngrase.fechaFin IS NOT NULL AND  lineaengrase.codigoOperario = '" + escapeSql(operarioId) + "'"
                    + filterByIdEngrase
                    + " ORDER BY grupoengrase.fechaFin desc";

            GenericRawResults<String[]> rawResults = engrasesDao.queryRaw(q);
            count = rawResults.getResults().size();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return count;
    }

    /**
     * Counts open engrases of the current month. Under the all-operarios flag operarioId is
     * ignored. Under one other flag the period test is dropped, so every open engrase of the
     * operario counts.
     */
    public long getAllNew(String operarioId) {
        long count = 0;
        try {
            java.util.Calendar today = java.util.Calendar.getInstance();

            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            if (Company.isTodosOperariosEngrases()) {
                queryBuilder.where()
                        .isNull("fechaFin")
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .eq("mes", today.get(java.util.Calendar.MONTH) + 1);
            } else if (Company.isLazaro()) {
                queryBuilder.where()
                        .eq("codigoOperario", operarioId)
                        .and()
                        .isNull("fechaFin");
            } else {
                queryBuilder.where()
                        .eq("codigoOperario", operarioId)
                        .and()
                        .isNull("fechaFin")
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .eq("mes", today.get(java.util.Calendar.MONTH) + 1);
            }
            queryBuilder.setCountOf(true);
            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            count = engrasesDao.countOf(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return count;
    }

    /**
     * Same structure as getAllNew with fechaLectura IS NULL added. The flag that drops the period
     * test also drops the fechaLectura test, so there it counts the same rows as getAllNew.
     */
    public long getAllNewNoLeidos(String operarioId) {
        long count = 0;
        try {
            java.util.Calendar today = java.util.Calendar.getInstance();

            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            if (Company.isTodosOperariosEngrases()) {
                queryBuilder.where()
                        .isNull("fechaFin")
                        .and()
                        .isNull("fechaLectura")
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .eq("mes", today.get(java.util.Calendar.MONTH) + 1);
            } else if (Company.isLazaro()) {
                queryBuilder.where()
                        .eq("codigoOperario", operarioId)
                        .and()
                        .isNull("fechaFin");
            } else {
                queryBuilder.where()
                        .eq("codigoOperario", operarioId)
                        .and()
                        .isNull("fechaFin")
                        .and()
                        .isNull("fechaLectura")
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .eq("mes", today.get(java.util.Calendar.MONTH) + 1);
            }
            queryBuilder.setCountOf(true);
            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            count = engrasesDao.countOf(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return count;
    }

    /**
     * date(fechaRevision) cuts a stored date-time down to its date part. Any time on the current
     * UTC date matches, and an engrase without fechaRevision never does.
     */
    public long getAllNewToday(String operarioId) {
        long count = 0;
        try {
            String q = "SELECT COUNT(*) " +
                    " FROM engrase " +
                    " WHERE codigoOperario = '" + escapeSql(operarioId) + "' " +
                    "AND date(fechaRevision) = date('now') " +
                    " AND fechaFin IS NULL";

            // queryRawValue reads the first column of the first row, here the COUNT(*), as a long.
            count = engrasesDao.queryRawValue(q);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return count;
    }

    /**
     * Counts open engrases of the operario whose idEngrase, not the primary id, appears as
     * entityId on a Card with entityName Engrase and tipoEstado 0. onlyToday limits the cards to
     * those dated on the current UTC date.
     */
    public long getAllPlanificados(String operarioId, boolean onlyToday) {
        long count = 0;
        try {

            String condFecha = onlyToday ? " AND date(Card.fecha) = date('now') " : "";
            String q = "SELECT COUNT(*) " +
                    " FROM engrase  " +
                    " WHERE codigoOperario = '" + escapeSql(operarioId) + "' " +
                    "AND idEngrase IN (SELECT entityId FROM Card WHERE entityName = 'Engrase' AND tipoEstado = 0 " + condFecha + ") " +
                    " AND fechaFin IS NULL";

            count = engrasesDao.queryRawValue(q);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return count;
    }

    /**
     * Counts current-month engrases of the operario whose aparato has the given tipoTelefono.
     * fechaFin is not tested, so finished engrases count too. The LEFT JOIN still drops engrases
     * with no aparato, because the tipoTelefono comparison is never true against NULL.
     */
    public long getAllNewMetro(String codigoOperario, String tipoTelefono) {
        long count = 0;
        try {
            java.util.Calendar today = java.util.Calendar.getInstance();
            String condiciones = " AND engrase.ejercicio = " + (today.get(java.util.Calendar.YEAR)) +
                    " AND engrase.mes = " + (today.get(java.util.Calendar.MONTH) + 1) +
                    " AND aparato.tipoTelefono = '" + escapeSql(tipoTelefono) + "' ";
            String q = "SELECT COUNT(*)  " +
                    " FROM engrase " +
                    " LEFT JOIN aparato ON engrase.codigoAparato = aparato.codigoAparato  " +
                    " WHERE engrase.codigoOperario = '" + escapeSql(codigoOperario) + "' " +
                    condiciones;

            count = engrasesDao.queryRawValue(q);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return count;
    }

    /**
     * A null operarioId returns 0 without querying. Otherwise it counts open engrases in the
     * current month or any earlier period.
     */
    public long getAllPendientes(String operarioId) {
        if (operarioId == null) {
            return 0;
        }

        long count = 0;
        try {
            java.util.Calendar today = java.util.Calendar.getInstance();

            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            // Each call on the same Where pushes a clause, and and(...) and or(...) with clause
            // arguments combine them. The result is fechaFin IS NULL AND (ejercicio < Y OR
            // (ejercicio = Y AND mes = M) OR (ejercicio = Y AND mes < M)). For current month 3 of
            // Y, open engrases from Y-1/11, Y/2 and Y/3 count, but Y/4 does not.
            Where<Engrase, String> where = queryBuilder.where();
            if (Company.isTodosOperariosEngrases()) {
                queryBuilder.setWhere(
                        where.and(
                                // Estado
                                where.isNull("fechaFin"),
                                // Periodo actual o anterior
                                where.or(
                                        where.lt("ejercicio", today.get(java.util.Calendar.YEAR)),
                                        where.and(
                                                where.eq("ejercicio", today.get(java.util.Calendar.YEAR)),
                                                where.eq("mes", today.get(java.util.Calendar.MONTH) + 1)
                                        ),
                                        where.and(
                                                where.eq("ejercicio", today.get(java.util.Calendar.YEAR)),
                                                where.lt("mes", today.get(java.util.Calendar.MONTH) + 1)
                                        )
                                )
                        )
                );
            } else {
                queryBuilder.setWhere(
                        where.and(
                                // Filtro por operario
                                where.eq("codigoOperario", operarioId),
                                // Estado
                                where.isNull("fechaFin"),
                                // Periodo actual o anterior
                                where.or(
                                        where.lt("ejercicio", today.get(java.util.Calendar.YEAR)),
                                        where.and(
                                                where.eq("ejercicio", today.get(java.util.Calendar.YEAR)),
                                                where.eq("mes", today.get(java.util.Calendar.MONTH) + 1)
                                        ),
                                        where.and(
                                                where.eq("ejercicio", today.get(java.util.Calendar.YEAR)),
                                                where.lt("mes", today.get(java.util.Calendar.MONTH) + 1)
                                        )
                                )
                        )
                );
            }
            queryBuilder.setCountOf(true);

            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            count = engrasesDao.countOf(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return count;
    }

    /**
     * Counts open current-month engrases whose own tipoAparato column equals tipo. Under the
     * all-operarios flag operarioId is ignored.
     */
    public long getAllNewTipo(String operarioId, String tipo) {
        long count = 0;
        try {
            java.util.Calendar today = java.util.Calendar.getInstance();

            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            if (Company.isTodosOperariosEngrases()) {
                queryBuilder.where()
                        .isNull("fechaFin")
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .eq("mes", today.get(java.util.Calendar.MONTH) + 1)
                        .and()
                        .eq("tipoAparato", tipo);
            } else {
                queryBuilder.where()
                        .eq("codigoOperario", operarioId)
                        .and()
                        .isNull("fechaFin")
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .eq("mes", today.get(java.util.Calendar.MONTH) + 1)
                        .and()
                        .eq("tipoAparato", tipo);
            }
            queryBuilder.setCountOf(true);

            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            count = engrasesDao.countOf(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return count;
    }

    /**
     * Counts open engrases that have a line in a still-open grupoEngrase starting on the current
     * UTC date or later. COUNT(*) counts joined rows, so an engrase with lines in two such groups
     * adds 2.
     */
    public long getAllPendienteRecuperar(String operarioId) {
        long count = 0;
        try {
            String q = "SELECT COUNT(*) " +
                    " FROM engrase " +
                    " INNER JOIN lineaEngrase ON lineaEngrase.engrase_id = engrase.id " +
                    " INNER JOIN grupoEngrase ON grupoEngrase.id = lineaEngrase.grupoEngrase_id " +
                    " WHERE engrase.fechaFin is null AND grupoEngrase.fechaInicio >= date('now') AND grupoEngrase.fechaFin IS NULL ";

            if(Company.configPausadoEngrase()) {
                 // When pausado handling is configured, the base query is replaced by one that
                 // also requires engrase.pausado = 0.
                 q = "SELECT COUNT(*) " +
                        " FROM engrase " +
                        " INNER JOIN lineaEngrase ON lineaEngrase.engrase_id = engrase.id " +
                        " INNER JOIN grupoEngrase ON grupoEngrase.id = lineaEngrase.grupoEngrase_id " +
                        " WHERE engrase.fechaFin is null AND grupoEngrase.fechaInicio >= date('now') AND grupoEngrase.fechaFin IS NULL  and engrase.pausado = 0 ";
            }

            // The operario condition is appended last, after whichever base query was chosen, so
            // both versions get it unless the all-operarios flag is set.
            if (!Company.isTodosOperariosEngrases()) {
                q += " AND engrase.codigoOperario = '" + escapeSql(operarioId) + "'";
            }
            count = engrasesDao.queryRawValue(q);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return count;
    }

    /**
     * True when the aparato has an open engrase with a line in a group that is still open. Unlike
     * getAllPendienteRecuperar there is no test on the group's start date. On error the result
     * stays false.
     */
    public boolean isRecuperado(String codigoAparato) {
        boolean recuperado = false;
        try {
            String q = "SELECT COUNT(*) " +
                    " FROM engrase " +
                    " INNER JOIN lineaEngrase ON lineaEngrase.engrase_id = engrase.id " +
                    " INNER JOIN grupoEngrase ON grupoEngrase.id = lineaEngrase.grupoEngrase_id " +
                    " WHERE engrase.fechaFin is null AND " +
                    " grupoEngrase.fechaFin IS NULL " +
                    " AND engrase.codigoAparato = '" + escapeSql(codigoAparato) + "'";

            recuperado = engrasesDao.queryRawValue(q) > 0;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return recuperado;
    }

    /**
     * Returns typed Engrase objects for the current month's open work, so no positional column
     * reading is needed. Under the all-operarios flag operarioId is ignored.
     */
    public List<Engrase> getAllActive(String operarioId) {
        List<Engrase> entities = null;

        try {
            java.util.Calendar today = java.util.Calendar.getInstance();

            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            if (Company.isTodosOperariosEngrases()) {
                queryBuilder.where()
                        .isNull("fechaFin")
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .eq("mes", today.get(java.util.Calendar.MONTH) + 1);
            } else {
                queryBuilder.where()
                        .eq("codigoOperario", operarioId)
                        .and()
                        .isNull("fechaFin")
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .eq("mes", today.get(java.util.Calendar.MONTH) + 1);
            }
            // orderByRaw passes this text straight into ORDER BY, so the names must be real
            // engrase column names.
            queryBuilder.orderByRaw("numEngrase, domicilioAparato, poblacionAparato, codigoAparato");

            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            entities = engrasesDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return entities;
    }

    /**
     * An empty operario code returns null before any query runs. Otherwise it returns the
     * operario's open engrases whose fechaProgramada falls within the day window built below.
     */
    public List<Engrase> getAllActivePlanificadoHoy(String codigoOperario) {
        List<Engrase> entities = null;
        try {
            if (StringUtils.isEmpty(codigoOperario)) {
                return null;
            }

            java.util.Calendar hoy = java.util.Calendar.getInstance();
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.add(java.util.Calendar.DATE, 1);

            Date dateIni = hoy.getTime();
            Date dateEnd = calendar.getTime();

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();

            // Formatting and parsing again with yyyy-MM-dd cuts now and now plus one day down to
            // local midnight. The range is today 00:00 to tomorrow 00:00, and since BETWEEN is
            // inclusive, a fechaProgramada exactly at tomorrow's midnight also matches.
            queryBuilder.where()
                    .eq("codigoOperario", codigoOperario)
                    .and().isNull("fechaFin")
                    .and()
                    .between("fechaProgramada", formatter.parse(formatter.format(dateIni)), formatter.parse(formatter.format(dateEnd)));
            queryBuilder.orderByRaw("numEngrase, domicilioAparato, poblacionAparato, codigoAparato");

            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            entities = engrasesDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        } catch (ParseException e) {
            // A ParseException cannot come from text the same formatter just produced. It is
            // wrapped and rethrown unchecked rather than logged.
            throw new RuntimeException(e);
        }
        return entities;
    }

    /**
     * Deletes open engrases of the current ejercicio from the current month onward (mes >= M) that
     * have no line at all. NOT IN on lineaEngrase.engrase_id keeps any engrase with recorded work.
     * Later ejercicios are not touched. If any line has a NULL engrase_id, NOT IN matches no row
     * and nothing is deleted.
     */
    public void deleteAllActive(String operarioId) {
        try {
            DeleteBuilder<Engrase, String> deleteBuilder = engrasesDao.deleteBuilder();

            QueryBuilder<LineaEngrase, String> queryBuilderLinea = lineaEngraseDao.queryBuilder();
            queryBuilderLinea.selectColumns("engrase_id");

            java.util.Calendar today = java.util.Calendar.getInstance();

            if (Company.isTodosOperariosEngrases()) {
                deleteBuilder.where()
                        .isNull("fechaFin")
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .ge("mes", today.get(java.util.Calendar.MONTH) + 1)
                        .and()
                        .notIn("id", queryBuilderLinea);
            } else {
                deleteBuilder.where()
                        .eq("codigoOperario", operarioId)
                        .and()
                        .isNull("fechaFin")
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .ge("mes", today.get(java.util.Calendar.MONTH) + 1)
                        .and()
                        .notIn("id", queryBuilderLinea);
            }
            PreparedDelete<Engrase> preparedDelete = deleteBuilder.prepare();
            engrasesDao.delete(preparedDelete);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Applies the same no-lines rule to open engrases of every period and operario. Returns the
     * rows deleted, or -1 on error so a failure can be told apart from a delete that matched
     * nothing.
     */
    public int deleteAllActiveInAllPeriods() {
        int rows = -1;
        try {
            DeleteBuilder<Engrase, String> deleteBuilder = engrasesDao.deleteBuilder();

            QueryBuilder<LineaEngrase, String> queryBuilderLinea = lineaEngraseDao.queryBuilder();
            queryBuilderLinea.selectColumns("engrase_id");

            deleteBuilder.where()
                    .isNull("fechaFin")
                    .and()
                    .notIn("id", queryBuilderLinea);


            PreparedDelete<Engrase> preparedDelete = deleteBuilder.prepare();
            rows = engrasesDao.delete(preparedDelete);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return rows;
    }

    /**
     * Loads lines that are finished (fechaFin set) and not yet transferred (fechaTraspaso null),
     * and fills each one in. The engrase is reloaded by id, and materiales, both checklists,
     * verifylist and trabajos are read by line id. If any step throws SQLException, the result is
     * null, because entitiesRes is assigned only after the loop ends.
     */
    public List<LineaEngrase> getAllSendingPending() {
        List<LineaEngrase> entitiesRes = null;
        List<LineaEngrase> entities = null;
        try {
            QueryBuilder<LineaEngrase, String> queryBuilder = lineaEngraseDao.queryBuilder();
            queryBuilder.where().isNull("fechaTraspaso").and().isNotNull("fechaFin");
            PreparedQuery<LineaEngrase> preparedQuery = queryBuilder.prepare();
            entities = lineaEngraseDao.query(preparedQuery);

            // Recuperar las entidades relacionadas
            RepoMateriales rm = DataContext.getMateriales();
            RepoChecklist rc = DataContext.getChecklist();
            RepoChecklistSeguridad rcs = DataContext.getChecklistSeguridad();
            RepoVerifylist rv = DataContext.getVerifylist();
            RepoTrabajosOperario rto = DataContext.getTrabajosOperario();

            for (LineaEngrase lineaEngrase : entities) {
                // The line's engrase is replaced by the row read through getById. If that engrase
                // no longer exists, the line ends up holding null.
                Engrase engrase = getById(lineaEngrase.getEngrase().getId());
                lineaEngrase.setEngrase(engrase);
                lineaEngrase.setMateriales(rm.getByIdLineaEngrase(lineaEngrase.getId()));
                lineaEngrase.setChecklist(rc.getByIdLineaEngrase(lineaEngrase.getId()));
                lineaEngrase.setChecklistSeguridad(rcs.getByIdLineaEngrase(lineaEngrase.getId()));
                lineaEngrase.setVerifylist(rv.getByIdLineaEngrase(lineaEngrase.getId()));
                lineaEngrase.setTrabajosOperario(rto.getByIdLineaEngrase(lineaEngrase.getId()));
            }
            entitiesRes = entities;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return entitiesRes;
    }

    /**
     * Returns every line of one engrase in any group. The list is empty when there are none and
     * null on error.
     */
    public List<LineaEngrase> getLineasByIdEngrase(int idEngrase) {
        List<LineaEngrase> entities = null;
        try {
            QueryBuilder<LineaEngrase, String> queryBuilderLinea = lineaEngraseDao.queryBuilder();
            queryBuilderLinea.where().eq("engrase_id", idEngrase);
            PreparedQuery<LineaEngrase> preparedQuery = queryBuilderLinea.prepare();
            entities = lineaEngraseDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return entities;
    }

    // Lineas de un engrase desde hace diasAtras días, excepto la linea indicada
    public List<LineaEngrase> getAllLinesByIdEngrase(int idEngrase, int diasAtras, int idLineaExcluida) {
        List<LineaEngrase> lineasEngrase = null;
        try {
            QueryBuilder<LineaEngrase, String> queryBuilderLinea = lineaEngraseDao.queryBuilder();
            // StringUtils.addDays(-diasAtras) gives the earliest fechaInicio kept, and ge makes
            // that bound inclusive. ne on id leaves the excluded line out; an id that no line has
            // excludes nothing.
            Date fromDate = StringUtils.addDays(-diasAtras);
            queryBuilderLinea.where()
                    .eq("engrase_id", idEngrase)
                    .and()
                    .ge("fechaInicio", fromDate)
                    .and()
                    .ne("id", idLineaExcluida);

            PreparedQuery<LineaEngrase> preparedQuery = queryBuilderLinea.prepare();
            lineasEngrase = lineaEngraseDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return lineasEngrase;
    }

    /**
     * Counts the engrase's lines that have fechaFin set and reports whether there is at least one.
     * Returns false on error.
     */
    public boolean hasLineasFinalizadasByIdEngrase(int idEngrase) {
        boolean r = false;
        try {
            QueryBuilder<LineaEngrase, String> queryBuilderLinea = lineaEngraseDao.queryBuilder();
            queryBuilderLinea.setCountOf(true);
            queryBuilderLinea.where().eq("engrase_id", idEngrase).and().isNotNull("fechaFin");
            PreparedQuery<LineaEngrase> preparedQuery = queryBuilderLinea.prepare();

            r = lineaEngraseDao.countOf(preparedQuery) > 0;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return r;
    }

    /**
     * Returns the lines belonging to both the given group and the given engrase. The list is empty
     * when there are none.
     */
    public List<LineaEngrase> getLineasByIdGrupoIdEngrase(int idGrupo, int idEngrase) {
        List<LineaEngrase> lineasEngrase = null;
        try {
            QueryBuilder<LineaEngrase, String> queryBuilderLinea = lineaEngraseDao.queryBuilder();
            queryBuilderLinea.where().eq("grupoEngrase_id", idGrupo).and().eq("engrase_id", idEngrase);
            PreparedQuery<LineaEngrase> preparedQuery = queryBuilderLinea.prepare();
            lineasEngrase = lineaEngraseDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lineasEngrase;
    }

    /**
     * Passing 0 for mes and ejercicio makes both come from the current date shifted by
     * monthsRelative.
     */
    public Engrase createEngrase(String codigoAparato, int monthsRelative) {
        return createEngrase(codigoAparato, monthsRelative, 0, 0);
    }

    /**
     * Creates and saves a local engrase for an aparato that already exists. Period, operario and
     * aparato details are filled in before saving. Returns null when the aparato code is unknown
     * or when reading the minimum idEngrase fails.
     */
    public Engrase createEngrase(String codigoAparato, int monthsRelative, int mes, int ejercicio) {
        Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
        if (aparato == null) {
            return null;
        }

        Engrase entity = null;
        try {
            java.util.Calendar now = java.util.Calendar.getInstance();
            // monthsRelative shifts the date used for the defaults. With -1 in January, the
            // defaults become mes 12 of the previous ejercicio.
            if (monthsRelative != 0) {
                now.add(java.util.Calendar.MONTH, monthsRelative);
            }

            entity = new Engrase();
            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            // Local engrases get negative idEngrase values below every existing one. A NULL
            // minimum, as on an empty table, counts as -1, and any non-negative minimum is raised
            // to -1; the new id is one less. A minimum of 5 gives -2, and -4 gives -5. Counters
            // that require idEngrase > 0 leave these rows out.
            queryBuilder.selectRaw("MIN(idEngrase)");
            GenericRawResults<String[]> rawResults = engrasesDao.queryRaw(queryBuilder.prepareStatementString());
            String[] results = rawResults.getFirstResult();
            int idMin = results[0] != null ? Integer.parseInt(results[0]) : -1;
            if (idMin >= 0) {
                idMin = -1;
            }
            entity.setIdEngrase(idMin - 1);
            // mes and ejercicio values of zero or less fall back to the shifted date. Positive
            // ones are used as given, even when monthsRelative is non-zero.
            entity.setEjercicio(ejercicio <= 0? now.get(java.util.Calendar.YEAR):ejercicio);
            entity.setMes(mes <= 0?(now.get(java.util.Calendar.MONTH) + 1):mes);

            // Under one Company flag and one fixed operario code, the engrase is assigned to the
            // generic operario when one is configured. getCodigoOperario() must be non-null here,
            // since equals is called on it.
            if (Company.isDurango() && DorderelApplication.getCodigoOperario().equals("0003")) {
                if (DorderelApplication.getCodigoOperarioGenerico() != null) {
                    entity.setCodigoOperario(DorderelApplication.getCodigoOperarioGenerico());
                } else {
                    entity.setCodigoOperario(DorderelApplication.getCodigoOperario());
                }
            } else {
                entity.setCodigoOperario(DorderelApplication.getCodigoOperario());
            }
            
            // Copies the aparato's identity and address fields so that list queries can show them
            // without joining aparato.
            entity.setCodigoAparato(aparato.getCodigoAparato());
            entity.setNombreAparato(aparato.getNombreAparato());
            entity.setDomicilioAparato(aparato.getDomicilioAparato());
            entity.setCodigoPostalAparato(aparato.getCodigoPostalAparato());
            entity.setPoblacionAparato(aparato.getPoblacionAparato());
            entity.setReferenciaAparato(aparato.getReferenciaAparato());
            entity.setObservacionesPDA(aparato.getObservaciones());
            if (Company.isAlapont()) {
                entity.setNumRevision(aparato.getNumVisita());
            }
            // update catches and logs its own SQLException, so the catch below only sees failures
            // of the MIN query. A save that fails inside update still returns the filled entity.
            update(entity);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }

        return entity;
    }

    /**
     * Counts current-month engrases in the given zones regardless of fechaFin. idEngrase > 0
     * leaves out locally created ones.
     */
    public long getTotalInMonthByZona(String operarioId, List<String> zonas) {
        long count = 0;
        try {
            java.util.Calendar today = java.util.Calendar.getInstance();

            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            if (Company.isTodosOperariosEngrases()) {
                queryBuilder.where()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .eq("mes", today.get(java.util.Calendar.MONTH) + 1)
                        .and()
                        .in("codigoZona", zonas)
                        .and()
                        .gt("idEngrase", 0);
            } else {
                queryBuilder.where()
                        .eq("codigoOperario", operarioId)
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .eq("mes", today.get(java.util.Calendar.MONTH) + 1)
                        .and()
                        .in("codigoZona", zonas)
                        .and()
                        .gt("idEngrase", 0);
            }
            queryBuilder.setCountOf(true);

            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            count = engrasesDao.countOf(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return count;
    }

    /**
     * Counts finished, non-local engrases of the month that have at least one line. Under one flag
     * the period test is replaced by fechaProgramada IS NULL, with no limit on month.
     */
    public long getDoneInMonth(String operarioId) {
        long count = 0;
        try {
            java.util.Calendar today = java.util.Calendar.getInstance();

            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            QueryBuilder<LineaEngrase, String> queryBuilderLinea = lineaEngraseDao.queryBuilder();

            queryBuilderLinea.selectColumns("engrase_id");
            if (Company.isTodosOperariosEngrases()) {
                queryBuilder.where()
                        .in("id", queryBuilderLinea)
                        .and()
                        .isNotNull("fechaFin")
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .eq("mes", today.get(java.util.Calendar.MONTH) + 1)
                        .and()
                        .gt("idEngrase", 0);
            } else if (Company.isLazaro()) {
                queryBuilder.where()
                        .in("id", queryBuilderLinea)
                        .and()
                        .eq("codigoOperario", operarioId)
                        .and()
                        .isNotNull("fechaFin")
                        .and()
                        .gt("idEngrase", 0)
                        .and()
                        .isNull("fechaProgramada");
            } else {
                queryBuilder.where()
                        .in("id", queryBuilderLinea)
                        .and()
                        .eq("codigoOperario", operarioId)
                        .and()
                        .isNotNull("fechaFin")
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .eq("mes", today.get(java.util.Calendar.MONTH) + 1)
                        .and()
                        .gt("idEngrase", 0);
            }
            queryBuilder.setCountOf(true);

            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            count = engrasesDao.countOf(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return count;
    }

    /**
     * Same count as getDoneInMonth, limited to engrases whose tipoAparato equals tipo. There is no
     * special case for fechaProgramada here.
     */
    public long getDoneInMonth(String operarioId, String tipo) {
        long count = 0;
        try {
            java.util.Calendar today = java.util.Calendar.getInstance();

            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            QueryBuilder<LineaEngrase, String> queryBuilderLinea = lineaEngraseDao.queryBuilder();

            queryBuilderLinea.selectColumns("engrase_id");
            if (Company.isTodosOperariosEngrases()) {
                queryBuilder.where()
                        .in("id", queryBuilderLinea)
                        .and()
                        .isNotNull("fechaFin")
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .eq("mes", today.get(java.util.Calendar.MONTH) + 1)
                        .and()
                        .eq("tipoAparato", tipo)
                        .and()
                        .gt("idEngrase", 0);
            } else {
                queryBuilder.where()
                        .in("id", queryBuilderLinea)
                        .and()
                        .eq("codigoOperario", operarioId)
                        .and()
                        .isNotNull("fechaFin")
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .eq("mes", today.get(java.util.Calendar.MONTH) + 1)
                        .and()
                        .eq("tipoAparato", tipo)
                        .and()
                        .gt("idEngrase", 0);
            }
            queryBuilder.setCountOf(true);

            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            count = engrasesDao.countOf(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return count;
    }

    /**
     * Same count as getDoneInMonth, limited to engrases whose codigoZona is in the given list.
     */
    public long getDoneInMonthByZona(String operarioId, List<String> zonas) {
        long count = 0;
        try {
            java.util.Calendar today = java.util.Calendar.getInstance();

            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            QueryBuilder<LineaEngrase, String> queryBuilderLinea = lineaEngraseDao.queryBuilder();

            queryBuilderLinea.selectColumns("engrase_id");
            if (Company.isTodosOperariosEngrases()) {
                queryBuilder.where()
                        .in("id", queryBuilderLinea)
                        .and()
                        .isNotNull("fechaFin")
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .eq("mes", today.get(java.util.Calendar.MONTH) + 1)
                        .and()
                        .in("codigoZona", zonas)
                        .and()
                        .gt("idEngrase", 0);
            } else {
                queryBuilder.where()
                        .in("id", queryBuilderLinea)
                        .and()
                        .eq("codigoOperario", operarioId)
                        .and()
                        .isNotNull("fechaFin")
                        .and()
                        .eq("ejercicio", today.get(java.util.Calendar.YEAR))
                        .and()
                        .eq("mes", today.get(java.util.Calendar.MONTH) + 1)
                        .and()
                        .in("codigoZona", zonas)
                        .and()
                        .gt("idEngrase", 0);
            }
            queryBuilder.setCountOf(true);

            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            count = engrasesDao.countOf(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return count;
    }

    /**
     * Checks for an open engrase of the same aparato in the month before this engrase's own
     * period, for the same operario unless the all-operarios flag is set.
     */
    public boolean existsActiveBefore(Engrase engrase) {
        boolean r = false;

        try {
            // Recuperar mes anterior
            int year = engrase.getEjercicio();
            int month = engrase.getMes() - 1;
            // Month 1 rolls back to mes 12 of the previous ejercicio, so mes 1 of Y checks mes 12
            // of Y-1.
            if (month <= 0) {
                month = 12;
                year -= 1;
            }

            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            if (Company.isTodosOperariosEngrases()) {
                queryBuilder.where()
                        .isNull("fechaFin")
                        .and()
                        .eq("ejercicio", year)
                        .and()
                        .eq("mes", month)
                        .and()
                        .eq("codigoAparato", engrase.getCodigoAparato());
            } else {
                queryBuilder.where()
                        .eq("codigoOperario", engrase.getCodigoOperario())
                        .and()
                        .isNull("fechaFin")
                        .and()
                        .eq("ejercicio", year)
                        .and()
                        .eq("mes", month)
                        .and()
                        .eq("codigoAparato", engrase.getCodigoAparato());
            }
            queryBuilder.setCountOf(true);

            PreparedQuery<Engrase> preparedQuery = queryBuilder.prepare();
            r = engrasesDao.countOf(preparedQuery) > 0;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return r;
    }

    /**
     * Returns the smallest positive idEngrase among open engrases with mes below and ejercicio at
     * or below the given engrase's. The two fields are compared separately, so for an engrase in 3
     * of Y, 2 of Y-1 matches and 11 of Y-1 does not. Returns 0 on error.
     */
    public int getAnterior(Engrase engrase) {
        long min = 0;
        try {
            String q = " SELECT MIN(idEngrase) FROM engrase " +
                    " WHERE engrase.fechaFin IS NULL AND idEngrase > 0 and mes< " + engrase.getMes() + " and ejercicio <=  " + engrase.getEjercicio()
                    + " order by idEngrase asc";
            min = engrasesDao.queryRawValue(q);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return (int) min;
    }

    /**
     * Returns id and idEngrase pairs for open engrases with positive idEngrase, which leaves out
     * locally created ones. Limited to the operario unless the all-operarios flag is set. Returns
     * null on error.
     */
    public List<String[]> getAllToSyncState(String operarioId) {
        List<String[]> r = null;
        try {
            String q = "";

            if (Company.isTodosOperariosEngrases()) {
                q = " SELECT id, idEngrase " +
                        " FROM engrase  " +
                        " WHERE engrase.fechaFin IS NULL AND idEngrase > 0  ";
            } else {
                q = " SELECT id, idEngrase  " +
                        " FROM engrase  " +
                        " WHERE engrase.fechaFin IS NULL AND idEngrase > 0 AND  " +
                        " engrase.codigoOperario = '" + escapeSql(operarioId) + "' ";
            }

            GenericRawResults<String[]> rawResults = engrasesDao.queryRaw(q);
            r = rawResults.getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return r;
    }

    /**
     * estado starts with a code letter. For S, the text from index 2 on is stored as fechaFin and
     * the character at index 1 is skipped. B deletes the row with this primary id, and any other
     * letter does nothing. An S code needs at least two characters, and an empty estado throws
     * from substring, which is not caught.
     */
    public void updateEstado(String id, String estado) {
        if (estado == null) {
            return;
        }

        try {
            String msg = estado.substring(0, 1);
            if (StringUtils.isEquals(msg, "S")) {
                String sql = "UPDATE engrase SET fechaFin = '" + escapeSql(estado.substring(2)) + "' WHERE id = '" + escapeSql(id) + "'";
                engrasesDao.updateRaw(sql);
            } else if (StringUtils.isEquals(msg, "B")) {
                String sql = "DELETE FROM engrase WHERE id = '" + escapeSql(id) + "'";
                engrasesDao.updateRaw(sql);
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Acts only when the stored state differs from the engrase in memory. S closes it if fechaFin
     * is still null, and N reopens it if fechaFin is set. The Engrase object itself is not
     * changed, so callers holding it keep the old fechaFin.
     */
    public void updateEstado(Engrase engrase, String estado) {
        if (estado == null || engrase == null) {
            return;
        }

        try {
            String msg = estado.substring(0, 1);
            if (StringUtils.isEquals(msg, "S") && engrase.getFechaFin() == null) {
                String sql = "UPDATE engrase SET fechaFin = '" + escapeSql(estado.substring(2)) + "' WHERE id = " + String.valueOf(engrase.getId());
                engrasesDao.updateRaw(sql);
            } else if (StringUtils.isEquals(msg, "N") && engrase.getFechaFin() != null) {
                String sql = "UPDATE engrase SET fechaFin = NULL WHERE id = " + String.valueOf(engrase.getId());
                engrasesDao.updateRaw(sql);
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Reopens the engrase by its idEngrase column, not the primary id. The value is matched as a
     * quoted text literal.
     */
    public void markAsNotFinalized(String idEngrase) {
        try {
            String sql = "UPDATE engrase SET fechaFin = NULL WHERE idEngrase = '" + escapeSql(idEngrase) + "'";
            engrasesDao.updateRaw(sql);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Looks for this aparato's line inside the given group, which must already have fechaFin set.
     * The first matching line id is loaded as a full LineaEngrase. Returns null when nothing
     * matches or on error.
     */
    public LineaEngrase getActiveLineaByCodigoAparato(int idGrupoEngrase, String codigoAparato) {
        try {
            String q = " SELECT lineaengrase.id " +
                    " FROM engrase " +
                    " INNER JOIN lineaengrase ON lineaengrase.engrase_id = engrase.id " +
                    " INNER JOIN grupoengrase ON grupoengrase.id = lineaengrase.grupoengrase_id " +
                    " WHERE grupoEngrase.fechaFin IS NOT NULL AND " +
                    " grupoEngrase.id = " + idGrupoEngrase + " AND " +
                    " engrase.codigoAparato = '" + escapeSql(codigoAparato) + "'";

            GenericRawResults<String[]> rawResults = engrasesDao.queryRaw(q);
            String[] resultArray = rawResults.getFirstResult();
            if (resultArray != null && resultArray.length > 0) {
                return lineaEngraseDao.queryForId(resultArray[0]);
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }


    public void updateNumParteDorderel(String parte) {
        try {
            String[] values = parte.split(";");
            for (String s : values) {
                String[] val = s.split("=");
                String sql = "UPDATE lineaEngrase SET numParteDorderel = '" + escapeSql(val[1]) + "' WHERE id = '" + escapeSql(val[0]) + "'";
                lineaEngraseDao.updateRaw(sql);
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Returns the aparato's line with the highest id in any engrase and group, loaded in full.
     * Returns null when the aparato has no lines or on error.
     */
    public LineaEngrase getLastLineaByCodigoAparato(String codigoAparato) {
        try {
            String q = " SELECT lineaengrase.id " +
                    " FROM engrase " +
                    " INNER JOIN lineaengrase ON lineaengrase.engrase_id = engrase.id " +
                    " WHERE engrase.codigoAparato = '" + escapeSql(codigoAparato) + "' order by lineaengrase.id desc";

            GenericRawResults<String[]> rawResults = engrasesDao.queryRaw(q);
            String[] resultArray = rawResults.getFirstResult();
            if (resultArray != null && resultArray.length > 0) {
                return lineaEngraseDao.queryForId(resultArray[0]);
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Lists every zone as codigo - descripcion behind a fixed first entry, so row i of the result
     * lands at index i+1. An empty description falls back to the code, so zone Z1 without text
     * shows as Z1 - Z1.
     */
    public String[] getAllZonasEngrase2() {
        try {
            String q = " SELECT zona.codigo, zona.descripcion FROM zona ";
            GenericRawResults<String[]> rawResults = engrasesDao.queryRaw(q);
            List<String[]> resultList = rawResults.getResults();
            String[] zonas = new String[resultList.size() + 1];
            zonas[0] = "- Todas las zonas";
            for (int i = 0; i < resultList.size(); i++) {
                String[] res = resultList.get(i);
                zonas[i + 1] = String.format("%s - %s", res[0], StringUtils.isEmpty(res[1]) ? res[0] : res[1]);
            }
            return zonas;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Lists the distinct zones of the operario's open engrases in the same format, with the fixed
     * first entry. ifnull prefers the engrase's zone code and falls back to the joined zona code.
     */
    public String[] getAllZonasEngrase(String codigoOperario) {
        try {
            String q = " SELECT DISTINCT " +
                    "ifnull(engrase.codigoZona, zona.codigo), " +
                    "zona.descripcion " +
                    "FROM engrase " +
                    " LEFT JOIN zona ON engrase.codigoZona = zona.codigo " +
                    " WHERE engrase.fechaFin IS NULL AND " +
                    " engrase.codigoOperario = '" + escapeSql(codigoOperario) + "'";

            GenericRawResults<String[]> rawResults = engrasesDao.queryRaw(q);
            List<String[]> resultList = rawResults.getResults();
            String[] zonas = new String[resultList.size() + 1];
            zonas[0] = "- Todas las zonas";
            for (int i = 0; i < resultList.size(); i++) {
                String[] res = resultList.get(i);
                zonas[i + 1] = String.format("%s - %s", res[0], StringUtils.isEmpty(res[1]) ? res[0] : res[1]);
            }
            return zonas;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns every engrase whose enviarNotas flag is true. Returns null on error.
     */
    public List<Engrase> getAllFENGPending() {
        try {
            QueryBuilder<Engrase, String> builder = engrasesDao.queryBuilder();
            builder.where().eq("enviarNotas", true);

            PreparedQuery<Engrase> preparedQuery = builder.prepare();
            return engrasesDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return null;
    }

    /**
     * Clears enviarNotas on the row with this primary id, so it no longer appears in the query
     * above.
     */
    public void markNotasSended(int idEngrase) {
        try {
            String sql = "UPDATE engrase SET enviarNotas = 0 WHERE id = " + idEngrase;
            engrasesDao.updateRaw(sql);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Returns id, aparato code, name, address and coordinates for the operario's current-month
     * engrases. filter 0 keeps open ones, 1 keeps finished ones, and any other value keeps both.
     * Missing coordinates come back as 0.
     */
    public List<String[]> getGeolocations(String operarioId, int filter) {
        try {
            java.util.Calendar now = java.util.Calendar.getInstance();
            String q = " engrase.codigoOperario = '" + escapeSql(operarioId) + "' " +
                    " AND engrase.ejercicio = " + String.valueOf(now.get(java.util.Calendar.YEAR)) +
                    " AND engrase.mes = " + String.valueOf(now.get(java.util.Calendar.MONTH) + 1);

            if (filter == 0) {
                q += " AND engrase.fechaFin IS NULL ";
            } else if (filter == 1) {
                q += " AND engrase.fechaFin IS NOT NULL ";
            }

            GenericRawResults<String[]> rawResults = engrasesDao.queryRaw("SELECT " +
                    "engrase.id, " +
                    "engrase.codigoAparato, " +
                    "engrase.nombreAparato, " +
                    "engrase.domicilioAparato, " +
                    "engrase.codigoPostalAparato, " +
                    "engrase.poblacionAparato, " +
                    " ifnull(aparato.latitud,0), " +
                    "ifnull(aparato.longitud,0) " +
                    " FROM engrase " +
                    " LEFT JOIN aparato ON engrase.codigoAparato = aparato.codigoAparato " +
                    " WHERE " + q);

            return rawResults.getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Lists aparatos assigned to operarioId rather than engrases, with -1 in column 1. period only
     * changes the sort: 1 sorts by address fields, and any other value sorts by
     * fechaProximoEngrase first. filter is appended raw and needs its own leading AND.
     */
    public List<String[]> getAllActiveAparatoQuery(String operarioId, int period, String filter) {
        try {
            String condicion = " aparato.operarioId = '" + escapeSql(operarioId) + "' ";
            if (filter != null) {
                condicion = condicion + filter;
            }

            String order = " ORDER BY aparato.fechaProximoEngrase, aparato.codigoPostalAparato, aparato.domicilioAparato, aparato.poblacionAparato, aparato.codigoAparato";
            if (period == 1) {
                 order = " ORDER BY aparato.codigoPostalAparato, aparato.domicilioAparato, aparato.poblacionAparato, aparato.codigoAparato";
            }

            String q = " SELECT aparato.codigoAparato, " +
                    " -1, " +
                    "aparato.nombreAparato, " +
                    "aparato.domicilioAparato, " +
                    "aparato.codigoPostalAparato, " +
                    "aparato.poblacionAparato, " +
                    "aparato.referenciaAparato, " +
                    "aparato.marca, " +
                    "aparato.modelo, " +
                    "aparato.bastidor, " +
                    "strftime('%d-%m-%Y',aparato.fechaUltimoEngrase), " +
                    "strftime('%d-%m-%Y',aparato.fechaProximoEngrase), " +
                    "aparato.servicios, " +
                    "aparato.codigoAdmin " +
                    " FROM aparato " +
                    " WHERE " + condicion + order;

            GenericRawResults<String[]> rawResults = engrasesDao.queryRaw(q);
            return rawResults.getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Counts the aparatos assigned to the operario, using the same condition as the aparato list
     * above.
     */
    public long getAllNewAparatos(String operarioId) {
        long count = 0;
        try {
            String q = "SELECT COUNT(*) " +
                    " FROM aparato " +
                    " WHERE " +
                    " aparato.operarioId = '" + escapeSql(operarioId) + "' ";

            count = engrasesDao.queryRawValue(q);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return count;
    }

    /**
     * Returns all lines of one group, or null on error.
     */
    public List<LineaEngrase> getLineasByIdGrupo(int idGrupoEngrase) {
        try {
            QueryBuilder<LineaEngrase, String> queryBuilder = lineaEngraseDao.queryBuilder();
            queryBuilder.where()
                    .eq("grupoEngrase_id", idGrupoEngrase);

            PreparedQuery<LineaEngrase> preparedQuery = queryBuilder.prepare();
            return lineaEngraseDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }


    /**
     * Returns false when engrase is null or already in the current month number; only mes is
     * compared here. Otherwise it reports whether the aparato has any open engrase with the
     * current month number, in any ejercicio. Returns false on error.
     */
    public boolean hasFutureEngrase(Engrase engrase) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        int month = now.get(java.util.Calendar.MONTH) + 1;
        if (engrase == null || engrase.getMes() == month) {
            return false;
        }

        try {
            QueryBuilder<Engrase, String> queryBuilder = engrasesDao.queryBuilder();
            queryBuilder.where()
                    .eq("codigoAparato", engrase.getCodigoAparato())
                    .and()
                    .eq("mes", month)
                    .and()
                    .isNull("fechaFin");
            return !engrasesDao.query(queryBuilder.prepare()).isEmpty();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return false;
    }
}
