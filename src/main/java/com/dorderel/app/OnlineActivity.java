/*
 * Shows a web page in a WebView, with intent extras choosing the URL or a path on the configured
 * service, the title and which action bar buttons appear. onCreate reads those extras, builds the
 * action bar, adds the bearer token as an Authorization header only for loads aimed at the service
 * host, and loads the page if a network is up. The WebViewClient can end the screen with a
 * captured link as its result. The WebChromeClient opens file pickers with startActivityForResult,
 * and onActivityResult returns the chosen files through the callback kept in uploadMessage.
 */
package com.dorderel.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorderel.utils.StringUtils;
import com.markupartist.android.widget.ActionBar;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OnlineActivity extends Activity {
	
	/**
	 * Extra keys read in onCreate, except PARAM_URL_LINK, which names the extra in the result
	 * Intent sent back when a captured URL is reached.
	 */
	public final static String PARAM_ACTION = "PARAM_ACTION";
	public final static String PARAM_URL = "PARAM_URL";
	public final static String PARAM_TITLE = "PARAM_TITLE";
	public final static String PARAM_HIDE_TITLE = "PARAM_HIDE_TITLE";
	public final static String PARAM_CAPTURE_URL_WITH_PATTERN = "PARAM_CAPTURE_URL_WITH_PATTERN";
    public static final String PARAM_URL_LINK = "PARAM_URL_LINK";
	public final static String PARAM_HIDE_ACTION_BAR_ACTIONS = "HIDE_ACTION_BAR_ACTIONS";
	public final static String PARAM_CLOSE_ACTION = "PARAM_CLOSE_ACTION";

    /**
     * Request code for the file picker started from onShowFileChooser, matched again in
     * onActivityResult.
     */
    public static final int REQUEST_SELECT_FILE = 100;

    private WebView webview;
	/**
	 * Substring searched for in each decoded navigation URL; null turns capturing off.
	 */
	private String captureUrlPattern = null;
	/**
	 * Set from PARAM_CLOSE_ACTION; adds the close button and also changes what onBackPressed
	 * reports.
	 */
	boolean closeAction = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.online);
		
		String url = null;
		String action = null;
		String title = null;
		boolean hideTitle = false;
		boolean hideActionBarActions = false;
		if (getIntent()!=null) {
			Bundle extras = getIntent().getExtras();
			if (extras!=null) {
				url = extras.getString(PARAM_URL);
				action = extras.getString(PARAM_ACTION);
				title = extras.getString(PARAM_TITLE);
				hideTitle = extras.getBoolean(PARAM_HIDE_TITLE, false);
				captureUrlPattern = extras.getString(PARAM_CAPTURE_URL_WITH_PATTERN);
				hideActionBarActions = extras.getBoolean(PARAM_HIDE_ACTION_BAR_ACTIONS, false);
				closeAction = extras.getBoolean(PARAM_CLOSE_ACTION, false);
			}
		}
			
		ActionBar actionbar = (ActionBar)findViewById(R.id.actionbar);
		if (hideTitle) {
			actionbar.setVisibility(View.GONE);
		} else {
			if (StringUtils.isEmpty(title))
				actionbar.setTitle(R.string.servicios_online);
			else
				actionbar.setTitle(title);
			if (!hideActionBarActions) {
				// Home and back buttons appear only when the bar is visible and actions are not
				// hidden, while the close button below is added whenever closeAction is set.
				actionbar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
				actionbar.addAction(new BackAction());
			}
		}

		if (closeAction)
			actionbar.addAction(new CloseAction());

		// Built once here and shared by the first load and every navigation in the client, so all
		// loads on this screen send the same token.
		final Map<String, String> headers = new HashMap<String, String>();
		String accessToken = DorderelApplication.getAccessToken();
		if (!StringUtils.isEmpty(accessToken))
			headers.put("Authorization", "Bearer "+accessToken);

		webview = (WebView)findViewById(R.id.webView);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL containing "/verdoc/" after its first character returns false, so the
				// WebView loads it itself without the extra headers.
				if (url!=null && url.toLowerCase().indexOf("/verdoc/")>0) {
					return false;
				} else {
					if (url != null && captureUrlPattern!=null) {
						String urlDecoded = url;
						try {
							// If decoding throws, the raw URL is kept and matched as is.
							urlDecoded = URLDecoder.decode(url, "UTF-8");
						} catch (Exception e) {
						}
						// A match stores the decoded URL as the RESULT_OK result and finishes the
						// activity, but the code below still runs for the same URL.
						if (StringUtils.contains(urlDecoded, captureUrlPattern)) {
							Intent result = new Intent();
							result.putExtra(PARAM_URL_LINK, urlDecoded);
							setResult(RESULT_OK, result);
							finish();
						}
					}	
					// Only URLs with the service's scheme, host and port get the Authorization
					// header; other sites never see the token.
					if (isServiceUrl(url))
						view.loadUrl(url, headers);
					else
						view.loadUrl(url);
				}
				// Returning true tells the WebView the load was handled by the loadUrl calls
				// above.
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
            // For Lollipop 5.0+ Devices
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
            {
                // An earlier callback still waiting gets null first, so that chooser is closed
                // before this one replaces it.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                }
                uploadMessage = filePathCallback;


                if (Build.VERSION.SDK_INT >= 21) {
                    Intent intent = fileChooserParams.createIntent();
                    try
                    {
                        // If no app can handle the picker, the callback is dropped and false is
                        // returned, so the page does not wait for a result.
                        startActivityForResult(intent, REQUEST_SELECT_FILE);
                    } catch (ActivityNotFoundException e)
                    {
                        uploadMessage = null;
                        return false;
                    }
                    return true;
                } else {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                    return false;
                }
            }
			
			@Override
		    public void onPermissionRequest(PermissionRequest request) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Camera, microphone and other resources are granted in full only to pages
					// from the service origin; any other origin, or a null origin, is denied.
					if (request.getOrigin() != null && isServiceUrl(request.getOrigin().toString()))
						request.grant(request.getResources());
					else
						request.deny();
				}
		    }
		});
		
		webview.setDownloadListener((String downloadUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) -> {
            // Downloads are not saved here; the URL is handed to whatever app handles ACTION_VIEW
            // for it.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(downloadUrl));
            startActivity(i);
		});
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccessFromFileURLs(true); 
		webSettings.setAllowUniversalAccessFromFileURLs(true);
		webSettings.setMediaPlaybackRequiresUserGesture(false);

		// With no URL given, the path defaults to "/Mobile" and gets the operator code and
		// language added, for example S + "/Mobile" becomes
		// S/Mobile?codigoOperario=<code>&lenguage=<lang>, while an action already holding "?" gets
		// "&codigoOperario=" instead.
		if (StringUtils.isEmpty(url)){
			if (StringUtils.isEmpty(action))
				action = "/Mobile";
			url = DorderelApplication.getServiceUrl()+action;
			if (url.contains("?"))
				url += "&codigoOperario="+DorderelApplication.getCodigoOperario();
			else
				url += "?codigoOperario="+DorderelApplication.getCodigoOperario();
			url += "&lenguage="+Locale.getDefault().getLanguage();
		}

		// Zoom, turned off above, is turned back on for any URL containing "foto".
		if (StringUtils.contains(url, "foto")) {
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
		}
		
		// Offline, nothing is loaded and only a toast is shown, so the WebView stays empty.
		if (isOnline()) {
			if (isServiceUrl(url))
				webview.loadUrl(url, headers);
			else
				webview.loadUrl(url);
		} else 
			Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible conectar con los servicios online!", Toast.LENGTH_LONG).show();

	}
	
	/**
	 * Compares scheme and host without regard to case, and ports exactly; Uri.getPort returns -1
	 * when no port is written, so an explicit default port does not match an omitted one.
	 */
	private static boolean isServiceUrl(String url) {
		String serviceUrl = DorderelApplication.getServiceUrl();
		if (url == null || serviceUrl == null)
			return false;
		Uri target = Uri.parse(url);
		Uri service = Uri.parse(serviceUrl);
		return target.getHost() != null
				&& target.getHost().equalsIgnoreCase(service.getHost())
				&& target.getScheme() != null
				&& target.getScheme().equalsIgnoreCase(service.getScheme())
				&& target.getPort() == service.getPort();
	}

	/**
	 * Reports true for a connecting network as well as a connected one; no active network gives
	 * false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// No result is set only when Company.isEpsilon() is true and closeAction is set, in which
		// case the caller receives RESULT_CANCELED.
		if (!Company.isEpsilon() || !closeAction)
			setResult(RESULT_OK);
		finish();
	}

	/**
	 * Moves one step back in the WebView's own history, and does nothing when there is none.
	 */
	private void doHistoryBack() {
		webview.goBack();
	}

    private class BackAction extends ActionBar.AbstractAction {
		public BackAction() {
			super(R.drawable.ic_menu_back);
		}

		@Override
		public void performAction(View view) {
			doHistoryBack();
		}

	}

    private class CloseAction extends ActionBar.AbstractAction {
		public CloseAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			finish() ;
		}

	}


    private ValueCallback<Uri> mUploadMessage;
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending file chooser callback from onShowFileChooser, set to null once it has been answered.
     */
    public ValueCallback<Uri[]> uploadMessage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null) {
                    return;
                }
                // parseResult turns the returned Intent into a Uri array, or null when the picker
                // was cancelled.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            // A cancelled pick or a missing Intent sends null to the callback.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }


}
