/*
 * Lets the user attach a document to one device and browse or upload that device's documents on
 * the server. The device code comes from the intent or saved state, and onCreate builds a
 * Documento for it. Three ViewPager pages share that state: device info with an add-document
 * button, a WebView of the device's server documents, and a WebView upload page that is dropped
 * for Magar. loadModel copies device and document data into whichever views exist. The two web
 * pages load lazily when first selected, with a bearer token header sent only to the service host.
 * File picks from the button and from the upload page both return through onActivityResult, and
 * saving marks the document pending transfer and stores it.
 */
package com.dorderel.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Documento;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBar.AbstractAction;
import com.viewpagerindicator.TabPageIndicator;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GestionDocumentalActivity extends Activity {

	private static final String TAG = "GestionDocumentalActivity";

	protected static final String PARAM_CODIGO_APARATO = "PARAM_CODIGO_APARATO";
	private static final int SELECT_FILE = 0;

	private static final int[] CONTENT_VIEWS = new int[] {
			R.layout.gestion_documental_info_aparato,
			R.layout.online_gesdoc_ot, R.layout.online_gesdoc_subir };

	private static final int[] CONTENT_TITLES = new int[] { R.string.aparato,
			R.string.menu_ges_doc_ot, R.string.add_doc };

	private ViewPager pager;
	private TabPageIndicator titleIndicator;

	private Aparato aparato;
	/**
	 * Package-visible and assigned only in onCreate. onActivityResult sets the picked file path on
	 * it, and saveModel stores it.
	 */
	Documento documento;

	private static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 100;

	/**
	 * firstLoad makes the upload page load once per activity instance. firstLoadGesDocOt and
	 * reload let the documents page load once, and again after each file pick on the upload page.
	 */
	private boolean firstLoad = true;
	private boolean firstLoadGesDocOt = true;
	private boolean reload = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
			aparato = DataContext.getAparatos().getByCodigoAparato(
					codigoAparato);
		}

		// Saved state is read after the extras, so on recreation its device code wins over the
		// intent's.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PARAM_CODIGO_APARATO)) {
				aparato = DataContext.getAparatos().getByCodigoAparato(
						savedInstanceState.getString(PARAM_CODIGO_APARATO));
			}
		}

		// aparato must have been found by now; otherwise this line throws NullPointerException and
		// the screen never opens.
		documento = new Documento(aparato.getCodigoAparato(), null);

		final ViewsAdapter viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS,
				CONTENT_TITLES);
		// The page is removed by layout id, and onPageSelected maps positions back to layouts
		// through getPageLayoutId, so the remaining pages keep their handlers.
		if (Company.isMagar()) {
			viewsAdapter.removePage(R.layout.online_gesdoc_subir);
		}

		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onViewsLoaded() {
				// Views exist only once the adapter has inflated them, so the model is first
				// filled here and not right after setAdapter.
				loadModel();
			}

			@Override
			public void onInstatiateItem(View view, int position) {
			}
		});
		pager = (ViewPager) findViewById(R.id.pager);
		// With the limit equal to the page count, all pages stay attached. findViewById in
		// loadModel and the load methods can then reach views on pages other than the current one.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);

		titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// loadModel runs on every selection; the web page loaders decide for themselves
				// whether to load again.
				loadModel();
				final int pageLayoutID = viewsAdapter
						.getPageLayoutId(position);
				if (pageLayoutID == R.layout.online_gesdoc_ot) {
					loadGestDocOt();
				} else if (pageLayoutID == R.layout.online_gesdoc_subir) {
					loadSubirGestDocOt();
				}
			}

		});

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Gestion Documental");
		// The home slot holds the save action, so the left icon confirms and saves instead of
		// going home. The added action closes the screen without saving.
		actionBar.setHomeAction(new SaveDocumentoAction());
		actionBar.addAction(new CancelDocumentoAction());
	}

	private void loadModel() {
		ViewUtils.fillString(this, R.id.codigoAparato,
				aparato.getCodigoAparato());
		ViewUtils.fillString(this, R.id.infoAparato,
				aparato.getInfo(false, true, false));
		ViewUtils.fillString(this, R.id.descripcion,
				documento.getDescripcion());

		// The document block is only ever made visible here; with no file yet it keeps the
		// visibility set in the layout.
		if (documento.getFilePath() != null) {
			ViewUtils.setVisibility(this, R.id.doc_data, View.VISIBLE);
			ViewUtils.fillString(this, R.id.doc_name, documento.getFileName());
		}

		// The listener is set again on every call. The permission request's outcome reaches only
		// onRequestPermissionsResult, so after granting, the user presses the button again to pick
		// a file.
		ViewUtils.setOnClickListener(this, R.id.btn_add_doc, new View.OnClickListener() {
			public void onClick(View v) {
                if (hasRequiredPermission()) {
                    selectFile();
                } else {
					ActivityCompat.requestPermissions(GestionDocumentalActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
                }
			}
		});
	}

	private boolean hasRequiredPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

	private static boolean isServiceUrl(String url) {
		final String serviceUrl = DorderelApplication.getServiceUrl();
		if (url == null || serviceUrl == null) {
			return false;
		}
		final Uri target = Uri.parse(url);
		final Uri service = Uri.parse(serviceUrl);
		return target.getScheme() != null && target.getScheme().equalsIgnoreCase(service.getScheme())
				&& target.getHost() != null && target.getHost().equalsIgnoreCase(service.getHost())
				&& target.getPort() == service.getPort();
	}

	private void selectFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		Intent chooser = Intent.createChooser(intent, "Select File");
		// Uses the same request code as the web file chooser; onActivityResult tells the two
		// paths apart by the web callback.
		startActivityForResult(chooser, FILE_CHOOSER_REQUEST_CODE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadGestDocOt() {
    	// After the first load the page is left as it is, unless a file pick on the upload page
    	// has set reload.
    	if (!firstLoadGesDocOt && !reload) {
    		return;
    	}
        final WebView webView = (WebView) findViewById(R.id.webView_gesdoc_ot);
        if (webView == null) {
            return;
        }

        final String url = DorderelApplication.getServiceUrl() + "/Mobile/GesDocAparato?id=" + documento.getCodigoAparato()
        + "&codigoOperario=" + DorderelApplication.getCodigoOperario();

        final Map<String, String> headers = new HashMap<>();
        final String accessToken = DorderelApplication.getAccessToken();
        // With no token the map stays empty, and pages load with no Authorization header.
        if (!StringUtils.isEmpty(accessToken)) {
            final String bearer = "Bearer " + accessToken;
            headers.put("Authorization", bearer);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bearer header is added only for links with the service's scheme, host and
                // port, so other sites are loaded without the token. Every link still opens inside
                // the WebView.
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
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				// Downloads are handed to any app that can view the URL. That app makes the
				// request, and it carries none of the headers above.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);

			}
		});

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url, headers);

        // The flags are cleared only after loadUrl, so a missing WebView leaves them set for the
        // next selection.
        firstLoadGesDocOt = false;
        reload = false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadSubirGestDocOt() {
    	// Unlike the documents page, this page ignores reload and loads only on its first
    	// selection.
    	if (!firstLoad) {
    		return;
    	}
        final WebView webView = (WebView) findViewById(R.id.webView_subir_gesdoc);
        if (webView == null) {
            return;
        }

        final String url = DorderelApplication.getServiceUrl() + "/Mobile/SubirGestDoc?codigoAparato=" + documento.getCodigoAparato()
        + "&codigoOperario=" + DorderelApplication.getCodigoOperario();

		final Map<String, String> headers = new HashMap<>();
		final String accessToken = DorderelApplication.getAccessToken();
		if (!StringUtils.isEmpty(accessToken)) {
			final String bearer = "Bearer " + accessToken;
			headers.put("Authorization", bearer);
		}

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
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);

			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
											 FileChooserParams fileChooserParams) {
				// Returning true commits the activity to answering the callback. onActivityResult
				// does that and clears the field, and a non-null field is what marks a pick as
				// coming from the web page.
				mFilePathCallback = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				Intent chooser = Intent.createChooser(intent, "Select File");
				startActivityForResult(chooser, FILE_CHOOSER_REQUEST_CODE);
				return true;
			}
		});


    	webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url, headers);
        
        firstLoad = false;
	}

	private static final int FILECHOOSER_RESULTCODE = 1;
	private static final int FILE_CHOOSER_REQUEST_CODE = 1000;

	private ValueCallback<Uri[]> mFilePathCallback;
	private ValueCallback<Uri[]> mUploadMessage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
			// Without a web callback the file was chosen with the add document button, and it is
			// kept in the document.
			if (mFilePathCallback == null) {
				if (resultCode == RESULT_OK && intent != null) {
					documento.setFilePath(Storage.getRealPathFromURI(this, intent.getData()));
					loadModel();
				}
				return;
			}

			// Below API 21 an empty array is passed back, so the page receives no file.
			Uri[] results = new Uri[0];

			if (Build.VERSION.SDK_INT >= 21) {
				// parseResult gives null when the pick was cancelled or returned no data, and that
				// null is handed to the callback too.
				results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
				if (results != null && results.length > 0) {
					// Tell the upload page the name and type of the chosen file
					String message = "{ \"name\": " + JSONObject.quote(String.valueOf(results[0].getLastPathSegment()))
							+ ", \"type\": " + JSONObject.quote(String.valueOf(getContentResolver().getType(results[0]))) + " }";
					WebView mWebView = (WebView) findViewById(R.id.webView_subir_gesdoc);
					// String.valueOf turns a missing name or type into the text null, and
					// JSONObject.quote escapes both values so the posted object stays valid JSON.
					mWebView.evaluateJavascript("window.postMessage(" + message + ")", null);
				}
			}

			// The callback is answered once per pick and then dropped, so a later button pick is
			// treated as the document file again. reload makes the documents page fetch again on
			// its next selection.
			mFilePathCallback.onReceiveValue(results);
			mFilePathCallback = null;
			reload = true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only a denial is reported. A grant starts nothing, so the file picker opens on the next
		// button press.
		if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE && grantResults.length > 0
				&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, getString(R.string.msg_permission_denied), Toast.LENGTH_SHORT).show();
		}
	}

	private class SaveDocumentoAction extends AbstractAction {

		public SaveDocumentoAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}

	private class CancelDocumentoAction extends AbstractAction {

		public CancelDocumentoAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			finish();
		}
	}

	private void doAccept() {
		ViewUtils.prompt(this, "Guardar Documento",
				"¿Desea confirmar los cambios?", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveModel();
					}
				});
	}

	private void saveModel() {
		if (!validateModel()) {
			return;
		}

		// validateModel returns true, so a document is stored even without a chosen file. The flag
		// is set before update so the stored record carries it.
		documento.setPendienteTraspaso(true);
		DataContext.getDocumentos().update(documento);

		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the device code is kept. onCreate builds a fresh Documento from it, so a file
		// picked before recreation is not restored.
		outState.putString(PARAM_CODIGO_APARATO, aparato.getCodigoAparato());
	}

	private boolean validateModel() {
		return true;
	}

}
