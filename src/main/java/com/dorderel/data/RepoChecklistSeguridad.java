/*
 * Stores and reads safety checklist lines through an ORMLite DAO. Each line belongs to one of
 * three owners: a grease line (engrase_id column), a notice (aviso_id) or a part (parteId). For
 * each owner there is a lookup and a bulk delete. RepoChecklistDefSeguridad's fill methods call
 * these lookups through DataContext and seed new lines when a lookup returns an empty list. SQL
 * errors are logged and replaced by 0 or null.
 */
package com.dorderel.data;

import com.dorderel.models.ChecklistSeguridad;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class RepoChecklistSeguridad {
    private static final String TAG = "RepoChecklistSeguridad";
    Dao<ChecklistSeguridad, String> checklistDao;

    public RepoChecklistSeguridad(DatabaseHelper helper) {
        try {
            checklistDao = helper.getChecklistSeguridadDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(ChecklistSeguridad item) {
        try {
            int result = checklistDao.create(item);

            // refresh copies the stored row back into the item, so values assigned by the database
            // are visible to the caller.
            checklistDao.refresh(item);

            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int update(ChecklistSeguridad item) {
        try {
            // Inserts when the id is not yet stored and updates otherwise; returns the rows
            // changed, or 0 on error.
            Dao.CreateOrUpdateStatus status = checklistDao.createOrUpdate(item);
            return status.getNumLinesChanged();

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Items are saved one by one with no transaction, so a failure partway through leaves the
     * earlier items saved.
     */
    public void update(List<ChecklistSeguridad> list) {
        if (list == null)
            return;

        for (ChecklistSeguridad item : list)
            update(item);
    }

    public int delete(ChecklistSeguridad item) {
        try {
            return checklistDao.delete(item);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Deletes every line attached to the grease line and returns the count, or 0 on error.
     */
    public int deleteByIdEngrase(int idEngrase) {
        try {
            DeleteBuilder<ChecklistSeguridad, String> builder = checklistDao.deleteBuilder();
            builder.where().eq("engrase_id", idEngrase);

            return checklistDao.delete(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int deleteByIdAviso(int idAviso) {
        try {
            DeleteBuilder<ChecklistSeguridad, String> builder = checklistDao.deleteBuilder();
            builder.where().eq("aviso_id", idAviso);

            return checklistDao.delete(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * parteId holds a plain id, which RepoChecklistDefSeguridad.fill(Aparato, Parte) sets directly
     * rather than through an object reference.
     */
    public int deleteByIdParte(int idParte) {
        try {
            DeleteBuilder<ChecklistSeguridad, String> builder = checklistDao.deleteBuilder();
            builder.where().eq("parteId", idParte);

            return checklistDao.delete(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * id must not be null, because toString would throw outside the SQLException handler.
     */
    public ChecklistSeguridad getById(Integer id) {
        try {
            return checklistDao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * The id is compared as a String. The result is an empty list when the grease line has no
     * rows, and null only when the query throws.
     */
    public List<ChecklistSeguridad> getByIdLineaEngrase(int idEngrase) {
        try {
            QueryBuilder<ChecklistSeguridad, String> builder = checklistDao.queryBuilder();

            Where<ChecklistSeguridad, String> where = builder.where();
            where.eq("engrase_id", String.valueOf(idEngrase));

            PreparedQuery<ChecklistSeguridad> query = builder.prepare();

            return checklistDao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<ChecklistSeguridad> getByIdLineaAviso(int idAviso) {
        try {
            QueryBuilder<ChecklistSeguridad, String> builder = checklistDao.queryBuilder();

            Where<ChecklistSeguridad, String> where = builder.where();
            where.eq("aviso_id", String.valueOf(idAviso));

            PreparedQuery<ChecklistSeguridad> query = builder.prepare();

            return checklistDao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<ChecklistSeguridad> getByIdParte(int idParte) {
        try {
            QueryBuilder<ChecklistSeguridad, String> builder = checklistDao.queryBuilder();

            Where<ChecklistSeguridad, String> where = builder.where();
            where.eq("parteId", String.valueOf(idParte));

            PreparedQuery<ChecklistSeguridad> query = builder.prepare();

            return checklistDao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }
}
