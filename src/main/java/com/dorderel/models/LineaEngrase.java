/*
 * Holds one operator's record of a maintenance visit as an ORMLite row, plus in-memory child lists
 * for materials, work entries, checklists, measuring devices, extinguishers, questionnaire answers
 * and photos. Scalar fields are columns; the lists and pci carry no @DatabaseField and are filled
 * by callers. Logic sits in the clock-in counters, the checklist de-duplication, addTrabajo, which
 * keeps one entry per operator, and the addMaterial family, which funnels into one private method
 * that finds or creates a Material line and then adds units, sometimes capped by warehouse stock.
 * addEquipoMedicion is the only method here that stores a row itself.
 */
package com.dorderel.models;

import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.models.pci.PCIDto;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maintenance visit line of one operator on one device visit (engrase), grouped in a GrupoEngrase.
 */
public class LineaEngrase {

    /**
     * ORMLite generates this on insert; it stays 0 until the row is created.
     */
    @DatabaseField(generatedId = true) int id;
    /**
     * Nullable foreign key to the visit. Children built here through TrabajoOperario.create(this),
     * item.setEngrase(this) and material.setEngrase(this) are linked to this line, not to the
     * visit.
     */
    @DatabaseField(foreign = true, canBeNull = true)
    Engrase engrase;
    @GsonHelper.GSonExclude
    @DatabaseField(foreign = true, canBeNull = true)
    GrupoEngrase grupoEngrase;
    /**
     * There is a getter but no setter here, so outside this class the value arrives from the
     * column through ORMLite.
     */
    @DatabaseField(foreign = true, canBeNull = true) FirmaExterna firmaExterna;
    @DatabaseField String codigoOperario;
    /**
     * Has a getter but no setter here, so it is filled from the column by ORMLite.
     */
    @DatabaseField String codigoOperario2;
    @DatabaseField Date fechaInicio;
    @DatabaseField Date fechaFin;
    @DatabaseField Date fechaTraspaso;
    /**
     * Kept apart from estado; nothing in this class keeps the flag and the state string in step.
     */
    @DatabaseField boolean finalizado;
    @DatabaseField String estado;
    @DatabaseField int estadoAparato;
    @DatabaseField String motivoParado;
    @DatabaseField String observacionesParado;
    @DatabaseField String observaciones;
    @DatabaseField String observacionesInternas;
    @DatabaseField String observacionesTelefono;
    @DatabaseField String recordatorio;
    @DatabaseField String checkSeguridad;
    @DatabaseField String checkTelefono;
    @DatabaseField String estadoTelefono;
    @DatabaseField String codigoConcepto;
    @DatabaseField String descripcionConcepto;
    @DatabaseField String codigoDepartamento;
    @DatabaseField String cuestionarioOpeId;
    @DatabaseField double horasFacturableDesplazamiento;
    @DatabaseField double horasFacturableTrabajo;
    @DatabaseField double horasFuncionamiento;
    @DatabaseField double importe;
    @DatabaseField String libre1;
    @DatabaseField String libre2;
    @DatabaseField String libre3;
    @DatabaseField String libre4;
    @DatabaseField String libre5;
    /**
     * The five clock-in times. getNumFichajes counts the non-null ones, while hayTodosFichajes
     * needs only the first four.
     */
    @DatabaseField Date marcajeHueco;
    @DatabaseField Date marcajeMaquinas;
    @DatabaseField Date marcajeCabina;
    @DatabaseField Date marcajePoleas;
    @DatabaseField Date marcajeOtros;
    @DatabaseField String tipoMarcaje;
    @DatabaseField int incidenciaFirma;
    @DatabaseField String materialesIncidencia;
    @DatabaseField String numParteDorderel;
    @DatabaseField String numPartePDA;
    @DatabaseField String numPedido;
    @DatabaseField String numeroOT;
    @DatabaseField String presupuestoObs;
    @DatabaseField String passPda;
    @DatabaseField String dni;
    @DatabaseField String obsLlaves;
    @DatabaseField float latParte;
    @DatabaseField float longParte;
    @DatabaseField int numFotos;
    @DatabaseField int numPilasCamb;
    @DatabaseField boolean check1;
    @DatabaseField boolean comprobacionGeneralCorrecta;
    @DatabaseField boolean facturable;
    @DatabaseField boolean maquinaFueraServicio;
    @DatabaseField boolean pagadoEfectivo;
    @DatabaseField boolean pendienteNuevaIntervencion;
    @DatabaseField boolean porFacturar;
    @DatabaseField boolean presupuesto;
    @DatabaseField boolean reforma;
    @DatabaseField boolean revisionExtintor;
    @DatabaseField boolean selecFacturar;
    @DatabaseField boolean soloVisita;
    @DatabaseField boolean urgente;
    @DatabaseField boolean vandalismo;
    /**
     * fotos and fotos2 are separate lists with no link between them here; both carry
     * GsonHelper.GSonExclude.
     */
    @GsonHelper.GSonExclude
    List<Foto> fotos;
    @GsonHelper.GSonExclude
    List<Foto> fotos2;
    /**
     * Filled by the addMaterial family. A line is matched either by movement line id or by code or
     * description together with the vandalism flag and warehouse.
     */
    List<Material> materiales;
    /**
     * Holds at most one entry per operator code when it is filled through addTrabajo.
     * setTrabajosOperario can replace it with any list.
     */
    List<TrabajoOperario> trabajosOperario;
    List<Checklist> checklist;
    List<ChecklistSeguridad> checklistSeguridad;
    List<Verifylist> verifylist;
    /**
     * addEquipoMedicion appends one entry per call and does not check for a device already listed.
     */
    List<EquipoMedicionList> equipoMedicionList;
    List<Extintor> extintores;
    List<LineaCuestionarioParte> cuestionarioOpe;
    PCIDto pci;

