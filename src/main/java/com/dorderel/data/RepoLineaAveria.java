/*
 * Reads and writes LineaAveria rows through one ORMLite DAO, selecting by primary key or by the
 * aviso_id column. Each method catches SQLException, logs it and returns 0 or null, so callers see
 * failure only through those values.
 */
package com.dorderel.data;

import com.dorderel.models.LineaAveria;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class RepoLineaAveria
{
    private static final String TAG = "RepoLineaAveria";

    Dao<LineaAveria, String> lineaAveriaDao;

    /**
     * If the DAO lookup throws, the error is only logged and lineaAveriaDao stays null.
     */
    public RepoLineaAveria(DatabaseHelper helper)
    {
        try
        {
            this.lineaAveriaDao = helper.getLineaAveriaDao();
        }
        catch (SQLException ex)
        {
            Log.e(TAG, ex);
        }
    }

    /**
     * refresh reloads the row just inserted, so values the database assigned reach the passed
     * object; the result is create's row count, or 0 on failure.
     */
    public int create(LineaAveria Aviso)
    {
        try {
            int result =  this.lineaAveriaDao.create(Aviso);
            this.lineaAveriaDao.refresh(Aviso);
            return result;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public int update(LineaAveria Aviso)
    {
        try {
            CreateOrUpdateStatus status = this.lineaAveriaDao.createOrUpdate(Aviso);
            return status.getNumLinesChanged();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * Saves each line on its own with no transaction; a failed line is logged inside
     * update(LineaAveria) and the loop moves on.
     */
    public void update(List<LineaAveria> lineas)
    {

        if (lineas == null) return;

        for (LineaAveria linea: lineas)
        {
            this.update(linea);
        }
    }

    public int delete(LineaAveria linea)
    {
        try {
            return this.lineaAveriaDao.delete(linea);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * Returns the number of rows removed; 0 means either no match or a failed delete.
     */
    public int deleteByIdAviso(int idAviso)
    {
        try {
            DeleteBuilder<LineaAveria, String> deleteBuilder = this.lineaAveriaDao.deleteBuilder();
            deleteBuilder.where().eq("aviso_id", idAviso);
            return this.lineaAveriaDao.delete(deleteBuilder.prepare());
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * id must not be null, since only SQLException is caught.
     */
    public LineaAveria getById(Integer id)
    {
        try {
            return this.lineaAveriaDao.queryForId(id.toString());
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Filters on aviso_id, the column deleteByIdAviso uses; the id is bound as a String here and
     * as an int there.
     */
    public List<LineaAveria> getByIdLineaAviso(int idAviso)
    {
        try {
            QueryBuilder<LineaAveria, String> builder = this.lineaAveriaDao.queryBuilder();
            builder.where().eq("aviso_id", String.valueOf(idAviso));
            PreparedQuery<LineaAveria> preparedQuery = builder.prepare();

            return this.lineaAveriaDao.query(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }
}
