/*
 * Holds a compact IEquipo record with twelve ORMLite-mapped fields, keyed by an int Id that the
 * caller sets, plus a photo list that is not mapped. Getters and setters pass fields through
 * unchanged. getInfo summarises only the code, registration date and model.
 */
package com.dorderel.models.pci;

import com.dorderel.models.Foto;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class EquipoOTPCICS implements IEquipo
{
    /**
     * With id = true, ORMLite uses this value as given for the primary key, so it must be set
     * before the record is saved.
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
    String Modelo;
    @DatabaseField
    String Observaciones;
    @DatabaseField
    String Accion;
    @DatabaseField
    Date FechaRevision;
    @DatabaseField
    boolean Incidencia;
    /**
     * This field is lower case, unlike its neighbours. Because ORMLite takes the field name as the
     * column name by default, the column is named estado.
     */
    @DatabaseField
    String estado;
    @DatabaseField
    String UniqueId;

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
        info = StringUtils.addLine(info, "Código: %s", StringUtils.noNull(getCodigo()));
        info = StringUtils.addLine(info, "Fecha Alta: %s", StringUtils.getStringDate(getFechaAlta()));
        info = StringUtils.addLine(info, "Modelo: %s", StringUtils.noNull(getModelo()));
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
}
