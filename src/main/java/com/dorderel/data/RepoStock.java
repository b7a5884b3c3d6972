/*
 * Reads and writes stock quantities keyed by article code and warehouse code, through an ORMLite
 * DAO taken from the DatabaseHelper. Besides plain reads and writes it builds raw SQL listings
 * that join stock with articulo, whose columns and filters depend on Company checks, and returns
 * each row as a String array. Registra adjusts one quantity by reading its row, creating it at
 * zero if absent, and upserting the new amount; ActualizaStockMateriales applies Registra to each
 * material that DataContext's materials repository finds for an origin record. SQLException is
 * logged and turned into 0, null or no effect.
 */
package com.dorderel.data;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.models.Material;
import com.dorderel.models.MovimientoStock;
import com.dorderel.models.Stock;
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
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RepoStock {

    private static final String TAG = "RepoStock";
    Dao<Stock, String> dao;

    public RepoStock(DatabaseHelper db) {
        try {
            dao = db.getStockDao();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public int create(Stock item) {
        try {
            return dao.create(item);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public int update(Stock item) {
        try {
            // Upsert by id: inserts when the row is new, so Registra can save a freshly built
            // Stock through this method.
            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(item);
            return status.getNumLinesChanged();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * Returns the collection size, not the number of rows actually changed.
     */
    public int update(Collection<Stock> collection) {
        if (null == collection) {
            return 0;
        }
        Iterator<Stock> iterator = collection.iterator();
        while (iterator.hasNext()) {
            update(iterator.next());
        }
        return collection.size();
    }

    public int delete(Stock item) {
        try {
            return dao.delete(item);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public void deleteAll() {
        try {
            DeleteBuilder<Stock, String> deleteBuilder = dao.deleteBuilder();
            PreparedDelete<Stock> query = deleteBuilder.prepare();
            // The prepared delete has no where clause, so every stock row is removed.
            dao.delete(query);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public Stock getById(String id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public Stock getStock(String codigoArticulo, String codigoAlmacen) {
        try {
            // An empty article or warehouse code returns null before any query runs.
            if (StringUtils.isEmpty(codigoArticulo) || StringUtils.isEmpty(codigoAlmacen)) {
                return null;
            }
            QueryBuilder<Stock, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("codigoArticulo", codigoArticulo).and().eq("codigoAlmacen", codigoAlmacen);
            PreparedQuery<Stock> prepared = queryBuilder.prepare();
            // Yields the first match or null; several rows for the same pair would not raise an
            // error.
            return dao.queryForFirst(prepared);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Looks the article up in any warehouse; when it is stocked in several, the row returned is
     * whichever the database yields first, as no order is set.
     */
    public Stock getStock(String codigoArticulo) {
        try {
            if (StringUtils.isEmpty(codigoArticulo)) {
                return null;
            }
            QueryBuilder<Stock, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("codigoArticulo", codigoArticulo);
            PreparedQuery<Stock> prepared = queryBuilder.prepare();
            return dao.queryForFirst(prepared);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public List<Stock> getByCodigoAlmacen(String codigoAlmacen) {
        try {
            QueryBuilder<Stock, String> queryBuilder = dao.queryBuilder();
            // Rows come back unordered; a failure returns null rather than an empty list.
            queryBuilder.where().eq("codigoAlmacen", codigoAlmacen);

            PreparedQuery<Stock> query = queryBuilder.prepare();
            return dao.query(query);

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Each row holds article code, description, price, quantity, location, warehouse code, a
     * display label and manufacturer reference, plus stock and stockMax when Company.isExcel()
     * holds.
     */
    public List<String[]> getList(String codigoAlmacen, boolean soloConStock,
                                  String codigoFamilia, String codigoMarca, String codigoModelo, boolean soloRepuestos, boolean soloFiltros, String ubicacion) {
        try {
            // The label column joins 'Stock: ' with the quantity, using 0 when qty is null, and
            // the warehouse column uses '' for null.
            String sql = Company.isExcel() ? "SELECT articulo.codigo, articulo.descripcion, articulo.precio, stock.qty,"
                    + " articulo.ubicacion, coalesce(stock.codigoAlmacen, ''), 'Stock: ' || coalesce(stock.qty, 0), articulo.referenciaFabricante "
                    + ", articulo.stock, articulo.stockMax "
                    : "SELECT articulo.codigo, articulo.descripcion, articulo.precio, stock.qty,"
                    + " articulo.ubicacion, coalesce(stock.codigoAlmacen, ''), 'Stock: ' || coalesce(stock.qty, 0), articulo.referenciaFabricante ";


            // An inner join, so stock rows without a matching article and articles without a stock
            // row are both left out.
            sql += " FROM stock "
                    + " INNER JOIN articulo ON articulo.codigo = stock.codigoArticulo ";

            // filtro and args grow together: each clause with a placeholder pushes its value in
            // the same order, which keeps the bindings aligned.
            String filtro = "";
            List<String> args = new ArrayList<>();

            // The warehouse clause is skipped for the Company checks listed here, so for those the
            // listing spans every warehouse.
            if (((!Company.isAsvall())) && (!Company.isExcelsior()) && (!Company.isPolo()) && (!Company.isElevabal()) && (!StringUtils.isEmpty(codigoAlmacen))) {
                filtro += " stock.codigoAlmacen = ? ";
                args.add(codigoAlmacen);
            }

            if (!StringUtils.isEmpty(codigoFamilia)) {
                // The AND prefix is added only when a clause already exists; family F1 plus
                // soloConStock gives "articulo.codigoFamilia = ? AND stock.qty > 0" with args
                // [F1].
                filtro += (StringUtils.isEmpty(filtro) ? "" : "AND  ") + "articulo.codigoFamilia = ? ";
                args.add(codigoFamilia);
            }

            if (!StringUtils.isEmpty(codigoMarca)) {
                // Under isOnLevel the codigoMarca value filters on subfamily instead of brand.
                if (Company.isOnLevel()) {
                    //El subfamilia
                    filtro += (StringUtils.isEmpty(filtro) ? "" : "AND ") + "articulo.codigoSubfamilia = ? ";
                } else {
                    filtro += (StringUtils.isEmpty(filtro) ? "" : "AND ") + "articulo.codigoMarca = ? ";
                }
                args.add(codigoMarca);

            }

            if (!StringUtils.isEmpty(codigoModelo)) {
                filtro += (StringUtils.isEmpty(filtro) ? "" : "AND ") + "articulo.codigoModelo = ? ";
                args.add(codigoModelo);
            }

            if (!StringUtils.isEmpty(ubicacion)) {
                filtro += (StringUtils.isEmpty(filtro) ? "" : "AND ") + "articulo.ubicacion = ? ";
                args.add(ubicacion);
            }

            // This clause takes no argument, so args is not touched.
            if (soloConStock) {
                filtro += (StringUtils.isEmpty(filtro) ? "" : "AND ") + "stock.qty > 0 ";
            }

            // The article type filter applies only when repuestos are asked for without filtros
            // and none of these Company checks holds.
            if (soloRepuestos && !soloFiltros && !Company.isSerkiERP()
                    && !Company.isNeuliftInmape() && !Company.isIntegra() && !Company.isOnLevel() && !Company.isIlles()) {
                filtro += (StringUtils.isEmpty(filtro) ? "" : "AND ") + "(articulo.tipo = 'R' OR articulo.tipo = 'S')";
            }

            // WHERE is added only when at least one clause was built; otherwise every joined row
            // is listed.
            if (!StringUtils.isEmpty(filtro)) {
                sql += " WHERE " + filtro;
            }

            sql += " ORDER BY stock.codigoArticulo";

            // The placeholders are bound from args, and getResults reads every row into memory.
            GenericRawResults<String[]> rawResults = dao.queryRaw(sql, args.toArray(new String[0]));
            return rawResults.getResults();

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Starts from articulo with a left join whose ON clause carries the warehouse, so articles
     * without stock there still appear, with coalesce turning their null columns into '' and
     * 'Stock: 0'.
     */
    public List<String[]> getListPolo(String codigoAlmacen, boolean soloConStock,
                                      String codigoFamilia, String codigoMarca, String codigoModelo, boolean soloRepuestos, boolean soloFiltros) {
        try {
            List<String> args = new ArrayList<>();
            //Todos los artículos tengan stock o no
            String sql = " SELECT articulo.codigo, articulo.descripcion, articulo.precio, stock.qty,"
                    + " articulo.ubicacion, coalesce(stock.codigoAlmacen, ''), 'Stock: ' || coalesce(stock.qty, 0), articulo.referenciaFabricante "
                    + " FROM articulo "
                    + "  left JOIN stock ON articulo.codigo = stock.codigoArticulo and stock.codigoAlmacen = ?";
            // A null warehouse is bound as an empty string so the first placeholder always has a
            // value.
            args.add((null == codigoAlmacen) ? "" : codigoAlmacen);

            String filtro = "";
            // The fixed true condition lets every optional clause below start with AND.
            sql += " WHERE 1 = 1 ";

            if (!StringUtils.isEmpty(codigoFamilia)) {
                filtro += " AND articulo.codigoFamilia = ?";
                args.add(codigoFamilia);
            }

            if (!StringUtils.isEmpty(codigoMarca)) {
                if (Company.isOnLevel()) {
                    //El subfamilia
                    filtro += " AND articulo.codigoSubfamilia = ?";
                } else {
                    filtro += " AND articulo.codigoMarca = ?";
                }
                args.add(codigoMarca);
            }

            if (!StringUtils.isEmpty(codigoModelo)) {
                filtro += " AND articulo.codigoModelo = ?";
                args.add(codigoModelo);
            }

            // Testing qty in WHERE drops articles whose joined stock is null, so with soloConStock
            // only articles stocked in that warehouse remain.
            if (soloConStock) {
                filtro += " AND stock.qty > 0 ";
            }

            // This set of Company checks differs from the one in getList.
            if (soloRepuestos && !soloFiltros && !Company.isSerki()
                    && !Company.isElevabal() && !Company.isIntegra() && !Company.isOnLevel()) {
                filtro += " AND (articulo.tipo = 'R' OR articulo.tipo = 'S')";
            }

            if (!StringUtils.isEmpty(filtro)) {
                sql += filtro;
            }

            // Sorting by article code first keeps articles without stock in order, since their
            // stock code is null.
            sql += " ORDER BY articulo.codigo,stock.codigoArticulo";

            GenericRawResults<String[]> rawResults = dao.queryRaw(sql, args.toArray(new String[0]));
            return rawResults.getResults();

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }


    /**
     * Returns only four columns: code, description, price and quantity, for one warehouse.
     */
    public List<String[]> getListBeltran(String codigoAlmacen, boolean soloConStock, String codigo) {
        try {
            List<String> args = new ArrayList<>();

            String sql = " SELECT articulo.codigo, articulo.descripcion, articulo.precio, stock.qty "
                    + " FROM stock "
                    + " INNER JOIN articulo ON articulo.codigo = stock.codigoArticulo ";

            sql += " WHERE stock.codigoAlmacen = ?";
            args.add((null == codigoAlmacen) ? "" : codigoAlmacen);

            // The code is matched as a prefix, so AB finds AB12; any % or _ inside it also act as
            // patterns.
            if (!StringUtils.isEmpty(codigo)) {
                sql += " AND articulo.codigo LIKE ?";
                args.add(codigo + "%");
            }

            // Keeps any non-zero quantity, negatives included, unlike the qty > 0 test in the
            // other listings.
            if (soloConStock) {
                sql += " AND stock.qty <> 0 ";
            }

            sql += " ORDER BY stock.codigoArticulo";

            GenericRawResults<String[]> rawResults = dao.queryRaw(sql, args.toArray(new String[0]));
            return rawResults.getResults();

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public List<Stock> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Adds qty to, or with resta subtracts it from, the stored amount; with 5 in stock, qty 2 and
     * resta true the row becomes 3, and a missing row with the same call becomes -2.
     */
    public void Registra(String codigoArticulo, String codigoAlmacen, double qty,
                         boolean resta) {
        try {
            if (StringUtils.isEmpty(codigoArticulo) || StringUtils.isEmpty(codigoAlmacen)) {
                return;
            }

            // A missing pair gets a new Stock at zero, which update then inserts.
            Stock stock = getStock(codigoArticulo, codigoAlmacen);
            if (null == stock) {
                stock = new Stock();
                stock.setCodigoArticulo(codigoArticulo);
                stock.setCodigoAlmacen(codigoAlmacen);
                stock.setQty(0);
            }

            double cantActual = stock.getQty();
            stock.setQty(resta ? cantActual - qty : cantActual + qty);

            // Catches any Exception, not only SQLException, so a failure here is only logged.
            this.update(stock);

        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
    }

    public void ActualizaStockMateriales(String campoId, int idOrigen, boolean resta) {
        // Loads the materials whose named id field equals idOrigen; a null or empty result leaves
        // stock unchanged.
        List<Material> materiales = DataContext.getMateriales().getByIdFieldName(campoId, idOrigen);
        if (null == materiales) {
            return;
        }
        if (materiales.isEmpty()) {
            return;
        }

        Iterator<Material> itt = materiales.iterator();
        // Each material gets its own read and write through Registra, so a failure on one does not
        // stop the rest.
        while (itt.hasNext()) {
            Material mat = itt.next();
            Registra(mat.getCodigoArticulo(), mat.getCodigoAlmacen(), mat.getQty(), resta);
        }
    }

    /**
     * Runs only when Company.isMaber() holds.
     */
    public void ActualizarMovmientoStock(String campoId, int idOrigen, boolean resta) {
        //Si no es Maber, no hacemos nada
        if (!Company.isMaber()) {
            return;
        }

        // The movement gets the current operator and the same timestamp for start and end, along
        // with the fixed warehouse code and operation type set below.
        MovimientoStock movimiento = new MovimientoStock();
        movimiento.setCodigoOperario(DorderelApplication.getCodigoOperario());
        movimiento.setFechaInicio(new Date());
        movimiento.setFechaFin(new Date());
        movimiento.setCodigoAlmacen("0001");
        movimiento.setTipoOperacion(2);
        List<Material> materiales = DataContext.getMateriales().getByIdFieldName(campoId, idOrigen);

        // Each non-null material is linked back to the movement before the list is attached, then
        // the whole movement is saved through the movements repository.
        Iterator<Material> itt = materiales.iterator();
        while (itt.hasNext()) {
            Material mat = itt.next();
            if (null != mat) {
                mat.setMovimiento(movimiento);
            }
        }
        movimiento.setMateriales(materiales);
        //Guardamos el movimiento
        DataContext.getMovimientosStock().update(movimiento, true);
    }

    /*
           * Devuelve la cantidad existente en stock de un articulo en un almacen concreto
           * */
    public double getStockActual(String codigoAlmacen, String codigoArticulo) {
        // Empty codes, a missing row and any exception all give 0, so the result cannot tell them
        // from real zero stock; note the warehouse comes first, unlike getStock.
        if (StringUtils.isEmpty(codigoAlmacen) || StringUtils.isEmpty(codigoArticulo)) {
            return 0;
        }

        try {
            QueryBuilder<Stock, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("codigoAlmacen", codigoAlmacen)
                    .and().eq("codigoArticulo", codigoArticulo);
            PreparedQuery<Stock> query = queryBuilder.prepare();
            Stock stock = dao.queryForFirst(query);

            return (null == stock) ? 0 : stock.getQty();
        } catch (Exception ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }
}
