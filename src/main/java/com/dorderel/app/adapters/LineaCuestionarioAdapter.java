/*
 * Binds questionnaire lines to list rows, where each row shows one input: a checkbox for type "S",
 * a spinner when the line has newline-separated values and the adapter is editable, and a text
 * field otherwise. Edits go straight into the bound item's result through three listeners: the
 * adapter itself for the checkbox and spinner, and a per-row TextWatcherExt for text. Each
 * listener finds its item from the position stored in its view's tag. getView sets that tag to -1
 * while binding, so a recycled row cannot write into the wrong item. A spinner choice clears the
 * result of the line whose related-variable id points at the changed line, then redraws the list
 * so that line's options are filtered again.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.LineaCuestionarioParte;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LineaCuestionarioAdapter extends ArrayAdapter<LineaCuestionarioParte> implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    /**
     * When true, no checkbox or spinner listener is attached, and lines with a value list are
     * shown as text fields holding the stored result instead of spinners.
     */
    private boolean readOnly;
    private int resource;
    /**
     * The same list that backs the ArrayAdapter, scanned by variable id to find parent and
     * dependent lines.
     */
    private List<LineaCuestionarioParte> items;

    public LineaCuestionarioAdapter(Context _context, int _resource, List<LineaCuestionarioParte> _items, boolean _readOnly) {
        super(_context, _resource, _items);
        this.resource = _resource;
        this.items = _items;
        this.readOnly = _readOnly;
    }

    @Override
    public int getCount() {
        // Any exception from the base count is reported as an empty list.
        try {
            return super.getCount();
        } catch (Exception e) {
            return 0;
        }
    }

    public View getView(int _position, View _convertView, ViewGroup _parent) {
        LineaCuestionarioParte li = getItem(_position);

        View v = _convertView;
        CuestionarioViewHolder holder = null;

        // A new row is inflated and given its holder only when there is no recycled view;
        // otherwise the holder stored in the row's tag is reused.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
            holder = new CuestionarioViewHolder();
            holder.descView = (TextView) v.findViewById(R.id.descripcion);
            holder.sinoView = (CheckBox) v.findViewById(R.id.sino);
            holder.textView = (EditText) v.findViewById(R.id.texto);
            holder.listView = (Spinner) v.findViewById(R.id.lista_valores);
            // The watcher is created and added only when the row is inflated, so rebinding a
            // recycled row never stacks a second watcher on the same EditText.
            holder.watcher = new TextWatcherExt(holder.textView);

            holder.textView.setTag(Integer.valueOf(-1));
            holder.textView.addTextChangedListener(holder.watcher);

            v.setTag(holder);
        } else {
            holder = (CuestionarioViewHolder) v.getTag();
        }

        TextView descView = holder.descView;
        CheckBox sinoView = holder.sinoView;
        EditText textView = holder.textView;
        Spinner listView = holder.listView;

        if (!readOnly) {
            // Listeners are detached first so that setChecked and setSelection below cannot fire
            // them for the previous item; the length filter is cleared because only some lines set
            // one again.
            sinoView.setOnCheckedChangeListener(null);
            textView.setFilters(new InputFilter[]{});
            listView.setOnItemSelectedListener(null);
            holder.watcher.setView(textView);
        }
        // Tag -1 keeps the listeners from writing while the row is being bound
        textView.setTag(Integer.valueOf(-1));
        listView.setTag(Integer.valueOf(-1));
        sinoView.setTag(Integer.valueOf(-1));

        descView.setText(li.getDescripcion());

        // For type S the description becomes the checkbox label, so the separate description view
        // is hidden.
        if (StringUtils.isEquals(li.getTipo(), "S")) {
            sinoView.setText(li.getDescripcion());

            sinoView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);

            // Only a stored result of "S" checks the box; any other value, including an empty one,
            // leaves it unchecked.
            sinoView.setChecked(StringUtils.isEquals(li.getResultado(), "S"));
            if (!readOnly) {
                sinoView.setOnCheckedChangeListener(this);
            }
        } else {
            sinoView.setVisibility(View.GONE);
            descView.setVisibility(View.VISIBLE);
            // The result is copied into the text field even when the spinner is used; the watcher
            // ignores this because the tag is still -1.
            textView.setText(li.getResultado());

            if (!StringUtils.isEmpty(li.getValores()) && !readOnly) {
                textView.setVisibility(View.GONE);
                // Values are split on line breaks with an optional carriage return, e.g.
                // "Si\r\nNo" gives ["Si", "No"].
                String[] values = li.getValores().split("\\r?\\n");

                if (!StringUtils.isEmpty(li.getVarRelId())) {
                    LineaCuestionarioParte varPadre = null;
                    // The parent is the first line whose variable id equals this line's
                    // related-variable id; if none matches, the full value list is kept.
                    for (LineaCuestionarioParte ctp : this.items) {
                        if (StringUtils.isEquals(ctp.getVariableId(), li.getVarRelId())) {
                            varPadre = ctp;
                            break;
                        }
                    }
                    if (varPadre != null) {
                        List<String> tmpValues = new ArrayList<String>();
                        String[] valoresPadre = varPadre.getValores().split("\\r?\\n");
                        String resultadoPadre = varPadre.getResultado();

                        // Values "parent|value" are only offered when the parent's result matches
                        for (String val : values) {
                            // Example: with the parent's result "A", the entries "A|Rojo",
                            // "B|Azul" and "Otro" give ["Rojo", "Otro"], because an entry without
                            // a pipe is always kept.
                            String[] valTmp = val.split("\\|");
                            if (valTmp.length < 2) {
                                tmpValues.add(valTmp[0]);
                            } else if (StringUtils.isEquals(valTmp[0], resultadoPadre)) {
                                tmpValues.add(valTmp[1]);
                            }
                        }
                        values = tmpValues.toArray(new String[0]);
                    }
                }

                // With no result yet an empty first entry is shown, so no option is stored until
                // one is picked.
                if (StringUtils.isEmpty(li.getResultado())) {
                    // Example: ["Rojo", "Otro"] becomes ["", "Rojo", "Otro"], which shifts every
                    // real option one position down.
                    String[] conVacio = new String[values.length + 1];
                    conVacio[0] = "";
                    System.arraycopy(values, 0, conVacio, 1, values.length);
                    values = conVacio;
                }

                // A new string adapter is built on every bind, because the filtered options depend
                // on the parent's current result.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, values);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                listView.setAdapter(adapter);
                // A stored result is selected by finding an entry with the same text.
                if (!StringUtils.isEmpty(li.getResultado()))
                    listView.setSelection(adapter.getPosition(li.getResultado()));

                listView.setVisibility(View.VISIBLE);
                // The listener is attached only after the selection is set. The spinner posts its
                // first callback later, so onItemSelected skips the empty entry when no result is set.
                listView.setOnItemSelectedListener(this);
            } else {
                textView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                if (!readOnly) {
                    if (StringUtils.isEquals(li.getTipo(), "N"))
                        textView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    else
                        textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    if (li.getLongitud() > 0) {
                        textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(li.getLongitud())});
                        // Example: a length of 250 gives 2, so at least 3 lines are shown; a
                        // length of 50 gives 1 line; 1000 or more is capped at 5.
                        int lines = li.getLongitud() / 100;
                        textView.setMinLines((lines < 5 ? lines + 1 : 5));
                    } else
                        textView.setMinLines(1);
                }
            }
        }

        // The real positions are set last, after every widget holds the item's values, so from
        // here on only user changes reach the listeners.
        sinoView.setTag(Integer.valueOf(_position));
        listView.setTag(Integer.valueOf(_position));
        textView.setTag(Integer.valueOf(_position));

        return v;
    }

    public void onCheckedChanged(CompoundButton _view, boolean _isChecked) {
        // The position comes from the tag; -1 means the change was made by getView while binding,
        // so nothing is written.
        Integer position = (Integer) _view.getTag();
        if (position.intValue() < 0)
            return;

        LineaCuestionarioParte li = getItem(position);

        li.setResultado(_isChecked ? "S" : "N");
    }

    @Override
    public void onItemSelected(AdapterView<?> _parent, View _view, int _pos, long _id) {
        Integer position = (Integer) _parent.getTag();
        if (position.intValue() < 0)
            return;

        LineaCuestionarioParte li = getItem(position);
        if (li == null)
            return;

        // The empty first entry exists only while the result is empty and is never stored, so the
        // spinner's first automatic callback leaves the line unanswered.
        if (StringUtils.isEmpty(li.getResultado()) && _pos == 0)
            return;

        Spinner spin = (Spinner) _parent;
        Object itemSelected = spin.getSelectedItem();
        String value = null;

        if (itemSelected != null)
            value = itemSelected.toString();

        // Picking the value that is already stored, which happens when the redraw rebinds this
        // row, returns before writing or redrawing again.
        if (StringUtils.isEquals(li.getResultado(), value))
            return;

        li.setResultado(value);

        // Clear the dependent variable so its options are rebuilt
        for (LineaCuestionarioParte ctp : this.items) {
            // Only the first line whose related-variable id equals this line's id is cleared, and
            // the list is redrawn only when such a line exists.
            if (StringUtils.isEquals(li.getVariableId(), ctp.getVarRelId())) {
                ctp.setResultado(null);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> _parent) {
    }

    /**
     * Holds the row's four input views and its watcher, stored as the row view's tag so that
     * findViewById runs only once per inflated row.
     */
    static class CuestionarioViewHolder {
        private TextView descView;
        private CheckBox sinoView;
        private EditText textView;
        private Spinner listView;
        private TextWatcherExt watcher;
    }

    public class TextWatcherExt implements TextWatcher {
        private EditText editText;

        public TextWatcherExt(EditText _editText) {
            this.editText = _editText;
        }

        public void setView(EditText _editText) {
            this.editText = _editText;
        }

        public void afterTextChanged(Editable _s) {
            // The row's position is read from the EditText's tag on each change, so one watcher
            // follows its row view through recycling.
            Integer position = (Integer) this.editText.getTag();
            if (position.intValue() < 0)
                return;

            LineaCuestionarioParte li = getItem(position);

            // Text is stored only when it differs from the current result.
            if (!StringUtils.isEquals(li.getResultado(), _s.toString()))
                li.setResultado(_s.toString());
        }

        public void beforeTextChanged(CharSequence _s, int _start, int _count, int _after) {
        }

        public void onTextChanged(CharSequence _s, int _start, int _before, int _count) {
        }
    }
}
