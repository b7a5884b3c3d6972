/*
 * Persists one work entry of a Card through ORMLite. It records travel, start and end times, the
 * operator, a state, the signer's details, the client and operator signature times and a transfer
 * date. Materials and photos are carried as plain lists that ORMLite does not store, so whoever
 * loads or saves a line must fill or persist them separately.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class LineaCard {
    @DatabaseField(generatedId = true)
    int id;
    /**
     * Required foreign key, so inserting a line whose card is null is rejected by the NOT NULL
     * column. Only the Card's id is stored, and a loaded card holds just that id unless it is
     * refreshed.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private Card card;

    @DatabaseField
    Date fechaDesplazamiento;
    @DatabaseField
    Date fechaInicio;
    @DatabaseField
    Date fechaFin;
    @DatabaseField
    String operarioId;
    @DatabaseField
    String observaciones;
    @DatabaseField
    String estadoId;
    @DatabaseField
    String firmante;
    @DatabaseField
    String pisoFirmante;
    /**
     * Plain int column, not an ORMLite foreign field; it reads 0 when never set.
     */
    @DatabaseField
    int incidenciaFirma;
    @DatabaseField
    Date fechaFirmaCliente;
    @DatabaseField
    Date fechaFirmaOperario;
    @DatabaseField
    Date fechaTraspaso;

    /**
     * Has no DatabaseField annotation, so it is not a column and is null on any line freshly
     * loaded from the database.
     */
    List<Material> materiales;
    /**
     * Like materiales, this is not a column, and it also carries the GSonExclude marker that
     * materiales lacks.
     */
    @GsonHelper.GSonExclude
    List<Foto> fotos;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public Date getFechaDesplazamiento() {
        return fechaDesplazamiento;
    }

    public void setFechaDesplazamiento(Date fechaDesplazamiento) {
        this.fechaDesplazamiento = fechaDesplazamiento;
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

    public String getOperarioId() {
        return operarioId;
    }

    public void setOperarioId(String operarioId) {
        this.operarioId = operarioId;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getEstadoId() {
        return estadoId;
    }

    public void setEstadoId(String estadoId) {
        this.estadoId = estadoId;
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

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }

    public List<Material> getMateriales() {
        return materiales;
    }

    public void setMateriales(List<Material> materiales) {
        this.materiales = materiales;
    }

    public List<Foto> getFotos() {
        return fotos;
    }

    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }
}
