/*
 * Edits one budget record on a tabbed pager, either loading an existing one by id or creating and
 * storing a new one (optionally bound to a device code) as soon as the screen opens. The shared
 * presupuesto field is the model for every page: updateModel copies edited fields from views into
 * it, loadModel copies it back into views, and page changes, signature capture and saving call
 * updateModel first so edits are not lost. Child activities for contacts, devices, texts, photos
 * and signatures return through onActivityResult, keyed by the request-code constants, and modify
 * the model or its lines. calculaImporte derives discount, VAT and totals from the lines. Saving
 * validates, writes to DataContext, runs sync in the background and then finishes with the record
 * id.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.LineasPresupuestoAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaPresupuesto;
import com.dorderel.models.Presupuesto;
import com.dorderel.models.Texto;
import com.dorderel.models.enums.TipoTexto;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICallback;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.Log;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen controller for one budget; it answers getCodigoAparato from the current model, and
 * receives line callbacks from LineasPresupuestoAdapter to pick a text for a line or to recompute
 * totals.
 */
public class FichaPresupuestoActivity extends Activity
		implements ICodigoAparato, LineasPresupuestoAdapter.OnLineaPresupuestoListener {
	private static final String TAG = "FichaParteActivity";
	/**
	 * Intent extra and saved-state keys. onCreate reads PARAM_ID, PARAM_CODIGO_APARATO,
	 * PARAM_ACEPTACION and PARAM_IS_EDITABLE from the intent. PARAM_IS_NEW is only written to and
	 * read from the saved instance state.
	 */
	public static final String PARAM_ORIGEN = "PARAM_ORIGEN";
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	public static final String PARAM_ORIGEN_ID = "PARAM_ORIGEN_ID";
	public static final String PARAM_VIDA_UTIL_ENTIDAD = "PARAM_VIDA_UTIL_ENTIDAD";
	public static final String PARAM_ID = "ID";
	public static final String PARAM_VIDA_UTIL_ENTIDAD_ID = "PARAM_VIDA_UTIL_ENTIDAD_ID";
	public static final String PARAM_ACEPTACION = "PARAM_ACEPTACION";
	public static final String PARAM_IS_EDITABLE = "ISEDITABLE";
	private static final String PARAM_IS_NEW = "ISNEW";
	public static final String PARAM_VANDALISMO = "PARAM_VANDALISMO";
	/**
	 * Extra key under which saveModel returns the saved budget id with RESULT_OK.
	 */
	public static final String RESULT_ID = "RESULT_ID";
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each must
	 * stay distinct.
	 */
	private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
	private static final int CONTACTOS_ACTIVITY = 19;
	private static final int APARATOS_ACTIVITY = 9;
	private static final int TEXTOS_ACTIVITY = 8;
	private static final int SELECT_IMAGE_ACTIVITY = 99;
	private static final int CAPTURE_IMAGE_ACTIVITY = 100;
	private static final int OBSERVACIONES_FOTO_ACTIVITY = 101;

	/**
	 * Page layouts in tab order, with CONTENT_TITLES as the parallel title array at the same
	 * index. onResume selects index 3 in acceptance mode, which is the acceptance layout in this
	 * order.
	 */
	private static final int[] CONTENT_VIEWS = new int[] {
			R.layout.presupuesto_edit_page,
			R.layout.presupuesto_edit_contacto,
			R.layout.presupuesto_edit_lineas,
			R.layout.presupuesto_edit_aceptacion,
			R.layout.fotos_list};
	private static final int[] CONTENT_TITLES = new int[] {
			R.string.presupuesto, R.string.contacto, R.string.textos, R.string.aceptacion, R.string.fotos};

	/**
	 * Model shared by all pages and callbacks; onCreate leaves it non-null, creating a new record
	 * when none is loaded.
	 */
	private Presupuesto presupuesto;
	/**
	 * Device the budget refers to; may be null, and is then skipped by the contract fields,
	 * contact lookup, map view and the reduced-VAT rule.
	 */
	private Aparato aparato;
	/**
	 * Device code from the intent, set only when no budget was loaded; a non-empty value hides the
	 * device picker button in loadModel.
	 */
	private String codigoAparato;
	private ViewPager pager;
	private TabPageIndicator titleIndicator;

	/**
	 * Dialog that ContactAdapter dismisses after a contact row is tapped.
	 */
	public AlertDialog alerts;
	/**
	 * isEditable enables page controls and the add buttons; isAceptacion switches to acceptance
	 * mode, where only the contact name and signature change; isNewPresupuesto marks a record
	 * created by this screen, which discardModel deletes.
	 */
	private boolean isEditable;
	private boolean isAceptacion;
	private boolean isNewPresupuesto;
	/**
	 * Line waiting for a text chosen in TextosList; set by onShowTextos and read when
	 * TEXTOS_ACTIVITY returns.
	 */
	private LineaPresupuesto lineaPresupuesto;
	/**
	 * Id of the contact returned by FichaContactoActivity; 0 means none yet and keeps the
	 * edit-contact button hidden.
	 */
	private int idContactoSel;
	private ViewsAdapter viewsAdapter;
	public ViewPager viewPagers;
	/**
	 * Target of the camera capture, set before the camera is launched; for gallery picks it is
	 * replaced by the returned URI.
	 */
	private Uri photoFileUri;
	/**
	 * Resolves the budget in this order: saved instance state, then intent id, then intent device
	 * code, and finally a new record created and stored here. It then builds the pages and the
	 * action bar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);

		final ActionBar bar = (ActionBar)findViewById(R.id.actionbar);
		bar.setTitle(R.string.presupuesto);

		// The model is not kept in the bundle; it is reloaded by id, so onSaveInstanceState must
		// have written it to the store first. The flags fall back to their current values, which
		// are false at this point.
		if(savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID)) {
			this.presupuesto = DataContext.getPresupuestos().getById(savedInstanceState.getInt(PARAM_ID));
			this.isNewPresupuesto = savedInstanceState.getBoolean(PARAM_IS_NEW, isNewPresupuesto);
			this.isEditable = savedInstanceState.getBoolean(PARAM_IS_EDITABLE, isEditable);
			this.isAceptacion = savedInstanceState.getBoolean(PARAM_ACEPTACION, isAceptacion);
		}

		// Reset so that a budget restored or loaded by id never takes the device code from the
		// intent.
		this.codigoAparato = null;
		if(getIntent() != null) {
			final Bundle extras = getIntent().getExtras();
			if(extras != null) {
				// The intent id is used only when saved state gave no budget.
				if(this.presupuesto == null && extras.containsKey(PARAM_ID))
					this.presupuesto = DataContext.getPresupuestos().getById(extras.getInt(PARAM_ID));

				// A device code is read only when no budget was found, so the new record created
				// below is bound to that device.
				if(this.presupuesto == null && extras.containsKey(PARAM_CODIGO_APARATO)) {
						this.codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
						this.aparato = DataContext.getAparatos().getByCodigoAparato(this.codigoAparato);
				}
				this.isAceptacion = extras.getBoolean(PARAM_ACEPTACION, this.isAceptacion);
				// OR-ed with any restored value: the intent can turn editing on but not off.
				this.isEditable |= extras.getBoolean(PARAM_IS_EDITABLE, false);
			}
		}

		viewsAdapter = new ViewsAdapter(this,CONTENT_VIEWS,CONTENT_TITLES);
		// Checked before the new record is created below, so a budget created here gets no
		// acceptance page.
		if(this.presupuesto == null)
			viewsAdapter.removePage(R.layout.presupuesto_edit_aceptacion);
		if(DorderelApplication.isVerTodosContactos())
			viewsAdapter.changeLayout(R.layout.contactos_edit_full,R.layout.contactos);

		// The listener reads the flags when a page is built, not now, so isEditable changes made
		// later in onCreate still take effect. The acceptance page is enabled only in acceptance
		// mode; on an existing read-only budget every page except the main one and photos is
		// disabled.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onViewsLoaded() {
				loadPage(0);
				loadModel();
			}

			@Override
			public void onInstatiateItem(View view, int position) {
				int id = viewsAdapter.getPageLayoutId(position);
				if (id == R.layout.presupuesto_edit_aceptacion) {
					ViewUtils.enableControls(view,isAceptacion);
					if (isAceptacion)
						loadFirmas();
				} else if(presupuesto != null && !isEditable && id != R.layout.presupuesto_edit_page && id != R.layout.fotos_list) {
					ViewUtils.enableControls(view,false);
				}
			}
		});

		pager = (ViewPager) findViewById(R.id.pager);
		// Keeping every page alive lets the id lookups in loadModel, updateModel and the load
		// methods reach fields on pages not on screen; otherwise the pager would destroy those
		// views and their values would be neither filled nor read.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);
		titleIndicator = (TabPageIndicator)findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		// On every tab switch the edits are first pulled into the model, then the views are
		// refilled and the page-specific data (lines, photos or signature) is loaded.
		titleIndicator.setOnPageChangeListener(
				new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						updateModel();
						loadPage(position);
						loadModel();
						int id = viewsAdapter.getPageLayoutId(position);
						if(id == R.layout.presupuesto_edit_lineas)
							loadLineas();
						else if(id == R.layout.fotos_list)
							loadFotos();
						else if(id == R.layout.presupuesto_edit_aceptacion)
							loadFirmas();
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) { }

					@Override
					public void onPageScrollStateChanged(int arg0) { }
				}
		);

		// == binds tighter than |, so this reads isNewPresupuesto | (presupuesto == null): a
		// restored new flag stays true even though the record now exists.
		this.isNewPresupuesto = this.isNewPresupuesto | this.presupuesto == null;
		// A new record gets the current operator, the current date and fixed type and state codes,
		// and is stored at once so that getId() below can identify its signature file and its
		// operator log entry.
		if(this.presupuesto == null) {
			this.presupuesto = new Presupuesto();
			this.presupuesto.setCodigoAparato(this.codigoAparato);
			this.presupuesto.setCodigoOperario(DorderelApplication.getCodigoOperario());
			this.presupuesto.setFecha(new Date());
			this.presupuesto.setTipoPresupuesto("RP");
			this.presupuesto.setTipo("PREP");
			this.presupuesto.setSituacion("N");
			this.presupuesto.setFechaTraspaso(new Date());

			if(this.codigoAparato != null)
				this.aparato = DataContext.getAparatos().getByCodigoAparato(this.codigoAparato);
			// Device name, address and client codes are copied into the budget so it keeps them
			// even if the device changes later.
			if(this.aparato != null) {
				this.presupuesto.setNombreAparato(this.aparato.getNombreAparato());
				this.presupuesto.setDomicilioAparato(this.aparato.getDomicilioAparato());
				this.presupuesto.setPoblacionAparato(this.aparato.getPoblacionAparato());
				this.presupuesto.setCodigoPostalAparato(this.aparato.getCodigoPostalAparato());
				this.presupuesto.setCodigoCliente(this.aparato.getCodigoCliente());
				this.presupuesto.setCodigoAdministrador(this.aparato.getCodigoAdmin());
			}

			DataContext.getPresupuestos().create(this.presupuesto);
			// Removes any signature file left for this operator and id, built from the same parts
			// that loadFirmas uses for the file name.
			Storage.deleteFirmas(Company.getRootPath() + "/presupuestos/P",
					this.presupuesto.getCodigoOperario(),
					this.presupuesto.getId());

			// Opens an operator log entry of kind "PR" for this budget id; saveModel and
			// discardModel close it with finaliza.
			DataContext.getRegistroOperarios().create(
					this.presupuesto.getCodigoAparato(),
					this.presupuesto.getCodigoOperario(),
					"PR",
					String.format("Presupuesto %s", this.presupuesto.getCodigoAparato()),
					this.presupuesto.getId());
		}
		else {
			// An existing budget without a number is editable outside acceptance mode.
			this.aparato = DataContext.getAparatos().getByCodigoAparato(this.presupuesto.getCodigoAparato());
			if (!this.isAceptacion && StringUtils.isEmpty(this.presupuesto.getNumeroPresupuesto()))
				this.isEditable = true;
		}

		// The save action appears only for new budgets, in acceptance mode, or for the listed
		// state codes; otherwise only cancel is offered. New budgets are always editable.
		if (this.isNewPresupuesto || this.isAceptacion || StringUtils.isEquals(this.presupuesto.getSituacion(), "PDAU")
				|| StringUtils.isEquals(this.presupuesto.getSituacion(), "PDEN")
				|| StringUtils.isEquals(this.presupuesto.getSituacion(), "ENT")) {
			bar.setHomeAction(new SavePresupuestoAction());
			if(this.isNewPresupuesto)
				this.isEditable = true;
		}

		// The saved tab is not restored in acceptance mode because onResume moves to the
		// acceptance tab.
		if(savedInstanceState != null && !isAceptacion)
			titleIndicator.setCurrentItem(savedInstanceState.getInt("tab", 0));

		bar.addAction(new CancelPresupuestoAction());
		// Records stored with empty type codes get the same defaults as new ones.
		if(StringUtils.isEmpty(presupuesto.getTipoPresupuesto()))
			presupuesto.setTipoPresupuesto("RP");
		if(StringUtils.isEmpty(presupuesto.getTipo()))
			presupuesto.setTipo("PREP");
	}
	/**
	 * Action bar button that opens the device map through doMapView.
	 */
	private class ShowMapAction extends ActionBar.AbstractAction {
		public ShowMapAction() {
			super(R.drawable.ic_menu_mylocation);
		}
		@Override
		public void performAction(View arg0) {
			doMapView();
		}
	}

	/**
	 * Action bar button that asks for confirmation before saveModel.
	 */
	private class SavePresupuestoAction extends ActionBar.AbstractAction {
		public SavePresupuestoAction() {
			super(R.drawable.ic_menu_edit);
		}
		@Override
		public void performAction(View arg0) {
			doAccept();
		}
	}
	/**
	 * Action bar button that leaves the screen through doCancel.
	 */
	private class CancelPresupuestoAction extends ActionBar.AbstractAction {
		public CancelPresupuestoAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}
		@Override
		public void performAction(View arg0) {
			doCancel();
		}
	}
	/**
	 * Pulls the views into the model and writes it to the store, because onCreate restores only by
	 * id; the tab, record id and the three flags go into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		updateModel();
		DataContext.getPresupuestos().update(presupuesto);
		outState.putInt("tab", pager.getCurrentItem());
		outState.putInt(PARAM_ID,presupuesto.getId());
		outState.putBoolean(PARAM_IS_NEW,isNewPresupuesto);
		outState.putBoolean(PARAM_IS_EDITABLE,isEditable);
		outState.putBoolean(PARAM_ACEPTACION,isAceptacion);
	}

	/**
	 * Refills the views each time the screen returns, for example after a child activity changed
	 * the model. In acceptance mode it jumps to tab 3 and reloads the signature.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Actualizamos el modelo
		loadModel();

		if(isAceptacion) {
			titleIndicator.setCurrentItem(3);
			loadFirmas();
		}
	}

	/**
	 * The back key does nothing; the screen is left only through the cancel or save actions, so
	 * the operator log entry and any new record are handled there.
	 */
	@Override
	public void onBackPressed() {
		return;
	}
	/**
	 * Shows a non-cancelable confirmation; Yes runs saveModel, which finishes the screen only if
	 * validation and the store update succeed.
	 */
	private void doAccept() {
		new AlertDialog.Builder(this)
			.setMessage(R.string.msg_grabar_presupuesto)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.yes, (dialog, which) -> {
				FichaPresupuestoActivity.this.saveModel();
			})
			.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
			.create().show();
	}
	/**
	 * A read-only view outside acceptance mode closes at once with RESULT_CANCELED. Otherwise,
	 * after confirmation, discardModel closes the log entry and deletes a budget created here
	 * before finishing.
	 */
	private void doCancel() {
		if(!isEditable && !isAceptacion) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			new AlertDialog.Builder(this)
				.setMessage(R.string.msg_cancelar_presupuesto)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, (dialog, which) -> {
					FichaPresupuestoActivity.this.discardModel();
					FichaPresupuestoActivity.this.setResult(RESULT_CANCELED);
					FichaPresupuestoActivity.this.finish();
				})
				.setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel())
				.create().show();
		}
	}
	/**
	 * Copies the model into the views and rewires the buttons; it can run any number of times,
	 * because each run replaces the listeners. Buttons are null-checked since their page may not
	 * exist.
	 */
	private void loadModel() {
		DateFormat dateFormat = DateFormat.getDateTimeInstance();

		ViewUtils.fillString(this, R.id.txt_numero_presupuesto,
				presupuesto.getReferencia());
		ViewUtils.fillString(this, R.id.txt_fecha,
				dateFormat.format(presupuesto.getFecha()));
		ViewUtils.fillString(this, R.id.txt_codigo_aparato, presupuesto.getCodigoAparato());
		ViewUtils.fillString(this, R.id.edt_nombre_aparato, presupuesto.getNombreAparato());
		ViewUtils.fillString(this, R.id.edt_domicilio_aparato, presupuesto.getDomicilioAparato());
		ViewUtils.fillString(this, R.id.edt_poblacion_aparato, presupuesto.getPoblacionAparato());
		ViewUtils.fillString(this, R.id.edt_codigo_postal_aparato, presupuesto.getCodigoPostalAparato());
		if(aparato != null)
			ViewUtils.fillString(this, R.id.edt_tipo_contrato, aparato.getTipoContrato());
		if(aparato != null)
			ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());

		ImageButton buttonAparato = (ImageButton)findViewById(R.id.btn_select_aparato);
		if(buttonAparato != null) {
			// Picking a device is offered only when editing and no device code came from the
			// intent; once hidden with GONE, the button is not shown again by later calls.
			if(isEditable && StringUtils.isEmpty(codigoAparato))
				buttonAparato.setOnClickListener(v -> showAparatos());
			else
				buttonAparato.setVisibility(View.GONE);
		}

		final ImageButton buttonEditContacto = (ImageButton)findViewById(R.id.btn_edit_contacto);
		if(buttonEditContacto != null) {
			// The edit button reopens the contact last returned by FichaContactoActivity.
			if(isEditable && idContactoSel != 0) {
				buttonEditContacto.setVisibility(View.VISIBLE);
				buttonEditContacto.setOnClickListener(v -> editContacto(DataContext.getContactos().getById(idContactoSel)));
			}
			else
				buttonEditContacto.setVisibility(View.GONE);
		}
		if(presupuesto.getFechaAceptacion() != null)
			ViewUtils.fillString(this, R.id.fecha_aceptacion, dateFormat.format(presupuesto.getFechaAceptacion()));
		ViewUtils.setText(this, R.id.situacion, presupuesto.getSituacionAsText());
		ViewUtils.fillString(this, R.id.edt_nombre_contacto, presupuesto.getPersonaContacto());
		ViewUtils.fillString(this, R.id.edt_telefono_contacto, presupuesto.getTelefono());
		ViewUtils.fillString(this, R.id.edt_telefono_movil_contacto, presupuesto.getTelefonoMovil());
		ViewUtils.fillString(this, R.id.edt_email_contacto, presupuesto.getEmail());
		ViewUtils.fillString(this, R.id.edt_observaciones, presupuesto.getObservaciones());

		// Both call buttons share one listener that dials the number in the field matching the
		// button id.
		ViewUtils.setOnClickListener(this, R.id.btn_do_call_telefono, doCallOnClickListener);
		ViewUtils.setOnClickListener(this, R.id.btn_do_call_telefono_movil, doCallOnClickListener);
		ViewUtils.setOnClickListener(this, R.id.btn_add_contacto, v -> editContacto(null));
		ViewUtils.setOnClickListener(this, R.id.btn_select_contacto, v -> selectContacto(false));
		ViewUtils.setOnClickListener(this, R.id.btn_create_contacto_aceptacion, v -> editContacto(null));
		ViewUtils.setOnClickListener(this, R.id.btn_select_contacto_aceptacion, v -> selectContacto(false));

		ViewUtils.hideKeyboard(FichaPresupuestoActivity.this);
	}

	/**
	 * Opens the contact editor, with the contact id when one is given and without it to create a
	 * new contact; the result arrives as CONTACTOS_ACTIVITY. A device code is required first
	 * because the editor receives it.
	 */
	public void editContacto(Contacto contacto) {
		if(StringUtils.isEmpty(presupuesto.getCodigoAparato()) == true) {
			Toast.makeText(this, R.string.deb_inidicar_aparato_antes_de_crear_contacto, Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(FichaPresupuestoActivity.this,FichaContactoActivity.class);
		if(contacto != null)
			intent.putExtra("PARAM_ID",contacto.getId());
		intent.putExtra("PARAM_CODIGO_APARATO", presupuesto.getCodigoAparato());
		startActivityForResult(intent,CONTACTOS_ACTIVITY);
	}

	private final View.OnClickListener doCallOnClickListener = v -> {
		if(v.getId() == R.id.btn_do_call_telefono)
			ViewUtils.callContact(FichaPresupuestoActivity.this, R.id.edt_telefono_contacto);
		else if(v.getId() == R.id.btn_do_call_telefono_movil)
			ViewUtils.callContact(FichaPresupuestoActivity.this, R.id.edt_telefono_movil_contacto);
	};

	/**
	 * Opens the device list; the chosen code comes back as APARATOS_ACTIVITY.
	 */
	private void showAparatos() {
		Intent intent = new Intent(FichaPresupuestoActivity.this,AparatosActivity.class);
		intent.putExtra("CREATE_ONLY",false);
		intent.putExtra("SHOW_ALL",false);
		startActivityForResult(intent, APARATOS_ACTIVITY);
	}

	/**
	 * Lines are loaded from the store only the first time and then kept on the model, so lines
	 * added or edited here survive page switches until save. The adapter is read-only when the
	 * budget is not editable.
	 */
	private void loadLineas() {
		List<LineaPresupuesto> lineas = presupuesto.getLineas();
		if (lineas == null) {
			lineas = DataContext.getPresupuestos().getLineasPresupuesto(presupuesto.getId());
			presupuesto.setLineas(lineas);
		}
		ListView lineasViews = (ListView) findViewById(R.id.list_lineas);
		if (lineasViews != null) {
			LineasPresupuestoAdapter adapter = new LineasPresupuestoAdapter(this,R.layout.linea_presupuesto_row,
					lineas, !this.isEditable, this);
			lineasViews.setAdapter(adapter);

			Button addTexto = (Button) findViewById(R.id.btn_add_texto);
			if(addTexto != null) {
				if(this.isEditable)
					addTexto.setOnClickListener(v -> addTexto());
				else
					addTexto.setVisibility(View.GONE);
			}
			calculaImporte();
		}
	}
	/**
	 * Total adds every line total; base and cost add unit price and cost price times quantity only
	 * for lines not marked no-cost. Example: one line of unit price 100, quantity 2 and total 180
	 * gives base 200 and discount (200-180)/200*100 = 10%.
	 */
	private void calculaImporte() {
		double dblTotal = 0;
		double dblBase = 0;
		double dblCoste = 0;
		if(this.presupuesto.getLineas() != null && !this.presupuesto.getLineas().isEmpty()) {
			for(LineaPresupuesto linea : this.presupuesto.getLineas()) {
				dblTotal +=  linea.getTotal();

				if(!linea.isSinCoste()) {
					dblBase += (linea.getPrecioUnitario() * linea.getCantidad());
					dblCoste += (linea.getPrecioCoste() * linea.getCantidad());
				}
			}
		}
		double dto = (dblBase > 0 ? (dblBase - dblTotal) / dblBase * 100D : 0D);
		this.presupuesto.setTotal(dblTotal);

		// VAT starts at 21 and uses the budget's own rate when it has a VAT code. While editing,
		// it becomes 10 for a device with cabin code "10" whose cost is below 40% of the total,
		// and a stored 10 goes back to 21 otherwise. Example: total 180, cost 60 gives 0.33, so
		// VAT 10: 18.00 and grand total 198.00.
		double iva = 21;
		if(!StringUtils.isEmpty(this.presupuesto.getCodigoIva()))
			iva = this.presupuesto.getIva();

		if(this.isEditable) {
			if(this.aparato != null && StringUtils.isEquals(this.aparato.getTipoEngraseCabina(),"10") && dblCoste > 0 && dblCoste / dblTotal < 0.40d)
				iva = 10;
			else if(iva == 10)
				iva = 21;
		}

		double importeIva = dblTotal * iva / 100D;

		// Amounts are shown with two decimals in the device locale; the VAT title shows the rate
		// without decimals.
		ViewUtils.setText(FichaPresupuestoActivity.this, R.id.total_dto, String.format(Locale.getDefault(),"%.2f%%",dto));
		ViewUtils.setText(FichaPresupuestoActivity.this, R.id.txt_total_importe, String.format(Locale.getDefault(),"%.2f€",dblTotal));
		ViewUtils.setText(FichaPresupuestoActivity.this, R.id.txt_total_iva_title, String.format(Locale.getDefault(),"IVA (%.0f%%):",iva));
		ViewUtils.setText(FichaPresupuestoActivity.this, R.id.txt_total_iva, String.format(Locale.getDefault(),"%.2f€",importeIva));
		ViewUtils.setText(FichaPresupuestoActivity.this, R.id.txt_importe_total_iva, String.format(Locale.getDefault(),"%.2f€",dblTotal + importeIva));
	}

	/**
	 * The signature image file is <root>/presupuestos/P<operator>_<id>. Tapping it opens signature
	 * capture only when editing or in acceptance mode; the image is redrawn on every call,
	 * including after SignatureActivity returns.
	 */
	private void loadFirmas() {

		String folder = Company.getRootPath() + "/presupuestos/P" + presupuesto.getCodigoOperario();
		String sRef = String.valueOf(presupuesto.getId());

		View sign_customer_image_viewer = findViewById(R.id.sign_customer);
		if(sign_customer_image_viewer != null) {
			if(this.isEditable || this.isAceptacion)
				sign_customer_image_viewer.setOnClickListener(v -> {
							FichaPresupuestoActivity.this.showFirma(
									folder + "_" + sRef, SIGNATURE_CUSTOMER_ACTIVITY);
						}
				);

			ViewUtils.fillImage(this, R.id.sign_customer, folder + "_" + sRef);
		}
	}

	/**
	 * Saves the current edits into the model before leaving, then starts SignatureActivity with
	 * the target file, a title stamped with the current date and time, and, for the customer
	 * signature, the configured subtitle.
	 */
	private void showFirma(String fileName, int intentCode) {
		updateModel();
		Bundle mBundle = new Bundle();
		mBundle.putString("file_id",fileName);
		String title = String.format("Presupuesto %s",DateFormat.getDateTimeInstance().format(new Date()));

		mBundle.putString("PARAM_TITLE",title);
		if(intentCode == SIGNATURE_CUSTOMER_ACTIVITY)
			mBundle.putString("PARAM_SUBTITLE",DataContext.getConfig().getOrDefault().getTextoFirmaCliente());

		Intent mIntent  = new Intent(FichaPresupuestoActivity.this,SignatureActivity.class);
		mIntent.putExtras(mBundle);
		startActivityForResult(mIntent, intentCode);
	}

	/**
	 * Starts the date and time picker for the given request code, passing the current value in
	 * milliseconds when there is one.
	 */
	public void showDateTime(int code, Date dateTime) {
		Intent intent = new Intent(FichaPresupuestoActivity.this,DateTimeActivity.class);
		if(dateTime != null)
			intent.putExtra("PARAM_DATE",dateTime.getTime());

		startActivityForResult(intent, code);
	}

	/**
	 * An unknown device code changes nothing. The first device is applied without asking;
	 * replacing an existing one needs confirmation. Either way the device name, address, reference
	 * and client are copied into the model and the views are refilled.
	 */
	private void changeAparato(String nuevoAparatoCodigo, String barCode) {
		final Aparato objAparato = DataContext.getAparatos().getByCodigoAparato(nuevoAparatoCodigo);
		if(objAparato == null)
			return;

		if(this.aparato == null) {
			this.aparato = objAparato;

			this.presupuesto.setCodigoAparato(objAparato.getCodigoAparato());
			this.presupuesto.setNombreAparato(this.aparato.getNombreAparato());
			this.presupuesto.setDomicilioAparato(this.aparato.getDomicilioAparato());
			this.presupuesto.setCodigoPostalAparato(this.aparato.getCodigoPostalAparato());
			this.presupuesto.setPoblacionAparato(this.aparato.getPoblacionAparato());
			this.presupuesto.setLocalidadAparato(this.aparato.getReferenciaAparato());
			this.presupuesto.setCodigoCliente(this.aparato.getCodigoCliente());
			this.presupuesto.setNombreCliente(this.aparato.getNombreCliente());

			loadModel();
			return;
		}

		new AlertDialog.Builder(this)
			.setMessage(R.string.msg_cambiar_aparato)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.yes, (dialog, which) -> {
				FichaPresupuestoActivity.this.aparato = objAparato;

				FichaPresupuestoActivity.this.presupuesto.setCodigoAparato(objAparato.getCodigoAparato());
				FichaPresupuestoActivity.this.presupuesto.setNombreAparato(FichaPresupuestoActivity.this.aparato.getNombreAparato());
				FichaPresupuestoActivity.this.presupuesto.setDomicilioAparato(FichaPresupuestoActivity.this.aparato.getDomicilioAparato());
				FichaPresupuestoActivity.this.presupuesto.setCodigoPostalAparato(FichaPresupuestoActivity.this.aparato.getCodigoPostalAparato());
				FichaPresupuestoActivity.this.presupuesto.setPoblacionAparato(FichaPresupuestoActivity.this.aparato.getPoblacionAparato());
				FichaPresupuestoActivity.this.presupuesto.setLocalidadAparato(FichaPresupuestoActivity.this.aparato.getReferenciaAparato());
				FichaPresupuestoActivity.this.presupuesto.setCodigoCliente(FichaPresupuestoActivity.this.aparato.getCodigoCliente());
				FichaPresupuestoActivity.this.presupuesto.setNombreCliente(FichaPresupuestoActivity.this.aparato.getNombreCliente());

				loadModel();
			})
			.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
			.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CONTACTOS_ACTIVITY:
				if(resultCode == RESULT_OK) {
					// A missing id gives -1; if no contact is found for it, nothing changes.
					int id = data.getIntExtra("PARAM_ID", -1);
					final Contacto item = DataContext.getContactos().getById(id);
					if(item != null) {
						this.idContactoSel = id;
						// In acceptance mode only the contact name is copied; the phones and
						// e-mail already on the budget stay.
						if(!isAceptacion) {
							presupuesto.setPersonaContacto(item.getNombre());
							presupuesto.setTelefono(item.getTelefono());
							presupuesto.setTelefonoMovil(item.getTelefono2());
							presupuesto.setEmail(item.getEmail());
						} else
							presupuesto.setPersonaContacto(item.getNombre());
					}
				}
				break;
			case APARATOS_ACTIVITY:
				if(resultCode == RESULT_OK && data != null) {
					String nuevoAparatoCodigo = data.getStringExtra("CodigoAparato");
					String barCode = data.getStringExtra("BARCODE");
					// The device is changed only when the returned code differs from the current
					// one.
					if(!StringUtils.isEquals(nuevoAparatoCodigo,presupuesto.getCodigoAparato()))
						changeAparato(nuevoAparatoCodigo, barCode);
				}
				break;
			case SIGNATURE_CUSTOMER_ACTIVITY:
				if(resultCode == RESULT_OK) {
					loadFirmas();
				}
				break;
			case TEXTOS_ACTIVITY:
				if(resultCode == RESULT_OK) {
					String codigoTexto = data.getStringExtra("PARAM_CODIGO");
					Texto texto = DataContext.getTextos().getById(codigoTexto);
					if(lineaPresupuesto != null && texto != null) {
						// Code, description and unit price come from the chosen text, and the
						// line's cost price from its material price.
						lineaPresupuesto.setCodigoTexto(texto.getCodigo());
						lineaPresupuesto.setDescripcion(texto.getDescripcion());
						lineaPresupuesto.setPrecioUnitario(texto.getPrecioVenta());
						// Choosing a text sets the line total to the sale price for its quantity and
						// clears the no-cost flag. The total is then recalculated.
						lineaPresupuesto.setTotal(texto.getPrecioVenta() * lineaPresupuesto.getCantidad());
						lineaPresupuesto.setIsSinCoste(false);
						lineaPresupuesto.setPrecioCoste(texto.getPrecioMaterial());
						loadLineas();
						calculaImporte();
					}
				}
				break;
			case CAPTURE_IMAGE_ACTIVITY:
				// The photo is taken from the URI prepared before the camera started and added to
				// the model's list, linked by getIdDorderel; it is sent by sendFotos after a
				// successful save. A cancelled capture also shows the error toast.
				if (resultCode == RESULT_OK) {
					if(this.photoFileUri != null) {
						String path = this.photoFileUri.getEncodedPath();
						Foto foto = Foto.create(this.presupuesto);
						foto.setNombre(path);
						foto.setIdRel(this.presupuesto.getIdDorderel());
						if(this.presupuesto.getFotos() == null)
							this.presupuesto.setFotos(new ArrayList<Foto>());
						this.presupuesto.getFotos().add(foto);
						loadFotos();
					}
				} else
					Toast.makeText(this,R.string.msg_error_foto,Toast.LENGTH_LONG).show();
				break;
			case SELECT_IMAGE_ACTIVITY:
				if(resultCode == RESULT_OK) {
					// A gallery pick returns a content URI, which is resolved to a file path
					// before the photo is added.
					photoFileUri = data.getData();
					if(photoFileUri != null) {
						String path = Storage.getRealPathFromURI(this, photoFileUri);
						Foto foto = Foto.create(this.presupuesto);
						foto.setNombre(path);
						foto.setIdRel(this.presupuesto.getIdDorderel());
						if(this.presupuesto.getFotos() == null)
							this.presupuesto.setFotos(new ArrayList<Foto>());
						this.presupuesto.getFotos().add(foto);
						loadFotos();
					}
				} else
					Toast.makeText(this,R.string.msg_error_foto,Toast.LENGTH_LONG).show();
				break;
		}
	}

	/**
	 * No new line is added while any line lacks a text code, so at most one blank line exists at a
	 * time. The new line has quantity 1 and goes to the top; the button is wired only in
	 * loadLineas, which loads the line list first.
	 */
	private void addTexto() {
		if(this.presupuesto.getLineas() != null && this.presupuesto.getLineas().stream().anyMatch(l -> StringUtils.isEmpty(l.getCodigoTexto()))) {
			ViewUtils.toast(this, R.string.err_debe_informar_el_codigo_de_texto_de_todas_las_lineas_del_presupuesto);
			return;
		}

		LineaPresupuesto linea = new LineaPresupuesto();
		linea.setPresupuestoId(this.presupuesto.getId());
		linea.setCantidad(1);
		this.presupuesto.getLineas().add(0,linea);

		ListView lineasViews = (ListView) findViewById(R.id.list_lineas);
		if(lineasViews != null)
			((LineasPresupuestoAdapter)lineasViews.getAdapter()).notifyDataSetChanged();
		calculaImporte();
	}
	/**
	 * Copies each edited view into the model, passing the current model value as the fallback. In
	 * acceptance mode nothing is copied, so only contact choices change the model there.
	 */
	private void updateModel() {
		if(!isAceptacion) {
			presupuesto.setCodigoAparato(ViewUtils.getStringView(this, R.id.txt_codigo_aparato,presupuesto.getCodigoAparato()));
			presupuesto.setNombreAparato(ViewUtils.getStringView(this, R.id.edt_nombre_aparato, presupuesto.getNombreAparato()));
			presupuesto.setDomicilioAparato(ViewUtils.getStringView(this, R.id.edt_domicilio_aparato,presupuesto.getDomicilioAparato()));
			presupuesto.setPoblacionAparato(ViewUtils.getStringView(this, R.id.edt_poblacion_aparato,presupuesto.getPoblacionAparato()));
			presupuesto.setCodigoPostalAparato(ViewUtils.getStringView(this, R.id.edt_codigo_postal_aparato, presupuesto.getCodigoPostalAparato()));
			presupuesto.setPersonaContacto(ViewUtils.getStringView(this, R.id.edt_nombre_contacto, presupuesto.getPersonaContacto()));
			presupuesto.setTelefono(ViewUtils.getStringView(this, R.id.edt_telefono_contacto, presupuesto.getTelefono()));
			presupuesto.setTelefonoMovil(ViewUtils.getStringView(this, R.id.edt_telefono_movil_contacto, presupuesto.getTelefonoMovil()));
			presupuesto.setEmail(ViewUtils.getStringView(this, R.id.edt_email_contacto, presupuesto.getEmail()));
			presupuesto.setMandarPorEmail(ViewUtils.getBooleanView(this, R.id.cbx_mandar_por_e_mail, presupuesto.isMandarPorEmail()));
			presupuesto.setObservaciones(ViewUtils.getStringView(this, R.id.edt_observaciones,presupuesto.getObservaciones()));
		}
	}
	/**
	 * Collects every failing rule and shows them together in one toast. Acceptance mode skips the
	 * device, contact and line checks, but the e-mail rules always apply when sending by e-mail is
	 * set. Lines are loaded from the store if they were never shown.
	 */
	private boolean validateModel() {
		List<String> errors = new ArrayList<>();
		if(!isAceptacion) {
			if(StringUtils.isEmpty(presupuesto.getNombreAparato()))
				errors.add("Debe informar el nombre del aparato");
			if(StringUtils.isEmpty(presupuesto.getPersonaContacto()))
				errors.add("Debe informar el contacto");
			if(presupuesto.getLineas() == null)
				presupuesto.setLineas(DataContext.getPresupuestos().getLineasPresupuesto(presupuesto.getId()));
			if(presupuesto.getLineas() == null || presupuesto.getLineas().isEmpty())
				errors.add("Debe indicar almenos un texto");
			else if(presupuesto.getLineas().stream().anyMatch(l -> StringUtils.isEmpty(l.getCodigoTexto()))) {
				errors.add("Debe informar el código de texto de todas las líneas del presupuesto");
			}
		}
		if(presupuesto.isMandarPorEmail()) {
			if(StringUtils.isEmpty(presupuesto.getEmail()))
				errors.add("Debe indicar un e-mail para poder mandar el presupuesto");
			else if (!StringUtils.isValidEmail(presupuesto.getEmail()))
				errors.add("Formato de e-mail inválido");
		}
		if(!errors.isEmpty()) {
			Toast.makeText(this,String.join("\n", errors), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	/**
	 * Order matters: the views are pulled into the model, the model is validated, acceptance sets
	 * state "S", the transfer date is cleared, the log entry is closed, and only then is the
	 * record stored. When at least one row is updated, sync runs in the background and the second
	 * callback returns RESULT_OK with the id and finishes.
	 */
	private boolean saveModel() {
		updateModel();
		if(!validateModel())
			return false;

		if(isAceptacion)
			presupuesto.setSituacion("S");
		presupuesto.setFechaTraspaso(null);
		DataContext.getRegistroOperarios().finaliza("PR", presupuesto.getId());
		if(DataContext.getPresupuestos().update(presupuesto) > 0) {
			Toast.makeText(this, "Grabando presupuesto...", Toast.LENGTH_LONG).show();
			ViewUtils.executeAsync(new ICallback() {
				@Override
				public void call() {
					SyncData sync = new SyncData(FichaPresupuestoActivity.this);
					// Photos and the device check are sent only if the budgets were sent.
					if(sync.sendPresupuestos()) {
						sync.checkSyncPDA();
						sync.sendFotos();
					}
				}
			}, new ICallback() {
				@Override
				public void call() {
					Intent data = new Intent();
					data.putExtra(RESULT_ID, FichaPresupuestoActivity.this.presupuesto.getId());
					setResult(RESULT_OK, data);
					finish();
				}
			});
			return true;
		} else {
			Toast.makeText(this, "Error grabando el presupuesto", Toast.LENGTH_LONG).show();
			return false;
		}
	}
	/**
	 * Closes the operator log entry; only a budget created by this screen is deleted, so an
	 * existing one stays as stored.
	 */
	private void discardModel() {
		DataContext.getRegistroOperarios().finaliza("PR", presupuesto.getId());
		if(this.isNewPresupuesto)
			DataContext.getPresupuestos().delete(this.presupuesto);
	}

	/**
	 * Nothing happens without a device; otherwise the map opens for its code.
	 */
	private void doMapView() {
		if(aparato == null) {
			return;
		}
		Intent mapView = new Intent(FichaPresupuestoActivity.this, MapViewActivity.class);
		mapView.putExtra("codigoAparato", aparato.getCodigoAparato());
		startActivity(mapView);
	}
	/**
	 * Remembers which line asked, then lists texts of the small-repair type; the choice is applied
	 * in onActivityResult.
	 */
	@Override
	public void onShowTextos(LineaPresupuesto linea) {
		this.lineaPresupuesto = linea;
		Intent intent = new Intent(FichaPresupuestoActivity.this,TextosList.class);
		intent.putExtra("PARAM_TIPO_TEXTO",TipoTexto.PEQUENA_REPARACION.getValue());
		startActivityForResult(intent,TEXTOS_ACTIVITY);
	}

	/**
	 * Recomputes totals after every change to a line.
	 */
	@Override
	public void onLineaChanged(LineaPresupuesto linea) {
		calculaImporte();
	}

	/**
	 * Read from the model, so it follows any device change made by changeAparato.
	 */
	@Override
	public String getCodigoAparato() {
		return this.presupuesto.getCodigoAparato();
	}

	/**
	 * Contacts are looked up in this order: those cached on the device, then those stored for the
	 * device (using the per-device and admin settings), then those of the device's client, and the
	 * result is cached on the device. If it is still empty, the budget's client contacts are used
	 * without caching. Nothing happens without a device, and any exception is only logged.
	 */
	private void selectContacto(boolean showHorarios) {
		try {
			if(this.aparato == null)
				return;
			updateModel();

			List<Contacto> contactos = this.aparato.getContactos();
			if (contactos == null || contactos.isEmpty()) {
				contactos = DataContext.getContactos().getByAparato(aparato, DorderelApplication.getConfig().isContactosPorAparato(), Company.isIncluirContactosAdmin());
				if ((contactos == null || contactos.isEmpty()) && !StringUtils.isEmpty(this.aparato.getCodigoCliente())) {
					contactos = DataContext.getContactos().getByCodigoCliente(this.aparato.getCodigoCliente());
				}
				this.aparato.setContactos(contactos);
			}

			if (contactos == null || contactos.isEmpty()) {
				contactos = DataContext.getContactos().getByCodigoCliente(this.presupuesto.getCodigoCliente());
				if (contactos == null || contactos.isEmpty()) {
					Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
					return;
				}
			}

			// The dialog items come from this list, which may be the client's contacts
			final List<Contacto> shownContactos = contactos;
			String[] values = StringUtils.getContactosFriendlyList(contactos,showHorarios);
			// The tapped index selects from the same list that built the labels; in acceptance
			// mode only the name is copied.
			new AlertDialog.Builder(this)
					.setTitle(R.string.select_contacto)
					.setItems(values, (dialog, which) -> {
						Contacto item = shownContactos.get(which);
						if(!isAceptacion) {
							FichaPresupuestoActivity.this.presupuesto.setPersonaContacto(item.getNombre());
							FichaPresupuestoActivity.this.presupuesto.setTelefono(item.getTelefono());
							FichaPresupuestoActivity.this.presupuesto.setTelefonoMovil(item.getTelefono2());
							FichaPresupuestoActivity.this.presupuesto.setEmail(item.getEmail());
						}
						else
							FichaPresupuestoActivity.this.presupuesto.setPersonaContacto(item.getNombre());

						loadModel();
					}).create().show();
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	private void loadPage(int position) {
	}

	/**
	 * Pager of contact lists, one page per entry of the parallel label and contact lists; page 0
	 * is titled as client contacts and the others as device contacts. A tapped row fills the
	 * budget contact outside acceptance mode, closes the alerts dialog and refills the views.
	 */
	public class ContactAdapter extends PagerAdapter {
		/**
		 * One list adapter per built page, indexed by page position, so filter can refresh the
		 * pages already on screen.
		 */
		private final List<ArrayAdapter<String>> adapters = new ArrayList<>();
		private final List<String[]> originalItemsList;
		private final List<List<Contacto>> originalContactosList;
		private final List<List<String>> filteredItemsList;
		private final List<List<Contacto>> filteredContactosList;
		private final Context context;
		private final boolean isAceptacion;
		private final LineaPresupuesto linea;

		public ContactAdapter(List<String[]> itemsList, List<List<Contacto>> contactosList, Context context, boolean isAceptacion, LineaPresupuesto linea) {
			this.originalItemsList = itemsList;
			this.originalContactosList = contactosList;
			this.filteredItemsList = new ArrayList<>();
			this.filteredContactosList = new ArrayList<>();
			this.context = context;
			this.isAceptacion = isAceptacion;
			this.linea = linea;

			// Filtered copies are built so that filtering never changes the caller's arrays and
			// lists.
			for (String[] items : itemsList)
				filteredItemsList.add(new ArrayList<>(Arrays.asList(items)));

			for (List<Contacto> contactos : contactosList)
				filteredContactosList.add(new ArrayList<>(contactos));
		}

		@Override
		public int getCount() {
			return filteredItemsList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ListView listView = new ListView(context);
			ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
					R.layout.list_item_contact, filteredItemsList.get(position));
			if(adapters.size() > position)
				adapters.set(position,adapter);
			else
				adapters.add(adapter);

			listView.setAdapter(adapter);
			listView.setOnItemClickListener((parent, view, which, id) -> {
				// The tap index goes through the filtered contacts of this page, which stay
				// aligned with the rows shown.
				Contacto contacto = filteredContactosList.get(position).get(which);
				if(!isAceptacion) {
					presupuesto.setPersonaContacto(contacto.getNombre());
					presupuesto.setTelefono(contacto.getTelefono());
					presupuesto.setTelefonoMovil(contacto.getTelefono2());
					presupuesto.setEmail(contacto.getEmail());
				}

				alerts.dismiss();
				loadModel();
			});
			container.addView(listView);
			return listView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? context.getString(R.string.contacto_cliente_list) : context.getString(R.string.contacto_aparato_list);
		}

		/**
		 * Keeps, on each page, the labels containing the query regardless of case, together with
		 * the contact at the same index. A null or blank query restores the full lists. Example:
		 * "ana" keeps "Ana Ruiz" and its contact.
		 */
		public void filter(String query) {
			for (int i = 0; i < originalItemsList.size(); i++) {
				List<String> filteredItems = new ArrayList<>();
				List<Contacto> filteredContactos = new ArrayList<>();

				if (query != null && !query.trim().isEmpty()) {
					for (int j = 0; j < originalItemsList.get(i).length; j++) {
						String item = originalItemsList.get(i)[j];
						if (item.toLowerCase().contains(query.toLowerCase())) {
							filteredItems.add(item);
							filteredContactos.add(originalContactosList.get(i).get(j));
						}
					}
				}
				else {
					filteredItems.addAll(Arrays.asList(originalItemsList.get(i)));
					filteredContactos.addAll(originalContactosList.get(i));
				}

				filteredItemsList.set(i, filteredItems);
				filteredContactosList.set(i, filteredContactos);
			}
			notifyAdapters();
		}

		/**
		 * Refills every live adapter from its filtered labels and redraws it.
		 */
		private void notifyAdapters() {
			for (int i = 0; i < adapters.size(); i++) {
				ArrayAdapter<String> adapter = adapters.get(i);
				adapter.clear();
				adapter.addAll(filteredItemsList.get(i));

				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Photos are loaded from the store only once and kept on the model, so unsaved photos stay in
	 * the grid. The capture button prepares a file URI and starts the camera only if one was
	 * created; the pick button clears photoFileUri so that the result uses the returned URI.
	 */
	private void loadFotos() {
		List<Foto> fotos = this.presupuesto.getFotos();
		if(fotos == null) {
			fotos = DataContext.getFotos().getByIdPresupuesto(this.presupuesto.getId());
			this.presupuesto.setFotos(fotos);
		}
		FotosAdapter adapter = new FotosAdapter(FichaPresupuestoActivity.this,fotos,fotoOnLongClickListener);
		GridView grid = (GridView)findViewById(R.id.fotos);
		if(grid != null)
			grid.setAdapter(adapter);

		ImageButton btnAdd = (ImageButton)findViewById(R.id.btnFoto);
		if(btnAdd != null) {
			if(this.isEditable) {
				btnAdd.setOnClickListener(v -> {
							if ((photoFileUri = Storage.getImageFileUri("A")) != null) {
								Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
								captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
								startActivityForResult(captureIntent, CAPTURE_IMAGE_ACTIVITY);
							}
						}
				);
			} else
				btnAdd.setVisibility(View.GONE);
		}

		ImageButton btnSelectFoto = (ImageButton)findViewById(R.id.btnSelectFoto);
		if(btnSelectFoto != null) {
			if(this.isEditable) {
				btnSelectFoto.setOnClickListener(v -> {
					photoFileUri = null;
					Intent capture = new Intent(android.content.Intent.ACTION_PICK);
					capture.setType("image/*");
					startActivityForResult(capture, SELECT_IMAGE_ACTIVITY);
				});
			} else
				btnSelectFoto.setVisibility(View.GONE);
		}
	}

	/**
	 * A long press is consumed only when the photo view has a tag; nothing else is done here.
	 */
	private final View.OnLongClickListener fotoOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			return (view.getTag() != null);
		}
	};
}
