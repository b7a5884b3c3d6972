/*
 * Stores Extintor rows and their Cilindro rows through two ORMLite DAOs, both fetched from the
 * helper in the constructor, with every SQLException logged and replaced by 0, null or nothing.
 * Extintores are grouped by the "idLineaEngrase" column and numbered by "L_NUM", and cilindros
 * point to their extintor through "extintor_id". The group lookups sort by L_NUM with the highest
 * first, and getMaxPos reads the highest L_NUM in a group as a number.
 */
package com.dorderel.data;

import com.dorderel.models.Cilindro;
import com.dorderel.models.Extintor;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class RepoExtintores
{
	private static final String TAG = "RepoExtintores";

	Dao<Extintor,String> dao;
	/**
	 * Second DAO, for the Cilindro rows that belong to an extintor; both fields stay null if the
	 * helper throws.
	 */
	Dao<Cilindro,String> cilindroDao;
	
	public RepoExtintores(DatabaseHelper helper)
	{
		try
		{
			dao = helper.getExtintorDao();
			cilindroDao = helper.getCilindroDao();
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}
	}
	
	public int create(Extintor extintor)
	{
		try
		{
			int result = dao.create(extintor);
			// Reloads the new object's fields from its stored row, so the caller's instance holds
			// what the database now has before the create count is returned.
			dao.refresh(extintor);
			return result;
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}
		
		return 0;
	}
	
	public int update(Extintor extintor)
	{
		try
		{
			return dao.createOrUpdate(extintor).getNumLinesChanged();
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}
		
		return 0;	
	}
	
	/**
	 * Saves a single cilindro with the same insert-or-update rule used for extintores, returning
	 * rows changed or 0.
	 */
	public int update(Cilindro cilindro)
	{
		try
		{
			return cilindroDao.createOrUpdate(cilindro).getNumLinesChanged();
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}

		return 0;
	}

	/**
	 * Results of the individual saves are discarded; a null list does nothing.
	 */
	public void update(List<Extintor> extintores)
	{
		if( extintores == null)
			return;
		for(Extintor extintor : extintores)
		{
			this.update(extintor);
		}
	}
	
	public int delete(Extintor extintor)
	{
		try
		{
			return this.dao.delete(extintor);
		}
		catch(SQLException e)
	    {
            Log.e(TAG, e);
		}
		
		return 0;
	}

	public int deleteCilindro(Cilindro cilindro)
	{
		try
		{
			return this.cilindroDao.delete(cilindro);
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}

		return 0;
	}

	/**
	 * Deletes only the Extintor rows of the group and returns how many went; Cilindro rows are not
	 * touched here.
	 */
	public int deleteByIdLineaEngrase(int idLineaEngrase)
	{
		try
		{
			DeleteBuilder<Extintor, String> deleteBuilder = this.dao.deleteBuilder();
			Where<Extintor,String> deleteWhere = deleteBuilder.where();
			deleteWhere.eq("idLineaEngrase",idLineaEngrase);
			PreparedDelete<Extintor> deleteQuery = deleteBuilder.prepare();
			return this.dao.delete(deleteQuery);
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}

		return 0;

	}

	/**
	 * id must be non-null, since it is turned into the String key with toString; null comes back
	 * when no row matches or on failure.
	 */
	public Extintor getById(Integer id)
	{
		try
		{
			return dao.queryForId(id.toString());
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}
		
		return null;
	}

	/**
	 * Lists the cilindros whose extintor_id equals idExtintor, an empty list when none, or null on
	 * failure.
	 */
	public List<Cilindro> getAllLineasByIdExtintor(int idExtintor)
	{
		try
		{
			QueryBuilder<Cilindro, String> queryBuilder = this.cilindroDao.queryBuilder();

			Where<Cilindro,String> where = queryBuilder.where();

			where.eq("extintor_id",idExtintor);
			PreparedQuery<Cilindro> preparedQuery = queryBuilder.prepare();
			return this.cilindroDao.query(preparedQuery);

		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}

		return null;
	}
	
	public List<Extintor> getByIdLineaEngrase(int idLineaEngrase)
	{
		try
		{
			QueryBuilder<Extintor, String> queryBuilder = this.dao.queryBuilder();

			Where<Extintor,String> where = queryBuilder.where();

			where.eq("idLineaEngrase",String.valueOf(idLineaEngrase));
			// false sorts by L_NUM descending, so the highest number comes first.
			queryBuilder.orderBy("L_NUM",false);
			PreparedQuery<Extintor> preparedQuery = queryBuilder.prepare();
			return this.dao.query(preparedQuery);

		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}
		
		return null;
	}

	/**
	 * Same as getByIdLineaEngrase but also requires L_TIP to equal tipo, the two conditions joined
	 * with and.
	 */
	public List<Extintor> getByIdLineaEngraseTipo(int idLineaEngrase, String tipo)
	{
		try
		{
			QueryBuilder<Extintor, String> queryBuilder = this.dao.queryBuilder();

			Where<Extintor,String> where = queryBuilder.where();

			where.eq("idLineaEngrase",String.valueOf(idLineaEngrase)).and();
			where.eq("L_TIP",tipo);

			queryBuilder.orderBy("L_NUM",false);
			PreparedQuery<Extintor> preparedQuery = queryBuilder.prepare();
			return this.dao.query(preparedQuery);

		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}

		return null;
	}




	public long getMaxPos(int idLineaEngrase)
	{
		try
		{
			dao.queryBuilder();

			// CAST compares L_NUM as a number rather than text, so with values "9" and "10" the
			// result is 10, where text order would pick "9". The int argument is written straight
			// into the SQL text.
			String query = "SELECT MAX(CAST(L_NUM AS INTEGER)) FROM extintor" +
					" WHERE idLineaEngrase = " + idLineaEngrase;

			return dao.queryRawValue(query);
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}

		return 0;
	}

}
