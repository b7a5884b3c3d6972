/*
 * Stores and queries checklist definitions (ChecklistDef) and their links to aparatos
 * (ChecklistDefAparato) through two OrmLite DAOs, and turns matching definitions into Checklist or
 * ChecklistParte entries on lubrication lines, partes and OT lines. Most lookups filter on a
 * period, ejercicio as the year and mes as the month, plus a tipo, and Company flags choose which
 * extra columns narrow the match and how rows are sorted. fill is the main entry point: it works
 * out the period, uses its tipo code to pick one of the query methods, and then either reuses
 * saved or sibling entries or builds new ones from the definitions. SQL errors are logged and
 * turned into 0, -1, null or empty results rather than thrown.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.Aparato;
import com.dorderel.models.Checklist;
import com.dorderel.models.ChecklistDef;
import com.dorderel.models.ChecklistDefAparato;
import com.dorderel.models.ChecklistParte;
import com.dorderel.models.Engrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.LineaOT;
import com.dorderel.models.Parte;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

public class RepoChecklistDef {
    private static final String TAG = "RepoChecklistDefs";
    /**
     * DAO for the definition table, keyed by String, so numeric ids are passed as text (see
     * getById).
     */
    Dao<ChecklistDef,String> checklistDefDao;
    /**
     * DAO for the link rows that tie a definition, through checklistDef_id, to a codigoAparato or
     * a revision tipo.
     */
    Dao<ChecklistDefAparato,String> checklistDefAparatoDao;


    /**
     * If either DAO lookup throws, the error is only logged and that field stays null.
     */
    public RepoChecklistDef(DatabaseHelper helper) {
        try {
            checklistDefDao = helper.getChecklistDefDao();
            checklistDefAparatoDao = helper.getChecklistDefAparatoDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Inserts a new row and returns the DAO's row count, or 0 after logging an SQLException.
     */
    public int create(ChecklistDef checklistDef) {
        try {
            return checklistDefDao.create(checklistDef);
        } catch (SQLException e) {
           Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * createOrUpdate inserts when no row has this id and updates otherwise; the result is the
     * number of rows changed, or 0 on error.
     */
    public int update(ChecklistDef checklistDef) {
        try {
            return  checklistDefDao.createOrUpdate(checklistDef).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int update(ChecklistDefAparato checklistDefAparato) {
        try {
            return  checklistDefAparatoDao.createOrUpdate(checklistDefAparato).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Calls update once per element and returns the collection's size whatever each update
     * returned, so 3 elements give 3 even if one of them failed; null gives 0.
     */
    public int update(Collection<ChecklistDef> collection){
        if (collection == null) return  0;
        for (ChecklistDef b : collection) {
            update(b);
        }
        return collection.size();
    }

    /**
     * Link rows are deleted before the definition itself, so no ChecklistDefAparato row is left
     * pointing at a removed checklistDef_id.
     */
    public int delete(ChecklistDef checklistDef) {
        try {
            checklistDefDao.executeRaw("DELETE FROM checklistDefAparato WHERE checklistDef_id = " + checklistDef.getId() );
            return  checklistDefDao.delete(checklistDef);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Deletes every definition for the current calendar month, together with its link rows.
     */
    public void deleteAllCurrentPeriod() {
        try {
            // Calendar.MONTH is zero-based, so +1 below turns March (2) into mes 3.
            Calendar now = Calendar.getInstance();

            DeleteBuilder<ChecklistDefAparato, String> deleteAparatos = checklistDefAparatoDao.deleteBuilder();
            QueryBuilder<ChecklistDef, String> idsPeriodo = checklistDefDao.queryBuilder();

            idsPeriodo.selectColumns("id");
            idsPeriodo.where().eq("ejercicio", now.get(Calendar.YEAR)).and().eq("mes", now.get(Calendar.MONTH) + 1);

            // The link delete selects its targets through a subquery on the period's definition
            // ids, so it has to run while those definitions still exist; reversing the two deletes
            // would empty the subquery and leave the links behind.
            deleteAparatos.where().in("checklistDef_id", idsPeriodo);
            checklistDefAparatoDao.delete(deleteAparatos.prepare());

            DeleteBuilder<ChecklistDef, String> queryBuilder = checklistDefDao.deleteBuilder();
            queryBuilder.where().eq("ejercicio", now.get(Calendar.YEAR)).and().eq("mes", now.get(Calendar.MONTH) + 1);

            checklistDefDao.delete(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }


    /**
     * Same two-step delete as deleteAllCurrentPeriod, but for a given year and a one-based month.
     */
    public void deleteAllPeriod(int year,int month){
        try {
            DeleteBuilder<ChecklistDefAparato, String> deleteAparatos = checklistDefAparatoDao.deleteBuilder();
            QueryBuilder<ChecklistDef, String> idsPeriodo = checklistDefDao.queryBuilder();

            idsPeriodo.selectColumns("id");
            idsPeriodo.where().eq("ejercicio", year).and().eq("mes", month);

            deleteAparatos.where().in("checklistDef_id", idsPeriodo);
            checklistDefAparatoDao.delete(deleteAparatos.prepare());

            DeleteBuilder<ChecklistDef, String> queryBuilder = checklistDefDao.deleteBuilder();
            queryBuilder.where().eq("ejercicio", year).and().eq("mes", month);

            checklistDefDao.delete(queryBuilder.prepare());


        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Maps an OT type to a revision tipo: "REP" to "0005", "MON" to "0006", and anything else to
     * the empty string, which only matches rows whose tipo is empty. Only rows with modelo "OT"
     * are returned, ordered by numLinea; null comes back on an SQL error.
     */
    public List<ChecklistDef> getAllByTipoOt(String tipo) {
        final String tipoRevision = tipo.equals("REP") ? "0005" :  tipo.equals("MON") ? "0006" : "";
        try {
            QueryBuilder<ChecklistDef,String> queryBuilder = checklistDefDao.queryBuilder();
            queryBuilder.where().eq("tipo", tipoRevision).and().eq("modelo", "OT");
            queryBuilder.orderBy("numLinea",true);
            PreparedQuery<ChecklistDef> preparedQuery = queryBuilder.prepare();
            return checklistDefDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Builds a single WHERE clause chosen by Company flags; exactly one branch of the if/else
     * chain below adds it. The parameter tipoOpEspecialCabina is read as a cabin location (Soren,
     * Asvall), an operation module or a visit code, depending on the branch. Returns null on an
     * SQL error.
     */
    public List<ChecklistDef> getAllByPeriod(String tipo,final int year,int month,final String codigoZona,final String tipoOpEspecialCabina,final String codigoAparato) {
        try {
            QueryBuilder<ChecklistDef,String> queryBuilder = checklistDefDao.queryBuilder();
            // A null tipo becomes "E" for every company except ElcanLasso, where it stays null so
            // the ElcanLasso branch below can drop the tipo filter.
            final String _tipo  = (tipo == null && !Company.isElcanLasso()) ? "E" : tipo;



            // For Epsilon the clause is built here, before month can be overridden: year, month
            // and tipo equal to _tipo or "I".
            if (Company.isEpsilon()){
                Where<ChecklistDef,String> expr = queryBuilder.where();
                expr.and(expr.eq("ejercicio", year),
                        expr.eq("mes", month),
                        expr.or(expr.eq("tipo", _tipo),expr.eq("tipo", "I"))
                );
            }

            // These companies ignore the month passed in and use the current calendar month
            // instead, e.g. month 3 becomes 7 in July; year is kept as passed.
            if (Company.isPadilla() || Company.isKarbar() || Company.isReincar() ){
                month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            }

            if (Company.isEpsilon()) {
                // Epsilon's clause is already built above.
            } else if (Company.isMecano()) {
                // In OrmLite each eq/isNull/or call pushes a clause, and the enclosing and(...)
                // pops them, so the nesting reads as year AND month AND tipo AND (zona "0000" OR
                // zona null OR zona equal to the aparato's).
                Where<ChecklistDef, String> expr = queryBuilder.where();
                expr.and(
                        expr.eq("ejercicio", year),
                        expr.eq("mes", month),
                        expr.eq("tipo", _tipo),
                        expr.or(
                                expr.eq("codigoZona","0000"),
                                expr.isNull("codigoZona"),
                                expr.eq("codigoZona", codigoZona)));
            } else if (Company.isCamprubi()) {
                // Camprubi picks one of four filters from the aparato's two special-operation
                // flags: with both set, opEspecial is not filtered; with only Pue set, opEspecial
                // may be null or "P"; with only Tel set, null or "T"; with neither, only null.
                Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
                if (aparato.isOpEspecialPue() && aparato.isOpEspecialTel()) {
                    queryBuilder.where().eq("ejercicio", year).and().eq("mes", month)
                            .and().eq("tipo", _tipo);
                } else if (aparato.isOpEspecialPue() && !aparato.isOpEspecialTel()) {
                    Where<ChecklistDef, String> expr = queryBuilder.where();
                    expr.or(expr.and(expr.eq("ejercicio", year), expr.eq("mes", month) , expr.eq("tipo", _tipo),expr.isNull("opEspecial")),
                            expr.and(expr.eq("ejercicio", year),expr.eq("mes", month)  ,expr.eq("tipo", _tipo),expr.eq("opEspecial", "P")));
                } else if (!aparato.isOpEspecialPue() && aparato.isOpEspecialTel()) {
                    Where<ChecklistDef, String> expr = queryBuilder.where();
                    expr.or(expr.and(expr.eq("ejercicio", year) , expr.eq("mes", month) , expr.eq("tipo", _tipo),expr.isNull("opEspecial")),
                            expr.and(expr.eq("ejercicio", year) ,expr.eq("mes", month)   , expr.eq("tipo", _tipo),expr.eq("opEspecial", "T")));
                } else {
                    queryBuilder.where().eq("ejercicio", year).and().eq("mes", month)
                            .and().eq("tipo", _tipo).and()
                            .isNull("opEspecial");
                }
            } else if (Company.isSoren()) {
                // Soren ignores year and month entirely and matches tipo plus ubicacion, with a
                // null location compared as the empty string.
                queryBuilder.where().eq("tipo", _tipo).and().eq("ubicacion",tipoOpEspecialCabina == null ? "" : tipoOpEspecialCabina);
            }
            else if (Company.isAmsa()) {
                // Amsa keeps generic definitions with no codigoAparato and adds the ones bound to
                // this aparato's code.
                Where<ChecklistDef, String> expr = queryBuilder.where();
                expr.or(expr.and(expr.eq("ejercicio", year),expr.eq("mes", month), expr.eq("tipo", _tipo),expr.isNull("codigoAparato")),
                        expr.and(expr.eq("ejercicio", year),expr.eq("mes", month) ,expr.eq("tipo", _tipo),expr.eq("codigoAparato",codigoAparato)));
            } else if (Company.isAsvall() && StringUtils.isEquals(_tipo, "P") && !StringUtils.isEmpty(tipoOpEspecialCabina)) {
                // Rows with ubicacion "TODAS" match alongside the cabin location, within the same
                // year, month and tipo.
                Where<ChecklistDef, String> expr = queryBuilder.where();
                expr.and(expr.eq("ejercicio", year), expr.eq("mes", month), expr.eq("tipo", _tipo),
                        expr.or(expr.eq("ubicacion",tipoOpEspecialCabina), expr.eq("ubicacion","TODAS")));
            }
            else if (Company.isElcanLasso() && _tipo == null ){
                // Reached only when ElcanLasso was called with a null tipo, so every tipo in the
                // period matches; ElcanLasso with a tipo falls through to the later branches.
                queryBuilder.where().eq("ejercicio", year).and().eq("mes", month);
            }
            else if (Company.isIntegramatic()){
                // Integramatic filters on year and tipo only, so definitions from any month of the
                // year match.
                queryBuilder.where().eq("ejercicio", year).and().eq("tipo", _tipo);
            }
            else if(Company.hasChecklistITC()) {
                // The visit code comes from tipoOpEspecialCabina; for Ersce an empty one falls
                // back to the aparato's own codigoVisita.
                String codigoVisita = StringUtils.isEmpty(tipoOpEspecialCabina) ? "" : tipoOpEspecialCabina;
                if (StringUtils.isEmpty(codigoVisita) && Company.isErsce()) {
                    codigoVisita = DataContext.getAparatos().getByCodigoAparato(codigoAparato).getCodigoVisita();
                }
                queryBuilder.where().eq("ejercicio", year).and().eq("mes", month).and().eq("tipo", _tipo).and().eq("codigoVisita",codigoVisita);
            }
            else {
                queryBuilder.where().eq("ejercicio", year).and().eq("mes", month)
                        .and().eq("tipo", _tipo);
            }
            // Sort order: ElcanLasso and JaDelCampo put tipo in descending order and then
            // numLinea, the listed companies group by ubicacion and then numLinea, and all others
            // sort by numLinea ascending.
            if (Company.isElcanLasso() || Company.isJaDelCampo()) {
                queryBuilder.orderByRaw("tipo desc, numLinea ") ;
            } else if (Company.isEnier() || Company.isYelamos() || Company.isSiyr() || Company.isHerclem()) {
                queryBuilder.orderByRaw("ubicacion, numLinea");
            } else {
                queryBuilder.orderBy("numLinea", true);
            }
            PreparedQuery<ChecklistDef> preparedQuery = queryBuilder.prepare();
            return checklistDefDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Every definition row regardless of period; null on an SQL error.
     */
    public List<ChecklistDef> getAll() {
        try {
            return checklistDefDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<ChecklistDef> getAllByPeriod(String tipo,String modelo,int year,int month) {
        try {
            QueryBuilder<ChecklistDef,String> queryBuilder = checklistDefDao.queryBuilder();
            tipo  = tipo == null ? "E" : tipo;
            Where<ChecklistDef,String> expr = queryBuilder.where();
            if ( modelo != null ){
                expr.and(expr.eq("ejercicio", year),
                        expr.eq("mes", month),
                        expr.or(expr.eq("tipo", tipo),expr.eq("tipo", "I")),
                        expr.eq("modelo",modelo)
                );
            }else{
                expr.and(expr.eq("ejercicio", year),
                        expr.eq("mes", month),
                        expr.or(expr.eq("tipo", tipo),expr.eq("tipo", "I")),
                        expr.isNull("modelo")
                );
            }
            queryBuilder.orderBy("numLinea",true);
            PreparedQuery<ChecklistDef> preparedQuery = queryBuilder.prepare();
            return checklistDefDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Exact match on all four values, with null tipo or modelo turned into the empty string; an
     * SQL NULL never equals "", so rows with NULL columns don't match.
     */
    public List<ChecklistDef> getAllByTipoModeloPeriod(String tipo,String modelo,int year,int month) {
        try {
            QueryBuilder<ChecklistDef,String> queryBuilder = checklistDefDao.queryBuilder();
            tipo  = tipo == null ? "" : tipo;
            modelo  = modelo == null ? "" : modelo;
            Where<ChecklistDef,String> expr = queryBuilder.where();
            expr.and(expr.eq("ejercicio", year),
                    expr.eq("mes", month),
                    expr.eq("tipo", tipo),
                    expr.eq("modelo",modelo));
                    queryBuilder.orderBy("numLinea",true);
            PreparedQuery<ChecklistDef> preparedQuery = queryBuilder.prepare();
            return checklistDefDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }


    /**
     * Returns the period's definitions that apply to one aparato: those linked to its
     * codigoAparato, plus those linked to its revision tipo whose descriptor columns pass
     * addFilter against the aparato's values. A null aparato gives an empty list, not null.
     */
    public List<ChecklistDef> getAllByPeriod(Aparato aparato,final int year,final int month) {
        try {
            if (aparato == null) return new ArrayList<>();

            // Join de checklistDef_aparato para obtener checklistDef_id
            QueryBuilder<ChecklistDefAparato,String> queryBuilder = checklistDefAparatoDao.queryBuilder();
            queryBuilder.selectColumns("checklistDef_id");
            queryBuilder.where().eq("codigoAparato",aparato.getCodigoAparato());

            // Link rows whose tipo equals the aparato's codigoRevision, or "*" when that is null.
            QueryBuilder<ChecklistDefAparato,String> queryBuilder2 = checklistDefAparatoDao.queryBuilder();
            queryBuilder2.selectColumns("checklistDef_id");
            queryBuilder2.where().eq("tipo",aparato.getCodigoRevision() != null ? aparato.getCodigoRevision() : "*");

            QueryBuilder<ChecklistDef,String> queryBuilderDef = checklistDefDao.queryBuilder();

            Where<ChecklistDef,String> whereInDef = queryBuilderDef.where();
            // Nested eq/in/addFilter calls push clauses that each enclosing and/or pops, so the
            // tree is year AND month AND (linked by code OR (linked by revision AND every
            // descriptor filter)).
            if(!Company.isCamprubi()) {
                whereInDef.and(
                        whereInDef.eq("ejercicio", year),
                        whereInDef.eq("mes", month),
                        whereInDef.or(
                                whereInDef.in("id", queryBuilder),
                                whereInDef.and(
                                        whereInDef.in("id", queryBuilder2),
                                        addFilter(whereInDef, "tipo", aparato.getTipoAparato()),
                                        addFilter(whereInDef, "tipoTelefono", aparato.getTipoTelefono()),
                                        addFilter(whereInDef, "tipoParacaidas", aparato.getTipoParacaidas()),
                                        addFilter(whereInDef, "tipoSalaMaquinas", aparato.getTipoSalaMaquinas()),
                                        addFilter(whereInDef, "situacionSalaMaquinas", aparato.getSituacionSalaMaquinas()),
                                        addFilter(whereInDef, "grupoTractor", aparato.getGrupoTractor()),
                                        addFilter(whereInDef, "guiasCabina", aparato.getGuiasCabina()),
                                        addFilter(whereInDef, "tipoSuspension", aparato.getTipoSuspension()),
                                        addFilter(whereInDef, "guiasContrapeso", aparato.getGuiasContrapeso()),
                                        addFilter(whereInDef, "ubicacionContrapeso", aparato.getUbicacionContrapeso()),
                                        addFilter(whereInDef, "codigoZona", aparato.getTipoEngrasePoleas()),
                                        addFilter(whereInDef, "limiteCabina", aparato.getLimiteCabina())

                                )
                        )
                );
            }
            else {
                // Camprubi builds the same tree in named parts, but also requires modelo "0" and
                // matches tipoPlanning against the aparato's plantillaId.
                Where<ChecklistDef,String> lhsExprDef = whereInDef.eq("ejercicio", year);
                Where<ChecklistDef,String> mhsExprDef = whereInDef.eq("mes", month);
                Where<ChecklistDef,String> rhsExprDef = whereInDef.or(
                        whereInDef.in("id", queryBuilder),
                        whereInDef.and(whereInDef.in("id", queryBuilder2),
                                whereInDef.eq("modelo", "0"),
                                addFilter(whereInDef, "tipo", aparato.getTipoAparato()),
                                addFilter(whereInDef, "tipoTelefono", aparato.getTipoTelefono()),
                                addFilter(whereInDef, "tipoParacaidas", aparato.getTipoParacaidas()),
                                addFilter(whereInDef, "tipoSalaMaquinas", aparato.getTipoSalaMaquinas()),
                                addFilter(whereInDef, "situacionSalaMaquinas", aparato.getSituacionSalaMaquinas()),
                                addFilter(whereInDef, "grupoTractor", aparato.getGrupoTractor()),
                                addFilter(whereInDef, "guiasCabina", aparato.getGuiasCabina()),
                                addFilter(whereInDef, "tipoSuspension", aparato.getTipoSuspension()),
                                addFilter(whereInDef, "guiasContrapeso", aparato.getGuiasContrapeso()),
                                addFilter(whereInDef, "ubicacionContrapeso", aparato.getUbicacionContrapeso()),
                                addFilter(whereInDef, "codigoZona", aparato.getTipoEngrasePoleas()),
                                addFilter(whereInDef, "limiteCabina", aparato.getLimiteCabina()),
                                addFilter(whereInDef, "tipoPlanning", aparato.getPlantillaId())));
                whereInDef.and(lhsExprDef,mhsExprDef,rhsExprDef);
            }

            queryBuilderDef.orderBy("numLinea",true);
            PreparedQuery<ChecklistDef> preparedQuery = queryBuilderDef.prepare();
            return checklistDefDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * With a null value the column must be NULL; otherwise NULL or equal both pass. Example:
     * tipoTelefono "GSM" yields (tipoTelefono IS NULL OR tipoTelefono = 'GSM'), so generic
     * definitions still apply.
     */
    private Where<ChecklistDef, String> addFilter(Where<ChecklistDef, String> expr, String col,String value) throws SQLException {
        if (value == null) {
            return expr.isNull(col);
        } else {
            return expr.or(expr.isNull(col), expr.eq(col, value));
        }
    }

    /**
     * All definitions of one period, ordered by numLinea; null on an SQL error.
     */
    public List<ChecklistDef> getAllByPeriod(final int year,int month) {
        try {
            QueryBuilder<ChecklistDef,String> queryBuilder = checklistDefDao.queryBuilder();
            queryBuilder.where().eq("ejercicio", year)
                    .and().eq("mes", month );
            queryBuilder.orderBy("numLinea",true);
            PreparedQuery<ChecklistDef> preparedQuery = queryBuilder.prepare();
            return checklistDefDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Fills engrase's checklist for the period. The tipo code selects the query: 0 the
     * company-specific one (not for Pulse), 1 tipo plus modelo, 2 the aparato-link one, 3 by
     * revision (always for Pulse when orden is set), 4 the whole period, 5 exact tipo and modelo.
     * engrase must be non-null, and when aparato is null orden must be non-null.
     */
    public void fill(Aparato aparato,
                     LineaEngrase engrase, Engrase orden,
                     int tipo,
                     String modelo) {

        // When the order says to skip the checklist, nothing is loaded or built at all.
        boolean omitirChecklist = orden != null && orden.isOmitirChecklist();
        String tipoIn = null;
        String modeloAparato = null;
        String codigoZona = null;
        String codigoAparato = null;
        int ejercicio;
        int month;
        String modulo = null;

        if ( aparato != null) {
            tipoIn = aparato.getTipoAparato();
            // For these companies only the first four characters of the aparato type are used as
            // tipo, so that type needs at least four characters.
            if ( (Company.isAPM() || Company.isOndo() || Company.isOmegaCanarias()) && !StringUtils.isEmpty(aparato.getTipoAparato())) tipoIn = tipoIn.substring(0, 4);
            modeloAparato = aparato.getModelo();
            codigoZona = aparato.getCodigoZona();
            codigoAparato = aparato.getCodigoAparato();
        } else {
            tipoIn = orden.getTipoAparato();
            codigoAparato = orden.getCodigoAparato();
        }


        if (!omitirChecklist) {
            // The period comes from the order, except when there is no order or tipo is 5; then
            // the line's start date gives it, e.g. a start in March 2024 gives 2024 and 3.
            if (orden != null && tipo != 5) {
                modulo = orden.getModulo();
                ejercicio = orden.getEjercicio();
                month = orden.getMes();
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(engrase.getFechaInicio());
                ejercicio = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
            }

            if (Company.isPrincipat() && orden != null && orden.getTipoVisita() != null) {
                // Principat reads the month from the order's visit type, which must parse as an
                // integer.
                month = Integer.parseInt(orden.getTipoVisita());
            }
            else if( (Company.isAlapont() || Company.isDomoElevacion()) && orden != null) {
                // Alapont and DomoElevacion use the revision number as the month; 0 becomes 1 and
                // is written back to the order.
                month = orden.getNumRevision();
                if (month == 0){
                    month = 1;
                    orden.setNumRevision(month);
                }
            }

            // These companies keep a single set of definitions under month 1.
            if (Company.isAisdel()  || Company.isBaseAisdel() || Company.isCCMedico() ) month = 1;

            List<ChecklistDef> items = null;
            if (tipo == 0 && !Company.isPulse()) {
                if (Company.isAsvall() && !StringUtils.isEmpty(tipoIn) && StringUtils.isEquals(tipoIn,"P") && aparato != null) {
                    modulo = aparato.getTipoEngraseCabina();
                }
                else {
                    // ABA queries with the aparato's revision code in place of its type.
                    tipoIn  = Company.isABA() && aparato != null ? aparato.getCodigoRevision() : tipoIn;
                }
                items = getAllByPeriod(tipoIn, ejercicio, month, codigoZona,modulo,codigoAparato);
            } else if (tipo == 1) {
                items = getAllByPeriod(tipoIn, modeloAparato, ejercicio, month);
            }
            else if (tipo == 2) {
                items = getAllByPeriod(aparato, ejercicio, month);
            } else if (orden != null && (tipo == 3 || Company.isPulse())) {
                // The order's revision code wins, with the aparato's as fallback; the module is
                // the order's visit code for ITC companies, otherwise the aparato's when still
                // null, and Excel falls back to the order's again when empty.
                String revision = orden.getCodigoRevision();
                if(StringUtils.isEmpty(revision) && aparato != null){
                    revision = aparato.getCodigoRevision();
                }
                if(Company.hasChecklistITC()){
                    modulo = orden.getCodigoVisita();
                }
                if (modulo == null && aparato != null) {
                    modulo = aparato.getCodigoVisita();
                }
                if (Company.isExcel() && StringUtils.isEmpty(modulo)) {
                    modulo = orden.getCodigoVisita();
                }
                items = getAllByPeriod(revision, ejercicio, month, codigoZona, modulo,codigoAparato);
            } else if (tipo == 4) {
                items = getAllByPeriod( ejercicio, month);
            }
            else if (tipo == 5) {
               // fill's modelo argument is passed as tipo and the aparato's modelo as modelo.
               items = getAllByTipoModeloPeriod(  modelo,modeloAparato,ejercicio, month);
            }
            // A line without a loaded checklist first takes its saved entries; when it has none,
            // it copies the entries of the first other line of the same engrase that has any, and
            // the break stops at that first sibling.
            if (engrase.getChecklist() == null) {
                List<Checklist> checklist = DataContext.getChecklist().getByIdLineaEngrase(engrase.getId());
                if (checklist.isEmpty()) {
                    // copiar las de la primera otra línea del mismo engrase que tenga checklist
                    List<LineaEngrase> lineaEngrases = DataContext.getEngrases().getLineasByIdEngrase(engrase.getEngrase().getId());
                    for (LineaEngrase l : lineaEngrases) {
                        if (l.getId() != engrase.getId()) {
                            List<Checklist> list = DataContext.getChecklist().getByIdLineaEngrase(l.getId());
                            if (!list.isEmpty()) {
                                for (Checklist c : list) {
                                    // Copies keep the checked state and definition link but point
                                    // at this line; ubicacion is taken from the definition, not
                                    // from the copied entry.
                                    Checklist checklitEnginer = new Checklist();
                                    checklitEnginer.setDescripcion(c.getDescripcion());
                                    checklitEnginer.setEngrase(engrase);
                                    checklitEnginer.setChecked(c.isChecked());
                                    checklitEnginer.setChecklistDef(c.getChecklistDef());
                                    checklitEnginer.setIdDorderel(c.getIdDorderel());
                                    if (c.getChecklistDef() != null) {
                                        checklitEnginer.setUbicacion(c.getChecklistDef().getUbicacion());
                                    }
                                    checklist.add(checklitEnginer);
                                }
                                break;
                            }

                        }
                    }
                }
                engrase.setChecklist(checklist);
            }


            List<Checklist> currentCheckList = engrase.getChecklist();
            // New entries are built from definitions only when neither saved nor copied entries
            // exist, so existing answers are never overwritten.
            if (currentCheckList.isEmpty()) {
                if (items != null) {
                    for (ChecklistDef i : items) {

                        boolean skipItem = false;
                        // SigmaLift skips definitions with modelo "OPC" when the line's libre1 is
                        // "Opzionale".
                        if (Company.isSigmaLift() && StringUtils.isEquals(engrase.getLibre1(),"Opzionale") && StringUtils.isEquals(i.getModelo(),"OPC")) skipItem  = true;
                        if (!skipItem) {
                            Checklist checklist = new Checklist();
                            checklist.setDescripcion(i.getDescripcion());
                            checklist.setEngrase(engrase);
                            checklist.setChecklistDef(i);
                            checklist.setUbicacion(i.getUbicacion());
                            checklist.setIdDorderel(i.getIdDorderel());
                            // These companies start each entry as checked, and marked correct
                            // except for Bosa and BosaWB.
                            if (Company.isMar() || Company.isBosa() || Company.isBosaWB()  || Company.isAsmon()) {
                                checklist.setChecked(true);
                                checklist.setCorrecto(!Company.isBosa() && !Company.isBosaWB());
                            }
                            if (Company.isJaDelCampo()) {
                                checklist.setSubUbicacion(i.getUbicacionContrapeso());
                            }
                            if (Company.isCidesur()) {
                                checklist.setRevision(2);
                            }
                            currentCheckList.add(checklist);
                        }
                    }
                }
                // Juber appends its fixed extra items after the definitions, and only when there
                // is an aparato.
                if (Company.isJuber()) {
                     if (aparato != null) {
                        addChecklistJuber(currentCheckList,aparato,engrase);
                    }
                }
            } else if (Company.isBeltran()) {
                for (Checklist i : currentCheckList) {
                    ChecklistDef def = getById(i.getChecklistDef().getId());
                    i.setDescripcion(def.getDescripcion());
                    i.setEngrase(engrase);
                    i.setChecklistDef(def);
                }
            }
        }
    }

    /**
     * Adds unchecked entries with fixed labels, each driven by a flag or "S" value on the aparato;
     * entries have no definition link.
     */
    private void addChecklistJuber(List<Checklist> list,Aparato aparato,LineaEngrase engrase){
        Consumer<String> addChkList = i -> {
            Checklist checklist = new Checklist();
            checklist.setDescripcion(i);
            checklist.setEngrase(engrase);
            checklist.setChecked(false);
            list.add(checklist);

        };
        if (!StringUtils.isEmpty(aparato.getTipoEngraseContrapesos()) && StringUtils.isEquals(aparato.getTipoEngraseContrapesos(),"S"))
            addChkList.accept("Alumbrado");
        if (!StringUtils.isEmpty(aparato.getTipoEngraseCabina()) && StringUtils.isEquals(aparato.getTipoEngraseCabina(),"S"))
            addChkList.accept("Puertas");
        if (aparato.isBoteGrasaEnCM())addChkList.accept("Ventilación");
        if (aparato.isAtencionPreferente())addChkList.accept("Extintores");
        if (aparato.isTecalamin())addChkList.accept("Bomba de achique");

    }



    /**
     * Builds a parte's checklist from the company-specific period query, using the parte's start
     * date (or now) and the aparato's type, with no zone, module or aparato code.
     */
    public void fillEnParte(Aparato aparato,
                            Parte parte) {
        String modulo = null;

        Calendar calendar = Calendar.getInstance();
        if (parte.getFechaInicio() != null) {
            calendar.setTime(parte.getFechaInicio());
        } else {
            calendar.setTime(new Date());
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        String tipo = null;
        if (aparato != null) {
            tipo = aparato.getTipoAparato();

        }
        String zona = null;
        List<ChecklistDef> items = getAllByPeriod(tipo, year, month, zona, modulo, null);
        // A parte without a loaded checklist gets its saved entries by parte id, and that list is
        // stored on the parte.
        if (parte.getChecklist() == null) {
            List<ChecklistParte> checklisParte = DataContext.getChecklist().getByIdParte(parte.getId());
            if (checklisParte.isEmpty()) {
                for (ChecklistParte c : checklisParte) {
                    ChecklistParte checklitParte = new ChecklistParte();
                    checklitParte.setDescripcion(c.getDescripcion());
                    checklitParte.setParteId(parte.getId());
                    checklitParte.setChecked(c.isChecked());
                    checklitParte.setChecklistDef(c.getChecklistDef());
                    if (c.getChecklistDef() != null) {
                        checklitParte.setUbicacion(c.getChecklistDef().getUbicacion());
                    }
                    checklisParte.add(checklitParte);
                }
            }
            parte.setChecklist(checklisParte);
        }
        List<ChecklistParte> checklist = parte.getChecklist();
        // Entries are built from definitions only when the parte ends up with none.
        if (checklist.isEmpty()) {
            for (ChecklistDef i : items) {
                ChecklistParte checklistParte = new ChecklistParte();
                checklistParte.setDescripcion(i.getDescripcion());
                checklistParte.setParteId(parte.getId());
                checklistParte.setChecklistDef(i);
                checklistParte.setUbicacion(i.getUbicacion());
                checklist.add(checklistParte);
            }
        }

    }


    /**
     * Returns ubi first when given, then each distinct non-null ubicacion of the date's period in
     * alphabetical order; ubi is not removed from the query results, so it can appear twice.
     */
    public List<String> getUbicaciones(Date date,final String ubi,String tipo,boolean ignoreTipo){
        List<String> ubicaciones = new ArrayList<>();
        if (ubi != null) {
            ubicaciones.add(ubi);
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int ejercicio = calendar.get(Calendar.YEAR);
            int mes = calendar.get(Calendar.MONTH) + 1;
            if (Company.isAisdel()  || Company.isBaseAisdel()) mes = 1;
             // Year and month are ints and are concatenated straight into the SQL; the string tipo
             // is bound through a ? placeholder instead.
             String sql = " SELECT ubicacion " +
                    " FROM checklistdef " +
                    " WHERE ejercicio =  " + ejercicio +
                    " AND mes = " +  mes +
                    " AND ubicacion IS NOT NULL ";

            List<String> args = new ArrayList<>();
            if ( tipo != null && !ignoreTipo ){
                sql  += " AND tipo = ? ";
                args.add(tipo);
            }

            sql += " GROUP BY ubicacion " +
                    " ORDER BY ubicacion" ;
            // Each raw row is a String array holding the single selected column.
            GenericRawResults<String[]> ubiGroup  = checklistDefDao.queryRaw(sql, args.toArray(new String[0]));
             for (String[] a : ubiGroup){
                ubicaciones.add(a[0]);
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return ubicaciones;
    }

    /**
     * Same pattern as getUbicaciones over ubicacionContrapeso, optionally narrowed to one tipo and
     * ubicacion.
     */
    public List<String> getSubUbicaciones(Date date,final String subUbi,String tipo,boolean ignoreTipo,String ubicacion){

        List<String> subUbicaciones = new ArrayList<>();
        if (subUbi != null) {
            subUbicaciones.add(subUbi);
        }

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int ejercicio = calendar.get(Calendar.YEAR);
            int mes = calendar.get(Calendar.MONTH) + 1;
            if (Company.isAisdel()  || Company.isBaseAisdel()) mes = 1;
            String sql = " SELECT ubicacionContrapeso " +
                    " FROM checklistdef " +
                    " WHERE ejercicio =  " + ejercicio +
                    " AND mes = " +  mes +
                    " AND ubicacionContrapeso IS NOT NULL ";

            List<String> args = new ArrayList<>();
            // ignoreTipo descarta tanto el filtro de tipo como el de ubicación
            if (!ignoreTipo) {
                if ( tipo != null  ){
                    sql  += " AND tipo = ? ";
                    args.add(tipo);
                }

                if ( ubicacion != null  ){
                    sql  += " AND ubicacion = ? ";
                    args.add(ubicacion);
                }
            }

            sql += " GROUP BY ubicacionContrapeso " +
                    " ORDER BY ubicacionContrapeso" ;
            GenericRawResults<String[]> uContrGroup  = checklistDefDao.queryRaw(sql, args.toArray(new String[0]));
            for (String[] a : uContrGroup){
                subUbicaciones.add(a[0]);
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return subUbicaciones;

    }

    /**
     * Lists descriptions for one ubicacion and tipo in the date's period, bound as placeholders;
     * with no GROUP BY, repeated descriptions all appear.
     */
    public List<String> getDescipcionUbicaciones(Date date,String tipo,String ubicacion){
        List<String> descripcionUbicaciones = new ArrayList<>();
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int ejercicio = calendar.get(Calendar.YEAR);
            int mes = calendar.get(Calendar.MONTH) + 1;
            if (Company.isAisdel()  || Company.isBaseAisdel()) mes = 1;
            String sql = " SELECT descripcion " +
                    " FROM checklistdef " +
                    " WHERE ejercicio =  " + ejercicio +
                    " AND mes = " +  mes +
                    "  AND ubicacion = ?" +
                    " AND tipo = ?";

            GenericRawResults<String[]> ubiDescipcionUbi  = checklistDefDao.queryRaw(sql, ubicacion, tipo);
            for (String[] a : ubiDescipcionUbi){
                descripcionUbicaciones.add(a[0]);
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return descripcionUbicaciones;
    }


    /**
     * Returns the number of definitions in the month of the date, or of today when date is null; 0
     * means none and -1 means the count failed.
     */
    public long hasInPeriod(Date date) {
        try {
            Calendar calendar = Calendar.getInstance();
            if ( date != null){
                calendar.setTime(date);
            }
            QueryBuilder<ChecklistDef, String> queryBuilder = checklistDefDao.queryBuilder();
            queryBuilder.where().eq("ejercicio", calendar.get(Calendar.YEAR)).and().eq("mes", calendar.get(Calendar.MONTH) + 1);
            queryBuilder.setCountOf(true);
            PreparedQuery<ChecklistDef> preparedQuery = queryBuilder.prepare();
            return checklistDefDao.countOf(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return -1;
    }

    /**
     * Each distinct non-null tipo present in the current calendar month; empty on an SQL error.
     */
    public List<String> getTipos() {
        List<String> tipos = new ArrayList<>();
        try {
            Calendar calendar = Calendar.getInstance();
            int ejercicio = calendar.get(Calendar.YEAR);
            int mes = calendar.get(Calendar.MONTH) + 1;
            String sql = " SELECT tipo " +
                    " FROM checklistDef " +
                    " WHERE ejercicio =  " + ejercicio +
                    " AND mes = " +  mes +
                    " AND tipo IS NOT NULL " +
                    " GROUP BY tipo " +
                    " ORDER BY ubicacion" ;

            GenericRawResults<String[]> grupos  = checklistDefDao.queryRaw(sql);
            for (String[] a : grupos){
                tipos.add(a[0]);
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return tipos;
    }


    /**
     * The id is turned into a String because the DAO key type is String, so id must not be null;
     * null comes back when no row matches or on error.
     */
    public ChecklistDef getById(Integer id) {
        try {
            return checklistDefDao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Appends one Checklist per definition of the revision tipo to the OT line's list, creating
     * the list when null; entries are added, not replaced, so a second call adds them again.
     */
    public void fillPorTipoRevisionOT(LineaOT lineaOT, String tipoRevision){
        List<ChecklistDef> definiciones = getByTipoRevisionOT(tipoRevision);

        if (lineaOT.getChecklistMto() == null) {
            lineaOT.setChecklistMto(new ArrayList<>());
        }
        for (ChecklistDef checklistDef : definiciones) {
            Checklist checklist = Checklist.mapFromChecklistDef(checklistDef);
            checklist.setLineaOT(lineaOT);
            lineaOT.getChecklistMto().add(checklist);
        }
    }

    /**
     * Revision definitions are the ones stored with mes "0"; unlike the other queries this one
     * returns an empty list on error, so callers can iterate without a null check.
     */
    private List<ChecklistDef> getByTipoRevisionOT(final String tipo) {
        QueryBuilder<ChecklistDef, String> queryBuilder = checklistDefDao.queryBuilder();

        try {
            queryBuilder.where().eq("mes", "0")
                    .and().eq("tipo",tipo);
            PreparedQuery<ChecklistDef> preparedQuery = queryBuilder.prepare();
            return checklistDefDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return Collections.emptyList();
    }

}
