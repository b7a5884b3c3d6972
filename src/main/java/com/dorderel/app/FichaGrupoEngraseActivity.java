package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;
import com.dorderel.app.adapters.GrupoEngrasesAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.models.Aparato;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.User;
import com.dorderel.utils.Storage;
import com.dorderel.utils.ViewUtils;
import java.util.Date;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.config.FirmasConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Engrase;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.StringUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;
import java.util.Calendar;
import java.util.List;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import com.dorderel.config.DorderelConfig;
import java.text.DateFormat;
import android.util.Log;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.Material;
import java.math.BigDecimal;
import java.math.RoundingMode;
import android.widget.ListView;
import com.dorderel.config.GPSConfig;
import com.dorderel.data.RepoEngrases;
import com.dorderel.models.Empresa;
import com.dorderel.models.Factura;
import com.google.zxing.integration.android.IntentIntegrator;
import android.widget.EditText;
import com.dorderel.models.Cliente;
import com.dorderel.utils.TPVHelper;
import android.app.Dialog;
import android.widget.Spinner;
import com.dorderel.app.adapters.GastosAdapter;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.models.Concepto;
import com.dorderel.models.Gasto;
import com.google.zxing.integration.android.IntentResult;
import android.graphics.Color;
import android.view.Gravity;
import com.dorderel.models.Contacto;
import com.dorderel.utils.MailValidator;
import com.dorderel.utils.TipoParte;
import java.util.ArrayList;
import android.view.ContextMenu;
import com.dorderel.models.Checklist;
import com.dorderel.models.Foto;
import com.dorderel.printing.PrintTicketEngrase;
import java.util.Iterator;
import android.net.Uri;
import android.view.MenuItem;

public class FichaGrupoEngraseActivity extends Activity {

	/**
	 * Multiplier that adds a 21% tax to a net amount, so 100.0 becomes 121.0; calculaPrecioRetec
	 * and calculaPrecioNexoted write the same factor as a literal instead of using this constant.
	 */
	public static final double IVA_21_PERCENT = 1.21;
	/**
	 * Intent extra keys. onCreate and onSaveInstanceState read and write the same strings as
	 * literals ("BARCODE", "PARAM_OLDER", "PARAM_TIPO", ...), so renaming a constant's value also
	 * requires changing those literals.
	 */
	public final static String PARAM_BARCODE = "BARCODE";
	public final static String PARAM_IS_OLDER = "PARAM_OLDER";
	public static final String PARAM_TIPO = "PARAM_TIPO";
	
	/**
	 * Extra key under which saveModel2 hands the saved group's id back to the caller together with
	 * RESULT_OK.
	 */
	public final static String RESULT_ID = "RESULT_ID";
	
	/**
	 * Carries the id of an existing group; onCreate loads it with getById and only when no group
	 * was restored from saved state.
	 */
	public final static String PARAM_ID_GRUPO = "ID_GRUPO";

	/**
	 * The boolean read under this key ends up as the crearGE argument of addEngrase, so a true
	 * value makes onCreate also pull in related records through addGrupoEngrase; it defaults to
	 * true when absent.
	 */
	public final static String PARAM_GROUPING = "PARAM_NO_GROUPING";
	
	/**
	 * Stored in fromParte; a non-empty value removes the customer-signature requirement in
	 * validateModel and skips the closing code prompt in preSaveModel.
	 */
	public final static String PARAM_IS_FROM_PARTE = "PARAM_IS_FROM_PARTE";
	
	/**
	 * Bundle key that keeps isNewGrupo across activity recreation, which matters because
	 * discardModel only deletes the group when that flag is true.
	 */
	private static final String PARAM_IS_NEW_GRUPO = "ISNEWGRUPO";

	/**
	 * Id of the maintenance record the screen starts from; -1 when absent, which addEngrase
	 * ignores.
	 */
	public final static String PARAM_ID_ENGRASE = "ID_ENGRASE";
	private static final String TAG = "FichaGrupoEngrase";

	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them. showFirma
	 * passes these values as destId and compares the customer case with the literal 1, so
	 * SIGNATURE_CUSTOMER_ACTIVITY must stay 1.
	 */
	private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
	private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;
	private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;
	private static final int ADD_ENGRASE_ACTIVITY = 4;

	private static final int EDIT_ENGRASE = 5;

	private static final int SELECT_APARATO = 6;

	private static final int CONCEPTOS_ACTIVITY = 7;
	
	private static final int CONCEPTOS1_ACTIVITY = 8;
	private static final int CONCEPTOS2_ACTIVITY = 9;
	private static final int CONCEPTOS3_ACTIVITY = 10;
	private static final int CONCEPTOS4_ACTIVITY = 11;
	private static final int GASTOS_ACTIVITY = 12;

	private static final int CONTACTOS_ACTIVITY = 13;

	private static final int COTIZACIONES_LIST = 14;

	private static final int MODIFICAR_OBSERVACIONES = 15;
	
	private static final int OPEN_NAVIGATOR = 16;

	/**
	 * The value 22 also appears as a literal request code next to EDIT_ENGRASE in
	 * onActivityResult, where both reload the lines the same way.
	 */
	private static final int RESULT_PAUSA = 22;

	/**
	 * Layouts and tab titles are paired by index in ViewsAdapter: index 0 is the unit list and
	 * index 1 the signature page. onPageSelected hard-codes these two positions, so any new page
	 * must be appended after them.
	 */
	private static final int[] CONTENT_VIEWS = { R.layout.grupo_engrases, R.layout.grupo_engrases_edit_page1 };
	private static final int[] CONTENT_TITLES = { R.string.aparatos, R.string.firmas };
	private static final int[] CONTENT_TITLES_ZUATZU = { R.string.puertas, R.string.firmas };
	private static final int[] CONTENT_TITLES_CCMEDICO = { R.string.equipo, R.string.firmas };
	private static final int[] CONTENT_TITLES_ENERGIA = { R.string.instalaciones, R.string.firmas };
	/**
	 * Three-page variant that adds the billing layout; onCreate chooses it when the billing module
	 * is active, and loadFacturacion fills the widgets of that third page.
	 */
	private static final int[] CONTENT_VIEWS_VERTITEC = { R.layout.grupo_engrases, R.layout.grupo_engrases_edit_page1,
			R.layout.factura_edit };
	private static final int[] CONTENT_TITLES_VERTITEC = { R.string.aparatos, R.string.firmas, R.string.facturacion };
	private static final int[] CONTENT_TITLES_PORTISA = { R.string.puertas, R.string.firmas };

	/**
	 * Computed once per instance from company flags. When true, loadModel makes start and end
	 * dates editable, validateModel appends validateFechasFirmas, and saveModel2 keeps an end date
	 * already chosen by the user and does not spread the group's duration over its lines.
	 */
	private final boolean allowModificarFechasFirmaEnEngrase = Company.isCORCAN() || Company.isNexoted() || Company.isABA() || Company.isMeleva() || Company.isReco() || Company.isAL2Gruas() || Company.isInel() || Company.isDurango() || Company.isExcelsior() || Company.isPuertasJurado();

	private final boolean allowModificarFechaFinFirmaEnEngrase = Company.isDurango();
	
	/**
	 * The group being edited. Every loader and updater reads or writes this single object, and
	 * onCreate leaves it non-null by loading, reusing or creating one.
	 */
	private GrupoEngrase grupo;

	/**
	 * Taken from the PARAM_OLDER extra; new groups copy it with setAnterior, and for one company
	 * it also makes loadModel show the date frame.
	 */
	private boolean isOlder = false;

	/**
	 * Set in onCreate from the application setting or a company and operator check; when false,
	 * loadEngrases hides the barcode button instead of wiring it.
	 */
	private boolean isCodigoBarrasActivo;

	private ViewPager pager;

	/**
	 * Shared by the billing amount fields: every edit runs updateModelFacturacion, so the invoice
	 * totals and their labels follow the user's typing.
	 */
	private final TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			updateModelFacturacion();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * 998 and 999 serve two roles: showDialog ids handled by onCreateDialog, and request codes
	 * passed to showDateTime for entry and exit, whose results onActivityResult stores as
	 * fechaEntrada and fechaSalida.
	 */
	private static final int TIME_DIALOG_INICIO_ID = 998;
	private static final int TIME_DIALOG_FIN_ID = 999;
	/**
	 * Builds today's date at the picked hour and minute; the deprecated getters feed straight back
	 * into the deprecated constructor, so the year offset stays consistent. Picking 08:30 stores
	 * today at 08:30:00, whatever day the previous entry date had.
	 */
	private final TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

