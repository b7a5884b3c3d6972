/*
 * Runs the editing screen for an Ares record (aviso) and its current line (linea) as a tabbed
 * ViewPager. onCreate resolves the record from saved state first and then from intent extras, or
 * creates a new Ares from an aparato. For an existing Ares with no line it opens a new line.
 * loadModel copies the model into widgets on every page, updateModel reads them back, and
 * loadPageLayout binds the list pages (materials, signatures, photos). Picker, signature and
 * camera activities report back through onActivityResult. Saving runs doAccept, saveModel,
 * validateModel and saveModel1; cancelling runs doCancel and discardModel; once the line has a
 * fechaFin the screen is read-only.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Ares;
import com.dorderel.models.Articulo;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaAres;
import com.dorderel.models.Material;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements ICodigoAparato by handing out the aviso's aparato code.
 */
public class FichaAresActivity extends Activity implements ICodigoAparato {
	/**
	 * Request codes for startActivityForResult; each value is distinct so onActivityResult can
	 * route every result by code alone.
	 */
	private static final int SELECT_IMAGE_ACTIVITY = 99;
	private static final int CAPTURE_IMAGE_ACTIVITY = 100;
	private static final int ARTICULOS_ACTIVITY = 4;
	private static final int ARTICULOS_PDTE_ACTIVITY = 5;
	private static final int AVERIAS_ACTIVITY = 8;
	private static final int APARATOS_ACTIVITY = 9;
	private static final int OBSERVACIONES_FOTO_ACTIVITY = 10;
	private static final int AVERIAS2_ACTIVITY = 12;
	private static final int AVERIAS3_ACTIVITY = 13;
	private static final int TIPOS_ACTIVITY = 6;
	private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
	private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;
	private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;	
	/**
	 * Keys shared by intent extras and saved state; a saved Bundle that holds PARAM_ID_ARES is
	 * what marks a restore.
	 */
	public static final String PARAM_ID_ARES = "ID_ARES";
	public static final String PARAM_ID_LINEA_ARES = "ID_LINEA";
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	public static final String PARAM_BARCODE = "BARCODE";
	public static final String RESULT_ID = "RESULT_ID";
	private static final String PARAM_IS_NEW_ARES = "ISNEWARES";
	private static final String PARAM_IS_NEW_LINE = "ISNEWLINE";
	/**
	 * CONTENT_VIEWS and CONTENT_TITLES are parallel arrays, eight entries each, matched by index.
	 * Pages are later removed by layout id, so positions can shift; code finds a page with
	 * viewsAdapter.getPageLayoutId(position) instead of a fixed index.
	 */
	private static final int [] CONTENT_VIEWS = new int [] {R.layout.ares_edit_page1, R.layout.ares_edit_page2, R.layout.ares_edit_page3, 
			R.layout.materiales_ares, R.layout.ares_edit_page5, R.layout.materiales, R.layout.gexxi_edit_page_firmas, R.layout.fotos_list };
	private static final int [] CONTENT_TITLES = new int [] {R.string.are, R.string.descripcion, R.string.gestion, R.string.material_pdte, R.string.tall_tec,R.string.materiales_emp, R.string.firmas, R.string.fotos };
	private static final String TAG = "FichaAresActivity";
	/**
	 * A single instance, re-attached to the incidencia_firma spinner on every loadModel that runs
	 * while the line is open.
	 */
	private IncidenciaItemSelectedListener incidenciaFirmaListener = new IncidenciaItemSelectedListener();

