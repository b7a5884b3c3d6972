// Stand-in for the nabinbhandari Android-Permissions library (not served by any registry): the
// callbacks that Permissions.check calls.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import java.util.ArrayList;

public abstract class PermissionHandler {

	public abstract void onGranted();

	/**
	 * Does nothing here; the library's default shows a denial toast.
	 */
	public void onDenied(Context context, ArrayList<String> deniedPermissions) {
	}
}
