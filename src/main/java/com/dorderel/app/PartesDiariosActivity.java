/*
 * Shows daily reports in two tabs, both backed by PartesDiariosList, with a LIST_TYPE extra
 * choosing pending or done entries. A "+" action opens ParteDiarioActivity to start a new report.
 * Creation is refused with a toast while the current operator still has an active daily report.
 */
package com.dorderel.app;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.dorderel.data.DataContext;
import com.markupartist.android.widget.ActionBar;

public class PartesDiariosActivity extends TabActivity {
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.avisos_list);
	        
	        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
	        actionBar.setTitle("Partes Diarios");
	        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
	        actionBar.addAction(new AddParteAction());
	        
	        Resources res = getResources(); // Resource object to get Drawables
		    TabHost tabHost = getTabHost();  // The activity TabHost
		    TabHost.TabSpec spec;  // Reusable TabSpec for each tab
		    Intent intent;  // Reusable Intent for each tab
		    
		    // Pendientes
		    intent = new Intent().setClass(this, PartesDiariosList.class);
		    // PartesDiariosList reads this extra in onCreate and lists active entries.
		    intent.putExtra(PartesDiariosList.LIST_TYPE, PartesDiariosList.ACTIVE_LIST_TYPE);
		    spec = tabHost.newTabSpec("Pendientes").setIndicator(getResources().getText(R.string.pendientes), res.getDrawable(R.drawable.ic_menu_notifications)).setContent(intent);
		    tabHost.addTab(spec);
		    
		    // Realizados
		    intent = new Intent().setClass(this, PartesDiariosList.class);
		    // The same list class shows the non-active entries under this value.
		    intent.putExtra(PartesDiariosList.LIST_TYPE, PartesDiariosList.ARCHIVED_LIST_TYPE);
		    spec = tabHost.newTabSpec("Realizados").setIndicator(getResources().getText(R.string.realizados), res.getDrawable(R.drawable.ic_menu_archive)).setContent(intent);
		    tabHost.addTab(spec);
		    
		    tabHost.setCurrentTab(0);
	    }
	  
	    private void nuevoParte() {
	    	// The check is made per operator code, so pending reports of other operators do not
	    	// block this one.
	    	if (DataContext.getPartesDiarios().hasActive(DorderelApplication.getCodigoOperario())) {
	    		Toast.makeText(this, "Antes de crear un nuevo parte diario debe finalizar los pendientes!", Toast.LENGTH_LONG).show();
	    		return;
	    	}
	    	
	    	Intent i = new Intent(this, com.dorderel.app.ParteDiarioActivity.class);
	    	// Started without a request code; no result is read back here.
	    	startActivity(i);
	    }
	    
	    /**
	     * The action bar "+" button, which calls nuevoParte.
	     */
	    private class AddParteAction extends ActionBar.AbstractAction {
			public AddParteAction() {
				super(R.drawable.ic_menu_add);
			}
			
			@Override
			public void performAction(View view) {
				nuevoParte();
			}
		}
}
