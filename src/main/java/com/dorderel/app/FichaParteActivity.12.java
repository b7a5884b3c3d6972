package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Articulo;
import com.dorderel.models.Foto;
import com.dorderel.models.Parte;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import java.util.ArrayList;
import java.util.List;

public class FichaParteActivity extends Activity
		implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {
	private Parte parte;

	/**
	 * Does nothing for a non-positive id. Only the first photo whose id matches gets the text, and
	 * the loop stops there.
	 */
	private void AsignaObservacionesFoto(int idFoto, String observaciones) {
		if (idFoto <= 0) {
			return;
		}
		// Reloads the photo lists before searching so the id is matched against current rows.
		loadFotos();

		if (Company.isMagar()) {
			loadFotosCampana();
		}

		// When neither list exists there is nothing to match.
		if (parte.getFotos() == null && parte.getFotos2() == null) {
			return;
		}

		List<Foto> fotoList = new ArrayList<>();

		if (parte.getFotos() != null) {
			fotoList.addAll(parte.getFotos());
		}
		// The second photo list is searched only for Magar, the same condition that loaded it.
		if (Company.isMagar()) {
			if (parte.getFotos2() != null) {
				fotoList.addAll(parte.getFotos2());
			}
		}
		for (Foto foto : fotoList) {
			if (foto.getId() != idFoto) {
				continue;
			}
			foto.setObservaciones(observaciones);
			// For these companies the row is stored only from the dialog buttons, together with
			// the print flag. If the dialog is dismissed without a choice, the new observations
			// stay in memory unsaved.
			if (Company.isBaseRetec()||Company.isAlapontSL()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Quieres marcar la Foto para Imprimir?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.yes, (dialog, id) -> {
							foto.setImprimir(true);
							DataContext.getFotos().update(foto);
						})
						.setNegativeButton("No", (dialog, id) -> {
							foto.setImprimir(false);
							DataContext.getFotos().update(foto);
							dialog.cancel();
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
			// Every other company stores the photo straight away, with no print choice.
			if (!Company.isBaseRetec()&& !Company.isAlapontSL()) {
				DataContext.getFotos().update(foto);
			}

			break;
		}
	}

	/**
	 * Same as the full overload with a price of zero.
	 */
	private void addArticulo(String codigoArticulo, String descripcion, String numeroAlbaran, boolean facturable, boolean vandalismo, boolean garantia, int cantidad, boolean usoVehiculo, boolean usoAlmacen, String observaciones, String numeroSerie, String lote, boolean albaranCliente) {
		addArticulo(codigoArticulo, descripcion, numeroAlbaran, facturable, vandalismo, garantia, cantidad, usoVehiculo, usoAlmacen, observaciones, numeroSerie, lote, 0.0, albaranCliente);
	}

	/**
	 * Looks up the article by code first. When there is no match and a description is given, it
	 * builds an unsaved article carrying that text. The price is set only for companies with
	 * priced articles. The article can still be null when both code lookup and description fail,
	 * and it is passed on as is.
	 */
	private void addArticulo(String codigoArticulo, String descripcion, String numeroAlbaran, boolean facturable, boolean vandalismo, boolean garantia, int cantidad, boolean usoVehiculo, boolean usoAlmacen, String observacion, String numeroSerie, String lote, double precio, boolean albaranCliente) {
		Articulo articulo = null;
		if (codigoArticulo != null) {
			articulo = DataContext.getArticulos().getById(codigoArticulo);
		}
		if (articulo == null && descripcion != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcion);
			if (Company.hasArticulosConImporte()) {
				articulo.setPrecio(precio);
			}
		}
		parte.addMaterial(articulo, numeroAlbaran, facturable, vandalismo, garantia, cantidad, usoVehiculo, usoAlmacen, observacion, numeroSerie, lote, albaranCliente);
		// Client delivery-note materials are shown in a separate list, so the matching list is
		// refreshed.
		ListView listView = findViewById(albaranCliente ? R.id.list_materiales_texto : R.id.list_materiales);
		if (listView != null) {
			MaterialesAdapter materialesAdapter = (MaterialesAdapter) listView.getAdapter();
			materialesAdapter.notifyDataSetChanged();
		}
		// Vandalism is only ever switched on here and never cleared, so one vandalism line marks
		// the whole record.
		if (vandalismo) {
			parte.setVandalismo(true);
		}
	}

	/**
	 * Same steps as addArticulo, but it stores through addMaterial2 and always refreshes the main
	 * materials list.
	 */
	private void addArticulo2(String codigoArticulo, String descripcion, String numeroAlbaran, boolean facturable, boolean vandalismo, boolean garantia, int cantidad, boolean usoVehiculo, boolean usoAlmacen, String observacion, String numeroSerie, String lote, double precio, boolean albaranCliente) {
		Articulo articulo = null;
		if (codigoArticulo != null) {
			articulo = DataContext.getArticulos().getById(codigoArticulo);
		}
		if (articulo == null && descripcion != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcion);
			if (Company.hasArticulosConImporte()) {
				articulo.setPrecio(precio);
			}
		}
		parte.addMaterial2(articulo, numeroAlbaran, facturable, vandalismo, garantia, cantidad, usoVehiculo, usoAlmacen, observacion, numeroSerie, lote, albaranCliente);
		ListView listView = findViewById(R.id.list_materiales);
		if (listView != null) {
			MaterialesAdapter materialesAdapter = (MaterialesAdapter) listView.getAdapter();
			materialesAdapter.notifyDataSetChanged();
		}
		if (vandalismo) {
			parte.setVandalismo(true);
		}
	}

	/**
	 * Same lookup as addArticulo. It also passes the removed-material flag and the price text to
	 * addMaterialBosaBW.
	 */
	private void addArticuloBosaWB(String codigoArticulo, String descripcion, String numeroAlbaran, boolean facturable, boolean vandalismo, boolean garantia, int cantidad, boolean usoVehiculo, boolean usoAlmacen, String observacion, String numeroSerie, String lote, double precio, boolean albaranCliente, boolean materialRetirado, String txtprecio) {
		Articulo articulo = null;
		if (codigoArticulo != null) {
			articulo = DataContext.getArticulos().getById(codigoArticulo);
		}
		if (articulo == null && descripcion != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcion);
			if (Company.hasArticulosConImporte()) {
				articulo.setPrecio(precio);
			}
		}
		parte.addMaterialBosaBW(articulo, numeroAlbaran, facturable, vandalismo, garantia, cantidad, usoVehiculo, usoAlmacen, observacion, numeroSerie, lote, albaranCliente, materialRetirado, txtprecio);
		ListView listView = findViewById(R.id.list_materiales);
		if (listView != null) {
			MaterialesAdapter materialesAdapter = (MaterialesAdapter) listView.getAdapter();
			materialesAdapter.notifyDataSetChanged();
		}
		if (vandalismo) {
			parte.setVandalismo(true);
		}
	}
}
