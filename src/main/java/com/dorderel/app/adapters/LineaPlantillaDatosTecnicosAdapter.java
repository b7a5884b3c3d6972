/*
 * Binds each LineaPlantillaDatosTecnicosParte to a form row and writes edits straight back into
 * that item. Type "G" rows show only a heading, "S" variables a checkbox, variables with a value
 * list a spinner (only when editable), and the rest an EditText whose input type follows the
 * variable type. Every input view carries its row position as its tag, and listeners ignore
 * negative tags, so getView can fill a row without writing back into the model. Picking a spinner
 * value clears the result of the variable that depends on it and refreshes the list, so that
 * variable's options are filtered again.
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
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class LineaPlantillaDatosTecnicosAdapter extends ArrayAdapter<LineaPlantillaDatosTecnicosParte> implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {
	/**
	 * Same list handed to the superclass. It is scanned by position to find the last row and by
	 * variable id to find parent and dependent variables.
	 */
	private final List<LineaPlantillaDatosTecnicosParte> items;
	private final int resource;
    /**
     * When true no listeners are attached, value lists are shown as plain text fields, and every
     * view of the row is disabled after binding.
     */
    private final boolean readOnly;

	public LineaPlantillaDatosTecnicosAdapter(Context context, int resource, List<LineaPlantillaDatosTecnicosParte> items, boolean readOnly) {
		super(context, resource, items);
		this.resource = resource;
		this.items = items;
        this.readOnly = readOnly;
	}

	@Override
	public int getCount() {
		// Returns 0 instead of letting an exception from the superclass count, such as one from a
		// null list, reach the list view.
		try {
			return super.getCount();
		} catch (Exception ex) {
			return 0;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CuestionarioViewHolder holder;
        TextView descView, titView;
        CheckBox sinoView;
        EditText textView, obsView;
        Spinner listView;
        View space;

        final LineaPlantillaDatosTecnicosParte item = getItem(position);

        // A new row gets a holder whose two watchers stay attached for the life of the view;
        // recycled rows reuse the holder and its watchers.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(resource, null);

            holder = new CuestionarioViewHolder();
            holder.titView = (TextView) convertView.findViewById(R.id.titulo);
            holder.descView = (TextView) convertView.findViewById(R.id.descripcion);
            holder.sinoView = (CheckBox) convertView.findViewById(R.id.sino);
            holder.textView = (EditText) convertView.findViewById(R.id.texto);
            holder.listView = (Spinner) convertView.findViewById(R.id.lista_valores);
            holder.obsView = (EditText) convertView.findViewById(R.id.observaciones);
            holder.space = convertView.findViewById(R.id.space);
            holder.watcher = new TextWatcherExt(holder.textView, false);
            // The tag is -1 before the watcher is attached, so text set before the row is bound is
            // not written to any item.
            holder.textView.setTag(-1);
            holder.textView.addTextChangedListener(holder.watcher);
            holder.watcher2 = new TextWatcherExt(holder.obsView, true);
            holder.obsView.setTag(-1);
            holder.obsView.addTextChangedListener(holder.watcher2);

            convertView.setTag(holder);
        } else {
            holder = (CuestionarioViewHolder) convertView.getTag();
        }

        descView = holder.descView;
        sinoView = holder.sinoView;
        textView = holder.textView;
        listView = holder.listView;
        obsView = holder.obsView;

        // Listeners, length filters and input type left from the previous row are cleared first,
        // so setChecked and setText below cannot write into the new item and a stale length limit
        // cannot cut its text.
        if (!readOnly) {
            sinoView.setOnCheckedChangeListener(null);
            textView.setFilters(new InputFilter[]{});
            // A recycled date field would make the watcher reformat the text of a non-date row.
            if (!StringUtils.isEquals(item.getTipoVariable(), "F")) {
                textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            }
            listView.setOnItemSelectedListener(null);
            obsView.setFilters(new InputFilter[]{});

            // Re-syncs each watcher's remembered text with the recycled field it watches.
            holder.watcher.setView(textView);
            holder.watcher2.setView(obsView);
        }

        // A negative tag stops the listeners while the row is being filled
        textView.setTag(-1);
        listView.setTag(-1);
        sinoView.setTag(-1);
        obsView.setTag(-1);

        if (StringUtils.isEquals(item.getTipo(), "G")) {
            holder.titView.setText(item.getDescripcion());
            holder.titView.setVisibility(View.VISIBLE);

            sinoView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            obsView.setVisibility(View.GONE);
        } else {
            holder.titView.setVisibility(View.GONE);

            descView.setText(item.getDescripcion());

            if (StringUtils.isEquals(item.getTipoVariable(), "S")) {
                sinoView.setText(item.getDescripcion());
                sinoView.setVisibility(View.VISIBLE);
                descView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                obsView.setVisibility(View.GONE);

                // The checkbox is checked only for result "S". The listener is attached after
                // setChecked so the initial state is not written back.
                sinoView.setChecked(StringUtils.isEquals(item.getResultado(), "S"));
                if (!readOnly) {
                    sinoView.setOnCheckedChangeListener(this);
                }
            } else {
                sinoView.setVisibility(View.GONE);
                descView.setVisibility(View.VISIBLE);
                textView.setText(item.getResultado());
                obsView.setText(item.getObservaciones());

                boolean showObs = false;
                // Value lists become a spinner only when editable. In read-only mode these rows
                // fall through to the text field, which shows the stored result.
                if (!StringUtils.isEmpty(item.getValores()) && !readOnly) {
                    textView.setVisibility(View.GONE);

                    // One option per line, accepting both LF and CRLF line ends.
                    String[] valores = item.getValores().split("\\r?\\n");

                    // Values written as "parentResult|value" depend on the result of the related variable
                    if (!StringUtils.isEmpty(item.getVarRelId())) {
                        LineaPlantillaDatosTecnicosParte padre = null;
                        for (LineaPlantillaDatosTecnicosParte dst : items) {
                            if (StringUtils.isEquals(dst.getVariableId(), item.getVarRelId())) {
                                padre = dst;
                                break;
                            }
                        }

                        if (padre != null) {
                            List<String> newValues = new ArrayList<>();

                            String variableDependenciaResultado = padre.getResultado();

                            // Lines without "|" are always kept, and lines with one are kept only
                            // when their prefix equals the parent's result. Example: "A|x", "B|y"
                            // and "z" with parent result "A" give the options x and z.
                            for (String line : valores) {
                                String[] lineItems = line.split("\\|");
                                if (lineItems.length < 2) {
                                    newValues.add(lineItems[0]);
                                } else {
                                    if (StringUtils.isEquals(lineItems[0], variableDependenciaResultado)) {
                                        newValues.add(lineItems[1]);
                                    }
                                }
                            }

                            valores = newValues.toArray(new String[]{});
                        }
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, valores);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    listView.setAdapter(dataAdapter);

                    // A stored result is selected in the list, and the observations field opens
                    // only when that result is "NO".
                    if (!StringUtils.isEmpty(item.getResultado())) {
                        listView.setSelection(dataAdapter.getPosition(item.getResultado()));

                        showObs = StringUtils.isEquals(item.getResultado(), "NO");
                    } else {
                        // With no result, an extra blank option is appended and empty lines become
                        // blanks, then the first blank is selected. Example: x, y gives x, y, ""
                        // with "" selected.
                        String[] valoresVacio = new String[valores.length + 1];
                        for (int i = 0; i < valoresVacio.length; i++) {
                            if (i < valores.length && !StringUtils.isEmpty(valores[i])) {
                                valoresVacio[i] = valores[i];
                            } else {
                                valoresVacio[i] = "";
                            }
                        }

                        dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, valoresVacio);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        listView.setAdapter(dataAdapter);
                        listView.setSelection(dataAdapter.getPosition(""));
                    }

                    listView.setVisibility(View.VISIBLE);
                    // The listener is attached while the tag is still -1, so a selection it
                    // reports before the tag is set is ignored.
                    listView.setOnItemSelectedListener(this);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);

                    if (!readOnly) {

                        // "N" gets a numeric keyboard and "F" a date/time one, which also switches
                        // the watcher's date formatting on; anything else is multi-line text.
                        if (StringUtils.isEquals(item.getTipoVariable(), "N")) {
                            textView.setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else if (StringUtils.isEquals(item.getTipoVariable(), "F")) {
                            textView.setInputType(InputType.TYPE_CLASS_DATETIME);
                        } else {
                            textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        }

                        if (item.getLongitud() > 0) {
                            textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(item.getLongitud())});

                            // One extra line per 100 characters of allowed length, capped at 5.
                            // Example: length 250 gives 2, so 3 lines; length 1000 gives 5.
                            int minLines = item.getLongitud() / 100;
                            textView.setMinLines(minLines < 5 ? minLines + 1 : 5);
                        } else {
                            textView.setMinLines(1);
                        }
                    }
                }

                obsView.setVisibility(showObs ? View.VISIBLE : View.GONE);
            }
        }

        // The spacer is shown only under the last row.
        if (position == items.size() - 1) {
            holder.space.setVisibility(View.VISIBLE);
        } else {
            holder.space.setVisibility(View.GONE);
        }

        // Real positions are set last, after every programmatic change, which re-enables the
        // listeners for this row.
        sinoView.setTag(position);
        listView.setTag(position);
        textView.setTag(position);
        obsView.setTag(position);

        if (readOnly) {
            disableFields(convertView);
        }

		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A checkbox change stores "S" or "N" as the item's result; a negative tag means the row
		// is still being bound.
		Integer position = (Integer) buttonView.getTag();

		if (position < 0) {
            return;
        }

        LineaPlantillaDatosTecnicosParte item = getItem(position);
		item.setResultado(isChecked ? "S" : "N");
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner also reports selections made during binding; the tag check and the equality
		// test below keep those from changing the item or refreshing the list.
		Integer pos = (Integer) parent.getTag();
		if (pos < 0) {
			return;
		}

		LineaPlantillaDatosTecnicosParte item = getItem(pos);
		if (item == null) {
			return;
		}

		String resultado = null;
		Object obj = parent.getSelectedItem();

		if (obj != null) {
			resultado = obj.toString();
		}

		if (!StringUtils.isEquals(item.getResultado(), resultado)) {

			item.setResultado(resultado);

			// The spinner's parent is expected to be the row view holding the holder tag; the null
			// checks skip the observations toggle when it is not.
			View vista = (View) parent.getParent();
			CuestionarioViewHolder holder = (CuestionarioViewHolder) vista.getTag();
			if (holder != null && holder.obsView != null) {
				holder.obsView.setVisibility(StringUtils.isEquals(resultado, "NO") ? View.VISIBLE : View.GONE);
			}

			// Reset the variable that depends on this one so its values are rebuilt
			for (LineaPlantillaDatosTecnicosParte dst : items) {
				// Only the first item whose related variable is this one is reset, and refreshing
				// the list makes getView rebuild its filtered options from the new parent result.
				if (StringUtils.isEquals(item.getVariableId(), dst.getVarRelId())) {
					dst.setResultado(null);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {}

	@Override
	public void onFocusChange(final View view, boolean in) {
		// Only losing focus matters. The text of an "F" field is then checked and an alert is
		// shown when it is not empty and not a valid date.
		if (in) {
            return;
        }

		if (view.getTag() == null) {
            return;
        }

		Integer position = (Integer) view.getTag();
		if (position == null || position < 0) {
			return;
		}

		LineaPlantillaDatosTecnicosParte item = getItem(position);
		if (item == null) {
			return;
		}

		if (StringUtils.isEquals(item.getTipoVariable(), "F")) {
			String cadena = ((EditText)view).getText().toString();

			if (!StringUtils.isEmpty(cadena) && !isValidDate(cadena)) {
				ViewUtils.alert(getContext(), getContext().getString(R.string.atencion), getContext().getString(R.string.fecha_invalida));
			}
		}
	}

	private boolean isValidDate(String inDate) {
		// Accepts text of 8 to 10 characters that StringUtils.parseDate reads with any of the
		// patterns below. Example: "05/03/2020" passes, "5/3/20" fails on length.
		if (StringUtils.length(inDate) < 8 || StringUtils.length(inDate) > 10) {
			return false;
		}

		if (StringUtils.parseDate(inDate, "dd/MM/yyyy") != null
				|| StringUtils.parseDate(inDate, "dd/MM/yyyy HH:mm:ss") != null
				|| StringUtils.parseDate(inDate, "yyyy-MM-dd HH:mm:ss") != null
				|| StringUtils.parseDate(inDate, "yyyy-MM-dd") != null) {

			return true;
		}

		return false;
	}

	private void disableFields(View v) {
		// Disables the view and, recursively, every descendant, so no field of a read-only row can
		// be edited.
		v.setEnabled(false);

		if (v instanceof ViewGroup) {
			ViewGroup gr = (ViewGroup) v;
			for (int i = 0; i < gr.getChildCount(); i++)
				disableFields(gr.getChildAt(i));
		}
	}

	/**
	 * Keeps each row's views and its two watchers so recycled rows skip findViewById and keep a
	 * single watcher per field.
	 */
	private static class CuestionarioViewHolder {
		private TextView titView;
		private TextView descView;
		private EditText obsView;
		private CheckBox sinoView;
		private EditText textView;
		private Spinner listView;
        private View space;
        private TextWatcherExt watcher, watcher2;
	}

    /**
     * Watches one field: esObservaciones chooses whether the text goes into the observations or
     * the result of the item at the field's tag. Date fields are reformatted while typing.
     */
    public class TextWatcherExt implements TextWatcher {
        private EditText view;
        private final boolean esObservaciones;

        /**
         * Last text this watcher produced for a date field. afterTextChanged stores it, not the
         * raw text, for date fields.
         */
        private String current = "";
        /**
         * Used only to find how many days the chosen month has in the chosen year.
         */
        private final Calendar cal = Calendar.getInstance();

        public TextWatcherExt(EditText view, boolean esObservaciones) {
            this.view = view;
            this.esObservaciones = esObservaciones;
        }

        public void setView(EditText view) {
            this.view = view;

            current = view.getText().toString();
        }

        // Date fields are reformatted as DD/MM/YYYY while typing, clamping day, month and year
        @Override
        public void onTextChanged (CharSequence s, int start, int before, int count) {
            // setText below re-enters this method; comparing with current stops that second call
            // from formatting again.
            if (isDate() && !s.toString().equals(current)){
                // Keeps only digits, dropping separators and placeholder letters.
                String idx = s.toString().replaceAll("[^\\d.]|\\.","");
                String cdx = current.replaceAll("[^\\d.]|\\.","");

                final int cl = idx.length();
                // The new cursor position is the digit count plus one per slash passed: after 2
                // digits one slash, after 4 two.
                int sl = idx.length();
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sl++;
                }
                // Same digits as before means a separator was deleted, so the cursor steps back
                // one.
                if (idx.equals(cdx)) {
                    sl--;
                }

                String ddmmyyyy = idx;
                // Missing digits are filled with placeholder letters. Example: "123" gives
                // "123MYYYY", shown as "12/3M/YYYY" with the cursor at 4.
                if (idx.length() < 8) {
                    ddmmyyyy += "DDMMYYYY".substring(idx.length());
                } else {
                    // With 8 digits, month is clamped to 1..12, year to 1900..2100 and day to the
                    // month's length. Example: "31022023" becomes "28/02/2023".
                    int dia = Integer.parseInt(idx.substring(0, 2));
                    int mes = Integer.parseInt(idx.substring(2, 4));
                    int anyo = Integer.parseInt(idx.substring(4, 8));

                    mes = mes < 1 ? 1 : Math.min(mes, 12);

                    cal.set(Calendar.MONTH, mes - 1);
                    anyo = (anyo < 1900) ? 1900 : Math.min(anyo, 2100);
                    cal.set(Calendar.YEAR, anyo);

                    dia = Math.min(dia, cal.getActualMaximum(Calendar.DAY_OF_MONTH));

                    ddmmyyyy = String.format("%02d%02d%02d", dia, mes, anyo);
                }

                current = String.format("%s/%s/%s", ddmmyyyy.substring(0, 2), ddmmyyyy.substring(2, 4), ddmmyyyy.substring(4, 8));
                sl = sl < 0 ? 0 : sl;

                view.setText(current);
                view.setSelection(Math.min(sl, current.length()));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int after, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // A negative tag means the field is being bound, so nothing is stored.
            Integer position = (Integer) view.getTag();

            if (position < 0) {
                return;
            }

            LineaPlantillaDatosTecnicosParte item = getItem(position);

            String cadena;

            if (isDate()) {
                cadena = current;
            } else {
                cadena = s.toString();
            }

            if (!esObservaciones) {
                if (!StringUtils.isEquals(item.getResultado(), cadena)) {
                    item.setResultado(cadena);
                }
            } else if (!StringUtils.isEquals(item.getObservaciones(), cadena)) {
                item.setObservaciones(cadena);
            }
        }

        private boolean isDate() {
            // True only while the field's input type is exactly TYPE_CLASS_DATETIME, which getView
            // sets for "F" variables.
            return view != null && view.getInputType() == InputType.TYPE_CLASS_DATETIME;
        }
    }
}
