/*
 * Binds the rows of a list, each a String[] whose fixed column positions hold the values to show,
 * to inflated row layouts, and filters those rows by free text. Column 4 carries the apparatus
 * code that getView and findByCodigoAparato use to look up Aparato, Cliente, Contacto and other
 * records through DataContext. getView finds many optional TextViews in the row and then runs a
 * long chain of blocks keyed on Company flags and constructor options; later blocks can overwrite
 * the text, visibility or background set by earlier ones, so their order decides the result.
 * allItems keeps the full list and subItems the visible one: the filter reads allItems, and its
 * publishResults replaces subItems and refreshes the list. A separate selection list, built by
 * select, holds references to row arrays rather than positions, so a selected row stays selected
 * when the filter moves it.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Administrador;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Cliente;
import com.dorderel.models.Contacto;
import com.dorderel.models.Engrase;
import com.dorderel.models.Recordatorio;
import com.dorderel.utils.AdapterUtils;
import com.dorderel.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class LineasEngraseAdapter extends ArrayAdapter<String[]> {
	/**
	 * Layout id inflated for each new row. getView also compares it with
	 * R.layout.engrases_pending_row and R.layout.engrases_row to pick which columns some Company
	 * blocks read.
	 */
	protected int resource;
	/**
	 * Full row list from the constructor. performFiltering always searches this list and
	 * findByCodigoAparato scans it, so a narrowed filter never hides rows from either of them.
	 */
	protected List<String[]> allItems = null;
	/**
	 * Rows currently displayed; getCount and getItem read it. It starts as the same list object as
	 * allItems and is replaced on each publishResults, so a position passed to getItem or select
	 * is a position in the filtered list.
	 */
	protected List<String[]> subItems = null;
	
	/**
	 * Created lazily by the first select call, so it stays null until then and getSelected can
	 * return null.
	 */
	private ArrayList<String[]> selected;
	/**
	 * Column whose value "-1" hides the recuperado indicator; any other value, including null,
	 * shows it.
	 */
	protected int indexRecuperadoColumn;
	/**
	 * When greater than 0, names the column shown after the R.string.ultimo_engrase label and
	 * turns on the info text and the infoEngrase text; at 0 or below infoEngraseView is cleared
	 * and hidden, and a negative value with one Company flag selects the notes text near the end
	 * of getView.
	 */
	protected int infoColumn = 0;
	protected Filter filter;
	/**
	 * Shows column 15 in the observations view; showProxEngrase, showDistance and showTipoAparato
	 * run after it on the same view and can replace that text.
	 */
	protected boolean showObservaciones = false;
    protected boolean showLlaves = false;
	protected boolean showProxEngrase = false;
	/**
	 * Shows the distance held in column 20 in the observations view, in km above 1 and in metres
	 * otherwise.
	 */
	protected boolean showDistance = false;
	protected boolean notShowRae = false;

	/**
	 * When set, getView parses column 23 as an int and adds the "SEGUNDA REVISIÓN" line only for
	 * the value 2.
	 */
	protected boolean showSegundaRevision = false;
    //Muestra el tipo apa. en el campo Observaciones de la linea de engrase
    protected boolean showTipoAparato = false;
    protected boolean showServicios = false;
    /**
     * Column shown as "Notas:" in notasView when greater than 0; empty or null notes hide the
     * view.
     */
    protected int notasColumn = 0;

    /**
     * Not set by the constructor, so it stays 0, which turns the part-number text off, until
     * setNumParteDorderelField gives a positive column index.
     */
    protected int numParteDorderelField;

    /**
     * Enables the "Zona: " text from column 17 in zonaView and in the info view.
     */
    protected boolean showZona = false;
	
	/**
	 * Hands the same list object to ArrayAdapter, allItems and subItems, so until the first filter
	 * run all three see the same rows.
	 */
	public LineasEngraseAdapter(Context context, int textViewResourceId, List<String[]> objects, int indexRecuperadoColumn, int infoColumn, boolean showObservaciones, boolean showLlaves, boolean showProxEngrase, boolean showDistance, boolean notShowRae, boolean showSegundaRevision, boolean showTipoAparato, boolean showServicios, int notasColumn) {
		super(context, textViewResourceId, objects);
		this.resource = textViewResourceId;
		allItems = objects;
		subItems = objects;
		this.indexRecuperadoColumn = indexRecuperadoColumn;
		this.infoColumn = infoColumn;
		this.showObservaciones = showObservaciones;
		this.showLlaves = showLlaves;
		this.showProxEngrase = showProxEngrase;
		this.showDistance = showDistance;
		this.notShowRae = notShowRae;
		this.showSegundaRevision = showSegundaRevision;
		this.showTipoAparato = showTipoAparato;
		this.showServicios = showServicios;
		this.notasColumn = notasColumn;
		// Zone display is switched on by showProxEngrase or by any of five Company flags,
		// regardless of the other options.
		this.showZona = showProxEngrase || Company.isMecano() || Company.isRekalde() || Company.isBcn() || Company.isPuertasJurado();
	}
	
	@Override
	public int getCount() {
		// subItems becomes whatever list the filter returns; if it is null the exception from
		// size() is caught and the list reports 0 rows instead of failing.
		try {
			return subItems.size();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public String[] getItem(int position) {
		return subItems.get(position);
	}

	/**
	 * Scans every row in allItems, filtered out or not, and returns the first whose column 4
	 * equals the code according to StringUtils.isEquals; a null code, or no match, returns null.
	 */
	public String[] findByCodigoAparato(String codigo) {
		if (codigo == null) return null;
		
		// For one Company flag the code is zero-padded to eight digits before comparing, so "123"
		// becomes "00000123"; a code that is not a valid int makes Integer.parseInt throw
		// NumberFormatException.
		if (Company.isDasan()) codigo = String.format("%08d", Integer.parseInt(codigo));

		for(String[] item: allItems) {
			if (StringUtils.isEquals(item[4], codigo)) return item;
		}
		
		return null;
	}
	
	/**
	 * Toggles the row at a filtered position in and out of the selection and returns true when it
	 * was added. indexOf relies on equals, which for arrays is identity, so only the same String[]
	 * object counts as already selected, not an equal copy.
	 */
	public boolean select(int position) {
		String[] item = getItem(position);
		if (selected == null) selected = new ArrayList<String[]>();
		int index = selected.indexOf(item);
		if (index >= 0) selected.remove(item);
		else selected.add(item);
		// Redraws the rows so that the selection state is shown again.
		notifyDataSetChanged();
		return (index < 0);
	}
	
	public boolean isSelected(String[] item) {
		return selected != null && selected.contains(item);
	}

	/**
	 * Notifies only when something was actually removed, which avoids a redraw when the selection
	 * is already empty or was never created.
	 */
	public void clearSelection() {
		if (selected != null && !selected.isEmpty()) {
			selected.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the live internal list, not a copy, and null if select has never been called.
	 */
	public ArrayList<String[]> getSelected() {
		return selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String[] engrase = getItem(position);
		
		// Reuses convertView when the list supplies one; otherwise the layout from the constructor
		// is inflated without a parent.
		View v = convertView;
		if (v == null) {
		    LayoutInflater vi;
		    vi = LayoutInflater.from(getContext());
		    v = vi.inflate(resource, null);
		}
		
		// A null row is returned as a bare view with none of the fields bound.
		if (engrase == null) {
			return v;
		}
		
		// Every lookup may return null when the inflated layout lacks that id, which is why most
		// blocks below test their view before using it.
		TextView fechaView = (TextView)v.findViewById(R.id.fecha_engrase);
		TextView codigoAparatoView = (TextView)v.findViewById(R.id.codigo_aparato);
		TextView nombreAparatoView = (TextView)v.findViewById(R.id.nombre_aparato);
		TextView poblacionAparatoView = (TextView)v.findViewById(R.id.poblacion_aparato);
		TextView domAparatoView = (TextView)v.findViewById(R.id.domicilio_aparato);
		TextView raeView = (TextView)v.findViewById(R.id.rae);
		TextView referenciaView = (TextView)v.findViewById(R.id.referencia);
		TextView ejercicioView = (TextView)v.findViewById(R.id.ejercicio_mes);
		TextView fechaInicioFinView = (TextView)v.findViewById(R.id.fecha_inicio_fin);
		TextView infoEngraseView = (TextView)v.findViewById(R.id.info_engrase);
		TextView observacionesView = (TextView)v.findViewById(R.id.observacionesPDA);
		TextView zonaView = (TextView)v.findViewById(R.id.descripcion_zona);
		TextView fechaProxEngraseView = (TextView)v.findViewById(R.id.fecha_proxima_revision);
		TextView numParteDorderelView = (TextView)v.findViewById(R.id.num_parte_dorderel);
		TextView contratoView = (TextView)v.findViewById(R.id.contrato);
		TextView serviciosPDAView = (TextView)v.findViewById(R.id.serviciosPDA);
		TextView notasView = (TextView)v.findViewById(R.id.notas);
		TextView llamarQuedarView = v.findViewById(R.id.llamarQuedar);
		TextView estadoView = v.findViewById(R.id.estado);
		TextView clienteView = (TextView)v.findViewById(R.id.cliente_aparato);
		TextView freqMantenimientoView = (TextView)v.findViewById(R.id.FrecMantenimiento);
		TextView rutaView = (TextView)v.findViewById(R.id.descripcion_ruta);
		TextView notasAparatoEngraseView = v.findViewById(R.id.notas_aparato_engrase);
		TextView infoNexotedView = v.findViewById(R.id.infoNexoted);
		TextView zonaCisanView = v.findViewById(R.id.zona_cisan);
		TextView recordatoriosAparatoView = v.findViewById(R.id.recordatorios_aparato);
		TextView numSerieAparatoView = v.findViewById(R.id.numserie);
		TextView idPhillippesAparatoView =v.findViewById(R.id.idPhilippe);
		TextView marcaAparatoView = v.findViewById(R.id.marca);
		TextView modeloAparatoView = v.findViewById(R.id.modelo);
        TextView domicilioAparatoView = v.findViewById(R.id.domicilio);
		TextView observacionesEngraseAnteriorView = v.findViewById(R.id.observaciones_engrase_anterior);
		View recuperadoView = v.findViewById(R.id.recuperado);
		View pendienteView = v.findViewById(R.id.recordatorios_text);
		TextView primeraVisita = v.findViewById(R.id.primera_visita);

		TextView fechaGenView = v.findViewById(R.id.fechaGen);
		TextView contactoView = v.findViewById(R.id.contacto);
		TextView contactoTelView = v.findViewById(R.id.contactoTel);
		TextView observacionesPortesView= v.findViewById(R.id.observacionesPortes);

		TextView fechaMinimaView = v.findViewById(R.id.fecha_minama_engrase);

        TextView tipoApaView = v.findViewById(R.id.tipo_apa);
		TextView tipoVisitaView = v.findViewById(R.id.tipoVisita);
		TextView tvClienteTelefonoView = v.findViewById(R.id.tvClienteTelefono);
		TextView infoView = v.findViewById(R.id.info);

		LinearLayout lldistanciaView = v.findViewById(R.id.lldistancia);
		TextView distanciaView = v.findViewById(R.id.distancia);
		TextView codigoPostalView = v.findViewById(R.id.codigo_postal_aparato);

		TextView canceladoView = v.findViewById(R.id.parado);

		// Shown first because the code-label branch and the final info branch may hide it again
		// for particular rows.
		if (infoEngraseView != null) {
			infoEngraseView.setVisibility(View.VISIBLE);
		}

		if (fechaView != null) {
			fechaView.setText(engrase[3]);
		}
		// The code label joins column 4 and column 11 with " - " only when the row has more than
		// 11 columns; for example "100" and "A" give "100 - A". Shorter rows show column 4 alone.
		if (engrase.length > 11 && engrase[11] != null) {
			if (Company.isBaseRetec() && engrase.length > 35 && engrase[35] != null) {
				codigoAparatoView.setText(engrase[4] + " - " + engrase[35] + " - " + engrase[11]);
				if (infoEngraseView != null) {
					infoEngraseView.setVisibility(View.GONE);
				}
			} else if (Company.isExtinsa()) {
				codigoAparatoView.setText(engrase[11] + " -  " + engrase[4]);
			} else {
				codigoAparatoView.setText(engrase[4] + " - " + engrase[11]);
			}

			// For one Company flag the label set above is replaced, and a second line is added
			// from column 35 on the pending layout or from column 16 on any other layout, when
			// those columns exist and are non-null.
			if (Company.isEnier()) {
				if (resource == R.layout.engrases_pending_row) {
					if (engrase.length > 35 && engrase[35] != null) {
						codigoAparatoView.setText(engrase[4] + " - " + engrase[11] + "\n" + engrase[35]);
					} else {
						codigoAparatoView.setText(engrase[4] + " - " + engrase[11]);
					}
				} else {
					if (engrase.length > 16 && engrase[16] != null) {
						codigoAparatoView.setText(engrase[4] + " - " + engrase[11] + "\n" + engrase[16]);
					} else {
						codigoAparatoView.setText(engrase[4] + " - " + engrase[11]);
					}
				}
			}
		} else codigoAparatoView.setText(engrase[4]);

		if (Company.isLevelMurcia() && codigoPostalView != null) {
			codigoPostalView.setVisibility(View.VISIBLE);
			codigoPostalView.setText("Codigo Postal: " + engrase[37]);
		}

		// The name in column 21 is written only for rows with more than 21 columns; one Company
		// flag also forces the view visible, while others keep the layout's own visibility.
		if (nombreAparatoView != null && engrase.length > 21) {
			if (Company.isPrincipat()) {
				nombreAparatoView.setVisibility(View.VISIBLE);
			}
			nombreAparatoView.setText(engrase[21]);
		}

		if (Company.isPaneBianco()) {
			// Looks up the apparatus by its column-4 code, then the client through the apparatus's
			// client code, and formats the client phone with the R.string.telefono pattern; the
			// view is shown only when both records exist and the phone is non-null.
			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
			Cliente cliente = null;
			if (aparato != null) cliente = DataContext.getClientes().getByCodigo(aparato.getCodigoCliente());
			if (cliente != null) {
				final String telefono = cliente.getTelefono();
				if (telefono != null && tvClienteTelefonoView != null) {
					tvClienteTelefonoView.setVisibility(View.VISIBLE);
					tvClienteTelefonoView.setText(String.format(getContext().getResources().getString(R.string.telefono), telefono));
				}
			}
		} else if (Company.isCCMedico()) {

			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
			// getByCodigoAparato may return null, and the address is then left empty.
			String aparatoDomicilio = aparato != null ? aparato.getDomicilioAparato() : null;
			if (domicilioAparatoView != null) {
				domicilioAparatoView.setVisibility(View.VISIBLE);
				if (aparatoDomicilio != null)
					domicilioAparatoView.setText("Domicilio: " + aparatoDomicilio);
				else
					domicilioAparatoView.setText("Domicilio: ");
			}

			if (numSerieAparatoView != null) {
				numSerieAparatoView.setVisibility(View.VISIBLE);
				// Columns 16 to 19 hold the serial, id, brand and model labels for this Company
				// flag; none of these reads checks the row length.
				numSerieAparatoView.setText("Serie: " + engrase[16]);
			}

			if(idPhillippesAparatoView != null){
				idPhillippesAparatoView.setVisibility(View.VISIBLE);
				idPhillippesAparatoView.setText("ID Philips: " + engrase[17]);
			}

			if (idPhillippesAparatoView != null) {
				idPhillippesAparatoView.setVisibility(View.VISIBLE);
				idPhillippesAparatoView.setText("ID Philips: " + engrase[17]);
			}

			if (marcaAparatoView!= null) {
				marcaAparatoView.setVisibility(View.VISIBLE);
				marcaAparatoView.setText("Marca: " + engrase[18]);
			}

			if (modeloAparatoView != null) {
				modeloAparatoView.setVisibility(View.VISIBLE);
				modeloAparatoView.setText("Modelo: " + engrase[19]);
			}
		} else if (Company.isSalou()) {
			// Column 36 is parsed as an int: a value above 0 shows the pending marker and turns
			// the row red, while 0 or less hides it and resets the row to black. Both colour
			// changes happen only when the marker view exists.
			if (AdapterUtils.getStringfromArray(engrase, 36) != null && !StringUtils.isEmpty(AdapterUtils.getStringfromArray(engrase, 36))) {
				if (Integer.parseInt(AdapterUtils.getStringfromArray(engrase, 36)) > 0) {
					if (pendienteView != null) {
						pendienteView.setVisibility(View.VISIBLE);
						v.setBackgroundColor(Color.RED);
					}
				} else {
					if (pendienteView != null) {
						pendienteView.setVisibility(View.GONE);
						v.setBackgroundColor(Color.BLACK);
					}
				}
			}
		} else if (Company.isNexoted()) {
			if (numSerieAparatoView != null) {
				numSerieAparatoView.setVisibility(View.VISIBLE);
				numSerieAparatoView.setText("Nº Serie: "+AdapterUtils.getStringfromArray(engrase, 39));
			}

		}

		// Columns 5 and 6 are always written and these two views are not null-checked, so every
		// layout given to this adapter has to contain them.
		domAparatoView.setText(engrase[5]);
		poblacionAparatoView.setText(engrase[6]);

		if (Company.isOmegaCanarias() && clienteView != null) {
			clienteView.setVisibility(View.VISIBLE);
			clienteView.setText("Cliente: " + engrase[33] + ", " + engrase[34]);
		}

		if (Company.isAL2Gruas()) {
			if (clienteView != null) {
				clienteView.setVisibility(View.VISIBLE);
				clienteView.setText("Cliente: " + engrase[34]);
			}
		} else if (Company.isSigma()) {
			// Only the last digit of the current month is compared with the last character of
			// column 9. For example, in November the month is "11", so '1' is compared. This means
			// months 1 and 11 both match a value ending in '1'.
			String month = String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1);
			char lastChar = month.charAt(month.length() - 1);
			if (engrase.length >= 9 && engrase[9]!=null && engrase[9].charAt(engrase[9].length()-1) == (lastChar)){

				v.setBackgroundColor(Color.BLACK);
			} else {
				v.setBackgroundColor(Color.RED);
			}
		}

		// Hiding RAE does not stop its text being set just below; it only changes visibility.
		if ((notShowRae || Company.isZuatzu()) && raeView != null) {
			raeView.setVisibility(View.GONE);
		}

		if (raeView != null && !Company.isScoteclift() && !Company.isHoistEngineering()) {
			raeView.setText(engrase[7]);
		}

		// For two Company flags column 8 replaces the code label and the reference view is hidden;
		// all other companies put column 8 after the R.string.referencia label.
		if (!Company.isDuplex() && !Company.isOBL()) {
			if (referenciaView != null) {
				if (Company.isNexoted()) {
					if (!StringUtils.isEmpty(engrase[8])) {
                        referenciaView.setText(DorderelApplication.getAppContext().getString(R.string.referencia)+": "+engrase[8]);
                    }else {
						referenciaView.setVisibility(View.GONE);
					}
				} else {
					referenciaView.setText(DorderelApplication.getAppContext().getString(R.string.referencia)+": "+engrase[8]);
				}
			}
        } else {
			codigoAparatoView.setText(engrase[8]);
			v.findViewById(R.id.referencia).setVisibility(View.GONE);
		}


		if (Company.isEbyp()) referenciaView.setVisibility(View.GONE);
		
		// The observations view is written by several blocks in turn: column 15 for
		// showObservaciones, then the column-17 zone, then the distance, then the installation
		// type. The last one that applies decides the final text and visibility.
		if (Company.isEnier() && engrase.length >= 36) {
			observacionesView.setVisibility(View.VISIBLE);
			observacionesView.setText("Fin Garantía :" + engrase[36]);
		} else if (observacionesView != null) {
			if (showObservaciones) {
				observacionesView.setVisibility(View.VISIBLE);
				observacionesView.setText(engrase[15]);

				if (Company.isEuromontajes()) {
					observacionesView.setTextColor(Color.RED);					
				}
            }
			if (showProxEngrase && engrase[17] != null) {
				observacionesView.setVisibility(View.VISIBLE);
				observacionesView.setText("Zona: " + engrase[17]);
            }
			if (showDistance) {
				// Column 20 is a distance in km. 0 hides the view; values above 1 print km with
				// three decimals; anything else is multiplied by 1000, so "0.25" prints "A 250.000
				// metros de distancia".
				if (Double.parseDouble(engrase[20]) == 0) {
					observacionesView.setVisibility(View.GONE);
				} else {
					observacionesView.setVisibility(View.VISIBLE);
					if (Double.parseDouble(engrase[20]) > 1) {
						observacionesView.setText(String.format("A %.3f km de distancia", Double.valueOf(engrase[20])));
					} else {
						observacionesView.setText(String.format("A %.3f metros de distancia", Double.valueOf(engrase[20]) * 1000));
					}
				}
			}

            if (showTipoAparato) {
                // The two-letter code in column 26 is turned into a label. RAE stays visible only
                // for "AS". An unknown code hides the observations view and leaves its previous
                // text in place, because sTipoAparato stays empty and setText is skipped.
                if (StringUtils.isEmpty(engrase[26])) {
                    observacionesView.setVisibility(View.GONE);
                } else {
                	if (!StringUtils.isEquals(engrase[26], "AS")) {
						raeView.setVisibility(View.GONE);
					} else {
						raeView.setVisibility(View.VISIBLE);
					}
                	observacionesView.setVisibility(View.VISIBLE);
                	String sTipoAparato = "";
                	if (StringUtils.isEquals(engrase[26], "BT")) {
						sTipoAparato = "BT";
					} else if (StringUtils.isEquals(engrase[26], "AL")) {
						sTipoAparato = "Alumbrado";
					} else if (StringUtils.isEquals(engrase[26], "AS")) {
						sTipoAparato = "Ascensor";
					} else if (StringUtils.isEquals(engrase[26], "CT")) {
						sTipoAparato = "Contraincendios";
					} else if (StringUtils.isEquals(engrase[26], "PU")) {
						sTipoAparato = "Puerta";
					} else if (StringUtils.isEquals(engrase[26], "PS")) {
						sTipoAparato = "Placa Solar";
					} else if (StringUtils.isEquals(engrase[26], "SC")) {
						sTipoAparato = "SubContratado";
					} else if (StringUtils.isEquals(engrase[26], "OC")) {
						sTipoAparato = "OC Generalitat";
					} else if (StringUtils.isEquals(engrase[26], "AG")) {
						sTipoAparato = "Agua";
					} else if (StringUtils.isEquals(engrase[26], "TL")) {
						sTipoAparato = "Teléfono";
					} else if (StringUtils.isEquals(engrase[26], "GS")) {
						sTipoAparato = "Gas Comunitario";
					} else if (StringUtils.isEquals(engrase[26], "VF")) {
						sTipoAparato = "Ventilación";
					} else if (StringUtils.isEquals(engrase[26], "OT"))  {
						sTipoAparato = "Otros";
					} else {
						observacionesView.setVisibility(View.GONE);
					}
					if (!StringUtils.isEmpty(sTipoAparato)) {
                        observacionesView.setText(String.format("Tipo instalación: %s", sTipoAparato));
                    }
                }

			}

			// Column 35 selects the state colour: "1", "2" and "3" each map to their own RGB
			// value. Rows with 35 columns or fewer use an empty string and get the fallback
			// colour.
			if (Company.isOnLevel() && estadoView != null) {
				estadoView.setVisibility(View.VISIBLE);
				String estado = "";
				if (engrase.length> 35) {
				estado = engrase[35];
				}

				if(Objects.equals(estado, "1")) {
					estadoView.setBackgroundColor(Color.rgb(249, 0, 11));
				} else if (Objects.equals(estado, "2")) {
					estadoView.setBackgroundColor(Color.rgb(52, 255, 21));
				} else if (Objects.equals(estado, "3")) {
					estadoView.setBackgroundColor(Color.rgb(255, 191, 0));
				} else {
					estadoView.setBackgroundColor(Color.rgb(255, 252, 22));
				}
			}

            // Because && binds tighter than ||, this branch runs when none of the listed Company
            // exclusions applies, or whenever contratoView is null. Inside it, column 27 is shown
            // only for rows longer than 26 columns whose value is non-empty; the else branch hides
            // the contract view for the excluded companies.
            if (!Company.isExcelsior() && !Company.isSorenEnergia() && (!Company.isBaseRetec() || Company.isPuertasJurado()) && !Company.isAisdel() && !Company.isBaseAisdel() && !Company.isCCMedico() || contratoView == null) {
				if (contratoView != null)
					if (engrase.length > 26 && !StringUtils.isEmpty(engrase[27]) && !Company.isExcel()) {
                        contratoView.setVisibility(View.VISIBLE);
                        contratoView.setText(DorderelApplication.getAppContext().getString(R.string.contrato) + engrase[27]);
                    } else {
                        contratoView.setVisibility(View.GONE);
                    }
            } else {
				contratoView.setVisibility(View.GONE);
			}
            
            // Builds up to three lines from columns 27, 36 and 35, each ending with a newline, and
            // replaces the contract text without changing the visibility chosen above.
            if (Company.isOmegaCanarias() && engrase.length > 36) {
                String info = "";
                if (!StringUtils.isEmpty(engrase[27])) {
                    info = "Contrato: " + engrase[27] + "\n";
                }
                if (!StringUtils.isEmpty(engrase[36])) {
                    info = info + "Zona: " + engrase[36] + "\n";
                }
                if (!StringUtils.isEmpty(engrase[35])) {
                    info = info + "Num. Engrase: " + engrase[35] + "\n";
                }
                contratoView.setText(info);
            }  

            if (Company.isValida() && contratoView != null) { 
                if (engrase.length > 15 && !StringUtils.isEmpty(engrase[16])) {   
                    contratoView.setVisibility(View.VISIBLE);
                    contratoView.setText("Contrato: "+engrase[16]);
                }
            }

            // These Company flags replace the contract text with a three-line summary read through
            // getStringfromArray with a " - " argument, and hide the reference view that was set
            // earlier.
            if (Company.isAisdel() || Company.isBaseAisdel()) {
				contratoView.setVisibility(View.VISIBLE);
				contratoView.setText(
						"Nº Máq. Cliente: "+AdapterUtils.getStringfromArray(engrase, 8, " - ")+ '\n'+
								"Nº Serie: " +AdapterUtils.getStringfromArray(engrase, 35, " - ")+ '\n'+
								"Tipo aparato: " + AdapterUtils.getStringfromArray(engrase, 36, " - ")
				);
				referenciaView.setVisibility(View.GONE);
			}

			if (Company.isCORCAN()) {
				contratoView.setVisibility(View.VISIBLE);
				contratoView.setText(
						"Zona: "+AdapterUtils.getStringfromArray(engrase, 37, " - ")+ '\n'+
								"Nº Máq. Cliente: "+AdapterUtils.getStringfromArray(engrase, 8, " - ")+ '\n'+
								"Nº Serie: " +AdapterUtils.getStringfromArray(engrase, 35, " - ")+ '\n'+
								"Tipo aparato: " + AdapterUtils.getStringfromArray(engrase, 36, " - ")
				);
				referenciaView.setVisibility(View.GONE);
			}



            // The services text comes from column 24 when the row has more than 18 columns and
            // from column 15 otherwise; for example a 40-column row reads index 24. One Company
            // flag first adds the column two places earlier (22 or 13) through
            // StringUtils.addLine.
            if ((showServicios || Company.isBaseRetec() || Company.isFramidasa()) && serviciosPDAView != null) {
                int position1 = 15;
                if (engrase.length > 18) {
                    position1 = 24;
                }
                String info = engrase[position1];
                if (Company.isVertitec()) {
                    String greasingRecord = engrase[position1 - 2];
                    if (greasingRecord != null) {
                        info = StringUtils.addLine(greasingRecord, info);
                    }

                }
				if (Company.isFramidasa()) {
                    // Adds a 24-hour-service line when the apparatus found by its column-4 code
                    // has that flag; with no apparatus the text is unchanged.
                    Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
					if (aparato != null) {
						if (aparato.isServicio24Horas()) {
							info = info + "\nServicio 24 horas";
						}
					}
				}

				if (!StringUtils.isEmpty(info)) {
					serviciosPDAView.setText(info);
					serviciosPDAView.setVisibility(View.VISIBLE);
				} else {
					serviciosPDAView.setVisibility(View.GONE);
				}

				// These Company flags hide the code, name, address, town, info and reference
				// views, so that only the services text is left in the row.
				if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
					codigoAparatoView.setVisibility(View.GONE);
					nombreAparatoView.setVisibility(View.GONE);
					domAparatoView.setVisibility(View.GONE);
					poblacionAparatoView.setVisibility(View.GONE);
					infoEngraseView.setVisibility(View.GONE);
					referenciaView.setVisibility(View.GONE);
				}
            }

        }

		// Column 20 is a distance in km. An empty value or a negative one shows "Sin GPS" in grey;
		// otherwise it prints two decimals in green, with the decimal separator of the default
		// locale, so "3.456" shows "Distancia: 3.46 km" under an English locale.
		if (Company.isSesElevacion()) {
			String d = AdapterUtils.getStringfromArray(engrase, 20);

			if (lldistanciaView != null && distanciaView != null) {
				if (StringUtils.isEmpty(d)) {
					// sin coordenadas o sin distancia calculada
					distanciaView.setText("Sin GPS");
					distanciaView.setTextColor(Color.GRAY);
					lldistanciaView.setVisibility(View.VISIBLE);
				} else {
					double km = Double.parseDouble(d); // en km
					if (km < 0) {
						distanciaView.setText("Sin GPS");
						distanciaView.setTextColor(Color.GRAY);
						lldistanciaView.setVisibility(View.VISIBLE);
					} else {
						distanciaView.setText(String.format(Locale.getDefault(), "Distancia: %.2f km", km));
						distanciaView.setTextColor(Color.GREEN);
						lldistanciaView.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		if (Company.isErsce() && llamarQuedarView != null) {
			// With no apparatus for the column-4 code the call-ahead line is hidden; otherwise it
			// shows "Sí" or "No" from isLlamarQuedar.
			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
			if (aparato != null) {
				llamarQuedarView.setVisibility(View.VISIBLE);
				llamarQuedarView.setText("Llamar para Quedar: ".concat(aparato.isLlamarQuedar() ? "Sí" : "No"));
			} else {
				llamarQuedarView.setVisibility(View.GONE);
			}
		}

		// Column 35 is parsed with the long pattern and written back without fractional seconds.
		// Strings shorter than 19 characters, or ones that fail to parse, are shown unchanged; the
		// failure is only logged.
		if (Company.isMitopu()) {
			if (engrase.length >= 35 && engrase[35] != null){
				String dateStr = engrase[35];
				String patternInput = "yyyy-MM-dd HH:mm:ss.SSSSSS";
				String patternOutput = "yyyy-MM-dd HH:mm:ss";
				if (dateStr != null && dateStr.length() >= 19) {
					SimpleDateFormat inputFormat = new SimpleDateFormat(patternInput);
					SimpleDateFormat outputFormat = new SimpleDateFormat(patternOutput);
					try {
						Date date = inputFormat.parse(dateStr);
						dateStr = outputFormat.format(date);
					} catch (Exception e) {
						Log.v("LineasEngraseAdapter", e.getMessage());
					}
				}
				fechaGenView.setVisibility(View.VISIBLE);
				fechaGenView.setText("Fecha: "+ dateStr);
			} else {
				fechaGenView.setVisibility(View.GONE);
			}
			// Columns 36 to 38 fill the observations, contact and contact-phone views; each one is
			// hidden when its column is missing or null.
			if (engrase.length >= 36 && engrase[36] != null) {
				observacionesView.setVisibility(View.VISIBLE);
				observacionesView.setText("Observaciones: "+ engrase[36]);
			} else {
				observacionesView.setVisibility(View.GONE);
			}
			if (engrase.length >= 37 && engrase[37] != null&& contactoView != null) {
				contactoView.setVisibility(View.VISIBLE);
				contactoView.setText("Contacto: "+ engrase[37]);
			} else if (contactoView != null){
				contactoView.setVisibility(View.GONE);
			}
			if (engrase.length >= 38 && engrase[38] != null && contactoTelView != null) {
				contactoTelView.setVisibility(View.VISIBLE);
				contactoTelView.setText("Teléfono Contacto: "+ engrase[38]);
			} else if (contactoTelView != null){
				contactoTelView.setVisibility(View.GONE);
			}
		}

		// Checks such as ">= 40" with a read of index 40 can throw on rows of exactly 40 columns.
		// A later PortesFernandez block repeats this logic with combined guards and overwrites the result.
		if (Company.isPortesFernandez()) {
			if (engrase.length >= 40) {
				if (engrase[40] != null && contactoView != null) {
					contactoView.setVisibility(View.VISIBLE);
					contactoView.setText("Contacto: " + engrase[40]);
				}
			} else if (contactoView != null) {
				contactoView.setVisibility(View.GONE);
			}
			if (engrase.length > 41) {
				if (engrase[41] != null && contactoTelView != null) {
					contactoTelView.setVisibility(View.VISIBLE);
					contactoTelView.setText("Telefono Contacto: " + engrase[41]);
				}
			} else if (contactoTelView != null) {
				contactoTelView.setVisibility(View.GONE);
			}
			if (engrase.length >= 42) {
				if (engrase[42] != null && observacionesPortesView != null) {
					observacionesPortesView.setVisibility(View.VISIBLE);
					observacionesPortesView.setText("Observaciones: " + engrase[42]);
				}
			} else if (observacionesPortesView != null) {
				observacionesPortesView.setVisibility(View.GONE);
			}
		}

        // The zone view is shown only when the row has at least 17 columns, showZona is on and
        // column 17 is non-null; every other case hides it, so a recycled row never keeps an old
        // zone.
        if (zonaView != null) {
            if (engrase.length >= 17) {
                if (showZona && engrase[17] != null) {
                    zonaView.setText("Zona: "+engrase[17]);
                    zonaView.setVisibility(View.VISIBLE);
                } else {
                    zonaView.setVisibility(View.GONE);
                }
            } else {
                zonaView.setVisibility(View.GONE);
            }
        }

        if (Company.isPortesFernandez()) {
            if (engrase.length >= 40 && engrase[40] != null && contactoView != null) {
                contactoView.setVisibility(View.VISIBLE);
                contactoView.setText("Contacto: "+ engrase[40]);
            } else if (contactoView != null){
                contactoView.setVisibility(View.GONE);
            }
            if (engrase.length >= 41 && engrase[41] != null && contactoTelView != null) {
                contactoTelView.setVisibility(View.VISIBLE);
                contactoTelView.setText("Telefono Contacto: "+ engrase[41]);
            } else if (contactoTelView != null){
                contactoTelView.setVisibility(View.GONE);
            }
            if (engrase.length >= 42 && engrase[42] != null && observacionesPortesView != null) {
                observacionesPortesView.setVisibility(View.VISIBLE);
                observacionesPortesView.setText("Observaciones: "+ engrase[42]);
            } else if (observacionesPortesView != null){
                observacionesPortesView.setVisibility(View.GONE);
            }
        }

        // The route is joined from columns 35 and 36. Rows with 36 columns or fewer, or with
        // column 35 null, hide the view.
        if (Company.isOmegaCanarias() && rutaView != null) {
            if (engrase.length > 36) {
                if (engrase[35] != null) {
                    rutaView.setText("Ruta: " + engrase[35] + " - " + engrase[36]);
                    rutaView.setVisibility(View.VISIBLE);
                } else {
                    rutaView.setVisibility(View.GONE);
                }
            } else {
                rutaView.setVisibility(View.GONE);
            }
        }

		// For rows with more than 37 columns the text starts with the group from column 37, then
		// adds column 35 on a new line and column 36 after " - ", skipping any that are null.
		if ((Company.isAndes() || Company.isPlenoVivir()) && rutaView != null) {
			if (engrase.length > 37) {
				rutaView.setVisibility(View.VISIBLE);
				String info = "";
				if (engrase[37] != null) {
					info = "Nº Grupo: " + engrase[37];
				}
				if (engrase[35] != null) {
					info += ("\n" + engrase[35]);
					if (engrase[36] != null) {
						info += (" - " + engrase[36]);
					}
				}
				rutaView.setText(info);
			} else {
				rutaView.setVisibility(View.GONE);
			}
		}

		if (fechaProxEngraseView != null && showProxEngrase && engrase[13] != null) {
			fechaProxEngraseView.setVisibility(View.VISIBLE);
			fechaProxEngraseView.setText("Próx. Engrase: " + engrase[13]);
		}

		// The recuperado marker is decided first, so the paused checks that follow can hide it
		// again when their column holds "1".
		if (recuperadoView != null) {
			if (StringUtils.isEquals("-1", engrase[indexRecuperadoColumn])) {
				recuperadoView.setVisibility(View.GONE);
			} else {
				recuperadoView.setVisibility(View.VISIBLE);
			}

			// For these Company flags column 36 (column 37 in the third block) equal to "1" shows
			// the paused view in place of the recuperado marker; any other value hides the paused
			// view.
			if (Company.isBaseRetec() && engrase.length > 36) {
				View viewPausado = v.findViewById(R.id.pausado);
				if (viewPausado != null) {
					String aparatoPausado = engrase[36];
					if (aparatoPausado != null && aparatoPausado.equals("1")) {
						viewPausado.setVisibility(View.VISIBLE);
						recuperadoView.setVisibility(View.GONE);
					} else {
						viewPausado.setVisibility(View.GONE);
					}
				}
			}

			if (Company.isMalift() && engrase.length > 36) {
				View viewPausado = v.findViewById(R.id.pausado);
				if (viewPausado != null) {
					String aparatoPausado = engrase[36];
					if (aparatoPausado != null && aparatoPausado.equals("1")) {
						viewPausado.setVisibility(View.VISIBLE);
						recuperadoView.setVisibility(View.GONE);
					} else {
						viewPausado.setVisibility(View.GONE);
					}
				}
			}

			if (Company.isBamasa() && engrase.length > 37) {
				View viewPausado = v.findViewById(R.id.pausado);
				if (viewPausado != null) {
					String aparatoPausado = engrase[37];
					if (aparatoPausado != null && aparatoPausado.equals("1")) {
						viewPausado.setVisibility(View.VISIBLE);
						recuperadoView.setVisibility(View.GONE);
					} else {
						viewPausado.setVisibility(View.GONE);
					}
				}
			}

			if (Company.isBamasa()) {
				// This reads the third-to-last and second-to-last columns, so it depends on column
				// order rather than fixed positions. A later Bamasa block overrides the colour
				// with fixed columns 35 and 36 when the row has them.
				if (StringUtils.isEquals(engrase[engrase.length - 3], "0001")) {
					v.setBackgroundColor(Color.BLACK);
					if (Integer.parseInt(engrase[engrase.length - 2]) > 0) {
						v.setBackgroundColor(Color.CYAN);
					}
				} else {
					v.setBackgroundColor(Color.YELLOW);
				}

				// The apparatus's next inspection date is compared with now minus two months. Any
				// date on or after that threshold turns the row red; for example an inspection due
				// one month ago or next week is red, and one due three months ago gives black.
				Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
				if (aparato != null) {
					String infoBamasa = "Tipo aparato: "+ aparato.getTipoAparato2();

					if (aparato.getFechaProximaInspeccion() != null) {
						infoBamasa += "\nFecha proxima Insp.: "+ StringUtils.getStringDate(aparato.getFechaProximaInspeccion());
						Date fechaProximaInspeccion = aparato.getFechaProximaInspeccion();
						Calendar calendarMesAlMenosDos = Calendar.getInstance();
						calendarMesAlMenosDos.add(Calendar.MONTH, -2);

						int compare = fechaProximaInspeccion.compareTo(calendarMesAlMenosDos.getTime());

						if (compare >= 0) {
							v.setBackgroundColor(Color.RED);
						} else {
							v.setBackgroundColor(Color.BLACK);
						}
					}
					infoBamasa += "\nTiempo mantenimiento.: "+aparato.getTiempoMantenimiento();
					tipoApaView.setVisibility(View.VISIBLE);
					tipoApaView.setText(infoBamasa);
				}
			}

			// Priority wins over column 36: a priority apparatus is yellow; otherwise any
			// column-36 value other than "0" gives red, and "0" gives black.
			if (Company.isExcel()) {
				Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
				if (aparato != null && aparato.isPrioritario()) {
					v.setBackgroundColor(Color.YELLOW);
				} else if (!StringUtils.isEquals("0", AdapterUtils.getStringfromArray(engrase, 36))) {
					v.setBackgroundColor(Color.RED);
				} else {
					v.setBackgroundColor(Color.BLACK);
				}
			}
		}

		// Column 0 is parsed as the Engrase id. When that record exists and existsActiveBefore
		// reports an earlier active one, the row turns green over any colour chosen above.
		if (Company.isExcel() || Company.isIasa()) {
			Engrase efectuado = DataContext.getEngrases().getById(Integer.parseInt(engrase[0]));
			if (efectuado != null && DataContext.getEngrases().existsActiveBefore(efectuado)) v.setBackgroundColor(Color.GREEN);
		}

		if (Company.isCidesur() && observacionesEngraseAnteriorView != null) {
			if (!StringUtils.isEmpty(engrase[35])) {
				observacionesEngraseAnteriorView.setVisibility(View.VISIBLE);
			}else {
				observacionesEngraseAnteriorView.setVisibility(View.GONE);
			}
		}



		if (Company.isErsce() && engrase.length > 36) {
			if (StringUtils.isEquals("1", engrase[36])) {
				//azul
				v.setBackgroundColor(Color.parseColor("#0066CC"));
			} else {
				v.setBackgroundColor(Color.BLACK);
			}
		}

		if (Company.isBamasa()) {
			// With fixed columns, "0001" in column 35 gives black, or cyan when column 36 parses
			// above 0; any other value gives yellow. This runs only when AdapterUtils.hasRange
			// accepts index 36.
			if (AdapterUtils.hasRange(engrase, 36)) {
				if (StringUtils.isEquals(engrase[35], "0001")) {
					v.setBackgroundColor(Color.BLACK);
					if (Integer.parseInt(engrase[36]) > 0) {
						v.setBackgroundColor(Color.CYAN);
					}
				} else {
					v.setBackgroundColor(Color.YELLOW);
				}
			}
		}

		if(Company.isLevagalia() && engrase.length >= 20){

			// The last column is parsed as an int, and a positive value darkens the row; rows with
			// fewer than 20 columns keep their previous colour.
			if (Integer.parseInt(engrase[engrase.length -1]) > 0) {
				v.setBackgroundColor(Color.DKGRAY);
			} else {
				v.setBackgroundColor(Color.BLACK);
			}
		}

		// Step A wins: a next inspection on or before one month from now gives a dark red row with
		// white text. Otherwise a last engrase at least 20 days ago gives the second colour; for
		// example 25 days ago plus 20 is 5 days ago, which is not after today. A more recent
		// engrase gives black, and a missing date leaves the colours untouched.
		if (Company.isLaplana() || Company.isRuiz() || Company.isElevamon() || Company.isInmape() || Company.isBertako()) {

			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
			if (aparato != null) {

				// Paso A: inspección dentro del próximo mes
				Date proxima = null;
				if (aparato.getFechaProximaInspeccion() != null) {
					proxima = aparato.getFechaProximaInspeccion();
				}
				Calendar calFinMes = Calendar.getInstance();
				calFinMes.add(Calendar.MONTH, 1); // hoy + 1 mes
				Date limite = calFinMes.getTime();

				if (proxima != null && proxima.compareTo(limite) <= 0) {
					v.setBackgroundColor(Color.parseColor("#8B0000"));
					AdapterUtils.changeAllTextColors((ViewGroup) v, Color.WHITE);
				} else {
					// Paso B: han pasado 20 días o más desde el último engrase
					Date ultimoEngrase = null;
					if (aparato.getFechaUltimoEngrase() != null) {
						ultimoEngrase = aparato.getFechaUltimoEngrase();
					}

					Date hoy = Calendar.getInstance().getTime();

					if (ultimoEngrase != null) {
						Calendar calMas20 = Calendar.getInstance();
						calMas20.setTime(ultimoEngrase);
						calMas20.add(Calendar.DAY_OF_MONTH, 20);

						if (calMas20.getTime().compareTo(hoy) <= 0) {
							v.setBackgroundColor(Color.parseColor("#b79a00"));
							AdapterUtils.changeAllTextColors((ViewGroup) v, Color.BLACK);
						} else {
							// normal
							v.setBackgroundColor(Color.BLACK);
							AdapterUtils.changeAllTextColors((ViewGroup) v, Color.WHITE);
						}
					}
				}
			}
		}

		// Color según el último engrase y la frecuencia de mantenimiento
		if (Company.isEC()) {

			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
			if (aparato != null) {
				if(aparato.getFechaUltimoEngrase() != null){
					Calendar fechaInfInicial = Calendar.getInstance();
					//Fecha de hoy
					Date fechaActualGreen = new Date();

					// Último engrase + 20 días
					fechaInfInicial.setTime(aparato.getFechaUltimoEngrase());
					fechaInfInicial.add(Calendar.DAY_OF_MONTH, 20);
					Date fechaFIniMensualGreen = fechaInfInicial.getTime();

					// Último engrase + 45 días
					fechaInfInicial.setTime(aparato.getFechaUltimoEngrase());
					fechaInfInicial.add(Calendar.DAY_OF_MONTH, 45);
					Date fechaFIniTriMestralGreen = fechaInfInicial.getTime();

					// Frecuencia mensual: verde solo entre los 20 y los 45 días
					if (aparato.getCodFrecuenciaMantenimiento() != null && aparato.getCodFrecuenciaMantenimiento().equals("0001")) {
						// after and before are strict, so the green window opens just after day 20
						// and closes just before day 45; for example a monthly apparatus last
						// serviced 30 days ago is green, while one serviced 50 days ago is black.
						if ((fechaActualGreen.after(fechaFIniMensualGreen)) && (fechaActualGreen.before(fechaFIniTriMestralGreen))) {
							v.setBackgroundColor(Color.parseColor("#0fe305"));
							AdapterUtils.changeAllTextColors((ViewGroup) v, Color.BLACK);
						} else {
							v.setBackgroundColor(Color.BLACK);
							AdapterUtils.changeAllTextColors((ViewGroup) v, Color.WHITE);
						}
					} else {
						// Resto de frecuencias: siempre verde
						v.setBackgroundColor(Color.parseColor("#0fe305"));
						AdapterUtils.changeAllTextColors((ViewGroup) v, Color.BLACK);
					}
				}else{
					// Sin fecha de último engrase: verde
					v.setBackgroundColor(Color.parseColor("#0fe305"));
					AdapterUtils.changeAllTextColors((ViewGroup) v, Color.BLACK);
				}
			}
		}


		if (Company.isDurango()) {

			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
			if (aparato != null) {
				// Only "ASC" apparatuses follow the day rules: under 20 days gives the first
				// colour, 20 to 35 days inclusive gives green, and later gives black; for example
				// 10 days gives the first colour. Every other type gets the fixed blue, whatever
				// its dates.
				if (aparato.getTipoAparato2() != null && aparato.getTipoAparato2().equals("ASC")) {
					if(aparato.getFechaUltimoEngrase() != null){
						Calendar fechaInfInicial = Calendar.getInstance();
						Date fechaActualGreen = new Date();

						fechaInfInicial.setTime(aparato.getFechaUltimoEngrase());
						fechaInfInicial.add(Calendar.DAY_OF_MONTH, 20);
						Date fechaFIniMensualGreen = fechaInfInicial.getTime();

						fechaInfInicial.setTime(aparato.getFechaUltimoEngrase());
						fechaInfInicial.add(Calendar.DAY_OF_MONTH, 35);
						Date fechaFIniTriMestralGreen = fechaInfInicial.getTime();

						// Antes de los 20 días
						if(fechaActualGreen.before(fechaFIniMensualGreen)) {
							v.setBackgroundColor(Color.parseColor("#b79a00"));
							AdapterUtils.changeAllTextColors((ViewGroup) v, Color.BLACK);
						}
						// Entre los 20 y los 35 días
						else if ((fechaActualGreen.compareTo(fechaFIniMensualGreen) >= 0) && (fechaActualGreen.compareTo(fechaFIniTriMestralGreen) <= 0)) {
							v.setBackgroundColor(Color.parseColor("#0fe305"));
							AdapterUtils.changeAllTextColors((ViewGroup) v, Color.BLACK);
						} else{
							v.setBackgroundColor(Color.BLACK);
							AdapterUtils.changeAllTextColors((ViewGroup) v, Color.WHITE);
						}
					}
				} else {// otro tipo
					v.setBackgroundColor(Color.parseColor("#2FAAF5"));
					AdapterUtils.changeAllTextColors((ViewGroup) v, Color.BLACK);
				}
			}
		}

		if (Company.isSerkiERP() || Company.isNeuliftInmape()) {

			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
			if (aparato != null) {

				// Paso A: inspección dentro del próximo mes
				Date proxima = null;
				if (aparato.getFechaProximaInspeccion() != null) {
					proxima = aparato.getFechaProximaInspeccion();
				}
				Calendar calFinMes = Calendar.getInstance();
				calFinMes.add(Calendar.MONTH, 1); // hoy + 1 mes
				Date limite = calFinMes.getTime();

				if (proxima != null && proxima.compareTo(limite) <= 0) {
					v.setBackgroundColor(Color.parseColor("#8B0000"));
					AdapterUtils.changeAllTextColors((ViewGroup) v, Color.WHITE);
				} else {
					// Paso B: han pasado 20 días o más desde el último engrase
					Date ultimoEngrase = null;
					if (aparato.getFechaUltimoEngrase() != null) {
						ultimoEngrase = aparato.getFechaUltimoEngrase();
					}

					Date hoy = Calendar.getInstance().getTime();

					if (ultimoEngrase != null) {
						Calendar calMas20 = Calendar.getInstance();
						calMas20.setTime(ultimoEngrase);
						calMas20.add(Calendar.DAY_OF_MONTH, 20);

						// Here the row background is always black; only the info view changes,
						// turning green with black text once 20 days have passed since the last
						// engrase. With infoView missing nothing is changed.
						if (infoView != null) {
							if (calMas20.getTime().compareTo(hoy) <= 0) {
								v.setBackgroundColor(Color.BLACK);
								infoView.setBackgroundColor(Color.GREEN);
								infoView.setTextColor(Color.BLACK);
							} else {
								infoView.setTextColor(Color.LTGRAY);
								// normal
								v.setBackgroundColor(Color.BLACK);
								infoView.setBackgroundColor(Color.BLACK);
							}
						}
					}
				}
			}
		}

		if (engrase.length >= 29 && Company.isVilber()) {
			// When column 29 is "1" the recuperado view is used as a TextView and its text becomes
			// R.string.Pendiente.
			if (Objects.equals(engrase[29], String.valueOf(1))){
				((TextView) recuperadoView).setText(getContext().getString(R.string.Pendiente));
			}
		}

		if (ejercicioView != null) {
			if (engrase.length > 9) {
				if (!Company.isScoteclift() && !Company.isHoistEngineering()) {
					ejercicioView.setText(engrase[9]);
				} else {
					// For two Company flags the Spanish words are swapped in column 9, so
					// "Ejercicio X Mes Y" shows as "Year X Month Y".
					ejercicioView.setText(engrase[9].replace("Ejercicio", "Year").replace("Mes", "Month"));
				}
				ejercicioView.setVisibility(View.VISIBLE);
			} else ejercicioView.setVisibility(View.GONE);
		}

		if (Company.isDurango()) {
			if (fechaInicioFinView != null) {
				if (engrase.length > 17) {
					fechaInicioFinView.setText("Inicio: " + engrase[16] + " " + '\n' +
							"Fin: " + engrase[17]);
				}
			}
		}

		if (Company.isLazaro()) {
			if (engrase.length > 36 && !StringUtils.isEmpty(engrase[36])) {
				v.setBackgroundColor(Color.rgb(138,117,0));
			} else {
				v.setBackgroundColor(Color.BLACK);
			}
		}

		if (Company.isRycam()) {
			if (resource == R.layout.engrases_pending_row && engrase.length >= 35 && !StringUtils.isEmpty(engrase[35])) {
				// The colour name in column 35 picks the background on the pending layout; any
				// other non-empty word gives black.
				switch (engrase[35]) {
					case "Rojo":
						v.setBackgroundColor(Color.rgb(192,80,77));
						break;
					case "Verde":
						v.setBackgroundColor(Color.rgb(36,143,36));
						break;
					case "Azul":
						v.setBackgroundColor(Color.rgb(79,129,189));
						break;
					default:
						v.setBackgroundColor(Color.BLACK);
						break;
				}
			}
			if (resource == R.layout.engrases_row) {
				// On the normal row layout column 35 is used first and column 16 only when column
				// 35 is missing or empty.
				if (engrase.length >= 35 && !StringUtils.isEmpty(engrase[35])) {
					switch (engrase[35]) {
						case "Rojo":
							v.setBackgroundColor(Color.rgb(192,80,77));
							break;
						case "Verde":
							v.setBackgroundColor(Color.rgb(36,143,36));
							break;
						case "Azul":
							v.setBackgroundColor(Color.rgb(79,129,189));
							break;
						default:
							v.setBackgroundColor(Color.BLACK);
							break;
					}
				} else if (engrase.length >= 16 && !StringUtils.isEmpty(engrase[16])) {
					switch (engrase[16]) {
						case "Rojo":
							v.setBackgroundColor(Color.rgb(192,80,77));
							break;
						case "Verde":
							v.setBackgroundColor(Color.rgb(36,143,36));
							break;
						case "Azul":
							v.setBackgroundColor(Color.rgb(79,129,189));
							break;
						default:
							v.setBackgroundColor(Color.BLACK);
							break;
					}
				}

			}
		}

		if (Company.isAsmon()) {
			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
			if (aparato != null) {
				Date proxima = null;
				if (aparato.getFechaProximaInspeccion() != null) {
					proxima = aparato.getFechaProximaInspeccion();
				}
				Date hoy = new Date();
				// Red requires both no contract and an inspection date on or before now; otherwise
				// mandatory maintenance gives yellow and everything else black.
				if (!aparato.isContratado() && proxima != null && proxima.compareTo(hoy) <= 0) {
					v.setBackgroundColor(Color.RED);
				} else {
					if (aparato.isMantenimientoObligatorio()) {
						//amarillo
						v.setBackgroundColor(Color.YELLOW);
					} else {
						//negro
						v.setBackgroundColor(Color.BLACK);

					}
				}
			}
		}

        if (infoColumn > 0) {
            if (infoView != null) {
                // info stays null when no branch below creates it, and the later appends then have
                // no builder; the final block leaves infoView untouched while info is null.
                StringBuilder info = null;
                if (engrase[infoColumn]!= null && !Company.isGopla() && !Company.isKronolift()) {
                    info = new StringBuilder(getContext().getString(R.string.ultimo_engrase)+engrase[infoColumn]);
                } else if(engrase[infoColumn] != null && Company.isKronolift()){

					// Column infoColumn has to be dd-MM-yyyy, or LocalDate.parse throws. The gap
					// from that day's local midnight to now is truncated to whole days, so a date
					// three days back read in the afternoon shows "(3 días)".
					Date fechaActual = new Date();
					String fechaCadena = engrase[infoColumn].toString();

					// Formato de la fecha: dd-MM-yyyy
					DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");

					// Analiza la cadena y convierte a LocalDate
					LocalDate localDate = LocalDate.parse(fechaCadena, formatter);

					// Convierte LocalDate a Date
					Date date = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());

					long diferenciaMilisegundos = fechaActual.getTime() - date.getTime();

					// Calcula la cantidad de días
					long diferenciaDias = TimeUnit.MILLISECONDS.toDays(diferenciaMilisegundos);
					info = new StringBuilder(getContext().getString(R.string.ultimo_engrase)+engrase[infoColumn]+" ("+diferenciaDias+" días)");

				}else if (engrase[infoColumn] == null && !Company.isGopla()){
					info = new StringBuilder(getContext().getString(R.string.ultimo_engrase)+" No hay mant. anteriores");
				}
				if (Company.isAcsa() && engrase.length > 35 && engrase[35] != null) {
					info.append("\n");
					info.append(String.format("Tipo planing: %s", engrase[35]));
				} else if (Company.isABA() || Company.isReco()) {
					// Adds the apparatus type, then the phone and mobile of the first contact only
					// in the client's contact list, each when non-empty.
					if (AdapterUtils.getStringfromArray(engrase, 4) != null) {
						Aparato aparato = DataContext.getAparatos().getByCodigoAparato(AdapterUtils.getStringfromArray(engrase, 4));
						if (aparato != null && aparato.getTipoAparato() != null) {
                            if (info != null) {
                                info.append("\n");
								info.append("Tipo de Aparato: ");
								info.append(aparato.getTipoAparato());
                            }
                        }

						if (aparato != null && aparato.getCodigoCliente() != null) {
							List<Contacto> contactos = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());
							if (!contactos.isEmpty()) {
								if (info != null) {
									if (!StringUtils.isEmpty(contactos.get(0).getTelefono()) && contactos.get(0).getTelefono() != null) {
										info.append("\n");
										info.append("Tele\u0301fono: ");
										info.append(contactos.get(0).getTelefono());
									}
									if (!StringUtils.isEmpty(contactos.get(0).getTelefono2()) && contactos.get(0).getTelefono2() != null) {
										info.append("\n");
										info.append("Mo\u0301vil: ");
										info.append(contactos.get(0).getTelefono2());
									}
								}
							}
						}
					}
				}

				// On the pending layout this Company flag discards the text built so far and uses
				// column 9 instead.
				if (Company.isGopla() && resource == R.layout.engrases_pending_row && engrase.length > 8) {
					info = new StringBuilder(engrase[9]);
				}

				if (showZona && engrase[17] != null) {
					info = new StringBuilder(StringUtils.addLine(info.toString(), "Zona: " + engrase[17]));
				}

				if (Company.isDictator() && !StringUtils.isEmpty(engrase[32]) && !StringUtils.isEquals(engrase[32], "0")) {
					info = new StringBuilder(StringUtils.addLine(info.toString(),"*** Tiene recordatorios pendientes ***"));
				}

				if ((Company.isGaru() || Company.isCoinsa()) && !StringUtils.isEmpty(engrase[25])) {
					if (engrase[25].equals("1")) {
						info.append("\n*** Aparato Parado ***\n");
					}
				}

				if (Company.isCoinsa()) {
					if (resource == R.layout.engrases_pending_row) {
						if (engrase.length > 36) {
							// The phone in column 36 is shown with every dot removed, so "12.34"
							// becomes "1234".
							if (!StringUtils.isEmpty(engrase[36]) && engrase[35].split(",").length > 0) {
								info.append("\nTlf. cliente " + engrase[36].replace(".",""));
							}
						}
					}
				}


				if (Company.isErsce() && StringUtils.isEquals("1", engrase[36])) {
					info.append("\n*** Llamar para Quedar ***\n");
					if (!StringUtils.isEmpty(engrase[37])) {
						info.append(engrase[37]);
						info.append(" ");
					}
					if (!StringUtils.isEmpty(engrase[38])) {
						info.append(engrase[38]);
					}
				}


				if(Company.isElite()){
					Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
					if (aparato != null) {
						if (aparato.getFechaProximaInspeccion() != null) info.append("\nPróxima Inspección Indústria: ").append(StringUtils.getStringDate(aparato.getFechaProximaInspeccion()));
					}
				}

				// Creates the builder when none exists, then adds one line per contact that has a
				// role, using its phone or, when that is empty, its second phone.
				if (Company.isOmegaCanarias()) {
					if (AdapterUtils.getStringfromArray(engrase, 33) != null) {
						List<Contacto> contactos = DataContext.getContactos().getByCodigoCliente(engrase[33]);
						if (info == null) {
							info = new StringBuilder();
						}

						if (contactos != null && !contactos.isEmpty()) {
							for (Contacto contacto: contactos) {
								if (contacto.getCargo() != null && !StringUtils.isEmpty(contacto.getCargo())) {
									if (contacto.getTelefono() != null && !StringUtils.isEmpty(contacto.getTelefono())) {
										info.append("\nTelf ");
										info.append(contacto.getCargo());
										info.append(": ");
										info.append(contacto.getTelefono());
									} else if (contacto.getTelefono2() != null && !StringUtils.isEmpty(contacto.getTelefono2())) {
										info.append("\nTelf ");
										info.append(contacto.getCargo());
										info.append(": ");
										info.append(contacto.getTelefono2());
									}
								}
							}
						}
					}
				}

				if (Company.isExcel()) {
					if (AdapterUtils.getStringfromArray(engrase, 37) != null && !StringUtils.isEmpty(AdapterUtils.getStringfromArray(engrase, 37))) {
						String textTipoVisita = "";
						String resultado = AdapterUtils.getStringfromArray(engrase, 37);

						if (Company.isExcel()) {
							// Codes "0001" to "0004" map to the four visit labels; any other code
							// leaves the text empty, but the view is still made visible.
							switch (resultado) {
								case "0001":
									textTipoVisita = "Tipo Visita: Basica";
									break;
								case "0002":
									textTipoVisita = "Tipo Visita: Normal";
									break;
								case "0003":
									textTipoVisita = "Tipo Visita: Extensiva S2";
									break;
								case "0004":
									textTipoVisita = "Tipo Visita: Extensiva S1";
									break;
							}
						}

						tipoVisitaView.setVisibility(View.VISIBLE);
						tipoVisitaView.setText(textTipoVisita);
					}

				}else if (Company.isDurango()){
					String textTipoVisita;
					String textTV = String.format("%s ", getContext().getString(R.string.tipo_visita));

					if (AdapterUtils.getStringfromArray(engrase, 35) != null && !StringUtils.isEmpty(AdapterUtils.getStringfromArray(engrase, 35))) {
						String resultado = AdapterUtils.getStringfromArray(engrase, 35);
						// Unknown codes show the "no válido" text and an empty column shows "Sin
						// tipo visita", so this view is always shown for this Company flag.
						switch (resultado){
							case "0001":
								textTipoVisita= textTV+ " MEN - Mensual";
								break;
							case "0003":
								textTipoVisita= textTV+ " SEM - Mensual + Semestral";
								break;
							case "0004":
								textTipoVisita= textTV+ " ANU - Mensual + Semes. + Anual";
								break;
							default:
								textTipoVisita= textTV+ " ** tipo visita no válido **";
						}
					} else {
						textTipoVisita = textTV+"Sin tipo visita";
					}
					tipoVisitaView.setVisibility(View.VISIBLE);
					tipoVisitaView.setText(textTipoVisita);
				}


				if (Company.isOndo()){
					Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
					if (aparato != null && !StringUtils.isEmpty(aparato.getTipoCliente())){
						info.append("\nTipo Cliente: ").append(aparato.getTipoCliente());
					}
				}
				// An empty builder hides the info view; non-empty text is shown, in yellow for one
				// Company flag.
				if (info!= null) {
					if (StringUtils.isEmpty(info.toString())) {
						infoView.setVisibility(View.GONE);
					} else {
						infoView.setText(info.toString());
						infoView.setVisibility(View.VISIBLE);
						if (Company.isBaseRetec()) {
							infoView.setTextColor(Color.YELLOW);
						}
					}
				}
            }
			// Built in steps: column 12 being non-empty chooses the first line, then lines are
			// added through StringUtils.addLine for the next date, column 14, the key and the
			// second-revision mark. Two Company flags then replace the whole text.
			String engrasesOtrosDatos = null;
			if(!StringUtils.isEmpty(engrase[12])){
				if (Company.isSigmaLift()){
					if (StringUtils.isEquals(engrase[12], "OPC")){
						// For this Company flag column 12 equal to "OPC" gives the optional label
						// and any other non-empty value the mandatory one; other companies use
						// column 9.
						engrasesOtrosDatos="*** Opzionale ***";
					} else {
						engrasesOtrosDatos="*** Obbligatorio ***";
					}

				} else {
					engrasesOtrosDatos=engrase[9];
				}
			}

			if (Company.isAso()) {
				Aviso aviso = DataContext.getAvisos().getActiveByCodigoAparato(engrase[4]);
				// A cancelled marker is shown only for an active aviso of type "S"; in other cases
				// the view keeps its earlier visibility.
				if (aviso != null && canceladoView != null && aviso.getTipoAviso() != null) {
					if (StringUtils.isEquals("S", aviso.getTipoAviso())) {
						canceladoView.setVisibility(View.VISIBLE);
					}
				}
			}

            if ((Company.isSerkiERP() || Company.isNeuliftInmape()) && estadoView != null) {
            	estadoView.setBackgroundColor(Color.RED);
            	Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
            	if (aparato != null) {
            		// The state view is painted red first and is shown with the stopped text only
            		// when the apparatus state is 1; otherwise it is hidden, and with no apparatus
            		// it keeps its previous visibility.
            		if (aparato.getEstado() == 1) {
            			estadoView.setText(getContext().getResources().getString(R.string.aparato_parado));
            			estadoView.setVisibility(View.VISIBLE);
            		} else estadoView.setVisibility(View.GONE);
            	}
            }

			if (Company.isBaseRetec()) {
				// Active reminders for the column-4 code are joined with newlines, with no leading
				// newline, and shown in green; an empty or null list hides the view.
				if (recordatoriosAparatoView != null && AdapterUtils.hasValue(engrase, 4)) { // necesitamos el codigo aparato engrase[4]
					StringBuilder textoRecordatorios = new StringBuilder();

					List<Recordatorio> recordatorios = DataContext.getRecordatorios().getActiveByCodigoAparato(engrase[4], null /* no tiene relación con contratos */,false);
					if (recordatorios != null && !recordatorios.isEmpty()) {
						for (Recordatorio r: recordatorios) {
							if (!StringUtils.isEmpty(textoRecordatorios.toString())) {
								textoRecordatorios.append("\n");
							}
							textoRecordatorios.append(r.getRecordatorio());
						}
						recordatoriosAparatoView.setText(textoRecordatorios.toString());
						recordatoriosAparatoView.setTextColor(Color.GREEN);
						recordatoriosAparatoView.setVisibility(View.VISIBLE);
					} else {
						recordatoriosAparatoView.setVisibility(View.GONE);
					}
				}
			}

            
			if (showProxEngrase && !StringUtils.isEmpty(engrase[13])) {
				engrasesOtrosDatos= StringUtils.addLine(engrasesOtrosDatos, "Próx. Engrase: "+engrase[13]);
			}

			if (!Company.isLazaro()) {
				engrasesOtrosDatos = StringUtils.addLine(engrasesOtrosDatos, engrase[14]);
			}


			if (showLlaves && !StringUtils.isEmpty(engrase[16])) {				
				engrasesOtrosDatos = StringUtils.addLine(engrasesOtrosDatos,"Llave: "+ engrase[16]);
            }
			
			if (showSegundaRevision && Integer.parseInt(engrase[23])==2) {				
				engrasesOtrosDatos = StringUtils.addLine(engrasesOtrosDatos, "SEGUNDA REVISIÓN");
            }

			if(Company.isEnier() && !StringUtils.isEmpty(engrase[13])) {
				engrasesOtrosDatos = "F.Plan.: " + engrase[13];
			} else if(Company.isIMCA() && AdapterUtils.hasValue(engrase, 35)) {
				engrasesOtrosDatos = "F.Asig: "+StringUtils.getStringDate(StringUtils.parseDate(engrase[35]));
			}
			if (infoEngraseView != null) {
				infoEngraseView.setText(engrasesOtrosDatos);
			}

        } else if (infoEngraseView != null) {
        	// With no info column the info view is cleared and hidden, so a recycled view does not
        	// keep the previous row's text.
        	infoEngraseView.setText(null);
			infoEngraseView.setVisibility(View.GONE);
        }


		if (Company.isBaseRetec() && engrase.length > 39) {
			TextView infoPilaView = (TextView) v.findViewById(R.id.infoPila);

			StringBuilder info = new StringBuilder();
			// Column 38 is a month number turned into a name by StringUtils.getMes; a parse
			// failure is logged and the month is left out. The pile-type line starts with a
			// newline even when no month was added.
			if (!StringUtils.isEmpty(engrase[38])) {
				try {
					int mes = Integer.parseInt(engrase[38]);
					info.append("Mes último cambio: ");
					info.append(StringUtils.getMes(mes));
				} catch (Exception e) {
					Log.e("LineasEngraseAdapter", e.getMessage());
				}
			}

			if (!StringUtils.isEmpty(engrase[39])) {
					info.append("\nTipo de Pila: ");
					info.append(engrase[39]);
			}

			if (infoPilaView != null) {
				infoPilaView.setVisibility(View.VISIBLE);
				infoPilaView.setText(info);
			}
		}
		
		if (Company.isOnLevel()) {
			// Column 31 phones replace the info text on the pending layout but are added after the
			// existing contract text on the normal layout.
			if (resource == R.layout.engrases_pending_row) {
				if (engrase.length > 30 && !StringUtils.isEmpty(engrase[31]) ) {
					infoEngraseView.setText(String.format("Teléfonos: %s", engrase[31]));
				}
			}
			if (resource == R.layout.engrases_row) {
				if (engrase.length > 30 && !StringUtils.isEmpty(engrase[31]) ) {
					contratoView.setText(String.format("%s\nTeléfonos: %s", contratoView.getText(), engrase[31]));
				}
			}
		}

		if (Company.isBaseRetec()) {
			if (notasAparatoEngraseView != null) {
				Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);

				if (aparato != null && !StringUtils.isEmpty(aparato.getObservacionesPDA())) {
					notasAparatoEngraseView.setText(aparato.getObservacionesPDA());
					notasAparatoEngraseView.setVisibility(View.VISIBLE);
				} else {
					notasAparatoEngraseView.setVisibility(View.GONE);
				}
			}
		}

		// Runs after every earlier RAE text and visibility change, so RAE ends hidden for these
		// four Company flags.
		if (Company.isBaseRetec() || Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) {
			if(raeView != null)
				raeView.setVisibility(View.GONE);
		}

		if(Company.isCSevilla() && resource == R.layout.engrases_pending_row) {
			if (engrase.length > 34 && !StringUtils.isEmpty(engrase[35]) ) {
				contratoView.setText(String.format("%s\nFirma: %s", contratoView.getText(), engrase[35]));
			}
		}

		if (numParteDorderelField > 0 && numParteDorderelView != null) {
			// Reads the column given by setNumParteDorderelField; a null value hides the
			// part-number view.
			if (engrase[numParteDorderelField] != null) {
				numParteDorderelView.setVisibility(View.VISIBLE);
				numParteDorderelView.setText(String.format("Nº Parte: %s", engrase[numParteDorderelField]));
			} else numParteDorderelView.setVisibility(View.GONE);
		}

		if (Company.isLazaro() && (resource == R.layout.engrases_row || resource == R.layout.engrases_pending_row)) {
			// The scheduled date from column 36 and hour from column 37 replace the reference text
			// only when one of them is present; an hour without a date leaves a leading newline.
			String programacion = "";
			if (engrase.length > 36 && !StringUtils.isEmpty(engrase[36]) ) {
				programacion = "Fecha programada: "+engrase[36];
			}
			if (engrase.length > 37 && !StringUtils.isEmpty(engrase[37])) {
				programacion += ("\nHora programada: "+engrase[37]);
			}
			if (referenciaView != null && !StringUtils.isEmpty(programacion)) {
				referenciaView.setVisibility(View.VISIBLE);
				referenciaView.setText(programacion);
			}
		}

		if (Company.isLaplana() && (resource == R.layout.engrases_row || resource == R.layout.engrases_pending_row)) {
			String programacion = "";
			if (engrase.length > 35 && !StringUtils.isEmpty(engrase[35]) ) {
				programacion = "Fecha programada: "+engrase[35];
			}
			if (referenciaView != null && !StringUtils.isEmpty(programacion)) {
				referenciaView.setVisibility(View.VISIBLE);
				referenciaView.setText(programacion);
			}
		}

		if (Company.isAscentec() || Company.isIberoascensores()) {
			if(contratoView != null) {
				if (resource == R.layout.engrases_pending_row && engrase.length > 27 && !StringUtils.isEmpty(engrase[27])) {
					contratoView.setVisibility(View.VISIBLE);
					contratoView.setText(String.format("Contrato: %s", engrase[27]));
				}
			}
			if(contratoView != null)
				if (resource == R.layout.engrases_row && engrase.length > 15 && !StringUtils.isEmpty(engrase[16])) {
					contratoView.setVisibility(View.VISIBLE);
					contratoView.setText(String.format("Contrato: %s", engrase[16]));
				}
		}

        // A negative infoColumn with this Company flag fills the notes view with the contract, the
        // "OPC" optional or mandatory label from column 12, and column 10. In every other case
        // notasColumn decides the notes.
        if (this.infoColumn < 0 && Company.isSigmaLift()) {
	        String infoSigmaLift = null;
	        if (engrase.length > 27 && !StringUtils.isEmpty(engrase[27])) {
                infoSigmaLift = "Contrato: "+engrase[27];
            }
	        if (StringUtils.isEquals(engrase[12], "OPC")) {
	        	infoSigmaLift = StringUtils.addLine(infoSigmaLift, "*** Opzionale ***");
	        } else {
	        	infoSigmaLift = StringUtils.addLine(infoSigmaLift, "*** Obbligatorio ***");
	        }

			if (!StringUtils.isEmpty(engrase[10])) {
				infoSigmaLift += "\nUltima Manutenzione: " +engrase[10];
			}

            notasView.setText(infoSigmaLift);
            notasView.setVisibility(View.VISIBLE);
		} else if (notasColumn > 0 && notasView != null) {
            String notas = engrase[notasColumn];
			if (!StringUtils.isEmpty(notas)) {
			    notasView.setText(String.format("Notas:\n%s", notas));
			    notasView.setVisibility(View.VISIBLE);
            } else notasView.setVisibility(View.GONE);
		}

		// The address is hidden on any layout other than engrases_row; column 35 then adds the
		// annual revision month to the notes view.
		if (Company.isExtinsa() && (resource != R.layout.engrases_row)) {
			domAparatoView.setVisibility(View.GONE);
		}

		if (Company.isExtinsa()) {
			if (engrase.length > 35 && !StringUtils.isEmpty(engrase[35])) {
				notasView.setVisibility(View.VISIBLE);
				notasView.setText(String.format("Mes Revisión Anual: %s", engrase[35]));
			}
		}

		if (Company.isLazaro()) {
			String info = "";
			// The RAE view gets the phone from column 35, the revision type converted by
			// Aparato.tipoRevisionLazaro from column 38, and column 24. Rows with 38 columns or
			// fewer get an empty string.
			if (engrase.length > 38) {
				if(engrase[35] != null && !StringUtils.isEmpty(engrase[35])) info = "\nTeléfono: " + engrase[35];
				if(engrase[38] != null && !StringUtils.isEmpty(engrase[38])) info = info + "\nTipo Revision: " + Aparato.tipoRevisionLazaro(engrase[38]);
				if(engrase[24] != null && !StringUtils.isEmpty(engrase[24])) info = info + "\n" + engrase[24];
			}
			raeView.setText(info);
		}

		if(Company.isSorenEnergia() && raeView != null) {
			if (engrase.length > 35 && !StringUtils.isEmpty(engrase[35])) {
				// The administrator is looked up by the code in column 35; an unknown code or an
				// empty column hides the view.
				Administrador administrador = DataContext.getAdministradores().getByCodigo(engrase[35]);
				if (administrador != null) {
					raeView.setVisibility(View.VISIBLE);
					raeView.setText(String.format("Administrador: %s", administrador.getNombre()));
				} else {
					raeView.setVisibility(View.GONE);
				}
			} else {
				raeView.setVisibility(View.GONE);
			}
		}

        if (Company.isAso()) {
            StringBuilder builder = new StringBuilder();
            if (engrase.length > 36) {
                if (!StringUtils.isEmpty(engrase[35])) builder.append("Tipo Cliente: ").append(engrase[35]);
                if (!StringUtils.isEmpty(engrase[36])) {
                    if (engrase[36].equals("1")) builder.append("\nPrioritario: SI");
                    else builder.append("\nPrioritario: NO");
                }
            }
            // The notes view always becomes visible for this Company flag, even when the builder
            // stays empty.
            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
            if (aparato != null && !StringUtils.isEmpty(aparato.getObservaciones()))
                builder.append("\nObservaciones: ").append(aparato.getObservaciones());
            notasView.setVisibility(View.VISIBLE);
            notasView.setText(builder);
        }

		if (Company.isSTI()) {
			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
            if (notasView != null && aparato != null) {
                if (aparato.getOrdenMantenimiento() != null) {
                    notasView.setVisibility(View.VISIBLE);
                    notasView.setText("Orden Mantenimiento: " + aparato.getOrdenMantenimiento());
                } else  notasView.setVisibility(View.GONE);
            }
		}

		if (Company.isTesla()) {
			if (fechaMinimaView != null) {
				fechaMinimaView.setVisibility(View.VISIBLE);
				Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);

				// Shows the last engrase date plus 20 days as the earliest next preventive visit;
				// the view is still made visible when there is no apparatus or no date.
				if (aparato != null && aparato.getFechaUltimoEngrase() != null) {
					Date fechaUltimoEngrase = aparato.getFechaUltimoEngrase();
					Calendar calendarYMasVeinte = Calendar.getInstance();
					calendarYMasVeinte.setTime(fechaUltimoEngrase);
					calendarYMasVeinte.add(Calendar.DAY_OF_MONTH, 20);
					fechaMinimaView.setText(String.format("Fecha mínima Prox. Mto. Prev: %s", StringUtils.getStringDate(calendarYMasVeinte.getTime())));
				}
			}
		}

		if (Company.isValida() && freqMantenimientoView != null) {
			if (engrase.length > 35 && !StringUtils.isEmpty(engrase[35])) {
				freqMantenimientoView.setVisibility(View.VISIBLE);
				// Column 35 is turned into text by getFrecuenciaMant, which picks the table for
				// the active Company flag.
				freqMantenimientoView.setText(getFrecuenciaMant(engrase[35]));
			}
		}

		if (Company.isGtc() && freqMantenimientoView != null) {
			if (engrase.length > 35 && !StringUtils.isEmpty(engrase[35])) {
				freqMantenimientoView.setVisibility(View.VISIBLE);
				freqMantenimientoView.setText(getFrecuenciaMant(engrase[35]));
			}
		}

		if(Company.isSalou()){
			if(freqMantenimientoView != null) {
				if(engrase.length > 35 && !StringUtils.isEmpty(engrase[35])){
					freqMantenimientoView.setVisibility(View.VISIBLE);
					freqMantenimientoView.setText(String.format("Frecuencia de Mantenimiento: %s",getFrecuenciaMant(engrase[35])));
				}
			}
		}

		if (Company.isJaca()) {
			if (freqMantenimientoView != null && AdapterUtils.hasValue(engrase, 35)) {
				Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);
				// Red when the apparatus has mandatory maintenance or column 35 is "1", yellow
				// otherwise; a missing apparatus counts as not mandatory.
				if (hasMantenimientoObligatorioMensual(aparato, engrase[35])) {
					v.setBackgroundColor(Color.rgb(247, 62, 59));
				} else {
					v.setBackgroundColor(Color.rgb(231,247,38));
				}
			}
		}

		if (Company.isNexoted()) {
			if (infoNexotedView != null) {
				StringBuilder info = new StringBuilder();
				// Lists the model, then the contact person, phones and guarantee date for those
				// that are non-null; nothing changes when the apparatus is not found.
				Aparato byCodigoAparato = DataContext.getAparatos().getByCodigoAparato(engrase[4]);

				if (byCodigoAparato != null) {
					info.append("Modelo: ");
					info.append(StringUtils.noNull(byCodigoAparato.getModeloDescripcion()));

					if (byCodigoAparato.getPersonaContacto() != null) {
						info.append("\n");
						info.append("Persona Contacto: ");
						info.append(byCodigoAparato.getPersonaContacto());
					}

					if (byCodigoAparato.getTelefonoAparato() != null) {
						info.append("\n");
						info.append("Teléfono: ");
						info.append(byCodigoAparato.getTelefonoAparato());
					}

					if (byCodigoAparato.getMovil() != null) {
						info.append("\n");
						info.append("Movil: ");
						info.append(byCodigoAparato.getMovil());
					}

					if (byCodigoAparato.getFechaGarantia() != null) {
						info.append("\n");
						info.append("Fecha Garantía: ");
						info.append(byCodigoAparato.getFechaGarantia());
					}

					if (!StringUtils.isEmpty(info.toString())) {
						infoNexotedView.setText(info);
						infoNexotedView.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		if (Company.isCisan() && zonaCisanView != null) {

			StringBuilder info = new StringBuilder();
				// For rows with more than 34 columns the zone from column 36 is followed by column
				// 35; the text starts with a newline.
				if (engrase.length > 34) {
					if (engrase[36] != null) {
						info.append("\nZona: ");
						info.append(engrase[36]);
					}

					if (engrase[35] != null) {
						info.append(" ");
						info.append(engrase[35]);
					}

					zonaCisanView.setVisibility(View.VISIBLE);
					zonaCisanView.setText(info);
				}

			}

		if ((Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) && poblacionAparatoView != null){
			String poblacion = engrase[6];
			poblacionAparatoView.setText(String.format("Población: %s", poblacion != null? poblacion: ""));
		}

		// The first-visit mark is shown only when AdapterUtils.equals matches "1" in column 35;
		// otherwise it is hidden.
		if ((Company.isMalift()) && primeraVisita != null){
			if (AdapterUtils.equals(engrase, 35,"1")){
				primeraVisita.setVisibility(View.VISIBLE);
			} else primeraVisita.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * A missing apparatus returns false; otherwise the apparatus's mandatory flag or a code of
	 * exactly "1" returns true.
	 */
	private boolean hasMantenimientoObligatorioMensual(Aparato aparato, String codContrato) {
		if (aparato == null) return false;
		return aparato.isMantenimientoObligatorio() || StringUtils.isEquals(codContrato, "1");
	}

	/**
	 * Chooses the code table for the active Company flag; for any other company the raw code is
	 * returned unchanged.
	 */
	private String getFrecuenciaMant(String codFrec) {
		if (Company.isValida()) {
			return getFrecuenciaMantValida(codFrec);
		} else if (Company.isGtc()) {
			return  getFrecuenciaMantGTC(codFrec);
		} else if (Company.isSalou()) {
			return getFrecuenciaMantSalou(codFrec);
		}

		return codFrec;
	}

	private String getFrecuenciaMantSalou(final String codFrec){
		// The table is rebuilt on each call. Codes not listed, such as "0005", return an empty
		// string rather than null.
		HashMap<String,String> map = new HashMap<String,String>(){
			{
				put("0001", "MENSUAL");
				put("0002", "BIMENSUAL");
				put("0003", "TRIMESTRAL");
				put("0004", "CUATRIMESTRAL");
				put("0006", "SEMESTRAL");
				put("0012", "ANUAL");
				put("0013", "SIN DEFINIR°");
			}
		};
		return map.containsKey(codFrec) ? map.get(codFrec) :"";
	}

	private String getFrecuenciaMantValida(final String codFrec) {
		// These codes differ from the other two tables, where "0001" means monthly, so a code read
		// from column 35 has to be matched with the table of its own Company flag.
		HashMap<String,String> map = new HashMap<String,String>(){
			{
				put("0001", "TRIMESTRAL");
                put("0002", "CUATRIMESTRAL");
                put("0003", "SEMESTRAL");
                put("0004", "ANUAL");
                put("0005", "MENSUAL");
                put("0006", "BIANUAL");
                put("0007", "6 ANYS");
                put("0008", "4 ANYS");
                put("0009", "QUINCENAL");
                put("0010", "BIMENSUAL");
			}
		};
		return map.containsKey(codFrec) ? map.get(codFrec) :"";
	}

	private String getFrecuenciaMantGTC(final String codFrec) {
		HashMap<String,String> map = new HashMap<String,String>(){
			{
				put("0001", "MENSUAL");
				put("0002", "BIMENSUAL");
				put("0003", "TRIMESTRAL");
                put("0004", "CUATRIMESTRAL");
				put("0006", "SEMESTRAL");
				put("0012", "ANUAL");
				put("0013", "DE TEMPORADA");
			}
		};
		return map.containsKey(codFrec) ? map.get(codFrec) :"";
	}

	@Override
	public Filter getFilter() {
		if(filter == null) {
			filter = new LineaEngrasesFilter();
		}
		
		return filter;
	}
	
	/**
	 * Android runs performFiltering on a worker thread and publishResults on the UI thread, so
	 * only publishResults swaps subItems and notifies the list.
	 */
	private class LineaEngrasesFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			ArrayList<String[]> filtrados = new ArrayList<String[]>();
			
			// A null or empty query skips matching and returns allItems itself, which restores the
			// full list object when published.
			if (constraint != null && !constraint.toString().isEmpty()) {
				String busqueda = constraint.toString().toLowerCase();

				String aplicaBusqueda;
				// Matching is case-insensitive against the lower-cased query. Each Company branch
				// does its own test and then uses continue, so the generic getInfo test at the end
				// runs only for companies without a branch.
				for (String[] engrase : allItems) {
					if (Company.isAesur()) {
						aplicaBusqueda = getInfo(engrase).toLowerCase();

						if (aplicaBusqueda.contains(busqueda)) {
							filtrados.add(engrase);
						}
						continue;
					} else if (Company.isIasa() || Company.isDomotech()) {
						// One flag matches column 4 or column 32; both flags also match a
						// non-empty column 11.
						if ((Company.isIasa() && (engrase[4].toLowerCase().contains(busqueda) || engrase[32].toLowerCase().contains(busqueda))) || ((Company.isDomotech() || Company.isIasa()) && !StringUtils.isEmpty(engrase[11]) && engrase[11].toLowerCase().contains(busqueda))) filtrados.add(engrase);
						continue;
					} else if (Company.isAsgonza() || Company.isJarama()) {
						aplicaBusqueda = getInfo(engrase).toLowerCase();
						if (aplicaBusqueda.contains(busqueda)) {
							filtrados.add(engrase);
						} else {
							if (engrase[10] != null && engrase[10].contains(busqueda)){
								filtrados.add(engrase);
							}
						}
						continue;
					} else if (Company.isHispalis()) {
						// para poder filtrar por campos adicionales que en el informe se muestran
						if (engrase.length > 34) {
							String aplicaBusqueda1 = getInfo(engrase).toLowerCase();
							if (aplicaBusqueda1.contains(busqueda) || (engrase[35] != null && engrase[35].toLowerCase().contains(busqueda))) {
								filtrados.add(engrase);
							}
						}
						continue;
					} else if (Company.isCisan()) {
						if (engrase.length > 34) {
							if ((engrase[35] != null && engrase[35].toLowerCase().contains(busqueda))
									|| (engrase[36] != null && engrase[36].toLowerCase().contains(busqueda))
									|| getInfo(engrase).toLowerCase().contains(busqueda)) {
								filtrados.add(engrase);
							}
						}
						continue;
					}
					aplicaBusqueda = getInfo(engrase).toLowerCase();

					if (aplicaBusqueda.contains(busqueda)) {
						filtrados.add(engrase);
					}
				}
				
				filterResults.values = filtrados;
				filterResults.count = filtrados.size();
			} else {
				// The full list is returned while holding its lock.
				synchronized (allItems) {
					filterResults.values = allItems;
					filterResults.count = allItems.size();
				}
			}
			
			return filterResults;
		}

		/**
		 * Joins columns 5, 6, 7, 8, 4 and 11 with commas, then adds column 17, 21 or 37 for three
		 * Company flags; for example "a", "b", "c", "d", "1" and "x" give "a,b,c,d,1,x", so a
		 * query can match across a comma.
		 */
		private String getInfo(final String[] engrase) {
			String info = engrase[5] + "," + engrase[6] +"," + engrase[7] + "," + engrase[8] + "," + engrase[4] + "," + engrase[11];

			if (Company.isBcn()) {
				info +=  ("," + engrase[17]);
			}

			if (Company.isPrincipat()) {
			    info += ("," + engrase[21]);
            }

            if (Company.isLevelMurcia()) {
				info += "," + engrase[37];
			}

			return info;
		}

		@Override
		protected void publishResults(CharSequence constraint,	FilterResults filterResults) {
			// Replaces the displayed list with the filter result, so getCount and getItem use the
			// new rows from the next redraw on.
			subItems = (List<String[]>) filterResults.values; 
			notifyDataSetChanged(); 
		}		
	}

	public int getNumParteDorderelField() {
		return numParteDorderelField;
	}

	/**
	 * Sets the column read for the part-number text; a value of 0 or less turns that text off.
	 */
	public void setNumParteDorderelField(int numParteDorderelField) {
		this.numParteDorderelField = numParteDorderelField;
	}

}
