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

public class RepoDelegacion {
	private static final String TAG = "RepoDelegacion";
	//Dao.
	Dao<Delegacion, String> dao;
	
	/**
	 * Constructor de la clase.
	 * @param databaseHelper Helper de la base de datos.
	 */
	public RepoDelegacion(DatabaseHelper databaseHelper) {
		// On failure dao stays null and every later method fails with NullPointerException instead
		// of logging.
		try {
			dao = databaseHelper.getDelegacionDao();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Crea un nuevo item en la BBDD.
	 * @param item Item a crear.
	 * @return Número de líneas afectadas.
	 */
	public int create(Delegacion item) {
		try {
			return dao.create(item);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}
	
	/**
	 * Actualiza un Delegacion.
	 * @param item Delegacion a actualizar.
	 * @return Número de líneas afectadas.
	 */
	public int update(Delegacion item) {
		try {
			return dao.createOrUpdate(item).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}
	
	/**
	 * Actualiza una lista de delegaciones.
	 * @param list Lista de delegaciones a actualizar.
	 * @return Número de registros procesados.
	 */
	public int update(Collection<Delegacion> list) {
		if(list == null) {
			return 0;
		}
		
		for(Delegacion item : list) {
			update(item);
		}
		
		// Counts items handed in, not rows changed; a failed update is still counted.
		return list.size();
	}

	/**
	 * Elimina un item.
	 * @param item Item a eliminar.
	 * @return Número de líneas afectadas.
	 */
	public int delete(Delegacion item) {
		try {
			return dao.delete(item);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}
	
	/**
	 * Elimina todos las delegaciones.
	 */
	public void deleteAll() {
		try {
			//DeleteBuilder.
			DeleteBuilder<Delegacion, String> deleteBuilder = dao.deleteBuilder();
			//Elimina todos los datos.
			dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Devuelve el item con el id especificado.
	 * @param id Identificador del item a recuperar.
	 * @return Delegacion con el id especificado. Null en caso de cualquier error.
	 */
	public Delegacion getById(String id) {
		try {
			return dao.queryForId(id);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
	
	/**
	 * Devuelve un item usando el código.
	 */
	public Delegacion getByCodigo(String codigo) {
		// A null code returns null without querying.
		if(codigo == null) {
			return null;
		}
		
		try {
			QueryBuilder<Delegacion, String> statementBuilder = dao.queryBuilder();
			//Term WHERE.
			statementBuilder.where().eq("codigo", codigo);			
			//Preparamos la consulta.
			PreparedQuery<Delegacion> preparedQuery = statementBuilder.prepare();
			// If several rows share the code, only the first returned by the database is used;
			// null when none match.
			return dao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}
	
	/**
	 * Devuelve una lista con todos las delegaciones.
	 * @return Lista con todas las delegaciones. NULL en caso de cualquier error.
	 */
	public List<Delegacion> getAll() {
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
}
