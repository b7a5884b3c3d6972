/*
 * Holds one IEquipo record with seventeen ORMLite-mapped fields, among them the ints NumZonas and
 * NumFuentes, keyed by an int Id that the caller sets. Getters and setters pass values through
 * unchanged, and the @Override members are those IEquipo requires. getInfo builds the display text
 * and puts the description on a line of its own with no label. The photo list lives only in
 * memory.
 */
package com.dorderel.models.pci;

import com.dorderel.models.Foto;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class EquipoOTPCIDT implements IEquipo
{
    /**
     * Declared with id = true rather than generatedId, so ORMLite takes this value as given for
     * the primary key. It must be set before the row is created.
     */
    @DatabaseField(id = true)
    int Id;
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
     * NumZonas and NumFuentes are primitive ints, so an unset value is 0. getInfo prints that 0
     * through %d rather than skipping the line.
     */
    @DatabaseField
    int NumZonas;
    @DatabaseField
    int NumFuentes;
    @DatabaseField
    String Observaciones;
    @DatabaseField
    String Accion;
    @DatabaseField
    Date FechaRevision;
    @DatabaseField
    boolean Incidencia;
    /**
     * This field is lower case, unlike its neighbours. ORMLite uses the field name as the default
     * column name, so the column is named estado.
     */
    @DatabaseField
    String estado;
    @DatabaseField
    String Descripcion;
    @DatabaseField
    String Modelo;
    @DatabaseField
    String UniqueId;
    /**
     * Mapped and exposed by its own accessors, but it is not part of IEquipo and getInfo does not
     * show it.
     */
    @DatabaseField
    String NumeroEtiqueta;

    @GsonHelper.GSonExclude
    List<Foto> fotos;

    @Override
    public int getId()
    {
        return Id;
    }

    public void setId(int id)
    {
        this.Id = id;
    }

    @Override
    public String getPCIId()
    {
        return PCIId;
    }

    public void setPCIId(String pciid)
    {
        this.PCIId = pciid;
    }

    @Override
    public String getCodigo()
    {
        return Codigo;
    }

    public void setCodigo(String codigo)
    {
        this.Codigo= codigo;
    }

    public String getDescripcion()
    {
        return Descripcion;
    }

    public void setDescripcion(String descripcion)
    {
        this.Descripcion= descripcion;
    }

    public Date getFechaAlta()
    {
        return FechaAlta;
    }

    public void setFechaAlta(Date fechaAlta)
    {
        this.FechaAlta = fechaAlta;
    }

    public Date getFechaBaja()
    {
        return FechaBaja;
    }

    public void setFechaBaja(Date fechaBaja)
    {
        this.FechaBaja = fechaBaja;
    }

    public String getModelo()
    {
        return Modelo;
    }

    public void setModelo(String modelo)
    {
        this.Modelo = modelo;
    }

    public String getUbicacion()
    {
        return Ubicacion;
    }

    public void setUbicacion(String ubicacion)
    {
        this.Ubicacion = ubicacion;
    }

    public int getNumZonas()
    {
        return NumZonas;
    }

    public void setNumZonas(int numZonas)
    {
        this.NumZonas = numZonas;
    }

    public int getNumFuentes()
    {
        return NumFuentes;
    }

    public void setNumFuentes(int numFuentes)
    {
        this.NumFuentes = numFuentes;
    }

    @Override
    public String getAccion()
    {
        return Accion;
    }

    public void setAccion(String accion)
    {
        this.Accion = accion;
    }

    @Override
    public boolean isIncidencia()
    {
        return Incidencia;
    }

    @Override
    public void setIncidencia(boolean incidencia)
    {
        this.Incidencia = incidencia;
    }

    @Override
    public String getObservaciones()
    {
        return Observaciones;
    }

    public void setObservaciones(String observaciones)
    {
        this.Observaciones = observaciones;
    }

    @Override
    public Date getFechaRevision()
    {
        return FechaRevision;
    }

    public void setFechaRevision(Date fechaRevision)
    {
        this.FechaRevision = fechaRevision;
    }

    @Override
    public String getEstado()
    {
        return estado;
    }

    public void setEstado(String estadoCodigo)
    {
        this.estado = estadoCodigo;
    }

    @Override
    public String getInfo()
    {
        String info = null;
        info = StringUtils.addLine(info, "Código: %s", getCodigo());
        info = StringUtils.addLine(info, "%s", StringUtils.noNull(getDescripcion()));
        info = StringUtils.addLine(info, "Fecha Alta: %s", StringUtils.getStringDate(getFechaAlta()));
        info = StringUtils.addLine(info, "Ubicación: %s", StringUtils.noNull(getUbicacion()));
        info = StringUtils.addLine(info, "Modelo: %s", StringUtils.noNull(getModelo()));
        // The counts are ints and go to %d patterns. Being primitives they are never null, so no
        // noNull wrapper applies to them.
        info = StringUtils.addLine(info, "Nº Zonas: %d", getNumZonas());
        info = StringUtils.addLine(info, "Nº Fuentes: %d", getNumFuentes());
        return info;
    }

    @Override
    public List<Foto> getFotos()
    {
        return fotos;
    }

    @Override
    public void setFotos(List<Foto> fotos)
    {
        this.fotos = fotos;
    }

    @Override
    public String getUniqueId() {
        return UniqueId;
    }

    @Override
    public void setUniqueId(String uniqueid) {
        this.UniqueId = uniqueid;
    }

    public String getNumeroEtiqueta()
    {
        return NumeroEtiqueta;
    }

    public void setNumeroEtiqueta(String numeroEtiqueta)
    {
        this.NumeroEtiqueta = numeroEtiqueta;
    }
}
