/*
 * Reads and writes Presupuesto rows and their LineaPresupuesto rows through two ORMLite DAOs taken
 * from DatabaseHelper when the repository is built. Lines are tied to a Presupuesto only by the
 * presupuestoId column; update saves attached lines, getAllSendingPending re-attaches them, and
 * deleteAllActive removes lines left without a parent. Each method catches failures, logs them and
 * returns 0, -1 or null instead of throwing, so callers must check results.
 */
package com.dorderel.data;

import com.dorderel.models.LineaPresupuesto;
import com.dorderel.models.Presupuesto;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoPresupuesto
{
	private static final String TAG 								        = "RepoPresupuesto";
	private Dao<Presupuesto, String> presupuestoDao 				        = null;
	private Dao<LineaPresupuesto, String> lineaPresupuestoDao 			    = null;

	/**
	 * If the first DAO lookup throws, the second is never attempted and both fields stay null; the
	 * error is only logged.
	 */
	public RepoPresupuesto(DatabaseHelper DbHelper)
	{
		try
		{
			presupuestoDao = DbHelper.getPresupuestoDao();
			lineaPresupuestoDao = DbHelper.getLineaPresupuestoDao();
		}
		catch (SQLException e)
		{
			Log.e(TAG, e);
		}
	}

	/**
	 * Saves only the Presupuesto row; attached lines are not written here. Returns the count
	 * reported by ORMLite's create, or 0 on error.
	 */
	public int create(Presupuesto p) {
		try {
			return presupuestoDao.create(p);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}

		return 0;
	}

	/**
	 * Lines are upserted before the Presupuesto itself, and a null or empty line list skips that
	 * step. The returned count covers only the Presupuesto row, not its lines.
	 */
	public int update(Presupuesto p)
	{
		try
		{
			if (p == null)
				return 0;

			if (p.getLineas() != null && !p.getLineas().isEmpty())
				updateLineasPresupuesto(p.getLineas());

			CreateOrUpdateStatus result =  presupuestoDao.createOrUpdate(p);
			return result.getNumLinesChanged();

		} catch (SQLException e) {
			Log.e(TAG, e);
		}

		return 0;
	}

	/**
	 * Returns the collection size, not rows changed: each update's result is discarded, so three
	 * items where one fails still return 3.
	 */
	public int updatePresupuestos(Collection<Presupuesto> list) {
		if (list != null && !list.isEmpty()) {
			list.forEach(this::update);
			return list.size();
		}

		return 0;
	}

	/**
	 * createOrUpdate updates the row when its id already exists and inserts it otherwise.
	 */
	public int update(LineaPresupuesto p)
	{
		try
		{
			CreateOrUpdateStatus result =  lineaPresupuestoDao.createOrUpdate(p);
			return result.getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}

		return 0;
	}

	/**
	 * Same counting rule as updatePresupuestos: the size is returned whatever each upsert reports.
	 */
	public int updateLineasPresupuesto(Collection<LineaPresupuesto> list) {
		if (list != null && !list.isEmpty()) {
			list.forEach(this::update);
			return list.size();
		}

		return 0;
	}

	public int delete(Presupuesto p) {
		try {
			return presupuestoDao.delete(p);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	public int delete(LineaPresupuesto l) {
		try {
			return lineaPresupuestoDao.delete(l);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * Drops every Presupuesto whose fechaTraspaso is set, keeping those with a null fechaTraspaso,
	 * which getAllSendingPending reads. The line cleanup runs afterwards, so lines of the rows
	 * just deleted no longer match a surviving id.
	 */
	public void deleteAllActive() {
		try {
			DeleteBuilder<Presupuesto, String> deleteBuilder = presupuestoDao.deleteBuilder();
			deleteBuilder.where().isNotNull("fechaTraspaso");
			presupuestoDao.delete(deleteBuilder.prepare());

			QueryBuilder<Presupuesto, String> presupuestosQb = presupuestoDao.queryBuilder();
			// Selecting only id lets this builder act as the subquery of the NOT IN below.
			presupuestosQb.selectColumns("id");

			// Remove lines whose presupuesto no longer exists
			DeleteBuilder<LineaPresupuesto, String> deleteLineasBuilder = lineaPresupuestoDao.deleteBuilder();
			deleteLineasBuilder.where().notIn("presupuestoId", presupuestosQb);
			lineaPresupuestoDao.delete(deleteLineasBuilder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Removes all Presupuesto rows but leaves LineaPresupuesto rows in place.
	 */
	public void deleteAll() {
		try {
			DeleteBuilder<Presupuesto, String> deleteBuilder = presupuestoDao.deleteBuilder();
			presupuestoDao.delete(deleteBuilder.prepare());

		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	public int deleteLineas(int presupuestoId) {
		try {
			// The id is an int, so it is concatenated without quoting; the result is the row count
			// executeRaw reports.
			return lineaPresupuestoDao.executeRaw("DELETE FROM LineaPresupuesto WHERE presupuestoId = " + presupuestoId);
		} catch (Exception e) {
			Log.e(TAG, e);
		}

		return 0;
	}

	public Presupuesto getById(int id) {
		try {
			// The DAO is keyed by String, so the int id is converted before lookup.
			return presupuestoDao.queryForId(String.valueOf(id));
		} catch (SQLException e) {
			Log.e(TAG, e);
		}

		return null;
	}

	public Presupuesto getByNumPresupuestoEjercicioAnexoNegocio(String numPresupuesto, String ejercicio, String anexo, String negocio) {
		try {
			QueryBuilder<Presupuesto, String> presupuestoQb = presupuestoDao.queryBuilder();
			// All four columns must match; queryForFirst returns the first such row or null when
			// none does.
			presupuestoQb.where().eq("C_NUMPRE", numPresupuesto)
					.and()
					.eq("C_EJE", ejercicio)
					.and()
					.eq("C_NEG", negocio)
					.and()
					.eq("C_ANE", anexo);

			return presupuestoDao.queryForFirst(presupuestoQb.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}

		return null;
	}

	public List<Presupuesto> getAll()
	{
		try
		{
			QueryBuilder<Presupuesto, String> allQuery = presupuestoDao.queryBuilder();
			// Only rows with a null tipo are returned, sorted by codigo ascending.
			allQuery.where().isNull("tipo");
			allQuery.orderBy("codigo", true);

			return presupuestoDao.query(allQuery.prepare());

		} catch (SQLException e) {
			Log.e(TAG, e);
		}

		return null;
	}

	public List<Presupuesto> getCotizacionesByCodigoAparato(String codigo)
	{
		try
		{
			QueryBuilder<Presupuesto, String> query =  presupuestoDao.queryBuilder();
			// Restricts to rows of type "CO" for the given aparato code.
			query.where().eq("C_TIPPRE", "CO")
					.and().eq("C_CODAPA", codigo);

			return presupuestoDao.query(query.prepare());

		} catch (SQLException e) {
			Log.e(TAG, e);
		}

		return null;
	}

	public List<Presupuesto> getByAdministrador(String administrador) {
		try {
			QueryBuilder<Presupuesto, String> presupuestosQb = presupuestoDao.queryBuilder();
			presupuestosQb.where().eq("C_CODADM", administrador);

			return presupuestoDao.query(presupuestosQb.prepare());

		} catch (SQLException e) {
			Log.e(TAG, e);
		}

		return null;
	}

	/**
	 * Yields -1 both when no row has that C_ID and when the lookup fails, because the private
	 * lookup already turns errors into null.
	 */
	public int getLocalIdPresupuesto(int idDorderel) {
		try {
			Presupuesto presupuesto = getPresupuestoByIdDorderel(idDorderel);
			if (presupuesto != null)
				return presupuesto.getId();
		} catch (Exception e) {
			Log.e(TAG, e);
		}

		return -1;
	}

	public int getLocalIdLineaPresupuesto(int idDorderel) {
		try {
			LineaPresupuesto linea = getLineaPresupuestoByIdDorderel(idDorderel);
			if (linea != null)
				return linea.getId();
		} catch (Exception e) {
			Log.e(TAG, e);
		}

		return -1;
	}

	private Presupuesto getPresupuestoByIdDorderel(int idDorderel) {
		try {
			QueryBuilder<Presupuesto, String> presupuestoQb = presupuestoDao.queryBuilder();
			// C_ID holds the external id passed in; the caller maps it to the local id via getId.
			presupuestoQb.where().eq("C_ID", idDorderel);

			return presupuestoDao.queryForFirst(presupuestoQb.prepare());

		} catch (Exception e) {
			Log.e(TAG, e);
		}

		return null;
	}

	private LineaPresupuesto getLineaPresupuestoByIdDorderel(int idDorderel) {
		try {
			QueryBuilder<LineaPresupuesto, String> qb = lineaPresupuestoDao.queryBuilder();
			qb.where().eq("L_ID", idDorderel);

			return lineaPresupuestoDao.queryForFirst(qb.prepare());

		} catch (Exception e) {
			Log.e(TAG, e);
		}

		return null;
	}

	public List<Presupuesto> getByEstado(int orderType, String codigoAparato, String codigoOperador, String... estados)
	{
		try
		{
			QueryBuilder<Presupuesto, String> presupuestoQb = presupuestoDao.queryBuilder();
			Where<Presupuesto, String> where = presupuestoQb.where();
			where.eq("C_CODOPE", codigoOperador);

			// The cast makes the String array bind as the varargs list, so each state becomes one
			// IN value; a null or empty array adds no state filter.
			if (estados != null && estados.length > 0)
                where.and().in("C_ACE", (Object[]) estados);

			// The operator filter always applies; the aparato filter is added only for a non-empty
			// code.
			if (!StringUtils.isEmpty(codigoAparato))
			{
				where.and().eq("C_CODAPA", codigoAparato);
			}

			// 0: group by administrador, newest first
			if (orderType == 0) {
				presupuestoQb.orderByRaw("C_CODADM, C_FECHA DESC");
			} else {
				// Any orderType other than 0 sorts only by C_FECHA, false meaning descending.
				presupuestoQb.orderBy("C_FECHA", false);
			}

			return presupuestoDao.query(presupuestoQb.prepare());
		} catch (Exception e) {
			Log.e(TAG, e);
		}

		return null;
	}

	public List<Presupuesto> getAllSendingPending() {
		try {
			QueryBuilder<Presupuesto, String> presupuestoQb = presupuestoDao.queryBuilder();
			// A null fechaTraspaso marks rows still waiting to be sent.
			presupuestoQb.where().isNull("fechaTraspaso");

			List<Presupuesto> list = presupuestoDao.query(presupuestoQb.prepare());

			if (list != null && !list.isEmpty()) {
				// Runs one extra query per row; if that query fails, the row's lines are set to
				// null rather than an empty list.
				list.forEach(p -> {
					p.setLineas(getLineasPresupuesto(p.getId()));
				});
			}

			return list;

		} catch (SQLException e) {
			Log.e(TAG, e);
		}

		return null;
	}

	/**
	 * Returns an empty list when the Presupuesto has no lines and null only on a query error.
	 */
	public List<LineaPresupuesto> getLineasPresupuesto(int idPresupuesto) {
		try {
			QueryBuilder<LineaPresupuesto, String> presupuestoQb = lineaPresupuestoDao.queryBuilder();
			presupuestoQb.where().eq("presupuestoId", idPresupuesto);

			return lineaPresupuestoDao.query(presupuestoQb.prepare());

		} catch (SQLException e) {
			Log.e(TAG, e);
		}

		return null;
	}

}
