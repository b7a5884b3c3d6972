/*
 * Database row, mapped by ORMLite, for one work line of an Incidencia. It records dates, operator
 * codes, signature and clocking times, with a required link to its Incidencia and an optional link
 * to a FirmaExterna. The four lists (materials, photos, operator work, reminders) are not columns
 * and must be filled by the caller. addMaterial and addTrabajo merge into those lists: each reuses
 * a matching entry or creates one that points back to this line. Both loop over their list, so it
 * must be set before they are called.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class LineaIncidencia {
    /**
     * ORMLite fills this in when the row is created; before that it holds the int default 0.
     */
    @DatabaseField(generatedId = true)
    int id;

    /**
     * Indexed column, so queries that filter on the incident number can use a database index.
     */
    @DatabaseField(index = true)
    String numIncidencia;

    @DatabaseField
    Date fechaInicio;

    @DatabaseField
    Date fechaFin;

    @DatabaseField
    String codigoOperario;

    @DatabaseField
    String codigoOperario2;

    @DatabaseField
    String resolucion;

    @DatabaseField
    boolean finalizado;

    /**
     * Single text column, separate from the recordatorios list below, which is not stored in this
     * table.
     */
    @DatabaseField
    String recordatorio;

    @DatabaseField
    String observaciones;

    @DatabaseField
    String firmante;

    @DatabaseField
    String pisoFirmante;

    @DatabaseField
    Date fechaEntrada;

    @DatabaseField
    Date fechaSalida;

    @DatabaseField
    Date fechaDesplazamiento;

    @DatabaseField
    String codigoAveria;

    /**
     * ORMLite stores only the foreign id here, and canBeNull = false makes an insert fail unless
     * an Incidencia is set.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private Incidencia incidencia;

    @DatabaseField
    String codigoParametro;

    /**
     * Not a column, so it is empty after a database read until the caller assigns it; addMaterial
     * needs it to be non-null.
     */
    List<Material> materiales;

    @DatabaseField
    Date fechaFirmaCliente;

    @DatabaseField
    Date fechaFirmaOperario;

    @DatabaseField
    Date fechaFirmaOperario2;

    @DatabaseField
    Date fechaTraspaso;

    @DatabaseField
    int incidenciaFirma;

    @DatabaseField
    Date marcaje;

    @DatabaseField
    Date marcaje2;

    @DatabaseField
    String tipoMarcaje;

    @DatabaseField
    String tipoMarcaje2;

    @DatabaseField
    String emailPDA;

    @DatabaseField
    boolean imprimirFotos;

    /**
     * Optional foreign link; a null value stores a null id column.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    private FirmaExterna firmaExterna;

    @DatabaseField
    String numPartePDA;

    /**
     * Not a column, and the only list here that carries GsonHelper's exclusion marker.
     */
    @GsonHelper.GSonExclude
    List<Foto> fotos;
    /**
     * Like materiales, these two lists are not columns; addTrabajo needs trabajosOperario to be
     * non-null.
     */
    List<TrabajoOperario> trabajosOperario;
    List<Recordatorio> recordatorios;

    @DatabaseField
    int estadoAparato;

    @DatabaseField
    boolean check1;

    @DatabaseField
    String codigoAparato;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getNumIncidencia() {
        return numIncidencia;
    }
    public void setNumIncidencia(String numIncidencia) {
        this.numIncidencia = numIncidencia;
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

    public String getResolucion() {
        return resolucion;
    }
    public void setResolucion(String resolucion) {
        this.resolucion = resolucion;
    }

    public boolean isFinalizado() {
        return finalizado;
    }
    public void setFinalizado(boolean finalizado) {
        this.finalizado = finalizado;
    }

    public Incidencia getIncidencia() { return incidencia; }
    public void setIncidencia(Incidencia incidencia) { this.incidencia = incidencia; }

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
    public void setPisoFirmante(String pisoFirmante) { this.pisoFirmante = pisoFirmante; }

    /**
     * Returns the same list instance that addMaterial changes, so changes made through it affect
     * this line.
     */
    public List<Material> getMateriales() {
        return materiales;
    }
    public void setMateriales(List<Material> materiales) {
        this.materiales = materiales;
    }

    /**
     * Adds one unit of an article and merges with an existing entry where possible. A null article
     * is ignored. An entry matches on article code, or on description when the code is null, and
     * also on the same vandalism flag and warehouse. enStock and noFacturable apply only when a
     * new entry is made; a reused entry keeps its own values. For example, two calls for article
     * code A in warehouse W with vandalism false give one entry whose quantity is raised by 2. If
     * the second call has vandalism true, there are two entries instead.
     */
    public void addMaterial(Articulo articulo, String codigoAlmacen, boolean enStock, boolean vandalismo, boolean noFacturable) {
        if (articulo == null)
            return;
        // A null code switches matching to descriptions, so a code-less article never matches an
        // entry by code.
        boolean porDescripcion = (articulo.getCodigo() == null);
        Material mat = null;
        // The first matching entry wins, so an earlier duplicate hides later ones.
        for (Material material : materiales) {
            // && binds tighter than ||, so this reads as (by code and codes equal) or (by
            // description and descriptions equal).
            if (!porDescripcion && StringUtils.isEquals(material.getCodigoArticulo(), articulo.getCodigo())
                    || porDescripcion && StringUtils.isEquals(material.getDescripcionArticulo(), articulo.getDescripcion())) {
                // A material of the same article is reused only if its vandalism flag and warehouse
                // also match.
                if (material.isVandalismo() == vandalismo && StringUtils.isEquals(material.getCodigoAlmacen(), codigoAlmacen)) {
                    mat = material;
                    break;
                }
            }
        }

        if (mat == null) {
            mat = new Material();
            mat.setCodigoArticulo(articulo.getCodigo());
            mat.setDescripcionArticulo(articulo.getDescripcion());
            mat.setPrecio(articulo.getPrecio());
            mat.setCodigoAlmacen(codigoAlmacen);
            mat.setEnStock(enStock);
            mat.setVandalismo(vandalismo);
            // The stored flag is the opposite of the parameter: noFacturable true gives facturable
            // false.
            mat.setFacturable(!noFacturable);
            mat.setIncidencia(this);
            materiales.add(mat);
        }
        // Runs for both reused and new entries, so the quantity goes up by one from whatever
        // getQty returns.
        mat.setQty(mat.getQty() + 1);
    }

    public Date getFechaFirmaCliente() {
        return fechaFirmaCliente;
    }
    public void setFechaFirmaCliente(Date fechaFirma) {
        this.fechaFirmaCliente = fechaFirma;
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
    public void setFechaFirmaOperario2(Date fechaFirmaOperario2) { this.fechaFirmaOperario2 = fechaFirmaOperario2; }

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }
    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }

    public String getCodigoOperario2() {
        return codigoOperario2;
    }
    public void setCodigoOperario2(String codigoOperario2) {
        this.codigoOperario2 = codigoOperario2;
    }

    public int getIncidenciaFirma() {
        return incidenciaFirma;
    }
    public void setIncidenciaFirma(int incidenciaFirma) { this.incidenciaFirma = incidenciaFirma; }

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

    public List<Foto> getFotos() {
        return fotos;
    }
    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
    }

    public String getCodigoParametro() {
        return codigoParametro;
    }
    public void setCodigoParametro(String codigoParametro) {
        this.codigoParametro = codigoParametro;
    }

    public FirmaExterna getFirmaExterna() {
        return firmaExterna;
    }
    public void setFirmaExterna(FirmaExterna firmaExterna) {
        this.firmaExterna = firmaExterna;
    }

    public String getNumPartePDA() {
        return numPartePDA;
    }

    public void setNumPartePDA(String numPartePDA) {
        this.numPartePDA = numPartePDA;
    }

    public List<TrabajoOperario> getTrabajosOperario() {
        return trabajosOperario;
    }
    public void setTrabajosOperario(List<TrabajoOperario> trabajosOperario) {
        this.trabajosOperario = trabajosOperario;
    }

    /**
     * Keeps at most one work entry per operator code. A null code is ignored. A new entry gets
     * this line, type "I", the code and the name. Dates, full-time flag and signature are then
     * overwritten on either path. For example, calling twice for operator X with different dates
     * leaves one entry holding the second call's dates and signature, and the name from the first
     * call.
     */
    public void addTrabajo(String codigoOperario, String nombre, Date fechaInicio, Date fechaFin, String firma, boolean tiempoCompleto) {
        if (codigoOperario == null)
            return;
        TrabajoOperario trabajoOperario = null;
        // Code comparison goes through StringUtils.isEquals, and the first match stops the search.
        for (TrabajoOperario trabajo : trabajosOperario) {
            if (StringUtils.isEquals(trabajo.getCodigoOperario(), codigoOperario)) {
                trabajoOperario = trabajo;
                break;
            }
        }
        if (trabajoOperario == null) {
            trabajoOperario = new TrabajoOperario();
            trabajoOperario.setIncidencia(this);
            trabajoOperario.setTipo("I");
            trabajoOperario.setCodigoOperario(codigoOperario);
            trabajoOperario.setNombre(nombre);
            trabajosOperario.add(trabajoOperario);
        }
        // These values replace any earlier ones rather than adding to them, unlike the quantity in
        // addMaterial.
        trabajoOperario.setFechaInicio(fechaInicio);
        trabajoOperario.setFechaFin(fechaFin);
        trabajoOperario.setTiempoCompleto(tiempoCompleto);
        trabajoOperario.setFirma(firma);
    }

    public Date getFechaEntrada() {
        return fechaEntrada;
    }
    public void setFechaEntrada(Date fechaEntrada){ this.fechaEntrada = fechaEntrada; }

    public Date getFechaSalida() {
        return fechaSalida;
    }
    public void setFechaSalida(Date fechaSalida) { this.fechaSalida = fechaSalida; }

    public String getCodigoAveria() {
        return codigoAveria;
    }
    public void setCodigoAveria(String codigoAveria) { this.codigoAveria = codigoAveria; }

    public Date getFechaDesplazamiento() {
        return fechaDesplazamiento;
    }
    public void setFechaDesplazamiento(Date fechaDesplazamiento) { this.fechaDesplazamiento = fechaDesplazamiento; }

    public Date getMarcaje2() {
        return marcaje2;
    }
    public void setMarcaje2(Date marcaje2) {
        this.marcaje2 = marcaje2;
    }

    public String getTipoMarcaje2() {
        return tipoMarcaje2;
    }
    public void setTipoMarcaje2(String tipoMarcaje2) {
        this.tipoMarcaje2 = tipoMarcaje2;
    }

    public String getEmailPDA() {
        return emailPDA;
    }
    public void setEmailPDA(String emailPDA) {
        this.emailPDA = emailPDA;
    }

    public boolean isImprimirFotos() {
        return imprimirFotos;
    }
    public void setImprimirFotos(boolean imprimirFotos) {
        this.imprimirFotos = imprimirFotos;
    }

    /**
     * Returns the stored list instance itself, not a copy.
     */
    public List<Recordatorio> getRecordatorios() {
        return recordatorios;
    }
    public void setRecordatorios(List<Recordatorio> recordatorios) {
        this.recordatorios = recordatorios;
    }

    public int getEstadoAparato() {
        return estadoAparato;
    }
    public void setEstadoAparato(int estadoAparato) {
        this.estadoAparato = estadoAparato;
    }

    public boolean isCheck1() {
        return check1;
    }
    public void setCheck1(boolean check1) {
        this.check1 = check1;
    }

    public String getCodigoAparato() {
        return codigoAparato;
    }
    public void setCodigoAparato(String codigoAparato) {
        this.codigoAparato = codigoAparato;
    }

}
