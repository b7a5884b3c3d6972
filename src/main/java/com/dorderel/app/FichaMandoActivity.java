/*
 * Edits one Mando record in a tabbed form and saves it back to DataContext. The record is loaded
 * by id, first from saved state and then from the launching intent. Company.isMaber() decides
 * which pages are shown. loadModel copies mando fields into the page views, and updateModel copies
 * the editable ones back. Every page switch runs updateModel and then loadModel, then loads
 * signatures or lines as the page needs. Signature pages open SignatureActivity, and a returned OK
 * stamps a signature date. Once fechaEntrega is set, pages are disabled and no save action is
 * offered.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.LineasMandoAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.LineaMando;
import com.dorderel.models.Mando;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class FichaMandoActivity extends Activity {
	/**
	 * Tab layouts paired by index with CONTENT_TITLES, so both arrays must keep the same length
	 * and order.
	 */
	private static final int[] CONTENT_VIEWS = new int[] {  
	    	R.layout.mandos_edit_page1,
	    	R.layout.avisos_edit_page6,
	    	R.layout.mandos_edit_page2
	};
	private static final String[] CONTENT_TITLES = new String[] { 
				"Datos Generales", 
				"Observaciones", 
				"Datos Varios" 
	};
	
	/**
	 * Tab layouts used when Company.isMaber(), paired by index with CONTENT_TITLES_MABER; only
	 * this set contains the lines and signature pages.
	 */
	private static final int[] CONTENT_VIEWS_MABER = new int[] {  
    	R.layout.mandos_edit_page1,			// Datos Generales
    	R.layout.mandos_edit_page2_maber,	// Datos Varios
    	R.layout.mandos_edit_lineas,		// Lineas
       	R.layout.avisos_edit_page6,			// Resolucion
       	R.layout.mandos_edit_firma_maber	// Firma
	};
	private static final String[] CONTENT_TITLES_MABER = new String[] { 
			"Datos Generales", 
			"Datos Varios",
			"Mandos", 
			"Resolución",
			"Firma" 
	};
	
	/**
	 * Key for the int Mando id, read from both the intent extras and the saved instance state.
	 */
	public static final String PARAM_ID = "ID";

	/**
	 * Request codes for SignatureActivity; onActivityResult uses them to choose which signature
	 * date to stamp.
	 */
	private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
	private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;

	private ViewsAdapter viewsAdapter;
    private TabPageIndicator titleIndicator;
    private ViewPager pager;
    
	private Mando mando;
	private Aparato aparato;
	/**
	 * Cache of the mando's lines, fetched on the first visit to the lines page and reused
	 * afterwards.
	 */
	private List<LineaMando> lineas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_tabs);        
        
        ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
        actionBar.setTitle("Mando");
        actionBar.addAction(new ShowAvisosPendientesAction(this));
        actionBar.addAction(new CancelMandoAction());

        if (Company.isMaber()) {
    		viewsAdapter = new ViewsAdapter(CONTENT_VIEWS_MABER, CONTENT_TITLES_MABER);
        } else {
        	viewsAdapter = new ViewsAdapter(CONTENT_VIEWS, CONTENT_TITLES);
        }
        // registramos un listener para actualizar la pantalla una vez se inicializadas las vistas
        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
        	@Override
        	public void onViewsLoaded() {
        		loadModel();
        	}
        	@Override
        	public void onInstatiateItem(View view, int position) {
        		// si el mando esta entregado deshabilitamos todos los controles para que no puedan editarse
        		if (mando == null || mando.getFechaEntrega() == null)
        			return;
    			ViewUtils.enableControls(view, false);
        	}
        });
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setOffscreenPageLimit(viewsAdapter.getCount()); // para poder editar las vistas es imprescindible utilizar este metodo para mantener los tabs cargados y no se descarguen
        pager.setAdapter(viewsAdapter);
 
        titleIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        titleIndicator.setViewPager(pager);
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				// Edits on the page being left are stored in mando before the views are refilled
				// from it; the reverse order would overwrite them with the old values.
				updateModel();
				loadModel();

				// The layout id, not the page index, decides the extra loading, because the same
				// layout sits at different indexes in the two tab sets.
				int layoutId = viewsAdapter.getPageLayoutId(page);				
				if (layoutId == R.layout.mandos_edit_page2 || layoutId == R.layout.mandos_edit_firma_maber) {
					loadFirmas();
				} else if (layoutId == R.layout.mandos_edit_lineas) {
					loadLineas();
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int page, float ratio, int height) {
			}
		});
		
		// A restored id takes precedence; the intent extra is read only while mando is still null.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PARAM_ID)) {
				mando = DataContext.getMandos().getById(savedInstanceState.getInt(PARAM_ID));
			}
		}
		
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (mando == null && extras.containsKey(PARAM_ID)) {
					mando = DataContext.getMandos().getById(extras.getInt(PARAM_ID));
				}
			}
		}		
		// Needs mando loaded from one of the two sources above; aparato may be null, and loadModel
		// then shows mando.getInfoAparato().
		aparato = DataContext.getAparatos().getByCodigoAparato(mando.getCodigoAparato());
		
		// Only an undelivered mando gets the save action; a delivered one can only be closed
		// through cancel.
		if (mando.getFechaEntrega() == null) {
			actionBar.setHomeAction(new SaveMandoAction());
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Current view values are written to DataContext here, so a recreated activity that
		// reloads by id sees them.
		updateModel();
		DataContext.getMandos().update(mando);
		outState.putInt(PARAM_ID, mando.getId());
	}

	/**
	 * Back does nothing; leaving the screen goes through the save or cancel action.
	 */
	@Override
	public void onBackPressed() {
		// no permitir salir sin guardar o cancelar los cambios
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refills every view from mando, for example after returning from SignatureActivity.
		loadModel();
	}
	
	private class SaveMandoAction extends ActionBar.AbstractAction {
		public SaveMandoAction() {
			super(R.drawable.ic_menu_edit);
		}
		
		@Override
		public void performAction(View view) {
			doAccept();
		}
	}
	
	private class CancelMandoAction extends ActionBar.AbstractAction { 
		public CancelMandoAction() {
			super(R.drawable.ic_menu_close_clear_cancel);	
		}
		
		@Override
		public void performAction(View view) {
			doCancel();
		}
	}
	
	/**
	 * The activity closes only when saveModel returns true; on a validation failure the dialog
	 * closes and the form stays open with the error toast.
	 */
	private void doAccept() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage("¿Desea grabar el mando?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (saveModel()) {
							setResult(RESULT_OK);
							finish();
						}
					}
				})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = dialogBuilder.create();
		alert.show();
	}
	
	/**
	 * Confirmed cancel returns RESULT_CANCELED to the caller.
	 */
	private void doCancel() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage("¿Desea cancelar los cambios del mando?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						discardModel();
						setResult(RESULT_CANCELED);
						finish();
					}
				})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = dialogBuilder.create();
		alert.show();		
	}

	/**
	 * Does nothing when the list view is absent, as in the default tab set, which has no lines
	 * page.
	 */
	private void loadLineas() {
		ListView listCtr = (ListView) findViewById(R.id.list_mandos);
		if (listCtr == null)
			return;
		
		// Lines are queried by mando number only once per activity instance.
		if (lineas == null) {
			lineas = DataContext.getMandos().getLineas(mando.getNumMando());
		}
		
		// Rellenar listView con mandos
		listCtr.setAdapter(new LineasMandoAdapter(this, R.layout.partes_diarios_linea_row, lineas));
	}
	
	/**
	 * Signature images live under Company.getRootPath() + "/mandos/M" + operator code. For
	 * operator "07" and id 15 they are ".../mandos/M07_15" for the customer and
	 * ".../mandos/M07_OP1_15" for the operator. Without an operator code nothing is shown.
	 */
	private void loadFirmas() {
		if (mando == null || mando.getCodigoOperario() == null)
			return;
		
        final String idName = Company.getRootPath() + "/mandos/M" + mando.getCodigoOperario();
        final String filename = String.valueOf(mando.getId());
		
		View frmCtr = findViewById(R.id.sign_customer);
		if (frmCtr != null) {
			// Tapping to sign is enabled only while undelivered, but the stored images are shown
			// in both cases.
			if (mando.getFechaEntrega() == null) {
				frmCtr.setOnClickListener(new View.OnClickListener() {  			 
					@Override
					public void onClick(View v) {
						showFirma(idName + "_" + filename, SIGNATURE_CUSTOMER_ACTIVITY);
					}
				});
		        // The operator signature view is only looked up when the customer signature view
		        // exists in the current layout.
		        View frmOperarioCtr = findViewById(R.id.sign_operario1);
		        frmOperarioCtr.setOnClickListener(new View.OnClickListener() {  			 
					@Override
					public void onClick(View v) {
						showFirma(idName + "_OP1_" + filename, SIGNATURE_OPERARIO_ACTIVITY);
					}
				});
			}
			ViewUtils.fillImage(this, R.id.sign_customer, idName + "_" + filename);
			ViewUtils.fillImage(this, R.id.sign_operario1, idName + "_OP1_" + filename);
		}
	}
	
	/**
	 * View edits are committed to mando before another activity takes the screen. The customer
	 * signature request alone carries the configured customer text as subtitle.
	 */
	private void showFirma(final String filename, int requestCode) {
		updateModel();
		
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		String message = String.format("Entrega del mando nº %s, en fecha %s", 
				mando.getNumMando(), dateFormat.format(new Date()));
		Intent intent = new Intent(this, SignatureActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("file_id", filename);
		bundle.putString("PARAM_TITLE", "");
		if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
			bundle.putString("PARAM_SUBTITLE", DataContext.getConfig().getOrDefault().getTextoFirmaCliente());
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an accepted signature stamps a date. validateModel later requires both dates for a
		// delivered mando.
		if (((requestCode == SIGNATURE_CUSTOMER_ACTIVITY) || (requestCode == SIGNATURE_OPERARIO_ACTIVITY)) && resultCode == RESULT_OK) {
			if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
				mando.setFechaFirmaCliente(new Date());
			} else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY) {
				mando.setFechaFirmaOperario(new Date());
			}
			loadFirmas();
		}
	}
	
	/**
	 * Dials the number in the telefono field. "600 123 " becomes "tel:600 123", and an empty field
	 * makes no call. Any exception, such as a refused call permission, is shown as a toast.
	 */
	private View.OnClickListener callClicklistener = new View.OnClickListener() {  			 
		public void onClick(View v) {
			try {
				String number = ViewUtils.getStringView(FichaMandoActivity.this, R.id.telefono, null);
				if (StringUtils.isEmpty(number))
					return;
				
				number = "tel:" + number.trim();
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
				startActivity(callIntent);
			} catch (Exception e) {
				Toast.makeText(FichaMandoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Writes mando fields into views by id across all pages, which the pager keeps alive. Fields
	 * whose view is not in the current tab set go to ids that are not present.
	 */
	private void loadModel() {
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		ViewUtils.fillString(this, R.id.fecha, dateFormat.format(mando.getFecha()));

		if (Company.isMaber()) {	
			ViewUtils.setVisibility(this, R.id.frame_contacto_ext, View.GONE);
			ViewUtils.fillString(this, R.id.lbl_mando, "Nº Parte");
			ViewUtils.fillString(this, R.id.firmante, mando.getFirmante());
			ViewUtils.fillString(this, R.id.piso_firmante, mando.getPisoFirmante());
			ViewUtils.fillSpinner(this, R.id.tipo_mandos, R.array.select_tipo_mandos_maber_array, R.array.select_tipo_mandos_maber_array_values, false);
			ViewUtils.setSpinnerItem(this, R.id.tipo_mandos, mando.getModelo2());
		}

		// Datos Generales
		ViewUtils.fillString(this, R.id.num_mando, mando.getNumMando());
		ViewUtils.fillString(this, R.id.fecha, dateFormat.format(mando.getFecha()));
		ViewUtils.fillString(this, R.id.codigoAparato, mando.getCodigoAparato());
		ViewUtils.fillString(this, R.id.infoAparato, (aparato == null) ? mando.getInfoAparato() : aparato.getInfo(true, true, false));
		ViewUtils.fillString(this, R.id.persona_contacto, mando.getNombre());
		ViewUtils.fillString(this, R.id.piso, mando.getPiso());
		ViewUtils.fillString(this, R.id.cargo, mando.getCargo());
		ViewUtils.fillString(this, R.id.telefono, mando.getTelefono());
		ViewUtils.fillString(this, R.id.modelo_2, mando.getModelo2());
		ViewUtils.fillString(this, R.id.modelo_llaves, mando.getModeloLlaves());
		ViewUtils.fillString(this, R.id.modelo_tarjeta, mando.getModeloTarjeta());
		
		// Resolucion
		if (mando.getFechaPreparacion() != null) {
			ViewUtils.fillString(this, R.id.fecha_preparacion, dateFormat.format(mando.getFechaPreparacion()));
		}
		ViewUtils.fillDouble(this, R.id.unidades, mando.getUnidades(), true);
		ViewUtils.fillDouble(this, R.id.unidades2, mando.getUnidades2(), true);

		// Datos Varios
		ViewUtils.fillDouble(this, R.id.unidades_llaves, mando.getCantidadLlaves(), true);
		ViewUtils.fillDouble(this, R.id.unidades_tarjetas, mando.getCantidadTarjetas(), true);
		ViewUtils.fillDouble(this, R.id.importe, mando.getImporte(), true);
		ViewUtils.fillString(this, R.id.forma_pago, mando.getFormaPago());

		// Under Maber, contact and phone are not focusable and show the tarjeta and llaves model
		// values instead of the contact data.
		if (Company.isMaber()) {	
			ViewUtils.setFocusable(this, R.id.persona_contacto, false);
			ViewUtils.setFocusable(this, R.id.telefono, false);
			ViewUtils.fillString(this, R.id.persona_contacto, mando.getModeloTarjeta());
			ViewUtils.fillString(this, R.id.telefono, mando.getModeloLlaves());
			ViewUtils.fillString(this, R.id.observaciones_entrega, mando.getObservaciones());
		} else { 
			ViewUtils.setVisibility(this, R.id.observaciones_mandos_text, View.VISIBLE);
			ViewUtils.setText(this, R.id.observaciones_mandos_text, "Observaciones Internas");
			ViewUtils.fillString(this, R.id.observaciones, mando.getObservacionesPreparacion());
			ViewUtils.fillString(this, R.id.observaciones_entrega, mando.getObservaciones());
		}

		// Under Daber the observaciones field shows the delivery observations, the same field that
		// updateModel reads them back from.
		if (Company.isDaber()) { 
			ViewUtils.fillString(this, R.id.observaciones, mando.getObservaciones());
		}
		
		ViewUtils.setOnClickListener(this, R.id.btnCall, callClicklistener);
		
		// ocultamos el teclado.
		ViewUtils.hideKeyboard(this);
	}

	/**
	 * Only firmante, pisoFirmante and modelo2 (Maber) or entregado (others), plus observaciones,
	 * are copied back. The remaining fields are shown but not stored from the views.
	 */
	private void updateModel() {
		if (Company.isMaber()) {
			mando.setFirmante(ViewUtils.getStringView(this, R.id.firmante, mando.getFirmante()));
			mando.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, mando.getPisoFirmante()));
	        // "0001" is the value passed for the spinner when no selection is read.
	        mando.setModelo2(ViewUtils.getSpinnerView(this, R.id.tipo_mandos, "0001"));
		} else {
			mando.setEntregado(ViewUtils.getBooleanView(this, R.id.entregado, mando.isEntregado()));
		}
		// The field read here must match where loadModel put the observations: observaciones under
		// Daber, observaciones_entrega otherwise.
		if (Company.isDaber()) {
			mando.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, mando.getObservaciones()));
		} else {
			mando.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_entrega, mando.getObservaciones()));
		}
	}
	
	/**
	 * Collects every missing-signature message, one per line, into a single toast. A delivered
	 * mando with neither signature gets two lines, while an undelivered mando is always valid.
	 */
	private boolean validateModel() {
		String msg = "";
		boolean isValid = true;
		
		// Si el mando se ha marcado como entregado
		// la firma del cliente y del operario es obligatoria
		if (mando.getFechaFirmaCliente() == null &&
				mando.isEntregado()) {
			msg += getResources().getText(R.string.msg_req_sinfirma_cliente) + "\n";
			isValid = false;
		}
		if (mando.getFechaFirmaOperario() == null &&
				mando.isEntregado()) {
			msg += getResources().getText(R.string.msg_req_sinfirma_operario) + "\n";
			isValid = false;
		}

		if (!isValid) {
			// mostramos mensaje
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.show();
		}		
		return isValid;
	}
	
	/**
	 * Order matters: views are read first, so validation sees the current entregado flag. The
	 * delivery date is stamped on every Maber save, which from then on disables the form and hides
	 * the save action. fechaTraspaso is cleared on each save.
	 */
	private boolean saveModel() {
		updateModel();
		
		if (!validateModel()) {
			return false;
		}
		
		// actualizar fecha de entrega
		if (mando.isEntregado() || Company.isMaber()) {
			mando.setFechaEntrega(new Date());
		}
		mando.setFechaTraspaso(null);
		DataContext.getMandos().update(mando);
		return true;
	}
	
	private void discardModel() {
	}
}
