/*
 * Receives Firebase Cloud Messaging events and maps them onto app work. A data payload whose
 * "action" is "sync" or "gps" queues a one-time SyncWorker or TrackerWorker through WorkManager,
 * and a notification payload is shown locally with its body text. A refreshed registration token
 * is stored on DorderelApplication and then sent to the server through SyncData.
 */
package com.dorderel.service;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.MainActivity;
import com.dorderel.utils.Log;
import com.dorderel.utils.ViewUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class DorderelFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "DorderelFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        Map<String, String> data = remoteMessage.getData();
        // Data and notification parts are handled independently, so one message can both queue
        // work and show a notification.
        if (!data.isEmpty()) {
            Log.d(TAG, "Message data payload: " + data);
            if (data.containsKey("action")) {
                // Any other action value matches no case and is ignored.
                switch (data.get("action")) {
                    case "sync":
                        syncJob();
                        break;
                    case "gps":
                        trackJob();
                        break;
                }
            }
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    private void trackJob() {
        Log.d(TAG, "Firebase Tracker Job");
        // Each call builds a new request, so two "gps" messages queue two separate tracker runs.
        OneTimeWorkRequest mywork = new OneTimeWorkRequest.Builder(TrackerWorker.class).build();
        WorkManager.getInstance().beginWith(mywork).enqueue();
    }

    /**
     * Called when a new FCM registration token is received.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // The token is stored locally before the upload is tried, so it is kept even when sending
        // fails.
        DorderelApplication.setDeviceToken(token);

        // Send the FCM registration token to the server.
        sendRegistrationToServer(token);
    }

    private void syncJob() {
        OneTimeWorkRequest mywork =
                new OneTimeWorkRequest.Builder(SyncWorker.class)
                        .build();
        WorkManager.getInstance().beginWith(mywork).enqueue();
    }

    private void sendRegistrationToServer(String token) {
        try {
            // A failed upload is only logged; nothing here retries it until the next onNewToken.
            SyncData sync = new SyncData(this);
            sync.sendDeviceToken(token);
        } catch (Exception e) {
            Log.e(TAG, e);
        }

    }

    private void sendNotification(String body) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every message uses the same channel id and notification id 0.
        String channelId = "test";

        // FLAG_ONE_SHOT lets the PendingIntent be used only once, and CLEAR_TOP returns to an
        // existing MainActivity instead of stacking another copy.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        ViewUtils.notification(this, 0, channelId, body, pendingIntent);

    }
}
