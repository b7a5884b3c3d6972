/*
 * Edits one stock movement record on a two-tab screen: a general page with operation type,
 * warehouses, work order and notes, and a materials page listing the movement's lines. The record
 * is loaded by id from saved state or intent extras, or created with defaults and written to
 * DataContext when none exists. Three intent booleans choose between stock movement, article
 * movement and tool delivery modes. Each cycle runs one way: updateModel copies widget values into
 * the shared movimiento field, then loadModel pushes the field back into the widgets and rewires
 * the buttons, so tab changes, spinner selections and picker results call them in that order.
 * Saving validates the record, stamps the end date and persists it, and a movement with an end
 * date is shown read-only.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.config.MovimientoStockConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Almacen;
import com.dorderel.models.Articulo;
import com.dorderel.models.Material;
import com.dorderel.models.MovimientoStock;
import com.dorderel.models.User;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ShowAvisosPendientesAction;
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
 * Holds one MovimientoStock in the movimiento field for the whole life of the screen. Every
 * handler reads and writes that same instance. The record is written to DataContext on creation,
 * on saving instance state and on the final save.
 */
public class FichaMovimientoStockActivity extends Activity
{
	@SuppressWarnings("unused")
	private static final String TAG = FichaMovimientoStockActivity.class.getSimpleName();
	/**
	 * Boolean extras that select the mode. A missing key reads as false, so with none set the
	 * title and spinner choices fall to their last, generic branch.
	 */
	public static final String EDIT_MOVIMIENTO_STOCK = "EDIT_MOVIMIENTO_STOCK";
    public static final String EDIT_MOVIMIENTO_ARTICULOS = "MOVIMIENTO_ARTICULOS";
    public static final String EDIT_ENTREGA_HERRAMIENTAS = "ENTREGA_HERRAMIENTAS";
	/**
	 * Key for the movement id, used both in intent extras and in saved instance state.
	 */
	public static final String PARAM_ID = "ID";
	/**
	 * Pager page layouts, index-aligned with CONTENT_TITLES. Position 1 is the materials page,
	 * which onPageSelected binds on demand.
	 */
	private static final int[] CONTENT_VIEWS = { R.layout.movimiento_edit_page1, R.layout.materiales };
	private static final int[] CONTENT_TITLES = { R.string.general, R.string.materiales };
	
	/**
	 * True until the first loadModel finishes. One branch there forces the operation type only on
	 * this first pass, so a later choice by the user is not overwritten.
	 */
	private boolean isFirstLoad = true; 

	/**
	 * Request codes for startActivityForResult, switched on in onActivityResult. They must stay
	 * distinct from each other and from the scanner's IntentIntegrator.REQUEST_CODE.
	 */
	private static final int ALMACENES_ACTIVITY = 1;
	private static final int ALMACENES_ACTIVITY2 = 2;
	private static final int ARTICULOS_ACTIVITY = 3;
	private static final int SELECT_OT_ACTIVITY = 4;
	private static final int SELECT_APARATO = 5;
	private static final int UBICACION_ARTICULO_ACTIVITY = 6;

	/**
	 * Set when the record was created on this screen, or was new before the activity was
	 * recreated. discardModel deletes the record only in that case, so cancelling the edit of an
	 * existing movement keeps it.
	 */
	private boolean isNew = false;
	
	private MovimientoStock movimiento;
	/**
	 * Adapter behind the second-operator spinner, rebuilt by prepareUserSpinner on each loadModel.
	 * loadModel looks up the position of codigoOperario2 in it.
	 */
	private UserSpinAdapter userSupervisaSpinAdapter;
	/**
	 * Adapter behind the first-operator spinner, built in only one company branch of loadModel.
	 * Where it stays null, the selection falls back to index 0.
	 */
	private UserSpinAdapter userSpinAdapter;
	/**
	 * A single instance, reattached on every loadModel. Its handler itself calls updateModel and
	 * then loadModel.
	 */
	private final TipoOperacionSelectedListener tipoOperacionListener = new TipoOperacionSelectedListener();

