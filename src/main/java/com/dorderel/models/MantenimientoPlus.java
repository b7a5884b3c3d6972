/*
 * ORMLite-mapped record of a maintenance notice for one Aparato, holding its dates, operator and
 * device codes, contact details, free-text fields and flags, plus a lazily loaded collection of
 * LineaMantenimientoPlus child rows. The static create method seeds a notice from an Aparato, and
 * createLinea then builds lines that copy the notice number and observations and point back to
 * this parent. getLinea walks the child collection and closes its iterator, and getInfoAparato
 * formats the device data into a multi-line string. The remaining methods each read or write one
 * field.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import com.j256.ormlite.dao.CloseableIterator;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * Child lines reach this row through the foreign collection below, so LineaMantenimientoPlus must
 * hold a foreign field of this type for ORMLite to match them.
 */
public class MantenimientoPlus {

    /**
     * Assigned by the database on insert; 0 until a DAO creates the row, after which ORMLite
     * writes the key back.
     */
    @DatabaseField(generatedId = true)
    int id;
    /**
     * Indexed for lookups by notice number; createLinea copies this value into each new line, so
     * set it before creating lines.
     */
    @DatabaseField(index = true)
    String numAviso;
    /**
     * Set to now by create; fechaFin, fechaLectura and fechaTraspaso stay null until a caller sets
     * them.
     */
    @DatabaseField
    Date fechaAviso;
    @DatabaseField
    Date fechaFin;
    @DatabaseField
    Date fechaLectura;
    @DatabaseField
    Date fechaTraspaso;

    @DatabaseField()
    boolean marcaLecturaTraspasada;

    @DatabaseField
    boolean festivo;

    @DatabaseField
    String codigoOperario;

    @DatabaseField
    String codigoAparato;
    @DatabaseField
    String codigoAparatoAnterior;

    /**
     * The int fields here default to 0 when never set, which reads the same as an explicit zero.
     */
    @DatabaseField
    int idDorderel;

    @DatabaseField
    int ejercicio;

    @DatabaseField
    int mes;

    @DatabaseField
    int idSupervision;

    @DatabaseField
    int tipoAlta;

    @DatabaseField
    String tipoAparato;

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
    String personaContacto;
    @DatabaseField
    String telefonoContacto;
    @DatabaseField
    String pisoContacto;

    @DatabaseField
    String motivo;

    @DatabaseField
    String observaciones;

    @DatabaseField
    String resolucion;

    /**
     * Boolean flag filled by create from the Aparato; servicio24Horas2 is a separate String column
     * that nothing in this class links to it.
     */
    @DatabaseField
    boolean servicio24Horas;

    @DatabaseField
    String servicio24Horas2;

    /**
     * The field initializer gives new instances "N"; ORMLite builds loaded rows through the
     * no-argument constructor and then assigns the stored column value over it.
     */
    @DatabaseField
    String tipoAviso = "N";

    @DatabaseField
    String tipoAvisoList;

    @DatabaseField
    boolean conflictivo;
    @DatabaseField
    boolean incidenciaAviso;

    @DatabaseField
    boolean atrapamiento;

    @DatabaseField
    String codigoZona;

    @DatabaseField
    Date fechaProximaSupervision;

    /**
     * eager = false makes ORMLite return a lazy collection when this row is read through a DAO:
     * nothing is loaded up front, and each iteration runs a query and holds a database cursor
     * until its iterator is closed. On an instance built with new or create, this stays null
     * unless setLineas is called.
     */
    @ForeignCollectionField(eager = false)
    @GsonHelper.GSonExclude
    Collection<LineaMantenimientoPlus> lineas;

    /**
     * No-argument constructor required by ORMLite to instantiate rows it reads.
     */
    public MantenimientoPlus() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumAviso() {
        return numAviso;
    }

    public void setNumAviso(String numAviso) {
        this.numAviso = numAviso;
    }

    public Date getFechaAviso() {
        return fechaAviso;
    }

