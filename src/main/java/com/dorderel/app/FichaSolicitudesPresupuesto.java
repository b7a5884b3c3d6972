/*
 * Shows one SolicitudPresupuesto record on three swipeable pages: a form, a materials list and a
 * photo grid. The record is loaded by id from DataContext, or built and stored at once when no
 * record matches. isNew decides whether the pages are editable, whether the save action exists and
 * whether cancelling deletes the record. updateModel copies form values into the record and
 * loadModel copies them back; both run on every page change and on resume. Pickers for device,
 * article, camera, gallery and photo notes report back through onActivityResult. Saving validates,
 * may ask for confirmation, writes the record and finishes with RESULT_OK.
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
import android.widget.Button;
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
import com.dorderel.models.Articulo;
import com.dorderel.models.Foto;
import com.dorderel.models.Material;
import com.dorderel.models.SolicitudPresupuesto;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FichaSolicitudesPresupuesto extends Activity {
	
	/**
	 * Page layouts in tab order. Each index must match CONTENT_TITLES, and loadPageLayout compares
	 * these layout ids to decide what to load.
	 */
	private static final int[] CONTENT_VIEWS = { R.layout.solicitud_presupuesto_edit_page,
												 R.layout.materiales, 
												 R.layout.fotos_list};
	
	/**
	 * Tab titles, one for each entry of CONTENT_VIEWS at the same index.
	 */
	private static final int[] CONTENT_TITLES = { R.string.solicitud,
												  R.string.materiales, 
	  											  R.string.fotos };

	public static final String PARAM_IS_NEW = "PARAM_IS_NEW";
	/**
	 * PARAM_ID names both the incoming extra and the saved-state entry, so both sources are read
	 * the same way in onCreate.
	 */
	public static final String PARAM_ID = "ID";

	/**
	 * When true the record is editable: the save action is shown, the pickers and photo buttons
	 * are wired, and cancelling deletes the record. When false, every page has its controls
	 * disabled.
	 */
	private boolean isNew;
	/**
	 * Stays 0 when neither the extras nor the saved state hold an id. doCancel2 uses it to decide
	 * whether to ask before deleting.
	 */
	private int idSolicitud;
	/**
	 * Not null once onCreate ends, because a new record is created and stored when the lookup
	 * finds none.
	 */
	private SolicitudPresupuesto solicitud;
	
	private ViewsAdapter viewsAdapter;

	// Activities
	private static final int ARTICULOS_ACTIVITY = 1;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int APARATOS_ACTIVITY = 2;
	private static final int CAPTURE_IMAGE_ACTIVITY = 100;
	private static final int SELECT_IMAGE_ACTIVITY = 99;
	private static final int OBSERVACIONES_FOTO_ACTIVITY = 10;
	
	/**
	 * Holds the camera's target uri or the picked gallery uri. It is kept in saved state, so a
	 * capture that finishes after the activity is recreated still finds its file.
	 */
	private Uri photoFileUri;
	private static final String STATE_PHOTO_URI = "STATE_PHOTO_URI";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_tabs);
        
        ActionBar ab = (ActionBar)findViewById(R.id.actionbar);
        ab.setTitle(R.string.solicitud_presupuesto);
        
        ab.addAction(new CancelSolicitudAction());
        
       	viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
       	viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onViewsLoaded() {
				// Fills the fields only once the pages exist, since loadModel finds its views by
				// id across all pages.
				loadModel();
			}
			@Override
			public void onInstatiateItem(View view, int position) {
				if (!isNew) {
					// A read-only record gets every control on each page disabled as that page is
					// created.
					ViewUtils.enableControls(view, false);
				}
			}
		});

        // Take onSaveInstanceState
        if (savedInstanceState != null) {
        	// Saved state is read first and the extras afterwards, so extras override the id and
        	// isNew when present. If the key is missing, the lookup runs with idSolicitud still 0.
        	if(savedInstanceState.containsKey(PARAM_ID)) {
            	idSolicitud = savedInstanceState.getInt(PARAM_ID, -1);
            }
        	solicitud = DataContext.getSolicitudPresupuesto().getById(idSolicitud);
		
        	if (savedInstanceState.containsKey(PARAM_IS_NEW)) {
            	isNew = savedInstanceState.getBoolean(PARAM_IS_NEW, isNew);
            }
        	photoFileUri = savedInstanceState.getParcelable(STATE_PHOTO_URI);
        }

        // Take Extras
        if (this.getIntent() != null) {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                if(extras.containsKey(PARAM_ID)) {
                	idSolicitud = extras.getInt(PARAM_ID, -1);
		        	solicitud = DataContext.getSolicitudPresupuesto().getById(idSolicitud);
                }
                if(extras.containsKey(PARAM_IS_NEW)) {
                	isNew = extras.getBoolean(PARAM_IS_NEW, false);
                }
            }	        
        }
        
        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        // The limit equals the page count (3), so all pages stay alive. This lets updateModel and
        // loadModel reach views on pages that are not on screen.
        pager.setOffscreenPageLimit(viewsAdapter.getCount());
        pager.setAdapter(viewsAdapter);

		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int arg0, float arg1, int arg2) { }			
			public void onPageScrollStateChanged(int arg0) { }			
			public void onPageSelected(int position) {
				// Form values are stored into the record before anything is reloaded, so edits
				// survive a tab switch. The materials or photo list is then built only for the
				// page just selected.
				updateModel();
				loadModel();
				loadPageLayout(position);
			}
		});
        
        // With no stored record for the id, or no id at all, a fresh record gets today's date and
        // the operator code. It is written at once, so it exists in storage before the user saves.
        if (solicitud == null) {
        	solicitud = new SolicitudPresupuesto();
    		
        	solicitud.setFecha(new Date());
    		
    		solicitud.setCodigoOperario(DorderelApplication.getCodigoOperario());
    		solicitud.setFechaTraspaso(new Date());
    		
    		// Create!
    		DataContext.getSolicitudPresupuesto().update(solicitud);
        }
        
        if (isNew) {
        	// Only new records get the save action in the home slot; other records can only be
        	// closed.
        	ab.setHomeAction(new SaveSolicitudAction());
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

    	// Form values are copied in and written before the id is stored, so the record reloaded in
    	// onCreate after recreation carries the user's edits.
    	updateModel();
    	DataContext.getSolicitudPresupuesto().update(solicitud);
    	
    	outState.putInt(PARAM_ID, solicitud.getId());
    	outState.putBoolean(PARAM_IS_NEW, isNew);
    	outState.putParcelable(STATE_PHOTO_URI, photoFileUri);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// updateModel runs before loadModel so that values typed into the views are not
    	// overwritten by older values held in the record.
    	updateModel();
    	loadModel();
    }
    
    /**
     * Back does nothing here, so the screen closes only through the save or cancel actions.
     */
    @Override
    public void onBackPressed() {
    	// No hago nada
    }
    
    /**
     * Home action, added only for new records. It opens the save confirmation.
     */
    private class SaveSolicitudAction extends ActionBar.AbstractAction {	
		public SaveSolicitudAction() {
			super(R.drawable.ic_menu_edit);
		}
		@Override
		public void performAction(View view) {
			doAccept();
		}
	}
    
    /**
     * Always added to the action bar, and it always routes to doCancel.
     */
    private class CancelSolicitudAction extends ActionBar.AbstractAction {	
		public CancelSolicitudAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}
		@Override
		public void performAction(View view) {
			doCancel();
		}
	}
    
    /**
     * Only the "yes" button goes on to saveModel. Its boolean result is dropped, because the
     * dialogs drive what follows.
     */
    private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.desea_grabar_la_solicitud)
			   .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveModel();
					}
				})
		       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		        	   public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
		       });
		AlertDialog alert = builder.create();
		alert.show();		
	}
    
    /**
     * Second step of cancelling a new record. With a positive idSolicitud (the screen was opened
     * for an id), it asks whether to delete: "yes" discards, "no" just closes and keeps the stored
     * record. Without an id, the record was created by this screen and is discarded without
     * asking. Every path closes with RESULT_CANCELED.
     */
    private void doCancel2() {
    	if (idSolicitud > 0) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage(R.string.desea_eliminar_la_solicitud)
    			   .setCancelable(false)
    		       .setIcon(android.R.drawable.ic_dialog_alert)
    		       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {					
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						discardModel();
    				    	setResult(RESULT_CANCELED);
    				    	finish();
    					}
    				})
    		       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
    		    	   @Override
    				   public void onClick(DialogInterface dialog, int which) {
    		        	   setResult(RESULT_CANCELED);
    		        	   finish();
    		           }
    		       });
    		AlertDialog alert = builder.create();
    		alert.show();
    	}
    	else {
	    	discardModel();
	    	setResult(RESULT_CANCELED);
	    	finish();
    	}
    }
    
	private void doCancel() {
		// New records must confirm before moving on to doCancel2. Read-only records close at once
		// and nothing is written.
		if (isNew) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.desea_cancelar_la_solicitud)
				   .setCancelable(false)
			       .setIcon(android.R.drawable.ic_dialog_alert)
			       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doCancel2();
						}
					})
			       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			        	   public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
		else {
			// Close form
			setResult(RESULT_CANCELED);
			finish();
		}		
	}
    
	/**
	 * Returns true only when the record was written and the activity finished during this call. A
	 * validation failure returns false after a toast. A stopped device also returns false at once,
	 * and the write happens later from the dialog's "yes" button.
	 */
	private boolean saveModel() {
		updateModel();
		
		if (!validateModel()) { return false; }
		
		if (solicitud.isParado()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.esta_seguro_que_el_aparato_esta_parado)
				   .setCancelable(false)
			       .setIcon(android.R.drawable.ic_dialog_alert)
			       .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							saveModel2();
						}
					})
			       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			        	   public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
			       });
			AlertDialog alert = builder.create();
			alert.show();
			
			return false;
		}
		else {
			return saveModel2();
		}
	}
	
	private boolean saveModel2() {
		// The photo count comes from the in-memory list. Three photos in the list give numFotos 3,
		// while a list never loaded (null) gives 0.
		if (solicitud.getFotos() != null) { solicitud.setNumFotos(solicitud.getFotos().size()); }
		else { solicitud.setNumFotos(0); }
		
		// Save changes!
		DataContext.getSolicitudPresupuesto().update(solicitud);
		
		// Close form
    	setResult(RESULT_OK);
    	finish();
    	
    	return true;
	}
	
	/**
	 * Collects every message into one toast rather than stopping at the first. An empty device
	 * code adds a line, and when Company.isTeams() is true, an empty contact name or contact
	 * detail each add one.
	 */
	private boolean validateModel() {
		String error = "";
		boolean hayError = false;
		if (StringUtils.isEmpty(solicitud.getCodigoAparato())) {
			error += "Debe especificar el aparato!\n";
			hayError = true;
		}
		
		if (Company.isTeams()) {
	    	if (StringUtils.isEmpty(solicitud.getNombreContacto())) {
	    		error += "Ingrese nombre del contacto!\n";
	    		hayError = true;
	    	}
	    	
	    	if (StringUtils.isEmpty(solicitud.getDatoContacto())) {
	    		error += "Ingrese teléfono y/o correo electrónico!\n";
	    		hayError = true;
	    	}
		}
		
    	if (hayError) {
    		Toast.makeText(this, error, Toast.LENGTH_LONG).show();			
    	}
    	
    	return !hayError;
	}

	/**
	 * Copies the record into the views by id, so it fills whichever pages are created. The date is
	 * shown as dd/MM/yyyy and skipped when null. Device info is filled only when the device code
	 * is not empty.
	 */
	private void loadModel() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		if (solicitud.getFecha() != null) { ViewUtils.fillString(this, R.id.fechaSolicitud, sdf.format(solicitud.getFecha())); }
		
		ViewUtils.fillBoolean(this, R.id.parado, solicitud.isParado());
		ViewUtils.fillString(this, R.id.codigoAparato, solicitud.getCodigoAparato());
		ViewUtils.fillString(this, R.id.observaciones_solicitud, solicitud.getObservaciones());
		
		if (!StringUtils.isEmpty(solicitud.getCodigoAparato())) {
			ViewUtils.fillString(this, R.id.infoAparato, solicitud.getInfoAparato());
		}
		
		if (isNew) {
			// The device picker button gets a listener only for new records.
			ImageButton imgButton = (ImageButton)this.findViewById(R.id.btnAparatos);
	    	if (imgButton != null) {
	    		imgButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showAparatos();
					}
				});
	    	}
		}
		
		// The contact frame is shown and filled only when Company.isTeams() is true, the same
		// condition that updateModel and validateModel use.
		if (Company.isTeams()) {
			ViewUtils.setVisibility(this, R.id.frame_infoContacto, View.VISIBLE);
			ViewUtils.fillString(this, R.id.nom_contacto, solicitud.getNombreContacto());
			ViewUtils.fillString(this, R.id.dato_contacto, solicitud.getDatoContacto());
		}
		
		ViewUtils.hideKeyboard(this);
	}
	
	private void showAparatos() {
		Intent intent = new Intent(this, AparatosActivity.class);
		intent.putExtra("CREATE_ONLY", false);
		startActivityForResult(intent, APARATOS_ACTIVITY);
	}
		
	private void loadPageLayout(int position) {
		
		// Maps the selected position to its layout id. The form page needs nothing here because
		// loadModel has already run.
		int pageLayoutId = viewsAdapter.getPageLayoutId(position);
		if (pageLayoutId == R.layout.materiales) { loadMateriales(); }
		else if (pageLayoutId == R.layout.fotos_list) { loadFotos(); }
	}
	
	/**
	 * Reverse of loadModel for the editable fields. Each read passes the record's current value as
	 * its default. The device code and date are not read back from the views; the device changes
	 * only through changeAparato.
	 */
	private void updateModel() {
		if (solicitud == null) { return; }
		
		solicitud.setParado(ViewUtils.getBooleanView(this, R.id.parado, solicitud.isParado()));
		solicitud.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_solicitud, solicitud.getObservaciones()));
		
		if (Company.isTeams()) {
			solicitud.setNombreContacto(ViewUtils.getStringView(this, R.id.nom_contacto, solicitud.getNombreContacto()));
			solicitud.setDatoContacto(ViewUtils.getStringView(this, R.id.dato_contacto, solicitud.getDatoContacto()));
		}
	}
	
	// Materiales
	private void loadMateriales() {
		// Read from storage by record id only the first time. The list is then kept on the record,
		// so materials added later stay in memory until the save writes the record.
		List<Material> materiales = solicitud.getMateriales();
		if (materiales == null) {
			materiales = DataContext.getMateriales().getByIdSolicitud(solicitud.getId());
			solicitud.setMateriales(materiales);		
		}
		
		ListView lv = (ListView)findViewById(R.id.list_materiales);
		if (lv != null) {
			// Passes whether the record is read-only, which is the opposite of isNew.
			MaterialesAdapter adapter = new MaterialesAdapter(FichaSolicitudesPresupuesto.this, R.layout.materiales_row, materiales, isNew == false, true);
			lv.setAdapter(adapter);
			
			Button btn = (Button)findViewById(R.id.btnAddMaterial);
			if (btn != null) {
				// The add-material button works only for new records and is hidden otherwise.
				if (isNew) {
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							showArticulos();
						}
					});
				}
				else { btn.setVisibility(View.GONE); }
			}
		}
	}
	
	private void showArticulos() {
		Intent intent = new Intent(this, ArticulosActivity.class);
		startActivityForResult(intent, ARTICULOS_ACTIVITY);
	}
	
	// Fotos
	private void loadFotos() {
		// Loaded lazily in the same way as materials, so photos added in memory are not replaced
		// by a reload.
		List<Foto> fotos = solicitud.getFotos();
		if (fotos == null) {
			fotos = DataContext.getFotos().getByIdSolicitud(solicitud.getId());
			solicitud.setFotos(fotos);
		}

		GridView grid = (GridView)findViewById(R.id.fotos);
		if (grid != null) {
			FotosAdapter adapter = new FotosAdapter(FichaSolicitudesPresupuesto.this, fotos, fotoOnLongClickListener);
			grid.setAdapter(adapter);
		}

		ImageButton imgButton = (ImageButton)findViewById(R.id.btnFoto);
		if (imgButton != null) {
			if (isNew) {
				imgButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The camera writes to a uri from Storage, and nothing starts if none is
						// returned. The uri is kept in the field because onActivityResult reads
						// the file location from it.
						photoFileUri = Storage.getImageFileUri("A");
						if (photoFileUri == null) { return; }
						
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
						
						startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY);
					}
				});
			}
			else { imgButton.setVisibility(View.GONE); }
		}
		
		imgButton = (ImageButton)findViewById(R.id.btnSelectFoto);
		if (imgButton != null) {
			if (isNew) {
				imgButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Cleared so that onActivityResult takes the uri from the picker's result
						// rather than a camera uri left from before.
						photoFileUri = null;
						
						Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					    photoPickerIntent.setType("image/*");
					    startActivityForResult(photoPickerIntent, SELECT_IMAGE_ACTIVITY);
					}
				});
			}
			else { imgButton.setVisibility(View.GONE); }
		}
	}
	
	/**
	 * A long press on a photo whose tag holds a Foto opens an options list. New and read-only
	 * records use different arrays, so the item indices mean different things.
	 */
	private final View.OnLongClickListener fotoOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			if (view.getTag() == null) { return false; }
			
			final Foto foto = (Foto)view.getTag();
			if (foto == null) { return false; }
				
			AlertDialog.Builder builder = new AlertDialog.Builder(FichaSolicitudesPresupuesto.this);
			builder.setTitle(R.string.opciones_foto)
				   .setItems(isNew ? R.array.opciones_foto_array : R.array.opciones_foto_2_array, new DialogInterface.OnClickListener() { 
		       			public void onClick(DialogInterface dialog, int item) {
		       				// For new records: 0 edits notes, 1 opens the image, 2 deletes. For
		       				// read-only records: 0 opens the image and 1 marks the photo for
		       				// resend. For example, read-only item 1 fails the first three tests
		       				// and reaches the last branch.
		       				boolean isOnline = isNew;
		       				
		       				if (item == 0 && isOnline) {
		       					// Saved first, so the photo has the id that the notes screen hands
		       					// back with the notes.
		       					DataContext.getFotos().update(foto);
		       					Intent intent = new Intent(FichaSolicitudesPresupuesto.this, FichaObservacionesActivity.class);
		       					intent.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
		       					intent.putExtra("PARAM_ID", foto.getId());
		       					intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
		       					startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
		       				}
		       				else if ((item == 1 && isOnline) || item == 0) { ViewUtils.openImageWithDefaultViewer(FichaSolicitudesPresupuesto.this, foto.getNombre()); }
		       				else if (item == 2 && isOnline) {
		       					solicitud.getFotos().remove(foto);
		       					// Only photos with a positive id are in the database. Ones not
		       					// saved yet are just removed from the list.
		       					if (foto.getId() > 0) {
		       						DataContext.getFotos().delete(foto);
		       					}
		       					// Rebuilds the grid from the list after the removal.
		       					loadFotos();
		       				}
		       				else if (item == 1) {
		       					// Mark for reenvio!
		       					DataContext.getFotos().markAsNotSended("id", foto.getId());
		       				}
		       			}   
		       		})
		       		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
		       			public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
		       		});
		       
			AlertDialog alert = builder.create();

		    alert.show();
		    
		    return true;
		}
	};
	
	/**
	 * Deletes only new records; a read-only record stays stored.
	 */
	private void discardModel() {
		if (isNew) {
			DataContext.getSolicitudPresupuesto().delete(solicitud);
		}
	}
	
	/**
	 * The article is looked up by code. If none is found but a description came back, a bare
	 * article holding just that description is used. If both are null, articulo stays null and is
	 * passed on as it is.
	 */
	private void addArticulo(String codigoArticulo, String descArticulo, String codigoAlmacen) {
		Articulo articulo = null;
		if (codigoArticulo != null) {
			articulo = DataContext.getArticulos().getById(codigoArticulo);
		}
		if (articulo == null && descArticulo != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descArticulo);
		}
		
		solicitud.addMaterial(articulo, codigoAlmacen, true, false, false, 0, false, false, null, null);
		
		ListView lv = (ListView)FichaSolicitudesPresupuesto.this.findViewById(R.id.list_materiales);
		// Notifies the list's current adapter so the new row appears.
		if (lv != null) { ((MaterialesAdapter)lv.getAdapter()).notifyDataSetChanged(); }
	}
	
	/**
	 * A device code that is not found returns with the record unchanged. Otherwise the device's
	 * code, name, address, town, postal code and RAE are copied in and written at once.
	 */
	private void changeAparato(String codigoAparato, String barCode) {
		Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
		if (aparato == null) { return; }
		
		solicitud.setCodigoAparato(aparato.getCodigoAparato());
		solicitud.setNombreAparato(aparato.getNombreAparato());
		solicitud.setDomicilioAparato(aparato.getDomicilioAparato());
		solicitud.setPoblacionAparato(aparato.getPoblacionAparato());
		solicitud.setDpAparato(aparato.getCodigoPostalAparato());
		solicitud.setRaeAparato(aparato.getNumRAE());
		
		DataContext.getSolicitudPresupuesto().update(solicitud);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ARTICULOS_ACTIVITY && resultCode == RESULT_OK) {
			String codigoArticulo = data.getStringExtra("CodigoArticulo");
			String descArticulo = data.getStringExtra("DescripcionArticulo");
			String codigoAlmacen = data.getStringExtra("CodigoAlmacen");
			
			addArticulo(codigoArticulo, descArticulo, codigoAlmacen);
			
			loadMateriales();
		}
		else if (requestCode == APARATOS_ACTIVITY && resultCode == RESULT_OK) {
			if (data != null) {
				String codigoAparato = data.getStringExtra("CodigoAparato");
				// A change runs only for a different device code, so picking the same device again
				// writes nothing.
				if (!StringUtils.isEquals(codigoAparato, solicitud.getCodigoAparato())) {
					String barCode = data.getStringExtra("BARCODE");
					changeAparato(codigoAparato, barCode);
				}
			}
		}
		else if (requestCode == SELECT_IMAGE_ACTIVITY || requestCode == CAPTURE_IMAGE_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				// A gallery result carries its uri in data. A camera result relies on
				// photoFileUri, set before launch and restored from saved state.
				if (requestCode == SELECT_IMAGE_ACTIVITY && data != null) {
					photoFileUri = data.getData();
				}
				if (photoFileUri == null) { return; }
				
				// A gallery uri is resolved to a file path through Storage, while the camera uri's
				// encoded path is used directly.
				String icamera = requestCode == SELECT_IMAGE_ACTIVITY ?
						   		 Storage.getRealPathFromURI(this, photoFileUri) :
						   		 photoFileUri.getEncodedPath();
						   		 
				// The new photo goes only into the in-memory list here. The list is loaded first
				// if it never was, so the photo joins the stored ones instead of replacing them.
				Foto foto = Foto.create(solicitud);
				foto.setNombre(icamera);
				foto.setCodigoAparato(solicitud.getCodigoAparato());
				
				if (solicitud.getFotos() == null) {
					solicitud.setFotos(DataContext.getFotos().getByIdSolicitud(solicitud.getId()));
				}
				solicitud.getFotos().add(foto);
				
				loadFotos();
		    }
		    else { Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show(); }
		}
		else if (requestCode == OBSERVACIONES_FOTO_ACTIVITY && resultCode == RESULT_OK && data != null) {
			// loadFotos runs first so the list is present. The photo is found by the id the notes
			// screen returns, which is the id given by the update made before launching it. The
			// default -1 matches no photo.
			int idFoto = data.getIntExtra("PARAM_RESULT_ID", -1);
			loadFotos();
			for (Foto foto : solicitud.getFotos()) {
				if (idFoto > 0 && foto.getId() == idFoto) {
					foto.setObservaciones(data.getStringExtra("PARAM_RESULT_OBSERVACIONES"));
					DataContext.getFotos().update(foto);
					break;
				}
			}
		}
	}
}
