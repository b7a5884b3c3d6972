/*
 * Binds each Cilindro to four text fields and a remove button, and writes every change straight to
 * DataContext.getExtintores(). The four field watchers are attached once per inflated row. They
 * find the cylinder to write through the field's tag, which getView swaps on each bind, so a
 * recycled row edits the item it currently shows. Removal asks for confirmation, then drops the
 * item from the list and deletes it from the store.
 */
package com.dorderel.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Cilindro;

import java.util.List;

/**
 * Cylinders of an extinguishing unit, edited in place: l1 gas, l2 number, l3 month and l4 year.
 * The screen does not save them, so each edit and removal is stored at once.
 */
public class CilindrosAdapter extends ArrayAdapter<Cilindro> {

	/**
	 * The order matters: a field's position in this array is the index FieldWatcher uses, and it
	 * matches the order of values in getView.
	 */
	private static final int[] FIELDS = {R.id.l1, R.id.l2, R.id.l3, R.id.l4};

	int resource;
	private boolean readOnly;

	public CilindrosAdapter(Context context, int resource, List<Cilindro> items, boolean readOnly) {
		super(context, resource, items);
		this.resource = resource;
		this.readOnly = readOnly;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Cilindro item = getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			for (int i = 0; i < FIELDS.length; i++) {
				TextView field = (TextView) convertView.findViewById(FIELDS[i]);
				// The watcher is tied to the field and its position, not to an item, since the row
				// is reused for other cylinders.
				field.addTextChangedListener(new FieldWatcher(field, i));
				field.setEnabled(!readOnly);
			}
		}

		String[] values = {item.getL_GAS(), item.getL_NUM(), item.getL_MES(), item.getL_EJE()};
		for (int i = 0; i < FIELDS.length; i++) {
			TextView field = (TextView) convertView.findViewById(FIELDS[i]);
			// The tag is cleared while the text is loaded, so loading does not count as an edit.
			field.setTag(null);
			field.setText(values[i]);
			// From here on, user typing in this field updates this cylinder.
			field.setTag(item);
		}

		View btnRemove = convertView.findViewById(R.id.btnRemove);
		if (readOnly) {
			btnRemove.setVisibility(View.GONE);
		} else {
			btnRemove.setOnClickListener(v -> new AlertDialog.Builder(getContext())
					.setMessage("¿Desea quitar el cilindro?")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("Sí", (dialog, id) -> {
						remove(item);
						DataContext.getExtintores().deleteCilindro(item);
					})
					.setNegativeButton("Cancelar", (dialog, id) -> dialog.cancel())
					.show());
		}
		return convertView;
	}

	private static class FieldWatcher implements TextWatcher {
		private final TextView field;
		private final int index;

		FieldWatcher(TextView field, int index) {
			this.field = field;
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			Cilindro cilindro = (Cilindro) field.getTag();
			if (cilindro == null)
				return;
			// Every keystroke saves: typing "12" into l3 stores L_MES as "1" and then as "12".
			String value = s.toString();
			// Index 3, the last field, falls to the else branch and sets L_EJE.
			if (index == 0) cilindro.setL_GAS(value);
			else if (index == 1) cilindro.setL_NUM(value);
			else if (index == 2) cilindro.setL_MES(value);
			else cilindro.setL_EJE(value);
			DataContext.getExtintores().update(cilindro);
		}
	}
}
