package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.app.pageHandlers.GesDocAparatoPageHandler;
import com.dorderel.config.DorderelConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Administrador;
import com.dorderel.models.Anomalia;
import com.dorderel.models.Aparato;
import com.dorderel.models.Card;
import com.dorderel.models.Parte;
import com.dorderel.models.Recordatorio;
import com.dorderel.service.SyncData;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.ShowHistoricoPartesAction;
import com.dorderel.utils.ShowOTsPendientesAction;
import com.dorderel.utils.ShowPedidosAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.UIAdminHelper;
import com.dorderel.utils.UIClientHelper;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;
import java.util.Calendar;
import java.util.Date;

public class FichaParteActivity extends Activity implements OnEditTrabajoOperarioListener,ICodigoAparato,OnEditContactoListener {

    /**
     * Each layout array here is read together with the title array of the same variant by index,
     * so both must keep the same length and order.
     */
    private static final int[] CONTENT_VIEWS = new int[] {
            R.layout.partes_edit_page1,
            R.layout.recordatorios,
            R.layout.contactos_edit_full,
            R.layout.partes_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.partes_edit_firmas,
            R.layout.fotos_list
    };
    private static final int[] CONTENT_TITLES = new int[] {
            R.string.parte,
            R.string.recordatorio,
            R.string.contactos,
            R.string.accion,
            R.string.resolucion,
            R.string.materiales,
            R.string.firmas,
            R.string.fotos
    };

    private static final int[] CONTENT_VIEWS_RETEC = new int[] {
            R.layout.partes_edit_page1,
            R.layout.recordatorios,
            R.layout.contactos_edit_full,
            R.layout.fotos_list,
            R.layout.materiales,
            R.layout.avisos_edit_page4,
            R.layout.partes_edit_firmas
    };
    private static final int[] CONTENT_TITLES_RETEC = new int[] {
            R.string.parte,
            R.string.recordatorio,
            R.string.contactos,
            R.string.fotos,
            R.string.materiales,
            R.string.resolucion,
            R.string.firmas,
    };

    private static final int[] CONTENT_TITLES_TECVALIFT = new int[] {
            R.string.parte,
            R.string.recordatorio,
            R.string.contactos,
            R.string.observaciones,
            R.string.resolucion,
            R.string.materiales,
            R.string.firmas,
            R.string.fotos
    };

    private static final int[] CONTENT_VIEWS_APM = new int[] {
            R.layout.partes_edit_page1,
            R.layout.recordatorios,
            R.layout.contactos_edit_full,
            R.layout.partes_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.fotos_list,
            R.layout.partes_edit_firmas,
    };
    private static final int[] CONTENT_TITLES_APM = new int[] {
            R.string.parte,
            R.string.recordatorio,
            R.string.contactos,
            R.string.accion,
            R.string.resolucion,
            R.string.materiales,
            R.string.fotos,
            R.string.firmas
    };

    private static final int[] CONTENT_TITLES_RAMASE_GAVA = new int[] {
            R.string.parte,
            R.string.recordatorio,
            R.string.contactos,
            R.string.accion,
            R.string.resolucion,
            R.string.observaciones_interes,
            R.string.horas_calidad,
            R.string.materiales,
            R.string.firmas,
            R.string.fotos
    };

    private static final int[] CONTENT_TITLES_SOREN = new int[] {
            R.string.parte_soren,
            R.string.recordatorio,
            R.string.contactos,
            R.string.accion,
            R.string.resolucion,
            R.string.materiales,
            R.string.firmas,
            R.string.fotos
    };

    private static final int[] CONTENT_VIEWS_JOHIMA = new int[] {
            R.layout.partes_edit_page1,
            R.layout.recordatorios,
            R.layout.partes_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.partes_edit_firmas,
            R.layout.materiales,
            R.layout.contactos_edit_full,
            R.layout.fotos_list
    };
    private static final int[] CONTENT_TITLES_JOHIMA = new int[] {
            R.string.parte,
            R.string.recordatorio,
            R.string.accion,
            R.string.resolucion,
            R.string.firmas,
            R.string.materiales,
            R.string.contactos,
            R.string.fotos
    };

    /**
     * This reduced variant has five pages, with no reminders, contacts or action tab.
     */
    private static final int[] CONTENT_VIEWS_GyH = new int[] {
            R.layout.partes_edit_page1,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.partes_edit_firmas,
            R.layout.fotos_list
    };

    private static final int[] CONTENT_TITLES_GyH = new int[] {
            R.string.parte,
            R.string.resolucion,
            R.string.materiales,
            R.string.firmas,
            R.string.fotos,
    };


    private static final int[] CONTENT_VIEWS_ELALUZA = new int[] {
            R.layout.partes_edit_page1,
            R.layout.recordatorios,
            R.layout.contactos_edit_full,
            R.layout.partes_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.observaciones_edit,
            R.layout.partes_edit_firmas,
            R.layout.fotos_list
    };
    private static final int[] CONTENT_TITLES_ELALUZA = new int[] {
            R.string.parte,
            R.string.recordatorio,
            R.string.contactos,
            R.string.accion,
            R.string.resolucion,
            R.string.materiales,
            R.string.observaciones_interes,
            R.string.firmas,
            R.string.fotos
    };

