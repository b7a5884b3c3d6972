/*
 * Persists Verifylist rows through one ORMLite Dao, with a lookup and a bulk delete keyed on
 * engrase_id. Each SQLException is logged and mapped to 0, null or no action.
 */
package com.dorderel.data;

import com.dorderel.models.Verifylist;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class RepoVerifylist {
    private static final String TAG = "RepoVerifylist";

    Dao<Verifylist, String> verifylistDao;

    public RepoVerifylist(DatabaseHelper databaseHelper) {
        try {
            this.verifylistDao = databaseHelper.getVerifylistDao();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * After the insert, refresh reloads the object from its stored row, so values the database
     * filled in become visible to the caller. The insert count is returned, or 0 if either step
     * throws, which includes the case where the insert succeeded but refresh failed.
     */
    public int create(Verifylist verifylist) {
        try {
            int result = verifylistDao.create(verifylist);
            verifylistDao.refresh(verifylist);

            return result;
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(Verifylist verifylist) {
        try {
            return verifylistDao.createOrUpdate(verifylist).getNumLinesChanged();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Upserts each element in turn and reports nothing back; a null list is ignored.
     */
    public void update(List<Verifylist> verifylistList) {
        if (verifylistList == null) return;
        for (Verifylist verifylist: verifylistList)
            update(verifylist);
    }

    public int delete(Verifylist verifylist) {
        try {
            return verifylistDao.delete(verifylist);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Deletes every row with the given engrase_id and returns how many were removed, or 0 on
     * error.
     */
    public int deleteByIdEngrase(int engrase_id) {
        try {
            DeleteBuilder<Verifylist, String> deleteBuilder = verifylistDao.deleteBuilder();
            deleteBuilder.where().eq("engrase_id", engrase_id);
            PreparedDelete<Verifylist> preparedDelete = deleteBuilder.prepare();

            return verifylistDao.delete(preparedDelete);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * id must be non-null: calling toString on null throws NullPointerException, which is not
     * caught here.
     */
    public Verifylist getById(Integer id) {
        try {
            return verifylistDao.queryForId(id.toString());
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Matches engrase_id against the text form of the id; an empty list means no rows matched,
     * while null means the query failed.
     */
    public List<Verifylist> getByIdLineaEngrase(int idEngrase) {
        try {
            QueryBuilder<Verifylist, String> qb = verifylistDao.queryBuilder();
            qb.where().eq("engrase_id", String.valueOf(idEngrase));
            PreparedQuery<Verifylist> pq = qb.prepare();

            return verifylistDao.query(pq);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }
}
