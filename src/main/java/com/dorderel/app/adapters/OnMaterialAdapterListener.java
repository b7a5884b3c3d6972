/*
 * Callback contract for reporting that a Material was updated or removed.
 */
package com.dorderel.app.adapters;

import com.dorderel.models.Material;

public abstract class OnMaterialAdapterListener {
	public abstract void onUpdateMaterial(Material item);
	public abstract void onRemoveMaterial(Material item);
}
