/*
 * Stores LineaRevision rows through a single ORMLite DAO and selects them by primary key, by
 * codigoAparato, or by the state of their fecha and fechaTraspaso columns. Failures are logged and
 * turned into 0 or null rather than thrown.
 */
package com.dorderel.data;

import com.dorderel.models.LineaRevision;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class RepoLineaRevision
{
    private static final String TAG = "RepoLineaRevision";

    Dao<LineaRevision, String> dao;

    /**
     * A failed DAO lookup is only logged, leaving dao null.
     */
    public RepoLineaRevision(DatabaseHelper helper)
    {
        try
        {
            this.dao = helper.getLineaRevisionDao();
        }
        catch (SQLException ex)
        {
            Log.e(TAG, ex);
        }
    }

    /**
     * After the insert, refresh reloads the row so values assigned by the database reach the
     * caller's object; returns the inserted row count, or 0 on failure.
     */
    public int create(LineaRevision revision)
    {
        try
        {
            int result = this.dao.create(revision);
            this.dao.refresh(revision);
            return result;
        }
        catch (SQLException ex)
        {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * A null code returns null without querying, the same value a failed query returns.
     */
    public List<LineaRevision> getByCodigoAparato(String codigoAparato)
    {
        if(codigoAparato == null) return null;

        try
        {
            QueryBuilder<LineaRevision, String> qBuilder = this.dao.queryBuilder();
            qBuilder.where().eq("codigoAparato", codigoAparato);

            PreparedQuery<LineaRevision> preparedQuery = qBuilder.prepare();
            return this.dao.query(preparedQuery);
        }
        catch (SQLException ex)
        {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Inserts when the id is new, updates otherwise; returns the changed row count, or 0 on
     * failure.
     */
    public int update(LineaRevision linea)
    {
        try {
            CreateOrUpdateStatus status = this.dao.createOrUpdate(linea);
            return status.getNumLinesChanged();
        } catch (SQLException ex)
        {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * id must not be null, since only SQLException is caught.
     */
    public LineaRevision getById(Integer id)
    {
        try
        {
            return this.dao.queryForId(id.toString());
        }
        catch (SQLException ex)
        {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Selects rows that have a fecha but no fechaTraspaso; a row with neither is not returned.
     */
    public List<LineaRevision> getAllSendingPending()
    {
        try
        {
            QueryBuilder<LineaRevision, String> builder = this.dao.queryBuilder();
            builder  .where()
                    .isNull("fechaTraspaso")
                    .and()
                    .isNotNull("fecha");

            PreparedQuery<LineaRevision> preparedQuery = builder.prepare();
            return this.dao.query(preparedQuery);
        }
        catch (SQLException ex)
        {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Returns rows removed; 0 when nothing matched or on failure.
     */
    public int delete(LineaRevision linea)
    {
        try
        {
            return this.dao.delete(linea);
        }
        catch (SQLException ex)
        {
            Log.e(TAG, ex);
            return 0;
        }
    }
}
