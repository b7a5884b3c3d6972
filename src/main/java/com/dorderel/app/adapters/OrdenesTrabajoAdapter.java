/*
 * Supplies the list rows for work orders, each row being a String[] whose positions carry the
 * fields. For example, index 4 holds the appliance code, index 5 the address and index 6 the town.
 * getView fills a recycled or newly inflated row layout from one array and, when index 0 has a
 * value, loads the matching OrdenTrabajo by that numeric id. It then runs a long sequence of
 * Company-specific branches that show, hide or overwrite the same TextViews, so a later branch
 * wins over an earlier one. The full list lives in allItems and the shown subset in subItems. The
 * inner filter builds one comma-joined search string per row, matches it case-insensitively and
 * swaps subItems on publish before notifying the list.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Administrador;
import com.dorderel.models.Aparato;
import com.dorderel.models.Card;
import com.dorderel.models.Contacto;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.TipoAparato;
import com.dorderel.utils.AdapterUtils;
import com.dorderel.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * The superclass receives the same list, but getCount and getItem are overridden to read subItems,
 * so what the ListView shows follows the last filter result rather than the list held by
 * ArrayAdapter.
 */
public class OrdenesTrabajoAdapter extends ArrayAdapter<String[]> {
    /**
     * The unfiltered list, kept by reference as passed in, so it is the same object the superclass
     * and the caller hold. Every filter pass searches it, and findByCodigoAparato reads it
     * regardless of the current filter.
     */
    private final List<String[]> allItems;
    private final int resource;
    /**
     * The rows currently shown. It starts as the very same list as allItems and is replaced on
     * each publish, either by a new ArrayList of matches or by allItems again when the constraint
     * is empty.
     */
    private List<String[]> subItems;
    /**
     * When true, getView adds priority, planned start and planned hours, taken from indices 11, 12
     * and 13, to the info view.
     */
    private final boolean showDatosOt;
    /**
     * When true, the address shows index 18 above index 5 and the rae line is replaced with
     * indices 16 and 17. The filter then searches a shorter field set that includes 16 and 17 but
     * no longer index 4.
     */
    private final boolean showInfoPuerta;
    /**
     * Turns on the recuperado and pausado markers, which are driven by index 1 and, for two
     * Company flags, by index 32 or 29.
     */
    private final boolean showRecuperado;
    /**
     * Read only in the observacionesPDA block, where it narrows a single Company flag.
     */
    private final boolean isMontaje;
    /**
     * Created lazily by getFilter and then reused for every later call.
     */
    private Filter filter;

    /**
     * The items list is stored without copying in both allItems and subItems, so later changes
     * made to it by the caller are visible to the adapter and to the filter.
     */
    public OrdenesTrabajoAdapter(Context context, int resource, List<String[]> items, boolean showDatosOt, boolean showInfoPuerta, boolean showRecuperado, boolean isMontaje) {
        super(context, resource, items);
        this.resource = resource;
        this.allItems = items;
        this.subItems = items;
        this.showDatosOt = showDatosOt;
        this.showInfoPuerta = showInfoPuerta;
        this.showRecuperado = showRecuperado;
        this.isMontaje = isMontaje;
    }

