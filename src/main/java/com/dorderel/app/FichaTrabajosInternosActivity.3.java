package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aviso;
import com.dorderel.models.Card;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.Material;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.List;

public class FichaTrabajosInternosActivity extends Activity
		implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

	private ViewPager pager;
	private ViewsAdapter viewsAdapter;
	private Aviso aviso;
	private LineaAviso linea;
	private boolean isNewAviso;
	private boolean isNewAvisoAtrapamiento;
	private boolean isNewLine;
	private Card card;
	private int page;
	private boolean isMecano;
	private boolean isBeltran;
	private boolean isMacPuarsa;
	private boolean isInyman;
	private boolean requerirLecturaInmape = false;

	/**
	 * Asks the server for the work calendar off the main thread; only a response of "1" turns the
	 * Inmape reading requirement on, and any other or null response leaves the flag as it was.
	 */
	private void checkHorarioLaboral() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... args) {
				return new SyncData(FichaTrabajosInternosActivity.this).checkCalendarioLaboral();
			}

			@Override
			protected void onPostExecute(String response) {
				if (StringUtils.isEquals(response, "1")) {
					requerirLecturaInmape = true;
				}
			}
		}.execute();
	}

	/**
	 * Per-company adjustments for a page. The first chain is else-if, so only the first matching
	 * branch runs; for example, with isMecano set, page 0 never reaches the Beltran branch. The
	 * independent ifs that follow always apply.
	 */
	private void loadPage(int position) {
		if (position == 0 && isMecano)
			ViewUtils.fillString(this, R.id.festivo, getString(R.string.guardia_anual));
		else if (Company.isLimarlift() && viewsAdapter.getPageLayoutId(position) == R.layout.avisos_edit_page7)
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_ot_array);
		else if (position == 0 && isBeltran) {
			ViewUtils.setVisibility(this, R.id.tipo_aviso_list_label, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_aviso_list, View.VISIBLE);
			ViewUtils.fillSpinner(this, R.id.tipo_aviso_list, R.array.tipoaviso_array_beltran,
					R.array.tipoaviso_array_beltran_values);
		} else if (isMacPuarsa && viewsAdapter.getPageLayoutId(position) == R.layout.avisos_edit_page7)
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_mp);
		else if (Company.isHidrolift() && position == 0) {
			ViewUtils.setVisibility(this, R.id.tipo_empresa_aviso_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_empresa_aviso, View.VISIBLE);
			ViewUtils.fillSpinner(this, R.id.tipo_empresa_aviso, R.array.tipoempresa_array_hidrolift,
					R.array.tipoempresa_array_hidrolift_values);

		} else if (Company.isKeyLift()) {
			ViewUtils.fillSpinner(this, R.id.solucion_tipo, R.array.solucion_tipo_array,
					R.array.solucion_tipo_array_values);
			ViewUtils.setSpinnerItem(this, R.id.solucion_tipo, 0);

		} else if (Company.isServipresion()) {
			ViewUtils.fillSpinner(this, R.id.solucion_tipo, R.array.spn_estado_avisos_servipresion);
			ViewUtils.setSpinnerItem(this, R.id.solucion_tipo, 0);
		} else if (Company.isEnier()) {
			ViewUtils.fillSpinner(this, R.id.motivo_finalizacion, R.array.solucion_tipo_enier_array,
					R.array.solucion_tipo_enier_array_values);
			// This selects item 0 of solucion_tipo, while the spinner filled just above is
			// motivo_finalizacion.
			ViewUtils.setSpinnerItem(this, R.id.solucion_tipo, 0);
			ViewUtils.fillSpinner(this, R.id.spPuntuacion, R.array.sp_tipo_hora_enier);
		} else if (Company.isAPM())
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_apm);
		else if (Company.isCamprubiDorderelE())
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
		else if (Company.isExcel()) {
			// Excel forces the line to unfinished with signature incidence 2 on every page load,
			// overwriting whatever the user set.
			linea.setFinalizado(false);
			linea.setIncidenciaFirma(2);
		}

		if (Company.isVilber() || Company.isExcel())
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.servicio24hVIP, View.VISIBLE);
		if (Company.isAbelift())
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.servicio, View.VISIBLE);
		if (Company.isDepablos())
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.vandalismo, View.GONE);

		// Bataller shows the vandalism action field in place of the plain vandalism field.
		if (Company.isBataller()) {
			ViewUtils.setVisibility(this, R.id.vandalismo_aviso_accion, View.VISIBLE);
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.vandalismo, View.GONE);
		}

		if (Company.isLezama()) {
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.frame_estado, View.VISIBLE);
			ViewUtils.fillSpinner(this, R.id.estado_entrada, R.array.estado_entrada_lezama_array);
			ViewUtils.fillSpinner(this, R.id.estado_salida, R.array.estado_salida_lezama_array);
		}

		if (Company.isRuiz()) {
			ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.cb_maquinas, "Cuadro Maniobra");
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.cb_foso, View.GONE);
			ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.cb_cabina, "Chasis Cabina");
		}

		if (Company.isExtinsa()) {
			ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.cb_foso, "Inicio");
			ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.cb_cabina, "Fin");
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.panel_cb, View.VISIBLE);
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.cb_cabina, View.VISIBLE);
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.cb_foso, View.VISIBLE);
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.cb_maquinas, View.GONE);
		}

		if (Company.isPortisa()) {
			ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.cb_foso, "Puerta");
			ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.cb_cabina, "Motor");
			ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.cb_maquinas, "Cuadro");
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.frame_estado, View.VISIBLE);
			ViewUtils.fillSpinner(this, R.id.estado_entrada, R.array.estado_entrada_portisa_array);
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.estado_salida, View.GONE);
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.txtSalir, View.GONE);
			ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.txtLlegar, "Estado de Puerta");
			// MOSTRAR PESTAÑA REVISIÓN
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, View.VISIBLE,
					R.id.frame_revision, R.id.frame_pendiente_hacer,
					R.id.frame_maniobra);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The model is pulled from the views and written to the database before the ids are
		// stored, so a recreated activity reloads the latest edits by id rather than from the
		// bundle.
		super.onSaveInstanceState(outState);
		updateModel();
		DataContext.getAvisos().update(linea);
		DataContext.getAvisos().update(aviso);
		outState.putInt("tab", pager.getCurrentItem());
		outState.putInt("ID_AVISO", aviso.getId());
		outState.putInt("ID_LINEA", linea.getId());
		outState.putBoolean("ISNEWAVISO", isNewAviso);
		outState.putBoolean("ISNEWLINE", isNewLine);
		outState.putBoolean("PARAM_ATRAPAMIENTO", isNewAvisoAtrapamiento);
		// The card id is stored only when a card is attached; on restore, a missing key means no
		// card.
		if (card != null)
			outState.putInt("PARAM_ID_CARD", card.getId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadServicios();
		loadModel();
		loadPageLayout(page);
	}

	/**
	 * Builds and shows the save confirmation; saving happens only from the positive button, so
	 * cancelling leaves the model unsaved.
	 */
	private void doAccept() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Inyman refreshes the model from the views first because the message choice below reads
		// linea.isCheck1(), which would otherwise hold a stale value.
		if (Company.isInyman())
			updateModel();
		// A null and an empty material list are treated alike: either one selects the "no
		// materials" warning when the line is finished.
		List<Material> materiales = linea.getMateriales();
		builder
				.setMessage(
						(Company.isInmape() || Company.isSerkiERP() || Company.isHerco() || (Company.isInyman() && linea.isCheck1()))
								? R.string.msg_grabar_trabajo_interno
								: ((linea.isFinalizado() && (materiales == null || materiales.size() == 0))
										? R.string.msg_grabar_aviso_sin_materiales
										: R.string.msg_grabar_trabajo_interno))
				.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Alandalus and Bataller route through the reminder prompt instead of
						// saving directly; Cysa adds one more confirmation before saving.
						if (Company.isAlandalus() || Company.isBataller()) {
							askForRecordatorios();
						} else {
							if (Company.isCysa())
								ConfirmSaveModel();
							else
								preSaveModel();
						}

					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void doCancel() {
		// A line with no end date is unfinished, so the user is asked before it is discarded; once
		// an end date exists, cancelling just closes the screen and keeps the stored data.
		if (linea.getFechaFin() == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.msg_cancelar_trabajo_interno).setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Discard runs before finish() so the model is dropped while this
							// activity still holds it.
							discardModel();
							setResult(RESULT_CANCELED);
							finish();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

}
