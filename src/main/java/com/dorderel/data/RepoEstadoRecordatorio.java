/*
 * Gives create, save, delete and lookup access to EstadoRecordatorio rows through one ORMLite DAO
 * built in the constructor, logging any SQLException and returning 0, null or nothing instead.
 * Lookups on the "codigo" column feed getDescripcion, which turns a code into its description
 * text.
 */
package com.dorderel.data;

import com.dorderel.models.EstadoRecordatorio;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoEstadoRecordatorio
{
	private static final String TAG = "RepoEstadoRecordatorio";

	Dao<EstadoRecordatorio,String> dao;

	public RepoEstadoRecordatorio(DatabaseHelper helper)
	{
		try
		{
			// Uses the helper's generic getDao by class; on failure the field stays null and the
			// error is only logged.
			dao = helper.getDao(EstadoRecordatorio.class);
		}
		catch(SQLException e)
		{
            Log.e(TAG,e);
		}
	}
	
	public int create(EstadoRecordatorio item)
	{
		try
		{
			return dao.create(item);
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}
		return 0;
	}
	
	public int update(EstadoRecordatorio item)
	{
		try
		{
			return dao.createOrUpdate(item).getNumLinesChanged();
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}
		return 0;	
	}
	
	/**
	 * Returns the collection size even when some saves fail; a null collection gives 0.
	 */
	public int update(Collection<EstadoRecordatorio> items)
	{
		if( items == null)
			return 0;
		for(EstadoRecordatorio item : items)
			this.update(item);
		
		return items.size();
	}
	
	public int delete(EstadoRecordatorio item)
	{
		try
		{
			return this.dao.delete(item);
		}
		catch(SQLException e)
	    {
            Log.e(TAG, e);
		}
		
		return 0;
		
	}
	
	public void deleteAll()
	{
		try
		{
			DeleteBuilder<EstadoRecordatorio,String> deleteBuilder = dao.deleteBuilder();
			dao.delete(deleteBuilder.prepare());
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}
	}

    public EstadoRecordatorio getById(String id)
    {
        try
        {
            return this.dao.queryForId(id);
        }
        catch(SQLException e)
        {
            Log.e(TAG,e);
        }

        return null;
    }

	public EstadoRecordatorio getByCodigo(String codigo)
	{
		// A null code returns null without running any query.
		if( codigo == null)
			return null;

		try
		{
			QueryBuilder<EstadoRecordatorio,String> qb = this.dao.queryBuilder();
			Where<EstadoRecordatorio,String> where = qb.where();
			where.eq("codigo",codigo);
			PreparedQuery<EstadoRecordatorio> preparedQuery = qb.prepare();
			// queryForFirst yields only the first matching row if several share a codigo, and null
			// if none match.
			return this.dao.queryForFirst(preparedQuery);
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}

		return null;
	}
	
	public List<EstadoRecordatorio> getAll()
	{
		try
		{
			return this.dao.queryForAll();
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}
		
		return null;
	}

	/**
	 * Null when the code is null or unknown, when the lookup fails, or when the found row's
	 * description is itself null.
	 */
	public String getDescripcion(String codigo)
	{
		String descripcion = null;

		EstadoRecordatorio estadoRecordatorio = getByCodigo(codigo);
		if( estadoRecordatorio != null)
			descripcion = estadoRecordatorio.getDescripcion();

		return descripcion;
	}
}
