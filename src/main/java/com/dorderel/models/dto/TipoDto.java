/*
 * Pairs a display Text with an Id, both held as strings.
 */
package com.dorderel.models.dto;

public class TipoDto
{
    public String Text;
    public String Id;
}
