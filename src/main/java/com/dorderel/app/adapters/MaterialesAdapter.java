/*
 * Binds a list of Material objects to list rows, filling code, description, quantity, warehouse
 * and price and showing or hiding checkboxes, markers and buttons according to Company flag checks
 * and the flags given to the constructor. In editable mode each row's buttons raise or lower the
 * quantity (with stock or maximum checks for some companies), open a dialog to edit quantity,
 * price, location or description, or remove the material from the list and from DataContext
 * storage. Each listener reads the row position from its view's tag, fetches the item again
 * through getItem, changes the Material in place and calls notifyDataSetChanged so the list
 * redraws. setTipoOperacion must be called before taps for the branches that depend on operation
 * types 2 and 3 to take effect.
 */
package com.dorderel.app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Articulo;
import com.dorderel.models.Material;
import com.dorderel.models.Stock;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class MaterialesAdapter extends ArrayAdapter<Material> {

    /**
     * Layout id inflated for every new row; it is kept here because getView inflates rows itself
     * instead of relying on ArrayAdapter's default view.
     */
    private final int resource;
    /**
     * Same list reference handed to ArrayAdapter, which keeps the list it is given, so the remove
     * button's materiales.remove changes what the adapter shows.
     */
    private final List<Material> materiales;
    /**
     * Not final because getView switches it off for some companies; once false it stays false for
     * every later row and every later bind.
     */
    private boolean showPrice;
    /**
     * When true, rows hide the up, down and remove buttons and no edit listeners are attached.
     */
    private final boolean readOnly;
    /**
     * When true, both the warehouse text and the price text are hidden, after all company rules
     * have run.
     */
    private boolean hideAlmacen;
    private boolean hideCargo;
    /**
     * Only read for CatalanaGrup, where it disables the up, down and edit buttons.
     */
    private boolean isEntregaHerramientas;
    /**
     * Only read for Ebyp, where it makes the observations button visible.
     */
    private boolean istexto;

    /**
     * Callbacks a host can implement to show stock or location for a given material.
     */
    public interface OnMaterialesListener {
        void onShowStock(Material material);

        void onShowUbicacion(Material material);
    }

    /**
     * Leaves hideAlmacen, hideCargo, isEntregaHerramientas and istexto false, so warehouse and
     * sin-cargo markers follow the company rules alone.
     */
    public MaterialesAdapter(Context context, int resource, List<Material> List, boolean readOnly, boolean showPrice) {
        super(context, resource, List);
        this.resource = resource;
        materiales = List;
        this.readOnly = readOnly;
        this.showPrice = showPrice;
    }

    /**
     * Same as the full constructor with istexto left false, so the Ebyp observations button stays
     * hidden.
     */
    public MaterialesAdapter(Context context, int resource, List<Material> List,
                             boolean readOnly, boolean showPrice, boolean hideAlmacen, boolean hideCargo, boolean isEntregaHerramientas) {
        super(context, resource, List);
        this.resource = resource;
        materiales = List;
        this.readOnly = readOnly;
        this.showPrice = showPrice;
        this.hideAlmacen = hideAlmacen;
        this.hideCargo = hideCargo;
        this.isEntregaHerramientas = isEntregaHerramientas;
    }

    public MaterialesAdapter(Context context, int resource, List<Material> List,
                             boolean readOnly, boolean showPrice, boolean hideAlmacen,  boolean hideCargo, boolean isEntregaHerramientas, boolean istexto) {
        super(context, resource, List);
        this.resource = resource;
        materiales = List;
        this.readOnly = readOnly;
        this.showPrice = showPrice;
        this.hideAlmacen = hideAlmacen;
        this.hideCargo = hideCargo;
        this.isEntregaHerramientas = isEntregaHerramientas;
        this.istexto = istexto;
    }

    /**
     * Key paired with the material's position string in the parameters handed to
     * ViewUtils.showTimeWithParams from the hours field.
     */
    public static final String POSICION_MATERIAL = "POSICION_MATERIAL";

    /**
     * Any exception from the superclass count is swallowed and reported as zero rows, so the list
     * shows empty instead of failing.
     */
    @Override
    public int getCount() {
        int count;
        try {
            count = super.getCount();
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses the recycled row when one is given; otherwise inflates with a null parent, so the
        // root's layout parameters from the XML are not applied.
        View row = null;
        Material item = getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resource, null);
        } else {
            row = convertView;
        }
        // A null item returns the row untouched, which for a recycled row keeps whatever the
        // previous binding left in it.
        if (item == null)
            return row;
        // The text views and the vandalismo and sin-cargo views are used without null checks, so
        // the layout must contain them; the checkboxes looked up below are tested for null first.
        TextView txtCodigo = row.findViewById(R.id.codigo);
        TextView txtCantidad = row.findViewById(R.id.cantidad);
        TextView txtNombre = row.findViewById(R.id.nombre);
        TextView txtPrecio = row.findViewById(R.id.precio);
        TextView txtAlmacen = row.findViewById(R.id.almacen);
        CheckBox cbVandalismo = null;
        View vandaRow = row.findViewById(R.id.vandalismo_row);
        View sinCargo = row.findViewById(R.id.sin_cargo);
        View tableinfo = row.findViewById(R.id.tinfo);
        View situacionView = row.findViewById(R.id.frame_situacion);
        TextView txtinfo = row.findViewById(R.id.info);

        CheckBox cbFacturable = row.findViewById(R.id.facturable);
        CheckBox cbReparacion = row.findViewById(R.id.reparacion);

        txtCodigo.setText(StringUtils.noNull(item.getCodigoArticulo()));
        txtNombre.setText(StringUtils.noNull(item.getDescripcionArticulo()));
        txtCantidad.setText(String.valueOf(item.getQty()));
        // Every view state is set explicitly on each bind because recycled rows carry the
        // visibility left by earlier items.
        vandaRow.setVisibility(item.isVandalismo() ? View.VISIBLE : View.GONE);
        // For Gta items with an article code, the vandalismo banner text is replaced and the name
        // is expanded from the article store; each extra line is added only when non-empty, e.g.
        // description "X" with tipo "A" and empty negocio and subnegocio gives "X\nTipo: A\n".
        if (Company.isGta() && !StringUtils.isEmpty(item.getCodigoArticulo())) {
            TextView txtVandalismo = row.findViewById(R.id.txt_vandalismo);
            txtVandalismo.setText("*** Facturable ***");

            Articulo articuloGta = DataContext.getArticulos().getById(item.getCodigoArticulo());
            if (articuloGta != null) {
                String texto = item.getDescripcionArticulo() + "\n";
                if (!StringUtils.isEmpty(articuloGta.getTipo()))
                    texto += "Tipo: " + articuloGta.getTipo() + "\n";
                if (!StringUtils.isEmpty(articuloGta.getNegocio()))
                    texto += "Negocio: " + articuloGta.getNegocio() + "\n";
                if (!StringUtils.isEmpty(articuloGta.getSubnegocio()))
                    texto += "SubNegocio: " + articuloGta.getSubnegocio() + "\n";

                txtNombre.setText(texto);
            }

        }

        // The warehouse text becomes family, subfamily and the article's ubicacion labelled Marca;
        // it is set to null, clearing the view, when the item has no code or the article is not
        // found.
        if (Company.isGeXXI()) {

            String texto = null;
            if (!StringUtils.isEmpty(item.getCodigoArticulo())) {
                Articulo articulo = DataContext.getArticulos().getById(item.getCodigoArticulo());
                if (articulo != null) {
                    texto = String.format("Familia: %s\nSubfamilia: %s\nMarca: %s",
                            StringUtils.noNull(articulo.getFamilia()),
                            StringUtils.noNull(articulo.getSubFamilia()),
                            StringUtils.noNull(articulo.getUbicacion()));

                }
            }
            txtAlmacen.setText(texto);
            // For GeXXI the sin-cargo marker is always hidden, whatever the item's facturable
            // state.
            sinCargo.setVisibility(View.GONE);
            if (item.isVandalismo()) {
                TextView txtVandalismo = row.findViewById(R.id.txt_vandalismo);
                txtVandalismo.setText("*** Material Problemático ***");
            }
        } else {
            // Other companies show the warehouse code and mark non-facturable items as sin cargo;
            // for Mecleven the marker's visibility is left as it was.
            txtAlmacen.setText(item.getCodigoAlmacen());
            if (!Company.isMecleven())
                sinCargo.setVisibility(!item.isFacturable() ? View.VISIBLE : View.GONE);
        }

        // Applied after the branches above so it overrides whatever visibility they chose.
        if (Company.hasFacturableFalse())
            sinCargo.setVisibility(View.GONE);

        if (Company.isRpaAutmatismos() || Company.isPuertasJurado()) {
            // Writes the field, so price display is off for this adapter from the first bound row
            // onward.
            showPrice = false;
        } else if (Company.isElevabal()) {
            if (cbReparacion != null) {
                row.findViewById(R.id.reparacion).setVisibility(View.VISIBLE);
                // The old listener is removed before setChecked, otherwise checking a recycled row
                // would fire the previous row's listener and change a different material.
                cbReparacion.setOnCheckedChangeListener(null);
                cbReparacion.setChecked(item.isReparacion());

                if (!readOnly) {
                    // The position is stored in the tag on every bind and read at click time,
                    // because the same checkbox is reused for other positions as rows recycle.
                    cbReparacion.setTag(position);
                    cbReparacion.setOnCheckedChangeListener((compundButton, b) -> {
                        Integer pos = (Integer) compundButton.getTag();
                        Material material = getItem(pos);
                        if (material != null)
                            material.setReparacion(b);

                        notifyDataSetChanged();
                    });
                } else
                    cbReparacion.setClickable(false);

            }

            // The hours field appears only for items flagged as vandalismo or reparacion and shows
            // their hours through StringUtils.showHours.
            if (item.isVandalismo() || item.isReparacion()) {

                final TextView txt = row.findViewById(R.id.num_horas);
                if (txt != null) {
                    txt.setVisibility(View.VISIBLE);
                    txt.setText(StringUtils.showHours(item.getNumHoras()));

                    final String[][] paramsTimepicker
                            = new String[1][2];
                    paramsTimepicker[0][0] = POSICION_MATERIAL;
                    // The position is sent as a string because the parameter pairs are String
                    // arrays; it is resolved through getPosition on the item.
                    paramsTimepicker[0][1] = Integer.toString(getPosition(item));

                    // Starts the picker at hour 0, minute 0 of the current day; seconds are not
                    // reset.
                    final Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    // 36: identificador del diálogo de hora de material
                    txt.setOnClickListener(
                            v ->
                                    ViewUtils.showTimeWithParams((Activity) v.getContext(),
                                            calendar.getTime(),
                                            36,
                                            paramsTimepicker));

                }
            } else {
                // Unlike the visible branch, this lookup has no null check, so Elevabal layouts
                // must contain num_horas.
                row.findViewById(R.id.num_horas).setVisibility(View.GONE);
            }


            // Mirrors the vandalismo flag for display only: the user cannot click or focus it.
            cbVandalismo = row.findViewById(R.id.uso_inadecuado);
            if (cbVandalismo != null) {
                cbVandalismo.setVisibility(View.VISIBLE);
                cbVandalismo.setChecked(item.isVandalismo());
                cbVandalismo.setClickable(false);
                cbVandalismo.setFocusable(false);
            }
        }

        // Price shows only when enabled and positive. BaseRetec adds 21% VAT, e.g. 10.00 becomes
        // "Precio Uni.: 12.10"; %.2f uses the default locale, so the separator may be a comma.
        if (showPrice && item.getPrecio() > 0) {
            if (Company.isBaseRetec())
                txtPrecio.setText(String.format("Precio Uni.: %.2f", item.getPrecio() * (IVA_21_PERCENT)));
            else

                if (Company.isNexoted()){
                    DecimalFormat formato = new DecimalFormat(  "0.00" );
                    txtPrecio.setText(String.format("Precio Uni.: %.2f", item.getPrecio()));
                }else {
                    txtPrecio.setText(String.format("Precio Uni.: %.2f", item.getPrecio()));
                }
            txtPrecio.setVisibility(View.VISIBLE);
        } else
            txtPrecio.setVisibility(View.GONE);

        // These company branches run after the showPrice decision and override it, so Vilber and
        // OnLevel show any positive price even when showPrice is false.
        if (Company.isVilber()) {

            if (item.getPrecio() > 0) {
                txtPrecio.setText(String.format("Precio Uni.: %.2f", item.getPrecio()));
                txtPrecio.setVisibility(View.VISIBLE);
            } else
                txtPrecio.setVisibility(View.GONE);
        } else if (Company.isOnLevel()) {

                if (item.getPrecio() > 0) {
                    txtPrecio.setText(String.format("Precio Venta: %.2f", item.getPrecio()));
                    txtPrecio.setVisibility(View.VISIBLE);
                } else
                    txtPrecio.setVisibility(View.GONE);
        } else if (Company.isBamasa()) {
            // Bamasa rows get an editable facturable checkbox, following the same clear-listener,
            // set-state, tag-position pattern as the reparacion checkbox.
            if (cbFacturable != null) {
                row.findViewById(R.id.facturable_row).setVisibility(View.VISIBLE);
                cbFacturable.setOnCheckedChangeListener(null);
                cbFacturable.setChecked(item.isFacturable());
                if (!readOnly) {
                    cbFacturable.setTag(position);
                    cbFacturable.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton compundButton, boolean b) {
                            Integer pos = (Integer) compundButton.getTag();
                            Material material = getItem(pos);
                            if (material != null)
                                material.setFacturable(b);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        //mostrar u ocultar si debe
        if (hideAlmacen) {
            txtAlmacen.setVisibility(View.GONE);
            txtPrecio.setVisibility(View.GONE);
        }

        // Applied last so it overrides every earlier sin-cargo decision.
        if (hideCargo)
            sinCargo.setVisibility(View.GONE);
        ImageButton btnUp = row.findViewById(R.id.btnUp);

        ImageButton btnDown = row.findViewById(R.id.btnDown);

        ImageButton btnCan = row.findViewById(R.id.btnCan);

        ImageButton btnRemove = row.findViewById(R.id.btnRemove);

        // Excel hides the edit button and Valida hides the increment and decrement buttons; other
        // companies keep all of them.
        if ( Company.isExcel() ) {
            btnCan.setVisibility(View.GONE);
        } else if ( Company.isValida() ) {
            btnUp.setVisibility(View.GONE);
            btnDown.setVisibility(View.GONE);
        }

        if (Company.isCatalanaGrup()) {
            btnUp.setEnabled(!isEntregaHerramientas);
            btnDown.setEnabled(!isEntregaHerramientas);
            btnCan.setEnabled(!isEntregaHerramientas);
        }

        // All edit listeners below are attached only in editable mode; read-only rows only have
        // their buttons hidden.
        if (!readOnly) {
            btnUp.setTag(position);
            btnUp.setOnClickListener(v -> {
                Integer pos = (Integer) v.getTag();
                Material material = getItem(pos);

                if (material != null) {

                    // Valida increments only while the quantity is below the stock for the article
                    // in the material's warehouse; no stock record also refuses, e.g. quantity 3
                    // with stock 3 shows the toast and stays at 3.
                    if ( Company.isValida() ) {
                        Stock stock = DataContext.getStock().getStock(material.getCodigoArticulo(), material.getCodigoAlmacen());
                        if ( stock != null && material.getQty() < stock.getQty() ) {
                            material.setQty(material.getQty() + 1);
                        } else {
                            Toast.makeText(getContext(), "No suficiente Stock del artículo", Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        // Excel and Up reach this branch (Valida is handled above) only when both
                        // article and warehouse codes are present; otherwise they fall through to
                        // the plain increment at the end.
                        if (checkStockCompany()
                                && !StringUtils.isEmpty(material.getCodigoArticulo())
                                && !StringUtils.isEmpty(material.getCodigoAlmacen())) {
                            // For operation type 2 stock is read from the current operator's
                            // warehouse and the increment is allowed while stock plus the new
                            // quantity stays at or below stockMax, e.g. stock 5, quantity 2,
                            // stockMax 8 gives total 8 and the quantity becomes 3; a missing
                            // article or excess refuses silently.
                            if ( Company.isExcel() && tipoOperacion == 2 ) {

                                Stock stock = DataContext.getStock().getStock(material.getCodigoArticulo(), DataContext.getUsers().getCodigoAlmacen(DorderelApplication.getCodigoOperario()));
                                Articulo articulo = DataContext.getArticulos().getById(material.getCodigoArticulo());

                                double totalStock = (stock == null ? 0 : stock.getQty()) + (material.getQty() + 1);
                                if ( articulo != null && !(totalStock > articulo.getStockMax()) ) {
                                    material.setQty(material.getQty() + 1);
                                }

                            } else if ( Company.isExcel() && tipoOperacion == 3 ) {
                                // en este tipo de operación la cantidad no se incrementa
                            } else {

                                // Same rule as Valida but without a toast when stock runs out.
                                Stock stock = DataContext.getStock().getStock(material.getCodigoArticulo(), material.getCodigoAlmacen());
                                if (stock != null && material.getQty() < stock.getQty())
                                    material.setQty(material.getQty() + 1);
                                Log.e("","");
                            }
                        } else if (Company.isAsvall() || Company.isEpsilon()) {
                            //Solo añadir si es menor que qtyMax
                            if (!StringUtils.isEmpty(material.getQtyMax())) {
                                try {
                                    if (Double.parseDouble(material.getQtyMax()) > material.getQty()) {
                                        material.setQty(material.getQty() + 1);
                                    } else {
                                        Toast.makeText(getContext(), "No se puede añadir mas materiales de lo permitido", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Log.i("", e.getMessage());
                                }
                            } else
                                material.setQty(material.getQty() + 1);
                        } else
                            material.setQty(material.getQty() + 1);

                    }

                    // Redraws every row, refreshing quantities and re-tagging buttons with their
                    // current positions.
                    notifyDataSetChanged();

                    // For Soler, after the increment the remaining stock (stock minus row
                    // quantity) is compared with the minimum, e.g. stock 10, quantity 7, minimum 4
                    // leaves 3 and warns; the lookup uses the article code only.
                    if (Company.isSoler()) {
                        String codigo = material.getCodigoArticulo();
                        Stock artStock = DataContext.getStock().getStock(codigo);

                        double stockActual = artStock != null ? artStock.getQty() - (material.getQty()) : 0;
                        if (artStock != null && artStock.getStockmin() > stockActual) {
                            Toast.makeText(getContext(), "Stock por debajo del Minimo", Toast.LENGTH_SHORT).show();
                        }

                    }

                    Log.i("MTAG", "Cantidad: " + material.getQty());
                }


            });

            // CatalanaGrup's info panel only appears in editable rows; the article is found by
            // description, and its texto is split on '|' into lines, e.g. "a|b" shows "a\nb\n".
            if (Company.isCatalanaGrup()) {

                situacionView.setVisibility(View.VISIBLE);
                Articulo articulo = DataContext.getArticulos().getByDescripcion(item.getDescripcionArticulo());
                if (articulo != null && articulo.getTexto() != null) {
                    tableinfo.setVisibility(View.VISIBLE);
                    txtinfo.setVisibility(View.VISIBLE);
                    StringBuilder builder = new StringBuilder();
                    for (String linea : articulo.getTexto().split("\\|")) {
                        builder.append(linea);
                        builder.append("\n");
                    }
                    txtinfo.setText(builder);
                } else {
                    tableinfo.setVisibility(View.GONE);
                    txtinfo.setVisibility(View.GONE);
                }

            }

            btnDown.setTag(position);
            // The quantity never drops below 1 through this button; at 1 nothing happens and the
            // remove button is needed to drop the material.
            btnDown.setOnClickListener(v -> {
                Integer pos = (Integer) v.getTag();
                Material material = getItem(pos);

                if (material != null) {
                    if ((material.getQty() > 1)) {
                        material.setQty(material.getQty() - 1);
                        notifyDataSetChanged();
                        Log.i("MTAG", "Cantidad: " + material.getQty());
                    }
                }
            });

            // Epsilon marks confirmed (provisional) materials green and the rest black; the inner
            // if-else belongs entirely to the outer if.
            if ( Company.isEpsilon() )
                if (item.isProvisional()) {
                    row.setBackgroundColor(Color.GREEN);
                } else {
                    row.setBackgroundColor(Color.BLACK);
                }

            btnCan.setTag(position);
            btnCan.setOnClickListener(v -> {
                Integer pos = (Integer) v.getTag();
                Material material = getItem(pos);

                if (material != null) {
                    Context context = v.getContext();

                    // Epsilon uses the edit button as a confirmation step instead of the quantity
                    // dialog.
                    if ( Company.isEpsilon() ) {
                        eventLapizEpsilon(context, material);
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        final LinearLayout layout = new LinearLayout(context);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        EditText txtQty = new EditText(context);
                        TextView dialogTitle = new TextView(context);
                        TextView titulo = new TextView(context);
                        final CheckBox chkSinCargo = new CheckBox(context);

                        txtQty.setGravity(Gravity.RIGHT);
                        txtQty.setSelectAllOnFocus(true);
                        // A quantity label is added only for Vilber and for Asvall in operation
                        // type 3.
                        if ( Company.isVilber() || ( Company.isAsvall() && tipoOperacion == 3 ) ) {
                            dialogTitle.setText(R.string.cantidad);

                            layout.addView(dialogTitle);
                        }
                        // GeXXI edits whole numbers: the quantity is truncated for display, e.g.
                        // 2.7 shows as "2", and the keyboard offers no decimal point.
                        if (Company.isGeXXI()) {
                            double cantidad = material.getQty();
                            txtQty.setInputType(InputType.TYPE_CLASS_NUMBER);
                            txtQty.setText(String.valueOf((int) cantidad));
                        } else {
                            // OnLevel adds the quantity field and its facturable checkbox here
                            // itself, which is why the generic addView below skips OnLevel.
                            if (Company.isOnLevel()) {
                                txtQty.setText(String.valueOf(material.getQty()));
                                txtQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                chkSinCargo.setText(R.string.facturable);
                                chkSinCargo.setTextColor(Color.RED);
                                chkSinCargo.setChecked(material.isFacturable());

                                layout.addView(txtQty);
                                layout.addView(chkSinCargo);
                            } else {
                                // Octavio's keyboard accepts a sign, so negative quantities can be
                                // typed; other companies get unsigned decimals.
                                if (Company.isOctavio()) {

                                    txtQty.setText(String.valueOf(material.getQty()));
                                    txtQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                } else {
                                    txtQty.setText(String.valueOf(material.getQty()));
                                    txtQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                }
                            }
                        }
                        if (!Company.isOnLevel())
                            layout.addView(txtQty);

                        // One EditText and one title view serve either location (Asvall, operation
                        // 3) or description (Ebyp); the message string names the fields the dialog
                        // contains.
                        EditText txtUbica = new EditText(context);
                        String message = "Cantidad";
                        if ( Company.isAsvall() && tipoOperacion == 3 ) {

                            txtUbica.setGravity(Gravity.RIGHT);
                            txtUbica.setText(material.getUbicacion());
                            titulo.setText(R.string.lbl_ubicacion);

                            layout.addView(titulo);
                            layout.addView(txtUbica);
                            message = "Cantidad y Ubicación";
                        }

                        if (Company.isEbyp()) {

                            txtUbica.setGravity(Gravity.START);
                            txtUbica.setText(material.getDescripcionArticulo());
                            txtUbica.setMaxHeight(60);
                            titulo.setText("Descripcion");

                            layout.addView(titulo);
                            layout.addView(txtUbica);
                            message = "Cantidad y Descripcion";
                        }

                        EditText txtPrice = new EditText(context);
                        // The price field is added for the same four conditions that are
                        // re-checked on accept to save the price.
                        if (Company.isVilber() || Company.isBaseRetec() || Company.isAlapontSL() || Company.hasArticulosConImporte() ) {

                            txtPrice.setGravity(Gravity.RIGHT);
                            txtPrice.setText(String.valueOf(material.getPrecio()));
                            txtPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            titulo.setText("Precio");

                            layout.addView(titulo);
                            layout.addView(txtPrice);
                            message = "Cantidad y Precio";
                        }

                        builder.setView(layout);
                        // The dialog cannot be dismissed by back or outside taps; only Accept or
                        // Cancel close it.
                        builder.setMessage(message)
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(R.string.accept, (dialog, id) -> {
                                    // An unparsable quantity shows a toast and leaves the quantity
                                    // unchanged; the price, location and description below are
                                    // still saved because they are handled outside this try.
                                    String opQty = txtQty.getText().toString();
                                    boolean isSinCargo = chkSinCargo.isChecked();
                                    try {

                                        //Si la empresa lo requiere revisa la disponibilidad del stock
                                        if (Company.isValida()) {

                                            Stock stock = DataContext.getStock().getStock(material.getCodigoArticulo(), material.getCodigoAlmacen());
                                            if (stock.getQty() >= Double.parseDouble(opQty))
                                                material.setQty(Double.parseDouble(opQty));
                                            else
                                                Toast.makeText(getContext(), "No suficiente Stock del artículo", Toast.LENGTH_SHORT).show();

                                        } else {
                                            material.setQty(Double.parseDouble(opQty));
                                            if (Company.isOnLevel()) {
                                                // The dialog checkbox is labelled facturable, and
                                                // its state is stored directly as the material's
                                                // facturable flag.
                                                material.setFacturable(isSinCargo);
                                            }
                                        }

                                    } catch (Exception e) {
                                        Toast.makeText(txtQty.getContext(), "Cantidad incorrecta!", Toast.LENGTH_LONG).show();
                                    }

                                    if ( Company.isVilber() || Company.isBaseRetec() || Company.isAlapontSL() || Company.hasArticulosConImporte() ) {
                                        String opPrice = txtPrice.getText().toString();
                                        try {
                                            material.setPrecio(Double.parseDouble(opPrice));
                                        } catch (Exception e) {
                                            Toast.makeText(txtPrice.getContext(), "Precio incorrecto!", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    if ( Company.isAsvall() && tipoOperacion == 3)
                                        material.setUbicacion(txtUbica.getText().toString());

                                    if (Company.isEbyp())
                                        material.setDescripcionArticulo(txtUbica.getText().toString());

                                    // Redraws so every edited field appears in the row.
                                    notifyDataSetChanged();

                                }).setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }

                }
            });

            // The observations button is shown only when istexto is set, but its listener is
            // attached on every Ebyp bind; the dialog edits the material's ubicacion field under
            // the Observaciones message.
            if (Company.isEbyp()) {
                ImageButton btnEnabled = row.findViewById(R.id.btnObservaciones);
                if (btnEnabled != null) {
                    if (istexto) {
                        btnEnabled.setVisibility(View.VISIBLE);
                    }
                    btnEnabled.setTag(position);
                    btnEnabled.setOnClickListener(v -> {
                        Integer pos = (Integer) v.getTag();
                        Material material = getItem(pos);
                        if (material == null) return;
                        Context context = v.getContext();
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        final LinearLayout layout = new LinearLayout(context);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        EditText txtQty = new EditText(context);
                        TextView dialogTitle = new TextView(context);
                        TextView titulo = new TextView(context);
                        final CheckBox chkSinCargo = new CheckBox(context);

                        txtQty.setGravity(Gravity.RIGHT);
                        txtQty.setSelectAllOnFocus(true);

                        EditText txtUbica = new EditText(context);
                        String message = "Observaciones";

                        txtUbica.setGravity(Gravity.START);
                        txtUbica.setText(material.getUbicacion());
                        layout.addView(titulo);
                        layout.addView(txtUbica);


                        builder.setView(layout);
                        builder.setMessage(message)
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(R.string.accept, (dialog, id) -> {
                                    String opQty = txtQty.getText().toString();
                                    boolean isSinCargo = chkSinCargo.isChecked();

                                    if (Company.isEbyp())
                                        material.setUbicacion(txtUbica.getText().toString());

                                    notifyDataSetChanged();

                                }).setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
                        final AlertDialog alert = builder.create();
                        alert.show();

                    });
                }
            }

            // Materials with a positive id are deleted from the DataContext store; those with id 0
            // are only dropped from the list; the redraw re-tags later rows with their shifted
            // positions.
            btnRemove.setTag(position);
            btnRemove.setOnClickListener(v -> {
                Integer pos = (Integer) v.getTag();
                Material material = getItem(pos);
                if ( material != null && material.getId() > 0 ) {
                    DataContext.getMateriales().delete(material);
                }
                materiales.remove(material);
                notifyDataSetChanged();
            });
        } else {
            btnUp.setVisibility(View.GONE);
            btnDown.setVisibility(View.GONE);
            btnRemove.setVisibility(View.GONE);
        }

        // OnLevel's facturable checkbox is shown disabled, so here it only displays the flag;
        // changes go through the edit dialog's checkbox.
        if (Company.isOnLevel()) {
            if (cbFacturable != null) {
                row.findViewById(R.id.facturable_row).setVisibility(View.VISIBLE);
                cbFacturable.setOnCheckedChangeListener(null);
                cbFacturable.setChecked(item.isFacturable());
                cbFacturable.setEnabled(false);
                if (!readOnly) {
                    cbFacturable.setTag(position);
                    cbFacturable.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton compundButton, boolean b) {
                            Integer pos = (Integer) compundButton.getTag();
                            Material material = getItem(pos);
                            if (material != null)
                                material.setFacturable(b);
                            notifyDataSetChanged();
                        }
                    });
                }
            }

        }

        return row;
    }

    /**
     * Companies whose increment must respect stock; Valida is also handled separately inside the
     * increment listener before this is consulted.
     */
    private boolean checkStockCompany() {
        return Company.isExcel() || Company.isValida() || Company.isUp();
    }

    /**
     * Multiplier that adds 21% to a net price, e.g. 10.00 × 1.21 = 12.10.
     */
    private static final double IVA_21_PERCENT = 1.21;

    /**
     * Asks for confirmation only for materials not yet provisional; confirming marks the material
     * provisional and redraws, which turns its row green, while provisional materials get no
     * dialog.
     */
    private void eventLapizEpsilon(Context context, Material material) {
        Log.i("","");
        if ( !material.isProvisional() ) {
            ViewUtils.alert(context,
                    "Verificación",
                    "¿Desea confirmar el material añadido?",
                    (dialog, which) -> {
                        material.setProvisional(true);
                        notifyDataSetChanged();
                    },
                    (dialog, which) -> { });
        }
    }

    /**
     * Starts at 0, which matches none of the operation-type branches (2 and 3) until
     * setTipoOperacion is called.
     */
    private int tipoOperacion = 0;

    /**
     * Read by the listeners at click time, so a change applies to the next tap without redrawing
     * the list.
     */
    public void setTipoOperacion(int tipoOperacion) {
        this.tipoOperacion = tipoOperacion;
    }

}
