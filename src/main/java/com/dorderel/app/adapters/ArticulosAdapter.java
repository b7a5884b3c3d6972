/*
 * Shows a list of Articulo rows whose fields, price and background change with Company flags and
 * the two constructor switches, and narrows that list through a text filter. The constructor keeps
 * the full list and a current sub-list, which start as the same list. getCount and getItem, and so
 * getView, read only the sub-list, and ArticulosFilter replaces it after each search. The static
 * find method matches text after removing accents, collapsing spaces and lowercasing; unless one
 * of three company flags is set, it also drops non-letters.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.models.Articulo;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase para adaptador de Artículos.
 *
 */
public class ArticulosAdapter extends ArrayAdapter<Articulo> {

    /**
     * Factor that multiplies the stored price in one price branch of getView, so a price of 100
     * shows as 121.00 €.
     */
    public static final double IVA_21_PERCENT = 1.21;
    /**
     * Layout resource inflated for each new row.
     */
    private final int resource;
    /**
     * The unfiltered list given to the constructor. Every search runs over it, and an empty search
     * publishes it unchanged.
     */
    private final List<Articulo> allItems;
    /**
     * When false, getView hides the price view whatever the company flags.
     */
    private final boolean showPrice;
    /**
     * When true, getView paints each row background by price band.
     */
    private final boolean showColors;
    /**
     * The list currently shown. It is not final because publishResults swaps in each filter
     * result.
     */
    private List<Articulo> subItems;
    /**
     * Created on the first getFilter call and then reused.
     */
    private Filter filter;


    /**
     * Constructor.
     *
     * @param _context   Handle para la actividad.
     * @param textViewId ID, Resource ID.
     * @param objects    Lista de artículos.
     */
    public ArticulosAdapter(Context _context, int textViewId, List<Articulo> objects, boolean _showPrice, boolean _showColors) {
        // The superclass gets the same list, but the count and item methods below are overridden
        // to read subItems instead.
        super(_context, textViewId, objects);
        resource = textViewId;
        allItems = objects;
        subItems = allItems;
        showPrice = _showPrice;
        showColors = _showColors;
    }

