/*
 * Stores and looks up Contacto rows through an ORMLite DAO, filtering on client, administrator,
 * contract, device, cargo and idDorderel codes. Most list queries sort by fecha, newest first.
 * update(Collection) reuses getByCodigoClienteCargo to copy an existing idDorderel before each
 * upsert, and getByCodigoClienteCargo can itself create a contact through update.
 * deleteByCodigoAparato also reads the Aparato table through DatabaseHelper. SQL errors are logged
 * and answered with 0 or null.
 */
package com.dorderel.data;

import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class RepoContactos {

	private static final String TAG = "RepoContactos";
	
	Dao<Contacto, String> contactoDao;
    
	public RepoContactos(DatabaseHelper db){
		try {
    			contactoDao = db.getContactoDao();  	
            } catch (SQLException e) {
                    Log.e(TAG, e);
            }		
	}
	
	public int create(Contacto contacto){
		try {
			return contactoDao.create(contacto);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}		
		return 0;
	}
	
	public int update(Contacto contacto){
		try {
			// createOrUpdate inserts or updates depending on whether the id is already stored; the
			// result is the number of rows written.
			return contactoDao.createOrUpdate(contacto).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}	
		return 0;
	}
	
	public int update(Collection<Contacto> contactos){
		if(contactos==null) return 0;
		for (Contacto contacto : contactos) {
			// A locally created contact without an idDorderel takes the idDorderel of an existing
			// contact with the same client and cargo, so both carry the same idDorderel.
			if (contacto.getIdDorderel()<=0 && contacto.getId() > 0) {
				// The lookup passes false, so it never creates a contact; it returns null when the
				// client code is empty or nothing matches.
				Contacto contactoExistente = getByCodigoClienteCargo(contacto.getCodigoCliente(), contacto.getCargo(), false);
				if (contactoExistente != null) contacto.setIdDorderel(contactoExistente.getIdDorderel());
			}
			update(contacto);
		}
		// The size counts every contact, whatever each upsert returned.
		return contactos.size();
	}
	
	public int delete(Contacto contacto){
		try {
			return contactoDao.delete(contacto);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}		
		return 0;
	}	
	
	public void deleteByCodigoAparato(String codigoAparato){
		try {
			DeleteBuilder<Contacto, String> builder = contactoDao.deleteBuilder();	
			// Subquery: the codigoCliente values of every Aparato with this device code.
			QueryBuilder<Aparato, String> qb = DatabaseHelper.getInstance(null).getAparatoDao().queryBuilder();
			qb.selectColumns("codigoCliente");
			qb.where().eq("codigoAparato", codigoAparato);
			// Deletes the contacts whose client code appears in that subquery, so all contacts of
			// the client that owns the device are removed, not only rows tied to the device.
			builder.where().in("codigoCliente", qb);
			contactoDao.delete(builder.prepare());
		} catch (SQLException e) {			
			Log.e(TAG, e);
		}
	}
	
	public void deleteByCodigoCliente(String codigoCliente){
		try {
			DeleteBuilder<Contacto, String> builder = contactoDao.deleteBuilder();	
			builder.where().eq("codigoCliente", codigoCliente);
			contactoDao.delete(builder.prepare());
		} catch (SQLException e) {			
			Log.e(TAG, e);
		}
	}
	
	public void deleteByIdDorderel(int idDorderel){
		try {
			DeleteBuilder<Contacto, String> builder = contactoDao.deleteBuilder();	
			builder.where().eq("idDorderel", idDorderel);
			contactoDao.delete(builder.prepare());
		} catch (SQLException e) {			
			Log.e(TAG, e);
		}
	}

	public List<Contacto> getAll(){
		try {
			return contactoDao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}
	
	public List<Contacto> getAllSendingPending(){
		try {			
			QueryBuilder<Contacto, String> qb = contactoDao.queryBuilder();
			// Selects the contacts whose fechaTraspaso is still NULL.
			qb.where().isNull("fechaTraspaso");		
			PreparedQuery<Contacto> preparedQuery = qb.prepare();
			return contactoDao.query(preparedQuery);
		} catch (SQLException e) {			
			Log.e(TAG, e);
		}
		return null;		
	}
	
	public Contacto getById(Integer id){		
		try {			
			// The DAO key is a String, so the Integer id is converted before the lookup.
			return contactoDao.queryForId(id.toString());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}
	
	public List<Contacto> getByAparato(Aparato aparato, boolean codigoAparato, boolean withCodigoAdmin){		
		// The flag chooses lookup by device code or by client code; when withCodigoAdmin is false,
		// null is passed as admin code, and that falls back to the single-code filter.
		return codigoAparato 
				? getByCodigoAparato(aparato.getCodigoAparato(), withCodigoAdmin ? aparato.getCodigoAdmin():null)
				: getByCodigoCliente(aparato.getCodigoCliente(), withCodigoAdmin ? aparato.getCodigoAdmin():null);		
	}
	
	public List<Contacto> getByCodigoCliente(String codigoCliente){
		return getByCodigoCliente(codigoCliente, null);
	}
	
	public List<Contacto> getByCodigoCliente(String codigoCliente, String codigoAdmin){
		try {			
			QueryBuilder<Contacto, String> qb = contactoDao.queryBuilder();
			// An empty admin code or "0000" means no admin filter. For example, admin "0000" with
			// client C1 yields codigoCliente = 'C1'.
			if(StringUtils.isEmpty(codigoAdmin) || StringUtils.isEquals(codigoAdmin, "0000")){
				if(codigoCliente == null){					
					// SQL equality never matches NULL, so a null client code needs an IS NULL test
					// to find contacts that have no client.
					qb.where().isNull("codigoCliente");					
				} else {
					qb.where().eq("codigoCliente", codigoCliente);
				}				
			} else if(StringUtils.isEmpty(codigoCliente)){
				qb.where().eq("codigoAdmin", codigoAdmin);
			} else {
				// With both codes set, a contact matches through either code, for example
				// codigoAdmin = 'A7' OR codigoCliente = 'C1'.
				qb.where().eq("codigoAdmin", codigoAdmin).or().eq("codigoCliente", codigoCliente);
			}		
			qb.orderBy("fecha", false);
			PreparedQuery<Contacto> preparedQuery = qb.prepare();
			return contactoDao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}
	
	/**
	 * Devuelve la lista de contactos cuyo código de cliente, administrador o contrato
	 * coincide con alguno de los códigos indicados (los vacíos se ignoran).
	 */
	public List<Contacto> getAPM(String codigoCliente, String codigoAdmin, String codigoContrato){		
		try {			
			QueryBuilder<Contacto, String> qb = contactoDao.queryBuilder();			
			Where<Contacto, String> where = qb.where();			
			// With all three codes empty, the result is an empty list rather than a query without
			// conditions.
			if(StringUtils.isEmpty(codigoCliente) && StringUtils.isEmpty(codigoAdmin) && StringUtils.isEmpty(codigoContrato)){
				return new ArrayList<Contacto>();
			}
			// clausulas counts the clauses already added, so or() is placed only between clauses.
			// For example, an empty client code with admin A and contract K gives codigoAdmin =
			// 'A' OR codigoContrato = 'K'.
			int clausulas = 0;
			if(!StringUtils.isEmpty(codigoCliente)){				
				where.eq("codigoCliente", StringUtils.noNull(codigoCliente));
				clausulas++;
			}
			if(!StringUtils.isEmpty(codigoAdmin)){		
				if(clausulas>0) where.or();
				where.eq("codigoAdmin", StringUtils.noNull(codigoAdmin));
				clausulas++;
			} 
			if(!StringUtils.isEmpty(codigoContrato)){  
				if(clausulas>0) where.or();
				where.eq("codigoContrato", StringUtils.noNull(codigoContrato));
			}
			qb.orderBy("fecha", false);
			PreparedQuery<Contacto> preparedQuery = qb.prepare();
			return contactoDao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}

	public Contacto getByCodigoClienteYNombre(String codigoCliente, String nombre){
		try {			
			QueryBuilder<Contacto, String> qb = contactoDao.queryBuilder();
			if(!StringUtils.isEmpty(codigoCliente) && !StringUtils.isEmpty(nombre)){
				qb.where().eq("codigoCliente", codigoCliente).and().eq("nombre", nombre);
			}
			PreparedQuery<Contacto> preparedQuery = qb.prepare();
			return contactoDao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;		
	}

	public List<Contacto> getByCodigoAparato(String codigoAparato){
		return getByCodigoAparato(codigoAparato, null);
	}

	public List<Contacto> getByCodigoAparato(String codigoAparato, String codigoAdmin){
		try {	
			QueryBuilder<Contacto, String> qb = contactoDao.queryBuilder();
			// As in getByCodigoCliente, an empty admin code or "0000" limits the match to the
			// device code.
			if(StringUtils.isEmpty(codigoAdmin) || StringUtils.isEquals(codigoAdmin, "0000")){
				qb.where().eq("codigoAparato", codigoAparato);
			} else {
				qb.where().eq("codigoAdmin", codigoAdmin).or().eq("codigoAparato", codigoAparato);				
			}
			qb.orderBy("fecha", false);
			PreparedQuery<Contacto> preparedQuery = qb.prepare();			
			return contactoDao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}		
		return null;
	}
	
	public List<Contacto> getByCodigoAparatoYCliente(String codigoAparato, String codigoCliente){
		try {			
			QueryBuilder<Contacto, String> qb = contactoDao.queryBuilder();
			// A contact matches on either code, so contacts of the client and contacts of the
			// device are returned together.
			qb.where().eq("codigoCliente", codigoCliente).or().eq("codigoAparato", codigoAparato);
			qb.orderBy("fecha", false);
			PreparedQuery<Contacto> preparedQuery = qb.prepare();
			return contactoDao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}
	
	public List<Contacto> getByCodigoOca(String codigoOca){
		try {
			QueryBuilder<Contacto, String> qb = contactoDao.queryBuilder();
			qb.where().eq("codigoOca", codigoOca);
			qb.orderBy("fecha", false);
			PreparedQuery<Contacto> preparedQuery = qb.prepare();
			return contactoDao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}
	
	public Contacto getByCodigoClienteCargo(String codigoCliente, String cargo, boolean createIfNotExists){
		try {
			if (StringUtils.isEmpty(codigoCliente)) return null;

			QueryBuilder<Contacto, String> qb = contactoDao.queryBuilder();
			// The cargo takes part in the equality test as given.
			qb.where().eq("codigoCliente", codigoCliente).and().eq("cargo", cargo);
			PreparedQuery<Contacto> preparedQuery = qb.prepare();
			Contacto contacto = contactoDao.queryForFirst(preparedQuery);
			// When asked, a missing contact is built with today's date, the client and the cargo,
			// then saved through update; the new object is returned even if that save failed.
			if (contacto == null && createIfNotExists) {
				contacto = new Contacto();
				contacto.setFecha(new Date());
				contacto.setCodigoCliente(codigoCliente);
				contacto.setCargo(cargo);
				update(contacto);
			}
			return contacto;
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}

	public Contacto getByIdDorderel(int idDorderel){
		try {
			QueryBuilder<Contacto, String> qb = contactoDao.queryBuilder();
			// Only the first match is returned when several contacts share the idDorderel.
			qb.where().eq("idDorderel", idDorderel);
			PreparedQuery<Contacto> preparedQuery = qb.prepare();
			return contactoDao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}

	public void deleteAll(){
		try {
			DeleteBuilder<Contacto, String> builder = contactoDao.deleteBuilder();
			contactoDao.delete(builder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}
}
