/*
 * Carries one agenda entry as public fields: two int ids, start and end dates, title, notes and
 * several string codes.
 */
package com.dorderel.models.dto;

import java.util.Date;

public class AgendaEverestDto
{
    public int Id;
    public int LineaId;
    public String A_POB;
    public Date EndDate;
    public String C_NOM;
    public String Title;
    public String P_CODAPA;
    public String P_CODPLA;
    public Date StartDate;
    public String A_DOM;
    public String Notes;
}
