/*
 * Stores and looks up planned Card rows through one ORMLite DAO that the constructor takes from
 * the DatabaseHelper. Every method catches SQLException, logs it and returns 0, null or false in
 * place of the result. A card counts as active while fechaFin is null, and a PendienteTraspaso
 * flag marks cards with changes still to be sent. RepoAvisos reads the same card table to count
 * avisos planned on an active card.
 */
package com.dorderel.data;

import com.dorderel.models.Card;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Planned cards (tareas). A card is active while it has no fechaFin.
 */
public class RepoCards {

	private static final String TAG = "RepoCards";

	Dao<Card, String> cardDao;

	public RepoCards(DatabaseHelper helper) {
		try {
			cardDao = helper.getDao(Card.class);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	public int update(Card card) {
		try {
			// createOrUpdate inserts the card when no row has its id and updates the row
			// otherwise; the result is the number of rows changed.
			return cardDao.createOrUpdate(card).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	public int delete(Card card) {
		try {
			return cardDao.delete(card);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	public int deleteById(int id) {
		try {
			return cardDao.deleteById(String.valueOf(id));
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	/**
	 * Deletes the active cards, except those with changes still to be sent.
	 */
	public void deleteActive() {
		try {
			DeleteBuilder<Card, String> builder = cardDao.deleteBuilder();
			// Cards flagged PendienteTraspaso survive this purge, so getAllSendingPendingTarea can
			// still return them for sending.
			builder.where().isNull("fechaFin").and().eq("PendienteTraspaso", false);
			builder.delete();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	public Card getById(int id) {
		try {
			return cardDao.queryForId(String.valueOf(id));
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	public List<Card> getAllSendingPendingTarea() {
		try {
			return cardDao.queryForEq("PendienteTraspaso", true);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	/**
	 * Active cards of the operator dated between from and to, both included; entityName filters
	 * by entity when not empty.
	 */
	public List<Card> getActiveByCodigoOperario(String codigoOperario, Date from, Date to, String entityName) {
		try {
			QueryBuilder<Card, String> query = cardDao.queryBuilder();
			Where<Card, String> where = query.where();
			where.eq("operarioId", codigoOperario).and().isNull("fechaFin").and().between("fecha", from, to);
			if (!StringUtils.isEmpty(entityName))
				where.and().eq("entityName", entityName);
			// Sorts by date first; orden only orders cards that share the same fecha.
			query.orderBy("fecha", true).orderBy("orden", true);
			return cardDao.query(query.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	public long getActiveToday(String codigoOperario) {
		try {
			// Builds the half-open range from today 00:00 to tomorrow 00:00 in the device's
			// default time zone; a card at 23:59 today counts, and one at 00:00 tomorrow does not,
			// because the upper bound uses lt.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			Date from = cal.getTime();
			cal.add(Calendar.DAY_OF_MONTH, 1);
			QueryBuilder<Card, String> query = cardDao.queryBuilder();
			query.where().eq("operarioId", codigoOperario).and().isNull("fechaFin")
					.and().ge("fecha", from).and().lt("fecha", cal.getTime());
			return query.countOf();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	public Card getActiveByEntityId(String entityId) {
		try {
			QueryBuilder<Card, String> query = cardDao.queryBuilder();
			// Matches on entityId alone, whatever the entityName, and the query has no ordering,
			// so with several matches any one of them may come back.
			query.where().eq("entityId", entityId).and().isNull("fechaFin");
			return query.queryForFirst();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}

	/**
	 * True when an active card plans the given entity.
	 */
	public boolean isPlanificado(String entityName, int entityId) {
		try {
			QueryBuilder<Card, String> query = cardDao.queryBuilder();
			// entityId is stored as text, so the int id is turned into a string before comparing.
			query.where().eq("entityName", entityName).and().eq("entityId", String.valueOf(entityId))
					.and().isNull("fechaFin");
			return query.countOf() > 0;
		} catch (SQLException e) {
			Log.e(TAG, e);
			return false;
		}
	}

	public Card getEngraseByAparato(String codigoAparato) {
		try {
			QueryBuilder<Card, String> query = cardDao.queryBuilder();
			query.where().eq("entityName", "Engrase").and().eq("aparatoId", codigoAparato)
					.and().isNull("fechaFin");
			return query.queryForFirst();
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
}
