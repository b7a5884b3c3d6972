/*
 * Stores work-order checklist lines through an ORMLite DAO and builds them from checklist
 * definitions when an order has none. As in the sibling repositories, SQL errors are logged and
 * turned into 0 or null. fill and fillPorTipoOt both load the rows stored for the order's idOT
 * into the LineaOT and return if any exist. Otherwise they create one ChecklistOT per definition,
 * save it at once and append it. The two differ only in how they choose definitions: fill uses the
 * period from the order date, and fillPorTipoOt uses the order type.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.ChecklistDef;
import com.dorderel.models.ChecklistOT;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class RepoChecklistOT {
    private static final String TAG = "RepoChecklistOT";
    Dao<ChecklistOT, String> dao;

    public RepoChecklistOT(DatabaseHelper helper) {
        try {
            dao = helper.getChecklistOTDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(ChecklistOT item) {
        try {
            int result = dao.create(item);

            // refresh reloads the item from its stored row, so values set by the database appear
            // on the caller's object.
            dao.refresh(item);

            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    public int update(ChecklistOT item) {
        try {
            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(item);
            return status.getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Returns nothing; a failure on one item is only logged, and the loop goes on with the rest.
     */
    public void update(List<ChecklistOT> list) {
        if (list == null)
            return;

        for (ChecklistOT item : list)
            update(item);
    }

    public int delete(ChecklistOT item) {
        try {
            return dao.delete(item);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Removes every checklist row of the work order and returns how many were deleted, or 0 on
     * error.
     */
    public int deleteByIdOT(int idOT) {
        try {
            DeleteBuilder<ChecklistOT, String> builder = dao.deleteBuilder();
            builder.where().eq("idOT", idOT);

            return dao.delete(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * id must not be null, because toString would then throw outside the SQLException handler.
     */
    public ChecklistOT getById(Integer id) {
        try {
            return dao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * If several rows share the idDorderel, only the first one returned is used; the result is
     * null when none match or on error.
     */
    public ChecklistOT getByIdDorderel(int idDorderel) {
        try {
            QueryBuilder<ChecklistOT, String> builder = dao.queryBuilder();

            Where<ChecklistOT, String> where = builder.where();
            where.eq("idDorderel", String.valueOf(idDorderel));

            PreparedQuery<ChecklistOT> query = builder.prepare();

            return dao.queryForFirst(query);
        } catch (SQLException e) {
            Log.e(TAG, e);

        }
        return null;
    }

    public List<ChecklistOT> getByIdOT(int idOT) {
        try {
            QueryBuilder<ChecklistOT, String> builder = dao.queryBuilder();

            Where<ChecklistOT, String> where = builder.where();
            where.eq("idOT", String.valueOf(idOT));

            // Sort order depends on the company. ElcanLasso sorts by tipo descending and then
            // numLinea. Vertitec sorts by ubicacion and then numLinea as an integer. All others
            // sort by ubicacion and then numLinea as text, where "10" sorts before "2".
            if (Company.isElcanLasso())
                builder.orderByRaw("tipo desc, numLinea ");
            else if (!Company.isVertitec())
                builder.orderByRaw("ubicacion, numLinea");

            // For Vertitec lines are grouped by ubicacion and numLinea is sorted as a number.
            if (Company.isVertitec())
                builder.orderByRaw("ubicacion, CAST(numLinea AS INT)");
            PreparedQuery<ChecklistOT> query = builder.prepare();

            return dao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);

        }
        return null;
    }


    /**
     * Función que mira si el checklist existe. Si no existe lo crea copiándolo de las
     * definiciones de checklist y lo añade a la línea de OT
     * @param ot Ref. OT. Se usa para recuperar la fecha
     * @param lineaOT Línea de OT a la que se añade el checklist
     * @param tipoOt tipo de OT
     */
    public void fill(OrdenTrabajo ot, LineaOT lineaOT, String tipoOt) {
        // The line's checklist is always replaced by the rows of the whole order (idOT), so every
        // LineaOT of the same order receives the same rows.
        lineaOT.setChecklist(DataContext.getChecklistOT().getByIdOT(ot.getIdOT()));

        if (lineaOT.getChecklist().size() > 0)
            return;

        // Si no existe el checklist se tiene que crear
        Calendar cal = Calendar.getInstance();
        cal.setTime(ot.getFechaOT());
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12; a March date gives 2 + 1 = 3.
        int month = cal.get(Calendar.MONTH) + 1;

        // ElcanLasso forces month 1 and drops the order type; CCMedico forces month 1 but keeps
        // the type. Both still use the year from the order date.
        if (Company.isElcanLasso()) {
            month = 1;
            tipoOt = null;
        } else if (Company.isCCMedico())
            month = 1;

        List<ChecklistDef> defs = DataContext.getChecklistDef().
                getAllByPeriod(tipoOt, cal.get(Calendar.YEAR), month, null, null, null);
        RepoChecklistOT elements = DataContext.getChecklistOT();

        for (ChecklistDef def : defs) {
            ChecklistOT dbItem = new ChecklistOT();
            dbItem.setIdOT(ot.getIdOT());
            // The definition's numLinea is stored as text, which is why getByIdOT casts it to a
            // number when sorting for Vertitec.
            dbItem.setNumLinea(String.valueOf(def.getNumLinea()));
            dbItem.setDescripcion(def.getDescripcion());
            dbItem.setUbicacion(def.getUbicacion());
            dbItem.setTipo(def.getTipo());

            // Each new row is saved right away with createOrUpdate, so a later call finds rows for
            // this idOT and returns early instead of creating duplicates.
            elements.update(dbItem);

            lineaOT.getChecklist().add(dbItem);
        }
    }

    /**
     * Same load, check and create flow as fill, but definitions are chosen only by tipoOt, with no
     * year or month involved.
     */
    public void fillPorTipoOt(OrdenTrabajo ot, LineaOT lineaOT, String tipoOt) {
        lineaOT.setChecklist(DataContext.getChecklistOT().getByIdOT(ot.getIdOT()));

        if (lineaOT.getChecklist().size() > 0)
            return;

        // Si no existe el checklist se tiene que crear
        Calendar cal = Calendar.getInstance();
        cal.setTime(ot.getFechaOT());

        List<ChecklistDef> defs = DataContext.getChecklistDef().getAllByTipoOt(tipoOt);
        RepoChecklistOT elements = DataContext.getChecklistOT();

        for (ChecklistDef def : defs) {
            ChecklistOT dbItem = new ChecklistOT();
            dbItem.setIdOT(ot.getIdOT());
            dbItem.setNumLinea(String.valueOf(def.getNumLinea()));
            dbItem.setDescripcion(def.getDescripcion());
            dbItem.setUbicacion(def.getUbicacion());
            dbItem.setTipo(def.getTipo());

            elements.update(dbItem);

            lineaOT.getChecklist().add(dbItem);
        }
    }
}
