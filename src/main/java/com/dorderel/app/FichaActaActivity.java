/*
 * Shows and edits one inspection record (an Acta) across tabbed pages held in a ViewPager, loading
 * it from saved state or intent extras, or creating a new one tied to an Aparato. Two methods keep
 * the form and the Acta in step: updateModel copies view values into the Acta and loadModel
 * refills the views from it, so page changes, resume and save call them in that order. Child
 * screens (signatures, camera, gallery, barcode scan, points, contacts, reminders, operator work,
 * photo notes) report back through onActivityResult, keyed by the request codes below. Saving
 * validates, stamps end dates, stores through DataContext and finishes with RESULT_OK, while
 * cancelling may delete or reset the record. Most layout and rule choices switch on Company flags.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.ContactosAdapter;
import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.LineaActaAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.app.adapters.TrabajosOperarioAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Acta;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.Enicre;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaActa;
import com.dorderel.models.MotivoParado;
import com.dorderel.models.PuntoActa;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnEditContactoListener;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Implements the callbacks that list adapters use to open the operator-work and contact editors,
 * and ICodigoAparato so other code can read the record's device code.
 */
public class FichaActaActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {
	private static final String TAG = "FichaActaActivity";
	private static final String PARAM_IS_NEW = "PARAM_IS_NEW";
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them together with
	 * IntentIntegrator.REQUEST_CODE and 2000, so Java requires every case label in that switch to
	 * differ.
	 */
	private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
	private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;
	private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;
	/**
	 * Context menu item ids for the reminder list. They share values with request codes, but only
	 * onContextItemSelected reads them, so the two sets never meet.
	 */
	private static final int RECORDATORIO_MARK_AS_NOT_SENDED = 2;
	private static final int RECORDATORIO_EDIT = 3;
	public static final String PARAM_ID = "ID";
	public static final String PARAM_IDFPDA = "IDFPDA";
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	/**
	 * Result of the point picker. Its extras carry CODIGO_PUNTO, DESCRIPCION_PUNTO and
	 * LINEA_ACTA_ID.
	 */
	public static final int CODIGO_PUNTO_GET = 4;
	/**
	 * Request code used when the QR button starts the barcode scan; onActivityResult handles it in
	 * the same case as IntentIntegrator.REQUEST_CODE.
	 */
	private static final int CB_END_REQUEST_CODE_FINAL = 15;
	private static final int CONTACTOS_ACTIVITY = 5;
	private static final int RECORDATORIOS_ACTIVITY = 6;
	private static final int TRABAJOS_OPERARIO_ACTIVITY = 7;
	private static final int OBSERVACIONES_FOTO_ACTIVITY = 8;
	private static final int CAPTURE_IMAGE_ACTIVITY = 100;
	private static final int SELECT_IMAGE_ACTIVITY = 99;


	/**
	 * Page layouts in tab order, listed in the same order as the titles below. Pages added in
	 * onCreate are placed relative to these layout ids.
	 */
	private static final int[] CONTENT_VIEWS = new int[] {
        R.layout.actas_edit_page1, 
        R.layout.actas_lineas,
        R.layout.actas_edit_page3,
        R.layout.actas_edit_page4,
        R.layout.fotos_list
	};
	private static final String[] CONTENT_TITLES = new String[] {
        "Inspección", 
        "Puntos", 
        "Acta",
        "Firmas",        	
        "Fotos"
	};	
	/**
	 * Same pages with the third tab retitled, used by the flag set checked first in onCreate.
	 */
	private static final String[] CONTENT_TITLES_ASMON = new String[] {
        "Inspección", 
        "Puntos", 
        "A. Industria",
        "Firmas",        	
        "Fotos"
	};	
	

	/**
	 * The record being edited. It is never null once onCreate has run, because a new Acta is
	 * created when none is found.
	 */
	private Acta acta;
	/**
	 * Device the record belongs to. It stays null when the record has no device code or its code
	 * matches no stored device, and many methods return early in that case.
	 */
	private Aparato aparato;
	private ViewsAdapter viewsAdapter;
	/**
	 * Target of the last camera capture or gallery pick. It is kept in a field because the result
	 * is read in onActivityResult, after the launching listener has returned.
	 */
	private Uri photoFileUri;
	/**
	 * True when this screen created the record. It survives recreation through the saved state,
	 * and discardModel deletes the record only when it is set.
	 */
	private boolean isNew;
	/**
	 * Decides whether loadModel fills the contact form fields and then locks them.
	 */
	private boolean verContactos;
	/**
	 * Id of the stop reason picked in the spinner, or -1 when none is picked. loadModel uses it to
	 * restore the selection and saveModel turns it into a code.
	 */
	private int motivoParadoSeleccionadoId = -1;
	/**
	 * Stop reasons in the same order as the spinner entries, so a spinner position indexes
	 * straight into this list.
	 */
	List<MotivoParado> motivosParado;

	/**
	 * A long press on a photo tile opens an options dialog whose entries depend on whether the
	 * record is still open (no end date). Views without a tag are ignored and the press is
	 * reported as unhandled.
	 */
	private final View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			if (view.getTag() == null) return false;

