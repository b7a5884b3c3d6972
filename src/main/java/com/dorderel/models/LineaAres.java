/*
 * An ORMLite entity for one line of an Ares record, linked to its parent Ares through a non-null
 * foreign column. Most fields are persisted columns exposed through plain getters and setters. The
 * photo and material lists have no DatabaseField, so they are not columns of this table and must
 * be filled by the caller. addMaterial keeps the in-memory material list: it finds a matching
 * Material or creates and appends one, then raises its quantity by one.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class LineaAres {

    /**
     * ORMLite assigns this id when the row is created, so new instances hold 0 until they are
     * saved.
     */
    @DatabaseField(generatedId = true)
    int id;
    /**
     * Indexed so lookups of lines by numAres do not scan the whole table.
     */
    @DatabaseField(index = true)
    String numAres;
    /**
     * Stored as the parent's id column; canBeNull = false means persisting a line whose ares is
     * still null is rejected by the database.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private Ares ares;

    @DatabaseField
    Date marcaje;
    @DatabaseField
    String tipoMarcaje;

    @DatabaseField
    String numParteDorderel;
    @DatabaseField
    String numPartePDA;
    @DatabaseField
    String codigoOperario;
    @DatabaseField
    String codigoOperario2;
    @DatabaseField
    Date fechaInicio;
    @DatabaseField
    Date fechaFin;
    @DatabaseField
    Date fechaTraspaso;
    /**
     * Primitive, so an unset value reads as false rather than null.
     */
    @DatabaseField
    boolean finalizado;

    /**
     * Seven fault-code slots, each its own nullable column; nothing in this class fills them in
     * order or checks for duplicates across slots.
     */
    @DatabaseField
    String codigoAveria;
    @DatabaseField
    String codigoAveria2;
    @DatabaseField
    String codigoAveria3;
    @DatabaseField
    String codigoAveria4;
    @DatabaseField
    String codigoAveria5;
    @DatabaseField
    String codigoAveria6;
    @DatabaseField
    String codigoAveria7;
    @DatabaseField
    String resolucion;
    @DatabaseField
    String recordatorio;
    /**
     * Like incidenciaFirma, a primitive int that defaults to 0 when never set.
     */
    @DatabaseField
    int estadoAparato;
    @DatabaseField
    int incidenciaFirma;
    @DatabaseField
    String codigoConcepto;
    @DatabaseField
    String descripcionConcepto;
    @DatabaseField
    String observaciones;
    /**
     * This line-level flag is separate from the per-material flag: addMaterial's vandalismo
     * parameter shadows this field, so matching there never reads it.
     */
    @DatabaseField
    boolean vandalismo;

    @DatabaseField
    Date fechaDesplazamiento;

    @DatabaseField
    Date fechaEntrada;
    @DatabaseField
    Date fechaSalida;

    @DatabaseField
    String firmante;
    @DatabaseField
    String pisoFirmante;
    @DatabaseField
    Date fechaFirmaCliente;
    @DatabaseField
    Date fechaFirmaOperario;
    @DatabaseField
    Date fechaFirmaOperario2;

    /**
     * Carries the GsonHelper.GSonExclude marker and, having no DatabaseField, is held only in
     * memory.
     */
    @GsonHelper.GSonExclude
    List<Foto> fotos;

    /**
     * Not initialised here, so it stays null until setMateriales is called; addMaterial iterates
     * and appends to it and needs it to be non-null first.
     */
    List<Material> materiales;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumAres() {
        return numAres;
    }

    public void setNumAres(String numAres) {
        this.numAres = numAres;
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

    public void setCodigoOperario(String codigoOperario) {
        this.codigoOperario = codigoOperario;
    }

    public String getCodigoOperario2() {
        return codigoOperario2;
    }

    public void setCodigoOperario2(String codigoOperario2) {
        this.codigoOperario2 = codigoOperario2;
    }

    public String getResolucion() {
        return resolucion;
    }

    public void setResolucion(String resolucion) {
        this.resolucion = resolucion;
    }

    public String getRecordatorio() {
        return recordatorio;
    }

    public void setRecordatorio(String recordatorio) {
        this.recordatorio = recordatorio;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getFirmante() {
        return firmante;
    }

    public void setFirmante(String firmante) {
        this.firmante = firmante;
    }

    public String getPisoFirmante() {
        return pisoFirmante;
    }

    public void setPisoFirmante(String pisoFirmante) {
        this.pisoFirmante = pisoFirmante;
    }

    public int getIncidenciaFirma() {
        return incidenciaFirma;
    }

    public void setIncidenciaFirma(int incidenciaFirma) {
        this.incidenciaFirma = incidenciaFirma;
    }

    public Date getMarcaje() {
        return marcaje;
    }

    public void setMarcaje(Date marcaje) {
        this.marcaje = marcaje;
    }

    public String getTipoMarcaje() {
        return tipoMarcaje;
    }

    public void setTipoMarcaje(String tipoMarcaje) {
        this.tipoMarcaje = tipoMarcaje;
    }

    public boolean isFinalizado() {
        return finalizado;
    }

    public void setFinalizado(boolean finalizado) {
        this.finalizado = finalizado;
    }

    public Date getFechaFirmaCliente() {
        return fechaFirmaCliente;
    }

    public void setFechaFirmaCliente(Date fechaFirmaCliente) {
        this.fechaFirmaCliente = fechaFirmaCliente;
    }

    public Date getFechaFirmaOperario() {
        return fechaFirmaOperario;
    }

    public void setFechaFirmaOperario(Date fechaFirmaOperario) {
        this.fechaFirmaOperario = fechaFirmaOperario;
    }

    public Date getFechaFirmaOperario2() {
        return fechaFirmaOperario2;
    }

    public void setFechaFirmaOperario2(Date fechaFirmaOperario2) {
        this.fechaFirmaOperario2 = fechaFirmaOperario2;
    }

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }

    public String getNumPartePDA() {
        return numPartePDA;
    }

    public void setNumPartePDA(String numPartePDA) {
        this.numPartePDA = numPartePDA;
    }

    public Date getFechaEntrada() {
        return fechaEntrada;
    }

    public void setFechaEntrada(Date fechaEntrada) {
        this.fechaEntrada = fechaEntrada;
    }

    public Date getFechaSalida() {
        return fechaSalida;
    }

    public void setFechaSalida(Date fechaSalida) {
        this.fechaSalida = fechaSalida;
    }

    public String getCodigoAveria() {
        return codigoAveria;
    }

    public void setCodigoAveria(String codigoAveria) {
        this.codigoAveria = codigoAveria;
    }

    public Date getFechaDesplazamiento() {
        return fechaDesplazamiento;
    }

    public void setFechaDesplazamiento(Date fechaDesplazamiento) {
        this.fechaDesplazamiento = fechaDesplazamiento;
    }

    public int getEstadoAparato() {
        return estadoAparato;
    }

    public void setEstadoAparato(int estadoAparato) {
        this.estadoAparato = estadoAparato;
    }

    public String getCodigoAveria2() {
        return codigoAveria2;
    }

    public void setCodigoAveria2(String codigoAveria2) {
        this.codigoAveria2 = codigoAveria2;
    }

    public String getCodigoAveria3() {
        return codigoAveria3;
    }

    public void setCodigoAveria3(String codigoAveria3) {
        this.codigoAveria3 = codigoAveria3;
    }

    public String getCodigoAveria4() {
        return codigoAveria4;
    }

    public void setCodigoAveria4(String codigoAveria4) {
        this.codigoAveria4 = codigoAveria4;
    }

    public String getCodigoAveria5() {
        return codigoAveria5;
    }

    public void setCodigoAveria5(String codigoAveria5) {
        this.codigoAveria5 = codigoAveria5;
    }

    public String getCodigoAveria6() {
        return codigoAveria6;
    }

    public void setCodigoAveria6(String codigoAveria6) {
        this.codigoAveria6 = codigoAveria6;
    }

    public String getCodigoAveria7() {
        return codigoAveria7;
    }

    public void setCodigoAveria7(String codigoAveria7) {
        this.codigoAveria7 = codigoAveria7;
    }

    public String getCodigoConcepto() {
        return codigoConcepto;
    }

    public void setCodigoConcepto(String codigoConcepto) {
        this.codigoConcepto = codigoConcepto;
    }

    public String getDescripcionConcepto() {
        return descripcionConcepto;
    }

    public void setDescripcionConcepto(String descripcionConcepto) {
        this.descripcionConcepto = descripcionConcepto;
    }

    public String getNumParteDorderel() {
        return numParteDorderel;
    }

    public void setNumParteDorderel(String numParteDorderel) {
        this.numParteDorderel = numParteDorderel;
    }

    public boolean isVandalismo() {
        return vandalismo;
    }

    public void setVandalismo(boolean vandalismo) {
        this.vandalismo = vandalismo;
    }

    public Ares getAres() {
        return ares;
    }

    /**
     * Must be set to a non-null Ares before saving, because the foreign column does not allow
     * null.
     */
    public void setAres(Ares ares) {
        this.ares = ares;
    }

    /**
     * Returns the same list that addMaterial iterates and appends to, so changes made through this
     * reference are seen by later matching.
     */
    public List<Material> getMateriales() {
        return materiales;
    }

    public void setMateriales(List<Material> materiales) {
        this.materiales = materiales;
    }

    public List<Foto> getFotos() {
        return fotos;
    }

    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
    }

    /**
     * Each call adds one unit of the article: it first finds the Material to count against, and
     * only creates and appends a new one when none matches.
     */
    public void addMaterial(Articulo articulo, String codigoAlmacen, boolean enStock, boolean vandalismo, boolean facturable, int idLinMovDorderel) {
        // A null article leaves the list and every quantity unchanged.
        if (articulo == null) return;
        // articles without a code are matched by their description
        boolean porCodigo = articulo.getCodigo() != null;
        // Stays null unless a list entry matches, which is the signal to create a new entry below.
        Material material = null;
        for (Material m : materiales) {
            // A positive idLinMovDorderel identifies an existing movement. Only that id is compared,
            // so the article, warehouse and vandalism flag are ignored. With 0 or a negative id,
            // matching falls back to the article.
            if (idLinMovDorderel > 0) {
                //comprobar el id del movimiento
                if (m.getIdLinMovDorderel() == idLinMovDorderel) {
                    material = m;
                    break;
                }
            } else {
                // When the article has a code, only the codes are compared and a differing
                // description is ignored; when it has none, only the descriptions are compared.
                if ((porCodigo && StringUtils.isEquals(m.getCodigoArticulo(), articulo.getCodigo()))
                        || (!porCodigo && StringUtils.isEquals(m.getDescripcionArticulo(), articulo.getDescripcion()))) {
                    // The same article under another warehouse or another vandalism flag is a
                    // separate entry: adding article A to warehouse W1 and then to W2 gives two
                    // entries, each with one more unit.
                    if (m.isVandalismo() == vandalismo && StringUtils.isEquals(m.getCodigoAlmacen(), codigoAlmacen)) {
                        material = m;
                        break;
                    }
                }
            }
        }
        // The enStock, facturable and price values are applied only when an entry is created; a
        // later call that matches an existing entry leaves them as they were.
        if (material == null) {
            material = new Material();
            material.setCodigoArticulo(articulo.getCodigo());
            material.setDescripcionArticulo(articulo.getDescripcion());
            // The price is copied from the article at the moment the entry is created, so later
            // price changes on the article are not picked up here.
            material.setPrecio(articulo.getPrecio());
            material.setCodigoAlmacen(codigoAlmacen);
            material.setEnStock(enStock);
            material.setVandalismo(vandalismo);
            material.setFacturable(!facturable);
            // The id is stored even when it is 0 or negative, so such entries are later matched by
            // article rather than by id.
            material.setIdLinMovDorderel(idLinMovDorderel);
            // Sets the back-reference to this line before the entry is appended.
            material.setLineaAres(this);
            materiales.add(material);
        }
        // Runs for both found and new entries: two calls with the same coded article, warehouse,
        // vandalism flag and an id of 0 leave one entry whose quantity has been raised twice.
        material.setQty(material.getQty() + 1);
    }

}
