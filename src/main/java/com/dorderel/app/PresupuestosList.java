package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorderel.app.adapters.PresupuestoAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Presupuesto;
import com.dorderel.models.enums.TipoTexto;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICallback;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * List of budgets (presupuestos), optionally restricted to one device via PARAM_CODIGO_APARATO;
 * the list is refreshed from the server on every resume and the local copy is shown once the sync
 * finishes.
 */
public class PresupuestosList extends ListActivity implements OnSyncTaskEvent {

    private static final String TAG = "PresupuestosList";

    private static final int ACTIVITY_EDIT=1;

    private static final int SELECT_APARATO=0;
    private static final int ENVIAR_MAIL_ID = 2;
    private static final int ENVIAR_MAILS_ADMINISTRADOR = 8;
    private static final int ACEPTAR_ID = 3;
    private static final int ANULAR_ACEPTACION_ID = 4;
    private static final int DESESTIMAR_ID = 6;
    private static final int ANULAR_ID = 7;
    private static final int CREAR_REVISION_ID = 5;

    public static final String PARAM_VANDALISMO = "PARAM_VANDALISMO";
    public static final String PARAM_ORIGEN = "PARAM_ORIGEN";
    public static final String PARAM_ORIGEN_ID = "PARAM_ORIGEN_ID";
    public static final String PARAM_VIDA_UTIL_ENTIDAD_ID = "PARAM_VIDA_UTIL_ENTIDAD_ID";
    public static final String PARAM_VIDA_UTIL_ENTIDAD = "PARAM_VIDA_UTIL_ENTIDAD";
    public static final String PARAM_HIDE_ACTIONBAR = "PARAM_HIDE_ACTIONBAR";

    public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";

