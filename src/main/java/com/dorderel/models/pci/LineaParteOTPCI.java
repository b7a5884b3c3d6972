/*
 * Models one work-report line of an OTPCI order, mapped by ORMLite with a required foreign link to
 * its parent OTPCI and an optional link to a FirmaExterna. Dates, operator codes, signature and
 * clocking data are plain persisted columns. The photo, material, operator-work and variable lists
 * are not persisted and must be filled by the caller. addMaterial uses the materiales list, either
 * merging a picked article into an existing Material or appending a new one.
 */
package com.dorderel.models.pci;

import com.dorderel.models.Articulo;
import com.dorderel.models.FirmaExterna;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.models.Material;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class LineaParteOTPCI {

	/**
	 * generatedId lets the database assign the key on create, so id stays 0 until the row is
	 * saved.
	 */
	@DatabaseField(generatedId = true)
	int id;
	/**
	 * Stored as the parent's id column with a NOT NULL constraint, so a line cannot be created
	 * before setOTPCI is given an order. On query, ORMLite fills in only the parent's id unless
	 * the parent is refreshed.
	 */
	@DatabaseField(canBeNull = false, foreign = true)
	private OTPCI OTPCI;
	/**
	 * numOT and idOT are separate columns alongside the foreign OTPCI and are not derived from it,
	 * so callers must keep them consistent.
	 */
	@DatabaseField 	
	String numOT;
	@DatabaseField
	int idOT;
	@DatabaseField
	Date fechaInicio;
	@DatabaseField
	Date fechaFin;
	@DatabaseField
	String codigoOperario;
	/**
	 * The second operator has its own signature date in fechaFirmaOperario2.
	 */
	@DatabaseField
	String codigoOperario2;
	@DatabaseField
	String observaciones;
	@DatabaseField
	String recordatorio;
	@DatabaseField
	String firmante;
	@DatabaseField
	String pisoFirmante;
	@DatabaseField
	int incidenciaFirma;
	@DatabaseField
	boolean finalizado;
	@DatabaseField
	Date fechaFirmaCliente;
	@DatabaseField
	Date fechaFirmaOperario;
	@DatabaseField
	Date fechaFirmaOperario2;
	@DatabaseField
	Date fechaTraspaso;
	@DatabaseField
	String resolucion;
	@DatabaseField
	String numPartePDA;
	@DatabaseField
	Date marcaje;
	@DatabaseField
	String tipoMarcaje;
	/**
	 * marcaje2 and tipoMarcaje2 repeat the marcaje and tipoMarcaje pair for a second clocking.
	 */
	@DatabaseField
	Date marcaje2;
	@DatabaseField
	String tipoMarcaje2;
	@DatabaseField
	Date fechaDesplazamiento;
	@DatabaseField
	String emailPDA;
	@DatabaseField
	boolean imprimirFotos;
	@DatabaseField
	String trabajos;
	@DatabaseField
	String codigoConcepto;
	@DatabaseField
	String descripcionConcepto;

	/**
	 * Optional foreign reference: the column may be null, and as with OTPCI only the id is loaded
	 * on query.
	 */
	@DatabaseField(canBeNull = true, foreign = true)
	private FirmaExterna firmaExterna;
	@GsonHelper.GSonExclude  List<Foto> fotos;
	List<Material> materiales;
	List<TrabajoOperario> trabajosOperario;
	List<LineaPlantillaDatosTecnicosParte> variables;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public Date getFechaInicio() {
		return fechaInicio;
	}
	
	public void setFechaInicio(Date fechaInicio) {
		this.fechaInicio = fechaInicio;
	}
	
	public Date getFechaFin() {
		return fechaFin;
	}
	
	public void setFechaFin(Date fechaFin) {
		this.fechaFin = fechaFin;
	}
	
	public String getCodigoOperario() {
		return codigoOperario;
	}
	
	public void setCodigoOperario(String codigoOperario) {
		this.codigoOperario = codigoOperario;
	}
	
	public String getCodigoOperario2() {
		return codigoOperario2;
	}

	public void setCodigoOperario2(String codigoOperario2) {
		this.codigoOperario2 = codigoOperario2;
	}

	public String getObservaciones() {
		return observaciones;
	}
	
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
	
	public String getRecordatorio() {
		return recordatorio;
	}
	
	public void setRecordatorio(String recordatorio) {
		this.recordatorio = recordatorio;
	}
	
	public String getFirmante() {
		return firmante;
	}
	
	public void setFirmante(String firmante) {
		this.firmante = firmante;
	}
	
	public String getPisoFirmante() {
		return pisoFirmante;
	}
	
	public void setPisoFirmante(String pisoFirmante) {
		this.pisoFirmante = pisoFirmante;
	}
	
	public int getIncidenciaFirma() {
		return incidenciaFirma;
	}
	
	public void setIncidenciaFirma(int incidenciaFirma) {
		this.incidenciaFirma = incidenciaFirma;
	}
	
	public boolean isFinalizado() {
		return finalizado;
	}
	
	public void setFinalizado(boolean finalizado) {
		this.finalizado = finalizado;
	}
	
	public Date getFechaFirmaCliente() {
		return fechaFirmaCliente;
	}
	
	public void setFechaFirmaCliente(Date fechaFirmaCliente) {
		this.fechaFirmaCliente = fechaFirmaCliente;
	}
	
	public Date getFechaFirmaOperario() {
		return fechaFirmaOperario;
	}
	
	public void setFechaFirmaOperario(Date fechaFirmaOperario) {
		this.fechaFirmaOperario = fechaFirmaOperario;
	}

	public Date getFechaFirmaOperario2() {
		return fechaFirmaOperario2;
	}

	public void setFechaFirmaOperario2(Date fechaFirmaOperario2) {
		this.fechaFirmaOperario2 = fechaFirmaOperario2;
	}

	public Date getFechaTraspaso() {
		return fechaTraspaso;
	}
	
	public void setFechaTraspaso(Date fechaTraspaso) {
		this.fechaTraspaso = fechaTraspaso;
	}

	public String getResolucion() {
		return resolucion;
	}

	public void setResolucion(String resolucion) {
		this.resolucion = resolucion;
	}

	public String getNumPartePDA() {
		return numPartePDA;
	}

	public void setNumPartePDA(String numPartePDA) {
		this.numPartePDA = numPartePDA;
	}

	public Date getMarcaje() {
		return marcaje;
	}

	public void setMarcaje(Date marcaje) {
		this.marcaje = marcaje;
	}

	public String getTipoMarcaje() {
		return tipoMarcaje;
	}

	public void setTipoMarcaje(String tipoMarcaje) {
		this.tipoMarcaje = tipoMarcaje;
	}

	public Date getFechaDesplazamiento() {
		return fechaDesplazamiento;
	}

	public void setFechaDesplazamiento(Date fechaDesplazamiento) {
		this.fechaDesplazamiento = fechaDesplazamiento;
	}

	public String getEmailPDA() {
		return emailPDA;
	}

	public void setEmailPDA(String emailPDA) {
		this.emailPDA = emailPDA;
	}

	public boolean isImprimirFotos() {
		return imprimirFotos;
	}

	public void setImprimirFotos(boolean imprimirFotos) {
		this.imprimirFotos = imprimirFotos;
	}

	public String getTrabajos() {
		return trabajos;
	}

	public void setTrabajos(String trabajos) {
		this.trabajos = trabajos;
	}

	public int getIdOT() {
		return idOT;
	}

	public void setIdOT(int idOT) {
		this.idOT = idOT;
	}

	public Date getMarcaje2() {
		return marcaje2;
	}

	public void setMarcaje2(Date marcaje2) {
		this.marcaje2 = marcaje2;
	}

	public String getTipoMarcaje2() {
		return tipoMarcaje2;
	}

	public void setTipoMarcaje2(String tipoMarcaje2) {
		this.tipoMarcaje2 = tipoMarcaje2;
	}

	public String getCodigoConcepto() {
		return codigoConcepto;
	}

	public void setCodigoConcepto(String codigoConcepto) {
		this.codigoConcepto = codigoConcepto;
	}

	public String getDescripcionConcepto() {
		return descripcionConcepto;
	}

	public void setDescripcionConcepto(String descripcionConcepto) {
		this.descripcionConcepto = descripcionConcepto;
	}

	public OTPCI getOTPCI() {
		return OTPCI;
	}

	/**
	 * The field shares its name with its type; in this assignment the name resolves to the field.
	 */
	public void setOTPCI(OTPCI oTPCI) {
		OTPCI = oTPCI;
	}

	public List<Material> getMateriales() {
		return materiales;
	}

	public void setMateriales(List<Material> materiales) {
		this.materiales = materiales;
	}

	public FirmaExterna getFirmaExterna() {
		return firmaExterna;
	}

	public void setFirmaExterna(FirmaExterna firmaExterna) {
		this.firmaExterna = firmaExterna;
	}

	public List<Foto> getFotos() {
		return fotos;
	}

	public void setFotos(List<Foto> fotos) {
		this.fotos = fotos;
	}

	public List<TrabajoOperario> getTrabajosOperario() {
		return trabajosOperario;
	}

	public void setTrabajosOperario(List<TrabajoOperario> trabajosOperario) {
		this.trabajosOperario = trabajosOperario;
	}

	/**
	 * Adds one unit of an article to materiales, in this order: it returns at once on a null
	 * article; it looks for the first entry that matches the article, the vandalismo flag and the
	 * almacen; it appends a new Material when none matches; then it raises the chosen entry's
	 * quantity by 1. Calling it twice with article code "A1", almacen "01" and vandalismo false
	 * leaves one entry whose quantity has grown by 2.
	 */
	public void addMaterial(Articulo art, String alm, boolean stock,
			boolean vandalismo, boolean noFacturable, boolean extra, boolean extra2) {
		
		if (art==null)
			return;
		
		// An article without a code counts as new and is matched by description instead, so two
		// uncoded articles with the same description merge into one entry.
		boolean isNueva = art.getCodigo()==null;
		
		Material mat = null;
		// A material of the same article is reused only if it agrees in vandalismo and almacen.
		// Throws if materiales is null.
		for (Material m : materiales){
			if ( (!isNueva && StringUtils.isEquals(m.getCodigoArticulo(), art.getCodigo())) || (isNueva && StringUtils.isEquals(m.getDescripcionArticulo(), art.getDescripcion())) ){
				// A match on article alone is not enough. For example, the same code under two
				// different almacen values gives two separate entries.
				if (m.isVandalismo() == vandalismo && StringUtils.isEquals(m.getCodigoAlmacen(), alm)) {
					mat = m;
					break;
				}
			}
		}
		// The stock and noFacturable arguments take effect only here. An entry that is reused
		// keeps the flags it was created with.
		if (mat==null){
			mat = new Material();
			mat.setCodigoArticulo(art.getCodigo());
			mat.setDescripcionArticulo(art.getDescripcion());
			mat.setPrecio(art.getPrecio());
			mat.setCodigoAlmacen(alm);
			mat.setEnStock(stock);
			mat.setVandalismo(vandalismo);

			mat.setFacturable(!noFacturable);
			
			// Passes this line to the new material, linking it back to the report line that owns
			// it.
			mat.setOtpci(this);
			
			materiales.add(mat);
		}

		// Runs for both reused and new entries, so each call adds exactly one unit.
		mat.setQty(mat.getQty()+1d);
	}

	public String getNumOT() {
		return numOT;
	}

	public void setNumOT(String numOT) {
		this.numOT = numOT;
	}

	public List<LineaPlantillaDatosTecnicosParte> getVariables() {
		return variables;
	}

	public void setVariables(List<LineaPlantillaDatosTecnicosParte> variables) {
		this.variables = variables;
	}
}
