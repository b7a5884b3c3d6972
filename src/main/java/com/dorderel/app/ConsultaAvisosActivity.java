/*
 * Builds a read-only list of open notices once, in onCreate. An apparatus code in the intent
 * selects that apparatus's notices and a title naming it; otherwise the logged-in operator's
 * notices are loaded.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.os.Bundle;

import com.dorderel.app.adapters.AvisosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aviso;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

/**
 * Read-only list of the open notices of the apparatus in PARAM_CODIGO_APARATO, or of the operator
 * when no apparatus is given.
 */
public class ConsultaAvisosActivity extends ListActivity {

	public static final String PARAM_CODIGO_APARATO = "PARAM_CODIGO_APARATO";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fichajes);

		String codigoAparato = getIntent().getStringExtra(PARAM_CODIGO_APARATO);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(codigoAparato != null ? "Avisos pendientes " + codigoAparato : "Avisos pendientes");

		getListView().setDividerHeight(1);
		ViewUtils.fillString(this, android.R.id.empty, "No hay avisos pendientes");

		// The list is loaded only here and is not reloaded on resume; reopening the screen reads
		// it again.
		List<Aviso> avisos = codigoAparato != null
				? DataContext.getAvisos().getAllActiveByCodigoAparato(codigoAparato)
				: DataContext.getAvisos().getAllActive(DorderelApplication.getCodigoOperario(), false);
		setListAdapter(new AvisosAdapter(this, R.layout.avisos_consulta_row, avisos, true));
	}
}
