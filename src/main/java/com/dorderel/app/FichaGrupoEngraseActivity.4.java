package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Engrase;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.Material;
import com.dorderel.models.User;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.List;

public class FichaGrupoEngraseActivity extends Activity {

	/**
	 * Request codes for startActivityForResult. They have to stay distinct from each other and
	 * from any codes passed to showConceptos.
	 */
	private static final int SELECCION_COTIZACION = 14;

	private static final int EDICION_FECHAINICIO = 995;
	private static final int EDICION_FECHAFIN = 996;

	private static final String TAG = "FichaGrupoEngrase";
	private GrupoEngrase grupo;
	private boolean isRamaseGava = false;

	private Aparato primerAparato;

	private void loadModelMalift() {
		ViewUtils.setVisibility(this, R.id.lb_fecha_inicio, View.GONE);
		ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
		ViewUtils.setVisibility(this, R.id.lb_fecha_fin, View.GONE);
		ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
		ViewUtils.setVisibility(this, R.id.lb_fecha_desplazamiento, View.GONE);
		ViewUtils.setVisibility(this, R.id.fecha_desplazamiento, View.GONE);
	}

	public void loadModelPortes() {
		// 8 is View.GONE. The Portes model hides amount, payment method, floor and the PDA part
		// number.
		ViewUtils.setVisibility(this, R.id.importe_label, 8);
		ViewUtils.setVisibility(this, R.id.importe, 8);
		ViewUtils.setVisibility(this, R.id.forma_cobro_frame, 8);
		ViewUtils.setVisibility(this, R.id.piso_firmante, 8);
		ViewUtils.setVisibility(this, R.id.piso_label, 8);
		ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, 8);
		ViewUtils.setVisibility(this, R.id.num_parte_pda, 8);
	}

	private void loadModelOmegaTarraco() {
		ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, 8);
		ViewUtils.setVisibility(this, R.id.num_parte_pda, 8);
	}

	private void loadModelImca() {
		ViewUtils.setVisibility(this, R.id.piso_label, View.GONE);
		ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
		ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
	}

	private void loadModelYelamos() {
		ViewUtils.setVisibility(this, R.id.frame_cotizacion, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.cotizacion_lbl, View.VISIBLE);
		ViewUtils.fillString(this, R.id.cotizacion, grupo.getCotizacion());
		ViewUtils.setOnClickListener(this, R.id.btn_cotizacion, v -> {
			Intent intent = new Intent(FichaGrupoEngraseActivity.this, CotizacionesList.class);
			intent.putExtra("CODIGO_APARATO", getFirstAparato().getCodigoAparato());
			startActivityForResult(intent, SELECCION_COTIZACION);
		});
	}

	private void loadModelAisdel() {
		ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
		ViewUtils.fillString(this, R.id.kms_parte, grupo.getKmsParte());

		ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento, View.VISIBLE);

		// frame_kms_parte was made visible and filled above, but this later call hides it again.
		// The GONE set here is what stays on screen.
		ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.GONE);
		ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);

		ViewUtils.setText(this, R.id.lbl_horas_funcionamiento, "Nº Horas");
		ViewUtils.setText(this, R.id.piso_label, "Cargo");
		ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, grupo.getHorasFuncionamiento(), false);

		if (Company.isImeleva()) {
			ViewUtils.setVisibility(this, R.id.cbSegundooperario, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cbSegundooperario, grupo.isSegundoOperario());
			ViewUtils.setVisibility(this, R.id.cbMediaDieta, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cbMediaDieta, grupo.isMediaDieta());
			ViewUtils.setVisibility(this, R.id.cbUsaPlataforma, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cbUsaPlataforma, grupo.isUsaPlataforma());
		}
	}

	private void loadModelCCMedico() {
		ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
		ViewUtils.fillString(this, R.id.kms_parte, grupo.getKmsParte());

		ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento, View.GONE);

		// As in the Aisdel model, this later call leaves the kms frame hidden even though it was
		// filled just above.
		ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.GONE);
		ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);

		ViewUtils.setText(this, R.id.piso_label, "Cargo");
		ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, grupo.getHorasFuncionamiento(), false);
	}

	private void enableModificarFechasFirma() {
		ViewUtils.setOnClickListener(this, R.id.fecha_inicio, view -> ViewUtils.showDateTime(FichaGrupoEngraseActivity.this, grupo.getFechaInicio(), EDICION_FECHAINICIO));
		ViewUtils.setOnClickListener(this, R.id.fecha_fin, view -> {
			// For Durango the end date cannot be picked while any maintenance in the group is
			// pending, so signing waits for all of them.
			if (Company.isDurango() && this.hasEngrasesPending()) {
				Toast.makeText(FichaGrupoEngraseActivity.this, "No se han realizado todos los mantenimientos del grupo.", Toast.LENGTH_LONG).show();
			} else
				ViewUtils.showDateTime(FichaGrupoEngraseActivity.this, grupo.getFechaFin(), EDICION_FECHAFIN);
		});
	}

	/**
	 * Durango and CORCAN keep the group's own start date untouched.
	 */
	private void fillFechaInicioFromLineasEngrase() {
		if (!Company.isDurango() && !Company.isCORCAN()) {
			List<LineaEngrase> lineasE = DataContext.getGrupoEngrases().getLineasGrupo(this.grupo);
			if (lineasE != null && !lineasE.isEmpty()) {
				for (LineaEngrase le : lineasE) {
					// Adelanta la fecha de inicio del grupo a la de la línea más temprana
					if (le.getFechaInicio() != null && this.grupo.getFechaInicio() != null && le.getFechaInicio().before(this.grupo.getFechaInicio())) {
						this.grupo.setFechaInicio(le.getFechaInicio());
					}
				}
			}
		}

	}

	private void fillFechaFinFromLineasEngrase() {
		List<LineaEngrase> lineasE = DataContext.getGrupoEngrases().getLineasGrupo(this.grupo);
		if (lineasE != null && !lineasE.isEmpty()) {
			// Uses the device's default locale and time zone, so the text shown differs between
			// devices.
			DateFormat supportedFormat = DateFormat.getDateTimeInstance();
			// Each line with an end date overwrites the field, so the last such line in list order
			// wins, not the latest date. The group's own end date is not changed here.
			for (LineaEngrase le : lineasE) {
				if (le.getFechaFin() != null) {
					ViewUtils.fillString(this, R.id.fecha_fin, supportedFormat.format(le.getFechaFin()));
				}
			}
		}
	}

	private void loadModelNexoted() {
		// The payment panel is shown only when the first equipment resolves, but the material
		// totals are shown either way.
		this.primerAparato = getFirstAparato();
		if (this.primerAparato != null) {
			// 0 is View.VISIBLE.
			ViewUtils.setVisibility(this, R.id.panel_info_pago, 0);
			ViewUtils.setText(this, R.id.forma_de_pago, this.primerAparato.getFormaPagoDescripcion());
			ViewUtils.setText(this, R.id.remesa, this.primerAparato.getRemesaDescripcion());
			ViewUtils.setText(this, R.id.importe_mto, String.valueOf(this.primerAparato.getImporteMantenimiento()));
		}
		ViewUtils.setVisibility(this, R.id.total_materiales_text, 0);
		ViewUtils.setVisibility(this, R.id.total_materiales, 0);
		ViewUtils.setVisibility(this, R.id.total_materiales_iva_text, 0);
		ViewUtils.setVisibility(this, R.id.total_materiales_iva, 0);
		ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
		ViewUtils.setVisibility(this, R.id.frame_desplazamiento, View.GONE);

		// CALCULAR IMPORTE TOTAL DE MATERIALES DEL GRUPO
		calculaPrecioNexoted();
	}

	/**
	 * Returns null when there is no group, no engrases, or a null first engrase. The lookup uses
	 * only the first engrase's equipment code.
	 */
	private Aparato getFirstAparato() {
		if (grupo != null && grupo.getEngrases() != null && !grupo.getEngrases().isEmpty()) {
			Engrase e = grupo.getEngrases().get(0);
			if (e == null) {
				return null;
			}
			return DataContext.getAparatos().getByCodigoAparato(e.getCodigoAparato());
		}

		return null;
	}

	private void loadModelScoteclift() {
		ViewUtils.setText(FichaGrupoEngraseActivity.this, R.id.textView1, this.getString(R.string.info_grupo_engrase2));
		// Swaps the spinner options for the Scoteclift list before selecting the stored incidence.
		// Without a group, the first option stays selected.
		ViewUtils.fillSpinner(FichaGrupoEngraseActivity.this, R.id.incidencia_firma, R.array.incidencia_firma_array_scoteclift);

		if (this.grupo != null) {
			ViewUtils.setSpinnerItem(FichaGrupoEngraseActivity.this, R.id.incidencia_firma, this.grupo.getIncidenciaFirma());
		}
	}

	private void loadModelAsmen() {
		ViewUtils.setVisibility(this, R.id.frame_envio_partes_mail, View.GONE);
	}

	private void loadModelMelco() {
		// Any failure filling the Melco spinner is only logged, so the screen still loads without
		// a preselected incidence.
		try {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_melco);
			ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, grupo.getIncidenciaFirma());
		} catch (Exception ex) {
			Log.i(TAG, "loadModelMelco: Exception " + ex);
		}
	}

	// RETEC
	private void calculaPrecioRetec() {
		ViewUtils.setVisibility(this, R.id.importe_label, 0);
		ViewUtils.setVisibility(this, R.id.importe, 0);

		double importeMateriales = 0.0;
		List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
		// getLineasGrupo must return a list, not null. A line whose materials list is null adds
		// nothing.
		for (LineaEngrase linea : lineas) {
			double importeTotal = 0;
			List<Material> materiales = DataContext.getMateriales().getByIdLineaEngrase(linea.getId());
			if (materiales != null) {
				for (Material m : materiales) {
					importeTotal = importeTotal + m.getImporte();
				}
				importeMateriales = importeMateriales + importeTotal;
			}
		}
		// Importe con IVA (21%)
		if (Company.isGomezHidalgo()) {
			BigDecimal impMaterialesDecimal = new BigDecimal((importeMateriales * 1.21));
			importeMateriales = impMaterialesDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
		} else {
			importeMateriales = importeMateriales * 1.21;
		}
		ViewUtils.fillDouble(this, R.id.importe, importeMateriales, false);
		// The amount is still computed and filled for RPA Automatismos, then hidden.
		if (Company.isRpaAutmatismos()) {
			ViewUtils.setVisibility(this, R.id.importe_label, 8);
			ViewUtils.setVisibility(this, R.id.importe, 8);
		}
	}

	private void calculaPrecioNexoted() {
		double importeMateriales = 0.0;
		List<LineaEngrase> lineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
		for (LineaEngrase linea : lineas) {
			double importeTotal = 0;
			List<Material> materiales = DataContext.getMateriales().getByIdLineaEngrase(linea.getId());
			if (materiales != null) {
				for (Material m : materiales) {
					importeTotal = importeTotal + m.getImporte();
				}
				importeMateriales = importeMateriales + importeTotal;
			}
		}
		// The net total is shown before VAT. The same sum times 1.21, rounded to two decimals
		// HALF_UP, goes to the VAT field.
		ViewUtils.fillDouble(this, R.id.total_materiales, importeMateriales, false);
		BigDecimal impMaterialesDecimal = new BigDecimal((importeMateriales * 1.21));
		importeMateriales = impMaterialesDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
		ViewUtils.fillDouble(this, R.id.total_materiales_iva, importeMateriales, false);
	}

	private void askCuestionario() {

		final CharSequence[] items = {getString(R.string.si), getString(R.string.no)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(R.string.realizar_cuesionario);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) // SI
				{
					// A new questionnaire is fetched only while the group is unsigned and has
					// none, or only the "NO"/"EMAIL" markers set by earlier answers. A signed
					// group keeps whatever id it has.
					if (grupo.getFechaFin() == null && (StringUtils.isEmpty(grupo.getCuestionarioId()) || StringUtils.isEquals(grupo.getCuestionarioId(), "NO") || StringUtils.isEquals(grupo.getCuestionarioId(), "EMAIL"))) {
						// GET Cuestionario
						String cuestionarioid = DataContext.getCuestionario().getActiveCuestionarioIdByTipo("E", "C");
						grupo.setCuestionarioId(cuestionarioid);
					}

					if (!StringUtils.isEmpty(grupo.getCuestionarioId())) {
						Intent intent = new Intent(FichaGrupoEngraseActivity.this, FichaCuestionarioActivity.class);
						Bundle extras = new Bundle();
						extras.putInt("ID", grupo.getId());
						extras.putString("CUESTIONARIOID", grupo.getCuestionarioId());
						extras.putString("TIPO", "E");
						extras.putString("DESTINATARIO", "C");
						// READONLY si esta firmado
						extras.putBoolean("PARAM_READONLY", grupo.getFechaFin() == null ? false : true);
						intent.putExtras(extras);
						startActivity(intent);
					} else {
						Toast.makeText(FichaGrupoEngraseActivity.this, "No hay ningún cuestionario activo!", Toast.LENGTH_LONG).show();
					}
				} else if (item == 1) // NO
				{
					grupo.setCuestionarioId("NO");
				} else
				{
					grupo.setCuestionarioId("EMAIL");
				}
			}
		});

		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * This copies view values into grupo. Each getter's last argument is the fallback used when
	 * the view gives no value, so fields that are not on screen keep what is stored.
	 */
	private void updateModel() {
		grupo.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, grupo.isFinalizado()));
		grupo.setFirmante(ViewUtils.getStringView(this, R.id.firmante, grupo.getFirmante()));
		grupo.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, grupo.getPisoFirmante()));

		// SI NO TIENE FECHA DE FIN, CAPTURAMOS EL VALOR DEL SPINNER
		if (this.grupo.getFechaFin() == null || Company.isTeide() || Company.isDurango()) {
			grupo.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, grupo.getIncidenciaFirma()));
		}

		// Se completa el valor de Email
		{
			grupo.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, grupo.getEmailPDA()));
		}

		{
			grupo.setImprimirFotos(ViewUtils.getBooleanView(this, R.id.imprimir_fotos, grupo.isImprimirFotos()));
		}
		// The part number is the first equipment code followed by the start month. getMonth is
		// zero based, hence the +1. Example: code "A12" in March gives "A123". This needs at least
		// one engrase and a non-null start date.
		if (Company.isAsvall()) {
			grupo.setNumPartePDAGrupo(grupo.getEngrases().get(0).getCodigoAparato() + (grupo.getFechaInicio().getMonth() + 1));
		} else
			grupo.setNumPartePDAGrupo(ViewUtils.getStringView(this, R.id.num_parte_pda, grupo.getNumPartePDAGrupo()));

		// The second operator is only taken from the spinner while none is stored, so later saves
		// keep the first choice.
		if (grupo.getCodigoOperario2() == null) {
			User spOperario2 = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2);
			grupo.setCodigoOperario2(spOperario2 == null ? null : spOperario2.getUsername());
		}

		if (Company.isSerki()) {
			grupo.setCesion(ViewUtils.getBooleanView(this, R.id.cesion, grupo.isCesion()));
		}

		{
			grupo.setCheck1(ViewUtils.getBooleanView(this, R.id.check1, grupo.isCheck1()));
		}
		// ASVALL SOLO PONE COMO FIRMANTE SELLO SI ESTÁ MARCADO EL CHECK.
		if (Company.isAsvall() && grupo.isCheck1() && StringUtils.isEmpty(grupo.getFirmante())) {
			grupo.setFirmante("Sello");
		}

		// Concepto del grupo
		if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla() || Company.isSoler() || Company.isLaplana()
				|| Company.isAPM() || Company.isOctavio()) {
			grupo.setDescripcionConcepto(ViewUtils.getStringView(this, R.id.concepto, grupo.getDescripcionConcepto()));
		}
		
		// Kilometres are read here only for Ramase Gava. Aisdel and CC Medico read them in their
		// own update methods.
		if(isRamaseGava){
			grupo.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte, grupo.getKmsParte()));
		}

		if (Company.isAPM() || Company.isVilber() || Company.isDuplex()) {
			// Unlike the other fields, an empty view falls back to "" rather than to the stored
			// value.
			grupo.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.calidad_de_text, ""));
		}

		{
			grupo.setDni(ViewUtils.getStringView(this, R.id.dni, grupo.getDni()));
		}
		{
			grupo.setObservacionesFacturacion(ViewUtils.getStringView(this, R.id.descFac, grupo.getObservacionesFacturacion()));
		}

		if (Company.isPlamber() || Company.isSolver() || Company.isABA()) {
			grupo.setEnviarPorEmail(ViewUtils.getBooleanView(this, R.id.enviarPorEmail, grupo.isEnviarPorEmail()));
		} else if (Company.isBaseRetec()) {
			grupo.setFormaCobro(ViewUtils.getSpinnerView(this, R.id.forma_cobro, grupo.getFormaCobro()));
		} else if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
			grupo.setHorasFacturableTrabajo(ViewUtils.getDoubleView(this, R.id.num_horas_trabajo, grupo.getHorasFacturableTrabajo()));
			grupo.setHorasFacturableDesplazamiento(ViewUtils.getDoubleView(this, R.id.num_horas_desplazamiento, grupo.getHorasFacturableDesplazamiento()));
			grupo.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.num_horas_funcionamiento, grupo.getHorasFuncionamiento()));
		}

		if (Company.isSerkiERP() || Company.isNeuliftInmape()) {
			grupo.setNoRealizable(ViewUtils.getBooleanView(this, R.id.cbnorealizable, grupo.isNoRealizable()));
			grupo.setObsNoRealizable(ViewUtils.getStringView(this, R.id.etnorealizable, grupo.getObsNoRealizable()));
		}
		if (Company.isJaDelCampo()) {
			grupo.setRecursoPreventivo(ViewUtils.getBooleanView(this, R.id.recurso_preventivo, grupo.isRecursoPreventivo()));
		}

		// Melco reads the incidence again here, whatever the end date check above decided.
		if (Company.isMelco()) {
			updateModelMelco();
		} else if (Company.isAisdel() || Company.isBaseAisdel()) {
			updateModelAisdel();
		} else if (Company.isCCMedico()) {
			updateModelCCMedico();
		} else if (Company.isYelamos()) {
			updateModelYelamos();
		}
	}

	private void updateModelYelamos() {
		grupo.setCotizacion(ViewUtils.getStringView(this, R.id.cotizacion, grupo.getCotizacion()));
	}

	private void updateModelAisdel() {
		grupo.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte, grupo.getKmsParte()));
		grupo.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.num_horas_funcionamiento, grupo.getHorasFuncionamiento()));
		if (Company.isImeleva()) {
			grupo.setSegundoOperario(ViewUtils.getBooleanView(this, R.id.cbSegundooperario, grupo.isSegundoOperario()));
			grupo.setMediaDieta(ViewUtils.getBooleanView(this, R.id.cbMediaDieta, grupo.isMediaDieta()));
			grupo.setUsaPlataforma(ViewUtils.getBooleanView(this, R.id.cbUsaPlataforma, grupo.isUsaPlataforma()));
		}
		// The field is disabled after its value has been read, so the read above still takes the
		// user's input.
		if (Company.isImeleva() || Company.isCORCAN()) {
			ViewUtils.setEnabled(this, R.id.num_horas_funcionamiento, false);
		}
	}

	private void updateModelCCMedico() {
		grupo.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte, grupo.getKmsParte()));
	}

	private void updateModelMelco() {
		grupo.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, grupo.getIncidenciaFirma()));
	}

	private void showConceptos(int edicionLinea) {
		Intent intent = new Intent(this, ConceptosList.class);
		startActivityForResult(intent, edicionLinea);
	}
}
