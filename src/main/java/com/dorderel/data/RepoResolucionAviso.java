/*
 * Wraps an ORMLite DAO for ResolucionAviso rows, keyed by String, and offers create, upsert,
 * delete and lookup operations on them. The constructor fetches the DAO from the DatabaseHelper,
 * and all the data methods reach the database through that one field. Each method catches
 * SQLException, hands it to Log.e and returns a neutral value: 0 for counts and null for single
 * rows or lists. Lookups build a QueryBuilder with an equality filter on one or two columns,
 * prepare it and run it with queryForFirst or query.
 */
package com.dorderel.data;

import com.dorderel.models.ResolucionAviso;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoResolucionAviso {

    private static final String TAG = "RepoMotivoParadoConflictivo";

    /**
     * Set once by the constructor. If getDao throws, it stays null, and later calls then fail with
     * a NullPointerException that none of the SQLException catch blocks handle.
     */
    Dao<ResolucionAviso, String> resolucionAvisoDao;

    public RepoResolucionAviso(DatabaseHelper dbHelper){

        try {
            resolucionAvisoDao=dbHelper.getDao(ResolucionAviso.class);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }


    /**
     * Plain insert. It returns the DAO's changed-row count, or 0 when the insert throws.
     */
    public int create(ResolucionAviso resolucionAviso) {
        try {
            return resolucionAvisoDao.create(resolucionAviso);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return 0;
    }

    /**
     * createOrUpdate inserts when no row with the same id exists and updates it otherwise, so
     * callers can use this one method for both new and existing objects.
     */
    public int update(ResolucionAviso resolucionAviso){
        try {
            CreateOrUpdateStatus status = resolucionAvisoDao.createOrUpdate(resolucionAviso);
            return status.getNumLinesChanged();

        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return 0;
    }

    /**
     * Upserts each element through update and returns the collection size, not the sum of changed
     * lines. A failing element still counts, so three elements with one SQLException give 3. A
     * null collection gives 0.
     */
    public int updateResolucionAviso(Collection<ResolucionAviso> resolucionAviso){
        if(resolucionAviso==null) return 0;
        for (ResolucionAviso resAviso : resolucionAviso){
            update(resAviso);
        }
        return resolucionAviso.size();
    }

    public int delete(ResolucionAviso resolucionAviso){
        try {
            return resolucionAvisoDao.delete(resolucionAviso);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return 0;
    }


    /**
     * A DeleteBuilder with no where clause prepares a DELETE over the whole table.
     */
    public void deleteAllResolucionAviso(){
        try {
            DeleteBuilder<ResolucionAviso, String> deleteBuilder = resolucionAvisoDao.deleteBuilder();
            PreparedDelete<ResolucionAviso> deleteResolución = deleteBuilder.prepare();

            resolucionAvisoDao.delete(deleteResolución);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }


    /**
     * Matches the codigo column exactly. If several rows share the code, queryForFirst returns
     * just one of them, and no ordering is applied to decide which.
     */
    public ResolucionAviso getResolucionAvisoByCodigo(String codigo) {
        try {
            QueryBuilder<ResolucionAviso, String> qbResAviso = resolucionAvisoDao.queryBuilder();

            Where<ResolucionAviso, String> where = qbResAviso.where();

            where.eq("codigo", codigo);

            PreparedQuery prepare = qbResAviso.prepare();

            return resolucionAvisoDao.queryForFirst(prepare);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Same as the single-code lookup, but the tipo column must also match, so rows sharing a code
     * can be told apart by type.
     */
    public ResolucionAviso getResolucionAvisoByCodigo2(String codigo, String tipo) {
        try {
            QueryBuilder<ResolucionAviso, String> qbResAviso = resolucionAvisoDao.queryBuilder();

            Where<ResolucionAviso, String> where = qbResAviso.where();

            where.eq("codigo", codigo).and().eq("tipo", tipo);

            PreparedQuery prepare = qbResAviso.prepare();

            return resolucionAvisoDao.queryForFirst(prepare);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }


    /**
     * Exact match on descripcion, and only the first matching row is returned.
     */
    public ResolucionAviso getResolucionAvisoByDescripcion(String descripcion) {
        try {
            QueryBuilder<ResolucionAviso, String> qbResAviso = resolucionAvisoDao.queryBuilder();

            Where<ResolucionAviso, String> where = qbResAviso.where();

            where.eq("descripcion", descripcion);

            PreparedQuery prepare = qbResAviso.prepare();

            return resolucionAvisoDao.queryForFirst(prepare);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns null both when no row matches and when the lookup throws, since the lookup yields
     * null in both cases; getDescripcion2 below behaves the same way.
     */
    public String getDescripcion(String codigo){
        ResolucionAviso resolucionAviso = getResolucionAvisoByCodigo(codigo);
        return resolucionAviso!=null?resolucionAviso.getDescripcion(): null;
    }
    public String getDescripcion2(String codigo, String tipo){
        ResolucionAviso resolucionAviso = getResolucionAvisoByCodigo2(codigo, tipo);
        return resolucionAviso!=null?resolucionAviso.getDescripcion(): null;
    }

    /**
     * Unfiltered query over the whole table. Null rather than an empty list signals a database
     * error.
     */
    public List<ResolucionAviso> getAllResolucionAviso(){
        try {
            QueryBuilder<ResolucionAviso, String> qbResAviso = resolucionAvisoDao.queryBuilder();
            PreparedQuery preparedQuery = qbResAviso.prepare();
            return resolucionAvisoDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }



    /**
     * Equality filter on tipo. No match gives an empty list, while a database error gives null.
     */
    public List<ResolucionAviso> getByTipo(String tipo) {
        try {
            QueryBuilder<ResolucionAviso, String> qbResAviso = resolucionAvisoDao.queryBuilder();

            Where<ResolucionAviso, String> where = qbResAviso.where();

            where.eq("tipo", tipo);

            PreparedQuery prepare = qbResAviso.prepare();

            return resolucionAvisoDao.query(prepare);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Same pattern as getByTipo, but on the procedencia column.
     */
    public List<ResolucionAviso> getByProcenceia(String procedencia) {
        try {
            QueryBuilder<ResolucionAviso, String> qbResAviso = resolucionAvisoDao.queryBuilder();

            Where<ResolucionAviso, String> where = qbResAviso.where();

            where.eq("procedencia", procedencia);

            PreparedQuery prepare = qbResAviso.prepare();

            return resolucionAvisoDao.query(prepare);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }
}
