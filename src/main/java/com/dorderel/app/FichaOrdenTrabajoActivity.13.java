package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Articulo;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaOT;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;

public class FichaOrdenTrabajoActivity extends Activity implements ICodigoAparato, OnEditTrabajoOperarioListener, OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener {
	private LineaOT linea;

	private void AsignaObservacionesFoto(int idFoto, String observaciones) {
		if (idFoto <= 0) return;

		// Photos are reloaded before the search, so the id is matched against the list loadFotos
		// fills; a null list or an id of zero or below changes nothing.
		loadFotos();
		if (linea.getFotos() == null) return;

		for (final Foto foto : linea.getFotos()) {
			if (foto.getId() == idFoto) {
				foto.setObservaciones(observaciones);
				// For these two companies the photo is saved only when a dialog button is pressed;
				// the dialog is not cancelable, so one of the two buttons always saves it.
				if (Company.isBaseRetec() || Company.isAlapontSL()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Quieres marcar la Foto para Imprimir?")
							.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									foto.setImprimir(true);
									DataContext.getFotos().update(foto);
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									foto.setImprimir(false);
									DataContext.getFotos().update(foto);
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
				// Every other company saves the new observations at once, with no print prompt.
				if (!Company.isBaseRetec() && !Company.isAlapontSL()) {
					DataContext.getFotos().update(foto);
				}
				// Photo ids are taken as unique, so only the first match is updated.
				break;
			}
		}
	}

	/**
	 * Overload for callers with no price, which passes 0.0.
	 */
	private void addArticulo(String codigo, String descripcion, String cantidad, boolean aparcado, boolean pedido,
							 boolean sumado, boolean retornado, boolean entregado, String notas, String distribuidor,
							 String formato) {
		addArticulo(codigo, descripcion, cantidad, aparcado, pedido, sumado, retornado, entregado, notas, distribuidor,
				0.0, formato);
	}

	private void addArticulo(String codigo, String descripcion, String cantidad, boolean aparcado, boolean pedido,
							 boolean sumado, boolean retornado, boolean entregado, String notas, String distribuidor,
							 double precio, String formato) {
		Articulo articulo = null;
		if (codigo != null) {
			articulo = DataContext.getArticulos().getById(codigo);
		}
		// An unknown or null code with a description makes an unsaved article from the description
		// alone; with both missing, a null article is passed to addMaterial.
		if (articulo == null && descripcion != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcion);
			// Price is kept only when the company uses articles with amounts; otherwise the new
			// article keeps its default price.
			if (Company.hasArticulosConImporte()) {
				articulo.setPrecio(precio);
			}
		}
		linea.addMaterial(articulo, cantidad, aparcado, pedido, sumado, retornado, entregado, notas, distribuidor,
				formato);
		// The list view may be absent from the layout; when present, its adapter is told to redraw
		// the added material.
		ListView lstMateriales = (ListView) findViewById(R.id.list_materiales);
		if (lstMateriales != null) {
			MaterialesAdapter adapter = (MaterialesAdapter) lstMateriales.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Same lookup as addArticulo but never sets a price, and passes opcion and num_bln_correo on
	 * to addMaterialBosaWB.
	 */
	private void addArticuloBosaWB(String codigo, String descripcion, String cantidad, boolean aparcado,
			  					   boolean pedido, boolean sumado, boolean retornado, boolean entregado, String notas,
								   String distribuidor, String formato, boolean opcion, String num_bln_correo) {
		Articulo articulo = null;
		if (codigo != null) articulo = DataContext.getArticulos().getById(codigo);
		if(articulo == null && descripcion != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcion);
		}
		linea.addMaterialBosaWB(articulo, cantidad, aparcado, pedido, sumado, retornado, entregado, notas, distribuidor, formato, opcion, num_bln_correo);
		ListView lstMateriales = (ListView)findViewById(R.id.list_materiales);
		if(lstMateriales != null){
			MaterialesAdapter adapter = (MaterialesAdapter)lstMateriales.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}
}
