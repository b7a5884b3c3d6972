/*
 * Records one stretch of an operator's work as an ORMLite row, linked by a foreign key to the job
 * it belongs to, with the kind of job kept as a one-letter code in tipo. The static create
 * overloads are the usual entry point. Each copies the start date and operator code from the given
 * job line, fills that single link, sets the matching letter (A, E, P, R or O), and leaves the end
 * date, name, signature and other links unset. The links and the transfer flag are excluded from
 * Gson output.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class TrabajoOperario {

     /*
        CONF	id	        int, ID Main, Autonumerico, no nulo, único
        CONF	codigoOperario	Varchar, Código del operario
        CONF	fechaInicio	    Date, Fecha de inicio del trabajo
        CONF	fechaFin	    Date, Fecha fin del trabajo (Opcional)
        CONF	tipo	        Varchar, 'A' para aviso, 'E' para engrase, 'P' para parte, 'R' para repaso u 'O' para OT.
        CONF	aviso	        One to One (LineaAviso)
        CONF	repaso	        One to One (LineaRepaso)
        CONF	fechaTraspaso	boolean, si ya se han traspasado los datos
     */

    @DatabaseField(generatedId = true) int id;
    @DatabaseField Date fechaInicio;
    @DatabaseField Date fechaFin;
    @DatabaseField String codigoOperario;
    /**
     * One-letter job kind; each factory sets the letter that goes with the one link it fills.
     */
    @DatabaseField String tipo;
    @DatabaseField String nombre;
    @DatabaseField String firma;
    @DatabaseField boolean tiempoCompleto;
    /**
     * Despite its name, this is a boolean flag for whether the row's data has been transferred,
     * not a date.
     */
    @GsonHelper.GSonExclude @DatabaseField boolean fechaTraspaso;
    /**
     * For foreign fields ORMLite stores only the linked row's id in a column, so the linked object
     * has to be saved on its own, and when read back it may hold only its id unless it is
     * refreshed.
     */
    @GsonHelper.GSonExclude @DatabaseField(foreign = true) private LineaOT ot;
    @GsonHelper.GSonExclude @DatabaseField(foreign = true) private LineaEngrase engrase;
    @GsonHelper.GSonExclude @DatabaseField(foreign = true) private LineaAviso aviso;
    @GsonHelper.GSonExclude @DatabaseField(foreign = true) private Parte parte;
    @GsonHelper.GSonExclude @DatabaseField(foreign = true) private LineaRepaso repaso;
    @GsonHelper.GSonExclude @DatabaseField(foreign = true) private Acta acta;
    @GsonHelper.GSonExclude @DatabaseField(foreign = true) private LineaIncidencia incidencia;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(Date fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public Date getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public String getCodigoOperario() {
        return codigoOperario;
    }

    public void setCodigoOperario(String codigoOperario) {
        this.codigoOperario = codigoOperario;
    }

    public boolean isFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(boolean fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }

    public LineaAviso getAviso() {
        return aviso;
    }

    public void setAviso(LineaAviso aviso) {
        this.aviso = aviso;
    }

    public LineaEngrase getEngrase() {
        return engrase;
    }

    public void setEngrase(LineaEngrase engrase) {
        this.engrase = engrase;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public TrabajoOperario(){
    }

    /**
     * A null line throws NullPointerException at the first getter call. The returned object is not
     * saved here, so the caller must persist it.
     */
    public static TrabajoOperario create(LineaAviso aviso){
        TrabajoOperario t = new TrabajoOperario();
        t.setFechaInicio(aviso.getFechaInicio());
        t.setAviso(aviso);
        t.setCodigoOperario(aviso.getCodigoOperario());
        t.setTipo("A");
        return t;
    }

    /**
     * The acta and incidencia links have no factory, so a row for them is built with the
     * constructor and setters, and tipo must be set by hand.
     */
    public Acta getActa() {
        return acta;
    }

    public void setActa(Acta acta) {
        this.acta = acta;
    }

    public static TrabajoOperario create(LineaEngrase engrase){
        TrabajoOperario t = new TrabajoOperario();
        t.setFechaInicio(engrase.getFechaInicio());
        t.setEngrase(engrase);
        t.setCodigoOperario(engrase.getCodigoOperario());
        t.setTipo("E");
        return t;
    }

    public static TrabajoOperario create(Parte parte){
        TrabajoOperario t = new TrabajoOperario();
        t.setFechaInicio(parte.getFechaInicio());
        t.setParte(parte);
        t.setCodigoOperario(parte.getCodigoOperario());
        t.setTipo("P");
        return t;
    }

    public static TrabajoOperario create(LineaRepaso repaso){
        TrabajoOperario t = new TrabajoOperario();
        t.setFechaInicio(repaso.getFechaInicio());
        t.setRepaso(repaso);
        t.setCodigoOperario(repaso.getCodigoOperario());
        t.setTipo("R");
        return t;
    }

    public static TrabajoOperario create(LineaOT ot){
        TrabajoOperario t = new TrabajoOperario();
        t.setFechaInicio(ot.getFechaInicio());
        t.setOt(ot);
        t.setCodigoOperario(ot.getCodigoOperario());
        t.setTipo("O");
        return t;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Parte getParte() {
        return parte;
    }

    public void setParte(Parte parte) {
        this.parte = parte;
    }

    public LineaRepaso getRepaso() {
        return repaso;
    }

    public void setRepaso(LineaRepaso repaso) {
        this.repaso = repaso;
    }

    public boolean isTiempoCompleto() {
        return tiempoCompleto;
    }

    public void setTiempoCompleto(boolean tiempoCompleto) {
        this.tiempoCompleto = tiempoCompleto;
    }

    public String getFirma() {
        return firma;
    }

    public void setFirma(String firma) {
        this.firma = firma;
    }

    public LineaOT getOt() {
        return ot;
    }

    public void setOt(LineaOT ot) {
        this.ot = ot;
    }

    public LineaIncidencia getIncidencia() {
        return incidencia;
    }

    public void setIncidencia(LineaIncidencia incidencia) {
        this.incidencia = incidencia;
    }
}
