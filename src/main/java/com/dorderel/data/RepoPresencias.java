/*
 * Saves Presencia records through one ORMLite DAO and lists the ones not yet transferred; failures
 * are logged and give 0 or null.
 */
package com.dorderel.data;

import com.dorderel.models.Presencia;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class RepoPresencias {
		
	private static final String TAG = "RepoPresencias";
	
	Dao<Presencia, String> dao;

	public RepoPresencias(DatabaseHelper db) {
		try {
			// The DAO comes from a dedicated getter; if it throws, the field stays null.
			dao = db.getPresenciaDao();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	public int create(Presencia presencia) {
		try {
			return dao.create(presencia);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return 0;
	}
	
	public int update(Presencia presencia){
		try {			
			// Inserts or updates by id and returns the changed-row count.
			return dao.createOrUpdate(presencia).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}		
		return 0;
	}
	
	public List<Presencia> getAllSendingPending() {
		try {
			
			QueryBuilder<Presencia, String> qb = dao.queryBuilder();
			qb.where().isNull("fechaTraspaso"); // pendientes de traspasar
			PreparedQuery<Presencia> preparedQuery = qb.prepare();
			
			return dao.query(preparedQuery);
			
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		// Null on query failure, as opposed to an empty list when nothing is pending.
		return null;
	}
}
