/*
 * Persists one material line through ORMLite: an article code, description, serial number,
 * quantity, price and discount, plus a set of boolean and text columns. It also computes the
 * line's amount from those values. A line can point to one of many parent records, such as
 * LineaAviso, Pedido, Parte, MovimientoStock or LineaIncidencia, through foreign columns. Those
 * links carry GsonHelper.GSonExclude, while the plain value columns do not.
 * MovimientoStock.addMaterial builds lines of this type and raises qty by one per call. getImporte
 * is the only member that derives a value; every other method reads or writes one field.
 */
package com.dorderel.models;

import com.dorderel.models.pci.LineaParteOTPCI;
import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

public class Material {

    /**
     * The database assigns this on insert, so it stays 0 on a line that has not been created yet.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String codigoArticulo;
    @DatabaseField
    String descripcionArticulo;
    @DatabaseField
    String numSerie;
    /**
     * A foreign column stores only the referenced row's id, and without foreignAutoRefresh ORMLite
     * does not load the rest of the parent. A loaded line therefore returns a parent object with
     * only its id filled until that parent is refreshed or queried.
     */
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private LineaAviso aviso;
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private Recordatorio recordatorio;
    @DatabaseField
    double recordlocal;
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private Aviso avisoFavi;
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private LineaEngrase engrase;
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private LineaOT ot;
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private Parte parte;
    /**
     * Unit price, which MovimientoStock.addMaterial copies from the article. getImporte multiplies
     * it by qty before any discount.
     */
    @DatabaseField
    double precio;
    /**
     * MovimientoStock.addMaterial copies this flag, codigoAlmacen and vandalismo from its
     * arguments when it creates a new line.
     */
    @DatabaseField
    boolean enStock;
    @DatabaseField
    String codigoAlmacen;
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private Pedido pedido;
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private LineaRepaso repaso;
    /**
     * MovimientoStock.addMaterial treats two lines of the same article as distinct when this flag
     * differs, so one movement can hold the same code twice.
     */
    @DatabaseField
    boolean vandalismo;
    @DatabaseField
    boolean elementoSeguridad;
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private MovimientoStock movimiento;
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private Ares ares;
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private LineaAres lineaAres;
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private LineaSeguridad seguridad;
    /**
     * Held as a double, so fractional quantities are kept. MovimientoStock.addMaterial starts a
     * new line at the default 0 and adds exactly 1 per call.
     */
    @DatabaseField
    double qty;
    @DatabaseField
    boolean facturable;
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private LineaIncidencia incidencia;
    @DatabaseField
    int idLinMovDorderel;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getCodigoArticulo() {
        return codigoArticulo;
    }
    public void setCodigoArticulo(String codigoArticulo) {
        this.codigoArticulo = codigoArticulo;
    }
    public String getDescripcionArticulo() {
        return descripcionArticulo;
    }
    public void setDescripcionArticulo(String descripcionArticulo) {
        this.descripcionArticulo = descripcionArticulo;
    }
    public String getNumSerie() {
        return numSerie;
    }
    public void setNumSerie(String numSerie) {
        this.numSerie = numSerie;
    }
    /**
     * Unlike the Date fields of the same name in MaterialAlmacen and MovimientoStock, this one is
     * a boolean column. It carries GSonExclude even though it is not a foreign link.
     */
    @GsonHelper.GSonExclude
    @DatabaseField
    boolean fechaTraspaso;
    public boolean isFechaTraspaso() {
        return fechaTraspaso;
    }
    public void setFechaTraspaso(boolean fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }
    public LineaAviso getAviso() {
        return aviso;
    }
    public void setAviso(LineaAviso aviso) {
        this.aviso = aviso;
    }
    public Recordatorio getRecordatorio() {
        return recordatorio;
    }
    public void setRecordatorio(Recordatorio recordatorio) {
        this.recordatorio = recordatorio;
    }
    public double getRecordlocal() {
        return recordlocal;
    }
    public void setRecordlocal(double recordlocal) {
        this.recordlocal = recordlocal;
    }
    public Aviso getAvisoFavi() {
        return avisoFavi;
    }
    public void setAvisoFavi(Aviso avisoFavi) {
        this.avisoFavi = avisoFavi;
    }
    public LineaEngrase getEngrase() {
        return engrase;
    }
    public void setEngrase(LineaEngrase engrase) {
        this.engrase = engrase;
    }
    public LineaOT getOt() {
        return ot;
    }
    public void setOt(LineaOT ot) {
        this.ot = ot;
    }
    public Parte getParte() {
        return parte;
    }
    /**
     * The Ares, LineaAres and LineaSeguridad links have setters in this class but no getters.
     */
    public void setAres(Ares ares) {
        this.ares = ares;
    }

    public void setLineaAres(LineaAres lineaAres) {
        this.lineaAres = lineaAres;
    }

    public void setSeguridad(LineaSeguridad seguridad) {
        this.seguridad = seguridad;
    }

