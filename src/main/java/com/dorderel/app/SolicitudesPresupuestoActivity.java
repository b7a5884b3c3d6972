/*
 * Tabbed screen for budget requests. One list tab shows pending requests, a second list tab for
 * sent requests is added only under the Asvall flag, and a final tab loads a server page in
 * OnlineActivity for the current operator. An action-bar button opens a blank request form.
 */
package com.dorderel.app;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.markupartist.android.widget.ActionBar;

public class SolicitudesPresupuestoActivity extends TabActivity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.avisos_list);

	    ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Solicitudes de Presupuesto");
	    
		ActionBar.Action homeAction = new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home);
        actionBar.setHomeAction(homeAction);
        actionBar.addAction(new AddSolicitudAction());
		
		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;
		
		intent = new Intent().setClass(this, SolicitudesPresupuestoList.class);
		// SolicitudesPresupuestoList reads LIST_TYPE to choose what it lists: 1 here, and 3 for
		// the optional sent tab.
		intent.putExtra("LIST_TYPE", 1);
		spec = tabHost.newTabSpec("Pendientes").setIndicator(getResources().getText(R.string.pendientes),
				res.getDrawable(R.drawable.ic_menu_notifications))
				.setContent(intent);
		tabHost.addTab(spec);

		if (Company.isAsvall()) {
			intent = new Intent().setClass(this, SolicitudesPresupuestoList.class);
			intent.putExtra("LIST_TYPE", 3);
			spec = tabHost.newTabSpec("Enviadas").setIndicator("Enviadas",
					res.getDrawable(R.drawable.ic_menu_send))
					.setContent(intent);
			tabHost.addTab(spec);
		}
		
		intent = new Intent().setClass(this, OnlineActivity.class);
		// The operator code is appended to the service URL as a query parameter exactly as
		// returned, with no encoding.
		intent.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/SolicitudPresupuestos?codigoOperario=" + DorderelApplication.getCodigoOperario());
		intent.putExtra("PARAM_HIDE_TITLE", true);
		spec = tabHost.newTabSpec("Realizado Pres.").setIndicator("Realizado Pres.",
				res.getDrawable(R.drawable.ic_menu_archive))
				.setContent(intent);
		tabHost.addTab(spec);

		// Tab 0 is always the pending tab, because it is added first whatever the flags.
		tabHost.setCurrentTab(0);
	}
	
	/**
	 * Opens the request form with PARAM_IS_NEW set to true, so it starts as a new request rather
	 * than an existing one.
	 */
	private void nuevaSolicitud() {
		final Intent intent = new Intent(this, FichaSolicitudesPresupuesto.class);
		intent.putExtra("PARAM_IS_NEW", true);
		startActivity(intent);		
	}
	
	/**
	 * Action-bar button with an add icon. Pressing it calls nuevaSolicitud.
	 */
	private class AddSolicitudAction extends ActionBar.AbstractAction {
        public AddSolicitudAction() {
            super(R.drawable.ic_menu_add);
        }
        @Override
        public void performAction(View view) {
        	nuevaSolicitud();
        }
    }
	
}
