/*
 * Shows the Ares rows of the current operator, either active or archived depending on the
 * LIST_TYPE it receives, and refills the list each time the activity resumes, returns from another
 * activity, or receives the NewItemsReceived broadcast. Tapping a row opens FichaAresActivity. On
 * the active list, a barcode scan looks up the active Ares for the scanned device and opens it. A
 * context menu offers a map view on every list, and on non-archived lists also mark-as-read,
 * hand-over after confirmation, and an annulment request after confirmation. Adapter rows are
 * String arrays: index 0 holds the Ares id, index 1 the line id, index 5 the device code, and
 * indexes 7 to 9 the address parts.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.client.GexxiLineasAresAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoAres;
import com.dorderel.models.Ares;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Date;
import java.util.List;

	public class AresList extends ListActivity {
	
		/**
		 * Key for the list type, used both as an intent extra and in the saved instance state.
		 */
		public static final String LIST_TYPE="LIST_TYPE";
		/**
		 * Default type, which is used when neither saved state nor extras supply one. fillItems
		 * handles it like the archived list.
		 */
		public static final int NEW_LIST_TYPE= 0;
		public static final int ACTIVE_LIST_TYPE = 1;
		public static final int ARCHIVED_LIST_TYPE = 2;
		
	    private static final int ACTIVITY_EDIT = 0;
	    /**
	     * Context-menu item ids built from Menu.FIRST so they never collide with each other. The
	     * menu-add calls use the third argument for ordering.
	     */
	    private static final int MAP_ID =  Menu.FIRST + 1;
		private static final int REASIGNAR_OPERARIO_ID = Menu.FIRST + 3;

		private static final int MARK_AS_READED = Menu.FIRST+2;
		private static final int DELETE_ID =  Menu.FIRST + 4;
		
	    private ImageButton barcodeButton;
	    private static final String TAG = "AresList";
		
	    private int listType = NEW_LIST_TYPE;
		
	    
			
	    /** Called when the activity is first created. */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // Saved state wins over the launching intent, so a recreated tab keeps its type.
	        // Bundle.getInt returns 0 for a missing key, so extras without LIST_TYPE give
	        // NEW_LIST_TYPE.
	        if (savedInstanceState!=null && savedInstanceState.containsKey(LIST_TYPE))
	        	listType = savedInstanceState.getInt(LIST_TYPE);
	        else if (getIntent()!=null){
	    		Bundle extras = getIntent().getExtras();
	    		if (extras != null)
	    			listType = extras.getInt(LIST_TYPE);
	        }
	        
	        setContentView(R.layout.avisos_pending);
			ViewUtils.setText(this, android.R.id.empty, "No hay Ares pendientes");
			// Registering the list view is what makes a long press call onCreateContextMenu.
			this.registerForContextMenu(getListView());
			
			barcodeButton = (ImageButton) findViewById(R.id.btnBarcode);
			// The scan result comes back through onActivityResult under
			// IntentIntegrator.REQUEST_CODE.
			barcodeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					IntentIntegrator integrator = new IntentIntegrator(AresList.this);
					integrator.initiateScan();
				}
			});
	    }
	    
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	    	super.onSaveInstanceState(outState);
	    	// Persists the resolved type so onCreate can restore it after the activity is
	    	// recreated.
	    	outState.putInt(LIST_TYPE, listType);
	    }
	    
	    @Override
	    protected void onResume() {
			  // The receiver is registered here and unregistered in onPause, so it is active only
			  // while the list is in the foreground. The two calls must stay paired, because
			  // unregistering a receiver that was never registered throws.
			  IntentFilter i = new IntentFilter();
			  i.addAction("com.dorderel.service.NewItemsReceived");
			  registerReceiver(intentReceiver, i);
			  fillItems();
	    	  super.onResume();
	    }

	    @Override
	    protected void onPause() {    	
	    	unregisterReceiver(intentReceiver);
	    	super.onPause();
	    }

	    @Override
	    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    	super.onCreateContextMenu(menu, v, menuInfo);
	    	menu.add(0, MAP_ID, 0, R.string.ver_mapa);
	    	
	    	// Archived rows only get the map entry, and every action that changes a row is hidden
	    	// from them.
	    	if (listType != ARCHIVED_LIST_TYPE){
		    	menu.add(0, MARK_AS_READED, 1, R.string.menu_marcar_leido);
		    	menu.add(0, REASIGNAR_OPERARIO_ID, 1, "Pasar a RTD");
		    	menu.add(0, DELETE_ID, 2, "Solicitar Anulación");	    		
	    	}
	    }

	    @Override
	    public boolean onContextItemSelected(final MenuItem item) {
	        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	        
	        switch(item.getItemId()){
	        case DELETE_ID:
	        	// info.id is copied into a final local so the dialog callback, which runs later,
	        	// can use it.
	        	final int position = (int) info.id;
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	builder.setMessage("¿Desea solicitar la anulación del Ares?")
	        		.setCancelable(false)
	        		.setIcon(android.R.drawable.ic_dialog_alert)
	        		.setPositiveButton(R.string.si, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id) {
	        				deleteAres(position);
						}
					})
	        		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id) {
	        					dialog.cancel();
						}	        				        			
					});
	        	AlertDialog alert = builder.create();
	        	alert.show();
	        	return true;	        	
	        case MAP_ID:
	        	showInMap((int) info.id);
	        	return true;
	        case REASIGNAR_OPERARIO_ID:
	        	reassignOperator((int) info.id);
	        	return true;
	        case MARK_AS_READED:
	        	markAsReaded((int) info.id);	        	
	        	return true;
	        }
	        return super.onContextItemSelected(item);
	    }

		/**
		 * Any broadcast matching the filter set in onResume reloads the rows from the database.
		 */
		private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
				fillItems();
			}	        
	    };
	    
		private void fillItems() {
			
			String codigoOperario = DorderelApplication.getCodigoOperario();
			// With no operator code the method returns before touching the adapter, so whatever
			// rows were shown stay on screen.
			if (codigoOperario==null)
				return;

			List<String[]> lineas;
			
			if (listType == ACTIVE_LIST_TYPE){
				
				// The scan button is shown only on the active list, and only when barcode scanning
				// is enabled. Every other list type hides it.
				if (DorderelApplication.isCodigoBarrasActivo())
					barcodeButton.setVisibility(View.VISIBLE);
				else
					barcodeButton.setVisibility(View.GONE);

				lineas = DataContext.getAres().getAllActiveQuery(codigoOperario);
			}
			else{
				barcodeButton.setVisibility(View.GONE);
				// Non-active lists read archived rows. The '-120 days' string is passed unchanged
				// to the repository as the second argument.
				lineas = DataContext.getAres().getAllArchived(codigoOperario, "-120 days");
			}
			
	        // A new adapter is built on every refill. The boolean tells it whether the rows belong
	        // to the active list.
	        GexxiLineasAresAdapter adapter = new GexxiLineasAresAdapter(this, lineas, listType == ACTIVE_LIST_TYPE);
	    	setListAdapter(adapter);
	    	adapter.notifyDataSetChanged();
		}
		
		@Override
	    protected void onListItemClick(ListView l, View v, int position, long id) {		    	
	        super.onListItemClick(l, v, position, id);
	        String[] item = ((GexxiLineasAresAdapter)l.getAdapter()).getItem(position);
	        // Both ids are parsed from text, so a non-numeric cell throws NumberFormatException.
	        editAres(Integer.valueOf(item[0]), Integer.valueOf(item[1]), null);
	    }

	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        super.onActivityResult(requestCode, resultCode, intent);
	        
			// Refills first, whatever the request code or result, so the list is current before
			// the result is handled.
			fillItems();

			switch (requestCode) {
	        case IntentIntegrator.REQUEST_CODE:

	       		// Scans are handled only on the active list. On other tabs the result is dropped
	       		// after the refill.
	       		if (listType == ACTIVE_LIST_TYPE){
	    			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	    			BarcodeInfo bcInfo = new BarcodeInfo(scanResult);
			        if (bcInfo.isValid()){
				        Ares ares = DataContext.getAres().getActiveByCodigoAparato(bcInfo.getCodigoAparato());
				        if (ares != null)
				        	editAres(ares.getId(), -1, bcInfo.getBarcode());
				        else{
				        	Toast.makeText(this,getString(R.string.toast_aparato) + " " +bcInfo.getCodigoAparato() + " "
				        		+ getString(R.string.toast_aparato2), Toast.LENGTH_LONG).show();
				        }
			        }
			        else
			        	Toast.makeText(this, R.string.invalid_barcode, Toast.LENGTH_LONG).show();
		        }
				break;
	        case ACTIVITY_EDIT:
	        	// Sync runs only when the form reports RESULT_OK, and the dialog shows the given
	        	// message. A cancelled edit still causes the refill above.
	        	if (resultCode == RESULT_OK)
	        		new SyncTask(this, "Sincronizando Ares...").execute(5);
	            break;
	        }

		}
	    
		private void editAres(int aresId, int lineaId, String barcode) {
			Intent i = new Intent(this, FichaAresActivity.class);
			// Id extras are added only for positive values, so callers pass -1 to leave one out.
			// BARCODE is always added, even when it is null.
			if (aresId > 0)
				i.putExtra("ID_ARES", aresId);
			if (lineaId > 0)
				i.putExtra("ID_LINEA", lineaId);
			i.putExtra("BARCODE", barcode);			
	        startActivityForResult(i, ACTIVITY_EDIT);			
		}

	    /**
	     * Marks the Ares as pending annulment instead of deleting it. The end date is set to now
	     * and the transfer date is cleared, then the row is saved and the list refilled.
	     */
	    private void deleteAres(int position){
	    	Ares ares = getAresByPosition(position);
	    	RepoAres RepoAres = DataContext.getAres();
	    	// Estado pendiente de anulación
	    	ares.setEstado("PA");
	    	ares.setFechaFin(new Date());	    	
	    	ares.setFechaTraspaso(null);
	    	RepoAres.update(ares);
	    	fillItems();
	    }

	    private void showInMap(int position){
			GexxiLineasAresAdapter adapter = (GexxiLineasAresAdapter) getListView().getAdapter();
			String[] item = adapter.getItem(position);
					
			String codigoAparato = item[5];
			// Joins columns 7, 8 and 9 with commas. String.format writes a null column as the text
			// "null".
			String address = String.format("%s,%s,%s", item[7], item[8], item[9]);
			if (codigoAparato != null || address != null){							
				Intent i = new Intent(this, MapViewActivity.class);
				// view_type 0 is the value MapViewActivity receives for this case.
				i.putExtra("view_type", 0);
				i.putExtra("codigoAparato", codigoAparato);
				i.putExtra("address", address);
				startActivity(i);
			}			
	    }

		/**
		 * Reads the Ares id from column 0 of the adapter row and loads the full record from the
		 * repository, which may return null.
		 */
		private Ares getAresByPosition(int position){
			GexxiLineasAresAdapter adapter = (GexxiLineasAresAdapter) getListView().getAdapter();
			String[] item = adapter.getItem(position);
			int aresId = Integer.valueOf(item[0]);
			RepoAres RepoAres = DataContext.getAres();
			return RepoAres.getById(aresId);	
		}
		
		private void markAsReaded(int position){
	    	Ares ares = getAresByPosition(position);

	    	// The record may be missing, so the method returns without changing anything.
	    	if (ares == null)
	    		return;
	    	
	    	// Stamps the read date and sets the read-mark-transferred flag to false before saving
	    	// and refilling.
	    	ares.setMarcaLecturaTraspasada(false);
	    	ares.setFechaLectura(new Date());
	    	DataContext.getAres().update(ares);
	    	fillItems();	       	    
		}

		private void reassignOperator(int position){
			// Declared final so the confirmation callback can pass it to changeUser.
			final Ares ares = getAresByPosition(position);

	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage("¿Desea pasar al RTD?")
        		.setCancelable(false)
        		.setIcon(android.R.drawable.ic_dialog_alert)
        		.setPositiveButton(R.string.si, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id) {
        				changeUser(ares);
					}
				})
        		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id) {
        					dialog.cancel();
					}	        				        			
				});
        	AlertDialog alert = builder.create();
        	alert.show();
		}
		
	    private void changeUser(final Ares ares){
	    	
			// SyncData.changeUser runs in doInBackground, off the main thread. onPostExecute runs
			// on the main thread, so it can refill the list, and it does so only when the call
			// returns true.
			new AsyncTask<Void, Void, Boolean>(){
				@Override
				protected Boolean doInBackground(Void... params) {
					SyncData syncData = new SyncData(AresList.this);
					return syncData.changeUser(ares);
				}
				@Override
				protected void onPostExecute(Boolean result) {
					if (result)
						fillItems();
				}
			}.execute();			
		}

	}
