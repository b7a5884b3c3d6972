/*
 * Maps one fault row through ORMLite, tied to its notice line by a nullable foreign key.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

/**
 * Fault recorded on a notice line (aviso).
 */
public class LineaAveria {

    @DatabaseField(generatedId = true) int id;
    /**
     * Because this is nullable, a fault row can be stored without a notice line. It is written
     * only through setAviso and has no getter here.
     */
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true, canBeNull = true)
    LineaAviso aviso;
    @DatabaseField String codigo;
    @DatabaseField String tipo;
    @DatabaseField String descripcionConcepto;

    public LineaAveria() {
    }

    public int getId() { return id; }
    public void setAviso(LineaAviso aviso) { this.aviso = aviso; }
    public String getCodigo() { return codigo; }
    public void setCodigo(String codigo) { this.codigo = codigo; }
    public void setTipo(String tipo) { this.tipo = tipo; }
    public String getDescripcionConcepto() { return descripcionConcepto; }
    public void setDescripcionConcepto(String descripcionConcepto) { this.descripcionConcepto = descripcionConcepto; }
}
