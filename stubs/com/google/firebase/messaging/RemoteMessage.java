// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by Maven Central): a push
// message built from the extras of the intent that delivers it.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	public static final String EXTRA_FROM = "from";
	public static final String EXTRA_NOTIFICATION_BODY = "notification.body";

	private final String from;
	private final Map<String, String> data = new HashMap<>();
	private final Notification notification;

	public RemoteMessage(Bundle extras) {
		from = extras.getString(EXTRA_FROM);
		String body = extras.getString(EXTRA_NOTIFICATION_BODY);
		notification = body == null ? null : new Notification(body);
		for (String key : extras.keySet()) {
			if (!key.equals(EXTRA_FROM) && !key.equals(EXTRA_NOTIFICATION_BODY))
				data.put(key, extras.getString(key));
		}
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}

	public static class Notification {
		private final String body;

		Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}
}