    public LineaEngrase() {
    }

    public void setNumPilasCam(int numPilasCamb) { this.numPilasCamb = numPilasCamb; }
    public boolean getPagadoEfectivo() { return pagadoEfectivo; }

    /**
     * The checklist without the repeated descriptions (the first item of each one stays).
     */
    public List<Checklist> getChecklistWithNoDuplicates() {
        // A null list gives null rather than an empty list, so callers must check for it. An empty
        // list gives an empty result.
        if (checklist == null) return null;
        // HashSet.add returns false for a description already seen, so each description keeps only
        // its first item, and input order is kept. Null descriptions are compared by the value
        // StringUtils.noNull gives for them.
        Set<String> descripciones = new HashSet<>();
        List<Checklist> result = new ArrayList<>();
        for (Checklist c : checklist)
            if (descripciones.add(StringUtils.noNull(c.getDescripcion()))) result.add(c);
        return result;
    }

    public int getNumFichajes() {
        int n = 0;
        // Example: with marcajeHueco and marcajeCabina set and the other three null, the loop
        // counts 2.
        for (Date d : new Date[]{marcajeHueco, marcajeMaquinas, marcajeCabina, marcajePoleas, marcajeOtros})
            if (d != null) n++;
        return n;
    }

    /**
     * True as soon as any of the five times is set, marcajeOtros included.
     */
    public boolean hayFichaje() { return getNumFichajes() > 0; }

    /**
     * Whether the shaft, machine room, car and pulley clock-ins are all done.
     */
    public boolean hayTodosFichajes() {
        // marcajeOtros is not required here. With the other four set this returns true whether
        // getNumFichajes gives 4 or 5.
        return marcajeHueco != null && marcajeMaquinas != null && marcajeCabina != null && marcajePoleas != null;
    }

