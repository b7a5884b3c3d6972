/*
 * Persists and queries OTPCI rows, their LineaParteOTPCI lines and ten equipment tables through
 * ORMLite DAOs that the constructor obtains once and every method then shares. Equipment rows
 * belong to an OTPCI through PCIId, which holds the order's numOT rather than its id, while lines
 * point to their OTPCI through OTPCI_id. Lines that are finished but not yet transferred are
 * collected by getAllSendingPending, together with equipment whose estado is "M". markAsTraspasado
 * then stamps the line and resets that equipment state. Materials, photos, operator work and
 * technical variables go through other repositories reached via DataContext, and methods catch
 * SQLException and answer 0, -1, null or nothing.
 */
package com.dorderel.data.pci;

import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.DatabaseHelper;
import com.dorderel.data.RepoMateriales;
import com.dorderel.data.RepoPlantillaDatosTecnicos;
import com.dorderel.models.pci.EquipoOTPCIBI;
import com.dorderel.models.pci.EquipoOTPCICS;
import com.dorderel.models.pci.EquipoOTPCIDT;
import com.dorderel.models.pci.EquipoOTPCIDTINV;
import com.dorderel.models.pci.EquipoOTPCIEX;
import com.dorderel.models.pci.EquipoOTPCIGA;
import com.dorderel.models.pci.EquipoOTPCIGABOMJOC;
import com.dorderel.models.pci.EquipoOTPCIGADEPAGU;
import com.dorderel.models.pci.EquipoOTPCIGAGRUDIE;
import com.dorderel.models.pci.EquipoOTPCIGAGRUELE;
import com.dorderel.models.pci.IEquipo;
import com.dorderel.models.pci.LineaParteOTPCI;
import com.dorderel.models.pci.OTPCI;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RepoOTPCI {
    private final static String TAG = "RepoOTPCI";

    /**
     * Besides mapping OTPCI, this DAO sends raw UPDATE and DELETE statements to the line and
     * equipment tables. The table named in the SQL text, not the DAO's entity class, decides which
     * rows are touched.
     */
    Dao<OTPCI, String> otDao;
    Dao<LineaParteOTPCI, String> lineaParteDao;
    /**
     * Besides its own entity, this DAO is the channel for the raw deletes in deleteEquipos and
     * deleteVariablesTecnicas, whatever table those statements name.
     */
    Dao<EquipoOTPCIEX, String> equipoOTPCIEXDao;
    Dao<EquipoOTPCIBI, String> equipoOTPCIBIDao;
    Dao<EquipoOTPCICS, String> equipoOTPCICSDao;
    Dao<EquipoOTPCIDT, String> equipoOTPCIDTDao;
    Dao<EquipoOTPCIDTINV, String> equipoOTPCIDTINVDao;
    Dao<EquipoOTPCIGA, String> equipoOTPCIGADao;
    Dao<EquipoOTPCIGABOMJOC, String> equipoOTPCIGABOMJOCDao;
    Dao<EquipoOTPCIGADEPAGU, String> equipoOTPCIGADEPAGUDao;
    Dao<EquipoOTPCIGAGRUELE, String> equipoOTPCIGAGRUELEDao;
    Dao<EquipoOTPCIGAGRUDIE, String> equipoOTPCIGAGRUDIEDao;

    /**
     * The twelve DAOs are looked up in order inside one try. If getDao throws, every field after
     * the failing one stays null, so later calls that use those fields fail with
     * NullPointerException rather than SQLException.
     */
    public RepoOTPCI(DatabaseHelper helper)
    {
        try
        {
            otDao = helper.getDao(OTPCI.class);
            lineaParteDao = helper.getDao(LineaParteOTPCI.class);
            equipoOTPCIEXDao = helper.getDao(EquipoOTPCIEX.class);
            equipoOTPCIBIDao = helper.getDao(EquipoOTPCIBI.class);
            equipoOTPCICSDao = helper.getDao(EquipoOTPCICS.class);
            equipoOTPCIDTDao = helper.getDao(EquipoOTPCIDT.class);
            equipoOTPCIDTINVDao = helper.getDao(EquipoOTPCIDTINV.class);
            equipoOTPCIGADao = helper.getDao(EquipoOTPCIGA.class);
            equipoOTPCIGABOMJOCDao = helper.getDao(EquipoOTPCIGABOMJOC.class);
            equipoOTPCIGADEPAGUDao = helper.getDao(EquipoOTPCIGADEPAGU.class);
            equipoOTPCIGAGRUELEDao = helper.getDao(EquipoOTPCIGAGRUELE.class);
            equipoOTPCIGAGRUDIEDao = helper.getDao(EquipoOTPCIGAGRUDIE.class);
        }
        catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    // OT
    public int create(OTPCI ot)
    {
        // Returns the row count ORMLite reports for the insert, or 0 when the insert throws.
        try {return otDao.create(ot); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(OTPCI ot)
    {
        // createOrUpdate inserts when no row has the object's id and updates the row otherwise.
        // The value returned is the number of rows changed, or 0 on SQLException.
        try { return otDao.createOrUpdate(ot).getNumLinesChanged(); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(LineaParteOTPCI linea)
    {
        try {
            // The line is saved first, then its materials, photos and operator work through the
            // DataContext repositories. The returned count covers only the line row, and if saving
            // the line throws, the dependent saves are skipped.
            int result = lineaParteDao.createOrUpdate(linea).getNumLinesChanged();
            // Tabla de materiales
            DataContext.getMateriales().update(linea.getMateriales());
            // Tabla de fotos
            DataContext.getFotos().update(linea.getFotos());
            // Tabla de trabajos del operario
            DataContext.getTrabajosOperario().update(linea.getTrabajosOperario());
            return result;
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Stamps fechaTraspaso on the line so that getAllSendingPending stops returning it. It then
     * resets estado to null on every equipment row of the line's order and deletes that order's
     * equipment rows with a negative Id. The reset matters because loadEquipos with modificados
     * true selects only estado "M"; without it, a later line of the same order would pick up the
     * same equipment again.
     */
    public void markAsTraspasado(LineaParteOTPCI linea, String condicionTraspaso)
    {
        // Marco la línea con la fecha de traspaso actual
        try
        {
            // The in-memory line keeps this timestamp even if the DAO update below fails.
            linea.setFechaTraspaso(new Date());
            lineaParteDao.update(linea);
        }
        catch (SQLException e)
        {
            // Si falla, copio fechaFin como fecha de traspaso directamente por SQL
            try
            {
                // Fallback for when the mapped update throws: the stored fechaFin is copied into
                // fechatraspaso. Lines reach this method from the pending query with fechaFin set,
                // so the copied value is non-null and also takes the line out of that query.
                String rawSql = "update LineaParteOTPCI set fechatraspaso = fechaFin where id = " + String.valueOf(linea.getId());
                otDao.updateRaw(rawSql);
            }
            catch (SQLException e2)
            {
                Log.e(TAG, e);
            }
        }

        // Limpio el estado de todos los equipos de la OT
        try
        {
            // Equipment rows reference the order by numOT in PCIId, so the line's numOT is the
            // filter for every statement below, and it is bound as a parameter.
            String numOT = linea.getNumOT();
            String whereClause = " PCIId = ?";
            // All twenty raw statements share one try block, so the first one that throws leaves
            // the remaining tables untouched.
            String rawSql = "UPDATE EquipoOTPCIEX SET estado = null where " + whereClause;
            otDao.updateRaw(rawSql, numOT);
            rawSql = "UPDATE EquipoOTPCIBI SET estado = null where " + whereClause;
            otDao.updateRaw(rawSql, numOT);
            rawSql = "UPDATE EquipoOTPCICS SET estado = null where " + whereClause;
            otDao.updateRaw(rawSql, numOT);
            rawSql = "UPDATE EquipoOTPCIDT SET estado = null where " + whereClause;
            otDao.updateRaw(rawSql, numOT);
            rawSql = "UPDATE EquipoOTPCIDTINV SET estado = null where " + whereClause;
            otDao.updateRaw(rawSql, numOT);
            rawSql = "UPDATE EquipoOTPCIGA SET estado = null where " + whereClause;
            otDao.updateRaw(rawSql, numOT);
            rawSql = "UPDATE EquipoOTPCIGABOMJOC SET estado = null where " + whereClause;
            otDao.updateRaw(rawSql, numOT);
            rawSql = "UPDATE EquipoOTPCIGADEPAGU SET estado = null where " + whereClause;
            otDao.updateRaw(rawSql, numOT);
            rawSql = "UPDATE EquipoOTPCIGAGRUDIE SET estado = null where " + whereClause;
            otDao.updateRaw(rawSql, numOT);
            rawSql = "UPDATE EquipoOTPCIGAGRUELE SET estado = null where " + whereClause;
            otDao.updateRaw(rawSql, numOT);


            // Borro los equipos con Id negativo
            rawSql = "DELETE FROM EquipoOTPCIEX where Id < 0 and " + whereClause;
            // Only rows of this order's PCIId with a negative Id are removed. Rows with an Id of
            // zero or above survive, with their estado cleared above.
            otDao.executeRaw(rawSql, numOT);
            rawSql = "DELETE FROM EquipoOTPCIBI where Id < 0 and " + whereClause;
            otDao.executeRaw(rawSql, numOT);
            rawSql = "DELETE FROM EquipoOTPCICS where Id < 0 and " + whereClause;
            otDao.executeRaw(rawSql, numOT);
            rawSql = "DELETE FROM EquipoOTPCIDT where Id < 0 and " + whereClause;
            otDao.executeRaw(rawSql, numOT);
            rawSql = "DELETE FROM EquipoOTPCIDTINV where Id < 0 and " + whereClause;
            otDao.executeRaw(rawSql, numOT);
            rawSql = "DELETE FROM EquipoOTPCIGA where Id < 0 and " + whereClause;
            otDao.executeRaw(rawSql, numOT);
            rawSql = "DELETE FROM EquipoOTPCIGABOMJOC where Id < 0 and " + whereClause;
            otDao.executeRaw(rawSql, numOT);
            rawSql = "DELETE FROM EquipoOTPCIGADEPAGU where Id < 0 and " + whereClause;
            otDao.executeRaw(rawSql, numOT);
            rawSql = "DELETE FROM EquipoOTPCIGAGRUELE where Id < 0 and " + whereClause;
            otDao.executeRaw(rawSql, numOT);
            rawSql = "DELETE FROM EquipoOTPCIGAGRUDIE where Id < 0 and " + whereClause;
            otDao.executeRaw(rawSql, numOT);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
        }
    }

    public void clearExtintoresEliminados(String idOT)
    {
        try
        {
            // idOT is written straight into the SQL text, so it has to be a numeric id string for
            // the statement to parse and match the OTPCI row.
            String rawSql = "UPDATE OTPCI SET idExtintoresEliminados = null WHERE id = " + idOT;
            otDao.updateRaw(rawSql);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Behaves like delete(ot, false): it removes all equipment of the order from the ten tables,
     * then the OTPCI row. deleteEquipos catches its own errors, so a failing table stops neither
     * the other tables nor the final delete. The result is the count from otDao.delete.
     */
    public int delete(OTPCI ot)
    {
        try {
            deleteEquipos("EquipoOTPCIEX", ot.getNumOT(), false);
            deleteEquipos("EquipoOTPCIBI", ot.getNumOT(), false);
            deleteEquipos("EquipoOTPCICS", ot.getNumOT(), false);
            deleteEquipos("EquipoOTPCIDT", ot.getNumOT(), false);
            deleteEquipos("EquipoOTPCIDTINV", ot.getNumOT(), false);
            deleteEquipos("EquipoOTPCIGA", ot.getNumOT(), false);
            deleteEquipos("EquipoOTPCIGABOMJOC", ot.getNumOT(), false);
            deleteEquipos("EquipoOTPCIGADEPAGU", ot.getNumOT(), false);
            deleteEquipos("EquipoOTPCIGAGRUELE", ot.getNumOT(), false);
            deleteEquipos("EquipoOTPCIGAGRUDIE", ot.getNumOT(), false);
            return otDao.delete(ot);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * With withoutState true, only equipment whose estado is null is removed, so rows still
     * holding a state such as "M" stay in their tables. The OTPCI row itself is deleted in both
     * modes.
     */
    public int delete(OTPCI ot, boolean withoutState)
    {
        try {
            deleteEquipos("EquipoOTPCIEX", ot.getNumOT(), withoutState);
            deleteEquipos("EquipoOTPCIBI", ot.getNumOT(), withoutState);
            deleteEquipos("EquipoOTPCICS", ot.getNumOT(), withoutState);
            deleteEquipos("EquipoOTPCIDT", ot.getNumOT(), withoutState);
            deleteEquipos("EquipoOTPCIDTINV", ot.getNumOT(), withoutState);
            deleteEquipos("EquipoOTPCIGA", ot.getNumOT(), withoutState);
            deleteEquipos("EquipoOTPCIGABOMJOC", ot.getNumOT(), withoutState);
            deleteEquipos("EquipoOTPCIGADEPAGU", ot.getNumOT(), withoutState);
            deleteEquipos("EquipoOTPCIGAGRUELE", ot.getNumOT(), withoutState);
            deleteEquipos("EquipoOTPCIGAGRUDIE", ot.getNumOT(), withoutState);
            return otDao.delete(ot);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return 0;
        }
    }

    public OTPCI getById(Integer id)
    {
        // The DAO key type is String, so the Integer id is converted before the lookup. The result
        // is null when no row matches or when the query throws.
        try { return otDao.queryForId(id.toString()); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }

    public OTPCI getByNumOT(String numOT)
    {
        try
        {
            // Returns the first OTPCI whose numOT equals the argument, or null when none matches
            // or the query fails. If several rows share a numOT, the database decides which one
            // comes first.
            QueryBuilder<OTPCI, String> query = this.otDao.queryBuilder();
            query.where()
                    .eq("numOT", numOT);
            PreparedQuery<OTPCI> preparedQuery = query.prepare();
            return otDao.queryForFirst(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }

    // Parte de trabajo
    public LineaParteOTPCI getLineaParteById(Integer id)
    {
        // Uses the same String-key conversion as getById, here for a line row.
        try { return lineaParteDao.queryForId(id.toString()); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }

    public int deleteLineaParte(LineaParteOTPCI linea)
    {
        try
        {
            // Borro también fotos y materiales
            DataContext.getMateriales().deleteByIdOTPCI(linea.getId());
            DataContext.getFotos().deleteByIdOTPCI(linea.getId());

            return lineaParteDao.delete(linea);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return 0;
        }
    }

    public List<OTPCI> getAll()
    {
        // Loads every OTPCI row with no filter. On failure it returns null, which callers must
        // tell apart from an empty list.
        try { return otDao.queryForAll(); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Runs a raw SQLite query for one operator's OTPCI rows with null fechaFin, ordered by
     * ejercicioMan, mesMan and codigoAparato. Each String[] follows the SELECT order, eleven
     * columns in all: OT id, open line id, fechaOT as dd-mm-yyyy, numOT, codigoAparato,
     * nombreAparato, domicilioAparato, poblacionAparato, referenciaAparato, fechaPlanning and
     * mesMan. Adding or moving a column shifts every position after it.
     */
    public List<String[]> getAllActiveQuery(String codigoOperario)
    {
        try
        {
            // Each aparato value prefers the copy on the OTPCI row, then the aparato table reached
            // through the LEFT JOIN, then ''. The LEFT JOIN keeps OTs whose codigoAparato has no
            // aparato row; for those, referenciaAparato comes back as ''.
            String query;

            // The second column is the id of a line of this OT whose fechaInicio is on or after
            // SQLite's date('now'), the current UTC date as YYYY-MM-DD, and whose fechaFin is
            // null. It is -1 when no line qualifies, and LIMIT 1 keeps the subquery scalar when
            // several do.
            query = " SELECT OTPCI.id, ifnull((SELECT id FROM LineaParteOTPCI WHERE LineaParteOTPCI.OTPCI_id = OTPCI.id " +
                                "AND LineaParteOTPCI.fechaInicio >= date('now') " +
                                "AND LineaParteOTPCI.fechaFin IS NULL LIMIT 1), -1), " +

                    // Fecha
                    " strftime('%d-%m-%Y',OTPCI.fechaOT), " +
                    " OTPCI.numOT, " + // Num OT

                    // CODIGO - DESCRIPCION
                    " OTPCI.codigoAparato, " +
                    " coalesce(OTPCI.nombreAparato, aparato.nombreAparato, ''), " +
                    " coalesce(OTPCI.domicilioAparato,aparato.domicilioAparato, ''), " +
                    " coalesce(OTPCI.poblacionAparato,aparato.poblacionAparato, ''), " +

                    // REFERENCIA DEL APARATO
                    " ifnull(aparato.referenciaAparato, ''), " +

                    // FECHA PLANNING
                    " strftime('%d-%m-%Y',OTPCI.fechaPlanning), " +
                    " OTPCI.mesMan " +

                    " FROM OTPCI " +
                    " LEFT JOIN aparato ON OTPCI.codigoAparato = aparato.codigoAparato " +
                    " WHERE OTPCI.fechaFin is null " +
                    " AND OTPCI.codigoOperario = ?" +
                    " ORDER BY ejercicioMan, mesMan, OTPCI.codigoAparato";

            // queryRaw binds codigoOperario to the single ? and getResults reads every row into
            // memory as String arrays. SQL NULLs, such as strftime over a null fechaPlanning,
            // arrive as null elements.
            return otDao.queryRaw(query, codigoOperario).getResults();
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Returns the same columns in the same order as getAllActiveQuery, plus an optional filter on
     * ejercicioMan and mesMan taken from the device clock. A dateFilter of 1 keeps the current
     * year, 2 keeps the current year and month, and any other value adds nothing.
     */
    public List<String[]> getAllActiveQueryByDateFilter(String codigoOperario, int dateFilter)
    {
        try
        {
            // Stays empty for filters other than 1 and 2, which leaves the query text identical to
            // getAllActiveQuery.
            String whereFilter = "";
            Calendar calendar = Calendar.getInstance();
            int ejercicio = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, hence the +1 to match mesMan; in March, get returns 2
            // and mes becomes 3.
            int mes = calendar.get(Calendar.MONTH) + 1;
            // Both values are ints, so they are concatenated into the SQL rather than bound. With
            // dateFilter 2 in March of year Y, the text becomes " AND ejercicioMan = Y AND mesMan
            // = 3".
            if (dateFilter == 1) // OTS del año actual
                whereFilter = " AND ejercicioMan = " + ejercicio;
            else if (dateFilter == 2) // OTS de este mes
                whereFilter = " AND ejercicioMan = " + ejercicio + " AND mesMan = " + mes;

            String query;
            // whereFilter starts with " AND", so it attaches directly after the fechaFin
            // condition. The only bound parameter is still codigoOperario.
            query = " SELECT OTPCI.id, ifnull((SELECT id FROM LineaParteOTPCI WHERE LineaParteOTPCI.OTPCI_id = OTPCI.id " +
                            "AND LineaParteOTPCI.fechaInicio >= date('now') " +
                            "AND LineaParteOTPCI.fechaFin IS NULL LIMIT 1), -1), " +

                    // Fecha
                    " strftime('%d-%m-%Y',OTPCI.fechaOT), " +
                    " OTPCI.numOT, " + // Num OT

                    // CODIGO - DESCRIPCION
                    " OTPCI.codigoAparato, " +
                    " coalesce(OTPCI.nombreAparato, aparato.nombreAparato, ''), " +
                    " coalesce(OTPCI.domicilioAparato,aparato.domicilioAparato, ''), " +
                    " coalesce(OTPCI.poblacionAparato,aparato.poblacionAparato, ''), " +

                    // REFERENCIA DEL APARATO
                    " ifnull(aparato.referenciaAparato, ''), " +

                    // FECHA PLANNING
                    " strftime('%d-%m-%Y',OTPCI.fechaPlanning), " +
                    " OTPCI.mesMan " +

                    " FROM OTPCI " +
                    " LEFT JOIN aparato ON OTPCI.codigoAparato = aparato.codigoAparato " +
                    " WHERE OTPCI.fechaFin is null " +
                    whereFilter +
                    " AND OTPCI.codigoOperario = ?" +
                    " ORDER BY ejercicioMan, mesMan, OTPCI.codigoAparato";

            return otDao.queryRaw(query, codigoOperario).getResults();
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Returns one row per finished line (fechaFin set) of the operator, filtered on the line's
     * codigoOperario rather than the OT's. An OT reassigned elsewhere or set to "*" by
     * updateEstado therefore still shows its past lines. The INNER JOIN drops OTs with no lines,
     * and the newest fechaFin comes first.
     */
    public List<String[]> getAllArchived(String codigoOperario)
    {
        try
        {
            String query;
            // Ten columns: OT id, line id, fechaFin as dd-mm-yyyy followed by two spaces and
            // HH:MM, numOT, codigoAparato, nombreAparato, domicilioAparato, poblacionAparato,
            // referenciaAparato and fechaPlanning. The second position holds a real line id here,
            // where the active queries hold an open-line id or -1.
            query = " SELECT LineaParteOTPCI.OTPCI_id, LineaParteOTPCI.id, " +
                        " strftime('%d-%m-%Y  %H:%M',LineaParteOTPCI.fechaFin), " + // Fecha Fin incluyendo Hora:Min

                        // NUM OT
                        " OTPCI.numOT, " +

                        // CODIGO - DESCRIPCION
                        " OTPCI.codigoAparato, " +
                        " coalesce(OTPCI.nombreAparato, aparato.nombreAparato, ''), " +
                        " coalesce(OTPCI.domicilioAparato,aparato.domicilioAparato, ''), " +
                        " coalesce(OTPCI.poblacionAparato,aparato.poblacionAparato, ''), " +

                        // REFERENCIA DEL APARATO
                        " ifnull(aparato.referenciaAparato, ''), " +

                        // FECHA PLANNING
                        " strftime('%d-%m-%Y',OTPCI.fechaPlanning) " +

                    " FROM OTPCI " +
                    " INNER JOIN LineaParteOTPCI ON LineaParteOTPCI.OTPCI_id = OTPCI.id " +
                    " LEFT JOIN aparato ON OTPCI.codigoAparato = aparato.codigoAparato " +

                    " WHERE LineaParteOTPCI.fechaFin is not null " +
                    " AND LineaParteOTPCI.codigoOperario = ?" +
                    " ORDER BY LineaParteOTPCI.fechaFin desc";

            return otDao.queryRaw(query, codigoOperario).getResults();
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Counts the operator's OTPCI rows with null fechaFin, the same predicate getAllActive uses,
     * without loading them; setCountOf turns the query into a COUNT. It returns 0 on failure,
     * which cannot be told apart from having no rows.
     */
    public long getAllNew(String codigoOperario)
    {
        try
        {
            QueryBuilder<OTPCI, String> query = this.otDao.queryBuilder();
            query.setCountOf(true);
            query.where()
                    .eq("codigoOperario", codigoOperario)
                    .and()
                    .isNull("fechaFin");
            PreparedQuery<OTPCI> preparedQuery = query.prepare();
            return otDao.countOf(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.w(TAG, e);
            return 0;
        }
    }

    /**
     * Returns mapped objects for the same active filter. Unlike getAllActiveQuery it performs no
     * join, so the aparato fallbacks are not applied, and it sets no ordering.
     */
    public List<OTPCI> getAllActive(String codigoOperario)
    {
        try
        {
            QueryBuilder<OTPCI, String> query = this.otDao.queryBuilder();
            query.where()
                    .eq("codigoOperario", codigoOperario)
                    .and()
                    .isNull("fechaFin");
            PreparedQuery<OTPCI> preparedQuery = query.prepare();
            return otDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Selects lines that are finished (fechaFin set) but not yet transferred (fechaTraspaso null).
     * Each one is filled with a freshly loaded OT, that OT's modified equipment, its materials and
     * its variables. Every line costs an OT lookup, ten equipment queries and two repository
     * lookups, so the work grows with the number of pending lines.
     */
    public List<LineaParteOTPCI> getAllSendingPending()
    {
        try
        {
            QueryBuilder<LineaParteOTPCI, String> query = this.lineaParteDao.queryBuilder();
            query.where()
                    .isNull("fechaTraspaso")
                    .and()
                    .isNotNull("fechaFin");
            PreparedQuery<LineaParteOTPCI> preparedQuery = query.prepare();
            List<LineaParteOTPCI> result = lineaParteDao.query(preparedQuery);

            // Recorro las lineas cargando la OT con sus equipos, los materiales y las variables
            RepoMateriales repoMateriales = DataContext.getMateriales();
            RepoPlantillaDatosTecnicos repoVariables = DataContext.getPlantillasDatosTecnicos();
            for (LineaParteOTPCI linea : result)
            {
                // Cargo el objeto con todos los detalles
                OTPCI ot = getById(linea.getOTPCI().getId());
                // The line's own OTPCI reference is replaced by the fresh load so the equipment
                // lists are attached to it. If the OT no longer exists, the line keeps its
                // original reference and receives no equipment.
                if (ot != null)
                {
                    linea.setOTPCI(ot);
                    // Passing true limits every list to equipment with estado "M", the same set
                    // that markAsTraspasado later resets.
                    loadEquipos(ot, true);
                }

                // Cargo los materiales
                linea.setMateriales(repoMateriales.getByIdLineaOTPCI(linea.getId()));

                // Cargo las variables de la OT relacionadas con los datos técnicos del aparato (si hay alguna)
                linea.setVariables(repoVariables.getLinesParteByNumOT(linea.getNumOT()));
            }

            // With no pending lines the list is empty. null is returned only when a SQLException
            // reaches this method's handler.
            return result;
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
        }

        return null;
    }

    /**
     * Replaces all ten equipment lists on ot by querying each table with PCIId equal to ot's
     * numOT; with modificados true, only rows with estado "M" are loaded. A list becomes null when
     * its query fails, and the BI and CS lists never contain rows with FechaBaja set.
     */
    public void loadEquipos(OTPCI ot, boolean modificados)
    {
        String PCIId = ot.getNumOT();
        ot.setListEX(this.getEquipoOTPCIEXByPCIId(PCIId, modificados));
        ot.setListBI(this.getEquipoOTPCIBIByPCIId(PCIId, modificados));
        ot.setListCS(this.getEquipoOTPCICSByPCIId(PCIId, modificados));
        ot.setListDT(this.getEquipoOTPCIDTByPCIId(PCIId, modificados));
        ot.setListDTINV(this.getEquipoOTPCIDTINVByPCIId(PCIId, modificados));
        ot.setListGA(this.getEquipoOTPCIGAByPCIId(PCIId, modificados));
        ot.setListGABJ(this.getEquipoOTPCIGABOMJOCByPCIId(PCIId, modificados));
        ot.setListGADA(this.getEquipoOTPCIGADEPAGUByPCIId(PCIId, modificados));
        ot.setListGAGE(this.getEquipoOTPCIGAGRUELEByPCIId(PCIId, modificados));
        ot.setListGAGD(this.getEquipoOTPCIGAGRUDIEByPCIId(PCIId, modificados));
    }

    /**
     * Applies a state string to the OTPCI with this id. The first character selects the action and
     * the text from the third character on is the value. "F", or "R" when Company.isAtp() is true,
     * writes that value to fechaFin. "B" deletes the OT, or sets its codigoOperario to "*" if it
     * has lines. Any other key, or a null estado, does nothing.
     */
    public void updateEstado(int idOT, String estado)
    {
        if (estado == null) return;
        try
        {
            // El primer carácter es la clave de operación; a partir del tercero va la fecha
            String claveOperacion = estado.substring(0, 1);
            // estado must have at least one character for substring(0, 1), and for F and R at
            // least two, since substring(2) on a one-character string throws
            // StringIndexOutOfBoundsException, which the SQLException handler does not catch. With
            // "F-abc", fechaFin becomes "abc" and the second character is skipped.
            if (StringUtils.isEquals(claveOperacion, "F") || (Company.isAtp() && StringUtils.isEquals(claveOperacion, "R")))
            {
                // Setting fechaFin takes the OT out of getAllActive, getAllNew and both active raw
                // queries, since all of them require fechaFin to be null.
                String rawSql = "UPDATE OTPCI SET fechaFin = ? WHERE id = " + idOT;
                otDao.updateRaw(rawSql, estado.substring(2));
            }
            else if (StringUtils.isEquals(claveOperacion, "B"))
            {
                // En bajas elimino el registro
                OTPCI otpci = getById(idOT);
                // getNumArchivedLines returns -1 when the count fails; that is not above 0, so a
                // failed count leads to the delete branch.
                if (otpci != null)
                {
                    // Si ya tiene lineas archivadas, marco la OT con un "*" en lugar de borrarla
                    if (getNumArchivedLines(idOT) > 0)
                    {
                        // Keeping the row preserves the OTPCI_id link of the existing lines, while
                        // the "*" code stops the OT from matching a real operator's code in the
                        // active queries.
                        otpci.setCodigoOperario("*");
                        update(otpci);
                    }
                    else
                    {
                        // delete(OTPCI) removes every equipment row of the order from the ten
                        // tables before the OT row.
                        delete(otpci);
                    }
                }
            }
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
        }
    }

    /**
     * Counts every LineaParteOTPCI row pointing at the OT through OTPCI_id, whatever its fechaFin.
     * It returns -1 on failure so callers can tell that case apart from zero.
     */
    public long getNumArchivedLines(int idOT) {
        try
        {
            QueryBuilder<LineaParteOTPCI, String> query = this.lineaParteDao.queryBuilder();
            query.setCountOf(true);
            query.where().eq("OTPCI_id", idOT);
            PreparedQuery<LineaParteOTPCI> preparedQuery = query.prepare();
            return lineaParteDao.countOf(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
        }
        return -1;
    }

    // Equipos
    public EquipoOTPCIEX getEquipoOTPCIEXById(Integer id)
    {
        // Each per-type ById getter turns the Integer into the String key its DAO expects, and
        // returns null when nothing matches or the query throws.
        try { return equipoOTPCIEXDao.queryForId(String.valueOf(id)); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    /**
     * soloModificados true adds estado = "M" to the PCIId match. Unlike the BI and CS getters,
     * this one applies no FechaBaja filter.
     */
    public List<EquipoOTPCIEX> getEquipoOTPCIEXByPCIId(String PCIId, boolean soloModificados)
    {
        try {
            QueryBuilder<EquipoOTPCIEX, String> query = this.equipoOTPCIEXDao.queryBuilder();
            if (soloModificados) query.where().eq("PCIId", PCIId).and().eq("estado", "M");
            else query.where().eq("PCIId", PCIId);

            // Rows are ordered by Incidencia then FechaRevision only when Company.isSyl() or
            // Company.isNtci() is true; otherwise no order is requested.
            if (Company.isSyl() || Company.isNtci())
                query.orderByRaw("Incidencia, FechaRevision");

            PreparedQuery<EquipoOTPCIEX> preparedQuery = query.prepare();
            return equipoOTPCIEXDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    /**
     * Chooses the DAO by runtime type through independent instanceof checks rather than else-if,
     * so result holds the count from the last matching branch. An object of none of the ten types
     * writes no equipment row and returns 0, yet its photos are still saved.
     */
    public int update(IEquipo equipo)
    {
        try
        {
            int result = 0;
            if (equipo instanceof EquipoOTPCIEX)
                result = equipoOTPCIEXDao.createOrUpdate((EquipoOTPCIEX) equipo).getNumLinesChanged();
            if (equipo instanceof EquipoOTPCIBI)
                result = equipoOTPCIBIDao.createOrUpdate((EquipoOTPCIBI) equipo).getNumLinesChanged();
            if (equipo instanceof EquipoOTPCIDT)
                result = equipoOTPCIDTDao.createOrUpdate((EquipoOTPCIDT) equipo).getNumLinesChanged();
            if (equipo instanceof EquipoOTPCIDTINV)
                result = equipoOTPCIDTINVDao.createOrUpdate((EquipoOTPCIDTINV) equipo).getNumLinesChanged();
            if (equipo instanceof EquipoOTPCIGA)
                result = equipoOTPCIGADao.createOrUpdate((EquipoOTPCIGA) equipo).getNumLinesChanged();
            if (equipo instanceof EquipoOTPCIGABOMJOC)
                result = equipoOTPCIGABOMJOCDao.createOrUpdate((EquipoOTPCIGABOMJOC) equipo).getNumLinesChanged();
            if (equipo instanceof EquipoOTPCIGADEPAGU)
                result = equipoOTPCIGADEPAGUDao.createOrUpdate((EquipoOTPCIGADEPAGU) equipo).getNumLinesChanged();
            if (equipo instanceof EquipoOTPCIGAGRUELE)
                result = equipoOTPCIGAGRUELEDao.createOrUpdate((EquipoOTPCIGAGRUELE) equipo).getNumLinesChanged();
            if (equipo instanceof EquipoOTPCIGAGRUDIE)
                result = equipoOTPCIGAGRUDIEDao.createOrUpdate((EquipoOTPCIGAGRUDIE) equipo).getNumLinesChanged();
            if (equipo instanceof EquipoOTPCICS)
                result = equipoOTPCICSDao.createOrUpdate((EquipoOTPCICS) equipo).getNumLinesChanged();

            // Actualizo también las fotos en bd
            DataContext.getFotos().update(equipo.getFotos());

            return result;
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return 0;
        }
    }
    public int update(List<? extends IEquipo> listEquipo)
    {
        // A null list does nothing. Each element goes through update(IEquipo), which catches its
        // own SQLException, so a failing element does not stop the rest.
        if (listEquipo == null) return 0;
        for (IEquipo equipo : listEquipo) update(equipo);
        return 0;
    }
    public int delete(IEquipo equipo)
    {
        try
        {
            // Photos are deleted first, by PCIId and codigo, for every equipment type, and only
            // then is the row removed through its type's DAO. An object of an unmatched type still
            // loses its photos and returns 0.
            DataContext.getFotos().deleteByEquipo(equipo.getPCIId(), equipo.getCodigo());

            if (equipo instanceof EquipoOTPCIEX)
                return equipoOTPCIEXDao.delete((EquipoOTPCIEX) equipo);

            if (equipo instanceof EquipoOTPCIBI)
                return equipoOTPCIBIDao.delete((EquipoOTPCIBI) equipo);

            if (equipo instanceof EquipoOTPCICS)
                return equipoOTPCICSDao.delete((EquipoOTPCICS) equipo);

            if (equipo instanceof EquipoOTPCIDT) // Al borrar un detector, tb hay que borrar los inventariados
            {
                // The detector's inventory rows are removed before the detector itself, matched on
                // both PCIId and EquipoOTPCIDetectorId. Rows of another order with the same
                // detector id are left alone.
                otDao.executeRaw("DELETE FROM EquipoOTPCIDTINV where PCIId = ? AND EquipoOTPCIDetectorId = " + equipo.getId(), equipo.getPCIId());
                return equipoOTPCIDTDao.delete((EquipoOTPCIDT) equipo);
            }

            if (equipo instanceof EquipoOTPCIDTINV)
                return equipoOTPCIDTINVDao.delete((EquipoOTPCIDTINV) equipo);

            if (equipo instanceof EquipoOTPCIGA) // Al borrar un grupo de abastecimiento, tb hay que borrar las tablas asociadas
            {
                // The four child tables of the group are cleared for this order before the group
                // row is deleted. If one statement throws, the remaining child tables and the
                // group row are left as they were.
                otDao.executeRaw("DELETE FROM EquipoOTPCIGABOMJOC where PCIId = ? AND EquipoOTPCIGrupoAbastecimientoId = " + equipo.getId(), equipo.getPCIId());
                otDao.executeRaw("DELETE FROM EquipoOTPCIGADEPAGU where PCIId = ? AND EquipoOTPCIGrupoAbastecimientoId = " + equipo.getId(), equipo.getPCIId());
                otDao.executeRaw("DELETE FROM EquipoOTPCIGAGRUELE where PCIId = ? AND EquipoOTPCIGrupoAbastecimientoId = " + equipo.getId(), equipo.getPCIId());
                otDao.executeRaw("DELETE FROM EquipoOTPCIGAGRUDIE where PCIId = ? AND EquipoOTPCIGrupoAbastecimientoId = " + equipo.getId(), equipo.getPCIId());
                return equipoOTPCIGADao.delete((EquipoOTPCIGA) equipo);
            }

            if (equipo instanceof EquipoOTPCIGABOMJOC)
                return equipoOTPCIGABOMJOCDao.delete((EquipoOTPCIGABOMJOC) equipo);

            if (equipo instanceof EquipoOTPCIGADEPAGU)
                return equipoOTPCIGADEPAGUDao.delete((EquipoOTPCIGADEPAGU) equipo);

            if (equipo instanceof EquipoOTPCIGAGRUELE)
                return equipoOTPCIGAGRUELEDao.delete((EquipoOTPCIGAGRUELE) equipo);

            if (equipo instanceof EquipoOTPCIGAGRUDIE)
                return equipoOTPCIGAGRUDIEDao.delete((EquipoOTPCIGAGRUDIE) equipo);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
        }
        return 0;
    }

    public EquipoOTPCIBI getEquipoOTPCIBIById(Integer id)
    {
        try { return equipoOTPCIBIDao.queryForId(String.valueOf(id)); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    public List<EquipoOTPCIBI> getEquipoOTPCIBIByPCIId(String PCIId, boolean soloModificados)
    {
        try {
            QueryBuilder<EquipoOTPCIBI, String> query = this.equipoOTPCIBIDao.queryBuilder();
            // Rows with FechaBaja set are excluded in both modes, so they never appear in the OT's
            // BI list from loadEquipos.
            if (soloModificados) query.where().eq("PCIId", PCIId).and().eq("estado", "M").and().isNull("FechaBaja");
            else query.where().eq("PCIId", PCIId).and().isNull("FechaBaja");
            PreparedQuery<EquipoOTPCIBI> preparedQuery = query.prepare();
            return equipoOTPCIBIDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }

    public EquipoOTPCICS getEquipoOTPCICSById(Integer id)
    {
        try { return equipoOTPCICSDao.queryForId(String.valueOf(id)); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    public List<EquipoOTPCICS> getEquipoOTPCICSByPCIId(String PCIId, boolean soloModificados)
    {
        try {
            QueryBuilder<EquipoOTPCICS, String> query = this.equipoOTPCICSDao.queryBuilder();
            // Applies the same FechaBaja exclusion as the BI getter, in both modes.
            if (soloModificados) query.where().eq("PCIId", PCIId).and().eq("estado", "M").and().isNull("FechaBaja");
            else query.where().eq("PCIId", PCIId).and().isNull("FechaBaja");
            PreparedQuery<EquipoOTPCICS> preparedQuery = query.prepare();
            return equipoOTPCICSDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }

    public EquipoOTPCIDT getEquipoOTPCIDTById(Integer id)
    {
        try { return equipoOTPCIDTDao.queryForId(String.valueOf(id)); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    public List<EquipoOTPCIDT> getEquipoOTPCIDTByPCIId(String PCIId, boolean soloModificados)
    {
        try {
            QueryBuilder<EquipoOTPCIDT, String> query = this.equipoOTPCIDTDao.queryBuilder();
            // Applies no FechaBaja filter, unlike the BI and CS getters.
            if (soloModificados) query.where().eq("PCIId", PCIId).and().eq("estado", "M");
            else query.where().eq("PCIId", PCIId);
            PreparedQuery<EquipoOTPCIDT> preparedQuery = query.prepare();
            return equipoOTPCIDTDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }

    public void deleteEquipos(String table, String PCIId, boolean withoutState)
    {
        try
        {
            // table is concatenated into the statement, so it must name a table with PCIId and
            // estado columns; only PCIId is bound. withoutState true keeps rows that have any
            // estado. The statement runs through equipoOTPCIEXDao whatever table is named, and
            // errors are caught here, so callers never see them.
            if (withoutState)
                equipoOTPCIEXDao.executeRaw("DELETE FROM " + table + " WHERE PCIId = ? AND estado IS NULL", PCIId);
            else
                equipoOTPCIEXDao.executeRaw("DELETE FROM " + table + " WHERE PCIId = ?", PCIId);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
        }
    }

    // Borro todas las variables tecnicas que se tengan de esta OT
    public void deleteVariablesTecnicas(String PCIId)
    {
        try
        {
            // The pattern is "PCI." + PCIId + ".%", so for PCIId 123 it deletes AparatoId values
            // such as PCI.123.A. The dot before % stops 123 from also matching PCI.1234.A.
            equipoOTPCIEXDao.executeRaw("DELETE FROM EquipoVariableTecnica WHERE AparatoId LIKE ?", "PCI." + PCIId + ".%");
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
        }
    }

    public EquipoOTPCIDTINV getEquipoOTPCIDTINVById(Integer id)
    {
        try { return equipoOTPCIDTINVDao.queryForId(String.valueOf(id)); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    public List<EquipoOTPCIDTINV> getEquipoOTPCIDTINVByPCIId(String PCIId, boolean soloModificados)
    {
        try {
            QueryBuilder<EquipoOTPCIDTINV, String> query = this.equipoOTPCIDTINVDao.queryBuilder();
            if (soloModificados) query.where().eq("PCIId", PCIId).and().eq("estado", "M");
            else query.where().eq("PCIId", PCIId);
            PreparedQuery<EquipoOTPCIDTINV> preparedQuery = query.prepare();
            return equipoOTPCIDTINVDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    /**
     * Selects by detector id alone, without PCIId, so matching rows of any order are returned.
     */
    public List<EquipoOTPCIDTINV> getEquipoOTPCIDTINVByDTId(int detectorId, boolean soloModificados)
    {
        try {
            QueryBuilder<EquipoOTPCIDTINV, String> query = this.equipoOTPCIDTINVDao.queryBuilder();
            if (soloModificados) query.where().eq("EquipoOTPCIDetectorId", detectorId).and().eq("estado", "M");
            else query.where().eq("EquipoOTPCIDetectorId", detectorId);
            PreparedQuery<EquipoOTPCIDTINV> preparedQuery = query.prepare();
            return equipoOTPCIDTINVDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    /**
     * Adds a TipoDetector match and sorts by Orden ascending; the sort applies in both modes.
     */
    public List<EquipoOTPCIDTINV> getEquipoOTPCIDTINVByDTId(int detectorId, String tipo, boolean soloModificados)
    {
        try {
            QueryBuilder<EquipoOTPCIDTINV, String> query = this.equipoOTPCIDTINVDao.queryBuilder();
            if (soloModificados) query.where().eq("EquipoOTPCIDetectorId", detectorId).and().eq("TipoDetector", tipo).and().eq("estado", "M");
            else query.where().eq("EquipoOTPCIDetectorId", detectorId).and().eq("TipoDetector", tipo);
            query.orderBy("Orden", true);
            PreparedQuery<EquipoOTPCIDTINV> preparedQuery = query.prepare();
            return equipoOTPCIDTINVDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    /**
     * Java picks this overload over update(IEquipo) when the argument's static type is
     * EquipoOTPCIDTINV. This path saves only the row and leaves its photos unsaved.
     */
    public int update(EquipoOTPCIDTINV equipo)
    {
        try { return equipoOTPCIDTINVDao.createOrUpdate(equipo).getNumLinesChanged(); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return 0;
        }
    }
    /**
     * Java chooses this overload over delete(IEquipo) for a statically typed EquipoOTPCIDTINV. It
     * removes only the row and leaves that equipment's photos in place.
     */
    public int delete(EquipoOTPCIDTINV equipo)
    {
        try { return equipoOTPCIDTINVDao.delete(equipo); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return 0;
        }
    }


    public EquipoOTPCIGA getEquipoOTPCIGAById(Integer id)
    {
        try { return equipoOTPCIGADao.queryForId(String.valueOf(id)); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    public List<EquipoOTPCIGA> getEquipoOTPCIGAByPCIId(String PCIId, boolean soloModificados)
    {
        try {
            QueryBuilder<EquipoOTPCIGA, String> query = this.equipoOTPCIGADao.queryBuilder();
            if (soloModificados) query.where().eq("PCIId", PCIId).and().eq("estado", "M");
            else query.where().eq("PCIId", PCIId);
            PreparedQuery<EquipoOTPCIGA> preparedQuery = query.prepare();
            return equipoOTPCIGADao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }

    public EquipoOTPCIGABOMJOC getEquipoOTPCIGABOMJOCById(Integer id)
    {
        try { return equipoOTPCIGABOMJOCDao.queryForId(String.valueOf(id)); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    /**
     * Selects the group's children by EquipoOTPCIGrupoAbastecimientoId alone, with no PCIId check;
     * the DEPAGU, GRUELE and GRUDIE ByGAId methods filter the same way.
     */
    public List<EquipoOTPCIGABOMJOC> getEquipoOTPCIGABOMJOCByGAId(int id, boolean soloModificados)
    {
        try {
            QueryBuilder<EquipoOTPCIGABOMJOC, String> query = this.equipoOTPCIGABOMJOCDao.queryBuilder();
            if (soloModificados) query.where().eq("EquipoOTPCIGrupoAbastecimientoId", id).and().eq("estado", "M");
            else query.where().eq("EquipoOTPCIGrupoAbastecimientoId", id);
            PreparedQuery<EquipoOTPCIGABOMJOC> preparedQuery = query.prepare();
            return equipoOTPCIGABOMJOCDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    /**
     * Returns the children of every group of the order, which is the form loadEquipos uses.
     */
    public List<EquipoOTPCIGABOMJOC> getEquipoOTPCIGABOMJOCByPCIId(String PCIId, boolean soloModificados)
    {
        try {
            QueryBuilder<EquipoOTPCIGABOMJOC, String> query = this.equipoOTPCIGABOMJOCDao.queryBuilder();
            if (soloModificados) query.where().eq("PCIId", PCIId).and().eq("estado", "M");
            else query.where().eq("PCIId", PCIId);
            PreparedQuery<EquipoOTPCIGABOMJOC> preparedQuery = query.prepare();
            return equipoOTPCIGABOMJOCDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }

    public EquipoOTPCIGADEPAGU getEquipoOTPCIGADEPAGUById(Integer id)
    {
        try { return equipoOTPCIGADEPAGUDao.queryForId(String.valueOf(id)); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    public List<EquipoOTPCIGADEPAGU> getEquipoOTPCIGADEPAGUByGAId(int id, boolean soloModificados)
    {
        try {
            QueryBuilder<EquipoOTPCIGADEPAGU, String> query = this.equipoOTPCIGADEPAGUDao.queryBuilder();
            if (soloModificados) query.where().eq("EquipoOTPCIGrupoAbastecimientoId", id).and().eq("estado", "M");
            else query.where().eq("EquipoOTPCIGrupoAbastecimientoId", id);
            PreparedQuery<EquipoOTPCIGADEPAGU> preparedQuery = query.prepare();
            return equipoOTPCIGADEPAGUDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    public List<EquipoOTPCIGADEPAGU> getEquipoOTPCIGADEPAGUByPCIId(String PCIId, boolean soloModificados)
    {
        try {
            QueryBuilder<EquipoOTPCIGADEPAGU, String> query = this.equipoOTPCIGADEPAGUDao.queryBuilder();
            if (soloModificados) query.where().eq("PCIId", PCIId).and().eq("estado", "M");
            else query.where().eq("PCIId", PCIId);
            PreparedQuery<EquipoOTPCIGADEPAGU> preparedQuery = query.prepare();
            return equipoOTPCIGADEPAGUDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }

    public EquipoOTPCIGAGRUELE getEquipoOTPCIGAGRUELEById(Integer id)
    {
        try { return equipoOTPCIGAGRUELEDao.queryForId(String.valueOf(id)); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    public List<EquipoOTPCIGAGRUELE> getEquipoOTPCIGAGRUELEByGAId(int id, boolean soloModificados)
    {
        try {
            QueryBuilder<EquipoOTPCIGAGRUELE, String> query = this.equipoOTPCIGAGRUELEDao.queryBuilder();
            if (soloModificados) query.where().eq("EquipoOTPCIGrupoAbastecimientoId", id).and().eq("estado", "M");
            else query.where().eq("EquipoOTPCIGrupoAbastecimientoId", id);
            PreparedQuery<EquipoOTPCIGAGRUELE> preparedQuery = query.prepare();
            return equipoOTPCIGAGRUELEDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    public List<EquipoOTPCIGAGRUELE> getEquipoOTPCIGAGRUELEByPCIId(String PCIId, boolean soloModificados)
    {
        try {
            QueryBuilder<EquipoOTPCIGAGRUELE, String> query = this.equipoOTPCIGAGRUELEDao.queryBuilder();
            if (soloModificados) query.where().eq("PCIId", PCIId).and().eq("estado", "M");
            else query.where().eq("PCIId", PCIId);
            PreparedQuery<EquipoOTPCIGAGRUELE> preparedQuery = query.prepare();
            return equipoOTPCIGAGRUELEDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }

    public EquipoOTPCIGAGRUDIE getEquipoOTPCIGAGRUDIEById(Integer id)
    {
        try { return equipoOTPCIGAGRUDIEDao.queryForId(String.valueOf(id)); }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    public List<EquipoOTPCIGAGRUDIE> getEquipoOTPCIGAGRUDIEByGAId(int id, boolean soloModificados)
    {
        try {
            QueryBuilder<EquipoOTPCIGAGRUDIE, String> query = this.equipoOTPCIGAGRUDIEDao.queryBuilder();
            if (soloModificados) query.where().eq("EquipoOTPCIGrupoAbastecimientoId", id).and().eq("estado", "M");
            else query.where().eq("EquipoOTPCIGrupoAbastecimientoId", id);
            PreparedQuery<EquipoOTPCIGAGRUDIE> preparedQuery = query.prepare();
            return equipoOTPCIGAGRUDIEDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }
    public List<EquipoOTPCIGAGRUDIE> getEquipoOTPCIGAGRUDIEByPCIId(String PCIId, boolean soloModificados)
    {
        try {
            QueryBuilder<EquipoOTPCIGAGRUDIE, String> query = this.equipoOTPCIGAGRUDIEDao.queryBuilder();
            if (soloModificados) query.where().eq("PCIId", PCIId).and().eq("estado", "M");
            else query.where().eq("PCIId", PCIId);
            PreparedQuery<EquipoOTPCIGAGRUDIE> preparedQuery = query.prepare();
            return equipoOTPCIGAGRUDIEDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            Log.e(TAG, e);
            return null;
        }
    }


}
