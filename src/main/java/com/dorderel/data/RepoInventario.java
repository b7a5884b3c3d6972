/*
 * Persists inventory headers (Inventario) and their lines (LineaInventario) through two ORMLite
 * DAOs taken from the DatabaseHelper. A line belongs to a header when its codigoInventario column
 * holds the header's codigo. Lines are attached to headers only by getAllWithLineas, and
 * delete(Inventario) removes only the lines already attached in memory. Only deleteAllActive runs
 * in a transaction; every other method logs SQLException and returns 0, null or nothing instead of
 * throwing.
 */
package com.dorderel.data;

import com.dorderel.models.Inventario;
import com.dorderel.models.LineaInventario;
import com.dorderel.models.dto.LineaInventarioDto;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RepoInventario
{
    private static final String TAG = "RepoInventario";
    private Dao<Inventario, String> inventarioDao;
    private Dao<LineaInventario, String> lineaInventarioDao;

    /**
     * If either DAO lookup throws, the error is only logged and any field not yet assigned stays
     * null.
     */
    public RepoInventario(DatabaseHelper helper)
    {
        try
        {
            this.inventarioDao = helper.getInventarioDao();
            this.lineaInventarioDao = helper.getLineaInventarioDao();
        }
        catch (SQLException ex)
        {
            Log.e(TAG, ex);
        }
    }

    /**
     * createOrUpdate inserts when the id is new and updates otherwise; returns the changed row
     * count, or 0 on failure.
     */
    public int update(Inventario inventario)
    {
            try {
                return this.inventarioDao.createOrUpdate(inventario).getNumLinesChanged();
            } catch (SQLException ex) {
                Log.e(TAG, ex);
                return 0;
            }
    }

    /**
     * Saves lines one by one with no transaction; an SQLException is logged inside
     * update(LineaInventario) and the loop goes on, while a runtime exception ends the loop and
     * leaves later lines unsaved.
     */
    public void update(List<LineaInventario> lineas)
    {
        if(lineas == null || lineas.isEmpty()) return;

        try {
            lineas.forEach(this::update);
        } catch (Exception ex)
        {
            Log.e(TAG, ex);
        }
    }

    public void update(LineaInventario linea)
    {
        if (linea == null) return;

        try {
            this.lineaInventarioDao.createOrUpdate(linea);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    /**
     * Empties both tables with unfiltered deletes, headers first; the deletes are separate, so if
     * the first throws the second is skipped.
     */
    public void deleteAll()
    {
        try {
            DeleteBuilder<Inventario, String>db2 = this.inventarioDao.deleteBuilder();
            this.inventarioDao.delete(db2.prepare());
            DeleteBuilder<LineaInventario, String>db1 = lineaInventarioDao.deleteBuilder();
            lineaInventarioDao.delete(db1.prepare());
        } catch (SQLException ex)
        {
            Log.e(TAG, ex);
        }
    }

    public void deleteAllActive()
    {
        try {
            // Subquery selecting the codigo of every header with no fechaTraspaso; both deletes
            // below embed it in an IN clause.
            QueryBuilder<Inventario, String> builder = this.inventarioDao.queryBuilder();
            builder.where().isNull("fechaTraspaso");
            builder.selectColumns( "codigo" );

            DeleteBuilder<LineaInventario, String> deleteBuilder1 = lineaInventarioDao.deleteBuilder();
            deleteBuilder1.where().in("codigoInventario", builder);

            DeleteBuilder<Inventario, String>db2 = inventarioDao.deleteBuilder();
            db2.where().in("codigo", builder);

            // Lines go first because their subquery reads the header table; deleting headers first
            // would make it match nothing and leave the lines behind. The transaction rolls both
            // deletes back if either throws.
            TransactionManager.callInTransaction(inventarioDao.getConnectionSource(),
                    () -> {
                        lineaInventarioDao.delete(deleteBuilder1.prepare());
                        inventarioDao.delete(db2.prepare());
                        return null;
                    });
        } catch (SQLException ex)
        {
            Log.e(TAG, ex);
        }
    }

    /**
     * Deletes the lines held in the header's in-memory list, then the header; stored lines absent
     * from that list are left in the table.
     */
    public void delete(Inventario inventario)
    {
        if (inventario == null) return;

        try {
            if (inventario.getLineasInventario() != null && !inventario.getLineasInventario().isEmpty())
            {
                // Each line goes through delete(LineaInventario), which logs its own failure, so
                // one failed line does not stop the others or the header delete.
                inventario.getLineasInventario().forEach(this::delete);
            }
            this.inventarioDao.delete(inventario);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public void delete(LineaInventario linea)
    {
        if (linea == null) return;

        try {
            lineaInventarioDao.delete(linea);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public List<Inventario> getAll()
    {
        try {
            return this.inventarioDao.queryForAll();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Unprocessed headers, newest fecha first; equal fechas are ordered by codigo ascending.
     */
    public List<Inventario> getAllPending(){
        try {
            QueryBuilder<Inventario, String> builder = this.inventarioDao.queryBuilder();
            builder.where().eq("procesado", false);
            builder.orderBy("fecha", false).orderBy("codigo", true);
            PreparedQuery<Inventario> preparedQuery = builder.prepare();

            return inventarioDao.query(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Processed headers, newest fecha first, with no tie-break on codigo.
     */
    public List<Inventario> getAllArchived()
    {
        try {
            QueryBuilder<Inventario, String> builder = this.inventarioDao.queryBuilder();
            builder.where().eq("procesado", true);
            builder.orderBy("fecha", false);
            PreparedQuery<Inventario> preparedQuery = builder.prepare();

            return this.inventarioDao.query(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * The DAO's id type is String, so 42 is looked up as "42".
     */
    public Inventario getById(int id)
    {
        try {
            return this.inventarioDao.queryForId(String.valueOf(id));
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Runs one line query per header after the header query, so 10 headers cost 11 queries. A
     * header whose codigo is empty, or whose line query fails, gets null instead of a list.
     */
    public List<Inventario> getAllWithLineas()
    {
        try {
            List<Inventario> inventarios = inventarioDao.queryForAll();
            if(inventarios != null && !inventarios.isEmpty()) {
                inventarios.forEach((inventario) ->
                        inventario.setLineasInventario(getLineasByCodigoInventario(inventario.getCodigo())));
            }

            return inventarios;

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Returns null without querying when StringUtils.isEmpty rejects the codigo, and null on
     * failure; a header with no lines gives an empty list.
     */
    public List<LineaInventario> getLineasByCodigoInventario(String codigoInventario)
    {
        if(StringUtils.isEmpty(codigoInventario)) return null;

        try {
            QueryBuilder<LineaInventario, String> builder = this.lineaInventarioDao.queryBuilder();
            builder.where().eq("codigoInventario", codigoInventario);

            PreparedQuery<LineaInventario> preparedQuery = builder.prepare();
            return lineaInventarioDao.query(preparedQuery);

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Pairs each line with the current stock of its article for company idEmpresa, one stock
     * lookup per line. An empty result is an empty list; null means a rejected codigo or a failed
     * line query.
     */
    public List<LineaInventarioDto> getLineasDto(String codigoInventario, String idEmpresa)
    {
        if(StringUtils.isEmpty(codigoInventario)) return null;

        try {
            QueryBuilder<LineaInventario, String> builder = this.lineaInventarioDao.queryBuilder();
            builder.where().eq("codigoInventario", codigoInventario);

            PreparedQuery<LineaInventario> preparedQuery = builder.prepare();
            List<LineaInventario> list = lineaInventarioDao.query(preparedQuery);

            List<LineaInventarioDto> listDto = new ArrayList<>();

            if(list!= null && !list.isEmpty())
            {
                list.forEach((linea)-> {
                    listDto.add(new LineaInventarioDto(linea,
                            DataContext.getStock().getStockActual(idEmpresa, linea.getCodigoArticulo())));
                });
            }

            return listDto;

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }
}
