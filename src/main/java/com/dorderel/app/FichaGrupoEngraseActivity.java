package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;
import com.dorderel.app.adapters.GrupoEngrasesAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.models.Aparato;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.User;
import com.dorderel.utils.Storage;
import com.dorderel.utils.ViewUtils;
import java.util.Date;

public class FichaGrupoEngraseActivity extends Activity {

	/**
	 * Multiplier that adds 21% VAT, e.g. 100.00 becomes 121.00.
	 */
	public static final double IVA_21_PERCENT = 1.21;
	public final static String PARAM_BARCODE = "BARCODE";
	public final static String PARAM_IS_OLDER = "PARAM_OLDER";
	public static final String PARAM_TIPO = "PARAM_TIPO";
	
	public final static String RESULT_ID = "RESULT_ID";
	
	public final static String PARAM_ID_GRUPO = "ID_GRUPO";

	public final static String PARAM_GROUPING = "PARAM_NO_GROUPING";
	
	public final static String PARAM_IS_FROM_PARTE = "PARAM_IS_FROM_PARTE";
	
	private static final String PARAM_IS_NEW_GRUPO = "ISNEWGRUPO";

	public final static String PARAM_ID_ENGRASE = "ID_ENGRASE";
	private static final String TAG = "FichaGrupoEngrase";

	/**
	 * Request codes for started activities. Each must be unique so results can be routed to the
	 * right handler.
	 */
	private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
	private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;
	private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;
	private static final int ADD_ENGRASE_ACTIVITY = 4;

	private static final int EDIT_ENGRASE = 5;

	private static final int SELECT_APARATO = 6;

	private static final int CONCEPTOS_ACTIVITY = 7;
	
	private static final int CONCEPTOS1_ACTIVITY = 8;
	private static final int CONCEPTOS2_ACTIVITY = 9;
	private static final int CONCEPTOS3_ACTIVITY = 10;
	private static final int CONCEPTOS4_ACTIVITY = 11;
	private static final int GASTOS_ACTIVITY = 12;

	private static final int CONTACTOS_ACTIVITY = 13;

	private static final int COTIZACIONES_LIST = 14;

	private static final int MODIFICAR_OBSERVACIONES = 15;
	
	private static final int OPEN_NAVIGATOR = 16;

	private static final int RESULT_PAUSA = 22;

	/**
	 * Page layouts for the pager. The title arrays must have the same length and order as the
	 * matching layout array, e.g. two titles for CONTENT_VIEWS and three for
	 * CONTENT_VIEWS_VERTITEC.
	 */
	private static final int[] CONTENT_VIEWS = { R.layout.grupo_engrases, R.layout.grupo_engrases_edit_page1 };
	private static final int[] CONTENT_TITLES = { R.string.aparatos, R.string.firmas };
	private static final int[] CONTENT_TITLES_ZUATZU = { R.string.puertas, R.string.firmas };
	private static final int[] CONTENT_TITLES_CCMEDICO = { R.string.equipo, R.string.firmas };
	private static final int[] CONTENT_TITLES_ENERGIA = { R.string.instalaciones, R.string.firmas };
	private static final int[] CONTENT_VIEWS_VERTITEC = { R.layout.grupo_engrases, R.layout.grupo_engrases_edit_page1,
			R.layout.factura_edit };
	private static final int[] CONTENT_TITLES_VERTITEC = { R.string.aparatos, R.string.firmas, R.string.facturacion };
	private static final int[] CONTENT_TITLES_PORTISA = { R.string.puertas, R.string.firmas };

	/**
	 * Fixed once per instance from the company checks. Only these companies may edit the signature
	 * dates.
	 */
	private final boolean allowModificarFechasFirmaEnEngrase = Company.isCORCAN() || Company.isNexoted() || Company.isABA()
			|| Company.isMeleva() || Company.isReco() || Company.isAL2Gruas() || Company.isInel() || Company.isDurango()
			|| Company.isExcelsior() || Company.isPuertasJurado();

	private final boolean allowModificarFechaFinFirmaEnEngrase = Company.isDurango();
	
	private GrupoEngrase grupo;

	private boolean isOlder = false;

	private boolean isCodigoBarrasActivo;

	private ViewPager pager;

	/**
	 * Every edit in a watched billing field pushes the screen values back into the model right
	 * away.
	 */
	private final TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			updateModelFacturacion();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * Dialog ids must differ from each other so each one maps to its own time listener.
	 */
	private static final int TIME_DIALOG_INICIO_ID = 998;
	private static final int TIME_DIALOG_FIN_ID = 999;
	/**
	 * Entry time always takes today's date and the picked hour and minute. The seconds are zero
	 * and any earlier day on the group is discarded.
	 */
	private final TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

