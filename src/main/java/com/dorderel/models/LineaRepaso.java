/*
 * Holds one line of a Repaso as an ORMLite row: signature, timing, clock-in, fault-code and
 * operator data, plus child lists of materials, reminders, operator work and photos that are kept
 * outside the row's own columns. Most members are plain accessors. addMaterial and addTrabajo
 * merge into the materials and operator-work lists: they reuse a matching entry instead of adding
 * a duplicate, and link each new child back through setRepaso(this). Both loop over their list
 * directly, so setMateriales or setTrabajosOperario must be called with a non-null list first, or
 * the call throws NullPointerException.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LineaRepaso {
        /**
         * ORMLite assigns this key when the row is created, so it stays 0 until the line has been
         * stored.
         */
        @DatabaseField(generatedId = true)
        int              id;
        /**
         * Required foreign key: a line cannot be stored until its parent Repaso is set, and only
         * the parent's id is kept in this row.
         */
        @DatabaseField(canBeNull = false, foreign = true)
        private Repaso   repaso;
 
        /**
         * Indexed column, so looking up lines by repaso number avoids a full table scan.
         */
        @DatabaseField(index = true)
        String           numRepaso;
        @DatabaseField
        String           observaciones;
        @DatabaseField
        String           firmante;
        @DatabaseField
        String           pisoFirmante;
        @DatabaseField
        String           codigoParametro;
        @DatabaseField
        String           resolucion;
        @DatabaseField
        String           recordatorio;
        @DatabaseField
        boolean          finalizado;
        @DatabaseField
        Date             fechaInicio;
        @DatabaseField
        Date             fechaFin;
        @DatabaseField
        String           codigoOperario;
        @DatabaseField
        String           codigoOperario2;
        @DatabaseField
        Date             fechaFirmaCliente;
        @DatabaseField
        Date             fechaFirmaOperario;
        @DatabaseField
        Date             fechaFirmaOperario2;
        /**
         * Not a database column; GsonHelper's exclusion marker flags it to be left out by that
         * helper.
         */
        @GsonHelper.GSonExclude
        List<Foto>       fotos;
        @DatabaseField
        String           emailPDA;
        @DatabaseField
        boolean          imprimirFotos;
        @DatabaseField
        String           numPartePDA;
        /**
         * Optional foreign key; null when the line has no external signature.
         */
        @DatabaseField(canBeNull = true, foreign = true)
        private FirmaExterna firmaExterna;
 
        @DatabaseField
        int              incidenciaFirma;
        @DatabaseField
        Date             marcaje;
        @DatabaseField
        String           tipoMarcaje;
        @DatabaseField
        Date             fechaEntrada;
        @DatabaseField
        Date             fechaSalida;
        @DatabaseField
        Date             fechaTraspaso;
        @DatabaseField
        Date             marcaje2;
        @DatabaseField
        String           tipoMarcaje2;
        @DatabaseField
        Date             fechaDesplazamiento;
        @DatabaseField
        String           codigoAveria;
        @DatabaseField
        String           codigoAveria2;
        @DatabaseField
        String           codigoAveria3;
    
        /**
         * Not a database column, so it is not loaded with the row; it must be assigned before
         * addMaterial is used.
         */
        List<Material>   materiales;
 
        List<Recordatorio> recordatorios;

        /**
         * Not a database column either; addTrabajo needs it set to a list before the first call.
         */
        List<TrabajoOperario>   trabajosOperario;
