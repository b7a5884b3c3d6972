package com.dorderel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorderel.app.DorderelApplication;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class DatabaseHelperTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		FreshData.reset();
		// The application context that getInstance opens the database with.
		context = RuntimeEnvironment.getApplication();
	}

	private static Set<String> names(SQLiteDatabase db, String sql, int column) {
		// Collects one column from every row of a query, lower-cased; duplicates collapse because
		// the result is a set.
		Set<String> names = new HashSet<>();
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext())
				names.add(c.getString(column).toLowerCase());
		}
		return names;
	}

	private static Set<String> tables(SQLiteDatabase db) {
		// Leaves out the tables that Android and AUTOINCREMENT create, so only the helper's own
		// tables are counted.
		return names(db, "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", 0);
	}

	private static Set<String> columns(SQLiteDatabase db, String table) {
		return names(db, "PRAGMA table_info(" + table + ")", 1);
	}

	/** The start path of the app: open the helper and run its upgrade step, as MainActivity does. */
	private SQLiteDatabase openAsTheAppDoes() {
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		helper.upgrade();
		return helper.getWritableDatabase();
	}

	@Test
	public void freshDatabaseGetsEveryTable() throws Exception {
		SQLiteDatabase db = openAsTheAppDoes();

		// 635 is the version the tests expect the helper to reach.
		assertEquals(635, db.getVersion());
		// 155 tables from onCreate, and TipoPlanning, Documento, LineaPresupuesto and Texto from the
		// upgrade step.
		assertEquals(159, tables(db).size());
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		// Calls every public no-argument method returning Dao by reflection; each one's table must
		// exist, and the method name labels a failing assertion.
		for (Method m : DatabaseHelper.class.getMethods()) {
			if (m.getReturnType() == Dao.class && m.getParameterCount() == 0)
				assertTrue(m.getName(), ((Dao<?, ?>) m.invoke(helper)).isTableExists());
		}
	}

	@Test
	public void olderDatabaseIsUpgradedKeepingItsRows() throws Exception {
		// Make a version 628 file: take away what versions 629 to 635 add.
		SQLiteDatabase db = openAsTheAppDoes();
		String[] dropped = { "tipoplanning", "grupoot", "lineapresupuesto", "texto", "ares", "pti" };
		for (String table : dropped)
			db.execSQL("DROP TABLE " + table);
		db.execSQL("ALTER TABLE parte DROP COLUMN mediaDieta");
		db.execSQL("ALTER TABLE lineaot DROP COLUMN grupoOT_id");
		db.execSQL("ALTER TABLE foto DROP COLUMN presupuesto_id");
		db.execSQL("ALTER TABLE presupuesto DROP COLUMN mandarPorEmail");
		db.execSQL("ALTER TABLE material DROP COLUMN numSerie");
		db.execSQL("ALTER TABLE material DROP COLUMN elementoSeguridad");
		// One row is inserted before the version is lowered; it must survive the upgrade and get
		// mediaDieta as 0.
		db.execSQL("INSERT INTO parte (codigoOperario) VALUES ('0007')");
		// Lowering the stored version makes the next open treat the file as an older one and
		// upgrade it.
		db.setVersion(628);
		// The reset closes the helper holding this database, so the next getInstance opens the
		// file again and reads version 628.
		FreshData.reset();

		// No upgrade() call here: opening alone must bring back every dropped table and column.
		db = DatabaseHelper.getInstance(context).getWritableDatabase();

		assertEquals(635, db.getVersion());
		assertTrue(tables(db).containsAll(Arrays.asList(dropped)));
		assertTrue(columns(db, "parte").contains("mediadieta"));
		assertTrue(columns(db, "lineaot").contains("grupoot_id"));
		assertTrue(columns(db, "foto").contains("presupuesto_id"));
		assertTrue(columns(db, "presupuesto").contains("mandarporemail"));
		assertTrue(columns(db, "material").containsAll(Arrays.asList("numserie", "elementoseguridad")));
		try (Cursor c = db.rawQuery("SELECT codigoOperario, mediaDieta FROM parte", null)) {
			assertTrue(c.moveToNext());
			assertEquals("0007", c.getString(0));
			// The added column gives the old row 0.
			assertEquals(0, c.getInt(1));
		}
	}
}
