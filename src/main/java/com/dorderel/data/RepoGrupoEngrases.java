/*
 * Manages GrupoEngrase groups and their LineaEngrase lines through two ORMLite DAOs. The group DAO
 * also runs raw SQL against the lineaengrase, engrase, material and aparato tables. A group
 * reaches its engrase records through its lines via lineaEngrase.grupoEngrase_id and engrase_id,
 * and most queries here walk that join. getAllSendingPending builds fully loaded groups by pulling
 * lines, materials, checklists, invoices and company-dependent data from the repositories in
 * DataContext. Failures are logged and turned into 0 or null instead of being thrown.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.Extintor;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.pci.PCIDto;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RepoGrupoEngrases {
    
    private static final String TAG = "RepoEngrases";
    
    Dao<GrupoEngrase, String> grupoEngraseDao;
    Dao<LineaEngrase, String> lineasEngraseDao;
    
    public RepoGrupoEngrases(DatabaseHelper helper) {

        try {
            // Both DAOs are fetched in one try, so if the first lookup throws, the second is not
            // attempted.
            grupoEngraseDao = helper.getGrupoEngraseDao();
            lineasEngraseDao = helper.getLineaEngraseDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }
    
    public int create(GrupoEngrase engrase) {
        
        try {
            
            return grupoEngraseDao.create(engrase);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }       
    }
    
    public int update(GrupoEngrase engrase) {
        
        try {
            
            int numLinesChanged = grupoEngraseDao.createOrUpdate(engrase).getNumLinesChanged();
            
            // The group's invoice is saved through the invoice repository after the group row, and
            // only if the group upsert did not throw.
            DataContext.getFacturas().update(engrase.getFactura());

            return numLinesChanged;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int delete(GrupoEngrase engrase) {
        
        try {
            
            // Each line is unlinked first, which also clears its engrase's fechaFin. The group's
            // invoices are deleted next, and the group row last.
            List<LineaEngrase> lineasList = getLineasGrupo(engrase);
            for (LineaEngrase lineasEngrase : lineasList) {
                deleteLineasEngrase(engrase.getId(), lineasEngrase.getEngrase().getId());
            }
            DataContext.getFacturas().deleteByIdGrupoEngrase(engrase.getId());
            
            return grupoEngraseDao.delete(engrase);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }       
    }
    
    public int deleteLineasEngrase(int idGrupo, int idEngrase) {
        try {
            grupoEngraseDao.executeRaw("DELETE FROM lineaengrase WHERE grupoEngrase_id = " + idGrupo + " AND engrase_id = " + idEngrase);
            // Clears fechaFin on the engrase so it no longer reads as finished after leaving the
            // group.
            grupoEngraseDao.updateRaw("UPDATE engrase SET fechaFin = NULL WHERE id = " + idEngrase);
            // Negative ids are local-only engrases and are removed entirely
            if (idEngrase < 0)
                grupoEngraseDao.executeRaw("DELETE FROM engrase WHERE id = " + idEngrase);
            // Returns 1 whenever no exception occurs, even if no line matched.
            return 1;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }       
    }

    public GrupoEngrase getById(Integer id) {
        
        try {
            // The DAO key is a String, so the Integer id is converted first.
            return grupoEngraseDao.queryForId(id.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }
    
    public GrupoEngrase getByIdLinea(Integer id) {
        try {
            QueryBuilder<GrupoEngrase, String> queryBuilder = grupoEngraseDao.queryBuilder();
            
            QueryBuilder<LineaEngrase, String> lineasQueryBuilder = lineasEngraseDao.queryBuilder();
            lineasQueryBuilder.selectColumns("grupoEngrase_id");
            lineasQueryBuilder.where().eq("Id", id);
            
            // The subquery yields the grupoEngrase_id of the line with this id, and the outer
            // query returns that group, or null when no such line exists.
            queryBuilder.where().in("id", lineasQueryBuilder);
            PreparedQuery<GrupoEngrase> preparedQuery = queryBuilder.prepare();
            return grupoEngraseDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }    
    
    public LineaEngrase getLineaById(int id) {
        try {
            return lineasEngraseDao.queryForId(String.valueOf(id));
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }        
    }
    
    public int deleteGrupo(GrupoEngrase grupo) {
        try {
            // Deletes only the group row, unlike delete, which also removes the lines and invoices
            // and clears fechaFin on the engrases.
            return grupoEngraseDao.delete(grupo);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }        
    }
    
    public List<LineaEngrase> getLineasGrupo(GrupoEngrase grupo) {
        
        try {
            QueryBuilder<LineaEngrase, String> queryBuilder = lineasEngraseDao.queryBuilder();
            queryBuilder.where().eq("grupoEngrase_id", grupo.getId());
            PreparedQuery<LineaEngrase> preparedQuery = queryBuilder.prepare();
            
            return lineasEngraseDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }    
    
    public List<GrupoEngrase> getAllSendingPending() {
        
        try {
            QueryBuilder<GrupoEngrase, String> queryBuilder = grupoEngraseDao.queryBuilder();
            queryBuilder
                .where().isNull("fechaTraspaso").and().isNotNull("fechaFin");
            PreparedQuery<GrupoEngrase> preparedQuery = queryBuilder.prepare();
            
            List<GrupoEngrase> result =  grupoEngraseDao.query(preparedQuery);
            
            // With no pending groups, the repository lookups are skipped and the empty list is
            // returned.
            if (!result.isEmpty()) {
                RepoEngrases engrasesRepo = DataContext.getEngrases();
                RepoMateriales materiales = DataContext.getMateriales();
                RepoChecklist checklist = DataContext.getChecklist();
                RepoChecklistSeguridad checklistSeguridad = DataContext.getChecklistSeguridad();
                RepoVerifylist verifylist = DataContext.getVerifylist();
                RepoRecordatorios recordatorios = DataContext.getRecordatorios();
                RepoFacturas facturas = DataContext.getFacturas();
                RepoTrabajosOperario trabajos = DataContext.getTrabajosOperario();
                RepoCuestionario cuestionario = DataContext.getCuestionario();
                
                for (GrupoEngrase grupo : result) {
                    
                    List<LineaEngrase> lineasGrupo = getLineasGrupo(grupo);
                    grupo.setLineas(lineasGrupo);
                    
                    for(LineaEngrase lineaEngrase : lineasGrupo) {
                        // The engrase on each line is replaced by the record fetched by its id,
                        // and the related lists below are all looked up by the line id.
                        lineaEngrase.setEngrase(engrasesRepo.getById(lineaEngrase.getEngrase().getId()));
                        lineaEngrase.setMateriales(materiales.getByIdLineaEngrase(lineaEngrase.getId()));
                        lineaEngrase.setChecklist(checklist.getByIdLineaEngrase(lineaEngrase.getId()));
                        lineaEngrase.setChecklistSeguridad(checklistSeguridad.getByIdLineaEngrase(lineaEngrase.getId()));
                        lineaEngrase.setVerifylist(verifylist.getByIdLineaEngrase(lineaEngrase.getId()));
                        lineaEngrase.setTrabajosOperario(trabajos.getByIdLineaEngrase(lineaEngrase.getId()));
                        lineaEngrase.setCuestionarioOpe(cuestionario.getLinesParteByIdRel(lineaEngrase.getId(), "E", "O"));
                        
                        if (Company.isCCMedico()) {
                            lineaEngrase.setEquipoMedicionList(DataContext.getEquipoMedicionList().getByIdLineaEngrase(lineaEngrase.getId()));
                        } 
                        
                        // Each line adds its extintores to the group's shared list, created on the
                        // first line that needs it.
                        if (Company.hasExtintores()) {
                            // The extintores of every line are gathered on the group.
                            if (grupo.getExtintores() == null)
                                grupo.setExtintores(new ArrayList<Extintor>());
                            grupo.getExtintores().addAll(DataContext.getExtintores().getByIdLineaEngrase(lineaEngrase.getId()));
                            
                            if (Company.isGopla()) {
                                // The loop runs over the whole accumulated list, so extintores
                                // added for earlier lines have their cilindros fetched again on
                                // each later line.
                                for (Extintor ext : grupo.getExtintores()) {
                                	ext.setCilindros(DataContext.getExtintores().getAllLineasByIdExtintor(ext.getId()));
                                }
                            }
                            
                        } 
                        
                        if (Company.isExtinsa()) {
                            PCIDto pciDto = new PCIDto();
                            // The PCI key is the engrase's idEngrase, not the line id, and the
                            // same key drives the variable lookup and all three equipment lists.
                            pciDto.setPciId(String.valueOf(lineaEngrase.getEngrase().getIdEngrase()));
                            pciDto.setVariables(DataContext.getPlantillasDatosTecnicos().getLinesParteByNumOT(pciDto.getPciId()));
                            pciDto.setListEX(DataContext.getOTPCI().getEquipoOTPCIEXByPCIId(pciDto.getPciId(), true));
                            pciDto.setListBI(DataContext.getOTPCI().getEquipoOTPCIBIByPCIId(pciDto.getPciId(), true));
                            pciDto.setListCS(DataContext.getOTPCI().getEquipoOTPCICSByPCIId(pciDto.getPciId(), true));
                            lineaEngrase.setPci(pciDto);
                        }
                    }
                    
                    // Group-level data is attached after all lines of the group are loaded.
                    grupo.setRecordatorios(recordatorios.getByTipo("E", grupo.getId()));
                    grupo.setFactura(facturas.getByIdGrupoEngrase(grupo.getId()));
                    grupo.setCuestionario(cuestionario.getLinesParteByIdRel(grupo.getId(), "E", "C"));
                }
            }
            
            return result;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }                           
    }
    
    public GrupoEngrase getActiveGrupoByIdEngrase(int idEngrase) {
        try {
            QueryBuilder<GrupoEngrase, String> queryBuilder = grupoEngraseDao.queryBuilder();
            
            QueryBuilder<LineaEngrase, String> lineasQueryBuilder = lineasEngraseDao.queryBuilder();
            lineasQueryBuilder.selectColumns("grupoEngrase_id");
            lineasQueryBuilder.where().eq("engrase_id", idEngrase);
            
            // Of the groups that contain a line for this engrase, returns the first one still
            // without fechaFin, or null if none is open.
            queryBuilder.where().in("id", lineasQueryBuilder)
                .and().isNull("fechaFin");
            
            PreparedQuery<GrupoEngrase> preparedQuery = queryBuilder.prepare();
            return grupoEngraseDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }    
    
    public String getFirstCodigoCliente(GrupoEngrase grupo) {
        
        try {
            
            String sql = " SELECT aparato.codigoCliente"
                    + " FROM grupoEngrase "
                    + " INNER JOIN lineaEngrase ON lineaEngrase.grupoEngrase_id = grupoEngrase.id "
                    + " INNER JOIN engrase ON engrase.id = lineaEngrase.engrase_id "
                    + " INNER JOIN aparato ON aparato.codigoAparato = engrase.codigoAparato "
                    + " WHERE grupoEngrase.id = " + grupo.getId();
            
            GenericRawResults<String[]> genericRawResults = grupoEngraseDao.queryRaw(sql);

            // Only the first row's first column is read: with several lines, the client of
            // whichever row the database returns first is used, and null comes back when no
            // aparato joins.
            String[] results = genericRawResults.getFirstResult();
            if (results != null && results.length > 0) {
                return results[0];
            }            
        } catch (SQLException e) {
            Log.e(TAG, e);
        }        
        
        return null;
    }   
    
    public double getTotalMateriales(int idGrupo, double dto) {    
        try {
            
            // This first writes dto onto every material of the group's lines, so the percentage
            // stays stored in the table after the total is read.
            String sql = "UPDATE material SET dto = ? " + 
            		" WHERE id IN ( " +
            		" 	SELECT material.id " +
            		" 	FROM grupoEngrase " +
            		" 	INNER JOIN lineaEngrase ON lineaEngrase.grupoEngrase_id = grupoEngrase.id " +
            		" 	INNER JOIN material ON material.engrase_id = lineaEngrase.id " +
            		" 	WHERE grupoEngrase.id = ?" + 
            		" 	)";           
            grupoEngraseDao.updateRaw(sql, String.valueOf(dto), String.valueOf(idGrupo));
            
            // Each material adds precio times qty less dto percent. For example, precio 10, qty 3
            // and dto 20 give 30 - 30*20/100 = 24; a null precio or qty counts as 0.
            String sqlTotal = "SELECT SUM(COALESCE(precio, 0) * COALESCE(qty, 0)-((COALESCE(precio, 0) * COALESCE(qty, 0))*dto/100))" + 
            		" FROM grupoEngrase " + 
            		" INNER JOIN lineaEngrase ON lineaEngrase.grupoEngrase_id = grupoEngrase.id " + 
            		" INNER JOIN material ON material.engrase_id = lineaEngrase.id " + 
            		" WHERE grupoEngrase.id = " + idGrupo;
                                    
            GenericRawResults<String[]> genericRawResults = grupoEngraseDao.queryRaw(sqlTotal);

            String[] results = genericRawResults.getFirstResult();
            if (results != null && results.length > 0) {
                return StringUtils.toDouble(results[0]);
            }            
        } catch (SQLException e) {
            Log.e(TAG, e);
        }        
        
        return 0;
    }
    
    public double getTotalImporteMto(int idGrupo) {
        try {
            // Each line adds its aparato's importeMto, so an aparato reached through two lines
            // counts twice. For example, lines on aparatos worth 100 and 50 give 150, and a null
            // importe adds 0.
            String sql = "SELECT SUM(COALESCE(aparato.importeMto, 0)) " +
            		" FROM grupoEngrase " + 
            		" INNER JOIN lineaEngrase ON lineaEngrase.grupoEngrase_id = grupoEngrase.id " + 
            		" INNER JOIN engrase ON lineaEngrase.engrase_id = engrase.id " + 
            		" INNER JOIN aparato ON aparato.codigoAparato = engrase.codigoAparato " + 
            		" WHERE grupoEngrase.id = " + idGrupo;
            
            GenericRawResults<String[]> genericRawResults = grupoEngraseDao.queryRaw(sql);

            String[] results = genericRawResults.getFirstResult();
            if (results != null && results.length > 0) {
                return StringUtils.toDouble(results[0]);
            }            
        } catch (SQLException e) {
            Log.e(TAG, e);
        }        
        
        return 0;           
    }
}
