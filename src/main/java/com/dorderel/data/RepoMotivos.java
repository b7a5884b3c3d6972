/*
 * Reads and writes Motivo rows, which are organised by a numeric nivel, an optional codigoPadre
 * that points to a row on the level above, and an optional tipo. The constructor obtains one
 * ORMLite DAO from DatabaseHelper, and every method shares it. Errors are logged and become 0, -1
 * or null, depending on the return type. Most list queries sort by codigo ascending. The codigo
 * also serves as the primary key, so single lookups and getDescripcion resolve a code through
 * queryForId.
 */
package com.dorderel.data;

import com.dorderel.models.Averia;
import com.dorderel.models.Motivo;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoMotivos {

    private static final String TAG = "RepoMotivos";

    /**
     * Keyed by String; this stays null if getMotivoDao throws in the constructor.
     */
    Dao<com.dorderel.models.Motivo, String> dao;

    public RepoMotivos(DatabaseHelper databaseHelper) {
        try {
            this.dao = databaseHelper.getMotivoDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Motivo m) {
        int res = 0;
        try {
            res = dao.create(m);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return res;
    }

    /**
     * Upsert: ORMLite inserts the row when its id is absent and updates it otherwise, and the
     * method returns the lines changed, or 0 on error.
     */
    public int update(Motivo motivo) {
        int res = 0;
        try {
            res = dao.createOrUpdate(motivo).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return res;
    }

    /**
     * Returns the collection size rather than the rows actually changed, because failures inside
     * update(Motivo) are only logged. A null collection returns 0.
     */
    public int update(Collection<Motivo> motivos) {
        if (motivos == null)
            return 0;

        for (Motivo motivo : motivos) {
            update(motivo);
        }

        return motivos.size();
    }

    public int delete(Motivo mot) {
        int res = 0;
        try {
            res = dao.delete(mot);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return res;
    }

    /**
     * A DeleteBuilder without conditions removes every Motivo row.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<Motivo, String> deleteBuilder = dao.deleteBuilder();
            PreparedDelete<Motivo> del = deleteBuilder.prepare();
            dao.delete(del);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Both this method and getByCodigo query the primary key. getByCodigo differs only in that it
     * returns null early for a null code.
     */
    public Motivo getById(String id) {
        Motivo mot = null;
        try {
            mot = dao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return mot;
    }

    public Motivo getByCodigo(String codigo) {
        Motivo mot = null;
        if (codigo == null)
            return mot;

        try {
            mot = dao.queryForId(codigo);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return mot;
    }

    public List<Motivo> getAll() {
        List<com.dorderel.models.Motivo> lista = null;
        try {
            QueryBuilder<com.dorderel.models.Motivo, String> qb = dao.queryBuilder();
            qb.orderBy("codigo", true);
            PreparedQuery<com.dorderel.models.Motivo> prepare = qb.prepare();
            lista = dao.query(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lista;
    }

    /**
     * Returns every row at the given level, whatever its parent or tipo, in codigo order.
     */
    public List<Motivo> getAll(int nivel) {
        List<com.dorderel.models.Motivo> lista = null;
        try {
            QueryBuilder<com.dorderel.models.Motivo, String> qb = dao.queryBuilder();
            qb.where().eq("nivel", nivel);
            qb.orderBy("codigo", true);
            PreparedQuery<com.dorderel.models.Motivo> prepare = qb.prepare();
            lista = dao.query(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lista;
    }

    /**
     * Returns the children of one node, limited to rows with no tipo at the given nivel. When
     * StringUtils.isEmpty reports the parent code empty, it selects rows whose codigoPadre is
     * NULL; otherwise the parent code must match exactly. Example: nivel 2 with parent "A1"
     * returns the level-2 rows with codigoPadre A1 and a NULL tipo, sorted by codigo.
     */
    public List<Motivo> getAll(int nivel, String codigoNivelSuperior) {
        List<com.dorderel.models.Motivo> lista = null;
        try {
            QueryBuilder<com.dorderel.models.Motivo, String> qb = dao.queryBuilder();
            if (StringUtils.isEmpty(codigoNivelSuperior)) {
                qb.where().isNull("tipo").and().eq("nivel", nivel).and().isNull("codigoPadre");
            } else {
                qb.where().isNull("tipo").and().eq("nivel", nivel).and().eq("codigoPadre", codigoNivelSuperior);
            }
            qb.orderBy("codigo", true);
            PreparedQuery<com.dorderel.models.Motivo> prepare = qb.prepare();
            lista = dao.query(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lista;
    }

    /**
     * Applies the same filter as getAll(nivel, codigoNivelSuperior), but without ordering, and
     * runs it as a count. The two filters must change together for the count to match the list.
     * The value -1 separates an error from a real count of 0.
     */
    public long getAllCount(int nivel, String codigoNivelSuperior) {
        long cuenta = -1;
        try {
            QueryBuilder<com.dorderel.models.Motivo, String> qb = dao.queryBuilder();
            // setCountOf(true) turns the select into COUNT(*), which the query must have before
            // countOf can run it.
            qb.setCountOf(true);
            if (StringUtils.isEmpty(codigoNivelSuperior)) {
                qb.where().isNull("tipo").and().eq("nivel", nivel).and().isNull("codigoPadre");
            } else {
                qb.where().isNull("tipo").and().eq("nivel", nivel).and().eq("codigoPadre", codigoNivelSuperior);
            }
            PreparedQuery<com.dorderel.models.Motivo> prepare = qb.prepare();
            cuenta = dao.countOf(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return cuenta;
    }

    public List<Motivo> getByNivel(int nivel) {
        List<com.dorderel.models.Motivo> lista = null;
        try {
            QueryBuilder<com.dorderel.models.Motivo, String> qb = dao.queryBuilder();
            qb.where().eq("nivel", nivel);
            qb.orderBy("codigo", true);
            PreparedQuery<com.dorderel.models.Motivo> prepare = qb.prepare();
            lista = dao.query(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lista;
    }

    /**
     * A null tipo skips all filtering and returns every motivo, ignoring codigoTipo.
     */
    public List<Motivo> getAllByTipo(String codigoTipo, String tipo) {
        if (tipo == null)
            return getAll();

        List<com.dorderel.models.Motivo> lista = null;
        try {
            QueryBuilder<com.dorderel.models.Motivo, String> qb = dao.queryBuilder();
            // ORMLite nests these clauses into codigo LIKE 'prefix%' AND (tipo = tipo OR tipo =
            // 'C'). Example: codigoTipo "3" with tipo "E" keeps codes such as 3, 31 or 305 whose
            // tipo is E or C. Rows with a NULL tipo drop out, because SQL equality never matches
            // NULL.
            Where<com.dorderel.models.Motivo, String> where = qb.where();
            where.and(
                    where.like("codigo", codigoTipo + "%"),
                    where.or(
                            where.eq("tipo", tipo),
                            where.eq("tipo", "C")
                    )
            );

            qb.orderBy("codigo", true);
            PreparedQuery<com.dorderel.models.Motivo> prepare = qb.prepare();
            lista = dao.query(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return lista;
    }

    /**
     * Returns null both for a null code and for a code with no matching row.
     */
    public String getDescripcion(String codigo) {
        String descripcion = null;
        Motivo motivo = getByCodigo(codigo);
        if (motivo != null)
            descripcion = motivo.getDescripcion();
        return descripcion;
    }

    /**
     * Works on a list of Averia, not Motivo, and never touches the DAO. It puts an empty string at
     * index 0, so the array is one longer than the list and list item i sits at index i + 1.
     * Example: two items give "", "codigo - descripcion", "codigo - descripcion".
     */
    public String[] getListAsArray(List<com.dorderel.models.Averia> lista) {
        String[] data = new String[lista.size() + 1];
        data[0] = "";
        for (int i = 0; i < lista.size(); i++) {
            data[i + 1] = lista.get(i).getCodigo() + " - " + lista.get(i).getDescripcion();
        }
        return data;
    }

    /**
     * Returns the distinct nivel values stored in the motivo table, sorted by nivel, each read as
     * a string from the first raw column. An empty table gives an empty array, and an error gives
     * null.
     */
    public String[] getNiveles() {
        String[] result = null;
        try {
            GenericRawResults<String[]> values = dao.queryRaw("SELECT DISTINCT nivel FROM motivo order by nivel");
            List<String[]> lista = values.getResults();

            int count = lista.size();
            result = new String[count];
            for (int i = 0; i < count; i++) {
                result[i] = lista.get(i)[0];
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return result;
    }
}
