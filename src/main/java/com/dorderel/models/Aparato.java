/*
 * Holds one persisted installation record, keyed by codigoAparato, whose @DatabaseField members
 * are ORMLite columns and whose contactos list is kept out of both the table and Gson output. Most
 * members are plain accessors. The real work is in the text builders getInfo, getInfoPCI,
 * getInfoEnier, getInfoGexxi, getInfoAPM and the private getInfoAndes and getInfoCCMedico, which
 * turn the fields into newline-separated display text. Every shorter getInfo overload forwards to
 * the nine-argument one, which may hand off early to getInfoAPM, getInfoAndes or getInfoCCMedico,
 * and otherwise appends lines in a fixed order, each gated by Company flags and caller flags.
 * Several branches also fetch related rows through DataContext (administrators, zones, companies,
 * contacts, work orders, sites, device types), so these builders need the data layer ready when
 * they are called. The static helpers tipoRevisionLazaro and tipoAparatoLazaro and the instance
 * method getMes map short codes and month numbers to labels.
 */
package com.dorderel.models;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Each instance is one row, and ORMLite maps the annotated fields by name, so renaming a field
 * changes its column. The boolean, int and double columns are primitives and read as false or zero
 * when never set. The Boolean check columns and all String and Date columns can be null, which is
 * why the text builders test for null or emptiness before most appends.
 */
public class Aparato {
    /**
     * Primary key of the table (id = true). getInfo also passes it to DataContext to find the
     * company through a work order and, in the isNexoted branch, to fetch the work order itself.
     */
    @DatabaseField(id = true)
    String codigoAparato;
    /**
     * Printed as the final "ID:" line of getInfoCCMedico, with an empty value when null.
     */
    @DatabaseField
    String configId;

    /**
     * Zone code of the record. The zone branches of getInfo and getInfoPCI look it up through
     * DataContext.getZonas to print its description. getInfoAndes prints it next to nombreZona as
     * "code - name".
     */
    @DatabaseField
    String codigoZona;
    @DatabaseField
    String nombreZona;
    @DatabaseField
    String cerraduraSM;
    /**
     * getInfoAPM passes this value as the single argument of the num_contrato_apm format resource,
     * so it becomes the first line of that text.
     */
    @DatabaseField
    String guiasContrapeso;
    /**
     * Printed on its own line by the isAsvall branches when it is non-empty, and under the
     * "UBICACIÓN" label by getInfoAPM.
     */
    @DatabaseField
    String ubicacionContrapeso;
    /**
     * getInfoAPM prints this column under the "DOM.CONTR." label. It prints tipoEngraseCabina, the
     * next column, on its own line with no label.
     */
    @DatabaseField
    String limiteCabina;
    @DatabaseField
    String tipoEngraseCabina;
    @DatabaseField
    String tipoEngraseContrapesos;
    @DatabaseField
    String tipoEngrasePoleas;
    @DatabaseField
    String nombreAparato;
    @DatabaseField
    String nombreCliente;
    @DatabaseField
    String domicilioAparato;
    @DatabaseField
    String codigoPostalAparato;
    @DatabaseField
    String poblacionAparato;
    @DatabaseField
    String referenciaAparato;
    @DatabaseField
    String velocidad;
    /**
     * Shown as "Estado contrato" by the isElevan branch of getInfo, and as "Situación" by
     * getInfoEnier when the contract situation is not shown. StringBuilder.append writes a null
     * here as the text "null".
     */
    @DatabaseField
    String status;
    /**
     * The coordinates are primitive doubles, so a record without a position holds 0.0 for both
     * rather than null.
     */
    @DatabaseField
    double latitud;
    @DatabaseField
    double longitud;
    /**
     * Its meaning in the text depends on the company branch: getInfo prints it as "OT", "Tipo
     * asistencia" or "Llaves", and getInfoEnier puts it first as an order number. getLlavin turns
     * null into an empty string, but those branches read the field directly and test it for null
     * themselves.
     */
    @DatabaseField
    String llavin;
    @DatabaseField
    String observaciones;
    @DatabaseField
    String modeloTelefono;

    @DatabaseField
    String tipoAparato;
    @DatabaseField
    String tipoAparato2;
    @DatabaseField
    String codigoCliente;
    @DatabaseField
    String tipoContrato;

    /**
     * Read as a one-letter code by isMetro ("M"), isZonaE ("O") and isFGC ("F"). The isJuber
     * branches print it as "Tipo" in place of the RAE line, and getInfoGexxi prints it as "Ope.
     * Aviso".
     */
    @DatabaseField
    String tipoTelefono;
    @DatabaseField
    String instalador;
    @DatabaseField
    boolean salaMaquinas;
    @DatabaseField
    boolean servicio24Horas;
    @DatabaseField
    boolean st24h;
    @DatabaseField
    boolean servicio24hReparacion;
    @DatabaseField
    boolean contratado;

    /**
     * Stops, persons, load, cable count and cable diameter are stored as text, not numbers, so no
     * arithmetic or range check is applied to them in this class.
     */
    @DatabaseField
    String numParadas;
    @DatabaseField
    String numPersonas;
    @DatabaseField
    String carga;
    @DatabaseField
    String numCables;
    @DatabaseField
    String diametroCable;
    @DatabaseField
    String localCle;
    @DatabaseField
    String telefono;
    /**
     * Multi-line text stored with '|' as the line separator. Every builder that prints it replaces
     * each '|' with a newline, so "A|B" shows as two lines.
     */
    @DatabaseField
    String servicios;
    @DatabaseField
    double importeMto;
    @DatabaseField
    String codigoAdmin;
    @DatabaseField
    String operarioId;
    @DatabaseField
    String revmesanu;

    @DatabaseField
    int numVisita;
    /**
     * A value of 1 makes getInfo and getInfoPCI add the stopped banner when mostrarParado is set,
     * and makes the non-gexxi form of getInfoGexxi add its own stopped line. Any other value adds
     * nothing.
     */
    @DatabaseField
    int estado;

    /**
     * Printed by getInfo and getInfoPCI when mostrarRAE is set and the value is non-null or forzar
     * is set. getInfoEnier prints it when non-empty, and getInfoAPM prints it as "Nª MÁQUINA".
     */
    @DatabaseField
    String numRAE;
    /**
     * Shown after the modelo resource label when mostrarModeloRAE or forzar is set. The isNexoted
     * branch of getInfo shows modeloDescripcion or the work-order model instead.
     */
    @DatabaseField
    String modelo;
    @DatabaseField
    String modeloDescripcion;
    /**
     * getInfoGexxi prints this as "Ope. Mto." in its non-gexxi form.
     */
    @DatabaseField
    String tipoParacaidas;

    @DatabaseField
    String contrato;
    @DatabaseField
    String tipoDescripcion;
    /**
     * Short code that tipoRevisionLazaro turns into a label for the isLazaro branch of getInfo;
     * for example "SEM" becomes "semestral".
     */
    @DatabaseField
    String tipoRevision;
    @DatabaseField
    String obsAnomalias;

    @DatabaseField
    boolean prioritario;
    @DatabaseField
    boolean llamarQuedar;
    /**
     * Set to true by setLlavin as well as by its own setter, so every call to setLlavin leaves the
     * record flagged here.
     */
    @DatabaseField
    boolean pendienteTraspaso;
    @DatabaseField
    String observacionesEngraseAnterior;

    @DatabaseField
    String tipoSalaMaquinas;
    @DatabaseField
    String tipoSuspension;
    @DatabaseField
    String tipoPlaning;
    @DatabaseField
    String situacionSalaMaquinas;
    /**
     * Twelve-character month mask read by the isOnLevel blocks of getInfo and getInfoPCI. The
     * reading rule is written above the first of those blocks.
     */
    @DatabaseField
    String grupoTractor;
    @DatabaseField
    String guiasCabina;
    /**
     * presidente and pisoPresidente are printed with their labels by the isAsmen branch of getInfo
     * whether or not they are set.
     */
    @DatabaseField
    String presidente;
    @DatabaseField
    String pisoPresidente;
    @DatabaseField
    String posicion;

    @DatabaseField
    String color;
    /**
     * Printed as "Tipo Cliente" by the isOndo and isAso branches when it is non-empty.
     * clientePrioritario adds a SI or NO line for isAso.
     */
    @DatabaseField
    String tipoCliente;
    @DatabaseField
    boolean clientePrioritario;

    /**
     * The three check columns are Boolean wrappers, so unlike the primitive flags they can hold
     * null as well as true and false.
     */
    @DatabaseField
    Boolean checkPhilbert;
    @DatabaseField
    Boolean checkRPM;
    @DatabaseField
    Boolean checkGSMCliente;

    @DatabaseField
    boolean tratoEspecial;
    @DatabaseField
    String contratoTelfDescripcion;
    @DatabaseField
    String personaContacto;
    @DatabaseField
    String telefonoContacto;
    @DatabaseField
    String telefonoContactoCliente;
    @DatabaseField
    String observacionesPDA;
    @DatabaseField
    boolean sinContrato;
    @DatabaseField
    String localizacion;

    @DatabaseField
    boolean moroso;
    @DatabaseField
    boolean plus;
    @DatabaseField
    boolean opEspecialTel;
    @DatabaseField
    boolean opEspecialPue;
    /**
     * In its non-gexxi form, getInfoGexxi shows "*** ASCENSOR PARADO ***" when this flag is set.
     */
    @DatabaseField
    boolean tecalamin;
    @DatabaseField
    boolean inspeccionSolicitada;
    @DatabaseField
    boolean festivoNormal;
    /**
     * Printed as "Low Cost: Sí" or "No" by the isSoler branches, and turned into "*** ASCENSOR
     * CONFLICTIVO ***" by getInfoGexxi.
     */
    @DatabaseField
    boolean atencionPreferente;
    /**
     * Also returned boxed by getAsistencia22 and shown as "*** PRIORITARIO ***" by getInfoGexxi,
     * so all these names read the same column.
     */
    @DatabaseField
    boolean boteGrasaEnCM;
    /**
     * Stored as a primitive. getPagoPendiente boxes it, so that getter never returns null.
     */
    @DatabaseField
    boolean pagoPendiente;


    /**
     * bastidor and marca are printed together by the isMaquinas branches. getInfoEnier and
     * getInfoCCMedico print marca alone.
     */
    @DatabaseField
    String bastidor;
    @DatabaseField
    String marca;


    @DatabaseField
    String codigoRevision;
    /**
     * getInfoGexxi formats this date with DateFormat.getInstance(). The other dates in this class
     * go through StringUtils.getStringDate.
     */
    @DatabaseField
    Date fechaProximoEngrase;

    @DatabaseField
    boolean impagado;
    /**
     * fechaUltimaInspeccion and fechaProximaInspeccion decide the "OCA Vigente" result of the
     * isIasa branch. The next date is also printed by the isBamasa and isExcelsior branch.
     */
    @DatabaseField
    Date fechaUltimaInspeccion;
    @DatabaseField
    Date fechaProximaInspeccion;
    /**
     * Last maintenance date, used in three ways. Most builders print it after the ultimo_engrase
     * resource label. The isTesla branch pushes it forward 20 days. The isOnLevel blocks compare
     * its month with the current month to skip that month.
     */
    @DatabaseField
    Date fechaUltimoEngrase;
    @DatabaseField
    String codigoEmplazamiento;
    /**
     * Frequency code. The isMaepa switch in getInfo maps it itself. The isSalou branch and
     * getInfoEnier hand it to StringUtils.getFrecuenciaMantenimiento, and only when it is non-null
     * and non-empty.
     */
    @DatabaseField
    String codFrecuenciaMantenimiento;

    @DatabaseField
    boolean plantillaTecnicaNoModificable;
    @DatabaseField
    String plantillaId;

    @DatabaseField
    String codigoCheckSeg;

    /**
     * Kept as a String, not a Date, so builders print it exactly as stored, with no date
     * formatting.
     */
    @DatabaseField
    String fechaGarantia;

    /**
     * The isIntegral branch compares proximaFechaAvi and proximaFechaEng with the current time,
     * and each date adds its own billing line once it has passed.
     */
    @DatabaseField
    Date proximaFechaAvi;
    @DatabaseField
    Date proximaFechaEng;

    @DatabaseField
    boolean festivoReducido;

    /**
     * Not a database column, and excluded from Gson by GSonExclude, so it is neither stored nor
     * serialized. getInfo does not read this list; it fetches contacts by client code through
     * DataContext.
     */
    @GsonHelper.GSonExclude
    List<Contacto> contactos;