    /**
     * In this variant the reminders tab comes first and the parte tab second.
     */
    private static final int[] CONTENT_VIEWS_LEVAGALIA = new int[] {
            R.layout.recordatorios,
            R.layout.partes_edit_page1,
            R.layout.contactos_edit_full,
            R.layout.partes_edit_page3,
            R.layout.avisos_edit_page4,
            R.layout.materiales,
            R.layout.partes_edit_firmas,
            R.layout.fotos_list
    };
    private static final int[] CONTENT_TITLES_LEVAGALIA = new int[] {
            R.string.recordatorio,
            R.string.parte,
            R.string.contactos,
            R.string.accion,
            R.string.resolucion,
            R.string.materiales,
            R.string.firmas,
            R.string.fotos
    };

    private static final int[] CONTENT_VIEWS_EVEREST = new int[] {
            R.layout.partes_edit_page1,
            R.layout.partes_edit_fichaje,
            R.layout.checklist,
            R.layout.avisos_edit_page4,
            R.layout.fotos_list,
            R.layout.partes_edit_firmas,
    };

    private Administrador admin;
    private Aparato aparato;
    private Anomalia anomalia;
    private UIAdminHelper adminHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_tabs);
        ActionBar bar = (ActionBar) findViewById(R.id.actionbar);

        isVertitec = Company.isVertitec() || Company.isBidea();
        isDepablos = Company.isDepablos() || Company.isAswen();
        isPolo = Company.isPolo();
        isMecano = Company.isMecano();
        isIntegral = Company.isIntegral();
        verDatosTecnicos = Company.isEuroascensores()||Company.isSerki()||Company.isMagar()||isPolo||
                Company.isTeams()||Company.isAsgonza()||Company.isJarama()||Company.isInel();
        isSoren = Company.isSoren();
        isInyman=Company.isInyman();
        isAlapont=Company.isAlapont();
        isJohima = Company.isJohima();
        isPuertas = Company.isPuertas();
        isRamaseGava = Company.isRamaseGa();
        if (isSoren){
            bar.setTitle(getString(R.string.nota));
        }else if (Company.isEverest()||Company.isUtebo()||Company.isQualityLimp()) {
            bar.setTitle(R.string.trabajo);
        }else{
            bar.setTitle(R.string.parte);
        }
        if (isJohima){
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_JOHIMA, CONTENT_TITLES_JOHIMA);
        }else if (isSoren){
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES_SOREN);
        }else if (isPuertas){
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_GyH, CONTENT_TITLES_GyH);
        } else if (isRamaseGava) {
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_RAMASE_GAVA, CONTENT_TITLES_RAMASE_GAVA);
        }else if (Company.isElevan()) {
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ELALUZA, CONTENT_TITLES_ELALUZA);
        }else if (Company.isLevagalia()){
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_LEVAGALIA, CONTENT_TITLES_LEVAGALIA);
        }else if (Company.isAPM()) {
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_APM, CONTENT_TITLES_APM);
        }else if (Company.isTecvalift()) {
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES_TECVALIFT);
        }else if (Company.isEverest()||Company.isUtebo()||Company.isQualityLimp()){
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_EVEREST, CONTENT_TITLES_EVEREST);
        }else if (Company.isRpaAutmatismos()){
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_RPAAUTOMATISMOS, CONTENT_TITLES_RPAAUTOMATISMOS);
        }else if (Company.isBaseRetec() || Company.isAlapontSL()) {
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_RETEC, CONTENT_TITLES_RETEC);
        }else if (Company.isJaDelCampo()){
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_JADELCAMPO, CONTENT_TITLES_JADELCAMPO);
        }else{
            this.viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
        }
        if (Company.isYelamos()){
            DorderelApplication.isInFicha = true;
        }else if (Company.isOctavio()){
            // The reminders tab is inserted at index 2.
            this.viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 2);
        }

        // Elimina los contactos del parte
        if  (Company.isCentral() ||
                Company.isIberGruas()   ||
                Company.isBataller()    ||
                Company.isElevaris()    ||
                Company.isAscensoresMarin() ||
                Company.isAitana()      ||
                Company.isSesElevacion() ||
                Company.isBadescu()     ||
                Company.isElevador()    ||
                Company.isPortesFernandez()    ||
                Company.isIntegramatic()||
                Company.isDasan()||
                Company.isEMSI()||
                Company.isAscel()||
                Company.isCatalanaGrup()||
                Company.isPuertasSap()||
                Company.isAlfonsoCirera()||
                Company.isPortesPac()||
                Company.isPuertasJurado()||
                Company.isSarek()||
                Company.isMansergas()||
                Company.isPaneBianco()||
                Company.isGeval()||
                Company.isABA()||
                Company.isToplevel()||
                Company.isServiates()||
                Company.isMeleva()||
                Company.isElevabal()||
                Company.isHeras()||
                Company.isAisdel()||
                Company.isBaseAisdel()||
                Company.isCCMedico()||
                Company.isAso()||
                Company.isCiasur()||
                Company.isRpaAutmatismos()||
                Company.isAltair()||
                Company.isReco()||
                Company.isSerkiERP()||
                Company.isNeuliftInmape()||
                Company.isTarazona()||
                Company.isBSE()||
                Company.isAlcala()||
                Company.isMoovintec()||
                Company.isHerclem()||
                Company.isElevatex()||
                Company.isZaragoza()||
                Company.isElectricidadAragon()||
                Company.isEbyp()||
                Company.isKronolift()||
                Company.isDepablosERP()||
                Company.isDurango()||
                Company.isArtel()||
                Company.isOELCUN()||
                Company.isServoValles()||
                Company.isXipdor()
                ){
            this.viewsAdapter.removePage(R.layout.contactos_edit_full);
        }
        if (Company.isAlcala() || Company.isLevelMurcia()){
            this.viewsAdapter.removePage(R.layout.contactos);
        }

        // Elimina accion del PARTE
        if (Company.isElevabal()||
                Company.isHeras()||
                Company.isAisdel()||
                Company.isBaseAisdel()||
                Company.isCCMedico()||
                Company.isCiasur()||
                Company.isSerkiERP()||
                Company.isNeuliftInmape()||
                Company.isEbyp()||
                Company.isLevelMurcia()){
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
        }

        // Elimina recordatorios del parte
        if (Company.isAitana()||
                Company.isSesElevacion()||
                Company.isBadescu()||
                Company.isElevador()||
                Company.isAltair()||
                Company.isIberGruas()||
                Company.isTarazona()||
                Company.isBSE()||
                Company.isMoovintec()||
                Company.isHerclem()||
                Company.isEMSI()||
                Company.isArtel()){
            this.viewsAdapter.removePage(R.layout.recordatorios);
        }

        if  (Company.isPhilbert()){
            this.viewsAdapter.removePage(R.layout.contactos_edit_full);
            // Removing the contacts page and adding it again after materials moves the tab to that
            // position.
            this.viewsAdapter.addPageAfterId(this,R.layout.contactos_edit_full,R.string.contactos,R.layout.materiales);
        }

        if (DorderelApplication.getConfig().isMostrarChecklistSeguridad()) {
            // The safety checklist is inserted at index 5, so its position depends on the pages
            // that were kept or removed before this line.
            this.viewsAdapter.addPage(this, R.layout.checklist_seguridad, isInyman? R.string.checklist_seguridad_inyman:R.string.checklist_seguridad, 5);
        }
        if (isVertitec) {
            this.viewsAdapter.addPage(this, R.layout.factura_edit, R.string.facturacion);
        }else if (DorderelApplication.isOperarioMultiple()){
            this.viewsAdapter.addPage(this, R.layout.operarios_multiple, R.string.operarios);
        }
        if (Company.isInapelsa() || Company.isABA() || Company.isMeleva() || Company.isReco()){
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
        }
        else if (Company.isPaneBianco()){
            this.viewsAdapter.removePage(R.layout.checklist_seguridad);
        }else if (Company.isVilber()||
                  Company.isOnLevel()){
            this.viewsAdapter.addPage(this, R.layout.factura_edit, R.string.facturacion);
        }

        // Eliminar pestaña de contactos
        if (Company.isNoMostrarParteContactosView()){
            this.viewsAdapter.removePage(R.layout.contactos_edit_full);
        }
        // Parte simplificado: sin acciones ni contactos
        if (Company.isBaseRetec() || Company.isAlapontSL()){
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
            this.viewsAdapter.removePage(R.layout.contactos_edit_full);
        }
        if (Company.isMaquinas()){
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
            this.viewsAdapter.changeLayout(R.layout.avisos_edit_page4,R.layout.ot_edit_page4_maquinas);
        }
        else if (Company.isElevador()){
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
        }
        if (DorderelApplication.isVerTodosContactos()||Company.isEpsilon()||Company.isRamasest()||Company.isAkasha()||Company.isValls()||Company.isAPM()||Company.isDuplex()||Company.isSalou()){
            // After this swap the contacts tab uses the contactos layout, so later
            // removePage(R.layout.contactos) calls remove it, while removals of
            // contactos_edit_full no longer do.
            this.viewsAdapter.changeLayout(R.layout.contactos_edit_full, R.layout.contactos);
        }
        if (Company.isSoren()) {
            this.viewsAdapter.changeLayout(R.layout.avisos_edit_page4, R.layout.partes_edit_page3_soren);
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
        }else if (Company.isSigma()){
            this.viewsAdapter.addPageAfterId(R.layout.observaciones_libre,"Observaciones",R.layout.recordatorios);
        }else if (Company.isElevamon() || Company.isAlcala()){
            this.viewsAdapter.changeLayout(R.layout.recordatorios, R.layout.recordatorios_elevamon);
        }else if (Company.isAsmen()){
            this.viewsAdapter.removePage(R.layout.contactos);
        }else if (Company.isScoteclift() || Company.isHoistEngineering()){
            this.viewsAdapter.removePage(R.layout.contactos_edit_full);
        }else if (Company.isMitopu()){
            this.viewsAdapter.removePage(R.layout.contactos);
        } else if (Company.isCisan()) {
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
        }else if (Company.isOmegaTarraco()){
            this.viewsAdapter.removePage(R.layout.contactos_edit_full);
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
        }

        if (Company.hasGesDocPreview()){
            this.viewsAdapter.addPageAfterId(this, R.layout.online_gesdoc_aparato, R.string.menu_info_tecnico,R.layout.materiales);
        }
        // Restaura el estado
        if (savedInstanceState != null && savedInstanceState.containsKey("ID_PARTE")){
            parte = DataContext.getPartes().getById(savedInstanceState.getInt("ID_PARTE"));
            idRecordatorio = savedInstanceState.getInt("ID_RECORDATORIO", -1);
            isNewParte = savedInstanceState.getBoolean("ISNEWPARTE", isNewParte);
        }

        // Carga si parte de la ficha del aparato
        String codigoAparato = null;
        String barcode = null;
        String numPartePda=null;
        int idCard = -1;
        Intent intent = getIntent();
        String restoricted="";
        if(intent!=null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The saved state is read first, so a parte restored from it takes priority and
                // the intent's ID_PARTE is only used when nothing was restored.
                if (parte == null && extras.containsKey("ID_PARTE")) {
                    parte = DataContext.getPartes().getById(extras.getInt("ID_PARTE"));
                }
                // The aparato is looked up from the code only when creating a new parte; for an
                // existing parte it is loaded later from the parte's own code.
                if (parte == null && extras.containsKey("CODIGO_APARATO")) {
                    codigoAparato = extras.getString("CODIGO_APARATO");
                    aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
                }
                if (extras.containsKey("TIPO_PARTE")) {
                    tipoParte = extras.getString("TIPO_PARTE", "");
                }
                barcode = extras.getString("BARCODE");
                idRecordatorio = extras.getInt("ID_RECORDATORIO", -1);
                idCard = extras.getInt("ID_CARD", -1);
                idAnomalia=extras.getInt("PARAM_ID_ANOMALIA", -1);
                numPartePda=extras.getString("PARAM_NUMPARTE_PDA");
            }
        }
        if (Company.isCume24() && tipoParte!=null && tipoParte.equals("R")){
            bar.setTitle("Reparacion");
        }
        // When a card id is present for these companies, the parte is built from the card, so the
        // detail pages are dropped and the first remaining tab is renamed.
        if ((Company.isPadilla() || Company.isKarbar() || Company.isReincar()) && (idCard!=-1)) {
            this.viewsAdapter.removePage(R.layout.partes_edit_page1);
            this.viewsAdapter.removePage(R.layout.observaciones_internas);
            this.viewsAdapter.removePage(R.layout.observaciones_libre);
            this.viewsAdapter.removePage(R.layout.cliente_edit);
            this.viewsAdapter.removePage(R.layout.admin_edit);
            this.viewsAdapter.removePage(R.layout.materiales);
            this.viewsAdapter.setPageTitle(0,"Descripción");
        }
        if (Company.hasGastos()) {
            this.viewsAdapter.addPage(R.layout.gastos_list, "Gastos", 5);
        }

        if (Company.isEbyp()){
            this.viewsAdapter.removePage(R.layout.avisos_edit_page4);
            this.viewsAdapter.addPageAfterId(R.layout.materiales_textos,"Textos",R.layout.recordatorios);
        }
        // GesDoc is added for every company with it enabled, except those three companies when a
        // card id was passed.
        if (Company.verGesDoc() && (!(Company.isPadilla() || Company.isKarbar() || Company.isReincar()) || idCard==-1)){
            if (Company.isPadilla() || Company.isManinter() || Company.isKarbar()|| Company.isReincar()){
                this.viewsAdapter.addPage(R.layout.online_gesdoc, "Ges.Doc.", 5);
            }else if (Company.isTeams()){
                this.viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Presupuestos", R.layout.recordatorios);
            }else if (Company.isPlenoVivir()){
                this.viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Ges.Doc.", R.layout.fotos_list);
            }else if (Company.isIbasa()){
                this.viewsAdapter.addPage(R.layout.online_gesdoc, "Ges.Doc.Aparato");
            }else{
                this.viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Ges.Doc.", Company.isMalift()?R.layout.materiales:R.layout.recordatorios);
            }
        }

        if (Company.isMagar()){
            this.viewsAdapter.addPageAfterId(R.layout.online_fotosllaves,"Fotos Llaves",R.layout.partes_edit_page1);
        }else if (Company.isDictator()){
            this.viewsAdapter.addPage(R.layout.observaciones_libre,"Sol.Presupuesto");
        }
        else if (Company.isBataller()){
            this.viewsAdapter.setPageTitle(3,getString(R.string.resolucion));
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
            this.viewsAdapter.addPage(R.layout.engrases_accion_bataller,"Acción",1);
        }
        else if (Company.isOBL() || Company.isMecano()){
            this.viewsAdapter.removePage(R.layout.contactos);
        }else if (Company.isAutomatismosHuelva()){
            this.viewsAdapter.removePage(R.layout.contactos);
        }else if (Company.isNexoted()){
            this.viewsAdapter.removePage(R.layout.contactos);
            this.viewsAdapter.removePage(R.layout.partes_edit_page3);
            this.viewsAdapter.removePage(R.layout.recordatorios);
        }else if (Company.isMaberCat()){
            this.viewsAdapter.addPageAfterId(R.layout.online_historial_partes,"Histórico Partes",R.layout.partes_edit_page1);
        }else if (Company.isMalift()){
            this.viewsAdapter.removePage(R.layout.contactos_edit_full);
        }
        if (DorderelConfig.dorderelConfig().showTabModificacion()){
            this.viewsAdapter.addPage(R.layout.modificacion, "Modificación", 1);
        }
        if (DorderelConfig.dorderelConfig().showTabObservacionesInternas()){
            this.viewsAdapter.addPageAfterId(R.layout.observaciones_libre, "Obs. Internas", R.layout.avisos_edit_page4);
        }
        if (Company.isCatalanaGrup()){
            this.viewsAdapter.removePage(R.layout.online_gesdoc);
        }else if (Company.isAcsa()){
            this.viewsAdapter.addPageAfterId(this, R.layout.contactos, R.string.contactos, R.layout.materiales);
        }else if (Company.isCamprubiDorderelE()){
            ViewUtils.fillSpinner(this,R.id.incidencia_firma,R.array.incidencia_firma_array_camprubi);
        }
        if (DorderelConfig.dorderelConfig().hasRecordatoriosOnline()){
            this.viewsAdapter.changeLayout(R.layout.recordatorios, R.layout.online_recordatorios);
        }
        if (Company.isLaplana()||Company.isMagar()){
           this.viewsAdapter.addPage(R.layout.fotos_list2, "Fotos llaves");
        }
        this.viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
            @Override
            public void onViewsLoaded() {
                updateModelFacturacion();
                loadModel();
            }
            @Override
            public void onInstatiateItem(View layout, int position)  {
                // Deshabilita el layout si el parte ya está firmado ( fechaFin != null )
                if (parte!=null && parte.getFechaFin()!=null && (!(Company.isEverest()||Company.isUtebo()||Company.isQualityLimp())
                        || parte.getValSer1() != 99 && parte.getValSer1() != 0)) {
                    ViewUtils.enableControls(layout, false);
                }else if (Company.isExtinsa()){
                    // For this company the parte is saved whenever a page past index 1 is built.
                    if (position>1 && parte!=null)
                        DataContext.getPartes().update(parte);
                }
                // The page layout is read by position, because earlier additions, removals and
                // swaps change which layout sits at each index.
                int layoutId = viewsAdapter.getPageLayoutId(position);
                if ((Company.isInyman()||Company.isAutesa()) && layoutId == R.layout.contactos_edit_full){
                    ViewUtils.enableControls(layout, false);
                }
                if (layoutId == R.layout.online_gesdoc_aparato){
                    // This handler reads the equipment code from the parte, so the parte must be
                    // set before the page is built.
                    new GesDocAparatoPageHandler(FichaParteActivity.this,layout,parte.getCodigoAparato()).load();
                }
            }
        });

        idRecordatorio = -1;
        // The flag is OR-ed so a parte restored as new stays new; it only turns true here when no
        // parte was found in the saved state or the extras.
        isNewParte |= parte==null;

        if ((Company.isRamasest()||Company.isAkasha()||Company.isValls()||Company.isXipdor()||Company.isSolutionLift()||Company.isLaHulla() ) && parte==null){
            this.viewsAdapter.removePage(R.layout.recordatorios);
        }

        // ViewPager and it's indicator
        pager = (ViewPager) findViewById(R.id.pager);
        // The offscreen limit equals the page count, so every tab stays built and
        // loadModel/updateModel can reach fields on pages that are not visible.
        pager.setOffscreenPageLimit(this.viewsAdapter.getCount());
        pager.setAdapter(this.viewsAdapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                page = position;

                updateModel();
                loadModel();
                if (Company.isJaDelCampo()) {
                    // The page change goes through only when the operator has signed or the parte
                    // is marked as preventive resource; otherwise the pager goes back to the last
                    // allowed page.
                    if (parte.getFechaFirmaOperario()!=null || parte.isRecursoPreventivo()) {
                        // Firma de recurso preventivo hecha: se permite el cambio de página
                        currentPage[0] = position;
                    } else {
                        // Vuelve a la página anterior
                        pager.setCurrentItem(currentPage[0]);
                        Toast.makeText(getApplicationContext(), "tiene que firmar recurso preventivo antes de empezar", Toast.LENGTH_SHORT).show();
                        // Returning here skips loading the new page, because the pager has just
                        // been sent back.
                        return;
                    }
                }
                loadPage(position);
                loadPageLayout(position);
                int layoutId = viewsAdapter.getPageLayoutId(position);
                if (layoutId == R.layout.contactos_edit_full) {
                    loadContactos(false, false);
                } else if (layoutId == R.layout.contactos) {
                    loadContactos(true, false);
                } else if (layoutId == R.layout.materiales) {
                    loadMateriales();
                } else if (layoutId == R.layout.partes_edit_firmas) {
                    loadFirmas();
                } else if (layoutId == R.layout.recordatorios) {
                    loadRecordatorios();
                } else if (layoutId == R.layout.recordatorios_elevamon) {
                    loadRecordatoriosElevamon();
                } else if (layoutId == R.layout.online_recordatorios) {
                    loadRecordatoriosOnline();
                } else if (layoutId == R.layout.fotos_list) {
                    loadFotos();
                }else if (layoutId==R.layout.fotos_list2){
                    loadFotosCampana();
                } else if (layoutId == R.layout.operarios_multiple) {
                    loadOperarios();
                } else if (layoutId == R.layout.checklist_seguridad) {
                    loadChecklistSeguridad();
                } else if (layoutId == R.layout.gastos_list) {
                    loadGastos(false);
                }else if (layoutId == R.layout.online_gesdoc) {
                    // Two variants exist: one passes the aparato itself, the other its code plus a
                    // separate document group.
                    if (!Company.isTeams())
                        ViewUtils.loadGesDoc(FichaParteActivity.this, aparato);
                    else
                        ViewUtils.loadGesDoc(FichaParteActivity.this, aparato.getCodigoAparato(),"GesDocsPres");

                }else if (layoutId == R.layout.online_fotosllaves) {
                    ViewUtils.loadShowFotosLlaves(FichaParteActivity.this, aparato.getCodigoAparato());
                } else if (layoutId == R.layout.checklist) {
                    loadChecklist(false);
                }else if (layoutId == R.layout.modificacion) {
                    loadModificacion();
                }else if (layoutId == R.layout.materiales_textos) {
                    loadMaterialesTextos();
                }
            }
        });

        // Carga o crea el parte
        boolean sinIdRecordatorio = false;
        if (parte == null) {
            if (Company.isAsmon()){
                DataContext.getFichajes().finalizaAbiertosTipo("C");
            }
            parte = new Parte();
            parte.setCodigoAparato(codigoAparato);
            if (Company.isDurango()){
                if (DorderelApplication.getCodigoOperario().equals("0003") && DorderelApplication.getCodigoOperarioGenerico()!=null)
                    parte.setCodigoOperario2(DorderelApplication.getCodigoOperarioGenerico());
            }
            if (Company.isDurango()){
                parte.setCodigoOperario(DorderelApplication.getCodigoOperario());
            }
            else parte.setCodigoOperario(DorderelApplication.getCodigoOperario());
            if (!(Company.isEverest()||Company.isUtebo()||Company.isQualityLimp()) || barcode != null)
                parte.setFechaInicio(new Date());
            parte.setFechaEntrada(new Date());
            parte.setImprimirFotos(DorderelApplication.isImprimirFotosParte());
            parte.setCuestionarioId("EMAIL");
            if (Company.isCume24() && tipoParte!=null && !StringUtils.isEmpty(tipoParte)){
                parte.setTipoParte(tipoParte);
            }

           if (Company.isTeide() || Company.isTsi()){
               // The internet time is fetched in the background and, if one arrives, replaces
               // FechaInicio and saves the parte again; a null result keeps the device time.
               new AsyncTask<Void,Void,Date>(){
                   @Override
                   protected Date doInBackground(Void... voids) {
                       return NetworkTime.getInternetTimeSync();
                   }

                   @Override
                   protected void onPostExecute(Date date) {
                       if (date != null) {
                           parte.setFechaInicio(date);
                           DataContext.getPartes().update(parte);
                       }
                   }
               }.execute();
           }
            parte.setFechaDesplazamiento(DataContext.getUsers().getFechaUltimaAccion(parte.getCodigoOperario(),Company.isYelamos()));
            if (!(Company.isEverest()||Company.isUtebo())){

                //opcion a poner 30mins de desplazamiento
                if ((Company.isElite()|| Company.isAstura())){
                    Calendar c=Calendar.getInstance();
                    c.setTime(parte.getFechaInicio());
                    // Travel start is set 30 minutes before FechaInicio, for example a 10:00 start
                    // gives 09:30.
                    c.add(Calendar.MINUTE,-30);
                    Date delta30minutes=c.getTime();
                    parte.setFechaDesplazamiento(delta30minutes);
                }


            }else{
                // For these companies the PDA parte number from the intent is stored instead of
                // changing the travel time.
                parte.setNumPartePDA(numPartePda);
            }
            parte.setCardId(idCard);
            // -1 means no card was passed; only then is the card not looked up.
            if (idCard!=-1){
                Card card = DataContext.getCards().getById(idCard);
                if (card!=null){
                    parte.setResolucion(card.getDescripcion());
                    parte.setCodigoCliente(card.getClienteId());
                    parte.setNombreAparato(card.getNombre());
                    parte.setDomicilioAparato(card.getDomicilio());
                    parte.setPoblacionAparato(card.getPoblacion());
                    if (Company.isBaseRetec()){
                        parte.setTelefonoContacto(card.getTelefonoContacto());
                        parte.setPersonaContacto(card.getPersonaContacto());
                    }

                }
            }
            if (aparato!=null) {
                parte.setNombreAparato(aparato.getNombreAparato());
                parte.setDomicilioAparato(aparato.getDomicilioAparato());
                parte.setPoblacionAparato(aparato.getPoblacionAparato());
                parte.setReferenciaAparato(aparato.getReferenciaAparato());
                parte.setEstadoAparato(aparato.getEstado());
                if ((Company.isGaru() || Company.isAcsa()) && !StringUtils.isEmpty(aparato.getCodigoAparato()))
                    checkRealizarEngrase(aparato.getCodigoAparato());
                if (isRamaseGava){
                    parte.setCheck1(aparato.isAtencionPreferente());
                }
                if (Company.isGeXXI()) {
                    restoricted = "";
                    if (aparato.getEstado() == 1) {
                        restoricted += getString(R.string.aparato_parado_gexxi);
                    } if (!StringUtils.isEmpty(aparato.getObservaciones())) {
                        if (!StringUtils.isEmpty(restoricted))
                            restoricted += "\n";
                        restoricted += aparato.getObservaciones();
                    }
                    if (!StringUtils.isEmpty(restoricted))
                        Toast.makeText(this, restoricted, Toast.LENGTH_LONG).show();
                } else {
                    if (aparato.getEstado() == 1)
                        Toast.makeText(this, R.string.aparato_parado_aviso, Toast.LENGTH_LONG).show();
                }
                if (Company.isTeide() && !StringUtils.isEmpty(aparato.getObservacionesPDA())){
                    ViewUtils.alert(this,getString(R.string.observaciones_pda),aparato.getObservacionesPDA());
                }else if (Company.isEnier() && aparato!=null){
                    Date today = new Date();
                    Date dGaranty=StringUtils.parseDateDDMMYYY(aparato.getFechaGarantia());
                    // The warranty counts as active through its end date, since an end equal to
                    // now still shows the alert.
                    if (dGaranty!=null && dGaranty.getTime()>=today.getTime())
                        ViewUtils.alert(this,"Atención","** Aparato en Garantía hasta " + aparato.getFechaGarantia() + " **");
                    Toast.makeText(this, R.string.aparato_garantia, Toast.LENGTH_LONG).show();
                }else if (Company.isInyman() && aparato!=null){

                    Date gdate=(aparato!=null)? StringUtils.parseDate(aparato.getFechaGarantia(),"dd/MM/yyyy"):null;
                    Date today = new Date();
                    // In this branch the warning needs the warranty date to be strictly later than
                    // now.
                    if (gdate!=null)
                        if (gdate.getTime()>today.getTime())
                            Toast.makeText(this, getString(R.string.aparato_no_alta)+" "+aparato.getFechaGarantia(), Toast.LENGTH_LONG).show();
                }
            }

            if (Company.isErsce() && idAnomalia > 0) {
                anomalia = DataContext.getAnomalias().getById(idAnomalia);
                parte.setNumeroAnomalia(anomalia.getNumAnomalia());
                parte.setObservaciones(anomalia.getObservaciones());
            }
            // Fill encabezado fields
            DataContext.getPartes().create(parte);
            // This is true whenever no reminder id remains at this point, which lets the pending
            // reminder alert show.
            sinIdRecordatorio = idRecordatorio<0;
            // Registra el uso
            TrackerService.Track(this, "P1", parte.getId());
            // Borra firmas previas
            Storage.deleteFirmas(Company.getRootPath() + "/partes/P", parte.getCodigoOperario(), parte.getId());
            // Registro operarios
            DataContext.getRegistroOperarios().create(
                    parte.getCodigoAparato(),
                    parte.getCodigoOperario(),
                    "P",
                    String.format("Parte %s", parte.getCodigoAparato()),
                    parte.getId());
            if (Company.isAsmon()) {
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        new SyncData(FichaParteActivity.this).sendRegistroOperarios();
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean ok) {
                    }
                }.execute();
            }
        } else {
            aparato =DataContext.getAparatos().getByCodigoAparato(parte.getCodigoAparato()) ;
        }

        if (Company.isExcel() && (aparato != null && aparato.getAsistencia22())){
            ViewUtils.alert(this,getString(R.string.atencion),"Este aparato tiene Asistencia Ampliada hasta 22:00h.");
        }
        if (Company.isExcel() && (aparato != null && aparato.isTratoEspecial())){
            ViewUtils.alert(this,getString(R.string.atencion),"Este aparato tiene Trato Especial.");
        }
        if (aparato != null && Company.isDepablos()){
            if (aparato.isAtencionPreferente())
                ViewUtils.alert(this,getString(R.string.atencion),"Presupuesto pendiente");
        }
        if (Company.isAcsa() && idRecordatorio>0)
        {
            Recordatorio recordatorio = DataContext.getRecordatorios().getById(idRecordatorio);
            if (recordatorio!=null){
                // The read date is set only the first time, and the transfer mark is reset so the
                // read can be sent again.
                if (recordatorio.getFechaLectura() == null) {
                    recordatorio.setFechaLectura(new Date());
                    recordatorio.setMarcaLecturaTraspasada(false);
                    DataContext.getRecordatorios().update(recordatorio);
                }
            }
        }

        if (barcode != null) {
            // A scanned barcode records the marking time and takes its suffix as the marking type.
            BarcodeInfo barcodeInfo = new BarcodeInfo(barcode);
            parte.setMarcaje(new Date());
            parte.setTipoMarcaje(barcodeInfo.getSufix());
        }

        // For those same companies, any ValSer1 other than 22 becomes 99, which keeps the parte
        // editable under the signed check below.
        if ((Company.isEverest()||Company.isUtebo()||Company.isQualityLimp()) &&  parte.getValSer1()!=22) parte.setValSer1(99);

        // Comprueba si se firmó el parte
        if (parte.getFechaFin() != null && (!(Company.isQualityLimp()||Company.isEverest()||Company.isUtebo())
                || parte.getValSer1()!=99 && parte.getValSer1()!=0)) {
            if (Company.isCamprubiDorderelE()){
                ViewUtils.fillSpinner(this,R.id.incidencia_firma,R.array.incidencia_firma_array_camprubi);
            }
        } else {
            // Habilita cierre
            if(!isAlapont && !Company.isBidea() && !Company.isMitopu() && !isSoren && !Company.isHerco() && !Company.isInmape())
                parte.setFinalizado(true);
            if (isInyman || Company.isAltair()){
                ViewUtils.fillBoolean(this, R.id.finalizado,true);
                ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma,true);
            }
            if (isVertitec && aparato != null)
                parte.setFirmante(StringUtils.getServicio(aparato.getServicios(), "Contacto", true));
            // Only a parte that is not yet signed gets the save action as its home action.
            bar.setHomeAction(new SaveParteAction());
        }
        if (Company.isSarek() && parte.getFechaFin()!=null) {
            bar.setHomeAction(new SaveParteAction());
        }

        if (parte.getCodigoCliente()!=null && Company.isExtinsa())
            clientHelper = new UIClientHelper(this,parte.getCodigoCliente());
        // Crea el objeto facturacion que se asocia con el parte
        if (Company.activarModuloFacturacion()) creaFacturacion(parte.getFechaFin() == null);

        // Carga la posicion del tab
        if (savedInstanceState != null)
            indicator.setCurrentItem(savedInstanceState.getInt("tab", 0));

        // Action bar items
        if (Company.hasHistoricoFLINPAR()) bar.addAction(new ShowHistoricoPartesAction(this, parte.getCodigoAparato()));
        if (aparato != null && !(Company.isEverest()||Company.isUtebo()||Company.isQualityLimp()) && !Company.isEnier() && !Company.isExtinsa())
            bar.addAction(new ShowMapAction());
        if (Company.isQuicklift()) bar.addAction(new ShowPedidosAction(this));
        if (!Company.isBaseRetec() && !Company.isAlapontSL() && !Company.isPuertas() && !Company.isMaquinas() && !Company.isCentral() && !(Company.isEverest()||Company.isUtebo()||Company.isQualityLimp()) && !Company.isEnier() && !Company.isExtinsa())
            bar.addAction(new ShowAvisosPendientesAction(this));
        if (Company.isUrbil()){
            bar.addAction(new ShowOTsPendientesAction(this, parte.getCodigoAparato()));
        }
        bar.addAction(new CancelParteAction());

        if (Company.isEverest()||Company.isUtebo()||Company.isQualityLimp()) fillChecklist();

        // A reminder check runs for a new parte opened with a real equipment code, skipping the
        // all-zero code, or always when the company forces it.
        if ((sinIdRecordatorio && codigoAparato != null && !codigoAparato.equals("00000000")) || Company.forceCheckRecordatorios()) {
            // Muestra una alerta si hay recordatorios
            if (!DataContext.getRecordatorios()
                    .getByCodigoAparato(
                            parte.getCodigoAparato(),
                            DorderelApplication.getCodigoOperario(),
                            DorderelApplication.getConfig().isVerTodosRecordatorios(), Company.isDomingo(), "T", Company.isGeXXI())
                    .isEmpty()) {
                if (Company.isIntegral() || Company.isBataller() || Company.isDurango() || Company.isPhilbert() || Company.isElevabal()) {
                    ViewUtils.alert(this,getString(R.string.atencion),getString(R.string.msg_recordatorios_pendientes));
                }else if (Company.isRamasest() || Company.isAkasha() || Company.isValls()){
                    Toast t =Toast.makeText(this, R.string.msg_recordatorios_pendientes, Toast.LENGTH_LONG);
                    // Get current TextView background view Should not be null
                    View toastView = t.getView();
                    // The toast gets a white background at alpha 220 of 255 with black text, so
                    // the message stays readable.
                    toastView.setBackgroundColor( Color.argb(220, 255, 255, 255));
                    // Get view with id 'android.R.id.message' from the toast
                    TextView textMessge = (TextView) toastView.findViewById(android.R.id.message);
                    textMessge.setTextColor(Color.BLACK);
                    // Show that Toast
                    t.show();

                }
                else
                    Toast.makeText(this, R.string.msg_recordatorios_pendientes, Toast.LENGTH_LONG).show();
            }
            if (isVertitec && aparato!=null){
                Date today = new Date();
                Date dGaranty=StringUtils.parseDateDDMMYYY(aparato.getFechaGarantia());
                if (dGaranty!=null && dGaranty.getTime()>=today.getTime())
                    Toast.makeText(this, R.string.aparato_garantia, Toast.LENGTH_LONG).show();
            }

        }


        if ((Company.isBosa() || Company.isBosaWB()) && aparato!=null) {
            if (DataContext.getIncidencias().getActiveByCodigoAparato(aparato.getCodigoAparato())!=null)
                Toast.makeText(this, R.string.incidencias_pendientes, Toast.LENGTH_LONG).show();
        }else   if ((Company.isIntegral() || Company.isCentral() || Company.isLazaro() || Company.isSetel()) && aparato!=null && !StringUtils.isEmpty(aparato.getObservaciones())) {
            if (Company.isIntegral()){
                ViewUtils.alert(this,getString(R.string.atencion),"El aparato tiene observaciones.");
            }else{
                ViewUtils.alert(this,getString(R.string.obs_aparato),aparato.getObservaciones());
            }
        }

        usuario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
        if ( Company.isEuroascensores() && aparato!=null && !StringUtils.isEmpty(aparato.getObservaciones()))
            ViewUtils.alert(this,getString(R.string.obs_aparato),aparato.getObservaciones());
        else if (Company.isAPM()) {
            if (aparato!=null && !StringUtils.isEmpty(aparato.getCodigoAdmin())) {
                admin = DataContext.getAdministradores().getByCodigo(aparato.getCodigoAdmin()) ;
            }
            if (aparato!=null && StringUtils.isEquals(aparato.getTipoContrato(),"TODO RIESGO")){
                ViewUtils.alert(this,"ATENCIÓN","CONTRATO A TODO RIESGO");
            }
        }
        else if ( Company.isPolo())
            bar.addAction(new MaterialesInfoAction(), 2);
        else if ( Company.isAsvall())
            bar.addAction(new InfoPresupuestosAction(), 2);
        else if ( Company.isMelco() && aparato!=null && !StringUtils.isEmpty(aparato.getObservaciones()))
            ViewUtils.alert2(this, "Observaciones PDA", aparato.getObservaciones());
        else if ( Company.isAlcala() && aparato!=null && aparato.getEstado()==1)
            ViewUtils.alert(this, "Atención", "El aparato esta parado");
        else if (Company.isOnLevel()){
            addArticulosBase();
        }else if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()){
            checkHorarioLaboral();
        }

        if (aparato!=null){
            if (Company.isExtinsa()){
                clientHelper = new UIClientHelper(this,aparato.getCodigoCliente());
                adminHelper= new UIAdminHelper(this,aparato.getCodigoAdmin());
            }
        } if (Company.isAutomatismosHuelva() && aparato!=null && (aparato.getSituacionSalaMaquinas()!=null && !aparato.getSituacionSalaMaquinas().isEmpty())){
            new AlertDialog.Builder( this)
                    .setTitle( "NOTAS" )
                    .setMessage( aparato.getSituacionSalaMaquinas() )
                    .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton( R.string.Aceptar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .create()
                    .show();
        }
        if (Company.isEverest()||Company.isUtebo())
            parte.setIncidenciaFirma(1);
        if (Company.isDurango()){
            parte.setFirmante("Ausenete");
            // When the signature incidence spinner has no selection, 1 is used.
            parte.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, 1));
            fetchNumOtReserves();
        }
    }

}
