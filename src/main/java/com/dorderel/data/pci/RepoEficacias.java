/*
 * Handles Eficacia rows through a String-keyed ORMLite DAO from DatabaseHelper.getDao, offering
 * create, save, delete, delete-all and lookups. Errors never propagate as SQLException: they are
 * logged under TAG and the method returns 0, null or nothing.
 */
package com.dorderel.data.pci;

import com.dorderel.data.DatabaseHelper;
import com.dorderel.models.pci.Eficacia;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoEficacias {
	private static final String TAG = "RepoEficacias";
	Dao<Eficacia, String> dao;

	public RepoEficacias(DatabaseHelper dbHelper) {
		try {
			dao = dbHelper.getDao(Eficacia.class);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	public int create(Eficacia eficacia) {
		try {
			return dao.create(eficacia);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * createOrUpdate chooses insert or update by id; the changed-row count is returned, or 0 when
	 * it throws.
	 */
	public int update(Eficacia eficacia) {
		try {
			return dao.createOrUpdate(eficacia).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * Each item is saved on its own and the collection size is returned regardless of failures;
	 * null gives 0.
	 */
	public int update(Collection<Eficacia> eficacias) {
		if (eficacias == null) {
			return 0;
		}
		for (Eficacia eficacia : eficacias) {
			update(eficacia);
		}
		return eficacias.size();
	}

	public int delete(Eficacia eficacia) {
		try {
			return dao.delete(eficacia);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	public void deleteAll() {
		try {
			DeleteBuilder<Eficacia, String> eficaciasDeleteBuilder = dao.deleteBuilder();
			dao.delete(eficaciasDeleteBuilder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * A missing id and a failed query both give null.
	 */
	public Eficacia getById(String id) {
		try {
			return dao.queryForId(id);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	/**
	 * queryForAll gives an empty list when the table has no rows, so null here signals an
	 * SQLException.
	 */
	public List<Eficacia> getAll() {
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

}
