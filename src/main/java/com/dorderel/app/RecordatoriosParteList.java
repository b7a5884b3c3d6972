/*
 * Shows the pending reminders as rows of strings and turns the chosen one into a work report
 * (parte) through FichaParteActivity. A row can be chosen by tapping it, by scanning a barcode or,
 * for Ebyp, by reading an NFC tag. Scan and NFC results are matched by aparato code against the
 * rows already in the adapter. fillItems rebuilds the adapter on resume and after every activity
 * result, so the lookups always use fresh rows. When a report comes back saved, the user may be
 * offered a ticket print, and then everything is synced. For Acsa, a context menu entry marks a
 * reminder as read.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.RecordatoriosParteAdapter;
import com.dorderel.config.GPSConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Recordatorio;
import com.dorderel.printing.PrintTicketParte;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Date;
import java.util.List;

public class RecordatoriosParteList extends ListActivity {

	/**
	 * Request code for FichaParteActivity; its OK result can trigger printing and sync.
	 */
	private static final int ACTIVITY_EDIT = 1;

	private static final int MARK_AS_READED = 2;

	/**
	 * Request code for NFCReaderActivity, which is used instead of the barcode scanner for Ebyp.
	 */
	private static final int LECTOR_NFC = 578;

    /**
     * Set by fillItems and read by the NFC branch of onActivityResult; it is the same object given
     * to setListAdapter.
     */
    private RecordatoriosParteAdapter adapter;

	private ImageButton barcodeButton;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recordatorios_pending);
        
        getListView().setDividerHeight(1);
        registerForContextMenu(getListView());
        
        // The add button from the shared layout is hidden; reports here are created only from
        // existing reminders.
        ViewUtils.setVisibility(this, R.id.btnAddRecordatorio, View.GONE);

        barcodeButton = (ImageButton) findViewById(R.id.btnBarcode);
        barcodeButton.setVisibility(DorderelApplication.isCodigoBarrasActivo() ? View.VISIBLE : View.GONE);
        barcodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				IntentIntegrator integrator = new IntentIntegrator(RecordatoriosParteList.this);
                // GPS check as in the reminder list. The NFC alternative is reached only when GPS
                // is not required.
                if (GPSConfig.isRequerirGpsOnStart()) {
                    if (!ViewUtils.isGpsEnabled(RecordatoriosParteList.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RecordatoriosParteList.this);
                        builder.setMessage(R.string.gps_activar)
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            });
                        builder.create().show();
                    } else {
                        UserTracker tracker = new UserTracker(RecordatoriosParteList.this);
                        tracker.creaRegistroGPS();
                        integrator.initiateScan();
                    }
                } else {
                	if (Company.isEbyp()) {
                		startActivityForResult(new Intent(RecordatoriosParteList.this, NFCReaderActivity.class), LECTOR_NFC);
                	} else
                		integrator.initiateScan();
                }				
			}
		});
    }
    
    @Override
	protected void onResume() {
		fillItems();
		super.onResume();
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The read-marking entry is added only for Acsa; other companies get the default context
        // menu.
        if (Company.isAcsa()) {
        	menu.add(0, MARK_AS_READED, 1, R.string.menu_marcar_leido);
        }
    }

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
        case MARK_AS_READED:
        	// The context menu's row id is passed on as the adapter index used by markAsReaded.
        	markAsReaded((int)info.id);
            return true;
        }
        return super.onContextItemSelected(item);
    }
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // When reports must be opened by barcode, a tap only shows an error, except for Aswen; the
        // scan path still opens reports.
        if (DorderelApplication.isRequerirEditarAvisoPorCB() && !Company.isAswen()) {
			Toast.makeText(this, R.string.msg_error_abrir_parte, Toast.LENGTH_SHORT).show();
			
		}else  {
			crearParte(position);
		}        
    }

    private void crearParte(int position) {
        RecordatoriosParteAdapter adapter = (RecordatoriosParteAdapter)getListView().getAdapter();
        String[] item = adapter.getItem(position);
        crearParte(item);
    }

    /**
     * Each row is a String array holding the reminder id at index 0 and the aparato code at index
     * 3.
     */
    private void crearParte(String[] item) {
		
        // A null row, as returned by findByCodigoAparato when nothing matches, opens nothing.
        if (item == null) return;
        
        // The id is stored as text, so parseInt throws if the row holds a non-numeric value.
        int idRecordatorio = Integer.parseInt(item[0]);
        
        Intent i = new Intent(this, FichaParteActivity.class);
        i.putExtra("CODIGO_APARATO", item[3]);
        i.putExtra("ID_RECORDATORIO", idRecordatorio);

        startActivityForResult(i, ACTIVITY_EDIT);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Runs before the switch for every request, including cancelled ones, so the scan and NFC
    	// lookups below search the rebuilt rows.
    	fillItems();
    	switch (requestCode) {
    	case ACTIVITY_EDIT:
    		if (resultCode == RESULT_OK) {
    			if (data != null) {
    				if (DorderelApplication.isImprimirTicketAvisos()) {
	    				// The saved line id comes back as RESULT_ID. The default of -1, and any id
	    				// of 0 or less, skip the print prompt.
	    				int idLinea = data.getIntExtra("RESULT_ID", -1);
	    				if (idLinea > 0){
	    					doPrintTicketByIdLinea(idLinea);
	    				}
    				}
    				// Sync runs for every saved report that returns data, whether or not a ticket
    				// was printed.
    				ViewUtils.syncAll(this);
    			}
    		}
    		break;
    	case IntentIntegrator.REQUEST_CODE:
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            final BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);
            if (barcodeInfo.isValid()) {
            	RecordatoriosParteAdapter adapter = (RecordatoriosParteAdapter)getListView().getAdapter();
            	// Only aparatos already present in the pending list can be opened by scan; others
            	// get a toast naming the code.
            	String[] recordatorio = adapter.findByCodigoAparato(barcodeInfo.getCodigoAparato());
            	if (recordatorio != null) {
            		crearParte(recordatorio);
            	} else {
            		Toast.makeText(this, "El aparato "+barcodeInfo.getCodigoAparato()+" no está en la lista de partes pendientes", Toast.LENGTH_LONG).show();
            	}
            } else {
            	Toast.makeText(this, "Código de barras inválido", Toast.LENGTH_LONG).show();
			}
            break;
    	case LECTOR_NFC:
    		if (resultCode == RESULT_OK) {
            	// The NFC reader returns the aparato code and the raw tag. If the code is missing
            	// but the tag is present, the tag matched no aparato. If both are missing, nothing
            	// is shown.
            	String codigoAparato = data.getStringExtra("Codigo");
            	final String codigoTag = data.getStringExtra("TagReaded");
            	if (codigoAparato != null) {
            		String[] recordatorio = adapter.findByCodigoAparato(codigoAparato);
                	if (recordatorio != null) {
                		crearParte(recordatorio);
                	} else
                		Toast.makeText(this, "El código "+codigoTag+" del aparato "+codigoAparato+" no está en la lista de avisos pendientes", Toast.LENGTH_LONG).show();
				} 
        		else if (codigoTag != null)
        			Toast.makeText(this, "El código "+codigoTag+" no corresponde a ningún aparato!", Toast.LENGTH_LONG).show();
    		}
    		break;
    	}
    }
    
	/**
	 * Asks before printing. A print failure is reported through its exception message in a toast
	 * and does not close the screen.
	 */
	private void doPrintTicketByIdLinea(final int idParte) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_imprimir_ticket)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						new PrintTicketParte(RecordatoriosParteList.this, idParte).print();
					} catch (Exception e) {
						Toast.makeText(RecordatoriosParteList.this, e.getMessage(), Toast.LENGTH_LONG).show();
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
	
	/**
	 * Clears the transfer flag and stamps the current time as the read date so the change is sent
	 * again, saves it, and reloads the list. If the reminder is not found, nothing happens.
	 */
	private void markAsReaded(int position) {
		Recordatorio recordatorio = getRecordatoriosByPosition(position);
		if (recordatorio != null) {
			recordatorio.setMarcaLecturaTraspasada(false);
			recordatorio.setFechaLectura(new Date());
			DataContext.getRecordatorios().update(recordatorio);
			fillItems();
		}
	}

	private Recordatorio getRecordatoriosByPosition(int position) {
		final RecordatoriosParteAdapter adapter = (RecordatoriosParteAdapter) getListView().getAdapter();
		String[] item = adapter.getItem(position);
		// Resolves the row's text id back to the stored reminder, so changes are made on the full
		// model rather than on the row strings.
		final int id = Integer.valueOf(item[0]);
		return DataContext.getRecordatorios().getById(id);
	}
	
	private void fillItems() {
		String codigoOperario = DorderelApplication.getCodigoOperario();
		// For these companies the query covers reminders of all operators, not only the logged-in
		// one.
		boolean filtrarPorOperario = !Company.isBaseRetec() && !Company.isAlapontSL() && !Company.isEbyp() && !Company.isSamar();
		List<String[]> items = DataContext.getRecordatorios().getAllActiveQuery(codigoOperario, filtrarPorOperario, null, false, false, null, null, false);
		if (Company.isScoteclift() || Company.isHoistEngineering()) {
			// These companies replace the empty-list message with a different text.
			String msg = getText(R.string.msg_sinrecordatorios2).toString();
			ViewUtils.setText(this, android.R.id.empty, msg);		
		}
		// For these companies the query still runs, but its rows are dropped and the adapter
		// receives null.
		if ((Company.isEpsilon() || Company.isDomingo())) {
			items = null;
		}
		adapter = new RecordatoriosParteAdapter(this, R.layout.recordatorios_parte_row, items);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}	
}
