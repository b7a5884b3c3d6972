/*
 * Drives the map screen and the device photo record through the same steps a user takes, starting
 * from the main menu that MainMenu opens. The map test stores a device that has coordinates and a
 * notice that points at it. It opens that notice's map from the context menu of the
 * pending-notices tab and checks the marker. The photo tests confirm a new photo record, turn its
 * pager to the photo page, press the camera button and hand back the camera's result. Native
 * graphics mode lets a real PNG be decoded back into a bitmap whose size can be measured.
 */
package com.dorderel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The map screen (the app's one FragmentActivity, which needs the AARs' own R) and a device photo
 * read back from its file in native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapaFotoJobsTest {

	/**
	 * Operator code used both to log in and to own the notice, so the notice lists for this login
	 * include it.
	 */
	private static final String OPERARIO = "0001";
	private static final String NO_SERVER = "http://127.0.0.1:1";

	/**
	 * Chooses the menu entry bound to handler and starts the screen it opens; T is inferred from
	 * the assignment, so a wrong variable type fails with a ClassCastException.
	 */
	private static <T extends Activity> T job(MainActivity main, String handler) throws Exception {
		return MainMenu.start(MainMenu.choose(main, handler));
	}

	@Test
	public void verMapaOfANoticeShowsItsDeviceOnTheMap() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		// The JSON has unquoted names and single quotes, which Gson's fromJson accepts; the
		// coordinates given here are the ones the marker asserts expect back.
		DataContext.getAparatos().update(new Gson().fromJson("{codigoAparato:'A1', nombreAparato:'Edificio Sol',"
				+ " domicilioAparato:'Calle Mayor 3', poblacionAparato:'Zaragoza', latitud:41.65, longitud:-0.88}", Aparato.class));
		// The notice ties this operator to device A1, so the map opened from it should place A1.
		Aviso aviso = new Aviso();
		aviso.setNumAviso("5001");
		aviso.setCodigoOperario(OPERARIO);
		aviso.setCodigoAparato("A1");
		aviso.setFechaAviso(new Date());
		DataContext.getAvisos().update(aviso);

		// showAvisos opens a TabActivity; the Pendientes tab's content is an intent, so the list
		// is built from that intent with MainMenu.start.
		TabActivity screen = job(main, "showAvisos");
		AvisosList pendientes = MainMenu.start(shadowOf(shadowOf(screen.getTabHost()).getSpecByTag("Pendientes")).getContentAsIntent());
		// Long-press the notice and choose "Ver mapa".
		MainMenu.chooseOnFirstRow(pendientes, R.string.ver_mapa);
		// The context entry starts the map screen, and its intent is read back from the list's
		// shadow.
		MapViewActivity mapa = MainMenu.start(shadowOf(pendientes).getNextStartedActivity());
		// Lets the map screen's posted work run before the fragment is asked for its map.
		ShadowLooper.idleMainLooper();

		// A one-element array holds the map, because the lambda can only assign to an element of
		// an effectively final variable.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		// Runs the getMapAsync callback; without this idle, map[0] stays null and the next line
		// throws.
		ShadowLooper.idleMainLooper();
		List<Marker> markers = map[0].markers;
		// Exactly one marker: the notice names a single device.
		assertEquals(1, markers.size());
		assertEquals(41.65, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(-0.88, markers.get(0).getPosition().longitude, 1e-9);
		// Only the end of the title is checked, so any text may come before the device code.
		assertTrue(markers.get(0).getTitle().endsWith("A1"));
	}

	/** From the Fotos list, a new record of photos, confirmed: the intent of the screen it opens. */
	private static Intent newPhotoRecord(MainActivity main) throws Exception {
		// Opens the photos list; the indexes below depend on its action bar layout, where the
		// third child's second child is the add button.
		FotosAparatoList list = job(main, "showFotos");
		((ViewGroup) ((ViewGroup) list.findViewById(R.id.actionbar)).getChildAt(2)).getChildAt(1).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the confirmed dialog start the record screen before its intent is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void aPhotoTakenOfADeviceShowsItsThumbnail() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		// The record screen is started from the intent the confirmed dialog produced.
		FichaFotoActivity ficha = MainMenu.start(newPhotoRecord(main));
		((ViewPager) ficha.findViewById(R.id.pager)).setCurrentItem(2);
		// Lets the pager settle on index 2, the page where the test finds the photo button and the
		// grid.
		ShadowLooper.idleMainLooper();

		// The camera writes the picture where the screen asked.
		ficha.findViewById(R.id.btnFoto).performClick();
		// The camera intent carries the file Uri in EXTRA_OUTPUT, and the picture is written to
		// that path.
		Intent camera = shadowOf(ficha).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			// A 64 by 20 PNG at full quality; the asserts expect the same size back, so the
			// thumbnail shown keeps this small picture unscaled.
			Bitmap.createBitmap(64, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result has no data intent, so the screen has to take the picture from the file it
		// asked for.
		shadowOf(ficha).receiveResult(camera, Activity.RESULT_OK, null);

		GridView grid = ficha.findViewById(R.id.fotos);
		// Builds cell 0 fresh, with no convertView to reuse, from the grid's adapter.
		ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid);
		Bitmap thumbnail = ((BitmapDrawable) cell.getDrawable()).getBitmap();
		assertEquals(64, thumbnail.getWidth());
		assertEquals(20, thumbnail.getHeight());
	}

	@Test
	public void aPhotoTakenWhileTheScreenIsRecreatedIsKept() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		// The controller is kept instead of the activity, so that recreate can be called on it
		// later.
		ActivityController<FichaFotoActivity> screen = Robolectric.buildActivity(FichaFotoActivity.class, newPhotoRecord(main)).setup();
		((ViewPager) screen.get().findViewById(R.id.pager)).setCurrentItem(2);
		ShadowLooper.idleMainLooper();

		// The screen is rotated while the camera is open.
		screen.get().findViewById(R.id.btnFoto).performClick();
		// The camera intent is taken before the recreate, as a pending request would be.
		Intent camera = shadowOf(screen.get()).getNextStartedActivity();
		// recreate destroys the screen and builds a new instance, and screen.get() returns the new
		// one from here on; the result below reaches only that new instance.
		screen.recreate();
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);

		// No picture file is written in this test; the assert checks only that the new instance
		// still adds one photo from the camera's result.
		assertEquals(1, ((GridView) screen.get().findViewById(R.id.fotos)).getAdapter().getCount());
	}
}
