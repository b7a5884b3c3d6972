/*
 * Shows a searchable list of warehouses (Almacen) and returns the tapped one to the caller as an
 * activity result. The list is rebuilt from DataContext on every resume. Which warehouses appear
 * depends on Company checks and, in most branches, on the warehouses assigned to the current
 * operator. Typing in the search box feeds the adapter's filter. A tap puts the warehouse code and
 * description into the result Intent and finishes the screen.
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

import com.dorderel.app.adapters.AlmacenesAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoAlmacenes;
import com.dorderel.models.Almacen;
import com.dorderel.models.User;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class AlmacenesList extends ListActivity {

    private static final String TAG = "AlmacenesList";

    /**
     * Extra keys under which the chosen warehouse's code and description are returned; callers
     * read the result with these same names.
     */
    public static final String PARAM_CODIGO = "PARAM_CODIGO";
    public static final String PARAM_DESCRIPCION = "PARAM_DESCRIPCION";

    private EditText filterText = null;
    /**
     * Created in fillItems, so it is null between onCreate and the first onResume; the text
     * watcher checks for that before filtering.
     */
    private ArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.almacenes_list);
        getListView().setDividerHeight(1);

        filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null){
                    // Filtering runs on whatever adapter is installed at the moment the text
                    // changes.
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloading on each resume means returning to this screen shows the data as it now stands
        // in DataContext.
        fillItems();
        super.onResume();
    }

    private void fillItems(){
        // Starts from every warehouse. The Company branches below are separate ifs, not else-ifs,
        // so a later branch that clears or replaces the list overrides an earlier one. The list
        // must be modifiable, since several branches call clear and add on it.
        List<Almacen> almacenes = DataContext.getAlmacenes().getAll();
        if (Company.isCentral()){
            almacenes.clear();
            // Like the Alcala branch, this one accepts a missing operator, so the list stays
            // empty if the user lookup returns null.
            User operario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
            // Up to two warehouses come from the operator: getCodigoAlmacen, then
            // getCodigoAlmacen2. Each is added only when its code is non-empty, so an operator
            // with both codes gives a two-item list in that order.
            if (operario != null && !StringUtils.isEmpty(operario.getCodigoAlmacen())){
                almacenes.add(DataContext.getAlmacenes().getByCodigo(operario.getCodigoAlmacen()));
            }

            if (operario != null && !StringUtils.isEmpty(operario.getCodigoAlmacen2())){
                almacenes.add(DataContext.getAlmacenes().getByCodigo(operario.getCodigoAlmacen2()));
            }
        }

        // The operator's own warehouse, if set, comes first, followed by a fixed warehouse looked
        // up by code; the fixed one is appended even when the operator has none.
        if (Company.isLaplana()){
            almacenes.clear();
            User operario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
            if (!StringUtils.isEmpty(operario.getCodigoAlmacen())){
                almacenes.add(DataContext.getAlmacenes().getByCodigo(operario.getCodigoAlmacen()));
            }

            almacenes.add(DataContext.getAlmacenes().getByCodigo("0001"));
        }

        // Applies to every operator except the one whose code matches the literal; that operator
        // keeps the full list from getAll. The list is replaced by a new query, not filtered.
        if (Company.isAti() && !StringUtils.isEquals("8011", DorderelApplication.getCodigoOperario())){
            // se muestran sólo los que no son principal
            almacenes = DataContext.getAlmacenes().getAllNotPrincipal();
        }

        // Same shape as the branch above, with a different fixed warehouse code.
        if (Company.isRuiz()){
            almacenes.clear();
            User operario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
            if (!StringUtils.isEmpty(operario.getCodigoAlmacen())){
                almacenes.add(DataContext.getAlmacenes().getByCodigo(operario.getCodigoAlmacen()));
            }

            almacenes.add(DataContext.getAlmacenes().getByCodigo("9001"));
        }

        if (Company.isAlcala()){
            almacenes.clear();
            User operario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
            RepoAlmacenes repoAlmacenes = DataContext.getAlmacenes();
            if (operario != null && !StringUtils.isEmpty(operario.getCodigoAlmacen())){
                Almacen almacen = repoAlmacenes.getByCodigo(operario.getCodigoAlmacen());
                if (almacen != null){
                    almacenes.add(almacen);
                }

            }

            // Incluir el almacén prioritario en la lista
            Almacen almacenCentral = repoAlmacenes.getPrioritario();
            // A null priority warehouse leaves the list with at most the operator's own warehouse.
            if (almacenCentral != null) {
                // Si el almacén prioritario no fue el del técnico, lo incluimos al final
                boolean centralIncluido = false;
                // Compares codes rather than references, so the same warehouse fetched by two
                // different lookups is still recognised. For example, operator warehouse A with
                // priority A gives [A]; A with priority B gives [A, B]; no operator warehouse with
                // priority B gives [B].
                for (Almacen a : almacenes) {
                    if (a.getCodigo().equals(almacenCentral.getCodigo())) {
                        centralIncluido = true;
                        break;
                    }
                }
                if (!centralIncluido) {
                    almacenes.add(almacenCentral);
                }
            }
        }

        // simple_list_item_2 is the platform two-line row layout; how each warehouse fills it is
        // decided by AlmacenesAdapter.
        adapter = new AlmacenesAdapter(this, android.R.layout.simple_list_item_2, almacenes);
        setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        AlmacenesAdapter adapter = (AlmacenesAdapter) l.getAdapter();
        Almacen almacen = adapter.getItem(position);

        // A null item leaves the activity open with no result set.
        if (almacen != null){
            Intent data = new Intent();
            data.putExtra(PARAM_CODIGO, almacen.getCodigo());
            data.putExtra(PARAM_DESCRIPCION, almacen.getDescripcion());
            // RESULT_OK is only set through a tap; backing out leaves the default canceled result.
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
