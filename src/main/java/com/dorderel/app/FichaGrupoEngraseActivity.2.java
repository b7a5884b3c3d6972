package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.config.FirmasConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Engrase;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Editing screen for one GrupoEngrase, shown as tabs in a ViewPager. Page 0 lists the engrases,
 * page 1 holds the signatures, and pages for billing or expenses are added per company.
 */
public class FichaGrupoEngraseActivity extends Activity {

    private boolean isCodigoBarrasActivo;

    private boolean isNewGrupo;
    private User usuario;
    private ViewsAdapter viewsAdapter;
    private String fromParte;
    private String paramTipo;

    private boolean isMecano;
    private boolean isInapelsa;
    private boolean isVertitec;
    private boolean refreshLines;
    private boolean isRamaseGava;

    private GrupoEngrase grupo;
    private ViewPager pager;
    private static final int[] CONTENT_VIEWS = {R.layout.grupo_engrases, R.layout.grupo_engrases_edit_page1 };
    private static final int[] CONTENT_TITLES = {R.string.aparatos, R.string.firmas };

    private boolean isRubori;

    private static final int[] CONTENT_TITLES_ZUATZU = {R.string.puertas, R.string.firmas };
    private static final int[] CONTENT_TITLES_CCMEDICO = {R.string.equipo, R.string.firmas };

    private static final int[] CONTENT_TITLES_ENERGIA = {R.string.instalaciones, R.string.firmas };
    private static final int[] CONTENT_VIEWS_VERTITEC = {R.layout.grupo_engrases, R.layout.grupo_engrases_edit_page1, R.layout.factura_edit };
    private static final int[] CONTENT_TITLES_VERTITEC = {R.string.aparatos, R.string.firmas, R.string.facturacion };

    private static final int[] CONTENT_TITLES_PORTISA = {R.string.puertas, R.string.firmas };

    private boolean isOlder = false;
    private class SaveEngraseAction extends ActionBar.AbstractAction {
        public SaveEngraseAction() {
            super(R.drawable.ic_menu_edit);
        }
        @Override
        public void performAction(View view) {
            doAccept();
        }
    }

    private class CancelEngraseAction extends ActionBar.AbstractAction {
        public CancelEngraseAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }
        @Override
        public void performAction(View view) {
            doCancel();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_tabs);
        isInapelsa = Company.isInapelsa();
        isVertitec = Company.isVertitec() || Company.isBidea() || Company.isMitopu();
        isMecano = Company.isMecano();

        isRubori = Company.isRubori();
        isRamaseGava = Company.isRamaseGa();
        refreshLines = true;
        Intent intent = getIntent();
        BarcodeInfo barcodeInfo;
        int engraseId = -1; String barcode = null; boolean noCreaGrupoActivo = true;

        // A saved state wins over the launch intent. Once grupo is restored here, the extras block
        // below is skipped, so a recreated activity keeps its saved group.
        if(savedInstanceState != null && savedInstanceState.containsKey("ID_GRUPO")){
            grupo = DataContext.getGrupoEngrases().getById( savedInstanceState.getInt("ID_GRUPO"));
            isNewGrupo = savedInstanceState.getBoolean("ISNEWGRUPO", isNewGrupo);
            paramTipo = savedInstanceState.getString("PARAM_TIPO");
            fromParte = savedInstanceState.getString("PARAM_IS_FROM_PARTE");
        }

