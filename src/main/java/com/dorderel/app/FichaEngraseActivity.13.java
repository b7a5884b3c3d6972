package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Engrase;
import com.dorderel.models.Foto;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.Material;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FichaEngraseActivity extends Activity implements OnEditTrabajoOperarioListener,
		ICodigoAparato, OnEditContactoListener {

	private String observacionesFoto = null;
	private boolean imprimirFoto = false;

	private GrupoEngrase grupo;
	private LineaEngrase linea;

	private Engrase engrase;
	private Aparato aparato;

	private Uri photoFileUri;

	private void showCameraFotoDaber(int resource,final String tipo) {
		ImageView iv = (ImageView) this
				.findViewById(resource);
		if (iv == null) {
			return;
		}
		iv.setOnClickListener((View v) -> {
			photoFileUri = Storage.getImageFileUri(tipo);
			if (photoFileUri != null) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
						null);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
				startActivityForResult(intent, 110);
			}
		});
	}


	private void showCameraFoto(int resource,final String tipo) {
		ImageView iv = (ImageView) this
				.findViewById(resource);
		if (iv == null) {
			return;
		}
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoFileUri = Storage.getImageFileUri(tipo);
				if (photoFileUri != null) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
							null);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
					// The request code varies by company so the result can be handled differently
					// per company.
					if (Company.isDuplex())
						startActivityForResult(intent, 102);
					else if (Company.isErsce())
						startActivityForResult(intent,
								105);
					else
						startActivityForResult(intent, 101);
				}
			}
		});
	}

	private void showCameraFotoSello(int resource,final String tipo) {
		ImageView iv = (ImageView) this
				.findViewById(resource);
		if (iv == null) {
			return;
		}
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoFileUri = Storage.getImageFileUri(tipo);
				if (photoFileUri != null) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
							null);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
					startActivityForResult(intent, 103);
				}
			}
		});
		iv.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The long click opens the gallery under its own request code, so the result
				// handler can tell a picked image from a camera shot (103).
				photoFileUri = null;
				photoFileUri = Storage.getImageFileUri(tipo);
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
				intent.setType("image/*");

				startActivityForResult(intent, 104);

				return false;
			}
		});
	}
	/**
	 * True only when all eight photo types are present on the line; duplicates of a type count
	 * once and unknown types are ignored.
	 */
	private boolean hasFotosObligatoriasDaber() {
		List<Foto> fotos = linea.getFotos();
		// Photos are read from the database once and cached on the line so later checks reuse the
		// same list.
		if (fotos == null) {
			fotos = DataContext.getFotos().getByIdLineaEngrase(linea.getId());
			linea.setFotos(fotos);
		}


		boolean EGE = false;
		boolean EGI = false;
		boolean EEM = false;
		boolean EEC = false;
		boolean EMP = false;
		boolean EMR = false;
		boolean EFI = false;
		boolean EFE = false;

		for (Foto f : fotos){
			if (StringUtils.isEquals("EGE",f.getTipo())){
				EGE = true;
			}else if (StringUtils.isEquals("EGI",f.getTipo())){
				EGI = true;
			}
			else if (StringUtils.isEquals("EEM",f.getTipo())){
				EEM = true;
			}
			else if (StringUtils.isEquals("EEC",f.getTipo())){
				EEC = true;
			}
			else if (StringUtils.isEquals("EMP",f.getTipo())){
				EMP = true;
			}
			else if (StringUtils.isEquals("EMR",f.getTipo())){
				EMR = true;
			}
			else if (StringUtils.isEquals("EFI",f.getTipo())){
				EFI = true;
			}
			else if (StringUtils.isEquals("EFE",f.getTipo())){
				EFE = true;
			}
		}
		//Comprobamos si las 8 fotos han sido realizadas
		return EGE && EGI && EEM && EEC && EMP && EMR && EFI && EFE;
	}

	private void calculaPrecioRetec(){

        // Returns before touching the view, so for this company the total keeps whatever
        // visibility the layout gives it.
        if (Company.isPuertasJurado())
            return;

		ViewUtils.setVisibility(this, R.id.precioTotal, View.VISIBLE);
		double Precio=0;
		// Materials are loaded lazily; if loading still leaves them null the total falls back to a
		// fixed zero text.
		if(linea.getMateriales()==null)
			loadMateriales();
		if (linea.getMateriales() != null) {
			
			for (Material material : linea.getMateriales()) {
			
				
				Precio+=material.getImporte();
				
				
			}
			// Adds 21% on top of the summed material amounts, e.g. materials totalling 100.00
			// display as 121.00.
			Precio=Precio *1.21;
			
			
			ViewUtils.setText(this, R.id.precioTotal, String.format("Precio Total: %.2f",Precio));

			
		}else{

			ViewUtils.setText(this, R.id.precioTotal, "Precio Total: 0,00");


		}
		
		// The total is first made visible and then hidden for these companies, so the text is
		// still computed but never shown.
		if (Company.isRpaAutmatismos()||Company.isCatalanaGrup())
			ViewUtils.setVisibility(this, R.id.precioTotal, View.GONE);
		
	}
	
	/**
	 * For these companies a dialog first collects notes and a print flag, stored in fields that
	 * the result handler can read after the capture returns.
	 */
	private void preCaptureImage(final String tipo) {
		if (!Company.isBaseRetec() && !Company.isKronolift()) {
			captureImage(tipo);
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			View dialogo = inflater.inflate(R.layout.dialog_fotos, null);
			builder.setView(dialogo);
			final EditText input = (EditText) dialogo
					.findViewById(R.id.observaciones);
			final CheckBox CBimprimirFoto = (CheckBox) dialogo
					.findViewById(R.id.imprimir);
			// Not cancelable, so the only way out is OK, which always goes on to the camera.
			builder.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							observacionesFoto = input.getText().toString();
							imprimirFoto = CBimprimirFoto.isChecked();
							captureImage(tipo);
						}
					});

			AlertDialog alertdialog2 = builder.create();
			alertdialog2.show();

		}
	}

	private void preSelectImage() {

		// Only BaseRetec asks for notes before picking; other companies go straight to the
		// gallery.
		if (!Company.isBaseRetec()) {
			selectImage();
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			View dialogo = inflater.inflate(R.layout.dialog_fotos, null);
			builder.setView(dialogo);
			final EditText input = (EditText) dialogo
					.findViewById(R.id.observaciones);
			final CheckBox CBimprimirFoto = (CheckBox) dialogo
					.findViewById(R.id.imprimir);
			builder.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							observacionesFoto = input.getText().toString();
							imprimirFoto = CBimprimirFoto.isChecked();
							selectImage();
						}
					});

			AlertDialog alertdialog2 = builder.create();
			alertdialog2.show();

		}
	}

	private void captureImage(String tipo) {
		// If no file location can be obtained the camera is not started and the click does
		// nothing.
		photoFileUri = Storage.getImageFileUri(tipo);
		if (photoFileUri != null) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
			startActivityForResult(intent, 100);
		}
	}

	private void selectImage() {
		// Cleared because a picked image arrives as the result data, not at a pre-chosen file.
		photoFileUri = null;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");

		startActivityForResult(intent, 99);
	}

	private void selectImage2() {
		photoFileUri = null;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");

		startActivityForResult(intent, 106);
	}

	private void loadFotos() {
		try {
			List<Foto> fotos = linea.getFotos();
			if (fotos == null) {
				if (Company.isMagar())
					fotos = DataContext.getFotos().getByIdLineaEngraseYLlaves(
							linea.getId(), "E_CAMP");
				else if (Company.isDuplex())
					fotos = DataContext.getFotos().getByIdLineaParte(
							linea.getId(), "E");
				else
					fotos = DataContext.getFotos().getByIdLineaEngrase(
							linea.getId());
				linea.setFotos(fotos);
			}
			// Only when the line has no photos at all are the QR photos for the device pulled in
			// and re-bound to this line as type "E" with entity "QR", each persisted before the
			// list is attached to the line.
			if (Company.isFichajeFoto() && fotos.isEmpty()){
				fotos = DataContext.getFotos().getByIdCodigoAparatoQR(engrase.getCodigoAparato(),"E");
				for (Foto foto : fotos){
					foto.setEngrase(linea);
					foto.setCodigoOperario(linea.getCodigoOperario());
					foto.setTipo("E");
					foto.setEntityName("QR");
					DataContext.getFotos().update(foto);
				}

				linea.setFotos(fotos);
			}

			List<Foto> fotosFiltradas = new ArrayList<Foto>();
			if (Company.isLaplana() || Company.isMagar() || Company.isDuplex()) {
				for (Foto foto : fotos) {
					if (foto.getTipo().equals("E"))
						fotosFiltradas.add(foto);
					// This reassignment sits inside the loop, so fotos already points at
					// fotosFiltradas after the first iteration; only type "E" photos end up shown
					// for these companies, and an empty list stays unfiltered.
					fotos = fotosFiltradas;
				}
			}

			FotosAdapter adapter = new FotosAdapter(this, fotos,
					deleteFotoListener);
			GridView gv = (GridView) findViewById(R.id.fotos);

			if (gv != null) {
				gv.setAdapter(adapter);

			}

			ImageButton btnFoto = (ImageButton) findViewById(R.id.btnFoto);
			if (Company.isZaragoza() || Company.isElectricidadAragon()
					|| Company.isEbyp() || Company.isKronolift()
					|| Company.isDepablosERP()) {
				if (btnFoto != null) {
					btnFoto.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// The form is saved into the model before the camera starts, so edits
							// survive if the activity is recreated while the camera is open.
							updateModel();
							preCaptureImage("E");
						}
					});
				}
			} else {

				if (btnFoto != null) {

					// Once the group has an end date the capture button is hidden, except for
					// Sarek, which keeps it enabled.
					if (grupo.getFechaFin() != null && !Company.isSarek()) {
						btnFoto.setVisibility(View.GONE);

					} else {

						if (Company.isSarek()) {
							btnFoto.setEnabled(true);
						}

						btnFoto.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								updateModel();
								preCaptureImage("E");
							}
						});
					}
				}
			}

			ImageButton btnSelectFoto = (ImageButton) findViewById(R.id.btnSelectFoto);

			if (Company.isDaber() && btnSelectFoto != null)
				btnSelectFoto.setVisibility(View.GONE);

			if (Company.isZaragoza() || Company.isElectricidadAragon()
					|| Company.isEbyp() || Company.isKronolift()
					|| Company.isDepablosERP()) {

				if (btnSelectFoto != null) {
					btnSelectFoto.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// With multiple selection on, several images can come back in one
							// result under request code 99, the same code used by the single pick.
							if (Company.activarSeleccionMultipleFotos()) {
								photoFileUri = null;
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								intent.putExtra(
										Intent.EXTRA_ALLOW_MULTIPLE,
										true);

								startActivityForResult(Intent.createChooser(intent,
										getString(R.string.seleccionar_fotos)),
										99);
							} else
								preSelectImage();
						}
					});
				}

			} else {

				if (btnSelectFoto != null) {
					if (grupo.getFechaFin() != null && !Company.isSarek()) {
						btnSelectFoto.setVisibility(View.GONE);

					} else {

						if (Company.isSarek()) {
							btnSelectFoto.setEnabled(true);
						}
						btnSelectFoto.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								if (Company.activarSeleccionMultipleFotos()) {
									photoFileUri = null;
									Intent intent = new Intent(Intent.ACTION_PICK);
									intent.setType("image/*");
									intent.putExtra(
											Intent.EXTRA_ALLOW_MULTIPLE,
											true);

									startActivityForResult(Intent.createChooser(intent,
											getString(R.string.seleccionar_fotos)),
											99);
								} else
									preSelectImage();
							}
						});
					}
				}
			}

		} catch (Exception e) {
			com.dorderel.utils.Log.e("Error en Load Fotos Engrases", e);
		}
	}

	private void loadFotosCampana() {
		try {
			// Campaign photos are kept in a second list on the line, separate from the regular
			// photos.
			List<Foto> fotos = linea.getFotos2();
			if (fotos == null) {
				fotos = DataContext.getFotos().getByIdLineaEngrase(
						linea.getId(), "E_CAMP");
				linea.setFotos2(fotos);
			}
			FotosAdapter adapter = new FotosAdapter(this, fotos,
					deleteFotoListener2);
			GridView gv = (GridView) findViewById(R.id.fotos2);
			if (gv != null) {
				gv.setAdapter(adapter);

			}

			ImageButton btnFotos2 = (ImageButton) findViewById(R.id.btnFoto2);
			if (btnFotos2 != null) {

				// Both campaign buttons work only while the group has no end date; afterwards they
				// are hidden.
				if (grupo.getFechaFin() == null) {
					btnFotos2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							updateModel();
							photoFileUri = Storage.getImageFileUri("E");
							if (photoFileUri != null) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE, null);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										photoFileUri);
								// A separate request code keeps campaign captures apart from
								// regular ones.
								startActivityForResult(intent,
										107);
							}
						}
					});

				} else {

					btnFotos2.setVisibility(View.GONE);
				}

			}

			ImageButton btnSelectFoto2 = (ImageButton) findViewById(R.id.btnSelectFoto2);
			if (btnSelectFoto2 != null) {

				if (grupo.getFechaFin() == null) {

					btnSelectFoto2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							if (Company.activarSeleccionMultipleFotos()) {
								photoFileUri = null;
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								intent.putExtra(
										Intent.EXTRA_ALLOW_MULTIPLE,
										true);

								startActivityForResult(Intent.createChooser(intent,
										getString(R.string.seleccionar_fotos)),
										106);
							} else
								selectImage2();
						}
					});

				} else {
					btnSelectFoto2.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			com.dorderel.utils.Log.e("Error en Load Fotos Engrases", e);
		}
	}

	private void showEquiposMedicion() {
		Intent intent = new Intent(this, EquipoMedicionActivity.class);
		intent.putExtra("PARAM_CODIGO_APARATO", engrase.getCodigoAparato());
		startActivityForResult(intent, 15);
	}

	private void getObservacionesLevesGraves(final String codigoAparato) {

		// The remote lookup runs off the UI thread; results fill the fields on the UI thread.
		new AsyncTask<String[], Void, String[]>() {

			@Override
			protected String[] doInBackground(String[]... params) {

				String[] obs = new SyncData(FichaEngraseActivity.this)
						.getObservacionesLevesGraves(codigoAparato);

				return obs;
			}

			@Override
			protected void onPostExecute(String[] observaciones) {

				// A null result leaves both fields untouched; otherwise index 0 goes to the
				// observations and index 1 to the internal note.
				if (observaciones != null) {
					ViewUtils.fillString(FichaEngraseActivity.this,
							R.id.observaciones, observaciones[0]);
					ViewUtils.fillString(FichaEngraseActivity.this,
							R.id.nota_interna, observaciones[1]);
				}
			}
		}.execute();
	}

	private void showArticulos() {
		if (Company.isAsmen() && !ViewUtils.isGpsEnabledS(this)) {
			Toast.makeText(this, getText(R.string.gps_activar),
					Toast.LENGTH_LONG).show();
		} else {

			// Set before launching so the articles screen knows it was opened from a greasing
			// record.
			Company.setEngraseArticulo(true);
			Intent intent = new Intent(this, ArticulosActivity.class);
			if (Company.isExcel() || Company.isEpsilon() || Company.isTeams()
					|| Company.isDomingo()) {
				User user = DataContext.getUsers().getByUsername(
						DorderelApplication.getCodigoOperario());
				if (user != null && !StringUtils.isEmpty(user.getCodigoAlmacen())) {
					intent.putExtra("PARAM_CODIGO_ALMACEN",
							user.getCodigoAlmacen());
				}
			}
			
			if (Company.isEpsilon()) {
				intent.putExtra("PARAM_CODIGO_APARATO", this.engrase.getCodigoAparato());
			}
			// The warranty check applies only when the device and its warranty date are known.
			if(Company.isRamaseGa()&&aparato!=null&&aparato.getFechaGarantia()!=null){
				
				
				Date fechaGarantia;
				fechaGarantia = StringUtils.parseDate(
						aparato.getFechaGarantia(), "dd/MM/yyyy");
				
				// When the warranty date is still ahead, the articles screen only opens after the
				// user accepts the warning; otherwise it opens at once.
				if(fechaGarantia.after(new Date())){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Aparato en garantía hasta el "+aparato.getFechaGarantia()).setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(getString(R.string.accept),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											startActivityForResult(intent, 4);
										}
									});
			
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}else{
					startActivityForResult(intent, 4);
				}

			
				
			}else{
				startActivityForResult(intent, 4);
			}
			
		}
	}
	
	
	private void showArticulosEpsilon() {
		
		Intent intent = new Intent(this, OnlineActivity.class);

		intent.putExtra("PARAM_TITLE", getString(R.string.pend_poner));
		intent.putExtra(

				"PARAM_ACTION",

				"/Mobile/PendPonerAparato2?id="
						+ this.engrase.getCodigoAparato() + "&codigoOperario="
						+ this.linea.getCodigoOperario());

		intent.putExtra("PARAM_CAPTURE_URL_WITH_PATTERN",
				"/linmovart/");

		intent.putExtra("PARAM_CLOSE_ACTION", true);
		intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);

		startActivityForResult(intent, 13);
	}
	
	@Override
	public void editTrabajoOperario(TrabajoOperario to) {
		Intent intent = new Intent(FichaEngraseActivity.this,
				TrabajoOperarioActivity.class);
		// With a null argument the screen opens with no prefilled values, as for a new entry.
		if (to != null) {
			intent.putExtra("OPERARIO", to.getCodigoOperario());
			intent.putExtra("NOMBRE", to.getNombre());
			// Dates are passed as epoch milliseconds and only when set, so the receiver must treat
			// a missing extra as no date.
			if (to.getFechaInicio() != null)
				intent.putExtra("INICIO", to.getFechaInicio().getTime());
			if (to.getFechaFin() != null)
				intent.putExtra("FIN", to.getFechaFin().getTime());
			intent.putExtra("TIEMPO_COMPLETO", to.isTiempoCompleto());
		}
		startActivityForResult(intent, 7);
	}

}
