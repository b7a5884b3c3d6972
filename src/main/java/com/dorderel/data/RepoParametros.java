/*
 * Reads and maintains Parametro rows arranged by a numeric nivel, where level 0 is the root. Rows
 * on levels 1 and 2 are also selected by their codigoNivel1 and codigoNivel2 codes. Single lookups
 * go through the codigo primary key. The builder-based lists sort by descripcion, while two raw
 * SQL methods return bare string rows. Errors are logged and become 0 or null.
 */
package com.dorderel.data;

import com.dorderel.models.Parametro;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class RepoParametros {
    private static final String TAG = "RepoParametros";

    /**
     * Keyed by String; this stays null if getParametroDao throws in the constructor.
     */
    Dao<Parametro, String> dao;

    public RepoParametros(DatabaseHelper databaseHelper) {
        try {
            this.dao = databaseHelper.getParametroDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Upsert: ORMLite inserts when the id is absent and updates otherwise, and the method returns
     * the lines changed, or 0 on error.
     */
    public int update(Parametro parametro) {
        int res = 0;
        try {
            res = dao.createOrUpdate(parametro).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return res;
    }

    public void deleteAll() {
        try {
            DeleteBuilder<Parametro, String> deleteBuilder = dao.deleteBuilder();
            PreparedDelete<Parametro> del = deleteBuilder.prepare();
            dao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * The code is the primary key; a null code returns null without running a query.
     */
    public Parametro getByCodigo(String codigo) {
        Parametro p = null;
        if (codigo == null)
            return p;

        try {
            p = dao.queryForId(codigo);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return p;
    }

    public List<Parametro> getRoot() {
        return getNivel(0);
    }

    /**
     * Returns all rows at one level, sorted alphabetically by descripcion.
     */
    public List<Parametro> getNivel(int nivel) {
        List<Parametro> lista = null;
        try {
            QueryBuilder<Parametro, String> qb = dao.queryBuilder();
            qb.where().eq("nivel", nivel);
            qb.orderBy("descripcion", true);
            PreparedQuery<Parametro> prepare = qb.prepare();
            lista = dao.query(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lista;
    }

    /**
     * A row must be on level 1 and also match codigoNivel1.
     */
    public List<Parametro> getByCodigoNivel1(String codigoNivel1) {
        List<Parametro> lista = null;
        try {
            QueryBuilder<Parametro, String> qb = dao.queryBuilder();
            qb.where().eq("codigoNivel1", codigoNivel1).and().eq("nivel", 1);
            qb.orderBy("descripcion", true);
            PreparedQuery<Parametro> prepare = qb.prepare();
            lista = dao.query(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lista;
    }

    /**
     * Level-2 rows must match both codes as well as nivel 2.
     */
    public List<Parametro> getByCodigoNivel2(String codigoNivel1, String codigoNivel2) {
        List<Parametro> lista = null;
        try {
            QueryBuilder<Parametro, String> qb = dao.queryBuilder();
            qb.where().eq("codigoNivel1", codigoNivel1).and().eq("codigoNivel2", codigoNivel2).and().eq("nivel", 2);
            qb.orderBy("descripcion", true);
            PreparedQuery<Parametro> prepare = qb.prepare();
            lista = dao.query(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lista;
    }

    public String getDescripcion(String codigo) {
        String descripcion = null;
        Parametro p = getByCodigo(codigo);
        if (p != null)
            descripcion = p.getDescripcion();

        return descripcion;
    }

    public List<String[]> getParametros(int nivel, String codigoNivel2) {
        try {
            // Each result row is an array of codigoNivel1, descripcion and codigo as strings. The
            // codigoNivel2 filter is added only above level 1. Example: nivel 1 returns every
            // level-1 row, while nivel 2 with code "X" returns only level-2 rows whose
            // codigoNivel2 is X, all ordered by codigoNivel1.
            String query = "SELECT codigoNivel1, descripcion, codigo FROM parametro WHERE nivel = " + nivel
                    + (nivel > 1 ? " AND codigoNivel2 = ? " : "")
                    + " ORDER BY codigoNivel1";
            // codigoNivel2 se pasa como argumento enlazado
            GenericRawResults<String[]> values = nivel > 1
                    ? dao.queryRaw(query, String.valueOf(codigoNivel2))
                    : dao.queryRaw(query);
            return values.getResults();
        } catch (Exception e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<String[]> getParametrosNivel(int nivel, String campo) {
        try {
            // When StringUtils.isEmpty reports the column name empty, codigo is used instead. Rows
            // come back as the chosen column's value followed by descripcion, sorted by that same
            // column.
            if (StringUtils.isEmpty(campo)) {
                campo = "codigo";
            }

            String query = "SELECT " + campo + ", descripcion FROM parametro WHERE nivel = " + nivel + " ORDER BY " + campo;
            GenericRawResults<String[]> values = dao.queryRaw(query);
            return values.getResults();
        } catch (Exception e) {
            Log.e(TAG, e);
            return null;
        }
    }
}
