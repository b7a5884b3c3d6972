/*
 * Persisted ORMLite record for one device, holding its address, client, contract, technical, phone
 * and status data as flat columns keyed by codigoAparato. Most members are plain accessors, but
 * several fields have paired "Text" accessors that turn stored short codes into display labels and
 * back, so the database keeps codes while screens can show and edit labels. getInfo and
 * getObservacionesAparato build multi-line summaries by reading the other getters.
 * validaDatosTecnicos checks the required technical fields through those same getters, so getter
 * formatting such as the stop-count padding affects what counts as filled in.
 */
package com.dorderel.models;

import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.text.DateFormat;
import java.util.Date;

public class AparatoTecAsgonza {
    /**
     * ORMLite id column, so this code is the table's primary key and two instances with the same
     * code address the same row.
     */
    @DatabaseField(id = true)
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
    String tipoAparato;
    @DatabaseField
    String codigoCliente;
    @DatabaseField
    String nombreCliente;
    @DatabaseField
    String codigoZona;
    @DatabaseField
    String tipoContrato;
    /**
     * Primitive coordinates default to 0.0 when never set, so a zero value cannot be told apart
     * from a missing position.
     */
    @DatabaseField
    double latitud;
    @DatabaseField
    double longitud;
    @DatabaseField
    boolean pendienteTraspaso;
    @DatabaseField
    String instalador;
    @DatabaseField
    boolean salaMaquinas;
    @DatabaseField
    String numParadas;
    @DatabaseField
    String velocidad;
    @DatabaseField
    String numRAE;
    @DatabaseField
    String estadoTelefono;
    @DatabaseField
    String tipoTelefono;
    @DatabaseField
    boolean norma8182;
    @DatabaseField
    String observacionesPDA;
    @DatabaseField
    String modelo;
    @DatabaseField
    String telefono;
    @DatabaseField
    String llavin;
    @DatabaseField
    String cerraduraSM;
    @DatabaseField
    String numPersonas;
    @DatabaseField
    String carga;
    @DatabaseField
    String numCables;
    @DatabaseField
    String diametroCable;
    @DatabaseField
    String observaciones;
    @DatabaseField
    String anoInstalacion;
    @DatabaseField
    String modeloTelefono;
    @DatabaseField
    String tipoEdificio;
    @DatabaseField
    boolean echoTestQR;
    @DatabaseField
    boolean echoTest;
    @DatabaseField
    String potenciaMotor;
    /**
     * Shown by getInfo only when estadoAparato is 1.
     */
    @DatabaseField
    Date fechaParo;
    /**
     * getInfo treats the value 1 as the stopped state and prints the PARADO banner for it; other
     * values add nothing.
     */
    @DatabaseField
    int estadoAparato;
    @DatabaseField
    String observacionesCallcenter;
    /**
     * The three piece flags are independent; getInfo prints one line for each flag that is set, or
     * a single fallback line when none are.
     */
    @DatabaseField
    boolean piezas;
    @DatabaseField
    boolean piezasG;
    @DatabaseField
    boolean piezasC;
    @DatabaseField
    int numViviendas;
    @DatabaseField
    Date fechaUltimoEngrase;
    @DatabaseField
    String maniobra;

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

    public String getTipoAparato() {
        return tipoAparato;
    }

    /**
     * Maps the one-letter codes E, H and G to labels; any other stored value, unknown codes
     * included, is returned as stored.
     */
    public String getTipoAparatoText() {
        if (StringUtils.isEquals(tipoAparato, "E")){
            return "Eléctrico";
        }
        if (StringUtils.isEquals(tipoAparato, "H")){
            return "Hidráulico";
        }
        if (StringUtils.isEquals(tipoAparato, "G")){
            return "Guirles";
        }
        return tipoAparato;
    }

    public void setTipoAparato(String tipoAparato) {
        this.tipoAparato = tipoAparato;
    }

