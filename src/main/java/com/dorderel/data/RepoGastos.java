/*
 * Stores and queries Gasto rows through an ORMLite DAO, turning each SQLException into a log entry
 * plus 0 or null. Writes and deletes also go through the photo repository in DataContext: update
 * saves the gasto and then its photos, and delete removes the gasto's photos before the gasto
 * itself. The send cycle is driven by date columns. markToSend copies fecha into fechaFin, and
 * that makes the rows visible to both sending-pending queries until fechaTraspaso is filled in.
 */
package com.dorderel.data;

import com.dorderel.models.Gasto;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoGastos {
	
	private static final String TAG = "RepoGastos";
	
	Dao<Gasto, String> dao;
	
	public RepoGastos(DatabaseHelper helper) {
		
		try {
			// The DAO is keyed by String, so int ids must be converted before a key lookup, as
			// getById does.
			dao = helper.getDao(Gasto.class);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}
	
	public int create(Gasto gasto) {
		
		try {
			
			return dao.create(gasto);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}		
	}
	
	public int update(Gasto gasto) {
				
		try {
			
			// The gasto row is written first; if that upsert throws, the photo update below is
			// skipped.
			int numLinesChanged = dao.createOrUpdate(gasto).getNumLinesChanged();
			
			DataContext.getFotos().update(gasto.getFotos());
			
			return numLinesChanged;
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}
	
	public int update(Collection<Gasto> plantillas) {
		
		if (plantillas == null) return 0;
		
		for(Gasto plantilla : plantillas) {
			update(plantilla);
		}
		
		// Counts the items passed in, not the updates that succeeded.
		return plantillas.size();
	}		
	
	public int delete(Gasto gasto) {
		
		try {						
			// Photos with tipo "G" and this gasto's id as idRel are removed before the gasto row;
			// if that step throws, the gasto is kept.
			DataContext.getFotos().deleteByTipoIdRel("G", gasto.getId());
			
			return dao.delete(gasto);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}		
	}
	
	public void deleteAll() {
		
		try {
			
			DeleteBuilder<Gasto, String> deleteBuilder = dao.deleteBuilder();
			dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}		
	}		

	public int deleteOlderThan(Date fecha) {
		
		try {
					
			// A null date falls back to the cutoff "2020-01-01". The comparison is on text.
			String fechaStr = fecha != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(fecha) : "2020-01-01";
			// The yyyy-MM-dd form has fixed-width fields in year, month, day order, so the text
			// comparison sorts rows the same way the calendar does; the number of deleted rows is
			// returned.
			return dao.executeRaw("DELETE FROM Gasto WHERE fecha < '" + fechaStr + "'");
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}		
	}
	
	public Gasto getById(int id) {
		
		try {
			
			return dao.queryForId(String.valueOf(id));
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
	
	public List<Gasto> getAll(String codigoOperario) {
		
		try {
			QueryBuilder<Gasto, String> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("codigoOperario", codigoOperario);
			// orderBy with false sorts descending, so the gasto with the latest fecha comes first.
			queryBuilder.orderBy("fecha", false);
			PreparedQuery<Gasto> preparedQuery = queryBuilder.prepare();
			
			return dao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
	
	public List<Gasto> getByIdTipoIdRel(String tipo, int idRel) {
		
		try {
			QueryBuilder<Gasto, String> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("tipo", tipo).and().eq("idRel", idRel);
			PreparedQuery<Gasto> preparedQuery = queryBuilder.prepare();
			
			return dao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
	
	public int deleteByTipoIdRel(String tipo, int idRel) {
		
		try {
			DeleteBuilder<Gasto, String> deleteBuilger = dao.deleteBuilder();
			deleteBuilger.where().eq("tipo", tipo).and().eq("idRel", idRel);
			
			return dao.delete(deleteBuilger.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}
	
    public int markToSend(String tipo, int idRel) {
        
        try {
            String sql = "update Gasto set fechaFin = fecha where tipo = ? and idRel = ?";
            // Every row matching tipo and idRel is updated in one statement, and the method
            // returns 0 whether rows changed or the statement failed.
            dao.updateRaw(sql, tipo, String.valueOf(idRel));
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        
        return 0;
    }
	
	public List<Gasto> getAllSendingPending() {
		
		try {
			QueryBuilder<Gasto, String> queryBuilder = dao.queryBuilder();
			// Pending means finished, with fechaFin set (for example by markToSend), but not yet
			// transferred, with fechaTraspaso still null.
			queryBuilder.where().isNull("fechaTraspaso").and().isNotNull("fechaFin");
			PreparedQuery<Gasto> preparedQuery = queryBuilder.prepare();
			
			return dao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}							
	}

	public List<Gasto> getAllWithCostSendingPending() {
		
		try {
			QueryBuilder<Gasto, String> queryBuilder = dao.queryBuilder();
			// Same pending rule, further limited to rows with positive importe and positive
			// cantidad; a row with importe 0 is left out.
			queryBuilder.where().isNull("fechaTraspaso").and().isNotNull("fechaFin")
					.and().gt("importe", 0).and().gt("cantidad", 0);
			PreparedQuery<Gasto> preparedQuery = queryBuilder.prepare();
			
			return dao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
	
	public Gasto getByIdDorderel(int idDorderel) {

		try {
			QueryBuilder<Gasto, String> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("idDorderel", idDorderel);
			PreparedQuery<Gasto> preparedQuery = queryBuilder.prepare();
								
			return dao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
	
	public int deleteByIdDorderel(int idDorderel) {
				
		try {			
			// Deletes every row with this idDorderel, not only the first one that getByIdDorderel
			// would return.
			return dao.executeRaw("DELETE FROM Gasto WHERE idDorderel = " + idDorderel);
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}

	public int deleteByIdRelSinImporte(int idRel) {
		
		try {
			DeleteBuilder<Gasto, String> deleteBuilger = dao.deleteBuilder();
			// Matches cantidad 0 for the given idRel with no tipo filter, so rows of any tipo that
			// share this idRel are removed.
			deleteBuilger.where().eq("cantidad", 0).and().eq("idRel", idRel);
			
			return dao.delete(deleteBuilger.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
			return 0;
		}
	}
}
