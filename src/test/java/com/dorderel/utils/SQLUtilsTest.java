/*
 * Checks the WHERE fragment built by SQLUtils.getLikeStatement against an in-memory SQLite table
 * of device names.
 */
package com.dorderel.utils;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SQLUtilsTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// A null path makes an in-memory database that lasts until the close in tearDown.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE aparato (nombreAparato TEXT)");
		for (String nombre : new String[] { "Ascensor Camión", "Montacargas", "Rampa 50%", "Edificio O'Donnell", "Plaza*Mayor" })
			db.execSQL("INSERT INTO aparato VALUES (?)", new Object[] { nombre });
	}

	@After
	public void tearDown() {
		db.close();
	}

	private List<String> search(String filter) {
		List<String> found = new ArrayList<>();
		// The fragment is pasted into the SQL text, so any quoting of the filter has to be done by
		// getLikeStatement.
		try (Cursor c = db.rawQuery("SELECT nombreAparato FROM aparato WHERE " + SQLUtils.getLikeStatement(filter, "nombreAparato"), null)) {
			while (c.moveToNext())
				found.add(c.getString(0));
		}
		return found;
	}

	@Test
	public void searchIgnoresCaseAndAccents() {
		// Upper-case CAMION without the accent finds Camión.
		assertEquals(List.of("Ascensor Camión"), search("CAMION"));
	}

	@Test
	public void quotesAndWildcardsInTheFilterAreLiteral() {
		assertEquals(List.of("Edificio O'Donnell"), search("o'don"));
		// Read as a wildcard, * would also match Ascensor Camión and Rampa 50%, which both have an
		// a followed by an m; only the literal text is found.
		assertEquals(List.of("Plaza*Mayor"), search("a*m"));
	}
}
