/*
 * Lists every TipoAviso from DataContext, filtered by the search box, and hands the chosen one's
 * code and description back as the activity result. fillItems rebuilds the adapter on each resume
 * and stores it in the field that the text watcher filters.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dorderel.app.adapters.TipoAvisosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.TipoAviso;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class TipoAvisosList extends ListActivity
{
	/**
	 * Keys of the result extras read by the calling screen.
	 */
	public static final String PARAM_CODIGO = "PARAM_CODIGO";
	public static final String PARAM_DESC = "PARAM_DESC";

	private static final String TAG = "TipoAvisosList";
	
	/**
	 * Holds the adapter last built by fillItems; it is null until the first resume, which the text
	 * watcher checks.
	 */
	private ArrayAdapter adapter;
	private EditText filterText;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.averias);
		
		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.tipo_aviso);
		getListView().setDividerHeight(1);
		
		filterText = (EditText)findViewById(R.id.search_box);
		filterText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (adapter != null)
					adapter.getFilter().filter(s);
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {}
		});
		// Text shown by the empty view when the list has no rows.
		ViewUtils.fillString(this, android.R.id.empty, "No existen tipos de aviso!");
    }
	
	
    @Override
    protected void onResume()
    {
    	fillItems();
    	super.onResume();
    }

    /**
     * Se rellena el listview con los tipos de aviso
     */
    private void fillItems()
    {
		List<TipoAviso> list = DataContext.getTipoAviso().getAll();
		TipoAvisosAdapter tipoAvisosAdapter = new TipoAvisosAdapter(this, android.R.layout.simple_list_item_2, list);
		adapter = tipoAvisosAdapter;
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
    }
    
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		super.onListItemClick(lv, v, position, id);

		// Obtenemos el tipo de aviso seleccionado y volvemos a la pantalla anterior
		TipoAvisosAdapter adapter = (TipoAvisosAdapter)lv.getAdapter();
		
		TipoAviso tipoAviso = adapter.getItem(position);
		// A null item leaves the screen open with no result set.
		if (tipoAviso != null)
		{
			Intent i = new Intent();
			i.putExtra(PARAM_CODIGO, tipoAviso.getCodigo());
			i.putExtra(PARAM_DESC, tipoAviso.getDescripcion());
			setResult(RESULT_OK, i);
			finish();
		}
	}

	
}