        usuario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Extras are read only when no group was restored. ID_ENGRASE, BARCODE and the
            // grouping flag therefore count only on the first creation.
            if (extras != null && grupo == null) {
                if (extras.containsKey("ID_GRUPO")) {
                    grupo = DataContext.getGrupoEngrases().getById(extras.getInt("ID_GRUPO"));
                }
                if (extras.containsKey("ID_ENGRASE")) {
                    engraseId = extras.getInt("ID_ENGRASE");
                }
                if (extras.containsKey("BARCODE")) {
                    barcode = extras.getString("BARCODE");
                }
                if (extras.containsKey("PARAM_NO_GROUPING")) {
                    noCreaGrupoActivo = extras.getBoolean("PARAM_NO_GROUPING", true);
                }
                if(extras.containsKey("PARAM_OLDER")) {
                    isOlder = extras.getBoolean("PARAM_OLDER", true);
                }
                paramTipo = extras.getString("PARAM_TIPO");
                fromParte = extras.getString("PARAM_IS_FROM_PARTE");
            }

        }
        // These companies never create an active group, whatever the intent asked for.
        if (Company.isDomotech() || Company.isTeide() || Company.isBaseRetec() || Company.isPadilla() || Company.isAlapontSL() || Company.isIbasa() || Company.isElevaMediterraneo() || Company.isKarbar() || Company.isReincar() || Company.isAisdel() || Company.isBaseAisdel() || Company.isElevan() || Company.isEbyp() || Company.isJaDelCampo()) {
            noCreaGrupoActivo = true;
        }
        // This runs after the list above, so for Maninter and CORCAN the value false always wins.
        if (Company.isManinter() || Company.isCORCAN()) {
            noCreaGrupoActivo = false;
        }
        // The BarcodeInfo is built even when barcode is null, because addEngrase receives it
        // either way.
        barcodeInfo = new BarcodeInfo(barcode);
        ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
        if (Company.isTecvalift()) {
            actionBar.setTitle(getString(R.string.eng));
        } else {
            actionBar.setTitle(R.string.engrase);
        }

        if (Company.isZuatzu() || Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
            viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES_ZUATZU);
        } else if (Company.isSorenEnergia()) {
            viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES_ENERGIA);
        } else if (Company.isCCMedico()) {
            viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES_CCMEDICO);
        } else if (Company.activarModuloFacturacion()) {
            viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_VERTITEC, CONTENT_TITLES_VERTITEC);
        } else if (Company.isPortisa()){
            viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES_PORTISA);
        } else {
            viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
        }
        if (Company.isMaquinas()) {
            viewsAdapter.setPageTitle(0, "Máquinas");
        }
        if (Company.isISL() || Company.isManinter()) {
            viewsAdapter.setPageTitle(0, "Instalaciones");
        } else if (Company.isExtinsa()) {
            viewsAdapter.setPageTitle(0, "Instalación");
        }
        if (Company.hasGastos()) {
            viewsAdapter.addPage(R.layout.gastos_list, "Gastos");
        }
        if(Company.isErsce() && !StringUtils.isEmpty(paramTipo)){
            viewsAdapter.changeLayout(R.layout.grupo_engrases_edit_page1,R.layout.grupo_engrases_edit_page1_ersce_metro);
        }
        if(Company.isCamprubi()) {
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
        }

        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
            @Override
            public void onInstatiateItem(View root, int position) {
                // Only pages after the first are locked. A finished group (fechaFin set) still
                // shows its engrase list, but its signature and other pages are read-only.
                if (position > 0) {
                    if (grupo != null && grupo.getFechaFin() != null) {
                        ViewUtils.enableControls(root, false);
                    }
                }
            }
            @Override
            public void onViewsLoaded(){
                loadModel();
                loadEngrases();
            }

        });
        pager = (ViewPager) findViewById(R.id.pager);
        // Every page is kept alive so its controls hold their values. updateModel reads them when
        // the tab changes or the state is saved, so a destroyed page would lose its edits.
        pager.setOffscreenPageLimit(viewsAdapter.getCount()); // Do not destroy views
        pager.setAdapter(viewsAdapter);

        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Ignored
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Ignored
            }

            @Override
            public void onPageSelected(int position) {

                // Edits from the page being left are copied into grupo before loadModel refreshes
                // the controls from it. Swapping these two calls would throw those edits away.
                updateModel();
                updateModelFacturacion();
                loadPage(position);
                loadModel();
                // Positions 0 and 1 are fixed. The Gastos page is added at the end, so it is found
                // by its layout id rather than by its index.
                int current = viewsAdapter.getPageLayoutId(position);
                if (position == 0) {
                    loadEngrases();
                } else if (position == 1) {
                    loadFirmas();
                } else if (current == R.layout.gastos_list) {
                    loadGastos(false);
                }

            }
        });
        // The OR keeps a true value restored from the saved state. Without it, a new group that
        // was already stored would count as existing after recreation.
        isNewGrupo |= (grupo == null);

        if (grupo == null) {
            if (Company.isAsmon()) {
                DataContext.getFichajes().finalizaAbiertosTipo("C");
            }
            // An open group that already contains this engrase is reused before a new one is
            // created.
            grupo = DataContext.getGrupoEngrases().getActiveGrupoByIdEngrase(engraseId);
            if (grupo == null) {
                grupo = new GrupoEngrase();
                if(!Company.isDurango()) {
                    grupo.setFechaInicio(new Date());
                }
                grupo.setFechaEntrada(new Date());
                if(Company.isDurango() && DorderelApplication.getCodigoOperario().equals("0003") && DorderelApplication.getCodigoOperarioGenerico() != null){
                    grupo.setCodigoOperario2(DorderelApplication.getCodigoOperarioGenerico());
                }
                if(Company.isDurango()) {
                    grupo.setCodigoOperario(DorderelApplication.getCodigoOperario());
                }else {
                    grupo.setCodigoOperario(DorderelApplication.getCodigoOperario());
                }
                grupo.setImprimirFotos(DorderelApplication.isImprimirFotosParte());
                grupo.setAnterior(isOlder);
                grupo.setCuestionarioId("EMAIL");
                if (Company.isTeide() || Company.isTsi()) {
                    // The start time is replaced with network time when the task finishes. By then
                    // the group has already been stored at the update below, so the new time is
                    // saved only by a later update.
                    AsyncTask<Void, Void, Date> task = new AsyncTask<Void, Void, Date>() {
                        @Override
                        protected Date doInBackground(Void... params) {
                            return NetworkTime.getInternetTimeSync();
                        }

                        @Override
                        protected void onPostExecute(Date date) {
                            if (date != null) {
                                grupo.setFechaInicio(date);
                            }
                        }
                    };
                    task.execute();
                }

                grupo.setFechaDesplazamiento(
                        DataContext.getUsers().getFechaUltimaAccion(grupo.getCodigoOperario(),
                                Company.isYelamos()));

                // Travel time is set 30 minutes before the start, for example a start at 10:00
                // gives 9:30. This replaces the value from the last user action.
                if (Company.isElite() || Company.isAstura()) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(grupo.getFechaInicio());
                    cal.add(Calendar.MINUTE, -30);
                    grupo.setFechaDesplazamiento(cal.getTime());
                } else if (Company.isNexoted()) {
                    grupo.setFechaDesplazamiento(grupo.getFechaInicio());
                }
                // The group is stored before engrases are added, so it has an id for them and for
                // deleting the signatures.
                DataContext.getGrupoEngrases().update(grupo);
                if (Company.isExcel() || Company.isAutomatismosHuelva()) {

                    // Every pending engrase of the same aparato goes into the group without
                    // barcode data. The requested engrase is added by itself only when none are
                    // pending.
                    String codAparato = DataContext.getEngrases().getById(engraseId)
                            .getCodigoAparato();
                    final List<Engrase> pendientes = DataContext.getEngrases()
                            .getEngrasesPendientesByCodigoAparato(codAparato);
                    for (Engrase e : pendientes) {
                        addEngrase(e.getId(), null, noCreaGrupoActivo);
                    }
                    if (pendientes.isEmpty()) {
                        addEngrase(engraseId, barcodeInfo, noCreaGrupoActivo);
                    }
                } else {
                    addEngrase(engraseId, barcodeInfo, noCreaGrupoActivo);
                }
                verificaEngrasesRealizados();
                // Signature files left under this operator and group id are removed, so a new
                // group starts with no signatures.
                Storage.deleteFirmas(Company.getRootPath() + "/engrases/E", grupo.getCodigoOperario(), grupo.getId());


            }
            // This applies to reused groups as well as new ones, for every company except Lazaro.
            if (!Company.isLazaro()) {
                grupo.setFinalizado(true);
            }


        }

        // A null fechaFin means the group is still open. Only then is the save action offered.
        if (grupo.getFechaFin() == null) {
            actionBar.setHomeAction(new SaveEngraseAction());
        } else {
            if (Company.isCamprubiDorderelE()) {
                ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
            }
        }

        // The argument tells creaFacturacion whether the group is still editable.
        if (Company.activarModuloFacturacion()) {
            creaFacturacion(grupo.getFechaFin() == null);
        }

        // The tab is restored after the pages and the listener are set up.
        if(savedInstanceState != null){
            indicator.setCurrentItem(savedInstanceState.getInt("tab", 0));
        }

        if (!(Company.isGyH() || Company.isMaquinas() || Company.isPuertas() || Company.isEnier() || Company.isExtinsa() || Company.isSorenEnergia()) ) {
            actionBar.addAction(new ShowAvisosPendientesAction(this));
        }
        actionBar.addAction(new CancelEngraseAction());

        // For Levagalia, barcodes are active for every operator except 0023, whatever the global
        // setting says.
        isCodigoBarrasActivo = (DorderelApplication.isCodigoBarrasActivo() || (Company.isLevagalia() && !StringUtils.isEquals(DorderelApplication.getCodigoOperario(), "0023")));
        if (isVertitec && grupo.getFechaFin() == null) {
            if (grupo.getEngrases() != null && !grupo.getEngrases().isEmpty()) {
                String cod = grupo.getEngrases().get(0).getCodigoAparato();
                Aparato aparato = DataContext.getAparatos().getByCodigoAparato(cod);
                if (aparato != null) {
                    String firmante = StringUtils.getServicio(aparato.getServicios(), "Contacto", true);
                    grupo.setFirmante(firmante);
                }
            }
        }
        if(Company.isAsmon() && grupo.getEngrases() != null && !grupo.getEngrases().isEmpty()) {
            String cod = grupo.getEngrases().get(0).getCodigoAparato();
            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(cod);
            // The warning appears when the next inspection date is today or earlier and the
            // aparato has no contract. The dialog cannot be dismissed except by its button.
            if (aparato != null && aparato.getFechaProximaInspeccion() != null && aparato.getFechaProximaInspeccion().compareTo(new Date()) <= 0 && !aparato.isContratado()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Inspeccion caducada no contratada del aparato " + cod + ". Parar ascensor")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        if(Company.isSerkiERP() || Company.isNeuliftInmape()){
            if(grupo != null && grupo.getEngrases() != null && !grupo.getEngrases().isEmpty()){
                String cod = grupo.getEngrases().get(0).getCodigoAparato();
                if(cod!=null) {
                    // The aparato is synced off the UI thread. The toast shows once the task
                    // finishes; doInBackground always returns an empty string, so the result is
                    // not checked.
                    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            SyncData syncData = new SyncData(FichaGrupoEngraseActivity.this);
                            syncData.syncAparato(cod);
                            return "";
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            Toast.makeText(FichaGrupoEngraseActivity.this, "Datos aparato actualizado", Toast.LENGTH_LONG).show();
                        }
                    };
                    task.execute();
                }

            }
        }

        // This runs last, so for Durango it overrides any firmante set above, even on reopened
        // groups.
        if(Company.isDurango()) {
            grupo.setFirmante("Ausente");
            grupo.setIncidenciaFirma(1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The group is written to the database because only its id goes into the bundle. A restore
        // reloads it by id, so unsaved edits would otherwise be lost.
        updateModel();
        DataContext.getGrupoEngrases().update(grupo);
        outState.putInt("tab", pager.getCurrentItem());
        outState.putInt("ID_GRUPO", grupo.getId());
        outState.putBoolean("ISNEWGRUPO", isNewGrupo);
        outState.putString("PARAM_TIPO",paramTipo);
        outState.putString("PARAM_IS_FROM_PARTE",fromParte);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadModel();

    }

    /**
     * Saving only goes ahead through preSaveModel after the user confirms.
     */
    private void doAccept() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_grabar_engrase)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, (dialog, id) -> preSaveModel())
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without discarding the group and without setting a result.
        finish(); // También hay acción cancelar intentalo con ella.
    }

    private void doCancel() {
        // An open group needs confirmation before it is discarded. A finished group just closes
        // with RESULT_CANCELED.
        if (grupo.getFechaFin() == null) {
            AlertDialog.Builder builderVilber = new AlertDialog.Builder(this);
            // For Vilber, saying yes to the first dialog opens this second one. Here "no" closes
            // the screen without discarding anything.
            if(Company.isVilber()){
                builderVilber.setMessage(getText(R.string.Descartar))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                discardModel();
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msg_cancelar_engrase)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            if(!Company.isVilber()){

                                discardModel();
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }else {
                                builderVilber.create().show();
                            }

                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Fills the signature-incidence spinner with the option set for each company. Limarlift and
     * Macpuarsa refill it only on page 1; the other branches refill it on every page change.
     */
    private void loadPage(int position) {
        if (position == 1 && Company.isLimarlift()) {
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_ot_array);
        } else if (position == 1 && Company.isMacpuarsa()) {
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_mp);
        } else if (Company.isBaseRetec()) {
            if (Company.isPuertasSap() || Company.isAlfonsoCirera() || Company.isPortesPac() || Company.isPuertasJurado() || Company.isSarek() || Company.isMansergas()) {
                ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_puertasSap);
            } else if (Company.isIntegramatic() || Company.isRpaAutmatismos()) {
                ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Intergramatic);
            } else {
                ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_retec);
            }
        } else if (Company.isAlapontSL()) {
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_extintores);
        } else if (Company.isAndes() || Company.isPlenoVivir()) {
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_andes);
        } else if (Company.isAPM()) {
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_apm);
        } else if(Company.isCamprubiDorderelE()) {

            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);

            // The stored incidence is selected again because refilling the spinner resets its
            // selection.
            ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, grupo.getIncidenciaFirma());
        }else if(Company.isAlapont()){
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Alapont);
        }else if(Company.isMelco()){
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_melco);
        }else if(Company.isPadilla() || Company.isManinter() || Company.isKarbar() || Company.isReincar()){
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_padilla);
        }else if(Company.isImeleva()){
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_imeleva);
        }else if(Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()){
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_aisdel);
        }else if(Company.isFramidasa()){
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, FirmasConfig.firmasConfig().getStringsIncidenciasFirma());
        }
        // This runs after the chain above, so for Duplex this option set replaces any set chosen
        // there.
        if(Company.isDuplex()){
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_duplex);
        }
    }

}
