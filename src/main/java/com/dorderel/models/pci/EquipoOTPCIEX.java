/*
 * Keeps one equipment record as a flat ORMLite row: each field annotated with DatabaseField
 * becomes a column named after the field, and Id, marked id = true, is the primary key, which the
 * caller supplies rather than the database. The getters and setters read and write fields directly
 * with no checks, so nulls and the Java defaults (false, 0) pass through as stored. getInfo builds
 * a text summary from nine of the fields through StringUtils, while the photo list lives only in
 * memory. Implementing IEquipo lets callers handle this row through the same methods as the other
 * equipment classes in this package.
 */
package com.dorderel.models.pci;

import com.dorderel.models.Foto;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class EquipoOTPCIEX implements IEquipo {

    /**
     * Cambio and Rechazado sit above the region marker yet are columns as well; only the
     * DatabaseField annotation decides what ORMLite maps, and the region comments group nothing
     * for it.
     */
    @DatabaseField
    boolean Cambio;

    @DatabaseField
    boolean Rechazado;

    //region ORMLITE PROPERTIES
    @DatabaseField(id = true)
    int Id;

    /**
     * Almacen is a primitive int, so a row that never had a value set reads back as 0 rather than
     * null.
     */
    @DatabaseField
    int Almacen;

    @DatabaseField
    String PCIId;

    @DatabaseField
    String Codigo;

    @DatabaseField
    String Marca;

    @DatabaseField
    String NumPlaca;

    /**
     * The Date columns can hold null; getInfo formats three of them with StringUtils.getStringDate
     * before printing.
     */
    @DatabaseField
    Date FechaFabricacion;

    @DatabaseField
    Date FechaUltimoRetimbrado;

    @DatabaseField
    String Ubicacion;

    @DatabaseField
    String Agente;

    /**
     * Incidencia is the only boolean flag in this class that IEquipo reaches, through isIncidencia
     * and setIncidencia.
     */
    @DatabaseField
    boolean Incidencia;

    @DatabaseField
    Date FechaAlta;

    @DatabaseField
    Date FechaBaja;

    @DatabaseField
    String Observaciones;

    @DatabaseField
    boolean Retimbre;

    @DatabaseField
    boolean Recarga;

    @DatabaseField
    boolean Presurizar;

    @DatabaseField
    boolean Taller;
    //endregion

    @DatabaseField
    String Carga;

    /**
     * Fields after the endregion marker, from Carga through UniqueId, are mapped exactly like
     * those inside it.
     */
    @DatabaseField
    String Orden;

    @DatabaseField
    String NumeroEtiqueta;

    @DatabaseField
    String Eficacia;

    @DatabaseField
    Date FechaCaducidad;

    @DatabaseField
    boolean Venta;

    /**
     * UniqueId is a string key held apart from the int primary key Id; IEquipo reads and writes it
     * through getUniqueId and setUniqueId.
     */
    @DatabaseField
    String UniqueId;

    @Override
    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    @Override
    public String getPCIId() {
        return PCIId;
    }

    public void setPCIId(String PCIId) {
        this.PCIId = PCIId;
    }

    @Override
    public String getCodigo() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
    }

    public String getMarca() {
        return Marca;
    }

    public void setMarca(String marca) {
        Marca = marca;
    }

    public String getNumPlaca() {
        return NumPlaca;
    }

    public void setNumPlaca(String numPlaca) {
        NumPlaca = numPlaca;
    }

    public Date getFechaFabricacion() {
        return FechaFabricacion;
    }

    public void setFechaFabricacion(Date fechaFabricacion) {
        FechaFabricacion = fechaFabricacion;
    }

    public Date getFechaUltimoRetimbrado() {
        return FechaUltimoRetimbrado;
    }

    public void setFechaUltimoRetimbrado(Date fechaUltimoRetimbrado) {
        FechaUltimoRetimbrado = fechaUltimoRetimbrado;
    }

    public String getUbicacion() {
        return Ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        Ubicacion = ubicacion;
    }

    public String getAgente() {
        return Agente;
    }

    public void setAgente(String agente) {
        Agente = agente;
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

    @Override
    public String getObservaciones() {
        return Observaciones;
    }

    public void setObservaciones(String observaciones) {
        Observaciones = observaciones;
    }

    public String getCarga() {
        return Carga;
    }

    public void setCarga(String carga) {
        Carga = carga;
    }

    public String getOrden() {
        return Orden;
    }

    public void setOrden(String orden) {
        Orden = orden;
    }

    /**
     * Accion, FechaRevision, estado, Revision and CartelExtintor are declared next to their
     * accessors rather than with the other fields, but each is still a column.
     */
    @DatabaseField
    String Accion;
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

    @Override
    public void setIncidencia(boolean incidencia) {
        Incidencia = incidencia;
    }

    @DatabaseField
    Date FechaRevision;
    @Override
    public Date getFechaRevision() {
        return FechaRevision;
    }
    public void setFechaRevision(Date fechaRevision) {
        FechaRevision = fechaRevision;
    }

    public boolean isRetimbre() {
        return Retimbre;
    }

    public void setRetimbre(boolean retimbre) {
        Retimbre = retimbre;
    }

    public boolean isRecarga() {
        return Recarga;
    }

    public void setRecarga(boolean recarga) {
        Recarga = recarga;
    }

    public boolean isPresurizar() {
        return Presurizar;
    }

    public boolean isTaller() {
        return Taller;
    }

    public void setPresurizar(boolean presurizar) {
        Presurizar = presurizar;
    }

    public void setTaller(boolean taller) {
        Taller = taller;
    }

    /**
     * The field name is lowercase, so under ORMLite's default naming the column is estado, unlike
     * the capitalized columns; renaming any field here renames its column.
     */
    @DatabaseField
    String estado;
    @Override
    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    /**
     * Builds the summary by threading one string through StringUtils.addLine: the first call
     * passes null as the text so far, and each later call passes the result of the one before, in
     * nine calls from Nº Placa to Últ. Retimbre.
     */
    @Override
    public String getInfo() {
        // Text fields go through StringUtils.noNull; the dates are first turned into text by
        // StringUtils.getStringDate.
        String info = StringUtils.addLine(null, "Nº Placa: %s", StringUtils.noNull(getNumPlaca()));
        info = StringUtils.addLine(info, "Código: %s", StringUtils.noNull(getCodigo()));
        info = StringUtils.addLine(info, "Orden: %s", StringUtils.noNull(getOrden()));
        info = StringUtils.addLine(info, "Fecha Alta: %s", StringUtils.getStringDate(getFechaAlta()));
        info = StringUtils.addLine(info, "Ubicación: %s", StringUtils.noNull(getUbicacion()));
        info = StringUtils.addLine(info, "Agente: %s", StringUtils.noNull(getAgente()));
        info = StringUtils.addLine(info, "Carga: %s", StringUtils.noNull(getCarga()));
        info = StringUtils.addLine(info, "Fecha Fabr.: %s", StringUtils.noNull(StringUtils.getStringDate(getFechaFabricacion())));
        info = StringUtils.addLine(info, "Últ. Retimbre: %s", StringUtils.noNull(StringUtils.getStringDate(getFechaUltimoRetimbrado())));
        return info;
    }

    /**
     * fotos has no DatabaseField, so ORMLite never stores it in the row, and it carries
     * GsonHelper's exclude annotation; within this class only setFotos assigns it, so it stays
     * null until that call.
     */
    @GsonHelper.GSonExclude
    List<Foto> fotos;
    @Override
    public List<Foto> getFotos() {
        return fotos;
    }
    /**
     * Stores the caller's list reference itself, and getFotos returns that same reference, so
     * changes made through either are shared.
     */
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

    public int getAlmacen() {
        return Almacen;
    }

    public void setAlmacen(int almacen) {
        Almacen = almacen;
    }

    public boolean isRechazado() {
        return Rechazado;
    }

    public void setRechazado(boolean rechazado) {
        Rechazado = rechazado;
    }

    public String getNumeroEtiqueta() {
        return NumeroEtiqueta;
    }

    public void setNumeroEtiqueta(String numeroEtiqueta) {
        NumeroEtiqueta = numeroEtiqueta;
    }

    public String getEficacia() {
        return Eficacia;
    }

    public void setEficacia(String eficacia) {
        Eficacia = eficacia;
    }

    public Date getFechaCaducidad() {
        return FechaCaducidad;
    }

    public void setFechaCaducidad(Date fechaCaducidad) {
        FechaCaducidad = fechaCaducidad;
    }

    public boolean isVenta() {
        return Venta;
    }

    public void setVenta(boolean venta) {
        Venta = venta;
    }

    public boolean isCambio() {
        return Cambio;
    }

    public void setCambio(boolean cambio) {
        Cambio = cambio;
    }

    /**
     * Revision is a boolean column, separate from the FechaRevision date column.
     */
    @DatabaseField
    boolean Revision;
    public boolean isRevision() {
        return Revision;
    }

    public void setRevision(boolean revision) {
        Revision = revision;
    }

    // Cartel Extintor
    @DatabaseField
    boolean CartelExtintor;
    public boolean isCartelExtintor() {
        return CartelExtintor;
    }
    public void setCartelExtintor(boolean cartelExtintor) {
        CartelExtintor = cartelExtintor;
    }
}
