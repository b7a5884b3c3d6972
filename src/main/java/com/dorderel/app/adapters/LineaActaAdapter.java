/*
 * Renders each LineaActa as an editable list row showing its point, description, severity spinner,
 * months field and solved checkbox, plus buttons to pick a point or remove the line. The
 * constructor loads the point catalogue from DataContext.getActas() and chooses the severity
 * labels from the Company checks and ampliarGravedad. getView binds every row to its item through
 * view tags, so recycled rows write edits back to the right LineaActa. Edits are copied into the
 * item when a field loses focus or a spinner selection changes, and notifyDataSetChanged() redraws
 * rows after each model change. A point is picked through a searchable dialog, a plain item dialog
 * or PuntosActaActivity started with CODIGO_PUNTO_GET, whose result the hosting Activity receives.
 */
package com.dorderel.app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.app.Company;
import com.dorderel.app.PuntosActaActivity;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaActa;
import com.dorderel.models.PuntoActa;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LineaActaAdapter extends ArrayAdapter<LineaActa> {

    /**
     * Request code passed to startActivityForResult when PuntosActaActivity is used to pick a
     * point; the hosting Activity's result callback receives this same value.
     */
    public static final int CODIGO_PUNTO_GET = 4;

    private final int resource;
    private final List<LineaActa> items;
    /**
     * Point catalogue; its order depends on ampliarGravedad, and the plain chooser dialog turns
     * its clicked index straight into an element of this list.
     */
    private final List<PuntoActa> puntosActas;
    /**
     * Labels built from puntosActas and shown by the plain chooser dialog; they must stay in the
     * same order as puntosActas, because a click index is used for both.
     */
    private final String[] puntos;
    /**
     * Severity labels; the spinner listeners index this array with the selected spinner position,
     * so the spinner entries must be in the same order.
     */
    private final String[] gravedades;
    private final boolean readOnly;
    /**
     * When true, the second spinner (gravedad_inyman) is shown, months are derived from the
     * severity, and picking a point already used on the same acta is refused.
     */
    private final boolean ampliarGravedad;
    /**
     * Compared with "0008" on the isAlapont() paths, where it locks the row so only the solved
     * checkbox stays editable.
     */
    private final String situacion;

    public LineaActaAdapter(Context context, int resource, List<LineaActa> items, boolean readOnly, boolean ampliarGravedad, String situacion) {

        super(context, resource, items);

        this.resource = resource;
        this.readOnly = readOnly;
        this.ampliarGravedad = ampliarGravedad;
        this.items = items;
        this.situacion = situacion;
        // With ampliarGravedad the catalogue comes ordered by group; otherwise in the order
        // getPuntos() returns.
        if (ampliarGravedad)
            this.puntosActas = DataContext.getActas().getPuntosOrderedByGroup();
        else
            this.puntosActas = DataContext.getActas().getPuntos();

        this.puntos = DataContext.getActas().getPuntosArray(puntosActas);

        // The first matching check wins: isAlapont() gets four verdict labels, isSerkiERP() or
        // isNeuliftInmape() gets five, ampliarGravedad or isSoren() gets four starting with "Sin
        // Defectos", and every other case gets just "Leve" and "Grave".
        if (Company.isAlapont()) {
            gravedades = new String[]{"Favorable con Defectos Leves", "Favorable con Defectos Leves Reiterativos", "Desfavorable Defectos Graves", "Desfavorable Defectos Muy Graves"};
        } else if (Company.isSerkiERP() || Company.isNeuliftInmape()) {
            gravedades = new String[]{"Leve", "Grave", "Muy Grave", "Crítico", "Deficiencia de Adaptación"};
        } else if (ampliarGravedad || Company.isSoren()) {
            gravedades = new String[]{"Sin Defectos", "Leve", "Grave", "Muy Grave"};
        } else {
            gravedades = new String[]{"Leve", "Grave"};
        }
    }

    @Override
    public int getCount() {
        // Falls back to 0 items if the superclass count throws, so the list shows empty instead of
        // failing.
        try {
            return super.getCount();
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        final LineaActa item = getItem(position);
        View v = convertView;

        // Spinner adapters are attached only when a row is first inflated; recycled rows keep
        // theirs. Outside the isAlapont(), isSerkiERP() and isSoren() cases the spinner is given
        // no adapter here.
        if (v == null) {

            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the list view attaches the returned row itself.
            v = vi.inflate(resource, null);

            Spinner gravedad = v.findViewById(R.id.gravedad);
            if (Company.isAlapont() || Company.isSerkiERP()) {
                ArrayAdapter<CharSequence> gravedadAapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, android.R.id.text1, gravedades);
                gravedadAapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                gravedad.setAdapter(gravedadAapter);
            } else if (Company.isSoren()) {
                ArrayAdapter<CharSequence> tipoGravedadAdapter = ArrayAdapter.createFromResource(getContext(), R.array.tipogravedad_array_inyman, android.R.layout.simple_spinner_item);
                tipoGravedadAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                gravedad.setAdapter(tipoGravedadAdapter);
            }
        }

        TextView tvPunto = v.findViewById(R.id.punto);
        final EditText edDescripcion = v.findViewById(R.id.descripcion);
        final Spinner edTipoGravedad = v.findViewById(R.id.gravedad);
        final Spinner edTipoGravedadInyman = v.findViewById(R.id.gravedad_inyman);
        final EditText edMesesSubsanacion = v.findViewById(R.id.meses_subsanacion);
        final ImageButton btnPuntos = v.findViewById(R.id.btnPuntos);
        final ImageButton btnRemove = v.findViewById(R.id.btnRemove);

        // A line with a point code is shown as "code-text". Under isAlapont() or isSerkiERP() an
        // empty text is looked up in the catalogue by code, e.g. code "12", empty punto and
        // catalogue description "Cables" give "12-Cables". Without a code only the text is shown.
        if (!StringUtils.isEmpty(item.getCodigoPunto())) {
            String puntoTexto = item.getPunto();
            if ((Company.isAlapont() || Company.isSerkiERP()) && StringUtils.isEmpty(puntoTexto)) {
                PuntoActa puntoByCodigo = DataContext.getActas().getPuntoByCodigo(item.getCodigoPunto());
                if (puntoByCodigo != null && !StringUtils.isEmpty(puntoByCodigo.getDescripcion()))
                    puntoTexto = puntoByCodigo.getDescripcion();
            }
            tvPunto.setText(String.format("%s-%s", item.getCodigoPunto(), puntoTexto));
        } else {
            tvPunto.setText(item.getPunto());
        }

        // Swaps in the second spinner and disables both it and the months field, so in this mode
        // the user cannot edit them directly in the row.
        if (ampliarGravedad) {
            edTipoGravedad.setVisibility(View.GONE);
            edTipoGravedadInyman.setVisibility(View.VISIBLE);
            edMesesSubsanacion.setEnabled(false);
            edTipoGravedadInyman.setEnabled(false);
        }

        CheckBox cbSolucionado = (CheckBox) v.findViewById(R.id.cb_solucionado);

        // The isAlapont() and isSerkiERP() rows set the checkbox further down, after clearing its
        // listener, so the programmatic check does not fire a listener left from a recycled row.
        if (!Company.isAlapont() && !Company.isSerkiERP())
            cbSolucionado.setChecked(item.getSolucionado());

        if (Company.isSerkiERP()) {
            cbSolucionado.setText("Resuelto");
        }
        // The listener is cleared before setChecked because the recycled view still carries the
        // previous row's listener and tag, which would write this row's value into the other item.
        if (Company.isAlapont() && cbSolucionado != null) {
            cbSolucionado.setOnCheckedChangeListener(null);
            cbSolucionado.setChecked(item.getSolucionado());
            cbSolucionado.setTag(item);
            edMesesSubsanacion.setEnabled(false);
            // In situacion "0008" the row becomes read-only apart from the solved checkbox, whose
            // listener writes straight into the tagged item.
            if (StringUtils.isEquals(this.situacion, "0008")) {
                cbSolucionado.setVisibility(View.VISIBLE);
                edDescripcion.setEnabled(false);
                edTipoGravedad.setEnabled(false);
                edMesesSubsanacion.setEnabled(false);
                btnPuntos.setVisibility(View.GONE);
                btnRemove.setVisibility(View.GONE);
                cbSolucionado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                        LineaActa d = (LineaActa) view.getTag();
                        d.setSolucionado(isChecked);
                    }
                });
            }
        }

        if (Company.isSerkiERP()) {
            cbSolucionado.setOnCheckedChangeListener(null);
            cbSolucionado.setChecked(item.getSolucionado());
            cbSolucionado.setTag(item);

            // A stored non-empty months value is shown. A null value on a line that has a point
            // shows "6". An empty stored value leaves the field unchanged.
            if (item.getMesesSubsanacion() != null) {
                if (!item.getMesesSubsanacion().isEmpty()) {
                    edMesesSubsanacion.setText(item.getMesesSubsanacion());
                }
            } else if (item.getPunto() != null) {
                // The default is only displayed; it reaches the item when the field loses focus on
                // an editable row, because the focus listener writes the text back when it
                // differs.
                edMesesSubsanacion.setText("6");
            }

            cbSolucionado.setVisibility(View.VISIBLE);

            cbSolucionado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    LineaActa d = (LineaActa) view.getTag();
                    d.setSolucionado(isChecked);
                }
            });

        }

        if (Company.isSoren()) {
            v.findViewById(R.id.frame_subsanacion).setVisibility(View.GONE);
        }

        edDescripcion.setText(item.getDescripcion());
        // Drops any focus listener left from a recycled row; it is attached again below only when
        // the row is editable.
        edMesesSubsanacion.setOnFocusChangeListener(null);

        if (!Company.isSerkiERP())
            edMesesSubsanacion.setText(item.getMesesSubsanacion());

        // Listeners are cleared so the setSelection calls below do not run a handler still bound
        // to a previously shown item.
        edTipoGravedad.setOnItemSelectedListener(null);
        edTipoGravedadInyman.setOnItemSelectedListener(null);

        // Stored severity codes are turned into the labels used by the spinners, e.g. "M" becomes
        // "Desfavorable Defectos Graves" under isAlapont() and "Muy Grave" under isSerkiERP().
        // Unknown codes and labels pass through unchanged.
        String tipoGravedad = item.getTipoGravedad();

        if (Company.isAlapont() && tipoGravedad != null)
            switch (tipoGravedad) {
                case "L":
                    tipoGravedad = "Favorable con Defectos Leves";
                    break;
                case "G":
                    tipoGravedad = "Favorable con Defectos Leves Reiterativos";
                    break;
                case "M":
                    tipoGravedad = "Desfavorable Defectos Graves";
                    break;
                case "N":
                    tipoGravedad = "Desfavorable Defectos Muy Graves";
                    break;
            }

        if (Company.isSerkiERP() && tipoGravedad != null)
            switch (tipoGravedad) {
                case "L":
                    tipoGravedad = "Leve";
                    break;
                case "G":
                    tipoGravedad = "Grave";
                    break;
                case "M":
                    tipoGravedad = "Muy Grave";
                    break;
                case "C":
                    tipoGravedad = "Crítico";
                    break;
                case "S":
                    tipoGravedad = "Deficiencia de Adaptación";
                    break;
            }

        // Selects the label equal to the item's severity in whichever spinner is visible; with no
        // match the spinner keeps its current position.
        for (int i = 0; i < gravedades.length; i++) {
            if (ampliarGravedad) {
                if (StringUtils.isEquals(tipoGravedad, gravedades[i])) {
                    edTipoGravedadInyman.setSelection(i);
                }
            } else {
                if (StringUtils.isEquals(tipoGravedad, gravedades[i])) {
                    edTipoGravedad.setSelection(i);
                }
            }
        }

        // Read-only rows hide both buttons and get no write-back listeners, so nothing edited in
        // the row reaches the item.
        if (readOnly) {
            btnPuntos.setVisibility(View.GONE);
            btnRemove.setVisibility(View.GONE);
        } else {

            // Each listener reads its item from the view tag instead of capturing position, which
            // keeps recycled views pointed at the item they currently show.
            btnPuntos.setTag(item);
            btnRemove.setTag(item);
            edDescripcion.setTag(item);
            cbSolucionado.setTag(item);
            edTipoGravedad.setTag(item);
            edTipoGravedadInyman.setTag(item);
            edMesesSubsanacion.setTag(item);

            // The description is committed only when focus leaves the field, and only if the text
            // differs from the stored value.
            edDescripcion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        EditText ed = (EditText) view;
                        LineaActa d = (LineaActa) view.getTag();
                        if (!StringUtils.isEquals(ed.getText().toString(), d.getDescripcion()))
                            d.setDescripcion(ed.getText().toString());
                    }
                }
            });

            edMesesSubsanacion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        EditText ed = (EditText) view;
                        LineaActa d = (LineaActa) view.getTag();
                        if (!StringUtils.isEquals(ed.getText().toString(), d.getMesesSubsanacion()))
                            d.setMesesSubsanacion(ed.getText().toString());
                    }
                }
            });

            // Stores the selected label, not a code, except for isAlapont() in situacion "0008".
            // For isAlapont() the position also sets the months: 0 gives "24", 1 or 2 give "6",
            // and 3 gives "0". The list is then redrawn so the months field shows the new value.
            edTipoGravedad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedOption, long l) {
                    Spinner s = (Spinner) parent;
                    LineaActa d = (LineaActa) s.getTag();

                    int i = s.getSelectedItemPosition();

                    if (!Company.isAlapont() || !StringUtils.isEquals(situacion, "0008")) {
                        d.setTipoGravedad(gravedades[i]);
                    }

                    if (Company.isAlapont()) {
                        switch (i) {
                            case 0:
                                // Favorable con defectos leves.
                                d.setMesesSubsanacion("24");
                                break;
                            case 1:
                            case 2:
                                // Favorable con defectos leves reiterativos. / Desfavorable Defectos Graves
                                d.setMesesSubsanacion("6");
                                break;
                            case 3:
                                // Desfavorable Defectos Muy Graves
                                d.setMesesSubsanacion("0");
                                break;
                        }
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Stores the selected label and, with ampliarGravedad, derives the months: "Leve"
            // gives "12", "Grave" "6", "Muy Grave" "0", and any other label such as "Sin Defectos"
            // gives "".
            edTipoGravedadInyman.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedOption, long l) {

                    Spinner s = (Spinner) parent;
                    LineaActa d = (LineaActa) s.getTag();
                    int i = s.getSelectedItemPosition();

                    d.setTipoGravedad(gravedades[i]);

                    if (ampliarGravedad) {
                        if (StringUtils.isEquals(gravedades[i], "Leve"))
                            d.setMesesSubsanacion("12");
                        else if (StringUtils.isEquals(gravedades[i], "Grave"))
                            d.setMesesSubsanacion("6");
                        else if (StringUtils.isEquals(gravedades[i], "Muy Grave"))
                            d.setMesesSubsanacion("0");
                        else
                            d.setMesesSubsanacion("");
                    }

                    notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }

            });

            // Takes the tagged line out of items, the adapter's backing list, and redraws.
            // deleteLinea is called first when the view id check passes.
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    LineaActa i = (LineaActa) view.getTag();
                    if (view.getId() > 0) {
                        DataContext.getActas().deleteLinea(i);
                    }
                    items.remove(i);
                    notifyDataSetChanged();

                }
            });

            // Under isSerkiERP() the point is chosen from a dialog with a search box that filters
            // the catalogue.
            if (Company.isSerkiERP()) {
                btnPuntos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LineaActa linea = (LineaActa) view.getTag();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                        // Inflar el layout personalizado que contiene el EditText y la ListView
                        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_searchable_list, null);
                        EditText searchEditText = dialogView.findViewById(R.id.searchEditText);
                        ListView listView = dialogView.findViewById(R.id.listView);

                        // Filtering works on copies so puntosActas is never altered.
                        // puntosFiltrados is the list the click handler indexes, so it must stay
                        // parallel to the adapter rows.
                        List<PuntoActa> puntosActasCopia = new ArrayList<>(puntosActas); // Copia de los puntos originales
                        List<PuntoActa> puntosFiltrados = new ArrayList<>(puntosActasCopia); // Copia para los puntos filtrados
                        List<String> puntosDescripcion = getDescripcionList(puntosFiltrados);  // Copia para los puntos filtrados como String

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.list_item_liente, puntosDescripcion);

                        listView.setAdapter(adapter);

                        searchEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Matching is a case-insensitive substring test on description or
                                // code, e.g. "cab" keeps "Cables"; an empty filter keeps every
                                // point.
                                String filtro = s.toString().toLowerCase();
                                puntosFiltrados.clear(); // Limpiar la lista de puntos filtrados
                                // Filtrar la lista de puntos
                                for (PuntoActa punto : puntosActasCopia) {
                                    if (punto.getDescripcion().toLowerCase().contains(filtro) || punto.getCodigo().toLowerCase().contains(filtro)) {
                                        puntosFiltrados.add(punto);
                                    }
                                }
                                // Actualizar los datos del adaptador
                                adapter.clear();
                                // The adapter is rebuilt from puntosFiltrados in the same order,
                                // so a clicked position still maps to the right PuntoActa.
                                adapter.addAll(getDescripcionList(puntosFiltrados));
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });

                        builder.setView(dialogView);
                        builder.setTitle("Seleccionar punto");
                        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());

                        AlertDialog dialog = builder.create();

                        // The click listener is attached after create() so it can dismiss the
                        // dialog it belongs to.
                        listView.setOnItemClickListener((parent, view1, position, id) -> {
                            PuntoActa i = puntosFiltrados.get(position);
                            boolean encontrado = false;

                            // Only with ampliarGravedad does this check whether any line of the
                            // same acta already uses the point's code. That includes this line, so
                            // choosing its current point again is refused too.
                            if (ampliarGravedad) {
                                List<LineaActa> lineas = linea.getActa().getLineas();
                                if (lineas != null) {
                                    for (LineaActa l : lineas)
                                        if (StringUtils.isEquals(l.getCodigoPunto(), i.getCodigo())) {
                                            encontrado = true;
                                            break;
                                        }
                                }
                            }

                            if (encontrado) {
                                Toast.makeText(getContext(), "No se puede seleccionar un punto ya indicado", Toast.LENGTH_LONG).show();
                            } else {
                                linea.setCodigoPunto(i.getCodigo());
                                linea.setPunto(i.getDescripcion());

                                // The point text becomes the description unless ampliarGravedad or
                                // isSoren() is in effect.
                                if (!ampliarGravedad && !Company.isSoren()) {
                                    linea.setDescripcion(linea.getPunto());
                                }
                                // The point's defect code sets the severity label. Only with
                                // ampliarGravedad does it also set the months: "L" gives 12, "G"
                                // 6, and "M", "S" and "C" give 0. Any other code leaves the
                                // severity as it was.
                                if (StringUtils.isEquals(i.getTipoDefecto(), "L")) {
                                    linea.setTipoGravedad("Leve");
                                    if (ampliarGravedad)
                                        linea.setMesesSubsanacion("12");
                                } else if (StringUtils.isEquals(i.getTipoDefecto(), "G")) {
                                    linea.setTipoGravedad("Grave");
                                    if (ampliarGravedad)
                                        linea.setMesesSubsanacion("6");
                                } else if (StringUtils.isEquals(i.getTipoDefecto(), "M")) {
                                    linea.setTipoGravedad("Muy Grave");
                                    if (ampliarGravedad)
                                        linea.setMesesSubsanacion("0");
                                } else if (StringUtils.isEquals(i.getTipoDefecto(), "S")) {
                                    linea.setTipoGravedad("Deficiencia de Adaptación");
                                    if (ampliarGravedad)
                                        linea.setMesesSubsanacion("0");
                                } else if (StringUtils.isEquals(i.getTipoDefecto(), "C")) {
                                    linea.setTipoGravedad("Crítico");
                                    if (ampliarGravedad)
                                        linea.setMesesSubsanacion("0");
                                }
                                notifyDataSetChanged();

                                // The dialog closes only on a successful pick; after the duplicate
                                // warning it stays open for another choice.
                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                    }
                });
            } else {
                btnPuntos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final LineaActa linea = (LineaActa) view.getTag();

                        // Saves the typed description first, because the redraw after a pick
                        // rebuilds the row from the item and would otherwise drop unsaved text.
                        linea.setDescripcion(edDescripcion.getText().toString());

                        // The plain list dialog is used only when ampliarGravedad, isAlapont() and
                        // isRuiz() are all false; those other cases open PuntosActaActivity
                        // instead.
                        if (!ampliarGravedad && !Company.isAlapont() && !Company.isRuiz()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle("Punto")
                                    .setItems(puntos, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            // which indexes puntosActas directly, relying on
                                            // puntos having been built from it in the same order.
                                            PuntoActa i = puntosActas.get(which);
                                            boolean encontrado = false;

                                            if (ampliarGravedad) {
                                                List<LineaActa> lineas = linea.getActa().getLineas();
                                                if (lineas != null) {
                                                    for (LineaActa l : lineas)
                                                        if (StringUtils.isEquals(l.getCodigoPunto(), i.getCodigo())) {
                                                            encontrado = true;
                                                            break;
                                                        }
                                                }
                                            }

                                            if (encontrado) {
                                                Toast.makeText(getContext(), "No se puede seleccionar un punto ya indicado", Toast.LENGTH_LONG).show();
                                            } else {
                                                linea.setCodigoPunto(i.getCodigo());
                                                linea.setPunto(i.getDescripcion());

                                                if (!ampliarGravedad && !Company.isSoren())
                                                    linea.setDescripcion(linea.getPunto());
                                                // This dialog maps only the "L", "G" and "M" defect
                                                // codes; any other code keeps the existing severity.
                                                if (StringUtils.isEquals(i.getTipoDefecto(), "L")) {
                                                    linea.setTipoGravedad("Leve");
                                                    if (ampliarGravedad)
                                                        linea.setMesesSubsanacion("12");
                                                } else if (StringUtils.isEquals(i.getTipoDefecto(), "G")) {
                                                    linea.setTipoGravedad("Grave");
                                                    if (ampliarGravedad)
                                                        linea.setMesesSubsanacion("6");
                                                } else if (StringUtils.isEquals(i.getTipoDefecto(), "M")) {
                                                    linea.setTipoGravedad("Muy Grave");
                                                    if (ampliarGravedad)
                                                        linea.setMesesSubsanacion("0");
                                                }
                                                notifyDataSetChanged();
                                            }
                                        }
                                    });

                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // Only the line id is passed to the activity. getContext() must be an
                            // Activity for the cast, and the result comes back to it under
                            // CODIGO_PUNTO_GET.
                            Intent a = new Intent(getContext(), PuntosActaActivity.class);
                            a.putExtra("LINEA_ACTA_ID", linea.getId());
                            ((Activity) getContext()).startActivityForResult(a, CODIGO_PUNTO_GET);
                        }
                    }
                });
            }
        }

        // For isAlapont() in situacion "0008" the buttons are also disabled, which covers views
        // where they were not hidden above.
        if (Company.isAlapont() && StringUtils.isEquals(this.situacion, "0008")) {
            btnPuntos.setEnabled(false);
            btnRemove.setEnabled(false);
        }

        return v;

    }

    /**
     * Builds the "code - description" strings shown in the searchable dialog, e.g. code "12" and
     * "Cables" give "12 - Cables", in the same order as the input list.
     */
    private List<String> getDescripcionList(List<PuntoActa> puntosActasCopia) {
        List<String> puntosDescripcion = new ArrayList<>();
        for (PuntoActa punto : puntosActasCopia) {
            puntosDescripcion.add(punto.getCodigo() + " - " + punto.getDescripcion());
        }
        return puntosDescripcion;
    }

}
