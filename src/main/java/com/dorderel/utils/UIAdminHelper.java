/*
 * Shows an administrator record in the activity's FADM_ views and wires its two call buttons. The
 * record is fetched by id from the gridAdminPDA query. The constructor starts that fetch in the
 * background and only stores the result. So loadModel fills nothing until the task has finished
 * with a non-null object, and callers must call loadModel after that. Each call button asks for
 * confirmation before calling the matching phone field.
 */
package com.dorderel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.dorderel.app.R;
import com.dorderel.service.SyncData;
import com.google.gson.JsonObject;

public class UIAdminHelper {

	private Activity    activity;
	private String     id;
	private JsonObject data;

	public UIAdminHelper(Activity activity, final String id) {
		this.activity = activity;
		this.id = id;

		// onPostExecute runs on the main thread, so data is set where loadModel reads it; no view
		// is updated at this point.
		new AsyncTask<Void, Void, JsonObject>(){

			@Override
			protected JsonObject doInBackground(Void... arg0) {
				SyncData sync = new SyncData(activity);
				return sync.getQuerySingle("gridAdminPDA", id);
			}

			@Override
			protected void onPostExecute(JsonObject result) {
				data = result;
			}
			
		}.execute();
	}

	public void loadModel() {

		// Returns without touching any view while the fetch is still running or if it returned
		// null.
		if (data == null)
			return;

		ViewUtils.fillString(activity, R.id.FADM_A_COD, JsonUtils.getAsString(data, "A_COD"));
		ViewUtils.fillString(activity, R.id.FADM_A_NOM, JsonUtils.getAsString(data, "A_NOM"));
		ViewUtils.fillString(activity, R.id.FADM_A_DOM, JsonUtils.getAsString(data, "A_DOM"));
		ViewUtils.fillString(activity, R.id.FADM_A_DP, JsonUtils.getAsString(data, "A_DP"));
		ViewUtils.fillString(activity, R.id.FADM_A_POB, JsonUtils.getAsString(data, "A_POB"));
		ViewUtils.fillString(activity, R.id.FADM_A_PERCON, JsonUtils.getAsString(data, "A_PERCON"));
		ViewUtils.fillString(activity, R.id.FADM_A_TEL, JsonUtils.getAsString(data, "A_TEL"));
		ViewUtils.fillString(activity, R.id.FADM_A_TEL2, JsonUtils.getAsString(data, "A_TEL2"));
		ViewUtils.fillString(activity, R.id.FADM_A_OBS, JsonUtils.getAsString(data, "A_OBS"));
		ViewUtils.fillString(activity, R.id.FADM_A_HORARIO, JsonUtils.getAsString(data, "A_HORARIO"));

		ViewUtils.setOnClickListener(activity, R.id.btnCall_tel_adm1, callClicklistener);
		ViewUtils.setOnClickListener(activity, R.id.btnCall_tel_adm2, callClicklistener);
	}

	/**
	 * Both buttons share this listener and are told apart by view id, each mapped to the phone
	 * field it belongs to.
	 */
	private View.OnClickListener callClicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.btnCall_tel_adm1)
				verifyCallContact(R.id.FADM_A_TEL);
			else if (v.getId() == R.id.btnCall_tel_adm2)
				verifyCallContact(R.id.FADM_A_TEL2);
		}
	};

	private void verifyCallContact(final int resource) {

		// An empty phone field shows no dialog, since there is no number to call.
		if (StringUtils.isEmpty(ViewUtils.getStringView(activity, resource, null))) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.atencion);
		builder.setMessage(activity.getString(R.string.llamar_contacto));

		builder.setPositiveButton(R.string.Aceptar, 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Passes the phone field's view id rather than its text.
				ViewUtils.callContact(activity, resource);
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.show();
	}
}
