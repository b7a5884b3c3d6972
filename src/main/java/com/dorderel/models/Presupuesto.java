/*
 * Holds a persisted quote whose columns use the C_ field names, each reached through a getter and
 * setter with a descriptive name. The local generated id and C_ID are separate keys. The line list
 * is read and written by Gson under the key "Lineas" and is not an ORMLite column, while photos
 * are kept only in memory. Three methods derive values from the stored codes: getSituacionAsText
 * turns C_ACE into a label, isValidForEmail rejects three C_ACE codes, and getReferencia builds a
 * display reference.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class Presupuesto {
    @DatabaseField(generatedId = true)
    int id;

    /**
     * ORMLite uses the field name as the column name by default, so renaming any of these C_
     * fields changes its column, while the descriptive getters and setters keep the Java API
     * stable.
     */
    @DatabaseField
    String C_EJE;
    @DatabaseField
    String C_NEG;
    @DatabaseField
    String C_NUMPRE;
    @DatabaseField
    String C_TIPPRE;
    @DatabaseField
    String C_CODOPE;
    @DatabaseField
    String C_CODCLI;
    @DatabaseField
    String C_NOMCLI;
    @DatabaseField
    String C_OBS;
    @DatabaseField
    String C_ANE;
    /**
     * Indexed for lookups. Exposed as getIdDorderel, and kept separate from the local generated id.
     */
    @DatabaseField(index = true)
    int C_ID;
    @DatabaseField
    Date C_FECHA;
    @DatabaseField
    String C_CODAPA;
    @DatabaseField
    String C_NOMAPA;
    @DatabaseField
    String C_DOMAPA;
    @DatabaseField
    String C_DPAPA;
    @DatabaseField
    String C_POBAPA;
    @DatabaseField
    String C_LOCAPA;
    @DatabaseField
    String C_CODADM;
    @DatabaseField
    String C_ACE;
    @DatabaseField
    Date C_FECACE;
    @DatabaseField
    String C_TIP;
    @DatabaseField
    String C_PERCON;
    @DatabaseField
    String C_TEL;
    @DatabaseField
    String C_TELMOV;
    @DatabaseField
    String C_EMAIL;
    @DatabaseField
    String C_CODIVA;
    /**
     * C_IVA and C_TOT are plain doubles, 0.0 by default, and are stored and returned as given;
     * nothing in this class recomputes the total from the lines.
     */
    @DatabaseField
    double C_IVA;
    @DatabaseField
    double C_TOT;
    /**
     * Independent of isValidForEmail, because this class never combines the two.
     */
    @DatabaseField
    boolean mandarPorEmail;
    @DatabaseField
    Date fechaTraspaso;

    @SerializedName("Lineas")
    List<LineaPresupuesto> lineas;

    @GsonHelper.GSonExclude
    List<Foto> fotos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEjercicio() {
        return C_EJE;
    }

    public void setEjercicio(String ejercicio) {
        C_EJE = ejercicio;
    }

    public String getNegocio() {
        return C_NEG;
    }

    public void setNegocio(String negocio) {
        C_NEG = negocio;
    }

    public String getNumeroPresupuesto() {
        return C_NUMPRE;
    }

    public void setNumeroPresupuesto(String numeroPresupuesto) {
        C_NUMPRE = numeroPresupuesto;
    }

    public String getTipoPresupuesto() {
        return C_TIPPRE;
    }

    public void setTipoPresupuesto(String tipoPresupuesto) {
        C_TIPPRE = tipoPresupuesto;
    }

    public String getCodigoOperario() {
        return C_CODOPE;
    }

    public void setCodigoOperario(String codigoOperario) {
        C_CODOPE = codigoOperario;
    }

    public String getCodigoCliente() {
        return C_CODCLI;
    }

    public void setCodigoCliente(String codigoCliente) {
        C_CODCLI = codigoCliente;
    }

    public String getNombreCliente() {
        return C_NOMCLI;
    }

    public void setNombreCliente(String nombreCliente) {
        C_NOMCLI = nombreCliente;
    }

    public String getObservaciones() {
        return C_OBS;
    }

    public void setObservaciones(String observaciones) {
        C_OBS = observaciones;
    }

    public String getAnexo() {
        return C_ANE;
    }

    public void setAnexo(String anexo) {
        C_ANE = anexo;
    }

    public String getCodigoAparato() {
        return C_CODAPA;
    }

    public void setCodigoAparato(String codigoAparato) {
        C_CODAPA = codigoAparato;
    }

    public String getNombreAparato() {
        return C_NOMAPA;
    }

    public void setNombreAparato(String nombreAparato) {
        C_NOMAPA = nombreAparato;
    }

    public String getDomicilioAparato() {
        return C_DOMAPA;
    }

    public void setDomicilioAparato(String domicilioAparato) {
        C_DOMAPA = domicilioAparato;
    }

    public String getCodigoPostalAparato() {
        return C_DPAPA;
    }

    public void setCodigoPostalAparato(String codigoPostalAparato) {
        C_DPAPA = codigoPostalAparato;
    }

    public String getPoblacionAparato() {
        return C_POBAPA;
    }

    public void setPoblacionAparato(String poblacionAparato) {
        C_POBAPA = poblacionAparato;
    }

    public String getLocalidadAparato() {
        return C_LOCAPA;
    }

    public void setLocalidadAparato(String localidadAparato) {
        C_LOCAPA = localidadAparato;
    }

    public int getIdDorderel() {
        return C_ID;
    }

    public void setIdDorderel(int idDorderel) {
        C_ID = idDorderel;
    }

    public String getCodigoAdministrador() {
        return C_CODADM;
    }

    public void setCodigoAdministrador(String codigoAdministrador) {
        C_CODADM = codigoAdministrador;
    }

    public String getSituacion() {
        return C_ACE;
    }

    /**
     * Turns the situation code into a label: "S", "D" and "N" each have one, and any other
     * non-empty code yields null, as does an empty code.
     */
    public String getSituacionAsText() {
        if (StringUtils.isEmpty(C_ACE)) return null;
        // A switch on a String throws NullPointerException when that String is null, so the
        // StringUtils.isEmpty check above is what any null handling here depends on.
        switch (C_ACE) {
            case "S":
                return "Aceptado";
            case "D":
                return "Desestimado";
            case "N":
                return "En estudio";
            default:
                return null;
        }
    }

    public void setSituacion(String situacion) {
        C_ACE = situacion;
    }

    public Date getFecha() {
        return C_FECHA;
    }

    public void setFecha(Date fecha) {
        C_FECHA = fecha;
    }

    public Date getFechaAceptacion() {
        return C_FECACE;
    }

    public void setFechaAceptacion(Date fechaAceptacion) {
        C_FECACE = fechaAceptacion;
    }

    public String getTipo() {
        return C_TIP;
    }

    public void setTipo(String tipo) {
        C_TIP = tipo;
    }

    public String getPersonaContacto() {
        return C_PERCON;
    }

    public void setPersonaContacto(String personaContacto) {
        C_PERCON = personaContacto;
    }

    public String getTelefono() {
        return C_TEL;
    }

    public void setTelefono(String telefono) {
        C_TEL = telefono;
    }

    public String getTelefonoMovil() {
        return C_TELMOV;
    }

    public void setTelefonoMovil(String telefonoMovil) {
        C_TELMOV = telefonoMovil;
    }

    public String getEmail() {
        return C_EMAIL;
    }

    public void setEmail(String email) {
        C_EMAIL = email;
    }

    public double getTotal() {
        return C_TOT;
    }

    public void setTotal(double total) {
        C_TOT = total;
    }

    public String getCodigoIva() {
        return C_CODIVA;
    }

    public void setCodigoIva(String codigoIva) {
        C_CODIVA = codigoIva;
    }

    public double getIva() {
        return C_IVA;
    }

    public void setIva(double iva) {
        C_IVA = iva;
    }

    public boolean isMandarPorEmail() {
        return mandarPorEmail;
    }

    public void setMandarPorEmail(boolean mandarPorEmail) {
        this.mandarPorEmail = mandarPorEmail;
    }

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }

    public List<LineaPresupuesto> getLineas() {
        return lineas;
    }

    public void setLineas(List<LineaPresupuesto> lineas) {
        this.lineas = lineas;
    }

    public List<Foto> getFotos() {
        return fotos;
    }

    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
    }

    /**
     * Returns false only when C_ACE equals one of these three codes according to
     * StringUtils.isEquals, so any other value, including "S", "D" and "N", counts as valid.
     */
    public boolean isValidForEmail() {
        return !StringUtils.isEquals(C_ACE, "PDAU")
                && !StringUtils.isEquals(C_ACE, "RECH")
                && !StringUtils.isEquals(C_ACE, "ANU");
    }

    public String getReferencia() {
        // A quote with no number yet is labelled "(NUEVO)" whatever its other fields hold.
        if (C_NUMPRE == null) return "(NUEVO)";
        // For example, C_NEG "01", C_NUMPRE "123" and C_ANE "0" give "01-123.0"; because
        // String.format prints a null argument as "null", a missing business or annex appears as
        // that text.
        return String.format("%s-%s.%s", C_NEG, C_NUMPRE, C_ANE);
    }
}
