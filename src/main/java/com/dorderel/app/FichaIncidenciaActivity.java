/*
 * Edits one work line (LineaIncidencia) of an incident, together with the incident itself and the
 * device it refers to, across a set of tabbed pages shown in a ViewPager. onCreate restores the
 * incident and line from saved state, then from intent extras, and creates and persists whichever
 * is missing. On every page change the widgets are copied back into the model by updateModel, then
 * refilled by loadModel and by that page's loader. Child activities (signatures, articles, photos,
 * barcode scans, date pickers, contacts, reminders) report back through onActivityResult, which
 * changes the shared incidencia, linea and aparato fields and reloads the affected page. A line
 * whose fechaFin is set is shown read-only; saving validates, closes and persists the line and
 * related data, and cancelling on an open line deletes what this screen created.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.ContactosAdapter;
import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.app.adapters.TrabajosOperarioAdapter;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Articulo;
import com.dorderel.models.Contacto;
import com.dorderel.models.Foto;
import com.dorderel.models.Incidencia;
import com.dorderel.models.LineaIncidencia;
import com.dorderel.models.Material;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBar.AbstractAction;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * 
 * Define la activity que permite editar una incidencia, y que anotar las lineas de trabajo
 * en el aparato correspondiente
 *
 */
public class FichaIncidenciaActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {
	/**
	 * Log tag, used only when selecting a contact as signer fails.
	 */
	private static final String TAG = "FichaIncidenciaActivity";
	// Constantes utilizadas para pasar parametros a la activity...
	private static final String PARAM_IS_NEW_INCIDENCIA = "ISNEWINCIDENCIA";
	/**
	 * This key and PARAM_IS_NEW_INCIDENCIA are written only to the saved-instance bundle, so that
	 * a recreated activity still knows whether cancelling must delete the whole incident or only
	 * the new line.
	 */
	private static final String PARAM_IS_NEW_LINE = "ISNEWLINE";
	/**
	 * Serves both as an intent extra and as a saved-state key; onCreate reads the saved bundle
	 * first and falls back to the intent only when nothing was restored.
	 */
	public static final String PARAM_ID_INCIDENCIA = "ID_INCIDENCIA";
	public static final String PARAM_ID_LINEA_INCIDENCIA = "ID_LINEA";
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	public static final String PARAM_BARCODE = "BARCODE";
	/**
	 * Extra in the result intent that carries the id of the saved line back to the caller on
	 * RESULT_OK.
	 */
	public static final String RESULT_ID = "RESULT_ID";
	// Constantes para controlar las activities llamadas
	private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
	/**
	 * Request codes for startActivityForResult; every code this class starts with must stay
	 * distinct, including the time-dialog ids and the photo codes declared further down, because
	 * onActivityResult dispatches purely on the number.
	 */
	private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;
	private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;
	private static final int ARTICULOS_ACTIVITY = 4;
	private static final int RECORDATORIOS_ACTIVITY = 6;
	private static final int TRABAJOS_OPERARIO_ACTIVITY = 7;
	private static final int APARATOS_ACTIVITY = 9;
	private static final int DESCRIPCIONES_ACTIVITY = 18;
	private static final int CONTACTOS_ACTIVITY = 19;
	private static final int OBSERVACIONES_FOTO_ACTIVITY = 10;


	/** Constantes para lanzar dialogos */
	private static final int TIME_DIALOG_FIN_ID = 999;
	/**
	 * These ids go to showDialog/onCreateDialog, but 998, 999 and 996 are also reused as request
	 * codes for DateTimeActivity through showDateTime, so onActivityResult handles them too.
	 */
	private static final int TIME_DIALOG_INICIO_ID = 998;
	private static final int TIME_DIALOG_DESPLAZAMIENTO_ID = 997;
	private static final int TIME_DIALOG_FECHA_FIN_ID = 996;

	/** Constantes para definir las paginas de la vista */
	private static final int[] CONTENT_VIEWS = { 
		R.layout.incidencias_edit_page1,
		R.layout.avisos_edit_page2,
		R.layout.recordatorios,
		R.layout.contactos_edit_full,
		R.layout.avisos_edit_page4,
		R.layout.materiales,
		R.layout.avisos_edit_page7,
		R.layout.fotos_list
	};
	/**
	 * Parallel to CONTENT_VIEWS: entry i is the tab title of layout i, so both arrays must be
	 * edited together and keep the same length (eight each).
	 */
	private static final int[] CONTENT_TITLES = { 
		R.string.incidencia, 
		R.string.motivo, 
		R.string.recordatorio, 
		R.string.contactos, 
		R.string.resolucion, 
		R.string.materiales, 
		R.string.firmas, 
		R.string.fotos 
	};

	/**
	 * Request code given to the scan integrator when the line already has a first mark, so that
	 * onActivityResult treats the returned code as the closing scan.
	 */
	private static final int CB_END_REQUEST_CODE = 49375; 

	/** Variables utilizadas para componer la interfaz */
	private ViewPager pager;
	private TabPageIndicator titleIndicator;
	private ViewsAdapter viewsAdapter;
	/**
	 * Read from the application config in onCreate; when false the barcode button and the mark
	 * info are hidden.
	 */
	private boolean isCodigoBarrasActivo;
	/**
	 * New-record flags decide what discardModel deletes and whether contact and motive fields stay
	 * editable.
	 */
	private boolean isNewIncidencia;
	private boolean isNewLine;
	/** Datos de la incidencia actual. El objeto persist se lee en onCreate
	 * y se actualiza en saveModel
	 * */
	private Incidencia incidencia;
	private LineaIncidencia linea;
	private Aparato aparato;
	/**
	 * Extra device text obtained in the background by getUltimoEngrase and appended to the device
	 * info in loadModel.
	 */
	private String onlineInfo;
	/** Configuracion especifica de empresa */
	private boolean isBosa;
	/**
	 * Company flag, fixed in onCreate, that enables the button leading to the device's technical
	 * sheet.
	 */
	private boolean verDatosTecnicos;

