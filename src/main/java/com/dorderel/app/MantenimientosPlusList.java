/*
 * Lists maintenance notices for the logged-in operator and opens the chosen one in
 * FichaMantenimientoPlus. The list type comes from saved state or the launching intent, and it
 * decides which repository query fills the list and whether the barcode button shows. fillItems
 * rebuilds the adapter on every resume, on each "NewItemsReceived" broadcast and after a scan. A
 * scanned device code is matched against the rows that have just been reloaded.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.LineasAvisoAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoMantenimientoPlus;
import com.dorderel.models.MantenimientoPlus;
import com.dorderel.utils.BarcodeInfo;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.List;

public class MantenimientosPlusList extends ListActivity {

	public static final String LIST_TYPE = "LIST_TYPE";
	public static final int NEW_LIST_TYPE = 0;
	public static final int ACTIVE_LIST_TYPE = 1;
	public static final int ARCHIVED_LIST_TYPE = 2;
	private static final String TAG = "MantenimientosPlusList";

	private static final int ACTIVITY_EDIT = 0;

	private ImageButton barcodeButton;

	/**
	 * Also the fallback when neither saved state nor extras supply a value, because Bundle.getInt
	 * returns 0 for a missing key.
	 */
	private int listType = NEW_LIST_TYPE;

	/**
	 * Registered in onResume and unregistered in onPause, so the list only reloads on broadcasts
	 * while it is in the foreground.
	 */
	private BroadcastReceiver intentReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			fillItems();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state takes priority over the intent, so a recreated activity keeps the type it
		// was showing.
		if(savedInstanceState != null && savedInstanceState.containsKey(LIST_TYPE))
			listType = savedInstanceState.getInt(LIST_TYPE);
		else{
			if(getIntent() != null){
				Bundle extras = getIntent().getExtras();

				if(extras != null)
					listType = extras.getInt(LIST_TYPE);
			}
		}


		setContentView(R.layout.mantenimiento_plus_pending);
		this.registerForContextMenu(getListView());

		barcodeButton = (ImageButton)findViewById(R.id.btnBarcode);
		barcodeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				IntentIntegrator integrator = new IntentIntegrator(MantenimientosPlusList.this);
				integrator.initiateScan();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);
		outState.putInt(LIST_TYPE, listType);
	}

	@Override
	protected void onResume() {		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorderel.service.NewItemsReceived");

		// Must stay paired with the unregisterReceiver in onPause, because unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		registerReceiver(intentReceiver, filter);		

		fillItems();
		super.onResume();
	}

	@Override
	protected void onPause() {		
		unregisterReceiver(intentReceiver);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A scanned code opens the listed notice of its device, with the code read.
		if(requestCode == IntentIntegrator.REQUEST_CODE){
			BarcodeInfo info = new BarcodeInfo(IntentIntegrator.parseActivityResult(requestCode, resultCode, data));
			// Reloading before the lookup means the search runs over current data, not the adapter
			// from before the scan.
			fillItems();
			// findByCodigoAparato returns a row shaped like the adapter's items, with the notice
			// id in [0] and the line id in [1].
			String[] row = info.isValid() ? ((LineasAvisoAdapter)getListAdapter()).findByCodigoAparato(info.getCodigoAparato()) : null;
			if(row != null)
				editAviso(Integer.valueOf(row[0]), Integer.valueOf(row[1]), info.getBarcode());
			else if(info.isValid())
				Toast.makeText(this, getString(R.string.toast_aparato)+" "+info.getCodigoAparato()+" "+getString(R.string.toast_aparato2), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Does nothing while no operator code is set, so the previous adapter, if any, stays on
	 * screen.
	 */
	private void fillItems(){
		List<String[]> models = null;

		String codigoOperario = DorderelApplication.getCodigoOperario();
		if(codigoOperario == null) return;

		if(listType == ACTIVE_LIST_TYPE){
			barcodeButton.setVisibility(DorderelApplication.isCodigoBarrasActivo() ? View.VISIBLE : View.GONE);
			models = DataContext.getMantenimientosPlus().getAllActiveQuery(codigoOperario);
		}else{
			barcodeButton.setVisibility(View.GONE);
			// The last argument is a string passed only when Company.isCamprubi() holds, and null
			// otherwise.
			models = DataContext.getMantenimientosPlus().getAllArchived(codigoOperario, Company.isSamar(), Company.isCamprubi() ? "-45 days" : null);
		}

		LineasAvisoAdapter adapter = new LineasAvisoAdapter(this, R.layout.avisos_pending_row, models, 
				listType == ACTIVE_LIST_TYPE, Company.isMecano(), Company.isBidea() || Company.isMitopu(), false, false, false, false);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		super.onListItemClick(l, v, position, id);

		LineasAvisoAdapter adapter = (LineasAvisoAdapter)l.getAdapter();
		String[] row = adapter.getItem(position);

		// A line id of -1 means the row has no line.
		boolean conLinea = Integer.valueOf(row[1]) != -1;
		// When the setting requires opening notices by barcode, a row without a line can only be
		// reached by scanning, never by tapping.
		if(DorderelApplication.isRequerirEditarAvisoPorCB() && conLinea == false)
			Toast.makeText(this, R.string.msg_error_abrir_mantenimiento_plus, Toast.LENGTH_SHORT).show();
		else
			editAviso(Integer.valueOf(row[0]), Integer.valueOf(row[1]), null);
	}

	private void editAviso(int idAviso, int idLinea, String barCode) {	
		Intent i = new Intent(this, FichaMantenimientoPlus.class);

		// Ids of 0 or below, such as the -1 "no line" marker, are left out of the extras rather
		// than passed through.
		if (idAviso > 0)
			i.putExtra("ID_AVISO", idAviso);
		if (idLinea > 0)
			i.putExtra("ID_LINEA", idLinea);
		// Always put, even as null, so the editor can tell a tap from a scan.
		i.putExtra("BARCODE", barCode);

		startActivityForResult(i, ACTIVITY_EDIT);
	}

	private void deleteAviso(int position) {
		MantenimientoPlus model = getMantenimientoPlusByPosition(position);

		RepoMantenimientoPlus repo = DataContext.getMantenimientosPlus();
		// A notice with archived lines is kept and the user is told why. Only a notice with none
		// is deleted, after which the list is refilled.
		if(repo.getNumArchivedLines(model.getId()) > 0)
			Toast.makeText(this, R.string.msg_info_delete_aviso, Toast.LENGTH_LONG).show();
		else{
			DataContext.getMantenimientosPlus().delete(model);
			// Volver a cargar la lista
			fillItems();
		}		
	}

	private MantenimientoPlus getMantenimientoPlusByPosition(int position) {
		ListView listView = getListView();
		LineasAvisoAdapter adapter = (LineasAvisoAdapter)listView.getAdapter();

		String[] row = adapter.getItem(position);
		// Column 0 of the adapter row holds the notice id as text, for example "42" becomes 42.
		int modelId = Integer.valueOf(row[0]);
		return DataContext.getMantenimientosPlus().getById(modelId);
	}

}
