/*
 * Models one work line of a service notice as an ORMLite record. Scalar fields are table columns.
 * The lists of materials, faults, operator work, photos and questionnaire answers carry no
 * @DatabaseField, so they live only in memory on this object. The add helpers find an existing
 * entry or append a new one: the three material adders match by movement-line id or by article
 * code or description plus vandalism flag and warehouse, then set the quantity from Company checks
 * and, for some companies, a stock row looked up through DataContext. Appliance codes, fault types
 * and resolution actions are each kept as one string of entries ended by ';', and their helpers
 * add delimiters so a lookup matches only whole entries.
 */
package com.dorderel.models;

import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LineaAviso {

    /**
     * Fault categories offered for a breakdown; each constant carries a Spanish display label that
     * toString returns instead of the constant name.
     */
    public enum Fallo {
        ELECTRICO("Eléctrico"),
        HIDRAULICO("Hidráulico"),
        ELECTRONICO("Electrónico"),
        MECANICO("Mecánico"),
        OTROS("Otros");
        /**
         * The label is fixed at construction, while name() and valueOf still use the identifier,
         * so Fallo.valueOf("ELECTRICO") works and Fallo.valueOf("Eléctrico") throws
         * IllegalArgumentException.
         */
        private String tipo;
        Fallo(String tipo) {
            this.tipo = tipo;
        }
        /**
         * Returning the label means string concatenation or String.valueOf of a constant yields
         * text such as "Eléctrico", not "ELECTRICO".
         */
        @Override
        public String toString() {
            return this.tipo;
        }
    }

    /**
     * Resolution actions built the same way as Fallo: toString gives the label, so REINICIAR
     * prints as "Reiniciar/Rearmar", while name() and valueOf use the identifier.
     */
    public enum AccionRes {
        REINICIAR("Reiniciar/Rearmar"),
        REPARAR("Reparar"),
        RESCATAR("Rescatar personas"),
        ANULAR("Anular/Apagar"),
        AJUSTAR("Ajustar/Regular"),
        MONTAR("Desmontar/Montar"),
        EXTRAER("Extraer"),
        REFORMAR("Reformar"),
        CAMBIAR("Cambiar/Reponer"),
        ENGRASAR("Engrasar/Lubricar"),
        LIMPIAR("Limpiar"),
        PROTEGER("Proteger"),
        REVISAR("Revisar"),
        OTRO("Otro");
        /**
         * Set once by the constructor below and read only by toString.
         */
        private String tipo;
        AccionRes(String tipo) {
            this.tipo = tipo;
        }
        @Override
        public String toString() {
            return this.tipo;
        }
    }

    /**
     * ORMLite fills this generated key when the row is created, so a line that has not been stored
     * yet keeps the int default of 0.
     */
    @DatabaseField(generatedId = true)
    int                         id;
    @DatabaseField
    int                         idDorderel;
    /**
     * ORMLite creates an index for this column, which speeds lookups of lines by notice number.
     */
    @DatabaseField(index = true)
    String                      numAviso;
    @DatabaseField
    String                      recordatorio;
    @DatabaseField
    Date                        fechaInicio;
    @DatabaseField
    Date                        fechaFin;
    @DatabaseField
    Date                        fechaFinEdit;
    @DatabaseField
    String                      codigoOperario;
    @DatabaseField
    String                      codigoOperario2;
    @DatabaseField
    String                      observaciones;
    @DatabaseField
    String                      firmante;
    @DatabaseField
    String                      pisoFirmante;
    @DatabaseField
    boolean                     finalizado;
    /**
     * Required foreign reference to the parent notice. ORMLite stores only its id in this row, so
     * unless the parent is refreshed, a queried line holds an Aviso with only its id filled.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private Aviso               aviso;
    /**
     * Optional foreign reference: the column allows null, so code reading it must handle a line
     * without an external signature.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    private FirmaExterna        firmaExterna;
    @DatabaseField
    Date                        fechaSalida;
    @DatabaseField
    Date                        fechaEntrada;
    @DatabaseField
    Date                        fechaDesplazamiento;
    @DatabaseField
    String                      emailPDA;
    /**
     * First of three timestamp and type pairs (marcaje with tipoMarcaje, marcaje2 with
     * tipoMarcaje2, marcaje3 with tipoMarcaje3); each pair is written only through its own
     * setters.
     */
    @DatabaseField
    Date                        marcaje;
    @DatabaseField
    String                      tipoMarcaje;
    @DatabaseField
    Date                        marcaje2;
    @DatabaseField
    String                      tipoMarcaje2;
    @DatabaseField
    Date                        marcaje3;
    @DatabaseField
    String                      tipoMarcaje3;
    @DatabaseField
    String                      numParteDorderel;
    @DatabaseField
    String                      numPartePDA;
    // Cuestionario
    @DatabaseField
    String                      cuestionarioId;
    @DatabaseField
    String                      cuestionarioOpeId;
    @DatabaseField
    String                      numPedido;
    @DatabaseField
    private String              cotizacion;

    // Códigos de parámetros
    @DatabaseField
    String                      codigoParametro;
    @DatabaseField
    String                      codigoParametro2;
    @DatabaseField
    Date                        fechaFirmaCliente;
    @DatabaseField
    Date                        fechaFirmaOperario;
    @DatabaseField
    Date                        fechaFirmaOperario2;
    @DatabaseField
    int incidenciaFirma;
    @DatabaseField
    double                      horasFuncionamiento;
    @DatabaseField
    double                      horasFacturableDesplazamiento;
    @DatabaseField
    double                      horasFacturableTrabajo;
    @DatabaseField
    String                      otAssAbloy;

    // Motivo parado
    @DatabaseField
    String                      motivoParado;
    @DatabaseField
    String                      observacionesParado;
    // Avería
    @DatabaseField
    Date                        fechaTraspaso;
    List<LineaAveria>           averias;
    /**
     * Fault types as one string of entries each ended by ';', kept by addFalloAveria and
     * removeFalloAveria; null until the first add or set.
     */
    @DatabaseField
    String                      falloAveria;
    /**
     * Resolution actions in the same ';'-terminated form, kept by addAccionResolucion and
     * removeAccionResolucion.
     */
    @DatabaseField
    String                      accionResolucion;
    // Estado de los aparatos antes y después
    @DatabaseField
    String                      estadoAparatoAntes;
    @DatabaseField
    String                      estadoAparatoDespues;
    @DatabaseField
    boolean                     reparacionPendiente;

    @DatabaseField
    String                      dni;

    @GsonHelper.GSonExclude
    List<Foto>                   fotos;
    @GsonHelper.GSonExclude
    List<MaterialTraspasado>    materialesTraspasados;
    @DatabaseField
    String                      codigoAveria;
    @DatabaseField
    String                      codigoAveria2;
    @DatabaseField
    String                      codigoAveria3;
    @DatabaseField
    String                      codigoAveria4;
    @DatabaseField
    String                      codigoAveria5;
    @DatabaseField
    String                      codigoAveria6;
    @DatabaseField
    String                      codigoAveria7;
    @DatabaseField
    String                      codigoConcepto;
    @DatabaseField
    String                      descripcionConcepto;

    /**
     * Not an ORMLite column; it holds only what setChecklistSeguridad was given and is null
     * otherwise.
     */
    List<ChecklistSeguridad>    checklistSeguridad;

    @DatabaseField
    String                      resolucion;
    @DatabaseField
    String                      formaCobro;
    @DatabaseField
    String                      numeroOT;
    @DatabaseField
    boolean                     engraseRealizado;
    /**
     * Appliance codes joined as "code;" entries, for example "A1;B2;"; addAparato, removeAparato
     * and containsAparato all rely on every entry ending with ';'.
     */
    @DatabaseField
    String                      aparatos;
    @DatabaseField
    boolean                     indebido;
    @DatabaseField
    boolean                     normal;
    @DatabaseField
    int                         estadoAparato;
    // Check de tipo booleano
    @DatabaseField
    boolean                     check1;
    @DatabaseField
    boolean                     check2;
    @DatabaseField
    boolean                     vandalismo;
    @DatabaseField
    boolean                     solicitudNoTecnica;
    @DatabaseField
    boolean                     incidenciaAviso;
    @DatabaseField
    String                      estadoAviso;
    @DatabaseField
    String                      kmsParte;
    @DatabaseField
    String                      kmsOrigen;
    /**
     * Coordinates are kept as float. Near 40 the step between representable floats is about 4e-6,
     * so finer digits passed to setLongParte or setLatParte are rounded.
     */
    @DatabaseField
    float                       longParte;
    @DatabaseField
    float                       latParte;
    @DatabaseField
    String                      observacionesAscensor;
    @DatabaseField
    String                      observacionesCalidad;
    @DatabaseField
    double                      horasCalidad;
    @DatabaseField
    String                      passPda;
    @DatabaseField
    boolean                     noEnviarSMS;
    @DatabaseField
    boolean                     descargada;
    @DatabaseField
    double                       importe;
    @DatabaseField
    boolean                     facturable;
    @DatabaseField
    String observacionesInternas;
    @GsonHelper.GSonExclude
    List<Gasto>                  gastos;

    /**
     * Plain field, not mapped by ORMLite; it holds only what setFactura supplied.
     */
    Factura                      factura;

    // Materiales
    List<Material>               textos;
    /**
     * Material lines searched and extended by the three add methods, which create the list when it
     * is null; not an ORMLite column.
     */
    List<Material>               materiales;

    // Repuestas del cuestionario
    List<LineaCuestionarioParte> cuestionario;
    /**
     * Like cuestionario, this list is not an ORMLite column and holds only what its setter was
     * given.
     */
    List<LineaCuestionarioParte> cuestionarioOpe;

    @DatabaseField
    int                          valSer1;

    @DatabaseField
    String                       codigoResolucion;
    @DatabaseField
    String                       codigoResolucion2;
    @DatabaseField
    String                       codigoResolucion3;

    // Datos de facturación
    @DatabaseField
    String                       observacionesFacturacion;
    @DatabaseField
    boolean presupuesto;
    @DatabaseField
    String presupuestoObs;
    @DatabaseField
    int puntuacion;
    @DatabaseField
    boolean                                 cesion;
    @DatabaseField
    boolean                                 enviarPorEmail;
    @DatabaseField
    String obsLlaves;

    @DatabaseField
    String codigoDepartamento;
    @DatabaseField
    private boolean noFacturarDesplazamiento;


    @DatabaseField
    String estado;
    @DatabaseField
    private boolean urgente;
    @DatabaseField
    private boolean porFacturar;
    /**
     * Stored count written only through setNumFotos; nothing in this class derives it from the
     * fotos or fotos2 lists.
     */
    @DatabaseField
    int numFotos;
    @DatabaseField
    String  materialesIncidencia;
    @DatabaseField
    int  facturableEstado;
    @DatabaseField
    boolean marcaInicioTraspasada;
    @DatabaseField
    boolean imprimirFotos;
    @DatabaseField
    private boolean segundoOperario;
    @DatabaseField
    private boolean mediaDieta;
    /**
     * Reminder objects held in memory, separate from the persisted recordatorio text column.
     */
    List<Recordatorio> recordatorios;
    @GsonHelper.GSonExclude
    List<Foto> fotos2;

    @DatabaseField
    private boolean usaPlataforma;


    /**
     * Null until addAveria or setAverias has run.
     */
    public List<LineaAveria> getAverias() {
        return averias;
    }

    public void setAverias(List<LineaAveria> averias) {
        this.averias = averias;
    }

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

    /**
     * Under one Company check the start date also becomes the travel date, overwriting any value
     * set earlier with setFechaDesplazamiento. To keep a different travel date, set it after the
     * start date.
     */
    public void setFechaInicio(Date fechaInicio) {
        this.fechaInicio = fechaInicio;
        if (Company.isNexoted())
            this.fechaDesplazamiento = fechaInicio;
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

    public Aviso getAviso() {
        return aviso;
    }

    public void setAviso(Aviso aviso) {
        this.aviso = aviso;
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

    /**
     * Returns the live list, not a copy, so changes made by the add methods show through it; it is
     * null before any material is added or set.
     */
    public List<Material> getMateriales() {
        return materiales;
    }

    /**
     * True when at least one material has an amount above zero; a null or empty list gives false,
     * and a material with amount exactly 0 does not count.
     */
    public boolean hasImporteMateriales() {
        return materiales != null && !materiales.isEmpty() && this.materiales.stream().anyMatch(material -> material.getImporte() > 0);
    }

    public void setMateriales(List<Material> materiales) {
        this.materiales = materiales;
    }

    public List<Material> getTextos() {
        return textos;
    }

    public void setTextos(List<Material> textos) {
        this.textos = textos;
    }

    /**
     * Adds one article unless a matching material already exists; on a match nothing changes,
     * quantity included. This differs from addMaterial2 and addMaterialBosaBW, which also raise a
     * match's quantity. Company checks decide the price, facturable flag, quantity limit and
     * starting quantity of a new line. The texto flag sends it to textos or materiales. A null
     * article is ignored.
     */
    public void addMaterial(Articulo articulo, String codigoAlmacen, boolean enStock, boolean vandalismo, boolean noFacturable, int idLinMovDorderel, boolean provisional, boolean tormenta, String lote, String qtyMax, String referenciaImportacion, boolean texto) {
        if (articulo == null)
            return;

        // Created here so the search loop below can run on the first call.
        if (materiales == null)
            materiales = new ArrayList<Material>();

        // A null article code switches matching from code to description.
        boolean sinCodigo = articulo.getCodigo() == null;
        Material materialEncontrado = null;
        for (Material material: this.materiales) {
            // A positive movement-line id is an exact key: only that id is compared, and code,
            // warehouse and vandalism flag are ignored, so two calls with id 12 reach the same
            // line even for different warehouses.
            if (idLinMovDorderel > 0) {
                if (material.getIdLinMovDorderel() == idLinMovDorderel) {
                    materialEncontrado = material;
                    break;
                }
            } else {
                // An article with a code is matched by code, and one without a code is matched by
                // description; the line must also agree in vandalism flag and warehouse.
                if (!sinCodigo && StringUtils.isEquals(material.getCodigoArticulo(), articulo.getCodigo()) ||
                        sinCodigo && StringUtils.isEquals(material.getDescripcionArticulo(), articulo.getDescripcion())) {
                    if ((material.isVandalismo() == vandalismo) &&
                            StringUtils.isEquals(material.getCodigoAlmacen(), codigoAlmacen)) {
                        materialEncontrado = material;
                        break;
                    }
                }
            }
        }

        // Reached only when no line matched; a matched line is left exactly as it was.
        if (materialEncontrado == null) {
            materialEncontrado = new Material();
            materialEncontrado.setCodigoArticulo(articulo.getCodigo());
            materialEncontrado.setDescripcionArticulo(articulo.getDescripcion());
            // Under this Company check the article price is not copied, so the new line keeps
            // whatever price a new Material starts with.
            if (!Company.isLazaro())
                materialEncontrado.setPrecio(articulo.getPrecio());

            materialEncontrado.setTipo(articulo.getTipo());
            materialEncontrado.setCodigoAlmacen(codigoAlmacen);
            materialEncontrado.setEnStock(enStock);
            materialEncontrado.setVandalismo(vandalismo);
            // Algunas empresas crean el material nuevo siempre como no facturable
            if (Company.hasFacturableFalse()) {
                materialEncontrado.setFacturable(false);
            } else {
                materialEncontrado.setFacturable(!noFacturable);
            }
            materialEncontrado.setIdLinMovDorderel(idLinMovDorderel);
            materialEncontrado.setProvisional(provisional);
            materialEncontrado.setTormenta(tormenta);
            materialEncontrado.setLote(lote);
            materialEncontrado.setReferenciaImportacion(referenciaImportacion);
            // Under this check the limit is cleared, and the same check further down uses qtyMax
            // as the quantity itself.
            if (Company.isElevabal())
                materialEncontrado.setQtyMax(null);
            else
                materialEncontrado.setQtyMax(qtyMax);
            // One unit is added only if the stock row for this code and warehouse holds at least
            // the resulting quantity, and a code-less article gets one more unit regardless. If a
            // new Material starts at 0 and stock is 5, a coded article ends at 1. With no stock
            // row it stays at 0.
            if (Company.isValida() || Company.isExcel()) {
                // En dual Excel-Valida si no introduce código poner cantidad 2

                // Solo se incrementa la cantidad si hay stock suficiente
                Stock s = DataContext.getStock().getStock(materialEncontrado.getCodigoArticulo(), materialEncontrado.getCodigoAlmacen());
                // A missing stock row means no stock-based increment for this call.
                if (s != null) {
                    if (s.getQty() >= materialEncontrado.getQty() + 1)
                        materialEncontrado.setQty(materialEncontrado.getQty() + 1);
                }
                if (sinCodigo)
                    materialEncontrado.setQty(materialEncontrado.getQty() + 1);
            } else if (Company.isElevabal() && qtyMax != null && !StringUtils.isEmpty(qtyMax))
                materialEncontrado.setQty(Double.parseDouble(qtyMax));
            else
                materialEncontrado.setQty(materialEncontrado.getQty() + 1);

            // Links the new material back to this line before it is stored in a list.
            materialEncontrado.setAviso(this);
            // Text lines go to textos, created here if needed. The search above scans only
            // materiales, so a later call with the same article and texto set adds another text
            // line instead of finding this one.
            if (texto) {
                if (this.textos == null)
                    this.textos = new ArrayList<Material>();
                this.textos.add(materialEncontrado);
            } else
                this.materiales.add(materialEncontrado);
        }
    }

    /**
     * Same lookup as addMaterial, but the quantity step below runs for a found line as well as a
     * new one: in the default branch, two calls with the same article and warehouse leave one line
     * raised by two units. New lines always copy the price, record the safety-element flag and
     * serial number, keep qtyMax as given, and go to materiales.
     */
    public void addMaterialBosaBW(Articulo articulo, String codigoAlmacen, boolean enStock, boolean vandalismo, boolean noFacturable, int idLinMovDorderel, boolean provisional, boolean tormenta, String lote, String qtyMax, String referenciaImportacion, boolean facturableOnLevel, boolean elementoSeguridad, String numSerie) {
        if (articulo == null)
            return;

        if (materiales == null)
            materiales = new ArrayList<Material>();

        boolean sinCodigo = articulo.getCodigo() == null;
        Material materialEncontrado = null;
        // Matching follows addMaterial exactly: a positive movement-line id alone, otherwise code
        // or description plus vandalism flag and warehouse.
        for (Material material: this.materiales) {
            if (idLinMovDorderel > 0) {
                if (material.getIdLinMovDorderel() == idLinMovDorderel) {
                    materialEncontrado = material;
                    break;
                }
            } else {
                if (!sinCodigo && StringUtils.isEquals(material.getCodigoArticulo(), articulo.getCodigo()) ||
                        sinCodigo && StringUtils.isEquals(material.getDescripcionArticulo(), articulo.getDescripcion())) {
                    if ((material.isVandalismo() == vandalismo) &&
                            StringUtils.isEquals(material.getCodigoAlmacen(), codigoAlmacen)) {
                        materialEncontrado = material;
                        break;
                    }
                }
            }
        }

        // Unlike addMaterial, the price is copied here with no Company check.
        if (materialEncontrado == null) {
            materialEncontrado = new Material();
            materialEncontrado.setCodigoArticulo(articulo.getCodigo());
            materialEncontrado.setDescripcionArticulo(articulo.getDescripcion());
            materialEncontrado.setPrecio(articulo.getPrecio());

            materialEncontrado.setTipo(articulo.getTipo());
            materialEncontrado.setCodigoAlmacen(codigoAlmacen);
            materialEncontrado.setEnStock(enStock);
            materialEncontrado.setVandalismo(vandalismo);
            materialEncontrado.setElementoSeguridad(elementoSeguridad);
            materialEncontrado.setNumSerie(numSerie);

            // Para algunas empresas la facturabilidad viene indicada por el parámetro; para el resto es facturable salvo que se marque como no facturable
            if (Company.isOnLevel()) {
                materialEncontrado.setFacturable(facturableOnLevel);
            } else {
                materialEncontrado.setFacturable(!noFacturable);
            }

            materialEncontrado.setIdLinMovDorderel(idLinMovDorderel);
            materialEncontrado.setProvisional(provisional);
            materialEncontrado.setTormenta(tormenta);
            materialEncontrado.setLote(lote);
            materialEncontrado.setReferenciaImportacion(referenciaImportacion);
            materialEncontrado.setQtyMax(qtyMax);
            materialEncontrado.setAviso(this);

            this.materiales.add(materialEncontrado);
        }

        // Runs on whichever line was found or created. With a stock row of 3 and a line already at
        // 3, the test 3 >= 4 fails and the quantity stays 3, though a code-less article still gets
        // one more unit.
        if (Company.isValida() || Company.isExcel()) {
            // En dual Excel-Valida si no introduce código poner cantidad 2

            // Solo se incrementa la cantidad si hay stock suficiente
            Stock s = DataContext.getStock().getStock(materialEncontrado.getCodigoArticulo(), materialEncontrado.getCodigoAlmacen());
            if (s != null) {
                if (s.getQty() >= materialEncontrado.getQty() + 1)
                    materialEncontrado.setQty(materialEncontrado.getQty() + 1);
            }
            if (sinCodigo)
                materialEncontrado.setQty(materialEncontrado.getQty() + 1);
        } else {
            // All remaining companies add exactly one unit per call, with no test against qtyMax
            // or stock.
            materialEncontrado.setQty(materialEncontrado.getQty() + 1);
        }
    }


    /**
     * Variant of addMaterialBosaBW without the safety-element and serial-number fields; the
     * lookup, the facturable choice and the quantity step on found or new lines are the same.
     */
    public void addMaterial2(Articulo articulo, String codigoAlmacen, boolean enStock, boolean vandalismo, boolean noFacturable, int idLinMovDorderel, boolean provisional, boolean tormenta, String lote, String qtyMax, String referenciaImportacion, boolean facturableOnLevel) {
        if (articulo == null)
            return;

        if (materiales == null)
            materiales = new ArrayList<Material>();

        boolean sinCodigo = articulo.getCodigo() == null;
        Material materialEncontrado = null;
        for (Material material: this.materiales) {
            if (idLinMovDorderel > 0) {
                if (material.getIdLinMovDorderel() == idLinMovDorderel) {
                    materialEncontrado = material;
                    break;
                }
            } else {
                if (!sinCodigo && StringUtils.isEquals(material.getCodigoArticulo(), articulo.getCodigo()) ||
                        sinCodigo && StringUtils.isEquals(material.getDescripcionArticulo(), articulo.getDescripcion())) {
                    if ((material.isVandalismo() == vandalismo) &&
                            StringUtils.isEquals(material.getCodigoAlmacen(), codigoAlmacen)) {
                        materialEncontrado = material;
                        break;
                    }
                }
            }
        }

        if (materialEncontrado == null) {
            materialEncontrado = new Material();
            materialEncontrado.setCodigoArticulo(articulo.getCodigo());
            materialEncontrado.setDescripcionArticulo(articulo.getDescripcion());
            materialEncontrado.setPrecio(articulo.getPrecio());

            materialEncontrado.setTipo(articulo.getTipo());
            materialEncontrado.setCodigoAlmacen(codigoAlmacen);
            materialEncontrado.setEnStock(enStock);
            materialEncontrado.setVandalismo(vandalismo);

            // Para algunas empresas la facturabilidad viene indicada por el parámetro; para el resto es facturable salvo que se marque como no facturable
            if (Company.isOnLevel()) {
                materialEncontrado.setFacturable(facturableOnLevel);
            } else {
                materialEncontrado.setFacturable(!noFacturable);
            }

            materialEncontrado.setIdLinMovDorderel(idLinMovDorderel);
            materialEncontrado.setProvisional(provisional);
            materialEncontrado.setTormenta(tormenta);
            materialEncontrado.setLote(lote);
            materialEncontrado.setReferenciaImportacion(referenciaImportacion);
            materialEncontrado.setQtyMax(qtyMax);
            materialEncontrado.setAviso(this);

            this.materiales.add(materialEncontrado);
        }

        // As in addMaterialBosaBW, this step also raises a line that was already present, so
        // repeated calls keep adding units.
        if (Company.isValida() || Company.isExcel()) {
            // En dual Excel-Valida si no introduce código poner cantidad 2

            // Solo se incrementa la cantidad si hay stock suficiente
            Stock s = DataContext.getStock().getStock(materialEncontrado.getCodigoArticulo(), materialEncontrado.getCodigoAlmacen());
            if (s != null) {
                if (s.getQty() >= materialEncontrado.getQty() + 1)
                    materialEncontrado.setQty(materialEncontrado.getQty() + 1);
            }
            if (sinCodigo)
                materialEncontrado.setQty(materialEncontrado.getQty() + 1);
        } else {
            materialEncontrado.setQty(materialEncontrado.getQty() + 1);
        }
    }

    /**
     * Keeps at most one fault line per pair of code and type. A null code is ignored. A pair
     * already present is left alone, so its first description stays. Only a new pair is appended
     * and linked back to this line.
     */
    public void addAveria(String codigo, String tipo, String descripcionConcepto) {
        if (codigo == null)
            return;

        // Lazy creation lets the first call work on a line whose list was never set.
        if (this.averias == null)
            this.averias = new ArrayList<LineaAveria>();

        LineaAveria averiaEncontrada = null;
        for (LineaAveria averia: this.averias) {
            // Both code and type must match, so the same code with two types, such as "C1" with
            // "A" and "C1" with "B", gives two separate lines.
            if (averia.codigo.equals(codigo)) {
                if (averia.tipo.equals(tipo)) {
                    averiaEncontrada = averia;
                    break;
                }
            }
        }

        if (averiaEncontrada == null) {
            averiaEncontrada = new LineaAveria();
            averiaEncontrada.setCodigo(codigo);
            averiaEncontrada.setDescripcionConcepto(descripcionConcepto);
            averiaEncontrada.setTipo(tipo);
            averiaEncontrada.setAviso(this);
            this.averias.add(averiaEncontrada);
        }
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

    public String getCodigoOperario2() {
        return codigoOperario2;
    }

    public void setCodigoOperario2(String codigoOperario2) {
        this.codigoOperario2 = codigoOperario2;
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

    /**
     * Returns the live list that addTrabajo searches and extends.
     */
    public List<TrabajoOperario> getTrabajosOperario() {
        return trabajosOperario;
    }

    public void setTrabajosOperario(List<TrabajoOperario> trabajosOperario) {
        this.trabajosOperario = trabajosOperario;
    }

    /**
     * Appends codigo plus ';' unless it is already a whole entry: from null, adding "A1", then
     * "B2", then "A1" again gives "A1;B2;".
     */
    public void addAparato(String codigo) {
        if (containsAparato(codigo))
            return;

        // The terminator is what lets containsAparato and removeAparato match whole entries.
        codigo += ";";
        if (this.aparatos == null)
            this.aparatos = codigo;
        else
            this.aparatos += codigo;
    }

    /**
     * Removes every whole-entry occurrence of codigo. From "A1;B2;", removing "A1" gives "B2;";
     * removing the last remaining entry leaves an empty string rather than null.
     */
    public void removeAparato(String codigo) {
        if (this.aparatos == null)
            return;

        codigo += ";";
        // The leading ';' makes the first entry look like the others, so ";code;" matches it too;
        // substring(1) below strips it again.
        String lista = ";" + this.aparatos;
        // String.replace skips an occurrence whose leading ';' was used by the previous match, so
        // ";A1;A1;" becomes ";A1;" after one pass; the loop repeats until no copy is left.
        while (lista.contains(";" + codigo))
            lista = lista.replace(";" + codigo, ";");
        this.aparatos = lista.substring(1);
        // Only a result of exactly ";" is turned into null.
        if (StringUtils.isEquals(this.aparatos, ";"))
            aparatos = null;
    }

    /**
     * Tests for "codigo;" as a whole entry of the joined string.
     */
    public boolean containsAparato(String codigo) {
        // With no appliances recorded, nothing is contained.
        if (this.aparatos == null)
            return false;

        codigo += ";";
        // The added delimiters stop partial matches: for "BA1;", the text ";BA1;" does not contain
        // ";A1;", so A1 is not reported.
        return (";" + this.aparatos).contains(";" + codigo);
    }

    /**
     * Splitting on ';' drops the trailing empty piece, so "A1;B2;" gives [A1, B2], an empty string
     * gives one element "", and null gives null. Arrays.asList returns a fixed-size list, so add
     * or remove on it throws UnsupportedOperationException.
     */
    public List<String> getAparatosEngrase() {
        return (this.aparatos == null ? null : Arrays.asList(this.aparatos.split(";")));
    }

    /**
     * Operator work entries, not an ORMLite column. addTrabajo iterates it without creating it, so
     * it must already be set to a list before that call.
     */
    List<TrabajoOperario> trabajosOperario;

    /**
     * Upserts the entry for one operator code; a null code is ignored. A new entry gets type "A"
     * and the given name. The name is written only on creation, so a later call with another name
     * keeps the first.
     */
    public void addTrabajo(String codigo, String nombre, Date fechaInicio, Date fechaFin, String firma, boolean tiempoCompleto) {
        if (codigo == null)
            return;

        TrabajoOperario trabajoEncontrado = null;
        for (TrabajoOperario trabajo: this.trabajosOperario) {
            // The first entry whose operator code equals codigo is taken, so any later entry with
            // the same code is never updated.
            if (StringUtils.isEquals(trabajo.getCodigoOperario(), codigo)) {
                trabajoEncontrado = trabajo;
                break;
            }
        }

        if (trabajoEncontrado == null) {
            trabajoEncontrado = new TrabajoOperario();
            trabajoEncontrado.setAviso(this);
            trabajoEncontrado.setTipo("A");
            trabajoEncontrado.setCodigoOperario(codigo);
            trabajoEncontrado.setNombre(nombre);
            this.trabajosOperario.add(trabajoEncontrado);
        }
        // These four values are overwritten on every call, found or new, so the latest dates,
        // full-time flag and signature win.
        trabajoEncontrado.setFechaInicio(fechaInicio);
        trabajoEncontrado.setFechaFin(fechaFin);
        trabajoEncontrado.setTiempoCompleto(tiempoCompleto);
        trabajoEncontrado.setFirma(firma);
    }

    // Devuelve false si al añadir una unidad más se supera la cantidad máxima del material
    public boolean isNewMaterialSobrepasaStock(String codigoArticulo) {
        // Checks every material with this code, not just the first. qty 2 with qtyMax "3" gives 3
        // > 3, false, and the loop goes on; qty 3 gives 4 > 3 and returns false. A null or empty
        // list, or no match, returns true. A non-numeric qtyMax makes Double.valueOf throw
        // NumberFormatException.
        if (this.materiales != null && this.materiales.size() > 0)
            for (Material material : this.materiales) {
                if (StringUtils.isEquals(material.codigoArticulo, codigoArticulo)) {
                    // Materials with a null or empty limit are skipped and never cause false.
                    if (!StringUtils.isEmpty(material.qtyMax))
                        if (Double.valueOf(material.qty) + 1 > Double.valueOf(material.qtyMax))
                            return false;
                }
            }

        return true;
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

    public boolean isEngraseRealizado() {
        return engraseRealizado;
    }

    public void setEngraseRealizado(boolean engraseRealizado) {
        this.engraseRealizado = engraseRealizado;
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

    public boolean isCheck2() {
        return check2;
    }

    public void setCheck2(boolean check2) {
        this.check2 = check2;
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

    public List<MaterialTraspasado> getMaterialesTraspasados() {
        return materialesTraspasados;
    }

    public void setMaterialesTraspasados(List<MaterialTraspasado> materialesTraspasados) {
        this.materialesTraspasados = materialesTraspasados;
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

    public List<ChecklistSeguridad> getChecklistSeguridad() {
        return checklistSeguridad;
    }

    public void setChecklistSeguridad(List<ChecklistSeguridad> checklistSeguridad) {
        this.checklistSeguridad = checklistSeguridad;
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

    public boolean isSolicitudNoTecnica() {
        return solicitudNoTecnica;
    }

    public void setSolicitudNoTecnica(boolean solicitudNoTecnica) {
        this.solicitudNoTecnica = solicitudNoTecnica;
    }

    public boolean isIncidenciaAviso() {
        return incidenciaAviso;
    }

    public void setIncidenciaAviso(boolean incidenciaAviso) {
        this.incidenciaAviso = incidenciaAviso;
    }

    public String getEstadoAviso() {
        return estadoAviso;
    }

    public void setEstadoAviso(String estadoAviso) {
        this.estadoAviso = estadoAviso;
    }

    public String getKmsParte() {
        return kmsParte;
    }

    public void setKmsParte(String kmsParte) {
        this.kmsParte = kmsParte;
    }

    public String getObservacionesAscensor() {
        return observacionesAscensor;
    }

    public void setObservacionesAscensor(String observacionesAscensor) {
        this.observacionesAscensor = observacionesAscensor;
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

    public String getAparatos() {
        return aparatos;
    }

    /**
     * Replaces the joined string wholesale; entries must use the "code;" form, for example
     * "A1;B2;", for the appliance helpers to find them.
     */
    public void setAparatos(String aparatos) {
        this.aparatos = aparatos;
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

    public boolean isNoEnviarSMS() {
        return noEnviarSMS;
    }

    public void setNoEnviarSMS(boolean noEnviarSMS) {
        this.noEnviarSMS = noEnviarSMS;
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

    public int getIdDorderel() {
        return idDorderel;
    }

    public void setIdDorderel(int idDorderel) {
        this.idDorderel = idDorderel;
    }

    public boolean isDescargada() {
        return descargada;
    }

    public void setDescargada(boolean descargada) {
        this.descargada = descargada;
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

    public int getValSer1() {
        return valSer1;
    }

    public void setValSer1(int valSer1) {
        this.valSer1 = valSer1;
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

    public String getObservacionesFacturacion() {
        return observacionesFacturacion;
    }

    public void setObservacionesFacturacion(String observacionesFacturacion) {
        this.observacionesFacturacion = observacionesFacturacion;
    }

    public String getNumPedido() {
        return numPedido;
    }

    public void setNumPedido(String numPedido) {
        this.numPedido = numPedido;
    }

    public String getCodigoResolucion() {
        return codigoResolucion;
    }

    public void setCodigoResolucion(String codigoResolucion) {
        this.codigoResolucion = codigoResolucion;
    }

    public String getCodigoResolucion2() {
        return codigoResolucion2;
    }

    public void setCodigoResolucion2(String codigoResolucion2) {
        this.codigoResolucion2 = codigoResolucion2;
    }

    public String getCodigoResolucion3() {
        return codigoResolucion3;
    }

    public void setCodigoResolucion3(String codigoResolucion3) {
        this.codigoResolucion3 = codigoResolucion3;
    }

    public boolean isPresupuesto() {
        return presupuesto;
    }

    public void setPresupuesto(boolean presupuesto) {
        this.presupuesto = presupuesto;
    }

    public int getPuntuacion() {
        return puntuacion;
    }

    public void setPuntuacion(int puntuacion) {
        this.puntuacion = puntuacion;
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

    public boolean isGarantia() {
        return garantia;
    }

    public void setGarantia(boolean garantia) {
        this.garantia = garantia;
    }

    public boolean isReparacionPendiente() {
        return reparacionPendiente;
    }

    public void setReparacionPendiente(boolean reparacionPendiente) {
        this.reparacionPendiente = reparacionPendiente;
    }

    public String getPresupuestoObs() {
        return presupuestoObs;
    }

    public void setPresupuestoObs(String presupuestoObs) {
        this.presupuestoObs = presupuestoObs;
    }

    public String getObsLlaves() {
        return obsLlaves;
    }

    public void setObsLlaves(String obsLlaves) {
        this.obsLlaves = obsLlaves;
    }

    @DatabaseField
    boolean garantia;

    public void setestadoAparatoDespues(String estadoAparatoDespues) {
        this.estadoAparatoDespues = estadoAparatoDespues;
    }

    public String getestadoAparatoDespues() {
        return this.estadoAparatoDespues;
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

    public void setestadoAparatoAntes(String estadoAparatoAntes) {
        this.estadoAparatoAntes = estadoAparatoAntes;
    }

    public String getestadoAparatoAntes() {
        return this.estadoAparatoAntes;
    }
    public String getNumeroOT()
    {
        return numeroOT;
    }
    public void setNumeroOT(String numeroOT)
    {
        this.numeroOT=numeroOT;
    }
    public String getFormaCobro()
    {
        return formaCobro;
    }
    public void setFormaCobro(String formaCobro)
    {
        this.formaCobro=formaCobro;
    }


    /**
     * fallo values are stored as "a;b;", for example "Eléctrico;Mecánico;". A value already
     * stored as a whole entry is not added again.
     */
    public void addFalloAveria(String fallo) {
        // A null value starts as empty so the first entry can be appended.
        if (this.falloAveria == null)
            this.falloAveria = "";

        // With "Eléctrico;Mecánico;" stored, adding "Mecánico" changes nothing, while adding
        // "Otros" gives "Eléctrico;Mecánico;Otros;".
        if (!(";" + this.falloAveria).contains(";" + fallo + ";"))
            this.falloAveria += fallo + ";";
    }

    /**
     * Removes a whole entry: "Eléctrico;Mecánico;" minus "Eléctrico" becomes
     * ";Eléctrico;Mecánico;", then ";Mecánico;", then "Mecánico;". Removing the only entry leaves
     * "" rather than null.
     */
    public void removeFalloAveria(String fallo) {
        if (this.falloAveria == null)
            return;

        // The contains test is a plain substring check; if fallo appears only inside another
        // entry, the delimited replace finds nothing and the string is returned unchanged after
        // the prefix is added and stripped.
        if (this.falloAveria.contains(fallo))
            this.falloAveria = (";" + this.falloAveria).replace(";" + fallo + ";", ";").substring(1);
    }

    /**
     * Returns the raw joined string, null before any add or set.
     */
    public String getFalloAveria() {
        return this.falloAveria;
    }


    /**
     * Same whole-entry rule as addFalloAveria: with "Reparar;" stored, adding "Reparar" is ignored
     * and adding "Limpiar" gives "Reparar;Limpiar;".
     */
    public void addAccionResolucion(String accionRes) {
        if (this.accionResolucion == null)
            this.accionResolucion = "";

        if (!(";" + this.accionResolucion).contains(";" + accionRes + ";"))
            this.accionResolucion += accionRes + ";";
    }

    /**
     * A single replace pass with no loop, so in ";X;X;" only the first of two adjacent copies is
     * removed. addAccionResolucion never creates such copies; setAccionResolucion can store them.
     */
    public void removeAccionResolucion(String accionRes) {
        if (this.accionResolucion == null)
            return;

        if (this.accionResolucion.contains(accionRes))
            this.accionResolucion = (";" + this.accionResolucion).replace(";" + accionRes + ";", ";").substring(1);
    }

    public String getAccionResolucion() {
        return this.accionResolucion;
    }

    public void setCotizacion(String cotizacion) {
        this.cotizacion = cotizacion;
    }

    public String getCotizacion() {
        return this.cotizacion;
    }

    public double getHorasFuncionamiento() {
        return horasFuncionamiento;
    }

    public void setHorasFuncionamiento(double horasFuncionamiento) {
        this.horasFuncionamiento = horasFuncionamiento;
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

    /**
     * Stores the value as given, without the duplicate check of addFalloAveria; it should already
     * use the "a;b;" form the add and remove helpers expect.
     */
    public void setFalloAveria(String falloAveria) {
        this.falloAveria = falloAveria;
    }

    /**
     * Stores the value as given; like setFalloAveria, it should hold ';'-terminated entries for
     * the add and remove helpers to work on it.
     */
    public void setAccionResolucion(String accionResolucion) {
        this.accionResolucion = accionResolucion;
    }

    public int getNumFotos() {
        return numFotos;
    }

    public void setNumFotos(int numFotos) {
        this.numFotos = numFotos;
    }

    public boolean isMarcaInicioTraspasada() {
        return marcaInicioTraspasada;
    }

    public void setMarcaInicioTraspasada(boolean marcaInicioTraspasada) {
        this.marcaInicioTraspasada = marcaInicioTraspasada;
    }

    public String getOtAssAbloy() {
        return otAssAbloy;
    }

    public void setOtAssAbloy(String otAssAbloy) {
        this.otAssAbloy = otAssAbloy;
    }

    public List<Foto> getFotos2() {
        return fotos2;
    }

    public void setFotos2(List<Foto> fotos2) {
        this.fotos2 = fotos2;
    }

    public boolean isNoFacturarDesplazamiento() {
        return noFacturarDesplazamiento;
    }

    public void setNoFacturarDesplazamiento(boolean noFacturarDesplazamiento) {
        this.noFacturarDesplazamiento = noFacturarDesplazamiento;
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

    public String getMaterialesIncidencia() {
        return materialesIncidencia;
    }

    public void setMaterialesIncidencia(String materialesIncidencia) {
        this.materialesIncidencia = materialesIncidencia;
    }

    public int getFacturableEstado() {
        return facturableEstado;
    }

    public void setFacturableEstado(int facturableEstado) {
        this.facturableEstado = facturableEstado;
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
}
