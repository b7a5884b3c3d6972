/*
 * Runs a photo-capture step that must collect a minimum number of pictures before returning
 * RESULT_OK with the device and related ids to the caller. Setup reads its parameters, labels the
 * photo slots according to tipo and tipoES, and sets numFotos. Each camera result becomes a Foto
 * in items, and loadFotosAviso then repaints the thumbnails. The items list and photoFileUri are
 * the state that must survive recreation, so they are written to and rebuilt from the saved
 * Bundle. On OK, items is persisted through DataContext and the activity finishes.
 */
package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.data.DataContext;
import com.dorderel.models.Foto;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AccessFotoActivity extends Activity {

	/**
	 * Extra keys used both for the incoming intent, the saved instance state and the result intent
	 * returned by doOk.
	 */
	public static final String PARAM_CODIGO_APARATO = "PARAM_CODIGO_APARATO";
	public static final String PARAM_CODIGO_ENGRASE = "PARAM_CODIGO_ENGRASE";
	public static final String PARAM_TIPO = "PARAM_TIPO";
	public static final String PARAM_SALIDA = "PARAM_SALIDA";
	public static final String PARAM_ES = "PARAM_ES";
	public static final String PARAM_ID = "PARAM_ID";
	public static final String PARAM_ID_REL = "PARAM_ID_REL";
	public static final String PARAM_ID_REL2 = "PARAM_ID_REL2";
	public static final String PARAM_ID_LINEA = "PARAM_ID_LINEA";
	public static final String PARAM_ALLOW_NO_CODE = "PARAM_ALLOW_NO_CODE";
	public static final int ACCESS_ACTIVITY_RESULT_CODE = 4000;
	/**
	 * Request code sent with the camera intent; onActivityResult handles only results carrying it.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY = 100;
	private static final String STATE_PHOTO_URI = "STATE_PHOTO_URI";
	private static final String STATE_FOTOS = "STATE_FOTOS";


	private ImageView foto1;
	private ImageView foto2;
	private ImageView foto3;
	private ImageView foto4;
	private ImageView foto5;
	private ImageView foto6;

	private String codigoAparato;
	private String codigoEngrase;
	private String tipo;
	private boolean salida;
	private String tipoES;
	private TextView tvFoto1;
	private TextView tvFoto2;
	private TextView tvFoto3;
	private TextView tvFoto4;
	private TextView tvFoto5;
	private TextView tvFoto6;
	private LinearLayout llFoto2;
	List<Foto> items;
	/**
	 * Minimum photo count checked by validateFotos, and the exact count at which loadFotosAviso
	 * disables the camera button. It starts at 2, becomes 5 for "O" or "E" exits, and 1 for the
	 * companies matched by the single-photo check.
	 */
	private int numFotos = 2;
	/**
	 * Target file of the capture in progress, chosen before the camera starts and read back in
	 * onActivityResult; kept in saved state so a recreation while the camera is open still knows
	 * where the image was written.
	 */
	private Uri photoFileUri;
	private int parteId;
	private int avisoId;
	private int engraseId;
	private int ordenId;
	private int idRel;
	private int idRel2;
	private boolean allowNoCode;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.access_foto_activity);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Fotos Iniciales");
		// Called on every creation, including recreation, before any saved photo names are turned
		// back into Foto objects.
		DataContext.getFotos().deleteByQRPEND();

		if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_CODIGO_APARATO)) {
			codigoAparato = savedInstanceState.getString(PARAM_CODIGO_APARATO);
			codigoEngrase = savedInstanceState.getString(PARAM_CODIGO_ENGRASE);
			tipo = savedInstanceState.getString(PARAM_TIPO);
			idRel = savedInstanceState.getInt(PARAM_ID_REL);
			idRel2 = savedInstanceState.getInt(PARAM_ID_REL2);
			tipoES = savedInstanceState.getString(PARAM_ES);
			salida = savedInstanceState.getBoolean(PARAM_SALIDA);
			allowNoCode = savedInstanceState.getBoolean(PARAM_ALLOW_NO_CODE);
		}
		// Intent extras are read after the saved state, so whenever extras exist their values
		// replace the restored ones.
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
				codigoEngrase = extras.getString(PARAM_CODIGO_ENGRASE);
				tipo = extras.getString(PARAM_TIPO);
				idRel = extras.getInt(PARAM_ID_REL);
				idRel2 = extras.getInt(PARAM_ID_REL2);
				salida = extras.getBoolean(PARAM_SALIDA);
				tipoES = extras.getString(PARAM_ES);
				allowNoCode = extras.getBoolean(PARAM_ALLOW_NO_CODE);
			}
		}



		findViewById(R.id.btnFoto).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If Storage cannot produce a file Uri, the click does nothing and no camera is
				// started.
				photoFileUri = Storage.getImageFileUri(tipo);
				if (photoFileUri != null) {
					Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
					startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY);
				}
			}
		});


		foto1 = (ImageView) findViewById(R.id.foto1);
		foto2 = (ImageView) findViewById(R.id.foto2);
		foto3 = (ImageView) findViewById(R.id.foto3);
		foto4 = (ImageView) findViewById(R.id.foto4);
		foto5 = (ImageView) findViewById(R.id.foto5);
		foto6 = (ImageView) findViewById(R.id.foto6);
		llFoto2 = (LinearLayout) findViewById(R.id.llFoto2);

		// Rebuilds items from the saved file names; a saved list that is missing or empty leaves
		// items null, so validation still fails.
		if (savedInstanceState != null) {
			photoFileUri = savedInstanceState.getParcelable(STATE_PHOTO_URI);
			ArrayList<String> nombres = savedInstanceState.getStringArrayList(STATE_FOTOS);
			if (nombres != null && !nombres.isEmpty()) {
				items = new ArrayList<Foto>();
				for (String nombre : nombres) {
					Foto foto = Foto.createQR(nombre, tipo, codigoAparato);
					foto.setNombre(nombre);
					foto.setCodigoAparato(codigoAparato);
					items.add(foto);
				}
				// Posted rather than called directly so it runs after layout, when the ImageView
				// sizes passed to Storage.decodeFile are no longer zero.
				foto1.post(this::loadFotosAviso);
			}
		}

		// Slot captions depend on tipo and tipoES; only "O" or "E" exits show five slots and raise
		// numFotos to 5, every other combination keeps the two default captions.
		if (StringUtils.isEquals(tipo, "O")) {
			// marcamos 5 puntos de la máquina
			if (tipoES.equals("S")) {// fotos Salida
				ViewUtils.setVisibility(this, R.id.lnFoto2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.lnFoto5, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.lnFoto6, View.INVISIBLE);
				ViewUtils.fillString(this, R.id.tvFoto1, "Trabajos realizados");
				ViewUtils.fillString(this, R.id.tvFoto2, "Trabajos realizados");
				ViewUtils.fillString(this, R.id.tvFoto3, "Trabajos realizados");
				ViewUtils.fillString(this, R.id.tvFoto4, "Trabajos realizados");
				ViewUtils.fillString(this, R.id.tvFoto5, "Trabajos realizados");
				numFotos = 5;
				actionBar.setTitle("Fotos Finales");
			} else {// fotos Entrada
				ViewUtils.fillString(this, R.id.tvFoto1, "Exterior general");
				ViewUtils.fillString(this, R.id.tvFoto2, "Interior general");
			}
		}

		// INICIO FOTOS AVERIAS
		else if (StringUtils.isEquals(tipo, "A")) {
			if (tipoES.equals("S")) {// fotos Salida
				ViewUtils.fillString(this, R.id.tvFoto1, "Avería solucionada");
				ViewUtils.fillString(this, R.id.tvFoto2, "Interior general");
				actionBar.setTitle("Fotos Finales");
			} else {// fotos Entrada
				ViewUtils.fillString(this, R.id.tvFoto1, "Exterior general");
				ViewUtils.fillString(this, R.id.tvFoto2, "Interior general");
			}
		}

		// INICIO FOTOS ENGRASES
		else if (StringUtils.isEquals(tipo, "E")) {
			if (tipoES.equals("S")) {// fotos Salida
				ViewUtils.setVisibility(this, R.id.lnFoto2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.lnFoto5, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.lnFoto6, View.INVISIBLE);
				ViewUtils.fillString(this, R.id.tvFoto1, "Cuadrante");// CUADRANTE
				ViewUtils.fillString(this, R.id.tvFoto2, "Lado derecho puerta");// DERECHA
				ViewUtils.fillString(this, R.id.tvFoto3, "Lado izquierdo puerta");// IZQ
				ViewUtils.fillString(this, R.id.tvFoto4, "Motor");// MOTOR
				ViewUtils.fillString(this, R.id.tvFoto5, "Cuadro maniobras");// Cuadro
																				// maniobras
				numFotos = 5;
				actionBar.setTitle("Fotos Finales");
			} else {// fotos Entrada
				ViewUtils.fillString(this, R.id.tvFoto1, "Exterior general");
				ViewUtils.fillString(this, R.id.tvFoto2, "Interior general");
			}
		}

		// resto de tipos
		else {
			if (tipoES.equals("S")) {// fotos Salida
				ViewUtils.fillString(this, R.id.tvFoto1, "Exterior general");
				ViewUtils.fillString(this, R.id.tvFoto2, "Interior general");
				actionBar.setTitle("Fotos Finales");
			} else {// fotos Entrada
				ViewUtils.fillString(this, R.id.tvFoto1, "Exterior general");
				ViewUtils.fillString(this, R.id.tvFoto2, "Interior general");
			}
		}

		// estas empresas solo requieren una foto
		if (Company.isDaber() || Company.isHerclem()) {
			numFotos = 1;
			ViewUtils.setVisibility(this, R.id.llFoto2, View.GONE);
			ViewUtils.setVisibility(this, R.id.lnFoto2, View.GONE);
			ViewUtils.setVisibility(this, R.id.lnFoto5, View.GONE);
			ViewUtils.setVisibility(this, R.id.lnFoto6, View.GONE);
		}


		findViewById(R.id.btnOk).setOnClickListener(view -> {
			doOk();
		});
		findViewById(R.id.btnCancel).setOnClickListener(view -> doCancel());

		ViewUtils.fillString(this, R.id.lblAparato, codigoAparato);


		// For tipo "O" the "Orden de Trabajo" label is shown only for the listed companies; for
		// any other company "O" matches none of the branches and falls through to "Parte".
		if (StringUtils.isEquals(tipo, "A")) {
			ViewUtils.fillString(this, R.id.lblTipo, "Aviso");
		} else if (StringUtils.isEquals(tipo, "E")) {
			ViewUtils.fillString(this, R.id.lblTipo, "Mantenimiento");
		} else if (StringUtils.isEquals(tipo, "O")
				&& (Company.isDaber() || Company.isHerclem() || Company.isRuiz() || Company.isInmape() || Company.isHerco())) {
			ViewUtils.fillString(this, R.id.lblTipo, "Orden de Trabajo");
		} else if (StringUtils.isEquals(tipo, "I")) {
			ViewUtils.fillString(this, R.id.lblTipo, "Acta");
		} else
			ViewUtils.fillString(this, R.id.lblTipo, "Parte");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PARAM_CODIGO_APARATO, codigoAparato);
		outState.putString(PARAM_CODIGO_ENGRASE, codigoEngrase);
		outState.putString(PARAM_TIPO, tipo);
		outState.putInt(PARAM_ID_REL, idRel);
		// The four ids are summed into one value; none of them is assigned in this class, so the
		// stored value reflects only their defaults.
		outState.putInt(PARAM_ID, avisoId + engraseId + ordenId + parteId);
		outState.putBoolean(PARAM_SALIDA, salida);
		outState.putParcelable(STATE_PHOTO_URI, photoFileUri);
		if (items != null) {
			ArrayList<String> nombres = new ArrayList<String>();
			for (Foto foto : items) {
				nombres.add(foto.getNombre());
			}
			outState.putStringArrayList(STATE_FOTOS, nombres);
		}
	}

	/**
	 * Persists the whole items list before returning, and the result carries the device codes and
	 * both related ids so the caller can continue with the same record.
	 */
	private void doOk() {
		boolean valid = validateFotos();

		if (valid) {
			DataContext.getFotos().update(items);
			Intent intent = new Intent();
			intent.putExtra(PARAM_CODIGO_APARATO, codigoAparato);
			intent.putExtra(PARAM_CODIGO_ENGRASE, codigoEngrase);
			intent.putExtra(PARAM_ID_REL, idRel);
			intent.putExtra(PARAM_ID_REL2, idRel2);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// The toast reports numFotos, e.g. with 5 required and 3 taken it asks for a minimum
			// of 5 photos.
			ViewUtils.toast(this, "Se requiere un mínimo de " + numFotos + " fotos para poder acceder");
		}

	}

	private boolean validateFotos() {
		// Uses at least rather than exactly, so with numFotos 2 a list of 3 photos also passes.
		return items != null && items.size() >= numFotos;
	}

	private void doCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAPTURE_IMAGE_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				if (photoFileUri != null) {
					// The encoded path is stored as the photo name and later opened as a File in
					// loadFotosAviso, so the Uri is expected to point at a local file.
					String nombre = photoFileUri.getEncodedPath();
					Foto foto = Foto.createQR(nombre, tipo, codigoAparato);
					foto.setNombre(nombre);
					foto.setCodigoAparato(codigoAparato);
					// items is created lazily because it stays null until the first photo or a
					// restored list.
					if (items == null) {
						items = new ArrayList<Foto>();
					}
					items.add(foto);
					loadFotosAviso();
				}
			} else {
				Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Repaints from the whole list each time, so after a recreation every thumbnail is restored,
	 * not just the newest one.
	 */
	private void loadFotosAviso() {
		int i = 0;
		// actualizamos las imagenes de las fotos antiguas
		for (Foto foto : items) {
			if (i == 0) {
				Bitmap photo = Storage.decodeFile(new File(foto.getNombre()), foto1.getWidth(),
						foto1.getHeight());
				// A photo that cannot be decoded leaves the slot's previous image in place.
				if (photo != null)
					foto1.setImageBitmap(photo);
			} else if (i == 1) {
				Bitmap photo = Storage.decodeFile(new File(foto.getNombre()), foto2.getWidth(),
						foto2.getHeight());
				if (photo != null)
					foto2.setImageBitmap(photo);
			} else if (i == 2) {
				Bitmap photo = Storage.decodeFile(new File(foto.getNombre()), foto3.getWidth(),
						foto3.getHeight());
				if (photo != null)
					foto3.setImageBitmap(photo);
			} else if (i == 3) {
				Bitmap photo = Storage.decodeFile(new File(foto.getNombre()), foto4.getWidth(),
						foto4.getHeight());
				if (photo != null)
					foto4.setImageBitmap(photo);
			} else if (i == 4) {
				Bitmap photo = Storage.decodeFile(new File(foto.getNombre()), foto5.getWidth(),
						foto5.getHeight());
				if (photo != null)
					foto5.setImageBitmap(photo);
			} else if (i == 5) {
				Bitmap photo = Storage.decodeFile(new File(foto.getNombre()), foto6.getWidth(),
						foto6.getHeight());
				if (photo != null)
					foto6.setImageBitmap(photo);
			}
			i++;
		}
		//si todo esta correcto entonces aceptamos
		if (items != null && items.size() == numFotos) {
			ViewUtils.setEnabled(this, R.id.btnFoto, false);

			// For the single-photo companies on an exit, reaching the count completes the step
			// without pressing OK.
			if ((Company.isDaber() || Company.isHerclem()) && tipoES.equals("S")) {
				if(Company.isHerclem()){
					fotoSalidaEngraseHerclem();
				}
				doOk();
			}
		} else {
			ViewUtils.setEnabled(this, R.id.btnFoto, true);
		}
	}

	/**
	 * Copies the maintenance and operator data of the QR photo stored for this device onto the
	 * single exit photo before doOk persists it.
	 */
	private void fotoSalidaEngraseHerclem() {
		Foto fotoEngrase = DataContext.getFotos().getByQRHerclemEngrase(codigoAparato);
		items.get(0).setEngrase(fotoEngrase.getEngrase());
		items.get(0).setCodigoOperario(fotoEngrase.getCodigoOperario());
		items.get(0).setEntityName("QR");
	}

}
