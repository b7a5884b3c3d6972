/*
 * Lists stopped devices (getParados), with a spinner whose selection is passed to the query. Every
 * spinner change, including nothing selected, rebuilds the adapter from the database. Whether the
 * company is integral is read once in onCreate; it both hides a label and is passed to the
 * adapter.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorderel.app.adapters.AparatosParadosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.utils.ViewUtils;

import java.util.List;

public class AparatosParadosActivity extends ListActivity implements AdapterView.OnItemSelectedListener {

    private boolean isIntegral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aparatos_list_parados);

        // Cached once, so a change in Company while this screen is open is not seen until the
        // activity is recreated.
        isIntegral = Company.isIntegral();

        // Permitir filtros en el listado
        getListView().setTextFilterEnabled(true);

        // Preselects spinner position 1 before the listener is attached.
        ViewUtils.setSpinnerItem(this, R.id.select_parado, 1);
        ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_parado, this);

        // Si no es integral, ocultar el check
        if (!isIntegral) {
            ViewUtils.setVisibility(this, R.id.lbl_check1, View.GONE);
        }

        fillItems();
    }

    private void fillItems(){
        int mostrarParados = ViewUtils.getSpinnerSelectionView(this, R.id.select_parado, 0);
        // The spinner's value is the first argument; the remaining arguments are fixed.
        List<Aparato> aparatos = DataContext.getAparatos().getParados(mostrarParados, 2, null, 2);
        AparatosParadosAdapter adapter = new AparatosParadosAdapter(this, android.R.layout.simple_list_item_2, aparatos, isIntegral);
        setListAdapter(adapter);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fillItems();
    }

    public void onNothingSelected(AdapterView<?> parent) {
        fillItems();
    }
}
