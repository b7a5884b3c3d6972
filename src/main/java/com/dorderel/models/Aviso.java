/*
 * Holds one aviso record mapped to a database table by ORMLite, where each field annotated with
 * @DatabaseField is a column and lineas is filled by ORMLite with the LineaAviso rows that point
 * back at this record. The materiales list has no annotation, so it lives only in memory. Most
 * members are plain accessors; the working methods are create, which starts a record from an
 * Aparato, and createLinea and getLinea, which add and look up child lines. addMaterial merges
 * into or appends to materiales, and the getInfo methods and getLocationName build display text.
 * Both lineas and materiales are created lazily, so on a record built in code they stay null until
 * createLinea or addMaterial runs, or until a setter fills them.
 */
package com.dorderel.models;

import com.dorderel.app.Company;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * ORMLite builds instances from rows through a no-argument constructor; the implicit default one
 * serves here, so adding a constructor with parameters means also declaring a no-argument one.
 */
public class Aviso {
    /**
     * ORMLite assigns this value when the row is inserted; a record made with new or create keeps
     * 0 until then.
     */
    @DatabaseField(generatedId = true)
    int id;
    /**
     * index = true makes ORMLite create a database index on this column when it creates the table,
     * which speeds up queries that filter on the number.
     */
    @DatabaseField(index = true)
    String numAviso;
    @DatabaseField
    String tipoDescripcion,referenciaAviso;
    @DatabaseField
    Date fechaAviso,fechaAsistencia;
    @DatabaseField
    String codigoOperario;
    @DatabaseField
    String codigoAparato;
    @DatabaseField
    String nombreAparato,nombreUsuario;
    @DatabaseField
    String tipoEmpresa;
    @DatabaseField
    String codigoAparatoAnterior;
    @DatabaseField
    String domicilioAparato;
    @DatabaseField
    String codigoPostalAparato;
    @DatabaseField
    String poblacionAparato;
    @DatabaseField
    String referenciaAparato;
    @DatabaseField
    String estadoAnimo;
    @DatabaseField
    Date fechaLectura;
    @DatabaseField
    boolean marcaLecturaTraspasada;
    @DatabaseField
    String servicio24Horas2;
    @DatabaseField
    String estado;
    @DatabaseField
    String formaCobro;

    public Date getFechaAsistencia() {
        return fechaAsistencia;
    }

    public void setFechaAsistencia(Date fechaAsistencia) {
        this.fechaAsistencia = fechaAsistencia;
    }

    public boolean isUrgente() {
        return urgente;
    }

    public void setUrgente(boolean urgente) {
        this.urgente = urgente;
    }

    public String getHoraPrevAsistencia() {
        return horaPrevAsistencia;
    }

    public void setHoraPrevAsistencia(String horaPrevAsistencia) {
        this.horaPrevAsistencia = horaPrevAsistencia;
    }

    @DatabaseField
    boolean urgente;
    /**
     * Every new instance starts with "N"; a row loaded by ORMLite overwrites it with the stored
     * value, so the default only matters for records built in code, such as by create.
     */
    @DatabaseField
    String tipoAviso = "N";
    @DatabaseField
    String tipoAvisoList;
    @DatabaseField
    String horaPrevAsistencia;
    @DatabaseField
    String prioridad;

    public boolean isPrioritario() {
        return prioritario;
    }

    public void setPrioritario(boolean prioritario) {
        this.prioritario = prioritario;
    }

