/*
 * Shows the reminders web page for one Aparato inside a WebView of the host Activity, sending the
 * bearer token as a header and routing file picks and downloads through Android intents.
 * loadRecordatoriosOnline sets up the WebView and keeps the page's file callback in a field. The
 * host Activity must then pass its onActivityResult here so the chosen Uris reach that callback.
 * The two methods share only mFilePathCallback, which holds at most one pending pick.
 */
package com.dorderel.sharedViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.R;
import com.dorderel.models.Aparato;
import com.dorderel.utils.StringUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TabRecordatoriosOnline {
    /**
     * The host Activity's onActivityResult must forward this code unchanged; onActivityResult here
     * ignores any other code.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE_RECORDATORIOS = 2222;
    private Aparato aparato;
    private Activity activity;

    public TabRecordatoriosOnline(Activity activity, Aparato aparato) {
        this.activity = activity;
        this.aparato = aparato;
    }

    /**
     * Set by onShowFileChooser and cleared once onActivityResult has answered it, so a repeated or
     * late result is dropped.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    public void loadRecordatoriosOnline() {
        WebView webView = this.activity.findViewById(R.id.webView_recordatorios);
        // Returns quietly when the current layout has no reminders WebView.
        if (webView == null) {
            return;
        }
        // Without an Aparato or its code, the page is still requested, with codigoAparato=0.
        String codigoAparato = "0";
        if (this.aparato != null && this.aparato.getCodigoAparato() != null) {
            codigoAparato = this.aparato.getCodigoAparato();
        }
        String targetUrl = DorderelApplication.getServiceUrl() + "/Mobile/RecordatoriosVue?name=recordatoriosVue&codigoAparato="+codigoAparato+"&operarioOrigen="+DorderelApplication.getCodigoOperario();
        Map<String, String> extraHeaders = new HashMap<>();
        String token = DorderelApplication.getAccessToken();
        // The Authorization header is sent only with a non-empty token; otherwise the page loads
        // without it.
        if (!StringUtils.isEmpty(token)) {
            extraHeaders.put("Authorization", "Bearer " + token);
        }
        webView.setWebChromeClient(new WebChromeClient() {

            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                mFilePathCallback = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");

                // Returning true tells the WebView that the app will answer the callback, which
                // happens in onActivityResult.
                activity.startActivityForResult(
                        Intent.createChooser(intent, "Select File"),
                        FILE_CHOOSER_REQUEST_CODE_RECORDATORIOS);
                return true;

            }
        });

        webView.setDownloadListener(new DownloadListener(){
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                // Downloads leave the WebView: the URL is handed to whatever app handles
                // ACTION_VIEW.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // When offline, the listeners are still installed but nothing is loaded; only a toast is
        // shown.
        if (DorderelApplication.isOnline()) {
            webView.loadUrl(targetUrl, extraHeaders);
        }else {
            Toast.makeText(this.activity, "No hay ninguna conexión a internet activa, imposible consultar Recordatorios!", Toast.LENGTH_LONG).show();
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE_RECORDATORIOS) {
            if (mFilePathCallback == null) {
                return;
            }
            // Below Lollipop, this empty array is what the page receives.
            Uri[] results = new Uri[]{};

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Before the files reach the callback, the page gets a message with the first
                // file's name and MIME type, such as { "name": "foto.jpg", "type": "image/jpeg" };
                // JSONObject.quote escapes both as string literals.
                results = WebChromeClient.FileChooserParams.parseResult(resultCode,data);
                if (results != null && results.length > 0) {
                    String info = "{ \"name\": "+JSONObject.quote(String.valueOf(results[0].getLastPathSegment()))+", \"type\": "+JSONObject.quote(String.valueOf(this.activity.getContentResolver().getType(results[0])))+" }";
                    WebView webView = this.activity.findViewById(R.id.webView_recordatorios);
                    webView.evaluateJavascript("window.postMessage("+info+")", null);
                }
            }

            // A null from parseResult is passed on as is, and the field is then cleared so the
            // next chooser can start.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }

    }
}
