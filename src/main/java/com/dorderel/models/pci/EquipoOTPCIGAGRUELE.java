/*
 * Models one equipment record implementing IEquipo, with the same ORMLite-mapped columns as
 * EquipoOTPCIGAGRUDIE except that Potencia is a double. Callers read and write it through plain
 * accessors. getInfo is the one computed method and builds a labelled summary of code, location,
 * pump and motor. Photos are held in a list that ORMLite does not persist, so they must be
 * attached separately through setFotos.
 */
package com.dorderel.models.pci;

import com.dorderel.models.Foto;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class EquipoOTPCIGAGRUELE implements IEquipo {

	/**
	 * With id=true the key comes from the value set here rather than from the database, so setId
	 * must assign a distinct value before the row is created.
	 */
	@DatabaseField(id=true)
	int Id;
	@DatabaseField
	String PCIId ;
	@DatabaseField
	String Codigo;
	/**
	 * Stored as a bare int, not an ORMLite foreign object, so querying this row does not load the
	 * related group.
	 */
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
	 * CaudalNominal and PresionNominal are primitives and read 0.0 when never set.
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
	 * A double here, unlike the String Potencia of EquipoOTPCIGAGRUDIE, so values cannot be copied
	 * between the two types without converting them.
	 */
	@DatabaseField
	double Potencia;
	@DatabaseField
	String TipoAspiracion;
	@DatabaseField
	String Observaciones;
	@DatabaseField
	String Accion;
	/**
	 * Defaults to false and is the one flag that IEquipo lets callers set.
	 */
	@DatabaseField
	boolean Incidencia;
	@DatabaseField
	Date FechaRevision;
	@DatabaseField
	String estado;
	@GsonHelper.GSonExclude List<Foto> fotos;	
	@DatabaseField
	String UniqueId;
	
	@Override
	public int getId() {
		return Id;
	}
	/**
	 * setId is not declared in IEquipo, so only code holding this concrete class can change the
	 * key.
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
	public double getPotencia() {
		return Potencia;
	}
	public void setPotencia(double potencia) {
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
	 * setIncidencia, setFotos and setUniqueId are the only setters reachable through IEquipo.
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
	 * Builds six labelled lines by passing the accumulated text, starting from null, through
	 * successive addLine calls: code, location, pump maker and model, then motor maker and model.
	 * The code value is passed as is, while the other five values go through noNull. The pump and
	 * motor lines carry distinct "Bomba" and "Motor" labels.
	 */
	@Override
	public String getInfo() {
		String info = StringUtils.addLine(null, "C\u00f3digo: %s", getCodigo()) ;
		info = StringUtils.addLine(info, "Ubicaci\u00f3n: %s", StringUtils.noNull(getUbicacion()));
		
		info = StringUtils.addLine(info, "Fabr. Bomba: %s", StringUtils.noNull(getFabricanteBomba()));
		info = StringUtils.addLine(info, "Modelo Bomba: %s", StringUtils.noNull(getModeloBomba()));
		
		info = StringUtils.addLine(info, "Fabr. Motor: %s", StringUtils.noNull(getFabricanteMotor()));
		info = StringUtils.addLine(info, "Modelo Motor: %s", StringUtils.noNull(getModeloMotor()));
		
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
