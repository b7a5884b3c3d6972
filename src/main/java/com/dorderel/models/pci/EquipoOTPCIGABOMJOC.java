/*
 * Keeps one equipment record of a further kind as an ORMLite row, each DatabaseField field a
 * column named after it, with Id (id = true) as the primary key set by the caller. Beside
 * identifiers and dates it stores Fabricante, Modelo and NumSerie as strings, CaudalNominal,
 * Potencia and PresionNominal as doubles, and an int EquipoOTPCIGrupoAbastecimientoId. Accessors
 * assign and return values with no checks, getInfo renders a five-entry summary, and the photo
 * list is held only in memory; IEquipo lets callers use it like the other equipment classes here.
 */
package com.dorderel.models.pci;

import com.dorderel.models.Foto;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class EquipoOTPCIGABOMJOC implements IEquipo {

    //region ORMLITE PROPERTIES
    @DatabaseField(id = true)
    int Id;

    @DatabaseField
    String UniqueId;

    @DatabaseField
    String PCIId;

    @DatabaseField
    String Codigo;

    /**
     * Stored as a plain int column with no foreign mapping, so ORMLite loads only the number; when
     * never set it reads as 0.
     */
    @DatabaseField
    int EquipoOTPCIGrupoAbastecimientoId;

    @DatabaseField
    Date FechaAlta;

    @DatabaseField
    Date FechaBaja;

    /**
     * Orden is stored and has accessors but is not part of getInfo.
     */
    @DatabaseField
    String Orden;

    @DatabaseField
    String Fabricante;

    @DatabaseField
    String Modelo;

    @DatabaseField
    String NumSerie;

    /**
     * CaudalNominal, Potencia and PresionNominal are doubles with no unit in the code and read 0.0
     * when never set.
     */
    @DatabaseField
    double CaudalNominal;

    @DatabaseField
    double Potencia;

    @DatabaseField
    double PresionNominal;

    @DatabaseField
    String Ubicacion;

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
     * Accion, Incidencia, FechaRevision and estado sit outside the region next to their accessors
     * but are mapped as columns all the same.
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
     * Lowercase field name, so the column is called estado under ORMLite's default naming.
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

    public int getEquipoOTPCIGrupoAbastecimientoId() {
        return EquipoOTPCIGrupoAbastecimientoId;
    }

    public void setEquipoOTPCIGrupoAbastecimientoId(int equipoOTPCIGrupoAbastecimientoId) {
        EquipoOTPCIGrupoAbastecimientoId = equipoOTPCIGrupoAbastecimientoId;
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

    public String getOrden() {
        return Orden;
    }

    public void setOrden(String orden) {
        Orden = orden;
    }

    public String getFabricante() {
        return Fabricante;
    }

    public void setFabricante(String fabricante) {
        Fabricante = fabricante;
    }

    public String getModelo() {
        return Modelo;
    }

    public void setModelo(String modelo) {
        Modelo = modelo;
    }

    public String getNumSerie() {
        return NumSerie;
    }

    public void setNumSerie(String numSerie) {
        NumSerie = numSerie;
    }

    public double getCaudalNominal() {
        return CaudalNominal;
    }

    public void setCaudalNominal(double caudalNominal) {
        CaudalNominal = caudalNominal;
    }

    public double getPotencia() {
        return Potencia;
    }

    public void setPotencia(double potencia) {
        Potencia = potencia;
    }

    public double getPresionNominal() {
        return PresionNominal;
    }

    public void setPresionNominal(double presionNominal) {
        PresionNominal = presionNominal;
    }

    public String getUbicacion() {
        return Ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        Ubicacion = ubicacion;
    }

    @Override
    public String getObservaciones() {
        return Observaciones;
    }

    public void setObservaciones(String observaciones) {
        Observaciones = observaciones;
    }

    /**
     * Starts StringUtils.addLine from null and passes each result to the next call, in five calls:
     * Código, Ubicación, Nº Serie, Modelo, Fabricante; the dates and the three doubles are left
     * out.
     */
    @Override
    public String getInfo() {

        String info = StringUtils.addLine(null, "Código: %s", getCodigo());
        info = StringUtils.addLine(info, "Ubicación: %s", StringUtils.noNull(getUbicacion()));
        info = StringUtils.addLine(info, "Nº Serie: %s", StringUtils.noNull(getNumSerie()));
        info = StringUtils.addLine(info, "Modelo: %s", StringUtils.noNull(getModelo()));
        info = StringUtils.addLine(info, "Fabricante: %s", StringUtils.noNull(getFabricante()));

        return info;
    }

    /**
     * Not a DatabaseField, so never part of the row; it carries GsonHelper's exclude annotation
     * and stays null until setFotos stores a list reference, which getFotos hands back as is.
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
