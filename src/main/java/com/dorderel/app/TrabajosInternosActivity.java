/*
 * Shows an operator's internal jobs in two tabs (pending and done) and drives the creation of a
 * new notice from the action bar. The add action may first run a background check through
 * SyncData. It then calls nuevoAviso, which opens AparatosActivity under SELECT_APARATO.
 * onActivityResult either goes through ViewUtils.promptCode or calls abrirAviso, which opens the
 * notice screen under ACTIVITY_EDIT. When that result returns, the activity may offer a ticket
 * print, syncs, and may open a greasing record. That record is also opened under ACTIVITY_EDIT, so
 * its result passes through the same branch again. paramTipo survives recreation through the
 * saved-instance bundle and is forwarded to every list tab.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.dorderel.config.GPSConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Engrase;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.User;
import com.dorderel.printing.PrintTicketAviso;
import com.dorderel.service.SyncData;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.UIHelper;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.Calendar;

public class TrabajosInternosActivity extends TabActivity {

	/**
	 * Created in onCreate; the add action shows its loading dialog, and nuevoAvisoEnier dismisses
	 * it in onPostExecute.
	 */
	protected UIHelper helper;

	/**
	 * Request code shared by the notice screen and the greasing screen, so both results are
	 * handled by the same case in onActivityResult.
	 */
	private static final int ACTIVITY_EDIT = 1;

	/**
	 * Under one company check, the dialog is shown before the background check starts; the check's
	 * onPostExecute closes it on both the success and the refusal path.
	 */
	private class AddAvisoAction extends ActionBar.AbstractAction {
		public AddAvisoAction() {
			super(R.drawable.ic_menu_add);
		}

		@Override
		public void performAction(View view) {
			if (Company.isEnier()) {
				helper.showLoadingDialog("Comprobando Tipo Horario ...");
				nuevoAvisoEnier();
			} else {
				nuevoAviso();
			}
		}
	}

	/**
	 * Request code for the device picker; its result carries the device code, barcode and the
	 * atrapamiento and 24h flags.
	 */
	private static final int SELECT_APARATO = 0;

	public static final String PARAM_TIPO = "PARAM_TIPO";
	/**
	 * Null when neither the saved state nor the intent carries it; the value "E" changes the title
	 * under one company check.
	 */
	private String paramTipo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avisos_list);

		// Saved state wins over the intent, so a recreated activity keeps the type it started with
		// even if the intent extras differ.
		if (savedInstanceState != null) {
			this.paramTipo = savedInstanceState.getString(PARAM_TIPO);
		} else if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				paramTipo = extras.getString(PARAM_TIPO);
			}
		}

		helper = new UIHelper(this);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Trabajos Internos");
		actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity
				.createIntent(this), R.drawable.ic_menu_home));

		actionBar.addAction(new SyncAction(this));

		String codOp = DorderelApplication.getCodigoOperario();
		User user = DataContext.getUsers().getByUsername(codOp);

		AddAvisoAction add = new AddAvisoAction();
		actionBar.addAction(add);
		// Under this company check, the add action is removed for every user whose type is not
		// "0003".
		if (Company.isDuplex() && !StringUtils.isEquals(user.getTipo(), "0003"))
			actionBar.removeAction(add);

		if (Company.isErsce()) {
			if (paramTipo != null && StringUtils.isEquals("E", paramTipo)) {
				actionBar.setTitle(R.string.main_avisos_especiales);
			}
		}

		Resources resources = getResources();
		TabHost tabHost = getTabHost();

		Intent intent = null;

		// The first tab is a TrabajosInternosList with LIST_TYPE 1, except under one company
		// check, where it is a CardsList for the "Aviso" entity and does not receive paramTipo.
		if (!Company.isExtinsa()) {
			intent = new Intent().setClass(this, TrabajosInternosList.class);
			intent.putExtra("LIST_TYPE", 1);
			intent.putExtra(PARAM_TIPO, this.paramTipo);
			tabHost.addTab(tabHost
					.newTabSpec("Pendientes")
					.setIndicator(
							getResources().getText(R.string.pendientes),
							resources
									.getDrawable(R.drawable.ic_menu_notifications))
					.setContent(intent));
		} else {
			intent = new Intent().setClass(this, CardsList.class);
			intent.putExtra("PARAM_ENTITY_NAME", "Aviso");
			tabHost.addTab(tabHost
					.newTabSpec("Planificados")
					.setIndicator(
							getResources().getText(R.string.pendientes),
							resources
									.getDrawable(R.drawable.ic_menu_notifications))
					.setContent(intent));
		}

		// The second tab is always the LIST_TYPE 2 list, whatever the company.
		intent = new Intent().setClass(this, TrabajosInternosList.class);
		intent.putExtra("LIST_TYPE", 2);
		intent.putExtra(PARAM_TIPO, this.paramTipo);
		tabHost.addTab(tabHost
				.newTabSpec("Realizados")
				.setIndicator(
						getResources().getText(R.string.realizados),
						resources.getDrawable(R.drawable.ic_menu_archive))
				.setContent(intent));

		tabHost.setCurrentTab(0);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification posted under id 1 each time this screen is created.
		mNotificationManager.cancel(1);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PARAM_TIPO, this.paramTipo);
	}

	/**
	 * Refuses with a toast while a clock-in is open, but only checks when the application setting
	 * asks for it. When GPS is required and not enabled, it returns with no message of its own.
	 * Otherwise it opens the device picker in create-only mode, adding extra display flags for the
	 * companies listed.
	 */
	private void nuevoAviso() {
		boolean fichadoAbierto = false;
		if (DorderelApplication.checkFichajesAbiertos()) {
			fichadoAbierto = DataContext.getFichajes().hasFichajesAbiertos();
		}

		if (fichadoAbierto) {
			Toast.makeText(TrabajosInternosActivity.this,
					R.string.msg_fichaje_opened, Toast.LENGTH_SHORT).show();
		} else {

			if (GPSConfig.isRequerirGpsOnEdit()
					&& !ViewUtils.checkGpsEnabled(TrabajosInternosActivity.this))
				return;

			Intent intent = new Intent(this, AparatosActivity.class);
			intent.putExtra("CREATE_ONLY", true);
			if (DorderelApplication.isRequerirEditarAvisoPorCB()
					&& !Company.isAsmon()) {
				intent.putExtra("PARAM_SHOW_ATRAPAMIENTO", true);
			}

			if (Company.isAicon() || Company.isSorecar()
					|| Company.isElcanLasso() || Company.isAscensur()
					|| Company.isElevatex() || Company.isZaragoza()
					|| Company.isElectricidadAragon()
					|| Company.isKronolift() || Company.isDepablosERP() || Company.isDurango()) {
				intent.putExtra("PARAM_SHOW_POTENCIAL", true);
			}
			startActivityForResult(intent, SELECT_APARATO);
		}
	}

	/**
	 * Runs the SyncData check off the UI thread. A true result continues to nuevoAviso, and false
	 * shows a refusal toast instead of opening the picker.
	 */
	private void nuevoAvisoEnier() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				SyncData syncData = new SyncData(TrabajosInternosActivity.this);
				return syncData.checkNuevoAvisoEnier();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				helper.dismissLoadingDialog();
				if (result)
					nuevoAviso();
				else
					Toast.makeText(TrabajosInternosActivity.this,
							"No se pueden crear avisos durante la jornada laboral",
							Toast.LENGTH_LONG).show();
			}
		}.execute();
	}

	/**
	 * Handles three request codes: the device picker, the notice or greasing editor, and 2000.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case SELECT_APARATO:
			if (resultCode == RESULT_OK) {
				final String codigoAparato = intent
						.getStringExtra("CodigoAparato");
				final String barcode = intent.getStringExtra("BARCODE");
				final boolean soloCrear = intent.getBooleanExtra("SoloCrear",
						false);
				// The boolean extras are turned into 1 or 0 because promptCode takes them as ints.
				// For example, ATRAPAMIENTO true and SERVICIO_24H false give 1 and 0.
				final int atrapamiento = intent.getBooleanExtra("ATRAPAMIENTO",
						false) ? 1 : 0;
				final int servicio24h = intent.getBooleanExtra("SERVICIO_24H",
						false) ? 1 : 0;

				if (GPSConfig.isRequerirGpsOnEdit()
						&& !ViewUtils.checkGpsEnabled(TrabajosInternosActivity.this))
					return;

				// For these companies, unless create-only, the user is asked a yes/no question
				// first. Yes calls promptCode with 0 and 1 in the positions that the other branch
				// uses for atrapamiento and servicio24h. No calls the shorter overload.
				if ((Company.isAsmon() || Company.isDaber()) && !soloCrear) {

					ViewUtils.prompt(TrabajosInternosActivity.this,
							"Atención", "¿Es un aviso de guardia?",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ViewUtils
											.promptCode(
													TrabajosInternosActivity.this,
													codigoAparato,
													"A",
													"E",
													true, 0, 1, false);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ViewUtils.promptCode(
											TrabajosInternosActivity.this,
											codigoAparato,
											"A",
											"E",
											Company.noPromptCode());
								}
							});
				} else {
					// The code prompt is used when editing by barcode is required and no barcode
					// came back (outside create-only), or always under one company check. Its
					// boolean argument is true when either flag is set or Company.noPromptCode()
					// is true.
					if ((!soloCrear && StringUtils.isEmpty(barcode) && DorderelApplication
							.isRequerirEditarAvisoPorCB())
							|| Company.isRuiz()) {

						ViewUtils.promptCode(TrabajosInternosActivity.this,
								codigoAparato, "A",
								"E",
								(atrapamiento != 0 || servicio24h != 0)
										|| Company.noPromptCode(),
								atrapamiento, servicio24h, false);
					} else {
						abrirAviso(soloCrear, codigoAparato, barcode,
								atrapamiento != 0, servicio24h != 0);
					}
				}
			}
			break;
		// idLinea defaults to -1 when the result has no RESULT_ID, and the ticket is offered only
		// for ids above zero. Sync still runs either way.
		case ACTIVITY_EDIT:
			if (resultCode == RESULT_OK && intent != null) {
				final int idLinea = intent.getIntExtra("RESULT_ID", -1);

				if (DorderelApplication.isImprimirTicketAvisos() && idLinea > 0) {
					doPrintTicketByIdLinea(idLinea);
				}

				ViewUtils.syncAll(this);

				// Under this company check, a greasing check follows only when the saved line
				// exists, has not had its greasing done, and a device code came back.
				if (Company.isAsmon()) {
					LineaAviso lineaAviso = DataContext.getAvisos()
							.getLineaById(idLinea);

					String codigoAparato = intent
							.getStringExtra("CODIGO_APARATO");

					if (!StringUtils.isEmpty(codigoAparato) && lineaAviso != null
							&& !lineaAviso.isEngraseRealizado()) {
						checkRealizarEngrase(codigoAparato, idLinea);
					}
				}

			}
			break;

		// This result carries the device, the barcode and two int flags where 1 means set. It
		// always opens the notice in edit mode.
		case 2000:
			if (resultCode == RESULT_OK && intent != null) {

				final boolean atrapamiento = intent.getIntExtra(
						"PARAM_ID_REL", 0) == 1;
				final boolean servicio24h = intent.getIntExtra(
						"PARAM_ID_REL2", 0) == 1;

				abrirAviso(false,
						intent.getStringExtra("PARAM_CODIGO_APARATO"),
						intent.getStringExtra("PARAM_BARCODE"),
						atrapamiento, servicio24h);
			}
			break;
		}
	}

	/**
	 * Create-only opens NuevoAvisoActivity as type "A" and waits for no result. Otherwise
	 * FichaAvisoActivity is opened under ACTIVITY_EDIT, so its result triggers the print, sync and
	 * greasing steps. Flags are only added when true.
	 */
	private void abrirAviso(boolean soloCrear, String codigoAparato,
			String barcode, boolean atrapamiento, boolean servicio24h) {
		Intent i = null;
		if (soloCrear) {
			i = new Intent(this, NuevoAvisoActivity.class);
			i.putExtra("TIPO_NUEVO", "A");
		} else {
			i = new Intent(this, FichaAvisoActivity.class);
		}
		i.putExtra("CODIGO_APARATO", codigoAparato);
		i.putExtra("BARCODE", barcode);

		if (atrapamiento)
			i.putExtra("PARAM_ATRAPAMIENTO", atrapamiento);
		if (servicio24h)
			i.putExtra("PARAM_SERVICIO24H", servicio24h);
		if (soloCrear)
			startActivity(i);
		else
			startActivityForResult(i, ACTIVITY_EDIT);
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap; any exception from printing is
	 * shown as a long toast with its message.
	 */
	private void doPrintTicketByIdLinea(final int idLinea) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_imprimir_ticket).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							PrintTicketAviso print = new PrintTicketAviso(
									TrabajosInternosActivity.this, idLinea);
							print.print();
						} catch (Exception e) {
							Toast.makeText(TrabajosInternosActivity.this,
									e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				})
				.setNegativeButton(Company.isNorthrop() ? "No Imprimir"
						: getText(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Downloads the greasing records for this device for the current year and month in the
	 * background. Calendar.MONTH is zero-based, so March gives 2 and is sent as "3". The local
	 * record is looked up only when at least one record was downloaded.
	 */
	private void checkRealizarEngrase(final String codigoAparato, int idLinea) {
		final int lineaAvisoId = idLinea;
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Calendar cal = Calendar.getInstance();
				String ejercicio = String.valueOf(cal
						.get(Calendar.YEAR));
				String mes = String.valueOf(cal.get(Calendar.MONTH) + 1);
				SyncData syncData = new SyncData(TrabajosInternosActivity.this);
				int totalDescargados = syncData.checkEngrases(false,
						codigoAparato, ejercicio, mes);
				return totalDescargados;
			}

			@Override
			protected void onPostExecute(Integer totalDescargados) {
				if (totalDescargados > 0) {

					Engrase engrase = DataContext.getEngrases()
							.getByCodigoAparato(codigoAparato);

					realizaEngrase(engrase, lineaAvisoId);
				}
			}
		}.execute();
	}

	/**
	 * Opens only a greasing record that exists and has no end date. The parte marker is "A"
	 * followed by the line id, for example 57 gives "A57".
	 */
	private void realizaEngrase(Engrase engrase, int idLinea) {

		if (engrase != null && engrase.getFechaFin() == null) {
			Intent intent = new Intent(TrabajosInternosActivity.this,
					FichaGrupoEngraseActivity.class);
			intent.putExtra("ID_ENGRASE", engrase.getId());
			intent.putExtra("PARAM_IS_FROM_PARTE", "A" + idLinea);
			startActivityForResult(intent, ACTIVITY_EDIT);
		}
	}
}
