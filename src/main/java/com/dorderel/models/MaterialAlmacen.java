/*
 * Persists one header record through ORMLite: order identifiers, an operator code, status flags
 * such as recibido, preparado, enviadoAlmacen and urgente, and several dates. The detail lines,
 * deliveries and photos live in plain List fields with no DatabaseField annotation. ORMLite stores
 * none of them with the header, so they must be loaded or saved separately and attached through
 * the setters. Every method reads or writes one field.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class MaterialAlmacen {

    /**
     * Generated by the database on insert, so it is 0 until the record is created.
     */
    @DatabaseField(generatedId = true)
    int id;
    /**
     * index = true makes ORMLite create a database index on this column along with the table,
     * which speeds lookups filtered by codMov. It does not make values unique.
     */
    @DatabaseField(index = true)
    String codMov;
    @DatabaseField
    String ejeOT;
    @DatabaseField
    String numOT;
    @DatabaseField
    String negOT;
    @DatabaseField
    String tipo;
    @DatabaseField
    String numAviso;
    @DatabaseField
    String codigoOperario;
    @DatabaseField
    String observaciones;
    /**
     * idDorderel, idOT and idRel are int columns that default to 0 when never set, so a stored 0
     * cannot be told apart from an unset reference.
     */
    @DatabaseField
    int idDorderel;
    /**
     * The boolean flags default to false on a new instance and are stored as given. Nothing in
     * this class ties them to each other or to the dates.
     */
    @DatabaseField
    boolean recibido;
    @DatabaseField
    boolean preparado;
    @DatabaseField
    int idOT;
    @DatabaseField
    boolean enviadoAlmacen;
    @DatabaseField
    boolean urgente;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCodMov() {
        return codMov;
    }

    public void setCodMov(String codMov) {
        this.codMov = codMov;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    @DatabaseField
    Date fecha;

    public String getCodigoOperario() {
        return codigoOperario;
    }

    public void setCodigoOperario(String codigoOperario) {
        this.codigoOperario = codigoOperario;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getNumAviso() {
        return numAviso;
    }

    public void setNumAviso(String numAviso) {
        this.numAviso = numAviso;
    }

    public String getEjeOT() {
        return ejeOT;
    }

    public void setEjeOT(String ejeOT) {
        this.ejeOT = ejeOT;
    }

    public String getNegOT() {
        return negOT;
    }

    public void setNegOT(String negOT) {
        this.negOT = negOT;
    }

    public String getNumOT() {
        return numOT;
    }

    public void setNumOT(String numOT) {
        this.numOT = numOT;
    }

    public int getIdOT() {
        return idOT;
    }

    public void setIdOT(int idOT) {
        this.idOT = idOT;
    }

    public boolean isPreparado() {
        return preparado;
    }

    public void setPreparado(boolean preparado) {
        this.preparado = preparado;
    }

    public boolean isRecibido() {
        return recibido;
    }

    public void setRecibido(boolean recibido) {
        this.recibido = recibido;
    }

    /**
     * Not a database column: getLineas returns null on a freshly loaded record until setLineas is
     * called.
     */
    List<LineaMaterialAlmacen> lineas;

    public List<LineaMaterialAlmacen> getLineas() {
        return lineas;
    }

    public void setLineas(List<LineaMaterialAlmacen> lineas) {
        this.lineas = lineas;
    }

    /**
     * A Date column, unlike the boolean of the same name in Material. It stays null until it is
     * set.
     */
    @DatabaseField
    Date fechaTraspaso;

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }

    @DatabaseField
    String codigoAparato;
    @DatabaseField
    Date fechaEntrega;

    @DatabaseField
    String situacion;

    @DatabaseField
    Date fechaValidacion;

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    /**
     * Not persisted either, so it is null on a loaded record until setEntregas attaches a list.
     */
    List<LineaEntregaMaterialAlmacen> entregas;
    public List<LineaEntregaMaterialAlmacen> getEntregas() {
        return entregas;
    }

    public void setEntregas(List<LineaEntregaMaterialAlmacen> entregas) {
        this.entregas = entregas;
    }

    public boolean isEnviadoAlmacen() {
        return enviadoAlmacen;
    }

    public void setEnviadoAlmacen(boolean enviadoAlmacen) {
        this.enviadoAlmacen = enviadoAlmacen;
    }

    public boolean isUrgente() {
        return urgente;
    }

    public void setUrgente(boolean urgente) {
        this.urgente = urgente;
    }

    public String getCodigoAparato() {
        return codigoAparato;
    }

    public void setCodigoAparato(String codigoAparato) {
        this.codigoAparato = codigoAparato;
    }

    public Date getFechaEntrega() {
        return fechaEntrega;
    }

    public void setFechaEntrega(Date fechaEntrega) {
        this.fechaEntrega = fechaEntrega;
    }

    public String getSituacion() {
        return situacion;
    }

    public void setSituacion(String situacion) {
        this.situacion = situacion;
    }

    public Date getFechaValidacion() {
        return fechaValidacion;
    }

    public void setFechaValidacion(Date fechaValidacion) {
        this.fechaValidacion = fechaValidacion;
    }

    @DatabaseField
    String procedencia;

    public String getProcedencia() {
        return procedencia;
    }

    public void setProcedencia(String procedencia) {
        this.procedencia = procedencia;
    }

    @DatabaseField
    int idRel;

    public int getIdRel() {
        return idRel;
    }

    public void setIdRel(int idRel) {
        this.idRel = idRel;
    }

    /**
     * Besides not being persisted, this list is the only one here marked with GSonExclude; lineas
     * and entregas carry no such mark.
     */
    @GsonHelper.GSonExclude
    List<Foto> fotos;

    public List<Foto> getFotos() {
        return fotos;
    }

    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
    }

    public int getIdDorderel() {
        return idDorderel;
    }

    public void setIdDorderel(int idDorderel) {
        this.idDorderel = idDorderel;
    }
    @DatabaseField
    Date fechaFin;
    public Date getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }
}
