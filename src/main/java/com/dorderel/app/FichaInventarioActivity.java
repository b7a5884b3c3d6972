/*
 * Edits one Inventario across three ViewPager pages: a header, its article lines and their sync
 * status. onCreate takes the inventario from saved state, then from the intent's PARAM_ID, or else
 * creates and stores a new one for the current operario and date; it then caches the line DTOs on
 * it. Turning a page copies the observaciones text into the model and reloads that page. Lines are
 * added through ArticulosActivity and onActivityResult, and removed or synced through SyncData
 * calls in AsyncTasks that refresh the lists when they finish. Back is ignored; the exit action
 * saves the inventario and its lines.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.LineasInventariosArticuloAdapter;
import com.dorderel.app.adapters.LineasInventariosSincronizacionAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoInventario;
import com.dorderel.models.Almacen;
import com.dorderel.models.Articulo;
import com.dorderel.models.Inventario;
import com.dorderel.models.LineaInventario;
import com.dorderel.models.dto.LineaInventarioDto;
import com.dorderel.service.SyncData;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.stream.Collectors;

public class FichaInventarioActivity extends Activity {

    private final String TAG = FichaInventarioActivity.class.getSimpleName();
    private static final String PARAM_IS_NEW = "PARAM_IS_NEW";
    /**
     * Page layouts in tab order; CONTENT_TITLES must stay parallel, e.g. index 1 pairs the
     * articles page with R.string.articulos.
     */
    private static final int[] CONTENT_VIEWS = new int[]{ R.layout.inventario_edit_page, R.layout.inventario_lineas_articulos_page, R.layout.inventario_lineas_sincronizacion_page};
    private static final int[] CONTENT_TITLES = new int[]{ R.string.inventario, R.string.articulos , R.string.sincronizacion};

    /**
     * Key used both as the intent extra and as the saved-state key for the inventario id.
     */
    public static final String PARAM_ID = "PARAM_ID_TAREA";
    private static final int ARTICULOS_ACTIVITY = 1;

    private ViewsAdapter viewsAdapter;
    /**
     * True when no stored inventario was found; loadModel then hides the code row. Kept across
     * recreation through PARAM_IS_NEW.
     */
    private boolean isNew;
    private Inventario inventario;

    /**
     * Assigned only in loadLineasInventarioSincronizacion and read by the sync listeners, which
     * test it for null before use.
     */
    private LineasInventariosSincronizacionAdapter lineasInventariosSincronizacionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_tabs);

        com.markupartist.android.widget.ActionBar actionBar = (com.markupartist.android.widget.ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.inventario);
        actionBar.addAction(new ExitInventarioAction());

        viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);

        // loadModel writes into views inside the pages, so it has to wait until the adapter
        // reports those views are loaded.
        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {

            @Override
            public void onViewsLoaded() {
                loadModel();
            }

            @Override
            public void onInstatiateItem(View itemView, int position) { }
        });

        ViewPager pager = findViewById(R.id.pager);
        // Keeping every page alive lets findViewById reach views on any page, whichever tab is
        // showing.
        pager.setOffscreenPageLimit(viewsAdapter.getCount());
        pager.setAdapter(viewsAdapter);
        TabPageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        // The listener goes on the indicator because it is the component attached to the pager
        // above.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int position) {
                // updateModel(false) copies typed observaciones into the model without writing to
                // DataContext, so the text survives the page reload.
                updateModel(false);
                loadPageLayout(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) { }

        });

        RepoInventario repoTareas = DataContext.getInventario();
        // Saved state takes priority; the intent extras are read only if no inventario was
        // restored here.
        if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID)) {
            inventario = repoTareas.getById(savedInstanceState.getInt(PARAM_ID));
            isNew = savedInstanceState.getBoolean(PARAM_IS_NEW, isNew);
        }

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && inventario == null) {
                if (bundle.containsKey(PARAM_ID)) {
                    inventario = repoTareas.getById(bundle.getInt(PARAM_ID));
                }
            }
        }

        // The compound OR keeps a restored true. For example, saved isNew true with an inventario
        // found by id stays true, while nothing found at all gives true.
        isNew |= inventario == null;

        // The new inventario is written to the repository immediately, so a later recreation can
        // reload it through the id saved in onSaveInstanceState.
        if (inventario == null) {
            inventario = new Inventario();
            inventario.setCodigoOperario(DorderelApplication.getCodigoOperario());
            inventario.setFecha(new Date());
            repoTareas.update(inventario);
        }

        // Caches the line DTOs on the inventario; both line pages and the sync tasks read this
        // cached list.
        fetchLineasInventario();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the header and every cached line to DataContext before recording the id, so the
        // reload after recreation finds current data.
        updateModel(true);

        outState.putInt(PARAM_ID, inventario.getId());
        outState.putBoolean(PARAM_IS_NEW, isNew);

    }

    @Override
    protected void onResume() {
        super.onResume();

        loadModel();
    }

    @Override
    public void onBackPressed() {
        // Prevent going back without cancelling
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ARTICULOS_ACTIVITY:
                // Code that will be executed after the call (if any)
                if (requestCode == ARTICULOS_ACTIVITY && resultCode == RESULT_OK) {
                    // ArticulosActivity returns the chosen article code under the "CodigoArticulo"
                    // extra.
                    createLineaInventario(data.getStringExtra("CodigoArticulo"));
                }
                break;
        }
    }

    /**
     * Rejects an empty code with a toast. If the article is not found, the raw code is stored and
     * the description stays unset. After saving, the cache and both line pages are rebuilt so the
     * new line appears.
     */
    private void createLineaInventario(String codigoArticulo) {

        if (StringUtils.isEmpty(codigoArticulo)) {
            Toast.makeText(this, R.string.err_codigo_articulo_invalido, Toast.LENGTH_LONG).show();
            return;
        }

        LineaInventario lineaInventario = new LineaInventario();
        lineaInventario.setCodigoInventario(inventario.getCodigo());
        // -1 is the idDorderel given to lines created on the device.
        lineaInventario.setIdDorderel(-1);

        Articulo articulo = DataContext.getArticulos().getById(codigoArticulo);
        if (articulo != null) {
            lineaInventario.setCodigoArticulo(articulo.getCodigo());
            lineaInventario.setDescripcionArticulo(articulo.getDescripcion());
        } else {
            lineaInventario.setCodigoArticulo(codigoArticulo);
        }

        DataContext.getInventario().update(lineaInventario);

        fetchLineasInventario();
        loadLineasInventarioArticulos();
        loadLineasInventarioSincronizacion();

    }

    /**
     * Replaces the cached DTO list with a fresh query by inventario code and almacen code.
     */
    private void fetchLineasInventario() {
        inventario.setLineasInventarioDto(DataContext.getInventario().getLineasDto(inventario.getCodigo(), inventario.getCodigoAlmacen()));
    }

    /**
     * Dispatches on the layout id, not the index, so the reload follows its page if CONTENT_VIEWS
     * is reordered.
     */
    private void loadPageLayout(int position) {
        int layoutId = viewsAdapter.getPageLayoutId(position);
        if (layoutId == R.layout.inventario_edit_page) {
            loadModel();
        } else if (layoutId == R.layout.inventario_lineas_articulos_page) {
            loadLineasInventarioArticulos();
        } else if (layoutId == R.layout.inventario_lineas_sincronizacion_page) {
            loadLineasInventarioSincronizacion();
        }
    }

    private void loadModel() {

        if (!isNew) {
            ViewUtils.setText(this, R.id.edt_codigo, inventario.getCodigo());
        } else {
            ViewUtils.setVisibility(this, R.id.lnl_codigo, View.GONE);
        }

        ViewUtils.setText(this, R.id.edt_fecha, StringUtils.getStringDate(inventario.getFecha(), ""));

        // When the almacen exists it is shown as code and description; with codigo A01 and
        // descripcion Central the field reads "A01 - Central". An unknown code is shown as-is, and
        // an empty code leaves the field untouched.
        if (!StringUtils.isEmpty(inventario.getCodigoAlmacen())) {
            Almacen almacen = DataContext.getAlmacenes().getByCodigo(inventario.getCodigoAlmacen());
            if (almacen != null) {
                ViewUtils.setText(this, R.id.edt_almacen, String.format("%s - %s", almacen.getCodigo(), almacen.getDescripcion()));
            } else {
                ViewUtils.setText(this, R.id.edt_almacen, inventario.getCodigoAlmacen());
            }

        }

        ViewUtils.setText(this, R.id.edt_observaciones, StringUtils.noNull(inventario.getObservaciones()));
    }

    /**
     * Fetches again when the cache is null or empty, then rebuilds the adapter with the remove
     * listener and shows the empty label when there are no rows. The add button passes the almacen
     * code and EnStock=true to ArticulosActivity.
     */
    private void loadLineasInventarioArticulos() {

        if (inventario.getLineasInventarioDto() == null || inventario.getLineasInventarioDto().isEmpty()) {
            fetchLineasInventario();
        }

        ListView listView = findViewById(R.id.lsv_lineas_inventario_articulos);
        LineasInventariosArticuloAdapter adapter = new LineasInventariosArticuloAdapter(this, R.layout.linea_inventario_row, inventario.getLineasInventarioDto(), btnRemoveLineaInventarioOnClickListener);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        ViewUtils.setVisibility(this, R.id.txt_lineas_inventario_articulos_empty, adapter.isEmpty() ? View.VISIBLE : View.GONE);

        Button btnAddLinea = findViewById(R.id.btn_add_linea);
        if (btnAddLinea != null) {
            btnAddLinea.setOnClickListener(v -> {
                Intent intent = new Intent(FichaInventarioActivity.this, ArticulosActivity.class);
                intent.putExtra("PARAM_CODIGO_ALMACEN", inventario.getCodigoAlmacen());
                intent.putExtra("EnStock", true);
                startActivityForResult(intent, ARTICULOS_ACTIVITY);
            });
        }
    }

    /**
     * Creates a new adapter on every call and keeps it in the field, so the sync listeners always
     * act on the list currently shown.
     */
    private void loadLineasInventarioSincronizacion() {

        Button btnSincronizarTodo = findViewById(R.id.btn_sincronizar_todo);
        if (btnSincronizarTodo != null) {
            btnSincronizarTodo.setOnClickListener(btnSincronizarTodoOnClickListener);
        }

        ListView listView = findViewById(R.id.lsv_lineas_inventario_sincronizacion);
        lineasInventariosSincronizacionAdapter = new LineasInventariosSincronizacionAdapter(this, R.layout.linea_inventario_sincronizacion_row, inventario.getLineasInventarioDto(), btnSincronizarOnClickListener);
        listView.setAdapter(lineasInventariosSincronizacionAdapter);
        lineasInventariosSincronizacionAdapter.notifyDataSetChanged();

        ViewUtils.setVisibility(this, R.id.txt_lineas_inventario_sincronizacion_empty, lineasInventariosSincronizacionAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Always copies observaciones from the view. With save set, it also persists the inventario
     * and casts each cached DTO back to LineaInventario to persist the lines in one call.
     */
    private void updateModel(boolean save) {
        inventario.setObservaciones(ViewUtils.getStringView(this, R.id.edt_observaciones, inventario.getObservaciones()));

        if (save) {
            DataContext.getInventario().update(inventario);
            if (inventario.getLineasInventarioDto() != null && !inventario.getLineasInventarioDto().isEmpty()) {
                DataContext.getInventario().update(inventario.getLineasInventarioDto().stream().map(x -> (LineaInventario) x).collect(Collectors.toList()));
            }
        }
    }

    private boolean validateModel() {

        String message = "";

        if (!StringUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return true;
        }

        return false;
    }

    /**
     * Same effect as updateModel(true), but the lines are updated one at a time; it needs the
     * cached list to be non-null and always returns true.
     */
    private boolean saveModel() {

        updateModel(false);
        DataContext.getInventario().update(inventario);
        if (!inventario.getLineasInventarioDto().isEmpty()) {
            inventario.getLineasInventarioDto().forEach(x -> DataContext.getInventario().update((LineaInventario) x));
        }

        return true;
    }

    /**
     * Persists current edits and stops with a toast when SyncData reports no connection. After
     * confirmation, an AsyncTask sends every line not already marked synced and then reloads the
     * sync page and header, whatever string is returned.
     */
    private final View.OnClickListener btnSincronizarTodoOnClickListener = v -> {
        updateModel(true);
        SyncData syncData = new SyncData(this);
        if (!syncData.hasConnection()) {
            Toast.makeText(this, R.string.error_no_tienes_connexion_a_internet, Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.atencion)
                .setMessage(R.string.msg_sincronizar_todo)
                .setCancelable(false)
                .setPositiveButton(R.string.si, (dialog, id) -> {
                    new AsyncTask<Void, Void, String>() {
                        private Inventario inventarioToSend;

                        @Override
                        protected void onPreExecute() {
                            // This is the same object as the activity's inventario, so
                            // setLineasInventario below also changes the activity's inventario.
                            inventarioToSend = inventario;
                            String status = getString(R.string.status_sincronizando);
                            // Lines whose status equals the "sincronizado" string are left out.
                            // Each remaining line is marked "sincronizando", recoloured and
                            // persisted on the UI thread before the send starts.
                            inventarioToSend.setLineasInventario(inventario.getLineasInventarioDto().stream()
                                    .filter(x -> !StringUtils.isEquals(x.getStatusSincronizacion(), getString(R.string.status_sincronizado))).collect(Collectors.toList()));
                            if (!inventarioToSend.getLineasInventario().isEmpty()) {
                                inventarioToSend.getLineasInventario().forEach(x -> {
                                    x.setStatusSincronizacion(status);
                                    lineasInventariosSincronizacionAdapter.loadStatusColor(v.getRootView(), (LineaInventarioDto) x);
                                    DataContext.getInventario().update(x);
                                });
                            }
                        }

                        @Override
                        protected String doInBackground(Void... voids) {
                            return syncData.sendInventarios(inventarioToSend);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            fetchLineasInventario();
                            loadLineasInventarioSincronizacion();
                            loadModel();
                        }

                    }.execute();
                    dialog.cancel();
                })
                .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel()).create().show();
    };

    /**
     * Sends a single line, found through the position stored in the tapped view's tag. The
     * "sincronizando" status is set only in memory and recoloured before the send; the list is
     * then refetched and redrawn.
     */
    private final View.OnClickListener btnSincronizarOnClickListener = v -> {
        updateModel(true);
        SyncData syncData = new SyncData(this);
        if (!syncData.hasConnection()) {
            Toast.makeText(this, R.string.error_no_tienes_connexion_a_internet, Toast.LENGTH_LONG).show();
            return;
        }
        Integer position = (Integer) v.getTag();
        if (position != null && lineasInventariosSincronizacionAdapter != null) {
            LineaInventarioDto lineaInventario = lineasInventariosSincronizacionAdapter.getItem(position);
            if (lineaInventario == null) return;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.atencion)
                    .setMessage(String.format(Locale.getDefault(), getString(R.string.msg_enviar_inventario), lineaInventario.getCodigoArticulo(), lineaInventario.getDescripcionArticulo()))
                    .setCancelable(false)
                    .setPositiveButton(R.string.si, (dialog, id) -> {
                        new AsyncTask<Void, Void, String>() {
                            private Inventario inventarioToSend;

                            @Override
                            protected void onPreExecute() {
                                lineaInventario.setStatusSincronizacion(getString(R.string.status_sincronizando));
                                lineasInventariosSincronizacionAdapter.loadStatusColor(v.getRootView(), lineaInventario);
                            }

                            @Override
                            protected String doInBackground(Void... voids) {
                                // The shared inventario's line list is emptied or created, then
                                // holds only this line, so the send carries exactly one line.
                                inventarioToSend = inventario;
                                if (inventarioToSend.getLineasInventario() != null) {
                                    inventarioToSend.getLineasInventario().clear();
                                } else {
                                    inventarioToSend.setLineasInventario(new ArrayList<>());
                                }
                                inventarioToSend.getLineasInventario().add(lineaInventario);
                                return syncData.sendInventarios(inventarioToSend);
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                fetchLineasInventario();
                                loadLineasInventarioSincronizacion();
                                loadModel();
                            }

                        }.execute();
                        dialog.cancel();
                    })
                    .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel()).create().show();
        }
    };

    /**
     * The line is deleted from SyncData first, and removed locally only if that call returns true.
     * Either way, a toast reports the result, the cache and articles page are refreshed, and the
     * progress dialog is closed.
     */
    private final View.OnClickListener btnRemoveLineaInventarioOnClickListener = view -> {
        Integer position = (Integer) view.getTag();
        // The tag must be an index within the cached DTO list; otherwise the tap is ignored.
        if (position != null && position >= 0 && position < inventario.getLineasInventarioDto().size()) {
            LineaInventario lineaInventario = (LineaInventario) inventario.getLineasInventarioDto().get(position);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.atencion)
                    .setMessage(String.format(getString(R.string.msg_eliminar_linea_inventario_fillable), lineaInventario.getDescripcionArticulo()))
                    .setCancelable(false)
                    .setPositiveButton(R.string.si, (dialog, id) -> {
                        new AsyncTask<Void, Void, Boolean>() {
                            private ProgressDialog progressDialog;

                            @Override
                            protected void onPreExecute() {
                                progressDialog = new ProgressDialog(FichaInventarioActivity.this);
                                progressDialog.show();
                            }

                            @Override
                            protected Boolean doInBackground(Void... voids) {
                                return new SyncData(FichaInventarioActivity.this).deleteInventarios(lineaInventario.getCodigoInventario(), lineaInventario.getCodigoArticulo());
                            }

                            @Override
                            protected void onPostExecute(Boolean status) {
                                if (status) {
                                    DataContext.getInventario().delete(lineaInventario);
                                    Toast.makeText(FichaInventarioActivity.this, R.string.msg_eliminar_linea_inventario, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(FichaInventarioActivity.this, R.string.err_eliminar_linea_inventario, Toast.LENGTH_LONG).show();
                                }
                                fetchLineasInventario();
                                loadLineasInventarioArticulos();
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }.execute();
                        dialog.cancel();
                    })
                    .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel()).create().show();
        }
    };

    /**
     * "Yes" saves the inventario and its lines, sets RESULT_OK and finishes. "No" only closes the
     * dialog.
     */
    private void doExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_salir_inventario)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes,
                        (dialog, id) -> {
                            if (saveModel()) {
                                setResult(RESULT_OK);
                                finish();
                            }
                            dialog.cancel();
                        })
                .setNegativeButton(R.string.no,
                        (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Action bar button that opens the exit confirmation, which is the only way out since back is
     * ignored.
     */
    private class ExitInventarioAction extends com.markupartist.android.widget.ActionBar.AbstractAction {

        public ExitInventarioAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(View view) {
            doExit();
        }
    }

}
