/*
 * Holds one inventory header as an ORMLite row, with its lines carried alongside in memory. Only
 * the fields marked @DatabaseField are columns. The two line lists are plain fields, so callers
 * fill and read them, and they are not stored with the row.
 */
package com.dorderel.models;

import com.dorderel.models.dto.LineaInventarioDto;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

/**
 * Stock count of a warehouse; its lines are LineaInventario rows named by codigoInventario.
 */
public class Inventario {

    /**
     * ORMLite generates this on insert, so a new object reads 0 here until it is created.
     */
    @DatabaseField(generatedId = true) int id;
    @DatabaseField String codigo;
    @DatabaseField String codigoAlmacen;
    @DatabaseField String codigoOperario;
    @DatabaseField String descripcion;
    @DatabaseField Date fecha;
    @DatabaseField String observaciones;
    /**
     * Written only through setIsProcesado; the class offers no getter for it.
     */
    @DatabaseField boolean procesado;
    @DatabaseField Date fechaTraspaso;
    /**
     * Two parallel views of the lines, as entity rows and as DTOs. Neither list is kept in step
     * with the other by this class, so a caller that changes one must update the other itself.
     */
    List<LineaInventario> lineasInventario;
    List<LineaInventarioDto> lineasInventarioDto;

    public Inventario() {
    }

    public void setIsProcesado(boolean procesado) { this.procesado = procesado; }

    public int getId() { return id; }
    public String getCodigo() { return codigo; }
    public void setCodigo(String codigo) { this.codigo = codigo; }
    public String getCodigoAlmacen() { return codigoAlmacen; }
    public void setCodigoAlmacen(String codigoAlmacen) { this.codigoAlmacen = codigoAlmacen; }
    public void setCodigoOperario(String codigoOperario) { this.codigoOperario = codigoOperario; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public Date getFecha() { return fecha; }
    public void setFecha(Date fecha) { this.fecha = fecha; }
    public String getObservaciones() { return observaciones; }
    public void setObservaciones(String observaciones) { this.observaciones = observaciones; }
    public List<LineaInventario> getLineasInventario() { return lineasInventario; }
    public void setLineasInventario(List<LineaInventario> lineasInventario) { this.lineasInventario = lineasInventario; }
    public List<LineaInventarioDto> getLineasInventarioDto() { return lineasInventarioDto; }
    public void setLineasInventarioDto(List<LineaInventarioDto> lineasInventarioDto) { this.lineasInventarioDto = lineasInventarioDto; }
}
