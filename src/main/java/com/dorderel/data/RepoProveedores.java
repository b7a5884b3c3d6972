/*
 * Stores Proveedor rows keyed by String through one ORMLite DAO; each method logs SQL errors and
 * returns 0 or null instead of throwing.
 */
package com.dorderel.data;

import com.dorderel.models.Proveedor;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public class RepoProveedores
{
	private static final String TAG 						= "RepoProveedores";
	Dao<Proveedor, String> dao 								= null;

	public RepoProveedores(DatabaseHelper DbHelper)
	{
		try
		{
			dao = DbHelper.getProveedorDao();
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);
		}
	}

	/**
	 * Upserts by id and returns ORMLite's changed-row count, or 0 on error.
	 */
	public int update(Proveedor prov)
	{
		try
		{
			CreateOrUpdateStatus result = dao.createOrUpdate(prov);
			return result.getNumLinesChanged();
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);
		}

		return 0;
	}

	public void deleteAll()
	{
		try
		{
			DeleteBuilder<Proveedor, String> builder = dao.deleteBuilder();
			dao.delete(builder.prepare());
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);
		}
	}

	public Proveedor getById(String proveedorId)
	{
		// A null id returns null without querying the DAO.
		if (proveedorId == null) return null;
		
		try
		{
			return dao.queryForId(proveedorId);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);
		}

		return null;
	}
	
	/**
	 * Null means the query failed, while an empty list means the table has no rows.
	 */
	public List<Proveedor> getAll()
	{
		try
		{
			return dao.queryForAll();

		} catch (SQLException e) {
			Log.e(TAG, e);
		}

		return null;
	}

}
