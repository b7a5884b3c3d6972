/*
 * Extends an inventory line with a separate stockActual value held next to the stored stock.
 */
package com.dorderel.models.dto;

import com.dorderel.models.LineaInventario;

public class LineaInventarioDto extends LineaInventario
{
    double stockActual;

    /**
     * Reads seven values from line through its getters and sets each one on this object through
     * the matching setter. Any LineaInventario field not listed here keeps its default.
     */
    public LineaInventarioDto(LineaInventario line, double stockActual) {
        setId(line.getId());
        setIdDorderel(line.getIdDorderel());
        setCodigoInventario(line.getCodigoInventario());
        setCodigoArticulo(line.getCodigoArticulo());
        setDescripcionArticulo(line.getDescripcionArticulo());
        setStock(line.getStock());
        setStatusSincronizacion(line.getStatusSincronizacion());
        this.stockActual = stockActual;
    }

    public double getStockActual() {
        return stockActual;
    }

    public void setStockActual(double stockActual) {
        this.stockActual = stockActual;
    }
    
    
}
