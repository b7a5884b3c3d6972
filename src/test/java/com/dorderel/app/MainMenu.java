package com.dorderel.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dorderel.data.FreshData;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Reaches a job as a user does: the operator logged in, the main menu on screen, one entry chosen
 * (the handler that its android:onClick names), and the screen that it starts.
 */
public final class MainMenu {

	private MainMenu() {
	}

	/**
	 * An empty database, the server address (its path may carry a company's marker) typed into the
	 * settings, the operator logged in, and the main menu shown.
	 */
	public static MainActivity open(String serverUrl, String operario) throws Exception {
		// The order matters: the database is emptied, any earlier login is dropped, then the
		// server address and the operator are set, all before the menu is built.
		FreshData.reset();
		DorderelApplication.logOut();
		StartTest.setServerAddress(serverUrl);
		DorderelApplication.setCodigoOperario(operario);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Chooses the menu entry bound to handler and returns the intent of the screen it starts. */
	public static Intent choose(MainActivity main, String handler) throws Exception {
		// Cleared so that a screen started earlier is never taken for the one this entry starts.
		shadowOf(main).clearNextStartedActivities();
		// The handler must be a public method taking a View, as android:onClick requires. A null
		// view is passed.
		MainActivity.class.getMethod(handler, View.class).invoke(main, (View) null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertNotNull(handler + " started no screen", intent);
		return intent;
	}

	/** Opens the screen that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Long-presses the first row of the screen's list and chooses the context entry titled title. */
	public static void chooseOnFirstRow(Activity list, int title) {
		ListView lv = list.findViewById(android.R.id.list);
		// Measuring and laying out creates the row views. Without this, getChildAt(0) is null.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		lv.showContextMenuForChild(lv.getChildAt(0));
		ListView items = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Titles are compared as strings, so an entry whose title differs from the resource
			// text is never chosen.
			if (list.getString(title).equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString()))
				items.performItemClick(null, i, i);
		}
	}

	/** Runs the main looper until the AsyncTasks give the condition. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 seconds, before the final assert fails.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
