/*
 * Wraps an ORMLite DAO for TipoAparato rows, obtained from DatabaseHelper.getTipoAparatoDao in the
 * constructor and shared by all methods. Database errors are caught, logged under TAG and turned
 * into 0, null or no action, so callers test return values instead of catching. Besides create,
 * upsert and delete, it offers lookups by column and two ways to turn rows into description
 * strings: getAllText for a plain list and getFriendlyList for a list headed by a blank entry.
 */
package com.dorderel.data;

import com.dorderel.models.TipoAparato;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RepoTipoAparato {
    private static final String TAG = "RepoConceptos";

    /**
     * Package-visible and assigned once in the constructor; if getTipoAparatoDao throws, it stays
     * null.
     */
    Dao<TipoAparato, String> dao;

    public RepoTipoAparato(DatabaseHelper dbHelper) {
        try {
            dao = dbHelper.getTipoAparatoDao();
        }catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(final TipoAparato tipoaparato) {
        try {
            return dao.create(tipoaparato);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Upsert via createOrUpdate: inserts when the id is absent, updates otherwise, and returns the
     * reported changed-row count or 0 on error.
     */
    public int update(final TipoAparato tipoaparato) {
        Dao.CreateOrUpdateStatus status;

        try {
            status = dao.createOrUpdate(tipoaparato);
            return status.getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(Collection<TipoAparato> listaTiposAlbaran) {
        // Only null input short-circuits; an empty collection loops zero times and returns 0 from
        // size(). Per-item results are ignored, so the count is items attempted, not rows changed.
        if (listaTiposAlbaran == null)
            return 0;

        for (TipoAparato tipoaparato: listaTiposAlbaran) {
            update(tipoaparato);
        }

        return listaTiposAlbaran.size();
    }

    public int delete(final TipoAparato tipoaparato) {
        try {
            return dao.delete(tipoaparato);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public void deleteAll() {
        try {
            // The builder has no where clause, so the delete removes every row of the table.
            DeleteBuilder<TipoAparato, String> deleteBuilder = dao.deleteBuilder();
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public TipoAparato getById(final String id)  {
        TipoAparato result;

        try {
            result = dao.queryForId(id);
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<TipoAparato> getAll ()	{
        List<TipoAparato> result;

        try {
            result = dao.queryForAll();
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<String> getAllText ()	{
        // Descriptions follow queryForAll order; on an error the partly filled list is dropped and
        // null is returned.
        List<String> result = new ArrayList<>();

        try {
            List<TipoAparato> tiposAparato = dao.queryForAll();
            for (TipoAparato tipoAparato : tiposAparato) {
                result.add(tipoAparato.getDescripcion());
            }
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<TipoAparato> getByCodigoAparato (final String codAparato)	{
        List<TipoAparato> result;

        try {
            QueryBuilder<TipoAparato, String> queryBuilder = dao.queryBuilder();
            // Filters on column codigoAparato and sorts ascending by column id; null signals an
            // error, an empty list no match.
            queryBuilder.where().eq("codigoAparato", codAparato);
            queryBuilder.orderBy("id", true);
            PreparedQuery<TipoAparato> preparedQuery = queryBuilder.prepare();

            result = dao.query(preparedQuery);
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<String> getFriendlyList(List<TipoAparato> tipoAparato) {
        if (tipoAparato == null)
            return null;

        // The output is one longer than the input because a blank string goes first: for two types
        // with descriptions D1 and D2 the result is "", "D1", "D2", so input index i sits at
        // output index i+1.
        List<String> result = new ArrayList<>();

        result.add("");
        for(int i=0; i<tipoAparato.size(); i++) {
            // Formatting with %s turns a null description into the text "null".
            String text = String.format("%s", tipoAparato.get(i).getDescripcion());
            result.add(text);
        }
        return result;
    }

    /**
     * Obtiene la descripcion asociada a un codigo de tipo.
     *
     * @param codTipo El código del tipo para buscar.
     * @return La descripcion correspondiente o null si no se encuentra.
     */
    public String getDescripcionByCodTipo(String codTipo) {
        // Stays null when no row matches or the query throws, so the caller can't tell the two
        // cases apart.
        String descripcion = null;
        try {
            QueryBuilder<TipoAparato, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("codTipo", codTipo);

            // queryForFirst keeps only the first matching row when several share the same codTipo.
            TipoAparato resultado = dao.queryForFirst(queryBuilder.prepare());
            if (resultado != null) {
                descripcion = resultado.getDescripcion();
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error al obtener descripción por codTipo", e);
        }
        return descripcion;
    }


}
