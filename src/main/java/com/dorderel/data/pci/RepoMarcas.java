/*
 * Stores and reads Marca rows through a String-keyed ORMLite DAO fetched with
 * DatabaseHelper.getDao. Each method logs any SQLException under TAG and answers 0 or null rather
 * than throwing.
 */
package com.dorderel.data.pci;

import com.dorderel.data.DatabaseHelper;
import com.dorderel.models.pci.Marca;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoMarcas {
	private static final String TAG = "RepoMarcas";
	Dao<Marca, String> dao;

	public RepoMarcas(DatabaseHelper dbHelper) {
		try {
			dao = dbHelper.getDao(Marca.class);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	public int create(Marca marca) {
		try {
			return dao.create(marca);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	public int update(Marca marca) {
		try {
			return dao.createOrUpdate(marca).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * Returns how many items were passed, not how many saves succeeded; a null collection returns
	 * 0.
	 */
	public int update(Collection<Marca> marcas) {
		if (marcas == null) {
			return 0;
		}
		for (Marca marca : marcas) {
			update(marca);
		}
		return marcas.size();
	}

	public int delete(Marca marca) {
		try {
			return dao.delete(marca);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * No where clause is set, so the delete empties the table.
	 */
	public void deleteAll() {
		try {
			DeleteBuilder<Marca, String> marcasDeleteBuilder = dao.deleteBuilder();
			dao.delete(marcasDeleteBuilder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Returns null for an unknown id and also when the query fails.
	 */
	public Marca getById(String id) {
		try {
			return dao.queryForId(id);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	public List<Marca> getAll() {
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

}