    private Spinner listaSpinner;
    private Spinner ordenSpinner;
    private String codigoAparato;
    private boolean isVandalismo;
    private String origen;
    private String origenId;
    /**
     * Starts true so that spinner callbacks fired while the layout is set up, or while a sync is
     * still running, do not rebuild the list; fillItems clears it and downloadItems sets it again.
     */
    private boolean loading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presupuestos_list);
        final ActionBar actionBar= (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.presupuestos);
        if(getIntent()!=null){
            Bundle bundle= getIntent().getExtras();
            if(bundle!=null){
                if(bundle.containsKey(PARAM_CODIGO_APARATO)){
                    codigoAparato = bundle.getString(PARAM_CODIGO_APARATO);
                }
                if (bundle.containsKey(PARAM_VANDALISMO)) {
                    isVandalismo = bundle.getBoolean(PARAM_VANDALISMO);
                }
                if (bundle.containsKey(PARAM_ORIGEN)) {
                    origen = bundle.getString(PARAM_ORIGEN);
                }
                if (bundle.containsKey(PARAM_ORIGEN_ID)) {
                    origenId = bundle.getString(PARAM_ORIGEN_ID);
                }
                // getBoolean yields false when the key is absent, so this needs no containsKey
                // guard.
                boolean hideActionbar = bundle.getBoolean(PARAM_HIDE_ACTIONBAR);
                if(hideActionbar){
                    actionBar.setVisibility(View.GONE);
                }
            }
        }
        // With no origin the home button opens MainActivity; with one it only finishes this screen
        // and returns to the caller.
        if(StringUtils.isEmpty(origen)){
            actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this),
                    R.drawable.ic_menu_home));
        }
        else{
            actionBar.setHomeAction(new BackAction());
        }
        actionBar.addAction(new ResyncPresupuestoAction());
        actionBar.addAction(new AddPresupuestoAction());
        getListView().setDividerHeight(1);
        registerForContextMenu(getListView());

        EditText filterText= (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The adapter is replaced on every fillItems, so it is looked up at each keystroke
                // rather than cached; it is null until the first sync completes.
                ArrayAdapter adapter= (ArrayAdapter)getListView().getAdapter();
                if(adapter !=null){
                    adapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        listaSpinner= (Spinner)findViewById(R.id.select_lista_presupuestos);
        listaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(!loading) {
                    fillItems();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ordenSpinner= (Spinner)findViewById(R.id.select_oren_presupuestos);
        // The sort spinner only applies to the general list; for a single device it is hidden and
        // fillItems uses sort position 1.
        if(StringUtils.isEmpty(codigoAparato)){
            ordenSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if(!loading) {
                        fillItems();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
        else{
            ordenSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // The sync runs before super.onResume and on every return to the screen, including after
        // FichaPresupuestoActivity closes, so the list always reflects the server.
        downloadItems();
        super.onResume();
    }

    private void downloadItems(){
        // Blocks spinner-triggered reloads until onFinish calls fillItems.
        loading = true;
        SyncTask task=new SyncTask(this, R.string.sync_presupuestos, this);
        // The tag carries the device code, which may be null, to the sync task.
        task.setTag(codigoAparato);
        task.execute(new Integer[]{48});
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, ENVIAR_MAIL_ID, 0, "Enviar por Mail");
        menu.add(0, ACEPTAR_ID, 1, "Aceptar Presupuesto");
        menu.add(0, CREAR_REVISION_ID, 1, "Crear Revisión");
        menu.add(0, DESESTIMAR_ID, 1, "Desestimar");
        menu.add(0, ANULAR_ID, 1, "Anular");
        menu.add(0, ENVIAR_MAILS_ADMINISTRADOR, 1, "Enviar Mails Administrador");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch(item.getItemId()){
            case ENVIAR_MAIL_ID:
                // info.id is used as an adapter position; getPresupuestoByPosition passes it
                // straight to adapter.getItem.
                onEnviarMail((int) info.id);
                return true;
            case ACEPTAR_ID:
                onAceptar((int) info.id);
                return true;
            // ANULAR_ACEPTACION_ID is never added to the menu in onCreateContextMenu, so this
            // branch is reached only if such an item exists. CREAR_REVISION_ID has no case.
            case ANULAR_ACEPTACION_ID:
                onAnularAceptacion((int) info.id);
                return true;
            case DESESTIMAR_ID:
                onDesestimar((int) info.id);
                return true;
            case ANULAR_ID:
                onAnular((int) info.id);
                return true;
            case ENVIAR_MAILS_ADMINISTRADOR:
                // This case has no return, so after the dialog is opened it falls through to the
                // superclass call.
                onEnviarMailsAdministrador((int) info.id);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Collects every budget with the same administrator code, keeps only those valid for email,
     * lists them in the confirmation text and sends them all to the address the user types.
     */
    private void onEnviarMailsAdministrador(int id){
        final Presupuesto p= getPresupuestoByPosition(id);
        if(p==null || StringUtils.isEmpty(p.getCodigoAdministrador())){
            ViewUtils.toast(this, "el presupuesto no tiene administrador");
            return;
        }
        List<Presupuesto> presupuestos= DataContext.getPresupuestos().
                getByAdministrador(p.getCodigoAdministrador());
        StringBuilder sb=new StringBuilder("Se van a enviar los siguientes presupuestos:");
        sb.append("\n");
        if(presupuestos!=null&&!presupuestos.isEmpty()){
            // The filter runs after the null/empty check and before the message is built, so the
            // list shown is the list sent; the lambda captures the same filtered list.
            presupuestos.removeIf(e -> !e.isValidForEmail());
            presupuestos.forEach(e->
                    sb.append(e.getNumeroPresupuesto()).append(" - ").
                            append(e.getNombreAparato()).append("\n"));
        }
        sb.append("\n").append("Introduzca el mail donde enviar los presupuestos");
        final EditText mail= new EditText(this);
        AlertDialog dialog= new AlertDialog.Builder(this).setTitle(R.string.atencion).
                setMessage(sb.toString()).
                setView(mail).
                setPositiveButton(R.string.enviar, (dialog12, which) -> {
                    // The address is read when the button is pressed, not validated here, and may
                    // be empty.
                    final String mailAdmin= mail.getText().toString();
                    ViewUtils.toast(this, R.string.enviando_presupuestos);
                    ViewUtils.executeAsync(new ICallback() {
                        @Override
                        public void call() {
                            new SyncData(PresupuestosList.this).enviarMailPresupuestos(presupuestos, mailAdmin);
                        }
                    }, new ICallback() {
                        @Override
                        public void call() {
                            ViewUtils.toast(PresupuestosList.this, R.string.presupuestos_enviados_por_mail);
                            // Reload after sending so any situation change made by the server is
                            // shown.
                            downloadItems();
                        }
                    });
                }).
                setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.cancel()).
                create();
        dialog.show();
    }

    /**
     * Returns null when no adapter has been set yet, which every caller treats as nothing to do.
     */
    private Presupuesto getPresupuestoByPosition(int position){
        PresupuestoAdapter adapter= (PresupuestoAdapter) getListView().getAdapter();
        if(adapter!=null){
            return adapter.getItem(position);
        }
        return null;
    }

    /**
     * Only situation "N" can be accepted; "S" is reported as already accepted, every other value
     * is refused. Acceptance itself happens in FichaPresupuestoActivity with PARAM_ACEPTACION set.
     */
    private void onAceptar(int id){
        final Presupuesto p=getPresupuestoByPosition(id);
        if(p==null)return;
        if(StringUtils.isEquals(p.getSituacion(), "S")){
            ViewUtils.toast(this, "El presupuesto ya está ACEPTADO!");
            return;
        }
        if(!StringUtils.isEquals(p.getSituacion(), "N")){
            ViewUtils.toast(this, "Solamente se puede aceptar si está pendiente de entrega o entregado!");
            return;
        }
        editPresupuesto(p.getId(), null, true, false);
    }

    private void onAnularAceptacion(int id){
        final Presupuesto p=getPresupuestoByPosition(id);
        if(p==null)return;
        // This compares against "ACE", while onAceptar and fillItems use "S" for accepted.
        if(!StringUtils.isEquals(p.getSituacion(), "ACE")){
            ViewUtils.toast(this, "El presupuesto no está ACEPTADO!");
            return;
        }
        AlertDialog alertDialogStores= new AlertDialog.Builder(this).setMessage("¿Esta seguro de cancelar la aceptación del presupuesto?")
                .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).
                        setPositiveButton(R.string.yes, (dialog, which) -> ViewUtils.executeAsync(new ICallback() {
                            @Override
                            public void call() {
                                new SyncData(PresupuestosList.this).anulaPresupuesto(p.getId());
                            }
                        }, new ICallback() {
                            @Override
                            public void call() {
                                downloadItems();
                            }
                        })).
                        setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel()).create();
        alertDialogStores.show();
    }

    private void onDesestimar(int id){
        final Presupuesto p=getPresupuestoByPosition(id);
        if(p==null)return;
        // Desestimar and Anular accept the same three situations and both call
        // desestimaPresupuesto; only the new situation code differs, "RECH" versus "ANU".
        if(!StringUtils.isEquals(p.getSituacion(), "PDAU") &&
                !StringUtils.isEquals(p.getSituacion(), "PDEN") &&
                !StringUtils.isEquals(p.getSituacion(), "ENT")){
            ViewUtils.toast(this, "Solamente se puede desestimar si está pendiente de autorización, pendiente de entrega o entregado!");
            return;
        }
        AlertDialog dialog= new AlertDialog.Builder(this).setTitle(R.string.atencion).
                setMessage(R.string.desea_desestimar_el_presupuesto).
                setPositiveButton(R.string.si, (dialog1, which) -> ViewUtils.executeAsync(new ICallback() {
                    @Override
                    public void call() {
                        // The server-side id (getIdDorderel) is used here, while editing uses the
                        // local id from getId.
                        new SyncData(PresupuestosList.this).desestimaPresupuesto(p.getIdDorderel(),
                                null, "RECH");
                    }
                }, new ICallback() {
                    @Override
                    public void call() {
                        downloadItems();
                    }
                })).
                setNegativeButton(R.string.no, (dialog12, which) -> dialog12.cancel()).
                create();
        dialog.show();
    }

    private void onAnular(int id){
        final Presupuesto p=getPresupuestoByPosition(id);
        if(p==null)return;
        if(!StringUtils.isEquals(p.getSituacion(), "PDAU") &&
                !StringUtils.isEquals(p.getSituacion(), "PDEN") &&
                !StringUtils.isEquals(p.getSituacion(), "ENT")){
            ViewUtils.toast(this, "Solamente se puede anular si está pendiente de autorización, pendiente de entrega o entregado!");
            return;
        }
        AlertDialog dialog= new AlertDialog.Builder(this).setTitle(R.string.atencion).
                setMessage(R.string.desea_anular_el_presupuesto).
                setPositiveButton(R.string.si, (dialog1, which) -> ViewUtils.executeAsync(new ICallback() {
                    @Override
                    public void call() {
                        new SyncData(PresupuestosList.this).desestimaPresupuesto(p.getIdDorderel(),
                                null, "ANU");
                    }
                }, new ICallback() {
                    @Override
                    public void call() {
                        downloadItems();
                    }
                })).
                setNegativeButton(R.string.no, (dialog12, which) -> dialog12.cancel()).
                create();
        dialog.show();
    }

    private void onEnviarMail(int id){
        final Presupuesto p=getPresupuestoByPosition(id);
        if(p==null)return;

        // Sending by mail is refused for pending-authorisation, rejected and cancelled budgets;
        // any other situation, including unknown ones, is allowed.
        if(StringUtils.isEquals(p.getSituacion(), "PDAU")){
            ViewUtils.toast(this, "No se puede enviar por mail un presupuesto PENDIENTE DE AUTORIZACIÓN!");
            return;
        }

        if(StringUtils.isEquals(p.getSituacion(), "RECH")){
            ViewUtils.toast(this, "No se puede enviar por mail un presupuesto RECHAZADO!");
            return;
        }

        if(StringUtils.isEquals(p.getSituacion(), "ANU")){
            ViewUtils.toast(this, "No se puede enviar por mail un presupuesto ANULADO!");
            return;
        }

        final EditText mail= new EditText(this);
        AlertDialog dialog= new AlertDialog.Builder(this).setTitle(R.string.atencion).
                setMessage("Introduzca el mail donde enviar el presupuesto").
                setView(mail).
                setPositiveButton("Enviar", (dialog1, which) -> {
                    final String mailAdmin= mail.getText().toString();
                    ViewUtils.executeAsync(new ICallback() {
                        @Override
                        public void call() {
                            new SyncData(PresupuestosList.this).enviarMailPresupuesto(p.getIdDorderel(),mailAdmin);
                        }
                    }, new ICallback() {
                        @Override
                        public void call() {
                            ViewUtils.toast(PresupuestosList.this, "Presupuesto enviado por mail!");
                            downloadItems();
                        }
                    });
                }).
                setNegativeButton(R.string.cancel, (dialog12, which) -> dialog12.cancel()).
                create();
        dialog.show();
    }

    /**
     * Rebuilds the adapter from the local database. Clearing loading first lets later spinner
     * changes trigger reloads even if this returns early with no operator.
     */
    private void fillItems(){
        loading = false;
        if(StringUtils.isEmpty(DorderelApplication.getCodigoOperario())){
            return;
        }
        int spinnerPos=listaSpinner.getSelectedItemPosition();
        // Position 1 is forced when filtering by device because the sort spinner is hidden then.
        int ordenPos = StringUtils.isEmpty(codigoAparato)?ordenSpinner.getSelectedItemPosition():1;
        List<Presupuesto> pendientes;
        // Spinner position 0 shows situations "S" and "N", position 1 only "S", any other position
        // no situation filter.
        if(spinnerPos==0) {
            pendientes = DataContext.getPresupuestos().
                    getByEstado(ordenPos,codigoAparato,
                            DorderelApplication.getCodigoOperario(),
                            "S", "N");
        }else if(spinnerPos == 1){
            pendientes = DataContext.getPresupuestos().
                    getByEstado(ordenPos,codigoAparato,
                    DorderelApplication.getCodigoOperario(),
                    "S");
        }
        else{
            pendientes = DataContext.getPresupuestos().
                    getByEstado(ordenPos,codigoAparato,
                            DorderelApplication.getCodigoOperario());
        }
        if(pendientes==null){
            pendientes=new ArrayList<>();
        }
        // The last argument is true only for sort position 0.
        PresupuestoAdapter presupuestos = new PresupuestoAdapter(this, R.layout.presupuesto_row, pendientes, ordenPos == 0);
        setListAdapter(presupuestos);
        presupuestos.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        PresupuestoAdapter adapter=(PresupuestoAdapter)l.getAdapter();
        if(adapter == null)return;
        Presupuesto p=adapter.getItem(position);
        if(p==null)return;
        editPresupuesto(p.getId(), null, false, false);
    }

    /**
     * A presupuestoId of 0 or less opens an empty form. Device, vandalism and origin extras are
     * passed only when a device code is given, i.e. for new budgets.
     */
    private void editPresupuesto(int presupuestoId, String codigoAparato, boolean aceptacion, boolean viewMode){
        Intent i = new Intent(this, FichaPresupuestoActivity.class);
        if(presupuestoId > 0) {
            i.putExtra("ID",presupuestoId);
        }
        if(codigoAparato!=null){
            i.putExtra("CODIGO_APARATO", codigoAparato);
            i.putExtra(PARAM_VANDALISMO, isVandalismo);
            i.putExtra(PARAM_ORIGEN, origen);
            i.putExtra(PARAM_ORIGEN_ID, origenId);
        }
        i.putExtra("PARAM_ACEPTACION", aceptacion);
        // ISEDITABLE is sent only outside acceptance mode.
        if(!aceptacion){
            i.putExtra("ISEDITABLE", viewMode);
        }
        startActivityForResult(i, ACTIVITY_EDIT);
    }

    private void nuevoPresupuesto(){
        editPresupuesto(-1, codigoAparato, false, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode){
            // SELECT_APARATO is 0, but no visible code here starts an activity with that request
            // code.
            case SELECT_APARATO:
                if(resultCode == RESULT_OK){
                    String codigoAparato=intent.getStringExtra("CodigoAparato");
                    editPresupuesto(-1, codigoAparato, false, false);
                }
                break;
            case ACTIVITY_EDIT:
                if(resultCode == RESULT_OK){
                    // An OK result with no intent data does not trigger sending, so the list stays
                    // as it was until the next resume.
                    if(intent!=null) {
                        sendAndReload();
                    }
                }
                break;
        }
    }

    /**
     * Uploads pending local budgets first, then downloads, so the server version of the saved
     * budget replaces the local one.
     */
    private void sendAndReload(){
        ViewUtils.executeAsync(new ICallback() {
            @Override
            public void call() {
                new SyncData(PresupuestosList.this).sendPresupuestos();
            }
        }, new ICallback() {
            @Override
            public void call() {
                downloadItems();
            }
        });
    }

    private void doHistoryBack(){
        finish();
    }

    /**
     * Sync callback: texts are fetched in the background without waiting for the result, while the
     * list is filled immediately from what was downloaded.
     */
    @Override
    public void onFinish() {
        new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... voids) {
                new SyncData(PresupuestosList.this).syncTextos(TipoTexto.PEQUENA_REPARACION.getValue());
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
            }
        }.execute();
        fillItems();
    }

    /**
     * Actionbar actions
     */
    private class ResyncPresupuestoAction extends ActionBar.AbstractAction{

        public ResyncPresupuestoAction() {
            super(R.drawable.ic_menu_refresh);
        }

        @Override
        public void performAction(View view) {
            downloadItems();
        }
    }

    private class AddPresupuestoAction extends ActionBar.AbstractAction{

        public AddPresupuestoAction() {
            super(R.drawable.ic_menu_add);
        }

        @Override
        public void performAction(View view) {
            nuevoPresupuesto();
        }
    }

    private class BackAction extends ActionBar.AbstractAction{

        public BackAction() {
            super(R.drawable.ic_menu_back);
        }

        @Override
        public void performAction(View view) {
            doHistoryBack();
        }
    }

}