    /**
     * Free text. getResumenNotas cuts it to 70 characters for the isBaseRetec branches.
     */
    @DatabaseField
    String notas;
    @DatabaseField
    boolean servicio2030;

    @DatabaseField
    boolean fotosObligatorias;

    /**
     * Printed as "Nº Grupo" by getInfoAndes.
     */
    @DatabaseField
    String cicloMantenimiento;

    @DatabaseField
    String idPhilippe;

    @DatabaseField
    boolean sa24H;
    @DatabaseField
    String codigoQr;
    @DatabaseField
    String codigoVisita;
    @DatabaseField
    String ordenMantenimiento;
    @DatabaseField
    boolean cambioPila;
    @DatabaseField
    String mesCamPila;
    @DatabaseField
    String tipoPila;
    @DatabaseField
    String reparacion24h;
    @DatabaseField
    String codigoDel;
    @DatabaseField
    double importeRep24h;
    @DatabaseField
    double tiempoMantenimiento;
    @DatabaseField
    String codigoModelo;
    @DatabaseField
    String telefonoAparato;
    @DatabaseField
    String movil;
    @DatabaseField
    String formaPagoCodigo;
    @DatabaseField
    String formaPagoDescripcion;
    @DatabaseField
    String remesaCodigo;
    @DatabaseField
    String remesaDescripcion;
    @DatabaseField
    String recordatorioAparato;
    @DatabaseField
    double importeMantenimiento;
    @DatabaseField
    boolean mantenimientoObligatorio;
    @DatabaseField
    boolean fotosObligatorio;
    @DatabaseField
    String numSerie;
    /**
     * This field name starts with a capital letter. Its accessors are getTipoRevisionOT and
     * setTipoRevisionOT, and ORMLite uses the name as written for the column.
     */
    @DatabaseField
    String TipoRevisionOT;
    /**
     * Shown as "Escalera" by the isIngesorWeb branch of getInfo when it is non-empty.
     */
    @DatabaseField
    String escalera;
    @DatabaseField
    String telPresidente;
    @DatabaseField
    String emailPresidente;
    @DatabaseField
    String llaves;
    @DatabaseField
    String telCabina;
    @DatabaseField
    String edificio;
    @DatabaseField
    boolean servicio21Horas;
    @DatabaseField
    boolean servicio22Horas;
    @DatabaseField
    boolean servicioGsm;
    @DatabaseField
    String orden;
    /**
     * When getInfoEnier shows it, the code goes through StringUtils.getSitauacionContrato. A null
     * or empty value makes getInfoEnier show status and the frequency instead.
     */
    @DatabaseField
    String situacionContrato;
    /**
     * Printed as the very first line of getInfo for isXipdor, before the name and address.
     */
    @DatabaseField
    String numeroOtAparato;

    // Safety checks (lineaSeguridad, estudioSeguridad) and their access data
    @DatabaseField
    Date fechaProximoChkSeg;
    @DatabaseField
    Date fechaProximoEstSeg;
    @DatabaseField
    Date fechaVisitaPar;
    @DatabaseField
    Date dateLubriqueCT;
    @DatabaseField
    Date dateReplacementOnduler;
    @DatabaseField
    Date dateBatterieonduleur;
    @DatabaseField
    boolean toronsCT;
    @DatabaseField
    String numCassuresCT;
    @DatabaseField
    String diamCablesCT;
    @DatabaseField
    String observacionesCL;
    @DatabaseField
    String observacionesDF;
    @DatabaseField
    String observacionesPC;
    @DatabaseField
    String observacionesSC;
    @DatabaseField
    String observacionesTR;
    @DatabaseField
    String observacionesCT;
    @DatabaseField
    String plantillaEDSId;
    @DatabaseField
    String informacion;
    @DatabaseField
    String digiCode;
    @DatabaseField
    String codAcces;

    public Date getFechaProximoChkSeg() { return fechaProximoChkSeg; }
    public void setFechaProximoChkSeg(Date fechaProximoChkSeg) { this.fechaProximoChkSeg = fechaProximoChkSeg; }
    public Date getFechaProximoEstSeg() { return fechaProximoEstSeg; }
    public void setFechaProximoEstSeg(Date fechaProximoEstSeg) { this.fechaProximoEstSeg = fechaProximoEstSeg; }
    public Date getFechaVisitaPar() { return fechaVisitaPar; }
    public Date getDateLubriqueCT() { return dateLubriqueCT; }
    public Date getDateReplacementOnduler() { return dateReplacementOnduler; }
    public Date getDateBatterieonduleur() { return dateBatterieonduleur; }
    public boolean isToronsCT() { return toronsCT; }
    public String getNumCassuresCT() { return numCassuresCT; }
    public String getDiamCablesCT() { return diamCablesCT; }
    public String getobservacionesCL() { return observacionesCL; }
    public String getobservacionesDF() { return observacionesDF; }
    public String getobservacionesPC() { return observacionesPC; }
    public String getobservacionesSC() { return observacionesSC; }
    public String getobservacionesTR() { return observacionesTR; }
    public String getobservacionesCT() { return observacionesCT; }
    public String getPlantillaEDSId() { return plantillaEDSId; }
    public String getInformacion() { return informacion; }
    public String getDigiCode() { return digiCode; }
    public void setDigiCode(String digiCode) { this.digiCode = digiCode; }
    public String getCodAcces() { return codAcces; }
    public void setCodAcces(String codAcces) { this.codAcces = codAcces; }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public String getCodigoEmplazamiento() {
        return codigoEmplazamiento;
    }

    public void setCodigoEmplazamiento(String codigoEmplazamiento) {
        this.codigoEmplazamiento = codigoEmplazamiento;
    }

    public String getNumeroOtAparato() {
        return numeroOtAparato;
    }

    public void setNumeroOtAparato(String numeroOtAparato) {
        this.numeroOtAparato = numeroOtAparato;
    }

    public String getIdPhilippe() {
        return idPhilippe;
    }

