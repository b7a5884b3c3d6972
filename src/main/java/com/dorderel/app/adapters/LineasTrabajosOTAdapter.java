/*
 * Binds LineaTrabajoOT items to list rows, picking the row views and text format from the layout
 * resource and from Company flags. In check mode, each row's main CheckBox shows whether the
 * owning LineaOT has selected the line, and an optional "fin" CheckBox marks the line as finished.
 * Toggling either box writes back to the item, sets its estado to 1 and notifies the
 * OnItemCheckedListener; only the finished box also saves the item through DataContext. Optional
 * info buttons open dialogs that show the verification text or edit the observations, which are
 * then saved. Outside check mode the row is a display whose content depends on the Company flag.
 */
package com.dorderel.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.format.DateFormat;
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

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.FichaOrdenTrabajoActivity;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class LineasTrabajosOTAdapter extends ArrayAdapter<LineaTrabajoOT> {

    /**
     * Text size applied to the default text1 row in non-check mode, except for estado -99 rows
     * under two Company flags, which use 17 on dark gray.
     */
    private float size = 20;

    /**
     * Called after a row's check box changes an item's checked or finalizado state; it receives
     * this adapter so the caller can act on the list.
     */
    public interface OnItemCheckedListener {
        void onItemChecked(LineasTrabajosOTAdapter adapter, LineaTrabajoOT linea);
    }

    /**
     * Fixed at construction; chooses between the check-box row binding and the plain display
     * binding in getView.
     */
    private boolean withChecks;
    private int resource;
    private OnItemCheckedListener onItemCheckedListener;
    /**
     * Owner of the selection state; when null, the main check box only mirrors isFinalizado and
     * gets no listener.
     */
    private LineaOT lineaOT;
    private boolean showInfoButtons;

    public LineasTrabajosOTAdapter(Context context, int resource, List<LineaTrabajoOT> items, OnItemCheckedListener onItemCheckedListener, LineaTrabajoOT selected, LineaOT lineaOT, boolean showInfoButtons) {
        super(context, resource, items);
        this.resource = resource;
        // withChecks is always true for the fin row layout, and true for the plain trabajos row
        // layout unless either of two Company flags is set; any other resource gives display-only
        // rows.
        this.withChecks = (resource == R.layout.trabajos_ot_row && !Company.isBosa() && !Company.isBosaWB()) || resource == R.layout.trabajos_ot_fin_row;
        this.onItemCheckedListener = onItemCheckedListener;
        this.lineaOT = lineaOT;
        this.showInfoButtons = showInfoButtons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled through convertView, so each branch resets the listeners, visibility
        // and colors it sets; otherwise a reused row keeps the previous item's state.
        LineaTrabajoOT item = getItem(position);
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(this.resource, null);
        }

        if (showInfoButtons) {
            ImageButton btnVerificacion = (ImageButton) rowView.findViewById(R.id.btnVerificacion);
            ImageButton btnObservaciones = (ImageButton) rowView.findViewById(R.id.btnObservaciones);

            btnVerificacion.setVisibility(View.VISIBLE);
            btnObservaciones.setVisibility(View.VISIBLE);

            // The item is stored as the button tag, so the listener reads the item of the row as
            // currently bound, even after the view has been reused for another position.
            btnVerificacion.setTag(item);
            btnObservaciones.setTag(item);

            btnVerificacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the verification text read-only; the positive button only closes the
                    // dialog.
                    LineaTrabajoOT item = (LineaTrabajoOT) v.getTag();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
                    dialog.setTitle("Verificación").setMessage(item.getVerificacion()).setCancelable(true).setPositiveButton(R.string.yes,
                            (dialog_, id) -> dialog_.cancel());
                    dialog.create().show();
                }
            });

            btnObservaciones.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Context context = v.getContext();
                    final LineaTrabajoOT item = (LineaTrabajoOT) v.getTag();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    // The EditText is prefilled with the current observations and carries the item
                    // as its tag, so the positive handler updates the same item the dialog was
                    // opened for.
                    final EditText observaciones = new EditText(context);
                    observaciones.setText(item.getObservaciones());
                    observaciones.setTag(item);

                    observaciones.setMinLines(5);
                    observaciones.setGravity(Gravity.TOP|Gravity.LEFT);

                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.addView(observaciones);
                    dialog.setView(linearLayout);

                    dialog.setMessage(R.string.observaciones)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String  obs = observaciones.getText().toString();
                                    LineaTrabajoOT item = (LineaTrabajoOT) observaciones.getTag();
                                    if (item != null) {
                                        // Only changed text sets estado to 1; the update call
                                        // below runs whenever the dialog is confirmed, even when
                                        // the text is unchanged.
                                        if (!StringUtils.isEquals(item.getObservaciones(), obs)) {
                                            item.setObservaciones(obs);
                                            item.setEstado(1);
                                        }
                                    }
                                    DataContext.getOrdenesTrabajo().update(item);
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    dialog.create().show();
                }
            });
        }

        if (withChecks) {
            // The layout may lack a separate descripcion TextView; in that case the description
            // goes into the CheckBox's own text.
            CheckBox checkBox = rowView.findViewById(R.id.item);
            TextView descripcionTextView = rowView.findViewById(R.id.descripcion);
            if (Company.isEbyp()) {
                TextView finText = rowView.findViewById(R.id.fin_text);
                finText.setVisibility(View.GONE);
            }
            // A line with an end date counts as closed, which disables both check boxes; under one
            // Company flag the end date is ignored, so lines are never closed.
            boolean cerrado = (item.getFechaFin() != null) && !Company.isSoren();

            // The old listener is removed before any setChecked call, so binding a reused row does
            // not fire the previous item's handler.
            checkBox.setOnCheckedChangeListener(null);
            if (descripcionTextView == null) {
                checkBox.setText(item.getDescripcion());
            } else {
                if (cerrado && !Company.isCamprubi()) {
                    // Closed lines show the end date, formatted dd/MM/yyyy, on a second line,
                    // except under the Company flag that greys closed lines instead.
                    descripcionTextView.setText(item.getDescripcion() + "\nFecha Fin: " + DateFormat.format("dd/MM/yyyy", item.getFechaFin()));
                } else if ((Company.isSeguri() || Company.isDomotech() || Company.isExtinsa() || Company.isElevan() || Company.isKeyLift() || Company.isPhilbert()) && item.getCantidad() != null) {
                    descripcionTextView.setText(item.getDescripcion() + "\nCant.: " + item.getCantidad());
                } else if (Company.isElevan()) {
                    descripcionTextView.setText(item.getDescripcion());
                    // For the two operator codes checked in isEncargadoElaluza, the quantity and
                    // the verification text (labelled Precio) are appended on extra lines, each
                    // appended only when its guard field is non-empty.
                    if (isEncargadoElaluza()) {
                        if (!StringUtils.isEmpty(item.getDescripcion()))
                            descripcionTextView.setText(descripcionTextView.getText() + "\nCant.: " + item.getCantidad());
                        if (!StringUtils.isEmpty(item.getVerificacion()))
                            descripcionTextView.setText(descripcionTextView.getText() + "\nPrecio.: " + item.getVerificacion());
                    }
                } else if ((Company.isSerkiERP() || Company.isNeuliftInmape()) && item.getCantidad() != null) {
                    // This variant puts the quantity before the description and starts the text
                    // with a newline.
                    descripcionTextView.setText("\nCant.: " + item.getCantidad() + " " + item.getDescripcion());
                } else {
                    descripcionTextView.setText(item.getDescripcion());
                }
            }

            // The original text colors are cached in a keyed tag on the first bind, so a reused
            // row that was greyed for a closed line can be restored to its default colors.
            if (descripcionTextView != null && descripcionTextView.getTag(R.id.descripcion) == null)
                descripcionTextView.setTag(R.id.descripcion, descripcionTextView.getTextColors());
            if (cerrado && (Company.isCamprubi() || Company.isRuiz()))
                descripcionTextView.setTextColor(Color.GRAY);
            else if (descripcionTextView != null)
                descripcionTextView.setTextColor((ColorStateList) descripcionTextView.getTag(R.id.descripcion));

            if (lineaOT != null) {
                checkBox.setOnCheckedChangeListener(null);
                // The checked state comes from the LineaOT selection, not from the item's own
                // checked flag.
                checkBox.setChecked(lineaOT.isTrabajoSelected(item.getId()));
                checkBox.setTag(item);
                checkBox.setEnabled(!cerrado);

                // Closed rows get no listener, so the setChecked calls made while binding them
                // never write back to the item.
                if (!cerrado) {
                    checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            LineaTrabajoOT item = (LineaTrabajoOT) buttonView.getTag();
                            // A user toggle sets the item's checked flag and estado 1, then
                            // notifies the listener; this handler does not save the item itself.
                            item.setChecked(isChecked);
                            item.setEstado(1);
                            if (onItemCheckedListener != null)
                                onItemCheckedListener.onItemChecked(LineasTrabajosOTAdapter.this, item);
                        }
                    });
                }

                // Second check box marking the line finished; it exists only in layouts that
                // define the fin id.
                CheckBox finalizado = (CheckBox) rowView.findViewById(R.id.fin);
                if (finalizado != null) {

                    finalizado.setOnCheckedChangeListener(null);
                    finalizado.setChecked(item.isFinalizado());
                    finalizado.setTag(item);
                    finalizado.setEnabled(!cerrado);

                    if (!cerrado) {
                        // Under one Company flag, a line already finished in service also has its
                        // finished box disabled, although the listener below is still attached.
                        if (Company.isYelamos()) {
                            if (item.isFinalizadoenServicio()) {
                                finalizado.setEnabled(cerrado);
                            }
                        }
                        finalizado.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                LineaTrabajoOT item = (LineaTrabajoOT) buttonView.getTag();
                                // Checking finished also checks the line; under one Company flag,
                                // fase is set to "1" on check and cleared on uncheck.
                                if (isChecked) {
                                    item.setChecked(isChecked);
                                    if (Company.isExcelsior())
                                        item.setFase("1");
                                } else if (Company.isExcelsior())
                                    item.setFase(null);
                                item.setFinalizado(isChecked);
                                item.setEstado(1);

                                // When the activity runs with trabajos con check, unchecking
                                // finished also unchecks the line and sets estado back to 0,
                                // overriding the 1 set above; for example, finalizado true to
                                // false ends with checked false and estado 0.
                                if (!isChecked && FichaOrdenTrabajoActivity.isTrabajosConCheck()) {
                                    item.setChecked(isChecked);
                                    item.setEstado(0);
                                }

                                if (onItemCheckedListener != null)
                                    onItemCheckedListener.onItemChecked(LineasTrabajosOTAdapter.this, item);
                                // Unlike the main box, a finished toggle is saved at once, after
                                // the listener has run.
                                DataContext.getOrdenesTrabajo().update(item);
                            }
                        });
                    }
                    // Under one Company flag, a finished control line is locked even though it is
                    // not closed.
                    if (Company.isExcelsior() && item.isFinalizado() && item.isControl())
                        finalizado.setEnabled(false);
                }
            } else {
                // Without a LineaOT, the box only reflects isFinalizado and keeps no listener,
                // because the listener was cleared above.
                checkBox.setChecked(item.isFinalizado());
            }
        } else {
            // Each Company branch below looks up its own view ids, and those ids must exist in the
            // layout passed to the constructor.
            if (Company.isLazaro()) {
                TextView descripcionTextView = rowView.findViewById(R.id.descripcion);
                TextView observacionesTextView = rowView.findViewById(R.id.observaciones);
                descripcionTextView.setText(item.getDescripcion());
                // The observations view is hidden when the value is null, so a reused row does not
                // show stale text; an empty string still shows it.
                if (item.getObservaciones() != null) {
                    observacionesTextView.setVisibility(View.VISIBLE);
                    observacionesTextView.setText(item.getObservaciones());
                } else {
                    observacionesTextView.setVisibility(View.GONE);
                }
            } else if (Company.isGta() || Company.isPhilbert() || Company.isSarek()) {
                TextView descripcionTextView = rowView.findViewById(R.id.descripcion);
                TextView observacionesTextView = rowView.findViewById(R.id.observaciones);
                TextView cantidad = rowView.findViewById(R.id.cantidad);

                descripcionTextView.setText(item.getDescripcion());
                if (item.getObservaciones() != null) {
                    observacionesTextView.setVisibility(View.VISIBLE);
                    observacionesTextView.setText(item.getObservaciones());
                } else {
                    observacionesTextView.setVisibility(View.GONE);
                }
                if (item.getCantidad() != null) {
                    cantidad.setVisibility(View.VISIBLE);
                    cantidad.setText("Cant. " + item.getCantidad());
                } else {
                    cantidad.setVisibility(View.GONE);
                }
            } else if (Company.isBosa() || Company.isBosaWB()) {
                TextView descripcion = rowView.findViewById(R.id.L_DES);
                descripcion.setVisibility(View.VISIBLE);
                // With quantity 3 and description "Cable" the text is "3  Cable" (two spaces);
                // with no quantity it is " Cable".
                descripcion.setText((item.getCantidad() == null ? "" : item.getCantidad() + " ") + " " + item.getDescripcion());
                TextView observaciones = rowView.findViewById(R.id.L_OBS);
                observaciones.setVisibility(View.VISIBLE);
                observaciones.setText(item.getObservaciones());
                CheckBox checkBox = rowView.findViewById(R.id.item);
                checkBox.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) rowView.findViewById(android.R.id.text1);

                if (Company.isInmape() || Company.isHerco()) {
                    // Estado -99 rows get size 17 on dark gray; other rows reset size and
                    // background because the view may have been reused.
                    if (item.getEstado() == -99) {
                        textView.setTextSize(17);
                        textView.setBackgroundColor(Color.DKGRAY);
                    } else {
                        textView.setTextSize(size);
                        textView.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else {
                    textView.setTextSize(size);
                    textView.setBackgroundColor(Color.TRANSPARENT);
                }
                // The text is set in several passes below, and each later Company check overwrites
                // the earlier text, so the order of these blocks decides what is shown.
                if (Company.isExtinsa() || Company.isSarek() || Company.isGta() || Company.isKeyLift() || Company.isOctavio() || Company.isAisdel() || Company.isBaseAisdel() ||
                        Company.isAutesa() || Company.isInyman() || Company.isCarrillo() || Company.isPhilbert()) {
                    if (item.getCantidad() != null) {
                        textView.setText(item.getDescripcion() + "\nCant.: " + item.getCantidad());
                    } else {
                        textView.setText(item.getDescripcion());
                    }
                } else {
                    textView.setText(item.getDescripcion());
                }

                if (Company.isPlenoVivir()) {
                    if (item.isFinalizado())
                        textView.setBackgroundColor(Color.GREEN);
                    else
                        textView.setBackgroundColor(Color.TRANSPARENT);
                }
                if (Company.isAndes() || Company.isPlenoVivir())
                    textView.setText(item.getNumLinea() + " - " + item.getDescripcion());

                if (Company.isElevan()) {
                    textView.setText(item.getDescripcion());
                    if (isEncargadoElaluza()) {
                        if (!StringUtils.isEmpty(item.getDescripcion()))
                            textView.setText(textView.getText() + "\nCant.: " + item.getCantidad());
                        if (!StringUtils.isEmpty(item.getVerificacion()))
                            textView.setText(textView.getText() + "\nPrecio.: " + item.getVerificacion());
                    }
                }

                // Appends the planned time in hours and replaces any text set above.
                if (Company.isTeams())
                    textView.setText(item.getDescripcion() + "\nTiempo previsto: " + item.getTiempoPrevisto() + " horas");
            }
        }
        return rowView;
    }

    /**
     * True only under the Company flag checked here, and only when the current operator code from
     * DorderelApplication equals one of the two fixed codes.
     */
    private boolean isEncargadoElaluza() {
        return Company.isElevan() && (StringUtils.isEquals(DorderelApplication.getCodigoOperario(), "0014") || StringUtils.isEquals(DorderelApplication.getCodigoOperario(), "0057"));
    }
}
