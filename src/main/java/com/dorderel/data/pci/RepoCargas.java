/*
 * Gives create, save, delete and lookup access to Carga rows through a String-keyed ORMLite DAO
 * taken from DatabaseHelper.getDao. Any SQLException is logged under TAG and turned into a 0 or
 * null result.
 */
package com.dorderel.data.pci;

import com.dorderel.data.DatabaseHelper;
import com.dorderel.models.pci.Carga;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoCargas {
	private static final String TAG = "RepoCargas";
	Dao<Carga, String> dao;

	/**
	 * If the DAO lookup throws, the error is only logged and the field stays null.
	 */
	public RepoCargas(DatabaseHelper dbHelper) {
		try {
			dao = dbHelper.getDao(Carga.class);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	public int create(Carga carga) {
		try {
			return dao.create(carga);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * Inserts when the id is new and updates otherwise, returning the changed-row count or 0 on
	 * error.
	 */
	public int update(Carga carga) {
		try {
			return dao.createOrUpdate(carga).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * The count returned is the collection size, so failed saves are still counted; null gives 0.
	 */
	public int update(Collection<Carga> cargas) {
		if (cargas == null) {
			return 0;
		}
		for (Carga carga : cargas) {
			update(carga);
		}
		return cargas.size();
	}

	public int delete(Carga carga) {
		try {
			return dao.delete(carga);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	public void deleteAll() {
		try {
			DeleteBuilder<Carga, String> cargasDeleteBuilder = dao.deleteBuilder();
			dao.delete(cargasDeleteBuilder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Yields null for an unknown id as well as on a query error.
	 */
	public Carga getById(String id) {
		try {
			return dao.queryForId(id);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	public List<Carga> getAll() {
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

}
