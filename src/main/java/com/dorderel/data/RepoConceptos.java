/*
 * Stores and reads Concepto rows through an ORMLite DAO, and turns lists of them into String
 * arrays. The query methods filter on codigo or tipo. getListAsArray and getListAsArrayCoinsa
 * reserve index 0 for an empty entry and fill the remaining slots from the list in order. SQL
 * errors are logged and answered with 0 or null.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.Concepto;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class RepoConceptos {

	private static final String TAG = "RepoConceptos";
	
	Dao<Concepto, String> dao = null;
	
	public RepoConceptos(DatabaseHelper db){
		try {
			dao = db.getConceptoDao();  
		} catch (SQLException e) {
			Log.e(TAG, e);                    
		}		
	}
	
	public int create(Concepto concepto){
		try {
			return dao.create(concepto);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return 0;
	}
	
	public int update(Concepto concepto) {
		try {
			// The status reports whether a row was created or updated; only its changed-line count
			// is returned.
			Dao.CreateOrUpdateStatus status = dao.createOrUpdate(concepto);
			return status.getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return 0;
	}
	
	public int update(Collection<Concepto> concepto) {
		if(concepto==null) return 0;
		// The returned size counts every element, including any whose upsert failed.
		for(Concepto c : concepto) update(c);
		return concepto.size();
	}	
	
	public int delete(Concepto concepto){		
		try {
			return dao.delete(concepto);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return 0;
	}
	
	public void deleteAll(){
		try {
			// An unfiltered DeleteBuilder empties the whole Concepto table.
			DeleteBuilder<Concepto, String> builder = dao.deleteBuilder();
			dao.delete(builder.prepare());	
		} catch (SQLException e) {		
			Log.e(TAG, e);
		}
	}
	
	public Concepto getById(String id) {
		try {	
			return dao.queryForId(id);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}
	
	public Concepto getByCodigo(String codigo){
		// A null codigo returns null without a query.
		if(codigo==null) return null;
		try {			
			QueryBuilder<Concepto, String> qb = dao.queryBuilder();
			qb.where().eq("codigo", codigo);
			PreparedQuery<Concepto> preparedQuery = qb.prepare();
			return dao.queryForFirst(preparedQuery);
		} catch (SQLException e) {			
			Log.e(TAG, e);
		}
		return null;		
	}
	
	public List<Concepto> getAll(){
		try {
			return dao.queryForAll();			
		} catch (SQLException e) {			
			Log.e(TAG, e);
		}
		return null;
	}
	
	public List<Concepto> getByTipo(String tipo){		
		try {			
			QueryBuilder<Concepto, String> qb = dao.queryBuilder();
			qb.where().eq("tipo", tipo);
			PreparedQuery<Concepto> preparedQuery = qb.prepare();
			return dao.query(preparedQuery);
		} catch (SQLException e) {			
			Log.e(TAG, e);
		}
		return null;		
	}
	
	public List<Concepto> getByNotTipo(String tipo){
		try {			
			QueryBuilder<Concepto, String> qb = dao.queryBuilder();
			// In SQL, a not-equal test never matches NULL, so the isNull branch is what keeps
			// conceptos that have no tipo.
			qb.where().ne("tipo", tipo).or().isNull("tipo");
			// Three Company checks pick ascending codigo order; for every other setting the list
			// is sorted by ascending descripcion.
			if(Company.isRamasest() || Company.isAkasha() || Company.isValls()){
				qb.orderBy("codigo", true);
			} else {
				qb.orderBy("descripcion", true);
			}
			
			PreparedQuery<Concepto> preparedQuery = qb.prepare();
			return dao.query(preparedQuery);
		} catch (SQLException e) {			
			Log.e(TAG, e);
		}
		return null;	
	}
	
	public String[] getListAsArray(List<Concepto> list){		
		// The array is one slot longer than the list because index 0 is an empty string, so an
		// empty list gives an array of length 1.
		String[] array = new String[list.size()+1];
		array[0] = "";
		for(int i=0;i<list.size();i++){
			// Each entry joins the code and the description, so codigo A1 with descripcion Mano
			// becomes "A1 - Mano" at index i+1.
			array[i+1] = list.get(i).getCodigo() + " - " + list.get(i).getDescripcion();
		}
		return array;
	}
	
	public String[] getListA(){
		// Builds the array from every stored concepto, in whatever order queryForAll returns them.
		return getListAsArray(getAll());
	}
	
	/**
	 * Same layout as getListAsArray, with an empty first slot, but each entry holds only the
	 * description.
	 */
	public String[] getListAsArrayCoinsa(List<Concepto> list){
		String[] array = new String[list.size()+1];
		array[0] = "";
		for(int i=0;i<list.size();i++){			
			array[i+1] = list.get(i).getDescripcion();
		}
		return array;
	}
}
