/*
 * Gathers an id, a list of template lines and three equipment lists into one object with no
 * ORMLite annotations, so nothing here is stored by that library. hasEquipos reads only the three
 * equipment lists, not the template lines.
 */
package com.dorderel.models.pci;

import com.dorderel.models.LineaPlantillaDatosTecnicosParte;

import java.util.List;

public class PCIDto {

    String pciId;

    public String getPciId() {
        return pciId;
    }

    public void setPciId(String pciId) {
        this.pciId = pciId;
    }

    /**
     * Returns true as soon as one of listEX, listBI or listCS is non-null and non-empty, checking
     * in that order; a null list counts as empty. For example, listEX null, listBI empty and
     * listCS with one item gives true, while all three null gives false.
     */
    public boolean hasEquipos() {
        if (listEX != null && listEX.size()> 0)
            return true;
        if (listBI != null && listBI.size() > 0)
            return true;
        if (listCS != null && listCS.size() > 0)
            return true;

        return false;
    }

    /**
     * Not consulted by hasEquipos, so an object with template lines but no equipment still reports
     * false.
     */
    List<LineaPlantillaDatosTecnicosParte> variables;

    public List<LineaPlantillaDatosTecnicosParte> getVariables() {
        return variables;
    }

    public void setVariables(List<LineaPlantillaDatosTecnicosParte> variables) {
        this.variables = variables;
    }



    List<EquipoOTPCIEX> listEX;

    public List<EquipoOTPCIEX> getListEX() {
        return listEX;
    }

    public void setListEX(List<EquipoOTPCIEX> listEX) {
        this.listEX = listEX;
    }

    List<EquipoOTPCIBI> listBI;

    public List<EquipoOTPCIBI> getListBI() {
        return listBI;
    }

    public void setListBI(List<EquipoOTPCIBI> listBI) {
        this.listBI = listBI;
    }

    List<EquipoOTPCICS> listCS;

    public List<EquipoOTPCICS> getListCS() {
        return listCS;
    }

    public void setListCS(List<EquipoOTPCICS> listCS) {
        this.listCS = listCS;
    }

}
