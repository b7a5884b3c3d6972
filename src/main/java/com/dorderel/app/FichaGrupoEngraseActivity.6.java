package com.dorderel.app;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Cliente;
import com.dorderel.models.Engrase;
import com.dorderel.models.Factura;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.TPVHelper;
import com.dorderel.utils.ViewUtils;
import java.util.Date;

public class FichaGrupoEngraseActivity extends Activity {

	private GrupoEngrase grupo;
	private boolean isVertitec;
	private Aparato primerAparato;

	/**
	 * Fills the invoice section of the screen for the group's invoice and does nothing when the
	 * group has no invoice. Several listeners below call this method again so the screen is
	 * rebuilt from the model. For that reason, each step here has to be safe to repeat.
	 */
	private void loadFacturacion() {

		final Factura factura = grupo.getFactura();
		if (factura == null)
			return;

		if (!Company.isVertitec())
			ViewUtils.fillSpinner(this, R.id.forma_pago, R.array.formapago_array);
		if(Company.isBidea() || Company.isMitopu()){
			ViewUtils.fillSpinner(this, R.id.situacion_factura, R.array.situacion_array_bidea);
		}
		if (Company.isVilber()) {
			ViewUtils.setVisibility(this, R.id.lbl_tipo_contrato_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.tipo_contrato_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.lbl_situacion_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.situacion_factura, View.GONE);
			ViewUtils.setText(this, R.id.forma_pago_header, "Transferencia");
			ViewUtils.setVisibility(this, R.id.lbl_obsFac, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.descFac, View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			// Observaciones por defecto: una línea por cada engrase del grupo
			if(StringUtils.isEmpty(factura.getObservaciones())) {
				if (grupo.getEngrases() != null) {

					for (Engrase engrase : grupo.getEngrases()) {
						sb.append("Engrase del mes ");
						sb.append(engrase.getMes());
						sb.append(" del aparato ");
						sb.append(engrase.getCodigoAparato());
						sb.append("\n");
					}
				}
				factura.setObservaciones(sb.toString());
			}
			ViewUtils.fillString(this, R.id.descFac, factura.getObservaciones());
			ViewUtils.setVisibility(this, R.id.btnNoFacturar, View.VISIBLE);
			ViewUtils.setOnClickListener(this, R.id.btnNoFacturar, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					factura.setFacturarMaterial(false);
					factura.setFacturarHoras(false);
					factura.setFacturarDesplazamiento(false);
					ViewUtils.fillBoolean(FichaGrupoEngraseActivity.this, R.id.facturar_materiales, false);
					ViewUtils.fillBoolean(FichaGrupoEngraseActivity.this, R.id.facturar_desplazamiento, false);
					ViewUtils.fillBoolean(FichaGrupoEngraseActivity.this, R.id.facturar_mo, false);
					// The model flags are cleared first, then the screen is rebuilt. The travel
					// checkbox is set to false again on every rebuild, whatever the flag says.
					loadFacturacion();
				}
			});

			String codigoCliente = "-";
			String movil = "-";
			String nombreCliente = "-";
			// An invoice whose TPV state is "1" hides both payment buttons and shows the
			// confirmation label instead. In every other state a new helper is created on each
			// rebuild, with the customer taken from the device of the first engrase. When no
			// device or customer is found, the code, name and mobile are passed as "-".
			if(StringUtils.isEquals("1",factura.getEstadoTPV())){
				ViewUtils.setVisibility(this, R.id.btnTPV, View.GONE);
				ViewUtils.setVisibility(this, R.id.btnTPVBizum, View.GONE);
				ViewUtils.setVisibility(this, R.id.lbl_tpv_ok, View.VISIBLE);
			}else {
				if (grupo.getEngrases() != null && !grupo.getEngrases().isEmpty()) {
					Aparato aparato = DataContext.getAparatos().getByCodigoAparato(grupo.getEngrases().get(0).getCodigoAparato());
					if(aparato != null) {
						Cliente cliente = DataContext.getClientes().getByCodigo(aparato.getCodigoCliente());
						codigoCliente = aparato.getCodigoCliente();
						nombreCliente = aparato.getNombreCliente();
						if (cliente != null) {
							movil = cliente.getTelefono();
						}
					}
				}

				final TPVHelper tpv = new TPVHelper(this, factura, "E", new TPVHelper.Callback() {
					@Override
					public void setReferencia(String referencia) {
						// The reference is saved by updating the whole group, since the invoice is
						// reached through it.
						factura.setReferencia(referencia);
						DataContext.getGrupoEngrases().update(grupo);
					}

					@Override
					public void setEstado(String estado) {
						factura.setEstadoTPV(estado);
						// A change of state rebuilds the screen, and that is how state "1" comes
						// to hide the payment buttons.
						loadFacturacion();
					}
				},codigoCliente,movil,factura.getObservaciones(),nombreCliente,
						factura.getTotalMateriales(),factura.getImporteManoObra(),factura.getImporteDesplazamiento());
				ViewUtils.setVisibility(this, R.id.btnTPV, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.btnTPVBizum, View.VISIBLE);
				ViewUtils.setOnClickListener(this, R.id.btnTPV, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The screen values are copied into the invoice before paying, so the
						// helper sees the latest observations and flags. The amounts themselves
						// were already passed to its constructor when the screen was built.
						updateModelFacturacion();
						tpv.pagoTPV(false);
					}
				});
				ViewUtils.setOnClickListener(this, R.id.btnTPVBizum, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						updateModelFacturacion();
						tpv.pagoTPV(true);
					}
				});
			}

			ViewUtils.setVisibility(this, R.id.chkPagoPorMail, View.VISIBLE);
		}

		if (Company.isVertitec()) {
			ViewUtils.setSpinnerAdapter(this, R.id.forma_pago, DataContext.getRemesas().getListAsArray());
			ViewUtils.fillString(this, R.id.dni, grupo.getDni());
			ViewUtils.setVisibility(this, R.id.frame_facturar_mo,View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_desplazamiento, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_conceptos,View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
			ViewUtils.setOnClickListener(this, R.id.btnConcepto1, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showConceptos(8);
				}
			});
			ViewUtils.setOnClickListener(this, R.id.btnConcepto2, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showConceptos(9);
				}
			});
			ViewUtils.setOnClickListener(this, R.id.btnConcepto3, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showConceptos(10);
				}
			});
			ViewUtils.setOnClickListener(this, R.id.btnConcepto4, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showConceptos(11);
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
			ViewUtils.setVisibility(this, R.id.frame_facturar_mo,View.GONE);
			ViewUtils.setVisibility(this, R.id.facturar_desplazamiento, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_conceptos,View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tvCodigo1,View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_Condepto1,View.GONE);
			ViewUtils.setVisibility(this, R.id.tvCodigo2,View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_Condepto2,View.GONE);
			ViewUtils.setVisibility(this, R.id.tvCodigo3,View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_Condepto3,View.GONE);
			ViewUtils.setVisibility(this, R.id.tvCodigo4,View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_Condepto4,View.GONE);
			ViewUtils.setVisibility(this, R.id.forma_pago_header,View.GONE);
			ViewUtils.setVisibility(this, R.id.forma_pago,View.GONE);

		}

		// Shown for every company, after the company-specific blocks above have hidden their
		// parts.
		ViewUtils.setVisibility(this, R.id.frame_facturar_mto,View.VISIBLE);//Se asegura de que se vea el frame


		// The first device is looked up only once and then kept in the field for later rebuilds.
		if (primerAparato == null)
			primerAparato = getFirstAparato();
		if (primerAparato != null) {
			ViewUtils.setText(this, R.id.fecha_garantia, primerAparato.getFechaGarantia());
			ViewUtils.setText(this, R.id.tipo_contrato_factura, primerAparato.getTipoContrato());

			// Inicialmente se toman los datos de facturación del cliente.
			if (StringUtils.isEmpty(factura.getFormaPago())) {
				Cliente cliente = DataContext.getClientes().getByCodigo(primerAparato.getCodigoCliente());
				if (cliente != null) {
					ViewUtils.setSpinnerItem(this, R.id.forma_pago, cliente.getCodigoRemesaMto(), Company.isVertitec());
					factura.setDtoMat(cliente.getDtoMat());
					factura.setPorIva(cliente.getPorIva());
				}
			}
		}

		// The totals are recalculated before the amounts are written to the views below, so the
		// screen shows the values the checkboxes imply.
		calculaFactura();

		if(Company.isOnLevel()) {
			// While the group is still open, the labour hours shown run up to the current time.
			if(grupo.getFechaFin() != null)
				ViewUtils.fillHours(this, R.id.lbl_info_mo, grupo.getFechaInicio(), grupo.getFechaFin());
			else
				ViewUtils.fillHours(this, R.id.lbl_info_mo, grupo.getFechaInicio(), new Date());
			ViewUtils.fillHours(this, R.id.lbl_info_desplazamiento, grupo.getFechaDesplazamiento(), grupo.getFechaInicio());
		}

		ViewUtils.setText(this, R.id.total_materiales, String.valueOf(factura.getTotalMateriales()));
		ViewUtils.setText(this, R.id.precio_mo, String.valueOf(factura.getPrecioManoObra()));
		ViewUtils.setText(this, R.id.cantidad_mo, String.valueOf(factura.getCantidadManoObra()));
		ViewUtils.setText(this, R.id.importe_mo, String.valueOf(factura.getImporteManoObra()));
		ViewUtils.setText(this, R.id.precio_desplazamiento, String.valueOf(factura.getPrecioDesplazamiento()));
		ViewUtils.setText(this, R.id.cantidad_d, String.valueOf(factura.getCantidadDesplazamiento()));
		ViewUtils.setText(this, R.id.importe_d, String.valueOf(factura.getImporteDesplazamiento()));
		ViewUtils.fillBoolean(this, R.id.facturar_materiales, factura.isFacturarMaterial());
		ViewUtils.fillBoolean(this, R.id.facturar_desplazamiento, false);
		ViewUtils.fillBoolean(this, R.id.facturar_mo, factura.isFacturarHoras());
		ViewUtils.fillBoolean(this, R.id.facturar_mto, factura.isFacturarMto());
		ViewUtils.setText(this, R.id.importe_total, String.valueOf(factura.getImporteTotal()));
		ViewUtils.setSpinnerItem(this, R.id.forma_pago, factura.getFormaPago(), Company.isVertitec());
		ViewUtils.setSpinnerItem(this, R.id.situacion_factura, factura.getSituacion());
		ViewUtils.setTextChangedWatcher(this, R.id.precio_mo, watcher);
		ViewUtils.setTextChangedWatcher(this, R.id.cantidad_mo, watcher);
		ViewUtils.setTextChangedWatcher(this, R.id.precio_desplazamiento, watcher);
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

		// The edit listeners and the hour calculators are attached only while the group has no end
		// date. This matches calculaFactura, which stops recalculating once the group is closed.
		if (grupo.getFechaFin() == null) {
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
			ViewUtils.setOnClickListener(this, R.id.facturar_mto, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateModelFacturacion();
				}
			});
			ViewUtils.setOnClickListener(this, R.id.btnCalcularHoras, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entry time falls back to the start date and the exit time falls back to
					// the current time. The result is stored in the invoice and shown, but the
					// totals are not recalculated here.
					Date fechaEntrada = grupo.getFechaEntrada() != null ? grupo.getFechaEntrada() : grupo.getFechaInicio();
					Date fechaSalida = grupo.getFechaSalida() != null ? grupo.getFechaSalida() : new Date();
					double horas = StringUtils.getNumHoras(fechaEntrada, fechaSalida);
					Factura factura = grupo.getFactura();
					if (factura != null)
						factura.setCantidadManoObra(horas);
					ViewUtils.setText(FichaGrupoEngraseActivity.this, R.id.cantidad_mo, String.valueOf(horas));
				}
			});
			ViewUtils.setOnClickListener(this, R.id.btnCalcularHorasD, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Date fechaEntrada = grupo.getFechaEntrada() != null ? grupo.getFechaEntrada() : grupo.getFechaInicio();
					Date fechaSalida = grupo.getFechaDesplazamiento();
					// The travel hours run from the travel date to the entry time, so the
					// arguments are in the reverse order to the labour case above.
					double horas = StringUtils.getNumHoras(fechaSalida, fechaEntrada);
					Factura factura = grupo.getFactura();
					if (factura != null)
						factura.setCantidadDesplazamiento(horas);
					ViewUtils.setText(FichaGrupoEngraseActivity.this, R.id.cantidad_d, String.valueOf(horas));
				}
			});
		}
	}

	/**
	 * Copies what is on screen back into the invoice and recalculates it. The price and quantity
	 * fields are parsed only when the view returns text. Checkboxes, concept amounts and spinners
	 * fall back to the value already on the invoice.
	 */
	private void updateModelFacturacion() {
		final Factura factura = grupo.getFactura();
		if (factura == null)
			return;

		String precioMo = ViewUtils.getStringView(this, R.id.precio_mo, null);
		String cantidadMo = ViewUtils.getStringView(this, R.id.cantidad_mo, null);
		String precioDesplazamiento = ViewUtils.getStringView(this, R.id.precio_desplazamiento, null);
		String cantidadDespl = ViewUtils.getStringView(this, R.id.cantidad_d, null);
		if (precioMo != null)
			factura.setPrecioManoObra(StringUtils.toDouble(precioMo));
		if (cantidadMo != null)
			factura.setCantidadManoObra(StringUtils.toDouble(cantidadMo));
		if (precioDesplazamiento != null)
			factura.setPrecioDesplazamiento(StringUtils.toDouble(precioDesplazamiento));
		if (cantidadDespl != null)
			factura.setCantidadDesplazamiento(StringUtils.toDouble(cantidadDespl));

		factura.setFacturarMaterial(ViewUtils.getBooleanView(this, R.id.facturar_materiales, factura.isFacturarMaterial()));
		factura.setFacturarDesplazamiento(ViewUtils.getBooleanView(this, R.id.facturar_desplazamiento, factura.isFacturarDesplazamiento()));
		factura.setFacturarHoras(ViewUtils.getBooleanView(this, R.id.facturar_mo, factura.isFacturarHoras()));
		if(Company.isOnLevel()) {
			// Only for OnLevel: a concept description is replaced only when its field is not
			// empty. Clearing a field on screen leaves the old description on the invoice.
			EditText desc1= (EditText) findViewById(R.id.desc_con1);
			EditText desc2= (EditText) findViewById(R.id.desc_con2);
			EditText desc3= (EditText) findViewById(R.id.desc_con3);
			EditText desc4= (EditText) findViewById(R.id.desc_con4);
			if(!desc1.getText().toString().isEmpty())
				factura.setDesCon1(desc1.getText().toString());
			if(!desc2.getText().toString().isEmpty())
				factura.setDesCon2(desc2.getText().toString());
			if(!desc3.getText().toString().isEmpty())
				factura.setDesCon3(desc3.getText().toString());
			if(!desc4.getText().toString().isEmpty())
				factura.setDesCon4(desc4.getText().toString());
		}
		factura.setImpCon1(ViewUtils.getDoubleView(this, R.id.imp_con1, factura.getImpCon1()));
		factura.setImpCon2(ViewUtils.getDoubleView(this, R.id.imp_con2, factura.getImpCon2()));
		factura.setImpCon3(ViewUtils.getDoubleView(this, R.id.imp_con3, factura.getImpCon3()));
		factura.setImpCon4(ViewUtils.getDoubleView(this, R.id.imp_con4, factura.getImpCon4()));

		// Recalculation must run after the prices, quantities and flags above are copied in;
		// otherwise the amounts shown below would come from the previous values.
		calculaFactura();

		ViewUtils.setText(this, R.id.importe_mo, String.valueOf(factura.getImporteManoObra()));
		ViewUtils.setText(this, R.id.importe_d, String.valueOf(factura.getImporteDesplazamiento()));
		ViewUtils.setText(this, R.id.importe_mto, String.valueOf(factura.getImporteMto()));
		ViewUtils.setText(this, R.id.importe_total, String.valueOf(factura.getImporteTotal()));
		ViewUtils.setText(this, R.id.importe_total_iva, String.valueOf(factura.getImporteTotalIva()));

		String formaPago = ViewUtils.getSpinnerView(this, R.id.forma_pago, factura.getFormaPago(), Company.isVertitec());
		factura.setFormaPago(formaPago);

		String situacion = ViewUtils.getSpinnerView(this, R.id.situacion_factura, factura.getSituacion());
		factura.setSituacion(situacion);

		factura.setObservaciones(ViewUtils.getStringView(this, R.id.descFac, factura.getObservaciones()));

		boolean pagoPorMail = ViewUtils.getBooleanView(this, R.id.chkPagoPorMail, factura.isPagoPorMail());
		factura.setPagoPorMail(pagoPorMail);

	}

	/**
	 * Recomputes the invoice amounts from the checkboxes on screen, falling back to the stored
	 * flags, and writes them back to the invoice. Once the group has an end date it returns at
	 * once, so a closed group keeps the amounts it already had. Each part counts only when its
	 * checkbox is ticked; otherwise it is zero. For example, labour 30.0 × 2.5 hours with
	 * materials, travel and maintenance unticked and concepts of 10.0 gives a total of 85.0.
	 */
	private void calculaFactura() {

		if (grupo.getFechaFin() != null)
			return;

		Factura factura = grupo.getFactura();
		if (factura == null)
			return;

		boolean fiMaterial = ViewUtils.getBooleanView(this, R.id.facturar_materiales, factura.isFacturarMaterial());
		boolean fiDesplazamiento = ViewUtils.getBooleanView(this, R.id.facturar_desplazamiento, factura.isFacturarDesplazamiento());
		boolean fiManoObra = ViewUtils.getBooleanView(this, R.id.facturar_mo, factura.isFacturarHoras());
		boolean fiMantenimiento = ViewUtils.getBooleanView(this, R.id.facturar_mto, factura.isFacturarMto());

		double totalMat = 0.0, totalMo = 0.0, totalDesp = 0.0,totalMto=0;

		if (fiMaterial) {
			totalMat = DataContext.getGrupoEngrases().getTotalMateriales(grupo.getId(), factura.getDtoMat());
		}
		if (fiManoObra) {
			totalMo = factura.getPrecioManoObra() * factura.getCantidadManoObra();
		}
		if (fiDesplazamiento) {
			totalDesp = factura.getPrecioDesplazamiento() * factura.getCantidadDesplazamiento();
		}
		if (fiMantenimiento){
			totalMto = DataContext.getGrupoEngrases().getTotalImporteMto(grupo.getId());
		}

		// The four concept amounts are always added, with no checkbox, so a nonzero concept amount
		// shows up in the total even when every other part is unticked.
		double totalFactura = totalMat + totalMo + totalDesp + totalMto + factura.getImpCon1() + factura.getImpCon2() + factura.getImpCon3()+ factura.getImpCon4();

		factura.setTotalMateriales(totalMat);
		factura.setImporteManoObra(totalMo);
		factura.setImporteDesplazamiento(totalDesp);
		factura.setImporteMto(totalMto);

		factura.setImporteTotal(totalFactura);
	}

}
