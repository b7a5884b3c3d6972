/*
 * Stores and reads material work orders (ParteMaterial) and their lines (LineaParteMaterial)
 * through two OrmLite DAOs taken once from the DatabaseHelper. Each method catches SQLException,
 * logs it and returns 0 or null instead of throwing, so callers must check for those values.
 * Saving a header cascades to its lines and, through DataContext, to its photos, while deleting
 * one removes lines and photos before the header. Queries pick open, archived or
 * not-yet-transferred records by fechaFin and fechaTraspaso, and some steps send raw SQL through
 * the header DAO.
 */
package com.dorderel.data;

import com.dorderel.models.LineaParteMaterial;
import com.dorderel.models.ParteMaterial;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoParteMateriales {
    private static final String TAG = "RepoParteMateriales";
    /**
     * Header DAO keyed by String; raw SQL against the foto and lineaParteMaterial tables is also
     * sent through it.
     */
    Dao<ParteMaterial, String> dao;
    Dao<LineaParteMaterial, String> lineaDao;

    /**
     * If a DAO lookup fails the error is only logged and that field is left null.
     */
    public RepoParteMateriales(DatabaseHelper databaseHelper)  {
        try {
            dao = databaseHelper.getParteMaterialDao();
            lineaDao = databaseHelper.getLineaParteMaterialDao();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public int create(ParteMaterial item) {
        try {
            int rowsAffected = dao.create(item);
            // Reloads the item from its stored row after the insert, so its fields match what the
            // database holds.
            dao.refresh(item);
            return rowsAffected;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public int update(ParteMaterial item) {

        try {
            // createOrUpdate inserts or updates by id; lines and photos are saved only when at
            // least one header row changed, so a failed or no-op header save leaves children
            // untouched.
            int rowsAffected = dao.createOrUpdate(item).getNumLinesChanged();

            if (rowsAffected > 0) {
                //Actualiza las líneas de trabajos
                if (item.getLineas() != null) {
                    for (LineaParteMaterial linea : item.getLineas()) {
                        // Each line is stamped with the header's numParte before saving, keeping
                        // the two in step if the number changed.
                        linea.setNumParte(item.getNumParte());
                        // Lines still open are closed with the current time once the header is
                        // finished. Every line is then saved.
                        if (linea.getFechaFin() == null && item.getFechaFin() != null) {
                            linea.setFechaFin(new Date());
                        }
                        // linea is a line, so this resolves to update(LineaParteMaterial) rather
                        // than recursing; its row count is not added to the result.
                        update(linea);
                    }
                }

                //Actualiza las fotos
                DataContext.getFotos().update(item.getFotos());
            }

            // The result counts only header rows, not lines or photos.
            return rowsAffected;

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public void updateNumParteFotos(ParteMaterial parteMaterial) {
        // Actualiza el tipo de las fotos con el número de parte
        try {

            // Single quotes are doubled so the value fits inside an SQL string literal; for
            // example, part number 12 produces tipo 'M12'.
            String numParte = String.valueOf(parteMaterial.getNumParte()).replace("'", "''");
            String sql = "UPDATE foto SET tipo = 'M" + numParte + "'";
            // The id goes in unquoted, and only photos linked to this header through
            // parteMaterial_id get the new tipo.
            sql = sql.concat(" WHERE parteMaterial_id = " + parteMaterial.getId());
            dao.executeRaw(sql);

        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public int update(LineaParteMaterial item) {

        try {
            // Returns the changed-row count for the line insert or update, or 0 on error.
            return lineaDao.createOrUpdate(item).getNumLinesChanged();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public int delete(ParteMaterial item) {

        if (item == null) return 0;

        try {
            // Lines and photos are removed before the header; a failing line delete is logged
            // inside deleteLinea and does not stop the loop.
            if (item.getLineas() != null) {
                for (LineaParteMaterial linea : item.getLineas()) {
                    deleteLinea(linea);
                }
            }

            DataContext.getFotos().deleteByIdParteMaterial(item.getId());

            // Returns only the header's deleted-row count.
            return dao.delete(item);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public int deleteLinea(LineaParteMaterial item) {
        try {
            return lineaDao.delete(item);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }


    /**
     * Purges lines and headers dated before the cut date. With a null date the literal cut-off
     * "2020-01-01" is used, in the same yyyy-MM-dd layout as the strings built below.
     */
    public int deleteOlderThan(Date cutDate) {
        try {
            String strCutDate = "2020-01-01";

            if (cutDate != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                strCutDate = sdf.format(cutDate);
            }

            // Lines are purged by their own fechaInicio, compared as text with the cut string, so
            // with a cut of '2024-03-05' a line stored as '2024-03-04 10:00' is removed.
            String sql = "DELETE FROM lineaParteMaterial WHERE fechaInicio < '" + strCutDate + "'";
            dao.executeRaw(sql);

            sql = "DELETE FROM parteMaterial WHERE fechaParte < '" + strCutDate + "'";
            // Only the header rows deleted here are counted in the result, not the lines removed
            // above.
            return dao.executeRaw(sql);

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * Deletes only the header row found by number and returns its id, or 0 when nothing matches or
     * an error occurs.
     */
    public int deleteByNumParte(String numParte) {
        try {
            ParteMaterial parte = getByNumParte(numParte);
            if (parte != null) {
                dao.delete(parte);
                return parte.getId();
            }
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
        return 0;
    }

    /**
     * id must not be null; it is turned into the String key type the DAO uses.
     */
    public ParteMaterial getById(Integer id) {
        try {
            return dao.queryForId(id.toString());
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public LineaParteMaterial getLineaById(Integer id) {
        try {
            return lineaDao.queryForId(id.toString());
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }


    /**
     * First header with this numParte, or null when none exists or the query fails.
     */
    public ParteMaterial getByNumParte(String numParte) {
        try {
            QueryBuilder<ParteMaterial, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("numParte", numParte);

            PreparedQuery<ParteMaterial> preparedQuery = queryBuilder.prepare();
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public List<ParteMaterial> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * An active header is one without fechaFin; a null code returns null before any query runs.
     */
    public ParteMaterial getActiveByCodigoAparato(String codigoAparato) {

        if (codigoAparato == null) return null;

        try {
            QueryBuilder<ParteMaterial, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("codigoAparato", codigoAparato)
                    .and()
                    .isNull("fechaFin");

            PreparedQuery<ParteMaterial> preparedQuery = queryBuilder.prepare();
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Counts the operator's open headers that have no lines: the subquery collects every
     * parteMaterial_id in lineaParteMaterial, and NOT IN excludes those ids. Errors are logged as
     * warnings and give 0.
     */
    public long getAllNew(String operario) {
        try {
            QueryBuilder<ParteMaterial, String> queryBuilder = dao.queryBuilder();

            QueryBuilder<LineaParteMaterial, String> qb = lineaDao.queryBuilder();
            qb.selectColumns("parteMaterial_id");
            queryBuilder.setCountOf(true);

            queryBuilder.where()
                    .not().in("id", qb)
                    .and()
                    .eq("codigoOperario", operario)
                    .and()
                    .isNull("fechaFin");

            PreparedQuery<ParteMaterial> preparedQuery = queryBuilder.prepare();
            return dao.countOf(preparedQuery);

        } catch (SQLException ex) {
            Log.w(TAG, ex);
            return 0;
        }
    }

    /**
     * This filters on the finalizado flag, whereas the other open-state queries test fechaFin.
     */
    public List<ParteMaterial> getAllActive(String codigoOperario) {
        try {
            QueryBuilder<ParteMaterial, String> queryBuilder = dao.queryBuilder();

            queryBuilder.where()
                    .eq("codigoOperario", codigoOperario)
                    .and()
                    .ne("finalizado", true);

            PreparedQuery<ParteMaterial> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * The operator's closed headers, newest fechaFin first.
     */
    public List<ParteMaterial> getAllArchived(String codigoOperario) {
        try {
            QueryBuilder<ParteMaterial, String> queryBuilder = dao.queryBuilder();

            queryBuilder.where()
                    .eq("codigoOperario", codigoOperario)
                    .and()
                    .isNotNull("fechaFin");

            queryBuilder.orderBy("fechaFin", false);

            PreparedQuery<ParteMaterial> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Finished lines with no fechaTraspaso; before returning, each one gets its header's numParte,
     * read by header id.
     */
    public List<LineaParteMaterial> getAllSendingPending() {
        try {
            QueryBuilder<LineaParteMaterial, String> queryBuilder = lineaDao.queryBuilder();

            queryBuilder.where()
                    .isNull("fechaTraspaso")
                    .and()
                    .isNotNull("fechaFin");

            PreparedQuery<LineaParteMaterial> preparedQuery = queryBuilder.prepare();
            List<LineaParteMaterial> list = lineaDao.query(preparedQuery);

            if (list.size() > 0) {
                for(LineaParteMaterial linea : list) {
                    // Each line costs one extra header query.
                    ParteMaterial parte = getById(linea.getParteMaterial().getId());
                    linea.setNumParte(parte.getNumParte());
                }
            }

            return list;

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Finished, untransferred headers, returned without their lines or photos attached.
     */
    public List<ParteMaterial> getAllNewSendingPending() {
        try {
            QueryBuilder<ParteMaterial, String> queryBuilder = dao.queryBuilder();

            queryBuilder.where()
                    .isNull("fechaTraspaso")
                    .and()
                    .isNotNull("fechaFin");

            PreparedQuery<ParteMaterial> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public List<LineaParteMaterial> getLineas(int idParte) {
        try {
            QueryBuilder<LineaParteMaterial, String> queryBuilder = lineaDao.queryBuilder();

            queryBuilder.where()
                    .eq("parteMaterial_id", idParte);

            PreparedQuery<LineaParteMaterial> preparedQuery = queryBuilder.prepare();
            return lineaDao.query(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Lines of the header still lacking fechaTraspaso, whether finished or not.
     */
    public List<LineaParteMaterial> getLineasPendientes(int idParte) {
        try {
            QueryBuilder<LineaParteMaterial, String> queryBuilder = lineaDao.queryBuilder();

            queryBuilder.where()
                    .eq("parteMaterial_id", idParte)
                    .and()
                    .isNull("fechaTraspaso");

            PreparedQuery<LineaParteMaterial> preparedQuery = queryBuilder.prepare();
            return lineaDao.query(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }


    /**
     * Deletes lines by their own numParte column rather than by header id, so only lines stamped
     * with that number are removed.
     */
    public void deleteTrabajos(String numParte) {
        try {
            DeleteBuilder<LineaParteMaterial, String> deleteBuilder = lineaDao.deleteBuilder();
            deleteBuilder.where()
                    .eq("numParte", numParte);

            lineaDao.delete(deleteBuilder.prepare());
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

}
