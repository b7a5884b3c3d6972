package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Zone with up to three assigned operators and its rate table; the id comes from the data, not a
 * generator.
 */
public class Zona {
    /*
        CONF	Id	int, id
        CONF	codigo	varchar, código de la zona
        CONF	descripcion	Varchar, descripción
        CONF	codigoOperario	varchar, código del operario de la zona
        CONF	codigoOperario2	varchar, código del operario de la zona 2
        CONF	codigoOperario3	varchar, código del operario de la zona 3
        CONF	precioDespLab	double, precio desplazamiento laboral
        CONF	precioDespGua	double, precio desplazamiento guardia
        CONF	precioHorLab	double, precio hora laboral
        CONF	precioHorGua	double, precio hora guardia
        CONF	precioRescGua	double, precio rescate guardia
        CONF	precioDespMan	double, precio desplazamiento mantenimiento
        CONF	precioSalRes	double, precio salida rescates
        CONF	codigoDelegacion	varchar, código de la delegación
        CONF	tipo	varchar, tipo de zona
    */

    @DatabaseField(id = true) int id;
    @DatabaseField String codigo;
    @DatabaseField String descripcion;
    @DatabaseField String codigoOperario;
    @DatabaseField String codigoOperario2;
    @DatabaseField String codigoOperario3;
    @DatabaseField String codigoDelegacion;
    /**
     * Rates are doubles, and a missing value reads as 0 rather than null.
     */
    @DatabaseField double precioDespLab;
    @DatabaseField double precioDespGua;
    @DatabaseField double precioHorLab;
    @DatabaseField double precioHorGua;
    @DatabaseField double precioRescGua;
    @DatabaseField double precioDespMan;
    @DatabaseField double precioSalRes;
    @DatabaseField String tipo;

    public Zona(){}
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Only the code is returned, and it may be null; this is what an adapter or similar list
     * displays for the zone.
     */
    @Override
    public String toString() {
        return codigo;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getCodigoOperario() {
        return codigoOperario;
    }

    public void setCodigoOperario(String codigoOperario) {
        this.codigoOperario = codigoOperario;
    }

    public double getPrecioDespLab() {
        return precioDespLab;
    }

    public void setPrecioDespLab(double precioDespLab) {
        this.precioDespLab = precioDespLab;
    }

    public double getPrecioDespGua() {
        return precioDespGua;
    }

    public void setPrecioDespGua(double precioDespGua) {
        this.precioDespGua = precioDespGua;
    }

    public double getPrecioHorLab() {
        return precioHorLab;
    }

    public void setPrecioHorLab(double precioHorLab) {
        this.precioHorLab = precioHorLab;
    }

    public double getPrecioHorGua() {
        return precioHorGua;
    }

    public void setPrecioHorGua(double precioHorGua) {
        this.precioHorGua = precioHorGua;
    }

    public double getPrecioRescGua() {
        return precioRescGua;
    }

    public void setPrecioRescGua(double precioRescGua) {
        this.precioRescGua = precioRescGua;
    }

    public double getPrecioDespMan() {
        return precioDespMan;
    }

    public void setPrecioDespMan(double precioDespMan) {
        this.precioDespMan = precioDespMan;
    }

    public double getPrecioSalRes() {
        return precioSalRes;
    }

    public void setPrecioSalRes(double precioSalRes) {
        this.precioSalRes = precioSalRes;
    }

    public String getCodigoOperario2() {
        return codigoOperario2;
    }

    public void setCodigoOperario2(String codigoOperario2) {
        this.codigoOperario2 = codigoOperario2;
    }

    public String getCodigoOperario3() {
        return codigoOperario3;
    }

    public void setCodigoOperario3(String codigoOperario3) {
        this.codigoOperario3 = codigoOperario3;
    }

    public String getCodigoDelegacion() {
        return codigoDelegacion;
    }

    public void setCodigoDelegacion(String codigoDelegacion) {
        this.codigoDelegacion = codigoDelegacion;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
