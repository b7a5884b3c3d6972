/*
 * Holds one IEquipo record whose @DatabaseField fields ORMLite maps to columns, keyed by an int Id
 * that the caller must set. Plain getters and setters expose each field, and the @Override members
 * are the ones IEquipo requires. getInfo reads several fields back through their getters and
 * chains them into one text with StringUtils.addLine. A plate-number line goes first only when the
 * Company check holds. The photo list sits beside the mapped fields but has no column.
 */
package com.dorderel.models.pci;

import com.dorderel.app.Company;
import com.dorderel.models.Foto;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class EquipoOTPCIBI implements IEquipo
{
    /**
     * Declared with id = true rather than generatedId, so ORMLite does not assign it. setId must
     * run before the row is created, and two objects with the same Id address the same row.
     */
    @DatabaseField(id = true)
    int Id;
    /**
     * ORMLite names each column after its field unless columnName is given, so renaming any
     * annotated field here also renames its column.
     */
    @DatabaseField
    String PCIId;
    @DatabaseField
    String Codigo;
    /**
     * UniqueId is a String column separate from the int primary key Id. Both are exposed through
     * IEquipo.
     */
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
    String Modelo;
    @DatabaseField
    String Marca;
    @DatabaseField
    Date FechaFabricacion;
    @DatabaseField
    Date FechaUltimoRetimbrado;
    @DatabaseField
    String Observaciones;
    @DatabaseField
    String NumeroEtiqueta;
    @DatabaseField
    String Accion;
    /**
     * Stored as a primitive int, so a record never given a value holds 0, not null.
     */
    @DatabaseField
    int Almacen;
    @DatabaseField
    Date FechaRevision;
    @DatabaseField
    boolean Venta;
    @DatabaseField
    boolean Cambio;
    @DatabaseField
    boolean Retimbre;
    @DatabaseField
    boolean Revision;
    @DatabaseField
    boolean Incidencia;
    /**
     * This field is lower case, unlike its neighbours, and that exact spelling becomes its column
     * name. setEstado receives the value under the parameter name estadoCodigo.
     */
    @DatabaseField
    String estado;
    @DatabaseField
    String NumPlaca;

    @DatabaseField
    boolean Rechazado;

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

    public String getModelo()
    {
        return Modelo;
    }

    public void setModelo(String modelo)
    {
        this.Modelo = modelo;
    }

    public String getMarca()
    {
        return Marca;
    }

    public void setMarca(String marca)
    {
        this.Marca = marca;
    }

    public Date getFechaFabricacion()
    {
        return FechaFabricacion;
    }

    public void setFechaFabricacion(Date fechaFabricacion)
    {
        this.FechaFabricacion = fechaFabricacion;
    }

    public Date getFechaUltimoRetimbrado()
    {
        return FechaUltimoRetimbrado;
    }

    public void setFechaUltimoRetimbrado(Date fechaUltimoRetimbrado)
    {
        this.FechaUltimoRetimbrado = fechaUltimoRetimbrado;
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

    public boolean isRetimbre()
    {
        return Retimbre;
    }

    public void setRetimbre(boolean retimbre)
    {
        this.Retimbre = retimbre;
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

    /**
     * Starts from null and replaces info with each StringUtils.addLine result, so every call
     * receives the text built so far and the call order is the line order. Text fields pass
     * through noNull, and dates pass through getStringDate before filling the %s pattern.
     */
    @Override
    public String getInfo()
    {
        String info = null;

        // Only when the Company check holds does the plate-number line come before the code line;
        // otherwise the text starts at Código.
        if(Company.isExtinsa()) {
            info = StringUtils.addLine(info, "Nº Placa: %s", StringUtils.noNull(getNumPlaca()));
        }

        info = StringUtils.addLine(info, "Código: %s", StringUtils.noNull(getCodigo()));
        info = StringUtils.addLine(info, "Orden: %s", StringUtils.noNull(getOrden()));
        info = StringUtils.addLine(info, "Fecha Alta: %s", StringUtils.getStringDate(getFechaAlta()));
        info = StringUtils.addLine(info, "Ubicación: %s", StringUtils.noNull(getUbicacion()));
        info = StringUtils.addLine(info, "Modelo: %s", StringUtils.noNull(getModelo()));
        info = StringUtils.addLine(info, "Marca: %s", StringUtils.noNull(getMarca()));
        info = StringUtils.addLine(info, "Fecha Fabr.: %s", StringUtils.noNull(StringUtils.getStringDate(getFechaFabricacion())));
        info = StringUtils.addLine(info, "Últ. Retimbre: %s", StringUtils.noNull(StringUtils.getStringDate(getFechaUltimoRetimbrado())));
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

    public int getAlmacen() {
        return Almacen;
    }

    public void setAlmacen(int almacenId) {
        this.Almacen = almacenId;
    }

    public String getNumeroEtiqueta()
    {
        return NumeroEtiqueta;
    }

    public void setNumeroEtiqueta(String numeroEtiqueta)
    {
        this.NumeroEtiqueta = numeroEtiqueta;
    }

    public boolean isVenta() {
        return Venta;
    }

    public void setVenta(boolean value) {
        this.Venta = value;
    }

    public boolean isCambio() {
        return Cambio;
    }

    public void setCambio(boolean value) {
        this.Cambio = value;
    }

    public boolean isRevision() {
        return Revision;
    }

    public void setRevision(boolean value) {
        this.Revision = value;
    }

    /**
     * Also read by getInfo, but only under the Company check.
     */
    public String getNumPlaca()
    {
        return NumPlaca;
    }

    public void setNumPlaca(String value) {
        this.NumPlaca = value;
    }

    public boolean isRechazado() {
        return Rechazado;
    }

    public void setRechazado(boolean value) {
        this.Rechazado = value;
    }
}
