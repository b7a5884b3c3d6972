/*
 * Edits one hose-equipment record (EquipoOTPCIBI) in a tabbed ViewPager with a general form page,
 * template pages for technical data and a photos page. onCreate finds the record from saved state
 * or intent extras, or creates and stores a new one. loadModel copies the record into the views
 * and updateModel copies the views back; for the Extinsa variant, updateModel also derives the
 * action code from checkboxes. The shared equipo field is read and written on every page change,
 * state save and activity result. The Back key does nothing, so the screen is left only through
 * the save and cancel action-bar buttons.
 */
package com.dorderel.appExtintores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.PlantillaViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.models.pci.EquipoOTPCIBI;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FichaBiesActivity extends Activity {
	public static final String PARAM_ID = "ID";
	public static final String PARAM_ID_PCI = "PARAM_ID_PCI";
	/**
	 * Extra read only from the intent; when true, the save action is left out and every control is
	 * disabled.
	 */
	public static final String PARAM_REAONLY = "PARAM_REAONLY";
	/**
	 * Kept only in saved state, so a record created by this screen is still treated as new after
	 * the activity is recreated.
	 */
	private static final String PARAM_ISNEW = "PARAM_ISNEW";

	/**
	 * Request codes passed with each date field to ViewUtils.fillString; onActivityResult uses
	 * them to choose which date of the record to set.
	 */
	private static final int FABRICACION_DATETIME_ID = 992;
	private static final int ALTA_DATETIME_ID = 990;
	private static final int BAJA_DATETIME_ID = 991;
	private static final int RETIMBRADO_DATETIME_ID = 993;

	/**
	 * The single base page; the photos page is added to the adapter at runtime, and the Extinsa
	 * variant swaps this layout for another.
	 */
	private static final int[] CONTENT_VIEWS = new int[] { R.layout.edit_bies };
	private static final int[] CONTENT_TITLES = new int[] { R.string.general };
	private PlantillaViewsAdapter viewsAdapter;

	/**
	 * True when this screen created the record; only then does cancelling delete it from the
	 * store.
	 */
	private boolean isNewLine;

	private EquipoOTPCIBI equipo;
	private String pciId;
	/**
	 * Technical-data template lines, left null when the PCI id starts with "OT"; they are handed
	 * to the adapter and to checklist validation either way.
	 */
	private List<LineaPlantillaDatosTecnicosParte> datos;
	private boolean readOnly = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Saved state takes precedence; the intent extras below only fill values that are still
		// null.
		if (savedInstanceState!=null && savedInstanceState.containsKey(PARAM_ID_PCI)) {
			pciId= savedInstanceState.getString(PARAM_ID_PCI);
			// An id of 0 is used when none was saved; if the lookup returns null, a new record is
			// created further down.
			equipo = DataContext.getOTPCI().getEquipoOTPCIBIById(savedInstanceState.getInt(PARAM_ID, 0));
			isNewLine=savedInstanceState.getBoolean(PARAM_ISNEW);
		}
		
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				readOnly = extras.getBoolean(PARAM_REAONLY, false);
				
				if (pciId==null)
					pciId = extras.getString(PARAM_ID_PCI);
				if (equipo==null)
					equipo = DataContext.getOTPCI().getEquipoOTPCIBIById(extras.getInt(PARAM_ID, 0));
			}
		}
		// The OR keeps the flag true after recreation: the record created below is stored at once,
		// so the lookup by id finds it, and without the saved flag a later cancel would not delete
		// it.
		isNewLine = isNewLine || equipo == null;
		if (equipo == null) {
			equipo = new EquipoOTPCIBI();
			// A new record gets the next equipment number from config, today's registration date,
			// a random UUID and the default action "RA".
			equipo.setId(DataContext.getConfig().getNextNumEquipo());
			equipo.setPCIId(pciId);
			equipo.setFechaAlta(new Date());
			equipo.setUniqueId(UUID.randomUUID().toString());
			equipo.setAccion("RA");
			// Stored immediately so that a recreated activity can find it again by id.
			DataContext.getOTPCI().update(equipo);
		}
		setContentView(R.layout.simple_tabs);
		
		// Only the first two characters are compared, so "OT123" loads no templates. The Extinsa
		// branch requires the PCI id to parse as an integer, or Integer.valueOf throws.
		if (!StringUtils.isEquals(StringUtils.left(pciId, 2), "OT")) {
			if (!Company.isExtinsa())
				datos = DataContext.getPlantillasDatosTecnicos().fill("BI",equipo, "BI");
			else
				datos = DataContext.getPlantillasDatosTecnicos().fill("GLBI",Integer.valueOf(pciId), "BI");
		}
		
		viewsAdapter = new PlantillaViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES, datos, false);
		viewsAdapter
		.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			// loadPage fills the action spinner before loadModel selects the record's action in
			// it; in the other order, the selection would have no items to match.
			public void onViewsLoaded() {
				loadPage(0);
				loadModel();
			}

			public void onInstatiateItem(View view, int id) {
			}

		});
		viewsAdapter.addPage(R.layout.fotos_list, "Fotos");

		if (Company.isExtinsa()) {
			viewsAdapter.changeLayout(R.layout.edit_bies, R.layout.edit_bies_extinsa);
		}

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// Keeping every page alive lets loadModel and updateModel find views on any tab, not just
		// the visible one.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Edits from the current views are committed to the record before the views are
			// reloaded, so switching tabs loses nothing. Pages other than the first and the photos
			// page are template pages that load lazily.
			public void onPageSelected(int pos) {
				updateModel();
				loadModel();
				if (viewsAdapter.getPageLayoutId(pos) == R.layout.fotos_list) {
					ViewUtils.loadFotos(FichaBiesActivity.this, equipo, true);
				} else if (pos > 0) {
					viewsAdapter.loadPlantilla(FichaBiesActivity.this, pos);
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Get reference to Action Bar
		ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
		
		// In read-only mode only the cancel action remains.
		if (!readOnly)
			actionbar.setHomeAction(new SaveExtintorAction());
		else
			ViewUtils.enableControls(this, false);
		actionbar.addAction(new CancelExtintorAction());
		actionbar.setTitle("Bies");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Commits pending edits to the in-memory record, but only the id, PCI id and new flag go
		// into the bundle; onCreate fetches the record again by id.
		updateModel();
		outState.putInt(PARAM_ID,equipo.getId());
		outState.putString(PARAM_ID_PCI,pciId);
		outState.putBoolean(PARAM_ISNEW, isNewLine);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the views from the record, for example after a picker screen returns.
		loadModel();
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * On "Sí", saveModel runs. It finishes the activity only on success; on a validation or store
	 * failure the dialog closes and the form stays open.
	 */
	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea grabar la bies?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								saveModel();
							}
						})
				.setNegativeButton("Cancelar",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
											dialog.cancel();
									}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * On "Sí", a record created here is deleted, and the screen finishes with RESULT_CANCELED.
	 */
	private void doCancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea cancelar la bies?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						discardModel();
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
										dialog.cancel();
							}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Fills the action spinner from parallel label and value arrays. For the Carlos and Atp
	 * variants, it also shows the label frame and starts a barcode scan, whose result arrives
	 * under IntentIntegrator.REQUEST_CODE.
	 */
	private void loadPage(int pos) {
		ViewUtils.fillSpinner(this, R.id.equ_Accion, R.array.apa_ext_l_trab_array,R.array.apa_ext_l_trab_values_array);

		if (Company.isCarlos() || Company.isAtp()) {
			ViewUtils.setVisibility(this, View.VISIBLE, R.id.frame_etiqueta, R.id.frame_etiqueta_text);
			ImageButton ib = (ImageButton)findViewById(R.id.ib_etiqueta);
			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					IntentIntegrator integrator = new IntentIntegrator(FichaBiesActivity.this);
					integrator.initiateScan();
					}
			});
		}
	}
	
	/**
	 * Copies every shown field of the record into its view. The warehouse flag is stored as an
	 * int, and 1 maps to a checked box.
	 */
	private void loadModel() {
		ViewUtils.fillString(this, R.id.equ_Codigo,equipo.getCodigo());
		ViewUtils.fillString(this, R.id.equ_FechaAlta,equipo.getFechaAlta(), true, ALTA_DATETIME_ID);
		ViewUtils.fillString(this, R.id.equ_FechaBaja,equipo.getFechaBaja(), true, BAJA_DATETIME_ID);
		ViewUtils.fillString(this, R.id.equ_Ubicacion,equipo.getUbicacion());
		ViewUtils.fillString(this, R.id.equ_Marca,equipo.getMarca());
		ViewUtils.setSpinnerItem(this, R.id.equ_Modelo, equipo.getModelo());
		ViewUtils.fillString(this, R.id.equ_FechaFabricacion,equipo.getFechaFabricacion(), true, FABRICACION_DATETIME_ID);
		ViewUtils.fillString(this, R.id.equ_FechaUltimoRetimbrado, equipo.getFechaUltimoRetimbrado(), true,	RETIMBRADO_DATETIME_ID);
		ViewUtils.fillBoolean(this, R.id.equ_Retimbre,equipo.isRetimbre());
		ViewUtils.fillBoolean(this, R.id.equ_Almacen,equipo.getAlmacen() == 1);
		ViewUtils.setSpinnerItem(this, R.id.equ_Accion, equipo.getAccion());
		ViewUtils.fillBoolean(this, R.id.equ_Incidencia, equipo.isIncidencia());
		ViewUtils.fillString(this, R.id.equ_Observaciones, equipo.getObservaciones());
		ViewUtils.fillString(this, R.id.equ_Orden, equipo.getOrden());
		ViewUtils.fillString(this, R.id.equ_NumPlaca, equipo.getNumPlaca());
		
		if (Company.isCarlos() || Company.isAtp()) {
			ViewUtils.fillString(this, R.id.et_etiqueta, equipo.getNumeroEtiqueta());
		}
		
		// The Extinsa variant hides the action spinner and observations, because updateModel
		// derives the action from the checkboxes instead.
		if (Company.isExtinsa()) {
			ViewUtils.setVisibility(this, R.id.equ_Accion, View.GONE);
			ViewUtils.setVisibility(this, R.id.equ_Observaciones, View.GONE);
			ViewUtils.setVisibility(this, R.id.lbl_Observaciones, View.GONE);
			ViewUtils.fillBoolean(this, R.id.equ_Venta,	equipo.isVenta());
			ViewUtils.fillBoolean(this, R.id.equ_Cambio, equipo.isCambio());
			ViewUtils.fillBoolean(this, R.id.equ_Revision,equipo.isRevision());
			ViewUtils.fillBoolean(this, R.id.equ_Rechazado,equipo.isRechazado());

			// Cambio can be ticked only while Venta is ticked; unticking Venta also clears Cambio.
			ViewUtils.setOnCheckedChangeListener(this, R.id.equ_Venta,
					new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							ViewUtils.setEnabled(FichaBiesActivity.this,
									R.id.equ_Cambio, isChecked);
							if (!isChecked) {
								ViewUtils.fillBoolean(FichaBiesActivity.this,
										R.id.equ_Cambio, false);
							}

						}
					});
			// Toggling Retimbre or Revision enables or disables Almacen, and unticking either one
			// clears it.
			ViewUtils.setOnCheckedChangeListener(this, R.id.equ_Retimbre,
					new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							ViewUtils.setEnabled(FichaBiesActivity.this,
									R.id.equ_Almacen, isChecked);
							if (!isChecked) {
								ViewUtils.fillBoolean(FichaBiesActivity.this,
										R.id.equ_Almacen, false);
							}
						}
					});
			ViewUtils.setOnCheckedChangeListener(this, R.id.equ_Revision,
					new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							ViewUtils.setEnabled(FichaBiesActivity.this,
									R.id.equ_Almacen, isChecked);
							if (!isChecked) {
								ViewUtils.fillBoolean(FichaBiesActivity.this,
										R.id.equ_Almacen, false);
							}
						}
					});

			// Sets the initial enabled states from the record, since the listeners above fire only
			// on later changes.
			ViewUtils.setEnabled(this, R.id.equ_Cambio,equipo.isVenta());
			ViewUtils.setEnabled(this, R.id.equ_Almacen,equipo.isRevision() || equipo.isRetimbre());
		}
	}

	/**
	 * Each getter gets the record's current value as its third argument, which is presumably used
	 * when the view is absent. Code and dates are not read back here; dates change only through
	 * onActivityResult.
	 */
	private void updateModel() {
		equipo.setUbicacion(ViewUtils.getStringView(this, R.id.equ_Ubicacion,equipo.getUbicacion()));
		equipo.setMarca(ViewUtils.getStringView(this, R.id.equ_Marca,equipo.getMarca()));
		equipo.setModelo(ViewUtils.getSpinnerView(this, R.id.equ_Modelo,equipo.getModelo()));

		equipo.setRetimbre(ViewUtils.getBooleanView(this, R.id.equ_Retimbre,equipo.isRetimbre()));
		equipo.setAlmacen(ViewUtils.getBooleanView(this, R.id.equ_Almacen,equipo.getAlmacen() == 1) ? 1 : 0);
		equipo.setAccion(ViewUtils.getSpinnerView(this, R.id.equ_Accion, equipo.getAccion()));
		equipo.setIncidencia(ViewUtils.getBooleanView(this, R.id.equ_Incidencia,equipo.isIncidencia()));
		equipo.setObservaciones(ViewUtils.getStringView(this, R.id.equ_Observaciones,equipo.getObservaciones()));
		equipo.setOrden(ViewUtils.getStringView(this, R.id.equ_Orden,equipo.getOrden()));
		equipo.setNumPlaca(ViewUtils.getStringView(this, R.id.equ_NumPlaca,equipo.getNumPlaca()));
		
		if (Company.isCarlos() || Company.isAtp()) {
			equipo.setNumeroEtiqueta(ViewUtils.getStringView(this, R.id.et_etiqueta, equipo.getNumeroEtiqueta()));
		}

		if (Company.isExtinsa()) {
			equipo.setCambio(ViewUtils.getBooleanView(this, R.id.equ_Cambio,equipo.isCambio()));
			equipo.setVenta(ViewUtils.getBooleanView(this, R.id.equ_Venta,equipo.isVenta()));
			equipo.setRevision(ViewUtils.getBooleanView(this, R.id.equ_Revision,equipo.isRevision()));
			equipo.setRechazado(ViewUtils.getBooleanView(this,	R.id.equ_Rechazado, equipo.isRechazado()));
	
			// Each update while Retimbre is ticked sets the last refill date to now.
			if (equipo.isRetimbre())
				equipo.setFechaUltimoRetimbrado(new Date());
			
			if (!equipo.isVenta())
				equipo.setCambio(false);
	
			if (!equipo.isRetimbre() && !equipo.isRevision())
				equipo.setAlmacen(0);
			
			// First match wins. For example, Revision and Venta both ticked give "REVISIÓN";
			// Rechazado alone gives "BAJA". With nothing ticked the action is null, which
			// validateModel rejects.
			if (equipo.isRevision())
				equipo.setAccion("REVISIÓN");
			else if (equipo.isRetimbre())
				equipo.setAccion("RETIMBRE");
			else if (equipo.isVenta())
				equipo.setAccion("VENTA");
			else if (equipo.isRechazado())
				equipo.setAccion("BAJA");
			else if (equipo.isCambio())
				equipo.setAccion("CAMBIO");
			else if (equipo.isIncidencia())
				equipo.setAccion("INCIDENCIA");
			else equipo.setAccion(null);
	
			// A rejected unit keeps any existing removal date, gets today's date otherwise, and is
			// always flagged as an incident.
			if (equipo.isRechazado()) {
				if (equipo.getFechaBaja()==null)
					equipo.setFechaBaja(new Date());
				equipo.setIncidencia(true);
			}
		}
		
		ViewUtils.validateChecklist(datos, equipo);
	}
	
	/**
	 * Collects a message for each missing required field plus any checklist errors, shows them in
	 * one long toast at the top, and returns true only when nothing failed.
	 */
	private boolean validateModel() {
		boolean error = false;
		String strError = "";
		if (StringUtils.isEmpty(equipo.getModelo())) {
			strError += "Falta informar el modelo!";
			error = true;
		}
		if (StringUtils.isEmpty(equipo.getUbicacion())) {
			strError += "Falta informar la ubicación!";
			error = true;
		}
		
		if (StringUtils.isEmpty(equipo.getAccion())) {
			strError += "\nFalta informar la acción!";
			error = true;
		}

		// The plate number is required only for the Extinsa variant.
		if (Company.isExtinsa()) {
			if (StringUtils.isEmpty(equipo.getNumPlaca())) {
				strError += "\nFalta informar el nº de placa!";
				error = true;
			}
		}
		
		String strErrorCheck = ViewUtils.validateChecklist(datos, equipo);
		if (!StringUtils.isEmpty(strErrorCheck)) {
			strError = StringUtils.addLine(strError, strErrorCheck);
			error = true;
		}
		
		if (error) {
			Toast toast = Toast.makeText(this, strError, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 50, 50);
			toast.show();
	}
		return !error;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case IntentIntegrator.REQUEST_CODE:
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			BarcodeInfo bi = new BarcodeInfo(scanResult);
			// A cancelled or unreadable scan also ends in the invalid-barcode toast.
			if (bi.isValid() && (Company.isCarlos() || Company.isAtp())) {
				ViewUtils.fillString(this, R.id.et_etiqueta, bi.getBarcode());
				equipo.setNumeroEtiqueta(bi.getBarcode());
			}
			else
				Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
			break;
		case ALTA_DATETIME_ID:
		case BAJA_DATETIME_ID:
		case FABRICACION_DATETIME_ID:
		case RETIMBRADO_DATETIME_ID:
			if (resultCode == RESULT_OK && data != null) {
				// The picker returns epoch milliseconds; a missing extra gives 0L, which becomes
				// the 1970 epoch date.
				long result = data.getLongExtra("RESULT_DATE", 0L);
				Date fecha = new Date(result);
				
				if (requestCode == FABRICACION_DATETIME_ID) {
					equipo.setFechaFabricacion(fecha);
				} else if (requestCode == RETIMBRADO_DATETIME_ID) {
					equipo.setFechaUltimoRetimbrado(fecha);
				} else if (requestCode == ALTA_DATETIME_ID) {
					equipo.setFechaAlta(fecha);
				} else {
					equipo.setFechaBaja(fecha);
				}
				loadModel();
			}
			break;
		default:
			// Other request codes are treated as photo results and passed on with the record.
			ViewUtils.onActivityFotosResult(requestCode, resultCode, data, this, equipo);
			break;
		}
	}

	/**
	 * Reads the views, validates, marks the record with state "M" and today's revision date, and
	 * stores it. Template lines are stored and the screen finishes with RESULT_OK only when the
	 * record update reports at least one row.
	 */
	private boolean saveModel() {
		updateModel();
		if (!validateModel())
			return false;

		equipo.setEstado("M");
		equipo.setFechaRevision(new Date());

		if (DataContext.getOTPCI()
				.update(equipo) > 0) {
			DataContext.getPlantillasDatosTecnicos().updateLineasParte(datos);
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		}

		Toast.makeText(this, "Error grabando la bies", Toast.LENGTH_LONG)
				.show();
		return false;
	}

	/**
	 * An existing record is not deleted, and edits made on this screen are not written to it.
	 */
	private void discardModel() {
		if (isNewLine)
			DataContext.getOTPCI().delete(equipo);
	}

	// Classes to the ActionBar
	private class SaveExtintorAction extends ActionBar.AbstractAction {
		public SaveExtintorAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}

	/**
	 * Always added, even in read-only mode; it asks before discarding.
	 */
	private class CancelExtintorAction extends ActionBar.AbstractAction {
		public CancelExtintorAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}
}
