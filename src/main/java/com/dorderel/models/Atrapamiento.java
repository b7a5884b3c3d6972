/*
 * Holds one incident record persisted through ORMLite annotations. It keeps a copy of an Aparato's
 * identifying and address fields, along with reception, arrival, end, transfer and reading dates
 * and two boolean flags. The static create method is the shown way to start one from an Aparato,
 * and it stamps the reception time. Callers then fill the remaining fields through setters.
 * getInfoAparato and getLocationName only read the copied address fields, so they show whatever
 * create or the setters left there, including nulls.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * ORMLite writes the annotated fields directly by reflection when loading a row, so no setter
 * logic runs on load.
 */
public class Atrapamiento {
    /**
     * Stays 0 until ORMLite assigns a generated value on insert, so an object fresh from create
     * has no usable id before it is stored.
     */
    @DatabaseField(generatedId = true)
    int id;

    /**
     * The index speeds lookups by this number but does not make it unique, and create never sets
     * it.
     */
    @DatabaseField(index = true)
    String numAtrapamiento;

    @DatabaseField
    Date fechaRecepcion;

    /**
     * Not copied by create, so it stays null until a caller sets it.
     */
    @DatabaseField
    String codigoOperario;

    @DatabaseField
    String codigoAparato;

    @DatabaseField
    String nombreAparato;

    @DatabaseField
    String domicilioAparato;

    @DatabaseField
    String codigoPostalAparato;

    @DatabaseField
    String poblacionAparato;

    @DatabaseField
    String referenciaAparato;

    @DatabaseField
    String rae;

    @DatabaseField
    String estacion;

    @DatabaseField
    String linea;

    @DatabaseField
    String numAparato;

    @DatabaseField
    String lote;

    @DatabaseField
    String numIncidenciaMetro;

    @DatabaseField
    String observaciones;

    /**
     * fechaLlegada, fechaFin, fechaTraspaso and fechaLectura all remain null after create; only
     * fechaRecepcion is stamped there.
     */
    @DatabaseField
    Date fechaLlegada;

    @DatabaseField
    String realizaRescate;

    @DatabaseField
    Date fechaFin;

    @DatabaseField
    Date fechaTraspaso;

    @DatabaseField
    Date fechaLectura;

    /**
     * Primitive boolean, so it cannot hold null and an unset value reads the same as an explicit
     * false.
     */
    @DatabaseField
    boolean marcaLecturaTraspasada;

  //Indicador para saber si al terminar la llegada se mandan o no se mandan.
    @DatabaseField
    boolean enviarFechaLlegada;

    public Atrapamiento() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumAtrapamiento() {
        return numAtrapamiento;
    }

    public void setNumAtrapamiento(String numAtrapamiento) {
        this.numAtrapamiento = numAtrapamiento;
    }

    public Date getFechaRecepcion() {
        return fechaRecepcion;
    }

    public void setFechaRecepcion(Date fechaRecepcion) {
        this.fechaRecepcion = fechaRecepcion;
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

    public String getReferenciaAparato() {
        return referenciaAparato;
    }

    public void setReferenciaAparato(String referenciaAparato) {
        this.referenciaAparato = referenciaAparato;
    }

    public String getRae() {
        return rae;
    }

    public void setRae(String rae) {
        this.rae = rae;
    }

    public String getEstacion() {
        return estacion;
    }

    public void setEstacion(String estacion) {
        this.estacion = estacion;
    }

    public String getLinea() {
        return linea;
    }

    public void setLinea(String linea) {
        this.linea = linea;
    }

    public String getNumAparato() {
        return numAparato;
    }

    public void setNumAparato(String numAparato) {
        this.numAparato = numAparato;
    }

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public String getNumIncidenciaMetro() {
        return numIncidenciaMetro;
    }

    public void setNumIncidenciaMetro(String numIncidenciaMetro) {
        this.numIncidenciaMetro = numIncidenciaMetro;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public Date getFechaLlegada() {
        return fechaLlegada;
    }

    public void setFechaLlegada(Date fechaLlegada) {
        this.fechaLlegada = fechaLlegada;
    }

    public String getRealizaRescate() {
        return realizaRescate;
    }

    public void setRealizaRescate(String realizaRescate) {
        this.realizaRescate = realizaRescate;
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

    public Date getFechaLectura() {
        return fechaLectura;
    }

    public void setFechaLectura(Date fechaLectura) {
        this.fechaLectura = fechaLectura;
    }

    public boolean isMarcaLecturaTraspasada() {
        return marcaLecturaTraspasada;
    }

    public void setMarcaLecturaTraspasada(boolean marcaLecturaTraspasada) {
        this.marcaLecturaTraspasada = marcaLecturaTraspasada;
    }

    /**
     * Copies six fields from aparato and stamps fechaRecepcion; every other field keeps its Java
     * default (null, or false for the booleans). A null aparato throws NullPointerException on the
     * first getter call.
     */
    public static Atrapamiento create(Aparato aparato) {
        Atrapamiento atrapamiento = new Atrapamiento();
        // new Date() captures the moment create runs, not the later moment when the row is
        // inserted.
        atrapamiento.setFechaRecepcion(new Date());

        atrapamiento.setCodigoAparato(aparato.getCodigoAparato());
        atrapamiento.setNombreAparato(aparato.getNombreAparato());
        atrapamiento.setDomicilioAparato(aparato.getDomicilioAparato());
        atrapamiento.setCodigoPostalAparato(aparato.getCodigoPostalAparato());
        atrapamiento.setPoblacionAparato(aparato.getPoblacionAparato());
        atrapamiento.setReferenciaAparato(aparato.getReferenciaAparato());
        return atrapamiento;
    }

    /**
     * Builds four lines in the order nombre, domicilio, poblacion, referencia, writing an empty
     * string for each null. The three newlines are always present, so all-null fields give three
     * bare newlines. The postal code is left out here, unlike in getLocationName.
     */
    public String getInfoAparato() {
        String ref = getReferenciaAparato();
        String nom = getNombreAparato();
        String dir = getDomicilioAparato();
        String pob = getPoblacionAparato();

        StringBuilder sb = new StringBuilder();
        // Example: nombre "A1", domicilio null, poblacion "Madrid" and referencia "R7" yield the
        // lines "A1", an empty line, "Madrid" and "R7".
        sb.append(nom == null ? "" : nom).append("\n")
                .append(dir == null ? "" : dir).append("\n")
                .append(pob == null ? "" : pob).append("\n")
                .append(ref == null ? "" : ref);
        return sb.toString();
    }

    /**
     * Joins the fields with commas and no spaces; String.format prints a null field as the text
     * "null", so "Calle Mayor 1", null, "Madrid" gives "Calle Mayor 1,null,Madrid".
     */
    public String getLocationName() {
        return String.format("%s,%s,%s", domicilioAparato, codigoPostalAparato, poblacionAparato);
    }

    public boolean isEnviarFechaLlegada() {
        return enviarFechaLlegada;
    }

    public void setEnviarFechaLlegada(boolean enviarFechaLlegada) {
        this.enviarFechaLlegada = enviarFechaLlegada;
    }
}
