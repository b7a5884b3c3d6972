package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.EquipoMedicion;

import java.util.ArrayList;
import java.util.List;

/**
 * Selectable, filterable list. seleccionados holds one flag per entry of items, and selectAll,
 * when true, checks every row regardless of those flags.
 */
public class EquipoMedicionAdapter extends ArrayAdapter<EquipoMedicion> implements Filterable{

	private List<EquipoMedicion> items;
	private List<EquipoMedicion> itemsFiltrados;
	private List<Boolean> seleccionados;
	private int resource;
	private Filter filter;
	private boolean selectAll;

	
	public EquipoMedicionAdapter(Context context, int resource, List<EquipoMedicion> items) {
		
		super(context, resource, items);
		this.items = items;
		this.resource = resource;
		selectAll = false;
		
		// Sized once from items, so the flags line up with the order items had at construction.
		seleccionados = new ArrayList<Boolean>(items.size());
		// Kept as a separate copy so publishResults can clear and refill it without emptying
		// items.
		itemsFiltrados = new ArrayList<EquipoMedicion>(items);
		
		for(int i=0; i<items.size(); i++)
			seleccionados.add(false);
	}

	@Override
	public Filter getFilter() {
        if (filter == null){
            filter = new ItemFilter();
        }
        return filter;
    }

	// Clase privada que define como seran filtradas las peticiones hechas al adaptador
	private class ItemFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<EquipoMedicion> tmp = new ArrayList<EquipoMedicion>();
			if (constraint == null || constraint.length() == 0) {
				// No hay ningun filtro, se devuelven todos los items del adaptador
	        	results.count = items.size();
	        	results.values = items;
	        } else{
	        	// The constraint is lowercased and trimmed before matching on id or description,
	        	// so "  Abc " matches id "XABC1".
	        	constraint = constraint.toString().toLowerCase().trim();
	        	for(EquipoMedicion em : items){
	        		if(em.getId().toLowerCase().contains(constraint) || em.getDescripcion().toLowerCase().contains(constraint)){
	        			tmp.add(em);
	        		}
	        	}
	        	results.count = tmp.size();
	        	results.values = tmp;
	        }

	        return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Clearing is possible because itemsFiltrados is never the same list as
			// results.values. Unfiltered results hand back items itself.
			itemsFiltrados.clear();
			itemsFiltrados.addAll((List<EquipoMedicion>) results.values);
			notifyDataSetChanged();
		}
		
		
		
	}

	@Override
	public int getCount() {
		return itemsFiltrados.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			// Se usa un ViewHolder para mejorar el rendimiento de la lista
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			
			holder = new ViewHolder();
			holder.codigoView = (TextView) convertView.findViewById(R.id.codigo_equipo_medicion);
			holder.descripcionView = (TextView) convertView.findViewById(R.id.descripcion);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only the equipo_medicion_row layout gets data bound. Any other resource returns the
		// inflated row as is.
		if (resource == R.layout.equipo_medicion_row) {
			
			final EquipoMedicion equipo = itemsFiltrados.get(position);
			final int indice = items.indexOf(equipo);
			
			holder.codigoView.setText(equipo.getId());
			holder.descripcionView.setText(equipo.getDescripcion());
			
			// Si hemos desmarcado de manera individual un checkbox hay que desmarcarle. Para ello
			// despues de pasar el estado anterior a false, hay que eliminar el listener y setearlo a null. Si
			// no se procede de la anterior manera entre elementos los checkboxes se mezclan y no se desmarcan
			// los que deberian
			holder.checkBox.setOnCheckedChangeListener(null);
			// A row is checked if its own flag is set or selectAll is on. The listener was removed
			// just before, so this call does not write back into seleccionados.
			holder.checkBox.setChecked((seleccionados.get(indice) == true) || selectAll);

			// The listener is replaced on every bind, so a recycled checkbox writes to the
			// position it currently shows.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					seleccionados.set(indice, isChecked);
				}
			});
		}

		return convertView;
	}
	
	/*
	 * Devuelve una lista con todos los equipos de medicion que se han seleccionado
	 */
	public List<EquipoMedicion> obtenerEquiposSeleccionados(){
		
		List<EquipoMedicion> itemsSeleccionados = new ArrayList<EquipoMedicion>();
		
		for(int i=0; i<seleccionados.size(); i++){

			// With selectAll on, every entry is included. The contains check keeps an equipo from
			// being added twice.
			if(seleccionados.get(i) == true || (selectAll && !itemsSeleccionados.contains(items.get(i)))){
				itemsSeleccionados.add(items.get(i));
			}
		}
		
		return itemsSeleccionados;
	}
	
	/*
	 * Marca todos los equipos existentes
	 */
	public void marcarTodos(){
		// Only the flag is set, and individual flags keep their values. That is why desmarcarTodos
		// clears both.
		selectAll = true;
		
		notifyDataSetChanged();
	}
	
	/*
	 * Desmarca todos los equipos existentes
	 */
	public void desmarcarTodos(){
		// Resets every flag as well as selectAll, so nothing stays checked after the redraw.
		for(int i=0; i<seleccionados.size(); i++){
			seleccionados.set(i, false);
		}
		
		selectAll = false;
		
		notifyDataSetChanged();
	}
	
	static class ViewHolder{
		TextView codigoView;
		TextView descripcionView;
		CheckBox checkBox;
	}
}
