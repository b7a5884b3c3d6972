/*
 * Runs the operator SOS action each time the screen resumes, and after its callback broadcasts
 * com.dorderel.app.ACTIVITY_SERVICE_BROADCAST and closes. Launched with PARAM_DISMISS true, it
 * instead stops the alarm sound, hides the SOS notification and finishes in onCreate, which makes
 * Android skip onResume, so dismissing does not raise a new SOS.
 */
package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorderel.service.AudioService;
import com.dorderel.utils.ICallback;
import com.dorderel.utils.SOSOperarioAction;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

public class SOSActivity extends Activity {

    public static final String PARAM_DISMISS = "PARAM_DISMISS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty);
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getText(R.string.SOS));

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            // A missing extras bundle or a missing key both count as no dismissal.
            boolean dismiss = (extras != null && extras.getBoolean(PARAM_DISMISS));
            if (dismiss) {
                AudioService.stopAlarm(getApplicationContext());
                ViewUtils.hideSOSNotification();
                finish();
            }
        }
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        SOSOperarioAction action = new SOSOperarioAction("SOS");
        // The screen stays open until the action invokes the callback; only then is the broadcast
        // sent and the activity finished.
        action.performAction(this, new ICallback() {
            public void call() {
                Intent i = new Intent("com.dorderel.app.ACTIVITY_SERVICE_BROADCAST");
                sendBroadcast(i);
                finish();
            }
        });

    }

    

}
