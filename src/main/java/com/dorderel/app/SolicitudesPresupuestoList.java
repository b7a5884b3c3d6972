/*
 * Shows the current operator's SolicitudPresupuesto records in one of three list modes chosen by
 * LIST_TYPE, and reloads them from DataContext on every resume. The mode is read in onCreate and
 * kept across recreation by onSaveInstanceState. It sets the query flags in fillItems and decides
 * whether the long-press menu offers marking as sent or deleting. Both menu actions confirm in a
 * dialog, write through DataContext and then call fillItems so the list shows the stored state.
 * Tapping a row opens FichaSolicitudesPresupuesto for that request.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorderel.app.adapters.SolicitudesPresupuestoAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.SolicitudPresupuesto;
import com.dorderel.utils.ViewUtils;

import java.util.List;

public class SolicitudesPresupuestoList extends ListActivity
{
	// Menus
	private static final int DELETE_ID = 3;
	/**
	 * Context menu item ids; they must stay distinct because onContextItemSelected switches on
	 * them.
	 */
	private static final int MARK_AS_SENT = 2;
	/**
	 * Request code passed to startActivityForResult in editSolicitud.
	 */
	private static final int ACTIVITY_EDIT = 0;

	/**
	 * Set by marcarEnviar to the list's current adapter and the index of the row being sent.
	 */
	public static SolicitudesPresupuestoAdapter adapter_static;  
	public static int position_item;
	
	// List type
	public static final String LIST_TYPE = "LIST_TYPE";
	/**
	 * List modes passed in the LIST_TYPE extra. fillItems turns them into query flags: active
	 * gives (false, false), archived gives (true, false) and sent gives (true, true).
	 */
	public static final int ARCHIVED_LIST_TYPE = 2;
	public static final int ACTIVE_LIST_TYPE = 1;
	public static final int SENT_LIST_TYPE = 3;
	private int listType = ACTIVE_LIST_TYPE;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Saved state wins over the launching intent, so a recreated activity keeps its mode.
		// Bundle.getInt returns 0 for a missing extra, and 0 matches none of the three modes: such
		// a list adds no context menu items and queries with (true, false).
		if (savedInstanceState != null && savedInstanceState.containsKey(LIST_TYPE))
		{
			this.listType = savedInstanceState.getInt(LIST_TYPE);
		}
		else if (getIntent() != null)
		{
			Bundle extras = getIntent().getExtras();
	        if (extras != null)
	        {
	        	this.listType = extras.getInt(LIST_TYPE);
	        }
		}

		
		setContentView(R.layout.avisos_pending);

		// Without this registration long presses never reach onCreateContextMenu.
		this.registerForContextMenu(getListView());
        
		ViewUtils.fillString(this, android.R.id.empty, "No hay solicitudes pendientes");
		
		ViewUtils.setVisibility(this, R.id.btnBarcode, View.GONE);
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(LIST_TYPE, this.listType);
	}
	

	// CONTEXT MENU
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// Only the active list adds actions; archived and sent lists add no items.
		if (this.listType == ACTIVE_LIST_TYPE)
		{
			menu.add(0, MARK_AS_SENT, 0, R.string.menu_marcar_enviado_server);
			menu.add(1, DELETE_ID, 0, R.string.menu_delete);			
		}
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		switch (item.getItemId())
		{
			// After the send confirmation is shown this returns the superclass result rather than
			// true.
			case MARK_AS_SENT:
				marcarEnviar((int)info.id);
				break;
			case DELETE_ID:
			{
				// The menu info id is used as the adapter index for deleteMaterial. It is captured
				// as a final local so the dialog listener can read it when the user confirms.
				final int position = (int)info.id;
				
		         AlertDialog.Builder builder = new AlertDialog.Builder(this);
		         builder.setMessage("\u00bfDesea eliminar la solicitud de presupuesto?")
		       	       .setCancelable(false)
		       	       .setIcon(android.R.drawable.ic_dialog_alert)
		       	       .setPositiveButton(R.string.si,
		       	           new DialogInterface.OnClickListener() {
		       	           public void onClick(DialogInterface dialog, int id) {
		       	        	   deleteMaterial(position);
		       	           }
		       	       })
		       	       .setNegativeButton(R.string.no,
		       	           new DialogInterface.OnClickListener() {
		       	           public void onClick(DialogInterface dialog, int id) {
		       	                dialog.cancel();
		       	           }
		       	       });
		        AlertDialog alert = builder.create();
		        alert.show();
		        
				return true;
			}
		}

		return super.onContextItemSelected(item);
	}
	

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading on each resume makes changes saved in the detail screen show up once it
		// closes.
		fillItems();
	}

	/*
	 * Rellenar la lista de solicitudes
	 */
	private void fillItems()
	{
		String codigoUsuario = DorderelApplication.getCodigoOperario();
		// Without an operator code nothing is loaded, and the current adapter, if any, stays in
		// place.
		if (codigoUsuario == null)
			return;
		List<SolicitudPresupuesto> items = DataContext.getSolicitudPresupuesto().getAll(codigoUsuario, (listType != ACTIVE_LIST_TYPE), (this.listType == SolicitudesPresupuestoList.SENT_LIST_TYPE)); 
		// The last adapter argument is true for every mode except archived.
		SolicitudesPresupuestoAdapter adapter = new SolicitudesPresupuestoAdapter(this, R.layout.materiales_almacen_row, items, (this.listType != ARCHIVED_LIST_TYPE));  
		setListAdapter(adapter);	
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView lv, View view, int position, long id)
	{
		super.onListItemClick(lv, view, position, id);
		
		SolicitudesPresupuestoAdapter adapter = (SolicitudesPresupuestoAdapter)lv.getAdapter();
		SolicitudPresupuesto solicitud = adapter.getItem(position);
		
		// The request id is passed for both parameters of editSolicitud.
		editSolicitud(solicitud.getId(), solicitud.getId());
	}

	/**
	 * Editar la solicitud
	 * @param id_unique
	 * @param id
	 */
	private void editSolicitud(int id_unique, int id)
	{
		Intent i = new Intent(this, FichaSolicitudesPresupuesto.class);
		// The ID extra is added only for positive ids, and PARAM_IS_NEW is sent only from the
		// active list.
		if (id > 0)
		{
			i.putExtra("ID", id);
		}
		
		// Es nueva ?
		if (this.listType == ACTIVE_LIST_TYPE)
			i.putExtra("PARAM_IS_NEW", true);
		
		startActivityForResult(i, ACTIVITY_EDIT);		
	}
	
	/**
	 * Cuando sea pulsado el menú de la opción marcar enviado 
	 * @param position
	 */
	private void marcarEnviar(int position){
		// The row is looked up when the menu is chosen and captured by the Aceptar listener; the
		// null check there skips the update if getItem returned null.
		SolicitudPresupuesto solicitud_presu= ((SolicitudesPresupuestoAdapter)(getListView().getAdapter())).getItem(position);

		position_item = position;
		adapter_static = (SolicitudesPresupuestoAdapter)(getListView().getAdapter());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Enviar");
	    builder.setMessage("¿Desea enviar esta solicitud?");
		
		
		builder
				.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						if(solicitud_presu != null){
							// Sets the sent flag and clears FechaTraspaso before saving, then
							// fillItems rebuilds the adapter from storage.
							solicitud_presu.setEnviado(true);
							solicitud_presu.setFechaTraspaso(null);
							
							DataContext.getSolicitudPresupuesto().update(solicitud_presu);
							fillItems();
						}
						
						
					}
				});

		builder
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		builder.show();
	}
		
	/**
	 * Borrar la solicitud
	 * @param position
	 */
	private void deleteMaterial(int position)
	{
		SolicitudPresupuesto solicitud = ((SolicitudesPresupuestoAdapter)(getListView().getAdapter())).getItem(position);

		// The list is reloaded after deleting so the removed row disappears.
		DataContext.getSolicitudPresupuesto().delete(solicitud);
		fillItems();
	}
	
	
}
