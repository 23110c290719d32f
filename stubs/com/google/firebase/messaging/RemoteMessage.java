// Stand-in for Firebase Cloud Messaging's RemoteMessage, made from a delivery's extras (see
// FirebaseMessagingService). a(), b() and Notification.a() keep the shrunk names the app calls.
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

    /** The data payload (getData() in the SDK); empty when there is none. */
    public Map<String, String> a() {
        return data;
    }

    /** The notification part (getNotification() in the SDK); null for a data-only message. */
    public Notification b() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        /** The body text (getBody() in the SDK). */
        public String a() {
            return body;
        }
    }
}
