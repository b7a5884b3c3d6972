/*
 * Stores budget requests through an ORMLite DAO fetched once from the DatabaseHelper in the
 * constructor, and keeps their materials and photos in step through the repositories that
 * DataContext returns. Saving a request upserts its row first and then passes its materials and
 * photos to those repositories. Deleting a request removes its children by local id before the row
 * itself. Every method catches SQLException, logs it under TAG and returns 0 or null, so callers
 * must read those values as failure.
 */
package com.dorderel.data;

import com.dorderel.models.SolicitudPresupuesto;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class RepoSolicitudesPresupuesto {
    private static final String TAG = "RepoSolicitudesPresupuesto";
    /**
     * Keyed by String, so getById turns its Integer into text before the lookup; if the
     * constructor's lookup failed, this stays null for every later call.
     */
    Dao<SolicitudPresupuesto, String> solicitudesDao;

    public RepoSolicitudesPresupuesto(DatabaseHelper db) {
        try {
            solicitudesDao = db.getSolicitudesDao();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public int create(SolicitudPresupuesto item) {
        try {
            // Returns the row count reported by ORMLite, or 0 when the insert throws.
            return solicitudesDao.create(item);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public int update(SolicitudPresupuesto item) {
        try {
            // createOrUpdate inserts when no row has the item's id and updates otherwise; the
            // count kept here covers only the request row, not its children.
            Dao.CreateOrUpdateStatus status = solicitudesDao.createOrUpdate(item);
            int numUpdates = status.getNumLinesChanged();

            // Children are saved after the parent row, and their own results are not added to the
            // returned count.
            DataContext.getMateriales().update(item.getMateriales());
            DataContext.getFotos().update(item.getFotos());

            // The photo link is only written when the request already has a positive idDorderel,
            // which happens once it is known to the server.
            if (item.getIdDorderel() > 0) {
                //Actualizamos las fotos con el id de dorderel
                String sql = "UPDATE foto set idSolicitudDorderel = "
                        + item.getIdDorderel()
                        + " WHERE tipo = 'SP' AND solicitud_id = "
                        + item.getId();
                solicitudesDao.updateRaw(sql);
            }
            return numUpdates;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * Returns the collection size rather than rows changed, so three items where one fails still
     * report 3.
     */
    public int update(Collection<SolicitudPresupuesto> collection) {
        if (null == collection) {
            return 0;
        }
        Iterator<SolicitudPresupuesto> iterator = collection.iterator();
        while (iterator.hasNext()) {
            update(iterator.next());
        }
        return collection.size();
    }

    public void deleteAll() {
        try {
            // A DeleteBuilder with no where clause removes every request row; materials and photos
            // are left alone, unlike in delete.
            DeleteBuilder<SolicitudPresupuesto, String> deleteBuilder = solicitudesDao.deleteBuilder();
            PreparedDelete<SolicitudPresupuesto> query = deleteBuilder.prepare();
            solicitudesDao.delete(query);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public int delete(SolicitudPresupuesto solicitud) {
        try {
            // Materials and photos are removed by the request's local id before the row itself is
            // deleted.
            DataContext.getMateriales().deleteByIdSolicitud(solicitud.getId());
            DataContext.getFotos().deleteByIdSolicitud(solicitud.getId());
            return solicitudesDao.delete(solicitud);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public SolicitudPresupuesto getById(Integer id) {
        try {
            // id must not be null, since it is turned into text with toString.
            return solicitudesDao.queryForId(id.toString());
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public SolicitudPresupuesto getByIdDorderel(Integer id) {
        try {
            QueryBuilder<SolicitudPresupuesto, String> queryBuilder = solicitudesDao.queryBuilder();
            queryBuilder.where().eq("idDorderel", id);
            PreparedQuery<SolicitudPresupuesto> query = queryBuilder.prepare();

            // Yields the first match, or null when no request has that idDorderel.
            return solicitudesDao.queryForFirst(query);

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public List<SolicitudPresupuesto> getAllSendingPending() {
        try {
            QueryBuilder<SolicitudPresupuesto, String> queryBuilder = solicitudesDao.queryBuilder();
            // Pending means marked as sent but with no transfer date yet.
            queryBuilder.where().isNull("fechaTraspaso")
                    .and().eq("enviado", true);
            PreparedQuery<SolicitudPresupuesto> query = queryBuilder.prepare();

            List<SolicitudPresupuesto> pendientes = solicitudesDao.query(query);

            if (!pendientes.isEmpty()) {
                //Buscamos los materiales y los asignamos a la solicitud
                RepoMateriales repoMateriales = DataContext.getMateriales();
                // Materials are loaded with one query per request, so a list of 5 pending requests
                // issues 5 extra queries.
                for (SolicitudPresupuesto solicitud : pendientes) {
                    solicitud.setMateriales(repoMateriales.getByIdSolicitud(solicitud.getId()));
                }
            }

            return pendientes;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * Filters by the two flags: with enviando, requests not received but sent; otherwise with
     * recibido, every received one whatever its sent flag; otherwise those neither received nor
     * sent.
     */
    public List<SolicitudPresupuesto> getAll(String codigoCliente, boolean recibido, boolean enviando) {
        try {
            QueryBuilder<SolicitudPresupuesto, String> queryBuilder = solicitudesDao.queryBuilder();
            if (enviando) {
                queryBuilder.where().eq("recibido", false).and().eq("enviado", enviando);

            } else {
                if (recibido) {
                    queryBuilder.where().eq("recibido", recibido);
                } else {
                    queryBuilder.where().eq("recibido", recibido).and().eq("enviado", false);
                }
            }

            // Passing false sorts by fecha descending, so the newest request comes first.
            queryBuilder.orderBy("fecha", false);
            PreparedQuery<SolicitudPresupuesto> query = queryBuilder.prepare();
            return solicitudesDao.query(query);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

}
