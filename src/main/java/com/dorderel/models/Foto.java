/*
 * Persists a photo record through ORMLite and builds it through a family of static create
 * factories, one per kind of owning record. Every factory stamps fecha with the current time. Most
 * factories link the one owner they receive through a nullable foreign field, copy that owner's
 * operator code and set a tipo code for that kind of owner. Pedido and Aparato photos are instead
 * tied to their owner through the entityName/entityId pair, and safety photos through seguridadId.
 * Setting nombre always hands the value to Storage.changeBitmapResolutionAndRotation, so every
 * factory that sets nombre runs that image step while building the photo.
 */
package com.dorderel.models;

import com.dorderel.app.DorderelApplication;
import com.dorderel.models.pci.LineaParteOTPCI;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Foto {

	/**
	 * ORMLite assigns this on insert; before the row is created it holds Java's default 0.
	 */
	@DatabaseField(generatedId = true)
	int id;

	@DatabaseField
	Date fecha;

	@DatabaseField
	String codigoOperario;

	@DatabaseField
	String codigoAparato;

	@DatabaseField
	String numInspeccion;

	@DatabaseField
	String nombre;
	
	@DatabaseField
	String tipo;

	@DatabaseField
	boolean imprimirFoto;
	
	@DatabaseField
	String tipoLlaves;

	@DatabaseField
	String observaciones;
	
	/**
	 * No factory sets this, so it stays null until setFechaTraspaso is called.
	 */
	@DatabaseField
	Date fechaTraspaso;
	
	/**
	 * Owner references: ORMLite stores only the referenced row's id in each column, and on a query
	 * fills in an object carrying just that id unless auto-refresh is enabled. Each factory sets
	 * at most one of these fields, leaving the rest null.
	 */
	@DatabaseField(canBeNull = true, foreign = true)
	private LineaOT ot;
	
	@DatabaseField(canBeNull = true, foreign = true)
	private LineaIncidencia incidencia;
	
	@DatabaseField(canBeNull = true, foreign = true)
	private Parte parte;

	@DatabaseField(canBeNull = true, foreign = true)
	private FotoAparato fotoAparato;
	
	@DatabaseField(canBeNull = true, foreign = true)
	private LineaRepaso repaso;
	
	@DatabaseField(canBeNull = true, foreign = true)
	private LineaMantenimientoPlus mantenimientoPlus;
	
	@DatabaseField(canBeNull = true, foreign = true)
	private ParteMaterial parteMaterial;
	
	@DatabaseField(canBeNull = true, foreign = true)
	private Recordatorio recordatorio;

	/**
	 * Plain int ids, not foreign keys; no factory sets them, so they stay 0 unless their setters
	 * are called.
	 */
	@DatabaseField
	int idRecordatorioDorderel;
	
	@DatabaseField
	int idSolicitudDorderel;
	
	@DatabaseField(canBeNull = true, foreign = true)
	private SolicitudPresupuesto solicitud;
	
	@DatabaseField(canBeNull = true, foreign = true)
	private Acta acta;
	
	@DatabaseField(canBeNull = true, foreign = true)
	private LineaAviso aviso;
	
	@DatabaseField(canBeNull = true, foreign = true)
	private LineaEngrase engrase;
	
	@DatabaseField(canBeNull = true, foreign = true)
	private LineaParteOTPCI lineaParteOTPCI;
	
	@DatabaseField
	boolean recuperar;
	
	/**
	 * Among the factories only create(Pedido, String) sets this, copying the pedido's id.
	 */
	@DatabaseField
	int idRel;

	/**
	 * Generic owner reference for photos without a foreign field here: "Aparato" with the aparato
	 * code, "Pedido" with the pedido id, or the marker "QRPEND" from createQR.
	 */
	@DatabaseField
	String entityName;

	@DatabaseField
	String entityId;

	@DatabaseField
	String codigo;

	@DatabaseField
	String uniqueId;
	
	/**
	 * Marked with GsonHelper.GSonExclude so JSON built through that helper can leave it out, while
	 * ORMLite still writes the foreign column.
	 */
	@GsonHelper.GSonExclude
	@DatabaseField(canBeNull = true, foreign = true)
	private LineaCard card;
	
	/**
	 * Unlike the other foreign fields, foreignAutoRefresh makes ORMLite run an extra query to load
	 * the full MaterialAlmacen whenever a Foto is read.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private MaterialAlmacen materialalmacen;

	@DatabaseField(canBeNull = true, foreign = true)
	private Presupuesto presupuesto;

	@DatabaseField(canBeNull = true, foreign = true)
	private Ares ares;

	@DatabaseField(canBeNull = true, foreign = true)
	private LineaAres lineaAres;

	/**
	 * Id of the safety line or safety study the photo belongs to; both share this column.
	 */
	@DatabaseField(columnName = "seguridad_id")
	int seguridadId;
	
	static public Foto create(LineaAviso aviso) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setAviso(aviso);
		foto.setCodigoOperario(aviso.getCodigoOperario());
		foto.setTipo("A");
		return foto;
	}
	
	static public Foto create(LineaEngrase engrase) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setEngrase(engrase);
		foto.setCodigoOperario(engrase.getCodigoOperario());
		foto.setTipo("E");
		return foto;
	}

	static public Foto create(LineaOT ot) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setOt(ot);
		foto.setCodigoOperario(ot.getCodigoOperario());
		foto.setTipo("O");
		return foto;
	}

	static public Foto create(LineaOT ot, String uri) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setOt(ot);
		foto.setCodigoOperario(ot.getCodigoOperario());
		foto.setTipo("O");
		foto.setNombre(uri);
		return foto;
	}

	static public Foto create(Parte parte) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setParte(parte);
		foto.setCodigoOperario(parte.getCodigoOperario());
		foto.setTipo("P");
		return foto;
	}

	static public Foto create(FotoAparato fo) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setFotoAparato(fo);
		foto.setCodigoOperario(fo.getCodigoOperario());
		foto.setCodigoAparato(fo.getCodigoAparato());
		foto.setTipo("F");
		return foto;
	}
	
	/**
	 * No foreign field is set; entityId is read back from codigoAparato, so setCodigoAparato must
	 * run first. With aparato code "X1", both codigoAparato and entityId become "X1".
	 */
	static public Foto create(Aparato ap, String CodigoOperario) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setCodigoOperario(CodigoOperario);
		foto.setCodigoAparato(ap.getCodigoAparato());
		foto.setTipo("PDT");
		foto.setEntityName("Aparato");
		foto.setEntityId(foto.getCodigoAparato());
		return foto;
	}

	static public Foto create(LineaRepaso repaso) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setRepaso(repaso);
		foto.setCodigoOperario(repaso.getCodigoOperario());
		foto.setTipo("R");
		return foto;
	}
	
	static public Foto create(ParteMaterial material) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setParteMaterial(material);
		foto.setCodigoOperario(material.getCodigoOperario());
		// The tipo carries the parte number when there is one: numParte "123" gives "M123", while
		// a null or empty numParte gives plain "M".
		if (!StringUtils.isEmpty(material.getNumParte())) {
			foto.setTipo("M"+material.getNumParte());
		}
		else
			foto.setTipo("M");
		return foto;
	}

	static public Foto create(Recordatorio recordatorio) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setRecordatorio(recordatorio);
		foto.setCodigoOperario(recordatorio.getCodigoOperario());
		foto.setTipo("C");
		return foto;
	}

	static public Foto create(LineaIncidencia incidencia) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setIncidencia(incidencia);
		foto.setCodigoOperario(incidencia.getCodigoOperario());
		foto.setTipo("S");
		return foto;
	}
	
	static public Foto create(Acta acta) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setActa(acta);
		foto.setNumInspeccion(acta.getNumInspeccion());
		foto.setCodigoOperario(acta.getCodigoOperario());
		foto.setTipo("N");
		return foto;
	}
	
	static public Foto create(Acta acta, String uri) {
		Foto foto = new Foto();
		foto.setNombre(uri);
		foto.setFecha(new Date());
		foto.setActa(acta);
		foto.setNumInspeccion(acta.getNumInspeccion());
		foto.setCodigoOperario(acta.getCodigoOperario());
		foto.setTipo("N");
		return foto;
	}
	
	static public Foto create(LineaMantenimientoPlus plus) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setMantenimientoPlus(plus);
		foto.setCodigoOperario(plus.getCodigoOperario());
		foto.setTipo("L");
		return foto;
	}
	
	static public Foto create(SolicitudPresupuesto solicitud) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setSolicitud(solicitud);
		foto.setCodigoOperario(solicitud.getCodigoOperario());
		foto.setTipo("SP");
		return foto;
	}
	
	/**
	 * Unlike create(Parte), this variant also copies codigoAparato from the parte.
	 */
	static public Foto create(Parte parte, String uri) {
		Foto foto = new Foto();
		foto.setNombre(uri);
		foto.setFecha(new Date());
		foto.setParte(parte);
		foto.setCodigoOperario(parte.getCodigoOperario());
		foto.setCodigoAparato(parte.getCodigoAparato());
		foto.setTipo("P");
		return foto;
	}
	
	/**
	 * The aparato code comes from the caller, not from the engrase line.
	 */
	static public Foto create(LineaEngrase engrase, String uri, String codigoAparato) {
		Foto foto = new Foto();
		foto.setNombre(uri);
		foto.setFecha(new Date());
		foto.setEngrase(engrase);
		foto.setCodigoOperario(engrase.getCodigoOperario());
		foto.setCodigoAparato(codigoAparato);
		foto.setTipo("E");
		return foto;
	}
	
	static public Foto create(LineaAviso aviso, String uri, String codigoAparato) {
		Foto foto = new Foto();
		foto.setNombre(uri);
		foto.setFecha(new Date());
		foto.setAviso(aviso);
		foto.setCodigoOperario(aviso.getCodigoOperario());
		foto.setCodigoAparato(codigoAparato);
		foto.setTipo("A");
		return foto;
	}
	
	static public Foto create(LineaParteOTPCI otpci) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setLineaParteOTPCI(otpci);
		foto.setCodigoOperario(otpci.getCodigoOperario());
		foto.setTipo("OTPCI");
		return foto;
	}
	
	/**
	 * Several fields are derived from the pedido id: id 42 gives entityId "42", codigo "42" and
	 * idRel 42. codigo is read back from entityId, so it must be set after it.
	 */
	static public Foto create(Pedido ped, String nombreFoto) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setEntityName("Pedido");
		foto.setEntityId(String.valueOf(ped.getId()));
		foto.setCodigoOperario(ped.getCodigoOperario());
		foto.setTipo("PED");
		foto.setNombre(nombreFoto);
		foto.setCodigo(foto.getEntityId());
		foto.setIdRel(ped.getId());
		return foto;
	}
	
	/**
	 * Sets no operator code and no foreign field. The caller's entityName goes into tipo, and
	 * codigo becomes nombre, so it also passes through the Storage image step.
	 */
	static public Foto createQR(String codigo, String entityName, String codigoAparato) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setEntityName("QRPEND");
		foto.setTipo(entityName);
		foto.setNombre(codigo);
		foto.setCodigoAparato(codigoAparato);
		foto.setCodigo(foto.getEntityId());
		return foto;
	}

	static public Foto create(MaterialAlmacen almacen) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.setMaterialAlmacen(almacen);
		foto.setCodigoOperario(almacen.getCodigoOperario());
		foto.setTipo("MA");
		return foto;
	}

	/**
	 * The operator code comes from the application-wide DorderelApplication.getCodigoOperario(),
	 * not from the presupuesto.
	 */
	static public Foto create(Presupuesto presupuesto) {
		Foto foto = new Foto();
		foto.setCodigoOperario(DorderelApplication.getCodigoOperario());
		foto.setFecha(new Date());
		foto.setPresupuesto(presupuesto);
		foto.setTipo("PRE");
		return foto;
	}

	/**
	 * Assigns the private field directly and sets no tipo, so tipo stays null; create(LineaAres)
	 * below works the same way.
	 */
	static public Foto create(Ares ares) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.ares = ares;
		foto.setCodigoOperario(ares.getCodigoOperario());
		return foto;
	}

	static public Foto create(LineaAres lineaAres) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.lineaAres = lineaAres;
		foto.setCodigoOperario(lineaAres.getCodigoOperario());
		return foto;
	}

	/**
	 * Safety lines and safety studies both go through the id-based helper. It sets neither tipo
	 * nor entityName, so a row built here does not record which of the two kinds it came from.
	 */
	static public Foto create(LineaSeguridad linea, String uri) {
		return create(linea.getId(), linea.getCodigoOperario(), uri);
	}

	static public Foto create(EstudioSeguridad estudio, String uri) {
		return create(estudio.getId(), estudio.getCodigoOperario(), uri);
	}

	/**
	 * Shared builder for both safety factories: it stores the owner id in seguridadId and the uri
	 * as nombre, and leaves tipo null.
	 */
	static private Foto create(int seguridadId, String codigoOperario, String uri) {
		Foto foto = new Foto();
		foto.setFecha(new Date());
		foto.seguridadId = seguridadId;
		foto.setCodigoOperario(codigoOperario);
		foto.setNombre(uri);
		return foto;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCodigoOperario() {
		return codigoOperario;
	}

	public void setCodigoOperario(String codigoOperario) {
		this.codigoOperario = codigoOperario;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public String getCodigoAparato() {
		return codigoAparato;
	}

	public void setCodigoAparato(String codigoAparato) {
		this.codigoAparato = codigoAparato;
	}
	
	public LineaAviso getAviso() {
		return aviso;
	}

	public void setAviso(LineaAviso aviso) {
		this.aviso = aviso;
	}
	
	public LineaEngrase getEngrase() {
		return engrase;
	}

	public void setEngrase(LineaEngrase engrase) {
		this.engrase = engrase;
	}

	public Date getFechaTraspaso() {
		return fechaTraspaso;
	}

	public void setFechaTraspaso(Date fechaTraspaso) {
		this.fechaTraspaso = fechaTraspaso;
	}

	public String getNombre() {
		return nombre;
	}

	/**
	 * Every call runs Storage.changeBitmapResolutionAndRotation on the new value, including calls
	 * from the factories. ORMLite fills fields directly unless configured with useGetSet, so
	 * loading a row does not trigger it.
	 */
	public void setNombre(String nombre) {
		this.nombre = nombre;
		Storage.changeBitmapResolutionAndRotation(nombre);
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getTipoLlaves() {
		return tipoLlaves;
	}

	public void setTipoLlaves(String tipoLLaves) {
		this.tipoLlaves = tipoLLaves;
	}
	
	public LineaOT getOt() {
		return ot;
	}

	public void setOt(LineaOT ot) {
		this.ot = ot;
	}

	public Parte getParte() {
		return parte;
	}

	public void setParte(Parte parte) {
		this.parte = parte;
	}

	public FotoAparato getFotoAparato() {
		return fotoAparato;
	}

	public void setFotoAparato(FotoAparato fotoAparato) {
		this.fotoAparato = fotoAparato;
	}

	public LineaRepaso getRepaso() {
		return repaso;
	}

	public void setRepaso(LineaRepaso repaso) {
		this.repaso = repaso;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public ParteMaterial getParteMaterial() {
		return parteMaterial;
	}

	public void setParteMaterial(ParteMaterial parteMaterial) {
		this.parteMaterial = parteMaterial;
	}

	public Recordatorio getRecordatorio() {
		return recordatorio;
	}

	public void setRecordatorio(Recordatorio recordatorio) {
		this.recordatorio = recordatorio;
	}

	public int getIdRecordatorioDorderel() {
		return idRecordatorioDorderel;
	}

	public void setIdRecordatorioDorderel(int idRecordatorioDorderel) {
		this.idRecordatorioDorderel = idRecordatorioDorderel;
	}

	public LineaIncidencia getIncidencia() {
		return incidencia;
	}

	public void setIncidencia(LineaIncidencia incidencia) {
		this.incidencia = incidencia;
	}

	public String getNumInspeccion() {
		return numInspeccion;
	}

	public void setNumInspeccion(String numInspeccion) {
		this.numInspeccion = numInspeccion;
	}

	public Acta getActa() {
		return acta;
	}

	public void setActa(Acta acta) {
		this.acta = acta;
	}

	public LineaMantenimientoPlus getMantenimientoPlus() {
		return mantenimientoPlus;
	}

	public void setMantenimientoPlus(LineaMantenimientoPlus mantenimientoPlus) {
		this.mantenimientoPlus = mantenimientoPlus;
	}

	public SolicitudPresupuesto getSolicitud() {
		return solicitud;
	}

	public void setSolicitud(SolicitudPresupuesto solicitud) {
		this.solicitud = solicitud;
	}

	public int getIdSolicitudDorderel() {
		return idSolicitudDorderel;
	}

	public void setIdSolicitudDorderel(int idSolicitudDorderel) {
		this.idSolicitudDorderel = idSolicitudDorderel;
	}

	public int getIdRel() {
		return idRel;
	}

	public void setIdRel(int idRel) {
		this.idRel = idRel;
	}

	public LineaParteOTPCI getLineaParteOTPCI() {
		return lineaParteOTPCI;
	}

	public void setLineaParteOTPCI(LineaParteOTPCI lineaParteOTPCI) {
		this.lineaParteOTPCI = lineaParteOTPCI;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public LineaCard getCard() {
		return card;
	}

	public void setCard(LineaCard card) {
		this.card = card;
	}

	/**
	 * The Boolean is unboxed into a primitive field, so passing null throws NullPointerException.
	 */
	public void setImprimir(Boolean imprimir) {
		this.imprimirFoto = imprimir;
	}

	public MaterialAlmacen getMaterialAlmacen() {
		return materialalmacen;
	}

	public void setMaterialAlmacen(MaterialAlmacen materialalmacen) {
		this.materialalmacen = materialalmacen;
	}

	public Presupuesto getPresupuesto() {
		return presupuesto;
	}

	public void setPresupuesto(Presupuesto presupuesto) {
		this.presupuesto = presupuesto;
	}


}
