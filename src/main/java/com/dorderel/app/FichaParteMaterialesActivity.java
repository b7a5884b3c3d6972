/*
 * Edits a defective-material report (ParteMaterial) across four pager pages: main data,
 * observations, operator signature and photos. onCreate finds the report from saved state, then
 * from an intent id, and otherwise creates and stores a new one filled from the device looked up
 * by its code. Edits move from the views into the model through updateModel, and back out through
 * loadModel; both run on every page change, and updateModel also runs before a state save.
 * Signature and photo results come back through onActivityResult, keyed by request code. Accepting
 * validates the report, stamps fechaFin and updates the record, while cancelling an unfinished
 * report deletes it.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Foto;
import com.dorderel.models.ParteMaterial;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class FichaParteMaterialesActivity extends Activity {

	public static final String PARAM_ID_PARTE = "ID_PARTE";
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	public static final String RESULT_ID = "RESULT_ID";

	/**
	 * Saved-state key that keeps a report created here marked as new after the activity is
	 * recreated, since onCreate then reloads it by id.
	 */
	private static final String PARAM_IS_NEW_PARTE = "ISNEWPARTE";
	/**
	 * Request codes told apart in onActivityResult, so each value must differ from the others.
	 */
	private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;
	private static final int OBSERVACIONES_FOTO_ACTIVITY = 10;
	private static final int SELECT_IMAGE_ACTIVITY = 99;
	private static final int CAPTURE_IMAGE_ACTIVITY = 100;

	private static final String TAG = "FichaParteMaterialesActivity";

	/**
	 * Holds the camera's target file, or a picked image's URI. It is saved in the instance state
	 * because the activity can be recreated while the camera app is open.
	 */
	private Uri photoFileUri;

	private ParteMaterial parte;
	private boolean isNewParte;
	private Aparato aparato;
	private ViewsAdapter viewsAdapter;
	private ViewPager pager;
	private TabPageIndicator titleIndicator;

	/**
	 * Parallel to CONTENT_TITLES, where the index is the page position; onPageSelected relies on
	 * position 2 being signatures and 3 being photos.
	 */
	private static final int[] CONTENT_VIEWS = { R.layout.partematerial_edit_page1, 
			R.layout.avisos_edit_page6, R.layout.partematerial_edit_firma, R.layout.fotos_list };
	private static final int[] CONTENT_TITLES = { R.string.parte, R.string.observaciones,
			R.string.firmas, R.string.fotos };

	/**
	 * Long-click on a photo thumbnail, whose view tag carries the Foto. The menu choices are 0 for
	 * observations, 1 to open the image and 2 to delete it. A view without a tag returns false, so
	 * the click is not consumed.
	 */
	private View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (v.getTag() == null) return false;
			final Foto foto = (Foto) v.getTag();
			AlertDialog.Builder builder = new AlertDialog.Builder(FichaParteMaterialesActivity.this);
			builder.setTitle(R.string.opciones_foto)
			.setItems(R.array.opciones_foto_array, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						// Usuario selecciona Observaciones
						Intent intent = new Intent(FichaParteMaterialesActivity.this, 
								FichaObservacionesActivity.class);
						intent.putExtra("PARAM_TITLE", "Observaciones foto");
						intent.putExtra("PARAM_ID", foto.getId());
						intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
						startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
					} else if (which == 1) {
						ViewUtils.openImageWithDefaultViewer(FichaParteMaterialesActivity.this, foto.getNombre());
					} else if (which == 2) {
						// Usuario selecciona Eliminar
						FichaParteMaterialesActivity.this.parte.getFotos().remove(foto);
						// A photo with an id of 0 or less is only dropped from the in-memory list,
						// with no delete call.
						if (foto.getId() > 0)
							DataContext.getFotos().delete(foto);
						loadFotos();
					}
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
	};

	/**
	 * Installed as the home action only for new reports, so an existing report opened here has no
	 * save button.
	 */
	private class SaveParteAction extends ActionBar.AbstractAction {
		public SaveParteAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}

	private class CancelParteAction extends ActionBar.AbstractAction {
		public CancelParteAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_tabs);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.material_defectuoso);

		viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onViewsLoaded() {
				FichaParteMaterialesActivity.this.loadModel();
			}
			@Override
			public void onInstatiateItem(View view, int position) {
				// Controls are disabled only for an existing report that was not created in this
				// session.
				if (FichaParteMaterialesActivity.this.parte == null ||
						FichaParteMaterialesActivity.this.isNewParte) return;
				ViewUtils.enableControls(view, false);		
			}
		});
		pager = (ViewPager) findViewById(R.id.pager);
		// Keeps all four pages alive, so findViewById in updateModel and loadModel reaches fields
		// on any page, not just the visible one.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);
		titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg) { 
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { 
			}
			@Override
			public void onPageSelected(int position) {
				// The model is updated before it is reloaded, so edits on the page just left are
				// copied into parte and not overwritten by stale values.
				FichaParteMaterialesActivity.this.updateModel();
				FichaParteMaterialesActivity.this.loadModel();
				if (position == 2) FichaParteMaterialesActivity.this.loadFirmas();
				if (position == 3) FichaParteMaterialesActivity.this.loadFotos();
			}
		});

		// Lookup order is saved state, then intent id, then device code; each later step runs only
		// while parte is still null.
		if (savedInstanceState != null) {
			photoFileUri = savedInstanceState.getParcelable("photoFileUri");
			if (savedInstanceState.containsKey(PARAM_ID_PARTE)) {
				parte = DataContext.getParteMateriales().getById(
						savedInstanceState.getInt(PARAM_ID_PARTE));
				isNewParte = savedInstanceState.getBoolean(PARAM_IS_NEW_PARTE, isNewParte);
			}
		}      
		String codigoAparato = null;
		final Intent i = getIntent();
		if (i != null) {
			Bundle extras = i.getExtras();
			if (extras != null) {
				if (parte == null) {
					if (extras.containsKey(PARAM_ID_PARTE)) {
						parte = DataContext.getParteMateriales().getById(
								extras.getInt(PARAM_ID_PARTE));
					}
				}
				if (parte == null) {
					if (extras.containsKey(PARAM_CODIGO_APARATO)) {
						codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
						aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
					}
				}
			}
		}

		// The OR keeps a true value restored from saved state, even though parte was reloaded from
		// the database and is no longer null.
		isNewParte |= (parte == null);
		if (parte == null) {
			parte = new ParteMaterial();
			parte.setCodigoAparato(codigoAparato);
			parte.setCodigoOperario(DorderelApplication.getCodigoOperario());
			parte.setFechaParte(new Date());
			if (aparato != null) {
				parte.setNombreAparato(aparato.getNombreAparato());
				parte.setDomicilioAparato(aparato.getDomicilioAparato());
				parte.setPoblacionAparato(aparato.getPoblacionAparato());
				parte.setCodigoPostalAparato(aparato.getCodigoPostalAparato());
			}
			// The record is stored at once, so it has an id for signature file names and photo
			// lookups; cancelling deletes it again through discardModel.
			DataContext.getParteMateriales().create(parte);
		} else {
			// An existing report looks its device up again by the stored code, which may find
			// nothing; loadModel then falls back to getInfoAparato.
			aparato = DataContext.getAparatos().getByCodigoAparato(parte.getCodigoAparato());
		}

		if (isNewParte) actionBar.setHomeAction(new SaveParteAction());

		if (savedInstanceState != null) {
			int tab = savedInstanceState.getInt("tab", 0);
			titleIndicator.setCurrentItem(tab);
		}

		actionBar.addAction(new ShowAvisosPendientesAction(this));
		actionBar.addAction(new CancelParteAction());
	}

	/**
	 * Writes the current edits to the database and stores the id, so onCreate reloads this record
	 * instead of reading the intent again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		updateModel();
		DataContext.getParteMateriales().update(parte);
		outState.putInt("tab", pager.getCurrentItem());
		outState.putInt(PARAM_ID_PARTE, parte.getId());
		outState.putBoolean(PARAM_IS_NEW_PARTE, isNewParte);
		outState.putParcelable("photoFileUri", photoFileUri);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadModel();
	}

	/**
	 * Asks for confirmation and then calls saveModel; if validation fails, the dialog closes and
	 * the activity stays open.
	 */
	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_grabar_parte)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Usuario confirma grabar el parte
				saveModel();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();	
	}

	/**
	 * An unfinished report (no fechaFin) is deleted after confirmation. A finished one just closes
	 * with RESULT_CANCELED and is left untouched.
	 */
	private void doCancel() {
		if (parte.getFechaFin() == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.msg_cancelar_parte)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					discardModel();
					setResult(RESULT_CANCELED);
					finish();
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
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
	 * Builds the signature file path from the operator code and report id. For example, operator
	 * "12" and id 34 give root + "/incidencias/P12_OP1_34".
	 */
	private void loadFirmas() {
		if (parte == null || parte.getCodigoOperario() == null) return;
		final String prefix = Company.getRootPath() + "/incidencias/P" + parte.getCodigoOperario();
		final String fileId = String.valueOf(parte.getId());

		View viewOperario = findViewById(R.id.sign_operario1);
		if (viewOperario == null) return;
		// Signing is only possible while the report is unfinished; the stored image is still shown
		// afterwards.
		if (parte.getFechaFin() == null) {
			viewOperario.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFirma(prefix + "_OP1_" + fileId, SIGNATURE_OPERARIO_ACTIVITY);
				}
			});
		}
		ViewUtils.fillImage(this, R.id.sign_operario1, prefix + "_OP1_" + fileId);
	}

	/**
	 * Saves the current edits first, because SignatureActivity covers this screen. The dialog
	 * title carries the current date and time, not the report date.
	 */
	private void showFirma(String fileId, int requestCode) {
		updateModel();
		final String title = String.format("Parte material defectuoso en fecha %s", 
				DateFormat.getDateTimeInstance().format(new Date()));
		Intent intent = new Intent(this, SignatureActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putString("file_id", fileId);
		bundle.putString("PARAM_TITLE", title);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * The photo list is loaded from the database only the first time and then cached on parte.
	 * Later additions and removals change that list directly.
	 */
	private void loadFotos() {
		List<Foto> listFotos = parte.getFotos();
		if (listFotos == null) {
			listFotos = DataContext.getFotos().getByIdParteMaterial(parte.getId());
			parte.setFotos(listFotos);
		}
		FotosAdapter adapter = new FotosAdapter(this, listFotos, 
				(parte.getFechaFin() == null ? deleteFotoListener : null));
		GridView gridView = (GridView) findViewById(R.id.fotos);
		if (gridView != null) gridView.setAdapter(adapter);

		ImageButton foto = (ImageButton) findViewById(R.id.btnFoto);
		if (foto != null) {
			if (parte.getFechaFin() == null) {
				foto.setOnClickListener(new View.OnClickListener() {
					public void onClick (View arg0) {
						photoFileUri = Storage.getImageFileUri("M");
						// A null URI means no target file could be made, so the camera is not
						// launched.
						if (photoFileUri != null) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
							startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY);
						}
					}
				});
			} else {
				foto.setVisibility(View.GONE);
			}
		}

		ImageButton selfoto = (ImageButton) findViewById(R.id.btnSelectFoto);
		if (selfoto != null) {
			if (parte.getFechaFin() == null) {
				selfoto.setOnClickListener(new View.OnClickListener() {
					public void onClick (View arg0) {
						// Cleared so a picked image takes its URI from the result data, not from
						// an earlier capture.
						photoFileUri = null;
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, SELECT_IMAGE_ACTIVITY);
					}
				});
			} else {
				selfoto.setVisibility(View.GONE);
			}
		}
	}

	private void loadModel() {
		ViewUtils.fillString(this, R.id.fechaParte, DateFormat.getDateTimeInstance().format
				(parte.getFechaParte()));
		ViewUtils.fillString(this, R.id.codigoAparato, parte.getCodigoAparato());
		String info = null;
		// Uses the live device data when the device was found; otherwise it shows the text saved
		// in the report.
		if (aparato != null) {
			info = aparato.getInfo(true, true, true, true, false, null, false, true, false);
		} else {
			info = parte.getInfoAparato();
		}
		ViewUtils.fillString(this, R.id.infoAparato, info);
		ViewUtils.fillString(this, R.id.num_parte, parte.getNumParte());

		ViewUtils.fillString(this, R.id.descripcion, parte.getDescripcion());
		ViewUtils.fillBoolean(this, R.id.parado, parte.isParado());
		ViewUtils.fillString(this, R.id.observaciones, parte.getObservaciones());

		// Hides the soft keyboard after refilling the fields, for example after a page change.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) 
					getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case OBSERVACIONES_FOTO_ACTIVITY:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// The default of -1 makes AsignaObservacionesFoto ignore a result that has no
					// id.
					int resultId = data.getIntExtra("PARAM_RESULT_ID", -1);
					String observaciones = data.getStringExtra("PARAM_RESULT_OBSERVACIONES");
					AsignaObservacionesFoto(resultId, observaciones);
				}
			}
			break;
		case SIGNATURE_OPERARIO_ACTIVITY:
			if (resultCode == RESULT_OK) {
				// This date is what validateModel checks as proof that the operator signed.
				parte.setFechaFirmaOperario(new Date());
				loadFirmas();
			}
			break;
		case SELECT_IMAGE_ACTIVITY:
		case CAPTURE_IMAGE_ACTIVITY:
			if (resultCode == RESULT_OK) {
				// A capture writes to photoFileUri, which was set before launch, while a pick
				// returns its URI in the data.
				if (requestCode == SELECT_IMAGE_ACTIVITY && data != null)
					photoFileUri = data.getData();
				if (photoFileUri != null) {
					// A picked content URI is resolved to a file path, while the camera URI's path
					// is used as it is.
					String photoFile = (requestCode == SELECT_IMAGE_ACTIVITY ?
							Storage.getRealPathFromURI(this, photoFileUri) : 
								photoFileUri.getEncodedPath());
					Foto foto = Foto.create(parte);
					foto.setNombre(photoFile);
					foto.setCodigoAparato(parte.getCodigoAparato());
					parte.getFotos().add(foto);
					loadFotos();
				}
			} else {
				// Any result other than OK, including the user backing out, shows the photo error.
				Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Calls loadFotos first so the list is loaded before the loop looks for the photo by id, then
	 * saves the change at once.
	 */
	private void AsignaObservacionesFoto(int fotoId, String observaciones) {
		if (fotoId <= 0) return;
		loadFotos();
		if (parte.getFotos() == null) return;
		for (Foto foto : parte.getFotos()) {
			if (foto.getId() == fotoId) {
				foto.setObservaciones(observaciones);
				DataContext.getFotos().update(foto);
				break;
			}
		}
	}

	/**
	 * Copies the description, observations and stopped flag from the views into parte, passing
	 * each current value to the helper along with the view id.
	 */
	private void updateModel() {
		parte.setDescripcion(ViewUtils.getStringView(this, R.id.descripcion, 
				parte.getDescripcion()));
		parte.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, 
				parte.getObservaciones()));
		parte.setParado(ViewUtils.getBooleanView(this, R.id.parado, parte.isParado()));
	}

	/**
	 * Needs either a description or observations, plus an operator signature. Messages are
	 * collected so that, for example, an empty report with no signature shows both lines in one
	 * toast.
	 */
	private boolean validateModel() {
		String message = "";
		boolean isError = false;

		if (StringUtils.isEmpty(parte.getDescripcion()) &&
				StringUtils.isEmpty(parte.getObservaciones())) {
			message += "Debe informar una descripción o unas observaciones!\n";
			isError = true;
		}

		if (parte.getFechaFirmaOperario() == null) {
			message += getResources().getText(R.string.msg_req_sinfirma_operario) + "\n";
			isError = true;
		}

		if (isError) Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		return (!isError);	
	}

	/**
	 * Clears fechaTraspaso and sets fechaFin, which marks the report as finished. An update count
	 * above 0 counts as success and closes the screen with RESULT_OK.
	 */
	private boolean saveModel() {
		updateModel();
		if (!validateModel()) return false;

		parte.setFechaTraspaso(null);
		parte.setFechaFin(new Date());
		int result = DataContext.getParteMateriales().update(parte);
		if (result > 0) {
			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(this, R.string.msg_error_grabar_parte, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Deletes the record created or loaded in onCreate.
	 */
	private void discardModel() {
		DataContext.getParteMateriales().delete(parte);
	}

	/**
	 * With Back ignored, the only ways out are the save and cancel actions, which run doAccept and
	 * doCancel.
	 */
	@Override
	public void onBackPressed() {
		// El boton Back queda deshabilitado en esta actividad.
	}

}