    public void setParte(Parte parte) {
        this.parte = parte;
    }
    public double getPrecio() {
        return precio;
    }
    public void setPrecio(double precio) {
        this.precio = precio;
    }
    public boolean isEnStock() {
        return enStock;
    }
    public void setEnStock(boolean enStock) {
        this.enStock = enStock;
    }
    public String getCodigoAlmacen() {
        return codigoAlmacen;
    }
    public void setCodigoAlmacen(String codigoAlmacen) {
        this.codigoAlmacen = codigoAlmacen;
    }
    public Pedido getPedido() {
        return pedido;
    }
    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }
    public LineaRepaso getRepaso() {
        return repaso;
    }
    public void setRepaso(LineaRepaso repaso) {
        this.repaso = repaso;
    }
    public boolean isVandalismo() {
        return vandalismo;
    }
    public void setVandalismo(boolean vandalismo) {
        this.vandalismo = vandalismo;
    }
    public boolean isElementoSeguridad() {
        return elementoSeguridad;
    }
    public void setElementoSeguridad(boolean elementoSeguridad) {
        this.elementoSeguridad = elementoSeguridad;
    }
    public MovimientoStock getMovimiento() {
        return movimiento;
    }
    public void setMovimiento(MovimientoStock movimiento) {
        this.movimiento = movimiento;
    }
    public double getQty() {
        return qty;
    }
    public void setQty(double qty) {
        this.qty = qty;
    }
    public boolean isFacturable() {
        return facturable;
    }
    public void setFacturable(boolean facturable) {
        this.facturable = facturable;
    }
    public LineaIncidencia getIncidencia() {
        return incidencia;
    }
    public void setIncidencia(LineaIncidencia incidencia) {
        this.incidencia = incidencia;
    }
    public int getIdLinMovDorderel() {
        return idLinMovDorderel;
    }
    public void setIdLinMovDorderel(int idLinMovDorderel) {
        this.idLinMovDorderel = idLinMovDorderel;
    }
    @DatabaseField
    boolean provisional;
    public boolean isProvisional() {
        return provisional;
    }
    public void setProvisional(boolean provisional) {
        this.provisional = provisional;
    }

    @DatabaseField
    boolean tormenta;
    public boolean isTormenta() {
        return tormenta;
    }
    public void setTormenta(boolean tormenta) {
        this.tormenta = tormenta;
    }

    @DatabaseField
    boolean reparacion;
    public boolean isReparacion() {
        return reparacion;
    }
    public void setReparacion(boolean reparacion) {
        this.reparacion = reparacion;
    }

    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private LineaMantenimientoPlus mantenimientoPlus;
    public LineaMantenimientoPlus getMantenimientoPlus() {
        return mantenimientoPlus;
    }
    public void setMantenimientoPlus(LineaMantenimientoPlus mantenimientoPlus) {
        this.mantenimientoPlus = mantenimientoPlus;
    }
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private SolicitudPresupuesto solicitud;
    public SolicitudPresupuesto getSolicitud() {
        return solicitud;
    }
    public void setSolicitud(SolicitudPresupuesto solicitud) {
        this.solicitud = solicitud;
    }
    @DatabaseField
    String tipo;
    public String getTipo() {
        return tipo;
    }
    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
    @DatabaseField
    String lote;
    public String getLote() {
        return lote;
    }
    public void setLote(String lote) {
        this.lote = lote;
    }

    /**
     * Stored as a String, unlike the double qty, so comparing it with qty needs a parse first.
     */
    @DatabaseField
    String qtyMax;
    public String getQtyMax() {
            return qtyMax;
    }
    public void setQtyMax(String qtyMax) {
        this.qtyMax = qtyMax;
    }

    /**
     * Percentage discount applied to precio*qty by getImporte, and only when it is above zero.
     */
    @DatabaseField
    double dto;
    public double getDto() {
        return dto;
    }

    public void setDto(double dto) {
        this.dto = dto;
    }

    /**
     * Returns precio*qty reduced by dto percent. For example, precio 10, qty 3 and dto 15 give 30
     * - (30*15)/100 = 30 - 4.5 = 25.5.
     */
    public double getImporte()
    {
        double valor = precio*qty;
        // A zero or negative dto leaves the gross amount as it is, so a negative value never
        // raises the total.
        if (dto>0)
            valor-=(valor*dto)/100;
        return valor;
    }

    /**
     * Like the other foreign links, only the LineaParteOTPCI row's id is kept in this column.
     */
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private LineaParteOTPCI otpci;
    public LineaParteOTPCI getOtpci() {
        return otpci;
    }

    public void setOtpci(LineaParteOTPCI otpci) {
        this.otpci = otpci;
    }
    @DatabaseField
    String referenciaImportacion;
    public String getReferenciaImportacion() {
        return referenciaImportacion;
    }

    public void setReferenciaImportacion(String referenciaImportacion) {
        this.referenciaImportacion = referenciaImportacion;
    }


    @DatabaseField
    String ubicacion;
    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    @DatabaseField
    double numHoras;
    public double getNumHoras() {
        return numHoras;
    }

    public void setNumHoras(double numHoras) {
        this.numHoras = numHoras;
    }

    /**
     * Only the referenced LineaCard's id is stored here. getCard returns an object with just that
     * id filled until it is refreshed.
     */
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true)
    private LineaCard card;
    public LineaCard getCard() { return card; }
    public void setCard(LineaCard card) { this.card = card; }
}
