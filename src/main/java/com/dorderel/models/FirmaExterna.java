/*
 * Stores one signature record through ORMLite. It holds the operator code, the signer's name,
 * floor and DNI, an incidence code, a finished flag, the signing and transfer dates, an email, a
 * grouped part number, quality notes and a rating value. isAusente turns the incidence code into a
 * yes/no, using Company.isMelco() to choose which codes count. The elementos list lives only in
 * memory and must be set by callers.
 */
package com.dorderel.models;

import com.dorderel.app.Company;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class FirmaExterna {

	/**
	 * The database generates id on insert, so it is 0 on an unsaved instance.
	 */
	@DatabaseField(generatedId = true)
	int id;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	@DatabaseField
	String codigoOperario;
	
	@DatabaseField
	String firmante;
	
	@DatabaseField
	String pisoFirmante;
	
	/**
	 * An integer code that isAusente reads to decide absence. Its other values are not interpreted
	 * here.
	 */
	@DatabaseField
	int incidenciaFirma;
	
	@DatabaseField
	boolean finalizado;
	
	@DatabaseField
	Date fechaFirmaCliente;
	
	@DatabaseField
	Date fechaTraspaso;

	@DatabaseField
	String emailPDA;
	
	@DatabaseField
	String numPartePDAGrupo;
	
	@DatabaseField
	String observacionesCalidad;
	
	@DatabaseField
	int valSer1;
	
	@DatabaseField
	String dni;

	public String getCodigoOperario() {
		return codigoOperario;
	}

	public void setCodigoOperario(String codigoOperario) {
		this.codigoOperario = codigoOperario;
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

	public Date getFechaTraspaso() {
		return fechaTraspaso;
	}

	public void setFechaTraspaso(Date fechaTraspaso) {
		this.fechaTraspaso = fechaTraspaso;
	}
	
	/**
	 * Company.isMelco() is checked on every call, so the result follows the company setting at
	 * call time. When it is false, only code 1 counts as absent; when it is true, codes 1 and 6
	 * both do. For example, incidenciaFirma 6 returns false under the first case and true under
	 * the second.
	 */
	public boolean isAusente() {
		if(!Company.isMelco()) {
			if(incidenciaFirma == 1) {
				return true;
			}
			return false;
		}else {
			if(incidenciaFirma == 1 || incidenciaFirma==6) {
				return true;
			}
			return false;
		}
	}
	
	List<ElementoFirmaExterna> elementos;

	public List<ElementoFirmaExterna> getElementos() {
		return elementos;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through getElementos.
	 */
	public void setElementos(List<ElementoFirmaExterna> elementos) {
		this.elementos = elementos;
	}

	public String getEmailPDA() {
		return emailPDA;
	}

	public void setEmailPDA(String emailPDA) {
		this.emailPDA = emailPDA;
	}

	/**
	 * @return the numPartePDAGrupo
	 */
	public String getNumPartePDAGrupo() {
		return numPartePDAGrupo;
	}

	/**
	 * @param numPartePDAGrupo the numPartePDAGrupo to set
	 */
	public void setNumPartePDAGrupo(String numPartePDAGrupo) {
		this.numPartePDAGrupo = numPartePDAGrupo;
	}

	/**
	 * @return the observacionesCalidad
	 */
	public String getObservacionesCalidad() {
		return observacionesCalidad;
	}

	/**
	 * @param observacionesCalidad the observacionesCalidad to set
	 */
	public void setObservacionesCalidad(String observacionesCalidad) {
		this.observacionesCalidad = observacionesCalidad;
	}

	public int getValSer1() {
		return valSer1;
	}

	public void setValSer1(int valSer1) {
		this.valSer1 = valSer1;
	}

	/**
	 * Stored as any string, with no format check.
	 */
	public String getDni() {
		return dni;
	}

	public void setDni(String dni) {
		this.dni = dni;
	}
	
	
	
	
}
