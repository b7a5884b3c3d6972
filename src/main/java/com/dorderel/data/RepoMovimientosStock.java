/*
 * Persists stock movements and keeps their Material rows, and optionally the stock figures, in
 * step with them. Each write goes through the MovimientoStock DAO and then calls RepoMateriales,
 * and sometimes the stock registry, both reached through DataContext. This way a movement and its
 * materials are saved, deleted and loaded together. The DAO queries themselves do not load
 * materials; the two pending-list methods attach them afterwards with one lookup per movement.
 * Errors are logged and become 0 or null.
 */
package com.dorderel.data;

import com.dorderel.models.Material;
import com.dorderel.models.MovimientoStock;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoMovimientosStock {

    private static final String TAG = "RepoMovimientosStock";

    Dao<MovimientoStock, String> dao;

    public RepoMovimientosStock(DatabaseHelper databaseHelper) {
        try {
            this.dao = databaseHelper.getMovimientoStockDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(MovimientoStock mov) {
        int res = 0;
        try {
            res = dao.create(mov);
            // refresh reloads the stored row into mov, so values set by the database, such as a
            // generated id, are visible to the caller.
            dao.refresh(mov);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return res;
    }

    /**
     * The result counts only the movement row. mantenerStock decides whether this save also
     * registers stock, and that happens only for a finished movement (fechaFin set) that carries
     * materials.
     */
    public int update(MovimientoStock mov, boolean mantenerStock) {
        int res = 0;
        try {
            res = dao.createOrUpdate(mov).getNumLinesChanged();

            RepoMateriales materiales = DataContext.getMateriales();
            // The materials are saved on every call, whatever mantenerStock says.
            materiales.update(mov.getMateriales());

            if (mantenerStock && mov.getFechaFin() != null
                    && mov.getMateriales() != null) {
                for (Material mat : mov.getMateriales()) {
                    // When tipoOperacion is 0, each quantity is registered with true on
                    // codigoAlmacen; when it is 1, with false; any other value records both, true
                    // on codigoAlmacen and false on codigoAlmacen2. Each call that meets the
                    // condition registers the quantities again.
                    if (mov.getTipoOperacion() == 0) {
                        DataContext.getStock().Registra(mat.getCodigoArticulo(), mov.getCodigoAlmacen(), mat.getQty(), true);
                    } else if (mov.getTipoOperacion() == 1) {
                        DataContext.getStock().Registra(mat.getCodigoArticulo(), mov.getCodigoAlmacen(), mat.getQty(), false);
                    } else {
                        DataContext.getStock().Registra(mat.getCodigoArticulo(), mov.getCodigoAlmacen(), mat.getQty(), true);
                        DataContext.getStock().Registra(mat.getCodigoArticulo(), mov.getCodigoAlmacen2(), mat.getQty(), false);
                    }
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return res;
    }

    public int delete(MovimientoStock mov) {
        if (mov == null)
            return 0;

        int res = 0;
        try {
            // The materials are removed by movement id before the movement itself, so no material
            // row is left pointing at a deleted movement. If that first step throws, the movement
            // is kept and 0 is returned.
            RepoMateriales materiales = DataContext.getMateriales();
            materiales.deleteByIdMovimiento(mov.getId());

            res = dao.delete(mov);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return res;
    }

    /**
     * Borra los movimientos de stock (y sus materiales) con fecha de inicio anterior a la especificada
     *
     * @param desde Fecha de los movimientos que se quieren conservar
     * @return Número de movimientos que se han borrado de la base de datos,
     * 0 si no se encontraron o en caso de error
     */
    public int deleteOlderThan(Date desde) {
        int res = 0;

        try {
            // Without a date, a fixed default cut-off string is used. Locale.US keeps the
            // formatted digits the same whatever the device locale.
            String desdeStr = "2020-01-01";
            if (desde != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                desdeStr = sdf.format(desde);
            }

            // The materials are deleted first, because their subquery finds the old movements, and
            // those rows would already be gone if the movements were deleted first.
            String query = "DELETE FROM material WHERE movimiento_id IN ( SELECT id FROM movimientoStock WHERE fechaInicio < '" + desdeStr + "')";
            dao.executeRaw(query);

            query = "DELETE FROM movimientoStock WHERE fechaInicio < '" + desdeStr + "'";
            // Only this second count is returned, so deleted material rows are not included in the
            // result.
            res = dao.executeRaw(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            res = 0;
        }

        return res;
    }

    public MovimientoStock getById(Integer id) {
        MovimientoStock mov = null;
        try {
            // The DAO is keyed by String, so the integer id is converted to a string before the
            // lookup.
            mov = dao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return mov;
    }

    public List<MovimientoStock> getAll(boolean onlyHistorico, boolean tipoAveria) {
        List<MovimientoStock> lista = null;
        try {
            QueryBuilder<MovimientoStock, String> qb = dao.queryBuilder();

            // onlyHistorico takes precedence, so (true, true) still selects type H. When both
            // flags are false, only movements with a NULL tipoMovimiento are returned. Results are
            // ordered with the newest fechaInicio first.
            if (onlyHistorico) {
                qb.where().eq("tipoMovimiento", "H");
            } else if (tipoAveria) {
                qb.where().eq("tipoMovimiento", "A");
            } else {
                qb.where().isNull("tipoMovimiento");
            }
            qb.orderBy("fechaInicio", false);
            PreparedQuery<MovimientoStock> prepare = qb.prepare();
            lista = dao.query(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lista;
    }

    public List<MovimientoStock> getAllSendingPending() {
        List<MovimientoStock> lista = null;
        try {
            QueryBuilder<MovimientoStock, String> qb = dao.queryBuilder();
            // Selects movements that are finished (fechaFin set) but not yet transferred
            // (fechaTraspaso NULL).
            qb.where().isNull("fechaTraspaso").and().isNotNull("fechaFin");
            PreparedQuery<MovimientoStock> prepare = qb.prepare();
            lista = dao.query(prepare);

            // si hay datos, los materiales utilizados
            if (lista != null && !lista.isEmpty()) {
                RepoMateriales materiales = DataContext.getMateriales();
                for (MovimientoStock mov : lista) {
                    List<Material> mats = materiales.getByIdMovimiento(mov.getId());
                    mov.setMateriales(mats);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lista;
    }

    public List<MovimientoStock> getAllPending() {
        List<MovimientoStock> lista = null;
        try {
            QueryBuilder<MovimientoStock, String> qb = dao.queryBuilder();
            // Unlike getAllSendingPending, this does not check fechaTraspaso, so finished
            // movements that were already transferred are included too.
            qb.where().isNotNull("fechaFin");
            PreparedQuery<MovimientoStock> prepare = qb.prepare();
            lista = dao.query(prepare);

            // si hay datos, los materiales utilizados
            if (lista != null && !lista.isEmpty()) {
                RepoMateriales materiales = DataContext.getMateriales();
                for (MovimientoStock mov : lista) {
                    List<Material> mats = materiales.getByIdMovimiento(mov.getId());
                    mov.setMateriales(mats);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lista;
    }
}
