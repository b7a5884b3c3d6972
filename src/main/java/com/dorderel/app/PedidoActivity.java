/*
 * Edits one Pedido record across four tabbed pages: header, materials, observations and photos.
 * onCreate loads the record by id from saved state or intent extras, or creates and stores a new
 * one. loadModel fills the header views from the shared pedido field, and updateModel copies them
 * back; each page change runs both, in that order. Pickers for supplier, article, warehouse, OT
 * and photos are started for a result, and onActivityResult writes their answers into pedido. Once
 * FechaFin is set the record counts as closed, and editing buttons are hidden or left without
 * listeners. Saving validates, stamps FechaFin and stores the record; cancelling an open record
 * deletes it.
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
import android.view.View;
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
import com.dorderel.models.Almacen;
import com.dorderel.models.Articulo;
import com.dorderel.models.Foto;
import com.dorderel.models.Material;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.Pedido;
import com.dorderel.models.Proveedor;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PedidoActivity extends Activity {	
	/**
	 * Key used both for the incoming intent extra and for the saved-instance bundle written in
	 * onSaveInstanceState.
	 */
	public static final String PARAM_ID = "ID";
		
	/**
	 * Request codes share one switch in onActivityResult, so every value must stay distinct from
	 * the others.
	 */
	private static final int PROVEEDORES_ACTIVITY = 1;
	private static final int ARTICULOS_ACTIVITY = 2;
	private static final int ALMACENES_ACTIVITY = 3;
	private static final int SELECT_OT_ACTIVITY = 4;

	private static final int CAPTURE_IMAGE_ACTIVITY = 100;
	private static final int SELECT_IMAGE_ACTIVITY = 99;
	private static final int OBSERVACIONES_FOTO_ACTIVITY = 8;
	
	/**
	 * Target file of a camera capture. It is kept across recreation through the instance bundle
	 * because the CAPTURE_IMAGE_ACTIVITY result reads this field, not the returned Intent.
	 */
	private Uri photoFileUri;
	
	private Pedido pedido;
	private Proveedor proveedor;

	private ViewPager pager;
	private ViewsAdapter viewsAdapter;
	private TabPageIndicator titleIndicator;

	/**
	 * Parallel to CONTENT_TITLES: page i uses layout i and title i, so both arrays must keep the
	 * same length and order.
	 */
	private static final int[] CONTENT_VIEWS = new int[] { 
		R.layout.pedidos_edit_page1, 
		R.layout.materiales, 
		R.layout.avisos_edit_page6,
		R.layout.fotos_list,
	};
	
	private static final int[] CONTENT_TITLES = new int[] {
		R.string.pedido,
		R.string.materiales,
		R.string.observaciones,
		R.string.fotos,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.simple_tabs);
		
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.pedidos);
        actionBar.addAction(new ShowAvisosPendientesAction(this));        
        actionBar.addAction(new CancelPedidoAction());

        viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
        
        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {

			@Override
			public void onViewsLoaded() {
				// Called once the adapter has inflated its pages, because loadModel finds its
				// views by id and they do not exist before then.
				loadModel();
			}

			@Override
			public void onInstatiateItem(View view, int position) {
				// For a closed record every page is passed to enableControls with false as it is
				// instantiated.
				if(pedido!=null && pedido.getFechaFin()!=null)
					ViewUtils.enableControls(view, false);
			}
        	
        });
        
        pager = (ViewPager)findViewById(R.id.pager);
        // The limit equals the page count, so all pages stay attached and loadModel and
        // updateModel can reach any view by id. A lower limit would leave some ids unfound.
        pager.setOffscreenPageLimit(viewsAdapter.getCount());
        pager.setAdapter(viewsAdapter);

        titleIndicator = (TabPageIndicator)findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// updateModel runs first so text typed on the page being left is copied into
				// pedido before loadModel refills the views from it. Reversing the two calls would
				// wipe those edits.
				updateModel();
				loadModel();
								
				// Material and photo lists are rebuilt only when their own page is selected.
				int layoutId = viewsAdapter.getPageLayoutId(position);
				if(layoutId==R.layout.materiales)
					loadMateriales();
				else if(layoutId==R.layout.fotos_list)
					loadFotos();
			}

			@Override
			public void onPageScrollStateChanged(int position) { }
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
        	
        });
                
        // The value -1 means no id. The intent extras are read after the saved state, so they win.
        // If extras exist without ID, getInt returns 0 and id 0 is looked up.
        int id = -1;
        
        if(savedInstanceState!=null && savedInstanceState.containsKey(PARAM_ID))
        	id = savedInstanceState.getInt(PARAM_ID);
        if(savedInstanceState!=null)
        	photoFileUri = savedInstanceState.getParcelable("photoFileUri");
        
        if(getIntent()!=null) {
        	Bundle extras = getIntent().getExtras();
        	
        	if(extras!=null)
        		id = extras.getInt(PARAM_ID);
        }
        
        if(id>=0)
        	pedido = DataContext.getPedidos().getById(id);
        // Runs both for a new record and when the id lookup finds nothing. The new record is
        // stored at once, and discardModel deletes it again if the user cancels.
        if(pedido==null) {
        	pedido = new Pedido();
            pedido.setCodigoOperario(DorderelApplication.getCodigoOperario());            
            pedido.setFechaInicio(new Date());
            
            String codigo = DataContext.getUsers().getCodigoAlmacen(DorderelApplication.getCodigoOperario());
        	
        	pedido.setCodigoAlmacen(codigo);
        	
        	DataContext.getPedidos().update(pedido);
        }
		
        // Only an open record gets the save action.
        if(pedido.getFechaFin()==null)
        	actionBar.setHomeAction(new SavePedidoAction());
	}	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Copies the views into pedido and stores it, so a recreated activity reloads the same
		// record with its edits by id.
		updateModel();
		
		DataContext.getPedidos().update(pedido);
		outState.putInt(PARAM_ID, pedido.getId());
		outState.putParcelable("photoFileUri", photoFileUri);
	}

	@Override
	protected void onResume() {
		super.onResume();
				
		loadModel();
	}

	/**
	 * Left empty, so the activity can only be left through the save or cancel actions.
	 */
	@Override
	public void onBackPressed() {
		// Disable back button
	}

    private class SavePedidoAction extends ActionBar.AbstractAction {

        public SavePedidoAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            doAccept();
        }
        
    }

	/**
	 * Confirms first. The activity finishes with RESULT_OK only when saveModel succeeds. If
	 * validation fails, the dialog closes and the activity stays open with the error toast shown.
	 */
	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_grabar_pedido)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(saveModel()) {
						setResult(Activity.RESULT_OK);
						finish();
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
	}

    private class CancelPedidoAction extends ActionBar.AbstractAction {

        public CancelPedidoAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(View view) {
        	doCancel();
        }
        
    }
	
	/**
	 * An open record is deleted after confirmation. A closed one is left in storage and the
	 * activity simply finishes.
	 */
	private void doCancel() {
		if(pedido.getFechaFin()==null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.msg_cancelar_pedido)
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
			
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			setResult(Activity.RESULT_CANCELED);
	     	finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			case PROVEEDORES_ACTIVITY:
				if (resultCode == Activity.RESULT_OK) {
					String codigo = data.getStringExtra(ConceptosList.PARAM_CODIGO);
					pedido.setCodigoProveedor(codigo);
					// Clearing the cached supplier makes loadModel fetch the one for the new code.
					proveedor = null;
					
					loadModel();
				}
				break;
			case ARTICULOS_ACTIVITY:
				if (resultCode == Activity.RESULT_OK) {
					// EnStock defaults to true when the picker leaves it out.
					addArticulo(
							data.getStringExtra("CodigoArticulo"),
							data.getStringExtra("DescripcionArticulo"),
							data.getStringExtra("CodigoAlmacen"),
							data.getBooleanExtra("EnStock", true)
							);
					
					loadMateriales();
				}
				break;
			case ALMACENES_ACTIVITY:
				if (resultCode == Activity.RESULT_OK) {
					// The description is written straight into the view here, while loadModel
					// would later rebuild it from the stored warehouse.
					String codigo = data.getStringExtra("PARAM_CODIGO");
					String descripcion = data.getStringExtra("PARAM_DESCRIPCION");
					
					pedido.setCodigoAlmacen(codigo);
					ViewUtils.fillString(this, R.id.descripcion_almacen, String.format("%s-%s",
							codigo,
							StringUtils.noNull(descripcion)));
				}
				break;
				
			case SELECT_OT_ACTIVITY:
				if (resultCode == Activity.RESULT_OK) {
					// A missing extra gives 0. When no OT is found, the OT fields of pedido keep
					// their previous values.
					int id = data.getIntExtra("ID_OT", 0);
					                              
					OrdenTrabajo ot = DataContext.getOrdenesTrabajo().getByIdOrdenTrabajo(id);
					if (ot != null) {
						pedido.setEjercicioOT("" + ot.getEjercicio());
						pedido.setNegocioOT(ot.getNegocio());
						pedido.setNumOT(ot.getNumOT());
					}
					loadModel();
				}
				break;
				
			case CAPTURE_IMAGE_ACTIVITY:
				if(resultCode == Activity.RESULT_OK){
					if (photoFileUri != null) {
						// Inside this case requestCode is always CAPTURE_IMAGE_ACTIVITY, so the
						// path comes from getEncodedPath of the URI chosen before launch.
						String path = requestCode == SELECT_IMAGE_ACTIVITY ? Storage.getRealPathFromURI(this, photoFileUri) : photoFileUri.getEncodedPath();
						Foto foto = Foto.create(pedido, path);
						// The first loadFotos makes sure the photo list is loaded from storage, so
						// the add below has a list to add to. The second call redraws the grid.
						loadFotos();
						pedido.getFotos().add(foto);
						loadFotos();
					}
				}
				else
					Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
				break;
				
			case SELECT_IMAGE_ACTIVITY:
				if(resultCode == Activity.RESULT_OK){
					// In multi-select mode several images arrive as ClipData and a single one as
					// getData. Any URI whose real path resolves to null is skipped.
					if(Company.activarSeleccionMultipleFotos()) {
						if(data.getClipData() != null) {
							ClipData clip = data.getClipData();
							
						    for (int i = 0; i < clip.getItemCount(); i++) {
						    	ClipData.Item item = clip.getItemAt(i);
						    	Uri uri = item.getUri();
						    	
						    	String path = Storage.getRealPathFromURI(this, uri);
								if(path!=null)
									pedido.getFotos().add(Foto.create(pedido, path));
							}
						}
						else {
							if(data.getData() != null){
								Uri uri = data.getData();
								
						    	String path = Storage.getRealPathFromURI(this, uri);
								if(path!=null)
									pedido.getFotos().add(Foto.create(pedido, path));
							}
						}
					}
					else {
						// In single mode the picked URI replaces photoFileUri. requestCode is
						// SELECT_IMAGE_ACTIVITY here, so the ternary resolves the real path.
						photoFileUri = data.getData();
						
						if (photoFileUri != null) {
							String path = requestCode == SELECT_IMAGE_ACTIVITY ? Storage.getRealPathFromURI(this, photoFileUri) : photoFileUri.getEncodedPath();
							Foto foto = Foto.create(pedido, path);
							pedido.getFotos().add(foto);
						}
					}
					
					loadFotos();
				}
				else
					Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
				break;
			
			case OBSERVACIONES_FOTO_ACTIVITY:
				if(resultCode == Activity.RESULT_OK  && data != null) {
					// -1 is the fallback for a missing id and is dropped by the fotoID check in
					// AsignaObservacionesFoto.
					int id = data.getIntExtra("PARAM_RESULT_ID", -1);
					AsignaObservacionesFoto(id,data.getStringExtra("PARAM_RESULT_OBSERVACIONES"));
				}
				break;
		}
	}
		
	/**
	 * Ids of 0 or below are ignored. The photo list is loaded first, then searched in order, and
	 * only the first photo with a matching id gets the text and is stored.
	 */
	private void AsignaObservacionesFoto(int fotoID, String obs) {
		if(fotoID <= 0)
			return;

		loadFotos();
		Foto foto;
		
		if(pedido.getFotos() == null)
			return;
		
		Foto f = null;
		for (Iterator<Foto> iterator = pedido.getFotos().iterator(); iterator.hasNext();) {
			f = iterator.next();
			
			if (f.getId() == fotoID) {
				foto = f;
				foto.setObservaciones(obs);
				DataContext.getFotos().update(foto);
				break;
			}
		}
	}

	/**
	 * The material list is loaded from storage only on the first call and then cached on pedido. A
	 * fresh adapter is built on every call, flagged with whether the record is closed and with
	 * Company.isAsvall.
	 */
	private void loadMateriales() {
		List<Material> materiales = pedido.getMateriales();
		if(materiales==null) {
			materiales = DataContext.getMateriales().getByIdPedido(pedido.getId());
			pedido.setMateriales(materiales);
		}
		
		ListView listView = (ListView) findViewById(R.id.list_materiales);
		// The list view is null when its page is not inflated. In that case only the cache is
		// filled.
		if(listView!=null) {
			MaterialesAdapter adapter = new MaterialesAdapter(this, R.layout.materiales_row, materiales, pedido.getFechaFin()!=null, Company.isAsvall());
			listView.setAdapter(adapter);		
						
			if(pedido.getFechaFin()==null) {
				View button = findViewById(R.id.btnAddMaterial);
				button.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	showArticulos();
				    }
				});
			}
			else
				findViewById(R.id.btnAddMaterial).setVisibility(View.INVISIBLE);
		}		
	}

	private void showArticulos() {
		Intent i = new Intent(this, ArticulosActivity.class);
		startActivityForResult(i, ARTICULOS_ACTIVITY);		
	}

	/**
	 * Refills the header page from pedido. The supplier is fetched only when it is not cached and
	 * a supplier code exists.
	 */
	private void loadModel() {
		ViewUtils.fillString(this, R.id.fecha_inicio,
				DateFormat.getDateTimeInstance().format(pedido.getFechaInicio()));
		ViewUtils.fillString(this, R.id.codigo_proveedor, pedido.getCodigoProveedor());
		
		if(proveedor==null && pedido.getCodigoProveedor()!=null)
			proveedor = DataContext.getProveedores().getById(pedido.getCodigoProveedor());
		
		if(proveedor!=null)
			ViewUtils.fillString(this, R.id.info_proveedor, proveedor.getInfo());
		
		ViewUtils.fillString(this, R.id.observaciones, pedido.getObservaciones());		
		ViewUtils.fillString(this, R.id.num_albaran_proveedor, pedido.getNumAlbaranProveedor());
		
		// Only for Elco are the order-number fields shown. The fetch button is hidden once a
		// number is stored.
		if(Company.isElco()){
			ViewUtils.setVisibility(this,R.id.numero_pedido_bx,View.VISIBLE);
			ViewUtils.setVisibility(this,R.id.numero_pedido_lb, View.VISIBLE);
			if (pedido.getNumPedido()!= null){
				ViewUtils.setVisibility(this,R.id.btnNumPedido,View.GONE);
				ViewUtils.fillString(this, R.id.numero_pedido, pedido.getNumPedido());
			}			
		}
		// The listener is attached for any company whenever the button exists and the record is
		// open.
		ImageButton btnNumPedido = (ImageButton)findViewById(R.id.btnNumPedido);
		if (btnNumPedido!=null && pedido.getFechaFin()==null){
			btnNumPedido.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	getNumPedido();
			    }
			});
		}
		
		
		// When no warehouse matches the code, the description view is filled with null.
		Almacen almacen = DataContext.getAlmacenes().getByCodigo(pedido.getCodigoAlmacen());
		if(almacen!=null)
			ViewUtils.fillString(this, R.id.descripcion_almacen,
					String.format("%s-%s",
							almacen.getCodigo(),
							almacen.getDescripcion()));
		else
			ViewUtils.fillString(this, R.id.descripcion_almacen, null);

		// The OT picker button is shown for Elco, then hidden again if the record is closed.
		if(Company.isElco()) {
			ImageButton btnOT = ((ImageButton) findViewById(R.id.btnOT));

			if(btnOT != null) {
				btnOT.setVisibility(View.VISIBLE);

				if(pedido.getFechaFin()==null) {
					btnOT.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							onShowOT(SELECT_OT_ACTIVITY);
						}
					});
				}
				else
					btnOT.setVisibility(View.GONE);
			}
		}

		ViewUtils.fillString(this, R.id.ejercicioOT, pedido.getEjercicioOT());
		ViewUtils.fillString(this, R.id.negocioOT, pedido.getNegocioOT());
		ViewUtils.fillString(this, R.id.num_ot, pedido.getNumOT());

		ViewUtils.fillBoolean(this, R.id.materialEntregado, pedido.isMaterialEntregado());

		ImageButton btnProveedores = (ImageButton)findViewById(R.id.btnProveedores);
		if(btnProveedores!=null) {
			if(pedido.getFechaFin()==null) {
				btnProveedores.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
						Intent i = new Intent(PedidoActivity.this, ProveedoresList.class);
						startActivityForResult(i, PROVEEDORES_ACTIVITY);
				    }
				});
			} else {
				btnProveedores.setVisibility(View.GONE);
			}
		}
		
		ImageButton btnAlmacen = (ImageButton)findViewById(R.id.btnAlmacen);
		if(btnAlmacen!=null) {
			btnAlmacen.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	onShowAlmacenes();
			    }
			});
		}
		
		ViewUtils.hideKeyboard(this);
	}
	
	/**
	 * Any exception from the sync call becomes an empty string, never null.
	 */
	private String NumPedido(){
		try {
			SyncData sync = new SyncData(this);	
			return sync.checkNumPedido();

		}catch(Exception e) {
			return "";
		}
	}

	/**
	 * The sync call runs in doInBackground and the result is applied in onPostExecute on the UI
	 * thread. Because NumPedido maps failures to an empty string, the toast appears only when
	 * checkNumPedido itself returns null.
	 */
	private void getNumPedido(){
		new AsyncTask<String, Void, Void>(){
			String message;
			protected Void doInBackground(String... params) {
				message = NumPedido();
				return null;
			}
			protected void onPostExecute(Void result) {
				if (message!=null){
					ViewUtils.setVisibility(PedidoActivity.this,R.id.btnNumPedido, View.GONE);
					pedido.setNumPedido(message);
					ViewUtils.fillString(PedidoActivity.this,R.id.numero_pedido,pedido.getNumPedido());
				}else{
					Toast.makeText(PedidoActivity.this,"No se ha podido obtener el numero de pedido!", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	private void onShowAlmacenes() {
		Intent i = new Intent(this, AlmacenesList.class);
		startActivityForResult(i, ALMACENES_ACTIVITY);
	}

	private void onShowOT(int activity) {
		Intent i = new Intent(this, OtSelectList.class);
		startActivityForResult(i, activity);
	}

	/**
	 * The article is looked up by code. If it is not found but a description was given, an article
	 * holding only that description is made. If both are null, addMaterial receives null.
	 */
	private void addArticulo(String codigo, String descripcion, String codigoAlmacen,
			boolean enStock) {
		Articulo articulo = codigo!=null ? DataContext.getArticulos().getById(codigo) : null;
		if(articulo==null && descripcion!=null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcion);
		}
		
		pedido.addMaterial(articulo, codigoAlmacen, enStock);
		
		ListView listView = (ListView) findViewById(R.id.list_materiales);
		if(listView!=null) {
			// This assumes loadMateriales already set a MaterialesAdapter on the list whose data
			// is the same list addMaterial changes.
			MaterialesAdapter adapter = (MaterialesAdapter)listView.getAdapter();
			adapter.notifyDataSetChanged();
		}		
	}

	/**
	 * Each getStringView call gets the current value as its third argument, so the stored value is
	 * passed along with every view lookup.
	 */
	private void updateModel() {
		pedido.setCodigoProveedor(ViewUtils.getStringView(this, R.id.codigo_proveedor,
				pedido.getCodigoProveedor()));
		pedido.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones,
				pedido.getObservaciones()));

		pedido.setNumAlbaranProveedor(ViewUtils.getStringView(this, R.id.num_albaran_proveedor,
				pedido.getNumAlbaranProveedor()));

		pedido.setEjercicioOT(ViewUtils.getStringView(this, R.id.ejercicioOT, pedido.getEjercicioOT()));
		pedido.setNegocioOT(ViewUtils.getStringView(this, R.id.negocioOT, pedido.getNegocioOT()));
		pedido.setNumOT(ViewUtils.getStringView(this, R.id.num_ot, pedido.getNumOT()));

		pedido.setMaterialEntregado(ViewUtils.getBooleanView(this, R.id.materialEntregado,
				pedido.isMaterialEntregado()));
	}

	/**
	 * Every check runs, and all messages go into one toast. For example, a missing supplier and a
	 * missing delivery-note number give two lines.
	 */
	private boolean validateModel() {
		boolean error = false;
		String message = "";
		
		if(StringUtils.isEmpty(pedido.getCodigoProveedor())) {
			error = true;
			message += "Debe especificar un proveedor!\n";
		}
		
		if(pedido.getMateriales()==null || pedido.getMateriales().size()==0) {
			error = true;
			message += "Debe especificar algún material!\n";
		}
		
		if(StringUtils.isEmpty(pedido.getNumAlbaranProveedor())) {
			error = true;
			message += "Debe especificar el albarán del proveedor!\n";
		}		
		
		if(StringUtils.isEmpty(pedido.getCodigoAlmacen())) {
			error = true;
			message += "Debe especificar el almacén!\n";
		}
		
		if(error)
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		
		return !error;
	}

	/**
	 * Order matters: the views are copied, then validated, and only then is FechaFin stamped. That
	 * keeps a failed validation from closing the record. Success means update reported more than
	 * zero rows.
	 */
	private boolean saveModel() {
		updateModel();

		if(!validateModel())
			return false;

		pedido.setFechaFin(new Date());
		pedido.setFechaTraspaso(null);
		return DataContext.getPedidos().update(pedido)>0;
	}

	private void discardModel() {
		DataContext.getPedidos().delete(pedido);
	}
	
	/**
	 * The long-pressed view carries its Foto as a tag. For an open record, item 0 edits
	 * observations, 1 opens the image and 2 deletes it. For a closed record, 0 opens the image and
	 * 1 calls markAsNotSended.
	 */
	private View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if(v.getTag()==null)
				return false;
			
			final Foto foto = (Foto)v.getTag();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
			
			builder.setTitle(R.string.opciones_foto)
					.setItems(pedido.getFechaFin()==null ? R.array.opciones_foto_array : R.array.opciones_foto_2_array, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						boolean pedidoAbierto = pedido.getFechaFin()==null;

						if((which==0) && pedidoAbierto) {
							Intent i = new Intent(PedidoActivity.this,FichaObservacionesActivity.class);

							i.putExtra("PARAM_TITLE",getString(R.string.obs_foto));
							i.putExtra("PARAM_ID",foto.getId());
							i.putExtra("PARAM_OBSERVACIONES",foto.getObservaciones());

							startActivityForResult(i,OBSERVACIONES_FOTO_ACTIVITY);
						}
						else if((which==1) && pedidoAbierto || (which==0) && !pedidoAbierto) {
							ViewUtils.openImageWithDefaultViewer(PedidoActivity.this, foto.getNombre());
						}
						else if((which==2) && pedidoAbierto) {
							pedido.getFotos().remove(foto);
							
							// Only photos already stored (id above 0) are deleted from storage.
							// Unsaved ones are just removed from the list.
							if(foto.getId()>0)
								DataContext.getFotos().delete(foto);
							
							loadFotos();
						}
						else if((which==1) && !pedidoAbierto) {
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
	 * Photos are loaded once by entity name and pedido id, then cached on pedido. The grid adapter
	 * is rebuilt on every call.
	 */
	private void loadFotos() {
		List<Foto> fotos = pedido.getFotos();
		if(fotos==null) {
			fotos = DataContext.getFotos().getByEntity("Pedido", String.valueOf(pedido.getId()));
			pedido.setFotos(fotos);
		}
		
		FotosAdapter adapter = new FotosAdapter(this, fotos, deleteFotoListener);
		GridView grid = (GridView) findViewById(R.id.fotos);
		if(grid!=null)
			grid.setAdapter(adapter);
		
		ImageButton btnFoto = (ImageButton)findViewById(R.id.btnFoto);
		if(btnFoto!=null) {
			if(pedido.getFechaFin()==null) {
				btnFoto.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	// In multi-select mode this button opens the gallery picker instead of the
				    	// camera. photoFileUri is cleared so no stale file is used.
				    	if(Company.activarSeleccionMultipleFotos()) {
							photoFileUri = null;

							Intent i = new Intent(android.content.Intent.ACTION_PICK);
							i.setType("image/*");

							i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

							startActivityForResult(Intent.createChooser(i, PedidoActivity.this.getString(R.string.seleccionar_fotos)), SELECT_IMAGE_ACTIVITY);
						}
				    	else {
					    	Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);        	        	

							// The file URI is stored before launch because the camera writes
							// there, and the CAPTURE_IMAGE_ACTIVITY result reads it back from this
							// field.
							photoFileUri = Storage.getImageFileUri("P");
							i.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);        	        	
							
							startActivityForResult(i, CAPTURE_IMAGE_ACTIVITY);
						}
				    }
				});
			} else {
				btnFoto.setVisibility(View.GONE);
			}
		}
		ImageButton btnSelectFoto = (ImageButton)findViewById(R.id.btnSelectFoto);
		if(btnSelectFoto!=null) {
			if(pedido.getFechaFin()==null) {
				btnSelectFoto.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	// These companies get a chooser that allows several images. The result is
				    	// still read as multiple only when activarSeleccionMultipleFotos is on;
				    	// otherwise only getData is used.
				    	if(Company.isOmicron() || Company.isDaber() || Company.isMelco()) {
							photoFileUri = null;
	
							Intent i = new Intent(android.content.Intent.ACTION_PICK);
							i.setType("image/*");
	
							i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
	
							startActivityForResult(Intent.createChooser(i, PedidoActivity.this.getString(R.string.seleccionar_fotos)), SELECT_IMAGE_ACTIVITY);
						}
				    	else {
							photoFileUri = null;

							Intent i = new Intent(android.content.Intent.ACTION_PICK);
							i.setType("image/*");

							startActivityForResult(i, SELECT_IMAGE_ACTIVITY);
						}
				    }
				});
			} else {
				btnSelectFoto.setVisibility(View.GONE);
			}
		}
	}
}
