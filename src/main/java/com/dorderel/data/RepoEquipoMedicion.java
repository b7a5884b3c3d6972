package com.dorderel.data;

import com.dorderel.models.EquipoMedicion;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Acceso a datos de EquipoMedicion.
 */
public class RepoEquipoMedicion {

    private static final String TAG = "RepoEquipoMedicion";

    Dao<EquipoMedicion, String> equipoMedicionDao;

    /**
     * Constructor.
     *
     * @param context Helper de base de datos.
     */
    public RepoEquipoMedicion(DatabaseHelper context) {
        try {
            // Stays null if the lookup throws, which makes later calls throw NullPointerException.
            equipoMedicionDao = context.getEquipoMedicionDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Crea un EquipoMedicion.
     *
     * @param equipoMedicion EquipoMedicion a crear.
     * @return El número de filas afectadas.
     */
    public int create(EquipoMedicion equipoMedicion) {
        try {
            return equipoMedicionDao.create(equipoMedicion);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Actualiza un EquipoMedicion
     *
     * @param equipoMedicion EquipoMedicion a actualizar.
     * @return Número de filas afectadas.
     */
    public int update(EquipoMedicion equipoMedicion) {
        try {
            // Inserts or updates by id; returns the rows changed, or 0 on error.
            return equipoMedicionDao.createOrUpdate(equipoMedicion).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Inserta o actualiza una lista de EquipoMedicion.
     *
     * @param equipoMediciones EquipoMedicion a añadir.
     * @return El número de EquipoMedicion añadidas o actualizadas.
     */
    public int update(Collection<EquipoMedicion> equipoMediciones) {
        // Returns 0 for a null collection; otherwise it returns the size whether or not each
        // update succeeds.
        if (equipoMediciones == null)
            return 0;

        for (EquipoMedicion m : equipoMediciones) {
            update(m);
        }

        return equipoMediciones.size();
    }

    /**
     * Eliminar un EquipoMedicion.
     *
     * @param equipoMedicion EquipoMedicion a eliminar.
     * @return Número de EquipoMedicion eliminadas.
     */
    public int delete(EquipoMedicion equipoMedicion) {
        try {
            return equipoMedicionDao.delete(equipoMedicion);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Elimina todas las EquipoMedicion.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<EquipoMedicion, String> builder = equipoMedicionDao.deleteBuilder();
            // Deletes every row, since the builder has no conditions.
            equipoMedicionDao.delete(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Looks up by primary key; returns null both when no row is found and when the query fails.
     */
    public EquipoMedicion getById(String codigo) {
        try {
            return equipoMedicionDao.queryForId(codigo);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Obtiene todas las EquipoMedicion.
     *
     * @return EquipoMedicion.
     */
    public List<EquipoMedicion> getAll() {
        try {
            return equipoMedicionDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Descripcion may repeat, so the first matching row is returned, or null.
     */
    public EquipoMedicion getByDescripcion(String descripcion) {
        try {

            QueryBuilder<EquipoMedicion, String> query = equipoMedicionDao.queryBuilder();
            query.where().eq("descripcion", descripcion);
            PreparedQuery<EquipoMedicion> prepare = query.prepare();
            return equipoMedicionDao.queryForFirst(prepare);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }
}
