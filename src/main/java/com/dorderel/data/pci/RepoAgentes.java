/*
 * Wraps a String-keyed ORMLite DAO for Agente rows, obtained through DatabaseHelper.getDao, with
 * create, save, delete and lookup methods. Each method catches SQLException, logs it under TAG and
 * returns 0 or null, or just returns in deleteAll.
 */
package com.dorderel.data.pci;

import com.dorderel.data.DatabaseHelper;
import com.dorderel.models.pci.Agente;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoAgentes {
	private static final String TAG = "RepoAgentes";
	Dao<Agente, String> dao;

	public RepoAgentes(DatabaseHelper dbHelper) {
		try {
			dao = dbHelper.getDao(Agente.class);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	public int create(Agente agente) {
		try {
			return dao.create(agente);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	public int update(Agente agente) {
		try {
			return dao.createOrUpdate(agente).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * Saves items one by one and returns the collection size, not the rows changed; a null
	 * collection yields 0.
	 */
	public int update(Collection<Agente> agentes) {
		if (agentes == null) {
			return 0;
		}
		for (Agente agente : agentes) {
			update(agente);
		}
		return agentes.size();
	}

	public int delete(Agente agente) {
		try {
			return dao.delete(agente);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * An unfiltered DeleteBuilder clears the whole table.
	 */
	public void deleteAll() {
		try {
			DeleteBuilder<Agente, String> agentesDeleteBuilder = dao.deleteBuilder();
			dao.delete(agentesDeleteBuilder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Returns null both when no row has this id and when the query fails.
	 */
	public Agente getById(String id) {
		try {
			return dao.queryForId(id);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	public List<Agente> getAll() {
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

}
