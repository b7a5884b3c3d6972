package com.dorderel.data;

import com.dorderel.models.ChecklistEstudioSeguridad;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class RepoChecklistEstudioSeguridad {
	private static final String TAG = "RepoChecklistEstudioSeguridad";
	//Dao.
	Dao<ChecklistEstudioSeguridad, String> dao;
	
	/**
	 * Constructor de la clase.
	 * @param databaseHelper Helper de la base de datos.
	 */
	public RepoChecklistEstudioSeguridad(DatabaseHelper databaseHelper) {
		// A failure is only logged, leaving dao null; later calls would then throw
		// NullPointerException rather than SQLException.
		try {
			dao = databaseHelper.getChecklistEstudioSeguridadDao();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Crea un nuevo checklist en la BBDD.
	 * @param checklist Checklist a crear.
	 * @return Número de líneas afectadas.
	 */
	public int create(ChecklistEstudioSeguridad checklist) {
		try {
			int result = dao.create(checklist);
			// Refresh reloads the stored row into the object, so fields filled in by the database
			// are visible to the caller.
			dao.refresh(checklist);
			return result;
		} catch (SQLException e) {
			Log.e(TAG, e);
			// Zero means failure; callers cannot tell it from a create that changed no rows.
			return 0;
		}
	}
	
	/**
	 * Actualiza un checklist.
	 * @param checklist Checklist a actualizar.
	 * @return Número de líneas afectadas.
	 */
	public int update(ChecklistEstudioSeguridad checklist) {
		try {
			// createOrUpdate inserts when the id is not found, so this also creates new rows.
			return dao.createOrUpdate(checklist).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * Actualiza una lista de checklist.
	 * @param checklists Lista de checklist a actualizar.
	 */
	public void update(List<ChecklistEstudioSeguridad> checklists) {
		if(checklists == null) {
			return;
		}
		
		for(ChecklistEstudioSeguridad checklist : checklists) {
			update(checklist);
		}
	}
	
	/**
	 * Elimina un checklist.
	 * @param checklist Checklist a eliminar.
	 * @return Número de líneas afectadas.
	 */
	public int delete(ChecklistEstudioSeguridad checklist) {
		try {
			return dao.delete(checklist);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}
	
	
	/**
	 * Devuelve el checklist con el id especificado.
	 * @param id Identificador del checklist a recuperar.
	 * @return Checklist con el id especificado. Null en caso de cualquier error.
	 */
	public ChecklistEstudioSeguridad getById(Integer id) {
		try {
			// A null id throws NullPointerException here, which is not caught.
			return dao.queryForId(id.toString());
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	
	/**
	 * Eliminamos todos los checklist para el id del estudio de seguridad especificado.
	 * @param idEstudio Id del estudio de seguridad.
	 * @return Número de líneas afectadas.
	 */
	public int deleteByIdEstudio(int idEstudio) {
		try {
			//DeleteBuilder.
			DeleteBuilder<ChecklistEstudioSeguridad, String> deleteBuilder = dao.deleteBuilder();
			// The int is matched directly, while getByIdEstudio passes the same value as a string.
			deleteBuilder.where().eq("estudio_id", idEstudio);

			//Elimina.
			return dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}
	
	/**
	 * Seleccionamos todos los checklist para el id del estudio de seguridad especificado.
	 * @param idEstudio Id del estudio de seguridad.
	 * @return Lista de checklist del estudio. Null en caso de cualquier error.
	 */
	public List<ChecklistEstudioSeguridad> getByIdEstudio(int idEstudio) {
		try {
			QueryBuilder<ChecklistEstudioSeguridad, String> statementBuilder = dao.queryBuilder();
			statementBuilder.where().eq("estudio_id", String.valueOf(idEstudio));
			PreparedQuery<ChecklistEstudioSeguridad> preparedQuery = statementBuilder.prepare();
			return dao.query(preparedQuery);
			
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		// Null on error, an empty list when there are no matches.
		return null;
	}
}
