/*
 * Lists Tarea records for the current operator in an active or an archived mode set by LIST_TYPE,
 * which survives recreation through onSaveInstanceState. Long-pressing a row offers finishing,
 * reassigning and deleting. Each of these changes the record through DataContext or SyncData and
 * then rebuilds the adapter with fillItems. Every action looks up its Tarea by index in the
 * adapter currently set, so it acts on the rows as they were last loaded. Tapping a row opens
 * FichaTareaActivity for that task.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.TareasAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Tarea;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;

import java.util.Date;
import java.util.List;

/**
 * Task list for the current operator. It reloads on resume and whenever a
 * "com.dorderel.service.NewItemsReceived" broadcast arrives while visible.
 */
public class TareasList extends ListActivity
{
	// Menus
	private static final int DELETE_ID = 4;
	/**
	 * Context menu item ids matched in onContextItemSelected.
	 */
	private static final int MARK_AS_DONE = 2;
	private static final int REASIGNAR_OPERARIO_ID = 3;
	// List type
	public static final String LIST_TYPE = "LIST_TYPE";
	/**
	 * Mode values carried in the LIST_TYPE extra. A missing extra reads as 0 through
	 * Bundle.getInt, which is ACTIVE_LIST_TYPE.
	 */
	public static final int ACTIVE_LIST_TYPE = 0;
	public static final int ARCHIVED_LIST_TYPE = 1;
	
	// Log
	private static final String TAG = "TareasList"; 

	private int listType = ACTIVE_LIST_TYPE;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Saved state takes precedence over the intent extras, so recreation keeps the current
		// mode.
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
		
		setContentView(R.layout.partes);

        // Needed so that long presses reach onCreateContextMenu.
        this.registerForContextMenu(getListView());
		ViewUtils.fillString(this, android.R.id.empty, "No hay ninguna tarea asginada");
		
