/*
 * Lets the user edit and remove the work lines of a new work order. Each row's EditText gets one
 * TextWatcherExt when the row is inflated. The watcher finds the line to update through the
 * EditText's tag, which getView clears before filling the text and then sets to the current item.
 * The remove button deletes saved lines through DataContext and drops the item from the shared
 * list.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class LineasTrabajosNewOTAdapter extends ArrayAdapter<LineaTrabajoOT>
{
    private int resource;
    /**
     * This is the same list given to ArrayAdapter, so removing from it changes what the adapter
     * shows.
     */
    List<LineaTrabajoOT> items;

    public LineasTrabajosNewOTAdapter(Context context, int resource, List<LineaTrabajoOT> objects)
    {
        super(context, resource, objects);

        this.resource = resource;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LineaTrabajoOT o = getItem(position);

        View v = convertView;
        if (v == null)
        {
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);

            EditText text = (EditText) v.findViewById(R.id.texto);
            // The watcher is added only when the row is first inflated; a recycled row keeps it
            // and is pointed at its new item through the tag.
            text.addTextChangedListener(new TextWatcherExt(text));
        }

        EditText txtDescrip = (EditText) v.findViewById(R.id.texto);
        ImageButton btnRemove = (ImageButton) v.findViewById(R.id.btnRemove);

        //deshabilitamos watcher para evitar cambios en otro elemento
        txtDescrip.setTag(null);

        // The tag is null at this point, so the watcher ignores this setText instead of copying it
        // into the line previously bound to the row.
        txtDescrip.setText(o.getDescripcion());
        txtDescrip.setTag(o);
        btnRemove.setTag(o);
        btnRemove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View button)
            {
                LineaTrabajoOT oDel = (LineaTrabajoOT) button.getTag();
                // A line with id 0 exists only in memory and is only removed from the list.
                if (oDel.getId() != 0)
                    DataContext.getOrdenesTrabajo().deleteTrabajo(oDel);

                // remove(Object) drops the first element equal to the tagged line.
                items.remove(oDel);
                notifyDataSetChanged();
            }
        });

        return v;
    }

    public class TextWatcherExt implements TextWatcher
    {
        private EditText view;

        public TextWatcherExt(EditText editText)
        {
            this.view = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            LineaTrabajoOT lineaTrabajoOT = (LineaTrabajoOT)view.getTag();

            if (lineaTrabajoOT == null)
                return;

            // The line is written only when the text differs from the stored description.
            if (!StringUtils.isEquals(lineaTrabajoOT.getDescripcion(), s.toString()))
            {
                lineaTrabajoOT.setDescripcion(s.toString());
            }
        }

        public void setView(EditText editText)
        {
            this.view = editText;
        }
    }
}
