package com.dorderel.app;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Cliente;
import com.dorderel.models.Empresa;
import com.dorderel.models.Factura;
import com.dorderel.models.Parte;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.TPVHelper;
import com.dorderel.utils.ViewUtils;
import java.util.Date;

public class FichaParteActivity extends Activity implements
        OnEditTrabajoOperarioListener,
        ICodigoAparato,
        OnEditContactoListener {
    private Aparato aparato;
    private Parte parte;

    private boolean isVertitec;

    /**
     * Fills parte's factura, looking first at the one already attached, then at the stored one for
     * this parte's id; a new one is built only when create is true. The per-company and per-client
     * defaults below run only when parte had no factura attached, so an attached factura is never
     * overwritten here.
     */
    private void creaFacturacion(boolean create) {
        Factura factura = parte.getFactura();
        if (factura == null) {
            factura = DataContext.getFacturas().getByIdParte(parte.getId());
            // New facturas start as type "P" with one unit each of labour and travel at 36.0 and
            // 40.0, all three billing flags on and 21.0 VAT; the company blocks below may override
            // these.
            if (factura == null && create) {
                factura = new Factura();
                factura.setParte(parte);
                factura.setTipo("P");
                factura.setPrecioManoObra(36.0);
                factura.setPrecioDesplazamiento(40.0);
                factura.setCantidadDesplazamiento(1.0);
                factura.setCantidadManoObra(1.0);
                factura.setFacturarMaterial(true);
                factura.setFacturarDesplazamiento(true);
                factura.setFacturarHoras(true);
                factura.setPorIva(21.0);
            }

            // The company blocks apply to a stored factura as well as a new one, so reopening a
            // parte whose factura was never attached resets these quantities and flags.
            if (Company.isOnLevel() && factura != null) {
                factura.setCantidadDesplazamiento(0);
                factura.setCantidadManoObra(0);
                factura.setFacturarMaterial(false);
                factura.setFacturarDesplazamiento(false);
                factura.setFacturarHoras(false);
            }

            // Vilber datos por defecto
            if (Company.isVilber() && factura != null) {
                factura.setPrecioManoObra(0);
                factura.setPrecioDesplazamiento(0);
                Empresa empresa = DataContext.getEmpresas().getDefault();
                if (empresa != null) {
                    factura.setPrecioManoObra(empresa.getPrecioMO());
                    factura.setPrecioDesplazamiento(empresa.getImporteDesp());
                }
            }

            if (aparato != null && factura != null) {
                // A "Plus" contract zeroes labour and travel prices and stops billing them;
                // material billing is left as it was.
                if (Company.isBidea() || Company.isMitopu()) {
                    if (StringUtils.isEquals(aparato.getTipoContrato(), "Plus")) {
                        factura.setPrecioManoObra(0);
                        factura.setPrecioDesplazamiento(0);
                        factura.setFacturarDesplazamiento(false);
                        factura.setFacturarHoras(false);
                    }
                }

                // Client payment method, material discount and VAT run last and override the 21.0
                // default. With no matching client the earlier values stay.
                Cliente cliente = DataContext.getClientes().getByCodigo(aparato.getCodigoCliente());
                if (cliente != null) {
                    factura.setFormaPago(cliente.getCodigoRemesaRep());
                    factura.setDtoMat(cliente.getDtoRep());
                    factura.setPorIva(cliente.getPorIva());
                }
            }
        }

        // Runs even when factura is still null, which detaches any factura from parte;
        // loadFacturacion then returns at once.
        parte.setFactura(factura);

        loadFacturacion();
    }

    /**
     * Pushes parte's factura into the billing views and wires their listeners; returns at once
     * when there is no factura. The method calls itself again from the "no facturar" button and
     * from the TPV status callback, so listeners and watchers are set again on every call.
     */
    private void loadFacturacion() {
        final Factura factura = parte.getFactura();
        if (factura == null) {
            return;
        }

        // Vertitec fills forma_pago from the stored remesas further down instead of from the fixed
        // array.
        if (!Company.isVertitec()) {
            ViewUtils.fillSpinner(this, R.id.forma_pago, R.array.formapago_array);
        }

        if (Company.isBidea() || Company.isMitopu()) {
            ViewUtils.fillSpinner(this, R.id.situacion_factura, R.array.situacion_array_bidea,
                    R.array.situacion_array_bidea_values);

            // Repeats the "Plus" zeroing on every load, so prices typed for a "Plus" aparato are
            // reset to 0 whenever this view is reloaded.
            if (aparato != null) {
                if (StringUtils.isEquals(aparato.getTipoContrato(), "Plus")) {
                    factura.setPrecioManoObra(0);
                    factura.setPrecioDesplazamiento(0);
                }
            }
        }

        if (Company.isVilber()) {
            ViewUtils.setVisibility(this, R.id.lbl_tipo_contrato_factura, View.GONE);
            ViewUtils.setVisibility(this, R.id.tipo_contrato_factura, View.GONE);

            ViewUtils.setVisibility(this, R.id.lbl_situacion_factura, View.GONE);
            ViewUtils.setVisibility(this, R.id.situacion_factura, View.GONE);

            ViewUtils.setText(this, R.id.forma_pago_header, "Transferencia");

            ViewUtils.setVisibility(this, R.id.lbl_obsFac, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.descFac, View.VISIBLE);

            // The default text is set on the factura itself, so it is kept when the model is read
            // back from the views.
            if (StringUtils.isEmpty(factura.getObservaciones())) {
                factura.setObservaciones("Facturación Parte del aparato " + parte.getCodigoAparato());
            }
            ViewUtils.fillString(this, R.id.descFac, factura.getObservaciones());

            ViewUtils.setVisibility(this, R.id.lbl_importe_total_iva, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.importe_total_iva, View.VISIBLE);

            ViewUtils.setVisibility(this, R.id.btnNoFacturar, View.VISIBLE);
            ViewUtils.setOnClickListener(this, R.id.btnNoFacturar, (view) -> {
                factura.setFacturarMaterial(false);
                factura.setFacturarHoras(false);
                factura.setFacturarDesplazamiento(false);

                ViewUtils.fillBoolean(this, R.id.facturar_materiales, false);
                ViewUtils.fillBoolean(this, R.id.facturar_desplazamiento, false);
                ViewUtils.fillBoolean(this, R.id.facturar_mo, false);

                loadFacturacion();
            });

            // An estadoTPV of "1" hides both payment buttons and shows the paid label; any other
            // value, including null, offers payment again.
            if (StringUtils.isEquals("1", factura.getEstadoTPV())) {
                ViewUtils.setVisibility(this, R.id.btnTPV, View.GONE);
                ViewUtils.setVisibility(this, R.id.btnTPVBizum, View.GONE);
                ViewUtils.setVisibility(this, R.id.lbl_tpv_ok, View.VISIBLE);
            } else {
                // Without an aparato, client code, phone and name all go to the TPV as "-"; a
                // client that cannot be found only turns the phone into "-".
                String codigoCliente, telefono, nombre;
                if (aparato != null) {
                    codigoCliente = aparato.getCodigoCliente();
                    nombre = aparato.getNombreCliente();
                    Cliente cliente = DataContext.getClientes().
                            getByCodigo(aparato.getCodigoCliente());
                    telefono = cliente != null ? cliente.getTelefono() : "-";
                } else {
                    codigoCliente = telefono = nombre = "-";
                }

                // The amounts are read now, when the view loads. A later edit reaches the TPV only
                // after the next loadFacturacion builds a new helper.
                final TPVHelper tpv = new TPVHelper(this, factura, "P", new TPVHelper.Callback() {
                    @Override
                    public void setReferencia(String referencia) {
                        // Saves the whole parte at once so the payment reference is stored even if
                        // the screen is left before a normal save.
                        factura.setReferencia(referencia);
                        DataContext.getPartes().update(parte);
                    }

                    @Override
                    public void setEstado(String estado) {
                        factura.setEstadoTPV(estado);
                        loadFacturacion();
                    }
                }, codigoCliente, telefono, factura.getObservaciones(), nombre,
                        factura.getTotalMateriales(),
                        factura.getImporteManoObra(),
                        factura.getImporteDesplazamiento());

                ViewUtils.setVisibility(this, R.id.lbl_tpv_ok, View.GONE);
                ViewUtils.setVisibility(this, R.id.btnTPV, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.btnTPVBizum, View.VISIBLE);

                ViewUtils.setOnClickListener(this, R.id.btnTPV, new View.OnClickListener() {
                    public void onClick(View view) {
                        // Copies the edited fields into the factura before the payment starts.
                        updateModelFacturacion();
                        tpv.pagoTPV(false);
                    }
                });
                ViewUtils.setOnClickListener(this, R.id.btnTPVBizum, new View.OnClickListener() {
                    public void onClick(View view) {
                        updateModelFacturacion();
                        tpv.pagoTPV(true);
                    }
                });

                ViewUtils.setVisibility(this, R.id.chkPagoPorMail, View.VISIBLE);
            }
        }

        if (Company.isVertitec()) {
            ViewUtils.setSpinnerAdapter(this, R.id.forma_pago,
                    DataContext.getRemesas().getListAsArray());

            ViewUtils.fillString(this, R.id.dni, parte.getDni());

            ViewUtils.setVisibility(this, R.id.frame_facturar_conceptos, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);

            // Each button opens showConceptos with a fixed argument from 14 to 17, one for each of
            // the four concept rows.
            ViewUtils.setOnClickListener(this, R.id.btnConcepto1, (view) -> showConceptos(14));
            ViewUtils.setOnClickListener(this, R.id.btnConcepto2, (view) -> showConceptos(15));
            ViewUtils.setOnClickListener(this, R.id.btnConcepto3, (view) -> showConceptos(16));
            ViewUtils.setOnClickListener(this, R.id.btnConcepto4, (view) -> showConceptos(17));
        }

        // OnLevel hides the material, labour and payment rows and the four concept code fields,
        // and shows hour info and the concept frame; its factura quantities were set to 0 in
        // creaFacturacion.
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

        // Totals are recalculated before the amounts below are written, so the shown totals match
        // the current prices and quantities.
        calculaFactura();

        if (Company.isOnLevel()) {
            // A parte with no end time is timed up to now.
            ViewUtils.fillHours(this, R.id.lbl_info_mo, parte.getFechaInicio(),
                    parte.getFechaFin() == null ? new Date() : parte.getFechaFin());
            ViewUtils.fillHours(this, R.id.lbl_info_desplazamiento, parte.getFechaDesplazamiento(),
                    parte.getFechaInicio());
        }

        ViewUtils.setText(this, R.id.total_materiales, String.valueOf(factura.getTotalMateriales()));

        ViewUtils.setText(this, R.id.precio_mo, String.valueOf(factura.getPrecioManoObra()));
        ViewUtils.setText(this, R.id.cantidad_mo, String.valueOf(factura.getCantidadManoObra()));
        ViewUtils.setText(this, R.id.importe_mo, String.valueOf(factura.getImporteManoObra()));

        ViewUtils.setText(this, R.id.precio_desplazamiento,
                String.valueOf(factura.getPrecioDesplazamiento()));
        ViewUtils.setText(this, R.id.cantidad_d,
                String.valueOf(factura.getCantidadDesplazamiento()));
        ViewUtils.setText(this, R.id.importe_d,
                String.valueOf(factura.getImporteDesplazamiento()));

        ViewUtils.fillBoolean(this, R.id.facturar_materiales, factura.isFacturarMaterial());
        ViewUtils.fillBoolean(this, R.id.facturar_desplazamiento,
                factura.isFacturarDesplazamiento());
        ViewUtils.fillBoolean(this, R.id.facturar_mo, factura.isFacturarHoras());

        ViewUtils.setText(this, R.id.importe_total, String.valueOf(factura.getImporteTotal()));
        ViewUtils.setText(this, R.id.importe_total_iva, String.valueOf(factura.getImporteTotalIva()));

        ViewUtils.setSpinnerItem(this, R.id.forma_pago, factura.getFormaPago(),
                Company.isVertitec());

        ViewUtils.setSpinnerItem(this, R.id.situacion_factura, factura.getSituacion());

        // Watchers are attached after the fields are filled, so filling them does not trigger the
        // watcher.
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

        // Billing checkboxes and the hour-calculation buttons are wired only while the parte has
        // no end time.
        if (parte.getFechaFin() == null) {
            ViewUtils.setOnClickListener(this, R.id.facturar_materiales,
                    (view) -> updateModelFacturacion());
            ViewUtils.setOnClickListener(this, R.id.facturar_desplazamiento,
                    (view) -> updateModelFacturacion());
            ViewUtils.setOnClickListener(this, R.id.facturar_mo,
                    (view) -> updateModelFacturacion());

            ViewUtils.setOnClickListener(this, R.id.btnCalcularHoras, (view) -> {
                // Labour hours run from entry time, or start time if there is none, to exit time,
                // or now if there is none.
                Date fechaInicio = parte.getFechaEntrada() != null ? parte.getFechaEntrada()
                        : parte.getFechaInicio();
                Date fechaFin = parte.getFechaSalida() != null ? parte.getFechaSalida()
                        : new Date();
                double horas = StringUtils.getNumHoras(fechaInicio, fechaFin);

                Factura f = parte.getFactura();
                if (f != null)
                    f.setCantidadManoObra(horas);
                ViewUtils.setText(this, R.id.cantidad_mo, String.valueOf(horas));
            });

            ViewUtils.setOnClickListener(this, R.id.btnCalcularHorasD, (view) -> {
                // Travel hours run from the travel time to the entry time, or start time if there
                // is none. The result goes straight into the factura as well as the field, without
                // a total recalculation.
                Date fechaInicio = parte.getFechaEntrada() != null ? parte.getFechaEntrada() :
                        parte.getFechaInicio();
                Date fechaDesplazamiento = parte.getFechaDesplazamiento();
                double horas = StringUtils.getNumHoras(fechaDesplazamiento, fechaInicio);

                Factura f = parte.getFactura();
                if (f != null)
                    f.setCantidadDesplazamiento(horas);
                ViewUtils.setText(this, R.id.cantidad_d, String.valueOf(horas));
            });
        }
    }

    /**
     * Reads the billing views back into parte's factura, recalculates and updates the shown
     * amounts. Does nothing when parte has no factura.
     */
    private void updateModelFacturacion() {
        Factura factura = parte.getFactura();
        if (factura == null) {
            return;
        }

        String precio_mo = ViewUtils.getStringView(this, R.id.precio_mo, null);
        String cantidad_mo = ViewUtils.getStringView(this, R.id.cantidad_mo, null);
        String precio_d = ViewUtils.getStringView(this, R.id.precio_desplazamiento, null);
        String cantidad_d = ViewUtils.getStringView(this, R.id.cantidad_d, null);

        // A null view value leaves the stored price or quantity unchanged.
        if (precio_mo != null)
            factura.setPrecioManoObra(StringUtils.toDouble(precio_mo));

        if (cantidad_mo != null)
            factura.setCantidadManoObra(StringUtils.toDouble(cantidad_mo));

        if (precio_d != null)
            factura.setPrecioDesplazamiento(StringUtils.toDouble(precio_d));

        if (cantidad_d != null)
            factura.setCantidadDesplazamiento(StringUtils.toDouble(cantidad_d));

        factura.setFacturarMaterial(ViewUtils.getBooleanView(this, R.id.facturar_materiales,
                factura.isFacturarMaterial()));
        factura.setFacturarDesplazamiento(ViewUtils.getBooleanView(this, R.id.facturar_desplazamiento,
                factura.isFacturarDesplazamiento()));
        factura.setFacturarHoras(ViewUtils.getBooleanView(this, R.id.facturar_mo,
                factura.isFacturarHoras()));

        // For OnLevel only, an empty description keeps the stored one, so a description cannot be
        // cleared from the form.
        if (Company.isOnLevel()) {
            EditText con1 = (EditText) findViewById(R.id.desc_con1);
            EditText con2 = (EditText) findViewById(R.id.desc_con2);
            EditText con3 = (EditText) findViewById(R.id.desc_con3);
            EditText con4 = (EditText) findViewById(R.id.desc_con4);
            if (!con1.getText().toString().isEmpty())
                factura.setDesCon1(con1.getText().toString());
            if (!con2.getText().toString().isEmpty())
                factura.setDesCon2(con2.getText().toString());
            if (!con3.getText().toString().isEmpty())
                factura.setDesCon3(con3.getText().toString());
            if (!con4.getText().toString().isEmpty())
                factura.setDesCon4(con4.getText().toString());
        }
        factura.setImpCon1(ViewUtils.getDoubleView(this, R.id.imp_con1,
                factura.getImpCon1()));
        factura.setImpCon2(ViewUtils.getDoubleView(this, R.id.imp_con2,
                factura.getImpCon2()));
        factura.setImpCon3(ViewUtils.getDoubleView(this, R.id.imp_con3,
                factura.getImpCon3()));
        factura.setImpCon4(ViewUtils.getDoubleView(this, R.id.imp_con4,
                factura.getImpCon4()));

        factura.setObservaciones(ViewUtils.getStringView(this, R.id.descFac,
                factura.getObservaciones()));

        // Runs after every price, quantity, flag and concept amount is read, so the totals shown
        // next match the model. Payment method and situation are read after it.
        calculaFactura();

        ViewUtils.setText(this, R.id.importe_mo, String.valueOf(factura.getImporteManoObra()));
        ViewUtils.setText(this, R.id.importe_d,
                String.valueOf(factura.getImporteDesplazamiento()));
        ViewUtils.setText(this, R.id.importe_total, String.valueOf(factura.getImporteTotal()));
        ViewUtils.setText(this, R.id.importe_total_iva, String.valueOf(factura.getImporteTotalIva()));

        factura.setFormaPago(ViewUtils.getSpinnerView(this, R.id.forma_pago, factura.getFormaPago(),
                Company.isVertitec()));

        factura.setSituacion(ViewUtils.getSpinnerView(this, R.id.situacion_factura,
                factura.getSituacion()));

        factura.setPagoPorMail(ViewUtils.getBooleanView(this, R.id.chkPagoPorMail, factura.isPagoPorMail()));
    }
}
