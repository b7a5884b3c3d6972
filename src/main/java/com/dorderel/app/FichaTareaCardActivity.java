/*
 * Shows and edits a Card as a task. onCreate loads the card by id and, optionally, an Aparato by
 * code, taking saved state first and the intent extras second. onResume fills the views, looking
 * up the Cliente through the aparato or through the card's client id. Saving goes through a
 * confirmation dialog, copies the views into the card, marks it pending transfer and stores it;
 * cancel and back close the screen without storing anything. The save action is offered only while
 * the card has no end date.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Card;
import com.dorderel.models.Cliente;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.Date;

public class FichaTareaCardActivity extends Activity {
	public static final String PARAM_ID_CARD = "PARAM_ID_CARD";
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";

	private Card card;
	private Aparato aparato;
	private Cliente cliente;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cards_tareas_edit);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Tarea");
		actionBar.addAction(new CancelTareaAction());

		if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID_CARD)) {
			card = DataContext.getCards().getById(savedInstanceState.getInt(PARAM_ID_CARD));
			aparato = DataContext.getAparatos().getByCodigoAparato(savedInstanceState.getString(PARAM_CODIGO_APARATO));
		}

		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if (card == null && bundle.containsKey(PARAM_ID_CARD))
					card = DataContext.getCards().getById(bundle.getInt(PARAM_ID_CARD));

				if (aparato == null && bundle.containsKey(PARAM_CODIGO_APARATO))
					aparato = DataContext.getAparatos().getByCodigoAparato(bundle.getString(PARAM_CODIGO_APARATO));
			}
		}

		// card is dereferenced without a check, so callers must pass the id of an existing card.
		if (card.getFechaFin() == null)
			actionBar.setHomeAction(new SaveTareaAction());
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadModel();
	}

	/**
	 * Back behaves like cancel: the screen closes without storing.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	private void loadModel() {
		if (card != null) {
			// When no aparato was passed, the card's aparato id is used as the lookup code.
			if (aparato == null && card.getAparatoId() != null) {
				aparato = DataContext.getAparatos().getByCodigoAparato(card.getAparatoId());
			}

			String detail = "";
			// The aparato's client wins over the card's client id. If neither applies, cliente
			// keeps its previous value and infoAparato is left unchanged.
			if (aparato != null) {
				cliente = DataContext.getClientes().getByCodigo(aparato.getCodigoCliente());
			} else if (card.getClienteId() != null) {
				cliente = DataContext.getClientes().getByCodigo(card.getClienteId());
			}

			if (cliente != null) {
				detail = String.format("%s - %s", cliente.getCodigo(), cliente.getNombre());
				ViewUtils.fillString(this, R.id.infoAparato, detail);
			}

			// The text reads "dd/MM/yyyy - hora", combining the card's date with its stored hora
			// string.
			detail = String.format("%s - %s",
					DateFormat.format("dd/MM/yyyy", card.getFecha()),
					card.getHora());

			ViewUtils.fillString(this, R.id.fecha, detail);
			ViewUtils.fillString(this, R.id.tarea, card.getDescripcion());
			ViewUtils.fillString(this, R.id.solucion, card.getSolucion());

			// For these Company checks, the tarea view is overwritten with the description plus a
			// contact block. For example, description X, contact P and phone T yields "X \nDatos
			// contacto:\nP - T". updateModel then saves that whole text back as the description.
			if (Company.isRPA() || Company.isRpaAutmatismos()) {
				// A description saved from this view already ends with a contact block; show it once.
				String descripcion = card.getDescripcion();
				// The marker has to match the separator written below character for character;
				// otherwise every save would append another block.
				int marca = descripcion != null ? descripcion.indexOf(" \nDatos contacto:\n") : -1;
				if (marca >= 0)
					descripcion = descripcion.substring(0, marca);
				detail = String.format("%s \n%s\n%s - %s", descripcion, "Datos contacto:",
						card.getPersonaContacto() != null ? card.getPersonaContacto() : "",
						card.getTelefonoContacto() != null ? card.getTelefonoContacto() : "");
				ViewUtils.fillString(this, R.id.tarea, detail);
			}

			// The box reflects only whether an end date exists.
			ViewUtils.fillBoolean(this, R.id.finalizado, card.getFechaFin() == null ? false : true);
		}
	}

	private void updateModel() {
		card.setDescripcion(ViewUtils.getStringView(this, R.id.tarea, card.getDescripcion()));
		// Every save marks the card pending transfer, even when nothing was edited.
		card.setPendienteTraspaso(true);

		// A ticked box stamps FechaFin with the current time. An unticked box never clears an
		// existing date.
		boolean finalizado = ViewUtils.getBooleanView(this, R.id.finalizado, card.getFechaFin() != null);
		if (finalizado)
			card.setFechaFin(new Date());

		card.setSolucion(ViewUtils.getStringView(this, R.id.solucion, card.getSolucion()));
	}

	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea grabar la tarea?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (saveModel()) {
							setResult(RESULT_OK);
							finish();
						}
					}
				}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Nothing is created by this screen, so cancelling has nothing to delete.
	 */
	private void doCancel() {
		finish();
	}

	private boolean saveModel() {
		updateModel();

		if (!validateModel())
			return false;

		DataContext.getCards().update(card);

		return true;
	}

	/**
	 * There are no rules here, so saveModel always stores the card.
	 */
	private boolean validateModel() {
		return true;
	}


	private class CancelTareaAction extends ActionBar.AbstractAction {
		public CancelTareaAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}

	private class SaveTareaAction extends ActionBar.AbstractAction {
		public SaveTareaAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}
}
