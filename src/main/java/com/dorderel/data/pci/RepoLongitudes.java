/*
 * Provides create, save, delete and lookup for Longitud rows via a String-keyed ORMLite DAO
 * obtained from DatabaseHelper.getDao. Any SQLException is caught, logged under TAG and replaced
 * by 0, null or a plain return.
 */
package com.dorderel.data.pci;

import com.dorderel.data.DatabaseHelper;
import com.dorderel.models.pci.Longitud;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoLongitudes {
	private static final String TAG = "RepoLongitudes";
	Dao<Longitud, String> dao;

	public RepoLongitudes(DatabaseHelper dbHelper) {
		try {
			dao = dbHelper.getDao(Longitud.class);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Returns the row count from the insert, or 0 if it throws.
	 */
	public int create(Longitud longitud) {
		try {
			return dao.create(longitud);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	public int update(Longitud longitud) {
		try {
			return dao.createOrUpdate(longitud).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	public int update(Collection<Longitud> longitudes) {
		if (longitudes == null) {
			return 0;
		}
		for (Longitud longitud : longitudes) {
			update(longitud);
		}
		return longitudes.size();
	}

	/**
	 * Deletes by the object's id and returns the rows removed, which is 0 when nothing matched or
	 * on error.
	 */
	public int delete(Longitud longitud) {
		try {
			return dao.delete(longitud);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * Builds a DeleteBuilder with no condition, so every row is removed.
	 */
	public void deleteAll() {
		try {
			DeleteBuilder<Longitud, String> longitudesDeleteBuilder = dao.deleteBuilder();
			dao.delete(longitudesDeleteBuilder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * null means either no matching id or a failed query.
	 */
	public Longitud getById(String id) {
		try {
			return dao.queryForId(id);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	public List<Longitud> getAll() {
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

}
