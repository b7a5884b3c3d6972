/*
 * Lets the user fill in one new Repaso over three swipeable tabs (details, reason, operator), then
 * either saves it after a confirmation or deletes it. onCreate picks the Repaso: it reloads a
 * saved one by id when the state bundle has one and the type is "A", and otherwise creates a new
 * one for the aparato named in the intent. loadModel copies the Repaso into the views and
 * updateModel copies the views back. Tab changes, state saving and saving all run updateModel
 * before anything that reads or refills the fields, so edits are not overwritten by stale model
 * values. The shared repaso field is the single source both directions work on.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.dorderel.models.Repaso;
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

public class NuevoRepasoActivity extends Activity implements ICodigoAparato {
	/**
	 * Intent extra key for the aparato code, read only from the intent in onCreate.
	 */
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	/**
	 * Saved-state key for the Repaso id; onSaveInstanceState writes it so a recreated activity
	 * reloads the same persisted Repaso.
	 */
	public static final String PARAM_ID = "ID";
	/**
	 * Used both as an intent extra and as a saved-state key; an intent extra replaces a saved
	 * value, and a missing value falls back to "A".
	 */
	public static final String PARAM_TIPO = "TIPO_NUEVO";

	/**
	 * Null when the intent carries no extras; loadModel then shows the info stored on the Repaso
	 * instead.
	 */
	private Aparato aparato;
	
	/**
	 * Parallel to CONTENT_TITLES by index; index 2 is the operator page that onPageSelected checks
	 * for.
	 */
	private static final int[] CONTENT_VIEWS = new int[] {
		R.layout.avisos_new_page1,
		R.layout.avisos_edit_page2,
		R.layout.seleccion_operario,
	};

	private static final String[] CONTENT_TITLES = {
		"Repaso",
		"Motivo",
		"Operario"
	};

	private ViewsAdapter viewsAdapter;
	private TabPageIndicator titleIndicator;
	private ViewPager pager;
	/**
	 * Cached once in onCreate and used to switch titles, show the metro incidence field and
	 * require it in validateModel.
	 */
	private boolean isErsce;

	private UserSpinAdapter userSpinAdapter;
	private Repaso repaso;
	private String tipo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);
		
		isErsce = Company.isErsce();
		
		ActionBar actionbar = (ActionBar)findViewById(R.id.actionbar);
		viewsAdapter = new ViewsAdapter(CONTENT_VIEWS, CONTENT_TITLES);
		// Runs loadModel once the pager's page views exist, since the fields it fills live inside
		// those pages.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onViewsLoaded() {
				loadModel();
			}	
			@Override
			public void onInstatiateItem(View view, int pos) {		
			}
		});

		if (isErsce) {
			actionbar.setTitle("Nueva Incidencia");
			viewsAdapter.setPageTitle(0, "Incidencia");
		} else {
			actionbar.setTitle("Nuevo Repaso");
		}
		
        pager = (ViewPager)findViewById(R.id.pager);
        // Keeps all three pages alive so findViewById can reach fields on tabs that are not
        // visible; a lower limit would let updateModel miss destroyed pages.
        pager.setOffscreenPageLimit(viewsAdapter.getCount());
        pager.setAdapter(viewsAdapter);  
    
        titleIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        titleIndicator.setViewPager(pager);   
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				// updateModel runs first so edits on the page being left reach the Repaso before
				// loadModel refills every field from it.
				updateModel();
				loadModel();
				// Position 2 is the operator page, so the spinner adapter is attached only when
				// that page is shown.
				if (pos==2)
					loadUsers();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			@Override
			public void onPageScrollStateChanged(int arg0) { }
		});
        
        int id = -1;
        tipo = null;
        // A saved bundle only has an id after onSaveInstanceState ran; without it id stays -1 and
        // a new Repaso is created.
        if (savedInstanceState!=null && savedInstanceState.containsKey(PARAM_ID)) {
        	id = savedInstanceState.getInt(PARAM_ID);
        	tipo = savedInstanceState.getString(PARAM_TIPO);
        }

		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras!=null) {
				aparato = DataContext.getAparatos().getByCodigoAparato(extras.getString(PARAM_CODIGO_APARATO));
				tipo = extras.getString(PARAM_TIPO);
			}
		}
		
		if (tipo==null)
			tipo = "A";
		
        // Only type "A" reloads by id; any other type gets a fresh Repaso even after recreation. A
        // null from getById also falls through to creation.
        if (id>=0 && tipo.equals("A"))
            repaso = DataContext.getRepasos().getById(id);
        if (repaso==null) {
            repaso = Repaso.create(aparato);
			repaso.setCodigoOperario(DorderelApplication.getCodigoOperario());
	        repaso.setServicio24Horas(true);
            repaso.setNumRepaso("ALTA");
        }

		actionbar.setHomeAction(new SaveAvisoAction());
		actionbar.addAction(new ShowAvisosPendientesAction(this));
		actionbar.addAction(new CancelAvisoAction());
		
		List<User> users = DataContext.getUsers().getAllBySameDelegacion(repaso.getCodigoOperario());
		// The extra "*" entry is appended after the users from the same delegacion, so picking it
		// stores "*" as the operator code.
		User all = new User();
		all.setUsername("*");
		all.setName("Asignado en el aparato");
		users.add(all);
		userSpinAdapter = new UserSpinAdapter(NuevoRepasoActivity.this, android.R.layout.simple_spinner_item, users);
        // The tab is restored last, as restoring it runs loadModel, which uses userSpinAdapter.
        if (savedInstanceState!=null)
        	titleIndicator.setCurrentItem(savedInstanceState.getInt("tab", 0));
        
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The Repaso is written to storage here, so a later cancel has a stored record to delete.
        updateModel();
    	
        DataContext.getRepasos().update(repaso);
        outState.putInt("tab", pager.getCurrentItem());
        outState.putInt(PARAM_ID, repaso.getId());
        outState.putString(PARAM_TIPO, tipo);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refills the views on every resume with the current Repaso values.
		loadModel();
	}

	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(NuevoRepasoActivity.this);
		builder.setMessage(isErsce?"¿Desea grabar la incidencia?":"¿Desea grabar el repaso?")
		       .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {
		    		   // When validation fails, saveModel has already shown the errors and the
		    		   // activity stays open for correction.
		    		   if (saveModel()) {
		    			   setResult(Activity.RESULT_OK);
		    			   finish();
		    		   }
		    	   }
		       })
		       .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {
		    		   dialog.cancel();
		    	   }
		       });
		builder.create().show();	
	}

	private void doCancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(NuevoRepasoActivity.this);
		builder.setMessage(isErsce?"¿Desea cancelar la incidencia?":"¿Desea cancelar el repaso?")
		       .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {
		    		   // Deletes the Repaso from storage before finishing, including any copy
		    		   // written by onSaveInstanceState.
		    		   discardModel();
	    			   setResult(Activity.RESULT_CANCELED);
	    			   finish();
		    	   }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {
		    		   dialog.cancel();
		    	   }
		       });
		builder.create().show();	
	}

	private void loadUsers() {
		Spinner select_operarios = (Spinner)findViewById(R.id.select_operario);
		// The spinner is null until the operator page has been inflated; in that case nothing is
		// bound.
		if (select_operarios!=null) {
			select_operarios.setAdapter(userSpinAdapter);
			loadModel();
		}
	}

	private void loadModel() {
		
		ViewUtils.fillString(this, R.id.fechaAviso, java.text.DateFormat.getDateTimeInstance().format(repaso.getFechaRepaso()));
		
		ViewUtils.fillString(this, R.id.codigoAparato, repaso.getCodigoAparato());
		if (isErsce) {
			ViewUtils.setVisibility(this, R.id.lbl_num_incidencia_metro, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.num_incidencia_metro, View.VISIBLE);
		}
		ViewUtils.fillString(this, R.id.num_incidencia_metro, repaso.getNumIncidencia());
		
		// Passes !Company.isGeXXI() as the second flag to getInfo.
		ViewUtils.fillString(this, R.id.infoAparato, aparato==null?repaso.getInfoAparato():aparato.getInfo(true, !Company.isGeXXI(), false));
		// The atrapamiento field is hidden but still filled, so updateModel reads back the
		// unchanged model value.
		ViewUtils.setVisibility(this, R.id.atrapamiento, View.GONE);
		ViewUtils.fillBoolean(this, R.id.atrapamiento, repaso.isAtrapamiento());
		
		ViewUtils.fillBoolean(this, R.id.conflictivo, repaso.isConflictivo());
		ViewUtils.fillBoolean(this, R.id.servicio24h, repaso.isServicio24Horas());
		
		ViewUtils.fillString(this, R.id.persona_contacto, repaso.getPersonaContacto());
		ViewUtils.fillString(this, R.id.telefono_aviso, repaso.getTelefonoContacto());
		ViewUtils.fillString(this, R.id.piso_aviso, repaso.getPisoContacto());

		ViewUtils.fillString(this, R.id.motivo, repaso.getMotivo());
		
		if (repaso.getTipoAviso().equals("N"))
			ViewUtils.fillBoolean(this, R.id.tipoNormal, true);
		else if (repaso.getTipoAviso().equals("S"))
			ViewUtils.fillBoolean(this, R.id.tipoParado, true);
		else if (repaso.getTipoAviso().equals("I"))
			ViewUtils.fillBoolean(this, R.id.tipoIncidencia, true);

		if (Company.isInapelsa()) {
			ViewUtils.setVisibility(this, R.id.conflictivo, View.GONE);
			ViewUtils.setFocusable(this, R.id.servicio24h, false);
		}
		
		// Selects the spinner row whose position the adapter reports for the stored operator code.
		ViewUtils.setSpinnerItem(this, R.id.select_operario, userSpinAdapter.getPosition(repaso.getCodigoOperario()));
		
		if (getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}		

		if (Company.isExcel())
			ViewUtils.setText(this, R.id.servicio24h, getString(R.string.asistencia_24h));
		
	}

	private void updateModel() {
		
		// The next button is consulted only while the result still equals the stored type, so the
		// first button that yields a different value decides it. If the first lookup returns null,
		// the stored type is kept.
		String tipoAviso = ViewUtils.getBooleanView(this, R.id.tipoNormal, "N", repaso.getTipoAviso(), null);
		if (tipoAviso!=null) {
			if (tipoAviso.equals(repaso.getTipoAviso()))
				tipoAviso = ViewUtils.getBooleanView(this, R.id.tipoParado, "S", tipoAviso, null);
			if (tipoAviso!=null && tipoAviso.equals(repaso.getTipoAviso()))
				tipoAviso = ViewUtils.getBooleanView(this, R.id.tipoIncidencia, "I", tipoAviso, null);
			repaso.setTipoAviso(tipoAviso);
		} 

        repaso.setNumIncidencia(ViewUtils.getStringView(this, R.id.num_incidencia_metro, repaso.getNumIncidencia()));
        
		repaso.setAtrapamiento(ViewUtils.getBooleanView(this, R.id.atrapamiento, repaso.isAtrapamiento()));
		repaso.setConflictivo(ViewUtils.getBooleanView(this, R.id.conflictivo, repaso.isConflictivo()));
		repaso.setServicio24Horas(ViewUtils.getBooleanView(this, R.id.servicio24h, repaso.isServicio24Horas()));
		
		repaso.setPersonaContacto(ViewUtils.getStringView(this, R.id.persona_contacto, repaso.getPersonaContacto()));
		repaso.setTelefonoContacto(ViewUtils.getStringView(this, R.id.telefono_aviso, repaso.getTelefonoContacto()));
		repaso.setPisoContacto(ViewUtils.getStringView(this, R.id.piso_aviso, repaso.getPisoContacto()));

		repaso.setMotivo(ViewUtils.getStringView(this, R.id.motivo, repaso.getMotivo()));

		// Null while the operator page was never shown or nothing is selected; the stored operator
		// code is then kept.
		User selectedUser = (User)ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario);
		if (selectedUser!=null)
			repaso.setCodigoOperario(selectedUser.getUsername());
		
	}
	
	/**
	 * Collects every error into one toast. For example, an empty motivo together with an empty
	 * incidence number while isErsce is set shows both lines.
	 */
	private boolean validateModel() {
		
		boolean errores = false;
		String mensaje = "";
		
		if (StringUtils.isEmpty(repaso.getMotivo())) {
			mensaje += "Debe especificar un motivo!\n";
			errores = true;
		}
		
		if (isErsce) {
			if (StringUtils.isEmpty(repaso.getNumIncidencia())) {
				mensaje += "Debe especificar el nº de incidencia del metro!\n";
				errores = true;
			}
		}
		
		if (errores)
			Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
		
		return !errores;
	}
	
	private boolean saveModel() {

		// Reads the views first, because validation checks the model and not the fields.
		updateModel();

		if (!validateModel())
			return false;
		
		// Falls back to the application's operator code when the spinner cleared it.
		if (repaso.getCodigoOperario()==null)
			repaso.setCodigoOperario(DorderelApplication.getCodigoOperario());
		
		// The end date is stamped only on a successful save, after validation.
		repaso.setFechaFin(new Date());
		
		DataContext.getRepasos().update(repaso);
		
		return true;
	}

	private void discardModel() {
		DataContext.getRepasos().delete(repaso);
	}
	
	@Override
	public String getCodigoAparato() {
		return repaso.getCodigoAparato();
	}

	/**
	 * Left empty so the back button does nothing; the activity closes only through the save or
	 * cancel action.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Home action of the action bar; it asks for confirmation before saving.
	 */
	private class SaveAvisoAction extends ActionBar.AbstractAction {
		public SaveAvisoAction() {
			super(R.drawable.ic_menu_edit); 
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}

	}

	/**
	 * Asks for confirmation before deleting the Repaso and closing with RESULT_CANCELED.
	 */
	private class CancelAvisoAction extends ActionBar.AbstractAction {
		public CancelAvisoAction() {
			super(R.drawable.ic_menu_close_clear_cancel); 
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}

	}
	
}
