/*
 * Turns each received Firebase message into a system notification that opens MainActivity.
 * onMessageReceived passes the message to showNotification, which reads the body text and a "shop"
 * data flag, builds a one-shot PendingIntent carrying that flag, and posts the notification.
 */
package com.altator.hologram;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

  private int getNotificationIcon() {
    // From Lollipop on, the small icon is the white status icon; older versions use the
    // full-colour icon.
    boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    return useWhiteIcon ? R.drawable.ic_stat_3d_notification : R.drawable.icon_3d;
  }

  private void showNotification(RemoteMessage remoteMessage) {
    // A data-only message has no notification part; it is shown with no text.
    String text = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
    String shop = null;
    boolean isShop = false;
    if (remoteMessage.getData() != null) {
      shop = remoteMessage.getData().get("shop");
    }
    if (shop != null) {
      // The match ignores case, so "TRUE" also sets the flag; any other value leaves it false.
      isShop = shop.toLowerCase().equals("true");
    }
    Intent intent = new Intent(this, MainActivity.class);
    // Brings an existing MainActivity to the top, finishing activities above it, instead of
    // stacking a new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    if (isShop) {
      intent.putExtra("shop", "true");
    }
    // FLAG_ONE_SHOT lets the PendingIntent be sent only once.
    PendingIntent pendingIntent =
        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
        .setSmallIcon(getNotificationIcon())
        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_3d_notification))
        .setContentText(text)
        .setAutoCancel(true)
        .setSound(defaultSoundUri)
        .setContentIntent(pendingIntent);

    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // The fixed id 0 makes each new message replace the previous notification.
    notificationManager.notify(0, notificationBuilder.build());
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    showNotification(remoteMessage);
  }
}
