package com.dorderel.data;

import com.dorderel.models.TipoPlanning;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Repositorio para las operaciones de datos relacionadas con los tipos de planning.
 */
public class RepoTiposPlanning {
    private static final String TAG = "RepoTiposPlanning";

    Dao<TipoPlanning, String> tiposPlanningDao;

    /**
     * Constructor del repositorio.
     *
     * @param dbHelper Instancia de DatabaseHelper para acceder a la base de datos.
     */
    public RepoTiposPlanning(DatabaseHelper dbHelper) {
        try {
            tiposPlanningDao = dbHelper.getTipoPlanningDao();
        }catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Crea un nuevo tipo de planning en la base de datos.
     *
     * @param tipoplanning Tipo de planning a crear.
     * @return Número de filas insertadas (generalmente 1).
     */
    public int create(final TipoPlanning tipoplanning) {
        try {
            return tiposPlanningDao.create(tipoplanning);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Actualiza un tipo de planning existente en la base de datos.
     *
     * @param tipoPlanning Tipo de planning a actualizar.
     * @return Número de filas actualizadas (generalmente 1).
     */
    public int update(final TipoPlanning tipoPlanning) {
        Dao.CreateOrUpdateStatus status;

        try {
            status = tiposPlanningDao.createOrUpdate(tipoPlanning);
            return status.getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Actualiza una colección de tipos de planning en la base de datos.
     *
     * @param listaTiposPlanning Colección de tipos de planning a actualizar.
     * @return Número de elementos de la colección.
     */
    public int update(Collection<TipoPlanning> listaTiposPlanning) {
        if (listaTiposPlanning == null)
            return 0;

        for (TipoPlanning tipoplanning: listaTiposPlanning) {
            update(tipoplanning);
        }

        return listaTiposPlanning.size();
    }

    /**
     * Borra un tipo de planning de la base de datos.
     *
     * @param tipoPlanning Tipo de planning a borrar.
     * @return Número de filas borradas (generalmente 1).
     */
    public int delete(final TipoPlanning tipoPlanning) {
        try {
            return tiposPlanningDao.delete(tipoPlanning);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Borra todos los tipos de planning de la base de datos.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<TipoPlanning, String> deleteBuilder = tiposPlanningDao.deleteBuilder();
            tiposPlanningDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Obtiene un tipo de planning por su ID.
     *
     * @param id ID del tipo de planning a buscar.
     * @return El tipo de planning encontrado, o null si no se encuentra.
     */
    public TipoPlanning getById(final String id)  {
        TipoPlanning result;

        try {
            result = tiposPlanningDao.queryForId(id);
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Obtiene todos los tipos de planning de la base de datos.
     *
     * @return Lista con todos los tipos de planning.
     */
    public List<TipoPlanning> getAll ()	{
        List<TipoPlanning> result;

        try {
            result = tiposPlanningDao.queryForAll();
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Obtiene un tipo de planning por su descripción.
     *
     * @param descripcion a buscar.
     * @return El tipo de planning encontrado, o null si no se encuentra.
     */
    public TipoPlanning getByDescripcion (String descripcion)	{
        TipoPlanning result;

        try {
            QueryBuilder<TipoPlanning, String> queryBuilder = tiposPlanningDao.queryBuilder();
            queryBuilder.where().eq("descripcion", descripcion);

            PreparedQuery<TipoPlanning> preparedQuery = queryBuilder.prepare();

            result = tiposPlanningDao.queryForFirst(preparedQuery);
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Obtiene un tipo de planning por su código.
     *
     * @param codTipo a buscar.
     * @return El tipo de planning encontrado, o null si no se encuentra.
     */
    public TipoPlanning getByCodigo (String codTipo)	{
        TipoPlanning result;

        try {
            QueryBuilder<TipoPlanning, String> queryBuilder = tiposPlanningDao.queryBuilder();
            queryBuilder.where().eq("codigo", codTipo);
            PreparedQuery<TipoPlanning> preparedQuery = queryBuilder.prepare();

            result = tiposPlanningDao.queryForFirst(preparedQuery);
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }
}
