package com.dorderel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorderel.app.DorderelApplication;

import java.io.InputStream;
import java.net.URL;

/**
 * ImageView that loads its picture from a path on the sync server, e.g. the company's logo. The
 * image it holds stays while the download runs or when it fails.
 */
public class WebImageView extends ImageView {

	private static final String TAG = "WebImageView";

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String path) {
		final String serviceUrl = DorderelApplication.getServiceUrl();
		// Without a server address nothing is loaded, and the current image stays.
		if (StringUtils.isEmpty(serviceUrl))
			return;

		// The download runs on its own thread because Android refuses network access on the UI
		// thread.
		new Thread(() -> {
			// path is appended to the service URL with no separator added.
			try (InputStream in = new URL(serviceUrl + path).openStream()) {
				final Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null)
					post(() -> setImageBitmap(bitmap));
			} catch (Exception e) {
				// Failures are only logged, and the view keeps what it showed.
				Log.w(TAG, e);
			}
		}).start();
	}
}
