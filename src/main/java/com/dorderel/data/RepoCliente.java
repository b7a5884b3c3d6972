/*
 * Client repository over an ORMLite DAO keyed by String. It offers single-row create, update and
 * delete, clearing the whole table, lookup by id or codigo, and a filtered search. The search adds
 * one LIKE condition per non-empty filter, joins them with AND and sorts by nombre. Errors are
 * logged and returned as 0 or null.
 */
package com.dorderel.data;

import com.dorderel.models.Cliente;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.Normalizer;
import java.util.Collection;
import java.util.List;

public class RepoCliente {
    private static final String TAG = "RepoCliente";
    Dao<Cliente, String> dao;

    public RepoCliente(DatabaseHelper helper) {
        try {
            dao = helper.getDao(Cliente.class);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Cliente cliente) {
        try {
            return dao.create(cliente);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int update(Cliente cliente) {
        try {
            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(cliente);
            return status.getNumLinesChanged();

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Returns the list size whatever each update returns, so failed items are still counted.
     */
    public int update(Collection<Cliente> list) {
        if (list == null)
            return 0;

        for (Cliente cliente : list)
            update(cliente);

        return list.size();
    }

    public int delete(Cliente cliente) {
        try {
            return dao.delete(cliente);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * The builder has no where clause, so every client row is deleted.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<Cliente, String> builder = dao.deleteBuilder();

            dao.delete(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public Cliente getById(String id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * A null codigo returns null without querying; if several clients share a codigo, only the
     * first one returned is given back.
     */
    public Cliente getByCodigo(String codigo) {
        if (codigo == null)
            return null;

        try {
            QueryBuilder<Cliente, String> builder = dao.queryBuilder();
            Where<Cliente, String> where = builder.where();
            where.eq("codigo", codigo);

            PreparedQuery<Cliente> query = builder.prepare();

            return dao.queryForFirst(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<Cliente> getAll() {
        try {

            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;

    }

    /**
     * Devuelve los clientes que cumplen los filtros especificados, ordenados por nombre
     */
    public List<Cliente> getAll(String nombre, String direccion, String poblacion, String codigoPostal,
                                String codigoFiltro, String codigoParcial, String nombreParcial,
                                String telefono) {
        try {
            QueryBuilder<Cliente, String> builder = dao.queryBuilder();
            Where<Cliente, String> where = builder.where();

            // Hay que quitar las tildes para que las compare bien
            direccion = Normalizer.normalize(direccion, Normalizer.Form.NFD);
            // NFD splits accented letters into a base letter plus combining marks, and this
            // pattern removes the marks, so "Peñón" becomes "Penon". Only direccion is treated
            // this way, and a null direccion makes normalize throw, which the catch for Exception
            // turns into a null result.
            direccion = direccion.replaceAll("\\p{InCOMBINING_DIACRITICAL_MARKS}+", "");

            boolean hasOne = false;

            // hasOne records whether a condition is already in the where clause, so and() is
            // inserted only between two conditions and never before the first.
            hasOne = !StringUtils.isEmpty(nombreParcial);
            // Filter values go inside %…% unescaped, so any % or _ the user types acts as a
            // wildcard.
            if (hasOne)
                where.like("nombre", "%" + nombreParcial + "%");

            // nombreParcial and nombre both match against nombre; when both are given, the name
            // must contain each of them.
            if (!StringUtils.isEmpty(nombre)) {
                if (hasOne)
                    where.and();

                where.like("nombre", "%" + nombre + "%");

                hasOne = true;
            }

            if (!StringUtils.isEmpty(direccion)) {
                if (hasOne)
                    where.and();

                where.like("direccion", "%" + direccion + "%");
                hasOne = true;
            }

            if (!StringUtils.isEmpty(poblacion)) {
                if (hasOne)
                    where.and();

                where.like("poblacion", "%" + poblacion + "%");
                hasOne = true;
            }

            if (!StringUtils.isEmpty(codigoPostal)) {
                if (hasOne)
                    where.and();

                where.like("codigoPostal", "%" + codigoPostal + "%");
                hasOne = true;
            }

            // codigoFiltro and codigoParcial both match against codigo and are joined with AND in
            // the same way.
            if (!StringUtils.isEmpty(codigoFiltro)) {
                if (hasOne)
                    where.and();

                where.like("codigo", "%" + codigoFiltro + "%");
                hasOne = true;
            }

            if (!StringUtils.isEmpty(codigoParcial)) {
                if (hasOne)
                    where.and();

                where.like("codigo", "%" + codigoParcial + "%");
                hasOne = true;
            }

            if (!StringUtils.isEmpty(telefono)) {
                if (hasOne)
                    where.and();

                where.like("telefono", "%" + telefono + "%");
                hasOne = true;
            }

            // With no filter set, the where clause is cleared, so prepare builds an unfiltered
            // query that returns every client.
            if (!hasOne)
                builder.setWhere(null);

            builder.orderByRaw("nombre");

            PreparedQuery<Cliente> query = builder.prepare();

            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        return null;
    }
}
