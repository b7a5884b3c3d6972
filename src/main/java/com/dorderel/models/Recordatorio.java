/*
 * Holds one database row per instance: ORMLite maps each @DatabaseField to a column. Two lists,
 * fotos and materiales, live only in memory. Apart from plain accessors, isMarcajeFromToday checks
 * marcaje against the current calendar day. addMaterial merges an article into materiales, either
 * raising the quantity of a matching line or appending a new one, and then gives that same list to
 * a destination object.
 */
package com.dorderel.models;

import com.dorderel.app.Company;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Recordatorio {

	/**
	 * The database assigns this value on insert, so an instance that has not been saved still
	 * holds 0.
	 */
	@DatabaseField(generatedId = true)
	int id;
	/**
	 * Indexed so queries filtering on idDorderel avoid a full scan; the index is not declared
	 * unique.
	 */
	@DatabaseField(index = true)
	int idDorderel;

	@DatabaseField
	String observaciones;

	@DatabaseField
	String tipo;

	@DatabaseField
	String codigoOperario;

	@DatabaseField
	String codigoDepartamento;

	@DatabaseField
	String codigoAparato;

	@DatabaseField
	String recordatorio;

	@DatabaseField
	String numRec;

	@DatabaseField
	String codigoOperarioDestino;

	@DatabaseField
	Date fecha;

	@DatabaseField
	Date fechaFin;

	@DatabaseField
	Date fechaTraspaso;

	@DatabaseField
	Date marcaje;

	@DatabaseField
	int idRel;

	@DatabaseField
	String codigoTipo;

	@DatabaseField
	boolean marcaLecturaTraspasada;

	@DatabaseField
	Date fechaLectura;

	/**
	 * Not a database column, so ORMLite never loads or stores it; it is also tagged with
	 * GsonHelper's exclusion marker.
	 */
	@GsonHelper.GSonExclude
	List<Foto> fotos;

	@DatabaseField
	boolean esperar;

	@DatabaseField
	String status;

	@DatabaseField
	String jefeZona;

	@DatabaseField
	String numAvi;

	@DatabaseField
	boolean taller;

	@DatabaseField
	boolean material;

	@DatabaseField
	String recurso;

	@DatabaseField
	String estado;

	@DatabaseField
	String situacion;

	@DatabaseField
	boolean presupuesto;

	@DatabaseField
	boolean prioritario;

	@DatabaseField
	String personaContacto;

	@DatabaseField
	String telefonoContacto;

	@DatabaseField
	String pisoContacto;

    @DatabaseField
	boolean accionComercial;

    @DatabaseField
    private boolean urgente;

    @DatabaseField
    private String otNum;

    @DatabaseField
    private String presNum;

    @DatabaseField
    private String procedencia;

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

	public String getRecordatorio() {
		return recordatorio;
	}

	public void setRecordatorio(String recordatorio) {
		this.recordatorio = recordatorio;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public Date getFechaFin() {
		return fechaFin;
	}

	public void setFechaFin(Date fechaFin) {
		this.fechaFin = fechaFin;
	}

	public String getCodigoOperarioDestino() {
		return codigoOperarioDestino;
	}

	public void setCodigoOperarioDestino(String codigoOperarioDestino) {
		this.codigoOperarioDestino = codigoOperarioDestino;
	}

	public Date getFechaTraspaso() {
		return fechaTraspaso;
	}

	public void setFechaTraspaso(Date fechaTraspaso) {
		this.fechaTraspaso = fechaTraspaso;
	}

	public boolean isPresupuesto() {
		return presupuesto;
	}

	public void setPresupuesto(boolean presupuesto) {
		this.presupuesto = presupuesto;
	}

	public boolean isPrioritario() {
		return prioritario;
	}

	public void setPrioritario(boolean prioritario) {
		this.prioritario = prioritario;
	}

	public String getNumRec() {
		return numRec;
	}

	public void setNumRec(String numRec) {
		this.numRec = numRec;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public int getIdRel() {
		return idRel;
	}

	public void setIdRel(int idRel) {
		this.idRel = idRel;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public String getCodigoTipo() {
		return codigoTipo;
	}

	public void setCodigoTipo(String codigoTipo) {
		this.codigoTipo = codigoTipo;
	}

	public String getSituacion() {
		return situacion;
	}

	public void setSituacion(String situacion) {
		this.situacion = situacion;
	}

	public String getNumAvi() {
		return numAvi;
	}

	public void setNumAvi(String numAvi) {
		this.numAvi = numAvi;
	}

	public List<Foto> getFotos() {
		return fotos;
	}

	public void setFotos(List<Foto> fotos) {
		this.fotos = fotos;
	}

	public boolean isEsperar() {
		return esperar;
	}

	public void setEsperar(boolean esperar) {
		this.esperar = esperar;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getJefeZona() {
		return jefeZona;
	}

	public void setJefeZona(String jefeZona) {
		this.jefeZona = jefeZona;
	}

	public Date getFechaLectura() {
		return fechaLectura;
	}

	public void setFechaLectura(Date fechaLectura) {
		this.fechaLectura = fechaLectura;
	}

	public boolean isTaller() {
		return taller;
	}

	public void setTaller(boolean taller) {
		this.taller = taller;
	}

	public boolean isMaterial() {
		return material;
	}

	public void setMaterial(boolean material) {
		this.material = material;
	}

	public String getRecurso() {
		return recurso;
	}

	public void setRecurso(String recurso) {
		this.recurso = recurso;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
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

	public boolean isMarcaLecturaTraspasada() {
		return marcaLecturaTraspasada;
	}

	public void setMarcaLecturaTraspasada(boolean marcaLecturaTraspasada) {
		this.marcaLecturaTraspasada = marcaLecturaTraspasada;
	}

	public Date getMarcaje() {
		return marcaje;
	}

	public void setMarcaje(Date marcaje) {
		this.marcaje = marcaje;
	}

    /**
     * Compares at day precision rather than by timestamp. A null marcaje gives false. Otherwise
     * both dates are rendered as yyyyMMdd in the default time zone and the strings are compared,
     * so a marcaje at 23:59 on the previous day gives false and one at 00:01 today gives true.
     */
    public boolean isMarcajeFromToday() {
	    if (getMarcaje()==null){
	        return false;
        }
        Date today = new Date();
	    // A new formatter is built on each call; SimpleDateFormat holds mutable state and is not
	    // thread-safe, so it is not shared.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return (sdf.format(today).equals(sdf.format(getMarcaje())));
    }

    public boolean isAccionComercial() {
        return accionComercial;
    }

    public void setAccionComercial(boolean accionComercial) {
        this.accionComercial = accionComercial;
    }

    public void setUrgente(boolean urgente) {
        this.urgente = urgente;
    }

    public boolean isUrgente() {
        return urgente;
    }

    public String getOtNum() {
        return otNum;
    }

    public void setOtNum(String otNum) {
        this.otNum = otNum;
    }

    public String getPresNum() {
        return presNum;
    }

    public void setPresNum(String presNum) {
        this.presNum = presNum;
    }

    public String getCodigoDepartamento() {
        return codigoDepartamento;
    }

    public void setCodigoDepartamento(String codigoDepartamento) {
        this.codigoDepartamento = codigoDepartamento;
    }

	public String getProcedencia() {
		return procedencia;
	}

	public void setProcedencia(String procedencia) {
		this.procedencia = procedencia;
	}

    /**
     * No annotation, so this list is not persisted; it exists only while the object is in memory
     * and is filled by addMaterial.
     */
    List<Material> materiales;

    public List<Material> getMateriales() {
        return materiales;
    }

    public void setMateriales(List<Material> materiales) {
        this.materiales = materiales;
    }

    /**
     * Adds one unit of articulo per call. A null articulo returns with nothing changed. destino
     * must be non-null, because its id is read and its list is replaced. When an existing line
     * matches, only its quantity and recordlocal change, and the remaining arguments (enStock,
     * lote, qtyMax and so on) are ignored.
     */
    public void addMaterial(Articulo articulo, String codigoAlmacen, Recordatorio destino, boolean enStock, boolean vandalismo,
							boolean noFacturable, int idLinMovDorderel, boolean provisional, boolean tormenta,
							String lote, String qtyMax, String referenciaImportacion) {
        if (articulo == null) return;

        // The list is created lazily on the first addition, so getMateriales returns null until
        // addMaterial has run once or setMateriales has been called.
        if (materiales == null) {
            materiales = new ArrayList<>();
        }

        Material material = null;
        // Articles with no code are matched by description instead, so two uncoded articles with
        // the same description merge into one line.
        boolean itemWithoutCode = (articulo.getCodigo() == null);
        for (Material tmpItem : materiales) {
			// When idLinMovDorderel is positive, only the line id is compared; code, warehouse and
			// vandalism are ignored. If no line has that id, a new line is created.
			if (idLinMovDorderel > 0) {
				if (tmpItem.getIdLinMovDorderel() == idLinMovDorderel) {
					material = tmpItem;
					break;
				}
			} else if ((!itemWithoutCode && StringUtils.isEquals(tmpItem.getCodigoArticulo(), articulo.getCodigo())) ||
					   (itemWithoutCode && StringUtils.isEquals(tmpItem.getDescripcionArticulo(), articulo.getDescripcion()))) {
                if (tmpItem.isVandalismo() == vandalismo && StringUtils.isEquals(tmpItem.getCodigoAlmacen(), codigoAlmacen)) {
                    material = tmpItem;
                    break;
                }
            }
        }

        // The new line copies the article's code, description and type, and its price only when
        // Company.isLazaro() returns false. facturable is stored as the inverse of noFacturable.
        // The line's back-reference points to this object, not to destino.
        if (material == null) {
            material = new Material();
            material.setCodigoArticulo(articulo.getCodigo());
            material.setDescripcionArticulo(articulo.getDescripcion());
            if (!Company.isLazaro()) material.setPrecio(articulo.getPrecio());
            material.setTipo(articulo.getTipo());
            material.setCodigoAlmacen(codigoAlmacen);
            material.setEnStock(enStock);
            material.setVandalismo(vandalismo);
			material.setFacturable(!noFacturable);
			material.setIdLinMovDorderel(idLinMovDorderel);
			material.setProvisional(provisional);
			material.setTormenta(tormenta);
			material.setLote(lote);
			material.setReferenciaImportacion(referenciaImportacion);
			material.setQtyMax(qtyMax);
			material.setRecordatorio(this);
            materiales.add(material);
		}

        // Runs for new and matched lines alike. A matched line with qty 2 becomes 3; a new line
        // goes from its initial qty to one more than that.
        material.setQty(material.getQty() + 1);
        // Only the line touched in this call is stamped with destino's id; other lines keep
        // whatever recordlocal they had. An unsaved destino stamps 0.
        material.setRecordlocal(destino.id);

        // destino receives this same list instance rather than a copy, so later additions through
        // either object show up in both.
        destino.setMateriales(materiales);
	}
}
