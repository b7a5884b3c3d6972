/*
 * Lets the user choose measuring equipment from a searchable checklist and returns the selection
 * to the calling activity. onCreate binds the buttons and the search box, then sets the listeners
 * and builds the adapter with every record from DataContext. Typing filters the adapter. The two
 * bulk buttons check or clear all rows through the adapter. The add button returns the checked
 * items with RESULT_OK and finishes.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorderel.app.adapters.EquipoMedicionAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.EquipoMedicion;

import java.io.Serializable;
import java.util.List;

public class EquipoMedicionActivity extends ListActivity implements View.OnClickListener{

	public static final String PARAM_CODIGO_APARATO = "PARAM_CODIGO_APARATO";
	public static final String CODIGO_EQUIPO_MEDICION = "CodigoEquipoMedicion";
	public static final String DESCRIPCION_EQUIPO_MEDICION = "DescripcionEquipoMedicion";
	
	private Button btnMarcarTodos;
	private Button btnDesmarcarTodos;
	private Button btnaddEquipo;
	private EquipoMedicionAdapter adapter;
	private EditText editTextSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipo_medicion);
		btnMarcarTodos = (Button) findViewById(R.id.btnmarcar_todo);
		btnDesmarcarTodos = (Button) findViewById(R.id.btndesmarcar_todo);
		btnaddEquipo = (Button) findViewById(R.id.btnAgregar);
		editTextSearch = (EditText) findViewById(R.id.search_box);
		
		// Must run after the findViewById calls, because the listeners attach to those fields.
		initView();
	}

	private void initView() {
		setListeners();
		initAdpter();
	}

	private void setListeners() {
		btnMarcarTodos.setOnClickListener(this);
		btnDesmarcarTodos.setOnClickListener(this);
		btnaddEquipo.setOnClickListener(this);
		 
	}
	
	/**
	 * The adapter is created before the search watcher, so the watcher always has an adapter to
	 * filter.
	 */
	private void initAdpter(){
		List<EquipoMedicion> items = DataContext.getEquipoMedicion().getAll();
		adapter = new EquipoMedicionAdapter(this, R.layout.equipo_medicion_row, items);
		setListAdapter(adapter);
		
		editTextSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// Every keystroke refilters with the full current text.
				adapter.getFilter().filter(cs.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}
	
	private void marcarTodos(){
		if(adapter!=null){
			adapter.marcarTodos();
		}
	}
	
	private void desmarcarTodos(){
		if(adapter!=null){
			adapter.desmarcarTodos();
		}
	}

	@Override
	public void onClick(View v) {
		
		
		switch (v.getId()) {
		
		case R.id.btnmarcar_todo:
			marcarTodos();
			break;
		case R.id.btndesmarcar_todo:
			desmarcarTodos();
			break;
		case R.id.btnAgregar:
			// The selected list goes into a Bundle under "ARRAYLIST", and that Bundle goes into
			// the result under "BUNDLE". The caller must read both keys in that order. The cast
			// needs the returned list to be Serializable at runtime, or it throws
			// ClassCastException.
			List<EquipoMedicion> equipos = adapter.obtenerEquiposSeleccionados();
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("ARRAYLIST", (Serializable) equipos);
			intent.putExtra("BUNDLE", b);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
		
		
	}
	
	
}
