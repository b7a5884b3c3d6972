/*
 * Hosts the repasos screen as a tab host with a single "Realizados" tab that embeds RepasosList
 * with list type 2. For Ersce, a repaso type and an incidence type are read from saved state or
 * the launching intent and then reused everywhere. They set the action bar title, are passed to
 * the embedded list, narrow the aparato picker through a SQL condition and are forwarded to the
 * repaso screens. The add action opens the aparato picker, and its result starts either
 * NuevoRepasoActivity or FichaRepasoActivity.
 */
package com.dorderel.app;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.dorderel.utils.StringUtils;
import com.markupartist.android.widget.ActionBar;

/**
 * Pestañas de repasos
 */
public class RepasosActivity extends TabActivity {

    private static final int SELECT_APARATO = 0;

    /**
     * Keys used both as intent extras and as saved-state keys for the two Ersce types.
     */
    public static final String PARAM_TIPO_REPASO = "PARAM_TIPO_REPASO";
    public static final String PARAM_TIPO_INCIDENCIA = "PARAM_TIPO_INCIDENCIA";

    private String tipoRepaso;

	private String tipoIncidencia;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avisos_list);

		// Both types stay null for companies other than Ersce, so the code below treats them as
		// absent.
		tipoRepaso = null;
		tipoIncidencia = null;
		if (Company.isErsce()) {
			// Saved state takes priority over the intent so the types survive recreation. Only the
			// repaso key is checked, and both values are read.
			if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_TIPO_REPASO)) {
				tipoRepaso = savedInstanceState.getString(PARAM_TIPO_REPASO);
				tipoIncidencia = savedInstanceState.getString(PARAM_TIPO_INCIDENCIA);
			} else {
				if (getIntent() != null) {
					Bundle extras = getIntent().getExtras();
					if (extras != null) {
						tipoRepaso = extras.getString(PARAM_TIPO_REPASO);
						tipoIncidencia = extras.getString(PARAM_TIPO_INCIDENCIA);
					}
				}
			}
		}
        
        ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
        // Inapelsa gets a fixed title. Otherwise incidence type "F" or "M" picks the title, and
        // null or any other value falls back to the maintenance title.
        if(Company.isInapelsa())
        	actionbar.setTitle(R.string.main_repasos);
        else if (StringUtils.isEquals(tipoIncidencia, "F"))
			actionbar.setTitle("Incidencias FGC");
        else if (StringUtils.isEquals(tipoIncidencia, "M"))
			actionbar.setTitle("Incidencias Metro");
        else
            actionbar.setTitle("Mantenimientro Metro");

        actionbar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
        actionbar.addAction(new AddRepasoAction());

        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

        // Realizados
        intent = new Intent().setClass(this, RepasosList.class);
        intent.putExtra("LIST_TYPE", 2);
		// The types are forwarded to the embedded list so it can filter by them; both may be null.
		intent.putExtra("PARAM_TIPO_REPASOS", tipoRepaso);
		intent.putExtra(RepasosList.PARAM_TIPO_INCIDENCIAS, tipoIncidencia);

        spec = tabHost.newTabSpec("Realizados").setIndicator(getResources().getText(R.string.realizados),
                res.getDrawable(R.drawable.ic_menu_archive))
                .setContent(intent);
        tabHost.addTab(spec);

        tabHost.setCurrentTab(0);

        NotificationManager notifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted with id 7 when this screen opens.
        notifyMgr.cancel(7);

    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (Company.isErsce()) {
			outState.putString(PARAM_TIPO_REPASO, tipoRepaso);
			outState.putString(PARAM_TIPO_INCIDENCIA, tipoIncidencia);
		}
	}
    
    private void nuevoRepaso() {
		// Selección aparato
		final Intent intent = new Intent(this, AparatosActivity.class);
		if (Company.isErsce()) {
			// Ersce may pick an existing aparato, limited to the incidence type when one is set;
			// other companies may only create.
			intent.putExtra("CREATE_ONLY", false);
			if (!StringUtils.isEmpty(tipoIncidencia))
				intent.putExtra("PARAM_CUSTOM_WHERE", "tipoTelefono = '"+tipoIncidencia.replace("'", "''")+"'");
		} else
			intent.putExtra("CREATE_ONLY", true);
		startActivityForResult(intent, SELECT_APARATO);
	}
	
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
    	super.onActivityResult(reqCode, resCode, data);
    	switch (reqCode) {
    	case SELECT_APARATO:
    		if (resCode == RESULT_OK) {
				String codigoAparato = data.getStringExtra("CodigoAparato");
				String barcode = data.getStringExtra("BARCODE");
    			// SoloCrear decides the target screen. True opens NuevoRepasoActivity with type
    			// "A", while false or a missing extra opens FichaRepasoActivity.
    			boolean soloCrear = data.getBooleanExtra("SoloCrear", false);
    			Intent intent;
    			if (soloCrear) {
    				intent = new Intent(this, NuevoRepasoActivity.class);
    				intent.putExtra("TIPO_NUEVO", "A");
				}
    			else {
					intent = new Intent(this, FichaRepasoActivity.class);
				}
				intent.putExtra("CODIGO_APARATO", codigoAparato);
				intent.putExtra("BARCODE", barcode);
				// The types are forwarded only for Ersce, matching where they were loaded.
				if (Company.isErsce()) {
					intent.putExtra(PARAM_TIPO_REPASO, tipoRepaso);
					intent.putExtra(PARAM_TIPO_INCIDENCIA, tipoIncidencia);
				}
    			startActivity(intent);
    		}
    		break;
    	}
    }
    
    private class AddRepasoAction extends ActionBar.AbstractAction {
		
		public AddRepasoAction() {
			super(R.drawable.ic_menu_add);
		}
		
		@Override
		public void performAction(View view) {
			nuevoRepaso();
		}
	}

}
