package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Foto;
import com.dorderel.models.Parte;
import com.dorderel.models.Recordatorio;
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

/**
 * Ficha for one parte. The activity hands the camera, gallery, article and time pickers off to
 * other screens through startActivityForResult, each with its own request code (4, 7, 12, 13, 99,
 * 100, 106, 107).
 */
public class FichaParteActivity extends Activity implements
		OnEditTrabajoOperarioListener, ICodigoAparato,
		OnEditContactoListener {

	private Parte parte;
	private Aparato aparato;
	/**
	 * Holds the camera output target between launching the capture and getting its result. The
	 * gallery paths set it to null, so a null value there means the image came from the picker,
	 * not the camera.
	 */
	private Uri photoFileUri;
	
	/**
	 * Filled in by the photo dialog before capture or selection, so the result handler can attach
	 * these values to the new photo.
	 */
	private String observacionesFoto = null;
	/**
	 * Only ever switched to true here, once the working-calendar check answers "1". Nothing in
	 * this code resets it.
	 */
	private boolean requerirLecturaInmape = false;
	private boolean imprimirFoto = false;
	
	/**
	 * The list's tag holds the position of the selected recordatorio. With no tag nothing is
	 * selected, so the method does nothing.
	 */
	private void editaRecordatorio() {
		ListView listRecordatorios = (ListView) findViewById(R.id.list_recordatorios);
		
		if(listRecordatorios.getTag() == null) {
			return;
		}
		int posicion = (Integer) listRecordatorios.getTag();
		
		RecordatoriosAdapter adapter = (RecordatoriosAdapter) listRecordatorios.getAdapter();
		final Recordatorio recordatorio = adapter.getItem(posicion);
		
		
		// Recordatorios are synced with the server first, and the edit screen opens only
		// afterwards. The screen therefore shows fresh data, whatever the sync returns.
		new AsyncTask<Void, Void, Integer>() {
			
			@Override
			protected Integer doInBackground(Void... params) {
				SyncData m_sync = new SyncData(FichaParteActivity.this);
				return m_sync.checkRecordatorios(false, recordatorio.getIdDorderel());
			}
			
			
			@Override
			protected void onPostExecute(Integer resultado) {
				//Editamos el recordatorio
				Intent i = new Intent(FichaParteActivity.this, FichaRecordatorioActivity.class);
				i.putExtra("CODIGO_APARATO", recordatorio.getCodigoAparato());
				i.putExtra("ID", recordatorio.getId());
				startActivityForResult(i, 13);
			}
			
		}.execute();
	}
	
	/**
	 * Runs in the background and only raises requerirLecturaInmape. A result other than "1",
	 * including null, leaves the flag unchanged.
	 */
	private void checkHorarioLaboral() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				SyncData m_sync = new SyncData(FichaParteActivity.this);
				return m_sync.checkCalendarioLaboral();
			}

			@Override
			protected void onPostExecute(String resultado) {
				if(StringUtils.isEquals(resultado, "1")) {
					requerirLecturaInmape = true;
				}
			}
		}.execute();
	}
	
	/**
	 * For these companies, the notes and print choice are collected before the camera opens. The
	 * dialog cannot be cancelled, so OK is the only way forward.
	 */
	private void preCaptureImage(final String tipo) {
		if(Company.isBaseRetec() || Company.isKronolift()) {			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			LayoutInflater inflater = this.getLayoutInflater();
			View v = inflater.inflate(R.layout.dialog_fotos, null);

			builder.setView(v);
			
			final EditText editObservaciones = (EditText) v.findViewById(R.id.observaciones);
			final CheckBox checkImprimir = (CheckBox) v.findViewById(R.id.imprimir);
			
			// The values are read when OK is pressed, not when the dialog is built, so they
			// reflect what the user typed.
			builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					observacionesFoto = editObservaciones.getText().toString();
					imprimirFoto = checkImprimir.isChecked();
					captureImage(tipo);
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.show();			
		} else {
			captureImage(tipo);
		}		
	}
	
	/**
	 * Same dialog as preCaptureImage, but only for one company, and it leads to the gallery
	 * instead of the camera.
	 */
	private void preSelectImage() {
		if(Company.isBaseRetec()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			LayoutInflater inflater = this.getLayoutInflater();
			View v = inflater.inflate(R.layout.dialog_fotos, null);

			builder.setView(v);

			final EditText editObservaciones = (EditText) v.findViewById(R.id.observaciones);
			final CheckBox checkImprimir = (CheckBox) v.findViewById(R.id.imprimir);
			
			builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					observacionesFoto = editObservaciones.getText().toString();
					imprimirFoto = checkImprimir.isChecked();
					selectImage();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();

		} else {		
			selectImage();
		}	
	}
	
	/**
	 * A null URI means the target file could not be created, and then the camera is not launched
	 * at all. Code 100 marks a main-grid photo, while 107 marks one for the second grid.
	 */
	private void captureImage(String tipo) {
		photoFileUri = Storage.getImageFileUri(tipo);
		// Comprobar que podemos crear el fichero.
		if (photoFileUri != null) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
			
			startActivityForResult(cameraIntent, 100);
		}
	}
	
	private void captureImage2(String tipo) {
		photoFileUri = Storage.getImageFileUri(tipo);
		// Comprobar que podemos crear el fichero.
		if (photoFileUri != null) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
			
			startActivityForResult(cameraIntent, 107);
		}
	}
	
	/**
	 * Code 99 returns the picked image to the main photo grid, and 106 returns it to the second
	 * grid.
	 */
	private void selectImage() {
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
	
	/**
	 * Fills the main photo grid and wires up the photo buttons. Any exception is logged and
	 * swallowed, so a failure leaves the grid partly set up instead of closing the screen.
	 */
	private void loadFotos() {
		try {
			List<Foto> fotos = parte.getFotos();
			
			// Si no se han cargado las fotos, las cargamos
			if(fotos == null) {
				if(Company.isMagar()) {
					fotos = DataContext.getFotos().getByIdParteYLlaves(parte.getId(), "si");
				} else {
					fotos = DataContext.getFotos().getByIdParte(parte.getId());
				}

				parte.setFotos(fotos);
			}

			//Añadimos la foto del QR si el parte no tiene fotos
			if(Company.isFichajeFoto() && fotos.isEmpty()) {
				//Leemos si hay fotos
				fotos = DataContext.getFotos().getByIdCodigoAparatoQR(parte.getCodigoAparato(), "P");
				//Rellenamos los campos que faltan en la foto y actualizamos
				for(Foto foto : fotos) {
					foto.setParte(parte);
					foto.setCodigoOperario(parte.getCodigoOperario());
					foto.setTipo("P");
					foto.setEntityName("QR");
					DataContext.getFotos().update(foto);
				}				
				parte.setFotos(fotos);
			}
			
			List<Foto> fotosFiltro = new ArrayList<Foto>();
			//Filtro de fotos de llaves para que no se visualicen en la ficha seleccionada.
			if(Company.isMagar()) {
				for (Foto foto : fotos) {
					// Key photos are left out of this grid and shown in the second grid instead. A
					// photo with a null tipo is always kept.
					if(Company.isMagar() && foto.getTipo() != null && foto.getTipoLlaves().equals("si")) {
						continue;
					}
					fotosFiltro.add(foto);
				}
				fotos = fotosFiltro;
			} 
			
			FotosAdapter adapter = new FotosAdapter(this, fotos, deleteFotoListener);
			GridView gridFotos = (GridView) findViewById(R.id.fotos);
			if(gridFotos != null) {
				gridFotos.setAdapter(adapter);
			}
			
			ImageButton btnFoto = (ImageButton) findViewById(R.id.btnFoto);
			
			if(Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp() || Company.isKronolift() || Company.isDepablosERP()) {
				if(btnFoto != null) {
					btnFoto.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							preCaptureImage("P");
						}				
					});
				}
				
			} else if(btnFoto != null) {
				// Once the parte is finished, photos can no longer be added, except for the
				// companies listed here.
				if(parte.getFechaFin() == null || Company.isEverest() || Company.isUtebo() || Company.isQualityLimp() || Company.isSarek()) {
					// Poder cambiar fotos incluso cuando el parte esta finalizado
					if(Company.isSarek()) {
						btnFoto.setEnabled(true);
					}
					btnFoto.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//En Omicron podemos seleccionar multiples fotos
							if(Company.isOmicron()) {
								photoFileUri = null;
								
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
								// Allows several images to be picked at once. They still come back
								// under request code 99, the same as a single pick.
								startActivityForResult(Intent.createChooser(intent, getString(R.string.seleccionar_fotos)), 99);
							} else {
								preCaptureImage("P");
							}
						}
					});
				} else {
					btnFoto.setVisibility(View.GONE);
				}
			}
			
			
			ImageButton btnSelectFoto = (ImageButton) findViewById(R.id.btnSelectFoto);

			// btnSelectFoto is dereferenced here without a null check, unlike the checks further
			// down.
			if(Company.isDaber()){
				btnSelectFoto.setVisibility(View.GONE);
			}

			
			if(Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp() || Company.isKronolift() || Company.isDepablosERP()) {	
				if(btnSelectFoto != null) {
					btnSelectFoto.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(Company.activarSeleccionMultipleFotos()) {
								// Seleccionar fotos de la galeria
								photoFileUri = null;
								
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
								startActivityForResult(Intent.createChooser(intent, getString(R.string.seleccionar_fotos)), 99);
							} else {
								preSelectImage();
							}
						}
					});
				}
				
			} else if(btnSelectFoto != null) {
				if(parte.getFechaFin() == null || Company.isEverest() || Company.isUtebo() || Company.isQualityLimp() || Company.isSarek()) {
					// Poder cambiar fotos incluso cuando el parte esta finalizado
					if(Company.isSarek()) {
						btnSelectFoto.setEnabled(true);
					}
					btnSelectFoto.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(Company.activarSeleccionMultipleFotos()) {
								// Seleccionar fotos de la galeria
								photoFileUri = null;
								
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
								startActivityForResult(Intent.createChooser(intent, getString(R.string.seleccionar_fotos)), 99);
							} else {
								preSelectImage();
							}
						}
					});
				} else {
					btnSelectFoto.setVisibility(View.GONE);
				}
			}
		} catch(Exception ex) {
			com.dorderel.utils.Log.e("FichaParteActivity", ex);
		}
	}
	
	/**
	 * Fills the second photo grid. For one company this grid shows only the key photos, which are
	 * the ones filtered out of the main grid.
	 */
	private void loadFotosCampana() {
		// Load FOTOS CAMPANA			
		try {
			List<Foto> fotos2 = parte.getFotos2();

			if(fotos2 == null) {
				fotos2 = DataContext.getFotos().getByIdLineaParte(parte.getId(), "P");
				parte.setFotos2(fotos2);
			}
			
			List<Foto> fotocampana = new ArrayList<Foto>();
			
			// En magar solo se cargan las fotos de llaves.
			
			if(Company.isMagar()) {
				for (Foto foto : fotos2) {
					if(foto.getTipo() != null && foto.getTipoLlaves().equals("si")) {
						fotocampana.add(foto);
					} 
				}
				fotos2 =fotocampana;
			}
			

			FotosAdapter adapter2 = new FotosAdapter(this, fotos2, deleteFotoListener2);
			GridView gridFotos2 = (GridView) findViewById(R.id.fotos2);
			if(gridFotos2 != null) {
				gridFotos2.setAdapter(adapter2);
			}
			
			ImageButton btnFoto2 = (ImageButton) findViewById(R.id.btnFoto2);
			if(btnFoto2 != null) {
				if(parte.getFechaFin() == null) {
					btnFoto2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The form is saved into the model before the camera opens, so edits
							// made so far are not lost while the activity is in the background.
							updateModel();
							
							photoFileUri = Storage.getImageFileUri("P");
							// Comprobar que podemos crear el fichero.
							if (photoFileUri != null) {
								Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
								
								startActivityForResult(cameraIntent, 107);
							}
						}
					});
				} else {
					btnFoto2.setVisibility(View.GONE);
				}
			}
			
			
			ImageButton btnSelectFoto2 = (ImageButton) findViewById(R.id.btnSelectFoto2);
			if(btnSelectFoto2 != null) {
				if(parte.getFechaFin() == null) {
					btnSelectFoto2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							selectImage2();
						}
					});
				} else {
					btnSelectFoto2.setVisibility(View.GONE);
				}
			}
		} catch(Exception ex) {
			com.dorderel.utils.Log.e("Error en Load Fotos Engrases", ex);
		}		
	}

	
	/**
	 * For one company, articles cannot be added while GPS is off.
	 */
	private void showArticulos() {
		if(Company.isAsmen()) {
			if(!ViewUtils.isGpsEnabledS(this)) {
				Toast.makeText(this, getText(R.string.gps_activar), 
						Toast.LENGTH_LONG).show();
				return;			
			}
		}
		
		final Intent articulosIntent = new Intent(this, ArticulosActivity.class);
		
		if(Company.isExcel() || Company.isEpsilon() || Company.isTeams() || Company.isDomingo()) {
			User user = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
			if(user != null && !StringUtils.isEmpty(user.getCodigoAlmacen())) {
				articulosIntent.putExtra("PARAM_CODIGO_ALMACEN", user.getCodigoAlmacen());
			}
		}
		
		if (Company.isEpsilon()) {
			articulosIntent.putExtra("PARAM_CODIGO_APARATO", parte.getCodigoAparato());
		}
		
		// If the warranty date is still in the future, a warning is shown and the articles screen
		// opens only after it is accepted. The early return stops a second launch. A date that
		// cannot be parsed skips the warning.
		if(Company.isRamaseGa()) {
			// Si el aparato está en garantía, mostramos un mensaje antes de añadir artículos
			if(aparato != null && aparato.getFechaGarantia() != null) {
				Date fechaGarantia = StringUtils.parseDate(aparato.getFechaGarantia(), "dd/MM/yyyy");
				if(fechaGarantia != null && fechaGarantia.after(new Date())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					
					builder.setMessage("Aparato en garantía hasta el " + aparato.getFechaGarantia())
					       .setCancelable(false)
					       .setIcon(android.R.drawable.ic_dialog_alert)
					       .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
					    	   
					           public void onClick(DialogInterface dialog, int id) {
					                FichaParteActivity.this.startActivityForResult(articulosIntent, 4);
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
					return;
				}
			}
			
		}
		this.startActivityForResult(articulosIntent, 4);

	}
	
	
	private void showTextos() {
		if(!ViewUtils.isGpsEnabledS(this)) {
			Toast.makeText(this, getText(R.string.gps_activar), 
					Toast.LENGTH_LONG).show();
			return;			
		}
		
		Intent i = new Intent(this, ArticulosActivity.class);
		i.putExtra("PARAM_SHOW_TEXTOS", true);
		
		this.startActivityForResult(i, 4);
	}

	private void showArticulosEpsilon() {

		Intent articulosIntent = new Intent(this, OnlineActivity.class);
		articulosIntent.putExtra("PARAM_TITLE", getString(R.string.pend_poner));
		articulosIntent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
		articulosIntent.putExtra("PARAM_CLOSE_ACTION", true);
		// The aparato and operario codes are appended to the query string as they are, without
		// encoding.
		articulosIntent.putExtra("PARAM_ACTION", "/Mobile/PendPonerAparato2?id=" + parte.getCodigoAparato() + "&codigoOperario=" + parte.getCodigoOperario());
		articulosIntent.putExtra("PARAM_CAPTURE_URL_WITH_PATTERN", "/linmovart/");
		
		this.startActivityForResult(articulosIntent, 12);

	}
	
	/**
	 * With a null trabajoOperario the screen opens with no extras, which starts a new entry.
	 * ID_LINEA and TIPO_LINEA are only sent when editing.
	 */
	@Override
	public void editTrabajoOperario(TrabajoOperario trabajoOperario) {
		
		Intent intent = new Intent(this, TrabajoOperarioActivity.class);
		if(trabajoOperario != null) {
			intent.putExtra("OPERARIO", trabajoOperario.getCodigoOperario());
			intent.putExtra("NOMBRE", trabajoOperario.getNombre());
			
			if(trabajoOperario.getFechaInicio() != null) {
				intent.putExtra("INICIO", trabajoOperario.getFechaInicio().getTime());
			}
			
			if(trabajoOperario.getFechaFin() != null) {
				intent.putExtra("FIN", trabajoOperario.getFechaFin().getTime());
			}
			
			intent.putExtra("TIEMPO_COMPLETO", trabajoOperario.isTiempoCompleto());
			
			intent.putExtra("ID_LINEA", parte.getId());
			intent.putExtra("TIPO_LINEA", "P");
			
		}
		startActivityForResult(intent, 7);
	}
	
	/**
	 * The tipo value doubles as the request code, so the result handler can tell which date was
	 * picked.
	 */
	public void showDateTime(int tipo, Date date) {
		Intent dateTimeIntent = new Intent(this, DateTimeActivity.class);
		if(date != null) {
			dateTimeIntent.putExtra("PARAM_DATE", date.getTime());
		}
		
		this.startActivityForResult(dateTimeIntent, tipo);
	}
	
	/**
	 * Time pickers for entry (998), exit (999) and travel (997). Each starts from the stored time
	 * if there is one, otherwise falls back, in the end to the current time. The pickers use the
	 * 24-hour format.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 998:
			// Si el parte no tiene fecha de entrada cogemos la fecha de inicio,
			// y si tampoco la tiene, la fecha del sistema.
			java.util.Date llaves = parte.getFechaEntrada();
			if (llaves == null) {
				llaves = parte.getFechaInicio();
			}
			if(llaves == null) {
				llaves = new Date();
			}
			
			// These are the deprecated Date getters, so the hour and minute are read in the
			// device's default time zone.
			int hora = llaves.getHours();
			int min = llaves.getMinutes();
			
			return new TimePickerDialog(this, timePickerListener, hora, min, true);
		case 999:
			// Si el parte no tiene fecha de salida get current time
			java.util.Date salida = parte.getFechaSalida();
			if(salida == null) {
				salida = new Date();
			}
			
			int hora2 = salida.getHours();
			int min2 = salida.getMinutes();
			
			return new TimePickerDialog(this, timePickerListener2, hora2, min2, true);
		case 997:
			// Si el parte no tiene fecha de desplazamiento cogemos la fecha de inicio, o si no, current time
			java.util.Date desplazamiento = parte.getFechaDesplazamiento();
			if(desplazamiento == null) {
				desplazamiento = parte.getFechaInicio();
			}
			
			if(desplazamiento == null) {
				desplazamiento = new Date();
			}
			int hora3 = desplazamiento.getHours();
			int min3 = desplazamiento.getMinutes();
			
			return new TimePickerDialog(this, timePickerListener3, hora3, min3, true);
		}
		
		return null;
	}
	
}
