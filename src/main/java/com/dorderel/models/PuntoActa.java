/*
 * ORMLite row for an inspection point keyed by an int id. It carries its own code and description,
 * the code and description of its group and subgroup, and a defect type. Group and subgroup are
 * flat strings on each point rather than foreign rows, so a group's description is repeated on
 * every point that belongs to it. Every field except id has a getter and a setter.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Inspection point that acta lines refer to, in its group and subgroup.
 */
public class PuntoActa {

    /**
     * This id is not generated. The caller must set a unique value with setId before the row is
     * created.
     */
    @DatabaseField(id = true) int id;
    @DatabaseField String codigo;
    @DatabaseField String descripcion;
    @DatabaseField String grupo;
    @DatabaseField String descripcionGrupo;
    @DatabaseField String subGrupo;
    @DatabaseField String descripcionSubGrupo;
    @DatabaseField String tipoDefecto;

    public PuntoActa() {
    }

    public void setId(int id) { this.id = id; }
    public String getCodigo() { return codigo; }
    public void setCodigo(String codigo) { this.codigo = codigo; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public String getGrupo() { return grupo; }
    public void setGrupo(String grupo) { this.grupo = grupo; }
    public String getDescripcionGrupo() { return descripcionGrupo; }
    public void setDescripcionGrupo(String descripcionGrupo) { this.descripcionGrupo = descripcionGrupo; }
    public String getSubGrupo() { return subGrupo; }
    public void setSubGrupo(String subGrupo) { this.subGrupo = subGrupo; }
    public String getDescripcionSubGrupo() { return descripcionSubGrupo; }
    public void setDescripcionSubGrupo(String descripcionSubGrupo) { this.descripcionSubGrupo = descripcionSubGrupo; }
    public String getTipoDefecto() { return tipoDefecto; }
    public void setTipoDefecto(String tipoDefecto) { this.tipoDefecto = tipoDefecto; }
}
