/*
 * Lets the user pick a fault from a list and returns its code and description as the activity
 * result. The query inputs tipo, tipo2, nivel and codigoPadre come from intent extras on first
 * creation or from saved state afterwards, and onSaveInstanceState writes them back. fillItems
 * chooses a DataContext query from these fields and the Company flags, then rebuilds the adapter
 * that the search box filters. For Camprubi the faults form a tree: choosing a row that has
 * children moves down one level and pushes the old parent onto codigosPadreRecorridos, and the
 * back button pops it. Leaf rows are collected until the user answers that there are no more
 * faults.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorderel.app.adapters.AveriasAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Averia;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class AveriasList extends ListActivity {
    private static final String TAG = "AveriasList";

    /**
     * These keys serve as intent extras, saved-state entries and result extras all at once.
     */
    public static final String PARAM_TIPO = "PARAM_TIPO";
    public static final String PARAM_TIPO2 = "PARAM_TIPO2";
    public static final String PARAM_NIVEL = "PARAM_NIVEL";
    public static final String PARAM_CODIGO_PADRE = "PARAM_CODIGO_PADRE";
    public static final String PARAM_CODIGO = "PARAM_CODIGO";
    public static final String PARAM_DESCRIPCION = "PARAM_DESCRIPCION";

    private String tipo;
    private String tipo2;
    /**
     * Tree depth used by the queries; it stays 0 unless extras, saved state or the Camprubi
     * spinner supply another value.
     */
    private int nivel;
    private String codigoPadre;
    /**
     * Level labels for the spinner, loaded only for Camprubi; when null, the spinner gets no
     * adapter and no listener.
     */
    private String[] nivelesAveria;
    private Spinner nivelesSpinner;
    /**
     * Replaced by every fillItems call and null before the first one, which is why the search
     * watcher checks it.
     */
    private ArrayAdapter adapter;

    /**
     * These two lists grow with every leaf picked and are not cleared by resetValues, so several
     * picks add up into one result.
     */
    private final List<String> codigosSeleccionados = new ArrayList<String>();
    private final List<String> descripcionesSeleccionadas = new ArrayList<String>();
    /**
     * Stack of parent codes, one pushed per descent and popped per step back; null is a valid
     * entry for the top level.
     */
    private final List<String> codigosPadreRecorridos = new ArrayList<String>();

    public AveriasList() {
        nivel = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.averias);
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.averias);

        // Saved state takes precedence over the launching intent, so a recreated instance keeps
        // its level and parent rather than the starting ones.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PARAM_TIPO))
                tipo = savedInstanceState.getString(PARAM_TIPO);
            if (savedInstanceState.containsKey(PARAM_TIPO2))
                tipo2 = savedInstanceState.getString(PARAM_TIPO2);
            if (savedInstanceState.containsKey(PARAM_NIVEL))
                nivel = savedInstanceState.getInt(PARAM_NIVEL);
            if (savedInstanceState.containsKey(PARAM_CODIGO_PADRE))
                codigoPadre = savedInstanceState.getString(PARAM_CODIGO_PADRE);
        } else {
            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null && bundle.containsKey(PARAM_TIPO))
                    tipo = bundle.getString(PARAM_TIPO);
                if (bundle != null && bundle.containsKey(PARAM_TIPO2))
                    tipo2 = bundle.getString(PARAM_TIPO2);
                if (bundle != null && bundle.containsKey(PARAM_NIVEL))
                    nivel = bundle.getInt(PARAM_NIVEL);
                if (bundle != null && bundle.containsKey(PARAM_CODIGO_PADRE))
                    codigoPadre = bundle.getString(PARAM_CODIGO_PADRE);
            }
        }

        // Macpuarsa titles depend on the level: 0 is localizacion, 1 is origen, and any higher
        // level is accion_aviso.
        if (Company.isMacpuarsa())
            if (nivel == 0)
                actionBar.setTitle(R.string.localizacion);
            else if (nivel == 1)
                actionBar.setTitle(R.string.origen);
            else
                actionBar.setTitle(R.string.accion_aviso);
        // APM at level 0 only changes the title; Alapont and Camprubi force tipo to "*",
        // overriding any value passed in.
        if (Company.isAPM() && nivel == 0) {
            actionBar.setTitle("Elementos");
        } else if (Company.isAlapont() || Company.isCamprubi()) {
            tipo = "*";
        }
        if (Company.isCamprubi()) {
            // Fetched once here; setupNivelesSpinner, called later from onResume, depends on this
            // being set first.
            nivelesAveria = DataContext.getAverias().getNiveles();
        }
        getListView().setDividerHeight(1);
        final EditText searchBox = (EditText) findViewById(R.id.search_box);
        searchBox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }
        });

        // Steps up one level, or closes the screen at the top.
        findViewById(R.id.btnBackLevel).setOnClickListener(v -> retrocederNivel());
    }

    @Override
    protected void onResume() {
        fillItems();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PARAM_TIPO, tipo);
        outState.putString(PARAM_TIPO2, tipo2);
        outState.putInt(PARAM_NIVEL, nivel);
        outState.putString(PARAM_CODIGO_PADRE, codigoPadre);
    }

    private void fillItems() {
        loadModel();
        final List<Averia> averias;
        if (Company.isCamprubi()) {
            // The selected spinner entry is parsed as the level, so the entries must be numeric
            // strings; picking "2" queries level 2 under the current parent.
            if (nivelesSpinner != null)
                nivel = Integer.parseInt((String) ViewUtils.getSpinnerSelectionItem(this, R.id.spinner_nivel_averia));
            averias = DataContext.getAverias().getAll(nivel, codigoPadre);
        } else {
            // "*" loads a whole level regardless of parent, a non-empty tipo queries by the
            // tipo/tipo2 pair, and otherwise the level and parent code are used.
            if (StringUtils.isEquals(tipo, "*"))
                averias = DataContext.getAverias().getAll(nivel);
            else if (!StringUtils.isEmpty(tipo))
                averias = DataContext.getAverias().getAllByTipo(tipo, tipo2);
            else
                averias = DataContext.getAverias().getAll(nivel, codigoPadre);
        }
        // Salou passes 3 as the final adapter argument and every other company passes 0.
        adapter = new AveriasAdapter(this, android.R.layout.simple_list_item_2,
                averias, Company.isSalou() ? 3 : 0);
        setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void loadModel() {
        // The spinner is looked up only once; later calls just reapply visibility.
        if (nivelesSpinner == null)
            setupNivelesSpinner();
        if (Company.isCamprubi()) {
            ViewUtils.setVisibility(this, R.id.frame_nivel_averia, View.VISIBLE);
        }
    }

    private void setupNivelesSpinner() {
        nivelesSpinner = (Spinner) findViewById(R.id.spinner_nivel_averia);
        if (nivelesAveria != null && nivelesSpinner != null) {
            ViewUtils.setSpinnerAdapter(this, R.id.spinner_nivel_averia, nivelesAveria);
            // Every selection change reloads the list, with the level taken from the new
            // selection.
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.spinner_nivel_averia, new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    fillItems();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    private void retrocederNivel() {
        // Levels 0 and 1 both close the screen. For example, at level 2 the level becomes 1, the
        // parent is popped and the spinner moves to index 0.
        if (nivel > 1) {
            nivel = nivel - 1;
            codigoPadre = recalcularCodigoPadre();
            if (nivelesSpinner != null)
                nivelesSpinner.setSelection(nivel - 1);
            fillItems();
        } else {
            finish();
        }
    }

    private String recalcularCodigoPadre() {
        // The parent is the one held before the last descent, or null at the top when none remains.
        return codigosPadreRecorridos.isEmpty() ? null : codigosPadreRecorridos.remove(codigosPadreRecorridos.size() - 1);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        AveriasAdapter adapter = (AveriasAdapter) l.getAdapter();
        final Averia averia = adapter.getItem(position);
        // A null item is ignored and the screen stays open.
        if (averia == null) {
            return;
        }

        if (Company.isCamprubi()) {
            processSelectedAveriaCamprubi(averia);
        } else {
            processSelectedAveria(averia);
        }
    }

    private void processSelectedAveria(Averia averia) {
        Intent intent = new Intent();
        intent.putExtra(PARAM_CODIGO, averia.getCodigo());
        // Salou returns the plain description, while other companies return getDescripcionAveria;
        // either way a single tap ends the activity.
        if (Company.isSalou())
            intent.putExtra(PARAM_DESCRIPCION, averia.getDescripcion());
        else
            intent.putExtra(PARAM_DESCRIPCION, averia.getDescripcionAveria());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void processSelectedAveriaCamprubi(Averia averia) {
        // The level is raised before probing for children, so the probe looks one level below the
        // tapped row.
        nivel = nivel + 1;
        // Descend into the next level while the selected item has children
        final List<Averia> hijas = DataContext.getAverias().getAll(nivel, averia.getCodigo());
        if (!hijas.isEmpty()) {
            if (nivelesSpinner != null)
                nivelesSpinner.setSelection(nivel - 1);
            // The current parent is saved before it is replaced so that recalcularCodigoPadre can
            // restore it. For example, at level 1 with parent null, tapping A gives stack [null],
            // parent A and level 2.
            codigosPadreRecorridos.add(codigoPadre);
            codigoPadre = averia.getCodigo();
            fillItems();
        } else {
            // A row with no children is a final pick; its code and description are recorded before
            // asking whether more faults follow.
            codigosSeleccionados.add(averia.getCodigo());
            descripcionesSeleccionadas.add(averia.getDescripcion());
            new AlertDialog.Builder(this)
                    .setTitle("Atención")
                    .setMessage("¿Hay alguna avería más?")
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        // "Yes" restarts navigation from level 0 while keeping the picks collected
                        // so far.
                        resetValues();
                        fillItems();
                    })
                    .setNegativeButton(R.string.no, (dialog, which) -> {
                        Intent intent = new Intent();
                        // Only the last leaf's code is returned, while the description joins every
                        // pick, for example "X, Y".
                        intent.putExtra(PARAM_CODIGO, averia.getCodigo());
                        intent.putExtra(PARAM_DESCRIPCION, TextUtils.join(", ", descripcionesSeleccionadas));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    })
                    .create()
                    .show();
        }
    }

    private void resetValues() {
        // Clears only the navigation state; the collected selections stay in place.
        nivel = 0;
        codigoPadre = null;
        codigosPadreRecorridos.clear();
        if (nivelesSpinner != null)
            nivelesSpinner.setSelection(0);
    }
}
