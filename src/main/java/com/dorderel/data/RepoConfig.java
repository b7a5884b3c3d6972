/*
 * Stores and reads Config rows through an ORMLite DAO and runs raw SQL through that same DAO. get
 * takes the first row the query returns, and setLastMoveStep and getOrDefault build on it. Most
 * methods log SQLException and return 0 or null, while the raw SQL methods let it propagate to the
 * caller.
 */
package com.dorderel.data;

import com.dorderel.models.Config;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class RepoConfig {

	private static final String TAG = "RepoConfig";
	
	Dao<Config, String> dao = null;
	
	public RepoConfig(DatabaseHelper db){
		try {
			dao = db.getConfigDao();  
		} catch (SQLException e) {
			Log.e(TAG, e);                    
		}		
	}
	
	public int create(Config config){
		try {
			return dao.create(config);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return 0;
	}
	
	public int update(Config config){		
		try {			
			return dao.createOrUpdate(config).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return 0;
	}
	
	public int update(Collection<Config> configs){
		if(configs==null) return 0;
		for(Config c : configs) update(c);
		return configs.size();
	}
	
	public int delete(Config config){		
		try {			
			return dao.delete(config);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}		
		return 0;
	}
	
	public void deleteAll(){
		try {
			DeleteBuilder<Config, String> builder = dao.deleteBuilder();
			dao.delete(builder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}
	
	public Config get() {
		try {			
			QueryBuilder<Config, String> qb = dao.queryBuilder();		
			// The query has no filter or order, so this returns whichever row comes first, or null
			// when the table is empty.
			return dao.queryForFirst(qb.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}
	
	/**
	 * Stores the time in the settings row; with no row stored there is nothing to update.
	 */
	public void setLastMoveStep(Date lastMoveStep) {
		Config config = get();
		if (config != null) {
			config.setLastMoveStep(lastMoveStep);
			update(config);
		}
	}

	public Config getOrDefault(){
		Config config = get();
		// The default object is not saved; it only sets permitirModificarDesplazamiento to true.
		if(config==null){
			config = new Config();
			config.setPermitirModificarDesplazamiento(true);
		}				
		return config;
	}
	
	public List<Config> getAll(){
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;		
	}
	
	/**
	 * Each result row comes back as a String array of column values; SQLException goes to the
	 * caller instead of being logged.
	 */
	public List<String[]> executeQuery(String sql) throws SQLException{		
		return dao.queryRaw(sql).getResults();
	}

	
	public void executeNonQuery(String sql) throws SQLException{
		dao.executeRaw(sql);		
	}
	
	public int getNextNumEquipo(){ //Número de equipo negativo aleatorio
		// Math.random() times -4999 lies in (-4999, 0]; the int cast truncates toward zero, so
		// subtracting 1 gives a value from -4999 to -1. For example, 0.5 gives -2499.5, which
		// becomes -2499 and then -2500.
		return ((int)(Math.random()*-4999))-1;
	}
	
	public String[] executeQueryForColumnNames(String sql) throws SQLException{		
		// The query is run only to read its column names, and the rows are not fetched.
		return dao.queryRaw(sql).getColumnNames();
	}
}
