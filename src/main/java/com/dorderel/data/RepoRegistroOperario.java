/*
 * Keeps a log of operator activity per (tipo, idElemento) pair: creaOInicia opens or reopens an
 * entry, iniciaTrabajo stamps the work start, and finaliza or finalizaPendientes close it. Each of
 * these changes clears fechaTraspaso, so the row shows up again in getAllSendingPending. Lookups
 * by the pair take the first matching row. SQLExceptions are logged and give 0, null or no effect.
 */
package com.dorderel.data;

import com.dorderel.models.RegistroOperario;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class RepoRegistroOperario {
    private static final String TAG = "RepoRegistroOperario";

    Dao<RegistroOperario,String> dao;

    public RepoRegistroOperario(DatabaseHelper helper) {
        try {
            this.dao = helper.getRegistroOperarioDao();
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
    }

    /**
     * Plain insert, as opposed to the field-based create, which goes through createOrUpdate.
     */
    public int Create(RegistroOperario ro) {
        try {
            return dao.create(ro);
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return 0;
    }

    /**
     * Builds an open entry starting now with fechaTraspaso null, so it counts as pending to send,
     * then saves it through createOrUpdate and returns the changed-row count.
     */
    public int create(String codAparato, String codOperario, String tipo, String idRel, int idElemento) {
        RegistroOperario ro = new RegistroOperario();
        ro.setCodigoAparato(codAparato);
        ro.setCodigoOperario(codOperario);
        ro.setFechaInicio(new Date()); // ahora
        ro.setFechaTraspaso(null);
        ro.setTipo(tipo);
        ro.setIdRel(idRel);
        ro.setIdElemento(idElemento);

        return update(ro);
    }

    public int update(RegistroOperario ro) {
        try {
            return dao.createOrUpdate(ro).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return 0;
    }

    /**
     * Returns the collection size, not the rows actually changed; null gives 0.
     */
    public int update(Collection<RegistroOperario> registroOperarios) {
        if (registroOperarios == null) return 0;
        for (RegistroOperario e : registroOperarios) {
            update(e);
        }
        return registroOperarios.size();
    }

    public int delete(RegistroOperario rl) {
        try {
            return dao.delete(rl);
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return 0;
    }

    /**
     * Deletes every row for the pair, whereas the lookup used by the lifecycle methods returns
     * only the first.
     */
    public int deleteByTipoIdElemento(String tipo, int idElemento) {
        try {
            DeleteBuilder<RegistroOperario,String> db = dao.deleteBuilder();
            db.where().eq("idElemento",idElemento).and().eq("tipo",tipo);
            return dao.delete(db.prepare());
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return 0;
    }

    /**
     * A DeleteBuilder with no where clause removes all rows.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<RegistroOperario,String> db = dao.deleteBuilder();
            dao.delete(db.prepare());
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
    }

    public RegistroOperario getById(String id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return null;
    }

    public RegistroOperario getByIdElmentoAndTipo(String tipo, int idElemento) {
        try {
            QueryBuilder<RegistroOperario,String> qb = dao.queryBuilder();
            qb.where().eq("idElemento",idElemento).and().eq("tipo",tipo);
            PreparedQuery<RegistroOperario> pq = qb.prepare();
            return dao.queryForFirst(pq);
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return null;
    }

    /**
     * Crea un nuevo registro si no existe, o lo reabre (quita la fecha de fin) si ya existe.
     * @param codigoAparato
     * @param codigoOperario
     * @param tipo
     * @param idRel
     * @param idElmento
     */
    public void creaOInicia(String codigoAparato, String codigoOperario,String tipo, String idRel, int idElmento) {
        // A null lookup, including one caused by a failed query, creates a new entry; an existing
        // one keeps its fechaInicio and only loses fechaFin and fechaTraspaso.
        RegistroOperario ro = getByIdElmentoAndTipo(tipo,idElmento);
       if (ro == null) {
           create(codigoAparato,codigoOperario,tipo,idRel,idElmento);
       } else {
           ro.setFechaFin(null);
           ro.setFechaTraspaso(null);
           update(ro);
       }
    }

    /**
     * Does nothing when no entry exists for the pair.
     */
    public void finaliza(String tipo, int idElmento) {
        RegistroOperario ro = getByIdElmentoAndTipo(tipo,idElmento);
        if (ro != null) {
            ro.setFechaFin(new Date());
            ro.setFechaTraspaso(null);
            update(ro);
        }
    }

    public void iniciaTrabajo(String tipo, int idElmento) {
        RegistroOperario ro = getByIdElmentoAndTipo(tipo,idElmento);
        if (ro != null) {
            ro.setFechaInicioTrabajo(new Date());
            ro.setFechaTraspaso(null);
            update(ro);
        }
    }

    /**
     * Finaliza todos los registros que no tienen fecha de fin.
     */
    public void finalizaPendientes() {
        // Each open entry gets its own timestamp and a separate createOrUpdate; a failing query
        // stops everything, while a failing save is logged inside update and the loop goes on.
        try {
            QueryBuilder<RegistroOperario,String> qb = dao.queryBuilder();
            qb.where().isNull("fechaFin");
            for (RegistroOperario ro : dao.query(qb.prepare())) {
                ro.setFechaFin(new Date());
                ro.setFechaTraspaso(null);
                update(ro);
            }
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
    }

    /**
     * Entries not yet transferred: any that were created, reopened, started or closed since the
     * last stamp.
     */
    public List<RegistroOperario> getAllSendingPending() {
        try {
            QueryBuilder<RegistroOperario,String> qb = dao.queryBuilder();
            qb.where().isNull("fechaTraspaso");
            PreparedQuery<RegistroOperario> pq = qb.prepare();
            return dao.query(pq);
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return null;
    }

    public List<RegistroOperario> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG,e);
        }
        return null;
    }
}
