/*
 * Builds a TabActivity whose tabs each launch the class from getListClass with a list type and the
 * paramTipo filter. paramTipo comes from the saved state when the screen is recreated and from the
 * intent on first launch, and onSaveInstanceState stores it again. The title starts from a
 * Company-dependent default and is replaced for the O, M and F types. Subclasses can override
 * getListClass to reuse the tabs for another list.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncAction;
import com.markupartist.android.widget.ActionBar;

/**
 * Tab screen for the operator's maintenance visits: pending, previous and done tabs over
 * EngrasesList. PARAM_TIPO (Metro, FGC, others) is passed on to each list.
 */
public class EngrasesActivity extends TabActivity {

	public static final String PARAM_TIPO = "PARAM_TIPO";

	private String paramTipo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.engrases_list);

		// Saved state takes precedence over the intent, so a recreated screen keeps the type it
		// was showing.
		if (savedInstanceState != null) {
			paramTipo = savedInstanceState.getString(PARAM_TIPO);
		} else if (getIntent().getExtras() != null) {
			paramTipo = getIntent().getExtras().getString(PARAM_TIPO);
		}

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(Company.isInapelsa() || Company.isTecvalift() ? R.string.main_engrases_inapelsa : R.string.main_engrases);
		// These checks run after the default title is set, so a matching type replaces it and any
		// other type keeps it.
		if (StringUtils.isEquals(paramTipo, "O")) {
			actionBar.setTitle(R.string.mantenimiento_otros);
		} else if (StringUtils.isEquals(paramTipo, "M")) {
			actionBar.setTitle("Mantenimientos Metro");
		} else if (StringUtils.isEquals(paramTipo, "F")) {
			actionBar.setTitle("Mantenimientos FGC");
		}
		actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
		actionBar.addAction(new SyncAction(this));

		addTab("Pendientes", Company.isScoteclift() || Company.isHoistEngineering() ? R.string.pendientes2 : R.string.pendientes,
				R.drawable.ic_menu_notifications, EngrasesList.ACTIVE_LIST_TYPE);
		// Only EngrasesList has the list of previous months
		if (getListClass() == EngrasesList.class) {
			addTab("Anteriores", R.string.anteriores, R.drawable.ic_menu_moreoverflow, EngrasesList.ACTIVE_OLDER_LIST_TYPE);
		}
		addTab("Realizados", R.string.realizados, R.drawable.ic_menu_archive, EngrasesList.ARCHIVED_LIST_TYPE);
		// Tab 0 is the pending tab, since it is added first.
		getTabHost().setCurrentTab(0);

		// Notification 2 announces downloaded visits
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PARAM_TIPO, paramTipo);
	}

	protected Class<? extends Activity> getListClass() {
		return EngrasesList.class;
	}

	private void addTab(String tag, int label, int icon, int listType) {
		Intent intent = new Intent().setClass(this, getListClass());
		intent.putExtra(EngrasesList.LIST_TYPE, listType);
		intent.putExtra(PARAM_TIPO, paramTipo);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getText(label), getResources().getDrawable(icon)).setContent(intent));
	}
}