    /**
     * Stores only the first character of the label, so "Eléctrico" becomes "E" and "Guirles"
     * becomes "G", which round-trips with getTipoAparatoText; any text starting with one of those
     * letters maps the same way, and null or empty clears the field.
     */
    public void setTipoAparatoText(String tipoAparato) {
        if (tipoAparato!=null && tipoAparato.length()>=1) {
            this.tipoAparato = tipoAparato.substring(0,1);
        } else {
            this.tipoAparato = null;
        }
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

    /**
     * Uses case-sensitive equals, so "N" gives "Mini" but "n" is returned unchanged; null yields
     * null and unlisted codes pass through as stored.
     */
    public String getTipoContratoDescriptivo() {
        if(tipoContrato == null){
            return null;
        }else if(tipoContrato.equals("N")){
            return "Mini";
        }else if(tipoContrato.equals("SR")){
            return "Big";
        }else if(tipoContrato.equals("TR")){
            return "TOP";
        }else if(tipoContrato.equals("ST")){
            return "S-TOP";
        }else {
            return tipoContrato;
        }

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
     * String.format writes a null part as the text "null" with no spaces added, e.g. address
     * "Calle Mayor 1", postal code null and town "Madrid" give "Calle Mayor 1,null,Madrid".
     */
    public String getLocationName() {
        return String.format("%s,%s,%s", domicilioAparato, codigoPostalAparato, poblacionAparato);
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

    /**
     * Left-pads one-character values with a zero, e.g. "5" gives "05" while "12" stays "12";
     * values StringUtils considers empty come back as "", which is what validaDatosTecnicos
     * checks.
     */
    public String getNumParadas() {
        if (StringUtils.isEmpty(this.numParadas)) {
            return "";
        } else {
            if (this.numParadas.length() == 1) {
                return "0" + this.numParadas;
            } else {
                return this.numParadas;
            }
        }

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

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getLlavin() {
        return llavin;
    }

    public void setLlavin(String llavin) {
        this.llavin = llavin;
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

    /**
     * The first four lines (name, address, town, code) are always present, with "" standing in for
     * null; the RAE and reference lines appear only when those values are non-null, so an empty
     * string still adds a bare label.
     */
    public String getInfo() {
        String nomAparato = getNombreAparato();
        String domAparato = getDomicilioAparato();
        String poblacion = getPoblacionAparato();
        String numRAE = getNumRAE();
        String ref = getReferenciaAparato();
        String cod = getCodigoAparato();
        StringBuilder info = new StringBuilder((nomAparato == null ? "" : nomAparato)).append("\n");
        info.append(domAparato == null ? "" : domAparato).append("\n");
        info.append(poblacion == null ? "" : poblacion).append("\n").append(cod==null?"":cod);
        if (numRAE!=null) {
            info.append("\nRAE: ").append(numRAE);
        }
        if (ref!=null) {
            info.append("\nReferencia: ").append(ref);
        }
        if(isPiezas()) {
            info.append("\nPiezas ");
        }
        if(isPiezasG()) {
            info.append("\nGrandes piezas ");
        }
        if(isPiezasC()) {
            info.append("\nPiezas completas ");
        }
        // The fallback line is added only when all three piece flags are false.
        if(!isPiezas() && !isPiezasG() && !isPiezasC()) {
            info.append("\nNo se incluyen piezas ");
        }
        if (getEstadoAparato() == 1){
            info.append("\n*** PARADO ***");
            if (getFechaParo() != null) {
                // getDateInstance formats with the default style of the device's default locale,
                // so the date text varies by locale.
                info.append("\nFecha Paro: " + DateFormat.getDateInstance().format(getFechaParo()));
            }
        }

        return info.toString();
    }

    /**
     * Returns whichever of the two observations is non-null, null when both are, and both
     * separated by a blank line otherwise, e.g. "A" and "B" give "A\n\nB".
     */
    public String getObservacionesAparato() {
        String obsPDA = getObservacionesPDA();
        String obsCallcenter = getObservacionesCallcenter();
        if (obsPDA == null) {
            return obsCallcenter;
        } else {
            if (obsCallcenter == null) {
                return obsPDA;
            } else {
                return obsPDA + "\n" + "\n" + obsCallcenter;
            }
        }
    }

    public String getNumRAE() {
        return numRAE;
    }

    public void setNumRAE(String numRAE) {
        this.numRAE = numRAE;
    }

    public String getEstadoTelefono() {
        return estadoTelefono;
    }

    public void setEstadoTelefono(String estadoTelefono) {
        this.estadoTelefono = estadoTelefono;
    }

    public boolean isNorma8182() {
        return norma8182;
    }

    public void setNorma8182(boolean norma8182) {
        this.norma8182 = norma8182;
    }

    public String getObservacionesPDA() {
        return observacionesPDA;
    }

    public void setObservacionesPDA(String observacionesPDA) {
        this.observacionesPDA = observacionesPDA;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    /**
     * Codes "01" to "05" map to fixed labels; any other value is returned as stored.
     */
    public String getModeloText() {
        if (StringUtils.isEquals(modelo, "01")){
            return "ASCENSOR V < 0,15 M/S";
        }
        if (StringUtils.isEquals(modelo, "02")){
            return "ASCENSOR V > 0,15 M/S";
        }
        if (StringUtils.isEquals(modelo, "03")){
            return "ESCALERA / PASILLO MECÁNICO";
        }
        if (StringUtils.isEquals(modelo, "04")){
            return "PLATAFORMA MONTACARGAS SOLO CARGA";
        }
        if (StringUtils.isEquals(modelo, "05")){
            return "SALVAESCALERAS/SILLA";
        }
        return modelo;
    }

    /**
     * The input is stored first and replaced by a code only when it equals one of the labels from
     * getModeloText exactly, accents and spacing included; any other text stays stored as given.
     */
    public void setModeloText(String modelo) {
        this.modelo = modelo;
        if (StringUtils.isEquals(modelo, "ASCENSOR V < 0,15 M/S")){
            this.modelo = "01";
        }
        if (StringUtils.isEquals(modelo, "ASCENSOR V > 0,15 M/S")){
            this.modelo = "02";
        }
        if (StringUtils.isEquals(modelo, "ESCALERA / PASILLO MECÁNICO")){
            this.modelo = "03";
        }
        if (StringUtils.isEquals(modelo, "PLATAFORMA MONTACARGAS SOLO CARGA")){
            this.modelo = "04";
        }
        if (StringUtils.isEquals(modelo, "SALVAESCALERAS/SILLA")){
            this.modelo = "05";
        }
    }

    public String getTipoTelefono() {
        return tipoTelefono;
    }

    public void setTipoTelefono(String tipoTelefono) {
        this.tipoTelefono = tipoTelefono;
    }

    public String getManiobra() {
        return maniobra;
    }

    public void setManiobra(String maniobra) {
        this.maniobra = maniobra;
    }

    public String getAnoInstalacion() {
        return anoInstalacion;
    }

    public void setAnoInstalacion(String anoInstalacion) {
        this.anoInstalacion = anoInstalacion;
    }

    /**
     * Returns false when any check fails. The phone number is required, with at least 9
     * characters, unless the phone state is "Sin línea" or "Sin teléfono" or the type is "No Tiene
     * Teléfono"; e.g. "91234567" has 8 characters and fails. Stop count is read through
     * getNumParadas, so it is checked after padding.
     */
    public boolean validaDatosTecnicos() {
        String msg = "";
        boolean errMsg = false;
        if (StringUtils.isEmpty(getInstalador())) {
            msg += "Falta informar el instalador!\n";
            errMsg = true;
        }
        if (StringUtils.isEmpty(getTipoAparato())) {
            msg += "Falta informar el tipo de aparato!\n";
            errMsg = true;
        }
        if (StringUtils.isEmpty(getModelo())) {
            msg += "Falta informar el modelo del aparato!\n";
            errMsg = true;
        }
        if (StringUtils.isEmpty(getNumParadas())) {
            msg += "Falta informar el nº de paradas!\n";
            errMsg = true;
        }
        if (StringUtils.isEmpty(getEstadoTelefono())){
            msg += "Falta informar el estado del teléfono!\n";
            errMsg = true;
        }
        if (StringUtils.isEmpty(getTipoTelefono())){
            msg += "Falta informar el tipo de teléfono!\n";
            errMsg = true;
        }
        //Se valida el telefono contra Sin Línea, Sin Teléfono y No tiene Teléfono
        if (StringUtils.isEquals(getEstadoTelefono(), "Sin línea")||StringUtils.isEquals(getEstadoTelefono(), "Sin teléfono")||StringUtils.isEquals(getTipoTelefono(), "No Tiene Teléfono")){
            //No se valida número de teléfono
        }else if (StringUtils.isEmpty(getTelefono()) || StringUtils.length(getTelefono())<9) {
            // Reached only when neither phone exemption applies and the number is empty or shorter
            // than 9 characters.
            msg += "Falta informar el teléfono!\n";
            errMsg = true;
        }
        if (StringUtils.isEmpty(getAnoInstalacion())){
            msg += "Falta informar el año de instalación!\n";
            errMsg = true;
        }
        // An empty motor power also makes the result false, even though it adds no text to msg.
        if (StringUtils.isEmpty(getPotenciaMotor())){
            msg += "";
            errMsg = true;
        }

        return !errMsg;
    }

    public String getModeloTelefono() {
        return modeloTelefono;
    }

    public void setModeloTelefono(String modeloTelefono) {
        this.modeloTelefono = modeloTelefono;
    }

    public String getTipoEdificio() {
        return tipoEdificio;
    }

    public void setTipoEdificio(String tipoEdificio) {
        this.tipoEdificio = tipoEdificio;
    }

    /**
     * Maps codes "01", "02", "04", "05" and "06"; any other value, "03" included, is returned as
     * stored.
     */
    public String getTipoEdificioText() {
        if (StringUtils.isEquals(tipoEdificio, "01")){
            return "EDIFICIO UNIFAMILIAR";
        }
        if (StringUtils.isEquals(tipoEdificio, "02")){
            return "EDIFICIO DE VIVIENDAS";
        }
        if (StringUtils.isEquals(tipoEdificio, "04")){
            return "EDIFICIO PÚBLICO - TRÁFICO BAJO";
        }
        if (StringUtils.isEquals(tipoEdificio, "05")){
            return "EDIFICIO PÚBLICO - TRÁFICO MEDIO";
        }
        if (StringUtils.isEquals(tipoEdificio, "06")){
            return "EDIFICIO PÚBLICO - TRÁFICO ALTO";
        }

        return tipoEdificio;
    }

    /**
     * Matches labels by case-sensitive substring in this order with the first match winning, e.g.
     * "EDIFICIO PÚBLICO - TRÁFICO MEDIO" becomes "05". Empty input clears the field, but text
     * matching no keyword, such as lowercase "medio", leaves the previous code unchanged.
     */
    public void setTipoEdificioText(String tipoEdificio) {
        if(StringUtils.isEmpty(tipoEdificio)){
            this.tipoEdificio = null;
            return;
        }
        if (tipoEdificio.indexOf("UNIFAMILIAR")>=0){
            this.tipoEdificio = "01";
        } else if (tipoEdificio.indexOf("VIVIENDAS")>=0) {
            this.tipoEdificio = "02";
        } else if (tipoEdificio.indexOf("BAJO")>=0) {
            this.tipoEdificio = "04";
        } else if (tipoEdificio.indexOf("MEDIO")>=0){
            this.tipoEdificio = "05";
        } else if (tipoEdificio.indexOf("ALTO")>=0) {
            this.tipoEdificio = "06";
        }
    }

    public boolean isEchoTestQR() {
        return echoTestQR;
    }

    public void setEchoTestQR(boolean echoTestQR) {
        this.echoTestQR = echoTestQR;
    }

    public boolean isEchoTest() {
        return echoTest;
    }

    public void setEchoTest(boolean echoTest) {
        this.echoTest = echoTest;
    }

    public String getPotenciaMotor() {
        return potenciaMotor;
    }

    public void setPotenciaMotor(String potenciaMotor) {
        this.potenciaMotor = potenciaMotor;
    }

    public Date getFechaParo() {
        return fechaParo;
    }

    public void setFechaParo(Date fechaParo) {
        this.fechaParo = fechaParo;
    }

    public int getEstadoAparato() {
        return estadoAparato;
    }

    public void setEstadoAparato(int estadoAparato) {
        this.estadoAparato = estadoAparato;
    }

    public String getObservacionesCallcenter() {
        return observacionesCallcenter;
    }

    public void setObservacionesCallcenter(String observacionesCallcenter) {
        this.observacionesCallcenter = observacionesCallcenter;
    }

    public boolean isPiezas() {
        return piezas;
    }

    public void setPiezas(boolean piezas) {
        this.piezas = piezas;
    }

    public boolean isPiezasG() {
        return piezasG;
    }

    public void setPiezasG(boolean piezasG) {
        this.piezasG = piezasG;
    }

    public boolean isPiezasC() {
        return piezasC;
    }

    public void setPiezasC(boolean piezasC) {
        this.piezasC = piezasC;
    }

    public int getNumViviendas() {
        return numViviendas;
    }

    public void setNumViviendas(int numViviendas) {
        this.numViviendas = numViviendas;
    }

    public Date getFechaUltimoEngrase() {
        return fechaUltimoEngrase;
    }

    public void setFechaUltimoEngrase(Date fechaUltimoEngrase) {
        this.fechaUltimoEngrase = fechaUltimoEngrase;
    }
}
