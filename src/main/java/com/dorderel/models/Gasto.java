/*
 * ORMLite entity for an operator expense: concept, quantity, amount, kilometres, plate, payment
 * method and notes. It points to its origin through tipo and idRel. It also copies the work order
 * identity (idOT, ejercicioOT, negocioOT, numOT) as plain columns rather than foreign objects.
 * fotos is kept only in memory.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

/**
 * Expense of an operator, tied by tipo and idRel to a notice, visit, order or report line.
 */
public class Gasto {

    /**
     * The database assigns the local key; idDorderel is a separate identifier set through its own
     * setter.
     */
    @DatabaseField(generatedId = true) int id;
    @DatabaseField int idDorderel;
    @DatabaseField String codigoOperario;
    @DatabaseField String tipo;
    /**
     * idRel has a setter but no getter in this class.
     */
    @DatabaseField int idRel;
    @DatabaseField int idOT;
    @DatabaseField int ejercicioOT;
    @DatabaseField String negocioOT;
    @DatabaseField String numOT;
    @DatabaseField Date fecha;
    /**
     * fechaFin can be set but has no getter here.
     */
    @DatabaseField Date fechaFin;
    @DatabaseField Date fechaTraspaso;
    /**
     * Both the concept code and its description are stored, so the saved description does not
     * follow later edits to the Concepto row.
     */
    @DatabaseField String codigoConcepto;
    @DatabaseField String descripcionConcepto;
    @DatabaseField double cantidad;
    /**
     * importe is stored on its own; nothing in this class derives it from cantidad or km.
     */
    @DatabaseField double importe;
    @DatabaseField double km;
    @DatabaseField String matricula;
    @DatabaseField String formaPago;
    @DatabaseField String observaciones;
    /**
     * Not annotated, so ORMLite neither saves nor loads it. fotos is null on every queried row
     * until setFotos is called.
     */
    List<Foto> fotos;

    public Gasto() {
    }

    public int getId() { return id; }
    public int getIdDorderel() { return idDorderel; }
    public void setIdDorderel(int idDorderel) { this.idDorderel = idDorderel; }
    public String getCodigoOperario() { return codigoOperario; }
    public void setCodigoOperario(String codigoOperario) { this.codigoOperario = codigoOperario; }
    public String getTipo() { return tipo; }
    public void setTipo(String tipo) { this.tipo = tipo; }
    public void setIdRel(int idRel) { this.idRel = idRel; }
    public int getIdOT() { return idOT; }
    public void setIdOT(int idOT) { this.idOT = idOT; }
    public int getEjercicioOT() { return ejercicioOT; }
    public void setEjercicioOT(int ejercicioOT) { this.ejercicioOT = ejercicioOT; }
    public String getNegocioOT() { return negocioOT; }
    public void setNegocioOT(String negocioOT) { this.negocioOT = negocioOT; }
    public String getNumOT() { return numOT; }
    public void setNumOT(String numOT) { this.numOT = numOT; }
    public Date getFecha() { return fecha; }
    public void setFecha(Date fecha) { this.fecha = fecha; }
    public void setFechaFin(Date fechaFin) { this.fechaFin = fechaFin; }
    public Date getFechaTraspaso() { return fechaTraspaso; }
    public void setFechaTraspaso(Date fechaTraspaso) { this.fechaTraspaso = fechaTraspaso; }
    public String getCodigoConcepto() { return codigoConcepto; }
    public void setCodigoConcepto(String codigoConcepto) { this.codigoConcepto = codigoConcepto; }
    public String getDescripcionConcepto() { return descripcionConcepto; }
    public void setDescripcionConcepto(String descripcionConcepto) { this.descripcionConcepto = descripcionConcepto; }
    public double getCantidad() { return cantidad; }
    public void setCantidad(double cantidad) { this.cantidad = cantidad; }
    public double getImporte() { return importe; }
    public void setImporte(double importe) { this.importe = importe; }
    public double getKm() { return km; }
    public void setKm(double km) { this.km = km; }
    public String getMatricula() { return matricula; }
    public void setMatricula(String matricula) { this.matricula = matricula; }
    public String getFormaPago() { return formaPago; }
    public void setFormaPago(String formaPago) { this.formaPago = formaPago; }
    public String getObservaciones() { return observaciones; }
    public void setObservaciones(String observaciones) { this.observaciones = observaciones; }
    public List<Foto> getFotos() { return fotos; }
    public void setFotos(List<Foto> fotos) { this.fotos = fotos; }
}
