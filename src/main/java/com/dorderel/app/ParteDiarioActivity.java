/*
 * Edits one daily report across three swipeable pages (general data, concept lines and operator
 * signature), stored and loaded through DataContext. onCreate takes the report from saved state
 * first, then from the launching intent's ID extra, and otherwise creates and stores a new one
 * with defaults. Values move between the report object and the form through loadModel and
 * updateModel, and every page change writes the form back before refilling it. Child screens for
 * vehicle, lines, signature and date are started with request codes, and onActivityResult applies
 * their results. A report that has an end date is shown read-only.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.PartesDiariosLineaAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaParteDiario;
import com.dorderel.models.ParteDiario;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class ParteDiarioActivity extends Activity {

	/**
	 * Request codes that tell child results apart in onActivityResult; TIME_DIALOG_INICIO_ID is
	 * also the request code for the date picker.
	 */
	private static final int LINEAS_ACTIVITY = 2;
	private static final int VEHICULOS_ACTIVITY = 1;
	private static final int TIME_DIALOG_INICIO_ID = 998;
	
	private static final String TAG = "FichajeActivity";
	
	/**
	 * Layouts and titles are paired by index, and onPageSelected relies on this order: position 1
	 * is the concepts page and position 2 the signature page.
	 */
	private static final int[] CONTENT_VIEWS = new int[] {
			R.layout.parte_diario_edit_page1,
			R.layout.parte_diario_edit_page2,
			R.layout.parte_diario_edit_firma };
	private static final int[] CONTENT_TITLES = new int[] { R.string.general,
			R.string.conceptos, R.string.firma };
	/**
	 * Key for the report id in both the saved instance state and the launching intent's extras.
	 */
	public static final String PARAM_ID = "ID";
	private static final int SIGNATURE_OPERARIO_ACTIVITY = 3;
	
	private static final String PARAM_IS_NEW = "PARAM_IS_NEW";

	private TabPageIndicator titleIndicator;
	private ViewPager pager;
	private ViewsAdapter viewsAdapter;

	private String[] delegaciones;
	
	private ParteDiario parte;
	/**
	 * True when this screen created the report, so discardModel deletes it only in that case; a
	 * successful save in the isRamaseGa branch clears it, and a later cancel then keeps the saved
	 * report.
	 */
	private boolean isNew;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
        setContentView(R.layout.simple_tabs);
		
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("Parte Diario");
        
		actionBar.addAction(new ShowAvisosPendientesAction(this));
        actionBar.addAction(new CancelFichajeAction());
		
		
        viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
        // Fields are filled only once the pages exist, because findViewById returns null for views
        // on pages not yet instantiated.
        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onViewsLoaded() {
				loadModel();
			}

			@Override
			public void onInstatiateItem(View view, int position) {
				// A closed report is shown read-only
				if (parte.getFechaFin() != null) {
					ViewUtils.enableControls(view, false);
				}
			}
		});
        
        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps every page alive so the activity-level findViewById calls in loadModel and
        // updateModel can reach fields on any page, not just the visible one.
        pager.setOffscreenPageLimit(viewsAdapter.getCount());
        pager.setAdapter(viewsAdapter);

        titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
       	titleIndicator.setViewPager(pager);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			
			@Override
			public void onPageSelected(int position) {
				// The form is written into the report before being refilled from it; in the other
				// order, unsaved input on the page being left would be overwritten.
				updateModel();
				loadModel();
				if (position == 1) {
					loadConceptos(false);	
				} else if (position == 2) {
					loadFirmas();
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) { }
		});
		
		
					
		// Saved state is checked before the intent, so a recreated activity reopens the same
		// report, including one it created itself, instead of making another.
		if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID)) {
			int id = savedInstanceState.getInt(PARAM_ID);
			this.parte = DataContext.getPartesDiarios().getById(id);
			this.isNew = savedInstanceState.getBoolean(PARAM_IS_NEW, isNew);
		}

		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// The intent is consulted only when saved state did not supply a report.
				if (this.parte == null && bundle.containsKey(PARAM_ID)) {
					int id = bundle.getInt(PARAM_ID);
					this.parte = DataContext.getPartesDiarios().getById(id);
				}
			}
		}
		
		// The OR keeps a restored true value; otherwise isNew becomes true only when no stored
		// report was found.
		this.isNew |= (parte == null);
		
		// A new report is stored right away, so discardModel has a stored record to delete if the
		// user cancels.
		if (this.parte == null) {
			this.parte = new ParteDiario();
			this.parte.setOperarioId(DorderelApplication.getCodigoOperario());
			this.parte.setFecha(new Date());
			this.parte.setTipo("Conductor");
			this.parte.setFechaTraspaso(new Date());
			this.parte.setEstadoVehiculo("CORRECTO");
			
			DataContext.getPartesDiarios().update(this.parte);
		}
		
		delegaciones = DataContext.getDelegaciones().getListAsArray(DataContext.getDelegaciones().getAll());
		
		// The save action is offered only while the report has no end date.
		if (this.parte.getFechaFin() == null) {
			actionBar.setHomeAction(new SaveFichajeAction());
		}	
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The form is written and stored before the id goes into the bundle, so reloading by that
		// id brings back the current edits.
		updateModel();
		
		DataContext.getPartesDiarios().update(this.parte);
		
		outState.putInt(PARAM_ID, this.parte.getId());
		outState.putBoolean(PARAM_IS_NEW, this.isNew);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		loadModel();
	}
	
	/**
	 * Back closes without the cancel prompt, and discardModel is not called on this path.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Asks for confirmation and then calls saveModel; if validation fails, the screen stays open
	 * with the error toast. In the isRamaseGa branch the screen stays open after a save, and
	 * otherwise it returns RESULT_OK and closes.
	 */
	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_grabar_parte)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (Company.isRamaseGa()) {
									if (saveModel()) {
										isNew = false;
									}
								} else {
									if (saveModel()) {
										setResult(Activity.RESULT_OK);
										finish();
									}	
								}
								
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * An open report asks before closing and removes the record if this screen created it; a
	 * closed report has nothing to discard, so the screen just closes.
	 */
	private void doCancel() {
		if (this.parte.getFechaFin() == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.msg_cancelar_parte)
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									discardModel();
									setResult(Activity.RESULT_CANCELED);
									finish();
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch (requestCode) {
		case VEHICULOS_ACTIVITY:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The picked vehicle code is stored on the report, and loadModel redraws the
				// vehicle field.
				String codigo = intent.getStringExtra(VehiculosList.PARAM_CODIGO);
				intent.getStringExtra(VehiculosList.PARAM_DESCRIPCION);
				parte.setVehiculoId(codigo);
				loadModel();
				break;
			}
			break;
		case LINEAS_ACTIVITY:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Reload is forced because the line editor works on stored lines, so the cached
				// list on the report may be stale.
				loadConceptos(true);
				break;
			}
			break;
		case SIGNATURE_OPERARIO_ACTIVITY:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Records when the operator signed; validateModel needs this for a finished
				// report.
				parte.setFechaFirmaOperario(new Date());
				loadFirmas();
				break;
			}
			break;
		case TIME_DIALOG_INICIO_ID:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The date picker returns milliseconds under RESULT_DATE; a missing intent leaves
				// the date unchanged.
				if (intent != null) {
					long milis = intent.getLongExtra("RESULT_DATE", 0);
					Date date = new Date(milis);
					parte.setFecha(date);
					loadModel();
				}
				break;
			}
		}
	}
	
	
	/**
	 * Copies the report into every field. The date and vehicle click handlers are attached only
	 * while the report is open, and for Vilber the date stays fixed.
	 */
	private void loadModel() {
		ViewUtils.setSpinnerAdapter(this, R.id.delegacion, delegaciones);
		
		DateFormat formatDate = DateFormat.getDateInstance();
		ViewUtils.fillString(this, R.id.fecha, formatDate.format(parte.getFecha()));

		ViewUtils.fillBoolean(this, R.id.finalizado, parte.isFinalizado());
		
		ViewUtils.setSpinnerItem(this, R.id.estado_vehiculo, parte.getEstadoVehiculo());
		ViewUtils.setSpinnerItem(this, R.id.tipo, parte.getTipo());
		ViewUtils.fillString(this, R.id.vehiculo, parte.getVehiculoId());
		ViewUtils.fillString(this, R.id.observaciones, parte.getObservaciones());
		// The delegation spinner is selected by the position of the report's delegation id within
		// the delegaciones array.
		ViewUtils.setSpinnerItem(this, R.id.delegacion, StringUtils.getItemPairArrayPosition(delegaciones, parte.getDelegacionId()));
	
		if (parte.getFechaFin() == null) {
			TextView textView = (TextView) findViewById(R.id.fecha);
			if (textView != null && !Company.isVilber()) {
				textView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDateTime(TIME_DIALOG_INICIO_ID, parte.getFecha());
					}
				});
			}
			
			ImageButton imageButton = (ImageButton) findViewById(R.id.btnVehiculos);
			if (imageButton != null) {
				imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ParteDiarioActivity.this, VehiculosList.class);
						startActivityForResult(intent, VEHICULOS_ACTIVITY);
					}
				});	
			}
		}
		
		ViewUtils.hideKeyboard(this);
	}

	/**
	 * Reads the form back into the report, passing the current value as each call's fallback.
	 * Vehicle and date are not read here because they change only through child-screen results.
	 */
	private void updateModel() {
		String codigo = ViewUtils.getSpinnerView(this, R.id.delegacion, parte.getDelegacionId());
		parte.setDelegacionId(StringUtils.getCodeFromPairString(codigo));
		
		parte.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, parte.isFinalizado()));
		parte.setEstadoVehiculo(ViewUtils.getSpinnerView(this, R.id.estado_vehiculo, parte.getEstadoVehiculo()));
		parte.setTipo(ViewUtils.getSpinnerView(this, R.id.tipo, parte.getTipo()));
		parte.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, parte.getObservaciones()));
	}

	/**
	 * The current date travels as milliseconds under PARAM_DATE when present, and the result comes
	 * back in onActivityResult under the same request code.
	 */
	public void showDateTime(int requestCode, Date date) {
		Intent intent = new Intent(this,  DateTimeActivity.class);
		if (date != null) {
			intent.putExtra("PARAM_DATE", date.getTime());
		}
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Uses the lines cached on the report unless none are cached or reload is requested; a fetch
	 * stores the list back on the report.
	 */
	private void loadConceptos(boolean reload) {
		List<LineaParteDiario> lineas = parte.getLineas();
		if (lineas == null || reload) {
			lineas = DataContext.getPartesDiarios().getLineas(parte.getId());
			parte.setLineas(lineas);
		}
		
		ListView listView = (ListView) findViewById(R.id.list_conceptos);
		if (listView != null) {
			listView.setAdapter(new PartesDiariosLineaAdapter(this, R.layout.partes_diarios_linea_row, lineas));
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked position indexes the same list that was given to the adapter.
					LineaParteDiario linea = parte.getLineas().get(position);
					Intent intent = new Intent(ParteDiarioActivity.this,  ParteDiarioLineaActivity.class);
					intent.putExtra("ID", parte.getId());
					intent.putExtra("ID_LINEA", linea.getId());
					intent.putExtra("PARAM_READONLY", parte.getFechaFin() != null);
					Object codigo = ViewUtils.getSpinnerSelectionItem(ParteDiarioActivity.this, R.id.delegacion);
					intent.putExtra("PARAM_DELEGACION", codigo.toString());
					startActivityForResult(intent, LINEAS_ACTIVITY);
				}
			});
			
			// For Vilber, new lines are allowed only when every existing line has an end hour and
			// a delegation is set. A toast is shown for each line that lacks an end hour. Closed
			// reports hide the line controls instead.
			if (parte.getFechaFin() == null) {
				findViewById(R.id.btn_add_texto).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Company.isVilber()) {
							boolean hayErrores = false;
							for (LineaParteDiario linea : parte.getLineas()) {
								if (linea.getHoraFin() == 0) {
									Toast.makeText(getApplicationContext(), "Tiene Conceptos sin Hora Fin", Toast.LENGTH_LONG).show();
									hayErrores = true;
								}
							}
							if (parte.getDelegacionId() == null) {
								Toast.makeText(getApplicationContext(), "Debe especificar la delegación!\n", Toast.LENGTH_LONG).show();
								hayErrores = true;
							}
							if (!hayErrores) {
								showLineas();
							}
						} else {
							showLineas();
						}
					}
				});
			} else {
				findViewById(R.id.frameLineas).setVisibility(View.GONE);
			}
			
		}
		
	}
	
	
	/**
	 * The signature file path is root + "/partes/PD" + operator id + "_OP1_" + report id; for
	 * example, operator 7 and report 42 give root/partes/PD7_OP1_42. The image is filled in every
	 * case, but tapping it opens the capture screen only while the report is open.
	 */
	private void loadFirmas() {
		String localFilePath = Company.getRootPath() + "/partes/PD" + parte.getOperarioId(); 
		String fileName = String.valueOf(parte.getId());
		if (findViewById(R.id.sign_operario1) != null) {
			
			if (parte.getFechaFin() == null) {
				findViewById(R.id.sign_operario1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showFirma( localFilePath + "_OP1_" + fileName, SIGNATURE_OPERARIO_ACTIVITY);
					}
				});
			}
			
			ViewUtils.fillImage(this, R.id.sign_operario1, localFilePath + "_OP1_" + fileName);
		}
	}

	/**
	 * The form is written into the report before the signature screen opens, so pending edits are
	 * not lost; the capture screen receives the target path under file_id.
	 */
	private void showFirma(String path, int requestCode) {
		updateModel();

		DateFormat formatDate = DateFormat.getDateTimeInstance();

		Intent intent = new Intent(this, SignatureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("file_id", path);

		intent.putExtras(bundle);

		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Opens the line editor without ID_LINEA, passing the report id, the read-only flag and the
	 * selected delegation.
	 */
	private void showLineas() {
		Intent intent = new Intent(this,  ParteDiarioLineaActivity.class);
		intent.putExtra("ID", parte.getId());
		intent.putExtra("PARAM_READONLY", parte.getFechaFin() != null);
		Object codigo = ViewUtils.getSpinnerSelectionItem(this, R.id.delegacion);
		intent.putExtra("PARAM_DELEGACION", codigo.toString());
		startActivityForResult(intent, LINEAS_ACTIVITY);
	}
	
	
	/**
	 * Collects every problem before showing a single toast, and returns true only when none was
	 * found. For example, a report with no vehicle and no delegation gets two message lines and
	 * returns false. The Vilber check appends its message once for each line without an end hour,
	 * but only when the report is marked finished.
	 */
	private boolean validateModel() {
		StringBuilder msgError = new StringBuilder();
		boolean hayErrores = false;

		// Lines are fetched here if the concepts page never loaded them, so the empty-lines check
		// below sees stored data.
		if (parte.getLineas() == null) {
			parte.setLineas(DataContext.getPartesDiarios().getLineas(parte.getId()));
		}

		if (Company.isVilber() && parte.getLineas() != null) {
			for (LineaParteDiario linea : parte.getLineas()) {
				if (linea.getHoraFin() == 0 && parte.isFinalizado()) {
					msgError.append("Tiene conceptos sin hora fin!\n");
					hayErrores = true;
				}
			}
		}

		if (parte.getFecha() == null) {
			msgError.append("Debe especificar una fecha!\n");
			hayErrores = true;
		}
		if (StringUtils.isEmpty(parte.getVehiculoId())) {
			msgError.append("Debe especificar un vehículo!\n");
			hayErrores = true;
		}
		// Lines are fetched from storage above if the concepts page was never opened.
		if (parte.getLineas() == null || parte.getLineas().isEmpty()) {
			msgError.append("Debe especificar almenos alguna línea de concepto!\n");
			hayErrores = true;
		}
		if (parte.isFinalizado() && parte.getFechaFirmaOperario() == null) {
			msgError.append("Falta la firma del operario!\n");
			hayErrores = true;
		}
		if (parte.getDelegacionId() == null) {
			msgError.append("Debe especificar la delegación!\n");
			hayErrores = true;
		}
		
		if (hayErrores) {
			Toast.makeText(this, msgError.toString(), Toast.LENGTH_LONG).show();
		}
		
		return !hayErrores;
	}
	
	
	/**
	 * Order matters: the form is read, then validated, and only a valid report gets an end date
	 * (when marked finished), a cleared fechaTraspaso and a write to storage. An invalid report is
	 * not stored.
	 */
	private boolean saveModel() {
		updateModel();

		boolean isValid = validateModel();
		if (!isValid) {
			return false;
		}
		
		if (parte.isFinalizado()) {
			parte.setFechaFin(new Date());
		}
		
		// New reports start with fechaTraspaso set to their creation time, and every successful
		// save clears it.
		parte.setFechaTraspaso(null);
		
		DataContext.getPartesDiarios().update(parte);
		
		return true;
	}
	
	private void discardModel() {
		if (this.isNew) {
			DataContext.getPartesDiarios().delete(this.parte);
		}
	}

	/**
	 * Action bar button that runs the cancel flow.
	 */
	private class CancelFichajeAction extends ActionBar.AbstractAction {
		public CancelFichajeAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}
		@Override
		public void performAction(View view) {
			doCancel();
		}
	}

	/**
	 * Action bar button that runs the save confirmation; onCreate adds it only for open reports.
	 */
	private class SaveFichajeAction extends ActionBar.AbstractAction {

		public SaveFichajeAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}
}
