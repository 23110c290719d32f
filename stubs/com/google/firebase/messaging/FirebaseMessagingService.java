// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. No messaging server reaches
// this build: a delivery is an intent with action com.google.firebase.MESSAGING_EVENT started at
// the service. Its extras become a RemoteMessage: "gcm.notification.body" is the notification's
// body, other keys beginning with "gcm." or "google." are left out, and every other String extra
// is a data entry. The service then calls onMessageReceived and stops.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
