/*
 * Runs a tabbed form for one linea of an engrase. onCreate takes engrase, grupo and linea from the
 * saved state or the intent extras, creating a grupo or a linea when none is found, and then
 * builds a ViewPager from CONTENT_VIEWS and CONTENT_TITLES. Each page switch copies the form
 * fields into linea and grupo with updateModel, refills them with loadModel and reloads that
 * page's list, keyed by the shared type field. Item edits, signatures, photos and photo notes run
 * in child activities, and onActivityResult refreshes the matching page when they return. Saving
 * goes through doAccept, saveModel, validateModel and saveModel1, which set the end dates and
 * write everything through DataContext; cancelling may delete a linea created here.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.LineaExtintorAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.AparatoTecCT;
import com.dorderel.models.Engrase;
import com.dorderel.models.Extintor;
import com.dorderel.models.Foto;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.User;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.ShowPedidosAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own ExtintorAdapterListener, so a row tap or a removal on any of the nine list pages
 * calls back into onExtintorSelected or onExtintorRemove.
 */
public class FichaRevisionExtintorActivity extends Activity implements
    ICodigoAparato, LineaExtintorAdapter.ExtintorAdapterListener {
  /**
   * The same keys are read from the launching intent's extras and are also written to, and read
   * from, the saved-instance bundle.
   */
  public static final String PARAM_ID_ENGRASE = "ID_ENGRASE";
  public static final String PARAM_ID_GRUPO_ENGRASE = "ID_GRUPO";
  public static final String PARAM_ID_LINEA_ENGRASE = "ID_LINEA";

  /**
   * Request codes for startActivityForResult, decoded in onActivityResult; together with
   * SELECT_IMAGE_ACTIVITY and CAPTURE_IMAGE_ACTIVITY they must stay distinct.
   */
  private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
  private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;
  private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;
  private static final int OBSERVACIONES_FOTO_ACTIVITY = 8;
  private static final int EXTINTORES_ACTIVITY = 9;

  private Engrase engrase;
  private GrupoEngrase grupo;
  private LineaEngrase linea;
  /**
   * Both may stay null when no aparato matches the engrase code, and every use of either checks
   * for that first.
   */
  private Aparato aparato;
  private AparatoTecCT aparatoCT;

  /**
   * True when this activity had to create linea; discardModel deletes linea only in that case, and
   * the flag is carried through the saved state.
   */
  private boolean isNewLine;

  private TabPageIndicator titleIndicator;

  private ViewPager pager;
  private ViewsAdapter viewsAdapter;

  /**
   * Page i shows layout CONTENT_VIEWS[i] under title CONTENT_TITLES[i], so both arrays must keep
   * the same length (13) and order; the page listener picks a loader by layout id, not by
   * position.
   */
  private static final int[] CONTENT_VIEWS = { R.layout.extintores_resumen_datos,
      R.layout.extintores_edit_page1, R.layout.extintores_edit_page_2,
      R.layout.extintores_edit_page_4, R.layout.extintores_edit_page_5,
      R.layout.extintores_edit_page_8, R.layout.extintores_edit_page_6,
      R.layout.extintores_edit_page_7, R.layout.extintores_edit_page_9,
      R.layout.extintores_edit_page_10, R.layout.avisos_edit_page4, R.layout.fotos_list,
      R.layout.extintores_edit_page3 };

  private static final int[] CONTENT_TITLES = { R.string.resumen_extintores,
      R.string.datos_extintores, R.string.datos_bies, R.string.datos_pci,
      R.string.datos_co, R.string.datos_gas, R.string.datos_sprinklers,
      R.string.datos_bombas, R.string.datos_EA, R.string.datos_BA, R.string.observaciones,
      R.string.fotos, R.string.firmas };

  private static final int SELECT_IMAGE_ACTIVITY = 99;
  private static final int CAPTURE_IMAGE_ACTIVITY = 100;

  /**
   * Holds the camera output URI set before ACTION_IMAGE_CAPTURE; it is cleared before a gallery
   * pick and then replaced by the URI the picker returns.
   */
  private Uri photoFileUri;

  /**
   * Code of the list page loaded last ("EXT", "BIE", "PCI", "PCO", "GS", "ROC", "BOM", "EA" or
   * "BA"); the add buttons, onExtintorSelected, onExtintorRemove and the EXTINTORES_ACTIVITY
   * result all read it to know which list to open or reload.
   */
  private String type;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.simple_tabs);
    final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
    actionBar.setTitle("Contraincendios");

    // -1 marks that no group id has been found yet; the intent is consulted only while it is still
    // -1.
    int grupoEngraseId = -1;

    // Saved state takes priority, so after a restart the form reopens the same records it saved,
    // rather than those named in the original intent.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey(PARAM_ID_ENGRASE)) {
        engrase = DataContext.getEngrases().getById(savedInstanceState.getInt(PARAM_ID_ENGRASE));
        grupoEngraseId = savedInstanceState.getInt(PARAM_ID_GRUPO_ENGRASE, -1);
        linea = engrase.getLinea(savedInstanceState.getInt(PARAM_ID_LINEA_ENGRASE));
      }
    }

    final Intent intent = getIntent();

    if (intent != null) {
      final Bundle bundle = intent.getExtras();
      if (bundle != null) {
        // Intent extras fill only the values that the saved state left unset.
        if (engrase == null)
          engrase = DataContext.getEngrases().getById(bundle.getInt(PARAM_ID_ENGRASE));
        if (grupoEngraseId == -1)
          grupoEngraseId = bundle.getInt(PARAM_ID_GRUPO_ENGRASE, -1);
        if (linea == null)
          linea = engrase.getLinea(bundle.getInt(PARAM_ID_LINEA_ENGRASE));
      }
    }

    // If neither source gave a group id, the lookup runs with -1.
    grupo = DataContext.getGrupoEngrases().getById(grupoEngraseId);

    // When no stored grupo matches, a new one is built with the current time as its start and
    // entry dates and with the current operario, and it is written straight away through update.
    if (grupo == null) {
      grupo = new GrupoEngrase();
      grupo.setFechaInicio(new Date());
      grupo.setFechaEntrada(new Date());
      grupo.setCodigoOperario(DorderelApplication.getCodigoOperario());
      grupo.setImprimirFotos(DorderelApplication.isImprimirFotosParte());
      grupo.setFinalizado(true);
      grupo.setCheck1(true);
      DataContext.getGrupoEngrases().update(grupo);
    }

    // Falls back to the engrase's linea for this group id when no linea id resolved to a row.
    if (linea == null)
      linea = engrase.getLineaByIdGrupo(grupoEngraseId);

    aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
    if (aparato != null)
      aparatoCT = DataContext.getDatosTecnicos().getCTByCodigoAparato(aparato.getCodigoAparato());

    viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);

    // onViewsLoaded fills the fields and the first list page once the pages exist;
    // onInstatiateItem disables every page's controls once grupo has an end date, making a closed
    // grupo read-only.
    viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
      @Override
      public void onViewsLoaded() {
        loadModel();
        loadExtintores(false);
      }

      @Override
      public void onInstatiateItem(View view, int position) {
        if (grupo != null && grupo.getFechaFin() != null)
          ViewUtils.enableSingleControls(view, false);
      }
    });

    pager = (ViewPager) findViewById(R.id.pager);
    // Keeping every page alive lets findViewById on the activity reach fields on all pages at
    // once, which loadModel and updateModel rely on, since they touch ids spread over many pages.
    pager.setOffscreenPageLimit(viewsAdapter.getCount());
    pager.setAdapter(viewsAdapter);

    titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
    titleIndicator.setViewPager(pager);

    titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int pageId) {
        // updateModel runs before loadModel so that edits on the page being left are stored in
        // linea and grupo before the fields are refilled from them.
        updateModel();
        loadModel();

        // The summary and observaciones pages have no loader of their own; loadModel alone fills
        // them.
        final int rowID = viewsAdapter.getPageLayoutId(pageId);

        if (rowID == R.layout.extintores_edit_page1)
          loadExtintores(false);
        else if (rowID == R.layout.extintores_edit_page_2)
          loadBies(false);
        else if (rowID == R.layout.extintores_edit_page_4)
          loadPCI(false);
        else if (rowID == R.layout.extintores_edit_page_5)
          loadCO(false);
        else if (rowID == R.layout.extintores_edit_page_8)
          loadGas(false);
        else if (rowID == R.layout.extintores_edit_page_6)
          loadRociadores(false);
        else if (rowID == R.layout.extintores_edit_page_7)
          loadBombas(false);
        else if (rowID == R.layout.extintores_edit_page_9)
          loadEA(false);
        else if (rowID == R.layout.extintores_edit_page_10)
          loadBA(false);
        else if (rowID == R.layout.fotos_list)
          loadFotos();
        else if (rowID == R.layout.extintores_edit_page3)
          loadFirmas();
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });

    // Computed before a missing linea is created below; after a restart linea is found again, so
    // the flag must come from the saved bundle.
    isNewLine = (linea == null)
        || (savedInstanceState != null && savedInstanceState.getBoolean("isNewLine", false));

    // A new linea starts as finalizado, takes the aparato's estado when an aparato is known, and
    // is reported to TrackerService.
    if (linea == null) {
      linea = engrase.createLinea(grupo);
      linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
      linea.setFinalizado(true);
      if (aparato != null)
        linea.setEstadoAparato(aparato.getEstado());
      TrackerService.Track(this, "E1", linea.getId());
    }

    if (linea.getGrupoEngrase() == null)
      linea.setGrupoEngrase(grupo);

    if (linea.getEngrase() == null)
      linea.setEngrase(engrase);

    // While grupo is open, a missing start date is set to now, the observaciones text may get a
    // default chosen by the Company checks, and only then is the save action installed. For a
    // closed grupo, linea takes grupo's end date if it has none.
    if (grupo.getFechaFin() == null) {
      if (linea.getFechaInicio() == null)
        linea.setFechaInicio(new Date());
      if (StringUtils.isEmpty(linea.getObservaciones())) {
        if (Company.isHidrolift())
          linea.setObservaciones("Protocolo de revisión efectuado. Puesta en marcha");
        else if (Company.isBeltran())
          linea.setObservaciones("Revisión y Engrase");
      }
      actionBar.setHomeAction(new SaveEngraseAction());
    } else if (linea.getFechaFin() == null)
      linea.setFechaFin(grupo.getFechaFin());

    if (savedInstanceState != null)
      titleIndicator.setCurrentItem(savedInstanceState.getInt("tab", 0));

    if (aparato != null)
      actionBar.addAction(new ShowMapAction());

    // The pedidos action is added only when Company.isQuicklift() is true; the avisos and cancel
    // actions are always added.
    if (Company.isQuicklift())
      actionBar.addAction(new ShowPedidosAction(this));

    actionBar.addAction(new ShowAvisosPendientesAction(this));

    actionBar.addAction(new CancelEngraseAction());
  }

  /**
   * Stores the current edits in DataContext as well as in the bundle, so a recreated activity
   * reloads them by the ids saved here under the same keys that onCreate reads.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    updateModel();
    DataContext.getEngrases().update(linea);
    DataContext.getGrupoEngrases().update(grupo);
    outState.putInt("tab", pager.getCurrentItem());
    outState.putBoolean("isNewLine", isNewLine);
    outState.putInt(PARAM_ID_ENGRASE, engrase.getId());
    outState.putInt(PARAM_ID_GRUPO_ENGRASE, grupo.getId());
    outState.putInt(PARAM_ID_LINEA_ENGRASE, linea.getId());
  }

  /**
   * Refills the fields each time the activity returns to the front, for example after a child
   * activity.
   */
  @Override
  protected void onResume() {
    super.onResume();
    loadModel();
  }

  /**
   * Home action, installed only while grupo is open; it starts the save confirmation.
   */
  private class SaveEngraseAction extends ActionBar.AbstractAction {
    public SaveEngraseAction() {
      super(R.drawable.ic_menu_edit);
    }

    @Override
    public void performAction(View view) {
      doAccept();
    }
  }

  /**
   * Added only when an aparato was found, since doMapView needs its code.
   */
  private class ShowMapAction extends ActionBar.AbstractAction {
    public ShowMapAction() {
      super(R.drawable.ic_menu_mylocation);
    }

    @Override
    public void performAction(View view) {
      doMapView();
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

  /**
   * Save confirmation that cannot be dismissed by touching outside it; "Sí" runs saveModel, which
   * can still stop on validation.
   */
  private void doAccept() {
    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
    dlg.setMessage(R.string.msg_grabar_engrase).setCancelable(false)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            saveModel();
          }
        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });
    final AlertDialog alert = dlg.create();
    alert.show();
  }

  /**
   * With an open grupo the user must confirm, and a linea created here is then deleted. With a
   * closed grupo the activity finishes at once with RESULT_CANCELED and nothing is deleted.
   */
  private void doCancel() {
    if (grupo.getFechaFin() == null) {
      AlertDialog.Builder dlg = new AlertDialog.Builder(this);
      dlg.setMessage(R.string.msg_cancelar_engrase).setCancelable(false)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              discardModel();
              setResult(RESULT_CANCELED);
              finish();
            }
          }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
            }
          });
      final AlertDialog alert = dlg.create();
      alert.show();
    } else {
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  /**
   * Writes the model into the views. The same header string goes to each page's own id: ejercicio
   * 7 and mes 3 gives "Ejercicio: 7 - Mes: 3" on all nine list pages.
   */
  private void loadModel() {
    DateFormat dateFormat = DateFormat.getDateTimeInstance();

    String s = String.format("Ejercicio: %d - Mes: %d", engrase.getEjercicio(), engrase.getMes());

    ViewUtils.fillString(this, R.id.ejercicio_mes, s);
    ViewUtils.fillString(this, R.id.ejercicio_mes_2, s);
    ViewUtils.fillString(this, R.id.ejercicio_mes_4, s);
    ViewUtils.fillString(this, R.id.ejercicio_mes_5, s);
    ViewUtils.fillString(this, R.id.ejercicio_mes_6, s);
    ViewUtils.fillString(this, R.id.ejercicio_mes_7, s);
    ViewUtils.fillString(this, R.id.ejercicio_mes_8, s);
    ViewUtils.fillString(this, R.id.ejercicio_mes_9, s);
    ViewUtils.fillString(this, R.id.ejercicio_mes_10, s);

    // Summary counts come from the technical data and are shown only when aparatoCT exists.
    if (aparatoCT != null) {
      ViewUtils.fillString(this, R.id.res_num_ext, "Extintores: " + aparatoCT.getL_NUMEXT());
      ViewUtils.fillString(this, R.id.res_num_bie, "Bies y Columnas Secas: " + aparatoCT.getL_NUMBIE());
      ViewUtils.fillString(this, R.id.res_num_pci, "Detectores Contra Incendios: " + aparatoCT.getL_NUMDETINC());
      ViewUtils.fillString(this, R.id.res_num_pco, "Detectores de Monóxido de Carbono: " + aparatoCT.getL_NUMDETMON());
      ViewUtils.fillString(this, R.id.res_num_gas, "Gas: " + aparatoCT.getL_NUMGAS());
      ViewUtils.fillString(this, R.id.res_num_prot_bom, "Bombas de Protección: " + aparatoCT.getL_NUMBOM());
      ViewUtils.fillString(this, R.id.res_num_roc, "Rociadores: " + aparatoCT.getL_NUMROC());
      ViewUtils.fillString(this, R.id.res_num_ea, "Extinciones Automáticas: " + aparatoCT.getL_NUMEXTAUT());
      ViewUtils.fillString(this, R.id.res_num_ba, "Bombas de Achique: " + aparatoCT.getL_NUMBA());
    }

    ViewUtils.fillString(this, R.id.fecha_inicio, dateFormat.format(linea.getFechaInicio()));

    if (linea.getFechaFin() != null)
      ViewUtils.fillString(this, R.id.fecha_fin, dateFormat.format(linea.getFechaFin()));

    // The aparato's reference and its observaciones are appended only when they are not empty.
    String info = String.format("%s-%s\n%s\n%s", engrase.getCodigoAparato(),
        StringUtils.noNull(engrase.getNombreAparato()),
        StringUtils.noNull(engrase.getDomicilioAparato()),
        StringUtils.noNull(engrase.getPoblacionAparato()));

    if (aparato != null) {
      if (!StringUtils.isEmpty(aparato.getReferenciaAparato()))
        info += "\n" + aparato.getReferenciaAparato();
      if (!StringUtils.isEmpty(aparato.getObservaciones()))
        info += "\nObservaciones Instalación: " + aparato.getObservaciones();
      ViewUtils.fillString(this, R.id.obs_aparato, aparato.getObservaciones());
    }

    ViewUtils.fillString(this, R.id.infoAparato, info);
    ViewUtils.fillString(this, R.id.infoAparato2, info);
    ViewUtils.fillString(this, R.id.infoAparato4, info);
    ViewUtils.fillString(this, R.id.infoAparato5, info);
    ViewUtils.fillString(this, R.id.infoAparato6, info);
    ViewUtils.fillString(this, R.id.infoAparato7, info);
    ViewUtils.fillString(this, R.id.infoAparato8, info);
    ViewUtils.fillString(this, R.id.infoAparato9, info);
    ViewUtils.fillString(this, R.id.infoAparato10, info);

    ViewUtils.fillBoolean(this, R.id.finalizado, linea.isFinalizado());

    ViewUtils.fillString(this, R.id.fecha_inicio, dateFormat.format(linea.getFechaInicio()));
    if (linea.getFechaFin() != null)
      ViewUtils.fillString(this, R.id.fecha_fin, dateFormat.format(linea.getFechaFin()));
    ViewUtils.fillString(this, R.id.num_parte_pda, linea.getNumPartePDA());

    ViewUtils.fillString(this, R.id.resolucion, linea.getObservaciones());

    ViewUtils.fillString(this, R.id.firmante, grupo.getFirmante());
    ViewUtils.fillString(this, R.id.piso_firmante, grupo.getPisoFirmante());

    // Hides the soft keyboard after the refill.
    ViewUtils.hideKeyboard(this);
  }

  /**
   * Reads the form back into the model, passing each view id together with the current model
   * value. The finalizado checkbox feeds both linea and grupo, and num_parte_pda feeds both
   * linea's number and grupo's number.
   */
  private void updateModel() {
    linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, linea.isFinalizado()));
    linea.setNumPartePDA(ViewUtils.getStringView(this, R.id.num_parte_pda, linea.getNumPartePDA()));

    grupo.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, grupo.isFinalizado()));
    grupo.setFirmante(ViewUtils.getStringView(this, R.id.firmante, grupo.getFirmante()));
    grupo.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante,
        grupo.getPisoFirmante()));
    grupo.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma,
        grupo.getIncidenciaFirma()));
    grupo.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, grupo.getEmailPDA()));
    grupo.setNumPartePDAGrupo(ViewUtils.getStringView(this, R.id.num_parte_pda,
        grupo.getNumPartePDAGrupo()));
    // The second operario is taken from the spinner only while grupo has none; once set, it is not
    // overwritten here.
    if (grupo.getCodigoOperario2() == null) {
      final User operario2 = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2);
      grupo.setCodigoOperario2(operario2 == null ? null : operario2.getUsername());
    }

    // The resolucion field holds linea's observaciones text.
    linea.setObservaciones(ViewUtils.getStringView(this, R.id.resolucion, linea.getObservaciones()));
  }

  /**
   * Every list loader follows this pattern: set type, read the rows of that type for linea, store
   * them in linea when linea has none or refresh is true, and bind an adapter that is read-only
   * when grupo has an end date. The add button opens the editor with id -1 and the type field as
   * read at click time.
   */
  private void loadExtintores(boolean refresh) {
    type = "EXT";
    List<Extintor> lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);

    if (linea.getExtintores() == null || refresh) {
      lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);
      linea.setExtintores(lista);
    }

    final LineaExtintorAdapter adapter = new LineaExtintorAdapter(this, R.layout.extintores_row,
        lista, grupo.getFechaFin() != null, this, type);

    final ListView listViewExtintor = (ListView) findViewById(R.id.list_extintores);
    listViewExtintor.setAdapter(adapter);

    findViewById(R.id.btnAddExtintor).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editExtintor(-1, type);
      }
    });
  }

  /**
   * Same flow as loadExtintores, for code "BIE", list_bies and btnAddBies.
   */
  private void loadBies(boolean refresh) {
    type = "BIE";
    List<Extintor> lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);

    if (linea.getExtintores() == null || refresh) {
      lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);
      linea.setExtintores(lista);
    }

    final LineaExtintorAdapter adapter = new LineaExtintorAdapter(this, R.layout.extintores_row,
        lista, grupo.getFechaFin() != null, this, type);

    final ListView listViewBIE = (ListView) findViewById(R.id.list_bies);
    listViewBIE.setAdapter(adapter);

    findViewById(R.id.btnAddBies).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editExtintor(-1, type);
      }
    });
  }

  /**
   * Same flow as loadExtintores, for code "PCI", list_pci and btnAddPCI.
   */
  private void loadPCI(boolean refresh) {
    type = "PCI";
    List<Extintor> lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);

    if (linea.getExtintores() == null || refresh) {
      lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);
      linea.setExtintores(lista);
    }

    final LineaExtintorAdapter adapter = new LineaExtintorAdapter(this, R.layout.extintores_row,
        lista, grupo.getFechaFin() != null, this, type);

    final ListView listViewPCI = (ListView) findViewById(R.id.list_pci);
    listViewPCI.setAdapter(adapter);

    findViewById(R.id.btnAddPCI).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editExtintor(-1, type);
      }
    });
  }

  /**
   * Same flow as loadExtintores, for code "PCO", list_PCO and btnAddCO.
   */
  private void loadCO(boolean refresh) {
    type = "PCO";
    List<Extintor> lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);

    if (linea.getExtintores() == null || refresh) {
      lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);
      linea.setExtintores(lista);
    }

    final LineaExtintorAdapter adapter = new LineaExtintorAdapter(this, R.layout.extintores_row,
        lista, grupo.getFechaFin() != null, this, type);

    final ListView listView = (ListView) findViewById(R.id.list_PCO);
    listView.setAdapter(adapter);

    findViewById(R.id.btnAddCO).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editExtintor(-1, type);
      }
    });
  }

  /**
   * Same flow as loadExtintores, for code "GS", list_Gas and btnAddGas.
   */
  private void loadGas(boolean refresh) {
    type = "GS";
    List<Extintor> lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);

    if (linea.getExtintores() == null || refresh) {
      lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);
      linea.setExtintores(lista);
    }

    final LineaExtintorAdapter adapter = new LineaExtintorAdapter(this, R.layout.extintores_row,
        lista, grupo.getFechaFin() != null, this, type);

    final ListView listView = (ListView) findViewById(R.id.list_Gas);
    listView.setAdapter(adapter);

    findViewById(R.id.btnAddGas).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editExtintor(-1, type);
      }
    });
  }

  /**
   * Same flow as loadExtintores, for code "ROC", list_sprinklers and btnAddSprinkler.
   */
  private void loadRociadores(boolean refresh) {
    type = "ROC";
    List<Extintor> lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);

    if (linea.getExtintores() == null || refresh) {
      lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);
      linea.setExtintores(lista);
    }

    final LineaExtintorAdapter adapter = new LineaExtintorAdapter(this, R.layout.extintores_row,
        lista, grupo.getFechaFin() != null, this, type);

    final ListView listView = (ListView) findViewById(R.id.list_sprinklers);
    listView.setAdapter(adapter);

    findViewById(R.id.btnAddSprinkler).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editExtintor(-1, type);
      }
    });
  }

  /**
   * Same flow as loadExtintores, for code "BOM", list_bombas and btnAddBombas.
   */
  private void loadBombas(boolean refresh) {
    type = "BOM";
    List<Extintor> lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);

    if (linea.getExtintores() == null || refresh) {
      lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);
      linea.setExtintores(lista);
    }

    final LineaExtintorAdapter adapter = new LineaExtintorAdapter(this, R.layout.extintores_row,
        lista, grupo.getFechaFin() != null, this, type);

    final ListView listView = (ListView) findViewById(R.id.list_bombas);
    listView.setAdapter(adapter);

    findViewById(R.id.btnAddBombas).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editExtintor(-1, type);
      }
    });
  }

  /**
   * Same flow as loadExtintores, for code "EA", list_EA and btnAddEA.
   */
  private void loadEA(boolean refresh) {
    type = "EA";
    List<Extintor> lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);

    if (linea.getExtintores() == null || refresh) {
      lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);
      linea.setExtintores(lista);
    }

    final LineaExtintorAdapter adapter = new LineaExtintorAdapter(this, R.layout.extintores_row,
        lista, grupo.getFechaFin() != null, this, type);

    final ListView listView = (ListView) findViewById(R.id.list_EA);
    listView.setAdapter(adapter);

    findViewById(R.id.btnAddEA).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editExtintor(-1, type);
      }
    });
  }

  /**
   * Same flow as loadExtintores, for code "BA", list_BA and btnAddBA.
   */
  private void loadBA(boolean refresh) {
    type = "BA";
    List<Extintor> lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);

    if (linea.getExtintores() == null || refresh) {
      lista = DataContext.getExtintores().getByIdLineaEngraseTipo(linea.getId(), type);
      linea.setExtintores(lista);
    }

    final LineaExtintorAdapter adapter = new LineaExtintorAdapter(this, R.layout.extintores_row,
        lista, grupo.getFechaFin() != null, this, type);

    final ListView listView = (ListView) findViewById(R.id.list_BA);
    listView.setAdapter(adapter);

    findViewById(R.id.btnAddBA).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editExtintor(-1, type);
      }
    });

  }

  /**
   * Shows the three signature images and, while grupo is open, wires taps on them to the signature
   * activity. Nothing is done without grupo or without its operario code, because the file names
   * depend on both.
   */
  private void loadFirmas() {
    if (grupo == null || grupo.getCodigoOperario() == null)
      return;

    // With operario code "07" and grupo id 15, the customer file is root + "/engrases/E07_15", and
    // the operario files are root + "/engrases/E07_OP1_15" and root + "/engrases/E07_OP2_15".
    final String prefix = Company.getRootPath() + "/engrases/E" + grupo.getCodigoOperario();
    final String postfix = String.valueOf(grupo.getId());

    // The second operario controls are shown only when that application setting is on.
    if (DorderelApplication.isSegundoOperario()) {
      ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.VISIBLE);
      ViewUtils.setVisibility(this, R.id.sign_operario2, View.VISIBLE);
      ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE);
      ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE);

      final Spinner spinner = (Spinner) findViewById(R.id.select_operario2);

      if (spinner != null) {
        UserSpinAdapter adapter;
        // The adapter is built only once: the users sharing the operario's delegacion, with a
        // "Ninguno" entry added last. Later calls reuse the adapter and only reselect grupo's
        // second operario.
        if (spinner.getAdapter() == null) {
          final List<User> lista = DataContext.getUsers().getAllBySameDelegacion(
              grupo.getCodigoOperario());
          final User user = new User();
          user.setName("Ninguno");
          lista.add(user);
          adapter = new UserSpinAdapter(this, android.R.layout.simple_spinner_item, lista);
          spinner.setAdapter(adapter);
        } else
          adapter = (UserSpinAdapter) spinner.getAdapter();
        ViewUtils.setSpinnerItem(this, R.id.select_operario2,
            adapter.getPosition(grupo.getCodigoOperario2()));
      }
    }

    // Tap handlers are set only while grupo is open, but the images are filled in either case.
    if (grupo.getFechaFin() == null) {
      ViewUtils.setOnClickListener(this, R.id.sign_customer, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          showFirma(prefix + "_" + postfix, SIGNATURE_CUSTOMER_ACTIVITY);
        }
      });

      ViewUtils.setOnClickListener(this, R.id.sign_operario1, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          showFirma(prefix + "_OP1_" + postfix, SIGNATURE_OPERARIO_ACTIVITY);
        }
      });

      ViewUtils.setOnClickListener(this, R.id.sign_operario2, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          showFirma(prefix + "_OP2_" + postfix, SIGNATURE_OPERARIO2_ACTIVITY);
        }
      });
    }

    ViewUtils.fillImage(this, R.id.sign_customer, prefix + "_" + postfix);

    ViewUtils.fillImage(this, R.id.sign_operario1, prefix + "_OP1_" + postfix);

    ViewUtils.fillImage(this, R.id.sign_operario2, prefix + "_OP2_" + postfix);
  }

  /**
   * Runs updateModel first so that the incidencia spinner value is current. A customer signature
   * is refused while any incidencia above 0 is selected.
   */
  private void showFirma(final String filePath, int requestCode) {
    updateModel();

    if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY
        && grupo.getIncidenciaFirma() > 0) {
      Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();
      return;
    }

    final String title = String.format("Mantenimiento Inspección en fecha %s", DateFormat
        .getDateTimeInstance().format(new Date()));

    final Intent intent = new Intent(this, SignatureActivity.class);

    final Bundle bundle = new Bundle();
    bundle.putString("file_id", filePath);
    bundle.putString("PARAM_TITLE", title);
    // Only the customer signature screen gets the configured customer text as its subtitle.
    if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
      String texto = DataContext.getConfig().getOrDefault().getTextoFirmaCliente();
      bundle.putString("PARAM_SUBTITLE", texto);
    }
    intent.putExtras(bundle);

    // The request code tells onActivityResult which signature date to set.
    startActivityForResult(intent, requestCode);
  }

  /**
   * Photos are cached in linea and read from DataContext only the first time. The camera button
   * depends on grupo's end date, and the gallery button depends on linea's end date; a button that
   * is not wired is hidden.
   */
  private void loadFotos() {
    List<Foto> lista = linea.getFotos();
    if (lista == null) {
      lista = DataContext.getFotos().getByIdLineaEngrase(linea.getId());
      linea.setFotos(lista);
    }

    final FotosAdapter adapter = new FotosAdapter(this, lista, deleteFotoListener);
    final GridView gridView = (GridView) findViewById(R.id.fotos);
    if (gridView != null)
      gridView.setAdapter(adapter);

    final ImageButton imageButton = (ImageButton) findViewById(R.id.btnFoto);
    if (imageButton != null) {
      if (grupo.getFechaFin() == null)
        imageButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // When Storage cannot supply a URI, the tap does nothing.
            photoFileUri = Storage.getImageFileUri("E");

            if (photoFileUri != null) {
              final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
              intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
              startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY);
            }
          }
        });
      else
        imageButton.setVisibility(View.GONE);
    }

    final ImageButton imageButton2 = (ImageButton) findViewById(R.id.btnSelectFoto);
    if (imageButton2 != null) {
      if (linea.getFechaFin() == null)
        imageButton2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            photoFileUri = null;
            final Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, SELECT_IMAGE_ACTIVITY);
          }
        });
      else
        imageButton2.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Dispatches on the request code; each branch refreshes the page it affects.
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
    case SIGNATURE_CUSTOMER_ACTIVITY:
    case SIGNATURE_OPERARIO_ACTIVITY:
    case SIGNATURE_OPERARIO2_ACTIVITY:
      // Only a confirmed signature sets the date for its signer, but the images are reloaded on
      // any result.
      if (resultCode == RESULT_OK) {
        if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
          grupo.setFechaFirmaCliente(new Date());
        } else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY)
          grupo.setFechaFirmaOperario(new Date());
        else
          grupo.setFechaFirmaOperario2(new Date());
      }
      loadFirmas();
      break;

    case OBSERVACIONES_FOTO_ACTIVITY:
      if (resultCode == RESULT_OK && data != null) {
        AsignaObservacionesFoto(data.getIntExtra("PARAM_RESULT_ID", -1),
            data.getStringExtra("PARAM_RESULT_OBSERVACIONES"));
      }
      break;

    // The editor result is not checked; the list of the current type is reloaded with refresh in
    // every case.
    case EXTINTORES_ACTIVITY:
      if (StringUtils.isEquals(type, "EXT")) {
        loadExtintores(true);
      } else if (StringUtils.isEquals(type, "BIE")) {
        loadBies(true);
      } else if (StringUtils.isEquals(type, "PCI")) {
        loadPCI(true);
      } else if (StringUtils.isEquals(type, "PCO")) {
        loadCO(true);
      } else if (StringUtils.isEquals(type, "GS")) {
        loadGas(true);
      } else if (StringUtils.isEquals(type, "ROC")) {
        loadRociadores(true);
      } else if (StringUtils.isEquals(type, "BOM")) {
        loadBombas(true);
      } else if (StringUtils.isEquals(type, "EA")) {
        loadEA(true);
      } else if (StringUtils.isEquals(type, "BA")) {
        loadBA(true);
      }

      break;

    case SELECT_IMAGE_ACTIVITY:
    case CAPTURE_IMAGE_ACTIVITY: {
      if (resultCode == RESULT_OK) {
        // A gallery pick replaces photoFileUri with the returned URI, and a camera shot keeps the
        // URI set before launch. Any result other than RESULT_OK, including a user cancel, shows
        // the error toast.
        if (requestCode == SELECT_IMAGE_ACTIVITY && data != null)
          photoFileUri = data.getData();

        if (photoFileUri != null) {
          // Gallery URIs are turned into a file path through Storage, while the camera URI's
          // encoded path is used as it is.
          String filename = (requestCode == SELECT_IMAGE_ACTIVITY) ? Storage.getRealPathFromURI(
              this, photoFileUri) : photoFileUri.getEncodedPath();
          Foto foto = Foto.create(linea);
          foto.setNombre(filename);
          foto.setCodigoAparato(engrase.getCodigoAparato());
          // Relies on linea's photo list having been loaded by loadFotos, which wires both photo
          // buttons before either can be pressed.
          linea.getFotos().add(foto);
          loadFotos();
        }
      } else
        Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
      break;
    }
    }
  }

  /**
   * Ids of 0 or below are ignored, which covers the -1 default from onActivityResult. Only the
   * first photo with a matching id is updated and written.
   */
  private void AsignaObservacionesFoto(int fotoId, String observaciones) {
    if (fotoId <= 0)
      return;

    loadFotos();

    if (linea.getFotos() == null)
      return;

    for (Foto foto : linea.getFotos()) {
      if (foto.getId() == fotoId) {
        foto.setObservaciones(observaciones);
        DataContext.getFotos().update(foto);
        break;
      }
    }
  }

  /**
   * Returns true only when no rule fails, and otherwise shows every failed rule in one toast. The
   * customer checks apply only when incidencia is below 3; there, 0 means the customer is expected
   * to sign. Incidencia 2 with a customer signature date fails with msg_val_sinfirma_ausente, and
   * incidencia 0 without one fails with msg_req_sinfirma_cliente.
   */
  private boolean validateModel() {
    boolean isError = false;
    String message = "";

    if (grupo.getIncidenciaFirma() < 3) {
      // Whether a firmante name is needed depends on the application setting for this incidencia.
      boolean requiereFirmante = DorderelApplication.isPedirFirmante(grupo.getIncidenciaFirma());
      boolean faltaFirmante = StringUtils.isEmpty(grupo.getFirmante());

      boolean sinFirmaCliente = (grupo.getIncidenciaFirma() == 0);

      if (requiereFirmante && faltaFirmante && sinFirmaCliente) {
        message = getResources().getText(R.string.msg_req_firmante) + "\n";
        isError = true;
      }

      if (grupo.getFechaFirmaCliente() == null && sinFirmaCliente) {
        message += getResources().getText(R.string.msg_req_sinfirma_cliente) + "\n";
        isError = true;
      }

      if (!sinFirmaCliente && grupo.getFechaFirmaCliente() != null) {
        message += getResources().getText(R.string.msg_val_sinfirma_ausente) + "\n";
        isError = true;
      }
    }

    // The first operario's signature is required in every case.
    if (grupo.getFechaFirmaOperario() == null) {
      message += getResources().getText(R.string.msg_req_sinfirma_operario) + "\n";
      isError = true;
    }

    // Counts the list that one of the loaders stored in linea most recently.
    if (linea.getExtintores().size() <= 0) {
      message += "Debe especificar algún extintor!\n";
      isError = true;
    }

    if (isError) {
      Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
      toast.setGravity(Gravity.TOP, 50, 50);
      toast.show();
    }

    return !isError;
  }

  /**
   * Returns false while a confirmation dialog is still pending, because the dialog is
   * asynchronous; saveModel1 then runs from its "Sí" button.
   */
  private boolean saveModel() {
    updateModel();

    if (!validateModel()) {
      return false;
    }

    if (!linea.isFinalizado()) {
      final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
      dlg.setMessage(R.string.msg_engrase_nofinalizado).setCancelable(false)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
              saveModel1();
            }
          }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
            }
          });
      final AlertDialog alert = dlg.create();
      alert.show();
      return false;
    }

    return saveModel1();
  }

  /**
   * Sets linea's end date to now and gives grupo the same end date, filling grupo's entry and exit
   * dates when they are empty. Only the row count from the linea update decides success, and only
   * success finishes the activity with RESULT_OK.
   */
  private boolean saveModel1() {
    linea.setFechaFin(new Date());
    grupo.setFechaFin(linea.getFechaFin());

    if (grupo.getFechaEntrada() == null)
      grupo.setFechaEntrada(grupo.getFechaInicio());

    if (grupo.getFechaSalida() == null)
      grupo.setFechaSalida(grupo.getFechaFin());

    int changes = DataContext.getEngrases().update(linea);

    // The engrase itself gets an end date only when the linea is marked finalizado.
    if (linea.isFinalizado()) {
      engrase.setFechaFin(linea.getFechaFin());
      DataContext.getEngrases().update(engrase);
    }

    // grupo is written whether or not the linea update changed any rows.
    DataContext.getGrupoEngrases().update(grupo);

    if (changes > 0) {
      TrackerService.Track(this, "E2", linea.getId());
      setResult(RESULT_OK);
      finish();
      return true;
    } else {
      Toast.makeText(this, R.string.msg_err_grabar_engrase, Toast.LENGTH_LONG).show();
    }

    return false;
  }

  /**
   * Only a linea created in this session is deleted; an existing linea is left as stored.
   */
  private void discardModel() {
    if (isNewLine)
      DataContext.getEngrases().deleteLinea(linea);
  }

  private void doMapView() {
    if (aparato == null)
      return;

    final Intent intent = new Intent(this, MapViewActivity.class);
    intent.putExtra("codigoAparato", aparato.getCodigoAparato());
    startActivity(intent);
  }

  /**
   * Returns null when no engrase was loaded.
   */
  @Override
  public String getCodigoAparato() {
    return engrase != null ? engrase.getCodigoAparato() : null;
  }

  /**
   * A negative id leaves out the ID extra. The editor always gets the type and linea's id, and its
   * return triggers a reload of the list for type.
   */
  private void editExtintor(int id, String type) {
    Intent intent = new Intent(this, FichaExtintorActivity.class);
    if (id >= 0)
      intent.putExtra("ID", id);
    intent.putExtra("TYPE", type);
    intent.putExtra("ID_LINEA", linea.getId());
    startActivityForResult(intent, EXTINTORES_ACTIVITY);
  }

  /**
   * Opens the row in the editor under the type of the page loaded last.
   */
  @Override
  public void onExtintorSelected(Extintor extintor) {
    editExtintor(extintor.getId(), type);
  }

  /**
   * Deletes the row, then reloads with refresh the list of the current type so that linea's stored
   * list matches.
   */
  @Override
  public void onExtintorRemove(Extintor extintor) {
    DataContext.getExtintores().delete(extintor);

    if (StringUtils.isEquals(type, "EXT")) {
      loadExtintores(true);
    } else if (StringUtils.isEquals(type, "BIE")) {
      loadBies(true);
    } else if (StringUtils.isEquals(type, "PCI")) {
      loadPCI(true);
    } else if (StringUtils.isEquals(type, "PCO")) {
      loadCO(true);
    } else if (StringUtils.isEquals(type, "GS")) {
      loadGas(true);
    } else if (StringUtils.isEquals(type, "ROC")) {
      loadRociadores(true);
    } else if (StringUtils.isEquals(type, "BOM")) {
      loadBombas(true);
    } else if (StringUtils.isEquals(type, "EA")) {
      loadEA(true);
    } else if (StringUtils.isEquals(type, "BA")) {
      loadBA(true);
    }
  }

  /**
   * The Foto comes from the view's tag. An open grupo offers 0 notes, 1 view and 2 delete; a
   * closed grupo offers 0 view and 1 mark as not sent. The long click is consumed whenever a tag
   * is present.
   */
  private View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() {
    @Override
    public boolean onLongClick(View v) {
      if (v.getTag() == null)
        return false;

      final Foto foto = (Foto) v.getTag();

      AlertDialog.Builder builder = new AlertDialog.Builder(FichaRevisionExtintorActivity.this);
      builder.setTitle(R.string.opciones_foto)
          .setItems(
              (grupo.getFechaFin() == null) ? R.array.opciones_foto_array
                  : R.array.opciones_foto_2_array, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  boolean abierto = (grupo.getFechaFin() == null);

                  if (which == 0 && abierto) {
                    Intent intent = new Intent(FichaRevisionExtintorActivity.this,
                        FichaObservacionesActivity.class);
                    intent.putExtra("PARAM_TITLE", "Observaciones foto");
                    intent.putExtra("PARAM_ID", foto.getId());
                    intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                    startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
                  } else if ((which == 1 && abierto) || (which == 0 && !abierto)) {
                    ViewUtils.openImageWithDefaultViewer(FichaRevisionExtintorActivity.this,
                        foto.getNombre());
                  } else if (which == 2 && abierto) {
                    // Removes the photo from linea's list, and deletes it from DataContext only
                    // when it has a positive id, then rebuilds the grid.
                    linea.getFotos().remove(foto);
                    if (foto.getId() > 0)
                      DataContext.getFotos().delete(foto);
                    loadFotos();
                  } else if (which == 1 && !abierto) {
                    DataContext.getFotos().markAsNotSended("id", foto.getId());
                  }
                }
              }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
      final AlertDialog dlg = builder.create();
      dlg.show();

      return true;
    }
  };

  /**
   * Does not call the superclass, so the back key does not close the activity; it is left through
   * the save or cancel actions.
   */
  @Override
  public void onBackPressed() {
    // do nothing;
  }
}
