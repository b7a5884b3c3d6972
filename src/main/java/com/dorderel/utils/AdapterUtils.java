/*
 * Reads entries from String arrays without failing on a null array or an index past the end, and
 * recolours all text in a view tree.
 */
package com.dorderel.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdapterUtils {

    public static boolean hasValue(String[] strings, int index) {
        return hasRange(strings, index) && !StringUtils.isEmpty(strings[index]);
    }

    public static boolean equals(String[] strings, int index, String value) {
        return hasRange(strings, index) && StringUtils.isEquals(strings[index], value);
    }

    public static String getStringfromArray(String[] strings, int index) {
        return getStringfromArray(strings, index, "");
    }
    /**
     * Returns defaultValue when the array is null, the index is past the end, the entry is empty,
     * or reading throws; for example {"a",""} at index 1 gives defaultValue.
     */
    public static String getStringfromArray(String[] strings, int index, String defaultValue) {
        try {
            if (!hasValue(strings, index))
                return defaultValue;

            if ( hasRange(strings, index) )
                return strings[index];
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }


    /**
     * Checks only the upper bound: a null array gives false, and otherwise the index must be below
     * the length.
     */
    public static boolean hasRange(String[] strings, int index) {
        if (strings == null)
            return false;
        return strings.length > index;
    }

    /**
     * Walks the children depth-first: any TextView subclass, such as a Button, is recoloured and
     * not descended into, while other ViewGroups are searched recursively.
     */
    public static void changeAllTextColors(ViewGroup layout, int color) {

        for (int i = 0; i < layout.getChildCount(); i++) {

            View view = layout.getChildAt(i);

            if (view instanceof TextView)
                ((TextView) view).setTextColor(color);
            else if (view instanceof ViewGroup)
                changeAllTextColors((ViewGroup) view, color);
        }
    }

}
