/*
 * Shows a read-only record for one device in two tabs, its details and its contacts, found by the
 * code passed in CODIGO_APARATO. onCreate builds the action bar, fetches the device once into the
 * aparato field and sets up the pager. The views are filled only when the adapter reports that its
 * pages are loaded, through loadModel. If no device matches the code, both tabs stay empty.
 */
package com.dorderel.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.ContactosAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBar.AbstractAction;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

/**
 * Ficha de consulta de un aparato (CODIGO_APARATO): sus datos y sus contactos.
 */
public class FichaAparatoActivity extends Activity {
	/**
	 * Intent extra key for the device code; its value goes straight to getByCodigoAparato.
	 */
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";

	/**
	 * Page layouts and tab titles are matched by index, so both arrays must keep the same length
	 * and order.
	 */
	private static final int[] CONTENT_VIEWS = { R.layout.aparatos_ficha, R.layout.contactos };
	private static final int[] CONTENT_TITLES = { R.string.aparato, R.string.contactos };

	private Aparato aparato;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.aparato);
		actionBar.setHomeAction(new AbstractAction(R.drawable.ic_menu_back) {
			@Override
			public void performAction(View view) {
				finish();
			}
		});

		aparato = DataContext.getAparatos().getByCodigoAparato(getIntent().getStringExtra(PARAM_CODIGO_APARATO));

		ViewsAdapter viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onInstatiateItem(View view, int position) {
			}

			@Override
			public void onViewsLoaded() {
				loadModel();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// Keeping every page alive lets loadModel find the views on both tabs, not only on the
		// visible one.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);
		TabPageIndicator titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
	}

	private void loadModel() {
		// A code with no matching device leaves the fields empty instead of failing on a null
		// device.
		if (aparato == null) {
			return;
		}
		ViewUtils.fillString(this, R.id.codigoAparato, aparato.getCodigoAparato());
		ViewUtils.fillString(this, R.id.infoAparato, aparato.getInfo(true, !Company.isGeXXI(), true));
		ViewUtils.fillString(this, R.id.observaciones, aparato.getObservaciones());
		ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservacionesPDA());

		// The contacts layout is reused here as a read-only list, so its add button and search box
		// are hidden.
		ViewUtils.setVisibility(this, View.GONE, R.id.btnAddContacto, R.id.search_box);
		// Both flags come from the application config and Company and are passed unchanged to the
		// contacts lookup, which decides from them which contacts belong to this device.
		List<Contacto> contactos = DataContext.getContactos().getByAparato(aparato,
				DorderelApplication.getConfig().isContactosPorAparato(), Company.isIncluirContactosAdmin());
		ListView listView = (ListView) findViewById(R.id.list_contactos);
		listView.setAdapter(new ContactosAdapter(this, R.layout.contactos_row, contactos, true, null));
	}
}
