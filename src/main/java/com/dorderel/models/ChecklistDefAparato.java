/*
 * Stores one ORMLite row that ties an aparato code and a tipo string to a parent definition by its
 * numeric id.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

public class ChecklistDefAparato {
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    String codigoAparato;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCodigoAparato() {
        return codigoAparato;
    }

    public void setCodigoAparato(String codigoAparato) {
        this.codigoAparato = codigoAparato;
    }


   //clave foránea a la instancia del objeto padre
    @DatabaseField
    private int checklistDef_id;

    /**
     * The parent link is a plain int column, not an ORMLite foreign field, so nothing loads or
     * checks the parent, and an unset value reads 0.
     */
    public int getChecklistDef_id() {
        return checklistDef_id;
    }

    public void setChecklistDef_id(int checklistDef_id) {
        this.checklistDef_id = checklistDef_id;
    }

    @DatabaseField
    String tipo;

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

}
