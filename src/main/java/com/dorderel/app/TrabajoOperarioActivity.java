/*
 * Edits one operator's work entry and returns it to the caller in a result intent: operator code
 * and name, start and end time, signature file and full-time flag. onCreate builds the
 * TrabajoOperario model from defaults, then from saved state or the launching intent's extras.
 * loadModel copies the model into the views and wires the time fields to time-picker dialogs.
 * Tapping the operator field opens a list of colleagues to pick from, and the signature view
 * starts SignatureActivity; each change writes to the model and calls loadModel again. Saving
 * reads the editable views back with updateModel, requires an operator code, and returns the entry
 * under the same PARAM keys read on entry.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorderel.data.DataContext;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.User;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class TrabajoOperarioActivity extends Activity {

	/**
	 * Keys shared by the intent extras, the saved state and the result intent, so a caller reads
	 * the result with the keys it used to launch.
	 */
	public static final String PARAM_OPERARIO = "OPERARIO";
	public static final String PARAM_NOMBRE = "NOMBRE";
	public static final String PARAM_ID_LINEA = "ID_LINEA";
	public static final String PARAM_TIPO_LINEA = "TIPO_LINEA";
	public static final String PARAM_INICIO = "INICIO";
	public static final String PARAM_FIN = "FIN";
	public static final String PARAM_FIRMA = "FIRMA";
	public static final String PARAM_TIEMPO_COMPLETO = "TIEMPO_COMPLETO";

	private User usuario;
	private boolean isPhilbert;

	/**
	 * Line id and line type locate the work line whose second operator is left out of the operator
	 * pick list.
	 */
	public int idLinea;
	public String tipoLinea;

	private static final String TAG = "TrabajoOperarioActivity";
	private TrabajoOperario trabajo;

	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int TIME_DIALOG_INICIO_ID = 998;
	private static final int TIME_DIALOG_FIN_ID = 999;

	/**
	 * Sets the start to the chosen clock time on the day the picker is confirmed, with seconds and
	 * milliseconds at zero; e.g. picking 08:30 gives that day at 08:30:00. The Date constructor
	 * takes the year minus 1900, which is what getYear returns, so the two match.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Date date = new Date();
			trabajo.setFechaInicio(new Date(date.getYear(), date.getMonth(),
					date.getDate(), hourOfDay, minute));
			loadModel();
		}
	};

	/**
	 * Same as the start listener but for the end time; neither the listener nor validateModel
	 * compares it with the start time.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener2 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Date date = new Date();
			trabajo.setFechaFin(new Date(date.getYear(), date.getMonth(), date
					.getDate(), hourOfDay, minute));
			loadModel();
		}
	};

	/**
	 * Request code for the signature screen; onActivityResult refreshes the views only for this
	 * code together with RESULT_OK.
	 */
	private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		this.setContentView(R.layout.operarios_multiple_edit);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Trabajo Operario");
		// The home slot saves while the extra action cancels; both ask for confirmation first.
		actionBar.addAction(new CancelFichajeAction());
		actionBar.setHomeAction(new SaveFichajeAction());

		// Defaults: start now, no end, full time; then overridden by saved state, or by intent
		// extras on first creation.
		trabajo = new TrabajoOperario();
		trabajo.setFechaInicio(new Date());
		trabajo.setTiempoCompleto(true);

		isPhilbert = Company.isPhilbert();
		tipoLinea = null;
		
		// Saved state wins on recreation, so intent extras fill the model only on first creation;
		// tipoLinea is not saved and only comes from the intent.
		if (savedState != null) {
			trabajo.setCodigoOperario(savedState.getString(PARAM_OPERARIO));
			trabajo.setNombre(savedState.getString(PARAM_NOMBRE));
			if (savedState.containsKey(PARAM_INICIO))
				trabajo.setFechaInicio(new Date(savedState
						.getLong(PARAM_INICIO)));
			if (savedState.containsKey(PARAM_FIN))
				trabajo.setFechaFin(new Date(savedState.getLong(PARAM_FIN)));
			trabajo.setFirma(savedState.getString(PARAM_FIRMA));
			if (savedState.containsKey(PARAM_TIEMPO_COMPLETO))
				trabajo.setTiempoCompleto(savedState
						.getBoolean(PARAM_TIEMPO_COMPLETO));
			 
			// getInt yields 0 when the key is absent; the intent value read below, outside the
			// first-creation check, replaces it whenever the intent carries PARAM_ID_LINEA.
			idLinea = savedState.getInt(PARAM_ID_LINEA);
		}

		if (this.getIntent() != null) {
			Bundle params = this.getIntent().getExtras();
			if (params != null) {
				if (savedState == null) {
				if (params.containsKey(PARAM_OPERARIO))
					trabajo.setCodigoOperario(params.getString(PARAM_OPERARIO));
				if (params.containsKey(PARAM_NOMBRE))
					trabajo.setNombre(params.getString(PARAM_NOMBRE));
				if (params.containsKey(PARAM_INICIO))
					trabajo.setFechaInicio(new Date(params
							.getLong(PARAM_INICIO)));
				if (params.containsKey(PARAM_FIN))
					trabajo.setFechaFin(new Date(params.getLong(PARAM_FIN)));
				if (params.containsKey(PARAM_FIRMA))
					trabajo.setFirma(params.getString(PARAM_FIRMA));
				if (params.containsKey(PARAM_TIEMPO_COMPLETO))
					trabajo.setTiempoCompleto(params
							.getBoolean(PARAM_TIEMPO_COMPLETO));
				}
				if (params.containsKey(PARAM_ID_LINEA))
					idLinea = params.getInt(PARAM_ID_LINEA);
				if (params.containsKey(PARAM_TIPO_LINEA))
					tipoLinea = params.getString(PARAM_TIPO_LINEA);
			}
		}

		TextView textView = (TextView) findViewById(R.id.codigo_operario);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Two company checks choose the department-based list; all other cases use the
				// delegation-based one.
				if(Company.isAndes() || Company.isPlenoVivir())
					showUsers2();
				else
					showUsers();
			}
		});

		// The signature listener is attached only when the caller gives the signature's file name;
		// callers that take the operator's signature build one for an entry not yet signed.
		if (!StringUtils.isEmpty(trabajo.getFirma())) {
			View signViewCliente = this.findViewById(R.id.sign_operario1);
			if (signViewCliente != null) {
				signViewCliente.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showFirma(trabajo.getFirma(),
								SIGNATURE_OPERARIO_ACTIVITY);
					}
				});
			}
		}
		
		// The logged-in operator, whose own name is left out of the pick list in showUsers and
		// showUsers2.
		usuario = DataContext.getUsers().getByUsername(
				DorderelApplication.getCodigoOperario());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the model is saved; start and end are written only when set, matching the
		// containsKey checks in onCreate.
		super.onSaveInstanceState(outState);
		outState.putString(PARAM_OPERARIO, trabajo.getCodigoOperario());
		outState.putString(PARAM_NOMBRE, trabajo.getNombre());
		if (trabajo.getFechaInicio() != null)
			outState.putLong(PARAM_INICIO, trabajo.getFechaInicio().getTime());
		if (trabajo.getFechaFin() != null)
			outState.putLong(PARAM_FIN, trabajo.getFechaFin().getTime());
		outState.putString(PARAM_FIRMA, trabajo.getFirma());
		outState.putBoolean(PARAM_TIEMPO_COMPLETO, trabajo.isTiempoCompleto());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Views are refilled on every resume, covering both first display and return from another
		// screen.
		loadModel();
	}

	/**
	 * updateModel runs first so values typed into the views reach the model before the signature
	 * screen opens; the result comes back under the given request code.
	 */
	private void showFirma(String fileId, int id) {
		// Add Signature
		updateModel();

		Intent intent = new Intent(TrabajoOperarioActivity.this,
				SignatureActivity.class);

		Bundle b = new Bundle();
		b.putString("file_id", fileId);
		intent.putExtras(b);
		startActivityForResult(intent, id);
	}

	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea grabar el trabajo?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The screen closes only when saveModel passes validation;
								// otherwise the validation toast shows and the entry stays open.
								if (saveModel())
									finish();
							}
						})
				.setNegativeButton("Cancelar",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void doCancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea cancelar el trabajo?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The caller receives RESULT_CANCELED with no data, so none of the
								// edits are returned.
								discardModel();

								setResult(RESULT_CANCELED);
								finish();
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this only the first time each id is shown and reuses that dialog later, so
		// the preset hour and minute come from the model at that first opening; the last argument
		// selects 24-hour mode.
		switch (id) {
			case TIME_DIALOG_INICIO_ID :
				// The start time is set to now in onCreate and only ever replaced, so it is not
				// null here.
				int hour = trabajo.getFechaInicio().getHours();
				int minute = trabajo.getFechaInicio().getMinutes();

				return new TimePickerDialog(this, timePickerListener, hour,
						minute, true);
			case TIME_DIALOG_FIN_ID :
				// default to the current time when no end time is set
				Date now = new Date();
				hour = now.getHours();
				minute = now.getMinutes();

				if (trabajo.getFechaFin() != null) {
					hour = trabajo.getFechaFin().getHours();
					minute = trabajo.getFechaFin().getMinutes();
				}

				return new TimePickerDialog(this, timePickerListener2, hour,
						minute, true);
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ((requestCode == SIGNATURE_OPERARIO_ACTIVITY)
				&& (resultCode == RESULT_OK)) {
			loadModel();
		}
	}

	private void loadModel() {
		// getTimeInstance formats only the clock time in the locale's default style, not the date.
		DateFormat shortDateFormat = DateFormat.getTimeInstance();

		ViewUtils.fillString(this, R.id.codigo_operario,
				trabajo.getCodigoOperario());

		ViewUtils.fillString(this, R.id.nombre, trabajo.getNombre());
		ViewUtils.fillString(this, R.id.hora_inicio,
				shortDateFormat.format(trabajo.getFechaInicio()));

		if (trabajo.getFechaFin() != null)
			ViewUtils.fillString(this, R.id.hora_fin,
					shortDateFormat.format(trabajo.getFechaFin()));
		else
			ViewUtils.fillString(this, R.id.hora_fin, "");

		// The signature view shows the image for the file name held in the model.
		ViewUtils.fillImage(this, R.id.sign_operario1, trabajo.getFirma());

		ViewUtils.fillBoolean(this, R.id.tiempo_completo,
				trabajo.isTiempoCompleto());

		// Listeners are attached here rather than in onCreate, and each call to loadModel sets
		// them again, replacing the earlier ones.
		TextView textView = (TextView) findViewById(R.id.hora_inicio);
		if (textView != null) {
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDialog(TIME_DIALOG_INICIO_ID);
				}
			});
		}

		textView = (TextView) findViewById(R.id.hora_fin);
		if (textView != null) {
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDialog(TIME_DIALOG_FIN_ID);
				}
			});
		}
	}

	private void showUsers() {
		// Candidates are the users sharing the current operator's delegation; showUsers2 runs the
		// same steps by department.
		List<User> users = DataContext.getUsers().getAllBySameDelegacion(DorderelApplication.getCodigoOperario());
		String name = usuario.getName();
		String nombreUsuario = null;
		
		// The type letters A, E, P, R and X each select a different data set, where the line with
		// idLinea supplies the second operator code; an empty type or any other letter leaves
		// nombreUsuario null.
		if(!StringUtils.isEmpty(tipoLinea))
		{
			if(StringUtils.isEquals(tipoLinea, "A"))
			{
				nombreUsuario = DataContext.getAvisos().getLineaById(idLinea).getCodigoOperario2();
			}
			else if(StringUtils.isEquals(tipoLinea, "E"))
			{
				nombreUsuario = DataContext.getGrupoEngrases().getLineaById(idLinea).getCodigoOperario2();
			}
			else if(StringUtils.isEquals(tipoLinea, "P"))
			{
				nombreUsuario = DataContext.getPartes().getById(idLinea).getCodigoOperario2();
			}
			else if(StringUtils.isEquals(tipoLinea, "R"))
			{
				nombreUsuario = DataContext.getOrdenesTrabajo().getLineaById(idLinea).getCodigoOperario2();
			}
			else if(StringUtils.isEquals(tipoLinea, "X"))
			{
				nombreUsuario = DataContext.getActas().getById(idLinea).getCodigoOperario2();
			}
		}
		
		User sel_user = new User();
		User sel_user2 = new User();
		
		// Matches the logged-in user by display string and the line's second operator by username;
		// with nombreUsuario null the username test fails for each user, so sel_user2 keeps its
		// placeholder.
		for(User user : users)
		{
			if(user.toString().equals(name))
			{
				sel_user = user;
			}
			if(user.getUsername().equals(nombreUsuario))
			{
				sel_user2 = user;
			}
		}
		
		// Removing both keeps the current operator and the line's second operator out of the
		// choices; where no match was found, the placeholder is what gets passed to remove.
		users.remove(sel_user);
		users.remove(sel_user2);
		
		// The tapped index is used directly on users, so the names array must keep the same order
		// and length as the list after the removals.
		final String[] arrayNames = DataContext.getUsers().getFriendlyList(users);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Seleccione un operario");
		builder.setItems(arrayNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				User user = users.get(which);
				if (user != null) {
					// Code comes from the username and the shown name from the user's name, then
					// the views are refreshed.
					trabajo.setCodigoOperario(user
							.getUsername());
					trabajo.setNombre(user.getName());
					
					loadModel();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showUsers2() {
		// Same steps as showUsers, with candidates taken from the current operator's department.
		List<User> users = DataContext.getUsers().getAllBySameDepartamento(DorderelApplication.getCodigoOperario());
		String name = usuario.getName();
		String nombreUsuario = null;
		
		if(!StringUtils.isEmpty(tipoLinea))
		{
			if(StringUtils.isEquals(tipoLinea, "A"))
			{
				nombreUsuario = DataContext.getAvisos().getLineaById(idLinea).getCodigoOperario2();
			}
			else if(StringUtils.isEquals(tipoLinea, "E"))
			{
				nombreUsuario = DataContext.getGrupoEngrases().getLineaById(idLinea).getCodigoOperario2();
			}
			else if(StringUtils.isEquals(tipoLinea, "P"))
			{
				nombreUsuario = DataContext.getPartes().getById(idLinea).getCodigoOperario2();
			}
			else if(StringUtils.isEquals(tipoLinea, "R"))
			{
				nombreUsuario = DataContext.getOrdenesTrabajo().getLineaById(idLinea).getCodigoOperario2();
			}
			else if(StringUtils.isEquals(tipoLinea, "X"))
			{
				nombreUsuario = DataContext.getActas().getById(idLinea).getCodigoOperario2();
			}
		}
		
		User sel_user = new User();
		User sel_user2 = new User();
		
		for(User user : users)
		{
			if(user.toString().equals(name))
			{
				sel_user = user;
			}
			if(user.getUsername().equals(nombreUsuario))
			{
				sel_user2 = user;
			}
		}
		
		users.remove(sel_user);
		users.remove(sel_user2);
		
		final String[] arrayNames = DataContext.getUsers().getFriendlyList(users);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Seleccione un operario");
		builder.setItems(arrayNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				User user = users.get(which);
				if (user != null) {
					trabajo.setCodigoOperario(user
							.getUsername());
					trabajo.setNombre(user.getName());
					
					loadModel();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void updateModel() {
		// Only the operator code and full-time flag are read back from views; name and times
		// change only through the pick list and time dialogs.
		trabajo.setCodigoOperario(ViewUtils.getStringView(this,
				R.id.codigo_operario, trabajo.getCodigoOperario()));
		trabajo.setTiempoCompleto(ViewUtils.getBooleanView(this,
				R.id.tiempo_completo, trabajo.isTiempoCompleto()));
	}

	private boolean validateModel() {
		String message = "";
		boolean hasErrors = false;

		// An operator code is the only required field; e.g. an empty code shows the long toast
		// "Debe especificar un operario!" and returns false.
		if (StringUtils.isEmpty(this.trabajo.getCodigoOperario())) {
			hasErrors = true;
			message += "Debe especificar un operario!\n";
		}

		if (hasErrors)
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();

		return !hasErrors;
	}

	private boolean saveModel() {
		updateModel();

		if (!validateModel())
			return false;

		Intent i = new Intent();
		i.putExtra(PARAM_OPERARIO, trabajo.getCodigoOperario());
		i.putExtra(PARAM_NOMBRE, trabajo.getNombre());
		// The start time is always sent and the end time only when set, so a caller detects a
		// missing end by the absent PARAM_FIN key.
		i.putExtra(PARAM_INICIO, trabajo.getFechaInicio().getTime());
		if (trabajo.getFechaFin() != null)
			i.putExtra(PARAM_FIN, trabajo.getFechaFin().getTime());
		i.putExtra(PARAM_FIRMA, trabajo.getFirma());
		i.putExtra(PARAM_TIEMPO_COMPLETO, trabajo.isTiempoCompleto());
		// setResult does not close the screen; doAccept finishes after this returns true.
		setResult(RESULT_OK, i);

		return true;
	}

	private void discardModel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Home action of the action bar, which saves after confirmation.
	 */
	private class SaveFichajeAction extends ActionBar.AbstractAction {
		public SaveFichajeAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View arg0) {
			doAccept();
		}
	}

	/**
	 * Action bar button that asks before discarding the entry.
	 */
	private class CancelFichajeAction extends ActionBar.AbstractAction {
		public CancelFichajeAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View arg0) {
			doCancel();
		}
	}
}
