/*
 * Saves external signature records through an ORMLite DAO and links them to the work items they
 * cover. Those items live in seven tables: lineaAviso, lineaEngrase, lineaOT, parte, lineaRepaso,
 * lineaIncidencia and acta. Each of these tables has a firmaExterna_id column. It is NULL while
 * the item is pending, update(FirmaExterna) sets it to the signature's id, and markAsSigned sets
 * it to -1. The pending queries read the NULL rows whose incidenciaFirma is 3, while
 * getItemsFirmaExterna and getAllSendingPending read the rows that belong to one signature. Every
 * method catches SQLException, logs it and returns 0, null or nothing, so callers must treat those
 * values as failures.
 */
package com.dorderel.data;

import com.dorderel.models.ElementoFirmaExterna;
import com.dorderel.models.FirmaExterna;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Each instance wraps the FirmaExterna DAO. Raw SQL against the other item tables also runs
 * through this DAO's executeRaw and queryRaw, so it shares that DAO's connection source.
 */
public class RepoFirmasExternas {
    private static final String TAG = "RepoFirmasExternas";

    /**
     * Stays null if the constructor could not get the DAO. Any later call then throws
     * NullPointerException, which the SQLException handlers do not catch.
     */
    Dao<FirmaExterna, String> dao;

    /**
     * A failure to get the DAO is logged and swallowed, so construction itself never fails on
     * SQLException.
     */
    public RepoFirmasExternas(DatabaseHelper databaseHelper) {
        try {
            dao = databaseHelper.getFirmaExternaDao();
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
    }

    /**
     * Returns the row count that ORMLite reports for the insert, or 0 if the insert throws.
     */
    public int create(FirmaExterna firma) {
        try {
            return dao.create(firma);
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
        return 0;
    }

    /**
     * First points the row of each selected element at this signature, then saves the signature
     * with createOrUpdate and returns that save's changed-row count. Elements whose seleccionado
     * flag is false, or whose tipo matches none of the seven strings, are skipped. The tipo
     * strings are the same literals that getItemsPendingFirmaExterna writes into column 5.
     */
    public int update(FirmaExterna firma) {
        try {
            // actualizar asignación para cada elemento de la firma
            String idFirma = String.valueOf(firma.getId());
            // With a null element list, no item rows are touched and only the signature is saved.
            if (firma.getElementos() != null) {
                // Built once and reused as an extra SET clause for every selected Aviso, Engrase,
                // OT and Parte element. If the group number is empty, the clause stays empty and
                // numPartePDA is left unchanged.
                String numPartePDA = "";
                if (!StringUtils.isEmpty(firma.getNumPartePDAGrupo())) {
                    // Single quotes are doubled so the value stays one SQL string literal. For
                    // example, a group number O'B gives the clause " , numPartePDA = 'O''B' ".
                    numPartePDA = " , numPartePDA = '" + firma.getNumPartePDAGrupo().replace("'", "''") + "' ";
                }
                for (ElementoFirmaExterna elemento : firma.getElementos()) {
                    if (elemento.isSeleccionado()) {
                        if ("Aviso".equals(elemento.getTipo())) {
                            dao.executeRaw("UPDATE lineaAviso set firmaExterna_id="
                                    + idFirma
                                    + numPartePDA
                                    + " WHERE id=" + elemento.getId()
                            );
                        } else if ("Engrase".equals(elemento.getTipo())) {
                            dao.executeRaw("UPDATE lineaEngrase set firmaExterna_id="
                                    + idFirma + numPartePDA + " WHERE id=" + elemento.getId()
                            );
                        } else if ("OT".equals(elemento.getTipo())) {
                            dao.executeRaw("UPDATE lineaOT set firmaExterna_id="
                                    + idFirma + numPartePDA + " WHERE id=" + elemento.getId()
                            );
                        } else if ("Parte".equals(elemento.getTipo())) {
                            dao.executeRaw("UPDATE parte set firmaExterna_id="
                                    + idFirma + numPartePDA + " WHERE id=" + elemento.getId()
                            );
                        } else if ("Repaso".equals(elemento.getTipo())) {
                            // Repaso, Incidencia and Acta rows receive only the signature id; the
                            // numPartePDA clause is not appended for them.
                            dao.executeRaw("UPDATE lineaRepaso set firmaExterna_id="
                                    + idFirma + " WHERE id=" + elemento.getId()
                            );
                        } else if ("Incidencia".equals(elemento.getTipo())) {
                            dao.executeRaw("UPDATE lineaIncidencia set firmaExterna_id="
                                    + idFirma + " WHERE id=" + elemento.getId()
                            );
                        } else if ("Acta".equals(elemento.getTipo())) {
                            // Acta is matched on acta.id, which is the Id column the pending query
                            // returns for Acta rows.
                            dao.executeRaw("UPDATE acta set firmaExterna_id = "
                                    + idFirma + " WHERE id =" + elemento.getId()
                            );
                        }
                    }
                }
            }
            // idFirma was read before this save, so the item rows hold whatever id the signature
            // carried at that moment. createOrUpdate inserts the signature or updates the existing
            // row with that id.
            return dao.createOrUpdate(firma).getNumLinesChanged();
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
        return 0;
    }

    /**
     * Returns the size of the collection, not the number of rows changed, and a null collection
     * gives 0. A signature that fails is only logged inside update(FirmaExterna), and the loop
     * carries on with the next one.
     */
    public int update(Collection<FirmaExterna> c) {
        if (c == null) return 0;
        for (FirmaExterna firma : c) {
            update(firma);
        }
        return c.size();
    }


    /**
     * Deletes the signature by its id and returns the number of rows removed, or 0 on error. No
     * item table is updated here.
     */
    public int delete(FirmaExterna firma) {
        try {
            return dao.delete(firma);
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
        return 0;
    }

    /**
     * Elimina todas las firmas externas
     */
    public void deleteAll() {
        try {
            // A DeleteBuilder with no where clause matches, and so removes, every signature row.
            DeleteBuilder<FirmaExterna, String> deleteBuilder = dao.deleteBuilder();
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
    }

    /**
     * Devuelve todos las firmas
     *
     * @return Lista con firmas
     */
    public List<FirmaExterna> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
        // null means the query failed; an empty table gives an empty list instead.
        return null;
    }

    public FirmaExterna getById(Integer idFirma) {
        try {
            // The DAO's id type is String, so the Integer is converted first. A null idFirma
            // throws NullPointerException here, which is not caught.
            return dao.queryForId(idFirma.toString());
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
        return null;
    }

    /**
     * Counts pending items with one COUNT(*) over a UNION ALL of six tables. Acta is not among
     * them, so the count can differ from the size of the list that getItemsPendingFirmaExterna
     * returns. Failures are logged at warning level and give 0.
     */
    public long getAllNew() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT COUNT(*) FROM ( ");
            sb.append("SELECT lineaAviso.id  ");
            sb.append("FROM lineaAviso  ");
            sb.append("WHERE lineaAviso.firmaExterna_id is NULL and lineaAviso.incidenciaFirma = 3 ");
            // UNION ALL keeps every row even when ids repeat across tables, so each table's
            // matches are counted separately.
            sb.append("UNION ALL  ");
            sb.append("SELECT lineaEngrase.id  ");
            sb.append("FROM lineaEngrase  ");
            // For Engrase lines the incidenciaFirma filter sits on grupoEngrase, so the join is
            // needed. Lines with no matching group drop out of the count.
            sb.append("INNER JOIN grupoEngrase on grupoEngrase.id = lineaEngrase.grupoEngrase_id  ");
            sb.append("WHERE lineaEngrase.firmaExterna_id is NULL and grupoEngrase.incidenciaFirma = 3 ");
            sb.append("UNION ALL  ");
            sb.append("SELECT lineaOT.id  ");
            sb.append("FROM lineaOT  ");
            sb.append("WHERE lineaOT.firmaExterna_id is NULL and lineaOT.incidenciaFirma = 3 ");
            sb.append("UNION ALL  ");
            sb.append("SELECT parte.id  ");
            sb.append("FROM parte  ");
            sb.append("WHERE parte.firmaExterna_id is NULL and parte.incidenciaFirma = 3 ");
            sb.append("UNION ALL  ");
            sb.append("SELECT lineaIncidencia.id  ");
            sb.append("FROM lineaIncidencia  ");
            sb.append("WHERE lineaIncidencia.firmaExterna_id is NULL and lineaIncidencia.incidenciaFirma = 3 ");
            sb.append("UNION ALL  ");
            sb.append("SELECT lineaRepaso.id  ");
            sb.append("FROM lineaRepaso  ");
            sb.append("WHERE lineaRepaso.firmaExterna_id is NULL and lineaRepaso.incidenciaFirma = 3)");

            // queryRawValue returns the first column of the first row as a long, which here is the
            // COUNT(*).
            return dao.queryRawValue(sb.toString());
        } catch (SQLException sqle) {
            Log.w(TAG, sqle);
        }
        return 0;
    }

    /**
     * Builds the list of items waiting for an external signature. Every UNION branch must give the
     * same 13 columns in the same order, because rows are read by position, 0 to 11, below;
     * column 12 only serves the sort.
     */
    public List<ElementoFirmaExterna> getItemsPendingFirmaExterna(int orden) {
        try {
            StringBuilder sb = new StringBuilder();

            sb.append("SELECT lineaAviso.id as Id, aviso.codigoAparato as codigoAparato, "); //0, 1
            sb.append(" aviso.domicilioAparato as domicilioAparato, aviso.poblacionAparato as poblacionAparato, "); //2,3
            // Dates come out as dd/mm/yyyy text for display; sorting uses the extra yyyy-mm-dd
            // fechaOrden column so it follows the calendar date.
            sb.append(" strftime('%d/%m/%Y', lineaAviso.fechaFin) as fechaFin, "); //4
            // The type literal tells update and markAsSigned which table to write for this item.
            sb.append("'Aviso'  as Tipo, "); //5

            // información adicional
            sb.append(" 'RAE: ' || ifnull(aparato.numRAE, ''),");//6
            sb.append("ifnull(aparato.referenciaAparato,'') ,"); //7
            sb.append("ifnull(aparato.codigoAdmin,'') as codigoAdmin ,"); //8
            sb.append("ifnull(aparato.codigoCliente,'') as codigoCliente ,"); //9
            sb.append("ifnull(administrador.nombre,'') as nombreAdministrador ,"); //10
            // Column 11 holds each branch's parent id: aviso_id here, then grupoEngrase_id,
            // ordenTrabajo_id, the parte's own id, acta.idDorderel, incidencia_id and repaso_id in
            // the branches below.
            sb.append("lineaAviso.aviso_id as IdRel ");//11
            sb.append(",strftime('%Y-%m-%d', lineaAviso.fechaFin) as fechaOrden ");//12
            sb.append(" FROM lineaAviso ");
            sb.append(" INNER JOIN aviso ON aviso.id = lineaAviso.aviso_id ");
            // The LEFT JOINs keep items that have no aparato or administrador; ifnull then turns
            // the missing values into empty strings.
            sb.append("LEFT JOIN aparato ON aviso.codigoAparato = aparato.codigoAparato ");
            sb.append("LEFT JOIN administrador ON administrador.codigo = aparato.codigoAdmin ");
            sb.append(" WHERE lineaAviso.firmaExterna_id is NULL and lineaAviso.incidenciaFirma = 3");
            sb.append(" UNION ALL ");
            // Aliases are optional in this and the later branches because a UNION ALL takes its
            // column names from the first SELECT.
            sb.append("SELECT lineaEngrase.id, engrase.codigoAparato, engrase.domicilioAparato, engrase.poblacionAparato, ");
            sb.append(" strftime('%d/%m/%Y', lineaEngrase.fechaFin), ");
            sb.append("'Engrase', ");

            // información adicional
            sb.append(" 'RAE: ' || ifnull(aparato.numRAE, ''),");//6
            sb.append("ifnull(aparato.referenciaAparato,'') ,"); //7
            sb.append("ifnull(aparato.codigoAdmin,'') ");
            sb.append(",ifnull(aparato.codigoCliente,'') as codigoCliente ");
            sb.append(",ifnull(administrador.nombre,'') as nombreAdministrador ");
            sb.append(",lineaEngrase.grupoEngrase_id ");
            sb.append(",strftime('%Y-%m-%d', lineaEngrase.fechaFin) ");

            sb.append(" FROM lineaEngrase ");
            sb.append("INNER JOIN engrase on engrase.id = lineaEngrase.engrase_id ");
            sb.append("INNER JOIN grupoEngrase on grupoEngrase.id = lineaEngrase.grupoEngrase_id ");
            sb.append("LEFT JOIN aparato ON engrase.codigoAparato = aparato.codigoAparato ");
            sb.append("LEFT JOIN administrador ON administrador.codigo = aparato.codigoAdmin ");
            // As in getAllNew, the Engrase filter reads incidenciaFirma from the group, not from
            // the line.
            sb.append("WHERE lineaEngrase.firmaExterna_id is NULL and grupoEngrase.incidenciaFirma = 3 ");

            sb.append("UNION ALL ");
            sb.append("SELECT lineaOT.id as Id, ordenTrabajo.codigoAparato as codigoAparato, ");
            sb.append(" ordenTrabajo.domicilioAparato as domicilioAparato, ordenTrabajo.poblacionAparato as poblacionAparato, ");
            sb.append(" strftime('%d/%m/%Y', lineaOT.fechaFin) as fechaFin, ");
            sb.append("'OT'  as Tipo, ");

            // información adicional
            sb.append(" 'RAE: ' || ifnull(aparato.numRAE, ''),");//6
            sb.append("ifnull(aparato.referenciaAparato,'') ,"); //7
            sb.append("ifnull(aparato.codigoAdmin,'') ");
            sb.append(",ifnull(aparato.codigoCliente,'') as codigoCliente ");
            sb.append(",ifnull(administrador.nombre,'') as nombreAdministrador ");
            sb.append(",lineaOT.ordenTrabajo_id ");
            sb.append(",strftime('%Y-%m-%d', lineaOT.fechaFin) ");
            sb.append("FROM lineaOT ");
            sb.append("INNER JOIN ordenTrabajo ON ordenTrabajo.id = lineaOT.ordenTrabajo_id ");
            sb.append("LEFT JOIN aparato ON ordentrabajo.codigoAparato = aparato.codigoAparato ");
            sb.append("LEFT JOIN administrador ON administrador.codigo = aparato.codigoAdmin ");
            sb.append("WHERE lineaOT.firmaExterna_id is NULL and lineaOT.incidenciaFirma = 3 ");

            sb.append("UNION ALL ");
            sb.append("SELECT parte.id as Id, parte.codigoAparato as codigoAparato, ");
            // Parte prefers the aparato's address and town and falls back to the values stored on
            // the parte when the aparato value is null.
            sb.append(" ifnull(aparato.domicilioAparato, parte.domicilioAparato) as domicilioAparato, ifnull(aparato.poblacionAparato, parte.poblacionAparato) as poblacionAparato, ");
            sb.append(" strftime('%d/%m/%Y', parte.fechaFin) as fechaFin, ");
            sb.append("'Parte'  as Tipo, ");

            // información adicional
            sb.append(" 'RAE: ' || ifnull(aparato.numRAE, ''),");//6
            // Unlike the other branches, this one has no empty-string fallback, so the reference
            // is null when both the aparato and the parte lack one.
            sb.append("ifnull(aparato.referenciaAparato, parte.referenciaAparato) ,"); //7
            sb.append("ifnull(aparato.codigoAdmin,'') ");
            sb.append(",ifnull(aparato.codigoCliente,'') as codigoCliente ");
            sb.append(",ifnull(administrador.nombre,'') as nombreAdministrador ");
            // A parte has no parent row, so its own id fills column 11.
            sb.append(",parte.id ");
            sb.append(",strftime('%Y-%m-%d', parte.fechaFin) ");
            sb.append("FROM parte ");
            sb.append("LEFT JOIN aparato ON parte.codigoAparato = aparato.codigoAparato ");
            sb.append("LEFT JOIN administrador ON administrador.codigo = aparato.codigoAdmin ");
            sb.append("WHERE parte.firmaExterna_id is NULL and parte.incidenciaFirma = 3 ");

            sb.append("UNION ALL ");
            sb.append("SELECT acta.id as Id, acta.codigoAparato as codigoAparato, ");
            // Acta reads address and town only from aparato, so they are empty when no aparato
            // matches.
            sb.append(" ifnull(aparato.domicilioAparato, '') as domicilioAparato, ifnull(aparato.poblacionAparato, '') as poblacionAparato, ");
            sb.append(" strftime('%d/%m/%Y', acta.fechaFin) as fechaFin, ");
            sb.append("'Acta'  as Tipo, ");

            // información adicional
            sb.append(" 'RAE: ' || ifnull(aparato.numRAE, ''),");//6
            sb.append("ifnull(aparato.referenciaAparato, '') ,"); //7
            sb.append("ifnull(aparato.codigoAdmin,'') ");
            sb.append(",ifnull(aparato.codigoCliente,'') as codigoCliente ");
            sb.append(",ifnull(administrador.nombre,'') as nombreAdministrador ");
            // For an Acta the related id comes from acta.idDorderel.
            sb.append(",acta.idDorderel ");
            sb.append(",strftime('%Y-%m-%d', acta.fechaFin) ");
            sb.append("FROM acta ");
            sb.append("LEFT JOIN aparato ON acta.codigoAparato = aparato.codigoAparato ");
            sb.append("LEFT JOIN administrador ON administrador.codigo = aparato.codigoAdmin ");
            sb.append("WHERE acta.firmaExterna_id is NULL and acta.incidenciaFirma = 3 ");

            sb.append("UNION ALL ");
            sb.append("SELECT lineaIncidencia.id as Id, incidencia.codigoAparato as codigoAparato, ");
            sb.append(" incidencia.domicilioAparato as domicilioAparato, incidencia.poblacionAparato as poblacionAparato, ");
            sb.append(" strftime('%d/%m/%Y', lineaIncidencia.fechaFin) as fechaFin, ");
            sb.append("'Incidencia'  as Tipo, ");

            // información adicional
            sb.append(" 'RAE: ' || ifnull(aparato.numRAE, ''),");//6
            sb.append("ifnull(aparato.referenciaAparato,'') ,"); //7
            sb.append("ifnull(aparato.codigoAdmin,'') as codigoAdmin ");
            sb.append(",ifnull(aparato.codigoCliente,'') as codigoCliente ");
            sb.append(",ifnull(administrador.nombre,'') as nombreAdministrador ");
            sb.append(",lineaIncidencia.incidencia_id as IdRel ");
            sb.append(",strftime('%Y-%m-%d', lineaIncidencia.fechaFin) ");

            sb.append("FROM lineaIncidencia ");
            sb.append("INNER JOIN incidencia ON incidencia.id = lineaIncidencia.incidencia_id ");
            sb.append("LEFT JOIN aparato ON incidencia.codigoAparato = aparato.codigoAparato ");
            sb.append("LEFT JOIN administrador ON administrador.codigo = aparato.codigoAdmin ");
            sb.append("WHERE lineaIncidencia.firmaExterna_id is NULL and lineaIncidencia.incidenciaFirma = 3 ");
            sb.append("UNION ALL ");
            sb.append("SELECT lineaRepaso.id as Id, repaso.codigoAparato as codigoAparato, ");
            sb.append(" repaso.domicilioAparato as domicilioAparato, repaso.poblacionAparato as poblacionAparato, ");
            sb.append(" strftime('%d/%m/%Y', lineaRepaso.fechaFin) as fechaFin, ");
            sb.append("'Repaso'  as Tipo, ");

            // información adicional
            sb.append(" 'RAE: ' || ifnull(aparato.numRAE, ''),");//6
            sb.append("ifnull(aparato.referenciaAparato,'') ,"); //7
            sb.append("ifnull(aparato.codigoAdmin,'') ");
            sb.append(",ifnull(aparato.codigoCliente,'') as codigoCliente ");
            sb.append(",ifnull(administrador.nombre,'') as nombreAdministrador ");
            sb.append(",lineaRepaso.repaso_id ");
            sb.append(",strftime('%Y-%m-%d', lineaRepaso.fechaFin) ");
            sb.append("FROM lineaRepaso ");
            sb.append("INNER JOIN repaso ON repaso.id = lineaRepaso.repaso_id ");
            sb.append("LEFT JOIN aparato ON repaso.codigoAparato = aparato.codigoAparato ");
            sb.append("LEFT JOIN administrador ON administrador.codigo = aparato.codigoAdmin ");
            sb.append("WHERE lineaRepaso.firmaExterna_id is NULL and lineaRepaso.incidenciaFirma = 3");


            sb.append(" ORDER BY ");
            // orden picks the sort. 3 sorts by administrator code, then client, aparato and date;
            // 2 by client, aparato and date; 1 by date first; any other value by administrator
            // code, aparato and date. Every choice includes fechaOrden.
            if (orden == 3) {
                sb.append("codigoAdmin, codigoCliente, codigoAparato, fechaOrden");
            } else if (orden == 2) { // orden === cliente
                sb.append("codigoCliente, codigoAparato, fechaOrden");
            } else if (orden == 1) { // orden === fecha
                sb.append("fechaOrden, codigoAdmin,codigoAparato");
            } else { // orden por defecto
                sb.append("codigoAdmin,codigoAparato, fechaOrden");
            }

            // getResults loads every row as an array of strings; SQL NULLs arrive as null entries.
            GenericRawResults<String[]> rawResults = dao.queryRaw(sb.toString());
            List<String[]> results = rawResults.getResults();

            List<ElementoFirmaExterna> itemsFirmaExterna = new ArrayList<>();
            for (String[] resultColumns : results) {
                ElementoFirmaExterna elementoFirma = new ElementoFirmaExterna();
                elementoFirma.setId(Integer.parseInt(resultColumns[0]));
                elementoFirma.setCodigoAparato(resultColumns[1]);
                elementoFirma.setDomicilioAparato(resultColumns[2]);
                elementoFirma.setPoblacionAparato(resultColumns[3]);
                elementoFirma.setFecha(resultColumns[4]);
                elementoFirma.setTipo(resultColumns[5]);

                // información adicional
                elementoFirma.setNumRAE(resultColumns[6]);
                elementoFirma.setReferenciaAparato(resultColumns[7]);
                elementoFirma.setCodigoAdmin(resultColumns[8]);
                elementoFirma.setCodigoCliente(resultColumns[9]);
                elementoFirma.setNombreAdministrador(resultColumns[10]);
                // Column 11 can be null, for example for an acta without idDorderel, so idRel is
                // set only when the column has text.
                if (!StringUtils.isEmpty(resultColumns[11])) {
                    elementoFirma.setIdRel(Integer.parseInt(resultColumns[11]));
                }

                itemsFirmaExterna.add(elementoFirma);
            }

            return itemsFirmaExterna;
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
        // null means the query failed; no pending items gives an empty list.
        return null;
    }
    /**
     * Lists the elements already linked to the given signature, using six columns plus idRel.
     * Unlike the pending query, dates are returned unformatted.
     */
    public List<ElementoFirmaExterna> getItemsFirmaExterna(int idFirma) {
        try {
            // Inserted into all seven WHERE clauses. Passing -1 would list the items that
            // markAsSigned has marked.
            String IdFirmaExterna = String.valueOf(idFirma);

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT lineaAviso.id as Id, aviso.codigoAparato as codigoAparato, ");
            sb.append(" aviso.domicilioAparato as domicilioAparato, aviso.poblacionAparato as poblacionAparato, ");
            sb.append(" lineaAviso.fechaFin as fechaFin, ");
            sb.append("'Aviso'  as Tipo ");
            // 0 fills idRel for every type except Acta, whose idRel may be null and is then left
            // unset.
            sb.append(",0 as idRel ");
            sb.append(" FROM lineaAviso ");
            sb.append(" INNER JOIN aviso ON aviso.id = lineaAviso.aviso_id ");
            sb.append(" WHERE lineaAviso.firmaExterna_id = ").append(IdFirmaExterna);
            sb.append(" UNION ALL ");
            // Engrase, Parte and Acta take their address and town from aparato through a LEFT
            // JOIN, so these are null when no aparato matches. Aviso, OT, Incidencia and Repaso
            // read them from their parent record.
            sb.append("SELECT lineaEngrase.id, engrase.codigoAparato, aparato.domicilioAparato, aparato.poblacionAparato, ");
            sb.append(" lineaEngrase.fechaFin, ");
            sb.append("'Engrase' ");
            sb.append(", 0 as idRel ");
            sb.append(" FROM lineaEngrase ");
            sb.append("INNER JOIN engrase on engrase.id = lineaEngrase.engrase_id ");
            sb.append("LEFT JOIN aparato ON aparato.codigoAparato = engrase.codigoAparato ");
            sb.append(" WHERE lineaEngrase.firmaExterna_id = ").append(IdFirmaExterna);
            sb.append(" UNION ALL ");
            sb.append("SELECT lineaOT.id, ordenTrabajo.codigoAparato, ");
            sb.append(" ordenTrabajo.domicilioAparato, ordenTrabajo.poblacionAparato, ");
            sb.append(" lineaOT.fechaFin, ");
            sb.append("'OT' ");
            sb.append(", 0 as idRel ");
            sb.append("FROM lineaOT ");
            sb.append("INNER JOIN ordenTrabajo ON ordenTrabajo.id = lineaOT.ordenTrabajo_id ");
            sb.append(" WHERE lineaOT.firmaExterna_id = ").append(IdFirmaExterna);
            sb.append(" UNION ALL ");
            sb.append("SELECT parte.id, parte.codigoAparato, ");
            sb.append(" aparato.domicilioAparato, aparato.poblacionAparato, ");
            sb.append(" parte.fechaFin, ");
            sb.append("'Parte' ");
            sb.append(", 0 as idRel ");
            sb.append("FROM parte ");
            sb.append("LEFT JOIN aparato ON parte.codigoAparato = aparato.codigoAparato ");
            sb.append(" WHERE parte.firmaExterna_id = ").append(IdFirmaExterna);
            sb.append(" UNION ALL ");
            sb.append("SELECT acta.id, acta.codigoAparato, ");
            sb.append(" aparato.domicilioAparato, aparato.poblacionAparato, ");
            sb.append(" acta.fechaFin, ");
            sb.append("'Acta' ");
            sb.append(", acta.idDorderel as idRel ");
            sb.append("FROM Acta ");
            sb.append("LEFT JOIN aparato ON acta.codigoAparato = aparato.codigoAparato ");
            sb.append(" WHERE acta.firmaExterna_id = ").append(IdFirmaExterna);
            sb.append(" UNION ALL ");
            sb.append("SELECT lineaIncidencia.id, incidencia.codigoAparato, ");
            sb.append(" incidencia.domicilioAparato, incidencia.poblacionAparato, ");
            sb.append(" lineaIncidencia.fechaFin, ");
            sb.append("'Incidencia' ");
            sb.append(", 0 as idRel ");
            sb.append("FROM lineaIncidencia ");
            sb.append("INNER JOIN incidencia ON incidencia.id = lineaIncidencia.incidencia_id ");
            sb.append(" WHERE lineaIncidencia.firmaExterna_id = ").append(IdFirmaExterna);
            sb.append(" UNION ALL ");
            sb.append("SELECT lineaRepaso.id as Id, repaso.codigoAparato as codigoAparato, ");
            sb.append(" repaso.domicilioAparato as domicilioAparato, repaso.poblacionAparato as poblacionAparato, ");
            sb.append(" lineaRepaso.fechaFin as fechaFin, ");
            sb.append("'Repaso'  as Tipo ");
            sb.append(", 0 as idRel ");
            sb.append("FROM lineaRepaso ");
            sb.append("INNER JOIN repaso ON repaso.id = lineaRepaso.repaso_id ");
            sb.append(" WHERE lineaRepaso.firmaExterna_id = ").append(IdFirmaExterna);
            // Sorted by aparato code and then by the raw fechaFin value, so dates order by however
            // they are stored.
            sb.append(" ORDER BY codigoAparato, fechaFin");

            GenericRawResults<String[]> rawResults = dao.queryRaw(sb.toString());
            List<String[]> results = rawResults.getResults();

            List<ElementoFirmaExterna> itemsFirmaExterna = new ArrayList<>();
            for (String[] resultColumns : results) {
                ElementoFirmaExterna elementoFirma = new ElementoFirmaExterna();
                elementoFirma.setId(Integer.parseInt(resultColumns[0]));
                elementoFirma.setCodigoAparato(resultColumns[1]);
                elementoFirma.setDomicilioAparato(resultColumns[2]);
                elementoFirma.setPoblacionAparato(resultColumns[3]);
                elementoFirma.setFecha(resultColumns[4]);
                elementoFirma.setTipo(resultColumns[5]);
                // The literal 0 from the non-Acta branches parses to 0, so those elements get
                // idRel 0.
                if (!StringUtils.isEmpty(resultColumns[6])) {
                    elementoFirma.setIdRel(Integer.parseInt(resultColumns[6]));
                }
                itemsFirmaExterna.add(elementoFirma);
            }

            return itemsFirmaExterna;
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
        // null means the query failed.
        return null;
    }

    /**
     * Selects finished signatures with no fechaTraspaso, then runs one getItemsFirmaExterna query
     * per signature to fill its elements.
     */
    public List<FirmaExterna> getAllSendingPending() {
        try {
            // listar las firmas externas no enviadas y que están finalizadas
            QueryBuilder<FirmaExterna, String> pendingQueryBuilder = dao.queryBuilder();
            pendingQueryBuilder.where().isNull("fechaTraspaso")
                    .and().eq("finalizado", true);
            PreparedQuery<FirmaExterna> preparedQuery = pendingQueryBuilder.prepare();
            List<FirmaExterna> firmasExternas = dao.query(preparedQuery);

            // obtener los elementos para cada firma externa
            for (FirmaExterna firmaExterna : firmasExternas) {
                // If that query fails, the signature gets null as its element list while the loop
                // goes on.
                firmaExterna.setElementos(getItemsFirmaExterna(firmaExterna.getId()));
            }

            return firmasExternas;
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
        return null;
    }

    /**
     * Sets firmaExterna_id to -1 so the element no longer matches the IS NULL pending filters.
     */
    public void markAsSigned(ElementoFirmaExterna elementoFirmaExterna) {
        try {
            // actualizar asignación para el elemento de la firma exterior
            if ("Aviso".equals(elementoFirmaExterna.getTipo())) {
                dao.executeRaw("UPDATE lineaAviso set firmaExterna_id=-1 WHERE id=" + elementoFirmaExterna.getId());
            } else if ("Engrase".equals(elementoFirmaExterna.getTipo())) {
                dao.executeRaw("UPDATE lineaEngrase set firmaExterna_id=-1 WHERE id=" + elementoFirmaExterna.getId());
            } else if ("OT".equals(elementoFirmaExterna.getTipo())) {
                dao.executeRaw("UPDATE lineaOT set firmaExterna_id=-1 WHERE id=" + elementoFirmaExterna.getId());
            } else if ("Parte".equals(elementoFirmaExterna.getTipo())) {
                dao.executeRaw("UPDATE parte set firmaExterna_id=-1 WHERE id=" + elementoFirmaExterna.getId());
            } else if ("Repaso".equals(elementoFirmaExterna.getTipo())) {
                dao.executeRaw("UPDATE lineaRepaso set firmaExterna_id=-1 WHERE id=" + elementoFirmaExterna.getId());
            } else if ("Incidencia".equals(elementoFirmaExterna.getTipo())) {
                dao.executeRaw("UPDATE lineaIncidencia set firmaExterna_id=-1 WHERE id=" + elementoFirmaExterna.getId());
            } else if ("Acta".equals(elementoFirmaExterna.getTipo())) {
                dao.executeRaw("UPDATE acta set firmaExterna_id=-1 WHERE id=?", String.valueOf(elementoFirmaExterna.getId()));
            }
        } catch (SQLException sqle) {
            Log.e(TAG, sqle);
        }
    }
}
