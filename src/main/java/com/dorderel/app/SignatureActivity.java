package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import com.dorderel.utils.Log;
import com.dorderel.utils.Storage;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBar.AbstractAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Takes a signature and stores it as a PNG under the file id the caller gives (a path below the
 * external storage folder, ".png" added when it has no extension), where ViewUtils.fillImage and
 * the sync read it. Accepting an empty pad deletes the stored signature and returns
 * RESULT_DELETED. With CUESTIONARIO the signer also rates the service, returned as VAL1.
 */
public class SignatureActivity extends Activity {
	private static final String TAG = "SignatureActivity";
	public static final String PARAM_FILE_ID = "file_id";
	public static final String PARAM_TITLE = "PARAM_TITLE";
	public static final String PARAM_SUBTITLE = "PARAM_SUBTITLE";
	public static final String PARAM_CUESTIONARIO = "CUESTIONARIO";
	public static final String RESULT_VAL1 = "VAL1";
	public static final int RESULT_DELETED = 99;

	private SignatureView signature;
	private String fileId;
	private boolean cuestionario;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.firma);
		actionBar.setHomeAction(new AbstractAction(R.drawable.ic_menu_edit) {
			@Override
			public void performAction(View view) {
				doAccept();
			}
		});
		actionBar.addAction(new AbstractAction(R.drawable.ic_menu_clear_playlist) {
			@Override
			public void performAction(View view) {
				signature.clear();
			}
		});
		actionBar.addAction(new AbstractAction(R.drawable.ic_menu_close_clear_cancel) {
			@Override
			public void performAction(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		Bundle extras = getIntent().getExtras();
		// PARAM_FILE_ID is required, because both saving and deleting the signature depend on it.
		fileId = extras.getString(PARAM_FILE_ID);
		cuestionario = extras.getBoolean(PARAM_CUESTIONARIO, false);
		ViewUtils.fillString(this, R.id.title, extras.getString(PARAM_TITLE));
		ViewUtils.fillString(this, R.id.subtitle, extras.getString(PARAM_SUBTITLE));
		ViewUtils.setVisibility(this, R.id.frame_cuestionario, cuestionario ? View.VISIBLE : View.GONE);
		signature = (SignatureView) findViewById(R.id.signature);
	}

	private File getFile() {
		// ".png" is added when there is no dot after the first character. For example, "f_7"
		// becomes "f_7.png", ".x" becomes ".x.png", and "f_7.jpg" is kept as is.
		return Storage.getFile(fileId.lastIndexOf(".") <= 0 ? fileId + ".png" : fileId);
	}

	private void doAccept() {
		// An empty pad removes any stored signature instead of writing a blank image, and no
		// rating is returned.
		if (signature.isEmpty()) {
			Storage.deleteFirma(fileId);
			setResult(RESULT_DELETED);
			finish();
			return;
		}
		File file = getFile();
		// This creates the folder for a first signature. A failure here shows up when the stream
		// is opened below.
		file.getParentFile().mkdirs();
		// The stream is closed even when compress throws.
		try (OutputStream out = new FileOutputStream(file)) {
			signature.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			// On failure no result is set and the screen stays open, so the user can retry or
			// cancel.
			Log.e(TAG, e);
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		Intent result = new Intent();
		if (cuestionario) {
			// The rating is cut to a whole number, so 3.5 stars returns 3.
			result.putExtra(RESULT_VAL1, (int) ((RatingBar) findViewById(R.id.valoracion)).getRating());
		}
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Back is ignored, so the screen only ends through accept or cancel, and each of those sets a
	 * result.
	 */
	@Override
	public void onBackPressed() {
		// Se ignora la tecla atras
	}
}