    /**
     * One work entry per operator code; a null code is ignored.
     */
    public void addTrabajo(String codigo, String nombre, Date fechaInicio, Date fechaFin, String firma, boolean tiempoCompleto) {
        // Returns before the list is created, so trabajosOperario can stay null after a call.
        if (codigo == null) return;
        if (trabajosOperario == null) trabajosOperario = new ArrayList<>();
        TrabajoOperario trabajo = null;
        // Linear search by code through StringUtils.isEquals; the first match wins.
        for (TrabajoOperario t : trabajosOperario)
            if (StringUtils.isEquals(t.getCodigoOperario(), codigo)) {
                trabajo = t;
                break;
            }
        // The name is set only when the entry is created, so a later call with another name keeps
        // the first one.
        if (trabajo == null) {
            trabajo = TrabajoOperario.create(this);
            trabajo.setCodigoOperario(codigo);
            trabajo.setNombre(nombre);
            trabajosOperario.add(trabajo);
        }
        // Dates, the full-time flag and the signature are overwritten on every call, null values
        // included. Example: two calls for code X with end dates D1 and then D2 leave one entry
        // for X ending at D2.
        trabajo.setFechaInicio(fechaInicio);
        trabajo.setFechaFin(fechaFin);
        trabajo.setTiempoCompleto(tiempoCompleto);
        trabajo.setFirma(firma);
    }

    /**
     * Adds the measuring device to the line and stores it.
     */
    public void addEquipoMedicion(EquipoMedicion equipo) {
        // Returns before the list is created, so a null device leaves equipoMedicionList
        // untouched.
        if (equipo == null) return;
        if (equipoMedicionList == null) equipoMedicionList = new ArrayList<>();
        // Copies the device id and description into a new list item linked to this line, rather
        // than keeping the device object.
        EquipoMedicionList item = new EquipoMedicionList();
        item.setCodigoEquipoMedicion(equipo.getId());
        item.setDescripcionEquipoMedicion(equipo.getDescripcion());
        item.setEngrase(this);
        // The item joins the in-memory list first and is then stored through DataContext. Each
        // call makes a new row, even for a device already listed.
        equipoMedicionList.add(item);
        DataContext.getEquipoMedicionList().create(item);
    }

    /**
     * False when one more unit of the item would go over the maximum quantity of its line.
     */
    public boolean isNewMaterialSobrepasaStock(String codigoArticulo) {
        // A null materials list, or no line for the code, answers true. Only lines with a
        // non-empty qtyMax are checked, and that String is parsed with Double.parseDouble, which
        // throws NumberFormatException on a non-numeric value. Example: qty 4 with qtyMax "5"
        // gives 5 > 5, which is false, so the scan goes on; qty 5 gives 6 > 5 and the method
        // returns false.
        if (materiales != null)
            for (Material material : materiales)
                if (StringUtils.isEquals(material.getCodigoArticulo(), codigoArticulo) && !StringUtils.isEmpty(material.getQtyMax())
                        && material.getQty() + 1 > Double.parseDouble(material.getQtyMax()))
                    return false;
        return true;
    }

    /**
     * Adds the item as a material line; a line already holding it (same movement line, or same
     * code or description with the same vandalism flag and warehouse) is left as it is.
     */
    public void addMaterial(Articulo articulo, String codigoAlmacen, boolean enStock, boolean vandalismo, boolean noFacturable, int idLinMovDorderel, boolean provisional, boolean tormenta, String lote, String qtyMax, String referenciaImportacion) {
        // When Company.hasFacturableFalse() holds, the line is always made non-billable; otherwise
        // it is billable unless noFacturable is set. sumarSiExiste is false, so a line that
        // already matches gets no extra unit.
        addMaterial(articulo, codigoAlmacen, enStock, vandalismo, Company.hasFacturableFalse() ? false : !noFacturable, idLinMovDorderel, provisional, tormenta, lote, qtyMax, referenciaImportacion, false, null, false);
    }

