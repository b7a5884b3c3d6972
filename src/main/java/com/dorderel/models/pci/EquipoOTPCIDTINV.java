/*
 * Holds one IEquipo record mapped by ORMLite, keyed by an int Id that the caller sets. Beside the
 * common fields it keeps Voltaje, Intensidad and their battery variants as strings, an int
 * NumBaterias, and an int EquipoOTPCIDetectorId with a String TipoDetector. Getters and setters
 * pass values through unchanged, and the @Override members are those IEquipo requires. getInfo
 * summarises the identity and location fields and adds a Tipo line only when one is present.
 * Photos are held in memory only.
 */
package com.dorderel.models.pci;

import com.dorderel.models.Foto;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class EquipoOTPCIDTINV implements IEquipo
{
    /**
     * With id = true, ORMLite does not generate this value, so the caller must set it before the
     * row is created. Two objects with the same Id address the same row.
     */
    @DatabaseField(id = true)
    int Id;
    @DatabaseField
    String PCIId;
    @DatabaseField
    String Codigo;
    @DatabaseField
    String UniqueId;
    @DatabaseField
    Date FechaAlta;
    @DatabaseField
    Date FechaBaja;
    @DatabaseField
    String Ubicacion;
    @DatabaseField
    String Orden;
    @DatabaseField
    String Marca;
    @DatabaseField
    String Modelo;
    @DatabaseField
    String Tipo;
    @DatabaseField
    String Zona;
    @DatabaseField
    Date FechaFabricacion;
    /**
     * Voltaje, VoltajeBateria, Intensidad and IntensidadBateria are Strings, not numbers, so this
     * class neither parses nor checks them and keeps whatever text it is given.
     */
    @DatabaseField
    String Voltaje;
    @DatabaseField
    String VoltajeBateria;
    @DatabaseField
    String Intensidad;
    @DatabaseField
    String IntensidadBateria;
    /**
     * NumBaterias and EquipoOTPCIDetectorId are primitive ints, so an unset value reads back as 0
     * rather than null. Code reading them must treat 0 as possibly never set.
     */
    @DatabaseField
    int NumBaterias;
    @DatabaseField
    int EquipoOTPCIDetectorId;
    @DatabaseField
    String TipoDetector;
    @DatabaseField
    String Observaciones;
    @DatabaseField
    String Accion;
    @DatabaseField
    Date FechaRevision;
    @DatabaseField
    boolean Incidencia;
    /**
     * This field is lower case, unlike its neighbours. ORMLite takes the field name as the default
     * column name, so the column is named estado.
     */
    @DatabaseField
    String estado;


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

    /**
     * Only the int id is kept here. This class does not resolve it to another object, and
     * TipoDetector is stored separately beside it.
     */
    public int getEquipoOTPCIDetectorId()
    {
        return EquipoOTPCIDetectorId;
    }

    public void setEquipoOTPCIDetectorId(int equipoOTPCIDetectorId)
    {
        this.EquipoOTPCIDetectorId= equipoOTPCIDetectorId;
    }

    public String getTipoDetector()
    {
        return TipoDetector;
    }

    public void setTipoDetector(String tipoDetector)
    {
        this.TipoDetector= tipoDetector;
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

    public String getUbicacion()
    {
        return Ubicacion;
    }

    public void setUbicacion(String ubicacion)
    {
        this.Ubicacion = ubicacion;
    }

    public String getOrden()
    {
        return Orden;
    }

    public void setOrden(String orden)
    {
        this.Orden = orden;
    }

    public String getMarca()
    {
        return Marca;
    }

    public void setMarca(String marca)
    {
        this.Marca = marca;
    }

    public String getModelo()
    {
        return Modelo;
    }

    public void setModelo(String modelo)
    {
        this.Modelo = modelo;
    }

    public String getTipo()
    {
        return Tipo;
    }

    public void setTipo(String tipo)
    {
        this.Tipo = tipo;
    }

    public String getZona()
    {
        return Zona;
    }

    public void setZona(String zona)
    {
        this.Zona = zona;
    }

    public Date getFechaFabricacion()
    {
        return FechaFabricacion;
    }

    public void setFechaFabricacion(Date fechaFabricacion)
    {
        this.FechaFabricacion = fechaFabricacion;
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

    public String getVoltaje()
    {
        return Voltaje;
    }

    public void setVoltaje(String voltaje)
    {
        this.Voltaje = voltaje;
    }

    public String getVoltajeBateria()
    {
        return VoltajeBateria;
    }

    public void setVoltajeBateria(String voltajeBateria)
    {
        this.VoltajeBateria = voltajeBateria;
    }

    public String getIntensidad()
    {
        return Intensidad;
    }

    public void setIntensidad(String intensidad)
    {
        this.Intensidad = intensidad;
    }

    public String getIntensidadBateria()
    {
        return IntensidadBateria;
    }

    public void setIntensidadBateria(String intensidadBateria)
    {
        this.IntensidadBateria = intensidadBateria;
    }

    public int getNumBaterias()
    {
        return NumBaterias;
    }

    public void setNumBaterias(int numBaterias)
    {
        this.NumBaterias = numBaterias;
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
        info = StringUtils.addLine(info, "Código: %s", getCodigo());
        info = StringUtils.addLine(info, "Fecha Alta: %s", StringUtils.noNull(StringUtils.getStringDate(getFechaAlta())));
        info = StringUtils.addLine(info, "Ubicación: %s", StringUtils.noNull(getUbicacion()));
        info = StringUtils.addLine(info, "Marca: %s", StringUtils.noNull(getMarca()));
        info = StringUtils.addLine(info, "Modelo: %s", StringUtils.noNull(getModelo()));

        // The Tipo line is optional: when StringUtils.isEmpty reports the value empty, the sixth
        // addLine call is skipped and the text ends after Modelo. That check stands in front of
        // the value, so it is passed without noNull.
        if(!StringUtils.isEmpty(getTipo()))
            info = StringUtils.addLine(info, "Tipo: %s", getTipo());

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
