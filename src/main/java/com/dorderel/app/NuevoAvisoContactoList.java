/*
 * Shows the contacts linked to one apparatus, whose code comes from the saved state or the
 * launching intent, and rebuilds the list adapter on every resume. fillItems picks the source list
 * by configuration: contacts by apparatus code, or contacts of the apparatus's client. For APM it
 * loads a combined list, narrows it by the type spinner, and lets the search box filter the
 * current adapter. editContacto, called by the adapter or the add action, opens the contact form
 * with the apparatus code. For Fersa, selectContacto returns the chosen contact's name, phones and
 * floor as this activity's result and closes it.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dorderel.app.adapters.ContactosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnItemClickListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class NuevoAvisoContactoList extends ListActivity implements OnEditContactoListener, OnItemClickListener {
	/**
	 * The same key is used for the launching intent, the saved state and the extra passed on to
	 * the contact form.
	 */
	public static String PARAM_CODIGO_APARATO = "PARAM_CODIGO_APARATO";

	private ContactosAdapter adapter;
	private EditText filterText;
	private String codigoAparato;
	private Aparato aparato;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactos_list);

		ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
		bar.setTitle(R.string.contactos);
		bar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
		bar.addAction(new SyncAction(this));
		// The add button appears when contact editing is enabled globally or for the listed
		// companies, whatever that flag says.
		if (DorderelApplication.isModificarContactos() || Company.isRamasest() || Company.isAkasha() || Company.isValls())
			bar.addAction(new AddContactoAction());

		// Saved state takes priority over the intent, so the code survives recreation. If neither
		// supplies it, codigoAparato stays null and is still used for the lookup below.
		if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_CODIGO_APARATO)) {
			codigoAparato = savedInstanceState.getString(PARAM_CODIGO_APARATO);
		} else {
			if (getIntent() != null) {
				Bundle extras = getIntent().getExtras();
				if (extras != null)
					codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
			}
		}

		// aparato may be null, and fillItems checks it before every dereference.
		aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);

		if (Company.isAPM()) {
			ViewUtils.setVisibility(this, R.id.spTipoContacto, View.VISIBLE);
			// These labels are compared literally in fillItems. If one is renamed here only, that
			// choice falls through to the all-contacts branch.
			ViewUtils.setSpinnerAdapter(this, R.id.spTipoContacto, new String[] { "Todos los contactos", "Contactos contrato", "Contactos cliente", "Contactos administrador" });
			ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.spTipoContacto, new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Each selection builds a new adapter, which starts unfiltered even if the
					// search box already holds text.
					fillItems();
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			filterText = (EditText) findViewById(R.id.search_box);
			filterText.setVisibility(View.VISIBLE);
			filterText.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The adapter is null until the first fillItems call in onResume.
					if (adapter != null)
						adapter.getFilter().filter(s);
				}

				public void afterTextChanged(Editable s) {
				}
			});
		}

		getListView().setDividerHeight(2);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PARAM_CODIGO_APARATO, codigoAparato);
	}

	@Override
	protected void onResume() {
		// Reloading on every resume makes changes saved in the contact form show up on return.
		fillItems();
		super.onResume();
	}

	private void fillItems() {
		List<Contacto> contactos = null;
		// The apparatus code is used when contacts are configured per apparatus or the apparatus
		// record was not found. Otherwise the apparatus's client code is used.
		if (DorderelApplication.getConfig().isContactosPorAparato() || aparato == null)
			contactos = DataContext.getContactos().getByCodigoAparato(codigoAparato);
		else
			contactos = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());

		// For APM this replaces whatever list was loaded above, and it dereferences aparato, so it
		// only runs when the apparatus is known.
		if (Company.isAPM() && aparato != null)
			contactos = DataContext.getContactos().getAPM(aparato.getCodigoCliente(), aparato.getCodigoAdmin(), aparato.getGuiasContrapeso());

		if (Company.isAPM()) {
			String tipoContacto = (String) ViewUtils.getSpinnerSelectionItem(this, R.id.spTipoContacto);
			final List<Contacto> contactosFiltrados = new ArrayList<Contacto>();
			// Example: if aparato's guiasContrapeso is "C1", only contacts whose non-empty
			// contract code equals "C1" are kept.
			if (tipoContacto.equals("Contactos contrato"))
				for (Contacto contacto : contactos) {
					if (aparato != null && !contacto.getCodigoContrato().isEmpty() && contacto.getCodigoContrato().equals(aparato.getGuiasContrapeso()))
						contactosFiltrados.add(contacto);
				}
			else if (tipoContacto.equals("Contactos cliente"))
				for (Contacto contacto : contactos) { // Filtramos solo
														// contactos con
														// CodigoContrato
														// vacio y mismo
														// codigo de cliente
					if (aparato != null && contacto.getCodigoContrato().isEmpty() && StringUtils.isEquals(aparato.getCodigoCliente(), contacto.getCodigoCliente()))
						contactosFiltrados.add(contacto);
				}
			else if (tipoContacto.equals("Contactos administrador"))
				for (Contacto contacto : contactos) {
					// Keeps contacts whose non-empty admin code matches the apparatus's admin
					// code.
					if (aparato != null && !contacto.getCodigoAdmin().isEmpty() && StringUtils.isEquals(aparato.getCodigoAdmin(), contacto.getCodigoAdmin()))
						contactosFiltrados.add(contacto);
				}
			else
				contactosFiltrados.addAll(contactos); // Añadir todos los
														// contactos
			contactos = contactosFiltrados;
		}

		// The read-only flag is the inverse of the global edit setting. This activity serves as
		// both the edit listener and the click listener.
		adapter = new ContactosAdapter(this, R.layout.contactos_row, contactos, !DorderelApplication.isModificarContactos(), this, this);
		setListAdapter(adapter);
	}

	@Override
	public void editContacto(Contacto contacto) {
		Intent intent = new Intent(this, FichaContactoActivity.class);
		// A null contact, sent by the add action, adds no PARAM_ID extra.
		if (contacto != null)
			intent.putExtra("PARAM_ID", contacto.getId());
		intent.putExtra(PARAM_CODIGO_APARATO, codigoAparato);
		startActivity(intent);
	}

	@Override
	public void selectContacto(Contacto contacto) {
		// For every other company, selecting a contact does nothing. A null contact also does
		// nothing.
		if (Company.isFersa()) {
			Intent intent = new Intent(this, NuevoAvisoActivity.class);
			if (contacto != null) {
				Bundle extras = new Bundle();
				extras.putString("PARAM_CONTACTO", contacto.getNombre());
				extras.putString("PARAM_TELEFONO", contacto.getTelefono());
				extras.putString("PARAM_PISO", contacto.getPiso());
				extras.putString("PARAM_TELEFONO_TWO", contacto.getTelefono2());
				intent.putExtras(extras);
				// The intent only carries the extras. The result goes to whichever activity
				// started this one for a result.
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	private class AddContactoAction extends ActionBar.AbstractAction {
		public AddContactoAction() {
			super(R.drawable.ic_menu_add);
		}

		public void performAction(View view) {
			editContacto(null);
		}
	}

}