    /**
     * As addMaterial, but every call adds one unit, also to a line already there.
     */
    public void addMaterial2(Articulo articulo, String codigoAlmacen, boolean enStock, boolean vandalismo, boolean noFacturable, int idLinMovDorderel, boolean provisional, boolean tormenta, String lote, String qtyMax, String referenciaImportacion, boolean facturableOnLevel) {
        // Under Company.isOnLevel() the billable flag comes from facturableOnLevel and
        // noFacturable is ignored; otherwise the flag is !noFacturable. sumarSiExiste is true, so
        // a matching line also gets a unit.
        addMaterial(articulo, codigoAlmacen, enStock, vandalismo, Company.isOnLevel() ? facturableOnLevel : !noFacturable, idLinMovDorderel, provisional, tormenta, lote, qtyMax, referenciaImportacion, false, null, true);
    }

    /**
     * As addMaterial2, with the safety element flag and serial number of a new line.
     */
    public void addMaterialBosaBW(Articulo articulo, String codigoAlmacen, boolean enStock, boolean vandalismo, boolean noFacturable, int idLinMovDorderel, boolean provisional, boolean tormenta, String lote, String qtyMax, String referenciaImportacion, boolean facturableOnLevel, boolean elementoSeguridad, String numSerie) {
        // Chooses the billable flag the same way as addMaterial2. elementoSeguridad and numSerie
        // are written only on a new line, so a matching line keeps its own values.
        addMaterial(articulo, codigoAlmacen, enStock, vandalismo, Company.isOnLevel() ? facturableOnLevel : !noFacturable, idLinMovDorderel, provisional, tormenta, lote, qtyMax, referenciaImportacion, elementoSeguridad, numSerie, true);
    }

    /**
     * The public wrappers choose the billable flag and whether to add to an existing line. This
     * method finds or creates the line, then applies the unit rules below.
     */
    private void addMaterial(Articulo articulo, String codigoAlmacen, boolean enStock, boolean vandalismo, boolean facturable, int idLinMovDorderel, boolean provisional, boolean tormenta, String lote, String qtyMax, String referenciaImportacion, boolean elementoSeguridad, String numSerie, boolean sumarSiExiste) {
        // Returns before the list is created, so a null item leaves materiales untouched.
        if (articulo == null) return;
        if (materiales == null) materiales = new ArrayList<>();
        // Items without a code are matched by description instead of code.
        boolean sinCodigo = articulo.getCodigo() == null;
        Material material = null;
        for (Material m : materiales) {
            // A positive movement line id decides the match alone: code, vandalism flag and
            // warehouse are not compared. If no line has that id, it does not fall back to code
            // matching. With an id of 0 or less, matching uses code or description plus an equal
            // vandalism flag and warehouse. Example: the same code added once with vandalismo true
            // and once false gives two lines.
            if (idLinMovDorderel > 0) {
                if (m.getIdLinMovDorderel() == idLinMovDorderel) {
                    material = m;
                    break;
                }
            } else if (!sinCodigo && StringUtils.isEquals(m.getCodigoArticulo(), articulo.getCodigo())
                    || sinCodigo && StringUtils.isEquals(m.getDescripcionArticulo(), articulo.getDescripcion())) {
                if (m.isVandalismo() == vandalismo && StringUtils.isEquals(m.getCodigoAlmacen(), codigoAlmacen)) {
                    material = m;
                    break;
                }
            }
        }
        // A new line takes every field from the arguments or the item. An existing line keeps its
        // own price, billable flag, qtyMax and other values.
        boolean nuevo = material == null;
        if (nuevo) {
            material = new Material();
            material.setCodigoArticulo(articulo.getCodigo());
            material.setDescripcionArticulo(articulo.getDescripcion());
            material.setPrecio(articulo.getPrecio());
            material.setTipo(articulo.getTipo());
            material.setCodigoAlmacen(codigoAlmacen);
            material.setEnStock(enStock);
            material.setVandalismo(vandalismo);
            material.setFacturable(facturable);
            material.setIdLinMovDorderel(idLinMovDorderel);
            material.setProvisional(provisional);
            material.setTormenta(tormenta);
            material.setLote(lote);
            material.setReferenciaImportacion(referenciaImportacion);
            material.setQtyMax(qtyMax);
            material.setElementoSeguridad(elementoSeguridad);
            material.setNumSerie(numSerie);
            material.setEngrase(this);
            materiales.add(material);
        }
        // A match found through addMaterial stops here untouched. New lines, and every match from
        // addMaterial2 or addMaterialBosaBW, go on to the unit rules.
        if (!nuevo && !sumarSiExiste) return;
        // In the Valida and Excel modes a unit is added only when a Stock row exists for the code
        // and warehouse and its qty covers the new total. Example: stock 3 and line qty 2 gives 3
        // >= 3, so qty becomes 3; the next call checks 3 >= 4 and leaves qty at 3. With no Stock
        // row the qty is not raised by this check.
        if (Company.isValida() || Company.isExcel()) {
            Stock s = DataContext.getStock().getStock(material.getCodigoArticulo(), material.getCodigoAlmacen());
            if (s != null && s.getQty() >= material.getQty() + 1) material.setQty(material.getQty() + 1);
            // Items without a code get a unit here, whatever the stock check above gave.
            if (sinCodigo) material.setQty(material.getQty() + 1);
        } else {
            // Outside those two modes, every call that gets this far adds one unit with no stock
            // check.
            material.setQty(material.getQty() + 1);
        }
    }

