/*
 * Reads and writes two related ORMLite tables, Vehiculo and VehiculoCarburante, through two Dao
 * fields set in the constructor. Vehiculo rows are found by codigo or by either of two operator
 * columns. VehiculoCarburante rows are looked up by vehicle code, mes and ejercicio, and the
 * finalizado flag splits them into active and archived sets. The raw-SQL methods join the two
 * tables on VehiculoCarburante.codigoVehiculo = Vehiculo.codigo and return String[] rows with a
 * fixed column order for display lists. Database errors are logged and turned into 0, null or no
 * action rather than thrown.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.Vehiculo;
import com.dorderel.models.VehiculoCarburante;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.Collection;
import java.util.List;

public class RepoVehiculos {
    private static final String TAG = "RepoVehiculos";

    Dao<Vehiculo, String> dao;
    Dao<VehiculoCarburante, String> daoCarburante;

    public RepoVehiculos(DatabaseHelper databaseHelper) {
        try {
            // Both Daos are fetched in one try block, so if getVehiculoDao throws, daoCarburante
            // is never assigned either.
            this.dao = databaseHelper.getVehiculoDao();
            this.daoCarburante = databaseHelper.getVehiculoCarburanteDao();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Vehiculo vehiculo) {
        try {
            return dao.create(vehiculo);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(Vehiculo vehiculo) {
        try {
            return dao.createOrUpdate(vehiculo).getNumLinesChanged();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Returns the collection size rather than the rows changed, since each per-item result is
     * dropped; a null collection gives 0.
     */
    public int update(Collection<Vehiculo> vehiculos) {
        if (vehiculos == null) return 0;
        for (Vehiculo vehiculo: vehiculos)
            update(vehiculo);

        return vehiculos.size();
    }

    public int delete(Vehiculo vehiculo) {
        try {
            return dao.delete(vehiculo);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * The string is matched against the codigo column through getByCodigo, not against the primary
     * key that getById uses; an empty or unknown code returns 0 without touching the table.
     */
    public int delete(String idVehiculo) {
        Vehiculo vehiculo = getByCodigo(idVehiculo);
        if (vehiculo != null) {
            return delete(vehiculo);
        } else {
            return 0;
        }
    }

    /**
     * Overload for VehiculoCarburante, routed to daoCarburante; returns the lines changed by the
     * upsert.
     */
    public int update(VehiculoCarburante carburante) {
        try {
            return daoCarburante.createOrUpdate(carburante).getNumLinesChanged();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Deletes a VehiculoCarburante by its id through daoCarburante; returns 0 when nothing matched
     * or on error.
     */
    public int delete(VehiculoCarburante carburante) {
        try {
            return daoCarburante.delete(carburante);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public void deleteAll() {
        try {
            DeleteBuilder<Vehiculo, String> deleteBuilder = dao.deleteBuilder();
            PreparedDelete<Vehiculo> preparedDelete = deleteBuilder.prepare();
            dao.delete(preparedDelete);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Removes this operator's VehiculoCarburante rows whose finalizado is not 1; in SQL a NULL
     * finalizado fails the <> test, so such rows are kept. The code is bound as a ? parameter, and
     * String.valueOf turns a null code into the text "null".
     */
    public void deleteAllActive(String codigoOperario) {
        try {
            daoCarburante.executeRaw("DELETE FROM VehiculoCarburante WHERE codigoOperario = ?  AND finalizado <> 1", String.valueOf(codigoOperario));
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Primary-key lookup using the String id as given; contrast getByCodigo, which searches the
     * codigo column.
     */
    public Vehiculo getById(String idVehiculo) {
        try {
            return dao.queryForId(idVehiculo);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public VehiculoCarburante getCarburanteById(int idCarburante) {
        try {
            return daoCarburante.queryForId(String.valueOf(idCarburante));
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Null or empty codes short-circuit to null before any query; otherwise the first row with
     * that codigo is returned, or null if none exists.
     */
    public Vehiculo getByCodigo(String codigoVehiculo) {
        try {
            if (StringUtils.isEmpty(codigoVehiculo)) return null;

            QueryBuilder<Vehiculo, String> qb = dao.queryBuilder();
            qb.where().eq("codigo", codigoVehiculo);
            PreparedQuery<Vehiculo> pq = qb.prepare();

            return dao.queryForFirst(pq);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public VehiculoCarburante getByIdDorderel(int idVehicuoDorderel) {
        try {
            QueryBuilder<VehiculoCarburante, String> qb = daoCarburante.queryBuilder();
            qb.where().eq("idManVehDorderel", idVehicuoDorderel);
            PreparedQuery<VehiculoCarburante> pq = qb.prepare();

            return daoCarburante.queryForFirst(pq);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * All three filters must match; queryForFirst returns one row even if several share mes,
     * ejercicio and vehicle code, and no ORDER BY decides which.
     */
    public VehiculoCarburante getByMonth(int mes, int ejercicio, String codigoVehiculo) {
        try {
            QueryBuilder<VehiculoCarburante, String> qb = daoCarburante.queryBuilder();
            qb.where().eq("mes", mes).and().eq("ejercicio", ejercicio).and().eq("codigoVehiculo", codigoVehiculo);
            PreparedQuery<VehiculoCarburante> pq = qb.prepare();

            return daoCarburante.queryForFirst(pq);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * An operator may be stored in either codigoOperario or codigoOperario2, so the two columns
     * are ORed.
     */
    public List<Vehiculo> getByCodigoOperarioList(String codigoOperario) {
        try {
            QueryBuilder<Vehiculo, String> qb = dao.queryBuilder();
            qb.where().eq("codigoOperario", codigoOperario).or().eq("codigoOperario2", codigoOperario);
            PreparedQuery<Vehiculo> pq = qb.prepare();

            return dao.query(pq);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Uses the same filter as getByCodigoOperarioList but keeps only the first match; with no
     * ordering, the database decides which vehicle comes back when the operator has several.
     */
    public Vehiculo getByCodigoOperario(String codigoOperario) {
        try {
            QueryBuilder<Vehiculo, String> qb = dao.queryBuilder();
            qb.where().eq("codigoOperario", codigoOperario).or().eq("codigoOperario2", codigoOperario);
            PreparedQuery<Vehiculo> pq = qb.prepare();

            return dao.queryForFirst(pq);

        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Vehiculo> getAll() {
        try {
            return dao.queryForAll();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * setCountOf turns the query into a COUNT, and countOf runs it; rows for this operator with
     * finalizado false are counted, or 0 is returned on error.
     */
    public long getAllNew(String codigoOperario) {
        try {
            QueryBuilder<VehiculoCarburante, String> qb = daoCarburante.queryBuilder();
            qb.setCountOf(true);
            qb.where().eq("codigoOperario", codigoOperario).and().eq("finalizado", false);
            PreparedQuery<VehiculoCarburante> pq = qb.prepare();

            return daoCarburante.countOf(pq);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * When Company.isPolo() is true, a row must also have finalizado true to be listed; otherwise
     * any row with no fechaTraspaso qualifies.
     */
    public List<VehiculoCarburante> getAllCarburanteSendingPending() {
        try {
            QueryBuilder<VehiculoCarburante, String> qb = daoCarburante.queryBuilder();
            if (!Company.isPolo())
                qb.where().isNull("fechaTraspaso");
            else
                qb.where().isNull("fechaTraspaso").and().eq("finalizado", true);

            PreparedQuery<VehiculoCarburante> query = qb.prepare();

            return daoCarburante.query(query);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Builds the display array from getAll; if that query fails and yields null, the result holds
     * only the leading empty entry.
     */
    public String[] getListAsArray() {
        List<Vehiculo> vehiculos = getAll();

        return getListAsArray(vehiculos);
    }

    /**
     * Each String[] holds, by index: 0 descripcion or ''; 1 the vehicle codigo or, when the LEFT
     * JOIN finds no Vehiculo, the carburante's own codigoVehiculo; 2 modelo or ''; 3 always null;
     * 4 the carburante id; 5 ejercicio; 6 mes; 7 fechaRevisionVehiculo as dd/mm/yyyy. Only
     * finalizado = 0 rows for the operator are included, earliest revision date first.
     */
    public List<String[]> getAllControlVehiculosActive(String codigoOperario) {
        try {
            GenericRawResults<String[]> rawResults =
                    daoCarburante.queryRaw("SELECT ifnull(descripcion, ''), ifnull(Vehiculo.codigo, VehiculoCarburante.codigoVehiculo), ifnull(modelo, ''), null, VehiculoCarburante.id, " +
                            " VehiculoCarburante.ejercicio, VehiculoCarburante.mes, strftime('%d/%m/%Y',VehiculoCarburante.fechaRevisionVehiculo)" +
                    " FROM VehiculoCarburante LEFT JOIN Vehiculo ON VehiculoCarburante.codigoVehiculo = Vehiculo.codigo" +
                    " WHERE VehiculoCarburante.codigoOperario = ? AND finalizado = 0" +
                            " ORDER BY VehiculoCarburante.fechaRevisionVehiculo", String.valueOf(codigoOperario));

            return rawResults.getResults();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);

            return null;
        }
    }

    /**
     * Same column layout as getAllControlVehiculosActive, but for finalizado = 1 rows, sorted by
     * fecha with the latest first.
     */
    public List<String[]> getAllControlVehiculosArchived(String codigoOperario) {
        try {
            GenericRawResults<String[]> rawResults =
                    daoCarburante.queryRaw("SELECT ifnull(descripcion, ''), ifnull(Vehiculo.codigo, VehiculoCarburante.codigoVehiculo), ifnull(modelo, ''), null, VehiculoCarburante.id, " +
                                    " VehiculoCarburante.ejercicio, VehiculoCarburante.mes, strftime('%d/%m/%Y',VehiculoCarburante.fechaRevisionVehiculo)" +
                                    " FROM VehiculoCarburante LEFT JOIN Vehiculo ON VehiculoCarburante.codigoVehiculo = Vehiculo.codigo" +
                                    " WHERE VehiculoCarburante.codigoOperario = ? AND finalizado = 1" +
                                    " ORDER BY VehiculoCarburante.fecha desc", String.valueOf(codigoOperario));

            return rawResults.getResults();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);

            return null;
        }
    }

    /**
     * Lists every vehicle as five columns (descripcion, codigo, modelo, null, -1), keeping slot 4
     * where getAllVehiculosArchived puts the VehiculoCarburante id.
     */
    public List<String[]> getAllVehiculos() {
        try {
            GenericRawResults<String[]> rawResults =
                    dao.queryRaw("SELECT descripcion, " +
                            "codigo, modelo, null, -1 FROM Vehiculo");

            return rawResults.getResults();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);

            return null;
        }
    }

    /**
     * The INNER JOIN drops carburante rows that have no matching Vehiculo, unlike the LEFT JOIN in
     * the control queries; slot 3 carries fecha as dd-mm-yyyy HH:MM and slot 4 the carburante id.
     */
    public List<String[]> getAllVehiculosArchived(String codigoOperario) {
        try {
            GenericRawResults<String[]> rawResults =
                    dao.queryRaw("SELECT descripcion, " +
                            "codigo, modelo, strftime('%d-%m-%Y  %H:%M',VehiculoCarburante.fecha), VehiculoCarburante.id" +
                            " FROM Vehiculo" +
                            " INNER JOIN VehiculoCarburante ON VehiculoCarburante.codigoVehiculo = Vehiculo.codigo" +
                            " WHERE VehiculoCarburante.codigoOperario = ? AND finalizado = 1", String.valueOf(codigoOperario));

            return rawResults.getResults();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, e);

            return null;
        }
    }

    /**
     * The result has one more slot than the list: index 0 is an empty string, followed by each
     * vehicle as "codigo - descripcion". For example, vehicles A1/Van and B2/Truck give {"", "A1 -
     * Van", "B2 - Truck"}, and a null list gives {""}.
     */
    public String[] getListAsArray(List<Vehiculo> vehiculos) {
        int length = 1;
        if (vehiculos != null)
            length += (vehiculos.size());
        String[] arrayResult = new String[length];
        int i = 0;
        arrayResult[i] = "";
        if (vehiculos != null)
            for (int cont = 0; cont < vehiculos.size(); cont++) {
                arrayResult[i + 1] = vehiculos.get(cont).getCodigo() + " - " + vehiculos.get(cont).getDescripcion();
                i++;
            }

        return arrayResult;
    }
}
