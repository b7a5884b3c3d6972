package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorderel.app.adapters.PuntosActaAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaActa;
import com.dorderel.models.PuntoActa;

import java.util.List;

/**
 * Lets the user pick an inspection point (punto de acta) for one act line and returns its code,
 * description and the line id to the caller.
 */
public class PuntosActaActivity extends ListActivity {

    private PuntosActaAdapter adapter;
    private EditText filterText;
    private int idLinea;
    private LineaActa linea;
    public static final String LINEA_ACTA_ID="LINEA_ACTA_ID";
    public static final String CODIGO_PUNTO="CODIGO_PUNTO";
    public static final String DESCRIPCION_PUNTO="DESCRIPCION_PUNTO";
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the line id comes from the saved state, otherwise from the intent
        // extras; onSaveInstanceState writes it so it survives recreation.
        if(savedInstanceState != null){
            idLinea = savedInstanceState.getInt(LINEA_ACTA_ID);
            this.linea=DataContext.getActas().getLineaByIdLinea(idLinea);
        }
        else if(getIntent()!=null){
            Bundle bundle=getIntent().getExtras();
            if(bundle!=null) {
                idLinea = bundle.getInt(LINEA_ACTA_ID);
                this.linea=DataContext.getActas().getLineaByIdLinea(idLinea);
            }
        }
        setContentView(R.layout.actas_puntos_list);
        getListView().setDividerHeight(2);
        getListView().setTextFilterEnabled(true);
        filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is set by fillItems before any typing can happen, since fillItems
                // runs at the end of onCreate.
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        fillItems();
    }

    private void fillItems(){
        List<PuntoActa> puntos= DataContext.getActas().getPuntos();
        adapter = new PuntosActaAdapter(this, R.layout.actas_puntos_row, puntos);
        setListAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LINEA_ACTA_ID, idLinea);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        PuntosActaAdapter adapter=(PuntosActaAdapter)l.getAdapter();
        PuntoActa punto=adapter.getItem(position);
        Intent intent=new Intent();
        intent.putExtra(CODIGO_PUNTO, punto.getCodigo());
        intent.putExtra(DESCRIPCION_PUNTO, punto.getDescripcion());
        // linea is null when no extras were given or the id matched no line, and this call then
        // throws.
        intent.putExtra(LINEA_ACTA_ID, linea.getId());
        setResult(RESULT_OK, intent);
        finish();
    }
}
