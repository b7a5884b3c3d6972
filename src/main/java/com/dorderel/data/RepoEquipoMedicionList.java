/*
 * Wraps an ORMLite DAO for EquipoMedicionList rows, keyed by String, in methods that catch every
 * SQLException, log it under TAG and return 0, null or nothing instead. The DAO is fetched from
 * the DatabaseHelper once in the constructor and shared by all methods. Rows are found or deleted
 * by the "ot_id" or "engrase_id" columns, and the int arguments for both are passed to the query
 * as text.
 */
package com.dorderel.data;

import com.dorderel.models.EquipoMedicionList;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoEquipoMedicionList
{
	private static final String TAG = "RepoEquipoMedicionList";

		/**
		 * Set once by the constructor, and stays null if the helper throws, since that error is
		 * only logged.
		 */
		Dao<EquipoMedicionList,String> equipoMedicionListDao;

	public RepoEquipoMedicionList(DatabaseHelper helper)
	{
		try
		{
			equipoMedicionListDao = helper.getEquipoMedicionListDao();
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}
	}
	
	/**
	 * Inserts a new row and returns the DAO's count of rows created, or 0 when the insert throws.
	 */
	public int create(EquipoMedicionList equipoMedicionList)
	{
		try
		{
			return this.equipoMedicionListDao.create(equipoMedicionList);
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}
		return 0;
	}
	
	/**
	 * createOrUpdate inserts when the object's id is absent or unknown and updates the existing
	 * row otherwise; the result is the rows changed, or 0 on failure.
	 */
	public int update(EquipoMedicionList equipoMedicionList)
	{
		try
		{
			return this.equipoMedicionListDao.createOrUpdate(equipoMedicionList).getNumLinesChanged();
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}
		return 0;	
	}
	
	/**
	 * Saves each item through update one by one; the result is the collection size, not the rows
	 * really changed, so a failed save still counts. A null collection gives 0.
	 */
	public int update(Collection<EquipoMedicionList> equipoMedicionListCollection)
	{
		if( equipoMedicionListCollection == null)
			return 0;
		for(EquipoMedicionList equipoMedicionList : equipoMedicionListCollection)
			this.update(equipoMedicionList);
		
		return equipoMedicionListCollection.size();
	}
	
	public int delete(EquipoMedicionList equipoMedicionList)
	{
		try
		{
			return this.equipoMedicionListDao.delete(equipoMedicionList);
		}
		catch(SQLException e)
	    {
			Log.e(TAG,e);
		}
		
		return 0;
		
	}
	
	public void deleteAll()
	{
		try
		{
			// A delete builder with no where clause matches every row, so this clears the table.
			DeleteBuilder<EquipoMedicionList,String> utilizadosMaterialListDelete = equipoMedicionListDao.deleteBuilder();
			equipoMedicionListDao.delete(utilizadosMaterialListDelete.prepare());	
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}
	}

    public void deleteByIdLineaOT(int idLineaOT)
    {
        try
        {
            DeleteBuilder<EquipoMedicionList,String> utilizadosMaterialListDelete = equipoMedicionListDao.deleteBuilder();
            // Limits the delete to rows whose ot_id equals the number as text, e.g. 42 becomes
            // "42".
            utilizadosMaterialListDelete.where().eq("ot_id",String.valueOf(idLineaOT));
            equipoMedicionListDao.delete(utilizadosMaterialListDelete.prepare());
        }
        catch(SQLException e)
        {
            Log.e(TAG,e);
        }
    }

	public EquipoMedicionList getById(String id)
	{
		try
		{
			// queryForId gives null when no row has that id, and null also comes back when the
			// query throws.
			return this.equipoMedicionListDao.queryForId(id);
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}
		
		return null;
	}
	
	public List<EquipoMedicionList> getAll()
	{
		try
		{
			return this.equipoMedicionListDao.queryForAll();
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}
		
		return null;
	}
	
	/**
	 * Returns the rows whose engrase_id matches, an empty list when none do, or null when the
	 * query fails.
	 */
	public List<EquipoMedicionList> getByIdLineaEngrase(int idLineaEngrase)
	{
		try
		{
			QueryBuilder<EquipoMedicionList,String> queryBuilder = this.equipoMedicionListDao.queryBuilder();
			Where<EquipoMedicionList,String> where = queryBuilder.where();
			where.eq("engrase_id",String.valueOf(idLineaEngrase));
			PreparedQuery<EquipoMedicionList> preparedQuery = queryBuilder.prepare();
			return this.equipoMedicionListDao.query(preparedQuery);
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}
		
		return null;
	}

	/**
	 * Same lookup on ot_id, matching the rows deleteByIdLineaOT removes.
	 */
	public List<EquipoMedicionList> getByIdLineaOT(int idLineaOT)
	{
		try
		{
			QueryBuilder<EquipoMedicionList,String> queryBuilder = this.equipoMedicionListDao.queryBuilder();
			Where<EquipoMedicionList,String> where = queryBuilder.where();
			where.eq("ot_id",String.valueOf(idLineaOT));
			PreparedQuery<EquipoMedicionList> preparedQuery = queryBuilder.prepare();
			return this.equipoMedicionListDao.query(preparedQuery);
		}
		catch(SQLException e)
		{
			Log.e(TAG,e);
		}

		return null;
	}


	
}
