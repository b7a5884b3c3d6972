package com.dorderel.data;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The helper and the repositories are process-wide singletons; Robolectric gives every test a new
 * application and data folder, so each test drops them to start on an empty database.
 */
public final class FreshData {

	public static void reset() throws Exception {
		// The field is found by name. Renaming it in DatabaseHelper makes every test fail here
		// with NoSuchFieldException.
		Field helper = DatabaseHelper.class.getDeclaredField("_helperInstance");
		helper.setAccessible(true);
		DatabaseHelper old = (DatabaseHelper) helper.get(null);
		// Closed before being dropped, so the old connection is not left open.
		if (old != null)
			old.close();
		helper.set(null, null);
		for (Field f : DataContext.class.getDeclaredFields()) {
			// Only static fields that are not final are cleared; final ones cannot be set this
			// way.
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}
}
