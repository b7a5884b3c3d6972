/*
 * Persists questionnaire templates, their lines, and per-record answer lines through three ORMLite
 * DAOs obtained once from the DatabaseHelper. Each data method catches SQLException, logs it, and
 * returns 0, -1 or null instead of throwing, so callers see a failure only through that value. The
 * central flow is fill. It first looks for answer lines already stored for a record. Only when
 * that lookup returns an empty list does it build fresh, unsaved lines by copying the lines of the
 * given or currently active questionnaire. Saving the built lines is left to the caller, for
 * example through updateLineasParte.
 */
package com.dorderel.data;

import com.dorderel.models.Cuestionario;
import com.dorderel.models.LineaCuestionario;
import com.dorderel.models.LineaCuestionarioParte;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class RepoCuestionario {

    private static final String TAG = "RepoCuestionario";

    private Dao<Cuestionario, String> dao;
    private Dao<LineaCuestionario, String> daoLinea;
    private Dao<LineaCuestionarioParte, String> daoParte;


    /**
     * If a getDao call throws, the error is only logged, and that DAO and the ones assigned after
     * it stay null.
     */
    public RepoCuestionario(DatabaseHelper databaseHelper) {
        try {
            this.dao = databaseHelper.getDao(Cuestionario.class);
            this.daoLinea = databaseHelper.getDao(LineaCuestionario.class);
            this.daoParte = databaseHelper.getDao(LineaCuestionarioParte.class);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    // CRUD Cuestionario

    public int create(Cuestionario data) {
        // refresh reloads the inserted row into the same object, so values set by the database,
        // such as generated ids or defaults, become visible to the caller. The result is the row
        // count from create, or 0 when it throws.
        try {
            int createResult = dao.create(data);
            dao.refresh(data);
            return createResult;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * createOrUpdate inserts when no row with the object's id exists and updates that row
     * otherwise. It returns the lines-changed count, or 0 on error.
     */
    public int update(Cuestionario data) {
        try {
            return dao.createOrUpdate(data).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int delete(Cuestionario data) {
        try {
            return dao.delete(data);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Questionnaire lines are removed before the questionnaires. A failure there is logged inside
     * deleteAllLines and does not stop the second delete. The result counts only the removed
     * Cuestionario rows.
     */
    public int deleteAll(){
        try {
            deleteAllLines();
            return dao.executeRaw("DELETE FROM Cuestionario");
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public List<Cuestionario> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }


    // CRUD LineaCuestionario

    public int create(LineaCuestionario data) {
        try {
            int createResult = daoLinea.create(data);
            daoLinea.refresh(data);
            return createResult;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int update(LineaCuestionario data) {
        try {
            return daoLinea.createOrUpdate(data).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Items are upserted in order, and the result is the number of items given, not the rows
     * changed. An SQLException stops the loop at the failing item, keeps the earlier items saved,
     * and yields -1.
     */
    public int update(List<LineaCuestionario> data) {
        try {
            for (LineaCuestionario item : data) {
                daoLinea.createOrUpdate(item).getNumLinesChanged();
            }
            return data.size();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return -1;
    }

    public int delete(LineaCuestionario data) {
        try {
            return daoLinea.delete(data);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int deleteAllLines(){
        try {
            return daoLinea.executeRaw("DELETE FROM LineaCuestionario");
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Returns the lines whose cuestionarioId equals the id: an empty list when none match, and
     * null when the query throws.
     */
    public List<LineaCuestionario> getLineas(String cuestionarioId) {
        try {
            QueryBuilder<LineaCuestionario, String> queryBuilder = daoLinea.queryBuilder();
            queryBuilder.where()
                    .eq("cuestionarioId", String.valueOf(cuestionarioId));
            PreparedQuery<LineaCuestionario> preparedQuery = queryBuilder.prepare();
            return daoLinea.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Selects the questionnaire of this type and recipient whose validity contains SQLite's
     * date('now'): it started on or before today, and its end is missing or on or after today.
     * There is no ORDER BY, so if several rows qualify, the first row the database returns wins.
     * Returns null when nothing matches or the query throws.
     */
    public String getActiveCuestionarioIdByTipo(String tipoCuestionarioId, String tipoDestinatario) {
        try {
            String sql = "SELECT id " +
                    "FROM cuestionario " +
                    " WHERE tipoCuestionarioId = ? " +
                    "AND tipoDestinatario = ? " +
                    " AND fechaInicio <= date('now') " +
                    " AND (fechaFin IS NULL OR fechaFin >= date('now')) ";
            // String.valueOf keeps null arguments as the text "null"
            GenericRawResults<String[]> results = dao.queryRaw(sql,
                    String.valueOf(tipoCuestionarioId), String.valueOf(tipoDestinatario));
            String[] firstResult = results.getFirstResult();
            if (firstResult != null) {
                return firstResult[0];
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * The lookup and the build use the same triple. tipoPeriodoFacturable is matched against the
     * tipoDestinatario column and later written into it, so built lines are found again here once
     * they are saved. When stored lines exist, they are returned as they are and tipoCuestionario
     * is ignored.
     */
    public List<LineaCuestionarioParte> fill(String tipoCuestionario, int idRel, String tipoParte, String tipoPeriodoFacturable) {
        List<LineaCuestionarioParte> result = getLinesParteByIdRel(idRel, tipoParte, tipoPeriodoFacturable);
        if (result.size() == 0) {
            fillByTipo(tipoCuestionario, idRel, tipoParte, tipoPeriodoFacturable, result);
        }
        return result;
    }

    /**
     * An empty tipoCuestionario is replaced by the active questionnaire, using tipoParte as the
     * type and tipoPeriodoFacturable as the recipient. If that also yields nothing, result stays
     * as it was. Otherwise one new, unsaved answer line is added per template line, bound to
     * idRel, with lineaId pointing back to its source line.
     */
    private void fillByTipo(String tipoCuestionario, int idRel, String tipoParte, String tipoPeriodoFacturable, List<LineaCuestionarioParte> result) {
        if (StringUtils.isEmpty(tipoCuestionario)) {
          tipoCuestionario=   getActiveCuestionarioIdByTipo(tipoParte, tipoPeriodoFacturable);
        }
        if (StringUtils.isEmpty(tipoCuestionario)){
            return;
        }

        List<LineaCuestionario> tabla = getLineas(tipoCuestionario);
        for (LineaCuestionario fila : tabla) {
            LineaCuestionarioParte lineaParte = new LineaCuestionarioParte();
            lineaParte.setIdRel(idRel);
            lineaParte.setTipoParte(tipoParte);
            lineaParte.setTipoDestinatario(tipoPeriodoFacturable);
            lineaParte.setCuestionarioId(tipoCuestionario);
            lineaParte.setLineaId(fila.getId());
            lineaParte.setVariableId(fila.getVariableId());
            lineaParte.setDescripcion(fila.getDescripcion());
            lineaParte.setTipo(fila.getTipo());
            lineaParte.setLongitud(fila.getLongitud());
            lineaParte.setValores(fila.getValores());
            lineaParte.setObligatorio(fila.isObligatorio());
            lineaParte.setVarRelId(fila.getVarRelId());
            result.add(lineaParte);
        }
    }

    // CRUD LineaCuestionarioParte

    public int create(LineaCuestionarioParte data) {
        try {
            int createResult = daoParte.create(data);
            daoParte.refresh(data);
            return createResult;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int update(LineaCuestionarioParte data) {
        try {
            return daoParte.createOrUpdate(data).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * A null list is ignored. Each line is upserted on its own, so a failing item is logged and
     * the rest are still saved.
     */
    public void updateLineasParte(List<LineaCuestionarioParte> data) {
        if (data == null) {
            return;
        }
        for (LineaCuestionarioParte item : data) {
            update(item);
        }
    }

    public int delete(LineaCuestionarioParte data) {
        try {
            return daoParte.delete(data);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public List<LineaCuestionarioParte> getLinesParteByIdRel(int idRel, String tipoParte, String tipoDestinatario) {
        try {
            QueryBuilder<LineaCuestionarioParte, String> queryBuilder = daoParte.queryBuilder();
            queryBuilder.where().eq("idRel", idRel)
                    .and()
                    .eq("tipoParte", tipoParte)
                    .and()
                    .eq("tipoDestinatario", tipoDestinatario);
            PreparedQuery<LineaCuestionarioParte> preparedQuery = queryBuilder.prepare();
            return daoParte.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Unlike getLinesParteByIdRel, the filter leaves out tipoDestinatario, so the lines of every
     * recipient for this record and tipoParte are removed. Returns the deleted row count, or 0 on
     * error.
     */
    public int deleteLineasParteByIdRel(int idRel, String tipoParte) {
        try {
            DeleteBuilder<LineaCuestionarioParte, String> queryBuilder = daoParte.deleteBuilder();
            queryBuilder.where()
                    .eq("idRel", idRel)
                    .and()
                    .eq("tipoParte", tipoParte);
            return daoParte.delete(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }
}
