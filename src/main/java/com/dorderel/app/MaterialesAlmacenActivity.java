/*
 * Shows warehouse material in a tabbed screen where each tab hosts a MaterialesAlmacenList started
 * with its own LIST_TYPE extra. The device code, origin and relation id come from the launching
 * Intent, or from the saved state after recreation, and onSaveInstanceState writes them back so
 * they survive. The add button opens FichaMaterialAlmacenActivity with those values, and a
 * successful result from it triggers ViewUtils.syncAll. Which extra tabs and action bar buttons
 * appear depends on Company checks made once in onCreate.
 */
package com.dorderel.app;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

public class MaterialesAlmacenActivity extends TabActivity {

    /**
     * Request code used by nuevoMaterial; onActivityResult reacts only to results that carry it.
     */
    private static final int ACTIVITY_EDIT=1;
    /**
     * These three keys serve both as launching Intent extras and as saved-state keys, so the two
     * sources are read the same way.
     */
    public static final String PARAM_CODIGO_APARATO="PARAM_CODIGO_APARATO";
    public static final String PARAM_PROCEDENCIA="PARAM_PROCEDENCIA";
    public static final String PARAM_IDREL="PARAM_IDREL";
    /**
     * Null or empty when no device is given; in that case a home action is added and the
     * new-material intent is sent without device extras.
     */
    private String codigoAparato;
    private String procedencia;
    private int idRel;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avisos_list);
        // Saved state wins over the Intent, and it is detected only by the device key being
        // present; putString stores the key even for a null value, so a saved null device code
        // still counts as saved state.
        if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_CODIGO_APARATO)) {
            codigoAparato=savedInstanceState.getString(PARAM_CODIGO_APARATO);
            procedencia=savedInstanceState.getString(PARAM_PROCEDENCIA);
            idRel=savedInstanceState.getInt(PARAM_IDREL);
        } else if (getIntent()!=null) {
            Bundle extras=getIntent().getExtras();
            if (extras!=null) {
                codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
                procedencia = extras.getString(PARAM_PROCEDENCIA);
                // getInt yields 0 when the extra is absent, so idRel is 0 unless the caller sets
                // it.
                idRel = extras.getInt(PARAM_IDREL);
            }
        }

        final ActionBar actionBar=(ActionBar)findViewById(R.id.actionbar);
        actionBar.setTitle("Material Almacén");
        // The home button is offered only when there is no device code.
        if (StringUtils.isEmpty(codigoAparato)) {
            actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
        }
        if (Company.isAlapont()) {
            actionBar.addAction(new ActionBar.Action() {
                @Override
                public void performAction(View view) {
                    // The refresh button only broadcasts the DO_FILL_ITEMS action; the reload
                    // happens in whichever receiver listens for it.
                    sendBroadcast(new Intent("DO_FILL_ITEMS"));
                }

                @Override
                public int getDrawable() {
                    return R.drawable.ic_menu_refresh;
                }
            });
        }
        actionBar.addAction(new AddMaterialTraspasadoAction());

        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, MaterialesAlmacenList.class);
        // LIST_TYPE 1 is the pending tab, and it also receives the device code.
        intent.putExtra("LIST_TYPE",1);
        intent.putExtra(PARAM_CODIGO_APARATO, codigoAparato);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("Pendientes").setIndicator(getResources().getText(R.string.pendientes),
                res.getDrawable(R.drawable.ic_menu_notifications))
                .setContent(intent);
        tabHost.addTab(spec);

        // When this check passes, a sent tab (LIST_TYPE 3) goes between pending and delivered;
        // unlike those two, it gets no device code.
        if (Company.isAsvall()) {
            // Create an Intent to launch an Activity for the tab (to be reused)
            intent = new Intent().setClass(this, MaterialesAlmacenList.class);
            intent.putExtra("LIST_TYPE",3);
            spec = tabHost.newTabSpec("Enviados").setIndicator(getResources().getText(R.string.enviados),
                    res.getDrawable(R.drawable.ic_menu_send))
                    .setContent(intent);
            tabHost.addTab(spec);
        }

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, MaterialesAlmacenList.class);
        intent.putExtra("LIST_TYPE",2);
        intent.putExtra(PARAM_CODIGO_APARATO, codigoAparato);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("Entregados").setIndicator("Entregados",
                res.getDrawable(R.drawable.ic_menu_archive))
                .setContent(intent);
        tabHost.addTab(spec);

        // Index 0 is always the pending tab, because it is added first.
        tabHost.setCurrentTab(0); // Set current tab

        // The cancelled tab (LIST_TYPE 5) is added after the current tab is chosen, so it is
        // appended last and does not change which tab opens.
        if (Company.isSerki() || Company.isElevabal()) {
            // Create an Intent to launch an Activity for the tab (to be reused)
            intent = new Intent().setClass(this, MaterialesAlmacenList.class);
            intent.putExtra("LIST_TYPE",5);
            spec = tabHost.newTabSpec("Anulados").setIndicator(getResources().getText(R.string.anulados),
                    res.getDrawable(R.drawable.ic_menu_close_clear_cancel))
                    .setContent(intent);
            tabHost.addTab(spec);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PARAM_CODIGO_APARATO, codigoAparato);
        outState.putString(PARAM_PROCEDENCIA, procedencia);
        outState.putInt(PARAM_IDREL, idRel);
    }

    /**
     * Add button for the action bar that opens an empty material form through nuevoMaterial.
     */
    private class AddMaterialTraspasadoAction extends ActionBar.AbstractAction {

        public AddMaterialTraspasadoAction() {
            super(R.drawable.ic_menu_add);
        }

        @Override
        public void performAction(View view) {
            nuevoMaterial();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Sync runs only on RESULT_OK with a non-null data Intent; a cancelled form or an OK
        // without data leaves everything as it was.
        if (requestCode==ACTIVITY_EDIT && resultCode==RESULT_OK && intent!=null) {
            ViewUtils.syncAll(this);
        }
    }

    private void nuevoMaterial() {
        Intent intent=new Intent(this, FichaMaterialAlmacenActivity.class);
        if (codigoAparato!=null) {
            intent.putExtra("PARAM_CODIGO_APARATO", codigoAparato);
            intent.putExtra("PARAM_PROCEDENCIA", procedencia);
            intent.putExtra("PARAM_IDREL", idRel);
        }
        startActivityForResult(intent, ACTIVITY_EDIT);
    }


}
