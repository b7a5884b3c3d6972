package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.app.adapters.LineasTrabajosOTAdapter;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.Recordatorio;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FichaOrdenTrabajoActivity extends Activity implements ICodigoAparato,
        OnEditTrabajoOperarioListener, OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener {

    private EditText filterText;

    private class SaveOrdenTrabajoAction extends ActionBar.AbstractAction {

        public SaveOrdenTrabajoAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            doAccept();
        }
    }

    private boolean trabajoIniciado = false;

    /**
     * Récord de la ot a editar.
     */
    private OrdenTrabajo orden;

    private LineaOT linea;

    private List<LineaTrabajoOT> trabajos;

    private boolean isEditable;

    private boolean isMecano;

    private boolean isNewLine;

    /**
     * Carga del modelo a las vistas.
     */
    private void loadModelBaseRetec() {
        if (!Company.isPuertasJurado()) {
            ViewUtils.setVisibility(this, R.id.forma_cobro_frame, View.VISIBLE);
        }
        // Sarek reads the payment method from the order, other companies from the line.
        ViewUtils.setSpinnerItem(this, R.id.forma_cobro, !Company.isSarek() ? linea.getFormaCobro() : orden.getFormaCobro());
        ViewUtils.setVisibility(this, R.id.importe_pago_fijo_frame, View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.pago_fijo, View.VISIBLE);
        ViewUtils.fillBoolean(this, R.id.pago_fijo, orden.isPagoFijo());
        ViewUtils.fillDouble(this, R.id.importe_pago_fijo, orden.getImportePagoFijo(), true);

        if (Company.isCatalanaGrup()) {
            ViewUtils.setVisibility(this, R.id.importe_pago_fijo_frame,
                    View.GONE);
            ViewUtils.setVisibility(this, R.id.pago_fijo, View.GONE);
            ViewUtils.setVisibility(this, R.id.forma_cobro_frame, View.GONE);
            ViewUtils.setVisibility(this, R.id.fram_mail_parte, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_tiempo_real, View.VISIBLE);

            ViewUtils
                    .setText(this, R.id.finalizadoEnFirma, "Finalizado");

            ViewUtils.fillDoubleTime(this, R.id.tiempo_real,
                    linea.getHorasFuncionamiento(), true);
        }

        if (Company.isPuertasJurado()) {
            ViewUtils.setVisibility(this, R.id.frame_finalizado_firmas, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_horas_firmas, View.GONE);

            ViewUtils.setOnClickListener(this, R.id.fecha_inicio_firmas, view -> {
                // Both the start and the end picker open at the line's start time; the codes 900
                // to 902 tell the handler which field to update.
                showDateTime(900, linea.getFechaInicio());
            });
            ViewUtils.setOnClickListener(this, R.id.fecha_fin_firmas, view -> {
                showDateTime(901, linea.getFechaInicio());
            });
            ViewUtils.setOnClickListener(this, R.id.fecha_desplazamiento_firmas, view -> {
                showDateTime(902, linea.getFechaDesplazamiento());
            });

            // The click handlers above read linea only when tapped, but filling the fields reads
            // it at once, so it is checked for null first.
            if (linea != null) {
                ViewUtils.fillString(this, R.id.fecha_inicio_firmas,
                        StringUtils.getStringDateTime(linea.getFechaInicio()));
                ViewUtils.fillString(this, R.id.fecha_fin_firmas,
                        StringUtils.getStringDateTime(linea.getFechaFinEdit()));
                ViewUtils.fillString(this, R.id.fecha_desplazamiento_firmas,
                        StringUtils.getStringDateTime(linea.getFechaDesplazamiento()));
            }
        }

        //Si la OT no ha sido iniciada el botón saldrá activo, en caso contrario no se mostrará
        loadIniciarOT();

        ViewUtils.fillString(this, R.id.descripcion_trabajos, orden.getDescripcionTrabajos());

        pausarOT(R.id.btnPausarV2);

        if (Company.isCatalanaGrup()) {
            ViewUtils.setVisibility(this, R.id.btnPausarV2, View.GONE);
        }

        // The pause button follows the started state for these three companies, overriding what
        // pausarOT set.
        if(isTrabajoIniciado()){
            if(Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
                ViewUtils.setVisibility(this, R.id.btnPausarV2, View.VISIBLE);
            }
        } else {
            if(Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
                ViewUtils.setVisibility(this, R.id.btnPausarV2, View.GONE);
            }
        }

        if(Company.isSarek()) {
            loadModelSarek();
        }

    }

    private void loadModelSarek() {
        // The payment controls can only be changed when the line has material costs.
        boolean aux = linea.hasImporteMateriales();

        ViewUtils.setEnabled(this, R.id.pago_fijo, aux);
        ViewUtils.setEnabled(this, R.id.forma_cobro, aux);

        ViewUtils.setSpinnerAdapter(this, R.id.forma_cobro, getResources().getStringArray(R.array.forma_cobro_array_sarek));

        CheckBox mPagoFijo = (CheckBox) findViewById(R.id.pago_fijo);

        if(mPagoFijo != null){
            mPagoFijo.setChecked(orden.isPagoFijo());

            mPagoFijo.setVisibility(View.VISIBLE);
            mPagoFijo.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Unticking fixed payment clears the payment values.
                if (!isChecked) {
                    resetPagos();
                }
            });
        }

        if (!StringUtils.isEmpty(orden.getFormaCobro())) {
            ViewUtils.setSpinnerItem(this, R.id.forma_cobro, orden.getFormaCobro());
        } else {
            // With no stored payment method the first spinner item is chosen.
            ViewUtils.setSpinnerItem(this, R.id.forma_cobro, 0);
        }

    }

    private void loadIniciarOT() {

        if(!isTrabajoIniciado()) {
            ViewUtils.setVisibility(this, R.id.btnIniciar, View.VISIBLE);
            if(Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
                ViewUtils.setVisibility(this, R.id.btnPausarV2, View.GONE);
            }
            // The button label for Catalana Grup is set here only while work has not started.
            if (Company.isCatalanaGrup()) ViewUtils.setText(this, R.id.btnIniciar, "Finlaizar");
        } else {
            ViewUtils.setVisibility(this, R.id.btnIniciar, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnPausarV2, View.VISIBLE);
        }

        Button mBtnIniciar = (Button) findViewById(R.id.btnIniciar);
        // Catalana Grup uses the same start button to finish the order, which is why its label is
        // changed above.
        DialogInterface.OnClickListener onAccept = (dialog, which) -> {

            if (Company.isAlapont()) {
                registrarInicioOT();
            } else if (Company.isCatalanaGrup()) {
                finalizarOT();
            } else {
                iniciarOT();
            }


        };

        DialogInterface.OnClickListener onCancel = (dialog, which) -> {

        };

        if (mBtnIniciar != null) {
            mBtnIniciar.setOnClickListener(view -> ViewUtils.alert(this, null, "Quieres iniciar el trabajo?\n", onAccept, onCancel));
        }

    }

    private void iniciarOT() {

        // The start time is kept when resuming a paused line, so pausing and resuming does not
        // reset how long the work has run; only a line that is not paused gets a fresh start time.
        if(!linea.isPausado()) linea.setFechaInicio(new Date());

        // Reads the start time back from the line rather than using the new Date, because on
        // resume it is the earlier stored value that must be shown.
        ViewUtils.fillString(this, R.id.fecha_inicio, DateFormat.getDateTimeInstance().format(linea.getFechaInicio()));
        ViewUtils.setVisibility(this, R.id.btnIniciar, View.GONE);

        trabajoIniciado = true;
        // Both the order and the line are cleared of the paused flag, so the two stay consistent
        // after a resume.
        orden.setPausado(false);
        linea.setPausado(false);

        // trabajoIniciado was set just above, so only the first branch can run here; the pause
        // button becomes visible for the listed companies.
        if(isTrabajoIniciado()){
            if(Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
                ViewUtils.setVisibility(this, R.id.btnPausarV2, View.VISIBLE);
            }
        } else {
            if(Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
                ViewUtils.setVisibility(this, R.id.btnPausarV2, View.GONE);
            }
        }

    }

    private void registrarInicioOT() {

        ActionBar mActionBar = (ActionBar) findViewById(R.id.actionbar);
        // Replaces the home action so that leaving through the action bar goes through doAccept
        // once work has started.
        mActionBar.setHomeAction(new SaveOrdenTrabajoAction());

        // The start is recorded locally first with type "O" and the line id, and is then sent to
        // the server in the background.
        DataContext.getRegistroOperarios().iniciaTrabajo("O", linea.getId());

        // The sync result is ignored, so the screen continues as started even if sending fails;
        // the record stays stored locally.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... args) {
                SyncData syncData = new SyncData(FichaOrdenTrabajoActivity.this);
                syncData.sendRegistroOperarios();

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {

            }

        }.execute();

        trabajoIniciado = true;

        // Called after trabajoIniciado is set so the start button hides and the pause button
        // shows.
        loadIniciarOT();

    }

    private void finalizarOT() {

        final AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialog = inflater.inflate(
                R.layout.dialog_finalizar_ot, null);

        final EditText observaciones = (EditText) dialog.findViewById(R.id.observaciones_finalizar_ot);
        alertDialog.setView(dialog);
        // The dialog cannot be dismissed without pressing OK, so the typed observations are always
        // applied before the order is closed.
        alertDialog.setCancelable(false).setPositiveButton("OK", (dialog1, id) -> {

            orden.setObservaciones(observaciones.getText().toString());

            // The view values are copied into the model and saved before the end date and finished
            // flag are set; those two are then written with separate updates of the order and the
            // line.
            updateModel();

            saveModel();

            orden.setFechaFin(new Date());
            linea.setFinalizado(true);
            DataContext.getOrdenesTrabajo().update(orden);
            DataContext.getOrdenesTrabajo().update(linea);

            // The activity closes right after the order is marked finished, so no further edits
            // can be made on this screen.
            finish();

        });
        alertDialog.create().show();

    }

    private void loadModelAlapontSL() {

        loadIniciarOT();

    }

    private void loadModelAlapont() {

        ViewUtils.setVisibility(this,R.id.finalizado, View.GONE);
        ViewUtils.setVisibility(this,R.id.estadoAparato, View.GONE);

        ViewUtils.setVisibility(this,R.id.estadoAparatoFirma, View.VISIBLE);

        ViewUtils.fillBoolean(this,R.id.finalizadoEnFirma, true);

        final CheckBox mFinalizado = (CheckBox) findViewById(R.id.finalizadoEnFirma);
        final CheckBox mAveriado = (CheckBox) findViewById(R.id.estadoAparatoFirma);

        if (mFinalizado != null) {
            // Finished and broken down exclude each other, so ticking one unticks the other.
            mFinalizado.setOnClickListener(view -> mAveriado.setChecked(false));
        }

        if (mAveriado != null) {
            mAveriado.setOnClickListener(view -> mFinalizado.setChecked(false));
        }

        loadIniciarOT();

    }

    private void activateButton(int id, boolean pendiente) {

        Button btn = (Button) findViewById(id);

        if (btn == null) {
            return;
        }

        if (pendiente) {
            // Red marks the button as having pending items; otherwise the default button look is
            // put back.
            btn.setBackgroundColor(Color.parseColor("red"));
        } else {
            btn.setBackgroundDrawable(getResources().getDrawable(
                    android.R.drawable.btn_default));
        }
    }

    private void downloadChecklistTrabajos() {

        try {

            List<LineaOT> lineas = DataContext.getOrdenesTrabajo()
                    .getLineasByIdOrdenTrabajo(orden.getId());

            // Sólo se descargan si todas las líneas tienen fecha de traspaso
            boolean needDownload = true;
            // A single line without a transfer date blocks the download; an empty list of lines
            // leaves needDownload true, so the download still runs.
            for (LineaOT linea : lineas) {
                if (linea.getFechaTraspaso() == null) {
                    needDownload = false;
                    break;
                }
            }

            if (needDownload) {
                SyncTask task = new SyncTask(this, R.string.sync_trabajos_ot, new OnSyncTaskEvent() {

                    @Override
                    public void onFinish() {
                        // The list is reloaded from storage once the sync ends, so newly
                        // downloaded works are shown.
                        loadTrabajos(true);
                    }
                });

                task.setTag(orden);
                // The order is passed as the tag so the sync task knows which order's works to
                // fetch; 31 selects that kind of sync.
                task.execute(31);
            }
        } catch (Exception e) {
            Log.e("FichaEngraseActivity", e);
        }

    }

    private void loadTrabajosRealizados(boolean refreshList) {

        if (trabajos == null || refreshList) {
            trabajos = DataContext.getOrdenesTrabajo().getTrabajosList(orden,
                    !Company.isElite() && !Company.isISL() && !Company.isCamprubi() && !Company.isRuiz()
                            && !Company.isMelco() && !Company.isExcelsior() && !Company.isEbyp() && !Company.isAstura());
        }

        ListView lv = (ListView) findViewById(R.id.lista_trabajos_realizados);

        if (lv != null) {
            lv.setAdapter(new LineasTrabajosOTAdapter(this, R.layout.trabajos_ot_fin_row,
                    trabajos, isEditable ? trabajoListener : null, linea.getTrabajo(), linea, Company.isExcelsior()));
        }
    }

    /**
     * Carga de la lista de trabajos
     */
    private void loadTrabajos(boolean refreshList) {

        if (trabajos == null || refreshList) {
            trabajos = DataContext.getOrdenesTrabajo().getTrabajosList(orden,
                    !Company.isElite() && !Company.isISL() && !Company.isCamprubi() && !Company.isRuiz()
                            && !Company.isMelco() && !Company.isExcelsior() && !Company.isEbyp() && !Company.isAstura()
                            && !Company.isYelamos() && !Company.isPlenoVivir());

            if (Company.isElite() || Company.isAstura()) {
                if (trabajos != null && !trabajos.isEmpty()) {
                    // Si es una nueva línea de OT, por defecto todos los
                    // trabajos estan marcados como no finalizados
                    if (linea.getFechaFin() == null) {
                        // A line with no end date is treated as new, so every work starts
                        // unticked.
                        for (LineaTrabajoOT trabajo : trabajos) {
                            trabajo.setFinalizado(false);
                        }
                    } else {
                        for (LineaTrabajoOT trabajo : trabajos) {
                            // Otherwise a work is ticked only if its id appears in the line's
                            // stored works text; works not found there keep the value they were
                            // loaded with.
                            if (linea.getTrabajos() != null && linea.getTrabajos().contains(String.valueOf(trabajo.getId()))) {
                                trabajo.setFinalizado(true);
                            }
                        }
                    }
                }
            }

            // Para mostrar sólo los trabajos en Maber
            if (Company.isMaber()) {
                if (trabajos != null && !trabajos.isEmpty()) {
                    List<LineaTrabajoOT> trabajosCambio = new ArrayList<>();
                    for (LineaTrabajoOT trabajo : trabajos) {
                        // Only entries whose phase type is "T" are kept; if none match, the list
                        // ends up empty.
                        if (trabajo.getTipoFase() != null && trabajo.getTipoFase().equals("T")) {
                            trabajosCambio.add(trabajo);
                        }
                    }
                    // The old list is cleared before it is replaced, so no other reference to it
                    // keeps the stale entries.
                    trabajos.clear();
                    trabajos = trabajosCambio;
                }
            }

            if (Company.isEbyp()) {
                // While the line can be edited, every work is reset to unfinished with no end
                // date, so the operator marks them again.
                if (trabajos != null && !trabajos.isEmpty() && isEditable) {
                    for (LineaTrabajoOT trabajo : trabajos) {
                        trabajo.setFinalizado(false);
                        trabajo.setFechaFin(null);
                    }
                }
            }

            if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()) {
                if (trabajos != null && !trabajos.isEmpty()) {
                    List<LineaTrabajoOT> trabajosCambio = new ArrayList<>();
                    String aux = "";
                    for (LineaTrabajoOT trabajo : trabajos) {
                        // A header row holding the phase type, verification and phase is inserted
                        // each time the phase type changes. This assumes the works come grouped by
                        // phase type; for example, types A, A, B give header A, two works, header
                        // B, one work.
                        if (trabajo.getTipoFase() != null && !aux.equals(trabajo.getTipoFase())) {
                            trabajosCambio.add(new LineaTrabajoOT(trabajo.getTipoFase()+" "+trabajo.getVerificacion()+" "+trabajo.getFase()));
                        }
                        trabajosCambio.add(trabajo);
                        // The last type is updated even when it is null, so a null type never
                        // produces a header.
                        aux = trabajo.getTipoFase();
                    }
                    trabajos.clear();
                    trabajos = trabajosCambio;
                }
            }

        }

        ListView lv = (ListView) findViewById(R.id.lista_trabajos);

        if (lv != null) {
            int layout = android.R.layout.simple_list_item_1;

            // The layout checks run in order and each later match overrides the earlier ones; the
            // check-based layout wins last, except for Delval.
            if (Company.isYelamos() || Company.isPolo() || Company.isNorte() || isMecano
                    || Company.isAsmon() || Company.isBeltran() || Company.isBosa() || Company.isBosaWB() || Company.isSetel()
                    || Company.isIlles() || Company.isMarenostrum()) {
                layout = R.layout.trabajos_ot_row;
            }
            if (Company.isLazaro()) {
                layout = R.layout.trabajos_ot_lazaro;
            }

            if (Company.isGta() || Company.isPhilbert() || Company.isSarek()) {
                layout = R.layout.trabajos_ot_gta;
            }

            if (isTrabajosConCheck() && !Company.isDelval()) {
                layout = R.layout.trabajos_ot_fin_row;
            }

            lv.setAdapter(new LineasTrabajosOTAdapter(this, layout,
                    trabajos, isEditable ? trabajoListener : null, linea.getTrabajo(), linea, Company.isExcelsior()));
        }
    }

    private boolean isFirstLineaOT(int id) {
        return DataContext.getOrdenesTrabajo()
                .getLineasByIdOrdenTrabajo(id).isEmpty();
    }

    /**
     * Carga de la lista de recordatorios según la id del aparato.
     */
    private void loadRecordatorios() {

        // Reminders belong to a device, so with no device code there is nothing to load and no new
        // reminder can be added.
        if (StringUtils.isEmpty(orden.getCodigoAparato())) {
            findViewById(R.id.btnAddRecordatorio).setVisibility(View.INVISIBLE);
            return;
        }

        String mSelect = null;
        if (Company.isDomingo()) {

            // Domingo filters reminders by the status chosen in the spinner, with "T" as the
            // default.
            mSelect = ViewUtils.getSpinnerView(this, R.id.select_status_recordatorio, "T");
        }

        List<Recordatorio> recordatorios = DataContext.getRecordatorios().getByCodigoAparato(
                orden.getCodigoAparato(), DorderelApplication.getCodigoOperario(),
                DorderelApplication.getConfig().isVerTodosRecordatorios(), Company.isDomingo(),
                mSelect, Company.isGeXXI());

        final ListView lv = (ListView) findViewById(R.id.list_recordatorios);

        if (lv != null) {
            int layout = Company.isCamprubi() ? R.layout.recordatorios_principal_row : R.layout.recordatorios_row;
            final RecordatoriosAdapter mAdapterRecordatorio = new RecordatoriosAdapter(this, layout,
                    recordatorios, linea.getFechaFin() != null && !Company.isAscensa(), "R",
                    linea.getId(),true);
            lv.setAdapter(mAdapterRecordatorio);

            // For Elevan a new line starts with the lubrication marked as done; this has to be set
            // before the values are shown further down.
            if (isNewLine && Company.isElevan()) {
                linea.setEngraseRealizado(true);
            }
            // Si la línea no está finalizada se mostrará el botón de nuevo recordatorio.
            if (linea.getFechaFin() == null && !Company.isMalift()) {
                findViewById(R.id.btnAddRecordatorio).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(
                                    View v) {

                                Intent i = new Intent(FichaOrdenTrabajoActivity.this,
                                        FichaRecordatorioActivity.class);
                                i.putExtra("CODIGO_APARATO", orden.getCodigoAparato());
                                i.putExtra("PARAM_TIPO",
                                        "R");
                                i.putExtra("PARAM_IDREL",
                                        linea.getId());

                                if (Company.isAlapont() && orden != null) {
                                    i.putExtra("PARAM_NUMOT", orden.getNumOT());
                                    i.putExtra("PARAM_EJEOT",
                                            String.valueOf(orden.getEjercicio()));
                                    i.putExtra("PARAM_NEGOT", orden.getNegocio());
                                }

                                startActivityForResult(i,
                                        10);
                            }
                        });

                lv.setLongClickable(true);
                registerForContextMenu(lv);
                lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {

                        // The clicked position is stored in the list's tag so the context menu
                        // handler knows which reminder it is for.
                        lv.setTag(position);
                        openContextMenu(lv);

                        return true;

                    }
                });

                if(Company.isAPM()){

                    findViewById(R.id.frame_tipo).setVisibility(View.VISIBLE);
                    filterText = (EditText) findViewById(R.id.search_box_recordatorios);

                    if (filterText!=null) {
                        filterText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showTipos();
                            }
                        });
                    }

                    ImageButton delType = (ImageButton) findViewById(R.id.btndelTipo);

                    if(delType!=null){
                        delType.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clearing the text fires the watcher, which removes the filter.
                                filterText.setText("");
                            }
                        });
                    }

                    // The current text is applied as a filter once before the watcher is added, so
                    // the list shows the filtered state straight away.
                    mAdapterRecordatorio.getFilter().filter(filterText.getText());

                    filterText.setVisibility(View.VISIBLE);

                    filterText.addTextChangedListener(new TextWatcher(){

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            Log.e("","");
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if(mAdapterRecordatorio!=null){
                                mAdapterRecordatorio.getFilter().filter(s);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            Log.e("","");
                        }
                    });


                }

            } else {
                findViewById(R.id.btnAddRecordatorio).setVisibility(View.INVISIBLE);
            }
            if(Company.isElevan()) {
                ViewUtils.fillString(this, R.id.observaciones_engrase, linea.getObservacionesAscensor());
                ViewUtils.fillBoolean(this, R.id.realizar_engrase, linea.isEngraseRealizado());
            }
        }
    }

}