	private ViewPager pager;
	private TabPageIndicator titleIndicator;
	private ViewsAdapter viewsAdapter;
	/**
	 * aviso is the Ares being edited and is non-null after onCreate. linea stays null for a new
	 * Ares, so the many `isNewAres || linea.getFechaFin() == null` checks never dereference a null
	 * line.
	 */
	private Ares aviso;
	private LineaAres linea;
	private Aparato aparato;	
	/**
	 * Index of the selected tab, kept so onResume can rebind the list page that is visible.
	 */
	private int page;
	/**
	 * Target of the camera capture; it is saved in instance state because the activity can be
	 * recreated while the camera is open.
	 */
	private Uri photoFileUri;
	/**
	 * These flags tell discardModel what to delete on cancel: the whole Ares, or only the line
	 * opened in this session.
	 */
	private boolean isNewAres;
	private boolean isNewLine;
	/**
	 * Resolution order matters: saved state first, then intent extras, and only then creation. The
	 * Ares is created before the line, because a line needs an existing aviso.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		         
		setContentView(R.layout.simple_tabs);
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("Ares");
                
        // After a restore, the ids are reloaded from DataContext. onSaveInstanceState persisted
        // both objects just before, so the reload returns the latest edits.
        if (savedInstanceState!= null) {
        	photoFileUri = savedInstanceState.getParcelable("photoFileUri");
        	if (savedInstanceState.containsKey(PARAM_ID_ARES)) {
        		aviso = DataContext.getAres().getById(savedInstanceState.getInt(PARAM_ID_ARES));
        		linea = aviso.getLinea(savedInstanceState.getInt(PARAM_ID_LINEA_ARES, 0));
        		
        		// The stored value is the default, so a missing key leaves the flag as it was
        		// (false).
        		isNewAres = savedInstanceState.getBoolean(PARAM_IS_NEW_ARES, isNewAres);
        		isNewLine = savedInstanceState.getBoolean(PARAM_IS_NEW_LINE, isNewLine);
        	}
        }
        String barcode = null;
        if ( getIntent() != null) {
        	Bundle extras = getIntent().getExtras();
        	if (extras != null) {
	        	// Extras are consulted only when nothing was restored. An Ares id takes priority
	        	// over an aparato code.
	        	if (aviso == null && extras.containsKey(PARAM_ID_ARES)) { 
	        		aviso = DataContext.getAres().getById(extras.getInt(PARAM_ID_ARES));
	        	}
	        	if (aviso != null && linea == null)
	        		linea = aviso.getLinea(extras.getInt(PARAM_ID_LINEA_ARES, 0));
	        	// The aparato code is used only when no Ares exists; it seeds Ares.create further
	        	// down.
	        	if (aviso == null && extras.containsKey(PARAM_CODIGO_APARATO)) {
	        		aparato = DataContext.getAparatos().getByCodigoAparato(extras.getString(PARAM_CODIGO_APARATO));
	        	}
	        	barcode =  extras.getString(PARAM_BARCODE);
        	}
        }
        // `|=` keeps a restored true value. Otherwise the Ares is new only when no aviso was
        // found, and likewise for the line.
        isNewAres |= (aviso == null);
        isNewLine |= (linea == null);
		viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		// A new Ares has no line, so the employee-materials and signature pages are removed before
		// the adapter reaches the pager.
		if (isNewAres) {
			viewsAdapter.removePage(R.layout.materiales);
			viewsAdapter.removePage(R.layout.gexxi_edit_page_firmas);
		}
		// onViewsLoaded fills the first page. onInstatiateItem disables every control of each page
		// once the line has a fechaFin, which is the read-only mode.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onViewsLoaded() {
				loadPage(0);
				loadModel();				
			}
			@Override
			public void onInstatiateItem(View view, int position) {
				if (linea != null && linea.getFechaFin() != null) 
					ViewUtils.enableControls(view, false);
			}
			
		});
		pager = (ViewPager)findViewById(R.id.pager);
		// All pages are kept alive offscreen so that findViewById in loadModel and updateModel
		// reaches widgets on every tab, not only the visible one.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);        
        
        titleIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        titleIndicator.setViewPager(pager);
        
        // updateModel runs first to capture edits from the widgets; loadModel then rewrites them
        // from the model. Reversing the order would discard unsaved input.
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					page = position;
					updateModel();
					loadPage(position);
					loadModel();
					loadPageLayout(position);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
                
		// Creating a new Ares needs the aparato resolved from PARAM_CODIGO_APARATO. It is marked
		// parado when the aparato estado is 1 and is given state "EP". It is persisted at once so
		// it has an id for saving and restoring.
		if (aviso == null) {
			aviso = Ares.create(aparato);
			aviso.setCodigoOperario(DorderelApplication.getCodigoOperario());
			aviso.setCodigoOperarioCreacion(aviso.getCodigoOperario());
			aviso.setFechaLectura(new Date());
			aviso.setMarcaLecturaTraspasada(true);
			aviso.setFechaTraspaso(new Date());
			aviso.setParado(aparato.getEstado() == 1);
			aviso.setPrioritario(aparato.isBoteGrasaEnCM());
			aviso.setEstado("EP");
			DataContext.getAres().create(aviso);
		} else {
			// On the first opening of an existing Ares, fechaLectura is stamped, the read flag is
			// cleared and the change is stored.
			aparato = DataContext.getAparatos().getByCodigoAparato(aviso.getCodigoAparato());
			if (aviso.getFechaLectura() == null) { 
				aviso.setFechaLectura(new Date());
				aviso.setMarcaLecturaTraspasada(false);
				DataContext.getAres().update(aviso);
			}
		}
		// Opens a new line for an existing Ares. The toast text joins the stopped-aparato message
		// and the aparato observaciones with a newline when both exist, for example estado 1 with
		// observaciones "X" gives "<parado text>\nX". Nothing is shown when both are empty.
		if (linea == null && !isNewAres) {
			linea = aviso.createLinea();			
			linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
			linea.setFechaDesplazamiento(DataContext.getUsers().getFechaUltimaAccion(linea.getCodigoOperario(), Company.isYelamos()));
			if (aparato!= null) {
				linea.setEstadoAparato(aparato.getEstado());
				String mensaje = "";
				if (aparato.getEstado() == 1)
					mensaje = mensaje + getString(R.string.aparato_parado_gexxi); 
				if (!StringUtils.isEmpty(aparato.getObservaciones())) {
					if (!StringUtils.isEmpty(mensaje))
						mensaje = mensaje + "\n";
					mensaje = mensaje + aparato.getObservaciones();
				}
				if (!StringUtils.isEmpty(mensaje)) 
					Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
			}
			// The line is persisted before it is tracked as "R1", so it already has an id.
			// Signature files left from an earlier line with the same operator and id are deleted
			// so they do not appear on this one.
			DataContext.getAres().update(linea);
			TrackerService.Track(this, "R1", linea.getId());
			Storage.deleteFirmas(Company.getRootPath() + "/ares/A", linea.getCodigoOperario(), linea.getId());
		}
		// A scanned barcode stamps the line with the current time and the barcode's suffix as the
		// marcaje type.
		if (barcode != null && linea != null) {
			BarcodeInfo barcodeInfo = new BarcodeInfo(barcode);
			linea.setMarcaje(new Date());
			linea.setTipoMarcaje(barcodeInfo.getSufix());
		}
		// The save action is offered only while the Ares is new or the line is still open.
		if (isNewAres || linea.getFechaFin() == null) {				
			actionBar.setHomeAction(new SaveAvisoAction());
		}
		// The tab is restored only after the indicator is bound to the pager.
		if (savedInstanceState!= null) {
			titleIndicator.setCurrentItem(savedInstanceState.getInt("tab", 0));
		}
		if (aparato != null)
        	actionBar.addAction(new ShowMapAction());
		actionBar.addAction(new ShowAvisosPendientesAction(this));
		actionBar.addAction(new CancelAvisoAction());
	}

	/**
	 * Flushes the widgets into the model and persists both objects, so onCreate can rebuild the
	 * screen from ids alone.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		updateModel();
		DataContext.getAres().update(aviso);
		if (linea != null)
			DataContext.getAres().update(linea);
		outState.putInt("tab", pager.getCurrentItem());
		outState.putInt(PARAM_ID_ARES, aviso.getId());
		if (linea != null)
			outState.putInt(PARAM_ID_LINEA_ARES, linea.getId());
		outState.putBoolean(PARAM_IS_NEW_ARES, isNewAres);
		outState.putBoolean(PARAM_IS_NEW_LINE, isNewLine);
		outState.putParcelable("photoFileUri", photoFileUri);
	}

	/**
	 * This also runs after returning from child activities, after onActivityResult, so model
	 * changes made there reach the widgets and the current list page.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadModel();
		loadPageLayout(page);	
	}

	/**
	 * Back does nothing; the screen is left only through the save or cancel actions.
	 */
	@Override
	public void onBackPressed() {
	};
	
