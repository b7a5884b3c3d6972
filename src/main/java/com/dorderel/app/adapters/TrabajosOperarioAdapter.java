/*
 * Lists TrabajoOperario entries with name and start and end date-times, plus per-row remove and
 * edit buttons unless readOnly. The constructor list is both ArrayAdapter's data and the items
 * field. Removing from items and calling notifyDataSetChanged therefore shrinks the visible list.
 * Editing is handed to the OnEditTrabajoOperarioListener passed in, which may be null. Removal
 * also asks Storage to delete the entry's signature when one is set.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;

import java.text.DateFormat;
import java.util.List;

public class TrabajosOperarioAdapter extends ArrayAdapter<TrabajoOperario> {

    int resource;
    /**
     * Set at construction; when true, each row hides both buttons and no click listeners are
     * attached.
     */
    boolean readOnly;
    private List<TrabajoOperario> items;
    private OnEditTrabajoOperarioListener onEditListener;

    public TrabajosOperarioAdapter(Context context, int resource, List<TrabajoOperario> items, boolean readOnly, OnEditTrabajoOperarioListener onEditListener) {
        super(context, resource, items);
        this.resource = resource;
        this.items = items;
        this.readOnly = readOnly;
        this.onEditListener = onEditListener;
    }

    @Override
    public int getCount() {
        try{
            // Delegates to ArrayAdapter's count of the shared list; any exception yields 0.
            return super.getCount();
        } catch(Exception e){
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TrabajoOperario trabajo = getItem(position);

        View newView = convertView;

        if (newView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            newView = inflater.inflate(resource, null);
        }

        TextView fechaInicio = (TextView) newView.findViewById(R.id.fecha_inicio);
        TextView fechaFin = (TextView) newView.findViewById(R.id.fecha_fin);

        TextView nombre = (TextView) newView.findViewById(R.id.nombre);

        // Uses the default locale and default style, so the text depends on device settings; a new
        // formatter is created on each bind.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();

        nombre.setText(trabajo.getNombre());
        fechaInicio.setText(dateFormat.format(trabajo.getFechaInicio()));
        // With no end date the field is cleared, so a recycled view does not show another job's
        // end date.
        if(trabajo.getFechaFin() != null)
            fechaFin.setText(dateFormat.format(trabajo.getFechaFin()));
        else
            fechaFin.setText("");

                ImageButton btnRemove = (ImageButton) newView.findViewById(R.id.btnRemove);
                ImageButton btnEdit = (ImageButton) newView.findViewById(R.id.btnEdit);

                if(!readOnly) {

                    // The position is stored in the tag on every bind, so a recycled button acts
                    // on the row it currently shows rather than an earlier one.
                    btnRemove.setTag(position);
                    btnRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Integer posToRemove = (Integer) v.getTag();

                            TrabajoOperario item = TrabajosOperarioAdapter.this.getItem(posToRemove);
                            // The stored signature is deleted only when getFirma is not empty
                            // according to StringUtils.isEmpty.
                            if(!StringUtils.isEmpty(item.getFirma()))
                                Storage.deleteFirma(item.getFirma());

                            // List.remove(Object) drops the first element equal to item; since
                            // ArrayAdapter shares this list, notifyDataSetChanged redraws without
                            // it.
                            items.remove(item);
                            notifyDataSetChanged();
                        }
                    });

                    btnEdit.setTag(position);
                    btnEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Integer pos = (Integer) v.getTag();
                            TrabajoOperario item = TrabajosOperarioAdapter.this.getItem(pos);
                            // The listener is optional; with none, an edit click does nothing.
                            if(onEditListener != null)
                                onEditListener.editTrabajoOperario(item);
                        }
                    });
                } else {
                    btnRemove.setVisibility(View.GONE);
                    btnEdit.setVisibility(View.GONE);
                }

        return newView;
    }


}
