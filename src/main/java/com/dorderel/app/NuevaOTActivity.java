/*
 * Creates a new work order on the device. onCreate gets a blank order for the current operator
 * from the data layer, fills its device fields from the intent's code and loads the business list
 * for a spinner. One page holds the order data and the other a list of work lines that the add
 * button grows in memory. Picking a device in AparatosActivity refills the device fields.
 * Accepting checks that a device and a business are set, then stores the order and its lines
 * together through updateNuevaOT; cancelling only closes.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.LineasTrabajosNewOTAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.Negocio;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBar.AbstractAction;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Alta de una orden de trabajo en el dispositivo para un aparato (CODIGO_APARATO, o elegido aqui)
 * y un negocio, con sus trabajos. Se graba como "ALTA" pendiente de enviar (OT/AddNew).
 */
public class NuevaOTActivity extends Activity implements ICodigoAparato {
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	/**
	 * Request code for the device picker, the only one onActivityResult handles.
	 */
	private static final int APARATOS_ACTIVITY = 9;

	private static final int[] CONTENT_VIEWS = { R.layout.ot_new_page1, R.layout.ot_new_trabajos };
	private static final int[] CONTENT_TITLES = { R.string.ot, R.string.trabajos };

	private OrdenTrabajo orden;
	private List<Negocio> negocios;
	/**
	 * Work lines live only in this list, shared with the adapter, until updateNuevaOT stores them;
	 * the adapter must be notified after each change.
	 */
	private final List<LineaTrabajoOT> trabajos = new ArrayList<LineaTrabajoOT>();
	private LineasTrabajosNewOTAdapter trabajosAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Nueva OT");
		actionBar.setHomeAction(new AbstractAction(R.drawable.ic_menu_edit) {
			@Override
			public void performAction(View view) {
				doAccept();
			}
		});
		actionBar.addAction(new AbstractAction(R.drawable.ic_menu_close_clear_cancel) {
			@Override
			public void performAction(View view) {
				doCancel();
			}
		});

		// The order must exist before setAparato, which writes into it.
		orden = DataContext.getOrdenesTrabajo().creaNuevaOT(DorderelApplication.getCodigoOperario());
		// Without the extra the code is null, and the order has no device code until one is
		// picked; validateModel blocks saving until then.
		setAparato(getIntent().getStringExtra(PARAM_CODIGO_APARATO));
		negocios = DataContext.getNegocios().getAll();
		trabajosAdapter = new LineasTrabajosNewOTAdapter(this, R.layout.ot_new_trabajo_row, trabajos);

		ViewsAdapter viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onInstatiateItem(View view, int position) {
			}

			@Override
			public void onViewsLoaded() {
				ViewUtils.setSpinnerAdapter(NuevaOTActivity.this, R.id.negocio, DataContext.getNegocios().getFriendlyList(negocios));
				((ListView) findViewById(R.id.list_trabajos)).setAdapter(trabajosAdapter);
				ViewUtils.setOnClickListener(NuevaOTActivity.this, R.id.btnAparatos, new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(NuevaOTActivity.this, AparatosActivity.class);
						intent.putExtra("CREATE_ONLY", false);
						startActivityForResult(intent, APARATOS_ACTIVITY);
					}
				});
				ViewUtils.setOnClickListener(NuevaOTActivity.this, R.id.btnAddTrabajo, new View.OnClickListener() {
					public void onClick(View v) {
						// A blank line is appended and the adapter refreshed so the new row shows
						// at once.
						trabajos.add(new LineaTrabajoOT());
						trabajosAdapter.notifyDataSetChanged();
					}
				});
				// Runs after every page exists, so the device and text fields can be filled on the
				// first page.
				loadModel();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);
		TabPageIndicator titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
	}

	private void setAparato(String codigoAparato) {
		// The code is stored even when no device matches, and the name, address and info fields
		// then keep their previous values.
		orden.setCodigoAparato(codigoAparato);
		Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
		if (aparato != null) {
			orden.setNombreAparato(aparato.getNombreAparato());
			orden.setDomicilioAparato(aparato.getDomicilioAparato());
			orden.setCodigoPostalAparato(aparato.getCodigoPostalAparato());
			orden.setPoblacionAparato(aparato.getPoblacionAparato());
			orden.setReferenciaAparato(aparato.getReferenciaAparato());
			orden.setInfo(aparato.getInfo(true, !Company.isGeXXI(), false));
		}
	}

	private void loadModel() {
		ViewUtils.fillString(this, R.id.codigoAparato, orden.getCodigoAparato());
		ViewUtils.fillString(this, R.id.infoAparato, orden.getInfo());
		ViewUtils.fillString(this, R.id.descripcion_trabajos, orden.getDescripcionTrabajos());
		ViewUtils.fillString(this, R.id.observaciones, orden.getObservaciones());
	}

	private void updateModel() {
		orden.setDescripcionTrabajos(ViewUtils.getStringView(this, R.id.descripcion_trabajos, orden.getDescripcionTrabajos()));
		orden.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, orden.getObservaciones()));
		// The -1 fallback means no selection; a negative position leaves the business null, which
		// validateModel rejects.
		int negocio = ViewUtils.getSpinnerSelectionView(this, R.id.negocio, -1);
		// The position indexes negocios directly, so the spinner list from getFriendlyList must
		// keep the order of negocios.
		orden.setNegocio(negocio < 0 ? null : negocios.get(negocio).getCodigo());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == APARATOS_ACTIVITY && resultCode == RESULT_OK && data != null) {
			// The typed text is saved first because loadModel rewrites the description and notes
			// fields from the order.
			updateModel();
			// The picker returns the chosen code under the CodigoAparato extra.
			setAparato(data.getStringExtra("CodigoAparato"));
			loadModel();
		}
	}

	/**
	 * Both checks run so that one toast lists every missing item; an empty message means the order
	 * is valid.
	 */
	private boolean validateModel() {
		String msg = "";
		if (StringUtils.isEmpty(orden.getCodigoAparato())) {
			msg += "Debe seleccionar un aparato!\n";
		}
		if (StringUtils.isEmpty(orden.getNegocio())) {
			msg += "Debe seleccionar un negocio!\n";
		}
		if (!msg.isEmpty()) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
		return msg.isEmpty();
	}

	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_grabar_ot).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						updateModel();
						if (validateModel()) {
							// Marcada para enviar: getAllNewSendingPending busca las "ALTA" con esta marca.
							orden.setFechaTraspaso(true);
							// The order and its lines are written in one call; the screen closes
							// only after a valid save, otherwise the toast shows and it stays
							// open.
							DataContext.getOrdenesTrabajo().updateNuevaOT(orden, trabajos);
							setResult(RESULT_OK);
							finish();
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	private void doCancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_cancelar_ot).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancel closes with RESULT_CANCELED without calling updateNuevaOT, so the
						// typed data and the lines are dropped.
						setResult(RESULT_CANCELED);
						finish();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		// Se ignora la tecla atras
	}

	@Override
	public String getCodigoAparato() {
		// Reports the order's current device code, which changes when a device is picked.
		return orden.getCodigoAparato();
	}
}
