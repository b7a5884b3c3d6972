/*
 * An ArrayAdapter that shows Checklist items as editable rows and narrows them with a location
 * filter. getView binds each row's widgets (a revisado check box or a revision spinner, a correcto
 * check box, an observations field and extras for some companies) to one item, and user changes
 * are written straight back into that Checklist through the view's tag. The rows come from
 * subItems. It starts as the list passed in, and publishResults replaces it with the filter's
 * result and then calls notifyDataSetChanged. With finalizado set, the inputs show the stored
 * values but are mostly disabled or get no listeners.
 */
package com.dorderel.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Checklist;
import com.dorderel.models.ChecklistDef;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChecklistAdapter extends ArrayAdapter<Checklist> {
    /**
     * Layout resource inflated in getView when no recycled row is supplied.
     */
    private final int resource;
    /**
     * Unfiltered source list. Both filter paths read from it, never from subItems, so each
     * constraint is applied to the full set.
     */
    private final List<Checklist> allItems;
    /**
     * List currently displayed. getCount, getItem and getView index into it, and publishResults
     * swaps it for the filter result.
     */
    private List<Checklist> subItems;
    /**
     * When true, the correcto box is hidden on every row, and the constructor may clear all
     * checks.
     */
    private final boolean onlyOneCheck;
    /**
     * When true, the rows are read-only: revisado, the spinner and correcto are disabled and get
     * no change listeners.
     */
    private final boolean finalizado;
    private Filter filter;
    private final boolean showUbicacion;
    private final boolean desmarcar;


    /**
     * super receives the same allItems object, but getCount and getItem are overridden to read
     * subItems instead of the base list.
     */
    public ChecklistAdapter(Context context, int resource, List<Checklist> allItems, boolean onlyOneCheck, boolean finalizado, boolean showUbicacion, boolean desmarcar) {
        super(context, resource, allItems);
        this.resource = resource;
        this.allItems = allItems;
        this.subItems = allItems;
        this.onlyOneCheck = onlyOneCheck;
        this.finalizado = finalizado;
        this.showUbicacion = showUbicacion;
        this.desmarcar = desmarcar;
        // In single-check mode on an open checklist, every item starts unchecked.
        if (onlyOneCheck && !finalizado && !desmarcar && allItems != null) {
            for (Checklist c : allItems) {
                c.setChecked(false);
            }
        }
    }

    @Override
    public int getCount() {
        // Returning 0 on any exception covers a null subItems, as when the adapter is built with a
        // null list, which the constructor allows.
        try {
            return subItems.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Checklist getItem(int position) {
        // Positions refer to the filtered list, so position 0 is the first visible item, not the
        // first in allItems.
        return subItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Checklist item = getItem(position);
        ChecklistDef checklistDef = item.getChecklistDef();

        // A recycled row still carries the previous item's tags and listeners. Each binder below
        // clears the listener before restoring state, so the restore does not write into the wrong
        // item.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        }

        // For these companies the titulo view is visible only on row 0, so it works as a single
        // heading at the top of the list.
        if (Company.isCamprubi() || Company.isHerclem()) {
            View tituloView = convertView.findViewById(R.id.titulo);
            if (position > 0) {
                tituloView.setVisibility(View.GONE);
            } else {
                tituloView.setVisibility(View.VISIBLE);
            }
        }

        TextView ubicacionView = convertView.findViewById(R.id.ubicacion);

        TextView descripcionView = convertView.findViewById(R.id.descripcion);
        TextView descripcion2View = convertView.findViewById(R.id.descripcion2);
        CheckBox checkedView = convertView.findViewById(R.id.revisado);
        CheckBox correctoView = convertView.findViewById(R.id.correcto);

        // The location label is hidden when it equals the previous row's location. For locations
        // A, A, B, labels appear on rows 0 and 2. Only adjacent equal locations are merged.
        if (Company.isSiyr() || Company.isPrim() || Company.isDurango() || Company.isJaDelCampo()) {
            if (ubicacionView != null) {
                ubicacionView.setText(item.getUbicacion());
                if (position > 0) {
                    Checklist anterior = getItem(position - 1);
                    if (anterior != null && StringUtils.isEquals(anterior.getUbicacion(), item.getUbicacion())) {
                        ubicacionView.setVisibility(View.GONE);
                    } else {
                        ubicacionView.setVisibility(View.VISIBLE);
                    }
                } else {
                    ubicacionView.setVisibility(View.VISIBLE);
                }
            }
        }


        final EditText observacionesView = convertView.findViewById(R.id.observaciones_checklist);
        if (observacionesView != null) {
            observacionesView.setVisibility(View.VISIBLE);
            // The tag, not the captured item, is read in onTextChanged, so an edit goes to
            // whichever item the row is bound to at that moment.
            observacionesView.setTag(item);
            observacionesView.setText(item.getObservaciones());
            observacionesView.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Each keystroke copies the full current text into the item's observaciones.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ((Checklist) observacionesView.getTag()).setObservaciones(s.toString());
                }
            });
        }


        if (Company.isRpaAutmatismos() || Company.isServiates()) {
            TextView descripcionTxt = convertView.findViewById(R.id.descripcion_txt);
            if (descripcionTxt != null) {

                // Tapping the description opens a modal dialog to edit the item's valor with a
                // spinner and its observaciones with a multi-line field.
                descripcionTxt.setOnClickListener(v -> {
                    Context context = v.getContext();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    android.widget.LinearLayout layout = new android.widget.LinearLayout(context);
                    layout.setOrientation(android.widget.LinearLayout.VERTICAL);
                    TextView text1 = new TextView(context);
                    text1.setText("Estado");
                    layout.addView(text1);
                    Spinner valor = new Spinner(context);
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.checklist2_values_rpa, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    valor.setAdapter(adapter);
                    // The stored valor is used directly as the spinner position, so the order of
                    // the array's entries defines what each valor code means.
                    valor.setSelection(item.getValor());
                    layout.addView(valor);
                    TextView text2 = new TextView(context);
                    text2.setText("Observaciones");
                    layout.addView(text2);
                    final EditText observaciones = new EditText(context);
                    observaciones.setGravity(android.view.Gravity.LEFT | android.view.Gravity.TOP);
                    observaciones.setMinLines(4);
                    observaciones.setLines(4);
                    observaciones.setSingleLine(false);
                    observaciones.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    observaciones.setText(item.getObservaciones());
                    observaciones.setVerticalScrollBarEnabled(true);
                    layout.addView(observaciones);
                    builder.setView(layout);

                    // On accept, valor 1 sets checked and correcto, valor 2 sets checked but not
                    // correcto, and any other value clears both. For example, valor 2 gives
                    // checked true and correcto false. notifyDataSetChanged then redraws the row
                    // so its colour updates.
                    DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                        item.setValor(valor.getSelectedItemPosition());
                        item.setObservaciones(observaciones.getText().toString());
                        item.setChecked(item.getValor() == 1 || item.getValor() == 2);
                        item.setCorrecto(item.getValor() == 1);
                        notifyDataSetChanged();
                    };


                    // setCancelable(false) blocks dismissing the dialog from outside. Cancel only
                    // closes it, because only the positive listener copies the dialog's values
                    // into the item.
                    builder.setMessage("Accion")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.accept, dialogClickListener)
                            .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
                    AlertDialog alert = builder.create();
                    alert.show();
                });


                // Colour follows valor: 1 is green, anything above 1 is red, and 0 or below is
                // white.
                if (item.getValor() == 1)
                    descripcionTxt.setBackgroundColor(Color.GREEN);
                else if (item.getValor() > 1)
                    descripcionTxt.setBackgroundColor(Color.RED);
                else
                    descripcionTxt.setBackgroundColor(Color.WHITE);
            }
        }


        // When showUbicacion is set and the definition has a location, the description gets a
        // second line with that location. Otherwise only the item's description is shown.
        if (showUbicacion && !StringUtils.isEmpty(item.getChecklistDef().getUbicacion()))
            descripcionView.setText(String.format("%s\n%s", item.getDescripcion(), checklistDef.getUbicacion()));
        else
            descripcionView.setText(item.getDescripcion());


        if (checkedView != null) {
            // Clearing the listener before setChecked stops the restored value from running the
            // previous binding's listener.
            checkedView.setOnCheckedChangeListener(null);
            checkedView.setChecked(item.isChecked());
            checkedView.setTag(item);
            if (!finalizado) {
                // Checking revisado also enables and sets correcto and the item's correcto to the
                // same value, except for Maber, where correcto stays independent. correcto is
                // looked up through the check box's parent, so both must share that parent view.
                checkedView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    Checklist clicked = (Checklist) buttonView.getTag();
                    clicked.setChecked(isChecked);
                    CheckBox correcto = ((View) buttonView.getParent()).findViewById(R.id.correcto);
                    if (!Company.isMaber()) {
                        correcto.setEnabled(isChecked);
                        correcto.setChecked(isChecked);
                        clicked.setCorrecto(isChecked);
                    }
                });
            } else {
                checkedView.setEnabled(false);
            }
        } else {
            // Layouts without a revisado check box use a revision spinner instead. The item's
            // revision is stored as the spinner position.
            Spinner spinnerView = convertView.findViewById(R.id.revision);
            spinnerView.setOnItemSelectedListener(null);
            spinnerView.setSelection(item.getRevision());
            spinnerView.setTag(item);

            // For ElcanLasso the spinner's options depend on the definition's modelo. "D" gives
            // A–E, and anything else gives A, B, C, R, P. Because a new adapter is set, the
            // selection is applied again.
            if (Company.isElcanLasso()) {
                correctoView.setVisibility(View.GONE);

                List<String> listaModelos = null;
                if (StringUtils.isEquals(item.getChecklistDef().getModelo(), "D"))
                    listaModelos = Arrays.asList("A", "B", "C", "D", "E");
                else listaModelos = Arrays.asList("A", "B", "C", "R", "P");
                // Application of the Array to the Spinner
                ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getContext(), R.layout.custom_drowdown_spinner, listaModelos.toArray(new String[listaModelos.size()]));
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
                spinnerView.setAdapter(spinnerArrayAdapter);
                spinnerView.setSelection(item.getRevision());
            } else if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
                correctoView.setVisibility(View.GONE);
            }

            if (!finalizado) {
                // Position 1 marks the item checked and correct, and any other position clears
                // both, whenever the spinner reports a selection.
                spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
                        Checklist clicked = (Checklist) parentView.getTag();
                        clicked.setRevision(position);
                        // ElcanLasso also copies the chosen letter into observaciones, replacing
                        // any text typed there.
                        if (Company.isElcanLasso() && !StringUtils.isEmpty(parentView.getSelectedItem().toString())) {
                            clicked.setObservaciones(parentView.getSelectedItem().toString());
                        }
                        boolean isValid = (position == 1);

                        CheckBox correcto = ((View) parentView.getParent()).findViewById(R.id.correcto);
                        correcto.setEnabled(isValid);
                        correcto.setChecked(isValid);
                        clicked.setCorrecto(isValid);
                        clicked.setChecked(isValid);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            } else {
                spinnerView.setEnabled(false);
            }
        }

        // correcto is bound after revisado or the spinner. It starts enabled only when the item is
        // checked, and its listener writes only the correcto flag.
        correctoView.setOnCheckedChangeListener(null);
        correctoView.setChecked(item.isCorrecto());
        correctoView.setTag(item);

        if (!finalizado) {
            correctoView.setEnabled(item.isChecked());
            correctoView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Checklist clicked = (Checklist) buttonView.getTag();
                clicked.setCorrecto(isChecked);
            });
        } else {
            correctoView.setEnabled(false);
        }

        // In single-check mode correcto is still bound but not shown.
        if (onlyOneCheck)
            correctoView.setVisibility(View.GONE);


        // These blocks run last, so they override the enabled state set above. For OmegaCanarias
        // and Maber, correcto is enabled whatever the checked or finalizado state.
        if (Company.isOmegaCanarias()) {
            correctoView.setEnabled(true);
        } else if (Company.isMaber()) {
            // Maber rows also show an inexistente box bound to the item's flag. When finalizado it
            // gets no listener but is not disabled.
            CheckBox inexistente = convertView.findViewById(R.id.inexistente);
            correctoView.setVisibility(View.VISIBLE);
            inexistente.setVisibility(View.VISIBLE);
            correctoView.setEnabled(true);

            inexistente.setOnCheckedChangeListener(null);
            inexistente.setChecked(item.isInexistente());
            inexistente.setTag(item);
            if (!finalizado) {
                inexistente.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    Checklist clicked = (Checklist) buttonView.getTag();
                    clicked.setInexistente(isChecked);
                });
            }
        }

        // Camprubi's noAplica box reuses the item's inexistente flag. While it is set, both
        // correcto and revisado are disabled, overriding the earlier enabling.
        if (Company.isCamprubi()) {
            CheckBox noAplica = convertView.findViewById(R.id.noAplica);
            correctoView.setVisibility(View.VISIBLE);
            noAplica.setVisibility(View.VISIBLE);
            correctoView.setEnabled(true);

            noAplica.setOnCheckedChangeListener(null);
            noAplica.setChecked(item.isInexistente());
            if (item.isInexistente()) {
                correctoView.setEnabled(false);
                checkedView.setEnabled(false);
            } else {
                correctoView.setEnabled(true);
                checkedView.setEnabled(true);
            }

            noAplica.setTag(item);
            if (!finalizado) {

                // Checking noAplica clears both boxes. Through their own listeners this writes
                // false into the item's checked and correcto flags. Unchecking only re-enables the
                // boxes and does not restore earlier values.
                noAplica.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    Checklist clicked = (Checklist) buttonView.getTag();
                    clicked.setInexistente(isChecked);
                    if (isChecked) {
                        correctoView.setChecked(false);
                        correctoView.setEnabled(false);
                        checkedView.setChecked(false);
                        checkedView.setEnabled(false);
                    } else {
                        correctoView.setEnabled(true);
                        checkedView.setEnabled(true);
                    }
                });
            }
        }


        // For these companies the item's location is shown in the second description line. For
        // Padilla, Karbar and Reincar, correcto was hidden earlier in this method.
        if ((Company.isPadilla() || Company.isKarbar() || Company.isReincar()) && descripcion2View != null && item.getUbicacion() != null) {
            descripcion2View.setVisibility(View.VISIBLE);
            descripcion2View.setText(item.getUbicacion());
        }

        setTouchListener(convertView);
        return convertView;
    }

    /**
     * Removes any touch listener left on a recycled row.
     */
    private void setTouchListener(View view) {
        view.setOnTouchListener(null);
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first use and then reused for later constraints.
        if (filter == null) {
            filter = new ChecklistFilter();
        }
        return filter;
    }

    private class ChecklistFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            List<Checklist> filteredItems = new ArrayList<Checklist>();
            String filter = null;
            if (constraint != null) {
                filter = constraint.toString();
            }

            if (Company.isAlapont()) {
                results = filtrarAlapont(filter);

            } else {
                if (StringUtils.isEmpty(filter) || StringUtils.isEquals(filter, "Todos")) {
                    synchronized (allItems) {
                        // The result is allItems itself, not a copy, so publishResults makes
                        // subItems the same list object.
                        results.values = allItems;
                        results.count = allItems.size();
                    }
                } else {
                    for (Checklist item : allItems) {
                        if (StringUtils.isEquals(item.getUbicacion(), filter)) {
                            filteredItems.add(item);
                            continue;
                        }
                        ChecklistDef def = item.getChecklistDef();
                        if (def != null && StringUtils.isEquals(def.getUbicacion(), filter)) {
                            filteredItems.add(item);
                        }

                    }
                    results.values = filteredItems;
                    results.count = filteredItems.size();
                }
            }
            return results;
        }

        private FilterResults filtrarAlapont(String filter) {
            FilterResults resultsAlapont = new FilterResults();
            ArrayList<Checklist> listaUbicaciones = new ArrayList<>();
            ArrayList<Checklist> listaAcciones = new ArrayList<>();
            ArrayList<Checklist> listaPeriodicidades = new ArrayList<>();
            String[] filters = StringUtils.noNull(filter).split("-");

            if (filter == null || filter.trim().isEmpty() || filter.split("-").length == 0 || (StringUtils.isEquals(filters[0], "Todos") && StringUtils.isEquals(filters[1], "Todos") && StringUtils.isEquals(filters[2], "Todos"))) {
                synchronized (allItems) {
                    resultsAlapont.values = allItems;
                    resultsAlapont.count = allItems.size();
                }
            } else {
                // filtrar por ubicacion
                for (Checklist item : allItems) {
                    if (filtrarUbicacion(item, filters[0])) {
                        listaUbicaciones.add(item);
                    }
                }

                for (Checklist item : listaUbicaciones) {
                    if (filtrarAccion(item, filters[1])) {
                        listaAcciones.add(item);
                    }
                }

                for (Checklist item : listaAcciones) {
                    if (filtrarPeriodicidad(item, filters[2])) {
                        listaPeriodicidades.add(item);
                    }
                }
                resultsAlapont.values = listaPeriodicidades;
                resultsAlapont.count = listaPeriodicidades.size();
            }

            return resultsAlapont;
        }

        private boolean filtrarUbicacion(Checklist item, String ubicacion) {
            return StringUtils.isEquals(ubicacion, "Todos") || StringUtils.isEquals(item.getUbicacion(), ubicacion);
        }

        /**
         * Only the first character of the action filter is used, wrapped in parentheses and
         * searched for in the item's description.
         */
        private boolean filtrarAccion(Checklist check, String filtro) {
            if (StringUtils.isEquals(filtro, "Todos"))
                return true;
            String filtroMarcado = filtro;
            String textoSinFormato = check.getDescripcion();
            if (StringUtils.contains(textoSinFormato, "(" + filtroMarcado.charAt(0) + ")"))
                return true;
            else
                return false;
        }

        private boolean filtrarPeriodicidad(Checklist check, String filtro) {
            if (StringUtils.isEquals(filtro, "Todos"))
                return true;
            String filtroPeriodicidad = filtro;
            // Periodicity reads the definition again from DataContext by id, rather than using the
            // item's own object. It matches when that definition's modelo contains the filter's
            // first character, and it fails when no definition is found.
            ChecklistDef ult = DataContext.getChecklistDef().getById(check.getChecklistDef().getId());
            if (ult != null && ult.getModelo() != null)
                if (StringUtils.contains(ult.getModelo(), filtroPeriodicidad.substring(0, 1)))
                    return true;
            return false;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // The filter result becomes the displayed list. notifyDataSetChanged makes the list
            // view call getCount and getView again against it.
            subItems = (List<Checklist>) results.values;
            notifyDataSetChanged();
        }

    }


}
