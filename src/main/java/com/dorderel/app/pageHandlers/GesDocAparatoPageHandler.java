/*
 * Shows an appliance's document page from the service in a WebView, sending the operator's access
 * token as a bearer header. load only builds the page when an appliance code is set and SyncData
 * reports a connection, and it wires the back button to reload the start page. Links with the same
 * scheme, host and port as the service URL are reloaded with the same headers, and downloads are
 * handed to the system through a view intent.
 */
package com.dorderel.app.pageHandlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.R;
import com.dorderel.service.SyncData;
import com.dorderel.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class GesDocAparatoPageHandler extends BasePageHandler {

    /**
     * Appliance code placed in the page URL; an empty code leaves the web view unloaded.
     */
    private final String codigoAparato;

    public GesDocAparatoPageHandler(Activity activity, View rootView, String codigoAparato) {
        super(activity, rootView);
        this.codigoAparato = codigoAparato;
    }

    @Override
    public BasePageHandler load() {
        if (StringUtils.isEmpty(codigoAparato) || !new SyncData(activity).hasConnection())
            return this;

        ImageButton btnBack = activity.findViewById(R.id.btn_back);
        // The back button reloads the start URL instead of stepping back through the web view
        // history.
        if (btnBack != null)
            btnBack.setOnClickListener(e -> loadWebView());

        loadWebView();

        return this;
    }

    private void loadWebView() {
        WebView webView = activity.findViewById(R.id.wbv_gesdoc_aparato);
        // A layout without this web view leaves the handler doing nothing.
        if (webView == null)
            return;

        String serviceUrl = DorderelApplication.getServiceUrl();
        // The URL is the service base followed by /Mobile/GesDocAparato, with the appliance code
        // as id and the operator code as codigoOperario.
        String url = serviceUrl
                + "/Mobile/GesDocAparato?id=" + codigoAparato + "&codigoOperario=" + DorderelApplication.getCodigoOperario();
        Map<String, String> headers = new HashMap<>();
        String token = DorderelApplication.getAccessToken();
        // With no token the page is requested without an Authorization header.
        if (!StringUtils.isEmpty(token)) {
            headers.put("Authorization", "Bearer " + token);
        }

        // Keep the authorization headers when navigating to the service inside the web view
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the WebView's own load, which would not carry the
                // headers; other hosts return false and load without them.
                if (isServiceUrl(url, serviceUrl)) {
                    view.loadUrl(url, headers);
                    return true;
                }
                return false;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                // Downloads are opened by whatever app handles the URL, outside the web view.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url, headers);
    }

    private static boolean isServiceUrl(String url, String serviceUrl) {
        if (url == null || serviceUrl == null)
            return false;
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(serviceUrl);
        // Host and scheme are compared case-insensitively and ports exactly; Uri.getPort gives -1
        // when no port is written, so a base with :443 does not match a link without a port.
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }
}
