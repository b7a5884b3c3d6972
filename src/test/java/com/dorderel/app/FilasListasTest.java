/*
 * Opens the app against a fixed local address with no SyncServer started, so the screens show only
 * data written into the local database, and inspects the main menu and the pending notices list.
 * The qualifiers give a phone-sized screen, and native graphics mode lets the laid-out rows be
 * drawn into a real bitmap.
 */
package com.dorderel.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderel.data.DataContext;
import com.dorderel.models.Aviso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rows of the lists show only what their adapter fills for the company: no field stands as
 * placeholder text, and a view that the adapter shows for other companies stays hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilasListasTest {

	@Test
	public void theMainMenuShowsFotosAndCronologiaAndEachOpensItsScreen() throws Exception {
		// Both menu entries must be visible, and each handler must start its own screen class.
		MainActivity main = MainMenu.open("http://127.0.0.1:1", "0001");
		assertEquals(View.VISIBLE, main.findViewById(R.id.frameFotos).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.frameCronologia).getVisibility());

		assertEquals(FotosAparatoList.class, MainMenu.start(MainMenu.choose(main, "showFotos")).getClass());
		assertEquals(CronologiaActivity.class, MainMenu.start(MainMenu.choose(main, "showCronologia")).getClass());
	}

	@Test
	public void aNoticeRowShowsItsAddressAndHidesTheFieldsOfOtherCompanies() throws Exception {
		MainActivity main = MainMenu.open("http://127.0.0.1:1", "0001");
		// Two notices go in so the list has more than one row; only the first is checked.
		for (String numero : new String[] { "501", "502" }) {
			Aviso aviso = new Aviso();
			aviso.setNumAviso("AV-" + numero);
			aviso.setCodigoOperario("0001");
			aviso.setCodigoAparato("A" + numero);
			aviso.setFechaAviso(new Date());
			aviso.setDomicilioAparato("Calle Mayor " + numero);
			aviso.setMotivo("Puerta no cierra");
			DataContext.getAvisos().update(aviso);
		}
		TabActivity avisos = MainMenu.start(MainMenu.choose(main, "showAvisos"));
		AvisosList pendientes = MainMenu.start(shadowOf(shadowOf(avisos.getTabHost()).getSpecByTag("Pendientes")).getContentAsIntent());

		// getChildAt reads a row that has been laid out, so the visibility the adapter set on the
		// real view is what gets checked.
		View row = ((ListView) pendientes.findViewById(android.R.id.list)).getChildAt(0);
		TextView domicilio = row.findViewById(R.id.domicilio_aparato);
		assertEquals(View.VISIBLE, domicilio.getVisibility());
		assertEquals("Calle Mayor 501", domicilio.getText().toString());
		// The client line is shown only for the companies that fill it.
		assertEquals(View.GONE, row.findViewById(R.id.cliente_aparato).getVisibility());

		// The whole window is drawn into a bitmap and saved as target/avisos-pendientes.png so the
		// rows can be looked at after the run; nothing is asserted on the image.
		View screen = pendientes.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target folder is made when missing, so writing the image does not fail.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/avisos-pendientes.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
