/*
 * Runs a three-tab form that creates or edits a MantenimientoPlus record for an apparatus, with
 * tabs for the notice data, the reason and the assigned operator. onCreate picks the record from
 * saved state or builds a new one. On every tab change the view values are copied into the shared
 * mtoPlus object (updateModel) and then copied back out to all pages (loadModel), so that object
 * carries the data between pages. Saving validates the record and writes it through DataContext,
 * cancelling deletes it, and the back key is ignored.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.MantenimientoPlus;
import com.dorderel.models.User;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class NuevoMantenimientoPlusActivity extends Activity implements ICodigoAparato {

	public static final String PARAM_TIPO = "TIPO_NUEVO";
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	public static final String PARAM_ID = "ID";
	/**
	 * Page layouts in tab order, paired by index with CONTENT_TITLES; index 2 is the operator page
	 * that onPageSelected tests with position == 2.
	 */
	private static final int[] CONTENT_VIEWS = { R.layout.avisos_new_page1, R.layout.avisos_edit_page2, R.layout.seleccion_operario };
	private static final String[] CONTENT_TITLES = { "Mto. Plus", "Motivo", "Operario" };
	private TabPageIndicator titleIndicator;
	private ViewPager pager;
	private ViewsAdapter viewsAdapter;
	/**
	 * The record edited by every page; onCreate always assigns it, so the other methods use it
	 * without a null check.
	 */
	private MantenimientoPlus mtoPlus;
	private UserSpinAdapter userSpinAdapter;

	private Aparato aparato;
	/**
	 * Defaults to "A", and only for "A" is a stored record reloaded by id.
	 */
	private String tipo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Nuevo Mto. Plus");

		viewsAdapter = new ViewsAdapter(CONTENT_VIEWS, CONTENT_TITLES);
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {

			@Override
			public void onViewsLoaded() {
				loadModel();
			}

			@Override
			public void onInstatiateItem(View view, int position) {
			}
		});
		pager = (ViewPager) findViewById(R.id.pager);
		// A limit equal to the page count keeps all three pages alive, so loadModel and
		// updateModel find fields on pages that are not visible.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);

		titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Reading the views before refilling them keeps the edits made on the page just
				// left; in the reverse order the stale model values would overwrite them.
				updateModel();
				loadModel();
				if (position == 2) {
					loadUsers();
				}
			}
		});

		// -1 means no stored record; an id is taken only when the saved state holds PARAM_ID.
		int id = -1;
		tipo = null;
		if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID)) {
			id = savedInstanceState.getInt(PARAM_ID);
			tipo = savedInstanceState.getString(PARAM_TIPO);
		}
		// When intent extras exist, their type replaces the saved one, even if it is null; null
		// then falls back to "A" below. The apparatus comes only from the extras.
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				final String codigoAparato = bundle.getString(PARAM_CODIGO_APARATO);
				aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
				tipo = bundle.getString(PARAM_TIPO);
			}
		}
		if (tipo == null) {
			tipo = "A";
		}
		
		// Any type other than "A" always gets a fresh record, even after a restore.
		if (id >= 0 && tipo.equals("A")) {
			mtoPlus = DataContext.getMantenimientosPlus().getById(id);
		}
		
		// Without a stored record a new one is built here.
		if (mtoPlus == null) {
			mtoPlus = MantenimientoPlus.create(aparato);
			mtoPlus.setCodigoOperario(DorderelApplication.getCodigoOperario());
			// New records start with the current operator and the fixed notice number "ALTA".
			mtoPlus.setNumAviso("ALTA");
		}

		actionBar.setHomeAction(new SaveMtoPlusAction());
		actionBar.addAction(new ShowAvisosPendientesAction(this));
		actionBar.addAction(new CancelMtoPlusAction());
		
		// The operator list holds the users of the same delegation plus a "*" entry labelled
		// "Asignado en el aparato". updateModel stores the chosen username, so picking that entry
		// stores "*" as the operator code.
		List<User> users = DataContext.getUsers().getAllBySameDelegacion(mtoPlus.getCodigoOperario());
		User user = new User();
		user.setUsername("*");
		user.setName("Asignado en el aparato");
		users.add(user);
		userSpinAdapter = new UserSpinAdapter(this, android.R.layout.simple_spinner_item, users);

		// The tab is restored last, as restoring it runs loadModel, which uses userSpinAdapter.
		if (savedInstanceState != null) {
			titleIndicator.setCurrentItem(savedInstanceState.getInt("tab", 0));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Edits are pulled in and persisted before the id is saved, so a rebuild that reloads by
		// id sees them.
		updateModel();
		if (mtoPlus instanceof MantenimientoPlus) {
			DataContext.getMantenimientosPlus().update(mtoPlus);
		}
		outState.putInt("tab", pager.getCurrentItem());
		outState.putInt(PARAM_ID, mtoPlus.getId());
		outState.putString(PARAM_TIPO, tipo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadModel();
	}

	private class SaveMtoPlusAction extends ActionBar.AbstractAction {

		public SaveMtoPlusAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}

	}

	/**
	 * Back is swallowed, so the form is left through the save or cancel confirmation instead.
	 */
	@Override
	public void onBackPressed() {
		// Nothing happend.
	}

	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed by back or by an outside touch. On "Sí" the activity only
		// finishes when saveModel succeeds; a validation failure shows its toast and leaves the
		// form open.
		builder.setMessage("¿Desea grabar el Mto. Plus?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Sí", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (saveModel()) {
					setResult(RESULT_OK);
					finish();
				}
			}
		}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private class CancelMtoPlusAction extends ActionBar.AbstractAction {

		public CancelMtoPlusAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}

	}

	private void doCancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea cancelar el Mto. Plus?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Sí", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancelling deletes the record from the store, including one that was loaded by
				// id for editing.
				discardModel();
				setResult(RESULT_CANCELED);
				finish();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void loadUsers() {
		// The spinner is null until the operator page has been created, and then nothing happens.
		// Once the adapter is attached, loadModel runs again so the operator selection can be
		// applied.
		Spinner spinner = (Spinner) findViewById(R.id.select_operario);
		if (spinner != null) {
			spinner.setAdapter(userSpinAdapter);
			loadModel();
		}
	}

	private void loadModel() {
		// Every page's fields are refilled from the model. The apparatus info comes from the live
		// Aparato when one was found, and otherwise from the text stored in the record.
		ViewUtils.fillString(this, R.id.fechaAviso, DateFormat.getDateTimeInstance().format(mtoPlus.getFechaAviso()));
		ViewUtils.fillString(this, R.id.codigoAparato, mtoPlus.getCodigoAparato());
		ViewUtils.fillString(this, R.id.infoAparato, aparato == null ? mtoPlus.getInfoAparato() : aparato.getInfo(true, !Company.isGeXXI(), false));
		ViewUtils.fillBoolean(this, R.id.atrapamiento, mtoPlus.isAtrapamiento());
		ViewUtils.fillBoolean(this, R.id.conflictivo, mtoPlus.isConflictivo());
		ViewUtils.fillBoolean(this, R.id.servicio24h, mtoPlus.isServicio24Horas());
		ViewUtils.fillString(this, R.id.persona_contacto, mtoPlus.getPersonaContacto());
		ViewUtils.fillString(this, R.id.telefono_aviso, mtoPlus.getTelefonoContacto());
		ViewUtils.fillString(this, R.id.piso_aviso, mtoPlus.getPisoContacto());
		ViewUtils.fillString(this, R.id.motivo, mtoPlus.getMotivo());
		ViewUtils.setOnClickListener(this, R.id.btnCall, callClicklistener);
		// Only the view matching the stored type is set true; a type other than "N", "S" or "I"
		// sets none of them.
		if (mtoPlus.getTipoAviso().equals("N"))
			ViewUtils.fillBoolean(this, R.id.tipoNormal, true);
		else if (mtoPlus.getTipoAviso().equals("S"))
			ViewUtils.fillBoolean(this, R.id.tipoParado, true);
		else if (mtoPlus.getTipoAviso().equals("I"))
			ViewUtils.fillBoolean(this, R.id.tipoIncidencia, true);

		// The spinner position is looked up by the record's operator code, which for new records
		// is the current operator.
		ViewUtils.setSpinnerItem(this, R.id.select_operario, userSpinAdapter.getPosition(mtoPlus.getCodigoOperario()));

		// The soft keyboard is hidden on each reload, that is on every tab change and every
		// resume.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		if (Company.isExcel()) {
			ViewUtils.setText(this, R.id.servicio24h, getString(R.string.asistencia_24h));
		}
	}

	private View.OnClickListener callClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One shared listener: btnCall dials telefono_aviso and any other view dials
			// telefono_aviso2, but only btnCall is wired to it here.
			callContact(v.getId() == R.id.btnCall ? R.id.telefono_aviso : R.id.telefono_aviso2);
		}

	};

	private void callContact(int viewId) {
		try {
			// The number is read from the view, not the model, so unsaved edits are dialled; for
			// example " 600 " becomes "tel:600". Any exception, such as a missing call permission,
			// is shown as a toast.
			String uri = ViewUtils.getStringView(this, viewId, null);
			if (StringUtils.isEmpty(uri)) {
				return;
			}
			uri = "tel:" + uri.trim();
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
			startActivity(callIntent);
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void updateModel() {
		// Each later check runs only while the result still equals the stored type, so the first
		// option that yields a different value wins. A null result leaves the type unchanged.
		String tipo = ViewUtils.getBooleanView(this, R.id.tipoNormal, "N", mtoPlus.getTipoAviso(), null);
		if (tipo != null) {
			if (tipo.equals(mtoPlus.getTipoAviso())) {
				tipo = ViewUtils.getBooleanView(this, R.id.tipoParado, "S", tipo, null);
			}
			if (tipo != null && tipo.equals(mtoPlus.getTipoAviso())) {
				tipo = ViewUtils.getBooleanView(this, R.id.tipoIncidencia, "I", tipo, null);
			}
			mtoPlus.setTipoAviso(tipo);
		}
		mtoPlus.setAtrapamiento(ViewUtils.getBooleanView(this, R.id.atrapamiento, mtoPlus.isAtrapamiento()));
		mtoPlus.setConflictivo(ViewUtils.getBooleanView(this, R.id.conflictivo, mtoPlus.isConflictivo()));
		mtoPlus.setServicio24Horas(ViewUtils.getBooleanView(this, R.id.servicio24h, mtoPlus.isServicio24Horas()));
		mtoPlus.setPersonaContacto(ViewUtils.getStringView(this, R.id.persona_contacto, mtoPlus.getPersonaContacto()));
		mtoPlus.setTelefonoContacto(ViewUtils.getStringView(this, R.id.telefono_aviso, mtoPlus.getTelefonoContacto()));
		mtoPlus.setPisoContacto(ViewUtils.getStringView(this, R.id.piso_aviso, mtoPlus.getPisoContacto()));
		mtoPlus.setMotivo(ViewUtils.getStringView(this, R.id.motivo, mtoPlus.getMotivo()));

		// A selection exists only once the operator page has its adapter; otherwise the operator
		// code is kept.
		User user = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario);
		if (user != null) {
			mtoPlus.setCodigoOperario(user.getUsername());
		}
	}

	// Checks the validity of the model object. 
    private boolean validateModel() {
    	String msg = "";
    	boolean error = false;

		// The reason is always required. The contact person is required unless Company.isSerki().
		// All messages are collected into one toast.
		boolean empty = StringUtils.isEmpty(mtoPlus.getPersonaContacto());

		if (StringUtils.isEmpty(mtoPlus.getMotivo())) {
			msg += "Debe especificar un motivo!\n";
			error = true;
		}

	    if (empty && !Company.isSerki()) {
	    	msg += "Debe especificar una persona de contacto!\n";
	    	error = true;
		}
		
		if (error) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
		
		return !error;
	}    
	
	/**
	 * Updates view components to the model object, and then check its validity.
	 * If is valid, updates the database.
	 *  
	 * @return true if updates the model object, false otherwise.
	 */
	private boolean saveModel() {
		updateModel();
		if (!validateModel()) {
			return false;
		}
		// The current operator is the fallback if none was chosen, and the end date is stamped at
		// the moment of saving.
		if (mtoPlus.getCodigoOperario() == null) {
			mtoPlus.setCodigoOperario(DorderelApplication.getCodigoOperario());
		}
		mtoPlus.setFechaFin(new Date());
		// Update database.
		if (mtoPlus instanceof MantenimientoPlus) {
			DataContext.getMantenimientosPlus().update(mtoPlus);
		}
		return true;
	}
	
	private void discardModel() {
		// instanceof is false for null, so this also acts as a null check.
		if (mtoPlus instanceof MantenimientoPlus) {
			DataContext.getMantenimientosPlus().delete(mtoPlus);
		}
	}

	@Override
	public String getCodigoAparato() {
		return mtoPlus.getCodigoAparato();
	}
}
