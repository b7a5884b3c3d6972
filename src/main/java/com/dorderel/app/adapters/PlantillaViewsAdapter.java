/*
 * Adds one page per group of template lines after the fixed layouts handed to ViewsAdapter.
 * configure splits a flat list at each level-0 line of type "G", using it as the page title and
 * collecting the following lines as that page's group with a generated view id. instantiateItem
 * gives the page's list that id; loadPlantilla later finds the list in the activity by it and
 * attaches a LineaPlantillaDatosTecnicosAdapter. Pager positions become group indexes by
 * subtracting fixedLayouts, and groups and viewIds stay parallel by index.
 */
package com.dorderel.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.models.LineaPlantillaDatosTecnicos;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PlantillaViewsAdapter extends ViewsAdapter {

    private final List<List<LineaPlantillaDatosTecnicosParte>> groups;
    private final List<Integer> viewIds;
    private final int fixedLayouts;
    private final boolean readOnly;

    public PlantillaViewsAdapter(Context context, int[] layouts, int[] names,
                                 List<LineaPlantillaDatosTecnicosParte> items, boolean readOnly) {
        super(context, layouts, names);

        this.groups = new ArrayList<>();
        this.viewIds = new ArrayList<>();
        this.fixedLayouts = layouts.length;
        this.readOnly = readOnly;

        configure(items);
    }

    public PlantillaViewsAdapter(Context context, int[] layouts, int[] names, boolean readOnly) {
        super(context, layouts, names);

        this.groups = new ArrayList<>();
        this.viewIds = new ArrayList<>();

        this.fixedLayouts = layouts.length;
        this.readOnly = readOnly;
    }

    /**
     * Appends to any groups already present. For header G1, lines a and b, header G2, line c, it
     * builds groups [a, b] and [c] and adds two pages; header lines go into no group.
     */
    public void configure(List<LineaPlantillaDatosTecnicosParte> items) {
        if (items == null)
            return;

        // Lines before the first group header are not attached to any page
        List<LineaPlantillaDatosTecnicosParte> group = new ArrayList<>();
        for (LineaPlantillaDatosTecnicosParte item: items) {
            LineaPlantillaDatosTecnicos linea = item.getLineaPlantilla();

            if (linea != null && linea.getNivel() == 0 && linea.getTipo().equals("G")) {
                group = new ArrayList<>();
                groups.add(group);
                // One id per page, so each page's list can be found separately later.
                final int id = ViewUtils.generateViewId();
                viewIds.add(id);
                addPage(R.layout.plantillatecnica, linea.getNombre());
            }
            else
                group.add(item);
        }
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        Object o = super.instantiateItem(collection, position);
        final int index = position - fixedLayouts;
        if (index < 0)
            return o;
        // Once this list is renamed away from list_pt, a later lookup of list_pt no longer returns
        // it.
        View root = collection.findViewById(R.id.list_pt);
        if (root != null)
            root.setId(viewIds.get(index));

        return o;
    }

    public int getViewId(int position) {
        return viewIds.get(position);
    }

    public void loadPlantilla(Activity activity, int position) {
        if (groups.isEmpty())
            return;

        // Both company branches return for a negative index and for an index past the last group,
        // so fixed pages and out-of-range positions do nothing.
        final int index = position - fixedLayouts;
        if (Company.isOctavio()) {
            if (index < 0)
                return;
        }
        if (index >= groups.size())
            return;

        if (!Company.isOctavio()) {
            if (index < 0)
                return;
        }
        List<LineaPlantillaDatosTecnicosParte> layout = groups.get(index);
        // Finds nothing, and so does nothing, until the page has been instantiated; each
        // successful call installs a fresh adapter over the group.
        ListView lv = (ListView) activity.findViewById(getViewId(index));
        LineaPlantillaDatosTecnicosAdapter adapter = null;
        if (lv != null) {
            adapter = new LineaPlantillaDatosTecnicosAdapter(
                    activity,
                    R.layout.plantillatecnica_row,
                    layout,
                    readOnly);
            lv.setAdapter(adapter);
        }
    }
}
