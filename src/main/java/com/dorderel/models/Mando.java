/*
 * ORMLite-mapped record that ties contact, item models, quantities, payment and delivery data to
 * one Aparato, whose code, name, address and town are copied in as plain columns rather than
 * linked by a foreign key. The static create method seeds a new instance from an Aparato and
 * stamps fecha, and everything else is filled through setters before a DAO persists the object.
 * Apart from create and getInfoAparato, each method only reads or writes one field.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Mando {

	/**
	 * The database assigns this key on insert; a fresh Mando keeps 0 until a DAO creates it, and
	 * ORMLite then writes the generated value back here.
	 */
	@DatabaseField(generatedId = true)
	int id;

	@DatabaseField
	String codigoOperario;
	@DatabaseField
	String codigoAparato;
	@DatabaseField
	Date fecha;
	@DatabaseField
	Date fechaTraspaso;
	@DatabaseField
	Date fechaEntrega;
	@DatabaseField
	Date fechaPreparacion;
	@DatabaseField
	boolean entregado;
	@DatabaseField
	String nombreAparato;
	@DatabaseField
	String domicilioAparato;
	@DatabaseField
	String poblacionAparato;
	@DatabaseField
	String piso;
	@DatabaseField
	String cargo;
	@DatabaseField
	String nombre;
	@DatabaseField
	String observaciones;
	//Observaciones del preparador
	@DatabaseField
	String observacionesPreparacion;
	@DatabaseField
	String formaPago;
	/**
	 * Numeric columns such as importe and the quantities default to 0.0 when never set, which
	 * cannot be told apart from an explicit zero.
	 */
	@DatabaseField
	double importe;
	@DatabaseField
	double unidades;
	@DatabaseField
	String modelo;
	@DatabaseField
	String modelo2;
	@DatabaseField
	String modeloLlaves;
	@DatabaseField
	String modeloTarjeta;
	@DatabaseField
	double unidades2;
	@DatabaseField
	double cantidadLlaves;
	@DatabaseField
	double cantidadTarjetas;
	@DatabaseField
	String telefono;
	/**
	 * Indexed, so lookups that filter on numMando can use the index instead of scanning the table.
	 */
	@DatabaseField(index = true)
	String numMando;
	/**
	 * Separate from the generated id; stays 0 unless a caller sets it.
	 */
	@DatabaseField
	int idDorderel;

	@DatabaseField
	Date fechaFirmaCliente;
	@DatabaseField
	Date fechaFirmaOperario;

	/**
	 * firmante and pisoFirmante are stored apart from nombre and piso, so the signer may differ
	 * from the contact recorded above.
	 */
	@DatabaseField
	String firmante;
	@DatabaseField
	String pisoFirmante;

	/**
	 * ORMLite needs this no-argument constructor to build instances when reading rows; removing it
	 * breaks queries.
	 */
	public Mando() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Copies code, name, address and town from the given Aparato and sets fecha to now; id stays 0
	 * and all other fields keep their defaults. A null aparato throws NullPointerException.
	 */
	public static Mando create(Aparato aparato) {
		Mando mando = new Mando();
		mando.setFecha(new Date());
		mando.setCodigoAparato(aparato.getCodigoAparato());
		mando.setNombreAparato(aparato.getNombreAparato());
		mando.setDomicilioAparato(aparato.getDomicilioAparato());
		mando.setPoblacionAparato(aparato.getPoblacionAparato());

		return mando;
	}

	public String getCodigoOperario() {
		return codigoOperario;
	}

	public void setCodigoOperario(String codigoOperario) {
		this.codigoOperario = codigoOperario;
	}

	public String getCodigoAparato() {
		return codigoAparato;
	}

	public void setCodigoAparato(String codigoAparato) {
		this.codigoAparato = codigoAparato;
	}

	public String getNombreAparato() {
		return nombreAparato;
	}

	public void setNombreAparato(String nombreAparato) {
		this.nombreAparato = nombreAparato;
	}

	public String getDomicilioAparato() {
		return domicilioAparato;
	}

	public void setDomicilioAparato(String domicilioAparato) {
		this.domicilioAparato = domicilioAparato;
	}

	public String getPoblacionAparato() {
		return poblacionAparato;
	}

	public void setPoblacionAparato(String poblacionAparato) {
		this.poblacionAparato = poblacionAparato;
	}

	public String getPiso() {
		return piso;
	}

	public void setPiso(String piso) {
		this.piso = piso;
	}

	public String getCargo() {
		return cargo;
	}

	public void setCargo(String cargo) {
		this.cargo = cargo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public double getUnidades() {
		return unidades;
	}

	public void setUnidades(double unidades) {
		this.unidades = unidades;
	}

	public Date getFechaTraspaso() {
		return fechaTraspaso;
	}

	public void setFechaTraspaso(Date fechaTraspaso) {
		this.fechaTraspaso = fechaTraspaso;
	}

	public int getIdDorderel() {
		return idDorderel;
	}

	public void setIdDorderel(int idDorderel) {
		this.idDorderel = idDorderel;
	}

	public String getNumMando() {
		return numMando;
	}

	public void setNumMando(String numMando) {
		this.numMando = numMando;
	}

	public Date getFechaEntrega() {
		return fechaEntrega;
	}

	public void setFechaEntrega(Date fechaEntrega) {
		this.fechaEntrega = fechaEntrega;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	/**
	 * Joins name, address and town with newline separators, turning null parts into empty strings
	 * so there are always three lines: with name "A", null address and town "P" the result is
	 * "A\n\nP".
	 */
	public String getInfoAparato() {
		String nombre = getNombreAparato();
		String domicilio = getDomicilioAparato();
		String poblacion = getPoblacionAparato();

		StringBuilder infoAparato = new StringBuilder(nombre != null ? nombre
				: "").append("\n");
		infoAparato.append(domicilio != null ? domicilio : "").append("\n");
		infoAparato.append(poblacion != null ? poblacion : "");

		return infoAparato.toString();
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public Date getFechaPreparacion() {
		return fechaPreparacion;
	}

	public void setFechaPreparacion(Date fechaPreparacion) {
		this.fechaPreparacion = fechaPreparacion;
	}

	public double getImporte() {
		return importe;
	}

	public void setImporte(double importe) {
		this.importe = importe;
	}

	public String getFormaPago() {
		return formaPago;
	}

	public void setFormaPago(String formaPago) {
		this.formaPago = formaPago;
	}

	public boolean isEntregado() {
		return entregado;
	}

	public void setEntregado(boolean entregado) {
		this.entregado = entregado;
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

	public String getObservacionesPreparacion() {
		return observacionesPreparacion;
	}

	public void setObservacionesPreparacion(String observacionesPreparacion) {
		this.observacionesPreparacion = observacionesPreparacion;
	}

	public String getModelo2() {
		return modelo2;
	}

	public void setModelo2(String modelo2) {
		this.modelo2 = modelo2;
	}

	public String getModeloLlaves() {
		return modeloLlaves;
	}

	public void setModeloLlaves(String modeloLlaves) {
		this.modeloLlaves = modeloLlaves;
	}

	public String getModeloTarjeta() {
		return modeloTarjeta;
	}

	public void setModeloTarjeta(String modeloTarjeta) {
		this.modeloTarjeta = modeloTarjeta;
	}

	public double getUnidades2() {
		return unidades2;
	}

	public void setUnidades2(double unidades2) {
		this.unidades2 = unidades2;
	}

	public double getCantidadLlaves() {
		return cantidadLlaves;
	}

	public void setCantidadLlaves(double cantidadLlaves) {
		this.cantidadLlaves = cantidadLlaves;
	}

	public double getCantidadTarjetas() {
		return cantidadTarjetas;
	}

	public void setCantidadTarjetas(double cantidadTarjetas) {
		this.cantidadTarjetas = cantidadTarjetas;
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

}