    @DatabaseField
    boolean prioritario;
    @DatabaseField
    String id2;
    @DatabaseField
    String resolucion;
    @DatabaseField
    boolean noSeguroAparato;
    @DatabaseField
    boolean servicio;
    @DatabaseField
    boolean conflictivo;
    @DatabaseField
    String motivo;
    @DatabaseField
    String observaciones;
    @DatabaseField
    boolean apaRep;
    @DatabaseField
    String personaContacto;
    @DatabaseField
    String telefonoContacto;
    @DatabaseField
    boolean atrapamiento;
    @DatabaseField
    boolean autoriza;
    @DatabaseField
    String personaContacto2;
    @DatabaseField
    String telefonoContacto2;
    @DatabaseField
    String cargoContacto2;
    @DatabaseField
    String codigoZona;
    @DatabaseField
    String pisoContacto;
    @DatabaseField
    String pisoContacto2;
    @DatabaseField
    String telPersonaContacto;
    @DatabaseField
    boolean cuslla;
    @DatabaseField
    Date fechaTraspaso;
    @DatabaseField
    Date fechaFin;
    @DatabaseField
    Date fechaAutorizacion;
    @DatabaseField
    Date fechaAsignacion;
    @DatabaseField
    Date fechaDescargaFirma;
    @DatabaseField
    String medio;
    @DatabaseField
    private String tipoAviso2;
    /**
     * Unless eager is set, ORMLite supplies a lazy collection that reads the lines through a
     * database cursor on each iteration. That is why getLinea closes its iterator. Records built
     * in code start with null here.
     */
    @ForeignCollectionField
    @GsonHelper.GSonExclude
    Collection<LineaAviso> lineas;
    @DatabaseField
    String Situacion;
    /**
     * The annotation covers all three codigoAveria variables, giving three columns.
     */
    @DatabaseField
    String codigoAveria, codigoAveria2, codigoAveria3;
    @DatabaseField
    boolean servicio24Horas;
    @DatabaseField
    String observacionesAviso;
    @DatabaseField
    String mailCliente;

    @DatabaseField
    boolean revisionEspecial;
    @DatabaseField
    String observacionesRevisionEspecial;
    @DatabaseField
    boolean inspeccion;
    @DatabaseField
    String cif;
    @DatabaseField
    boolean otr;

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

    public Date getFechaAviso() {
        return fechaAviso;
    }

    public void setFechaAviso(Date fechaAviso) {
        this.fechaAviso = fechaAviso;
    }

    public String getCodigoOperario() {
        return codigoOperario;
    }

    public void setCodigoOperario(String codigoOperario) {
        this.codigoOperario = codigoOperario;
    }

    public String getCodigoAparato() {
        return codigoAparato;
    }