    @Override
    public int getCount() {
        try {
            // Any exception here, such as a null sub-list, reports an empty list instead of
            // failing.
            return subItems.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Articulo getItem(int pos) {
        // The position indexes the filtered sub-list, not the full list, so a position can point
        // to a different item after each search.
        return subItems.get(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Articulo item = getItem(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
        }

        if (item == null) {
            return v;
        }

        TextView textView1Codigo = v.findViewById(R.id.codigo);
        TextView textView2Descripcion = v.findViewById(R.id.descripcion);
        TextView textView3Precio = v.findViewById(R.id.precio);
        TextView textView4Ubicacion = v.findViewById(R.id.ubicacion);
        TextView textViewRefArticulo = v.findViewById(R.id.referencia_articulo);
        TextView textView6Stock = v.findViewById(R.id.stock_col);
        TextView textView7Texto = v.findViewById(R.id.texto);

        textView1Codigo.setText(item.getCodigo());
        textView2Descripcion.setText(item.getDescripcion());

        if (Company.isGta()) {
            textView1Codigo.setTypeface(null, Typeface.BOLD);
            textView2Descripcion.setTypeface(null, Typeface.BOLD);
            // Each non-empty field adds one line ending in a newline. For example, Tipo "X" with
            // no Negocio or SubNegocio gives "Tipo: X\n".
            String ubica = "";
            if (!StringUtils.isEmpty(item.getTipo()))
                ubica += "Tipo: " + item.getTipo() + "\n";
            if (!StringUtils.isEmpty(item.getNegocio()))
                ubica += "Negocio: " + item.getNegocio() + "\n";
            if (!StringUtils.isEmpty(item.getSubnegocio()))
                ubica += "SubNegocio: " + item.getSubnegocio() + "\n";
            textView4Ubicacion.setText(ubica);
        } else if (Company.isElevabal()) {
            // The stock and texto views may be absent from the layout, so they are touched only
            // when found.
            if (textView6Stock != null) {
                textView6Stock.setVisibility(View.VISIBLE);
                textView6Stock.setText(String.valueOf(item.getStock()));
            }
        } else if (Company.isBcn()) {
            if (textView7Texto != null) {
                textView7Texto.setVisibility(View.VISIBLE);
                textView7Texto.setText(item.getTexto() != null ? String.valueOf(item.getTexto()) : "");
            }
        }

        // Every branch except the first company branch shows the stored ubicación instead of the
        // built text.
        if (!Company.isGta()) {
            textView4Ubicacion.setText(item.getUbicacion());
        }

        // Builds the description followed by each '|'-separated note, each note ending in a
        // newline. Description "Motor" with texto "A|B" yields "MotorA\nB\n".
        if (Company.isCatalanaGrup()) {
            StringBuilder sb = new StringBuilder(item.getDescripcion());
            if (!StringUtils.isEmpty(item.getTexto())) {
                String[] notas = item.getTexto().split("\\|");
                for(String nota: notas){
                    sb.append(nota);
                    sb.append("\n");
                }
            }
            textView2Descripcion.setText(sb);
        }

        if (showPrice) {
            textView3Precio.setVisibility(View.VISIBLE);
            // Within this flag group, six flags hide the price, and the rest show it multiplied by
            // IVA_21_PERCENT. Other companies show the stored price as is. Formatting uses the
            // default locale, so the decimal separator may be a comma.
            if (Company.isBaseRetec()) {
                if (Company.isPuertasSap() || Company.isAlfonsoCirera() ||
                        Company.isPortesPac() || Company.isPuertasJurado() ||
                        Company.isSarek() || Company.isMansergas()) {
                    textView3Precio.setVisibility(View.GONE);
                } else {
                    textView3Precio.setText(String.format("%.2f €", item.getPrecio() * IVA_21_PERCENT));
                }
            } else {
                textView3Precio.setText(String.format("%.2f €", item.getPrecio()));
            }
        } else {
            textView3Precio.setVisibility(View.GONE);
        }

        // The manufacturer reference is shown only when the item has one and the layout contains
        // that view.
        if (Company.isAlapont() && textViewRefArticulo != null) {
            if (item.getReferenciaFabricante() != null) {
                textViewRefArticulo.setVisibility(View.VISIBLE);
                textViewRefArticulo.setText("Ref. Fabricante: " + item.getReferenciaFabricante());
            } else {
                textViewRefArticulo.setVisibility(View.GONE);
            }
        }

        if (showColors) {
            // Price bands: up to 150 is black, above 150 and below 500 is yellow, and 500 or more
            // is red. So 150 is black and 500 is red.
            v.setBackgroundColor(item.getPrecio() <= 150 ? Color.BLACK : (item.getPrecio() < 500 ? Color.YELLOW : Color.RED));
        }

        return v;
    }


    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ArticulosFilter();
        }
        return filter;
    }

    /**
     * NFD splits each accented letter into a base letter plus a combining mark, and the regex
     * deletes the marks, so "Cámara" becomes "Camara".
     */
    private static String stripAccents(String s) {
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        return s;
    }

    /**
     * Under three company flags, only runs of whitespace are collapsed and case is lowered.
     * Otherwise, any character that is not an ASCII letter or whitespace is also dropped, so
     * "Cámara 12" becomes "camara ".
     */
    private static String onlyAlphabet(String s) {
        return Company.isMecleven() || Company.isPhilbert() || Company.isAlapont()
                ? stripAccents(s).replaceAll("\\s{2,}", " ").toLowerCase()
                : stripAccents(s).replaceAll("[^A-Za-z\\s]", "").replaceAll("\\s{2,}", " ").toLowerCase();
    }


    /**
     * True when the normalized with is a substring of the normalized str, so find("Cámara 12
     * puertas", "camara") is true.
     */
    public static boolean find(String str, String with) {
        return onlyAlphabet(str).contains(onlyAlphabet(with));
    }

    /**
     * Clase para filtrado.
     */
    private class ArticulosFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Articulo> filteredItem = new ArrayList<>();
            // A null or empty constraint publishes allItems itself rather than a copy. Anything
            // else is lowercased and matched as a substring.
            if (constraint != null && !constraint.toString().isEmpty()) {
                constraint = constraint.toString().toLowerCase();
                // Matches on code, description or a non-null manufacturer reference.
                if (Company.isAlapont()) {
                    for (Articulo a : allItems)
                        if (a.getCodigo().toLowerCase().contains(constraint) ||
                                a.getDescripcion().toLowerCase().contains(constraint) ||
                                a.getDescripcion().toUpperCase().contains(constraint) ||
                                (a.getReferenciaFabricante() != null && a.getReferenciaFabricante().toLowerCase().contains(constraint)))
                            filteredItem.add(a);
                    results.values = filteredItem;
                    results.count = filteredItem.size();
                } else if (Company.isMecleven()) {
                    // Here the code is compared in its original case against the lowercased
                    // constraint. An exception while checking one item is logged, and that item is
                    // skipped.
                    for (Articulo a : allItems) {
                        String c = a.getCodigo();
                        String d = a.getDescripcion();
                        try {
                            if (d.toLowerCase().contains(constraint) || d.toUpperCase().contains(constraint) || c.contains(constraint))
                                filteredItem.add(a);
                        } catch (Exception e) {
                            Log.i("TAG", "performFiltering: " + e);
                        }
                    }
                    results.values = filteredItem;
                    results.count = filteredItem.size();
                } else {
                    //NORMAL
                    for (Articulo a : allItems)
                        if ((a.getCodigo() != null && a.getCodigo().toLowerCase().contains(constraint))
                                || (a.getDescripcion() != null && a.getDescripcion().toLowerCase().contains(constraint)))
                            filteredItem.add(a);
                    results.values = filteredItem;
                    results.count = filteredItem.size();
                }
            } else {
                // Locks allItems while reading its size and handing over the list itself.
                synchronized (allItems) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering. The result list becomes the shown
            // list, and the list view is told to redraw.
            subItems = (List<Articulo>) results.values;
            notifyDataSetChanged();
        }
    }

}
