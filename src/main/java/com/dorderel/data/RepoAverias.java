/*
 * Wraps the ORMLite DAO for Averia rows, keyed by a String codigo, and turns each SQLException
 * into a log entry plus 0, -1 or null. Averia rows form levels through nivel and codigoPadre, and
 * most browsing queries keep only rows whose tipo is null, while getAllByTipo instead matches a
 * codigo prefix together with a tipo value. Lists come back ascending by codigo, and
 * getListAsArray turns such a list into option labels with a blank first entry. getNiveles reads
 * the distinct nivel values with a raw query.
 */
package com.dorderel.data;

import com.dorderel.models.Averia;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoAverias {
    private static final String TAG = "RepoAverias";
    Dao<Averia, String> dao;

    public RepoAverias(DatabaseHelper helper) {
        try {
            dao = helper.getAveriaDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Averia u) {
        try {
            return dao.create(u);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int update(Averia u) {
        try {
            return dao.createOrUpdate(u).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Returns the input size whatever each update did; a null list returns 0.
     */
    public int update(Collection<Averia> list) {
        if (list == null) return 0;
        for (Averia i : list) update(i);
        return list.size();
    }

    public int delete(Averia u) {
        try {
            return dao.delete(u);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public void deleteAll() {
        try {
            DeleteBuilder<Averia, String> db = dao.deleteBuilder();
            dao.delete(db.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public Averia getById(String codigo) {
        try {
            return dao.queryForId(codigo);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Same lookup as getById, but a null codigo returns null at once without reaching the DAO.
     */
    public Averia getByCodigo(String codigo) {
        if (codigo == null) return null;
        try {
            return dao.queryForId(codigo);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Only rows with a null tipo, ascending by codigo.
     */
    public List<Averia> getAll() {
        QueryBuilder<Averia, String> qb = null;
        try {
            qb = dao.queryBuilder();
            qb.where().isNull("tipo");
            qb.orderBy("codigo", true);
            PreparedQuery<Averia> query = qb.prepare();
            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * No tipo filter here, unlike getAll(): every row at this nivel is returned.
     */
    public List<Averia> getAll(int nivel) {
        QueryBuilder<Averia, String> qb = null;
        try {
            qb = dao.queryBuilder();
            qb.where().eq("nivel", nivel);
            qb.orderBy("codigo", true);
            PreparedQuery<Averia> query = qb.prepare();
            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * A codigoPadre that StringUtils.isEmpty accepts selects rows whose codigoPadre IS NULL, the
     * roots of that nivel; otherwise the children of that parent. Both branches also require a
     * null tipo.
     */
    public List<Averia> getAll(int nivel, String codigoPadre) {
        QueryBuilder<Averia, String> qb = null;
        try {
            qb = dao.queryBuilder();
            if (StringUtils.isEmpty(codigoPadre)) qb.where().isNull("tipo").and().eq("nivel", nivel).and().isNull("codigoPadre");
            else qb.where().isNull("tipo").and().eq("nivel", nivel).and().eq("codigoPadre", codigoPadre);
            qb.orderBy("codigo", true);
            PreparedQuery<Averia> query = qb.prepare();
            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Counts what getAll(nivel, codigoPadre) would return, using the same two branches; -1 marks a
     * failed query, so callers can tell it apart from a real zero.
     */
    public long getAllCount(int nivel, String codigoPadre) {
        try {
            QueryBuilder<Averia, String> qb = dao.queryBuilder();
            qb.setCountOf(true);
            if (StringUtils.isEmpty(codigoPadre)) qb.where().isNull("tipo").and().eq("nivel", nivel).and().isNull("codigoPadre");
            else qb.where().isNull("tipo").and().eq("nivel", nivel).and().eq("codigoPadre", codigoPadre);
            PreparedQuery<Averia> query = qb.prepare();
            return dao.countOf(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return -1;
    }

    /**
     * Builds the same query as getAll(int).
     */
    public List<Averia> getByNivel(int nivel) {
        QueryBuilder<Averia, String> qb = null;
        try {
            qb = dao.queryBuilder();
            qb.where().eq("nivel", nivel);
            qb.orderBy("codigo", true);
            PreparedQuery<Averia> query = qb.prepare();
            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * A null tipo falls back to getAll(), the rows with a null tipo. Otherwise it keeps rows whose
     * codigo starts with tipoNodo and whose tipo equals the given value or 'C'; e.g. tipoNodo 'E1'
     * and tipo 'X' keep codes like 'E1...' with tipo X or C.
     */
    public List<Averia> getAllByTipo(String tipoNodo, String tipo) {
        if (tipo == null) return getAll();
        try {
            QueryBuilder<Averia, String> qb = dao.queryBuilder();
            Where<Averia, String> where = qb.where();
            where.and(where.like("codigo", tipoNodo + "%"), where.or (where.eq("tipo",tipo),where.eq("tipo","C")));
            qb.orderBy("codigo", true);
            PreparedQuery<Averia> query = qb.prepare();
            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Null when codigo is null, no row matches, or the lookup failed.
     */
    public String getDescripcion(String codigo) {
        Averia a = getByCodigo(codigo);
        if (a != null) return a.getDescripcion();
        else return null;
    }

    /**
     * The array has list.size() + 1 entries and index 0 is empty, so option i + 1 maps to
     * list.get(i); e.g. two rows give ["", "A1 - first", "A2 - second"].
     */
    public String[] getListAsArray(List<Averia> list) {
        String[] opciones = new String[list.size() + 1];
        opciones[0] = "";
        for (int i=0; i< list.size(); i++) {
            opciones[i + 1] = list.get(i).getCodigo() + " - " + list.get(i).getDescripcion();
        }
        return opciones;
    }


    /**
     * Each raw result row is a String[] whose column 0 is nivel as text, ordered ascending by the
     * SQL ORDER BY.
     */
    public String[] getNiveles() {
        try {
            List<String[]> lista = dao.queryRaw("SELECT DISTINCT nivel FROM averia order by nivel").getResults();
            int tam = lista.size();
            String[] cadenas = new String[tam];
            for (int i=0; i < lista.size(); i++) {
                cadenas[i] =lista.get(i)[0];
            }
            return cadenas;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }

    }
}
