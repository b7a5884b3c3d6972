package com.dorderel.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorderel.models.LineaFaseOT;

import java.util.List;

/**
 * The phases with their finish button, as FasesFinOTAdapter; a tap on a phase row asks the
 * listener to open that phase's photos.
 */
public class FasesOTAdapter extends FasesFinOTAdapter {

	/**
	 * Implemented by the screen that opens the photos of a phase.
	 */
	public interface IFasesOTAdaptenerListener {
		void onLineaFaseFoto(LineaFaseOT ot);
	}

	private IFasesOTAdaptenerListener listener;

	public FasesOTAdapter(Context context, int resource, List<LineaFaseOT> items, boolean readOnly, IFasesOTAdaptenerListener listener) {
		super(context, resource, items, readOnly);
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent class binds the row and its finish button.
		View view = super.getView(position, convertView, parent);
		final LineaFaseOT item = getItem(position);
		// The listener is set on every bind, so a recycled row opens the phase it shows now. The
		// listener must not be null.
		view.setOnClickListener(v -> listener.onLineaFaseFoto(item));
		return view;
	}
}
