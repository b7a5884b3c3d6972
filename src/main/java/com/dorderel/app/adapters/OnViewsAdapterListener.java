/*
 * Callback contract for each item view created at a position and for the end of loading.
 */
package com.dorderel.app.adapters;

import android.view.View;

public abstract class OnViewsAdapterListener {
	public abstract void onInstatiateItem(View item, int position);
	public abstract void onViewsLoaded();
}
