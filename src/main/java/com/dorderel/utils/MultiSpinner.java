/*
 * setItems stores the items and a flag array of the same length, and must run before the first
 * click. The dialog edits that same array in place. When the dialog closes, the spinner rebuilds
 * its one-line summary and passes the array itself, not a copy, to the listener.
 */
package com.dorderel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner whose dialog lets several entries be checked. It shows the checked entries, or allText
 * when none is, and hands the checked flags (one per entry, in list order) to its listener when
 * the dialog closes.
 */
public class MultiSpinner extends Spinner {

	public interface MultiSpinnerListener {
		void onItemsSelected(boolean[] selected);
	}

	private List<String> items;
	private boolean[] selected;
	private String allText;
	private MultiSpinnerListener listener;

	public MultiSpinner(Context context) {
		super(context);
	}

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItems(List<String> items, String allText, MultiSpinnerListener listener) {
		// An empty list of initial indices means nothing starts checked, so allText is shown.
		setItems(items, allText, new ArrayList<Integer>(), listener);
	}

	public void setItems(List<String> items, String allText, List<Integer> initValues, MultiSpinnerListener listener) {
		this.items = items;
		this.allText = allText;
		this.listener = listener;
		selected = new boolean[items.size()];
		// initValues are positions in items. An index outside 0..items.size()-1 throws
		// ArrayIndexOutOfBoundsException.
		for (int index : initValues)
			selected[index] = true;
		showSelection();
	}

	@Override
	public boolean performClick() {
		// Ticks are written into selected at once. Closing the dialog any way, OK or back, keeps
		// the changes and triggers the dismiss listener.
		new AlertDialog.Builder(getContext())
				.setMultiChoiceItems(items.toArray(new String[0]), selected,
						(dialog, which, isChecked) -> selected[which] = isChecked)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
				.setOnDismissListener(dialog -> {
					showSelection();
					// listener must not be null. Any change it makes to the array shows the next
					// time the dialog opens.
					listener.onItemsSelected(selected);
				})
				.show();
		return true;
	}

	/**
	 * For items [A, B, C] with flags [true, false, true], the summary is "A, C". With no flag set,
	 * it is allText.
	 */
	private void showSelection() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				if (text.length() > 0)
					text.append(", ");
				text.append(items.get(i));
			}
		}
		// The adapter holds a single row, the summary, so the closed spinner shows the current
		// selection.
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
				new String[]{text.length() > 0 ? text.toString() : allText}));
	}
}
