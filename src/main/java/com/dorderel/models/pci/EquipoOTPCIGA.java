/*
 * Keeps one equipment record of another kind as an ORMLite row, with each DatabaseField field
 * mapped to a column of the same name and Id, marked id = true, as the primary key the caller
 * supplies. CaudalNominal, PresionNominal and ReservaAgua are stored as doubles, the rest of the
 * descriptive data as strings and dates. Accessors assign and return fields unchanged; getInfo
 * composes a six-entry summary through StringUtils, and the photo list is kept only in memory.
 * Through IEquipo it answers the same calls as the other equipment classes in this package.
 */
package com.dorderel.models.pci;

import com.dorderel.models.Foto;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class EquipoOTPCIGA implements IEquipo {

    //region ORMLITE PROPERTIES
    @DatabaseField(id = true)
    int Id;

    /**
     * UniqueId is a string key kept apart from the int primary key and exposed through getUniqueId
     * and setUniqueId.
     */
    @DatabaseField
    String UniqueId;

    @DatabaseField
    String PCIId;

    @DatabaseField
    String Codigo;

    @DatabaseField
    Date FechaAlta;

    @DatabaseField
    Date FechaBaja;

    @DatabaseField
    String Ubicacion;

    /**
     * The three double columns default to 0.0 when never set, so an unset value reads the same as
     * a real zero; the code attaches no unit to them.
     */
    @DatabaseField
    double CaudalNominal;

    @DatabaseField
    double PresionNominal;

    @DatabaseField
    double ReservaAgua;

    /**
     * TipoFuente and TipoBombas are free strings; nothing in this class limits them to a set of
     * values.
     */
    @DatabaseField
    String TipoFuente;

    @DatabaseField
    String TipoBombas;

    @DatabaseField
    String NormaDiseno;

    @DatabaseField
    String Descripcion;

    @DatabaseField
    String Modelo;

    @DatabaseField
    String Fabricante;

    @DatabaseField
    String Observaciones;
    //endregion

    @DatabaseField
    String Accion;
    @Override
    public String getAccion() {
        return Accion;
    }
    public void setAccion(String accion) {
        Accion = accion;
    }

    /**
     * Accion, Incidencia, FechaRevision and estado are declared beside their accessors, outside
     * the region, yet each is still a column.
     */
    @DatabaseField
    boolean Incidencia;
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

    /**
     * The lowercase name makes the column estado under ORMLite's default naming, so renaming the
     * field renames the column.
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

    public String getUbicacion() {
        return Ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        Ubicacion = ubicacion;
    }

    public double getCaudalNominal() {
        return CaudalNominal;
    }

    public void setCaudalNominal(double caudalNominal) {
        CaudalNominal = caudalNominal;
    }

    public double getPresionNominal() {
        return PresionNominal;
    }

    public void setPresionNominal(double presionNominal) {
        PresionNominal = presionNominal;
    }

    public double getReservaAgua() {
        return ReservaAgua;
    }

    public void setReservaAgua(double reservaAgua) {
        ReservaAgua = reservaAgua;
    }

    public String getTipoFuente() {
        return TipoFuente;
    }

    public void setTipoFuente(String tipoFuente) {
        TipoFuente = tipoFuente;
    }

    public String getTipoBombas() {
        return TipoBombas;
    }

    public void setTipoBombas(String tipoBombas) {
        TipoBombas = tipoBombas;
    }

    public String getNormaDiseno() {
        return NormaDiseno;
    }

    public void setNormaDiseno(String normaDiseno) {
        NormaDiseno = normaDiseno;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public String getModelo() {
        return Modelo;
    }

    public void setModelo(String modelo) {
        Modelo = modelo;
    }

    public String getFabricante() {
        return Fabricante;
    }

    public void setFabricante(String fabricante) {
        Fabricante = fabricante;
    }

    @Override
    public String getObservaciones() {
        return Observaciones;
    }

    public void setObservaciones(String observaciones) {
        Observaciones = observaciones;
    }

    /**
     * Threads one string through StringUtils.addLine, starting from null and feeding each result
     * into the next call, in six calls from Código to Fabricante.
     */
    @Override
    public String getInfo() {
        String info = StringUtils.addLine(null, "Código: %s", getCodigo());
        // The pattern is only %s, so the Descripcion text appears with no label in front of it.
        info = StringUtils.addLine(info, "%s", StringUtils.noNull(getDescripcion()));
        // FechaAlta is turned into text by StringUtils.getStringDate before noNull; FechaBaja,
        // FechaRevision and the three doubles stay out of the summary.
        info = StringUtils.addLine(info, "Fecha Alta: %s", StringUtils.noNull(StringUtils.getStringDate(getFechaAlta())));
        info = StringUtils.addLine(info, "Ubicación: %s", StringUtils.noNull(getUbicacion()));
        info = StringUtils.addLine(info, "Modelo: %s", StringUtils.noNull(getModelo()));
        info = StringUtils.addLine(info, "Fabricante: %s", StringUtils.noNull(getFabricante()));

        return info;
    }

    /**
     * Not a DatabaseField, so the row never stores it; it has GsonHelper's exclude annotation, and
     * setFotos keeps the caller's list reference, which getFotos returns unchanged.
     */
    @GsonHelper.GSonExclude
    List<Foto> fotos;
    @Override
    public List<Foto> getFotos() {
        return fotos;
    }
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

}
