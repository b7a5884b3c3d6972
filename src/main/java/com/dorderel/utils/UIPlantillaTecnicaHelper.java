/*
 * Shows the technical-data template lines for one related record in a list view chosen by the
 * caller. The constructor fills datos from the template repository using plantillaId, idRel and
 * tipo. loadModel binds those lines to a LineaPlantillaDatosTecnicosAdapter, and saveModel writes
 * the same list back, so the stored data is whatever those line objects hold at that moment.
 */
package com.dorderel.utils;

import android.app.Activity;
import android.widget.ListView;

import com.dorderel.app.R;
import com.dorderel.app.adapters.LineaPlantillaDatosTecnicosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;

import java.util.List;

public class UIPlantillaTecnicaHelper {
	private Activity activity;
	/**
	 * Resource id of the ListView; nothing is shown if the current layout lacks it.
	 */
	private int rid;
	private String plantillaId;
	private int idRel;
	private String tipo;
	private boolean readOnly;
	private List<LineaPlantillaDatosTecnicosParte> datos;

	public UIPlantillaTecnicaHelper(Activity activity, int rid,
			String plantillaId, int idRel, String tipo, boolean readOnly) {
		this.activity = activity;
		this.rid = rid;
		this.plantillaId = plantillaId;
		this.idRel = idRel;
		this.tipo = tipo;
		this.readOnly = readOnly;
		loadItems();
	}

	private void loadItems() {
		datos = DataContext.getPlantillasDatosTecnicos().fill(plantillaId,
				idRel, tipo);
	}

	public void loadModel() {
		if (datos != null) {
			LineaPlantillaDatosTecnicosAdapter adapter = new LineaPlantillaDatosTecnicosAdapter(
					activity, R.layout.plantillatecnica_row, datos, readOnly);
			ListView listView = (ListView) activity.findViewById(rid);
			if (listView != null) {
				listView.setAdapter(adapter);
			}
		}
	}

	public void saveModel() {
		DataContext.getPlantillasDatosTecnicos().updateLineasParte(datos);
	}
}
