/*
 * Shows and manages the photos attached to one entity, given by entity name and id in the intent
 * extras. The photo list is read once in onCreate and kept in items. loadFotos rebuilds the grid
 * from that list and wires the camera and gallery buttons, and every add, delete or edit changes
 * items and the store and then calls loadFotos again. Camera capture and gallery pick both end in
 * onActivityResult, which turns the image into a new Foto tagged with tipo, idRel, the entity and
 * the current operator, and saves it. photoFileUri and the entity fields go into the saved state
 * so a capture result can still be handled after the activity is recreated.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaOT;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.Date;
import java.util.List;

public class FotosActivity extends Activity {

	/**
	 * These keys name both the intent extras and the entries in the saved-state bundle.
	 */
	public static final String PARAM_ENTITY_NAME = "PARAM_ENTITY_NAME";
	public static final String PARAM_ENTITY_ID = "PARAM_ENTITY_ID";
	public static final String PARAM_TIPO = "PARAM_TIPO";
	public static final String PARAM_IDREL = "PARAM_IDREL";
	public static final String PARAM_TITLE = "PARAM_TITLE";
	public static final String RESULT_ID = "RESULT_ID";

	private static final int SELECT_IMAGE_ACTIVITY = 99;
	private static final int CAPTURE_IMAGE_ACTIVITY = 100;
	private static final int OBSERVACIONES_FOTO_ACTIVITY = 10;

	/**
	 * Camera target file: it is set just before capture starts, and onActivityResult reads the
	 * captured image from this URI rather than from the result intent.
	 */
	private Uri photoFileUri;
	private String tipo;
	private int idRel;
	private List<Foto> items;
	private String entityName;
	private String entityId;
	/**
	 * When true, loadFotos hides both the camera and gallery buttons instead of wiring them.
	 */
	private boolean readOnly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fotos_activity);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.fotos);

		// Entity values from the saved state are overwritten by the intent extras whenever the
		// intent carries any, so they only take effect when it has none.
		if (savedInstanceState != null) {
			photoFileUri = savedInstanceState.getParcelable("photoFileUri");
			tipo = savedInstanceState.getString(PARAM_TIPO);
			idRel = savedInstanceState.getInt(PARAM_IDREL);
			entityName = savedInstanceState.getString(PARAM_ENTITY_NAME);
			entityId = savedInstanceState.getString(PARAM_ENTITY_ID);
		}

		if (getIntent() != null) {

			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				tipo = bundle.getString(PARAM_TIPO);
				idRel = bundle.getInt(PARAM_IDREL);
				entityName = bundle.getString(PARAM_ENTITY_NAME);
				entityId = bundle.getString(PARAM_ENTITY_ID);

				String title = bundle.getString(PARAM_TITLE);
				if (!StringUtils.isEmpty(title))
					actionBar.setTitle(title);
			}
		}

		// Read once here; later changes go through items, so the grid can be redrawn without
		// querying the store again.
		items = DataContext.getFotos().getByEntity(entityName, entityId);
		
		actionBar.addAction(new CancelFotoAction());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(PARAM_TIPO, this.tipo);
		outState.putInt(PARAM_IDREL, this.idRel);
		outState.putString(PARAM_ENTITY_NAME, this.entityName);
		outState.putString(PARAM_ENTITY_ID, this.entityId);
		outState.putParcelable("photoFileUri", this.photoFileUri);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadFotos();
	}

	private void doCancel() {
		finish();
	}

	/**
	 * A long press on a view without a tag is ignored and not consumed; otherwise the tag is taken
	 * as the Foto and an options dialog opens.
	 */
	private View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			if (v.getTag() == null)
				return false;

			final Foto itemFoto = (Foto) v.getTag();

			AlertDialog.Builder builder = new AlertDialog.Builder(
					FotosActivity.this);
			builder.setTitle(R.string.opciones_foto).setItems(
					R.array.opciones_foto_array,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Option indices follow R.array.opciones_foto_array: 0 edits the
							// observations, 1 opens the file in the default viewer, 2 removes the
							// photo.
							if (which == 0) {
								Intent intent = new Intent(FotosActivity.this,
										FichaObservacionesActivity.class);
								intent.putExtra("PARAM_TITLE", "Observaciones foto");
								intent.putExtra("PARAM_ID", itemFoto.getId());
								intent.putExtra("PARAM_OBSERVACIONES", 
										itemFoto.getObservaciones());
								startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
							} else if (which == 1) {
								ViewUtils.openImageWithDefaultViewer(
										FotosActivity.this, itemFoto.getNombre());
							} else if (which == 2) {
								items.remove(itemFoto);
								// Only photos with a positive id are deleted from the store;
								// others are just dropped from the in-memory list.
								if (itemFoto.getId() > 0)
									DataContext.getFotos().delete(itemFoto);

								loadFotos();
							}
						}
					}).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();

			return true;
		}
	};

	private void loadFotos() {

		// A new adapter is built over the same items list on each call, so additions and removals
		// made to items show up.
		FotosAdapter adapter = new FotosAdapter(this, items, 
				deleteFotoListener);
		GridView gridView = (GridView) findViewById(R.id.fotos);
		if (gridView != null)
			gridView.setAdapter(adapter);

		ImageButton btnFoto = (ImageButton) findViewById(R.id.btnFoto);
		if (btnFoto != null) {
			if (!readOnly) {
				btnFoto.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// If Storage gives no URI, the camera is not started and the user sees
						// nothing.
						photoFileUri = Storage.getImageFileUri(tipo);
						if (photoFileUri != null) {
							Intent cameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE, null);
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									photoFileUri);

							startActivityForResult(cameraIntent,
									CAPTURE_IMAGE_ACTIVITY);
						}
					}
				});
			} else
				btnFoto.setVisibility(View.GONE);
		}

		ImageButton btnSelectFoto = (ImageButton) findViewById(R.id.btnSelectFoto);
		if (btnSelectFoto != null) {
			if (!readOnly) {
				btnSelectFoto.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// The camera URI is cleared so a stale one is not reused; the picked
						// image's URI comes from the result data instead.
						photoFileUri = null;
						Intent photoPickerIntent = new Intent(
								Intent.ACTION_PICK);
						photoPickerIntent.setType("image/*");
						startActivityForResult(photoPickerIntent,
								SELECT_IMAGE_ACTIVITY);
					}
				});
			} else
				btnSelectFoto.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == OBSERVACIONES_FOTO_ACTIVITY) {

			if (resultCode == RESULT_OK && data != null){
				// -1 stands for a missing id, and AsignaObservacionesFoto ignores it.
				int id = data.getIntExtra("PARAM_RESULT_ID", -1);
				String observaciones = data.getStringExtra("PARAM_RESULT_OBSERVACIONES");
				AsignaObservacionesFoto(id, observaciones);
			}
		}else if (requestCode == SELECT_IMAGE_ACTIVITY
				|| requestCode == CAPTURE_IMAGE_ACTIVITY) {

			if (resultCode == RESULT_OK) {

				// A gallery pick replaces the URI with the one in the result; a capture keeps the
				// URI stored before the camera started.
				if (requestCode == SELECT_IMAGE_ACTIVITY && data != null)
					photoFileUri = data.getData();

				if (photoFileUri != null) {

					String fileName;
					// A gallery URI is resolved to a file path through Storage; for a capture the
					// URI's encoded path is used directly as the file name.
					if (requestCode == SELECT_IMAGE_ACTIVITY)
						fileName = Storage.getRealPathFromURI(this,
								photoFileUri);
					else
						fileName = photoFileUri.getEncodedPath();

					Foto itemFoto = new Foto();

					itemFoto.setFecha(new Date());
					itemFoto.setCodigoOperario(DorderelApplication
							.getCodigoOperario());
					itemFoto.setTipo(tipo);
					itemFoto.setIdRel(idRel);
					itemFoto.setNombre(fileName);

					itemFoto.setEntityName(entityName);
					itemFoto.setEntityId(entityId);

					// For tipo "O" the photo is also linked to a LineaOT whose id is idRel.
					if (StringUtils.isEquals(tipo, "O")) {
						LineaOT ot = new LineaOT();
						ot.setId(idRel);
						itemFoto.setOt(ot);
					}

					// The photo is added to the in-memory list and saved with update before the
					// grid is redrawn.
					items.add(itemFoto);
					DataContext.getFotos().update(itemFoto);

					loadFotos();
				}
			} else {
				// Any non-OK result, including the user cancelling, shows the failure toast for
				// both capture and pick.
				Toast.makeText(this, "No se ha podido realizar la foto!",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void AsignaObservacionesFoto(final int id, final String observaciones){
		
		// Ids of 0 or less, including the -1 default for a missing extra, are ignored.
		if (id <= 0)
			return;
		
		loadFotos();
		
		// The first photo with a matching id gets the new observations and is saved; the loop
		// stops there.
		for (Foto foto : this.items) {
			if (foto.getId() == id) {
				foto.setObservaciones(observaciones);
				DataContext.getFotos().update(foto);
				break;
			}
		}
	}

	/**
	 * Action-bar close button; it finishes the activity without setting a result.
	 */
	private class CancelFotoAction extends ActionBar.AbstractAction {

		public CancelFotoAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}

}
