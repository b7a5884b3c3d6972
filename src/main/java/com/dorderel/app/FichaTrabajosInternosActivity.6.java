package com.dorderel.app;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Cliente;
import com.dorderel.models.Factura;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.Zona;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.TPVHelper;
import com.dorderel.utils.ViewUtils;
import java.util.Date;

public class FichaTrabajosInternosActivity extends Activity
		implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {
	private Aviso aviso;
	private Aparato aparato;
	private LineaAviso linea;
	private Zona zonaAviso;
	private boolean isVertitec;

	/**
	 * Sets labour and travel prices from the zone's rates according to the notice type and
	 * contract, then shows them; nothing happens without a factura or a zona.
	 */
	private void actualizaPreciosFacturaBidea() {
		Factura factura = linea.getFactura();
		if (factura == null || zonaAviso == null)
			return;

		// Order matters: atrapamiento wins over 24-hour service, which wins over the
		// contract-based rates; with none of these and no aparato, the existing prices are kept.
		if (aviso.isAtrapamiento()) {
			factura.setPrecioManoObra(zonaAviso.getPrecioSalRes());
			factura.setPrecioDesplazamiento(0.0);
			// Atrapamiento bills at least one labour unit, e.g. 0.5 becomes 1.0, while larger
			// quantities are left as they are.
			if (factura.getCantidadManoObra() < 1.0)
				factura.setCantidadManoObra(1.0);
		} else if (aviso.isServicio24Horas()) {
			factura.setPrecioManoObra(zonaAviso.getPrecioDespMan());
			factura.setPrecioDesplazamiento(zonaAviso.getPrecioRescGua());
		} else if (aparato != null) {
			if (StringUtils.isEquals(aparato.getTipoContrato(), getString(R.string.sin_contrato))) {
				factura.setPrecioManoObra(zonaAviso.getPrecioHorGua());
				factura.setPrecioDesplazamiento(zonaAviso.getPrecioDespGua());
			} else {
				factura.setPrecioManoObra(zonaAviso.getPrecioHorLab());
				factura.setPrecioDesplazamiento(zonaAviso.getPrecioDespLab());
			}
		}

		// Contrato "Plus": sin cargo de mano de obra ni desplazamiento
		if (aparato != null && StringUtils.isEquals(aparato.getTipoContrato(), "Plus")) {
			factura.setPrecioManoObra(0.0);
			factura.setPrecioDesplazamiento(0.0);
		}

		// The price fields are rewritten here because loadFacturacion registers no text watchers
		// on them for Bidea and Mitopu, so these values stay as computed.
		ViewUtils.setText(this, R.id.precio_mo, String.valueOf(factura.getPrecioManoObra()));
		ViewUtils.setText(this, R.id.precio_desplazamiento, String.valueOf(factura.getPrecioDesplazamiento()));
	}

	/**
	 * Copies the screen fields back into the factura, recalculates and refreshes the totals; it
	 * must run before any payment so TPVHelper receives current amounts.
	 */
	private void updateModelFacturacion() {
		Factura factura = linea.getFactura();
		if (factura == null)
			return;
		String valorPrecioMo = ViewUtils.<String>getStringView(this, R.id.precio_mo, null);
		String valorHorasMo = ViewUtils.<String>getStringView(this, R.id.cantidad_mo, null);
		String valorPrecioDesp = ViewUtils.<String>getStringView(this, R.id.precio_desplazamiento, null);
		String valorKmsDesp = ViewUtils.<String>getStringView(this, R.id.cantidad_d, null);
		
		// A null field value leaves the stored number untouched instead of overwriting it with a
		// parsed default.
		if (valorPrecioMo != null)
			factura.setPrecioManoObra(StringUtils.toDouble(valorPrecioMo));
		if (valorHorasMo != null)
			factura.setCantidadManoObra(StringUtils.toDouble(valorHorasMo));
		if (valorPrecioDesp != null)
			factura.setPrecioDesplazamiento(StringUtils.toDouble(valorPrecioDesp));
		if (valorKmsDesp != null)
			factura.setCantidadDesplazamiento(StringUtils.toDouble(valorKmsDesp));
		// Each getter's current value is passed as the default, so a missing view keeps what the
		// factura already holds.
		factura.setFacturarMaterial(ViewUtils.<Boolean>getBooleanView(this, R.id.facturar_materiales, factura.isFacturarMaterial()));
		factura.setFacturarDesplazamiento(ViewUtils.<Boolean>getBooleanView(this, R.id.facturar_desplazamiento, factura.isFacturarDesplazamiento()));
		factura.setFacturarHoras(ViewUtils.<Boolean>getBooleanView(this, R.id.facturar_mo, factura.isFacturarHoras()));
		
		if (Company.isOnLevel()) {
			EditText descCon1 = (EditText) findViewById(R.id.desc_con1);
			EditText descCon2 = (EditText) findViewById(R.id.desc_con2);
			EditText descCon3 = (EditText) findViewById(R.id.desc_con3);
			EditText descCon4 = (EditText) findViewById(R.id.desc_con4);
						
			// Empty description fields do not clear a previously stored description.
			if (!descCon1.getText().toString().isEmpty()) factura.setDesCon1(descCon1.getText().toString());
			if (!descCon2.getText().toString().isEmpty()) factura.setDesCon2(descCon2.getText().toString());
			if (!descCon3.getText().toString().isEmpty()) factura.setDesCon3(descCon3.getText().toString());
			if (!descCon4.getText().toString().isEmpty()) factura.setDesCon4(descCon4.getText().toString());
		}

		factura.setImpCon1(ViewUtils.<Double>getDoubleView(this, R.id.imp_con1, factura.getImpCon1()));
		factura.setImpCon2(ViewUtils.<Double>getDoubleView(this, R.id.imp_con2, factura.getImpCon2()));
		factura.setImpCon3(ViewUtils.<Double>getDoubleView(this, R.id.imp_con3, factura.getImpCon3()));
		factura.setImpCon4(ViewUtils.<Double>getDoubleView(this, R.id.imp_con4, factura.getImpCon4()));
		
		// Totals are recalculated only after all inputs are copied in, so they reflect every
		// edited field.
		calculaFactura();
		
		ViewUtils.setText(this, R.id.total_materiales, String.valueOf(factura.getTotalMateriales()));
		ViewUtils.setText(this, R.id.importe_mo, String.valueOf(factura.getImporteManoObra()));
		ViewUtils.setText(this, R.id.importe_d, String.valueOf(factura.getImporteDesplazamiento()));
		ViewUtils.setText(this, R.id.importe_total, String.valueOf(factura.getImporteTotal()));
		ViewUtils.setText(this, R.id.importe_total_iva, String.valueOf(factura.getImporteTotalIva()));
		
		// Vilber has no payment-method spinner in use; its free-text observations are saved
		// instead.
		if (!Company.isVilber())
			factura.setFormaPago(ViewUtils.<String>getSpinnerView(this, R.id.forma_pago, factura.getFormaPago(), Company.isVertitec()));
		else
			factura.setObservaciones(ViewUtils.<String>getStringView(this, R.id.descFac, factura.getObservaciones()));
		factura.setSituacion(ViewUtils.<String>getSpinnerView(this, R.id.situacion_factura, factura.getSituacion()));
		factura.setPagoPorMail(ViewUtils.<Boolean>getBooleanView(this, R.id.chkPagoPorMail, factura.isPagoPorMail()));
	}

	/**
	 * Fills the invoicing section from linea's factura, adapting visibility and behaviour per
	 * company; it is called again after actions that change the factura so the screen stays in
	 * step.
	 */
	private void loadFacturacion() {
		Factura factura = linea.getFactura();
		if (factura == null)
			return;

		// Vertitec fills this spinner further down from the remesas list rather than from the
		// fixed array.
		if (!Company.isVertitec())
			ViewUtils.fillSpinner(this, R.id.forma_pago, R.array.formapago_array);

		boolean isBidea = Company.isBidea() || Company.isMitopu();
		if (isBidea) {

			ViewUtils.fillSpinner(this, R.id.situacion_factura, R.array.situacion_array_bidea, R.array.situacion_array_bidea_values, false);

			// Prices are set before the fields are filled below, so the screen shows the zone
			// rates.
			actualizaPreciosFacturaBidea();
		}
		if (Company.isVilber()) {
			ViewUtils.setText(this, R.id.forma_pago_header, "Transferencia");
			ViewUtils.setVisibility(this, R.id.lbl_tipo_contrato_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.tipo_contrato_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.lbl_situacion_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.situacion_factura, View.GONE);
			
			ViewUtils.setVisibility(this, R.id.lbl_obsFac, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.descFac, View.VISIBLE);
			// A default description is set only when none exists, so text already entered is kept
			// on reload.
			if(StringUtils.isEmpty(factura.getObservaciones()))factura.setObservaciones("Facturaci\u00f3n de aviso del aparato " + getCodigoAparato());
			ViewUtils.fillString(this,  R.id.descFac, factura.getObservaciones());
			
			ViewUtils.setVisibility(this, R.id.btnNoFacturar, View.VISIBLE);
			// Clears all three billing flags in both model and checkboxes, then reloads so the
			// totals drop to match.
			ViewUtils.setOnClickListener(this, R.id.btnNoFacturar, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					factura.setFacturarMaterial(false);
					factura.setFacturarHoras(false);
					factura.setFacturarDesplazamiento(false);
					
					ViewUtils.fillBoolean(FichaTrabajosInternosActivity.this, R.id.facturar_materiales, false);
					ViewUtils.fillBoolean(FichaTrabajosInternosActivity.this, R.id.facturar_desplazamiento, false);
					ViewUtils.fillBoolean(FichaTrabajosInternosActivity.this, R.id.facturar_mo, false);
					
					loadFacturacion();
				}
			});
			
			// Estado "1" hides both payment buttons and shows the OK label, so a completed payment
			// cannot be started again.
			if(StringUtils.isEquals("1", factura.getEstadoTPV())) {
				ViewUtils.setVisibility(this, R.id.btnTPV, View.GONE);
				ViewUtils.setVisibility(this, R.id.btnTPVBizum, View.GONE);
				ViewUtils.setVisibility(this, R.id.lbl_tpv_ok, View.VISIBLE);
			}else {
				// "-" stands in for client data when there is no aparato or no stored phone
				// number.
				String clienteId = "-", telefono = "-", clienteNombre = "-";
				
				if(aparato != null) {
					clienteId = aparato.getCodigoCliente();
					clienteNombre = aparato.getNombreCliente();
					Cliente cliente = DataContext.getClientes().getByCodigo(aparato.getCodigoCliente());
					if(cliente != null && cliente.getTelefono() != null) telefono = cliente.getTelefono();
				}
				
				final TPVHelper tpv = new TPVHelper(this, factura, "A", new TPVHelper.Callback() {
					// The reference is saved at once through the linea so it is stored even if the
					// activity is left before the payment finishes.
					public void setReferencia(String ref) {factura.setReferencia(ref); DataContext.getAvisos().update(linea);}
					// A status change reloads the section, which switches to the OK label when the
					// status is "1".
					public void setEstado(String estado) {factura.setEstadoTPV(estado); loadFacturacion();}
				}, clienteId, telefono, factura.getObservaciones(), clienteNombre, factura.getTotalMateriales(), factura.getImporteManoObra(), factura.getImporteDesplazamiento());

				ViewUtils.setVisibility(this, R.id.lbl_tpv_ok, View.GONE);
				ViewUtils.setVisibility(this, R.id.btnTPV, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.btnTPVBizum, View.VISIBLE);
				ViewUtils.setOnClickListener(this, R.id.btnTPV, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The model is synchronised first so the payment sees amounts edited on
						// screen.
						updateModelFacturacion();
						tpv.pagoTPV(false);
					}
				});
				ViewUtils.setOnClickListener(this, R.id.btnTPVBizum, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateModelFacturacion();
						tpv.pagoTPV(true);
					}
				});
			}
			
			ViewUtils.setVisibility(this, R.id.chkPagoPorMail, View.VISIBLE);
		}
		if (Company.isVertitec()) {
			ViewUtils.setSpinnerAdapter(this, R.id.forma_pago, DataContext.getRemesas().getListAsArray());
			ViewUtils.fillString(this, R.id.dni, linea.getDni());
			ViewUtils.setVisibility(this, R.id.frame_facturar_mo, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_desplazamiento, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_conceptos, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
			ViewUtils.setOnClickListener(this, R.id.btnConcepto1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each concept button passes its own fixed code to showConceptos.
					showConceptos(23);
				}
			});
			ViewUtils.setOnClickListener(this, R.id.btnConcepto2, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConceptos(24);
				}
			});
			ViewUtils.setOnClickListener(this, R.id.btnConcepto3, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConceptos(25);
				}
			});
			ViewUtils.setOnClickListener(this, R.id.btnConcepto4, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConceptos(26);
				}
			});
		}
		if (Company.isOnLevel()) {
			ViewUtils.setVisibility(this, R.id.lbl_situacion_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.situacion_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_info_horas, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tvMateriales, View.GONE);
			ViewUtils.setVisibility(this, R.id.tvTotalMateriales, View.GONE);
			ViewUtils.setVisibility(this, R.id.total_materiales, View.GONE);
			ViewUtils.setVisibility(this, R.id.facturar_materiales, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_mo, View.GONE);
			ViewUtils.setVisibility(this, R.id.facturar_desplazamiento, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_conceptos, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tvCodigo1, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_Condepto1, View.GONE);
			ViewUtils.setVisibility(this, R.id.tvCodigo2, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_Condepto2, View.GONE);
			ViewUtils.setVisibility(this, R.id.tvCodigo3, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_Condepto3, View.GONE);
			ViewUtils.setVisibility(this, R.id.tvCodigo4, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_Condepto4, View.GONE);
			ViewUtils.setVisibility(this, R.id.forma_pago_header, View.GONE);
			ViewUtils.setVisibility(this, R.id.forma_pago, View.GONE);
			
		}
		
		if (aparato != null) {
			ViewUtils.setText(this, R.id.fecha_garantia, aparato.getFechaGarantia());
			ViewUtils.setText(this, R.id.tipo_contrato_factura, aparato.getTipoContrato());
		}
		
		calculaFactura();
		
		if (Company.isOnLevel()) {
			// An open job, with no end date, counts labour hours up to the current time.
			ViewUtils.fillHours(this, R.id.lbl_info_mo, linea.getFechaInicio(), (linea.getFechaFin() == null) ? new Date() : linea.getFechaFin());
			ViewUtils.fillHours(this, R.id.lbl_info_desplazamiento, linea.getFechaDesplazamiento(), linea.getFechaInicio());
		}
		
		
		ViewUtils.setText(this, R.id.total_materiales, String.valueOf(factura.getTotalMateriales()));
		ViewUtils.setText(this, R.id.precio_mo, String.valueOf(factura.getPrecioManoObra()));
		ViewUtils.setText(this, R.id.cantidad_mo, String.valueOf(factura.getCantidadManoObra()));
		ViewUtils.setText(this, R.id.importe_mo, String.valueOf(factura.getImporteManoObra()));
		ViewUtils.setText(this, R.id.precio_desplazamiento, String.valueOf(factura.getPrecioDesplazamiento()));
		ViewUtils.setText(this, R.id.cantidad_d, String.valueOf(factura.getCantidadDesplazamiento()));
		ViewUtils.setText(this, R.id.importe_d, String.valueOf(factura.getImporteDesplazamiento()));
		
		ViewUtils.fillBoolean(this, R.id.facturar_materiales, factura.isFacturarMaterial());
		ViewUtils.fillBoolean(this, R.id.facturar_desplazamiento, factura.isFacturarDesplazamiento());
		ViewUtils.fillBoolean(this, R.id.facturar_mo, factura.isFacturarHoras());
		
		ViewUtils.setText(this, R.id.importe_total, String.valueOf(factura.getImporteTotal()));
		ViewUtils.setText(this, R.id.importe_total_iva, String.valueOf(factura.getImporteTotalIva()));
		
		ViewUtils.setSpinnerItem(this, R.id.forma_pago, factura.getFormaPago(), Company.isVertitec());
		ViewUtils.setSpinnerItem(this, R.id.situacion_factura, factura.getSituacion());
		
		// Bidea and Mitopu prices come from the zone, so only other companies react to edits of
		// the price fields.
		if (!isBidea) {
			ViewUtils.setTextChangedWatcher(this, R.id.precio_mo, watcher);
			ViewUtils.setTextChangedWatcher(this, R.id.precio_desplazamiento, watcher);
		}
		ViewUtils.setTextChangedWatcher(this, R.id.cantidad_mo, watcher);
		ViewUtils.setTextChangedWatcher(this, R.id.cantidad_d, watcher);
		
		ViewUtils.fillString(this, R.id.codigo_con1, factura.getCodCon1());
		ViewUtils.fillString(this, R.id.desc_con1, factura.getDesCon1());
		ViewUtils.fillDouble(this, R.id.imp_con1, factura.getImpCon1(), true);
		ViewUtils.setTextChangedWatcher(this, R.id.imp_con1, watcher);
		
		ViewUtils.fillString(this, R.id.codigo_con2, factura.getCodCon2());
		ViewUtils.fillString(this, R.id.desc_con2, factura.getDesCon2());
		ViewUtils.fillDouble(this, R.id.imp_con2, factura.getImpCon2(), true);
		ViewUtils.setTextChangedWatcher(this, R.id.imp_con2, watcher);
		
		ViewUtils.fillString(this, R.id.codigo_con3, factura.getCodCon3());
		ViewUtils.fillString(this, R.id.desc_con3, factura.getDesCon3());
		ViewUtils.fillDouble(this, R.id.imp_con3, factura.getImpCon3(), true);
		ViewUtils.setTextChangedWatcher(this, R.id.imp_con3, watcher);
		
		ViewUtils.fillString(this, R.id.codigo_con4, factura.getCodCon4());
		ViewUtils.fillString(this, R.id.desc_con4, factura.getDesCon4());
		ViewUtils.fillDouble(this, R.id.imp_con4, factura.getImpCon4(), true);
		ViewUtils.setTextChangedWatcher(this, R.id.imp_con4, watcher);
		
		ViewUtils.fillBoolean(this, R.id.chkPagoPorMail, factura.isPagoPorMail());
		
		// When the line has an end date, the checkbox and hour-calculation listeners are not
		// registered, so those controls do not update the model.
		if (!(linea.getFechaFin() == null)) return;	
		ViewUtils.setOnClickListener(this, R.id.facturar_materiales, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateModelFacturacion();
			}
		});
		ViewUtils.setOnClickListener(this, R.id.facturar_desplazamiento, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateModelFacturacion();
			}
		});
		ViewUtils.setOnClickListener(this, R.id.facturar_mo, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateModelFacturacion();
			}
		});
		ViewUtils.setOnClickListener(this, R.id.btnCalcularHoras, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry time, when present, takes precedence over the start time, and with no
				// exit time the current time is used.
				Date FechaInicio = linea.getFechaEntrada() != null ? linea.getFechaEntrada() : linea.getFechaInicio();
				Date FechaFin = linea.getFechaSalida() != null ? linea.getFechaSalida() : new Date();
				
				double horas = StringUtils.getNumHoras(FechaInicio, FechaFin);
				// Same one-hour minimum for atrapamiento as in the Bidea price logic.
				if ((Company.isBidea() || Company.isMitopu()) && horas < 1 && aviso.isAtrapamiento())
					horas = 1;
				Factura factura = linea.getFactura();
				if (factura != null)
					factura.setCantidadManoObra(horas);
				ViewUtils.setText(FichaTrabajosInternosActivity.this, R.id.cantidad_mo, String.valueOf(horas));
			}
		});
		ViewUtils.setOnClickListener(this, R.id.btnCalcularHorasD, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date FechaInicio = linea.getFechaEntrada() != null ? linea.getFechaEntrada() : linea.getFechaInicio();
				Date FechaFin = linea.getFechaDesplazamiento();

				// Travel time runs from the travel start to the entry time, or to the start time
				// when there is no entry; the arguments are in reverse order to the labour
				// calculation.
				double horas = StringUtils.getNumHoras(FechaFin, FechaInicio);
				Factura factura = linea.getFactura();
				if (factura != null)
					factura.setCantidadDesplazamiento(horas);
				ViewUtils.setText(FichaTrabajosInternosActivity.this, R.id.cantidad_d, String.valueOf(horas));
			}
		});
	}
}
