/*
 * Describes one device in detail as an ORMLite row keyed by A_COD, with forty-four text columns
 * and a pendienteTraspaso flag. ORMLite stores the fields directly under their own names, but most
 * accessors expose descriptive names instead. As a result, the same value is A_NOM to the database
 * and nombreAparato to code that goes through the methods. The get or set prefix is followed by a
 * lowercase letter, which JavaBeans introspection still reads as property names such as
 * nombreAparato and tipoAparato. Renaming either side needs both mappings kept in mind, because
 * only the method bodies link a property to its column.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

public class AparatoTecTeams
{
    /**
     * Primary key; ORMLite locates the row by it on update and delete. Its accessors keep the
     * field's own name, unlike most others here.
     */
    @DatabaseField(id = true)
    String A_COD; //Codigo aparato
    
    @DatabaseField
    String A_NOM; //Nombre aparato
    
    /**
     * Read and written through gettipoAparato and settipoAparato, whereas the tipoAscensor pair
     * works on A_TIP; bind by the field each method touches, not by the field comments.
     */
    @DatabaseField
    String A_MOD; //Modelo ascensor
    
    @DatabaseField
    String A_NUMRAE; //Número RAE
    
    /**
     * Exposed as modeloAparato, separate from A_MOD; the two columns are set independently.
     */
    @DatabaseField
    String A_MODAPA; //Modelo aparato
    
    @DatabaseField
    String A_TIP; //Tipo aparato
    
    /**
     * Exposed as accesos, a name that shares nothing with the field.
     */
    @DatabaseField
    String A_ACCDES; //Acceso descanso
    
    /**
     * Stops, persons and load are text: "10" sorts before "9" in a string ORDER BY, so numeric use
     * needs parsing first.
     */
    @DatabaseField
    String A_NUMPAR; // Número paradas
    
    /**
     * Exposed as recorrido; free text with no unit attached or checked.
     */
    @DatabaseField
    String A_REC; //Recorrido
    
    @DatabaseField
    String A_NUMPER; //Número personas
    
    @DatabaseField
    String A_CARGA; //Carga
    
    @DatabaseField
    String A_VELNOM; //Velocidad nominal
    
    @DatabaseField
    String A_TIPSUS; //Tipo de suspensión
    
    /**
     * Measurements are stored exactly as typed; no value here is split, parsed or checked against
     * the door measurements.
     */
    @DatabaseField
    String A_MEDCAB; //Medidas cabina
    
    @DatabaseField
    String A_EMB; //Embarques
    
    @DatabaseField
    String A_MODCAB; //Modelo cabina
    
    @DatabaseField
    String A_SUECAB; //Suelo cabina
    
    @DatabaseField
    String A_PUECAB; //Nº puertas cabina
    
    @DatabaseField
    String A_MEDPC; //Medidas puertas de la cabina
    
    @DatabaseField
    String A_FABPC; //Fabricante puertas de la cabina
    
    @DatabaseField
    String A_ACAPC; //Acabado puertas de la cabina
        
    /**
     * Exposed as operadorPuertasCabina; independent of the door count and finish columns.
     */
    @DatabaseField
    String A_OPEPUE; //Operador de puertas de la cabina
        
    @DatabaseField
    String A_TIPBC; //Tipo botonera cabina
    
    @DatabaseField
    String A_TIPPUL; //Tipo pulsador cabina
        
    @DatabaseField
    String A_TIPPES; //Tipo pesacargas
        
    /**
     * A_LLA is exposed as llavin and A_LLA2 further down as llavinR; they are separate columns,
     * and writing one never touches the other.
     */
    @DatabaseField
    String A_LLA; //Llavin
    
    @DatabaseField
    String A_PUEREL; //Nº puertas rellanos
    
    @DatabaseField
    String A_MEDPR; //Medidas puertas de Rellano
    
    @DatabaseField
    String A_FABPR; //Fabricante puertas de Rellano
    
    @DatabaseField
    String A_ACAPR; //Acabado puertas de Rellano
        
    /**
     * A_TIPBR is exposed as botoneraPuertasRellano and A_TIPPR as tipoPulsadorPuertasRellano, so
     * the property names differ from the field names.
     */
    @DatabaseField
    String A_TIPBR; //Tipo botones rellano
    
    @DatabaseField
    String A_TIPPR; //Tipo pulsador rellano
    
    @DatabaseField
    String A_CER; //Cerraduras rellano
    
    /**
     * Exposed as homologacionCer; A_HOMNIV below follows the same pattern as homologacionNiv.
     */
    @DatabaseField
    String A_HOMCER; //Homologacion con cerraduras
    
    @DatabaseField
    String A_LLA2; //Llavin rescate
        
    @DatabaseField
    String A_CAB; //Cables
    
    @DatabaseField
    String A_LONCAB; //Longitud cables
    
    @DatabaseField
    String A_NIV; //Nivelador
    
    @DatabaseField
    String A_HOMNIV; //Homologacion nivelacion
    
    /**
     * A_MAN (maniobra) and A_TIPMAN (tipoManiobra) are two independent columns; no accessor
     * derives one from the other.
     */
    @DatabaseField
    String A_MAN; //Maniobra
    
    @DatabaseField
    String A_TIPMAN; //tipo de maniobra
    
    @DatabaseField
    String A_SITMAQ; //Situacion cuarto de maquinas
    
    @DatabaseField
    String A_TIPRED; //tipo de red electrica
    
    @DatabaseField
    String A_ALUDES; //alumbrado de emergencia
    
    /**
     * Primitive flag, false on every new instance; its is-prefixed getter gives the bean property
     * pendienteTraspaso, matching the field name.
     */
    @DatabaseField
    boolean pendienteTraspaso;
    
    

    public String getA_COD() {
        return A_COD;
    }

    public void setA_COD(String A_COD) {
        this.A_COD = A_COD;
    }

    /**
     * Each setter parameter keeps the field's name, so this. is required; without it the
     * assignment would only overwrite the parameter and the column would stay null.
     */
    public String getnombreAparato() {
        return A_NOM;
    }

    public void setnombreAparato(String A_NOM) {
        this.A_NOM = A_NOM;
    }

    /**
     * Despite the name, this returns A_MOD, the column the field comment calls the elevator model.
     */
    public String gettipoAparato() {
        return A_MOD;
    }

    public void settipoAparato(String A_MOD) {
        this.A_MOD = A_MOD;
    }

    public String getnumRae() {
        return A_NUMRAE;
    }

    public void setnumRae(String A_NUMRAE) {
        this.A_NUMRAE = A_NUMRAE;
    }

    public String getmodeloAparato() {
        return A_MODAPA;
    }

    public void setmodeloAparato(String A_MODAPA) {
        this.A_MODAPA = A_MODAPA;
    }

    /**
     * Returns A_TIP, not A_MOD; see gettipoAparato for the other half of this mapping.
     */
    public String gettipoAscensor() {
        return A_TIP;
    }

    public void settipoAscensor(String A_TIP) {
        this.A_TIP = A_TIP;
    }

    public String getaccesos() {
        return A_ACCDES;
    }

    public void setaccesos(String A_ACCDES) {
        this.A_ACCDES = A_ACCDES;
    }

    public String getnumParadas() {
        return A_NUMPAR;
    }

    public void setnumParadas(String A_NUMPAR) {
        this.A_NUMPAR = A_NUMPAR;
    }

    public String getrecorrido() {
        return A_REC;
    }

    public void setrecorrido(String A_REC) {
        this.A_REC = A_REC;
    }

    public String getnumPersonas() {
        return A_NUMPER;
    }

    public void setnumPersonas(String A_NUMPER) {
        this.A_NUMPER = A_NUMPER;
    }

    public String getcarga() {
        return A_CARGA;
    }

    public void setcarga(String A_CARGA) {
        this.A_CARGA = A_CARGA;
    }

    public String getvelocidad() {
        return A_VELNOM;
    }

    public void setvelocidad(String A_VELNOM) {
        this.A_VELNOM = A_VELNOM;
    }

    public String gettipoSuspension() {
        return A_TIPSUS;
    }

    public void settipoSuspension(String A_TIPSUS) {
        this.A_TIPSUS = A_TIPSUS;
    }

    public String getmedidasCabina() {
        return A_MEDCAB;
    }

    public void setmedidasCabina(String A_MEDCAB) {
        this.A_MEDCAB = A_MEDCAB;
    }

    public String getembarques() {
        return A_EMB;
    }

    public void setembarques(String A_EMB) {
        this.A_EMB = A_EMB;
    }

    public String getmodeloCabina() {
        return A_MODCAB;
    }

    public void setmodeloCabina(String A_MODCAB) {
        this.A_MODCAB = A_MODCAB;
    }

    /**
     * Floor column exposed as tipoSuelo; like every accessor here, it performs no trimming or
     * defaulting.
     */
    public String gettipoSuelo() {
        return A_SUECAB;
    }

    public void settipoSuelo(String A_SUECAB) {
        this.A_SUECAB = A_SUECAB;
    }

    public String getpuertasCabina() {
        return A_PUECAB;
    }

    public void setpuertasCabina(String A_PUECAB) {
        this.A_PUECAB = A_PUECAB;
    }

    public String getmedidasPuertasCabina() {
        return A_MEDPC;
    }

    public void setmedidasPuertasCabina(String A_MEDPC) {
        this.A_MEDPC = A_MEDPC;
    }

    public String getfabricantePuertasCabina() {
        return A_FABPC;
    }

    public void setfabricantePuertasCabina(String A_FABPC) {
        this.A_FABPC = A_FABPC;
    }

    public String getacabadoPuertasCabina() {
        return A_ACAPC;
    }

    public void setacabadoPuertasCabina(String A_ACAPC) {
        this.A_ACAPC = A_ACAPC;
    }

    public String getoperadorPuertasCabina() {
        return A_OPEPUE;
    }

    public void setoperadorPuertasCabina(String A_OPEPUE) {
        this.A_OPEPUE = A_OPEPUE;
    }

    public String getbotoneraCabina() {
        return A_TIPBC;
    }

    public void setbotoneraCabina(String A_TIPBC) {
        this.A_TIPBC = A_TIPBC;
    }

    public String gettipoPulsadorCabina() {
        return A_TIPPUL;
    }

    public void settipoPulsadorCabina(String A_TIPPUL) {
        this.A_TIPPUL = A_TIPPUL;
    }

    /**
     * Exposed as pesacargas while the field is A_TIPPES; code that searches by column name will
     * not find this method name.
     */
    public String getpesacargas() {
        return A_TIPPES;
    }

    public void setpesacargas(String A_TIPPES) {
        this.A_TIPPES = A_TIPPES;
    }

    public String getllavin() {
        return A_LLA;
    }

    public void setllavin(String A_LLA) {
        this.A_LLA= A_LLA;
    }

    public String getpuertasRellano() {
        return A_PUEREL;
    }

    public void setpuertasRellano(String A_PUEREL) {
        this.A_PUEREL= A_PUEREL;
    }

    public String getmedidasPuertasRellano() {
        return A_MEDPR;
    }

    public void setmedidasPuertasRellano(String A_MEDPR) {
        this.A_MEDPR= A_MEDPR;
    }

    public String getfabricantePuertasRellano() {
        return A_FABPR;
    }

    public void setfabricantePuertasRellano(String A_FABPR) {
        this.A_FABPR= A_FABPR;
    }

    public String getacabadoPuertasRellano() {
        return A_ACAPR;
    }

    public void setacabadoPuertasRellano(String A_ACAPR) {
        this.A_ACAPR= A_ACAPR;
    }

    public String getbotoneraPuertasRellano() {
        return A_TIPBR;
    }

    public void setbotoneraPuertasRellano(String A_TIPBR) {
        this.A_TIPBR= A_TIPBR;
    }

    public String gettipoPulsadorPuertasRellano() {
        return A_TIPPR;
    }

    public void settipoPulsadorPuertasRellano(String A_TIPPR) {
        this.A_TIPPR= A_TIPPR;
    }

    public String getcerraduras() {
        return A_CER;
    }

    public void setcerraduras(String A_CER) {
        this.A_CER= A_CER;
    }

    public String gethomologacionCer() {
        return A_HOMCER;
    }

    public void sethomologacionCer(String A_HOMCER) {
        this.A_HOMCER= A_HOMCER;
    }

    public String getllavinR() {
        return A_LLA2;
    }

    public void setllavinR(String A_LLA2) {
        this.A_LLA2= A_LLA2;
    }

    public String getcables() {
        return A_CAB;
    }

    public void setcables(String A_CAB) {
        this.A_CAB= A_CAB;
    }

    public String getlongitudCables() {
        return A_LONCAB;
    }

    public void setlongitudCables(String A_LONCAB) {
        this.A_LONCAB= A_LONCAB;
    }

    public String getnivelador() {
        return A_NIV;
    }

    public void setnivelador(String A_NIV) {
        this.A_NIV= A_NIV;
    }

    public String gethomologacionNiv() {
        return A_HOMNIV;
    }

    public void sethomologacionNiv(String A_HOMNIV) {
        this.A_HOMNIV= A_HOMNIV;
    }

    public String getmaniobra() {
        return A_MAN;
    }

    public void setmaniobra(String A_MAN) {
        this.A_MAN= A_MAN;
    }

    public String gettipoManiobra() {
        return A_TIPMAN;
    }

    public void settipoManiobra(String A_TIPMAN) {
        this.A_TIPMAN= A_TIPMAN;
    }

    public String getsituacionCuartoMaquinas() {
        return A_SITMAQ;
    }

    public void setsituacionCuartoMaquinas(String A_SITMAQ) {
        this.A_SITMAQ= A_SITMAQ;
    }

    /**
     * Last descriptive pairs map A_TIPRED and A_ALUDES to tipoRedElectrica and tipoAlumbrado; null
     * passes through unchanged.
     */
    public String gettipoRedElectrica() {
        return A_TIPRED;
    }

    public void settipoRedElectrica(String A_TIPRED) {
        this.A_TIPRED= A_TIPRED;
    }

    public String gettipoAlumbrado() {
        return A_ALUDES;
    }

    public void settipoAlumbrado(String A_ALUDES) {
        this.A_ALUDES= A_ALUDES;
    }

    public boolean isPendienteTraspaso() {
        return pendienteTraspaso;
    }

    public void setPendienteTraspaso(boolean pendienteTraspaso) {
        this.pendienteTraspaso = pendienteTraspaso;
    }
    
    
}
