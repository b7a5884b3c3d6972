/*
 * Shows the door lines for one aparato id and returns the one the user picks. showPuertas starts
 * the screen for a result with the id as an extra. Each resume runs a background query and shows a
 * spinner until the list arrives. A tap returns the door code and description with RESULT_OK.
 */
package com.dorderel.appExtintores;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dorderel.app.R;
import com.dorderel.appExtintores.adapters.LineasPuertaAdapter;
import com.dorderel.models.pci.LineaPuertaDto;
import com.dorderel.service.SyncData;
import com.dorderel.utils.OnSyncTaskEvent;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LineasPuertaActivity extends ListActivity implements OnSyncTaskEvent {

	public static final String PARAM_APARATO_ID = "PARAM_APARATO_ID"; //aparatoId Dto		
	
	
	private static final String TAG = "LineasPuertaActivity";
	
	private String aparatoId;	
	private List<LineaPuertaDto> lineas;	
	private BaseAdapter adapter;
	private ProgressDialog dialog;	
	
	public static final int LINEAS_PUERTA_ACTIVITY_RESULT = 732;
	
	public static final String PARAM_PUERTA_ID_RESULT = "PARAM_PUERTA_ID_RESULT";
	public static final String PARAM_PUERTA_DES_RESULT = "PARAM_PUERTA_DES_RESULT";
	
	/**
	 * The caller must handle LINEAS_PUERTA_ACTIVITY_RESULT in its onActivityResult to read
	 * PARAM_PUERTA_ID_RESULT and PARAM_PUERTA_DES_RESULT.
	 */
	public static void showPuertas(Activity parent, String aparatoId){
		// Invocamos...
		Intent launchIntent = new Intent(parent, LineasPuertaActivity.class);
		launchIntent.putExtra(PARAM_APARATO_ID, aparatoId);
		parent.startActivityForResult(launchIntent, LINEAS_PUERTA_ACTIVITY_RESULT);			
    }	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.simple_list);
		
		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
        actionBar.setTitle("Puertas");
        
        if(getIntent() != null){
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){				
				aparatoId = bundle.getString(PARAM_APARATO_ID);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so the list is fetched again each time the
		// screen comes back.
		loadItems();
	}
	
	
	private void loadItems(){
		// Dialogo
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setMessage("Obteniendo OTs...");
		dialog.show();
		// Tarea
		AsyncTask<Void, Void, List<LineaPuertaDto>> task = new AsyncTask<Void, Void,  List<LineaPuertaDto>>() {
			
			@Override
			protected  List<LineaPuertaDto> doInBackground(Void... params) {
				SyncData sync = new SyncData(LineasPuertaActivity.this); 
		    	final Collection<LineaPuertaDto> items = sync.getQuery("gridLineasPuertaPda", "L_CODAPA", aparatoId, LineaPuertaDto.class);					
				return new ArrayList<LineaPuertaDto>(items);
			}
			
			@Override
			protected void onPostExecute(List<LineaPuertaDto> result) {				
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				lineas = result;
				fillItems();				
			}
		};
		task.execute();
	}
	
	private void fillItems(){
		// Adaptador
		adapter = new LineasPuertaAdapter(this, lineas);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The item comes from the adapter currently attached to the list, matching the tapped
		// position.
		LineaPuertaDto item = ((LineasPuertaAdapter)l.getAdapter()).getItem(position);
		
		Intent intent = new Intent();				
		intent.putExtra(PARAM_PUERTA_ID_RESULT, item.getL_CODPUE());
		intent.putExtra(PARAM_PUERTA_DES_RESULT, item.getL_DES());
		setResult(RESULT_OK, intent);
		finish();
	}


	/**
	 * The sync callback rebuilds the list from whatever lineas holds now.
	 */
	@Override
	public void onFinish() {		
		fillItems();
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing, so it is not left attached to a destroyed
		// activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}


}
