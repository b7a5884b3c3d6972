/*
 * Wraps an ORMLite DAO for FrecuenciaMantenimiento rows with create, upsert, delete and lookup
 * calls that never throw SQLException. Each failure is logged under TAG and turned into 0 for
 * counts or null for results. The DAO is taken from DatabaseHelper once in the constructor, and
 * every method goes through that one field.
 */
package com.dorderel.data;

import com.dorderel.models.FrecuenciaMantenimiento;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoFrecuenciasMantenimiento {

	private static final String TAG = "RepoFrecuenciasMantenimiento";
	
	Dao<FrecuenciaMantenimiento, String> frecuenciaMantenimientoDao;
	
	/**
	 * If the helper throws, the exception is only logged and the DAO field stays unset.
	 */
	public RepoFrecuenciasMantenimiento(DatabaseHelper helper) {
		
		try {
			frecuenciaMantenimientoDao = helper.getFrecuenciaMantenimientoDao();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}
	
	public int create(FrecuenciaMantenimiento frecuencia) {
		
		try {
			
			return frecuenciaMantenimientoDao.create(frecuencia);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}		
	}
	
	public int update(FrecuenciaMantenimiento frecuencia) {
		
		try {
			
			// createOrUpdate inserts when the row's id is not in the table and updates the row
			// otherwise; the count of changed rows is returned.
			return frecuenciaMantenimientoDao.createOrUpdate(frecuencia).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}		
	}
	
	public int update(Collection<FrecuenciaMantenimiento> frecuencias) {
		
		if (frecuencias == null) return 0;
		
		for(FrecuenciaMantenimiento frecuencia : frecuencias) {
			update(frecuencia);
		}
		
		// Returns how many items were passed in, not how many rows changed, so an element whose
		// upsert returned 0 is still counted.
		return frecuencias.size();
	}
	
	public int delete(FrecuenciaMantenimiento frecuencia) {
		
		try {
			
			return frecuenciaMantenimientoDao.delete(frecuencia);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}		
	}
	
	public void deleteAll() {
		
		try {
			
			DeleteBuilder<FrecuenciaMantenimiento, String> deleteBuilder = frecuenciaMantenimientoDao.deleteBuilder();
			// A DeleteBuilder with no where clause matches every row, so this empties the table.
			frecuenciaMantenimientoDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}		
	}

	public FrecuenciaMantenimiento getById(int id) {

		try {
			QueryBuilder<FrecuenciaMantenimiento, String> queryBuilder = frecuenciaMantenimientoDao.queryBuilder();
			// queryForFirst returns the first matching row or null when none exists, so any rows
			// after the first are ignored.
			queryBuilder.where().eq("id", id);
			PreparedQuery<FrecuenciaMantenimiento> preparedQuery = queryBuilder.prepare();
								
			return frecuenciaMantenimientoDao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
	
	public FrecuenciaMantenimiento getByCodigo(String codigo) {

		try {
			QueryBuilder<FrecuenciaMantenimiento, String> queryBuilder = frecuenciaMantenimientoDao.queryBuilder();
			// Same lookup as getById, but it matches on the F_COD column.
			queryBuilder.where().eq("F_COD", codigo);
			PreparedQuery<FrecuenciaMantenimiento> preparedQuery = queryBuilder.prepare();
								
			return frecuenciaMantenimientoDao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
	
	public List<FrecuenciaMantenimiento> getAll() {
		
		try {
			return frecuenciaMantenimientoDao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
}
