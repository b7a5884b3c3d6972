/*
 * Persists one maintenance work line with ORMLite. The row holds dates, operator codes, signature
 * data, seven codigoAveria columns and several flags. It also has a required link to its parent
 * MantenimientoPlus and an optional link to a FirmaExterna. The reminder, material and photo lists
 * carry no @DatabaseField, so they live only in memory and storing the row does not store them.
 * addMaterial is the only method with logic: it finds or creates a Material in the in-memory
 * materiales list, creating that list on first use, and adds one unit to it.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LineaMantenimientoPlus {
    /**
     * The database assigns this id on insert, so a freshly built object holds 0 here until ORMLite
     * inserts it and writes the generated value back.
     */
    @DatabaseField(generatedId = true)
    int id;
    /**
     * Indexed column, so queries that filter lines by numAviso can use the index instead of
     * scanning the table.
     */
    @DatabaseField(index = true)
    String numAviso;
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
    /**
     * Not a column: this list exists only in memory, separate from the recordatorio string column
     * below, and nothing in this class keeps the two in step.
     */
    List<Recordatorio> recordatorios;
    @DatabaseField
    String recordatorio;
    @DatabaseField
    String observaciones;
    @DatabaseField
    String firmante;
    @DatabaseField
    String pisoFirmante;
    @DatabaseField
    int incidenciaFirma;
    @DatabaseField
    Date marcaje;
    @DatabaseField
    String tipoMarcaje;
    @DatabaseField
    boolean finalizado;
    @DatabaseField
    Date fechaFirmaCliente;
    @DatabaseField
    Date fechaFirmaOperario;
    @DatabaseField
    Date fechaFirmaOperario2;
    @DatabaseField
    Date fechaTraspaso;
    @DatabaseField
    String codigoParametro;
    @DatabaseField
    String numPartePDA;
    @DatabaseField
    Date fechaEntrada;
    @DatabaseField
    Date fechaSalida;
    @DatabaseField
    String codigoAveria;
    @DatabaseField
    Date fechaDesplazamiento;
    @DatabaseField
    Date marcaje2;
    @DatabaseField
    String tipoMarcaje2;
    @DatabaseField
    String emailPDA;
    @DatabaseField
    boolean imprimirFotos;
    @DatabaseField
    boolean engraseRealizado;
    @DatabaseField
    int estadoAparato;

    @DatabaseField
    boolean check1;
    @DatabaseField
    String codigoParametro2;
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
    String codigoConcepto;
    @DatabaseField
    String descripcionConcepto;

    @DatabaseField
    String numParteDorderel;

    @DatabaseField
    boolean vandalismo;

    @DatabaseField
    boolean incidenciaAviso;

    /**
     * Foreign reference stored as the FirmaExterna id column; canBeNull allows lines with no
     * external signature. A loaded line has only the id filled in on this object unless the
     * reference is refreshed.
     */
    @DatabaseField(foreign = true, canBeNull = true)
    private FirmaExterna firmaExterna;

    /**
     * In-memory only. It stays null on a line read back from the database, or on one where neither
     * addMaterial nor setMateriales has run.
     */
    List<Material> materiales;
    /**
     * In-memory photo list, not a column, and also carries the GsonHelper.GSonExclude marker,
     * unlike materiales and recordatorios.
     */
    @GsonHelper.GSonExclude
    List<Foto> fotos;

    /**
     * Required foreign reference to the parent MantenimientoPlus: with canBeNull = false the
     * column is NOT NULL, so inserting a line without setting this first fails.
     */
    @DatabaseField(foreign = true, canBeNull = false)
    private MantenimientoPlus mantenimientoPlus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumAviso() {
        return numAviso;
    }

    public void setNumAviso(String numAviso) {
        this.numAviso = numAviso;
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

    /**
     * Returns the live list, not a copy, so a caller that edits it edits this line's materials; it
     * may be null.
     */
    public List<Material> getMateriales() {
        return materiales;
    }

    /**
     * addMaterial later appends to whatever list is passed here, so passing an unmodifiable list
     * makes addMaterial fail when it needs to add an entry.
     */
    public void setMateriales(List<Material> materiales) {
        this.materiales = materiales;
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

    public List<Recordatorio> getRecordatorios() {
        return recordatorios;
    }

    public void setRecordatorios(List<Recordatorio> recordatorios) {
        this.recordatorios = recordatorios;
    }

    public List<Foto> getFotos() {
        return fotos;
    }

    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
    }

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }

    public String getCodigoParametro() {
        return codigoParametro;
    }

    public void setCodigoParametro(String codigoParametro) {
        this.codigoParametro = codigoParametro;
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

    public MantenimientoPlus getMantenimientoPlus() {
        return mantenimientoPlus;
    }

    public void setMantenimientoPlus(MantenimientoPlus mantenimientoPlus) {
        this.mantenimientoPlus = mantenimientoPlus;
    }

    public boolean isImprimirFotos() {
        return imprimirFotos;
    }

    public void setImprimirFotos(boolean imprimirFotos) {
        this.imprimirFotos = imprimirFotos;
    }

    public boolean isEngraseRealizado() {
        return engraseRealizado;
    }

    public void setEngraseRealizado(boolean engraseRealizado) {
        this.engraseRealizado = engraseRealizado;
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

    public String getCodigoParametro2() {
        return codigoParametro2;
    }

    public void setCodigoParametro2(String codigoParametro2) {
        this.codigoParametro2 = codigoParametro2;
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

    public boolean isIncidenciaAviso() {
        return incidenciaAviso;
    }

    public void setIncidenciaAviso(boolean incidenciaAviso) {
        this.incidenciaAviso = incidenciaAviso;
    }

    public FirmaExterna getFirmaExterna() {
        return firmaExterna;
    }

    public void setFirmaExterna(FirmaExterna firmaExterna) {
        this.firmaExterna = firmaExterna;
    }

    /**
     * Adds one unit of articulo to materiales. It merges into an existing entry when one matches;
     * otherwise it builds a new Material from the article and the arguments. A null articulo is
     * ignored. enStock, noFacturable, provisional and tormenta only shape a new entry and are
     * dropped on a match. Example: two calls with the same coded article and warehouse, vandalismo
     * false and idLinMovDorderel 0, leave one entry whose quantity rose by 2. Changing the
     * warehouse on the second call leaves two entries instead.
     */
    public void addMaterial(Articulo articulo, String codigoAlmacen, boolean enStock, boolean vandalismo,
                            boolean noFacturable, int idLinMovDorderel, boolean provisional, boolean tormenta) {
        if(articulo==null){
            return;
        }
        // An article with no code counts as generic and is matched on its description instead of
        // its code.
        boolean isGenerico =  articulo.getCodigo()==null;
        Material material = null;
        // Created lazily here, so a line that never had materials stays null rather than holding
        // an empty list.
        if(this.materiales==null){
            this.materiales = new ArrayList<>();
        }
        // Linear scan in which the first match wins, so if duplicate entries ever exist, the later
        // ones are never incremented.
        for(Material mat: this.materiales){
            // A positive idLinMovDorderel is an exact identity. Only an entry with the same id
            // matches, and article, warehouse and vandalism flag are not checked in that case.
            if(idLinMovDorderel>0){
                if(mat.getIdLinMovDorderel()==idLinMovDorderel) {
                    material=mat;
                    break;
                }
            } else if (!isGenerico && StringUtils.isEquals(mat.getCodigoArticulo(), articulo.getCodigo()) ||
                isGenerico && StringUtils.isEquals(mat.getDescripcionArticulo(), articulo.getDescripcion())){
                // With an id of 0 or below, a matching article merges only when the vandalism flag
                // and the warehouse also agree. Entries that carry a positive id can still match
                // here, because their id is not compared on this branch.
                if(mat.isVandalismo()==vandalismo && StringUtils.isEquals(mat.getCodigoAlmacen(), codigoAlmacen)){
                    material=mat;
                    break;
                }
            }
        }
        if(material==null) {
            material = new Material();
            material.setCodigoArticulo(articulo.getCodigo());
            material.setDescripcionArticulo(articulo.getDescripcion());
            material.setPrecio(articulo.getPrecio());
            material.setCodigoAlmacen(codigoAlmacen);
            material.setEnStock(enStock);
            material.setVandalismo(vandalismo);
            // Stored inverted: the caller passes noFacturable and the Material keeps facturable,
            // so true becomes false.
            material.setFacturable(!noFacturable);
            // Kept on the entry so that a later call with the same positive id finds it through
            // the id branch above.
            material.setIdLinMovDorderel(idLinMovDorderel);
            material.setProvisional(provisional);
            material.setTormenta(tormenta);
            // Passes this line object to the new entry's setMantenimientoPlus.
            material.setMantenimientoPlus(this);
            materiales.add(material);
        }
        // Runs for found and new entries alike, so every call with a non-null article adds exactly
        // one unit. A new entry starts from whatever quantity a fresh Material holds.
        material.setQty(material.getQty()+1);
    }
}
