package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;
import com.dorderel.app.adapters.FasesFinOTAdapter;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.GastosAdapter;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Concepto;
import com.dorderel.models.Foto;
import com.dorderel.models.Gasto;
import com.dorderel.models.LineaFaseOT;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.User;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FichaOrdenTrabajoActivity extends Activity
		implements ICodigoAparato, OnEditTrabajoOperarioListener, OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener {
	private String observacionesFoto;
	private boolean imprimirFoto;

	private boolean isEditable;
	private boolean isVertitec;
	private boolean isRamaseGava;

	private OrdenTrabajo orden;
	private Uri photoFileUri;
	private LineaOT linea;
	private List<LineaFaseOT> fases;
	private User usuario;

	private void loadLineasOt() {
		WebView webView = (WebView) findViewById(R.id.webView_lineas_ot);
		if (webView == null) return;
		String vistaOnline = DorderelApplication.getServiceUrl() + "/Mobile/OTLineaInfo?id=" + this.orden.getIdOT();
		final Map<String, String> headers = new HashMap<>();
		String accessToken = DorderelApplication.getAccessToken();
		if (!StringUtils.isEmpty(accessToken))
			headers.put("Authorization", "Bearer " + accessToken);

		// Without this client, links would open outside the WebView and the Authorization header
		// would not go with them.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView never loads a link itself. Every navigation is
				// reloaded here, so the token follows links only within the service and is never
				// sent to other hosts.
				if (isServiceUrl(url)) {
					view.loadUrl(url, headers);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		// Downloads are handed to whatever app handles ACTION_VIEW for the URL. That request
		// carries none of the headers set above.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
										String mimetype, long contentLength) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});
		webView.getSettings().setJavaScriptEnabled(true);

		// A network that is still connecting counts as online, so the page load may still fail. No
		// retry is made when offline; only the toast is shown.
		if (isOnline()) {
			webView.loadUrl(vistaOnline, headers);
		} else {
			Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible consultar las Lineas de la OT!",
					Toast.LENGTH_LONG).show();
		}
	}

	private void loadGestDocOt() {

		WebView webView = (WebView) findViewById(R.id.webView_gesdoc_ot);
		if (webView == null) return;
		// The service URL is appended unencoded as the "url" query value, next to the OT id.
		String vistaOnline = DorderelApplication.getServiceUrl() + "/Mobile/GesDocOT?id=" + this.orden.getIdOT() + "&url=" + DorderelApplication.getServiceUrl();
		final Map<String, String> headers = new HashMap<>();
		String accessToken = DorderelApplication.getAccessToken();
		if (!StringUtils.isEmpty(accessToken))
			headers.put("Authorization", "Bearer " + accessToken);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isServiceUrl(url)) {
					view.loadUrl(url, headers);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
										String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		if (isOnline()) {
			webView.loadUrl(vistaOnline, headers);
		} else {
			Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible consultar los documentos de la OT!", Toast.LENGTH_LONG).show();
		}
	}

	private void loadGastos(boolean forceRefresh) {
		if (Company.isEbyp()) {
			// For Ebyp the add button is hidden. This runs before the null check on the list, so
			// it applies even without a list view.
			findViewById(R.id.btnAddGasto).setVisibility(View.GONE);
		}

		List<Gasto> gastos = linea.getGastos();
		// A forced refresh re-reads expenses from storage, even when the line already holds a
		// list.
		if (gastos == null || forceRefresh) {
			crearGastos();
			gastos = DataContext.getGastos().getByIdTipoIdRel("O", linea.getId());
			linea.setGastos(gastos);
		}

		ListView list = (ListView) findViewById(R.id.list_gastos);
		if (list == null) return;

		list.setAdapter(new GastosAdapter(this, R.layout.gastos_row, gastos, true));

		if (isEditable) {
			findViewById(R.id.btnAddGasto).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The line is saved before GastosActivity opens so that screen reads the
					// current data. The result arrives under request code 13.
					DataContext.getOrdenesTrabajo().update(linea);
					Intent gastos = new Intent(FichaOrdenTrabajoActivity.this, GastosActivity.class);
					gastos.putExtra("PARAM_TIPO", "O");
					gastos.putExtra("PARAM_IDREL", linea.getId());
					startActivityForResult(gastos, 13);
				}
			});
		} else {
			findViewById(R.id.btnAddGasto).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Default expenses are created only when the line has none yet, so calling this again does not
	 * duplicate them. Each "G" concept gives one expense with quantity 0 and the concept's price
	 * as amount.
	 */
	private void crearGastos() {
		// Ruiz and Excelsior never get default expenses.
		if (Company.isRuiz() || Company.isExcelsior()) return;
		if (!DataContext.getGastos().getByIdTipoIdRel("O", linea.getId()).isEmpty()) {
			return;
		}
		List<Concepto> gastos = DataContext.getConceptos().getByTipo("G");
		for (Concepto gast : gastos) {
			Gasto gasto = new Gasto();
			gasto.setCodigoOperario(DorderelApplication.getCodigoOperario());
			gasto.setFecha(new Date());
			gasto.setIdRel(linea.getId());
			gasto.setTipo("O");
			gasto.setIdRel(linea.getId());
			gasto.setIdOT(orden.getIdOT());
			gasto.setNumOT(orden.getNumOT());
			gasto.setEjercicioOT(orden.getEjercicio());
			gasto.setNegocioOT(orden.getNegocio());
			gasto.setCodigoConcepto(gast.getCodigo());
			gasto.setDescripcionConcepto(gast.getDescripcion());
			gasto.setCantidad(0.0);
			gasto.setImporte(gast.getPrecio());
			DataContext.getGastos().update(gasto);
		}
	}

	private void loadFases(boolean forceRefresh) {
		fases = linea.getListaFases();

		if (fases == null || forceRefresh) {

			// A forced refresh also rebuilds the photo grid and its buttons before the phases are
			// reloaded.
			loadFotos();

			fases = DataContext.getOrdenesTrabajo().getFases(linea.getIdOT(), false);
			linea.setListaFases(fases);
		}

		ListView fasesList = (ListView) findViewById(R.id.lista_fases);
		if (fasesList == null) return;
		// Bamasa uses the end-only phase adapter, which gets no listener callback.
		if (Company.isBamasa()) {
			fasesList.setAdapter(new FasesFinOTAdapter(this, R.layout.ot_fases_solofin_row, fases, !isEditable));
		} else {
			fasesList.setAdapter(new FasesOTAdapter(this, R.layout.ot_fases_row, fases, !isEditable, this));
		}

	}

	private void loadOTInfo() {
		Intent online = new Intent().setClass(FichaOrdenTrabajoActivity.this, OnlineActivity.class);
		if (Company.isPolo()) {
			online.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/MaterialesAparato?codigoaparato=" + orden.getCodigoAparato());
			online.putExtra("PARAM_TITLE", "Consultar Materiales");
		} else {
			online.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/OTInfo?codigooperario=" + orden.getCodigoOperario() + "&codigoOT=" + orden.getNumOT() + "&negocio=" + orden.getNegocio());
			online.putExtra("PARAM_TITLE", "Datos OT");
		}
		online.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
		startActivity(online);
	}


	private static boolean isServiceUrl(String url) {
		String serviceUrl = DorderelApplication.getServiceUrl();
		if (url == null || serviceUrl == null) return false;
		Uri target = Uri.parse(url);
		Uri service = Uri.parse(serviceUrl);
		return target.getHost() != null
				&& target.getHost().equalsIgnoreCase(service.getHost())
				&& target.getScheme() != null
				&& target.getScheme().equalsIgnoreCase(service.getScheme())
				&& target.getPort() == service.getPort();
	}

	/**
	 * Counts both connected and connecting networks as online. Returns false when there is no
	 * active network.
	 */
	private boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	private void loadFirmas() {
		// Returns when linea is null. It also returns when the company is neither Cisan nor
		// JaDelCampo and the line has no operator code.
		if (linea == null || (!Company.isCisan() && !Company.isJaDelCampo()) && linea.getCodigoOperario() == null) return;

		if (usuario == null) {
			usuario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
		}

		// Signature files share one prefix per operator and are keyed by line id. For example,
		// root "/r", operator "12" and id 5 give "/r/ots/O12_5", "/r/ots/O12_OP1_5" and
		// "/r/ots/O12_OP2_5". The same names are used for capture and for display below.
		final String prefix = Company.getRootPath() + "/ots/O" + linea.getCodigoOperario();
		final String fileId = String.valueOf(linea.getId());

		View customer = findViewById(R.id.sign_customer);
		if (customer == null) return;

		if (DorderelApplication.isSegundoOperario()
				|| Company.isVertitec()
				|| Company.isBidea()
				|| Company.isSoren()
				|| Company.isEbyp()
				|| Company.isJaDelCampo()) {
			ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.sign_operario2, View.VISIBLE);
			if (!isRamaseGava) {
				ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE);
			} else {
				if (usuario == null) {
					ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE);
					ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE);
				} else {
					if (!usuario.isSupervisor()) {
						ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE);
						ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE);
					}
				}
			}

			// Durango hides the second signature even when the block above showed it, so this
			// check must stay after it.
			if (Company.isDurango()) {
				ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.GONE);
				ViewUtils.setVisibility(this, R.id.sign_operario2, View.GONE);
			}

			Spinner spin = (Spinner) findViewById(R.id.select_operario2);
			String name = DorderelApplication.getCodigoOperario();
			if (usuario != null) {
				name = usuario.getName();
			}
			if (spin != null) {
				UserSpinAdapter spinAdapter;
				User seld = null;
				// The user list is built only once. Later calls reuse the adapter already on the
				// spinner.
				if (spin.getAdapter() == null) {
					List<User> usuarios = DataContext.getUsers().getAllBySameDelegacion(linea.getCodigoOperario());
					User none = new User();
					none.setName(getString(R.string.ninguno));
					usuarios.add(none);
					// the current user is left out of the list; without a match the "none" entry is removed
					seld = none;
					for (User u : usuarios) {
						if (u.toString().equals(name)) {
							seld = u;
						}
					}
					usuarios.remove(seld);
					spinAdapter = new UserSpinAdapter(this, android.R.layout.simple_spinner_item, usuarios);
					spin.setAdapter(spinAdapter);
				} else {
					spinAdapter = (UserSpinAdapter) spin.getAdapter();
				}

				// Selects the stored second operator, then writes back whatever the spinner now
				// shows. The line's codigoOperario2 therefore always matches the spinner, and it
				// becomes null when nothing is selected.
				ViewUtils.setSpinnerItem(this, R.id.select_operario2, spinAdapter.getPosition(linea.getCodigoOperario2()));
				seld = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2);
				linea.setCodigoOperario2(seld == null ? null : seld.getUsername());
			}
		}

		if (isEditable) {
			customer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The last argument tells showFirma which signature is taken: 1 customer, 2
					// first operator, 3 second operator.
					showFirma(prefix + "_" + fileId, 1);
				}
			});
			View operario1 = findViewById(R.id.sign_operario1);
			operario1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFirma(prefix + "_OP1_" + fileId, 2);
				}
			});
			View operario2 = findViewById(R.id.sign_operario2);
			operario2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFirma(prefix + "_OP2_" + fileId, 3);
				}
			});
		}

		ViewUtils.fillImage(this, R.id.sign_customer, prefix + "_" + fileId);
		ViewUtils.fillImage(this, R.id.sign_operario1, prefix + "_OP1_" + fileId);
		ViewUtils.fillImage(this, R.id.sign_operario2, prefix + "_OP2_" + fileId);
	}

	private void preCaptureImage(final String tipoOT) {
		if (Company.isBaseRetec() || Company.isKronolift()) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
			LayoutInflater inflater = getLayoutInflater();

			View dialog = inflater.inflate(R.layout.dialog_fotos, null);

			final EditText input = (EditText) dialog.findViewById(R.id.observaciones);
			final CheckBox CBimprimirFoto = (CheckBox) dialog.findViewById(R.id.imprimir);

			alertDialog.setView(dialog);


			// The dialog cannot be dismissed. Its notes and print flag are stored in fields for
			// the result handler, and the capture starts only after OK.
			alertDialog.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							observacionesFoto = input.getText().toString();
							imprimirFoto = CBimprimirFoto.isChecked();
							captureImage(tipoOT);
						}
					});


			AlertDialog alert = alertDialog.create();

			alert.show();

		} else
			captureImage(tipoOT);
	}

	/**
	 * Only BaseRetec asks for notes before picking. In preCaptureImage, Kronolift is asked as
	 * well.
	 */
	private void preSelectImage() {
		if (Company.isBaseRetec()) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
			LayoutInflater inflater = getLayoutInflater();

			View dialog = inflater.inflate(R.layout.dialog_fotos, null);

			final EditText input = (EditText) dialog.findViewById(R.id.observaciones);
			final CheckBox CBimprimirFoto = (CheckBox) dialog.findViewById(R.id.imprimir);

			alertDialog.setView(dialog);


			alertDialog.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							observacionesFoto = input.getText().toString();
							imprimirFoto = CBimprimirFoto.isChecked();
							selectImage();
						}
					});


			AlertDialog alert = alertDialog.create();

			alert.show();

		} else
			selectImage();
	}


	/**
	 * The camera writes into photoFileUri, and the result comes back under code 100. Nothing is
	 * launched when Storage returns no URI.
	 */
	private void captureImage(String tipoOt) {
		photoFileUri = Storage.getImageFileUri(tipoOt);
		if (photoFileUri != null) {
			Intent iImg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			iImg.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);

			startActivityForResult(iImg, 100);
		}
	}

	private void selectImage() {
		// A picked image comes back as result data, so the field is cleared first. This keeps a
		// URI from an earlier capture out of the result.
		photoFileUri = null;

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 99);
	}

	/**
	 * Same as selectImage, but under request code 106, which is used for the campaign photo grid.
	 */
	private void selectImage2() {
		photoFileUri = null;

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 106);
	}

	private void loadFotos() {
		List<Foto> fotos = linea.getFotos();
		if (fotos == null) {
			fotos = DataContext.getFotos().getByIdLineaOT(linea.getId());
			linea.setFotos(fotos);
		}
		// When the line has no photos, FichajeFoto companies take the apparatus's QR photos of
		// type "O". These are reassigned to this line and saved, so the next load finds them
		// through the line.
		if (Company.isFichajeFoto() && fotos.isEmpty()) {
			fotos = DataContext.getFotos().getByIdCodigoAparatoQR(this.orden.getCodigoAparato(), "O");
			for (Foto f : fotos) {
				f.setOt(linea);
				f.setCodigoOperario(linea.getCodigoOperario());
				f.setTipo("O");
				f.setEntityName("QR");
				DataContext.getFotos().update(f);
			}
			linea.setFotos(fotos);
		}
		List<Foto> definitivaFotos = new ArrayList<>();
		// Laplana's main grid leaves out photos whose notes contain "KEY" and photos not of type
		// "O". The campaign grid below shows only "KEY" photos of type "O", so each photo appears
		// in one grid.
		if (Company.isLaplana()) {
			for (Foto f : fotos) {
				if ((f.getObservaciones() != null && f.getObservaciones().contains("KEY"))
						|| !f.getTipo().equals("O")) continue;
				definitivaFotos.add(f);
			}
			fotos = definitivaFotos;
		}

		FotosAdapter adapter = new FotosAdapter(this, fotos, deleteFotoListener);
		GridView pictureGrid = (GridView) findViewById(R.id.fotos);
		if (pictureGrid != null)
			pictureGrid.setAdapter(adapter);

		ImageButton btnFoto = (ImageButton) findViewById(R.id.btnFoto);
		// Sarek keeps the photo buttons usable even when the order is not editable.
		if (btnFoto != null)
			if (!isEditable && !Company.isSarek()) {
				btnFoto.setVisibility(View.GONE);
			} else {
				if (Company.isSarek()) btnFoto.setEnabled(true);
				btnFoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						preCaptureImage("O");
					}
				});
			}

		ImageButton btnFotoSelect = (ImageButton) findViewById(R.id.btnSelectFoto);

		// btnFotoSelect is used here before its null check, so this layout must contain the button
		// for Daber.
		if (Company.isDaber())
			btnFotoSelect.setVisibility(View.GONE);


		if (btnFotoSelect != null)
			if (!isEditable && !Company.isSarek()) {
				btnFotoSelect.setVisibility(View.GONE);
			} else {
				if (Company.isSarek()) btnFotoSelect.setEnabled(true);
				btnFotoSelect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (Company.activarSeleccionMultipleFotos()) {
							photoFileUri = null;

							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
							// Multiple selection returns under request code 99, the same code as
							// single selection, so the result handler must accept both forms.
							startActivityForResult(Intent.createChooser(intent, getString(R.string.seleccionar_fotos)), 99);
						} else {
							preSelectImage();
						}

					}
				});
			}
	}

	private void loadFotosCampana() {
		// Any failure while loading campaign photos is only logged, so the tab may be left partly
		// set up.
		try {
			List<Foto> fotos = linea.getFotos2();

			if (fotos == null) {
				fotos = DataContext.getFotos().getByIdLineaOT(linea.getId(), "O");
				linea.setFotos2(fotos);
			}
			List<Foto> definitivaFotos = new ArrayList<>();
			if (Company.isLaplana()) {
				for (Foto f : fotos) {
					if (!(f.getObservaciones() != null && f.getObservaciones().contains("KEY"))
							|| !f.getTipo().equals("O")) continue;
					definitivaFotos.add(f);
				}
				fotos = definitivaFotos;
			}

			FotosAdapter adapter = new FotosAdapter(this, fotos, deleteFotoListener2);
			GridView pictureGrid = (GridView) findViewById(R.id.fotos2);
			if (pictureGrid != null)
				pictureGrid.setAdapter(adapter);

			ImageButton btnFoto = (ImageButton) findViewById(R.id.btnFoto2);
			if (btnFoto != null) {

				// Campaign photos can be added only while the order has no end date. After it is
				// closed, both buttons are hidden.
				if (orden.getFechaFin() == null) {
					btnFoto.setOnClickListener(v -> {
						// The model is updated before the camera opens so unsaved edits are kept
						// while this activity is in the background. The result comes back under
						// code 107.
						this.updateModel();
						photoFileUri = Storage.getImageFileUri("O");
						if (photoFileUri != null) {
							Intent iImg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
							iImg.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
							startActivityForResult(iImg, 107);
						}
					});
				} else {
					btnFoto.setVisibility(View.GONE);
				}
			}

			ImageButton btnFotoSelect = (ImageButton) findViewById(R.id.btnSelectFoto2);

			if (btnFotoSelect != null) {
				if (orden.getFechaFin() == null) {
					btnFotoSelect.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (Company.activarSeleccionMultipleFotos()) {
								photoFileUri = null;

								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
								startActivityForResult(Intent.createChooser(intent, getString(R.string.seleccionar_fotos)), 106);
							} else {
								selectImage2();
							}

						}
					});
				} else {
					btnFotoSelect.setVisibility(View.GONE);
				}
			}


		} catch (Exception exe) {
			com.dorderel.utils.Log.e("Error en Load Fotos Engrases", exe);
		}
	}


}
