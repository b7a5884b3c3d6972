/*
 * Holds one persisted part record, mapped to a database table by ORMLite through its
 * @DatabaseField columns, together with in-memory child lists that are not columns of that table.
 * Most members are plain accessors. The logic sits in three material-adding methods and
 * addTrabajo. Each adding method searches the materiales list for a matching line and either
 * reuses it or builds a new Material pointing back at this part. It then raises the line's
 * quantity by one, checking the stock store from DataContext.getStock() first when certain Company
 * flags are set. addTrabajo keeps at most one TrabajoOperario per operator code in
 * trabajosOperario.
 */
package com.dorderel.models;

import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Parte {

    /**
     * generatedId makes the database assign the key on insert; a newly constructed Parte keeps the
     * int default of 0 until it is created through ORMLite.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    Date fechaInicio;
    @DatabaseField
    Date fechaFin;
    @DatabaseField
    Date fechaFinEdit;
    @DatabaseField
    String codigoOperario;
    @DatabaseField
    String resolucion;
    @DatabaseField
    boolean finalizado;
    @DatabaseField
    String observaciones;
    @DatabaseField
    String firmante;
    @DatabaseField
    boolean indebido;
    @DatabaseField
    boolean normal;
    @DatabaseField
    Date fechaFirmaCliente;
    @DatabaseField
    Date fechaFirmaOperario;
    @DatabaseField
    Date fechaTraspaso;
    @DatabaseField
    int incidenciaFirma;
    /**
     * marcaje/tipoMarcaje, marcaje2/tipoMarcaje2 and marcaje3/tipoMarcaje3 form three independent
     * date-and-type pairs; nothing in this class keeps them consistent with one another or orders
     * them.
     */
    @DatabaseField
    Date marcaje;
    @DatabaseField
    String tipoMarcaje;
    @DatabaseField
    boolean vandalismo;
    @DatabaseField
    Date marcaje2;
    @DatabaseField
    String tipoMarcaje2;
    @DatabaseField
    String tipoMarcaje3;
    @DatabaseField
    Date marcaje3;
    @DatabaseField
    String codigoAparato;
    @DatabaseField
    boolean recursoPreventivo;
    @DatabaseField
    private boolean segundoOperario;
    @DatabaseField
    private boolean mediaDieta;
    @DatabaseField
    Date fechaEntrada;
    @DatabaseField
    Date fechaSalida;
    @DatabaseField
    int estadoAparato;
    @DatabaseField
    String numPartePDA;
    @DatabaseField
    String codigoParametro;
    /**
     * Not a column. addTrabajo iterates this list without a null check, so it must be assigned
     * before addTrabajo is called.
     */
    List<TrabajoOperario> trabajosOperario;
    /**
     * Excluded from Gson output by the GsonHelper annotation and not a column, so photos travel
     * neither with the JSON form nor with the row; numFotos is a separate stored count.
     */
    @GsonHelper.GSonExclude
    List<Foto> fotos;
    @GsonHelper.GSonExclude
    List<Foto> fotos2;
    @DatabaseField
    String codigoAveria2;
    @DatabaseField
    String codigoAveria3;
    @DatabaseField
    String codigoAveria4;
    /**
     * A foreign field: ORMLite stores the related FirmaExterna's id in this row. Because
     * foreignAutoRefresh is not set, an object read back from the database holds only that id
     * until it is refreshed.
     */
    @DatabaseField(foreign = true)
    private FirmaExterna firmaExterna;
    @DatabaseField
    Date fechaDesplazamiento;

    @DatabaseField
    String numAviso;

    @DatabaseField
    String emailPDA;
    // Indica si se deben imprimir las fotos en el parte
    @DatabaseField
    boolean imprimirFotos;
    // Recordatorios asignados al parte
    List<Recordatorio> recordatorios;
    // Factura relacionada con el parte
    Factura factura;
    @DatabaseField
    String codigoOperario2;
    @DatabaseField
    boolean check1;
    @DatabaseField
    Date fechaFirmaOperario2;
    @DatabaseField
    String codigoConcepto;
    @DatabaseField
    String descripcionConcepto;
    // Datos aparato
    @DatabaseField
    String nombreAparato;
    @DatabaseField
    String domicilioAparato;
    @DatabaseField
    String codigoPostalAparato;
    @DatabaseField
    String poblacionAparato;
    @DatabaseField
    String referenciaAparato;
    @DatabaseField
    String numParteDorderel;
    // Cuestionario de preguntas de seguridad
    List<ChecklistSeguridad> checklistSeguridad;
    @DatabaseField
    String kmsParte;
    @DatabaseField
    double horasCalidad;
    @DatabaseField
    String observacionesCalidad;
    @DatabaseField
    String passPda;
    @DatabaseField
    String dni;
    @DatabaseField
    String kmsOrigen; // Kms desde el cuál se desplaza el operario
    @DatabaseField
    boolean facturable;
    @DatabaseField
    double importe;
    @DatabaseField
    String observacionesInternas;
    /**
     * Like fotos and fotos2, excluded from Gson serialization and not stored as a column.
     */
    @GsonHelper.GSonExclude
    List<Gasto> gastos;
    /**
     * Only the questionnaire ids are persisted with the part; the answer lines in cuestionario and
     * cuestionarioOpe below are plain lists that must be loaded and saved on their own.
     */
    @DatabaseField
    String cuestionarioId;
    @DatabaseField
    String cuestionarioOpeId;
    List<LineaCuestionarioParte> cuestionario;
    List<LineaCuestionarioParte> cuestionarioOpe;
    @DatabaseField
    boolean enAlmacen; // Aparato en almacén
    @DatabaseField
    boolean enProveedor; // Aparato en proveedor
    @DatabaseField
    int valSer1; // Valoración de satisfacción del servicio
    @DatabaseField
    int puntuacion;
    List<ChecklistParte> checklist;
    @DatabaseField
    String motivoParado;
    @DatabaseField
    String observacionesParado;
    @DatabaseField
    String codigoCliente;

    @DatabaseField
    private String cotizacion;
    // Indica si no se factura el desplazamiento
    @DatabaseField
    private boolean noFacturarDesplazamiento;
    @DatabaseField
    private boolean noFacturarKm;

    @DatabaseField
    String codigoDepartamento;

    @DatabaseField
    String estado;

    /**
     * ORMLite names the column after the field by default, so the capitalized field names
     * PersonaContacto and TelefonoContacto are also the column names. Renaming these fields would
     * change the mapped columns.
     */
    @DatabaseField
    String PersonaContacto;
    @DatabaseField
    String TelefonoContacto;
    @DatabaseField
    String tipoDescripcion;
    @DatabaseField
    String materialesIncidencia;

    @DatabaseField
    boolean pausado;

    @DatabaseField
    String pisoFirmante;

    @DatabaseField
    private boolean usaPlataforma;


    /**
     * Returns 0 for a part not yet inserted, since the id is generated by the database.
     */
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

    public Date getFechaFinEdit() {
        return fechaFinEdit;
    }

    public void setFechaFinEdit(Date fechaFinEdit) {
        this.fechaFinEdit = fechaFinEdit;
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

    public String getPisoFirmante() {
        return pisoFirmante;
    }

    public void setPisoFirmante(String pisoFirmante) {
        this.pisoFirmante = pisoFirmante;
    }

    /**
     * Returns the live list itself, which may be null until one of the addMaterial methods creates
     * it. Changes a caller makes to the returned list change this part.
     */
    public List<Material> getMateriales() {
        return materiales;
    }

    public void setMateriales(List<Material> materiales) {
        this.materiales = materiales;
    }

    /**
     * addMaterial appends text lines here without creating the list, so textos must be set to a
     * non-null list before addMaterial is called with esTexto true.
     */
    public List<Material> getTextos() {
        return textos;
    }

    public void setTextos(List<Material> textos) {
        this.textos = textos;
    }

    /**
     * Adds one unit of an article to the part, reusing an existing line when one matches. When
     * idLinMovDorderel is positive, only that id is matched. Otherwise an existing line matches when
     * the article, the vandalism flag and codigoAlmacen all agree. The article is compared by
     * code, or by description when the article has no code. A null articulo does nothing.
     */
    public void addMaterial(Articulo articulo, String codigoAlmacen, boolean enStock, boolean vandalismo, boolean facturable, int idLinMovDorderel, boolean provisional, boolean tormenta, String lote, String qtyMax, String referenciaImportacion, boolean esTexto) {

        // A null article returns before materiales is created, so the list may still be null
        // afterwards.
        if (articulo == null) return;

        // An article without a code switches matching to the description and, under the
        // stock-checking flags, lets the quantity rise without consulting stock.
        boolean noValidarStock = false;
        if (articulo.getCodigo() == null) noValidarStock = true;
        // Created on first use so the search loop below always has a list to iterate.
        if (materiales == null) materiales = new ArrayList<>();

        Material mat = null;
        for (Material parteMat : materiales) {
            // With a positive line id, only that id decides the match; article, vandalism flag and
            // warehouse are ignored. If no line carries the id, a new one is built even when an
            // otherwise identical line exists.
            if (idLinMovDorderel > 0) {
                if (parteMat.getIdLinMovDorderel() == idLinMovDorderel) {
                    mat = parteMat;
                    break;
                }

            } else {
                // Example: an article with code "A1" matches a line whose codigoArticulo is "A1".
                // An article with a null code and description "Tubo" matches only a line described
                // "Tubo". A coded article is never compared by description.
                boolean codigoCoincide = ((!noValidarStock && StringUtils.isEquals(parteMat.getCodigoArticulo(), articulo.getCodigo())) || (noValidarStock && StringUtils.isEquals(parteMat.getDescripcionArticulo(), articulo.getDescripcion())));

                // Lines are split by vandalism flag and warehouse as well as by article, so the
                // same article taken from two warehouses produces two separate lines.
                if (codigoCoincide && parteMat.isVandalismo() == vandalismo && (StringUtils.isEquals(parteMat.getCodigoAlmacen(), codigoAlmacen))) {
                    mat = parteMat;
                    break;
                }
            }
        }
        // The search only ran over materiales, so a text article (esTexto true) is never found
        // again and every such call creates a new line in textos.
        if (mat == null) {
            mat = new Material();
            mat.setCodigoArticulo(articulo.getCodigo());
            mat.setDescripcionArticulo(articulo.getDescripcion());
            // Under this company flag the article price is not copied, leaving the Material's own
            // default price on the new line.
            if (!Company.isLazaro()) {
                mat.setPrecio(articulo.getPrecio());
            }
            mat.setTipo(articulo.getTipo());
            mat.setCodigoAlmacen(codigoAlmacen);
            mat.setEnStock(enStock);
            mat.setVandalismo(vandalismo);
            // The line's facturable flag is the negation of the argument: passing true stores
            // false on the Material.
            mat.setFacturable(!facturable);
            mat.setIdLinMovDorderel(idLinMovDorderel);
            mat.setProvisional(provisional);
            mat.setTormenta(tormenta);
            mat.setLote(lote);
            mat.setQtyMax(qtyMax);
            mat.setReferenciaImportacion(referenciaImportacion);
            // The back-reference ties the line to this part; it is set before the line joins
            // either list.
            mat.setParte(this);
            if (esTexto) {
                textos.add(mat);
            } else {
                materiales.add(mat);
            }
        }
        // This step runs for found and new lines alike. Under these two flags the quantity rises
        // only when a stock row exists for the article and warehouse and holds at least the new
        // quantity, or when the article has no code. Example: stock 2 with the line already at 2
        // gives 2 >= 3 false, so the line stays at 2 and nothing signals the refusal.
        if (Company.isValida() || Company.isExcel()) {
            Stock currStock = DataContext.getStock().getStock(mat.getCodigoArticulo(), mat.getCodigoAlmacen());
            if ((currStock != null && currStock.getQty() >= mat.getQty() + 1) || noValidarStock) {
                mat.setQty(mat.getQty() + 1);
            }
        } else {
            // Without those flags every call adds one unit with no stock lookup.
            mat.setQty(mat.getQty() + 1);
        }
    }

    /**
     * Same matching rules as addMaterial, but without a text option and always copying the price.
     * The quantity step sits inside the new-line branch, so a call that finds an existing line
     * returns without changing it. Calling twice for the same article leaves one line raised once
     * at most. updateStock is used only to set facturable under one company flag.
     */
    public void addMaterial2(Articulo articulo, String codigoAlmacen, boolean enStock, boolean vandalismo, boolean facturable, int idLinMovDorderel, boolean provisional, boolean tormenta, String lote, String qtyMax, String referenciaImportacion, boolean updateStock) {

        if (articulo == null) return;
        if (materiales == null) materiales = new ArrayList<Material>();

        // True when the article has no code; this selects description matching and bypasses the
        // stock gate further down.
        boolean noValidarStock = false;

        if (articulo.getCodigo() == null) noValidarStock = true;

        Material mat = null;
        for (Material parteMat : materiales) {
            // A positive line id is matched alone, exactly as in addMaterial.
            if (idLinMovDorderel > 0) {
                if (parteMat.getIdLinMovDorderel() == idLinMovDorderel) {
                    mat = parteMat;
                    break;
                }

            } else {
                // Coded articles compare by code and uncoded ones by description; the two forms
                // never cross.
                boolean codigoCoincide = ((!noValidarStock && StringUtils.isEquals(parteMat.getCodigoArticulo(), articulo.getCodigo())) || (noValidarStock && StringUtils.isEquals(parteMat.getDescripcionArticulo(), articulo.getDescripcion())));

                if (codigoCoincide && parteMat.isVandalismo() == vandalismo && (StringUtils.isEquals(parteMat.getCodigoAlmacen(), codigoAlmacen))) {
                    mat = parteMat;
                    break;
                }
            }
        }
        if (mat == null) {
            mat = new Material();
            mat.setCodigoArticulo(articulo.getCodigo());
            mat.setDescripcionArticulo(articulo.getDescripcion());
            mat.setPrecio(articulo.getPrecio());
            mat.setTipo(articulo.getTipo());
            mat.setCodigoAlmacen(codigoAlmacen);
            mat.setEnStock(enStock);
            mat.setVandalismo(vandalismo);
            // Facturable is chosen three ways. Under the first flag it copies updateStock. Under
            // the second it is always false. Otherwise it is the negation of the facturable
            // argument.
            if (Company.isOnLevel()) {
                mat.setFacturable(updateStock);
            } else if (Company.hasFacturableFalse()) {
                mat.setFacturable(false);
            } else mat.setFacturable(!facturable);
            mat.setIdLinMovDorderel(idLinMovDorderel);
            mat.setProvisional(provisional);
            mat.setTormenta(tormenta);
            mat.setLote(lote);
            mat.setReferenciaImportacion(referenciaImportacion);
            mat.setQtyMax(qtyMax);
            mat.setParte(this);
            // Only the materiales list is used here; nothing is added to textos.
            materiales.add(mat);
            // Because this check lies inside the new-line branch, the stock gate applies only to
            // the first unit of a line. A failed check leaves a new line with its default quantity
            // in the list.
            if (Company.isValida() || Company.isExcel()) {
                Stock currStock = DataContext.getStock().getStock(mat.getCodigoArticulo(), mat.getCodigoAlmacen());
                if ((currStock != null && currStock.getQty() >= mat.getQty() + 1) || noValidarStock) {
                    mat.setQty(mat.getQty() + 1);
                }
            } else {
                mat.setQty(mat.getQty() + 1);
            }
        }
    }

    /**
     * Same matching as addMaterial, adding elementoSeguridad and numSerie to new lines. The serial
     * number takes no part in matching, so a second serial for the same article, warehouse and
     * vandalism flag reuses the first line and keeps the first serial. The quantity step runs for
     * found and new lines.
     */
    public void addMaterialBosaBW(Articulo articulo, String codigoAlmacen, boolean enStock, boolean vandalismo, boolean facturable, int idLinMovDorderel, boolean provisional, boolean tormenta, String lote, String qtyMax, String referenciaImportacion, boolean updateStock, boolean elementoSeguridad, String numSerie) {

        if (articulo == null) return;

        if (materiales == null) materiales = new ArrayList<Material>();

        // True when the article has no code, which selects description matching below.
        boolean noValidarStock = articulo.getCodigo() == null;

        Material mat = null;
        for (Material parteMat : materiales) {
            if (idLinMovDorderel > 0) {
                if (parteMat.getIdLinMovDorderel() == idLinMovDorderel) {
                    mat = parteMat;
                    break;
                }

            } else {
                boolean codigoCoincide = ((!noValidarStock && StringUtils.isEquals(parteMat.getCodigoArticulo(), articulo.getCodigo())) || (noValidarStock && StringUtils.isEquals(parteMat.getDescripcionArticulo(), articulo.getDescripcion())));

                if (codigoCoincide && parteMat.isVandalismo() == vandalismo && (StringUtils.isEquals(parteMat.getCodigoAlmacen(), codigoAlmacen))) {
                    mat = parteMat;
                    break;
                }
            }
        }
        if (mat == null) {
            mat = new Material();
            mat.setCodigoArticulo(articulo.getCodigo());
            mat.setDescripcionArticulo(articulo.getDescripcion());
            mat.setPrecio(articulo.getPrecio());
            mat.setTipo(articulo.getTipo());
            mat.setCodigoAlmacen(codigoAlmacen);
            mat.setEnStock(enStock);
            mat.setVandalismo(vandalismo);
            mat.setElementoSeguridad(elementoSeguridad);
            mat.setNumSerie(numSerie);
            // Two-way choice: under the company flag facturable copies updateStock, otherwise it
            // is the negation of the facturable argument.
            if (Company.isOnLevel()) {
                mat.setFacturable(updateStock);
            } else {
                mat.setFacturable(!facturable);
            }
            mat.setIdLinMovDorderel(idLinMovDorderel);
            mat.setProvisional(provisional);
            mat.setTormenta(tormenta);
            mat.setLote(lote);
            mat.setReferenciaImportacion(referenciaImportacion);
            mat.setQtyMax(qtyMax);
            mat.setParte(this);
            materiales.add(mat);
        }
        // The two checks are independent. The first adds one when the stock row covers the new
        // quantity. The second adds one whenever the article has no code. Each check that passes
        // adds its own unit.
        if (Company.isValida() || Company.isExcel()) {
            Stock currStock = DataContext.getStock().getStock(mat.getCodigoArticulo(), mat.getCodigoAlmacen());
            if (currStock != null && currStock.getQty() >= mat.getQty() + 1) {
                mat.setQty(mat.getQty() + 1);
            }
            if (noValidarStock) {
                mat.setQty(mat.getQty() + 1);
            }
        } else {
            // Without the stock flags each call adds exactly one unit.
            mat.setQty(mat.getQty() + 1);
        }
    }

    /**
     * Returns false when some line with the given article code has a non-empty qtyMax and one more
     * unit would exceed it. It returns true otherwise, including when materiales is null or empty
     * or no line has that code.
     */
    public boolean isNewMaterialSobrepasaStock(String codArtAdd) {
        if (this.materiales != null && this.materiales.size() > 0) {
            for (Material m : this.materiales) {
                // Example: qty 3 with qtyMax "3" gives 4 > 3, so false; qtyMax "5" gives 4 > 5
                // false, so the loop goes on. Double.valueOf throws NumberFormatException when
                // qtyMax is non-numeric text. Only the first line that exceeds its maximum
                // matters, since the method returns at once.
                if (StringUtils.isEquals(m.codigoArticulo, codArtAdd) && !StringUtils.isEmpty(m.qtyMax) && ((Double.valueOf(m.qty) + 1) > Double.valueOf(m.qtyMax))) {
                    return false;
                }
            }
        }
        return true;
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

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }

    /**
     * Stored as an int code; this class attaches no meaning to its values.
     */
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

    public List<Foto> getFotos() {
        return fotos;
    }

    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
    }

    @DatabaseField
    String numeroAnomalia;

    public String getCodigoParametro() {
        return codigoParametro;
    }

    public void setCodigoParametro(String codigoParametro) {
        this.codigoParametro = codigoParametro;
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

    /**
     * After a database read this may carry only the id, because the foreign field is not
     * auto-refreshed.
     */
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

    public String getCodigoAparato() {
        return codigoAparato;
    }

    public void setCodigoAparato(String codigoAparato) {
        this.codigoAparato = codigoAparato;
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

    public List<TrabajoOperario> getTrabajosOperario() {
        return trabajosOperario;
    }

    public void setTrabajosOperario(List<TrabajoOperario> trabajosOperario) {
        this.trabajosOperario = trabajosOperario;
    }

    /**
     * Records or updates one operator's work on this part. Entries are keyed by operator code, so
     * calling it again for the same code updates that entry instead of adding another.
     */
    public void addTrabajo(String codigoOperario, String nombre, Date fechaInicio, Date fechaFin, String firma, boolean tiempoCompleto) {

        // A null operator code is ignored and the list is left untouched.
        if (codigoOperario == null) return;

        TrabajoOperario trabajo = null;
        // Throws NullPointerException if trabajosOperario was never assigned. The first entry with
        // the same code wins.
        for (TrabajoOperario trabajoOp : trabajosOperario) {
            if (StringUtils.isEquals(trabajoOp.getCodigoOperario(), codigoOperario)) {
                trabajo = trabajoOp;
                break;
            }
        }
        // Type "P" and the name are set only when the entry is created; a later call with a
        // different nombre does not change an existing entry's name.
        if (trabajo == null) {
            trabajo = new TrabajoOperario();
            trabajo.setParte(this);
            trabajo.setTipo("P");
            trabajo.setCodigoOperario(codigoOperario);
            trabajo.setNombre(nombre);
            trabajosOperario.add(trabajo);
        }
        // Dates, the full-time flag and firma are overwritten on every call, even with null, so
        // passing null clears a previously stored value.
        trabajo.setFechaInicio(fechaInicio);
        trabajo.setFechaFin(fechaFin);
        trabajo.setTiempoCompleto(tiempoCompleto);
        trabajo.setFirma(firma);
    }

    public Date getFechaDesplazamiento() {
        return fechaDesplazamiento;
    }

    public void setFechaDesplazamiento(Date fechaDesplazamiento) {
        this.fechaDesplazamiento = fechaDesplazamiento;
    }

    public String getNumAviso() {
        return numAviso;
    }

    public void setNumAviso(String numAviso) {
        this.numAviso = numAviso;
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

    public List<Recordatorio> getRecordatorios() {
        return recordatorios;
    }

    public void setRecordatorios(List<Recordatorio> recordatorios) {
        this.recordatorios = recordatorios;
    }

    public Factura getFactura() {
        return factura;
    }

    public void setFactura(Factura factura) {
        this.factura = factura;
    }

    public String getCodigoOperario2() {
        return codigoOperario2;
    }

    public void setCodigoOperario2(String codigoOperario2) {
        this.codigoOperario2 = codigoOperario2;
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

    public Date getFechaFirmaOperario2() {
        return fechaFirmaOperario2;
    }

    public void setFechaFirmaOperario2(Date fechaFirmaOperario2) {
        this.fechaFirmaOperario2 = fechaFirmaOperario2;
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

    public String getNombreAparato() {
        return nombreAparato;
    }

    public void setNombreAparato(String nombreAparato) {
        this.nombreAparato = nombreAparato;
    }

    public String getDomicilioAparato() {
        return domicilioAparato;
    }

    public void setDomicilioAparato(String domicilioAparato) {
        this.domicilioAparato = domicilioAparato;
    }

    public String getCodigoPostalAparato() {
        return codigoPostalAparato;
    }

    public void setCodigoPostalAparato(String codigoPostalAparato) {
        this.codigoPostalAparato = codigoPostalAparato;
    }

    public String getPoblacionAparato() {
        return poblacionAparato;
    }

    public void setPoblacionAparato(String poblacionAparato) {
        this.poblacionAparato = poblacionAparato;
    }

    public String getReferenciaAparato() {
        return referenciaAparato;
    }

    public void setReferenciaAparato(String referenciaAparato) {
        this.referenciaAparato = referenciaAparato;
    }

    public String getNumParteDorderel() {
        return numParteDorderel;
    }

    public void setNumParteDorderel(String numParteDorderel) {
        this.numParteDorderel = numParteDorderel;
    }

    public List<ChecklistSeguridad> getChecklistSeguridad() {
        return checklistSeguridad;
    }

    public void setChecklistSeguridad(List<ChecklistSeguridad> checklistSeguridad) {
        this.checklistSeguridad = checklistSeguridad;
    }

    public boolean isVandalismo() {
        return vandalismo;
    }

    public void setVandalismo(boolean vandalismo) {
        this.vandalismo = vandalismo;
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

    public String getKmsParte() {
        return kmsParte;
    }

    public void setKmsParte(String kmsParte) {
        this.kmsParte = kmsParte;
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

    public String getPassPda() {
        return passPda;
    }

    public void setPassPda(String passPda) {
        this.passPda = passPda;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }


    public String getKmsOrigen() {
        return kmsOrigen;
    }

    public void setKmsOrigen(String kmsOrigen) {
        this.kmsOrigen = kmsOrigen;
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


    public List<Gasto> getGastos() {
        return gastos;
    }

    public void setGastos(List<Gasto> gastos) {
        this.gastos = gastos;
    }

    public String getCuestionarioId() {
        return cuestionarioId;
    }

    public void setCuestionarioId(String cuestionarioId) {
        this.cuestionarioId = cuestionarioId;
    }

    public String getCuestionarioOpeId() {
        return cuestionarioOpeId;
    }

    public void setCuestionarioOpeId(String cuestionarioOpeId) {
        this.cuestionarioOpeId = cuestionarioOpeId;
    }

    public List<LineaCuestionarioParte> getCuestionario() {
        return cuestionario;
    }

    public void setCuestionario(List<LineaCuestionarioParte> cuestionario) {
        this.cuestionario = cuestionario;
    }

    public List<LineaCuestionarioParte> getCuestionarioOpe() {
        return cuestionarioOpe;
    }

    public void setCuestionarioOpe(List<LineaCuestionarioParte> cuestionarioOpe) {
        this.cuestionarioOpe = cuestionarioOpe;
    }

    /**
     * Boxed overload: a null argument throws NullPointerException while unboxing into the
     * primitive field. Callers passing a primitive boolean resolve to setEnAlmacen(boolean)
     * instead.
     */
    public void setEnAlmacen(Boolean enAlmacen) {
        this.enAlmacen = enAlmacen;
    }

    /**
     * Same unboxing rule as setEnAlmacen(Boolean); a null argument fails.
     */
    public void setEnProveedor(Boolean enProveedor) {
        this.enProveedor = enProveedor;
    }

    /**
     * Returns the same field as isEnProveedor; both accessor names read one column.
     */
    public boolean getEnProveedor() {
        return enProveedor;
    }

    /**
     * Same value as isEnAlmacen.
     */
    public boolean getEnAlmacen() {
        return enAlmacen;
    }

    public int getValSer1() {
        return valSer1;
    }

    public void setValSer1(int valSer1) {
        this.valSer1 = valSer1;
    }

    public int getPuntuacion() {
        return puntuacion;
    }

    public void setPuntuacion(int puntuacion) {
        this.puntuacion = puntuacion;
    }

    public List<ChecklistParte> getChecklist() {
        return checklist;
    }

    public void setChecklist(List<ChecklistParte> checklist) {
        this.checklist = checklist;
    }

    public String getMotivoParado() {
        return motivoParado;
    }

    public void setMotivoParado(String motivoParado) {
        this.motivoParado = motivoParado;
    }

    public String getObservacionesParado() {
        return observacionesParado;
    }

    public void setObservacionesParado(String observacionesParado) {
        this.observacionesParado = observacionesParado;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public float getLatParte() {
        return latParte;
    }

    public void setLatParte(float latParte) {
        this.latParte = latParte;
    }

    public float getLongParte() {
        return longParte;
    }

    public void setLongParte(float longParte) {
        this.longParte = longParte;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    /**
     * Stored as float, so precision is about seven significant digits. A value near 40 is kept in
     * steps of roughly 0.0000038.
     */
    @DatabaseField
    float latParte;
    @DatabaseField
    float longParte;
    @DatabaseField
    String observacionesFacturacion;
    @DatabaseField
    boolean presupuesto;
    @DatabaseField
    String presupuestoObs;

    public String getObservacionesFacturacion() {
        return observacionesFacturacion;
    }

    public void setObservacionesFacturacion(String observacionesFacturacion) {
        this.observacionesFacturacion = observacionesFacturacion;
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
     * cardId, cesion and enviarPorEmail are ordinary columns; nothing in this class reads them.
     */
    @DatabaseField
    int cardId;
    @DatabaseField
    boolean cesion;
    @DatabaseField
    boolean enviarPorEmail;

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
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

    /**
     * Kept as a whole number, unlike horasFuncionamiento and horasCalidad, which are doubles.
     */
    @DatabaseField
    int horasMaquina;

    public int getHorasMaquina() {
        return horasMaquina;
    }

    public void setHorasMaquina(int horasMaquina) {
        this.horasMaquina = horasMaquina;
    }

    @DatabaseField
    String numeroOT;
    @DatabaseField
    String formaCobro;

    public String getNumeroOT() {
        return numeroOT;
    }

    public void setNumeroOT(String numeroOT) {
        this.numeroOT = numeroOT;
    }

    public String getFormaCobro() {
        return formaCobro;
    }

    public void setFormaCobro(String formaCobro) {
        this.formaCobro = formaCobro;
    }

    public String getNumeroAnomalia() {
        return numeroAnomalia;
    }

    public void setNumeroAnomalia(String numeroAnomalia) {
        this.numeroAnomalia = numeroAnomalia;
    }

    public Date getMarcaje3() {
        return marcaje3;
    }

    public void setMarcaje3(Date marcaje3) {
        this.marcaje3 = marcaje3;
    }

    public String getTipoMarcaje3() {
        return tipoMarcaje3;
    }

    public void setTipoMarcaje3(String tipoMarcaje3) {
        this.tipoMarcaje3 = tipoMarcaje3;
    }

    public boolean isEnAlmacen() {
        return enAlmacen;
    }

    public void setEnAlmacen(boolean enAlmacen) {
        this.enAlmacen = enAlmacen;
    }

    public boolean isEnProveedor() {
        return enProveedor;
    }

    public void setEnProveedor(boolean enProveedor) {
        this.enProveedor = enProveedor;
    }

    /**
     * A stored counter set only through its setter; it is not derived from fotos or fotos2 and can
     * differ from their sizes.
     */
    public int getNumFotos() {
        return numFotos;
    }

    public void setNumFotos(int numFotos) {
        this.numFotos = numFotos;
    }

    @DatabaseField
    int numFotos;

    public String getPersonaContacto() {
        return PersonaContacto;
    }

    /**
     * Assigns the capitalized field, which is also the column name.
     */
    public void setPersonaContacto(String personaContacto) {
        PersonaContacto = personaContacto;
    }

    public String getTelefonoContacto() {
        return TelefonoContacto;
    }

    public void setTelefonoContacto(String telefonoContacto) {
        TelefonoContacto = telefonoContacto;
    }

    public String getCotizacion() {
        return cotizacion;
    }

    public void setCotizacion(String cotizacion) {
        this.cotizacion = cotizacion;
    }

    /**
     * horasFuncionamiento is a double column declared just below its accessors.
     */
    public double getHorasFuncionamiento() {
        return horasFuncionamiento;
    }

    public void setHorasFuncionamiento(double horasFuncionamiento) {
        this.horasFuncionamiento = horasFuncionamiento;
    }

    @DatabaseField
    double horasFuncionamiento;

    public String getTipoDescripcion() {
        return tipoDescripcion;
    }

    public void setTipoDescripcion(String tipoDescripcion) {
        this.tipoDescripcion = tipoDescripcion;
    }

    public boolean isNoFacturarDesplazamiento() {
        return noFacturarDesplazamiento;
    }

    public void setNoFacturarDesplazamiento(boolean noFacturarDesplazamiento) {
        this.noFacturarDesplazamiento = noFacturarDesplazamiento;
    }

    public boolean isNoFacturarKm() {
        return noFacturarKm;
    }

    public void setNoFacturarKm(boolean noFacturarKm) {
        this.noFacturarKm = noFacturarKm;
    }

    public String getCodigoDepartamento() {
        return codigoDepartamento;
    }

    public void setCodigoDepartamento(String codigoDepartamento) {
        this.codigoDepartamento = codigoDepartamento;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getMaterialesIncidencia() {
        return materialesIncidencia;
    }

    public void setMaterialesIncidencia(String materialesIncidencia) {
        this.materialesIncidencia = materialesIncidencia;
    }

    public boolean isPausado() {
        return pausado;
    }

    public void setPausado(boolean pausado) {
        this.pausado = pausado;
    }

    public List<Foto> getFotos2() {
        return fotos2;
    }

    public void setFotos2(List<Foto> fotos2) {
        this.fotos2 = fotos2;
    }

    /**
     * A plain String column; this class applies no rules to its value.
     */
    @DatabaseField
    String tipoParte;

    public String getTipoParte() {
        return tipoParte;
    }

    public void setTipoParte(String tipoParte) {
        this.tipoParte = tipoParte;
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

    /**
     * usaPlataforma is private but still mapped, as ORMLite reads private fields through
     * reflection.
     */
    public boolean isUsaPlataforma() {
        return usaPlataforma;
    }

    public void setUsaPlataforma(boolean usaPlataforma) {
        this.usaPlataforma = usaPlataforma;
    }

    List<Material> materiales;
    List<Material> textos;
}
