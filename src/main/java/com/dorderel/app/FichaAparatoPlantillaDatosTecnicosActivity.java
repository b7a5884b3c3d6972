/*
 * Activity that shows and edits an aparato's technical-data template in tabs, with optional pages
 * for change reason, photos and the online document manager, depending on Company checks. onCreate
 * resolves the aparato code, tipo and idRel from saved state or intent extras, loads the template
 * lines and builds the pager. Every tab change, resume or first view load copies the screen into
 * the model with updateModel and refills it with loadModel. Saving goes through a confirmation
 * dialog into saveModel, which validates, persists the lines and returns the change observations
 * to the caller. Photos are taken or picked through onActivityResult, stored and appended to the
 * shared fotos list.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.PlantillaViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Implements ICodigoAparato so shared helpers can ask which aparato is being edited.
 */
public class FichaAparatoPlantillaDatosTecnicosActivity extends Activity
		implements ICodigoAparato {

	/**
	 * Only one page is declared here, so page 0 is always the aparato layout; every other page is
	 * appended at runtime with addPage.
	 */
	private static final int[] CONTENT_VIEWS = new int[] { R.layout.aparatos_edit_datostecnicos_plantilla };
	private static final int[] CONTENT_TITLES = new int[] { R.string.aparato };

	/**
	 * These keys serve as intent extras and as saved-state keys; PARAM_OBSERVACIONES is also the
	 * key of the result intent.
	 */
	public static final String PARAM_TIPO = "PARAM_TIPO";
	public static final String PARAM_IDREL = "PARAM_IDREL";
	public static final String PARAM_OBSERVACIONES = "PARAM_OBSERVACIONES";
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";

	public static final int REQUEST_CODE = 160719;

	private Aparato aparato;
	private List<LineaPlantillaDatosTecnicosParte> datos;
	private PlantillaViewsAdapter viewsAdapter;

	/**
	 * A null tipo and an idRel of -1 mean that no related record was passed in.
	 */
	public String tipo;
	public int idRel;
	public String codigoAparato;
	public String observacionesCambio;
	/**
	 * Starts empty so the photo page still has a list when photos were not loaded from the
	 * database.
	 */
	private List<Foto> fotos = new ArrayList<Foto>();

	private static final int SELECT_IMAGE_ACTIVITY = 99;
	private static final int CAPTURE_IMAGE_ACTIVITY = 100;
	/**
	 * Keeps the camera output target between launching the camera and onActivityResult; it is
	 * saved in the instance state because the activity can be recreated while the camera is open.
	 */
	private Uri photoFileUri;
	private static final String PARAM_PHOTO_URI = "PARAM_PHOTO_URI";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Al mostrarse la ventana tomamos el valor del parámetro CODIGO_APARATO
		tipo = null;
		idRel = -1;

		codigoAparato = null;
		// Saved state wins over the intent, but only when it holds an aparato code.
		if ((savedInstanceState != null)
				&& (savedInstanceState.containsKey(PARAM_CODIGO_APARATO))) {
			codigoAparato = savedInstanceState.getString(PARAM_CODIGO_APARATO);
			photoFileUri = savedInstanceState.getParcelable(PARAM_PHOTO_URI);
			aparato = DataContext.getAparatos().getByCodigoAparato(
					codigoAparato);
			// onSaveInstanceState always writes PARAM_TIPO, even as null, so a null tipo restored
			// here is still null.
			if (savedInstanceState.containsKey(PARAM_TIPO)) {
				tipo = savedInstanceState.getString(PARAM_TIPO);
				idRel = savedInstanceState.getInt(PARAM_IDREL, -1);
				observacionesCambio = savedInstanceState
						.getString(PARAM_OBSERVACIONES);
			}
		}

		// Falls back to the intent extras when there was no saved state or the code found no
		// aparato.
		if (aparato == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
				aparato = DataContext.getAparatos().getByCodigoAparato(
						codigoAparato);

				// The tipo == null check keeps any tipo and idRel already restored from saved
				// state.
				if ((tipo == null) && (extras.containsKey(PARAM_TIPO))) {
					tipo = extras.getString(PARAM_TIPO);
					idRel = extras.getInt(PARAM_IDREL, -1);
				}
			}
		}

		// Mostramos la ventana de tabs
		setContentView(R.layout.simple_tabs);

		// Datos de las plantillas
		datos = DataContext.getPlantillasDatosTecnicos().fill(
				aparato.getPlantillaId(), aparato, tipo, idRel, false);
		// Photos are loaded only under this Company check, filtered by idRel and aparato code.
		if (Company.isMalift()) {
			fotos = DataContext.getFotos().getByIdTipoIdRelCodAparato("PDT",
					idRel, codigoAparato);
		}

		// The last argument passes the aparato's non-editable template flag to the adapter.
		viewsAdapter = new PlantillaViewsAdapter(this, CONTENT_VIEWS,
				CONTENT_TITLES, datos, aparato.isPlantillaTecnicaNoModificable());

		// Callback para cuando se carguen las vistas
		viewsAdapter
				.setOnViewsAdapterListener(new OnViewsAdapterListener() {

					// Runs once the pages exist, so the first fill of the fields happens only when
					// their views can be found.
					@Override
					public void onViewsLoaded() {
						// Cargamos los datos del aparato en el primer tab
						loadPage(0);
						loadModel();
					}

					@Override
					public void onInstatiateItem(View view, int position) {
					}
				});

		// Si es octavio, caso especial
		if (Company.isOctavio()) {
			viewsAdapter.addPage(R.layout.observaciones_internas,
					"Obs. Cambio");
		}

		if (Company.isPuertas()) {
			viewsAdapter.setPageTitle(0, "Puerta");
		}

		// Si es Serki, caso especial
		if (Company.isSerki()) {
			// Las fotos
			viewsAdapter.addPage(R.layout.fotos_list, "Fotos");
			// El Gestor Documental online
			viewsAdapter.addPage(R.layout.online_gesdoc, "Ges.Doc.");
		} else if (Company.isMalift()) {
			// Las fotos
			viewsAdapter.addPage(R.layout.fotos_list, "Fotos");
		}

		// Carga/actualiza el modelo cuando seleccionan otra vista
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// The offscreen limit equals the page count, so every page's views stay alive and
		// updateModel and loadModel can reach the fields of any tab.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// updateModel runs before loadModel so the edits on the page being left reach the
				// model first; in the other order the fields would be refilled with the old
				// values.
				updateModel();
				loadModel();
				int layoutId = viewsAdapter.getPageLayoutId(position);
				if (layoutId == R.layout.fotos_list) {
					loadFotos();
				} else if (layoutId == R.layout.online_gesdoc) {
					ViewUtils.loadGesDoc(
							FichaAparatoPlantillaDatosTecnicosActivity.this,
							aparato);
				} else if (position > 0) {
					viewsAdapter
							.loadPlantilla(
									FichaAparatoPlantillaDatosTecnicosActivity.this,
									position);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Configuramos la barra de acciones superior
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.aparato);
		// The home action is the save action; the cancel action closes without saving.
		actionBar.setHomeAction(new SaveAparatoAction());

		actionBar.addAction(new ShowAvisosPendientesAction(this));
		actionBar.addAction(new CancelAparatoAction());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Forzamos que se guarden en base de datos todos los cambios
		updateModel();
		DataContext.getAparatos().update(aparato);
		outState.putString(PARAM_CODIGO_APARATO, aparato.getCodigoAparato());
		outState.putString(PARAM_TIPO, tipo);
		outState.putInt(PARAM_IDREL, idRel);
		outState.putString(PARAM_OBSERVACIONES, observacionesCambio);
		outState.putParcelable(PARAM_PHOTO_URI, photoFileUri);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Al mostrar, cargamos los datos del objeto
		loadModel();
	}

	/**
	 * Finishes without setting a result, so the caller receives Activity.RESULT_CANCELED.
	 */
	private void doCancel() {

		// Todo cancelado
		finish();
	}

	private class SaveAparatoAction extends ActionBar.AbstractAction {

		public SaveAparatoAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}

	private class CancelAparatoAction extends ActionBar.AbstractAction {

		public CancelAparatoAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}

	private void loadPage(int index) {
	}

	/**
	 * Called from loadModel on every load, so the button's click listener is replaced each time. A
	 * click asks for an address in a dialog, checks it, saves without closing, runs a SyncTask
	 * and, once that finishes, sends the mail request off the UI thread.
	 */
	public void loadModelEC() {
		// Configurar la visibilidad del botón
		ViewUtils.setVisibility(this, R.id.sendmail, View.VISIBLE);

		// Configurar el botón
		Button sendEmailButton = (Button) findViewById(R.id.sendmail);
		if (sendEmailButton != null) {
			sendEmailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText editText = new EditText(v.getContext());
					editText.setHint("Escribe tu correo aquí");

					AlertDialog.Builder builder = new AlertDialog.Builder(
							v.getContext());
					builder.setTitle("Enviar correo");
					builder.setMessage("Ingrese el correo a enviar:");
					builder.setView(editText);
					builder.setPositiveButton("Enviar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String correo = editText.getText()
											.toString().trim();

									// A blank address (after trimming) or a missing aparato stops
									// here with a toast.
									if (correo.isEmpty() || aparato == null) {
										Toast.makeText(v.getContext(),
												"Debe ingresar un correo.",
												Toast.LENGTH_SHORT).show();
										return;
									}

									if (!Patterns.EMAIL_ADDRESS
											.matcher(correo).matches()) {
										Toast.makeText(
												FichaAparatoPlantillaDatosTecnicosActivity.this,
												"Ingrese un correo válido",
												Toast.LENGTH_SHORT).show();
										return;
									}

									// saveModel(false) validates and persists but keeps the screen
									// open; when validation fails it has already shown its own
									// toast.
									if (!saveModel(false)) {
										return;
									}
									// Proceder con el envío del correo
									SyncTask st = new SyncTask(
											FichaAparatoPlantillaDatosTecnicosActivity.this,
											R.string.force_sync,
											new OnSyncTaskEvent() {
												@Override
												public void onFinish() {
													// The request runs on a separate thread and each
													// outcome is posted back with runOnUiThread, since
													// the toasts must be shown from the UI thread.
													Executors
															.newSingleThreadExecutor()
															.execute(
																	() -> {
																		try {
																			SyncData sc = new SyncData(
																					FichaAparatoPlantillaDatosTecnicosActivity.this);
																			String respuesta = sc
																					.syncCorreoEC(
																							aparato.getCodigoAparato(),
																							correo);

																			runOnUiThread(() -> {
																				// Only a non-null, non-empty response counts as
																				// sent; an exception shows its message instead.
																				if (respuesta != null
																						&& !respuesta
																								.isEmpty()) {
																					Toast.makeText(
																							FichaAparatoPlantillaDatosTecnicosActivity.this,
																							"Correo enviado",
																							Toast.LENGTH_SHORT)
																							.show();
																				} else {
																					Toast.makeText(
																							FichaAparatoPlantillaDatosTecnicosActivity.this,
																							"Respuesta vacía del servidor",
																							Toast.LENGTH_LONG)
																							.show();
																				}
																			});
																		} catch (Exception ex) {
																			runOnUiThread(() -> Toast
																					.makeText(
																							FichaAparatoPlantillaDatosTecnicosActivity.this,
																							"Error enviando correo: "
																									+ ex.getMessage(),
																							Toast.LENGTH_LONG)
																					.show());
																		}
																	});
												}
											});

									st.execute(5);
								}
							});
					builder.setNegativeButton("Cancelar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.show();
				}
			});
		}
	}

	/**
	 * The dialog cannot be dismissed by touching outside it; "Sí" calls saveModel(true), which
	 * closes the activity only when validation passes.
	 */
	private void doAccept() {
		// Pedimos confirmación antes de grabar los datos técnicos
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea grabar los datos técnicos?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						saveModel(true);
					}
				})
				.setNegativeButton("Cancelar",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Copies screen values into the model: the observations into the aparato and, under that
	 * Company check, the change reason into observacionesCambio.
	 */
	private void updateModel() {
		aparato.setObservaciones(ViewUtils.getStringView(this,
				R.id.observaciones_pda, aparato.getObservaciones()));
		if (Company.isOctavio()) {
			observacionesCambio = ViewUtils.getStringView(this,
					R.id.observaciones_internas, observacionesCambio);
		}
	}

	/**
	 * Refills the visible fields from the aparato; under the puertas check it relabels the code
	 * and observations captions first.
	 */
	private void loadModel() {
		if (Company.isPuertas()) {
			ViewUtils.setText(this, R.id.codigoAparato_text, "Nº puerta");
			ViewUtils.setText(this, R.id.observaciones_pda_text,
					"Observaciones puerta");
		}

		ViewUtils.fillString(this, R.id.codigoAparato,
				aparato.getCodigoAparato());
		ViewUtils.fillString(this, R.id.infoAparato,
				aparato.getInfo(true, !Company.isGeXXI(), false));
		ViewUtils.fillString(this, R.id.observaciones_pda,
				aparato.getObservaciones());

		// Si es octavio, caso especial
		if (Company.isOctavio()) {
			ViewUtils.setVisibility(this, R.id.lbl_mot_cambio, View.VISIBLE);
			ViewUtils.fillString(this, R.id.observaciones_internas,
					observacionesCambio);
		}

		// Si es EC, caso especial
		if (Company.isEC()) {
			loadModelEC();
		}
	}

	/**
	 * Collects every problem into one toast instead of stopping at the first; for example, with
	 * required lines A and B empty the message is "Falta informar el campo 'A'\nFalta informar el
	 * campo 'B'\n". The change-reason message is assigned first with =, and the missing-field
	 * messages are appended to it.
	 */
	private boolean validateModel() {
		boolean error = false;
		String msgError = "";
		// Si es octavio, caso especial
		if (Company.isOctavio() && StringUtils.isEmpty(observacionesCambio)) {
			error = true;
			msgError = "Debe indicar un motivo de cambio de los datos técnicos!";
		}

		// Validación de los datos técnicos obligatorios para el aparato
		if (datos != null) {
			for (LineaPlantillaDatosTecnicosParte dato : datos) {
				if (dato.isObligatorio() && StringUtils.isEmpty(dato.getResultado())) {
					msgError += "Falta informar el campo '" + dato.getDescripcion() + "'\n";
					error = true;
				}
			}
		}

		if (error) {
			ViewUtils.toast(this, msgError);
		}

		// Devolvemos si el modelo del formulario es valido o no
		return !error;
	}

	/**
	 * The order is fixed: read the screen, validate, then persist, so nothing is written when
	 * validation fails. With exit true it returns Activity.RESULT_OK and the change observations,
	 * then finishes; with exit false it stays open.
	 */
	private boolean saveModel(boolean exit) {
		// Actualizar valores modelo desde la interfaz
		updateModel();

		// Validamos los datos del modelo
		if (!validateModel()) {
			// Si no estan completos, no salimos de la ventana
			return false;
		}

		// Persistimos los datos técnicos en base de datos
		DataContext.getPlantillasDatosTecnicos().updateVariables(
				aparato.getCodigoAparato(), datos);

		if (exit) {
			Intent result = new Intent();
			result.putExtra(PARAM_OBSERVACIONES, observacionesCambio);
			// Devolvemos las observaciones del cambio al activity anterior
			setResult(RESULT_OK, result);
			finish();
		}

		return true;
	}

	@Override
	public String getCodigoAparato() {
		// Returns null while no aparato is loaded.
		return (aparato != null ? aparato.getCodigoAparato() : null);
	}

	/**
	 * Builds a new adapter over the shared fotos list and sets the button listeners again on each
	 * call; it runs when the photo tab is selected and after each new photo.
	 */
	private void loadFotos() {

		final FotosAdapter aparatosAdapter = new FotosAdapter(this, fotos,
				null);
		GridView lista = (GridView) findViewById(R.id.fotos);
		if (lista != null) {
			lista.setAdapter(aparatosAdapter);
		}

		ImageButton btnFoto = (ImageButton) findViewById(R.id.btnFoto);
		if (btnFoto != null) {
			btnFoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The target URI is created before launch and passed as EXTRA_OUTPUT so the
					// camera writes there; it is kept in the field for onActivityResult. If no URI
					// can be made, nothing is launched.
					photoFileUri = Storage.getImageFileUri("APATEC");
					if (photoFileUri != null) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE, null);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
						startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY);
					}
				}
			});
		}

		ImageButton btnSelectFoto = (ImageButton) findViewById(R.id.btnSelectFoto);
		if (btnSelectFoto != null) {
			btnSelectFoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Cleared so that onActivityResult takes the picked image's URI from the
					// result intent.
					photoFileUri = null;
					Intent imageIntent = new Intent(Intent.ACTION_PICK);
					imageIntent.setType("image/*");
					startActivityForResult(imageIntent, SELECT_IMAGE_ACTIVITY);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A picked image gets its path through Storage.getRealPathFromURI, and a captured one uses
		// the encoded path of the URI set before launch. The new Foto is linked to this aparato
		// code and idRel, added to the list, saved, and the grid is rebuilt. Any result other than
		// Activity.RESULT_OK, including a user cancel, shows the photo error toast.
		if (requestCode == SELECT_IMAGE_ACTIVITY
				|| requestCode == CAPTURE_IMAGE_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				if ((requestCode == SELECT_IMAGE_ACTIVITY) && (intent != null)) {
					// Get the Image from data
					photoFileUri = intent.getData();
				}

				if (photoFileUri != null) {
					// The file path.
					String filePath = (requestCode == SELECT_IMAGE_ACTIVITY) ? Storage
							.getRealPathFromURI(this, photoFileUri)
							: photoFileUri.getEncodedPath();

					// Crear la nueva foto
					Foto foto = Foto.create(aparato,
							DorderelApplication.getCodigoOperario());
					foto.setNombre(filePath);
					foto.setCodigoAparato(codigoAparato);
					foto.setIdRel(idRel);

					fotos.add(foto);

					// Guardamos la foto
					DataContext.getFotos().update(foto);

					// Recargamos el gridview para que muestre las imágenes
					loadFotos();
				}

			} else {
				Toast.makeText(this, R.string.msg_error_foto,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Back does nothing here, so the screen is left only through the save or cancel actions.
	 */
	@Override
	public void onBackPressed() {
		// Desactivar el botón 'Atrás'
	}

}
