/*
 * Runs DownloadService's intent handling straight against the stub server and checks the folder it
 * writes under the app's external files directory and the local broadcast it sends. setUp starts
 * the server and registers one receiver for message_success and message_fail that collects every
 * broadcast into a list. download builds the request, runs onHandleIntent on the test thread,
 * idles the main looper so the broadcast is delivered, and takes the newest broadcast from the
 * list. The tests cover a plain theme and its notification, a premium download and an auto
 * download, and a theme id the server does not have.
 */
package com.altator.hologram;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import launcher.Host;
import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DownloadService writes a theme's folder from the stub server and reports how it went. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Started fresh in setUp for every test and stopped in tearDown.
     */
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver on the main looper. download removes the last entry, so a download
     * that broadcast nothing makes remove(-1) throw and the test fail.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // Both outcomes go to one receiver, so a test reads the action of the last intent to learn
        // which outcome happened.
        IntentFilter filter = new IntentFilter("message_success");
        filter.addAction("message_fail");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The fixed extras come back in the checks below: token cost 15 in the broadcast, the name as
     * the folder entry name/Theme12, and specialFx 3 as fx/3.
     */
    private Intent download(int themeId, boolean premium, boolean auto) {
        Intent intent = new Intent(app, DownloadService.class).putExtra("themeId", themeId).putExtra("premium", premium)
                .putExtra("key_token_cost", 15).putExtra("themeName", "Theme12").putExtra("specialFx", 3)
                .putExtra("isAutoDownloadRequest", auto);
        // Calling onHandleIntent on the created service, rather than starting the service, runs
        // the download on the test thread, so it has finished before the looper is idled.
        Robolectric.buildService(DownloadService.class, intent).create().get().onHandleIntent(intent);
        // LocalBroadcastManager delivers on the main looper; without this idle the receiver would
        // not have run and the list could be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return broadcasts.remove(broadcasts.size() - 1);
    }

    /**
     * Theme folders sit directly under getExternalFilesDir(null): a dot plus the id (.5), a dot
     * plus p and the id for premium (.p7), or auto for an auto download.
     */
    private File dir(String name) {
        return new File(app.getExternalFilesDir(null), name);
    }

    @Test
    public void writesTheThemeFolderAndOpensItFromTheNotification() {
        Intent result = download(5, false, false);
        assertEquals("message_success", result.getAction());
        assertEquals(5, result.getIntExtra("themeId", -1));
        assertEquals("Theme12", result.getStringExtra("themeName"));
        assertEquals(15, result.getIntExtra("key_token_cost", -1));
        assertFalse(result.getBooleanExtra("isAutoDownload", true));
        String[] files = dir(".5").list();
        Arrays.sort(files);
        // The four layer images plus the name and fx entries; sorting makes the comparison
        // independent of directory order.
        assertArrayEquals(new String[]{"0.jpg", "1.png", "2.png", "3.jpg", "fx", "name"}, files);
        assertTrue(new File(dir(".5"), "name/Theme12").isFile());
        assertTrue(new File(dir(".5"), "fx/3").isDirectory());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The content intent is a PendingIntent; its shadow returns the Intent it wraps, which is
        // what a tap on the notification would start.
        Intent open = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // key_open_my_themes is read as the String "true", not as a boolean extra.
        assertEquals("true", open.getStringExtra("key_open_my_themes"));
        assertEquals(5, open.getIntExtra("themeId", -1));
        assertEquals("Theme12", open.getStringExtra("themeName"));
    }

    @Test
    public void premiumGoesToItsTrialFolderAndAutoToTheWallpapers() {
        assertTrue(download(7, true, false).getBooleanExtra("premium", false));
        assertTrue(new File(dir(".p7"), "3.jpg").isFile());
        // A premium download of id 7 writes only .p7, never a plain .7 folder.
        assertFalse(dir(".7").exists());

        assertTrue(download(8, false, true).getBooleanExtra("isAutoDownload", false));
        assertTrue(new File(dir("auto"), "name/Theme12").isFile());
        // An auto download sets key_need_reload. After both downloads in this test, no
        // notification with id 0 exists.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_need_reload", false));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(0));
    }

    @Test
    public void aThemeTheServerLacksFailsAndLeavesNoFolder() {
        Intent result = download(999, false, false);
        assertEquals("message_fail", result.getAction());
        assertEquals(999, result.getIntExtra("themeId", -1));
        // The failure leaves the external files directory empty, so no partly written theme folder
        // remains.
        assertArrayEquals(new String[0], app.getExternalFilesDir(null).list());
    }
}
