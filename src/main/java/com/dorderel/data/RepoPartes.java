/*
 * Reads and writes service reports (Parte) through one OrmLite DAO and coordinates the dependent
 * records kept by other repositories reached through DataContext. Saving a report cascades to
 * materials, texts, photos, operator work, invoice, safety checklist and, under certain Company
 * flags, a company checklist; deleting one removes those dependants first. Listing, counting and
 * purging use raw SQLite built from strings, while other lookups use OrmLite query builders.
 * Errors are caught, logged and turned into 0, null or false.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.Parte;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoPartes {

    private static final String TAG = "RepoPartes";
    /**
     * Report DAO keyed by String; the raw SQL on dependant tables is also sent through it.
     */
    Dao<Parte, String> dao;
    

    public RepoPartes(DatabaseHelper databaseHelper) {
        try {
            dao = databaseHelper.getParteDao();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    public int create(Parte parte) {
        try {
            int rowsAffected = dao.create(parte);
            // Reloads the report from its stored row after the insert so its fields reflect the
            // database.
            dao.refresh(parte);
            return rowsAffected;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public int update(Parte parte) {

        try {
            // The report row is saved first; the dependant saves below run whatever its row count,
            // and the value returned covers only the report row.
            int rowsAffected = dao.createOrUpdate(parte).getNumLinesChanged();

            //Actualiza los materiales
            DataContext.getMateriales().update(parte.getMateriales());
            // Texts are stored through the materials repository too, so both lists go through the
            // same update.
            DataContext.getMateriales().update(parte.getTextos());

            //Actualiza las fotos
            DataContext.getFotos().update(parte.getFotos());
            // Both photo lists are saved through the same photo repository.
            DataContext.getFotos().update(parte.getFotos2());

            //Actualiza los trabajos operario
            DataContext.getTrabajosOperario().update(parte.getTrabajosOperario());

            // Actualiza la factura del parte
            DataContext.getFacturas().update(parte.getFactura());

            //Actualiza el checklist de seguridad
            DataContext.getChecklistSeguridad().update(parte.getChecklistSeguridad());

            // Actualiza los checklist de la empresa
            if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
                // The company checklist is saved only when one of three Company flags is set;
                // getAllSendingPending loads it under the same condition.
                DataContext.getChecklist().updatePartes(parte.getChecklist());

            }


            return rowsAffected;

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public int delete(Parte obj) {
        // A null report returns 0 without deleting anything.
        if (obj == null) return 0;

        try {
            // Dependants are removed by report id before the report row itself.
            DataContext.getMateriales().deleteByIdParte(obj.getId());
            DataContext.getFotos().deleteByIdParte(obj.getId());
            DataContext.getTrabajosOperario().deleteByIdParte(obj.getId());
            DataContext.getFacturas().deleteByIdParte(obj.getId());
            DataContext.getChecklistSeguridad().deleteByIdParte(obj.getId());
            return dao.delete(obj);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public int deleteOlderThan(Date cutDate) {
        try {
            String strCutDate = "20200101";

            if (cutDate == null) {
                // A null cut date becomes the current moment, so every qualifying report started
                // before today is purged.
                cutDate = Calendar.getInstance().getTime();
            }

            if (cutDate != null) {
                // The date is written as yyyy-MM-dd and compared as text with fechaInicio; with a
                // cut of 2024-03-05 a report stored as '2024-03-04 18:00' matches.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                strCutDate = sdf.format(cutDate);
            }

            // Each dependant table is purged with the same subquery before the parent rows, and
            // reports whose incidenciaFirma is 3 are kept along with their dependants.
            String sql = "DELETE FROM factura WHERE parte_id IN ( SELECT id FROM parte WHERE fechaInicio < '" + strCutDate + "'AND incidenciaFirma <> 3)" ;
            dao.executeRaw(sql);

            sql = "DELETE FROM material WHERE parte_id IN ( SELECT id FROM parte WHERE fechaInicio < '" + strCutDate + "'AND incidenciaFirma <> 3)" ;
            dao.executeRaw(sql);

            sql = "DELETE FROM foto WHERE parte_id IN ( SELECT id FROM parte WHERE fechaInicio < '" + strCutDate + "'AND incidenciaFirma <> 3)" ;
            dao.executeRaw(sql);

            sql = "DELETE FROM trabajoOperario WHERE parte_id IN ( SELECT id FROM parte WHERE fechaInicio < '" + strCutDate + "'AND incidenciaFirma <> 3)" ;
            dao.executeRaw(sql);

            // This table links to the report through parteId rather than parte_id.
            sql = "DELETE FROM checklistSeguridad WHERE parteId IN ( SELECT id FROM parte WHERE fechaInicio < '" + strCutDate + "' AND incidenciaFirma <> 3)" ;
            dao.executeRaw(sql);

            sql = "DELETE FROM parte WHERE fechaInicio < '" + strCutDate + "'AND incidenciaFirma <> 3";
            // The returned count covers only the parte rows deleted.
            return dao.executeRaw(sql);

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public Parte getById(Integer id) {
        // A null id returns null instead of failing in toString.
        if (id == null) return null;

        try {
            return dao.queryForId(id.toString());
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * True when at least one report has this numPartePDA; a query error gives false, the same as
     * no match.
     */
    public boolean existisNumPartePDA(String numPartePDA) {
        try {
            QueryBuilder<Parte, String> queryBuilder = dao.queryBuilder();
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq("numPartePDA", numPartePDA);
            PreparedQuery<Parte> preparedQuery = queryBuilder.prepare();
            long num = dao.countOf(preparedQuery);
            return (num > 0);

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return false;
        }
    }


    public List<Parte> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * First report for the device with no fechaFin, or null.
     */
    public Parte getActiveByCodigoAparato(String codigoAparato) {

        try {
            QueryBuilder<Parte, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("codigoAparato", codigoAparato)
                    .and()
                    .isNull("fechaFin");

            PreparedQuery<Parte> preparedQuery = queryBuilder.prepare();
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public Parte getActiveByCodigoOperario(String codigoOperario) {

        try {
            QueryBuilder<Parte, String> queryBuilder = dao.queryBuilder();

            // Here the operator's active report is recognised by valSer1 equal to 99, not by a
            // missing fechaFin.
            queryBuilder.where()
                     .eq("codigoOperario", codigoOperario)
                     .and()
                     .eq("valSer1",99);

            PreparedQuery<Parte> preparedQuery = queryBuilder.prepare();
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }


    /**
     * Builds one raw SQLite query and returns each row as a String array: column 0 is the report
     * id, column 1 repeats the id while fechaFin is null and is -1 otherwise, column 2 is always
     * NULL, and column 3 is fechaFin, or fechaInicio when open, formatted as dd-mm-yyyy HH:MM.
     * Some Company flags append extra columns after numParteDorderel, so the array length depends
     * on the flag.
     */
    public List<String[]> getAllArchived(String codigoOperario, boolean soloFecha, boolean soloRevisiones) {
        try {
            String sql = "";

            String where = "";
            // soloFecha keeps only reports started today or later, compared with SQLite's
            // date('now').
            if (soloFecha) {where = where.concat(" AND parte.fechaInicio >= date('now') "); }
            String campos = " SELECT parte.id, CASE WHEN fechaFin IS NULL THEN parte.id ELSE -1 END, NULL, strftime('%d-%m-%Y  %H:%M',ifnull(parte.fechaFin,parte.fechaInicio)), parte.codigoAparato, aparato.domicilioAparato, aparato.poblacionAparato,  'RAE: ' || ifnull(aparato.numRAE, ''),aparato.referenciaAparato, parte.numParteDorderel ";

            // Revisions are rows with tipoParte 'R'; otherwise only rows with a null tipoParte are
            // listed, so other tipoParte values never appear.
            if (soloRevisiones) {
                where = where.concat(" AND parte.tipoParte = 'R' ");
            } else {
                where = where.concat(" AND parte.tipoParte is null ");
            }


            // Only the first matching flag applies; one branch adds a 30-day filter on fechaInicio
            // instead of changing the columns.
            if (Company.isEnier()) {
                campos = " SELECT parte.id, CASE WHEN fechaFin IS NULL THEN parte.id ELSE -1 END, NULL, strftime('%d-%m-%Y  %H:%M',ifnull(parte.fechaFin,parte.fechaInicio)), parte.codigoAparato, aparato.domicilioAparato, aparato.poblacionAparato,  'RAE: ' || ifnull(aparato.numRAE, ''),aparato.referenciaAparato, parte.numParteDorderel  ,aparato.llavin ";
            } else if (Company.isRuiz()) {
                campos = " SELECT parte.id, CASE WHEN fechaFin IS NULL THEN parte.id ELSE -1 END, NULL, strftime('%d-%m-%Y  %H:%M',ifnull(parte.fechaFin,parte.fechaInicio)), parte.codigoAparato, aparato.domicilioAparato, aparato.poblacionAparato,  'RAE: ' || ifnull(aparato.numRAE, ''),aparato.referenciaAparato, parte.numParteDorderel  , strftime('%d-%m-%Y',aparato.fechaUltimoEngrase)";
            } else if (Company.isVilber()) {
                where = where.concat(" AND parte.fechaInicio >= date('now','-30 days') ");
            } else if (Company.isAPM()) {
                campos = " SELECT parte.id, CASE WHEN fechaFin IS NULL THEN parte.id ELSE -1 END, NULL, strftime('%d-%m-%Y  %H:%M',ifnull(parte.fechaFin,parte.fechaInicio)), parte.codigoAparato, aparato.domicilioAparato, aparato.poblacionAparato,  'RAE: ' || ifnull(aparato.numRAE, ''),aparato.referenciaAparato, parte.numParteDorderel ,parte.resolucion,parte.firmante, ifnull(pisoFirmante, ''), strftime('%d-%m-%Y',aparato.fechaUltimoEngrase),aparato.telefono,ifnull(aparato.ubicacionContrapeso, ''),ifnull(aparato.tipoAparato,'') ";
            } else if (Company.isValida()) {
                campos = " SELECT parte.id, CASE WHEN fechaFin IS NULL THEN parte.id ELSE -1 END, NULL, strftime('%d-%m-%Y  %H:%M',ifnull(parte.fechaFin,parte.fechaInicio)), parte.codigoAparato, aparato.domicilioAparato, aparato.poblacionAparato,  'RAE: ' || ifnull(aparato.numRAE, ''),aparato.referenciaAparato, parte.numParteDorderel  ,ifnull(aparato.tipoContrato, '') ";
            } else if (Company.isNexoted()) {
                campos = " SELECT parte.id, CASE WHEN fechaFin IS NULL THEN parte.id ELSE -1 END, NULL, strftime('%d-%m-%Y  %H:%M',ifnull(parte.fechaFin,parte.fechaInicio)), parte.codigoAparato, aparato.domicilioAparato, aparato.poblacionAparato,  'RAE: ' || ifnull(aparato.numRAE, ''),aparato.referenciaAparato, parte.numParteDorderel  ,aparato.numSerie ";
            } else if (Company.isMalift()) {
                campos = " SELECT parte.id, CASE WHEN fechaFin IS NULL THEN parte.id ELSE -1 END, NULL, strftime('%d-%m-%Y  %H:%M',ifnull(parte.fechaFin,parte.fechaInicio)), parte.codigoAparato, aparato.domicilioAparato, aparato.poblacionAparato,  'RAE: ' || ifnull(aparato.numRAE, ''),aparato.referenciaAparato, parte.numParteDorderel ,parte.pausado";
            } else if (Company.isBamasa()) {
                campos = " SELECT parte.id, CASE WHEN fechaFin IS NULL THEN parte.id ELSE -1 END, NULL, strftime('%d-%m-%Y  %H:%M',ifnull(parte.fechaFin,parte.fechaInicio)), parte.codigoAparato, aparato.domicilioAparato, aparato.poblacionAparato,  'RAE: ' || ifnull(aparato.numRAE, ''),aparato.referenciaAparato, parte.numParteDorderel  , ifnull(aparato.tipoAparato2,'') ";
            }

            // Quotes in the operator code are doubled before it is placed in a literal; a null
            // code becomes the text null.
            String operario = String.valueOf(codigoOperario).replace("'", "''");
            // The LEFT JOIN keeps reports whose device has no aparato row, with those device
            // columns coming back null; rows are ordered by start date, newest first.
            sql = campos + " FROM parte  LEFT JOIN aparato ON parte.codigoAparato = aparato.codigoAparato  WHERE  parte.codigoOperario = '" + operario + "'" + where + " ORDER BY parte.fechaInicio desc";

            return dao.queryRaw(sql).getResults();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public long getAllPendienteRecuperar(String codigoOperario) {
        /*
        Cuenta los partes sin finalizar iniciados con fecha actual
         */
        try {
            String sql = "";

            String campos = " SELECT COUNT(*) ";

            String operario = String.valueOf(codigoOperario).replace("'", "''");
            // SQLite's date('now') is the current UTC date, so the cut-off is the start of today
            // in UTC, compared as text with fechaInicio.
            sql = campos + " FROM parte  WHERE fechaFin is null AND fechaInicio >= date('now') AND parte.codigoOperario = '" + operario + "'";
            // queryRawValue returns the first column of the first row as a long, here the count.
            return dao.queryRawValue(sql);

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    public List<Parte> getAllSendingPending() {
        try {
            QueryBuilder<Parte, String> queryBuilder = dao.queryBuilder();

            queryBuilder.where()
                    .isNull("fechaTraspaso")
                    .and()
                    .isNotNull("fechaFin");

            PreparedQuery<Parte> preparedQuery = queryBuilder.prepare();
            // Finished reports without fechaTraspaso; each one is then filled with its related
            // records so it comes back complete.
            List<Parte> list = dao.query(preparedQuery);

            if (!list.isEmpty()) {
                // The repositories are fetched once, outside the loop.
                RepoMateriales repoMateriales = DataContext.getMateriales();
                RepoRecordatorios repoRecordatorios = DataContext.getRecordatorios();
                RepoFacturas repoFacturas = DataContext.getFacturas();
                RepoTrabajosOperario repoTrabajo = DataContext.getTrabajosOperario();
                RepoChecklistSeguridad repoChecklist = DataContext.getChecklistSeguridad();
                RepoCuestionario repoCuestionario = DataContext.getCuestionario();
                RepoChecklist repoCheck = DataContext.getChecklist();

                for (Parte prt : list) {
                    prt.setMateriales(repoMateriales.getByIdParte(prt.getId()));
                    prt.setTextos(repoMateriales.getByIdParteTextos(prt.getId()));
                    // Reminders are chosen by type P and report id; questionnaire lines for the
                    // report are split by the codes C and O into two separate lists.
                    prt.setRecordatorios(repoRecordatorios.getByTipo("P", prt.getId()));
                    prt.setFactura(repoFacturas.getByIdParte(prt.getId()));
                    prt.setTrabajosOperario(repoTrabajo.getByIdParte(prt.getId()));
                    prt.setChecklistSeguridad(repoChecklist.getByIdParte(prt.getId()));
                    prt.setCuestionario(repoCuestionario.getLinesParteByIdRel(prt.getId(), "P", "C"));
                    prt.setCuestionarioOpe(repoCuestionario.getLinesParteByIdRel(prt.getId(), "P", "O"));
                    // The company checklist is attached only under the same three flags used in
                    // update.
                    if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp() ) {
                        prt.setChecklist(repoCheck.getByIdParte(prt.getId()));
                    }
                }
            }

            return list;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

}