    private boolean isMovimientoStock;
    private boolean isMovimientoArticulos;
    private boolean isEntregaHerramientas;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_tabs);
		
		// Saved state is checked before the intent, so a recreated activity keeps the record it
		// already persisted in onSaveInstanceState.
		if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID))
            movimiento = DataContext.getMovimientosStock().getById(savedInstanceState.getInt(PARAM_ID));

		final Intent intent = getIntent();
		if (intent != null)
		{
			final Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
                // The intent id is used only when saved state gave no record, so the restored
                // record takes precedence.
                if (movimiento == null && extras.containsKey(PARAM_ID))
                    movimiento = DataContext.getMovimientosStock().getById(extras.getInt(PARAM_ID));

                isEntregaHerramientas = extras.getBoolean(EDIT_ENTREGA_HERRAMIENTAS);
                isMovimientoArticulos = extras.getBoolean(EDIT_MOVIMIENTO_ARTICULOS);
                isMovimientoStock = extras.getBoolean(EDIT_MOVIMIENTO_STOCK);
			}
		}
		
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        // Title precedence: the company inventory check first, then tool delivery, then article
        // movement, and otherwise generic movements.
        actionBar.setTitle(Company.isMecleven() ? R.string.inventarios : isEntregaHerramientas ? R.string.entrega_herramientas : isMovimientoArticulos ? R.string.movimiento_articulos : R.string.movimientos);
		actionBar.addAction(new ShowAvisosPendientesAction(this));
		actionBar.addAction(new CancelMovimientoStockAction());
		
		ViewsAdapter viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		// Model loading waits for onViewsLoaded because loadPage and loadModel find their widgets
		// by id, and those exist only once the pages are inflated.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener()
		{
			@Override
			public void onViewsLoaded()
			{
				// loadPage fills the operation-type entries before loadModel selects an index
				// among them. In the reverse order, the selection would target an empty spinner.
				loadPage(0);
				loadModel();
			}

			@Override
			public void onInstatiateItem(View view, int position)
			{
				// Every page of a finished movement (end date set) has its controls disabled as it
				// is instantiated.
				if (movimiento != null && movimiento.getFechaFin() != null) 	 
					ViewUtils.enableControls(view, false);
			}
		});
		
        ViewPager viewPager = (ViewPager)findViewById(R.id.pager);
        // Keeps both pages alive, so the widgets of the hidden page stay findable by id while
        // loadModel and updateModel run.
        viewPager.setOffscreenPageLimit(viewsAdapter.getCount());
        viewPager.setAdapter(viewsAdapter);

        TabPageIndicator tabPageIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        tabPageIndicator.setViewPager(viewPager);
        tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
 		{
        	 @Override
			public void onPageSelected(int position) 
        	 {  
        		// Widgets are saved into the model before the reload, so edits on the page being
        		// left are not lost when loadModel repaints them.
        		updateModel();
        		loadPage(position);
        		loadModel();
        		
        		if (position == 1)
        			loadMateriales();
        	 }

			@Override
			public void onPageScrollStateChanged(int state) {}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
        });
        
        // The restored IS_NEW flag keeps a movement created before recreation marked as new. After
        // a restore, movimiento is no longer null, so that check alone would clear the flag.
        isNew |= movimiento == null || (savedInstanceState != null && savedInstanceState.getBoolean("IS_NEW"));
        
        // A new movement gets the current operator, a start timestamp, and a company-specific
        // operation type and warehouses. It is then written through update(movimiento, false)
        // before any page is shown, and onSaveInstanceState later stores its getId().
        if (movimiento == null)
        {
            movimiento = new MovimientoStock();
            movimiento.setCodigoOperario(DorderelApplication.getCodigoOperario());
            movimiento.setFechaInicio(new Date());
            
            // The operation type number is used as the spinner position in loadModel. This branch
            // takes the origin and destination from the operator's two assigned warehouse codes,
            // in swapped order.
            if (Company.isAlapont())
            {
            	movimiento.setTipoOperacion(2);
            	movimiento.setCodigoAlmacen(DataContext.getUsers().getCodigoAlmacen2(movimiento.getCodigoOperario()));
            	movimiento.setCodigoAlmacen2(DataContext.getUsers().getCodigoAlmacen(movimiento.getCodigoOperario()));
            }
            else if (Company.isMecleven())
            	movimiento.setTipoOperacion(3);
            else if (Company.isExcel())
            {
                movimiento.setTipoOperacion(2);
            	movimiento.setCodigoAlmacen(DataContext.getAlmacenes().getCodigoPrioritario());
            	movimiento.setCodigoAlmacen2(DataContext.getUsers().getCodigoAlmacen(movimiento.getCodigoOperario()));
            }
			else
			{
				// Default case: type 0, with both warehouses set to the operator's warehouse. For
				// most companies, updateModel later clears the second warehouse whenever the type
				// is not 2.
				movimiento.setTipoOperacion(0);
				movimiento.setCodigoAlmacen(DataContext.getUsers().getCodigoAlmacen(movimiento.getCodigoOperario()));
				movimiento.setCodigoAlmacen2(movimiento.getCodigoAlmacen());
			}
            
            // Runs after the branches above, so for these companies the origin is overridden with
            // a fixed code whatever was set before.
            if (Company.isLevagalia() || Company.isYelamos() || Company.isCatalanaGrup())
                movimiento.setCodigoAlmacen("0001");
            
            // Also overrides the type chosen above with 2. The destination is replaced only when
            // the operator has a warehouse code; otherwise the earlier value stays.
            if (Company.isYelamos())
            {
                movimiento.setTipoOperacion(2);
                
                if (!StringUtils.isEmpty(DataContext.getUsers().getCodigoAlmacen(movimiento.getCodigoOperario())))
                	movimiento.setCodigoAlmacen2(DataContext.getUsers().getCodigoAlmacen(movimiento.getCodigoOperario()));
            }
            
            // Tool delivery wins if both mode flags are set. A plain stock movement leaves the
            // movement type as it was.
            if (isEntregaHerramientas)
            	movimiento.setTipoMovimiento("H");
            else if (isMovimientoArticulos)
            	movimiento.setTipoMovimiento("A");
            
            DataContext.getMovimientosStock().update(movimiento, false);
        }

		// The save action is offered only while the movement is open. A finished one can be left
		// only through the cancel action.
		if (movimiento.getFechaFin() == null)
        	actionBar.setHomeAction(new SaveMovimientoStockAction());

		
        // These adjustments run on every creation, including restores, and after the initial
        // persist. They stay in memory until onSaveInstanceState or saveModel writes the record.
        if (Company.isCatalanaGrup())
        {
        	if (isMovimientoArticulos || isEntregaHerramientas)
        	{
        		Almacen prioritario = DataContext.getAlmacenes().getPrioritario();
        		
        		if (prioritario != null)
        			movimiento.setCodigoAlmacen(prioritario.getCodigo());
        	}
        	
        	if (isNew && (isEntregaHerramientas || isMovimientoStock))
        	{
        		// Si el operario actual puede preparar material, queda asignado como segundo operario.
        		if (DataContext.getUsers().puedePrepararMaterial())
        			movimiento.setCodigoOperario2(DorderelApplication.getCodigoOperario());
        	}
        }
	}

	/**
	 * Persists the current widget values before storing the id. The restored activity then reloads
	 * the edited record from DataContext, because the bundle holds no field values.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);

		updateModel();
		DataContext.getMovimientosStock().update(movimiento, false);
		outState.putInt(PARAM_ID, movimiento.getId());
		outState.putBoolean("IS_NEW", isNew);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Repaints from the model on every resume. onActivityResult runs before onResume, so
		// values set there are shown again here.
		loadModel();
	}

	    
	
	/**
	 * Confirmation dialog for saving. The activity finishes with RESULT_OK only when saveModel
	 * succeeds; otherwise it stays open with validateModel's toast on screen.
	 */
	private void doAccept()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(Company.isMecleven() ? R.string.msg_grabar_inventario : R.string.msg_grabar_movimiento)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, (dialog, which) ->
				{
					if (saveModel())
					{
						setResult(RESULT_OK);
						finish();
					}
				})
				.setNegativeButton(R.string.cancel, (dialog, which) ->
				{
					dialog.cancel();
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * An open movement asks for confirmation before discarding. A finished one simply closes,
	 * since there is nothing left to discard.
	 */
	private void doCancel()
	{
		if (movimiento.getFechaFin() == null)
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(Company.isMecleven() ? R.string.msg_cancelar_inventario : R.string.msg_cancelar_movimiento)
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.yes, (dialog, which) ->
					{
						// Deletes the record only if isNew. An existing movement keeps whatever
						// was last persisted.
						discardModel();
						setResult(RESULT_CANCELED);
						finish();
					})
					.setNegativeButton(R.string.no, (dialog, which) ->
					{
						dialog.cancel();
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		else
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	
	
	/**
	 * Action bar button that calls doCancel. Unlike the save action, it is added in every case.
	 */
	private class CancelMovimientoStockAction extends ActionBar.AbstractAction
	{
		public CancelMovimientoStockAction()
		{
			super(R.drawable.ic_menu_close_clear_cancel);
		}
		
		@Override
		public void performAction(View view)
		{
			doCancel();
		}
	}
	
	private class SaveMovimientoStockAction extends ActionBar.AbstractAction
	{
		public SaveMovimientoStockAction()
		{
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view)
		{
			doAccept();
		}
	}
	
	/**
	 * Chooses the operation-type spinner's entries by mode and company. loadModel selects entries
	 * by index, so the type number stored in the model must be a valid position in whichever array
	 * is chosen here.
	 */
	private void loadPage(int página)
	{
		if (isEntregaHerramientas)
			ViewUtils.fillSpinner(this, R.id.tipo_operacion, Company.isCatalanaGrup() ? R.array.tipo_operacion_entrega_herramienta_array_catalana : R.array.tipo_operacion_entrega_herramienta_array);
		else if (isMovimientoArticulos)
			ViewUtils.fillSpinner(this, R.id.tipo_operacion, R.array.tipo_operacion_movimiento_articulo_array);
		else
			ViewUtils.fillSpinner(this, R.id.tipo_operacion, Company.isCatalanaGrup() ? R.array.tipo_operacion_array_catalana : R.array.tipo_operacion_array);
	}

	/**
	 * Binds the movement's material list. On first use the list is read from DataContext and
	 * cached on the movement with setMateriales, so later calls reuse it instead of reading it
	 * again.
	 */
	private void loadMateriales()
	{

        List<Material> list = movimiento.getMateriales();

		if (list == null)
        {
            list = DataContext.getMateriales().getByIdMovimiento(movimiento.getId());
            movimiento.setMateriales(list);
        }

		final ListView listView = (ListView) findViewById(R.id.list_materiales);

		if (listView != null)
		{
			// A new adapter is created on every call. It is told whether the movement is finished
			// (end date set) and whether the screen is in tool delivery mode.
			MaterialesAdapter materialeAdapter = new MaterialesAdapter(this, R.layout.materiales_row, list, movimiento.getFechaFin() != null, false, true, true, isEntregaHerramientas);

            if (Company.isExcel() || Company.isAsvall())
                materialeAdapter.setTipoOperacion(movimiento.getTipoOperacion());

			listView.setAdapter(materialeAdapter);
			
			if (movimiento.getFechaFin() == null)
			{
				// Adding from the article list requires an origin warehouse first; the barcode
				// button does not check this.
				findViewById(R.id.btnAddMaterial).setOnClickListener(view ->
				{
					if (StringUtils.isEmpty(movimiento.getCodigoAlmacen()))
					{
						Toast.makeText(FichaMovimientoStockActivity.this, "Debe especificar un almacén!", Toast.LENGTH_SHORT).show();
						return;
					}

					showArticulos();
				});
				
				findViewById(R.id.btnBarcodeArt).setOnClickListener(view -> performScan());
			}
			else
			{
				// INVISIBLE rather than GONE, so the buttons keep their space and the layout does
				// not shift for a finished movement.
				findViewById(R.id.btnAddMaterial).setVisibility(View.INVISIBLE);
				findViewById(R.id.btnBarcodeArt).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Opens the article picker flagged for a movement. Depending on the company, it passes the
	 * origin warehouse, or the destination warehouse with the operation type, or only the type,
	 * plus the location when that option is configured. The choice comes back under
	 * ARTICULOS_ACTIVITY.
	 */
	private void showArticulos()
	{
		Intent intent = new Intent(this, ArticulosActivity.class);
		intent.putExtra("PARAM_MOVIMIENTO", true);
		
		if (Company.isExcel())
		{
			intent.putExtra("PARAM_CODIGO_ALMACEN", movimiento.getCodigoAlmacen2());
            intent.putExtra("PARAM_INDEX_OPERACION", movimiento.getTipoOperacion());
		}
		else if (Company.isPolo() || Company.isYelamos() || Company.isCatalanaGrup() || Company.isSoler() || Company.isOndo() || Company.isDomingo())
		{
			intent.putExtra("PARAM_CODIGO_ALMACEN", movimiento.getCodigoAlmacen());
			
			if (Company.isCatalanaGrup())
				intent.putExtra("PARAM_SHOW_HERRAMIENTAS", isEntregaHerramientas);
		}
		else if (Company.isAsvall())
            intent.putExtra("PARAM_INDEX_OPERACION", movimiento.getTipoOperacion());

		if (MovimientoStockConfig.hasUbicacionArticulo())
			intent.putExtra("PARAM_UBICACION_ARTICULO", movimiento.getUbicacion());

		startActivityForResult(intent, ARTICULOS_ACTIVITY);
	}

	/**
	 * Both warehouse buttons share one picker. Only the request code tells onActivityResult
	 * whether to set the origin or the destination.
	 */
	private void onShowAlmacenes(int alamacenesID)
	{
		Intent intent = new Intent(this, AlmacenesList.class);
		startActivityForResult(intent, alamacenesID);
	}

	private void onShowOT()
	{
		// In one company's stock movement mode, the work order comes from an online list; every
		// other case uses the local list. Both report back under SELECT_OT_ACTIVITY.
		Intent intent = Company.isCatalanaGrup() && isMovimientoStock ? new Intent(this, OtSelectOnlineCatalanaList.class) : new Intent(this, OtSelectList.class);
		startActivityForResult(intent, SELECT_OT_ACTIVITY);
	}

	/**
	 * Clears both the number and the id of the work order, then repaints so the field is emptied.
	 */
	private void deleteOT()
	{
		if (movimiento != null)
		{
			movimiento.setNumOT(null);
			movimiento.setIdOt(0);
			loadModel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		// The scanned barcode is looked up as an article id, and on a hit the article is added
		// with addCantidad set. For one company with operation type 3, a successful read starts
		// the next scan at once, so scanning continues until a read is invalid or finds no
		// article.
		case IntentIntegrator.REQUEST_CODE:
		{
			final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			BarcodeInfo barcodeInfo = new BarcodeInfo(result);

			if (barcodeInfo.isValid())
			{
				final Articulo articulo = DataContext.getArticulos().getById(barcodeInfo.getBarcode());
				
				if (articulo != null)
					addArticulo(articulo.getCodigo(), articulo.getDescripcion(), null, true, false);
				else
					Toast.makeText(FichaMovimientoStockActivity.this, "Artículo inexistente!", Toast.LENGTH_LONG).show();

				if (Company.isExcel() && articulo != null && movimiento.getTipoOperacion() == 3)
				{
					Toast.makeText(FichaMovimientoStockActivity.this, "Artículo " + articulo.getCodigo() + " leído correctamente", Toast.LENGTH_LONG).show();
					performScan();
				}
			}
			else
				Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
		}
		break;
		case ALMACENES_ACTIVITY:
		case ALMACENES_ACTIVITY2:
		{
			// data is read only after RESULT_OK, so a cancelled picker leaves both warehouses
			// unchanged.
			if (resultCode == RESULT_OK)
			{
				final String codigoAlmacen = data.getStringExtra("PARAM_CODIGO");

				if (requestCode == ALMACENES_ACTIVITY)
					movimiento.setCodigoAlmacen(codigoAlmacen);
				else
					movimiento.setCodigoAlmacen2(codigoAlmacen);

				loadModel();
			}
		}
		break;
		// After the article is added, loadMateriales rebinds the list with a fresh adapter. With
		// operation type 3, the scanner opens next, so picking from the list can be followed by
		// scanning.
		case ARTICULOS_ACTIVITY:
		{
			if (resultCode == RESULT_OK)
			{
				String descripcionArticulo = data.getStringExtra("DescripcionArticulo");
				String codigoArticulo = data.getStringExtra("CodigoArticulo");
				String codigoAlmacen = data.getStringExtra("CodigoAlmacen");

				addArticulo(codigoArticulo, descripcionArticulo, codigoAlmacen, true, false);
				loadMateriales();

				if (movimiento.getTipoOperacion() == 3)
					performScan();
			}
		}
		break;
		case SELECT_OT_ACTIVITY:
		{
			if (resultCode == RESULT_OK)
			{
				String numOT = data.getStringExtra("PARAM_NUMOT");
				// A missing ID_OT extra yields 0, the same value deleteOT uses for having no work
				// order.
				int idOt = data.getIntExtra("ID_OT", 0);
				movimiento.setIdOt(idOt);
				movimiento.setNumOT(numOT);
				loadModel();
			}
		}
		break;
		case SELECT_APARATO:
		{
			if (resultCode == RESULT_OK)
			{	
				// The device code is written to the field directly and stored on the movement.
				// loadModel later refills the same field from the model in the branch that shows
				// it.
				String código = data.getStringExtra("CodigoAparato");
				ViewUtils.fillString(this, R.id.descripcion_aparato, código);
				movimiento.setCodigoAparato(código);
			}
		}
		break;
		case UBICACION_ARTICULO_ACTIVITY:
		{
			if (resultCode == RESULT_OK)
			{
				movimiento.setUbicacion(data.getStringExtra("PARAM_DESCRIPCION"));
				loadUbicacionArticulo();
			}
		}
		break;
		}
	}
	
	
	/**
	 * Resolves the article by code. When the code is null or unknown, it falls back to a bare
	 * Articulo that carries only the description; if both are missing, null is passed to
	 * addMaterial. Afterwards the visible list's adapter is told its data changed.
	 */
	private void addArticulo(String codigoArticulo, String descricionArticulo, String codigoAlamcen, boolean addCantidad, boolean cantidadSerie)
	{
		Articulo articulo = null;

		if (codigoArticulo != null)
			articulo = DataContext.getArticulos().getById(codigoArticulo);

		if (articulo == null && descricionArticulo != null)
		{
			articulo = new Articulo();
			articulo.setDescripcion(descricionArticulo);
		}

		movimiento.addMaterial(articulo, codigoAlamcen, addCantidad, cantidadSerie);

        ListView listView = (ListView) findViewById(R.id.list_materiales);

        if (listView != null)
        	((MaterialesAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Shows a warehouse as code-description. For example, code A1 with description Central gives
	 * "A1-Central", and a known code with a null description gives "A1-". An empty or unknown code
	 * passes null to fillString.
	 */
	private void fillAlmacen(String codigoAlmacen, int viewID)
	{
		String descripcionAlmacen = null;
		
		if (!StringUtils.isEmpty(codigoAlmacen))
		{
			Almacen almacen = DataContext.getAlmacenes().getByCodigo(codigoAlmacen);
			
			if (almacen != null)
			{
				descripcionAlmacen = almacen.getDescripcion();
				descripcionAlmacen = String.format("%s-%s", codigoAlmacen, descripcionAlmacen == null ? "" : descripcionAlmacen);
			}
		}
		
		ViewUtils.fillString(this, viewID, descripcionAlmacen);
	}
	
	/**
	 * Pushes the model into the widgets and rewires the buttons. It also writes some values back
	 * into the model (a forced operation type, the operator code, a cleared second operator), so
	 * calling it can change what gets saved. It runs when the pages load, on each tab change, type
	 * selection and resume, and after picker results.
	 */
	private void loadModel()
	{
		ViewUtils.fillString(this, R.id.fecha, DateFormat.getDateTimeInstance().format(movimiento.getFechaInicio()));

        // Selects by position: the operation type number is the spinner index.
        ViewUtils.setSpinnerItem(this, R.id.tipo_operacion, movimiento.getTipoOperacion());
        
		// In two company cases, the operation type is forced to 2, the type that validateModel
		// treats as needing separate origin and destination warehouses. In some of these cases the
		// spinner is also locked.
		if ((Company.isAsvall() ? !DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario()).isInventario() : false) || Company.isLevagalia())
		{
            // The isFirstLoad guard lets the forced value apply only once for some companies,
            // while one company has it forced on every call.
            if (((Company.isElevalia() || Company.isPolo()) && isFirstLoad) || Company.isAsvall())
            {
            	ViewUtils.setSpinnerItem(this, R.id.tipo_operacion, 2);
            	movimiento.setTipoOperacion(2);
            }
            
            if (!Company.isLevagalia() && !Company.isPolo())
            	ViewUtils.setEnabled(this, R.id.tipo_operacion, false);
		}

		// In this branch, the origin warehouse button is visible only for operation type 3.
		if (Company.isAsvall())
		{
			if (movimiento.getTipoOperacion() != 3)
				ViewUtils.setVisibility(this, R.id.btnAlmacen, View.GONE);
			else
				ViewUtils.setVisibility(this, R.id.btnAlmacen, View.VISIBLE);
		}
		else if (Company.isPolo())
		{
			ViewUtils.fillString(this, R.id.descripcion_aparato, movimiento.getCodigoAparato());
			
			// Device selection is shown only for operation type 0. This matches validateModel,
			// which requires a device code for type 0 in this company.
			if (movimiento.getTipoOperacion() == 0)
			{
				ViewUtils.setVisibility(this, R.id.textViewAparato, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.ly_aparato, View.VISIBLE);
			}
			else
			{
				ViewUtils.setVisibility(this, R.id.textViewAparato, View.GONE);
				ViewUtils.setVisibility(this, R.id.ly_aparato, View.GONE);
			}
			
			ImageButton btnSelectAparato = (ImageButton)findViewById(R.id.btnSelectAparato);
			if (btnSelectAparato != null)
			{
				btnSelectAparato.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Intent intent = new Intent(FichaMovimientoStockActivity.this, AparatosActivity.class);
						intent.putExtra("CREATE_ONLY", false);
						startActivityForResult(intent, SELECT_APARATO);
					}});
			}			
		}
		
		//La amsa tiene esta opción habilitada
		if (Company.isAmsa() || Company.isSoler() || Company.isOndo() || (Company.isCatalanaGrup() && !isEntregaHerramientas))
		{
			ViewUtils.setVisibility(this, R.id.textViewOT, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.panelViewOT, View.VISIBLE);
		}
		else if (Company.isAlapont()){
			ViewUtils.setEnabled(this, R.id.tipo_operacion, false);
		}
		else if (Company.isExcel()){
            ViewUtils.setEnabled(this, R.id.tipo_operacion, false);
        }
		
		if (!Company.isExcel())
		{
			// The second warehouse is visible for type 2, or always for one company. The labels
			// switch between a single "Almacén" and an origin/destination pair to match.
			int vs = movimiento.getTipoOperacion() == 2 || Company.isCatalanaGrup() ? View.VISIBLE : View.GONE;
			ViewUtils.setVisibility(this, R.id.textViewAlmacen2, vs);
			ViewUtils.setVisibility(this, R.id.panelViewAlmacen2, vs);
			
	
			if (Company.isLevagalia())
			{
				ViewUtils.setVisibility(this, R.id.panel_operario, vs);
				// Rebuilds the operator adapter from all users on every call. For any type other
				// than 2, it then resets the operator to the logged-in one.
				List<User> users = DataContext.getUsers().getAll(true);
				
				userSpinAdapter = new UserSpinAdapter(this, android.R.layout.simple_spinner_item, users);
				loadUsers(R.id.select_operario, userSpinAdapter);

                if (movimiento.getTipoOperacion() != 2)
				    movimiento.setCodigoOperario(DorderelApplication.getCodigoOperario());
			}
			
			if (vs == View.GONE)
			{
				ViewUtils.fillString(this, R.id.textViewAlmacen1, "Almacén");
				ViewUtils.fillString(this, R.id.textViewAlmacen2, "Almacén");
			}
			else
			{
				ViewUtils.fillString(this, R.id.textViewAlmacen1, "Almacén Origen");
				ViewUtils.fillString(this, R.id.textViewAlmacen2, "Almacén Destino");
			}
		}
		
		if (Company.isMecleven())
			ViewUtils.setEnabled(this, false, R.id.tipo_operacion);
		else if (Company.isCatalanaGrup())
		{
			if (isMovimientoArticulos)
			{
				ViewUtils.setEnabled(this, R.id.descripcion_almacen, false);
				ViewUtils.setEnabled(this, R.id.btnAlmacen, false);
			}
			
			if (isMovimientoArticulos)
			{
				List<User> users = DataContext.getUsers().getAll(true);
				prepareUserSpinner(R.id.panel_operario, R.id.select_operario, users);
			}
			
			// The list of users who can prepare material is filtered by the flag derived from the
			// mode. When the current user cannot prepare material, the second operator is cleared
			// and its spinner locked.
			List<User> users = DataContext.getUsers().getAllCanPrepararMaterial(!(isEntregaHerramientas || isMovimientoArticulos));
			prepareUserSpinner(R.id.panel_operario_2, R.id.select_operario_2, users);
			
			if (!DataContext.getUsers().puedePrepararMaterial())
			{
				movimiento.setCodigoOperario2(null);
				ViewUtils.setEnabled(this, R.id.select_operario_2, false);
			}
		}
		
		if (Company.isDomingo())
		{
			ViewUtils.setEnabled(this, R.id.descripcion_almacen, false);
			ViewUtils.setEnabled(this, R.id.btnAlmacen, false);
		}
		
		fillAlmacen(movimiento.getCodigoAlmacen(), R.id.descripcion_almacen);
		fillAlmacen(movimiento.getCodigoAlmacen2(), R.id.descripcion_almacen2);
		ViewUtils.fillString(this, R.id.descripcion_ot, movimiento.getNumOT());
		ViewUtils.fillString(this, R.id.observaciones, movimiento.getObservaciones());

		// The listener calls loadModel itself, so any selection it reports repaints the whole page
		// once more.
		ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.tipo_operacion, tipoOperacionListener);

		final ImageButton btnAlmacen = (ImageButton) findViewById(R.id.btnAlmacen);

		if (btnAlmacen != null)
		{
			// Pickers are wired only while the movement is open. A finished movement hides the
			// buttons instead.
			if (movimiento.getFechaFin() == null)
				btnAlmacen.setOnClickListener(view -> onShowAlmacenes(ALMACENES_ACTIVITY));
			else
				btnAlmacen.setVisibility(View.GONE);
		}

		final ImageButton botOT = (ImageButton) findViewById(R.id.btnOT);

		if (botOT != null)
		{
			if (movimiento.getFechaFin() == null)
				botOT.setOnClickListener(view -> onShowOT());
			else
				botOT.setVisibility(View.GONE);
		}

        final ImageButton btnDeleteOT = (ImageButton) findViewById(R.id.btnDeleteOT);

        if (btnDeleteOT != null)
        {
            if (movimiento.getFechaFin() == null)
                btnDeleteOT.setOnClickListener(view -> deleteOT());
            else
                btnDeleteOT.setVisibility(View.GONE);
        }

		final ImageButton btnAlmacen2 = (ImageButton) findViewById(R.id.btnAlmacen2);

		if (btnAlmacen2 != null)
		{
			if (movimiento.getFechaFin() == null)
				btnAlmacen2.setOnClickListener(view -> onShowAlmacenes(ALMACENES_ACTIVITY2));
			else
				btnAlmacen2.setVisibility(View.GONE);
		}

		if (Company.isLevagalia())
		{
			// Position of the current operator code in the adapter, or 0 when no adapter was
			// built.
			int selectedIndex = userSpinAdapter == null ? 0 : userSpinAdapter.getPosition(movimiento.getCodigoOperario());
			ViewUtils.setSpinnerItem(this, R.id.select_operario, selectedIndex);
		}
		else if (Company.isCatalanaGrup())
		{
			int selectedIndex = userSpinAdapter == null ? 0 : userSpinAdapter.getPosition(movimiento.getCodigoOperario());
			ViewUtils.setSpinnerItem(this, R.id.select_operario, selectedIndex);
			
			if (!isMovimientoArticulos)
			{
				ViewUtils.setText(this, R.id.panel_operario_text, R.string.operario_destino);
				// -1 means either no adapter or a code that was not found. In that case the second
				// spinner keeps its current selection.
				selectedIndex = userSupervisaSpinAdapter == null ? -1 : userSupervisaSpinAdapter.getPosition(movimiento.getCodigoOperario2());
				
				if (selectedIndex != -1)
					ViewUtils.setSpinnerItem(this, R.id.select_operario_2, selectedIndex);
			}
		}

		// Closes the soft keyboard after each repaint.
		if (getCurrentFocus() != null)
		{
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		// In one company, both warehouse buttons are disabled, except that one fixed operator code
		// keeps the destination button usable.
		if (Company.isExcel() && btnAlmacen2 != null && btnAlmacen != null)
		{
            btnAlmacen.setEnabled(false);

            if (!StringUtils.isEquals(DorderelApplication.getCodigoOperario(), "000013"))
                btnAlmacen2.setEnabled(false);
		}
		
		if (MovimientoStockConfig.hasUbicacionArticulo())
			loadUbicacionArticulo();
		
		if (MovimientoStockConfig.hasTraspasarStock())
			ViewUtils.setVisibility(this, R.id.cbx_traspasar_stock, View.VISIBLE);

		// Cleared at the very end, so every branch above sees true during the first pass only.
		isFirstLoad = false;
	}
	
	/**
	 * Shows the panel and binds a new adapter, keeping it in userSupervisaSpinAdapter. When this
	 * runs twice in one loadModel, the later list is the one used for position lookups.
	 */
	private void prepareUserSpinner(int panelID, int SelectID, List<User> users)
	{
		ViewUtils.setVisibility(this, panelID, View.VISIBLE);
		userSupervisaSpinAdapter = new UserSpinAdapter(this, android.R.layout.simple_spinner_item, users);
		loadUsers(SelectID, userSupervisaSpinAdapter);
	}

	/**
	 * Reads the widgets back into the model, passing the current model value alongside each widget
	 * id. The company-specific operator readers and the transfer checkbox run last.
	 */
	private void updateModel()
	{
		movimiento.setTipoOperacion(ViewUtils.getSpinnerSelectionView(this, R.id.tipo_operacion, movimiento.getTipoOperacion()));
		
		// Outside two companies, any type other than 2 drops the destination warehouse, so it is
		// not saved for single-warehouse operations.
		if (!Company.isExcel() && !Company.isCatalanaGrup() && movimiento.getTipoOperacion() != 2)
			movimiento.setCodigoAlmacen2(null);
		
		movimiento.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, movimiento.getObservaciones()));
		
		if (Company.isLevagalia())
			udpateModelLevagalia();
		else if (Company.isCatalanaGrup())
			udpateModelCatalanaGrup();
		
		if (MovimientoStockConfig.hasTraspasarStock())
			movimiento.setTraspasarStock(ViewUtils.getBooleanView(this, R.id.cbx_traspasar_stock, false));
	}

	/**
	 * Takes the operator from the User selected in the spinner. With no selection, the code is
	 * left unchanged.
	 */
	private void udpateModelLevagalia()
	{
		User user = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario);		
		
		if (user != null)
			movimiento.setCodigoOperario(user.getUsername());
	}
	
	/**
	 * Article movements never keep a second operator. Other modes copy the selected second
	 * operator and reselect it by username.
	 */
	private void udpateModelCatalanaGrup()
	{
		User user = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario);		
		
		if (user != null)
			movimiento.setCodigoOperario(user.getUsername());
		
		if (!isMovimientoArticulos)
		{
			user = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario_2);		
			
			if (user != null)
			{
				movimiento.setCodigoOperario2(user.getUsername());
				ViewUtils.setSpinnerItem(this, R.id.select_operario_2, user.getUsername());
			}
		}
		else
			movimiento.setCodigoOperario2(null);
	}
	
	/**
	 * Back does nothing, so the screen can be left only through the save or cancel actions, which
	 * ask for confirmation first.
	 */
	@Override
	public void onBackPressed()
	{
	}

	/**
	 * Collects every failing rule into one newline-separated message, so a single toast shows all
	 * the problems. For example, type 2 with origin A1, destination A1 and no materials gives two
	 * lines: same origin and destination, and materials required.
	 */
	private boolean validateModel()
	{
		boolean error = false;
		String mensaje = "";
		
		if (StringUtils.isEmpty(movimiento.getCodigoAlmacen()))
		{
			error = true;
			// The wording depends on the type: type 0 calls it the outgoing warehouse, other types
			// the incoming one.
			mensaje = movimiento.getTipoOperacion() == 0 ? "Debe especificar un almacén de salida!" : "Debe especificar un almacén de entrada!";
		}
		
		if (movimiento.getTipoOperacion() == 2 && StringUtils.isEmpty(movimiento.getCodigoAlmacen2()))
		{
			mensaje += (error ? "\n" : "") + "Debe especificar un almacén destino!";
			error = true;
		}
		
		if (movimiento.getTipoOperacion() == 2 && StringUtils.isEquals(movimiento.getCodigoAlmacen(), movimiento.getCodigoAlmacen2()))
		{
			mensaje += (error ? "\n" : "") + "El almacén origen y destino no puede ser el mismo!";
			error = true;
		}

		// Materials not yet loaded are read from the data context. A missing or empty list blocks saving.
		List<Material> materiales = movimiento.getMateriales();
		if (materiales == null)
			materiales = DataContext.getMateriales().getByIdMovimiento(movimiento.getId());
		if (materiales == null || materiales.isEmpty())
		{
			mensaje += (error ? "\n" : "") + "Debe introducir materiales!";
			error = true;
		}

        if (Company.isPolo())
		{
			if (movimiento.getTipoOperacion() == 0 && movimiento.getCodigoAparato() == null)
			{
				mensaje += (error ? "\n" : "") + "Debes especificar el aparato!";
				error = true;
			}
		}
        else if (Company.isCatalanaGrup())
		{
			// A work order is required for article movements, and for stock movements of any type
			// except 1.
			if (isMovimientoArticulos || (isMovimientoStock && movimiento.getTipoOperacion() != 1))
			{
				if (movimiento.getNumOT() == null)
				{
					mensaje += (error ? "\n" : "") + "Debes añadir una OT!";
					error = true;
				}
			}
		}

		if (error)
			Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
		
		return !error;
	}

	/**
	 * The order matters. Widgets are read first, then validated, and only a valid movement gets
	 * its end date, which makes it read-only whenever it is opened later. The transfer date is
	 * reset to null, and the second argument of update is false only for one company's type 3.
	 */
	private boolean saveModel()
	{
		updateModel();
		
		if (!validateModel())
			return false;
		
		movimiento.setFechaFin(new Date());
		movimiento.setFechaTraspaso(null);

		DataContext.getMovimientosStock().update(movimiento, Company.isAsvall() && movimiento.getTipoOperacion() == 3 ? false : true);
		
		return true;
	}

	/**
	 * Only a movement created here is deleted. An existing one is left as last persisted.
	 */
	private void discardModel()
	{
		if (isNew)
			DataContext.getMovimientosStock().delete(movimiento);
	}

	/**
	 * Binds the adapter only when the spinner exists in the inflated layouts.
	 */
	private void loadUsers(int viewID, UserSpinAdapter userSpinAdapter)
	{
		final Spinner spin = (Spinner) findViewById(viewID);

		if (spin != null)
			spin.setAdapter(userSpinAdapter);
	}
	
	/**
	 * On each type selection, the model is refreshed from the widgets and the page repainted. For
	 * one company's tool delivery, type 0 pins the origin to a fixed code and unlocks the
	 * destination; any other type pins the destination and unlocks the origin.
	 */
	private class TipoOperacionSelectedListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
		{
			updateModel();
			
			// For this company, repaints the destination warehouse text when position 2 is chosen,
			// the type that shows that field.
			if (Company.isPolo() && position == 2)
			{
				FichaMovimientoStockActivity.this.fillAlmacen(movimiento.getCodigoAlmacen2(), R.id.descripcion_almacen2);
			}

			
			if (Company.isCatalanaGrup() && isEntregaHerramientas)
			{
				if (movimiento.getTipoOperacion() == 0)
				{
					ViewUtils.setEnabled(FichaMovimientoStockActivity.this, R.id.descripcion_almacen, false);
					ViewUtils.setEnabled(FichaMovimientoStockActivity.this, R.id.btnAlmacen, false);
					movimiento.setCodigoAlmacen("0001");
					
					ViewUtils.setEnabled(FichaMovimientoStockActivity.this, R.id.descripcion_almacen2, true);
					ViewUtils.setEnabled(FichaMovimientoStockActivity.this, R.id.btnAlmacen2, true);
				}
				else
				{
					ViewUtils.setEnabled(FichaMovimientoStockActivity.this, R.id.descripcion_almacen, true);
					ViewUtils.setEnabled(FichaMovimientoStockActivity.this, R.id.btnAlmacen, true);
					movimiento.setCodigoAlmacen2("0001");
					
					ViewUtils.setEnabled(FichaMovimientoStockActivity.this, R.id.descripcion_almacen2, false);
					ViewUtils.setEnabled(FichaMovimientoStockActivity.this, R.id.btnAlmacen2, false);
				}
			}
			
			loadModel();
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}
	}

	/**
	 * Starts the zxing scanner. Its result returns to onActivityResult under
	 * IntentIntegrator.REQUEST_CODE.
	 */
	private void performScan()
	{
        new IntentIntegrator(this).initiateScan();
	}
	
	/**
	 * Shows the location panel with its current value. The hasOnClickListeners checks stop the
	 * repeated calls from loadModel from registering the listeners again.
	 */
	private void loadUbicacionArticulo()
	{
		ViewUtils.setVisibility(this, R.id.lnl_ubicacion, View.VISIBLE);
		
		TextView txtUbicacion = (TextView)findViewById(R.id.txt_ubicacion_articulo);
		if (txtUbicacion != null)
			txtUbicacion.setText(StringUtils.noNull(movimiento.getUbicacion()));
		
		//Seleccionar una ubicación
		ImageButton btnSelectUbicacion = (ImageButton)findViewById(R.id.btn_select_ubicacion_articulo);
		if (btnSelectUbicacion != null && !btnSelectUbicacion.hasOnClickListeners())
		{
			btnSelectUbicacion.setOnClickListener(view ->
			{
				
				Intent intent = new Intent(FichaMovimientoStockActivity.this, UbicacionesArticuloList.class);
				startActivityForResult(intent, UBICACION_ARTICULO_ACTIVITY);
			});
		}
		
		//Borrar la selección actual.
		ImageButton btnDeleteUbicacion = (ImageButton)findViewById(R.id.btn_delete_ubicacion_articulo);
		if (btnDeleteUbicacion != null && !btnDeleteUbicacion.hasOnClickListeners())
		{
			btnDeleteUbicacion.setOnClickListener(view ->
			{
				// Calls this method again only to refresh the text, since the listeners are
				// already set.
				movimiento.setUbicacion(null);
				loadUbicacionArticulo();
			});
		}
	}
}
