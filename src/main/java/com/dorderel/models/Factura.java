/*
 * Stores one billing record through ORMLite. It holds flags that choose which parts are billed
 * (material, travel, hours, maintenance, rescue), price, quantity and amount for labour and
 * travel, up to four concept lines, discounts, a VAT percentage, and optional links to a
 * LineaAviso, a GrupoEngrase or a Parte. Setters only store what they are given and never
 * recompute one field from another. The one derived value is getImporteTotalIva, which applies
 * porIva to importeTotal and rounds to two decimals.
 */
package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

public class Factura {

	/**
	 * The database assigns id when the row is first created, so an unsaved instance still holds
	 * the int default of 0.
	 */
	@DatabaseField(generatedId = true)
	int id;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	@DatabaseField
	String tipo;
	
	//Total importe Materiales
	@DatabaseField
	double totalMateriales;
	
	//Precio de la mano de obra
	@DatabaseField
	double precioManoObra;
	
	//Cantidad de la mano de obra
	@DatabaseField
	double cantidadManoObra;
	
	//Total importe mano de obra
	@DatabaseField
	double importeManoObra;
	
	//Precio del desplazamiento
	@DatabaseField
	double precioDesplazamiento;
	
	//Cantidad de desplazamiento
	@DatabaseField
	double cantidadDesplazamiento;
	
	//Total importe desplazamiento
	@DatabaseField
	double importeDesplazamiento;
	
	public String getTipo() {
		return tipo;
	}
	
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	
	public double getTotalMateriales() {
		return totalMateriales;
	}
	public void setTotalMateriales(double totalMateriales) {
		this.totalMateriales = totalMateriales;
	}
	public double getPrecioManoObra() {
		return precioManoObra;
	}
	public void setPrecioManoObra(double precioManoObra) {
		this.precioManoObra = precioManoObra;
	}
	public double getCantidadManoObra() {
		return cantidadManoObra;
	}
	public void setCantidadManoObra(double cantidadManoObra) {
		this.cantidadManoObra = cantidadManoObra;
	}
	public double getImporteManoObra() {
		return importeManoObra;
	}
	/**
	 * The amount is stored as given, and nothing here sets it to precioManoObra times
	 * cantidadManoObra. A caller that changes the price or quantity must also set this amount, or
	 * the three values will disagree.
	 */
	public void setImporteManoObra(double importeManoObra) {
		this.importeManoObra = importeManoObra;
	}
	public double getPrecioDesplazamiento() {
		return precioDesplazamiento;
	}
	public void setPrecioDesplazamiento(double precioDesplazamiento) {
		this.precioDesplazamiento = precioDesplazamiento;
	}
	String observaciones;
	
	/**
	 * Reads observacionesFacturacion, the persisted column, so notes set through setObservaciones
	 * are still there after a reload.
	 */
	public String getObservaciones() {
		return observacionesFacturacion;
	}
	
	/**
	 * Writes observacionesFacturacion rather than the unannotated observaciones field, so the
	 * value is saved with the row.
	 */
	public void setObservaciones(String observaciones) {
		this.observacionesFacturacion = observaciones;
	}

	/**
	 * This is the amount before VAT; getImporteTotalIva derives the VAT-inclusive figure from it
	 * on each call.
	 */
	public double getImporteTotal() {
		return importeTotal;
	}
	
	public void setImporteTotal(double importeTotal) {
		this.importeTotal = importeTotal;
	}
	
	public String getFormaPago() {
		return formaPago;
	}
	
	public void setFormaPago(String formaPago) {
		this.formaPago = formaPago;
	}
	
	
	/**
	 * Returns a boolean flag. It is persisted, but it carries the GSonExclude marker, as the three
	 * foreign links do.
	 */
	public boolean isFechaTraspaso() {
		return fechaTraspaso;
	}
	
	public void setFechaTraspaso(boolean fechaTraspaso) {
		this.fechaTraspaso = fechaTraspaso;
	}
	/**
	 * aviso is a nullable foreign field, so ORMLite stores only the related row's id. A Factura
	 * read from the database holds a LineaAviso with just its id set until that object is
	 * refreshed through its DAO.
	 */
	public LineaAviso getAviso() {
		return aviso;
	}
	
	public void setAviso(LineaAviso aviso) {
		this.aviso = aviso;
	}
	/**
	 * Stored the same way as aviso: nullable, and kept as the related row's id only.
	 */
	public GrupoEngrase getGrupoEngrase() {
		return grupoEngrase;
	}
	