		ViewUtils.setVisibility(this, R.id.btnBarcode, View.GONE);
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(LIST_TYPE, this.listType);
	}
	
	@Override
	protected void onResume()
	{
		// The receiver is registered only while resumed and is unregistered in onPause. Each
		// registerReceiver needs exactly one matching unregisterReceiver, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorderel.service.NewItemsReceived");
		registerReceiver(intentReceiver, filter);
		
		// Broadcasts sent while paused are missed, but this reload catches up when the activity
		// returns.
		fillItems();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		unregisterReceiver(intentReceiver);
		super.onPause();
	}
	
	
	// CONTEXT MENU
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Finishing and reassigning are offered only outside the archived list; delete is offered
		// in both modes unless Company.isAcsa().
		if (this.listType != ARCHIVED_LIST_TYPE)
		{
			menu.add(0, MARK_AS_DONE, 1, "Marcar como finalizada");
			menu.add(0, REASIGNAR_OPERARIO_ID, 1, R.string.menu_cambiar_operario);
		}	
		if (!Company.isAcsa()){
			menu.add(0, DELETE_ID, 2, R.string.menu_delete);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back finishes this activity directly.
		finish();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		switch (item.getItemId())
		{
			case DELETE_ID:
			{
				// Captured as final so the Yes listener can pass it to deleteTarea later.
				final int position = (int)info.id;
				
		         AlertDialog.Builder builder = new AlertDialog.Builder(this);
		         builder.setMessage(R.string.msg_delete_tarea)
		       	       .setCancelable(false)
		       	       .setIcon(android.R.drawable.ic_dialog_alert)
		       	       .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
		       	           public void onClick(DialogInterface dialog, int id) {
		       	        	   deleteTarea(position);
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
			case MARK_AS_DONE:
			{
				markAsDone((int)info.id);
				// Each handled item returns true, and unknown ids go to the superclass.
				return true;
			}
			case REASIGNAR_OPERARIO_ID:
			{
				reassignOperator((int)info.id);
				return true;
			}

			default:
					return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * Rellenar el grid
	 */
	private void fillItems()
	{
		String codigoUsuario = DorderelApplication.getCodigoOperario();
		// Without an operator code the current adapter stays unchanged.
		if (codigoUsuario == null)
			return;
		
				
		// Active mode uses getAllActive and archived mode uses getAll, both for the same operator
		// code.
		List<Tarea> items = (this.listType == ACTIVE_LIST_TYPE)?
				DataContext.getTareas().getAllActive(codigoUsuario):
				DataContext.getTareas().getAll(codigoUsuario);

		TareasAdapter adapter = new TareasAdapter(this, R.layout.tarea_row, items);
		setListAdapter(adapter);	
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onListItemClick(ListView lv, View view, int position, long id)
	{
		super.onListItemClick(lv, view, position, id);

		int idTarea = ((TareasAdapter)lv.getAdapter()).getItem(position).getId();
		editTarea(idTarea);
	}
	
	private void editTarea(int id_tarea)
	{
		Intent i = new Intent(this, FichaTareaActivity.class);
		// The task id extra is added only for positive ids.
		if (id_tarea > 0)
		{
			i.putExtra("PARAM_ID_TAREA", id_tarea);
		}
		
		startActivity(i);
	}
	
	private void deleteTarea(int position)
	{
		Tarea tarea;
		tarea = getTareaByPosition(position);
		// Deletion happens only when getIdDorderel() is not positive. Otherwise a toast is shown and
		// nothing is removed.
		if (tarea.getIdDorderel() <= 0)
		{
			DataContext.getTareas().delete(tarea);
			fillItems();
		}
		else
			Toast.makeText(this, "No se puede eliminar la tarea si ya ha sido enviada al servidor", Toast.LENGTH_LONG).show();
	}
	
	private void markAsDone(int position)
	{
		// Null rows are skipped. Marking a task done sets the destination operator to the current
		// operator, stamps the end with the current time and clears FechaTraspaso before saving.
		Tarea tarea = getTareaByPosition(position);
		if (tarea == null)
			return;
		tarea.setFinalizado(true);
		tarea.setCodigoOperarioDestino(DorderelApplication.getCodigoOperario());
		tarea.setFechaFin(new Date());
		tarea.setFechaTraspaso(null);
		DataContext.getTareas().update(tarea);
		
		fillItems();
	}
	
	private Tarea getTareaByPosition(int position)
	{
		return ((TareasAdapter)getListView().getAdapter()).getItem(position);
	}

	private void reassignOperator(int position)
	{
		try
		{
			final Tarea tarea = getTareaByPosition(position);
			// Candidates are the users sharing a delegación with the task's operator code; a null
			// list ends silently without any dialog.
			final List<User> users = DataContext.getUsers().getAllBySameDelegacion(tarea.getCodigoOperario());
			if (users == null)
				return;
			
			// The labels must keep the same order as users, because the chosen index is used to
			// read from users.
			String[] items = DataContext.getUsers().getFriendlyList(users);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Seleccione un operario");
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
				final User user = users.get(item);
				// Picking a null entry, or the operator already set as destination, closes without
				// asking.
				if (user == null || StringUtils.isEquals(tarea.getCodigoOperarioDestino(), user.getUsername()))
					return;
				
		        AlertDialog.Builder builder = new AlertDialog.Builder(TareasList.this);
		        builder.setMessage("¿Está seguro de reasignar la tarea al operario "+user.getUsername()+"?")
		       	       .setCancelable(false)
		       	       .setIcon(android.R.drawable.ic_dialog_alert)
		       	       .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
		       	           public void onClick(DialogInterface dialog, int id) {
		       	        	SyncData sync = new SyncData(TareasList.this);
		       	        	// The boolean from changeUser decides whether the list is reloaded; on
		       	        	// false nothing is refreshed here.
		       	        	if (sync.changeUser(tarea, user))
		       	        		fillItems();
		       	           }
		       	       })
		       	       .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
		       	           public void onClick(DialogInterface dialog, int id) {
		       	                dialog.cancel();
		       	           }
		       	       });
		        AlertDialog alert = builder.create();
		        alert.show();
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		catch (Exception e)
		{
			// Only exceptions from loading users and building the first dialog land here; the
			// click listeners run later, outside this try.
			Toast.makeText(this, "No se ha podido reasignar la tarea!\nCompruebe la cobertura a Internet.", Toast.LENGTH_LONG).show();
			Log.e(TAG, e);
		}
	}

	/**
	 * The Broadcast Receiver used internally
	 */
	private final BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread for the NewItemsReceived broadcast registered in onResume,
			// so it can rebuild the adapter directly.
			fillItems();
		}
	};
}
