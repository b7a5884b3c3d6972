/*
 * Keeps one equipment record as an ORMLite row, each DatabaseField field a column named after it
 * and Id (id = true) the primary key the caller supplies. It stores Ubicacion, Fabricante,
 * FechaInstalacion and Altura, along with an int EquipoOTPCIGrupoAbastecimientoId. Accessors
 * assign and return fields unchanged, getInfo renders a four-entry summary, and the photo list is
 * kept only in memory; through IEquipo it is handled like the other equipment classes here.
 */
package com.dorderel.models.pci;

import com.dorderel.models.Foto;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class EquipoOTPCIGADEPAGU implements IEquipo {

    //region ORMLITE PROPERTIES
    @DatabaseField(id = true)
    int Id;

    @DatabaseField
    String PCIId;

    @DatabaseField
    String Codigo;

    /**
     * A plain int column without foreign mapping; ORMLite loads only the number, and 0 when never
     * set.
     */
    @DatabaseField
    int EquipoOTPCIGrupoAbastecimientoId;

    @DatabaseField
    Date FechaAlta;

    @DatabaseField
    Date FechaBaja;

    @DatabaseField
    String Ubicacion;

    @DatabaseField
    String Fabricante;

    /**
     * FechaInstalacion is stored and exposed by its getter but is not part of getInfo.
     */
    @DatabaseField
    Date FechaInstalacion;

    /**
     * Altura is held as a string, so no numeric format or unit is imposed on it.
     */
    @DatabaseField
    String Altura;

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
     * Accion, Incidencia, FechaRevision, estado and UniqueId are declared next to their accessors
     * outside the region but are columns like the rest.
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
     * The lowercase name gives the column estado under ORMLite's default naming.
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

    public String getUbicacion() {
        return Ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        Ubicacion = ubicacion;
    }

    public String getFabricante() {
        return Fabricante;
    }

    public void setFabricante(String fabricante) {
        Fabricante = fabricante;
    }

    public Date getFechaInstalacion() {
        return FechaInstalacion;
    }

    public void setFechaInstalacion(Date fechaInstalacion) {
        FechaInstalacion = fechaInstalacion;
    }

    public String getAltura() {
        return Altura;
    }

    public void setAltura(String altura) {
        Altura = altura;
    }

    @Override
    public String getObservaciones() {
        return Observaciones;
    }

    public void setObservaciones(String observaciones) {
        Observaciones = observaciones;
    }

    /**
     * Makes four calls, starting StringUtils.addLine from null and feeding each result into the
     * next: Código, Ubicación, Fabricante, Altura.
     */
    @Override
    public String getInfo() {

        String info = StringUtils.addLine(null, "Código: %s", getCodigo());
        info = StringUtils.addLine(info, "Ubicación: %s", StringUtils.noNull(getUbicacion()));
        info = StringUtils.addLine(info, "Fabricante: %s", StringUtils.noNull(getFabricante()));
        info = StringUtils.addLine(info, "Altura: %s", StringUtils.noNull(getAltura()));

        return info;
    }

    /**
     * Not a DatabaseField, so the row never holds it; it has GsonHelper's exclude annotation, and
     * setFotos stores the caller's list reference, returned unchanged by getFotos.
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

    /**
     * Declared last, after the accessors, yet still a column; it is a string key separate from the
     * int primary key Id.
     */
    @DatabaseField
    String UniqueId;
    @Override
    public String getUniqueId() {
        return UniqueId;
    }

    @Override
    public void setUniqueId(String uniqueId) {
        UniqueId = uniqueId;
    }

}
