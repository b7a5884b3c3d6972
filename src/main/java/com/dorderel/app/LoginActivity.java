/*
 * Runs the operator login screen. onCreate adjusts the fields for the current Company flags and
 * pre-fills the last operator code. It then ends any earlier session and asks for permissions.
 * doLogin formats the code, sends the code and password to SyncData.login on a background thread,
 * and hands the result to postLogin on the UI thread. postLogin either counts failures, with a
 * timed lockout under one flag, or stores the operator code and finishes with RESULT_OK. Other
 * buttons re-sync users, fetch a new service URL on long press, or email the device identifier.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.data.DataContext;
import com.dorderel.models.Config;
import com.dorderel.service.SyncData;
import com.dorderel.utils.LoginModel;
import com.dorderel.utils.PermissionsChecker;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.dorderel.utils.WebImageView;

import java.util.Calendar;
import java.util.Date;

public class LoginActivity extends Activity {
	private TextView userNameView;
	private TextView passwordView;
	/**
	 * Failed attempts in this activity instance only; it is not saved, so it starts at 0 again
	 * whenever the activity is recreated. Only the unlock time survives.
	 */
	private int totalIntentos = 0;
	/**
	 * Shared-preferences key holding the unlock time, in epoch milliseconds, in
	 * "DorderelAppSharedPrefs".
	 */
	public static final String PREFS_TIME_UNLOCK = "PREFS_TIME_UNLOCK";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		WebImageView logo_empresa = (WebImageView) findViewById(R.id.logo_empresa);
		if (logo_empresa != null) {
			logo_empresa.setImageUrl("/logo.jpg");
		}
		
		userNameView = (TextView) findViewById(R.id.userName);
		passwordView = (TextView) findViewById(R.id.password);
		if(Company.isCatalanaGrup()){
			userNameView.setInputType(InputType.TYPE_CLASS_TEXT);
			passwordView.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		// Read before logOut runs further down, so the field shows the previous operator's code.
		userNameView.setText(DorderelApplication.getCodigoOperario());

		// Under these flags a dialog that cannot be cancelled is shown; its only button finishes
		// the activity. The rest of onCreate still runs first.
		if(Company.isEpsilon() || Company.isGeXXI() || Company.isExtinsa() || Company.isInapelsa() || Company.isIsOronaMalta() || Company.isEleymanApp()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage("**ESTE PROYECTO NO ES PARA ESTE CLIENTE**")
	               .setCancelable(false)
	               .setIcon(android.R.drawable.ic_dialog_alert)
	               .setPositiveButton("Cerrar", (dialog,dialogo1)->{
	            	   finish();
	               });
	        AlertDialog alert = builder.create();
	        alert.show();
		}

		if(Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco() || Company.isTeide()){
			passwordView.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		
		if (Company.isBidea()) {
			ViewUtils.setVisibility(this, R.id.lbl_userName2, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.userName2, View.VISIBLE);
		}

		passwordView
				.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {

					// Login fires on key release only, so a single Enter press does not log in
					// twice. Cancelled events return false and are left to other handlers.
					if (keyCode == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == KeyEvent.ACTION_UP) {
						if (event.isCanceled())
							return false;

						doLogin();
						return true;

					}
					return false;
				});

		Button button = findViewById(R.id.loginButton);
		button.setOnClickListener((v) -> doLogin());

		Button btnIdentifier = (Button) findViewById(R.id.btnIdentifier);

		button = findViewById(R.id.cancelButton);
		button.setOnClickListener((v) -> {
			setResult(RESULT_CANCELED);
			finish();
		});

		// The identifier button is shown only on API 29 and up, and only when
		// Company.validateIMEI() is true.
		if (Build.VERSION.SDK_INT >= 29) {
			if (Company.validateIMEI()) {
				btnIdentifier.setVisibility(View.VISIBLE);
			}
		}

		button = findViewById(R.id.btnUpdateUsers);
		button.setOnClickListener((v) -> {
			SyncTask syncTask = new SyncTask(this, R.string.sync_users);
			syncTask.execute(0);

		});
		// resyncWithDorderel does network and storage work, so it runs on a background task, and
		// its message is toasted on the UI thread. Returning false leaves the event unconsumed, so
		// Android may also deliver the normal click when the finger lifts.
		button.setOnLongClickListener((v) -> {
			AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					return resyncWithDorderel();
				}

				@Override
				protected void onPostExecute(String result) {
					Toast.makeText(LoginActivity.this, result,
							Toast.LENGTH_LONG).show();
				}

			};
			task.execute();
			return false;
		});

		btnIdentifier.setOnClickListener((v) -> enviarIdentificador());

		ViewUtils.fillString(this, R.id.version, "v. "
				+ Storage.getVersionCode(this));

		if (Company.isAndes() || Company.isPlenoVivir())
			ViewUtils.setVisibility(this, R.id.version, View.GONE);

		// The stored session is closed only when someone was logged in and none of the three flags
		// is set. The in-memory login is cleared in every case.
		if (DorderelApplication.isLogged() && !Company.isRekalde() && !Company.isSoler() && !Company.isDurango()) {
			DataContext.getSesiones().logout(DorderelApplication.getCodigoOperario());
		}
		DorderelApplication.logOut();

		checkPermissions();
		
		if (Company.isLaplana()) {
			userNameView.setText(DorderelApplication.getCodigoOperarioGenerico());
			passwordView.setText(DorderelApplication.getCodigoSugerido());
		}
	}

	private void showConnectionInfo(View v) {
		ViewUtils.toast(this, DorderelApplication.getServiceUrl()
				+ "\nInternet Enabled = " + DorderelApplication.isOnline());
	}

	/**
	 * Returns a message to show, not a status. An empty URL or one without an http or https scheme
	 * gives the same failure text. On success the URL goes into both the named and the default
	 * preferences. The stored Config rows are deleted before the in-memory config with the new URL
	 * is written back, and then the app cache is cleared.
	 */
	private String resyncWithDorderel() {
		SyncData sincronizador = new SyncData(this);
		String serviceUrl = sincronizador.resyncDorderel();
		if (StringUtils.isEmpty(serviceUrl)) {
			return getText(R.string.imposible_obtener_config).toString();
		}
		if (!serviceUrl.toLowerCase().startsWith("http://")
				&& !serviceUrl.toLowerCase().startsWith("https://")) {
			return getText(R.string.imposible_obtener_config).toString();
		}
		SharedPreferences.Editor editor = getSharedPreferences(
				"DorderelAppSharedPrefs", 0).edit();
		editor.putString("sync_url", serviceUrl);
		editor.apply();
		editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString("sync_url", serviceUrl);
		editor.apply();

		Config config = DorderelApplication.getConfig();
		config.setSyncUrl(serviceUrl);
		DataContext.getConfig().deleteAll();
		DataContext.getConfig().update(config);
		DorderelApplication.clearCache();

		return getText(R.string.config_completa).toString();
	}

	/**
	 * Pads a numeric code with zeros to three, six or four digits depending on the flags; in the
	 * default branch "42" becomes "0042". Empty text is returned as is. A non-numeric code throws,
	 * and the catch returns null, so login then runs with a null user name.
	 */
	private String getCodigo() {
		try {
			String codigo = userNameView.getText().toString();
			if (Company.isEbyp()) {
				if (!StringUtils.isEmpty(codigo))
					codigo = String.format("%03d",
							Integer.parseInt(codigo));
			} else
			if(Company.sixUserCode()){
				if (!StringUtils.isEmpty(codigo))
					codigo = String.format("%06d",
							Integer.parseInt(codigo));
			}
			else{
			// Under the flags listed here the code is used exactly as typed, with no padding.
			if (!Company.isBosa() && !Company.isBosaWB() && !Company.isEbyp() && !Company.isCatalanaGrup()) {
				if (!StringUtils.isEmpty(codigo))
					codigo = String.format("%04d",
							Integer.parseInt(codigo));
			}
			}
			return codigo;
		} catch (Exception ex) {
			return null;
		}

	}

	private void enviarIdentificador() {
		String codigo = userNameView.getText().toString();
		// The mailto address is empty, so the user picks the recipient. The subject carries the
		// unpadded typed code and the body the device IMEI.
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "",
				null));
		i.putExtra(Intent.EXTRA_SUBJECT, "Identificador telefono operario: "
				+ codigo);
		i.putExtra(Intent.EXTRA_TEXT, DorderelApplication.getIMEI());
		startActivity(Intent.createChooser(i, "Send email..."));
	}

	private void doLogin() {
		final LoginModel model = new LoginModel();
		model.setUserName(getCodigo());
		model.setPassword(passwordView.getText().toString());

		// Login runs in doInBackground; onPostExecute runs on the UI thread, where postLogin can
		// show toasts and finish the activity.
		AsyncTask<LoginModel, Void, Boolean> task = new AsyncTask<LoginModel, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(LoginModel... params) {
				SyncData syncData = new SyncData(LoginActivity.this);
				return syncData.login(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				postLogin(result.booleanValue());
			}

		};
		task.execute(model);
	}

	@SuppressWarnings("deprecation")
	private void postLogin(boolean success) {
		final SharedPreferences prefs = getSharedPreferences(
				"DorderelAppSharedPrefs", 0);

		// The lockout check comes before the result is used, so while locked even a correct
		// password is refused.
		if (Company.isAPM()) {
			if (prefs.contains(PREFS_TIME_UNLOCK)) {
				long unlockTime = prefs.getLong(PREFS_TIME_UNLOCK, 0);
				if (new Date().getTime() < unlockTime) {
					Toast.makeText(getApplicationContext(),
							"Login bloqueado. Contacte el administrador",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					SharedPreferences.Editor editor = prefs.edit();
					editor.remove(PREFS_TIME_UNLOCK);
					totalIntentos = 0;
					editor.apply();
				}
			}
		}

		if (!success) {
			Toast.makeText(getApplicationContext(), "Login incorrecto!",
					Toast.LENGTH_SHORT).show();
			if (Company.isAPM()) {
				totalIntentos++;
				// Example: the fifth failure makes totalIntentos 5, which is more than 4, so now
				// plus 300000 ms is stored. An existing key is never pushed back by later
				// failures.
				if (totalIntentos > 4) {
					if (prefs.contains(PREFS_TIME_UNLOCK))
						return;
					SharedPreferences.Editor editor = prefs.edit();
					Calendar calendar = Calendar.getInstance();
					long time = calendar.getTimeInMillis() + (5 * 60 * 1000); // 5 minutos
					editor.putLong(LoginActivity.PREFS_TIME_UNLOCK, new Date(
							time).getTime());
					editor.apply();
				}
			}
		} else {
			// getCodigo reads the field again, so the stored code is the padded form that was sent
			// to login.
			DorderelApplication.setCodigoOperario(getCodigo());
			if (Company.isLaplana()) {
				DorderelApplication.setCodigoOperarioGenerico(getCodigo());
				DorderelApplication.setCodigoSugerido(passwordView.getText().toString());
			}
			if (Company.isBidea()) {
				String userId = ViewUtils.getStringView(this, R.id.userName2,
						null);
				if (!StringUtils.isEmpty(userId)) {
					// A non-numeric second user id is dropped, as getCodigo does with the first.
					try {
						userId = String.format("%04d", Integer.parseInt(userId));
					} catch (NumberFormatException ex) {
						userId = null;
					}
				}
				DorderelApplication.setCodigoOperarioGenerico(userId);
			}
			if (Company.updateAllSyncFast()){
				SyncTask syncTask = new SyncTask(this, true);
				syncTask.execute(22);
			}
			// RESULT_OK tells the caller that login succeeded, while Cancel returns
			// RESULT_CANCELED.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	private void checkPermissions() {
		PermissionsChecker manager = PermissionsChecker.getInstance();
		// The checker is a singleton; once it reports isChecked, later login screens skip the
		// permission request.
		if (manager.isChecked()) {
			return;
		}
		manager.checkPermissions(this);
	}

}
