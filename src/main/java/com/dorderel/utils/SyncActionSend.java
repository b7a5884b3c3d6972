/*
 * An action bar refresh button whose tap starts a SyncTask with argument 40 only when its type is
 * "Gastos"; any other type makes the tap do nothing. The type constructor leaves the listener
 * null, and both constructors cast the context to Activity.
 */
package com.dorderel.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dorderel.app.R;
import com.markupartist.android.widget.ActionBar;

public class SyncActionSend extends ActionBar.AbstractAction {
    private Context context;
    private Activity activity;
    private OnSyncTaskEvent onSyncTaskEventListener;
    private String tipo;

    public SyncActionSend(Context context, String tipo) {
        super(R.drawable.ic_menu_refresh);
        this.context = context;
        activity = (Activity) this.context;
        this.tipo = tipo;
    }

    public SyncActionSend(Context context, OnSyncTaskEvent onSyncTaskEventListener) {
        super(R.drawable.ic_menu_refresh);
        this.context = context;
        activity = (Activity) this.context;
        // This constructor sends the "Gastos" type, the only one that starts a sync.
        this.tipo = "Gastos";
        this.onSyncTaskEventListener = onSyncTaskEventListener;
    }

    @Override
    public void performAction(View view) {
        try {
            if (tipo.equals("Gastos")) {
                // Failures while starting the task are passed to Log.e rather than thrown into the
                // action bar.
                new SyncTask(activity, "Sincronizando...",
                        onSyncTaskEventListener).execute(40);
            }
        } catch (Exception ex) {
            Log.e("SyncAction", ex);
        }
    }

}
