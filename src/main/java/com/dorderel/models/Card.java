/*
 * Represents one card that is both parsed from JSON by Gson and stored as an ORMLite row, with
 * each field carrying a @SerializedName key and a @DatabaseField column. The fields map to the
 * capitalized JSON keys one to one; the phone field is the one case where the key (Telefono)
 * differs from the field name. Beyond getters and setters the class has no logic, so values stay
 * exactly as the JSON or the caller supplies them.
 */
package com.dorderel.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Card {

    @SerializedName("EntityId")
    @DatabaseField
    String entityId;

    @SerializedName("EntityName")
    @DatabaseField
    String entityName;

    /**
     * Uses id = true rather than generatedId, so the row key is whatever the JSON Id or setId
     * supplies. ORMLite assigns none, and a card never given an id keeps 0 as its key.
     */
    @SerializedName("Id")
    @DatabaseField(id = true)
    int id;

    @SerializedName("Fecha")
    @DatabaseField
    Date fecha;

    @SerializedName("Referencia")
    @DatabaseField
    String referencia;

    @SerializedName("TrabajoId")
    @DatabaseField
    String trabajoId;

    @SerializedName("AparatoId")
    @DatabaseField
    String aparatoId;

    @SerializedName("Hora")
    @DatabaseField
    String hora;

    @SerializedName("OperarioId")
    @DatabaseField
    String operarioId;

    @SerializedName("EstadoId")
    @DatabaseField
    String estadoId;

    @SerializedName("FechaFin")
    @DatabaseField
    Date fechaFin;

    @SerializedName("Puntuacion")
    @DatabaseField
    String puntuacion;

    @SerializedName("Nombre")
    @DatabaseField
    String nombre;

    @SerializedName("Descripcion")
    @DatabaseField
    String descripcion;

    /**
     * Primitive int, so JSON without TipoEstado leaves it at 0 rather than null; orden (0),
     * Duracion (0.0) and PendienteTraspaso (false) behave the same way.
     */
    @SerializedName("TipoEstado")
    @DatabaseField
    int tipoEstado;

    @SerializedName("Asistencia")
    @DatabaseField
    String asistencia;

    @SerializedName("Orden")
    @DatabaseField
    int orden;

    @SerializedName("ClienteId")
    @DatabaseField
    String clienteId;

    @SerializedName("UsuarioId")
    @DatabaseField
    String usuarioId;

    @SerializedName("Domicilio")
    @DatabaseField
    String domicilio;

    @SerializedName("Poblacion")
    @DatabaseField
    String poblacion;

    /**
     * From here on the field names start with a capital letter, and those exact spellings become
     * the database column names, while the JSON keys still come from the annotations.
     */
    @SerializedName("PersonaContacto")
    @DatabaseField
    String PersonaContacto;

    /**
     * Read from the JSON key Telefono but stored in the column TelefonoContacto, so the same value
     * has two different names.
     */
    @SerializedName("Telefono")
    @DatabaseField
    String TelefonoContacto;

    /**
     * Taken as a plain double from the JSON number; the code applies no unit or rounding.
     */
    @SerializedName("Duracion")
    @DatabaseField
    double Duracion;

    /**
     * Nothing in the class changes this flag, so only the JSON or setPendienteTraspaso moves it
     * from false.
     */
    @SerializedName("PendienteTraspaso")
    @DatabaseField
    boolean PendienteTraspaso;

    @SerializedName("Solucion")
    @DatabaseField
    String Solucion;

    /**
     * ORMLite builds rows through this no-argument constructor; it initializes nothing, so every
     * field starts at its Java default until it is filled.
     */
    public Card() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getTrabajoId() {
        return trabajoId;
    }

    public void setTrabajoId(String trabajoId) {
        this.trabajoId = trabajoId;
    }

    public String getAparatoId() {
        return aparatoId;
    }

    public void setAparatoId(String aparatoId) {
        this.aparatoId = aparatoId;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getOperarioId() {
        return operarioId;
    }

    public void setOperarioId(String operarioId) {
        this.operarioId = operarioId;
    }

    public String getEstadoId() {
        return estadoId;
    }

    public void setEstadoId(String estadoId) {
        this.estadoId = estadoId;
    }

    public Date getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public String getPuntuacion() {
        return puntuacion;
    }

    public void setPuntuacion(String puntuacion) {
        this.puntuacion = puntuacion;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public int getTipoEstado() {
        return tipoEstado;
    }

    public void setTipoEstado(int tipoEstado) {
        this.tipoEstado = tipoEstado;
    }

    public String getAsistencia() {
        return asistencia;
    }

    public void setAsistencia(String asistencia) {
        this.asistencia = asistencia;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public String getClienteId() {
        return clienteId;
    }

    public void setClienteId(String clienteId) {
        this.clienteId = clienteId;
    }

    public String getUsuarioId() {
        return usuarioId;
    }

    public void setUsuarioId(String usuarioId) {
        this.usuarioId = usuarioId;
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

    public String getPersonaContacto() {
        return PersonaContacto;
    }

    public void setPersonaContacto(String personaContacto) {
        PersonaContacto = personaContacto;
    }

    public String getTelefonoContacto() {
        return TelefonoContacto;
    }

    public void setTelefonoContacto(String telefonoContacto) {
        TelefonoContacto = telefonoContacto;
    }

    public double getDuracion() {
        return Duracion;
    }

    public void setDuracion(double duracion) {
        Duracion = duracion;
    }

    public boolean isPendienteTraspaso() {
        return PendienteTraspaso;
    }

    public void setPendienteTraspaso(boolean pendienteTraspaso) {
        PendienteTraspaso = pendienteTraspaso;
    }

    public String getSolucion() {
        return Solucion;
    }

    public void setSolucion(String solucion) {
        Solucion = solucion;
    }
}
