/*
 * Shows each User as "username - name" in R.id.tvOperario, reading its own items list for count
 * and lookup, with a single view type for every row.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.User;

import java.util.List;
import java.util.Set;

public class UsersAdapter extends ArrayAdapter<User> {
    private int resource;
    private List<User> items;

    private int prefixLength;
    private Set<String> codes;

    public UsersAdapter(Context context, int resource, List<User> objects, int prefixLength) {
        super(context, resource, objects);
        this.resource = resource;
        this.items = objects;
        this.prefixLength = prefixLength;
    }

    @Override
    public int getCount() {
        try{
            // Counts the list passed to the constructor; any exception yields 0.
            return items.size();
        } catch (Exception e){
            return 0;
        }
    }

    @Override
    public User getItem(int position){
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = getItem(position);

        View nuevaVista = convertView;
        if (nuevaVista == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            nuevaVista = inflater.inflate(resource, null);
        }

        TextView tvOperario = (TextView) nuevaVista.findViewById(R.id.tvOperario);
        // The view is null-checked because the layout may lack the id; username "u1" and name "N"
        // give "u1 - N".
        if(tvOperario != null)
            tvOperario.setText(user.getUsername() + " - " + user.getName());

        return nuevaVista;
    }

    @Override
    public int getViewTypeCount() {
        // All rows share one view type; getView rebinds every recycled view. The
        // count has to stay fixed after the list is attached, or the recycler breaks.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is type 0, which matches the count of 1 returned above.
        return 0;
    }

}
