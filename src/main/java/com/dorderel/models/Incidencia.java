/*
 * Persists one incident row through ORMLite. The row holds a copy of an Aparato's name and
 * address, plus contact, date and flag fields, and owns a collection of LineaIncidencia rows that
 * loads lazily. The static create method seeds a new incident from an Aparato. createLinea then
 * builds child lines that inherit the incident's number and observations. getLinea finds a line by
 * id and closes any database cursor the search opens, while getInfoAparato and getLocationName
 * turn the copied address fields into text.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.dao.CloseableIterator;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class Incidencia {
    /**
     * Assigned by the database on insert; it keeps the int default 0 until ORMLite creates the row
     * and writes the generated key back into this field.
     */
    @DatabaseField(generatedId = true)
    int id;
    /**
     * Indexed column, so queries that filter on the incident number can use the index. createLinea
     * copies this value into each new line, so it has to be set before lines are created.
     */
    @DatabaseField(index = true)
    String numIncidencia;
    @DatabaseField
    Date fechaIncidencia;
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
    Date fechaFin;
    @DatabaseField
    Date fechaTraspaso;
    @DatabaseField
    String motivo;
    @DatabaseField
    String observaciones;
    @DatabaseField
    String resolucion;
    /**
     * Primitive booleans, here and below, cannot hold null, so they are stored as false unless
     * set.
     */
    @DatabaseField
    boolean conflictivo;
    @DatabaseField
    String personaContacto;
    @DatabaseField
    String telefonoContacto;
    @DatabaseField
    String pisoContacto;
    @DatabaseField
    boolean servicio24Horas;
    @DatabaseField
    boolean festivo;
    @DatabaseField
    Date fechaLectura;
    @DatabaseField
    boolean marcaLecturaTraspasada;
    @DatabaseField
    String codigoAparatoAnterior;

    /**
     * When ORMLite loads the object, this is a lazy foreign collection whose iteration runs a
     * query and holds a cursor open. On objects built with new or create() it stays null until
     * setLineas assigns it, so createLinea and getLinea need it assigned first.
     */
    @GsonHelper.GSonExclude
    @ForeignCollectionField(eager = false)
    Collection<LineaIncidencia> lineas;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumIncidencia() {
        return numIncidencia;
    }

    public void setNumIncidencia(String numIncidencia) {
        this.numIncidencia = numIncidencia;
    }

    public Date getFechaIncidencia() {
        return fechaIncidencia;
    }

    public void setFechaIncidencia(Date fechaIncidencia) {
        this.fechaIncidencia = fechaIncidencia;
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

    public boolean isConflictivo() {
        return conflictivo;
    }

    public void setConflictivo(boolean conflictivo) {
        this.conflictivo = conflictivo;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getResolucion() {
        return resolucion;
    }

    public void setResolucion(String resolucion) {
        this.resolucion = resolucion;
    }

    public String getPersonaContacto() {
        return personaContacto;
    }

    public void setPersonaContacto(String personaContacto) {
        this.personaContacto = personaContacto;
    }

    public String getTelefonoContacto() {
        return telefonoContacto;
    }

    public void setTelefonoContacto(String telefonoContacto) {
        this.telefonoContacto = telefonoContacto;
    }

    public String getPisoContacto() {
        return pisoContacto;
    }

    public void setPisoContacto(String pisoContacto) {
        this.pisoContacto = pisoContacto;
    }

    public boolean isServicio24Horas() {
        return servicio24Horas;
    }

    public void setServicio24Horas(boolean servicio24Horas) {
        this.servicio24Horas = servicio24Horas;
    }

    public Collection<LineaIncidencia> getLineas() {
        return lineas;
    }

    public void setLineas(Collection<LineaIncidencia> lineas) {
        this.lineas = lineas;
    }

    /**
     * Builds a child line tied to this incident and sets its back reference. It copies
     * numIncidencia and observaciones as they are at this moment, and stamps fechaInicio and
     * fechaEntrada with two separate Date objects, which can differ by a millisecond.
     */
    public LineaIncidencia createLinea() {
        LineaIncidencia linea = new LineaIncidencia();
        linea.setNumIncidencia(getNumIncidencia());
        linea.setIncidencia(this);
        linea.setFechaInicio(new Date());
        linea.setFechaEntrada(new Date());
        linea.setObservaciones(getObservaciones());

        // When lineas is an ORMLite foreign collection, add also inserts the row, so the returned
        // line is already stored.
        getLineas().add(linea);
        return linea;
    }

    /**
     * Scans lineas in order comparing ids and returns the first match, or null if none matches. On
     * a lazy collection each call runs the query again.
     */
    public LineaIncidencia getLinea(int lineaId)
    {
        Iterator<LineaIncidencia> iterator = getLineas().iterator();
        try {
            while (iterator.hasNext()) {
                LineaIncidencia l = iterator.next();
                if (l.getId() == lineaId)
                    return l;
            }
        } finally {
            // Runs on every exit path, including the early return from inside the loop, so the
            // cursor behind a lazy collection is released. Iterators of plain collections are not
            // CloseableIterator and are left alone.
            if (iterator instanceof CloseableIterator)
                ((CloseableIterator<LineaIncidencia>) iterator).closeQuietly();
        }

        return null;
    }

    /**
     * Copies the equipment's current values and stamps the present time; numIncidencia,
     * codigoOperario and lineas are left unset. aparato must not be null, since each of its
     * getters is called.
     */
    public static Incidencia create(Aparato aparato) {
        Incidencia resp = new Incidencia();
        resp.setFechaIncidencia(new Date());
        resp.setCodigoAparato(aparato.getCodigoAparato());
        resp.setNombreAparato(aparato.getNombreAparato());
        resp.setDomicilioAparato(aparato.getDomicilioAparato());
        resp.setCodigoPostalAparato(aparato.getCodigoPostalAparato());
        resp.setPoblacionAparato(aparato.getPoblacionAparato());
        resp.setReferenciaAparato(aparato.getReferenciaAparato());
        resp.setServicio24Horas(aparato.isServicio24Horas());

        return resp;
    }

    /**
     * Joins name, address, town and reference, in that order, with newline characters and turns
     * null parts into empty text. For example, name "A", address null, town "B" and reference null
     * give "A\n\nB\n".
     */
    public String getInfoAparato() {
        StringBuilder info = new StringBuilder();
        String refAparato = getReferenciaAparato();
        String nombre = getNombreAparato();
        String domicilio = getDomicilioAparato();
        String poblacion = getPoblacionAparato();

        info.append(nombre == null ? "" : nombre).append("\n")
                .append(domicilio == null ? "" : domicilio).append("\n")
                .append(poblacion == null ? "" : poblacion).append("\n")
                .append(refAparato == null ? "" : refAparato);

        return info.toString();
    }

    public String getLocationName()
    {
        // Joins address, postal code and town with commas and no spaces. String.format writes a
        // null field as the word null, so address "X", code "Y" and a null town give "X,Y,null".
        return String.format("%s,%s,%s", domicilioAparato, codigoPostalAparato, poblacionAparato);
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

    public boolean isFestivo() {
        return festivo;
    }

    public void setFestivo(boolean festivo) {
        this.festivo = festivo;
    }

    public String getCodigoAparatoAnterior() {
        return codigoAparatoAnterior;
    }

    public void setCodigoAparatoAnterior(String codigoAparatoAnterior) {
        this.codigoAparatoAnterior = codigoAparatoAnterior;
    }
}
