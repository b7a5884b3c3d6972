/*
 * Lets the user tick other users in a multiple-choice list and sends their usernames to the server
 * so they are added to one work order. The except, numOT and idOT values come from the intent
 * extras on first creation and from the saved bundle after a recreation, and onSaveInstanceState
 * writes them back, so both paths agree. Each onResume rebuilds the list through fillItems, which
 * also replaces the users field that the save button later searches. The assignment runs in an
 * AsyncTask, and the screen closes only when the server answers "1".
 */
package com.dorderel.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorderel.data.DataContext;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OperariosList extends Activity {
    private static final String TAG = OperariosList.class.getSimpleName();

    public static final String PARAM_CODIGO = "PARAM_CODIGO";
    public static final String PARAM_CODIGO_PADRE = "PARAM_CODIGO_PADRE";
    public static final String PARAM_TIPO = "PARAM_CODIGO";
    public static final String PARAM_DESCRIPCION = "PARAM_DESCRIPCION";
    public static final String PARAM_NIVEL = "PARAM_NIVEL";
    public static final String PARAM_TIPO2 = "PARAM_CODIGO";
    public static final String PARAM_EXCEPT = "PARAM_EXCEPT";
    public static final String PARAM_NUMOT = "PARAM_NUMOT";
    public static final String PARAM_IDOT = "PARAM_IDOT";
    /**
     * Stays 0 when neither the saved bundle nor the extras carry PARAM_IDOT.
     */
    private int idOT;

    private int nivel = 0;
    private String codigoPadre;
    private String tipo;
    private String tipo2;
    private String except;
    private String numOT;

    private EditText filterText;
    private ListView lvOperarios;
    /**
     * Null until the first onResume runs fillItems, which is why the filter watcher checks it
     * before use.
     */
    private ArrayAdapter adapter;

    /**
     * Same order as the shown labels; the save handler maps a label back to its user by rebuilding
     * "username - name" for each entry.
     */
    private List<User> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operarios);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("Operarios");

        // Intentar obtener los datos desde el savedInstanceState (en caso de
        // una recarga por cambio de orientación)
        if (savedInstanceState != null) {
            // Keys missing from the bundle leave the field at null, or 0 for idOT.
            if (savedInstanceState.containsKey(PARAM_EXCEPT)) {
                except = savedInstanceState.getString(PARAM_EXCEPT);
            }
            if (savedInstanceState.containsKey(PARAM_NUMOT)) {
                numOT = savedInstanceState.getString(PARAM_NUMOT);
            }
            if (savedInstanceState.containsKey(PARAM_IDOT)) {
                idOT = savedInstanceState.getInt(PARAM_IDOT);
            }
        } else {
            // Obtener los datos desde el intent (cargaremos desde el bundle en
            // caso de una recarga por cambio de orientación)
            if (getIntent() != null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null && extras.containsKey(PARAM_EXCEPT)) {
                    except = extras.getString(PARAM_EXCEPT);
                }
                if (extras != null && extras.containsKey(PARAM_NUMOT)) {
                    numOT = extras.getString(PARAM_NUMOT);
                }
                if (extras != null && extras.containsKey(PARAM_IDOT)) {
                    idOT = extras.getInt(PARAM_IDOT);
                }
            }
        }

        // Filter
        filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (adapter != null) {
                    // ArrayAdapter filtering changes which item getItem returns for a given
                    // position, and the save handler reads labels through the adapter for that
                    // reason.
                    adapter.getFilter().filter(charSequence);
                }
            }

            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });
        lvOperarios = (ListView) findViewById(R.id.lvOperarios);
        Button btSave = (Button) findViewById(R.id.btSave);
        if (btSave != null) {
            btSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Positions are resolved through the adapter, so they match the items shown
                    // even while a filter is applied.
                    SparseBooleanArray checked = lvOperarios.getCheckedItemPositions();
                    List<String> codigosOperarios = new ArrayList<>();

                    // Obtener los operarios seleccionados
                    for (int i = 0; i < checked.size(); i++) {
                        // An entry can remain with value false after an item is unticked, so only
                        // entries whose value is true count as selected.
                        if (checked.get(checked.keyAt(i))) {
                            // Maps the shown item back to its user; an empty selection still goes
                            // to addOperariosToOT with an empty list.
                            String item = (String) adapter.getItem(checked.keyAt(i));
                            // Linear search per ticked item; the first user whose label matches
                            // wins, so two users with the same username and name both resolve to
                            // the first one's username.
                            for (User user : users) {
                                if ((user.getUsername() + " - " + user.getName()).equals(item)) {
                                    codigosOperarios.add(user.getUsername());
                                    break;
                                }
                            }
                        }
                    }

                    // Lanzar asignación
                    addOperariosToOT(codigosOperarios);
                }

            });
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume on every resume, so a new unfiltered adapter replaces the old
        // one and any ticks are cleared.
        fillItems();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the same three keys onCreate reads, so a recreated activity takes its values from
        // here instead of the intent.
        outState.putString(PARAM_EXCEPT, except);
        outState.putString(PARAM_NUMOT, numOT);
        outState.putInt(PARAM_IDOT, idOT);
    }


    private void fillItems() {
        // except is passed as read in onCreate and is null when no extra or saved value was given.
        users = DataContext.getUsers().getAllExceptMe(except);
        List<String> items = new ArrayList<>();
        for (User user : users) {
            // This label format must match the one built in the save handler, because the
            // selection is mapped back by string equality.
            items.add(user.getUsername() + " - " + user.getName());
        }

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, items);
        lvOperarios.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void addOperariosToOT(List<String> codigosOperarios) {
        // The SyncData call runs in doInBackground, off the UI thread; the Date passed to execute
        // is not read.
        new AsyncTask<Date, Void, String>() {

            @Override
            protected String doInBackground(Date... params) {
                SyncData syncData = new SyncData(OperariosList.this);
                // Uses the list built by the click handler plus the numOT and idOT fields as they
                // are when the task runs.
                return syncData.addOperariosToOT(codigosOperarios, numOT, idOT);
            }

            @Override
            protected void onPostExecute(String result) {
                // Only the string "1" closes the screen; any other answer leaves it open with the
                // same ticks.
                if (result.equals("1")) {
                    finish();
                }
            }
        }.execute(new Date());

    }

}
