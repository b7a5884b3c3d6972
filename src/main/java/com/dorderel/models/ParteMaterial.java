/*
 * Holds one work-part record that ORMLite maps to a table row, with its operator, device, text and
 * status fields plus several dates. Its material lines live in a lazily loaded ORMLite foreign
 * collection, so they are read from the database only when that collection is iterated. Photos sit
 * in a plain list that is never persisted through this class and stays null until setFotos is
 * called. getInfoAparato is the only method that derives anything: it joins three device fields
 * into one multi-line text.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class ParteMaterial {
    /**
     * Left at 0 for a new instance until ORMLite's create inserts the row and writes the
     * database-generated key back into this field.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String codigoOperario;
    /**
     * Indexed so queries by part number avoid a full scan, but the index is not unique, so the
     * database accepts two parts with the same number.
     */
    @DatabaseField(index = true)
    String numParte;
    @DatabaseField
    Date fechaParte;
    @DatabaseField
    String codigoAparato;
    @DatabaseField
    String descripcion;
    @DatabaseField
    String observaciones;
    @DatabaseField
    String domicilioAparato;
    @DatabaseField
    String poblacionAparato;
    @DatabaseField
    String codigoPostalAparato;

    @DatabaseField
    String nombreAparato;
    /**
     * Primitive flag, so it defaults to false and can never be null in a row.
     */
    @DatabaseField
    boolean parado;

    @GsonHelper.GSonExclude
    @ForeignCollectionField(eager = false)
    Collection<LineaParteMaterial> lineas;

    @DatabaseField
    Date fechaTraspaso;
    @DatabaseField
    Date fechaFin;
    /**
     * Like parado, a primitive that reads false until set.
     */
    @DatabaseField
    boolean finalizado;
    @DatabaseField
    Date fechaFirmaOperario;

    @GsonHelper.GSonExclude
    List<Foto> fotos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumParte() {
        return numParte;
    }

    public void setNumParte(String numParte) {
        this.numParte = numParte;
    }

    public Date getFechaParte() {
        return fechaParte;
    }

    public void setFechaParte(Date fechaParte) {
        this.fechaParte = fechaParte;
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

    public String getCodigoPostalAparato() {
        return codigoPostalAparato;
    }

    public void setCodigoPostalAparato(String codigoPostalAparato) {
        this.codigoPostalAparato = codigoPostalAparato;
    }

    public String getPoblacionAparato() {
        return poblacionAparato;
    }

    public void setPoblacionAparato(String poblacionAparato) {
        this.poblacionAparato = poblacionAparato;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public boolean isParado() {
        return parado;
    }

    public void setParado(boolean parado) {
        this.parado = parado;
    }

    public Date getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }

    public Collection<LineaParteMaterial> getLineas() {
        return lineas;
    }

    public void setLineas(Collection<LineaParteMaterial> lineas) {
        this.lineas = lineas;
    }

    /**
     * Always yields three lines joined by two newlines, with each null field replaced by an empty
     * string so the layout keeps its shape; for example, name "A", address null and town "B" give
     * "A\n\nB".
     */
    public String getInfoAparato() {
        String nombre = getNombreAparato();
        String domicilio = getDomicilioAparato();
        String poblacion = getPoblacionAparato();
        StringBuilder sb = new StringBuilder()
                .append(nombre == null ? "" : nombre).append("\n")
                .append(domicilio == null ? "" : domicilio).append("\n")
                .append(poblacion == null ? "" : poblacion);
        return sb.toString();
    }

    public boolean isFinalizado() {
        return finalizado;
    }

    public void setFinalizado(boolean finalizado) {
        this.finalizado = finalizado;
    }

    public Date getFechaFirmaOperario() {
        return fechaFirmaOperario;
    }

    public void setFechaFirmaOperario(Date fechaFirmaOperario) {
        this.fechaFirmaOperario = fechaFirmaOperario;
    }

    public List<Foto> getFotos() {
        return fotos;
    }

    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
    }
}
