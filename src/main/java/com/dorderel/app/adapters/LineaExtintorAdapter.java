/*
 * Draws Extintor items as rows of up to three text lines, where the adapter's type code decides
 * which fields are formatted into each line. Bombs, sprinklers, automatic extinction and drainage
 * pumps show brand, model and incidence or reference fields. Every other type shows number,
 * situation, serial and retimbre date, with short type and work codes turned into readable labels.
 * When the adapter is editable and has a listener, the edit button passes the row's item to the
 * listener, and the remove button does so only after the user confirms a dialog whose prompt
 * depends on the type.
 */
package com.dorderel.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.Extintor;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class LineaExtintorAdapter extends ArrayAdapter<Extintor>  {
    private int resource;
    /**
     * A single type code for the whole adapter; it decides which fields each row shows and which
     * removal prompt is used.
     */
    private String type;
    private boolean readOnly;
    private ExtintorAdapterListener listener;

    /**
     * Receives the item of the tapped row: onExtintorSelected for edit, onExtintorRemove only
     * after the removal is confirmed.
     */
    public interface ExtintorAdapterListener {
        void onExtintorSelected(Extintor _ex);
        void onExtintorRemove(Extintor _ex);
    }

    public LineaExtintorAdapter(Context _context, int _resource, List<Extintor> _items, boolean _readOnly, ExtintorAdapterListener _listener, String _type) {
        super(_context, _resource, _items);
        this.resource = _resource;
        this.readOnly = _readOnly;
        this.listener = _listener;
        this.type = _type;
    }

    public View getView(int _position, View _convertView, ViewGroup parent) {
        Extintor li = getItem(_position);

        View v = _convertView;

        // A layout is inflated only when no recycled view is given; the child views are looked up
        // again on every bind.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
        }

        TextView l1 = (TextView) v.findViewById(R.id.l1);
        TextView l2 = (TextView) v.findViewById(R.id.l2);
        TextView l3 = (TextView) v.findViewById(R.id.l3);
        ImageButton btnEdit = (ImageButton) v.findViewById(R.id.btnEdit);
        ImageButton btnRemove = (ImageButton) v.findViewById(R.id.btnRemove);

        // Nothing in this method hides l3 again, and only BOM makes it visible here.
        if(StringUtils.isEquals(type,"BOM")){
            l3.setVisibility(View.VISIBLE);
        }
        // These four types show model-style data; every other type, such as EXT or PCI, takes the
        // numbered-unit branch below.
        if (StringUtils.isEquals(type, "ROC") || StringUtils.isEquals(type,"BOM") || StringUtils.isEquals(type, "EA") || StringUtils.isEquals(type, "BA")) {
            if (StringUtils.isEquals(type, "ROC")) {
                // The brand part of this text is formatted from the item's brand.
                l1.setText(String.format("Mar.: %s - Mod.: %s", StringUtils.noNull(li.getL_MAR()), StringUtils.noNull(li.getL_MOD())));
                l2.setText(String.format("Inc.: %s",StringUtils.noNull(li.getL_INC())));
            } else if (StringUtils.isEquals(type, "BOM")) {
                l1.setText(String.format("Bomba PCI\nMar.: %s - Mod.: %s", StringUtils.noNull(li.getL_MARPCI()),StringUtils.noNull(li.getL_MODPCI())));
                l2.setText(String.format("Bomba Jockey\nMar.: %s - Mod.: %s", StringUtils.noNull(li.getL_MARJOC()),StringUtils.noNull(li.getL_MODJOC())));
                l3.setText(String.format("Incidencia: %s", StringUtils.noNull(li.getL_INC()),StringUtils.noNull(li.getL_MODPCI())));
            } else if (StringUtils.isEquals(type, "EA")) {
                l1.setText(String.format("Mar.: %s - Mod.: %s", StringUtils.noNull(li.getL_MARCEN()),StringUtils.noNull(li.getL_MODCEN())));
                l2.setText(String.format("Ref.: %s", StringUtils.noNull(li.getL_REF())));
            }else if (StringUtils.isEquals(type, "BA")) {
                l1.setText(String.format("Mar.: %s - Mod.: %s", StringUtils.noNull(li.getL_MAR()),StringUtils.noNull(li.getL_MOD())));
                l2.setText(String.format("Obs.: %s", StringUtils.noNull(li.getL_OBSBA())));
            }

        }
        else {
            // Known type codes are replaced by their full label, e.g. "P6" becomes "POLIVALENTE
            // 6KG"; any other code is shown unchanged.
            String tipo = li.getL_TIPBOT();
            if (StringUtils.isEquals(tipo, "P25")) tipo = "POLIVALENTE 25KG";
            else if (StringUtils.isEquals(tipo, "P6")) tipo = "POLIVALENTE 6KG";
            else if (StringUtils.isEquals(tipo, "C5")) tipo = "DIOXIDO CARBONO 5KG";
            else if (StringUtils.isEquals(tipo, "C3")) tipo = "DIOXIDO CARBONO 3KG";
            else if (StringUtils.isEquals(tipo, "C2")) tipo = "DIOXIDO CARBONO 2KG";
            else if (StringUtils.isEquals(tipo, "CC")) tipo = "CENTRAL CONVENCIONAL";
            else if (StringUtils.isEquals(tipo, "CA")) tipo = "CENTRAL ANALÓGICA";
            else if (StringUtils.isEquals(tipo, "DT")) tipo = "DETECTOR TÉRMICO";
            else if (StringUtils.isEquals(tipo, "DH")) tipo = "DETECTOR DE HUMOS";
            else if (StringUtils.isEquals(tipo, "P")) tipo = "PULSADOR";
            else if (StringUtils.isEquals(tipo, "S")) tipo = "SIRENA";

            // Work codes are mapped the same way, e.g. "RC" becomes "RECARGA"; unknown codes pass
            // through unchanged.
            String trabajo = li.getL_TRAB();
            if (StringUtils.isEquals(trabajo, "RV")) trabajo = "REVISIÓN";
            else if (StringUtils.isEquals(trabajo, "RC")) trabajo = "RECARGA";
            else if (StringUtils.isEquals(trabajo, "RT")) trabajo = "RETIMBRE";
            else if (StringUtils.isEquals(trabajo, "PR")) trabajo = "PRESURIZAR";
            else if (StringUtils.isEquals(trabajo, "CAD")) trabajo = "CADUCADO";

            // Only the serial number is passed through noNull here; number and situation are
            // formatted as they come.
            l1.setText(String.format("%s - SIT.: %s - Nº S.: %s", li.getL_NUM(), li.getL_SIT(), StringUtils.noNull(li.getL_NUMSER())));
            l2.setText(String.format("RET.: %s/%s - TI.: %s - TR.: %s", li.getL_RETANO(), li.getL_RETMES(), tipo, trabajo));

            // For PCI and PCO the second line is rebuilt with model and zone count appended to the
            // same retimbre, type and work fields.
            if (StringUtils.isEquals(type, "PCI") || StringUtils.isEquals(type, "PCO")) {
                l2.setText(String.format("RET.: %s/%s - TI.: %s - TR.: %s - Mod.: %s - Nº Zon.: %s", li.getL_RETANO(), li.getL_RETMES(), tipo, trabajo, StringUtils.noNull(li.getL_MOD()), StringUtils.noNull(li.getL_NUMZON())));
            }
        }

        // The buttons are wired on every bind only when editing is allowed and a listener exists;
        // otherwise both are hidden.
        if (!readOnly && this.listener != null) {

            // The position is stored in the button's tag and read back when it is clicked, so the
            // click always uses the position from the latest bind of this row.
            btnEdit.setTag(Integer.valueOf(_position));
            btnEdit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Integer position = (Integer) view.getTag();
                    Extintor item = getItem(position);
                    listener.onExtintorSelected(item);
                }
            });

            btnRemove.setTag(Integer.valueOf(_position));
            btnRemove.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Integer position = (Integer) view.getTag();
                    // The item is fetched at click time and kept final so the dialog's confirm
                    // callback can pass it on.
                    final Extintor item = getItem(position);

                    // Each type has its own question; any type not listed leaves the message null.
                    String messageAlert = null;

                    if (StringUtils.isEquals(type, "EXT"))
                        messageAlert = "¿Desea quitar el extintor?";
                    else if (StringUtils.isEquals(type, "BIE"))
                        messageAlert = "¿Desea quitar el bie?";
                    else if (StringUtils.isEquals(type, "PCI"))
                        messageAlert = "¿Desea quitar el PCI?";
                    else if (StringUtils.isEquals(type, "PCO"))
                        messageAlert = "¿Desea quitar el detector de CO?";
                    else if (StringUtils.isEquals(type, "GS"))
                        messageAlert = "¿Desea quitar el detector de Gas?";
                    else if (StringUtils.isEquals(type, "ROC"))
                        messageAlert = "¿Desea quitar el rociador?";
                    else if (StringUtils.isEquals(type, "BOM"))
                        messageAlert = "¿Desea quitar la bomba?";
                    else if (StringUtils.isEquals(type, "EA"))
                        messageAlert = "¿Desea quitar la Extinción Automática?";
                    else if (StringUtils.isEquals(type, "BA"))
                        messageAlert = "¿Desea quitar la Bomba de Achique?";

                    // The dialog cannot be dismissed by tapping outside it, so the user must
                    // choose Sí to remove the item or Cancelar to keep it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(messageAlert)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface _dialog, int _id) {
                                // Removal itself is left to the listener; the adapter does not
                                // change its own list here.
                                listener.onExtintorRemove(item);
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface _dialog, int _id) {
                                _dialog.cancel();
                            }
                        });
                    builder.create().show();
                }
            });
        } else {
            btnEdit.setVisibility(View.GONE);
            btnRemove.setVisibility(View.GONE);
        }

        return v;
    }
}
