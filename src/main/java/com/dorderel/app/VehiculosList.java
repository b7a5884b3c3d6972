/*
 * Shows all vehicles from the data layer as a pick list. A tap returns the chosen vehicle's code
 * and description as the result and closes the screen. The list is built once in onCreate.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorderel.app.adapters.VehiculosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Vehiculo;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class VehiculosList extends ListActivity {

	public static String PARAM_CODIGO = "PARAM_CODIGO";
	public static String PARAM_DESCRIPCION = "PARAM_DESCRIPCION";

	private String tipo;

	public VehiculosList() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.parametros);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Vehículos");

		getListView().setDividerHeight(2);

		fillItems();
	}

	/**
	 * Loads the whole vehicle list once; it is not refreshed if the screen is resumed later.
	 */
	private void fillItems() {
		List<Vehiculo> vehiculos = DataContext.getVehiculos().getAll();
		VehiculosAdapter vehiculosAdapter = new VehiculosAdapter(this,
				android.R.layout.simple_list_item_2, vehiculos);
		setListAdapter(vehiculosAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		VehiculosAdapter adapter = (VehiculosAdapter) l.getAdapter();
		Vehiculo item = adapter.getItem(position);
		// The result always carries both the code and the description under the two public keys,
		// and the screen finishes straight away.
		Intent salir = new Intent();
		salir.putExtra(PARAM_CODIGO, item.getCodigo());
		salir.putExtra(PARAM_DESCRIPCION, item.getDescripcion());
		setResult(RESULT_OK, salir);
		finish();
	}
}
