/*
 * Lets the user pick a Texto from those stored for one tipo and returns its code and description
 * to the caller as the activity result. Input extras set whether prices are hidden and which tipo
 * is loaded. fillItems builds a TextosAdapter from these values on every resume, and the search
 * box filters whichever adapter is current.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorderel.app.adapters.TextosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Texto;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class TextosList extends ListActivity
{
	/**
	 * PARAM_CODIGO and PARAM_DESCRIPCION are result keys; PARAM_HIDE_PRICE and PARAM_TIPO_TEXTO
	 * are read from the launching intent.
	 */
	public static final String PARAM_CODIGO = "PARAM_CODIGO";
	public static final String PARAM_DESCRIPCION = "PARAM_DESCRIPCION";
	public static final String PARAM_HIDE_PRICE = "PARAM_HIDE_PRICE";
	public static final String PARAM_TIPO_TEXTO = "PARAM_TIPO_TEXTO";
	
	private static final String TAG = "TextosList";
	
	private TextosAdapter textosAdapter;
	/**
	 * When the extras are absent, hidePrice stays false and tipoTexto stays null; that null is
	 * passed as is to getAllByTipo.
	 */
	private boolean hidePrice;
	private String tipoTexto;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.textos_list);
		
		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.textos));
		getListView().setDividerHeight(1);

        // Leer los parámetros recibidos
		if (getIntent() != null)
		{
	        Bundle extras = getIntent().getExtras();
	        if (extras != null)
	        {
	        	if (extras.containsKey(PARAM_HIDE_PRICE))
	        		this.hidePrice = extras.getBoolean(PARAM_HIDE_PRICE);
	        	if (extras.containsKey(PARAM_TIPO_TEXTO))
	        		this.tipoTexto = extras.getString(PARAM_TIPO_TEXTO);
	        }
		}

		EditText editText = (EditText)findViewById(R.id.search_box);
		// The search box is optional in the layout; without it no filtering is set up.
		if (editText != null)
			editText.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (textosAdapter != null)
						textosAdapter.getFilter().filter(s);
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				public void afterTextChanged(Editable s) {}
			});
    }
	
	
    @Override
    protected void onResume()
    {
    	fillItems();
    	super.onResume();
    }

    /**
     * Se rellena el listview con los datos guardados en la base de datos
     */
    private void fillItems()
    {
		List<Texto> list = DataContext.getTextos().getAllByTipo(this.tipoTexto);
		TextosAdapter adapter = new TextosAdapter(this, R.layout.texto_row, list, this.hidePrice);
		// Kept so the text watcher filters the adapter that is actually on screen, including after
		// a reload on resume.
		this.textosAdapter = adapter;
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
    }
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Obtenemos el texto seleccionado y volvemos a la pantalla anterior
		TextosAdapter adapter = (TextosAdapter)l.getAdapter();
		// If no adapter or item is found, the screen stays open and no result is set.
		if (adapter == null)
			return;
		
		Texto texto = adapter.getItem(position);
		if (texto == null)
			return;

		Intent i = new Intent();
		i.putExtra(PARAM_CODIGO, texto.getCodigo());
		i.putExtra(PARAM_DESCRIPCION, texto.getDescripcion());
		setResult(RESULT_OK, i);
		finish();
	}

}
