/*
 * ORMLite row storing the outcome of one VerifylistDef item for a LineaEngrase, with its own
 * descripcion and an int result.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

/**
 * Result of one VerifylistDef item on a visit line.
 */
public class Verifylist {

    @DatabaseField(generatedId = true) int id;
    /**
     * foreign = true stores only the LineaEngrase id in this row. engrase has a setter but no
     * getter, so code here writes it but cannot read it back.
     */
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true, canBeNull = true)
    LineaEngrase engrase;
    /**
     * This field is also foreign, so only the definition's id is stored. Without auto-refresh, a
     * loaded row's VerifylistDef has just that id filled in.
     */
    @DatabaseField(foreign = true, canBeNull = true) VerifylistDef verifylistDef;
    @DatabaseField String descripcion;
    @DatabaseField int result;

    public Verifylist() {
    }

    public void setEngrase(LineaEngrase engrase) { this.engrase = engrase; }
    public VerifylistDef getVerifylistDef() { return verifylistDef; }
    public void setVerifylistDef(VerifylistDef verifylistDef) { this.verifylistDef = verifylistDef; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
}
