// Stand-in for the nabinbhandari Android-Permissions library (not served by any registry): checks
// the permissions with the framework and calls the handler's granted or denied callback.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import java.util.ArrayList;

public class Permissions {

	public static class Options {
	}

	public static void check(Context context, String[] permissions, String rationale, Options options, PermissionHandler handler) {
		ArrayList<String> denied = new ArrayList<>();
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				denied.add(permission);
		}
		// Never asks the user for them, unlike the library.
		if (denied.isEmpty())
			handler.onGranted();
		else
			handler.onDenied(context, denied);
	}
}
