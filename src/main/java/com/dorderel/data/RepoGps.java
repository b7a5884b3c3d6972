/*
 * Reads and writes Gps rows through an ORMLite DAO, logging each SQLException and returning 0 or
 * null instead of throwing. getAllSendingPending picks one of two filters for untransferred rows
 * depending on Company.isHerclem(). getMostRecent picks the row with the highest id.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.Gps;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class RepoGps {
	
	private static final String TAG = "RepoGps";
	
	Dao<Gps, String> gpsDao;
	
	public RepoGps(DatabaseHelper helper) {
		
		try {
			gpsDao = helper.getGpsDao();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}
	
	public int create(Gps gps) {
		
		try {
			
			return gpsDao.create(gps);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}		
	}
	
	public int update(Gps gps) {
		
		try {
			
			return gpsDao.createOrUpdate(gps).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}
	
	public int update(Collection<Gps> gpss) {
		
		if (gpss == null) return 0;
		
		for (Gps gps : gpss) {
			update(gps);
		}
		
		// Returns the size of the input, so an element whose upsert failed is still counted.
		return gpss.size();
	}	
	
	public List<Gps> getAll() {
		
		try {
			return gpsDao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
	
	public List<Gps> getAllSendingPending() {
		
		try {
			// When this is true the call delegates entirely, and rows with the excluded
			// codigoOperario values are never returned in that mode.
			if (Company.isHerclem()) {
				return getAllSendingPendingHerclem();
			}			
			
			QueryBuilder<Gps, String> queryBuilder = gpsDao.queryBuilder();
			queryBuilder.where().isNull("fechaTraspaso");
			PreparedQuery<Gps> preparedQuery = queryBuilder.prepare();
			
			return gpsDao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}							
	}
	
	public List<Gps> getAllSendingPendingHerclem() {
		
		try {
			QueryBuilder<Gps, String> queryBuilder = gpsDao.queryBuilder();
			queryBuilder.where().isNull("fechaTraspaso")
				.and().notIn("codigoOperario", Arrays.asList("0004", "0008"));
			PreparedQuery<Gps> preparedQuery = queryBuilder.prepare();
			
			return gpsDao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}							
	}
	
	public Gps getMostRecent() {

		try {
			QueryBuilder<Gps, String> queryBuilder = gpsDao.queryBuilder();
			// Recency is judged by id in descending order, not by any date column.
			queryBuilder.orderBy("id", false);
			PreparedQuery<Gps> preparedQuery = queryBuilder.prepare();
								
			return gpsDao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}	
}
