/*
 * Persists a stock movement header through ORMLite and collects its material lines in memory. The
 * materiales list is not a column; each line is a Material row whose movimiento column points back
 * to this movement. addMaterial either raises qty on a matching line or appends a new Material.
 * When Company.isExcel() is true, it first checks the resulting total against the article's
 * stockMax, reading current stock through DataContext.
 */
package com.dorderel.models;

import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class MovimientoStock {
    /**
     * Generated on insert and 0 before. A Material saved before this movement is created stores 0
     * in its movimiento column.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    Date fechaInicio;
    @DatabaseField
    Date fechaFin;
    @DatabaseField
    String codigoOperario;
    @DatabaseField
    int tipoOperacion;
    @DatabaseField
    String codigoAlmacen;
    /**
     * Second warehouse code. The Excel stock check in addMaterial reads this field, not the
     * codigoAlmacen argument passed to that method.
     */
    @DatabaseField
    String codigoAlmacen2;
    @DatabaseField
    String observaciones;
    @DatabaseField
    Date fechaTraspaso;
    /**
     * Not persisted, and null until setMateriales is called. addMaterial iterates it without a
     * null check, so a list must be set first.
     */
    List<Material> materiales;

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
    public Date getFechaFin() {
        return fechaFin;
    }
    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }
    public String getCodigoOperario() {
        return codigoOperario;
    }
    public void setCodigoOperario(String codigoOperario) { this.codigoOperario = codigoOperario; }
    public int getTipoOperacion() {
        return tipoOperacion;
    }
    public void  setTipoOperacion(int tipoOperacion) {
        this.tipoOperacion = tipoOperacion;
    }
    public String getCodigoAlmacen() {
        return codigoAlmacen;
    }
    public void setCodigoAlmacen(String codigoAlmacen) {
        this.codigoAlmacen = codigoAlmacen;
    }
    public String getCodigoAlmacen2() {
        return codigoAlmacen2;
    }
    public void setCodigoAlmacen2(String codigoAlmacen2) {
        this.codigoAlmacen2 = codigoAlmacen2;
    }
    public String getObservaciones() {
        return observaciones;
    }
    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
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
     * Adds one unit of the article to this movement. A null article does nothing. The article is
     * matched by code, or by description when its code is null, and a match is reused only when its
     * vandalismo flag equals the requested one. Otherwise a new line is created.
     */
    public void addMaterial(Articulo articulo, String codigoAlmacen, boolean enStock, boolean vandalismo) {
        if (articulo==null)
            return;

        // Decides the match key: articles without a code are matched on description, which can
        // join different code-less articles that share a description.
        boolean sinCodigo = articulo.getCodigo()==null;
        Material mat = null;

        // A line of the same article is reused only if vandalismo matches
        for (Material m:
             materiales) {
            if ((!sinCodigo && StringUtils.isEquals(m.getCodigoArticulo(),articulo.getCodigo())) ||
             (sinCodigo && StringUtils.isEquals(m.getDescripcionArticulo(),articulo.getDescripcion()))) {
                if (m.isVandalismo() == vandalismo) {
                    mat = m;
                    break;
                }
            }
        }
        // Under Excel the new total is existing stock plus the line's quantity after this unit.
        // Example: stock 3, existing line qty 2 and stockMax 5 give 3 + 3 = 6 > 5, so the call
        // returns with nothing changed. With no line yet, 3 + 1 = 4 passes.
        if (Company.isExcel()){
            Stock s = DataContext.getStock().getStock(articulo.getCodigo(), codigoAlmacen2);
            // A missing Stock record counts as zero stock rather than blocking the add.
            double qty = s==null ? 0 : s.getQty();
            qty = qty + (mat==null ? 1 : mat.getQty() + 1);
            if (qty > articulo.getStockMax())
                return; // Para excel no se permite meter más del stockMax en el movimiento
        }
        // A new line starts with qty 0 and reaches 1 through the increment below. Its price comes
        // from the article at this moment.
        if (mat == null) {
            mat = new Material();
            mat.setCodigoArticulo(articulo.getCodigo());
            mat.setDescripcionArticulo(articulo.getDescripcion());
            mat.setPrecio(articulo.getPrecio());
            mat.setCodigoAlmacen(codigoAlmacen);
            mat.setEnStock(enStock);
            mat.setVandalismo(vandalismo);
            // The back-reference makes the line's foreign column point to this movement when the
            // line is saved.
            mat.setMovimiento(this);
            materiales.add(mat);
        }
        // This increment runs for reused and new lines alike. Two calls with the same code and
        // vandalismo give one line with qty 2, while a call with a different vandalismo starts a
        // second line.
        mat.setQty(mat.getQty()+1);
    }

    @DatabaseField
    int idOt;

    public int getIdOt() {
        return idOt;
    }

    public void setIdOt(int idOt) {
        this.idOt = idOt;
    }

    @DatabaseField
    String numOT;

    public String getNumOT() {
        return numOT;
    }

    public void setNumOT(String numOT) {
        this.numOT = numOT;
    }


    @DatabaseField
    String codigoAparato;

    public String getCodigoAparato() {
        return codigoAparato;
    }

    public void setCodigoAparato(String codigoAparato) {
        this.codigoAparato = codigoAparato;
    }

    @DatabaseField
    String tipoMovimiento;

    public String getTipoMovimiento() {
        return tipoMovimiento;
    }

    public void setTipoMovimiento(String tipoMovimiento) {
        this.tipoMovimiento = tipoMovimiento;
    }

    @DatabaseField
    String codigoOperario2;

    public String getCodigoOperario2() {
        return codigoOperario2;
    }

    public void setCodigoOperario2(String codigoOperario2) {
        this.codigoOperario2 = codigoOperario2;
    }

    @DatabaseField
    String codigoOperarioSupervisa;

    public String getCodigoOperarioSupervisa() {
        return codigoOperarioSupervisa;
    }

    public void setCodigoOperarioSupervisa(String codigoOperarioSupervisa) {
        this.codigoOperarioSupervisa = codigoOperarioSupervisa;
    }

    @DatabaseField
    String ubicacion;

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    /**
     * A boolean column that defaults to false. Nothing in this class reads it.
     */
    @DatabaseField
    boolean traspasarStock;

    public boolean isTraspasarStock() {
        return traspasarStock;
    }

    public void setTraspasarStock(boolean traspasarStock) {
        this.traspasarStock = traspasarStock;
    }



}
