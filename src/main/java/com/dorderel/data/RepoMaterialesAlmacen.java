/*
 * Stores warehouse material movements in the local database through ORMLite. Each movement is a
 * header row (MaterialAlmacen) plus material lines and delivery lines that point back to it by the
 * same codMov value. Saving a header also saves its lines and deliveries after stamping each with
 * the header's codMov. Deleting removes the children before or together with the header. The list
 * and count queries filter headers by operario, aparato, situacion and fechaValidacion in ways
 * that differ by Company setting. Every method catches SQLException, logs it and falls back to 0,
 * -1, null or nothing instead of throwing, so callers must check what they get back.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.LineaEntregaMaterialAlmacen;
import com.dorderel.models.LineaMaterialAlmacen;
import com.dorderel.models.MaterialAlmacen;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class RepoMaterialesAlmacen {
    private static final String TAG = "RepoMaterialesAlmacen";
    /**
     * Set only by the constructor. If a helper lookup throws, the field for that lookup and the
     * fields after it stay null.
     */
    Dao<MaterialAlmacen, String> dao;
    Dao<LineaMaterialAlmacen, String> lineaDao;
    Dao<LineaEntregaMaterialAlmacen, String> lineaEntregaDao;

    public RepoMaterialesAlmacen(DatabaseHelper helper) {
        try {
            this.dao = helper.getMaterialAlmacenDao();
            this.lineaDao = helper.getLineaMaterialAlmacenDao();
            this.lineaEntregaDao = helper.getLineaEntregaMaterialAlmacenDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(MaterialAlmacen record) {
        try {
            // The DAO's create writes the row, and refresh then reads it back by id, so values the
            // database fills in appear on the passed object.
            int rowsChanged = dao.create(record);
            dao.refresh(record);
            return rowsChanged;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(MaterialAlmacen record) {
        try {
            // createOrUpdate inserts the header when its id is absent and updates it otherwise.
            // The count is taken from the header save alone.
            int rowsChanged = dao.createOrUpdate(record).getNumLinesChanged();
            if (record.getLineas() != null) {
                for (LineaMaterialAlmacen linea : record.getLineas()) {
                    // Each line takes the header's codMov before it is saved, so lines built in
                    // memory end up linked to this header and are found later by
                    // getLineasByCodMov.
                    linea.setCodMov(record.getCodMov());
                    update(linea);
                }
            }

            if (record.getEntregas() != null) {
                for (LineaEntregaMaterialAlmacen entrega : record.getEntregas()) {
                    entrega.setCodMov(record.getCodMov());
                    update(entrega);
                }
            }

            // Photos are saved only under the Elevabal setting. A RuntimeException from that call
            // is not caught here.
            if (Company.isElevabal())
                DataContext.getFotos().update(record.getFotos());
            // Child and photo saves are not added to this count. A header whose lines all saved
            // but whose own row was unchanged still reports the header's value only.
            return rowsChanged;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(LineaMaterialAlmacen record) {
        try {
            return lineaDao.createOrUpdate(record).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(LineaEntregaMaterialAlmacen record) {
        try {
            return lineaEntregaDao.createOrUpdate(record).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int delete(MaterialAlmacen record) {
        if (record == null)
            return 0;

        try {
            // Children are loaded by codMov and deleted one by one, so deleteLinea's header
            // cleanup runs for each line.
            List<LineaMaterialAlmacen> lineas = getLineasByCodMov(record.getCodMov());
            if (lineas != null) {
                for (LineaMaterialAlmacen linea : lineas) {
                    deleteLinea(linea);
                }
            }

            List<LineaEntregaMaterialAlmacen> entregas = getLineasEntregadasByCodMov(record.getCodMov());
            if (entregas != null) {
                for (LineaEntregaMaterialAlmacen entrega : entregas) {
                    deleteEntrega(entrega);
                }
            }
            // If the header had lines, the cleanup in deleteLinea may already have removed this
            // row, and this delete can then report 0.
            return dao.delete(record);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int delete(String id) {
        try {
            // The id is used as the codMov, both for the child deletes and for the header delete.
            // Children go first.
            deleteLineasYEntregas(id);
            dao.executeRaw("DELETE FROM MaterialAlmacen WHERE codMov = ?", id);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        // Returns 0 on every path, whether or not any row was deleted.
        return 0;
    }

    public int deleteLineasYEntregas(String codMov) {
        try {
            // The raw SQL runs through the header DAO, since executeRaw runs any statement on the
            // shared connection. The table named in the SQL decides what is affected, not the
            // DAO's type.
            dao.executeRaw("DELETE FROM LineaMaterialAlmacen WHERE codMov = ?", codMov);
            dao.executeRaw("DELETE FROM LineaEntregaMaterialAlmacen WHERE codMov = ?", codMov);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public void deleteAll() {
        try {
            // The three statements run in order. An SQLException stops at the failing one and
            // leaves the tables after it untouched.
            dao.executeRaw("DELETE FROM LineaMaterialAlmacen");
            dao.executeRaw("DELETE FROM LineaEntregaMaterialAlmacen");
            dao.executeRaw("DELETE FROM MaterialAlmacen");
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int deleteLinea(LineaMaterialAlmacen record) {
        try {
            int rowsChanged = lineaDao.delete(record);
            String codMov = record.getCodMov();
            // A line without a codMov belongs to no header, so the cleanup is skipped.
            if (codMov != null) {
                // Remove the header once it has no lines left
                dao.executeRaw("DELETE FROM materialAlmacen WHERE codMov = ? AND codMov NOT IN (SELECT codMov FROM lineaMaterialAlmacen WHERE codMov = ?)", codMov, codMov);
            }
            return rowsChanged;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int deleteEntrega(LineaEntregaMaterialAlmacen record) {
        try {
            // Unlike deleteLinea, removing a delivery never deletes the header, even when none are
            // left.
            return lineaEntregaDao.delete(record);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public MaterialAlmacen getById(Integer recordId) {
        try {
            // The DAO key is a String, so the Integer id is converted. A null id throws
            // NullPointerException, which is not caught.
            return dao.queryForId(recordId.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public LineaMaterialAlmacen getLineaById(Integer recordId) {
        try {
            return lineaDao.queryForId(recordId.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public MaterialAlmacen getByCodMov(String codMov) {
        try {
            QueryBuilder<MaterialAlmacen, String> queryBuilder = dao.queryBuilder();

            queryBuilder.where().eq("codMov", codMov);

            PreparedQuery<MaterialAlmacen> query = queryBuilder.prepare();

            // queryForFirst returns null when no header has this codMov, the same value returned
            // on an error.
            return dao.queryForFirst(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<LineaMaterialAlmacen> getLineasByCodMov(String codMov) {
        try {
            QueryBuilder<LineaMaterialAlmacen, String> queryBuilder = lineaDao.queryBuilder();
            queryBuilder.where().eq("codMov", codMov);
            PreparedQuery<LineaMaterialAlmacen> query = queryBuilder.prepare();

            return lineaDao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<LineaEntregaMaterialAlmacen> getLineasEntregadasByCodMov(String codMov) {
        try {
            QueryBuilder<LineaEntregaMaterialAlmacen, String> queryBuilder = lineaEntregaDao.queryBuilder();
            queryBuilder.where().eq("codMov", codMov);
            PreparedQuery<LineaEntregaMaterialAlmacen> query = queryBuilder.prepare();

            return lineaEntregaDao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public LineaMaterialAlmacen getLineaByCodMovCodArt(String codMov, String codArt) {
        try {
            QueryBuilder<LineaMaterialAlmacen, String> queryBuilder = lineaDao.queryBuilder();
            queryBuilder.where().eq("codMov", codMov).and().eq("codigoArticulo", codArt);
            PreparedQuery<LineaMaterialAlmacen> query = queryBuilder.prepare();

            // Matches on codMov and codigoArticulo together, and returns only the first match if
            // several lines share the article.
            return lineaDao.queryForFirst(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<MaterialAlmacen> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<MaterialAlmacen> getAllAsvall(String order, boolean recibido, boolean enviado) {
        try {
            QueryBuilder<MaterialAlmacen, String> queryBuilder = dao.queryBuilder();

            // The enviado flag takes priority: with enviado true the recibido argument is ignored
            // and only unreceived headers sent to the warehouse match. With enviado false and
            // recibido true, only received headers match. With both false, headers neither
            // received nor sent match.
            if (enviado)
                queryBuilder.where().eq("recibido", false).and().eq("enviadoAlmacen", enviado);
            else if (recibido)
                queryBuilder.where().eq("recibido", recibido);
            else
                queryBuilder.where().eq("recibido", recibido).and().eq("enviadoAlmacen", false);
            // Passing false sorts descending, so the newest fecha comes first.
            queryBuilder.orderBy("fecha", false);

            PreparedQuery<MaterialAlmacen> query = queryBuilder.prepare();

            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<MaterialAlmacen> getAll(String codOperario, boolean pendiente, String codAparato, String filterSql, boolean elevabalRecibidos, boolean todosOperarios) {
        try {
            QueryBuilder<MaterialAlmacen, String> queryBuilder = dao.queryBuilder();
            Where<MaterialAlmacen, String> whereClause = queryBuilder.where();

            if (StringUtils.isEmpty(codAparato)) {
                if (Company.isSerki() || Company.isElevabal()) {
                    if (todosOperarios) {
                        if (elevabalRecibidos)
                            whereClause.in("situacion", "A");
                        else if (pendiente) {
                            whereClause.in("situacion", "P", "D");
                        }
                        else {
                            whereClause.eq("situacion", "E");
                        }
                    } else if (elevabalRecibidos) {
                        // These branches build a chained condition on whereClause instead of
                        // combining clauses.
                        whereClause.eq("codigoOperario", codOperario).and().in("situacion", "A");
                    } else if (pendiente) {
                        // Each eq/in call pushes a clause onto the same Where, and and(...) pops
                        // the last ones and joins them into one AND clause. Here that gives the
                        // operario AND (P or D).
                        whereClause.and(whereClause.eq("codigoOperario", codOperario), whereClause.in("situacion", "P", "D"));
                    } else {
                        whereClause.and(whereClause.eq("codigoOperario", codOperario), whereClause.eq("situacion", "E"));
                    }
                } else if (pendiente) {
                    // For the other settings, pending means the operario's rows in situacion P or
                    // D, or rows not yet validated. For example, a row in situacion E with a null
                    // fechaValidacion still counts as pending.
                    whereClause.and(whereClause.eq("codigoOperario", codOperario),
                                    whereClause.or(whereClause.in("situacion", "P", "D"),
                                                   whereClause.isNull("fechaValidacion")));
                } else {
                    whereClause.eq("codigoOperario", codOperario).and().in("situacion", "E", "A").and().isNotNull("fechaValidacion");
                }
            } else if (todosOperarios) {
                if (pendiente)
                    whereClause.and(whereClause.eq("codigoAparato", codAparato), whereClause.or(whereClause.in("situacion", "P", "D"), whereClause.isNull("fechaValidacion")));
                else
                    whereClause.eq("codigoAparato", codAparato).and().in("situacion", "E", "A").and().isNotNull("fechaValidacion");
            } else {
                if (pendiente) {
                    // Under Alapont all four clauses are ANDed, so a pending row must be P or D
                    // and also unvalidated. The non-pending branch below drops the fechaValidacion
                    // check for Alapont.
                    if (Company.isAlapont())
                        whereClause.and(whereClause.eq("codigoOperario", codOperario), whereClause.eq("codigoAparato", codAparato), whereClause.in("situacion", "P", "D"), whereClause.isNull("fechaValidacion"));
                    else
                        whereClause.and(whereClause.eq("codigoOperario", codOperario), whereClause.eq("codigoAparato", codAparato), whereClause.or(whereClause.in("situacion", "P", "D"), whereClause.isNull("fechaValidacion")));
                } else {
                    if (Company.isAlapont())
                        whereClause.eq("codigoOperario", codOperario).and().eq("codigoAparato", codAparato).and().in("situacion", "E", "A");
                    else
                        whereClause.eq("codigoOperario", codOperario).and().eq("codigoAparato", codAparato).and().in("situacion", "E", "A").and().isNotNull("fechaValidacion");
                }
            }

            // The filter text is appended verbatim after AND to whatever condition the branches
            // above built. It must be a valid SQL fragment over MaterialAlmacen's columns.
            if (!StringUtils.isEmpty(filterSql)) {
                whereClause.and();
                whereClause.raw(filterSql);
            }

            queryBuilder.orderBy("fecha", false);

            PreparedQuery<MaterialAlmacen> query = queryBuilder.prepare();

            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<MaterialAlmacen> getAllSendingPending() {
        try {
            QueryBuilder<MaterialAlmacen, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().isNull("fechaTraspaso");
            PreparedQuery<MaterialAlmacen> query = queryBuilder.prepare();

            List<MaterialAlmacen> list = dao.query(query);
            // Each pending header gets its lines and deliveries attached by two more queries. If a
            // child query fails, its getter returns null, and that null is set on the header.
            if (list.size() > 0) {
                for (MaterialAlmacen mat : list) {
                    List<LineaMaterialAlmacen> lineas = getLineasByCodMov(mat.getCodMov());
                    mat.setLineas(lineas);

                    List<LineaEntregaMaterialAlmacen> entregas = getLineasEntregadasByCodMov(mat.getCodMov());
                    mat.setEntregas(entregas);
                }
            }

            return list;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public long numLineasEntregasNoRecibidas(String codMov) {
        try {
            QueryBuilder<LineaEntregaMaterialAlmacen, String> queryBuilder = lineaEntregaDao.queryBuilder();
            // setCountOf turns the query into SELECT COUNT(*), which countOf requires.
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq("codMov", codMov).and().eq("recibidoPDA", false);
            PreparedQuery<LineaEntregaMaterialAlmacen> query = queryBuilder.prepare();

            return lineaEntregaDao.countOf(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            // On error this returns -1 so a caller can tell a failure from a real count of 0.
            return -1;
        }
    }

    /**
     * Without the Serki or Elevabal setting, the operario's rows with a null fechaValidacion are
     * also counted. Errors are logged as warnings and return
     * 0.
     */
    public long getAllPending(String codOperario) {
        try {
            QueryBuilder<MaterialAlmacen, String> queryBuilder = dao.queryBuilder();
            queryBuilder.setCountOf(true);
            // Under Serki or Elevabal only the operario's P and D rows are counted.
            if (Company.isSerki() || Company.isElevabal())
                queryBuilder.where().eq("codigoOperario", codOperario).and().in("situacion", "P", "D");
            else {
                Where<MaterialAlmacen, String> where = queryBuilder.where();
                where.and(where.eq("codigoOperario", codOperario), where.or(where.in("situacion", "P", "D"), where.isNull("fechaValidacion")));
            }
            PreparedQuery<MaterialAlmacen> query = queryBuilder.prepare();

            return dao.countOf(query);
        } catch (SQLException e) {
            Log.w(TAG, e);
            return 0;
        }
    }

}