		@SuppressWarnings("deprecation")
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			Date d = new Date();
			grupo.setFechaEntrada(new Date(d.getYear(), d.getMonth(), d.getDate(), selectedHour, selectedMinute));
			loadModel();
		}
	};

	/**
	 * These values equal EDICION_FECHAINICIO (995) and EDICION_FECHAFIN (996) declared further
	 * down; onActivityResult only has branches under the EDICION names, so a result with 995 or
	 * 996 is always handled there.
	 */
	private static final int TIME_DIALOG_INICIO_ID2 = 995;
	private static final int TIME_DIALOG_FIN_ID2 = 996;
	/**
	 * Same construction as the entry listener, but the picked time becomes the exit date
	 * (fechaSalida), again on today's date.
	 */
	private final TimePickerDialog.OnTimeSetListener timePickerListener2 = new TimePickerDialog.OnTimeSetListener() {

		@SuppressWarnings("deprecation")
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			Date d = new Date();
			grupo.setFechaSalida(new Date(d.getYear(), d.getMonth(), d.getDate(), selectedHour, selectedMinute));
			loadModel();
		}
	};

	/**
	 * Request codes used with showDateTime for the start and end dates; onActivityResult writes
	 * fechaInicio or fechaFin from the returned RESULT_DATE. onCreateDialog also maps 901 to the
	 * time-only picker below.
	 */
	private static final int TIME_DIALOG_FECHA_INICIO = 900;
	private static final int TIME_DIALOG_FECHA_FIN = 901;
	/**
	 * Sets the end date (fechaFin) to today at the chosen time and redraws; used only by the 901
	 * dialog in onCreateDialog.
	 */
	private final TimePickerDialog.OnTimeSetListener timePickerListener4 = new TimePickerDialog.OnTimeSetListener() {

		@SuppressWarnings("deprecation")
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			Date d = new Date();
			grupo.setFechaFin(new Date(d.getYear(), d.getMonth(), d.getDate(), selectedHour, selectedMinute));
			loadModel();
		}
	};

	// Desplazamiento
	private static final int TIME_DIALOG_DESPLAZAMIENTO_ID = 997;
	/**
	 * Request code passed to ViewUtils.showDateTime for the travel date; onActivityResult stores
	 * the returned time as fechaDesplazamiento.
	 */
	private static final int TIME_DIALOG_DESPLAZAMIENTO_ID2 = 994;
	/**
	 * Unlike the other listeners, this one keeps the day of the group's start date and falls back
	 * to today only when start is null. If the group started on a given day and 07:45 is picked,
	 * the travel date becomes 07:45 on that same day.
	 */
	private final TimePickerDialog.OnTimeSetListener timePickerListener3 = new TimePickerDialog.OnTimeSetListener() {

		@SuppressWarnings("deprecation")
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			Date d = grupo.getFechaInicio();

			if (d == null) {
				d = new Date();
			}

			grupo.setFechaDesplazamiento(new Date(d.getYear(), d.getMonth(), d.getDate(), selectedHour, selectedMinute));
			loadModel();
		}
	};

	/**
	 * The logged-in user found by operator code; loadFirmas uses its name to drop the main
	 * operator from the second-operator choices.
	 */
	private User usuario;

	/**
	 * Owns the page layouts and titles; onPageSelected asks it for a page's layout id to recognise
	 * the expenses page, whose position varies.
	 */
	private ViewsAdapter viewsAdapter;

	/**
	 * Rebuilt on every loadEngrases call. The item-click and context-menu handlers resolve list
	 * positions through it, so it must exist before a list row can be opened.
	 */
	private GrupoEngrasesAdapter adapter;

	/**
	 * Non-empty when the screen is opened from another report; restored from saved state and read
	 * by validateModel and preSaveModel.
	 */
	private String fromParte;

	/**
	 * First unit of the group, cached. loadFacturacion and one company's loadModel fill it lazily,
	 * and validateModel and preSaveModel read it, so it may still be null there.
	 */
	private Aparato primerAparato;

	/**
	 * Shows a fixed, non-cancelable notice text; the accept button only closes the dialog and
	 * changes no data.
	 */
	private final View.OnClickListener cesionClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(FichaGrupoEngraseActivity.this);
			builder.setMessage(
					"En el día de hoy se ha producido una avería en el ascensor que impide su normal funcionamiento. Con el fin de que se pueda dar servicio de manera inmediata nuestro técnico ha procedido a la sustitución de las piezas necesarias para ello , si bien , se hace constar , que hasta que la Comunidad no suscriba el correspondiente presupuesto de reparación y se haya producido el efectivo pago de la factura que se emita con cargo a dicho presupuesto, dichas piezas serán propiedad ,única y exclusivamente, de la empresa mantenedora. \nY en prueba de conformidad firma la presente:\n")
					.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(FichaGrupoEngraseActivity.this.getString(R.string.accept), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					});
			builder.create().show();
		}
	};

	/**
	 * Installed on the incident spinner only while the group is open (see loadModel).
	 */
	private final IncidenciaItemSelectedListener incidenciaFirmaListener = new IncidenciaItemSelectedListener();
	
	/**
	 * When true, the next loadEngrases reloads every record's lines from the database and then
	 * resets it to false; onCreate sets it and so do edited-record results, so lines are reread
	 * once per return instead of on every page switch.
	 */
	private boolean refreshLines;

	private boolean isMecano;

	private String paramTipo;

	/**
	 * Company flags cached once in onCreate and read later in loadModel, updateModel and
	 * saveModel2.
	 */
	private boolean isVertitec;

	private boolean isInapelsa;

	private boolean isRamaseGava;

	private boolean isRubori;

	/**
	 * True when onCreate had to look up or create the group itself; discardModel then deletes the
	 * group and its locally created records. The value survives recreation via
	 * onSaveInstanceState.
	 */
	private boolean isNewGrupo;

	/**
	 * Clears an already captured customer signature when the user moves the incident spinner off
	 * entry 0. It only acts while the stored incident is still 0, that is, before updateModel
	 * copies the new selection. It nulls the signature date, deletes the file at the same path
	 * loadFirmas uses for the customer and reloads the empty image.
	 */
	private class IncidenciaItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> listView, View v, int position, long id) {
			if (grupo.getIncidenciaFirma() == 0 && position > 0) {
				if (grupo.getFechaFirmaCliente() != null) {
					grupo.setFechaFirmaCliente(null);
					String firmaPath = Company.getRootPath() + "/engrases/E" + grupo.getCodigoOperario() + "_" + grupo.getId();
					Storage.deleteFirma(firmaPath);
					ViewUtils.fillImage(FichaGrupoEngraseActivity.this, R.id.sign_customer, firmaPath);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

    /**
     * Home action installed only while the group has no end date; it opens the save confirmation
     * in doAccept.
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
     * Always added; runs doCancel, which discards open groups after confirmation.
     */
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
     * Order matters here: the group comes first from saved state and from intent extras only while
     * still null, so a recreated activity keeps its own group. The pager and listeners are wired
     * before the group is resolved, and everything after the resolution block relies on grupo
     * being non-null.
     */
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
        // Defaults when extras are missing: -1 makes addEngrase ignore the record, a null barcode
        // gives an empty BarcodeInfo, and grouping starts enabled.
        int engraseId = -1; String barcode = null; boolean noCreaGrupoActivo = true;

        // Restores the group by id together with the flags saved in onSaveInstanceState; the
        // "ID_GRUPO" and other literals match the PARAM_* constants.
        if(savedInstanceState != null && savedInstanceState.containsKey("ID_GRUPO")){
            grupo = DataContext.getGrupoEngrases().getById( savedInstanceState.getInt("ID_GRUPO"));
            isNewGrupo = savedInstanceState.getBoolean("ISNEWGRUPO", isNewGrupo);
            paramTipo = savedInstanceState.getString("PARAM_TIPO");
            fromParte = savedInstanceState.getString("PARAM_IS_FROM_PARTE");
        }

        usuario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // When saved state already supplied a group, none of the extras are read, so isOlder,
            // barcode and the grouping flag keep their defaults on recreation.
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
        // Company overrides of the grouping extra; the second check runs after the first, so if
        // both match, grouping ends up disabled.
        if (Company.isDomotech() || Company.isTeide() || Company.isBaseRetec() || Company.isPadilla() || Company.isAlapontSL() || Company.isIbasa() || Company.isElevaMediterraneo() || Company.isKarbar() || Company.isReincar() || Company.isAisdel() || Company.isBaseAisdel() || Company.isElevan() || Company.isEbyp() || Company.isJaDelCampo()) {
            noCreaGrupoActivo = true;
        }
        if (Company.isManinter() || Company.isCORCAN()) {
            noCreaGrupoActivo = false;
        }
        barcodeInfo = new BarcodeInfo(barcode);
        ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
        if (Company.isTecvalift()) {
            actionBar.setTitle(getString(R.string.eng));
        } else {
            actionBar.setTitle(R.string.engrase);
        }

        // Picks the layout and title set per company; only the billing-module branch uses the
        // three-page layout.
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
        // Title overrides for the first tab; the later check replaces an earlier one when both
        // apply.
        if (Company.isMaquinas()) {
            viewsAdapter.setPageTitle(0, "Máquinas");
        }
        if (Company.isISL() || Company.isManinter()) {
            viewsAdapter.setPageTitle(0, "Instalaciones");
        } else if (Company.isExtinsa()) {
            viewsAdapter.setPageTitle(0, "Instalación");
        }
        // The expenses page is appended last, so its index is 2 or 3 depending on the billing
        // page; onPageSelected therefore recognises it by layout id rather than position.
        if (Company.hasGastos()) {
            viewsAdapter.addPage(R.layout.gastos_list, "Gastos");
        }
        // Replaces the signature layout with a variant when a tipo parameter was passed.
        if(Company.isErsce() && !StringUtils.isEmpty(paramTipo)){
            viewsAdapter.changeLayout(R.layout.grupo_engrases_edit_page1,R.layout.grupo_engrases_edit_page1_ersce_metro);
        }
        if(Company.isCamprubi()) {
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
        }

        // For finished groups, every page after the first has its controls disabled as it is
        // created, making the signatures, billing and expenses pages read-only while the list
        // stays usable.
        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
            @Override
            public void onInstatiateItem(View root, int position) {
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
        // Keeping every page inflated lets updateModel, loadModel and the billing code find
        // widgets by id on pages that are not on screen.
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

            // updateModel and updateModelFacturacion run before the reload so edits on the page
            // being left reach the model; without them loadModel would overwrite those edits with
            // stale values.
            @Override
            public void onPageSelected(int position) {

                updateModel();
                updateModelFacturacion();
                loadPage(position);
                loadModel();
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
        // OR keeps a true value restored from saved state even though grupo is already set by
        // then.
        isNewGrupo |= (grupo == null);

        if (grupo == null) {
            // For one company, closes open records of type "C" in the fichajes repository before a
            // new group is looked up or created.
            if (Company.isAsmon()) {
                DataContext.getFichajes().finalizaAbiertosTipo("C");
            }
            // Reuses an active group already containing this record before creating a new one.
            grupo = DataContext.getGrupoEngrases().getActiveGrupoByIdEngrase(engraseId);
            if (grupo == null) {
                // A new group gets start and entry set to now, except that one company leaves the
                // start empty for the user to set later.
                grupo = new GrupoEngrase();
                if(!Company.isDurango()) {
                    grupo.setFechaInicio(new Date());
                }
                grupo.setFechaEntrada(new Date());
                // For one company and one specific operator code, prefills the second operator
                // with the application's generic operator code when one exists.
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
                // "EMAIL" is the default questionnaire marker; askCuestionario treats empty, "NO"
                // and "EMAIL" alike as no questionnaire chosen yet.
                grupo.setCuestionarioId("EMAIL");
                // The network time arrives asynchronously and only replaces fechaInicio in memory,
                // after the group was already stored below, so it reaches storage with the next
                // update or save.
                if (Company.isTeide() || Company.isTsi()) {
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

                // The travel date defaults to the operator's last recorded action; the second
                // argument is a company flag passed through.
                grupo.setFechaDesplazamiento(
                        DataContext.getUsers().getFechaUltimaAccion(grupo.getCodigoOperario(),
                                Company.isYelamos()));

                // Travel is set 30 minutes before the start, e.g. a 10:00 start gives 09:30.
                // Another company instead makes travel equal to the start.
                if (Company.isElite() || Company.isAstura()) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(grupo.getFechaInicio());
                    cal.add(Calendar.MINUTE, -30);
                    grupo.setFechaDesplazamiento(cal.getTime());
                } else if (Company.isNexoted()) {
                    grupo.setFechaDesplazamiento(grupo.getFechaInicio());
                }
                // Stored right away, before records are attached, so a new group exists in storage
                // even if the user leaves; discardModel deletes it again on cancel.
                DataContext.getGrupoEngrases().update(grupo);
                // For these companies every pending record of the same unit is added, and the
                // starting record is added on its own only when none are pending; addEngrase
                // ignores an id already in the group.
                if (Company.isExcel() || Company.isAutomatismosHuelva()) {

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
                // Background server check of the attached records, active for one company only.
                verificaEngrasesRealizados();
                // Deletes signature files already on disk under this group's file prefix, so the
                // signature page of a new group starts empty.
                Storage.deleteFirmas(Company.getRootPath() + "/engrases/E", grupo.getCodigoOperario(), grupo.getId());


            }
            // Both found and newly created groups start marked finished (the checkbox loadModel
            // shows), except for one company.
            if (!Company.isLazaro()) {
                grupo.setFinalizado(true);
            }


        }

        // Only open groups get a save action; for finished groups one company refills the incident
        // spinner with its own list.
        if (grupo.getFechaFin() == null) {
            actionBar.setHomeAction(new SaveEngraseAction());
        } else {
            if (Company.isCamprubiDorderelE()) {
                ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
            }
        }

        // Passing whether the group is open means a brand-new invoice with defaults is created
        // only for open groups; finished groups only show an existing one.
        if (Company.activarModuloFacturacion()) {
            creaFacturacion(grupo.getFechaFin() == null);
        }

        // Returns to the tab that was visible before recreation.
        if(savedInstanceState != null){
            indicator.setCurrentItem(savedInstanceState.getInt("tab", 0));
        }

        if (!(Company.isGyH() || Company.isMaquinas() || Company.isPuertas() || Company.isEnier() || Company.isExtinsa() || Company.isSorenEnergia()) ) {
            actionBar.addAction(new ShowAvisosPendientesAction(this));
        }
        actionBar.addAction(new CancelEngraseAction());

        // Barcode scanning is on when the application setting allows it, or for one company for
        // every operator except one specific code.
        isCodigoBarrasActivo = (DorderelApplication.isCodigoBarrasActivo() || (Company.isLevagalia() && !StringUtils.isEquals(DorderelApplication.getCodigoOperario(), "0023")));
        // For open groups the signer defaults to the "Contacto" service entry of the first unit.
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
        // Shows a blocking alert when the first unit's next inspection date is today or earlier
        // and the unit is not under contract.
        if(Company.isAsmon() && grupo.getEngrases() != null && !grupo.getEngrases().isEmpty()) {
            String cod = grupo.getEngrases().get(0).getCodigoAparato();
            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(cod);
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

        // Refreshes the first unit's data from the server in the background and shows a toast once
        // done; the group itself is not changed.
        if(Company.isSerkiERP() || Company.isNeuliftInmape()){
            if(grupo != null && grupo.getEngrases() != null && !grupo.getEngrases().isEmpty()){
                String cod = grupo.getEngrases().get(0).getCodigoAparato();
                if(cod!=null) {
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

        // Runs on every creation, including recreation from saved state, so for this company these
        // two values always replace whatever was restored or loaded.
        if(Company.isDurango()) {
            grupo.setFirmante("Ausente");
            grupo.setIncidenciaFirma(1);
        }
    }

    /**
     * Copies widgets into the model and stores the group before saving its id, so onCreate's
     * lookup by id after recreation gets the current data.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        updateModel();
        DataContext.getGrupoEngrases().update(grupo);
        outState.putInt("tab", pager.getCurrentItem());
        outState.putInt("ID_GRUPO", grupo.getId());
        outState.putBoolean("ISNEWGRUPO", isNewGrupo);
        outState.putString("PARAM_TIPO",paramTipo);
        outState.putString("PARAM_IS_FROM_PARTE",fromParte);
    }

    /**
     * Redraws on every return to the foreground, e.g. after a child activity that changed stored
     * data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadModel();

    }

    /**
     * Asks for confirmation; only the positive answer continues into preSaveModel.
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

    /**
     * Unlike doCancel this neither discards a new group nor asks, so a group created in onCreate
     * remains stored.
     */
    @Override
    public void onBackPressed() {
        finish(); // También hay acción cancelar intentalo con ella.
    }

    /**
     * Open groups ask before discarding. For one company a yes opens a second dialog in which yes
     * discards and no just closes the screen, keeping the group. Finished groups simply close with
     * RESULT_CANCELED.
     */
    private void doCancel() {
        if (grupo.getFechaFin() == null) {
            AlertDialog.Builder builderVilber = new AlertDialog.Builder(this);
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
     * Chooses the incident spinner options per company on every page change. Only the first two
     * checks are limited to the signature page; the final check runs after the chain and overrides
     * whatever was filled.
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
        if(Company.isDuplex()){
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_duplex);
        }
    }

	/**
	 * Called from many places (onResume, page changes, dialog results, listeners), so it
	 * re-applies every visibility, value and listener each time; setOnClickListener replaces
	 * earlier handlers instead of stacking them.
	 */
	public void loadModel() {

        // Moves the start earlier to the earliest line start before it is displayed, then makes
        // the date fields clickable.
        if (allowModificarFechasFirmaEnEngrase) {
            fillFechaInicioFromLineasEngrase();
            enableModificarFechasFirma();
        }

		DorderelConfig config = DorderelConfig.dorderelConfig();
		// Internal report numbers are hidden unless the configuration enables them.
		if (!config.hasPartesInternos()) {
			ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
		}

        // Device-locale date-and-time format used for every date field on the screen.
        java.text.DateFormat dateFormat = java.text.DateFormat.getDateTimeInstance();

        if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
            ViewUtils.setVisibility(this, R.id.lb_fecha_inicio,View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_inicio,View.GONE);
            ViewUtils.setVisibility(this, R.id.lb_fecha_fin,View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_fin,View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_desplazamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);

            // These companies get the pause button; configPausarEngrase shows it only while the
            // group is open.
            configPausarEngrase();
        }

        if (Company.configPausadoEngrase()) {
            configPausarEngrase();
        }

        if (Company.isJaDelCampo()) {
            ViewUtils.setVisibility(this, R.id.recurso_preventivo, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.recurso_preventivo, grupo.isRecursoPreventivo());
        }

        if (Company.isManinter()) {
            ViewUtils.setVisibility(this, R.id.lb_fecha_inicio, View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
            ViewUtils.setVisibility(this, R.id.lb_fecha_fin, View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_desplazamiento, View.GONE);
        }

        if (Company.isDurango() && (Company.isPadilla() || Company.isKarbar() || Company.isReincar())) {
            ViewUtils.setVisibility(this, R.id.btnSelectAparato, View.GONE);
        }

        if (Company.isValida()) {
            ViewUtils.setVisibility(this, R.id.btnSelect, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnSelectAparato, View.GONE);
        }

        if (isMecano) {
            ViewUtils.setVisibility(this, R.id.num_parte_pda_title, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }

        if (Company.isTecvalift() || Company.isEnier() || Company.isABA() || Company.isMeleva() || Company.isReco()) {
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }

        if (Company.isMaquinas()) {
            ViewUtils.setVisibility(this, R.id.btnSelectAparato, View.GONE);
        }

        if (Company.isEC()) {
            ViewUtils.setVisibility(this, R.id.num_parte_pda_title, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }

        // One company shows an assignment checkbox plus a button with the fixed notice in
        // cesionClicklistener.
        if(Company.isSerki()){
            ViewUtils.setOnClickListener(this, R.id.btnCesion, cesionClicklistener);
            ViewUtils.setVisibility(this, R.id.btnCesion, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.cesion, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.cesion, grupo.isCesion());
        }

        // Checking "not feasible" fills the group with absent-signer defaults (signer "Ausente",
        // floor "-", incident 1) and clears finished; unchecking empties those fields and resets
        // the incident to 0, then the screen redraws.
        if(Company.isSerkiERP() || Company.isNeuliftInmape()){
            ViewUtils.setVisibility(this, R.id.cbnorealizable, View.VISIBLE);
            CheckBox cbNoRealizable = findViewById(R.id.cbnorealizable);

            if(cbNoRealizable != null){
               cbNoRealizable.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton Button, boolean isChecked) {
                        if(Button.isChecked()){
                            ViewUtils.setVisibility(FichaGrupoEngraseActivity.this,R.id.tvnorealizable, View.VISIBLE);
                            ViewUtils.setVisibility(FichaGrupoEngraseActivity.this,R.id.etnorealizable, View.VISIBLE);
                            grupo.setFirmante("Ausente");
                            grupo.setPisoFirmante("-");
                            grupo.setIncidenciaFirma(1);
                            grupo.setNoRealizable(true);
                            grupo.setFinalizado(false);

                        }else{
                            ViewUtils.setVisibility(FichaGrupoEngraseActivity.this,R.id.tvnorealizable, View.GONE);
                            ViewUtils.setVisibility(FichaGrupoEngraseActivity.this,R.id.etnorealizable, View.GONE);
                            grupo.setFirmante("");
                            grupo.setPisoFirmante("");
                            grupo.setIncidenciaFirma(0);
                            grupo.setNoRealizable(false);
                        }
                        loadModel();
                    }
                });
            }
            // Refreshes the checkbox and its note from the model after the listener is set.
            ViewUtils.fillBoolean(this, R.id.cbnorealizable, grupo.isNoRealizable());
            ViewUtils.fillString(this, R.id.etnorealizable, grupo.getObsNoRealizable());

        }

        // Shows the concept fields for these companies, relabels them for two, and hides the
        // report number for a subset.
        if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isSoler() || Company.isLaplana() || Company.isOctavio()) {
            if (!Company.isRamaseGa()) {
                ViewUtils.setVisibility(this, R.id.conceptos_text, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.conceptos, View.VISIBLE);
            }
            if (Company.isSoler() || Company.isAPM()) {
                ViewUtils.setText(this, R.id.conceptos_text, "Tipo Hora:");
            }
            if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla()) {
                ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
            }

        }

		if (Company.isMaquinas() || Company.isPuertas()) {

            ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
            ViewUtils.setVisibility(this, R.id.frame_fechas, View.VISIBLE);
        }

        // Cached flag from onCreate; shows and fills the kilometres field, which updateModel reads
        // back for the same flag.
        if (isRamaseGava) {
            ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
            ViewUtils.fillString(this, R.id.kms_parte, grupo.getKmsParte());
        }

        if (Company.isVilber()) {
            ViewUtils.fillString(this, R.id.dni, grupo.getDni());
            ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
        }

        if (Company.isEpsilon()) {
            ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
        }

        if (Company.isDuplex() || Company.isExtinsa()) {
            ViewUtils.setVisibility(this, R.id.panel, View.GONE);
            ViewUtils.setVisibility(this, R.id.textView1, View.GONE);
        }

        if (isRubori || Company.isExtinsa()) {
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }

        if (Company.isAL2Gruas()) {
            ViewUtils.setVisibility(this, R.id.piso_label, View.GONE);
            ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
        } else if (Company.isSarek()) {
            ViewUtils.setText(this, R.id.piso_label, "DNI");
        }

        // End dates are filled in order, so when fechaFinEdit exists the end field shows it
        // instead of fechaFin; validateFechasFirmas later reads this field.
        if (grupo.getFechaInicio() != null) {
            ViewUtils.fillString(this, R.id.fecha_inicio, dateFormat.format(grupo.getFechaInicio()));
        }

        if (grupo.getFechaFin() != null) {
            ViewUtils.fillString(this, R.id.fecha_fin, dateFormat.format(grupo.getFechaFin()));
        }

        if (grupo.getFechaFinEdit() != null) {
            ViewUtils.fillString(this, R.id.fecha_fin, dateFormat.format(grupo.getFechaFinEdit()));
        }

		// Relabels the floor field per company; later checks override earlier labels when several
		// match.
		if (isInapelsa)
            ViewUtils.setVisibility(this, R.id.frame_desplazamiento, View.GONE);
		if (Company.isMaquinas())
            ViewUtils.setText(this, R.id.piso_label, "Departamento");
        else if (Company.isSorenEnergia()) {
            ViewUtils.setText(this, R.id.piso_label, "Per. Responsable");
        } else if (Company.isPuertas()) {
            ViewUtils.setText(this, R.id.piso_label, "Piso o Cargo");
        }
        if (Company.isIberGruas() || Company.isPadilla() || Company.isManinter() || Company.isKarbar() || Company.isReincar()) {
            ViewUtils.setText(this, R.id.piso_label, "Cargo");
        }

        // For these companies the contacts button is hidden and, while open, a pause button that
        // only closes the screen after confirmation is shown; unlike configPausarEngrase it does
        // not mark records paused.
        if (Company.isISL() || Company.isCoinsa() || Company.isCSevilla() || Company.isAitana() || Company.isSesElevacion() || Company.isBadescu() || Company.isElevador() || Company.isAesur() || Company.isMaepa() || Company.isTarazona() || Company.isBSE() || Company.isDasan() || Company.isMoovintec() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isHerclem() || Company.isEMSI() || Company.isArtel() || Company.isAscel()) {
            if (Company.isISL()) {
                ViewUtils.setText(this, R.id.piso_label, "Cargo");
            }
            ViewUtils.setVisibility(this, R.id.btnContactos, View.GONE);
            if (grupo.getFechaFin() == null) {
                ViewUtils.setVisibility(this, R.id.btnPausar, View.VISIBLE);
                ViewUtils.setOnClickListener(this, R.id.btnPausar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FichaGrupoEngraseActivity.this);
                        builder.setMessage("¿Desea salir y pausar los mantenimientos?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes, (dialog, id) -> finish()).setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

                        builder.create().show();
                    }
                });

            }
        }

        // Start and end open DateTimeActivity with codes 900 and 901; onActivityResult writes the
        // returned value straight into the model.
        if (Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP() || Company.isCentral() || Company.isOctavio() || Company.isScoteclift() || Company.isHoistEngineering() || Company.isElevabal()) {
            ViewUtils.setOnClickListener(this, R.id.fecha_inicio, v -> showDateTime(TIME_DIALOG_FECHA_INICIO, grupo.getFechaInicio()));
        }

        if (Company.isCentral() || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP() || Company.isOctavio() || Company.isScoteclift() || Company.isHoistEngineering() || Company.isElevabal()) {
            ViewUtils.setOnClickListener(this, R.id.fecha_fin, v -> showDateTime(TIME_DIALOG_FECHA_FIN, grupo.getFechaFin()));
        }

        if (grupo.getFechaDesplazamiento() != null) {
            ViewUtils.fillString(this, R.id.fecha_desplazamiento, dateFormat.format(grupo.getFechaDesplazamiento()));
        }
        // Refills the plain fields from the model; each later updateModel reads them back.
        ViewUtils.fillBoolean(this, R.id.finalizado, grupo.isFinalizado());

        ViewUtils.fillString(this, R.id.email_pda, grupo.getEmailPDA());

        ViewUtils.fillBoolean(this, R.id.imprimir_fotos, grupo.isImprimirFotos());
        if (Company.isBaseRetec() || Company.isAlapontSL()) {
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
        } else if (Company.isElevan()) {

            ViewUtils.fillBoolean(this, R.id.imprimir_fotos, true);
        }

        ViewUtils.fillString(this, R.id.num_parte_pda, grupo.getNumPartePDAGrupo());
        ViewUtils.fillString(this, R.id.firmante, grupo.getFirmante());
        ViewUtils.fillString(this, R.id.piso_firmante, grupo.getPisoFirmante());

        // Solo se rellena el spinner con la lista propia si el parte ya tiene fecha de fin.
        if (Company.isCamprubiDorderelE() && grupo.getFechaFin() != null) {
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
        }

        if ((Company.isAndes() || Company.isPlenoVivir()) && grupo.getFechaFin() != null) {
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_andes);
        }

        // Selects the spinner entry matching the stored incident number, after any per-company
        // options were loaded above.
        ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, grupo.getIncidenciaFirma());

		//Activa en mobile el enviar o no por email
		if (Company.isPlamber() || Company.isSolver() || Company.isABA()) {
            ViewUtils.setVisibility(this, R.id.enviarPorEmail, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.enviarPorEmail, grupo.isEnviarPorEmail());
        }

        if (grupo.getFechaEntrada() != null) {
            ViewUtils.fillString(this, R.id.fecha_entrada, dateFormat.format(grupo.getFechaEntrada()));
        }

        if (grupo.getFechaSalida() != null) {
            ViewUtils.fillString(this, R.id.fecha_salida, dateFormat.format(grupo.getFechaSalida()));
        }

        // Company-specific extras: one company shows a stamp checkbox, others hide report and
        // email fields, and one group fills the concept description.
        if (Company.isAsvall()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, getString(R.string.ticket_sello));
            ViewUtils.fillBoolean(this, R.id.check1, grupo.isCheck1());
        } else if (Company.isBosa() || Company.isBosaWB()) {
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
        } else if (Company.isInyman()) {
            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
        } else if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isSoler() || Company.isLaplana() || Company.isAPM() || Company.isOctavio()) {
            ViewUtils.fillString(this, R.id.concepto, grupo.getDescripcionConcepto());
            if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla()) {
                ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            }
        } else if (Company.isMacpuarsa()) {
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }

        if (Company.isExtinsa()) {
            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
        }

        // Shows the date frame for these companies, including one company only when the group was
        // opened as an older one.
        if (Company.isAsvall() || isVertitec || Company.isSoler() || (Company.isAsmon() && isOlder) || Company.isDictator() || Company.isErsce()) {
            ViewUtils.setVisibility(this, R.id.frame_fechas, View.VISIBLE);
        }

        // Listeners that change the group are registered only while it has no end date, so
        // finished groups cannot be edited through these fields.
        boolean modoSoloLectura = grupo.getFechaFin() != null;
        if (!modoSoloLectura) {
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.incidencia_firma, incidenciaFirmaListener);

            TextView fechaEntrada = (TextView) findViewById(R.id.fecha_entrada);

            if (fechaEntrada != null) {
                fechaEntrada.setOnClickListener(v -> showDateTime(TIME_DIALOG_INICIO_ID, grupo.getFechaEntrada()));
            }

            TextView fechaSalida = (TextView) findViewById(R.id.fecha_salida);
            if (fechaSalida != null) {

                fechaSalida.setOnClickListener(v -> showDateTime(TIME_DIALOG_FIN_ID, grupo.getFechaSalida()));
            }

            TextView fechaDesplazamiento = (TextView) findViewById(R.id.fecha_desplazamiento);

            if (fechaDesplazamiento != null) {
                // Travel time is editable through the time dialog only when the configuration or
                // these companies allow it.
                if (DorderelApplication.getConfig().isPermitirModificarDesplazamiento() || Company.isYelamos() || Company.isOctavio())
                    fechaDesplazamiento.setOnClickListener(v -> showDialog(TIME_DIALOG_DESPLAZAMIENTO_ID));
            }

            if (Company.isCentral())
                ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);

            // The two buttons share selectContacto: false fills the signer from a contact, true
            // fills the email field.
            ImageButton btnAddCotnacto = (ImageButton) findViewById(R.id.btnContactos);
            if (btnAddCotnacto != null)
                btnAddCotnacto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectContacto(false);
                    }
                });

            ImageButton btnAddEmail = (ImageButton) findViewById(R.id.btnEmails);
            if (btnAddEmail != null)
                btnAddEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectContacto(true);
                    }
                });

            ImageButton btnConceptos = (ImageButton) findViewById(R.id.btnConceptos);
            // The concept picker result comes back with CONCEPTOS_ACTIVITY; one company restricts
            // the list with tipo "T".
            if (btnConceptos != null)
                btnConceptos.setOnClickListener(v -> {
                    if (Company.isAPM()) {
                        final Intent i2 = new Intent(this, ConceptosList.class);
                        i2.putExtra(ConceptosList.PARAM_TIPO, "T");
                        startActivityForResult(i2, CONCEPTOS_ACTIVITY);
                    } else {
                        startActivityForResult(new Intent(FichaGrupoEngraseActivity.this, ConceptosList.class), CONCEPTOS_ACTIVITY);
                    }
                });

        }

        // Replaces any travel handler set above with the full date-time picker, and does so even
        // for finished groups.
        if (allowModificarFechasFirmaEnEngrase) {
            ViewUtils.setOnClickListener(this, R.id.fecha_desplazamiento, v -> ViewUtils.showDateTime(this, grupo.getFechaDesplazamiento(), TIME_DIALOG_DESPLAZAMIENTO_ID2));
        }

        // One company can edit start, end and travel with the full date-time picker, even after
        // the group has ended.
        if (Company.isCume24()) {
            TextView fechaInicio = (TextView) findViewById(R.id.fecha_inicio);
            if (fechaInicio != null) {
                fechaInicio.setOnClickListener(v -> ViewUtils.showDateTime(this, grupo.getFechaInicio(), EDICION_FECHAINICIO));
            }

            TextView fechaFin = (TextView) findViewById(R.id.fecha_fin);
            if (fechaFin != null) {
                fechaFin.setOnClickListener(v -> ViewUtils.showDateTime(this, grupo.getFechaFin(), EDICION_FECHAFIN));
            }

            TextView fechaDesplazamiento = (TextView) findViewById(R.id.fecha_desplazamiento);
            if (fechaDesplazamiento != null) {
                fechaDesplazamiento.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.showDateTime(FichaGrupoEngraseActivity.this, grupo.getFechaDesplazamiento(), TIME_DIALOG_DESPLAZAMIENTO_ID2);
                    }
                });
            }

        }

        // Redraws the billing page widgets from the invoice on each loadModel call.
        if (Company.activarModuloFacturacion()) {
            loadFacturacion();
        }

        if (Company.isYelamos()) {
            loadModelYelamos();
        }

        // Shows the quality field for three companies; two relabel it, and updateModel reads it
        // back for the same three.
        if (Company.isAPM() || Company.isVilber() || Company.isDuplex()) {

            ViewUtils.setVisibility(this, View.VISIBLE, R.id.calidad_de, R.id.calidad_de_text);
            ViewUtils.fillString(this, R.id.calidad_de_text, grupo.getObservacionesCalidad());

            if (Company.isVilber()) {
                ViewUtils.setText(this, R.id.calidad_de, "Cargo");
            }

            if (Company.isDuplex()) {
                ViewUtils.setText(this, R.id.calidad_de, getString(R.string.rut_de_firmante));
                ViewUtils.fillString(this, R.id.calidad_de_text, grupo.getObservacionesCalidad());
            }
        }

        // The add-contact button is wired for one company and hidden otherwise.
        if (findViewById(R.id.btnAddContacto) != null) {
            if (Company.isPhilbert()) {
                findViewById(R.id.btnAddContacto).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editContacto(null);
                    }
                });

            } else {
                findViewById(R.id.btnAddContacto).setVisibility(View.GONE);
            }
        }

        if (Company.hasCuestionarios()) {
            Button btnCuestionario = findViewById(R.id.btnCuestionario);
            if (btnCuestionario != null) {
                btnCuestionario.setVisibility(View.VISIBLE);
                btnCuestionario.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askCuestionario();
                    }
                });
            }
        }

        // For these companies a payment method is shown and the material total with tax is
        // recalculated each time loadModel runs.
        if (Company.isBaseRetec()) {
            if (!Company.isPuertasJurado()) {
                ViewUtils.setVisibility(this, R.id.forma_cobro_frame, View.VISIBLE);
                ViewUtils.setSpinnerItem(this, R.id.forma_cobro, grupo.getFormaCobro());
                calculaPrecioRetec();
            }
            if (!Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
                configPausarEngrase();
            }
        }

        // Caches the first unit for one company because preSaveModel checks its type.
        if (Company.isPlamber()){
            primerAparato = getFirstAparato();
        }

        // An else-if chain, so at most one per-company loader runs, and it runs after all the
        // common settings above.
        if (Company.isMalift()) {
            loadModelMalift();
        } else if (Company.isMelco()) {
            loadModelMelco();
        } else if (Company.isAsmen()) {
            loadModelAsmen();
        } else if (Company.isScoteclift() || Company.isHoistEngineering()) {
            loadModelScoteclift();
        } else if (Company.isNexoted()) {
            loadModelNexoted();
        } else if (Company.isAisdel() || Company.isBaseAisdel()) {
            loadModelAisdel();
        } else if (Company.isCCMedico()) {
            loadModelCCMedico();
        } else if (Company.isOmegaTarraco()) {
            loadModelOmegaTarraco();
        } else if (Company.isIMCA()) {
            loadModelImca();
        } else if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
            loadModelPortes();
        }

        // Hides the soft keyboard after every redraw.
        ViewUtils.hideKeyboard(this);
    }


	/**
	 * Shares the value 14 with COTIZACIONES_LIST; onActivityResult only checks this name, so a
	 * result with 14 is taken as a quote selection.
	 */
	private static final int SELECCION_COTIZACION = 14;

	/**
	 * Request codes for ViewUtils.showDateTime when start and end dates are editable;
	 * onActivityResult handles them in the EDICION branches, which also serve 995 and 996 from the
	 * TIME_DIALOG_*_ID2 names.
	 */
	private static final int EDICION_FECHAINICIO = 995;

	private static final int EDICION_FECHAFIN = 996;

	/**
	 * Hides the start, end and travel dates for one company.
	 */
	private void loadModelMalift() {
		ViewUtils.setVisibility(this, R.id.lb_fecha_inicio, View.GONE);
		ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
		ViewUtils.setVisibility(this, R.id.lb_fecha_fin, View.GONE);
		ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
		ViewUtils.setVisibility(this, R.id.lb_fecha_desplazamiento, View.GONE);
		ViewUtils.setVisibility(this, R.id.fecha_desplazamiento, View.GONE);
	}

	/**
	 * Hides amount, payment, floor and report-number fields for these companies.
	 */
	public void loadModelPortes() {
		ViewUtils.setVisibility(this, R.id.importe_label, View.GONE);
		ViewUtils.setVisibility(this, R.id.importe, View.GONE);
		ViewUtils.setVisibility(this, R.id.forma_cobro_frame, View.GONE);
		ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
		ViewUtils.setVisibility(this, R.id.piso_label, View.GONE);
		ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
	}

	/**
	 * Hides the internal report number for one company.
	 */
	private void loadModelOmegaTarraco() {
		ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
	}

	/**
	 * Shows the ID field instead of the floor field for one company.
	 */
	private void loadModelImca() {
		ViewUtils.setVisibility(this, R.id.piso_label, View.GONE);
		ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
		ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
	}

	/**
	 * Shows the quote field; the button opens the quotes list for the first unit's code and the
	 * chosen number returns with SELECCION_COTIZACION.
	 */
	private void loadModelYelamos() {
		ViewUtils.setVisibility(this, R.id.frame_cotizacion, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.cotizacion_lbl, View.VISIBLE);
		ViewUtils.fillString(this, R.id.cotizacion, grupo.getCotizacion());
		ViewUtils.setOnClickListener(this, R.id.btn_cotizacion, v -> {
			Intent intent = new Intent(FichaGrupoEngraseActivity.this, CotizacionesList.class);
			intent.putExtra("CODIGO_APARATO", getFirstAparato().getCodigoAparato());
			startActivityForResult(intent, SELECCION_COTIZACION);
		});
	}

	/**
	 * The later GONE call wins, so the kilometres frame ends up hidden although its field is still
	 * filled; hours are shown and relabelled. One company also shows three extra checkboxes that
	 * updateModelAisdel reads back.
	 */
	private void loadModelAisdel() {
		ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
		ViewUtils.fillString(this, R.id.kms_parte, grupo.getKmsParte());

		ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento, View.VISIBLE);

		ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.GONE);
		ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);

		ViewUtils.setText(this, R.id.lbl_horas_funcionamiento, "Nº Horas");
		ViewUtils.setText(this, R.id.piso_label, "Cargo");
		ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, grupo.getHorasFuncionamiento(), false);

		if (Company.isImeleva()) {
			ViewUtils.setVisibility(this, R.id.cbSegundooperario, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cbSegundooperario, grupo.isSegundoOperario());
			ViewUtils.setVisibility(this, R.id.cbMediaDieta, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cbMediaDieta, grupo.isMediaDieta());
			ViewUtils.setVisibility(this, R.id.cbUsaPlataforma, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cbUsaPlataforma, grupo.isUsaPlataforma());
		}
	}

	/**
	 * Same layout changes as the loader above, except that the hours fields are hidden.
	 */
	private void loadModelCCMedico() {
		ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
		ViewUtils.fillString(this, R.id.kms_parte, grupo.getKmsParte());

		ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento, View.GONE);

		ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.GONE);
		ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);

		ViewUtils.setText(this, R.id.piso_label, "Cargo");
		ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, grupo.getHorasFuncionamiento(), false);
	}

	/**
	 * Both date fields open the full date-time picker. For one company the end date is refused
	 * while any line of the group has no end date (hasEngrasesPending).
	 */
	private void enableModificarFechasFirma() {
		ViewUtils.setOnClickListener(this, R.id.fecha_inicio, view -> ViewUtils.showDateTime(FichaGrupoEngraseActivity.this, grupo.getFechaInicio(), EDICION_FECHAINICIO));
		ViewUtils.setOnClickListener(this, R.id.fecha_fin, view -> {
			if (Company.isDurango() && this.hasEngrasesPending()) {
				Toast.makeText(FichaGrupoEngraseActivity.this, "No se han realizado todos los mantenimientos del grupo.", Toast.LENGTH_LONG).show();
			} else
				ViewUtils.showDateTime(FichaGrupoEngraseActivity.this, grupo.getFechaFin(), EDICION_FECHAFIN);
		});
	}

	/**
	 * Skipped for two companies. With a group start of 10:00 and line starts of 09:50 and 09:40,
	 * the group start becomes 09:40; nothing changes when the group start is null.
	 */
	private void fillFechaInicioFromLineasEngrase() {
		if (!Company.isDurango() && !Company.isCORCAN()) {
			List<LineaEngrase> lineasE = DataContext.getGrupoEngrases().getLineasGrupo(this.grupo);
			if (lineasE != null && !lineasE.isEmpty()) {
				for (LineaEngrase le : lineasE) {
					// Adelanta la fecha de inicio del grupo a la de la línea más temprana
					if (le.getFechaInicio() != null && this.grupo.getFechaInicio() != null && le.getFechaInicio().before(this.grupo.getFechaInicio())) {
						// The group start only ever moves earlier here, never later.
						this.grupo.setFechaInicio(le.getFechaInicio());
					}
				}
			}
		}

	}

	private void fillFechaFinFromLineasEngrase() {
		List<LineaEngrase> lineasE = DataContext.getGrupoEngrases().getLineasGrupo(this.grupo);
		if (lineasE != null && !lineasE.isEmpty()) {
			DateFormat supportedFormat = DateFormat.getDateTimeInstance();
			for (LineaEngrase le : lineasE) {
				if (le.getFechaFin() != null) {
					ViewUtils.fillString(this, R.id.fecha_fin, supportedFormat.format(le.getFechaFin()));
				}
			}
		}
	}

	/**
	 * Shows the first unit's payment form, remittance and maintenance amount, hides report number
	 * and travel, then shows material totals with and without tax.
	 */
	private void loadModelNexoted() {
		this.primerAparato = getFirstAparato();
		if (this.primerAparato != null) {
			ViewUtils.setVisibility(this, R.id.panel_info_pago, View.VISIBLE);
			ViewUtils.setText(this, R.id.forma_de_pago, this.primerAparato.getFormaPagoDescripcion());
			ViewUtils.setText(this, R.id.remesa, this.primerAparato.getRemesaDescripcion());
			ViewUtils.setText(this, R.id.importe_mto, String.valueOf(this.primerAparato.getImporteMantenimiento()));
		}
		ViewUtils.setVisibility(this, R.id.total_materiales_text, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.total_materiales, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.total_materiales_iva_text, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.total_materiales_iva, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
		ViewUtils.setVisibility(this, R.id.frame_desplazamiento, View.GONE);

		// CALCULAR IMPORTE TOTAL DE MATERIALES DEL GRUPO
		calculaPrecioNexoted();
	}

	/**
	 * Resolves the first record's unit by code; returns null when the group has no records or the
	 * first entry is null.
	 */
	private Aparato getFirstAparato() {
		if (grupo != null && grupo.getEngrases() != null && !grupo.getEngrases().isEmpty()) {
			Engrase e = grupo.getEngrases().get(0);
			if (e == null) {
				return null;
			}
			return DataContext.getAparatos().getByCodigoAparato(e.getCodigoAparato());
		}

		return null;
	}

	/**
	 * Uses its own info text and incident list, then reselects the stored incident.
	 */
	private void loadModelScoteclift() {
		ViewUtils.setText(FichaGrupoEngraseActivity.this, R.id.textView1, this.getString(R.string.info_grupo_engrase2));
		ViewUtils.fillSpinner(FichaGrupoEngraseActivity.this, R.id.incidencia_firma, R.array.incidencia_firma_array_scoteclift);

		if (this.grupo != null) {
			ViewUtils.setSpinnerItem(FichaGrupoEngraseActivity.this, R.id.incidencia_firma, this.grupo.getIncidenciaFirma());
		}
	}

	private void loadModelAsmen() {
		ViewUtils.setVisibility(this, R.id.frame_envio_partes_mail, View.GONE);
	}

	/**
	 * Refills the incident options; any exception is only logged, so the screen stays usable with
	 * whatever the spinner held.
	 */
	private void loadModelMelco() {
		try {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_melco);
			ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, grupo.getIncidenciaFirma());
		} catch (Exception ex) {
			Log.i(TAG, "loadModelMelco: Exception " + ex);
		}
	}

	// RETEC
	private void calculaPrecioRetec() {
		// Adds the amounts of every material on every line, then applies the 21% tax. With
		// materials of 10.10 and 5.00, 15.10 becomes 18.271; one company rounds that to 18.27 with
		// half-up rounding, the others keep the unrounded double. A last company flag hides the
		// result again.
		ViewUtils.setVisibility(this, R.id.importe_label, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.importe, View.VISIBLE);

		double importeMateriales = 0.0;
		List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
		for (LineaEngrase linea : lineas) {
			double importeTotal = 0;
			List<Material> materiales = DataContext.getMateriales().getByIdLineaEngrase(linea.getId());
			if (materiales != null) {
				for (Material m : materiales) {
					importeTotal = importeTotal + m.getImporte();
				}
				importeMateriales = importeMateriales + importeTotal;
			}
		}
		// Importe con IVA (21%)
		if (Company.isGomezHidalgo()) {
			BigDecimal impMaterialesDecimal = new BigDecimal((importeMateriales * 1.21));
			importeMateriales = impMaterialesDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
		} else {
			importeMateriales = importeMateriales * 1.21;
		}
		ViewUtils.fillDouble(this, R.id.importe, importeMateriales, false);
		if (Company.isRpaAutmatismos()) {
			ViewUtils.setVisibility(this, R.id.importe_label, View.GONE);
			ViewUtils.setVisibility(this, R.id.importe, View.GONE);
		}
	}

	/**
	 * Shows the net material total and the taxed total rounded to two decimals half-up; a net of
	 * 50.00 gives 60.50.
	 */
	private void calculaPrecioNexoted() {
		double importeMateriales = 0.0;
		List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
		for (LineaEngrase linea : lineas) {
			double importeTotal = 0;
			List<Material> materiales = DataContext.getMateriales().getByIdLineaEngrase(linea.getId());
			if (materiales != null) {
				for (Material m : materiales) {
					importeTotal = importeTotal + m.getImporte();
				}
				importeMateriales = importeMateriales + importeTotal;
			}
		}
		ViewUtils.fillDouble(this, R.id.total_materiales, importeMateriales, false);
		BigDecimal impMaterialesDecimal = new BigDecimal((importeMateriales * 1.21));
		importeMateriales = impMaterialesDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
		ViewUtils.fillDouble(this, R.id.total_materiales_iva, importeMateriales, false);
	}

	/**
	 * A two-item list: index 0 opens or assigns a questionnaire, index 1 records "NO".
	 */
	private void askCuestionario() {

		final CharSequence[] items = {getString(R.string.si), getString(R.string.no)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(R.string.realizar_cuesionario);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) // SI
				{
					// A questionnaire is only looked up while the group is open and none has been
					// chosen yet; afterwards the stored id is reused, and finished groups open it
					// read-only.
					if (grupo.getFechaFin() == null && (StringUtils.isEmpty(grupo.getCuestionarioId()) || StringUtils.isEquals(grupo.getCuestionarioId(), "NO") || StringUtils.isEquals(grupo.getCuestionarioId(), "EMAIL"))) {
						// GET Cuestionario
						String cuestionarioid = DataContext.getCuestionario().getActiveCuestionarioIdByTipo("E", "C");
						grupo.setCuestionarioId(cuestionarioid);
					}

					if (!StringUtils.isEmpty(grupo.getCuestionarioId())) {
						Intent intent = new Intent(FichaGrupoEngraseActivity.this, FichaCuestionarioActivity.class);
						Bundle extras = new Bundle();
						extras.putInt("ID", grupo.getId());
						extras.putString("CUESTIONARIOID", grupo.getCuestionarioId());
						extras.putString("TIPO", "E");
						extras.putString("DESTINATARIO", "C");
						// READONLY si esta firmado
						extras.putBoolean("PARAM_READONLY", grupo.getFechaFin() == null ? false : true);
						intent.putExtras(extras);
						startActivity(intent);
					} else {
						Toast.makeText(FichaGrupoEngraseActivity.this, "No hay ningún cuestionario activo!", Toast.LENGTH_LONG).show();
					}
				} else if (item == 1) // NO
				{
					// "NO" is still treated as not chosen by the check above, so answering yes
					// later can assign a questionnaire.
					grupo.setCuestionarioId("NO");
				} else
				{
					grupo.setCuestionarioId("EMAIL");
				}
			}
		});

		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Copies widget values into grupo. Every getter receives the current model value as its
	 * fallback argument, and the order matters only where a later step reads an earlier one, as
	 * with check1 and the stamp signer.
	 */
	private void updateModel() {
		grupo.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, grupo.isFinalizado()));
		grupo.setFirmante(ViewUtils.getStringView(this, R.id.firmante, grupo.getFirmante()));
		grupo.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, grupo.getPisoFirmante()));

		// SI NO TIENE FECHA DE FIN, CAPTURAMOS EL VALOR DEL SPINNER
		if (this.grupo.getFechaFin() == null || Company.isTeide() || Company.isDurango()) {
			// Two companies also capture the spinner after the end date is set.
			grupo.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, grupo.getIncidenciaFirma()));
		}

		// Se completa el valor de Email
		{
			grupo.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, grupo.getEmailPDA()));
		}

		{
			grupo.setImprimirFotos(ViewUtils.getBooleanView(this, R.id.imprimir_fotos, grupo.isImprimirFotos()));
		}
		// One company derives the report number instead of reading it: first unit code plus month
		// number (1 to 12). Unit "A12" with a start in March gives "A123". This needs at least one
		// record and a start date.
		if (Company.isAsvall()) {
			grupo.setNumPartePDAGrupo(grupo.getEngrases().get(0).getCodigoAparato() + (grupo.getFechaInicio().getMonth() + 1));
		} else
			grupo.setNumPartePDAGrupo(ViewUtils.getStringView(this, R.id.num_parte_pda, grupo.getNumPartePDAGrupo()));

		// The second operator is only taken from the spinner while it is still empty; once set,
		// later spinner changes are not copied here.
		if (grupo.getCodigoOperario2() == null) {
			User spOperario2 = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2);
			grupo.setCodigoOperario2(spOperario2 == null ? null : spOperario2.getUsername());
		}

		if (Company.isSerki()) {
			grupo.setCesion(ViewUtils.getBooleanView(this, R.id.cesion, grupo.isCesion()));
		}

		{
			grupo.setCheck1(ViewUtils.getBooleanView(this, R.id.check1, grupo.isCheck1()));
		}
		// ASVALL SOLO PONE COMO FIRMANTE SELLO SI ESTÁ MARCADO EL CHECK.
		if (Company.isAsvall() && grupo.isCheck1() && StringUtils.isEmpty(grupo.getFirmante())) {
			grupo.setFirmante("Sello");
		}

		// Concepto del grupo
		if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isSoler() || Company.isLaplana()
				|| Company.isAPM() || Company.isOctavio()) {
			// Reads the concept description for the companies that show it in loadModel.
			grupo.setDescripcionConcepto(ViewUtils.getStringView(this, R.id.concepto, grupo.getDescripcionConcepto()));
		}
		
		if(isRamaseGava){
			grupo.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte, grupo.getKmsParte()));
		}

		if (Company.isAPM() || Company.isVilber() || Company.isDuplex()) {
			// The quality field falls back to an empty string, not to the previous value.
			grupo.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.calidad_de_text, ""));
		}

		{
			grupo.setDni(ViewUtils.getStringView(this, R.id.dni, grupo.getDni()));
		}
		{
			grupo.setObservacionesFacturacion(ViewUtils.getStringView(this, R.id.descFac, grupo.getObservacionesFacturacion()));
		}

		// An else-if chain: each company gets at most one of these extra reads (email flag,
		// payment method or billable hours).
		if (Company.isPlamber() || Company.isSolver() || Company.isABA()) {
			grupo.setEnviarPorEmail(ViewUtils.getBooleanView(this, R.id.enviarPorEmail, grupo.isEnviarPorEmail()));
		} else if (Company.isBaseRetec()) {
			grupo.setFormaCobro(ViewUtils.getSpinnerView(this, R.id.forma_cobro, grupo.getFormaCobro()));
		} else if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
			grupo.setHorasFacturableTrabajo(ViewUtils.getDoubleView(this, R.id.num_horas_trabajo, grupo.getHorasFacturableTrabajo()));
			grupo.setHorasFacturableDesplazamiento(ViewUtils.getDoubleView(this, R.id.num_horas_desplazamiento, grupo.getHorasFacturableDesplazamiento()));
			grupo.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.num_horas_funcionamiento, grupo.getHorasFuncionamiento()));
		}

		if (Company.isSerkiERP() || Company.isNeuliftInmape()) {
			grupo.setNoRealizable(ViewUtils.getBooleanView(this, R.id.cbnorealizable, grupo.isNoRealizable()));
			grupo.setObsNoRealizable(ViewUtils.getStringView(this, R.id.etnorealizable, grupo.getObsNoRealizable()));
		}
		if (Company.isJaDelCampo()) {
			grupo.setRecursoPreventivo(ViewUtils.getBooleanView(this, R.id.recurso_preventivo, grupo.isRecursoPreventivo()));
		}

		// Per-company extras run last so they can override the common reads above, as
		// updateModelMelco does for the incident.
		if (Company.isMelco()) {
			updateModelMelco();
		} else if (Company.isAisdel() || Company.isBaseAisdel()) {
			updateModelAisdel();
		} else if (Company.isCCMedico()) {
			updateModelCCMedico();
		} else if (Company.isYelamos()) {
			updateModelYelamos();
		}
	}

	private void updateModelYelamos() {
		grupo.setCotizacion(ViewUtils.getStringView(this, R.id.cotizacion, grupo.getCotizacion()));
	}

	private void updateModelAisdel() {
		grupo.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte, grupo.getKmsParte()));
		grupo.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.num_horas_funcionamiento, grupo.getHorasFuncionamiento()));
		if (Company.isImeleva()) {
			grupo.setSegundoOperario(ViewUtils.getBooleanView(this, R.id.cbSegundooperario, grupo.isSegundoOperario()));
			grupo.setMediaDieta(ViewUtils.getBooleanView(this, R.id.cbMediaDieta, grupo.isMediaDieta()));
			grupo.setUsaPlataforma(ViewUtils.getBooleanView(this, R.id.cbUsaPlataforma, grupo.isUsaPlataforma()));
		}
		// The hours field is made read-only for two companies because calcularNumHoras fills it
		// from the dates.
		if (Company.isImeleva() || Company.isCORCAN()) {
			ViewUtils.setEnabled(this, R.id.num_horas_funcionamiento, false);
		}
	}

	private void updateModelCCMedico() {
		grupo.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte, grupo.getKmsParte()));
	}

	private void updateModelMelco() {
		grupo.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, grupo.getIncidenciaFirma()));
	}

	/**
	 * The request code tells onActivityResult which of the four invoice concept slots to fill.
	 */
	private void showConceptos(int edicionLinea) {
		Intent intent = new Intent(this, ConceptosList.class);
		startActivityForResult(intent, edicionLinea);
	}


	/**
	 * Lazily loads the group's records, optionally reloads their lines, then rebuilds the adapter
	 * and every button and click handler. Runs on each visit to the first tab and after each added
	 * or edited record.
	 */
	private void loadEngrases(){
		List<Engrase> lista = grupo.getEngrases();
		if(lista == null){
			lista = DataContext.getEngrases().getByIdGrupoEngrase(grupo.getId());
			grupo.setEngrases(lista);
		}

		if(refreshLines){
			RepoEngrases repoEngrases = DataContext.getEngrases();
			for(Engrase engrase : lista){
				engrase.setLineas(repoEngrases.getLineasByIdGrupoIdEngrase(grupo.getId(), engrase.getId()));
				// For these companies the pause state comes from the stored record, because
				// configPausarEngrase writes it there.
				if(Company.isBaseRetec()){
					Engrase engraseHelper = repoEngrases.getById(engrase.getId());
					if(engraseHelper != null){
						boolean pausado = engraseHelper.isPausado();
						engrase.setPausado(pausado);
					}
				}
			}
			refreshLines = false;
		}

		ListView lv = findViewById(R.id.list_engrases);
		if(lv != null){
			// The boolean tells the adapter whether the group is finished; the row layout differs
			// for two companies.
			adapter = new GrupoEngrasesAdapter(this,
					Company.isAPM() || Company.isMaquinas()
							? R.layout.grupo_engrase_row_generic
							: R.layout.grupo_engrase_row,
					lista, grupo.getFechaFin() != null,
					grupo.getId());
			lv.setAdapter(adapter);
			registerForContextMenu(lv);

			Button btnSelect = findViewById(R.id.btnSelect);
			if(btnSelect != null){
				// Botón del lector de códigos de barras, sólo si viene activado
				ImageButton btnLeerCodigoBarras = findViewById(R.id.btnBarcode);
				ImageButton btnSelectAparato = findViewById(R.id.btnSelectAparato);

				// Si el grupo está terminado ocultamos los botones de selección
				if(grupo.getFechaFin() == null){
					// Opens the pending-records list in selection mode; the chosen id returns
					// through ADD_ENGRASE_ACTIVITY and is added without grouping.
					btnSelect.setOnClickListener(v -> {
						Intent intent = new Intent(FichaGrupoEngraseActivity.this, Company.isMaquinas() ? EngrasesAparatoList.class : EngrasesList.class);
						intent.putExtra("LIST_TYPE", 1);
						intent.putExtra("SELECT_ACTION", 1);

						// Pasamos el cliente para las empresas que lo requieran.
						if(Company.isPadilla() || Company.isKarbar() || Company.isReincar()){
							// Passes the first record's client so the list can be narrowed; this
							// needs at least one record in the group.
							Aparato aparato = DataContext.getAparatos().getByCodigoAparato(grupo.getEngrases().get(0).getCodigoAparato());
							if(aparato != null){
								intent.putExtra("PARAM_CLIENTE", aparato.getCodigoCliente());
							}
						}
						startActivityForResult(intent, ADD_ENGRASE_ACTIVITY);
					});

					if(isCodigoBarrasActivo){
						// One company reads an NFC tag instead of a barcode; each path returns
						// through its own request code in onActivityResult.
						btnLeerCodigoBarras.setOnClickListener(v -> {
							IntentIntegrator integrator = new IntentIntegrator(FichaGrupoEngraseActivity.this);
							if(Company.isEbyp()){
								Intent intentNfc = new Intent(FichaGrupoEngraseActivity.this, NFCReaderActivity.class);
								startActivityForResult(intentNfc, NFCReaderActivity.REQUEST_CODE);
							}else
								integrator.initiateScan();
						});
					}else
						btnLeerCodigoBarras.setVisibility(View.GONE);

					// Para gexxi ocultamos el botón de aparatos
					if(!Company.isGeXXI()){
						// Opens the unit picker; onActivityResult adds the unit's pending record
						// or offers to create one.
						btnSelectAparato.setOnClickListener(v -> {
							Intent intent = new Intent(FichaGrupoEngraseActivity.this, AparatosActivity.class);
							intent.putExtra("CREATE_ONLY", false);
							startActivityForResult(intent, SELECT_APARATO);
						});
					}else
						btnSelectAparato.setVisibility(View.GONE);
				}else{
					// For finished groups all three selection buttons are hidden.
					btnSelect.setVisibility(View.GONE);
					btnLeerCodigoBarras.setVisibility(View.GONE);
					btnSelectAparato.setVisibility(View.GONE);
				}
			}

			lv.setOnItemClickListener((parent, view, position, id) -> {
				// Magg y Ja del Campo validan el modelo antes de abrir el engrase
				if(Company.isMagg() || Company.isJaDelCampo()){
					// For two companies validateModel must pass first, so its toast explains why a
					// row does not open.
					if(validateModel()){
						Engrase engrase = adapter.getItem(position);
						if(engrase != null){
							Intent intent = new Intent(FichaGrupoEngraseActivity.this, FichaEngraseActivity.class);
							intent.putExtra("ID_ENGRASE", engrase.getId());
							intent.putExtra("ID_GRUPO", grupo.getId());
							if(Company.isAsvall())
								intent.putExtra("INCIDENCIA_FIRMA", grupo.getIncidenciaFirma());
							startActivityForResult(intent, EDIT_ENGRASE);
						}
					}
				}else{
					Engrase engrase = adapter.getItem(position);
					if(engrase != null){
						// A missing unit only triggers a toast for one company; the record opens
						// regardless.
						Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
						if(aparato == null && Company.isRycam()){
							ViewUtils.toast(FichaGrupoEngraseActivity.this, "No se encuentra el aparato");
						}
						Intent i = new Intent(FichaGrupoEngraseActivity.this, FichaEngraseActivity.class);
						i.putExtra("ID_ENGRASE", engrase.getId());
						i.putExtra("ID_GRUPO", grupo.getId());
						if(Company.isAsvall() || Company.isAlapont())
							i.putExtra("INCIDENCIA_FIRMA", grupo.getIncidenciaFirma());
						// One company requires GPS when configured and a working connection,
						// checked in the background, before the record opens.
						if(Company.isTsi()){
							if(GPSConfig.isRequerirGpsOnEdit() && !ViewUtils.checkGpsEnabled(FichaGrupoEngraseActivity.this))
								return;
							AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
								@Override
								protected Boolean doInBackground(Void... params) {
									SyncData sync = new SyncData(FichaGrupoEngraseActivity.this);
									return sync.hasConnection();
								}

								@Override
								protected void onPostExecute(Boolean result) {
									if(result)
										startActivityForResult(i, EDIT_ENGRASE);
									else
										Toast.makeText(FichaGrupoEngraseActivity.this,
												"No tienes conexión a Internet", Toast.LENGTH_LONG)
												.show();
								}
							};

							task.execute();
						}else
							startActivityForResult(i, EDIT_ENGRASE);
					}
				}
			});
		}
		// Checked on every list load, so the older-month warning can reappear on each return to
		// the first tab.
		if(Company.isDurango()){
			showAvisoEngrases();
		}
	}

	/**
	 * Uses the invoice already on the group; otherwise loads it by group id and, only when allowed
	 * and still missing, creates one with default prices and flags. The company adjustments below
	 * apply to both loaded and newly created invoices, but only on this first attachment.
	 */
	private void creaFacturacion(boolean lanzarNotificacion){
		Factura factura = grupo.getFactura();
		if(factura == null){
			factura = DataContext.getFacturas().getByIdGrupoEngrase(grupo.getId());
			if(factura == null && lanzarNotificacion){
				factura = new Factura();
				factura.setGrupoEngrase(grupo);
				factura.setTipo("E");
				factura.setPrecioManoObra(36.0);
				factura.setPrecioDesplazamiento(40.0);
				factura.setCantidadDesplazamiento(1.0);
				factura.setCantidadManoObra(1.0);
				factura.setFacturarMaterial(true);
				factura.setFacturarDesplazamiento(true);
				factura.setFacturarHoras(true);
				factura.setFacturarMto(true);
				factura.setPorIva(21.0);
			}

			// One company starts with zero quantities and every billing flag off except
			// maintenance.
			if(Company.isOnLevel()){
				if(factura != null){
					factura.setCantidadDesplazamiento(0.0);
					factura.setCantidadManoObra(0.0);
					factura.setFacturarMaterial(false);
					factura.setFacturarDesplazamiento(false);
					factura.setFacturarHoras(false);
				}
			}

			// These companies bill neither labour nor travel, and both prices start at zero.
			if(Company.isBidea() || Company.isMitopu() || Company.isVertitec()){
				if(factura != null){
					factura.setPrecioDesplazamiento(0d);
					factura.setPrecioManoObra(0d);
					factura.setFacturarHoras(false);
					factura.setFacturarDesplazamiento(false);
				}
			}

			// Los precios se toman de la empresa por defecto, si la hay
			if(Company.isVilber()){
				// Prices are reset to zero and replaced by the default company's values only when
				// a default company exists.
				if(factura != null){
					factura.setPrecioManoObra(0d);
					factura.setPrecioDesplazamiento(0d);
					Empresa empresa = DataContext.getEmpresas().getDefault();
					if(empresa != null){
						factura.setPrecioManoObra(empresa.getPrecioMO());
						factura.setPrecioDesplazamiento(empresa.getImporteDesp());
					}
				}
			}
		}
		// The invoice is attached even when null so loadFacturacion can return early.
		grupo.setFactura(factura);

		loadFacturacion();
	}

	/**
	 * Rebuilds the billing page from the invoice; returns immediately when the group has no
	 * invoice, leaving the page untouched.
	 */
	private void loadFacturacion() {

		final Factura factura = grupo.getFactura();
		if (factura == null)
			return;

		if (!Company.isVertitec())
			ViewUtils.fillSpinner(this, R.id.forma_pago, R.array.formapago_array);
		if(Company.isBidea() || Company.isMitopu()){
			ViewUtils.fillSpinner(this, R.id.situacion_factura, R.array.situacion_array_bidea);
		}
		if (Company.isVilber()) {
			ViewUtils.setVisibility(this, R.id.lbl_tipo_contrato_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.tipo_contrato_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.lbl_situacion_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.situacion_factura, View.GONE);
			ViewUtils.setText(this, R.id.forma_pago_header, "Transferencia");
			ViewUtils.setVisibility(this, R.id.lbl_obsFac, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.descFac, View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			// Observaciones por defecto: una línea por cada engrase del grupo
			if(StringUtils.isEmpty(factura.getObservaciones())) {
				if (grupo.getEngrases() != null) {

					for (Engrase engrase : grupo.getEngrases()) {
						sb.append("Engrase del mes ");
						sb.append(engrase.getMes());
						sb.append(" del aparato ");
						sb.append(engrase.getCodigoAparato());
						sb.append("\n");
					}
				}
				factura.setObservaciones(sb.toString());
			}
			ViewUtils.fillString(this, R.id.descFac, factura.getObservaciones());
			ViewUtils.setVisibility(this, R.id.btnNoFacturar, View.VISIBLE);
			ViewUtils.setOnClickListener(this, R.id.btnNoFacturar, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					factura.setFacturarMaterial(false);
					factura.setFacturarHoras(false);
					factura.setFacturarDesplazamiento(false);
					ViewUtils.fillBoolean(FichaGrupoEngraseActivity.this, R.id.facturar_materiales, false);
					ViewUtils.fillBoolean(FichaGrupoEngraseActivity.this, R.id.facturar_desplazamiento, false);
					ViewUtils.fillBoolean(FichaGrupoEngraseActivity.this, R.id.facturar_mo, false);
					// The model flags are cleared first, then the screen is rebuilt. The travel
					// checkbox then shows the flag, which is now false.
					loadFacturacion();
				}
			});

			String codigoCliente = "-";
			String movil = "-";
			String nombreCliente = "-";
			// A stored terminal state equal to "1" hides both payment buttons and shows the done
			// label; any other state wires the payment buttons.
			if(StringUtils.isEquals("1",factura.getEstadoTPV())){
				ViewUtils.setVisibility(this, R.id.btnTPV, View.GONE);
				ViewUtils.setVisibility(this, R.id.btnTPVBizum, View.GONE);
				ViewUtils.setVisibility(this, R.id.lbl_tpv_ok, View.VISIBLE);
			}else {
				if (grupo.getEngrases() != null && !grupo.getEngrases().isEmpty()) {
					Aparato aparato = DataContext.getAparatos().getByCodigoAparato(grupo.getEngrases().get(0).getCodigoAparato());
					if(aparato != null) {
						Cliente cliente = DataContext.getClientes().getByCodigo(aparato.getCodigoCliente());
						codigoCliente = aparato.getCodigoCliente();
						nombreCliente = aparato.getNombreCliente();
						if (cliente != null) {
							movil = cliente.getTelefono();
						}
					}
				}

				// The helper gets the amounts as they stand now. Its callbacks store the payment
				// reference and persist the group, or store the new state and rebuild this page,
				// which hides the buttons once the state is "1".
				final TPVHelper tpv = new TPVHelper(this, factura, "E", new TPVHelper.Callback() {
					@Override
					public void setReferencia(String referencia) {
						factura.setReferencia(referencia);
						DataContext.getGrupoEngrases().update(grupo);
					}

					@Override
					public void setEstado(String estado) {
						factura.setEstadoTPV(estado);
						loadFacturacion();
					}
				},codigoCliente,movil,factura.getObservaciones(),nombreCliente,
						factura.getTotalMateriales(),factura.getImporteManoObra(),factura.getImporteDesplazamiento());
				ViewUtils.setVisibility(this, R.id.btnTPV, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.btnTPVBizum, View.VISIBLE);
				// Widget edits are copied into the invoice before paying; the second button passes
				// true to pagoTPV, the first false.
				ViewUtils.setOnClickListener(this, R.id.btnTPV, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						updateModelFacturacion();
						tpv.pagoTPV(false);
					}
				});
				ViewUtils.setOnClickListener(this, R.id.btnTPVBizum, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						updateModelFacturacion();
						tpv.pagoTPV(true);
					}
				});
			}

			// The pay-by-mail checkbox is shown for this company; validateModel then requires a
			// customer email when it is ticked.
			ViewUtils.setVisibility(this, R.id.chkPagoPorMail, View.VISIBLE);
		}

		// Payment forms come from the remittance list for one company, and four concept buttons
		// open the concept picker, each with its own request code for its slot.
		if (Company.isVertitec()) {
			ViewUtils.setSpinnerAdapter(this, R.id.forma_pago, DataContext.getRemesas().getListAsArray());
			ViewUtils.fillString(this, R.id.dni, grupo.getDni());
			ViewUtils.setVisibility(this, R.id.frame_facturar_mo,View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_desplazamiento, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_conceptos,View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
			ViewUtils.setOnClickListener(this, R.id.btnConcepto1, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showConceptos(CONCEPTOS1_ACTIVITY);
				}
			});
			ViewUtils.setOnClickListener(this, R.id.btnConcepto2, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showConceptos(CONCEPTOS2_ACTIVITY);
				}
			});
			ViewUtils.setOnClickListener(this, R.id.btnConcepto3, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showConceptos(CONCEPTOS3_ACTIVITY);
				}
			});
			ViewUtils.setOnClickListener(this, R.id.btnConcepto4, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showConceptos(CONCEPTOS4_ACTIVITY);
				}
			});
		}

		// One company hides most billing rows and shows calculated hour info instead.
		if (Company.isOnLevel()) {
			ViewUtils.setVisibility(this, R.id.lbl_situacion_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.situacion_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_info_horas, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tvMateriales, View.GONE);
			ViewUtils.setVisibility(this, R.id.tvTotalMateriales, View.GONE);
			ViewUtils.setVisibility(this, R.id.total_materiales, View.GONE);
			ViewUtils.setVisibility(this, R.id.facturar_materiales, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_mo,View.GONE);
			ViewUtils.setVisibility(this, R.id.facturar_desplazamiento, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_conceptos,View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tvCodigo1,View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_Condepto1,View.GONE);
			ViewUtils.setVisibility(this, R.id.tvCodigo2,View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_Condepto2,View.GONE);
			ViewUtils.setVisibility(this, R.id.tvCodigo3,View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_Condepto3,View.GONE);
			ViewUtils.setVisibility(this, R.id.tvCodigo4,View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_Condepto4,View.GONE);
			ViewUtils.setVisibility(this, R.id.forma_pago_header,View.GONE);
			ViewUtils.setVisibility(this, R.id.forma_pago,View.GONE);

		}

		ViewUtils.setVisibility(this, R.id.frame_facturar_mto,View.VISIBLE);//Se asegura de que se vea el frame


		// Resolves the first unit once and keeps it for later calls.
		if (primerAparato == null)
			primerAparato = getFirstAparato();
		if (primerAparato != null) {
			ViewUtils.setText(this, R.id.fecha_garantia, primerAparato.getFechaGarantia());
			ViewUtils.setText(this, R.id.tipo_contrato_factura, primerAparato.getTipoContrato());

			// Inicialmente se toman los datos de facturación del cliente.
			if (StringUtils.isEmpty(factura.getFormaPago())) {
				Cliente cliente = DataContext.getClientes().getByCodigo(primerAparato.getCodigoCliente());
				if (cliente != null) {
					ViewUtils.setSpinnerItem(this, R.id.forma_pago, cliente.getCodigoRemesaMto(), Company.isVertitec());
					factura.setDtoMat(cliente.getDtoMat());
					factura.setPorIva(cliente.getPorIva());
				}
			}
		}

		// Recalculates before filling the amounts; calculaFactura does nothing for finished
		// groups, so their stored totals are shown as they are.
		calculaFactura();

		// Work hours run from start to end, or to now while open; travel hours run from the travel
		// date to the start.
		if(Company.isOnLevel()) {
			if(grupo.getFechaFin() != null)
				ViewUtils.fillHours(this, R.id.lbl_info_mo, grupo.getFechaInicio(), grupo.getFechaFin());
			else
				ViewUtils.fillHours(this, R.id.lbl_info_mo, grupo.getFechaInicio(), new Date());
			ViewUtils.fillHours(this, R.id.lbl_info_desplazamiento, grupo.getFechaDesplazamiento(), grupo.getFechaInicio());
		}

		ViewUtils.setText(this, R.id.total_materiales, String.valueOf(factura.getTotalMateriales()));
		ViewUtils.setText(this, R.id.precio_mo, String.valueOf(factura.getPrecioManoObra()));
		ViewUtils.setText(this, R.id.cantidad_mo, String.valueOf(factura.getCantidadManoObra()));
		ViewUtils.setText(this, R.id.importe_mo, String.valueOf(factura.getImporteManoObra()));
		ViewUtils.setText(this, R.id.precio_desplazamiento, String.valueOf(factura.getPrecioDesplazamiento()));
		ViewUtils.setText(this, R.id.cantidad_d, String.valueOf(factura.getCantidadDesplazamiento()));
		ViewUtils.setText(this, R.id.importe_d, String.valueOf(factura.getImporteDesplazamiento()));
		ViewUtils.fillBoolean(this, R.id.facturar_materiales, factura.isFacturarMaterial());
		ViewUtils.fillBoolean(this, R.id.facturar_desplazamiento, factura.isFacturarDesplazamiento());
		ViewUtils.fillBoolean(this, R.id.facturar_mo, factura.isFacturarHoras());
		ViewUtils.fillBoolean(this, R.id.facturar_mto, factura.isFacturarMto());
		ViewUtils.setText(this, R.id.importe_total, String.valueOf(factura.getImporteTotal()));
		ViewUtils.setSpinnerItem(this, R.id.forma_pago, factura.getFormaPago(), Company.isVertitec());
		ViewUtils.setSpinnerItem(this, R.id.situacion_factura, factura.getSituacion());
		// Attaches the shared watcher to each editable amount so typing recalculates the totals.
		ViewUtils.setTextChangedWatcher(this, R.id.precio_mo, watcher);
		ViewUtils.setTextChangedWatcher(this, R.id.cantidad_mo, watcher);
		ViewUtils.setTextChangedWatcher(this, R.id.precio_desplazamiento, watcher);
		ViewUtils.setTextChangedWatcher(this, R.id.cantidad_d, watcher);

		ViewUtils.fillString(this, R.id.codigo_con1, factura.getCodCon1());
		ViewUtils.fillString(this, R.id.desc_con1, factura.getDesCon1());
		ViewUtils.fillDouble(this, R.id.imp_con1, factura.getImpCon1(), true);
		ViewUtils.setTextChangedWatcher(this, R.id.imp_con1, watcher);

		ViewUtils.fillString(this, R.id.codigo_con2, factura.getCodCon2());
		ViewUtils.fillString(this, R.id.desc_con2, factura.getDesCon2());
		ViewUtils.fillDouble(this, R.id.imp_con2, factura.getImpCon2(), true);
		ViewUtils.setTextChangedWatcher(this, R.id.imp_con2, watcher);

		ViewUtils.fillString(this, R.id.codigo_con3, factura.getCodCon3());
		ViewUtils.fillString(this, R.id.desc_con3, factura.getDesCon3());
		ViewUtils.fillDouble(this, R.id.imp_con3, factura.getImpCon3(), true);
		ViewUtils.setTextChangedWatcher(this, R.id.imp_con3, watcher);

		ViewUtils.fillString(this, R.id.codigo_con4, factura.getCodCon4());
		ViewUtils.fillString(this, R.id.desc_con4, factura.getDesCon4());
		ViewUtils.fillDouble(this, R.id.imp_con4, factura.getImpCon4(), true);
		ViewUtils.setTextChangedWatcher(this, R.id.imp_con4, watcher);

		ViewUtils.fillBoolean(this, R.id.chkPagoPorMail, factura.isPagoPorMail());

		// Billing checkboxes and hour buttons are only wired while the group is open.
		if (grupo.getFechaFin() == null) {
			ViewUtils.setOnClickListener(this, R.id.facturar_materiales, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateModelFacturacion();
				}
			});
			ViewUtils.setOnClickListener(this, R.id.facturar_desplazamiento, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateModelFacturacion();
				}
			});
			ViewUtils.setOnClickListener(this, R.id.facturar_mo, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateModelFacturacion();
				}
			});
			ViewUtils.setOnClickListener(this, R.id.facturar_mto, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateModelFacturacion();
				}
			});
			// Work quantity runs from entry (or start) to exit (or now); the result is written to
			// both invoice and field without recalculating the total until the next update.
			ViewUtils.setOnClickListener(this, R.id.btnCalcularHoras, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Date fechaEntrada = grupo.getFechaEntrada() != null ? grupo.getFechaEntrada() : grupo.getFechaInicio();
					Date fechaSalida = grupo.getFechaSalida() != null ? grupo.getFechaSalida() : new Date();
					double horas = StringUtils.getNumHoras(fechaEntrada, fechaSalida);
					Factura factura = grupo.getFactura();
					if (factura != null)
						factura.setCantidadManoObra(horas);
					ViewUtils.setText(FichaGrupoEngraseActivity.this, R.id.cantidad_mo, String.valueOf(horas));
				}
			});
			// Travel quantity runs from the travel date to entry (or start).
			ViewUtils.setOnClickListener(this, R.id.btnCalcularHorasD, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Date fechaEntrada = grupo.getFechaEntrada() != null ? grupo.getFechaEntrada() : grupo.getFechaInicio();
					Date fechaSalida = grupo.getFechaDesplazamiento();
					double horas = StringUtils.getNumHoras(fechaSalida, fechaEntrada);
					Factura factura = grupo.getFactura();
					if (factura != null)
						factura.setCantidadDesplazamiento(horas);
					ViewUtils.setText(FichaGrupoEngraseActivity.this, R.id.cantidad_d, String.valueOf(horas));
				}
			});
		}
	}

	/**
	 * Reads the billing widgets into the invoice, recalculates and redraws the amount labels. A
	 * text field that is not found returns null and leaves its value unchanged; returns at once
	 * when the group has no invoice.
	 */
	private void updateModelFacturacion() {
		final Factura factura = grupo.getFactura();
		if (factura == null)
			return;

		String precioMo = ViewUtils.getStringView(this, R.id.precio_mo, null);
		String cantidadMo = ViewUtils.getStringView(this, R.id.cantidad_mo, null);
		String precioDesplazamiento = ViewUtils.getStringView(this, R.id.precio_desplazamiento, null);
		String cantidadDespl = ViewUtils.getStringView(this, R.id.cantidad_d, null);
		if (precioMo != null)
			factura.setPrecioManoObra(StringUtils.toDouble(precioMo));
		if (cantidadMo != null)
			factura.setCantidadManoObra(StringUtils.toDouble(cantidadMo));
		if (precioDesplazamiento != null)
			factura.setPrecioDesplazamiento(StringUtils.toDouble(precioDesplazamiento));
		if (cantidadDespl != null)
			factura.setCantidadDesplazamiento(StringUtils.toDouble(cantidadDespl));

		factura.setFacturarMaterial(ViewUtils.getBooleanView(this, R.id.facturar_materiales, factura.isFacturarMaterial()));
		factura.setFacturarDesplazamiento(ViewUtils.getBooleanView(this, R.id.facturar_desplazamiento, factura.isFacturarDesplazamiento()));
		factura.setFacturarHoras(ViewUtils.getBooleanView(this, R.id.facturar_mo, factura.isFacturarHoras()));
		// For one company a non-empty concept description replaces the stored one; an empty field
		// keeps it.
		if(Company.isOnLevel()) {
			EditText desc1= (EditText) findViewById(R.id.desc_con1);
			EditText desc2= (EditText) findViewById(R.id.desc_con2);
			EditText desc3= (EditText) findViewById(R.id.desc_con3);
			EditText desc4= (EditText) findViewById(R.id.desc_con4);
			if(!desc1.getText().toString().isEmpty())
				factura.setDesCon1(desc1.getText().toString());
			if(!desc2.getText().toString().isEmpty())
				factura.setDesCon2(desc2.getText().toString());
			if(!desc3.getText().toString().isEmpty())
				factura.setDesCon3(desc3.getText().toString());
			if(!desc4.getText().toString().isEmpty())
				factura.setDesCon4(desc4.getText().toString());
		}
		factura.setImpCon1(ViewUtils.getDoubleView(this, R.id.imp_con1, factura.getImpCon1()));
		factura.setImpCon2(ViewUtils.getDoubleView(this, R.id.imp_con2, factura.getImpCon2()));
		factura.setImpCon3(ViewUtils.getDoubleView(this, R.id.imp_con3, factura.getImpCon3()));
		factura.setImpCon4(ViewUtils.getDoubleView(this, R.id.imp_con4, factura.getImpCon4()));

		// Recalculates after the quantities and prices above are stored, then copies the payment
		// form, situation, observations and mail flag, which do not affect the totals.
		calculaFactura();

		ViewUtils.setText(this, R.id.importe_mo, String.valueOf(factura.getImporteManoObra()));
		ViewUtils.setText(this, R.id.importe_d, String.valueOf(factura.getImporteDesplazamiento()));
		ViewUtils.setText(this, R.id.importe_mto, String.valueOf(factura.getImporteMto()));
		ViewUtils.setText(this, R.id.importe_total, String.valueOf(factura.getImporteTotal()));
		ViewUtils.setText(this, R.id.importe_total_iva, String.valueOf(factura.getImporteTotalIva()));

		String formaPago = ViewUtils.getSpinnerView(this, R.id.forma_pago, factura.getFormaPago(), Company.isVertitec());
		factura.setFormaPago(formaPago);

		String situacion = ViewUtils.getSpinnerView(this, R.id.situacion_factura, factura.getSituacion());
		factura.setSituacion(situacion);

		factura.setObservaciones(ViewUtils.getStringView(this, R.id.descFac, factura.getObservaciones()));

		boolean pagoPorMail = ViewUtils.getBooleanView(this, R.id.chkPagoPorMail, factura.isPagoPorMail());
		factura.setPagoPorMail(pagoPorMail);

	}

	/**
	 * Sums the enabled parts into the invoice: materials with the discount, labour price ×
	 * quantity, travel price × quantity, maintenance, plus the four concept amounts. With
	 * materials 20, labour 36 × 1.5 = 54, travel 40 × 1 = 40, maintenance 0 and one concept of 10,
	 * the total is 124. Finished groups keep their stored totals.
	 */
	private void calculaFactura() {

		if (grupo.getFechaFin() != null)
			return;

		Factura factura = grupo.getFactura();
		if (factura == null)
			return;

		// Checkbox states are read straight from the widgets, falling back to the invoice flags,
		// so a click counts before updateModelFacturacion stores it.
		boolean fiMaterial = ViewUtils.getBooleanView(this, R.id.facturar_materiales, factura.isFacturarMaterial());
		boolean fiDesplazamiento = ViewUtils.getBooleanView(this, R.id.facturar_desplazamiento, factura.isFacturarDesplazamiento());
		boolean fiManoObra = ViewUtils.getBooleanView(this, R.id.facturar_mo, factura.isFacturarHoras());
		boolean fiMantenimiento = ViewUtils.getBooleanView(this, R.id.facturar_mto, factura.isFacturarMto());

		double totalMat = 0.0, totalMo = 0.0, totalDesp = 0.0,totalMto=0;

		if (fiMaterial) {
			totalMat = DataContext.getGrupoEngrases().getTotalMateriales(grupo.getId(), factura.getDtoMat());
		}
		if (fiManoObra) {
			totalMo = factura.getPrecioManoObra() * factura.getCantidadManoObra();
		}
		if (fiDesplazamiento) {
			totalDesp = factura.getPrecioDesplazamiento() * factura.getCantidadDesplazamiento();
		}
		if (fiMantenimiento){
			totalMto = DataContext.getGrupoEngrases().getTotalImporteMto(grupo.getId());
		}

		double totalFactura = totalMat + totalMo + totalDesp + totalMto + factura.getImpCon1() + factura.getImpCon2() + factura.getImpCon3()+ factura.getImpCon4();

		factura.setTotalMateriales(totalMat);
		factura.setImporteManoObra(totalMo);
		factura.setImporteDesplazamiento(totalDesp);
		factura.setImporteMto(totalMto);

		factura.setImporteTotal(totalFactura);
	}
	
	/**
	 * Shows the signature images and, where enabled, the second-operator picker; returns early
	 * without a group or main operator code.
	 */
	private void loadFirmas() {
		
		if(grupo == null || grupo.getCodigoOperario() == null ) return ;
		
		if (Company.isAsmon()) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_asmon);
		} 
		
		// Signature files share one prefix per operator and group. Operator "07" and group 15 give
		// ".../engrases/E07_15" for the customer, ".../engrases/E07_OP1_15" and
		// ".../engrases/E07_OP2_15" for the operators; IncidenciaItemSelectedListener deletes the
		// same customer path.
		final String signFileId = Company.getRootPath() + "/engrases/E" + grupo.getCodigoOperario();
		final String subFileId = String.valueOf(grupo.getId());
		// The second-operator controls appear when the application uses a second operator or for
		// two companies; one of them hides only the second signature, another hides it again.
		if (DorderelApplication.isSegundoOperario() || Company.isAscel() || Company.isCamprubi()) {
			if (!Company.isAscel()) {
				ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.VISIBLE); 
				ViewUtils.setVisibility(this, R.id.sign_operario2, View.VISIBLE); 
			}
			ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE); 
			ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE); 
			if(Company.isDurango()) {
				ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.GONE); 
				ViewUtils.setVisibility(this, R.id.sign_operario2, View.GONE); 
			}			
			UserSpinAdapter spinAdapter = null;
			Spinner spinOperario2 = (Spinner) findViewById(R.id.select_operario2);
			
			String codigoOperario = DorderelApplication.getCodigoOperario();
			if(usuario != null) codigoOperario = usuario.getName();
			
			if(spinOperario2 != null) {
				
				// The adapter is built once per spinner: users of the same delegation plus a
				// "none" entry, minus the user whose toString equals the main operator's name or
				// code. If nobody matches, us still points at the added "none" entry, which is
				// then the entry removed.
				if(spinOperario2.getAdapter() == null) {
					List<User> users = DataContext.getUsers().getAllBySameDelegacion(grupo.getCodigoOperario());
					User us = new User();
					us.setName(getString(R.string.ninguno));
					users.add(us);
					//quitamos al operario principal
					for(User user : users) {
						if(user.toString().equals(codigoOperario)) {
							us = user;
							break;
						}
					}
					users.remove(us);
					
					spinAdapter = new UserSpinAdapter(this, android.R.layout.simple_spinner_item , users);
					spinOperario2.setAdapter(spinAdapter);
				}
				else {
					spinAdapter = (UserSpinAdapter)spinOperario2.getAdapter();
				}
				
				// Selects the adapter position of the stored second-operator code.
				ViewUtils.setSpinnerItem(this, R.id.select_operario2, spinAdapter.getPosition(grupo.getCodigoOperario2()));

			}
		}
		
		// Signature pads can only be opened while the group has no end date; the images are shown
		// in either case.
		if(grupo.getFechaFin() == null) {
			ViewUtils.setOnClickListener(this, R.id.sign_customer, new View.OnClickListener() {
				public void onClick(View v) {
					showFirma(signFileId + "_" + subFileId, SIGNATURE_CUSTOMER_ACTIVITY);
				}
			});
	
			ViewUtils.setOnClickListener(this, R.id.sign_operario1, new View.OnClickListener() {
				public void onClick(View v) {
					showFirma(signFileId + "_OP1_" + subFileId, SIGNATURE_OPERARIO_ACTIVITY);
				}
			});
	
			ViewUtils.setOnClickListener(this, R.id.sign_operario2, new View.OnClickListener() {
				public void onClick(View v) {
				
					showFirma(signFileId + "_OP2_" + subFileId, SIGNATURE_OPERARIO2_ACTIVITY);
				}
			});
		}
		
		ViewUtils.fillImage(this, R.id.sign_customer, signFileId + "_" + subFileId);
			
		ViewUtils.fillImage(this, R.id.sign_operario1, signFileId + "_OP1_" + subFileId);
		
		ViewUtils.fillImage(this,  R.id.sign_operario2, signFileId + "_OP2_" + subFileId);
	}

	/**
	 * Copies widgets first so the incident check sees the current spinner value. The customer pad
	 * (destId 1) is refused for incidents above 0 except 4. Most companies need at least one ended
	 * line; three accept the customer signature without one, and a fixed set skips the check
	 * entirely.
	 */
	private void showFirma(String fileId, int destId) {
		updateModel();
		if(destId == 1 && grupo.getIncidenciaFirma() > 0 && grupo.getIncidenciaFirma() != 4) {
			if (Company.isDuplex()) {
				Toast.makeText(this, R.string.msg_no_firma_duplex, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();
			}
			return;
		}

		if(Company.isExcel() 
				|| Company.isMagg() 
				|| Company.isBamasa() 
				|| Company.isExtinsa() 
				|| Company.isElevabal() 
				|| Company.isSerkiERP()
				|| Company.isJaDelCampo()
				|| hasEngrasesDone()) {
			//no hacemos comprobaciones
		} 
		else if(Company.isIasa() || Company.isJohima() || Company.isExcelsior()){
			if(destId != 1) {
				Toast.makeText(this, R.string.msg_error_ningun_engrase, Toast.LENGTH_LONG).show();
				return;
			}
		}
		else {
			Toast.makeText(this, R.string.msg_error_ningun_engrase, Toast.LENGTH_LONG).show();
			return ;
		}
		
		DateFormat dtFormat = DateFormat.getDateTimeInstance();
		// The pad title holds the current date and time in the device format.
		String title = getString(R.string.mant_en_fecha) + " %s";
		title = String.format(title, dtFormat.format(new Date()));

		Intent i = new Intent(this, SignatureActivity.class);
		Bundle b = new Bundle();

		b.putString("file_id", fileId);	
		b.putString("PARAM_TITLE", title);
		// The questionnaire flag is true only for the customer signature, and only the customer
		// pad gets the configured subtitle.
		if(Company.isCuestionarioFirma()) {
			b.putBoolean("CUESTIONARIO", destId == 1 ? true : false);
		}
		if(destId == 1) {
			b.putString("PARAM_SUBTITLE", DataContext.getConfig().getOrDefault().getTextoFirmaCliente());
		}
		
		i.putExtras(b);

		// destId is reused as the request code, so it must equal one of the SIGNATURE_* constants
		// handled in onActivityResult.
		startActivityForResult(i, destId);
	}
	
	/**
	 * Uses the cached expenses unless forced; onActivityResult forces a reload after
	 * GastosActivity returns.
	 */
	private void loadGastos(boolean forceLoad) {
		List<Gasto> gastos = grupo.getGastos();
		if(gastos == null || forceLoad) {
			gastos = DataContext.getGastos().getByIdTipoIdRel("G",grupo.getId());
			grupo.setGastos(gastos);
		}
		
		ListView lvgastos = (ListView) findViewById(R.id.list_gastos); 
		
		if(lvgastos != null) {
			lvgastos.setAdapter(new GastosAdapter(this, R.layout.gastos_row, gastos));
			// Adding expenses is only wired while the group is open; otherwise the button is made
			// invisible.
			if(grupo.getFechaFin() == null) {
				findViewById(R.id.btnAddGasto).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(FichaGrupoEngraseActivity.this, GastosActivity.class);
						i.putExtra("PARAM_TIPO", "G");
						i.putExtra("PARAM_IDREL", grupo.getId());
						FichaGrupoEngraseActivity.this.startActivityForResult(i, GASTOS_ACTIVITY);
					}
				});
			}
			else {
				findViewById(R.id.btnAddGasto).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * DateTimeActivity receives the current value in milliseconds when present; onActivityResult
	 * reads the chosen value from RESULT_DATE under the same request code.
	 */
	public void showDateTime(int dateType, Date date) {
		Intent intent = new Intent(this, DateTimeActivity.class);
		if(date != null) {
			intent.putExtra("PARAM_DATE", date.getTime());
		}
		this.startActivityForResult(intent, dateType);
	}

	
	/**
	 * Time-only pickers seeded from the stored time, falling back to the start and then to now; an
	 * unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Date date;
		TimePickerDialog timePickerDialog;
		int hour, minute;
		
		switch (id) {
		case TIME_DIALOG_DESPLAZAMIENTO_ID: // desplazamiento
			date  = grupo.getFechaDesplazamiento();
			if(date == null) {
				date = grupo.getFechaInicio();
				if(date == null)
					date = new Date();
			}

			hour = date.getHours();
			minute = date.getMinutes();
			
			timePickerDialog = new TimePickerDialog(this, timePickerListener3, hour, minute, true);

			return timePickerDialog;
			
		case TIME_DIALOG_INICIO_ID: // entrada
			date  = grupo.getFechaEntrada();
			if(date == null) {
				date = grupo.getFechaInicio();
				if(date == null)
					date = new Date();
			}

			hour = date.getHours();
			minute = date.getMinutes();
			
			timePickerDialog = new TimePickerDialog(this, timePickerListener, hour, minute, true);

			return timePickerDialog;

			
		case TIME_DIALOG_FIN_ID: // salida
			date  = grupo.getFechaSalida();
			if(date == null) 
					date = new Date();

			hour = date.getHours();
			minute = date.getMinutes();
			
			timePickerDialog = new TimePickerDialog(this, timePickerListener2, hour, minute, true);

			return timePickerDialog;
		
		case TIME_DIALOG_FECHA_FIN: // fin
			date  = grupo.getFechaFin();
			if(date == null) 
					date = new Date();

			hour = date.getHours();
			minute = date.getMinutes();
			
			timePickerDialog = new TimePickerDialog(this, timePickerListener4, hour, minute, true);

			return timePickerDialog;
		
		}
		return null;
	}

	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Signatures: OK stamps the matching date (and the customer's VAL1 score, -1 when
		// missing); the deleted result clears it; any other result changes nothing. The page is
		// redrawn in every case.
		if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY || requestCode == SIGNATURE_OPERARIO_ACTIVITY || requestCode == SIGNATURE_OPERARIO2_ACTIVITY) {
			// firmas: 1 cliente, 2 operario, 3 segundo operario
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
					grupo.setFechaFirmaCliente(new Date());
					grupo.setValSer1(data.getIntExtra("VAL1", -1));
				} else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY) {
					grupo.setFechaFirmaOperario(new Date());
				} else {
					grupo.setFechaFirmaOperario2(new Date());
				}
			} else if (resultCode == SignatureActivity.RESULT_DELETED) {
				// firma borrada
				if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
					grupo.setFechaFirmaCliente(null);
				} else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY) {
					grupo.setFechaFirmaOperario(null);
				} else {
					grupo.setFechaFirmaOperario2(null);
				}
			}
			loadFirmas();
		}
		else if (requestCode == ADD_ENGRASE_ACTIVITY) {
			// Adds the picked record without grouping; addEngrase ignores ids already in the
			// group.
			if (resultCode == Activity.RESULT_OK && data != null) {
				addEngrase(data.getIntExtra("ID_ENGRASE", -1), null, false);
				loadEngrases();
			}
			return;
		} 
		else if (requestCode == SELECT_APARATO) {
			if (resultCode == Activity.RESULT_OK) {
				String codigoAparato = data.getStringExtra("CodigoAparato");
				String barcode = data.getStringExtra("BARCODE");
				
				// A finished record for the unit is refused; a missing one leads to crearEngrase,
				// which can create it for a chosen month.
				Engrase engrase = DataContext.getEngrases().getByCodigoAparato(codigoAparato);
				
				if(engrase != null) {
					if(engrase.getFechaFin() != null) {
						Toast.makeText(this, R.string.msg_error_engrase_yarealizado, Toast.LENGTH_LONG).show();
						return ;
					}
					addEngrase(engrase.getId(), (barcode != null) ? new BarcodeInfo(barcode) : null, false);
					loadEngrases();
				} 
				else {
					crearEngrase(codigoAparato, barcode);
				}
			}
		}
		else if (requestCode == CONCEPTOS_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK) {
				String codigo = data.getStringExtra(ConceptosList.PARAM_CODIGO);
				String descripcion = data.getStringExtra(ConceptosList.PARAM_DESCRIPCION);
				this.grupo.setCodigoConcepto(codigo);
				this.grupo.setDescripcionConcepto(descripcion);
				loadModel();
			}
		}
		else if ((requestCode == CONCEPTOS1_ACTIVITY) || (requestCode == CONCEPTOS2_ACTIVITY) || (requestCode == CONCEPTOS3_ACTIVITY) || (requestCode == CONCEPTOS4_ACTIVITY)) {
			// conceptos 1 a 4 de la factura
			if (resultCode == Activity.RESULT_OK) {
				String codigo = data.getStringExtra(ConceptosList.PARAM_CODIGO);
				Concepto concepto = DataContext.getConceptos().getByCodigo(codigo); 
					
				if (codigo != null) {
					Factura factura = this.grupo.getFactura();
					if (requestCode == CONCEPTOS1_ACTIVITY) {
						factura.setCodCon1(codigo);
						factura.setDesCon1(concepto.getDescripcion());
						factura.setImpCon1(concepto.getPrecioMO());
					} else if (requestCode == CONCEPTOS2_ACTIVITY) {
						factura.setCodCon2(codigo);
						factura.setDesCon2(concepto.getDescripcion());
						factura.setImpCon2(concepto.getPrecioMO());
					} else if (requestCode == CONCEPTOS3_ACTIVITY) {
						factura.setCodCon3(codigo);
						factura.setDesCon3(concepto.getDescripcion());
						factura.setImpCon3(concepto.getPrecioMO());
					} else {
						factura.setCodCon4(codigo);
						factura.setDesCon4(concepto.getDescripcion());
						factura.setImpCon4(concepto.getPrecioMO());
					}
				}
				loadModel();
			}
		}
		else if (requestCode == GASTOS_ACTIVITY) {
			loadGastos(true);
		}
		else if (requestCode == SELECCION_COTIZACION) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String cotizacion = data.getStringExtra("NUMERO PRESUPUESTO");
				grupo.setCotizacion(cotizacion);
				loadModel();
			}
		}
		else if (requestCode == NFCReaderActivity.REQUEST_CODE) {
			// Adds the pending record for the read unit code, passing the tag as barcode info;
			// otherwise reports the code or tag it could not match.
			if (resultCode == Activity.RESULT_OK) {
				String codigo = data.getStringExtra("Codigo");
				String tag = data.getStringExtra("TagReaded");
				if (codigo != null) {
					Engrase engrase = DataContext.getEngrases().getByCodigoAparato(codigo);
					if (engrase != null) {
						addEngrase(engrase.getId(), (tag != null) ? new BarcodeInfo(tag) : null, false);
						loadEngrases();
					}
					else {
						Toast.makeText(this, "El c\u00f3digo " + tag + " del aparato " + codigo
								+ " no est\u00e1 en la lista de engrases pendientes", Toast.LENGTH_LONG).show();
					}
				}
				else if (tag != null) {
					Toast.makeText(this, "El c\u00f3digo " + tag + " no corresponde a ning\u00fan aparato!", Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (requestCode == TIME_DIALOG_FECHA_INICIO) {
			// fecha de inicio
			if (resultCode == Activity.RESULT_OK) {
				// Start and end picked via codes 900 and 901 are stored directly; two companies
				// then recompute the hours.
				grupo.setFechaInicio(new Date(data.getLongExtra("RESULT_DATE", 0L)));
				if (Company.isImeleva() || Company.isCORCAN()) {
					calcularNumHoras();
				}
			}
		}
		else if (requestCode == TIME_DIALOG_FECHA_FIN) {
			// fecha de fin
			if (resultCode == Activity.RESULT_OK) {
				grupo.setFechaFin(new Date(data.getLongExtra("RESULT_DATE", 0L)));
				if (Company.isImeleva() || Company.isCORCAN()) {
					calcularNumHoras();
				}
			}
		}
		else if (requestCode == TIME_DIALOG_DESPLAZAMIENTO_ID2) {
			// fecha de desplazamiento
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The travel date returned by the full picker replaces the stored one and the
				// screen redraws.
				grupo.setFechaDesplazamiento(new Date(data.getLongExtra("RESULT_DATE", 0L)));
				loadModel();
			}
		}
		else if (requestCode == EDICION_FECHAINICIO) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// One company also copies the new start into every line before recomputing hours
				// and redrawing.
				grupo.setFechaInicio(new Date(data.getLongExtra("RESULT_DATE", 0L)));
				if (Company.isDurango()) {
					updateFechaInicioFromGrupo();
				}
				if (Company.isImeleva() || Company.isCORCAN()) {
					calcularNumHoras();
				}
				loadModel();
			}
		}
		else if (requestCode == EDICION_FECHAFIN) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				long fecha = data.getLongExtra("RESULT_DATE", 0L);
				// These companies keep the user's end in fechaFinEdit, which saveModel2 copies
				// into fechaFin when saving; the others set fechaFin directly. One company then
				// copies the edited end into every line.
				if (Company.hasFechaFinEdit() || Company.isNexoted() || Company.isDurango()
						|| Company.isReco() || Company.isImeleva() || Company.isPuertasJurado()) {
					grupo.setFechaFinEdit(new Date(fecha));
				} else {
					grupo.setFechaFin(new Date(fecha));
				}
				if (Company.isDurango()) {
					updateFechaFinFromGrupo();
				}
				if (Company.isImeleva() || Company.isCORCAN()) {
					calcularNumHoras();
				}
				loadModel();
			}
		}
		else if(requestCode == TIME_DIALOG_INICIO_ID || requestCode == TIME_DIALOG_FIN_ID || requestCode == 2000) {
			if(resultCode == Activity.RESULT_OK && data != null) {
				if (requestCode != 2000) {
					// 998 entrada, 999 salida
					Date date = new Date(data.getLongExtra("RESULT_DATE", 0L));
					if (requestCode == TIME_DIALOG_FIN_ID) {
						grupo.setFechaSalida(date);
					} else {
						grupo.setFechaEntrada(date);
					}
					loadModel();
					return;
				}
				if(Company.isAsmon() && data.getBooleanExtra("PARAM_NO_CODE_AND_TAG", false)) {
					grupo.setCheck1(true);
				}
				saveModel();
			}
		}
		else if (requestCode == IntentIntegrator.REQUEST_CODE) {
			// A scan that parses as valid but whose unit has no pending record is ignored without
			// a message; an invalid code shows an error.
			IntentResult codigobarras = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			BarcodeInfo bci = new BarcodeInfo(codigobarras);
			
			if(bci.isValid()) {
				Engrase engrase = DataContext.getEngrases().getByCodigoAparato(bci.getCodigoAparato());
				if(engrase != null) {
					addEngrase(engrase.getId(), bci, false);
					loadEngrases();
				
				}
			} 
			else {
				Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
			}
		}
		else if(requestCode == EDIT_ENGRASE || requestCode == 22) {
			// Forces loadEngrases to reread the lines from storage, because the edited record's
			// lines changed there. One company saves the whole group right away, and two others
			// send units to the server in the background on OK.
			refreshLines = true;
			loadEngrases();
			if (Company.isMagg()) {
				saveModel();
			}
			if((Company.isCoinsa() || Company.isHeras()) && resultCode == Activity.RESULT_OK) {
				
				AsyncTask<Void,Void,Boolean> asyncTask = new AsyncTask<Void,Void,Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {

						SyncData syncData = new SyncData(FichaGrupoEngraseActivity.this);
						syncData.sendAparatos();

						return true;
					}

					protected void onPostExecute(Boolean success) {
						return;
					}
				};

				asyncTask.execute();
			}
		}
	}
	
	
	/**
	 * Offers month options; the chosen list index is passed on as the month offset, and one
	 * company uses its own list.
	 */
	private void crearEngrase(String codigoAparato, String barcode) {
		final String codigo = codigoAparato;
		final String codigoBarras = barcode;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.crear_engrase)
		       .setItems(Company.isAlcala() ? R.array.crear_engrase_array_alcala : R.array.crear_engrase_array, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		               // The 'which' argument contains the index position
		               // of the selected item
		        	   confirmCrearEngrase(codigo, codigoBarras, which);
		           }
		    })
		    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					
				}
			});

		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	/**
	 * The option index is the number of months back from today: option 2 in May checks March. For
	 * one company option 4 becomes -1, i.e. next month. The server is asked first whether that
	 * month is already done, and only a false answer creates the record.
	 */
	private void confirmCrearEngrase(final String codigoAparato, final String codigoBarras, final int opcion) { 
		final Calendar fecha = Calendar.getInstance();
		int opcionMes = opcion;
		
		if(Company.isAlcala() && opcion == 4) {
			opcionMes = -1;
		}
		
		if(opcionMes != 0) {
			fecha.add(Calendar.MONTH, -opcionMes);
		}
		
		final int ejercicio = fecha.get(Calendar.YEAR);
		final int mes = fecha.get(Calendar.MONTH) + 1;
		final int opcionMesFinal = opcionMes;
		
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				SyncData syncData = new SyncData(FichaGrupoEngraseActivity.this);
				return syncData.checkEngraseRealizado(codigoAparato, ejercicio, mes);
			}
		
			protected void onPostExecute(Boolean success) {
				if(success) {
					Toast.makeText(FichaGrupoEngraseActivity.this, "", Toast.LENGTH_LONG).show();
				}
				else {
					confirmCrearEngraseAccepted(codigoAparato, codigoBarras, opcionMesFinal);
				}
			}
		};
		asyncTask.execute();
	}

	/**
	 * Passes the negated offset, e.g. option 2 gives -2 and the special -1 gives 1, then adds the
	 * new record with its optional barcode.
	 */
	private void confirmCrearEngraseAccepted(String codigoAparato, String barcode, int opcion) {
		Engrase engrase = DataContext.getEngrases().createEngrase(codigoAparato, -opcion);
		if(engrase != null) {
			addEngrase(engrase.getId(), (barcode != null) ? new BarcodeInfo(barcode) : null, false);
			loadEngrases();
		}		
	}



	/**
	 * Negative ids and unknown records are ignored. After adding, an older pending record of the
	 * same unit triggers a warning, as a dialog for two companies and as a toast otherwise.
	 */
	private void addEngrase(int idEngrase, BarcodeInfo barcode, boolean crearGE) {
		if(idEngrase < 0) return ;
		Engrase engrase = DataContext.getEngrases().getById(idEngrase);
		if(engrase == null) return ;
		
		addEngrase(engrase, barcode);
		if(crearGE)
			addGrupoEngrase(engrase);
		
		if(!Company.isMaquinas() && DataContext.getEngrases().existsActiveBefore(engrase)) {
			if(Company.isAlapont() || Company.isOctavio()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Advertencia");
				builder.setMessage("Existe un mto. preventivo de meses anteriores pendiente del aparato " + engrase.getCodigoAparato() 
						+ "-"
						+ DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato()).getNombreAparato());
				builder.setPositiveButton("Aceptar", null);
				builder.create().show();
			}
			else {
				Toast.makeText(this, String.format(getResources().getText(R.string.engrase_pendiente_ant).toString(), engrase.getCodigoAparato(), engrase.getDomicilioAparato()), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Pulls in the other unfinished records belonging with this one. Most companies need a
	 * grouping code and match on operator, code, year and month; five company flags instead match
	 * on the unit's client and contract for the same year and month.
	 */
	private void addGrupoEngrase(Engrase engrase) {
		if (engrase.getCodigoAgrupacion() == null && 
				!Company.isBaseRetec() && !Company.isElevan()
				&& !Company.isPadilla() && !Company.isKarbar() && !Company.isReincar())
			return;
		List<Engrase> engrases = new ArrayList<Engrase>();
		if (Company.isBaseRetec() || Company.isPadilla() || Company.isKarbar() || Company.isReincar() || Company.isElevan()) {
			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
			if (aparato != null)
				engrases = DataContext.getEngrases().getByCodigoClienteContrato(grupo.getCodigoOperario(), 
						aparato.getCodigoCliente(), aparato.getContrato(), engrase.getEjercicio(), engrase.getMes());
		} else 
			engrases = DataContext.getEngrases().getByCodigoAgrupacion(grupo.getCodigoOperario(), engrase.getCodigoAgrupacion(), engrase.getEjercicio(), engrase.getMes());

		if (engrases == null)
			return;

		// Only records without an end date are added; duplicates already in the group are skipped
		// by addEngrase.
		for (Engrase e : engrases) 
			if (e.getFechaFin() == null)
				addEngrase(e, null);
	}

	/**
	 * Builds one new line for the record in memory and attaches it to the record and the record to
	 * the group; nothing is written to storage here, because saveModel2 later stores ended lines
	 * and deletes the others. A record already in the group (same id) is ignored.
	 */
	private void addEngrase(Engrase engrase, BarcodeInfo info) {
		if (engrase == null)
			return;
		if (grupo.getEngrases() == null)
			grupo.setEngrases(new ArrayList<Engrase>());
		for (Engrase e : grupo.getEngrases())
			if (e.getId() == engrase.getId())
				return;
		LineaEngrase linea = new LineaEngrase();
		linea.setGrupoEngrase(grupo);
		linea.setEngrase(engrase);
		// The line starts now, except for the listed companies, which leave the start empty.
		if (!Company.isJohima() && !Company.isOctavio() && !Company.isNube() && !Company.isAplus() && !Company.isPulse() && !Company.isSalou()
				&& !Company.isDurango())
			linea.setFechaInicio(new Date());
		linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
		if (Company.isSigmaLift()) {
			if (StringUtils.isEquals(engrase.getTipoRevision(), "OBL"))
				linea.setLibre1("Obbligatorio");
			else if (StringUtils.isEquals(engrase.getTipoRevision(), "OPC"))
				linea.setLibre1("Opzionale");
		}
		// Lines start marked finished except for one company, where saveModel0 blocks saving while
		// any ended line is still unfinished.
		if (!Company.isSoren())
			linea.setFinalizado(true);
		// A revision number of 0 or 1 stores "1"; 3 stores "3".
		if (Company.isBosa() || Company.isBosaWB()) {
			// El num rev se indica en la linea.
			linea.setLibre4(engrase.getNumRevision() <= 1 ? "1" : String.valueOf(engrase.getNumRevision()));
		}

		//Marcamos el tipo de parte si se ha informado
		if (Company.isErsce() && !StringUtils.isEmpty(paramTipo))
			grupo.setIncidenciaFirma(1);
		
		// The scan location stamps its mark time only when still empty; one company also stamps
		// the machine-room mark for any scan.
		if (info != null) {
			if (info.isFoso()) {
				if (linea.getMarcajeHueco() == null)
					linea.setMarcajeHueco(new Date());
			} else if (info.isCabina()) {
				if (linea.getMarcajeCabina() == null)
					linea.setMarcajeCabina(new Date());
			} else if (info.isSalaMaquinas()) {
				if (linea.getMarcajeMaquinas() == null)
					linea.setMarcajeMaquinas(new Date());
			}
			
			if (Company.isEbyp())
				linea.setMarcajeMaquinas(new Date());
		}

		engrase.getLineas().add(linea);
		grupo.getEngrases().add(engrase);
	}

    /**
     * Runs for one company only. In the background each record of the group is checked against the
     * server, and a single toast lists every record already done for its year and month.
     */
    private void verificaEngrasesRealizados() {
		if (!Company.isPolo())
			return;

		new AsyncTask<GrupoEngrase, Void, String>() {
			@Override
			protected String doInBackground(GrupoEngrase... params) {
				GrupoEngrase grupo = params[0];
				SyncData sync = new SyncData(FichaGrupoEngraseActivity.this);
				String msg = "";
				for (Engrase engrase : grupo.getEngrases()) {
					boolean done = sync.checkEngraseRealizado(engrase.getCodigoAparato(), engrase.getEjercicio(), engrase.getMes());
					if (done) {
						msg += String.format(getString(R.string.engrase_aparato) + " %s-%s " + getString(R.string.realizado_para_ejercicio) + " %d " + getString(R.string.y_mes) + "%d\n",
								engrase.getCodigoAparato(), engrase.getDomicilioAparato(), engrase.getEjercicio(), engrase.getMes());
					}
				}
				return msg;
			}
			@Override
			protected void onPostExecute(String msg) {
				if (!StringUtils.isEmpty(msg))
					Toast.makeText(FichaGrupoEngraseActivity.this, msg, Toast.LENGTH_LONG).show();
			};
		}.execute(grupo);
	}

	/**
	 * Needs the group's first client code. Without email it fills signer, floor and quality from
	 * the chosen contact; with email it stores the chosen list entry text as the report email. Any
	 * exception is logged and the dialog is not shown.
	 */
	private void selectContacto(boolean email) {
		try {
			String codigoCliente = DataContext.getGrupoEngrases().getFirstCodigoCliente(grupo);
			if (codigoCliente == null) {
				Toast.makeText(FichaGrupoEngraseActivity.this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}
			final List<Contacto> contactos = DataContext.getContactos().getByCodigoCliente(codigoCliente);

			// For one company, extra contacts whose contract code equals the first unit's contract
			// are appended while the group is open.
			if (Company.isAPM()) {
				DataContext.getGrupoEngrases().getLineasGrupo(grupo);
				if (grupo.getFechaFin() == null && !grupo.getEngrases().isEmpty()) {
					String codigoAparato = grupo.getEngrases().get(0).getCodigoAparato();
					Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);

					if (aparato != null)
						for (Contacto cto : DataContext.getContactos().getAPM(aparato.getCodigoCliente(), aparato.getCodigoAdmin()
								, aparato.getGuiasContrapeso())) {
							if (cto.getCodigoContrato() != null && !cto.getCodigoContrato().isEmpty()
									&& cto.getCodigoContrato().equals(aparato.getGuiasContrapeso()))
								contactos.add(cto);
						}
				}
			}

			if (contactos == null || contactos.isEmpty()) {
				Toast.makeText(FichaGrupoEngraseActivity.this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}

			final String[] contactosArray = StringUtils.getContactosFriendlyList(contactos, email);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_contacto);
			builder.setItems(contactosArray, (dialog, index) -> {
				if (!email) {
					Contacto contacto = contactos.get(index);
					grupo.setFirmante(contacto.getNombre());
					grupo.setPisoFirmante(contacto.getPiso());
					grupo.setObservacionesCalidad(contacto.getCargo());
					if (Company.isJaDelCampo())
						grupo.setPisoFirmante(contacto.getCargo());
				} else { grupo.setEmailPDA(contactosArray[index]); }
				loadModel();
			});
			AlertDialog alert = builder.create(); alert.show();
		} catch (Exception e) { com.dorderel.utils.Log.e("FichaGrupoEngrase", e); }
	}

	/**
	 * Collects every failed rule into one message instead of stopping at the first, shows it once
	 * at the top and returns true only when nothing failed.
	 */
	private boolean validateModel() {
		int incidenciaFirma = grupo.getIncidenciaFirma();
		boolean incidenciaTipoDos = incidenciaFirma == 2;

		String msg = "";
		boolean retornaError = false;

		if (Company.isSerkiERP() && grupo.isNoRealizable() && (grupo.getObsNoRealizable() == null || grupo.getObsNoRealizable().isEmpty())) {
			msg += getResources().getText(R.string.msg_req_obs_no_modificable) + "\n";
			retornaError = true;
		}
		
		// Incidents of 3 and above, and one company when a tipo is given, skip the signer, floor
		// and customer-signature checks.
		if (incidenciaFirma >= 3 || (Company.isErsce() && paramTipo != null))
			;
		else {
			boolean	pedirFirmante = DorderelApplication.isPedirFirmante(incidenciaFirma),
			pedirPiso = DorderelApplication.isPedirPiso(incidenciaFirma),
			firmanteVacio = StringUtils.isEmpty(grupo.getFirmante()) && !Company.isJaDelCampo(),
			pisoVacio = !Company.isNexoted() && !Company.isAutomatismosHuelva() && !Company.isJaDelCampo() &&
							StringUtils.isEmpty(grupo.getPisoFirmante());

			boolean 
				incidenciaCero = incidenciaFirma == 0,
				incidenciaUno = incidenciaFirma == 1;
		
			// The signer is required only with incident 0 and when the application asks for it for
			// that incident.
			if (pedirFirmante && firmanteVacio && (incidenciaCero) && !Company.isHerclem()) {
				msg += (Company.isElevia() ? getResources().getText(R.string.msg_req_firmante_2) :
					getResources().getText(R.string.msg_req_firmante)) + "\n";
				retornaError = true;
			}

			// && binds tighter than ||, so the floor is required for incident 0, or for incident 1
			// unless one company flag is set.
			if (pedirPiso && pisoVacio && (incidenciaCero || (incidenciaUno) && !Company.isElevabal()) && !Company.isHerclem()) {
				msg += getResources().getText(R.string.msg_req_piso) + "\n";
				retornaError = true;
			}

			// The customer signature is required for incident 0 unless the screen came from
			// another report; one company instead requires it whenever the first unit has
			// mandatory maintenance.
			if (((grupo.getFechaFirmaCliente() == null && incidenciaCero && StringUtils.isEmpty(fromParte) && !Company.isJaDelCampo() && !Company.isEbyp()) 
                    || 
					(Company.isEbyp() && primerAparato != null && primerAparato.isMantenimientoObligatorio()))
			) {
				msg += getResources().getText(R.string.msg_req_sinfirma_cliente) + "\n";
				retornaError = true;
			}

			// Any incident other than 0 forbids a captured customer signature.
			if (!incidenciaCero) {
				if (grupo.getFechaFirmaCliente() != null) {
					msg += getResources().getText(R.string.msg_val_sinfirma_ausente) + "\n";
					retornaError = true;
				}
			}
		}
		
		// The operator's signature is required unless the incident is 2, the company is exempt or
		// the signature configuration does not ask for it.
		if (grupo.getFechaFirmaOperario() == null && !incidenciaTipoDos && 
				!Company.isBeltran() && !Company.isJohima() && 
				FirmasConfig.firmasConfig().requiereFirmaOperario()) {
			msg += getResources().getText(R.string.msg_req_sinfirma_operario) + "\n";
			retornaError = true;
		}

		// An empty but non-null record list fails; a null list is not checked here.
		if (grupo.getEngrases() != null && grupo.getEngrases().isEmpty()) {
			msg = !Company.isBaseQualityDoors() ? (msg + getResources().getText(R.string.msg_error_sinaparatos_engrase) + "\n") : msg + "No existen puertas en el mto. preventivo múltiple!";
			retornaError = true;
		}

		// Compares whole seconds, so a travel time under a second after the start still passes:
		// 10:00:00.900 against 10:00:00.100 are both the same second.
		if (!Company.isNexoted() && !Company.isDurango() && grupo.getFechaDesplazamiento() != null && grupo.getFechaInicio() != null &&
				(grupo.getFechaDesplazamiento().getTime()/1000) > (grupo.getFechaInicio().getTime()/1000)) {
			msg += getResources().getText(R.string.msg_invalid_fecha_desplazamiento) + "\n";
			retornaError = true;
		}

		if (Company.isExcel() && grupo.getIncidenciaFirma() == 1) {
			if (StringUtils.isEmpty(grupo.getFirmante())) {
				msg += getResources().getText(R.string.msg_req_firmante) + "\n";
				retornaError = true;
			}
			if (StringUtils.isEmpty(grupo.getPisoFirmante())) {
				msg += getResources().getText(R.string.msg_req_piso) + "\n";
				retornaError = true;
			}
		}

		if (Company.isJaDelCampo() && !grupo.isRecursoPreventivo()) {
			msg += getResources().getText(R.string.msg_req_rec_preventivo) + "\n";
			retornaError = true;
		}

		if (Company.isBamasa()) {
			int cont = 0;
			for (LineaEngrase linea : DataContext.getGrupoEngrases().getLineasGrupo(grupo)) {
				if (linea.getFechaFin() != null)
					cont ++;
			}
			if (cont == 0) {
				msg += getResources().getText(R.string.msg_error_ningun_engrase) + "\n";
				retornaError = true;
			}
		}

		if (Company.isSerkiERP()) {
			int cont = 0;
			for (LineaEngrase linea : DataContext.getGrupoEngrases().getLineasGrupo(grupo)) {
				cont ++;
			}
			if (cont == 0) {
				msg += getResources().getText(R.string.msg_error_ningun_engrase) + "\n";
				retornaError = true;
			}
		}
		
		if (Company.isYelamos()) {
			if (grupo.getFechaDesplazamiento() == null) {
				msg += getResources().getText(R.string.msg_req_fecha_desplazamiento) + "\n";
				retornaError = true;
			}
		}
		
		// A second-operator signature needs a second-operator code, which must differ from the
		// main operator; the code in turn requires its signature except for two companies.
		if (grupo.getFechaFirmaOperario2() != null && (grupo.getCodigoOperario2() == null || StringUtils.isEmpty(grupo.getCodigoOperario2()))) {
			msg += getString(R.string.falta_cod_op2)+"\n";
			retornaError = true;
		}
		
		if (!StringUtils.isEmpty(grupo.getCodigoOperario2())) {
			if (StringUtils.isEquals(grupo.getCodigoOperario(), grupo.getCodigoOperario2())) {
				msg += getString(R.string.op2_igual_op1)+"\n";
				retornaError = true;
			}
			if (grupo.getFechaFirmaOperario2() == null && !Company.isAscel() && !Company.isDurango()) {
				msg += getString(R.string.falta_firma_op2)+"\n";
				retornaError = true;
			}
		}

		// For one company incident 4 requires at least one photo on the group, and a non-empty
		// email must contain "@".
		if (Company.isAlapont()) {
			if (incidenciaFirma == 4 && DataContext.getFotos().getNumByIdGrupoEngrase(grupo.getId()) == 0) {
				msg += getString(R.string.falta_foto_comp) + "\n";
				retornaError = true;
			}

			if (!StringUtils.isEmpty(grupo.getEmailPDA()) && !StringUtils.contains(grupo.getEmailPDA(), "@")) {
				msg += getResources().getText(R.string.msg_error_formato_mail) + "\n";
				retornaError = true;
			}
		}

		// One company needs both entry and exit, with entry not after exit.
		if (Company.isSoler()) {
			if (grupo.getFechaEntrada() == null || grupo.getFechaSalida() == null) {
				msg += getResources().getText(R.string.msg_error_fechas_missing) + "\n";
				retornaError = true;
			}
			if (grupo.getFechaEntrada() != null && grupo.getFechaSalida() != null && grupo.getFechaEntrada().getTime() > grupo.getFechaSalida().getTime()) {
				msg += getResources().getText(R.string.msg_error_fechas_format) + "\n";
				retornaError = true;
			}
		}

		if (Company.isRamaseGa()) {
			if (grupo.getFechaDesplazamiento() == null && StringUtils.isEmpty(grupo.getKmsParte())) {
				msg += getResources().getText(R.string.msg_error_kms) + "\n";
				retornaError = true;
			}
		}

		if (Company.isVilber()) {
			if (grupo.getFactura() != null) {
				if (grupo.getFactura().isPagoPorMail() && StringUtils.isEmpty(grupo.getEmailPDA())) {
					msg += "Debe informar el mail del cliente\n";
					retornaError = true;
				}
			}

			if (ViewUtils.getSpinnerView(this, R.id.forma_pago, "", false).isEmpty()) {
				msg += "\nDebe especificar un tipo de trasnferencia\n";
				retornaError = true;
			}
		}

		if (Company.isAPM() && StringUtils.isEmpty(grupo.getObservacionesCalidad())) {
			msg += "\nFalta rellenar En calidad de";
			retornaError = true;
		}

		// Appends the date-signature checks; a non-empty msg, including text from earlier rules,
		// marks an error.
		if (allowModificarFechasFirmaEnEngrase) {
			msg += validateFechasFirmas();
			if (!msg.isEmpty())
				retornaError = true;
		}

		if (!emailEnvioParteIsValid()) {
			msg += "\nEl email introducido para el envío no es correcto";
			retornaError = true;
		}

		// Requires device location at save time when the GPS configuration asks for it for this
		// report type.
		if (GPSConfig.isRequerirGpsOnSave(TipoParte.ENGRASE) && !ViewUtils.isGpsEnabledS(this)) {
			msg += "\nDebe activar la ubicación del dispositivo";
			retornaError = true;
		}

		// saveModel sets the end from network time before validating for these companies, so a
		// failed validation clears it and the group stays open.
		if (retornaError && (Company.isTeide() || Company.isTsi()))
			grupo.setFechaFin(null);

		// Some companies get a black toast background with white text.
		if (retornaError) {
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 50, 50);
			if (Company.isBcn() || Company.isRamasest() || Company.isAkasha() || Company.isValls()) {
				View view = toast.getView();
				view.setBackgroundResource(android.R.color.black);
				TextView text = (TextView) view.findViewById(android.R.id.message);
				text.setTextColor(Color.WHITE);
			}
			toast.show();
		}

		return !retornaError;
	}

	/**
	 * Validates the report email with MailValidator, including when it is empty.
	 */
	private boolean emailEnvioParteIsValid () {
		String email = grupo.getEmailPDA();
		return new MailValidator(email).validate();
	}

	/**
	 * Two companies must have a start and an edited end and return at once otherwise. Then travel
	 * may not be after the start, and the end shown on screen may not precede the start or any
	 * line's end.
	 */
	private String validateFechasFirmas() {
		StringBuilder msg = new StringBuilder();

		if (Company.isDurango() || Company.isPuertasJurado()) {
			if (grupo.getFechaInicio() == null)
				msg.append("\nFalta especificar la fecha incio");

			if (grupo.getFechaFinEdit() == null)
				msg.append("\nFalta especificar la fecha fin");
		
			if (!StringUtils.isEmpty(msg.toString()))
				return msg.toString();
		}
		
		if (!Company.isNexoted() && !Company.isImeleva()) {
			// Desplazamiento > Fecha inicio
			if (grupo.getFechaDesplazamiento() != null && grupo.getFechaDesplazamiento().after(grupo.getFechaInicio())) {
				msg.append("\nLa Fecha Desplazamiento no puede ser superior a la Fecha Inicio");
			}
		}
		
		// Fecha inicio > Fecha Fin
		Date fechaFin = ViewUtils.getDateFromView(this, R.id.fecha_fin, null);
		if (fechaFin != null) {
			if (Company.hasFechaFinEdit() || Company.isNexoted() || Company.isDurango() || Company.isReco() || Company.isImeleva() || Company.isPuertasJurado()) {
				if (grupo.getFechaInicio().after(grupo.getFechaFinEdit()))
					msg.append("\nLa Fecha Inicio no puede ser superior a la Fecha Fin");
				else if (grupo.getFechaInicio().after(fechaFin))
					msg.append("\nLa Fecha Inicio no puede ser superior a la Fecha Fin");
			}
			if (!Company.isDurango() && !Company.isImeleva() && !Company.isCORCAN()) {
                // Fecha fin de mto > Fecha fin!
				List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
				if (lineas != null)
					for (LineaEngrase linea : lineas) {
						if (linea.getFechaFin() != null && linea.getFechaFin().after(fechaFin)) {
							msg.append("La Fecha Fin de un Mto. no puede ser superior a la Fecha Fin del conjunto, revisa los mtos!");
						}
					}
			}
		}

		return msg.toString();
	}
	
	/**
	 * Devuelve true si el grupo no tiene exactamente una linea, o si su unica linea tiene fecha fin y esta finalizada
	 */
	private boolean hasEngraseEnded() {
		// Used only in preSaveModel's second condition, so for that company the code prompt
		// appears only once its single line is ended and finished.
		List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
		if (lineas.size() != 1)
			return true;
		return lineas.get(0).getFechaFin() != null && lineas.get(0).isFinalizado();
	}
	
	/**
	 * Devuelve el codigo de aparato de los mantenimientos realizados
	 */
	private String getAparatosDone()  {
		// Joins the unit codes of ended lines in line order: lines for units A and B give "A,B";
		// null when no line has ended.
		List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
		StringBuilder sb = null;
		String result = null;
		
		for (LineaEngrase linea : lineas) {
			if (linea.getFechaFin() != null) {
				Engrase grupoEngrase = DataContext.getEngrases().getById(linea.getEngrase().getId());
				if (grupoEngrase != null) {
					if (sb == null)
						sb = new StringBuilder(grupoEngrase.getCodigoAparato());
					else {
						sb.append(","); sb.append(grupoEngrase.getCodigoAparato());
					}
				}
			}
		}
		
		if (sb != null)
			result = sb.toString();
		
		return result;
	}
	
	/**
	 * True as soon as one line has an end date; showFirma uses it to allow signatures.
	 */
	private boolean hasEngrasesDone() {
		List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
		
		for (LineaEngrase linea : lineas) {
			if (linea.getFechaFin() != null) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * True as soon as one line lacks an end date; blocks picking the end date for one company.
	 */
	private boolean hasEngrasesPending() {
		List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
		
		for (LineaEngrase linea : lineas) {
			if (linea.getFechaFin() == null) {
				return true;
			}
		}
		
		return false;
	}

    /**
     * When a closing reading is required and the screen was not opened from another report, the
     * model is copied and validated, then ViewUtils.promptCode is shown with the done unit codes
     * and saveModel is not called here. Otherwise it saves directly. One company needs
     * hasEngraseEnded first, and one company skips the prompt unless its first unit's type is not
     * "Pue".
     */
    public void preSaveModel() {
        if ((Company.isRequerirLecturaFin() && StringUtils.isEmpty(fromParte) && !Company.isRuiz() && !Company.isInmape() && !Company.isSerkiERP() && !Company.isHerco()) ||
                (Company.isRequerirLecturaFin() && hasEngraseEnded() && StringUtils.isEmpty(fromParte) && Company.isRuiz() && !Company.isInmape() && !Company.isSerkiERP() && !Company.isHerco()
                )) {
            updateModel();
            updateModelFacturacion();
            if (validateModel()) {
                if (Company.isDaber())
                    ViewUtils.promptCode(this, getAparatosDone(), "G", "S", Company.noPromptCode(grupo.getFechaInicio()));
                else if (Company.isAsmon() || (Company.isPlamber() && primerAparato != null && !primerAparato.getTipoAparato2().equals("Pue")))
                    ViewUtils.promptCode(this, getAparatosDone(), "E", "S", Company.noPromptCode(grupo.getFechaInicio()), hasSoloVisita());
                else if (Company.isHerclem())
                    ViewUtils.promptCode(this, getAparatosDone(), String.valueOf(grupo.getId()), "E", "S", Company.noPromptCode(grupo.getFechaInicio()), hasSoloVisita());
                else if (Company.isPlamber())
                    saveModel();
                else
                    ViewUtils.promptCode(this, getAparatosDone(), "E", "S", Company.noPromptCode(grupo.getFechaInicio()));
            }
        } else {
            saveModel();
        }
    }

    /**
     * Uses the group's loaded lines, or reads them by group id, and returns true when any line is
     * a visit only.
     */
    private boolean hasSoloVisita() {
        List<LineaEngrase> lineas;

        lineas = grupo.getLineas();
        if (lineas == null)
            lineas = DataContext.getEngrases().getLineasByIdGrupo(grupo.getId());

        if (lineas != null) {
            for (LineaEngrase li : lineas) {
                if (li.isSoloVisita())
                    return true;
            }
        }
        return false;
    }

    /**
     * Two companies take the end time from the network first; one falls back to the device clock,
     * the other refuses to save without a connection.
     */
    public void saveModel() {
        if (Company.isTeide()) {
            AsyncTask<Void, Void, Date> task = new AsyncTask<Void, Void, Date>() {
                @Override
                protected Date doInBackground(Void... args) {
                    return NetworkTime.getInternetTimeSync();
                }
                @Override
                protected void onPostExecute(Date internetDate) {
                    if (internetDate != null) {
                        grupo.setFechaFin(internetDate);
                    } else {
                        grupo.setFechaFin(new Date());
                    }
                    saveModel1();
                }
            };
            task.execute();
        } else if (Company.isTsi()) {
            if (GPSConfig.isRequerirGpsOnEdit() && !ViewUtils.checkGpsEnabled(this)) {
                return;
            }
            AsyncTask<Void, Void, Date> task = new AsyncTask<Void, Void, Date>() {
                @Override
                protected Date doInBackground(Void... args) {
                    return NetworkTime.getInternetTimeSync();
                }
                @Override
                protected void onPostExecute(Date internetDate) {
                    if (internetDate != null) {
                        grupo.setFechaFin(internetDate);
                        saveModel1();
                    } else {
                        Toast.makeText(FichaGrupoEngraseActivity.this, "No tienes conexión a Internet", Toast.LENGTH_LONG).show();
                    }
                }
            };
            task.execute();
        } else {
            saveModel1();
        }
    }

    /**
     * Copies the widgets and validates right before saving, so a network-time end set by saveModel
     * is checked too.
     */
    public boolean saveModel1() {
        updateModel();
        updateModelFacturacion();

        if (!validateModel())
            return false;

        return saveModel0();
    }

    /**
     * Walks every line: i counts lines with an end date, j those not finished, f photos and V
     * lines with a report number for one company, plus the clock-in flags. Any failing rule shows
     * a toast and returns false; otherwise saving goes on directly or after a confirmation.
     */
    private boolean saveModel0() {
        StringBuilder lista = null;
        List<LineaEngrase> tmplineas;
        int j = 0, f=0, i=0, V=0;
        boolean any_fichaje = false, all_fichajes = true;

        // One company prefers the lines held in memory (the group's or its records') over the
        // stored ones, so unsaved date edits count.
        if (!Company.isDurango())
            tmplineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
        else {
            if (grupo.getLineas() != null && !grupo.getLineas().isEmpty())
                tmplineas = grupo.getLineas();
            else if (grupo.getEngrases() != null && grupo.getEngrases().stream().anyMatch(e -> e.getLineas() != null && !e.getLineas().isEmpty())) {
                tmplineas = new ArrayList<>();
                List<LineaEngrase> finalTmplineas = tmplineas;
                grupo.getEngrases().forEach(e -> { if (e.getLineas() != null) finalTmplineas.addAll(e.getLineas()); });
            } else {
                tmplineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
            }
        }

        int verificarChecklist = DorderelApplication.getTipoVerificacionChecklist();
        // With incident 2 (absent customer), finished lines are not allowed unless the company is
        // exempt.
        boolean avisarAusente = (grupo.getIncidenciaFirma() == 2 && !Company.isDepablos() && !Company.isSerki() && !Company.isAsgonza() && !Company.isJarama());

        for (LineaEngrase lin : tmplineas) {
            // One company closes every open line as unfinished so it still counts as ended.
            if (Company.isSerkiERP()) {
                if (lin.getFechaFin() == null) {
                    lin.setFechaFin(new Date());
                    lin.setFinalizado(false);
                }
            }

            // Only lines with an end date are checked; lines without one go to the not-done list
            // shown for confirmation.
            if (lin.getFechaFin() != null) {
                i++;
                if (!lin.isFinalizado())
                    j++;  // líneas no finalizadas
                else if (avisarAusente) {
                    ViewUtils.toast(this, "No puede haber mantenimientos finalizados si el cliente está ausente!");
                    return false;
                }
                any_fichaje |= lin.hayFichaje();
                // For one company, units whose type contains "ascensor" or "elevador" need every
                // clock-in, the rest at least one; all other companies need every clock-in on
                // every ended line.
                if (Company.isVilber()) {
                    // En ascensores y elevadores hay que verificar todos los fichajes
                    Engrase eng = DataContext.getEngrases().getById(lin.getEngrase().getId());
                    if (eng != null) {
                        Aparato aparato = DataContext.getAparatos().getByCodigoAparato(eng.getCodigoAparato());
                        if (aparato != null && (StringUtils.contains(aparato.getTipoAparato(), "ascensor") ||
                                StringUtils.contains(aparato.getTipoAparato(), "elevador"))) {
                            all_fichajes &= lin.hayTodosFichajes();
                        } else
                            all_fichajes = lin.hayFichaje() & all_fichajes;
                    }
                } else
                    all_fichajes = lin.hayTodosFichajes() & all_fichajes;

                if (Company.isAlapont()) {
                    // Check fotos
                    List<Foto> fotos = DataContext.getFotos().getByIdLineaEngrase(lin.getId());
                    if (fotos != null)
                        f += fotos.size();
                    if (!StringUtils.isEmpty(lin.getNumPartePDA()))
                        V++;
                }

                // With an absent customer, one company refuses to save when any checklist item of
                // the line is checked.
                if (Company.isInel()) {
                    if (avisarAusente) {
                        Engrase eng = DataContext.getEngrases().getById(lin.getEngrase().getId());
                        Aparato ap = DataContext.getAparatos().getByCodigoAparato(eng.getCodigoAparato());
                        DataContext.getChecklistDef().fill(ap, lin, eng, DorderelApplication.getModoSeleccionChecklist(), null);
                        if (lin.getChecklist() != null) {
                            boolean somethingChecked = false;
                            for (Checklist item : lin.getChecklist())
                                somethingChecked = somethingChecked || item.isChecked();
                            if (somethingChecked) {
                                ViewUtils.toast(this, R.string.departamento);
                                return false;
                            }
                        }
                    }
                }

                // Verificar checklist
                if (verificarChecklist > 0 && lin.isFinalizado() && !Company.isVilber() && !Company.isAsgonza() && !Company.isJarama()) {
                    // Level 2 requires every item checked and level 1 at least one; three items
                    // with one checked pass level 1 and fail level 2. The checklist is filled from
                    // the definitions when not loaded yet.
                    boolean valid = true;
                    Engrase engras = DataContext.getEngrases().getById(lin.getEngrase().getId());
                    if (lin.getChecklist() == null && engras != null) {
                        Aparato ap = DataContext.getAparatos().getByCodigoAparato(engras.getCodigoAparato());
                        DataContext.getChecklistDef().fill(ap, lin, engras, DorderelApplication.getModoSeleccionChecklist(), null);
                    }

                    // This break leaves the loop over all lines, not only the checklist check, so
                    // lines after this one are neither counted nor checked.
                    if ((Company.isSerkiERP() || Company.isNeuliftInmape()) && grupo.isNoRealizable()) {
                        // Si marcamos mantenimiento no realizable no tenemos que verificar el checklist
                        break;
                    } else if ((!Company.isSerki() || grupo.getIncidenciaFirma() != 2) && engras != null && !lin.getChecklist().isEmpty()) {
                        // Starts the message with the unit code and address of the line being
                        // checked.
                        String sComboMant = String.format("%s-%s\n", engras.getCodigoAparato(), engras.getDomicilioAparato());
                        int j2 = 0;
                        for (Checklist item : lin.getChecklist()) {
                            if (verificarChecklist == 2 && !item.isChecked()) {
                                // En el caso de ASVALL solo se obliga a verificar el checklist cuando el usuario no ha marcado la opcion de Cliente ausente
                                if (!Company.isAsvall()) {
                                    sComboMant += getString(R.string.verificar_t_checklist) + "\n";
                                    valid = false;
                                    break;
                                }
                                else if (grupo.getIncidenciaFirma() != 2) {
                                    sComboMant += getString(R.string.verificar_t_checklist) + "\n";
                                    valid = false;
                                    break;
                                }
                            }
                            // j2 becomes 1 once any item is checked.
                            j2 |= item.isChecked() ? 1 : 0;
                        }
                        if (verificarChecklist == 1 && j2 == 0) {
                            sComboMant += getString(R.string.verificar_checklist) + "\n";
                            valid = false;
                        }
                        if (!valid) {
                            Toast toast1 = Toast.makeText(this, sComboMant,
                                    Toast.LENGTH_LONG);
                            toast1.setGravity(Gravity.TOP, 50, 50);
                            toast1.show();
                            return false;
                        }
                    }
                }
            } else {
                // Lista de aparatos no realizados
                if (lista == null) {
                    // The header is added once, then one "code-address" row per line without an
                    // end date.
                    lista = new StringBuilder();
                    lista.append(getResources().getText(R.string.msg_info_aparatos_norealizados) + "\n");
                }
                Engrase eng = DataContext.getEngrases().getById(lin.getEngrase().getId());
                lista.append(String.format("%s-%s\n", eng.getCodigoAparato(), eng.getDomicilioAparato()));
            }
        }

        // One company refuses to save while any ended line is still unfinished.
        if (j > 0 && Company.isSoren()) {
            Toast toast1 = Toast.makeText(this, "Hay mantenimientos preventivos no comprobados y verificados!",
                    Toast.LENGTH_LONG);
            toast1.setGravity(Gravity.TOP, 50, 50);
            toast1.show();
            return false;
        }

        // At least one ended line is needed; saveModel2 also divides the group's duration by this
        // count.
        if (i == 0) {
            Toast toast1 = Toast.makeText(this,
                    R.string.msg_error_ningun_engrase,
                    Toast.LENGTH_LONG);
            toast1.setGravity(Gravity.TOP, 50, 50);
            toast1.show();
            return false;
        }

        // Clock-in rules apply unless the customer is absent or the company is exempt.
        if (grupo.getIncidenciaFirma() != 2 && !Company.isAsvall() && !Company.isLevagalia()) {
            int modoFichajes = DorderelApplication.getModoFichajesRevisiones();
            // One company needs at least one clock-in for units with suspension type "SES" and at
            // least two for all others; a missing unit stops the save without a message.
            if (Company.isAso()) {
                // Dependiendo del tipo de aparato, hay que ficharse una o dos veces
                for (LineaEngrase lin : tmplineas) {
                    Engrase engrase = DataContext.getEngrases().getById(lin.getEngrase().getId());
                    Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
                    if (aparato == null) return false;
                    if (aparato.getTipoSuspension() != null && aparato.getTipoSuspension().equals("SES")) {
                        if (lin.getNumFichajes() < 1) {
                            Toast toast1 = Toast.makeText(this,
                                    "El aparato " + aparato.getCodigoAparato() + " tipo silla debes ficharse al menos una vez",
                                    Toast.LENGTH_LONG);
                            toast1.setGravity(Gravity.TOP, 50, 50);
                            toast1.show();
                            return false;
                        }
                    } else {
                        if (lin.getNumFichajes() < 2) {
                            Toast toast1 = Toast.makeText(this,
                                    "El aparato " + aparato.getCodigoAparato() + " debe ficharse al menos dos veces",
                                    Toast.LENGTH_LONG);
                            toast1.setGravity(Gravity.TOP, 50, 50);
                            toast1.show();
                            return false;
                        }
                    }
                }
            } else {
                // Mode 0 needs no clock-in, any other mode needs at least one on some ended line
                // (incident 1 exempt), and mode 2 needs every clock-in on every ended line.
                if (!Company.isDomingo() && !Company.isAsmon() && !Company.isLCM() && !Company.isPaneBianco() && !Company.isAltair() && !Company.isCiasur() && !any_fichaje && modoFichajes != 0 && grupo.getIncidenciaFirma() != 1) {
                    Toast toast1 = Toast.makeText(this, R.string.msg_error_ningun_fichaje,
                            Toast.LENGTH_LONG);
                    toast1.setGravity(Gravity.TOP, 50, 50);
                    toast1.show();
                    return false;
                }
                if (!Company.isAsmon() && !Company.isAltair() && !Company.isCiasur() && !all_fichajes && modoFichajes == 2) {
                    Toast toast1 = Toast.makeText(this, R.string.msg_error_sin_todos_fichajes,
                            Toast.LENGTH_LONG);
                    toast1.setGravity(Gravity.TOP, 50, 50);
                    toast1.show();
                    return false;
                }
            }
        }

        // For one company, incidents 2 and 4 need a line with a report number, incident 4 needs
        // more than 7 photos, and incidents 0, 1, 3 and 4 need at least 6 photos across the ended
        // lines.
        if (Company.isAlapont()) {
            if ((grupo.getIncidenciaFirma() == 2 || grupo.getIncidenciaFirma() == 4) && V == 0) {
                Toast toast1 = Toast.makeText(this, getString(R.string.numero_parte_interno_required),
                        Toast.LENGTH_LONG);
                toast1.setGravity(Gravity.TOP, 50, 50);
                toast1.show();
                return false;
            }

            if (grupo.getIncidenciaFirma() == 4 && f <= 7) {
                Toast toast1 = Toast.makeText(this, "Debe realizar una foto del comprobante", Toast.LENGTH_LONG);
                toast1.setGravity(Gravity.TOP, 50, 50);
                toast1.show();
                return false;
            }
            // Verificar fotos
            if ((grupo.getIncidenciaFirma() == 0 || grupo.getIncidenciaFirma() == 1 || grupo.getIncidenciaFirma() == 4 || grupo.getIncidenciaFirma() == 3) && f < 6) {
                Toast toast1 = Toast.makeText(this, "Debe realizar dos fotos del aparato y todas las fotos de instalación", Toast.LENGTH_LONG);
                toast1.setGravity(Gravity.TOP, 50, 50);
                toast1.show();
                return false;
            }
        }

        // Saves directly when every line has ended; otherwise the save only happens from the
        // dialog's yes button, so this method returns false even when the user later confirms.
        if (lista == null) {
            // Todos los aparatos realizados
            return saveModel2(tmplineas, i);
        } else {
            final List<LineaEngrase> finalTmplineas = tmplineas;
            final int fi = i;
            lista.append("\n" + getResources().getText(R.string.desea_continuar));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.atencion).setMessage(lista.toString())
                    .setCancelable(true)
                    .setPositiveButton(R.string.yes, (dialog, id) -> {
                        dialog.cancel();
                        saveModel2(finalTmplineas, fi);
                    })
                    .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        return false;
    }

    private boolean saveModel2(List<LineaEngrase> tmplineas, int i) {
        if (isVertitec || Company.isVilber())
            updateModelFacturacion();

        // Companies whose dates are user-editable keep an end date already set; a fresh open group
        // still gets the current time.
        final boolean editable = allowModificarFechasFirmaEnEngrase || Company.isZaragoza() ||
                Company.isElectricidadAragon() || Company.isEbyp() || Company.isKronolift() ||
                Company.isDepablosERP() || Company.isCentral() || Company.isOctavio() ||
                Company.isCume24();
        // && binds tighter than ||: the end becomes now when the dates are editable and no end
        // exists yet, or when they are not editable and the company does not use network time.
        if (editable && grupo.getFechaFin() == null ||
                (!editable && !Company.isTeide() && !Company.isTsi()))
             // Si la fecha es editable salvo que ésta ya la haya modificado el usuario saco la fecha del sistema
             // En caso contrario, salvo que use la fecha de Internet, utilizo la del sistema
            grupo.setFechaFin(new Date());

        if (Company.isNexoted())
            grupo.setFechaDesplazamiento(grupo.getFechaInicio());

        // An end date edited by the user replaces the computed one for these companies.
        if (Company.hasFechaFinEdit() || Company.isNexoted() || Company.isDurango() ||
                Company.isReco() || Company.isImeleva() || Company.isPuertasJurado()) // La fecha fin será modificable, para esas compañías
            if (grupo.getFechaFinEdit() != null)
                grupo.setFechaFin(grupo.getFechaFinEdit());

        if (Company.isAsmon() && grupo.isCheck1())
            // Si se ha marcado check1, se usa la fecha inicio como fecha final
            grupo.setFechaFin(grupo.getFechaInicio());

        // Missing entry and exit default to start and end.
        if (grupo.getFechaEntrada() == null)
            grupo.setFechaEntrada(grupo.getFechaInicio());
        if (grupo.getFechaSalida() == null)
            grupo.setFechaSalida(grupo.getFechaFin());

        if (Company.isVertitec()) {
            // One company's report number is the operator code followed by a key derived from the
            // end date.
            String numParte = grupo.getCodigoOperario() + StringUtils.getKeyFromDate(grupo.getFechaFin());
            grupo.setNumPartePDAGrupo(numParte);
        }

        boolean avisarAusente = grupo.getIncidenciaFirma() == 2;
        long timeini = grupo.getFechaInicio().getTime();
        long timefin = grupo.getFechaFin().getTime();
        // i is at least 1 because saveModel0 stops when no line has ended. From 10:00 to 11:00
        // with three ended lines, each gets 20 minutes: 10:00–10:20, 10:20–10:40, 10:40–11:00.
        // Integer division drops leftover milliseconds from the last line.
        long duracionCalculada = (timefin - timeini) / i;

        if ((Company.isDepablos() || Company.isAswen()) && grupo.getIncidenciaFirma() == 1) {
            // Marcar manto no finalizado
            avisarAusente = true;
        }

        // Most companies overwrite line times with the evenly split durations; the listed ones and
        // those with editable dates keep the lines' own times.
        boolean generarDuracion = !Company.isJohima() && !Company.isMacpuarsa() && !Company.isElite() && !Company.isRycam() && !Company.isOctavio() && !Company.isNube() && !Company.isPulse() && !Company.isAplus() && !allowModificarFechasFirmaEnEngrase;

        Date fi = grupo.getFechaInicio();

        for (LineaEngrase lineaEngrase : tmplineas) {
            if (lineaEngrase.getFechaFin() != null) {
                if (generarDuracion) {
                    // Distribuir la duracion del mantenimiento
                    lineaEngrase.setFechaInicio(fi);
                    timeini += duracionCalculada;
                    Date fecha_aux = new Date(timeini);
                    lineaEngrase.setFechaFin(fecha_aux);
                    fi = fecha_aux;
                }

                // With an absent customer, lines are saved as unfinished except for exempt
                // companies.
                if (avisarAusente && !Company.isDepablos() && !Company.isAsgonza() && !Company.isJarama() && !Company.isSerki()) {
                    lineaEngrase.setFinalizado(false);
                }

                // The group report number is copied onto each stored line when present.
                if (!StringUtils.isEmpty(grupo.getNumPartePDAGrupo())) {
                    lineaEngrase.setNumPartePDA(grupo.getNumPartePDAGrupo());
                }

                // Each ended line is stored; finished ones stamp their end date on the record, and
                // stock is updated for the line's materials. Lines that never ended are deleted.
                DataContext.getEngrases().update(lineaEngrase);

                if (lineaEngrase.isFinalizado()) {
                    Engrase resumen = DataContext.getEngrases().getById(lineaEngrase.getEngrase().getId());
                    if (resumen != null) {
                        resumen.setFechaFin(lineaEngrase.getFechaFin());
                        DataContext.getEngrases().update(resumen);
                    }
                    if (Company.isBosa() || Company.isBosaWB()) {
                        String vb = StringUtils.getKeyFromDate(grupo.getFechaFin());
                        grupo.setNumPartePDAGrupo(vb);
                    }
                }

                DataContext.getStock().ActualizaStockMateriales("engrase_id", lineaEngrase.getId(), true);
            } else {
                // Borrar linea
                DataContext.getEngrases().deleteLinea(lineaEngrase);
            }

            if (Company.isSerkiERP() || Company.isNeuliftInmape()) {
                Engrase resumen = DataContext.getEngrases().getById(lineaEngrase.getEngrase().getId());
                if (resumen != null && grupo.isNoRealizable())
                    // Lo marco como no realizado
                    resumen.setFechaFin(null);
            }
        }

        // A positive update count means the group was stored. The caller receives RESULT_OK with
        // the group id, expenses are marked for sending, and the screen closes, after an optional
        // ticket print for one company.
        if (DataContext.getGrupoEngrases().update(grupo) > 0) {
            if (Company.hasGastos())
                DataContext.getGastos().markToSend("G", grupo.getId());
            Intent i2 = new Intent();
            i2.putExtra("RESULT_ID", grupo.getId());
            setResult(Activity.RESULT_OK, i2);
            if (Company.isBosaWB()) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setMessage("¿Desea imprimir el ticket?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, (dialog, id) -> {
                            try {
                                PrintTicketEngrase printer = new PrintTicketEngrase(this, grupo.getId());
                                if (Company.isExcelsior())
                                    printer.genericPrint();
                                else
                                    printer.print();
                                finish();
                            } catch(Exception e) {
                                Toast.makeText(FichaGrupoEngraseActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(R.string.cancel, (dialog, id) -> finish());
                builder2.create().show();
                return true;
            } else {
                finish();
                return true;
            }
        } else {
            Toast.makeText(this, R.string.msg_error_grabar_engrase, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Always undoes the reminders of type "E" for this group. Only a group created in this session
     * is deleted, together with its records whose idEngrase is negative and its expenses, so
     * cancelling an existing group keeps it.
     */
    private void discardModel() {
        DataContext.getRecordatorios().undo("E", grupo.getId());
        if (isNewGrupo) {
            // Borrar los engrases con idEngrase negativo
            if (grupo.getEngrases() != null) {
                for (Engrase item : grupo.getEngrases()) {
                    if (item.getIdEngrase() < 0)
                        DataContext.getEngrases().delete(item);
                }
            }

            DataContext.getGrupoEngrases().delete(grupo);
            if (Company.hasGastos())
                DataContext.getGastos().deleteByTipoIdRel("G", grupo.getId());
        }
    }

    /**
     * Opens the contact form for the first unit; without a contact it creates a new one.
     */
    public void editContacto(Contacto contacto) {
        Intent i = new Intent(this, FichaContactoActivity.class);
        if (contacto != null)
            i.putExtra("PARAM_ID", contacto.getId());
        i.putExtra("PARAM_CODIGO_APARATO", grupo.getEngrases().get(0).getCodigoAparato());
        startActivityForResult(i, CONTACTOS_ACTIVITY);
    }

    /**
     * Every list row offers an observations entry; one company also gets a navigation entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, MODIFICAR_OBSERVACIONES, 3, R.string.observaciones_aparato);
        if (Company.isFersa())
            menu.add(0, OPEN_NAVIGATOR, 3, R.string.open_navigator);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.id is passed as the list position for the adapter lookup.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == MODIFICAR_OBSERVACIONES) {
            modificarObservaciones(((int) info.id));
            return true;
        } else if (item.getItemId() == OPEN_NAVIGATOR) {
            showInMap(((int) info.id), true);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    private Engrase getEngraseByPosition(int position) {
        return adapter.getItem(position);
    }

    /**
     * Stores the span from start to edited end as hours in the form H.MM, not as a decimal
     * fraction: 95 minutes gives 1 hour 35 minutes, "1.35", i.e. 1.35. Nothing happens while
     * either date is missing.
     */
    private void calcularNumHoras() {
        Date fechaInicial = grupo.getFechaInicio();
        Date fechaFinal = grupo.getFechaFinEdit();
        if (fechaInicial != null && fechaFinal != null) {
            Calendar fechaInicioCal = Calendar.getInstance();
            fechaInicioCal.setTime(fechaInicial);
            Calendar fechaFinCal = Calendar.getInstance();
            fechaFinCal.setTime(fechaFinal);
            long diffTime = fechaFinal.getTime() - fechaInicial.getTime();
            long diffMinutes = diffTime / (60 * 1000);
            long hours = diffMinutes / 60;
            long minutes = diffMinutes % 60;
            // Hours and minutes stored as a decimal of the form H.MM
            String result = String.format("%d.%02d", hours, minutes);
            double value = Double.parseDouble(result);
            grupo.setHorasFuncionamiento(value);
            ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, value, false);
        }
    }

    /**
     * Edits the unit's observations; only a changed text is stored, and the unit is then marked as
     * pending transfer.
     */
    private void modificarObservaciones(int position) {
        final Engrase engrase = getEngraseByPosition(position);
        final Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
        if (aparato == null) return;
        final String observaciones = aparato.getObservaciones();
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.observaciones_aparato);
        final EditText input = new EditText(this);
        input.setText(observaciones);
        alert.setView(input);
        alert.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                final String value = input.getText().toString();
                if (!value.equals(observaciones)) {
                    aparato.setObservaciones(value);
                    aparato.setPendienteTraspaso(true);
                    DataContext.getAparatos().update(aparato);
                    dialog.cancel();
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Navigates to the unit by "address,postcode", or by coordinates when the unit has both
     * latitude and longitude non-zero; the maps app is targeted by package.
     */
    private void showInMap(int position, boolean useGoogleMaps) {
        Engrase engrase = getEngraseByPosition(position);
        String codigoAparato = engrase.getCodigoAparato();
        Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
        String address = String.format("%s,%s", engrase.getDomicilioAparato(), engrase.getCodigoPostalAparato());

        if (codigoAparato == null && address == null)  return;

        Intent mapIntent;
        if (useGoogleMaps) {
            if (aparato != null) {
                double lat = aparato.getLatitud();
                double lng = aparato.getLongitud();
                if (!(lat == 0 || lng == 0)) {
                    address = lat + "," + lng;
                }
            }
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + address);
            mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
        } else {
            mapIntent = new Intent(this, MapViewActivity.class);
            mapIntent.putExtra("view_type", 0);
            mapIntent.putExtra("codigoAparato", codigoAparato);
            mapIntent.putExtra("address", address);
        }

        startActivity(mapIntent);
    }

    /**
     * While open, shows a pause button that marks every record of the group paused, stores each
     * one and closes the screen without saving the group.
     */
    private void configPausarEngrase() {
        if (grupo.getFechaFin() == null) {
            ViewUtils.setVisibility(this, R.id.btnPausarV2, View.VISIBLE);
            ViewUtils.setOnClickListener(this, R.id.btnPausarV2, v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("¿Desea salir y pausar los Mantenimientos?")
                  .setCancelable(false)
                  .setIcon(android.R.drawable.ic_dialog_alert)
                  .setPositiveButton(R.string.yes, (dialog, id) -> {
                                  if (grupo.getEngrases() != null) {
                                      grupo.getEngrases().forEach(engrase -> {
                                          engrase.setPausado(true);
                                          DataContext.getEngrases().update(engrase);
                                      });
                                  }
                                  finish();
                  })
                  .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
                AlertDialog alert = builder.create();
                alert.show();

            });
        }
    }


    /**
     * Warns when any record's month is before the current month; "no" closes the screen. Only
     * months are compared, so in January a record from December does not trigger it.
     */
    private void showAvisoEngrases() {
        if (grupo == null || grupo.getEngrases() == null || grupo.getEngrases().isEmpty()) return;

        boolean show = false;
        Calendar cal = Calendar.getInstance();
        for (Engrase engrase : grupo.getEngrases()) {
            if (engrase.getMes() < cal.get(Calendar.MONTH) + 1) {
                show = true;
                break;
            }
        }
        if (show) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Este mantenimiento es de un mes anterior al actual, ¿desea continuar?")
              .setCancelable(false)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setPositiveButton(R.string.yes, (dialog, id) -> dialog.cancel())
              .setNegativeButton(R.string.no, (dialog, id) -> finish());
            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    /**
     * Pushes the group start into every line, either the group's own lines or those held by its
     * records.
     */
    private void updateFechaInicioFromGrupo() {
        if (grupo.getLineas() != null)
            grupo.getLineas().forEach(engrase -> engrase.setFechaInicio(grupo.getFechaInicio()));
        else if (grupo.getEngrases() != null) {
            grupo.getEngrases().forEach(engrase -> {
                if (engrase.getLineas() != null) {
                    engrase.getLineas().forEach(linea -> {
                        if (linea != null)
                            linea.setFechaInicio(grupo.getFechaInicio());
                    });
                }
            });
        }
    }

    /**
     * Pushes the edited end date (fechaFinEdit) into every line in the same two ways.
     */
    private void updateFechaFinFromGrupo() {
        if (grupo.getLineas() != null)
            grupo.getLineas().forEach(engrase -> engrase.setFechaFin(grupo.getFechaFinEdit()));
        else if (grupo.getEngrases() != null) {
            grupo.getEngrases().forEach(engrase -> {
                if (engrase.getLineas() != null) {
                    engrase.getLineas().forEach(linea -> {
                        if (linea != null)
                            linea.setFechaFin(grupo.getFechaFinEdit());
                    });
                }
            });
        }
    }
}
