package com.dorderel.app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.app.R;
import com.dorderel.app.fragments.interfaces.SpinnerDialogCallback;

/**
 * Pide una delegación de la lista y la entrega al callback; sin elegir ninguna muestra el error y
 * sigue abierto.
 */
public class DelegacionAlertDialogFragment extends DialogFragment {
	private static final String ARG_ITEMS = "items";
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_ERROR = "error";

	private SpinnerDialogCallback callback;
	private Spinner spinner;

	public static DelegacionAlertDialogFragment newInstance(SpinnerDialogCallback callback, String[] items,
			String title, String message, String error) {
		DelegacionAlertDialogFragment fragment = new DelegacionAlertDialogFragment();
		fragment.callback = callback;
		Bundle args = new Bundle();
		args.putStringArray(ARG_ITEMS, items);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_ERROR, error);
		fragment.setArguments(args);
		fragment.setCancelable(false);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(getActivity());
		message.setText(args.getString(ARG_MESSAGE));
		spinner = new Spinner(getActivity());
		spinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
				args.getStringArray(ARG_ITEMS)));
		layout.addView(message);
		layout.addView(spinner);

		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString(ARG_TITLE))
				.setView(layout)
				.setPositiveButton(R.string.Aceptar, null)
				.setNegativeButton(R.string.cancel, null)
				.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restaurado tras recrear la actividad, el callback se ha perdido: quien lo abrió muestra
		// otro diálogo al crearse, y este se cierra para no perder la delegación elegida.
		if (callback == null) {
			dismiss();
			return;
		}
		// El boton aceptar solo cierra con una delegación elegida.
		((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
			Object selection = spinner.getSelectedItem();
			if (selection == null) {
				Toast.makeText(getActivity(), getArguments().getString(ARG_ERROR), Toast.LENGTH_LONG).show();
				return;
			}
			if (callback != null) {
				callback.onSelectionConfirmed(selection.toString());
			}
			dismiss();
		});
	}
}
