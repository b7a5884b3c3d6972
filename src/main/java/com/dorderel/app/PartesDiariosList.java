/*
 * Lists one operator's daily reports, filtered to active or non-active entries by a LIST_TYPE
 * mode, and opens ParteDiarioActivity with the tapped entry's ID. The mode comes from saved state
 * first, then from the launching intent's extras. onSaveInstanceState stores it again so it
 * survives recreation. The list is rebuilt from DataContext on every onResume, so edits made in
 * the opened screen show on return.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorderel.app.adapters.PartesDiariosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.ParteDiario;

import java.util.List;

public class PartesDiariosList extends ListActivity {

	public static final String LIST_TYPE = "LIST_TYPE";
	public static final int ACTIVE_LIST_TYPE = 1;
	public static final int ARCHIVED_LIST_TYPE = 2;
	
	/**
	 * Stays active when neither saved state nor extras supply a mode.
	 */
	private int listType = ACTIVE_LIST_TYPE;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        if (savedInstanceState != null && savedInstanceState.containsKey(LIST_TYPE)) {
        	listType = savedInstanceState.getInt(LIST_TYPE);
        } else {
	        if (getIntent() != null) {
	        	Bundle bundle = getIntent().getExtras();
	        	// getInt returns 0 when the key is missing, and 0 matches neither constant, so
	        	// fillItems then treats the list as non-active.
	        	if (bundle != null)
	        		listType = bundle.getInt(LIST_TYPE);
	        }
        }

        setContentView(R.layout.partes_diarios);
        getListView().setDividerHeight(2);
        registerForContextMenu(getListView());
    }

    @Override
    protected void onResume() {
        // The list is reloaded before super.onResume, so each return to this screen shows current
        // data.
        fillItems();
        super.onResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt(LIST_TYPE, listType);
    }
     
    private void fillItems() {
    	// The flag is true only for ACTIVE_LIST_TYPE; any other value, ARCHIVED or 0, asks for
    	// non-active entries.
    	List<ParteDiario> items = DataContext.getPartesDiarios().getActive(DorderelApplication.getCodigoOperario(), listType == ACTIVE_LIST_TYPE);
        PartesDiariosAdapter adapter = new PartesDiariosAdapter(this, R.layout.partes_diarios_row, items);

        setListAdapter(adapter);
    	adapter.notifyDataSetChanged();
    }

    private void edit(int idParte) {
        Intent i = new Intent(this, com.dorderel.app.ParteDiarioActivity.class);
        i.putExtra("ID", idParte);
        startActivity(i);
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        super.onListItemClick(listView, v, position, id);

        PartesDiariosAdapter adapter = (PartesDiariosAdapter) listView.getAdapter();
        // The row's ParteDiario is taken from the adapter by position, and its id is passed to the
        // edit screen.
        ParteDiario item = adapter.getItem(position);
        edit(item.getId());
    }
}
