/*
 * Edits one appliance photo report (a FotoAparato) across three swipeable tabs: appliance data,
 * observations, and a photo grid. In onCreate the record is restored from saved state, loaded from
 * the intent extras, or created and stored at once. Each tab change copies the on-screen values
 * into the record with updateModel and then refreshes the screen with loadModel. Photos from the
 * camera or gallery come back through onActivityResult and are added to the record's in-memory
 * photo list, and a long press on a photo opens a menu to edit its observations, view it or delete
 * it. Accepting validates the record, stamps its end date and returns its id, while cancelling
 * deletes the record. Once the end date is set, the controls are disabled, the save action is not
 * added and the photo buttons are hidden.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Foto;
import com.dorderel.models.FotoAparato;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Date;
import java.util.List;

public class FichaFotoActivity extends Activity 
{
	// Parametros
	public static final String PARAM_ID_FOTO = "ID_FOTO";
	/**
	 * Appliance code read from the extras; the code is used to look up the Aparato that pre-fills
	 * a new record.
	 */
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	public static final String PARAM_BARCODE = "BARCODE";

	/**
	 * Extra key under which doAccept returns the saved record's id with RESULT_OK.
	 */
	public static final String RESULT_ID = "RESULT_ID";

	/**
	 * Index 2 of both layout arrays must stay the photo grid, because FOTOS_TABINDEX and loadFotos
	 * depend on that position. The INCODIFICADO set is used when no Aparato is found, and its
	 * first page has editable appliance fields.
	 */
	private static final int[] CONTENT_VIEWS = { R.layout.fotos_edit_page1, R.layout.avisos_edit_page6, R.layout.fotos_list };
	private static final int[] CONTENT_VIEWS_INCODIFICADO = { R.layout.fotos_edit_incodificado_page1, R.layout.avisos_edit_page6, R.layout.fotos_list };

	/**
	 * These titles serve both layout sets, so both arrays must keep three pages in this same
	 * order.
	 */
	private static final int[] CONTENT_TITLES = { R.string.aparato, R.string.observaciones, R.string.fotos };
	
	/**
	 * Selecting this page is the only path from the pager that builds the photo grid.
	 */
	private static final int FOTOS_TABINDEX = 2;

	/**
	 * Request codes that onActivityResult switches on; capture and select results share one
	 * branch.
	 */
	private static final int OBSERVACIONES_FOTO_ACTIVITY = 10;
	private static final int CAPTURE_IMAGE_ACTIVITY = 100;
	private static final int SELECT_IMAGE_ACTIVITY = 99;

	private ViewsAdapter viewsAdapter;

	/**
	 * Record under edit; it is non-null from the end of onCreate onward.
	 */
	private FotoAparato foto;
	/**
	 * Null when the record has no appliance code or the lookup finds nothing. This null selects
	 * the free-text layout and makes updateModel read the appliance fields back from the screen.
	 */
	private Aparato aparato;

	private ViewPager pager;
	private TabPageIndicator titleIndicator;

	/**
	 * Camera output target, set before the capture starts and saved in the instance state so that
	 * a recreated activity can still find the file when the result arrives. Gallery picks reset it
	 * to null before launching.
	 */
	private Uri photoFileUri = null;

	/** Manejadores */ 

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);
		
		// Personalizamos el ActionBar
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.fotos);

		// Recuperamos la foto actual
		if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID_FOTO))
			foto = DataContext.getFotosAparato().getById(savedInstanceState.getInt(PARAM_ID_FOTO));

		// Recuperamos el destino de la captura en curso
		if (savedInstanceState != null)
			photoFileUri = savedInstanceState.getParcelable("photoFileUri");

		// The intent is consulted only when no saved id was found, so after a recreation the saved
		// record wins over the original extras.
		if (getIntent() != null && foto == null)
		{
			Bundle extras = getIntent().getExtras();
			
			if (extras != null)
			{
				if (extras.containsKey(PARAM_ID_FOTO))
					foto = DataContext.getFotosAparato().getById(extras.getInt(PARAM_ID_FOTO));
				
				if (extras.containsKey(PARAM_CODIGO_APARATO))
					aparato = DataContext.getAparatos().getByCodigoAparato(extras.getString(PARAM_CODIGO_APARATO));
			}
		}
		
		// A new record is stored immediately so that it has an id. onSaveInstanceState and the
		// photo lookups by record id rely on that id. The appliance fields are copied here so that
		// the record keeps them even without the Aparato.
		if (foto == null)
		{		
			foto = new FotoAparato();
		
			if (aparato != null)
			{
				foto.setCodigoAparato(aparato.getCodigoAparato());
				foto.setNombreAparato(aparato.getNombreAparato());
				foto.setDomicilioAparato(aparato.getDomicilioAparato());
				foto.setPoblacionAparato(aparato.getPoblacionAparato());
				foto.setNumRAE(aparato.getNumRAE());
				foto.setReferenciaAparato(aparato.getReferenciaAparato());
			}
	
			// The operator is taken from the application-wide session value at creation time.
			foto.setCodigoOperario(DorderelApplication.getCodigoOperario());

			foto.setFechaInicio(new Date());
			DataContext.getFotosAparato().create(foto);
		}
		else if (foto.getCodigoAparato() != null)
			aparato = DataContext.getAparatos().getByCodigoAparato(foto.getCodigoAparato());
		
		// Creamos el adaptador de las pestañas
		viewsAdapter = new ViewsAdapter(this, aparato != null ? CONTENT_VIEWS : CONTENT_VIEWS_INCODIFICADO, CONTENT_TITLES);
		// loadModel can only fill fields after the pages are inflated, so the model is loaded
		// here. Each page instantiated for a finished record (FechaFin set) is made read-only.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener()
		{
			@Override
			public void onViewsLoaded()
			{
				FichaFotoActivity.this.loadModel();
			}

			@Override
			public void onInstatiateItem(View view, int position)
			{
				if (foto != null && foto.getFechaFin() != null)
					ViewUtils.enableControls(view, false);
			}
		});

		// Asignamos los datos de edicion
		pager = (ViewPager) findViewById(R.id.pager);
		// Keeping every page alive lets findViewById reach the fields on all tabs, which loadModel
		// and updateModel both rely on.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);
		
		titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			@Override
			public void onPageScrollStateChanged(int state) 
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{
			}

			@Override
			public void onPageSelected(int position) 
			{
				// Edits are copied into the record before the screen is refreshed, so text typed
				// on the previous tab survives the reload.
				updateModel();
				loadModel();
				
				switch (position)
				{
					case FOTOS_TABINDEX:
						loadFotos();
						break;
				}
			}
		});
		
		// Only unfinished records get the save action, so a finished record cannot be saved or
		// stamped again.
		if (foto.getFechaFin() == null)
			actionBar.setHomeAction(new SaveFotoAction());
		
		// Restores the tab that onSaveInstanceState stored under "tab", defaulting to the first
		// page.
		if (savedInstanceState != null)
			titleIndicator.setCurrentItem(savedInstanceState.getInt("tab", 0));
		
		actionBar.addAction(new ShowAvisosPendientesAction(this));
		// Cancel is always offered, because it is the only way out while the back button is
		// disabled.
		actionBar.addAction(new CancelFotoAction());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);

		// The record is written to storage here, because a recreated activity reloads it by id
		// rather than from the bundle.
		updateModel();
		DataContext.getFotosAparato().update(foto);
		
		outState.putInt("tab", pager.getCurrentItem());
		outState.putInt(PARAM_ID_FOTO, foto.getId());
		outState.putParcelable("photoFileUri", photoFileUri);

	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Refreshes the fields when returning from another activity, such as the camera or the
		// observations form.
		loadModel();
	}
	
	private class SaveFotoAction extends ActionBar.AbstractAction
	{
		public SaveFotoAction()
		{
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) 
		{
			doAccept();
		}
	}

	private class CancelFotoAction extends ActionBar.AbstractAction 
	{
		public CancelFotoAction()
		{
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) 
		{
			doCancel();
		}
	}
	
	/** Controles */ 

	@Override
	public void onBackPressed() // Desactivamos el boton de salir!
	{
	}
	
	/******************************************************************************************************************** 
	 *                                           Funciones de acceso a datos!
	 ********************************************************************************************************************/
	
	private void doAccept()
	{
		// Asks for confirmation first. If saveModel fails validation, its toast is shown and the
		// activity stays open for correction.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_grabar_foto)
			   .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
	           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	        	   public void onClick(DialogInterface dialog, int id) {
	        	       if (saveModel())
	        	       {
		    		  	   Intent resultData = new Intent();
		    		  	   resultData.putExtra(RESULT_ID, foto.getId());
		    		  	   setResult(Activity.RESULT_OK, resultData);
						   finish();
					   }
	        	   }
	           })
	           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                     dialog.cancel();
	                }
	           });
		builder.create().show();
	}
	
	private void doCancel()
	{
		// An unfinished record is deleted after confirmation, while a finished one is left stored
		// and the activity just closes.
		if (foto.getFechaFin() == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.msg_cancelar_foto)
				   .setCancelable(false)
			       .setIcon(android.R.drawable.ic_dialog_alert)
		           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		        	   public void onClick(DialogInterface dialog, int id) {
		        		   discardModel();
		        		   setResult(Activity.RESULT_CANCELED);
		        		   finish();
		        	   }
		           })
		           .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                     dialog.cancel();
		                }
		           });
			builder.create().show();
		}
		else
		{
   		   	setResult(Activity.RESULT_CANCELED);
   		   	finish();
		}
	}

	/**
	 * Fills one of two field sets: catalogue data from the Aparato, or the free-text fields kept
	 * on the record when no Aparato exists.
	 */
	private void loadModel() 
	{	
		// Aparato
		if (aparato != null)
		{
			ViewUtils.fillString(this, R.id.codigoAparato, foto.getCodigoAparato());
			ViewUtils.fillString(this, R.id.infoAparato, aparato.getInfo(false, !Company.isGeXXI(), false));
			ViewUtils.fillString(this, R.id.tipo_contrato, aparato.getTipoContrato());
			ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());
		}
		else
		{
			ViewUtils.fillString(this, R.id.nombre_aparato, foto.getNombreAparato());
			ViewUtils.fillString(this, R.id.domicilio_aparato, foto.getDomicilioAparato());
			ViewUtils.fillString(this, R.id.poblacion_aparato, foto.getPoblacionAparato());
			ViewUtils.fillString(this, R.id.num_rae, foto.getNumRAE());
			ViewUtils.fillString(this, R.id.referencia, foto.getReferenciaAparato());
		}

		// The notice frame and its two checkboxes are shown and filled only for this company.
		// updateModel still reads those checkboxes for every company.
		if (Company.isAsvall())
		{
			ViewUtils.setVisibility(this, R.id.frame_aviso, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.aviso_comercial, foto.isAvisoComercial());
			ViewUtils.fillBoolean(this, R.id.aviso_oficina, foto.isAvisoOficina());
		}
		
		// Observaciones
		ViewUtils.fillString(this, R.id.observaciones, foto.getObservaciones());

		// Ocultamos el teclado virtual
		if (getCurrentFocus() != null)		
		{
			// Hides the soft keyboard that a focused field would otherwise leave open after a
			// reload.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	private void loadFotos()
	{
		// The photo list is loaded from storage once and cached on the record. Later calls reuse
		// the cached list, which also holds photos added in this session that have not been stored
		// yet.
		List<Foto> fotos = foto.getFotos();

		if (fotos == null)
		{
			fotos = DataContext.getFotos().getByIdFotoAparato(foto.getId());
			foto.setFotos(fotos);
		}
		
		FotosAdapter fotosAdapter = new FotosAdapter(this, fotos, 
									foto.getFechaFin() == null ? deleteFotoListener : null);
		GridView gridView = (GridView)findViewById(R.id.fotos);
		
		// The grid and buttons are looked up by id and may not exist yet, so each use is guarded.
		if (gridView != null)
			gridView.setAdapter(fotosAdapter);
			
		// Configuramos el boton de nueva fotografia
		ImageButton imgButton = (ImageButton)findViewById(R.id.btnFoto);
		if (imgButton != null)
		{
			if (foto.getFechaFin() == null)
			{
				imgButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
    					// A fresh target Uri is created on each press; if it is null, no capture
    					// is started.
    					photoFileUri = Storage.getImageFileUri("F"); 			
						if (photoFileUri != null)
				    	{
					    	// create Intent to take a picture and return control to the calling application
					    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
					    	intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
					    	startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY);
				    	}
					}
				});
			}
			else
				imgButton.setVisibility(View.GONE);
		}
		
		// Configuramos el boton de seleccionar fotografias
		ImageButton selectImgButton = (ImageButton)findViewById(R.id.btnSelectFoto);
		if (selectImgButton != null)
		{
			if (foto.getFechaFin() == null)
			{
				selectImgButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Both branches clear photoFileUri, so onActivityResult takes the picked
						// image from the returned intent rather than from an old camera target.
						if (Company.activarSeleccionMultipleFotos())
						{
							photoFileUri = null;
							
					    	Intent intent = new Intent(Intent.ACTION_PICK);
					    	intent.setType("image/*");
					    	
					    	intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					    	startActivityForResult( Intent.createChooser(intent, getString(R.string.seleccionar_fotos)), SELECT_IMAGE_ACTIVITY);
						}
						else
						{
							photoFileUri = null;
							
					    	Intent intent = new Intent();
					    	intent.setType("image/*");
					    	intent.setAction(Intent.ACTION_PICK);			
					    	startActivityForResult(intent, SELECT_IMAGE_ACTIVITY);
						}
					}
				});
			}
			else
				selectImgButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The grid items carry their Foto in the view tag, so a view without a tag gets no menu. Menu
	 * index 0 opens the observations form, 1 opens the image in the default viewer, and 2 deletes
	 * the photo.
	 */
	private View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() 
	{
		public boolean onLongClick(View v) 
        {
            if (v.getTag() == null)
            	return false;
            
            final Foto item = (Foto)v.getTag();
                      	
            // Mostramos el menu contextual
            AlertDialog.Builder builder = new AlertDialog.Builder(FichaFotoActivity.this);
            builder.setTitle(R.string.opciones_foto)
            .setItems(R.array.opciones_foto_array, new DialogInterface.OnClickListener() 
               {
       	        	public void onClick(DialogInterface dialog, int which) 
       	           	{
       	        		if (which == 0)
                		{
                			// Mostramos el formulario de observaciones!
           			        Intent intentObservaciones = new Intent(FichaFotoActivity.this, FichaObservacionesActivity.class);
           			        
           			        // Asignamos los parametros al formulario
           			        Bundle extras = new Bundle();
           			     	// These keys must match what FichaObservacionesActivity reads, and the
           			     	// result comes back under PARAM_RESULT_ID and
           			     	// PARAM_RESULT_OBSERVACIONES.
           			     	extras.putString("PARAM_TITLE", "Observaciones foto");
           			     	extras.putInt("PARAM_ID", item.getId());
           			     	extras.putString("PARAM_OBSERVACIONES", item.getObservaciones());
           			     	
           			     	intentObservaciones.putExtras(extras);
           			     	
           			     	startActivityForResult(intentObservaciones, OBSERVACIONES_FOTO_ACTIVITY);
                		}
                		else if (which == 1)
                		{
                			ViewUtils.openImageWithDefaultViewer(FichaFotoActivity.this, item.getNombre());
                		}
                		else if (which == 2)
                		{
                	  		// The photo always leaves the in-memory list. The stored row is
                	  		// deleted only when the id is positive, since a photo added in this
                	  		// session may not have a stored row yet.
                	  		foto.getFotos().remove(item);

                			if (item.getId() > 0)
                				DataContext.getFotos().delete(item);
                			
                			loadFotos();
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
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
    	super.onActivityResult(requestCode, resultCode, intent);
    	
    	switch (requestCode)
    	{
    		// A missing id defaults to -1, which AsignaObservacionesFoto ignores.
    		case OBSERVACIONES_FOTO_ACTIVITY:
    			if (resultCode == RESULT_OK && intent != null)
    			{	
    	        	Bundle extras = intent.getExtras();
    	        	
    	        	if (extras != null)
    	        	{
    	        		int id = extras.getInt("PARAM_RESULT_ID", -1);
    	        		String observaciones = extras.getString("PARAM_RESULT_OBSERVACIONES");

    	        		AsignaObservacionesFoto(id, observaciones);
    	        	}
    			}
    			
    			break;
    		// A non-OK result, including the user backing out, shows the failure toast and adds
    		// nothing.
    		case SELECT_IMAGE_ACTIVITY:
    		case CAPTURE_IMAGE_ACTIVITY:
    			// Realizada la foto correctamente
				if (resultCode == RESULT_OK)
    			{    
					// ¿Tenemos activada la seleccion multiple de fotos?
					if (Company.activarSeleccionMultipleFotos() && requestCode == SELECT_IMAGE_ACTIVITY)
					{
						// A multi-select result carries its items in ClipData, and a single pick
						// may arrive only as getData. Any item whose real path cannot be resolved
						// is skipped.
						if (intent.getClipData() != null)
						{
							ClipData clipData = intent.getClipData();

							for (int key = 0; key < clipData.getItemCount(); key++) 
							{
								String photoFileName = Storage.getRealPathFromURI(this, clipData.getItemAt(key).getUri());
								
								if (photoFileName != null)
								{
									Foto itemFoto = Foto.create(foto);
						    	 
						    		itemFoto.setNombre(photoFileName);
						    		itemFoto.setCodigoAparato(foto.getCodigoAparato());
	
						    		foto.getFotos().add(itemFoto);
								}
							}
						}
						else if (intent.getData() != null)
						{
							String photoFileName = Storage.getRealPathFromURI(this, intent.getData());
							
							if (photoFileName != null)
							{
								Foto itemFoto = Foto.create(foto);
					    	 
					    		itemFoto.setNombre(photoFileName);
					    		itemFoto.setCodigoAparato(foto.getCodigoAparato());

					    		foto.getFotos().add(itemFoto);
							}
						}
					}
					else
					{	
						// For a gallery pick, the returned Uri replaces photoFileUri. For a
						// capture, the Uri set before launch is kept, because the camera wrote to
						// it. The gallery Uri is resolved to a file path, while the camera Uri's
						// encoded path is used directly.
						if (requestCode == SELECT_IMAGE_ACTIVITY)
							if (intent != null)
								photoFileUri = intent.getData();
						
						if (photoFileUri != null)
						{
							// Procesamos el resultado de la foto realizada!
				    		String photoFileName = requestCode == SELECT_IMAGE_ACTIVITY ? 
				    							   Storage.getRealPathFromURI(this, photoFileUri) : photoFileUri.getEncodedPath();
				    		
							Foto itemFoto = Foto.create(foto);
				    	 
				    		itemFoto.setNombre(photoFileName);
				    		itemFoto.setCodigoAparato(foto.getCodigoAparato());

				    		foto.getFotos().add(itemFoto);
				    	}
					}
		    		
		    		// Rebuilds the grid so that the added photos appear.
		    		loadFotos();
    			}
				else
					Toast.makeText(this, "No se ha podido realizar la foto!", Toast.LENGTH_LONG).show();
				  
    			break;
    	}
    }    
	
	/**
	 * Applies observations edited in FichaObservacionesActivity to the photo with a matching
	 * positive id. Ids of 0 or below are ignored.
	 */
	private void AsignaObservacionesFoto(int id, String observaciones)
	{
		if (id <= 0)
			return;
		
		// Ensures the photo list is loaded before it is searched.
		loadFotos();

		if (foto.getFotos() == null)
			return;

		for(final Foto fotoItem : foto.getFotos())
		{
			if (fotoItem.getId() == id)
			{
				fotoItem.setObservaciones(observaciones);
				
				// For these two companies a prompt is shown, and both of its buttons store the
				// photo.
				if (Company.isBaseRetec() || Company.isAlapontSL())
				{					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Quieres marcar la Foto como Imprimir?")
						   .setCancelable(false)
					       .setIcon(android.R.drawable.ic_dialog_alert)
				           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				        	   public void onClick(DialogInterface dialog, int id) {
				        		   DataContext.getFotos().update(fotoItem);
				        	   }
				           })
				           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
				        		{
				        	   		public void onClick(DialogInterface dialog, int which) 
				        	   		{
				        	   			DataContext.getFotos().update(fotoItem);
				        	   			dialog.cancel();
				        	   		}
				        		});
					builder.create().show();
				}
				
				// With the prompt's update, this condition means: other companies store the photo
				// immediately; AlapontSL stores it immediately and again from the prompt;
				// BaseRetec alone stores it only from the prompt.
				if (!Company.isBaseRetec() || Company.isAlapontSL())
					DataContext.getFotos().update(fotoItem);
				
				break;
			}
		}
	}
	
	/**
	 * Copies the screen values into the record, passing each current model value along with the
	 * field id. The free-text appliance fields are read only when there is no Aparato.
	 */
	private void updateModel() 
	{
		foto.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, foto.getObservaciones()));

		if (aparato == null)
		{
			foto.setNombreAparato(ViewUtils.getStringView(this, R.id.nombre_aparato, foto.getNombreAparato()));
			foto.setDomicilioAparato(ViewUtils.getStringView(this, R.id.domicilio_aparato, foto.getDomicilioAparato()));
			foto.setPoblacionAparato(ViewUtils.getStringView(this, R.id.poblacion_aparato, foto.getPoblacionAparato()));
			foto.setNumRAE(ViewUtils.getStringView(this, R.id.num_rae, foto.getNumRAE()));
			foto.setReferenciaAparato(ViewUtils.getStringView(this, R.id.referencia, foto.getReferenciaAparato()));
		}
		
		foto.setAvisoComercial(ViewUtils.getBooleanView(this, R.id.aviso_comercial, foto.isAvisoComercial()));
		foto.setAvisoOficina(ViewUtils.getBooleanView(this, R.id.aviso_oficina, foto.isAvisoOficina()));
	}

	
	/******************************************************************************************************************** 
	 *                                           Funciones de negocio!
	 ********************************************************************************************************************/

	private boolean validateModel() 
	{
		// Collects every failed rule into one message, so all the problems show in a single toast.
		String errorMessage = "";
		boolean invalidModel = false;

		// Observaciones
		if (StringUtils.isEmpty(foto.getObservaciones())) 
		{
			errorMessage += "Debe especificar las observaciones!\n";
			invalidModel = true;
		}
		
		// Datos del aparato
		if (aparato == null && (StringUtils.isEmpty(foto.getNombreAparato()) || StringUtils.isEmpty(foto.getDomicilioAparato()) || StringUtils.isEmpty(foto.getPoblacionAparato())))
		{
			errorMessage += "Debe especificar los datos del aparato!\n";
			invalidModel = true;
		}
				
		// Control de fotos
		if (foto.getFotos() == null)
			foto.setFotos(DataContext.getFotos().getByIdFotoAparato(foto.getId()));

		if (foto.getFotos() == null || foto.getFotos().size() <= 0)
		{
			errorMessage += "Debe realizar alguna foto!\n";
			invalidModel = true;
		}
		
		// Control de observaciones de las fotos de Ersce
		if (foto.getFotos() != null && Company.isErsce())
		{
			// For this company the check stops at the first photo without observations, so the
			// message is added at most once.
			for (Foto fotoItem : foto.getFotos())
    		{
    			if (StringUtils.isEmpty(fotoItem.getObservaciones()))
    			{
    				errorMessage += "Todas las fotos deben tener Observaciones!\n(Mantén pulsada la imagen)";
    				invalidModel = true;
    				break;
    			}
    		}
		}
		
		// Mostramos el error!
		if (invalidModel)
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		
		return !invalidModel;
	}
	
	private boolean saveModel() 
	{	
		// Reads the screen first, so the values validated and stored are the ones currently shown.
		updateModel();
		
		if (!validateModel())
			return false;

		// Stores the photo count. Setting FechaFin marks the record finished, which makes later
		// openings read-only.
		foto.setNumFotos(foto.getFotos().size());
		foto.setFechaFin(new Date());
		
		DataContext.getFotosAparato().update(foto);
		return true;
	}
	
	private void discardModel() 
	{
		// Removes the record created in onCreate, so a cancelled report leaves no stored row for
		// itself.
		DataContext.getFotosAparato().delete(foto);
	}

}
