/*
 * Checks how inventory rows behave as they are drawn, recycled and clicked. Each test builds a
 * LineasInventariosArticuloAdapter over LineaInventarioDto items, gets a row from getView and
 * clicks one of its buttons. Several clicks open an AlertDialog, which the test finds with
 * ShadowAlertDialog and confirms. The test then runs the main looper and checks the item's stock,
 * its sync status or the latest toast. The second LineaInventarioDto constructor argument is the
 * current stock that the set-stock button offers to copy.
 */
package com.dorderel.app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.R;
import com.dorderel.models.LineaInventario;
import com.dorderel.models.dto.LineaInventarioDto;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The rows of an inventory, as FichaInventarioActivity lists them through LineasInventariosArticuloAdapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class LineasInventariosArticuloAdapterTest {

	@Test
	public void aRecycledRowOffersTheCurrentStockAgainWhenItsItemHasSome() {
		// One item has no current stock (0) and one has 3, so the set-stock button should be
		// disabled for the first row and enabled for the second.
		LineasInventariosArticuloAdapter adapter = new LineasInventariosArticuloAdapter(DorderelApplication.getAppContext(),
				R.layout.linea_inventario_row, Arrays.asList(new LineaInventarioDto(new LineaInventario(), 0),
						new LineaInventarioDto(new LineaInventario(), 3)), null);
		ListView list = new ListView(DorderelApplication.getAppContext());

		// A null convertView makes the adapter inflate a new row for position 0.
		View row = adapter.getView(0, null, list);
		assertFalse(row.findViewById(R.id.btn_set_stock_actual).isEnabled());
		// Passing the same row back as convertView makes the adapter reuse it, so this catches a
		// disabled state left over from position 0.
		row = adapter.getView(1, row, list);
		assertTrue(row.findViewById(R.id.btn_set_stock_actual).isEnabled());
	}

	@Test
	public void decrementingAFractionOfStockStopsAtZero() {
		// The stock of 0.5 is less than a whole unit, so a decrement has to clamp at 0 rather than
		// go negative.
		LineaInventarioDto linea = new LineaInventarioDto(new LineaInventario(), 0);
		linea.setStock(0.5);
		LineasInventariosArticuloAdapter adapter = new LineasInventariosArticuloAdapter(DorderelApplication.getAppContext(),
				R.layout.linea_inventario_row, Arrays.asList(linea), null);

		adapter.getView(0, null, new ListView(DorderelApplication.getAppContext())).findViewById(R.id.btn_decrement).performClick();
		// A delta of 0 means the stock must be exactly 0.0.
		assertEquals(0, linea.getStock(), 0);
	}

	@Test
	public void copyingTheCurrentStockMarksTheRowPendingSync() {
		LineaInventarioDto linea = new LineaInventarioDto(new LineaInventario(), 3);
		LineasInventariosArticuloAdapter adapter = new LineasInventariosArticuloAdapter(DorderelApplication.getAppContext(),
				R.layout.linea_inventario_row, Arrays.asList(linea), null);

		// This click opens a confirmation dialog, and the stock is copied only when its positive
		// button is pressed.
		adapter.getView(0, null, new ListView(DorderelApplication.getAppContext())).findViewById(R.id.btn_set_stock_actual).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the click queued on the main looper, so the item has changed before it is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals(3, linea.getStock(), 0);
		// The expected status is read from resources, so the check still holds when the text is
		// translated.
		assertEquals(DorderelApplication.getAppContext().getString(R.string.status_pendiente_sincronizar), linea.getStatusSincronizacion());
	}

	@Test
	public void aStockThatIsNotANumberIsRejectedAndLeavesTheStockAsItWas() {
		LineaInventarioDto linea = new LineaInventarioDto(new LineaInventario(), 0);
		linea.setStock(2);
		LineasInventariosArticuloAdapter adapter = new LineasInventariosArticuloAdapter(DorderelApplication.getAppContext(),
				R.layout.linea_inventario_row, Arrays.asList(linea), null);

		adapter.getView(0, null, new ListView(DorderelApplication.getAppContext())).findViewById(R.id.btn_edit).performClick();
		// The test reaches the EditText as child 1 of the dialog's view, so it depends on that
		// layout order.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setText(",");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, linea.getStock(), 0);
		// A non-numeric input such as "," shows the same toast as a stock below 0, and setStock is
		// not called.
		assertEquals(DorderelApplication.getAppContext().getString(R.string.err_cantidad_stock_inferior_a_0), ShadowToast.getTextOfLatestToast());
	}
}
