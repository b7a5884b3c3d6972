package com.dorderel.app;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.dorderel.utils.SyncAction;
import com.markupartist.android.widget.ActionBar;

/**
 * Tab host for tasks: a pending tab and a done tab, both backed by TareasList with a different
 * LIST_TYPE.
 */
public class TareasActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.avisos_list);
        ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.tareas);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
		// The sync button is offered only for these two companies. Adding a task is always
		// available.
		if (Company.isRamaseGa() || Company.isAlapont())
			actionBar.addAction(new SyncAction(this));
		actionBar.addAction(new AddTareaAction());
        
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, TareasList.class);
        // The pending tab passes ACTIVE_LIST_TYPE (0) and the done tab ARCHIVED_LIST_TYPE (1).
        // These are TareasList's constants, not the budget list's.
        intent.putExtra(TareasList.LIST_TYPE, TareasList.ACTIVE_LIST_TYPE);
        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("Pendientes").setIndicator(getResources().getText(R.string.pendientes),
                          res.getDrawable(R.drawable.ic_menu_notifications))
                      .setContent(intent);
        tabHost.addTab(spec);        


        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, TareasList.class);
        intent.putExtra(TareasList.LIST_TYPE, TareasList.ARCHIVED_LIST_TYPE);
        spec = tabHost.newTabSpec("Realizadas").setIndicator(getResources().getText(R.string.realizadas),
                          res.getDrawable(R.drawable.ic_menu_archive))
                      .setContent(intent);
        tabHost.addTab(spec);        

        
        // Index 0 is the pending tab because it was added first. Reordering the addTab calls
        // changes which tab opens.
        tabHost.setCurrentTab(0);
        
        NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Cancel the persistent notification.
        mNM.cancel(8);
        
    }
    
    
  	private void nuevaTarea() {
		Intent i = new Intent(this, FichaTareaActivity.class);
        startActivity(i);
	}
	
	private class AddTareaAction extends ActionBar.AbstractAction {
		public AddTareaAction() {
			super(R.drawable.ic_menu_add);
		}
		
		@Override
		public void performAction(View view) {
			nuevaTarea();
		}
	}
	
    


}
