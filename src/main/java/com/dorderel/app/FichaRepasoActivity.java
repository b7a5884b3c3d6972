/*
 * Provides the screen for filling in and closing one review line (linea) of a review (repaso) for
 * a device (aparato), spread over swipeable tab pages. onCreate finds or creates the repaso and
 * linea in this order: saved instance state, then intent extras, then new records. Views and model
 * stay in step through two methods: updateModel copies view values into the model, and loadModel
 * copies model values back into the views. Both run on every page change, and pickers, signatures,
 * photos and barcode scans report back through onActivityResult. Saving runs doAccept, saveModel,
 * validateModel, saveModel0 and then saveModel1, which stamps fechaFin. A line with fechaFin set
 * opens read-only, and cancelling deletes only records created by this screen.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.app.adapters.TrabajosOperarioAdapter;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Articulo;
import com.dorderel.models.Contacto;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaRepaso;
import com.dorderel.models.Material;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.Repaso;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.User;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements OnEditTrabajoOperarioListener because loadOperarios passes this activity to
 * TrabajosOperarioAdapter, which calls editTrabajoOperario to add or edit an operator's work
 * entry.
 */
public class FichaRepasoActivity extends Activity implements
		OnEditTrabajoOperarioListener {

	private static final String TAG = "FichaRepasoActivity";

	/**
	 * Intent extra keys callers use to open an existing repaso or line, preselect a device by
	 * code, or pass a scanned barcode and the type values used when a new record is created.
	 */
	public final static String PARAM_BARCODE = "BARCODE";
	public final static String PARAM_ID_AVISO = "ID_AVISO";
	public final static String PARAM_ID_LINEA_AVISO = "ID_LINEA";
	public final static String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	public final static String PARAM_TIPO_INCIDENCIA = "PARAM_TIPO_INCIDENCIA";
	public final static String PARAM_TIPO_REPASO = "PARAM_TIPO_REPASO";
		
	/**
	 * Keys used only in the saved instance state. They keep the "created here" flags across
	 * recreation so that cancelling afterwards still deletes the right records.
	 */
	private final static String PARAM_IS_NEW_AVISO = "ISNEWAVISO";
	private final static String PARAM_IS_NEW_LINE = "ISNEWLINE";	

	/**
	 * Extra that carries the saved line's id back to the caller with RESULT_OK.
	 */
	public final static String RESULT_ID = "RESULT_ID";

	/**
	 * Request codes for sub-activities. onActivityResult tells results apart by these, so each
	 * value must stay distinct from the others, from the TIME_DIALOG ids and from the scanner's
	 * codes.
	 */
	private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
	private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;
	private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;
	private static final int ARTICULOS_ACTIVITY = 4;
	private static final int RECORDATORIOS_ACTIVITY = 6;
	private static final int TRABAJOS_OPERARIO_ACTIVITY = 7;
	private static final int AVERIAS_ACTIVITY = 8;
	private static final int APARATOS_ACTIVITY = 9;
	private static final int AVERIAS2_ACTIVITY = 10;
	private static final int AVERIAS3_ACTIVITY = 11;	
	
	private static final int CAPTURE_IMAGE_ACTIVITY = 100;
	/**
	 * Replaces the scanner's default request code when a start marking already exists, so
	 * onActivityResult treats that scan as the end marking.
	 */
	private static final int CB_END_REQUEST_CODE = 49375;
	private static final int SELECT_IMAGE_ACTIVITY = 99;

	
	/**
	 * Dialog ids. INICIO and FIN also serve as request codes for DateTimeActivity through
	 * showDateTime, while DESPLAZAMIENTO goes through showDialog and onCreateDialog.
	 */
	static final private int TIME_DIALOG_INICIO_ID = 998;
	static final private int TIME_DIALOG_FIN_ID = 999;
	static final private int TIME_DIALOG_DESPLAZAMIENTO_ID = 997;
	
	/**
	 * Variant flags read once in onCreate; they decide titles, which pages exist, which fields are
	 * visible and which validations apply.
	 */
	private boolean isInapelsa;
	private boolean isErsce;

	/**
	 * Page layouts, paired by index with CONTENT_TITLES, so both arrays must keep the same length
	 * and order. onCreate may add, remove or retitle pages, and the numeric positions used in
	 * loadPage count pages after those changes.
	 */
	private static final int[] CONTENT_VIEWS = new int[] {
			R.layout.repasos_edit_page1, //
			R.layout.avisos_edit_page2, //
			R.layout.recordatorios, //
			R.layout.contactos_edit_full, //
			R.layout.avisos_edit_page3, //
			R.layout.avisos_edit_page4, //
			R.layout.materiales, //
			R.layout.avisos_edit_page7, //
			R.layout.fotos_list //
	};

	private static final int[] CONTENT_TITLES = new int[] { //
	R.string.repaso, //
			R.string.motivo, //
			R.string.recordatorio, //
			R.string.contactos, //
			R.string.accion, //
			R.string.resolucion, //
			R.string.materiales, //
			R.string.firmas, //
			R.string.fotos };

	/**
	 * The header record and the line being edited. A linea with a non-null fechaFin is closed, and
	 * most listeners and actions are then left off.
	 */
	private Repaso repaso;
	private LineaRepaso linea;
	private Aparato aparato;
	/**
	 * The "new" flags decide what discardModel deletes: the whole repaso when it was created here,
	 * otherwise only a line created here.
	 */
	private boolean isNewAviso;
	private boolean isNewLine;
	/**
	 * Whether the barcode button starts scans; this combines the app setting with the variant, see
	 * onCreate.
	 */
	private boolean isCodigoBarrasActivo;

	private ViewsAdapter viewsAdapter;
	private TabPageIndicator titleIndicator;
	private ViewPager pager;
	/**
	 * Target of the last camera capture. The photo button sets it before launching the camera, and
	 * onActivityResult reads it afterwards; selecting from the gallery resets it so the returned
	 * URI is used instead.
	 */
	private Uri photoFileUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_tabs);

		// Variant checks are cached here because page setup, loadModel and validation all read
		// them.
		isInapelsa = Company.isInapelsa();
		isErsce = Company.isErsce();
		
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		if(isInapelsa) {
			actionBar.setTitle(R.string.repaso);
		} else {
			actionBar.setTitle("Incidencias");
		}

		// The page list is adjusted before setAdapter so that the pager and tab indicator see the
		// final set of pages.
		viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		if (DorderelApplication.isOperarioMultiple()) {
			viewsAdapter.addPage(this, R.layout.operarios_multiple, R.string.operarios);
		}
		if(isInapelsa) {
			viewsAdapter.removePage(R.layout.avisos_edit_page3);
		}
		if(isErsce) {
			viewsAdapter.setPageTitle(0, "Incidencia");
			viewsAdapter.setPageLayoutId(1, R.layout.ersce_incidencias_edit_page2);
			viewsAdapter.removePage(R.layout.contactos_edit_full);
		}
		// When the views are ready the model is written into them. Page 0 also gets its
		// per-variant labels, and every page of a closed line is disabled as it is built.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {

			@Override
			public void onViewsLoaded() {
				loadModel();
			}

			@Override
			public void onInstatiateItem(View view, int position) {
				if (position == 0) {
					loadPage(position);
				}
				if(linea != null && linea.getFechaFin() != null) {
					ViewUtils.enableControls(view, false);
				}				
			}
		});

		pager = (ViewPager) findViewById(R.id.pager);
		// Setting the offscreen limit to the page count keeps every page instantiated, so
		// findViewById in updateModel and loadModel can reach fields on pages that are not
		// showing.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);

		titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		titleIndicator
			.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				// The order matters here. updateModel captures edits from the page being left
				// before loadModel rewrites the views from the model; reversed, unsaved typing
				// would be lost. Page-specific loaders are picked by layout id, not by position,
				// because the set of pages differs per variant.
				@Override
				public void onPageSelected(int arg0) {
					updateModel();
					loadPage(arg0);
					loadModel();
					int id = viewsAdapter.getPageLayoutId(arg0);
					if (id == R.layout.contactos_edit_full) {
						loadContactos();
					} else if (id == R.layout.materiales) {
						loadMateriales();
					}
					else if (id == R.layout.avisos_edit_page7) {
						loadFirmas();
					}
					else if (id == R.layout.recordatorios) {
						loadRecordatorios();
					}
					else if (id == R.layout.fotos_list) {
						loadFotos();
					}
					else if (id == R.layout.operarios_multiple) {
						loadOperarios();
					}
				}

			});

		// Check whether we're recreating a previously destroyed instance	  
		if(savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID_AVISO)) {
			// Saved state takes priority, and the extras below only fill whatever is still null.
			// getLinea is called with a default id of 0 when no line id was saved.
			int idAviso = savedInstanceState.getInt(PARAM_ID_AVISO);
			repaso = DataContext.getRepasos().getById(idAviso);
			linea = repaso.getLinea(savedInstanceState.getInt(PARAM_ID_LINEA_AVISO, 0));		
			isNewAviso = savedInstanceState.getBoolean(PARAM_IS_NEW_AVISO, isNewAviso);
			isNewLine = savedInstanceState.getBoolean(PARAM_IS_NEW_LINE, isNewLine);
		}
		
		Bundle extras = getIntent() != null ? getIntent().getExtras() : null; 
		String barcode = null;
		String tipoIncidencia = null;
		String tipoRepaso = null;
		
		if (extras != null) {
			// Extras are consulted only for values the saved state did not supply.
			if(repaso == null && extras.containsKey(PARAM_ID_AVISO)) {
				int idAviso = extras.getInt(PARAM_ID_AVISO);
				repaso = DataContext.getRepasos().getById(idAviso);
			}
			if(repaso != null && linea == null) {
				linea = repaso.getLinea(extras.getInt(PARAM_ID_LINEA_AVISO, 0));
			}
			// A device code is used only when no existing repaso was found; an existing repaso
			// gets its device from its own code further down.
			if(repaso == null && extras.containsKey(PARAM_CODIGO_APARATO)) {
				String codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
				aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
			}	
			barcode = extras.getString(PARAM_BARCODE);
			if(extras.containsKey(PARAM_TIPO_REPASO)) {
				tipoRepaso = extras.getString(PARAM_TIPO_REPASO);
			}
			if(extras.containsKey(PARAM_TIPO_INCIDENCIA)) {
				tipoIncidencia = extras.getString(PARAM_TIPO_INCIDENCIA);
			}
		}
		
		// OR-assignment keeps a true flag restored from saved state even though repaso is now
		// found by id.
		isNewAviso |= repaso == null;
		isNewLine |= linea == null;

		// A new repaso starts with today's reading date and the read mark set. With no device,
		// servicio24Horas defaults to true. For isErsce the contact fields are copied from the
		// device fields as they stand, and the record is created at once so it has an id for the
		// line, for saved state and for discardModel.
		if(repaso == null) {
			repaso = Repaso.create(aparato);
			repaso.setCodigoOperario(DorderelApplication.getCodigoOperario());
			repaso.setServicio24Horas(aparato != null ? aparato.isServicio24Horas() : true);
			repaso.setFechaLectura(new Date());
			repaso.setMarcaLecturaTraspasada(true);
			if (isErsce) {
				repaso.setPersonaContacto(aparato.getGrupoTractor());
				repaso.setTelefonoContacto(aparato.getGuiasCabina());
				repaso.setReferenciaAparato(aparato.getTipoSuspension());
				repaso.setPisoContacto(aparato.getGuiasContrapeso());
				repaso.setTipoAvisoList(tipoRepaso);
				repaso.setTipoIncidencia(tipoIncidencia);
			}
			DataContext.getRepasos().create(repaso);
		}
		else {
			// For an existing repaso the first opening stamps fechaLectura with the mark cleared,
			// which differs from the new-record case above.
			aparato = DataContext.getAparatos().getByCodigoAparato(repaso.getCodigoAparato());
			if(repaso.getFechaLectura() == null) {
				repaso.setFechaLectura(new Date());
				repaso.setMarcaLecturaTraspasada(false);
				DataContext.getRepasos().update(repaso);
			}
		}

		// Línea creada en esta apertura (no restaurada)
		boolean isLineaCreada = linea == null;
		if(linea == null) {
			// New lines take the current operator, the print-photos setting, and the operator's
			// last action time as the travel start.
			linea = repaso.createLinea();
			linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
			linea.setImprimirFotos(DorderelApplication.isImprimirFotosParte());
			linea.setFechaDesplazamiento(DataContext.getUsers().getFechaUltimaAccion(linea.getCodigoOperario(), false));
			if (aparato != null) {
				repaso.setServicio24Horas(aparato.isServicio24Horas());
			}
			if (isErsce) {
				// isErsce lines start with incidenciaFirma 4. Because validateModel checks
				// customer-signature rules only for values below 3, these lines skip those checks
				// unless the spinner changes them. Type "2004" also presets all three fault codes.
				linea.setIncidenciaFirma(4);
				if (StringUtils.isEquals(repaso.getTipoAvisoList(), "2004")) {
					linea.setCodigoAveria("O2004");
					linea.setCodigoAveria2("S2004");
					linea.setCodigoAveria3("C2004");					
				}
			}
		} 
		else if(linea.getCodigoOperario() == null) {
			linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
		}
				
		// A barcode passed in by the caller records the start marking at once, with the barcode's
		// suffix as its type.
		if(barcode != null) {
			BarcodeInfo bi = new BarcodeInfo(barcode);
			linea.setMarcaje(new Date());
			linea.setTipoMarcaje(bi.getSufix());
		}
		
		// Open lines default to finalized and get the save action. Closed lines get no save
		// action, so they can only be viewed and then cancelled out of.
		if(linea.getFechaFin() == null) {
			linea.setFinalizado(true);
			actionBar.setHomeAction(new SaveAvisoAction());
		}

		if (savedInstanceState != null) {
			int index = savedInstanceState.getInt("tab", 0);
			titleIndicator.setCurrentItem(index);
		}

		if (aparato != null) {
			actionBar.addAction(new ShowMapAction());
		}
		
		actionBar.addAction(new ShowAvisosPendientesAction(this));
		actionBar.addAction(new CancelAvisoAction());
		
		// Scanning is off for isErsce whatever the app setting says.
		isCodigoBarrasActivo = DorderelApplication.isCodigoBarrasActivo() && !Company.isErsce();

		// Tenemos recordatorios pendientes?
		if (isLineaCreada) {
			// Looks up pending reminders for this device with filter "T"; loadRecordatorios uses
			// null for the same parameter.
			List<Recordatorio> list = DataContext.getRecordatorios().getByCodigoAparato(
					repaso.getCodigoAparato(), 
					DorderelApplication.getCodigoOperario(),
					DorderelApplication.getConfig().isVerTodosRecordatorios(), 
					false, "T", Company.isGeXXI());
			if (!list.isEmpty()) {
				Toast.makeText(this, R.string.msg_recordatorios_pendientes, Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	  
	  // Copies view values into the model and persists the line, so a recreated instance that
	  // reloads it by id sees the edits. Then only ids, flags and the current tab are stored in
	  // the bundle.
	  updateModel();
	  DataContext.getRepasos().update(linea);
	  	  
	  outState.putInt("tab", pager.getCurrentItem());
	  outState.putInt(PARAM_ID_AVISO, repaso.getId());
	  outState.putInt(PARAM_ID_LINEA_AVISO, linea.getId());
	  outState.putBoolean(PARAM_IS_NEW_AVISO, isNewAviso);
	  outState.putBoolean(PARAM_IS_NEW_LINE, isNewLine);
	}
	
	/**
	 * Action-bar buttons that delegate to doAccept, doCancel and doMapView; the map button is
	 * added only when a device is known.
	 */
	private class SaveAvisoAction extends ActionBar.AbstractAction {
		public SaveAvisoAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}

	private class CancelAvisoAction extends ActionBar.AbstractAction {
		public CancelAvisoAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}

	private class ShowMapAction extends ActionBar.AbstractAction {
		public ShowMapAction() {
			super(R.drawable.ic_menu_mylocation);
		}

		@Override
		public void performAction(View view) {
			doMapView();
		}
	}

	/**
	 * Back is deliberately a no-op, so leaving always goes through the cancel or save paths, which
	 * handle discarding, results and finishing.
	 */
	public void onBackPressed() {
    	// Disable back button
	}
	
	/**
	 * Refreshes the views after any return to the screen, including after onActivityResult. Fault
	 * codes set there are displayed this way.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadModel();
	}

	/**
	 * Asks for confirmation before saveModel. saveModel may raise more dialogs, and its return
	 * value is ignored here.
	 */
	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(isErsce ? R.string.msg_grabar_incidencia : R.string.msg_grabar_repaso)
				.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								saveModel();
								return;
							}
						})
				.setNegativeButton(R.string.cancel,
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
	 * An open line asks before discarding records created here. A closed line just finishes with
	 * RESULT_CANCELED and deletes nothing.
	 */
	private void doCancel() {
		if(linea.getFechaFin() == null) { // Linea en edición
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(isErsce ? R.string.msg_cancelar_incidencia : R.string.msg_cancelar_repaso)
					.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									discardModel();
									FichaRepasoActivity.this.setResult(RESULT_CANCELED);
									finish();
								}
							})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			this.setResult(RESULT_CANCELED);	
			finish();
		}
	}

	/**
	 * Adjusts labels and visibility per variant. Positions 1 and 4 are pager positions after
	 * onCreate has edited the page list, while the signature page is matched by layout id.
	 */
	private void loadPage(int index) {
		if (index == 0) {
			if(isErsce) {
				ViewUtils.setVisibility(this, R.id.lbl_num_incidencia_metro, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.num_incidencia_metro, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.conflictivo, View.GONE);				
				ViewUtils.fillString(this, R.id.servicio24h, "Repetido 48h");
				ViewUtils.fillString(this, R.id.festivo, "Repetido 8 días");
				ViewUtils.fillString(this, R.id.lbl_num_aviso, "Nº Incidencia");
				ViewUtils.fillString(this, R.id.atrapamiento, "Atrapamiento/Accidente");
			} else if(isInapelsa) {
				ViewUtils.setVisibility(this, R.id.atrapamiento, View.GONE);
				ViewUtils.fillString(this, R.id.lbl_num_aviso, "Nº Repaso");
			}
		} else if(index == 1 && isErsce) {
			ViewUtils.fillString(this, R.id.referencia, repaso.getReferenciaAparato());
		}
		else if(index == 4 && isErsce) {
			ViewUtils.fillString(this, R.id.lbl_num_aviso, "Nº Incidencia");
			if(StringUtils.isEquals(repaso.getTipoIncidencia(), "F")) {
				ViewUtils.fillString(this, R.id.label_averia, "Tipo Incidencia");
			} else {
				ViewUtils.fillString(this, R.id.label_averia, (String)getText(R.string.Objeto_Síntoma_Causa));
			}
			if(!StringUtils.isEquals(repaso.getTipoIncidencia(), "F")) {
				ViewUtils.setVisibility(this, R.id.frame_averia2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.frame_averia3, View.VISIBLE);
			}
		} else if (isErsce && viewsAdapter.getPageLayoutId(index) == R.layout.avisos_edit_page7){
			ViewUtils.setVisibility(this, R.id.piso_label, View.GONE);
			ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);			
		}
	}

	/**
	 * Writes every model field into whatever matching views exist, then, for open lines only,
	 * wires the click listeners that launch pickers and dialogs.
	 */
	private void loadModel() {
		
		DateFormat df = DateFormat.getDateTimeInstance();

		ViewUtils.fillString(this, R.id.num_aviso, repaso.getNumRepaso());
		ViewUtils.fillString(this, R.id.num_incidencia_metro, repaso.getNumIncidencia());
		// For isErsce the metro incident number can be typed only while the repaso is new.
		if(isErsce && !isNewAviso) {
			ViewUtils.setFocusable(this, R.id.num_incidencia_metro, false);			
		}
		ViewUtils.fillString(this, R.id.fechaAviso, df.format(repaso.getFechaRepaso()));
		ViewUtils.fillString(this, R.id.codigoAparato, repaso.getCodigoAparato());
		// Uses the live device description when the device is loaded; otherwise it falls back to
		// the text stored on the repaso.
		String info = aparato == null ? repaso.getInfoAparato() : aparato.getInfo(
				true, true, true, true, false, null, true, true, false);
		ViewUtils.fillString(this, R.id.infoAparato, info);
		ViewUtils.fillBoolean(this, R.id.atrapamiento, repaso.isAtrapamiento());
		ViewUtils.fillBoolean(this, R.id.conflictivo, repaso.isConflictivo());
		ViewUtils.fillBoolean(this, R.id.servicio24h, repaso.isServicio24Horas());
		ViewUtils.fillBoolean(this, R.id.festivo, repaso.isFestivo());
		
		if(Company.isExcel()) {
			ViewUtils.setText(this, R.id.servicio24h, getString(R.string.asistencia_24h));
		}
		if(isInapelsa) {
			ViewUtils.setVisibility(this, R.id.label_fecha_desplazamiento, View.GONE);
			ViewUtils.setVisibility(this, R.id.fecha_desplazamiento, View.GONE);
			ViewUtils.setVisibility(this, R.id.label_averia, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_averia, View.GONE);
			ViewUtils.setVisibility(this, R.id.servicios_inapelsa, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_aviso_list_label, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_aviso_list, View.VISIBLE);
			if(aparato != null) {
				ViewUtils.fillBoolean(this, R.id.atencion_preferente, aparato.isAtencionPreferente());
				ViewUtils.fillBoolean(this, R.id.festivo_reducido, aparato.isFestivoReducido());
			}
			ViewUtils.setFocusable(this, R.id.servicio24h, false);
			ViewUtils.setFocusable(this, R.id.festivo, false);
			ViewUtils.setFocusable(this, R.id.atrapamiento, false);
			ViewUtils.setFocusable(this, R.id.conflictivo, false);
			ViewUtils.setFocusable(this, R.id.atencion_preferente, false);
			ViewUtils.setFocusable(this, R.id.festivo_reducido, false);
			ViewUtils.setVisibility(this, R.id.frame_desplazamiento, View.GONE);
		}
		
		if(isErsce) {
			ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
		}
		
		ViewUtils.fillString(this, R.id.persona_contacto, repaso.getPersonaContacto());
		ViewUtils.fillString(this, R.id.telefono_aviso, repaso.getTelefonoContacto());
		ViewUtils.fillString(this, R.id.piso_aviso, repaso.getPisoContacto());
		ViewUtils.fillString(this, R.id.motivo, repaso.getMotivo());
		
		switch (repaso.getTipoAviso()) {
			case "N":
				ViewUtils.fillBoolean(this, R.id.tipoNormal, true);
				break;
			case "S":
				ViewUtils.fillBoolean(this, R.id.tipoParado, true);
				break;
			case "I":
				ViewUtils.fillBoolean(this, R.id.tipoIncidencia, true);
				break;
		}
		
		// Header fields of an existing repaso are shown but made non-focusable; only a repaso
		// created here can have them edited.
		if(!isNewAviso) {
			ViewUtils.setFocusable(this, R.id.persona_contacto, false);
			ViewUtils.setFocusable(this, R.id.telefono_aviso, false);
			ViewUtils.setFocusable(this, R.id.piso_aviso, false);
			ViewUtils.setFocusable(this, R.id.motivo, false);
			ViewUtils.setFocusable(this, R.id.tipoNormal, false);
			ViewUtils.setFocusable(this, R.id.tipoParado, false);
			ViewUtils.setFocusable(this, R.id.conflictivo, false);
			ViewUtils.setFocusable(this, R.id.servicio24h, false);
			ViewUtils.setFocusable(this, R.id.festivo, false);
		}
		
		ViewUtils.fillString(this, R.id.fecha_inicio, df.format(linea.getFechaInicio()));
		if(linea.getFechaFin() != null) {
			ViewUtils.fillString(this, R.id.fecha_fin, df.format(linea.getFechaFin()));
		}
		if(linea.getFechaDesplazamiento() != null) {
			ViewUtils.fillString(this, R.id.fecha_desplazamiento, df.format(linea.getFechaDesplazamiento()));
		}
		
		ViewUtils.fillString(this, R.id.num_parte_pda, linea.getNumPartePDA());
		ViewUtils.fillString(this, R.id.email_pda, linea.getEmailPDA());
		ViewUtils.fillBoolean(this, R.id.imprimir_fotos, linea.isImprimirFotos());
	
		// Each fault code is shown as "code-description". For example, code "O2004" with no stored
		// description shows as "O2004-".
		if (linea.getCodigoAveria() != null) {
			String descripcion = DataContext.getAverias().getDescripcion(linea.getCodigoAveria());
			descripcion = descripcion == null ? "" : descripcion;
			ViewUtils.fillString(this, R.id.codigo_averia, String.format("%s-%s", linea.getCodigoAveria(), descripcion));
		}
		if (linea.getCodigoAveria2() != null) {
			String descripcion = DataContext.getAverias().getDescripcion(linea.getCodigoAveria2());
			descripcion = descripcion == null ? "" : descripcion;
			ViewUtils.fillString(this, R.id.codigo_averia2, String.format("%s-%s", linea.getCodigoAveria2(), descripcion));
		}
		if (linea.getCodigoAveria3() != null) {
			String descripcion = DataContext.getAverias().getDescripcion(linea.getCodigoAveria3());
			descripcion = descripcion == null ? "" : descripcion;
			ViewUtils.fillString(this, R.id.codigo_averia3, String.format("%s-%s", linea.getCodigoAveria3(), descripcion));
		}

		if (aparato != null) {
			ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());
		}
		ViewUtils.setVisibility(this, R.id.parametros, View.GONE);

		// Both finalized checkboxes show the same flag; finalizadoListener keeps them in step
		// after user changes.
		ViewUtils.fillBoolean(this, R.id.finalizado, linea.isFinalizado());
		ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
		ViewUtils.fillString(this, R.id.resolucion, linea.getResolucion());
		// The start marking is shown as its time plus suffix; without one the info line is hidden.
		if(linea.getMarcaje() != null) {
			String strMarcaje = String.format("%s %s", df.format(linea.getMarcaje()), linea.getTipoMarcaje());
			ViewUtils.fillString(this, R.id.info_marcaje, strMarcaje);
		} else {
			ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
		}
		ViewUtils.fillString(this, R.id.recordatorio, linea.getRecordatorio());
		ViewUtils.fillString(this, R.id.firmante, linea.getFirmante());
		ViewUtils.fillString(this, R.id.piso_firmante, linea.getPisoFirmante());
		ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, linea.getIncidenciaFirma());
		
		if(linea.getFechaEntrada() != null) {
			ViewUtils.fillString(this, R.id.fecha_entrada, df.format(linea.getFechaEntrada()));
		}
		if(linea.getFechaSalida() != null) {
			ViewUtils.fillString(this, R.id.fecha_salida, df.format(linea.getFechaSalida()));
		}

		// The barcode button starts a scan only on open lines outside isInapelsa. If a start
		// marking already exists, the scan uses CB_END_REQUEST_CODE so its result becomes the end
		// marking. Closed or isInapelsa lines keep the button's space but hide it, and an inactive
		// setting removes the button and the marking info.
		Button btn = (Button) findViewById(R.id.btnCodigoBarras);
		if(btn != null) {
			if(isCodigoBarrasActivo) {
				if(linea.getFechaFin() == null && !isInapelsa) {
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							IntentIntegrator ii = new IntentIntegrator(FichaRepasoActivity.this);
							if (linea.getMarcaje() != null) {
								ii.setRequestCode(CB_END_REQUEST_CODE);
							}
							ii.initiateScan();
						}
					});
				} else {
					btn.setVisibility(View.INVISIBLE);
				}
			} else {
				btn.setVisibility(View.GONE);
				ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
			}
		}

		loadContactosModel();
		
		// Everything below wires listeners and is skipped for closed lines, which keeps them
		// read-only.
		if(linea.getFechaFin() == null) {
			CheckBox cb1 = (CheckBox) findViewById(R.id.finalizado);
			CheckBox cb2 = (CheckBox) findViewById(R.id.finalizadoEnFirma);
			if (cb1 != null) {
				// Each checkbox stores the other in its tag, which is how finalizadoListener finds
				// the partner to mirror.
				cb1.setTag(cb2);
				cb1.setOnCheckedChangeListener(finalizadoListener);
			}
			if (cb2 != null) {
				cb2.setTag(cb1);
				cb2.setOnCheckedChangeListener(finalizadoListener);
			}
			
			// Forzando que no se abra el teclado al recibir el focus en controles.
			if(getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		
			// Entry and exit times are picked in DateTimeActivity, and the results come back in
			// onActivityResult under the same TIME_DIALOG ids.
			TextView tv = (TextView) findViewById(R.id.fecha_entrada);
			if(tv != null) {
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDateTime(TIME_DIALOG_INICIO_ID, linea.getFechaEntrada());
					}
				});
			}
		
			tv = (TextView) findViewById(R.id.fecha_salida);
			if(tv != null) {
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDateTime(TIME_DIALOG_FIN_ID, linea.getFechaSalida());
					}
				});
			}
		
			// Travel time uses the in-activity time picker from onCreateDialog, and isInapelsa
			// hides this field altogether.
			tv = (TextView) findViewById(R.id.fecha_desplazamiento);
			if(tv != null && !isInapelsa) {
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(TIME_DIALOG_DESPLAZAMIENTO_ID);
					}
				});
			}
		
			// Opens the fault list with type "F" when the record's type is "F" and "O" otherwise.
			// isErsce reads tipoIncidencia and the other variants read tipoAvisoList, though
			// showAverias forwards the type only for isErsce.
			ImageButton btnAverias = (ImageButton) findViewById(R.id.btnAverias);
			if(btnAverias != null && !isInapelsa) {
				btnAverias.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isErsce) {
							showAverias(AVERIAS_ACTIVITY, StringUtils.isEquals(repaso.getTipoIncidencia(), "F") ? "F" : "O");
						} else {
							showAverias(AVERIAS_ACTIVITY, StringUtils.isEquals(repaso.getTipoAvisoList(), "F") ? "F" : "O");
						}
					}
				});
			}
			// isErsce has two more fault fields that always request types "S" and "C".
			if(isErsce) {
				ImageButton btnAverias2 = (ImageButton) findViewById(R.id.btnAverias2);
				if(btnAverias2 != null) {
					btnAverias2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showAverias(AVERIAS2_ACTIVITY, "S");
						}
					});
				}
				ImageButton btnAverias3 = (ImageButton) findViewById(R.id.btnAverias3);
				if(btnAverias3 != null) {
					btnAverias3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showAverias(AVERIAS3_ACTIVITY, "C");
						}
					});
				}	
			}
		
			activaContactos();

			// Changing the device is offered only on a line created during this opening.
			if(isNewLine) {
				ImageButton btnAparatos = (ImageButton) findViewById(R.id.btnAparatos);
				if(btnAparatos != null) {
					if(isInapelsa) {
						btnAparatos.setVisibility(View.GONE);
					} else {
						btnAparatos.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showAparatos();
							}
						});
					}
				}
			}

			ImageButton btnContactos = (ImageButton) findViewById(R.id.btnContactos);
			if(btnContactos != null) {
				btnContactos.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectContacto();
					}
				});
			}
		}
	}

	/**
	 * Makes the four contact groups read-only unless contact editing is enabled; it does nothing
	 * when the contacts page is not present.
	 */
	private void activaContactos() {
		if (DorderelApplication.isModificarContactos()) {
			return;
		}
		if (findViewById(R.id.nombre_presidente) == null) {
			return;
		}
		ViewUtils.setFocusable(this, R.id.nombre_presidente, false);
		ViewUtils.setFocusable(this, R.id.telefono_presidente, false);
		ViewUtils.setFocusable(this, R.id.piso_presidente, false);
		ViewUtils.setFocusable(this, R.id.email_presidente, false);

		ViewUtils.setFocusable(this, R.id.nombre_secretario, false);
		ViewUtils.setFocusable(this, R.id.telefono_secretario, false);
		ViewUtils.setFocusable(this, R.id.piso_secretario, false);
		ViewUtils.setFocusable(this, R.id.email_secretario, false);

		ViewUtils.setFocusable(this, R.id.nombre_portero, false);
		ViewUtils.setFocusable(this, R.id.telefono_portero, false);
		ViewUtils.setFocusable(this, R.id.piso_portero, false);
		ViewUtils.setFocusable(this, R.id.email_portero, false);

		ViewUtils.setFocusable(this, R.id.nombre_contacto, false);
		ViewUtils.setFocusable(this, R.id.telefono_contacto, false);
		ViewUtils.setFocusable(this, R.id.piso_contacto, false);
		ViewUtils.setFocusable(this, R.id.email_contacto, false);
	}

	/**
	 * Fills each contact group by matching the contact's cargo, ignoring case. Unknown cargos are
	 * skipped because idNombre stays -1. With two contacts of the same cargo, the later one wins
	 * here, while updateContact edits the first match.
	 */
	private void loadContactosModel() {
		if (findViewById(R.id.nombre_presidente) == null) {
			return;
		}
		if (aparato == null) {
			return;
		}
		List<Contacto> contactos = aparato.getContactos();
		if (contactos == null) {
			return;
		}
		for (Contacto contacto : contactos) {
			int idNombre = -1;
			int idTelefono = 0;
			int idPiso = 0;
			int idEmail = 0;
			if ("PRESIDENTE".equalsIgnoreCase(contacto.getCargo())) {
				idNombre = R.id.nombre_presidente;
				idTelefono = R.id.telefono_presidente;
				idPiso = R.id.piso_presidente;
				idEmail = R.id.email_presidente;
			} else if ("SECRETARIO".equalsIgnoreCase(contacto.getCargo())) {
				idNombre = R.id.nombre_secretario;
				idTelefono = R.id.telefono_secretario;
				idPiso = R.id.piso_secretario;
				idEmail = R.id.email_secretario;
			} else if ("PORTERO".equalsIgnoreCase(contacto.getCargo())) {
				idNombre = R.id.nombre_portero;
				idTelefono = R.id.telefono_portero;
				idPiso = R.id.piso_portero;
				idEmail = R.id.email_portero;
			} else if ("CONTACTO".equalsIgnoreCase(contacto.getCargo())) {
				idNombre = R.id.nombre_contacto;
				idTelefono = R.id.telefono_contacto;
				idPiso = R.id.piso_contacto;
				idEmail = R.id.email_contacto;
			}
			if (idNombre != -1) {
				ViewUtils.fillString(this, idNombre, contacto.getNombre());
				ViewUtils.fillString(this, idTelefono, contacto.getTelefono());
				ViewUtils.fillString(this, idPiso, contacto.getPiso());
				ViewUtils.fillString(this, idEmail, contacto.getEmail());
			}
		}
	}

	/**
	 * Mirrors a check change to the partner box stored in the tag. The listener is detached around
	 * setChecked so the partner's change does not call back into this listener and bounce between
	 * the two boxes.
	 */
	CompoundButton.OnCheckedChangeListener finalizadoListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			CheckBox cb = (CheckBox) buttonView.getTag();
			if (cb != null) {
				cb.setOnCheckedChangeListener(null);
				cb.setChecked(isChecked);
				cb.setOnCheckedChangeListener(this);
			}
		}
	};
	
	/**
	 * Materials are loaded from storage only on first use and then cached on the line, so later
	 * additions to the cached list survive reloads. The adapter is read-only for closed lines, and
	 * adding goes through ArticulosActivity.
	 */
	private void loadMateriales() {
		List<Material> list = linea.getMateriales();
		if (list == null) {
			list = DataContext.getMateriales().getByIdLineaRepaso(linea.getId());
			linea.setMateriales(list);
		}
		ListView listView = (ListView) findViewById(R.id.list_materiales);
		if (listView != null) {			
			MaterialesAdapter adapter;
			adapter = new MaterialesAdapter(this, R.layout.materiales_row, list, 
					linea.getFechaFin() != null, false);
			listView.setAdapter(adapter);
			if (linea.getFechaFin() == null) {
				View view = findViewById(R.id.btnAddMaterial);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showArticulos();
					}
				});
			} else {
				findViewById(R.id.btnAddMaterial).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Same lazy load-and-cache pattern as materials. This activity is passed as the edit listener
	 * so rows can call editTrabajoOperario.
	 */
	private void loadOperarios() {
		List<TrabajoOperario> list = linea.getTrabajosOperario();
		if (list == null) {
			list = DataContext.getTrabajosOperario().getByIdLineaRepaso(linea.getId());
			linea.setTrabajosOperario(list);
		}
		ListView listView = (ListView) findViewById(R.id.list_operarios);
		if (listView != null) {			
			TrabajosOperarioAdapter adapter;
			adapter = new TrabajosOperarioAdapter(this, R.layout.operarios_multiple_row, list, 
					linea.getFechaFin() != null, this);
			listView.setAdapter(adapter);
			if (linea.getFechaFin() == null) {
				View view = findViewById(R.id.btnAddOperario);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editTrabajoOperario(null);
					}
				});
			} else {
				findViewById(R.id.btnAddOperario).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void loadFirmas() {
		if (linea != null) {
			if(linea.getCodigoOperario() != null) {
				final String strPath = Company.getRootPath() + "/repasos/R" + linea.getCodigoOperario() + "_";
				final String fileName = String.valueOf(linea.getId());
				View v = findViewById(R.id.sign_customer);
				if (v != null) {
					if(DorderelApplication.isSegundoOperario()) {
						ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.VISIBLE);
						ViewUtils.setVisibility(this, R.id.sign_operario2, View.VISIBLE);
						ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE);
						ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE);
						Spinner spinner = (Spinner) findViewById(R.id.select_operario2);
						if(spinner != null) {
							UserSpinAdapter adapter;
							// The second-operator spinner is built only once. Its list is the
							// operator's colleagues plus a trailing "Ninguno" entry, and later
							// calls just reselect the stored operator.
							if(spinner.getAdapter() == null) {
								List<User> list = DataContext.getUsers().getAllBySameDelegacion(linea.getCodigoOperario());
								User user = new User();
								user.setName("Ninguno");
								list.add(user);
								adapter = new UserSpinAdapter(this, android.R.layout.simple_spinner_item, list);
								spinner.setAdapter(adapter);								
							} else {
								adapter = (UserSpinAdapter) spinner.getAdapter();
							}
							ViewUtils.setSpinnerItem(this, R.id.select_operario2, adapter.getPosition(linea.getCodigoOperario2()));
						}
					}
					// Tapping a signature opens the pad only on open lines, but the stored images
					// are shown either way.
					if (linea.getFechaFin() == null) {
						v.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showFirma(strPath + fileName, SIGNATURE_CUSTOMER_ACTIVITY);
							}
						});
						findViewById(R.id.sign_operario1).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showFirma(strPath + "OP1_" + fileName, SIGNATURE_OPERARIO_ACTIVITY);
							}
						});
						findViewById(R.id.sign_operario2).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showFirma(strPath + "OP2_" + fileName, SIGNATURE_OPERARIO2_ACTIVITY);
							}
						});
					}
					ViewUtils.fillImage(this, R.id.sign_customer, strPath + fileName);
					ViewUtils.fillImage(this, R.id.sign_operario1, strPath + "OP1_" + fileName);
					ViewUtils.fillImage(this, R.id.sign_operario2, strPath + "OP2_" + fileName);
				}
			}	
		}
	}

	/**
	 * Loads the device's contacts once, caches them on the device, and fills the contact fields;
	 * it does nothing without a device.
	 */
	private void loadContactos() {
		if (aparato == null) {
			return;
		}
		List<Contacto> list = aparato.getContactos();
		if (list == null) {
			list = DataContext.getContactos().getByAparato(aparato, DorderelApplication.getConfig().isContactosPorAparato(), 
					Company.isIncluirContactosAdmin());
			aparato.setContactos(list);
		}
		loadContactosModel();
	}

	/**
	 * updateModel runs first so incidenciaFirma reflects the spinner. A customer signature is
	 * refused whenever incidenciaFirma is above 0, and the pad's title includes the number only
	 * when the line has one.
	 */
	private void showFirma(final String fileName, int requestId) {
		// Actualizamos el modelo antes de pintar la firma
		updateModel();
		if(requestId == SIGNATURE_CUSTOMER_ACTIVITY && linea.getIncidenciaFirma() > 0) {
			Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();
			return;
		}
		DateFormat df = DateFormat.getDateTimeInstance();
		
		String title = linea.getNumRepaso() == null ? 
				String.format("Resolución " + (isErsce ? "incidencia" : "repaso") + " en fecha %s", df.format(new Date())) :
				String.format("Resolución " + (isErsce ? "incidencia" : "repaso") + " nº %s, en fecha %s", linea.getNumRepaso(), df.format(new Date()));
		Intent intent = new Intent(this, SignatureActivity.class);
		Bundle b = new Bundle();
		b.putString("file_id", fileName);
		b.putString("PARAM_TITLE", title);
		intent.putExtras(b);
		startActivityForResult(intent, requestId);
	}
	
	/**
	 * Reminders are queried on every call, not cached. Adding is blocked on closed lines and for
	 * isMalift, and a reminder added in FichaRecordatorioActivity makes onActivityResult reload
	 * this list.
	 */
	private void loadRecordatorios() {
		List<Recordatorio> list = DataContext.getRecordatorios().getByCodigoAparato(repaso.getCodigoAparato(), 
				DorderelApplication.getCodigoOperario(), DorderelApplication.getConfig().isVerTodosRecordatorios(), false, null, Company.isGeXXI());
		
		ListView listView = (ListView) findViewById(R.id.list_recordatorios);
		if (listView != null) {			
			RecordatoriosAdapter adapter;
			adapter = new RecordatoriosAdapter(this, R.layout.recordatorios_row, list, 
					linea.getFechaFin() != null, "R", repaso.getId(), false);
			listView.setAdapter(adapter);
			if (linea.getFechaFin() == null && !Company.isMalift()) {
				View view = findViewById(R.id.btnAddRecordatorio);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FichaRepasoActivity.this, FichaRecordatorioActivity.class);
						intent.putExtra("CODIGO_APARATO", repaso.getCodigoAparato());
						startActivityForResult(intent, RECORDATORIOS_ACTIVITY);
					}
				});
			} else {
				findViewById(R.id.btnAddRecordatorio).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Photos are loaded lazily and cached on the line. Long-press deletion is enabled only while
	 * the line is open.
	 */
	private void loadFotos() {
		List<Foto> list = linea.getFotos();
		if (list == null) {
			list = DataContext.getFotos().getByIdLineaRepaso(linea.getId());
			linea.setFotos(list);
		}
		
		FotosAdapter adapter = new FotosAdapter(this, list, 
				linea.getFechaFin() == null ? deleteFotoListener : null);
		GridView grid = (GridView) findViewById(R.id.fotos);
		if (grid != null) {			
			grid.setAdapter(adapter);
		}
				
			// If Storage cannot provide a target URI, the camera is simply not launched.
			ImageButton btnFoto = (ImageButton) findViewById(R.id.btnFoto);
			if(btnFoto != null) {
				if (linea.getFechaFin() == null) {
					btnFoto.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							photoFileUri = Storage.getImageFileUri("R");
							if (photoFileUri != null) {
								// create new Intent
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri); 
								startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY);
							}
						}
					});
				} else {
					btnFoto.setVisibility(View.GONE);
				}
			}
			// photoFileUri is cleared before picking so that a stale camera URI is not reused if
			// the gallery returns no data.
			ImageButton btnSelectFoto = (ImageButton) findViewById(R.id.btnSelectFoto);
			if(btnSelectFoto != null) {
				if (linea.getFechaFin() == null) {
					btnSelectFoto.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
								photoFileUri = null;
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
							    startActivityForResult(intent, SELECT_IMAGE_ACTIVITY);
						}
					});
				} else {
					btnSelectFoto.setVisibility(View.GONE);
				}
			}
	}
	
	/**
	 * The tapped view's tag carries its Foto. The photo is always dropped from the line's list,
	 * but only a photo with a stored id above 0 is deleted from storage; unsaved photos just
	 * disappear.
	 */
	private OnLongClickListener deleteFotoListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (v.getTag() == null) {
				return false;
			}
			final Foto foto = (Foto) v.getTag();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(FichaRepasoActivity.this);
			builder.setMessage(R.string.msg_eliminar_foto).setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int id) {
									linea.getFotos().remove(foto);
									if(foto.getId() > 0) {
										DataContext.getFotos().delete(foto);
									}
									loadFotos();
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
			
			return true;
		}
	};
	
	private void showArticulos() {
		Intent intent = new Intent(this, ArticulosActivity.class);
		startActivityForResult(intent, ARTICULOS_ACTIVITY);
	}

	/**
	 * The fault list is filtered by type and device type only for isErsce; other variants open it
	 * unfiltered.
	 */
	private void showAverias(int requestCode, String tipo) {
		Intent intent = new Intent(this, AveriasList.class);
		if(isErsce) {
			intent.putExtra("PARAM_TIPO", tipo);
			if(aparato != null) {
				intent.putExtra("PARAM_TIPO2", aparato.getTipoAparato());
			}
		}
		startActivityForResult(intent, requestCode);
	}
	
	private void showAparatos() {
		Intent intent = new Intent(this, AparatosActivity.class);
		intent.putExtra("CREATE_ONLY", false);
		startActivityForResult(intent, APARATOS_ACTIVITY);
	}

	/**
	 * A null work entry opens an empty form for a new entry. Dates are passed as epoch
	 * milliseconds and omitted when null, and the result is added through linea.addTrabajo in
	 * onActivityResult.
	 */
	@Override
	public void editTrabajoOperario(TrabajoOperario trabajo) {
		Intent intent = new Intent(this, TrabajoOperarioActivity.class);
		if (trabajo != null) {
			intent.putExtra("OPERARIO", trabajo.getCodigoOperario());
			intent.putExtra("NOMBRE", trabajo.getNombre());
			if(trabajo.getFechaInicio() != null) {
				intent.putExtra("INICIO", trabajo.getFechaInicio().getTime());
			}
			if(trabajo.getFechaFin() != null) {
				intent.putExtra("FIN", trabajo.getFechaFin().getTime());
			}
		}
		startActivityForResult(intent, TRABAJOS_OPERARIO_ACTIVITY);
	}

	/**
	 * A null date sends no PARAM_DATE, leaving the initial value to DateTimeActivity.
	 */
	public void showDateTime(int requestCode, Date date) {
		Intent intent = new Intent(this, DateTimeActivity.class);
		if(date != null) {
			intent.putExtra("PARAM_DATE", date.getTime());
		}
		startActivityForResult(intent, requestCode);
	}
	
	// the callback received when the user "sets" the TimePickerDialog in the dialog
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
					Date fecha = new Date();
					linea.setFechaEntrada(new Date(fecha.getYear(), fecha.getMonth(), fecha.getDate(), hourOfDay, minutes));
					loadModel();
			}
	};

	// the callback received when the user "sets" the TimePickerDialog in the dialog
	private TimePickerDialog.OnTimeSetListener timePickerListener2 = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
					Date fecha = new Date();
					linea.setFechaSalida(new Date(fecha.getYear(), fecha.getMonth(), fecha.getDate(), hourOfDay, minutes));
					loadModel();
			}
	};

	// the callback received when the user "sets" the TimePickerDialog in the dialog
	private TimePickerDialog.OnTimeSetListener timePickerListener3 = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
					Date fecha = new Date();
					linea.setFechaDesplazamiento(new Date(fecha.getYear(), fecha.getMonth(), fecha.getDate(), hourOfDay, minutes));
					loadModel();
			}
	};
	
	/**
	 * The framework calls this only the first time an id is shown and reuses the dialog after
	 * that. The preset time therefore reflects the line when the dialog was first opened.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_INICIO_ID:
			// Entry and travel fall back to the line start and then to now; exit falls back
			// straight to now.
			Date fecha = linea.getFechaEntrada() != null ? linea.getFechaEntrada() : linea.getFechaInicio();
			fecha = fecha != null ? fecha : new Date();
			return new TimePickerDialog(FichaRepasoActivity.this,
					timePickerListener, fecha.getHours(), fecha.getMinutes(), true);

		case TIME_DIALOG_FIN_ID:
			fecha = linea.getFechaSalida() != null ? linea.getFechaSalida() : new Date();
			return new TimePickerDialog(FichaRepasoActivity.this,
					timePickerListener2, fecha.getHours(), fecha.getMinutes(), true);

		case TIME_DIALOG_DESPLAZAMIENTO_ID:
			fecha = linea.getFechaDesplazamiento() != null ? linea.getFechaDesplazamiento() : linea.getFechaInicio();
			fecha = fecha != null ? fecha : new Date();
			return new TimePickerDialog(FichaRepasoActivity.this, timePickerListener3, fecha.getHours(), fecha.getMinutes(), true);

		}
		return null;
	}
	
    /**
     * Routes each sub-activity result by request code. Most branches act only on RESULT_OK with
     * data, and onResume refreshes the views after this returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if(requestCode == SIGNATURE_CUSTOMER_ACTIVITY ||	//
    	   requestCode == SIGNATURE_OPERARIO_ACTIVITY ||	//
    	   requestCode == SIGNATURE_OPERARIO2_ACTIVITY) {
    		// Refrescamos las firmas.    		
    		if(resultCode == RESULT_OK) {
    			// The stamped signature dates are what validateModel checks, so a signature counts
    			// only if the pad returned RESULT_OK.
    			if(requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
    				linea.setFechaFirmaCliente(new Date());    				
    			} else if(requestCode == SIGNATURE_OPERARIO_ACTIVITY) {
    				linea.setFechaFirmaOperario(new Date());
    			} else { //  SIGNATURE_OPERARIO2_ACTIVITY
    				linea.setFechaFirmaOperario2(new Date());
    			}
        		loadFirmas(); 
    		}
    	}
    	else if(requestCode == ARTICULOS_ACTIVITY) {
    		if(resultCode == RESULT_OK) {
	    		// Missing EnStock and Vandalismo extras default to true.
	    		String codigo = data.getStringExtra("CodigoArticulo");
	    		String descripcion = data.getStringExtra("DescripcionArticulo");
	    		String almacen = data.getStringExtra("CodigoAlmacen");
	    		boolean enStock = data.getBooleanExtra("EnStock", true);
	    		boolean vandalismo = data.getBooleanExtra("Vandalismo", true);
	    		// Añadimos
	    		addArticulo(codigo, descripcion, almacen, enStock, vandalismo);
	    		loadMateriales();
    		}
    	}
    	else if(requestCode == RECORDATORIOS_ACTIVITY) {
    		if(resultCode == RESULT_OK) {
    			loadRecordatorios();
    		}
    	}
    	else if(requestCode == TRABAJOS_OPERARIO_ACTIVITY) {
    		if(resultCode == RESULT_OK && data != null) {
	    		String codigo = data.getStringExtra("OPERARIO");
	    		String nombre = data.getStringExtra("NOMBRE");  
	    		// A missing INICIO gives the epoch as the start time, while a missing FIN leaves
	    		// the end null.
	    		Date inicio = new Date(data.getLongExtra("INICIO", 0));
	    		Date fin = data.hasExtra("FIN") ? 
	    				new Date(data.getLongExtra("FIN", 0)) : null;
				linea.addTrabajo(codigo, nombre, inicio, fin);
				loadOperarios();
	        
    		}
    	}
    	else if(requestCode == AVERIAS_ACTIVITY) {
    		if(resultCode == RESULT_OK && data != null) {
				linea.setCodigoAveria(data.getStringExtra("PARAM_CODIGO"));
    		}
    	}
    	else if(requestCode == AVERIAS2_ACTIVITY) {
    		if(resultCode == RESULT_OK && data != null) {
				linea.setCodigoAveria2(data.getStringExtra("PARAM_CODIGO"));
    		}
    	}
    	else if(requestCode == AVERIAS3_ACTIVITY) {
    		if(resultCode == RESULT_OK && data != null) {
				linea.setCodigoAveria3(data.getStringExtra("PARAM_CODIGO"));
    		}
    	}
    	else if(requestCode == APARATOS_ACTIVITY) {
    		if(resultCode == RESULT_OK && data != null) {
    			String codigoAparato = data.getStringExtra("CodigoAparato");
    			String barcode = data.getStringExtra("BARCODE");
    			// The device is offered for change only when the picked code differs from the
    			// current one.
    			if(!StringUtils.isEquals(codigoAparato, repaso.getCodigoAparato())) {
    				changeAparato(codigoAparato, barcode);
    			}
    		}
    	} 
    	else if(requestCode == CAPTURE_IMAGE_ACTIVITY || requestCode == SELECT_IMAGE_ACTIVITY) {
    		if(resultCode == RESULT_OK) {
    			if(requestCode == SELECT_IMAGE_ACTIVITY && data != null) {
    				photoFileUri = data.getData();
    			} 
    			if(photoFileUri != null) {
	    			String path = requestCode == SELECT_IMAGE_ACTIVITY ? 
	    								Storage.getRealPathFromURI(this, photoFileUri) : 
	    								photoFileUri.getEncodedPath();
	    			Foto foto = Foto.create(linea);
	    			foto.setNombre(path);
	    			foto.setCodigoAparato(repaso.getCodigoAparato());
	    			linea.getFotos().add(foto);
	    			loadFotos();
    			}
    		} else {
    			Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
    		}
    	}
    	else if(requestCode == TIME_DIALOG_INICIO_ID || 	//
    			requestCode == TIME_DIALOG_FIN_ID) {
    		if(resultCode == RESULT_OK && data != null) {
    			// A missing RESULT_DATE becomes the epoch rather than being ignored.
    			long time = data.getLongExtra("RESULT_DATE", 0);
    			Date fecha = new Date(time);
    			if(requestCode == TIME_DIALOG_FIN_ID) {
    				linea.setFechaSalida(fecha);				
    			} else {
    				linea.setFechaEntrada(fecha);
    			}
    			loadModel();
    		}
    	}
    	else if (requestCode == CB_END_REQUEST_CODE || requestCode == IntentIntegrator.REQUEST_CODE) {
			// The library's own request code is passed so the result is parsed even when the scan
			// was launched with CB_END_REQUEST_CODE.
			IntentResult result = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, data);
			BarcodeInfo bi = new BarcodeInfo(result);
			// A scan counts only when it is valid and its device code matches this repaso's
			// device; otherwise the invalid-barcode toast shows.
			if(bi.isValid() && repaso.getCodigoAparato() != null && repaso.getCodigoAparato().equals(bi.getCodigoAparato())) {
				// With no start marking, this scan becomes the start. On an end scan, a suffix
				// equal to the start's is rejected. For example, start "A" then end "A" shows the
				// error, while end "B" records marking 2.
				boolean sufijoInicio = false;
				if (linea.getMarcaje() == null) {
					linea.setMarcaje(new Date());
					linea.setTipoMarcaje(bi.getSufix());
					sufijoInicio = false;
				} else {
					sufijoInicio = StringUtils.isEquals(bi.getSufix(), linea.getTipoMarcaje());
				}
				if (requestCode == CB_END_REQUEST_CODE) {
					// Comprobar que el sufijo finalización no es el mismo que el de inicio.
					if (!sufijoInicio) {
						linea.setMarcaje2(new Date());
						linea.setTipoMarcaje2(bi.getSufix());
					} else {
						Toast.makeText(FichaRepasoActivity.this, R.string.msg_error_cb_equals_start_and_end, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(FichaRepasoActivity.this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
			}
    	}
    }
    
    /**
     * Does nothing if the code is unknown. After confirmation it switches the device and copies
     * its address data into the repaso, recording the original code only the first time. Both
     * markings are then cleared, and the start is re-marked from the returned barcode if that is
     * valid.
     */
    private void changeAparato(final String codAparato, final String barcode) {
    	final Aparato newAparato = DataContext.getAparatos().getByCodigoAparato(codAparato);
    	if(newAparato == null) {
    		return;
    	}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_cambiar_aparato).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {
								aparato = newAparato;
								if(repaso.getCodigoAparatoAnterior() == null) {
									repaso.setCodigoAparatoAnterior(repaso.getCodigoAparato());
								}
								repaso.setCodigoAparato(aparato.getCodigoAparato());
								repaso.setNombreAparato(aparato.getNombreAparato());
								repaso.setDomicilioAparato(aparato.getDomicilioAparato());
								repaso.setCodigoPostalAparato(aparato.getCodigoPostalAparato());
								repaso.setPoblacionAparato(aparato.getPoblacionAparato());
								repaso.setReferenciaAparato(aparato.getReferenciaAparato());
								// Limpiamos los marcajes
								linea.setMarcaje(null);
								linea.setTipoMarcaje(null);
								linea.setMarcaje2(null);
								linea.setTipoMarcaje2(null);
								// Establecemos el marcaje de inicio
								if(!StringUtils.isEmpty(barcode)) {
									BarcodeInfo bi = new BarcodeInfo(barcode);
									if(bi.isValid()) {
										linea.setMarcaje(new Date());
										linea.setTipoMarcaje(bi.getSufix());
									}	
								}
								loadModel();								
							}
						})
				.setNegativeButton(R.string.cancel,	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    /**
     * Uses the catalogue article when the code is found, or an uncoded article holding just the
     * description. If both are null, a null article is passed to addMaterial. The adapter cast
     * assumes loadMateriales already set a MaterialesAdapter on the list.
     */
    private void addArticulo(String codigo, String descripcion, String almacen,
			boolean enStock, boolean vandalismo) {
		Articulo articulo = codigo != null ? DataContext.getArticulos().getById(codigo) : null;
		if(articulo == null && descripcion != null) { // Material no codificado
			articulo = new Articulo();
			articulo.setDescripcion(descripcion);
		}
		linea.addMaterial(articulo, almacen, enStock, vandalismo);
	
		ListView l = (ListView) findViewById(R.id.list_materiales);
		if(l != null) {
			MaterialesAdapter adapter = (MaterialesAdapter) l.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}
    
	/**
	 * Reads every view back into the model, passing the current model value as the fallback each
	 * time. Callers run it before loadModel, validation and saving so that typed values are not
	 * lost.
	 */
	private void updateModel() {
		Repaso repaso = this.repaso;
		LineaRepaso linea = this.linea;

		// The three type buttons are consulted in turn, and the next one is read only while the
		// result still equals the stored type. The stored type is replaced only when the final
		// result is non-null.
		String tipoAviso = ViewUtils.getBooleanView(this,
				R.id.tipoNormal, "N",	//
				repaso.getTipoAviso(), null);
		if (tipoAviso != null) {
			if(tipoAviso.equals(repaso.getTipoAviso())) {
				tipoAviso = ViewUtils.getBooleanView(this,
						R.id.tipoParado, "S", //
						tipoAviso, null);
			}
			if(tipoAviso != null && tipoAviso.equals(repaso.getTipoAviso())) {
				tipoAviso = ViewUtils.getBooleanView(this,
						R.id.tipoIncidencia, "I", //
						tipoAviso, null);
			}
			repaso.setTipoAviso(tipoAviso);
		}
		
		repaso.setAtrapamiento(ViewUtils.getBooleanView(this, R.id.atrapamiento, repaso.isAtrapamiento()));
		repaso.setConflictivo(ViewUtils.getBooleanView(this, R.id.conflictivo, repaso.isConflictivo()));
		repaso.setServicio24Horas(ViewUtils.getBooleanView(this, R.id.servicio24h, repaso.isServicio24Horas()));
		repaso.setFestivo(ViewUtils.getBooleanView(this, R.id.festivo, repaso.isFestivo()));
		// The type list spinner is read only for isInapelsa, the only variant where loadModel
		// shows it.
		if (isInapelsa) {
			repaso.setTipoAvisoList(ViewUtils.getSpinnerView(this, R.id.tipo_aviso_list, repaso.getTipoAvisoList()));
		}
		linea.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, linea.getEmailPDA()));
		linea.setImprimirFotos(ViewUtils.getBooleanView(this, R.id.imprimir_fotos, linea.isImprimirFotos()));
		repaso.setPersonaContacto(ViewUtils.getStringView(this, R.id.persona_contacto, repaso.getPersonaContacto()));
		repaso.setTelefonoContacto(ViewUtils.getStringView(this, R.id.telefono_aviso, repaso.getTelefonoContacto()));
		repaso.setPisoContacto(ViewUtils.getStringView(this, R.id.piso_aviso, repaso.getPisoContacto()));
		repaso.setMotivo(ViewUtils.getStringView(this, R.id.motivo, repaso.getMotivo()));
		linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, linea.isFinalizado()));
		linea.setResolucion(ViewUtils.getStringView(this, R.id.resolucion, linea.getResolucion()));
		linea.setRecordatorio(ViewUtils.getStringView(this, R.id.recordatorio, linea.getRecordatorio()));
		repaso.setNumIncidencia(ViewUtils.getStringView(this, R.id.num_incidencia_metro, repaso.getNumIncidencia()));
		linea.setNumPartePDA(ViewUtils.getStringView(this, R.id.num_parte_pda, linea.getNumPartePDA()));
		linea.setFirmante(ViewUtils.getStringView(this, R.id.firmante, linea.getFirmante()));
		linea.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, linea.getPisoFirmante()));
		linea.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, linea.getIncidenciaFirma()));
		// The second operator is the username of the selected spinner entry, or null when the
		// spinner has no selection.
		User selectedItem = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2);
		linea.setCodigoOperario2(selectedItem != null ? selectedItem.getUsername() : null);

		// Contacts are written back only when the contacts page exists. The arguments keep the
		// piso-then-telefono order of updateContact's parameters.
		if (findViewById(R.id.nombre_presidente) != null) {
			
			updateContact("PRESIDENTE", R.id.nombre_presidente,	//
					R.id.piso_presidente, R.id.telefono_presidente,	//
					R.id.email_presidente);

			updateContact("SECRETARIO", R.id.nombre_secretario,	//
					R.id.piso_secretario, R.id.telefono_secretario,	//
					R.id.email_secretario);

			updateContact("PORTERO", R.id.nombre_portero,	//
					R.id.piso_portero, R.id.telefono_portero,	//
					R.id.email_portero);

			updateContact("CONTACTO", R.id.nombre_contacto,	//
					R.id.piso_contacto, R.id.telefono_contacto,	//
					R.id.email_contacto);
		}
	}

	/**
	 * Edits the first contact with a matching cargo. A missing contact is created only when name,
	 * floor or phone is non-empty; an email alone is not enough. Unchanged values return early,
	 * and a change clears fechaTraspaso.
	 */
	private void updateContact(String cargo, int idNombre, int idPiso, int idTelefono, int idEmail) {
		if (aparato == null) {
			return;
		}
		List<Contacto> contactos = aparato.getContactos();
		if (contactos == null) {
			return;
		}
		Contacto entity = null;
		for (Contacto contacto : contactos) {
			if (cargo.equalsIgnoreCase(contacto.getCargo())) {
				entity = contacto;
				break;
			}
		}
		String nombre = ViewUtils.getStringView(this, idNombre, null);
		String piso = ViewUtils.getStringView(this, idPiso, null);
		String telefono = ViewUtils.getStringView(this, idTelefono, null);
		String email = ViewUtils.getStringView(this, idEmail, null);
		if (entity == null) {
			if (!StringUtils.isEmpty(nombre) || !StringUtils.isEmpty(piso) || !StringUtils.isEmpty(telefono)) {
				entity = new Contacto();
				entity.setFecha(new Date());
				entity.setCodigoCliente(aparato.getCodigoCliente());
				entity.setCodigoAparato(aparato.getCodigoAparato());
				entity.setCargo(cargo);
				entity.setEmail(email);
				aparato.getContactos().add(entity);
			} else {
				return;
			}
		}
		if (StringUtils.isEquals(nombre, entity.getNombre())	//
				&& StringUtils.isEquals(piso, entity.getPiso()) //
				&& StringUtils.isEquals(telefono, entity.getTelefono())	//
				&& StringUtils.isEquals(email, entity.getEmail())) {
			return;
		}
		entity.setNombre(nombre);
		entity.setPiso(piso);
		entity.setTelefono(telefono);
		entity.setEmail(email);
		entity.setFechaTraspaso(null);
	}
	
	/**
	 * Lists the device's contacts, loading and caching them if needed, and copies the chosen
	 * contact's name and floor into the signer fields. The item index matches because both the
	 * items and the lookup come from aparato.getContactos.
	 */
	private void selectContacto() {
		try {
			if (aparato == null) {
				return;
			}
			List<Contacto> list = aparato.getContactos();
			if (list == null) {
				list = DataContext.getContactos().getByAparato(
						aparato, 
						DorderelApplication.getConfig().isContactosPorAparato(),
						Company.isIncluirContactosAdmin());
				aparato.setContactos(list);
			}
			if (list == null || list.isEmpty()) {
				Toast toast = Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG);
				toast.show();
				return;
			}
			String[] items = StringUtils.getContactosFriendlyList(list);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_contacto);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					List<Contacto> contactos = aparato.getContactos();
					Contacto contacto = contactos.get(item);
					linea.setFirmante(contacto.getNombre());
					linea.setPisoFirmante(contacto.getPiso());
					loadModel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Collects every problem into one toast instead of stopping at the first. incidenciaFirma
	 * values below 3 apply customer rules: 0 requires a customer signature (and signer and floor
	 * when configured), while 1 or 2 make an existing customer signature an error. Value 2 also
	 * waives the operator signature. For example, firma 0 with no customer signature and an empty
	 * resolucion yields two messages.
	 */
	private boolean validateModel() {
		int firma = linea.getIncidenciaFirma();
		boolean isSinNecesidadFirmaOperario = firma == 2;
		boolean hasError = false;
		String msg = "";
		if (firma < 3) {
			boolean isSinPideFirmante = DorderelApplication.isPedirFirmante(firma) && !isErsce;
			boolean isSinPidePiso = DorderelApplication.isPedirPiso(firma) && !isErsce;
			boolean isFirmanteVacio = StringUtils.isEmpty(linea.getFirmante());
			boolean isPisoVacio = StringUtils.isEmpty(linea.getPisoFirmante());
			boolean isSinFirmaCliente = firma == 0;
			boolean isObservacionesObligatorias = firma == 1;

			if (isSinPideFirmante && isFirmanteVacio && isSinFirmaCliente) {
				msg += getResources().getText(R.string.msg_req_firmante) + "\n";
				hasError = true;
			}
			if (isSinPidePiso && isPisoVacio && (isSinFirmaCliente || isObservacionesObligatorias)) {
				msg += getResources().getText(R.string.msg_req_piso) + "\n";
				hasError = true;
			}
			if (linea.getFechaFirmaCliente() == null && isSinFirmaCliente) {
				msg += getResources().getText(R.string.msg_req_sinfirma_cliente) + "\n";
				hasError = true;
			}
			if (isSinFirmaCliente == false && linea.getFechaFirmaCliente() != null) {
				msg += getResources().getText(R.string.msg_val_sinfirma_ausente) + "\n";
				hasError = true;
			}
		}
		if(linea.getFechaFirmaOperario() == null && !isSinNecesidadFirmaOperario) {
			msg += getResources().getText(R.string.msg_req_sinfirma_operario) + "\n";
			hasError = true;
		}
		if (Company.isYelamos() && linea.getFechaDesplazamiento() == null) {
			msg += getResources().getText(R.string.msg_req_fecha_desplazamiento) + "\n";
			hasError = true;
		}
		if(StringUtils.isEmpty(linea.getResolucion())) {
			msg += getResources().getText(R.string.msg_req_resolucion) + "\n";
			hasError = true;
		}
		if(!StringUtils.isEmpty(linea.getCodigoOperario2())) {
			if(StringUtils.isEquals(linea.getCodigoOperario(), linea.getCodigoOperario2())) {
				msg += "El segundo operario no puede ser el mismo que el operario principal!\n";
				hasError = true;
			}
			if(linea.getFechaFirmaOperario2() == null) {
				msg += "Falta la firma del segundo operario!\n";
				hasError = true;
			}
		}
		// The metro incident number is required only for new isErsce records, matching the fields
		// that are editable then.
		if(isErsce && isNewAviso && StringUtils.isEmpty(repaso.getNumIncidencia())) {
			msg += "Falta especficar el nº de Incidencia metro!\n";
			hasError = true;			
		}
		
		if(hasError) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
		
		return !hasError;
	}

	/**
	 * Returns false while a confirmation dialog is pending; the save then continues from the
	 * dialog's callback, so callers cannot rely on the return value.
	 */
	private boolean saveModel() {
		updateModel();
		if (!validateModel()) {
			return false;
		}	
		if(isInapelsa && StringUtils.isEmpty(linea.getCodigoOperario2())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("No se ha especificado el segundo operario, ¿Desea continuar?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,	int id) {
					dialog.cancel();
					saveModel0();	
				}
			})
			.setNegativeButton(R.string.no,	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return false;
		} else {
			return saveModel0();
		}
	}
	
	/**
	 * An unfinished line asks before saving, except with incidenciaFirma 2, which saveModel1
	 * always saves as unfinished.
	 */
	private boolean saveModel0() {
		if (!linea.isFinalizado() && linea.getIncidenciaFirma() != 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(isErsce ? R.string.msg_incidencia_nofinalizado : R.string.msg_repaso_nofinalizado)
					.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.si,	new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int id) {
									dialog.cancel();
									saveModel1();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			return false;
		} else {
			return saveModel1();
		}
	}

	/**
	 * Stamping fechaFin is what makes the line read-only when reopened. Missing entry and exit
	 * times default to the line's start and end.
	 */
	private boolean saveModel1() {
		linea.setFechaFin(new Date());
		if (linea.getFechaEntrada() == null) {
			linea.setFechaEntrada(linea.getFechaInicio());
		}
		if (linea.getFechaSalida() == null) {
			linea.setFechaSalida(linea.getFechaFin());
		}
		if (linea.getIncidenciaFirma() == 2) {
			linea.setFinalizado(false);
		}
		// The repaso is closed only when its line ends finalized.
		if(linea.isFinalizado()) {
			repaso.setFechaFin(linea.getFechaFin());
		}
		
		// actualizamos el repaso
		DataContext.getRepasos().update(repaso);
		
		// Actualizamos la linea del repaso
		int result = DataContext.getRepasos().update(linea);
		if (result > 0) {
			if(aparato != null) {
				DataContext.getContactos().update(aparato.getContactos());
			}			
			// aceptamos los recordatorios asociados
			DataContext.getRecordatorios().accept("R", repaso.getId(), linea.getId());
			// Return ok
			Intent intent = new Intent();
			intent.putExtra(FichaRepasoActivity.RESULT_ID, linea.getId());
			setResult(RESULT_OK, intent);
			finish();
			return true;
		} else {
			Toast.makeText(this, isErsce ? R.string.msg_error_grabar_incidencia : R.string.msg_error_grabar_repaso, Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Opens the map centred on the current device; it does nothing without one.
	 */
	private void doMapView() {
		if (aparato == null) {
			return;
		}
		Intent intent = new Intent(this, MapViewActivity.class);
		intent.putExtra("codigoAparato", aparato.getCodigoAparato());
		startActivity(intent);
	}

	/**
	 * Reminders for this repaso are always rolled back. The repaso is deleted if it was created
	 * here, otherwise only a line created here is deleted, and existing records are left as
	 * stored.
	 */
	private void discardModel() {
		DataContext.getRecordatorios().undo("R", repaso.getId());
		if (isNewAviso) {
			DataContext.getRepasos().delete(repaso);
		}
		else if(isNewLine) {
			DataContext.getRepasos().deleteLinea(linea);
		}
	}
}
