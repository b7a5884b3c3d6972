/*
 * Shows the archived partes of the logged-in operario and is where a parte is opened, started or
 * managed. onResume rebuilds the list each time the screen returns, so edits, deletions and sync
 * changes appear. A new parte starts from a barcode scan, an NFC read or a code prompt. Each
 * result arrives in onActivityResult by request code and ends in editParte, which opens
 * FichaParteActivity under ACTIVITY_EDIT; that result can then lead to a ticket print prompt.
 * Long-pressing a row offers delete, print and clearing of the transfer date, each keyed by the
 * parte id in the row's first column.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.dorderel.app.adapters.PartesAdapter;
import com.dorderel.config.GPSConfig;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoPartes;
import com.dorderel.models.Aparato;
import com.dorderel.models.Parte;
import com.dorderel.printing.PrintTicketParte;
import com.dorderel.service.SyncData;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.List;

public class PartesList extends ListActivity {
	
	private static final String TAG = PartesList.class.getSimpleName();		
	
	/**
	 * Intent extra read in onCreate; only the value "R" changes what fillItems loads.
	 */
	public static final String PARAM_TIPO_PARTE = "TIPO_PARTE"; 
	
	/**
	 * Request codes for onActivityResult. A SELECT_APARATO result carries CodigoAparato and
	 * BARCODE extras, and ACTIVITY_EDIT covers every FichaParteActivity launch.
	 */
	private static final int SELECT_APARATO = 0;	
	private static final int ACTIVITY_EDIT = 1;
	
	/**
	 * Context menu item ids, offset from Menu.FIRST and matched in onContextItemSelected.
	 */
	private static final int MENU_DELETE_ID = Menu.FIRST + 1;
	private static final int PRINT_ID = Menu.FIRST + 2;
	private static final int RESEND_ID = Menu.FIRST + 3;

	private ImageButton barcodeButton;
	/**
	 * Stays empty unless the caller passes PARAM_TIPO_PARTE, and empty means no reparto filter.
	 */
	private String tipoParte = "";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        	        
        setContentView(R.layout.partes);           
        
        // Long-pressing a row then calls onCreateContextMenu.
        registerForContextMenu(getListView());        
        
    	// Get params from calling activity    	
    	if (getIntent() != null) {
    		Bundle extras = getIntent().getExtras();      	      	
        	// getString with a default keeps tipoParte non-null even when the extra holds null.
        	if (extras != null && extras.containsKey(PARAM_TIPO_PARTE))
        		this.tipoParte = extras.getString(PARAM_TIPO_PARTE, "");
    	}          	
        	    	        	
    	barcodeButton = (ImageButton) findViewById(R.id.btnBarcode);
    	// The scan button is only shown when barcode use is enabled for the application.
    	barcodeButton.setVisibility(DorderelApplication.isCodigoBarrasActivo() ? View.VISIBLE : View.GONE);
    	
    	barcodeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
								
				IntentIntegrator integrator = new IntentIntegrator(PartesList.this);
				
				// When GPS is required and off, the dialog only opens the location settings and no
				// scan starts, so the user must tap the button again afterwards.
				if (GPSConfig.isRequerirGpsOnStart()) {
					
					if (!ViewUtils.isGpsEnabled(PartesList.this)) {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(PartesList.this);
						builder.setMessage(R.string.gps_activar)
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
								}
							});
						AlertDialog alert = builder.create();
						alert.show();						
						
					} else {
						// A GPS record is written before each scan started from this branch.
						new UserTracker(PartesList.this).creaRegistroGPS();
						integrator.initiateScan();
					}
				} else {
					// NFC is used instead of barcodes here; onActivityResult handles its request
					// code 578.
					if (Company.isEbyp()) {
						Intent intent = new Intent(PartesList.this, NFCReaderActivity.class);
						startActivityForResult(intent, NFCReaderActivity.REQUEST_CODE);						
					} else
						integrator.initiateScan();
				}
				
			}
		});
    }
    
    @Override
    protected void onResume() {
    	// The list is reloaded before the base resume on every return, including from
    	// FichaParteActivity.
    	fillItems();
    	super.onResume();
    }
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// For this company setting the menu stays empty, so no action is offered.
		if (Company.isEnier())
			return;
		
		// Delete is left out for two company settings; print and mark-as-not-sent are added
		// whenever the menu is built.
		if (!Company.isAswen() && !Company.isNexoted())
			menu.add(0, MENU_DELETE_ID, 0, R.string.menu_delete);		
		menu.add(0, PRINT_ID, 1, R.string.imprimir_ticket);
		menu.add(0, RESEND_ID, 2, R.string.mark_as_not_sended);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// info.id is handed to each helper, which uses it as the index into the adapter's getItem.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch(item.getItemId()) {
		
		case MENU_DELETE_ID:
			deleteParte((int) info.id);
			return true;
			
		case PRINT_ID:
			doPrintTicket((int) info.id);
			return true;
			
		case RESEND_ID:
			markAsNotSended((int) info.id);
			return true;
		
		}
		
		return super.onContextItemSelected(item);		
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Clears the transfer date of the selected parte and saves it. Open partes (no fechaFin) and
	 * ids missing from the repository are ignored without a message.
	 */
	private void markAsNotSended(int lineId) {
		
		PartesAdapter adapter = (PartesAdapter) getListView().getAdapter();
		String[] values = adapter.getItem(lineId);
		Integer idParte = Integer.valueOf(values[0]);
		Parte parte = DataContext.getPartes().getById(idParte);
		
		// Only closed reports can be resent
		if (parte == null || parte.getFechaFin() == null)
			return;
		
		parte.setFechaTraspaso(null);
		DataContext.getPartes().update(parte);
		Toast.makeText(this, R.string.marked_as_not_sended, Toast.LENGTH_LONG).show();
	}
	
	private void doPrintTicket(int lineId) {
		
		PartesAdapter adapter = (PartesAdapter) getListView().getAdapter();
		String[] values = adapter.getItem(lineId);
		// The row's first column holds the parte id as text; a non-numeric value throws
		// NumberFormatException here.
		Integer idParte = Integer.valueOf(values[0]);
		doPrintTicketByIdLinea(idParte);
	}
	
	/**
	 * Asks for confirmation, then prints on the UI thread. Two company settings use genericPrint
	 * and all others use print. Any exception becomes a toast with its message, so a failed print
	 * leaves the list as it was.
	 */
	private void doPrintTicketByIdLinea(final int idParte) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(PartesList.this);
		builder.setMessage(R.string.msg_imprimir_ticket)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			 .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   				        	   
		        	   try {
			        	   PrintTicketParte printTicket = new PrintTicketParte(PartesList.this, idParte);
			        	   if (Company.isExcelsior() || Company.isVertitec())
			        		   printTicket.genericPrint();
			        	   else
			        		   printTicket.print();
		        	   
		        	   } catch (Exception e) {
		        		   Toast.makeText(PartesList.this, e.getMessage(), Toast.LENGTH_LONG).show();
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
    
    /**
     * Rebuilds the adapter from the repository each call. With no operario code it returns and
     * leaves the current adapter untouched.
     */
    private void fillItems() {

    	String codigoOperario = DorderelApplication.getCodigoOperario();
    	if (codigoOperario == null)
    		return; // Session has been suspended
    	
		RepoPartes repoPartes = DataContext.getPartes();    	
		// reparto is just the company flag, and filterRepartos is true only for tipoParte "R";
		// both are passed to getAllArchived.
		boolean reparto = Company.isSamar() ? true : false;
		boolean filterRepartos = tipoParte != null && tipoParte.equals("R");
		List<String[]> data = repoPartes.getAllArchived(codigoOperario, reparto, filterRepartos); 

		PartesAdapter adapter = new PartesAdapter(this, R.layout.partes_row, data, 1);		    	
    	setListAdapter(adapter);
    	adapter.notifyDataSetChanged();
    }    
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// When editing needs code confirmation and the parte is still open (no fechaFin), one
		// company setting checks GPS and network before opening, while the others show promptCode,
		// whose result returns under request code 2000. Closed partes, or the setting off, open
		// directly by id.
		Parte parte = getParteByPosition(position);
		if (parte == null)
			return;

		if (DorderelApplication.isRequerirEditarAvisoPorCB() && parte.getFechaFin() == null) {
			
			if (Company.isTsi()) {
				
				if (GPSConfig.isRequerirGpsOnEdit()) {
					// checkGpsEnabled returning false stops here, so the parte is not opened.
					if (!ViewUtils.checkGpsEnabled(this))
						return;						
				}
				
				editParteWithNetwork(parte.getId(), parte.getCodigoAparato(), null);
				
			} else
				ViewUtils.promptCode(PartesList.this, parte.getCodigoAparato(), "P", "E", Company.noPromptCode(), parte.getId(), 2000, false);
			
		} else
			editParte(parte.getId(), parte.getCodigoAparato(), null);
	}	
	
	/**
	 * Maps a list position to its Parte through the id in column 0; null when the repository has
	 * no such id.
	 */
	private Parte getParteByPosition(int position) {
		
		PartesAdapter adapter = (PartesAdapter) getListView().getAdapter();
		String[] values = adapter.getItem(position);
		Integer idParte = Integer.valueOf(values[0]);
	    return DataContext.getPartes().getById(idParte);		
	}
	
	/**
	 * A parte with a transfer date set cannot be deleted, except under one company setting.
	 * Otherwise the user confirms, the parte is deleted and the list reloaded.
	 */
	private void deleteParte(final int position) {
		
		final Parte parte = getParteByPosition(position);
		if (parte == null)
			return;
		
		if (parte.getFechaTraspaso() != null &&	
			!Company.isBeltran()) {
			
			Toast.makeText(this, R.string.parte_no_eliminable, Toast.LENGTH_LONG).show();
			return;
		}
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(PartesList.this);
		builder.setMessage(getString(R.string.eliminar_parte))
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			 .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   DataContext.getPartes().delete(parte);
		        	   fillItems();
		           }
		       })
		       .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		super.onActivityResult(requestCode, resultCode, intent);	

		switch (requestCode) {
		// Without a scanned barcode, when editing needs code confirmation, the device code goes to
		// promptCode instead of opening a parte.
		case SELECT_APARATO:
			if (resultCode == RESULT_OK) {
				
				// The intent is only read after RESULT_OK, so a cancelled result with no data
				// never reaches it.
				String code = intent.getStringExtra("CodigoAparato");
				String barcode = intent.getStringExtra("BARCODE");
				
				if (DorderelApplication.isRequerirEditarAvisoPorCB() && StringUtils.isEmpty(barcode))
					ViewUtils.promptCode(PartesList.this, code, "P", "E");
				else {
									
					// For one company setting a count above zero of partes pending recovery blocks
					// new partes until they are closed or cancelled.
					if (DataContext.getPartes().getAllPendienteRecuperar(DorderelApplication.getCodigoOperario()) > 0 && Company.isYelamos()) {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(PartesList.this);
						builder.setMessage("Tiene partes por recuperar!\nDebe cerrarlos o cancelarlos antes para continuar!")
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									 dialog.cancel();
								}
							});
						AlertDialog alert = builder.create();
						alert.show();
					} else
						editParte(-1, code, barcode);
				}
			}						
			break;
		case ACTIVITY_EDIT:
			if (resultCode == RESULT_OK && intent != null) {
				
				if (!DorderelApplication.isImprimirTicketAvisos())
					return;
				
				// RESULT_ID defaults to -1, so only a positive id returned by FichaParteActivity
				// leads to the print prompt, and only when ticket printing is enabled.
				int idParte = intent.getIntExtra("RESULT_ID", -1);
				if (idParte > 0)
					doPrintTicketByIdLinea(idParte);				
			}
			break;
		case IntentIntegrator.REQUEST_CODE:
			// An invalid scan, including a cancelled one, shows invalid_barcode. A valid code
			// whose device is unknown shows a toast naming that code.
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);        
			BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);
			
			if (barcodeInfo.isValid()) {
				
				Aparato aparato = DataContext.getAparatos().getByCodigoAparato(barcodeInfo.getCodigoAparato());
				// For this company setting the presencia record is created for every valid scan,
				// before checking that the device exists.
				if (Company.isAsmon())
					barcodeInfo.createPresencia();
				
				if (aparato != null) {

					// Check if there exists a pending report
					if (DataContext.getPartes().getAllPendienteRecuperar(DorderelApplication.getCodigoOperario()) > 0 && Company.isYelamos()) {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(PartesList.this);
						builder.setMessage("Tiene partes por recuperar!\nDebe cerrarlos o cancelarlos antes para continuar!")
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									 dialog.cancel();
								}
							});
						AlertDialog alert = builder.create();
						alert.show();											
					} else
						editParte(-1, aparato.getCodigoAparato(), barcodeInfo.getBarcode());
				} else
					Toast.makeText(PartesList.this, 
							getString(R.string.toast_aparato) + " " + barcodeInfo.getCodigoAparato() + " " + getString(R.string.no_existe), Toast.LENGTH_LONG).show();
				
			} else 
				Toast.makeText(this, R.string.invalid_barcode, Toast.LENGTH_LONG).show();							
			break;
			
		case NFCReaderActivity.REQUEST_CODE:
			// The tag opens a new report for its device, as a scanned barcode does.
			if (resultCode == RESULT_OK && intent != null) {
				String codigoAparato = intent.getStringExtra("Codigo");
				String tagNFC = intent.getStringExtra("TagReaded");
				// A found device opens a new parte with the tag as its barcode. An unknown tag
				// shows a toast, and if both extras are null nothing happens.
				if (codigoAparato != null)
					editParte(-1, codigoAparato, tagNFC);
				else if (tagNFC != null)
					Toast.makeText(this, "El c\u00f3digo " + tagNFC + " no corresponde a ning\u00fan aparato!", Toast.LENGTH_LONG).show();
			}
			break;
			
		case 2000:
			if (resultCode == RESULT_OK && intent != null) {
				
				// PARAM_ID_REL above zero names an existing parte and skips the pending-recovery
				// check; zero or missing means a new parte.
				if (intent.getIntExtra("PARAM_ID_REL", -1) <= 0 && DataContext.getPartes().getAllPendienteRecuperar(DorderelApplication.getCodigoOperario()) > 0 && Company.isYelamos()) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(PartesList.this);
					builder.setMessage("Tiene partes por recuperar!\nDebe cerrarlos o cancelarlos antes para continuar!")
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								 dialog.cancel();
							}
						});
					AlertDialog alert = builder.create();
					alert.show();											
					
				} else
					editParte(intent.getIntExtra("PARAM_ID_REL", -1), 
						  intent.getStringExtra("PARAM_CODIGO_APARATO"),
						  intent.getStringExtra("PARAM_BARCODE"));
			}
			break;
		}	
		
	}
	
	/**
	 * idRel above zero opens that parte by ID_PARTE. Otherwise it starts a new one for the device,
	 * unless the pending-recovery check blocks it. That check is made here for every new-parte
	 * path, including NFC.
	 */
	private void editParte(int idRel, String codigoAparato, String barcode) {
			   
        Intent intent = new Intent(PartesList.this, FichaParteActivity.class);
        
        if (idRel > 0) {
	        intent.putExtra("ID_PARTE", idRel);
	        startActivityForResult(intent, ACTIVITY_EDIT);
        } else {
        	
        	if (DataContext.getPartes().getAllPendienteRecuperar(DorderelApplication.getCodigoOperario()) > 0
        		&& Company.isYelamos()) {
			
        		AlertDialog.Builder builder = new AlertDialog.Builder(PartesList.this);
				builder.setMessage("Tiene partes por recuperar!\nDebe cerrarlos o cancelarlos antes para continuar!")
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							 dialog.cancel();
						}
					});
				AlertDialog alert = builder.create();
				alert.show();										
        	} else {
		        intent.putExtra("CODIGO_APARATO", codigoAparato);
		        intent.putExtra("BARCODE", barcode);
		        startActivityForResult(intent, ACTIVITY_EDIT);
        	}        	
        }
	}
	
	/**
	 * The connection check runs in doInBackground off the UI thread, and editParte runs from
	 * onPostExecute back on it. With no connection only a toast is shown.
	 */
	private void editParteWithNetwork(final int idParte, final String codigoAparato, final String barcode) {
		
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return new SyncData(PartesList.this).hasConnection();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {

				if (result)
					editParte(idParte, codigoAparato, barcode);
				else
					Toast.makeText(PartesList.this, "No tienes conexi\u00f3n a Internet", Toast.LENGTH_LONG).show();
			}
						 
		 }.execute();
	}
}
