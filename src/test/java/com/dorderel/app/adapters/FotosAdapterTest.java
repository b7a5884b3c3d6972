/*
 * Checks how FotosActivity's grid shows the Foto rows of one record. Each test writes PNG files
 * into a temporary folder and saves Foto rows that point at them for entity LineaFaseOT. It then
 * opens the activity for one entity id and inspects the cells that the grid's adapter builds.
 * setUp empties the database and the application cache before each test, so no rows carry over. A
 * cell counts as showing its file only when its bitmap is 64 by 20, the size that png() writes.
 */
package com.dorderel.app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.dorderel.data.FreshData;
import com.dorderel.app.DorderelApplication;
import com.dorderel.app.FotosActivity;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Foto;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The photo grid of a record, as FotosActivity shows it through FotosAdapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class FotosAdapterTest {

	/**
	 * Holds the image files the Foto rows point at; JUnit deletes the folder after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// Drops the database singletons and then the app cache, so the activity reads only this
		// test's rows.
		FreshData.reset();
		DorderelApplication.clearCache();
		DorderelApplication.setCodigoOperario("0001");
	}

	private String png(String name) throws Exception {
		File file = folder.newFile(name);
		// The 64 by 20 size is what showsThePhotoFile checks to recognise the file's own bitmap.
		Bitmap bitmap = Bitmap.createBitmap(64, 20, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	/**
	 * The Foto's nombre is the file's absolute path; the grid selects rows by entity name and
	 * entity id.
	 */
	private static Foto foto(String entityId, String nombre) {
		Foto foto = new Foto();
		foto.setEntityName("LineaFaseOT");
		foto.setEntityId(entityId);
		foto.setNombre(nombre);
		DataContext.getFotos().create(foto);
		return foto;
	}

	private static GridView open(String entityId) {
		// The extras name the record whose photos the screen lists; tipo is passed as O.
		Intent intent = new Intent(DorderelApplication.getAppContext(), FotosActivity.class)
				.putExtra(FotosActivity.PARAM_TIPO, "O")
				.putExtra(FotosActivity.PARAM_ENTITY_NAME, "LineaFaseOT")
				.putExtra(FotosActivity.PARAM_ENTITY_ID, entityId);
		// setup() takes the activity through create, start and resume, so the grid and its adapter
		// exist.
		FotosActivity activity = Robolectric.buildActivity(FotosActivity.class, intent).setup().get();
		return activity.findViewById(R.id.fotos);
	}

	private static boolean showsThePhotoFile(ImageView cell) {
		Drawable drawable = cell.getDrawable();
		// A drawable that is not a BitmapDrawable cannot be the file's image.
		if (!(drawable instanceof BitmapDrawable))
			return false;
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getWidth() == 64 && bitmap.getHeight() == 20;
	}

	@Test
	public void theGridShowsEachPhotoOfTheRecordAndNoOther() throws Exception {
		Foto first = foto("5", png("a.png"));
		Foto second = foto("5", png("b.png"));
		// A photo of record 6, which must not appear in the grid of record 5.
		foto("6", png("c.png"));

		GridView grid = open("5");
		ListAdapter adapter = grid.getAdapter();

		assertEquals(2, adapter.getCount());
		Foto[] expected = {first, second};
		for (int i = 0; i < expected.length; i++) {
			// A null convertView makes the adapter build a new cell; its tag holds the Foto, and
			// the expected order is insertion order.
			ImageView cell = (ImageView) adapter.getView(i, null, grid);
			assertEquals(expected[i].getId(), ((Foto) cell.getTag()).getId());
			assertTrue(showsThePhotoFile(cell));
		}
	}

	@Test
	public void aPhotoWithoutItsFileKeepsItsCellAndItsOptionsOnLongPress() throws Exception {
		// This row points at a file that is never written.
		Foto lost = foto("7", new File(folder.getRoot(), "missing.jpg").getAbsolutePath());

		GridView grid = open("7");
		ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid);

		assertEquals(lost.getId(), ((Foto) cell.getTag()).getId());
		// The cell still gets a drawable without its file, but not a 64 by 20 bitmap.
		assertNotNull(cell.getDrawable());
		assertFalse(showsThePhotoFile(cell));

		// The screen's long-press listener reads the photo from the cell's tag.
		assertTrue(cell.performLongClick());
		// The long press opens the options dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
