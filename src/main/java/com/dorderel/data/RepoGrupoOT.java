/*
 * Reads and writes work-order groups (GrupoOT) and their lines (LineaOT) through two ORMLite DAOs
 * taken from the database helper, mixing query builders with raw SQL over the grupoOT, lineaOT,
 * ordenTrabajo, material and aparato tables. Each public method catches SQLException, logs it and
 * returns 0 or null instead of throwing, so callers must check results. Deleting a group runs
 * deleteLineasOT for each of its lines before the group row goes. The send-pending loader fills
 * lines, orders and materials through other repositories obtained from DataContext.
 */
package com.dorderel.data;

import com.dorderel.models.GrupoOT;
import com.dorderel.models.LineaOT;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class RepoGrupoOT {
    private static final String TAG = "RepoEngrases";

    Dao<GrupoOT, String> grupoOTDao;
    Dao<LineaOT, String> lineaOtDao;

    /**
     * If either DAO lookup throws, the error is only logged and that field stays null.
     */
    public RepoGrupoOT(DatabaseHelper databaseHelper) {
        try {
            this.grupoOTDao = databaseHelper.getGrupoOTDao();
            this.lineaOtDao = databaseHelper.getLineaOTDao();
        }
        catch (SQLException ex){
            Log.e(TAG, ex);
        }
    }

    public int create(GrupoOT grupoOT) {
        try {
            return grupoOTDao.create(grupoOT);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * createOrUpdate inserts when no row has the entity's id and updates otherwise; the result is
     * the number of rows changed, and 0 on error.
     */
    public int update(GrupoOT grupoOT) {
        try {
            return grupoOTDao.createOrUpdate(grupoOT).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Each line goes through deleteLineasOT, so its order gets fechaFin cleared (and a negative-id
     * order is deleted) before the group row is removed. deleteLineasOT logs its own errors, so
     * one failing line does not stop the loop.
     */
    public int delete(GrupoOT grupoOT) {
        try {
            for (LineaOT lineaOt : getLineasGrupo(grupoOT)) {
                deleteLineasOT(grupoOT.getId(), lineaOt.getOrdenTrabajo().getId());
            }
            return grupoOTDao.delete(grupoOT);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Removes every lineaOT row linking this group and order, reopens the order by nulling
     * fechaFin, and deletes the order row itself when its id is negative. Returns 1 whenever the
     * statements run, however many rows matched; e.g. grupoOTId 4, OTId -2 deletes group 4's lines
     * for order -2, then order -2.
     */
    public int deleteLineasOT(int grupoOTId, int OTId) {
        try {
            grupoOTDao.executeRaw("DELETE FROM lineaOT WHERE grupoOT_id = " + grupoOTId + " AND ordenTrabajo_id = " + OTId);
            grupoOTDao.updateRaw("UPDATE ordenTrabajo SET fechaFin = NULL WHERE id = " + OTId);
            if (OTId < 0) {
                grupoOTDao.executeRaw("DELETE FROM ordenTrabajo WHERE id = " + OTId);
            }
            return 1;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public GrupoOT getById(Integer grupoOTId) {
        try {
            return grupoOTDao.queryForId(grupoOTId.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public LineaOT getLineaById(int id){
        try {
            return this.lineaOtDao.queryForId(String.valueOf(id));
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }
    /**
     * Unlike delete, removes only the group row and leaves its lineaOT rows and orders untouched.
     */
    public int deleteGrupo(GrupoOT grupoOT) {
        try {
            return grupoOTDao.delete(grupoOT);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Filters lineaOT by the grupoOT_id column; gives an empty list for a group without lines and
     * null on error.
     */
    public List<LineaOT> getLineasGrupo(GrupoOT grupoOT) {
        try {
            QueryBuilder<LineaOT, String> queryBuilder = this.lineaOtDao.queryBuilder();
            queryBuilder.where().eq("grupoOT_id", grupoOT.getId());
            PreparedQuery<LineaOT> preparedQuery = queryBuilder.prepare();
            return this.lineaOtDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Pending means finished (fechaFin set) but not transferred (fechaTraspaso null). Each group
     * then gets its lines, and each line's order is replaced by the record loaded by id and its
     * materials are loaded by line id, costing several queries per line.
     */
    public List<GrupoOT> getAllSendingPending() {
        try {
            QueryBuilder<GrupoOT, String> queryBuilder = this.grupoOTDao.queryBuilder();
            queryBuilder.where()
                    .isNull("fechaTraspaso")
                    .and()
                    .isNotNull("fechaFin");
            PreparedQuery<GrupoOT> preparedQuery = queryBuilder.prepare();
            List<GrupoOT> gruposOT = this.grupoOTDao.query(preparedQuery);
            if (!gruposOT.isEmpty()) {
                RepoOrdenesTrabajo repoOrdenesTrabajo = DataContext.getOrdenesTrabajo();
                RepoMateriales repoMateriales = DataContext.getMateriales();
                for (GrupoOT grupoOT : gruposOT) {
                    List<LineaOT> lineasOT = getLineasGrupo(grupoOT);
                    grupoOT.setLineas(lineasOT);
                    for (LineaOT lineaOT : lineasOT) {
                        lineaOT.setOrdenTrabajo(repoOrdenesTrabajo.getById(lineaOT.getOrdenTrabajo().getId()));
                        lineaOT.setMateriales(repoMateriales.getByIdLineaEngrase(lineaOT.getId()));
                    }
                }
            }
            return gruposOT;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * The subquery selects grupoOT_id from lines of the given order; the first still-open group
     * (fechaFin null) among them is returned, and which one wins when several match depends on the
     * database's row order.
     */
    public GrupoOT getActiveGrupoByIdOT(int id) {
        try {
            QueryBuilder<GrupoOT, String> queryBuilder = this.grupoOTDao.queryBuilder();
            QueryBuilder<LineaOT, String> queryLineawhere = this.lineaOtDao.queryBuilder();
            queryLineawhere.selectColumns("grupoOT_id");
            queryLineawhere.where().eq("ordenTrabajo_id", id);
            queryBuilder.where().in("id", queryLineawhere).and().isNull("fechaFin");
            PreparedQuery<GrupoOT> preparedQuery = queryBuilder.prepare();
            return this.grupoOTDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Follows group, lines, orders, aparato and returns codigoCliente from the first joined row,
     * or null when nothing matches or the query fails.
     */
    public String getFirstCodigoCliente(GrupoOT grupoOT) {
        try {
            GenericRawResults<String[]> res = this.grupoOTDao.queryRaw(
                    " SELECT aparato.codigoCliente" +
                            " FROM grupoOT " +
                            " INNER JOIN lineaOT ON lineaOT.grupoOT_id = grupoOT.id " +
                            " INNER JOIN ordenTrabajo ON ordenTrabajo.id = lineaOT.ordenTrabajo_id " +
                            " INNER JOIN aparato ON aparato.codigoAparato = ordenTrabajo.codigoAparato " +
                            " WHERE grupoOT.id = " + grupoOT.getId());
            String[] firstResult = res.getFirstResult();
            if (firstResult != null && firstResult.length > 0)
                return firstResult[0];
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * First writes dtoMateriales as the discount of every material whose ordenTrabajo_id holds one
     * of the group's line ids, then sums precio × qty minus that percentage, null precio or qty
     * counting as 0. Example: precio 10, qty 3, dto 20 gives 30 - 6 = 24. Returns 0 on error.
     */
    public double getTotalMateriales(int grupoOTId, double dtoMateriales) {
        String sql = "";
        try {
            sql = "UPDATE material SET dto = ? " +
                    " WHERE id IN ( " +
                    " \tSELECT material.id " +
                    " \tFROM grupoOT " +
                    " \tINNER JOIN lineaOT ON lineaOT.grupoOT_id = grupoOT.id " +
                    " \tINNER JOIN material ON material.ordenTrabajo_id = lineaOT.id " +
                    " \tWHERE grupoOT.id = ? " +
                    " \t)";
            this.grupoOTDao.updateRaw(sql, String.valueOf(dtoMateriales), String.valueOf(grupoOTId));

            sql = "SELECT SUM(COALESCE(precio, 0) * COALESCE(qty, 0)-((COALESCE(precio, 0) * COALESCE(qty, 0))*dto/100)) " +
                    " FROM grupoOT " +
                    " INNER JOIN lineaOT ON lineaOT.grupoOT_id = grupoOT.id " +
                    " INNER JOIN material ON material.ordenTrabajo_id = lineaOT.id " +
                    " WHERE grupoOT.id = " + grupoOTId;
            GenericRawResults<String[]> res = this.grupoOTDao.queryRaw(sql);
            String[] firstResult = res.getFirstResult();
            if (firstResult != null && firstResult.length > 0)
                return StringUtils.toDouble(firstResult[0]);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * The sum runs over joined rows, so an aparato reached through two lines adds its importeMto
     * twice; null amounts count as 0.
     */
    public double getTotalImporteMto(int grupoOTId) {
        try {
            //Sumatoria de los importeMto de las OT..
            String sql = "SELECT SUM(COALESCE(aparato.importeMto, 0)) " +
                    " FROM grupoOT " +
                    " INNER JOIN lineaOT ON lineaOT.grupoOT_id = grupoOT.id " +
                    " INNER JOIN ordenTrabajo ON lineaOT.ordenTrabajo_id = ordenTrabajo.id " +
                    " INNER JOIN aparato ON aparato.codigoAparato = ordenTrabajo.codigoAparato " +
                    " WHERE grupoOT.id = " + grupoOTId;
            GenericRawResults<String[]> res = this.grupoOTDao.queryRaw(sql);
            String[] firstResult = res.getFirstResult();
            if (firstResult != null && firstResult.length > 0)
                return StringUtils.toDouble(firstResult[0]);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }
}
