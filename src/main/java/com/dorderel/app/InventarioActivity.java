package com.dorderel.app;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.markupartist.android.widget.ActionBar;

/**
 * Inventory screen with two tabs that host InventariosList: LIST_TYPE 0 for pending and 1 for
 * completed.
 */
public class InventarioActivity extends TabActivity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventarios_list);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.inventarios);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));

		TabHost tabHost = getTabHost();  // The activity TabHost
		Resources res = getResources(); // Resources object to get Drawables
		TabHost.TabSpec spec;  // Resusable TabSpec for each tab
		Intent intent;  // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, InventariosList.class);
        intent.putExtra("LIST_TYPE", 0);
		spec = tabHost.newTabSpec("Pendientes").setIndicator(getResources().getText(R.string.pendientes),
						res.getDrawable(R.drawable.ic_menu_notifications))
				.setContent(intent);
		tabHost.addTab(spec);

		// Do the same for the other tabs
		intent = new Intent().setClass(this, InventariosList.class);
        intent.putExtra("LIST_TYPE", 1);
		spec = tabHost.newTabSpec("Realizadas").setIndicator(getResources().getText(R.string.realizadas),
						res.getDrawable(R.drawable.ic_menu_archive))
				.setContent(intent);
		tabHost.addTab(spec);

		// The pending tab is always selected when the screen opens.
		tabHost.setCurrentTab(0);
	}

    /**
     * This action is never added to the action bar in onCreate, so there is no add button on this
     * screen.
     */
    private class AddInventarioAction extends ActionBar.AbstractAction {
        public AddInventarioAction() {
            super(R.drawable.ic_menu_add);
        }

        public void performAction(View view) {
			Intent i = new Intent(InventarioActivity.this, FichaInventarioActivity.class);
			startActivity(i);
        }
   }

}
