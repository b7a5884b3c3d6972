package com.dorderel.data;

import com.dorderel.models.CicloMantenimiento;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class RepoCicloMantenimiento {
	private static final String TAG = "RepoCicloMantenimiento";
	//Dao.
	Dao<CicloMantenimiento, String> dao;
	
	/**
	 * Constructor de la clase.
	 * @param databaseHelper Helper de la base de datos.
	 */
	public RepoCicloMantenimiento(DatabaseHelper databaseHelper) {
		try {
			dao = databaseHelper.getCiclosMantenimientoDao();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Crea un nuevo item en la BBDD.
	 * @param item Item a crear.
	 * @return Número de líneas afectadas.
	 */
	public int create(CicloMantenimiento item) {
		try {
			return dao.create(item);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}
	
	/**
	 * Actualiza un Ciclo de mantenimiento.
	 * @param item Ciclo de mantenimiento a actualizar.
	 * @return Número de líneas afectadas.
	 */
	public int update(CicloMantenimiento item) {
		try {
			return dao.createOrUpdate(item).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * Actualiza una lista de ciclos.
	 * @param list Lista de ciclos a actualizar.
	 * @return Número de registros afectados.
	 */
	public int update(Collection<CicloMantenimiento> list) {
		// Null gives 0, the same as an empty list.
		if(list == null) {
			return 0;
		}
		
		for(CicloMantenimiento item : list) {
			update(item);
		}
		
		// Returns the number of items handed in, not the number of rows changed; failed items
		// still count.
		return list.size();
	}

	/**
	 * Elimina un item.
	 * @param item Item a eliminar.
	 * @return Número de líneas afectadas.
	 */
	public int delete(CicloMantenimiento item) {
		try {
			return dao.delete(item);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}
	
	/**
	 * Elimina todos los ciclos de mantenimiento.
	 */
	public void deleteAll() {
		try {
			//DeleteBuilder.
			DeleteBuilder<CicloMantenimiento, String> deleteBuilder = dao.deleteBuilder();
			//Elimina todos los datos.
			dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Devuelve el item con el id especificado.
	 * @param id Identificador del item a recuperar.
	 * @return Ciclo de mantenimiento con el id especificado. Null en caso de cualquier error.
	 */
	public CicloMantenimiento getById(String id) {
		try {
			return dao.queryForId(id);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
	
	/**
	 * Devuelve una lista con todos los ciclos de mantenimiento.
	 * @return Lista con todos los ciclos de mantenimiento. NULL en caso de cualquier error.
	 */
	public List<CicloMantenimiento> getAll() {
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
		
	/**
	 * Devuelve los ciclos indicados en formato User-Friendly (CODIGO - DESCRIPCION).
	 * @param list Lista de ciclos de mantenimiento.
	 * @return Array con los ciclos formateados. NULL si la lista es null.
	 */
	public String[] getFriendlyList(List<CicloMantenimiento> list) {
		if(list == null) {
			return null;
		}
		
		String[] listaCiclos = new String[list.size()];
		for(int i=0; i < list.size(); i++) {
			// Format "CODIGO - DESCRIPCION", e.g. code "A1" with description "Mensual" gives "A1 -
			// Mensual"; a null field prints as "null". Order follows the input list.
			listaCiclos[i] = String.format("%s - %s", list.get(i).getCodigo(), list.get(i).getDescripcion());
		}
		
		return listaCiclos;
	}
	
	/**
	 * Método usado para realizar una búsqueda usando un IN, en este caso por el campo CODIGO.
	 * @param codigos Conjunto de códigos para crear el IN.
	 * @return Listado con los datos para los códigos especificados.
	 */
	public List<CicloMantenimiento> getIn(HashSet<String> codigos) {
		try {
			QueryBuilder<CicloMantenimiento, String> statementBuilder = dao.queryBuilder();
			// A null set throws NullPointerException, which is not caught.
			statementBuilder.where().in("codigo", codigos.toArray());
			PreparedQuery<CicloMantenimiento> preparedQuery = statementBuilder.prepare();
			return dao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		// Reached only after an SQLException; the match order comes from the database, not from
		// the set.
		return null;
	}
}
