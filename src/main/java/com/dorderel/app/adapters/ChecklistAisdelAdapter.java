/*
 * Shows an editable list of checklist items with a status summary, per-row check boxes, an
 * observation field and a filter by location. A tap on a row's text or its revisado box expands
 * that row's edit panel and collapses every other row, with the state kept on each item's editando
 * flag. Each check box writes straight to its item and redraws the list, so the summary text and
 * revisado box stay in step. The full list in allItems is never changed; ChecklistFilter publishes
 * a subset into subItems, which every position-based method reads.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.models.Checklist;
import com.dorderel.models.ChecklistDef;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChecklistAisdelAdapter extends ChecklistAdapter {
	/**
	 * Complete list as passed in; the filter always searches this, not the current subset.
	 */
	private List<Checklist> allItems;
	/**
	 * List currently shown; starts as the same list as allItems and is replaced by each filter
	 * result.
	 */
	private List<Checklist> subItems;
	private Filter filter;
	private int resource;
	private boolean onlyOneCheck;
	private boolean finalizado;
	private boolean showUbicacion;
	private boolean desmarcar;

	public ChecklistAisdelAdapter(Context context, int textViewResourceId, List<Checklist> objects, boolean onlyOneCheck, boolean finalizado, boolean showUbicacion, boolean desmarcar) {
		super(context, textViewResourceId, objects, onlyOneCheck, finalizado, showUbicacion, desmarcar);
		resource = textViewResourceId;
		allItems = objects;
		subItems = objects;
		this.onlyOneCheck = onlyOneCheck;
		this.finalizado = finalizado;
		this.showUbicacion = showUbicacion;
		this.desmarcar = desmarcar;
		// When all three flags are set, every item is marked checked up front, before any row is
		// drawn.
		if (onlyOneCheck && finalizado && desmarcar && objects != null) {
			for (Checklist ch : objects) {
				ch.setChecked(true);
			}
		}
	}

    /**
     * Clears the edit flag on each shown item so no row stays expanded; called before a row
     * toggles itself open.
     */
    public void cancelEdit() {
        for (Checklist ch : subItems) {
            ch.setEditando(false);
        }
        this.notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		// A null subItems list throws here and is reported as zero rows.
		try {
			return subItems.size();
		} catch (Exception ex) {
			return 0;
		}
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ChecklistFilter();
		}
		return filter;
	}

	@Override
	public Checklist getItem(int position) {
		return subItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		final Checklist item = getItem(position);
		item.getChecklistDef();
		
		final TextView descripcion;
		final TextView descripcion2;
		final TableRow rowPrincipal;
		final TableRow rowChecks;
		CheckBox revisado;
        CheckBox correcto;
        final TextView ubicacion;
        final TextView ubicacion2;

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(resource, null);
			// This runs only when a fresh view is inflated; every item is already marked in the
			// constructor.
			if (onlyOneCheck && finalizado && desmarcar) {
				item.setChecked(true);
			}
		}
		
		descripcion = (TextView) view.findViewById(R.id.descripcion);
		descripcion2 = (TextView) view.findViewById(R.id.descripcion2);
		rowPrincipal = (TableRow) view.findViewById(R.id.rowPrincipal);
		rowChecks = (TableRow) view.findViewById(R.id.rowChecks);
        revisado = (CheckBox) view.findViewById(R.id.revisado);
        correcto = (CheckBox) view.findViewById(R.id.correcto);
        ubicacion = (TextView) view.findViewById(R.id.ubicacion);
        ubicacion2 = (TextView) view.findViewById(R.id.ubicacion2);

        // Location headers act as group titles: each is hidden when it equals the previous row's
        // value. For example, locations A, A, B show the header on rows 0 and 2 only.
        if (Company.isJaDelCampo()) {
            if (ubicacion != null) {
                ubicacion.setText(item.getUbicacion());
                int visible = View.VISIBLE;
                if (position > 0) {
                    Checklist prev = getItem(position - 1);
                    if (prev != null) {
                        if (StringUtils.isEquals(prev.getUbicacion(), item.getUbicacion())) {
                            visible = View.GONE;
                        }
                    }
                }
                ubicacion.setVisibility(visible);
            }
            if (ubicacion2 != null) {
                ubicacion2.setText(item.getSubUbicacion());
                int visible = View.VISIBLE;
                if (position > 0) {
                    Checklist prev = getItem(position - 1);
                    if (prev != null) {
                        if (StringUtils.isEquals(prev.getSubUbicacion(), item.getSubUbicacion())) {
                            visible = View.GONE;
                        }
                    }
                }
                ubicacion2.setVisibility(visible);
            }
        }
		
		CheckBox necRep;
		CheckBox reparado;
		CheckBox observar;
		CheckBox noExis;
		CheckBox lubricado;
		final EditText observaciones;

		necRep = (CheckBox) view.findViewById(R.id.NecRep);
		// Under this company flag the labels of two boxes are replaced at bind time.
		if (Company.isImeleva())
			necRep.setText("Incorrecto");
		reparado = (CheckBox) view.findViewById(R.id.Reparado);
		observar = (CheckBox) view.findViewById(R.id.Observar);
		noExis = (CheckBox) view.findViewById(R.id.NoExis);
		if (Company.isImeleva())
			noExis.setText("No Procede");
		lubricado = (CheckBox) view.findViewById(R.id.Lubricado);
		observaciones = (EditText) view.findViewById(R.id.observaciones_checklist);

        // cancelEdit resets every item and schedules a redraw; the tapped row then flips its own
        // panel and stores the new state on its item. The redraw reads editando again, so only the
        // tapped row can end up open.
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEdit();
                boolean editando = false;
                if (rowChecks.getVisibility() == View.VISIBLE) {
                    rowChecks.setVisibility(View.GONE);
                    observaciones.setVisibility(View.GONE);
                } else {
                    rowChecks.setVisibility(View.VISIBLE);
                    observaciones.setVisibility(View.VISIBLE);
                    rowPrincipal.setBackgroundColor(getContext().getResources().getColor(R.color.actionbar_background_end));
                }
                if (rowChecks.getVisibility() == View.VISIBLE) {
                    editando = true;
                }
                item.setEditando(editando);

            }
        };
        descripcion.setOnClickListener(ocl);
        descripcion2.setOnClickListener(ocl);
        revisado.setOnClickListener(ocl);
        rowPrincipal.setOnClickListener(ocl);

		// Builds a summary of the set flags in a fixed order, joined by " / ". For example,
		// correcto and observar give "Correcto / Observar"; no flags give an empty string.
		String estado = "";

		if (item.isCorrecto()) {
			estado = "Correcto";
		}
		if (item.isNecRep()) {
			if (!estado.equals("")) {
				estado = estado + " / Nec. Reparar";
			} else {
				estado = estado + "Nec. Reparar";
			}
		}
		if (item.isReparado()) {
			if (!estado.equals("")) {
				estado = estado + " / Reparado";
			} else {
				estado = estado + "Reparado";
			}
		}
		if (item.isObservar()) {
			if (!estado.equals("")) {
				estado = estado + " / Observar";
			} else {
				estado = estado + "Observar";
			}
		}
		if (item.isNoExis()) {
			if (!estado.equals("")) {
				estado = estado + " / No existe";
			} else {
				estado = estado + "No existe";
			}
		}
		if (item.isLubricado()) {
			if (!estado.equals("")) {
				estado = estado + " / Lubricado";
			} else {
				estado = estado + "Lubricado";
			}
		}

        descripcion2.setText(estado);

        // The revisado box only mirrors whether any flag is set; it is recomputed on every bind,
        // and taps on it go to the edit toggle.
        revisado.setChecked(item.isCorrecto() || item.isLubricado() || item.isNecRep() || item.isNoExis() || item.isObservar() || item.isReparado());
        // Panel visibility and highlight come from the item, not the recycled view, so a reused
        // view shows the state of the item it now holds.
        rowChecks.setVisibility((item.isEditando()) ? View.VISIBLE : View.GONE);
        if (observaciones != null)
            observaciones.setVisibility((item.isEditando()) ? View.VISIBLE : View.GONE);
        if (item.isEditando()) {
            rowPrincipal.setBackgroundColor(getContext().getResources().getColor(R.color.actionbar_background_end));
        } else {
            rowPrincipal.setBackgroundColor(getContext().getResources().getColor(R.color.black));
        }
		descripcion.setText(item.getDescripcion());
		
		// The old listener is removed before setChecked so that binding a recycled view does not
		// fire it and write to the wrong item.
		correcto.setOnCheckedChangeListener(null);
		correcto.setChecked(item.isCorrecto());
		// The tag points at the item bound now; listeners read it back rather than using the
		// captured item.
		correcto.setTag(item);

		// A finished checklist leaves the boxes read-only by disabling them and attaching no
		// listener.
		if (!finalizado) {
			correcto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Checklist item = (Checklist) buttonView.getTag();
					item.setCorrecto(isChecked);

					// Under this company flag, marking an item correct also closes its edit panel
					// and clears editando.
					if (isChecked && Company.isCORCAN()) {
                        rowChecks.setVisibility(View.GONE);
                        observaciones.setVisibility(View.GONE);
                        item.setEditando(rowChecks.getVisibility() == View.VISIBLE);
					}
					// Redraws so the summary text and revisado box reflect the changed flag.
					notifyDataSetChanged();
				}
			});
		} else {
			correcto.setEnabled(false);
		}

		// Same unbind, set, tag and rebind order as the correcto box, for the needs-repair flag.
		necRep.setOnCheckedChangeListener(null);
		necRep.setChecked(item.isNecRep());
		necRep.setTag(item);

		if (!finalizado) {
			necRep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Checklist item = (Checklist) buttonView.getTag();
					item.setNecRep(isChecked);
					notifyDataSetChanged();
				}
			});
		} else {
			necRep.setEnabled(false);
		}

		// Same pattern for the repaired flag.
		reparado.setOnCheckedChangeListener(null);
		reparado.setChecked(item.isReparado());
		reparado.setTag(item);

		if (!finalizado) {
			reparado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Checklist item = (Checklist) buttonView.getTag();
					item.setReparado(isChecked);
					notifyDataSetChanged();
				}
			});
		} else {
			reparado.setEnabled(false);
		}

		// Same pattern for the observe flag.
		observar.setOnCheckedChangeListener(null);
		observar.setChecked(item.isObservar());
		observar.setTag(item);

		if (!finalizado) {
			observar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Checklist item = (Checklist) buttonView.getTag();
					item.setObservar(isChecked);
					notifyDataSetChanged();
				}
			});
		} else {
			observar.setEnabled(false);
		}

		// Same pattern for the does-not-exist flag.
		noExis.setOnCheckedChangeListener(null);
		noExis.setChecked(item.isNoExis());
		noExis.setTag(item);

		if (!finalizado) {
			noExis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Checklist item = (Checklist) buttonView.getTag();
					item.setNoExis(isChecked);
					notifyDataSetChanged();
				}
			});
		} else {
			noExis.setEnabled(false);
		}

		// Same pattern for the lubricated flag.
		lubricado.setOnCheckedChangeListener(null);
		lubricado.setChecked(item.isLubricado());
		lubricado.setTag(item);

		if (!finalizado) {
			lubricado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Checklist item = (Checklist) buttonView.getTag();
					item.setLubricado(isChecked);
					notifyDataSetChanged();
				}
			});
		} else {
			lubricado.setEnabled(false);
		}

		if (observaciones != null) {
			observaciones.setTag(item);
			observaciones.setText(item.getObservaciones());
			// Every keystroke is copied into the item found through the tag, so observations
			// survive scrolling.
			observaciones.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					Checklist item = (Checklist) observaciones.getTag();
					item.setObservaciones(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {}
			});
		}

		return view;
	}

	/**
	 * Filters by a location string: an item matches on its location, its sub-location or its
	 * definition's location.
	 */
	private class ChecklistFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<Checklist> backup = new ArrayList<Checklist>();

			String s = null;
			if (constraint != null) {
				s = constraint.toString();
			}

			if (StringUtils.isEmpty(s) || StringUtils.isEquals(s, "Todos")) {
				synchronized (allItems) {
					results.values = allItems;
					results.count = allItems.size();
				}
			} else {
				for (Checklist item : allItems) {
					// The else-if chain adds each item at most once, even when several of its
					// locations match.
					if (StringUtils.isEquals(item.getUbicacion(), s)) {
						backup.add(item);
					} else if (StringUtils.isEquals(item.getSubUbicacion(), s)) {
                        backup.add(item);
                    } else {
						ChecklistDef def = item.getChecklistDef();
						if (def != null) {
							if (StringUtils.isEquals(def.getUbicacion(), s)) {
								backup.add(item);
							}
						}
					}
				}
				results.values = backup;
				results.count = backup.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			subItems = (List<Checklist>) results.values;
			notifyDataSetChanged();
		}
	}
}