			final Foto foto = (Foto) view.getTag();
			AlertDialog.Builder builder = new AlertDialog.Builder(FichaActaActivity.this);
			builder.setTitle(R.string.opciones_foto)
			       .setItems(acta.getFechaFin() == null ? R.array.opciones_foto_array : R.array.opciones_foto_2_array, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Las opciones dependen de si el acta sigue abierta
					boolean editable = acta.getFechaFin() == null;
					// Item meaning differs by list. While open, 0 edits notes, 1 opens the viewer
					// and 2 removes the photo. Once closed, 0 opens the viewer, 1 marks it as not
					// sent and 2 edits notes. For example, item 1 on a closed record fails the
					// first four tests and reaches markAsNotSended.
					if (item == 0 && editable) {
						Intent intent = new Intent(FichaActaActivity.this, FichaObservacionesActivity.class);
						intent.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
						intent.putExtra("PARAM_ID", foto.getId());
						intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
						startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
					} else if ((item == 1 && editable) || item == 0) {
						ViewUtils.openImageWithDefaultViewer(FichaActaActivity.this, foto.getNombre());
					} else if (item == 2 && editable) {
						// The photo leaves the in-memory list first. Only photos with a positive
						// id are also deleted through DataContext, and then the grid is rebuilt.
						acta.getFotos().remove(foto);
						if (foto.getId() > 0) {
							DataContext.getFotos().delete(foto);
						}
						loadFotos();
					} else if (item == 2) {
						Intent intent = new Intent(FichaActaActivity.this, FichaObservacionesActivity.class);
						intent.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
						intent.putExtra("PARAM_ID", foto.getId());
						intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
						startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
					} else if (item == 1) {
						// Clears the sent state by photo id; the grid is not reloaded afterwards.
						DataContext.getFotos().markAsNotSended("id", foto.getId());
					}
				}
			})
			       .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
			builder.create().show();
			return true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);

		// The pending-notices and cancel actions are added up front. The save action is set later,
		// and only when the record is still editable.
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Acta");
		actionBar.addAction(new ShowAvisosPendientesAction(this));
		actionBar.addAction(new CancelActaAction());


		// The tab set depends on the company. Extra pages (reminders, contacts, operators) are
		// inserted after existing layout ids, so the order of these calls matters: the full
		// contacts page is placed after the reminders page and then passed to changeLayout with
		// the contacts list layout.
		if(Company.isAsmon() || Company.isMalift()) {
			actionBar.setTitle(getString(R.string.a_industria));
			viewsAdapter = new ViewsAdapter(CONTENT_VIEWS, CONTENT_TITLES_ASMON);
		}else{
			viewsAdapter = new ViewsAdapter(CONTENT_VIEWS, CONTENT_TITLES);
		}

		this.verContactos = Company.isPolo();
		if(Company.isAlapont() || Company.isPolo() || Company.isRuiz() || Company.isSerkiERP() || Company.isNeuliftInmape()
		|| Company.isAcsa() || Company.isZaragozaERP() || Company.isZaragoza() || Company.isElectricidadAragon()
		|| Company.isKronolift()) {
			viewsAdapter.addPageAfterId(R.layout.recordatorios, this.getString(R.string.recordatorio), R.layout.actas_edit_page3);
		}
		
		if (Company.hasBaseYelamos()) {
			viewsAdapter.addPage(this, R.layout.contactos, R.string.persona_contacto, 3);
		}
		
		if(DorderelApplication.isOperarioMultiple() && Company.isAlapont()) {
			viewsAdapter.addPage(this, R.layout.operarios_multiple, R.string.operarios);
		}
				
		if(this.verContactos && (DorderelApplication.isVerTodosContactos() || Company.isEpsilon() || Company.isCysa() || Company.isRamasest() 
				|| Company.isAkasha() || Company.isValls() || Company.isAPM() || Company.isDuplex())) {
			viewsAdapter.addPageAfterId(R.layout.contactos_edit_full, this.getString(R.string.contactos), R.layout.recordatorios);
			viewsAdapter.changeLayout(R.layout.contactos_edit_full, R.layout.contactos);
		}
		
		if(Company.isAlapont()) {
			viewsAdapter.addPageAfterId(R.layout.contactos, this.getString(R.string.contactos), R.layout.actas_edit_page1);
		}
		
		// The adapter builds the page views. When it reports them loaded, loadModel fills them,
		// because the fields do not exist before that.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onViewsLoaded() {
				loadModel();			
			}
			@Override
			public void onInstatiateItem(View view, int position) {
				// This is the read-only rule shared across the screen. A record with an end date
				// is locked unless the second-inspection control is on, its planning date is set
				// and its realization date is still empty. Locked pages get all controls disabled,
				// except position 1, where only the add button is turned off.
				if(acta != null && acta.getFechaFin() != null && 
						( !Company.hasControlSegundaInspeccionActa() || acta.getFechaPlanningSegundaInspeccion() == null || acta.getFechaRealizacionSegundaInspeccion() != null) ){
					if(position != 1) {
						ViewUtils.enableControls(view, false);
					}
					else {
						ViewUtils.setEnabled(FichaActaActivity.this, R.id.btnAdd, false);
					}
				}
			}
		});
		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// Keeping every page alive lets findViewById reach fields on all tabs at once, which
		// loadModel and updateModel rely on. With a smaller limit, views of distant pages would be
		// destroyed and their values could not be read back.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The form is saved into the record before refilling, so edits on the page being
				// left are kept. The newly shown page then gets its list loaded, chosen by its
				// layout id.
				updateModel();
				loadModel();
				
				if(viewsAdapter.getPageLayoutId(position) == R.layout.actas_lineas) {
					loadChecklist(false);
				}
				else if(viewsAdapter.getPageLayoutId(position) == R.layout.fotos_list) {
					loadFotos();
				}
				else if(viewsAdapter.getPageLayoutId(position) == R.layout.recordatorios) {
					loadRecordatorios();
				}
				else if(viewsAdapter.getPageLayoutId(position) == R.layout.contactos) {
					// The contacts list layout loads in list mode and the full contacts layout in
					// form mode; neither forces a reload from storage.
					loadContactos(true, false);
				}
				else if(viewsAdapter.getPageLayoutId(position) == R.layout.contactos_edit_full) {
					loadContactos(false, false);
				}
				else if(viewsAdapter.getPageLayoutId(position) == R.layout.operarios_multiple) {
					loadOperarios();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {				
			}
		});
		
		// The saved id is read first, and the intent extras are only consulted while acta is still
		// null. A recreated screen therefore reopens the same stored record rather than the
		// intent's.
		if(savedInstanceState != null) {
			if(savedInstanceState.containsKey(PARAM_ID)) {
				this.acta = DataContext.getActas().getById(savedInstanceState.getInt(PARAM_ID));		
				
				this.isNew = savedInstanceState.getBoolean(PARAM_IS_NEW, this.isNew);
			}
		}
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (this.acta == null && extras.containsKey(PARAM_ID)) {
				    // With the new-process flag, a positive ID selects by primary id. Zero or a
				    // negative value falls back to the IDFPDA extra.
				    if(Company.hasNewProcesActa()) {
						if (extras.containsKey(PARAM_ID)) {
							if(extras.getInt(PARAM_ID) > 0) {
								this.acta = DataContext.getActas().getById(extras.getInt(PARAM_ID));
							}else{
								this.acta = DataContext.getActas().getByIdFPDAACT(extras.getInt(PARAM_IDFPDA));
							}
						} else {
							this.acta = DataContext.getActas().getByIdFPDAACT(extras.getInt(PARAM_IDFPDA));
						}
					}else {
						this.acta = DataContext.getActas().getById(extras.getInt(PARAM_ID));
					}
				}					
				
				// A device code in the extras is used only when no record was found, to prefill a
				// new record.
				if (this.acta == null && extras.containsKey(PARAM_CODIGO_APARATO)) {
					this.aparato = DataContext.getAparatos().getByCodigoAparato(extras.getString(PARAM_CODIGO_APARATO));
				}		
			}
		}
	
		// OR-ing keeps a true value restored from saved state, and also marks the screen as new
		// when nothing was loaded.
		this.isNew |= this.acta == null;
		if (this.acta == null){
			// A new record starts with the current operator and the current time. When a device is
			// known it copies the device's name, address, town, RAE and reference. It is stored at
			// once.
			this.acta = new Acta();
			this.acta.setCodigoOperario(DorderelApplication.getCodigoOperario());
					this.acta.setFechaInicio(new Date());
			if(this.aparato != null) {
				this.acta.setCodigoAparato(this.aparato.getCodigoAparato());
				this.acta.setNombre(this.aparato.getNombreAparato());
				this.acta.setDomicilio(this.aparato.getDomicilioAparato());
				this.acta.setPoblacion(this.aparato.getPoblacionAparato());
				this.acta.setRae(this.aparato.getNumRAE());
				this.acta.setReferencia(this.aparato.getReferenciaAparato());
			}
			DataContext.getActas().update(this.acta);
		}else {
			// For an existing record the device is looked up again by its code, and a missing
			// start time is set to now.
			this.aparato = DataContext.getAparatos().getByCodigoAparato(this.acta.getCodigoAparato());
			if (this.acta.getFechaInicio() == null) {
				this.acta.setFechaInicio(new Date());			
            }
			if(Company.isAlapont()) {
		    		// Under this company, records with situacion "0008" get a fresh start time and
		    		// have their notice number, notes, signer and photos cleared.
		    		if(StringUtils.isEquals(this.acta.getSituacion(), "0008")) {
		    			// Limpiar campos
		    			this.acta.setFechaInicio(new Date());
		    			this.acta.setNumAviso("");
		    			this.acta.setObservaciones("");
		    			this.acta.setFirmante("");
		    			this.acta.setFotos(null);
		    			
		    		}
			}
			if(Company.hasNewProcesActa()) {
		            // Under the new-process flag, a second visit clears the record number and the
		            // notes.
		            if( this.acta.isSegundaVisita()) {
		                this.acta.setNumActa("");// Limpiar
		                this.acta.setObservaciones(""); // Limpiar
		            }
            }

			if (Company.isCoinsa() || Company.isUp()|| Company.isInmape()
                    || Company.isSerkiERP() || Company.isAcsa() || Company.isZaragozaERP() || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isHerco() || Company.isEnier() ) {
				// For the listed flags, the notes of an existing record are overwritten with a
				// fixed text every time it is opened. This runs after the clearing steps above.
				this.acta.setObservaciones("Inspección Periódica");
			}
			
			// Texto por defecto en la segunda visita
			if (Company.hasBaseYelamos()) {
				// Default text for second visits. It runs after the line above, so where both
				// apply this text is the one kept.
				if(this.acta.isSegundaVisita()) {
					this.acta.setObservaciones("Inspección General Periódica");
				}
			}
		}
		
		if(Company.isRuiz()) {
			if(this.acta.isSegundaVisita())
				this.acta.setFechaInicio(new Date());
		}
		
		// The travel time is refreshed from the operator's last recorded action on every create,
		// including recreation.
		this.acta.setFechaDesplazamiento(DataContext.getUsers().getFechaUltimaAccion(this.acta.getCodigoOperario(),Company.hasBaseYelamos()));
		// Save is offered only while the record is editable under the same rule used to lock
		// pages. Two flags also pre-tick finalizada here.
		if (this.acta.getFechaFin() == null || (Company.hasControlSegundaInspeccionActa() && this.acta.getFechaPlanningSegundaInspeccion() != null && this.acta.getFechaRealizacionSegundaInspeccion() == null)) {
			actionBar.setHomeAction(new SaveActaAction());
			if (Company.isInyman() || Company.isSoren())
				this.acta.setFinalizada(true);
		}


		if((Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isAcsa() || Company.isZaragozaERP()
                || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift()) && this.aparato != null){
			// The device is synced on a background thread. onPostExecute runs on the UI thread and
			// copies the device state into the record; loadModel is not called here, so the form
			// shows the new state only at the next refill.
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					SyncData syncData = new SyncData(FichaActaActivity.this); syncData.syncAparato(aparato.getCodigoAparato());
					return "";
				}

				@Override
				protected void onPostExecute(String s) {
					acta.setEstadoAparato(aparato.getEstado());
				}
			}.execute();
		}
	}
	
	private void loadOperarios() {
		// Operator work is loaded once by the record id and cached in the record. Later calls
		// reuse the cached list, including entries added by onActivityResult.
		List<TrabajoOperario> trabajos = acta.getTrabajosOperario();
		if(trabajos == null) {
			trabajos = DataContext.getTrabajosOperario().getByIdLineaAviso(acta.getId());
			acta.setTrabajosOperario(trabajos);
		}
		
		ListView listView = (ListView) findViewById(R.id.list_operarios);
		if(listView != null) {
			// The adapter is read-only once the record has an end date, and in that case the add
			// button is hidden instead of wired.
			TrabajosOperarioAdapter trabajosOperario = new TrabajosOperarioAdapter(this, R.layout.operarios_multiple_row, trabajos, acta.getFechaFin() != null, this);
			listView.setAdapter(trabajosOperario);
			
			if(acta.getFechaFin() == null) {
				findViewById(R.id.btnAddOperario).setOnClickListener(v -> editTrabajoOperario(null));
			}else{
				findViewById(R.id.btnAddOperario).setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void editTrabajoOperario(TrabajoOperario trabajo) {
	    // Opens the work editor, prefilled when an entry is given. Times travel as epoch
	    // milliseconds and are left out when null.
	    Intent intent = new Intent(this, TrabajoOperarioActivity.class);
        String firma = null;
        if(trabajo != null) {
            intent.putExtra("OPERARIO", trabajo.getCodigoOperario());
            intent.putExtra("NOMBRE", trabajo.getNombre());
            if(trabajo.getFechaInicio() != null)
                intent.putExtra("INICIO", trabajo.getFechaInicio().getTime());
            if(trabajo.getFechaFin() != null)
                intent.putExtra("FIN", trabajo.getFechaFin().getTime());
            intent.putExtra("TIEMPO_COMPLETO", trabajo.isTiempoCompleto());
            firma = trabajo.getFirma();
        }

        // Without a stored signature, a file name is built from the operator, the next entry
        // number and the record id. Operator "12", two existing entries and id 45 give rootPath +
        // "/actas/A12_TO3_45".
        if(StringUtils.isEmpty(firma)) {
            String path = Company.getRootPath() + "/actas/A" + acta.getCodigoOperario();
            String id = String.valueOf(acta.getId());
            int numero = 0;
            if(acta.getTrabajosOperario() != null) {
                numero = acta.getTrabajosOperario().size();
            }
            numero++;
            firma = path + "_TO" + numero + "_" + id;
        }
        intent.putExtra("FIRMA", firma);
        intent.putExtra("ID_LINEA", acta.getId());
        // ID_LINEA and TIPO_LINEA "X" tie the work entry to this record.
        intent.putExtra("TIPO_LINEA", "X");
        startActivityForResult(intent, TRABAJOS_OPERARIO_ACTIVITY);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The form is copied into the record and stored before the id is written, so a recreated
		// screen reloads current data by that id.
		super.onSaveInstanceState(outState);
		updateModel();
		DataContext.getActas().update(this.acta);
		
		outState.putInt(PARAM_ID, this.acta.getId());
		outState.putBoolean(PARAM_IS_NEW, this.isNew);
	}
	
	@Override
	protected void onResume() {
		// Resuming after a child screen stores any pending form edits, then refills the views.
		// Android delivers onActivityResult before onResume, so values set there, such as
		// signature dates, show up in this refill.
		super.onResume();
		updateModel();
		DataContext.getActas().update(this.acta);
		loadModel();
	}
	
	private void loadRecordatorios() {
		// Reminders are looked up by device code and current operator, with scope switches taken
		// from config and company flags.
		List<Recordatorio> recordatorios = DataContext.getRecordatorios().getByCodigoAparato(this.acta.getCodigoAparato(), DorderelApplication.getCodigoOperario(), DorderelApplication.getConfig().isVerTodosRecordatorios(), Company.isDomingo(), null, Company.isGeXXI());
		ListView listView = (ListView)findViewById(R.id.list_recordatorios);
		if(listView != null) {
			RecordatoriosAdapter adapter = new RecordatoriosAdapter(this, R.layout.recordatorios_row, recordatorios, (!Company.isPolo() && !Company.isRuiz()), "I", 0, true);
			listView.setAdapter(adapter);
			// Adding reminders and the long-press menu are wired only while the record is open,
			// and not for one flag.
			if(acta.getFechaFin() == null && !Company.isMalift()) {
				findViewById(R.id.btnAddRecordatorio).setOnClickListener(v -> {
                    Intent intent = new Intent (FichaActaActivity.this, FichaRecordatorioActivity.class);
                    intent.putExtra("CODIGO_APARATO", acta.getCodigoAparato());
                    intent.putExtra("PARAM_TIPO", "I");
                    intent.putExtra("PARAM_IDREL", acta.getId());
                    if(Company.isAlapont() && !StringUtils.isEmpty(acta.getNumInspeccion()))
						intent.putExtra("PARAM_NUM_INSP", acta.getNumInspeccion());
                    startActivityForResult(intent, RECORDATORIOS_ACTIVITY);
                });

				listView.setLongClickable(true);
				registerForContextMenu(listView);
				// The long-pressed position is stored in the list's tag so markAsNotSended can
				// find the item after the context menu closes.
				listView.setOnItemLongClickListener((parent, clicked, position, id) -> {
                    listView.setTag(position);
                    openContextMenu(listView);
                    return true;
                });
			}
		}
	}
	
	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The confirmation wording depends on the flag set. On yes, one company goes through
		// preSaveModel and all others go straight to saveModel.
		builder.setMessage((!Company.isAsmon() && !Company.isMalift()) ? "¿Desea grabar la acta de inspección?" : "¿Desea grabar el A. Industria?")
		       .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton(R.string.yes, (dialog, id) -> {
                    if(Company.isRuiz()) {
						preSaveModel();
					} else {
						saveModel();
					}
                })
		       .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
		builder.create().show();
	}

	public void preSaveModel() {
		// Validates before prompting. The prompt receives the device code, type "I", "S" and a
		// Company.noPromptCode flag based on the start time. Separately, a RESULT_OK under request
		// code 2000 runs saveModel in onActivityResult.
		this.updateModel();
		if (!this.validateModel())
			return;
		ViewUtils.promptCode(this, this.acta.getCodigoAparato(), "I", "S", Company.noPromptCode(this.acta.getFechaInicio()));
	}
	
	private void doCancel() {
		// An open record needs confirmation because discardModel may delete or reset it. A closed
		// record just finishes with RESULT_CANCELED.
		if(this.acta.getFechaFin() == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("¿Desea cancelar la acta de inspección?")
			       .setCancelable(false)
			       .setIcon(android.R.drawable.ic_dialog_alert)
			       .setPositiveButton(R.string.yes, (dialog, id) -> {
                        discardModel();
                        setResult(RESULT_CANCELED);
                        finish();
                    })
			       .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
			builder.create().show();			
		}else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	private void loadChecklist(boolean forceReload) {
		ListView listView = (ListView)findViewById(R.id.list_checklist);
		if(listView != null) {
			// Lines are read from storage only when not yet cached or when forceReload is set, as
			// happens after a point is picked.
			if(this.acta.getLineas() == null || forceReload) {
				this.acta.setLineas(DataContext.getActas().getAllLineasByIdActa(acta.getId(), Company.isInyman()));
			}
			
			// The adapter receives the read-only state, an ordering flag and the situacion.
			final LineaActaAdapter adapter = new LineaActaAdapter(this, R.layout.acta_linea_row, acta.getLineas(), acta.getFechaFin() != null, Company.isInyman(), this.acta.getSituacion());
			listView.setAdapter(adapter);

			if(acta.getFechaFin() == null) {

				// Under this company, situacion "0008" hides the add button.
				if(Company.isAlapont() && StringUtils.isEquals(acta.getSituacion(), "0008")) {
					ViewUtils.setVisibility(this, R.id.btnAdd, View.GONE);
				}else {
					ViewUtils.setOnClickListener(this, R.id.btnAdd, view -> {
                        // Focus leaves any EditText and the keyboard is hidden before the form is
                        // copied into the record and a blank line is added.
                        if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
                            getCurrentFocus().clearFocus();
                            ViewUtils.hideKeyboard(FichaActaActivity.this);

                        }
                        updateModel();
                        LineaActa displacement = new LineaActa();
                        displacement.setActa(FichaActaActivity.this.acta);

                        // One flag puts new lines at the top and all others at the end. Each new
                        // line is stored right away. The adapter was given acta.getLineas(), the
                        // list just changed, and it is told to redraw.
                        if (Company.isInyman())
                            FichaActaActivity.this.acta.getLineas().add(0, displacement);
                        else {
                            FichaActaActivity.this.acta.getLineas().add(displacement);
                        }
                        DataContext.getActas().update(displacement);
                        adapter.notifyDataSetChanged();
                    });
				}
			}
		}
	}

	/**
	 * Fills every visible field from the record and the device. Dates use the platform date-time
	 * format, or day/month/year for one flag. Buttons and listeners are set again on each call;
	 * setOnClickListener and setOnItemSelectedListener replace the previous handler.
	 */
	private void loadModel() {
		DateFormat df = DateFormat.getDateTimeInstance();
		if (Company.isInyman()) {
			df = new SimpleDateFormat("dd/MM/yyyy");

			ViewUtils.setText(this, R.id.oca_text, "OCA:");
		}
		ViewUtils.fillString(this, R.id.codigoAparato, this.acta.getCodigoAparato());

		if(this.aparato != null) {
			// The device summary comes from getInfo and gets extra lines per company, such as the
			// contract type or a first/second inspection marker.
			String info = this.aparato.getInfo(true, true, true, true, false, null, false, !Company.isGeXXI(), false);
			if(Company.isSoren() && !StringUtils.isEmpty(this.aparato.getTipoContrato())) {
				info = StringUtils.addLine(info, "Tipo Contrato: " + this.aparato.getTipoContrato());
			}

			if (Company.isRuiz() && this.acta.isSegundaVisita()) {
				info = StringUtils.addLine(info, "*** Segunda Visita ***");
			}
			if (Company.isMalift()){
				if(this.acta.isSegundaVisita()){
					info = StringUtils.addLine(info, "2º Inspección");
				}
				else {
					info = StringUtils.addLine(info, "1º Inspección");
				}
			}
			ViewUtils.fillString(this, R.id.infoAparato, info);
			// The listed flags show the device's PDA notes instead of its general notes.
			if (!Company.isCoinsa() && !Company.isUp() && !Company.isRuiz() && !Company.isEnier() && !Company.isInmape()
                    && !Company.isSerkiERP() && !Company.isNeuliftInmape() && !Company.isAcsa() && !Company.isZaragozaERP()
                    && !Company.isZaragoza() && !Company.isElectricidadAragon() && !Company.isKronolift() && !Company.isHerco()) {
				ViewUtils.fillString(this, R.id.observaciones_pda, this.aparato.getObservaciones());
			} else {
				ViewUtils.fillString(this, R.id.observaciones_pda, this.aparato.getObservacionesPDA());
            }
		}else{
			// Without a device, the record's address goes into the summary field.
			ViewUtils.fillString(this, R.id.infoAparato, this.acta.getDomicilio());
		}
		ViewUtils.fillString(this, R.id.rae, this.acta.getRae());
		ViewUtils.fillString(this, R.id.referencia, this.acta.getReferencia());

		ViewUtils.fillString(this, R.id.num_inspeccion, this.acta.getNumInspeccion());

		if(Company.isAlapont()) {
			// This company gets extra fields shown and filled: notice number, signer's floor,
			// signature incident, device state and PDA email.
			ViewUtils.fillString(this, R.id.estado, this.acta.getEnicre());
				ViewUtils.fillString(this, R.id.num_aviso, this.acta.getNumAviso());

				ViewUtils.setVisibility(this, View.VISIBLE, R.id.num_aviso_text, R.id.num_aviso, R.id.firma_extra,
				 R.id.sign_operario2, R.id.estado, R.id.fecha_inicio_des, R.id.fecha_inicio, R.id.fecha_fin_des, R.id.fecha_fin,
					R.id.fecha_desplazamiento_des, R.id.fecha_desplazamiento, R.id.piso_firmante_des,  R.id.piso_firmante, R.id.estadoAparato,
					R.id.incidencia_firma_des, R.id.incidencia_firma, R.id.lbl_email_pda, R.id.frame_mail_pda);
				ViewUtils.setText(this, R.id.firma_one, getString(R.string.cliente));

			// Situacion "0008" shows the second record number and locks both the first number and
			// the add button.
			if(StringUtils.isEquals(this.acta.getSituacion(), "0008")) {
				ViewUtils.setVisibility(this, View.VISIBLE, R.id.num_acta_2_text , R.id.num_acta_2);
				ViewUtils.setEnabled(this, R.id.num_acta, false);
				ViewUtils.setEnabled(this, R.id.btnAdd, false);
			}

			if(this.acta != null){
				if (this.acta.getFechaInicio() != null) ViewUtils.fillString(this, R.id.fecha_inicio, df.format(this.acta.getFechaInicio()));
				if (this.acta.getFechaFin() != null) ViewUtils.fillString(this, R.id.fecha_fin, df.format(this.acta.getFechaFin()));
				if (this.acta.getFechaDesplazamiento() != null) ViewUtils.fillString(this, R.id.fecha_desplazamiento, df.format(this.acta.getFechaDesplazamiento()));
				// The signer's floor is filled only when a signer name is present.
				if (!StringUtils.isEmpty(this.acta.getFirmante())) ViewUtils.fillString(this, R.id.piso_firmante, this.acta.getPisoFirmante());
			}

			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Alapont);
			ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, this.acta.getIncidenciaFirma());
			// State 1 shows as a ticked box, and updateModel writes 1 or 0 back from the same box.
			ViewUtils.fillBoolean(this, R.id.estadoAparato, this.acta.getEstadoAparato() == 1);

				if(this.acta != null && !StringUtils.isEmpty(this.acta.getEmailPDA())){ViewUtils.fillString(this, R.id.email_pda, this.acta.getEmailPDA());}

				// The incident spinner listener can delete customer signatures; see
				// IncidenciaItemSelectedListener.
				ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.incidencia_firma, this.incidenciaFirmaListener);

				// A cabin phone row with a call button appears only when the device has a phone
				// number.
				if(this.aparato != null && !StringUtils.isEmpty(this.aparato.getTelefono())){
					ViewUtils.setVisibility(this, View.VISIBLE, R.id.frame_info, R.id.frame_telefono_cabina);
					ViewUtils.setText(this, R.id.telefono_cabina, this.aparato.getTelefono());
					ViewUtils.setOnClickListener(this, R.id.btnCallCabina, this.callClicklistener);
				}

				ViewUtils.setOnClickListener(this, R.id.btnCuestionario, v -> askCuestionarioCliente());
				ViewUtils.setOnClickListener(this, R.id.btnCuestionarioOpe, v -> askCuestionarioOpe());
		}
		else if(Company.isSoren()){
			// This company hides the inspection-number rows, shows the planning date in the
			// next-inspection field, and shows the key location field.
			ViewUtils.setVisibility(this, View.GONE, R.id.lbl_inspeccion, R.id.num_inspeccion,
					R.id.ultima_inspeccion_text, R.id.ultima_inspeccion, R.id.anos_inspeccion_text, R.id.anos_inspeccion);

			ViewUtils.setText(this, R.id.proxima_inspeccion_text, "Fecha Planificación");
			if(this.acta.getFechaPlanificacion() != null) ViewUtils.fillString(this, R.id.proxima_inspeccion, df.format(this.acta.getFechaPlanificacion()));

			ViewUtils.setText(this, R.id.observaciones_llaves_text, this.getString(R.string.ubicacion_llaves));
			ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);
			if(this.aparato != null)
				ViewUtils.fillString(this, R.id.observaciones_llaves, this.aparato.getLlavin());
		}
		
		// Datos de contacto
		if(this.verContactos) {
			// The contact form is filled from the device's contacts and then locked if the
			// operator may not change contacts.
			loadContactosModel();
			activaContactos();
		}
		
		// One flag reuses the last-inspection and years fields for the planning date and hour.
		if(Company.isInyman()) {
			if (this.acta.getFechaPlanificacion() != null) ViewUtils.fillString(this, R.id.ultima_inspeccion, df.format(this.acta.getFechaPlanificacion()));
			ViewUtils.fillString(this, R.id.anos_inspeccion, this.acta.getHoraPlanificacion());
		}
		else {
			if (this.acta.getUltimaInspeccion() != null)
				ViewUtils.fillString(this, R.id.ultima_inspeccion, df.format(this.acta.getUltimaInspeccion()));
			else if(Company.isPolo()) {
				if(this.aparato != null)
					ViewUtils.fillString(this, R.id.ultima_inspeccion, this.aparato.getUbicacionContrapeso());
			}
			ViewUtils.fillInteger(this, R.id.anos_inspeccion, this.acta.getAnos(), true);
		}
		
		if(Company.isYelamos()) {
			ViewUtils.setText(this, R.id.observaciones_llaves_text, this.getString(R.string.ubicacion_llaves));
			ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);
			if(this.aparato != null)
				ViewUtils.fillString(this, R.id.observaciones_llaves, this.aparato.getLlavin());
		}
		
		if(Company.isPolo() && this.acta.getAnos() == 0) {
			if(this.aparato != null)
				ViewUtils.fillString(this, R.id.anos_inspeccion, this.aparato.getTipoEngraseCabina());
		}
		
		if (this.acta.getProximaInspeccion() != null)
			ViewUtils.fillString(this, R.id.proxima_inspeccion, df.format(this.acta.getProximaInspeccion()));
		else if(Company.isPolo()) {
			if(this.aparato != null)
				ViewUtils.fillString(this, R.id.proxima_inspeccion, this.aparato.getLimiteCabina());
		}
		
		if (!StringUtils.isEmpty(this.acta.getOca()))
			ViewUtils.fillString(this, R.id.oca, this.acta.getOca());
		else if(Company.isPolo()) {
			if(this.aparato != null)
				ViewUtils.fillString(this, R.id.oca, this.aparato.getTipoEngraseContrapesos());
		}
			
		ViewUtils.fillString(this, R.id.num_acta, this.acta.getNumActa());
		if(Company.isAlapont())
			ViewUtils.fillString(this, R.id.num_acta_2, this.acta.getNumActa2());		
		// fechaInicio is set at this point: onCreate sets it for new records and fills it when
		// missing on existing ones.
		ViewUtils.fillString(this, R.id.fecha_acta, df.format(this.acta.getFechaInicio()));
		if(Company.isCoinsa() || Company.isUp() || Company.isEnier() || Company.isInmape()
                || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isAcsa() || Company.isZaragozaERP()
                || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isHerco() || Company.isRuiz()) {
			// The listed flags make the record number field focusable so it can be typed in.
			ViewUtils.setFocusable(this, R.id.num_acta, true);
		}

		ViewUtils.fillString(this, R.id.observaciones, this.acta.getObservaciones());
		ViewUtils.fillString(this, R.id.firmante, this.acta.getFirmante());
		// The bulk select buttons are always hidden on this screen.
		ViewUtils.setVisibility(this, R.id.select_all, View.GONE);
		ViewUtils.setVisibility(this, R.id.deselect_all, View.GONE);
		
		if(Company.isInyman()) {
			ViewUtils.setVisibility(this, R.id.oca, View.GONE);
			
			ViewUtils.setVisibility(this, R.id.finalizadaActa, View.VISIBLE);
			
			ViewUtils.setVisibility(this, R.id.gravedad_acta, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.gravedad_acta_text, View.VISIBLE);
			
			ViewUtils.setText(this, R.id.ultima_inspeccion_text, "Fecha planificación:");
			ViewUtils.setText(this, R.id.anos_inspeccion_text, "Hora planificación:");
			
			ViewUtils.setVisibility(this, R.id.proxima_inspeccion_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.proxima_inspeccion, View.GONE);
			
			ViewUtils.setSpinnerItem(this, R.id.gravedad_acta, this.acta.getSituacion());
		}
		
		ImageButton btnContactos = (ImageButton)findViewById(R.id.btnContactos);
		// Two flags look up contacts by the record's OCA code and add a QR button that starts a
		// ZXing scan under CB_END_REQUEST_CODE_FINAL. A past scan is shown as its time followed by
		// the enicre.
		if(Company.isSerkiERP() ||  Company.isNeuliftInmape()){
			ViewUtils.setVisibility(this, View.VISIBLE, R.id.btnCodigoBarras);
			if (btnContactos != null) btnContactos.setOnClickListener(v -> selectContactoSerki(acta.getCodigoOca(), false));

			Button btnFicharQR = (Button)findViewById(R.id.btnCodigoBarras);
			if (btnFicharQR != null ) {
				btnFicharQR.setVisibility(View.VISIBLE);
				btnFicharQR.setOnClickListener(view -> {
					IntentIntegrator integrator = new IntentIntegrator(this);
					integrator.setRequestCode(CB_END_REQUEST_CODE_FINAL);
					integrator.initiateScan();
				});
			}

			if (acta != null) {
				if (acta.getFechaMarcaje() != null) {
					String value = String.format("%s %s", df.format(acta.getFechaMarcaje()), acta.getEnicre());
					ViewUtils.fillString(this, R.id.fecha_leturaQR, value);
				}
			}
		}
		else {
			if (btnContactos != null)
				btnContactos.setOnClickListener(v -> selectContacto(false));
		}

		// The email button lists the contacts as addresses for the PDA email field.
		ImageButton btnEmails = (ImageButton)findViewById(R.id.btnEmails);
		if (btnEmails != null)
			btnEmails.setOnClickListener(v -> selectContacto(true));
	
		// For enicre selection, two flags show the company row with its button hidden and its text
		// locked, and the others show the enicre row. The picker button id is chosen the same way.
		if (Company.hasEnicres()) {
			if (Company.isInyman() || Company.isSoren()) {
				ViewUtils.setVisibility(this, R.id.empresas_layout, View.VISIBLE);

				ViewUtils.setVisibility(this, R.id.btnEmpresa, View.GONE);
				ViewUtils.setEnabled(this, R.id.empresa, false);
			}
			else {
				ViewUtils.setVisibility(this, R.id.enicres_text, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.enicres_layout, View.VISIBLE);
			}
			
			
			ImageButton btnEnicres = (ImageButton)findViewById(Company.isInyman() || Company.isSoren() ? R.id.btnEmpresa : R.id.btnEnicres);
			if (btnEnicres != null)
				btnEnicres.setOnClickListener(v -> selectEnicre());
			
			// One flag shows the OCA name taken from the chosen enicre; the others show the enicre
			// code.
			if(Company.isInyman()) {
				ViewUtils.fillString(this, R.id.empresa, this.acta.getOca());
			}else {
				ViewUtils.fillString(this, R.id.enicre, this.acta.getEnicre());	
			}
		}
		
		if(Company.isPolo())
			ViewUtils.setEnabled(this, R.id.num_acta, false);
		else if (Company.isRuiz()) {
			ViewUtils.setVisibility(this, R.id.requiereAtencion, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.requiereAtencion, this.acta.isRequiereAtencion());
			ViewUtils.setText(this, R.id.requiereAtencion, "Presupuesto");
		}
		else if (Company.isInyman()) {
			ViewUtils.fillBoolean(this, R.id.finalizadaActa, this.acta.isFinalizada());
		}

		// The listed flags relabel next inspection as the planning date. A second visit that has
		// its own planning date overrides that value.
		if(Company.isCoinsa() || Company.isUp() || Company.isRuiz() || Company.isEnier() || Company.isInmape()
                || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isAcsa() || Company.isZaragozaERP()
                || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isHerco()){
			ViewUtils.setText(this, R.id.proxima_inspeccion_text, "Fecha Planificación");
			if(this.acta.getFechaPlanificacion() != null)
				ViewUtils.fillString(this, R.id.proxima_inspeccion, df.format(this.acta.getFechaPlanificacion()));

			if(this.acta.isSegundaVisita() && this.acta.getFechaPlanningSegundaInspeccion() != null) //Fecha planning 2
				ViewUtils.fillString(this, R.id.proxima_inspeccion, df.format(this.acta.getFechaPlanningSegundaInspeccion()));
		}

		if(Company.isAsmon() || Company.isMalift()) {
			ViewUtils.setText(this, R.id.txt_n_acta, "Nº A. Industria");
			ViewUtils.setText(this, R.id.txt_fecha_acta, "Fecha A. Industria");
		}

		// Spinner position 1 stands for a second visit and 0 for a first visit; updateModel reads
		// it back the same way.
		if(Company.hasTipoInspeccionActa()){
			ViewUtils.setVisibility(this, R.id.tipo_inspeccion_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_inspeccion, View.VISIBLE);

			if(this.acta.isSegundaVisita()) {
                ViewUtils.setSpinnerItem(this, R.id.tipo_inspeccion, 1);
            }
			else {
                ViewUtils.setSpinnerItem(this, R.id.tipo_inspeccion, 0);
            }
		}

		if (Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isAcsa() || Company.isZaragozaERP()
				|| Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift()) {
			// The first-visit record found by idDorderel supplies its end time as this record's
			// start, but only when this record already has a start time.
			Acta actaPrimera = DataContext.getActas().getByIdDorderelPrimera(acta.getIdDorderel()); // Obtenemos la acta de primera visita para relacionarla

			if(actaPrimera != null && acta.getFechaInicioActa() != null){
				acta.setFechaInicioActa(actaPrimera.getFechaFin());
			}

			ViewUtils.setVisibility(this, R.id.aparatoParadoFrame, View.VISIBLE);

			if(Company.isSerkiERP() || Company.isNeuliftInmape()) {
				// Two flags load the stop reasons. The spinner lists their descriptions in list
				// order, so a position maps to a list index, and each refill restores the previous
				// choice by id.
				motivosParado = DataContext.getMotivoParadoConflictivo().getAllParados();

				ViewUtils.setVisibility(this, R.id.spinnerMotivoParado, View.VISIBLE);
				List<String> motivosParadoDescription = new ArrayList<>();
				for (MotivoParado motivo : motivosParado) {
					motivosParadoDescription.add(motivo.getDescripcion());
				}
				ViewUtils.fillSpinner(this, R.id.spinnerMotivoParado, motivosParadoDescription);

				Spinner spinnerMotivoParado = (Spinner) findViewById(R.id.spinnerMotivoParado);
				if (spinnerMotivoParado != null) {
					spinnerMotivoParado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
							MotivoParado selectedMotivo = motivosParado.get(position);
							motivoParadoSeleccionadoId = selectedMotivo.getId();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parentView) {
							// No hacer nada si no se selecciona nada
						}
					});
				}

				if (motivoParadoSeleccionadoId != -1) {
					for (int i = 0; i < motivosParado.size(); i++) {
						if (motivosParado.get(i).getId() == motivoParadoSeleccionadoId) {
							((Spinner) findViewById(R.id.spinnerMotivoParado)).setSelection(i);
							break;
						}
					}
				}
			}
			// The stopped checkbox mirrors estadoAparato 1, and the reason field is enabled only
			// when stopped. Unticking clears the reason, and every change refills the whole form.
			CheckBox aparatoParado = (CheckBox) findViewById(R.id.aparatoParado);
			if(aparatoParado != null) {
				aparatoParado.setVisibility(View.VISIBLE);
				aparatoParado.setChecked(this.acta.getEstadoAparato() == 1);
				ViewUtils.setText(this, R.id.motivoParado, this.acta.getMotivoParado());
				ViewUtils.setEnabled(this, R.id.motivoParado, (this.acta.getEstadoAparato() == 1));

				aparatoParado.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    acta.setEstadoAparato(isChecked ? 1 : 0);
                    if (!isChecked) {
                        acta.setMotivoParado(null);
                    }
                    FichaActaActivity.this.loadModel();
                });
			}
		}
		else if (Company.isBamasa()) {
			ViewUtils.setVisibility(this, R.id.segunda_inspeccion_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.segunda_inspeccion, View.VISIBLE);
			// The second inspection date is shown as text built by StringUtils.getStringDate.
			ViewUtils.fillString(this, R.id.segunda_inspeccion, StringUtils.getStringDate(this.acta.getFechaSegundaInspeccion()));
		}

		// Signature images and tap handlers are redone on every refill.
		loadFirmas();
		
		if(Company.hasCuestionarios() && Company.isAlapont()) {
			ViewUtils.setVisibility(this, View.VISIBLE, R.id.btnCuestionario, R.id.btnCuestionarioOpe);
		}
		
		ViewUtils.hideKeyboard(this);
	}

	/**
	 * Click handler for the cabin call button; it passes the number shown in telefono_cabina to
	 * ViewUtils.callContact.
	 */
	private final View.OnClickListener callClicklistener = v -> {
        if (v.getId() == R.id.btnCallCabina) {
            ViewUtils.callContact(this, R.id.telefono_cabina);
        }
    };

	/**
	 * Clears customer signatures when the incident spinner moves off value 0.
	 * acta.getIncidenciaFirma still holds the stored value here because updateModel reads the
	 * spinner only later, so the test compares the old value 0 with the new position i. For
	 * operator "12" and id 45 the file is rootPath + "/actas/A12_45". One company puts situacion
	 * in the name and also drops the OCA signature and its date.
	 */
	private class IncidenciaItemSelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			//Si incidencia de la firma cambia a cualquier otra se borra la firma del cliente
			if(acta.getIncidenciaFirma() == 0 && i > 0 && acta.getFechaFirmaCliente() != null){
				acta.setFechaFirmaCliente(null);
				String path = Company.getRootPath() + "/actas/A" + acta.getCodigoOperario() + "_" + acta.getId();
				if(Company.isAlapont()){
					path = Company.getRootPath() + "/actas/A" + acta.getCodigoOperario() + "_" + acta.getSituacion() + "_" + String.valueOf(acta.getId());
				}
				Storage.deleteFirma(path);
				ViewUtils.fillImage(FichaActaActivity.this, R.id.sign_customer, path);
				if(Company.isAlapont()){
					acta.setFechaFirmaOperario2(null);
					String path2 = Company.getRootPath() + "/actas/A" + acta.getCodigoOperario() + "_" + acta.getSituacion() + "_OCA_" + acta.getId();
					Storage.deleteFirma(path2);
					ViewUtils.fillImage(FichaActaActivity.this, R.id.sign_operario2, path2);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	}

	/**
	 * One shared listener instance, so loadModel re-attaches the same object on every refill.
	 */
	private final IncidenciaItemSelectedListener incidenciaFirmaListener = new IncidenciaItemSelectedListener();

	/**
	 * Like selectContacto, but always reads contacts by the given OCA code and replaces the
	 * device's cached list with them. The dialog position is used as an index into that list.
	 */
	private void selectContactoSerki(String codigoOca, boolean emails){
		try{
			if(this.aparato == null) return;

			// The form is saved first so typed values survive the loadModel refill after a pick.
			this.updateModel();

			List<Contacto> contactos = DataContext.getContactos().getByCodigoOca(codigoOca);
			this.aparato.setContactos(contactos);

			if(contactos == null || contactos.isEmpty()) {
				Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}

			final String[] values = StringUtils.getContactosFriendlyList(contactos, emails);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_contacto);
			// For signers, the name and floor come from the contact. For emails, the displayed
			// entry text itself becomes the PDA email.
			builder.setItems(values, (dialog, item) -> {
                if (!emails) {
                    Contacto contacto = aparato.getContactos().get(item);
                    acta.setFirmante(contacto.getNombre());
                    acta.setPisoFirmante(contacto.getPiso());
                }else {
                    acta.setEmailPDA(values[item]);
                }
                loadModel();
            });

			AlertDialog alert = builder.create();
			alert.show();

		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}
	/**
	 * Uses the device's cached contacts and loads them from storage only when they are missing or
	 * empty. No device ends early silently, and no contacts ends early with a toast. Exceptions
	 * are logged, not rethrown.
	 */
	private void selectContacto(boolean emails) {
		try {
			if(this.aparato == null) return;
			
			this.updateModel();
			
			List<Contacto> contactos = this.aparato.getContactos();
			if(contactos == null || contactos.isEmpty()) {
				contactos = DataContext.getContactos().getByAparato(this.aparato, DorderelApplication.getConfig().isContactosPorAparato(), Company.isIncluirContactosAdmin());
				this.aparato.setContactos(contactos);
			}
			if(contactos == null || contactos.isEmpty()) {
				Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}
			
			final String[] values = StringUtils.getContactosFriendlyList(contactos, emails);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_contacto);
			builder.setItems(values, (dialog, item) -> {
                if (!emails) {
                    Contacto contacto = aparato.getContactos().get(item);
                    acta.setFirmante(contacto.getNombre());
                    acta.setPisoFirmante(contacto.getPiso());
                }else {
                    acta.setEmailPDA(values[item]);
                }
                loadModel();
            });
			
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}
	
	private void askCuestionarioOpe(){
		// An open record without an operator questionnaire gets the active one of type "Ins"/"O".
		// A closed record only opens an existing questionnaire, in read-only mode.
		if( (this.acta.getFechaFin() == null) && StringUtils.isEmpty(this.acta.getCuestionarioOpeId())) {
			this.acta.setCuestionarioOpeId(DataContext.getCuestionario().getActiveCuestionarioIdByTipo("Ins", "O"));
		}
		
		if(!StringUtils.isEmpty(this.acta.getCuestionarioOpeId())) {
			Intent intent = new Intent(FichaActaActivity.this, FichaCuestionarioActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("ID", this.acta.getId());
			bundle.putString("CUESTIONARIOID", this.acta.getCuestionarioOpeId());
			bundle.putString("TIPO", "I");
			bundle.putString("DESTINATARIO", "O");
			bundle.putBoolean("PARAM_READONLY", this.acta.getFechaFin() != null);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else {
			Toast.makeText(this, "No hay ningún cuestionario activo!", Toast.LENGTH_LONG).show();
		}
	}

	private void activaContactos(){
		// Without permission to modify contacts, the sixteen form fields are made unfocusable. The
		// nombre_presidente check skips screens whose pages lack that form.
		if(!DorderelApplication.isModificarContactos() && findViewById(R.id.nombre_presidente) != null) {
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
	}
	
	/**
	 * Matches contacts to four form groups by cargo, ignoring case. Other cargos are skipped, and
	 * a later contact with the same cargo overwrites the fields of an earlier one.
	 */
	private void loadContactosModel(){
		if(findViewById(R.id.nombre_presidente) != null) {
			if(this.aparato == null) return;
			
			List<Contacto> contactos = this.aparato.getContactos();
			if(contactos == null) return;
			
			for(Contacto contacto : contactos) {
				// -1 marks that no cargo matched, so the contact fills nothing.
				int idText = -1;
				int idPiso = 0;
				int idTelefono = 0;
				int idEmail = 0;
				
				if("PRESIDENTE".equalsIgnoreCase(contacto.getCargo())) {
					idText = R.id.nombre_presidente;
					idTelefono = R.id.telefono_presidente;
					idPiso = R.id.piso_presidente;
					idEmail = R.id.email_presidente;
				}else if("SECRETARIO".equalsIgnoreCase(contacto.getCargo())) {
					idText = R.id.nombre_secretario;
					idTelefono = R.id.telefono_secretario;
					idPiso = R.id.piso_secretario;
					idEmail = R.id.email_secretario;
				}else if("PORTERO".equalsIgnoreCase(contacto.getCargo())) {
					idText = R.id.nombre_portero;
					idTelefono = R.id.telefono_portero;
					idPiso = R.id.piso_portero;
					idEmail = R.id.email_portero;
				}else if("CONTACTO".equalsIgnoreCase(contacto.getCargo())) {
					idText = R.id.nombre_contacto;
					idTelefono = R.id.telefono_contacto;
					idPiso = R.id.piso_contacto;
					idEmail = R.id.email_contacto;
				}
				
				if(idText != -1) {
					ViewUtils.fillString(this, idText, contacto.getNombre());	
					ViewUtils.fillString(this, idTelefono, contacto.getTelefono());
					ViewUtils.fillString(this, idPiso, contacto.getPiso());
					ViewUtils.fillString(this, idEmail, contacto.getEmail());
				}
			}
		}
	}
	
	/**
	 * List mode fills the contacts list; otherwise the contact form is filled. forceReload
	 * re-reads storage, as after the contact editor returns OK.
	 */
	private void loadContactos(boolean listMode, boolean forceReload) {
		// Primero cargamos los contactos del aparato
		if(this.aparato == null) return;
		
		List<Contacto> contactos = this.aparato.getContactos();
		if(contactos == null || forceReload) {
			contactos = DataContext.getContactos().getByAparato(this.aparato, DorderelApplication.getConfig().isContactosPorAparato(), Company.isIncluirContactosAdmin());
			this.aparato.setContactos(contactos);
		}
		
		if(!listMode) {
			loadContactosModel();			
		}
		else {
			ListView listView = (ListView)findViewById(R.id.list_contactos);
			if(listView != null) {

				boolean puedoModificar = DorderelApplication.isModificarContactos();
				ContactosAdapter adapter = null;
				// The filter reads the selected spinner text. Administrator contacts have a
				// non-empty admin code, client contacts have neither code, and contract contacts
				// have a contract code equal to the device's guiasContrapeso. Any other text, or
				// no selection, shows all contacts.
				if(Company.isAPM()){
					String TipoContacto = (String) ViewUtils.getSpinnerSelectionItem(this, R.id.spTipoContacto);

					List<Contacto> contactosFilter = new ArrayList<>();
					if(TipoContacto != null){
						switch (TipoContacto) {
							case "Contactos administrador":
								for (Contacto contacto: contactos) {
									if(!contacto.getCodigoAdmin().isEmpty()){contactosFilter.add(contacto);}
								} break;
							case "Contactos cliente" :
								for (Contacto contacto: contactos) {
									if(contacto.getCodigoContrato().isEmpty() && contacto.getCodigoAdmin().isEmpty()){contactosFilter.add(contacto);}
								} break;
							case "Contactos contrato" :
								for (Contacto contacto: contactos) {
									if(!contacto.getCodigoContrato().isEmpty() && contacto.getCodigoContrato().equals(aparato.getGuiasContrapeso())){contactosFilter.add(contacto);}
								} break;
							default:
								contactosFilter = contactos; break;
						}
					}else{
						contactosFilter = contactos;
					}
					// The adapter is read-only when the record is closed or contact changes are
					// not allowed.
					adapter = new ContactosAdapter(this, R.layout.contactos_row, contactosFilter, acta.getFechaFin() != null || (!puedoModificar? true : false), this);
				}else{
					adapter = new ContactosAdapter(this, R.layout.contactos_row, contactos, acta.getFechaFin() != null || (!puedoModificar? true : false), this);
				}
				listView.setAdapter(adapter);
				// Adding is allowed on open records when changes are permitted or for the listed
				// flags; otherwise the button is removed from the layout.
				if(acta.getFechaFin() == null && (puedoModificar || Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isCoinsa() || Company.isUp() || Company.isEnier()
                        || Company.isInmape() || Company.isSerkiERP() || Company.isAcsa() || Company.isZaragozaERP()
                        || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isHerco())) {
					findViewById(R.id.btnAddContacto).setOnClickListener(v -> editContacto(null));
					
				}else  {
					findViewById(R.id.btnAddContacto).setVisibility(View.GONE);
				}

				if(Company.isAPM()){
					// The search text filters the adapter's items on every change.
					EditText searh_box = findViewById(R.id.search_box);
					searh_box.setVisibility(View.VISIBLE);
					ContactosAdapter finalAdapter = adapter;
					searh_box.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							finalAdapter.getFilter().filter(s);
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						@Override
						public void afterTextChanged(Editable s) {}
					});
				}
			}
		}
	}
	
	private void askCuestionarioCliente(){
		// Only two items are offered, yes and no. Yes on an open record whose questionnaire id is
		// empty, "NO" or "EMAIL" fetches the active client questionnaire; no stores "NO".
		final CharSequence[] items = { getString(R.string.si), getString(R.string.no)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(R.string.realizar_cuesionario);
		builder.setItems(items, (dialog, which) -> {
            if(which == 0) {
                if( (acta.getFechaFin() == null) && (StringUtils.isEmpty(acta.getCuestionarioId()) || StringUtils.isEquals(acta.getCuestionarioId(), "NO") || StringUtils.isEquals(acta.getCuestionarioId(), "EMAIL"))) {
                    acta.setCuestionarioId(DataContext.getCuestionario().getActiveCuestionarioIdByTipo("Ins", "C"));
                }

                if(!StringUtils.isEmpty(acta.getCuestionarioId())) {
                    Intent intent = new Intent(FichaActaActivity.this, FichaCuestionarioActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("ID", acta.getId());
                    bundle.putString("CUESTIONARIOID", acta.getCuestionarioId());
                    bundle.putString("TIPO", "I");
                    bundle.putString("DESTINATARIO", "C");
                    bundle.putBoolean("PARAM_READONLY", acta.getFechaFin() != null);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(FichaActaActivity.this, "No hay ningún cuestionario activo!", Toast.LENGTH_LONG).show();
                }
            }
            else if (which == 1) {
                acta.setCuestionarioId("NO");
            }
            else {
                acta.setCuestionarioId("EMAIL");
            }
        });
		builder.setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());
		builder.show();
	}
	
	/**
	 * Signature files share a prefix made of the root path, "/actas/A", the operator code and, for
	 * one company, "_" plus a non-null situacion. Operator "12" and id 45 give A12_45 for the
	 * customer, A12_OP1_45 for the operator and A12_OCA_45 for the third signature.
	 */
	private void loadFirmas() {
		String path = Company.getRootPath() + "/actas/A" + this.acta.getCodigoOperario() + ((Company.isAlapont() && this.acta.getSituacion() != null) ? "_" + this.acta.getSituacion() : "");
		String id = String.valueOf(this.acta.getId());
		
		View img = findViewById(R.id.sign_customer);
		if(img != null) {
			// Tapping opens the signature pad only while the record is editable under the shared
			// rule; the images are drawn either way.
			if(this.acta.getFechaFin() == null || (Company.hasControlSegundaInspeccionActa() && this.acta.getFechaPlanningSegundaInspeccion() != null && this.acta.getFechaRealizacionSegundaInspeccion() == null)) {
				img.setOnClickListener(view -> showFirma(path + "_" + id, SIGNATURE_CUSTOMER_ACTIVITY));
				findViewById(R.id.sign_operario1).setOnClickListener(view -> showFirma(path + "_OP1_" + id, SIGNATURE_OPERARIO_ACTIVITY));
				ViewUtils.setOnClickListener(this, R.id.sign_operario2, view -> showFirma(path + "_OCA_" + id, SIGNATURE_OPERARIO2_ACTIVITY));
			}
			
			ViewUtils.fillImage(this, R.id.sign_customer, path + "_" + id);
			ViewUtils.fillImage(this, R.id.sign_operario1, path + "_OP1_" + id);
			ViewUtils.fillImage(this, R.id.sign_operario2, path + "_OCA_" + id);
		}
	}
	
	private void showFirma(String id, int requestCode) {
		// The form is saved first so the incident value checked below is current.
		this.updateModel();
        // For one company, the customer and OCA signatures are refused when the incident is 1 or
        // 3.
        if (Company.isAlapont() && (requestCode == SIGNATURE_CUSTOMER_ACTIVITY || requestCode == SIGNATURE_OPERARIO2_ACTIVITY)
                  && (acta.getIncidenciaFirma() == 1 || acta.getIncidenciaFirma() == 3))
        {
                Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();
                return;
        }

		// The pad receives file_id; a RESULT_OK stamps the matching date in onActivityResult.
		Intent signatureIntent = new Intent(this, SignatureActivity.class);
  		Bundle bundle = new Bundle();
  		bundle.putString("file_id", id);
  		signatureIntent.putExtras(bundle);
  		startActivityForResult(signatureIntent, requestCode);
	}
	
	/**
	 * Photos are loaded once per record and cached; one company loads only photos not yet sent.
	 */
	private void loadFotos() {
		List<Foto> fotos = this.acta.getFotos();

		if(fotos == null){
				if(Company.isAlapont()) {
					fotos = DataContext.getFotos().getByIdInspeccionAndNotSended(this.acta.getId());
				}else {
					fotos = DataContext.getFotos().getByIdInspeccion(this.acta.getId());
				}
			this.acta.setFotos(fotos);
		}

		FotosAdapter adapter = new FotosAdapter(this, fotos, this.deleteFotoListener);
		GridView gridView = (GridView)findViewById(R.id.fotos);
		if(gridView != null)
			gridView.setAdapter(adapter);

		ImageButton btnFoto = (ImageButton)findViewById(R.id.btnFoto);
		if(btnFoto != null) {
			// Camera capture follows the shared read-only rule. The file URI comes from
			// Storage.getImageFileUri("I"), and nothing starts when it is null.
			if(this.acta.getFechaFin() != null &&
					( !Company.hasControlSegundaInspeccionActa() || this.acta.getFechaPlanningSegundaInspeccion() == null || this.acta.getFechaRealizacionSegundaInspeccion() != null)){
				btnFoto.setVisibility(View.GONE);
			}
			else {
				btnFoto.setOnClickListener(view -> {
					photoFileUri = Storage.getImageFileUri("I");
					if (photoFileUri != null) {
						Intent captureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
						captureImage.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
						startActivityForResult(captureImage, CAPTURE_IMAGE_ACTIVITY);
					}
				});
			}
		}

		ImageButton btnSelectFoto = (ImageButton)findViewById(R.id.btnSelectFoto);
		if(Company.isDaber()) {
			btnSelectFoto.setVisibility(View.GONE);
		}
		if(btnSelectFoto != null) {
			// A gallery pick is offered only while the record has no end date, without the
			// second-inspection exception used for the camera. With multi-select enabled, a
			// chooser lets several images be picked.
			if(this.acta.getFechaFin() == null) {
				btnSelectFoto.setOnClickListener(view -> {

					if(Company.activarSeleccionMultipleFotos()) {
						photoFileUri = null;
						Intent selectImage = new Intent(Intent.ACTION_PICK);
						selectImage.setType("image/*");
						selectImage.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
						startActivityForResult(Intent.createChooser(selectImage, getString(R.string.seleccionar_fotos)), SELECT_IMAGE_ACTIVITY);
					}else {
						photoFileUri = null;
						Intent selectImage = new Intent(Intent.ACTION_PICK);
						selectImage.setType("image/*");

						startActivityForResult(selectImage, SELECT_IMAGE_ACTIVITY);
					}
				});
			}else {
				btnSelectFoto.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Copies one cargo's form fields into the device's contacts. It finds the first contact with
	 * that cargo, creates one when none exists and a name, floor or phone is filled, and returns
	 * early if all four values are unchanged. A change clears fechaTraspaso, the same null that
	 * markAsNotSended uses for items not yet sent.
	 */
	private void updateContact(String cargo, int idText, int idPiso, int idTelefono, int idEmail) {
		if(this.aparato == null || this.aparato.getContactos() == null) return;
		
		Contacto contacto = null;
		for(final Contacto item : this.aparato.getContactos()) {
			if(cargo.equalsIgnoreCase(item.getCargo())) {
				contacto = item;
				break;
			}
		}
		
		String nombre = ViewUtils.getStringView(this, idText, null);
		String piso = ViewUtils.getStringView(this, idPiso, null);
		String telefono = ViewUtils.getStringView(this, idTelefono, null);
		String email = ViewUtils.getStringView(this, idEmail, null);
		
		if(contacto == null) {
			if(StringUtils.isEmpty(nombre) && StringUtils.isEmpty(piso) && StringUtils.isEmpty(telefono)) return;
			
			contacto = new Contacto();
			contacto.setFecha(new Date());
			contacto.setCodigoCliente(this.aparato.getCodigoCliente());
			contacto.setCodigoAparato(this.aparato.getCodigoAparato());
			contacto.setCargo(cargo);
			contacto.setEmail(email);
		
			this.aparato.getContactos().add(contacto);
		}
		if(StringUtils.isEquals(nombre, contacto.getNombre()) && StringUtils.isEquals(piso, contacto.getPiso()) && StringUtils.isEquals(telefono, contacto.getTelefono()) && StringUtils.isEquals(email, contacto.getEmail())) return;
		
		contacto.setNombre(nombre);
		contacto.setPiso(piso);
		contacto.setTelefono(telefono);
		contacto.setEmail(email);
		contacto.setFechaTraspaso(null);
	}
	
	/**
	 * Copies view values into the record. Each read passes the current value as its fallback, so a
	 * field with no view keeps its data.
	 */
	private void updateModel() {
		this.acta.setNumActa(ViewUtils.getStringView(this, R.id.num_acta, this.acta.getNumActa()));
		this.acta.setFirmante(ViewUtils.getStringView(this, R.id.firmante, this.acta.getFirmante()));
		this.acta.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, this.acta.getObservaciones()));
		
		if(Company.isRuiz()) {
			this.acta.setRequiereAtencion(ViewUtils.getBooleanView(this, R.id.requiereAtencion, this.acta.isRequiereAtencion())); 
		}
		else if (Company.isInyman()) {
			this.acta.setFinalizada(ViewUtils.getBooleanView(this, R.id.finalizadaActa, this.acta.isFinalizada()));
			this.acta.setSituacion(ViewUtils.getSpinnerView(this, R.id.gravedad_acta, this.acta.getSituacion()));
		}
		else if (Company.isAlapont()){
			// This company also reads the notice number, floor, incident, stopped box and email.
			this.acta.setNumAviso(ViewUtils.getStringView(this, R.id.num_aviso, this.acta.getNumAviso()));
			this.acta.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, this.acta.getPisoFirmante()));
			this.acta.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, this.acta.getIncidenciaFirma()));
			this.acta.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato, this.acta.getEstadoAparato() == 1) ? 1 : 0);
			this.acta.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, this.acta.getEmailPDA()));
		}else if(Company.isSerkiERP() || Company.isAcsa() || Company.isZaragozaERP()
				|| Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift()){
			this.acta.setMotivoParado(ViewUtils.getStringView(this, R.id.motivoParado, this.acta.getMotivoParado()));
		}

		if(this.aparato != null)
			this.aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, this.aparato.getLlavin()));

		if(Company.hasTipoInspeccionActa()){
			// Position 1 means second visit, and the current flag is the fallback when the spinner
			// is absent.
			int tipoInspeccion = ViewUtils.getSpinnerSelectionView(this, R.id.tipo_inspeccion, this.acta.isSegundaVisita() ? 1 : 0);
			this.acta.setSegundaVisita(tipoInspeccion == 1);
		}

		// On second visits under the new process, the typed record number is also stored as
		// numActa2, so numActa and numActa2 end up equal.
		if(Company.hasNewProcesActa() && this.acta.isSegundaVisita()) {
			EditText editViewNumActa = (EditText)findViewById(R.id.num_acta);
			if(editViewNumActa != null){
				String num_acta = editViewNumActa.getText().toString();
				acta.setNumActa2(num_acta);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Each case matches the request code given when the child screen was started.
		switch(requestCode) {
			case IntentIntegrator.REQUEST_CODE:
			case CB_END_REQUEST_CODE_FINAL:
				// The ZXing parser is given IntentIntegrator.REQUEST_CODE in both cases, so
				// results under the QR button's own code are parsed as well.
				IntentResult result = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, intent);
				BarcodeInfo barcodeInfo = new BarcodeInfo(result);
				Acta actaLeida = null;

				// A mismatch between the scanned device code and the record's only shows a toast
				// here; what follows depends on BarcodeInfo.isValid.
				if (barcodeInfo.getCodigoAparato() != null && !barcodeInfo.getCodigoAparato().isEmpty()){
					if (this.acta.getCodigoAparato() != null && this.acta.getCodigoAparato().equals(barcodeInfo.getCodigoAparato())){
						Log.i("RESULTADO", "Son iguales");
					} else {
						Toast.makeText(this, getString(R.string.invalid_barcode), Toast.LENGTH_LONG).show();
						Log.i("RESULTADO", "Son diferentes");
					}
				} else {
					Log.e("ERROR", "barcodeInfo.codigoAparato está vacío o nulo. No se puede comparar.");
				}

				if (barcodeInfo.isValid()) {
					// A valid scan of this record's device stamps the marking time, stores the
					// code suffix as enicre for one flag, then saves and refills. A valid scan of
					// another device stamps the record with this id and that device code, if one
					// exists.
					if (this.acta.getCodigoAparato() != null && this.acta.getCodigoAparato().equals(barcodeInfo.getCodigoAparato())) {
						this.acta.setFechaMarcaje(new Date());
                        if(Company.isSerkiERP())
                        	this.acta.setEnicre(barcodeInfo.getSufix());
						updateModel();
						DataContext.getActas().update(this.acta);
						loadModel();
					} else {
						if (barcodeInfo.isValid()) {
							actaLeida = DataContext.getActas().getByIdAndCodigoAparato(acta.getId(),barcodeInfo.getCodigoAparato());
						}
						if (actaLeida != null) {
							// Acta con el mismo id y el código de aparato leído
							actaLeida.setFechaMarcaje(new Date());
							DataContext.getActas().update(actaLeida);
						}
					}
				} else {
					Toast.makeText(this, getString(R.string.invalid_barcode), Toast.LENGTH_LONG).show();
					// Three flags close the screen on an invalid scan.
					if(Company.isLevagalia() || Company.isAso() || Company.isOmegaVitoria()) {
						finish();
					}
				}
				break;
			case SIGNATURE_CUSTOMER_ACTIVITY:
				if(resultCode == Activity.RESULT_OK) {
					// Each signature result stamps its matching date and redraws the three images.
					this.acta.setFechaFirmaCliente(new Date());
                    loadFirmas();
				}
				break;
			case SIGNATURE_OPERARIO_ACTIVITY:
				if(resultCode == Activity.RESULT_OK) {
					this.acta.setFechaFirmaOperario(new Date());
                    loadFirmas();
				}
				break;
			case SIGNATURE_OPERARIO2_ACTIVITY:
				if(resultCode == Activity.RESULT_OK) {
					this.acta.setFechaFirmaOperario2(new Date());
                    loadFirmas();
				}
				break;

			case CAPTURE_IMAGE_ACTIVITY:
				if(resultCode == Activity.RESULT_OK) {
					// The photo's name is the encoded path of the URI chosen before launch. The
					// photo is linked to the record and its device and added to the cached list,
					// which is created if needed.
					if (photoFileUri != null){
							String fileName = photoFileUri.getEncodedPath();
							Foto foto = Foto.create(this.acta);
							foto.setNombre(fileName);
							foto.setCodigoAparato(this.acta.getCodigoAparato());

							if(this.acta.getFotos() == null) {
								this.acta.setFotos(new ArrayList<>());
							}
							this.acta.getFotos().add(foto);
					}
					loadFotos();
				} else {
					Toast.makeText(FichaActaActivity.this, "No se ha podido realizar la foto!", Toast.LENGTH_LONG).show();
				}
				break;
			case SELECT_IMAGE_ACTIVITY:
				if(resultCode == Activity.RESULT_OK){
					if(this.acta.getFotos() == null) {
						this.acta.setFotos(new ArrayList<>());
					}
					// Multi-select reads every ClipData item, or the single data URI when there is
					// no ClipData. URIs that Storage cannot resolve to a path are skipped. Single
					// select keeps the URI in photoFileUri.
					if(Company.activarSeleccionMultipleFotos()) {
						if(intent.getClipData() != null) {
							ClipData Datos = intent.getClipData();
							for (int i = 0; i < Datos.getItemCount(); i++) {
								String fileName = Storage.getRealPathFromURI(this, Datos.getItemAt(i).getUri());
								if (fileName != null) {
									this.acta.getFotos().add(Foto.create(acta, fileName));
								}
							}
						}else if (intent.getData() != null) {
							String fileName = Storage.getRealPathFromURI(this, intent.getData());
							if (fileName != null) {
								this.acta.getFotos().add(Foto.create(acta, fileName));
							}
						}
					}else {
						photoFileUri = intent.getData();
						if (photoFileUri != null) {
							String fileName = Storage.getRealPathFromURI(this, photoFileUri);
							Foto foto = Foto.create(this.acta);
							foto.setNombre(fileName);
							foto.setCodigoAparato(this.acta.getCodigoAparato());
							this.acta.getFotos().add(foto);
						}
					}
					loadFotos();
				}else {
					Toast.makeText(FichaActaActivity.this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
				}
				break;
			case CODIGO_PUNTO_GET:
				if(resultCode == Activity.RESULT_OK) {
					// A picked point is rejected when any line of the same record already uses
					// that code; the return then exits onActivityResult at once.
					String codigoPunto = intent.getStringExtra("CODIGO_PUNTO");
					String descPunto = intent.getStringExtra("DESCRIPCION_PUNTO");
					
					//Ponemos el punto seleccionado en la línea
					int lineaActaId = intent.getIntExtra("LINEA_ACTA_ID", 0);
					LineaActa linea = DataContext.getActas().getLineaByIdLinea(lineaActaId);
					PuntoActa punto = DataContext.getActas().getPuntoByCodigo(codigoPunto);

					Acta ac = linea.getActa();
					List<LineaActa> codigosPuntos = DataContext.getActas().getAllLineasByIdActa(ac.getId(), false);
					if (codigosPuntos != null) {
						boolean contenido = false;

						for (LineaActa lineaActa : codigosPuntos) {
							if (StringUtils.isEquals(lineaActa.getCodigoPunto(), codigoPunto)) {
								contenido = true;
								break;
							}
						}

						if(contenido){
							Toast.makeText(this, "No se puede seleccionar un punto ya indicado", Toast.LENGTH_LONG).show();
							return;
						}
					}

					linea.setCodigoPunto(codigoPunto);
					linea.setPunto(descPunto);

					// Severity follows the point's defect type: "L" gives Leve with 12 months, "G"
					// gives Grave with 6, and "M" gives Muy Grave with 0. Other types leave both
					// fields unchanged.
					if(StringUtils.isEquals(punto.getTipoDefecto(),"L")){
						linea.setTipoGravedad("Leve");
						linea.setMesesSubsanacion("12");
					} else if (StringUtils.isEquals(punto.getTipoDefecto(),"G")){
						linea.setTipoGravedad("Grave");
						linea.setMesesSubsanacion("6");
					} else if (StringUtils.isEquals(punto.getTipoDefecto(),"M")) {
						linea.setTipoGravedad("Muy Grave");
						linea.setMesesSubsanacion("0");
					}

					DataContext.getActas().update(linea);
					// A forced reload so the list shows the stored line.
					loadChecklist(true);
				}
				break;
			case CONTACTOS_ACTIVITY:
				if(resultCode == Activity.RESULT_OK) {
					loadContactos(true, true);
				}
				break;
			case RECORDATORIOS_ACTIVITY:
				// Recordatorio creado, recargamos la lista
				if(resultCode == Activity.RESULT_OK) {
					loadRecordatorios();	
					Toast.makeText(this, getString(R.string.recordatorio_creado), Toast.LENGTH_LONG).show();
				}
				break;
			case TRABAJOS_OPERARIO_ACTIVITY:
				if(resultCode == Activity.RESULT_OK && intent != null) {
				    Date inicio, fin = null;
                    String codigoOperario = intent.getStringExtra("OPERARIO");
                    String operario = intent.getStringExtra("NOMBRE");
                    String firma = intent.getStringExtra("FIRMA");
                    boolean tiempoCompleto = intent.getBooleanExtra("TIEMPO_COMPLETO", false);

                    // A missing INICIO becomes time 0, and FIN stays null unless present.
                    inicio = new Date(intent.getLongExtra("INICIO", 0));
                    if (intent.hasExtra("FIN")) {
                        fin = new Date(intent.getLongExtra("FIN", 0));
                    }
                    // addTrabajo puts the new entry into the cached list, and the list is redrawn.
                    this.acta.addTrabajo(codigoOperario, operario, inicio, fin, firma, tiempoCompleto);
                    loadOperarios();
				}
				break;
				case OBSERVACIONES_FOTO_ACTIVITY:
					if(resultCode == Activity.RESULT_OK && intent != null) {
						// Ids of 0 or less, including the -1 default, are ignored.
						int fotoId = intent.getIntExtra("PARAM_RESULT_ID", -1);
						if (fotoId > 0) {
							String observaciones = intent.getStringExtra("PARAM_RESULT_OBSERVACIONES");
							asignaObservacionesFoto(fotoId, observaciones);
						}
					}
            		break;
            // Request code 2000 runs saveModel when it returns OK with data.
            case 2000:
            	if (resultCode == Activity.RESULT_OK && intent != null) {
            		saveModel();
				}
            	break;
		}
	}

	/**
	 * Makes sure the photos are loaded, then stores the notes on the photo with that id.
	 */
	private void asignaObservacionesFoto(int fotoId, String observaciones) {
		if (fotoId <= 0) return;

		loadFotos();

		if (this.acta.getFotos() == null) return;

		for (Foto foto : acta.getFotos()) {
			if (foto.getId() == fotoId) {
				foto.setObservaciones(observaciones);
				DataContext.getFotos().update(foto);
				break;
			}
		}
	}
	
	/**
	 * Collects every failure into one toast instead of stopping at the first, and returns true
	 * only when none was found.
	 */
	private boolean validateModel() {
		String message = "";
		boolean error = false;

		if (Company.isSerkiERP() && this.acta.getEstadoAparato() == 1 && StringUtils.isEmpty(this.acta.getMotivoParado())){
			error = true;
			message += getString(R.string.error_motivo_parado) + "\n";

		}
		
		// A signer name is required unless the flag set exempts it or the incident spinner is 1 or
		// 3. The spinner falls back to the stored incident when absent.
		if(!Company.isInyman() && !Company.isBamasa() && !Company.isMalift() && StringUtils.isEmpty(this.acta.getFirmante()) && ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, this.acta.getIncidenciaFirma()) != 3 && ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, this.acta.getIncidenciaFirma()) != 1
				&& (!Company.isAlapont() || (ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, this.acta.getIncidenciaFirma()) != 3 && ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, this.acta.getIncidenciaFirma()) != 1))
        ) {
			error = true;
			message += "Debe especificar el firmante!\n";
		}

		// The operator signature date is required for every company.
		if (this.acta.getFechaFirmaOperario() == null) {
			error = true;
			message += "Falta la firma del operario!\n";
		}

		if (this.acta.getEnicre() == null && Company.isPolo()){
			error = true;
			message += "Debe especificar el Enicre!\n";
		}
				
		// The customer/OCA signature is required except for two flags and, for one company, when
		// the incident is 1 or 3.
		if(!Company.isInyman() && !Company.isMalift() && this.acta.getFechaFirmaCliente() == null
				&& (!Company.isAlapont() || (ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, this.acta.getIncidenciaFirma()) != 3 && ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, this.acta.getIncidenciaFirma()) != 1))
        ) {
			error = true;
			message += "Falta la firma del OCA!\n";
		}

		if (error) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		
		return !error;
	}
	
	/**
	 * Final save. Validation runs on fresh form data, and a failure stops here with the toast from
	 * validateModel.
	 */
	private void saveModel() {
		this.updateModel();
		
		if (!this.validateModel()) return;
		
		if(Company.isInyman()) {
			// For one flag, an unfinished record can be stored without an end time after
			// confirmation, and a finished one gets its end time. Both paths clear fechaTraspaso,
			// store the record and finish with RESULT_OK.
			if(!this.acta.isFinalizada()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.msg_acta_nofinalizada)
				       .setCancelable(false)
				       .setIcon(android.R.drawable.ic_dialog_alert)
				       .setPositiveButton(R.string.si, (dialog, id) -> {
                            dialog.cancel();

                            acta.setFechaTraspaso(null);
                            DataContext.getActas().update(acta);

                            setResult(RESULT_OK);
                            finish();
                        })
				       .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
				builder.create().show();

			}
			else {
				this.acta.setFechaFin(new Date());

				this.acta.setFechaTraspaso(null);
                DataContext.getActas().update(acta);

				setResult(RESULT_OK);
				finish();
				return;
			}
		}
		else {
			// All other companies mark the record finished. A second visit with realization
			// tracking stamps the realization date and fills a missing end time. One flag stamps
			// realization when an end time already exists. Otherwise the end time is set to now.
			this.acta.setFinalizada(true);
			if(Company.hasFechaRealizacionSegundaInspeccionActa()&& this.acta.isSegundaVisita()) {
				this.acta.setFechaRealizacionSegundaInspeccion(new Date());
				if(this.acta.getFechaFin() == null){ this.acta.setFechaFin(new Date()); }
			}
			else if (Company.isMalift() && this.acta.getFechaFin() != null){
                this.acta.setFechaRealizacionSegundaInspeccion(new Date());
            }
			else {
				this.acta.setFechaFin(new Date());
			}
			acta.setFechaTraspaso(null);

			// Under the flag set, supervisors also get the audit screen for the device; the user
			// is looked up by the current operator code.
			if((Company.isAsmon() || Company.isMalift()) && DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario()).isSupervisor()) {
				Intent intent = new Intent(this, FichaAuditoriaActivity.class);
				intent.putExtra("CODIGO_APARATO", acta.getCodigoAparato());
				startActivity(intent);
			}

			if(Company.hasActas()) {
				// Pending records are sent on a background single-thread executor. Failures are
				// only logged, and the screen does not wait for the send.
				Executors.newSingleThreadExecutor().execute(() -> {
					try {
						SyncData syncData = new SyncData(this); syncData.sendActas();
					} catch (Exception ex) {
						Log.w(TAG, ex);
					}
				});
			}

			// Without a QR marking, this flag asks for a validation code. A valid code stamps the
			// marking time if missing and calls saveModel again, which now sees getNumFichajesQR
			// equal to 1 and goes on to the store step.
			if(Company.isSerkiERP() && this.acta.isFinalizada() && this.getNumFichajesQR() == 0){
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.atencion);
					builder.setMessage(getString(R.string.faltan_fichajes) + "\n\nIntroduzca el código de validación:");

					final EditText input = new EditText(this);
					input.setTransformationMethod(PasswordTransformationMethod.getInstance());
					builder.setView(input);

					builder.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
                        if (checkPassword(input.getText().toString())) {
                            dialog.cancel();
                            Date now = new Date();

                            if (acta.getFechaMarcaje() == null) {
                                acta.setFechaMarcaje(now);
                            }

                            saveModel();
                        } else {
                            Toast.makeText(this, "Código inválido!", Toast.LENGTH_LONG).show();
                        }
                    });
					builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
					builder.show();
					return;
			}

			if (Company.isSerkiERP() && this.acta.getEstadoAparato() == 1){
				// For stopped devices, the chosen spinner reason is turned into its code.
				if (this.motivoParadoSeleccionadoId != -1){
					for (MotivoParado motivoParado : this.motivosParado) {
						if (motivoParado.getId() == this.motivoParadoSeleccionadoId) {
							this.acta.setMotivoParadoSpinner(motivoParado.getCodigo());
							break;
						}
					}
				}
			}
		// The record is stored and the screen closes with RESULT_OK.
		DataContext.getActas().update(this.acta);

		setResult(RESULT_OK);
		finish();
        }
	}
	
	/**
	 * New records are deleted. The listed flags clear the start and travel times of an open
	 * record. Two other flags reset the dates and the finished flag, set fechaTraspaso to now,
	 * then store.
	 */
	private void discardModel() {
		if(this.isNew) {
			DataContext.getActas().delete(this.acta);
		}

		if((Company.isSerkiERP() || Company.isAcsa() || Company.isZaragozaERP() || Company.isZaragoza()
                || Company.isElectricidadAragon() || Company.isKronolift()|| Company.isAlapont()) && acta.getFechaFin() == null){
			//Si se cancela sin finalizar, quitamos la fecha de inicio y de desplazamiento
			acta.setFechaInicio(null);
			acta.setFechaDesplazamiento(null);
			DataContext.getActas().update(this.acta);

		}

		if(Company.isInyman() || Company.isAutesa()) {
			this.acta.setFechaInicio(null);
			this.acta.setFechaDesplazamiento(null);
			this.acta.setFechaFin(null);
			this.acta.setFinalizada(false);
			this.acta.setFechaTraspaso(new Date());

			DataContext.getActas().update(this.acta);
		}
	}

	/**
	 * Opens the contact editor, passing the contact id when editing; a RESULT_OK reloads the
	 * contact list.
	 */
	@Override
	public void editContacto(Contacto contacto) {
		Intent intent = new Intent(this, FichaContactoActivity.class);
		if(contacto != null) {
			intent.putExtra("PARAM_ID", contacto.getId());
		}
		intent.putExtra("PARAM_CODIGO_APARATO", this.acta.getCodigoAparato());
		startActivityForResult(intent, CONTACTOS_ACTIVITY);
	}
	
	//Seleccionar enicres
	private void selectEnicre(){
		try {
			// Lists the stored enicres, or shows a toast asking to download masters when there are
			// none. A pick stores the code, and for two flags the name as OCA, then refills the
			// form.
			final List<Enicre> enicres = DataContext.getActas().getEnicres();
			final String[] items = (!enicres.isEmpty() ? DataContext.getActas().getEnicresArray(enicres) : null);
			if(enicres.isEmpty()) {
				Toast.makeText(this, "No hay enicres. Descargar maestros.", Toast.LENGTH_LONG).show();
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Company.isInyman() ? "OCA" : "Enicre");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					final Enicre rae = enicres.get(item);
					acta.setEnicre(rae.getCodigo());
					
					if(Company.isInyman() || Company.isSoren()) {
						acta.setOca(rae.getNombre());
					}
					loadModel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}
	
	/**
	 * Counts QR markings as 0 or 1, based on whether fechaMarcaje is set.
	 */
	private int getNumFichajesQR() {
		return acta.getFechaMarcaje() != null ? 1 : 0;
	}
	
	/**
	 * Back is ignored, so the screen closes only through the save or cancel actions.
	 */
	@Override
	public void onBackPressed() {
		// El botón atrás no cierra la ficha
		return;
	}
	
	@Override
	public String getCodigoAparato() {
		// Device code of the current record, for ICodigoAparato callers.
		return acta.getCodigoAparato();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    // Only the reminder list gets a menu; one company also gets an edit item.
	    if(v.getId() == R.id.list_recordatorios) {
	    	menu.add(Menu.NONE, RECORDATORIO_MARK_AS_NOT_SENDED, 1, R.string.mark_as_not_sended);
	    	if(Company.isCarrillo())
	    		menu.add(Menu.NONE, RECORDATORIO_EDIT, 2, R.string.edit_recordatorio);
	    }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case RECORDATORIO_MARK_AS_NOT_SENDED:
				markAsNotSended();
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Reads the position left in the tag by the long-press handler. An item that already has no
	 * fechaTraspaso is left alone.
	 */
	private void markAsNotSended() {
		ListView listView = (ListView)findViewById(R.id.list_recordatorios);
		if(listView.getTag() == null) return;
		int position = (int)listView.getTag();

		final RecordatoriosAdapter adapter = (RecordatoriosAdapter)listView.getAdapter();
		Recordatorio recordatorio = adapter.getItem(position);
		if(recordatorio != null && recordatorio.getFechaTraspaso() != null) {
			recordatorio.setFechaTraspaso(null);
			DataContext.getRecordatorios().update(recordatorio);
			Toast.makeText(this, R.string.marked_as_not_sended, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Accepts one of three codes. On 4 March, Calendar.MONTH is 2, so for operator 12 password1 is
	 * 3×4×12 = "144". password2 appends the device code and "I", and password3 is the first four
	 * characters of StringUtils.getSHA256 of password2. The accepted code is stored on the record.
	 * Integer.parseInt needs a numeric operator code.
	 */
	private boolean checkPassword(String password){
		Calendar c = Calendar.getInstance();
		int operario = Integer.parseInt(acta.getCodigoOperario());
		String password1 = Integer.toString ((c.get (Calendar.MONTH) + 1) * c.get (Calendar.DATE) * operario);
		String password2 = password1 + acta.getCodigoAparato() + "I";
		String password3 = StringUtils.left(StringUtils.getSHA256(password2), 4);

		if((!StringUtils.isEmpty(password1) && (StringUtils.isEquals(password, password1) || StringUtils.isEquals(password, password2))) || StringUtils.isEquals(password, password3)) {
			acta.setPassPda(password);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Close button in the action bar; it runs doCancel.
	 */
	private class CancelActaAction extends ActionBar.AbstractAction {

		public CancelActaAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}

	}

	/**
	 * Save button, set as the home action only for editable records; it runs doAccept.
	 */
	private class SaveActaAction extends ActionBar.AbstractAction {

		public SaveActaAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}

	}
}
