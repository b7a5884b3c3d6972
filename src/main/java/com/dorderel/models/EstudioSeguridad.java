/*
 * Holds one safety study as an ORMLite row together with in-memory lists. The annotated fields map
 * to columns: start and end times, operator and device codes, signer details, marking data,
 * transfer and travel dates, flags and an optional FirmaExterna link. fotos, variables and
 * checklist carry no @DatabaseField, so ORMLite neither saves nor loads them with the row. Code
 * that needs them fills them itself, and checklist lines point back here through their own estudio
 * column.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class EstudioSeguridad {

    /**
     * The database assigns this on insert; ChecklistEstudioSeguridad rows refer to it through
     * their estudio column.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    Date fechaInicio;
    /**
     * The Date fields start null on a new object and stay null until a caller sets them.
     */
    @DatabaseField
    Date fechaFin;
    @DatabaseField
    String codigoAparato;
    @DatabaseField
    String codigoOperario;
    @DatabaseField
    String observaciones;
    @DatabaseField
    String firmante;
    @DatabaseField
    String pisoFirmante;
    /**
     * Kept as text, so the value is stored exactly as given with no numeric check.
     */
    @DatabaseField
    String kmsParte;
    /**
     * A plain int, 0 on a new object.
     */
    @DatabaseField
    int incidenciaFirma;
    @DatabaseField
    String tipoMarcaje;
    @DatabaseField
    Date marcaje;
    /**
     * Stored on its own, independent of fechaFin; nothing in this class keeps the two in step.
     */
    @DatabaseField
    boolean finalizado;
    @DatabaseField
    Date fechaFirmaOperario;
    @DatabaseField
    Date fechaFirmaCliente;
    @DatabaseField
    Date fechaTraspaso;
    @DatabaseField
    Date fechaDesplazamiento;
    @DatabaseField
    boolean imprimirFotos;
    /**
     * A nullable foreign link that stores only the FirmaExterna id in this row. A queried study
     * gets a FirmaExterna with just that id filled unless it is refreshed.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    private FirmaExterna firmaExterna;
    @DatabaseField
    String emailPDA;
    /**
     * Not a column; it is also marked with GsonHelper.GSonExclude, unlike variables and checklist.
     */
    @GsonHelper.GSonExclude
    List<Foto> fotos;
    List<LineaPlantillaDatosTecnicosParte> variables;

    /**
     * A plain list, not an ORMLite ForeignCollection, so a queried study has it null until a
     * caller loads the lines, for example by querying ChecklistEstudioSeguridad on estudio.
     */
    List<ChecklistEstudioSeguridad> checklist;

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

    public String getCodigoAparato() {
        return codigoAparato;
    }

    public void setCodigoAparato(String codigoAparato) {
        this.codigoAparato = codigoAparato;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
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

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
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

    public FirmaExterna getFirmaExterna() {
        return firmaExterna;
    }

    public void setFirmaExterna(FirmaExterna firmaExterna) {
        this.firmaExterna = firmaExterna;
    }

    /**
     * Hands back the held list itself, not a copy, so changes made through it show in this study.
     */
    public List<Foto> getFotos() {
        return fotos;
    }

    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
    }

    public List<ChecklistEstudioSeguridad> getChecklist() {
        return checklist;
    }

    public void setChecklist(List<ChecklistEstudioSeguridad> checklist) {
        this.checklist = checklist;
    }

    public List<LineaPlantillaDatosTecnicosParte> getVariables() {
        return variables;
    }

    public void setVariables(List<LineaPlantillaDatosTecnicosParte> variables) {
        this.variables = variables;
    }

    public String getKmsParte() {
        return kmsParte;
    }

    public void setKmsParte(String kmsParte) {
        this.kmsParte = kmsParte;
    }
}
