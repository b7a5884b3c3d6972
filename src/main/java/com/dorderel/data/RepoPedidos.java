/*
 * Stores orders (Pedido) through an ORMLite DAO and works with the materials and photos
 * repositories taken from DataContext. update saves the order row and then passes its materials
 * and photos to those repositories, and delete clears the materials by order id before removing
 * the order. getAllArchived runs raw SQL joined with proveedor and returns each row as strings,
 * and getAllSendingPending loads finished, untransferred orders with their materials.
 * SQLExceptions are logged and become 0 or null.
 */
package com.dorderel.data;

import com.dorderel.models.Pedido;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class RepoPedidos {

    private static final String TAG = "RepoPedidos";
    Dao<Pedido, String> dao;

    public RepoPedidos(DatabaseHelper helper) {
        try {
            dao = helper.getPedidoDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int update(Pedido pedido) {

        int numLinesChanged = 0;

        try {
            numLinesChanged = dao.createOrUpdate(pedido).getNumLinesChanged();
            // Materials and photos are saved only after the order row succeeds, and their counts
            // are not added to the result.
            DataContext.getMateriales().update(pedido.getMateriales());
            DataContext.getFotos().update(pedido.getFotos());
        } catch (SQLException e) {
           Log.e(TAG, e);
        }

        return numLinesChanged;
    }

    public int delete(Pedido pedido) {

        if (pedido == null) {
            return 0;
        }

        int numLinesChanged = 0;

        try {
            // Materials are removed by order id before the order row itself.
            DataContext.getMateriales().deleteByIdPedido(pedido.getId());
            numLinesChanged = dao.delete(pedido);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return numLinesChanged;
    }

    public Pedido getById(Integer id) {
        Pedido result;

        try {
            result = dao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
            result = null;
        }

        return result;
    }

    public List<String[]> getAllArchived(String codigoOperario) {
        List<String[]> pedidos = null;

        /*
            Devuelve: IdPedido, FechaInicio, CodigoProveedor, nombreProveedor, direccionProveedor
         */
        try {

            // Columns come back as strings in this order, with fechaInicio formatted by strftime
            // as day-month-year then hour:minute; the LEFT JOIN keeps orders without a matching
            // supplier, with null name and address.
            String sql = " SELECT pedido.id, strftime('%d-%m-%Y  %H:%M',pedido.fechaInicio), pedido.codigoProveedor, proveedor.nombre, proveedor.direccion ";
            sql += " FROM pedido ";
            sql += " LEFT JOIN proveedor ON pedido.codigoProveedor = proveedor.codigo ";
            sql += " WHERE pedido.fechaFin is not null ";
            // The operator code is bound to the ? placeholder rather than concatenated into the
            // SQL.
            sql += " AND pedido.codigoOperario = ?";
            sql += " ORDER BY pedido.fechaInicio desc";

            GenericRawResults<String[]> res = dao.queryRaw(
                    sql, codigoOperario
            );

            pedidos = res.getResults();

        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return pedidos;
    }

    public List<Pedido> getAllSendingPending(){
        List<Pedido> pedidos;
        try {
            QueryBuilder<Pedido, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().isNull("fechaTraspaso").and().isNotNull("fechaFin");
            PreparedQuery<Pedido> q = queryBuilder.prepare();
            pedidos = dao.query(q);
            // Fetched once before the loop, then one materials query runs per order.
            RepoMateriales materiales = DataContext.getMateriales();
            for (Pedido pedido : pedidos) {
                pedido.setMateriales(materiales.getByIdPedido(pedido.getId()));
            }
        } catch (SQLException e) {
            pedidos = null;
            Log.e(TAG, e);
        }

        return pedidos;
    }
}
