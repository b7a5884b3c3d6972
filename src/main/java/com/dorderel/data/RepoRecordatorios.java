/*
 * Stores and queries reminder rows through an ORMLite DAO obtained from DatabaseHelper, and uses
 * raw SQL where a join or a bulk update is needed. Saving or deleting a reminder also touches its
 * photos and materials through the repositories reached via DataContext. Many queries change their
 * filter depending on which Company check is true, so the same call can return different rows
 * under different configurations. Rows move through a send cycle: a null fechaTraspaso means
 * pending, markAsSended stamps it, and accept or undo rewrite rows matched by tipo and idRel. Each
 * SQLException is logged and turned into 0, null or no effect instead of being thrown.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.Recordatorio;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoRecordatorios {
    private static final String TAG = "RepoRecordatorios";

    /**
     * The single DAO every method uses; its key type is String, so int ids are converted with
     * String.valueOf before lookup.
     */
    Dao<Recordatorio,String> dao;

    public RepoRecordatorios(DatabaseHelper helper) {
        try {
            this.dao = helper.getRecordatorioDao();
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
    }

    /**
     * Inserts the row as new and returns the DAO's changed-row count, or 0 when the insert fails;
     * unlike update, photos and materials are not saved here.
     */
    public int create(Recordatorio rec) {
        try {
           return dao.create(rec);
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return 0;
    }

    /**
     * Inserts or updates the reminder, then saves its photo and material collections through their
     * own repositories. The returned count covers only the reminder row. An SQLException from any
     * step, including the raw photo update, returns 0 even if the reminder row was already
     * written.
     */
    public int update(Recordatorio rec) {
        try {
            int r = dao.createOrUpdate(rec).getNumLinesChanged();
            DataContext.getFotos().update(rec.getFotos());
            DataContext.getMateriales().update(rec.getMateriales());
            // Only reminders that already have a server id (idDorderel greater than 0) copy that id
            // onto their 'C' type photos. Local-only reminders leave the photo column as it is.
            if (rec.getIdDorderel() > 0) {
                // Issued through the reminder DAO but runs against the foto table; both ids are
                // numbers placed straight into the statement text.
                String q = "UPDATE foto set idRecordatorioDorderel = " + rec.getIdDorderel() +
                        " WHERE tipo = 'C' AND recordatorio_id = " + rec.getId();
                dao.updateRaw(q);
            }

            return r;
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return 0;
    }

    /**
     * Saves each element one by one and returns the collection size, not the number of rows
     * actually changed, so failed saves inside are not reflected; a null collection gives 0.
     */
    public int update(Collection<Recordatorio> recordatorios) {
        if (recordatorios == null) return 0;
        for (Recordatorio e : recordatorios) {
            update(e);
        }
        return recordatorios.size();
    }

    public int delete(Recordatorio rec) {
        try {
            // Photos tied to this id are removed before the reminder row itself; a non-positive id
            // skips that step and only the reminder is deleted.
            if (rec.getId() > 0 ) {
                DataContext.getFotos().deleteByIdRecordatorio(rec.getId());
            }
          return dao.delete(rec);
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return 0;
    }

    /**
     * Empties the recordatorio table in one raw statement; photos and materials are not touched by
     * this method.
     */
    public void deleteAll() {
        try {
            dao.executeRaw("DELETE FROM recordatorio");
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
    }



    /**
     * Deletes only finished reminders (fechaFin set) whose fecha is before the limit; a null limit
     * means the current time. The limit is formatted as yyyy-MM-dd and compared as text, so a
     * fecha on the limit day itself, with or without a time part, is not smaller and survives,
     * while earlier days are removed. Locale.US keeps the digits ASCII whatever the device locale.
     * Returns the count executeRaw reports.
     */
    public int deleteOlderThan(Date fechaLimite) {
        try {
            String fecha = "20200101";

            if (fechaLimite == null) {
                fechaLimite = Calendar.getInstance().getTime();
            }

            if (fechaLimite != null) {
                SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                fecha = myFormat.format(fechaLimite);
            }

            String sRaw = "DELETE FROM recordatorio WHERE fecha < '" + fecha + "' AND fechaFin IS NOT NULL";

            return dao.executeRaw(
                    sRaw);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Returns null both when no row has this id and when the query fails.
     */
    public Recordatorio getById(int id) {
        try {
            return dao.queryForId(String.valueOf(id));
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return null;
    }

    /**
     * Returns every reminder, or null rather than an empty list when the query fails.
     */
    public List<Recordatorio> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return null;
    }

    /**
     * Reminders that have been read (fechaLectura set) but whose read mark is still flagged as not
     * transferred.
     */
    public List<Recordatorio> getMarkAsReadedSendingPending() {
        try {
            QueryBuilder<Recordatorio,String> qb = dao.queryBuilder();
            qb.where().isNotNull("fechaLectura").and().eq("marcaLecturaTraspasada", false);
            PreparedQuery<Recordatorio> pq = qb.prepare();
            return dao.query(pq);
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return null;
    }

    /**
     * Looks up the first row with this value and deletes only that one; unlike
     * delete(Recordatorio), its photos are not removed. Returns 0 when nothing matches.
     */
    public int deleteByIdDorderel(int idDorderel) {
        int r = 0;

        try {
            Recordatorio rec = getByIdDorderel(idDorderel);
            if (rec != null) {
                r = dao.delete(rec);
            }
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return r;
    }

    /**
     * Takes the first matching row, so if several rows share the value, which one comes back
     * depends on the database's result order.
     */
    public Recordatorio getByIdDorderel(long idDorderel) {
        try {
            QueryBuilder<Recordatorio,String> qb = dao.queryBuilder();
            qb.where().eq("idDorderel", idDorderel);
            PreparedQuery<Recordatorio> pq = qb.prepare();
            return dao.queryForFirst(pq);
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return null;
    }

    /**
     * Recupera los recordatorios del código de aparato
     * @param codigoAparato al que se le imputan los recordatorios
     * @param soloAparato indica que solo considere el código de aparato sin importar el operario asignado al recordatorio
     * @return lista de recordatorios
     */
    public List<Recordatorio> getByCodigoAparato(String codigoAparato, String codigoOperario, boolean soloAparato, boolean conFiltroStatus, String filtroStatus, boolean filtroEstadoEp) {
        // A null codigoAparato returns null before any query. With soloAparato false, the clause
        // depends first on conFiltroStatus and then on Company checks; with soloAparato true only
        // the device and an open state (fechaFin null) count, ignoring operator and status.
        // Example: soloAparato false, conFiltroStatus true, filtroStatus "AB" gives codigoAparato
        // = x AND fechaFin IS NULL AND codigoOperarioDestino = op AND status = 'AB'.
        if (codigoAparato == null) return null;
        try {
            QueryBuilder<Recordatorio,String> qb = dao.queryBuilder();
            final Where<Recordatorio, String> where = qb.where();
            if (!soloAparato) {
                // When the status filter is on but filtroStatus is empty, it behaves like "T".
                // "T" means all statuses for this operator.
                if (conFiltroStatus) {
                    if (!StringUtils.isEmpty(filtroStatus)) {
                        if (StringUtils.isEquals(filtroStatus,"T")) {// todos
                            // These branches build on the same where object, so the estado EP
                            // clause appended below combines with them.
                            where.eq("codigoAparato", codigoAparato).and()
                                    .isNull("fechaFin").and()
                                    .eq("codigoOperarioDestino", codigoOperario);
                        } else {
                            where.eq("codigoAparato", codigoAparato).and()
                                    .isNull("fechaFin").and()
                                    .eq("codigoOperarioDestino", codigoOperario).and().eq("status",filtroStatus);
                        }
                    } else {
                        where.eq("codigoAparato", codigoAparato).and()
                                .isNull("fechaFin").and()
                                .eq("codigoOperarioDestino", codigoOperario);
                    }
                } else {
                    // Without a status filter the clause depends on Company checks: one also
                    // accepts rows whose destination operator is '*', one drops the operator and
                    // keeps rows that are still open or not yet transferred, one drops the
                    // operator but still needs fechaFin null, and the rest filter by operator.
                    if(Company.isBaseBertako()) {
                        where.eq("codigoAparato", codigoAparato).and()
                                .isNull("fechaFin").and()
                                .in("codigoOperarioDestino", codigoOperario, "*");
                    } else if(Company.isHispalis() || Company.isHeras()) {
                        where.and(where.eq("codigoAparato", codigoAparato),
                                where.or(where.isNull("fechaFin"), where.isNull("fechaTraspaso")));
                    } else if (Company.isGeval()) {
                        where.eq("codigoAparato",codigoAparato).and()
                                .isNull("fechaFin");
                    } else {
                        where.eq("codigoAparato",codigoAparato).and()
                                .isNull("fechaFin").and()
                                .eq("codigoOperarioDestino",codigoOperario);
                    }
                }
                if(filtroEstadoEp) {
                    where.and().eq("estado","EP");
                }
            } else {
                // Siempre mostramos los recordatorios del aparato
                where.eq("codigoAparato",codigoAparato).and().isNull("fechaFin");
               if(filtroEstadoEp) {
                   where.and().eq("estado","EP");
               }
            }

            PreparedQuery<Recordatorio> pq = qb.prepare();
            return dao.query(pq);
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return null;
    }

    /**
     * Returns rows of the device that are either still open or not yet transferred, with no
     * operator filter.
     */
    public List<Recordatorio> getByCodigoAparatoParteSiyr(String codigoAparato) {

        try {
            QueryBuilder<Recordatorio,String> qb = dao.queryBuilder();
            Where<Recordatorio, String> where = qb.where();
            where.and(where.eq("codigoAparato",codigoAparato),
                    where.or(where.isNull("fechaFin"), where.isNull("fechaTraspaso")));
            PreparedQuery<Recordatorio> pq = qb.prepare();
            return dao.query(pq);
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return null;
    }

    /**
     * Recupera los recordatorios activos de un aparato.
     * @param codigoAparato al que se le imputan los recordatorios
     * @return lista de recordatorios
     */
    public List<Recordatorio> getActiveByCodigoAparato(String codigoAparato, String codigoOperario, boolean isDevueltos) {
        // The operator filter applies only when codigoOperario is non-empty and none of the eleven
        // listed Company checks is true; otherwise every open reminder of the device is returned.
        try {
            QueryBuilder<Recordatorio,String> qb = dao.queryBuilder();
            final Where<Recordatorio, String> where = qb.where();
            // Under this Company check, rows assigned to '*' match for any operator, and an empty
            // codigoOperario is still used as a value.
            if(Company.isBaseBertako()) {
                where.eq("codigoAparato", codigoAparato).and()
                        .isNull("fechaFin").and()
                        .in("codigoOperarioDestino", codigoOperario, "*");
            }
            else if(!StringUtils.isEmpty(codigoOperario)
                        && (!Company.isOmicron()
                        && !Company.isLevagalia()
                        && !Company.isSigmaLift()
                        && !Company.isZaragoza()
                        && !Company.isElectricidadAragon()
                        && !Company.isKronolift()
                        && !Company.isDepablosERP()
                        && !Company.isRekalde()
                        && !Company.isHispalis()
                        && !Company.isHeras()
                        && !Company.isElevabal())) {
                where.eq("codigoAparato", codigoAparato).and()
                            .isNull("fechaFin").and()
                            .eq("codigoOperarioDestino", codigoOperario);

            } else {
                where.eq("codigoAparato", codigoAparato).and()
                        .isNull("fechaFin");
            }

            // isDevueltos adds estado = 'EP' on top of whichever branch ran above.
            if(isDevueltos) {
                where.and().eq("estado","EP");
            }

            PreparedQuery<Recordatorio> pq = qb.prepare();
            return dao.query(pq);
        } catch (SQLException e) {
            Log.e(TAG,e);
        }

        return null;
    }

    /**
     * Recuperar todos los recordatorios de aparatos que el operario actual tiene asignados, y que no han finalizado (fecha fin == null)
     * Registro que se muestra en la lista: id, numero, fecha, codigo aparato, dirección,referencia, descripción, prioritario, situación
     * @param codigoOperario
     * @return nuevos recordatorios
     */
    public List<String[]> getAllActiveQuery(String codigoOperario, boolean solo_prioritario, String filtroStatus, boolean conFechas, boolean fDevueltos, Date desde, Date hasta, boolean filtroEstadoEp) {
        // Builds one raw SQL string from optional fragments and binds its ? placeholders from
        // args. Values are added to args in the same order as their fragments appear in the query
        // (status before operator); reordering fragments without reordering args would bind the
        // wrong values. Each returned row is a String array of 19 columns in SELECT order, so
        // callers depend on that order.
        try {
            String sWhere = "";
            List<String> args = new ArrayList<>();

            // One Company check filters on taller instead of prioritario; a later Company check
            // replaces this fragment with a codigoTipo filter, which then applies even when
            // solo_prioritario is false.
            String sPrioritario = solo_prioritario ? (Company.isCamprubiDorderelE() ? " AND recordatorio.taller = 1 " : " AND recordatorio.prioritario = 1 ") : "";
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            String filtroStatusSQL = "";
            // An empty filtroStatus and "T" both mean no status clause here.
            if (!StringUtils.isEmpty(filtroStatus) && !StringUtils.isEquals(filtroStatus, "T")){
                filtroStatusSQL = " AND recordatorio.status = ? ";
                args.add(filtroStatus);
            }

            String fDevueltosSQL = "";
            if (fDevueltos){
                fDevueltosSQL = fDevueltosSQL + " AND recordatorio.status = 'DI' ";
            }

            String dateIni = null;
            String dateFin= null;
            String sqlOrderByExtra = "";
            // The date range and the default newest-first order apply only when conFechas is true;
            // the Company checks below can override the order even when no dates are given.
            if(conFechas) {
                dateIni = myFormat.format(desde);
                dateFin= myFormat.format(hasta);
                sqlOrderByExtra = " ORDER BY recordatorio.fecha desc ";
            }

            if (Company.isAscensa()) {
                sqlOrderByExtra =  " ORDER BY aparato.codigoZona desc ";
            } else if (Company.isElite()) {
                sqlOrderByExtra =  " ORDER BY recordatorio.urgente desc, recordatorio.fecha desc, aparato.codigoAparato desc ";
            // Condición para SIYR
            } else if (Company.isSiyr()){
                sPrioritario = " AND recordatorio.codigoTipo = '0001' ";
            }

            String queryFiltroFechaAux = "";
            if (!StringUtils.isEmpty(dateIni) && !StringUtils.isEmpty(dateFin)){
                queryFiltroFechaAux = " AND recordatorio.fecha >= '" + dateIni + "' AND recordatorio.fecha <= '" + dateFin + "' ";
            }

            String query_solo_estado = "";
            // When filtroEstadoEp is set, the estado = 'EP' clause replaces the status = 'DI'
            // clause from fDevueltos instead of adding to it. Example: both flags true leaves only
            // AND recordatorio.estado = 'EP'.
            if(filtroEstadoEp) {
                fDevueltosSQL =  " AND recordatorio.estado = 'EP' ";

                query_solo_estado = fDevueltosSQL;
            } else {
                query_solo_estado = fDevueltosSQL;
            }

            // Bound to the operator by default, to the operator or '*' under one Company check,
            // and no operator clause at all under the other.
            if (!Company.isRekalde() && !Company.isBaseBertako()) {
                sWhere = " AND recordatorio.codigoOperarioDestino = ?  ";
                args.add(String.valueOf(codigoOperario));
            }
            else if (Company.isBaseBertako()) {
                sWhere = " AND (recordatorio.codigoOperarioDestino = ? OR recordatorio.codigoOperarioDestino = '*') ";
                args.add(String.valueOf(codigoOperario));
            }

            // strftime renders fecha as day-month-year hours:minutes for display, the RAE column
            // falls back to an empty number when numRAE is null, and the CASE yields 1 for read
            // and 0 for unread. The LEFT JOIN keeps reminders with no matching aparato row,
            // leaving those columns null.
            String q =
                        "SELECT recordatorio.id, recordatorio.numRec, "
                        + " strftime('%d-%m-%Y  %H:%M',recordatorio.fecha), "
                        + " recordatorio.codigoAparato, aparato.domicilioAparato, "
                        + " aparato.poblacionAparato, 'RAE: ' || ifnull(aparato.numRAE, ''), "
                        + " aparato.referenciaAparato, recordatorio.recordatorio, "
                        +  " recordatorio.prioritario, recordatorio.situacion, recordatorio.presupuesto, recordatorio.esperar, "
                        +  " recordatorio.codigoOperario,recordatorio.personaContacto, "
                        +  " recordatorio.telefonoContacto, recordatorio.pisoContacto, "
                        +  " CASE WHEN recordatorio.fechaLectura IS NULL THEN 0 ELSE 1 END, "
                        +  " recordatorio.urgente "
                        + " FROM recordatorio LEFT JOIN aparato "
                        + " ON recordatorio.codigoAparato = aparato.codigoAparato "
                        + " WHERE "
                        + " recordatorio.fechaFin is null "
                        + sPrioritario
                        + filtroStatusSQL
                        + sWhere
                        + query_solo_estado
                        + queryFiltroFechaAux
                        + sqlOrderByExtra;

            // Parameters bind by position; with neither a status nor an operator fragment the
            // array is empty.
            GenericRawResults<String[]> gr = dao.queryRaw(q, args.toArray(new String[0]));

            return gr.getResults();
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return null;
    }

    /**
     * Cuenta los recordatorios sin finalizar asignados al operario
     * @param codigoOperario
     * @return número de recordatorios
     */
    public long getAllNew(String codigoOperario, boolean prioritario) {
        // Returns a row count, or 0 with a warning on failure.
        try {
            QueryBuilder<Recordatorio,String> qb = dao.queryBuilder();
            qb.setCountOf(true);
            // This Company group counts every unfinished reminder with no operator filter, and
            // takes precedence even when prioritario is true.
            if (Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP() || Company.isHeras()) {
                qb.where().isNull("fechaFin");
            }
            else if (prioritario) {
                qb.where().eq("codigoOperarioDestino",codigoOperario).and().isNull("fechaFin").and().eq("prioritario", true);
            }
            else if(Company.isHispalis()) {
                // ORMLite combines the chained calls left to right, giving (operator matches OR
                // operator is null) AND fechaFin is null.
                qb.where().eq("codigoOperarioDestino",codigoOperario).or().isNull("codigoOperarioDestino").and()
                        .isNull("fechaFin");
            } else if (Company.isSiyr()){
                qb.where().isNull("fechaFin").and().eq("codigoTipo", "0001")
                        .and().eq("codigoOperarioDestino",codigoOperario);
            } else {
                qb.where().eq("codigoOperarioDestino",codigoOperario).and().isNull("fechaFin");
            }

            PreparedQuery<Recordatorio> pq = qb.prepare();
            return dao.countOf(pq);
        } catch (SQLException e) {
            Log.w(TAG,e);
        }
        return 0;
    }

    /**
     * Cuenta los recordatorios sin finalizar de un aparato que han sido marcados como prioritarios
     * @param codAparato aparato que se quiere comprobar
     * @return número de recordatorios prioritarios
     */
    public long getAllPrioritarios(String codAparato) {
        // Counts by device only, with no operator filter.
        try {
            QueryBuilder<Recordatorio,String> qb = dao.queryBuilder();
            qb.setCountOf(true);
            qb.where().eq("codigoAparato",codAparato).and().isNull("fechaFin").and().eq("prioritario", true);
            PreparedQuery<Recordatorio> pq = qb.prepare();
            return dao.countOf(pq);
        } catch (SQLException e) {
            Log.w(TAG,e);
        }
        return 0;
    }

    /**
     * Cuenta los recordatorios devueltos sin finalizar asignados al operario
     * @param codigoOperario
     * @return número de recordatorios
     */
    public long getAllNewDevueltos(String codigoOperario) {
        try {
            QueryBuilder<Recordatorio,String> qb = dao.queryBuilder();
            qb.setCountOf(true);
            // Under this Company check the status 'DI' condition is dropped, so the count covers
            // all open reminders of the operator.
            if (Company.isSiyr()) {
                qb.where().eq("codigoOperarioDestino",codigoOperario).and().isNull("fechaFin");
            } else {
                qb.where().eq("codigoOperarioDestino",codigoOperario).and().isNull("fechaFin").and().eq("status","DI");
            }
            PreparedQuery<Recordatorio> pq = qb.prepare();
            return dao.countOf(pq);
        } catch (SQLException e) {
            Log.w(TAG,e);
        }
        return 0;
    }

    /**
     * Recordatorios pendientes de enviar
     */
    public List<Recordatorio> getAllSendingPending() {
        // Pending means fechaTraspaso is null; the list is empty, not null, when nothing is
        // pending.
        try {
            QueryBuilder<Recordatorio,String> qb = dao.queryBuilder();
            // En Epsilon no se traspasan los recordatorios finalizados.
            if (Company.isEpsilon()) {
                qb.where().isNull("fechaTraspaso").and().isNull("fechaFin");
            } else {
                qb.where().isNull("fechaTraspaso");
            }

            PreparedQuery<Recordatorio> pq = qb.prepare();

            List<Recordatorio> recordatorios = dao.query(pq);

            // For these two Company checks materials are loaded into each reminder before
            // returning, one query per reminder.
            if ((Company.isElevamon() || Company.isDomingo()) && !recordatorios.isEmpty()) {
                RepoMateriales cm =  DataContext.getMateriales();

                for (Recordatorio r : recordatorios) {
                    r.setMateriales(cm.getByIdRecordatorio(r.getId()));
                }
            }

            return recordatorios;
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return null;
    }

    /**
     * Moves rows of this tipo from the old idRel to the new one; tipo is bound as a parameter
     * while both ids are placed in the text. Failures are only logged as warnings.
     */
    public void accept(String tipo, int idRelAnterior, int idRelNuevo) {
        try {
            dao.executeRaw("UPDATE recordatorio SET idRel = " + idRelNuevo + " WHERE tipo = ? AND idRel = " + idRelAnterior, String.valueOf(tipo));
        } catch (SQLException ex) {
            Log.w(TAG, ex);
        }
    }

    /**
     * Reopens only finished rows linked by tipo and idRel, clearing the link and fechaFin so they
     * count as active again; open rows with the same link keep it.
     */
    public void undo(String tipo, int idRel) {
        try {
            String sql = "UPDATE recordatorio SET tipo = NULL, idRel = null, fechaFin = null WHERE tipo = ? AND idRel = " + idRel + " AND fechaFin IS NOT NULL";
            dao.executeRaw(sql, String.valueOf(tipo));
        } catch (SQLException ex) {
            Log.w(TAG, ex);
        }
    }

    /**
     * Stamps fechaTraspaso with SQLite's datetime() text, which is UTC, plus a '.000000' suffix;
     * this takes the rows out of getAllSendingPending.
     */
    public void markAsSended(String tipo, int idRel) {
        try {
            String sql = "UPDATE recordatorio SET fechaTraspaso = datetime() || '.000000' WHERE tipo = ? AND idRel = " + idRel;
            dao.executeRaw(sql, String.valueOf(tipo));
        } catch (SQLException ex) {
            Log.w(TAG, ex);
        }
    }

    /**
     * Rows sharing a tipo and idRel, the same pair that accept, undo and markAsSended match on.
     */
    public List<Recordatorio> getByTipo(String tipo, int idRel) {
        try {
            QueryBuilder<Recordatorio,String> qb = dao.queryBuilder();
            qb.where().eq("tipo",tipo).and().eq("idRel", idRel);
            PreparedQuery<Recordatorio> pq = qb.prepare();
            return dao.query(pq);
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return null;
    }
}