    public void setCodigoAparato(String codigoAparato) {
        this.codigoAparato = codigoAparato;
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

    public boolean isServicio() {
        return servicio;
    }

    public void setServicio(boolean servicio) {
        this.servicio = servicio;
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

    public boolean isAtrapamiento() {
        return atrapamiento;
    }

    public void setAtrapamiento(boolean atrapamiento) {
        this.atrapamiento = atrapamiento;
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

    public boolean isConflictivo() {
        return conflictivo;
    }

    public void setConflictivo(boolean conflictivo) {
        this.conflictivo = conflictivo;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getResolucion() {
        return resolucion;
    }

    public void setResolucion(String resolucion) {
        this.resolucion = resolucion;
    }

    public String getPersonaContacto() {
        return personaContacto;
    }

    public void setPersonaContacto(String personaContacto) {
        this.personaContacto = personaContacto;
    }

    public String getTelefonoContacto() {
        return telefonoContacto;
    }

    public void setTelefonoContacto(String telefonoContacto) {
        this.telefonoContacto = telefonoContacto;
    }

    public String getPisoContacto() {
        return pisoContacto;
    }

    public void setPisoContacto(String pisoContacto) {
        this.pisoContacto = pisoContacto;
    }

    public boolean isServicio24Horas() {
        return servicio24Horas;
    }

    public void setServicio24Horas(boolean servicio24Horas) {
        this.servicio24Horas = servicio24Horas;
    }

    public String getTipoAviso() {
        return tipoAviso;
    }

    public void setTipoAviso(String tipoAviso) {
        this.tipoAviso = tipoAviso;
    }

    public Collection<LineaAviso> getLineas() {
        return lineas;
    }

    public void setLineas(Collection<LineaAviso> lineas) {
        this.lineas = lineas;
    }

    public String getSituacion() {
        return Situacion;
    }

    public void setSituacion(String situacion) {
        this.Situacion = situacion;
    }

    public boolean isCuslla() {
        return cuslla;
    }

    public void setCuslla(boolean cuslla) {
        this.cuslla = cuslla;
    }

    /**
     * Links the new line both ways: the line gets numAviso and a reference to this record, and
     * this record's collection gains the line. The start and entry dates come from two separate
     * new Date() calls, so they can differ by a millisecond. Observaciones is copied once, at
     * creation; later changes to this record's observaciones do not reach the line.
     */
    public LineaAviso createLinea() {
        LineaAviso lineaAviso = new LineaAviso();
        lineaAviso.setNumAviso(getNumAviso());
        lineaAviso.setAviso(this);
        lineaAviso.setFechaInicio(new Date());
        lineaAviso.setFechaEntrada(new Date());
        lineaAviso.setObservaciones(getObservaciones());
        // A record never loaded by ORMLite has no collection, so an ArrayList is put in place for
        // the add below. When lineas is an ORMLite foreign collection, add also inserts the line
        // into the database.
        if (getLineas() == null)
            setLineas(new ArrayList<LineaAviso>());
        getLineas().add(lineaAviso);
        return lineaAviso;
    }

    /**
     * Linear search that returns the first line whose getId equals idLinea, or null when none
     * does. The iterator is taken without a null check, so on a record that has neither loaded nor
     * created lines, getLineas() is null and this throws NullPointerException.
     */
    public LineaAviso getLinea(int idLinea) {
        Iterator<LineaAviso> iterator = getLineas().iterator();
        try {
            while (iterator.hasNext()) {
                LineaAviso l = iterator.next();
                if (l.getId() == idLinea)
                    return l;
            }
        } finally {
            // Returning from inside the loop would otherwise leave an ORMLite lazy iterator, and
            // its cursor, open; closing it in finally covers both the found and the not-found
            // path. A plain collection, such as the ArrayList from createLinea, skips this step.
            if (iterator instanceof CloseableIterator)
                ((CloseableIterator<LineaAviso>) iterator).closeQuietly();
        }
        return null;
    }

    /**
     * Iterates getLineas() directly, so lineas must be non-null here too; it returns null when the
     * loop returns nothing.
     */
    public LineaAviso getLineaPausada() {
        for (LineaAviso l : getLineas())
            if (isPausado()) {
                return l;
            }
        return null;
    }


    /**
     * Produces a record that has not yet been saved. fechaAviso is the current time, and the
     * device code, name, address, postcode, town, reference and 24-hour flag are copied from
     * aparato, whose getters are called without a null check. id stays 0, and lineas and
     * materiales stay null, until the record is saved or lines and materials are added.
     */
    public static Aviso create(Aparato aparato) {
        Aviso aviso = new Aviso();
        aviso.setFechaAviso(new Date());
        aviso.setCodigoAparato(aparato.getCodigoAparato());
        aviso.setNombreAparato(aparato.getNombreAparato());
        aviso.setNumAviso("ALTA");
        aviso.setDomicilioAparato(aparato.getDomicilioAparato());
        aviso.setCodigoPostalAparato(aparato.getCodigoPostalAparato());
        aviso.setPoblacionAparato(aparato.getPoblacionAparato());
        aviso.setReferenciaAparato(aparato.getReferenciaAparato());
        aviso.setServicio24Horas(aparato.isServicio24Horas());
        return aviso;
    }

    /**
     * Builds four lines in the order nombre, domicilio, población, referencia, with each null
     * replaced by an empty string, so the result always has exactly three newlines. Example: name
     * "A1", address "Calle Mayor 3", town null and reference "Portal B" give "A1\nCalle Mayor
     * 3\n\nPortal B".
     */
    public String getInfoAparato() {
        String localizacion = getReferenciaAparato();
        String nombre = getNombreAparato();
        String direccion = getDomicilioAparato();
        String poblacion = getPoblacionAparato();
        return new StringBuilder(nombre == null ? "" : nombre).append("\n").append(direccion == null ? ""
                : direccion).append("\n").append(poblacion == null ? "" : poblacion).append("\n")
                .append(localizacion == null ? "" : localizacion).toString();
    }
    /**
     * Builds a five-line labelled block from the second contact's name, cargo, piso and teléfono
     * plus the authorisation date; any null value leaves an empty space after its label. The date
     * is formatted with DateFormat.getDateTimeInstance(), so its layout follows the default locale
     * and time zone. With every field null, the result is just the five labels.
     */
    public String getInfoAutorizador() {
        String p=getPersonaContacto2();
        String c=getCargoContacto2();
        String piso=getPisoContacto2();
        String t=getTelefonoContacto2();
        Date fecha = getFechaAutorizacion();
    	return new StringBuilder("Autorizador: ")
                .append(p == null ? "" : p)
                .append("\nCargo: ")
                .append(c == null ? "" : c)
                .append("\nPiso: ")
                .append(piso == null ? "" : piso)
                .append("\nTeléfono: ")
                .append(t == null ? "" : t)
                .append("\nFecha: ")
                .append(fecha != null ?
                                DateFormat.getDateTimeInstance().format(fecha) : "")
                .toString();
    }

    public String getMedio() {
        return medio;
    }

    public void setMedio(String medio) {
        this.medio = medio;
    }

    /**
     * Reads the same medio field as getMedio, and setOpere writes it, so setOpere and setMedio
     * overwrite each other.
     */
    public String getOpere() {
        return medio;
    }

    public void setOpere(String medio) {
        this.medio = medio;
    }

    /**
     * Joins domicilio, código postal and población with commas and no spaces. Unlike
     * getInfoAparato, String.format prints a null argument as the text "null": address "Calle
     * Mayor 3", postcode null and town "Madrid" give "Calle Mayor 3,null,Madrid".
     */
    public String getLocationName() {
        return String.format("%s,%s,%s", domicilioAparato, codigoPostalAparato, poblacionAparato);
    }

    public Date getFechaLectura() {
        return fechaLectura;
    }

    public void setFechaLectura(Date fechaLectura) {
        this.fechaLectura = fechaLectura;
    }

    public boolean isMarcaLecturaTraspasada() {
        return marcaLecturaTraspasada;
    }

    public void setMarcaLecturaTraspasada(boolean marcaLecturaTraspasada) {
        this.marcaLecturaTraspasada = marcaLecturaTraspasada;
    }

    public boolean isFestivo() {
        return festivo;
    }

    public void setFestivo(boolean festivo) {
        this.festivo = festivo;
    }

    @DatabaseField
    boolean festivo;

    public String getCodigoAparatoAnterior() {
        return codigoAparatoAnterior;
    }

    public void setCodigoAparatoAnterior(String codigoAparatoAnterior) {
        this.codigoAparatoAnterior = codigoAparatoAnterior;
    }

    public String getServicio24Horas2() {
        return servicio24Horas2;
    }

    public void setServicio24Horas2(String servicio24Horas2) {
        this.servicio24Horas2 = servicio24Horas2;
    }

    public String getTipoAvisoList() {
        return tipoAvisoList;
    }

    public void setTipoAvisoList(String tipoAvisoList) {
        this.tipoAvisoList = tipoAvisoList;
    }

    public String getPersonaContacto2() {
        return personaContacto2;
    }

    public void setPersonaContacto2(String personaContacto2) {
        this.personaContacto2 = personaContacto2;
    }

    public String getTelefonoContacto2() {
        return telefonoContacto2;
    }

    public void setTelefonoContacto2(String telefonoContacto2) {
        this.telefonoContacto2 = telefonoContacto2;
    }

    public String getPisoContacto2() {
        return pisoContacto2;
    }

    public void setPisoContacto2(String pisoContacto2) {
        this.pisoContacto2 = pisoContacto2;
    }

    public String getCodigoZona() {
        return codigoZona;
    }

    public void setCodigoZona(String codigoZona) {
        this.codigoZona = codigoZona;
    }

    public boolean isAutoriza() {
        return autoriza;
    }

    public void setAutoriza(boolean autoriza) {
        this.autoriza = autoriza;
    }

    public String getCargoContacto2() {
        return cargoContacto2;
    }

    public void setCargoContacto2(String cargoContacto2) {
        this.cargoContacto2 = cargoContacto2;
    }

    public Date getFechaAutorizacion() {
        return fechaAutorizacion;
    }

    public void setFechaAutorizacion(Date fechaAutorizacion) {
        this.fechaAutorizacion = fechaAutorizacion;
    }

    public String getEstadoAnimo() {
        return estadoAnimo;
    }

    public void setEstadoAnimo(String estadoAnimo) {
        this.estadoAnimo = estadoAnimo;
    }

    public boolean isIncidenciaAviso() {
        return incidenciaAviso;
    }

    public void setIncidenciaAviso(boolean incidenciaAviso) {
        this.incidenciaAviso = incidenciaAviso;
    }

    @DatabaseField
    boolean incidenciaAviso;

    public String getTipoEmpresa() {
        return tipoEmpresa;
    }

    public void setTipoEmpresa(String tipoEmpresa) {
        this.tipoEmpresa = tipoEmpresa;
    }

    public String getId2() {
        return id2;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public String getPrioridad() {
        return prioridad;
    }

    public void setPrioridad(String prioridad) {
        this.prioridad = prioridad;
    }

    public String getTipoDescripcion() {
        return tipoDescripcion;
    }

    public void setTipoDescripcion(String tipoDescripcion) {
        this.tipoDescripcion = tipoDescripcion;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getCodigoAveria() {
        return codigoAveria;
    }

    public void setCodigoAveria(String codigoAveria) {
        this.codigoAveria = codigoAveria;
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

    public String getObservacionesAviso() {
        return observacionesAviso;
    }

    public void setObservacionesAviso(String observacionesAviso) {
        this.observacionesAviso = observacionesAviso;
    }

    public Date getFechaAsignacion() {
        return fechaAsignacion;
    }

    public void setFechaAsignacion(Date fechaAsignacion) {
        this.fechaAsignacion = fechaAsignacion;
    }

    public Date getFechaDescargaFirma() {
        return fechaDescargaFirma;
    }

    public void setFechaDescargaFirma(Date fechaDescargaFirma) {
        this.fechaDescargaFirma = fechaDescargaFirma;
    }

    public boolean isRevisionEspecial() {
        return revisionEspecial;
    }

    public void setRevisionEspecial(boolean revisionEspecial) {
        this.revisionEspecial = revisionEspecial;
    }

    public String getObservacionesRevisionEspecial() {
        return observacionesRevisionEspecial;
    }

    public void setObservacionesRevisionEspecial(String observacionesRevisionEspecial) {
        this.observacionesRevisionEspecial = observacionesRevisionEspecial;
    }

    public boolean isInspeccion() {
        return inspeccion;
    }

    public void setInspeccion(boolean inspeccion) {
        this.inspeccion = inspeccion;
    }

    public String getJustiTiemAvi() {
        return justiTiemAvi;
    }

    public void setJustiTiemAvi(String justiTiemAvi) {
        this.justiTiemAvi = justiTiemAvi;
    }

    public boolean isMarcajustiTiemAviTraspasada() {
        return marcajustiTiemAviTraspasada;
    }

    public void setMarcajustiTiemAviTraspasada(boolean marcajustiTiemAviTraspasada) {
        this.marcajustiTiemAviTraspasada = marcajustiTiemAviTraspasada;
    }

    public boolean isGarantia() {
        return garantia;
    }

    public void setGarantia(boolean garantia) {
        this.garantia = garantia;
    }

    public String getProcedencia() {
        return procedencia;
    }

    public void setProcedencia(String procedencia) {
        this.procedencia = procedencia;
    }

    public String getTelPersonaContacto() {
        return telPersonaContacto;
    }

    public void setTelPersonaContacto(String telPersonaContacto) {
        this.telPersonaContacto = telPersonaContacto;
    }

    public boolean isVandalismo() {
        return vandalismo;
    }

    public void setVandalismo(boolean vandalismo) {
        this.vandalismo = vandalismo;
    }

    public String getCodigoOperarioCreacion() {
        return codigoOperarioCreacion;
    }

    public void setCodigoOperarioCreacion(String codigoOperarioCreacion) {
        this.codigoOperarioCreacion = codigoOperarioCreacion;
    }

    public String getFormaCobro() {
        return formaCobro;
    }

    public void setFormaCobro(String formaCobro) {
        this.formaCobro = formaCobro;
    }

    @DatabaseField
    String justiTiemAvi;
    @DatabaseField
    boolean marcajustiTiemAviTraspasada;
    @DatabaseField
    boolean garantia;
    @DatabaseField
    String procedencia;
    @DatabaseField
    boolean vandalismo;
    @DatabaseField
    String codigoOperarioCreacion;

    List<Material> materiales;

    public List<Material> getMateriales() {
        return materiales;
    }

    public void setMateriales(List<Material> materiales) {
        this.materiales = materiales;
    }

    /**
     * Adds one unit of an article to the in-memory materiales list unless an equivalent Material
     * is already there. In that case the existing entry is left exactly as it was, quantity
     * included, and every argument of this call is ignored. enStock, noFacturable, isProvisional,
     * noCobrarALCliente, lote, qtyMax and referenciaImportacion are used only when a new entry is
     * created.
     */
    public void addMaterial(Articulo articulo, String codigoAlmacen, boolean enStock,
                            boolean vandalismo,
                            boolean noFacturable, int idLinMovDorderel,
                            boolean isProvisional,
                            boolean noCobrarALCliente,
                            String lote,
                            String qtyMax,
                            String referenciaImportacion) {
        // A null articulo is ignored, and the list is not created in that case.
        if (articulo == null)
            return;
        if (materiales == null)
            materiales = new ArrayList<>();
        // An article without a code counts as manual, which switches the match from code to
        // description.
        boolean manual = articulo.getCodigo() == null;
        Material material = null;
        // There are two matching modes. When idLinMovDorderel is positive, only a material with the
        // same idLinMovDorderel counts as a match, and article code or description are not checked.
        // Otherwise, articles with a code match on code, and manual articles (null code) match on
        // description.
        for (Material m : materiales) {
            if (idLinMovDorderel > 0) {
                if (m.getIdLinMovDorderel() == idLinMovDorderel) {
                    material = m;
                    break;
                }
                // In id mode a non-matching entry is skipped here, so the code and description
                // test below never runs; an idLinMovDorderel of 0 or below falls through to it.
                continue;
            }
            // Example with idLinMovDorderel 0: an entry with code "A1", almacén "01" and
            // vandalismo false matches a call for "A1" in "01" without vandalismo. A call for "A1"
            // in almacén "02" matches nothing and adds a second "A1" entry. For a manual article
            // only the description is compared, and almacén and vandalismo must still agree.
            if ((!manual && StringUtils.isEquals(m.getCodigoArticulo(), articulo.getCodigo()) ||
                    (manual && StringUtils.isEquals(m.getDescripcionArticulo(), articulo.getDescripcion())))) {
                if (m.isVandalismo() == vandalismo &&
                        StringUtils.isEquals(m.getCodigoAlmacen(), codigoAlmacen)) {
                    material = m;
                    break;
                }
                // a later entry with the same article may still agree on almacén and vandalismo
                continue;
            }
        }

        // A new entry starts with quantity 1.0 and a back reference to this record, and keeps
        // idLinMovDorderel as given. An id-mode call that found nothing therefore records that id,
        // and a later call with the same id matches this entry.
        if (material == null) {
            material = new Material();
            material.setCodigoArticulo(articulo.getCodigo());
            material.setDescripcionArticulo(articulo.getDescripcion());
            material.setPrecio(articulo.getPrecio());
            material.setTipo(articulo.getTipo());
            material.setCodigoAlmacen(codigoAlmacen);
            material.setEnStock(enStock);
            material.setVandalismo(vandalismo);
            // The company-wide flag overrides the caller: when Company.hasFacturableFalse() is
            // true, each new material is non-facturable whatever noFacturable says. Otherwise
            // noFacturable false gives facturable true, and true gives false.
            if (Company.hasFacturableFalse()) {
                material.setFacturable(false);
            } else {
                material.setFacturable(!noFacturable);
            }

            material.setIdLinMovDorderel(idLinMovDorderel);
            material.setProvisional(isProvisional);
            // The noCobrarALCliente argument is stored through setTormenta.
            material.setTormenta(noCobrarALCliente);
            material.setLote(lote);
            material.setReferenciaImportacion(referenciaImportacion);
            material.setQtyMax(qtyMax);
            material.setQty(1.0);
            material.setAvisoFavi(this);
            materiales.add(material);
        }

    }


    public boolean isPausado() {
        return pausado;
    }

    public void setPausado(boolean pausado) {
        this.pausado = pausado;
    }

    @DatabaseField
    boolean pausado;

    public String getMailCliente() {
        return mailCliente;
    }

    public void setMailCliente(String mailCliente) {
        this.mailCliente = mailCliente;
    }

    public String getCif() {
        return cif;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }

    public boolean isNoSeguroAparato() {
        return noSeguroAparato;
    }

    public void setNoSeguroAparato(boolean noSeguroAparato) {
        this.noSeguroAparato = noSeguroAparato;
    }

    public String getReferenciaAviso() {
        return referenciaAviso;
    }

    public void setReferenciaAviso(String referenciaAviso) {
        this.referenciaAviso = referenciaAviso;
    }

    public boolean isApaRep() {
        return apaRep;
    }

    public void setApaRep(boolean apaRep) {
        this.apaRep = apaRep;
    }

    public String getOtAssaAbloy() {
        return otAssaAbloy;
    }

    public void setOtAssaAbloy(String otAssaAbloy) {
        this.otAssaAbloy = otAssaAbloy;
    }

    @DatabaseField
    String otAssaAbloy;

    public void setTipoAviso2(String tipoAviso2){
        this.tipoAviso2 = tipoAviso2;
    }

    public String getTipoAviso2(){
        return tipoAviso2;
    }

    public boolean isPreferencial() {
        return preferencial;
    }

    public void setPreferencial(boolean preferencial) {
        this.preferencial = preferencial;
    }

    @DatabaseField
    boolean preferencial;

    public boolean isReincidente() {
        return reincidente;
    }

    public void setReincidente(boolean reincidente) {
        this.reincidente = reincidente;
    }

    @DatabaseField
    boolean reincidente;

    public String getCodigoUsuario() {
        return codigoUsuario;
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    /**
     * Boxed view of the primitive salidaNocturna field, so it never returns null. isSalidaNocturna
     * and both setters read and write the same field.
     */
    public Boolean getSalidaNocturna() {
        return salidaNocturna;
    }

    /**
     * Unboxes its argument into the primitive field, so passing null throws NullPointerException.
     */
    public void setSalidaNocturna(Boolean salidaNocturna) {
        this.salidaNocturna = salidaNocturna;
    }

    /**
     * Boxed view of the primitive salidaNormal field; it never returns null and shares that field
     * with isSalidaNormal and setSalidaNormal(boolean).
     */
    public Boolean getSalidaNormal() {
        return salidaNormal;
    }

    /**
     * Unboxes into the primitive field, so a null argument throws NullPointerException.
     */
    public void setSalidaNormal(Boolean salidaNormal) {
        this.salidaNormal = salidaNormal;
    }

    public String getNombreUsuario() {
        return nombreUsuario;
    }

    public void setNombreUsuario(String nombreUsuario) {
        this.nombreUsuario = nombreUsuario;
    }

    @DatabaseField
    String codigoUsuario;
    /**
     * Both salida columns are primitive booleans, so they default to false and are never null,
     * even though the Boolean accessors above expose them as objects.
     */
    @DatabaseField
    boolean salidaNocturna;
    @DatabaseField
    boolean salidaNormal;
    @DatabaseField
    boolean actaEca;

    public boolean isActaEca() {
        return actaEca;
    }

    public void setActaEca(boolean actaEca) {
        this.actaEca = actaEca;
    }

    public boolean isSalidaNocturna() {
        return salidaNocturna;
    }

    public void setSalidaNocturna(boolean salidaNocturna) {
        this.salidaNocturna = salidaNocturna;
    }

    public boolean isSalidaNormal() {
        return salidaNormal;
    }

    public void setSalidaNormal(boolean salidaNormal) {
        this.salidaNormal = salidaNormal;
    }

    public boolean isControl() {
        return control;
    }

    public void setControl(boolean control) {
        this.control = control;
    }

    public boolean isNotas() {
        return notas;
    }

    public void setNotas(boolean notas) {
        this.notas = notas;
    }

    public boolean isEngrasador() {
        return engrasador;
    }

    public void setEngrasador(boolean engrasador) {
        this.engrasador = engrasador;
    }

    public boolean isOtr() {
        return otr;
    }

    public void setOtr(boolean otr) {
        this.otr = otr;
    }
    @DatabaseField
    boolean engrasador;
    @DatabaseField
    boolean notas;
    @DatabaseField
    boolean control;

    public double getImporte() {
        return importe;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    public boolean isPagoFijo() {
        return pagoFijo;
    }

    public void setPagoFijo(boolean pagoFijo) {
        this.pagoFijo = pagoFijo;
    }

    /**
     * Unlike the text fields, importe and pagoFijo are primitives, so a new record holds 0.0 and
     * false rather than null.
     */
    @DatabaseField
    double importe;
    @DatabaseField
    boolean pagoFijo;
}
