/*
 * Holds one group record that ORMLite stores as a table row, with one column per field marked
 * @DatabaseField. Alongside those columns it carries lists of Engrase, LineaEngrase, Recordatorio,
 * Extintor, Gasto and questionnaire lines, plus a Factura, none of which has a column here, so the
 * caller must load and attach them. The setters assign without validating, and setFechaInicio is
 * the one with a side effect: under Company.isNexoted() it also writes fechaDesplazamiento. The
 * order in which those two setters are called therefore decides which date survives.
 */
package com.dorderel.models;

import com.dorderel.app.Company;
import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class GrupoEngrase {
	
	/**
	 * ORMLite assigns this id when the row is inserted. Before that it holds the int default 0
	 * unless setId was called.
	 */
	@DatabaseField(generatedId = true)
	int id;
	
	/**
	 * Persisted fields without the private modifier are package-private, so other classes in
	 * com.dorderel.models can write them directly. A direct write to fechaInicio skips the
	 * fechaDesplazamiento copy done by setFechaInicio.
	 */
	@DatabaseField
	boolean check1;
	/**
	 * kmsParte and kmsOrigen are stored as String, so any arithmetic on them needs parsing by the
	 * reader, and nothing in this class checks their format.
	 */
	@DatabaseField
	String kmsParte;
	@DatabaseField
	String dni;
	@DatabaseField
	String kmsOrigen;
	@DatabaseField
	Date fechaInicio;
	@DatabaseField
	Date fechaFin;
	/**
	 * fechaFinEdit is its own column, separate from fechaFin, and neither setter touches the
	 * other, so updating one leaves the other unchanged.
	 */
	@DatabaseField
	Date fechaFinEdit;
	/**
	 * Besides its own setter, this field is also written by setFechaInicio whenever
	 * Company.isNexoted() returns true.
	 */
	@DatabaseField
	Date fechaDesplazamiento;
	@DatabaseField
	Date fechaEntrada;
	@DatabaseField
	Date fechaSalida;	
	@DatabaseField
	Date fechaTraspaso;
	@DatabaseField
	String numPartePDAGrupo;
	@DatabaseField
	String codigoConcepto;
	@DatabaseField
	String descripcionConcepto;
	@DatabaseField
	boolean anterior;	
	
	@GsonHelper.GSonExclude
	List<Engrase> engrases;
	List<LineaEngrase> lineas;
	
	@DatabaseField
	String codigoOperario;
	@DatabaseField
	String codigoOperario2;
	@DatabaseField
	String firmante;
	/**
	 * A plain int that accepts any value; isAusente is the only code here that interprets it.
	 */
	@DatabaseField
	int incidenciaFirma;
	@DatabaseField
	String pisoFirmante;
	
	/**
	 * Starts false on a new or freshly loaded-then-unset object and is changed only by
	 * setFinalizado or a direct package write.
	 */
	@DatabaseField
	boolean finalizado;
	
	@DatabaseField
	Date fechaFirmaCliente;
	@DatabaseField
	Date fechaFirmaOperario;
	@DatabaseField
	Date fechaFirmaOperario2;
	@DatabaseField
	boolean imprimirFotos;
	@DatabaseField
	String emailPDA;	
	
	/**
	 * recordatorios, extintores, gastos and factura are not ORMLite columns of this row, so they
	 * start null and come back null after a reload until set again.
	 */
	List<Recordatorio> recordatorios;
	List<Extintor> extintores;
	@GsonHelper.GSonExclude
	List<Gasto> gastos;
	
	Factura factura;
	/**
	 * Declared private, unlike most fields, so other Java classes reach it only through
	 * getCotizacion and setCotizacion.
	 */
	@DatabaseField
	private String cotizacion;
	
	/**
	 * The id is persisted as a String column, but the cuestionario list beside it is not, so after
	 * a reload the id is present while the list is null.
	 */
	@DatabaseField
	String cuestionarioId;
	List<LineaCuestionarioParte> cuestionario;
	
	@DatabaseField
	String observacionesCalidad;
	@DatabaseField
	int valSer1;
	@DatabaseField
	String observacionesFacturacion;
	@DatabaseField
	boolean cesion;
	@DatabaseField
	boolean enviarPorEmail;
	
	@DatabaseField
	String formaCobro;
	
	/**
	 * The three hour totals are doubles defaulting to 0.0; nothing here rounds them, sums them or
	 * keeps them non-negative.
	 */
	@DatabaseField
	double horasFuncionamiento;
	
	@DatabaseField
	double horasFacturableDesplazamiento;
	
	@DatabaseField
	double horasFacturableTrabajo;
	
	/**
	 * noRealizable and obsNoRealizable are independent columns: setting the flag neither requires
	 * nor clears the text.
	 */
	@DatabaseField
	boolean noRealizable;
	@DatabaseField
	String obsNoRealizable;
	
	@DatabaseField
	boolean recursoPreventivo;
	/**
	 * These three flags are private and independent; in particular segundoOperario is not tied to
	 * codigoOperario2 anywhere in this class.
	 */
	@DatabaseField
	private boolean segundoOperario;
	@DatabaseField
	private boolean mediaDieta;
	@DatabaseField
	private boolean usaPlataforma;
			
	/**
	 * ORMLite creates instances through a no-argument constructor when it reads rows and then
	 * fills the annotated fields, so this constructor has to remain and take no arguments.
	 */
	public GrupoEngrase() {
		
	}
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Date getFechaInicio() {
		return fechaInicio;
	}
	/**
	 * When Company.isNexoted() is true, fechaDesplazamiento receives the same Date reference
	 * rather than a copy, so mutating that Date later changes both fields, and passing null clears
	 * both. Calling setFechaDesplazamiento afterwards keeps its own value, but a later
	 * setFechaInicio overwrites it again. When the flag is false, fechaDesplazamiento is left
	 * untouched.
	 */
	public void setFechaInicio(Date fechaInicio) {
		this.fechaInicio = fechaInicio;
		if(Company.isNexoted()){
			this.fechaDesplazamiento = fechaInicio;
		}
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
	
	/**
	 * Example: incidenciaFirma 1 gives true, while the default 0, or 2, gives false.
	 */
	public boolean isAusente(){
		return incidenciaFirma == 1;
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
	
	/**
	 * Returns the stored list reference itself, so changes the caller makes to it appear in this
	 * object. It returns null until setEngrases is called.
	 */
	public List<Engrase> getEngrases() {
		return engrases;
	}

	public void setEngrases(List<Engrase> engrases) {
		this.engrases = engrases;
	}

	/**
	 * Returns null until setLineas is called, because the field has no initializer and no column,
	 * so callers must check before iterating.
	 */
	public List<LineaEngrase> getLineas() {
		return lineas;
	}

	public void setLineas(List<LineaEngrase> lineas) {
		this.lineas = lineas;
	}
	
	public Date getFechaFinEdit() {
		return fechaFinEdit;
	}

	public void setFechaFinEdit(Date fechaFinEdit) {
		this.fechaFinEdit = fechaFinEdit;
	}
	
	public Date getFechaEntrada() {
		return fechaEntrada;
	}

	public void setFechaEntrada(Date fechaEntrada) {
		this.fechaEntrada = fechaEntrada;
	}

	public Date getFechaSalida() {
		return fechaSalida;
	}

	public void setFechaSalida(Date fechaSalida) {
		this.fechaSalida = fechaSalida;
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
	

	public List<Recordatorio> getRecordatorios() {
		return recordatorios;
	}

	public void setRecordatorios(List<Recordatorio> recordatorios) {
		this.recordatorios = recordatorios;
	}
	
	/**
	 * factura has no column, so this returns null after a load until setFactura is called.
	 */
	public Factura getFactura() {
		return factura;
	}

	public void setFactura(Factura factura) {
		this.factura = factura;
	}
	
	public boolean isCheck1() {
		return check1;
	}

	public void setCheck1(boolean check1) {
		this.check1 = check1;
	}

	public String getNumPartePDAGrupo() {
		return numPartePDAGrupo;
	}

	public void setNumPartePDAGrupo(String numPartePDAGrupo) {
		this.numPartePDAGrupo = numPartePDAGrupo;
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
	
	public List<Extintor> getExtintores() {
		return extintores;
	}

	public void setExtintores(List<Extintor> extintores) {
		this.extintores = extintores;
	}

	public boolean isAnterior() {
		return anterior;
	}

	public void setAnterior(boolean anterior) {
		this.anterior = anterior;
	}
	

	public String getKmsParte() {
		return kmsParte;
	}

	public void setKmsParte(String kmsParte) {
		this.kmsParte = kmsParte;
	}

	public String getDni() {
		return dni;
	}

	public void setDni(String dni) {
		this.dni = dni;
	}
	
	public String getKmsOrigen() {
		return kmsOrigen;
	}

	public void setKmsOrigen(String kmsOrigen) {
		this.kmsOrigen = kmsOrigen;
	}
	
	/**
	 * Like engrases, gastos carries GsonHelper.GSonExclude and has no column, so it is null until
	 * set.
	 */
	public List<Gasto> getGastos() {
		return gastos;
	}
	public void setGastos(List<Gasto> gastos) {
		this.gastos = gastos;
	}
	
	public String getCuestionarioId() {
		return cuestionarioId;
	}
	public void setCuestionarioId(String cuestionarioId) {
		this.cuestionarioId = cuestionarioId;
	}
	/**
	 * Returns the attached list or null; it is never rebuilt from cuestionarioId in this class.
	 */
	public List<LineaCuestionarioParte> getCuestionario() {
		return cuestionario;
	}
	public void setCuestionario(List<LineaCuestionarioParte> cuestionario) {
		this.cuestionario = cuestionario;
	}


	public String getObservacionesCalidad() {
		return observacionesCalidad;
	}


	public void setObservacionesCalidad(String observacionesCalidad) {
		this.observacionesCalidad = observacionesCalidad;
	}


	public int getValSer1() {
		return valSer1;
	}


	public void setValSer1(int valSer1) {
		this.valSer1 = valSer1;
	}


	public String getObservacionesFacturacion() {
		return observacionesFacturacion;
	}


	public void setObservacionesFacturacion(String observacionesFacturacion) {
		this.observacionesFacturacion = observacionesFacturacion;
	}


	public boolean isCesion() {
		return cesion;
	}


	public void setCesion(boolean cesion) {
		this.cesion = cesion;
	}


	public boolean isEnviarPorEmail() {
		return enviarPorEmail;
	}


	public void setEnviarPorEmail(boolean enviarPorEmail) {
		this.enviarPorEmail = enviarPorEmail;
	}


	/**
	 * Stored as free text; no set of allowed values is checked here.
	 */
	public String getFormaCobro() {
		return formaCobro;
	}


	public void setFormaCobro(String formaCobro) {
		this.formaCobro = formaCobro;
	}


	public double getHorasFuncionamiento() {
		return horasFuncionamiento;
	}


	public void setHorasFuncionamiento(double horasFuncionamiento) {
		this.horasFuncionamiento = horasFuncionamiento;
	}


	public double getHorasFacturableDesplazamiento() {
		return horasFacturableDesplazamiento;
	}


	public void setHorasFacturableDesplazamiento(double horasFacturableDesplazamiento) {
		this.horasFacturableDesplazamiento = horasFacturableDesplazamiento;
	}


	public double getHorasFacturableTrabajo() {
		return horasFacturableTrabajo;
	}


	public void setHorasFacturableTrabajo(double horasFacturableTrabajo) {
		this.horasFacturableTrabajo = horasFacturableTrabajo;
	}


	public String getCotizacion() {
		return cotizacion;
	}


	public void setCotizacion(String cotizacion) {
		this.cotizacion = cotizacion;
	}


	public boolean isNoRealizable() {
		return noRealizable;
	}


	public void setNoRealizable(boolean noRealizable) {
		this.noRealizable = noRealizable;
	}


	public String getObsNoRealizable() {
		return obsNoRealizable;
	}


	public void setObsNoRealizable(String obsNoRealizable) {
		this.obsNoRealizable = obsNoRealizable;
	}


	public boolean isRecursoPreventivo() {
		return recursoPreventivo;
	}


	public void setRecursoPreventivo(boolean recursoPreventivo) {
		this.recursoPreventivo = recursoPreventivo;
	}


	public boolean isSegundoOperario() {
		return segundoOperario;
	}


	public void setSegundoOperario(boolean segundoOperario) {
		this.segundoOperario = segundoOperario;
	}


	public boolean isMediaDieta() {
		return mediaDieta;
	}


	public void setMediaDieta(boolean mediaDieta) {
		this.mediaDieta = mediaDieta;
	}


	public boolean isUsaPlataforma() {
		return usaPlataforma;
	}


	/**
	 * Assigns only this flag and does not affect recursoPreventivo, segundoOperario or mediaDieta.
	 */
	public void setUsaPlataforma(boolean usaPlataforma) {
		this.usaPlataforma = usaPlataforma;
	}
	
	
}
