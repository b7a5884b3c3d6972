/*
 * Stores and looks up Aparato rows through an ORMLite Dao that DatabaseHelper supplies once, at
 * construction. Database errors are caught and logged, and the method then returns 0, null or
 * false, or does nothing, instead of throwing. Filtered searches build clauses on a Where with
 * QueryBuilder. Several of them narrow the result with IN subqueries on the zone, reminder,
 * lubrication, work-order and anomaly tables, which come from the DatabaseHelper singleton.
 * Company checks change which column is searched, which filters apply and how rows are sorted.
 */
package com.dorderel.data;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.models.Anomalia;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Engrase;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.ParteDiario;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.Zona;
import com.dorderel.utils.Log;
import com.dorderel.utils.SQLUtils;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoAparatos {

    private static final String TAG = "RepoAparatos";
    /**
     * Dao keyed by the String primary key, which queryForId uses. It is shared by every method and
     * set only in the constructor.
     */
    Dao<Aparato, String> aparatoDao;

    /**
     * If the helper fails to supply the Dao, the error is only logged and aparatoDao stays null.
     */
    public RepoAparatos(DatabaseHelper helper) {
        try {
            aparatoDao = helper.getAparatoDao();

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Returns the row count that ORMLite reports for the insert, or 0 when the insert throws.
     */
    public int create(Aparato aparato) {
        try {
            return aparatoDao.create(aparato);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Uses createOrUpdate, so an Aparato whose id is not stored yet is inserted rather than
     * rejected. Returns the lines changed, or 0 on error.
     */
    public int update(Aparato aparato) {
        try {
            return aparatoDao.createOrUpdate(aparato).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Saves each element through update(Aparato) and returns the collection size, not the number
     * of rows actually written, so failed items still count. For a null collection it returns 0.
     */
    public int update(Collection<Aparato> aparatos) {
        if (aparatos == null)
            return 0;

        for (Aparato aparato : aparatos) {
            update(aparato);
        }

        return aparatos.size();
    }

    /**
     * Copies the five address and reference fields from the Aviso onto the stored Aparato with the
     * same code, then saves it. Returns 0 if no such Aparato exists or anything throws. Exception
     * is caught here, so a null aviso also yields 0.
     */
    public int updateFields(Aviso aviso) {
        try {
            Aparato aparato = getByCodigoAparato(aviso.getCodigoAparato());
            if (aparato != null) {
                aparato.setNombreAparato(aviso.getNombreAparato());
                aparato.setDomicilioAparato(aviso.getDomicilioAparato());
                aparato.setPoblacionAparato(aviso.getPoblacionAparato());
                aparato.setCodigoPostalAparato(aviso.getCodigoPostalAparato());
                aparato.setReferenciaAparato(aviso.getReferenciaAparato());
                return this.update(aparato);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
        return 0;
    }

    /**
     * A DeleteBuilder with no where clause prepares a DELETE for the whole table.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<Aparato, String> deleteBuilder = aparatoDao.deleteBuilder();
            aparatoDao.delete(deleteBuilder.prepare());
        }
        catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    /**
     * ORMLite deletes by the object's id and returns the number of rows removed.
     */
    public int delete(Aparato aparato) {
        try {
            return aparatoDao.delete(aparato);
        }
        catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * Goes through getByCodigoAparato, so under the Company checks there a QR code also finds the
     * row to delete. Returns 0 when nothing matches.
     */
    public int deleteByCodigoAparato(String codigoAparato) {
        Aparato aparato = getByCodigoAparato(codigoAparato);
        if (aparato != null)
            return delete(aparato);
        else
            return 0;
    }

    /**
     * Exact match on codigoQr; with several matches the first row is returned. A null code returns
     * null without querying.
     */
    public Aparato getByCodigoQRAparato(String codigoQR){
        if (codigoQR == null)
            return null;
        try {
            QueryBuilder<Aparato, String> queryBuilder = aparatoDao.queryBuilder();
            Where<Aparato, String> where = queryBuilder.where();
            where.eq("codigoQr", codigoQR);
            PreparedQuery<Aparato> preparedQuery = queryBuilder.prepare();

            return aparatoDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * The lookup can run in two steps, so the same argument may be either a QR code or a primary
     * key.
     */
    public Aparato getByCodigoAparato(String id) {
        if (id == null)
            return null;

        try {
            // Under these four Company checks the argument is first tried as a codigoQr value.
            // Only when no row matches does it fall through to the primary-key lookup.
            if(Company.isInmape() ||
               Company.isSerkiERP() ||
               Company.isNeuliftInmape() ||
               Company.isHerco()){
                QueryBuilder<Aparato, String> queryBuilder = aparatoDao.queryBuilder();
                Where<Aparato, String> where = queryBuilder.where();
                where.eq("codigoQr", id);
                PreparedQuery<Aparato> preparedQuery = queryBuilder.prepare();

                Aparato aparato = aparatoDao.queryForFirst(preparedQuery);
                if (aparato != null)
                    return aparato;
            }

            // queryForId returns null when no row has this id. For example, id "A1" with no QR
            // match becomes queryForId("A1").
            return aparatoDao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Returns every Aparato of the client, an empty list when there are none, and null for a null
     * code or a query error.
     */
    public List<Aparato> getByCodigoCliente(String codigoCliente) {
        if (codigoCliente == null)
            return null;

        try {
            QueryBuilder<Aparato, String> queryBuilder = aparatoDao.queryBuilder();
            Where<Aparato, String> where = queryBuilder.where();
            where.eq("codigoCliente", codigoCliente);
            PreparedQuery<Aparato> preparedQuery = queryBuilder.prepare();

            return aparatoDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Looks the earlier code up in the llavin column and returns the first match. The argument has
     * no null check, unlike the lookups above.
     */
    public Aparato getByCodigoAparatoAnterior(String codigoAparatoAnterior) {
        try {
            QueryBuilder<Aparato, String> queryBuilder = aparatoDao.queryBuilder();
            Where<Aparato, String> where = queryBuilder.where();
            where.eq("llavin", codigoAparatoAnterior);
            PreparedQuery<Aparato> preparedQuery = queryBuilder.prepare();

            return aparatoDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Unfiltered list sorted by address, then town, then code.
     */
    public List<Aparato> getAll() {
        try {
            QueryBuilder<Aparato, String> queryBuilder = aparatoDao.queryBuilder();
            queryBuilder.orderByRaw("domicilioAparato, poblacionAparato, codigoAparato");
            PreparedQuery<Aparato> preparedQuery = queryBuilder.prepare();

            return aparatoDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Multi-criteria search. Each non-empty argument adds one clause, and all clauses are joined
     * with AND. Text fields match anywhere in the column, through a %value% LIKE or a raw
     * condition built by SQLUtils. Orden picks the sort order. Returns null on any Exception.
     */
    public List<Aparato> getAll(String codigoOperario, String nombre, String domicilio, String puertaCabina, String poblacion, String codigoPostal,
                                String numRAE, String codigoAparato, String referencia, String nombreCliente, String telefono, boolean filtrarPorZona,
                                int orden, String clausula, String tipoSuspension, String zona, String numSerie) {
        try {
            QueryBuilder<Aparato, String> queryBuilder = aparatoDao.queryBuilder();
            Where<Aparato, String> where = queryBuilder.where();
            // Stays true until a clause is added, so and() is placed only between clauses and
            // never before the first one.
            boolean first = true;

            // Limits rows to zones whose codigoOperario is this operator. The zone subquery
            // selects only the codigo column because IN needs a single-column subquery. Under one
            // Company check the subquery is built but not added, and first stays true.
            if (codigoOperario != null && filtrarPorZona) {
                DatabaseHelper helper = DatabaseHelper.getInstance(DorderelApplication.getAppContext());
                Dao<Zona, String> zonaDao = helper.getZonaDao();
                QueryBuilder<Zona, String> zonaQueryBuilder = zonaDao.queryBuilder();
                zonaQueryBuilder.selectColumns("codigo");
                Where<Zona, String> zonaWhere = zonaQueryBuilder.where();
                zonaWhere.eq("codigoOperario", codigoOperario);

                if (!Company.isAswen()){
                    where.in("codigoZona", zonaQueryBuilder);
                    first = false;
                }
            }

            // Under one Company check the name text is matched against tipoSuspension instead of
            // nombreAparato. The address and town filters below switch columns the same way.
            if (!StringUtils.isEmpty(nombre)) {
                if (!first)
                    where.and();

                if(Company.isBataller())
                    where.raw(SQLUtils.getLikeStatement(nombre, "tipoSuspension"));
                else{
                    where.raw(SQLUtils.getLikeStatement(nombre, "nombreAparato"));
                }

                first = false;
            }

            // A comma-separated zone list such as "01,02" becomes codigoZona IN ('01','02'). A
            // value containing "*" adds no zone filter at all.
            if (!StringUtils.isEmpty(zona) && !zona.contains("*")) {
                String[] codigosZonas = zona.split(",");

                // The and() is skipped for this Company because its OR branch below joins itself
                // to the earlier clauses with and(2).
                if (!first && !Company.isServiates())
                    where.and();

                if (!Company.isServiates())
                    where.in("codigoZona", (Object[]) codigosZonas);
                else {
                    // The OR pair is built first and then joined with AND to the earlier clauses.
                    where.or(where.in("codigoZona", (Object[]) codigosZonas), where.isNull("codigoZona"));
                    if (!first)
                        where.and(2);
                }

                first = false;
            }

            if (!StringUtils.isEmpty(domicilio)) {
                if (!first)
                    where.and();

                if(Company.isBataller())
                    where.raw(SQLUtils.getLikeStatement(domicilio, "tipoSuspension"));
                else{
                    where.raw(SQLUtils.getLikeStatement(domicilio, "domicilioAparato"));
                }

                first = false;
            }
            // Matches the text anywhere in limiteCabina.
            if (!StringUtils.isEmpty(puertaCabina)) {
                if (!first)
                    where.and();

                where.like("limiteCabina", "%"+puertaCabina+"%");

                first = false;
            }

            if (!StringUtils.isEmpty(poblacion)) {
                if (!first)
                    where.and();

                if(Company.isBataller())
                    where.raw(SQLUtils.getLikeStatement(poblacion, "tipoSuspension"));
                else{
                    where.raw(SQLUtils.getLikeStatement(poblacion, "poblacionAparato"));
                }

                first = false;
            }

            if (!StringUtils.isEmpty(codigoPostal)) {
                if (!first)
                    where.and();

                where.like("codigoPostalAparato", "%" + codigoPostal + "%");

                first = false;
            }

            if (!StringUtils.isEmpty(referencia)) {
                if (!first)
                    where.and();

                where.like("referenciaAparato", "%" + referencia + "%");

                first = false;
            }

            // The client-name text goes through SQLUtils into a raw condition on nombreCliente
            // rather than a plain LIKE.
            if (!StringUtils.isEmpty(nombreCliente)) {
                if (!first)
                    where.and();

                where.raw(SQLUtils.getLikeStatement(nombreCliente, "nombreCliente"));

                first = false;
            }

            if (!StringUtils.isEmpty(numRAE)) {
                if (!first)
                    where.and();

                where.like("numRAE", "%" + numRAE + "%");

                first = false;
            }

            if (!StringUtils.isEmpty(codigoAparato)) {
                if (!first)
                    where.and();

                where.like("codigoAparato", "%" + codigoAparato + "%");

                first = false;
            }

            if (!StringUtils.isEmpty(telefono)) {
                if (!first)
                    where.and();

                where.like("telefono", "%" + telefono + "%");

                first = false;
            }

            if (!StringUtils.isEmpty(tipoSuspension)) {
                if (!first)
                    where.and();

                where.like("tipoSuspension", "%" + tipoSuspension + "%");

                first = false;
            }

            if(!StringUtils.isEmpty(numSerie)){
                if(!first)
                    where.and();

                where.like("numSerie", "%" + numSerie + "%");

                first = false;
            }

            // Clausula is appended to the WHERE as raw SQL text, so it must be a complete, valid
            // condition for the aparato table.
            if (!StringUtils.isEmpty(clausula)) {
                if (!first)
                    where.and();

                where.raw(clausula);
                first = false;
            }

            // For this Company, rows are limited to the delegation of the operator's active daily
            // report for today. The filter is skipped if there is no such report or it has no
            // delegation id.
            if (Company.isVilber()) {
                ParteDiario parteActivo = DataContext.getPartesDiarios().getActiveToday(DorderelApplication.getCodigoOperario());
                if (parteActivo != null && parteActivo.getDelegacionId() != null){
                    if (!first)
                        where.and();

                    where.like("codigoDel", "%"+parteActivo.getDelegacionId()+"%");
                    first = false;
                }
            }

            // A Where that was opened but has no clause cannot be prepared by ORMLite, so an
            // always-true condition is added when no filter applied.
            if (first)
                where.raw("1 = 1");

            // Default sort, kept only when the Company branch below gets an orden other than 0, 1
            // or 2.
            String ordenSQL = "poblacionAparato";

            // For these three Company checks, an orden outside 0 to 2 leaves the poblacionAparato
            // default. For example, orden 5 sorts by town here.
            if (Company.isRamasest() || Company.isAkasha() || Company.isValls()) {
                if (orden == 0)
                    ordenSQL = "domicilioAparato, poblacionAparato, codigoAparato";
                else if (orden == 1)
                    ordenSQL = "poblacionAparato, domicilioAparato, codigoAparato";
                else if (orden == 2)
                    ordenSQL = "codigoZona, codigoPostalAparato, codigoAparato";
            } else
                if (orden == 0)
                    ordenSQL = "domicilioAparato, poblacionAparato, codigoAparato";
                else if (orden == 1)
                    ordenSQL = "poblacionAparato, domicilioAparato, codigoAparato";
                else {
                    // In the other branch every orden other than 0 or 1 sorts by zone, postal code
                    // and code, so orden 5 ends up here.
                    ordenSQL = "codigoZona, codigoPostalAparato, codigoAparato";
                }

            queryBuilder.orderByRaw(ordenSQL);
            PreparedQuery<Aparato> preparedQuery = queryBuilder.prepare();
            return aparatoDao.query(preparedQuery);

        } catch (Exception e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Exact match on numRAE that returns the first row, or null when none matches or on error.
     */
    public Aparato getByNumRAE(String numRAE) {
        try {
            QueryBuilder<Aparato, String> queryBuilder = aparatoDao.queryBuilder();
            Where<Aparato, String> where = queryBuilder.where();
            where.eq("numRAE", numRAE);
            PreparedQuery<Aparato> preparedQuery = queryBuilder.prepare();

            return aparatoDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Returns the operator's Aparatos through an IN subquery on the codigo of zones assigned to
     * that operator, sorted by address, town and code.
     */
    public List<Aparato> getAllByCodigoOperario(String codigoOperario) {
        try {
            Dao<Zona, String> zonaDao = DatabaseHelper.getInstance(DorderelApplication.getAppContext()).getZonaDao();
            QueryBuilder<Aparato, String> queryBuilder = aparatoDao.queryBuilder();
            QueryBuilder<Zona, String> zonaQueryBuilder = zonaDao.queryBuilder();
            zonaQueryBuilder.selectColumns("codigo");
            Where<Zona, String> zonaWhere = zonaQueryBuilder.where();
            zonaWhere.eq("codigoOperario", codigoOperario);
            Where<Aparato, String> where = queryBuilder.where();
            where.in("codigoZona", zonaQueryBuilder);
            queryBuilder.orderByRaw("domicilioAparato, poblacionAparato, codigoAparato");
            PreparedQuery<Aparato> preparedQuery = queryBuilder.prepare();

            return aparatoDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Rows flagged pendienteTraspaso = true, which are the Aparatos still waiting to be
     * transferred.
     */
    public List<Aparato> getAllSendingPending() {
        try {
            QueryBuilder<Aparato, String> queryBuilder = aparatoDao.queryBuilder();
            Where<Aparato, String> where = queryBuilder.where();
            where.eq("pendienteTraspaso", true);
            PreparedQuery<Aparato> preparedQuery = queryBuilder.prepare();

            return aparatoDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Aparatos that have open reminders, meaning reminders with null fechaFin. The reminder
     * subquery depends on the Company checks and the flags. Zone, open-lubrication and
     * open-work-order filters are then ANDed on. Sorted by address, town and code.
     */
    public List<Aparato> getWithRecordatorios(String codigoOperario, boolean filtrarPorZona, boolean recordatoriosPendientes, boolean ordenes, String zona) {
        try {
            QueryBuilder<Aparato, String> aparatoQB = aparatoDao.queryBuilder();
            DatabaseHelper helper = DatabaseHelper.getInstance(null);
            QueryBuilder<Recordatorio, String> recordatorioQueryBuilder = helper.getRecordatorioDao().queryBuilder();
            // The reminder subquery returns codigoAparato values, which the IN on the Aparato
            // query matches against.
            recordatorioQueryBuilder.selectColumns("codigoAparato");
            // For this Company, open reminders count when destined to the operator or to "*".
            if(Company.isBaseBertako()){
                recordatorioQueryBuilder.where().isNull("fechaFin")
                        .and().in("codigoOperarioDestino", codigoOperario, "*");
            }else if(Company.isHispalis()){
                recordatorioQueryBuilder.where().eq("codigoOperarioDestino", codigoOperario).or().isNull("codigoOperarioDestino")
                        .and().isNull("fechaFin");
            }else if (Company.isSiyr()){
                recordatorioQueryBuilder.where().isNull("fechaFin")
                        .and().eq("codigoTipo", "0001").and().eq("codigoOperarioDestino", codigoOperario);
            }else if (!StringUtils.isEmpty(codigoOperario) && !recordatoriosPendientes) {

                // With an operator given and pending lubrications not requested, only open
                // reminders destined to that operator count.
                recordatorioQueryBuilder.where().isNull("fechaFin").and().eq("codigoOperarioDestino", codigoOperario);
            } else {
                // Otherwise any open reminder counts, whatever its destination.
                recordatorioQueryBuilder.where().isNull("fechaFin");
            }

            // Every filter below is joined to this first IN with AND, so the reminder condition
            // always applies.
            Where<Aparato, String> where = aparatoQB.where();
            where.in("codigoAparato", recordatorioQueryBuilder);

            // The operator's zones limit the result only when an operator code is given and
            // filtrarPorZona is set.
            if (filtrarPorZona && !StringUtils.isEmpty(codigoOperario)) {
                DatabaseHelper helper2 = DatabaseHelper.getInstance(DorderelApplication.getAppContext());
                Dao<Zona, String> zonaDao = helper2.getZonaDao();
                QueryBuilder<Zona, String> zonaQB = zonaDao.queryBuilder();
                zonaQB.selectColumns("codigo");
                zonaQB.where().eq("codigoOperario", codigoOperario);
                where.and();
                where.in("codigoZona", zonaQB);
            }

            // A list such as "01,02" adds codigoZona IN ('01','02'). A string of only commas
            // splits to an empty array, so no filter is added.
            if (!StringUtils.isEmpty(zona) && zona.split(",").length > 0)
                where.and().in("codigoZona", (Object[]) zona.split(","));

            // Also requires an open lubrication (Engrase with null fechaFin) on the same Aparato.
            if (recordatoriosPendientes) {
                QueryBuilder<Engrase, String> engrasesQB = (helper.getEngraseDao()).queryBuilder();
                engrasesQB.selectColumns("codigoAparato");
                engrasesQB.where().isNull("fechaFin");
                where.and().in("codigoAparato", engrasesQB);
            }

            // Also requires an open work order (OrdenTrabajo with null fechaFin) on the same
            // Aparato.
            if (ordenes) {
                QueryBuilder<OrdenTrabajo, String> partesQB = helper.getOrdenTrabajoDao().queryBuilder();
                partesQB.selectColumns("codigoAparato");
                partesQB.where().isNull("fechaFin");
                where.and().in("codigoAparato", partesQB);
            }

            aparatoQB.orderByRaw("domicilioAparato, poblacionAparato, codigoAparato");
            PreparedQuery<Aparato> preparedQuery = aparatoQB.prepare();

            return aparatoDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Aparatos with at least one open anomaly, that is, with null fechaFin. When codigoOperario is
     * non-empty, only anomalies destined to that operator count. Sorted by address, town and code.
     */
    public List<Aparato> getWithAnomalia(String codigoOperario) {
        try {

            QueryBuilder<Aparato, String> queryBuilder = aparatoDao.queryBuilder();
            DatabaseHelper helper = DatabaseHelper.getInstance(null);
            QueryBuilder<Anomalia, String> anomalias = helper.getAnomaliaDao().queryBuilder();
            anomalias.selectColumns("codigoAparato");
            if (!StringUtils.isEmpty(codigoOperario)) {
                anomalias.where().isNull("fechaFin").and().eq("codigoOperarioDestino", codigoOperario);
            } else
                anomalias.where().isNull("fechaFin");

            Where<Aparato, String> where = queryBuilder.where();
            where.in("codigoAparato", anomalias);
            queryBuilder.orderByRaw("domicilioAparato, poblacionAparato, codigoAparato");
            PreparedQuery<Aparato> preparedQuery = queryBuilder.prepare();

            return aparatoDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Returns true for a null code and false on a query error. Otherwise it returns whether any
     * row has this codigoAparato.
     */
    public boolean exists(String codigoAparato) {
        if (codigoAparato == null)
            return true;

        try {
            QueryBuilder<Aparato, String> queryBuilder = aparatoDao.queryBuilder();
            // countOf needs a query prepared as a COUNT, which setCountOf turns on.
            queryBuilder.setCountOf(true);
            Where<Aparato, String> where = queryBuilder.where();
            where.eq("codigoAparato", codigoAparato);
            PreparedQuery<Aparato> preparedQuery = queryBuilder.prepare();

            long count = aparatoDao.countOf(preparedQuery);
            return count > 0;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return false;
        }
    }

    /**
     * Estado is concatenated into the SQL as an int, while codigoAparato is bound through the ?
     * parameter. Rows with other codes are not touched.
     */
    public void updateEstado(String codigoAparato, int estado){
        try{
            String sql = "update aparato set estado = " + estado + " where codigoAparato = ?";
            aparatoDao.updateRaw(sql, codigoAparato);
        }catch (SQLException e){
            Log.e(TAG, e);
        }
    }

    /**
     * Field is placed into the SQL as is, so it must be a column name of the aparato table. Value
     * is written as an integer literal.
     */
    public void updateField(String codigoAparato, String field, int value){
        try{
            String sql = "update aparato set " + field + " = " + value + " where codigoAparato = ?";
            aparatoDao.updateRaw(sql, codigoAparato);
        }catch (SQLException e){
            Log.e(TAG, e);
        }
    }

    /**
     * An estado of 2 disables the estado filter, and a cuota of 2 or an empty campoCuota disables
     * the quota filter. The Where is created only when a clause is added, so with no filters the
     * query is unfiltered. Orden 1 sorts by code, 2 by town, and anything else by zone.
     */
    public List<Aparato> getParados(int estado, int cuota, String campoCuota, int orden) {
        try {
            QueryBuilder<Aparato, String> queryBuilder = aparatoDao.queryBuilder();
            Where<Aparato, String> where = null;
            boolean first = true;

            if (estado != 2) {
                where = queryBuilder.where();
                where.eq("estado", estado);
                first = false;
            }

            // The quota column is compared with LIKE and the number, with no wildcards added.
            if (cuota != 2 && !StringUtils.isEmpty(campoCuota)) {
                if (!first)
                    where.and();
                else
                    where = queryBuilder.where();

                where.like(campoCuota, cuota);
            }

            String ordenSQL;
            if (orden == 1)
                ordenSQL = "codigoAparato, poblacionAparato, domicilioAparato";
            else if (orden == 2)
                ordenSQL = "poblacionAparato, domicilioAparato, codigoAparato";
            else
                ordenSQL = "codigoZona, codigoPostalAparato, codigoAparato";

            queryBuilder.orderByRaw(ordenSQL);
            PreparedQuery<Aparato> preparedQuery = queryBuilder.prepare();

            return aparatoDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Counts Aparatos whose grupoTractor equals the operator code. Returns 0 when the count fails,
     * and logs that failure only as a warning.
     */
    public long getNumPartesAltaByCodOpe(String codigoOperario) {
        long query = 0L;
        try {
            QueryBuilder<Aparato, String> qb = aparatoDao.queryBuilder();
            qb.setCountOf(true);
            Where<Aparato, String> where = qb.where();
            where.eq("grupoTractor", codigoOperario);
            PreparedQuery<Aparato> preparedQuery = qb.prepare();
            query = aparatoDao.countOf(preparedQuery);
        }catch(SQLException ex){
            Log.w(TAG, ex);
        }

        return query;
    }

    /**
     * Uses LIKE without added wildcards, so % or _ inside contents act as patterns. Returns the
     * first match, or null on any Exception.
     */
    public Aparato getByCodigoQR(String contents) {
        try {
            QueryBuilder<Aparato, String> queryBuilder = aparatoDao.queryBuilder();
            Where<Aparato, String> where = queryBuilder.where();
            where.like("codigoQr", contents);
            PreparedQuery<Aparato> preparedQuery = queryBuilder.prepare();

            return aparatoDao.queryForFirst(preparedQuery);
        } catch (Exception e) {
            Log.w(TAG, e);
            return null;
        }
    }

}
