/*
 * Binds a list of Engrase records to list rows. Each row is filled from the record, its last
 * LineaEngrase, and the Aparato found by appliance code in DataContext. The active Company flags
 * choose which views and text appear. A row is inflated from the resource layout only when Android
 * supplies no recycled view. The items list is the one handed to ArrayAdapter, so the remove
 * button's confirmation removes from it, deletes the stored lines for idGrupo and redraws with
 * notifyDataSetChanged; readOnly decides whether that listener is set or the button is hidden.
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
import com.dorderel.models.Engrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.utils.StringUtils;

import java.text.DateFormat;
import java.util.List;

public class GrupoEngrasesAdapter extends ArrayAdapter<Engrase> {
		
		/**
		 * Same list object passed to the superclass; the remove handler mutates it directly, so
		 * any caller holding this list sees the removal too.
		 */
		private final List<Engrase> items;
		private final int resource;
		/**
		 * Group key sent with each item's id when its stored lines are deleted on removal; it
		 * plays no part in the display.
		 */
		private final int idGrupo;
		/**
		 * When true, rows get no remove listener and the remove button is hidden.
		 */
		private final boolean readOnly;

		public GrupoEngrasesAdapter(Context context, int resource,	List<Engrase> items, boolean readOnly, int idGrupo) {
			super(context, resource, items);
			this.resource = resource;
			this.items = items;
			this.readOnly = readOnly;
			this.idGrupo = idGrupo;
		}

		@Override
		public int getCount() {
			// Any exception from the superclass count is swallowed and reported as zero rows, so
			// the list shows empty instead of failing.
			try {
				return super.getCount();
			} catch(Exception ex) {
				return 0;
			}		
		}		
		
		
		/**
		 * Linear scan that returns the first item whose appliance code equals the argument. A null
		 * argument or no match gives null. Every item must have a non-null code, since
		 * getCodigoAparato() is dereferenced before equals.
		 */
		public Engrase findByCodigoAparato(String codigoAparato) {
			if (codigoAparato==null) return null;
			for (Engrase engrase : items)
				if (engrase.getCodigoAparato().equals(codigoAparato)) return engrase;
			return null;
		}	
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			Engrase item = getItem(position);

			if (item != null) {
				// Walks the whole line list only to keep its final element. It stays null when the
				// list is null or empty, which later selects the pending display.
				LineaEngrase ultimaLinea = null;
				if (item.getLineas() != null)
					for (LineaEngrase linea : item.getLineas()) {
						ultimaLinea = linea;
					}

					// Reuses the recycled row when one is given; otherwise inflates with a null
					// parent, so the root layout params from the XML are not applied.
					if (v == null) {
						LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						v = vi.inflate(resource, null);
					}
				
					TextView fecha_inicio = (TextView) v.findViewById(R.id.fecha_inicio);
					TextView fecha_fin = (TextView) v.findViewById(R.id.fecha_fin);

					TextView ordenMantenimiento = (TextView)v.findViewById(R.id.ordenMantenimiento);

					TextView numeroOT = (TextView)v.findViewById(R.id.numeroOtengrase);

					ImageButton btnRemove = (ImageButton) v.findViewById(R.id.btnRemove);

					// The paused marker is toggled only for BaseRetec and only if the layout
					// contains it; for other companies it is left untouched.
					if (Company.isBaseRetec()){
						View vPausado = v.findViewById(R.id.pausado);
						if (vPausado!=null) {
							if (item.isPausado())
								vPausado.setVisibility(View.VISIBLE);
							else vPausado.setVisibility(View.GONE);
						}
					}

					// APM and Maquinas fill the numbered lines l1 to l9. Every other company goes
					// to the branch below that uses the code, type and address views.
					if (Company.isAPM() || Company.isMaquinas()) {
						TextView l1 = (TextView)v.findViewById(R.id.l1);
						TextView l2 = (TextView)v.findViewById(R.id.l2);
						TextView l3 = (TextView)v.findViewById(R.id.l3);
						TextView l4 = (TextView)v.findViewById(R.id.l4);
						TextView l5 = (TextView)v.findViewById(R.id.l5);
						TextView l6 = (TextView)v.findViewById(R.id.l6);
						TextView l7 = (TextView)v.findViewById(R.id.l7);
						TextView l8 = (TextView)v.findViewById(R.id.l8);
						TextView l9 = (TextView)v.findViewById(R.id.l9);

						Aparato aparato = DataContext.getAparatos().getByCodigoAparato(item.getCodigoAparato());
						if (aparato!=null){
							// Maquinas shows machine data and hides l9. APM fills all nine lines
							// and re-shows l4 to l8, which the no-appliance branch may have hidden
							// on a recycled row.
							if (Company.isMaquinas()){
								l1.setText(String.format("Nº MÁQUINA: %s", aparato.getCodigoAparato()));
								l2.setText(aparato.getNombreAparato());
								l3.setText(aparato.getDomicilioAparato());
								l4.setText(String.format("%s - %s", aparato.getCodigoPostalAparato(), aparato.getPoblacionAparato()));
								l5.setText(String.format("REF.: %s", aparato.getReferenciaAparato()));
								l6.setText(String.format("MODELO.: %s", aparato.getModelo()));
								l7.setText(String.format("MARCA: %s", aparato.getMarca()));
								l8.setText(String.format("BASTIDOR: %s", aparato.getBastidor()));
								l9.setVisibility(View.GONE);
							}
							else {
								// The contract label is a string resource used as the format
								// pattern with a newline appended, and getGuiasContrapeso() fills
								// it.
								l1.setText(String.format(getContext().getString(R.string.num_contrato_apm) + "\n", aparato.getGuiasContrapeso()));
								l2.setText(String.format("CLIENTE: %s", aparato.getNombreCliente()));
								l3.setText(String.format("DOM.CONTR.: %s", aparato.getLimiteCabina()));
								l4.setText(String.format("%s", aparato.getTipoEngraseCabina()));
								l5.setText(String.format("Nº PUERTA: %s", aparato.getReferenciaAparato()));
								l6.setText(String.format("DOM.PUER.: %s", aparato.getDomicilioAparato()));
								l7.setText(String.format("UBICACIÓN: %s", StringUtils.noNull(aparato.getUbicacionContrapeso())));
								l8.setText(String.format("Nª MÁQUINA: %s", StringUtils.noNull(aparato.getNumRAE())));
								l9.setText(String.format("CONTRATO: %s", aparato.getTipoContrato()));
								l4.setVisibility(View.VISIBLE);
								l5.setVisibility(View.VISIBLE);
								l6.setVisibility(View.VISIBLE);
								l7.setVisibility(View.VISIBLE);
								l8.setVisibility(View.VISIBLE);
							}
						}
						else {
							// Sin aparato asociado en la BD
							l1.setText(item.getCodigoAparato());
							// Falls back to the fields stored on the Engrase itself and hides l4
							// to l8; l9 is not changed here.
							l2.setText(item.getReferenciaAparato());
							l3.setText(item.getInfoAparato(null));
							l4.setVisibility(View.GONE);
							l5.setVisibility(View.GONE);
							l6.setVisibility(View.GONE);
							l7.setVisibility(View.GONE);
							l8.setVisibility(View.GONE);
						}
					}
					else {
						TextView codigo_aparato = (TextView) v.findViewById(R.id.codigo_aparato);
						TextView referencia_aparato = (TextView) v.findViewById(R.id.referencia_aparato);
						TextView domicilio_aparato = (TextView) v.findViewById(R.id.domicilio_aparato);
						TextView num_maq_enier = (TextView)v.findViewById(R.id.num_maq_enier);
						TextView tipo_aparato = (TextView) v.findViewById(R.id.tipo_aparato);

						// The appliance code is the default first line; Duplex overwrites it with
						// the reference just below.
						codigo_aparato.setText(item.getCodigoAparato());

						Aparato aparato = DataContext.getAparatos().getByCodigoAparato(item.getCodigoAparato());
						// At most one of these company branches sets the type line. A company
						// matching none hides it, while Elco, the Aisdel group and Acsa leave it
						// unchanged when no appliance is found.
						if (Company.isDuplex()) {
							codigo_aparato.setText(item.getReferenciaAparato());
						} else if (Company.isElco()){
							if (aparato!=null) {
								tipo_aparato.setVisibility(View.VISIBLE);
								tipo_aparato.setText(StringUtils.noNull(aparato.getModelo()));
							}
						} else if (Company.isExcel()){
							// Shows the year, then the zero-padded month; for example, year 7 and
							// month 3 give "7 /03".
							String mesAnio = String.format("%d /%02d", item.getEjercicio(), item.getMes());
							tipo_aparato.setVisibility(View.VISIBLE);
							tipo_aparato.setText(mesAnio);
						} else if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico() || Company.isBamasa()) {
							if (aparato!=null) {
								tipo_aparato.setVisibility(View.VISIBLE);
								String strTipo = aparato.getTipoAparato2();
								// Bamasa shows only the type; the other three companies also get
								// the client machine number and serial on separate lines.
								if (Company.isBamasa()) tipo_aparato.setText(String.format("Tipo aparato: %s\n", strTipo));
								else tipo_aparato.setText(String.format("Tipo aparato: %s\nNº Máq.Cliente: %s\nNºSerie: %s ", strTipo, aparato.getReferenciaAparato(), aparato.getNumSerie()));
							}
						} else if (Company.isAcsa()) {
							if (aparato!=null) {
								tipo_aparato.setVisibility(View.VISIBLE);
								tipo_aparato.setText(String.format("Tipo planing: %s", aparato.getTipoPlaning()));
							}
						} else tipo_aparato.setVisibility(View.GONE);

						// Enier's machine number is only ever made visible here, never hidden, and
						// it is left untouched when the appliance is missing.
						if (Company.isEnier() && aparato != null){
							num_maq_enier.setVisibility(View.VISIBLE);
							num_maq_enier.setText(aparato.getLlavin());
					}

					// Hidden by default; only the Nexoted block below shows it again.
					referencia_aparato.setVisibility(View.GONE);

					// domicilio starts from the item's appliance info, and each company block
					// below appends lines to it; the result is written once at the end.
					String domicilio = item.getInfoAparato(null);
					// Every extra line here needs the appliance record. Malift and SigmaLift add
					// the contract type; Inmape, SerkiERP and Herco add the services text;
					// IberGruas adds machine, make, model and serial.
					if (aparato != null && (Company.isSigmaLift() || Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco() || Company.isIberGruas() || Company.isMalift())) {
						if (Company.isMalift()) {
							domicilio = StringUtils.addLine(domicilio, "Contrato: " + aparato.getTipoContrato());
						} else if (Company.isInmape() || Company.isSerkiERP() || Company.isHerco()) {
							domicilio = StringUtils.addLine(domicilio, aparato.getServicios());
						} else if (Company.isSigmaLift()) {
							domicilio = StringUtils.addLine(domicilio, "Contratto: " + aparato.getTipoContrato());
							// The last maintenance date is turned into text through
							// StringUtils.getStringDate.
							domicilio = StringUtils.addLine(domicilio, "Ultima Manutenzione: " + StringUtils.getStringDate(aparato.getFechaUltimoEngrase()));
						} else if (Company.isIberGruas()) {
							domicilio = StringUtils.addLine(domicilio, "Maquina: " + aparato.getNumRAE());
							domicilio = StringUtils.addLine(domicilio, "Marca: " + aparato.getMarca());
							domicilio = StringUtils.addLine(domicilio, "Modelo: " + aparato.getModelo());
							domicilio = StringUtils.addLine(domicilio, "Nº de Serie: " + aparato.getBastidor());
						}
					}

					if (Company.isOmegaCanarias() || Company.isExtinsa() || Company.isBaseRetec() || Company.isAlapontSL() || Company.isPadilla() || Company.isKarbar() || Company.isReincar() || Company.isManinter()) {
						if ((Company.isBaseRetec() || Company.isAlapontSL()) && aparato != null) {
							domicilio = StringUtils.addLine(domicilio, aparato.getReferenciaAparato());
						}
						if (Company.isPadilla() || Company.isKarbar() || Company.isReincar() || Company.isManinter()) {
							// Padilla, Karbar and Reincar are excluded here, so within this block
							// only Maninter gets the client code and name line; all four still get
							// the year and month line.
							if (aparato != null && !Company.isPadilla() && !Company.isKarbar() && !Company.isReincar())
								domicilio = StringUtils.addLine(domicilio, aparato.getCodigoCliente() + " " + aparato.getNombreCliente());
							// The labels come from two string resources joined into the format
							// pattern, with %d slots for year and month.
							domicilio = StringUtils.addLine(domicilio, String.format(getContext().getString(R.string.ejercicio2p) + " %d " + getContext().getString(R.string.mes2p) + " %d", item.getEjercicio(), item.getMes()));
						}
						// The services text is split on '|', so "A|B" becomes two lines.
						if (aparato != null && !StringUtils.isEmpty(aparato.getServicios()))
							domicilio = StringUtils.addLine(domicilio, aparato.getServicios().replace("|", "\n"));

						if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
							if (item.getPersonaContacto() != null)
								domicilio = StringUtils.addLine(domicilio, "Contacto: " + item.getPersonaContacto());
							if (item.getTelefonoContacto() != null)
								domicilio = StringUtils.addLine(domicilio, "Telefono Contacto: " + item.getTelefonoContacto());
							if (item.getObservacionEngrase() != null)
								domicilio = StringUtils.addLine(domicilio, "Observaciones: " + item.getObservacionEngrase());
						}
					}

					// Ersce shows the work order as negot/numot, for example 12 and 45 give "Num.
					// OT: 12/45". This happens only when both values are present and the layout
					// has the view.
					if (Company.isErsce() && numeroOT!=null){
						if (item.getNumot() != null && item.getNegot() != null) {
							numeroOT.setVisibility(View.VISIBLE);
							numeroOT.setText("Num. OT: " + item.getNegot() + "/" + item.getNumot());
						} else numeroOT.setVisibility(View.GONE);
					}

					// Nexoted turns the reference line into contact, phone, mobile and warranty
					// date, each added only when non-null. With no appliance, the view is shown
					// empty.
					if (Company.isNexoted()) {
						referencia_aparato.setVisibility(View.VISIBLE);
						StringBuilder info = new StringBuilder();
						if (aparato!=null){
							if (aparato.getPersonaContacto() != null){
								info.append("Persona Contacto: ");
								info.append(aparato.getPersonaContacto());
								info.append("\n");
							}
							if (aparato.getTelefonoAparato() != null){
								info.append("Teléfono: ");
								info.append(aparato.getTelefonoAparato());
								info.append("\n");
							}
							if (aparato.getMovil() != null){
								info.append("Movil: ");
								info.append(aparato.getMovil());
								info.append("\n");
							}
							if (aparato.getFechaGarantia() != null){
								info.append("Fecha Garantía: ");
								info.append(aparato.getFechaGarantia());
							}
                        }
						// Each field before the warranty date ends with a newline, so the text
						// ends in a line break when the warranty date is absent.
						referencia_aparato.setText(info);
                    }

					domicilio_aparato.setText(domicilio);
				}
				
				// A finished last line shows its start and end as times only, using
				// DateFormat.getTimeInstance in the default locale. No lines or no end time shows
				// the pending text and hides the end field. When the end exists but the start is
				// null, neither field is changed.
				if (ultimaLinea != null && ultimaLinea.getFechaFin() != null) {
					if (ultimaLinea.getFechaInicio() != null) {
						DateFormat df = DateFormat.getTimeInstance();
						fecha_inicio.setText(String.format(getContext().getResources().getText(R.string.inicio_engrase).toString(), df.format(ultimaLinea.getFechaInicio())));
						fecha_fin.setText(String.format(getContext().getResources().getText(R.string.fin_engrase).toString(), df.format(ultimaLinea.getFechaFin())));
						fecha_fin.setVisibility(View.VISIBLE);
					}
				} else {
					fecha_inicio.setText(R.string.pendiente);
					fecha_fin.setVisibility(View.GONE);
				}

				if (Company.isSTI()) {
					// Looked up again because the earlier appliance variable is scoped to the
					// branches above. The order view changes only when both it and the appliance
					// exist.
					Aparato aparato = DataContext.getAparatos().getByCodigoAparato(item.getCodigoAparato());
					if (ordenMantenimiento != null && aparato != null) {
						if (aparato.getOrdenMantenimiento() != null) {
							ordenMantenimiento.setVisibility(View.VISIBLE);
							ordenMantenimiento.setText("Orden Mantenimiento: " + aparato.getOrdenMantenimiento());
                        } else ordenMantenimiento.setVisibility(View.GONE);
                    }

                }

                // These companies never show the remove button; the listener below is still
                // attached when the adapter is not read-only.
                if (Company.isValida() || Company.isRuiz() || Company.isExtinsa()) {
					btnRemove.setVisibility(View.GONE);
				}
				
				if (!readOnly) {
					// The row position is stored as the button's tag, and the click handler reads
					// it back through getItem when the button is pressed.
					btnRemove.setTag(position);
					btnRemove.setOnClickListener((View view) -> {
						Engrase engrase = getItem((int)view.getTag());
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setMessage("¿Desea quitar el engrase?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Sí", (dialog, id) -> {
							// Runs only after the user confirms. The item leaves the shared list,
							// its stored lines under idGrupo are deleted, and the list redraws.
							// "No" just closes the dialog.
							items.remove(engrase);
							DataContext.getGrupoEngrases().deleteLineasEngrase(idGrupo, engrase.getId());
							notifyDataSetChanged();
                        }).setNegativeButton("No", (dialog, id) -> dialog.cancel());
                        builder.create().show();
                    });
				} else 
					btnRemove.setVisibility(View.GONE);			
			}
			return v;
		}
	}
