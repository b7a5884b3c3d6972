/*
 * Persists and queries inspection actas together with their LineaActa lines, the PuntoActa
 * catalogue and the Enicre entries, each through its own ORMLite DAO taken from the
 * DatabaseHelper. Writes to an acta are cascaded by hand. update writes the header, then each
 * line, then passes photos and operator jobs to the repositories from DataContext, while delete
 * removes lines and photos before the header. The acta list queries pick their filter from Company
 * flags, combining operator, finish date, second-inspection and planning-date conditions. Every
 * method logs SQLException under TAG and returns 0, null or nothing instead of throwing.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.Acta;
import com.dorderel.models.Enicre;
import com.dorderel.models.LineaActa;
import com.dorderel.models.PuntoActa;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RepoActas {

    private static final String TAG = "RepoActas";

    Dao<Acta, String> dao;
    Dao<LineaActa, String> lineaDao;
    Dao<PuntoActa, String> puntoDao;
    Dao<Enicre, String> enicreDao;


    /**
     * The four DAOs are fetched in order; if one fails, it and every DAO after it stay null and
     * only the error is logged.
     */
    public RepoActas(DatabaseHelper dbHelper) {
        try {
            dao = dbHelper.getActaDao();
            lineaDao = dbHelper.getLineaActaDao();
            puntoDao = dbHelper.getPuntoActaDao();
            enicreDao = dbHelper.getEnicreDao();

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /* Actas */

    public int create(Acta value) {
        // refresh reloads the stored row into value, so fields set by the database, such as a
        // generated id, are visible to the caller afterwards. The number of rows created is
        // returned.
        try {
            int numCreated = dao.create(value);
            dao.refresh(value);
            return numCreated;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(Acta value) {
        try {
            // Only the header's changed-row count is returned; line, photo and operator-job writes
            // do not affect it. Lines missing from getLineas() are not removed, because
            // createOrUpdate is only called for the lines present.
            int numLinesChanged = dao.createOrUpdate(value).getNumLinesChanged();

            if(value.getLineas() != null) {
                for (LineaActa linea : value.getLineas()) {
                    lineaDao.createOrUpdate(linea);
                }
            }

            // Actualización de fotos relacionadas
            DataContext.getFotos().update(value.getFotos());

            // Actualización de los trabajos del operario
            DataContext.getTrabajosOperario().update(value.getTrabajosOperario());

            return numLinesChanged;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(LineaActa value) {

        try {
            return lineaDao.createOrUpdate(value).getNumLinesChanged();

        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int delete(Acta value) {
        try {
            String sql = "DELETE FROM lineaActa WHERE acta_id = ?";
            // Lines are removed with raw SQL keyed by the acta id, then photos by numInspeccion,
            // then the header. These are separate statements, so a failure in a later step leaves
            // the earlier deletions in place.
            dao.executeRaw(sql, String.valueOf(value.getId()));

            // Al eliminar un acta también se eliminan sus líneas y las fotos relacionadas
            DataContext.getFotos().deleteByNumInspeccion(value.getNumInspeccion());

            return dao.delete(value);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int deleteLineas(int cabeceraId) {
        try {
            String sql = "DELETE FROM lineaActa WHERE acta_id = ?";

            // executeRaw returns the number of rows deleted, which is 0 when the acta had no
            // lines.
            return dao.executeRaw(sql, String.valueOf(cabeceraId));

        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int deleteLinea(LineaActa value) {
        try {
            return lineaDao.delete(value);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(PuntoActa value) {
        try {
            return puntoDao.createOrUpdate(value).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(Enicre value) {
        try {
            return enicreDao.createOrUpdate(value).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int deleteByIdDorderel(int idDorderel) {
        try {

            // The lookup goes through getByIdDorderel, so only the first acta with that idDorderel
            // is removed. Its photos and header are deleted and its local id is returned; 0 means
            // not found or an error. Lines are not removed here, unlike in delete(Acta).
            Acta actaDelete = getByIdDorderel(idDorderel);

            if (actaDelete != null) {
                // Eliminar las fotos relacionadas
                DataContext.getFotos().deleteByNumInspeccion(actaDelete.getNumInspeccion());
                dao.delete(actaDelete);
                return actaDelete.getId();
            }

        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return 0;
    }

    public int deleteByNumInspeccion(String numInspeccion) {
        try {

            // Same steps as deleteByIdDorderel, keyed by numInspeccion; only the first matching
            // acta is removed.
            Acta actaDelete = getByNumInspeccion(numInspeccion);

            if (actaDelete != null) {
                // Eliminar las fotos relacionadas
                DataContext.getFotos().deleteByNumInspeccion(actaDelete.getNumInspeccion());
                dao.delete(actaDelete);
                return actaDelete.getId();
            }

        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return 0;
    }

    public int deletePuntos() {

        try {
            String sql = "DELETE FROM puntoActa";

            // Empties the whole puntoActa table. The method returns 0 whether or not this
            // succeeds.
            puntoDao.executeRaw(sql);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return 0;
    }

    public int deleteEnicres() {

        try {
            String sql = "DELETE FROM enicre";

            // Empties the enicre table. 0 is returned in every case, so the result says nothing
            // about success.
            enicreDao.executeRaw(sql);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return 0;
    }


    public Acta getById(Integer id) {

        try {
            // id must not be null: toString would throw a NullPointerException, which is not
            // caught here.
            return dao.queryForId(id.toString());

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public Acta getByIdAndCodigoAparato(int id, String codigoAparato) {

        try {
            QueryBuilder<Acta, String> queryBuilder = dao.queryBuilder();

            // Both the local id and the device code must match, so a mismatching code gives null
            // even when the id exists.
            queryBuilder.where().eq("id", id)
                    .and()
                    .eq("codigoAparato", codigoAparato);

            PreparedQuery<Acta> preparedQuery = queryBuilder.prepare();

            return dao.queryForFirst(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public Acta getByIdDorderel(int idDorderel) {

        try {
            QueryBuilder<Acta, String> queryBuilder = dao.queryBuilder();

            // Only the first match is returned, even though a first and a second visit may share
            // the same idDorderel.
            queryBuilder.where().eq("idDorderel", idDorderel);

            PreparedQuery<Acta> preparedQuery = queryBuilder.prepare();

            return dao.queryForFirst(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public Acta getByIdDorderelPrimera(int idDorderel) {

        try {
            QueryBuilder<Acta, String> queryBuilder = dao.queryBuilder();

            // Restricts to the first-visit acta, because a second visit can share the same
            // idDorderel.
            queryBuilder.where().eq("idDorderel", idDorderel).and().eq("segundaVisita", false);

            PreparedQuery<Acta> preparedQuery = queryBuilder.prepare();

            return dao.queryForFirst(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public Acta getByIdFPDAACT(int idFPDA){
        try {
            QueryBuilder<Acta, String> queryBuilder = dao.queryBuilder();

            // Matches on the IdFPDA column and returns the first match or null.
            queryBuilder.where().eq("IdFPDA", idFPDA);

            PreparedQuery<Acta> preparedQuery = queryBuilder.prepare();

            return dao.queryForFirst(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public Acta getByNumInspeccion(String numInspeccion) {

        try {
            QueryBuilder<Acta, String> queryBuilder = dao.queryBuilder();

            queryBuilder.where().eq("numInspeccion", numInspeccion);

            PreparedQuery<Acta> preparedQuery = queryBuilder.prepare();

            return dao.queryForFirst(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Acta> getAll(String codigoOperario, int filtro, boolean pending) {
        try {
            QueryBuilder<Acta, String> queryBuilder = dao.queryBuilder();
            // In pending mode the filter comes from the first Company check that holds, in the
            // order below. Outside pending mode only the operator's finished actas are returned.
            if (pending) {
                // filtro 2 selects situacion "0008" and filtro 1 selects "0002". With filtro 0
                // this branch is skipped and the later company checks decide, even for this
                // company.
                if (Company.isAlapont() && filtro != 0) {
                    String situacionLevantamiento = "";
                    if (filtro == 2)
                        situacionLevantamiento = "0008";
                    else if (filtro == 1)
                        situacionLevantamiento = "0002";

                    queryBuilder.where().eq("codigoOperario", codigoOperario).and().isNull("fechaFin").and().eq("situacion", situacionLevantamiento);
                }
                // Each branch starts with queryBuilder.where(), which gives a new Where, so the
                // branches form one chain and only one of them applies.
                else if(Company.isRuiz()){
                    // Date.getMonth is zero-based and Date.getYear counts years from 1900, so mes
                    // holds 0 to 11 and eje holds the year minus 1900. These strings are compared
                    // as they are with the mes and eje columns.
                    Date date = new Date();
                    String mes= String.valueOf(date.getMonth());
                    String eje=String.valueOf(date.getYear());
                    queryBuilder.where().eq("codigoOperario", codigoOperario).and().isNull("fechaFin").and().eq("mes",mes).and().eq("eje",eje);
                }else if (Company.isBamasa()) {
                    queryBuilder.where().eq("codigoOperario", codigoOperario).and().eq("pda", true).and().isNull("fechaFin");
                } else if (Company.isAsmon() || Company.isMalift()) {
                    // ORMLite joins chained and()/or() calls left to right, giving
                    // ((codigoOperario = op AND fechaFin IS NULL) OR the raw clause). That selects
                    // open actas of the operator, or actas where he is the second inspector and
                    // that inspection is not yet done.
                    queryBuilder.where().eq("codigoOperario", codigoOperario).and().isNull("fechaFin").or()
                            .raw("(operarioSegundaInspeccion = ? AND fechaRealizacionSegundaInspeccion IS NULL)",
                                    new SelectArg(SqlType.STRING, codigoOperario));
                } else {
                    // With hasFiltroActasRealizadas, even pending mode lists finished actas, those
                    // with fechaFin set.
                    if(Company.hasFiltroActasRealizadas()){
                        queryBuilder.where().eq("codigoOperario", codigoOperario).and().isNotNull("fechaFin");
                    }else {
                        queryBuilder.where().eq("codigoOperario", codigoOperario).and().isNull("fechaFin");
                    }
                }
            } else {
                // Both branches build the same condition: the operator's actas with fechaFin set.
                if(Company.hasFiltroActasRealizadas()){
                    queryBuilder.where().eq("codigoOperario", codigoOperario).and().isNotNull("fechaFin");
                }else {
                    queryBuilder.where().eq("codigoOperario", codigoOperario).and().isNotNull("fechaFin");
                }
            }

            if(Company.hasOrdenActasPorUltimaInspeccion()){
                // Most recent ultimaInspeccion first, with ties ordered by numInspeccion
                // descending; without this flag no ORDER BY is added.
                queryBuilder.orderBy("ultimaInspeccion", false).orderBy("numInspeccion", false);
            }

            PreparedQuery<Acta> preparedQuery = queryBuilder.prepare();

            return dao.query(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }


    public List<Acta> getAllExist(String codigoOperario, int filtro, boolean pending) {
        try {
            QueryBuilder<Acta, String> queryBuilder = dao.queryBuilder();
            if (pending==true) {
                // Only the IdFPDA column is selected. The selection stays on the builder, so the
                // final query below is built with it too.
                queryBuilder.selectColumns("IdFPDA");
                List<Integer>ids = new ArrayList<>();
                // No where clause is set, so this collects the IdFPDA of every stored acta.
                for(Acta acta: queryBuilder.query()){
                    ids.add(acta.getIdFPDA());
                    Log.d("DEBUG", "ID existente: " + acta.getIdFPDA());
                }
                // The operator's pending actas, fetched with filtro 0, are checked against the
                // collected ids. Each match is deleted; a failed delete is logged and the loop
                // goes on.
                List< Acta> actas = DataContext.getActas().getAll(codigoOperario,0,true);
                for (Acta acta: actas) {
                    Log.d("DEBUG", "Revisando acta con ID: " + acta.getIdFPDA());
                    if(ids.contains(acta.getIdFPDA())){
                        Log.d("DEBUG", "Eliminando acta con ID: " + acta.getIdFPDA());
                        try {
                            // Intenta eliminar el acta
                            dao.delete(acta);
                        } catch (SQLException e) {
                            // Muestra el error en el log si ocurre una excepción
                            Log.e("ERROR", "Error al eliminar acta: " + e.getMessage());
                        }
                    }
                }
            }


            // The builder still has no where clause, so every acta left after the deletions is
            // returned. Outside pending mode nothing is deleted and there is no column selection.
            PreparedQuery<Acta> preparedQuery = queryBuilder.prepare();

            return dao.query(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Acta> getArchiveCoinsa(String codigoOperario, int filtro, boolean pending) {
        try {
            QueryBuilder<Acta, String> queryBuilder = dao.queryBuilder();

            if (pending) {
                // Grouped left to right as ((codigoOperario = op OR operarioSegundaInspeccion =
                // op) AND fechaFin IS NULL). Outside pending mode no where clause is set and every
                // acta is returned.
                queryBuilder.where().
                        eq("codigoOperario", codigoOperario).or()
                        .eq("operarioSegundaInspeccion", codigoOperario)
                        .and()
                        .isNull("fechaFin");
            }
            // Earliest planning date first.
            queryBuilder.orderBy("fechaPlanificacion", true);

            PreparedQuery<Acta> preparedQuery = queryBuilder.prepare();

            return dao.query(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }

    }

    public List<Acta> getArchiveSerki(String codigoOperario, int filtro, boolean pending, Date desde, Date hasta) {

        try {
            QueryBuilder<Acta, String> queryBuilder = dao.queryBuilder();

            if (pending) {
                // Same grouping as in getArchiveCoinsa, plus a planning-date range in which both
                // desde and hasta are included.
                queryBuilder.where().
                        eq("codigoOperario", codigoOperario).or()
                        .eq("operarioSegundaInspeccion", codigoOperario)
                        .and()
                        .isNull("fechaFin")
                        .and()
                        .ge("fechaPlanificacion", desde)
                        .and()
                        .le("fechaPlanificacion", hasta);
            }
            queryBuilder.orderBy("fechaPlanificacion", true);


            PreparedQuery<Acta> preparedQuery = queryBuilder.prepare();

            return dao.query(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }

    }

    public List<Acta> getArchiveYelamos(String codigoOperario, int filtro, boolean pending) {

        try {
            QueryBuilder<Acta, String> queryBuilder = dao.queryBuilder();

            Where<Acta,String> where;
            where = queryBuilder.where();

            // where.and(...) and where.or(...) with arguments combine the clauses those arguments
            // have just added. The result is (operarioSegundaInspeccion = op AND segundaVisita) OR
            // (CodigoOperario = op AND NOT segundaVisita AND operarioSegundaInspeccion IS NULL).
            if(Company.hasBaseYelamos()) {
                // Filtro para mostrar únicamente actas en las que este operario deba realizar/ver algo
                where.or(
                        where.and(where.eq("operarioSegundaInspeccion", codigoOperario), where.eq("segundaVisita",true)),
                        where.and(where.eq("CodigoOperario", codigoOperario), where.eq("segundaVisita",false), where.isNull("operarioSegundaInspeccion"))
                );
            } else {
                where.eq("CodigoOperario",codigoOperario);
            }

            // Each later where.and() joins its new condition to everything built so far.
            if(Company.isYelamos()){
                where.and().eq("finalizada",false);
                where.and().isNull("fechaFin");

                // filtro 2 keeps only second visits, and filtro 1 or any other nonzero value keeps
                // only first visits. filtro 0 applies no visit filter.
                if(filtro!=0) {
                    boolean segundaVisita = filtro==2;
                    where.and().eq("segundaVisita",segundaVisita);
                }
            }

            // Pending means not yet signed by the operator. Otherwise the raw clause keeps actas
            // whose second inspection by this operator is still open.
            if (pending) {
                where.and().isNull("fechaFirmaOperario");
            } else {
                where.and().raw("operarioSegundaInspeccion = ? AND fechaRealizacionSegundaInspeccion IS NULL",
                        new SelectArg(SqlType.STRING, codigoOperario));
            }
            // Latest proximaInspeccion first.
            queryBuilder.orderBy("proximaInspeccion", false);

            PreparedQuery<Acta> preparedQuery = queryBuilder.prepare();

            return dao.query(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }

    }

    public List<Acta> getAllAlapont(String codigoOperario, int filtro, boolean pending, Date desde, Date hasta) {
        try {
            QueryBuilder<Acta, String> queryBuilder = dao.queryBuilder();

            if (pending) {
                // Same situacion mapping as in getAll: filtro 2 gives "0008" and filtro 1 gives
                // "0002". This branch and the filtro 0 branch both limit fechaPlanificacion to
                // desde..hasta, both ends included.
                if (filtro != 0) {
                    String situacionLevantamiento = "";
                    if (filtro == 2)
                        situacionLevantamiento = "0008";
                    else if (filtro == 1)
                        situacionLevantamiento = "0002";
                    queryBuilder.where().eq("codigoOperario", codigoOperario).and().isNull("fechaFin").and().eq("situacion", situacionLevantamiento).and().ge("fechaPlanificacion", desde).and().le("fechaPlanificacion", hasta);
                } else {
                    // With filtro 0 the second inspector also sees the acta: ((codigoOperario = op
                    // OR operarioSegundaInspeccion = op) AND fechaFin IS NULL AND the date range).
                    queryBuilder.where().
                            eq("codigoOperario", codigoOperario).or()
                            .eq("operarioSegundaInspeccion", codigoOperario)
                            .and()
                            .isNull("fechaFin")
                            .and()
                            .ge("fechaPlanificacion", desde)
                            .and()
                            .le("fechaPlanificacion", hasta);
                }
                queryBuilder.orderBy("fechaPlanificacion", false);
            } else {
                // The operator's actas finished within desde..hasta, both ends included, newest
                // fechaFin first.
                queryBuilder.where().
                        eq("codigoOperario", codigoOperario)
                        .and()
                        .isNotNull("fechaFin")
                        .and()
                        .ge("fechaFin", desde)
                        .and()
                        .le("fechaFin", hasta);
                queryBuilder.orderBy("fechaFin", false);
            }

            PreparedQuery<Acta> preparedQuery = queryBuilder.prepare();

            return dao.query(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }


    public List<Acta> getAllSendingPending() {

        try {
            QueryBuilder<Acta, String> queryBuilder = dao.queryBuilder();

            // Finished actas, with fechaFin set, that have not been transferred yet, with
            // fechaTraspaso null.
            queryBuilder.where().isNull("fechaTraspaso").and().isNotNull("fechaFin");

            PreparedQuery<Acta> preparedQuery = queryBuilder.prepare();

            List<Acta> actas = dao.query(preparedQuery);

            // Each acta gets its lines and operator jobs attached by two further queries per acta.
            // An empty result skips this.
            if (actas != null && !actas.isEmpty()) {

                RepoTrabajosOperario repoTrabajosOperario = DataContext.getTrabajosOperario();

                for (Acta acta : actas) {

                    List<LineaActa> lineas = getAllLineasByIdActa(acta.getId(), false);

                    acta.setLineas(lineas);
                    acta.setTrabajosOperario(repoTrabajosOperario.getByIdActa(acta.getId()));
                }
            }

            return actas;

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Acta> getAllSendingPendingInyman() {

        try {
            QueryBuilder<Acta, String> queryBuilder = dao.queryBuilder();

            // Unlike getAllSendingPending, fechaFin is not checked, so unfinished actas are
            // included. Only lines are attached, not operator jobs.
            queryBuilder.where().isNull("fechaTraspaso");

            PreparedQuery<Acta> preparedQuery = queryBuilder.prepare();

            List<Acta> actas = dao.query(preparedQuery);

            for(Acta acta:actas){

                List<LineaActa> lineas = getAllLineasByIdActa(acta.getId(), false);

                acta.setLineas(lineas);
            }

            return actas;

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }
    /* Líneas */

    public List<LineaActa> getAllLineasByIdActa(int idCabecera, boolean descending) {

        try {
            // Lines belong to an acta through the acta_id column. With descending the highest id
            // comes first; otherwise no ORDER BY is added and the database decides the order.
            QueryBuilder<LineaActa, String> queryBuilder = lineaDao.queryBuilder();

            queryBuilder.where().eq("acta_id", idCabecera);

            if (descending)
                queryBuilder.orderBy("id", false);

            PreparedQuery<LineaActa> preparedQuery = queryBuilder.prepare();

            return lineaDao.query(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public LineaActa getLineaByIdLinea(int id) {

        try {
            QueryBuilder<LineaActa, String> queryBuilder = lineaDao.queryBuilder();

            queryBuilder.where().eq("id", id);

            PreparedQuery<LineaActa> preparedQuery = queryBuilder.prepare();

            return lineaDao.queryForFirst(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public long getAllNew(String codigoOperario) {

        try {
            QueryBuilder<Acta, String> queryBuilder = dao.queryBuilder();
            // setCountOf turns the query into SELECT COUNT(*), which countOf below needs. The
            // company branches below decide which actas of the operator count as open.
            queryBuilder.setCountOf(true);

            if (Company.isBamasa()) {
                queryBuilder.where().eq("codigoOperario", codigoOperario).and().eq("pda", true).and().isNull("fechaFin");
            } else if (Company.isAsmon() || Company.isMalift() || Company.isRuiz()) {
                // Grouped as ((codigoOperario = op AND fechaFin IS NULL) OR a second inspection by
                // op that is still open).
                queryBuilder.where().eq("codigoOperario", codigoOperario).and().isNull("fechaFin").or()
                        .raw("(operarioSegundaInspeccion = ? AND fechaRealizacionSegundaInspeccion IS NULL)",
                                new SelectArg(SqlType.STRING, codigoOperario));
            } else if (Company.isLevagalia()) {
                // Unfinished first visits of the operator, or second visits assigned to him whose
                // second inspection is not done.
                queryBuilder.where().eq("codigoOperario", codigoOperario).and().
                        eq("segundaVisita", false).and().
                        isNull("fechaFin").or()
                        .raw("(operarioSegundaInspeccion = ? AND segundaVisita = 1 AND fechaRealizacionSegundaInspeccion IS NULL)",
                                new SelectArg(SqlType.STRING, codigoOperario));
            } else if (Company.isYelamos() || Company.isPulse() || Company.isCume24() || Company.isSolber()) {
                // Same first and second visit grouping as in getArchiveYelamos, further limited to
                // actas not finalizada, without fechaFin and not signed by the operator.
                Where<Acta,String> where;
                where = queryBuilder.where();

                where.or(
                        where.and(where.eq("operarioSegundaInspeccion", codigoOperario), where.eq("segundaVisita",true)),
                        where.and(where.eq("codigoOperario", codigoOperario), where.eq("segundaVisita",false), where.isNull("operarioSegundaInspeccion"))
                );
                where.and().eq("finalizada",false);
                where.and().isNull("fechaFin");
                where.and().isNull("fechaFirmaOperario");

            } else {
                queryBuilder.where().eq("codigoOperario", codigoOperario).and().isNull("fechaFin");
            }

            PreparedQuery<Acta> preparedQuery = queryBuilder.prepare();

            return dao.countOf(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public void deleteAllActive(String codigoOperario) {

        try {
            // These companies delete every unfinished acta whatever its operator. The next group
            // deletes every acta not yet started, those with fechaInicio null. All others delete
            // only this operator's unfinished actas. The raw statements touch only the acta table.
            if (Company.isCoinsa() || Company.isUp() || Company.isBamasa() || Company.isEnier()) {
                String sql = "DELETE FROM acta WHERE  fechaFin is NULL";
                dao.executeRaw(sql);
            } else if (Company.isRuiz() || Company.isInyman() || Company.isAutesa() || Company.isSerkiERP() || Company.isAcsa()) {
                String sql = "DELETE FROM acta WHERE  fechaInicio is NULL";
                dao.executeRaw(sql);
            } else {
                String sql = "DELETE FROM acta WHERE codigoOperario = ?  AND fechaFin is NULL";
                dao.executeRaw(sql, codigoOperario);
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /* Puntos Acta */

    public List<PuntoActa> getPuntos() {

        try {
            return puntoDao.queryForAll();

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public PuntoActa getPuntoByCodigo(String codigo) {

        try {
            QueryBuilder<PuntoActa, String> queryBuilder = puntoDao.queryBuilder();

            queryBuilder.where().eq("codigo", codigo);

            PreparedQuery<PuntoActa> preparedQuery = queryBuilder.prepare();

            return puntoDao.queryForFirst(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<PuntoActa> getPuntoByCodigoLike(String busqueda) {

        try {
            // A search that StringUtils.isEmpty accepts returns the whole catalogue. Otherwise it
            // is a prefix match on descripcion, not codigo, so "ASC" becomes LIKE 'ASC%'. A % or _
            // in the search keeps its LIKE meaning.
            if (StringUtils.isEmpty(busqueda)) {

                return puntoDao.queryForAll();
            } else {
                QueryBuilder<PuntoActa, String> queryBuilder = puntoDao.queryBuilder();

                queryBuilder.where().like("descripcion", busqueda + "%");

                PreparedQuery<PuntoActa> preparedQuery = queryBuilder.prepare();

                return puntoDao.query(preparedQuery);
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<PuntoActa> getPuntosOrderedByGroup() {

        try {
            QueryBuilder<PuntoActa, String> queryBuilder = puntoDao.queryBuilder();

            // Sorted by grupo, then subGrupo, then codigo, all ascending.
            queryBuilder.orderBy("grupo", true);
            queryBuilder.orderBy("subGrupo", true);
            queryBuilder.orderBy("codigo", true);

            PreparedQuery<PuntoActa> preparedQuery = queryBuilder.prepare();

            return puntoDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /* Enicres */

    public List<Enicre> getEnicres() {

        try {
            return enicreDao.queryForAll();

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /* UTILS */

    public String[] getEnicresArray(List<Enicre> enicres) {

        try {
            // The array has one slot per enicre, so positions match the list, and entries with an
            // empty codigo stay null. For example, three enicres where the second has no codigo
            // give {"A - x", null, "C - z"}. A null list, or any other exception, yields an empty
            // array.
            String[] result = new String[enicres.size()];

            for (int i = 0; i < enicres.size(); i++) {
                Enicre enicre = enicres.get(i);

                if (StringUtils.isEmpty(enicre.getCodigo()))
                    continue;

                result[i] = String.format("%s - %s", enicre.getCodigo(), enicre.getNombre());
            }

            return result;
        } catch (Exception ex) {
            return new String[0];
        }
    }

    public String[] getPuntosArray(List<PuntoActa> puntos) {

        try {
            // Same layout as getEnicresArray, but a slot is left null when descripcion is empty;
            // codigo is not checked.
            String[] result = new String[puntos.size()];

            for (int i = 0; i < puntos.size(); i++) {
                PuntoActa punto = puntos.get(i);

                if (StringUtils.isEmpty(punto.getDescripcion()))
                    continue;

                result[i] = String.format("%s - %s", punto.getCodigo(), punto.getDescripcion());
            }

            return result;
        } catch (Exception ex) {
            return new String[0];
        }
    }
}
