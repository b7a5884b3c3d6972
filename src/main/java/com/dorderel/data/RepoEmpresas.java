/*
 * Manages two tables, Empresa through dao and EmpresaEC through empresaECDao, with both DAOs
 * obtained from the database helper in the constructor. Each SQLException is logged under TAG and
 * turned into 0 or null. Two EmpresaEC methods fetch their DAO again from
 * DatabaseHelper.getInstance(null) instead of using the field. getByCodigoAparatoFromOt joins the
 * data: it finds a work order by device code through DataContext and then loads the Empresa named
 * by that order's codigoEmpresa.
 */
package com.dorderel.data;

import com.dorderel.models.Empresa;
import com.dorderel.models.EmpresaEC;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoEmpresas {

    private static final String TAG = "RepoEmpresas";

    Dao<Empresa, String> dao;
    Dao<EmpresaEC, String> empresaECDao;

    public RepoEmpresas(DatabaseHelper context) {
        try {
            dao = context.getEmpresaDao();
            // If getEmpresaDao throws, this line is skipped and empresaECDao stays unset along
            // with dao.
            empresaECDao = context.getEmpresaECDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Empresa empresa) {
        try {
            return dao.create(empresa);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(Empresa empresa) {
        try {
            return dao.createOrUpdate(empresa).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Returns the collection size, not the rows changed; failed items are logged and still
     * counted, and null gives 0.
     */
    public int update(Collection<Empresa> empresas) {
        if (empresas == null)
            return 0;

        for (Empresa e : empresas) {
            update(e);
        }

        return empresas.size();
    }

    public void deleteAll() {
        try {
            // Clears only the Empresa table; EmpresaEC rows are removed separately by
            // deleteAllEmpresasEC.
            DeleteBuilder<Empresa, String> builder = dao.deleteBuilder();
            dao.delete(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int delete(Empresa empresa) {
        try {
            return dao.delete(empresa);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * No filter or ordering, so this returns whichever Empresa row the database yields first, or
     * null for an empty table.
     */
    public Empresa getDefault() {
        try {
            PreparedQuery<Empresa> prepare = dao.queryBuilder().prepare();
            return dao.queryForFirst(prepare);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public Empresa getById(String id) {
        if (id == null)
            return null;

        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public EmpresaEC getByIdEmpresasEC(String id) {
        if (id == null)
            return null;

        try {
            return empresaECDao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public EmpresaEC getByNombreEmpresasEC(String nombreEmpresa) {
        try {
            QueryBuilder<EmpresaEC, String> query = empresaECDao.queryBuilder();
            // Exact match on the nombre column; only the first matching EmpresaEC is returned.
            query.where().eq("nombre", nombreEmpresa);
            PreparedQuery<EmpresaEC> prepare = query.prepare();
            return empresaECDao.queryForFirst(prepare);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Empresa> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public void deleteAllEmpresasEC() {
        try {
            // Looks up the EmpresaEC DAO from the helper returned by getInstance(null) on every
            // call, then deletes every row with an unfiltered builder.
            Dao<EmpresaEC, String> empresasDao = DatabaseHelper.getInstance(null).getDao(EmpresaEC.class);
            DeleteBuilder<EmpresaEC, String> builder = empresasDao.deleteBuilder();
            empresasDao.delete(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Overloads are chosen by parameter type: an EmpresaEC argument calls this upsert, an Empresa
     * argument calls update(Empresa).
     */
    public int update(EmpresaEC empresa) {
        try {
            Dao<EmpresaEC, String> empresasDao = DatabaseHelper.getInstance(null).getDao(EmpresaEC.class);
            return empresasDao.createOrUpdate(empresa).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public List<EmpresaEC> getAllEmpresasEC() {
        try {
            return empresaECDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Blank codes are rejected by StringUtils.isEmpty before any query. The catch takes any
     * Exception, not just SQLException, so any failure in the work-order lookup ends as null.
     */
    public Empresa getByCodigoAparatoFromOt(String codigoAparato) {
        try {
            if (StringUtils.isEmpty(codigoAparato))
                return null;

            RepoOrdenesTrabajo ordenesTrabajo = DataContext.getOrdenesTrabajo();

            OrdenTrabajo ot = ordenesTrabajo.getByCodigoAparato((codigoAparato));

            // With no matching order the method returns null; with a match whose codigoEmpresa is
            // null, getById also returns null.
            if (ot != null) {
                return getById(ot.getCodigoEmpresa());
            }

        } catch (Exception e) {
            Log.e(TAG, e);
        }
        return null;
    }

}
