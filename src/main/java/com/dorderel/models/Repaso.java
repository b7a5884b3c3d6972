/*
 * Holds one database row per instance through ORMLite, plus a lazy collection of LineaRepaso
 * children. The create factory copies identifying and address data from an Aparato into a new
 * instance. createLinea adds a child line that inherits numRepaso and observaciones. getLinea
 * finds a child by id and closes a database-backed iterator. getInfoAparato and getLocationName
 * turn the stored address fields into display text.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.dao.CloseableIterator;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class Repaso {

    /**
     * The database assigns this value on insert, and instances built with create hold 0 until
     * saved. It is also the key ORMLite uses to link LineaRepaso rows to this row.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    String codigoAparato;

    @DatabaseField
    String codigoOperario;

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
    boolean atrapamiento;

    /**
     * Indexed so lookups by numRepaso avoid a full scan; the index is not declared unique.
     */
    @DatabaseField(index = true)
    String numRepaso;

    @DatabaseField
    Date fechaRepaso;

    @DatabaseField
    Date fechaFin;

    @DatabaseField
    Date fechaTraspaso;

    @DatabaseField
    boolean conflictivo;

    @DatabaseField
    String motivo;

    @DatabaseField
    String observaciones;

    @DatabaseField
    String resolucion;

    @DatabaseField
    String personaContacto;

    @DatabaseField
    String telefonoContacto;

    @DatabaseField
    String pisoContacto;

    @DatabaseField
    boolean servicio24Horas;

    /**
     * New instances start with "N"; rows loaded by ORMLite take the stored column value instead.
     */
    @DatabaseField
    String tipoAviso = "N";

    /**
     * With eager = false, ORMLite fills this with a lazy collection when the row is read through a
     * DAO, and each iteration queries the database. On an instance built with new or create it
     * stays null until setLineas is called, and createLinea and getLinea dereference it.
     */
    @GsonHelper.GSonExclude
    @ForeignCollectionField(eager = false)
    Collection<LineaRepaso> lineas;

    @DatabaseField
    Date fechaLectura;

    @DatabaseField
    boolean marcaLecturaTraspasada;

    @DatabaseField
    boolean festivo;

    @DatabaseField
    String codigoAparatoAnterior;

    @DatabaseField
    String tipoAvisoList;

    @DatabaseField
    Date fechaLlamada;

    @DatabaseField
    String tipoIncidencia;

    @DatabaseField
    String numIncidencia;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumRepaso() {
        return numRepaso;
    }

    public void setNumRepaso(String numRepaso) {
        this.numRepaso = numRepaso;
    }

    public Date getFechaRepaso() {
        return fechaRepaso;
    }

    public void setFechaRepaso(Date fechaRepaso) {
        this.fechaRepaso = fechaRepaso;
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

    public boolean isAtrapamiento() {
        return atrapamiento;
    }

    public void setAtrapamiento(boolean atrapamiento) {
        this.atrapamiento = atrapamiento;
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

    public String getTipoAviso() {
        return tipoAviso;
    }

    public void setTipoAviso(String tipoAviso) {
        this.tipoAviso = tipoAviso;
    }

    public Collection<LineaRepaso> getLineas() {
        return lineas;
    }

    public void setLineas(Collection<LineaRepaso> lineas) {
        this.lineas = lineas;
    }

    /**
     * The back-reference is set before the line is added, so the foreign key is in place when the
     * collection stores it; on an ORMLite foreign collection, add also inserts the row.
     * fechaInicio and fechaEntrada come from two separate new Date() calls and can differ by a
     * millisecond.
     */
    public LineaRepaso createLinea() {
        LineaRepaso linea = new LineaRepaso();

        linea.setNumRepaso(this.getNumRepaso());
        linea.setRepaso(this);
        linea.setFechaInicio(new Date());
        linea.setFechaEntrada(new Date());
        linea.setObservaciones(this.getObservaciones());

        this.getLineas().add(linea);

        return linea;
    }

    /**
     * Scans the lines one by one and returns the first whose id matches, or null if none does.
     */
    public LineaRepaso getLinea(int id) {
        Iterator<LineaRepaso> iterator = getLineas().iterator();
        try {
            while (iterator.hasNext()) {
                LineaRepaso linea = iterator.next();
                if (linea.getId() == id)
                    return linea;
            }
        } finally {
            // Runs on both the early return and the fall-through. An iterator abandoned mid-scan
            // on a lazy collection would otherwise keep its database cursor open.
            if (iterator instanceof CloseableIterator)
                ((CloseableIterator<LineaRepaso>) iterator).closeQuietly();
        }
        return null;
    }

    /**
     * aparato must be non-null. Only fechaRepaso is set to the current time; lineas is left null
     * and id stays 0 until the object is persisted.
     */
    public static Repaso create(Aparato aparato){
        Repaso repaso = new Repaso();
        repaso.setFechaRepaso(new Date());
        repaso.setCodigoAparato(aparato.getCodigoAparato());
        repaso.setNombreAparato(aparato.getNombreAparato());
        repaso.setDomicilioAparato(aparato.getDomicilioAparato());
        repaso.setCodigoPostalAparato(aparato.getCodigoPostalAparato());
        repaso.setPoblacionAparato(aparato.getPoblacionAparato());
        repaso.setReferenciaAparato(aparato.getReferenciaAparato());
        return repaso;
    }

    /**
     * Four lines joined by newlines, and only a null reference is replaced by an empty string.
     * nombreAparato must be non-null, because the StringBuilder(String) constructor throws on
     * null; null address or town values are appended as the text "null". For example, name A,
     * address B, town C and no reference give "A\nB\nC\n".
     */
    public String getInfoAparato() {
        String referenciaAparato = this.getReferenciaAparato();
        return new StringBuilder(this.getNombreAparato()).append("\n")
                .append(this.getDomicilioAparato()).append("\n")
                .append(this.getPoblacionAparato()).append("\n")
                .append(referenciaAparato == null ? "" : referenciaAparato).toString();
    }

    /**
     * Joins address, postal code and town with commas and no spaces; String.format prints null
     * parts as "null". For example, X, Y and Z give "X,Y,Z".
     */
    public String getLocationName() {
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

    public String getTipoAvisoList() {
        return tipoAvisoList;
    }

    public void setTipoAvisoList(String tipoAvisoList) {
        this.tipoAvisoList = tipoAvisoList;
    }

    public Date getFechaLlamada() {
        return fechaLlamada;
    }

    public void setFechaLlamada(Date fechaLlamada) {
        this.fechaLlamada = fechaLlamada;
    }

    public String getNumIncidencia() {
        return numIncidencia;
    }

    public void setNumIncidencia(String numIncidencia) {
        this.numIncidencia = numIncidencia;
    }

    public String getTipoIncidencia() {
        return tipoIncidencia;
    }

    public void setTipoIncidencia(String tipoIncidencia) {
        this.tipoIncidencia = tipoIncidencia;
    }
}
