/*
 * ORMLite entity for a call about a notice: caller name, floor, phone, reason, date and time. It
 * references the notice twice, by the integer idAviso and by the text numAviso. idDorderel sits
 * beside the generated local id, and all of these identifiers are set through setters.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Call received about a notice (idAviso, numAviso), matched by idDorderel on sync.
 */
public class Comunicado {

    @DatabaseField(generatedId = true) int id;
    @DatabaseField int idDorderel;
    /**
     * idAviso and numAviso are stored independently. Nothing here checks that they name the same
     * notice.
     */
    @DatabaseField int idAviso;
    @DatabaseField String numAviso;
    @DatabaseField String nombre;
    @DatabaseField String piso;
    @DatabaseField String telefono;
    @DatabaseField String motivo;
    /**
     * Date and time are kept as separate strings, not Date objects, so this class neither parses
     * nor validates their format.
     */
    @DatabaseField String fecha;
    @DatabaseField String hora;

    public Comunicado() {
    }

    public void setIdDorderel(int idDorderel) { this.idDorderel = idDorderel; }
    public void setIdAviso(int idAviso) { this.idAviso = idAviso; }
    public void setNumAviso(String numAviso) { this.numAviso = numAviso; }
    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
    public String getPiso() { return piso; }
    public void setPiso(String piso) { this.piso = piso; }
    public String getTelefono() { return telefono; }
    public void setTelefono(String telefono) { this.telefono = telefono; }
    public String getMotivo() { return motivo; }
    public void setMotivo(String motivo) { this.motivo = motivo; }
    public String getFecha() { return fecha; }
    public void setFecha(String fecha) { this.fecha = fecha; }
    public String getHora() { return hora; }
    public void setHora(String hora) { this.hora = hora; }
}
