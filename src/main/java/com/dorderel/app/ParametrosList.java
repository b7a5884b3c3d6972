/*
 * Shows parameters as a tree of up to three levels, starting a new instance of itself for each
 * step down. codigoNivel1 and codigoNivel2 mark the level: both null is the root, only
 * codigoNivel1 set is level 1, and both set is level 2. On each resume the parameters are synced
 * through SyncData, and the list is then rebuilt from DataContext. A tap on the last level returns
 * PARAM_CODIGO and PARAM_DESCRIPCION, and onActivityResult passes that result up through every
 * parent instance. Under some Company flags the tree is flattened, so the first tap returns.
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
import com.dorderel.service.SyncData;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class ParametrosList extends ListActivity {

    private static final String TAG = "ParametrosList";

    /**
     * Request code for child levels, so onActivityResult can tell their results apart.
     */
    private static final int PARAMETROS_ACTIVITY = 1;

    public static final String PARAM_CODIGO = "PARAM_CODIGO";
    public static final String PARAM_CODIGO_NIVEL1 = "CODIGO_NIVEL1";
    public static final String PARAM_CODIGO_NIVEL2 = "CODIGO_NIVEL2";
    public static final String PARAM_DESCRIPCION = "PARAM_DESCRIPCION";
    public static final String PARAM_FECHA_OBLIGATORIA = "PARAM_FECHA_OBLIGATORIA";

    /**
     * Evaluated once, when the instance is constructed.
     */
    private final boolean isDomingo = Company.isDomingo();

    private String codigoNivel1;
    private String codigoNivel2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parametros);

        // Saved state takes priority over the intent, so a recreated activity keeps its level.
        if (savedInstanceState != null) {
            codigoNivel1 = savedInstanceState.getString(PARAM_CODIGO_NIVEL1);
            codigoNivel2 = savedInstanceState.getString(PARAM_CODIGO_NIVEL2);
        } else if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                codigoNivel1 = extras.getString(PARAM_CODIGO_NIVEL1);
                codigoNivel2 = extras.getString(PARAM_CODIGO_NIVEL2);
            }
        }

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        // For example, with no Company flag set and only codigoNivel1 present, the title becomes
        // "Parámetros (Nivel 1)".
        String title = isDomingo ? "Maniobras" : (Company.isEverest() || Company.isUtebo()) ? "Tipo de Petición" : "Parámetros";
        if (codigoNivel2 != null) {
            title = title.concat(" (Nivel 2)");
        } else if (codigoNivel1 != null) {
            title = title.concat(" (Nivel 1)");
        }
        actionBar.setTitle(title);

        getListView().setDividerHeight(1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(PARAM_CODIGO_NIVEL1, codigoNivel1);
        outState.putString(PARAM_CODIGO_NIVEL2, codigoNivel2);
    }

    @Override
    protected void onResume() {
        // fillItems is handed to executeAsync as the follow-up to the sync, so the adapter is set
        // only through that call, not directly here.
        ViewUtils.executeAsync(() -> new SyncData(this).syncParametros(), this::fillItems);

        super.onResume();
    }

    private void fillItems() {
        List<Parametro> parametros;
        // The level picks the query: the root list, the children of codigoNivel1, or the children
        // of both codes.
        if (codigoNivel1 == null)
            parametros = DataContext.getParametros().getRoot();
        else if (codigoNivel2 == null)
            parametros = DataContext.getParametros().getByCodigoNivel1(codigoNivel1);
        else
            parametros = DataContext.getParametros().getByCodigoNivel2(codigoNivel1, codigoNivel2);

        ParametrosAdapter parametrosAdapter = new ParametrosAdapter(this, android.R.layout.simple_list_item_1, parametros);

        setListAdapter(parametrosAdapter);
        parametrosAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        Parametro p = ((ParametrosAdapter) listView.getAdapter()).getItem(position);

        // With no Company flag set, a tap at the root opens level 1 with the item's codigoNivel1,
        // a tap at level 1 opens level 2 with both codes, and a tap at level 2 returns. With any
        // of these flags set, every tap returns right away.
        if (codigoNivel1 == null && !isDomingo && !Company.isEverest() && !Company.isUtebo()) {
            Intent i = new Intent(this, ParametrosList.class);
            i.putExtra(PARAM_CODIGO_NIVEL1, p.getCodigoNivel1());
            startActivityForResult(i, PARAMETROS_ACTIVITY);
        } else if (codigoNivel2 == null && !isDomingo && !Company.isEverest() && !Company.isUtebo()) {
            Intent i = new Intent(this, ParametrosList.class);
            i.putExtra(PARAM_CODIGO_NIVEL1, p.getCodigoNivel1());
            i.putExtra(PARAM_CODIGO_NIVEL2, p.getCodigoNivel2());
            startActivityForResult(i, PARAMETROS_ACTIVITY);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(PARAM_CODIGO, p.getCodigo());
            resultIntent.putExtra(PARAM_DESCRIPCION, p.getDescripcion());
            if (Company.isEverest() || Company.isUtebo())
                resultIntent.putExtra(PARAM_FECHA_OBLIGATORIA, p.getCodigoNivel1());
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only PARAMETROS_ACTIVITY is started here, so any other code just refreshes the list. If
        // a child returns without RESULT_OK, the user stays on this level.
        if (requestCode != PARAMETROS_ACTIVITY) {
            fillItems();
        } else if (resultCode == RESULT_OK) {
            // Se ha seleccionado un parámetro en el nivel siguiente
            setResult(RESULT_OK, data);
            finish();
        }
    }


}
