package com.dorderel.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.R;
import com.dorderel.service.SyncData;
import com.markupartist.android.widget.ActionBar;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Action bar button that sends the operator's alert of the given type ("SOS", "AYU" help, "INT")
 * to the server at once.
 */
public class SOSOperarioAction extends ActionBar.AbstractAction {

	private String tipo;

	public SOSOperarioAction(String tipo) {
		// The icon follows the type: an alert for "SOS", help for "AYU", and notifications for any
		// other type, "INT" included.
		super(StringUtils.isEquals(tipo, "SOS") ? android.R.drawable.ic_dialog_alert
				: StringUtils.isEquals(tipo, "AYU") ? android.R.drawable.ic_menu_help
				: R.drawable.ic_menu_notifications);
		this.tipo = tipo;
	}

	@Override
	public void performAction(View view) {
		// A tap on the button sends the alert with no callback.
		performAction(view.getContext(), null);
	}

	/**
	 * The callback, when given, runs on the UI thread once the server has answered or failed.
	 */
	public void performAction(final Context context, final ICallback callback) {
		// The alert is built on the calling thread, so "Fecha" is the moment of the tap rather
		// than of the send.
		final Map<String, Object> alerta = new HashMap<String, Object>();
		alerta.put("CodigoOperario", DorderelApplication.getCodigoOperario());
		alerta.put("Tipo", tipo);
		alerta.put("Fecha", new Date());

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// The post runs off the UI thread, and its result decides which toast is shown.
				return new SyncData(context).postUrl("/Operarios/SOS", alerta);
			}

			@Override
			protected void onPostExecute(Boolean sent) {
				Toast.makeText(context, sent ? "Alerta " + tipo + " enviada" : "No se ha podido enviar la alerta " + tipo,
						Toast.LENGTH_LONG).show();
				// The callback runs after the toast whether the send worked or failed.
				if (callback != null)
					callback.call();
			}
		}.execute();
	}
}
