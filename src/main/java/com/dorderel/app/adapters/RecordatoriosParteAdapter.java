/*
 * Backs a filterable list of reminder rows, where each row is a String array that getView reads by
 * fixed slot index. The constructor caches which company variants are active, and getView uses
 * them to extend the reminder text and choose colours. allItems keeps the full list and subItems
 * holds what is shown. The inner filter builds a subset for each query, and publishResults swaps
 * it in; after that, getCount, getItem and getView read the swapped list. findByCodigoAparato
 * always searches the full list, whatever filter is active.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordatoriosParteAdapter extends ArrayAdapter<String[]> {
	private int resource;
	/**
	 * Full, unfiltered list, searched by the filter and by findByCodigoAparato. At construction it
	 * is the same list object that is passed to the superclass and to subItems.
	 */
	private List<String[]> allItems;
	/**
	 * Rows currently shown. publishResults replaces this list, and the overridden getCount and
	 * getItem read it instead of the superclass list.
	 */
	private List<String[]> subItems;
	private Filter filter;

	/**
	 * These company checks are read once here; isZuatzu and isElite are still queried on every
	 * getView call.
	 */
	private boolean isBeltran;
	private boolean isCamprubi;
	private boolean isJohima;
	private boolean isAcsa;


	public RecordatoriosParteAdapter(Context context, int resource, List<String[]> objects) {
		super(context, resource, objects);
		this.resource = resource;
		this.allItems = objects;
		this.subItems = objects;

		this.isBeltran = Company.isBeltran();
		this.isCamprubi = Company.isCamprubi();
		this.isJohima = Company.isJohima();
		this.isAcsa = Company.isAcsa();
	}

	@Override
	public int getCount() {
		// Any exception while reading the size, such as subItems being null, reports zero rows.
		try {
			return this.subItems.size();
		}catch (Exception e){
			return 0;
		}
	}

	@Override
	public String[] getItem(int position) {
		return this.subItems.get(position);
	}

	/**
	 * Linear scan that compares slot 3 of each row with the code and returns the first match. It
	 * returns null for a null code or when nothing matches.
	 */
	public String[] findByCodigoAparato(String codigoAparato){
		if(codigoAparato == null)return null;

		for(String[] item : allItems){
			if(StringUtils.isEquals(item[3],codigoAparato))return item;
		}

		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		String[] item = getItem(position);
		if (rowView == null) {
			LayoutInflater layoutInflater;
			layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = layoutInflater.inflate(this.resource, null);
		}
		TextView numRecordatorioTv = (TextView) rowView.findViewById(R.id.num_rec);
		TextView fecha = (TextView) rowView.findViewById(R.id.fecha);
		TextView codigoAparatoTv = (TextView) rowView.findViewById(R.id.codigo_aparato);
		TextView poblacionAparatoTv = (TextView) rowView.findViewById(R.id.poblacion_aparato);
		TextView domicilioAparatoTv = (TextView) rowView.findViewById(R.id.domicilio_aparato);
		TextView rae = (TextView) rowView.findViewById(R.id.rae);
		TextView referencia = (TextView) rowView.findViewById(R.id.referencia);

		TextView recordatorioTv = (TextView) rowView.findViewById(R.id.recordatorio);
		// Slot 8 holds the reminder text; the variant branches below append to this local copy,
		// never to the array.
		String recordatorio = item[8];

		// Beltran rows get a label from the one-letter code in slot 10; for example, "P" appends "
		// (Presupuestada)". Any other code adds nothing.
		if(isBeltran&&recordatorio!=null){
			String estadoReparacionTextoCorto = item[10];
			if(estadoReparacionTextoCorto!=null){
				if(StringUtils.isEquals(estadoReparacionTextoCorto, "R"))recordatorio+=" (Recepcionada)";
				else if(StringUtils.isEquals(estadoReparacionTextoCorto, "P"))recordatorio+=" (Presupuestada)";
				else if(StringUtils.isEquals(estadoReparacionTextoCorto, "A"))recordatorio+=" (Aceptado Presupuesto)";
				else if(StringUtils.isEquals(estadoReparacionTextoCorto, "D"))recordatorio+=" (Rechazada)";
			}
		}

		// Slot 13 is passed to the user lookup, and the returned name is appended on its own line.
		if(isJohima&&item[13]!=null){
			String nombreUsuario = DataContext.getUsers().getName(item[13]);
			recordatorio+= "\nCreado por: "+nombreUsuario;
		}

		// Each of slots 14 to 16 adds its own labelled line, but only when that slot is non-null.
		if(isAcsa){
			if(item[14]!=null)recordatorio+= "\nContacto: "+item[14];
			if(item[15]!=null)recordatorio+= "\nTeléfono: "+item[15];
			if(item[16]!=null)recordatorio+= "\nPiso: "+item[16];
		}

		numRecordatorioTv.setText(item[1]);
		fecha.setText(item[2]);
		codigoAparatoTv.setText(item[3]);
		poblacionAparatoTv.setText(item[5]);
		domicilioAparatoTv.setText(item[4]);
		rae.setText(item[6]);
		referencia.setText(item[7]);
		recordatorioTv.setText(recordatorio);

		if(Company.isZuatzu())rae.setVisibility(View.GONE);

		// Colours are set on every call because rows are recycled. Outside Camprubi, the text is
		// red when slot 9 is "1" and white otherwise. Camprubi instead shows a marker row whose
		// background is red when slot 11 is "1", else yellow when slot 12 is "1", else black.
		if(!isCamprubi) {
			if (StringUtils.isEquals(item[9], "1"))recordatorioTv.setTextColor(Color.RED);
			else recordatorioTv.setTextColor(Color.parseColor("#FFFFFF"));
		}else{
			TableRow row = (TableRow)rowView.findViewById(R.id.tip_rec_row);
			TextView tip_rec = (TextView)rowView.findViewById(R.id.tip_rec);
			row.setVisibility(View.VISIBLE);
			if(StringUtils.isEquals(item[11], "1"))tip_rec.setBackgroundColor(Color.RED);
			else if(StringUtils.isEquals(item[12], "1"))tip_rec.setBackgroundColor(Color.YELLOW);
			else tip_rec.setBackgroundColor(Color.BLACK);
		}

		// Elite overrides the text colour set above. The length check protects arrays with fewer
		// than 19 slots. When slot 18 is "1" the row turns red and returns early; otherwise the
		// row is set black.
		if(Company.isElite()){
			recordatorioTv.setTextColor(Color.LTGRAY);
			if(item.length > 18){
				String es_adicional = item[18];
				if(es_adicional!=null && es_adicional.equals("1")){
					rowView.setBackgroundColor(Color.RED);
					return rowView;
				}
			}
			rowView.setBackgroundColor(Color.BLACK);
		}

		return rowView;
	}

	@Override
	public Filter getFilter() {
		// Created on first use and then reused, so every query goes through the same filter
		// instance.
		if(this.filter == null)
			this.filter = new RecordatoriosParte();
		return this.filter;
	}

	private class RecordatoriosParte extends android.widget.Filter{
		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			FilterResults results = new FilterResults();
			ArrayList<String[]> items = new ArrayList<String[]>();
			Object lookup;
			// A non-empty query keeps rows where slot 3, 4, 5 or 8 contains the lowercased query.
			// A null or empty query publishes the full list object itself, not a copy.
			if (charSequence != null && charSequence.toString().length() > 0){
				String search = charSequence.toString().toLowerCase();
				lookup = search;
				for (String[] parte : allItems) {
					if(StringUtils.contains(parte[3], search)
							|| StringUtils.contains(parte[4], search)
							|| StringUtils.contains(parte[5], search)
							|| StringUtils.contains(parte[8], search))
								items.add(parte);
				}

				results.values = items;
				results.count = items.size();
			}else{
				lookup = allItems;
				synchronized (lookup){
					results.values = allItems;
					results.count = allItems.size();
				}
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
			// Swapping the list and then notifying makes getCount and getView show the new subset.
			subItems = (List<String[]>) filterResults.values;
			notifyDataSetChanged();
		}
	}
}
