/*
 * Opens each list or form screen directly with the intent its caller would build, over rows
 * written to the database, then checks which rows it shows and what it returns or starts when a
 * row is tapped. setUp resets the data, clears the application cache and sets the operator before
 * each test, so one test's rows never reach the next. Tab screens are checked through the intents
 * their tabs hold, and a list is then built from one of those intents. The last four tests
 * recreate a new-record form to check that its pager keeps the page it was on.
 */
package com.dorderel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.dorderel.data.FreshData;
import com.dorderel.data.DataContext;
import com.dorderel.models.Acta;
import com.dorderel.models.Almacen;
import com.dorderel.models.Aparato;
import com.dorderel.models.Articulo;
import com.dorderel.models.Aviso;
import com.dorderel.models.Calendario;
import com.dorderel.models.Contacto;
import com.dorderel.models.Departamento;
import com.dorderel.models.Engrase;
import com.dorderel.models.EquipoMedicion;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.Mando;
import com.dorderel.models.Presupuesto;
import com.dorderel.models.Proveedor;
import com.dorderel.models.Stock;
import com.dorderel.models.User;
import com.dorderel.models.VehiculoCarburante;
import com.google.gson.Gson;

import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each list screen opened as its caller opens it, over rows in the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class ListasTest {

	/**
	 * Operator set in setUp and on the rows that should show; rows under another code check that
	 * the lists filter by operator.
	 */
	private static final String OPERARIO = "0001";

	@Before
	public void setUp() throws Exception {
		// Data is reset and the cache cleared before the operator is set, so screens read this
		// test's rows and operator rather than anything cached by the previous test.
		FreshData.reset();
		DorderelApplication.clearCache();
		DorderelApplication.setCodigoOperario(OPERARIO);
	}

	private static <T> T json(String json, Class<T> type) {
		// Builds model objects from short JSON literals; Gson reads leniently here, which accepts
		// the unquoted field names and single-quoted strings the tests use.
		return new Gson().fromJson(json, type);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setClass replaces any component on the intent with the activity class, and setup()
		// drives create, start and resume, so views and adapters exist when the test reads them.
		return Robolectric.buildActivity(type, intent.setClass(DorderelApplication.getAppContext(), type)).setup().get();
	}

	private static ListAdapter rows(Activity activity) {
		// The adapter of the standard list view; a screen that has set none gives null, and the
		// count calls on it then fail.
		return ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
	}

	private static void tap(Activity activity, int position) {
		ListView list = activity.findViewById(android.R.id.list);
		// Clicks with no view, using the position as the id too, so a screen that looks the row up
		// by position or by id gets the same row.
		list.performItemClick(null, position, position);
	}

	private static Engrase engrase(String operario, String codigoAparato) {
		// The visit is dated with the current year and month, so it falls in the current period
		// whenever the test runs; Calendar.MONTH counts from 0, hence the +1.
		Calendar now = Calendar.getInstance();
		Engrase engrase = new Engrase();
		engrase.setCodigoOperario(operario);
		engrase.setCodigoAparato(codigoAparato);
		engrase.setEjercicio(now.get(Calendar.YEAR));
		engrase.setMes(now.get(Calendar.MONTH) + 1);
		DataContext.getEngrases().create(engrase);
		return engrase;
	}

	private static Aviso aviso(String numAviso, String codigoAparato, Date fechaFin) {
		Aviso aviso = new Aviso();
		aviso.setNumAviso(numAviso);
		aviso.setCodigoOperario(OPERARIO);
		aviso.setCodigoAparato(codigoAparato);
		aviso.setFechaAviso(new Date());
		// A null fechaFin leaves the notice open and a date closes it, which is the split
		// consultaAvisos checks.
		aviso.setFechaFin(fechaFin);
		DataContext.getAvisos().create(aviso);
		return aviso;
	}

	/** Opens a new-record form for AP1 on its second tab, recreates it (a rotation) and gives its tab. */
	private static <T extends Activity> int tabAfterRecreate(Class<T> type) {
		// The device is stored first so the form finds AP1; after page 1 is chosen, recreate()
		// destroys and rebuilds the activity through its saved state, and the new instance's pager
		// page is returned, 1 if the page was kept and 0 if it restarted.
		Aparato aparato = new Aparato();
		aparato.setCodigoAparato("AP1");
		DataContext.getAparatos().update(aparato);
		ActivityController<T> form = Robolectric.buildActivity(type,
				new Intent(DorderelApplication.getAppContext(), type).putExtra("CODIGO_APARATO", "AP1")).setup();
		((ViewPager) form.get().findViewById(R.id.pager)).setCurrentItem(1);
		form.recreate();
		return ((ViewPager) form.get().findViewById(R.id.pager)).getCurrentItem();
	}

	/** The intent a tab of the screen starts its list with (Robolectric keeps tabs in the shadow). */
	private static Intent tab(TabActivity activity, String tag) {
		TabHost.TabSpec spec = shadowOf(activity.getTabHost()).getSpecByTag(tag);
		// A tag the screen does not have gives no spec, and the ternary turns that into a null
		// intent, which lets a test check that a tab is absent.
		return spec == null ? null : shadowOf(spec).getContentAsIntent();
	}

	@Test
	public void engrasesListsThePendingVisitsOfTheOperator() {
		engrase(OPERARIO, "AP1");
		// The second visit belongs to another operator and device, so only AP1 may be listed.
		engrase("0002", "AP2");

		EngrasesActivity activity = open(EngrasesActivity.class, new Intent().putExtra("PARAM_TIPO", "M"));

		Intent pendientes = tab(activity, "Pendientes");
		assertEquals(EngrasesList.class.getName(), pendientes.getComponent().getClassName());
		// getIntExtra falls back to 0 when the extra is missing, so each list-type check fails
		// unless the tab set the constant it expects.
		assertEquals(EngrasesList.ACTIVE_LIST_TYPE, pendientes.getIntExtra("LIST_TYPE", 0));
		assertEquals("M", pendientes.getStringExtra("PARAM_TIPO"));
		assertEquals(EngrasesList.ACTIVE_OLDER_LIST_TYPE, tab(activity, "Anteriores").getIntExtra("LIST_TYPE", 0));
		assertEquals(EngrasesList.ARCHIVED_LIST_TYPE, tab(activity, "Realizados").getIntExtra("LIST_TYPE", 0));

		// The list is built from the tab's own intent; its rows are String arrays whose index 4
		// holds the device code.
		EngrasesList list = Robolectric.buildActivity(EngrasesList.class, pendientes).setup().get();
		assertEquals(1, rows(list).getCount());
		assertEquals("AP1", ((String[]) rows(list).getItem(0))[4]);
	}

	@Test
	public void engrasesCreatesAlapontsEngraseOfTheChosenDeviceWhenTheServerGivesNoPendingList() throws Exception {
		// Port 1 on loopback has no server, so the pending list cannot be fetched and the screen
		// must fall back to creating the visit itself; the path on the address selects the flow
		// under test.
		StartTest.setServerAddress("http://127.0.0.1:1/alapont");
		try {
			Aparato aparato = new Aparato();
			aparato.setCodigoAparato("AP1");
			DataContext.getAparatos().update(aparato);
			EngrasesActivity activity = open(EngrasesActivity.class, new Intent().putExtra("PARAM_TIPO", "M"));
			EngrasesList list = Robolectric.buildActivity(EngrasesList.class, tab(activity, "Pendientes")).setup().get();

			list.findViewById(R.id.btnSelectAparato).performClick();
			// The device chooser is answered with CodigoAparato AP1; the list then works in the
			// background, so the test waits until it has started something, using peek so the
			// started intent stays queued for the next line.
			shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("CodigoAparato", "AP1"));
			MainMenu.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);

			assertEquals(FichaGrupoEngraseActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
			// Besides opening the group form, the flow has stored an engrase for AP1 in the
			// database.
			assertEquals("AP1", DataContext.getEngrases().getByCodigoAparato("AP1").getCodigoAparato());
		} finally {
			// The company's flags outlive the test: leave the address empty for the next one.
			StartTest.setServerAddress(null);
		}
	}

	@Test
	public void engrasesAparatoHasPendingAndDoneTabsOverTheDeviceList() {
		EngrasesAparatoActivity activity = open(EngrasesAparatoActivity.class, new Intent());

		assertEquals(EngrasesAparatoList.class.getName(), tab(activity, "Pendientes").getComponent().getClassName());
		assertEquals(EngrasesAparatoList.ARCHIVED_LIST_TYPE, tab(activity, "Realizados").getIntExtra("LIST_TYPE", 0));
		// This screen has only the pending and done tabs, so the older-visits tag gives null.
		assertNull(tab(activity, "Anteriores"));
	}

	@Test
	public void contactosListsTheContactsOfTheApparatus() {
		Contacto mine = new Contacto();
		mine.setCodigoAparato("AP1");
		mine.setNombre("Portero");
		DataContext.getContactos().create(mine);
		Contacto other = new Contacto();
		other.setCodigoAparato("AP2");
		other.setNombre("Presidente");
		DataContext.getContactos().create(other);

		ContactosList activity = open(ContactosList.class, new Intent().putExtra(ContactosList.PARAM_CODIGO_APARATO, "AP1"));

		assertEquals(1, rows(activity).getCount());
		// Rows are Contacto objects, and only the one whose device matches PARAM_CODIGO_APARATO is
		// kept.
		assertEquals("Portero", ((Contacto) rows(activity).getItem(0)).getNombre());
	}

	@Test
	public void actasSplitsPendingFromDoneByListType() {
		Acta pendiente = new Acta();
		pendiente.setCodigoOperario(OPERARIO);
		pendiente.setCodigoAparato("AP1");
		DataContext.getActas().create(pendiente);
		Acta hecha = new Acta();
		hecha.setCodigoOperario(OPERARIO);
		hecha.setCodigoAparato("AP2");
		hecha.setFechaFin(new Date());
		DataContext.getActas().create(hecha);

		// LIST_TYPE 0 lists the record without fechaFin and 2 the one with it, so each list holds
		// exactly one of the two.
		ActasList pendientes = open(ActasList.class, new Intent().putExtra("LIST_TYPE", 0));
		ActasList realizadas = open(ActasList.class, new Intent().putExtra("LIST_TYPE", 2));

		assertEquals(1, rows(pendientes).getCount());
		assertEquals("AP1", ((Acta) rows(pendientes).getItem(0)).getCodigoAparato());
		assertEquals(1, rows(realizadas).getCount());
		assertEquals("AP2", ((Acta) rows(realizadas).getItem(0)).getCodigoAparato());

		tap(pendientes, 0);
		Intent ficha = shadowOf(pendientes).getNextStartedActivity();
		assertEquals(FichaActaActivity.class.getName(), ficha.getComponent().getClassName());
		// The tapped record's id travels as PARAM_ID; -1 as the default makes a missing extra fail
		// the comparison.
		assertEquals(pendiente.getId(), ficha.getIntExtra(FichaActaActivity.PARAM_ID, -1));
	}

	@Test
	public void proveedoresReturnsTheChosenSupplierCode() {
		DataContext.getProveedores().update(json("{codigo:'P1',nombre:'Hierros'}", Proveedor.class));
		DataContext.getProveedores().update(json("{codigo:'P2',nombre:'Cables'}", Proveedor.class));

		ProveedoresList activity = open(ProveedoresList.class, new Intent());
		// Position 1 is P2, the second supplier stored, and the screen answers with that code
		// under ConceptosList.PARAM_CODIGO.
		tap(activity, 1);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("P2", shadowOf(activity).getResultIntent().getStringExtra(ConceptosList.PARAM_CODIGO));
	}

	@Test
	public void departamentosReturnsTheChosenCode() {
		DataContext.getDepartamentos().create(json("{codigo:'D1',descripcion:'Ventas'}", Departamento.class));

		DepartamentosList activity = open(DepartamentosList.class, new Intent());
		tap(activity, 0);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The code comes back under the plain "PARAM_CODIGO" key with RESULT_OK.
		assertEquals("D1", shadowOf(activity).getResultIntent().getStringExtra("PARAM_CODIGO"));
	}

	@Test
	public void equiposMedicionReturnsTheEquipmentTickedInAFilteredList() {
		DataContext.getEquipoMedicion().create(json("{id:'E1',descripcion:'Multimetro'}", EquipoMedicion.class));
		DataContext.getEquipoMedicion().create(json("{id:'E2',descripcion:'Pinza'}", EquipoMedicion.class));

		EquipoMedicionActivity activity = open(EquipoMedicionActivity.class, new Intent());
		EditText search = activity.findViewById(R.id.search_box);
		// Typing lowercase "pinza" still matches "Pinza"; the filter runs on the main looper, so
		// it is idled before the count is read.
		search.setText("pinza");
		ShadowLooper.idleMainLooper();
		ListView list = activity.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox)).setChecked(true);
		search.setText("");
		ShadowLooper.idleMainLooper();
		// With the filter cleared both items show again and E2 moves from position 0 to 1, so the
		// tick must follow the item and not the position.
		assertEquals(2, list.getAdapter().getCount());
		activity.findViewById(R.id.btnAgregar).performClick();

		// The chosen equipment comes back as a serializable list under "ARRAYLIST" inside the
		// "BUNDLE" extra.
		List<?> equipos = (List<?>) shadowOf(activity).getResultIntent().getBundleExtra("BUNDLE").getSerializable("ARRAYLIST");
		assertEquals(1, equipos.size());
		assertEquals("E2", ((EquipoMedicion) equipos.get(0)).getId());
	}

	@Test
	public void cotizacionesListsTheQuotationsOfTheApparatusAndReturnsTheNumber() {
		Presupuesto cotizacion = new Presupuesto();
		cotizacion.setTipoPresupuesto("CO");
		cotizacion.setCodigoAparato("AP1");
		cotizacion.setNumeroPresupuesto("C-7");
		// Both quotations have type CO; only the device differs, so the count of 1 shows the
		// filter by CODIGO_APARATO.
		DataContext.getPresupuestos().create(cotizacion);
		Presupuesto otroAparato = new Presupuesto();
		otroAparato.setTipoPresupuesto("CO");
		otroAparato.setCodigoAparato("AP2");
		otroAparato.setNumeroPresupuesto("C-8");
		DataContext.getPresupuestos().create(otroAparato);

		CotizacionesList activity = open(CotizacionesList.class, new Intent().putExtra("CODIGO_APARATO", "AP1"));
		assertEquals(1, rows(activity).getCount());
		tap(activity, 0);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The number comes back under a key that contains a space, "NUMERO PRESUPUESTO".
		assertEquals("C-7", shadowOf(activity).getResultIntent().getStringExtra("NUMERO PRESUPUESTO"));
	}

	@Test
	public void controlMandosListsTheControlsToDeliverAndOpensOne() {
		Mando pendiente = new Mando();
		pendiente.setCodigoOperario(OPERARIO);
		pendiente.setNumMando("M1");
		DataContext.getMandos().create(pendiente);
		Mando entregado = new Mando();
		entregado.setCodigoOperario(OPERARIO);
		entregado.setNumMando("M2");
		// A delivery date removes a control from the list, so only M1 is left to tap.
		entregado.setFechaEntrega(new Date());
		DataContext.getMandos().create(entregado);

		ControlMandosActivity activity = open(ControlMandosActivity.class, new Intent());
		assertEquals(1, rows(activity).getCount());
		tap(activity, 0);

		Intent ficha = shadowOf(activity).getNextStartedActivity();
		assertEquals(FichaMandoActivity.class.getName(), ficha.getComponent().getClassName());
		assertEquals(pendiente.getId(), ficha.getIntExtra(FichaMandoActivity.PARAM_ID, -1));
	}

	@Test
	public void controlVehiculosListsTheOpenControlsAndOpensOne() {
		VehiculoCarburante abierto = new VehiculoCarburante();
		abierto.setCodigoOperario(OPERARIO);
		abierto.setCodigoVehiculo("V1");
		abierto.setFecha(new Date());
		DataContext.getVehiculos().update(abierto);
		VehiculoCarburante cerrado = new VehiculoCarburante();
		cerrado.setCodigoOperario(OPERARIO);
		cerrado.setCodigoVehiculo("V2");
		cerrado.setFecha(new Date());
		// The closed control is left out; the form receives both the vehicle code and the row id
		// of the open one.
		cerrado.setFinalizado(true);
		DataContext.getVehiculos().update(cerrado);

		ControlVehiculosActivity activity = open(ControlVehiculosActivity.class, new Intent());
		assertEquals(1, rows(activity).getCount());
		tap(activity, 0);

		Intent ficha = shadowOf(activity).getNextStartedActivity();
		assertEquals(FichaVehiculoActivity.class.getName(), ficha.getComponent().getClassName());
		assertEquals("V1", ficha.getStringExtra(FichaVehiculoActivity.PARAM_ID_VEHICULO));
		assertEquals(abierto.getId(), ficha.getIntExtra(FichaVehiculoActivity.PARAM_ID, -1));
	}

	@Test
	public void consultaStockShowsTheStockOfTheOperatorsWarehouse() {
		DataContext.getAlmacenes().create(json("{codigo:'A1',descripcion:'Central'}", Almacen.class));
		DataContext.getAlmacenes().create(json("{codigo:'A2',descripcion:'Furgoneta'}", Almacen.class));
		User user = new User();
		user.setUsername(OPERARIO);
		// The operator's user names A2 as their warehouse, and that is the warehouse the screen
		// must show.
		user.setCodigoAlmacen("A2");
		DataContext.getUsers().create(user);
		Articulo articulo = new Articulo();
		articulo.setCodigo("ART1");
		articulo.setDescripcion("Pulsador");
		DataContext.getArticulos().create(articulo);
		for (String almacen : new String[] { "A1", "A2" }) {
			Stock stock = new Stock();
			stock.setCodigoArticulo("ART1");
			stock.setCodigoAlmacen(almacen);
			// Stock is 3 in A2 and 9 in A1, so a row shown from the wrong warehouse would still be
			// one row but carry A1 at index 5.
			stock.setQty(almacen.equals("A2") ? 3 : 9);
			DataContext.getStock().create(stock);
		}

		ConsultaStockActivity activity = open(ConsultaStockActivity.class, new Intent());

		// Warehouses are listed in the order stored, A1 then A2, so the user's warehouse sits at
		// spinner position 1.
		assertEquals(1, ((Spinner) activity.findViewById(R.id.select_almacen)).getSelectedItemPosition());
		assertEquals(1, rows(activity).getCount());
		assertEquals("ART1", ((String[]) rows(activity).getItem(0))[0]);
		assertEquals("A2", ((String[]) rows(activity).getItem(0))[5]);
	}

	@Test
	public void cronologiaListsTheWorkOfTheOperatorToday() {
		Aviso aviso = aviso("100", "AP1", null);
		Calendar inicio = Calendar.getInstance();
		// The line runs from 00:30 to 00:40 today; starting half an hour after midnight keeps both
		// ends inside the current day whatever the time the test runs.
		inicio.set(Calendar.HOUR_OF_DAY, 0);
		inicio.set(Calendar.MINUTE, 30);
		LineaAviso linea = new LineaAviso();
		linea.setAviso(aviso);
		linea.setNumAviso("100");
		linea.setCodigoOperario(OPERARIO);
		linea.setFechaInicio(inicio.getTime());
		inicio.add(Calendar.MINUTE, 10);
		linea.setFechaFin(inicio.getTime());
		// The line is stored through the notices' update and linked to the open notice 100; the
		// timeline shows it with "Aviso" in column 0.
		DataContext.getAvisos().update(linea);

		CronologiaActivity activity = open(CronologiaActivity.class, new Intent());

		assertEquals(1, rows(activity).getCount());
		assertEquals("Aviso", ((String[]) rows(activity).getItem(0))[0]);
	}

	@Test
	public void calendarioShowsHolidaysOrTheWorkingCalendar() {
		// Only the day with type V counts as a holiday; the two days without a type make up the
		// working calendar.
		DataContext.getCalendario().create(json("{dia:5,ejercicio:2026,tipo:'V'}", Calendario.class));
		DataContext.getCalendario().create(json("{dia:1,ejercicio:2026}", Calendario.class));
		DataContext.getCalendario().create(json("{dia:2,ejercicio:2026}", Calendario.class));

		CalendarioActivity vacaciones = open(CalendarioActivity.class, new Intent().putExtra("IS_VACACIONES", true));
		CalendarioActivity laboral = open(CalendarioActivity.class, new Intent().putExtra("IS_VACACIONES", false));

		assertEquals(1, rows(vacaciones).getCount());
		// The day number is shown as text in column 0, so day 5 appears as "5".
		assertEquals("5", ((String[]) rows(vacaciones).getItem(0))[0]);
		assertEquals(2, rows(laboral).getCount());
	}

	@Test
	public void consultaAvisosListsTheOpenNoticesOfTheApparatus() {
		aviso("201", "AP1", null);
		aviso("202", "AP1", new Date());
		// Notices 201 and 202 are for AP1 but 202 is closed, and 203 is for another device, so 201
		// is the only one listed.
		aviso("203", "AP2", null);

		ConsultaAvisosActivity activity = open(ConsultaAvisosActivity.class,
				new Intent().putExtra("PARAM_CODIGO_APARATO", "AP1"));

		assertEquals(1, rows(activity).getCount());
		assertEquals("201", ((Aviso) rows(activity).getItem(0)).getNumAviso());
	}

	@Test
	public void nuevaIncidenciaKeepsItsTabWhenRecreated() {
		// Each of these four forms is expected back on page 1 after the rebuild.
		assertEquals(1, tabAfterRecreate(NuevaIncidenciaActivity.class));
	}

	@Test
	public void nuevoMantenimientoPlusKeepsItsTabWhenRecreated() {
		assertEquals(1, tabAfterRecreate(NuevoMantenimientoPlusActivity.class));
	}

	@Test
	public void nuevoRepasoKeepsItsTabWhenRecreated() {
		assertEquals(1, tabAfterRecreate(NuevoRepasoActivity.class));
	}

	@Test
	public void nuevoAvisoKeepsItsTabWhenRecreated() {
		assertEquals(1, tabAfterRecreate(NuevoAvisoActivity.class));
	}
}
