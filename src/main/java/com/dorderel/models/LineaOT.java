/*
 * Keeps one line of a work order as an ORMLite row: travel, work and signature dates, operator
 * codes, observations, billable hours and flags, plus a required link to its OrdenTrabajo and
 * optional links to an external signature, a work line and a group. Child collections such as
 * materials, photos, checklists and measurement equipment are held in lists. Selected jobs,
 * per-job notes and device ids are packed into delimited strings, which the add, remove and
 * contains helpers edit in place. Adding a material reuses a matching line for the same article
 * and warehouse; otherwise it creates one and picks its starting quantity by company, for some
 * companies after reading stock through DataContext. Some setters also write to other fields or to
 * the parent order depending on Company flags. So ordenTrabajo must be set before those setters,
 * and materiales and trabajosOperario must be set before their add methods.
 */
package com.dorderel.models;

import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoEquipoMedicionList;
import com.dorderel.models.pci.PCIDto;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LineaOT {

    /**
     * With generatedId, ORMLite assigns this value on insert. Before that it keeps the int default
     * 0, and addEquiposMedicion passes that value to deleteByIdLineaOT as it is.
     */
    @DatabaseField(generatedId = true)
    int id;
    /**
     * A plain column stored next to the foreign ordenTrabajo reference. setIdOT and
     * setOrdenTrabajo do not update each other, so the two can disagree.
     */
    @DatabaseField
    int idOT;
    //CODIGO OPERARIO OT
    @DatabaseField
    String codigoOperario;
    //CODIGO OPERARIO2 OT
    @DatabaseField
    String codigoOperario2;
    //FECHA FIN TRABAJO EN PARTE FIRMADO
    @DatabaseField
    Date fechaFin;
    /**
     * A separate column from fechaFin. Nothing in this class copies one into the other.
     */
    @DatabaseField
    Date fechaFinEdit;
    //FECHA INICIO TRABAJO EN PARTE FIRMADO
    @DatabaseField
    Date fechaInicio;
    //FECHA FIRMA CLIENTE
    @DatabaseField
    Date fechaFirmaCliente;

    @DatabaseField
    Date fechaFirmaOperario;

    @DatabaseField
    Date fechaFirmaOperario2;
    //FECHA INICIO DESPLAZAMIENTO
    @DatabaseField
    Date fechaDesplazamiento;

    //FECHA FIN DESPLAZAMIENTO INICIO TRABAJO EN PARTE FIRMADO
    @DatabaseField
    Date fechaFinDesplazamiento;

    @DatabaseField
    Date fechaInicioDesplazamiento2;

    @DatabaseField
    Date fechaFinDesplazamiento2;

    @DatabaseField
    double horasFacturableDesplazamiento2;

    @DatabaseField
    double horasFacturableDesplazamiento;

    @DatabaseField
    double horasFacturableTrabajo;

    //MATERIALES
    List<Material> materiales;
    //FOTOS
    @GsonHelper.GSonExclude
    List<Foto> fotos;

    @DatabaseField
    boolean pausado;

    /**
     * addEquipoMedicion and addEquiposMedicion fill this list and also write each entry through
     * RepoEquipoMedicionList. setEquipoMedicionList only swaps the reference and writes nothing.
     */
    List<EquipoMedicionList> equipoMedicionList;


    //TRABAJOS
    @DatabaseField
    String trabajos;

    @DatabaseField
    String observaciones;

    @DatabaseField
    String recordatorio;

    List<Recordatorio> recordatorios;

    @DatabaseField
    String firmante;
    //PISO FIRMANTE
    @DatabaseField
    String pisoFirmante;

    @DatabaseField
    boolean finalizado;

    //FECHA TRASPASO
    @DatabaseField
    Date fechaTraspaso;

    @DatabaseField
    boolean imprimirFotos;

    /**
     * canBeNull=false makes the column NOT NULL, so a row cannot be inserted without this link.
     * setFirmaAplicacionPhillips, and setCheck1 for CCMedico, call methods on it and throw
     * NullPointerException while it is null.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private OrdenTrabajo ordenTrabajo;

    @DatabaseField
    String emailPDA;

    @DatabaseField
    String numPartePDA;

    @DatabaseField
    String grabada;

    @DatabaseField
    String dni;

    @DatabaseField
    Date fechaLectura;

    List<ChecklistOT> checklist;

    List<Checklist> checklistMto;

    @DatabaseField
    double importe;

    @DatabaseField
    String observacionesInternas;

    /**
     * addObservacionesTrabajos builds this packed string. setObservacionesTrabajos replaces it
     * whole, so a value set there must keep the same "id:text;" layout for later add calls to find
     * their entries.
     */
    @DatabaseField
    String observacionesTrabajos;

    @DatabaseField
    String observacionesFacturacion;

    @DatabaseField
    String observacionesAscensor;

    @DatabaseField
    String observacionesCalidad;

    @DatabaseField
    double horasCalidad;

    @GsonHelper.GSonExclude
    List<MaterialTraspasado> materialesTraspasados;


    //TRABAJOS DEL OPERARIO
    List<TrabajoOperario> trabajosOperario;

    @DatabaseField
    Date marcaje;

    @DatabaseField
    String tipoMarcaje;

    @DatabaseField
    Date marcaje2;

    @DatabaseField
    String tipoMarcaje2;

    @DatabaseField
    boolean recursoPreventivo;

    @DatabaseField
    private boolean segundoOperario;

    @DatabaseField
    private boolean mediaDieta;

    @DatabaseField
    String kmsOrigen;

    @DatabaseField
    String kmsParte;

    @DatabaseField
    boolean supervisado;


    @DatabaseField
    String codigoConcepto;
    @DatabaseField
    String descripcionConcepto;
    @DatabaseField
    String numParteDorderel;
    @DatabaseField
    String resolucion;
    @DatabaseField
    boolean normal;
    @DatabaseField
    boolean indebido;
    /**
     * A nullable foreign reference. ORMLite stores only the referenced row's id in this column,
     * and the same holds for trabajo and grupoOT below.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    private FirmaExterna firmaExterna;

    @DatabaseField
    int tipoHora;

    @DatabaseField
    boolean cesion;

    @DatabaseField
    boolean facturable;

    /**
     * Separate from the packed trabajos string and from the single foreign trabajo. Nothing here
     * keeps the three in step.
     */
    List<LineaTrabajoOT> listaTrabajos;

    @DatabaseField(canBeNull = true, foreign = true)
    private LineaTrabajoOT trabajo;

    @DatabaseField
    boolean check1;
    @DatabaseField
    boolean check2;
    @DatabaseField
    boolean pendienteVerificar;

    List<LineaFaseOT> listaFases;

    @DatabaseField
    boolean presupuesto;
    @DatabaseField
    String presupuestoObs;

    //INCIDENCIA FIRMA (1 = AUSENTE)
    @DatabaseField
    int incidenciaFirma;

    //HORAS FUNCIONAMIENTO EN PARTE
    @DatabaseField
    double horasFuncionamiento;

    //NUMERO AVISO OT
    @DatabaseField
    String numAviso;


    @DatabaseField
    int estadoAparato;

    @DatabaseField
    int estadoPuerta;

    @DatabaseField
    int valSer1;

    @DatabaseField
    boolean engraseRealizado;

    /**
     * Device ids packed as "id;id;" with no leading ";". addAparato, removeAparato and
     * containsAparato put a ";" in front before searching, so the first id matches the same way as
     * the others.
     */
    @DatabaseField
    String aparatos;

    /**
     * Not a column. It holds only what setPci assigned on this instance.
     */
    PCIDto pci;

    @DatabaseField
    boolean firmaAplicacionPhillips;
    @DatabaseField
    int calidadSelect;

    @DatabaseField
    boolean enviarPorEmail;
    @DatabaseField
    boolean enviarPorEmailCliente;
    @DatabaseField
    boolean enviarPorEmailComercial;

    @DatabaseField
    private boolean usaPlataforma;
    private boolean urgente;
    @DatabaseField
    private boolean porFacturar;
    @DatabaseField
    int numFotos;
    //FOTOS
    @GsonHelper.GSonExclude
    List<Foto> fotos2;

    //FORMA COBRO
    @DatabaseField
    String formaCobro;

    @DatabaseField
    String passPda;

    @DatabaseField
    String codigoDepartamento;

    @DatabaseField
    boolean Incidencia;
    @DatabaseField(canBeNull = true, foreign = true)
    private GrupoOT grupoOT;
    @GsonHelper.GSonExclude
    List<Gasto> gastos;

    /**
     * ORMLite builds instances through this no-argument constructor when it reads rows. All list
     * fields start as null, so addMaterial, addMaterialBosaWB and addTrabajo(String, ...) need
     * materiales or trabajosOperario assigned first.
     */
    public LineaOT() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getFechaInicio() {
        return fechaInicio;
    }

    /**
     * For Nexoted, fechaDesplazamiento is overwritten with the same Date reference. A travel start
     * set earlier is lost, so setFechaDesplazamiento must be called after this to give travel its
     * own value.
     */
    public void setFechaInicio(Date fechaInicio) {
        this.fechaInicio = fechaInicio;

        if (Company.isNexoted()) {
            // ASIGNAR INICIO DESPLAZAMIENTO COMO EL INICIO TRAB
            this.fechaDesplazamiento = fechaInicio;
        }
    }

    public Date getFechaFinDesplazamiento() {
        return fechaFinDesplazamiento;
    }

    public Date getFechaInicioDesplazamiento2() {
        return fechaInicioDesplazamiento2;
    }

    public Date getFechaFinDesplazamiento2() {
        return fechaFinDesplazamiento2;
    }

    public double getHorasFacturableDesplazamiento2() {
        return horasFacturableDesplazamiento2;
    }

    public void setFechaFinDesplazamiento(Date fechaFinDesplazamiento) {
        this.fechaFinDesplazamiento = fechaFinDesplazamiento;
    }

    public void setFechaInicioDesplazamiento2(Date fechaInicioDesplazamiento2) {
        this.fechaInicioDesplazamiento2 = fechaInicioDesplazamiento2;
    }

    public void setFechaFinDesplazamiento2(Date fechaFinDesplazamiento2) {
        this.fechaFinDesplazamiento2 = fechaFinDesplazamiento2;
    }

    public void setHorasFacturableDesplazamiento2(double horasFacturableDesplazamiento2) {
        this.horasFacturableDesplazamiento2 = horasFacturableDesplazamiento2;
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


    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getRecordatorio() {
        return recordatorio;
    }

    public void setRecordatorio(String recordatorio) {
        this.recordatorio = recordatorio;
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

    public boolean isFinalizado() {
        return finalizado;
    }

    public void setFinalizado(boolean finalizado) {
        this.finalizado = finalizado;
    }

    public boolean isFirmaAplicacionPhillips() {
        return firmaAplicacionPhillips;
    }

    /**
     * The flag is also written to the parent order, so ordenTrabajo must be non-null here.
     */
    public void setFirmaAplicacionPhillips(boolean firmaAplicacionPhillips) {
        this.firmaAplicacionPhillips = firmaAplicacionPhillips;

        ordenTrabajo.setFirmaAplicacionPhillips(firmaAplicacionPhillips);
    }

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }

    public OrdenTrabajo getOrdenTrabajo() {
        return ordenTrabajo;
    }

    /**
     * Call this before setFirmaAplicacionPhillips and, for CCMedico, before setCheck1, because
     * both read this reference.
     */
    public void setOrdenTrabajo(OrdenTrabajo ordenTrabajo) {
        this.ordenTrabajo = ordenTrabajo;
    }

    public Date getFechaFirmaCliente() {
        return fechaFirmaCliente;
    }

    public void setFechaFirmaCliente(Date fechaFirmaCliente) {
        this.fechaFirmaCliente = fechaFirmaCliente;
    }

    public Date getFechaFinEdit() {
        return fechaFinEdit;
    }

    public void setFechaFinEdit(Date fechaFinEdit) {
        this.fechaFinEdit = fechaFinEdit;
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

    public int getIncidenciaFirma() {
        return incidenciaFirma;
    }

    public void setIncidenciaFirma(int incidenciaFirma) {
        this.incidenciaFirma = incidenciaFirma;
    }

    /**
     * Any other value, including the default 0, counts as not absent.
     */
    public boolean isAusente() {
        return this.incidenciaFirma == 1;
    }

    public boolean isIndebido() {
        return indebido;
    }

    public void setIndebido(boolean indebido) {
        this.indebido = indebido;
    }

    public boolean isNormal() {
        return normal;
    }

    public void setNormal(boolean normal) {
        this.normal = normal;
    }

    public String getResolucion() {
        return resolucion;
    }

    public void setResolucion(String resolucion) {
        this.resolucion = resolucion;
    }

    public String getNumPartePDA() {
        return numPartePDA;
    }

    public void setNumPartePDA(String numPartePDA) {
        this.numPartePDA = numPartePDA;
    }

    public List<Material> getMateriales() {
        return materiales;
    }

    public void setMateriales(List<Material> materiales) {
        this.materiales = materiales;
    }

    public List<Foto> getFotos() {
        return fotos;
    }

    public List<EquipoMedicionList> getEquipoMedicionList() {
        return equipoMedicionList;
    }

    public void setEquipoMedicionList(List<EquipoMedicionList> equipoMedicionList) {
        this.equipoMedicionList = equipoMedicionList;
    }

    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
    }

    /**
     * Adds one article to materiales unless a matching line already exists. A null articulo
     * returns with nothing changed.
     */
    public void addMaterial(Articulo articulo, String codigoAlmacen, boolean enStock, boolean vandalismo, boolean elementoSeguridad, boolean facturable, boolean tormenta, String qtyMax, String referenciaImportacion, String lote) {
        if (articulo == null) {
            return;
        }
        Material material = null;
        // Chooses the match key. When StringUtils.isEmpty reports the article code as empty, the
        // search compares descriptions instead of codes.
        boolean sinCodigo = StringUtils.isEmpty(articulo.getCodigo());

        // A line with the same code or description is reused only if its vandalismo flag and
        // warehouse also match.
        for (Material mat : materiales) {
            // && binds tighter than ||, so this reads as (has a code and the codes are equal) or
            // (has no code and the descriptions are equal).
            if (!sinCodigo && StringUtils.isEquals(mat.getCodigoArticulo(), articulo.getCodigo()) ||
                    sinCodigo && StringUtils.isEquals(mat.getDescripcionArticulo(), articulo.getDescripcion())) {

                if (mat.isVandalismo() == vandalismo && StringUtils.isEquals(mat.getCodigoAlmacen(), codigoAlmacen)) {
                    material = mat;
                    break;
                }
            }
        }
        // A matching line is left as it is. Only a new line gets the fields and the starting
        // quantity set below.
        if (material == null) {
            material = new Material();

            material.setCodigoArticulo(articulo.getCodigo());
            material.setDescripcionArticulo(articulo.getDescripcion());
            // PARA LAZARO NO ASIGNAMOS EL PRECIO
            if (!Company.isLazaro()) {
                material.setPrecio(articulo.getPrecio());
            }
            material.setCodigoAlmacen(codigoAlmacen);
            material.setEnStock(enStock);
            material.setVandalismo(vandalismo);
            // The elementoSeguridad argument is stored negated as the material's facturable flag,
            // and the facturable argument is stored as provisional. Callers must pass them with
            // that meaning.
            material.setFacturable(!elementoSeguridad);
            material.setProvisional(facturable);
            material.setTormenta(tormenta);
            if (Company.isDomingo()) {
                material.setLote(lote);
            }
            // For Elevabal, qtyMax is not kept on the line. It is used only as the starting
            // quantity further down.
            if (Company.isElevabal()) {
                material.setQtyMax(null);
            } else {
                material.setQtyMax(qtyMax);
            }
            material.setReferenciaImportacion(referenciaImportacion);
            // The quantity goes up by one only if a Stock row exists for this article and
            // warehouse and its qty is at least the current quantity plus one. An article without
            // a code gets one more on top of that, whatever the stock. Example for a coded article
            // starting at 0: with a stock of 3, 3 is not below 1, so the quantity becomes 1; with
            // a stock of 0 or no Stock row, it stays 0.
            if (Company.isValida() || Company.isExcel()) {

                Stock stock = DataContext.getStock().getStock(material.getCodigoArticulo(), material.getCodigoAlmacen());
                if (stock != null && !(stock.getQty() < material.getQty() + 1)) {
                    material.setQty(material.getQty() + 1);
                }
                if (sinCodigo) {
                    material.setQty(material.getQty() + 1);
                }
            } else if (Company.isElevabal() && qtyMax != null && !StringUtils.isEmpty(qtyMax)) {
                // Double.parseDouble throws NumberFormatException for text that is not a number,
                // so qtyMax must be numeric here. For example, "2.5" gives a quantity of 2.5.
                material.setQty(Double.parseDouble(qtyMax));
            } else {
                // For every other company, a new line starts one above the Material's initial
                // quantity.
                material.setQty(material.getQty() + 1);
            }
            // The back link is set before the line joins materiales. The list must be non-null,
            // because the search loop above also iterates it.
            material.setOt(this);
            materiales.add(material);
        }
    }

    /**
     * Follows the same matching and quantity rules as addMaterial, and also stores
     * elementoSeguridadWB (not negated) and numSerie on new lines. Matching ignores numSerie, so a
     * second call for the same code, vandalismo and warehouse with another serial keeps the first
     * line and its serial.
     */
    public void addMaterialBosaWB(Articulo articulo, String codigoAlmacen, boolean enStock, boolean vandalismo, boolean elementoSeguridad, boolean facturable, boolean tormenta, String qtyMax, String referenciaImportacion, String lote, boolean elementoSeguridadWB, String numSerie) {
        if (articulo == null) {
            return;
        }
        Material material = null;
        boolean sinCodigo = StringUtils.isEmpty(articulo.getCodigo());

        for (Material mat : materiales) {
            if (!sinCodigo && StringUtils.isEquals(mat.getCodigoArticulo(), articulo.getCodigo()) ||
                    sinCodigo && StringUtils.isEquals(mat.getDescripcionArticulo(), articulo.getDescripcion())) {

                if (mat.isVandalismo() == vandalismo && StringUtils.isEquals(mat.getCodigoAlmacen(), codigoAlmacen)) {
                    material = mat;
                    break;
                }
            }
        }
        if (material == null) {
            material = new Material();

            material.setCodigoArticulo(articulo.getCodigo());
            material.setDescripcionArticulo(articulo.getDescripcion());
            // PARA LAZARO NO ASIGNAMOS EL PRECIO
            if (!Company.isLazaro()) {
                material.setPrecio(articulo.getPrecio());
            }
            material.setCodigoAlmacen(codigoAlmacen);
            material.setEnStock(enStock);
            material.setVandalismo(vandalismo);
            material.setFacturable(!elementoSeguridad);
            material.setProvisional(facturable);
            material.setTormenta(tormenta);
            material.setElementoSeguridad(elementoSeguridadWB);
            material.setNumSerie(numSerie);
            if (Company.isDomingo()) {
                material.setLote(lote);
            }
            if (Company.isElevabal()) {
                material.setQtyMax(null);
            } else {
                material.setQtyMax(qtyMax);
            }
            material.setReferenciaImportacion(referenciaImportacion);
            if (Company.isValida() || Company.isExcel()) {

                Stock stock = DataContext.getStock().getStock(material.getCodigoArticulo(), material.getCodigoAlmacen());
                if (stock != null && !(stock.getQty() < material.getQty() + 1)) {
                    material.setQty(material.getQty() + 1);
                }
                if (sinCodigo) {
                    material.setQty(material.getQty() + 1);
                }
            } else if (Company.isElevabal() && qtyMax != null && !StringUtils.isEmpty(qtyMax)) {
                material.setQty(Double.parseDouble(qtyMax));
            } else {
                material.setQty(material.getQty() + 1);
            }
            material.setOt(this);
            materiales.add(material);
        }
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

    public FirmaExterna getFirmaExterna() {
        return firmaExterna;
    }

    public void setFirmaExterna(FirmaExterna firmaExterna) {
        this.firmaExterna = firmaExterna;
    }

    public LineaTrabajoOT getTrabajo() {
        return trabajo;
    }

    public void setTrabajo(LineaTrabajoOT trabajo) {
        this.trabajo = trabajo;
    }

    public Date getFechaDesplazamiento() {
        return fechaDesplazamiento;
    }

    public void setFechaDesplazamiento(Date fechaDesplazamiento) {
        this.fechaDesplazamiento = fechaDesplazamiento;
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
     * The string is a run of ";id:flag;" entries that share their separators, with flag 0 or 1. An
     * entry may also carry dates, as in ";id:1:desde:hasta;".
     */
    public String getTrabajos() {
        return trabajos;
    }

    public void setTrabajos(String trabajos) {
        this.trabajos = trabajos;
    }

    public void addTrabajo(int idTrabajo, boolean incidencia) {
        // The leading ";" in the key keeps id 5 from matching inside ";15:".
        String str = ";" + String.valueOf(idTrabajo) + ":";
        String cad = str + (incidencia ? "1;" : "0;");

        if (this.trabajos == null) {
            this.trabajos = cad;
        } else if (this.trabajos.indexOf(str) < 0) {
            // The existing string already ends in ";", so the new entry drops its own leading one.
            // For example, ";5:1;" plus job 7 without incidence gives ";5:1;7:0;".
            this.trabajos += cad.substring(1);
        } else {
            // Re-adding swaps the flag: addTrabajo(5, false) on ";5:1;7:0;" gives ";5:0;7:0;". A
            // dated entry such as ";5:1:a:b;" matches neither pattern and stays as it is.
            this.trabajos = this.trabajos.replace(str + "0;", cad).replace(str + "1;", cad);
        }
    }

    /**
     * With incidence the entry is ";id:1:desde:hasta;". Without it the entry is the plain ";id:0;"
     * and the dates are dropped. desde and hasta must not contain ";", because entry ends are
     * found by the next ";".
     */
    public void addTrabajoConFechas(int idTrabajo, boolean incidencia, String desde, String hasta) {
        String cadFechas = desde + ":" + hasta + ";";
        String str = ";" + String.valueOf(idTrabajo) + ":";
        String cad = str + (incidencia ? "1:" + cadFechas : "0;");

        if (this.trabajos == null) {
            this.trabajos = cad;
        } else if (this.trabajos.indexOf(str) < 0) {
            this.trabajos += cad.substring(1);
        } else {
            this.trabajos = this.trabajos.replace(str + "0;", cad).replace(str + "1;", cad);

            //SUSTITUIR EL TRAMO DE FECHAS (16 CARACTERES) DEL TRABAJO
            int pos = this.trabajos.indexOf(str);
            // The old entry runs from the ";id:" match up to the next ";", dates included. Only
            // that entry is replaced by the new one.
            int fin = this.trabajos.indexOf(";", pos + 1);
            // Example: ";7:0;5:1:a:b;" with addTrabajoConFechas(5, true, "c", "d") gives pos 4 and
            // fin 12, so the result is ";7:0" plus ";5:1:c:d;", which is ";7:0;5:1:c:d;".
            this.trabajos = this.trabajos.substring(0, pos) + cad + this.trabajos.substring(fin + 1);
        }
    }

    /**
     * Each call appends a new item to the in-memory list, so adding the same equipo twice leaves
     * two items there. The repository is then asked to delete this new item and create it again.
     */
    public void addEquipoMedicion(EquipoMedicion equipo) {
        if (equipo == null) {
            return;
        }
        // ORMLite does not fill this list, so the first add creates it.
        if (this.equipoMedicionList == null) {
            this.equipoMedicionList = new ArrayList<>();
        }


        EquipoMedicionList item = new EquipoMedicionList();
        item.setCodigoEquipoMedicion(equipo.getId());
        item.setDescripcionEquipoMedicion(equipo.getDescripcion());
        item.setOt(this);

        this.equipoMedicionList.add(item);

        RepoEquipoMedicionList repo = DataContext.getEquipoMedicionList();
        //ELIMINAR EL EQUIPO DE MEDICION SI EXISTE
        repo.delete(item);
        //CREAR
        repo.create(item);
    }

    /**
     * Replaces the whole set. Rows stored under this.id are deleted, the in-memory list is
     * emptied, and then one item per equipo is created and appended in order. An empty argument
     * leaves none. A null argument throws NullPointerException after the delete has already run.
     */
    public void addEquiposMedicion(ArrayList<EquipoMedicion> equipos) {
        RepoEquipoMedicionList repo = DataContext.getEquipoMedicionList();
        //LIMPIAR EQUIPOS DE MEDICION DE LA LINEA
        repo.deleteByIdLineaOT(this.id);

        if (equipoMedicionList == null) {
            this.equipoMedicionList = new ArrayList<>();

        } else {
            // Clearing keeps the same List object, so a reference taken earlier through
            // getEquipoMedicionList sees the new content.
            equipoMedicionList.clear();
        }

        for (EquipoMedicion e : equipos) {

            EquipoMedicionList item = new EquipoMedicionList();
            item.setCodigoEquipoMedicion(e.getId());
            item.setDescripcionEquipoMedicion(e.getDescripcion());
            item.setOt(this);

            repo.create(item);
            this.equipoMedicionList.add(item);
        }
    }

    /**
     * Removes a job together with its date tail. The whole entry is cut up to its closing ";",
     * whatever its flag.
     */
    public void removeTrabajoConFechas(int idTrabajo) {
        if (this.trabajos == null) {
            return;
        }
        String cad0 = ";" + String.valueOf(idTrabajo) + ":0;";
        String cad1 = ";" + String.valueOf(idTrabajo) + ":1;";

        //QUITAR EL TRAMO DE FECHAS (16 CARACTERES) DEL TRABAJO
        int posCad0 = this.trabajos.indexOf(";" + String.valueOf(idTrabajo) + ":");
        // The entry runs from its ";id:" match up to the next ";", with or without dates.
        String raw = posCad0 < 0 ? "" : this.trabajos.substring(posCad0, this.trabajos.indexOf(";", posCad0 + 1) + 1);
        // The entry is replaced by a single ";" so its neighbours stay separated.
        String trabajosRestantes = raw.isEmpty() ? this.trabajos : this.trabajos.replace(raw, ";");

        // Removes any plain flag entry for the same id that the first cut left, for example when
        // the string held both a dated entry and a plain entry for that id.
        trabajosRestantes = trabajosRestantes.replace(cad0, ";").replace(cad1, ";");

        // Example: removing 5 from ";5:1:a:b;7:0;" leaves ";7:0;". Removing 7 after that leaves
        // ";", which is stored as null, the same state as a line with no jobs.
        this.trabajos = StringUtils.isEquals(trabajosRestantes, ";") ? null : trabajosRestantes;
    }

    /**
     * Matches only plain entries ";id:0;" and ";id:1;". A dated entry such as ";5:1:a:b;" stays,
     * and removeTrabajoConFechas is needed for it. Example: removing 5 from ";5:0;7:1;" gives
     * ";7:1;".
     */
    public void removeTrabajo(int idTrabajo) {
        if (this.trabajos == null) {
            return;
        }
        String cad0 = ";" + String.valueOf(idTrabajo) + ":0;";
        String cad1 = ";" + String.valueOf(idTrabajo) + ":1;";

        this.trabajos = trabajos.replace(cad0, ";").replace(cad1, ";");
        // Removing the last entry leaves ";", which becomes null.
        this.trabajos = StringUtils.isEquals(this.trabajos, ";") ? null : this.trabajos;
    }

    /**
     * observacionesTrabajos holds "id:text;" entries. The first call stores a single entry. Later
     * calls append a new entry, or replace the text of the existing entry for that id.
     */
    public void addObservacionesTrabajos(int idTrabajo, String observaciones) {
        // The key has no leading ";". The search below puts ";" in front of both the string and
        // the key, so the first entry is found the same way as later ones and id 5 does not match
        // "15:".
        String str = String.valueOf(idTrabajo) + ":";
        String cad = str + observaciones + ";";
        if (this.observacionesTrabajos == null) {
            this.observacionesTrabajos = cad;
        } else if ((";" + this.observacionesTrabajos).indexOf(";" + str) < 0) {
            this.observacionesTrabajos += cad;
        } else {
            // The match index in the prefixed string equals the index of the entry's first
            // character in the plain string. Example: in "3:a;5:b;", id 5 gives pos 4 and fin 7,
            // so setting "c" yields "3:a;5:c;". The text must not contain ";", because the entry
            // ends at the first ";" after pos.
            int pos = (";" + this.observacionesTrabajos).indexOf(";" + str);
            int fin = this.observacionesTrabajos.indexOf(";", pos);
            this.observacionesTrabajos = this.observacionesTrabajos.substring(0, pos) + cad + this.observacionesTrabajos.substring(fin + 1);
        }
    }

    /**
     * True for any entry of this id, whether its flag is 0 or 1 and whether or not it carries
     * dates.
     */
    public boolean isTrabajoSelected(int idTrabajo) {
        if (this.trabajos == null) {
            return false;
        }
        String str = ";" + String.valueOf(idTrabajo) + ":";
        return this.trabajos.indexOf(str) >= 0;
    }

    public String getNumAviso() {
        return numAviso;
    }

    public void setNumAviso(String numAviso) {
        this.numAviso = numAviso;
    }

    public List<TrabajoOperario> getTrabajosOperario() {
        return trabajosOperario;
    }

    public void setTrabajosOperario(List<TrabajoOperario> trabajosOperario) {
        this.trabajosOperario = trabajosOperario;
    }

    /**
     * Keeps one TrabajoOperario per operator code, and trabajosOperario must be non-null. A new
     * entry gets type "O" and the given name. Every call then overwrites the dates, tiempoCompleto
     * and firma, and the tipo argument is stored as firma, not as the type. A later call with
     * another name does not rename an existing entry. A null codigo returns with nothing changed.
     */
    public void addTrabajo(String codigo, String nombre, Date inicio, Date fin, String tipo, boolean completo) {
        if (codigo == null) {
            return;
        }
        TrabajoOperario trabajoOperario = null;
        for (TrabajoOperario item : trabajosOperario) {
            if (StringUtils.isEquals(item.getCodigoOperario(), codigo)) {
                trabajoOperario = item;
                break;
            }
        }
        if (trabajoOperario == null) {
            trabajoOperario = new TrabajoOperario();
            trabajoOperario.setOt(this);
            trabajoOperario.setTipo("O");
            trabajoOperario.setCodigoOperario(codigo);
            trabajoOperario.setNombre(nombre);
            trabajosOperario.add(trabajoOperario);
        }
        trabajoOperario.setFechaInicio(inicio);
        trabajoOperario.setFechaFin(fin);
        trabajoOperario.setTiempoCompleto(completo);
        trabajoOperario.setFirma(tipo);
    }


    public List<ChecklistOT> getChecklist() {
        return checklist;
    }

    public void setChecklist(List<ChecklistOT> checklist) {
        this.checklist = checklist;
    }

    public int getIdOT() {
        return idOT;
    }

    public void setIdOT(int idOT) {
        this.idOT = idOT;
    }

    public List<MaterialTraspasado> getMaterialesTraspasados() {
        return materialesTraspasados;
    }

    public void setMaterialesTraspasados(List<MaterialTraspasado> materialesTraspasados) {
        this.materialesTraspasados = materialesTraspasados;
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

    public double getHorasCalidad() {
        return horasCalidad;
    }

    public void setHorasCalidad(double horasCalidad) {
        this.horasCalidad = horasCalidad;
    }

    public String getObservacionesCalidad() {
        return observacionesCalidad;
    }

    public void setObservacionesCalidad(String observacionesCalidad) {
        this.observacionesCalidad = observacionesCalidad;
    }

    public String getKmsParte() {
        return kmsParte;
    }

    public void setKmsParte(String kmsParte) {
        this.kmsParte = kmsParte;
    }

    public boolean isSupervisado() {
        return supervisado;
    }

    public void setSupervisado(boolean supervisado) {
        this.supervisado = supervisado;
    }

    public List<Recordatorio> getRecordatorios() {
        return recordatorios;
    }

    public void setRecordatorios(List<Recordatorio> recordatorios) {
        this.recordatorios = recordatorios;
    }

    public int getCalidadSelect() {
        return calidadSelect;
    }

    public void setCalidadSelect(int calidadSelect) {
        this.calidadSelect = calidadSelect;
    }

    public String getKmsOrigen() {
        return kmsOrigen;
    }

    public void setKmsOrigen(String kmsOrigen) {
        this.kmsOrigen = kmsOrigen;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public boolean isFacturable() {
        return facturable;
    }

    public void setFacturable(boolean facturable) {
        this.facturable = facturable;
    }

    public double getImporte() {
        return importe;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    public String getObservacionesInternas() {
        return observacionesInternas;
    }

    public void setObservacionesInternas(String observacionesInternas) {
        this.observacionesInternas = observacionesInternas;
    }

    public String getObservacionesTrabajos() {
        return observacionesTrabajos;
    }

    public void setObservacionesTrabajos(String observacionesTrabajos) {
        this.observacionesTrabajos = observacionesTrabajos;
    }

    public List<LineaTrabajoOT> getListaTrabajos() {
        return listaTrabajos;
    }

    public void setListaTrabajos(List<LineaTrabajoOT> listaTrabajos) {
        this.listaTrabajos = listaTrabajos;
    }

    public boolean isCheck1() {
        return check1;
    }

    /**
     * For CCMedico the value is also written to the parent order, so ordenTrabajo must be set
     * first.
     */
    public void setCheck1(boolean check1) {
        this.check1 = check1;

        if (Company.isCCMedico()) {
            ordenTrabajo.setAfectaCadenaDosimetrica(check1);
        }
    }

    public boolean isCheck2() {
        return check2;
    }

    public void setCheck2(boolean check2) {
        this.check2 = check2;
    }

    public List<Gasto> getGastos() {
        return gastos;
    }

    public void setGastos(List<Gasto> gastos) {
        this.gastos = gastos;
    }

    public int getEstadoAparato() {
        return estadoAparato;
    }

    public void setEstadoAparato(int estadoAparato) {
        this.estadoAparato = estadoAparato;
    }

    public int getValSer1() {
        return valSer1;
    }

    public void setValSer1(int valSer1) {
        this.valSer1 = valSer1;
    }

    public Date getFechaLectura() {
        return fechaLectura;
    }

    public void setFechaLectura(Date fechaLectura) {
        this.fechaLectura = fechaLectura;
    }

    public boolean isPendienteVerificar() {
        return pendienteVerificar;
    }

    public void setPendienteVerificar(boolean pendienteVerificar) {
        this.pendienteVerificar = pendienteVerificar;
    }

    public String getObservacionesFacturacion() {
        return observacionesFacturacion;
    }

    public void setObservacionesFacturacion(String observacionesFacturacion) {
        this.observacionesFacturacion = observacionesFacturacion;
    }

    public List<LineaFaseOT> getListaFases() {
        return listaFases;
    }

    public void setListaFases(List<LineaFaseOT> listaFases) {
        this.listaFases = listaFases;
    }

    public boolean isPresupuesto() {
        return presupuesto;
    }

    public void setPresupuesto(boolean presupuesto) {
        this.presupuesto = presupuesto;
    }

    public String getPresupuestoObs() {
        return presupuestoObs;
    }

    public void setPresupuestoObs(String presupuestoObs) {
        this.presupuestoObs = presupuestoObs;
    }

    /**
     * containsAparato skips duplicates, so each id appears once. Example: null, then "A" gives
     * "A;", then "B" gives "A;B;", and adding "A" again changes nothing.
     */
    public void addAparato(String idAparato) {
        if (containsAparato(idAparato)) {
            return;
        }
        String str = idAparato + ";";

        if (aparatos == null) {
            aparatos = str;
        } else {
            aparatos += str;
        }
    }

    public void removeAparato(String idAparato) {
        if (aparatos == null) {
            return;
        }
        String str = ";" + idAparato + ";";
        // Example: removing "A" from "A;B;" turns ";A;B;" into ";B;" and then "B;". Removing "B"
        // from "B;" gives "", so the field ends as an empty string.
        String temp = (";" + aparatos).replace(str, ";").substring(1);
        aparatos = StringUtils.isEquals(temp, ";") ? null : temp;
    }

    public String getObservacionesAscensor() {
        return observacionesAscensor;
    }

    public void setObservacionesAscensor(String observacionesAscensor) {
        this.observacionesAscensor = observacionesAscensor;
    }

    /**
     * The check looks for the whole id, ended by ";" and preceded by ";" or the start of the string.
     */
    public boolean containsAparato(String idAparato) {
        if (aparatos == null) {
            return false;
        }
        // Only whole ids match: "AB;" does not contain "B", because ";AB;" has no ";B;".
        return (";" + aparatos).contains(";" + idAparato + ";");
    }

    public PCIDto getPci() {
        return pci;
    }

    public boolean isEngraseRealizado() {
        return engraseRealizado;
    }

    public void setEngraseRealizado(boolean engraseRealizado) {
        this.engraseRealizado = engraseRealizado;
    }

    public void setPci(PCIDto pci) {
        this.pci = pci;
    }

    public boolean isCesion() {
        return cesion;
    }

    public void setCesion(boolean cesion) {
        this.cesion = cesion;
    }

    public boolean isEnviarPorEmail() {
        return enviarPorEmail;
    }

    public void setEnviarPorEmail(boolean enviarPorEmail) {
        this.enviarPorEmail = enviarPorEmail;
    }

    public String getGrabada() {
        return grabada;
    }

    public void setGrabada(String grabada) {
        this.grabada = grabada;
    }

    public String getAparatos() {
        return aparatos;
    }

    public void setAparatos(String aparatos) {
        this.aparatos = aparatos;
    }

    public double getHorasFuncionamiento() {
        return horasFuncionamiento;
    }

    public void setHorasFuncionamiento(double horasFuncionamiento) {
        this.horasFuncionamiento = horasFuncionamiento;
    }

    public String getFormaCobro() {
        return formaCobro;
    }

    public void setFormaCobro(String formaCobro) {
        this.formaCobro = formaCobro;
    }

    public double getHorasFacturableDesplazamiento() {
        return horasFacturableDesplazamiento;
    }

    public void setHorasFacturableDesplazamiento(double horasFacturableDesplazamiento) {
        this.horasFacturableDesplazamiento = horasFacturableDesplazamiento;
    }

    public double getHorasFacturableTrabajo() {
        return horasFacturableTrabajo;
    }

    public void setHorasFacturableTrabajo(double horasFacturableTrabajo) {
        this.horasFacturableTrabajo = horasFacturableTrabajo;
    }

    public boolean isPausado() {
        return pausado;
    }

    public void setPausado(boolean pausado) {
        this.pausado = pausado;
    }

    public int getTipoHora() {
        return tipoHora;
    }

    public void setTipoHora(int tipoHora) {
        this.tipoHora = tipoHora;
    }

    public List<Checklist> getChecklistMto() {
        return checklistMto;
    }

    public void setChecklistMto(List<Checklist> checklistMto) {
        this.checklistMto = checklistMto;
    }

    public void setEnviarPorEmailCliente(boolean enviarPorEmailCliente) {
        this.enviarPorEmailCliente = enviarPorEmailCliente;
    }

    public boolean isEnviarPorEmailCliente() {
        return enviarPorEmailCliente;
    }

    /**
     * Returns the enviarPorEmailComercial flag, the same value as isEnviarPorEmailComercial. It
     * does not read emailPDA.
     */
    public boolean getEmailPDAComercial() {
        return enviarPorEmailComercial;
    }

    public void setEnviarPorEmailComercial(boolean enviarPorEmailComercial) {
        this.enviarPorEmailComercial = enviarPorEmailComercial;
    }

    public boolean isEnviarPorEmailComercial() {
        return enviarPorEmailComercial;
    }

    public boolean isUrgente() {
        return urgente;
    }

    public void setUrgente(boolean urgente) {
        this.urgente = urgente;
    }

    public boolean isPorFacturar() {
        return porFacturar;
    }

    public void setPorFacturar(boolean porFacturar) {
        this.porFacturar = porFacturar;
    }

    public int getNumFotos() {
        return numFotos;
    }

    public void setNumFotos(int numFotos) {
        this.numFotos = numFotos;
    }

    public int getEstadoPuerta() {
        return estadoPuerta;
    }

    public void setEstadoPuerta(int estadoPuerta) {
        this.estadoPuerta = estadoPuerta;
    }

    public List<Foto> getFotos2() {
        return fotos2;
    }

    public void setFotos2(List<Foto> fotos2) {
        this.fotos2 = fotos2;
    }

    public boolean isIncidencia() {
        return Incidencia;
    }

    /**
     * Writes the field named Incidencia, which is separate from incidenciaFirma, the value
     * isAusente reads.
     */
    public void setIncidencia(boolean incidencia) {
        Incidencia = incidencia;
    }

    /**
     * True when at least one material has an importe strictly above 0. A null or empty list gives
     * false, and lines with an importe of 0 or below do not count.
     */
    public boolean hasImporteMateriales() {
        return materiales != null && !materiales.isEmpty() && materiales.stream().anyMatch(m -> m.getImporte() > 0);
    }

    public String getPassPda() {
        return passPda;
    }

    public void setPassPda(String passPda) {
        this.passPda = passPda;
    }

    public boolean isRecursoPreventivo() {
        return recursoPreventivo;
    }

    public void setRecursoPreventivo(boolean recursoPreventivo) {
        this.recursoPreventivo = recursoPreventivo;
    }

    public boolean isSegundoOperario() {
        return segundoOperario;
    }

    public void setSegundoOperario(boolean segundoOperario) {
        this.segundoOperario = segundoOperario;
    }

    public boolean isMediaDieta() {
        return mediaDieta;
    }

    public void setMediaDieta(boolean mediaDieta) {
        this.mediaDieta = mediaDieta;
    }

    public boolean isUsaPlataforma() {
        return usaPlataforma;
    }

    public void setUsaPlataforma(boolean usaPlataforma) {
        this.usaPlataforma = usaPlataforma;
    }

    public String getCodigoDepartamento() {
        return codigoDepartamento;
    }

    public void setCodigoDepartamento(String codigoDepartamento) {
        this.codigoDepartamento = codigoDepartamento;
    }

    public GrupoOT getGrupoOT() {
        return grupoOT;
    }

    public void setGrupoOT(GrupoOT grupoOT) {
        this.grupoOT = grupoOT;
    }
}
