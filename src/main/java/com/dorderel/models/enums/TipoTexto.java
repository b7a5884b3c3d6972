/*
 * Enum whose single constant carries a fixed display string, which getValue returns.
 */
package com.dorderel.models.enums;

public enum TipoTexto
{
    PEQUENA_REPARACION("ASCENSOR REPARACIÓN");
   
    private final String value;

    TipoTexto(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
    
}
