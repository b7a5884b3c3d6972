/*
 * Creates, updates, deletes and looks up Material rows through one ORMLite DAO, which the
 * constructor takes from the DatabaseHelper. Most lookups and deletes filter on a single
 * parent-reference column such as aviso_id, parte_id or ot_id, so materials are handled as
 * children of the record that owns them. Each method catches SQLException, logs it under TAG and
 * falls back to 0 or null, so a caller cannot tell a failed call from one that matched nothing.
 * The aviso and parte lookups return different rows when Company.isEbyp() is true.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.Material;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * Holds no state besides the DAO, so one instance can serve any owner type; the key type is
 * String, so numeric ids are converted to text before lookups by id.
 */
public class RepoMateriales
{
	private static final String TAG = "RepoMateriales";
	/**
	 * Set once in the constructor and used by every method; it stays null if the helper failed to
	 * supply the DAO.
	 */
	Dao<Material, String> materialesDao;
	
	/**
	 * The DAO comes from the supplied helper; if getMaterialDao throws, the error is only logged
	 * and the constructor still returns normally.
	 */
	public RepoMateriales (DatabaseHelper dbhelper)
	{
		try
		{
			this.materialesDao = dbhelper.getMaterialDao();
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Returns the row count ORMLite reports for the insert (1 for one new row), or 0 if the insert
	 * or the refresh throws.
	 */
	public int create(Material material)
	{
		try
		{
			int result = materialesDao.create(material);
			// Reloads the row into the same object after the insert, so values filled in by the
			// database show up on the caller's instance; if this throws, 0 is returned even though
			// the insert already happened.
			materialesDao.refresh(material);
			return result;	
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return 0;
	}
	
	/**
	 * createOrUpdate inserts when no row with the object's id exists and updates otherwise, so
	 * this also works for materials never saved before; the result is the number of lines changed,
	 * or 0 on error.
	 */
	public int update(Material material)
	{
		int result = 0;
		try
		{
			result = materialesDao.createOrUpdate(material).getNumLinesChanged();
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);							
		}	
		return result;
	}
	
	/**
	 * A null list is ignored; each element is saved on its own, so one failing item is logged and
	 * the loop moves on to the rest. Per-item results are discarded.
	 */
	public void update(List<Material> materiales)
	{
		if (materiales == null)
			return;
		for (Material material: materiales)
			update(material);
	}
	
	/**
	 * Deletes by the entity's id and returns the rows removed; 0 means either no match or a logged
	 * error.
	 */
	public int delete(Material material)
	{
		try
		{
			return materialesDao.delete(material);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return 0;
	}
	
	/**
	 * All deleteById* methods follow one pattern: build a DELETE whose WHERE compares one
	 * foreign-key column with the given int, then return the row count. For example,
	 * deleteByIdEngrase(7) removes every material whose engrase_id is 7 and returns how many there
	 * were.
	 */
	public int deleteByIdEngrase(int id_engrase)
	{
		try
		{
			DeleteBuilder<Material, String> deleteBuilder = materialesDao.deleteBuilder();
			deleteBuilder.where().eq("engrase_id", id_engrase);
			return materialesDao.delete(deleteBuilder.prepare());
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return 0;
	}
	
	public int deleteByIdAviso(int id_aviso)
	{
		try
		{
			DeleteBuilder<Material, String> deleteBuilder = materialesDao.deleteBuilder();
			deleteBuilder.where().eq("aviso_id", id_aviso);
			return materialesDao.delete(deleteBuilder.prepare());
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return 0;
	}

	
	public int deleteByIdSolicitud(int id_solicitud)
	{
		try
		{
			DeleteBuilder<Material, String> deleteBuilder = materialesDao.deleteBuilder();
			deleteBuilder.where().eq("solicitud_id", id_solicitud);
			return materialesDao.delete(deleteBuilder.prepare());
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);
		}
		return 0;
	}
	
	/**
	 * Uses the same mantenimientoPlus_id column that getByIdLineaMtoPlus reads, so the two operate
	 * on the same set of rows.
	 */
	public int deleteByIdMantenimientoPlus(int id_mto_plus)
	{
		try
		{
			DeleteBuilder<Material, String> deleteBuilder = materialesDao.deleteBuilder();
			deleteBuilder.where().eq("mantenimientoPlus_id", id_mto_plus);
			return materialesDao.delete(deleteBuilder.prepare());
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return 0;
	}
	
	public int deleteByIdIncidencia(int id_incidencia)
	{
		try
		{
			DeleteBuilder<Material, String> deleteBuilder = materialesDao.deleteBuilder();
			deleteBuilder.where().eq("incidencia_id", id_incidencia);
			return materialesDao.delete(deleteBuilder.prepare());
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return 0;
	}
	
	public int deleteByIdOT(int id_ot)
	{
		try
		{
			DeleteBuilder<Material, String> deleteBuilder = materialesDao.deleteBuilder();
			deleteBuilder.where().eq("ot_id", id_ot);
			return materialesDao.delete(deleteBuilder.prepare());
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return 0;
	}

	public int deleteByIdParte(int id_parte)
	{
		try
		{
			DeleteBuilder<Material, String> deleteBuilder = materialesDao.deleteBuilder();
			deleteBuilder.where().eq("parte_id", id_parte);
			return materialesDao.delete(deleteBuilder.prepare());
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return 0;
	}
	public int deleteByIdCard(int id_card)
	{
		try
		{
			DeleteBuilder<Material, String> deleteBuilder = materialesDao.deleteBuilder();
			deleteBuilder.where().eq("card_id", id_card);
			return materialesDao.delete(deleteBuilder.prepare());
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return 0;
	}
	public int deleteByIdPedido(int id_pedido)
	{
		try
		{
			DeleteBuilder<Material, String> deleteBuilder = materialesDao.deleteBuilder();
			deleteBuilder.where().eq("pedido_id", id_pedido);
			return materialesDao.delete(deleteBuilder.prepare());
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return 0;
	}
	
	public int deleteByIdRepaso(int id_repaso)
	{
		try
		{
			DeleteBuilder<Material, String> deleteBuilder = materialesDao.deleteBuilder();
			deleteBuilder.where().eq("repaso_id", id_repaso);
			return materialesDao.delete(deleteBuilder.prepare());
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return 0;
	}
	
	public int deleteByIdMovimiento(int id_movimiento)
	{
		try
		{
			DeleteBuilder<Material, String> deleteBuilder = materialesDao.deleteBuilder();
			deleteBuilder.where().eq("movimiento_id", id_movimiento);
			return materialesDao.delete(deleteBuilder.prepare());
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return 0;
	}

	public int deleteByIdOTPCI(int id_otpci)
	{
		try
		{
			DeleteBuilder<Material, String> deleteBuilder = materialesDao.deleteBuilder();
			deleteBuilder.where().eq("otpci_id", id_otpci);
			return materialesDao.delete(deleteBuilder.prepare());
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return 0;
	}


	/**
	 * The DAO key is a String, so the Integer id is passed as text. A null argument makes toString
	 * throw NullPointerException, which the SQLException handler does not catch.
	 */
	public Material getById(Integer id_material)
	{
		try
		{
			return materialesDao.queryForId(id_material.toString());
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return null;
	}
	
	/**
	 * The id is bound in its string form, as in the other list lookups below. Returns null, not an
	 * empty list, when the query fails.
	 */
	public List<Material> getByIdLineaAviso(int id_avisoLine)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> wQB=queryBuilder.where();
			// Under Ebyp only rows with tipo "A" are returned, and rows with tipo "T" come from
			// getByIdLineaAvisoTexto. Other companies get every row for the aviso, whatever its
			// tipo.
			if (Company.isEbyp())
				wQB.eq("aviso_id", String.valueOf(id_avisoLine)).and().eq("tipo", "A");
			else wQB.eq("aviso_id", String.valueOf(id_avisoLine));

			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return null;
	}
	/**
	 * Returns only tipo "T" rows for the aviso. Outside Ebyp these rows also appear in
	 * getByIdLineaAviso.
	 */
	public List<Material> getByIdLineaAvisoTexto(int id_avisoLine)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> where = queryBuilder.where();
			where.eq("aviso_id", String.valueOf(id_avisoLine)).and()
			         .eq("tipo", "T");
			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return null;
	}


	/**
	 * Filters on the recordlocal column, not on a column named after the method.
	 */
	public List<Material> getByIdRecordatorio(int id_recordatorio)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> where = queryBuilder.where();
			where.eq("recordlocal", String.valueOf(id_recordatorio));
			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return null;
	}
	
	public List<Material> getByIdAvisoFavi(int id_avisoLine)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> where = queryBuilder.where();
			where.eq("avisoFavi_id", String.valueOf(id_avisoLine));
			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return null;
	}
	
	public List<Material> getByIdLineaMtoPlus(int id_mantenimientoPlusLine)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> where = queryBuilder.where();
			where.eq("mantenimientoPlus_id", String.valueOf(id_mantenimientoPlusLine));
			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return null;
	}
	
	public List<Material> getByIdLineaIncidencia(int id_incidenciaLine)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> where = queryBuilder.where();
			where.eq("incidencia_id", String.valueOf(id_incidenciaLine));
			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return null;
	}
	
	public List<Material> getByIdLineaEngrase(int id_engrase)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> where = queryBuilder.where();
			where.eq("engrase_id", String.valueOf(id_engrase));
			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return null;
	}
	
	public List<Material> getByIdLineaOT(int id_ot)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> where = queryBuilder.where();
			where.eq("ot_id", String.valueOf(id_ot));
			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return null;
	}
	
	/**
	 * Same Ebyp split as getByIdLineaAviso, applied to parte_id. For example, for parte 12 under
	 * Ebyp, only tipo "A" rows come back here and the tipo "T" rows come from getByIdParteTextos.
	 */
	public List<Material> getByIdParte(int id_parte_service)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> wQB=queryBuilder.where();
			if (Company.isEbyp())
				wQB.eq("parte_id", String.valueOf(id_parte_service)).and().eq("tipo", "A");
			else wQB.eq("parte_id", String.valueOf(id_parte_service));
			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);
		}
		return null;
	}

	/**
	 * Companion to getByIdParte that returns only tipo "T" rows for the parte.
	 */
	public List<Material> getByIdParteTextos(int id_parte_service)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> where = queryBuilder.where();
			where.eq("parte_id", String.valueOf(id_parte_service)).and()
					.eq("tipo", "T");
			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);
		}
		return null;
	}
	public List<Material> getByIdCard(int card_id)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> where = queryBuilder.where();
			where.eq("card_id", String.valueOf(card_id));
			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return null;
	}
	
	public List<Material> getByIdPedido(int id_pedido)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> where = queryBuilder.where();
			where.eq("pedido_id", String.valueOf(id_pedido));
			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return null;
	}
	
	public List<Material> getByIdLineaRepaso(int id_repaso)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> where = queryBuilder.where();
			where.eq("repaso_id", String.valueOf(id_repaso));
			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);				
		}
		return null;
	}
	
	public List<Material> getByIdMovimiento(int id_movimiento)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> where = queryBuilder.where();
			where.eq("movimiento_id", String.valueOf(id_movimiento));
			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);
		}
		return null;
	}
	
	/**
	 * The caller supplies the column name, which must name a column of the material table; the
	 * value is compared in its string form, like the fixed-column lookups.
	 */
	public List<Material> getByIdFieldName(String fieldName, int fieldValue)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> where = queryBuilder.where();
			where.eq(fieldName, String.valueOf(fieldValue));
			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);
		}
		return null;
	}

	public List<Material> getByIdSolicitud(int id_solicitud)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> where = queryBuilder.where();
			where.eq("solicitud_id", String.valueOf(id_solicitud));
			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);
		}
		return null;
	}

	public List<Material> getByIdLineaOTPCI(int id_otpci)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> where = queryBuilder.where();
			where.eq("otpci_id", String.valueOf(id_otpci));
			PreparedQuery<Material> query = queryBuilder.prepare();
			return materialesDao.query(query);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);
		}
		return null;
	}

	/**
	 * Looks up materials by article code and returns one row, or null when none matches or the
	 * query fails.
	 */
	public Material getFirstByCodigoArticulo(String codigoArticulo)
	{
		try
		{
			QueryBuilder<Material, String> queryBuilder = materialesDao.queryBuilder();
			Where<Material, String> where = queryBuilder.where();
			where.eq("codigoArticulo", codigoArticulo);
			// Caps the result at one row. No ordering is set, so when several materials share the
			// code, which one is returned is up to the database.
			queryBuilder.limit(1L);
			PreparedQuery<Material> query = queryBuilder.prepare();
			List<Material> materiales = materialesDao.query(query);
			// An empty result falls through to the null return below, the same value returned on
			// error.
			if (!materiales.isEmpty())
				return materiales.get(0);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);
		}
		return null;
	}

	// Ares, their lines and the security studies and lines (seguridad_id)
	public int deleteByIdAres(int id) { return deleteByColumn("ares_id", id); }
	/**
	 * deleteByIdSeguridad and getByIdLineaSeguridad both use the seguridad_id column, so they act
	 * on the same rows.
	 */
	public int deleteByIdLineaAres(int id) { return deleteByColumn("lineaAres_id", id); }
	public int deleteByIdSeguridad(int id) { return deleteByColumn("seguridad_id", id); }
	public List<Material> getByIdAres(int id) { return getByColumn("ares_id", id); }
	public List<Material> getByIdLineaAres(int id) { return getByColumn("lineaAres_id", id); }
	public List<Material> getByIdLineaSeguridad(int id) { return getByColumn("seguridad_id", id); }

	/**
	 * Shared body of the Ares and seguridad deletes: one equality filter on the given column,
	 * returning the number of rows deleted or 0 after logging an error. Unlike the older deletes
	 * above, this binds the int itself rather than its string form.
	 */
	private int deleteByColumn(String column, int id)
	{
		try
		{
			DeleteBuilder<Material, String> deleteBuilder = materialesDao.deleteBuilder();
			deleteBuilder.where().eq(column, id);
			return materialesDao.delete(deleteBuilder.prepare());
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);
		}
		return 0;
	}

	/**
	 * queryForEq runs a single equality filter on the column. The list is empty when nothing
	 * matches and null only when the query throws, so callers should check for both.
	 */
	private List<Material> getByColumn(String column, int id)
	{
		try
		{
			return materialesDao.queryForEq(column, id);
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);
		}
		return null;
	}
}
