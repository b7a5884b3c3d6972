/*
 * Stores and reads Comunicado rows through an ORMLite DAO keyed by String, with create, upsert,
 * delete and lookups by key, idDorderel, idAviso and numAviso. The constructor fetches the DAO
 * once and every method shares it. Each method catches SQLException, logs it under TAG and returns
 * 0 or null, so a caller cannot tell a failed call from an empty result.
 */
package com.dorderel.data;

import com.dorderel.models.Comunicado;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoComunicado {

	private static final String TAG = "RepoEstadoRecordatorio";
	
	Dao<Comunicado, String> dao;
    
	public RepoComunicado(DatabaseHelper db){
		try {
    			dao = db.getDao(Comunicado.class);  	
            } catch (SQLException e) {
                    Log.e(TAG, e);                    
            }		
	}

	public int create(Comunicado comunicado){
		try {			
			return dao.create(comunicado);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return 0;
	}
	
	
	public int update(Comunicado comunicado){		
		try {			
			// createOrUpdate inserts when the object's id is not yet in the table and updates
			// otherwise; the result is the number of rows written, and also 0 after a logged
			// failure.
			return dao.createOrUpdate(comunicado).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return 0;
	}
	
	/**
	 * Returns the collection size rather than the rows written, so an item whose upsert failed
	 * still counts; a null collection gives 0.
	 */
	public int update(Collection<Comunicado> comunicados){
		if(comunicados==null) return 0;
		for(Comunicado comunicado : comunicados) update(comunicado);
		return comunicados.size();
	}
	
	public int delete(Comunicado comunicado){		
		try {			
			return dao.delete(comunicado);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}		
		return 0;
	}
	
	public void deleteAll(){
		try {
			// With no where clause the prepared delete removes every Comunicado row.
			DeleteBuilder<Comunicado, String> builder = dao.deleteBuilder();
			dao.delete(builder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * The key is a String because the DAO is typed with String ids.
	 */
	public Comunicado getById(String id) {
		try {
			return dao.queryForId(id);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}
	
	public List<Comunicado> getAll(){
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}
	
	public Comunicado getByIdDorderel(int id) {
		// An idDorderel of 0 is treated as unset and never queried.
		if(id==0) return null;
		try {
			QueryBuilder<Comunicado, String> qb = dao.queryBuilder();
			qb.where().eq("idDorderel", id);
			PreparedQuery<Comunicado> preparedQuery = qb.prepare();
			return dao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}
	
	public List<Comunicado> getByIdAviso(int id){
		// As in getByIdDorderel, 0 counts as unset; the caller gets null, not an empty list, both
		// here and on a query failure.
		if(id==0) return null;
		try {
			QueryBuilder<Comunicado, String> qb = dao.queryBuilder();
			qb.where().eq("idAviso", id);
			PreparedQuery<Comunicado> preparedQuery = qb.prepare();
			return dao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}
	
	public List<Comunicado> getByNumAviso(String numAviso){
		// A null or empty numAviso returns null without running a query.
		if(StringUtils.isEmpty(numAviso)) return null;
		try {
			QueryBuilder<Comunicado, String> qb = dao.queryBuilder();
			qb.where().eq("numAviso", numAviso);
			// Descending idDorderel puts the highest idDorderel first.
			qb.orderBy("idDorderel", false);
			PreparedQuery<Comunicado> preparedQuery = qb.prepare();
			return dao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}
	
}
