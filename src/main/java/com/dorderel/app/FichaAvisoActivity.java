/*
 * Opens a service call (aviso) and the operator's work line on it, lets the user edit both over
 * four tabs and collect three signatures, then saves or discards the line. onCreate resolves aviso
 * and linea from saved state first and from the intent second, and creates and stores a new aviso,
 * a new line or both when none is found. isNewAviso and isNewLine remember what this screen
 * created, so that discardModel deletes only that. loadModel copies the models into the views and
 * updateModel copies them back, and every tab change runs updateModel before loadModel so that
 * edits are kept. Saving goes through doAccept, saveModel and validateModel and returns the line
 * id and device code.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Card;
import com.dorderel.models.LineaAviso;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBar.AbstractAction;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;

/**
 * Ficha de un aviso: muestra el aviso y anota la linea de trabajo del operario (resolución y
 * firmas). Se abre con el aviso y la linea (ID_AVISO, ID_LINEA), o con el aparato para un aviso
 * nuevo, y devuelve la linea grabada en RESULT_ID y el aparato en CODIGO_APARATO.
 */
public class FichaAvisoActivity extends Activity implements ICodigoAparato {
	public static final String PARAM_ID_AVISO = "ID_AVISO";
	public static final String PARAM_ID_LINEA_AVISO = "ID_LINEA";
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	public static final String PARAM_BARCODE = "BARCODE";
	public static final String PARAM_ATRAPAMIENTO = "PARAM_ATRAPAMIENTO";
	public static final String PARAM_SERVICIO24H = "PARAM_SERVICIO24H";
	public static final String PARAM_ID_CARD = "PARAM_ID_CARD";
	public static final String RESULT_ID = "RESULT_ID";
	/**
	 * These two keys are used only in the saved-instance bundle, never in the intent.
	 */
	private static final String PARAM_IS_NEW_AVISO = "ISNEWAVISO";
	private static final String PARAM_IS_NEW_LINE = "ISNEWLINE";

	/**
	 * Request codes for SignatureActivity: showFirma uses them to apply the customer-only rules,
	 * and onActivityResult uses them to pick which signature date to set.
	 */
	private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
	private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;
	private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;

	/**
	 * Layouts and titles are matched by index; the signature reload is tied to the
	 * avisos_edit_page7 layout, not to a tab position.
	 */
	private static final int[] CONTENT_VIEWS = {
		R.layout.avisos_edit_page1,
		R.layout.avisos_edit_page2,
		R.layout.avisos_edit_page4,
		R.layout.avisos_edit_page7
	};
	private static final int[] CONTENT_TITLES = {
		R.string.aviso,
		R.string.motivo,
		R.string.resolucion,
		R.string.firmas
	};

