/*
 * Holds one work order and its device, contact, planning and maintenance data, persisted through
 * ORMLite, where each @DatabaseField field becomes a column named after the field. The scalar
 * fields are reached only through plain getters and setters, and getInfoAparato joins the device
 * and contact fields into one multi-line text. The equipment lists carry no annotation, so ORMLite
 * neither writes nor reads them: they are null on a new or loaded instance until their setters are
 * called. The string constants are type codes offered to other classes and are not read inside
 * this class.
 */
package com.dorderel.models.pci;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class OTPCI {
    /**
     * Type codes, one per equipment kind; all ten values differ, so comparing a code with equals
     * against these constants picks out exactly one kind.
     */
    public static final String EXTINTOR = "EX";
    public static final String BIES = "BI";
    public static final String COLUMNA_SECA = "CC";
    public static final String DETECTOR = "DT";
    public static final String DETECTOR_INVENTARIO = "DTIN";
    public static final String GRUPO_ABASTECIMIENTO = "GA";
    public static final String GRUPO_ABASTECIMIENTO_DA = "GADA";
    public static final String GRUPO_ABASTECIMIENTO_BJ = "GABJ";
    public static final String GRUPO_ABASTECIMIENTO_GD = "GAGD";
    public static final String GRUPO_ABASTECIMIENTO_GE = "GAGE";

    /**
     * id = true makes this the primary key with no generation, so the caller must set a unique
     * value through setId before a create; a second create with the same id breaks the primary-key
     * constraint.
     */
    @DatabaseField(id = true)
    int id;

    /**
     * No columnName is given, so the column takes the field name P_PERIODO exactly as written,
     * upper case and underscore included.
     */
    @DatabaseField
    String P_PERIODO;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @DatabaseField
    String codigoOperario;

    @DatabaseField
    String numOT;

    /**
     * Like the other Date columns, this is nullable and stays null until set; the getter hands
     * back the stored Date object itself, so changing it changes this record.
     */
    @DatabaseField
    Date fechaOT;

    @DatabaseField
    String codigoAparato;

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
    String observaciones;

    @DatabaseField
    Date fechaFin;

    /**
     * Kept as a boolean column; as a primitive it defaults to false, so a new instance reports
     * false from isFechaTraspaso until it is set.
     */
    @DatabaseField
    boolean fechaTraspaso;

    @DatabaseField
    String info;

    @DatabaseField
    String personaContacto;

    @DatabaseField
    String telefonoContacto;

    @DatabaseField
    String email;

    @DatabaseField
    Date fechaPlanning;

    @DatabaseField
    String nombreCliente;

    @DatabaseField
    String ejercicioMan;

    @DatabaseField
    String mesMan;

    /**
     * All the ids go into one text column; this class stores and returns the string as given,
     * without splitting or checking it.
     */
    @DatabaseField
    String idExtintoresEliminados;

    @DatabaseField
    String ident;

    public String getCodigoOperario() {
        return codigoOperario;
    }

    public void setCodigoOperario(String codigoOperario) {
        this.codigoOperario = codigoOperario;
    }

    public String getNumOT() {
        return numOT;
    }

    public void setNumOT(String numOT) {
        this.numOT = numOT;
    }

    public Date getFechaOT() {
        return fechaOT;
    }

    public void setFechaOT(Date fechaOT) {
        this.fechaOT = fechaOT;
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

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public Date getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public boolean isFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(boolean fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getFechaPlanning() {
        return fechaPlanning;
    }

    public void setFechaPlanning(Date fechaPlanning) {
        this.fechaPlanning = fechaPlanning;
    }

    public String getNombreCliente() {
        return nombreCliente;
    }

    public void setNombreCliente(String nombreCliente) {
        this.nombreCliente = nombreCliente;
    }

    public String getEjercicioMan() {
        return ejercicioMan;
    }

    public void setEjercicioMan(String ejercicioMan) {
        this.ejercicioMan = ejercicioMan;
    }

    public String getMesMan() {
        return mesMan;
    }

    public void setMesMan(String mesMan) {
        this.mesMan = mesMan;
    }

    /**
     * Reads each field through its getter, so an override of any getter changes the text produced
     * here.
     */
    public String getInfoAparato() {
        String nombre = getNombreAparato();
        String domicilio = getDomicilioAparato();
        String poblacion = getPoblacionAparato();
        String referencia = getReferenciaAparato();
        String telefono = getTelefonoContacto();
        String persona = getPersonaContacto();

        // Each null part becomes an empty string, never the text null, so the result always has
        // five newlines and six lines, and a blank line keeps its place. Only the phone and
        // contact lines get a label, and only when non-null. For example, nombre "Almacén",
        // telefono "600" and all others null give "Almacén\n\n\n\nTélf: 600\n". An empty but
        // non-null telefono still prints the bare "Télf: " label.
        return (nombre != null ? nombre : "") +
                "\n" + (domicilio != null ? domicilio : "")  +
                "\n" + (poblacion != null ? poblacion : "")  +
                "\n" + (referencia != null ? referencia : "")  +
                "\n" + (telefono != null ? "Télf: " + telefono : "")  +
                "\n" + (persona != null ? "Contacto: " + persona  : "");
    }

    public String getP_PERIODO() {
        return P_PERIODO;
    }

    public void setP_PERIODO(String p_PERIODO) {
        this.P_PERIODO = p_PERIODO;
    }

    List<EquipoOTPCIEX> listEX;

    public List<EquipoOTPCIEX> getListEX() {
        return listEX;
    }

    public void setListEX(List<EquipoOTPCIEX> listEX) {
        this.listEX = listEX;
    }

    List<EquipoOTPCIBI> listBI;

    public List<EquipoOTPCIBI> getListBI() {
        return listBI;
    }

    public void setListBI(List<EquipoOTPCIBI> listBI) {
        this.listBI = listBI;
    }

    List<EquipoOTPCICS> listCS;

    public List<EquipoOTPCICS> getListCS() {
        return listCS;
    }

    public void setListCS(List<EquipoOTPCICS> listCS) {
        this.listCS = listCS;
    }


    List<EquipoOTPCIDT> listDT;

    public List<EquipoOTPCIDT> getListDT() {
        return listDT;
    }

    public void setListDT(List<EquipoOTPCIDT> listDT) {
        this.listDT = listDT;
    }


    List<EquipoOTPCIDTINV> listDTINV;

    public List<EquipoOTPCIDTINV> getListDTINV() {
        return listDTINV;
    }

    public void setListDTINV(List<EquipoOTPCIDTINV> listDTINV) {
        this.listDTINV = listDTINV;
    }


    List<EquipoOTPCIGA> listGA;

    public List<EquipoOTPCIGA> getListGA() {
        return listGA;
    }

    public void setListGA(List<EquipoOTPCIGA> listGA) {
        this.listGA = listGA;
    }


    /**
     * The list field names follow the type-code constants (GABJ, GADA, GAGE, GAGD) while the
     * element types have their own names, so adding a kind means matching a new constant, field
     * and getter pair.
     */
    List<EquipoOTPCIGABOMJOC> listGABJ;

    public List<EquipoOTPCIGABOMJOC> getListGABJ() {
        return listGABJ;
    }

    public void setListGABJ(List<EquipoOTPCIGABOMJOC> listGABJ) {
        this.listGABJ = listGABJ;
    }


    List<EquipoOTPCIGADEPAGU> listGADA;

    public List<EquipoOTPCIGADEPAGU> getListGADA() {
        return listGADA;
    }

    public void setListGADA(List<EquipoOTPCIGADEPAGU> listGADA) {
        this.listGADA = listGADA;
    }


    List<EquipoOTPCIGAGRUELE> listGAGE;

    public List<EquipoOTPCIGAGRUELE> getListGAGE() {
        return listGAGE;
    }

    public void setListGAGE(List<EquipoOTPCIGAGRUELE> listGAGE) {
        this.listGAGE = listGAGE;
    }


    List<EquipoOTPCIGAGRUDIE> listGAGD;

    public List<EquipoOTPCIGAGRUDIE> getListGAGD() {
        return listGAGD;
    }

    public void setListGAGD(List<EquipoOTPCIGAGRUDIE> listGAGD) {
        this.listGAGD = listGAGD;
    }


    /**
     * Replaces the whole stored string; to add one id the caller must build the full new value
     * first.
     */
    public void setIdExtintoresEliminados(String ids){
        this.idExtintoresEliminados = ids;
    }

    public String getIdExtintoresEliminados(){
        return this.idExtintoresEliminados;
    }

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }
}
