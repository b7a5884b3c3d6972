package com.dorderel.app;

import android.app.Activity;

/**
 * The maintenance visits screen for Maquinas: the same tabs over EngrasesAparatoList, which lists
 * the visits by device.
 */
public class EngrasesAparatoActivity extends EngrasesActivity {

	@Override
	protected Class<? extends Activity> getListClass() {
		// Only the list class differs from EngrasesActivity; the tabs are inherited.
		return EngrasesAparatoList.class;
	}
}
