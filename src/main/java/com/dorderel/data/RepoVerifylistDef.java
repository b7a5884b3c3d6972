/*
 * Persists VerifylistDef rows through one ORMLite DAO that the constructor takes from
 * DatabaseHelper and every method then uses. Each operation catches SQLException, logs it and
 * returns 0, null or nothing instead of throwing. Rows are grouped by period in the ejercicio and
 * mes columns, and getAllByPeriod and deleteAllCurrentPeriod compute these from a Calendar. fill
 * uses this repository together with the Verifylist and line repositories reached through
 * DataContext to give a LineaEngrase its Verifylist entries. It reuses stored ones, copies those
 * of a sibling line, or builds blank ones from the period's definitions.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.Verifylist;
import com.dorderel.models.VerifylistDef;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class RepoVerifylistDef {
	private static final String TAG = "RepoVerifylistDef";
	/**
	 * String-keyed DAO, set once in the constructor and used by every method.
	 */
	Dao<VerifylistDef, String> verifylistDefDao;

	/**
	 * If fetching the DAO throws, the error is only logged and the field stays null.
	 */
	public RepoVerifylistDef(DatabaseHelper dbHelper) {
		try {
			verifylistDefDao = dbHelper.getVerifylistDefDao();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Returns the row count the DAO reports for the insert, or 0 when it throws.
	 */
	public int create(VerifylistDef verifylistDef) {
		try {
			return verifylistDefDao.create(verifylistDef);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * createOrUpdate inserts when the id is new and updates otherwise; the changed-row count is
	 * returned, or 0 on failure.
	 */
	public int update(VerifylistDef verifylistDef) {
		try {
			return verifylistDefDao.createOrUpdate(verifylistDef).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * Saves each item separately; a null collection gives 0, and an empty one gives 0 without any
	 * database call.
	 */
	public int update(Collection<VerifylistDef> verifylistsDef) {
		if (verifylistsDef == null) {
			return 0;
		}
		for (VerifylistDef verifylistDef : verifylistsDef) {
			update(verifylistDef);
		}
		// The result is the collection size, not the sum of changed rows, so items whose save
		// failed are still counted.
		return verifylistsDef.size();
	}

	public int delete(VerifylistDef verifylistDef) {
		try {
			return verifylistDefDao.delete(verifylistDef);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	public void deleteAll() {
		try {
			DeleteBuilder<VerifylistDef, String> verifylistDeleteBuilder = verifylistDefDao.deleteBuilder();
			// A DeleteBuilder with no where clause removes every row in the table.
			verifylistDefDao.delete(verifylistDeleteBuilder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	public void deleteAllCurrentPeriod() {
		try {
			Calendar c = Calendar.getInstance();
			DeleteBuilder<VerifylistDef, String> verifylistDeleteBuilder = verifylistDefDao.deleteBuilder();
			// Calendar.MONTH is zero-based, so +1 maps it onto the 1–12 values stored in mes; in
			// March MONTH is 2 and rows with mes 3 are deleted.
			verifylistDeleteBuilder.where().eq("ejercicio", c.get(Calendar.YEAR)).and().eq("mes",c.get(Calendar.MONTH) + 1);
			verifylistDefDao.delete(verifylistDeleteBuilder.prepare());

			// Borrar también el periodo 0/0
			if (Company.isBeltran()) {
				// A fresh builder is needed because the first one already carries the
				// current-period where clause.
				verifylistDeleteBuilder = verifylistDefDao.deleteBuilder();
				verifylistDeleteBuilder.where().eq("ejercicio", 0).and().eq("mes", 0);
				verifylistDefDao.delete(verifylistDeleteBuilder.prepare());
			}
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Returns the definitions for the year and month of the given date, ordered by numLinea
	 * ascending, or null on SQLException.
	 */
	public List<VerifylistDef> getAllByPeriod(Date fecha) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(fecha);
			QueryBuilder<VerifylistDef, String> verifylistDefQueryBuilder = verifylistDefDao.queryBuilder();
			// The same zero-based month shift as in deleteAllCurrentPeriod applies: a date in
			// December gives mes 12.
			verifylistDefQueryBuilder.where().eq("ejercicio", c.get(Calendar.YEAR)).and().eq("mes", c.get(Calendar.MONTH) + 1);
			verifylistDefQueryBuilder.orderBy("numLinea", true);
			PreparedQuery<VerifylistDef> verifylistDefPreparedQuery = verifylistDefQueryBuilder.prepare();

			return verifylistDefDao.query(verifylistDefPreparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
	/**
	 * Matches the aparato column exactly and orders by id ascending; returns null on failure.
	 */
	public List<VerifylistDef> getByCodigoAparato(String codigo) {
		try {
			QueryBuilder<VerifylistDef, String> verifylistDefQueryBuilder = verifylistDefDao.queryBuilder();
			verifylistDefQueryBuilder.where().eq("aparato", codigo);
			verifylistDefQueryBuilder.orderBy("id", true);
			PreparedQuery<VerifylistDef> verifylistDefPreparedQuery = verifylistDefQueryBuilder.prepare();

			return verifylistDefDao.query(verifylistDefPreparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	public List<VerifylistDef> getAll() {
		try {
			return verifylistDefDao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	/**
	 * Entries already attached to the line win, then those stored for its id, then copies from
	 * another line of the same engrase. Only when all of these are empty are blank entries built
	 * from the definitions of the period of the line's start date, which are queried first.
	 */
	public void fill(LineaEngrase lineaEngrase) {
		List<VerifylistDef> lvd = getAllByPeriod(lineaEngrase.getFechaInicio());
		if (lineaEngrase.getVerifylist()==null) {
			List<Verifylist> lvcl = DataContext.getVerifylist().getByIdLineaEngrase(lineaEngrase.getId());
			if (lvcl.size()==0) {
				List<LineaEngrase> lista = DataContext.getEngrases().getLineasByIdEngrase(lineaEngrase.getEngrase().getId());
				for (LineaEngrase l : lista) {
					// Skips the line itself; the first other line with stored entries is copied
					// and the break ends the search there.
					if (l.getId()!=lineaEngrase.getId()) {
						// Comprobamos la lineas ya rellenadas para recuperar la chechlist ya usadas
						List<Verifylist> lvc = DataContext.getVerifylist().getByIdLineaEngrase(l.getId());
						if (lvc.size()>0) {
							for (Verifylist o : lvc) {
								// The copy keeps description, result and definition but is linked
								// to the current line; it is only added to the list, not saved
								// here.
								Verifylist v = new Verifylist();
								v.setDescripcion(o.getDescripcion());
								v.setEngrase(lineaEngrase);
								v.setResult(o.getResult());
								v.setVerifylistDef(o.getVerifylistDef());
								lvcl.add(v);
							}
							break;
						}
					}
				}
			}
			// The list is kept on the line, so later calls skip these database lookups.
			lineaEngrase.setVerifylist(lvcl);
		}
		List<Verifylist> lvc =  lineaEngrase.getVerifylist();
		// Only an empty list is seeded, so existing entries are never duplicated; each new entry
		// takes its definition's description and gets no result.
		if (lvc.size()==0) {
			for (VerifylistDef verifylistDef : lvd) {
				Verifylist v = new Verifylist();
				v.setDescripcion(verifylistDef.getDescripcion());
				v.setEngrase(lineaEngrase);
				v.setVerifylistDef(verifylistDef);
				lvc.add(v);
			}
		}
	}


}
