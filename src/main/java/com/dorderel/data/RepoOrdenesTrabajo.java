/*
 * Stores and queries work orders (OrdenTrabajo), their visit lines (LineaOT), task lines
 * (LineaTrabajoOT) and phase lines (LineaFaseOT) through four ORMLite DAOs that the constructor
 * takes from DatabaseHelper. Most methods wrap DAO calls, log any SQLException through Log and
 * then return 0, null, false or -1 instead of throwing, so callers must check for those values.
 * The listing methods getAllActiveQuery and getAllArchived return raw string arrays whose column
 * positions depend on Company flags. Saving a line and loading lines to send both go through
 * DataContext repositories for materials, photos, operator work and checklists, and
 * markAsTraspasado then stamps each sent line. Orders and tasks created locally take negative ids
 * below the current minimum, and server status replies close, delete or detach orders.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.LineaFaseOT;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.Material;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.pci.PCIDto;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoOrdenesTrabajo {
    /**
     * Every Log call in this class passes this tag, so messages from these methods share one
     * label.
     */
    private static final String TAG = "RepoOrdenesTrabajos";

    /**
     * Orders are keyed by String, so numeric ids are passed to queryForId as id.toString(). This
     * field and the three DAOs below are assigned only in the constructor.
     */
    Dao<OrdenTrabajo, String> otDao;
    Dao<LineaOT, String> lineaDao;
    Dao<LineaTrabajoOT, String> lineaTrabajoDao;
    Dao<LineaFaseOT, String> lineaFaseDao;

    /**
     * If one of the getters throws, the exception is logged and that DAO and every one after it
     * stay null. Later calls on them then fail with NullPointerException, not with SQLException.
     */
    public RepoOrdenesTrabajo(DatabaseHelper helper) {
        try {
            otDao = helper.getOrdenTrabajoDao();
            lineaDao = helper.getLineaOTDao();
            lineaTrabajoDao = helper.getLineaTrabajoOTDao();
            lineaFaseDao = helper.getDao(LineaFaseOT.class);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Returns the number of rows inserted, or 0 after a logged failure.
     */
    public int create(OrdenTrabajo ot) {
        try {
            return otDao.create(ot);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * createOrUpdate matches on the entity id, so an order that is not stored yet is inserted here
     * as well. A result of 0 means nothing was written or the write failed.
     */
    public int update(OrdenTrabajo ot) {
        try {
            return otDao.createOrUpdate(ot).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * The line is saved first and each child collection is then handed to its own DataContext
     * repository. The returned count covers only the lineaOT row, so a failure inside a child
     * repository does not show in it.
     */
    public int update(LineaOT linea) {
        try {
            int val = lineaDao.createOrUpdate(linea).getNumLinesChanged();

            // Both photo collections go to the same photo repository. Two separate checklist
            // repositories handle the order checklist and the maintenance checklist.
            DataContext.getMateriales().update(linea.getMateriales());
            DataContext.getFotos().update(linea.getFotos());
            DataContext.getFotos().update(linea.getFotos2());
            DataContext.getTrabajosOperario().update(linea.getTrabajosOperario());
            DataContext.getChecklistOT().update(linea.getChecklist());
            DataContext.getChecklist().update(linea.getChecklistMto());

            return val;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }
    
    /**
     * Marks a sent line by setting fechaTraspaso to now and storing the part number from the
     * server. getAllSendingPending only selects lines whose fechaTraspaso is null, so a stamped
     * line is not offered for sending again.
     */
    public void markAsTraspasado(LineaOT linea, String numParte) {
        try {
            linea.setFechaTraspaso(new Date());
            linea.setNumParteDorderel(numParte);
            lineaDao.update(linea);
            // Under this flag the fase of every task line with the same idOT is cleared.
            // getTrabajos(int, boolean) keeps only fase "1" under the same flag, so those tasks
            // drop out of its results after the transfer.
            if (Company.isExcelsior()) {
                String sql = "update lineaTrabajoOT set fase = null where idOT = " + linea.getIdOT();
                lineaDao.updateRaw(sql);
            }
        } catch (SQLException e) {
            // If the entity update fails, two raw statements still mark the line. fechatraspaso is
            // copied from the line's own fechaFin instead of the current time. numParteDorderel is
            // bound as a parameter, and only when numParte is not empty.
            try {
                String sql = "update lineaOT set fechatraspaso = fechaFin where id = " + linea.getId();
                lineaDao.updateRaw(sql);

                if (!StringUtils.isEmpty(numParte)) {
                    sql = "update lineaOT set numParteDorderel = ? where id = " + linea.getId();
                    lineaDao.updateRaw(sql, numParte);
                }

            } catch (SQLException ex) {
                Log.e(TAG, e);
            }
        }
    }

    /**
     * Dao.update changes existing rows by id and inserts nothing. The method returns 0 in every
     * case. The first SQLException ends the loop, so the remaining items are not written. A null
     * list returns at once.
     */
    public int update(List<LineaTrabajoOT> trabajos) {
        if (trabajos == null) {
            return 0;
        }
        try {
            for (LineaTrabajoOT item : trabajos) {
                // Under these flags a finished task that has no end date gets the current time
                // before it is written, so it is not stored finished with a null fechaFin.
                if ((Company.isISL() || Company.isRuiz()) && item.isFinalizado() && item.getFechaFin() == null){
                    item.setFechaFin(new Date());
                }
                lineaTrabajoDao.update(item);
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }
    /**
     * Uses the same pattern for phase lines: it updates existing rows only, stops at the first
     * failure and always returns 0.
     */
    public int updateFases(List<LineaFaseOT> fases) {
        if (fases == null) {
            return 0;
        }
        try {
            for (LineaFaseOT item : fases) {
                lineaFaseDao.update(item);
            }

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Unlike the list overload, this inserts the task when its id is not stored yet. It returns
     * the rows changed, or 0 on failure.
     */
    public int update(LineaTrabajoOT item) {
        try {
            return lineaTrabajoDao.createOrUpdate(item).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Inserts or updates one phase line by id and returns the rows changed, or 0 on failure.
     */
    public int update(LineaFaseOT item) {
        try {
            return lineaFaseDao.createOrUpdate(item).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Task lines are removed by the server idOT before the order row, so none are left pointing at
     * a missing order. Phase lines are not removed here; deleteFases does that. The result is the
     * number of ordenTrabajo rows deleted, or 0.
     */
    public int delete(OrdenTrabajo ot) {
        try {
            // deleteTrabajos logs its own failure and returns normally, so the order row is still
            // deleted when removing its tasks fails.
            deleteTrabajos(ot.getIdOT());
            return otDao.delete(ot);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Purges old data, from the lines' child rows up to the orders. Lines with incidenciaFirma 3
     * are kept at every step. The result is the number of ordenTrabajo rows deleted.
     */
    public int deleteOlderThan(Date olderThan){
        try {
            String sDate = "20200101";
            // A null date becomes now, so every line started before today qualifies. After this
            // olderThan is never null, so the next check always passes and the initial sDate is
            // always replaced.
            if (olderThan == null) {
                Calendar cal = Calendar.getInstance();
                olderThan = cal.getTime();
            }

            if (olderThan != null) {
                // The cutoff is compared as text against stored dates. With yyyy-MM-dd, text order
                // matches date order, so a stored value from the day before the cutoff sorts
                // before it.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                sDate = sdf.format(olderThan);
            }
            // Materials, photos and operator-work rows point at lineaOT.id through ot_id. They are
            // deleted while their lines still exist, because the subquery that finds them reads
            // lineaOT.
            String sql = "DELETE FROM material WHERE ot_id IN (SELECT id FROM lineaOT WHERE fechaInicio < " +
                    "'" + sDate + "' AND incidenciaFirma <> 3)";
            otDao.executeRaw(sql);

            sql = "DELETE FROM foto WHERE ot_id IN (SELECT id FROM lineaOT WHERE fechaInicio < " +
                    "'" + sDate + "' AND incidenciaFirma <> 3)";
            otDao.executeRaw(sql);

            sql = "DELETE FROM trabajoOperario WHERE ot_id IN (SELECT id FROM lineaOT WHERE fechaInicio < " +
                    "'" + sDate + "' AND incidenciaFirma <> 3)";
            otDao.executeRaw(sql);

            // The lines are removed only after all three kinds of child row.
            sql = "DELETE FROM lineaOT WHERE fechaInicio < '" + sDate + "' AND incidenciaFirma <> 3";
            otDao.executeRaw(sql);

            // An order is removed only if it is older than the cutoff and has no line left at all.
            // A line kept for incidenciaFirma 3, or one started after the cutoff, keeps its order.
            // This row count is the method's result.
            sql = "DELETE FROM ordenTrabajo WHERE fechaOT < '" + sDate + "' AND id NOT IN (SELECT ordenTrabajo_id FROM lineaOT)";
            int result = otDao.executeRaw(sql);


            // These last two statements have no date condition, so they also clear task and phase
            // rows left over from any earlier deletion.
            sql = "DELETE FROM lineaTrabajoOT WHERE idOT NOT IN (SELECT id FROM ordenTrabajo)";
            otDao.executeRaw(sql);

            sql = "DELETE FROM lineaFaseOT WHERE idOT NOT IN (SELECT id FROM ordenTrabajo)";
            otDao.executeRaw(sql);

            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Looks up by the local primary key. A null id throws NullPointerException, which the
     * SQLException handler does not catch.
     */
    public OrdenTrabajo getById(Integer id) {
        try {
            return otDao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Looks up one line by its local primary key. A null id throws NullPointerException and is not
     * caught.
     */
    public LineaOT getLineaById(Integer id) {
        try {
            return lineaDao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * idOT is the server's order number, not the local id used by getById. With duplicate rows,
     * queryForFirst returns whichever matching row comes first, since no order is set.
     * deleteDuplicadosByIdOT reduces them to one.
     */
    public OrdenTrabajo getByIdOrdenTrabajo(int idOT) {
        try {
            QueryBuilder<OrdenTrabajo, String > query = otDao.queryBuilder();
            query.where().eq("idOT", idOT);
            PreparedQuery<OrdenTrabajo> preparedQuery = query.prepare();
            return otDao.queryForFirst(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * String.valueOf turns a null code into the text "null", so a null argument searches for that
     * text rather than for SQL NULL.
     */
    public OrdenTrabajo getByCodigoAparato(String aparato) {
        try {
            QueryBuilder<OrdenTrabajo, String > query = otDao.queryBuilder();
            query.where().eq("codigoAparato", String.valueOf(aparato));
            PreparedQuery<OrdenTrabajo> preparedQuery = query.prepare();
            return otDao.queryForFirst(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Removes every task line of the order whose server id is idOT. Failures are logged and not
     * passed on.
     */
    public void deleteTrabajos(int idOT) {

        try {
            DeleteBuilder<LineaTrabajoOT, String > builder = lineaTrabajoDao.deleteBuilder();
            builder.where().eq("idOT", idOT);
            PreparedDelete<LineaTrabajoOT> query = builder.prepare();
            lineaTrabajoDao.delete(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

    }

    /**
     * Removes every phase line of the order whose server id is idOT. Failures are logged and not
     * passed on.
     */
    public void deleteFases(int idOT) {

        try {
            DeleteBuilder<LineaFaseOT, String> builder = lineaFaseDao.deleteBuilder();
            builder.where().eq("idOT", idOT);
            PreparedDelete<LineaFaseOT> query = builder.prepare();
            lineaFaseDao.delete(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

    }

    /**
     * The child repositories are given the line id because materials, photos and operator work
     * point at lineaOT.id. The children go first, and the result is the number of rows deleted
     * from lineaOT.
     */
    public int deleteLinea(LineaOT linea) {
        try {
            DataContext.getMateriales().deleteByIdOT(linea.getId());
            DataContext.getFotos().deleteByIdOT(linea.getId());
            DataContext.getTrabajosOperario().deleteByIdLineaOT(linea.getId());
            return lineaDao.delete(linea);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Deletes by the entity id and returns the rows deleted, or 0 on failure.
     */
    public int deleteTrabajo(LineaTrabajoOT trabajo) {
        try {
            return lineaTrabajoDao.delete(trabajo);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Deletes by the entity id and returns the rows deleted, or 0 on failure.
     */
    public int deleteFase(LineaFaseOT fase) {
        try {
            return lineaFaseDao.delete(fase);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Returns every order, whatever its operator or state. On failure it returns null, not an
     * empty list.
     */
    public List<OrdenTrabajo> getAll() {
        try {
            return otDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Devuelve un listado de ordenes de trabajo vigentes através de una query raw.
     * El orden del listado depende de la empresa.
     *
     * @param operario                  Código de operario de la orden de trabajo.
     * @param filtrarPorCodigoNegocio   El campo negocio se compara con codigoNegocio.
     * @param igual                     Compara codigoNegocio con << igual >> o << distinto >>.
     * @param filtroExtra               Filtro adicional opcional en SQL.
     *
     * @return Devuelve la lista de ordenes de trabajo vigentes como un array con todos los campos de la querry.
     */
    public List<String[]> getAllActiveQuery(String operario,
                                            boolean filtrarPorCodigoNegocio,
                                            boolean igual,
                                            String filtroExtra) {
        // Callers read the result arrays by index, in the order of this SELECT. Index 0 is the
        // local id. Index 1 is an unended line started today or later, or -1. Index 2 is a
        // constant 0, and index 3 is the formatted fechaOT. Index 14 is numOT, 15 is idOT and 28
        // is the apparatus client name. Company columns start at index 29 and keep the order of
        // the appends below.
        try {
            //Se establece a [-1] para saber cual no ha sido creado.
            //id, idRecuperado, mapEnabled, dateLabel, aparatoLabel, clienteLabel, poblLabel, raeLabel, nomContrato,
            // numOt, nomOt, prior, feciniprev,tiempoprev, numDelegacion, idOt, codComercial, nomComercial
            // nomCliente, tiempoPrevisto, telefonoContacto, fechaPrevista, numPresupuesto, comentariosCli
            String sSQL = " SELECT " +
                    "ordentrabajo.id" +          //queryColId
                    ", ifnull((SELECT id FROM lineaOT WHERE lineaOT.ordenTrabajo_id = ordentrabajo.id AND lineaOT.fechaInicio >= date('now') AND lineaOT.fechaFin IS NULL LIMIT 1), -1)" +//queryColIdRecuperado
                    ", 0" +                     //queryColMapa
                    ", strftime('%d-%m-%Y  %H:%M', ordentrabajo.fechaOT)" + //queryColFecha
                    ", ordentrabajo.codigoAparato" +       //queryColAparato
                    ", ifnull(ordentrabajo.domicilioAparato, '')" +    //queryColDomicilio
                    ", ifnull(ordentrabajo.poblacionAparato, '')" +    //queryColPoblacion
                    ", ifnull(aparato.numRAE, '')" +    //queryColRae
                    ", ifnull(aparato.referenciaAparato, '')" +    //queryColReferencia
                    ", 'Nº OT: ' || ordentrabajo.negocio || '/' || ordentrabajo.numOT" +    //queryColNomContrato
                    ", ifnull(ordentrabajo.nombreOT, '')" +          //queryColAveria
                    ", ordenTrabajo.Prioritaria" +   //queryColPrioritaria
                    ", strftime('%d-%m-%Y', ordentrabajo.fechaInicioPrevista)" +                //queryColFechaInicioPrevista
                    ", ordenTrabajo.numHorasPrevistas" +             //queryColNumHorasPrevistas
                    ", ordentrabajo.numOT" +                 //queryColNumOt
                    ", ordentrabajo.idOT" +                  //queryColIdOt
                    ", ordenTrabajo.codigoComercial" +       //queryColCodigoComercial
                    ", ordenTrabajo.nombreComercial" +          //queryColNombreComercial
                    ", ordenTrabajo.nombreCliente" +            //queryColClienteOt
                    ", ordenTrabajo.tiempoPrevisto" +           //queryColTiempoPrevisto
                    ", ordenTrabajo.domicilioCliente" +         //queryColDomicilioCliente
                    ", ordenTrabajo.poblacionCliente" +         //queryColPoblacionCliente
                    ", ordenTrabajo.observaciones" +            //queryColComentariosCli
                    ", ordenTrabajo.nombreAparato" +            //queryColALIAS_NOMBRE_APARATO
                    ", ordenTrabajo.numeroPresupuesto" +        //queryColALIAS_PRESUPUESTO
                    ", ordenTrabajo.info" +                     //queryColALIAS_INFO
                    ", ifnull(ordenTrabajo.tiempoInvertido, '')" + //queryColTIEMPOINVERTIDO
                    ", aparato.codigoCliente " +                //queryColCodigoAparato
                    ", aparato.nombreCliente ";                 //queryColNombreAparato

            // Under this flag the whole string is rebuilt with the same 29 columns plus three
            // apparatus columns at 29 to 31 (marca twice, then bastidor). Any columns added below
            // therefore start at 32.
            if (Company.isMaquinas()) {
                sSQL = " SELECT " + "ordentrabajo.id" + ", ifnull((SELECT id FROM lineaOT WHERE lineaOT.ordenTrabajo_id = ordentrabajo.id AND lineaOT.fechaInicio >= date('now') AND lineaOT.fechaFin IS NULL LIMIT 1), -1)" + ", 0" + ", strftime('%d-%m-%Y  %H:%M', ordentrabajo.fechaOT)" + ", ordentrabajo.codigoAparato" + ", ifnull(ordentrabajo.domicilioAparato, '')" + ", ifnull(ordentrabajo.poblacionAparato, '')" + ", ifnull(aparato.numRAE, '')" + ", ifnull(aparato.referenciaAparato, '')" + ", 'Nº OT: ' || ordentrabajo.negocio || '/' || ordentrabajo.numOT" + ", ifnull(ordentrabajo.nombreOT, '')" + ", ordenTrabajo.Prioritaria" + ", strftime('%d-%m-%Y', ordentrabajo.fechaInicioPrevista)" + ", ordenTrabajo.numHorasPrevistas" + ", ordentrabajo.numOT" + ", ordentrabajo.idOT" + ", ordenTrabajo.codigoComercial" + ", ordenTrabajo.nombreComercial" + ", ordenTrabajo.nombreCliente" + ", ordenTrabajo.tiempoPrevisto" + ", ordenTrabajo.domicilioCliente" + ", ordenTrabajo.poblacionCliente" + ", ordenTrabajo.observaciones" + ", ordenTrabajo.nombreAparato" + ", ordenTrabajo.numeroPresupuesto" + ", ordenTrabajo.info" + ", ifnull(ordenTrabajo.tiempoInvertido, '')" + ", aparato.codigoCliente " + ", aparato.nombreCliente " +
                        ",ifnull(aparato.marca,'')" +
                        ", ifnull(aparato.marca,'')" +
                        ", ifnull(aparato.bastidor,'')"
                ;
            }

            // These four columns are added whatever the chain below does. When a chain branch also
            // matches, its columns come after these four.
            if(Company.isBaseRetec())
            {
                sSQL += ",ordenTrabajo.perCon, ordenTrabajo.telefonoContacto, ordenTrabajo.telefonoContacto2,ordenTrabajo.pausado";
            }

            // Only the first matching branch of this chain adds columns.
            if(Company.isElevaris()){
                sSQL += ",ifnull(aparato.codigoPostalAparato, '')";
            }
            else if(Company.isCCMedico()){
                sSQL += " , ordenTrabajo.ejercicioMantenimiento" +
                        ", ordenTrabajo.mesMantenimiento" +
                        ", ordenTrabajo.ejercicio" +
                        ", ordenTrabajo.negocio" +
                        ", ordenTrabajo.tipoPlanning" +
                        ", ordenTrabajo.perCon" +
                        ", ordenTrabajo.telefonoContacto ";
            }
            else if(Company.isOctavio())
            {
                sSQL += ",ordenTrabajo.perCon, ordenTrabajo.telefonoContacto, ordenTrabajo.telefonoContacto2";
            }
            else if(Company.isMalift()){
                sSQL += ",ordenTrabajo.pausado";
            }
            else if(Company.isAsvall() || Company.isMoncayo() || Company.isElevan() || Company.isBataller() ){
                sSQL += ",ifnull(ordenTrabajo.num2Apa,'')";
            }

            else if(Company.isCamprubi()){
                sSQL += ",ifnull(ordenTrabajo.marcaFinalizado,0)";
            }

            else if(Company.isEC()){
                sSQL += ",ifnull(ordenTrabajo.negocio,'')";
            }

            else if(Company.isAPM()){
                sSQL += ",ifnull(aparato.tipoAparato,'')";
                sSQL += ", 'Fecha Inicio Prevista: ' || ifnull(strftime('%d/%m/%Y', ordenTrabajo.fechaInicioPrevista), '')";
            }

            else if(Company.isSorenEnergia() || Company.isEbyp()){
                sSQL += ",ifnull(aparato.codigoAdmin,'')";
            }
            else if(Company.isEnier()){
                sSQL += ",ifnull(aparato.llavin,'')";
            }

            else if(Company.isValida() || Company.isAscentec() || Company.isIberoascensores() || Company.isDelval() || Company.isPrim()){
                sSQL += " ,ifnull(aparato.tipoContrato, '') ";
            }
            else if(Company.isRycam()){
                sSQL += " ,ifnull(aparato.grupoTractor, '')";
            }
            else if(Company.isSerki() || Company.isElevabal()){
                sSQL += " ,ifnull(ordentrabajo.materialPedidoRecibido, '')";
            }

            else if(Company.isSoler()){
                sSQL += " ,ifnull(ordentrabajo.ejercicio, '')";
            }
            else if(Company.isRekalde())
            {
                sSQL += " ,ifnull(ordentrabajo.codigoProveedor, '')";
                sSQL += " ,ifnull(ordentrabajo.nombreProveedor, '')";
                sSQL += " ,ifnull(ordentrabajo.direccionProveedor, '')";
                sSQL += " ,ifnull(ordentrabajo.direccion2Proveedor, '')";
                sSQL += " ,ifnull(ordentrabajo.direccion3Proveedor, '')";
                sSQL += " ,ifnull(ordentrabajo.cpProveedor, '')";
                sSQL += " ,ifnull(ordentrabajo.poblacionProveedor, '')";
                sSQL += " ,ifnull(ordentrabajo.poblacionProveedor, '')";
                sSQL += " ,ifnull(ordentrabajo.codigoPostalAparato, '')";
            }
            else if(Company.isGta())
            {
                sSQL += " , 'Nº OT: ' || ordentrabajo.numOT || '/' || ordentrabajo.ejercicio || '/' || ifnull(ordentrabajo.nombreOT,'')";
                sSQL += ", ifnull(ordenTrabajo.nombreCliente, '')";
                sSQL += ", ifnull(ordenTrabajo.observaciones, '')";
            }
            else if(Company.isExcel()){
                // Adds the material delivery date and the days left until it, as a julianday
                // difference. A date three days ahead gives 3.0, a past date gives a negative
                // number, and no date gives '-1'.
                sSQL += " ,ifnull(ordentrabajo.FechaEntregaMateriales, ''), case when(ordentrabajo.FechaEntregaMateriales) is not null then (julianday(ordentrabajo.FechaEntregaMateriales) - julianday(date())) else '-1' end ";
            }else if(Company.isCisan()){
                // Two correlated subqueries join zona to aparato by codigozona and return the zone
                // description and then the zone code for the order's apparatus.
                sSQL += ", ( " +
                    "select descripcion from zona z " +
                    "inner join aparato a on z.codigo = a.codigozona " +
                    "where codigoaparato = ordentrabajo.codigoaparato), " + //descripcionZona
                    "(select codigo from zona z " +
                    "inner join aparato a on z.codigo = a.codigozona " +
                    "where codigoaparato = ordentrabajo.codigoaparato)";    //codigoZona
            }else if(Company.isMitopu()){
                sSQL += ",ifnull(ordentrabajo.perCon, '')" + ",ifnull(ordentrabajo.telefonoContacto, '')";
                sSQL += ",ifnull(ordentrabajo.fechaAsignacion, '')";
            }else if(Company.isInel()) {
                sSQL += ", ordentrabajo.fechaMaxima";
            } else if(Company.isCatalanaGrup()) {
                // empresa.nombre depends on the LEFT JOIN to empresa that is added after FROM
                // under the same flag.
                sSQL += ", ordentrabajo.codigoEmpresa";
                sSQL += ", empresa.nombre";
            } else if(Company.isBcn()) {
                sSQL += ", ordentrabajo.situacion ";
            }

            // These three are added after any chain columns. Under the flag that also took the
            // seven maintenance columns above, they come after those seven.
            if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) {
                sSQL += ", ifnull(aparato.tipoAparato2, '')" +  //queryColTipoAparato2
                        ", ifnull(aparato.tipoAparato2, '')" +  //queryColTipoAparato2
                        ", ifnull(aparato.numSerie, '') ";      //queryColNumSerie
            }

            // Under this flag the last two columns are the grouping code and the id of an unended
            // grupoOT started today or later, reached through a line of this order, or -1.
            if(Company.isJaDelCampo()) {
                sSQL += ", ordentrabajo.codigoAgrupacion, ifnull((SELECT grupoOT.id FROM grupoOT INNER JOIN lineaOT ON lineaOT.grupoOT_id = grupoOT.id WHERE lineaOT.ordenTrabajo_id = ordentrabajo.id AND grupoOT.fechaInicio >= date('now') AND grupoOT.fechaFin IS NULL LIMIT 1), -1)";
            }

            sSQL += " FROM ordentrabajo " +
                    " LEFT JOIN aparato ON ordentrabajo.codigoAparato = aparato.codigoAparato ";

            // Without this join, the empresa.nombre column selected under the same flag would
            // refer to an unknown table.
            if(Company.isCatalanaGrup()) {
                sSQL += " LEFT JOIN empresa ON ordenTrabajo.codigoEmpresa = empresa.codigo ";
            }

            // Only open orders are listed. The single ? is bound to operario in the queryRaw call.
            sSQL += " WHERE ordentrabajo.fechaFin is null " +
                    " AND ordenTrabajo.codigoOperario = ? ";
            if(Company.isSerki())
                sSQL += " AND ordentrabajo.pendienteVerificar = 0";

            // This is the business code that the negocio filter uses. If both flags are set, the
            // later one wins.
            String negocio = "MON";
            if (Company.isMaquinas()) negocio = "MAN";
            if(Company.isRuiz()) negocio = "OF";
            // When filtrarPorCodigoNegocio is false, igual has no effect. filtroExtra is appended
            // verbatim after this, so it has to carry its own connector such as AND.
            if (filtrarPorCodigoNegocio) {
                if (igual) sSQL += " AND ordentrabajo.negocio = '" + negocio + "' ";
                else sSQL += " AND ordentrabajo.negocio <> '" + negocio + "' ";
            }

            //Filtro adicional en SQL
            if (!StringUtils.isEmpty(filtroExtra)) sSQL += filtroExtra;

            // If none of these flags matches, no ORDER BY is added and SQLite decides the row
            // order.
            if(Company.isVertitec() || Company.isMaquinas() || Company.isBidea() || Company.isMitopu()) {
                sSQL += " ORDER BY ordentrabajo.fechaInicioPrevista";
            } else if (Company.isDaber()) {
                sSQL += " ORDER BY aparato.codigoPostalAparato";
            }
            else if(Company.isISL()){
                sSQL += " ORDER BY ordentrabajo.fechaLectura DESC";
            }
            else if(Company.isSerki()){
                sSQL += " ORDER BY ordentrabajo.fechaOT DESC";
            }
            else if(Company.isSoler()){
                sSQL += " ORDER BY ordentrabajo.ejercicio DESC";
            }
            else if(Company.isAbelift() || Company.isInel())
            {
                sSQL += " ORDER BY ordentrabajo.fechaMaxima ";
            }else if (Company.isCardener()) {

                sSQL += " ORDER BY ordentrabajo.fechaFinPrevista ";
            }  else if (Company.isBcn()) {

                // Orders without a planned start sort after all dated ones. The CASE yields 1 for
                // a null date and 0 otherwise, and the date then orders each group.
                sSQL += " ORDER BY CASE WHEN ordentrabajo.fechaInicioPrevista IS NULL THEN 1 ELSE 0 END, ordentrabajo.fechaInicioPrevista";
            }

            // Each row comes back as a String[] in SELECT order. On failure the method returns
            // null, not an empty list.
            return otDao.queryRaw(sSQL, operario).getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * The operator's active orders to impute time to, with no business or extra filter.
     */
    public List<String[]> getAllActiveQueryImputation(String operario) {
        // With filtering off, the igual argument has no effect.
        return getAllActiveQuery(operario, false, false, null);
    }

    /**
     * Lists closed lines (lineaOT with fechaFin), most recent first. Column 10 is numParteDorderel,
     * and the company-specific fields from camposExtra follow it.
     */
    public List<String[]> getAllArchived(String operario, boolean filtrar, boolean igual) {
        // The rows are lines, not orders: an order with three finished lines appears three times,
        // each with its own line id at index 1 and its own end date at index 3.
        try {
            String filtroVilber = "";
            // Under this flag only lines started within the last 30 days are listed.
            if (Company.isVilber()) filtroVilber = " AND lineaot.fechaInicio >= date('now','-30 days') ";

            String camposExtra = "";
            // This is a plain assignment. The later steps append with +=, so flags from several
            // groups add up their columns in code order.
            if(Company.isValida() || Company.isAscentec() || Company.isIberoascensores() || Company.isDelval()){
                camposExtra =  ", ifnull(aparato.tipoContrato, '') ";
            }

            if(Company.isRycam()){
                camposExtra += ", ifnull(aparato.grupoTractor, '') ";
            }
            else if (Company.isNexoted() || Company.isJaDelCampo()) {

                camposExtra += ", ifnull(aparato.nombreAparato, ordenTrabajo.nombreAparato) ";

            }
            else if(Company.isGta())
            {
                camposExtra += ", 'Nº OT: ' || ordentrabajo.numOT || '/' || ordentrabajo.ejercicio || '/' || ifnull(ordentrabajo.nombreOT,''), ifnull(ordenTrabajo.nombreCliente, ''), ifnull(ordenTrabajo.observaciones, '') ";
            }
            // If camposExtra is still empty here, the empty string lands at index 11 and the
            // following columns take 12 to 32. Those are the same positions they have in
            // getAllActiveQuery under this flag, although index 10 differs between the two lists.
            if(Company.isBaseRetec())
            {
                camposExtra += "," +
                        "''" +
                        ",strftime('%d-%m-%Y',ordentrabajo.fechaInicioPrevista)" +
                        ", ordenTrabajo.numHorasPrevistas" +
                        ", ordentrabajo.numOT" +
                        ", ordentrabajo.idOT" +
                        ", ordenTrabajo.codigoComercial" +
                        ", ordenTrabajo.nombreComercial" +
                        ", ordenTrabajo.nombreCliente" +
                        ", ordenTrabajo.tiempoPrevisto" +
                        ", ordenTrabajo.domicilioCliente" +
                        ", ordenTrabajo.poblacionCliente" +
                        ", ordenTrabajo.observaciones" +
                        ", ordenTrabajo.nombreAparato" +
                        ", ordenTrabajo.numeroPresupuesto" +
                        ", ordenTrabajo.info" +
                        ", ifnull(ordenTrabajo.tiempoInvertido, '')" +
                        ", aparato.codigoCliente" +
                        ", aparato.nombreCliente" +
                        ", ordenTrabajo.perCon" +
                        ", ordenTrabajo.telefonoContacto" +
                        ", ordenTrabajo.telefonoContacto2" +
                        ", ordenTrabajo.pausado "
                ;
            }

            if(Company.isMalift())
            {
                camposExtra += ", ordenTrabajo.pausado ";
            }
            else if(Company.isCCMedico()) {
                camposExtra += ", ordenTrabajo.nombreCliente" +
                        ", ordenTrabajo.domicilioCliente" +
                        ", ordenTrabajo.poblacionCliente" +
                        ", ordenTrabajo.nombreAparato" +
                        ", ordenTrabajo.ejercicioMantenimiento" +
                        ", ordenTrabajo.mesMantenimiento" +
                        ", ordenTrabajo.ejercicio" +
                        ", ordenTrabajo.negocio" +
                        ", ordenTrabajo.tipoPlanning" +
                        ", aparato.codigoCliente" +
                        ", ordentrabajo.numOT" +
                        ", ordenTrabajo.perCon" +
                        ", ordenTrabajo.telefonoContacto ";
            }
            else if(Company.isBamasa())
            {
                camposExtra += ",ifnull(aparato.tipoAparato2,'')";
            }
            else if(Company.isCatalanaGrup()) {
                camposExtra += ", ordenTrabajo.codigoEmpresa";
                camposExtra += ", empresa.nombre";
            }

            // Indexes 0 to 9 follow getAllActiveQuery's order, with these differences: index 0 is
            // taken from the line's order id, index 1 is the line's own id, index 3 is the line's
            // end date, and index 7 carries a "RAE: " prefix.
            String sSQL = " SELECT lineaot.ordentrabajo_id" +       //queryColId
                    ", lineaot.id" +                                //queryColIdRecuperado
                    ", 0" +                                         //queryColMapa
                    ", strftime('%d-%m-%Y  %H:%M',lineaot.fechaFin)" +  //queryColFecha
                    ", ordentrabajo.codigoAparato" +                //queryColAparato
                    ", ifnull(ordentrabajo.domicilioAparato,'')" +  //queryColDomicilio
                    ", ifnull(ordentrabajo.poblacionAparato,'')" +  //queryColPoblacion
                    ", 'RAE: ' || ifnull(aparato.numRAE, '')" +     //queryColRae
                    ", ifnull(aparato.referenciaAparato, '')" +     //queryColReferencia
                    ", 'Nº OT: ' || ordentrabajo.negocio || '/' || ordentrabajo.numOT" + //queryColNomContrato
                    ", lineaot.numParteDorderel" +
                    camposExtra +
                    " FROM ordentrabajo " +
                    " INNER JOIN lineaot ON lineaot.ordentrabajo_id = ordentrabajo.id " +
                    " LEFT JOIN aparato ON ordentrabajo.codigoAparato = aparato.codigoAparato ";

            if(Company.isCatalanaGrup()) {
                sSQL += " LEFT JOIN empresa ON ordenTrabajo.codigoEmpresa = empresa.codigo ";
            }

            // The operator filter uses the line's codigoOperario, not the order's. Finished lines
            // therefore stay listed after updateEstado reassigns their order to "*".
            sSQL += " WHERE lineaot.fechaFin is not null " +
                    " AND lineaot.codigoOperario = ? " + filtroVilber;

            // Here the business code is always "MON", whatever the company flags;
            // getAllActiveQuery picks it by flag.
            if (filtrar) {
                if (igual) sSQL += " AND ordentrabajo.negocio = 'MON' ";
                else sSQL += " AND ordentrabajo.negocio <> 'MON' ";
            }

            sSQL += " ORDER BY lineaot.fechaFin desc";

            GenericRawResults<String[]> result = otDao.queryRaw(sSQL, operario);
            return result.getResults();

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Counts the operator's open orders. Under one flag, orders pending verification are left out.
     * Under another, only orders planned to start by now are counted. Failures are logged as
     * warnings and give 0.
     */
    public long getAllNew(String operario) {
        try {
            QueryBuilder<OrdenTrabajo, String> qb = otDao.queryBuilder();
            qb.setCountOf(true);
            if (Company.isSerki()) {

                qb.where().eq("codigoOperario", operario).and().isNull("fechaFin").and().eq("pendienteVerificar", false);

            } else if (Company.isBataller()){
                Date hoy = new Date();
                qb.where().eq("codigoOperario", operario).and().isNull("fechaFin").and().le("fechaInicioPrevista", hoy);
            } else {

                qb.where().eq("codigoOperario", operario).and().isNull("fechaFin");
            }
            PreparedQuery<OrdenTrabajo> query = qb.prepare();
            return otDao.countOf(query);
        } catch (SQLException e) {
            Log.w(TAG, e);
            return 0;
        }
    }

    /**
     * An order counts as unread when its fechaLectura is null. Under the flag the read state is
     * ignored, and the count matches getAllNew's planned-by-now count.
     */
    public long getAllNewNoLeidos(String operario) {
        try {
            QueryBuilder<OrdenTrabajo, String> qb = otDao.queryBuilder();
            qb.setCountOf(true);
            if (Company.isBataller()) {
                Date hoy = new Date();

                qb.where().eq("codigoOperario", operario).and().isNull("fechaFin").and().le("fechaInicioPrevista", hoy);
            } else {
                qb.where().eq("codigoOperario", operario).and().isNull("fechaFin").and().isNull("fechaLectura");
            }
            PreparedQuery<OrdenTrabajo> query = qb.prepare();
            return otDao.countOf(query);
        } catch (SQLException e) {
            Log.w(TAG, e);
            return 0;
        }
    }

    /**
     * Counts the operator's open orders for one apparatus code; 0 on failure.
     */
    public long getAllNewAparato(String operario, String aparato) {
        try {
            QueryBuilder<OrdenTrabajo, String> qb = otDao.queryBuilder();
            qb.setCountOf(true);
            qb.where().eq("codigoOperario", operario).and().eq("codigoAparato", aparato).and().isNull("fechaFin");
            PreparedQuery<OrdenTrabajo> query = qb.prepare();
            return otDao.countOf(query);
        } catch (SQLException e) {
            Log.w(TAG, e);
            return 0;
        }
    }

    /**
     * negocio is compared with = or <>. In SQL a NULL negocio matches neither, so such orders are
     * never counted by either variant.
     */
    public long getAllNew(String operario, boolean igual, String negocio) {
        try {
            QueryBuilder<OrdenTrabajo, String> qb = otDao.queryBuilder();
            qb.setCountOf(true);
            if (igual) {
                qb.where().eq("codigoOperario", operario).and().isNull("fechaFin").and().eq("negocio", negocio);
            } else {
                qb.where().eq("codigoOperario", operario).and().isNull("fechaFin").and().ne("negocio", negocio);
            }
            PreparedQuery<OrdenTrabajo> query = qb.prepare();
            return otDao.countOf(query);
        } catch (SQLException e) {
            Log.w(TAG, e);
            return 0;
        }
    }

    /**
     * An open order counts when its server idOT appears as an 'OT' Card with tipoEstado 0. With
     * dia true, only cards dated today count. queryRawValue returns the single COUNT value.
     */
    public long getAllPlanificados(String operario, boolean dia) {
        try {
            String sql = "";
            if(dia) sql = " AND date(Card.fecha) = date('now') ";
            String query = "SELECT COUNT(*) " +
                    " FROM ordentrabajo " +
                    " WHERE codigoOperario = ?" +
                    " AND idOT IN (SELECT entityId FROM Card WHERE entityName = 'OT' AND tipoEstado = 0 " + sql + ") " +
                    " AND fechaFin IS NULL";
            return otDao.queryRawValue(query, operario);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Counts open orders that have a line started today or later with no end. COUNT(*) runs over
     * the join, so an order with two such lines counts twice.
     */
    public long getAllPendienteRecuperar(String operario) {
        try {
            String query = " SELECT COUNT(*) " +
                    " FROM ordentrabajo " +
                    " INNER JOIN lineaOT ON lineaOT.ordenTrabajo_id = ordentrabajo.id " +
                    " WHERE ordentrabajo.fechaFin is null " +
                    "AND lineaOT.fechaInicio >= date('now') " +
                    "AND lineaOT.fechaFin IS NULL " +
                    " AND ordenTrabajo.codigoOperario = ?";

            // Under this flag three business codes are excluded. getIdsPendienteRecuperar applies
            // no such exclusion, so its list can be longer than this count.
            if(Company.isSoler())
                query += " AND ordentrabajo.negocio not in('OTR','OTM','OBRA')";

            return otDao.queryRawValue(query, operario);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Uses the same conditions as the count, but DISTINCT gives each order once. The result is
     * never null; on failure the list built so far is returned.
     */
    public List<Integer> getIdsPendienteRecuperar(String operario) {

        List<Integer> result = new ArrayList<>();

        try {
            String query = " SELECT DISTINCT ordentrabajo.id " +
                    " FROM ordentrabajo " +
                    " INNER JOIN lineaOT ON lineaOT.ordenTrabajo_id = ordentrabajo.id " +
                    " WHERE ordentrabajo.fechaFin is null " +
                    "AND lineaOT.fechaInicio >= date('now') " +
                    "AND lineaOT.fechaFin IS NULL " +
                    " AND ordenTrabajo.codigoOperario = ?";
            GenericRawResults<String[]> results = otDao.queryRaw(query, operario);

            for (String[] rec : results.getResults()) {
                // Column 0 is the local id as text, parsed into an Integer.
                result.add(Integer.parseInt(rec[0]));
            }
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return result;
        }
    }

    /**
     * Returns the operator's open orders as entities, with none of the company columns or ordering
     * of the raw query.
     */
    public List<OrdenTrabajo> getAllActive(String operario) {
        try {
            QueryBuilder<OrdenTrabajo, String> qb = otDao.queryBuilder();
            qb.where().eq("codigoOperario", operario).and().isNull("fechaFin");
            PreparedQuery<OrdenTrabajo> query = qb.prepare();
            return otDao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * A line is ready to send when it has ended, has no fechaTraspaso and has grabada "S". The
     * query loads none of the child collections, so each line is filled in from the other
     * repositories before being returned. Null on failure.
     */
    public List<LineaOT> getAllSendingPending() {
        try {
            QueryBuilder<LineaOT, String> qb = lineaDao.queryBuilder();
            qb.where().isNull("fechaTraspaso").and().isNotNull("fechaFin").and().eq("grabada", "S");
            PreparedQuery<LineaOT> query = qb.prepare();
            List<LineaOT> result =  lineaDao.query(query);

            RepoMateriales materiales = DataContext.getMateriales();
            RepoTrabajosOperario trabajos = DataContext.getTrabajosOperario();
            RepoChecklistOT repoChecklistOT = DataContext.getChecklistOT();
            RepoChecklist repoChecklist = DataContext.getChecklist();
            RepoRecordatorios recordatorios = DataContext.getRecordatorios();
            RepoEquipoMedicionList equipos = DataContext.getEquipoMedicionList();
            for (LineaOT orden : result) {
                OrdenTrabajo ot = orden.getOrdenTrabajo();
                if (ot !=null) {
                    // The foreign order reference is replaced with the full row from getById. The
                    // order checklist is loaded only when the line has an order.
                    orden.setOrdenTrabajo(getById(ot.getId()));
                    orden.setChecklist(repoChecklistOT.getByIdOT(orden.getIdOT()));
                }
                orden.setMateriales(materiales.getByIdLineaOT(orden.getId()));
                orden.setTrabajosOperario(trabajos.getByIdLineaOT(orden.getId()));
                if(Company.isRamaseGa() || Company.isEpsilon())
                    orden.setRecordatorios(recordatorios.getByTipo("R", orden.getId()));
                if(Company.isCCMedico())
                    orden.setEquipoMedicionList(equipos.getByIdLineaOT(orden.getId()));
                // Under the phase flag the order's phases are attached: only active ones, unless
                // the second flag is set, in which case all are attached.
                if (Company.hasFasesOT()){
                    orden.setListaFases(getFases(orden.getIdOT(), !Company.isBamasa()));
                }
                // Tasks are attached for every line, and only active ones (estado 1).
                orden.setListaTrabajos(getTrabajos(orden.getIdOT(),true));
                if (Company.isElevaris()) {
                    orden.setChecklistMto(repoChecklist.getByIdLineaOt(orden.getId()));
                }

                // Equipment is looked up under "OT" followed by the server idOT; idOT 42 gives
                // "OT42". The DTO is attached only when it actually holds equipment.
                if(Company.isExtinsa() && ot != null){
                    PCIDto pci = new PCIDto();
                    pci.setPciId("OT" + orden.getIdOT());

                    pci.setListEX(DataContext.getOTPCI().getEquipoOTPCIEXByPCIId(pci.getPciId(), true));
                    pci.setListBI(DataContext.getOTPCI().getEquipoOTPCIBIByPCIId(pci.getPciId(), true));
                    if (pci.hasEquipos()) {
                        orden.setPci(pci);
                    }
                }
            }

            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Makes sure the order's "trabajos" field holds a collection by giving it an empty foreign
     * collection from the DAO when it is null. On failure, whatever the field held is returned,
     * possibly null.
     */
    public ForeignCollection<LineaTrabajoOT> getTrabajos(OrdenTrabajo orden) {
        try {
            if (orden.getTrabajos() == null) {
                orden.setTrabajos(otDao.getEmptyForeignCollection("trabajos"));
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return orden.getTrabajos();
    }

    /**
     * Tasks of an order by its server id; estado 1 marks the active ones.
     */
    public List<LineaTrabajoOT> getTrabajos(int id, boolean soloActivos) {
        try {
            QueryBuilder<LineaTrabajoOT, String> qb = lineaTrabajoDao.queryBuilder();
            Where<LineaTrabajoOT, String> where = qb.where();

            if (soloActivos) {
                where.eq("idOT", id).and().eq("estado", 1);
            } else {
                where.eq("idOT", id);
            }
            // Under this flag only tasks with fase "1" are kept, on top of the estado filter.
            // markAsTraspasado clears fase under the same flag.
            if (Company.isExcelsior()) {
                where.and().eq("fase", "1");
            }

            // Under these flags tasks come back sorted ascending by TipoFase.
            if(Company.isInmape() || Company.isSerkiERP() || Company.isHerco()){
                qb.orderBy("TipoFase", true);
            }

            PreparedQuery<LineaTrabajoOT> query = qb.prepare();
            return lineaTrabajoDao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Under this flag phases are ordered by dia, falling back to faseId when dia is null, then by
     * faseId. For example, phase (dia 2, faseId 5) and phase (dia null, faseId 1) get keys 2 and
     * 1, so the second comes first.
     */
    public List<LineaFaseOT> getFases(int id, boolean soloActivos) {
        try {
            QueryBuilder<LineaFaseOT, String> qb = lineaFaseDao.queryBuilder();
            if (soloActivos) {
                qb.where().eq("idOT", id).and().eq("estado", 1);
            } else {
                qb.where().eq("idOT", id);
            }
            if(Company.isDuplex()){
                qb.orderByRaw("COALESCE(dia, faseId), faseId");

            }
            PreparedQuery<LineaFaseOT> query = qb.prepare();
            return lineaFaseDao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Turns the task lines of a budget into unsaved Material objects. like("tipoFase", "M") has no
     * wildcard, so it matches only the value "M", ignoring case for ASCII in SQLite.
     */
    public List<Material> getByPresupuesto(String presupuesto, LineaOT orden) {
        try {
            QueryBuilder<LineaTrabajoOT, String> qb = lineaTrabajoDao.queryBuilder();
            qb.where().like("tipoFase", "M").and().eq("verificacion", presupuesto);
            PreparedQuery<LineaTrabajoOT> query = qb.prepare();
            List<LineaTrabajoOT> lineas = lineaTrabajoDao.query(query);
            List<Material> materiales = new ArrayList<Material>();
            for (LineaTrabajoOT linea : lineas) {
                Material m = new Material();
                m.setDescripcionArticulo(linea.getDescripcion());
                m.setFacturable(true);
                // Cantidad is parsed as a decimal and rounded to the nearest whole number: "2.5"
                // becomes 3 and "2.4" becomes 2. A value that is not a number throws
                // NumberFormatException, which is not caught here.
                m.setQty(Math.round(Double.parseDouble(linea.getCantidad())));
                // el campo fase guarda el precio
                m.setPrecio(Float.parseFloat(linea.getFase().toString()));
                // Each Material points at the given line but is not stored; persisting it is left
                // to the caller.
                m.setOt(orden);
                materiales.add(m);
            }
            return materiales;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Filters the order's loaded task collection in memory. An empty tipo keeps every type;
     * otherwise tipoFase must equal it. soloPendientes skips finished tasks in both cases.
     */
    public List<LineaTrabajoOT> getTrabajosListByTipo(OrdenTrabajo ot, boolean soloPendientes, String tipo) {
        List<LineaTrabajoOT> result = new ArrayList<LineaTrabajoOT>();
        Object[] list = getTrabajos(ot).toArray();
        for (Object item : list) {
            if (StringUtils.isEmpty(tipo)) {
                LineaTrabajoOT trabajo = (LineaTrabajoOT)item;
                if (soloPendientes && trabajo.isFinalizado()) continue;
                result.add(trabajo);
            } else {
                LineaTrabajoOT trabajo = (LineaTrabajoOT)item;
                if (soloPendientes && trabajo.isFinalizado()) continue;
                if(StringUtils.isEquals(trabajo.getTipoFase(), tipo)){
                    result.add(trabajo);
                }
            }
        }
        return result;
    }


    /**
     * Filters the loaded collection in memory. Under these flags the result is sorted by tipoFase;
     * Collections.sort keeps equal types in collection order. A null tipoFase on the first
     * compared task throws NullPointerException.
     */
    public List<LineaTrabajoOT> getTrabajosList(OrdenTrabajo ot, boolean soloPendientes) {
        Object[] list = getTrabajos(ot).toArray();
        List<LineaTrabajoOT> result = new ArrayList<LineaTrabajoOT>();
        for (Object item : list) {
            LineaTrabajoOT trabajo = (LineaTrabajoOT)item;
            if (soloPendientes && trabajo.isFinalizado()) {
                //En Pleno Vivir se incluyen también las finalizadas que aún no tienen fecha de fin.
                if(!Company.isPlenoVivir())
                    continue;
                else if(trabajo.getFechaFin() != null)
                    continue;
            }
            result.add(trabajo);
        }

        if(Company.isInmape() || Company.isSerkiERP() || Company.isHerco()){
            Collections.sort(result, new Comparator<LineaTrabajoOT>() {
                @Override
                public int compare(LineaTrabajoOT one, LineaTrabajoOT two) {
                    return one.getTipoFase().compareTo(two.getTipoFase());
                }
            });
        }

        return result;
    }

    /**
     * Matches the local ordenTrabajo_id and returns only ended lines.
     */
    public List<LineaOT> getLineasByIdOrdenTrabajo(int id) {
        try {
            QueryBuilder<LineaOT, String> qb = lineaDao.queryBuilder();
            qb.where().eq("ordenTrabajo_id", String.valueOf(id)).and().isNotNull("fechaFin");
            PreparedQuery<LineaOT> query = qb.prepare();
            return lineaDao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Returns the orders that have at least one line in group id, matched through a subquery on
     * lineaOT.
     */
    public List<OrdenTrabajo> getByIdGrupoOT(int id) {
        try {
            QueryBuilder<OrdenTrabajo, String> qb = otDao.queryBuilder();
            QueryBuilder<LineaOT, String> subQb = lineaDao.queryBuilder();
            subQb.selectColumns("ordentrabajo_id");
            subQb.where().eq("grupoOT_id", id);

            qb.where().in("id", subQb);

            PreparedQuery<OrdenTrabajo> query = qb.prepare();
            return otDao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * id is the group and idOT is compared with ordentrabajo_id, which holds the order's local id.
     */
    public List<LineaOT> getLineasByIdGrupoIdOT(int id, int idOT) {
        try {
            QueryBuilder<LineaOT, String> qb = lineaDao.queryBuilder();
            qb.where().eq("grupoOT_id", id).and().eq("ordentrabajo_id", idOT);

            PreparedQuery<LineaOT> query = qb.prepare();
            return lineaDao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Unlike getLineasByIdOrdenTrabajo, this matches the server idOt column. Only ended lines are
     * returned.
     */
    public List<LineaOT> getLineasByIdOT(int id) {
        try {
            QueryBuilder<LineaOT, String> qb = lineaDao.queryBuilder();
            qb.where().eq("idOt", String.valueOf(id)).and().isNotNull("fechaFin");
            PreparedQuery<LineaOT> query = qb.prepare();
            return lineaDao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }


    /**
     * Returns lines of the order flagged as paused, ended or not.
     */
    public List<LineaOT> getLineasPausadas(int id) {
        try {
            QueryBuilder<LineaOT, String> qb = lineaDao.queryBuilder();
            qb.where().eq("idOt", String.valueOf(id)).and().eq("pausado", true);
            PreparedQuery<LineaOT> query = qb.prepare();
            return lineaDao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }


    /**
     * Lines of the order whose fechaInicio is on or after the date returned by
     * StringUtils.addDays(-diasHacia). Line lineaId is excluded from its own result.
     */
    public List<LineaOT> getLineasByIdOT(int id, int diasHacia, int lineaId) {
        try {
            QueryBuilder<LineaOT, String> qb = lineaDao.queryBuilder();


            Date olderThan = StringUtils.addDays(-diasHacia);
            qb.where().eq("idOT", id).and().ge("fechaInicio", olderThan).and().ne("id", lineaId);

            PreparedQuery<LineaOT> query2 = qb.prepare();
            return lineaDao.query(query2);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }
    //region Análisis

    public void updateEstado(int id, String resp) {
        // resp starts with a one-character state code and id is the local primary key. A null resp
        // returns at once. An empty resp throws StringIndexOutOfBoundsException, which the
        // SQLException handler does not catch.
        if (resp == null) return;

        try {
            String estado = resp.substring(0, 1);
            if (StringUtils.isEquals(estado, "F")) {
                // Here id is the local primary key. updateEstadoByIdDorderel matches on idOT instead.
                String s = "UPDATE ordenTrabajo SET fechaFin = ? WHERE id = " + id;
                // Skips the code and the character after it: for resp "F:x", "x" is bound as
                // fechaFin.
                otDao.updateRaw(s, resp.substring(2));
            } else if (StringUtils.isEquals(estado, "B")) {
                OrdenTrabajo ot = getById(id);
                if (ot != null) {
                    // getNumArchivedLines counts every line of the order, ended or not, so only an
                    // order with no lines at all is deleted. A failed count returns -1, which also
                    // leads to deletion.
                    if (getNumArchivedLines(id)<= 0 && !Company.isISL() && !Company.isOctavio() && !Company.isBaseRetec()) {
                        if(Company.isISL())
                        {
                            List<LineaOT> lineas = DataContext.getOrdenesTrabajo().getLineasByIdOT(id);
                            boolean borrado = true;
                            for (LineaOT li : lineas
                            ) {
                                if(li.getFechaInicio() != null && li.getFechaFin() == null){
                                    borrado = false;
                                    break;
                                }
                            }
                            if(borrado)
                                delete(ot);
                            return;
                        }
                        delete(ot);
                    }
                    else {
                        // Setting the operator to "*" keeps the order and its lines but removes it
                        // from the order-level queries here that filter on codigoOperario.
                        ot.setCodigoOperario("*");
                        update(ot);
                    }
                }

            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Here id is the server idOT, not the local key that updateEstado takes. Null and empty resp
     * behave as in updateEstado.
     */
    public void updateEstadoByIdDorderel(int id, String resp) {
        if (resp == null) return;

        try {
            String estado = resp.substring(0, 1);

            // Under this flag an order with no tasks, or one not found locally, is handled as
            // state "B", whatever resp says.
            if(Company.isISL())
            {
                OrdenTrabajo otIsl = DataContext.getOrdenesTrabajo().getByIdOrdenTrabajo(id);
                List<LineaTrabajoOT> lineasTrabajos = otIsl != null ? DataContext.getOrdenesTrabajo().getTrabajosList(otIsl, false) : new ArrayList<LineaTrabajoOT>();
                if(lineasTrabajos.isEmpty())
                    estado = "B";
            }
            if (StringUtils.isEquals(estado, "F")) {
                // For resp "F:x", "x" is stored as fechaFin on every row with this idOT.
                String s = "UPDATE ordenTrabajo SET fechaFin = ? WHERE idOT = " + id;
                otDao.updateRaw(s, resp.substring(2));
            } else if (StringUtils.isEquals(estado, "B")) {
                // The order is found by idOT, but its lines are then counted by its local id.
                OrdenTrabajo ot = getByIdOrdenTrabajo(id);

                if (ot != null) {

                    // More company flags skip deletion here than in updateEstado; for them the
                    // order is always reassigned to "*" instead.
                    if (getNumArchivedLines(ot.getId())<= 0 && !Company.isISL() && !Company.isBataller() && !Company.isOctavio() && !Company.isBaseRetec() && !Company.isKarbar() && !Company.isReincar() && !Company.isPadilla()) {
                        if(Company.isISL())
                        {
                            List<LineaOT> lineas = DataContext.getOrdenesTrabajo().getLineasByIdOT(id);
                            boolean borrado = true;
                            for (LineaOT li : lineas
                            ) {
                                if(li.getFechaInicio() != null && li.getFechaFin() == null){
                                    borrado = false;
                                    break;
                                }
                            }
                            if(borrado)
                                delete(ot);
                            return;
                        }
                        delete(ot);
                    }
                    else {
                        ot.setCodigoOperario("*");
                        update(ot);

                    }
                }

            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Counts every line of the order by its local id, whatever its end state. Returns -1 on
     * failure.
     */
    public long getNumArchivedLines(int id) {
        try {
            QueryBuilder<LineaOT, String> qb = lineaDao.queryBuilder();
            qb.setCountOf(true);
            qb.where().eq("ordentrabajo_id", id);
            PreparedQuery<LineaOT> query = qb.prepare();
            return lineaDao.countOf(query);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return -1;
        }
    }

    //endregion

    public OrdenTrabajo creaNuevaOT(String operario) {
        // Builds, without saving, a new order with the next local negative idOT, numOT "ALTA", the
        // given operator, the current year and the current date. updateNuevaOT stores it.
        try {
            //obtenemos el index del último id de OT (para dar de alta una correlativo)
            QueryBuilder<OrdenTrabajo, String> qb = otDao.queryBuilder();
            // MIN is used because local ids count downwards, so the smallest value is the newest.
            qb.selectRaw("MIN(idOT)");
            GenericRawResults<String[]> rawResults = otDao.queryRaw(qb.prepareStatementString());

            String[] resultados = rawResults.getFirstResult();

            int id = -1;
            if (resultados[0] != null)
                id = Integer.parseInt(resultados[0]);

            // For example, MIN -5 gives -6. MIN 12, meaning only positive server ids exist,
            // becomes -1 and then -2, and an empty table (null) also gives -2. So the first local
            // order is -2 and later ones go on downwards.
            if (id >= 0) id = -1;   //las OTs creadas localmente usan ids negativos
            id -= 1;

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            OrdenTrabajo ot = new OrdenTrabajo();
            ot.setIdOT(id);
            ot.setNumOT("ALTA");
            ot.setCodigoOperario(operario);
            ot.setEjercicio(cal.get(Calendar.YEAR));
            ot.setFechaOT(new Date());
            return ot;

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Uses the same scheme for task ids, taking MIN(id) over all task lines. Returns -1 on
     * failure.
     */
    public int getNuevaOTTrabajoId() {
        try {
            //obtenemos el index del último id de trabajo (para dar de alta uno correlativo)
            QueryBuilder<LineaTrabajoOT, String> qb = lineaTrabajoDao.queryBuilder();
            qb.selectRaw("MIN(id)");


            GenericRawResults<String[]> rawResults = lineaTrabajoDao.queryRaw(qb.prepareStatementString());

            String[] resultados = rawResults.getFirstResult();

            int id = -1;
            if (resultados[0] != null) {
                id = Integer.parseInt(resultados[0]);
            }

            // For example, MIN -3 gives -4, while a table with no negative id gives -2.
            if(id >=0) id =-1;   //los trabajos creados localmente usan ids negativos
            return id - 1;

        } catch (SQLException e) {
            Log.e(TAG, e);
            return -1;
        }
    }

    /**
     * Saves the order first, then each task. A task's id is drawn right before it is saved, so the
     * next call to getNuevaOTTrabajoId sees it and successive tasks get -2, -3 and so on. Always
     * returns 0. A failure stops the loop, and a null list throws NullPointerException.
     */
    public int updateNuevaOT(OrdenTrabajo orden, List<LineaTrabajoOT> trabajos) {

        try {
            otDao.createOrUpdate(orden).getNumLinesChanged();

            for (LineaTrabajoOT trabajo : trabajos) {
                // A task that already has a negative id keeps it, so saving the same new order
                // again updates its tasks instead of adding copies.
                if(trabajo.getId() >= 0) trabajo.setId(getNuevaOTTrabajoId());
                trabajo.setIdOT(orden.getIdOT());
                trabajo.setOrdenTrabajo(orden);
                lineaTrabajoDao.createOrUpdate(trabajo);
            }

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Selects orders with numOT "ALTA" that match fechaTraspaso = true, and attaches all their
     * tasks, active or not, to nuevosTrabajos. Null on failure.
     */
    public List<OrdenTrabajo> getAllNewSendingPending() {
        try {
            QueryBuilder<OrdenTrabajo, String> qb = otDao.queryBuilder();
            qb.where().eq("fechaTraspaso", true).and().eq("numOT", "ALTA");
            PreparedQuery<OrdenTrabajo> query = qb.prepare();
            List<OrdenTrabajo> result = otDao.query(query);
            for (OrdenTrabajo orden : result) {
               orden.nuevosTrabajos = getTrabajos(orden.getIdOT(), false);
            }
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }


    /**
     * Returns the phase line with this primary key, or null on failure. A null id throws
     * NullPointerException.
     */
    public LineaFaseOT getFaseById(Integer id) {
        try {
            return lineaFaseDao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Works on the aviso table. For each group of rows sharing codigoAparato, numAviso and
     * fechaAviso, it keeps the lowest id and deletes the rest; ids 4, 9 and 11 in one group lose 9
     * and 11. Always returns 0.
     */
    public int deleteOTsRepetidas(){
        try {
            otDao.executeRaw(
            "delete from aviso where id not in(select  min(id) from aviso group by codigoAparato,numAviso,fechaAviso)");
            return 0;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public boolean hasRecuperados(OrdenTrabajo orden) {
        if (orden == null) return false;

        try {
            QueryBuilder<LineaOT, String> qb = lineaDao.queryBuilder();
            // Requires fechaInicio strictly after now. The raw count queries compare against
            // date('now'), which also includes lines started earlier today.
            qb.where().eq("ordenTrabajo_id", orden.getId()).and().gt("fechaInicio", new Date()).and().isNull("fechaFin");
            PreparedQuery<LineaOT> query = qb.prepare();
            List<LineaOT> result = lineaDao.query(query);
            return (result != null && !result.isEmpty());
        } catch (SQLException e) {
            Log.e(TAG, e);
            return false;
        }
    }

    /**
     * Returns the most recently started line that has a start and no end, or null when there is
     * none or the query fails.
     */
    public LineaOT lastRecuperado(OrdenTrabajo orden) {
        if (orden == null) return null;

        try {
            QueryBuilder<LineaOT, String> qb = lineaDao.queryBuilder();
            qb.where().eq("ordenTrabajo_id", orden.getId()).and().isNotNull("fechaInicio").and().isNull("fechaFin");
            qb.orderBy("fechaInicio", false);
            qb.limit(1L);
            PreparedQuery<LineaOT> query = qb.prepare();
            List<LineaOT> result = lineaDao.query(query);
            if (!result.isEmpty()) return result.get(0);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Only exactly one matching row counts: zero rows or duplicate rows with the same idOT both
     * give false.
     */
    public boolean exists(OrdenTrabajo orden) {
        if (orden == null) return false;

        try {
            QueryBuilder<OrdenTrabajo, String> qb = otDao.queryBuilder();
            qb.where().eq("idOt", orden.getIdOT());
            PreparedQuery<OrdenTrabajo> query = qb.prepare();
            List<OrdenTrabajo> result = otDao.query(query);
            return (result != null && result.size() == 1);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return false;
        }
    }

    /**
     * An empty grouping code returns null, not an empty list.
     */
    public List<OrdenTrabajo> getByCodigoAgrupacion(String operario, String codigoAgrupacion) {
        if (StringUtils.isEmpty(codigoAgrupacion)) return null;

        try {
            QueryBuilder<OrdenTrabajo, String> qb = otDao.queryBuilder();
            qb.where().eq("codigoOperario", operario).and().isNull("fechaFin").and().eq("codigoAgrupacion", codigoAgrupacion);
            PreparedQuery<OrdenTrabajo> query = qb.prepare();
            return otDao.query(query);

        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Keeps only the row with the highest local id for this idOT; after it, exists returns true
     * for that order. Any Exception is caught and logged, not only SQLException.
     */
    public void deleteDuplicadosByIdOT(int idOT) {
        try {
            // Eliminar las órdenes con el idOT que no tienen el id más alto
            String sql = "DELETE FROM OrdenTrabajo WHERE idOT = ? AND id NOT IN (" +
                    "   SELECT MAX(id) FROM OrdenTrabajo WHERE idOT = ?)";

            // idOT fills both placeholders: the outer match and the MAX subquery.
            otDao.executeRaw(sql, String.valueOf(idOT), String.valueOf(idOT));
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

}
