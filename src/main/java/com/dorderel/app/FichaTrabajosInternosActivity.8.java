package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.User;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import java.util.Date;

@SuppressWarnings({"deprecation", "UnusedParameters"})
public class FichaTrabajosInternosActivity extends Activity implements OnEditTrabajoOperarioListener
		, ICodigoAparato, OnEditContactoListener {

	private Aviso aviso;
	private Aparato aparato;
	private LineaAviso linea;
	private boolean isRycam;
	private boolean isMacPuarsa;
	private boolean isGexxi;
	private boolean isAberlift;

	private void showArticulos() {
		Intent intent = new Intent(FichaTrabajosInternosActivity.this,
				ArticulosActivity.class);
		// The user's warehouse code is passed only when it is non-empty, so the article list is
		// never filtered by a blank warehouse.
		if (Company.isExcel() || Company.isEpsilon()) {
			User operario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
			if (operario != null && !StringUtils.isEmpty(operario.getCodigoAlmacen())) {
				intent.putExtra("PARAM_CODIGO_ALMACEN",
						operario.getCodigoAlmacen());
			}
		}
		if (Company.isEpsilon()) {
			intent.putExtra("PARAM_CODIGO_APARATO",aviso.getCodigoAparato());
		}
		// For RamaseGa, an aparato whose warranty date (dd/MM/yyyy) is still in the future gets a
		// non-cancelable warning first, and the article list opens only after it is accepted.
		if (Company.isRamaseGa() && aparato != null && aparato.getFechaGarantia()!=null) {
			if (StringUtils.parseDate(aparato.getFechaGarantia(), "dd/MM/yyyy").after(new Date())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Aparato en garantía hasta el " + aparato.getFechaGarantia())
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(
								getString(R.string.accept),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										startActivityForResult(intent, 4);
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				// Return here so the list is not started twice; the dialog's accept button starts
				// it instead.
				return;
			}
		}
		startActivityForResult(intent, 4);
	}

	private void showArticulosEpsilon() {
		Intent intent = new Intent(FichaTrabajosInternosActivity.this,
				OnlineActivity.class);
		intent.putExtra("PARAM_TITLE",
				getString(R.string.pend_poner));
		intent.putExtra("PARAM_ACTION",
				"/Mobile/PendPonerAparato2?id=" +
						aviso.getCodigoAparato() +
						"&codigoOperario=" + linea.getCodigoOperario());
		intent.putExtra("PARAM_CAPTURE_URL_WITH_PATTERN",
				"/linmovart/");
		intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
		intent.putExtra("PARAM_CLOSE_ACTION", true);
		startActivityForResult(intent, 21);
	}

	private void showParametros(int nivel) {
		if (isRycam || Company.isSigmaLift()) {
			// At level 1 a chapter must already be chosen, because its code becomes CODIGO_NIVEL1
			// for the level-1 list.
			if (nivel == 1 && StringUtils.isEmpty(linea.getCodigoParametro())) {
				Toast.makeText(this, R.string.informar_capitulo, Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(FichaTrabajosInternosActivity.this,
					ParametrosNivelList.class);
			intent.putExtra("PARAM_NIVEL", nivel);
			if (nivel == 1) {
				intent.putExtra("CODIGO_NIVEL1", linea.getCodigoParametro());
			}
			startActivityForResult(intent, 11);
		} else {
			startActivityForResult(new Intent(
							FichaTrabajosInternosActivity.this,
							ParametrosList.class),
					5);
		}
	}

	private void showAverias(int request, int nivel, String codigoPadre) {
		// For Beltran and Aberlift the level is shifted up by one before the check below, so a
		// caller's level 0 becomes 1.
		if (Company.isBeltran() || isAberlift) {
			nivel++;
		}
		// Companies with a hierarchical fault list require the parent fault's code before a deeper
		// level can be opened.
		if (!isMacPuarsa && !isGexxi && !Company.isAPM() && !Company.isBeltran() && !isAberlift && nivel>0 && StringUtils.isEmpty(codigoPadre)) {
			Toast.makeText(this,R.string.especificar_averia_anterior,Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, AveriasList.class);
		// Alapont opens the fault list with no level or parent filter.
		if (!Company.isAlapont()) {
			intent.putExtra("PARAM_NIVEL", nivel);
			// MacPuarsa and Gexxi send the parent code only at level 1; APM never sends it.
			if (!Company.isAPM() && (!isMacPuarsa && !isGexxi || nivel==1)) {
				intent.putExtra("PARAM_CODIGO_PADRE", codigoPadre);
			}
		}
		startActivityForResult(intent, request);
	}

	private void showAparatos() {
		Intent intent = new Intent(FichaTrabajosInternosActivity.this,
				AparatosActivity.class);
		intent.putExtra("CREATE_ONLY",false);
		startActivityForResult(intent, 9);
	}

	public void editTrabajoOperario(TrabajoOperario trabajo) {
		Intent intent = new Intent(FichaTrabajosInternosActivity.this,
				TrabajoOperarioActivity.class);
		String firma = null;
		// A null trabajo opens the editor for a new work, with only the signature path and line
		// data filled in.
		if (trabajo != null) {
			intent.putExtra("OPERARIO",
					trabajo.getCodigoOperario());
			intent.putExtra("NOMBRE",
					trabajo.getNombre());
			if (trabajo.getFechaInicio() != null) {
				intent.putExtra("INICIO",
						trabajo.getFechaInicio().getTime());
			}
			if (trabajo.getFechaFin() != null) {
				intent.putExtra("FIN", trabajo
						.getFechaFin().getTime());
			}
			intent.putExtra("TIEMPO_COMPLETO",
					trabajo.isTiempoCompleto());
			firma = trabajo.getFirma();

		}
		// Default signature path: operator, next work index and line id
		if (StringUtils.isEmpty(firma))
			firma = Company.getRootPath() + "/avisos/A"
					+ linea.getCodigoOperario() + "_TO"
					+ String.valueOf(
					linea.getTrabajosOperario() == null ? 1 : (linea
							.getTrabajosOperario().size() + 1)) + "_"
					+ String.valueOf(linea.getId());
		intent.putExtra("FIRMA", firma);
		intent.putExtra("ID_LINEA",
				linea.getId());
		intent.putExtra("TIPO_LINEA", "A");
		startActivityForResult(intent, 7);
	}

	public void showDateTime(int request, Date date) {
		Intent intent = new Intent(FichaTrabajosInternosActivity.this,
				DateTimeActivity.class);
		if (date!=null) {
			intent.putExtra("PARAM_DATE", date.getTime());
		}
		startActivityForResult(intent, request);
	}

	// The three time pickers fall back from the stored time to the line start (entry and travel
	// only) and then to the current time, in 24-hour format.
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 998:
				Date time = linea.getFechaEntrada();
				if (time == null) {
					time = linea.getFechaInicio();
				}
				if (time == null) {
					time = new Date();
				}
				int hour = time.getHours();
				int minute = time.getMinutes();
				return new TimePickerDialog(this, timePickerListener, hour,
						minute, true);
			case 999:
				Date time2 = linea.getFechaSalida();
				if (time2 == null) {
					time2 = new Date();
				}
				int hour2 = time2.getHours();
				int minute2 = time2.getMinutes();
				return new TimePickerDialog(this, timePickerListener2, hour2,
						minute2, true);
			case 997:
				Date time3 = linea.getFechaDesplazamiento();
				if (time3 == null) {
					time3 = linea.getFechaInicio();
				}
				if (time3 == null) {
					time3 = new Date();
				}
				int hour3 = time3.getHours();
				int minute3 = time3.getMinutes();
				return new TimePickerDialog(this, timePickerListener3, hour3,
						minute3, true);
		}
		return null;
	}

}
