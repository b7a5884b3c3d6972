/*
 * Models one piece of equipment implementing IEquipo, stored as a table row through the ORMLite
 * @DatabaseField columns below. It is mostly a plain bean. getInfo is its one computed method and
 * builds a multi-line summary from the pump and motor fields. Photos sit in a list that ORMLite
 * does not persist, so any photos must be attached separately through setFotos after a row is
 * read.
 */
package com.dorderel.models.pci;

import com.dorderel.models.Foto;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class EquipoOTPCIGAGRUDIE implements IEquipo {

	/**
	 * With id=true ORMLite uses the value held here as the primary key instead of generating one,
	 * so a distinct Id must be set before the row is created.
	 */
	@DatabaseField(id=true)
	int Id;
	@DatabaseField
	String PCIId ;
	@DatabaseField
	String Codigo;
	@DatabaseField
	int EquipoOTPCIGrupoAbastecimientoId;
	@DatabaseField
	Date FechaAlta;
	@DatabaseField
	Date FechaBaja;
	@DatabaseField
	String Ubicacion;
	@DatabaseField
	String FabricanteBomba;
	@DatabaseField
	String ModeloBomba;
	@DatabaseField
	String NumSerieBomba;
	/**
	 * Primitive double, so a value that was never set reads as 0.0.
	 */
	@DatabaseField
	double CaudalNominal;
	@DatabaseField
	double PresionNominal;
	@DatabaseField
	String FabricanteMotor;
	@DatabaseField
	String ModeloMotor;
	@DatabaseField
	String NumSerieMotor;
	/**
	 * Kept as a String here, while EquipoOTPCIGAGRUELE stores its Potencia as a double, so code
	 * copying between the two classes must convert it.
	 */
	@DatabaseField
	String Potencia;
	@DatabaseField
	String TipoAspiracion;
	@DatabaseField
	String Observaciones;
	@DatabaseField
	String Accion;
	/**
	 * Primitive boolean, so it reads false until setIncidencia is called.
	 */
	@DatabaseField
	boolean Incidencia;
	@DatabaseField
	Date FechaRevision;
	@DatabaseField
	String estado;
	@GsonHelper.GSonExclude List<Foto> fotos;	
	/**
	 * Persisted column; IEquipo exposes both its getter and setter, so it can be assigned through
	 * the interface alone.
	 */
	@DatabaseField
	String UniqueId;
	
	@Override
	public int getId() {
		return Id;
	}
	/**
	 * Not part of IEquipo, so code that holds only the interface cannot change the key.
	 */
	public void setId(int id) {
		Id = id;
	}
	@Override
	public String getPCIId() {
		return PCIId;
	}
	public void setPCIId(String pCIId) {
		PCIId = pCIId;
	}
	@Override
	public String getCodigo() {
		return Codigo;
	}
	public void setCodigo(String codigo) {
		Codigo = codigo;
	}
	public int getEquipoOTPCIGrupoAbastecimientoId() {
		return EquipoOTPCIGrupoAbastecimientoId;
	}
	public void setEquipoOTPCIGrupoAbastecimientoId(int equipoOTPCIGrupoAbastecimientoId) {
		EquipoOTPCIGrupoAbastecimientoId = equipoOTPCIGrupoAbastecimientoId;
	}
	public Date getFechaAlta() {
		return FechaAlta;
	}
	public void setFechaAlta(Date fechaAlta) {
		FechaAlta = fechaAlta;
	}
	public Date getFechaBaja() {
		return FechaBaja;
	}
	public void setFechaBaja(Date fechaBaja) {
		FechaBaja = fechaBaja;
	}
	public String getUbicacion() {
		return Ubicacion;
	}
	public void setUbicacion(String ubicacion) {
		Ubicacion = ubicacion;
	}
	public String getFabricanteBomba() {
		return FabricanteBomba;
	}
	public void setFabricanteBomba(String fabricanteBomba) {
		FabricanteBomba = fabricanteBomba;
	}
	public String getModeloBomba() {
		return ModeloBomba;
	}
	public void setModeloBomba(String modeloBomba) {
		ModeloBomba = modeloBomba;
	}
	public String getNumSerieBomba() {
		return NumSerieBomba;
	}
	public void setNumSerieBomba(String numSerieBomba) {
		NumSerieBomba = numSerieBomba;
	}
	public double getCaudalNominal() {
		return CaudalNominal;
	}
	public void setCaudalNominal(double caudalNominal) {
		CaudalNominal = caudalNominal;
	}
	public double getPresionNominal() {
		return PresionNominal;
	}
	public void setPresionNominal(double presionNominal) {
		PresionNominal = presionNominal;
	}
	public String getFabricanteMotor() {
		return FabricanteMotor;
	}
	public void setFabricanteMotor(String fabricanteMotor) {
		FabricanteMotor = fabricanteMotor;
	}
	public String getModeloMotor() {
		return ModeloMotor;
	}
	public void setModeloMotor(String modeloMotor) {
		ModeloMotor = modeloMotor;
	}
	public String getNumSerieMotor() {
		return NumSerieMotor;
	}
	public void setNumSerieMotor(String numSerieMotor) {
		NumSerieMotor = numSerieMotor;
	}
	public String getPotencia() {
		return Potencia;
	}
	public void setPotencia(String potencia) {
		Potencia = potencia;
	}
	public String getTipoAspiracion() {
		return TipoAspiracion;
	}
	public void setTipoAspiracion(String tipoAspiracion) {
		TipoAspiracion = tipoAspiracion;
	}
	@Override
	public String getObservaciones() {
		return Observaciones;
	}
	public void setObservaciones(String observaciones) {
		Observaciones = observaciones;
	}
	@Override
	public String getAccion() {
		return Accion;
	}
	public void setAccion(String accion) {
		Accion = accion;
	}
	@Override
	public boolean isIncidencia() {
		return Incidencia;
	}
	/**
	 * Among the setters here, only setIncidencia, setFotos and setUniqueId are declared in
	 * IEquipo; every other field can be changed only through this concrete type.
	 */
	@Override
	public void setIncidencia(boolean incidencia) {
		Incidencia = incidencia;
	}
	@Override
	public Date getFechaRevision() {
		return FechaRevision;
	}
	public void setFechaRevision(Date fechaRevision) {
		FechaRevision = fechaRevision;
	}
	@Override
	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}

	/**
	 * Starts from null and passes the growing text through four addLine calls: pump maker, pump
	 * model, motor maker, then motor model. Each value goes through noNull first. Both model lines
	 * use the same label "Modelo: %s", so only their order tells the pump model from the motor
	 * model.
	 */
	@Override
	public String getInfo() {
		String info = StringUtils.addLine(null, "Fab. Bomba: %s", StringUtils.noNull(getFabricanteBomba())) ;
		info = StringUtils.addLine(info, "Modelo: %s", StringUtils.noNull(getModeloBomba()));
		
		info = StringUtils.addLine(info, "Fab. Motor: %s", StringUtils.noNull(getFabricanteMotor()));
		info = StringUtils.addLine(info, "Modelo: %s", StringUtils.noNull(getModeloMotor()));
		
		return info;
	}
	@Override
	public List<Foto> getFotos() {
		return fotos;
	}
	@Override
	public void setFotos(List<Foto> fotos) {
		this.fotos = fotos;
	}
	
	@Override
	public String getUniqueId() {
		return UniqueId;
	}
	@Override
	public void setUniqueId(String uniqueId) {
		UniqueId = uniqueId;
	}	
}
