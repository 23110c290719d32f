/*
 * Downloads a theme on the IntentService worker thread, one intent at a time. onHandleIntent
 * fetches each file in FILES through fetch and write into a ".partial<id>" folder. It then adds
 * two marker folders, "name/<themeName>" and "fx/<specialFx>", and renames the whole folder to the
 * theme's folder. Only then does it copy the folder for the automatic change, broadcast the
 * outcome and update notification 0. deleteRecursively clears old folders before and after this,
 * and copyRecursively fills "auto".
 */
package com.altator.hologram;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.network.ApiManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a theme's four images from the server into its folder under the external files dir:
 * ".p<id>" for a premium theme on trial, ".<id>" otherwise. The theme appears there only once every
 * file has arrived. For the wallpaper's automatic change it is also copied to "auto", which the
 * wallpaper reads right after the download. Broadcasts message_success
 * or message_fail, and for a download the user asked for posts notification 0, which opens the
 * theme in MainActivity.
 */
public class DownloadService extends IntentService {

    /**
     * Fetched in this order; the first failed fetch throws and skips the rest.
     */
    private static final String[] FILES = {"0.jpg", "1.png", "2.png", "3.jpg"};
    /**
     * One client serves all four requests of every intent.
     */
    private final OkHttpClient client = new OkHttpClient();

    public DownloadService() {
        super("Download Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int themeId = intent.getIntExtra("themeId", -1);
        String themeName = intent.getStringExtra("themeName");
        boolean premium = intent.getBooleanExtra("premium", false);
        boolean auto = intent.getBooleanExtra("isAutoDownloadRequest", false);

        // The same notification id 0 is used for the progress and for the final message, so the
        // final one replaces the progress.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; on older versions the builder ignores
        // the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("Hologram channel", getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Hologram channel")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Downloading Theme")
                .setProgress(0, 0, true);
        manager.notify(0, builder.build());

        File root = getExternalFilesDir(null);
        File target = new File(root, (premium ? ".p" : ".") + themeId);
        // My Themes skips folders whose names start with ".p", so it never lists this one.
        File temp = new File(root, ".partial" + themeId);
        // Clears what an earlier failed run left, so stale files cannot be renamed into the theme.
        deleteRecursively(temp);
        boolean success;
        try {
            for (String file : FILES) {
                fetch(ApiManager.BASE_URL + "/full_themes/" + themeId + "/" + file, new File(temp, file));
            }
            File name = new File(temp, "name/" + themeName);
            // The && chain stops at the first false step. Because temp was just emptied, mkdirs
            // and createNewFile only fail on a real error. For example, specialFx 3 yields the
            // folder "fx/3".
            success = name.getParentFile().mkdirs() && name.createNewFile()
                    && new File(temp, "fx/" + intent.getIntExtra("specialFx", 0)).mkdirs();
        } catch (IOException e) {
            success = false;
        }
        if (success) {
            // The old copy of the theme is removed first, so the rename can take its place.
            deleteRecursively(target);
            success = temp.renameTo(target);
        }
        // After a successful rename nothing is left here; after a failure this removes the partial
        // download.
        deleteRecursively(temp);
        if (success && auto) {
            File autoDir = new File(root, "auto");
            deleteRecursively(autoDir);
            // Copies from the finished target, so "auto" only ever receives a complete theme.
            success = copyRecursively(target, autoDir);
            if (success) {
                // The reload flag and timestamp are stored only after the copy succeeded.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("key_need_reload", true)
                        .putLong("lastAutoDownloadT", System.currentTimeMillis()).apply();
            }
        }
        Intent result = new Intent(success ? "message_success" : "message_fail");
        result.putExtra("themeId", themeId);
        result.putExtra("themeName", themeName);
        // Passes the caller's cost through, 1 when absent.
        result.putExtra("key_token_cost", intent.getIntExtra("key_token_cost", 1));
        result.putExtra("premium", premium);
        result.putExtra("isAutoDownload", auto);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);

        if (auto) { // the wallpaper changes by itself; nothing for the user to open
            manager.cancel(0);
            return;
        }
        builder.setProgress(0, 0, false).setAutoCancel(true);
        if (success) {
            // The result's extras (id, name, cost, premium) travel to MainActivity along with the
            // flag, which is the string "true".
            Intent open = new Intent(this, MainActivity.class).putExtras(result).putExtra("key_open_my_themes", "true")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // themeId as request code keeps each theme's PendingIntent apart, since extras alone
            // do not distinguish PendingIntents; FLAG_UPDATE_CURRENT refreshes the extras of an
            // existing one.
            builder.setSmallIcon(R.drawable.ic_success).setContentTitle("Theme downloaded")
                    .setContentIntent(PendingIntent.getActivity(this, themeId, open, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            builder.setSmallIcon(R.drawable.ic_warning).setContentTitle("Theme download failed");
        }
        manager.notify(0, builder.build());
    }

    private void fetch(String url, File file) throws IOException {
        // A blocking call, which is allowed on this worker thread; the finally block closes the
        // response even for non-2xx codes.
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
            write(response.body().byteStream(), file);
        } finally {
            response.close();
        }
    }

    private static void write(InputStream in, File file) throws IOException {
        // Creates the temp folder when the first file arrives.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        } finally {
            // Both streams are closed here, including the caller's input stream.
            out.close();
            in.close();
        }
    }

    /** Copies a theme's folder; false if a part of it could not be copied. */
    private static boolean copyRecursively(File from, File to) {
        // listFiles gives null for a plain file, and such a file is copied directly.
        File[] children = from.listFiles();
        if (children == null) {
            try {
                write(new FileInputStream(from), to);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        // "auto" was deleted just before, so mkdirs is expected to succeed. The &= keeps copying
        // the remaining children after one fails but still returns false.
        boolean copied = to.mkdirs();
        for (File child : children) copied &= copyRecursively(child, new File(to, child.getName()));
        return copied;
    }

    private static void deleteRecursively(File file) {
        // Children go first because File.delete removes only empty folders. A missing file just
        // makes delete return false, which is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        file.delete();
    }
}
