package com.dorderel.service;

import android.content.Context;
import android.content.Intent;

/**
 * Hands the messages received from the server to MessagesServiceIntent, which processes them.
 */
public class MessagesService {

    private final Context context;

    public MessagesService(Context context) {
        this.context = context;
    }

    public void processMessages() {
        // MessagesServiceIntent does the processing; this call only starts it and returns.
        context.startService(new Intent(context, MessagesServiceIntent.class));
    }
}
