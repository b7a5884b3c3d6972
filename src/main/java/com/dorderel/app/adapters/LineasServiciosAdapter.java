package com.dorderel.app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One text row per service of a device (the pieces of its comma-separated list).
 */
public class LineasServiciosAdapter extends ArrayAdapter<String> {

	/**
	 * This relies on ArrayAdapter's own binding, so the layout's root must be a TextView that
	 * shows each string as it is.
	 */
	public LineasServiciosAdapter(Context context, int resource, List<String> servicios) {
		super(context, resource, servicios);
	}
}
