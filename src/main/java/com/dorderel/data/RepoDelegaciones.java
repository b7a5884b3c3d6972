package com.dorderel.data;

import com.dorderel.models.Delegacion;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Acceso a datos de delegaciones.
 */
public class RepoDelegaciones {

    /**
     * Log tag passed to every Log.e call in this repository.
     */
    private static final String TAG = "RepoDelegaciones";

    /**
     * Stays null if the constructor's getDao call throws, so every later method would then fail
     * with a NullPointerException instead of the SQLException they catch.
     */
    Dao<Delegacion, String> delegacionDao;

    /**
     * Constructor.
     *
     * @param context Helper de base de datos.
     */
    public RepoDelegaciones(DatabaseHelper context) {
        try {
            // A failure here is only logged; the repository is still built, with no DAO.
            delegacionDao = context.getDao(Delegacion.class);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Crea una delegación.
     *
     * @param delegacion Delegacion a crear.
     * @return El número de filas afectadas.
     */
    public int create(Delegacion delegacion) {
        try {
            return delegacionDao.create(delegacion);
        } catch (SQLException e) {
            Log.e(TAG, e);
            // Zero on failure, the same value as "no rows changed", so callers cannot tell an
            // error from a no-op.
            return 0;
        }
    }

    /**
     * Actualiza una delegación
     *
     * @param delegacion Delegación a actualizar.
     * @return Número de filas afectadas.
     */
    public int update(Delegacion delegacion) {
        try {
            // createOrUpdate inserts when no row has this id and updates otherwise; the result
            // counts the rows changed by whichever ran.
            return delegacionDao.createOrUpdate(delegacion).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Inserta o actualiza una lista de delegaciones.
     *
     * @param delegaciones Delegaciones a añadir.
     * @return El número de delegaciones añadidas o actualizadas.
     */
    public int update(Collection<Delegacion> delegaciones) {
        // A null collection counts as nothing to store.
        if (delegaciones == null)
            return 0;

        for (Delegacion d : delegaciones) {
            update(d);
        }

        // Returns the collection size whatever each update did, so failed rows are still counted;
        // for example, three items with one failing still return 3.
        return delegaciones.size();
    }

    /**
     * Eliminr una delegación.
     *
     * @param delegacion Delegación a eliminar.
     * @return Número de delegaciones eliminadas.
     */
    public int delete(Delegacion delegacion) {
        try {
            return delegacionDao.delete(delegacion);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Elimina todas las delegaciones.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<Delegacion, String> builder = delegacionDao.deleteBuilder();
            // A delete built with no where clause removes every row in the table.
            delegacionDao.delete(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Looks up by primary key; returns null both when no row matches and when the query fails.
     */
    public Delegacion getById(String codigo) {
        try {
            return delegacionDao.queryForId(codigo);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Obtiene todas las delegaciones.
     *
     * @return Delegaciones.
     */
    public List<Delegacion> getAll() {
        try {
            return delegacionDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
            // Returns null on error rather than an empty list, so callers must check for null.
            return null;
        }
    }

    /**
     * Obtiene una lista de delegaciones dado un listado de códigos.
     *
     * @param codigos Listado de códigos.
     * @return Lista de delegaciones.
     */
    public List<Delegacion> getByCodigos(String... codigos) {
        try {
            QueryBuilder<Delegacion, String> query = delegacionDao.queryBuilder();
            // The array is cast to Object[] so that it fills the varargs of in() as one value per
            // code instead of being passed as a single argument.
            query.where().in("codigo", (Object[]) codigos);
            PreparedQuery<Delegacion> prepare = query.prepare();

            return delegacionDao.query(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Builds spinner-style labels with an empty first entry; for example, two delegaciones give a
     * 3-element array {"", "A - x", "B - y"}. A null list throws.
     */
    public String[] getListAsArray(List<Delegacion> delegaciones) {
        String[] delegacionesList = new String[delegaciones.size() + 1];
        // Index 0 is kept blank so that position i+1 maps to delegaciones.get(i).
        delegacionesList[0] = "";

        for (int i = 0; i < delegaciones.size(); i++)
            delegacionesList[i + 1] = delegaciones.get(i).getCodigo() + " - " + delegaciones.get(i).getDescripcion();

        return delegacionesList;
    }
}
