/*
 * Binds OrdenTrabajo records to list rows using one fixed layout. Each row shows the appliance
 * code, an optional type line from the Aparato found in DataContext, the order's appliance info,
 * and the times from its last LineaOT. The items list is the one given to ArrayAdapter. Confirming
 * the remove button removes the order from it, deletes the stored lines for idGrupo and the order
 * id through the group-grease store, and redraws; in read-only mode the button is hidden.
 */
package com.dorderel.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;

import java.text.DateFormat;
import java.util.List;

public class GrupoOTAdapter extends ArrayAdapter<OrdenTrabajo> {
		
		private final List<OrdenTrabajo> items;
		private final int resource;
		private final int idGrupo;
		private final boolean readOnly;

		public GrupoOTAdapter(Context context, int resource,	List<OrdenTrabajo> items, boolean readOnly, int idGrupo) {
			super(context, resource, items);
			this.resource = resource;
			this.items = items;
			this.readOnly = readOnly;
			this.idGrupo = idGrupo;
		}

		@Override
		public int getCount() {
			// Exceptions from the superclass count are reported as zero rows.
			try {
				return super.getCount();
			} catch(Exception ex) {
				return 0;
			}		
		}		
		
		
		/**
		 * Returns the first order whose appliance code equals the argument; a null argument or no
		 * match gives null. Each order needs a non-null code for the comparison.
		 */
		public OrdenTrabajo findByCodigoAparato(String codigoAparato) {
			if (codigoAparato==null) return null;
			for (OrdenTrabajo OT : items)
				if (OT.getCodigoAparato().equals(codigoAparato)) return OT;
			return null;
		}	

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			OrdenTrabajo item = getItem(position);
			
			if (item != null) {
				// Ends as the order's final line, or null when the order has no lines.
				LineaOT ultimaLinea = null;
				if (item.getLineas() != null)
					for (LineaOT linea : item.getLineas()) {
						ultimaLinea = linea;
					}
				
				// Inflates a new row only when no recycled one is supplied.
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(resource, null);
				}
				
				TextView fecha_inicio = (TextView) v.findViewById(R.id.fecha_inicio);
				TextView fecha_fin = (TextView) v.findViewById(R.id.fecha_fin);

				TextView ordenMantenimiento = (TextView)v.findViewById(R.id.ordenMantenimiento);

				TextView numeroOT = (TextView)v.findViewById(R.id.numeroOtengrase);

				ImageButton btnRemove = (ImageButton) v.findViewById(R.id.btnRemove);
				
				TextView codigo_aparato = (TextView) v.findViewById(R.id.codigo_aparato);
				TextView referencia_aparato = (TextView) v.findViewById(R.id.referencia_aparato);					
				TextView domicilio_aparato = (TextView) v.findViewById(R.id.domicilio_aparato);
				TextView num_maq_enier = (TextView)v.findViewById(R.id.num_maq_enier);
				TextView tipo_aparato = (TextView) v.findViewById(R.id.tipo_aparato);

				codigo_aparato.setText(item.getCodigoAparato());

				Aparato aparato = DataContext.getAparatos().getByCodigoAparato(item.getCodigoAparato());
				// Aisdel, BaseAisdel, CCMedico and Bamasa show the appliance type, with Bamasa
				// omitting client number and serial. Acsa shows the planning type, and other
				// companies hide the line. A missing appliance leaves the line unchanged.
				if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico() || Company.isBamasa()){
					if (aparato!=null) {
						tipo_aparato.setVisibility(View.VISIBLE);
						String strTipo = aparato.getTipoAparato2();
						if (Company.isBamasa()) tipo_aparato.setText(String.format("Tipo aparato: %s\n",strTipo));
						else tipo_aparato.setText(String.format("Tipo aparato: %s\nNº Máq.Cliente: %s\nNºSerie: %s ", strTipo, aparato.getReferenciaAparato(), aparato.getNumSerie()));
					}
				}
				else if (Company.isAcsa()) {
					if (aparato!=null) {
						tipo_aparato.setVisibility(View.VISIBLE);
						tipo_aparato.setText(String.format("Tipo planing: %s", aparato.getTipoPlaning()));
					}
				} else tipo_aparato.setVisibility(View.GONE);
				
				// The reference line is always hidden for orders, and the address shows
				// getInfoAparato() with no company additions.
				referencia_aparato.setVisibility(View.GONE);
				domicilio_aparato.setText(item.getInfoAparato());
				
				// A finished last line shows both times; otherwise the pending text appears and
				// the end field is hidden. An end without a start changes neither view.
				if (ultimaLinea != null && ultimaLinea.getFechaFin() != null) {
					if (ultimaLinea.getFechaInicio() != null) {
						DateFormat df = DateFormat.getTimeInstance();
						fecha_inicio.setText(String.format(getContext().getResources().getText(R.string.inicio_engrase).toString(),
								df.format(ultimaLinea.getFechaInicio()) ) );
						fecha_fin.setText(String.format(getContext().getResources().getText(R.string.fin_engrase).toString(),
								df.format(ultimaLinea.getFechaFin()) ) );
						fecha_fin.setVisibility(View.VISIBLE);
					}
				} else {
					fecha_inicio.setText(R.string.pendiente);
					fecha_fin.setVisibility(View.GONE);
				}
					
				if (!readOnly) {
					btnRemove.setTag(position);
					btnRemove.setOnClickListener((View view) -> {
						OrdenTrabajo OT = getItem((int)view.getTag());
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setMessage("¿Desea quitar la OT?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Sí", (dialog, id) -> {
							// Confirmed removal uses the grease-group store's deleteLineasEngrase
							// with idGrupo and the order's id, then redraws.
							items.remove(OT);
							DataContext.getGrupoEngrases().deleteLineasEngrase(idGrupo, OT.getId());
							notifyDataSetChanged();
						}).setNegativeButton("No", (dialog, id) -> dialog.cancel());
						builder.create().show();
					});
				}

				else btnRemove.setVisibility(View.GONE);
			}
			return v;
		}
	}
