/*
 * Manages Fichaje rows through one ORMLite DAO, where a row with no "fechaFin" counts as open and
 * one with it set counts as closed. Queries pick open rows, optionally of one "tipo", to count,
 * list or fetch them, and finalizaAbiertosTipo closes them by setting fechaFin and saving through
 * update. Closed rows without "fechaTraspaso" are listed as pending, and deleteOlderThan removes
 * closed rows by start date while leaving open ones. Each SQLException is logged and replaced by
 * 0, -1, false, null or nothing.
 */
package com.dorderel.data;

import com.dorderel.models.Fichaje;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoFichajes
{
	private static final String TAG = "RepoFichajes";

	Dao<Fichaje,String> dao;

	public RepoFichajes(DatabaseHelper helper)
	{
		try
		{
			dao = helper.getFichajeDao();
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}
	}
	
	public int create(Fichaje item)
	{
		try
		{
			return dao.create(item);
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}
		return 0;
	}
	
	public int update(Fichaje item)
	{
		try
		{
			return dao.createOrUpdate(item).getNumLinesChanged();
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}
		return 0;	
	}
	
	/**
	 * The result is the collection size whether or not each save succeeded; null gives 0.
	 */
	public int update(Collection<Fichaje> items)
	{
		if( items == null)
			return 0;
		for(Fichaje item : items)
			this.update(item);
		
		return items.size();
	}
	
	public int delete(Fichaje item)
	{
		try
		{
			return this.dao.delete(item);
		}
		catch(SQLException e)
	    {
			Log.e(TAG,e);
		}
		
		return 0;
		
	}

	/**
	 * Returns the id of the first open fichaje of any tipo, in whatever order the database returns
	 * them since no ordering is set, or -1 when none are open or the query fails.
	 */
	public int getActiveId()
	{
		List<Fichaje> fichajes = getAllActive();
		if(fichajes != null && fichajes.size() > 0)
			return fichajes.get(0).getId();
		return -1;
	}

	/**
	 * Open fichajes of every tipo; an empty list when none, null on failure.
	 */
	public List<Fichaje> getAllActive()
	{
		try
		{
			QueryBuilder<Fichaje, String> qb = this.dao.queryBuilder();
			Where<Fichaje,String> where = qb.where();
			where.isNull("fechaFin");

			PreparedQuery<Fichaje> preparedQuery = qb.prepare();
			return dao.query(preparedQuery);
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}

		return null;
	}

	
	public void deleteAll()
	{
		try
		{
			DeleteBuilder<Fichaje,String> deleteBuilder = dao.deleteBuilder();
			dao.delete(deleteBuilder.prepare());
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}
	}

	/**
	 * A null date means the current moment. Deletes closed fichajes whose fechaInicio is earlier
	 * than the date written as a yyyy-MM-dd literal, with Locale.US keeping the digits Latin, and
	 * returns the number of rows removed; open rows stay.
	 */
	public int deleteOlderThan(Date date)
	{
		try
		{
			String sDate = "20200101";
			if(date == null)
				date = Calendar.getInstance().getTime();

			if(date != null)
				sDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);

			return dao.executeRaw("DELETE FROM fichaje WHERE fechaInicio < '" + sDate +
					"' AND fechaFin IS NOT NULL");
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}

		return 0;
	}


	public Fichaje getById(int id)
	{
		try
		{
			// The int id becomes the String key; null when no row matches or on failure.
			return this.dao.queryForId(String.valueOf(id));
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}
		
		return null;
	}
	
	/**
	 * Fichajes of the given tipo, newest fechaInicio first.
	 */
	public List<Fichaje> getAll(String tipo)
	{
		try
		{
			QueryBuilder<Fichaje, String> qb = this.dao.queryBuilder();
			Where<Fichaje,String> where = qb.where();
			where.eq("tipo",tipo);
			qb.orderBy("fechaInicio", false);
			PreparedQuery<Fichaje> preparedQuery = qb.prepare();
			return dao.query(preparedQuery);
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}
		
		return null;
	}

	public List<Fichaje> getAllActive(String tipo)
	{
		try
		{
			QueryBuilder<Fichaje, String> qb = this.dao.queryBuilder();
			Where<Fichaje,String> where = qb.where();
			where.isNull("fechaFin").and().eq("tipo",tipo);

			PreparedQuery<Fichaje> preparedQuery = qb.prepare();
			return dao.query(preparedQuery);
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}

		return null;
	}

	/**
	 * Takes the newest open fichaje of the tipo by fechaInicio and returns it only if it started
	 * today; an open one from an earlier day, or none at all, gives null.
	 */
	public Fichaje getLastActiveToday(String tipo)
	{
		try
		{
			QueryBuilder<Fichaje, String> qb = this.dao.queryBuilder();
			Where<Fichaje,String> where = qb.where();
			where.isNull("fechaFin").and().eq("tipo",tipo);
			qb.orderBy("fechaInicio", false);

			PreparedQuery<Fichaje> preparedQuery = qb.prepare();
			Fichaje lastFichaje = dao.queryForFirst(preparedQuery);

			// Si el fichaje existe, se comprueba que coincida en el dia actual
			if(lastFichaje != null && StringUtils.isEquals(StringUtils.getStringDate(new Date()),
					StringUtils.getStringDate(lastFichaje.getFechaInicio())))
			{
				return lastFichaje;
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}

		return null;
	}

	public boolean hasActive(String tipo)
	{
		try
		{
			QueryBuilder<Fichaje, String> qb = this.dao.queryBuilder();
			// Turns the query into a COUNT, which countOf needs, so only a number is read instead
			// of rows.
			qb.setCountOf(true);
			Where<Fichaje,String> where = qb.where();
			where.isNull("fechaFin").and().eq("tipo",tipo);

			PreparedQuery<Fichaje> preparedQuery = qb.prepare();
			return dao.countOf(preparedQuery) > 0;
		}
		catch(SQLException e)
		{
			// Failure is logged as a warning and reported as no open fichaje.
			Log.w(TAG,e);
		}

		return false;
	}

	/**
	 * Like hasActive but over every tipo.
	 */
	public boolean hasFichajesAbiertos()
	{
		try
		{
			QueryBuilder<Fichaje, String> qb = this.dao.queryBuilder();
			qb.setCountOf(true);
			Where<Fichaje,String> where = qb.where();
			where.isNull("fechaFin");

			PreparedQuery<Fichaje> preparedQuery = qb.prepare();
			return dao.countOf(preparedQuery) > 0;
		}
		catch(SQLException e)
		{
			Log.w(TAG,e);
		}

		return false;
	}


	/**
	 * Closed fichajes whose fechaTraspaso is still null; open ones are left out whatever their
	 * fechaTraspaso.
	 */
	public List<Fichaje> getAllSendingPending()
	{
		try
		{
			QueryBuilder<Fichaje, String> qb = this.dao.queryBuilder();
			Where<Fichaje,String> where = qb.where();
			where.isNull("fechaTraspaso").and().isNotNull("fechaFin");

			PreparedQuery<Fichaje> preparedQuery = qb.prepare();
			return dao.query(preparedQuery);
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}

		return null;
	}
	
	/**
	 * Finaliza todos los fichajes del tipo indicado que no tienen fecha de fin,
	 * poniendo como fecha de fin la actual.
	 */
	public void finalizaAbiertosTipo(String tipo)
	{
		List<Fichaje> fichajes = getAllActive(tipo);

		if(fichajes == null)
			return;

		for(Fichaje fichaje : fichajes)
		{
			// Each row gets its own new Date, so end times can differ slightly across the loop; a
			// save that fails is only logged, leaving that row open for the next
			// getAllActive(tipo).
			fichaje.setFechaFin(new Date());
			this.update(fichaje);
		}
	}

}
