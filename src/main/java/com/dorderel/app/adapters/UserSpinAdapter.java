/*
 * Feeds a spinner with User entries, in both its collapsed and its dropdown views. Each entry is
 * labelled "username - name", or just the name when the username is null. Reads come from the
 * values list passed in, plus lookups by username. getItem(String) returns the User or null, and
 * getPosition(String) returns its index or -1. getItemId returns the User's id, so the selected
 * item id is that id.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.models.User;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class UserSpinAdapter extends ArrayAdapter<User> {

    private Context context;
    /**
     * The same list handed to ArrayAdapter; count and lookups read it directly.
     */
    private List<User> values;

    public UserSpinAdapter(Context context, int textViewResourceId, List<User> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    public int getCount() {
        return values.size();
    }

    public User getItem(int position) {
        return values.get(position);
    }

    public User getItem(String username) {
        // Exact, case-sensitive comparison; the first match wins, and users with a null username
        // are skipped.
        for (User user : values) {
            if(user.getUsername() != null && user.getUsername().equals(username))
                return user;
        }
        return null;
    }

    public int getPosition(String username) {
        for(int i = 0; i < values.size(); i++){
            // Returns the index of the first user whose username matches by StringUtils.isEquals,
            // or -1 when none does.
            if(StringUtils.isEquals(values.get(i).getUsername(), username)) return i;
        }
        return -1;
    }

    public long getItemId(int position) {
        User user = getItem(position);

        // A null entry in the list gives id 0.
        if(user != null)
            return user.getId();
        else
            return 0;
    }

    public String getUserName(int position) {
        User user = getItem(position);

        if(user != null)
            return user.getUsername();
        else
            return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View nuevaVista = convertView;

        TextView label;
        if (nuevaVista == null) {
            final LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Always inflates simple_spinner_item; the textViewResourceId given to the constructor
            // is only passed to ArrayAdapter.
            nuevaVista = inflator.inflate(android.R.layout.simple_spinner_item, null);
            label = (TextView) nuevaVista.findViewById(android.R.id.text1);
        } else {
            label = (TextView) nuevaVista.findViewById(android.R.id.text1);
        }

        User user = this.getItem(position);
        // With username "u1" and name "N" the label reads "u1 - N"; with a null username it reads
        // "N".
        label.setText(user.getUsername() == null ? user.getName() : String.format("%s - %s", user.getUsername(), user.getName()));

        return label;
    }

    // And here is when the "chooser" is popped up
    // Normally is the same view, but you can customize it if you want
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View nuevaVista = convertView;

        TextView label;

        if (nuevaVista == null) {
            final LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The open list uses the one-line dropdown layout but builds the same label as
            // getView.
            nuevaVista = inflator.inflate(android.R.layout.simple_dropdown_item_1line, null);
            label = (TextView) nuevaVista.findViewById(android.R.id.text1);
        } else {
            label = (TextView) nuevaVista.findViewById(android.R.id.text1);
        }

        User user = this.getItem(position);
        label.setText(user.getUsername() == null ? user.getName() : String.format("%s - %s", user.getUsername(), user.getName()));

        return label;
    }
}