    public int getId() { return id; }
    public Engrase getEngrase() { return engrase; }
    public void setEngrase(Engrase engrase) { this.engrase = engrase; }
    public GrupoEngrase getGrupoEngrase() { return grupoEngrase; }
    public void setGrupoEngrase(GrupoEngrase grupoEngrase) { this.grupoEngrase = grupoEngrase; }
    public FirmaExterna getFirmaExterna() { return firmaExterna; }
    public String getCodigoOperario() { return codigoOperario; }
    public void setCodigoOperario(String codigoOperario) { this.codigoOperario = codigoOperario; }
    public String getCodigoOperario2() { return codigoOperario2; }
    public Date getFechaInicio() { return fechaInicio; }
    public void setFechaInicio(Date fechaInicio) { this.fechaInicio = fechaInicio; }
    public Date getFechaFin() { return fechaFin; }
    public void setFechaFin(Date fechaFin) { this.fechaFin = fechaFin; }
    public boolean isFinalizado() { return finalizado; }
    public void setFinalizado(boolean finalizado) { this.finalizado = finalizado; }
    public String getEstado() { return estado; }
    public void setEstado(String estado) { this.estado = estado; }
    public int getEstadoAparato() { return estadoAparato; }
    public void setEstadoAparato(int estadoAparato) { this.estadoAparato = estadoAparato; }
    public String getMotivoParado() { return motivoParado; }
    public void setMotivoParado(String motivoParado) { this.motivoParado = motivoParado; }
    public void setObservacionesParado(String observacionesParado) { this.observacionesParado = observacionesParado; }
    public String getObservaciones() { return observaciones; }
    public void setObservaciones(String observaciones) { this.observaciones = observaciones; }
    public String getObservacionesInternas() { return observacionesInternas; }
    public void setObservacionesInternas(String observacionesInternas) { this.observacionesInternas = observacionesInternas; }
    public String getObservacionesTelefono() { return observacionesTelefono; }
    public void setObservacionesTelefono(String observacionesTelefono) { this.observacionesTelefono = observacionesTelefono; }
    public String getRecordatorio() { return recordatorio; }
    public void setRecordatorio(String recordatorio) { this.recordatorio = recordatorio; }
    public String getCheckSeguridad() { return checkSeguridad; }
    public void setCheckSeguridad(String checkSeguridad) { this.checkSeguridad = checkSeguridad; }
    public String getCheckTelefono() { return checkTelefono; }
    public void setCheckTelefono(String checkTelefono) { this.checkTelefono = checkTelefono; }
    public String getEstadoTelefono() { return estadoTelefono; }
    public void setEstadoTelefono(String estadoTelefono) { this.estadoTelefono = estadoTelefono; }
    public String getCodigoConcepto() { return codigoConcepto; }
    public void setCodigoConcepto(String codigoConcepto) { this.codigoConcepto = codigoConcepto; }
    public String getDescripcionConcepto() { return descripcionConcepto; }
    public void setDescripcionConcepto(String descripcionConcepto) { this.descripcionConcepto = descripcionConcepto; }
    public String getCodigoDepartamento() { return codigoDepartamento; }
    public void setCodigoDepartamento(String codigoDepartamento) { this.codigoDepartamento = codigoDepartamento; }
    public String getCuestionarioOpeId() { return cuestionarioOpeId; }
    public void setCuestionarioOpeId(String cuestionarioOpeId) { this.cuestionarioOpeId = cuestionarioOpeId; }
    public double getHorasFacturableDesplazamiento() { return horasFacturableDesplazamiento; }
    public void setHorasFacturableDesplazamiento(double horasFacturableDesplazamiento) { this.horasFacturableDesplazamiento = horasFacturableDesplazamiento; }
    public double getHorasFacturableTrabajo() { return horasFacturableTrabajo; }
    public void setHorasFacturableTrabajo(double horasFacturableTrabajo) { this.horasFacturableTrabajo = horasFacturableTrabajo; }
    public double getHorasFuncionamiento() { return horasFuncionamiento; }
    public void setHorasFuncionamiento(double horasFuncionamiento) { this.horasFuncionamiento = horasFuncionamiento; }
    public String getLibre1() { return libre1; }
    public void setLibre1(String libre1) { this.libre1 = libre1; }
    public String getLibre2() { return libre2; }
    public void setLibre2(String libre2) { this.libre2 = libre2; }
    public String getLibre3() { return libre3; }
    public void setLibre3(String libre3) { this.libre3 = libre3; }
    public String getLibre4() { return libre4; }
    public void setLibre4(String libre4) { this.libre4 = libre4; }
    public String getLibre5() { return libre5; }
    public void setLibre5(String libre5) { this.libre5 = libre5; }
    public Date getMarcajeHueco() { return marcajeHueco; }
    public void setMarcajeHueco(Date marcajeHueco) { this.marcajeHueco = marcajeHueco; }
    public Date getMarcajeMaquinas() { return marcajeMaquinas; }
    public void setMarcajeMaquinas(Date marcajeMaquinas) { this.marcajeMaquinas = marcajeMaquinas; }
    public Date getMarcajeCabina() { return marcajeCabina; }
    public void setMarcajeCabina(Date marcajeCabina) { this.marcajeCabina = marcajeCabina; }
    public Date getMarcajePoleas() { return marcajePoleas; }
    public void setMarcajePoleas(Date marcajePoleas) { this.marcajePoleas = marcajePoleas; }
    public Date getMarcajeOtros() { return marcajeOtros; }
    public void setMarcajeOtros(Date marcajeOtros) { this.marcajeOtros = marcajeOtros; }
    public String getTipoMarcaje() { return tipoMarcaje; }
    public void setTipoMarcaje(String tipoMarcaje) { this.tipoMarcaje = tipoMarcaje; }
    public String getMaterialesIncidencia() { return materialesIncidencia; }
    public void setMaterialesIncidencia(String materialesIncidencia) { this.materialesIncidencia = materialesIncidencia; }
    public String getNumParteDorderel() { return numParteDorderel; }
    public String getNumPartePDA() { return numPartePDA; }
    public void setNumPartePDA(String numPartePDA) { this.numPartePDA = numPartePDA; }
    public String getNumPedido() { return numPedido; }
    public void setNumPedido(String numPedido) { this.numPedido = numPedido; }
    public String getNumeroOT() { return numeroOT; }
    public void setNumeroOT(String numeroOT) { this.numeroOT = numeroOT; }
    public String getPresupuestoObs() { return presupuestoObs; }
    public void setPresupuestoObs(String presupuestoObs) { this.presupuestoObs = presupuestoObs; }
    public void setPassPda(String passPda) { this.passPda = passPda; }
    public void setLatParte(float latParte) { this.latParte = latParte; }
    public void setLongParte(float longParte) { this.longParte = longParte; }
    public boolean isCheck1() { return check1; }
    public void setCheck1(boolean check1) { this.check1 = check1; }
    public boolean isComprobacionGeneralCorrecta() { return comprobacionGeneralCorrecta; }
    public void setComprobacionGeneralCorrecta(boolean comprobacionGeneralCorrecta) { this.comprobacionGeneralCorrecta = comprobacionGeneralCorrecta; }
    public boolean isFacturable() { return facturable; }
    public void setFacturable(boolean facturable) { this.facturable = facturable; }
    public boolean isMaquinaFueraServicio() { return maquinaFueraServicio; }
    public void setMaquinaFueraServicio(boolean maquinaFueraServicio) { this.maquinaFueraServicio = maquinaFueraServicio; }
    public void setPagadoEfectivo(boolean pagadoEfectivo) { this.pagadoEfectivo = pagadoEfectivo; }
    public boolean isPendienteNuevaIntervencion() { return pendienteNuevaIntervencion; }
    public void setPendienteNuevaIntervencion(boolean pendienteNuevaIntervencion) { this.pendienteNuevaIntervencion = pendienteNuevaIntervencion; }
    public boolean isPorFacturar() { return porFacturar; }
    public void setPorFacturar(boolean porFacturar) { this.porFacturar = porFacturar; }
    public boolean isPresupuesto() { return presupuesto; }
    public void setPresupuesto(boolean presupuesto) { this.presupuesto = presupuesto; }
    public boolean isReforma() { return reforma; }
    public void setReforma(boolean reforma) { this.reforma = reforma; }
    public boolean isSelecFacturar() { return selecFacturar; }
    public void setSelecFacturar(boolean selecFacturar) { this.selecFacturar = selecFacturar; }
    public boolean isSoloVisita() { return soloVisita; }
    public void setSoloVisita(boolean soloVisita) { this.soloVisita = soloVisita; }
    public boolean isUrgente() { return urgente; }
    public void setUrgente(boolean urgente) { this.urgente = urgente; }
    public boolean isVandalismo() { return vandalismo; }
    public void setVandalismo(boolean vandalismo) { this.vandalismo = vandalismo; }
    public List<Foto> getFotos() { return fotos; }
    public void setFotos(List<Foto> fotos) { this.fotos = fotos; }
    public List<Foto> getFotos2() { return fotos2; }
    public void setFotos2(List<Foto> fotos2) { this.fotos2 = fotos2; }
    public List<Material> getMateriales() { return materiales; }
    public void setMateriales(List<Material> materiales) { this.materiales = materiales; }
    public List<TrabajoOperario> getTrabajosOperario() { return trabajosOperario; }
    public void setTrabajosOperario(List<TrabajoOperario> trabajosOperario) { this.trabajosOperario = trabajosOperario; }
    public List<Checklist> getChecklist() { return checklist; }
    public void setChecklist(List<Checklist> checklist) { this.checklist = checklist; }
    public List<ChecklistSeguridad> getChecklistSeguridad() { return checklistSeguridad; }
    public void setChecklistSeguridad(List<ChecklistSeguridad> checklistSeguridad) { this.checklistSeguridad = checklistSeguridad; }
    public List<Verifylist> getVerifylist() { return verifylist; }
    public void setVerifylist(List<Verifylist> verifylist) { this.verifylist = verifylist; }
    public List<EquipoMedicionList> getEquipoMedicionList() { return equipoMedicionList; }
    public void setEquipoMedicionList(List<EquipoMedicionList> equipoMedicionList) { this.equipoMedicionList = equipoMedicionList; }
    public List<Extintor> getExtintores() { return extintores; }
    public void setExtintores(List<Extintor> extintores) { this.extintores = extintores; }
    public void setCuestionarioOpe(List<LineaCuestionarioParte> cuestionarioOpe) { this.cuestionarioOpe = cuestionarioOpe; }
    public void setPci(PCIDto pci) { this.pci = pci; }
}
