/*
 * Shows the archived pedidos of the logged-in operario in an action bar screen and lets the user
 * open, create or delete them. onResume rebuilds the list, so changes made in PedidoActivity
 * appear on return. Tapping a row opens PedidoActivity with that pedido's id, and the add action
 * opens it with no id. Deletion from the context menu is refused once a pedido has a transfer
 * date.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.PedidosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Pedido;
import com.dorderel.utils.SyncAction;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class PedidosList extends ListActivity {
	
	private static final int MENU_DELETE_ID = Menu.FIRST + 1;	
	
	/**
	 * Intent extra; true leaves out the home action that returns to MainActivity.
	 */
	public static final String PARAM_HIDE_HOME = "PARAM_HIDE_HOME";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.pedidos);           
        
		ActionBar mActionBar = (ActionBar) findViewById(R.id.actionbar);	
		
		mActionBar.addAction(new SyncAction(this));
		mActionBar.setTitle(R.string.pedidos);
		
		boolean hideHomeAction = false;
		
    	// Get params from calling activity    	
    	Intent intent = getIntent();     	
    	if (intent != null) {
    		Bundle extras = getIntent().getExtras();      	      	
    		// With no extras the home action stays shown.
    		if (extras != null)        	
    			hideHomeAction = extras.getBoolean(PARAM_HIDE_HOME, false);
    	}
    	
		if (!hideHomeAction)
			mActionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
				
		mActionBar.addAction(new AddPedidoAction());
		
		// One-pixel dividers between rows.
		getListView().setDividerHeight(1);
        
        registerForContextMenu(getListView());        
    }
    
    @Override
    protected void onResume() {
    	fillItems();
    	super.onResume();
    }
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_DELETE_ID, 0, R.string.menu_delete);		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch(item.getItemId()) {
		
		case MENU_DELETE_ID:
			deletePedido((int) info.id);
			return true;
			
		}
		
		return super.onContextItemSelected(item);		
	}    
    
    private void fillItems() {
    	
    	String codigoOperario = DorderelApplication.getCodigoOperario();
    	// With no operario code the current adapter is kept unchanged.
    	if (codigoOperario == null)
    		return; // Session has been suspended

		List<String[]> data = DataContext.getPedidos().getAllArchived(codigoOperario);
		PedidosAdapter adapter = new PedidosAdapter(this, R.layout.pedidos_row, data);		    	
    	setListAdapter(adapter);
    	adapter.notifyDataSetChanged();
    }
    
    /**
     * A lineId of zero or below adds no ID extra, so PedidoActivity opens without a pedido id. It
     * is started without a result, and the list reloads in onResume.
     */
    private void editPedido(int lineId) {
    	
        Intent intent = new Intent(this, PedidoActivity.class);           
        if (lineId > 0) 
        	intent.putExtra("ID", lineId);
        
        startActivity(intent);       
	}
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		PedidosAdapter adapter = (PedidosAdapter) l.getAdapter();
		String[] values = adapter.getItem(position);
		// The first column of each row holds the pedido id as text.
		Integer lineId = Integer.valueOf(values[0]);
		editPedido(lineId);
	}
	
	/**
	 * Receives the context menu's info.id as the index into getItem. Missing rows or pedidos are
	 * ignored, transferred ones are refused with a toast, and the rest are deleted after
	 * confirmation and the list reloaded.
	 */
	private void deletePedido(int position) {
		
		PedidosAdapter adapter = (PedidosAdapter) getListView().getAdapter();
		String[] values = adapter.getItem(position);
		if (values == null)
			return;		
		Integer idPedido = Integer.valueOf(values[0]);
		final Pedido pedido = DataContext.getPedidos().getById(idPedido);		
		if (pedido == null)
			return;
		
		if (pedido.getFechaTraspaso() != null) {
			Toast.makeText(PedidosList.this, "No se puede eliminar un pedido traspasado!", Toast.LENGTH_LONG).show();
			return;
		}
        		
		AlertDialog.Builder builder = new AlertDialog.Builder(PedidosList.this);
		builder.setMessage("\u00BFDesea eliminar el pedido?")
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			 .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   DataContext.getPedidos().delete(pedido);
		        	   fillItems();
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
	
	/**
	 * Action bar add button; passing -1 makes editPedido open PedidoActivity with no pedido id.
	 */
	private class AddPedidoAction extends ActionBar.AbstractAction {

		public AddPedidoAction() {
			super(R.drawable.ic_menu_add);
		}

		@Override
		public void performAction(View view) {
			editPedido(-1);
		}		
	}

}
