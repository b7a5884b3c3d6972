/*
 * Shows the operator's repasos (incidencias when Company.isErsce() is true) as an active or
 * archived list, and each call to fillItems reloads the rows from DataContext.getRepasos() into a
 * new LineasAvisoAdapter. onCreate takes the list type and the optional tipo filters from saved
 * state or intent extras, and onSaveInstanceState writes them back. Tapping a row, or scanning a
 * barcode whose answer arrives in onActivityResult, opens FichaRepasoActivity. A long press offers
 * map, mark-as-read, reassign, delete and mark-as-called actions, which update the repository and
 * then reload. While the activity is resumed, a NewItemsReceived broadcast also reloads the list.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.LineasAvisoAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoRepasos;
import com.dorderel.models.Repaso;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Date;
import java.util.List;

public class RepasosList extends ListActivity 
{
	/**
	 * Extra and saved-state keys for the tipo filters; they are read and saved only when
	 * Company.isErsce() is true, though fillItems passes both filters to the repository queries
	 * either way.
	 */
	public static final String PARAM_TIPO_REPASOS = "PARAM_TIPO_REPASOS";
	public static final String PARAM_TIPO_INCIDENCIAS = "PARAM_TIPO_INCIDENCIAS";	
	/*
	 * Puede ser NEW_LIST_TYPE, ACTIVE_LIST_TYPE, ARCHIVED_LIST_TYPE
	 */
	public static final String LIST_TYPE = "LIST_TYPE";	
    /**
     * Values carried under LIST_TYPE: only ACTIVE_LIST_TYPE gets the active queries and the
     * scanner button, and only ARCHIVED_LIST_TYPE hides the editing entries of the context menu.
     */
    public static final int NEW_LIST_TYPE = 0;
    public static final int ACTIVE_LIST_TYPE = 1;
    public static final int ARCHIVED_LIST_TYPE = 2;
    /**
     * NEW_LIST_TYPE is also what extras.getInt returns when the key is missing.
     */
    private int listType = RepasosList.NEW_LIST_TYPE;
    
    private String tipoRepaso; //Filtro solo ERSCE
    private String tipoIncidencia; //Filtro solo ERSCE    
	private static final String TAG = "RepasosList";
	private ImageButton barcodeButton;
	
    /**
     * Context menu item ids; the order argument given in onCreateContextMenu, not these values,
     * decides where each entry appears.
     */
    private static final int MAP_ID = Menu.FIRST + 1;
    private static final int DELETE_ID = Menu.FIRST + 4;
    private static final int REASIGNAR_OPERARIO_ID = Menu.FIRST + 3;    
    private static final int MARK_AS_READED = Menu.FIRST + 2;
    private static final int MARK_AS_CALLED = Menu.FIRST + 5;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        tipoRepaso = null;
        tipoIncidencia = null;
        
        // Saved state wins over the intent so a recreated activity keeps its list type; extras are
        // read only when the saved bundle is absent or lacks LIST_TYPE.
        if(savedInstanceState != null && savedInstanceState.containsKey(LIST_TYPE))
		{
			listType = savedInstanceState.getInt(LIST_TYPE);
			
			if(Company.isErsce() && savedInstanceState.containsKey(PARAM_TIPO_REPASOS))
			{
				tipoRepaso = savedInstanceState.getString(PARAM_TIPO_REPASOS);
				tipoIncidencia = savedInstanceState.getString(PARAM_TIPO_INCIDENCIAS);
			}
		}
		else if(getIntent() != null)
		{
			Bundle extras = getIntent().getExtras();
			if(extras != null)
			{		
				listType = extras.getInt(LIST_TYPE);
				
				if(Company.isErsce() && extras.containsKey(PARAM_TIPO_REPASOS))
				{
					tipoRepaso = extras.getString(PARAM_TIPO_REPASOS);
					tipoIncidencia = extras.getString(PARAM_TIPO_INCIDENCIAS);
				}				
			}
		}
        
		setContentView(R.layout.repasos_pending);
		
		this.getListView().setDividerHeight(1);
		registerForContextMenu(getListView());
		
		barcodeButton = (ImageButton)findViewById(R.id.btnBarcode);
		// Starts the ZXing scanner; the answer comes back through onActivityResult with
		// IntentIntegrator.REQUEST_CODE.
		barcodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IntentIntegrator integrator = new IntentIntegrator(RepasosList.this);
				integrator.initiateScan();
			}
		});
		
		if(Company.isErsce())
			ViewUtils.fillString(this, android.R.id.empty, "No hay incidencias pendientes");
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);
    	
    	outState.putInt(LIST_TYPE, listType);
    	
    	if(Company.isErsce())
    	{
    		outState.putString(PARAM_TIPO_REPASOS, tipoRepaso);
    		outState.putString(PARAM_TIPO_INCIDENCIAS, tipoIncidencia);
    	}
    }
    
    @Override
    protected void onResume() 
    {
    	// Registered here and unregistered in onPause so the two calls stay paired over every
    	// resume/pause cycle; fillItems then picks up data that changed while paused.
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("com.dorderel.service.NewItemsReceived");
    	registerReceiver(intentReceiver, filter);    	
    	
    	fillItems();
    	
    	super.onResume();
    }
    
    @Override
    protected void onPause() 
    {
    	unregisterReceiver(intentReceiver);
    	super.onPause();
    }
    
    /**
     * Any "com.dorderel.service.NewItemsReceived" broadcast triggers a full reload of the list.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() 
	{   
		public void onReceive(Context context, Intent intent) 
		{
			fillItems();
		}
	};
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The map entry is offered for every list type; reading and reassigning, plus the
		// Ersce-only delete and call entries, are added only outside the archived list.
		menu.add(0, MAP_ID, 0, R.string.ver_mapa);
		
		if(listType != ARCHIVED_LIST_TYPE)
		{
			menu.add(0, MARK_AS_READED, 1, R.string.menu_marcar_leido);
			menu.add(0, REASIGNAR_OPERARIO_ID, 2, R.string.menu_cambiar_operario);
			if(Company.isErsce())
			{
				menu.add(0, DELETE_ID, 3, R.string.menu_delete);
				menu.add(0, MARK_AS_CALLED, 4, "Marcar como llamada");
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		// info.id, the row id reported by the adapter, is cast to int and passed to the helpers,
		// which use it as an adapter position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch(item.getItemId()) 
        {        
	        case DELETE_ID :
	        {
	        	// Final so the dialog listener can use it after this method returns; deletion
	        	// happens only when the user confirms.
	        	final int position = (int)info.id;
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	builder.setMessage(Company.isErsce() ? R.string.msg_delete_incidencia : R.string.msg_delete_repaso)
	        	       .setCancelable(false)
	        	       .setIcon(android.R.drawable.ic_dialog_alert)
	        	       .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() 
	        	       {
	        	           public void onClick(DialogInterface dialog, int id) 
	        	           {
	        	        	   deleteRepaso(position);
	        	           }
	        	       })
	        	       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() 
	        	       {
	        	           public void onClick(DialogInterface dialog, int id) 
	        	           {
	        	                dialog.cancel();
	        	           }
	        	       });
	        	builder.create().show();
		        return true;
	        }
	        case MAP_ID:
	        	showInMap((int)info.id);
	            return true;
	        case MARK_AS_READED:
	        	markAsReaded((int)info.id);
	            return true;
	        case REASIGNAR_OPERARIO_ID:
	        	reassignOperator((int)info.id);
	          return true;
	        case MARK_AS_CALLED:
	        	markAsCalled((int)info.id);
		        return true;
        }
        return super.onContextItemSelected(item);
	}
	
	private void fillItems() 
	{
		// Without an operator code nothing is queried and the list keeps whatever adapter it
		// already had.
		String operator = DorderelApplication.getCodigoOperario();
		if(operator == null)
			return;
		
		List<String[]> list = null;
		
		// The active list shows the scanner button only when barcode reading is enabled; non-Ersce
		// lists use the unfiltered query when tipoRepaso is empty, while Ersce filters by
		// tipoIncidencia alone.
		if(listType == RepasosList.ACTIVE_LIST_TYPE)
		{
			barcodeButton.setVisibility(DorderelApplication.isCodigoBarrasActivo() ? View.VISIBLE : View.GONE);
			
			if(!Company.isErsce())
			{
				if(StringUtils.isEmpty(tipoRepaso))
					list = DataContext.getRepasos().getAllActiveQuery(operator);
				else
					list = DataContext.getRepasos().getAllActiveQuery(operator, tipoRepaso, tipoIncidencia);			
			}
			else
				list = DataContext.getRepasos().getAllActiveQuery(operator, tipoIncidencia);			
		}
		else
		{
			// Every list type other than ACTIVE_LIST_TYPE, NEW_LIST_TYPE included, reads archived
			// rows with both filters.
			barcodeButton.setVisibility(View.GONE);
			list = DataContext.getRepasos().getAllArchived(operator,  tipoRepaso, tipoIncidencia);
		}
			
		// The adapter is rebuilt with the fresh rows on every reload instead of updating the
		// previous one.
		LineasAvisoAdapter adapter = new LineasAvisoAdapter(this, 
				R.layout.avisos_pending_row, list, (listType == RepasosList.ACTIVE_LIST_TYPE), 
				Company.isMecano(), false, false, false, Company.isErsce(), false);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
    }
    
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		
		LineasAvisoAdapter adapter = (LineasAvisoAdapter)l.getAdapter();
		String[] data = adapter.getItem(position);
		
		int lineaId = Integer.valueOf(data[1]);
		boolean isValidLinea = (lineaId != -1);
		if(DorderelApplication.isRequerirEditarAvisoPorCB() && !isValidLinea)
		{
			String msg = "Debe abrir " + (Company.isErsce() ? "la incidencia" : "el repaso") + " mediante el código de barras";
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();			
		}
		else
			editRepaso(Integer.valueOf(data[0]), Integer.valueOf(data[1]), null);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// The list reloads on every returning result, before and regardless of the scan handling
		// below.
		fillItems();
		
		if(requestCode == IntentIntegrator.REQUEST_CODE)
		{
			// Scans count only in the active list; the aparato code must match an active repaso,
			// which opens with line -1 and the raw barcode.
			if(listType == RepasosList.ACTIVE_LIST_TYPE)
			{
				IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
				BarcodeInfo info = new BarcodeInfo(scanResult);				
				if(info.isValid())
				{
					Repaso repaso = DataContext.getRepasos().getActiveByCodigoAparato(info.getCodigoAparato());
					if(repaso != null)
						editRepaso(repaso.getId(), -1, info.getBarcode());
					else
					{
						String msg = "El aparato " + info.getCodigoAparato() + " no está en la lista de " + (Company.isErsce() ? "incidencias" : "repasos") + " pendientes";
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
				}
				else
					Toast.makeText(this, "Código de barras inválido", Toast.LENGTH_LONG).show(); 
			}
		}
	}
	
	private void editRepaso(int idAviso, int idLinea, String barcode) 
	{
		Intent intent = new Intent(this, FichaRepasoActivity.class);
		// Ids of zero or less are left out, so the -1 sent after a scan yields only ID_AVISO and
		// BARCODE; BARCODE is put even when null.
		if(idAviso > 0)
			intent.putExtra("ID_AVISO", idAviso);
		if(idLinea > 0)
			intent.putExtra("ID_LINEA", idLinea);
		intent.putExtra("BARCODE", barcode);
		
		startActivity(intent);
	}
	
	private void deleteRepaso(int id)
	{
		Repaso repaso = getRepasoByPosition(id);
		
		RepoRepasos repository = DataContext.getRepasos();
		// A repaso is deleted only while it has no archived lines; otherwise a toast tells the
		// user why it stays.
		if(repository.getNumArchivedLines(repaso.getId()) <= 0)
		{
			repository.delete(repaso);
			fillItems();
		}
		else
		{
			Toast.makeText(this, (Company.isErsce() ? R.string.msg_info_delete_incidencia : R.string.msg_info_delete_repaso), Toast.LENGTH_LONG).show();
		}
	}
	
	private void showInMap(int position)
	{
		LineasAvisoAdapter adapter = (LineasAvisoAdapter)this.getListView().getAdapter();
		String[] data = adapter.getItem(position);
		
		// Column 4 is the aparato code; columns 5 and 6 are joined as "first,second" to form the
		// address given to the map.
		String codAparato = data[4];
		String address = String.format("%s,%s", data[5], data[6]);

		if(codAparato == null && address == null)
			return;
		
		Intent intent = new Intent(this, MapViewActivity.class);		
		intent.putExtra("view_type", 0);
		intent.putExtra("codigoAparato", codAparato);
		intent.putExtra("address", address);
		this.startActivity(intent);
	}
	
	private Repaso getRepasoByPosition(int position)
	{
		LineasAvisoAdapter adapter = (LineasAvisoAdapter)this.getListView().getAdapter();
		String[] data = adapter.getItem(position);
		
		// Column 0 is parsed as the repaso id and loaded from the repository, so callers work on
		// the stored object; the mark helpers check the result for null.
		int id = Integer.valueOf(data[0]);
		return DataContext.getRepasos().getById(id);		
	}
	
	private void markAsReaded(int position)
	{
		Repaso repaso = getRepasoByPosition(position);
		if(repaso != null)
		{
			// Clears the transferred flag when stamping the read date, then stores the repaso and
			// reloads so the row reflects it; markAsCalled does the same with the call date.
			repaso.setMarcaLecturaTraspasada(false);
			repaso.setFechaLectura(new Date());
			DataContext.getRepasos().update(repaso);			
			fillItems();
		}		
	}
	
	private void markAsCalled(int position)
	{
		Repaso repaso = getRepasoByPosition(position);
		if(repaso != null)
		{
			repaso.setMarcaLecturaTraspasada(false);
			repaso.setFechaLlamada(new Date());
			DataContext.getRepasos().update(repaso);			
			fillItems();
		}		
	}
	
	private void reassignOperator(int position)
	{
		// Only exceptions thrown while loading users and building the picker reach this catch; the
		// dialog listeners run later, outside it.
		try
		{			
			final Repaso repaso = getRepasoByPosition(position);
			// Candidates are users of the same delegacion as the repaso's current operator; a null
			// result ends the action without a message.
			final List<User> users = DataContext.getUsers().getAllBySameDelegacion(repaso.getCodigoOperario());
			if(users == null)
				return;
			
			String[] list = DataContext.getUsers().getFriendlyList(users);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Seleccione un operario");
			
			builder.setItems(list, new DialogInterface.OnClickListener() 
			{
		           public void onClick(DialogInterface dialog, int position) 
		           {
		        	   // The picked index goes straight into users, so getFriendlyList must keep
		        	   // the users' order. Picking the current operator (compared ignoring case)
		        	   // does nothing; any other user needs confirmation first.
		        	   User user = users.get(position);
		        	   if(user != null && !repaso.getCodigoOperario().equalsIgnoreCase(user.getUsername()))
		        	   {
		        		   AlertDialog.Builder alertDialog = new AlertDialog.Builder(RepasosList.this);
		        		   String msg = "¿Está seguro de reasignar " + (Company.isErsce() ? "la incidencia" : "el repaso") + " al operario " + user.getUsername() + "?";
		        		   alertDialog.setMessage(msg)
		        		        .setCancelable(false)
		        		        .setIcon(android.R.drawable.ic_dialog_alert)
		        		        .setPositiveButton("Sí", new DialogInterface.OnClickListener() 
		        		        {
		        		           public void onClick(DialogInterface dialog, int id) 
		        		           {
		        		        	   // The list reloads only when changeUser reports success.
		        		        	   SyncData syncData = new SyncData(RepasosList.this);
		        		        	   if(syncData.changeUser(repaso, user))
		        		        		   fillItems();
		        		           }
		        		        })
		        		        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() 
		        		        {
		        		           public void onClick(DialogInterface dialog, int id) 
		        		           {
		        		                dialog.cancel();
		        		           }
		        		        });
		        		   alertDialog.create().show();
		        	   }
		           }
		    });		
			AlertDialog dialog = builder.create();
	    	dialog.show();
		}
		catch(Exception ex)
		{
			Toast.makeText(this, "No se ha podido reasignar " + (Company.isErsce() ? "la incidencia" : "el repaso") + "!\n" +
					"Compruebe la cobertura a Internet." , Toast.LENGTH_LONG).show();
			Log.e(TAG, ex);
		}
	}
}
