/*
 * Maps one anomaly recorded on an appliance to a table through ORMLite. It keeps the appliance
 * code, the source and target operator codes, start, end and transfer dates, observations, a
 * resolution and a flag for whether the reading was transferred. idDorderel is indexed for
 * lookups. fotos is neither a column nor serialized by Gson. getInfo joins this record with the
 * matching Aparato from DataContext to build a short text summary.
 */
package com.dorderel.models;

import com.dorderel.data.DataContext;
import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class Anomalia {

    /**
     * Generated by the database when the row is created, and 0 until then.
     */
    @DatabaseField(generatedId = true)
    int id;

    /**
     * index = true makes ORMLite create an index on this column when it creates the table, which
     * speeds up queries that filter by idDorderel.
     */
    @DatabaseField(index = true)
    int idDorderel;

    @DatabaseField
    String numAnomalia;

    @DatabaseField
    String codigoAparato;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @DatabaseField
    String codigoOperario;

    public String getCodigoOperario() {
        return codigoOperario;
    }

    public void setCodigoOperario(String codigoOperario) {
        this.codigoOperario = codigoOperario;
    }

    public int getIdDorderel() {
        return idDorderel;
    }

    public void setIdDorderel(int idDorderel) {
        this.idDorderel = idDorderel;
    }

    public String getCodigoAparato() {
        return codigoAparato;
    }

    public void setCodigoAparato(String codigoAparato) {
        this.codigoAparato = codigoAparato;
    }

    @DatabaseField
    Date fecha;

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    @DatabaseField
    Date fechaFin;

    public Date getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    @DatabaseField
    String observaciones;

    @DatabaseField
    String codigoOperarioDestino;

    public String getCodigoOperarioDestino() {
        return codigoOperarioDestino;
    }

    public void setCodigoOperarioDestino(String codigoOperarioDestino) {
        this.codigoOperarioDestino = codigoOperarioDestino;
    }


    @DatabaseField
    Date fechaTraspaso;

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }


    public String getNumAnomalia() {
        return numAnomalia;
    }

    public void setNumAnomalia(String numAnomalia) {
        this.numAnomalia = numAnomalia;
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

    @DatabaseField
    String resolucion;

    @DatabaseField
    boolean marcaLecturaTraspasada;

    public boolean isMarcaLecturaTraspasada() {
        return marcaLecturaTraspasada;
    }

    public void setMarcaLecturaTraspasada(boolean marcaLecturaTraspasada) {
        this.marcaLecturaTraspasada = marcaLecturaTraspasada;
    }


    /**
     * Not a column. This attribute is excluded from Gson output through GsonHelper.GSonExclude, so
     * photos must be loaded and attached separately.
     */
    @GsonHelper.GSonExclude
    List<Foto> fotos;

    public List<Foto> getFotos() {
        return fotos;
    }

    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
    }

    /**
     * Builds four newline-terminated lines: the appliance code, its name, its town, and this
     * anomaly's observations. The appliance fields come from the Aparato that
     * DataContext.getAparatos() returns for codigoAparato. If that lookup gives null, the field
     * reads below throw NullPointerException. String.format prints null values as "null", for
     * example when observaciones is unset.
     */
    public String getInfo() {
        Aparato item = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
        String text = String.format("Aparato: %s\n", item.codigoAparato);
        text += String.format("%s\n", item.nombreAparato);
        text += String.format("%s\n", item.poblacionAparato);
        text += String.format("%s\n", observaciones);
        return text;
    }
}
