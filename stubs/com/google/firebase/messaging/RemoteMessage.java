// Stand-in for Firebase Cloud Messaging's RemoteMessage, made from a delivery's extras (see
// FirebaseMessagingService).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        String body = extras.getString("gcm.notification.body");
        notification = body != null ? new Notification(body) : null;
    }

    /** The data payload; empty when there is none. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part; null for a data-only message. */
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
