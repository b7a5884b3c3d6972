package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.AparatosAdapter;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Engrase;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaFaseOT;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that displays and manages a work order sheet.
 */
public class FichaOrdenTrabajoActivity extends Activity implements ICodigoAparato, OnEditTrabajoOperarioListener,
	OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener {

	private OrdenTrabajo orden;
	private LineaOT linea;
	private Aparato aparato;

	@Override
	protected void onResume() {
		super.onResume();
		// The model is reloaded on every resume so changes made in child screens appear here.
		loadModel();
		loadTrabajos(false);
		// The scan starts only when the line has no clocking mark yet, fichaje mode is 2 and the
		// equipment could be found by the order's code.
		if (Company.isOmegaVitoria()) {
			if (aparato == null) {
				aparato = DataContext.getAparatos().getByCodigoAparato(orden.getCodigoAparato());
			}
			int isMarcaje = DorderelApplication.getModoFichajesRevisiones();
			if (linea.getMarcaje() == null) {
				if (isMarcaje == 2 && aparato != null) {
					IntentIntegrator scanIntegrator = new IntentIntegrator(this);
					scanIntegrator.initiateScan();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Company.isYelamos()) {
			// Clears the application flag so others stop treating a sheet as open.
			DorderelApplication.isInFicha = false;
		}
	}



	/**
	 * Companies whose work lines are shown as checkable items.
	 */
	public static boolean isTrabajosConCheck() {
		return Company.isInapelsa() || Company.isIasa() ||
				Company.isSoler() || Company.isMarenostrum() ||
				Company.isServiates() || Company.isTrabajosConCheck() ||
				Company.isMacpuarsa() || Company.isAscensur() ||
				Company.isOmega() || Company.isMoncayo() ||
				Company.isExcelsior() || Company.isInapelsaApp() ||
				Company.isISL() || Company.isAicon() ||
				Company.isCume24() || Company.isServel() ||
				Company.isKeyLift() || Company.isElevatex() ||
				Company.isZaragozaERP() || Company.isSTI() ||
				Company.isDelvalERP() || Company.isLevelMurcia() ||
				Company.isLinde() || Company.isPascual() ||
				Company.isDurango() || Company.isElco() ||
				Company.isSoren() || Company.isAlapont() ||
				Company.isAscensa() || Company.isExcel() ||
				Company.isCamprubi() || Company.isAscel() ||
				Company.isMelco() || Company.isOmicron() ||
				Company.isDomotech() || Company.isEC() ||
				Company.isSerki() || Company.isValida() ||
				Company.isSerkiERP() || Company.isNeuliftInmape() ||
				Company.isAcsa() || Company.isRuiz() ||
				Company.isZaragoza() || Company.isElectricidadAragon() ||
				Company.isKronolift() || Company.isDepablosERP() ||
				Company.isBataller() || Company.isIlles() ||
				Company.isPrim() || Company.isEbyp() ||
				Company.isIsArquitecturaysentido() || Company.isElite() ||
				Company.isAstura() || Company.isYelamos() ||
				Company.isAso() || Company.isPulse() ||
				Company.isBcn() || Company.isPlamber();
	}


	public void actualizaPendienteVerificar() {
		AsyncTask<Date, Void, String> asyncTask = new AsyncTask<Date, Void, String>() {

			@Override
			protected String doInBackground(Date... params) {
				SyncData sync = new SyncData(FichaOrdenTrabajoActivity.this);
				return sync.actualizaPendienteVerificar(orden.getNumOT(), orden.getIdOT());
			}

			@Override
			protected void onPostExecute(String pdv) {
				// Only a case-insensitive "TRUE" sets the flag; null, an empty reply or anything
				// else clears it.
				if(pdv != null && pdv.toUpperCase().equals("TRUE")){
					orden.setPendienteVerificar(true);
				}else{
					orden.setPendienteVerificar(false);
				}
				DataContext.getOrdenesTrabajo().update(orden);
				ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.tvSituacion, orden.isPendienteVerificar() ? "Pendiente Verificar" : "Pendiente");
			}
		};

		asyncTask.execute(new Date());
	}

	public void actualizaFinalizado() {
		AsyncTask<Date, Void, String> asyncTask = new AsyncTask<Date, Void, String>() {

			@Override
			protected String doInBackground(Date... params) {
				SyncData sync = new SyncData(FichaOrdenTrabajoActivity.this);
				// Calls the same sync method as actualizaPendienteVerificar and applies the same
				// result.
				return sync.actualizaPendienteVerificar(orden.getNumOT(), orden.getIdOT());
			}

			@Override
			protected void onPostExecute(String pdv) {
				// Same handling as actualizaPendienteVerificar: anything but "TRUE" clears the
				// flag.
				if(pdv != null && pdv.toUpperCase().equals("TRUE")){
					orden.setPendienteVerificar(true);
				}else{
					orden.setPendienteVerificar(false);
				}
				DataContext.getOrdenesTrabajo().update(orden);
				ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.tvSituacion, orden.isPendienteVerificar() ? "Pendiente Verificar" : "Pendiente");
			}
		};

		asyncTask.execute(new Date());
	}
	@Override
	public void onLineaFaseFoto(LineaFaseOT ot) {
		// A line not yet saved has id 0; it is stored first so the photo screen gets a real line
		// id as PARAM_IDREL.
		if (linea.getId() == 0) {
			DataContext.getOrdenesTrabajo().update(
					linea); //actualizamos para la lineaOT
			// en la BD
		}
		// Fotos linkadas a LineaFaseOT
		Intent inte = new Intent(FichaOrdenTrabajoActivity.this, FotosActivity.class);
		inte.putExtra("PARAM_TIPO", "O");
		inte.putExtra("PARAM_IDREL", linea.getId());
		inte.putExtra("PARAM_ENTITY_NAME", "LineaFaseOT");
		inte.putExtra("PARAM_ENTITY_ID", String.valueOf(ot.getId()));
		startActivity(inte);
	}

	private void descargaMaterialesOT() {
		try {
			SyncTask async = new SyncTask(this, R.string.sync_mat_ot, new OnSyncTaskEvent() {

				@Override
				public void onFinish() {
					loadMateriales();
					// For Omega Canarias the materials button is hidden once the download ends, so
					// it can run only once per screen.
					if (Company.isOmegaCanarias()) {
						ViewUtils.setVisibility(FichaOrdenTrabajoActivity.this,
								R.id.btnMaterialesOT, View.GONE);
					}
				}
			});
			async.setTag(linea);
			// The tag hands the current line to the sync task, which must read it before it runs.
			async.execute(35);
		} catch (Exception e) {
			com.dorderel.utils.Log.e(FichaOrdenTrabajoActivity.class.getSimpleName(), e);
		}
	}


	private void showTipos() {
		Intent intent = new Intent(FichaOrdenTrabajoActivity.this, TipoRecordatoriosList.class);
		startActivityForResult(intent, 1002);
	}

	private void loadAparatosCliente() {
		ViewUtils.fillBoolean(this, R.id.realizar_engrase, linea.isEngraseRealizado());
		final ListView listView = (ListView) findViewById(R.id.list_aparatos);
		if (listView != null && aparato != null) {
			List<Aparato> items = DataContext.getAparatos().getByCodigoCliente(aparato.getCodigoCliente());
			// Only the client's equipments not greased in the month the work started
			String month = String.valueOf(linea.getFechaInicio().getMonth() + 1);
			String year = String.valueOf(linea.getFechaInicio().getYear() + 1900);
			List<Aparato> engrases = new ArrayList<>();
			if (items != null) {
				for (Aparato _aparato : items) {
					if (_aparato.getFechaUltimoEngrase() == null) {
						continue;
					}
					String month_e = String.valueOf(_aparato.getFechaUltimoEngrase().getMonth() + 1);
					String year_e = String.valueOf(_aparato.getFechaUltimoEngrase().getYear() + 1900);
					// An equipment is listed when its last greasing falls in a different month or
					// year from the line's start; equipments never greased are skipped by the null
					// check above and never listed.
					if (!StringUtils.isEquals(month, month_e) || !StringUtils.isEquals(year, year_e)) {
						if (Company.isElevan()) {
							// For Elevan the check uses the current device month and year, not the
							// line's start date; an equipment stays listed while that month's
							// greasing record is missing or has no end date.
							Engrase engrase = DataContext.getEngrases().getByCodigoAparatoEjercicioMes(_aparato.getCodigoAparato(), Calendar.getInstance().get(Calendar.YEAR),
									Calendar.getInstance().get(Calendar.MONTH) + 1);
							if (engrase == null || engrase.getFechaFin() == null) {
								engrases.add(_aparato);
							}
						} else {
							engrases.add(_aparato);
						}
					}
				}
			}
			listView.setAdapter(
				new AparatosAdapter(this, R.layout.aparato_info_row, engrases, 0, true, linea));
			Button all = (Button) findViewById(R.id.select_all_aparatos);
			if (all != null) {
				all.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Acts on every equipment of the client, including those filtered out of
						// the list, so select all can add equipments the user cannot see.
						toogleChecklist(true, items);
					}
				});
			}
			Button deselect = (Button) findViewById(R.id.deselect_all_aparatos);
			if (deselect != null) {
				deselect.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toogleChecklist(false, items);
					}
				});
			}
		}
	}

	private void toogleChecklist(boolean select, List<Aparato> list) {
		for (Aparato _aparato : list) {
			if (select) {
				// Guards against adding the same equipment code twice to the line.
				if (!linea.containsAparato(_aparato.getCodigoAparato())) {
					linea.addAparato(_aparato.getCodigoAparato());
				}
			} else {
				linea.removeAparato(_aparato.getCodigoAparato());
			}
		}
		ListView listView = (ListView) findViewById(R.id.list_aparatos);
		if (listView != null) {
			AparatosAdapter adapter = (AparatosAdapter) listView.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	private void loadArtPredt() {
		WebView wv = (WebView) findViewById(R.id.webView_artpre);

		if (wv == null) {
			return;
		}
		String page = "/Mobile/OtArticulosPred?id=";
		String url = DorderelApplication.getServiceUrl() + page + orden.getIdOT();
		if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
			page = "/Mobile/ArticulosReservados?idOT=";
			// These companies see items reserved for this order and operator in place of default
			// items.
			url = DorderelApplication.getServiceUrl() + page + orden.getIdOT() + "&codigoOperario=" + DorderelApplication.getCodigoOperario();
		}
		final Map<String, String> headers = new HashMap<String, String>();
		final String token = DorderelApplication.getAccessToken();
		if (!StringUtils.isEmpty(token)) {
			// No space is put between "Bearer" and the token, so the header value is the two
			// joined together.
			headers.put("Authorization", "Bearer" + token);
		}
		wv.setWebViewClient(new WebViewClient() {

			// Each followed link is loaded again with the same headers, so navigation inside the
			// view keeps the Authorization header; returning true stops the WebView's own load.
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String nextUrl) {
				view.loadUrl(nextUrl, headers);
				return true; // Override mode... prevents auto-reopen url
				// in default browser!
			}
		});
		// Downloads are handed to whatever app handles ACTION_VIEW for the URL; the auth headers
		// are not passed along.
		wv.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		wv.getSettings().setJavaScriptEnabled(true);
		// Without a connection the page is not requested and only a message is shown.
		if (isOnline()) {
			wv.loadUrl(url, headers);
		} else {
			Toast.makeText(this,
				"No hay ninguna conexión a internet activa, imposible consultar " +
					"Articulos Predeterminados!",
				Toast.LENGTH_LONG).show();
		}
	}

	private void pausarOT(int btnPausar) {
		// The pause button is shown only while the line has no finish date.
		if ( linea.getFechaFin() == null) {
			ViewUtils.setVisibility(this, btnPausar, View.VISIBLE);
			ViewUtils.setOnClickListener(this, btnPausar, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							FichaOrdenTrabajoActivity.this);
					builder.setMessage("¿Desea salir y pausar la OT?")
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// The form is saved into the model before the pause
											// flags, so pausing keeps what was typed.
											updateModel();
											if (isTrabajoIniciado()) {
												if (Company.isPortesFernandez() || Company.isIntegramatic()
														|| Company.isRpaAutmatismos()) {
													ViewUtils.setVisibility(FichaOrdenTrabajoActivity.this, R.id.btnPausarV2, View.VISIBLE);
												}
											} else {
												if (Company.isPortesFernandez() || Company.isIntegramatic()
														|| Company.isRpaAutmatismos()) {
													ViewUtils.setVisibility(FichaOrdenTrabajoActivity.this, R.id.btnPausarV2, View.GONE);
												}
											}
											orden.setPausado(true);
											linea.setPausado(true);
											// The line is saved before the order; finish() then
											// closes the sheet.
											DataContext.getOrdenesTrabajo().update(linea);
											DataContext.getOrdenesTrabajo().update(orden);
											finish();
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.cancel();

										}
									});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}

			});
		}

	}

	private void calcularNumHoras() {
		Date fechaIni = linea.getFechaInicio();
		Date fechaFin = linea.getFechaFinEdit();
		if(fechaIni != null && fechaFin != null){
			Calendar calIni = Calendar.getInstance();
			calIni.setTime(fechaIni);
			Calendar calFin = Calendar.getInstance();
			calFin.setTime(fechaFin);
			long time = fechaFin.getTime() - fechaIni.getTime();
			// Integer division drops leftover seconds; a span under one minute gives 0.00. A
			// finish earlier than the start gives negative parts, and the format can then yield a
			// string such as "0.-5" that parseDouble rejects.
			long minutosTotales = time / (60 * 1000);
			long horas = minutosTotales / 60;
			long minutos = minutosTotales % 60;
			// Builds "H.MM" and parses it as a double, so the fraction is minutes, not a decimal
			// hour: 90 minutes gives "1.30" (1.30), not 1.5. Sums or averages of this value are
			// not real hours.
			String val = String.format("%d.%02d", horas, minutos);
			double horasTotales = Double.parseDouble(val);
			linea.setHorasFuncionamiento(horasTotales);
			ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, horasTotales, false);
		}
	}

	private boolean hasFotosObligatorias() {
		boolean hasTypedPhotos = true;
		if (aparato != null && aparato.isFotosObligatorias()) {
			hasTypedPhotos = false;
			List<Foto> fotos = linea.getFotos();
			// Photos are read from the database once and cached on the line; later calls reuse the
			// cached list even if photos were added since.
			if (fotos == null) {
				fotos = DataContext.getFotos().getByIdLineaOT(linea.getId());
				linea.setFotos(fotos);
			}
			boolean fho = false, fcb = false, fcm = false, fd = false;
			// A photo counts by its type code only; all four codes must be present for the check
			// to pass. Equipment without mandatory photos always passes.
			for (Foto foto : fotos) {
				if (StringUtils.isEquals("EHO", foto.getTipo())) {
					fho = true;
				} else if (StringUtils.isEquals("ECB", foto.getTipo())) {
					fcb = true;
				} else if (StringUtils.isEquals("ECD", foto.getTipo())) {
					fd = true;
				} else if (StringUtils.isEquals("ECM", foto.getTipo())) {
					fcm = true;
				}
			}
			if (fho && fcb && fcm && fd) {
				hasTypedPhotos = true;
			}
		}
		return hasTypedPhotos;
	}

	private void loadFotosInstalacion() {
		showCameraFoto(R.id.ivFoso, "EHO_");
		showCameraFoto(R.id.ivCabinaTecho, "ECB_");
		showCameraFoto(R.id.ivCabinaBotoneras, "ECD_");
		showCameraFoto(R.id.ivCuartoMaquinas, "ECM_");
		ImageView ivFoso = (ImageView) findViewById(R.id.ivFoso);
		ImageView ivCabinaTecho = (ImageView) findViewById(R.id.ivCabinaTecho);
		ImageView ivCabinaBotoneras = (ImageView) findViewById(R.id.ivCabinaBotoneras);
		ImageView ivCuartoMaquinas = (ImageView) findViewById(R.id.ivCuartoMaquinas);
		List<Foto> fotos = linea.getFotos();
		// Same lazy load as in hasFotosObligatorias; both methods share the list cached on the
		// line.
		if (fotos == null) {
			fotos = DataContext.getFotos().getByIdLineaOT(linea.getId());
			linea.setFotos(fotos);
		}
		boolean fho = false, fcb = false, fcm = false, fd = false;
		for (Foto foto : fotos) {
			// A type matches only while its ImageView exists; otherwise the flag stays false and
			// the photo is ignored.
			if (StringUtils.isEquals("EHO", foto.getTipo()) && ivFoso != null) {
				Bitmap image = Storage.decodeFile(new File(foto.getNombre()),
						ivFoso.getWidth(), ivFoso.getHeight());
				if (image != null) {
					ivFoso.setImageBitmap(image);
				}
				fho = true;
			} else if (StringUtils.isEquals("ECB", foto.getTipo()) && ivCabinaTecho != null) {
				Bitmap image = Storage.decodeFile(new File(foto.getNombre()),
						ivCabinaTecho.getWidth(), ivCabinaTecho.getHeight());
				if (image != null) {
					ivCabinaTecho.setImageBitmap(image);
				}
				fcb = true;
			} else if (StringUtils.isEquals("ECD", foto.getTipo()) && ivCabinaBotoneras != null) {
				Bitmap image = Storage.decodeFile(new File(foto.getNombre()),
						ivCabinaBotoneras.getWidth(), ivCabinaBotoneras.getHeight());
				if (image != null) {
					ivCabinaBotoneras.setImageBitmap(image);
				}
				fd = true;
			} else if (StringUtils.isEquals("ECM", foto.getTipo()) && ivCuartoMaquinas != null) {
				Bitmap image = Storage.decodeFile(new File(foto.getNombre()),
						ivCuartoMaquinas.getWidth(), ivCuartoMaquinas.getHeight());
				if (image != null) {
					ivCuartoMaquinas.setImageBitmap(image);
				}
				fcm = true;
			}
		}
		// Slots with no photo of their type fall back to the camera icon, which also clears an
		// image shown earlier.
		if (!fho && ivFoso != null) {
			ivFoso.setImageResource(R.drawable.ic_menu_camera);
		}
		if (!fcb && ivCabinaTecho != null) {
			ivCabinaTecho.setImageResource(R.drawable.ic_menu_camera);
		}
		if (!fd && ivCabinaBotoneras != null) {
			ivCabinaBotoneras.setImageResource(R.drawable.ic_menu_camera);
		}
		if (!fcm && ivCuartoMaquinas != null) {
			ivCuartoMaquinas.setImageResource(R.drawable.ic_menu_camera);
		}
	}

}
