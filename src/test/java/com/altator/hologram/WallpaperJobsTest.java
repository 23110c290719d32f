/*
 * Runs the live wallpaper's engine and renderers in Robolectric with no GL context, calling the
 * surface and frame callbacks by hand and reading renderer fields by reflection to see which
 * theme, scale and effect are drawn. Themes are laid out on disk with ThemeJobsTest.writeTheme and
 * chosen through shared preferences, which the renderer picks up on later frames. showWallpaper
 * creates the engine and its MyRenderer2 in the order the system would, and starsFall is shared
 * with ThemeJobsTest. Timer thread counts taken before and after show the wallpaper ends its
 * timers, and the auto-change tests drive a server and the network type.
 */
package com.altator.hologram;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import launcher.Host;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live wallpaper: its engine and renderer drawing the current theme, its settings and the automatic change. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperJobsTest {

    /**
     * At bgColorPref 255 the first sprite's scale is exactly 1.314, as the checks below show;
     * these constants take 55/3500 off for 200, the value in effect when a test leaves it unset.
     */
    private static final float BASE_SCALE = 1.314f - 55 / 3500f, ICON_SCALE = 1.08f - 55 / 3500f; // bgColorPref 200

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Kept so tests can send offsets, touches, visibility and destroy to the engine showWallpaper
     * created.
     */
    private WallpaperService.Engine engine;

    /** The system shows the wallpaper: it creates the engine, makes it visible and gives its GL surface. */
    private MyRenderer2 showWallpaper() {
        // Cleared so the renderer loads the current theme rather than the preview id a pending
        // change would show.
        MainActivity.liveWallpaperPending = false;
        engine = Robolectric.buildService(MyGL2WallpaperService.class).create().get().onCreateEngine();
        engine.onCreate(null);
        engine.onVisibilityChanged(true);
        MyRenderer2 renderer = ((OpenGLES2WallpaperService.OpenGLES2Engine) engine).renderer;
        // The GL callbacks get null handles; 1080×1920 is the surface size every test here uses.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        return renderer;
    }

    private static Sprite[] frame(MyRenderer2 renderer) {
        renderer.onDrawFrame(null);
        // Read after the frame, so the sprites reflect any reload that frame did.
        return ReflectionHelpers.getField(renderer, "sprites");
    }

    /** Whether frames drawn over about a second show falling stars (they start within 0.4 s of a touch). */
    static boolean starsFall(MyRenderer2 renderer) {
        RainRenderer stars = ReflectionHelpers.getField(renderer, "fallingStars");
        // Draws at most 50 frames, stopping as soon as the value is above zero.
        for (int i = 0; i < 50 && stars.data.get(3) == 0; i++) renderer.onDrawFrame(null); // the first star's alpha
        return stars.data.get(3) > 0;
    }

    private void network(int type) {
        // Makes the active network connected with the given type, which the auto-change checks.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void theWallpaperDrawsTheCurrentThemeFollowsTheHomeScreenAndDropsStarsWhereTouched() throws Exception {
        ThemeJobsTest.writeTheme(".8", 8, "Sakura Blade20", 4);
        prefs.edit().putInt("current_theme_id", 8).commit();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer so the renderer has one to register for; the listener check below
        // needs it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Counted before the wallpaper starts, so timers it left running would raise the count at
        // the end.
        long timers = timerThreads();
        MyRenderer2 renderer = showWallpaper();
        assertTrue(shadowOf(sensors).hasListener(renderer));

        Sprite[] sprites = frame(renderer);
        assertEquals(BASE_SCALE, sprites[0].scaleX, 1e-4);
        // The third sprite uses 1.46 less the same 55/3500.
        assertEquals(1.46f - 55 / 3500f, sprites[2].scaleX, 1e-4);
        assertEquals(2, (int) ReflectionHelpers.getField(renderer, "layer1Mode"));
        assertEquals(0, (int) ReflectionHelpers.getField(renderer, "layer2Mode"));
        assertEquals(4, (int) ReflectionHelpers.getField(renderer, "specialFxMode"));

        engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 270, 0);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        assertTrue(starsFall(renderer));
        // The expected value is 0.075 − 0.25 + 0.5 − 0.03125 = 0.29375 for the 0.25 offset sent
        // above.
        assertEquals(0.075f - 0.25f + 0.5f - 0.25f / 8, (float) ReflectionHelpers.getField(renderer, "scrollOffset"), 1e-5);

        engine.onVisibilityChanged(false);
        // Hiding the wallpaper unregisters the renderer from the sensor.
        assertFalse(shadowOf(sensors).hasListener(renderer));
        engine.onDestroy();
        // 100 ms after destroy lets timer threads end before they are counted again.
        Thread.sleep(100);
        assertEquals(timers, timerThreads());
    }

    @Test
    public void theGl10RendererStartsTakesSensorEventsAndDrawsTheIconForAMissingTheme() throws Exception {
        // Every GL10 call is recorded by name and returns null, so the renderer's GL work runs
        // without a context.
        List<String> calls = new ArrayList<>();
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        long timers = timerThreads();
        MyRenderer renderer = new MyRenderer();
        // Set by hand because this renderer is made directly, outside any service.
        renderer.context = app;
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 1080, 1920);
        renderer.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[]{1, 2, 3}).setTimestamp(0).build());
        renderer.onDrawFrame(gl);
        renderer.onDrawFrame(gl);
        assertTrue(calls.contains("glDrawElements"));
        Thread.sleep(1500); // the reload retried a second later ends its timer thread
        assertEquals(timers, timerThreads());
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void aMissingThemeShowsTheIconUntilItsFilesArrive() throws Exception {
        // Theme 5 is current, but no .5 folder exists yet.
        prefs.edit().putInt("current_theme_id", 5).commit();
        MyRenderer2 renderer = showWallpaper();
        // Without the theme's files the first sprite has the icon's scale.
        assertEquals(ICON_SCALE, frame(renderer)[0].scaleX, 1e-4);

        ThemeJobsTest.writeTheme(".5", 5, "Pixel Quest00", 0);
        // Polls frames for up to 5 s until the renderer picks up the new files by itself.
        long end = System.currentTimeMillis() + 5000;
        while (frame(renderer)[0].scaleX != BASE_SCALE && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(BASE_SCALE, frame(renderer)[0].scaleX, 1e-4);
    }

    @Test
    public void settingsApplyToTheRunningWallpaper() throws Exception {
        ThemeJobsTest.writeTheme(".8", 8, "Sakura Blade20", 4);
        ThemeJobsTest.writeTheme(".11", 11, "Toon Town00", 2);
        prefs.edit().putInt("current_theme_id", 8).commit();
        MyRenderer2 renderer = showWallpaper();
        frame(renderer);

        // Changed while running: the next frame loads theme 11 with fx 2, and bgColorPref 255
        // removes the 55/3500 term.
        prefs.edit().putInt("current_theme_id", 11).putInt("bgColorPref", 255).commit();
        assertEquals(1.314f, frame(renderer)[0].scaleX, 1e-4);
        assertEquals(2, (int) ReflectionHelpers.getField(renderer, "specialFxMode"));

        ComponentName launcher = new ComponentName(app, "com.altator.hologram.OpenActivity");
        prefs.edit().putBoolean("hideApp", true).commit();
        // Setting hideApp disables the OpenActivity launcher component; clearing it enables it
        // again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(launcher));
        prefs.edit().putBoolean("hideApp", false).commit();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(launcher));
    }

    @Test
    public void whileAWallpaperIsBeingSetTheChoosersPreviewShowsTheNewTheme() throws Exception {
        ThemeJobsTest.writeTheme(".8", 8, "Sakura Blade20", 4);
        ThemeJobsTest.writeTheme(".11", 11, "Toon Town00", 2);
        prefs.edit().putInt("current_theme_id", 8).putInt("current_preview_id", 11).commit();
        MyRenderer2 renderer = showWallpaper();
        // Set after showWallpaper, which clears it; the surface is then recreated so the renderer
        // reloads with the flag on.
        MainActivity.liveWallpaperPending = true;
        renderer.onSurfaceCreated(null, null);
        frame(renderer);
        // fx 2 belongs to theme 11, the preview id, not to the current theme 8.
        assertEquals(2, (int) ReflectionHelpers.getField(renderer, "specialFxMode"));
    }

    @Test
    public void withAutoChangeTheWallpaperFetchesAThemeAndShowsItFromAuto() throws Exception {
        StubServer server = Host.startServer();
        try {
            // Auto-change is on and limited to Wi-Fi, with Wi-Fi connected, so the first frame may
            // request a theme.
            prefs.edit().putBoolean("autoChangez", true).putBoolean("wifiOnly", true).commit();
            network(ConnectivityManager.TYPE_WIFI);
            MyRenderer2 renderer = showWallpaper();
            frame(renderer);
            // The request comes as a started service, run here so it fetches a theme into the auto
            // folder.
            assertTrue(Host.runUntil(() -> shadowOf(app).peekNextStartedService() != null, 5000));
            Host.runStartedServices();
            assertTrue(Host.runUntil(() -> prefs.getInt("current_theme_id", 0) > 0, 5000));
            // The flag is set when the theme arrives; the next frame reloads and clears it.
            assertTrue(prefs.getBoolean("key_need_reload", false));

            File auto = new File(app.getExternalFilesDir(null), "auto");
            assertTrue(new File(app.getExternalFilesDir(null), "auto/3.jpg").isFile());
            assertEquals(BASE_SCALE, frame(renderer)[0].scaleX, 1e-4);
            // The new theme is read from auto/, not from a .<id> folder.
            assertEquals(auto + "/", ReflectionHelpers.getField(renderer, "themeDir"));
            // The effect equals the number named by the first entry in auto/fx.
            assertEquals(Integer.parseInt(new File(auto, "fx").list()[0]), (int) ReflectionHelpers.getField(renderer, "specialFxMode"));
            assertFalse(prefs.getBoolean("key_need_reload", true));

            prefs.edit().putInt("bgColorPref", 255).commit(); // a later reload keeps the theme
            assertEquals(1.314f, frame(renderer)[0].scaleX, 1e-4);
            // A later reload reads the same theme id from its .<id> folder, a path given here
            // without a trailing slash.
            assertEquals(app.getExternalFilesDir(null) + "/." + prefs.getInt("current_theme_id", 0), ReflectionHelpers.getField(renderer, "themeDir"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theAutoChangeAsksOnlyOnWifiWhenSoSetAndAtMostEverySixHours() throws Exception {
        StubServer server = Host.startServer();
        try {
            prefs.edit().putBoolean("autoChangez", true).putBoolean("wifiOnly", true).commit();
            network(ConnectivityManager.TYPE_MOBILE);
            MyRenderer2 renderer = showWallpaper();
            // A condition that never holds makes runUntil wait its full 500 ms, leaving time for a
            // request to start; its result is ignored.
            Host.runUntil(() -> false, 500);
            assertNull(shadowOf(app).peekNextStartedService());
            // On mobile data with wifiOnly set no request starts, yet the attempt time is still
            // stored.
            assertTrue(prefs.getLong("lastAutoDownloadAttempt", 0) > 0);

            network(ConnectivityManager.TYPE_WIFI);
            // Wi-Fi is connected now, but the stored attempt is recent, so nothing starts.
            renderer.onResume(); // tried less than six hours ago
            Host.runUntil(() -> false, 500);
            assertNull(shadowOf(app).peekNextStartedService());

            prefs.edit().putLong("lastAutoDownloadAttempt", 0).putLong("lastAutoDownloadT", System.currentTimeMillis()).commit();
            renderer.onResume(); // a theme came less than two minutes ago
            Host.runUntil(() -> false, 500);
            assertNull(shadowOf(app).peekNextStartedService());

            // Both times cleared and wifiOnly off, so mobile data is now enough for a request.
            prefs.edit().putLong("lastAutoDownloadAttempt", 0).putBoolean("wifiOnly", false).putLong("lastAutoDownloadT", 0).commit();
            network(ConnectivityManager.TYPE_MOBILE);
            renderer.onResume();
            assertTrue(Host.runUntil(() -> shadowOf(app).peekNextStartedService() != null, 5000));
            Intent download = shadowOf(app).getNextStartedService();
            // The started request is marked as automatic and names a theme.
            assertTrue(download.getBooleanExtra("isAutoDownloadRequest", false));
            assertNotNull(download.getStringExtra("themeName"));
        } finally {
            server.stop();
        }
    }
}
