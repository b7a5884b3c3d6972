/*
 * Shows a single list of parameters and returns the tapped one's nivel, codigo and descripcion as
 * RESULT_OK. The PARAM_CODIGO_NIVEL1 and PARAM_NIVEL extras, or the saved state after recreation,
 * choose what is listed. A non-empty codigoNivel1 lists that code's children; otherwise every
 * parameter of the given nivel is listed. The list is read from local DataContext on each resume,
 * with no sync.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorderel.app.adapters.ParametrosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Parametro;
import com.dorderel.utils.StringUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class ParametrosNivelList extends ListActivity {

    public static final String PARAM_CODIGO = "PARAM_CODIGO";
    public static final String PARAM_CODIGO_NIVEL1 = "CODIGO_NIVEL1";
    public static final String PARAM_NIVEL = "PARAM_NIVEL";
    public static final String PARAM_DESCRIPCION = "PARAM_DESCRIPCION";

    private String codigoNivel1;
    /**
     * Defaults to 0 when the extra is missing, which gives the top-level title.
     */
    private int nivel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parametros);

        if (savedInstanceState != null) {
            codigoNivel1 = savedInstanceState.getString(PARAM_CODIGO_NIVEL1);
            nivel = savedInstanceState.getInt(PARAM_NIVEL);
        } else if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                codigoNivel1 = extras.getString(PARAM_CODIGO_NIVEL1);
                nivel = extras.getInt(PARAM_NIVEL);
            }
        }

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        // 0 gives the top-level title; any other value gives the sub-level title.
        String title = nivel == 0 ? "Capítulos" : "Subcapítulos";
        if (Company.isSigmaLift())
            title = nivel == 0 ? "Gruppi" : "Sottogruppi";
        actionBar.setTitle(title);

        getListView().setDividerHeight(1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(PARAM_CODIGO_NIVEL1, codigoNivel1);
        outState.putInt(PARAM_NIVEL, nivel);
    }

    @Override
    protected void onResume() {
        // Rebuilt on every resume, so changes to the local data show up when the user returns.
        fillItems();

        super.onResume();
    }

    private void fillItems() {
        List<Parametro> parametros;

        // codigoNivel1 takes precedence. For example, nivel 1 with codigoNivel1 "05" lists
        // getByCodigoNivel1("05") and ignores nivel.
        if (StringUtils.isEmpty(codigoNivel1))
            parametros = DataContext.getParametros().getNivel(nivel);
        else
            parametros = DataContext.getParametros().getByCodigoNivel1(codigoNivel1);

        ParametrosAdapter parametrosAdapter = new ParametrosAdapter(this, android.R.layout.simple_list_item_1, parametros);

        setListAdapter(parametrosAdapter);
        parametrosAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        Parametro p = ((ParametrosAdapter) listView.getAdapter()).getItem(position);

        Intent resultIntent = new Intent();
        // The item's own nivel is returned, so the caller can tell which level was chosen.
        resultIntent.putExtra(PARAM_NIVEL, p.getNivel());
        resultIntent.putExtra(PARAM_CODIGO, p.getCodigo());
        resultIntent.putExtra(PARAM_DESCRIPCION, p.getDescripcion());
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
