/*
 * Persists technical-data template lines, the report lines filled from them, and the last recorded
 * value of each variable per apparatus, using three ORMLite DAOs obtained from DatabaseHelper. The
 * fill overloads read the template lines ordered by path, can reuse report lines already stored
 * for an idRel and report type, and otherwise build new ones from template defaults and stored
 * values, then link each report line to its template line. updateVariables writes edited results
 * back as last values and stamps a modification date, which getAllVariablesSendingPending later
 * selects on. New local value rows get negative ids from getMinId. Most methods log SQLException
 * and return 0, -1 or null instead of throwing.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.Aparato;
import com.dorderel.models.LineaPlantillaDatosTecnicos;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.models.VariableTecnicaAparato;
import com.dorderel.models.pci.IEquipo;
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

public class RepoPlantillaDatosTecnicos {

	private static final String TAG = "RepoPlantillaDatosTecnicos"; 
	
	/**
	 * Template lines, read by getLineas.
	 */
	private Dao<LineaPlantillaDatosTecnicos, String> daoLinea;
	/**
	 * Report lines, looked up by the idRel and tipoParte pair or by numOT.
	 */
	private Dao<LineaPlantillaDatosTecnicosParte, String> daoParte;
	/**
	 * Last known value of each variable per apparatus, filtered on the AparatoId column.
	 */
	private Dao<VariableTecnicaAparato, String> daoValores;

	/**
	 * If one DAO lookup throws, the error is only logged and that DAO and the ones after it stay
	 * null.
	 */
	public RepoPlantillaDatosTecnicos(DatabaseHelper db) {
		try {
			daoLinea = db.getDao(LineaPlantillaDatosTecnicos.class);
			daoParte = db.getDao(LineaPlantillaDatosTecnicosParte.class);
			daoValores = db.getDao(VariableTecnicaAparato.class);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	public int deleteAll() {

		try {
			// Raw SQL that empties the whole template table; returns the row count reported by
			// executeRaw.
			return daoLinea.executeRaw("DELETE FROM LineaPlantillaDatosTecnicos");			
		} catch (SQLException e) {
			Log.e(TAG, e);
		}

		return 0;
	}

	public int deleteAllVariables() {
		try {
			// Runs through the template DAO but targets the variable-value table, since any DAO
			// can execute raw statements.
			return daoLinea.executeRaw("DELETE FROM VariableTecnicaAparato");
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return 0;
	}

	public int create(LineaPlantillaDatosTecnicos linea) {
		int rows = 0;
		try {
			rows = daoLinea.create(linea);
			// Reloads the row after the insert so values set by the database appear on the passed
			// object.
			daoLinea.refresh(linea);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return rows;
	}
		
	public int update(LineaPlantillaDatosTecnicos linea){

		try {
			// createOrUpdate inserts when the id is absent and updates otherwise; the changed-row
			// count is returned.
			return daoLinea.createOrUpdate(linea).getNumLinesChanged();			
		} catch (SQLException e) {
			Log.e(TAG, e);
		}			
		return 0;
	}

	public int update(List<LineaPlantillaDatosTecnicos> lineas){
		try {
			for(LineaPlantillaDatosTecnicos linea : lineas)
				daoLinea.createOrUpdate(linea).getNumLinesChanged();			
			// Returns the list size, not the changed-row count; an exception mid-list stops the
			// loop with earlier rows already saved and yields -1.
			return lineas.size();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return -1;
	}

	public int delete(LineaPlantillaDatosTecnicos linea) {
		int rows = 0;
		try {
			rows = daoLinea.delete(linea);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return rows;
	}

	public List<LineaPlantillaDatosTecnicos> getLineas(String plantillaId) {
		try {
			
			QueryBuilder<LineaPlantillaDatosTecnicos, String> qb = daoLinea.queryBuilder();
			Where<LineaPlantillaDatosTecnicos, String> where = qb.where();
			where.eq("plantillaId", String.valueOf(plantillaId));
			// Raw ordering by the ordenPath column, so lines come back in template order.
			qb.orderByRaw("ordenPath");
			PreparedQuery<LineaPlantillaDatosTecnicos> query = qb.prepare();

			return daoLinea.query(query);

		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		// Null on query failure, as opposed to an empty list when the template has no lines.
		return null;
	}

	// rellena las lineas del parte a partir de la plantilla y de los ultimos valores del aparato
	public List<LineaPlantillaDatosTecnicosParte> fill(String plantillaId, Aparato aparato, String tipoParte, int idRel, boolean cargarExistentes) {

		// With cargarExistentes, stored lines for idRel and tipoParte are returned when any exist;
		// otherwise one new line is built per template line, and nothing here saves those new
		// lines.
		List<LineaPlantillaDatosTecnicos> lineasPlantilla = getLineas(plantillaId);

		// si se cargan las existentes y ya estaban rellenas se usan esas, si no hay que rellenarlas por primera vez
		List<LineaPlantillaDatosTecnicosParte> linesParte = cargarExistentes? getLinesParteByIdRel(idRel, tipoParte): new ArrayList<LineaPlantillaDatosTecnicosParte>();		

		// primera vez
		if (linesParte.isEmpty()) {
			// Stored values are looked up by the apparatus code; a null result from a failed query
			// makes every line keep the template default.
			List<VariableTecnicaAparato> valores = getValores(aparato.getCodigoAparato());

			for(LineaPlantillaDatosTecnicos lineaP : lineasPlantilla) {

				// Lines of type G never take a stored value; all others search the stored values
				// by variableId, and the first match wins.
				boolean soloGenerales = (valores == null || StringUtils.isEquals(lineaP.getTipo(), "G"));
				VariableTecnicaAparato valor = null;
				if(!soloGenerales) {
					for(VariableTecnicaAparato v: valores) {
						if(StringUtils.isEquals(v.getVariableId(), lineaP.getVariableId())) {
							valor = v;
							break;
						}
					}
				}
				LineaPlantillaDatosTecnicosParte linePart = new LineaPlantillaDatosTecnicosParte(); //vacia
				linePart.setIdRel(idRel);
				linePart.setTipoParte(tipoParte);
				linePart.setPlantillaId(plantillaId);
				linePart.setLineaId(lineaP.getId());
				linePart.setVariableId(lineaP.getVariableId());
				linePart.setTipo(lineaP.getTipo());
				linePart.setDescripcion(lineaP.getNombre());
				linePart.setTipoVariable(lineaP.getTipoVariable());
				linePart.setLongitud(lineaP.getLongitud());
				linePart.setValores(lineaP.getValores());
				linePart.setObligatorio(lineaP.isObligatorio());
				linePart.setVarRelId(lineaP.getVarRelId());
				// The template default is set first and is replaced only when a stored value
				// exists and is non-null, which also copies its observations; default "0" with
				// stored "12" gives result "12".
				linePart.setResultado(lineaP.getDefecto());
				if(valor != null && valor.getValor() != null) {
					linePart.setResultado(valor.getValor());
					linePart.setObservaciones(valor.getObservaciones());
				}

				// New lines are linked to their template line here, so the merge loop in the else
				// branch only serves lines loaded from storage.
				linePart.setLineaPlantilla(lineaP); // mergeLines

				linesParte.add(linePart);	

			}
		} else {
			// Each loaded line is matched to its template line by lineaId; a line with no match
			// stays unlinked.
			for(LineaPlantillaDatosTecnicosParte linePart : linesParte)
				for(LineaPlantillaDatosTecnicos lineaP : lineasPlantilla) {
					if(lineaP.getId() == linePart.getLineaId()) {
						linePart.setLineaPlantilla(lineaP); // mergeLines
						break;	
					}				
				}
		}

		return linesParte; 
	}


	// actualiza los valores de la tabla que sirve de ultimas variables
	// para los G, no los cambia
	public void updateVariables(String aparatoId, List<LineaPlantillaDatosTecnicosParte> linesParte) {

		if(linesParte == null) 
			return;

		// Values for the apparatus are read once, before the loop; rows created inside the loop
		// are not added to this list.
		List<VariableTecnicaAparato> valores = getValores(aparatoId);

		for(LineaPlantillaDatosTecnicosParte p : linesParte)
		{
			// Only V lines update last values; G lines and any other type are left untouched.
			if(StringUtils.isEquals(p.getTipo(), "V")) //variable
			{
				VariableTecnicaAparato valor = null;
				for(VariableTecnicaAparato va: valores) {
					if(StringUtils.isEquals(va.getVariableId(), p.getVariableId())) {
						valor = va;
						break;
					}
				}
				if(valor == null)
				{
					valor = new VariableTecnicaAparato();
					// getMinId reads the current minimum id, so each new row that is saved before
					// the next lookup lowers it, giving successive ids such as -2, then -3.
					valor.setId(getMinId());
					valor.setAparatoId(aparatoId);
					valor.setVariableId(p.getVariableId());
				}
				// Writes only when the result differs from the stored value, compared through
				// StringUtils.isEquals; unchanged variables keep their old date.
				if(!StringUtils.isEquals(valor.getValor(), p.getResultado())) {
					valor.setValor(p.getResultado());
					valor.setObservaciones(p.getObservaciones());
					// This non-null modification date is what getAllVariablesSendingPending
					// filters on.
					valor.setFechaModificacion(new Date());
					updateVariable(valor);
				}
			}
		}
	}

	/**
	 * Produces an id below every existing id, for locally created value rows.
	 */
	public int getMinId() {
		try {
			QueryBuilder<VariableTecnicaAparato, String> qb = daoValores.queryBuilder();
			long value = daoValores.queryRawValue("SELECT Min(Id) FROM VariableTecnicaAparato");
			// Any non-negative minimum is treated as -1, so local ids start at -2: minimum 5 gives
			// -2, minimum -4 gives -5.
			if(value >= 0) // valor por defecto
				value = -1;
			value--;
			return (int)value;
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		// 0 on failure, which is not a negative local id.
		return 0;
	}

	/**
	 * Same insert-then-refresh pattern as for template lines, applied to the report-line table.
	 */
	public int create(LineaPlantillaDatosTecnicosParte linePart) {
		int rows = 0;
		try {
			rows = daoParte.create(linePart);
			daoParte.refresh(linePart);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return rows;
	}

	public int update(LineaPlantillaDatosTecnicosParte linePart){
		try {
			return daoParte.createOrUpdate(linePart).getNumLinesChanged();			
		} catch (SQLException e) {
			Log.e(TAG, e);
		}			
		return 0;
	}

	/**
	 * Saves each value with createOrUpdate and returns 0 in every case; a failure stops the loop
	 * with earlier rows already saved.
	 */
	public int update(Collection<VariableTecnicaAparato> linesParte) {

		if(linesParte == null)
			return 0;
		try {
			for(VariableTecnicaAparato linePart : linesParte)
			{
				daoValores.createOrUpdate(linePart);
			}

		} catch (SQLException e) {
			Log.e(TAG, e);
		}

		return 0;
	}

	public int updateVariable(VariableTecnicaAparato variable) {
		try {

			return daoValores.createOrUpdate(variable).getNumLinesChanged();			
		} catch (SQLException e) {
			Log.e(TAG, e);
		}			
		return 0;
	}

	public void updateLineasParte(List<LineaPlantillaDatosTecnicosParte> linesParte) {

		if(linesParte == null)
			return;

		// en esta empresa se guardan tambien las lineas sin resultado
		boolean isExtinsa = Company.isExtinsa();

		for(LineaPlantillaDatosTecnicosParte linePart : linesParte)
		{
			// Lines with a null result are skipped unless Company.isExtinsa(); each kept line is
			// saved with createOrUpdate through update.
			if (linePart.getResultado() != null || isExtinsa) {
				update(linePart);
			}
		}
	}

	public int delete(LineaPlantillaDatosTecnicosParte linePart) {
		int rows = 0;
		try {
			rows = daoParte.delete(linePart);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return rows;
	}

	/**
	 * Report lines are keyed by the idRel and tipoParte pair; the same idRel under another report
	 * type is a separate set.
	 */
	public List<LineaPlantillaDatosTecnicosParte> getLinesParteByIdRel(int idRel, String tipoParte) {
		try {
			
			QueryBuilder<LineaPlantillaDatosTecnicosParte, String> qb = daoParte.queryBuilder();
			Where<LineaPlantillaDatosTecnicosParte, String> where = qb.where();
			where.eq("idRel", idRel).and().eq("tipoParte", tipoParte);
			PreparedQuery<LineaPlantillaDatosTecnicosParte> query = qb.prepare();


			return daoParte.query(query);

		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		// Null on query failure.
		return null;
	}

	public List<VariableTecnicaAparato> getValores(String aparatoId) {
		try {
			
			QueryBuilder<VariableTecnicaAparato, String> qb = daoValores.queryBuilder();
			Where<VariableTecnicaAparato, String> where = qb.where();
			where.eq("AparatoId", aparatoId);
			PreparedQuery<VariableTecnicaAparato> query = qb.prepare();


			// Exact match on AparatoId; for PCI equipment the key is the composed code built in
			// the PCI fill.
			return daoValores.query(query);

		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;	
	}

	/**
	 * Deletes every report line for the idRel and tipoParte pair and returns the number deleted.
	 */
	public int deleteLineasParteByIdRel(int idRel, String tipoParte) {
		try {

			DeleteBuilder<LineaPlantillaDatosTecnicosParte, String> qb;
			qb = daoParte.deleteBuilder();

			Where<LineaPlantillaDatosTecnicosParte, String> where = qb.where();
			where.eq("idRel", idRel).and().eq("tipoParte", tipoParte);

			return daoParte.delete(qb.prepare());

		} catch (SQLException e) {
			Log.e(TAG, e);
		}

		return 0;
	}


	public List<VariableTecnicaAparato> getAllVariablesSendingPending() {
		try {
			QueryBuilder<VariableTecnicaAparato, String> qb = daoValores.queryBuilder();
			// Only rows with a modification date, such as those stamped by updateVariables, are
			// returned.
			qb.where().isNotNull("fechaModificacion");
			PreparedQuery<VariableTecnicaAparato> preparedQuery = qb.prepare();
			return daoValores.query(preparedQuery);

		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}		

	/**
	 * Removes every stored value for one apparatus code.
	 */
	public int deleteVariables(String aparatoId) {
		try {

			DeleteBuilder<VariableTecnicaAparato, String> qb;
			qb = daoValores.deleteBuilder();

			Where<VariableTecnicaAparato, String> where = qb.where();
			where.eq("AparatoId", aparatoId);
			return daoValores.delete(qb.prepare());

		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return 0;
	}

	/**
	 * The PCI fill sets numOT to the PCI id, and the completing fill sets it to the idRel as text.
	 */
	public List<LineaPlantillaDatosTecnicosParte> getLinesParteByNumOT(String numOT) {
		try {

			QueryBuilder<LineaPlantillaDatosTecnicosParte, String> qb = daoParte.queryBuilder();
			Where<LineaPlantillaDatosTecnicosParte, String> where = qb.where();
			where.eq("numOT", numOT);
			PreparedQuery<LineaPlantillaDatosTecnicosParte> query = qb.prepare();

			return daoParte.query(query);

		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return null;
	}

	// rellena las lineas del parte de un equipo PCI
	public List<LineaPlantillaDatosTecnicosParte> fill(String plantillaId, IEquipo aparatoPCI, String tipoParte) {

		// PCI report lines are stored with the equipment id as idRel.
		List<LineaPlantillaDatosTecnicos> lineasPlantilla = getLineas(plantillaId);		
		List<LineaPlantillaDatosTecnicosParte> linesParte = getLinesParteByIdRel(aparatoPCI.getId(), tipoParte);

		// la primera vez estara vacio -> rellenar
		if (linesParte.size() == 0) {

			List<VariableTecnicaAparato> valores = null;
			// si es vacio se considera inicial
			if(!StringUtils.isEmpty(aparatoPCI.getCodigo())) {
				// Value key for PCI equipment is "PCI." + PCI id + "." + code, so PCI id 7 and
				// code A1 give "PCI.7.A1"; an empty code skips the lookup and valores stays null.
				String codigoAparato = "PCI."+aparatoPCI.getPCIId()+"."+aparatoPCI.getCodigo();
				valores = getValores(codigoAparato);
			} 

			// True only when the lookup ran and found no rows; then every template line is added,
			// as on a first fill.
			boolean noExistenDatos = (valores != null && valores.size() == 0);

			for(LineaPlantillaDatosTecnicos lineaP : lineasPlantilla) {

				// When stored values exist, a non-G line with no stored value is dropped by the
				// check below, while G lines are always kept.
				boolean soloGenerales = (valores == null || StringUtils.isEquals(lineaP.getTipo(), "G"));
				VariableTecnicaAparato valor = null;
				if(!soloGenerales) {
					for(VariableTecnicaAparato v: valores)
						if(StringUtils.isEquals(v.getVariableId(), lineaP.getVariableId()))
						{
							valor = v;
							break;
						}	
				}

				// si la variable no está en el último relleno y ya existían datos anteriores
				if(!soloGenerales && valor == null && !noExistenDatos)
					continue; // no añadir la variable
				
				LineaPlantillaDatosTecnicosParte linePart = new LineaPlantillaDatosTecnicosParte(); //vacia
				// numOT holds the PCI id, which lets getLinesParteByNumOT collect every line of
				// one PCI.
				linePart.setNumOT(aparatoPCI.getPCIId());
				linePart.setIdRel(aparatoPCI.getId()); // equipo
				linePart.setTipoParte(tipoParte);

				linePart.setPlantillaId(plantillaId);
				linePart.setLineaId(lineaP.getId());
				linePart.setVariableId(lineaP.getVariableId());
				linePart.setTipo(lineaP.getTipo());
				linePart.setDescripcion(lineaP.getNombre());
				linePart.setTipoVariable(lineaP.getTipoVariable());
				linePart.setLongitud(lineaP.getLongitud());
				linePart.setValores(lineaP.getValores());
				linePart.setObligatorio(lineaP.isObligatorio());
				linePart.setVarRelId(lineaP.getVarRelId());

				linePart.setResultado(lineaP.getDefecto());

				if(valor != null && valor.getValor() != null) {
					linePart.setResultado(valor.getValor());
					linePart.setObservaciones(valor.getObservaciones());
				}

				linesParte.add(linePart);		
			}
		} 

		// Runs for both new and stored lines, linking each to its template line by lineaId.
		for(LineaPlantillaDatosTecnicosParte linePart : linesParte)
			for(LineaPlantillaDatosTecnicos lineaP : lineasPlantilla) {
				if(lineaP.getId() == linePart.getLineaId())
				{
					linePart.setLineaPlantilla(lineaP); // mergeLines
					break;	
				}
			}

		return linesParte; 
	}


	// completa las lineas del parte con las de la plantilla que aun no estan
	public List<LineaPlantillaDatosTecnicosParte> fill(String plantillaId, int idRel, String tipoParte) {

		// Completes the stored lines for idRel and tipoParte with template lines not yet present,
		// using template defaults only and no stored values.
		List<LineaPlantillaDatosTecnicos> lineasPlantilla = getLineas(plantillaId);		
		List<LineaPlantillaDatosTecnicosParte> linesParte = getLinesParteByIdRel(idRel, tipoParte);

		// A template line is skipped when any stored line already has its id as lineaId.
		for(LineaPlantillaDatosTecnicos lineaP : lineasPlantilla) {

			boolean add = true;

			for(LineaPlantillaDatosTecnicosParte lineaPart: linesParte) {
				if(lineaPart.getLineaId() == lineaP.getId()) {
					add = false;
					break;	
				}
			}
			if(!add)
				continue; // no añadir la variable

			{
				LineaPlantillaDatosTecnicosParte linePart = new LineaPlantillaDatosTecnicosParte(); //vacia
				// Here numOT is the idRel as text, unlike in the PCI fill.
				linePart.setNumOT(String.valueOf(idRel));
				linePart.setIdRel(idRel);
				linePart.setTipoParte(tipoParte);

				linePart.setPlantillaId(plantillaId);
				linePart.setLineaId(lineaP.getId());
				linePart.setVariableId(lineaP.getVariableId());
				linePart.setTipo(lineaP.getTipo());
				linePart.setDescripcion(lineaP.getNombre());
				linePart.setTipoVariable(lineaP.getTipoVariable());
				linePart.setLongitud(lineaP.getLongitud());
				linePart.setValores(lineaP.getValores());
				linePart.setObligatorio(lineaP.isObligatorio());
				linePart.setVarRelId(lineaP.getVarRelId());

				linePart.setResultado(lineaP.getDefecto());

				linesParte.add(linePart);
			}
		} 

		for(LineaPlantillaDatosTecnicosParte linePart : linesParte)
			for(LineaPlantillaDatosTecnicos lineaP : lineasPlantilla) {
				if(lineaP.getId() == linePart.getLineaId())
				{
					linePart.setLineaPlantilla(lineaP); // mergeLines
					break;	
				}
			}

		// The returned list holds the stored lines first, then the new unsaved ones.
		return linesParte; 
	}
}
