/*
 * Holds one budget request for a device as an ORMLite row: the device's identity and address,
 * contact data, transfer flags, and two in-memory lists of material lines and photos. Annotated
 * fields become columns. The two lists carry no column annotation, so other code must fill and
 * save them. getInfoAparato builds a multi-line text block from the device fields. addMaterial
 * merges a picked article into the material list, either adding to an existing line or appending a
 * new one that points back to this request.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class SolicitudPresupuesto {
    /*
        CONF	ID Main, Autonumerico	int, ID Autonumérico, no nulo, único
        CONF	codigoAparato	        Varchar, Código del aparato
        CONF	domicilioAparato	    Varchar, Dirección del aparato
        CONF	raeAparato	            Varchar, Código R.A.E. del aparato
        CONF	dpAparato	            Varchar, Código postal del aparato
        CONF	numFotos	            int, número de Fotos
        CONF	nombreAparato	        Varchar, Nombre del aparato
        CONF	parado	                boolean, Verdadero falso
        CONF	nombreContacto	        Varchar, Nombre de la persona de contacto
        CONF	datoContacto	        Varchar, Dato de contacto
        CONF	poblacionAparato	    Varchar, Nombre de la población del aparato
        CONF	codigoOperario	        Varchar, Código del operario
        CONF	observaciones	        Varchar, Notas adicionales
        CONF	idDorderel	                int, ID generado en Dorderel
        CONF	fecha	                Date, Fecha de la solicitud
        CONF	fechaTraspaso	        Date, Fecha de traspaso de los datos
        CONF	enviado	                boolean, Verdadero o falso
        CONF	recibido	            boolean, Verdadero o falso
        CONF	materiales	            Lista de Material
        CONF	fotos	                Lista de Foto
     */

    @DatabaseField(generatedId = true) int id;
    /**
     * Kept apart from id: ORMLite generates id locally on insert, while this field holds the key
     * assigned on the Dorderel side and stays 0 until it is set.
     */
    @DatabaseField int idDorderel;
    @DatabaseField Date fecha;
    @DatabaseField String codigoOperario;
    @DatabaseField String observaciones;
    @DatabaseField String codigoAparato;
    @DatabaseField Date fechaTraspaso;
    @DatabaseField boolean enviado;
    @DatabaseField boolean recibido;
    @DatabaseField String nombreAparato;
    @DatabaseField String domicilioAparato;
    @DatabaseField String dpAparato;
    @DatabaseField String poblacionAparato;
    @DatabaseField String raeAparato;
    @DatabaseField int numFotos;
    @DatabaseField boolean parado;
    @DatabaseField String nombreContacto;
    @DatabaseField String datoContacto;
    /**
     * Not a column; addMaterial iterates over this list and appends to it directly, so it must be
     * assigned with setMateriales before any material is added.
     */
    List<Material> materiales;
    /**
     * Left out of Gson output by the exclude annotation and, like materiales, not stored as a
     * column of this table.
     */
    @GsonHelper.GSonExclude
    List<Foto> fotos;

    /**
     * Always returns six lines joined by five newlines, in the order code, R.A.E., name, address,
     * postal code, town. A null field becomes an empty line rather than being dropped, so each
     * position stays fixed, and only the R.A.E. value gets a label. Example: code "A1" with every
     * other field null yields "A1" followed by five newline characters.
     */
    public String getInfoAparato(){
        String codigo = getCodigoAparato();
        String rae = getRaeAparato();
        String nombre = getNombreAparato();
        String domicilio = getDomicilioAparato();
        String dp = getDpAparato();
        String poblacion = getPoblacionAparato();
        return new StringBuilder(codigo==null?"":codigo).append("\n")
                .append(rae==null?"":"R.A.E: "+rae).append("\n")
                .append(nombre==null?"":nombre).append("\n")
                .append(domicilio==null?"":domicilio).append("\n")
                .append(dp==null?"":dp).append("\n")
                .append(poblacion==null?"":poblacion).toString();
    }

    public List<Material> getMateriales() {
        return materiales;
    }

    public void setMateriales(List<Material> materiales) {
        this.materiales = materiales;
    }

    /**
     * Adds one unit of the article to this request, and a null article returns with no change.
     * Otherwise the list is searched for a matching line. When idlinMov is positive, only the
     * movement line id counts, so two calls with idlinMov 7 hit the same line whatever the
     * article. When idlinMov is 0 or negative, the article must match by code, or by description
     * if its code is null, and the vandalism flag and warehouse code must match too. The first
     * match wins.
     */
    public void addMaterial(Articulo articulo, String codigoAlmacen, boolean stock, boolean vandalismo,boolean facturable, int idlinMov, boolean provisionalConFicha, boolean tormenta, String lote, String numRecambiosAviso) {
        if(articulo == null)
            return;
        // Sin código de artículo se compara por descripción
        boolean isBlanco = articulo.getCodigo()==null;
        Material m = null;
        for(Material material:materiales){
            if(idlinMov>0){
                if(material.getIdLinMovDorderel() == idlinMov) {
                    m = material;
                    break;
                }
            }else{
                if ((!isBlanco && StringUtils.isEquals(material.getCodigoArticulo(), articulo.getCodigo())) || (isBlanco && StringUtils.isEquals(material.getDescripcionArticulo(), articulo.getDescripcion()))) {
                    // The same article from a different warehouse, or with the other vandalism
                    // flag, is kept as a separate line: article X taken from warehouse 01 and from
                    // 02 gives two entries.
                    if(material.isVandalismo() == vandalismo && StringUtils.isEquals(material.getCodigoAlmacen(), codigoAlmacen)){
                        m = material;
                        break;
                    }
                }
            }
        }
        // A new line copies code, description, price and type from the article and the remaining
        // flags from the arguments. It is appended before the quantity step, so it ends with its
        // starting quantity plus one.
        if(m == null) {
            m = new Material();
            m.setCodigoArticulo(articulo.getCodigo());
            m.setDescripcionArticulo(articulo.getDescripcion());
            m.setPrecio(articulo.getPrecio());
            m.setTipo(articulo.getTipo());
            m.setCodigoAlmacen(codigoAlmacen);
            m.setEnStock(stock);
            m.setVandalismo(vandalismo);
            m.setFacturable(!facturable);
            m.setIdLinMovDorderel(idlinMov);
            m.setProvisional(provisionalConFicha);
            m.setTormenta(tormenta);
            m.setLote(lote);
            m.setQtyMax(numRecambiosAviso);
            // Back-reference to this request, set only on newly created lines; a matched line
            // keeps whatever request it already had.
            m.setSolicitud(this);
            materiales.add(m);
        }
        // Runs for both found and new lines, so every call with a non-null article adds exactly
        // one unit. The other arguments are not written to a line that was found.
        m.setQty(m.getQty()+1);
    }

    public List<Foto> getFotos() {
        return fotos;
    }

    public void setFotos(List<Foto> fotos) {
        this.fotos = fotos;
    }

    public SolicitudPresupuesto(){
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdDorderel() {
        return idDorderel;
    }

    public void setIdDorderel(int idDorderel) {
        this.idDorderel = idDorderel;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getCodigoOperario() {
        return codigoOperario;
    }

    public void setCodigoOperario(String codigoOperario) {
        this.codigoOperario = codigoOperario;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getCodigoAparato() {
        return codigoAparato;
    }

    public void setCodigoAparato(String codigoAparato) {
        this.codigoAparato = codigoAparato;
    }

    public Date getFechaTraspaso() {
        return fechaTraspaso;
    }

    public void setFechaTraspaso(Date fechaTraspaso) {
        this.fechaTraspaso = fechaTraspaso;
    }

    public boolean isEnviado() {
        return enviado;
    }

    public void setEnviado(boolean enviado) {
        this.enviado = enviado;
    }

    public boolean isRecibido() {
        return recibido;
    }

    public void setRecibido(boolean recibido) {
        this.recibido = recibido;
    }

    public String getNombreAparato() {return nombreAparato;}

    public void setNombreAparato(String nombreAparato) {this.nombreAparato = nombreAparato;}

    public String getDomicilioAparato() {
        return domicilioAparato;
    }

    public void setDomicilioAparato(String domicilioAparato) {this.domicilioAparato = domicilioAparato;}

    public String getDpAparato() {return dpAparato;}

    public void setDpAparato(String dpAparato) {this.dpAparato = dpAparato;}

    public String getPoblacionAparato() {return poblacionAparato;}

    public void setPoblacionAparato(String poblacionAparato) {this.poblacionAparato = poblacionAparato;}

    public String getRaeAparato() {return raeAparato;}

    public void setRaeAparato(String raeAparato) {this.raeAparato = raeAparato;}

    public int getNumFotos() {
        return numFotos;
    }

    public void setNumFotos(int numFotos) {this.numFotos = numFotos;}

    public boolean isParado() {
        return parado;
    }

    public void setParado(boolean parado) {this.parado = parado;}

    public String getNombreContacto() {return nombreContacto;}

    public void setNombreContacto(String nombreContacto) {this.nombreContacto = nombreContacto;}

    public String getDatoContacto() {return datoContacto;}

    public void setDatoContacto(String datoContacto) {this.datoContacto = datoContacto;}
}