public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNumRepaso() {
		return numRepaso;
	}
	public void setNumRepaso(String numRepaso) {
		this.numRepaso = numRepaso;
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
	public Repaso getRepaso() {
		return repaso;
	}
	public void setRepaso(Repaso repaso) {
		this.repaso = repaso;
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
	 * Returns the live list, so changes the caller makes show up in this line and in later
	 * addMaterial merges.
	 */
	public List<Material> getMateriales() {
		return materiales;
	}
	public void setMateriales(List<Material> materiales) {
		this.materiales = materiales;
	}
	
    /**
     * Adds one unit of an article, merging it into an existing Material when code (or
     * description), vandalism flag and warehouse code all match.
     */
    public void addMaterial(Articulo articulo, String codigoAlmacen, boolean stock, boolean vandalisimo ) {
        // A null article is ignored without error, and the list is left unchanged.
        if (articulo == null)
            return;

        Material materialEncontrado = null;

        // Articles without a code are matched by their description instead
        boolean sinCodigo = (articulo.getCodigo() == null);

        // The first match wins. The stock flag is not compared, so a merged entry keeps the
        // enStock value it was created with. Example: adding article A1 twice for warehouse 01
        // with no vandalism gives one Material whose quantity rises by two. Adding A1 once more
        // with vandalism true creates a second entry.
        for(Material material: materiales) {
            if( ( ( !sinCodigo && StringUtils.isEquals(material.getCodigoArticulo(), articulo.getCodigo()) )
                ||
                   ( sinCodigo && StringUtils.isEquals(material.getDescripcionArticulo(), articulo.getDescripcion()) )
                )
                && material.isVandalismo() == vandalisimo
                && (StringUtils.isEquals(material.getCodigoAlmacen(), codigoAlmacen))) {
                materialEncontrado = material;
                break;
            }
        }
        // Price is copied from the article only when the entry is created; later merges do not
        // refresh it.
        if(materialEncontrado == null) {
            materialEncontrado = new Material();
            materialEncontrado.setCodigoArticulo(articulo.getCodigo());
            materialEncontrado.setDescripcionArticulo(articulo.getDescripcion());
            materialEncontrado.setPrecio(articulo.getPrecio());
            materialEncontrado.setCodigoAlmacen(codigoAlmacen);
            materialEncontrado.setEnStock(stock);
            materialEncontrado.setVandalismo(vandalisimo);
            materialEncontrado.setRepaso(this);
            materiales.add(materialEncontrado);
        }

        // Runs for both new and reused entries, so each call adds exactly one to the quantity.
        materialEncontrado.setQty(materialEncontrado.getQty() + 1);
    }
	public Date getFechaFirmaCliente() {
		return fechaFirmaCliente;
	}
	public void setFechaFirmaCliente(Date fechaFirma) {
		this.fechaFirmaCliente = fechaFirma;
	}
	public Date getFechaFirmaOperario() {
		return fechaFirmaOperario;
	}
	public void setFechaFirmaOperario(Date fechaFirmaOperario) {
		this.fechaFirmaOperario = fechaFirmaOperario;
	}
 
	/**
	 * Signature date of the second operator, paired with codigoOperario2.
	 */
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
	/**
	 * Clock-in time, paired with tipoMarcaje; marcaje2 and tipoMarcaje2 hold a second such pair.
	 */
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
		return this.numPartePDA;
	}
	public void setNumPartePDA(String numPartePDA) {
		this.numPartePDA = numPartePDA;
	}
	
	/**
	 * Returns the live list that addTrabajo searches and appends to.
	 */
	public List<TrabajoOperario> getTrabajosOperario() {
		return trabajosOperario;
	}
	public void setTrabajosOperario(List<TrabajoOperario> trabajosOperario) {
		this.trabajosOperario = trabajosOperario;
	}
	
	/**
	 * Keeps at most one TrabajoOperario per operator code and records the latest start and end
	 * dates for it.
	 */
	public void addTrabajo(String codigoOperario, String nombre, Date fechaInicio, Date fechaFin) {
		// A null operator code is ignored, so no entry without an operator is ever created here.
		if (codigoOperario == null) { return; }
		
		TrabajoOperario trabajo = null;
		for(TrabajoOperario trp1: trabajosOperario) {
			if (StringUtils.isEquals(trp1.getCodigoOperario(), codigoOperario)) {
				trabajo = trp1;
				break;
			}
		}
		// Only new entries get the name, type "R" and back reference; an existing entry keeps its
		// original name even if a different one is passed.
		if (trabajo == null) {
			trabajo = new TrabajoOperario();
			trabajo.setRepaso(this);
			trabajo.setTipo("R");
			trabajo.setCodigoOperario(codigoOperario);
			trabajo.setNombre(nombre);
			trabajosOperario.add(trabajo);
		}
		
		// The dates overwrite earlier values instead of adding to them. Example: calling twice for
		// operator 7, first with 09:00–10:00 and then with 11:00–12:00, leaves one entry showing
		// 11:00–12:00.
		trabajo.setFechaInicio(fechaInicio);
		trabajo.setFechaFin(fechaFin);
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
	/**
	 * Second clock-in time, stored alongside marcaje rather than replacing it.
	 */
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
	/**
	 * Not a database column, and there is no merge helper for it, so callers replace the whole
	 * list through the setter.
	 */
	public List<Recordatorio> getRecordatorios() {
		return recordatorios;
	}
	public void setRecordatorios(List<Recordatorio> recordatorios) {
		this.recordatorios = recordatorios;
	}
	/**
	 * Second fault code, kept in its own column next to codigoAveria and codigoAveria3, so a line
	 * can record up to three.
	 */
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
 
 
	
}
