/*
 * Carries one request record as public fields, with a photo list beside them. It turns two stored
 * codes into display text: getSituacion reads P_SIT and getFechaObligatoria reads T_OBLFEC.
 */
package com.dorderel.models.dto;

import com.dorderel.models.Foto;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class PeticionLaboralEverestDto
{
    public String Id;
    public String P_CODOPE;

    public Date P_FECINI;
    public Date P_FECFINPREV;
    public Date P_FECFIN;

    public String P_SIT;
    public String T_TIPPETDES;
    public String P_SUBTIPPET;
    public String P_TIPPET;
    public Date P_FECACE;
    public String P_CODUSUACE;
    public Date P_FECALT;
    public String P_CODUSU;
    public String P_OBS;
    public String P_PROC;
    public Character T_OBLFEC;

    @GsonHelper.GSonExclude
    List<Foto> fotos;

    /**
     * A code of "A" gives Aceptada and "D" gives Desestimada. Any other code falls through to
     * Pendiente.
     */
    public String getSituacion()
    {
        if(StringUtils.isEquals(P_SIT, "A"))
            return "Aceptada";
        if(StringUtils.isEquals(P_SIT, "D"))
            return "Desestimada";
        return "Pendiente";
    }

    public List<Foto> getFotos() {
        return fotos;
    }

    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
    }

    /**
     * A null T_OBLFEC returns an empty string before toString is reached. The matching is
     * case-sensitive, so "f" also yields an empty string.
     */
    public String getFechaObligatoria()
    {
        if(T_OBLFEC == null)
            return "";
        if(T_OBLFEC.toString().equals("F"))
            return "Fecha Fin";
        if(T_OBLFEC.toString().equals("P"))
            return "Fecha Fin Prevista";
        return "";
    }
}