    public void setIdPhilippe(String idPhilippe) {
        this.idPhilippe = idPhilippe;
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

    public void setPresidente(String presidente) {
        this.presidente = presidente;
    }

    public String getPresidente() {
        return presidente;
    }

    public String getPisoPresidente() {
        return pisoPresidente;
    }

    public void setPisoPresidente(String pisoPresidente) {
        this.pisoPresidente = pisoPresidente;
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

    public String getTipoAparato() {
        return tipoAparato;
    }
    public void setTipoAparato(String tipoAparato) {
        this.tipoAparato = tipoAparato;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }
    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public String getNombreCliente() {
        return nombreCliente;
    }
    public void setNombreCliente(String nombreCliente) {
        this.nombreCliente = nombreCliente;
    }

    public String getCodigoZona() {
        return codigoZona;
    }
    public void setCodigoZona(String codigoZona) {
        this.codigoZona = codigoZona;
    }

    public String getTipoContrato() {
        return tipoContrato;
    }
    public void setTipoContrato(String tipoContrato) {
        this.tipoContrato = tipoContrato;
    }

    public double getLatitud() {
        return latitud;
    }
    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }
    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    /**
     * Joins street, postal code and town with bare commas and no spaces. String.format writes a
     * null part as "null", so a record with no postal code gives "street,null,town".
     */
    public String getLocationName() {
        return String.format("%s,%s,%s", domicilioAparato, codigoPostalAparato, poblacionAparato);
    }

    public String getObservacionesEngraseAnterior() {
        return observacionesEngraseAnterior;
    }

    public void setObservacionesEngraseAnterior(String observacionesEngraseAnterior) {
        this.observacionesEngraseAnterior = observacionesEngraseAnterior;
    }

    public boolean isPendienteTraspaso() {
        return pendienteTraspaso;
    }

    public void setPendienteTraspaso(boolean pendienteTraspaso) {
        this.pendienteTraspaso = pendienteTraspaso;
    }

    public String getInstalador() {
        return instalador;
    }

    public void setInstalador(String instalador) {
        this.instalador = instalador;
    }

    public boolean isSalaMaquinas() {
        return salaMaquinas;
    }

    public void setSalaMaquinas(boolean salaMaquinas) {
        this.salaMaquinas = salaMaquinas;
    }

    public String getNumPersonas() {
        return numPersonas;
    }

    public void setNumPersonas(String numPersonas) {
        this.numPersonas = numPersonas;
    }

    public String getNumParadas() {
        return numParadas;
    }

    public void setNumParadas(String numParadas) {
        this.numParadas = numParadas;
    }

    public String getCarga() {
        return carga;
    }

    public void setCarga(String carga) {
        this.carga = carga;
    }

    public String getVelocidad() {
        return velocidad;
    }

    public void setVelocidad(String velocidad) {
        this.velocidad = velocidad;
    }

    public String getNumCables() {
        return numCables;
    }

    public void setNumCables(String numCables) {
        this.numCables = numCables;
    }

    public String getDiametroCable() {
        return diametroCable;
    }

    public void setDiametroCable(String diametroCable) {
        this.diametroCable = diametroCable;
    }

    /**
     * getlocalCle and setlocalCle, and getLocalCle and setLocalCle further down, read and write
     * the same localCle field, so either pair gives the same value.
     */
    public String getlocalCle() {
        return localCle;
    }

    public void setlocalCle(String localCle) {
        this.localCle = localCle;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    /**
     * Never returns null: a missing value comes back as an empty string.
     */
    public String getLlavin() {
        return llavin == null?"" : llavin;
    }

    /**
     * Unlike the other field setters here, it also flags the record as pendienteTraspaso. Nothing
     * in this class clears that flag except setPendienteTraspaso.
     */
    public void setLlavin(String llavin) {
        this.llavin = llavin;
        this.pendienteTraspaso = true;
    }

    public String getCerraduraSM() {
        return cerraduraSM;
    }
    public void setCerraduraSM(String cerraduraSM) {
        this.cerraduraSM = cerraduraSM;
    }

    public String getObservaciones() {
        return observaciones;
    }
    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getModeloTelefono() {
        return modeloTelefono;
    }
    public void setModeloTelefono(String modeloTelefono) {
        this.modeloTelefono = modeloTelefono;
    }

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public String getSituacionContrato() {
        return situacionContrato;
    }

    /**
     * Returns the same value as isInspeccionSolicitada further down; both getters read
     * inspeccionSolicitada.
     */
    public boolean getInspeccionSolicitada() {
        return inspeccionSolicitada;
    }

    public void setInspeccionSolicitada(boolean inspeccionSolicitada) {
        this.inspeccionSolicitada = inspeccionSolicitada;
    }

    public void setSituacionContrato(String situacionContrato) {
        this.situacionContrato = situacionContrato;
    }
    /**
     * Fills in the nine-argument form as follows. The model line is off for isPadilla, isKarbar
     * and isReincar, and the RAE line is off for isPuertas. Warranty and forzar are off, no zone
     * is passed, and the stopped banner is enabled.
     */
    public String getInfo(boolean mostrarTelCabina, boolean compacto, boolean mostrarTipoInstalacion) {
        return getInfo(mostrarTelCabina, !Company.isPadilla() && !Company.isKarbar() && !Company.isReincar(), false, !Company.isPuertas(), false, null, true, compacto, mostrarTipoInstalacion);
    }
     /**
      * Same as the three-argument form, except that the model line is always requested and codZona
      * is forwarded. Only the isPhilbert branch of getInfo reads that zone.
      */
     public String getInfo(boolean mostrarTelCabina, boolean compacto, boolean mostrarTipoInstalacion, String codZona) {
        return getInfo(mostrarTelCabina, true, false, !Company.isPuertas(), false, codZona, true, compacto, mostrarTipoInstalacion);
    }
    /**
     * The full form without the installation-type line.
     */
    public String getInfo(boolean mostrarTelCabina, boolean mostrarModeloRAE, boolean mostrarGarantia, boolean mostrarRAE, boolean forzar, String codZonaSharedPrefs, boolean mostrarParado, boolean compacto) {
        return getInfo(mostrarTelCabina, mostrarModeloRAE, mostrarGarantia, mostrarRAE, forzar, codZonaSharedPrefs, mostrarParado, compacto, false);
    }
    /**
     * Builds the display text by appending sections in a fixed order, starting with name, address
     * and town and ending with the last-maintenance and contract-status lines. forzar makes many
     * lines appear even when their value is null. compacto swaps the client and contract lines for
     * the guiasCabina line and the "Identificación" label.
     */
    public String getInfo(boolean mostrarTelCabina, boolean mostrarModeloRAE, boolean mostrarGarantia, boolean mostrarRAE, boolean forzar, String codZonaSharedPrefs, boolean mostrarParado, boolean compacto, boolean mostrarTipoInstalacion) {
        // These companies get a fixed layout, so none of the caller's flags apply to them.
        if (Company.isAPM()) return getInfoAPM();
        if (Company.isAndes() || Company.isPlenoVivir()) return getInfoAndes();
        if (Company.isCCMedico()) return getInfoCCMedico();

        // Overwrites the caller's flags before any of them is read. For these two companies the
        // cabin phone and RAE lines never appear, and the warranty line appears only when forzar
        // is set.
        if (Company.isMaquinas() || Company.isIberGruas()) {
            mostrarTelCabina = false;
            mostrarGarantia = false;
            mostrarRAE = false;
        }

        if (Company.isXipdor()) {
            String num = getNumeroOtAparato();
        }


        // Each value is read once into a local. Later appends mostly use these locals, though some
        // branches read the fields or getters again directly.
        String nomApa = getNombreAparato();
        String domApa = getDomicilioAparato();
        String ciudadApa = getPoblacionAparato();
        String rae = getNumRAE();
        String ref = getReferenciaAparato();
        String telApa = getTelefono();
        String tipoContrato = getTipoContrato();
        String servicios = getServicios();
        String tlfContactoCliente = getTelefonoContactoCliente();
        String codigoCliente = getCodigoCliente();
        String nombreCliente = getNombreCliente();
        String GuiasCabina = getGuiasCabina();
        String tipoAparato = getTipoAparato();
        String adminCodigo = getCodigoAdmin();
        String tlfContacto = getTelefonoContacto();
        String personaContacto = getPersonaContacto();
        String observaciones = getObservaciones();
        String LocalCle = getlocalCle();

        // Starts empty. The name, address and town appends end with "\n", while most later appends
        // start with one, so the text after the town can contain an empty line.
        StringBuilder info = new StringBuilder();

        if (Company.isXipdor()) {
            info.append(numeroOtAparato);
            info.append("\n");
        }

        if (Company.isAndes() || Company.isPlenoVivir()) {
            String numeroGrupo = "Nº Grupo: "+cicloMantenimiento;

            if (codigoZona != null && nombreZona != null) {
                numeroGrupo += "\nZona: "+codigoZona+" - "+nombreZona;
            }

            info.append(numeroGrupo);
            info.append("\n");
        }

        // tipoAparato2 is shown as "Modelo" only when StringUtils.isEmpty reports it non-empty.
        if (Company.isBidea() || Company.isMitopu()) {
            String num = getTipoAparato2();
            if (!StringUtils.isEmpty(num)) {
            info.append("Modelo: ");
            info.append(num);
            info.append("\n");
            }
        }

        if (!StringUtils.isEmpty(nomApa)) {
            info.append(nomApa);
            info.append("\n");
        }
        if (!StringUtils.isEmpty(domApa)) {
            info.append(domApa); info.append("\n");
        }

        // The postal code and " - " are written without a newline before the town, so both share
        // one line, for example "28001 - Town".
        if (Company.isElevaris()) {
            if (!StringUtils.isEmpty(this.codigoPostalAparato)) {
                info.append(this.codigoPostalAparato); info.append(" - ");
            }
        }

        if (!StringUtils.isEmpty(ciudadApa)) {
            info.append(ciudadApa); info.append("\n");
        }
        // The company is found through a work order for this codigoAparato. When none is found,
        // the label is still printed with nothing after it.
        if (Company.isCatalanaGrup()) {
            Empresa empresa = DataContext.getEmpresas().getByCodigoAparatoFromOt(codigoAparato);
            if (empresa != null)
                info.append("Empresa: " + StringUtils.noNull(empresa.getCodigo()) + " " + StringUtils.noNull(empresa.getNombre()));
            else
                info.append("Empresa:");
            info.append("\n");
        }


        // String.format writes a null nombreZona as "null".
        if(Company.isCORCAN()){
            info.append(String.format("Zona: %s\n",getNombreZona()));
        }

        if ((Company.isABA() || Company.isReco()) && !StringUtils.isEmpty(tipoAparato)) {
            info.append("\nTipo: ");
            info.append(StringUtils.noNull(tipoAparato));
        }

        // Writes a literal "Tipo contrato:" label, then the contrato resource text, then the
        // contract type.
        if (Company.isTeams()) {
            info.append("\nTipo contrato: ");
            info.append(DorderelApplication.getAppContext().getText(R.string.contrato));
            info.append(StringUtils.noNull(tipoContrato));
        }

        // These companies get the machine reference, serial number and tipoAparato2 under their
        // own labels. They are also left out of the generic reference and contract lines below.
        if (Company.isAisdel() || Company.isBaseAisdel()) {
            info.append("\nNº Máq.Cliente: ");
            info.append(StringUtils.noNull(getReferenciaAparato()));
            info.append("\nNº Serie: ");
            info.append(StringUtils.noNull(getNumSerie()));
            info.append("\nTipo aparato: ");
            info.append(StringUtils.noNull(getTipoAparato2()));
        }

        // Replaces everything appended so far with a four-line block of client name, device name,
        // address and town, with each null written as empty text. For isAsmon, the lines appended
        // before this point are therefore dropped.
        if (Company.isAsmon()) {
            info = new StringBuilder(nombreCliente != null ? nombreCliente : "");
            info.append("\n");
            info.append(nomApa == null ? "" : nomApa);
            info.append("\n");
            info.append(domApa == null ? "" : domApa);
            info.append("\n");
            info.append(ciudadApa == null ? "" : ciudadApa);
        }

        // In compact form, guiasCabina takes the place of the client block below.
        if (compacto && !StringUtils.isEmpty(GuiasCabina)) {
            info.append("\n");
            info.append(StringUtils.noNull(GuiasCabina));
        }
        // The client block belongs to the full form only, and needs a client code unless forzar is
        // set.
        if (!compacto && (codigoCliente!=null || forzar)) {
            if (Company.isAsvall()) {
                if (!StringUtils.isEmpty(getUbicacionContrapeso())) {
                    info.append("\n");
                    info.append(getUbicacionContrapeso());
                }
                // Prints the administrator's name, or "NO" when no administrator matches
                // adminCodigo.
                Administrador administrador = DataContext.getAdministradores().getByCodigo(adminCodigo);
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.adminisitrador)); info.append((administrador != null) ? administrador.getNombre() : "NO");
            }
            else if (Company.isSoler()) {
                String resultLow = atencionPreferente ? "Sí" : "No";
                info.append("\nLow Cost: ");
                info.append(StringUtils.noNull(resultLow));
            }
            else {
                // Companies in this list get no client code line. isPhilbert uses the
                // cod_cliente_mod label instead of cod_cliente.
                if (!Company.isSorenEnergia() && !Company.isEverest() && !Company.isUtebo() && !Company.isBaseRetec() && !Company.isAlapontSL()&& !Company.isQualityLimp() && !Company.isElcanLasso() && !Company.isSetel() &&!Company.isPadilla() && !Company.isKarbar() && !Company.isReincar() && !Company.isManinter()){
                    info.append("\n"); info.append(DorderelApplication.getAppContext().getText(Company.isPhilbert() ? R.string.cod_cliente_mod : R.string.cod_cliente)); info.append(StringUtils.noNull(codigoCliente));
                }
                if (Company.isAL2Gruas() && !StringUtils.isEmpty(nombreCliente)) {
                    info.append("\nNom. Cliente: ");
                    info.append(nombreCliente);
                }
            }
        }

        // Reference line, printed when the reference is non-empty or forzar is set. The label is
        // "Ref.: " in the full form and "Identificación:" in the compact form.
        if (!Company.isAisdel() && !Company.isBaseAisdel() && !Company.isCCMedico() && !Company.isSetel() && !Company.isDuplex() && !Company.isPadilla() && !Company.isKarbar() && !Company.isReincar() && (!StringUtils.isEmpty(ref)|| forzar)) {
            info.append(!compacto?"\nRef.: ":"\nIdentificación:"); info.append(StringUtils.noNull(ref));
        }

        // isISL output ends here, so none of the lines below reach it.
        if(Company.isISL()){
            return info.toString();
        }
        // Applies when mostrarRAE is on and either a RAE is set or forzar is set. isPhilbert
        // appends the RAE to the current line after three spaces, and isJuber prints tipoTelefono
        // instead. The remaining companies print the RAE on a new line unless excluded.
        if (!Company.isGyH()) {
            if (mostrarRAE && (rae!=null || forzar)) {
                if (Company.isPhilbert()) {
                    info.append("   RAE: "); info.append(StringUtils.noNull(rae));
                } else if (Company.isJuber()) {
                    info.append("\nTipo: ");
                    info.append(StringUtils.noNull(tipoTelefono));
                } else {
                    if(!Company.isEdelPeru() && !Company.isAndes() && !Company.isPlenoVivir() && !Company.isDuplex() && !Company.isSorenEnergia() && !Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp() ){
                        info.append("\nRAE: ");
                        info.append(StringUtils.noNull(rae));
                    }
                }
            }
        }

        // The zone description is added only when the record's zone code resolves to a row.
        if (Company.isCamprubi()) {
            Zona zona = DataContext.getZonas().getByCodigo(getCodigoZona());

            if (zona != null) {
                info.append("\nZona: ");
                info.append(zona.getDescripcion());
            }
        }

        //Aqui solo accede si es asmon
        if (Company.isAsmon()) {
            Administrador administrador = DataContext.getAdministradores().getByCodigo(adminCodigo);

            info.append(DorderelApplication.getAppContext().getText(R.string.adminisitrador)); info.append((administrador != null) ? administrador.getNombre() : "NO");

            if (observaciones != null) {
                info.append("\n");
                info.append(StringUtils.noNull(observaciones));
            }
        }

        // Contract type line, for the full form only; it needs a contract type unless forzar is
        // set.
        if (!Company.isAisdel() && !Company.isBaseAisdel() && !Company.isCCMedico() && !Company.isBaseRetec() && !Company.isSoren() && !Company.isElcanLasso() && !Company.isRac() && !Company.isExcelsior() && !Company.isExcel() && !Company.isOnLevel() && !Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp() && !Company.isDuplex() && !Company.isPadilla() && !Company.isKarbar() && !Company.isReincar() && !Company.isManinter()) {
            if (!compacto && (tipoContrato!=null || forzar)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.contrato)); info.append(StringUtils.noNull(tipoContrato));
            }
        }

        if (Company.isFramidasa()) {
            if (servicio24Horas)
                info.append("\nServicio 24 horas");
        }

        // A null codFrecuenciaMantenimiento is read as empty text. Any code not listed, including
        // "0005", shows "SIN DEFINIR".
        if (Company.isMaepa()) {
            String tipoFrecuenciaMantenimiento = "";

            switch (StringUtils.noNull(codFrecuenciaMantenimiento)) {
                case "0001": tipoFrecuenciaMantenimiento = "CUATRIMESTRAL";
                    break;
                case "0002": tipoFrecuenciaMantenimiento = "MENSUAL";
                    break;
                case "0003": tipoFrecuenciaMantenimiento = "45 días";
                    break;
                case "0004": tipoFrecuenciaMantenimiento = "TRIMESTRAL";
                    break;
                case "0006": tipoFrecuenciaMantenimiento = "SEMESTRAL";
                    break;
                case "0007": tipoFrecuenciaMantenimiento = "BIMENSUAL";
                    break;
                default: tipoFrecuenciaMantenimiento = "SIN DEFINIR";
                    break;
            }
            info.append("\nFrecuencia Mantenimiento: ");
            info.append(StringUtils.noNull(tipoFrecuenciaMantenimiento));
        }

        // observaciones is appended with no newline before it.
        if(Company.isElcanLasso() && observaciones!=null){
            info.append(StringUtils.noNull(observaciones));
        }

        if(Company.isGaru()){
            info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipoAparato));
            info.append(StringUtils.noNull(tipoAparato));
        }
        // The cabin phone line reads telefono, not telCabina.
        if (!Company.isJuber() && !Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp()) {
            if (mostrarTelCabina && (!StringUtils.isEmpty(telApa) || forzar)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tel_cabina)); info.append(StringUtils.noNull(telApa));
            }
        }


        // Skipped for isNexoted, whose own block below prints modeloDescripcion or the work-order
        // model instead.
        if ((mostrarModeloRAE || forzar) && !Company.isNexoted()) {
            String modelo = getModelo();
            if (!StringUtils.isEmpty(modelo) || forzar) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.modelo)); info.append(": "); info.append(StringUtils.noNull(modelo));
            }
        }

        if (Company.isMaquinas()) {
            info.append("\nMarca: ");
            info.append(StringUtils.noNull(marca));
            info.append("\nBastidor: ");
            info.append(StringUtils.noNull(bastidor));
        }

        // Presidente and floor are written with their labels even when unset.
        if(Company.isAsmen()){
            info.append("\nPresidente: ");
            info.append(StringUtils.noNull(presidente));
            info.append("\nPiso Pre.: ");
            info.append(StringUtils.noNull(pisoPresidente));
        }

        // Skipped for isNexoted, which prints the warranty date in its own block under a different
        // label.
        if (!Company.isNexoted()) {
            if (mostrarGarantia || forzar) {
                String fecha = getFechaGarantia();
                if (fecha != null || forzar) {
                    info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.fec_garantia)); info.append(StringUtils.noNull(fecha));
                }
            }
        }

        // Para mostrar la informacion de la zona del operario solo para este cliente.
        if (Company.isPhilbert() && codZonaSharedPrefs != null) {
            // The zone here comes from the caller's codZonaSharedPrefs, not from this record's
            // codigoZona. The description and the operator code are printed on consecutive lines.
            Zona zona = DataContext.getZonas().getByCodigo(codZonaSharedPrefs);
            if (zona != null) {
                info.append("\n"); info.append(StringUtils.noNull(zona.getDescripcion())); info.append("\nOperario zona: "); info.append(zona.getCodigoOperario());
            }
        }

        // Uses the record's own codigoZona. A line is printed only when the zone exists and has a
        // non-empty description, in the form "code - description".
        if(Company.isAlandalus()|| Company.isMalift()){
            if (!StringUtils.isEmpty(codigoZona)) {
                Zona zona = DataContext.getZonas().getByCodigo(codigoZona);
                if (zona != null && !StringUtils.isEmpty(zona.descripcion)) {
                    info.append("\nZona: ");
                    info.append(codigoZona);
                    info.append(" - ");
                    info.append(zona.descripcion);
                }
            }
        }

        // Maps the two-letter tipoAparato code to a fixed name written after the tipo_instalacion
        // label; for example "PS" gives "Placa Solar". A code outside the list adds no line.
        if(mostrarTipoInstalacion){
            if (StringUtils.isEquals("BT", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("BT");
            } else if (StringUtils.isEquals("AL", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Alumbrado");
            } else if (StringUtils.isEquals("AS", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Ascensor");
            } else if (StringUtils.isEquals("CT", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("ContraIncendios");
            } else if (StringUtils.isEquals("PU", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Puerta");
            } else if (StringUtils.isEquals("PS", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Placa Solar");
            } else if (StringUtils.isEquals("SC", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("SubContratado");
            } else if (StringUtils.isEquals("OC", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("O.C. Generalitat");
            } else if (StringUtils.isEquals("AG", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Agua");
            } else if (StringUtils.isEquals("TL", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Teléfono");
            } else if (StringUtils.isEquals("GS", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Gas Comunitario");
            } else if (StringUtils.isEquals("VF", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Ventilación Forzada Parking");
            } else if (StringUtils.isEquals("OT", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Otros");
            }
        }
        if(Company.isIngesorWeb() && !StringUtils.isEmpty(escalera)){
            info.append("\nEscalera: "); info.append(escalera);
        }
        // estado 1 marks the unit as stopped. isDomotech gets door wording; the rest get the
        // ascensor_parado resource between asterisks.
        if (getEstado()==1 && mostrarParado) {
            if(Company.isDomotech())
                info.append("\n*** Puerta Parada ***");
            else {
                info.append("\n*** "); info.append(DorderelApplication.getAppContext().getText(R.string.ascensor_parado)); info.append(" ***");
            }

        }
        // A newline is added first only when the text does not start with '|', because a leading
        // '|' turns into that newline itself. So "A|B" and "|A|B" both start on a new line.
        if (!StringUtils.isEmpty(servicios) && !Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp() && !Company.isLazaro() && !Company.isAcsa()) {
            if(!servicios.startsWith("|")){
                info.append("\n");
            }

            // For isCoinsa with a client contact phone, that phone is shown in place of the
            // services text, and the services are left out.
            if(Company.isCoinsa() && getTelefonoContactoCliente() != null){
                info.append("\nTelefono Cliente: ");
                info.append(tlfContactoCliente);
                info.append("\n");
            }else{
                info.append(servicios.replace("|", "\n"));
            }
        }



        if (Company.isLazaro()) {
            // A null tipoAparato is read as empty text.
            // Codes not listed add no line. These labels match tipoAparatoLazaro, but are written
            // with a "Tipo:" prefix.
            switch (StringUtils.noNull(tipoAparato)) {
                case "AE1":
                    info.append("\nTipo: As. Electrico sin Cuar. Maqui.");
                    break;
                case "AE2":
                    info.append("\nTipo: As. Electrico con Cuar. Maqui.");
                    break;
                case "AH1":
                    info.append("\nTipo: As. Hidraulico sin Cuar. Maqui.");
                    break;
                case "AH2":
                    info.append("\nTipo: As. Hidraulico Cuar. Maqui.");
                    break;
                case "CLI":
                    info.append("\nTipo: CLINIC PROTOCOLO 103493");
                    break;
                case "DHM":
                    info.append("\nTipo: Plataformas DHM Unifamiliares");
                    break;
                case "MCH":
                    info.append("\nTipo: Ascensores Montacoches");
                    break;
                case "MRG":
                    info.append("\nTipo: Ascensores Montacargas");
                    break;
                case "PDH":
                    info.append("\nTipo: Plataforma Deslizante Horizontal");
                    break;
                case "PMG":
                    info.append("\nTipo: Platafo. Montacargas");
                    break;
                case "PMH":
                    info.append("\nTipo: Platafo. Montacoches");
                    break;
                case "PMM":
                    info.append("\nTipo: Plat. Mont. Mixta Hidráulica");
                    break;
                case "PMP":
                    info.append("\nTipo: Platafo. Montaplatos");
                    break;
                case "PUE":
                    info.append("\nTipo: Puerta");
                    break;
                case "SEP":
                    info.append("\nTipo: Salvaesc. Plataforma");
                    break;
                case "SES":
                    info.append("\nTipo: Salvaesc. Silla");
                    break;
                case "UNI":
                    info.append("\nTipo: Ascensores Unifamiliar");
                    break;
            }

        }

        if (Company.isIntegral()) {
            //Si fecha proximo aviso es menor a la fecha actual
            if(getProximaFechaAvi() != null && getProximaFechaAvi().before(new Date())){
                info.append("\n**Aviso Facturable**");
            }

            // Checked separately from the notice date, so both billing lines can appear together.
            if(getProximaFechaEng() != null && getProximaFechaEng().before(new Date())){
                info.append("\n**Engrase Facturable**");
            }

        }

        // Printed only for isBamasa and isExcelsior, even though the date is checked for every
        // company.
        if (getFechaProximaInspeccion() != null) {
            if(Company.isBamasa() || Company.isExcelsior()){
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.prox_inspeccion)); info.append(": "); info.append(StringUtils.getStringDate(getFechaProximaInspeccion()));
            }
        }

        if (getFechaUltimoEngrase() != null) {

            if(Company.isTesla()){
                //Aqui agrego a la fecha del ultimo engrase 20 dias.
                Date fechaUltimoEngrase = getFechaUltimoEngrase();
                // Calendar.add rolls over month ends: a last maintenance on 15 March gives 4
                // April.
                Calendar cal = Calendar.getInstance();
                cal.setTime(fechaUltimoEngrase);
                cal.add(Calendar.DAY_OF_MONTH, 20);

                Date fechaMinima = cal.getTime();
                info.append("\nFecha Minima Mant. Prev:  "); info.append(StringUtils.getStringDate(fechaMinima));
            }
        }

        if (Company.isSalou()) {
            if (getCodFrecuenciaMantenimiento() != null && !getCodFrecuenciaMantenimiento().isEmpty()) {
                info.append("\nFrecuencia de Mantenimiento:  ");
                info.append(StringUtils.getFrecuenciaMantenimiento(getCodFrecuenciaMantenimiento()));
            }
        }

        if (Company.isIbasa() && getReferenciaAparato() != null) {
            info.append("\nReferencia: ");
            info.append(StringUtils.noNull(getReferenciaAparato()));
        }

        // Only the isIasa branch below reads or changes this flag. It starts true so that a record
        // with a last inspection and a next date still ahead shows "SI".
        boolean vigente = true;


        // grupoTractor is read as a month mask: index 0 is January and index 11 is December, and
        // '1' marks a month with maintenance. A null mask is read as empty. Calendar.MONTH
        // and Date.getMonth are both 0-based, so they can be compared directly.
        if (Company.isOnLevel()) {
            //Aqui necesito la fecha ultimo engrase.

            String mantenimientos = StringUtils.noNull(getGrupoTractor());

            // Works from today's month, and if the last maintenance fell in that same calendar
            // month, the search starts one month later. getMonth ignores the year, so a last
            // maintenance in June of any year moves a June search to July.
            Calendar cal = Calendar.getInstance();

            int mes = cal.get(Calendar.MONTH);

            if (fechaUltimoEngrase != null && fechaUltimoEngrase.getMonth() == mes) {
                // Calendar.add wraps December into January, so mes stays between 0 and 11.
                cal.add(Calendar.MONTH, 1);
                mes = cal.get(Calendar.MONTH);
            }



            boolean encontrado = false;
            // Search forward from mes and wrap to the start if nothing is found.
            if (mes <= 11) {
                // i is the 0-based month index, so getMes receives i + 1. For example, mask
                // "100100100100" in August (7) finds index 9 and prints "Octubre". In November
                // (10) nothing is found from index 10 onward, and the wrap-around search below
                // finds index 0, "Enero".
                for (int i = mes; i < mantenimientos.length(); i++) {
                    if (mantenimientos.charAt(i) == '1') {
                        info.append("\nPróximo Mantenimiento: ");
                        info.append(getMes(i + 1));
                        encontrado = true;
                        break;
                    }
                }

                // Si no se encuentra, buscar desde el inicio de la cadena
                if (!encontrado) {
                    for (int i = 0; i < mantenimientos.length(); i++) {
                        if (mantenimientos.charAt(i) == '1') {
                            info.append("\nPróximo Mantenimiento: ");
                            info.append(getMes(i + 1));
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < mantenimientos.length(); i++) {
                    if (mantenimientos.charAt(i) == '1') {
                        info.append("\nPróximo Mantenimiento: ");
                        info.append(getMes(i + 1));
                        break;
                    }
                }
            }
        }

        if(Company.isVilber()){
            if(llavin!=null){
                info.append("\nOT: ");
                info.append(llavin);
            }
        }

        // isMoncayo shows llavin as the assistance type. The next branch covers everyone except
        // isMaberCat, isBaseRetec and isAlapontSL. Those three fall to the final else and get
        // client code and name lines instead.
        if (Company.isMoncayo()) {
            info.append("\nTipo asistencia: ");
            info.append(StringUtils.noNull(llavin));
        } else if (!Company.isMaberCat() && !Company.isBaseRetec() && !Company.isAlapontSL()) {
            if (Company.isSorenEnergia()) {
                Administrador administrador = DataContext.getAdministradores().getByCodigo(this.codigoAdmin);
                if (administrador != null) {
                    info.append("\nAdministrador: ");
                    info.append(administrador.getNombre());
                }
            }else if (Company.isBidea() || Company.isMitopu()) {
                // The contact name and phone must both be non-empty; otherwise neither is shown.
                if(!StringUtils.isEmpty(personaContacto) && !StringUtils.isEmpty(tlfContacto)){
                    info.append("\nPersona Contacto: ");
                    info.append(personaContacto);
                    info.append("\nTelefono Contacto: ");
                    info.append(tlfContacto);
                }
            }
        } else {
            if (!StringUtils.isEmpty(this.codigoCliente)) {
                info.append("\nCód.Cliente: ");
                info.append(this.codigoCliente);
            }
            if (!StringUtils.isEmpty(nombreCliente)) {
                info.append("\nNom. Cliente: ");
                info.append(nombreCliente);
            }
        }

        // isOndo prints tipoCliente only when it is non-empty. isAso, below, does the same and
        // always adds a SI or NO priority line.
        if (Company.isOndo()) {
            if (!StringUtils.isEmpty(tipoCliente)) {
                info.append("\nTipo Cliente: ");
                info.append(tipoCliente);
            }
        }

        if (Company.isAso()) {
            if (!StringUtils.isEmpty(tipoCliente)) {
                info.append("\nTipo Cliente: ");
                info.append(tipoCliente);
            }
            if (clientePrioritario) {
                info.append("\nPrioritario: SI");
            } else {
                info.append("\nPrioritario: NO");
            }
        }else if (Company.isIasa()) {
            if (fechaUltimaInspeccion != null) {
                info.append("\nUltima Inspección: ");
                info.append(StringUtils.getStringDate(fechaUltimaInspeccion));
            } else {
                vigente = false;
            }
            if (!StringUtils.isEmpty(StringUtils.getStringDate(fechaProximaInspeccion))) {
                vigente = vigente && (new Date()).before(fechaProximaInspeccion);
                info.append("\nProxima inspeccion: ");
                info.append(StringUtils.getStringDate(fechaProximaInspeccion));
            }

            info.append("\nOCA Vigente: ");
            info.append(StringUtils.noNull(vigente ? "SI" : "NO"));
        }else if (Company.isLazaro()) {
            info.append("\nTipo revision: ");
            // A null tipoRevision is passed as empty text, which gives an empty label.
            String tipoRevision = tipoRevisionLazaro(StringUtils.noNull(this.tipoRevision));
            info.append(StringUtils.noNull(tipoRevision));
        }

        // getResumenNotas reads the length of notas, so it is called only after this emptiness
        // test.
        if (Company.isBaseRetec() && !StringUtils.isEmpty(getNotas())) {
            info.append("\n");
            info.append(getResumenNotas());
        }


        if(Company.isLaplana()){
            if(llavin!=null){
                info.append("\nLlaves: ");
                info.append(llavin);
            }
        }

        /**Informacion para NEXOTED *************/

        if (Company.isNexoted()) {
            if (getNumSerie() != null) {
                info.append("\nNº Serie: ");
                info.append(StringUtils.noNull(getNumSerie()));
            }

            // The work order for this record decides, further down, which model text is shown.
            OrdenTrabajo ordenTrabajo = DataContext.getOrdenesTrabajo().getByCodigoAparato(this.codigoAparato);


            if (getPersonaContacto() != null) {
                info.append("\nPersona Contacto: ");
                info.append(getPersonaContacto());
            }
            if (getTelefonoAparato() != null) {
                info.append("\nTeléfono: ");
                info.append(getTelefonoAparato());
            }
            if (getMovil() != null) {
                info.append("\nMovil: ");
                info.append(getMovil());
            }

            if (getFechaGarantia() != null) {
                info.append("\nFecha Garantía: ");
                info.append(getFechaGarantia());
            }

            // With a work order whose negocio is "MONT", the model comes from the order's
            // modeloDescripcionOT. Otherwise, or with no order at all, it comes from this record's
            // modeloDescripcion. Objects.equals lets a null negocio fall to the else branch.
            if (ordenTrabajo != null) {
                //Si el negocio es montajes se debe mostrar el modeloDescripcionOt

                if (Objects.equals(ordenTrabajo.getNegocio(), "MONT")) {
                    if (ordenTrabajo.getModeloDescripcionOT() != null) {
                        info.append("\nModelo: ");
                        info.append(ordenTrabajo.getModeloDescripcionOT());
                    }
                } else {
                    if (getModeloDescripcion() != null) {
                        info.append("\nModelo: ");
                        info.append(getModeloDescripcion());
                    }
                }
            } else {
                if (getModeloDescripcion() != null) {
                    info.append("\nModelo: ");
                    info.append(getModeloDescripcion());
                }
            }
        }

        // isMagar shows localCle under "Llaves". isABA and isReco show only the first contact of
        // the client, found by client code.
        if(Company.isMagar()){
            info.append("\nLlaves: ");
            info.append(StringUtils.noNull(LocalCle));
        }else if(Company.isABA() || Company.isReco()){
            //Obtener contactos del cliente
            List<Contacto> contactos = DataContext.getContactos().getByCodigoCliente(getCodigoCliente());
            if (!contactos.isEmpty()) {
                // The first contact's telefono is preferred. When it is empty, the label is still
                // written, followed by telefono2.
                if ((!StringUtils.isEmpty(contactos.get(0).getTelefono())) && contactos.get(0).getTelefono() != null) {
                    info.append("\nTel. Contacto: ");
                    info.append(contactos.get(0).getTelefono());
                }
                else{
                    info.append("\nTel. Contacto: ");
                    info.append(contactos.get(0).getTelefono2());
                }
                if (!StringUtils.isEmpty(contactos.get(0).getNombre()) && contactos.get(0).getNombre() != null) {
                    info.append("\nContacto: ");
                    info.append(contactos.get(0).getNombre());
                }
            }
        }

        // This last-maintenance line has no company exclusions; every company that reaches this
        // point gets it when the date is set.
        if (getFechaUltimoEngrase() != null) {
            info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.ultimo_engrase)); info.append(" "); info.append(StringUtils.getStringDate(getFechaUltimoEngrase()));
        }

        if(Company.isElevan()){
            String estado = getStatus();
            if(estado!=null){
                info.append("\nEstado contrato: ");
                info.append(estado);
            }

        }

        return info.toString();
    }

    /**
     * Builds a fixed layout without company branches: order number, name, address and town, then
     * client code, reference, RAE, contract, brand, model, services, situation and last
     * maintenance. mostrarSituacionContrato chooses between the mapped contract situation and the
     * raw status with the frequency.
     */
    public String getInfoEnier(boolean mostrarSituacionContrato) {
        String nomApa = getNombreAparato();
        String domApa = getDomicilioAparato();
        String ciudadApa = getPoblacionAparato();
        String rae = getNumRAE();
        String ref = getReferenciaAparato();
        String tipoContrato = getTipoContrato();
        String servicios = getServicios();
        String codigoCliente = getCodigoCliente();

        if(StringUtils.isEmpty(nomApa)){
            String Poder="";
        }

        if(StringUtils.isEmpty(domApa)){
            String Poder="";
        }

        if(StringUtils.isEmpty(ciudadApa)){
            String Poder="";
        }

        // When llavin is null the builder starts empty, so the text begins with the newline before
        // the name.
        StringBuilder info = new StringBuilder(llavin==null?"":"Nº orden de máquina: "+llavin);
        info.append("\n"); info.append(nomApa==null?"":nomApa);
        info.append("\n"); info.append(domApa==null?"":domApa);
        info.append("\n"); info.append(ciudadApa==null?"":ciudadApa);

        if(codigoCliente != null) {
            info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.cod_cliente)); info.append(StringUtils.noNull(codigoCliente));
        }

        if (!StringUtils.isEmpty(ref)) {
            info.append("\nRef.: ");info.append(StringUtils.noNull(ref)); }

        if (!StringUtils.isEmpty(rae)) {
            info.append("\nRAE: ");
            info.append(StringUtils.noNull(rae));
        }

        if (tipoContrato!=null) {
            info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.contrato)); info.append(StringUtils.noNull(tipoContrato));
        }

        if (!StringUtils.isEmpty(marca)) {
            info.append("\nMarca: ");
            info.append(StringUtils.noNull(marca));
        }

        String modelo = getModelo();
        if (!StringUtils.isEmpty(modelo)) {
            info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.modelo)); info.append(": "); info.append(StringUtils.noNull(modelo));
        }

        if (!StringUtils.isEmpty(servicios)) {
            if(!servicios.startsWith("|")){
                info.append("\n");
            }
            info.append(servicios.replace("|", "\n"));
        }

        // The contract situation is used only when it is requested and non-empty. Otherwise status
        // is printed, and it shows as "null" when unset because StringBuilder.append writes a null
        // that way.
        if (mostrarSituacionContrato && this.situacionContrato != null && !this.situacionContrato.isEmpty()) {
            info.append("\nSitauación contrato: ");
            info.append(StringUtils.getSitauacionContrato(StringUtils.noNull(this.situacionContrato)));
        } else {
            info.append("\nSituación: ");
            info.append(this.status);
            if (getCodFrecuenciaMantenimiento() != null && !getCodFrecuenciaMantenimiento().isEmpty()) {
                info.append("\nFrecuencia de Mantenimiento:  ");
                info.append(StringUtils.getFrecuenciaMantenimiento(getCodFrecuenciaMantenimiento()));
            }
        }

        if (getFechaUltimoEngrase() != null) {
            info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.ultimo_engrase)); info.append(" "); info.append(StringUtils.getStringDate(getFechaUltimoEngrase()));
        }

        return info.toString();
    }

    /**
     * Flat layout with one label per line. Every label is always written, with an empty value when
     * the field or lookup is missing, and the text starts with a newline. The site name comes from
     * the Emplazamiento row for codigoEmplazamiento, and the equipment type from the TipoAparato
     * row for tipoAparato2.
     */
    private String getInfoCCMedico() {
        //Aqui necesito el nombre del emplazamiento.
        String nombreEmplazamiento = null;
        if(this.codigoEmplazamiento != null){
            Emplazamiento emplazamiento = DataContext.getEmplazamiento().getById(this.codigoEmplazamiento);
            if(emplazamiento != null){
                nombreEmplazamiento = emplazamiento.getNombre();
            }
        }

        String equipo = null;
        if(tipoAparato2!=null){
            TipoAparato tipoAparato = DataContext.getTipoAparato().getById(tipoAparato2);
            if(tipoAparato != null){
                equipo = tipoAparato.getDescripcion();
            }
        }

        // The "Modelo" label shows tipoAparato, while the "Tipo Equipo" label shows the looked-up
        // description of tipoAparato2.
        return "\nCod.Cliente: " + (this.getCodigoCliente() == null? "" : this.getCodigoCliente())+
                "\nNombre: " + (this.getNombreAparato() == null? "" : this.getNombreAparato())+
                "\nDomicilio: " + (this.getDomicilioAparato() == null? "" : this.getDomicilioAparato())+
                "\nDP: " + (this.getCodigoPostalAparato() == null? "" : this.getCodigoPostalAparato())+
                "\nPoblación: " + (this.getPoblacionAparato() == null? "" : this.getPoblacionAparato())+
                "\nEmplazamiento: " + (nombreEmplazamiento == null? "" : nombreEmplazamiento) +
                "\n N° Serie: " + (this.getNumSerie() == null ? "" : this.getNumSerie()) +
                "\nId Phillips: " + (this.getIdPhilippe() == null? "" : this.getIdPhilippe()) +
                "\nTipo Equipo: " + (equipo == null? "" : equipo) +
                "\nMarca: " + (this.getMarca() == null ? "" : this.getMarca()) +
                "\nModelo: " + (this.getTipoAparato() == null ? "" : this.getTipoAparato()) +
                "\nID: " + (this.getConfigId() != null ? this.getConfigId() : "");
    }

    /**
     * Fixed layout in which safe turns each null part into empty text. The reference line ends
     * with "\n" and the contract label starts with one, which leaves an empty line between them.
     */
    private String getInfoAndes(){

        return safe(getDomicilioAparato())+"\n"+
                safe(getPoblacionAparato())+"\n"+
                safe(getNombreAparato())+"\n"+
                "Ref.: "+ safe(getReferenciaAparato())+"\n"+
                "\nContrato: "+ safe(getTipoContrato())+
                "\nZona: "+ safe(codigoZona)+" - " + safe(nombreZona)+
                "\nNº Grupo: "+ safe(cicloMantenimiento)+
                "\nÚltimo Mto. Preventivo: "+safe(StringUtils.getStringDate(getFechaUltimoEngrase()));
    }


    /**
     * Turns null into an empty string; used by getInfoAndes.
     */
    private String safe(String value){
        if(value == null) return "";
        else return value;
    }

   /**
    * Notes longer than 70 characters are cut to the first 70 plus "...", so a 100-character note
    * becomes 73 characters. Notes of 70 characters or fewer come back unchanged. A null note would
    * fail on length(), so callers check it first.
    */
   private String getResumenNotas() {
        String notaTrunc = getNotas();
        if (getNotas().length() > 70) {
            notaTrunc = notaTrunc.substring(0, 70);
            notaTrunc += "...";
        }
        return notaTrunc;
    }

    /**
     * Variant of getInfo that takes the same flags but has a shorter set of company branches and
     * always starts with name, address and town lines, writing each null as empty. It returns
     * early only for isAPM and isISL. Unlike getInfo, it prints the last-maintenance line before
     * the isOnLevel next-maintenance line.
     */
    public String getInfoPCI(boolean mostrarTelCabina, boolean mostrarModeloRAE, boolean mostrarGarantia, boolean mostrarRAE, boolean forzar, String codZonaSharedPrefs, boolean mostrarParado, boolean compacto, boolean mostrarTipoInstalacion) {
        if (Company.isAPM()) return getInfoAPM();

        // Only isMaquinas has its flags forced off here. As in getInfo, forzar can still bring
        // back the warranty line.
        if (Company.isMaquinas()) {
            mostrarTelCabina = false;
            mostrarGarantia = false;
            mostrarRAE = false;
        }

        String nomApa = getNombreAparato();
        String domApa = getDomicilioAparato();
        String ciudadApa = getPoblacionAparato();
        String rae = getNumRAE();
        String ref1 = getReferenciaAparato();
        String telApa = getTelefono();
        String tipoContrato = getTipoContrato();
        String servicios = getServicios();
        String codigoCliente = getCodigoCliente();
        String GuiasCabina = getGuiasCabina();
        String tipoAparato = getTipoAparato();
        String Admin = getCodigoAdmin();

        StringBuilder info = new StringBuilder(nomApa==null? "" : nomApa);
        info.append("\n"); info.append(domApa==null?"":domApa);
        info.append("\n"); info.append(ciudadApa==null?"":ciudadApa);

        // In compact form, guiasCabina is appended after a newline through StringUtils.noNull,
        // with no emptiness test first.
        if (compacto) {
            info.append("\n"); info.append(StringUtils.noNull(GuiasCabina));
        }
        if (!compacto && (codigoCliente!=null || forzar)) {
            if (Company.isAsvall()) {
                if (!StringUtils.isEmpty(this.ubicacionContrapeso)) {
                    info.append("\n");
                    info.append(this.ubicacionContrapeso);
                }
                Administrador administrador = DataContext.getAdministradores().getByCodigo(Admin);
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.adminisitrador)); info.append((administrador != null) ? administrador.getNombre() : "NO");
            } else if (Company.isSoler()) {
                String resultLow = atencionPreferente ? "Sí" : "No";
                info.append("\nLow Cost: ");
                info.append(resultLow);
            } else if (!Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp() && !Company.isPadilla() && !Company.isKarbar() && !Company.isReincar() &&  !Company.isBidea() && !Company.isMitopu()) {
                info.append("\n" + DorderelApplication.getAppContext().getText(Company.isPhilbert() ? R.string.cod_cliente_mod : R.string.cod_cliente));
                info.append(StringUtils.noNull(codigoCliente));
            }
        }

        // forzar sits outside the parentheses, so it prints the reference even for the excluded
        // companies. Otherwise a non-null reference is enough.
        if((!Company.isDuplex() && !Company.isSetel() && !Company.isManinter() && ref1 != null) || forzar){
            info.append(!compacto? "\nRef.: ":"\nIdentificación:");
            info.append(StringUtils.noNull(ref1));
        }

        if(Company.isISL()){
            return info.toString();
        }

        if(!Company.isGyH()) {
            if (mostrarRAE && (rae != null || forzar)) {
                if (Company.isPhilbert()) {
                    info.append("   RAE: ");
                    info.append(StringUtils.noNull(rae));
                } else if (Company.isJuber()) {
                    info.append("\nTipo: ");
                    info.append(StringUtils.noNull(tipoTelefono));
                } else {
                    if (!Company.isEdelPeru() && !Company.isAndes() && !Company.isPlenoVivir() && !Company.isDuplex() && !Company.isEverest() && !Company.isUtebo() && ! Company.isQualityLimp()) {
                        info.append("\nRAE: ");
                        info.append(StringUtils.noNull(rae));
                    }
                }
            }
        }
        if(!Company.isPadilla() && !Company.isKarbar() && !Company.isReincar() && !Company.isSorenEnergia() && !Company.isSoren() && !Company.isRac() && !Company.isExcelsior() && !Company.isExcel() && !Company.isBaseRetec() && !Company.isAlapontSL() && !Company.isOnLevel() && !Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp() && !Company.isAtp()) {
            if (!compacto && (tipoContrato != null || forzar)) {
                info.append("\n" + DorderelApplication.getAppContext().getText(R.string.contrato)); info.append(StringUtils.noNull(tipoContrato));
            }
        }
        if(Company.isGaru() || Company.isBaseRetec() || Company.isAlapontSL()){
            info.append("\n" + DorderelApplication.getAppContext().getText(R.string.tipoAparato));
            info.append(StringUtils.noNull(tipoAparato));
        }

        if(Company.isBaseRetec() && !StringUtils.isEmpty(getNotas())){
            info.append("\n");
            info.append(getResumenNotas());
        }

        if(!Company.isJuber() && !Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp() && !Company.isAtp()) {
            // The cabin phone line reads telefono and shows whenever it is non-null or forzar is
            // set.
            if (mostrarTelCabina && (telApa != null || forzar)) {
                info.append("\n" + DorderelApplication.getAppContext().getText(R.string.tel_cabina));
                info.append(StringUtils.noNull(telApa));
            }
        }
        if (mostrarModeloRAE || forzar) {
            String modelo = getModelo();
            if (!StringUtils.isEmpty(modelo) || forzar) {
                info.append("\n" + DorderelApplication.getAppContext().getText(R.string.modelo) + ": ");
                info.append(StringUtils.noNull(modelo));
            }
        }
        if (Company.isMaquinas()) {
            info.append("\nMarca: ");
            info.append(StringUtils.noNull(marca));
            info.append("\nBastidor: ");
            info.append(StringUtils.noNull(bastidor));
        }
        if (mostrarGarantia || forzar) {
            String fecha = getFechaGarantia();
            if (fecha != null || forzar) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.fec_garantia)); info.append(StringUtils.noNull(fecha));
            }
        }
        if (Company.isPhilbert() && codZonaSharedPrefs != null) {
            Zona zona = DataContext.getZonas().getByCodigo(codZonaSharedPrefs);
            if (zona != null) {
                info.append("\n"); info.append(StringUtils.noNull(zona.getDescripcion())); info.append("\nOperario zona: "); info.append(zona.getCodigoOperario());
            }
        }
        if(Company.isAlandalus()){
            if (!StringUtils.isEmpty(codigoZona)) {
                Zona zona = DataContext.getZonas().getByCodigo(codigoZona);
                if (zona != null && !StringUtils.isEmpty(zona.descripcion)) {
                    info.append("\nZona: ");
                    info.append(codigoZona);
                    info.append(" - ");
                    info.append(zona.descripcion);
                }
            }
        }
        if(mostrarTipoInstalacion){
            if (StringUtils.isEquals("BT", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("BT");
            } else if (StringUtils.isEquals("AL", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Alumbrado");
            } else if (StringUtils.isEquals("AS", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Ascensor");
            } else if (StringUtils.isEquals("CT", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("ContraIncendios");
            } else if (StringUtils.isEquals("PU", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Puerta");
            } else if (StringUtils.isEquals("PS", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Placa Solar");
            } else if (StringUtils.isEquals("SC", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("SubContratado");
            } else if (StringUtils.isEquals("OC", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("O.C. Generalitat");
            } else if (StringUtils.isEquals("AG", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Agua");
            } else if (StringUtils.isEquals("TL", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Teléfono");
            } else if (StringUtils.isEquals("GS", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Gas Comunitario");
            } else if (StringUtils.isEquals("VF", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Ventilación Forzada Parking");
            } else if (StringUtils.isEquals("OT", tipoAparato)) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.tipo_instalacion)); info.append("Otros");
            }
        }
        if (getEstado()==1 && mostrarParado){
            if(Company.isDomotech())
                info.append("\n*** Puerta Parada ***");
            else {
                info.append("\n*** "); info.append(DorderelApplication.getAppContext().getText(R.string.ascensor_parado)); info.append(" ***");
            }

        }

        // Unlike getInfo, a newline is always added first, so services that start with '|' produce
        // an empty line before their first entry.
        if (!Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp() && !StringUtils.isEmpty(servicios)) {
            info.append("\n");
            info.append(servicios.replace("|", "\n"));
        }

        // Last-maintenance line, skipped for isExtinsa as well as the three usual exclusions.
        if (!Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp() && !Company.isExtinsa()) {
            if (getFechaUltimoEngrase() != null) {
                info.append("\n"); info.append(DorderelApplication.getAppContext().getText(R.string.ultimo_engrase)); info.append(" "); info.append(StringUtils.getStringDate(getFechaUltimoEngrase()));
            }
        }

        if (Company.isOnLevel()) {
            //Aqui necesito la fecha ultimo engrase.

            String mantenimientos = getGrupoTractor();

            Calendar cal = Calendar.getInstance();

            int mes = cal.get(Calendar.MONTH);

            if (fechaUltimoEngrase != null && fechaUltimoEngrase.getMonth() == mes) {
                cal.add(Calendar.MONTH, 1);
                mes = cal.get(Calendar.MONTH);
            }

            boolean encontrado = false;
            // The test is mes < 11, so in December (11) the else branch runs and the search starts
            // at January. For other months the forward-then-wrap search applies.
            if (mes < 11) {
                for (int i = mes; i < mantenimientos.length(); i++) {
                    if (mantenimientos.charAt(i) == '1') {
                        info.append("\nPróximo Mantenimiento: ");
                        info.append(getMes(i + 1));
                        encontrado = true;
                        break;
                    }
                }

                // Si no se encuentra, buscar desde el inicio de la cadena
                if (!encontrado) {
                    for (int i = 0; i < mantenimientos.length(); i++) {
                        if (mantenimientos.charAt(i) == '1') {
                            info.append("\nPróximo Mantenimiento: " + getMes(i + 1));
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < mantenimientos.length(); i++) {
                    if (mantenimientos.charAt(i) == '1') {
                        info.append("\nPróximo Mantenimiento: " + getMes(i + 1));
                        break;
                    }
                }
            }
        }

        if(Company.isVilber()){
            if(this.llavin != null){
                info.append("\nOT: " + this.llavin);
            }
        }

        // Only isMoncayo and isMaberCat get closing lines here. isMaberCat shows the client code
        // and name when each is non-empty.
        if (Company.isMoncayo()) {
            info.append("\nTipo asistencia: " + ((this.llavin == null) ? "" : this.llavin));
        }
        else if (Company.isMaberCat()) {
            if (!StringUtils.isEmpty(this.codigoCliente)) {
                info.append("\nCód.Cliente: " + this.codigoCliente);
            }
            if (!StringUtils.isEmpty(nombreCliente)) {
                info.append("\nNom. Cliente: " + nombreCliente);
            }
        }
        return info.toString();
    }

    /**
     * Fixed ten-line layout built with String.format. Null fields are written as "null", except
     * ubicacionContrapeso and numRAE, which go through StringUtils.noNull. Services and
     * observations follow when non-empty, with each '|' turned into a newline.
     */
    public String getInfoAPM() {
        StringBuilder info = new StringBuilder();
        // The num_contrato_apm resource text is used as the format pattern, with guiasContrapeso
        // as its argument.
        info.append(String.format(DorderelApplication.getAppContext().getString(R.string.num_contrato_apm)+"\n", this.guiasContrapeso));
        info.append(String.format("CLIENTE: %s\n", this.nombreCliente));
        info.append(String.format("DOM.CONTR.: %s\n", this.limiteCabina));
        info.append(String.format("TIPO DE PUERTA: %s\n", this.tipoAparato));
        info.append(String.format("%s\n", this.tipoEngraseCabina));
        info.append(String.format("Nº PUERTA: %s\n", this.referenciaAparato));
        info.append(String.format("DOM.PUER.: %s\n",  this.domicilioAparato));
        info.append(String.format("UBICACIÓN: %s\n", StringUtils.noNull(this.ubicacionContrapeso)));
        info.append(String.format("Nª MÁQUINA: %s\n", StringUtils.noNull(this.numRAE)));
        info.append(String.format("CONTRATO: %s\n", this.tipoContrato));
        if(!StringUtils.isEmpty(servicios)){
            info.append("\n");
            info.append(servicios.replace("|", "\n"));
            info.append("\n");
        }
        if(!StringUtils.isEmpty(observaciones)){
            info.append("OBSERVACIONES: ");
            info.append(observaciones.replace("|", "\n"));
        }
        return info.toString();
    }

    /**
     * Name, address, town and guiasCabina always come first, each null written as empty. gexxi
     * then chooses between two forms. When false, it adds the operator lines and the warning
     * banners. When true, it adds the services and the last maintenance date.
     */
    public String getInfoGexxi(boolean gexxi) {
        String nomApa = getNombreAparato();
        String domApa = getDomicilioAparato();
        String ciudadApa = getPoblacionAparato();
        String GuiasCabina = getGuiasCabina();
        String identificacion = getReferenciaAparato();
        String abreviaturaContrato = getTipoTelefono();
        String tipoVerificacion = getTipoParacaidas();
        StringBuilder info = new StringBuilder(nomApa==null?"":nomApa); info.append("\n"); info.append(domApa==null?"":domApa);
        info.append("\n"); info.append(ciudadApa==null?"":ciudadApa);
        info.append("\n"); info.append(GuiasCabina==null?"":GuiasCabina);
        if (identificacion!=null) {info.append("\nIdentif. Apar.:"); info.append(identificacion);}
        if (!gexxi && abreviaturaContrato!=null) {info.append("\nOpe. Aviso:"); info.append(abreviaturaContrato);}
        if (!gexxi && tipoVerificacion!=null) {info.append("\nOpe. Mto.:"); info.append(tipoVerificacion);}
        // DateFormat.getInstance() formats with the default locale's short date and time style.
        if (getFechaProximoEngrase() != null) { info.append("\nPróximo Mto.: "); info.append(DateFormat.getInstance().format(getFechaProximoEngrase()));}
        if (!gexxi) {
            if (isAtencionPreferente()) {info.append("\n*** ASCENSOR CONFLICTIVO ***");}
            if (isTecalamin()) {info.append("\n*** ASCENSOR PARADO ***");}
            if (isBoteGrasaEnCM()) {info.append("\n*** PRIORITARIO ***");}
            if (getEstado()==1) {info.append("\n*** ASCENSOR PARADO POR GEXXI ***");}
        }
        else {
            // Only a null services value is skipped here, so an empty one still adds a newline.
            if (getServicios() != null) {info.append("\n"); info.append(getServicios().replace("|", "\n"));}
            if (getFechaUltimoEngrase() != null && !Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp()) {info.append("\nÚltimo Mto.: "); info.append(DateFormat.getInstance().format(getFechaUltimoEngrase()));}
        }
        return info.toString();
    }

    public String getNumRAE() {
        return this.numRAE;
    }

    public void setNumRAE(String value) {
        this.numRAE = value;
    }

    public String getModelo() {
        return this.modelo;
    }

    public void setModelo(String value) {
        this.modelo = value;
    }

    public List<Contacto> getContactos() {
        return this.contactos;
    }

    public void setContactos(List<Contacto> value) {
        this.contactos = value;
    }

    public String getTipoTelefono() {
        return this.tipoTelefono;
    }

    public void setTipoTelefono(String value) {
        this.tipoTelefono = value;
    }

    public String getTipoParacaidas() {
        return this.tipoParacaidas;
    }

    public void setTipoParacaidas(String value) {
        this.tipoParacaidas = value;
    }

    public String getTipoSalaMaquinas() {
        return this.tipoSalaMaquinas;
    }

    public void setTipoSalaMaquinas(String value) {
        this.tipoSalaMaquinas = value;
    }

    public String getSituacionSalaMaquinas() {
        return this.situacionSalaMaquinas;
    }

    public void setSituacionSalaMaquinas(String value) {
        this.situacionSalaMaquinas = value;
    }

    public String getGrupoTractor() {
        return this.grupoTractor;
    }

    public void setGrupoTractor(String value) {
        this.grupoTractor = value;
    }

    public String getGuiasCabina() {
        return this.guiasCabina;
    }

    public void setGuiasCabina(String value) {
        this.guiasCabina = value;
    }

    public String getTipoSuspension() {
        return this.tipoSuspension;
    }

    public void setTipoSuspension(String value) {
        this.tipoSuspension = value;
    }

    public String getGuiasContrapeso() {
        return this.guiasContrapeso;
    }

    public void setGuiasContrapeso(String value) {
        this.guiasContrapeso = value;
    }

    public String getUbicacionContrapeso() {
        return this.ubicacionContrapeso;
    }

    public void setUbicacionContrapeso(String value) {
        this.ubicacionContrapeso = value;
    }

    public String getLimiteCabina() {
        return this.limiteCabina;
    }

    public void setLimiteCabina(String value) {
        this.limiteCabina = value;
    }

    public String getTipoEngraseCabina() {
        return this.tipoEngraseCabina;
    }

    public void setTipoEngraseCabina(String value) {
        this.tipoEngraseCabina = value;
    }

    public String getTipoEngraseContrapesos() {
        return this.tipoEngraseContrapesos;
    }

    public void setTipoEngraseContrapesos(String value) {
        this.tipoEngraseContrapesos = value;
    }

    public String getTipoEngrasePoleas() {
        return this.tipoEngrasePoleas;
    }

    public void setTipoEngrasePoleas(String value) {
        this.tipoEngrasePoleas = value;
    }

    public boolean isBoteGrasaEnCM() {
        return this.boteGrasaEnCM;
    }

    public void setBoteGrasaEnCM(boolean value) {
        this.boteGrasaEnCM = value;
    }

    public boolean isTecalamin() {
        return this.tecalamin;
    }

    public void setTecalamin(boolean value) {
        this.tecalamin = value;
    }

    public String getCodigoRevision() {
        return this.codigoRevision;
    }

    public void setCodigoRevision(String value) {
        this.codigoRevision = value;
    }

    public boolean isServicio24Horas() {
        return this.servicio24Horas;
    }

    public void setServicio24Horas(boolean value) {
        this.servicio24Horas = value;
    }

    public String getFechaGarantia() {
        return this.fechaGarantia;
    }

    public void setFechaGarantia(String value) {
        this.fechaGarantia = value;
    }

    public boolean isFestivoReducido() {
        return this.festivoReducido;
    }

    public void setFestivoReducido(boolean value) {
        this.festivoReducido = value;
    }

    public boolean isAtencionPreferente() {
        return this.atencionPreferente;
    }

    public void setAtencionPreferente(boolean value) {
        this.atencionPreferente = value;
    }

    public String getServicios() {
        return this.servicios;
    }

    public String getTelefonoContactoCliente(){
        return telefonoContactoCliente;
    }

    public void setTelefonoContactoCliente(String telefonoContactoCliente) {
        this.telefonoContactoCliente = telefonoContactoCliente;
    }

    public void setServicios(String value) {
        this.servicios = value;
    }

    public double getImporteMto() {
        return this.importeMto;
    }

    public void setImporteMto(double value) {
        this.importeMto = value;
    }

    public String getCodigoAdmin() {
        return this.codigoAdmin;
    }

    public void setCodigoAdmin(String value) {
        this.codigoAdmin = value;
    }

    public int getEstado() {
        return this.estado;
    }

    public void setEstado(int value) {
        this.estado = value;
    }

    public Date getFechaUltimoEngrase() {
        return this.fechaUltimoEngrase;
    }

    public void setFechaUltimoEngrase(Date value) {
        this.fechaUltimoEngrase = value;
    }

    public String getCodigoCheckSeg() {
        return this.codigoCheckSeg;
    }

    public void setCodigoCheckSeg(String value) {
        this.codigoCheckSeg = value;
    }

    public Date getFechaProximoEngrase() {
        return this.fechaProximoEngrase;
    }

    public void setFechaProximoEngrase(Date value) {
        this.fechaProximoEngrase = value;
    }

    public String getCodigoDel() {
        return this.codigoDel;
    }

    public void setCodigoDel(String value) {
        this.codigoDel = value;
    }

    public Date getFechaProximaInspeccion() {
        return this.fechaProximaInspeccion;
    }

    public void setFechaProximaInspeccion(Date value) {
        this.fechaProximaInspeccion = value;
    }

    /**
     * Exact one-letter match against tipoTelefono; null or any other value gives false. isZonaE
     * and isFGC do the same with "O" and "F".
     */
    public boolean isMetro() {
        return this.tipoTelefono != null && this.tipoTelefono.equals("M");
    }

    public boolean isZonaE() {
        return this.tipoTelefono != null && this.tipoTelefono.equals("O");
    }

    public boolean isFGC() {
        return this.tipoTelefono != null && this.tipoTelefono.equals("F");
    }

    public String getMarca() {
        return this.marca;
    }

    public void setMarca(String value) {
        this.marca = value;
    }

    public String getBastidor() {
        return this.bastidor;
    }

    /**
     * Returns boteGrasaEnCM boxed, so it mirrors isBoteGrasaEnCM and never returns null.
     */
    public Boolean getAsistencia22() {
        return this.boteGrasaEnCM;
    }

    public void setBastidor(String value) {
        this.bastidor = value;
    }

    public String getOperarioId() {
        return this.operarioId;
    }

    public void setOperarioId(String value) {
        this.operarioId = value;
    }

    public int getNumVisita() {
        return this.numVisita;
    }

    public void setNumVisita(int value) {
        this.numVisita = value;
    }

    public String getPlantillaId() {
        return this.plantillaId;
    }

    public void setPlantillaId(String value) {
        this.plantillaId = value;
    }

    public String getRevmesanu() {
        return this.revmesanu;
    }

    public void setRevmesanu(String value) {
        this.revmesanu = value;
    }

    public boolean isPlus() {
        return this.plus;
    }

    public void setPlus(boolean value) {
        this.plus = value;
    }

    public boolean isMoroso() {
        return this.moroso;
    }

    public void setMoroso(boolean value) {
        this.moroso = value;
    }

    public Date getProximaFechaAvi() {
        return this.proximaFechaAvi;
    }

    public Date getProximaFechaEng() {
        return this.proximaFechaEng;
    }

    public boolean isTratoEspecial() {
        return this.tratoEspecial;
    }

    public Boolean getCheckGSMCliente() {
        return this.checkGSMCliente;
    }

    public void setCheckGSMCliente(Boolean checkGSMCliente) {
        this.checkGSMCliente = checkGSMCliente;
    }

    public Boolean getCheckPhilbert() {
        return this.checkPhilbert;
    }

    public void setCheckPhilbert(Boolean value) {
        this.checkPhilbert = value;
    }

    public Boolean getCheckRPM() {
        return this.checkRPM;
    }

    public void setCheckRPM(Boolean value) {
        this.checkRPM = value;
    }

    public String getContratoTelfDescripcion() {
        return this.contratoTelfDescripcion;
    }

    public void setContratoTelfDescripcion(String value) {
        this.contratoTelfDescripcion = value;
    }

    public String getPersonaContacto() {
        return this.personaContacto;
    }

    public void setPersonaContacto(String personaContacto) {
        this.personaContacto = personaContacto;
    }

    public String getTelefonoContacto() {
        return this.telefonoContacto;
    }

    public void setTelefonoContacto(String telefonoContacto) {
        this.telefonoContacto = telefonoContacto;
    }

    public String getObservacionesPDA() {
        return this.observacionesPDA;
    }

    public void setObservacionesPDA(String observacionesPDA) {
        this.observacionesPDA = observacionesPDA;
    }

    public boolean isSinContrato() {
        return sinContrato;
    }

    public void setSinContrato(boolean sinContrato) {
        this.sinContrato = sinContrato;
    }

    public String getLocalizacion() {
        return localizacion;
    }

    public void setLocalizacion(String localizacion) {
        this.localizacion = localizacion;
    }

    public boolean isPrioritario() {
        return this.prioritario;
    }

    public void setPrioritario(boolean prioritario) {
        this.prioritario = prioritario;
    }

    public boolean isImpagado() {
        return impagado;
    }

    public void setImpagado(boolean impagado) {
        this.impagado = impagado;
    }

    public boolean isFestivoNormal() {
        return festivoNormal;
    }

    public void setFestivoNormal(boolean festivoNormal) {
        this.festivoNormal = festivoNormal;
    }

    public boolean isOpEspecialPue() {
        return this.opEspecialPue;
    }

    public void setOpEspecialPue(boolean opEspecialPue) {
        this.opEspecialPue = opEspecialPue;
    }

    public boolean isOpEspecialTel() {
        return this.opEspecialTel;
    }

    public void setOpEspecialTel(boolean opEspecialTel) {
        this.opEspecialTel = opEspecialTel;
    }

    public Date getFechaUltimaInspeccion() {
        return fechaUltimaInspeccion;
    }

    public void setFechaUltimaInspeccion(Date fechaUltimaInspeccion) {
        this.fechaUltimaInspeccion = fechaUltimaInspeccion;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTipoCliente() {
        return tipoCliente;
    }

    public void setTipoCliente(String tipoCliente) {
        this.tipoCliente = tipoCliente;
    }

    /**
     * Returns the same value as isClientePrioritario further down.
     */
    public boolean getClientePrioritario() {
        return clientePrioritario;
    }

    public void setClientePrioritario(boolean clientePrioritario) {
        this.clientePrioritario = clientePrioritario;
    }

    public String getCodFrecuenciaMantenimiento() {
        return codFrecuenciaMantenimiento;
    }

    public void setCodFrecuenciaMantenimiento(String codFrecuenciaMantenimiento) {
        this.codFrecuenciaMantenimiento = codFrecuenciaMantenimiento;
    }

    public String getObsAnomalias() {
        return obsAnomalias;
    }

    public void setObsAnomalias(String obsAnomalias) {
        this.obsAnomalias = obsAnomalias;
    }

    public String getTipoRevision() {
        return tipoRevision;
    }

    public void setTipoRevision(String tipoRevision) {
        this.tipoRevision = tipoRevision;
    }

    /**
     * Maps a three-letter revision code to a lowercase label, for example "TRI" to "trimestral";
     * any other code gives an empty string. A switch on a String throws NullPointerException for
     * null, so callers must pass non-null text.
     */
    public static String tipoRevisionLazaro(String tipo) {
        String tipoRevision;
        switch (tipo) {
            case "BIM":
                tipoRevision = "bimensual";
                break;
            case "CUA":
                tipoRevision = "cuatrimestral";
                break;
            case "MEN":
                tipoRevision = "mensual";
                break;
            case "SEM":
                tipoRevision = "semestral";
                break;
            case "TRI":
                tipoRevision = "trimestral";
                break;
            case "ANU":
                tipoRevision = "anual";
                break;
            default:
                tipoRevision = "";
                break;
        }
        return tipoRevision;
    }

    /**
     * Maps a three-letter device code to its label, for example "PUE" to "Puerta", with an empty
     * string for unknown codes. Like tipoRevisionLazaro, it throws NullPointerException for null
     * input.
     */
    public static String tipoAparatoLazaro(String tipos) {
        String tipoAparato;
        switch (tipos) {
            case "DHM":
                tipoAparato = "Plataformas DHM Unifamiliares";
                break;
            case "MCH":
                tipoAparato = "Ascensores Montacoches";
                break;
            case "MRG":
                tipoAparato = "Ascensores Montacargas";
                break;
            case "AE1":
                tipoAparato = "As. Electrico sin Cuar. Maqui.";
                break;
            case "AE2":
                tipoAparato = "As. Electrico con Cuar. Maqui.";
                break;
            case "AH1":
                tipoAparato = "As. Hidraulico sin Cuar. Maqui.";
                break;
            case "AH2":
                tipoAparato = "As. Hidraulico Cuar. Maqui.";
                break;
            case "SES":
                tipoAparato = "Salvaesc. Silla";
                break;
            case "SEP":
                tipoAparato = "Salvaesc. Plataforma";
                break;
            case "PMH":
                tipoAparato = "Platafo. Montacoches";
                break;
            case "PMG":
                tipoAparato = "Platafo. Montacargas";
                break;
            case "PMM":
                tipoAparato = "Plat. Mont. Mixta Hidráulica";
                break;
            case "PMP":
                tipoAparato = "Platafo. Montaplatos";
                break;
            case "PDH":
                tipoAparato = "Plataforma Deslizante Horizontal";
                break;
            case "PUE":
                tipoAparato = "Puerta";
                break;
            case "UNI":
                tipoAparato = "Ascensores Unifamiliar";
                break;
            case "CLI":
                tipoAparato = "CLINIC PROTOCOLO 103493";
                break;
            default:
                tipoAparato = "";
                break;
        }
        return tipoAparato;
    }

    public String getPosicion() {
        return posicion;
    }

    public void setPosicion(String posicion) {
        this.posicion = posicion;
    }

    public String getContrato() {
        return this.contrato;
    }

    public void setContrato(String value) {
        this.contrato = value;
    }

    public String getTipoDescripcion() {
        return this.tipoDescripcion;
    }

    public void setTipoDescripcion(String value) {
        this.tipoDescripcion = value;
    }

    public String getNotas() {
        return this.notas;
    }

    public void setNotas(String value) {
        this.notas = value;
    }

    public boolean isFotosObligatorias() {
        return this.fotosObligatorias;
    }

    public void setFotosObligatorias(boolean value) {
        this.fotosObligatorias = value;
    }

    public String getNombreZona() {
        return this.nombreZona;
    }

    public void setNombreZona(String value) {
        this.nombreZona = value;
    }

    public void setProximaFechaAvi(Date proximaFechaAvi) {
        this.proximaFechaAvi = proximaFechaAvi;
    }

    public void setProximaFechaEng(Date proximaFechaEng) {
        this.proximaFechaEng = proximaFechaEng;
    }

    public String getCodigoQr() {
        return this.codigoQr;
    }

    public void setCodigoQr(String value) {
        this.codigoQr = value;
    }
    public void setTratoEspecial(boolean value) {
        this.tratoEspecial = value;
    }
    public boolean isClientePrioritario() {
        return this.clientePrioritario;
    }

    public String getCicloMantenimiento() {
        return this.cicloMantenimiento;
    }

    public void setCicloMantenimiento(String ciclo) {
        this.cicloMantenimiento = ciclo;
    }

    public boolean isSa24H() {
        return this.sa24H;
    }

    public void setSa24H(boolean sa24H) {
        this.sa24H = sa24H;
    }

    public boolean isServicio2030() {
        return this.servicio2030;
    }

    public void setServicio2030(boolean servicio2030) {
        this.servicio2030 = servicio2030;
    }

    public String getTipoAparato2() {
            return this.tipoAparato2;
        }

    public void setTipoAparato2(String tipoAparato2) {
        this.tipoAparato2 = tipoAparato2;
    }

        public boolean isCambioPila() {
            return this.cambioPila;
        }

        public void setCambioPila(boolean cambioPila) {
            this.cambioPila = cambioPila;
        }

        public String getMesCamPila() {
            return this.mesCamPila;
        }

        public void setMesCamPila(String mesCamPila) {
            this.mesCamPila = mesCamPila;
        }


        public String getTipoPila() {
            return this.tipoPila;
        }

        public void setTipoPila(String tipoPila) {
            this.tipoPila = tipoPila;
    }

        public String getReparacion24h() {
            return this.reparacion24h;
        }

        public void setReparacion24h(String reparacion24h) {
            this.reparacion24h = reparacion24h;
        }

        public double getImporteRep24h() {
            return this.importeRep24h;
        }

        public void setImporteRep24h(double value) {
            this.importeRep24h = value;
        }

        public double getTiempoMantenimiento() {
            return this.tiempoMantenimiento;
        }

        public void setTiempoMantenimiento(double value) {
            this.tiempoMantenimiento = value;
        }

        public String getCodigoModelo() {
        return this.codigoModelo;
    }

    public void setCodigoModelo(String value) {
        this.codigoModelo = value;
    }

        public String getModeloDescripcion() {
        return this.modeloDescripcion;
    }

    public void setModeloDescripcion(String value) {
        this.modeloDescripcion = value;
    }

    public String getTelefonoAparato() {
        return this.telefonoAparato;
    }

    public void setTelefonoAparato(String value) {
        this.telefonoAparato = value;
    }

    public String getMovil() {
        return this.movil;
    }

    public void setMovil(String value) {
        this.movil = value;
    }

    public String getFormaPagoCodigo() {
        return this.formaPagoCodigo;
    }

    public void setFormaPagoCodigo(String value) {
        this.formaPagoCodigo = value;
    }

    public String getFormaPagoDescripcion() {
        return this.formaPagoDescripcion;
    }

    public void setFormaPagoDescripcion(String value) {
        this.formaPagoDescripcion = value;
    }

    public String getRemesaCodigo() {
        return this.remesaCodigo;
    }

    public void setRemesaCodigo(String value) {
        this.remesaCodigo = value;
    }

    public String getRemesaDescripcion() {
        return this.remesaDescripcion;
    }

    public void setRemesaDescripcion(String value) {
        this.remesaDescripcion = value;
    }

    public String getRecordatorioAparato() {
        return this.recordatorioAparato;
    }

    public void setRecordatorioAparato(String value) {
        this.recordatorioAparato = value;
    }

    public double getImporteMantenimiento() {
        return this.importeMantenimiento;
    }

    public void setImporteMantenimiento(double value) {
        this.importeMantenimiento = value;
    }

    public boolean isMantenimientoObligatorio() {
        return this.mantenimientoObligatorio;
    }

    public void setMantenimientoObligatorio(boolean value) {
        this.mantenimientoObligatorio = value;
    }

    public boolean isFotosObligatorio() {
        return this.fotosObligatorio;
    }

    public void setFotosObligatorio(boolean value) {
        this.fotosObligatorio = value;
    }

    public String getNumSerie() {
        return this.numSerie;
    }

    public void setNumSerie(String value) {
        this.numSerie = value;
    }

    public String getTipoRevisionOT() {
        return this.TipoRevisionOT;
    }

    public void setTipoRevisionOT(String value) {
        this.TipoRevisionOT = value;
    }
    public String getEscalera() {
        return this.escalera;
    }

    public void setEscalera(String value) {
        this.escalera = value;
    }
    public String getTelPresidente() {
        return this.telPresidente;
    }

    public void setTelPresidente(String value) {
        this.telPresidente = value;
    }
    public String getEmailPresidente() {
        return this.emailPresidente;
    }

    public void setEmailPresidente(String value) {
        this.emailPresidente = value;
    }

    public String getLlaves() {
        return this.llaves;
    }

    public void setLlaves(String value) {
        this.llaves = value;
    }
    public String getTelCabina() {
        return this.telCabina;
    }

    public void setTelCabina(String value) {
        this.telCabina = value;
    }
    public boolean isServicio21Horas() {
        return this.servicio21Horas;
    }
    public void setServicio21Horas(boolean value) {
        this.servicio21Horas = value;
    }
    public boolean isServicio22Horas() {
        return servicio22Horas;
    }

    public void setServicio22Horas(boolean servicio22Horas) {
        this.servicio22Horas = servicio22Horas;
    }

    public boolean isServicioGsm() {
        return servicioGsm;
    }

    public void setServicioGsm(boolean servicioGsm) {
        this.servicioGsm = servicioGsm;
    }

    public boolean isServicio24hReparacion() {
        return servicio24hReparacion;
    }

    public void setServicio24hReparacion(boolean servicio24hReparacion) {
        this.servicio24hReparacion = servicio24hReparacion;
    }

    public String getOrden() {
        return orden;
    }
    public void setOrden(String orden) {
        this.orden = orden;
    }

    public boolean isSt24h() {
        return st24h;
    }

    public void setSt24h(boolean st24h) {
        this.st24h = st24h;
    }

    public boolean isContratado() {
        return contratado;
    }

    public void setContratado(boolean contratado) {
        this.contratado = contratado;
    }

    public String getEdificio() {
        return edificio;
    }

    public void setEdificio(String edificio) {
        this.edificio = edificio;
    }

    /**
     * Boxes the primitive flag, so it never returns null.
     */
    public Boolean getPagoPendiente() {
        return pagoPendiente;
    }

    public void setPagoPendiente(boolean pagoPendiente) {
        this.pagoPendiente = pagoPendiente;
    }

    public String getTipoPlaning() {
        return tipoPlaning;
    }

    public void setTipoPlaning(String tipoPlaning) {
        this.tipoPlaning = tipoPlaning;
    }


    public boolean isPlantillaTecnicaNoModificable() {
        return plantillaTecnicaNoModificable;
    }

    public void setPlantillaTecnicaNoModificable(boolean plantillaTecnicaNoModificable) {
        this.plantillaTecnicaNoModificable = plantillaTecnicaNoModificable;
    }

    public String getLocalCle() {
        return localCle;
    }

    public void setLocalCle(String localCle) {
        this.localCle = localCle;
    }

    public boolean isInspeccionSolicitada() {
        return inspeccionSolicitada;
    }

    public String getCodigoVisita() {
        return codigoVisita;
    }

    public void setCodigoVisita(String codigoVisita) {
        this.codigoVisita = codigoVisita;
    }

    public String getOrdenMantenimiento() {
        return ordenMantenimiento;
    }

    public void setOrdenMantenimiento(String ordenMantenimiento) {
        this.ordenMantenimiento = ordenMantenimiento;
    }

    public boolean isLlamarQuedar() {
        return llamarQuedar;
    }

    public void setLlamarQuedar(boolean llamar) {
       this.llamarQuedar = llamar;
    }


    /**
     * Turns month number 1 to 12 into its Spanish name; 0, 13 or any other value gives an empty
     * string. The isOnLevel blocks pass a 0-based mask index plus one.
     */
    public String getMes (int mes){
        switch (mes){
            case 1:
                return "Enero";
            case 2:
                return "Febrero";
            case 3:
                return "Marzo";
            case 4:
                return "Abril";
            case 5:
                return "Mayo";
            case 6:
                return "Junio";
            case 7:
                return "Julio";
            case 8:
                return "Agosto";
            case 9:
                return "Septiembre";
            case 10:
                return "Octubre";
            case 11:
                return "Noviembre";
            case 12:
                return "Diciembre";
            default:
                return "";
        }
    }


}
