/*
 * Common view over equipment records that exposes identity, summary text, review data, photos and
 * UniqueId, while allowing changes only to the incident flag, photos and UniqueId.
 */
package com.dorderel.models.pci;

import com.dorderel.models.Foto;

import java.util.Date;
import java.util.List;

public interface IEquipo {

	int getId();
	String getPCIId();
	String getCodigo();
	String getInfo();
	String getObservaciones();
	String getAccion();
	String getEstado();
	boolean isIncidencia();
	void setIncidencia(boolean incidencia);
	Date getFechaRevision();
	List<Foto> getFotos();
	void setFotos(List<Foto> fotos);	
	String getUniqueId();
	void setUniqueId(String uniqueId);
}