		@SuppressWarnings("deprecation")
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			Date d = new Date();
			grupo.setFechaEntrada(new Date(d.getYear(), d.getMonth(), d.getDate(), selectedHour, selectedMinute));
			// Redraws the screen so the new time is shown.
			loadModel();
		}
	};

	private static final int TIME_DIALOG_INICIO_ID2 = 995;
	private static final int TIME_DIALOG_FIN_ID2 = 996;
	/**
	 * Exit time uses the same rule as entry: today's date and the picked hour and minute.
	 */
	private final TimePickerDialog.OnTimeSetListener timePickerListener2 = new TimePickerDialog.OnTimeSetListener() {

		@SuppressWarnings("deprecation")
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			Date d = new Date();
			grupo.setFechaSalida(new Date(d.getYear(), d.getMonth(), d.getDate(), selectedHour, selectedMinute));
			loadModel();
		}
	};

	private static final int TIME_DIALOG_FECHA_INICIO = 900;
	private static final int TIME_DIALOG_FECHA_FIN = 901;
	/**
	 * End time also uses today's date, not the start date's day.
	 */
	private final TimePickerDialog.OnTimeSetListener timePickerListener4 = new TimePickerDialog.OnTimeSetListener() {

		@SuppressWarnings("deprecation")
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			Date d = new Date();
			grupo.setFechaFin(new Date(d.getYear(), d.getMonth(), d.getDate(), selectedHour, selectedMinute));
			loadModel();
		}
	};

	// Desplazamiento
	private static final int TIME_DIALOG_DESPLAZAMIENTO_ID = 997;
	private static final int TIME_DIALOG_DESPLAZAMIENTO_ID2 = 994;
	/**
	 * Travel time is anchored to the day of the start date, falling back to today when no start
	 * date is set yet, so only hour and minute come from the picker.
	 */
	private final TimePickerDialog.OnTimeSetListener timePickerListener3 = new TimePickerDialog.OnTimeSetListener() {

		@SuppressWarnings("deprecation")
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			Date d = grupo.getFechaInicio();

			if (d == null) {
				d = new Date();
			}

			grupo.setFechaDesplazamiento(new Date(d.getYear(), d.getMonth(), d.getDate(), selectedHour, selectedMinute));
			loadModel();
		}
	};

	private User usuario;

	private ViewsAdapter viewsAdapter;

	private GrupoEngrasesAdapter adapter;

	private String fromParte;

	private Aparato primerAparato;

	/**
	 * Shows the parts-ownership notice. Accepting only closes the dialog and changes no data.
	 */
	private final View.OnClickListener cesionClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(FichaGrupoEngraseActivity.this);
			builder.setMessage(
					"En el día de hoy se ha producido una avería en el ascensor que impide su normal funcionamiento. Con el fin de que se pueda dar servicio de manera inmediata nuestro técnico ha procedido a la sustitución de las piezas necesarias para ello , si bien , se hace constar , que hasta que la Comunidad no suscriba el correspondiente presupuesto de reparación y se haya producido el efectivo pago de la factura que se emita con cargo a dicho presupuesto, dichas piezas serán propiedad ,única y exclusivamente, de la empresa mantenedora. \nY en prueba de conformidad firma la presente:\n")
					.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(FichaGrupoEngraseActivity.this.getString(R.string.accept), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					});
			builder.create().show();
		}
	};

	private final IncidenciaItemSelectedListener incidenciaFirmaListener = new IncidenciaItemSelectedListener();
	
	private boolean refreshLines;

	private boolean isMecano;

	private String paramTipo;

	private boolean isVertitec;

	private boolean isInapelsa;

	private boolean isRamaseGava;

	private boolean isRubori;

	private boolean isNewGrupo;

	private class IncidenciaItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> listView, View v, int position, long id) {
			// Acts only when the group had no signature incident (0) and a real incident is picked
			// (position 0 is the empty choice). An existing customer signature is then dropped,
			// both its date and its image file, so a signed record never also carries an incident.
			if (grupo.getIncidenciaFirma() == 0 && position > 0) {
				if (grupo.getFechaFirmaCliente() != null) {
					grupo.setFechaFirmaCliente(null);
					// Signature files are named "E" + operator code + "_" + group id under the
					// company root, e.g. operator 12 and id 345 give ".../engrases/E12_345".
					String firmaPath = Company.getRootPath() + "/engrases/E" + grupo.getCodigoOperario() + "_" + grupo.getId();
					Storage.deleteFirma(firmaPath);
					// Reloads the image view from the deleted path so the cleared signature is no
					// longer shown.
					ViewUtils.fillImage(FichaGrupoEngraseActivity.this, R.id.sign_customer, firmaPath);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

}
