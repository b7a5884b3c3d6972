/*
 * Wraps an ORMLite DAO for safety checklist definitions and uses those definitions to seed safety
 * checklists. Every database method catches SQLException, logs it, and returns 0 or null instead
 * of throwing, so callers must be ready for a null list. Each fill overload first loads the
 * owner's saved lines through the DataContext repositories if none are attached yet. Only when
 * that list is empty does it copy each matching definition into a new line and append it to the
 * list. The fill methods never save the lines they add; the caller has to persist them.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.Aparato;
import com.dorderel.models.ChecklistDefSeguridad;
import com.dorderel.models.ChecklistEstudioSeguridad;
import com.dorderel.models.ChecklistSeguridad;
import com.dorderel.models.EstudioSeguridad;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.Parte;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoChecklistDefSeguridad {
    private static final String TAG = "RepoChecklistDefSeguridad";
    /**
     * The DAO is keyed by String, so integer ids are converted with String.valueOf before each
     * lookup.
     */
    Dao<ChecklistDefSeguridad, String> dao;

    public RepoChecklistDefSeguridad(DatabaseHelper helper) {
        try {
            dao = helper.getChecklistDefSeguridadDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Returns the number of rows inserted, which is 1 for a single new row, or 0 when the insert
     * throws.
     */
    public int create(ChecklistDefSeguridad item) {
        try {
            return dao.create(item);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * createOrUpdate inserts the row when its id is not yet stored and updates it otherwise; the
     * result is the number of rows changed, or 0 on error.
     */
    public int update(ChecklistDefSeguridad item) {
        try {
            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(item);
            return status.getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public ChecklistDefSeguridad getById(int id) {
        try {
            return dao.queryForId(String.valueOf(id));
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Saves items one at a time through update(item); the result is the list size, not the number
     * of rows changed, so 3 items with one failing still returns 3.
     */
    public int update(Collection<ChecklistDefSeguridad> list) {
        if (list == null)
            return 0;

        for (ChecklistDefSeguridad item : list) {
            update(item);
        }
        return list.size();
    }

    /**
     * The delete builder has no where clause, so every definition row is removed.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<ChecklistDefSeguridad, String> builder = dao.deleteBuilder();

            dao.delete(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int delete(ChecklistDefSeguridad item) {
        try {
            return dao.delete(item);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Each row is a String array with codigo at index 0 and tipo at index 1, one row per distinct
     * pair, sorted by codigo; returns null on error.
     */
    public List<String[]> getTipos() {
        try {
            GenericRawResults<String[]> rawResults =
                    dao.queryRaw("SELECT DISTINCT codigo, tipo FROM checklistDefSeguridad ORDER BY codigo");
            return rawResults.getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<ChecklistDefSeguridad> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns the definitions whose tipo equals the argument, sorted by numLinea ascending, or
     * null on SQL error.
     */
    public List<ChecklistDefSeguridad> getAllByTipo(String tipo) {
        try {
            QueryBuilder<ChecklistDefSeguridad, String> builder = dao.queryBuilder();

            Where<ChecklistDefSeguridad, String> where = builder.where();
            where.eq("tipo", tipo);

            builder.orderBy("numLinea", true);
            PreparedQuery<ChecklistDefSeguridad> query = builder.prepare();

            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Función que a partir de una engrase y un aparato completa el checklistSeguridad
     * @param aparato Ref. Aparato
     * @param engrase Línea de engrase a la que se van a añadir los defectos
     */
    public void fill(Aparato aparato, LineaEngrase engrase) {
        // Saved lines are loaded only when nothing is attached, so a list already held in memory,
        // including unsaved edits, is kept as it is.
        if (engrase.getChecklistSeguridad() == null) {
            engrase.setChecklistSeguridad(DataContext.getChecklistSeguridad().getByIdLineaEngrase(engrase.getId()));
        }

        List<ChecklistSeguridad> list = engrase.getChecklistSeguridad();

        // Seeding needs a non-null aparato, an empty list and a non-empty check code, so existing
        // lines are never duplicated by calling fill again.
        if (aparato != null &&
                (list.isEmpty() && !StringUtils.isEmpty(aparato.getCodigoCheckSeg()))) {
            // The apparatus check code serves as the tipo filter, so the lines follow the
            // definitions' numLinea order.
            List<ChecklistDefSeguridad> defs = getAllByTipo(aparato.getCodigoCheckSeg());
            for (ChecklistDefSeguridad def : defs) {
                ChecklistSeguridad dbItem = new ChecklistSeguridad();
                dbItem.setCodigo(def.getCodigo());
                dbItem.setTipo(def.getTipo());
                dbItem.setDescripcion(def.getDescripcion());
                dbItem.setEngrase(engrase);
                dbItem.setChecklistDefSeguridad(def);
                // idDorderel takes the definition id, linking the new line to its definition.
                dbItem.setIdDorderel(def.getId());
                // The new line goes only into the in-memory list;
                // RepoChecklistSeguridad.update(list) can store it later.
                list.add(dbItem);
            }
        }
    }

    /**
     * Same flow as the engrase overload, except that aparato is read without a null check, so it
     * must be non-null.
     */
    public void fill(Aparato aparato, LineaAviso aviso) {
        if (aviso.getChecklistSeguridad() == null) {
            aviso.setChecklistSeguridad(DataContext.getChecklistSeguridad().getByIdLineaAviso(aviso.getId()));
        }

        List<ChecklistSeguridad> list = aviso.getChecklistSeguridad();

        // The list is seeded when it is empty and either the apparatus has a code, or it has none
        // and the company is Inyman or Autesa. For example, code "X" seeds for any company, while
        // no code seeds only for those two companies.
        if ((list.isEmpty() && !StringUtils.isEmpty(aparato.getCodigoCheckSeg()))
                || (list.isEmpty() && StringUtils.isEmpty(aparato.getCodigoCheckSeg()) && (Company.isInyman() || Company.isAutesa()))) {
            List<ChecklistDefSeguridad> defs = getAllByTipo(
                    Company.isInyman() ? "ACT" : aparato.getCodigoCheckSeg());
            for (ChecklistDefSeguridad def : defs) {
                ChecklistSeguridad dbItem = new ChecklistSeguridad();
                dbItem.setCodigo(def.getCodigo());
                dbItem.setTipo(def.getTipo());
                dbItem.setDescripcion(def.getDescripcion());
                // The line is linked through the aviso object itself, while the parte overload
                // stores only the id.
                dbItem.setAviso(aviso);
                dbItem.setChecklistDefSeguridad(def);
                dbItem.setIdDorderel(def.getId());
                list.add(dbItem);
            }
        }
    }

    public void fill(Aparato aparato, Parte parte) {
        if (parte.getChecklistSeguridad() == null) {
            parte.setChecklistSeguridad(DataContext.getChecklistSeguridad().getByIdParte(parte.getId()));
        }

        List<ChecklistSeguridad> list = parte.getChecklistSeguridad();

        if ((list.isEmpty() && !StringUtils.isEmpty(aparato.getCodigoCheckSeg()))
                || (list.isEmpty() && StringUtils.isEmpty(aparato.getCodigoCheckSeg()) && (Company.isInyman() || Company.isAutesa()))) {
            List<ChecklistDefSeguridad> defs = getAllByTipo(
                    Company.isInyman() ? "ACT" : aparato.getCodigoCheckSeg());
            for (ChecklistDefSeguridad def : defs) {
                ChecklistSeguridad dbItem = new ChecklistSeguridad();
                dbItem.setCodigo(def.getCodigo());
                dbItem.setTipo(def.getTipo());
                dbItem.setDescripcion(def.getDescripcion());
                // Only the numeric parte id is stored, which matches the parteId column that
                // RepoChecklistSeguridad filters and deletes on.
                dbItem.setParteId(parte.getId());
                dbItem.setChecklistDefSeguridad(def);
                dbItem.setIdDorderel(def.getId());
                list.add(dbItem);
            }
        }
    }

    /**
     * A study has no apparatus check code, so an empty checklist gets a line for every definition;
     * the study screen filters them by type.
     */
    public void fill(EstudioSeguridad estudio) {
        if (estudio.getChecklist() == null) {
            estudio.setChecklist(DataContext.getChecklistEstudioSeguridad().getByIdEstudio(estudio.getId()));
        }

        List<ChecklistEstudioSeguridad> list = estudio.getChecklist();

        if (list.isEmpty()) {
            // getAll applies no tipo filter and no ORDER BY, so the study gets every definition in
            // the database's default row order.
            for (ChecklistDefSeguridad def : getAll()) {
                ChecklistEstudioSeguridad dbItem = new ChecklistEstudioSeguridad();
                dbItem.setCodigo(def.getCodigo());
                dbItem.setTipo(def.getTipo());
                dbItem.setDescripcion(def.getDescripcion());
                dbItem.setEstudio(estudio);
                dbItem.setChecklistDefSeguridad(def);
                dbItem.setIdDorderel(def.getId());
                list.add(dbItem);
            }
        }
    }
}
