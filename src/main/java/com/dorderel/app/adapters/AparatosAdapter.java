/*
 * Lists aparatos from its own visible list, subItems, instead of the ArrayAdapter's internal list:
 * every constructor hands the superclass an empty list, while getCount and getItem read subItems.
 * allItems holds the full set, and the filter builds a narrowed list from it on a worker thread,
 * stores it in subItems and calls notifyDataSetChanged. getView picks how to fill a row from
 * whether lineaOt is set, then showSelectView, then the layout resource and Company flags. In the
 * selection layouts, ticking the row checkbox adds or removes the aparato's code on lineaOt or
 * linea, so those line objects change while the list is in use.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.LineaOT;
import com.dorderel.models.Recordatorio;
import com.dorderel.utils.StringUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class AparatosAdapter extends ArrayAdapter<Aparato> {
	/**
	 * Layout inflated for each new row. getView also compares it with known layout ids to decide
	 * which views to fill, so a recycled row is taken to come from this same layout.
	 */
	private final int resource;

	/**
	 * List of all items in this adapter.
	 */
	private final List<Aparato> allItems;
	/**
	 * Passed to getInfoEnier. Only the first constructor sets it, so with the other constructors
	 * it stays false.
	 */
	private boolean isAviso;
	/**
	 * Company checks read once at construction and reused for every row and every filter run.
	 */
	private boolean isGexxi;
	private boolean isGopla;

	/**
	 * List of all items that match the current filter constraint (always a subset
	 * of allItems).
	 */
	private List<Aparato> subItems;

	/**
	 * Filter to search through items.
	 */
	private Filter filter;
	/**
	 * Read by the filter: 2 turns filtering off and 1 matches the RAE number exactly. Any other
	 * value, including 0 when a constructor does not set it, does a substring match on the info
	 * text.
	 */
	private int modoSeleccion;
	/**
	 * Checkbox target when lineaOt is null and showSelectView is true; only the LineaAviso
	 * constructor sets it.
	 */
	private LineaAviso linea;

	/**
	 * Switches rows to the selection layout with a checkbox. Only the two line constructors set
	 * it, so it is false otherwise.
	 */
	private boolean showSelectView;
	/**
	 * When non-null, getView takes its first branch and the checkbox writes to this LineaOT
	 * instead of linea.
	 */
	private LineaOT lineaOt;

	/**
	 * Create a new AparatosAdapter.
	 * @param context The current context.
	 * @param resource The resource ID for a layout file containing a TextView to use when
	 *                 instantiating views.
	 */
	public AparatosAdapter(Context context, int resource, List<Aparato> items, boolean isAviso) {
		// allItems and subItems start as the same list reference. The caller's list is shown
		// unfiltered, and changes the caller makes to it appear in both until a filter run
		// publishes a separate list.
		super(context, resource, new ArrayList<Aparato>());
		this.resource = resource;
		this.allItems = items;
		this.subItems = items;
		this.isAviso = isAviso;
		this.isGexxi = Company.isGeXXI();
		this.isGopla = Company.isGopla();
	}

	/**
	 * Leaves isAviso false and modoSeleccion 0, so filtering uses the substring match.
	 */
	public AparatosAdapter(Context context, int resource, List<Aparato> items) {
		super(context, resource, new ArrayList<Aparato>());
		this.resource = resource;
		this.allItems = items;
		this.subItems = items;
		this.isGexxi = Company.isGeXXI();
		this.isGopla = Company.isGopla();
	}

	/**
	 * Takes modoSeleccion without a line object, so showSelectView stays false and no checkbox
	 * rows are built.
	 */
	public AparatosAdapter(Context context, int resource, List<Aparato> items, int modoSeleccion) {
		super(context, resource, new ArrayList<Aparato>());
		this.resource = resource;
		this.allItems = items;
		// This constructor starts with an empty visible list: nothing shows until a filter is run,
		// and a short or null constraint then publishes allItems.
		this.subItems = new ArrayList<>();
		this.modoSeleccion = modoSeleccion;
		this.isGexxi = Company.isGeXXI();
		this.isGopla = Company.isGopla();
	}

	/**
	 * Selection constructor for a LineaAviso. lineaOt stays null, so getView uses its second
	 * branch.
	 */
	public AparatosAdapter(Context context, int resource, List<Aparato> items, int modoSeleccion, boolean showSelectView, LineaAviso linea) {
		super(context, resource, new ArrayList<Aparato>());
		this.resource = resource;
		this.allItems = items;
		this.subItems = items;
		this.modoSeleccion = modoSeleccion;
		this.isGexxi = Company.isGeXXI();
		this.isGopla = Company.isGopla();
		this.showSelectView = showSelectView;
		this.linea = linea;
	}

	/**
	 * Selection constructor for a LineaOT, so getView uses its first branch for every row.
	 */
	public AparatosAdapter(Context context, int resource, List<Aparato> items, int modoSeleccion, boolean showSelectView, LineaOT linea) {
		super(context, resource, new ArrayList<Aparato>());
		this.resource = resource;
		this.allItems = items;
		this.subItems = items;
		this.modoSeleccion = modoSeleccion;
		this.isGexxi = Company.isGeXXI();
		this.isGopla = Company.isGopla();
		this.showSelectView = showSelectView;
		this.lineaOt = linea;
	}

	@Override
	public int getCount() {
		// Any exception from size(), such as when a null list was given as items, reports zero
		// rows instead.
		try {
			return subItems.size();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public Aparato getItem(int index) {
		// The index is a position in the filtered list, not in allItems.
		return subItems.get(index);
	}

	/**
	 * Searches allItems, so it also finds aparatos hidden by the current filter. Returns the first
	 * aparato with an equal code, or null when none matches or the code is null.
	 */
	public Aparato findByCodigoAparato(String codAparato) {
		if(codAparato == null) return null;
		
		for(Aparato a : allItems) {
			if(a.getCodigoAparato().equals(codAparato)) return a;
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When the item is null, the row is returned as received, possibly null, without being
		// filled.
		Aparato aparato     = getItem(position);
		View taskRowView = convertView;

		if(aparato != null) {
			if(lineaOt != null) {
				// Inflates only when no recycled row is given. With a null parent, the root layout
				// parameters of the layout are not applied.
				if (taskRowView == null) {
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					taskRowView = inflater.inflate(resource, null);
				}

				// Selection rows show the code, name, address, postal code with town, RAE number
				// and reference, plus the checkbox.
				if (showSelectView) {
					TextView codAparato      = (TextView)taskRowView.findViewById(R.id.cod_aparato);
					TextView nomAparato      = (TextView)taskRowView.findViewById(R.id.nom_aparato);
					TextView domAparato      = (TextView)taskRowView.findViewById(R.id.dom_aparato);
					TextView pobAparato      = (TextView)taskRowView.findViewById(R.id.pob_aparato);
					TextView raeAparato      = (TextView)taskRowView.findViewById(R.id.rae_aparato);
					TextView refAparato      = (TextView)taskRowView.findViewById(R.id.ref_aparato);

					codAparato.setText(aparato.getCodigoAparato());
					nomAparato.setText(aparato.getNombreAparato());
					domAparato.setText(aparato.getDomicilioAparato());
					// Plain concatenation, so a null part is printed as the text null.
					pobAparato.setText(aparato.getCodigoPostalAparato() + " " + aparato.getPoblacionAparato());
					raeAparato.setText(aparato.getNumRAE());
					refAparato.setText(aparato.getReferenciaAparato());

					// Rellena el item con el checkbox
					CheckBox cBox = (CheckBox)taskRowView.findViewById( R.id.selected);
					// The check state is set before the new listener is attached. On a recycled
					// row the old listener is detached first, so setChecked does not add or
					// remove this code on the aparato the row showed before.
					cBox.setOnCheckedChangeListener(null);
					cBox.setChecked(lineaOt.containsAparato(aparato.getCodigoAparato()));
					cBox.setTag(aparato);
					cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							if(isChecked) {
								// Writes straight to lineaOt, using the aparato captured for this
								// binding: checking adds its code and unchecking removes it.
								lineaOt.addAparato(aparato.getCodigoAparato());
							} else {
								lineaOt.removeAparato(aparato.getCodigoAparato());
							}
						}
					});
				} else {
					// The layout id decides which views exist, and each branch looks up only the
					// ids its layout is expected to have.
					if(resource == R.layout.engrases_pending_row_apm) {
						TextView t1 = (TextView) taskRowView.findViewById(R.id.l1);			
						TextView t2 = (TextView) taskRowView.findViewById(R.id.l2);			
						TextView t3 = (TextView) taskRowView.findViewById(R.id.l3);			
						TextView t4 = (TextView) taskRowView.findViewById(R.id.l4);			
						TextView t5 = (TextView) taskRowView.findViewById(R.id.l5);			
						TextView t6 = (TextView) taskRowView.findViewById(R.id.l6);			
						TextView t7 = (TextView) taskRowView.findViewById(R.id.l7);			
						TextView t8 = (TextView) taskRowView.findViewById(R.id.l8);
						TextView t9 = (TextView) taskRowView.findViewById(R.id.l9);			

						// t1 uses the num_contrato_apm string resource as the format pattern, with
						// guiasContrapeso as its argument and a trailing newline added. The other
						// lines use fixed label text.
						t1.setText(String.format(getContext().getString(R.string.num_contrato_apm) + "\n", aparato.getGuiasContrapeso()));
						t2.setText(String.format("CLIENTE: %s", aparato.getNombreCliente()));
						t3.setText(String.format("DOM.CONTR.: %s", aparato.getLimiteCabina()));
						t4.setText(String.format("%s", aparato.getTipoEngraseCabina()));
						t5.setText(String.format("Nº PUERTA: %s", aparato.getReferenciaAparato()));
						t6.setText(String.format("DOM.PUER.: %s", aparato.getDomicilioAparato()));
						// Only these two values go through StringUtils.noNull before formatting.
						t7.setText(String.format("UBICACIÓN: %s", StringUtils.noNull(aparato.getUbicacionContrapeso())));
						t8.setText(String.format("Nª MÁQUINA: %s", StringUtils.noNull(aparato.getNumRAE())));
						t9.setText(String.format("CONTRATO: %s", aparato.getTipoContrato()));
					} else if (resource == R.layout.aparatos_row_excel) {
						TextView codAparato = (TextView) taskRowView.findViewById(R.id.text1);
						TextView descrAparato = (TextView) taskRowView.findViewById(R.id.text2);
						TextView additionalInfo = (TextView) taskRowView.findViewById(R.id.text3);
						TextView additionalInfo2 = (TextView) taskRowView.findViewById(R.id.text4);
						codAparato.setText(aparato.getCodigoAparato());
						// Description source by company, where the first match wins: GeXXI info,
						// then Philbert with the zone code, then Enier with isAviso, else the
						// default getInfo.
						if (isGexxi) {
							descrAparato.setText(aparato.getInfoGexxi(false));
						} else if (Company.isPhilbert()) {
							descrAparato.setText(aparato.getInfo(false, false, isGopla, aparato.getCodigoZona()));
						} else if (Company.isEnier()) {
							descrAparato.setText(aparato.getInfoEnier(isAviso));
						} else {
							descrAparato.setText(aparato.getInfo(false, false, isGopla));
						}

						// text3 and text4 are only shown or hidden here; their text is not set. In
						// the Euromontajes branch, text4 is left as it was inflated or recycled.
						if (!Company.isEuromontajes()) {
							additionalInfo.setVisibility(aparato.isBoteGrasaEnCM() ? View.VISIBLE : View.GONE);
							additionalInfo2.setVisibility(aparato.isServicio24Horas() ? View.VISIBLE : View.GONE);
						} else {
							// For Euromontajes, text3 shows the observaciones
							if(!StringUtils.isEmpty(aparato.getObservaciones())) {
								additionalInfo.setVisibility(View.VISIBLE);
								additionalInfo.setText(aparato.getObservaciones());
								additionalInfo.setTextColor(Color.RED);
								additionalInfo.setBackgroundColor(Color.TRANSPARENT);
							} else {
								additionalInfo.setVisibility(View.GONE);
							}
						}
					} else {
						// The default layout uses the platform ids text1 and text2. Duplex shows
						// the reference in place of the code.
						TextView codAparato = (TextView) taskRowView.findViewById(android.R.id.text1);
						if (Company.isDuplex()) {
							codAparato.setText(aparato.getReferenciaAparato());
						} else {
							codAparato.setText(aparato.getCodigoAparato());
						}
						TextView descrAparato = (TextView) taskRowView.findViewById(android.R.id.text2);
						if (isGexxi) {
							descrAparato.setText(aparato.getInfoGexxi(false));
						} else if (Company.isPhilbert()) {
							descrAparato.setText(aparato.getInfo(false, false, isGopla, aparato.getCodigoZona()));
						} else {
							descrAparato.setText(aparato.getInfo(false, false, isGopla));
						}
					}
				}
			} else {
				// Same item as aparato, held final so the checkbox listener can capture it.
				final Aparato item = getItem(position);
				if (taskRowView == null) {
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					taskRowView = inflater.inflate(resource, null);
				}

				if (showSelectView) {
					TextView codAparato = (TextView) taskRowView.findViewById(R.id.cod_aparato);
					TextView nomAparato = (TextView) taskRowView.findViewById(R.id.nom_aparato);
					TextView domAparato = (TextView) taskRowView.findViewById(R.id.dom_aparato);
					TextView pobAparato = (TextView) taskRowView.findViewById(R.id.pob_aparato);
					TextView raeAparato = (TextView) taskRowView.findViewById(R.id.rae_aparato);
					TextView refAparato = (TextView) taskRowView.findViewById(R.id.ref_aparato);

					codAparato.setText(item.getCodigoAparato());
					nomAparato.setText(item.getNombreAparato());
					domAparato.setText(item.getDomicilioAparato());
					pobAparato.setText(item.getCodigoPostalAparato() + " " + item.getPoblacionAparato());
					raeAparato.setText(item.getNumRAE());
					refAparato.setText(item.getReferenciaAparato());

					// Rellena el item con el checkbox
					CheckBox cBox = (CheckBox) taskRowView.findViewById(R.id.selected);
					cBox.setOnCheckedChangeListener(null);
					// Same order as the lineaOt branch (detach, set, reattach), but with linea as
					// the target, which must be non-null here.
					cBox.setChecked(linea.containsAparato(item.getCodigoAparato()));
					cBox.setTag(item);
					cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								linea.addAparato(item.getCodigoAparato());
							} else {
								linea.removeAparato(item.getCodigoAparato());
							}
						}
					});
				} else {
					if (resource == R.layout.engrases_pending_row_apm) {
						TextView t1 = (TextView) taskRowView.findViewById(R.id.l1);
						TextView t2 = (TextView) taskRowView.findViewById(R.id.l2);
						TextView t3 = (TextView) taskRowView.findViewById(R.id.l3);
						TextView t4 = (TextView) taskRowView.findViewById(R.id.l4);
						TextView t5 = (TextView) taskRowView.findViewById(R.id.l5);
						TextView t6 = (TextView) taskRowView.findViewById(R.id.l6);
						TextView t7 = (TextView) taskRowView.findViewById(R.id.l7);
						TextView t8 = (TextView) taskRowView.findViewById(R.id.l8);
						TextView t9 = (TextView) taskRowView.findViewById(R.id.l9);

						t1.setText(String.format(getContext().getString(R.string.num_contrato_apm) + "\n", item.getGuiasContrapeso()));
						t2.setText(String.format("CLIENTE: %s", item.getNombreCliente()));
						t3.setText(String.format("DOM.CONTR.: %s", item.getLimiteCabina()));
						t4.setText(String.format("%s", item.getTipoEngraseCabina()));
						t5.setText(String.format("Nº PUERTA: %s", item.getReferenciaAparato()));
						t6.setText(String.format("DOM.PUER.: %s", item.getDomicilioAparato()));
						t7.setText(String.format("UBICACIÓN: %s", StringUtils.noNull(item.getUbicacionContrapeso())));
						t8.setText(String.format("Nª MÁQUINA: %s", StringUtils.noNull(item.getNumRAE())));
						t9.setText(String.format("CONTRATO: %s", item.getTipoContrato()));
					} else if (resource == R.layout.aparatos_row_excel) {
						TextView codAparato = (TextView) taskRowView.findViewById(R.id.text1);
						TextView descAparato = (TextView) taskRowView.findViewById(R.id.text2);
						TextView additionalInfo = (TextView) taskRowView.findViewById(R.id.text3);
						codAparato.setText(item.getCodigoAparato());
						if(isGexxi) {
							descAparato.setText(item.getInfoGexxi(false));
						} else if(Company.isPhilbert()) {
							descAparato.setText(item.getInfo(false, false, isGopla, item.getCodigoZona()));
						} else if(Company.isEnier()) {
							descAparato.setText(item.getInfoEnier(isAviso));
						} else {
							descAparato.setText(item.getInfo(false, false, isGopla));
						}

						// OnLevel uses text3 as a color swatch: its text is cleared and its
						// background is chosen by the color code. Codes 1, 2 and 3 each pick a
						// fixed color. Any other value, including null because Objects.equals
						// accepts null, gets the fourth color.
						if (Company.isOnLevel()) {
							additionalInfo.setVisibility(View.VISIBLE);
							additionalInfo.setText("");
							if (Objects.equals(item.getColor(), "1")) {
								additionalInfo.setBackgroundColor(Color.rgb(249, 0, 11));
							} else if (Objects.equals(item.getColor(), "2")) {
								additionalInfo.setBackgroundColor(Color.rgb(52, 255, 21));
							} else if (Objects.equals(item.getColor(), "3")) {
								additionalInfo.setBackgroundColor(Color.rgb(255, 191, 0));
							} else {
								additionalInfo.setBackgroundColor(Color.rgb(255, 252, 22));
							}
						} else if (!Company.isEuromontajes()) {
							// Unlike the lineaOt branch, only text3 is toggled here; text4 is not
							// touched.
							additionalInfo.setVisibility(item.isBoteGrasaEnCM() ? View.VISIBLE : View.GONE);
						} else {
							// For Euromontajes, text3 shows the observaciones
							if (!StringUtils.isEmpty(item.getObservaciones())) {
								additionalInfo.setVisibility(View.VISIBLE);
								additionalInfo.setText(item.getObservaciones());
								additionalInfo.setTextColor(Color.RED);
								additionalInfo.setBackgroundColor(Color.TRANSPARENT);
							} else {
								additionalInfo.setVisibility(View.GONE);
							}
						}
					} else {
						TextView codAparato = (TextView) taskRowView.findViewById(android.R.id.text1);
						TextView descAparato = (TextView) taskRowView.findViewById(android.R.id.text2);
						codAparato.setText(item.getCodigoAparato());

						if (isGexxi) {
							descAparato.setText(item.getInfoGexxi(false));
						} else if (Company.isPhilbert()) {
							descAparato.setText(item.getInfo(false, false, isGopla, item.getCodigoZona()));
						} else if (Company.isEnier()) {
							descAparato.setText(item.getInfoEnier(isAviso));
						} else {
							// For these four companies the active reminders are appended, each
							// wrapped in newlines. Info X with reminders r1 and r2 gives X, a
							// blank line, r1, a blank line, r2 and a closing newline. Other
							// companies get getInfo without the extra newline.
							String texto = item.getInfo(false,false,isGopla);
							texto += "\n";

							// Si es Zaragoza, Electricidad Aragon, Kronolift o Depablos añadimos los recordatorios
							if(Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP()) {
								// Lists the active reminders for this aparato and the current
								// operario.
								for(Recordatorio rec : DataContext.getRecordatorios().getActiveByCodigoAparato(item.getCodigoAparato(), DorderelApplication.getCodigoOperario(),false)) {
									texto += "\n";
									texto += rec.getRecordatorio();
									texto += "\n";
								}
								descAparato.setText(texto);
							} else {
								descAparato.setText(item.getInfo(false,false,isGopla));
							}
						}

						// Replaces the code that was set above with the reference.
						if (Company.isDuplex()) {
							codAparato.setText(item.getReferenciaAparato());
						}

						// Set aparato color if specified
						if ((Company.isSetel() || Company.isMoncayo())) {
							String color = item.getColor();
							String texto = descAparato.getText() + "";
							if ((color != null) && (!color.isEmpty())) {
								if (!Company.isMoncayo()) {
									descAparato.setBackgroundColor(Color.parseColor("#" + color));
									codAparato.setBackgroundColor(Color.parseColor("#" + color));
								}
							}

							// Uses getByCodigoAparato with the config's isVerTodosRecordatorios
							// setting and the Domingo and GeXXI flags, not
							// getActiveByCodigoAparato as above.
							List<Recordatorio> recordatorios = DataContext.getRecordatorios().getByCodigoAparato(item.getCodigoAparato(), DorderelApplication.getCodigoOperario(), DorderelApplication.getConfig().isVerTodosRecordatorios(), Company.isDomingo(), null, Company.isGeXXI());

							// The header is added only when there is at least one reminder. Each
							// reminder then adds a line starting with a dash, and for Moncayo a
							// Fecha line in dd/MM/yyyy, with the view text reset after each step.
							if (!recordatorios.isEmpty()) {
								texto += "\nRecordatorios: ";
								descAparato.setText(texto);
							}

							if (Company.isMoncayo()) {
								descAparato.setBackgroundColor(Color.TRANSPARENT);
								codAparato.setBackgroundColor(Color.TRANSPARENT);
							}

							for (Recordatorio rec : recordatorios) {
								texto += "\n - " + rec.getRecordatorio();
								descAparato.setText(texto);
								if (Company.isMoncayo()) {
									if (rec.isPrioritario()) {
										// Any single priority reminder turns both cells red;
										// they are cleared before the loop, so a recycled
										// view does not keep red.
										descAparato.setBackgroundColor(Color.parseColor("#FF2D00"));
										codAparato.setBackgroundColor(Color.parseColor("#FF2D00"));
									}
									texto += "\n Fecha: " + DateFormat.format("dd/MM/yyyy", rec.getFecha());
									descAparato.setText(texto);
								}
							}
						}

						// Si el aparato tiene algún recordatorio prioritario se muestra en rojo
						if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()) {
							if (DataContext.getRecordatorios().getAllPrioritarios(item.getCodigoAparato()) > 0) {
								taskRowView.setBackgroundColor(Color.RED);
							} else {
								taskRowView.setBackgroundColor(Color.TRANSPARENT);
							}
						}

						// Check if we have to color by Proxima inspección (Bamasa)
						if (Company.isBamasa()) {
							// Red when the next inspection falls before two months from now,
							// including past dates; black when it is later or when no date is set.
							// Both cases set a color, so a recycled row is always overwritten.
							if (item.getFechaProximaInspeccion() != null) {
								Calendar aMes = Calendar.getInstance();
								aMes.add(Calendar.MONTH, 2);
								Date mesTope = aMes.getTime();

								if (item.getFechaProximaInspeccion().before(mesTope)) {
									taskRowView.setBackgroundColor(Color.RED);
								} else {
									taskRowView.setBackgroundColor(Color.BLACK);
								}
							} else {
								taskRowView.setBackgroundColor(Color.BLACK);
							}
						}

						// Check if we have to color by Recordatorios (APM)
						if (Company.isAPM()) {
							List<Recordatorio> recordatorios = DataContext.getRecordatorios().getActiveByCodigoAparato(item.getCodigoAparato(), DorderelApplication.getCodigoOperario(), false);

							// Every reminder is checked and the last matching one sets the color;
							// blue for the zone-pending types, dark green for the accepted ones.
							// Rows with no match are cleared to transparent. getById
							// returning null would throw here.
							taskRowView.setBackgroundColor(Color.TRANSPARENT);
							for (Recordatorio rec : recordatorios) {
								String descripcionTipo = DataContext.getTipoRecordatorios().getById(rec.getCodigoTipo()).getDescripcion();
								if (descripcionTipo.equals("PENDIENTE ZONA A") || descripcionTipo.equals("PENDIENTE ZONA B")) {
									taskRowView.setBackgroundColor(Color.BLUE);
								} else if (descripcionTipo.equals("ACEPTADO") || descripcionTipo.equals("ACEPTADO MARCADO CE")) {
									taskRowView.setBackgroundColor(Color.parseColor("#026014"));
								}
							}
						}
					}
				}
			}
		}
		
		return taskRowView;
	}

	/**
	 * Returns a Filter that filters aparatos.
	 */
	@Override
	public Filter getFilter() {
		// Created on the first request and reused for later calls.
		if (filter == null){
			filter = new AparatosFilter();
		}
		return filter;
	}
	
    /**
     * NFD splits each accented letter into a base letter plus combining marks, and the regex then
     * drops the marks, so camión becomes camion. Case is not changed; callers lowercase first.
     */
    private String stripAccents(String s) 
    {
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        return s;
    }	
	
	/**
	 * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so only
	 * publishResults assigns subItems.
	 */
	private class AparatosFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
	         ArrayList<Aparato> filteredItems = new ArrayList<Aparato>();

	         String cons = null;
	         // modo 2 shows every item; modo 1 matches the RAE number exactly
	         if (constraint != null && modoSeleccion != 2) {
	            // Constraints of one or two characters do not filter; allItems is published.
	            if (constraint.toString().length() > 2) {
	            	
		            // The constraint is lowercased and stripped the same way as each item's text,
		            // so CAMIÓN matches camion. A three-character constraint such as Zar is the
		            // shortest that filters.
		            cons = stripAccents(constraint.toString().toLowerCase());

	            	for(Aparato item : allItems) {
	            		boolean cumple = false;
	            		if(modoSeleccion == 1) {
	            			// Mode 1 needs an exact match on the RAE number after lowercasing and
	            			// stripping accents; a null RAE number never matches.
	            			cumple = stripAccents(StringUtils.noNull(item.getNumRAE()).toLowerCase()).equals(cons);
	            		} else {
	            			// Searches getInfo built with its second flag true, while rows are
	            			// displayed with it false, so the searched text may differ from what
	            			// the row shows.
	            			cumple = stripAccents(item.getInfo(false, true, isGopla).toLowerCase()).contains(cons);
	            		}
	            		
		               if (cumple) {
		                  filteredItems.add(item);
		               }
	            	}

	            	// A new list is built on each run; filtering never changes allItems itself.
	            	results.values = filteredItems;
	            	results.count = filteredItems.size();
	            } else {
	                // These branches publish allItems, so a narrowed list shows every item again.
	                synchronized (allItems) {
	                    results.values = allItems;
	                    results.count = allItems.size();
	                }        
	            }
	         } else {

	             // add all 
	             synchronized (allItems) {
	                 // Reached with a null constraint or in modo 2.
	                 results.values = allItems;
	                 results.count = allItems.size();
	             }        
	         }
	         return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// subItems becomes either allItems itself or the fresh filtered list, and
			// notifyDataSetChanged makes the list redraw its rows through getView.
			subItems = (List<Aparato>)results.values;
			notifyDataSetChanged();
		}
	}
}
