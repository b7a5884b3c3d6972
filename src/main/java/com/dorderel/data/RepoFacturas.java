/*
 * Persists Factura rows through one ORMLite DAO fetched in the constructor, logging each
 * SQLException and returning 0, null or nothing instead. Facturas are looked up and deleted
 * through three link columns, "aviso_id", "grupoEngrase_id" and "parte_id"; each delete removes
 * every matching row, while each lookup returns just the first match.
 */
package com.dorderel.data;

import com.dorderel.models.Factura;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class RepoFacturas
{
	private static final String TAG = "RepoFacturas";

	Dao<Factura,String> dao;

	public RepoFacturas(DatabaseHelper helper)
	{
		try
		{
			dao = helper.getFacturaDao();
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}
	}
	
	public int create(Factura factura)
	{
		try
		{
			int result = dao.create(factura);
			// Reloads the new object from its row so the caller's instance matches the stored
			// values before the create count is returned.
			dao.refresh(factura);
			return result;
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}
		
		return 0;
	}
	
	public int update(Factura factura)
	{
		// A null factura returns 0 without touching the DAO, which lets update(List) pass null
		// entries through harmlessly.
		if( factura == null)
			return 0;
		
		try
		{
			return dao.createOrUpdate(factura).getNumLinesChanged();
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}
		
		return 0;	
	}
	
	/**
	 * Each item goes through update, so null entries are skipped; the per-item counts are
	 * discarded.
	 */
	public void update(List<Factura> facturas)
	{
		if( facturas == null)
			return;
		for(Factura item : facturas)
		{
			this.update(item);
		}
	}
	
	public int delete(Factura factura)
	{
		try
		{
			return this.dao.delete(factura);
		}
		catch(SQLException e)
	    {
            Log.e(TAG, e);
		}
		
		return 0;
	}

	/**
	 * Removes all facturas with that grupoEngrase_id and returns the number deleted, 0 when none
	 * match or on failure.
	 */
	public int deleteByIdGrupoEngrase(int idGrupoEngrase)
	{
		try
		{
			DeleteBuilder<Factura, String> deleteBuilder = this.dao.deleteBuilder();
			Where<Factura,String> deleteWhere = deleteBuilder.where();
			deleteWhere.eq("grupoEngrase_id",idGrupoEngrase);
			PreparedDelete<Factura> item = deleteBuilder.prepare();
			return this.dao.delete(item);
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}

		return 0;
	}

	/**
	 * Same delete, keyed on aviso_id.
	 */
	public int deleteByIdAviso(int idAviso)
	{
		try
		{
			DeleteBuilder<Factura, String> deleteBuilder = this.dao.deleteBuilder();
			Where<Factura,String> deleteWhere = deleteBuilder.where();
			deleteWhere.eq("aviso_id",idAviso);
			PreparedDelete<Factura> item = deleteBuilder.prepare();
			return this.dao.delete(item);
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}

		return 0;
	}

	/**
	 * Same delete, keyed on parte_id.
	 */
	public int deleteByIdParte(int idParte)
	{
		try
		{
			DeleteBuilder<Factura, String> deleteBuilder = this.dao.deleteBuilder();
			Where<Factura,String> deleteWhere = deleteBuilder.where();
			deleteWhere.eq("parte_id",idParte);
			PreparedDelete<Factura> item = deleteBuilder.prepare();
			return this.dao.delete(item);
		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}

		return 0;
	}


	/**
	 * id must be non-null because it is converted with toString; null is returned when no row
	 * matches or the query fails.
	 */
	public Factura getById(Integer id)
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
	 * Returns only the first factura with that aviso_id even if more exist, and null when none
	 * does.
	 */
	public Factura getByIdLineaAviso(int idAviso)
	{
		try
		{
			QueryBuilder<Factura, String> queryBuilder = this.dao.queryBuilder();

			Where<Factura,String> where = queryBuilder.where();

			where.eq("aviso_id",String.valueOf(idAviso));
			PreparedQuery<Factura> preparedQuery = queryBuilder.prepare();
			return this.dao.queryForFirst(preparedQuery);

		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}
		
		return null;
	}

	/**
	 * First match by grupoEngrase_id, or null when none.
	 */
	public Factura getByIdGrupoEngrase(int idGrupoEngrase)
	{
		try
		{
			QueryBuilder<Factura, String> queryBuilder = this.dao.queryBuilder();

			Where<Factura,String> where = queryBuilder.where();

			where.eq("grupoEngrase_id",String.valueOf(idGrupoEngrase));
			PreparedQuery<Factura> preparedQuery = queryBuilder.prepare();
			return this.dao.queryForFirst(preparedQuery);

		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}

		return null;
	}

	/**
	 * First match by parte_id, or null when none.
	 */
	public Factura getByIdParte(int idParte)
	{
		try
		{
			QueryBuilder<Factura, String> queryBuilder = this.dao.queryBuilder();

			Where<Factura,String> where = queryBuilder.where();

			where.eq("parte_id",String.valueOf(idParte));
			PreparedQuery<Factura> preparedQuery = queryBuilder.prepare();
			return this.dao.queryForFirst(preparedQuery);

		}
		catch(SQLException e)
		{
            Log.e(TAG, e);
		}

		return null;
	}

}