	public void setGrupoEngrase(GrupoEngrase grupo) {
		this.grupoEngrase = grupo;
	}

	/**
	 * Also a nullable foreign link. A loaded Parte has only its id filled in.
	 */
	public Parte getParte() {
		return parte;
	}
	public void setParte(Parte parte) {
		this.parte = parte;
	}

	public double getCantidadDesplazamiento() {
		return cantidadDesplazamiento;
	}
	public void setCantidadDesplazamiento(double cantidadDesplazamiento) {
		this.cantidadDesplazamiento = cantidadDesplazamiento;
	}
	public double getImporteDesplazamiento() {
		return importeDesplazamiento;
	}
	/**
	 * Stored as given, like importeManoObra, with no link to precioDesplazamiento or
	 * cantidadDesplazamiento.
	 */
	public void setImporteDesplazamiento(double importeDesplazamiento) {
		this.importeDesplazamiento = importeDesplazamiento;
	}

	public String getSituacion() {
		return situacion;
	}
	public void setSituacion(String situacion) {
		this.situacion = situacion;
	}

	/**
	 * Each facturar flag is persisted next to its amount, but getImporteTotalIva ignores all of
	 * them. Whether a part counts toward importeTotal is decided by whoever sets that total.
	 */
	@DatabaseField
	boolean facturarMaterial;
	
	@DatabaseField
	boolean facturarDesplazamiento;
	
	@DatabaseField
	boolean facturarHoras;
	
	@DatabaseField
	boolean facturarMto;
	
	@GsonHelper.GSonExclude
	@DatabaseField(canBeNull = true, foreign = true)
	private LineaAviso aviso;
	
	@GsonHelper.GSonExclude
	@DatabaseField(canBeNull = true, foreign = true)
	private GrupoEngrase grupoEngrase;
	
	@GsonHelper.GSonExclude
	@DatabaseField(canBeNull = true, foreign = true)
	private Parte parte;
	
	@DatabaseField
	String situacion;
	
	// OBSERVACIONES EN LA FACTURACIÓN
	@DatabaseField
	String observacionesFacturacion;
	
	// IMPORTE TOTAL
	@DatabaseField
	double importeTotal;
	
	// FORMA DE PAGO
	@DatabaseField
	String formaPago;
	
	// CODIGO CONCEPTOS - DESCRIPCION CONCEPTOS - IMPORTE CONCEPTOS
	@DatabaseField
	String codCon1;
	@DatabaseField
	String desCon1;
	@DatabaseField
	double impCon1;
	
	@DatabaseField
	String codCon2;
	@DatabaseField
	String desCon2;
	@DatabaseField
	double impCon2;
	
	@DatabaseField
	String codCon3;
	@DatabaseField
	String desCon3;
	@DatabaseField
	double impCon3;
	
	@DatabaseField
	String codCon4;
	@DatabaseField
	String desCon4;
	@DatabaseField
	double impCon4;
	
	// DESCUENTO MATERIALES
	@DatabaseField
	double dtoMat;
	// DESCUENTO CONCEPTOS
	@DatabaseField
	double dtoCon;
	
	/**
	 * Pairs with facturarMto. Both are stored independently, and setting one does not change the
	 * other.
	 */
	@DatabaseField
	double importeMto;
	
	// PORCENTAJE IVA
	@DatabaseField
	double porIva;
	
	// REFERENCIA FACTURA
	@DatabaseField
	String referencia;
	
	@GsonHelper.GSonExclude
	@DatabaseField
	boolean fechaTraspaso;
	
	@DatabaseField
	String estadoTPV;
	
	@DatabaseField
	boolean pagoPorMail;
	
	@DatabaseField
	String tipoAviso;
	
	/**
	 * Pairs with facturarRescate and, like the other amounts, is never adjusted by its flag here.
	 */
	@DatabaseField
	double importeRescate;
	
	@DatabaseField
	boolean facturarRescate;
	
	public boolean isFacturarMaterial() {
		return facturarMaterial;
	}
	public void setFacturarMaterial(boolean facturarMaterial) {
		this.facturarMaterial = facturarMaterial;
	}
	public boolean isFacturarDesplazamiento() {
		return facturarDesplazamiento;
	}
	public void setFacturarDesplazamiento(boolean facturarDesplazamiento) {
		this.facturarDesplazamiento = facturarDesplazamiento;
	}
	public boolean isFacturarHoras() {
		return facturarHoras;
	}
	public void setFacturarHoras(boolean facturarHoras) {
		this.facturarHoras = facturarHoras;
	}
	public boolean isFacturarMto() {
		return facturarMto;
	}
	public void setFacturarMto(boolean facturarMto) {
		this.facturarMto = facturarMto;
	}
	public double getImporteMto() {
		return importeMto;
	}
	public void setImporteMto(double importeMto) {
		this.importeMto = importeMto;
	}