	/**
	 * Asks for confirmation before saving; saveModel then validates and may ask again.
	 */
	private void doAccept() {			
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea grabar el Ares?")
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				saveModel();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	};
		
	/**
	 * A closed line has nothing to discard, so the screen closes with RESULT_CANCELED and no
	 * dialog. Otherwise the user confirms and discardModel removes whatever this session created.
	 */
	private void doCancel() {
		if (!isNewAres && linea.getFechaFin() != null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("¿Desea cancelar el Ares?")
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
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Acts only on the workshop/technical-support page. Each observations field is enabled
	 * according to its checkbox flag, while the line is open or absent.
	 */
	private void loadPage(int position) {		
		if (viewsAdapter.getPageLayoutId(position) == R.layout.ares_edit_page5) {
			if (linea == null || linea.getFechaFin() == null) {
				ViewUtils.setEnabled(this, R.id.obs_pendiente_taller, aviso.isPdteTaller());
				ViewUtils.setEnabled(this, R.id.obs_apoyo_tecnico, aviso.isApoyoTecnico());				
			}
		}
	}
	
	/**
	 * Writes every model field into the widgets across all pages. Handlers are bound only while
	 * the screen is editable.
	 */
	private void loadModel() {
		DateFormat df = DateFormat.getDateTimeInstance();	
		
		ViewUtils.fillString(this, R.id.num_ares, aviso.getNumAres());
		ViewUtils.fillString(this, R.id.fechaAres, df.format(aviso.getFechaAres()));
		ViewUtils.fillString(this, R.id.codigoAparato, aviso.getCodigoAparato());
		String infoAparato =  null;
		// For the special aparato code, and whenever no aparato is loaded, the info text comes
		// from the aviso. With that code, editable name, address, town and reference fields
		// replace the info text.
		if (aparato == null || StringUtils.isEquals(aviso.getCodigoAparato(), "99999999")) //CODIGO LIBRE
			infoAparato = aviso.getInfoAparato();
		else
			infoAparato = aparato.getInfoGexxi(false);
		if (StringUtils.isEquals(aviso.getCodigoAparato(), "99999999")){
			ViewUtils.setVisibility(this, R.id.datos_aparato, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.infoAparato, View.GONE);
			ViewUtils.fillString(this, R.id.nombre_aparato, aviso.getNombreAparato());
			ViewUtils.fillString(this, R.id.domicilio_aparato, aviso.getDomicilioAparato());
			ViewUtils.fillString(this, R.id.poblacion_aparato, aviso.getPoblacionAparato());
			ViewUtils.fillString(this, R.id.referencia, aviso.getReferenciaAparato());
		} else
			ViewUtils.fillString(this, R.id.infoAparato, infoAparato);
		ViewUtils.fillBoolean(this, R.id.prioritario, aviso.isPrioritario());
		ViewUtils.fillString(this, R.id.operario_creacion, aviso.getCodigoOperarioCreacion());
		// The type is shown as "code-description"; an unknown code such as "0002" shows as
		// "0002-".
		if (aviso.getTipo() != null) {
			String descTipo = DataContext.getTipoRecordatorios().getDescripcion(aviso.getTipo());
			if (descTipo == null) descTipo = "";
			ViewUtils.fillString(this, R.id.tipo_recordatorio, String.format("%s-%s", aviso.getTipo(), descTipo));
		}
		// Type "0001" selects a different list of requestable resources.
		if (StringUtils.isEquals(aviso.getTipo(), "0001"))
			ViewUtils.fillSpinner(this, R.id.recurso_solicitado, R.array.recursos_tecnico_gexxi, R.array.recursos_tecnico_gexxi_array, false);
		else
			ViewUtils.fillSpinner(this, R.id.recurso_solicitado, R.array.recursos_gexxi, R.array.recursos_gexxi_array, false);
		ViewUtils.fillString(this, R.id.motivo, aviso.getDescripcion());
		ViewUtils.setFocusable(this, R.id.motivo, isNewAres);
		// While the Ares is new or the line is open, the editable state list is used; otherwise
		// the full list is shown. A new Ares cannot change state.
		ViewUtils.fillSpinner(this, R.id.estado, (isNewAres || linea.getFechaFin() == null) ? R.array.estados_edit_gexxi : R.array.estados_gexxi, (isNewAres || linea.getFechaFin() == null) ? R.array.estados_edit_gexxi_array : R.array.estados_gexxi_array, false);
		if (isNewAres)			
			ViewUtils.setFocusable(this, R.id.estado, false);
		ViewUtils.setSpinnerItem(this, R.id.estado, aviso.getEstado());
		ViewUtils.setSpinnerItem(this, R.id.recurso_solicitado, aviso.getTipoRecurso());
		
		ViewUtils.fillBoolean(this, R.id.pdte_material, aviso.isPdteMaterial());
		ViewUtils.fillBoolean(this, R.id.pdte_taller, aviso.isPdteTaller());
		ViewUtils.fillBoolean(this, R.id.apoyo_tecnico, aviso.isApoyoTecnico());
		ViewUtils.fillBoolean(this, R.id.parado3, aviso.isParado());
		loadAveria(R.id.codigo_averia, aviso.getFamiliaId());
		loadAveria(R.id.codigo_averia2, aviso.getSubfamiliaId());
		loadAveria(R.id.codigo_averia3, aviso.getAveriaId());
		ViewUtils.fillBoolean(this, R.id.uso_inadecuado, aviso.isUsoInadecuado());
		ViewUtils.fillString(this, R.id.obs_pendiente_taller, aviso.getObservacionesTaller());
		ViewUtils.fillString(this, R.id.obs_apoyo_tecnico, aviso.getObservacionesApoyoTecnico());
		if (aparato != null) {
			ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());
		}
		if (linea != null) {
			ViewUtils.fillString(this, R.id.firmante, linea.getFirmante());
			ViewUtils.fillString(this, R.id.piso_firmante, linea.getPisoFirmante());
			ViewUtils.fillBoolean(this, R.id.estadoAparato, linea.getEstadoAparato()== 1 ? true : false);
		}
		// Rebinding on every loadModel replaces the previous listeners, so handlers are not
		// stacked.
		if (isNewAres || linea.getFechaFin() == null) {
			ImageButton btnTipo = (ImageButton) findViewById(R.id.btnTipo);
			if (btnTipo != null) {
				btnTipo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showTipos();
					}
				});
			}
			ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.incidencia_firma, incidenciaFirmaListener);

			ImageButton btnAveria = (ImageButton) findViewById(R.id.btnAverias);
			if (btnAveria != null) {
				btnAveria.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showAverias(AVERIAS_ACTIVITY, 0, null);
					}
				});
			}			
			// The avería picker is hierarchical: level 0 picks the familia, level 1 the subfamilia
			// filtered by familia, and level 4 the avería filtered by subfamilia.
			ViewUtils.setOnClickListener(this, R.id.btnAverias2, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAverias(AVERIAS2_ACTIVITY, 1, aviso.getFamiliaId());
				}
			});
			ViewUtils.setOnClickListener(this, R.id.btnAverias3, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAverias(AVERIAS3_ACTIVITY, 4, aviso.getSubfamiliaId());
				}
			});
			ImageButton btnAparatos = (ImageButton) findViewById(R.id.btnAparatos);
			if (btnAparatos != null) {
				// Only a new Ares may switch aparato; for an existing one the button is hidden.
				if (isNewAres) { 
					btnAparatos.setOnClickListener(new View.OnClickListener() {
				
						@Override
						public void onClick(View v) {
							showAparatos();				
						}
					});
				} else {
					btnAparatos.setVisibility(View.GONE);
				}
			}
		}
		ViewUtils.hideKeyboard(this);
	}

	private void showTipos() {
		Intent intent = new Intent(this, TipoRecordatoriosList.class);
		startActivityForResult(intent, TIPOS_ACTIVITY);
	}
	
	/**
	 * An empty code clears the field by passing null text. Otherwise the text is
	 * StringUtils.fromChar(codigo, "_") followed by "-" and the description, or by "" when none is
	 * found.
	 */
	private void loadAveria(int id, String codigo) {
		String descripcion = null;		
		if (!StringUtils.isEmpty(codigo)) {
			descripcion = DataContext.getAverias().getDescripcion(codigo);		
			if (descripcion == null)
				descripcion = "";
			descripcion = String.format("%s-%s", StringUtils.fromChar(codigo, "_"), descripcion);					
		}
		ViewUtils.fillString(this, id, descripcion);
	}
	
	/**
	 * Pending materials are loaded once and cached on the aviso. They are read-only unless
	 * pdteMaterial is set and the line is not closed. The add button is bound only when the list
	 * is editable.
	 */
	private void loadMaterialesPendientes() {
		List<Material> materiales = aviso.getMateriales();
		if (materiales == null) {
			materiales = DataContext.getMateriales().getByIdAres(aviso.getId());
			aviso.setMateriales(materiales);
		}
		ListView list = (ListView)findViewById(R.id.list_materiales_pdte);
		if (list != null) {
			boolean readOnly = aviso.isPdteMaterial() ? linea != null && linea.getFechaFin() != null : true;
			list.setAdapter(new MaterialesAdapter(this, R.layout.materiales_row, materiales, readOnly, false));
			if (!readOnly) {
				findViewById(R.id.btnAddMaterialPdte).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showArticulos(ARTICULOS_PDTE_ACTIVITY);
					}
				});
			}
		}		
	}

	/**
	 * Needs a non-null linea; this page exists only for an existing Ares. Materials are cached on
	 * the line after the first query.
	 */
	private void loadMateriales() {
		List<Material> materiales = linea.getMateriales();
		if (materiales == null) {
			materiales = DataContext.getMateriales().getByIdLineaAres(linea.getId());
			linea.setMateriales(materiales);
		}
		ListView list = (ListView)findViewById(R.id.list_materiales);
		if (list != null) {
			MaterialesAdapter adapter = null;
			adapter = new MaterialesAdapter(this, R.layout.materiales_row, materiales, linea.getFechaFin() != null, false);
			list.setAdapter(adapter);
			if (linea.getFechaFin() == null) {
				findViewById(R.id.btnAddMaterial).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showArticulos(ARTICULOS_ACTIVITY);
					}
				});
			} else {
				findViewById(R.id.frameBtnsMateriales).setVisibility(View.GONE);
			}
		}
	}

	private void loadFirmas() {
		if (linea == null || linea.getCodigoOperario() == null) return;
		final String prefix = Company.getRootPath() + "/ares/A" + linea.getCodigoOperario();
		final String fileId = String.valueOf(linea.getId());
		View view = findViewById(R.id.sign_customer);
		if (view != null) {
			if (linea.getFechaFin() == null) {
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showFirma(prefix + "_" + fileId, SIGNATURE_CUSTOMER_ACTIVITY);
					}
				});
				findViewById(R.id.sign_operario1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showFirma(prefix + "_OP1_" + fileId, SIGNATURE_OPERARIO_ACTIVITY);
					}
				});
			}
			ViewUtils.fillImage(this, R.id.sign_customer, prefix + "_" + fileId);
			ViewUtils.fillImage(this, R.id.sign_operario1, prefix + "_OP1_" + fileId);
		}
	}
	
	/**
	 * updateModel runs first so the incidencia check uses the spinner's current selection. A
	 * customer signature is refused whenever any incidencia (value above 0) is selected.
	 */
	private void showFirma(String fileName, int activityId) {
		updateModel();

		if (activityId == SIGNATURE_CUSTOMER_ACTIVITY && linea.getIncidenciaFirma() > 0) {
			Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();
			return;
		}
		DateFormat df = DateFormat.getDateTimeInstance();
		// The title includes the Ares number when the line has one, and always the current date
		// and time.
		String title = linea.getNumAres() == null ? String.format(" Resolución Ares en fecha %s", df.format(new Date()))
		: String.format("Resolución Ares nº %s, en fecha %s", linea.getNumAres(), df.format(new Date()));
		Intent intent = new Intent(this, SignatureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("file_id", fileName);
		bundle.putString("PARAM_TITLE", title);
		if (activityId == SIGNATURE_CUSTOMER_ACTIVITY) {
			bundle.putString("PARAM_SUBTITLE", DataContext.getConfig().getOrDefault().getTextoFirmaCliente());
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, activityId);
	}

	/**
	 * Photos belong to the line when one exists, otherwise to the aviso. The list is cached after
	 * the first query and gets a fresh adapter on every call.
	 */
	private void loadFotos() {
		List<Foto> list = null;
		if (linea != null) {
			list = linea.getFotos();
			if (list == null) {
				list = DataContext.getFotos().getByIdLineaAres(linea.getId());
				linea.setFotos(list);
			}
		} else {
			list = aviso.getFotos();
			if (list == null) {
				list = DataContext.getFotos().getByIdAres(aviso.getId());
				aviso.setFotos(list);
			}
		}
		FotosAdapter adapter = new FotosAdapter(this, list, deleteFotoListener);
		GridView gridview = (GridView)findViewById(R.id.fotos);
		if (gridview != null) {
			gridview.setAdapter(adapter);
		}
		ImageButton btnFoto = (ImageButton)findViewById(R.id.btnFoto);
		if (btnFoto != null) {
			if (isNewAres ||  linea.getFechaFin() == null) {
				btnFoto.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The camera returns no data when EXTRA_OUTPUT is set, so the target URI
						// is kept in the field for onActivityResult. If Storage gives no URI, the
						// camera is not launched.
						photoFileUri = Storage.getImageFileUri("R");
						if (photoFileUri != null) {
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
		ImageButton btnSelectFoto = (ImageButton)findViewById(R.id.btnSelectFoto);
		if (btnSelectFoto != null) {
			if (isNewAres ||  linea.getFechaFin() == null) {
				btnSelectFoto.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The field is cleared so a gallery result must supply its own URI.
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
	
	private void showArticulos(int action) {
		Intent intent = new Intent(this, ArticulosActivity.class);
		startActivityForResult(intent, action);
	}

	/**
	 * Levels above 0 need a parent code; level 1 without a familia and level 4 without a
	 * subfamilia show a message and open nothing.
	 */
	private void showAverias(int activityResult, int level, String filter) {
		if (StringUtils.isEmpty(filter) && level > 0) {
			String msg = "";
			msg = level ==1 ? "Debe especificar la família" : "Debe especificar la subfamília";
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, AveriasList.class);
		intent.putExtra("PARAM_NIVEL", level);
		if (level > 0)
			intent.putExtra("PARAM_CODIGO_PADRE", filter);
		startActivityForResult(intent, activityResult);
	}
	
	/**
	 * When an aparato is known, the list is restricted to aparatos with the same codigoCliente
	 * through a raw where clause.
	 */
	private void showAparatos() {
		Intent intent = new Intent(this, AparatosActivity.class);
		intent.putExtra("CREATE_ONLY", false);
		if (aparato != null) {
			intent.putExtra("PARAM_CUSTOM_WHERE", " codigoCliente = '" + aparato.getCodigoCliente() + "' ");
		}
		startActivityForResult(intent, APARATOS_ACTIVITY);
	}
	
	/**
	 * The date is passed as epoch milliseconds, and only when it is given.
	 */
	public void showDateTime(int activityResult, Date date) {
		Intent intent = new Intent(this, DateTimeActivity.class);
		if (date != null)
			intent.putExtra("PARAM_DATE", date.getTime());
		startActivityForResult(intent, activityResult);
	}
	
	/**
	 * Results are handled in three groups: avería picks, photos, and everything else, which is
	 * acted on only when the result is RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AVERIAS_ACTIVITY || requestCode == 	AVERIAS2_ACTIVITY || requestCode == AVERIAS3_ACTIVITY){
			if (resultCode == RESULT_OK && data != null) {
				String codigo = data.getStringExtra("PARAM_CODIGO");
				// Choosing a higher level clears the lower ones on both aviso and line. For
				// example, picking a new familia empties the subfamilia and the avería, which
				// keeps the hierarchy consistent.
				if (requestCode == AVERIAS_ACTIVITY) {
					aviso.setFamiliaId(codigo);
					aviso.setSubfamiliaId(null);
					aviso.setAveriaId(null);					
					if (linea != null) {
						linea.setCodigoAveria(codigo); 
						linea.setCodigoAveria2(null);
						linea.setCodigoAveria3(null);
					}
				} else if (requestCode == AVERIAS2_ACTIVITY) {
					aviso.setSubfamiliaId(codigo);
					aviso.setAveriaId(null);
					if (linea != null) {
						linea.setCodigoAveria2(codigo);
						linea.setCodigoAveria3(null);
					}
				} else if (requestCode == AVERIAS3_ACTIVITY) {
					aviso.setAveriaId(codigo);
					if (linea != null) {
						linea.setCodigoAveria3(codigo);
					}
				}
			}
			return;
		}
		// Gallery results bring their own URI, which is resolved to a file path. Camera results
		// reuse photoFileUri and its encoded path. Any result other than RESULT_OK, including a
		// user cancel, shows the error toast.
		if (requestCode == SELECT_IMAGE_ACTIVITY  || requestCode == CAPTURE_IMAGE_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				if (requestCode == SELECT_IMAGE_ACTIVITY && data != null) {
					photoFileUri = data.getData();
				}
				if (photoFileUri != null) {
					String fileName = requestCode == SELECT_IMAGE_ACTIVITY ? Storage.getRealPathFromURI(this, photoFileUri) : photoFileUri.getEncodedPath();
					Foto foto;
					if (linea != null)
						foto = Foto.create(linea);
					else
						foto = Foto.create(aviso);
					foto.setNombre(fileName);
					foto.setCodigoAparato(aviso.getCodigoAparato());						
					// The cached photo list is expected to be loaded already; the photo buttons
					// are bound by loadFotos, which fills it.
					if (linea != null)
						linea.getFotos().add(foto);
					else
						aviso.getFotos().add(foto);
					loadFotos();
				}
             } else {
                 Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
             }
	   		return;
		}
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Missing extras default to EnStock true, Vandalismo true and SinCargo false.
			case ARTICULOS_ACTIVITY: case ARTICULOS_PDTE_ACTIVITY:
				String codigoArt = data.getStringExtra("CodigoArticulo");
				String descripcionArt = data.getStringExtra("DescripcionArticulo");
				String codigoAlmArt = data.getStringExtra("CodigoAlmacen");
				boolean enStock = data.getBooleanExtra("EnStock", true);
				boolean vandalismo = data.getBooleanExtra("Vandalismo", true);
				boolean sinCargo = data.getBooleanExtra("SinCargo", false);

				if (requestCode == ARTICULOS_PDTE_ACTIVITY) {
					addArticuloPendiente(codigoArt, descripcionArt, codigoAlmArt);
					loadMaterialesPendientes();
				} else {
					addArticulo(codigoArt, descripcionArt, codigoAlmArt, enStock, vandalismo, sinCargo, -1);
					loadMateriales();
				}
				break;
			case TIPOS_ACTIVITY:
				if (data != null) {
					String codigoTipo = data.getStringExtra("PARAM_CODIGO");
					aviso.setTipo(codigoTipo);
					loadModel();
				}
				break;
			// Only the signature date is recorded here; the image file was written by
			// SignatureActivity under the file_id that was passed in.
			case SIGNATURE_CUSTOMER_ACTIVITY: case SIGNATURE_OPERARIO_ACTIVITY: case SIGNATURE_OPERARIO2_ACTIVITY:
				if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) { 
					linea.setFechaFirmaCliente(new Date());
				} else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY) {
					linea.setFechaFirmaOperario(new Date());
				} else {
					linea.setFechaFirmaOperario2(new Date());
				}
				loadFirmas();
				break;	
			// The aparato change dialog is shown only when a different code is returned.
			case APARATOS_ACTIVITY:
				if (data != null) {
					String codigoAparato = data.getStringExtra("CodigoAparato");
					String barcode = data.getStringExtra("BARCODE");
					if (!StringUtils.isEquals(codigoAparato, aviso.getCodigoAparato())) {
						changeAparato(codigoAparato, barcode);				
					}
				}						
				break;	
			case OBSERVACIONES_FOTO_ACTIVITY:
				if (data != null) {
					AsignaObservacionesFoto(data.getIntExtra("PARAM_RESULT_ID", -1), data.getStringExtra("PARAM_RESULT_OBSERVACIONES"));
				}
				break;
			}
		}
	}		

	/**
	 * Ids of 0 or below, including the -1 default, are ignored. The line's photos are reloaded and
	 * the first photo with a matching id gets the observaciones and is stored.
	 */
	private void AsignaObservacionesFoto(int id, String observaciones) {
		if (id <= 0 ) return;
		loadFotos();
		if (linea.getFotos() == null) return;
		for (Foto foto:linea.getFotos()) {
			if (foto.getId() == id) {
				foto.setObservaciones(observaciones);
				DataContext.getFotos().update(foto);
				break;
			}
		}
	}

	/**
	 * Confirms before switching. codigoAparatoAnterior is set only the first time, so it keeps the
	 * original aparato across repeated changes. The old marcaje is cleared and is set again only
	 * from a valid barcode.
	 */
	private void changeAparato(String codigoAparato, final String barcode) {
		final Aparato newAparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
		if (newAparato == null) return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_cambiar_aparato)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				aparato = newAparato;
				if (aviso.getCodigoAparatoAnterior() == null)
					aviso.setCodigoAparatoAnterior(aviso.getCodigoAparato());
				aviso.setCodigoAparato(aparato.getCodigoAparato());
				aviso.setNombreAparato(aparato.getNombreAparato());
				aviso.setDomicilioAparato(aparato.getDomicilioAparato());
				aviso.setCodigoPostalAparato(aparato.getCodigoPostalAparato());
				aviso.setPoblacionAparato(aparato.getPoblacionAparato());
				aviso.setReferenciaAparato(aparato.getReferenciaAparato());
				if (linea != null) {
					linea.setMarcaje(null);
					linea.setTipoMarcaje(null);
					if (!StringUtils.isEmpty(barcode)) {
						BarcodeInfo barcodeInfo = new BarcodeInfo(barcode);
						if (barcodeInfo.isValid()) {
							linea.setMarcaje(new Date());
							linea.setTipoMarcaje(barcodeInfo.getSufix());			
						}
					}
				}
				loadModel();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();	
	}

	/**
	 * An article is looked up by code. When none is found but a description is given, an ad-hoc
	 * Articulo holding only that description is used. posActual -1 is passed on to
	 * linea.addMaterial. A vandalism item sets the line's vandalismo flag, and this method never
	 * clears it.
	 */
	private void addArticulo(String codigoArt, String descripcionArt, String codigoAlmArt, boolean enStock, boolean vandalismo, boolean sinCargo, int posActual) {
		Articulo articulo = null;
		if (codigoArt != null) 
			articulo = DataContext.getArticulos().getById(codigoArt);
		if (articulo == null && descripcionArt != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcionArt);
		}
		linea.addMaterial(articulo, codigoAlmArt, enStock, vandalismo, sinCargo, posActual);
		ListView lista = (ListView)findViewById(R.id.list_materiales);
		if (lista != null) {
			((MaterialesAdapter)lista.getAdapter()).notifyDataSetChanged();
		}
		if (vandalismo)
			linea.setVandalismo(true);
	}
	
	/**
	 * Same lookup as addArticulo, but the item is added to the aviso's pending materials.
	 */
	private void addArticuloPendiente(String codigoArt, String descripcionArt, String codigoAlmArt) {
		Articulo articulo = null;
		if (codigoArt != null) 
			articulo = DataContext.getArticulos().getById(codigoArt);
		if (articulo == null && descripcionArt != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcionArt);
		}
		aviso.addMaterial(articulo, codigoAlmArt);
		ListView lista = (ListView)findViewById(R.id.list_materiales_pdte);
		if (lista != null) {
			((MaterialesAdapter)lista.getAdapter()).notifyDataSetChanged();
		}
	}
	
	/**
	 * Each widget is read with the current model value as fallback. The line counts as finalizado
	 * unless the state is "PT" or "EP". Its estadoAparato mirrors the parado checkbox (1 when
	 * stopped, else 0).
	 */
	private void updateModel() {
		if (StringUtils.isEquals(aviso.getCodigoAparato(), "99999999")){
			aviso.setNombreAparato(ViewUtils.getStringView(this, R.id.nombre_aparato, aviso.getNombreAparato()));
			aviso.setDomicilioAparato(ViewUtils.getStringView(this, R.id.domicilio_aparato, aviso.getDomicilioAparato()));
			aviso.setPoblacionAparato(ViewUtils.getStringView(this, R.id.poblacion_aparato, aviso.getPoblacionAparato()));
			aviso.setReferenciaAparato(ViewUtils.getStringView(this, R.id.referencia, aviso.getReferenciaAparato()));
		}
		aviso.setDescripcion(ViewUtils.getStringView(this, R.id.motivo, aviso.getDescripcion()));
		aviso.setEstado(ViewUtils.getSpinnerView(this, R.id.estado, aviso.getEstado()));
		aviso.setTipoRecurso(ViewUtils.getSpinnerView(this, R.id.recurso_solicitado, aviso.getTipoRecurso()));		
		aviso.setPdteMaterial(ViewUtils.getBooleanView(this, R.id.pdte_material, aviso.isPdteMaterial()));
		aviso.setPdteTaller(ViewUtils.getBooleanView(this, R.id.pdte_taller, aviso.isPdteTaller()));
		aviso.setApoyoTecnico(ViewUtils.getBooleanView(this, R.id.apoyo_tecnico, aviso.isApoyoTecnico()));
		aviso.setParado(ViewUtils.getBooleanView(this, R.id.parado3, aviso.isParado()));
		aviso.setUsoInadecuado(ViewUtils.getBooleanView(this, R.id.uso_inadecuado, aviso.isUsoInadecuado()));
		aviso.setObservacionesTaller(ViewUtils.getStringView(this, R.id.obs_pendiente_taller, aviso.getObservacionesTaller()));
		aviso.setObservacionesApoyoTecnico(ViewUtils.getStringView(this, R.id.obs_apoyo_tecnico, aviso.getObservacionesApoyoTecnico()));
		if (linea != null) {
			linea.setFinalizado(!(StringUtils.isEquals(aviso.getEstado(), "PT") || StringUtils.isEquals(aviso.getEstado(), "EP")));
			linea.setEstadoAparato(aviso.isParado() ? 1 : 0);
			linea.setFirmante(ViewUtils.getStringView(this, R.id.firmante, linea.getFirmante()));
			linea.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, linea.getPisoFirmante()));
			linea.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, linea.getIncidenciaFirma()));
		}
	}

	/**
	 * Collects every failed check into one newline-separated message shown in a single toast. The
	 * firmante, piso and customer-signature requirements apply only for incidencias below 3, and
	 * those guarded by !finalizado apply only when linea.isFinalizado() is true.
	 */
	private boolean validateModel() {
		boolean summitError = false;
		boolean sinAfanService = linea.getIncidenciaFirma() == 2; 
		boolean firmaOK = false;
		boolean finalizado = !linea.isFinalizado();
		boolean firmaCliente = linea.getFechaFirmaCliente() != null;
		boolean requiereFirmaCliente = false;
		String msgSummit = "";
		if (linea.getIncidenciaFirma() < 3) {
			boolean requiereFirmante = DorderelApplication.isPedirFirmante(linea.getIncidenciaFirma());
			boolean requierePiso = DorderelApplication.isPedirPiso(linea.getIncidenciaFirma()); 
			boolean missingFirmante = StringUtils.isEmpty(linea.getFirmante());
			boolean missingPiso = StringUtils.isEmpty(linea.getPisoFirmante());
			// Incidencia 0 requires a customer signature. With any other incidencia below 3, an
			// existing customer signature is itself an error.
			requiereFirmaCliente = (linea.getIncidenciaFirma() == 0);
			boolean ausente = (linea.getIncidenciaFirma() == 1);
			if (requiereFirmante && missingFirmante && requiereFirmaCliente  && !finalizado) {
				msgSummit = msgSummit + getResources().getText(R.string.msg_req_firmante) + "\n";
				summitError = true;
			}
			if (requierePiso && missingPiso && (requiereFirmaCliente || ausente) && !finalizado) {
				msgSummit = msgSummit + getResources().getText(R.string.msg_req_piso) + "\n";
				summitError = true;
			}
			if (!firmaCliente && requiereFirmaCliente && !finalizado) {
				msgSummit = msgSummit + getResources().getText(R.string.msg_req_sinfirma_cliente) + "\n";
				summitError = true;
			}
			if (!requiereFirmaCliente && firmaCliente) {
				msgSummit = msgSummit + getResources().getText(R.string.msg_val_sinfirma_ausente) + "\n";
				summitError = true;
			}	
			if (ausente && StringUtils.isEmpty(linea.getNumPartePDA()) && Company.isAlapont()) {
				msgSummit = msgSummit + getString(R.string.informar_ausente) + "\n";
				summitError = true;
			}
		}
		// An operator signature is required unless incidencia is 2.
		firmaOK = (linea.getFechaFirmaOperario() != null);
		firmaOK = firmaOK || sinAfanService;
		
		if (!firmaOK) {
			msgSummit = msgSummit + getResources().getText(R.string.msg_req_sinfirma_operario) + "\n";
			summitError = true;
		} 
		if (StringUtils.isEmpty(aviso.getFamiliaId())) {
			msgSummit = msgSummit + "Debe informar una família!\n";
		}
		if (StringUtils.isEmpty(aviso.getSubfamiliaId())) {
			msgSummit = msgSummit + "Debe informar una subfamília!\n";
		}
		if (StringUtils.isEmpty(aviso.getAveriaId())) {
			msgSummit = msgSummit + "Debe informar un tipo de avería!\n";
		}
		if (summitError) {
			Toast.makeText(this, msgSummit, Toast.LENGTH_LONG).show();
		}
		return !summitError;
	}
	
	/**
	 * An unfinished line asks for confirmation, unless incidencia is 2 or the aparato is stopped.
	 * Answering yes saves. Answering no saves only when Company.isAlapont() is true, with
	 * finalizado forced off. The method returns false while the dialog is pending.
	 */
	private boolean saveModel() {
		updateModel();		
		if (linea != null && !validateModel()) return false;
		if (linea != null && !linea.isFinalizado() && linea.getIncidenciaFirma() != 2 && linea.getEstadoAparato() != 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Ares no finalizado, ¿Desea continuar?")
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					saveModel1();
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					if (Company.isAlapont()) {
						linea.setFinalizado(false);
						saveModel1();
					}
					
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
	 * Setting fechaFin closes the line, which makes it read-only on the next opening. Incidencia 2
	 * forces finalizado off. The aviso gets a fechaFin when the line is finished, or when its
	 * state is not "PT" or "EP".
	 */
	private boolean saveModel1() {
		if (linea != null) {
			linea.setFechaFin(new Date());
			if (linea.getIncidenciaFirma() == 2)
				linea.setFinalizado(false);
			if (linea.isFinalizado())
				aviso.setFechaFin(linea.getFechaFin());
		} 
		if (aviso.getFechaFin() == null && !StringUtils.isEquals(aviso.getEstado(), "PT") && !StringUtils.isEquals(aviso.getEstado(), "EP"))
			aviso.setFechaFin(new Date());
		aviso.setFechaTraspaso(null);
		// The line, stock and aparato estado are written only when the aviso update reports at
		// least one row. On failure the screen stays open.
		if (DataContext.getAres().update(aviso) > 0) {
			if (linea != null) {
				DataContext.getAres().update(linea);
				DataContext.getStock().ActualizaStockMateriales("ares_id", linea.getId(), true);
				TrackerService.Track(this, "R2", linea.getId());
			}
			if (aparato != null) {
				DataContext.getAparatos().updateEstado(aparato.getCodigoAparato(), aviso.isParado() ? 1 : 0);
			}
		} else {
			Toast.makeText(this, "Error grabando el ARES!", Toast.LENGTH_LONG).show();
			return false;
		}

		setResult(RESULT_OK);
		finish();
		return true;
	}
	
	/**
	 * Home action shown only while the record is editable; it routes to doAccept.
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

	/**
	 * Always present; routes to doCancel.
	 */
	private class CancelAvisoAction extends ActionBar.AbstractAction {
		public CancelAvisoAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}
		@Override
		public void performAction(View view) {
			doCancel();
		}
	}

	/**
	 * Added only when an aparato is known.
	 */
	private class ShowMapAction extends ActionBar.AbstractAction {
		public ShowMapAction() {
			super(R.drawable.ic_menu_mylocation);
		}
		@Override
		public void performAction(View view) {
			doMapView();
		}
	}

	private void doMapView() {
		if (aparato == null) return;
				
		Intent intent = new Intent(this, MapViewActivity.class);		
		intent.putExtra("codigoAparato", aparato.getCodigoAparato());
		
		startActivity(intent);		
	}

	/**
	 * A new Ares is deleted entirely. For an existing Ares only a line opened in this session is
	 * deleted, and an older line is left intact.
	 */
	private void discardModel() {
		if (isNewAres)
			DataContext.getAres().delete(aviso);
		else if (isNewLine && linea != null)
			DataContext.getAres().deleteLinea(linea);	
	}
	
	/**
	 * When the stored incidencia is still 0 and the user picks any other option while a customer
	 * signature exists, the signature date and file are removed and the image is refreshed.
	 * Comparing against the model value rather than the spinner detects the change from 0.
	 */
	private class IncidenciaItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			if (linea.getIncidenciaFirma() == 0 && position > 0 && linea.getFechaFirmaCliente() != null) {				
				linea.setFechaFirmaCliente(null);
				String fileId = Company.getRootPath() + "/ares/A" + linea.getCodigoOperario() + "_" + String.valueOf(linea.getId());
				Storage.deleteFirma(fileId);
				ViewUtils.fillImage(FichaAresActivity.this, R.id.sign_customer, fileId);		
			}			
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Dispatches by layout id, because positions shift after pages are removed for a new Ares.
	 */
	private void loadPageLayout(int page) {
		int layoutId = viewsAdapter.getPageLayoutId(page);
		if (layoutId == R.layout.materiales_ares) {
			loadMaterialesPendientes();
		} else if (layoutId == R.layout.materiales) {
			loadMateriales();
		} else if (layoutId == R.layout.gexxi_edit_page_firmas) { 
			loadFirmas();
		} else if (layoutId == R.layout.fotos_list) {
			loadFotos();
		}
	}
	
	/**
	 * The option indexes mean different things depending on editability. When editable, 0 edits
	 * observaciones, 1 opens the image and 2 deletes the photo. When read-only, 0 opens the image
	 * and 1 marks the photo as not sent. A deleted photo is removed from the database only if it
	 * was already stored (id above 0).
	 */
	private View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (v.getTag() == null) return false;
			final Foto foto = (Foto)v.getTag();

			AlertDialog.Builder builder = new AlertDialog.Builder(FichaAresActivity.this);
			builder.setTitle(R.string.opciones_foto)
			.setItems((isNewAres || linea.getFechaFin() == null) ? R.array.opciones_foto_array : R.array.opciones_foto_2_array, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					boolean canEdit = isNewAres || linea.getFechaFin() == null;
					if (which == 0 && canEdit) {
						Intent intent = new Intent(FichaAresActivity.this, FichaObservacionesActivity.class);
						intent.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
						intent.putExtra("PARAM_ID", foto.getId());
						intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
						startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
					} else if (which == 1 && canEdit || (which == 0 && !canEdit)) { 
				        ViewUtils.openImageWithDefaultViewer(FichaAresActivity.this, foto.getNombre());
					} else if (which == 2 && canEdit){
						if (linea != null) {
							linea.getFotos().remove(foto);
						} else {
							aviso.getFotos().remove(foto);
						}
						if (foto.getId() > 0) { 
							DataContext.getFotos().delete(foto);
						}
						loadFotos();
					} else if (which == 1 && !canEdit){
						DataContext.getFotos().markAsNotSended("id", foto.getId());
					}
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			dialog.cancel();
	    		}
	    	});
			AlertDialog alert = builder.create();
			
			alert.show();
			
			return true;
		}
	};

	/**
	 * Returns the current aviso's code, so it reflects any aparato change made on this screen.
	 */
	@Override
	public String getCodigoAparato() {
		return aviso.getCodigoAparato();
	}
}
