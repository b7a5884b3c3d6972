/*
 * Wraps a String-keyed ORMLite DAO for Modelo rows, obtained from DatabaseHelper.getDao, with
 * create, save, delete and lookup methods. SQLException never escapes: it is logged under TAG and
 * the method returns 0, null or nothing.
 */
package com.dorderel.data.pci;

import com.dorderel.data.DatabaseHelper;
import com.dorderel.models.pci.Modelo;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoModelos {
	private static final String TAG = "RepoModelos";
	Dao<Modelo, String> dao;

	public RepoModelos(DatabaseHelper dbHelper) {
		try {
			dao = dbHelper.getDao(Modelo.class);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Returns the row count from the insert, or 0 if it throws.
	 */
	public int create(Modelo modelo) {
		try {
			return dao.create(modelo);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	public int update(Modelo modelo) {
		try {
			return dao.createOrUpdate(modelo).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * Calls the single-item update for each element and reports the collection size; null gives 0.
	 */
	public int update(Collection<Modelo> modelos) {
		if (modelos == null) {
			return 0;
		}
		for (Modelo modelo : modelos) {
			update(modelo);
		}
		return modelos.size();
	}

	public int delete(Modelo modelo) {
		try {
			return dao.delete(modelo);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	public void deleteAll() {
		try {
			DeleteBuilder<Modelo, String> modelosDeleteBuilder = dao.deleteBuilder();
			dao.delete(modelosDeleteBuilder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Gives null when no row has the id or when the query fails.
	 */
	public Modelo getById(String id) {
		try {
			return dao.queryForId(id);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	/**
	 * An empty table gives an empty list; null is returned only after an SQLException.
	 */
	public List<Modelo> getAll() {
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

}
