/*
 * Stores technical data for several kinds of devices, one ORMLite entity per kind, each row found
 * by its String primary key, which callers pass as the device code. For each kind the same
 * operations repeat: insert, single and bulk upsert, delete by object, delete by code, delete all,
 * read all, and list the rows whose pendienteTraspaso flag is true. The APA, CT, BT, PTA and Teams
 * methods use DAOs fetched once in the constructor. The Asgonza methods fetch their DAO from
 * DatabaseHelper.getInstance(null) on every call, and Lazaro methods are split between both ways.
 * SQL errors are logged and turned into 0, null or a silent return.
 */
package com.dorderel.data;

import com.dorderel.models.AparatoTecAPA;
import com.dorderel.models.AparatoTecAsgonza;
import com.dorderel.models.AparatoTecBT;
import com.dorderel.models.AparatoTecCT;
import com.dorderel.models.AparatoTecLazaro;
import com.dorderel.models.AparatoTecPTA;
import com.dorderel.models.AparatoTecTeams;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoDatosTecnicos {

    private static final String TAG = "RepoAparatos";

    /**
     * Each DAO is keyed by the String id used as the device code. These fields are written only by
     * the constructor.
     */
    Dao<AparatoTecAPA, String> apaDao;
    Dao<AparatoTecCT, String> ctDao;
    Dao<AparatoTecBT, String> btDao;
    Dao<AparatoTecPTA, String> ptaDao;
    Dao<AparatoTecLazaro, String> lazaroDao;
    Dao<AparatoTecTeams, String> teamsDao;

    /**
     * Uses the helper's typed DAO getters. If one throws, the exception is logged, and that field
     * and every field assigned after it stay null.
     */
    public RepoDatosTecnicos(DatabaseHelper databaseHelper) {
        try {
            apaDao = databaseHelper.getAparatoTecAPADao();
            ctDao = databaseHelper.getAparatoTecCTDao();
            btDao = databaseHelper.getAparatoTecBTDao();
            ptaDao = databaseHelper.getAparatoTecPTADao();
            lazaroDao = databaseHelper.getAparatoTecLazaroDao();
            teamsDao = databaseHelper.getAparatoTecTeamsDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    // CRUD AparatoTecAPA
    // ===================================
    public int create(AparatoTecAPA data) {
        // No refresh follows the insert, so values set by the database are not copied back into
        // data. The result is ORMLite's inserted-row count, or 0 on error.
        try {
            return apaDao.create(data);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Upsert by primary key: it inserts a new row or updates the existing one and returns the
     * lines changed, or 0 on error.
     */
    public int update(AparatoTecAPA data) {
        try {
            return apaDao.createOrUpdate(data).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * A null collection yields 0. Each item goes through update, which logs and absorbs its own
     * failure, so the loop never stops early. For example, three items with one failing store two
     * rows and still return 3.
     */
    public int update(Collection<AparatoTecAPA> data) {
        if (data == null) {
            return 0;
        }

        for (AparatoTecAPA item : data) {
            update(item);
        }
        return data.size();
    }

    /**
     * A DeleteBuilder with no where clause removes every APA row. The deleted count is discarded,
     * and errors are only logged.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<AparatoTecAPA, String> queryBuilder = apaDao.deleteBuilder();
            apaDao.delete(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int delete(AparatoTecAPA data) {
        try {
            return apaDao.delete(data);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Loads the row by code, then deletes the loaded object. Returns 0 when the code is null, not
     * found, or the lookup throws.
     */
    public int deleteByCodigoAparato(String codigoAparato) {
        AparatoTecAPA aPA = getByCodigoAparato(codigoAparato);
        if (aPA != null) return delete(aPA);
        return 0;
    }

    /**
     * A null code returns null without touching the database. Otherwise the code is used directly
     * as the primary key.
     */
    public AparatoTecAPA getByCodigoAparato(String param) {
        try {
            return param == null ? null : apaDao.queryForId(param);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<AparatoTecAPA> getAll() {
        try {
            return apaDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Lists the rows whose pendienteTraspaso column equals true: an empty list when none match,
     * and null on error.
     */
    public List<AparatoTecAPA> getAllSendingPending() {
        try {
            QueryBuilder<AparatoTecAPA, String> queryBuilder = apaDao.queryBuilder();
            queryBuilder.where().eq("pendienteTraspaso", true);
            PreparedQuery<AparatoTecAPA> preparedQuery = queryBuilder.prepare();
            return apaDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    // CRUD AparatoTecCT
    // ===================================
    public int create(AparatoTecCT data) {
        try {
            return ctDao.create(data);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int update(AparatoTecCT data) {
        try {
            return ctDao.createOrUpdate(data).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Same contract as the APA bulk upsert, including the null check returning 0 and the
     * size-based result that ignores individual failures.
     */
    public int updateCT(Collection<AparatoTecCT> data) {
        if (data == null) {
            return 0;
        }

        for (AparatoTecCT item : data) {
            update(item);
        }

        return data.size();
    }

    /**
     * Clears the CT table without a filter, discards the count, and only logs errors.
     */
    public void deleteAllCT() {
        try {
            DeleteBuilder<AparatoTecCT, String> queryBuilder = ctDao.deleteBuilder();
            ctDao.delete(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int delete(AparatoTecCT data) {
        try {
            return ctDao.delete(data);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Returns 0 for a null or unknown code. Otherwise it returns the count from
     * delete(AparatoTecCT).
     */
    public int deleteCTByCodigoAparato(String codigoAparato) {
        AparatoTecCT cT = getCTByCodigoAparato(codigoAparato);
        if (cT != null) return delete(cT);
        return 0;
    }

    public AparatoTecCT getCTByCodigoAparato(String param) {
        try {
            return param == null ? null : ctDao.queryForId(param);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<AparatoTecCT> getAllCT() {
        try {
            return ctDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Rows still flagged pendienteTraspaso = true for CT. Returns null, not an empty list, when
     * the query throws.
     */
    public List<AparatoTecCT> getAllCTSendingPending() {
        try {
            QueryBuilder<AparatoTecCT, String> queryBuilder = ctDao.queryBuilder();
            queryBuilder.where().eq("pendienteTraspaso", true);
            PreparedQuery<AparatoTecCT> preparedQuery = queryBuilder.prepare();
            return ctDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    // CRUD AparatoTecBT
    // ===================================
    public int create(AparatoTecBT data) {
        try {
            return btDao.create(data);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int update(AparatoTecBT data) {
        try {
            return btDao.createOrUpdate(data).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Bulk upsert for BT. The result is data.size() whether or not each item was stored.
     */
    public int updateBT(Collection<AparatoTecBT> data) {
        if (data == null) {
            return 0;
        }

        for (AparatoTecBT item : data) {
            update(item);
        }
        return data.size();
    }

    /**
     * Clears every BT row. Nothing is returned, so a caller cannot tell how many rows were
     * removed.
     */
    public void deleteAllBT() {
        try {
            DeleteBuilder<AparatoTecBT, String> queryBuilder = btDao.deleteBuilder();
            btDao.delete(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int delete(AparatoTecBT data) {
        try {
            return btDao.delete(data);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Deletes through the lazaroDao field, whereas update(AparatoTecLazaro) and the Lazaro pending
     * query fetch their DAO from the singleton helper on each call.
     */
    public int delete(AparatoTecLazaro data) {
        try {
            return lazaroDao.delete(data);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int deleteBTByCodigoAparato(String codigoAparato) {
        AparatoTecBT b = getBTByCodigoAparato(codigoAparato);
        if (b != null) return delete(b);
        return 0;
    }

    /**
     * Goes through getLazaroByCodigoAparato, the field-based lookup; getByCodigoAparatoLazaro
     * performs the same kind of lookup through the helper instead.
     */
    public int deleteLazaroByCodigoAparato(String codigoAparato) {
        AparatoTecLazaro b = getLazaroByCodigoAparato(codigoAparato);
        if (b != null) return delete(b);
        return 0;
    }

    public AparatoTecBT getBTByCodigoAparato(String param) {
        try {
            return param == null ? null : btDao.queryForId(param);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * A null code short-circuits to null. Otherwise it is a primary-key lookup on the lazaroDao
     * field.
     */
    public AparatoTecLazaro getLazaroByCodigoAparato(String param) {
        try {
            return param == null ? null : lazaroDao.queryForId(param);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<AparatoTecBT> getAllBT() {
        try {
            return btDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Pending BT rows are those with pendienteTraspaso = true. Returns null on error.
     */
    public List<AparatoTecBT> getAllBTSendingPending() {
        try {
            QueryBuilder<AparatoTecBT, String> queryBuilder = btDao.queryBuilder();
            queryBuilder.where().eq("pendienteTraspaso", true);
            PreparedQuery<AparatoTecBT> preparedQuery = queryBuilder.prepare();
            return btDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    // CRUD AparatoTecPTA
    // ===================================
    public int create(AparatoTecPTA data) {
        try {
            return ptaDao.create(data);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int update(AparatoTecPTA data) {
        try {
            return ptaDao.createOrUpdate(data).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Bulk upsert for PTA, with the same null handling and size-based result as the other kinds.
     */
    public int updatePTA(Collection<AparatoTecPTA> data) {
        if (data == null) {
            return 0;
        }

        for (AparatoTecPTA item : data) {
            update(item);
        }
        return data.size();
    }

    /**
     * Unfiltered delete of all PTA rows. Errors are logged and swallowed.
     */
    public void deleteAllPTA() {
        try {
            DeleteBuilder<AparatoTecPTA, String> queryBuilder = ptaDao.deleteBuilder();
            ptaDao.delete(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int delete(AparatoTecPTA data) {
        try {
            return ptaDao.delete(data);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Returns 0 when the code is null or has no row. Otherwise it deletes the loaded PTA object.
     */
    public int deletePTAByCodigoAparato(String codigoAparato) {
        AparatoTecPTA b = getPTAByCodigoAparato(codigoAparato);
        if (b != null) return delete(b);
        return 0;
    }

    public AparatoTecPTA getPTAByCodigoAparato(String param) {
        try {
            return param == null ? null : ptaDao.queryForId(param);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<AparatoTecPTA> getAllPTA() {
        try {
            return ptaDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * PTA rows awaiting transfer by the pendienteTraspaso flag. Returns null on error.
     */
    public List<AparatoTecPTA> getAllPTASendingPending() {
        try {
            QueryBuilder<AparatoTecPTA, String> queryBuilder = ptaDao.queryBuilder();
            queryBuilder.where().eq("pendienteTraspaso", true);
            PreparedQuery<AparatoTecPTA> preparedQuery = queryBuilder.prepare();
            return ptaDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    // CRUD AparatoTecTeams
    // ===================================
    public int create(AparatoTecTeams data) {
        try {
            return teamsDao.create(data);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int update(AparatoTecTeams data) {
        try {
            return teamsDao.createOrUpdate(data).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Bulk upsert for Teams. A null collection returns 0, and otherwise the result is the
     * collection size.
     */
    public int updateTT(Collection<AparatoTecTeams> data) {
        if (data == null) {
            return 0;
        }

        for (AparatoTecTeams item : data) {
            update(item);
        }

        return data.size();
    }

    /**
     * Removes every Teams row through an unfiltered DeleteBuilder.
     */
    public void deleteAllTT() {
        try {
            DeleteBuilder<AparatoTecTeams, String> queryBuilder = teamsDao.deleteBuilder();
            teamsDao.delete(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int delete(AparatoTecTeams data) {
        try {
            return teamsDao.delete(data);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Same two-step lookup-then-delete as the other kinds. Returns 0 when nothing is found.
     */
    public int deleteByCodigoAparatoTT(String codigoAparato) {
        AparatoTecTeams aPA = getByCodigoAparatoTT(codigoAparato);
        if (aPA != null) return delete(aPA);
        return 0;
    }

    public AparatoTecTeams getByCodigoAparatoTT(String param) {
        try {
            return param == null ? null : teamsDao.queryForId(param);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<AparatoTecTeams> getAllTT() {
        try {
            return teamsDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Teams rows with pendienteTraspaso = true, or null when the query throws.
     */
    public List<AparatoTecTeams> getAllSendingPendingTT() {
        try {
            QueryBuilder<AparatoTecTeams, String> queryBuilder = teamsDao.queryBuilder();
            queryBuilder.where().eq("pendienteTraspaso", true);
            PreparedQuery<AparatoTecTeams> preparedQuery = queryBuilder.prepare();
            return teamsDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * The Asgonza DAO is fetched from DatabaseHelper.getInstance(null) on every call instead of
     * being kept in a field. The delete has no where clause, so it clears all Asgonza rows.
     */
    public void deleteAllAsgonza() {
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(null);
            Dao<AparatoTecAsgonza, String> aparatoTecAsgonzaDao = databaseHelper.getDao(AparatoTecAsgonza.class);
            DeleteBuilder<AparatoTecAsgonza, String> queryBuilder = aparatoTecAsgonzaDao.deleteBuilder();
            aparatoTecAsgonzaDao.delete(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Fetches a Lazaro DAO through getDao on the singleton helper rather than using the lazaroDao
     * field, then deletes every row without a filter.
     */
    public void deleteAllLazaro() {
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(null);
            Dao<AparatoTecLazaro, String> aparatoTecLazaroDao = databaseHelper.getDao(AparatoTecLazaro.class);
            DeleteBuilder<AparatoTecLazaro, String> queryBuilder = aparatoTecLazaroDao.deleteBuilder();
            aparatoTecLazaroDao.delete(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Upserts one Asgonza row by primary key through a freshly fetched DAO. Returns the lines
     * changed, or 0 on error.
     */
    public int update(AparatoTecAsgonza data) {
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(null);
            Dao<AparatoTecAsgonza, String> aparatoTecAsgonzaDao = databaseHelper.getDao(AparatoTecAsgonza.class);
            return aparatoTecAsgonzaDao.createOrUpdate(data).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Upserts through a DAO fetched from the helper, not through the lazaroDao field used by
     * delete(AparatoTecLazaro).
     */
    public int update(AparatoTecLazaro data) {
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(null);
            Dao<AparatoTecLazaro, String> aparatoTecLazaroDao = databaseHelper.getDao(AparatoTecLazaro.class);
            return aparatoTecLazaroDao.createOrUpdate(data).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Lists Asgonza rows with pendienteTraspaso = true through a DAO fetched on each call. Returns
     * null on error.
     */
    public List<AparatoTecAsgonza> getAllSendingPendingAsgonza() {
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(null);
            Dao<AparatoTecAsgonza, String> aparatoTecAsgonzaDao = databaseHelper.getDao(AparatoTecAsgonza.class);
            QueryBuilder<AparatoTecAsgonza, String> queryBuilder = aparatoTecAsgonzaDao.queryBuilder();
            queryBuilder.where().eq("pendienteTraspaso", true);
            PreparedQuery<AparatoTecAsgonza> preparedQuery = queryBuilder.prepare();
            return aparatoTecAsgonzaDao.query(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Lazaro rows awaiting transfer, read through a freshly fetched DAO. Returns null when the
     * query throws.
     */
    public List<AparatoTecLazaro> getAllSendingPendingLazaro() {
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(null);
            Dao<AparatoTecLazaro, String> aparatoTecLazaroDao = databaseHelper.getDao(AparatoTecLazaro.class);
            QueryBuilder<AparatoTecLazaro, String> queryBuilder = aparatoTecLazaroDao.queryBuilder();
            queryBuilder.where().eq("pendienteTraspaso", true);
            PreparedQuery<AparatoTecLazaro> preparedQuery = queryBuilder.prepare();
            return aparatoTecLazaroDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * The null check comes before the helper is touched, so a null code triggers neither
     * getInstance nor a DAO lookup.
     */
    public AparatoTecAsgonza getByCodigoAparatoAsgonza(String param) {
        if (param == null) {
            return null;
        }
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(null);
            Dao<AparatoTecAsgonza, String> aparatoTecAsgonzaDao = databaseHelper.getDao(AparatoTecAsgonza.class);
            return aparatoTecAsgonzaDao.queryForId(param);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Same primary-key lookup as getLazaroByCodigoAparato, but the DAO comes from the helper
     * instead of the field.
     */
    public AparatoTecLazaro getByCodigoAparatoLazaro(String param) {
        if (param == null) {
            return null;
        }
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(null);
            Dao<AparatoTecLazaro, String> aparatoTecLazaroDao = databaseHelper.getDao(AparatoTecLazaro.class);
            return aparatoTecLazaroDao.queryForId(param);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }
}
