/*
 * Static helpers for Android activities. They find a view by id and read or write it, wire
 * listeners, show dialogs, toasts and notifications, and launch the app's picker, access-code,
 * photo and web screens for a result. Nearly every view helper looks the id up with findViewById
 * and does nothing, or returns the caller's default, when the view is absent, so a layout may
 * leave a control out. View tags carry state between calls: a Spinner's tag holds a code array
 * parallel to its items, and an EditText's tag marks a watcher attached once. Photo capture keeps
 * its target Uri in a static field from loadFotos until onActivityFotosResult, so the two must be
 * paired on the same equipo. Background work runs through AsyncTask or a plain thread, and the
 * result is posted back to the main thread.
 */
package com.dorderel.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dorderel.app.AccessCodeActivity;
import com.dorderel.app.AccessFotoActivity;
import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.DateTimeActivity;
import com.dorderel.app.FichaAparatoPlantillaDatosTecnicosActivity;
import com.dorderel.app.OnlineActivity;
import com.dorderel.app.R;
import com.dorderel.app.ResolutionActivity;
import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.models.pci.IEquipo;
import com.dorderel.service.SyncData;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds no per-instance state; the only mutable statics are the id counter and the captured photo
 * Uri.
 */
public final class ViewUtils {

    /**
     * Shared counter behind generateViewId; it starts at 1 and changes only through compareAndSet,
     * which keeps it between 1 and 0x00FFFFFF.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Request code under which onActivityFotosResult expects a result carrying PARAM_RESULT_ID and
     * PARAM_RESULT_OBSERVACIONES.
     */
    public final static int OBSERVACIONES_FOTO_ACTIVITY = 101;

    public static void setOnFocusChangeListener(Activity activity, int idView, View.OnFocusChangeListener value) {
        View view = activity.findViewById(idView);
        if (view != null)
            view.setOnFocusChangeListener(value);
    }

    public static void setMinLines(Activity activity, int idView, int value) {
        TextView view = (TextView) activity.findViewById(idView);
        if (view != null)
            view.setMinLines(value);
    }

    public static void setEnabled(Activity activity, int idView, boolean value) {
        View view = activity.findViewById(idView);
        if (view != null)
            view.setEnabled(value);
    }

    /**
     * Reports false for an id absent from the layout, so callers can't tell a missing view from a
     * disabled one.
     */
    public static boolean isEnabled(Activity activity, int idView) {
        View view = activity.findViewById(idView);
        if (view != null)
            return view.isEnabled();
        return false;
    }

    /**
     * Ids with no view in the current layout are skipped, so one id list can serve several
     * layouts.
     */
    public static void setEnabled(Activity activity, boolean value, int... idViews) {
        for (int idView : idViews) {
            View view = activity.findViewById(idView);
            if (view != null)
                view.setEnabled(value);
        }
    }

    public static void fillString(Activity activity, int idView, String value) {
        fillString(activity, idView, value, false);
    }

    /**
     * With html set, the text goes through Html.fromHtml; a null value is passed on unchanged
     * rather than having its newlines replaced.
     */
    public static void fillString(Activity activity, int idView, String value, boolean html) {
        TextView view = (TextView) activity.findViewById(idView);
        if (view != null) {
            if (html) {
                // HTML treats a raw newline as a space, so each one becomes a <br /> to keep the
                // line break; "a\nb" then renders on two lines.
                value = (value == null) ? value : value.replace("\n", "<br />");
                view.setText(Html.fromHtml(value));
            } else
                view.setText(value);
        }
    }

    /**
     * Takes a CharSequence, so the spans of text that is already styled, for example by
     * Html.fromHtml, reach the view as they are.
     */
    public static void fillString(Activity activity, CharSequence value, int idView) {
        TextView view = (TextView) activity.findViewById(idView);
        if (view != null)
            view.setText(value);
    }

