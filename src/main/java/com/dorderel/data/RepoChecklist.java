/*
 * Stores and reads Checklist and ChecklistParte rows through two ORMLite DAOs fetched together in
 * the constructor. Checklist rows are selected by their engrase_id or lineaOT_id column, and
 * ChecklistParte rows by parteId. Every method logs and swallows SQLException, then returns 0,
 * null or nothing.
 */
package com.dorderel.data;

import com.dorderel.models.Checklist;
import com.dorderel.models.ChecklistParte;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Checklist answers of engrase lines (engrase_id), OT lines (lineaOT_id) and partes
 * (ChecklistParte.parteId).
 */
public class RepoChecklist {
    private static final String TAG = "RepoChecklist";
    Dao<Checklist, String> dao;
    Dao<ChecklistParte, String> parteDao;

    /**
     * Both DAOs are fetched inside one try block. If getChecklistDao throws, the parteDao lookup
     * is never attempted and both fields stay null.
     */
    public RepoChecklist(DatabaseHelper helper) {
        try {
            dao = helper.getChecklistDao();
            parteDao = helper.getDao(ChecklistParte.class);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Saves items one by one with createOrUpdate, in list order; a null list is ignored. An
     * exception ends the loop, so items before the failing one stay saved and the rest are
     * skipped.
     */
    public void update(List<Checklist> list) {
        if (list == null)
            return;
        try {
            for (Checklist item : list)
                dao.createOrUpdate(item);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Same save loop for report checklist rows, with the same behaviour on null lists and partial
     * failure.
     */
    public void updatePartes(List<ChecklistParte> list) {
        if (list == null)
            return;
        try {
            for (ChecklistParte item : list)
                parteDao.createOrUpdate(item);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Deletes every checklist row whose engrase_id equals the given line id. Returns the number of
     * rows removed, or 0 on error.
     */
    public int deleteByIdEngrase(int idLineaEngrase) {
        try {
            DeleteBuilder<Checklist, String> builder = dao.deleteBuilder();
            builder.where().eq("engrase_id", idLineaEngrase);
            return builder.delete();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * queryForEq returns an empty list when no rows match. Null comes back only when the query
     * fails.
     */
    public List<Checklist> getByIdLineaEngrase(int idLineaEngrase) {
        try {
            return dao.queryForEq("engrase_id", idLineaEngrase);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Same lookup, but on the lineaOT_id column that ORMLite derives from the foreign lineaOT
     * field.
     */
    public List<Checklist> getByIdLineaOt(int idLineaOT) {
        try {
            return dao.queryForEq("lineaOT_id", idLineaOT);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * parteId is a plain integer column, not a foreign key, so the id is matched directly.
     */
    public List<ChecklistParte> getByIdParte(int idParte) {
        try {
            return parteDao.queryForEq("parteId", idParte);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }
}
