/*
 * Keeps Llamada rows in a single ORMLite DAO and splits them by state: rows without fechaEntrega
 * are open, rows with one are archived, and those still lacking fechaTraspaso are pending to send.
 * Rows whose numLlamada is "ALTA" are kept out of hasActive and gathered by
 * getAllNewSendingPending. Deletes mix raw SQL with query builders, and every SQLException is
 * logged and turned into 0, null, false or no action.
 */
package com.dorderel.data;

import com.dorderel.models.Llamada;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class RepoLlamada {
    private static final String TAG = "RepoInspeccion";

    Dao<Llamada, String> dao;

    public RepoLlamada(DatabaseHelper helper) {
        try {
            this.dao = helper.getLlamadaDao();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    /**
     * refresh reloads the inserted row so values assigned by the database reach the passed object.
     */
    public int create(Llamada llamada) {
        try {
            int result = this.dao.create(llamada);
            this.dao.refresh(llamada);
            return result;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public int update(Llamada llamada) {
        try {
            CreateOrUpdateStatus status = this.dao.createOrUpdate(llamada);
            return status.getNumLinesChanged();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public Llamada getById(Integer id) {
        try {
            return this.dao.queryForId(id.toString());
        } catch (SQLException ex)
        {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Removes this operator's rows that have no fechaEntrega and whose idbinsa is null or 0; rows
     * with a fechaEntrega or a nonzero idbinsa stay. operarioId is bound to the ? placeholder.
     */
    public void deleteAllActive(String operarioId)
    {
        try
        {
         this.dao.executeRaw("DELETE FROM llamada WHERE codigoOperario = ? " +
                 " AND fechaEntrega is NULL AND (idbinsa IS NULL OR idbinsa = 0)", operarioId);
        }
        catch (SQLException ex)
        {
            Log.e(TAG, ex);
        }
    }

    /**
     * Returns the first row whose idDorderel matches, or null when none does or the query fails.
     */
    public Llamada getByIdDorderel(int idDorderel) {
        try {
            QueryBuilder<Llamada, String> builder = this.dao.queryBuilder();
            builder.where().eq("idDorderel", idDorderel);
            PreparedQuery<Llamada> preparedQuery = builder.prepare();
            return this.dao.queryForFirst(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Every row without fechaEntrega, for all operators.
     */
    public List<Llamada> getAll() {
        try {
            QueryBuilder<Llamada, String> builder = this.dao.queryBuilder();
            builder.where().isNull("fechaEntrega");
            PreparedQuery<Llamada> preparedQuery = builder.prepare();
            return this.dao.query(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Filters on the columns L_FECSOL and L_OPEDES, not on the fechaEntrega and codigoOperario
     * columns that getArchived and hasActive use.
     */
    public List<Llamada> getActive(String operario) {
        try {
            QueryBuilder<Llamada, String> builder = this.dao.queryBuilder();
            builder.where().isNull("L_FECSOL")
                    .and()
                    .eq("L_OPEDES", operario);
            PreparedQuery<Llamada> preparedQuery = builder.prepare();
            return this.dao.query(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * The raw statement removes rows with pendienteTraspaso = 0; the DeleteBuilder, having no
     * where clause, then removes whatever remains, so on success the table ends empty. If the raw
     * statement throws, the second delete is skipped.
     */
    public void deleteAll() {
        try {
            this.dao.executeRaw("DELETE FROM Llamada where pendienteTraspaso = 0");
            DeleteBuilder<Llamada, String> db = this.dao.deleteBuilder();
            this.dao.delete(db.prepare());
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    /**
     * First row whose L_ID matches, or null.
     */
    public Llamada getByL_ID(int id) {
        try {
            QueryBuilder<Llamada, String> builder = this.dao.queryBuilder();
            builder.where().eq("L_ID", id);
            PreparedQuery<Llamada> preparedQuery = builder.prepare();
            return this.dao.queryForFirst(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public List<Llamada> getArchived(String operarioId)
    {
        try {
            QueryBuilder<Llamada, String> builder = this.dao.queryBuilder();
            builder.where().isNotNull("fechaEntrega").and().eq("codigoOperario", operarioId);
            PreparedQuery<Llamada> preparedQuery = builder.prepare();
            return this.dao.query(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Rows with a fechaEntrega but no fechaTraspaso.
     */
    public List<Llamada> getAllSendingPending()
    {
        try
        {
            QueryBuilder<Llamada, String> builder = this.dao.queryBuilder();
            builder  .where()
                    .isNull("fechaTraspaso")
                    .and()
                    .isNotNull("fechaEntrega");

            PreparedQuery<Llamada> preparedQuery = builder.prepare();
            return this.dao.query(preparedQuery);
        }
        catch (SQLException ex)
        {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * A null argument returns 0 without reaching the DAO.
     */
    public int delete(Llamada llamada)
    {
        if(llamada == null) return 0;

        try
        {
            return this.dao.delete(llamada);
        }
        catch (SQLException ex)
        {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * setCountOf turns the query into a COUNT, so no rows are loaded. In SQL, NOT (numLlamada =
     * 'ALTA') is not true when numLlamada is NULL, so such rows are not counted either. A failed
     * query also gives false.
     */
    public boolean hasActive(String operarioId) {
        try {
            QueryBuilder<Llamada, String> builder = this.dao.queryBuilder();
            builder.setCountOf(true);
            builder.where().isNull("fechaEntrega")
                    .and()
                    .eq("codigoOperario", operarioId)
                    .and().not().eq("numLlamada", "ALTA");
            PreparedQuery<Llamada> preparedQuery = builder.prepare();
            return this.dao.countOf(preparedQuery) > 0;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return false;
        }
    }

    /**
     * ALTA rows without fechaTraspaso, whatever their fechaEntrega or operator.
     */
    public List<Llamada> getAllNewSendingPending() {
        try {
            QueryBuilder<Llamada, String> builder =  dao.queryBuilder();
            builder.where().isNull( "fechaTraspaso" )
                    .and()
                    .eq( "numLlamada", "ALTA" );
            PreparedQuery<Llamada> preparedQuery = builder.prepare();
            return dao.query( preparedQuery );
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }
}