	/**
	 * A porIva of 0 returns importeTotal unrounded. Otherwise the VAT is added and the sum is
	 * rounded to cents. For example, importeTotal 33.33 with porIva 21 gives 33.33 + 6.9993 =
	 * 40.3293; times 100 is 4032.93, Math.round gives 4033, and dividing by 100.0 gives 40.33.
	 */
	public double getImporteTotalIva() {
		if (porIva != 0) {
			return Math.round((importeTotal + (importeTotal * porIva / 100))*100) / 100.0;
		}
		return importeTotal;
	}

	public String getReferencia() {
		return referencia;
	}
	
	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	
	

	/**
	 * The four concept slots are fixed columns, each with a code, a description and an amount, not
	 * a list. Supporting a fifth concept needs new fields, new accessors and new columns.
	 */
	public String getCodCon1() {
		return codCon1;
	}

	public void setCodCon1(String codCon1) {
		this.codCon1 = codCon1;
	}

	public String getDesCon1() {
		return desCon1;
	}

	public void setDesCon1(String desCon1) {
		this.desCon1 = desCon1;
	}

	public double getImpCon1() {
		return impCon1;
	}

	public void setImpCon1(double impCon1) {
		this.impCon1 = impCon1;
	}

	public String getCodCon2() {
		return codCon2;
	}

	public void setCodCon2(String codCon2) {
		this.codCon2 = codCon2;
	}

	public String getDesCon2() {
		return desCon2;
	}

	public void setDesCon2(String desCon2) {
		this.desCon2 = desCon2;
	}

	public double getImpCon2() {
		return impCon2;
	}

	public void setImpCon2(double impCon2) {
		this.impCon2 = impCon2;
	}

	public String getCodCon3() {
		return codCon3;
	}

	public void setCodCon3(String codCon3) {
		this.codCon3 = codCon3;
	}

	public String getDesCon3() {
		return desCon3;
	}

	public void setDesCon3(String desCon3) {
		this.desCon3 = desCon3;
	}

	public double getImpCon3() {
		return impCon3;
	}

	public void setImpCon3(double impCon3) {
		this.impCon3 = impCon3;
	}

	public String getCodCon4() {
		return codCon4;
	}

	public void setCodCon4(String codCon4) {
		this.codCon4 = codCon4;
	}

	public String getDesCon4() {
		return desCon4;
	}

	public void setDesCon4(String desCon4) {
		this.desCon4 = desCon4;
	}

	public double getImpCon4() {
		return impCon4;
	}

	public void setImpCon4(double impCon4) {
		this.impCon4 = impCon4;
	}

	public double getDtoMat() {
		return dtoMat;
	}

	public void setDtoMat(double dtoMat) {
		this.dtoMat = dtoMat;
	}

	public double getDtoCon() {
		return dtoCon;
	}

	public void setDtoCon(double dtoCon) {
		this.dtoCon = dtoCon;
	}

	public double getPorIva() {
		return porIva;
	}

	/**
	 * Expects a percentage, so 21 means 21%, because getImporteTotalIva divides porIva by 100.
	 * Passing 0.21 would add only 0.21%.
	 */
	public void setPorIva(double porIva) {
		this.porIva = porIva;
	}

	public String getEstadoTPV() {
		return estadoTPV;
	}

	public void setEstadoTPV(String estadoTPV) {
		this.estadoTPV = estadoTPV;
	}
	
	public boolean isPagoPorMail() {
		return pagoPorMail;
	}
	
	public void setPagoPorMail(boolean pagoPorMail) {
		this.pagoPorMail = pagoPorMail;
	}

	public String getTipoAviso() {
		return tipoAviso;
	}

	public void setTipoAviso(String tipoAviso) {
		this.tipoAviso = tipoAviso;
	}

	public double getImporteRescate() {
		return importeRescate;
	}
	
	/**
	 * Stored as given. Setting the amount does not turn on facturarRescate, and clearing the flag
	 * does not zero the amount.
	 */
	public void setImporteRescate(double importeRescate) {
		this.importeRescate = importeRescate;
	}
	
	public boolean isFacturarRescate() {
		return facturarRescate;
	}
	
	public void setFacturarRescate(boolean facturarRescate) {
		this.facturarRescate = facturarRescate;
	}
	
	
	
	
}