    /**
     * If subItems is null, the NullPointerException is caught and the list reports zero rows
     * instead of failing.
     */
    @Override
    public int getCount() {
        try {
            return subItems.size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Positions index into the filtered subset, so after filtering, position 0 is the first match,
     * not the first row of allItems.
     */
    @Override
    public String[] getItem(final int position) {
        return subItems.get(position);
    }

    /**
     * Returns the first row in allItems whose index 4 equals the code according to
     * StringUtils.isEquals. It returns null for a null code or when nothing matches, and it
     * ignores the current filter.
     */
    public String[] findByCodigoAparato(String codigo) {
        if (codigo == null)
            return null;
        for (String[] item : allItems) {
            if (StringUtils.isEquals(item[4], codigo))
                return item;
        }
        return null;
    }

    /**
     * Each call rewrites only the fields that its branches touch, on a view that may be recycled.
     * A visibility, colour or text set for one row stays on the view for the next row bound to it
     * unless some later statement sets it again, so the order of the blocks below matters.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View mView = convertView;
        final String[] item = getItem(position);
        // ordenTrabajo stays null when index 0 has no value. The id is read with Integer.parseInt,
        // so a non-numeric id throws NumberFormatException out of getView.
        OrdenTrabajo ordenTrabajo = null;
        if (AdapterUtils.hasValue(item, 0)) {
            ordenTrabajo = DataContext.getOrdenesTrabajo().getById(Integer.parseInt(item[0]));
        }


        // A convertView offered by the ListView is reused as is. Only when none is offered is the
        // layout in resource inflated.
        if (mView == null) {
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mInflater.inflate(resource, null);
        }


        // Every field is looked up by id. Any id missing from the inflated layout gives null,
        // which is why many branches below test the view before using it.
        TextView fechaEngrase = (TextView) mView.findViewById(R.id.fecha_engrase);
        TextView codigoAparato = (TextView) mView.findViewById(R.id.codigo_aparato);
        TextView poblacionAparato = (TextView) mView.findViewById(R.id.poblacion_aparato);
        TextView domicilioAparato = (TextView) mView.findViewById(R.id.domicilio_aparato);
        TextView rae = (TextView) mView.findViewById(R.id.rae);
        TextView referencia = (TextView) mView.findViewById(R.id.referencia);
        TextView infoEngrase = (TextView) mView.findViewById(R.id.info_engrase);
        TextView nombreAparato = (TextView) mView.findViewById(R.id.nombre_aparato);
        TextView nombreOt = (TextView) mView.findViewById(R.id.nombre_ot);
        TextView ejercicioMes = (TextView) mView.findViewById(R.id.ejercicio_mes);
        TextView info = (TextView) mView.findViewById(R.id.info);
        TextView infoCCMedico = (TextView) mView.findViewById(R.id.infoCCMedico);
        TextView infoOperario = (TextView) mView.findViewById(R.id.infoOperario);
        TextView observacionesPDA = (TextView) mView.findViewById(R.id.observacionesPDA);
        TextView contrato = (TextView) mView.findViewById(R.id.contrato);
        TextView fechaPrevista = (TextView) mView.findViewById(R.id.fecha_prevista);
        TextView clienteAparato = (TextView) mView.findViewById(R.id.cliente_aparato);
        TextView notasAparatoEngrase = (TextView) mView.findViewById(R.id.notas_aparato_engrase);
        TextView fechaMaximaOT = (TextView) mView.findViewById(R.id.fecha_maxima_ot);
        TextView zonaCisan = (TextView) mView.findViewById(R.id.zona_cisan);
        TextView tipoAparatoTextView = (TextView) mView.findViewById(R.id.tipo_aparato);
        TextView numMaqView = (TextView) mView.findViewById(R.id.numserie);
        TextView separador = (TextView) mView.findViewById(R.id.separador);
        TextView tipoVisitaView = (TextView) mView.findViewById(R.id.tipoVisita);
        TextView situacion = (TextView) mView.findViewById(R.id.situacion);

        // The three branches are exclusive, and the first matching Company flag decides how
        // clienteAparato is filled. Indices 27 and 28, or index 18, are read only when the row is
        // that long; otherwise an empty string takes their place.
        if (Company.isOmegaCanarias()) {
            if (clienteAparato != null) {
                clienteAparato.setVisibility(View.VISIBLE);
                clienteAparato.setText(String.format("Cliente: %s, %s", item.length > 27 ? StringUtils.noNull(item[27]) : "", item.length > 28 ? StringUtils.noNull(item[28]) : ""));
            }
        } else if(Company.isAL2Gruas()){
            if (clienteAparato != null) {
                clienteAparato.setVisibility(View.VISIBLE);
                clienteAparato.setText(String.format("Cliente: %s",item.length>18? StringUtils.noNull(item[18]):""));
            }
        } else if (Company.isAlapontSL() || Company.isFramidasa()) {
            if (clienteAparato != null) {
                clienteAparato.setVisibility(View.VISIBLE);
                if (item.length > 18) {
                    clienteAparato.setText(StringUtils.noNull(item[18]));
                }
            }
        }
        // This branch hides the usual address, town, name and reference views and shows one
        // multi-line info view instead. The content of that view depends on which of the two row
        // layouts is in use.
        if (Company.isCCMedico() && infoCCMedico != null) {
            infoCCMedico.setVisibility(View.VISIBLE);
            domicilioAparato.setVisibility(View.GONE);
            poblacionAparato.setVisibility(View.GONE);
            nombreAparato.setVisibility(View.GONE);
            referencia.setVisibility(View.GONE);
            if (fechaPrevista != null) {
                fechaPrevista.setVisibility(View.GONE);
            }
            // The appliance is looked up by the code at index 4 to add postal code, serial, make
            // and model. Its type description comes from a second lookup of TipoAparato by
            // getTipoAparato2.
            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(item[4]);
            String tipoAparato = null;
            if (aparato != null) {
                TipoAparato tipo = DataContext.getTipoAparato().getById(aparato.getTipoAparato2());
                if (tipo != null)
                    tipoAparato = tipo.getDescripcion();
            }
            // On the pending layout, client fields come from 27 and 28, the phone from 35 and the
            // contact from 34. WO and observations are appended only when the order was loaded
            // from index 0.
            if (resource == R.layout.engrases_pending_row) {
                StringBuilder texto = new StringBuilder();
                if (numMaqView != null) {
                    numMaqView.setVisibility(View.VISIBLE);
                    numMaqView.setText(String.format("Cliente: %s, %s", item.length > 27 ? StringUtils.noNull(item[27]) : "", item.length > 28 ? StringUtils.noNull(item[28]) : ""));
                }
                if (infoEngrase != null) {
                    infoEngrase.setVisibility(View.VISIBLE);
                    infoEngrase.setText(item[3]);
                }
                // Example: a row of 10 elements with item[4]="A1" gives "CE: A1 - ", because index
                // 23 lies beyond the array and becomes an empty string.
                texto.append(String.format("CE: %s - %s", item.length > 4 ? StringUtils.noNull(item[4]) : "", item.length > 23 ? StringUtils.noNull(item[23]) : ""));
                if (item.length > 5) {
                    texto.append("\n");
                    texto.append(String.format("Domicilio: %s", StringUtils.noNull(item[5])));
                }
                if (aparato != null) {
                    if (item.length > 6) {
                        texto.append("\n");
                        texto.append(String.format("DP: %s - %s", aparato.getCodigoPostalAparato(), StringUtils.noNull(item[6])));
                    }
                    texto.append("\n");
                    texto.append(String.format("Ubicación: %s", StringUtils.noNull(aparato.getLocalizacion())));
                    texto.append("\n");
                    texto.append(String.format("Serie: %s", StringUtils.noNull(aparato.getNumSerie())));
                    texto.append("\n");
                    texto.append(String.format("Tipo Equipo: %s", StringUtils.noNull(tipoAparato)));
                    texto.append("\n");
                    texto.append(String.format(" Marca: %s", StringUtils.noNull(aparato.getMarca())));
                    texto.append("\n");
                    texto.append(String.format(" Modelo: %s", StringUtils.noNull(aparato.getTipoAparato())));
                    texto.append("\n");
                    texto.append(String.format("Teléfono: %s", item.length > 35 ? StringUtils.noNull(item[35]) : ""));
                    texto.append("\n");
                    texto.append(String.format("Persona de contacto: %s", item.length > 34 ? StringUtils.noNull(item[34]) : ""));
                }
                if (ordenTrabajo != null) {
                    texto.append("\n");
                    texto.append(String.format("WO: %s", StringUtils.noNull(ordenTrabajo.getWo())));
                    texto.append("\n");
                    texto.append(String.format("Observaciones: %s", StringUtils.noNull(ordenTrabajo.getObservaciones())));
                    texto.append("\n");
                }
                infoCCMedico.setText(texto.toString());
            } else if (resource == R.layout.engrases_row) {
                // The regular layout uses a different index map. The client comes from 20 and 11,
                // the second CE value from 14, the phone from 21 and the contact from 22.
                if (numMaqView != null) {
                    numMaqView.setVisibility(View.VISIBLE);
                    numMaqView.setText(String.format("Cliente: %s - %s", item.length > 20 ? StringUtils.noNull(item[20]) : "", item.length > 11 ? StringUtils.noNull(item[11]) : ""));
                }
                StringBuilder nota = new StringBuilder(String.format("CE: %s - %s", item.length > 4 ? StringUtils.noNull(item[4]) : "", item.length > 14 ? StringUtils.noNull(item[14]) : ""));
                if (item.length > 5) {
                    nota.append("\n");
                    nota.append(String.format("Dirección: %s", StringUtils.noNull(item[5])));
                }
                if (aparato != null) {
                    if (item.length > 6) {
                        nota.append("\n");
                        nota.append(String.format("DP: %s - %s", aparato.getCodigoPostalAparato(), StringUtils.noNull(item[6])));
                    }
                    if (aparato != null) {
                        nota.append("\n");
                        nota.append(String.format("Serie: %s", StringUtils.noNull(aparato.getNumSerie())));
                        nota.append("\n");
                        nota.append(String.format("Tipo Equipo: %s", StringUtils.noNull(tipoAparato)));
                        nota.append("\n");
                        nota.append(String.format(" Marca: %s", StringUtils.noNull(aparato.getMarca())));
                        nota.append("\n");
                        nota.append(String.format(" Modelo: %s", StringUtils.noNull(aparato.getTipoAparato())));
                        nota.append("\n");
                        nota.append(String.format("Teléfono: %s", item.length > 21 ? StringUtils.noNull(item[21]) : ""));
                        nota.append("\n");
                        nota.append(String.format("Persona de contacto: %s", item.length > 22 ? StringUtils.noNull(item[22]) : ""));
                    }
                }

                infoCCMedico.setText(nota.toString());
            }
        }

        // This takes effect only when the order's business code equals "MON". It hides visit type,
        // town, rae and name, and shows the client name, client code and order name taken from the
        // OrdenTrabajo rather than from the row array.
        if (Company.isGtc() && ordenTrabajo != null && observacionesPDA != null) {
            if (ordenTrabajo.getNegocio().equals("MON")) {
                tipoVisitaView.setVisibility(View.GONE);
                poblacionAparato.setVisibility(View.GONE);
                rae.setVisibility(View.GONE);
                nombreAparato.setVisibility(View.GONE);
                observacionesPDA.setVisibility(View.VISIBLE);
                observacionesPDA.setText(String.format("Cliente: %s\nCodigo Cliente: %s\nRef. Obra O.T: %s", ordenTrabajo.getNombreCliente(), ordenTrabajo.getCodigoCliente(), ordenTrabajo.getNombreOT()));
            }
        }
        // Situation and planned start are read from the loaded order, not from the row. "P" and
        // "E" each get their own text and colour, and any other situation leaves the view's
        // existing text.
        if (Company.isBcn()) {

            if (nombreAparato != null)
                nombreAparato.setVisibility(View.GONE);
            if (tipoVisitaView != null)
                tipoVisitaView.setVisibility(View.GONE);
            if (fechaPrevista != null) {
                fechaPrevista.setVisibility(View.VISIBLE);
                fechaPrevista.setGravity(Gravity.LEFT);
                if (ordenTrabajo.getFechaInicioPrevista() != null && fechaPrevista != null) {

                    fechaPrevista.setText(String.format("FECHA INICIO PREVISTA: %s", StringUtils.getStringDate(ordenTrabajo.getFechaInicioPrevista())));
                } else {
                    fechaPrevista.setText("OT sin fecha de inicio prevista");
                }
            }

            if (ordenTrabajo.getSituacion() != null && situacion != null) {
                situacion.setVisibility(View.VISIBLE);
                if (ordenTrabajo.getSituacion().equals("P")) {
                    situacion.setText("Pendiente");
                    situacion.setTextColor(Color.rgb(255, 102, 0));
                } else if (ordenTrabajo.getSituacion().equals("E")) {
                    situacion.setText("Empezada");
                    situacion.setTextColor(Color.YELLOW);
                }
            }


        }

        // Shows the planned start and, as the planned end, the order's maximum date. Each falls
        // back to a fixed text when its date is null.
        if (Company.isPulse()) {

            if (fechaPrevista != null) {
                fechaPrevista.setVisibility(View.VISIBLE);
                fechaPrevista.setGravity(Gravity.LEFT);
                if (ordenTrabajo.getFechaInicioPrevista() != null && fechaPrevista != null) {

                    fechaPrevista.setText(String.format("FECHA INICIO PREVISTA: %s", StringUtils.getStringDate(ordenTrabajo.getFechaInicioPrevista())));
                } else {
                    fechaPrevista.setText("SIN FECHA INICIO PREVISTA");
                }
            }


            // fecha_fin_prevista is looked up only here, since this branch is its sole user.
            TextView fechaFinPrevista = (TextView) mView.findViewById(R.id.fecha_fin_prevista);

            if (fechaFinPrevista != null) {
                fechaFinPrevista.setVisibility(View.VISIBLE);
                fechaFinPrevista.setGravity(Gravity.LEFT);
                if (ordenTrabajo.getFechaMaxima() != null) {

                    fechaFinPrevista.setText(String.format("FECHA FIN PREVISTA: %s", StringUtils.getStringDate(ordenTrabajo.getFechaMaxima())));
                } else {
                    fechaFinPrevista.setText("SIN FECHA FIN PREVISTA");
                }
            }

        }

        // A non-empty index 14 makes the operator line visible. The name shown comes from the
        // users table by the order's operator code, not from index 14. Without a value the view
        // keeps its visibility but gets inverted colours.
        if (Company.isSerkiERP() || Company.isNeuliftInmape()) {
            if (infoOperario != null) {
                if (item.length > 14 && !StringUtils.isEmpty(item[14])) {
                    infoOperario.setVisibility(View.VISIBLE);
                    infoOperario.setText(String.format("Operario: %s", StringUtils.noNull(DataContext.getUsers().getName(ordenTrabajo.getCodigoOperario()))));
                    infoOperario.setBackgroundColor(Color.YELLOW);
                    infoOperario.setTextColor(Color.BLACK);
                } else {
                    infoOperario.setTextColor(Color.WHITE);
                    infoOperario.setBackgroundColor(Color.BLACK);
                }
            }
        }

        // The budget number is shown only on the pending layout. One group reads index 24, behind
        // a length guard and a null check on the view; the other reads index 29.
        if (resource == R.layout.engrases_pending_row) {
            if (Company.isBosa() || Company.isBosaWB()) {
                TextView numero_presupuesto = (TextView) mView.findViewById(R.id.numero_presupuesto);
                if (numero_presupuesto != null) {
                    numero_presupuesto.setVisibility(View.VISIBLE);
                    numero_presupuesto.setText(String.format("%s: %s", getContext().getString(R.string.numero_presupuesto), item.length > 24 ? StringUtils.noNull(item[24]) : ""));
                }
            } else if (Company.isEnier()) {
                TextView numero_presupuesto = (TextView) mView.findViewById(R.id.numero_presupuesto);
                numero_presupuesto.setVisibility(View.VISIBLE);
                numero_presupuesto.setText(item[29] == null ? "" : item[29]);
            }
        }

        if (Company.isAisdel() || Company.isBaseAisdel()) {
            if (tipoAparatoTextView != null) {
                // Indices 30, 31 and 29 feed the customer machine number, serial and type, in that
                // order in the text.
                tipoAparatoTextView.setText(String.format("Nº Máq. Cliente: %s \nNº Serie: %s \nTipo Aparato: %s",
                        AdapterUtils.getStringfromArray(item, 30, " - "),
                        AdapterUtils.getStringfromArray(item, 31, " - "),
                        AdapterUtils.getStringfromArray(item, 29, " - ")));
                tipoAparatoTextView.setVisibility(View.VISIBLE);
            }
        }

        if (Company.isBamasa()) {
            // tipo here is the raw getTipoAparato2 value, not the TipoAparato description used by
            // the earlier info-view branch.
            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(item[4]);
            if (aparato != null) {
                String tipo = aparato.getTipoAparato2();
                tipoAparatoTextView.setVisibility(View.VISIBLE);
                tipoAparatoTextView.setText(String.format("Tipo aparato: %s\n", tipo));
            }
        } else if (Company.isRycam()) {
            // The colour name comes from index 29 on the pending layout and from index 11 on the
            // others. "Verde", "Rojo" and "Azul" map to fixed RGB backgrounds, and any other
            // non-empty value to black. An empty value leaves the background as it was.
            if (resource == R.layout.engrases_pending_row) {
                if (item.length > 29 && !StringUtils.isEmpty(item[29])) {
                    switch (item[29]) {
                        case "Verde":
                            mView.setBackgroundColor(Color.rgb(36, 143, 36));
                            break;
                        case "Rojo":
                            mView.setBackgroundColor(Color.rgb(192, 80, 77));
                            break;
                        case "Azul":
                            mView.setBackgroundColor(Color.rgb(79, 129, 189));
                            break;
                        default:
                            mView.setBackgroundColor(Color.BLACK);
                            break;
                    }
                }
            } else {
                if (item.length >= 11 && !StringUtils.isEmpty(item[11])) {
                    switch (item[11]) {
                        case "Verde":
                            mView.setBackgroundColor(Color.rgb(36, 143, 36));
                            break;
                        case "Rojo":
                            mView.setBackgroundColor(Color.rgb(192, 80, 77));
                            break;
                        case "Azul":
                            mView.setBackgroundColor(Color.rgb(79, 129, 189));
                            break;
                        default:
                            mView.setBackgroundColor(Color.BLACK);
                            break;
                    }
                }
            }
        }

        // Looked up once here and reused by several later branches that fill or hide notes.
        final TextView notas = (TextView) mView.findViewById(R.id.notas);
        // Every observacionesPDA change in this block needs the view to exist in the layout.
        if (observacionesPDA != null) {
            // Index 29 holds an administrator code that is resolved through DataContext. An
            // unknown code leaves the view untouched, while an empty or missing index hides it.
            if (Company.isSorenEnergia() || Company.isEbyp()) {
                if (item.length > 29 && !StringUtils.isEmpty(item[29])) {
                    Administrador administrador = DataContext.getAdministradores().getByCodigo(item[29]);
                    if (administrador != null) {
                        observacionesPDA.setVisibility(View.VISIBLE);
                        observacionesPDA.setText(String.format("Administrador: %s", administrador.getNombre()));
                    }
                } else {
                    observacionesPDA.setVisibility(View.GONE);
                }
            }

            // Example: item[29]="X" and item[30]="600" give " Contacto: X 600". The leading space
            // comes from the prefix, and index 30 is added only when non-empty.
            if (Company.isMitopu()) {
                if (item.length > 29 && !StringUtils.isEmpty(item[29])) {
                    observacionesPDA.setVisibility(View.VISIBLE);
                    String value = " " + String.format("Contacto: %s", item[29]);
                    if (item.length > 30 && !StringUtils.isEmpty(item[30])) {
                        observacionesPDA.setText(value + " " + item[30]);
                    } else {
                        observacionesPDA.setText(value);
                    }
                } else {
                    observacionesPDA.setVisibility(View.GONE);
                }
            }

            // Java binds && tighter than ||, so isMontaje narrows only the flag it sits beside.
            // Any of the other three flags enters this block regardless of isMontaje.
            if (Company.isGyH() || Company.isBeltran() || Company.isRuiz() && isMontaje || Company.isNexoted()) {
                if (AdapterUtils.hasRange(item, 18)) {
                    if (StringUtils.isEmpty(item[18])) {
                        observacionesPDA.setVisibility(View.GONE);
                    } else {
                        // item[18] is non-empty here, so the text starts non-empty: indices 20 and
                        // 21 go on new lines, "Cliente: " is prefixed, and a non-empty index 22
                        // follows under an "Observaciones:" heading. Example: 18="A", 20="B",
                        // 21="C", 22="D" gives "Cliente: A\nB\nC\nObservaciones:\nD".
                        if (Company.isBeltran()) {
                            String txtObservaciones = item[18];
                            if (StringUtils.isEmpty(txtObservaciones)) {
                                txtObservaciones += item[20];
                            } else if (!StringUtils.isEmpty(txtObservaciones)) {
                                txtObservaciones += "\n" + item[20];
                            }
                            if (StringUtils.isEmpty(txtObservaciones)) {
                                txtObservaciones += item[21];
                            } else if (!StringUtils.isEmpty(txtObservaciones)) {
                                txtObservaciones += "\n" + item[21];
                            }
                            if (!StringUtils.isEmpty(txtObservaciones)) {
                                txtObservaciones = "Cliente: " + txtObservaciones;
                            }
                            if (!StringUtils.isEmpty(item[22])) {
                                if (StringUtils.isEmpty(txtObservaciones)) {
                                    txtObservaciones += "Observaciones:\n" + item[22];
                                } else if (!StringUtils.isEmpty(txtObservaciones)) {
                                    txtObservaciones += "\n" + "Observaciones:\n" + item[22];
                                }
                            }

                            observacionesPDA.setVisibility(View.VISIBLE);
                            observacionesPDA.setText(txtObservaciones);
                        } else {
                            // For the other flags, only index 18 is shown, after a "Cliente:"
                            // label.
                            observacionesPDA.setVisibility(View.VISIBLE);
                            observacionesPDA.setText(String.format("Cliente: %s", item[18]));
                        }
                    }
                }
            }
        }
        // Index 3 is the date line. The pending branch of the info-view block above also shows it
        // in infoEngrase.
        if (fechaEngrase != null)
            fechaEngrase.setText(item[3]);
        // Index 9 alone is used when there is no appliance code or for two Company flags.
        // Otherwise the code line is "9 - 4", except for one flag, which has its own three-index
        // map per layout. Example: item[9]="OT5" and item[4]="A1" give "OT5 - A1".
        if ((item[4] == null) || (Company.isExtinsa()) || Company.isBataller()) {
            codigoAparato.setText(item[9]);
        } else {
            if (Company.isCCMedico()) {
                if (resource == R.layout.engrases_pending_row) {
                    codigoAparato.setText(String.format("%s - %s - %s", item[31], item[32], item[14]));
                } else {
                    codigoAparato.setText(String.format("%s - %s - %s", item[15], item[18], item[21]));
                }
            } else {
                codigoAparato.setText(String.format("%s - %s", item[9], item[4]));
            }
        }
        // Appends index 29 to the text just built, so it has to run after the code line above.
        if (Company.isSoler()) {
            if (item.length >= 30 && item[29] != null) {
                codigoAparato.setText(String.format("%s - %s", codigoAparato.getText(), item[29]));
            }
        }
        // Sets the default address. Several later branches overwrite it, and whichever runs last
        // decides what shows.
        domicilioAparato.setText(item[5]);

        // When index 5 is empty, the address is rebuilt from indices 18, 20 and 21 on three lines.
        if (Company.isAtp()) {
            if (StringUtils.isEmpty(item[5]) && item.length > 21) {
                domicilioAparato.setText(String.format("%s\n%s\n%s", item[18], item[20], item[21]));
            }
        }

        // Only rows whose index 9 contains "Nº OT: OS" take this branch. The address becomes index
        // 23 followed by index 5 on a new line. Only when both are empty is the client block built
        // from 29 to 35, with 34 left out; for example, 29="C1", 30="N", 31="S" gives "C1 - N\nS".
        if (Company.isRekalde() && !StringUtils.isEmpty(item[9]) && item[9].contains("Nº OT: OS")) {
            String direccion = "";
            if (item.length >= 23 && !StringUtils.isEmpty(item[23])) {
                direccion += item[23];
            }
            if (item.length >= 5 && !StringUtils.isEmpty(item[5])) {
                direccion += "\n" + item[5];
            }
            domicilioAparato.setText(direccion);

            if (StringUtils.isEmpty(direccion)) {
                String datos = "";
                if (item.length >= 29 && !StringUtils.isEmpty(item[29])) {
                    datos += item[29] + " - ";
                }
                if (item.length >= 30 && !StringUtils.isEmpty(item[30])) {
                    datos += item[30];
                }
                if (item.length >= 31 && !StringUtils.isEmpty(item[31])) {
                    datos += "\n" + item[31];
                }
                if (item.length >= 32 && !StringUtils.isEmpty(item[32])) {
                    datos += "\n" + item[32];
                }
                if (item.length >= 33 && !StringUtils.isEmpty(item[33])) {
                    datos += "\n" + item[33];
                }
                if (item.length >= 35 && !StringUtils.isEmpty(item[35])) {
                    datos += "\n" + item[35];
                }
                clienteAparato.setText(datos);
                clienteAparato.setVisibility(View.VISIBLE);
            }
        }else{
            // Outside that branch the client view is hidden, except for four Company flags. Those
            // keep whatever visibility the first client block set.
            if(clienteAparato!=null&&!Company.isBaseRetec() &&!Company.isAlapontSL() &&!Company.isFramidasa()&&!Company.isAL2Gruas())
                clienteAparato.setVisibility(View.GONE);
        }

        // Shows index 18 and index 5 on two lines when both are set. Otherwise it shows whichever
        // one is non-empty, and index 5 when both are empty.
        if (showInfoPuerta) {
            if (!StringUtils.isEmpty(item[18]) && !StringUtils.isEmpty(item[5])) {
                domicilioAparato.setText(String.format("%s\n%s", item[18], item[5]));
            } else if (!StringUtils.isEmpty(item[18])) {
                domicilioAparato.setText(item[18]);
            } else {
                domicilioAparato.setText(item[5]);
            }
        }
        // Builds the address by adding index 5 and then index 23 as lines after index 18 through
        // StringUtils.addLine.
        if (Company.isISL()) {
            if (item.length > 18) {
                String valor = item[18];
                valor = StringUtils.addLine(valor, item[5]);
                valor = StringUtils.addLine(valor, item[23]);
                domicilioAparato.setText(valor);
            }
        }

        // Default town from index 6. Later Company branches may replace or prefix it.
        poblacionAparato.setText(item[6]);

        // Prefixes index 29 to the town as "29 - 6".
        if (Company.isElevaris()) {
            if (AdapterUtils.hasRange(item, 29)) {
                poblacionAparato.setText(String.format("%s - %s", AdapterUtils.getStringfromArray(item, 29), AdapterUtils.getStringfromArray(item, 6)));
            }
        }

        // texto collects the lines for the info view. Each addition starts a new line only when
        // texto already has content, and the view is hidden at the end if nothing was added.
        if (info != null) {
            String texto = "";
            if (showDatosOt) {
                // Only the exact value "1" in index 11 marks the order as a priority.
                if (!StringUtils.isEmpty(item[11]) && Objects.equals(item[11], "1")) {
                    texto += "Prioritaria: " + "SI";
                }
                if (!StringUtils.isEmpty(item[12])) {
                    if (!StringUtils.isEmpty(texto)) {
                        texto += "\nFec. Inicio. Prevista: " + item[12];
                    } else {
                        texto += "Fec. Inicio. Prevista: " + item[12];
                    }
                }
                // Planned hours are left out for four Company flags, even with showDatosOt on.
                if (!StringUtils.isEmpty(item[13]) && !Company.isInmape() && !Company.isSerkiERP() && !Company.isNeuliftInmape() && !Company.isHerco()) {
                    if (!StringUtils.isEmpty(texto)) {
                        texto += "\nNº horas previstas: " + item[13];
                    } else {
                        texto += "Nº horas previstas: " + item[13];
                    }
                }
            }
            if (Company.isRamaseGa()) {
                if (!StringUtils.isEmpty(item[12])) {
                    if (!StringUtils.isEmpty(texto)) {
                        texto += "\nFec. Inicio. Prevista: " + item[12];
                    } else {
                        texto += "Fec. Inicio. Prevista: " + item[12];
                    }
                }
                // A value of "0" in index 19 is treated as having no planned execution time.
                if (!StringUtils.isEmpty(item[19]) && !StringUtils.isEquals(item[19], "0")) {
                    if (!StringUtils.isEmpty(texto)) {
                        texto += "\nTiempo Ejecución Previsto: " + item[19];
                    } else {
                        texto += "Tiempo Ejecución Previsto: " + item[19];
                    }
                }
            } else if (Company.isMaquinas()) {
                // The last three elements of the array are read as model, make and chassis,
                // whatever the row length. For example, a 33-element row uses indices 30, 31 and
                // 32; the planning date comes from index 12.
                texto = StringUtils.addLine(texto, String.format("Modelo: %s", item[item.length - 3]));
                texto = StringUtils.addLine(texto, String.format("Marca: %s", item[item.length - 2]));
                texto = StringUtils.addLine(texto, String.format("Bastidor: %s", item[item.length - 1]));
                texto = StringUtils.addLine(texto, "Fec. Planificación: " + item[12]);
            } else if (Company.isOctavio()) {
                // Contact, phone and mobile are read from the last three elements, and null is
                // shown as empty.
                texto = StringUtils.addLine(texto, String.format("Contacto: %s", item[item.length - 3] == null ? "" : item[item.length - 3]));
                texto = StringUtils.addLine(texto, String.format("Teléfono: %s", item[item.length - 2] == null ? "" : item[item.length - 2]));
                texto = StringUtils.addLine(texto, String.format("Móvil: %s", item[item.length - 1] == null ? "" : item[item.length - 1]));
            } else if (Company.isBaseRetec()) {
                // Here contact, phone and mobile come from the fixed indices 29 to 31, not from
                // the trailing elements used in the branch above.
                if (!Company.isRpaAutmatismos()) {
                    texto = StringUtils.addLine(texto, String.format("Contacto: %s", item[29] == null ? "" : item[29]));
                    texto = StringUtils.addLine(texto, String.format("Teléfono: %s", item[30] == null ? "" : item[30]));
                    if (!Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
                        texto = StringUtils.addLine(texto, String.format("Móvil: %s", item[31] == null ? "" : item[31]));
                    }
                    if (Company.isCatalanaGrup()) {
                        if (ordenTrabajo != null) {
                            texto = StringUtils.addLine(texto, String.format("Observaciones: %s", ordenTrabajo.getObservaciones() == null ? "" : ordenTrabajo.getObservaciones()));
                        }
                    }
                }

            } else if (Company.isSerki() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isElevabal()) {
                // Index 10 is shown as the work reference and index 29 as the ordered or received
                // material note, each only when non-empty.
                if (!StringUtils.isEmpty(item[10])) {
                    texto = StringUtils.addLine(texto, String.format("Ref. Obra O.T: %s", item[10]));
                }
                if (item.length > 29 && !StringUtils.isEmpty(item[29])) {
                    texto = StringUtils.addLine(texto, String.format("Material Pedido/Recibido: %s", item[29]));
                }
            } else if (Company.isNexoted()) {
                // Phone and model are read from the loaded order, and null parts are shown as
                // empty. Example: model code "M1" with a null description gives "M1 - ".
                texto = StringUtils.addLine(texto, "Teléfono: " + (ordenTrabajo.getTelefonoContacto() != null ? ordenTrabajo.getTelefonoContacto() : ""));
                texto = StringUtils.addLine(texto, (ordenTrabajo.getModeloCodigoOT() != null ? ordenTrabajo.getModeloCodigoOT() : "") + " - " + (ordenTrabajo.getModeloDescripcionOT() != null ? ordenTrabajo.getModeloDescripcionOT() : ""));
            }

            if (Company.isBcn()) {
                if (!StringUtils.isEmpty(item[10])) {
                    texto = StringUtils.addLine(texto, String.format("Ref. Obra O.T: %s", item[10]));
                }
            }

            // Observations come from index 22, with null shown as an empty value.
            if (Company.isPortesFernandez() || Company.isIntegramatic()) {
                texto = StringUtils.addLine(texto, String.format("Observaciones: %s", item[22] == null ? "" : item[22]));
            }
            if (Company.isABA() || Company.isReco()) {
                // The appliance type is appended, then phone, mobile and name from the first
                // Contacto returned for the appliance's client code. Each of those three is added
                // only when non-empty.
                if (AdapterUtils.getStringfromArray(item, 4) != null) {
                    Aparato aparato = DataContext.getAparatos().getByCodigoAparato(AdapterUtils.getStringfromArray(item, 4));

                    if (aparato != null && aparato.getTipoAparato() != null) {
                        texto += "Tipo de Aparato: " + aparato.getTipoAparato();
                    }
                    if (aparato != null && aparato.getCodigoCliente() != null) {
                        List<Contacto> contactos = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());
                        if (!contactos.isEmpty()) {
                            if (!StringUtils.isEmpty(contactos.get(0).getTelefono()) && contactos.get(0).getTelefono() != null)
                                texto += "\n" + "Tele\u0301fono: " + contactos.get(0).getTelefono();
                            if (!StringUtils.isEmpty(contactos.get(0).getTelefono2()) && contactos.get(0).getTelefono2() != null)
                                texto += "\n" + "Mo\u0301vil: " + contactos.get(0).getTelefono2();
                            if (!StringUtils.isEmpty(contactos.get(0).getNombre()) && contactos.get(0).getNombre() != null)
                                texto += "\n" + "Contacto: " + contactos.get(0).getNombre();
                        }
                    }
                }
            }
            // The active Card for the order id supplies the planned date, formatted as
            // year-month-day, and the planned time. A null date is printed as "-".
            if (Company.isRpaAutmatismos() && ordenTrabajo != null) {
                Card intervencion = DataContext.getCards().getActiveByEntityId(String.valueOf(ordenTrabajo.getIdOT()));
                if (intervencion != null) {
                    texto = texto + "\n" + "Planificado: ";
                    Date date = intervencion.getFecha();

                    if (date != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        texto = texto + "\n" + "Fecha: " + sdf.format(date);
                    } else {
                        texto = texto + "\n" + "Fecha: -";
                    }

                    texto = texto + "\n" + "Hora: " + intervencion.getHora();
                }
            }
            // A non-empty texto makes the view visible, with a yellow text colour for one Company
            // flag.
            if (!StringUtils.isEmpty(texto)) {
                info.setVisibility(View.VISIBLE);
                info.setText(texto);
                if (Company.isBaseRetec()) {
                    info.setTextColor(Color.YELLOW);
                }
            } else {
                info.setVisibility(View.GONE);
            }
        }
        // On the regular layout, the notes view repeats the contact lines, but reads them from the
        // last three elements of the array rather than from indices 29 to 31.
        if (Company.isBaseRetec() && resource == R.layout.engrases_row && notas != null) {

            String texto = "";
            texto = StringUtils.addLine(texto, String.format("Contacto: %s", item[item.length - 3] == null ? "" : item[item.length - 3]));
            texto = StringUtils.addLine(texto, String.format("Teléfono: %s", item[item.length - 2] == null ? "" : item[item.length - 2]));
            if (!Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
                texto = StringUtils.addLine(texto, String.format("Móvil: %s", item[item.length - 1] == null ? "" : item[item.length - 1]));
            }
            if (Company.isCatalanaGrup()) {
                if (ordenTrabajo != null) {
                    texto = StringUtils.addLine(texto, String.format("Observaciones: %s", ordenTrabajo.getObservaciones() == null ? "" : ordenTrabajo.getObservaciones()));
                }
            }
            if (!StringUtils.isEmpty(texto)) {
                notas.setVisibility(View.VISIBLE);
                notas.setText(texto);
            } else {
                notas.setVisibility(View.GONE);
            }
        }
        if (Company.isMoncayo() && infoEngrase != null) {
            if (item.length > 26 && !StringUtils.isEmpty(item[27])) {
                infoEngrase.setVisibility(View.VISIBLE);
                infoEngrase.setText(item[29]);
            }
        }
        // Hidden on every row whose layout contains it.
        if (ejercicioMes != null) {
            ejercicioMes.setVisibility(View.GONE);
        }

        // The appliance's own notes are shown when they are non-empty.
        if (Company.isBaseRetec() && notasAparatoEngrase != null) {
            if (item[4] != null) {
                Aparato aparato = DataContext.getAparatos().getByCodigoAparato(item[4]);
                if (aparato != null) {
                    if (!StringUtils.isEmpty(aparato.getNotas())) {
                        notasAparatoEngrase.setText(aparato.getNotas());
                        notasAparatoEngrase.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // The company line joins indices 33 and 34, each read only if the row is that long and
        // each passed through StringUtils.noNull. The separator view is shown along with it.
        if (Company.isCatalanaGrup()) {
            if (separador != null) {
                separador.setVisibility(View.VISIBLE);
            }
            TextView empresa = (TextView) mView.findViewById(R.id.empresa);
            if (empresa != null) {
                empresa.setVisibility(View.VISIBLE);
                String value = "Empresa:";
                if (item.length > 33) {
                    value += " " + StringUtils.noNull(item[33]);
                }
                if (item.length > 34) {
                    value += " " + StringUtils.noNull(item[34]);
                }
                empresa.setText(value);
            }
        }

        // Within the outer Company test, a row longer than 23 elements always takes index 23. The
        // inner chain runs only for shorter rows, tests further Company flags in order, and ends
        // by using index 10 or hiding the name.
        if (nombreAparato != null) {
            if (Company.isOctavio() || Company.isSorenEnergia() || Company.isEbyp() || Company.isAisdel() || Company.isBaseAisdel()) {
                if (item.length > 23) {
                    nombreAparato.setText(item[23]);
                }else if(Company.isCCMedico()){
                    if(resource==R.layout.engrases_pending_row)
                        nombreAparato.setText(item[19]);
                    else
                        nombreAparato.setText(item[15]);
                }else if(Company.isNexoted()){
                    if(AdapterUtils.hasValue(item,28)){
                        nombreAparato.setVisibility(View.VISIBLE);
                        nombreAparato.setText(item[28]);
                    }else{
                        nombreAparato.setVisibility(View.GONE);
                    }

                }else if(Company.isIberia()){
                    // nombreOt ends up showing index 22, because the second setText replaces the
                    // text taken from index 10.
                    nombreAparato.setText(item[18]);
                    domicilioAparato.setText(item[5]);
                    nombreOt.setVisibility(View.VISIBLE);
                    nombreOt.setText(String.format("%s \n", item[10]));
                    info.setVisibility(View.VISIBLE);
                    nombreOt.setText(String.format("%s \n", item[22]));
                }else if(Company.isJaDelCampo()){
                    if(AdapterUtils.hasValue(item,11)){
                        nombreAparato.setVisibility(View.VISIBLE);
                        nombreAparato.setText(item[11]);
                    }
                }else if(AdapterUtils.hasValue(item,10)){
                    nombreAparato.setText(item[10]);
                }else {
                    nombreAparato.setVisibility(View.GONE);
                }
            }
            // This check sits outside the chain above and is evaluated independently of it.
            if(Company.isEC()&&item.length>23)
                nombreAparato.setText(item[23]);
        }

        if(Company.isSeguri()){
            nombreAparato.setVisibility(View.VISIBLE);
            nombreAparato.setText(item[18]);
        }

        // Index 1 equal to "-1" means the row is not recovered. The marker is hidden, or for one
        // Company the whole row turns black instead of yellow.
        if (showRecuperado) {
            View recuperado = mView.findViewById(R.id.recuperado);
            if (recuperado != null) {
                if (Company.isISL()) {
                    if (StringUtils.isEquals("-1", item[1])) {
                        mView.setBackgroundColor(Color.BLACK);
                    } else
                        mView.setBackgroundColor(Color.YELLOW);
                } else {
                    if (StringUtils.isEquals("-1", item[1])) {
                        recuperado.setVisibility(View.GONE);
                    } else {
                        recuperado.setVisibility(View.VISIBLE);
                    }
                }
                // A pause flag of "1" shows pausado and hides recuperado, so paused takes
                // precedence over recovered.
                if (item.length > 32 && Company.isBaseRetec()) {
                    View pausado = mView.findViewById(R.id.pausado);
                    if (pausado != null) {
                        if (item[32] != null && item[32].equals("1")) {
                            pausado.setVisibility(View.VISIBLE);
                            recuperado.setVisibility(View.GONE);
                        } else {
                            pausado.setVisibility(View.GONE);
                        }
                    }
                }
                if (item.length > 29 && Company.isMalift()) {
                    View pausado = mView.findViewById(R.id.pausado);
                    if (pausado != null) {
                        if (item[29] != null && item[29].equals("1")) {
                            pausado.setVisibility(View.VISIBLE);
                            recuperado.setVisibility(View.GONE);
                        } else {
                            pausado.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        // Layouts without a referencia view pack rae and reference into one line. It reads "RAE: 7
        // 8" when index 7 is set, and shows index 8 alone otherwise.
        if (referencia == null) {
            if(!StringUtils.isEmpty(item[7]))
                rae.setText(String.format("RAE: %s  %s", item[7], item[8]));
            else
                rae.setText(item[8]);
        } else {
            // rae is hidden for three Company flags even when index 7 has a value.
            if (!StringUtils.isEmpty(item[7]) && !Company.isAscentec() && !Company.isIberoascensores() && !Company.isCCMedico()) {
                rae.setText(String.format("RAE: %s", item[7]));
                rae.setVisibility(View.VISIBLE);
            } else {
                rae.setText(null);
                rae.setVisibility(View.GONE);
            }
            if (AdapterUtils.hasValue(item, 8)) {
                referencia.setText(String.format("Ref: %s", item[8]));
                referencia.setVisibility(View.VISIBLE);
            } else {
                referencia.setVisibility(View.GONE);
            }

            // The part number comes from index 10 and is hidden when that index is null.
            TextView numeroParteDorderel = (TextView) mView.findViewById(R.id.num_parte_dorderel);

            if(numeroParteDorderel != null) {
                if(item[10] != null) {
                    numeroParteDorderel.setVisibility(View.VISIBLE);
                    numeroParteDorderel.setText(String.format("Nº Parte: %s", item[10]));
                } else {
                    numeroParteDorderel.setVisibility(View.GONE);
                }
            }
        }

        // Replaces the code line with index 8 after everything above has run.
        if(Company.isDuplex()){
            referencia.setVisibility(View.GONE);
            codigoAparato.setText(item[8]);
        }

        if (Company.isCardener()) {
            if (situacion != null) {
                situacion.setVisibility(View.VISIBLE);
                situacion.setText("Fecha Fin Prev.: " + StringUtils.getStringDate(ordenTrabajo.getFechaFinPrevista(), ""));
            }
        }

        // Notes come from index 24 and are hidden when it is empty.
        if (notas != null && Company.isVertitec() && item.length > 24) {
            String nota = item[24];
            if (!StringUtils.isEmpty(nota)) {
                notas.setText(nota);
                notas.setVisibility(View.VISIBLE);
            } else {
                notas.setVisibility(View.GONE);
            }
        }

        if (Company.isAbelift()) {
            rae.setText(String.format("RAE: %s \nFecha Máxima: %s", item[7], StringUtils.getStringDate(ordenTrabajo.getFechaMaxima(), "")));
        }

        // Appliance services are stored with | separators, and each part becomes one line; for
        // example, "A|B" is shown on two lines.
        if (notas != null && (Company.isBidea() || Company.isMalift() || Company.isMitopu())) {
            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(item[4]);

            if (aparato != null) {
                if (!StringUtils.isEmpty(aparato.getServicios())) {
                    notas.setText(aparato.getServicios().replace("|", "\n"));
                    notas.setVisibility(View.VISIBLE);
                }
            }
        }

        if (contrato != null) {
            contrato.setVisibility(View.GONE);
        }

        if(Company.isISL()){
            rae.setVisibility(View.GONE);
        }

        // Overrides any rae text set above with indices 16 and 17, the same fields the filter
        // searches in this mode.
        if (showInfoPuerta) {
            rae.setText(String.format("Comercial: %s - %s", item[16], item[17]));
        }

        // On the pending layout, these flags show index 25 as the observations.
        if ((Company.isVertitec() || Company.isBidea() || Company.isBaseRetec() || Company.isAlapontSL()) &&
                resource == R.layout.engrases_pending_row) {
            observacionesPDA.setText(item[25]);
            observacionesPDA.setVisibility(View.VISIBLE);
        }

        if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
            observacionesPDA.setText(String.format("Observaciones: %s", item[22] != null ? item[22] : ""));
            observacionesPDA.setVisibility(View.VISIBLE);
        }

        // A non-null index 18 replaces the address.
        if (Company.isTeide() && item.length >= 18) {
            String txtObservaciones = item[18];
            if (txtObservaciones != null && domicilioAparato != null) {
                domicilioAparato.setText(txtObservaciones);
            }
        }

        // On the pending layout, town, name and address are remapped to indices 21, 18 and 20.
        if ((Company.isOctavio() || Company.isAisdel() || Company.isBaseAisdel()) && resource == R.layout.engrases_pending_row) {
            poblacionAparato.setText(item[21]);
            nombreAparato.setText(item[18]);
            domicilioAparato.setText(item[20]);
        }

        if (Company.isGta() && resource == R.layout.engrases_pending_row) {
            poblacionAparato.setText(item[21]);
            nombreAparato.setText(item[18]);
            domicilioAparato.setText(item[20]);
        }

        if (Company.isAsvall() && resource == R.layout.engrases_pending_row) {
            if (item.length >= 27) {
                String observacionesAsvall = item[27];
                if (observacionesAsvall != null) {
                    referencia.setText(String.format("Descripción presupuesto: %s", observacionesAsvall));
                }
            }
        }

        // An index 27 equal to "1" replaces the reference with a red, centred notice that the
        // order is finished.
        if (Company.isCamprubi() && item.length > 26 && StringUtils.isEquals(item[27], "1")) {
            referencia.setText("***Marcada como finalizada***");
            referencia.setTextColor(Color.RED);
            referencia.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // Appends the door type to the reference text already set above.
        if (Company.isAPM() && referencia != null) {
            if (item.length > 29 && !StringUtils.isEmpty(item[29])) {
                referencia.setText(String.format("%s\nTipo de puerta: %s", referencia.getText(), item[29]));
            }
            if (item.length > 29 && !StringUtils.isEmpty(item[30])) {
                fechaPrevista.setText(item[30]);
                fechaPrevista.setVisibility(View.VISIBLE);
            }
        }

        // The contract index depends on the layout. Pending rows use 29, or 30 for one flag;
        // regular rows use 11.
        if (Company.isValida() || Company.isAscentec() || Company.isIberoascensores() || Company.isDelval() || Company.isPrim()) {
            if (contrato != null && resource == R.layout.engrases_pending_row) {
                if (item.length > (Company.isAscentec() ? 30 : 29) && !StringUtils.isEmpty(item[29])) {
                    contrato.setVisibility(View.VISIBLE);
                    contrato.setText(String.format("\nContrato: %s", item[Company.isAscentec() ? 30 : 29]));
                }
            }
            if (contrato != null && resource == R.layout.engrases_row) {
                if (item.length > 10 && !StringUtils.isEmpty(item[11])) {
                    contrato.setVisibility(View.VISIBLE);
                    contrato.setText(String.format("\nContrato: %s", item[11]));
                }
            }

        }

        // A value of "0" in index 29 means there is no estimate and is skipped.
        if (Company.isElevan() && info != null && resource == R.layout.engrases_pending_row) {
            if (item.length > 29 && !StringUtils.isEquals(item[29], "0")) {
                info.setVisibility(View.VISIBLE);
                info.setText(String.format("\nHoras Totales Estimadas: %s", item[29]));
            }
        }

        // On the pending layout, the name shows index 5 and the planned date view shows index 4.
        if (Company.isExtinsa() && resource == R.layout.engrases_pending_row) {
            nombreAparato.setVisibility(View.VISIBLE);
            fechaPrevista.setVisibility(View.VISIBLE);
            nombreAparato.setText(item[5]);
            fechaPrevista.setText(item[4]);
        }
        // Reads back the texts already set on the address and town views, so it has to run after
        // they are filled. Example: address "C/ X", town "T", item[4]="A1" give town "C/ X\nT" and
        // address "C/ X - A1".
        if (Company.isExtinsa() && resource == R.layout.engrases_row) {
            poblacionAparato.setText(String.format("%s\n%s", domicilioAparato.getText(), poblacionAparato.getText()));
            domicilioAparato.setText(String.format("%s - %s", domicilioAparato.getText(), item[4]));
            rae.setVisibility(View.GONE);
        }
        // On the pending layout, a non-empty index 29 replaces the code line and index 30 replaces
        // the name.
        if (Company.isGta() && resource == R.layout.engrases_pending_row) {
            if (item.length > 28 && !StringUtils.isEmpty(item[29])) {
                codigoAparato.setText(item[29]);
            }
            if (item.length > 30 && !StringUtils.isEmpty(item[30])) {
                nombreAparato.setText(item[30]);
            }
            nombreAparato.setVisibility(View.VISIBLE);
        }
        // On the regular layout, the code comes from index 11, and the address from index 12 with
        // index 13 on a following line.
        if (Company.isGta() && resource == R.layout.engrases_row) {
            if (item.length > 10 && !StringUtils.isEmpty(item[11])) {
                codigoAparato.setText(item[11]);
            }
            if (item.length > 11 && !StringUtils.isEmpty(item[12])) {
                domicilioAparato.setText(item[12]);
            }
            if (item.length > 12 && !StringUtils.isEmpty(item[13])) {
                domicilioAparato.setText(String.format("%s\n%s", domicilioAparato.getText(), item[13]));
            }
        }
        // For rows longer than 27 elements, the address becomes "27 - 18".
        if (Company.isBaseRetec() && item.length > 27) {
            domicilioAparato.setText(String.format("%s - %s", item[27], item[18]));

        }
        if (Company.isRpaAutmatismos()) {
            domicilioAparato.setTextColor(Color.YELLOW);
        }
        // The text built earlier for codigoAparato moves into numOT, and index 4 then takes its
        // place. That is why this block has to follow the code-line logic above.
        if (Company.isBataller() && resource == R.layout.ots_pending_row_bataller) {
            TextView numOt = (TextView)mView.findViewById(R.id.numOT);
            numOt.setText(codigoAparato.getText().toString());
            codigoAparato.setText(item[4]);
            nombreAparato.setText(item[23]);
            if(!StringUtils.isEmpty(item[10])){
                contrato.setVisibility(View.VISIBLE);
                contrato.setText(item[10]);
            }
            if(item.length > 21 && !StringUtils.isEmpty(item[22])){
                TextView numeroPresupuesto = (TextView)mView.findViewById(R.id.numero_presupuesto);
                if(numeroPresupuesto != null){
                    numeroPresupuesto.setText(String.format("Observaciones: %s", item[22]));
                }
            }
            if(item.length > 11 && !StringUtils.isEmpty(item[12])){
                fechaPrevista.setVisibility(View.VISIBLE);
                fechaPrevista.setText(item[12]);
            }
            if(item.length > 28 && !StringUtils.isEmpty(item[29])){
                TextView fechaPrevistaFin = (TextView)mView.findViewById(R.id.fecha_prevista_fin);
                fechaPrevistaFin.setVisibility(View.VISIBLE);
                fechaPrevistaFin.setText(item[29]);
            }
        }
        if(Company.isExcel()&&resource == R.layout.engrases_pending_row){
            if(rae!=null&&item.length>28 && !StringUtils.isEmpty(item[29])){
                rae.setText(String.format("%s\nFecha fin prevista: %s", rae.getText(), DateFormat.format("dd/MM/yyyyy", StringUtils.parseDate(item[29]))));
            }
            if(item.length>30 && item[30] != null && !item[30].trim().isEmpty()){
                // Index 30 is a day count. Values 0 to 4 turn the row red, 5 to 14 turn it yellow,
                // and negative values or 15 and above leave it as it is. For example, "3" first
                // sets yellow and then red, and a non-numeric value is swallowed by the catch.
                try{
                    int days = Integer.parseInt(item[30]);
                    if(days>=0 && days<15){
                        mView.setBackgroundColor(Color.YELLOW);
                        if(days<5){
                            mView.setBackgroundColor(Color.RED);
                        }
                    }
                }catch (Exception e){

                }
            }
        }
        if(Company.isOmegaCanarias()&&item.length>17){
            nombreAparato.setText(item[18]);
            nombreAparato.setVisibility(View.VISIBLE);
        }

        // For this flag, planned date and reference are hidden, but the reference is hidden only
        // when the planned date view exists.
        if (Company.isBaseRetec()) {
            if(fechaPrevista!=null) {
                fechaPrevista.setVisibility(View.GONE);
                if(referencia!=null) {
                    referencia.setVisibility(View.GONE);
                }
            }
        }
        // Builds on the name text already set by earlier branches, adding order type, commercial
        // name and business line on new lines. For example, type "A" adds "Avería".
        if (Company.isGta()&&ordenTrabajo!=null && this.resource == R.layout.engrases_pending_row) {
            StringBuilder builder = new StringBuilder(nombreAparato.getText());
            if(ordenTrabajo.getTipoOt()!=null) {
                builder.append("\n");
                builder.append(parseTipoOtGTA(ordenTrabajo.getTipoOt()));
            }
            if(ordenTrabajo.getNombreComercial()!=null) {
                builder.append("\n");
                builder.append(ordenTrabajo.getNombreComercial());
            }
            if(ordenTrabajo.getNegocio()!=null) {
                builder.append("\n");
                builder.append(ordenTrabajo.getNegocio());
            }
            nombreAparato.setText(builder.toString());
        }
        // The appliance's stored name replaces any name set earlier.
        if(Company.isExcelsior()&&nombreAparato!=null) {
            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(item[4]);
            if(aparato!=null) {
                nombreAparato.setText(aparato.getNombreAparato());
            }
        }
        if(Company.isOBL()){
            rae.setVisibility(View.GONE);
        }
        // The text is set even when the maximum date is null, but the view is hidden in that case.
        if(Company.isElite()&&ordenTrabajo!=null&&fechaMaximaOT!=null){
            String valor = "Fecha Máxima: "+StringUtils.getStringDate(ordenTrabajo.getFechaMaxima());
            fechaMaximaOT.setVisibility(ordenTrabajo.getFechaMaxima()!=null?View.VISIBLE:View.GONE);
            fechaMaximaOT.setTextColor(Color.RED);
            fechaMaximaOT.setText(valor);
        }
        // Index 29 is parsed as a date and reformatted through StringUtils before being shown.
        if(Company.isInel()){
            if(item.length > 29 && item[29] != null) {
                fechaMaximaOT.setVisibility(View.VISIBLE);
                fechaMaximaOT.setText(String.format("Fecha máxima: %s", StringUtils.getStringDate(StringUtils.parseDate(item[29]))));
            }
        }
        if(Company.isPlamber()&&fechaMaximaOT!=null&&ordenTrabajo.getFechaMaxima()!=null) {
            fechaMaximaOT.setVisibility(View.VISIBLE);
            fechaMaximaOT.setText(String.format("Fecha Fin Prev.: %s", StringUtils.getStringDate(ordenTrabajo.getFechaMaxima())));
        }
        // Example: item[30]="N" and item[29]="2" give "\nZona: N 2", so the text begins with a
        // newline.
        if(Company.isCisan() && zonaCisan != null){
            StringBuilder texto = new StringBuilder();
            if(item.length>30){
                if(item[30] != null){
                    texto.append("\nZona: ");
                    texto.append(item[30]);
                }
                if(item[29] != null){
                    texto.append(" ");
                    texto.append(item[29]);
                }
                zonaCisan.setVisibility(View.VISIBLE);
                zonaCisan.setText(texto);
            }
        }
        return mView;
    }

    /**
     * Maps one-letter order types to labels. Any other code is returned as is, and null becomes an
     * empty string.
     */
    private String parseTipoOtGTA(String tipoOt) {
        if(tipoOt==null) {
            return "";
        }
        switch(tipoOt) {
            case "M": return "Mantenimiento";
            case "I": return "Instalación";
            case "P": return "Periódica";
            case "A": return "Avería";
            default: return tipoOt;
        }
    }

    /**
     * The same filter instance is returned on every call after the first.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new LineaEngrasesFilter();
        }
        return filter;
    }

    /**
     * Under android.widget.Filter, performFiltering runs on a worker thread and publishResults on
     * the UI thread, so subItems is replaced only on the UI thread.
     */
    private class LineaEngrasesFilter extends Filter {

        /**
         * For one Company flag, every non-empty field is joined with a leading comma, so any
         * column can match; for example, {"1", null, "x"} gives ",1,x". Otherwise a fixed set of
         * columns is joined.
         */
        private String getInfo(String[] item) {
            if(Company.isGta()) {
                StringBuilder update = new StringBuilder();
                for (String s : item) {
                    if(!StringUtils.isEmpty(s)) {
                        update.append(",");
                        update.append(s);
                    }
                }
                return update.toString();
            }
            // Each guard tests that the row is long enough for the index it reads: length > 10
            // guards item[10], length > 28 guards item[28].
            StringBuilder info = new StringBuilder(item[5] + "," + item[6] + "," + item[4] + "," + item[7] + "," + item[8] +
                    "," + (item.length > 10 ? StringUtils.noNull(item[10]) : " ") +
                    "," + (item.length > 14 ? StringUtils.noNull(item[14]) : " ") +
                    "," + (item.length > 18 ? StringUtils.noNull(item[18]) : " ") +
                    "," + (item.length > 20 ? StringUtils.noNull(item[20]) : " ") +
                    "," + (item.length > 21 ? StringUtils.noNull(item[21]) : " ") +
                    "," + (item.length > 28 ? StringUtils.noNull(item[28]) : " "));
            // In this mode the search string is replaced by a shorter field set, so the appliance
            // code at index 4 is no longer searched.
            if (showInfoPuerta) {
                info = new StringBuilder(item[5] + "," + item[6] + "," + item[7] + "," + item[8] + "," + item[16] + "," + item[17]);
            }
            return info.toString();
        }

        /**
         * A row matches when its search string, lowercased, contains the lowercased constraint.
         * Matches keep their order from allItems. A null or empty constraint returns allItems
         * itself, which restores the full list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<String[]> allList = new ArrayList<>();
            if (constraint != null && !constraint.toString().isEmpty()) {
                constraint = constraint.toString().toLowerCase();
                for (String[] item : allItems) {
                    // For this flag, rows of 28 elements or fewer are never matched, and indices
                    // 29 and 30 are searched in addition to the joined string.
                    if(Company.isCisan()){
                        if(item.length>28){
                            if(getInfo(item).toLowerCase().contains(constraint)
                                    || (item[29] != null && item[29].toLowerCase().contains(constraint))
                                    || (item[30] != null && item[30].toLowerCase().contains(constraint))){
                                allList.add(item);
                            }
                        }
                    }else {
                        if (getInfo(item).toLowerCase().contains(constraint)) {
                            allList.add(item);
                        } else if (Company.isCatalanaGrup() && (item[33] != null && item[33].toLowerCase().contains(constraint) || item[34] != null && item[34].toLowerCase().contains(constraint))) {
                            allList.add(item);
                        }
                    }
                }
                results.values = allList;
                results.count = allList.size();
            } else {
                // Synchronizes on allItems while reading its size, so other code that locks the
                // list cannot run in the middle of this read.
                synchronized (allItems) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            }
            return results;
        }

        /**
         * Swaps in the result list and tells attached views to redraw. From then on, getCount and
         * getItem read the new list.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            subItems = (List<String[]>) results.values;
            notifyDataSetChanged();
        }
    }

}
