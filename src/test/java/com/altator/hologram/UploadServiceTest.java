/*
 * Prepares two draft theme folders on external storage with three image layers each, runs
 * UploadService on two intents one after the other and waits for its local broadcasts. It then
 * searches the server through ApiInterface and downloads each new theme's 2.png, comparing the
 * bytes with the draft's own layer, so the upload is shown to reach the server and be served back.
 */
package com.altator.hologram;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.data.LocationQueryJSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import launcher.Host;
import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The three-layer upload creates a theme on the server that the feed then lists and serves. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void uploadedThemesShowInTheFeedWithTheirFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The folder names match the themeId extras -2 and -3 sent below.
        File draft = new File(app.getExternalFilesDir(null), ".-2"), second = new File(app.getExternalFilesDir(null), ".-3");
        draft.mkdirs();
        second.mkdirs();
        // Each draft copies its layers from a different server theme, so the two uploads can be
        // told apart by their bytes.
        for (String layer : new String[]{"0.jpg", "1.png", "2.png"}) {
            Files.copy(new File("stubs/server/full_themes/3/" + layer).toPath(), new File(draft, layer).toPath());
            Files.copy(new File("stubs/server/full_themes/2/" + layer).toPath(), new File(second, layer).toPath());
        }
        final List<String> actions = new ArrayList<>();
        // The receiver records the action of each success or failure broadcast in the order they
        // arrive.
        IntentFilter filter = new IntentFilter("upload_message_success");
        filter.addAction("upload_message_fail");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);

        // Only the first upload carries tags, modes, effect and category; the second has just an
        // id and a name.
        Intent intent = new Intent(app, UploadService.class).putExtra("themeId", -2).putExtra("themeName", "Ocean Waves")
                .putExtra("themeAuthor", "ann").putExtra("themeTags", " Sea Blue ").putExtra("layer2Mode", 2)
                .putExtra("specialFx", 4).putExtra("category", 1);
        // create() runs the service's onCreate; onHandleIntent is then called on the test thread,
        // so each upload finishes before the next starts.
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().get();
        service.onHandleIntent(intent);
        // A second upload handled right after the first, as the service's worker thread does.
        service.onHandleIntent(new Intent(app, UploadService.class).putExtra("themeId", -3).putExtra("themeName", "Pine Ridge"));
        // Local broadcasts are delivered on the main looper, so it is idled in 10 ms steps, up to
        // 500 times, until both have arrived.
        for (int i = 0; i < 500 && actions.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("[upload_message_success, upload_message_success]", actions.toString());

        // "blue" appears only in the tags sent as " Sea Blue ", and the lowercase search still
        // returns Ocean Waves first.
        LocationQueryJSON found = new Retrofit.Builder().baseUrl(server.url() + "/").addConverterFactory(GsonConverterFactory.create())
                .build().create(com.network.ApiInterface.class).searchThemes(0, 50, "blue", "1.6.5").execute().body();
        LocationQueryJSON.Spot spot = found.getSpots().get(0);
        assertEquals("Ocean Waves", spot.getThemeName());
        assertEquals("ann", spot.getUsername());
        assertEquals(1, spot.getCategory());
        assertEquals(2, spot.getLayer2Mode());
        assertEquals(4, spot.getSpecialFx());
        // The served 2.png must equal the draft's own bytes.
        byte[] served = new OkHttpClient().newCall(new Request.Builder()
                .url(server.url() + "/small_themes/" + spot.getId() + "/2.png").build()).execute().body().bytes();
        assertArrayEquals(Files.readAllBytes(new File(draft, "2.png").toPath()), served);

        // The second theme is found by its name in lowercase.
        spot = new Retrofit.Builder().baseUrl(server.url() + "/").addConverterFactory(GsonConverterFactory.create())
                .build().create(com.network.ApiInterface.class).searchThemes(0, 50, "pine ridge", "1.6.5").execute().body().getSpots().get(0);
        assertEquals("Pine Ridge", spot.getThemeName());
        served = new OkHttpClient().newCall(new Request.Builder()
                .url(server.url() + "/small_themes/" + spot.getId() + "/2.png").build()).execute().body().bytes();
        assertArrayEquals(Files.readAllBytes(new File(second, "2.png").toPath()), served);
    }
}
