/*
 * Persists Mando headers and their LineaMando lines through two ORMLite DAOs; lines are linked by
 * the mandoId column and handled by getLineas, deleteLineas and the update(LineaMando) overload. A
 * Mando with no fechaEntrega counts as active, one with fechaEntrega but no fechaTraspaso as
 * pending to send, and numMando "ALTA" marks rows kept apart. updateEstado applies a
 * comma-separated status string by deleting the row, reassigning its operator or writing
 * fechaEntrega. Every SQLException is logged and turned into 0, null, false or no action.
 */
package com.dorderel.data;

import com.dorderel.models.LineaMando;
import com.dorderel.models.Mando;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class RepoMando {
    private static final String TAG = "RepoInspeccion";

    Dao<Mando, String> dao;
    Dao<LineaMando, String> lineasDao;

    /**
     * lineasDao comes from the generic getDao; if either lookup fails the error is only logged and
     * the unassigned fields stay null.
     */
    public RepoMando(DatabaseHelper helper) {
        try {
            this.dao = helper.getMandoDao();
            lineasDao = helper.getDao(LineaMando.class);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public int create(Mando mando) {
        try {
            int result = this.dao.create(mando);
            this.dao.refresh(mando);
            return result;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public int update(Mando mando) {
        try {
            CreateOrUpdateStatus status = this.dao.createOrUpdate(mando);
            return status.getNumLinesChanged();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * Example: "1,OP7,X" splits into ["1","OP7","X"]; if the mando's operator is not OP7 it is set
     * and saved through update, then fechaEntrega is written as X. "-1" deletes the row and
     * "0,OP7" only reassigns the operator. A null estado or mando does nothing.
     */
    public void updateEstado(Mando mando, String estado) {
        if (estado == null || mando == null) return;

        try {
            // Any prefix other than "-1" needs at least two parts, and "1" needs three; with
            // fewer, the missing operator or date is not applied.
            String partes[] = estado.split(",");
            String prefijo = partes[0];

            // Deletion ignores any further parts of the string.
            if (StringUtils.isEquals(prefijo, "-1")) {
                    this.delete(mando);

            } else {
                if (partes.length < 2) return;
                String operario = partes[1];
                // The row is saved only when the operator actually changes, so a repeated status
                // causes no write.
                if(!StringUtils.isEquals(operario, mando.getCodigoOperario()))
                {
                    mando.setCodigoOperario(operario);
                    this.update(mando);
                }

                String newQuery = "";

                if (StringUtils.isEquals(prefijo, "1") && partes.length > 2) {
                    // The raw update changes only the stored row; the fechaEntrega field of the
                    // passed mando object keeps its old value.
                    newQuery = "UPDATE mando SET fechaEntrega = ?";
                    newQuery += " WHERE id = " + String.valueOf(mando.getId());
                    this.dao.updateRaw(newQuery, partes[2]);
                }
            }

        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public Mando getById(Integer id) {
        try {
            return this.dao.queryForId(id.toString());
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Removes the operator's rows with no fechaEntrega and an idbinsa that is null or 0, binding
     * operarioId to the placeholder.
     */
    public void deleteAllActive(String operarioId) {
        try {
            this.dao.executeRaw("DELETE FROM mando WHERE codigoOperario = ? " +
                    " AND fechaEntrega is NULL AND (idbinsa IS NULL OR idbinsa = 0)", operarioId);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public Mando getByIdDorderel(int idDorderel) {
        try {
            QueryBuilder<Mando, String> builder = this.dao.queryBuilder();
            builder.where().eq("idDorderel", idDorderel);
            PreparedQuery<Mando> preparedQuery = builder.prepare();
            return this.dao.queryForFirst(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Every row without fechaEntrega, for all operators, ALTA rows included.
     */
    public List<Mando> getAll() {
        try {
            QueryBuilder<Mando, String> builder = this.dao.queryBuilder();
            builder.where().isNull("fechaEntrega");
            PreparedQuery<Mando> preparedQuery = builder.prepare();
            return this.dao.query(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Uses the same filter as hasActive, so the count and the list agree only while the two stay
     * in step. Rows with a null numMando fail NOT (numMando = 'ALTA') in SQL and are left out.
     */
    public List<Mando> getActive(String operarioId) {
        try {
            QueryBuilder<Mando, String> builder = this.dao.queryBuilder();
            builder.where().isNull("fechaEntrega")
                    .and()
                    .eq("codigoOperario", operarioId)
                    .and().not().eq("numMando", "ALTA");
            PreparedQuery<Mando> preparedQuery = builder.prepare();
            return this.dao.query(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public List<Mando> getArchived(String operarioId) {
        try {
            QueryBuilder<Mando, String> builder = this.dao.queryBuilder();
            builder.where().isNotNull("fechaEntrega").and().eq("codigoOperario", operarioId);
            PreparedQuery<Mando> preparedQuery = builder.prepare();
            return this.dao.query(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Rows with a fechaEntrega but no fechaTraspaso; ALTA rows are not excluded.
     */
    public List<Mando> getAllSendingPending() {
        try {
            QueryBuilder<Mando, String> builder = this.dao.queryBuilder();
            builder.where().isNull("fechaTraspaso")
                    .and()
                    .isNotNull("fechaEntrega");

            PreparedQuery<Mando> preparedQuery = builder.prepare();
            return this.dao.query(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public int delete(Mando mando) {
        if (mando == null) return 0;

        try {
            return this.dao.delete(mando);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * Counts instead of loading rows; false also stands for a failed query.
     */
    public boolean hasActive(String operarioId) {
        try {
            QueryBuilder<Mando, String> builder = this.dao.queryBuilder();
            builder.setCountOf(true);
            builder.where().isNull("fechaEntrega")
                    .and()
                    .eq("codigoOperario", operarioId)
                    .and().not().eq("numMando", "ALTA");
            PreparedQuery<Mando> preparedQuery = builder.prepare();
            return this.dao.countOf(preparedQuery) > 0;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return false;
        }
    }

    /**
     * Lines whose mandoId equals the given value; null on failure.
     */
    public List<LineaMando> getLineas(String mandoId) {
        try {
            QueryBuilder<LineaMando, String> builder = this.lineasDao.queryBuilder();
            builder.where().eq("mandoId", mandoId);
            PreparedQuery<LineaMando> preparedQuery = builder.prepare();

            return lineasDao.query(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Removes every line of the mando but not the Mando row; delete(Mando) does not call this.
     */
    public void deleteLineas(String mandoId) {
        try {
            DeleteBuilder<LineaMando, String> builder = this.lineasDao.deleteBuilder();
            builder.where().eq("mandoId", mandoId);
            lineasDao.delete(builder.prepare());
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    /**
     * The argument type picks the overload, so a LineaMando is saved through lineasDao rather than
     * the Mando DAO.
     */
    public int update(LineaMando mando) {
        try {
            CreateOrUpdateStatus status = this.lineasDao.createOrUpdate(mando);
            return status.getNumLinesChanged();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * ALTA rows without fechaTraspaso, regardless of fechaEntrega or operator.
     */
    public List<Mando> getAllNewSendingPending() {
        try {
            QueryBuilder<Mando, String> builder =  dao.queryBuilder();
            builder.where().isNull( "fechaTraspaso" )
                    .and()
                    .eq( "numMando", "ALTA" );
            PreparedQuery<Mando> preparedQuery = builder.prepare();
            return dao.query( preparedQuery );
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }
}