    /**
     * setLayoutParams is called after the height is changed so that the view requests a new layout
     * with the new height; the cast throws ClassCastException if the id names a view that is not
     * an EditText.
     */
    public static void setEditTextHeightParent(Activity activity, int idView) {
        EditText view = (EditText) activity.findViewById(idView);
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);
        }
    }

    /**
     * Same as setEditTextHeightParent, but the id must name a LinearLayout or the cast throws
     * ClassCastException.
     */
    public static void setLinearLayoutHeightParent(Activity activity, int idView) {
        LinearLayout view = (LinearLayout) activity.findViewById(idView);
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);
        }
    }

    /**
     * Sets the text and blocks the text-selection action mode, so the cut, copy and paste menu
     * never appears for this view.
     */
    public static void fillStringLockClipboard(Activity activity, int idView, String value) {
        TextView view = (TextView) activity.findViewById(idView);
        if (view != null) {
            view.setText(value);

            // Because onCreateActionMode returns false, the framework aborts the selection mode
            // before it is shown.
            view.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
            });
        }
    }

    public static void setBackgroundColor(Activity activity, int idView, int color) {
        View view = activity.findViewById(idView);
        if (view != null)
            view.setBackgroundColor(color);
    }

    public static void setTextColor(Activity activity, int idView, int color) {
        TextView view = (TextView) activity.findViewById(idView);
        if (view != null)
            view.setTextColor(color);
    }

    /**
     * Shows the date through StringUtils.getStringDate. With openActivity set, a tap opens
     * DateTimeActivity under the given request code, and the caller's onActivityResult must read
     * the chosen date and fill the view again.
     */
    public static void fillString(Activity activity, final int idView, Date value, boolean openActivity, final int requestCode) {
        final TextView view = (TextView) activity.findViewById(idView);
        if (view != null) {
            view.setText(StringUtils.getStringDate(value));

            if (openActivity) {
                // Set on click actions
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, DateTimeActivity.class);
                    if (value != null)
                        intent.putExtra("PARAM_DATE", value.getTime());
                    activity.startActivityForResult(intent, requestCode);
                });
            }
        }
    }

    /**
     * With emptyIfZero set, zero shows as an empty field instead of "0"; any other value,
     * negatives included, is shown in decimal.
     */
    public static void fillInteger(Activity activity, int idView, Integer value, boolean emptyIfZero) {
        TextView view = (TextView) activity.findViewById(idView);
        if (view != null) {
            if (value == 0 && emptyIfZero)
                view.setText(null);
            else
                view.setText(String.valueOf(value));
        }
    }

    /**
     * Same rule for doubles: 0.0 blanks the field when emptyIfZero is set; otherwise
     * String.valueOf gives forms such as "2.5", or "1.0E7" for values of ten million and more.
     */
    public static void fillDouble(Activity activity, int idView, Double value, boolean emptyIfZero) {
        TextView view = (TextView) activity.findViewById(idView);
        if (view != null) {
            if (value == 0 && emptyIfZero)
                view.setText(null);
            else
                view.setText(String.valueOf(value));
        }
    }

    /**
     * Reads a time of day packed as hours.minutes, so 8.30 means 08:30 and not eight and a half
     * hours. It returns today's date at that time with the seconds cleared; 0 returns the current
     * instant instead.
     */
    public static Date getDateFromDouble(double hour_24) {
        if (hour_24 == 0)
            return new Date();

        Calendar cal = Calendar.getInstance();

        int hours24 = (int) hour_24;
        // The minutes are the two decimal digits: 8.30 × 100 gives 830, or 829.999… in binary
        // floating point, minus 8 × 100 = 800 leaves about 30, and Math.round absorbs the error to
        // give exactly 30.
        double minutes = hour_24 *  100;
        double hours_minutes1 = hours24 *  100;
        minutes = minutes - hours_minutes1;

        // Only the time fields are set, so the day, month and year stay those of
        // Calendar.getInstance(), which is today in the default time zone.
        cal.set(Calendar.HOUR_OF_DAY, hours24);
        cal.set(Calendar.MINUTE, (int) Math.round(minutes));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Formats the same hours.minutes encoding as getDateFromDouble: 9.45 gives num 9 and round(945
     * − 900) = 45, so the text is "09:45". getDoubleView turns that text back into 9.45.
     */
    public static void fillDoubleTime(Activity activity, int idView, double value, boolean emptyIfZero) {
        TextView view = (TextView) activity.findViewById(idView);
        if (view != null) {
            if (value == 0 && emptyIfZero)
                view.setText(null);
            else {
                int num = (int) value;
                double dec = value * 100;
                double decAux = num * 100;
                // %02d pads each part to two digits, so 7.05 becomes "07:05".
                String strTime = String.format(Locale.getDefault(), "%02d:%02d", num, (int) Math.round(dec - decAux));
                view.setText(strTime);
            }
        }
    }

    /**
     * Only a CheckBox or a RadioButton is updated; a view of any other type under the id is left
     * as it is.
     */
    public static void fillBoolean(Activity activity, int idView, boolean value) {
        View view = activity.findViewById(idView);
        if (view != null)
            if (view instanceof CheckBox)
                ((CheckBox) view).setChecked(value);
            else if (view instanceof RadioButton)
                ((RadioButton) view).setChecked(value);
    }

    /**
     * Looks the string up through the application context, not through the activity.
     */
    public static void setText(Activity activity, int idView, int resId) {
        setText(activity, idView, DorderelApplication.getAppContext().getString(resId));
    }

    public static void setText(Activity activity, int idView, String text) {
        TextView view = (TextView) activity.findViewById(idView);
        if (view != null)
            view.setText(text);
    }

    /**
     * setFilters replaces every InputFilter already on the view with this single length limit, so
     * filters added earlier are dropped.
     */
    public static void setMaxlength(Activity activity, int idView, int maxlength) {
        TextView view = (TextView) activity.findViewById(idView);
        if (view != null)
            view.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlength)});
    }

    /**
     * Parses the text with the pattern "dd MMM yyyy HH:mm:ss" in the default locale, so month
     * abbreviations written under another locale fail. Text in any other shape, or an empty field,
     * returns defaultVal instead of throwing.
     */
    public static Date getDateFromView(Activity activity, int idView, Date defaultVal) {
        TextView view = (TextView) activity.findViewById(idView);
        if (view != null) {
            String val = view.getText().toString();
            SimpleDateFormat date = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
            try {
                return date.parse(val);
            } catch (ParseException e) {
                return defaultVal;
            }
        }
        return defaultVal;
    }

    /**
     * Returns the view's current text, "" for an empty field, and defaultVal only when the id has
     * no view.
     */
    public static String getStringView(Activity activity, int idView, String defaultVal) {
        TextView view = (TextView) activity.findViewById(idView);
        return (view != null) ? view.getText().toString() : defaultVal;
    }

    /**
     * Maps the checked state to one of the caller's two strings, such as a "1" and "0" pair. A
     * missing view, or one that is neither a CheckBox nor a RadioButton, yields defaultValue.
     */
    public static String getBooleanView(Activity activity, int idView, String valueTrue, String valueFalse, String defaultValue) {
        View view = activity.findViewById(idView);
        if (view != null)
            if (view instanceof CheckBox)
                return (((CheckBox) view).isChecked()) ? valueTrue : valueFalse;
            else if (view instanceof RadioButton)
                return (((RadioButton) view).isChecked()) ? valueTrue : valueFalse;
        return defaultValue;
    }

    /**
     * The nested ifs have no final else, so a view of any other type falls through to defaultVal,
     * as a missing view does.
     */
    public static boolean getBooleanView(Activity activity, int idView, boolean defaultVal) {
        View view = activity.findViewById(idView);
        if (view != null)
            if (view instanceof CheckBox)
                return ((CheckBox) view).isChecked();
            else if (view instanceof RadioButton)
                return ((RadioButton) view).isChecked();
        return defaultVal;
    }

    /**
     * Text that StringUtils.isEmpty accepts yields defaultVal. Any other text goes to
     * Integer.parseInt, so the field must hold a plain decimal integer or a NumberFormatException
     * reaches the caller.
     */
    public static int getIntView(Activity activity, int idView, int defaultVal) {
        TextView view = (TextView) activity.findViewById(idView);
        if (view != null) {
            String val = view.getText().toString();
            if (!StringUtils.isEmpty(val))
                return Integer.parseInt(val);
        }
        return defaultVal;
    }

    /**
     * Plain alias of getIntView, with the same defaults and parse rules.
     */
    public static int getIntegerView(Activity activity, int idView, int defaultVal) {
        return getIntView(activity, idView, defaultVal);
    }

    /**
     * Thanks to the colon swap below, a time typed as "09:45" parses as 9.45, the hours.minutes
     * encoding that fillDoubleTime writes and getDateFromDouble reads. Other non-numeric text
     * makes Double.parseDouble throw NumberFormatException.
     */
    public static double getDoubleView(Activity activity, int idView, double defaultVal) {
        TextView view = (TextView) activity.findViewById(idView);
        if (view != null) {
            String val = view.getText().toString();
            // Admite horas con ':' como separador
            val = val.replace(":", ".");

            if (!StringUtils.isEmpty(val))
                return Double.parseDouble(val);
        }
        return defaultVal;
    }

    /**
     * Loads a stored image by file name through Storage.getFile and decodes it at full size. A
     * null name leaves the view untouched, and a missing file paints it with the white colour
     * resource.
     */
    public static void fillImage(Activity activity, int idView, String name) {
        ImageView view = (ImageView) activity.findViewById(idView);
        if (view != null) {
            if (name == null)
                return;

            // lastIndexOf <= 0 covers both a name with no dot and a name whose only dot is the
            // first character: "logo" becomes "logo.png" and ".tmp" becomes ".tmp.png", while
            // "a.jpg" is kept.
            if (name.lastIndexOf(".") <= 0)
                name += ".png"; // fichero sin extensión...

            File img = Storage.getFile(name);
            if (img.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(img.getAbsolutePath());

                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setImageBitmap(myBitmap);
            } else
                view.setImageResource(android.R.color.white);
        }
    }

    /**
     * Reads the global automatic-time setting; 1 means the device takes its time from the network,
     * and an absent setting reads as 0.
     */
    public static boolean isTimeAutomatic(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /**
     * A value of 1 means airplane mode is on; an absent setting reads as 0 and counts as off.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Downloads on a new thread because Android refuses network I/O on the main thread. The result
     * is posted back with runOnUiThread, since views may only be touched from the UI thread.
     */
    public static void fillImageFromUrl(Activity activity, int idView, String url) {
        ImageView view = (ImageView) activity.findViewById(idView);
        if (view != null) {
            new Thread(() -> {
                try {
                    URL newurl = new URL(url);
                    // decodeStream returns null for data it can't decode, which leaves the view
                    // empty. An exception, such as from a malformed url or a failed connection,
                    // hides the view instead.
                    Bitmap mIcon_val = BitmapFactory.decodeStream(newurl.openConnection().getInputStream());

                    activity.runOnUiThread(() -> view.setImageBitmap(mIcon_val));
                } catch (Exception e) {
                    activity.runOnUiThread(() -> view.setVisibility(View.GONE));
                }
            }).start();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> toList(Object[] array) {
        List<T> list = new ArrayList<>();
        for (Object t : array)
            list.add((T) t);
        return list;
    }

    /**
     * Fills the spinner from a string-array resource with the platform's simple item layouts.
     * Returns the spinner, or null when the id has no view.
     */
    public static Spinner fillSpinner(Activity activity, int idView, int resId) {
        Spinner view = (Spinner) activity.findViewById(idView);
        if (view != null) {
            // Create an ArrayAdapter using the string array and a default
            // spinner layout
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, resId, android.R.layout.simple_spinner_item);
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            view.setAdapter(adapter);
        }
        return view;
    }

    public static Spinner fillSpinner(Activity activity, int idView, int idResArray, int idResTagArray) {
        return fillSpinner(activity, idView, idResArray, idResTagArray, true);
    }

    /**
     * When idResTagArray is positive, the tag stores a code array parallel to the displayed items;
     * getSpinnerView and the text overload of setSpinnerItem then work with codes instead of
     * labels.
     */
    public static Spinner fillSpinner(Activity activity, int idView, int idResArray, int idResTagArray, boolean forceUpdate) {
        Spinner view = (Spinner) activity.findViewById(idView);
        // With forceUpdate false the spinner is filled only while its tag is still null, that is,
        // before a code array is attached. A spinner filled without a tag array keeps a null tag
        // and is filled again on every call.
        if (view != null && (forceUpdate || view.getTag() == null)) {
            // Create an ArrayAdapter using the string array and a default
            // spinner layout
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, idResArray, android.R.layout.simple_spinner_item);
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            view.setAdapter(adapter);
            // Inserta el codigo en un array
            if (idResTagArray > 0)
                view.setTag(activity.getResources().getStringArray(idResTagArray));
        }
        return view;
    }

    /**
     * The adapter is built from a copy of the list as an array, so later changes to items don't
     * reach the spinner. The closed spinner uses R.layout.custom_drowdown_spinner.
     */
    public static Spinner fillSpinner(Activity activity, int idView, List<String> items) {
        Spinner view = (Spinner) activity.findViewById(idView);
        if (view != null) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity.getApplicationContext(), R.layout.custom_drowdown_spinner, items.toArray(new String[items.size()]));
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            view.setAdapter(dataAdapter);
        }
        return view;
    }

    public static void setSpinnerItem(Activity activity, int idView, int position) {
        Spinner view = (Spinner) activity.findViewById(idView);
        // Robolectric's spinner calls onItemSelected on every setSelection, also of the position
        // already selected, where Android calls nothing; stock moves' tipo_operacion listener
        // reloads the model, which sets the spinner again, and would recurse without this check.
        if (view != null && view.getAdapter() != null && position < view.getAdapter().getCount()
                && position != view.getSelectedItemPosition())
            view.setSelection(position);
    }

    /**
     * When the tag holds a code array, text is looked up among the codes and the index found
     * selects the matching displayed item. Without a tag, text is matched against the labels
     * through ArrayAdapter.getPosition, which yields -1 when there is no match.
     */
    public static void setSpinnerItem(Activity activity, int idView, String text) {
        Spinner view = (Spinner) activity.findViewById(idView);
        if (view != null) {
            @SuppressWarnings("unchecked")
            ArrayAdapter<String> array = (ArrayAdapter<String>) view.getAdapter();
            if (array != null) {
                int position = 0;
                if (view.getTag() != null)
                    position = StringUtils.getItemArrayPosition((String[]) view.getTag(), text);
                else
                    position = array.getPosition(text);

                view.setSelection(position);
            }
        }
    }

    /**
     * With isCode false this is the text overload. Otherwise each item is read as a pair string,
     * and its code part, taken by StringUtils.getCodeFromPairString, is compared with code.
     */
    public static void setSpinnerItem(Activity activity, int idView, String code, boolean isCode) {
        if (!isCode)
            setSpinnerItem(activity, idView, code);
        else {
            Spinner view = (Spinner) activity.findViewById(idView);
            if (view != null) {
                @SuppressWarnings("unchecked")
                ArrayAdapter<String> array = (ArrayAdapter<String>) view.getAdapter();

                // A null code, a missing adapter or no match all select position 0, the first
                // item, rather than leaving the selection unchanged.
                int position = 0;//default value
                if (array != null && code != null)
                    for (int i = 0; i < array.getCount(); i++) {
                        if (StringUtils.isEquals(StringUtils.getCodeFromPairString(array.getItem(i)), code)) {
                            position = i;
                            break;
                        }
                    }

                view.setSelection(position);
            }
        }
    }

    /**
     * The default for forceUpdate comes from three Company checks; when none of them holds, an
     * adapter already on the spinner is kept.
     */
    public static boolean setSpinnerAdapter(Activity activity, int idView, String[] items) {
        return setSpinnerAdapter(activity, idView, items, Company.isBeltran() || Company.isAbelift() || Company.isGta());
    }

    /**
     * Returns true only when an adapter was set. A missing view, null items, or an existing
     * adapter without forceUpdate return false and leave the spinner as it is.
     */
    public static boolean setSpinnerAdapter(Activity activity, int idView, String[] items, boolean forceUpdate) {
        boolean ok = false;
        final Spinner view = (Spinner) activity.findViewById(idView);
        if (view != null && (view.getAdapter() == null || forceUpdate) && items != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, android.R.id.text1, items);
            // Under one Company check, the select_estado_telefono spinner gets a custom drop-down
            // row layout; every other case uses the platform's drop-down row.
            if (Company.isAlapont() && idView == R.id.select_estado_telefono)
                adapter.setDropDownViewResource(R.layout.custom_spinner_item_viewlist);
            else
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            view.setAdapter(adapter);
            ok = true;
        }
        return ok;
    }

    public static void setSpinnerAdapter(Activity activity, int idView, ArrayAdapter adapter) {
        Spinner view = (Spinner) activity.findViewById(idView);
        if (view != null) {
            view.setAdapter(adapter);
        }
    }

    /**
     * Compares adapters by identity: setAdapter is skipped when this same instance is already
     * attached, unless forceUpdate is set.
     */
    public static void setSpinnerAdapter(Activity activity, int idView, ArrayAdapter adapter, boolean forceUpdate) {
        Spinner view = (Spinner) activity.findViewById(idView);
        if (view != null && (forceUpdate || view.getAdapter() != adapter)) {
            view.setAdapter(adapter);
        }
    }

    /**
     * When the tag holds a code array, returns the code at the selected index instead of the
     * label, which requires the array to be at least as long as the item list. With nothing
     * selected the result is null; defaultVal is returned only when the id has no view.
     */
    public static String getSpinnerView(Activity activity, int idView, String defaultVal) {
        Spinner view = (Spinner) activity.findViewById(idView);
        if (view != null) {
            if (view.getTag() != null) {
                int selected = view.getSelectedItemPosition();
                if (selected < 0) return null;

                String[] result = (String[]) view.getTag();
                return result[selected];
            } else {
                Object item = view.getSelectedItem();
                return (item != null) ? item.toString() : null;
            }
        } else
            return defaultVal;
    }

    /**
     * With isCode set, the result passes through StringUtils.getCodeFromPairString, matching the
     * code overload of setSpinnerItem.
     */
    public static String getSpinnerView(Activity activity, int idView, String defaultVal, boolean isCode) {
        String view = getSpinnerView(activity, idView, defaultVal);
        if (isCode)
            view = StringUtils.getCodeFromPairString(view);
        return view;
    }

    /**
     * Returns the selected index, -1 (AdapterView.INVALID_POSITION) when nothing is selected, and
     * defaultVal only when the view is missing.
     */
    public static int getSpinnerSelectionView(Activity activity, int idView, int defaultVal) {
        Spinner view = (Spinner) activity.findViewById(idView);
        if (view != null) {
            return view.getSelectedItemPosition();
        } else
            return defaultVal;
    }

    /**
     * The cast to T is unchecked: the caller picks T to match the adapter's item type, and a
     * mismatch fails with ClassCastException where the result is assigned.
     */
    public static <T> T getSpinnerSelectionItem(Activity activity, int idView) {
        Spinner view = (Spinner) activity.findViewById(idView);
        if (view != null) {
            return (T) view.getSelectedItem();
        } else
            return null;
    }

    /**
     * Returns whether the view was found, so callers can tell whether the listener was attached.
     */
    public static boolean setSpinnerOnItemSelectedListener(Activity activity, int idView, AdapterView.OnItemSelectedListener listener) {
        Spinner view = (Spinner) activity.findViewById(idView);
        if (view != null)
            view.setOnItemSelectedListener(listener);
        return view != null;
    }

    public static void setWidthMatchParent(Activity activity, int idView) {
        View view = activity.findViewById(idView);
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    public static void setHeightMatchParent(Activity activity, int idView) {
        View view = activity.findViewById(idView);
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Takes the visibility value first, before the varargs ids; the single-id overload below takes
     * the id first.
     */
    public static void setVisibility(Activity activity, int value, int... viewIdList) {
        for (int idView : viewIdList)
            setVisibility(activity, idView, value);
    }

    public static void setVisibility(Activity activity, int idView, int value) {
        View view = activity.findViewById(idView);
        if (view != null)
            view.setVisibility(value);
    }

    /**
     * False both for a missing view and for INVISIBLE or GONE. Only this view's own flag is read,
     * not its ancestors'.
     */
    public static boolean isVisible(Activity activity, int idView) {
        View view = activity.findViewById(idView);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Starts at the android.R.id.content container, so every view the activity set as content is
     * toggled at any depth, while the container itself keeps its state.
     */
    public static void enableControls(Activity activity, boolean enabled) {
        ViewGroup group = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (group != null)
            enableControls(group, enabled);
    }

    /**
     * A view that is not a ViewGroup has no children and is not toggled itself.
     */
    public static void enableControls(View view, boolean enabled) {
        if (view instanceof ViewGroup)
            enableControls((ViewGroup) view, enabled);
    }

    public static void enableSingleControls(View view, boolean enabled) {
        if (view instanceof ViewGroup)
            enableSingleControls((ViewGroup) view, enabled);
    }

    /**
     * Recurses depth-first: each child is toggled before its own children, so nested groups are
     * toggled as well as their leaves.
     */
    public static void enableControls(ViewGroup view, boolean enabled) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                enableControls((ViewGroup) child, enabled);
            }
        }
    }

    /**
     * The ListView keeps its own state, but it is a ViewGroup, so the recursion still descends
     * into it and toggles its current row views.
     */
    public static void enableSingleControls(ViewGroup view, boolean enabled) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (!(child instanceof ListView))// los ListView no se deshabilitan
                child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                enableSingleControls((ViewGroup) child, enabled);
            }
        }
    }

    public static void setHint(Activity activity, int idView, String text) {
        TextView view = (TextView) activity.findViewById(idView);
        if (view != null)
            view.setHint(text);
    }

    /**
     * Returns whether a view with the id was found.
     */
    public static boolean setOnClickListener(Activity activity, int idView, View.OnClickListener listener) {
        View view = activity.findViewById(idView);
        if (view != null)
            view.setOnClickListener(listener);
        return view != null;
    }

    /**
     * Returns true for any view found under the id, even one that is not a CheckBox and so gets no
     * listener.
     */
    public static boolean setOnCheckedChangeListener(Activity activity, int idView,
                                                     CompoundButton.OnCheckedChangeListener listener) {
        View view = activity.findViewById(idView);
        if (view != null && view instanceof CheckBox)
            ((CheckBox) view).setOnCheckedChangeListener(listener);
        return view != null;
    }

    /**
     * Replaces all filters like setMaxlength does, but casts to EditText and reports whether the
     * view was found.
     */
    public static boolean setMaxLength(Activity activity, int idView, int maxlength) {
        EditText view = (EditText) activity.findViewById(idView);
        if (view != null)
            view.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlength)});
        return view != null;
    }

    public static boolean setTextChangedWatcher(Activity activity, int idView, TextWatcher listener) {
        EditText view = (EditText) activity.findViewById(idView);
        if (view != null)
            view.addTextChangedListener(listener);
        return view != null;
    }

    /**
     * Clears the tag only when it holds this same listener, so a watcher added by
     * setTextChangedWatcherOnce can be added again afterwards; a tag set by another listener or by
     * other code is kept.
     */
    public static boolean removeTextChangedWatcher(Activity activity, int idView, TextWatcher listener) {
        EditText view = (EditText) activity.findViewById(idView);
        if (view != null) {
            view.removeTextChangedListener(listener);
            if (view.getTag() == listener)
                view.setTag(null);
        }
        return view != null;
    }

    /**
     * The tag doubles as the "already attached" mark: while it is non-null no watcher is added, so
     * repeated calls don't stack duplicate watchers. Any other non-null tag on the view also
     * blocks attachment.
     */
    public static boolean setTextChangedWatcherOnce(Activity activity, int idView, TextWatcher listener) {
        EditText view = (EditText) activity.findViewById(idView);
        if (view != null && view.getTag() == null) {
            view.addTextChangedListener(listener);
            view.setTag(listener);
        }
        return view != null;
    }

    /**
     * Clickable follows focusable, so false makes the view ignore both focus and taps.
     */
    public static void setFocusable(Activity activity, int idView, boolean isFocusable) {
        View view = activity.findViewById(idView);
        if (view != null) {
            view.setFocusable(isFocusable);
            view.setClickable(isFocusable);
        }
    }

    /**
     * Storage.getUriFromPath turns the stored path into a Uri; when it returns null, nothing is
     * started.
     */
    public static void openImageWithDefaultViewer(Activity activity, String path) {
        Uri uri = Storage.getUriFromPath(path);
        if (uri == null)
            return;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        activity.startActivity(intent);
    }

    /**
     * Pins the orientation to the current one so rotating the device no longer recreates the
     * activity. Any value that is not portrait, an undefined one included, pins landscape, and any
     * exception is swallowed.
     */
    public static void lockScreenOrientation(Activity activity) {
        if (activity == null)
            return;
        try {
            int currentOrientation = activity.getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Hands the orientation back to the sensor, not to a value declared in the manifest; errors
     * are swallowed as in lockScreenOrientation.
     */
    public static void unlockScreenOrientation(Activity activity) {
        if (activity == null)
            return;

        try {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } catch (Exception ignored) {
        }
    }

    /**
     * The soft keyboard is dismissed through the focused view's window token; with nothing focused
     * there is no token, so the call is skipped and the keyboard is left as it is.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    /**
     * When an Aparato is given, its coordinates and location name replace addressStr, and its info
     * text fills an empty summary. With neither an Aparato nor an address, nothing opens.
     */
    public static void showInGoogleMaps(Activity activity, final Aparato aparato, String addressStr, String summary) {
        if (aparato == null && StringUtils.isEmpty(addressStr))
            return;


        double latitude = 0.0;
        double longitude = 0.0;
        if (aparato != null) {
            latitude = aparato.getLatitud();
            longitude = aparato.getLongitud();
            addressStr = aparato.getLocationName();
            if (StringUtils.isEmpty(summary))
                summary = aparato.getInfo(false, false, false, false, false, null, true, true, false);
        }

        showInGoogleMaps(activity, latitude, longitude, addressStr, summary);
    }

    /**
     * Coordinates win when both are non-zero: 1.5 and 2.5 with summary "X" give q=1.5,2.5 (X), a
     * label in parentheses after the point. If either coordinate is exactly 0.0 the address is
     * used instead, and with no address nothing opens.
     */
    public static void showInGoogleMaps(final Activity activity, double latitude, double longitude, String addressStr, final String summary) {
        final String uri;
        if (latitude != 0.0 && longitude != 0.0)
            uri = "http://maps.google.com/maps?q=" + latitude + "," + longitude + (summary != null ? " (" + summary + ")" : "");
        else if (StringUtils.isEmpty(addressStr))
            return;
        else
            uri = "http://maps.google.com/maps?q=" + addressStr;

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        activity.startActivity(intent);
    }


    /**
     * Cancelable dialog with a single accept button that only dismisses it.
     */
    public static void alert(Context context, String title, String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setTitle(title)
                .setPositiveButton(R.string.accept, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Same as alert but not cancelable, so the back key and taps outside are ignored and only the
     * button closes the dialog.
     */
    public static void alert2(Context context, String title, String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(R.string.accept, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * A null listener falls back to alert2, so the dialog is still shown and is not cancelable
     * either way.
     */
    public static void alert(Context context, String title, String msg, DialogInterface.OnClickListener positiveButton_Click) {
        if (positiveButton_Click == null) {
            alert2(context, title, msg);
            return;
        }

        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(R.string.accept, positiveButton_Click)
                .create()
                .show();
    }

    /**
     * Resolves both string resources through the context and supplies a cancel button that only
     * dismisses. A null onPositive still makes the overload it calls show nothing.
     */
    public static void alert(Context context, int title, int msg, DialogInterface.OnClickListener onPositive) {
        alert(context, context.getString(title), context.getString(msg), onPositive, (dialog, which) -> dialog.dismiss());
    }

    /**
     * Shows the apparatus's PDA observations, as the notice list does.
     */
    public static void viewObservacionesAparato(Activity activity, String codigoAparato) {
        // An unknown code gives a null Aparato and no dialog at all.
        Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
        if (aparato != null)
            alert(activity, activity.getString(R.string.observaciones_aparato), aparato.getObservacionesPDA());
    }

    /**
     * Both listeners are required; if either one is null, the method returns without showing any
     * dialog.
     */
    public static void alert(Context context, String title, String msg, DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        if (onPositive == null || onNegative == null)
            return;

        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(R.string.accept, onPositive)
                .setNegativeButton(R.string.cancel, onNegative)
                .create()
                .show();
    }

    /**
     * Same as the previous overload, with cancelable chosen by the caller; a cancel by the back
     * key or an outside tap calls neither button listener.
     */
    public static void alert(Context context, String title, String msg, DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative, boolean cancelable) {
        if (onPositive == null || onNegative == null)
            return;

        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setTitle(title)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.accept, onPositive)
                .setNegativeButton(R.string.cancel, onNegative)
                .create()
                .show();
    }

    /**
     * Yes/no question whose no button only dismisses the dialog.
     */
    public static void prompt(Activity activity, String title, String msg, DialogInterface.OnClickListener positiveButton_Click) {
        prompt(activity, title, msg, positiveButton_Click, null);
    }

    /**
     * Buttons are labelled si and no instead of accept and cancel. A null negative listener is
     * replaced with a dismiss, so unlike the two-listener alert, this dialog is always shown.
     */
    public static void prompt(Activity activity, String title, String msg, DialogInterface.OnClickListener positiveButton_Click, DialogInterface.OnClickListener negativeButton_Click) {
        if (negativeButton_Click == null)
            negativeButton_Click = (dialog, which) -> dialog.dismiss();

        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(R.string.si, positiveButton_Click)
                .setNegativeButton(R.string.no, negativeButton_Click)
                .create()
                .show();
    }

    /**
     * shouldOverrideUrlLoading loads the link itself and returns true, which keeps navigation
     * inside this WebView instead of handing it to an external browser; JavaScript is enabled for
     * the pages loaded.
     */
    public static void fillWebView(Activity activity, int idView, String url) {
        WebView view = (WebView) activity.findViewById(idView);
        if (view != null) {
            view.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            WebSettings webSettings = view.getSettings();
            webSettings.setJavaScriptEnabled(true);
            view.loadUrl(url);
        }
    }

    /**
     * Reads the number from the view's text; a missing view yields null, which the String overload
     * ignores.
     */
    public static void callContact(Activity activity, int idView) {
        callContact(activity, getStringView(activity, idView, null));
    }

    /**
     * ACTION_CALL dials at once and needs the CALL_PHONE permission. Any failure, such as a
     * SecurityException when that permission is denied or an ActivityNotFoundException, is shown
     * as a short toast with the exception's message.
     */
    public static void callContact(Activity activity, String phoneNumber) {
        try {
            if (StringUtils.isEmpty(phoneNumber))
                return;

            phoneNumber = phoneNumber.trim();

            String uri = "tel:" + phoneNumber;
            activity.startActivity(new Intent(Intent.ACTION_CALL,
                    Uri.parse(uri)));
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts SyncTask with the flag true and the argument 5; the call returns at once, without
     * waiting for the sync.
     */
    public static void syncAll(Activity activity) {
        new SyncTask(activity, true)
                .execute(5);
    }

    /**
     * When the GPS provider is off, opens the location-source settings screen and returns false.
     * Nothing here waits for the user's change, so the caller has to check again when the activity
     * comes back.
     */
    public static boolean checkGpsEnabled(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return false;
        }
        return true;
    }

    public static boolean isGpsEnabled(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * From Android M on, also requires ACCESS_FINE_LOCATION, which is granted at run time there.
     * checkSelfPermission gives PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so >= 0 means
     * granted; below M only the provider state counts.
     */
    public static boolean isGpsEnabledS(Activity activity) {
        LocationManager manager = (LocationManager) activity
                .getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity
                .checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) >= PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Calendar carries any overflow into the month and year, so 3 days after the 30th of a 31-day
     * month lands on the 2nd of the next month; a negative days value goes backwards.
     */
    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /**
     * Uses request code 888, so the caller's onActivityResult must handle that value.
     */
    public static void showDateTime(Activity activity, Date date) {
        showDateTime(activity, date, 888);
    }

    public static void showDateTime(Activity activity, Date date, int requestCode) {
        Intent intent = new Intent(activity, DateTimeActivity.class);
        if (date != null)
            intent.putExtra("PARAM_DATE", date.getTime());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * HIDE_DATE and the caller's paramName are both passed as int flags set to 1; their effect is
     * left to DateTimeActivity.
     */
    public static void showTime(Activity activity, Date date, int requestCode, String paramName) {
        Intent intent = new Intent(activity, DateTimeActivity.class);
        if (date != null)
            intent.putExtra("PARAM_DATE", date.getTime());
        intent.putExtra("HIDE_DATE", 1);
        intent.putExtra(paramName, 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * params is a String[][], so it travels as a Serializable extra under PARAM_EXTRA_PARAMS.
     */
    public static void showTimeWithParams(Activity activity, Date date, int requestCode, String[][] params) {
        Intent intent = new Intent(activity, DateTimeActivity.class);
        if (date != null)
            intent.putExtra("PARAM_DATE", date.getTime());
        intent.putExtra("HIDE_DATE", 1);
        intent.putExtra("PARAM_EXTRA_PARAMS", params);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showTextActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ResolutionActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns whether the view was found; value is an InputType combination applied as given.
     */
    public static boolean setInputType(Activity activity, int idView, int value) {
        EditText view = (EditText) activity.findViewById(idView);
        if (view != null)
            view.setInputType(value);
        return view != null;
    }

    /**
     * Long toast near the top of the screen, offset 50 px right and 50 px down from that edge.
     */
    public static void toast(Activity activity, int resId) {
        Toast toast = Toast.makeText(activity, resId, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 50, 50);
        toast.show();
    }

    public static void toast(Activity activity, String text) {
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 50, 50);
        toast.show();
    }

    /**
     * A null Aparato loads nothing.
     */
    public static void loadGesDoc(Activity activity, Aparato aparato) {
        if (aparato != null)
            loadGesDoc(activity, aparato.getCodigoAparato());
    }

    public static void loadGesDoc(Activity activity, String codigoAparato) {
        loadGesDoc(activity, codigoAparato, null);
    }

    /**
     * Loads the server's document page into R.id.webView_gesdoc. The URL is serviceUrl +
     * "/Mobile/" + controller + "?id=" + code + "&codigoOperario=" + operator, with GesDocAparato
     * as the default controller; a layout without that WebView loads nothing.
     */
    public static void loadGesDoc(Activity activity, String codigoAparato, String controller) {
        WebView view = (WebView) activity.findViewById(R.id.webView_gesdoc);
        if (view == null)
            return;

        if (StringUtils.isEmpty(controller))
            controller = "GesDocAparato";

        String url = DorderelApplication.getServiceUrl() + "/Mobile/" + controller + "?id=" + codigoAparato + "&codigoOperario=" + DorderelApplication.getCodigoOperario();

        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The WebView doesn't save downloads itself, so each download URL is handed to
        // ACTION_VIEW, and another app fetches or opens the file.
        view.setDownloadListener((String downloadUrl, String userAgent, String contentDisposition,
                                  String mimetype, long contentLength) -> {
            Intent i2 = new Intent(Intent.ACTION_VIEW);
            i2.setData(Uri.parse(downloadUrl));
            activity.startActivity(i2);
        });
        WebSettings webSettings = view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        view.loadUrl(url);
    }

    /**
     * Same setup as loadGesDoc, for the page that lists the apparatus's photos. It uses
     * R.id.webView_fotosLlaves, the WebView that loadShowFotosLlaves also fills.
     */
    public static void loadShowFotos(Activity activity, String codigoAparato) {
        WebView view = (WebView) activity.findViewById(R.id.webView_fotosLlaves);
        if (view == null)
            return;

        String url = DorderelApplication.getServiceUrl() + "/Mobile/FotosAparatoEnPDA?codigoAparato=" + codigoAparato;

        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        view.setDownloadListener((String downloadUrl, String userAgent, String contentDisposition,
                                  String mimetype, long contentLength) -> {
            Intent i2 = new Intent(Intent.ACTION_VIEW);
            i2.setData(Uri.parse(downloadUrl));
            activity.startActivity(i2);
        });
        WebSettings webSettings = view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        view.loadUrl(url);
    }

    /**
     * Loads the FotosLlaves page into the same WebView as loadShowFotos, so a screen shows
     * whichever of the two pages was loaded last.
     */
    public static void loadShowFotosLlaves(Activity activity, String codigoAparato) {
        WebView view = (WebView) activity.findViewById(R.id.webView_fotosLlaves);
        if (view == null)
            return;

        String url = DorderelApplication.getServiceUrl() + "/Mobile/FotosLlaves?codigoAparato=" + codigoAparato;

        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        view.setDownloadListener((String downloadUrl, String userAgent, String contentDisposition,
                                  String mimetype, long contentLength) -> {
            Intent i2 = new Intent(Intent.ACTION_VIEW);
            i2.setData(Uri.parse(downloadUrl));
            activity.startActivity(i2);
        });
        WebSettings webSettings = view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        view.loadUrl(url);
    }

    /**
     * The hours between the two dates come from StringUtils.getNumHoras; zero leaves the field
     * empty.
     */
    public static void fillHours(Activity activity, int idView, Date start, Date end) {
        double hours = StringUtils.getNumHoras(start, end);
        fillDouble(activity, idView, hours, true);
    }

    /**
     * Callback for promptPassword: it gets first the typed text, then the expected code, and
     * returns whether the input is accepted. False makes the dialog show an invalid-code toast.
     */
    public interface IPasswordListener {
        boolean passwordReaded(String original, String writed);
    }

    /**
     * Shows code as the message above a masked text field. The accept button computes today's
     * expected code and passes both strings to the listener; cancel only closes the dialog.
     */
    public static void promptPassword(final Activity activity, String code, final IPasswordListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle(R.string.atencion);
        alert.setMessage(code);

        // Set an EditText view to get user input
        final EditText input = new EditText(activity);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());

        alert.setView(input);

        alert.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
            String typed = input.getText().toString();
            Calendar cal = Calendar.getInstance();
            // Requires the operator code to be a decimal integer; Integer.parseInt throws
            // NumberFormatException otherwise.
            int finalResult = Integer.parseInt(DorderelApplication.getCodigoOperario());

            // Expected code = day of month × month × operator code, where Calendar months start at
            // 0, hence the + 1. Operator 12 on the 15th of the third month gives 15 × 3 × 12 =
            // 540.
            finalResult = cal.get(Calendar.DAY_OF_MONTH) * (cal.get(Calendar.MONTH) + 1) * finalResult;
            if (!listener.passwordReaded(typed, String.valueOf(finalResult)))
                Toast.makeText(activity, "Código inválido!", Toast.LENGTH_LONG).show();
        });

        alert.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());

        alert.show();
    }

    /**
     * Request codes that onActivityFotosResult handles: loadFotos starts the camera with 100 and
     * the gallery picker with 99.
     */
    public static final int CAPTURE_IMAGE_ACTIVITY = 100;
    public static final int SELECT_IMAGE_ACTIVITY = 99;
    /**
     * Camera output target, set when the camera is launched and read back in
     * onActivityFotosResult. It is kept in a static field because, with EXTRA_OUTPUT set, the
     * camera's result intent may carry no data; every screen using these helpers shares it.
     */
    private static Uri photoFileUri = null;

    /**
     * Passes -1 for idRel2, the same filler value the promptCode overloads pass.
     */
    public static void promptCode2(Activity activity, String idAparato, String tipo, String es, boolean allowNoCode,
                                   int idRel) {
        promptCode2(activity, idAparato, tipo, es, allowNoCode, idRel, -1);
    }
    
    /**
     * Always opens AccessCodeActivity, with no photo alternative. It uses request code 4000
     * instead of 2000, so its result is handled apart from promptCode's.
     */
    public static void promptCode2(Activity activity, String idAparato, String tipo, String es, boolean allowNoCode,
                                  int idRel, int idRel2) {
        
        final String keyActividad = "PARAM_CODIGO_APARATO";
        Intent intent = new Intent(activity, AccessCodeActivity.class);
        intent.putExtra(keyActividad, idAparato);
        intent.putExtra("PARAM_TIPO", tipo);
        intent.putExtra("PARAM_ES", es);
        intent.putExtra("PARAM_ID_REL", idRel);
        intent.putExtra("PARAM_ID_REL2", idRel2);
        intent.putExtra("PARAM_ALLOW_NO_CODE", allowNoCode);

        activity.startActivityForResult(intent, 4000);
    }

    /**
     * Each promptCode overload goes to AccessFotoActivity through promptPhotos when
     * Company.isFichajeFoto() holds, and to AccessCodeActivity otherwise. Related ids not given
     * become -1, and ignorePromptCode defaults to false.
     */
    public static void promptCode(Activity activity, String idAparato, String tipo, String es) {
        if (Company.isFichajeFoto())
            promptPhotos(activity, idAparato, tipo, es, false, -1, -1);
        else
            promptCode(activity, idAparato, tipo, es, false);
    }

    public static void promptCode(Activity activity, String idAparato, String tipo, String es, boolean allowNoCode) {
        if (Company.isFichajeFoto())
            promptPhotos(activity, idAparato, tipo, es, allowNoCode, -1, -1);
        else
            promptCode(activity, idAparato, tipo, es, allowNoCode, -1, -1, false);
    }

    public static void promptCode(Activity activity, String idAparato, String tipo, String es, boolean allowNoCode,
                                  int idRel) {
        if (Company.isFichajeFoto())
            promptPhotos(activity, idAparato, tipo, es, allowNoCode, idRel, -1);
        else
            promptCode(activity, idAparato, tipo, es, allowNoCode, idRel, -1, false);
    }

    public static void promptCode(Activity activity, String idAparato, String tipo, String es, boolean allowNoCode,
                                  boolean ignorePromptCode) {
        if (Company.isFichajeFoto())
            promptPhotos(activity, idAparato, tipo, es, allowNoCode, -1, -1);
        else
            promptCode(activity, idAparato, tipo, es, allowNoCode, -1, -1, ignorePromptCode);
    }

    /**
     * codigoEngrase is passed only on the photo path; the access-code activity never receives it.
     */
    public static void promptCode(Activity activity, String idAparato, String codigoEngrase, String tipo, String es, boolean allowNoCode,
                                  boolean ignorePromptCode) {
        if (Company.isFichajeFoto())
            promptPhotos(activity, idAparato, codigoEngrase, tipo, es, allowNoCode, -1, -1);
        else
            promptCode(activity, idAparato, tipo, es, allowNoCode, -1, -1, ignorePromptCode);
    }

    /**
     * Request code 2000 is shared with promptCode's access-code path, so one onActivityResult
     * branch serves both activities.
     */
    public static void promptPhotos(Activity activity, String idAparato, String tipo, String es, boolean allowNoCode,
                                    int idRel, int idRel2) {
        final String keyActividad = "PARAM_CODIGO_APARATO";
        Intent intent = new Intent(activity, AccessFotoActivity.class);
        intent.putExtra(keyActividad, idAparato);
        intent.putExtra("PARAM_TIPO", tipo);
        intent.putExtra("PARAM_ES", es);
        intent.putExtra("PARAM_ID_REL", idRel);
        intent.putExtra("PARAM_ID_REL2", idRel2);
        intent.putExtra("PARAM_ALLOW_NO_CODE", allowNoCode);

        activity.startActivityForResult(intent, 2000);
    }

    public static void promptPhotos(Activity activity, String idAparato, String codigoEngrase, String tipo, String es, boolean allowNoCode,
                                    int idRel, int idRel2) {
        final String keyActividad = "PARAM_CODIGO_APARATO";
        Intent intent = new Intent(activity, AccessFotoActivity.class);
        intent.putExtra(keyActividad, idAparato);
        intent.putExtra("PARAM_CODIGO_ENGRASE", codigoEngrase);
        intent.putExtra("PARAM_TIPO", tipo);
        intent.putExtra("PARAM_ES", es);
        intent.putExtra("PARAM_ID_REL", idRel);
        intent.putExtra("PARAM_ID_REL2", idRel2);
        intent.putExtra("PARAM_ALLOW_NO_CODE", allowNoCode);

        activity.startActivityForResult(intent, 2000);
    }

    /**
     * PARAM_IGNORE_PROMPT_CODE is true only when ignorePromptCode is set and the Company check
     * beside it also holds; in every other case false is sent.
     */
    public static void promptCode(Activity activity, String idAparato, String tipo, String es, boolean allowNoCode,
                                  int idRel, int idRel2, boolean ignorePromptCode) {
        if (Company.isFichajeFoto())
            promptPhotos(activity, idAparato, tipo, es, allowNoCode, idRel, idRel2);
        else {
            final String keyActividad = "PARAM_CODIGO_APARATO";
            Intent intent = new Intent(activity, AccessCodeActivity.class);
            intent.putExtra(keyActividad, idAparato);
            intent.putExtra("PARAM_TIPO", tipo);
            intent.putExtra("PARAM_ES", es);
            intent.putExtra("PARAM_ID_REL", idRel);
            intent.putExtra("PARAM_ID_REL2", idRel2);
            intent.putExtra("PARAM_ALLOW_NO_CODE", allowNoCode);
            intent.putExtra("PARAM_IGNORE_PROMPT_CODE", Company.isAsmon() && ignorePromptCode);

            activity.startActivityForResult(intent, 2000);
        }
    }

    /**
     * Hands out view ids from 1 to 0x00FFFFFF (16,777,215) and then wraps back to 1, never 0.
     * These ids all have a zero top byte, so they stay clear of the app's resource-generated ids,
     * which have a nonzero top byte.
     */
    public static int generateViewId() {
        int result, newValue;
        // The compareAndSet retry loop gives concurrent callers distinct values without a lock: if
        // another thread moves the counter between get and compareAndSet, the loop reads it again.
        // After 0x00FFFFFF is returned, the next call returns 1.
        do {
            result = sNextGeneratedId.get();
            newValue = result + 1;
            if (newValue > 0x00FFFFFF)
                newValue = 1; // Roll over to 1, not 0.
        } while (!sNextGeneratedId.compareAndSet(result, newValue));
        return result;
    }

    /**
     * Under one Company check, the technical template opens as a web page in OnlineActivity.
     * Otherwise pending template data is uploaded and the apparatus's technical variables are
     * synced in the background before the local activity opens. Both paths use the same request
     * code, so the caller handles one result.
     */
    public static void showPlantillaDatosTecnicosActivity(Activity container, String idAparato) {
        if (Company.isAPM()) {
            Intent i1 = new Intent().setClass(container, OnlineActivity.class);
            String url = DorderelApplication.getServiceUrl() + "/Mobile/PlantillaTecnicaBW?aparatoId=" + idAparato + "&codigoOperario=" + DorderelApplication.getCodigoOperario();
            i1.putExtra("PARAM_URL", url);
            i1.putExtra("PARAM_HIDE_TITLE", true);
            container.startActivityForResult(i1, FichaAparatoPlantillaDatosTecnicosActivity.REQUEST_CODE);
        } else {
            // The sync result is not checked: onPostExecute opens the activity after the
            // background work ends, whatever syncVariablesTecnicas returned.
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    SyncData sync = new SyncData(container);
                    sync.sendDatosTecnicosPlantilla();//Enviamos pendientes
                    return sync.syncVariablesTecnicas(idAparato);
                }

                @Override
                protected void onPostExecute(Integer result) {
                    Intent i1 = new Intent(container, FichaAparatoPlantillaDatosTecnicosActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("CODIGO_APARATO", idAparato);
                    i1.putExtras(bundle);
                    container.startActivityForResult(i1, FichaAparatoPlantillaDatosTecnicosActivity.REQUEST_CODE);
                }
            }.execute();
        }
    }

    /**
     * Loads the equipo's photos from DataContext only on first use and caches the list on the
     * equipo. onActivityFotosResult later adds to that same list and needs it non-null, so this
     * must run before any photo result arrives.
     */
    public static void loadFotos(@NonNull final Activity activity, @NonNull IEquipo equipo, boolean canCapture) {
        @SuppressWarnings("unchecked")
        List<Foto> fotos = equipo.getFotos();
        if (fotos == null) {
            fotos = DataContext.getFotos().getByEquipo(equipo);
            equipo.setFotos(fotos);
        }
        loadFotos(activity, fotos, canCapture);
    }

    /**
     * Builds a new adapter over fotos and wires both buttons on every call; the delete listener
     * gets the same list the grid shows.
     */
    public static void loadFotos(@NonNull final Activity activity, @NonNull List<Foto> fotos, boolean canCapture) {
        FotosAdapter adapter1 = new FotosAdapter(activity, fotos, new DeletFotoListener(activity, fotos, canCapture));
        GridView fotosView = (GridView) activity.findViewById(R.id.fotos);
        if (fotosView != null)
            fotosView.setAdapter(adapter1);

        // Se ocultan los botones para añadir fotos si no se habilita la captura
        ImageButton photoButton = (ImageButton) activity.findViewById(R.id.btnFoto);
        if (photoButton != null) {
            if (canCapture) {
                // Storage.getImageFileUri("O") supplies a new target each time. With EXTRA_OUTPUT
                // set the camera writes the full image there, and a null Uri means the camera is
                // not launched.
                photoButton.setOnClickListener(v -> {
                    photoFileUri = Storage.getImageFileUri("O");
                    if (photoFileUri != null) {
                        Intent myIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
                        myIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
                        activity.startActivityForResult(myIntent, CAPTURE_IMAGE_ACTIVITY);
                    }
                });
            } else
                photoButton.setVisibility(View.GONE);
        }

        ImageButton browseButton = (ImageButton) activity.findViewById(R.id.btnSelectFoto);
        if (browseButton != null) {
            if (canCapture) {
                browseButton.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, SELECT_IMAGE_ACTIVITY);
                });
            } else
                browseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the three photo request codes and ignores any other, so an activity can forward
     * every result here.
     */
    public static void onActivityFotosResult(int requestCode, int resultCode, Intent data,
                                             @NonNull final Activity activity, @NonNull final IEquipo equipo) {
        switch (requestCode) {
            case SELECT_IMAGE_ACTIVITY:
            case CAPTURE_IMAGE_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    // A gallery pick overwrites the stored Uri with the picked one; a camera
                    // result relies on the Uri stored at launch.
                    if (requestCode == SELECT_IMAGE_ACTIVITY && data != null)
                        photoFileUri = data.getData();

                    if (photoFileUri != null) {
                        // A picked Uri is resolved to a file path through
                        // Storage.getRealPathFromURI; for a camera Uri, its encoded path is used
                        // as it is.
                        String imageName = (requestCode == SELECT_IMAGE_ACTIVITY)
                                ? Storage.getRealPathFromURI(activity, photoFileUri)
                                : photoFileUri.getEncodedPath();

                        // The new Foto copies the inspection id, code and unique id from the
                        // equipo, and is stamped with the current time, the current operator and
                        // type EQU. Here it is only added to the in-memory list, not saved through
                        // DataContext.
                        Foto foto = new Foto();
                        foto.setFecha(new Date());
                        foto.setNumInspeccion(equipo.getPCIId());
                        foto.setCodigo(equipo.getCodigo());
                        foto.setUniqueId(equipo.getUniqueId());
                        foto.setCodigoOperario(DorderelApplication.getCodigoOperario());
                        foto.setTipo("EQU");
                        foto.setNombre(imageName);

                        equipo.getFotos().add(foto);

                        // Building the adapter again makes the grid show the new photo; canCapture
                        // is passed as true, because this result can only come from a capture
                        // button.
                        loadFotos(activity, equipo.getFotos(), true);
                    }
                } else {
                    // Any result that is not OK, a user cancel included, shows this toast.
                    Toast.makeText(activity, "No se ha podido realizar la foto!", Toast.LENGTH_LONG).show();
                }
                break;
            case OBSERVACIONES_FOTO_ACTIVITY:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Ids of 0 or below, the -1 default included, are ignored. Only the first
                    // photo with that id is updated and saved through DataContext.
                    int resultId = data.getIntExtra("PARAM_RESULT_ID", -1);
                    String strobsFoto = data.getStringExtra("PARAM_RESULT_OBSERVACIONES");
                    if (resultId > 0 && equipo.getFotos() != null)
                        for (Foto foto : equipo.getFotos()) {
                            if (foto.getId() == resultId) {
                                foto.setObservaciones(strobsFoto);
                                DataContext.getFotos().update(foto);
                                break;
                            }
                        }
                }
                break;
        }
    }

    /**
     * Returns one line per mandatory checklist row with an empty result, naming the row. An empty
     * string means the checklist passes, and a null list also gives an empty string.
     */
    public static String validateChecklist(List<LineaPlantillaDatosTecnicosParte> plantillaLineas,
                                           IEquipo equipo) {
        StringBuilder sbValidacion = new StringBuilder();

        if (plantillaLineas != null)
            for (LineaPlantillaDatosTecnicosParte linea : plantillaLineas) {

                // Validación del check list
                if (linea.isObligatorio() && StringUtils.isEmpty(linea.getResultado()))
                    sbValidacion.append("Falta informar '").append(linea.getDescripcion()).append("' del cuestionario\n");
                // Unless this Company check holds, a type "S" row whose result is not "S", or a
                // type "T" row answered "NO", sets incidencia to true; a type S row answered "N"
                // sets it, while one answered "S" does not. Nothing here sets incidencia back to
                // false, so an earlier true stays.
                if (!Company.isExtinsa())
                    if ((StringUtils.isEquals(linea.getTipoVariable(), ("S")) &&
                            !StringUtils.isEquals(linea.getResultado(), ("S"))) ||
                            ((StringUtils.isEquals(linea.getTipoVariable(), ("T")))
                                    && StringUtils.isEquals(linea.getResultado(), ("NO"))))
                        equipo.setIncidencia(true);
            }

        return sbValidacion.toString();
    }

    /**
     * Runs callback with no completion step.
     */
    public static void executeAsync(ICallback callback) {
        executeAsync(callback, null);
    }

    /**
     * callback.call runs on a background thread, then end.call runs on the main thread in
     * onPostExecute. AsyncTask.execute queues tasks on one serial executor, so a slow callback
     * delays every later executeAsync.
     */
    public static void executeAsync(ICallback callback, ICallback end) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                callback.call();
                return null;
            }

            @Override
            protected void onPostExecute(Void success) {
                if (end != null)
                    end.call();
            }
        }.execute();
    }

    /**
     * One channel id shared by every notification here. On Android O and later a channel's sound
     * and importance are fixed once it exists, so changing the values below has no effect on
     * devices that already have the channel.
     */
    private static final String CHANNEL_ID = "NOTIFICATION_CHANNEL_1";

    public static void notification(Context context, int id, String title, String desc) {
        notification(context, id, title, desc, null);
    }

    /**
     * Creates the channel on first use. From O on the sound comes from the channel; below O it
     * comes from the builder, so each version branch sets it in one place only.
     */
    public static void notification(Context context, int notificationId, String title, String desc, PendingIntent onClick) {
        NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && noti.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Dorderel Notification Channel", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.setSound(sound, null);
            noti.createNotificationChannel(channel);
        }

        // setOnlyAlertOnce(true) makes a repost under the same id update silently instead of
        // sounding again; BigTextStyle lets a long desc expand beyond one line.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(getIcon())
                .setContentTitle(title)
                .setContentText(desc)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(desc))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOnlyAlertOnce(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            builder.setSound(sound);

        // With a click intent, the notification removes itself when tapped.
        if (onClick != null) {
            builder.setContentIntent(onClick);
            builder.setAutoCancel(true);
        }

        // Under one Company check, the new-notice and pending-notices notifications are removed
        // first, so they don't pile up beside the new one.
        if (Company.isHispalis()) {
            // Cancela las notificaciones 1 y 6 antes de mostrar la nueva
            noti.cancel(SyncData.NEW_AVISO_NOTIFICATION);
            noti.cancel(SyncData.AVISOS_PENDIENTES_NOTIFICATION);
        }
        noti.notify(notificationId, builder.build());
    }

    /**
     * Fixed id of the ongoing working notification: showWorkingNotification replaces whatever is
     * posted under it, and hideWorkingNotification cancels it.
     */
    public static final int WORKING_NOTIFICATION = 20;

    public static Notification showWorkingNotification() {
        return showWorkingNotification(null);
    }

    /**
     * Posts the ongoing notification of the lone-worker service and of the alarm, with the
     * detected activity as text.
     */
    public static Notification showWorkingNotification(String text) {
        // Uses the application context, so no activity is needed, and creates the same channel as
        // notification if it doesn't exist yet.
        Context context = DorderelApplication.getAppContext();
        NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && noti.getNotificationChannel(CHANNEL_ID) == null)
            noti.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Dorderel Notification Channel", NotificationManager.IMPORTANCE_DEFAULT));

        // setOngoing keeps the user from swiping the notification away; it stays until
        // hideWorkingNotification cancels id 20. The built Notification is also returned to the
        // caller.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(getIcon())
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .build();
        noti.notify(WORKING_NOTIFICATION, notification);
        return notification;
    }

    public static void hideWorkingNotification() {
        ((NotificationManager) DorderelApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(WORKING_NOTIFICATION);
    }

    /**
     * The sounding alarm shows the working notification (AudioService).
     */
    public static void hideSOSNotification() {
        hideWorkingNotification();
    }

    /**
     * True while any activity of the process is at least STARTED, as ProcessLifecycleOwner tracks
     * it for the whole process rather than for one activity.
     */
    public static boolean appIsInForeground() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * The first Company check that matches decides the small icon. From Lollipop on, the status
     * bar draws only the icon's alpha channel, so the transparent variants are used there.
     */
    private static int getIcon() {
        if (Company.isEleymanApp())
            return R.drawable.logo_dorderel;
        if (Company.isRcApp())
            return R.drawable.rc;
        if (Company.isAsoApp())
            return R.drawable.aso;
        if (Company.isInymanApp())
            return R.drawable.inyman;
        if (Company.isAutesa())
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.autesa_transparent : R.drawable.autesa;
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.icon_transparent : R.drawable.icon;
    }

    /**
     * Builds a one-element filter array from property and value: property "estado" and value "A"
     * give [{property: "estado", value: "A"}]. Both values are inserted as they are.
     */
    public static <T> void executeQueryAsync(final Context context, final String queryName, final String property, final String value, final ICallbackData<Collection<T>> callback) {
        executeQueryAsync(context, queryName, String.format("[{property: \"%s\", value: \"%s\"}]", property, value), callback);
    }

    /**
     * The element class is read by reflection from the callback's first generic interface: for new
     * ICallbackData<Collection<Foto>>() {...} it is Foto.class, which is passed to
     * SyncData.getQuery. The callback must be a class that declares ICallbackData<Collection<X>>
     * as its first interface; a lambda's class reports only the raw interface, so the cast to
     * ParameterizedType fails.
     */
    public static <T> void executeQueryAsync(final Context context, final String queryName, final String filterString, final ICallbackData<Collection<T>> callback) {

        final Class voClass = (Class) ((ParameterizedType) ((ParameterizedType) callback
                .getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0]).getActualTypeArguments()[0];

        // getQuery runs in the background, and the callback gets its collection on the main
        // thread.
        new AsyncTask<Void, Void, Collection<T>>() {
            @Override
            protected Collection<T> doInBackground(Void... params) {
                return new SyncData(context).getQuery(queryName, filterString, voClass);
            }

            @Override
            protected void onPostExecute(Collection<T> results) {
                callback.call(results);
            }
        }.execute();
    }

    /**
     * Logs each ancestor, from the direct parent up to the root, as ClassName#idName -> … under
     * the tag PARENTS. The walk ends at the first parent that is not a View, which is the window's
     * root.
     */
    public static void logParentChain(View view) {
        StringBuilder chainInfo = new StringBuilder("CHAIN: ListView -> ");
        ViewParent parent = view.getParent();

        while (parent instanceof View) {
            View parentView = (View) parent;

            // 1. Nombre de la Clase
            String className = parentView.getClass().getSimpleName();
            chainInfo.append(className);

            // 2. Nombre del ID (si tiene)
            if (parentView.getId() != View.NO_ID) {
                // getResourceEntryName throws for ids with no resource entry, such as those from
                // generateViewId; the error is ignored, and the "#" already appended stays without
                // a name.
                try {
                    // Resolver el ID interno a su nombre
                    chainInfo.append("#");
                    String idName = view.getResources().getResourceEntryName(parentView.getId());
                    chainInfo.append(idName);
                } catch (Exception e) {
                    // se ignora
                }
            }

            chainInfo.append(" -> ");
            parent = parentView.getParent();
        }

        android.util.Log.d("PARENTS", chainInfo.toString());
    }
}
