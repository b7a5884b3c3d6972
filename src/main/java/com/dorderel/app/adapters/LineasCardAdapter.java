/*
 * Builds each row of a list of Card items, filling a title, a date line and up to six more text
 * lines from the card and from records looked up in DataContext: aparato, aviso, engrase, orden de
 * trabajo and cliente. getView first resets the recycled row. It then builds two working strings,
 * lin3Text and lin4Text, through branches chosen by the Company predicates, and writes them to the
 * fourth and fifth text views near the end. Order matters: later steps overwrite or extend what
 * earlier ones set, and the closing BaseRetec/Bahia block rewrites most lines and forces them
 * visible.
 */
package com.dorderel.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Card;
import com.dorderel.models.Cliente;
import com.dorderel.models.Engrase;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class LineasCardAdapter extends ArrayAdapter<Card> {
    /**
     * Layout id inflated for rows that Android does not hand back for reuse.
     */
    private final int resource;

    public LineasCardAdapter(Context context, int resource, List<Card> data) {
        super(context, resource, data);
        this.resource = resource;
    }

    /**
     * A recycled row keeps the background colour and visibility left by the card it showed before,
     * so the row colour and the eighth line are reset before each card is drawn.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Card line = getItem(position);

        // Only a null convertView is inflated; otherwise the previous row is reused, which is why
        // every text, visibility and colour below must be set on each call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resource, null);
        }

        // The variables are offset by one from their ids: lin1 is the title (entity_name), lin2
        // uses R.id.lin1, and so on up to lin8 on R.id.lin7.
        TextView lin1 = (TextView) row.findViewById(R.id.entity_name);
        TextView lin2 = (TextView) row.findViewById(R.id.lin1);
        TextView lin3 = (TextView) row.findViewById(R.id.lin2);
        TextView lin4 = (TextView) row.findViewById(R.id.lin3);
        TextView lin5 = (TextView) row.findViewById(R.id.lin4);
        TextView lin6 = (TextView) row.findViewById(R.id.lin5);
        TextView lin7 = (TextView) row.findViewById(R.id.lin6);
        TextView lin8 = (TextView) row.findViewById(R.id.lin7);

        String entityName = line.getEntityName();

        // lin7 only has its text cleared here; its visibility is decided later by the asistencia
        // check.
        lin7.setText("");         // Empieza vacío.
        lin8.setText("");
        lin8.setVisibility(View.GONE);

        // The Card itself is renamed, not just the local copy, so the item keeps "Tarea" after
        // this call and later reads of line.getEntityName() see a non-empty name for these three
        // companies.
        if ((Company.isPadilla() || Company.isKarbar() || Company.isReincar()) && StringUtils.isEmpty(entityName)) {
            line.setEntityName("Tarea");
            entityName = "Tarea";
        }

        // Title rule: "OT" shows as "Obra" only for this company, "Engrase" always shows as "Mto.
        // Preventivo", and any other name is shown as stored. The OT title may still be replaced
        // below by the order type.
        if (Company.isIsArquitecturaysentido() && StringUtils.isEquals(entityName, "OT")) {
            lin1.setText("Obra");
        } else {
            if (StringUtils.isEquals(entityName, "Engrase")) {
                lin1.setText("Mto. Preventivo");
            } else {
                lin1.setText(line.getEntityName());
            }
        }

        // fecha feeds lin2; the Octavio and Duplex steps further down may append more lines to it.
        String fecha = "Fecha: " + DateFormat.format("dd/MM/yyyy", line.getFecha());
        if (line.getHora() != null) fecha += " Hora: " + line.getHora();
        // lin4Text ends up in lin5 and lin3Text in lin4. lin3Text has no initial value, so each
        // branch below must assign it on every path or the method does not compile.
        String lin4Text = line.getDescripcion();
        // Stays null unless the four-company branch finds the notice; the warning added to lin5 at
        // the end depends on it.
        Aviso aviso = null;
        // ap is null when no aparato matches the card, and each use of it below is guarded by a
        // null check.
        Aparato ap = DataContext.getAparatos().getByCodigoAparato(line.getAparatoId());
        String lin3Text;
        if (Company.isPadilla() || Company.isManinter() || Company.isKarbar() || Company.isReincar()) {
            // These four companies start from black so that a yellow left in a recycled row by a
            // paused item is cleared; for other companies this method sets no row colour.
            row.setBackgroundColor(ContextCompat.getColor(DorderelApplication.getAppContext(), R.color.black));
            if (StringUtils.isEquals(entityName, "Aviso")) {
                aviso = DataContext.getAvisos().getByNumAviso(line.getReferencia(), null);
                // For notices the description is replaced by the reference. Padilla, Karbar and
                // Reincar get the description appended again near the end; Maninter shows only the
                // reference and the notice date.
                lin4Text = line.getReferencia();
                // The row colour is changed here only when the notice exists; otherwise it keeps
                // the colour reset above.
                if (aviso != null) {    // Color en pausado.
                    if (aviso.isPausado()) {
                        row.setBackgroundColor(ContextCompat.getColor(DorderelApplication.getAppContext(), R.color.yellow));
                    } else {
                        row.setBackgroundColor(ContextCompat.getColor(DorderelApplication.getAppContext(), R.color.black));
                    }
                    // The notice date is added only when the notice exists, after the reference
                    // and a space.
                    lin4Text += " " + StringUtils.getStringDate(aviso.getFechaAviso());
                }
            }

            if (StringUtils.isEquals(entityName, "Engrase")) {
                // Maninter only adds the next date and the aparato info; the paused check below is
                // skipped, so its row stays black.
                if (Company.isManinter()) {
                    if (ap != null) {
                        if (ap.getFechaProximoEngrase() != null) {
                            lin4Text += " " + StringUtils.getStringDate(ap.getFechaProximoEngrase());
                        }
                        // Inside this branch !Company.isManinter() is always false, so getInfo
                        // receives false as its second argument.
                        lin4Text = StringUtils.addLine(lin4Text, ap.getInfo(true, !Company.isManinter(), false));
                    }
                } else {
                    if (ap != null) {
                        if (ap.getFechaProximoEngrase() != null) {
                            lin4Text += " " + StringUtils.getStringDate(ap.getFechaProximoEngrase());
                        }
                        lin4Text = StringUtils.addLine(lin4Text, ap.getInfo(true, !(Company.isPadilla() || Company.isKarbar() || Company.isReincar()), false));
                    }
                    // The entity id must be an integer string; Integer.parseInt throws
                    // NumberFormatException otherwise, and nothing here catches it.
                    Engrase engrase = DataContext.getEngrases().getByIdEngrase(Integer.parseInt(line.getEntityId()));
                    if (engrase != null) {
                        if (engrase.isPausado()) {
                            row.setBackgroundColor(ContextCompat.getColor(DorderelApplication.getAppContext(), R.color.yellow));
                        } else {
                            row.setBackgroundColor(ContextCompat.getColor(DorderelApplication.getAppContext(), R.color.black));
                        }
                    } else {
                        row.setBackgroundColor(ContextCompat.getColor(DorderelApplication.getAppContext(), R.color.black));    // Para que no se pinte todo de amarillo.
                    }
                }
                // Engrase cards in this branch never get a client line.
                lin3Text = null;
            } else {
                if (ap != null) {
                    lin4Text = StringUtils.addLine(lin4Text, ap.getInfo(true, !(Company.isPadilla() || Company.isKarbar() || Company.isReincar()), false));
                    // Of the four companies only Maninter reaches the client line here; the other
                    // three get none.
                    if (!(Company.isPadilla() || Company.isKarbar() || Company.isReincar())) {
                        lin3Text = "Cliente: " + ap.getCodigoCliente() + " " + ap.getNombreCliente();      // Solo para los que tienen aparato.
                    } else {
                        lin3Text = null;
                    }
                    if (StringUtils.isEquals(entityName, "Engrase") && !StringUtils.isEmpty(ap.getRevmesanu())) {
                        String mesRaMesAnu = "";
                        switch (ap.getRevmesanu()) {
                            case "1":
                                mesRaMesAnu = "Enero";
                                break;
                            case "2":
                                mesRaMesAnu = "Febrero";
                                break;
                            case "3":
                                mesRaMesAnu = "Marzo";
                                break;
                            case "4":
                                mesRaMesAnu = "Abril";
                                break;
                            case "5":
                                mesRaMesAnu = "Mayo";
                                break;
                            case "6":
                                mesRaMesAnu = "Junio";
                                break;
                            case "7":
                                mesRaMesAnu = "Julio";
                                break;
                            case "8":
                                mesRaMesAnu = "Agosto";
                                break;
                            case "9":
                                mesRaMesAnu = "Septiembre";
                                break;
                            case "10":
                                mesRaMesAnu = "Octubre";
                                break;
                            case "11":
                                mesRaMesAnu = "Noviembre";
                                break;
                            case "12":
                                mesRaMesAnu = "Diciembre";
                                break;
                            default:
                                mesRaMesAnu = ap.getRevmesanu();
                                break;
                        }
                        lin4Text = StringUtils.addLine(lin4Text, "Mes Revisi\u00f3n Anual: " + mesRaMesAnu);
                    }
                } else if (Company.isOctavio() && line.getClienteId() != null) {
                    Cliente cli = DataContext.getClientes().getById(line.getClienteId());
                    if (cli != null) {
                        lin3Text = "Cliente: " + cli.getCodigo() + " " + cli.getNombre();
                    } else {
                        lin3Text = null;
                    }
                } else {
                    lin3Text = null;
                }
            }
        } else {
            // Companies outside the four share the same aparato and client rules, and only here
            // can an Engrase card add its annual review month.
            if (ap != null) {
                lin4Text = StringUtils.addLine(lin4Text, ap.getInfo(true, !(Company.isPadilla() || Company.isKarbar() || Company.isReincar()), false));
                if (!(Company.isPadilla() || Company.isKarbar() || Company.isReincar())) {
                    lin3Text = "Cliente: " + ap.getCodigoCliente() + " " + ap.getNombreCliente();      // Solo para los que tienen aparato.
                } else {
                    lin3Text = null;
                }
                // Maps the review month "1" to "12" to a Spanish month name, e.g. "3" gives
                // "Marzo"; any other value, such as "13", is shown unchanged.
                if (StringUtils.isEquals(entityName, "Engrase") && !StringUtils.isEmpty(ap.getRevmesanu())) {
                    String mesRaMesAnu = "";
                    switch (ap.getRevmesanu()) {
                        case "1":
                            mesRaMesAnu = "Enero";
                            break;
                        case "2":
                            mesRaMesAnu = "Febrero";
                            break;
                        case "3":
                            mesRaMesAnu = "Marzo";
                            break;
                        case "4":
                            mesRaMesAnu = "Abril";
                            break;
                        case "5":
                            mesRaMesAnu = "Mayo";
                            break;
                        case "6":
                            mesRaMesAnu = "Junio";
                            break;
                        case "7":
                            mesRaMesAnu = "Julio";
                            break;
                        case "8":
                            mesRaMesAnu = "Agosto";
                            break;
                        case "9":
                            mesRaMesAnu = "Septiembre";
                            break;
                        case "10":
                            mesRaMesAnu = "Octubre";
                            break;
                        case "11":
                            mesRaMesAnu = "Noviembre";
                            break;
                        case "12":
                            mesRaMesAnu = "Diciembre";
                            break;
                        default:
                            mesRaMesAnu = ap.getRevmesanu();
                            break;
                    }
                    lin4Text = StringUtils.addLine(lin4Text, "Mes Revisi\u00f3n Anual: " + mesRaMesAnu);
                }
            } else if (Company.isOctavio() && line.getClienteId() != null) {
                Cliente cli = DataContext.getClientes().getById(line.getClienteId());
                if (cli != null) {
                    lin3Text = "Cliente: " + cli.getCodigo() + " " + cli.getNombre();
                } else {
                    lin3Text = null;
                }
            } else {
                lin3Text = null;
            }
        }

        // OT cards parse the entity id with the same integer precondition as Engrase; when no
        // order is found the texts built above stay as they are.
        if (StringUtils.isEquals(entityName, "OT")) {
            OrdenTrabajo ot = DataContext.getOrdenesTrabajo().getByIdOrdenTrabajo(Integer.parseInt(line.getEntityId()));
            if (ot != null) {
                if (Company.isBaseQualityDoors()) {
                    if (Company.isManinter()) {
                        // Maninter replaces the whole lin5 text with the order info, dropping the
                        // description and aparato info added above; the client line is cleared
                        // only when that info is non-empty.
                        lin4Text = StringUtils.addLine("", ot.getInfo());
                        if (!StringUtils.isEmpty(lin4Text)) {
                            lin3Text = null;
                        }
                        // The title follows the order type: MA, RE and MO each get their own
                        // title, and any other code or a null type keeps the title chosen above.
                        if (ot.getTipoOt() != null) {
                            if (ot.getTipoOt().equals("MA")) {
                                lin1.setText("OT de Mantenimiento");
                            } else if (ot.getTipoOt().equals("RE")) {
                                lin1.setText("OT de Reparaci\u00f3n");
                            } else if (ot.getTipoOt().equals("MO")) {
                                lin1.setText("OT de Proyecto");
                            }
                        }
                    } else if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
                        // Same text rule as Maninter, plus the row colour taken from the paused
                        // state of the order.
                        lin4Text = StringUtils.addLine("", ot.getInfo());
                        if (!StringUtils.isEmpty(lin4Text)) {
                            lin3Text = null;
                        }
                        if (ot.isPausado()) {
                            row.setBackgroundColor(ContextCompat.getColor(DorderelApplication.getAppContext(), R.color.yellow));
                        } else {
                            row.setBackgroundColor(ContextCompat.getColor(DorderelApplication.getAppContext(), R.color.black));
                        }
                    } else {
                        // Other companies in this group keep the text built above and append the
                        // contact person and up to two phone numbers, each on its own line,
                        // skipping empty ones.
                        if (!StringUtils.isEmpty(ot.getPerCon())) {
                            lin4Text = StringUtils.addLine(lin4Text, ot.getPerCon());
                        }
                        if (!StringUtils.isEmpty(ot.getTelefonoContacto())) {
                            lin4Text = StringUtils.addLine(lin4Text, "Tel. " + ot.getTelefonoContacto());
                        }
                        if (!StringUtils.isEmpty(ot.getTelefonoContacto2())) {
                            lin4Text = StringUtils.addLine(lin4Text, "Tel2. " + ot.getTelefonoContacto2());
                        }
                    }
                } else {
                    // Outside BaseQualityDoors the order's aparato info is appended, and the
                    // order's client replaces any client line from the aparato, but only when the
                    // order has a client code.
                    lin4Text = StringUtils.addLine(lin4Text, ot.getInfoAparato());
                    if (!StringUtils.isEmpty(ot.getCodigoCliente())) {
                        lin3Text = "Cliente: " + ot.getCodigoCliente() + " " + ot.getNombreCliente();              // Solo para los que tienen aparato.
                    }

                    if (Company.isBaseQualityDoors()) {
                        if (!StringUtils.isEmpty(ot.getPerCon())) {
                            lin4Text = StringUtils.addLine(lin4Text, ot.getPerCon());
                        }
                        if (!StringUtils.isEmpty(ot.getTelefonoContacto())) {
                            lin4Text = StringUtils.addLine(lin4Text, "Tel. " + ot.getTelefonoContacto());
                        }
                        if (!StringUtils.isEmpty(ot.getTelefonoContacto2())) {
                            lin4Text = StringUtils.addLine(lin4Text, "Tel2. " + ot.getTelefonoContacto2());
                        }
                    }
                }
            }
        }

        // Octavio adds the card reference under the date for every card type, not only OT.
        if (Company.isOctavio()) {
            fecha = StringUtils.addLine(fecha, "OT: " + line.getReferencia());
        }

        if (Company.isDuplex() && ap != null) {
            // Only the text before the first space of the aparato reference is shown, e.g. "A12
            // planta 3" gives "A12".
            fecha = StringUtils.addLine(fecha, "Aparato: " + ap.getReferenciaAparato().split(" ")[0]);
        }
        lin2.setText(fecha);

        lin3.setText(line.getNombre());

        // Hidden when the card has no name, so a recycled row does not show an empty gap.
        lin3.setVisibility(StringUtils.isEmpty(line.getNombre()) ? View.GONE : View.VISIBLE);

        // Only cards that still have no entity name get the address. Padilla, Karbar and Reincar
        // cards were renamed to "Tarea" above and are excluded here as well, as is Maninter;
        // domicilio and poblacion are each added as a new line.
        if (Company.isBaseQualityDoors() && StringUtils.isEmpty(line.getEntityName())) {
            if (!(Company.isPadilla() || Company.isKarbar() || Company.isReincar()) && !Company.isManinter()) {
                lin3Text = StringUtils.addLine(StringUtils.addLine(lin3Text, line.getDomicilio()), line.getPoblacion());
            }
        }

        lin4.setText(lin3Text);

        // Hidden when no branch produced a client or address text.
        lin4.setVisibility(StringUtils.isEmpty(lin3Text) ? View.GONE : View.VISIBLE);

        // For these three companies the description is appended for every entity except "Tarea",
        // whose text already started from it.
        if ((Company.isPadilla() || Company.isKarbar() || Company.isReincar()) && !StringUtils.isEquals(entityName, "Tarea")) {
            lin4Text = StringUtils.addLine(lin4Text, line.getDescripcion());
        }
        // The warning line is added only when the notice found above flags that the chosen
        // equipment is uncertain; Maninter never gets it because of the company check.
        lin5.setText(((Company.isPadilla() || Company.isKarbar() || Company.isReincar()) && aviso != null && aviso.isNoSeguroAparato()) ? StringUtils.addLine(lin4Text, "*** NO ESTOY SEGURO DEL EQUIPO SELECCIONADO ***") : lin4Text);

        // The planner line is shown only with a user id, and visibility is set on both paths
        // because rows are recycled.
        if (!StringUtils.isEmpty(line.getUsuarioId())) {
            lin6.setText("Planifica: " + line.getUsuarioId());

            lin6.setVisibility(View.VISIBLE);
        } else {
            lin6.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(line.getAsistencia())) {
            lin7.setText("Asistencia: " + line.getAsistencia());

            lin7.setVisibility(View.VISIBLE);
        } else {
            lin7.setVisibility(View.GONE);
        }

        // For BaseRetec and Bahia the layout built above is overwritten: OT, Aviso and Engrase
        // cards each rewrite lin2 to lin7 from the card and its aparato, and all six are then
        // forced visible. Other entity types keep the earlier texts.
        if (Company.isBaseRetec() || Company.isBahia()) {
            String domicilio = "";
            String cpoblacion = "";
            String localizacion = "";

            // Card de una OT.
            if (StringUtils.isEquals(entityName, "OT")) {
                // The OT header carries reference and date; the hour is not shown here.
                lin2.setText("OT: " + line.getReferencia() + " " + DateFormat.format("dd/MM/yyyy", line.getFecha()));

                // lin3 starts with the aparato id and a space; a name is appended only when the
                // aparato is found, with RpaAutmatismos preferring the client name.
                lin3.setText(line.getAparatoId() + " ");

                if (ap != null) {
                    String nombre = "";
                    if (Company.isRpaAutmatismos() && ap.getNombreCliente() != null) {
                        nombre = ap.getNombreCliente();
                    } else if (ap.getNombreAparato() != null) {
                        nombre = ap.getNombreAparato();
                    }
                    lin3.setText(lin3.getText() + nombre);

                    domicilio = ap.getDomicilioAparato();
                    // Postal code and town are joined by " + ", e.g. "28001" and "Madrid" give
                    // "28001 + Madrid". Without an aparato, domicilio, cpoblacion and localizacion
                    // stay empty strings.
                    cpoblacion = ap.getCodigoPostalAparato() + " + " + ap.getPoblacionAparato();
                    localizacion = ap.getLocalizacion();
                }

                String desc = line.getDescripcion();

                if (Company.isRpaAutmatismos()) {
                    lin3.setTextColor(Color.YELLOW);
                }

                // The contact is appended straight after the description with no separator, and
                // the phone goes on a new line; both fields must be non-null.
                if (line.getPersonaContacto() != null && line.getTelefonoContacto() != null) {
                    desc += line.getPersonaContacto() + "\n" + line.getTelefonoContacto();
                }

                lin4.setText(domicilio);
                lin5.setText(cpoblacion);
                lin6.setText(localizacion);
                lin7.setText(desc);

                // This is the only place lin8 is shown again after the reset at the top; a
                // positive duration is added after the hour, followed by "H".
                if (Company.isRpaAutmatismos() && line.getHora() != null) {
                    String horaDuracion = " Hora: " + line.getHora();
                    if (line.getDuracion() > 0) {
                        horaDuracion += " Duracio\u0301n: " + line.getDuracion() + "H";
                    }
                    lin8.setText(horaDuracion);
                    lin8.setVisibility(View.VISIBLE);
                    lin8.setTextColor(Color.YELLOW);
                }
            }

            // Aviso.
            if (StringUtils.isEquals(entityName, "Aviso")) {
                // Aviso cards use the same layout as OT but never use the client name for lin3.
                lin2.setText("Aviso: " + line.getReferencia() + " " + DateFormat.format("dd/MM/yyyy", line.getFecha()));

                lin3.setText(line.getAparatoId() + " ");

                if (ap != null) {
                    String nombre = "";
                    if (ap.getNombreAparato() != null) {
                        nombre = ap.getNombreAparato();
                    }
                    lin3.setText(lin3.getText() + nombre);

                    domicilio = ap.getDomicilioAparato();
                    cpoblacion = ap.getCodigoPostalAparato() + " + " + ap.getPoblacionAparato();
                    localizacion = ap.getLocalizacion();
                }

                String desc = line.getDescripcion();

                if (line.getPersonaContacto() != null && line.getTelefonoContacto() != null) {
                    desc += line.getPersonaContacto() + "\n" + line.getTelefonoContacto();
                }

                lin4.setText(domicilio);
                lin5.setText(cpoblacion);
                lin6.setText(localizacion);
                lin7.setText(desc);
            }

            // Engrase.
            if (StringUtils.isEquals(entityName, "Engrase")) {
                // The Engrase header shows the reference only, without a date.
                lin2.setText("Mto Preventivo: " + line.getReferencia());

                lin3.setText(line.getAparatoId() + " ");

                if (ap != null) {
                    String nombre = "";
                    if (ap.getNombreAparato() != null) {
                        nombre = ap.getNombreAparato();
                    }
                    lin3.setText(lin3.getText() + nombre);

                    domicilio = ap.getDomicilioAparato();
                    cpoblacion = ap.getCodigoPostalAparato() + " + " + ap.getPoblacionAparato();
                    localizacion = ap.getLocalizacion();
                }

                String desc = line.getDescripcion();

                if (line.getPersonaContacto() != null && line.getTelefonoContacto() != null) {
                    desc += line.getPersonaContacto() + "\n" + line.getTelefonoContacto();
                }

                lin4.setText(domicilio);
                lin5.setText(cpoblacion);
                lin6.setText(localizacion);
                lin7.setText(desc);
            }

            // Forced visible even when empty, overriding the GONE states set by the generic part
            // above.
            lin2.setVisibility(View.VISIBLE);
            lin3.setVisibility(View.VISIBLE);
            lin4.setVisibility(View.VISIBLE);
            lin5.setVisibility(View.VISIBLE);
            lin6.setVisibility(View.VISIBLE);
            lin7.setVisibility(View.VISIBLE);

            // Tarea cards keep the earlier texts but hide lin6, and when both contact fields exist
            // lin7 is replaced by person and phone on two lines.
            if (StringUtils.isEquals(entityName, "Tarea")) {
                lin6.setVisibility(View.GONE);
                if (line.getPersonaContacto() != null && line.getTelefonoContacto() != null) {
                    lin7.setText(String.format("%s\n%s", line.getPersonaContacto(), line.getTelefonoContacto()));
                }
            }
        }

        return row;
    }
}
