/*
 * Reads and writes Zona rows through an ORMLite DAO that the constructor takes from
 * DatabaseHelper, logging any SQLException and returning 0 or null instead. Besides plain create,
 * save and delete it looks zones up by codigo, by id and by operator code, and the operator column
 * searched depends on the active Company configuration. Two raw-SQL methods turn the zona table
 * into display strings of the form "codigo - descripcion", one with a leading catch-all entry and
 * one without.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.Zona;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoZonas {
	private static final String TAG = "RepoZonas";
	/**
	 * String-keyed DAO shared by all methods; it is null if the constructor's lookup failed.
	 */
	Dao<Zona, String> dao;

	public RepoZonas(DatabaseHelper dbHelper) {
		try {
			dao = dbHelper.getZonaDao();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	public int create(Zona zona) {
		try {
			return dao.create(zona);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	public int update(Zona zona) {
		try {
			return dao.createOrUpdate(zona).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * Returns the collection size even when some saves fail; a null collection gives 0.
	 */
	public int update(Collection<Zona> zonas) {
		if (zonas == null) {
			return 0;
		}
		for (Zona zona : zonas) {
			update(zona);
		}
		return zonas.size();
	}

	public int delete(Zona zona) {
		try {
			return dao.delete(zona);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	public void deleteAll() {
		try {
			DeleteBuilder<Zona, String> zonaDeleteBuilder = dao.deleteBuilder();
			dao.delete(zonaDeleteBuilder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * A null code returns null without touching the database; otherwise the first row with that
	 * codigo is returned, or null if none matches.
	 */
	public Zona getByCodigo(String codigo) {
		if (codigo == null) {
			return null;
		}
		try {
			QueryBuilder<Zona, String> zonaQueryBuilder = dao.queryBuilder();
			zonaQueryBuilder.where().eq("codigo", codigo);
			PreparedQuery<Zona> zonaPreparedQuery = zonaQueryBuilder.prepare();
			return dao.queryForFirst(zonaPreparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	/**
	 * The column depends on the company flags: under the first flag only codigoOperario2 is
	 * matched, under the second a match in either codigoOperario or codigoOperario2 counts, and
	 * otherwise only codigoOperario is matched.
	 */
	public List<Zona> getByCodigoOperario(String codigoOperario) {
		try {
			QueryBuilder<Zona, String> zonaQueryBuilder = dao.queryBuilder();
			// Cardener tiene en el campo codigoOperario2 los códigos
			if (Company.isCardener())
				zonaQueryBuilder.where().eq("codigoOperario2", codigoOperario);
			else if (Company.isServiates())
				zonaQueryBuilder.where().eq("codigoOperario", codigoOperario).or().eq("codigoOperario2", codigoOperario);
			else
				zonaQueryBuilder.where().eq("codigoOperario", codigoOperario);
			PreparedQuery<Zona> zonaPreparedQuery = zonaQueryBuilder.prepare();

			return dao.query(zonaPreparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	/**
	 * Always matches codigoOperario2 alone, whatever the company configuration.
	 */
	public List<Zona> getZonasResponsableByCodigoOperario(String codigoOperario) {
		try {
			QueryBuilder<Zona, String> zonaQueryBuilder = dao.queryBuilder();
			zonaQueryBuilder.where().eq("codigoOperario2", codigoOperario);
			PreparedQuery<Zona> zonaPreparedQuery = zonaQueryBuilder.prepare();

			return dao.query(zonaPreparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}


	/**
	 * The DAO key is a String, so the int id is converted first: 42 is looked up as "42".
	 */
	public Zona getById(int id) {
		try {
			return dao.queryForId(String.valueOf(id));
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	public List<Zona> getAll() {
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	/**
	 * Builds an array one longer than the row count; slot 0 holds the fixed "Todas las zonas"
	 * label and zone i goes to slot i+1.
	 */
	public String[] getAllZonas() {
		try {
			String SQL = " SELECT zona.codigo, zona.descripcion FROM zona ";
			GenericRawResults<String[]> result= dao.queryRaw(SQL);
			List<String[]> rawZonas = result.getResults();
			String[] zonas = new String[rawZonas.size() + 1];
			zonas[0] = "Todas las zonas";
			// An empty description falls back to the code, so codigo Z1 with an empty descripcion
			// becomes "Z1 - Z1".
			for (int i = 0; i < rawZonas.size(); i++)
				zonas[i + 1] = String.format("%s - %s", rawZonas.get(i)[0], StringUtils.isEmpty(rawZonas.get(i)[1])?rawZonas.get(i)[0]:rawZonas.get(i)[1]);
			return zonas;
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	/**
	 * Formats like getAllZonas but without the leading catch-all entry, so index i matches row i
	 * of the query.
	 */
	public String[] getAllZonasOnly() {
		try {
			String SQL = " SELECT zona.codigo, zona.descripcion FROM zona ";
			GenericRawResults<String[]> result= dao.queryRaw(SQL);
			List<String[]> rawZonas = result.getResults();
			String[] zonas = new String[rawZonas.size()];
			for (int i = 0; i < rawZonas.size(); i++)
				zonas[i] = String.format("%s - %s", rawZonas.get(i)[0], StringUtils.isEmpty(rawZonas.get(i)[1])?rawZonas.get(i)[0]:rawZonas.get(i)[1]);
			return zonas;
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

}
