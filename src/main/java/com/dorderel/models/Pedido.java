/*
 * Holds a persisted purchase-order record with its operator, supplier, warehouse, dates and
 * delivery flag. The list of ordered materials and the photos are not ORMLite fields, so a caller
 * must fill them in memory. addMaterial is the one behavioural method: it adds an article to that
 * in-memory list and merges repeats into an existing line by raising its quantity. Each line it
 * creates points back to this order through setPedido.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class Pedido {
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String codigoOperario;
    @DatabaseField
    String numPedido;
    @DatabaseField
    Date fechaInicio;
    @DatabaseField
    String codigoProveedor;
    @DatabaseField
    String observaciones;
    @DatabaseField
    Date fechaFin;
    @DatabaseField
    Date fechaTraspaso;
    @DatabaseField
    String codigoAlmacen;
    @DatabaseField
    String ejercicioOT;
    @DatabaseField
    String negocioOT;
    @DatabaseField
    String numOT;

    /**
     * Not annotated for ORMLite and null by default, so it must be set through setMateriales
     * before addMaterial is called, or that method's loop throws NullPointerException.
     */
    List<Material> materiales;

    @DatabaseField
    String numAlbaranProveedor;
    /**
     * Primitive, so an order starts with this flag false.
     */
    @DatabaseField
    boolean materialEntregado;

    @GsonHelper.GSonExclude
    List<Foto> fotos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(Date fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public String getCodigoOperario() {
        return codigoOperario;
    }

    public void setCodigoOperario(String codigoOperario) {
        this.codigoOperario = codigoOperario;
    }

    public String getCodigoProveedor() {
        return codigoProveedor;
    }

    public void setCodigoProveedor(String codigoProveedor) {
        this.codigoProveedor = codigoProveedor;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public Date getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }

    public List<Material> getMateriales() {
        return materiales;
    }

    public void setMateriales(List<Material> materiales) {
        this.materiales = materiales;
    }

    /**
     * Finds the line matching the article, creates one if there is none, and then adds 1 to that
     * line's quantity, so repeated calls with the same article increase the count on a single
     * line.
     */
    public void addMaterial(Articulo articulo, String codigoAlmacen, boolean enStock) {
        // A null article is ignored, and the list and quantities stay as they were.
        if (articulo == null) return;
        Material material = null;
        for (Material m : materiales) {
            // First compares article codes null-safely: a line with no code can only match an
            // article with no code.
            if (m.getCodigoArticulo() == null ? articulo.getCodigo() == null : m.getCodigoArticulo().equals(articulo.getCodigo())) {
                // Podra ser por codigo o por descripcion
                if (m.getCodigoArticulo() != null || (m.getDescripcionArticulo() == null ? articulo.getDescripcion() == null : m.getDescripcionArticulo().equals(articulo.getDescripcion()))) {
                    material = m;
                    break;
                }
            }
        }
        // codigoAlmacen, enStock and the article's price are copied only when a new line is
        // created; for a matched line they are ignored, so the same article from a different
        // warehouse still merges into the first line.
        if (material == null) {
            material = new Material();
            material.setCodigoArticulo(articulo.getCodigo());
            material.setDescripcionArticulo(articulo.getDescripcion());
            material.setPrecio(articulo.getPrecio());
            material.setCodigoAlmacen(codigoAlmacen);
            material.setEnStock(enStock);
            material.setPedido(this);
            materiales.add(material);
        }
        // Runs in both branches, so after two calls with the same coded article the list holds one
        // line whose quantity is two above the starting value of a new Material.
        material.setQty(material.getQty() + 1);
    }

    public String getNumAlbaranProveedor() {
        return numAlbaranProveedor;
    }

    public void setNumAlbaranProveedor(String numAlbaranProveedor) {
        this.numAlbaranProveedor = numAlbaranProveedor;
    }

    public String getNumPedido() {
        return numPedido;
    }

    public void setNumPedido(String numPedido) {
        this.numPedido = numPedido;
    }

    public String getCodigoAlmacen() {
        return codigoAlmacen;
    }

    public void setCodigoAlmacen(String codigoAlmacen) {
        this.codigoAlmacen = codigoAlmacen;
    }

    public String getEjercicioOT() {
        return ejercicioOT;
    }

    public void setEjercicioOT(String ejercicioOT) {
        this.ejercicioOT = ejercicioOT;
    }

    public String getNegocioOT() {
        return negocioOT;
    }

    public void setNegocioOT(String negocioOT) {
        this.negocioOT = negocioOT;
    }

    public String getNumOT() {
        return numOT;
    }

    public void setNumOT(String numOT) {
        this.numOT = numOT;
    }

    public boolean isMaterialEntregado() {
        return materialEntregado;
    }

    public void setMaterialEntregado(boolean materialEntregado) {
        this.materialEntregado = materialEntregado;
    }

    public List<Foto> getFotos() {
        return fotos;
    }

    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
    }
}