	/**
	 * Shared by every call button: each button id is mapped to the text view that holds the number
	 * to dial, and callContact reads it from there.
	 */
	private OnClickListener callClicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ( v.getId() == R.id.btnCall) {
				callContact(R.id.telefono_aviso);
			} else if ( v.getId() == R.id.btnCall2) {
				callContact(R.id.telefono_aviso2);
			} else if ( v.getId() == R.id.btnCallPresidente) {
				callContact(R.id.telefono_presidente);
			} else if ( v.getId() == R.id.btnCallSecretario) {
				callContact(R.id.telefono_secretario);
			} else if ( v.getId() == R.id.btnCallPortero) {
				callContact(R.id.telefono_portero);
			} else if ( v.getId() == R.id.btnCallContacto) {
				callContact(R.id.telefono_contacto);
			} 
		}
	};

	/**
	 * Attached to the signature-mode spinner only while the line is still open.
	 */
	private final IncidenciaItemSelectedListener incidenciaFirmaListener = new IncidenciaItemSelectedListener();

	/**
	 * Keeps the two "finalizado" checkboxes (resolution page and signatures page) in step; each
	 * box carries the other as its tag, and the listener is detached during setChecked so the
	 * mirrored change does not fire back into this method.
	 */
	private final OnCheckedChangeListener finalizadoListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			CheckBox cb = (CheckBox)buttonView.getTag();
			if ( cb != null) {
				cb.setOnCheckedChangeListener(null);
				cb.setChecked(isChecked);
				cb.setOnCheckedChangeListener(this);
			}
		}
	};

	/**
	 * Clears an existing customer signature when the signature-mode spinner moves away from
	 * position 0. The check uses the model value, which is only synced by updateModel, so it fires
	 * when the stored mode is still 0: e.g. stored 0, signature present, user picks position 2 →
	 * date cleared, file deleted, image refreshed; stored 2, user picks 1 → nothing happens.
	 */
	private class IncidenciaItemSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if ( linea.getIncidenciaFirma() == 0 && pos > 0) {
				if ( linea.getFechaFirmaCliente() != null) {
					// limpiar la firma actual...
					linea.setFechaFirmaCliente(null);
					// Same path scheme as the customer signature in loadFirmas: root path +
					// "/incidencias/I" + operator code + "_" + line id.
					String fileId = (Company.getRootPath() + "/incidencias/I" + linea.getCodigoOperario()) + "_"
							+ linea.getId();
					Storage.deleteFirma(fileId);
					ViewUtils.fillImage(FichaIncidenciaActivity.this, R.id.sign_customer, fileId);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_tabs);
		// Company-specific flags are evaluated once here and reused by loadModel, saveModel1 and
		// others.
		isBosa = Company.isBosa() || Company.isBosaWB();
		verDatosTecnicos = Company.isEuroascensores() || Company.isSerki() || Company.isMagar();

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.incidencia);

		// Starts from the fixed eight pages; the optional operators page is appended last and the
		// contacts form may be swapped for a list, so code must look pages up by layout id, not by
		// index.
		viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);

		if (DorderelApplication.isOperarioMultiple()) {
			viewsAdapter.addPage(this, R.layout.operarios_multiple, R.string.operarios);
		}

		// onPageSelected handles both contacts layouts, loading the form for contactos_edit_full
		// and the list for contactos.
		if (DorderelApplication.isVerTodosContactos()) {
			viewsAdapter.changeLayout(R.layout.contactos_edit_full, R.layout.contactos);
		}

		// onInstatiateItem disables every control of each page as it is built when the line is
		// already closed; onViewsLoaded does the first fill once the pages exist.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onInstatiateItem(View view, int position) {
				if (linea != null && linea.getFechaFin() != null) {
					ViewUtils.enableControls(view, false);
				}
			}

			@Override
			public void onViewsLoaded() {
				loadPage(0);
				loadModel();
			}
		});

		pager = (ViewPager) findViewById(R.id.pager);
		// An offscreen limit equal to the page count keeps every page alive, so updateModel and
		// loadModel, which look widgets up from the activity, can reach fields on pages other than
		// the visible one.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);

		titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		// Writing the form back with updateModel before reloading keeps edits made on the page
		// being left; the page-specific loaders then refresh lists, signatures and photos.
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateModel();
				loadPage(position);
				loadModel();
				int id = viewsAdapter.getPageLayoutId(position);
				if (id == R.layout.contactos_edit_full) {
					loadContactos(false, false);
				} else if (id == R.layout.contactos) {
					loadContactos(true, false);
				} else if (id == R.layout.materiales) {
					loadMateriales();
				} else if (id == R.layout.avisos_edit_page7) {
					loadFirmas();
				} else if (id == R.layout.recordatorios) {
					loadRecordatorios();
				} else if (id == R.layout.fotos_list) {
					loadFotos();
				} else if (id == R.layout.operarios_multiple) {
					loadOperarios();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Restored state wins over intent extras: the incident and line are reloaded from
		// DataContext by id, which is why onSaveInstanceState persists the line first.
		if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID_INCIDENCIA)) {
			incidencia = DataContext.getIncidencias().getById(savedInstanceState.getInt(PARAM_ID_INCIDENCIA));
			linea = incidencia.getLinea(savedInstanceState.getInt(PARAM_ID_LINEA_INCIDENCIA, 0));
			isNewIncidencia = savedInstanceState.getBoolean(PARAM_IS_NEW_INCIDENCIA, isNewIncidencia);
			isNewLine = savedInstanceState.getBoolean(PARAM_IS_NEW_LINE, isNewLine);
			photoFileUri = savedInstanceState.getParcelable("photoFileUri");
		}

		String codigoBarras = null;
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Intent extras only fill what was not restored, so a recreated activity never
				// swaps to a different record.
				if (incidencia == null && extras.containsKey(PARAM_ID_INCIDENCIA)) {
					int idIncidencia = extras.getInt(PARAM_ID_INCIDENCIA);
					incidencia = DataContext.getIncidencias().getById(idIncidencia);
				}
				if (incidencia != null && linea == null) {
					linea = incidencia.getLinea(extras.getInt(PARAM_ID_LINEA_INCIDENCIA, 0));
				}
				// The device code is used only when no incident id was given, i.e. when creating a
				// new incident for a known device.
				if (incidencia == null && extras.containsKey(PARAM_CODIGO_APARATO)) {
					aparato = DataContext.getAparatos().getByCodigoAparato(extras.getString(PARAM_CODIGO_APARATO));
				}
				codigoBarras = extras.getString(PARAM_BARCODE);
			}
		}

		// ORed so a true flag restored from saved state survives; computed before the blocks below
		// make incidencia and linea non-null.
		isNewIncidencia = isNewIncidencia || (incidencia == null);
		isNewLine = isNewLine || (linea == null);
		if (incidencia == null) {
			// A new incident is persisted immediately so it has an id; without a device it
			// defaults to 24-hour service and is marked as already read and transferred.
			incidencia = Incidencia.create(aparato);
			incidencia.setCodigoOperario(DorderelApplication.getCodigoOperario());
			incidencia.setServicio24Horas((aparato != null) ? aparato.isServicio24Horas() : true);
			incidencia.setFechaLectura(new Date());// Importante.. Marca de lectura
			incidencia.setMarcaLecturaTraspasada(true);
			DataContext.getIncidencias().create(incidencia);
		} else {
			aparato = DataContext.getAparatos().getByCodigoAparato(incidencia.getCodigoAparato());
			// First opening of an existing incident stamps the reading date and flags it as not
			// yet transferred, then persists it.
			if (incidencia.getFechaLectura() == null) {
				incidencia.setFechaLectura(new Date());// Importante.. Marca de lectura
				incidencia.setMarcaLecturaTraspasada(false);
				DataContext.getIncidencias().update(incidencia);
			}
		}
		boolean isNewLinea = false;
		// A new line takes the current operator, the print-photos default and the user's last
		// action time as displacement time, is persisted so it gets an id, and is tracked with
		// event "I1".
		if (linea == null) {
			linea = incidencia.createLinea();
			linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
			linea.setImprimirFotos(DorderelApplication.isImprimirFotosParte());
			linea.setFechaDesplazamiento(DataContext.getUsers().getFechaUltimaAccion(
					linea.getCodigoOperario(), Company.isYelamos()));
			isNewLinea = true;
			if (aparato != null) {
				linea.setEstadoAparato(aparato.getEstado());// Se inicializa el estado del aparato de la linea
				if (aparato.getEstado() == 1) {
					Toast.makeText(this, "El aparato está parado!", Toast.LENGTH_LONG).show();
				}
			}
			DataContext.getIncidencias().update(linea);
			TrackerService.Track(this, "I1", linea.getId());
		}

		// A barcode passed in the intent stamps the first mark only on a fresh start, so
		// recreating the activity does not restamp it.
		if (codigoBarras != null && savedInstanceState == null) {
			BarcodeInfo barcodeInfo = new BarcodeInfo(codigoBarras);
			if (barcodeInfo.isValid()) {
				linea.setMarcaje(new Date());
				linea.setTipoMarcaje(barcodeInfo.getSufix());
			}
		}

		// Open lines default to finalizado and get the save action; a closed line gets no save
		// action, so it can only be viewed and left through cancel.
		if (linea.getFechaFin() == null) {
			linea.setFinalizado(true);
			actionBar.setHomeAction(new SaveIncidenciaAction());
		}

		// Restores the selected tab saved under "tab" in onSaveInstanceState.
		if (savedInstanceState != null) {
			titleIndicator.setCurrentItem(savedInstanceState.getInt("tab", 0));
		}

		if (aparato != null) {
			actionBar.addAction(new ShowMapAction());
		}
		actionBar.addAction(new ShowAvisosPendientesAction(this));
		actionBar.addAction(new CancelIncidenciaAction());

		isCodigoBarrasActivo = DorderelApplication.isCodigoBarrasActivo();

		// Only for a brand-new line: warns if the device has pending reminders, using filter "T"
		// (loadRecordatorios passes null instead).
		if (isNewLinea) {
			List<Recordatorio> pendientes = DataContext.getRecordatorios().getByCodigoAparato(
					incidencia.getCodigoAparato(),
					DorderelApplication.getCodigoOperario(),
					DorderelApplication.getConfig().isVerTodosRecordatorios(), false, "T", Company.isGeXXI());
			if (!pendientes.isEmpty()) {
				Toast.makeText(this, R.string.msg_recordatorios_pendientes, Toast.LENGTH_LONG).show();
			}
		}

		// The last-lubrication lookup runs only for open lines; its result arrives later through
		// onPostExecute.
		if (linea.getFechaFin() == null) {
			getUltimoEngrase(incidencia.getCodigoAparato());
		}
	}

	private void loadPage(int position) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The form is copied into the model and the line persisted before the ids are stored,
		// because onCreate reloads the line from DataContext by id; without this, edits would be
		// lost on recreation.
		updateModel();
		DataContext.getIncidencias().update(linea);
		outState.putInt("tab", pager.getCurrentItem());
		outState.putInt(PARAM_ID_INCIDENCIA, incidencia.getId());
		outState.putInt(PARAM_ID_LINEA_INCIDENCIA, linea.getId());
		outState.putBoolean(PARAM_IS_NEW_INCIDENCIA, isNewIncidencia);
		outState.putBoolean(PARAM_IS_NEW_LINE, isNewLine);
		// Kept so that a camera result delivered after recreation still knows which file the photo
		// was written to.
		outState.putParcelable("photoFileUri", photoFileUri);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refills widgets each time the activity returns to the foreground, e.g. after a child
		// activity.
		loadModel();
	}

	@Override
	public void onBackPressed() {
		// Se ignora la tecla atras
	}

	private class SaveIncidenciaAction extends AbstractAction {
		public SaveIncidenciaAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}

	/**
	 * Asks for confirmation and then calls saveModel, which may still reject the data or ask a
	 * second question before finishing.
	 */
	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_grabar_incidencia).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						saveModel();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private class CancelIncidenciaAction extends AbstractAction {
		public CancelIncidenciaAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}

	/**
	 * On an open line cancelling is confirmed and discards what this screen created; on a closed
	 * line it just finishes with RESULT_CANCELED and touches nothing.
	 */
	private void doCancel() {
		if (linea.getFechaFin() == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.msg_cancelar_incidencia).setCancelable(false)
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
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Refills every widget from incidencia, linea and aparato and, only for open lines,
	 * (re)attaches the editing listeners; it is called after almost every model change, so it must
	 * stay repeatable.
	 */
	private void loadModel() {
		DateFormat df = DateFormat.getDateTimeInstance();

		if (Company.isSoler()) {
			loadModelSoler();
		}

		ViewUtils.fillString(this, R.id.num_incidencia, incidencia.getNumIncidencia());
		ViewUtils.fillString(this, R.id.fechaIncidencia, df.format(incidencia.getFechaIncidencia()));
		ViewUtils.fillString(this, R.id.codigoAparato, incidencia.getCodigoAparato());
		// Device info comes from the loaded device when known, else from the text stored on the
		// incident; online info is appended only if non-empty.
		String info = (aparato == null) ? incidencia.getInfoAparato() : 
			aparato.getInfo(true, true, true, true, isBosa, null, true, !Company.isGeXXI(), false);
		if (!StringUtils.isEmpty(onlineInfo)) {
			info = info + onlineInfo;
		}
		ViewUtils.fillString(this, R.id.infoAparato, info);
		ViewUtils.fillBoolean(this, R.id.servicio24h, incidencia.isServicio24Horas());
		ViewUtils.fillBoolean(this, R.id.festivo, incidencia.isFestivo());
		ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());

		if (Company.isEC()) {
			ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
		}

		if (Company.isExcel()) {
			ViewUtils.setText(this, R.id.servicio24h, getString(R.string.asistencia_24h));
		}

		if (isBosa) {
			if (aparato != null) {
				ViewUtils.fillString(this, R.id.observaciones_pda2, aparato.getObservaciones());
			}
			ViewUtils.setFocusable(this, R.id.servicio24h, false);
			ViewUtils.setFocusable(this, R.id.festivo, false);
			ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
			ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
			ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
			ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_observaciones, View.VISIBLE);
		}

		ViewUtils.fillString(this, R.id.persona_contacto, incidencia.getPersonaContacto());
		ViewUtils.fillString(this, R.id.telefono_aviso, incidencia.getTelefonoContacto());
		ViewUtils.fillString(this, R.id.piso_aviso, incidencia.getPisoContacto());
		ViewUtils.fillString(this, R.id.motivo, incidencia.getMotivo());

		// Existing incidents lock the caller and motive fields; only a new incident lets them be
		// edited.
		if (!isNewIncidencia) {
			ViewUtils.setFocusable(this, R.id.persona_contacto, false);
			ViewUtils.setFocusable(this, R.id.telefono_aviso, false);
			ViewUtils.setFocusable(this, R.id.piso_aviso, false);
			ViewUtils.setFocusable(this, R.id.motivo, false);
			ViewUtils.setFocusable(this, R.id.conflictivo, false);
			ViewUtils.setFocusable(this, R.id.servicio24h, false);
			ViewUtils.setFocusable(this, R.id.festivo, false);
		}

		ViewUtils.fillString(this, R.id.fecha_inicio, df.format(linea.getFechaInicio()));
		if (linea.getFechaFin() != null) {
			ViewUtils.fillString(this, R.id.fecha_fin, df.format(linea.getFechaFin()));
		}
		if (linea.getFechaDesplazamiento() != null) {
			ViewUtils.fillString(this, R.id.fecha_desplazamiento, df.format(linea.getFechaDesplazamiento()));
		}

		ViewUtils.fillString(this, R.id.num_parte_pda, linea.getNumPartePDA());
		ViewUtils.fillString(this, R.id.email_pda, linea.getEmailPDA());
		ViewUtils.fillBoolean(this, R.id.imprimir_fotos, linea.isImprimirFotos());
		ViewUtils.setOnClickListener(this, R.id.btnCall, callClicklistener);
		if (aparato != null) {
			ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());
		}
		ViewUtils.fillBoolean(this, R.id.finalizado, linea.isFinalizado());
		ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
		ViewUtils.fillString(this, R.id.resolucion, linea.getResolucion());

		// Shows one or both scan timestamps; with no first mark the info line is hidden.
		if (linea.getMarcaje() != null) {
			if (linea.getMarcaje2() == null) {
				ViewUtils.fillString(this, R.id.info_marcaje, 
						String.format("Marcaje %s", df.format(linea.getMarcaje())));
			} else {
				ViewUtils.fillString(this, R.id.info_marcaje, 
						String.format("Marcaje %s \n Marcaje 2 %s", 
								df.format(linea.getMarcaje()), df.format(linea.getMarcaje2())));
			}
			ViewUtils.setVisibility(this, R.id.info_marcaje, View.VISIBLE);
		} else {
			ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
		}

		ViewUtils.fillString(this, R.id.recordatorio, linea.getRecordatorio());
		ViewUtils.fillString(this, R.id.firmante, linea.getFirmante());
		ViewUtils.fillString(this, R.id.piso_firmante, linea.getPisoFirmante());
		ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, linea.getIncidenciaFirma());
		ViewUtils.fillBoolean(this, R.id.estadoAparato, linea.getEstadoAparato() == 1);
		if (Company.isAPM()) {
			ViewUtils.setText(this, R.id.codigoAparato_text, "Nº puerta");
			ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones puerta");
			ViewUtils.setText(this, R.id.estadoAparato, "Puerta parada");
			ViewUtils.setText(this, R.id.conflictivo, "Puerta conflictiva");
		}
		if (linea.getFechaEntrada() != null) {
			ViewUtils.fillString(this, R.id.fecha_entrada, df.format(linea.getFechaEntrada()));
		}
		if (linea.getFechaSalida() != null) {
			ViewUtils.fillString(this, R.id.fecha_salida, df.format(linea.getFechaSalida()));
		}

		// Barcode button: open line → starts a scan, using CB_END_REQUEST_CODE once a first mark
		// exists; closed line → invisible but keeps its space; feature disabled → removed along
		// with the mark info.
		final Button btnCodigoBarras = (Button) findViewById(R.id.btnCodigoBarras);
		if (btnCodigoBarras != null) {
			if (isCodigoBarrasActivo) {
				if (linea.getFechaFin() == null) {
					btnCodigoBarras.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							IntentIntegrator integrator = new IntentIntegrator(FichaIncidenciaActivity.this);
							if (linea.getMarcaje() != null) {
								// solicitar una segunda marca para fin de incidencia...
								integrator.setRequestCode(CB_END_REQUEST_CODE);
							}
							integrator.initiateScan();
						}
					});
				} else {
					btnCodigoBarras.setVisibility(View.INVISIBLE);
				}
			} else {
				btnCodigoBarras.setVisibility(View.GONE);
				ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
			}
		}

		// boton para ir a ficha del aparato (solo si tiene los datos...
		if (verDatosTecnicos) {
			Button btnDatosTecnicos = (Button) findViewById(R.id.btnDatosTecnicos);
			if (btnDatosTecnicos != null && aparato != null) {
				btnDatosTecnicos.setVisibility(View.VISIBLE);
				btnDatosTecnicos.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(FichaIncidenciaActivity.this, FichaAparatoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("CODIGO_APARATO", incidencia.getCodigoAparato());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
		}

		loadContactosModel();

		// Everything below wires editing behaviour and is skipped for closed lines.
		if (linea.getFechaFin() == null) {
			ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.incidencia_firma, incidenciaFirmaListener);

			// Cross-tagging lets finalizadoListener find the partner box from the one that
			// changed.
			final CheckBox cb = (CheckBox) findViewById(R.id.finalizado);
			final CheckBox cb2 = (CheckBox) findViewById(R.id.finalizadoEnFirma);
			if (cb != null) {
				cb.setTag(cb2);
				cb.setOnCheckedChangeListener(finalizadoListener);
			}
			if (cb2 != null) {
				cb2.setTag(cb);
				cb2.setOnCheckedChangeListener(finalizadoListener);
			}

			ViewUtils.hideKeyboard(this);

			TextView textView = (TextView) findViewById(R.id.fecha_entrada);
			if (textView != null) {
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showDateTime(TIME_DIALOG_INICIO_ID, linea.getFechaEntrada());
					}
				});
			}

			textView = (TextView) findViewById(R.id.fecha_salida);
			if (textView != null) {
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showDateTime(TIME_DIALOG_FIN_ID, linea.getFechaSalida());
					}
				});
			}

			textView = (TextView) findViewById(R.id.fecha_desplazamiento);
			if (textView != null) {
				// Displacement time is editable only by config or a company flag, and uses the
				// TimePickerDialog from onCreateDialog, unlike entrada and salida which go through
				// DateTimeActivity.
				if (DorderelApplication.getConfig().isPermitirModificarDesplazamiento() || Company.isYelamos()) {
					textView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							showDialog(TIME_DIALOG_DESPLAZAMIENTO_ID);
						}
					});
				}
			}

			activaContactos();

			// The device can only be changed on a new line.
			if (isNewLine) {
				final ImageButton btnAparato = (ImageButton) findViewById(R.id.btnAparatos);
				if (btnAparato != null) {
					btnAparato.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							showAparatos();
						}
					});
				}
			}

			final ImageButton btnContacto = (ImageButton) findViewById(R.id.btnContactos);
			if (btnContacto != null) {
				btnContacto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						selectContacto();
					}
				});
			}

			// Contactos-------------------------------------------------
			ViewUtils.setOnClickListener(this, R.id.btnCallPresidente, callClicklistener);
			ViewUtils.setOnClickListener(this, R.id.btnCallSecretario, callClicklistener);
			ViewUtils.setOnClickListener(this, R.id.btnCallPortero, callClicklistener);
			ViewUtils.setOnClickListener(this, R.id.btnCallContacto, callClicklistener);
			// ----------------------------------------------------------
		}
	}

	/**
	 * Company-specific: makes the end date editable through DateTimeActivity seeded with the start
	 * date; the result sets fechaFin directly, and saveModel1 then keeps it instead of using the
	 * current time.
	 */
	private void loadModelSoler() {
		DateFormat df = DateFormat.getDateTimeInstance();

		if (linea.getFechaFin() != null) {
			ViewUtils.fillString(this, R.id.fecha_fin, df.format(linea.getFechaFin()));
		}
		ViewUtils.setOnClickListener(this, R.id.fecha_fin, new OnClickListener() {
			@Override
			public void onClick(View v) {
			showDateTime(TIME_DIALOG_FECHA_FIN_ID, linea.getFechaInicio());
			}
		});
	}

	/**
	 * Reads the number from the given text view and dials it with ACTION_CALL; an empty field does
	 * nothing, and any exception (for example from missing call permission) is shown as a toast.
	 */
	private void callContact(int viewId) {
		try {
			String phoneNumber = ViewUtils.getStringView(this, viewId, null);
			if (StringUtils.isEmpty(phoneNumber)) {
				return;
			}
			String uri = "tel:" + phoneNumber.trim();
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(uri)));
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Makes the four fixed contact slots read-only when contact editing is not allowed; returns
	 * early when editing is allowed or when the form layout is not in use.
	 */
	private void activaContactos() {
		if (DorderelApplication.isModificarContactos()) {
			return;
		}
		if (findViewById(R.id.nombre_presidente) == null) {
			return;
		}
		ViewUtils.setFocusable(this, R.id.nombre_presidente, false);
		ViewUtils.setFocusable(this, R.id.telefono_presidente, false);
		ViewUtils.setFocusable(this, R.id.piso_presidente, false);
		ViewUtils.setFocusable(this, R.id.email_presidente, false);
		ViewUtils.setFocusable(this, R.id.nombre_secretario, false);
		ViewUtils.setFocusable(this, R.id.telefono_secretario, false);
		ViewUtils.setFocusable(this, R.id.piso_secretario, false);
		ViewUtils.setFocusable(this, R.id.email_secretario, false);
		ViewUtils.setFocusable(this, R.id.nombre_portero, false);
		ViewUtils.setFocusable(this, R.id.telefono_portero, false);
		ViewUtils.setFocusable(this, R.id.piso_portero, false);
		ViewUtils.setFocusable(this, R.id.email_portero, false);
		ViewUtils.setFocusable(this, R.id.nombre_contacto, false);
		ViewUtils.setFocusable(this, R.id.telefono_contacto, false);
		ViewUtils.setFocusable(this, R.id.piso_contacto, false);
		ViewUtils.setFocusable(this, R.id.email_contacto, false);
	}

	/**
	 * Fills the four fixed slots by the contact's cargo, compared case-insensitively. Unknown
	 * cargos are skipped through the -1 sentinel, and a later contact with the same cargo
	 * overwrites an earlier one: e.g. cargos "portero", "TESORERO", "PORTERO" → the portero slot
	 * shows the third contact, the second is ignored.
	 */
	private void loadContactosModel() {
		if (findViewById(R.id.nombre_presidente) == null) {
			return;
		}
		if (aparato == null) {
			return;
		}
		List<Contacto> contactos = aparato.getContactos();
		if (contactos == null) {
			return;
		}
		int viewNamePiso = 0;
		int viewTelefono = 0;
		int viewPiso = 0;
		int viewEmail = 0;
		for (Contacto contacto : contactos) {
			viewNamePiso = -1;
			if ("PRESIDENTE".equalsIgnoreCase(contacto.getCargo())) {
				viewNamePiso = R.id.nombre_presidente;
				viewTelefono = R.id.telefono_presidente;
				viewPiso = R.id.piso_presidente;
				viewEmail = R.id.email_presidente;
			} else
				if ("SECRETARIO".equalsIgnoreCase(contacto.getCargo())) {
					viewNamePiso = R.id.nombre_secretario;
					viewTelefono = R.id.telefono_secretario;
					viewPiso = R.id.piso_secretario;
					viewEmail = R.id.email_secretario;
				} else
					if ("PORTERO".equalsIgnoreCase(contacto.getCargo())) {
						viewNamePiso = R.id.nombre_portero;
						viewTelefono = R.id.telefono_portero;
						viewPiso = R.id.piso_portero;
						viewEmail = R.id.email_portero;
					} else
						if ("CONTACTO".equalsIgnoreCase(contacto.getCargo())) {
							viewNamePiso = R.id.nombre_contacto;
							viewTelefono = R.id.telefono_contacto;
							viewPiso = R.id.piso_contacto;
							viewEmail = R.id.email_contacto;
						}
			if (viewNamePiso != -1) {
				ViewUtils.fillString(this, viewNamePiso, contacto.getNombre());
				ViewUtils.fillString(this, viewTelefono, contacto.getTelefono());
				ViewUtils.fillString(this, viewPiso, contacto.getPiso());
				ViewUtils.fillString(this, viewEmail, contacto.getEmail());
			}
		}
	}

	/**
	 * Materials are loaded from the database only the first time and then cached on the line, so
	 * additions made in memory are kept; the adapter is read-only when the line is closed.
	 */
	private void loadMateriales() {
		List<Material> materiales = linea.getMateriales();
		if (materiales == null) {
			materiales = DataContext.getMateriales().getByIdLineaIncidencia(linea.getId());
			linea.setMateriales(materiales);
		}
		ListView listView = (ListView) findViewById(R.id.list_materiales);
		if (listView != null) {
			MaterialesAdapter adapter = new MaterialesAdapter(
					this, 
					R.layout.materiales_row, 
					materiales,
					linea.getFechaFin() != null,
					false);
			listView.setAdapter(adapter);
			if (linea.getFechaFin() == null) {
				findViewById(R.id.btnAddMaterial).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								showArticulos();
							}
						});
			} else {
				findViewById(R.id.btnAddMaterial).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Same lazy load and caching as materials; the adapter gets this activity as listener so rows
	 * open editTrabajoOperario.
	 */
	private void loadOperarios() {
		List<TrabajoOperario> trabajos = linea.getTrabajosOperario();
		if (trabajos == null) {
			trabajos = DataContext.getTrabajosOperario().getByIdLineaIncidencia(linea.getId());
			linea.setTrabajosOperario(trabajos);
		}
		ListView listView = (ListView) findViewById(R.id.list_operarios);
		if (listView != null) {
			TrabajosOperarioAdapter adapter = new TrabajosOperarioAdapter(
					this,
					R.layout.operarios_multiple_row, 
					trabajos,
					linea.getFechaFin() != null,
					this);
			listView.setAdapter(adapter);
			if (linea.getFechaFin() == null) {
				findViewById(R.id.btnAddOperario).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// nuevo operario...
								editTrabajoOperario(null);
							}
						});
			} else {
				findViewById(R.id.btnAddOperario).setVisibility(View.INVISIBLE);
			}
		}
	}

	private void loadFirmas() {
		if (linea == null || linea.getCodigoOperario() == null) {
			return;
		}
		final String fileId = String.format("%s/incidencias/I%s", Company.getRootPath(), linea.getCodigoOperario());
		final String id = String.valueOf(linea.getId());
		View view = findViewById(R.id.sign_customer);
		if (view != null) {
			if (DorderelApplication.isSegundoOperario()) {
				// Exibir el campo del segundo operario.
				ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.sign_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE);
				Spinner spinner = (Spinner) findViewById(R.id.select_operario2);
				if (spinner != null) {
					// The spinner adapter is built once with a "Ninguno" entry appended; later
					// calls reuse it and only reselect the line's second operator by code.
					UserSpinAdapter adapter = null;
					if (spinner.getAdapter() == null) {
						List<User> users = DataContext.getUsers().getAllBySameDelegacion(linea.getCodigoOperario());
						User user = new User();
						user.setName("Ninguno");
						users.add(user);
						adapter = new UserSpinAdapter(this, android.R.layout.simple_spinner_item, users);
						spinner.setAdapter(adapter);
					} else {
						adapter = (UserSpinAdapter) spinner.getAdapter();
					}
					ViewUtils.setSpinnerItem(this, R.id.select_operario2, adapter.getPosition(linea.getCodigoOperario2()));
				}
			}
			if (linea.getFechaFin() == null) {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showFirma(fileId + "_" + id, SIGNATURE_CUSTOMER_ACTIVITY);
					}
				});
				view = findViewById(R.id.sign_operario1);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showFirma(fileId + "_OP1_" + id, SIGNATURE_OPERARIO_ACTIVITY);
					}
				});
				view = findViewById(R.id.sign_operario2);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showFirma(fileId + "_OP2_" + id, SIGNATURE_OPERARIO2_ACTIVITY);
					}
				});
			}
			ViewUtils.fillImage(this, R.id.sign_customer, fileId + "_" + id);
			ViewUtils.fillImage(this, R.id.sign_operario1, fileId + "_OP1_" + id);
			ViewUtils.fillImage(this, R.id.sign_operario2, fileId + "_OP2_" + id);
		}
	}

	/**
	 * Carga los contactos del aparato en la lista o en el formulario, recargandolos si se pide
	 */
	private void loadContactos(boolean isList, boolean refresh) {
		if (aparato == null) {
			return;
		}
		List<Contacto> contactos = aparato.getContactos();
		if (contactos == null || refresh) {
			contactos = DataContext.getContactos().getByAparato(
					aparato,
					DorderelApplication.getConfig().isContactosPorAparato(),
					Company.isIncluirContactosAdmin());
			aparato.setContactos(contactos);
		}
		if (!isList) {
			loadContactosModel();
		} else {
			ListView listView = (ListView) findViewById(R.id.list_contactos);
			if (listView != null) {
				boolean isModificarContactos = DorderelApplication.isModificarContactos();
				ContactosAdapter adapter = new ContactosAdapter(this, R.layout.contactos_row, contactos,
						(linea.getFechaFin() != null || !isModificarContactos), this);
				listView.setAdapter(adapter);
				if (linea.getFechaFin() == null && isModificarContactos) {
					findViewById(R.id.btnAddContacto).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							editContacto(null);
						}
					});
				} else {
					findViewById(R.id.btnAddContacto).setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * updateModel runs first so the spinner choice is current; the customer signature is refused
	 * when the signature mode is above 0. The request code also decides which signature date
	 * onActivityResult sets.
	 */
	private void showFirma(String fileId, int REQUEST) {
		updateModel();

		if (REQUEST == SIGNATURE_CUSTOMER_ACTIVITY && linea.getIncidenciaFirma() > 0) {
			Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();
			return;
		}

		DateFormat df = DateFormat.getDateTimeInstance();

		String title;
		if (linea.getNumIncidencia() == null) {
			title = String.format("Resolución incidencia en fecha %s", df.format(new Date()));
		} else {
			title = String.format("Resolución incidencia nº %s, en fecha %s", linea.getNumIncidencia(), df.format(new Date()));
		}

		Intent intent = new Intent(this, SignatureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("file_id", fileId);
		bundle.putString("PARAM_TITLE", title);
		if (REQUEST == SIGNATURE_CUSTOMER_ACTIVITY) {
			bundle.putString("PARAM_SUBTITLE", 
					DataContext.getConfig().getOrDefault().getTextoFirmaCliente()); 
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST);
	}

	/**
	 * Reminders are read from the database on every call, with filter null; adding is disabled for
	 * closed lines and under a company flag.
	 */
	private void loadRecordatorios() {
		List<Recordatorio> recordatorios = DataContext.getRecordatorios().getByCodigoAparato(
				incidencia.getCodigoAparato(),
				DorderelApplication.getCodigoOperario(), 
				DorderelApplication.getConfig().isVerTodosRecordatorios(), false, null, Company.isGeXXI());
		ListView listView = (ListView) findViewById(R.id.list_recordatorios);
		if (listView != null) {
			RecordatoriosAdapter adapter = new RecordatoriosAdapter(this,
					Company.isCamprubi() ? R.layout.recordatorios_principal_row : R.layout.recordatorios_row,
							recordatorios, linea.getFechaFin() != null, "I", linea.getId(),false);
			listView.setAdapter(adapter);
			if (linea.getFechaFin() == null && !Company.isMalift()) {
				findViewById(R.id.btnAddRecordatorio).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(FichaIncidenciaActivity.this, FichaRecordatorioActivity.class);
						intent.putExtra("CODIGO_APARATO", incidencia.getCodigoAparato());
						intent.putExtra("PARAM_TIPO", "I");
						intent.putExtra("PARAM_IDREL", linea.getId());
						intent.putExtra("PARAM_NUMAVI", incidencia.getNumIncidencia());
						startActivityForResult(intent, RECORDATORIOS_ACTIVITY);
					}
				});
			} else {
				findViewById(R.id.btnAddRecordatorio).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Target file for the camera, set just before launching it and set to null for gallery picks;
	 * onActivityResult reads it to build the photo.
	 */
	private Uri photoFileUri;

	/**
	 * The view's tag holds the Foto. Option 0 edits its remarks, 1 opens the image, 2 removes it
	 * from the line and deletes it from the database only if it has an id above 0.
	 */
	private OnLongClickListener deleteFotoListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			if (view.getTag() == null) {
				return false;
			}
			final Foto foto = (Foto) view.getTag();
			AlertDialog.Builder builder = new AlertDialog.Builder(FichaIncidenciaActivity.this);
			builder.setTitle(R.string.opciones_foto).setItems(R.array.opciones_foto_array,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				Intent intent = new Intent(FichaIncidenciaActivity.this, FichaObservacionesActivity.class);
				intent.putExtra("PARAM_TITLE", "Observaciones foto");
				intent.putExtra("PARAM_ID", foto.getId());
				intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
				startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
			} else
				if (which == 1) {
					ViewUtils.openImageWithDefaultViewer(FichaIncidenciaActivity.this, foto.getNombre());
				} else
					if (which == 2) {
						linea.getFotos().remove(foto);
						if (foto.getId() > 0) {
							DataContext.getFotos().delete(foto);
						}
						loadFotos();
					}
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
	};

	private static final int CAPTURE_IMAGE_ACTIVITY = 100;
	private static final int SELECT_IMAGE_ACTIVITY = 99;

	/**
	 * Photos are loaded once and cached on the line; the long-click options are passed to the
	 * adapter only while the line is open.
	 */
	private void loadFotos() {
		List<Foto> fotos = linea.getFotos();
		if (fotos == null) {
			fotos = DataContext.getFotos().getByIdLineaIncidencia(linea.getId());
			linea.setFotos(fotos);
		}
		FotosAdapter adapter = new FotosAdapter(this, fotos,
				linea.getFechaFin() == null ? deleteFotoListener : null);
		GridView gridView = (GridView) findViewById(R.id.fotos);
		if (gridView != null) {
			gridView.setAdapter(adapter);
		}

		final ImageButton btnFoto = (ImageButton) findViewById(R.id.btnFoto);
		if (btnFoto != null) {
			if (linea.getFechaFin() == null) {
				btnFoto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// If no file uri can be obtained the camera is not started at all.
						photoFileUri = Storage.getImageFileUri("I");
						if (photoFileUri != null) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
							startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY);
						}
					}
				});
			} else {
				btnFoto.setVisibility(View.GONE);
			}
		}

		final ImageButton btnSelectFoto = (ImageButton) findViewById(R.id.btnSelectFoto);
		if (btnSelectFoto != null) {
			if (linea.getFechaFin() == null) {
				btnSelectFoto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Create an implicit intent and send it
						photoFileUri = null;
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, SELECT_IMAGE_ACTIVITY);
					}
				});
			} else {
				btnSelectFoto.setVisibility(View.GONE);
			}
		}
	}

	private void showArticulos() {
		Intent intent = new Intent(this, ArticulosActivity.class);
		startActivityForResult(intent, ARTICULOS_ACTIVITY);
	}

	private void showAparatos() {
		Intent intent = new Intent(this, AparatosActivity.class);
		intent.putExtra("CREATE_ONLY", false);
		startActivityForResult(intent, APARATOS_ACTIVITY);
	}

	@Override
	public void editTrabajoOperario(TrabajoOperario trabajoOperario) {
		Intent intent = new Intent(this, TrabajoOperarioActivity.class);
		String firma = null;
		if (trabajoOperario != null) {
			intent.putExtra("OPERARIO", trabajoOperario.getCodigoOperario());
			intent.putExtra("NOMBRE", trabajoOperario.getNombre());
			if (trabajoOperario.getFechaInicio() != null) {
				intent.putExtra("INICIO", trabajoOperario.getFechaInicio().getTime());
			}
			if (trabajoOperario.getFechaFin() != null) {
				intent.putExtra("FIN", trabajoOperario.getFechaFin().getTime());
			}
			intent.putExtra("TIEMPO_COMPLETO", trabajoOperario.isTiempoCompleto());
			firma = trabajoOperario.getFirma();
		}
		if (StringUtils.isEmpty(firma)) {
			firma = (Company.getRootPath() + "/incidencias/I" + linea.getCodigoOperario());
			String id = String.valueOf(linea.getId());
			int pos = (linea.getTrabajosOperario() == null) ? 0 : linea.getTrabajosOperario().size();
			firma = firma + "_TO" + String.valueOf(pos + 1) + "_" + id;
		}
		intent.putExtra("FIRMA", firma);
		startActivityForResult(intent, TRABAJOS_OPERARIO_ACTIVITY);
	}

	/**
	 * Muestra un activity con el selector de fecha y hora
	 */
	public void showDateTime(int id, Date fecha) {
		// The date is passed in milliseconds only when known; the chosen value returns as
		// RESULT_DATE to onActivityResult under the same id.
		Intent intent = new Intent(this, DateTimeActivity.class);
		if (fecha != null) {
			intent.putExtra("PARAM_DATE", fecha.getTime());
		}
		startActivityForResult(intent, id);
	}

	//La utilizamos sobre todo para poder escoger la hora desde un dialogo...
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Date now = new Date();
			linea.setFechaEntrada(new Date(now.getYear(), now.getMonth(), now.getDate(), hourOfDay, minute));
			loadModel();
		}
	};

	private TimePickerDialog.OnTimeSetListener timePickerListener2 = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Date now = new Date();
			linea.setFechaSalida(new Date(now.getYear(), now.getMonth(), now.getDate(), hourOfDay, minute));
			loadModel();
		}
	};

	private TimePickerDialog.OnTimeSetListener timePickerListener3 = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Date now = new Date();
			linea.setFechaDesplazamiento(new Date(now.getYear(),
					now.getMonth(), now.getDate(), hourOfDay, minute));
			loadModel();
		}
	};

	/**
	 * Each picker starts at the stored time, falling back to the line's start and then to now, in
	 * 24-hour mode; unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		int hour;
		int minute;
		Date now;
		switch (id) {
		case TIME_DIALOG_INICIO_ID:
			now = linea.getFechaEntrada();
			if (now == null) {
				now = linea.getFechaInicio();
			}
			if (now == null) {
				now = new Date();
			}
			hour = now.getHours();
			minute = now.getMinutes();
			return new TimePickerDialog(this, timePickerListener, hour, minute, true);
		case TIME_DIALOG_FIN_ID:
			now = linea.getFechaSalida();
			if (now == null) {
				now = new Date();
			}
			hour = now.getHours();
			minute = now.getMinutes();
			return new TimePickerDialog(this, timePickerListener2, hour, minute, true);

		case TIME_DIALOG_DESPLAZAMIENTO_ID:
			now = linea.getFechaDesplazamiento();
			if (now == null) {
				now = linea.getFechaInicio();
			}
			if (now == null) {
				now = new Date();
			}
			hour = now.getHours();
			minute = now.getMinutes();
			return new TimePickerDialog(this, timePickerListener3, hour, minute, true);
		}
		return null;
	}

	/**
	 * Dispatches purely on request code; most branches change linea and reload only the affected
	 * page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful signature records the current time for the matching slot and redraws all
		// three images.
		if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY || requestCode == SIGNATURE_OPERARIO_ACTIVITY || requestCode == SIGNATURE_OPERARIO2_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
					linea.setFechaFirmaCliente(new Date());
				} else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY) {
					linea.setFechaFirmaOperario(new Date());
				} else {
					linea.setFechaFirmaOperario2(new Date());
				}
				loadFirmas();
			}
		} else if (requestCode == ARTICULOS_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				// Missing extras fall back to these defaults: in stock and vandalism true, no
				// charge false.
				String codigoArticulo = data.getStringExtra("CodigoArticulo");
				String descripcion = data.getStringExtra("DescripcionArticulo");
				String codigoAlmacen = data.getStringExtra("CodigoAlmacen");
				boolean enStock = data.getBooleanExtra("EnStock", true);
				boolean vandalismo = data.getBooleanExtra("Vandalismo", true);
				boolean sinCargo = data.getBooleanExtra("SinCargo", false);
				addArticulo(codigoArticulo, descripcion, codigoAlmacen, enStock, vandalismo, sinCargo);
				loadMateriales();
			}
		} else if (requestCode == TRABAJOS_OPERARIO_ACTIVITY) {
			if (resultCode == RESULT_OK && data != null) {
				String codigoOperario = data.getStringExtra("OPERARIO");
				String nombre = data.getStringExtra("NOMBRE");
				// A missing start extra yields the epoch (0 ms); an end date is set only when the
				// extra is present.
				Date inicio = new Date(data.getLongExtra("INICIO", 0));
				Date fin = null;
				if (data.hasExtra("FIN")) {
					fin = new Date(data.getLongExtra("FIN", 0));
				}
				String firma = data.getStringExtra("FIRMA");
				boolean tiempoCompleto = data.getBooleanExtra("TIEMPO_COMPLETO", false);
				linea.addTrabajo(codigoOperario, nombre, inicio, fin, firma, tiempoCompleto);
				loadOperarios();
			}
		} else if (requestCode == RECORDATORIOS_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				loadRecordatorios();
			}
		} else if (requestCode == CAPTURE_IMAGE_ACTIVITY || requestCode == SELECT_IMAGE_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				// Gallery picks take the uri from the result; camera shots rely on photoFileUri
				// set before launch. The stored name is the resolved file path for gallery images
				// and the uri path for camera shots.
				if (requestCode == SELECT_IMAGE_ACTIVITY && data != null) {
					photoFileUri = data.getData();
				}
				if (photoFileUri != null) {
					String fileName = (requestCode == SELECT_IMAGE_ACTIVITY) ? Storage
							.getRealPathFromURI(this, photoFileUri)
							: photoFileUri.getEncodedPath();
							Foto foto = Foto.create(linea);
							foto.setNombre(fileName);
							foto.setCodigoAparato(incidencia.getCodigoAparato());
							// Loading the saved photos before adding keeps them from being hidden
							// behind a list holding only the new one.
							if (linea.getFotos() == null) {
								linea.setFotos(DataContext.getFotos().getByIdLineaIncidencia(linea.getId()));
							}
							linea.getFotos().add(foto);
							loadFotos();
				}
			} else {
				// Any non-OK result, including the user cancelling, shows the photo error.
				Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == APARATOS_ACTIVITY) {
            if (resultCode == RESULT_OK && data != null) {
                String codigoAparato = data.getStringExtra("CodigoAparato");
                String barcode = data.getStringExtra("BARCODE");
                // Picking the same device again is ignored; otherwise changeAparato asks for
                // confirmation.
                if (!StringUtils.isEquals(codigoAparato, incidencia.getCodigoAparato())) {
                    changeAparato(codigoAparato, barcode);
                }
            }
		} else if (requestCode == DESCRIPCIONES_ACTIVITY) {
			if (resultCode == RESULT_OK && data != null) {
				linea.setResolucion(data.getStringExtra(ConceptosList.PARAM_DESCRIPCION));
				loadModel();
			}
		}
		else if (requestCode == OBSERVACIONES_FOTO_ACTIVITY) {
			if (resultCode == RESULT_OK && data != null) {
				int idFoto = data.getIntExtra("PARAM_RESULT_ID", -1);
				String observaciones = data.getStringExtra("PARAM_RESULT_OBSERVACIONES");
				AsignaObservacionesFoto(idFoto, observaciones);
			}
		}
		else if (requestCode == CONTACTOS_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				loadContactos(true, true);
			}
		} else if (requestCode == CB_END_REQUEST_CODE || requestCode == IntentIntegrator.REQUEST_CODE) {
			// The scan counts only if valid and for the incident's own device. The first accepted
			// scan sets the first mark; a closing scan must carry a different suffix from the
			// first: start "A", closing "A" → error toast; closing "B" → second mark set.
			IntentResult scanResult = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, data);
			//-----Chequear si el valor es correcto. Si falla el código, avisar con un Toast-------------------------------------------------------
			BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);
			if (barcodeInfo.isValid() && incidencia.getCodigoAparato() != null
					&& incidencia.getCodigoAparato().equals(barcodeInfo.getCodigoAparato())) {
				boolean isEndRequest = false;
				if (linea.getMarcaje() == null) {
					linea.setMarcaje(new Date());
					linea.setTipoMarcaje(barcodeInfo.getSufix());
				} else {
					isEndRequest = StringUtils.isEquals(barcodeInfo.getSufix(), linea.getTipoMarcaje());
				}
				if (requestCode == CB_END_REQUEST_CODE) {
					if (!isEndRequest) {
						linea.setMarcaje2(new Date());
						linea.setTipoMarcaje2(barcodeInfo.getSufix());
					} else {
						// error, its the same code used to start line!
						Toast.makeText(this, R.string.msg_error_cb_equals_start_and_end, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == TIME_DIALOG_INICIO_ID || requestCode == TIME_DIALOG_FIN_ID || requestCode == TIME_DIALOG_FECHA_FIN_ID) {
			if (resultCode == RESULT_OK && data != null) {
				// A missing RESULT_DATE yields the epoch (0 ms).
				long timestamp = data.getLongExtra("RESULT_DATE", 0L);
				Date fecha = new Date(timestamp);
				if (requestCode == TIME_DIALOG_FECHA_FIN_ID) {
					linea.setFechaFin(fecha);
				} else {
					if (requestCode == TIME_DIALOG_FIN_ID) {
						linea.setFechaSalida(fecha);
					} else {
						linea.setFechaEntrada(fecha);
					}
					loadModel();
				}
			}
		}
	}

	/**
	 * Ids of 0 or less are ignored; loadFotos makes sure the list is loaded, then the matching
	 * photo gets its remarks and is updated in the database.
	 */
	private void AsignaObservacionesFoto(int idFoto, String observaciones) {
		if (idFoto <= 0) {
			return;
		}
		loadFotos();// Asegurarnos de recargar las fotos si es necesario...
		if (linea.getFotos() == null) {
			return;
		}
		for (Foto foto: linea.getFotos()) {
			if (foto.getId() == idFoto) {
				foto.setObservaciones(observaciones);
				DataContext.getFotos().update(foto);
				break;
			}
		}
	}

	/**
	 * Unknown codes are ignored. On confirmation the incident keeps its first original device code
	 * in CodigoAparatoAnterior (set only once), copies the new device's address data and clears
	 * both scan marks, since they belonged to the old device; a valid barcode then restamps the
	 * first mark.
	 */
	private void changeAparato(String codigoAparato, String barcode) {
		final Aparato newAparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
		if (newAparato == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_cambiar_aparato).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						aparato = newAparato;
						if (incidencia.getCodigoAparatoAnterior() == null) {
							incidencia.setCodigoAparatoAnterior(incidencia.getCodigoAparato());
						}
						incidencia.setCodigoAparato(aparato.getCodigoAparato());
						incidencia.setNombreAparato(aparato.getNombreAparato());
						incidencia.setDomicilioAparato(aparato.getDomicilioAparato());
						incidencia.setCodigoPostalAparato(aparato.getCodigoPostalAparato());
						incidencia.setPoblacionAparato(aparato.getPoblacionAparato());
						incidencia.setReferenciaAparato(aparato.getReferenciaAparato());
						linea.setMarcaje(null);
						linea.setTipoMarcaje(null);
						linea.setMarcaje2(null);
						linea.setTipoMarcaje2(null);
						if (!StringUtils.isEmpty(barcode)) {
							// Chequear si el el código correcto
							BarcodeInfo barcodeInfo = new BarcodeInfo(barcode);
							if (barcodeInfo.isValid()) {
								linea.setMarcaje(new Date());
								linea.setTipoMarcaje(barcodeInfo.getSufix());
							}
						}
						loadModel();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void addArticulo(String codigoArticulo, String descripcion, String codigoAlmacen, boolean enStock, boolean vandalismo, boolean sinCargo) {
		// An unknown or missing article code with a description becomes a free-text article; the
		// list adapter is notified only if the materials list exists.
		Articulo articulo = (codigoArticulo != null) ? DataContext.getArticulos().getById(codigoArticulo) : null;
		if (articulo == null && descripcion != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcion);
		}
		linea.addMaterial(articulo, codigoAlmacen, enStock, vandalismo, sinCargo);
		ListView listView = (ListView) findViewById(R.id.list_materiales);
		if (listView != null) {
			MaterialesAdapter adapter = (MaterialesAdapter) listView.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies every form widget back into incidencia, linea and aparato, passing the current model
	 * value as the default for each read; called before page switches, signatures, saving and
	 * state saving.
	 */
	private void updateModel() {
		incidencia.setConflictivo(ViewUtils.getBooleanView(this, R.id.conflictivo, incidencia.isConflictivo()));
		incidencia.setServicio24Horas(ViewUtils.getBooleanView(this, R.id.servicio24h, incidencia.isServicio24Horas()));
		incidencia.setFestivo(ViewUtils.getBooleanView(this, R.id.festivo, incidencia.isFestivo()));
		linea.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, linea.getEmailPDA()));
		linea.setImprimirFotos(ViewUtils.getBooleanView(this, R.id.imprimir_fotos, linea.isImprimirFotos()));
		incidencia.setPersonaContacto(ViewUtils.getStringView(this, R.id.persona_contacto, incidencia.getPersonaContacto()));
		incidencia.setTelefonoContacto(ViewUtils.getStringView(this, R.id.telefono_aviso, incidencia.getTelefonoContacto()));
		incidencia.setPisoContacto(ViewUtils.getStringView(this, R.id.piso_aviso, incidencia.getPisoContacto()));
		incidencia.setMotivo(ViewUtils.getStringView(this, R.id.motivo, incidencia.getMotivo()));
		linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, linea.isFinalizado()));
		linea.setResolucion(ViewUtils.getStringView(this, R.id.resolucion, linea.getResolucion()));
		linea.setRecordatorio(ViewUtils.getStringView(this, R.id.recordatorio, linea.getRecordatorio()));
		// The "device stopped" checkbox is stored as 1 (checked) or 0.
		linea.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato, linea.getEstadoAparato() == 1) ? 1 : 0);
		linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones()));
		linea.setCheck1(ViewUtils.getBooleanView(this, R.id.check1, linea.isCheck1()));
		linea.setNumPartePDA(ViewUtils.getStringView(this, R.id.num_parte_pda, linea.getNumPartePDA()));
		// Si cambian las observaciones del aparato, queda pendiente de traspaso
		if (aparato != null) {
			if (!StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(
					this, R.id.observaciones_pda, aparato.getObservaciones()))) {
				aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()));
				aparato.setPendienteTraspaso(true);
			}
		}
		linea.setFirmante(ViewUtils.getStringView(this, R.id.firmante, linea.getFirmante()));
		linea.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, linea.getPisoFirmante()));
		linea.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, linea.getIncidenciaFirma()));
		// Contact slots are read back only when the form layout is in use.
		if (findViewById(R.id.nombre_presidente) != null) {
			updateContact("PRESIDENTE", R.id.nombre_presidente, R.id.piso_presidente, R.id.telefono_presidente, R.id.email_presidente);
			updateContact("SECRETARIO", R.id.nombre_secretario, R.id.piso_secretario, R.id.telefono_secretario, R.id.email_secretario);
			updateContact("PORTERO", R.id.nombre_portero, R.id.piso_portero, R.id.telefono_portero, R.id.email_portero);
			updateContact("CONTACTO", R.id.nombre_contacto, R.id.piso_contacto, R.id.telefono_contacto, R.id.email_contacto);
		}
		User user = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2);
		linea.setCodigoOperario2((user == null) ? null : user.getUsername());
	}

	/**
	 * Updates the first contact with this cargo. A new one is created only if name, floor or phone
	 * is filled (email alone is not enough); an unchanged contact is left alone, while a changed
	 * one has its transfer date cleared so it is sent again.
	 */
	private void updateContact(String cargo, int viewNombre, int viewPiso, int viewTelefono, int viewEmail) {
		if (aparato != null && aparato.getContactos() != null) {
			Contacto contacto = null;
			for (Contacto contacto1: aparato.getContactos()) {
				if (cargo.equalsIgnoreCase(contacto1.getCargo())) {
					contacto = contacto1;
					break;
				}
			}
			String nombre = ViewUtils.getStringView(this, viewNombre, null);
			String piso = ViewUtils.getStringView(this, viewPiso, null);
			String telefono = ViewUtils.getStringView(this, viewTelefono, null);
			String email = ViewUtils.getStringView(this, viewEmail, null);
			if (contacto == null) {
				if (StringUtils.isEmpty(nombre) && StringUtils.isEmpty(piso) && StringUtils.isEmpty(telefono)) {
					return;
				}
				contacto = new Contacto();
				contacto.setFecha(new Date());
				contacto.setCodigoCliente(aparato.getCodigoCliente());
				contacto.setCodigoAparato(aparato.getCodigoAparato());
				contacto.setCargo(cargo);
				contacto.setEmail(email);
				aparato.getContactos().add(contacto);
			}
			if (StringUtils.isEquals(nombre, contacto.getNombre()) &&
					StringUtils.isEquals(piso, contacto.getPiso()) &&
					StringUtils.isEquals(telefono, contacto.getTelefono()) && 
					StringUtils.isEquals(email, contacto.getEmail())) {
				return;
			}
			contacto.setNombre(nombre);
			contacto.setPiso(piso);
			contacto.setTelefono(telefono);
			contacto.setEmail(email);
			contacto.setFechaTraspaso(null);
		}
	}

	/**
	 * Loads contacts on demand and shows them in list order; the chosen index maps back to the
	 * same list, and its name and floor become the signer.
	 */
	private void selectContacto() {
		try {
			if (aparato == null) {
				return;
			}
			List<Contacto> contactos = aparato.getContactos();
			if (contactos == null) {
				contactos = DataContext.getContactos().getByAparato(
						aparato,
						DorderelApplication.getConfig().isContactosPorAparato(),
						Company.isIncluirContactosAdmin());
				aparato.setContactos(contactos);
			}
			if (contactos == null || contactos.isEmpty()) {
				Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}
			final String[] items = StringUtils.getContactosFriendlyList(contactos);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_contacto);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Contacto contacto = aparato.getContactos().get(item);
					linea.setFirmante(contacto.getNombre());
					linea.setPisoFirmante(contacto.getPiso());
					loadModel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
	}

	/**
	 * Runs the lookup off the UI thread and accepts only a non-empty answer shorter than 200
	 * characters: e.g. a 250-character answer is ignored, a short one is stored in onlineInfo and
	 * shown via loadModel.
	 */
	private void getUltimoEngrase(String codAparato) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... codAparato) {
				SyncData syncData = new SyncData(FichaIncidenciaActivity.this);
				return syncData.checkUltimoEngraseRealizado(codAparato[0]);
			}
			@Override
			protected void onPostExecute(String strResult) {
				// Si tenemos datos válidos, mostrar información en pantalla
				if (!StringUtils.isEmpty(strResult) && strResult.length() < 200) {
					onlineInfo = strResult;
					loadModel();
				}
			}
		}.execute(codAparato);
	}

	/**
	 * Checks every rule and collects all messages into one toast instead of stopping at the first
	 * failure. Signature mode 0 requires the customer signature, mode 1 marks the customer absent,
	 * mode 2 lifts the operator-signature and barcode checks, and modes 3 and up skip the customer
	 * block entirely.
	 */
	private boolean validateModel() {
		boolean valid = true;
		String msg = "";
		final int incidenciaFirma = linea.getIncidenciaFirma();
		boolean requiereFirmaOperario = incidenciaFirma == 2;
		// Inyman --> no obligamos Incidencia Finalizada
		boolean excluirReglas = Company.isInyman() && !linea.isFinalizado();
		if (incidenciaFirma < 3) {
			boolean requiereFirmante = DorderelApplication.isPedirFirmante(incidenciaFirma);
			boolean requierePiso = DorderelApplication.isPedirPiso(incidenciaFirma);
			boolean emptyFirmante = StringUtils.isEmpty(linea.getFirmante());
			boolean emptyPiso = StringUtils.isEmpty(linea.getPisoFirmante());
			boolean requiereFirmaCliente = incidenciaFirma == 0; 
			boolean ausente = incidenciaFirma == 1;
			// Chequear firmante
			if (requiereFirmante && emptyFirmante && requiereFirmaCliente && !excluirReglas) {
				msg = getResources().getText(R.string.msg_req_firmante) + "\n";
				valid = false;
			}

			// Chequear piso
			if ( requierePiso && emptyPiso && (requiereFirmaCliente || ausente) && !excluirReglas) {
				msg = msg + getResources().getText(R.string.msg_req_piso) + "\n";
				valid = false;
			}
			if ( linea.getFechaFirmaCliente() == null && requiereFirmaCliente && !excluirReglas) {
				msg = msg + getResources().getText(R.string.msg_req_sinfirma_cliente) + "\n";
				valid = false;
			}
			// A customer signature recorded while the mode is not 0 is itself an error.
			if (!requiereFirmaCliente && linea.getFechaFirmaCliente() != null) {
				msg = msg + getResources().getText(R.string.msg_val_sinfirma_ausente) + "\n";
				valid = false;
			}
		}
		if (linea.getFechaFirmaOperario() == null && !requiereFirmaOperario) {
			msg = msg + getResources().getText(R.string.msg_req_sinfirma_operario) + "\n";
			valid = false;
		}
		// Validar que la fecha de desplazamiento sea menor que la de inicio de trabajo (como mucho igual)
		if (linea.getFechaDesplazamiento() != null) {
			if (linea.getFechaDesplazamiento().getTime() > linea.getFechaInicio().getTime()) {
				msg = msg + getResources().getText(R.string.msg_invalid_fecha_desplazamiento) + "\n";
				valid = false;
			}
		}
		// Chequear resolucion
		if (StringUtils.isEmpty(linea.getResolucion()) && !excluirReglas) {
			msg = msg + getResources().getText(R.string.msg_req_resolucion) + "\n";
			valid = false;
		}
		// A line cannot be marked finalized while the device is recorded as stopped.
		if (linea.isFinalizado() && linea.getEstadoAparato() != 0) {
			msg = msg + getResources().getText(R.string.msg_req_finalizado_aparato_parado) + "\n";
			valid = false;
		}
		if (!StringUtils.isEmpty(linea.getCodigoOperario2())) {
			if (StringUtils.isEquals(linea.getCodigoOperario(), linea.getCodigoOperario2())) {
				msg = msg + "El segundo operario no puede ser el mismo que el operario principal!\n";
				valid = false;
			}
			if (linea.getFechaFirmaOperario2() == null) {
				msg = msg + "Falta la firma del segundo operario!\n";
				valid = false;
			}
		}
		// Scan marks are required only when configured: the first by mark-required config, the
		// second by finish-by-barcode config.
		if (!requiereFirmaOperario) {
			if ((linea.getTipoMarcaje() == null && DorderelApplication.isMarcajeAvisos()) ||
				(linea.getTipoMarcaje2() == null && DorderelApplication.isFinalizarAvisosPorCB())) {
					msg = msg + getResources().getText(R.string.msg_req_cb) + "\n";
					valid = false;
			}
		}
		if (!valid) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
		return valid;
	}

	/**
	 * Skips the extra confirmation when the line is finalized, in signature mode 2, or the device
	 * is stopped; otherwise asks first. The return value is false whenever the dialog is shown,
	 * even if saving then succeeds.
	 */
	private boolean saveModel() {
		updateModel();
		if (!validateModel()) {
			return false;
		}
		if (linea.isFinalizado() || linea.getIncidenciaFirma() == 2 || linea.getEstadoAparato() == 1) {
			return saveModel1();// No hace falta confirmación
		}
		// Confirmar grabación con incidencia abierta...
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_incidencia_nofinalizada).setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					saveModel1();
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
		return false;
	}

	private boolean saveModel1() {
		// Saving always closes the line, at the current time unless a fecha fin was already picked.
		// Missing entrada and salida times default to the start and the close time.
		if (linea.getFechaFin() == null) {
			linea.setFechaFin(new Date());
		}
		if (linea.getFechaEntrada() == null) {
			linea.setFechaEntrada(linea.getFechaInicio());
		}
		if (linea.getFechaSalida() == null) {
			linea.setFechaSalida(linea.getFechaFin());
		}
		// Mode 2 forces the line to non-finalized before the incident's end date is decided.
		if (linea.getIncidenciaFirma() == 2) {// El operario no firma el resultado...
			linea.setFinalizado(false);
		}
		// Only a finalized line closes the incident itself; under a company flag the part number
		// is derived from the end date.
		if (linea.isFinalizado()) {
			incidencia.setFechaFin(linea.getFechaFin());
			if (isBosa) {
				String numPP = StringUtils.getKeyFromDate(linea.getFechaFin());
				linea.setNumPartePDA(numPP);
			}			
		}
		// The incident is saved only after the line update reports at least one row; otherwise the
		// screen stays open.
		if (DataContext.getIncidencias().update(linea) > 0) {
			DataContext.getIncidencias().update(incidencia);
		} else {
			Toast.makeText(this, R.string.msg_error_grabar_incidencia, Toast.LENGTH_LONG).show();
			return false;// Si no pudo actualizar la línea no continuamos
		}
		// Actualizar el stock con los materiales de la linea
		DataContext.getStock().ActualizaStockMateriales("incidencia_id", linea.getId(), true);
		if (aparato != null) {
			if (aparato.isPendienteTraspaso()) {
				DataContext.getAparatos().update(aparato);
			}
			DataContext.getContactos().update(aparato.getContactos());
			DataContext.getAparatos().updateEstado(aparato.getCodigoAparato(), linea.getEstadoAparato());
		}
		TrackerService.Track(this, "I2", linea.getId());
		Intent intent = new Intent();
		intent.putExtra(RESULT_ID, linea.getId());
		// linea (de incidencia) actualizada
		setResult(RESULT_OK, intent);
		finish();
		return true;
	}

	private class ShowMapAction extends AbstractAction {
		public ShowMapAction() {
			super(R.drawable.ic_menu_mylocation);
		}

		@Override
		public void performAction(View view) {
			doMapView();
		}
	}

	/**
	 * Opens the map for the current device; does nothing without one.
	 */
	private void doMapView() {
		if (aparato == null) {
			return;
		}
		Intent intent = new Intent(this, MapViewActivity.class);
		intent.putExtra("codigoAparato", aparato.getCodigoAparato());
		startActivity(intent);
	}

	/**
	 * Undoes reminders created for this line, then deletes the whole incident if new, or only the
	 * line if it was the new part.
	 */
	private void discardModel() {
		// Deshacer los recordatorios asociados a la linea
		DataContext.getRecordatorios().undo("I", linea.getId());
		if (isNewIncidencia) {
			DataContext.getIncidencias().delete(incidencia);
		} else if (isNewLine) {
			DataContext.getIncidencias().deleteLinea(linea);
		}
	}

	/**
	 * Retorna el codigo del aparato con el se esta trabajando...
	 */
	@Override
	public String getCodigoAparato() {
		// Reflects changeAparato, since it reads the incident's current code.
		return incidencia.getCodigoAparato();
	}

	/**
	 * Edita o crea un contacto
	 */
	@Override
	public void editContacto(Contacto contacto) {
		// Opens the contact editor for an existing contact (by id) or a new one; a successful
		// result reloads the contacts list from the database.
		Intent intent = new Intent(this, FichaContactoActivity.class);
		if (contacto != null) {
			intent.putExtra("PARAM_ID", contacto.getId());
		}
		intent.putExtra("PARAM_CODIGO_APARATO", incidencia.getCodigoAparato());
		startActivityForResult(intent, CONTACTOS_ACTIVITY);
	}

}
