/*
 * Shows a pick list of concepts, or of notice resolutions, causes or effects, and hands the chosen
 * item's code and description back to the caller through setResult. Concepts also carry a price.
 * onCreate reads tipo and checkEtiqueta, then sets the title and the barcode button. fillItems
 * then picks the data source and adapter from tipo and the Company flags. A tap goes through
 * onListItemClick, whose branches repeat fillItems' conditions so each cast matches the adapter
 * that was set, while a barcode scan comes back through onActivityResult. Every selection ends by
 * setting RESULT_OK and calling finish().
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.CausasAvisoAdapter;
import com.dorderel.app.adapters.ConceptosAdapter;
import com.dorderel.app.adapters.EfectosAvisoAdapter;
import com.dorderel.app.adapters.ResolucionAvisosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.CausasAviso;
import com.dorderel.models.Concepto;
import com.dorderel.models.EfectosAviso;
import com.dorderel.models.ResolucionAviso;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class ConceptosList extends ListActivity {

	/**
	 * Selection key passed by the caller. It drives both the title and which list fillItems loads,
	 * and onCreate may rewrite it to "DO".
	 */
	private String tipo;
	/**
	 * When true, a concept whose libre1 is "1" must be confirmed with a security code before it is
	 * returned.
	 */
	private boolean checkEtiqueta;

	public static String PARAM_TIPO = "PARAM_TIPO";
	public static String PARAM_CHECK_ETIQUETA = "PARAM_CHECK_ETIQUETA";
	public static String PARAM_CODIGO = "PARAM_CODIGO";
	public static String PARAM_DESCRIPCION = "PARAM_DESCRIPCION";
	public static String PARAM_IMPORTE = "PARAM_IMPORTE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conceptos);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

		// Restored values are read first, but the extras block below overwrites them whenever the
		// launching intent has extras, so extras win after recreation too.
		if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_CHECK_ETIQUETA)) {
			this.tipo = savedInstanceState.getString(PARAM_TIPO);
			this.checkEtiqueta = savedInstanceState.getBoolean(PARAM_CHECK_ETIQUETA);
		}

		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// A missing key gives null for tipo and false for checkEtiqueta.
				tipo = extras.getString(PARAM_TIPO);
				checkEtiqueta = extras.getBoolean(PARAM_CHECK_ETIQUETA);
			}
		}
		// The title test runs before tipo may be rewritten to "DO" below. So a caller's "D" still
		// gets the "Descripciones" title, and only the query in fillItems uses "DO".
		actionBar.setTitle(StringUtils.isEquals(tipo, "D") ? "Descripciones" : "Conceptos");
		if (StringUtils.isEquals(tipo, "D") && Company.isJohima()) {
			tipo = "DO";
		}
		// The barcode button is hidden for these non-concept lists, because onActivityResult
		// resolves a scan against concepts only.
		if ((Company.isEnier() || Company.isRuiz()) && StringUtils.isEquals(tipo,  "RESOLUCION")) {
			ViewUtils.setVisibility(this, R.id.btnBarcode, View.GONE);
			actionBar.setTitle("Resoluciones");
		}
		if ((Company.isEnier() || Company.isAL2Gruas()) && StringUtils.isEquals(tipo,  "CAUSA")) {
			ViewUtils.setVisibility(this, R.id.btnBarcode, View.GONE);
			actionBar.setTitle("Causas");
		}
		if (Company.isEnier() && StringUtils.isEquals(tipo,  "EFECTO")) {
			ViewUtils.setVisibility(this, R.id.btnBarcode, View.GONE);
			actionBar.setTitle("Efectos");
		}
		if (Company.isKeyLift() && StringUtils.isEquals(tipo,  "PARADO")) {
			ViewUtils.setVisibility(this, R.id.btnBarcode, View.GONE);
			actionBar.setTitle("Motivo da paragem");
		}

		getListView().setDividerHeight(2);
		fillItems();

		// Starts the ZXing scan, whose result arrives in onActivityResult under
		// IntentIntegrator.REQUEST_CODE.
		findViewById(R.id.btnBarcode).setOnClickListener(
				(view) -> new IntentIntegrator(this).initiateScan()
		);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a recreated activity shows the same list. The stored tipo may already be the
		// rewritten "DO".
		outState.putString(PARAM_TIPO, tipo);
		outState.putBoolean(PARAM_CHECK_ETIQUETA, checkEtiqueta);
	}

	/**
	 * Branch order matters: the first matching condition picks both the query and the adapter type
	 * that onListItemClick later casts to.
	 */
	private void fillItems() {
		int layout = android.R.layout.simple_list_item_2;

		if (Company.isRamaseGa()) {
			// With no tipo, this branch lists every concept except tipo "F"; otherwise it lists
			// only the given tipo.
			List<Concepto> conceptos = StringUtils.isEmpty(tipo)
					? DataContext.getConceptos().getByNotTipo("F")
					: DataContext.getConceptos().getByTipo(tipo);
			ConceptosAdapter listAdapter = new ConceptosAdapter(this, layout, conceptos);
			setListAdapter(listAdapter);
		} else if ((Company.isEnier() || Company.isRuiz()) && StringUtils.isEquals(tipo,  "RESOLUCION")) {
			List<ResolucionAviso> resoluciones = DataContext.getResolucionAviso().getAllResolucionAviso();
			setListAdapter(new ResolucionAvisosAdapter(this, android.R.layout.simple_list_item_2, resoluciones));
		} else if ((Company.isEnier() || Company.isAL2Gruas()) && StringUtils.isEquals(tipo,  "CAUSA")) {
			List<CausasAviso> causas = DataContext.getCausaAviso().getAllCausaAviso();
			setListAdapter(new CausasAvisoAdapter(this, android.R.layout.simple_list_item_2, causas));
		} else if (Company.isEnier() && StringUtils.isEquals(tipo,  "EFECTO")) {
			List<EfectosAviso> efectos = DataContext.getEfectoAviso().getAllEfectoAviso();
			setListAdapter(new EfectosAvisoAdapter(this, android.R.layout.simple_list_item_2, efectos));
		} else if (Company.isBcn()) {
			// Here an empty tipo lists all concepts, unlike the other concept branches, which each
			// exclude one tipo.
			List<Concepto> conceptos = StringUtils.isEmpty(tipo) ? DataContext.getConceptos().getAll()
					: DataContext.getConceptos().getByTipo(tipo);
			// Under the nested Company check the rows are single-line; otherwise they use the
			// two-line layout.
			ConceptosAdapter listAdapter = new ConceptosAdapter(this, Company.isSoren() ? android.R.layout.simple_list_item_1 : layout, conceptos);
			setListAdapter(listAdapter);
		} else {
			// With no tipo, the default branch excludes tipo "T".
			List<Concepto> conceptos = StringUtils.isEmpty(tipo)
					? DataContext.getConceptos().getByNotTipo("T")
					: DataContext.getConceptos().getByTipo(tipo);
			ConceptosAdapter listAdapter = new ConceptosAdapter(this, Company.isSoren() ? android.R.layout.simple_list_item_1 : layout, conceptos);
			setListAdapter(listAdapter);
		}
	}

	@Override
	protected void onListItemClick(final ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// These conditions must stay identical to those in fillItems, or the adapter cast below
		// throws ClassCastException.
		if ((Company.isEnier() || Company.isRuiz()) && StringUtils.isEquals(tipo,  "RESOLUCION")) {
			ResolucionAvisosAdapter adapter = (ResolucionAvisosAdapter) l.getAdapter();
			finishResolucionAviso(adapter.getItem(position));
		} else if ((Company.isEnier() || Company.isAL2Gruas()) && StringUtils.isEquals(tipo,  "CAUSA")) {
			CausasAvisoAdapter adapter = (CausasAvisoAdapter) l.getAdapter();
			finishCausaAviso(adapter.getItem(position));
		} else if (Company.isEnier() && StringUtils.isEquals(tipo,  "EFECTO")) {
			EfectosAvisoAdapter adapter = (EfectosAvisoAdapter) l.getAdapter();
			finishEfectoAviso(adapter.getItem(position));
		} else {
			ConceptosAdapter adapter = (ConceptosAdapter) l.getAdapter();
			final Concepto concepto = adapter.getItem(position);

			// Si está marcado como "requiere etiqueta" lo indicamos
			if (checkEtiqueta && StringUtils.isEquals(concepto.getLibre1(), "1")) {
				ViewUtils.promptPassword(this,
						"Este concepto se debe leer mediante el código de barras!\nIntroduzca el código de seguridad si no hay etiqueta:",
						new ViewUtils.IPasswordListener() {
							@Override
							public boolean passwordReaded(String value, String pin) {
								// Three answers are accepted: the pin itself, the string pin +
								// code + "C", or the first four characters of
								// StringUtils.getSHA256 of that string. For pin "1234" and code
								// "A7" the digest is "1234A7C", so "1234", "1234A7C" or the
								// four-character prefix of its hash all pass.
								String digest = pin + concepto.getCodigo() + "C";
								if (StringUtils.isEquals(value, pin) ||
										StringUtils.isEquals(value, digest) ||
										StringUtils.isEquals(value, StringUtils.left(StringUtils.getSHA256(digest), 4))) {
									finishConcepto(concepto);
									return true; // Tarea finalizada ok
								} else {
									return false; // Pedir de nuevo
								}
							}
						});
			} else {
				finishConcepto(concepto);
			}
		}
	}

	/**
	 * Only concepts return PARAM_IMPORTE. The three finish methods below return code and
	 * description only, so callers get no price from them.
	 */
	private void finishConcepto(Concepto concepto) {
		Intent intentResult = new Intent();
		intentResult.putExtra(PARAM_CODIGO, concepto.getCodigo());
		intentResult.putExtra(PARAM_DESCRIPCION, concepto.getDescripcion());
		intentResult.putExtra(PARAM_IMPORTE, concepto.getPrecio());
		setResult(RESULT_OK, intentResult);
		finish();
	}

	private void finishResolucionAviso(ResolucionAviso concepto) {
		Intent intentResult = new Intent();
		intentResult.putExtra(PARAM_CODIGO, concepto.getCodigo());
		intentResult.putExtra(PARAM_DESCRIPCION, concepto.getDescripcion());
		setResult(RESULT_OK, intentResult);
		finish();
	}

	private void finishCausaAviso(CausasAviso concepto) {
		Intent intentResult = new Intent();
		intentResult.putExtra(PARAM_CODIGO, concepto.getCodigo());
		intentResult.putExtra(PARAM_DESCRIPCION, concepto.getDescripcion());
		setResult(RESULT_OK, intentResult);
		finish();
	}

	private void finishEfectoAviso(EfectosAviso concepto) {
		Intent intentResult = new Intent();
		intentResult.putExtra(PARAM_CODIGO, concepto.getCodigo());
		intentResult.putExtra(PARAM_DESCRIPCION, concepto.getDescripcion());
		setResult(RESULT_OK, intentResult);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes are left to the super call.
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			IntentResult imageResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			boolean ok = false;
			BarcodeInfo info = new BarcodeInfo(imageResult);
			if (info.isValid()) {
				// The code is looked up across all concepts, not only those of the current tipo.
				// The checkEtiqueta prompt is skipped, because the scan is the barcode reading
				// that prompt asks for.
				Concepto concepto = DataContext.getConceptos().getByCodigo(info.getBarcode());
				if (concepto != null) {
					Intent intentResult = new Intent();
					intentResult.putExtra(PARAM_CODIGO, concepto.getCodigo());
					intentResult.putExtra(PARAM_DESCRIPCION, concepto.getDescripcion());
					intentResult.putExtra(PARAM_IMPORTE, concepto.getPrecio());
					setResult(RESULT_OK, intentResult);
					finish();
					ok = true;
				}
			}
			// An invalid scan or an unknown code shows a toast and leaves the list open for
			// another try.
			if (!ok) {
				Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
			}
		}
	}

}