    public void setFechaAviso(Date fechaAviso) {
        this.fechaAviso = fechaAviso;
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

    public boolean isConflictivo() {
        return conflictivo;
    }

    public void setConflictivo(boolean conflictivo) {
        this.conflictivo = conflictivo;
    }

    public boolean isAtrapamiento() {
        return atrapamiento;
    }

    public void setAtrapamiento(boolean atrapamiento) {
        this.atrapamiento = atrapamiento;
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

    public String getServicio24Horas2() {
        return servicio24Horas2;
    }

    public void setServicio24Horas2(String servicio24Horas2) {
        this.servicio24Horas2 = servicio24Horas2;
    }

    /**
     * Stamps fechaAviso with the current time and copies code, name, address, postal code, town,
     * reference and the 24-hour flag from the Aparato. lineas is left null, so createLinea and
     * getLinea throw NullPointerException on the result until a collection is assigned or the row
     * is reloaded through a DAO.
     */
    public static MantenimientoPlus create(Aparato aparato) {
        MantenimientoPlus mantenimiento = new MantenimientoPlus();
        mantenimiento.setFechaAviso(new Date());
        mantenimiento.setCodigoAparato(aparato.getCodigoAparato());
        mantenimiento.setNombreAparato(aparato.getNombreAparato());
        mantenimiento.setDomicilioAparato(aparato.getDomicilioAparato());
        mantenimiento
                .setCodigoPostalAparato(aparato.getCodigoPostalAparato());
        mantenimiento.setPoblacionAparato(aparato.getPoblacionAparato());
        mantenimiento.setReferenciaAparato(aparato.getReferenciaAparato());

        mantenimiento.setServicio24Horas(aparato.isServicio24Horas());

        return mantenimiento;
    }

    /**
     * Builds a line that points back to this notice, copies numAviso and the notice's
     * observaciones, and stamps fechaInicio and fechaEntrada with the current time, then adds it
     * to lineas. When lineas is an ORMLite foreign collection, add also inserts the line into the
     * database, so the parent should already be created for the stored foreign key to be its
     * generated id; on a plain collection the line is only held in memory. The two dates come from
     * separate new Date() calls and can differ by a millisecond.
     */
    public LineaMantenimientoPlus createLinea() {
        LineaMantenimientoPlus linea = new LineaMantenimientoPlus();
        linea.setNumAviso(getNumAviso());
        linea.setMantenimientoPlus(this);
        linea.setFechaInicio(new Date());
        linea.setFechaEntrada(new Date());
        linea.setObservaciones(getObservaciones());

        getLineas().add(linea);

        return linea;
    }

    /**
     * Linear search by line id over lineas; returns the first match, or null when none has that
     * id. With a lazy collection each call queries the database.
     */
    public LineaMantenimientoPlus getLinea(int lineaId) {
        Iterator<LineaMantenimientoPlus> iterator = getLineas().iterator();
        // The finally block closes the iterator even on the early return; with a lazy foreign
        // collection the iterator is a CloseableIterator holding an open cursor, which would
        // otherwise stay open. Iterators of plain collections fail the instanceof test and are
        // left alone.
        try {
            while (iterator.hasNext()) {
                LineaMantenimientoPlus linea = iterator.next();
                if (linea.getId() == lineaId)
                    return linea;
            }
        } finally {
            if (iterator instanceof CloseableIterator)
                ((CloseableIterator<LineaMantenimientoPlus>) iterator).closeQuietly();
        }

        return null;
    }

    /**
     * Same layout as the device info in Mando but with the reference as a fourth line; null parts
     * become empty strings, so name "A", null address, town "P" and reference "R" give
     * "A\n\nP\nR".
     */
    public String getInfoAparato() {
        String referencia = getReferenciaAparato();
        String nombre = getNombreAparato();
        String domicilio = getDomicilioAparato();
        String poblacion = getPoblacionAparato();

        StringBuilder infoAparato = new StringBuilder(nombre != null ? nombre
                : "").append("\n");
        infoAparato.append(domicilio != null ? domicilio : "").append("\n");
        infoAparato.append(poblacion != null ? poblacion : "").append("\n");
        infoAparato.append(referencia != null ? referencia : "");

        return infoAparato.toString();
    }

    /**
     * Returns the collection itself, not a copy; for a lazy foreign collection, iterating it
     * outside getLinea leaves closing its iterator to the caller.
     */
    public Collection<LineaMantenimientoPlus> getLineas() {
        return lineas;
    }

    /**
     * Assigning a collection lets an instance made with create use createLinea and getLinea; lines
     * added to a plain collection are not written to the database by this class.
     */
    public void setLineas(Collection<LineaMantenimientoPlus> lineas) {
        this.lineas = lineas;
    }

    public String getTipoAvisoList() {
        return tipoAvisoList;
    }

    public void setTipoAvisoList(String tipoAvisoList) {
        this.tipoAvisoList = tipoAvisoList;
    }

    public boolean isIncidenciaAviso() {
        return incidenciaAviso;
    }

    public void setIncidenciaAviso(boolean incidenciaAviso) {
        this.incidenciaAviso = incidenciaAviso;
    }

    public String getCodigoZona() {
        return codigoZona;
    }

    public void setCodigoZona(String codigoZona) {
        this.codigoZona = codigoZona;
    }

    public int getIdDorderel() {
        return idDorderel;
    }

    public void setIdDorderel(int idDorderel) {
        this.idDorderel = idDorderel;
    }

    public int getEjercicio() {
        return ejercicio;
    }

    public void setEjercicio(int ejercicio) {
        this.ejercicio = ejercicio;
    }

    public int getMes() {
        return mes;
    }

    public void setMes(int mes) {
        this.mes = mes;
    }

    public int getIdSupervision() {
        return idSupervision;
    }

    public void setIdSupervision(int idSupervision) {
        this.idSupervision = idSupervision;
    }

    public int getTipoAlta() {
        return tipoAlta;
    }

    public void setTipoAlta(int tipoAlta) {
        this.tipoAlta = tipoAlta;
    }

    public String getTipoAparato() {
        return tipoAparato;
    }

    public void setTipoAparato(String tipoAparato) {
        this.tipoAparato = tipoAparato;
    }

    public Date getFechaProximaSupervision() {
        return fechaProximaSupervision;
    }

    public void setFechaProximaSupervision(Date fechaProximaSupervision) {
        this.fechaProximaSupervision = fechaProximaSupervision;
    }
}
