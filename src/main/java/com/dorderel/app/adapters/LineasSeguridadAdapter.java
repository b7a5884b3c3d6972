/*
 * Shows one row per String array whose meaning comes from fixed indexes: 0 is the aparato code, 2
 * the date or info text, 3 and 4 the address fields, and 8 the reference. getView fills the row
 * from these indexes, chooses fields and colours from Company checks, and for some companies looks
 * up the Aparato through DataContext by index 0. The archived flag selects which layout's views
 * are filled. The filter narrows the shown rows by substring matching while the full list stays
 * available to findByCodigoAparato.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LineasSeguridadAdapter extends ArrayAdapter<String[]> {
	/**
	 * allItems holds every row and subItems the rows on screen; both start as the same list
	 * object.
	 */
	private List<String[]> allItems;
	private List<String[]> subItems;
	private Filter filter;
	private boolean archived;

	private int resource;

	public LineasSeguridadAdapter(Context _context, int resource, List<String[]> noticias, boolean archived) {
		super(_context, resource, noticias);
		this.resource = resource;
		this.allItems = noticias;
		this.subItems = noticias;
		this.archived = archived;
	}

	@Override
	public int getCount() {
		// Any exception from reading subItems, such as when the constructor got a null list, is
		// reported as an empty list.
		try { 
			return this.subItems.size(); 
		} catch (Exception e) {  
			return 0; 
		}
	}

	@Override
	public String[] getItem(int position) {
		return subItems.get(position);
	}

	/**
	 * Searches the unfiltered allItems, so rows hidden by the current filter are still found;
	 * returns the first row whose index 0 equals codigo, or null.
	 */
	public String[] findByCodigoAparato(String codigo) {
		if (codigo == null) return null;
		for (String[] linea: allItems) {
			if (StringUtils.isEquals(linea[0], codigo)) return linea;
		}

		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		String[] p = this.getItem(position); 
		View v = convertView;
		if(v == null) {
			LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(resource, null);
		}

		TextView fecha       = (TextView) v.findViewById(R.id.fecha_engrase);
		TextView codigo      = (TextView) v.findViewById(R.id.codigo_aparato);     
		TextView poblacion   = (TextView) v.findViewById(R.id.poblacion_aparato);  
		TextView domicilio   = (TextView) v.findViewById(R.id.domicilio_aparato);  
		TextView localisation   = (TextView) v.findViewById(R.id.localisation_eng);  
		TextView observaciones   = (TextView) v.findViewById(R.id.observacionesPDA);  
		TextView infoEngrase   = (TextView) v.findViewById(R.id.info_engrase);  

		// The layout decides where p[2] goes: into fecha_engrase when that view exists (hiding
		// ejercicio_mes), otherwise into info_engrase.
		if (fecha != null) {
			fecha.setText(p[2]);
			TextView ejercicioMes = (TextView) v.findViewById(R.id.ejercicio_mes);
			if (ejercicioMes != null)
				ejercicioMes.setVisibility(View.GONE);
		} else {
			infoEngrase.setText(p[2]); 
			infoEngrase.setVisibility(View.VISIBLE);
		}
		// Under Company.isA2a() the code view shows the Aparato's tipoEngraseContrapesos, and
		// keeps its old text if no Aparato matches p[0].
		if (Company.isA2a()) {
			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(p[0]);
			if(aparato != null)	codigo.setText(aparato.getTipoEngraseContrapesos());
		} else if (Company.sustituirCodigoAparatoPorNumAparato()) {
			// For example, under Company.isVars() p[6] replaces p[8], giving "Nº Appareil: "
			// followed by p[6].
			SpannableString spannableString = new SpannableString("Nº Appareil: " + p[8]);
			
			if (Company.isVars() || Company.isCOPAS() || Company.isMTR())
				spannableString = new SpannableString("Nº Appareil: " + p[6]);
			
			// p[12] needs at least 13 elements.
			if (Company.isCOPAS() && p.length > 12)
				spannableString = new SpannableString(spannableString + "\nN Client: " + p[12]);
			
			// Both spans cover the whole text, so the label and the number are shown in bold at
			// 1.3 times the normal size.
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
			spannableString.setSpan(new RelativeSizeSpan(1.3f), 0, spannableString.length(), 0);
			codigo.setText(spannableString);
		} else codigo.setText(p[0]);
		domicilio.setText(p[3]);
		poblacion.setText(p[4]);

		// The Obs PDA line is shown only if the Aparato exists, has observations and the layout
		// has the view.
		if (Company.isA2P() || Company.isVolt() || Company.isElectrolift()) {			
			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(p[0]);
			if (aparato != null && !StringUtils.isEmpty(aparato.getObservaciones()) && observaciones != null) {
				observaciones.setVisibility(View.VISIBLE);	
				observaciones.setText("Obs PDA: " + aparato.getObservaciones());
			} else if (observaciones != null)
				observaciones.setVisibility(View.GONE);
		}

		if (!archived) {
			// Localisation is hidden when p[9] is null or empty.
			if (p[9] == null	|| StringUtils.isEmpty(p[9]))
				localisation.setVisibility(View.GONE);
			else {
				localisation.setVisibility(View.VISIBLE);
				localisation.setText("Localisation: " + p[9]);
			}

			View	recuperado = v.findViewById(R.id.recuperado);
			// A p[1] of "-1" hides the recuperado marker; any other value shows it.
			if (StringUtils.isEquals("-1", p[1]))
				recuperado.setVisibility(View.GONE);
			else recuperado.setVisibility(View.VISIBLE);

			TextView referencia  = (TextView) v.findViewById(R.id.nombre_aparato);  
			referencia.setText(p[8]);

			TextView info        = (TextView) v.findViewById(R.id.info);

			StringUtils.addLine("", StringUtils.noNull(p[5]) + " - " + StringUtils.noNull(p[6]));
			// Only COPAS rows longer than 14 fill in this text, reading indexes 11 to 14. For all
			// others it is cleared, so recycled rows do not keep stale text.
			info.setText(!Company.isCOPAS() || p.length <= 14 ? "" : 
				StringUtils.addLine(
						StringUtils.addLine(
								StringUtils.addLine(
										StringUtils.addLine("", 
												String.format("Obs app.: %s", StringUtils.noNull(p[11]))),
										String.format("Local Clés : %s", StringUtils.noNull(p[12]))),
								String.format("Digicode : %s", StringUtils.noNull(p[13]))),
						String.format("Accés : %s", StringUtils.noNull(p[14]))));

			// Under Company.isEmr() this replaces whatever the observaciones view held with p[11].
			if (Company.isEmr() && p.length > 11 && observaciones != null) {
				observaciones.setText("\nObservations: " + p[11]);
				observaciones.setVisibility(View.VISIBLE);
			}
			// Under Company.isClime() a p[11] of "1" gives the row the application's base colour;
			// otherwise the branches below set it.
			if (Company.isClime() && p.length > 10 && StringUtils.isEquals(p[11], "1")) {
				v.setBackgroundColor(DorderelApplication.getBaseColor());
			} else if (Company.isCepa()) {
				// Colour by next safety check: beyond 30 days, within 30 days, overdue
				Aparato aparato = DataContext.getAparatos().getByCodigoAparato(p[0]);
				// today is now and month is now plus 30 days. A next check 45 days away takes the
				// first colour, one 10 days away the second, and one in the past Color.RED. A date
				// equal to now matches no branch and leaves the background as it was.
				Calendar c = Calendar.getInstance();
				Date today = c.getTime();
				c.add(Calendar.DATE, 30);
				Date month = c.getTime();
				if (aparato != null) {						
					if (aparato.getFechaProximoChkSeg().after(month))
						v.setBackgroundColor(Color.rgb(17, 120, 100));						
					else if (aparato.getFechaProximoChkSeg().after(today))
						v.setBackgroundColor(Color.rgb(231, 130, 23));
					else if (aparato.getFechaProximoChkSeg().before(today))
						v.setBackgroundColor(Color.RED);						
				}				
			} else  v.setBackgroundColor(Color.BLACK);

		} else {
			// Archived rows show p[8] as the reference. Under COPAS or MTR, p[8] moves to
			// nombre_aparato and referencia and rae are hidden.
			TextView referencia = (TextView) v.findViewById(R.id.referencia);
			referencia.setText(p[8]); 
			if (Company.isCOPAS() || Company.isMTR()) {
				TextView tipoAparato = (TextView) v.findViewById(R.id.nombre_aparato);
				TextView rae         = (TextView) v.findViewById(R.id.rae);
				rae.setVisibility(View.GONE);
				referencia.setVisibility(View.GONE);
				tipoAparato.setVisibility(View.VISIBLE);
				tipoAparato.setText(p[8]); 
			}
		}

		return v;
	}

	private class LineaSeguridadFilter extends Filter {
		/**
		 * Joins indexes 0, 4 and 6 with commas. For example, A1, Lyon and 42 become "A1,Lyon,42,",
		 * so a query can also match across a field boundary, such as "a1,ly".
		 */
		private String getInfo(String[] row) {
			return new StringBuilder(row[0]).append(",")
					.append(row[4]).append(",").append(row[6]).append(",").toString(); 
		}

		@Override
		protected FilterResults performFiltering(final CharSequence constraint) {
			FilterResults results = new FilterResults();
			final ArrayList<String[]> fResults = new ArrayList<String[]>();

			// Matching ignores case because both the query and the joined fields are lowercased.
			if (constraint != null && constraint.toString().length() > 0) {
				String filterString = constraint.toString().toLowerCase();

				for (String[] cursor: allItems) {    
					String value = getInfo(cursor);
					if(value.toLowerCase().contains(filterString))
						fResults.add(cursor);           
				}
				results.values = fResults;
				results.count  = fResults.size();

			} else {
				// An empty or null query hands back allItems itself rather than a copy, so
				// subItems becomes the full list again.
				synchronized (allItems) {
					results.values = allItems;
					results.count = allItems.size();
				}
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The shown list is swapped on the UI thread, and notifyDataSetChanged redraws the
			// rows.
			subItems = (List<String[]>)results.values;

			notifyDataSetChanged();
		}        

	}

	@Override
	public Filter getFilter() {
		// The filter is built once on first request and reused.
		if (filter == null)
			filter = new LineaSeguridadFilter();

		return filter;
	}
}
