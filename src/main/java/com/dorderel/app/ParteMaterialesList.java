/*
 * Lists the archived ParteMaterial records of the current operator and opens
 * FichaParteMaterialesActivity to view one or to start a new one. Tapping a row passes that row's
 * id to the editor. Adding goes through AparatosActivity first, and its returned device code is
 * passed to the editor without an id. The list is rebuilt on each onResume, so changes made in the
 * editor show on return.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorderel.app.adapters.ParteMaterialAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.ParteMaterial;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class ParteMaterialesList extends ListActivity {
	private static final String TAG = "ParteMaterialesList";
    /**
     * Request code for picking a device before a new part is created.
     */
    private static final int SELECT_APARATO=0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.partematerial_pending);

		final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.materiales_defectuosos);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
		actionBar.addAction(new AddMaterialDefectuosoAction());
		
		getListView().setDividerHeight(1);
		registerForContextMenu(getListView());
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume so the list reflects edits made in FichaParteMaterialesActivity.
		fillItems();
		super.onResume();
	}
	
	private void fillItems() {
		String codigoOperario = DorderelApplication.getCodigoOperario();
		// Without an operator code no adapter is set, and the list keeps whatever it showed
		// before.
		if(codigoOperario == null)
			return;
		
		List<ParteMaterial> items = DataContext.getParteMateriales().getAllArchived(codigoOperario);
    	ParteMaterialAdapter adapter = new ParteMaterialAdapter(this, R.layout.partematerial_pending_row, items);
    	setListAdapter(adapter);
    	adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		ParteMaterialAdapter adapter = (ParteMaterialAdapter)l.getAdapter();
		ParteMaterial parte = adapter.getItem(position);
		editParte(parte.getId(), null);
	}

	
	private void editParte(int id, String codigoAparato) {
		Intent intent = new Intent(this, FichaParteMaterialesActivity.class);
		// A non-positive id, such as the -1 from onActivityResult, adds no ID_PARTE extra, so the
		// editor gets only the device code.
		if(id > 0)
			intent.putExtra("ID_PARTE", id);
		if(codigoAparato != null)
			intent.putExtra("CODIGO_APARATO", codigoAparato);
		startActivity(intent);
	}
	
	private void nuevoParte() {
	    Intent intent=new Intent(this,AparatosActivity.class);
		intent.putExtra("CREATE_ONLY",false);
    	startActivityForResult(intent, SELECT_APARATO);

	}

    @Override   
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
	    case SELECT_APARATO:
	    	if(resultCode == RESULT_OK) {
	    		// The code of the picked device starts a new part in the editor.
	    		String codigoAparato = data.getStringExtra("CodigoAparato");
	    		editParte(-1, codigoAparato);
	    	}
	    }   
	}
	
	private class AddMaterialDefectuosoAction extends ActionBar.AbstractAction {

		public AddMaterialDefectuosoAction() {
			super(R.drawable.ic_menu_add);
		}

		@Override
		public void performAction(View view) {
			nuevoParte();
		}
	}
}