	private ViewPager pager;
	private TabPageIndicator titleIndicator;
	private ViewsAdapter viewsAdapter;
	/**
	 * Set when this screen created the aviso or the line; they survive recreation through the
	 * saved bundle and decide what discardModel deletes.
	 */
	private boolean isNewAviso;
	private boolean isNewLine;
	private Aviso aviso;
	private LineaAviso linea;
	private Aparato aparato;
	/**
	 * Optional card from PARAM_ID_CARD; only its user id is used, appended to the device info.
	 */
	private Card card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.aviso);

		viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onInstatiateItem(View view, int position) {
				// Una linea cerrada se muestra sin poder editarla.
				if (linea != null && linea.getFechaFin() != null) {
					ViewUtils.enableControls(view, false);
				}
			}

			@Override
			public void onViewsLoaded() {
				// The spinner is filled before loadModel, which selects the line's incidence in
				// it.
				ViewUtils.fillSpinner(FichaAvisoActivity.this, R.id.incidencia_firma, R.array.incidencia_firma_array);
				loadModel();
				loadFirmas();
			}
		});

		pager = (ViewPager) findViewById(R.id.pager);
		// Todas las paginas en memoria, para que loadModel y updateModel encuentren sus vistas.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);

		titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Without updateModel first, loadModel would overwrite unsaved edits on the other
				// tabs with the model's old values.
				updateModel();
				loadModel();
				// Signature images are reread from their files whenever the signature tab comes
				// into view.
				if (viewsAdapter.getPageLayoutId(position) == R.layout.avisos_edit_page7) {
					loadFirmas();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// El estado guardado gana al intent: el intent solo rellena aviso y linea si siguen vacios.
		if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID_AVISO)) {
			aviso = DataContext.getAvisos().getById(savedInstanceState.getInt(PARAM_ID_AVISO));
			if (aviso != null) {
				linea = aviso.getLinea(savedInstanceState.getInt(PARAM_ID_LINEA_AVISO, 0));
			}
			// The current field value is the default, so a bundle without the key leaves the flag
			// as it was.
			isNewAviso = savedInstanceState.getBoolean(PARAM_IS_NEW_AVISO, isNewAviso);
			isNewLine = savedInstanceState.getBoolean(PARAM_IS_NEW_LINE, isNewLine);
		}

		String codigoAparato = null;
		String barcode = null;
		boolean atrapamiento = false;
		boolean servicio24h = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// After recreation aviso and linea are already set and the intent ids are skipped, but
			// the barcode, flags and card below are still read from the intent.
			if (aviso == null && extras.containsKey(PARAM_ID_AVISO)) {
				aviso = DataContext.getAvisos().getById(extras.getInt(PARAM_ID_AVISO));
			}
			if (aviso != null && linea == null) {
				linea = aviso.getLinea(extras.getInt(PARAM_ID_LINEA_AVISO, 0));
			}
			// The device code is taken only when no aviso was found, that is, when a new aviso
			// will be created.
			if (aviso == null && extras.containsKey(PARAM_CODIGO_APARATO)) {
				codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
				aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
			}
			barcode = extras.getString(PARAM_BARCODE);
			atrapamiento = extras.getBoolean(PARAM_ATRAPAMIENTO);
			servicio24h = extras.getBoolean(PARAM_SERVICIO24H);
			if (extras.containsKey(PARAM_ID_CARD)) {
				card = DataContext.getCards().getById(extras.getInt(PARAM_ID_CARD));
			}
		}

		// The |= keeps a true value restored from the bundle. Example: a first open with only
		// CODIGO_APARATO leaves aviso and linea null, so both flags become true and a cancel
		// deletes the whole aviso.
		isNewAviso |= aviso == null;
		isNewLine |= linea == null;

		if (aviso == null) {
			// El aviso nuevo se graba ya, para que la linea que se crea a continuacion tenga de quien colgar.
			if (aparato != null) {
				aviso = Aviso.create(aparato);
			} else {
				aviso = new Aviso();
				aviso.setFechaAviso(new Date());
				aviso.setCodigoAparato(codigoAparato);
			}
			aviso.setCodigoOperario(DorderelApplication.getCodigoOperario());
			// A new aviso counts as 24-hour service when the device is unknown, when the device
			// has that service, or when the intent asks for it.
			aviso.setServicio24Horas(aparato == null || aparato.isServicio24Horas() || servicio24h);
			aviso.setAtrapamiento(atrapamiento);
			aviso.setFechaLectura(new Date());
			// A call created on the device is marked as read and as already transferred.
			aviso.setMarcaLecturaTraspasada(true);
			DataContext.getAvisos().create(aviso);
		} else {
			// For an existing aviso the device is looked up by its code; it stays null when the
			// code matches no device, and loadModel then uses the info stored on the aviso.
			aparato = DataContext.getAparatos().getByCodigoAparato(aviso.getCodigoAparato());
			// La primera apertura marca la lectura, pendiente de enviar.
			if (aviso.getFechaLectura() == null) {
				aviso.setFechaLectura(new Date());
				aviso.setMarcaLecturaTraspasada(false);
				DataContext.getAvisos().update(aviso);
			}
		}

		if (linea == null) {
			// A fresh line starts as finalizado; only the checkbox, or incidence 2 at save time,
			// clears it.
			linea = aviso.createLinea();
			linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
			linea.setImprimirFotos(DorderelApplication.isImprimirFotosParte());
			linea.setFinalizado(true);
			// The travel date comes from getFechaUltimaAccion for the line's operator, with the
			// Company flag passed as given.
			linea.setFechaDesplazamiento(DataContext.getUsers().getFechaUltimaAccion(linea.getCodigoOperario(), Company.isYelamos()));
			if (aparato != null) {
				linea.setEstadoAparato(aparato.getEstado());
			}
			// The line is stored before its id is used for tracking and for the signature file
			// names.
			DataContext.getAvisos().update(linea);
			TrackerService.Track(this, "A1", linea.getId());
			// Una linea nueva empieza sin firmas, aunque quedaran ficheros con su id.
			Storage.deleteFirmas(Company.getRootPath() + "/avisos/A", linea.getCodigoOperario(), linea.getId());
		}

		// El sufijo del codigo de barras es el tipo de marcaje, y la hora la de apertura.
		if (barcode != null) {
			linea.setMarcaje(new Date());
			linea.setTipoMarcaje(new BarcodeInfo(barcode).getSufix());
		}

		// Una linea abierta se graba; una cerrada solo se consulta.
		if (linea.getFechaFin() == null) {
			actionBar.setHomeAction(new AbstractAction(R.drawable.ic_menu_edit) {
				@Override
				public void performAction(View view) {
					doAccept();
				}
			});
		}
		actionBar.addAction(new ShowAvisosPendientesAction(this));
		// Close is offered for open and closed lines alike; doCancel decides whether to ask first.
		actionBar.addAction(new AbstractAction(R.drawable.ic_menu_close_clear_cancel) {
			@Override
			public void performAction(View view) {
				doCancel();
			}
		});

		if (savedInstanceState != null) {
			// The tab is restored only after the pager and the indicator are wired, so the index
			// can be applied.
			titleIndicator.setCurrentItem(savedInstanceState.getInt("tab", 0));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// El aviso y la linea se graban antes de guardar sus ids, porque onCreate los relee de la base de datos.
		updateModel();
		DataContext.getAvisos().update(aviso);
		DataContext.getAvisos().update(linea);
		outState.putInt("tab", pager.getCurrentItem());
		outState.putInt(PARAM_ID_AVISO, aviso.getId());
		outState.putInt(PARAM_ID_LINEA_AVISO, linea.getId());
		// The flags are carried over so that a cancel after recreation still deletes what this
		// screen created.
		outState.putBoolean(PARAM_IS_NEW_AVISO, isNewAviso);
		outState.putBoolean(PARAM_IS_NEW_LINE, isNewLine);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refills the views on every return to the screen, for example after SignatureActivity
		// closes.
		loadModel();
	}

	@Override
	public void onBackPressed() {
		// Se ignora la tecla atras
	}

	/**
	 * Copies aviso, linea and the device info into every tab's views; some fields, such as the
	 * number, dates and info, are display only and never read back.
	 */
	private void loadModel() {
		DateFormat df = DateFormat.getDateTimeInstance();
		ViewUtils.fillString(this, R.id.num_aviso, aviso.getNumAviso());
		ViewUtils.fillString(this, R.id.fechaAviso, df.format(aviso.getFechaAviso()));
		ViewUtils.fillString(this, R.id.codigoAparato, aviso.getCodigoAparato());
		// Live device data is preferred; without a device record the text stored on the aviso is
		// shown.
		String info = (aparato == null) ? aviso.getInfoAparato() : aparato.getInfo(true, !Company.isGeXXI(), false);
		if (card != null && !StringUtils.isEmpty(card.getUsuarioId())) {
			// Example: a card with user id U7 adds a second line reading "Planifica: U7".
			info += "\nPlanifica: " + card.getUsuarioId();
		}
		ViewUtils.fillString(this, R.id.infoAparato, info);
		ViewUtils.fillBoolean(this, R.id.servicio24h, aviso.isServicio24Horas());
		ViewUtils.fillBoolean(this, R.id.festivo, aviso.isFestivo());
		ViewUtils.fillBoolean(this, R.id.conflictivo, aviso.isConflictivo());

		ViewUtils.fillString(this, R.id.persona_contacto, aviso.getPersonaContacto());
		ViewUtils.fillString(this, R.id.telefono_aviso, aviso.getTelefonoContacto());
		ViewUtils.fillString(this, R.id.piso_aviso, aviso.getPisoContacto());
		ViewUtils.fillString(this, R.id.motivo, aviso.getMotivo());
		ViewUtils.fillString(this, R.id.fecha_inicio, StringUtils.getStringDateTime(linea.getFechaInicio()));

		ViewUtils.fillBoolean(this, R.id.atrapamiento, aviso.isAtrapamiento());
		// The same value feeds two checkboxes, but updateModel reads back only R.id.finalizado, so
		// finalizadoEnFirma only mirrors it.
		ViewUtils.fillBoolean(this, R.id.finalizado, linea.isFinalizado());
		ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
		// The state is an int shown as a checkbox: 1 is checked and any other value unchecked;
		// updateModel writes back 1 or 0.
		ViewUtils.fillBoolean(this, R.id.estadoAparato, linea.getEstadoAparato() == 1);
		ViewUtils.fillString(this, R.id.resolucion, linea.getResolucion());
		ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());

		ViewUtils.fillString(this, R.id.firmante, linea.getFirmante());
		ViewUtils.fillString(this, R.id.piso_firmante, linea.getPisoFirmante());
		ViewUtils.fillString(this, R.id.dni, linea.getDni());
		ViewUtils.fillString(this, R.id.email_pda, linea.getEmailPDA());
		ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, linea.getIncidenciaFirma());
	}

	/**
	 * Reads the editable views back into aviso and linea, passing each current model value as the
	 * fallback argument; it writes nothing to the database.
	 */
	private void updateModel() {
		aviso.setServicio24Horas(ViewUtils.getBooleanView(this, R.id.servicio24h, aviso.isServicio24Horas()));
		aviso.setFestivo(ViewUtils.getBooleanView(this, R.id.festivo, aviso.isFestivo()));
		aviso.setConflictivo(ViewUtils.getBooleanView(this, R.id.conflictivo, aviso.isConflictivo()));
		aviso.setAtrapamiento(ViewUtils.getBooleanView(this, R.id.atrapamiento, aviso.isAtrapamiento()));
		aviso.setPersonaContacto(ViewUtils.getStringView(this, R.id.persona_contacto, aviso.getPersonaContacto()));
		aviso.setTelefonoContacto(ViewUtils.getStringView(this, R.id.telefono_aviso, aviso.getTelefonoContacto()));
		aviso.setPisoContacto(ViewUtils.getStringView(this, R.id.piso_aviso, aviso.getPisoContacto()));
		aviso.setMotivo(ViewUtils.getStringView(this, R.id.motivo, aviso.getMotivo()));

		linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, linea.isFinalizado()));
		linea.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato, linea.getEstadoAparato() == 1) ? 1 : 0);
		linea.setResolucion(ViewUtils.getStringView(this, R.id.resolucion, linea.getResolucion()));
		linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones()));
		linea.setFirmante(ViewUtils.getStringView(this, R.id.firmante, linea.getFirmante()));
		linea.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, linea.getPisoFirmante()));
		linea.setDni(ViewUtils.getStringView(this, R.id.dni, linea.getDni()));
		linea.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, linea.getEmailPDA()));
		// The stored incidence is the spinner selection value; validateModel and saveModel treat 0
		// and 2 specially.
		linea.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, linea.getIncidenciaFirma()));
	}

	/**
	 * Las firmas son ficheros <root>/avisos/A<operario>_[OP1_|OP2_]<id linea>.png, los que lee la
	 * sincronizacion y el ticket.
	 */
	private void loadFirmas() {
		final String fileId = Company.getRootPath() + "/avisos/A" + linea.getCodigoOperario();
		final String id = String.valueOf(linea.getId());
		// A closed line gets no click listeners, so its signatures can be seen but not redone.
		if (linea.getFechaFin() == null) {
			ViewUtils.setOnClickListener(this, R.id.sign_customer, new View.OnClickListener() {
				public void onClick(View view) {
					showFirma(fileId + "_" + id, SIGNATURE_CUSTOMER_ACTIVITY);
				}
			});
			ViewUtils.setOnClickListener(this, R.id.sign_operario1, new View.OnClickListener() {
				public void onClick(View view) {
					showFirma(fileId + "_OP1_" + id, SIGNATURE_OPERARIO_ACTIVITY);
				}
			});
			ViewUtils.setOnClickListener(this, R.id.sign_operario2, new View.OnClickListener() {
				public void onClick(View view) {
					showFirma(fileId + "_OP2_" + id, SIGNATURE_OPERARIO2_ACTIVITY);
				}
			});
		}
		ViewUtils.fillImage(this, R.id.sign_customer, fileId + "_" + id);
		ViewUtils.fillImage(this, R.id.sign_operario1, fileId + "_OP1_" + id);
		ViewUtils.fillImage(this, R.id.sign_operario2, fileId + "_OP2_" + id);
	}

	/**
	 * Starts SignatureActivity for one signature file, with a title and the customer options; the
	 * result comes back to onActivityResult under requestCode.
	 */
	private void showFirma(String fileId, int requestCode) {
		// The views are saved first so that the check below sees the spinner's current incidence,
		// not the stored one.
		updateModel();
		// Con incidencia en la firma el cliente no firma.
		if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY && linea.getIncidenciaFirma() > 0) {
			Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();
			return;
		}
		DateFormat df = DateFormat.getDateTimeInstance();
		// The title carries the aviso number and the current date and time.
		String title = String.format(getString(R.string.res_aviso) + "nº %s, " + getString(R.string.en_fecha) + " %s",
				aviso.getNumAviso(), df.format(new Date()));
		Intent intent = new Intent(this, SignatureActivity.class);
		Bundle extras = new Bundle();
		extras.putString("file_id", fileId);
		extras.putString("PARAM_TITLE", title);
		// With the questionnaire option on, only the customer signature asks for it; the operator
		// signatures get CUESTIONARIO false.
		if (Company.isCuestionarioFirma()) {
			extras.putBoolean("CUESTIONARIO", requestCode == SIGNATURE_CUSTOMER_ACTIVITY);
		}
		if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
			extras.putString("PARAM_SUBTITLE", DataContext.getConfig().getOrDefault().getTextoFirmaCliente());
		}
		intent.putExtras(extras);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 99: la firma se ha borrado.
		Date fecha = resultCode == RESULT_OK ? new Date() : null;
		if (resultCode != RESULT_OK && resultCode != SignatureActivity.RESULT_DELETED) {
			return;
		}
		if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
			linea.setFechaFirmaCliente(fecha);
			if (data != null) {
				// VAL1 falls back to -1 when the signature screen returned no value.
				linea.setValSer1(data.getIntExtra("VAL1", -1));
			}
		} else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY) {
			linea.setFechaFirmaOperario(fecha);
		} else if (requestCode == SIGNATURE_OPERARIO2_ACTIVITY) {
			linea.setFechaFirmaOperario2(fecha);
		}
		loadFirmas();
	}

	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_confirm_grabar_aviso).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// If validation or the write fails, saveModel returns false and the screen
						// stays open for correction.
						saveModel();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	private void doCancel() {
		// Solo una linea abierta se descarta, tras confirmarlo.
		if (linea.getFechaFin() == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("¿Desea cancelar el aviso?").setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							discardModel();
							setResult(RESULT_CANCELED);
							finish();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.create().show();
		} else {
			// A closed line is already stored, so close only leaves with RESULT_CANCELED and
			// undoes nothing.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Checks the in-memory line, so updateModel must run first; incidence 0 needs the customer
	 * signature and, if configured, a signer name, incidence 2 skips the operator signature, and a
	 * resolution is always required.
	 */
	private boolean validateModel() {
		// Messages build up so that every missing item shows in one toast; an empty string means
		// the line is valid.
		String msg = "";
		int incidenciaFirma = linea.getIncidenciaFirma();
		// Sin incidencia (0) firma el cliente, que ha de tener nombre si se pide.
		if (incidenciaFirma == 0) {
			if (DorderelApplication.isPedirFirmante(incidenciaFirma) && StringUtils.isEmpty(linea.getFirmante())) {
				msg += getString(R.string.msg_req_firmante) + "\n";
			}
			if (linea.getFechaFirmaCliente() == null) {
				msg += getString(R.string.msg_req_sinfirma_cliente) + "\n";
			}
		}
		if (linea.getFechaFirmaOperario() == null && incidenciaFirma != 2) {
			msg += getString(R.string.msg_req_sinfirma_operario) + "\n";
		}
		if (StringUtils.isEmpty(linea.getResolucion())) {
			msg += getString(R.string.msg_req_resolucion) + "\n";
		}
		if (!msg.isEmpty()) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
		return msg.isEmpty();
	}

	/**
	 * Saves the views, validates, closes the line with today's date and writes line, aviso and
	 * device state before returning the result.
	 */
	private boolean saveModel() {
		updateModel();
		if (!validateModel()) {
			return false;
		}
		// The end date is set only after validation passes, so a rejected save leaves the line
		// open.
		linea.setFechaFin(new Date());
		// Missing entry and exit times fall back to the start and end dates; for example, a line
		// without an entry time takes its fechaInicio.
		if (linea.getFechaEntrada() == null) {
			linea.setFechaEntrada(linea.getFechaInicio());
		}
		if (linea.getFechaSalida() == null) {
			linea.setFechaSalida(linea.getFechaFin());
		}
		// Incidencia 2 deja el aviso pendiente.
		if (linea.getIncidenciaFirma() == 2) {
			linea.setFinalizado(false);
		}
		// The aviso itself closes only when the line is finalised; otherwise it stays open for a
		// later line.
		if (linea.isFinalizado()) {
			aviso.setFechaFin(linea.getFechaFin());
		}
		DataContext.getRegistroOperarios().finaliza("A", linea.getId());
		// A count of zero or less is treated as a failed write: a toast shows and the screen stays
		// open.
		if (DataContext.getAvisos().update(linea) <= 0) {
			Toast.makeText(this, R.string.msg_error_grabar_aviso, Toast.LENGTH_LONG).show();
			return false;
		}
		DataContext.getAvisos().update(aviso);
		if (aparato != null) {
			// The device's state follows the checkbox saved on the line.
			DataContext.getAparatos().updateEstado(aparato.getCodigoAparato(), linea.getEstadoAparato());
		}
		TrackerService.Track(this, "A2", linea.getId());

		Intent intent = new Intent();
		// The caller gets the line id and device code back; a cancel returns no intent.
		intent.putExtra(RESULT_ID, linea.getId());
		intent.putExtra(PARAM_CODIGO_APARATO, aviso.getCodigoAparato());
		setResult(RESULT_OK, intent);
		finish();
		return true;
	}

	/**
	 * Undoes the reminders and the operator record for this line in every case, then deletes the
	 * whole aviso if it is new, otherwise only the line if it is new, otherwise nothing.
	 */
	private void discardModel() {
		DataContext.getRecordatorios().undo("A", linea.getId());
		DataContext.getRegistroOperarios().finaliza("A", linea.getId());
		if (isNewAviso) {
			DataContext.getAvisos().delete(aviso);
		} else if (isNewLine) {
			DataContext.getAvisos().deleteLinea(linea);
		}
	}

	@Override
	public String getCodigoAparato() {
		return aviso.getCodigoAparato();
	}
}
