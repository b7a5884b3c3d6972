/*
 * Maps one inspection report to a table through ORMLite. Each @DatabaseField becomes a column, the
 * database generates id, and firmaExterna is stored as a foreign key. The photo, line and
 * operator-work lists carry no @DatabaseField, so ORMLite does not store them in this table, and
 * fotos is also marked with GsonHelper.GSonExclude. Most members are plain accessors.
 * setProximaInspeccion also derives eje and mes, addTrabajo merges operator work into
 * trabajosOperario, and getHoraPlanificacionSegundaInspeccion formats the planned time of the
 * second inspection.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Acta {

    /**
     * The database assigns this key when the row is created. Until then it holds 0, which ORMLite
     * treats as "no id yet" for a generated id.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    int idDorderel;

    @DatabaseField
    int idFPDA;

    @DatabaseField
    String nombre;

    @DatabaseField
    String numInspeccion;

    @DatabaseField
    String codigoAparato;

    @DatabaseField
    Date ultimaInspeccion;

    @DatabaseField
    String pisoFirmante;

    @DatabaseField
    int estadoAparato;

    @DatabaseField
    int anos;

    @DatabaseField
    Date proximaInspeccion;

    @DatabaseField
    int incidenciaFirma;

    @DatabaseField
    String enicre;

    @DatabaseField
    String oca;

    @DatabaseField
    String domicilio;

    @DatabaseField
    String poblacion;

    @DatabaseField
    String codigoPostal;

    @DatabaseField
    String referencia;

    @DatabaseField
    String rae;

    @DatabaseField
    Date fechaDesplazamiento;

    @DatabaseField
    Date fechaInicio;

    @DatabaseField
    Date fechaFin;

    @DatabaseField
    String firmante;

    @DatabaseField
    String codigoOperario;

    @DatabaseField
    String codigoOperario2;

    @DatabaseField
    Date fechaFirmaCliente;

    @DatabaseField
    Date fechaFirmaOperario;

    @DatabaseField
    Date fechaFirmaOperario2;

    @DatabaseField
    String numActa;

    @DatabaseField
    String numActa2;

    @DatabaseField
    String numAviso;

    @DatabaseField
    String situacion;

    @DatabaseField
    boolean finalizada;

    @DatabaseField
    Date fechaPlanificacion;

    @DatabaseField
    Date fechaPlanningSegundaInspeccion;

    @DatabaseField
    String horaPlanificacion;

    @DatabaseField
    String observaciones;

    @DatabaseField
    Date fechaTraspaso;

    @DatabaseField
    boolean segundaVisita;

    @DatabaseField
    boolean requiereAtencion;

    @DatabaseField
    Date fechaSegundaInspeccion;

    @DatabaseField
    Date fechaRealizacionSegundaInspeccion;

    @DatabaseField
    boolean pda;

    @DatabaseField
    String operarioSegundaInspeccion;

    @DatabaseField
    String codigoOca;

    @DatabaseField
    Date fechaMarcaje;

    @DatabaseField
    Date fechaInicioActa;

    @DatabaseField
    String motivoParado;


    @DatabaseField
    String motivoParadoSpinner;

    @DatabaseField
    String cuestionarioId;

    @DatabaseField
    String cuestionarioOpeId;

    /**
     * Set by setProximaInspeccion from the year of proximaInspeccion, or of today when that date
     * is null. It is kept as its own column, so it survives reloads.
     */
    @DatabaseField
    String eje;

    /**
     * Set by setProximaInspeccion from Date.getMonth, so it counts from 0. A March date stores
     * "2", not "3".
     */
    @DatabaseField
    String mes;

    @DatabaseField
    String emailPDA;


    public int getId() {
        return id;
    }

    /**
     * With foreign = true and no foreignAutoRefresh, ORMLite fills only the id of this
     * FirmaExterna when it loads an Acta. Its other fields stay unset until that object is
     * refreshed from its own DAO.
     */
    public FirmaExterna getFirmaExterna() {
        return firmaExterna;
    }

    public void setFirmaExterna(FirmaExterna firmaExterna) {
        this.firmaExterna = firmaExterna;
    }

    /**
     * Declared after its accessors, but still a column. It holds the FirmaExterna id, or NULL when
     * no external signature is linked.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    private FirmaExterna firmaExterna;

    public void setId(int id) {
        this.id = id;
    }

    public int getIdDorderel() {
        return idDorderel;
    }

    public void setIdDorderel(int idDorderel) {
        this.idDorderel = idDorderel;
    }

    public int getIdFPDA() {
        return idFPDA;
    }

    public void setIdFPDA(int idFPDA) {
        this.idFPDA = idFPDA;
    }

    public String getNumInspeccion() {
        return numInspeccion;
    }

    public void setNumInspeccion(String numInspeccion) {
        this.numInspeccion = numInspeccion;
    }

    public String getCodigoAparato() {
        return codigoAparato;
    }

    public void setCodigoAparato(String codigoAparato) {
        this.codigoAparato = codigoAparato;
    }

    public Date getUltimaInspeccion() {
        return ultimaInspeccion;
    }

    public void setUltimaInspeccion(Date ultimaInspeccion) {
        this.ultimaInspeccion = ultimaInspeccion;
    }

    public String getPisoFirmante() {
        return pisoFirmante;
    }

    public void setPisoFirmante(String pisoFirmante) {
        this.pisoFirmante = pisoFirmante;
    }

    public int getEstadoAparato() {
        return estadoAparato;
    }

    public void setEstadoAparato(int estadoAparato) {
        this.estadoAparato = estadoAparato;
    }

    public int getAnos() {
        return anos;
    }

    public void setAnos(int anos) {
        this.anos = anos;
    }

    public Date getProximaInspeccion() {
        return proximaInspeccion;
    }

    /**
     * Stores the next inspection date and recomputes eje and mes from it. Deprecated Date.getYear
     * counts years since 1900 and getMonth counts from 0, so eje is the calendar year minus 1900
     * and a March date gives mes "2". ORMLite sets fields directly when it loads a row by default,
     * so this derivation runs only when code calls the setter.
     */
    @SuppressWarnings("deprecation")
    public void setProximaInspeccion(Date proximaInspeccion) {
        this.proximaInspeccion = proximaInspeccion;
        // A null date still leaves eje and mes filled, never null, because the else branch falls
        // back to the current date.
        if (proximaInspeccion != null) {
            eje = String.valueOf(proximaInspeccion.getYear());
            mes = String.valueOf(proximaInspeccion.getMonth());
        } else {
            // Uses the device's current date and default time zone, so two calls on either side of
            // midnight at a month boundary give different mes values.
            Date hoy = new Date();
            eje = String.valueOf(hoy.getYear());
            mes = String.valueOf(hoy.getMonth());
        }

    }

    public int getIncidenciaFirma() {
        return incidenciaFirma;
    }

    public void setIncidenciaFirma(int incidenciaFirma) {
        this.incidenciaFirma = incidenciaFirma;
    }

    public String getEmailPDA() {
        return emailPDA;
    }

    public void setEmailPDA(String emailPDA) {
        this.emailPDA = emailPDA;
    }


    public String getOca() {
        return oca;
    }

    public void setOca(String oca) {
        this.oca = oca;
    }

    public String getDomicilio() {
        return domicilio;
    }

    public void setDomicilio(String domicilio) {
        this.domicilio = domicilio;
    }

    public String getPoblacion() {
        return poblacion;
    }

    public void setPoblacion(String poblacion) {
        this.poblacion = poblacion;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getRae() {
        return rae;
    }

    public void setRae(String rae) {
        this.rae = rae;
    }

    public Date getFechaDesplazamiento() {
        return fechaDesplazamiento;
    }

    public void setFechaDesplazamiento(Date fechaDesplazamiento) {
        this.fechaDesplazamiento = fechaDesplazamiento;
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

    public String getFirmante() {
        return firmante;
    }

    public void setFirmante(String firmante) {
        this.firmante = firmante;
    }

    /**
     * Turns a null stored code into an empty string, so callers can compare or concatenate without
     * a null check. The setter below still stores null as given.
     */
    public String getCodigoOperario() {
        if (codigoOperario == null)
            return "";
        return codigoOperario;
    }

    public void setCodigoOperario(String codigoOperario) {
        this.codigoOperario = codigoOperario;
    }

    public Date getFechaFirmaCliente() {
        return fechaFirmaCliente;
    }

    public void setFechaFirmaCliente(Date fechaFirmaCliente) {
        this.fechaFirmaCliente = fechaFirmaCliente;
    }

    public Date getFechaFirmaOperario() {
        return fechaFirmaOperario;
    }

    public void setFechaFirmaOperario(Date fechaFirmaOperario) {
        this.fechaFirmaOperario = fechaFirmaOperario;
    }

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    /**
     * Not a table column. This attribute is excluded from Gson output through
     * GsonHelper.GSonExclude, so serialized reports carry no photos, and callers must load and
     * attach them separately.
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
     * Not a table column, and unlike fotos it is not marked for Gson exclusion, so any lines
     * attached here are serialized with the report.
     */
    List<LineaActa> lineas;

    public List<LineaActa> getLineas() {
        return lineas;
    }

    public void setLineas(List<LineaActa> lineas) {
        this.lineas = lineas;
    }

    public boolean isFinalizada() {
        return finalizada;
    }

    public void setFinalizada(boolean finalizada) {
        this.finalizada = finalizada;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNumActa() {
        return numActa;
    }

    public void setNumActa(String numActa) {
        this.numActa = numActa;
    }

    public String getEnicre() {
        return enicre;
    }

    public void setEnicre(String enicre) {
        this.enicre = enicre;
    }

    public String getSituacion() {
        return situacion;
    }

    public void setSituacion(String situacion) {
        this.situacion = situacion;
    }

    public Date getFechaPlanificacion() {
        return fechaPlanificacion;
    }

    public void setFechaPlanificacion(Date fechaPlanificacion) {
        this.fechaPlanificacion = fechaPlanificacion;
    }

    public String getHoraPlanificacion() {
        return horaPlanificacion;
    }

    public void setHoraPlanificacion(String horaPlanificacion) {
        this.horaPlanificacion = horaPlanificacion;
    }

    public String getCuestionarioId() {
        return cuestionarioId;
    }

    public void setCuestionarioId(String cuestionarioId) {
        this.cuestionarioId = cuestionarioId;
    }

    public String getCuestionarioOpeId() {
        return cuestionarioOpeId;
    }

    public void setCuestionarioOpeId(String cuestionarioOpeId) {
        this.cuestionarioOpeId = cuestionarioOpeId;
    }

    public String getNumActa2() {
        return numActa2;
    }

    public void setNumActa2(String numActa2) {
        this.numActa2 = numActa2;
    }

    public String getNumAviso() {
        return numAviso;
    }

    public void setNumAviso(String numAviso) {
        this.numAviso = numAviso;
    }

    public Date getFechaFirmaOperario2() {
        return fechaFirmaOperario2;
    }

    public void setFechaFirmaOperario2(Date fechaFirmaOperario2) {
        this.fechaFirmaOperario2 = fechaFirmaOperario2;
    }

    /**
     * Not a table column. addTrabajo reads and appends to this list, so it must be set to a
     * non-null list before addTrabajo is called.
     */
    List<TrabajoOperario> trabajosOperario;

    public List<TrabajoOperario> getTrabajosOperario() {
        return trabajosOperario;
    }

    public void setTrabajosOperario(List<TrabajoOperario> trabajosOperario) {
        this.trabajosOperario = trabajosOperario;
    }

    /**
     * Adds or updates the work entry for one operator code. It looks for an entry whose code
     * matches, creates one if none exists, then writes the dates, the full-time flag and the
     * signature. Calling it twice with the same code leaves one entry holding the second call's
     * values. trabajosOperario must be non-null, or the loop throws NullPointerException.
     */
    public void addTrabajo(String codigoOperario, String nombre, Date fechaInicio, Date fechaFin,
                           String firma, boolean tiempoCompleto) {
        // A null operator code changes nothing and adds no entry.
        if (codigoOperario == null)
            return;
        TrabajoOperario obj = null;
        // Linear scan using StringUtils.isEquals. If the list already holds duplicates for a code,
        // only the first one is updated.
        for (TrabajoOperario trabajoOperario : trabajosOperario) {
            if (StringUtils.isEquals(trabajoOperario.getCodigoOperario(), codigoOperario)) {
                obj = trabajoOperario;
                break;
            }
        }
        // A new entry is linked back to this Acta, gets tipo "X" and takes its code and name.
        // nombre is written only here, so later calls for an existing operator do not change the
        // stored name.
        if (obj == null) {
            obj = new TrabajoOperario();
            obj.setActa(this);
            obj.setTipo("X");
            obj.setCodigoOperario(codigoOperario);
            obj.setNombre(nombre);
            trabajosOperario.add(obj);
        }
        // These four values are overwritten on both paths, including with null arguments.
        obj.setFechaInicio(fechaInicio);
        obj.setFechaFin(fechaFin);
        obj.setTiempoCompleto(tiempoCompleto);
        obj.setFirma(firma);
    }

    /**
     * Returns the stored value as is, which may be null, unlike getCodigoOperario.
     */
    public String getCodigoOperario2() {
        return codigoOperario2;
    }

    public boolean isSegundaVisita() {
        return segundaVisita;
    }

    public void setSegundaVisita(boolean segundaVisita) {
        this.segundaVisita = segundaVisita;
    }

    public boolean isRequiereAtencion() {
        return requiereAtencion;
    }

    public void setRequiereAtencion(boolean requiereAtencion) {
        this.requiereAtencion = requiereAtencion;
    }

    public boolean isPda() {
        return pda;
    }

    public void setPda(boolean pda) {
        this.pda = pda;
    }

    public Date getFechaSegundaInspeccion() {
        return fechaSegundaInspeccion;
    }

    public void setFechaSegundaInspeccion(Date fechaSegundaInspeccion) {
        this.fechaSegundaInspeccion = fechaSegundaInspeccion;
    }

    public Date getFechaRealizacionSegundaInspeccion() {
        return fechaRealizacionSegundaInspeccion;
    }

    public void setFechaRealizacionSegundaInspeccion(Date fechaRealizacionSegundaInspeccion) {
        this.fechaRealizacionSegundaInspeccion = fechaRealizacionSegundaInspeccion;
    }

    public Date getFechaPlanningSegundaInspeccion() {
        return fechaPlanningSegundaInspeccion;
    }

    public void setFechaPlanningSegundaInspeccion(Date fechaPlanningSegundaInspeccion) {
        this.fechaPlanningSegundaInspeccion = fechaPlanningSegundaInspeccion;
    }

    public String getOperarioSegundaInspeccion() {
        return operarioSegundaInspeccion;
    }

    public void setOperarioSegundaInspeccion(String operarioSegundaInspeccion) {
        this.operarioSegundaInspeccion = operarioSegundaInspeccion;
    }

    public String getCodigoOca() {
        return codigoOca;
    }

    public void setCodigoOca(String codigoOca) {
        this.codigoOca = codigoOca;
    }

    public Date getFechaMarcaje() {
        return fechaMarcaje;
    }

    public void setFechaMarcaje(Date fechaMarcaje) {
        this.fechaMarcaje = fechaMarcaje;
    }

    public Date getFechaInicioActa() {
        return fechaInicioActa;
    }

    public void setFechaInicioActa(Date fechaInicioActa) {
        this.fechaInicioActa = fechaInicioActa;
    }

    public String getMotivoParado() {
        return motivoParado;
    }

    public void setMotivoParado(String motivoParado) {
        this.motivoParado = motivoParado;
    }

    public String getMotivoParadoSpinner() {
        return motivoParadoSpinner;
    }

    public void setMotivoParadoSpinner(String motivoParadoSpinner) {
        this.motivoParadoSpinner = motivoParadoSpinner;
    }


    /**
     * Returns "" when no second-inspection planning date is set. Otherwise it returns the 24-hour
     * hour and minute of that date in the default time zone, so a planning time of 9:05 PM gives
     * "21:05". A new SimpleDateFormat is built on each call because that class is not thread-safe
     * and must not be shared.
     */
    public String getHoraPlanificacionSegundaInspeccion() {
        if (this.fechaPlanningSegundaInspeccion == null)
            return "";
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(this.fechaPlanningSegundaInspeccion);
    }

    @DatabaseField
    String passPda;

    public String getPassPda() {
        return passPda;
    }

    public void setPassPda(String passPda) {
        this.passPda = passPda;
    }
}
