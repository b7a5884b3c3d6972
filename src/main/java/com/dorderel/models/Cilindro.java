/*
 * Holds one ORMLite row of four text columns, optionally linked to a parent Extintor.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

public class Cilindro {
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    String L_GAS;

    @DatabaseField
    String L_NUM;

    @DatabaseField
    String L_MES;

    @DatabaseField
    String L_EJE;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getL_GAS() {
        return L_GAS;
    }

    public void setL_GAS(String l_GAS) {
        L_GAS = l_GAS;
    }

    public String getL_NUM() {
        return L_NUM;
    }

    public void setL_NUM(String l_NUM) {
        L_NUM = l_NUM;
    }

    public String getL_MES() {
        return L_MES;
    }

    public void setL_MES(String l_MES) {
        L_MES = l_MES;
    }

    public String getL_EJE() {
        return L_EJE;
    }

    public void setL_EJE(String l_EJE) {
        L_EJE = l_EJE;
    }

    // clave foránea a la instancia del objeto padre
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true, canBeNull = true)
    private Extintor extintor;

    /**
     * The extintor link is a nullable ORMLite foreign field, so only the Extintor id is stored. A
     * loaded Cilindro gets an Extintor with just its id set, and the other Extintor fields need a
     * refresh before use.
     */
    public Extintor getExtintor() {
        return extintor;
    }

    public void setExtintor(Extintor extintor) {
        this.extintor = extintor;
    }


}
